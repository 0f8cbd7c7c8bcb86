/*
 * Lets the user choose the sort order, the columns and the price-list and grouping filters for an
 * inventory entry listing, then opens it on screen (FrmListaEntInv) or on the printer
 * (FrmImpriEntInv), with those choices packed as strings in the Intent extras. onCreate opens the
 * database, reads the general record and then its agent, fills both spinners, and only then calls
 * InicioPantalla, which needs the agent, the spinners and pcTipoTRZ already set. Choices are
 * restored from the "entinv" shared preferences and saved back to them only after the user
 * confirms a listing. DialogoAviso blocks in a nested message loop, so a confirm answer can be
 * read from plResul as soon as it returns.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.General;

/**
 * Keeps its database handles, widgets and restored settings in fields, so the listeners, the
 * dialog code and the helper methods all work on the same state.
 */
public class FrmAcotaInvEnt extends Activity  {
	
	/**
	 * Opened in AbrirBD and closed in onDestroy or Salida; db is the writable database it returns,
	 * and both managers use it.
	 */
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private SQLiteDatabase db;
	
	/**
	 * Set by CargaGenerales and CargaAgente; InicioPantalla and Filtros read oAgente without
	 * checking it for null.
	 */
	private Agente oAgente= null;
	private General oGeneral= null;
	
	private TextView lblPI;
	private TextView lblTitulo;
	private RadioGroup rgPI;
	private RadioButton rbPan;
	private RadioButton rbImp;
	private CheckBox chkVal;
	private CheckBox chkAgru;
	private Button btnParam;
	/**
	 * Assigned in CargaSpinnerVal and CargaSpinnerAgru, not in onCreate's widget lookups, so they
	 * are null until those run.
	 */
	Spinner spVal;
	Spinner spAgru;
	private Button btnSalir;
	private Button btnOK;
	// checks de campos a visualizar
	private CheckBox chkICod;
	private CheckBox chkIDes;
	private CheckBox chkIExi;
	private CheckBox chkIAgru;
	private CheckBox chkIResto;
	private CheckBox chkITar;
	private CheckBox chkIImp;
	private CheckBox chkIUnd;
	private CheckBox chkTrz;
	/**
	 * Replaced on each DialogoAviso call; the button listeners read these fields, so they always
	 * act on the latest dialog and handler.
	 */
	private Dialog customDialog = null;
	private Handler handler = null;
	/**
	 * DialogoAviso's Si button sets this to true and its No button sets it to false; EntInvLis
	 * reads it once the blocking dialog returns.
	 */
	private boolean plResul= false;
	/**
	 * Set from the character at index 20 of the agent's LIN string; it makes the code column count
	 * piUSUCod + 5 instead of piUSUCod + 1.
	 */
	private boolean plUSUImpPress= false;
	/**
	 * Width parsed from the first two characters of the agent's LIN string; it stays 0 when they
	 * do not parse.
	 */
	private int piUSUCod;
	/**
	 * Running total kept by PulsaCheck: each column box adds its width when checked and subtracts
	 * the same amount when unchecked.
	 */
	private int piCuerpo= 0;
	/**
	 * Character at index 12 of the general Fun string; the value "0" hides the traceability row
	 * lyTrz.
	 */
	private String pcTipoTRZ;
	private LinearLayout lyTrz;
	
	// parametros grabados
	private RadioButton rbCod;
	private RadioButton rbDes;
	private RadioButton rbFam;
	private RadioButton rbEnt;
	/**
	 * Values read by LeeParamShared, held here until InicioPantalla applies them to the widgets.
	 */
	private boolean plSSICod;
	private boolean plSSIDes;
	private boolean plSSIExi;
	private boolean plSSIAgru;
	private boolean plSSIResto;
	private boolean plSSITar;
	private boolean plSSIImp;
	private boolean plSSIUnd;
	private boolean plSSVal;
	private boolean plSSAgru;
	private boolean plSSTrz;
	/**
	 * Saved spinner positions, not texts; both default to 1 when nothing is stored.
	 */
	private int piSSpVal;
	private int piSSpAgru;
	/**
	 * Saved order code, "1" to "4", matching rbCod, rbDes, rbFam and rbEnt.
	 */
	private String pcSSOrden;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_acotainvent);
		// Runs right after setContentView, so the keyboard stays hidden while the form opens.
		OcultaTeclado();
		int piAge;
		try {
			// conseguir los handles de los widgets
			lblTitulo= (TextView) findViewById(R.id.tvTip);
			lyTrz= (LinearLayout) findViewById(R.id.lytrz);
			lblPI= (TextView) findViewById(R.id.lblPI);
			rbPan= (RadioButton) findViewById(R.id.rbPantalla);
			rbImp= (RadioButton) findViewById(R.id.rbImpresora);
			rgPI= (RadioGroup) findViewById(R.id.radioGroup1);

			// parametros de ordenacion
			rbCod= (RadioButton) findViewById(R.id.rbCod);
			rbDes= (RadioButton) findViewById(R.id.rbDes);
			rbFam= (RadioButton) findViewById(R.id.rbFam);
			rbEnt= (RadioButton) findViewById(R.id.rbEnt);
			chkICod= (CheckBox) findViewById(R.id.chkICod);
			// PulsaCheck tells the boxes apart by comparing buttonView with these fields, then
			// updates piCuerpo by that column's width.
			chkICod.setOnCheckedChangeListener(new PulsaCheck());
			chkIDes= (CheckBox) findViewById(R.id.chkIDes);
			chkIDes.setOnCheckedChangeListener(new PulsaCheck());
			chkIExi= (CheckBox) findViewById(R.id.chkIExi);
			chkIExi.setOnCheckedChangeListener(new PulsaCheck());
			chkIAgru= (CheckBox) findViewById(R.id.chkIAgru);
			chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
			chkIResto= (CheckBox) findViewById(R.id.chkIResto);
			chkIResto.setOnCheckedChangeListener(new PulsaCheck());
			chkITar= (CheckBox) findViewById(R.id.chkITar);
			chkITar.setOnCheckedChangeListener(new PulsaCheck());
			chkIImp= (CheckBox) findViewById(R.id.chkIImp);
			chkIImp.setOnCheckedChangeListener(new PulsaCheck());
			chkIUnd= (CheckBox) findViewById(R.id.chkIUnd);
			chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
			chkTrz= (CheckBox) findViewById(R.id.chkTrz);

			// parametros de acotados
			chkVal= (CheckBox) findViewById(R.id.chkVal);
			// Only a user click runs this listener; setChecked from code does not, so restored
			// states do not pass through it. Unchecking also fires PulsaCheck for Tar and Imp,
			// which lowers piCuerpo by 7 and by 8.
			chkVal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean on = ((CheckBox) v).isChecked();
					if (on) {
						spVal.setEnabled(true);
						chkITar.setEnabled(true);
						chkIImp.setEnabled(true);

						chkITar.setChecked(true);
						chkIImp.setChecked(true);
					} else {
						spVal.setEnabled(false);
						chkITar.setChecked(false);
						chkIImp.setChecked(false);

						chkITar.setEnabled(false);
						chkIImp.setEnabled(false);
					}
				}
			});

			chkAgru= (CheckBox) findViewById(R.id.chkAgru);
			// Same pattern as chkVal for the grouping spinner; unchecking lowers piCuerpo by 4 for
			// Agru and by 7 for Resto.
			chkAgru.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean on = ((CheckBox) v).isChecked();
					if (on) {
						spAgru.setEnabled(true);
						chkIAgru.setEnabled(true);
						chkIResto.setEnabled(true);

						chkIAgru.setChecked(true);
						chkIResto.setChecked(true);
					} else {
						spAgru.setEnabled(false);
						chkIAgru.setChecked(false);
						chkIResto.setChecked(false);

						chkIAgru.setEnabled(false);
						chkIResto.setEnabled(false);
					}
				}
			});

			btnSalir= (Button) findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Salida();
				}
			});

			btnOK= (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EntInvLis();
				}
			});

			// poner titulo a la pantalla
			lblTitulo.setText("Entrada de inventario");
			// poner eventos al grupo pantalla/impresora
			EnventosCheck();

			btnParam= (Button) findViewById(R.id.btnParam);
            // Unlocks every filter control, so the user can edit settings that were restored and
            // locked by InicioPantalla.
            btnParam.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Filtros(true);
                }
            });



			// conectar bd directamente
			if (AbrirBD()) {
				// cargar gestores
				CargaGestores();

				// leer generales y retornar si no hay
				if (CargaGenerales()) {
					// An agent code of 0 means no agent is assigned, so the agent lookup is
					// skipped.
					piAge= oGeneral.getAge();
					if (piAge!= 0) {
						// leer agentes y retornar si no hay
						if (CargaAgente()) {
							// The spinners must exist before InicioPantalla, which selects,
							// enables and disables them.
							CargaSpinnerVal();
							CargaSpinnerAgru();

                            // Reads one character at index 12; a Fun string shorter than 13
                            // characters makes substring throw, which lands in the catch below.
                            pcTipoTRZ= oGeneral.getFun().substring(12, 13);
							// mandar usuario al comienzo
							InicioPantalla();
						} else
							DialogoAviso("Listado entrada inventario", "Error leyendo agente", "", false, true, true);
					} else
						DialogoAviso("Listado entrada inventario", "Agente no asignado", "", false, true, true);
				} else
					DialogoAviso("Listado entrada inventario", "Error leyendo generales", "", false ,true,true );
			} else
				DialogoAviso("Listado entrada inventario", "No existe Base de Datos", "",false,true,true);
		}
		catch (Exception e) {
			// Any exception during setup, including substring on a short string, ends here with a
			// closing notice that shows the exception text.
			DialogoAviso("Listado entrada inventario", "Error cargando agentes", e.getMessage(), false,true,true);
		}
    }

	// inicializar pantalla: valores por defecto
	private void InicioPantalla() {
		// Defaults first; saved settings, when present, overwrite them further down.
		rbPan.setChecked(true);
		chkTrz.setChecked(false);
		rbCod.setChecked(true);
        chkAgru.setChecked(false);
        spAgru.setEnabled(false);
        chkVal.setChecked(false);
        spVal.setEnabled(false);

		// parametros de visualizar
		// sobre los valores iniciales
		// desactivar algunos code en ciertos casos
		chkICod.setEnabled(false);
		piCuerpo= 0;

		// "1" at index 12 of the agent's IMP string turns on the code column. For example, a LIN
		// string starting "06" gives piUSUCod 6, so piCuerpo starts at 7, or at 11 when LIN index
		// 20 is "1".
		if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
			piUSUCod= StringToInteger(oAgente.getLIN().substring(0,2));
			if (oAgente.getLIN().substring(20, 21).equals("1"))
				plUSUImpPress= true;
			chkICod.setEnabled(true);
			chkICod.setChecked(true);
			if (!plUSUImpPress)
				piCuerpo= piUSUCod + 1;
			else
				piCuerpo= piUSUCod + 5;
		} else
			// siempre a cero
			chkICod.setChecked(false);

		chkIDes.setChecked(true);
		chkIExi.setChecked(true);
		
        // lyTrz is only ever hidden here and in EnventosCheck, never shown again, so a "0" type
        // keeps the row hidden.
        if (pcTipoTRZ.trim().equals("0"))
        	lyTrz.setVisibility(View.GONE);
		chkITar.setEnabled(false);
		chkIImp.setEnabled(false);
		chkIAgru.setEnabled(false);
        chkIResto.setEnabled(false);

		// leer parametros grabados
		if (LeeParamShared()) {
			// Any stored value outside "1" to "4" falls back to code order.
			if (pcSSOrden.trim().equals("1"))
				rbCod.setChecked(true);
			else if (pcSSOrden.trim().equals("2")) {
				rbDes.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("3")) {
				rbFam.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("4")) {
				rbEnt.setChecked(true);
				rbCod.setChecked(false);
			} else
				rbCod.setChecked(true);

			chkICod.setChecked(plSSICod);
			chkIDes.setChecked(plSSIDes);
			chkIExi.setChecked(plSSIExi);
			chkIAgru.setChecked(plSSIAgru);
			chkIResto.setChecked(plSSIResto);
			chkITar.setChecked(plSSITar);
			chkIImp.setChecked(plSSIImp);
			chkIUnd.setChecked(plSSIUnd);
			chkVal.setChecked(plSSVal);
			// A saved spinner position is applied only when its box is on; otherwise the spinner
			// keeps its current entry.
			if (chkVal.isChecked())
				spVal.setSelection(piSSpVal);
			chkAgru.setChecked(plSSAgru);
			if (chkAgru.isChecked())
				spAgru.setSelection(piSSpAgru);
			chkTrz.setChecked(plSSTrz);

			Filtros(false);
		} else
			Filtros(true);
	}

	/**
	 * Sets the label that tells the user where the listing will go.
	 */
	private void Pantalla(boolean lPantalla) {
		if (lPantalla)
			lblPI.setText("Pantalla");
		else
			lblPI.setText("Impresora");
	}

	/**
	 * Positions 0 to 5 hold Tarifa-1 to Tarifa-6; the listing receives the selected text as Val,
	 * while the preferences keep the position.
	 */
	private void CargaSpinnerVal() {
        try{
        	spVal= (Spinner) findViewById(R.id.spval);

        	List<String> list = new ArrayList<String>();
        	list.add("Tarifa-1");
        	list.add("Tarifa-2");
        	list.add("Tarifa-3");
        	list.add("Tarifa-4");
        	list.add("Tarifa-5");
        	list.add("Tarifa-6");

        	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
        				   android.R.layout.simple_spinner_item, list);
        	
        	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spVal.setAdapter(dataAdapter);
        }
        catch(Exception e){
        	DialogoAviso("Listado entrada inventario", "Error cargando spinnerVal",e.getMessage(), false, true, true);
        }
	}

	/**
	 * Four entries at positions 0 to 3; EntInvLis sends the selected text as Agru.
	 */
	private void CargaSpinnerAgru() {

        try{
        	spAgru= (Spinner) findViewById(R.id.spagru);

            List<String> list = new ArrayList<String>();
        	list.add("Consumo");
        	list.add("Comercial");
        	list.add("Logistica");
        	list.add("Almacenaje");

          	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
          			  	android.R.layout.simple_spinner_item, list);

          	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          	spAgru.setAdapter(dataAdapter);
        }
        catch(Exception e){
        	DialogoAviso("Listado entrada inventario", "Error cargando spinnerAgru", e.getMessage(),false,true,true);
        }
	}
	
	/**
	 * Switching between screen and printer only changes the label; in both cases a "0" trace type
	 * keeps lyTrz hidden.
	 */
	private void EnventosCheck() {
		rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				if (rbPan.isChecked()) {
					Pantalla(true);
					if (pcTipoTRZ.trim().equals("0"))
						lyTrz.setVisibility(View.GONE);
				} else if (rbImp.isChecked()) {
					Pantalla(false);
					if (pcTipoTRZ.trim().equals("0"))
						lyTrz.setVisibility(View.GONE);
				}
			}
		});
	}

	// mandar al Listado Entrada Inventario
	private void EntInvLis() {
		// cOrden stays "0" only when no order button is checked.
		String cOrden= "0";
		String cVal= "0";
		String cAgru;
		String cVerTRZ= "0";
		String cCampos;

		// desgranar parametros
		if (rbCod.isChecked()) cOrden= "1";
		else if (rbDes.isChecked()) cOrden= "2";
		else if (rbFam.isChecked()) cOrden= "3";
		else if (rbEnt.isChecked()) cOrden= "4";

		// With the box on and the third entry selected, Val becomes "Tarifa-3"; with the box off
		// it stays "0".
		if (chkVal.isChecked()) cVal= spVal.getSelectedItem().toString().trim();
		
		// Agru is taken from the spinner whether or not chkAgru is on.
		cAgru= spAgru.getSelectedItem().toString().trim();

        if (chkTrz.isChecked()) cVerTRZ= "1";

		// Builds one flag per column in the order Cod, Des, Exi, Agru, Resto, Tar, Imp, Und; for
		// example Des and Exi alone give "01100000".
		if (chkICod.isChecked()) cCampos= "1"; else cCampos= "0";
		if (chkIDes.isChecked()) cCampos= cCampos + "1"; else cCampos= cCampos+"0";
		if (chkIExi.isChecked()) cCampos= cCampos + "1"; else cCampos= cCampos+"0";
		if (chkIAgru.isChecked()) cCampos= cCampos + "1"; else cCampos= cCampos+"0";
		if (chkIResto.isChecked()) cCampos= cCampos + "1"; else cCampos= cCampos+"0";
		if (chkITar.isChecked()) cCampos= cCampos + "1"; else cCampos= cCampos+"0";
		if (chkIImp.isChecked()) cCampos= cCampos + "1"; else cCampos= cCampos+"0";
		if (chkIUnd.isChecked()) cCampos= cCampos + "1"; else cCampos= cCampos+"0";
		
		// Both branches send the same five extras and differ only in the dialog title and the
		// target activity.
		if (rbImp.isChecked()) {
			// A yes/no, blocking dialog, so this call returns only after Si or No has set plResul.
			this.DialogoAviso("Entrada inventario IMPRESORA", "", "\u00bfConfirma listado?", true, true, false);
			
			// La sacamos de impresora
	        if(plResul) {
				// Settings are saved only on confirmation, before the next screen starts.
				GrabaParamShared();
				
		        // genera parametros, abrir impresion de entrada de inventario
				Intent pantalla= new Intent(FrmAcotaInvEnt.this, FrmImpriEntInv.class);

				Bundle datosPantalla= new Bundle();
				datosPantalla.putString("Ord", cOrden);
				datosPantalla.putString("Val", cVal);
				datosPantalla.putString("Agru", cAgru);
				datosPantalla.putString("TRZ", cVerTRZ);
				datosPantalla.putString("Camp", cCampos);

				pantalla.putExtras(datosPantalla);
				startActivity(pantalla);
	        }
		} else {
			// seguro que lo quiere sacar por pantalla??
			this.DialogoAviso("Entrada inventario PANTALLA", "", "\u00bfConfirma listado?", true, true, false);

	        // pantalla
	        if(plResul) {
				GrabaParamShared();

		        // genera parametros, abrir pantalla de listado de entrada de inventario
				Intent pantalla= new Intent(FrmAcotaInvEnt.this, FrmListaEntInv.class);

				Bundle datosPantalla= new Bundle();
				datosPantalla.putString("Ord", cOrden);
				datosPantalla.putString("Val", cVal);
				datosPantalla.putString("Agru", cAgru);
				datosPantalla.putString("TRZ", cVerTRZ);
				datosPantalla.putString("Camp", cCampos);

				pantalla.putExtras(datosPantalla);
				startActivity(pantalla);
		    }
		}
	}

	// ************************ Procedimientos genericos ***************************
	// *****************************************************************************
	public boolean AbrirBD() {
        // Returns false if opening the database throws, and onCreate then reports that there is no
        // database.
        try {
			myBDAdapter= new GestorBD(FrmAcotaInvEnt.this);
			db= myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Both managers share the single db handle opened in AbrirBD.
	 */
	private boolean CargaGestores() {
		try {
			gestorGEN= new GestorGeneral(db);
			gestorAGE= new GestorAgente(db);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * False when the manager returns no record or the read throws.
	 */
	private boolean CargaGenerales(){
		try {
			oGeneral= gestorGEN.leeGeneral();
			return (oGeneral==null?false:true);
		} catch (Exception e) {return false;}	
	}

	/**
	 * Looks up the agent whose code is stored in the general record.
	 */
	private boolean CargaAgente(){
		try {
			oAgente= gestorAGE.leeAgente(oGeneral.getAge());
			return (oAgente==null?false:true);
		} catch (Exception e) {return false;}	
	}

	@Override
	protected void onDestroy() {
		// The adapter is closed only while db is still open, so a close already done in Salida is
		// not repeated here.
		if (db!= null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	private void Salida() {
		// cerrar BD
		if(db!=null){
			db.close();
			myBDAdapter.close();
		}
		
		// volver a Principal
        finish();
        setResult(RESULT_OK);
        finish();
	}

	// convertir alfa a numero
	private int StringToInteger(String cValor) {
		// A comma becomes a dot before parsing, so "3,5" becomes "3.5", which parseInt rejects,
		// giving 0, while " 12 " gives 12. A null argument throws, because only
		// NumberFormatException is caught.
		int iRes= 0;
		try {
			iRes= Integer.parseInt(cValor.trim().replace(",", "."));
		}
		catch (NumberFormatException e) {
			iRes= 0;
		}
		
		return iRes;
	}
	
	// Func: DialogoAviso: muestra un mensaje en un cuadro de diálogo (hay que informar parámetros)
	// IN: cTitu: titulo del mensaje, cMensaje:mensaje a visualizar, lYesNo:si(true) pregunta yes-no (false)acepta
	//     lParada: para el flujo (true) o NO (false)
	//     lSalida: tras el OK: salir (true)o NO (false)
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida){
        LinearLayout lybtYN;
		LinearLayout lybtAcep;

        // A plain non-blocking notice gets no new handler; in that case the Si and No buttons are
        // hidden and Aceptar sends no message.
        if (lYesNo || lParada) {
			// A handler is created for yes/no and blocking dialogs. btNo, btSi and, in a blocking
			// dialog, btAceptar send it a message to end the nested loop.
			handler = new Handler(new Handler.Callback(){
				@Override
		     	public boolean handleMessage(Message msg) {
		     		throw new RuntimeException();
		     	}
			});
        }

		// Not cancelable, so the back key cannot close it; only one of its buttons can.
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu= (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		
		TextView tvMensa= (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);		
		TextView tvMensa2= (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);		

		lybtYN= (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		lybtAcep= (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		Button btNo= (Button) customDialog.findViewById(R.id.btNo);
		Button btSi= (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar= (Button) customDialog.findViewById(R.id.btAceptar);
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
    	btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2= (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        // lYesNo picks which button row is visible: Si and No for a question, Aceptar alone for a
        // notice.
        if (!lYesNo) {
        	lybtYN.setVisibility(View.GONE);
        	lybtAcep.setVisibility(View.VISIBLE);
        } else {
        	lybtYN.setVisibility(View.VISIBLE);
        	lybtAcep.setVisibility(View.GONE);
        }

        btNo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				plResul= false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

        btSi.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				plResul= true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

        btAceptar.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				// In a blocking notice this ends the nested loop first; lSalida then closes the
				// whole screen.
				if (lParada) handler.sendMessage(handler.obtainMessage());
				if (lSalida) Salida();
			}
		});

		customDialog.show();

        // indica si se para el flujo
		if (lParada) {
			try {
				// This nested loop blocks here until a message reaches the handler built above,
				// whose callback throws. The catch swallows that throw, so the call only returns
				// after a button sends that message. That is what lets callers read plResul straight
				// after DialogoAviso.
				Looper.loop();  //Loop in the message queue
			} catch(RuntimeException e2) {}
		}
    }
	
	private void OcultaTeclado() {
		// Keeps the keyboard hidden whenever the window gets focus, and hides it at once if a view
		// already has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		View cur_focus= this.getCurrentFocus();
		if (cur_focus!= null) {
			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
		}
	}

    /**
     * Column widths are Des 21, Exi 8, Agru 4, Resto 7, Tar 7, Imp 8, Und 4, and Cod piUSUCod + 1
     * or + 5. For example, checking Des and then Exi raises piCuerpo by 29.
     */
    class PulsaCheck implements CheckBox.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView== chkICod) {
				if (!plUSUImpPress) {
					if (isChecked) piCuerpo= piCuerpo + piUSUCod + 1;
					else piCuerpo= piCuerpo - (piUSUCod + 1); 
				} else {
					if (isChecked) piCuerpo= piCuerpo + piUSUCod + 5;
					else piCuerpo= piCuerpo - (piUSUCod + 5); 
				}
			}
			if (buttonView== chkIDes) {
				if (isChecked) piCuerpo= piCuerpo + 21;
				else piCuerpo= piCuerpo - 21; 
			}
			if (buttonView== chkIExi) {   
				if (isChecked) piCuerpo= piCuerpo + 8;
				else piCuerpo= piCuerpo - 8; 
			}
			if (buttonView== chkIAgru) {
				if (isChecked) piCuerpo= piCuerpo + 4;
				else piCuerpo= piCuerpo - 4; 
			}
			if (buttonView== chkIResto) {
				if (isChecked) piCuerpo= piCuerpo + 7;
				else piCuerpo= piCuerpo - 7; 
			}
			if (buttonView== chkITar) {
				if (isChecked) piCuerpo= piCuerpo + 7;
				else piCuerpo= piCuerpo - 7; 
			}
			if (buttonView== chkIImp) {
				if (isChecked) piCuerpo= piCuerpo + 8;
				else piCuerpo= piCuerpo - 8; 
			}
			if (buttonView== chkIUnd) {   
				if (isChecked) piCuerpo= piCuerpo + 4;
				else piCuerpo= piCuerpo - 4; 
			}
			
			int i= piCuerpo;
		} 
	  }

    /**
     * Sets every filter control, both spinners included, to the same enabled state, whatever
     * chkVal and chkAgru hold. The code box is enabled only for an agent with the code column.
     */
    private void Filtros(boolean lActiva) {
       	rbDes.setEnabled(lActiva);
        rbCod.setEnabled(lActiva);
        rbFam.setEnabled(lActiva);
        rbEnt.setEnabled(lActiva);
        chkICod.setEnabled(lActiva && oAgente.getIMP().substring(12, 13).trim().equals("1"));
        chkIDes.setEnabled(lActiva);
        chkIExi.setEnabled(lActiva);
        chkIAgru.setEnabled(lActiva);
        chkIResto.setEnabled(lActiva);
        chkITar.setEnabled(lActiva);
        chkIImp.setEnabled(lActiva);
        chkIUnd.setEnabled(lActiva);
        chkVal.setEnabled(lActiva);
        chkAgru.setEnabled(lActiva);
        chkTrz.setEnabled(lActiva);
        spVal.setEnabled(lActiva);
        spAgru.setEnabled(lActiva);
    }
    
	private boolean LeeParamShared() {
		try {
			// Shares the "entinv" file with GrabaParamShared, so the keys here must match the ones
			// written there.
			SharedPreferences prefe= getSharedPreferences("entinv", Context.MODE_PRIVATE);				
			
			plSSICod= prefe.getBoolean("chkICod", false);
			plSSIDes= prefe.getBoolean("chkIDes", false);
			plSSIExi= prefe.getBoolean("chkIExi", false);
			plSSIAgru= prefe.getBoolean("chkIAgru", false);
			plSSIResto= prefe.getBoolean("chkIResto", false);
			plSSITar= prefe.getBoolean("chkITar", false);
			plSSIImp= prefe.getBoolean("chkIImp", false);
			plSSIUnd= prefe.getBoolean("chkIUnd", false);
			plSSVal= prefe.getBoolean("chkVal", false);

			plSSAgru= prefe.getBoolean("chkAgru", false);
			plSSTrz= prefe.getBoolean("chkTrz", false);

			// Missing spinner keys default to position 1, the second entry.
			piSSpVal= prefe.getInt("spVal", 1);
			piSSpAgru= prefe.getInt("spAgru", 1);
			pcSSOrden= prefe.getString("orden", "1");

			// True when any saved box is on, so a file where every box is off is treated as having
			// no saved settings.
			return (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd || plSSVal || plSSAgru || plSSTrz);
		} catch (Exception e) {
			return false;
		}
	}

	private void GrabaParamShared() {
		// Saved as "1" when no order button is checked.
		String cOrden= "1";

        try{
			if (rbCod.isChecked()) cOrden= "1";
			else if (rbDes.isChecked()) cOrden= "2";
			else if (rbFam.isChecked()) cOrden= "3";
			else if (rbEnt.isChecked()) cOrden= "4";

			SharedPreferences prefe= getSharedPreferences("entinv", Context.MODE_PRIVATE);				
			// commit writes synchronously before EntInvLis starts the next screen; any exception
			// is caught and ignored.
			prefe.edit()
		    				.putBoolean("chkICod", chkICod.isChecked())
		    				.putBoolean("chkIDes", chkIDes.isChecked())
		    				.putBoolean("chkIExi", chkIExi.isChecked())
		    				.putBoolean("chkIAgru", chkIAgru.isChecked())
		    				.putBoolean("chkIResto", chkIResto.isChecked())
		    				.putBoolean("chkITar", chkITar.isChecked())
		    				.putBoolean("chkIImp", chkIImp.isChecked())
		    				.putBoolean("chkIUnd", chkIUnd.isChecked())
							.putBoolean("chkVal", chkVal.isChecked())
							.putBoolean("chkAgru", chkAgru.isChecked())
							.putBoolean("chkTrz", chkTrz.isChecked())
							.putInt("spVal", spVal.getSelectedItemPosition())
							.putInt("spAgru", spAgru.getSelectedItemPosition())
							.putString("orden", cOrden)
		    				.commit(); 
        }
        catch(Exception e){}

	}
}
