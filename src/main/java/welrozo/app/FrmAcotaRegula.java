/*
 * Shows the options screen for the regularization listing and launches either an on-screen listing
 * or a printed one with the chosen options. onCreate opens the database, reads the general record
 * and its agent, fills both spinners and then sets up the controls in InicioPantalla, which either
 * restores the last saved choices from the "regula" preferences and locks the filters, or leaves
 * them editable. When the user confirms, RegularizacionLis packs the choices into string extras,
 * saves them back to the preferences and starts FrmImpriRegula or FrmListaRegula. DialogoAviso
 * shows every message, and in blocking mode it waits for the answer in plResul.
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

public class FrmAcotaRegula extends Activity {

	private TextView lblTitulo;
	private TextView lblPI;
	private RadioButton rbPan;
	private RadioButton rbImp;
	private RadioGroup rgPI;
	private RadioButton rbCod;
	private RadioButton rbDes;
	private RadioButton rbFam;
	private RadioButton rbEnt;
	private CheckBox chkICod;
	private CheckBox chkIDes;
	private CheckBox chkIExi;
	private CheckBox chkIAgru;
	private CheckBox chkIResto;
	private CheckBox chkITar;
	private CheckBox chkIImp;
	private CheckBox chkIUnd;
	private CheckBox chkTrz;
	private CheckBox chkVal;
	private CheckBox chkAgru;

	private LinearLayout lyTrz;
	private Button btnSalir;
	private Button btnOK;
	private Button btnParam;

	Spinner spVal;
	Spinner spAgru;

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;

	private General oGeneral;
	private Agente oAgente;
	/**
	 * One character taken from the general record at index 12; "0" keeps the lyTrz block hidden.
	 * It is set in onCreate before InicioPantalla and before the radio group listener can read it.
	 */
	private String pcTipoTRZ;

	private int piAge;
	private int piUSUCod;
	/**
	 * Running total that PulsaCheck adds to or takes from whenever an include box changes state.
	 * It is seeded in InicioPantalla from the agent's LIN field, and nothing in this class passes
	 * it on.
	 */
	private int piCuerpo;
	private boolean plUSUImpPress;
	/**
	 * Read from the launching intent's extras and passed unchanged to whichever listing activity
	 * is started.
	 */
	private int piRegularizacion = 0;
	private Dialog customDialog = null;
	/**
	 * Answer of the last yes/no dialog: Si sets true and No sets false. It is only meaningful
	 * after a blocking DialogoAviso call returns.
	 */
	private boolean plResul;
	private Handler handler = null;
	/**
	 * The plSS fields hold the values LeeParamShared reads from preferences, and InicioPantalla
	 * applies them to the controls.
	 */
	private boolean plSSTrz;
	private boolean plSSVal;
	private boolean plSSAgru;
	private int piSSpVal;
	private int piSSpAgru;
	private String pcSSOrden;
	private boolean plSSICod;
	private boolean plSSIDes;
	private boolean plSSIExi;
	private boolean plSSIAgru;
	private boolean plSSIResto;
	private boolean plSSITar;
	private boolean plSSIImp;
	private boolean plSSIUnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_acotaregula);
		// getExtras() must return a bundle because this line is outside the try. A bundle without
		// the key gives 0.
		piRegularizacion = this.getIntent().getExtras().getInt("Regularizacion");
		OcultaTeclado();
		try {
			lblTitulo = (TextView) findViewById(R.id.tvTip);
			lyTrz = (LinearLayout) findViewById(R.id.lytrz);
			lblPI = (TextView) findViewById(R.id.lblPI);
			rbPan = (RadioButton) findViewById(R.id.rbPantalla);
			rbImp = (RadioButton) findViewById(R.id.rbImpresora);
			rgPI = (RadioGroup) findViewById(R.id.radioGroup1);
			rbCod = (RadioButton) findViewById(R.id.rbCod);
			rbDes = (RadioButton) findViewById(R.id.rbDes);
			rbFam = (RadioButton) findViewById(R.id.rbFam);
			rbEnt = (RadioButton) findViewById(R.id.rbEnt);
			chkICod = (CheckBox) findViewById(R.id.chkICod);
			chkICod.setOnCheckedChangeListener(new PulsaCheck());
			chkIDes = (CheckBox) findViewById(R.id.chkIDes);
			chkIDes.setOnCheckedChangeListener(new PulsaCheck());
			chkIExi = (CheckBox) findViewById(R.id.chkIExi);
			chkIExi.setOnCheckedChangeListener(new PulsaCheck());
			chkIAgru = (CheckBox) findViewById(R.id.chkIAgru);
			chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
			chkIResto = (CheckBox) findViewById(R.id.chkIResto);
			chkIResto.setOnCheckedChangeListener(new PulsaCheck());
			chkITar = (CheckBox) findViewById(R.id.chkITar);
			chkITar.setOnCheckedChangeListener(new PulsaCheck());
			chkIImp = (CheckBox) findViewById(R.id.chkIImp);
			chkIImp.setOnCheckedChangeListener(new PulsaCheck());
			chkIUnd = (CheckBox) findViewById(R.id.chkIUnd);
			chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
			chkTrz = (CheckBox) findViewById(R.id.chkTrz);
			chkVal = (CheckBox) findViewById(R.id.chkVal);

			// Ticking the valuation box enables its spinner and turns on the Tar and Imp include
			// boxes, so PulsaCheck adds 7 and 8 to piCuerpo. Unticking takes them off before
			// disabling them, and the listener still fires for those changes.
			chkVal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chkVal = (CheckBox)v;
					if (chkVal.isChecked()) {
						spVal.setEnabled(true);
						chkITar.setEnabled(true);
						chkIImp.setEnabled(true);
						chkITar.setChecked(true);
						chkIImp.setChecked(true);
					}
					else {
						spVal.setEnabled(false);
						chkITar.setChecked(false);
						chkIImp.setChecked(false);
						chkITar.setEnabled(false);
						chkIImp.setEnabled(false);
					}
				}
			});

			chkAgru = (CheckBox) findViewById(R.id.chkAgru);

			// Same pattern for the grouping box: chkIAgru and chkIResto follow it, which adds or
			// takes away 4 and 7 in piCuerpo.
			chkAgru.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chkAgru = (CheckBox)v;
					if (chkAgru.isChecked()) {
						spAgru.setEnabled(true);
						chkIAgru.setEnabled(true);
						chkIResto.setEnabled(true);
						chkIAgru.setChecked(true);
						chkIResto.setChecked(true);
					}
					else {
						spAgru.setEnabled(false);
						chkIAgru.setChecked(false);
						chkIResto.setChecked(false);
						chkIAgru.setEnabled(false);
						chkIResto.setEnabled(false);
					}
				}
			});

			btnSalir = (Button) findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Salida();
				}
			});
			btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					RegularizacionLis();
				}
			});

			lblTitulo.setText("Regularización");
			
			EnventosCheck();
			
			btnParam = (Button) findViewById(R.id.btnParam);
			btnParam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Re-enables every filter after InicioPantalla locked them because it restored
					// saved choices.
					Filtros(true);
				}
			});


			// The steps must keep this order. The managers need db, the agent lookup needs the
			// agent number from the general record, and both spinners must exist before
			// InicioPantalla, which enables and selects them. Any failure shows a dialog instead
			// of building the screen.
			if (AbrirBD()){ // Cargar Base de datos y tablas
				CargaGestores(); // Cargar Gestores de las tablas
				if (CargaGenerales()) { // Carga Generales
					piAge=oGeneral.getAge();
					if (piAge != 0) { // Si existe agente , continúa
						if (CargaAgente()) {
							CargaSpinnerVal();
							CargaSpinnerAgru();

							// Activación de Trazabilidad
							pcTipoTRZ=oGeneral.getFun().substring(12, 13);

							InicioPantalla();
						} else {
							// This dialog and the next one do not block (lParada false). Their
							// Aceptar button calls Salida and closes the screen.
							DialogoAviso("Listado Regularización", "Error leyendo agente", "",false, false, true);
						}
					} else {
						DialogoAviso("Listado Regularización", "No existe agente", "",false, false, true);
					}
				} else {
					DialogoAviso("Listado Regularización", "Error leyendo generales", "",false, true, true);
				}
			} else {
				DialogoAviso("Listado Regularización", "No existe Base de Datos", "",false, true, true);
			}
		} catch (Exception e) {
			DialogoAviso("Listado Regularización", "Error cargando agentes",  e.getMessage(),false, true, true);
		}
	}

	private void InicioPantalla() {
		// Setting each control here fires its listener. Checking rbPan runs the radio group
		// listener, which updates lblPI.
		this.rbPan.setChecked(true);
		this.chkTrz.setChecked(false);
		rbCod.setChecked(true);
		chkAgru.setChecked(false);
		spAgru.setEnabled(false);
		chkVal.setChecked(false);
		spVal.setEnabled(false);
		this.chkICod.setEnabled(false);

		// Lee Agente para ver si tiene activa Impresora
		piCuerpo = 0;
		// When character 12 of the agent's IMP field is "1", the code column is available.
		// piUSUCod comes from the first two characters of LIN, and character 20 of LIN sets
		// plUSUImpPress. For example, LIN starting "08" with '0' at index 20 gives piCuerpo = 8 +
		// 1 = 9; with '1' it gives 8 + 5 = 13.
		if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
			if (oAgente.getLIN().substring(20, 21).equals("1"))
				plUSUImpPress = true;
			this.chkICod.setEnabled(true);
			this.chkICod.setChecked(true);
			if (!plUSUImpPress)
				piCuerpo = piUSUCod + 1;
			else
				piCuerpo = piUSUCod + 5;
		} else {
			this.chkICod.setChecked(false);
		}
		this.chkIDes.setChecked(true);
		this.chkIExi.setChecked(true);

		if (pcTipoTRZ.trim().equals("0")) lyTrz.setVisibility(View.GONE);

		this.chkITar.setEnabled(false);
		this.chkIImp.setEnabled(false);
		this.chkIAgru.setEnabled(false);
		this.chkIResto.setEnabled(false);

		// If any saved flag is true, the saved order, include boxes, valuation, grouping and
		// traceability are restored and the filters are locked, so the user must press btnParam to
		// change them. With nothing saved, the filters stay editable.
		if (LeeParamShared()) {
			// Order codes match the ones RegularizacionLis and GrabaParamShared produce: 1 code, 2
			// description, 3 family, 4 the rbEnt option. An unknown value falls back to code.
			if (pcSSOrden.trim().equals("1"))rbCod.setChecked(true);
			else if (pcSSOrden.trim().equals("2")) {rbDes.setChecked(true);rbCod.setChecked(false);}
			else if (pcSSOrden.trim().equals("3")) {rbFam.setChecked(true);rbCod.setChecked(false);}
			else if (pcSSOrden.trim().equals("4")) {rbEnt.setChecked(true);rbCod.setChecked(false);}
			else rbCod.setChecked(true);

			chkICod.setChecked(plSSICod);
			chkIDes.setChecked(plSSIDes);
			chkIExi.setChecked(plSSIExi);
			chkIAgru.setChecked(plSSIAgru);
			chkIResto.setChecked(plSSIResto);
			chkITar.setChecked(plSSITar);
			chkIImp.setChecked(plSSIImp);
			chkIUnd.setChecked(plSSIUnd);
			chkVal.setChecked(plSSVal);
			// A spinner position is restored only when its box was saved as ticked. Otherwise the
			// spinner keeps its first item.
			if(chkVal.isChecked())spVal.setSelection(piSSpVal);
			chkAgru.setChecked(plSSAgru);
			if(chkAgru.isChecked())spAgru.setSelection(piSSpAgru);
			chkTrz.setChecked(plSSTrz);
			Filtros(false);
		}
		else Filtros(true);

	}

	private void Pantalla(boolean lPantalla) {
		if (lPantalla) lblPI.setText("Pantalla");
		else lblPI.setText("Impresora");
	}

	/**
	 * Builds a fixed list of six price-level labels. RegularizacionLis sends the selected label
	 * text, not its position, as the Val extra.
	 */
	private void CargaSpinnerVal() {
		try {
			spVal = (Spinner) findViewById(R.id.spval);
			List<String> list = new ArrayList<String>();
			list.add("Tarifa-1");
			list.add("Tarifa-2");
			list.add("Tarifa-3");
			list.add("Tarifa-4");
			list.add("Tarifa-5");
			list.add("Tarifa-6");
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spVal.setAdapter(dataAdapter);
		} catch (Exception e) {
			DialogoAviso("Listado Regularización", "Error cargando spinnerVal",  e.getMessage(),false, true, true);
		}
	}

	/**
	 * Builds the four grouping labels. Their text is sent as the Agru extra.
	 */
	private void CargaSpinnerAgru() {
		try {
			spAgru = (Spinner) findViewById(R.id.spagru);
			List<String> list = new ArrayList<String>();
			list.add("Consumo");
			list.add("Comercial");
			list.add("Logistica");
			list.add("Almacenaje");
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spAgru.setAdapter(dataAdapter);
		} catch (Exception e) {
			DialogoAviso("Listado Regularización", "Error cargando spinnerAgru",  e.getMessage(),false, true, true);
		}
	}

	/**
	 * Switches the lblPI caption between screen and printer whenever the output radio changes. It
	 * hides lyTrz again in either case when pcTipoTRZ is "0".
	 */
	private void EnventosCheck() {
		rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbPan.isChecked()) {
					Pantalla(true);
					if (pcTipoTRZ.trim().equals("0"))lyTrz.setVisibility(View.GONE);
				}
				else if(rbImp.isChecked()) {
					Pantalla(false);
					if (pcTipoTRZ.trim().equals("0"))lyTrz.setVisibility(View.GONE);
				}
			}
		});
	}

	private void RegularizacionLis() {
		String cOrden="0";
		String cVal="0";
		String cAgru;
		String cVerTRZ="0";
		String cCampos;
		
		// cOrden stays "0" only if no order radio is checked.
		if(rbCod.isChecked()) cOrden = "1";
		else if (rbDes.isChecked()) cOrden = "2";
		else if (rbFam.isChecked()) cOrden = "3";
		else if (rbEnt.isChecked()) cOrden = "4";
		
		// cVal is the selected label text, for example "Tarifa-3", or "0" when valuation is off.
		// cAgru, by contrast, is always the selected label even when chkAgru is unticked.
		if(chkVal.isChecked()) {cVal=spVal.getSelectedItem().toString().trim();}else cVal="0";
		
		cAgru=spAgru.getSelectedItem().toString().trim();
		
		if(chkTrz.isChecked()) {cVerTRZ="1";}else cVerTRZ="0";
		
		// cCampos is an eight-character 0/1 mask in a fixed order: Cod, Des, Exi, Agru, Resto,
		// Tar, Imp, Und. For example, only Des and Exi ticked gives "01100000". The receiving
		// activity must read the positions in this same order.
		if(chkICod.isChecked()) cCampos = "1";
		else cCampos="0";
		if(chkIDes.isChecked()) cCampos = cCampos +"1";
		  else cCampos = cCampos + "0";
		if(chkIExi.isChecked()) cCampos = cCampos +"1";
		  else cCampos = cCampos + "0";
		if(chkIAgru.isChecked()) cCampos = cCampos +"1";
		  else cCampos = cCampos + "0";
		if(chkIResto.isChecked()) cCampos = cCampos +"1";
		  else cCampos = cCampos + "0";
		if(chkITar.isChecked()) cCampos = cCampos +"1";
		  else cCampos = cCampos + "0";
		if(chkIImp.isChecked()) cCampos = cCampos +"1";
		  else cCampos = cCampos + "0";
		if(chkIUnd.isChecked()) cCampos = cCampos +"1";
		  else cCampos = cCampos + "0";

		if(rbImp.isChecked()) {
			// Both flags set: the call blocks in a nested loop until Si or No is pressed, so
			// plResul is already set when the next line reads it.
			DialogoAviso("Regularización IMPRESORA", "", "¿Confirma listado?",  true, true, false);
			if (plResul) {
				// The choices are saved only on confirmation, just before the listing starts, so
				// the next visit restores them.
				GrabaParamShared();
				Intent intent = new Intent(FrmAcotaRegula.this, FrmImpriRegula.class);
				Bundle bundleTraspaso = new Bundle();
				bundleTraspaso.putInt("Regularizacion", piRegularizacion);
				bundleTraspaso.putString("Ord", cOrden);
				bundleTraspaso.putString("Val", cVal);
				bundleTraspaso.putString("Agru", cAgru);
				bundleTraspaso.putString("TRZ", cVerTRZ);
				bundleTraspaso.putString("Camp", cCampos);

				intent.putExtras(bundleTraspaso);
				startActivity(intent);
			}
		}
		else {
			// This branch sends the same extras as the printer branch, including "Val" through s,
			// and differs only in the activity it starts.
			String s = "Val";
			DialogoAviso("Regularización PANTALLA", "", "¿Confirma listado?", true, true, false);
			if (plResul) {
				GrabaParamShared();
				Intent intent = new Intent(FrmAcotaRegula.this, FrmListaRegula.class);
				Bundle bundleTraspaso = new Bundle();
				bundleTraspaso.putInt("Regularizacion", piRegularizacion);
				bundleTraspaso.putString("Ord", cOrden);
				bundleTraspaso.putString(s, cVal);
				bundleTraspaso.putString("Agru", cAgru);
				bundleTraspaso.putString("TRZ", cVerTRZ);
				bundleTraspaso.putString("Camp", cCampos);

				intent.putExtras(bundleTraspaso);
				startActivity(intent);
			}
		}
	}

	/**
	 * Creating the helper and getting a writable database can throw when the database cannot be
	 * opened. The failure becomes false, and onCreate then shows the missing-database message.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns false both when the read throws and when it returns no record.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
		} catch (Exception e) {
			return false;
		}
		return oGeneral != null;
	}

	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			return false;
		}
		return oAgente != null;
	}

	/**
	 * Closes the database and helper when db was opened, then ends the activity with RESULT_OK. It
	 * is reached from btnSalir and from Aceptar in dialogs that have lSalida set.
	 */
	private void Salida() {
		if (db != null) {
			db.close();
			myBDAdapter.close();
		}
		finish();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The isOpen check avoids closing again after Salida has already closed db.
		if (db != null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Trims the text and replaces commas with dots before parsing, so " 12" gives 12 while "1,5"
	 * becomes "1.5", fails as an integer and gives 0. Any NumberFormatException gives 0.
	 */
	private int StringToInteger(String cValor) {
		int iRes = 0;
		try {
			iRes = Integer.parseInt(cValor.trim().replace(",","."));
		} catch (NumberFormatException nfe) {iRes = 0; }
		return iRes;
	}

	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {
		if (lYesNo || lParada) {
			// The handler exists in yes/no and blocking modes. Its callback throws on purpose to
			// unwind the nested loop started below.
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		// The dialog cannot be dismissed with back or by touching outside it, so one of its
		// buttons must close it. That is what lets the blocking wait always end.
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		// btNo,btSi,btAceptar
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		
		// lYesNo chooses between the Si/No pair and the single Aceptar button. Exactly one of the
		// two button rows is visible.
		if (!lYesNo) {
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		}
		else {
			lybtYN.setVisibility(View.VISIBLE);
			lybtAcep.setVisibility(View.GONE);
		}
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FrmAcotaRegula.this.plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		btSi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				FrmAcotaRegula.this.plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		// Aceptar dismisses, posts a message to the handler when lParada is set, and calls Salida
		// when lSalida is set.
		btAceptar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				customDialog.dismiss();
				if (lParada) handler.sendMessage(handler.obtainMessage());
				if (lSalida) Salida();
			}
		});
		customDialog.show();
		// With lParada set, this call does not return until the nested Looper.loop() ends. That
		// happens when Si, No or Aceptar posts a message to the handler, whose callback
		// throws and is caught here, so callers can read plResul right after the call.
		if (lParada) {
			try {
				Looper.loop();
			} catch (RuntimeException e2) {
				;
			}
		}
	}

	/**
	 * Sets the window so the keyboard stays hidden, and hides it at once if a view already has
	 * focus.
	 */
	private void OcultaTeclado() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();
		if (cur_focus != null) {
			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
		}
	}

	/**
	 * Enables or locks every filter control together. When enabling, both spinners are enabled
	 * regardless of chkVal and chkAgru, and the code box only for an agent with the code column.
	 */
	private void Filtros(boolean lActiva) {
		rbDes.setEnabled(lActiva);
		rbCod.setEnabled(lActiva);
		rbFam.setEnabled(lActiva);
		rbEnt.setEnabled(lActiva);
		// Uses the same IMP character test as InicioPantalla, so the code box cannot be enabled
		// for an agent without the code column.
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

	/**
	 * One listener class serves all eight include boxes. Each box adds a fixed amount to piCuerpo
	 * when ticked and subtracts the same amount when unticked: Des 21, Exi 8, Agru 4, Resto 7, Tar
	 * 7, Imp 8, Und 4, and Cod adds piUSUCod plus 1, or plus 5 with plUSUImpPress. For example,
	 * ticking Des and then Exi raises piCuerpo by 29, and unticking Des lowers it by 21.
	 */
	class PulsaCheck implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView==chkICod) {
				// plUSUImpPress stays false unless InicioPantalla set it from LIN, and with the
				// code column off piUSUCod is 0, so ticking Cod then adds only 1.
				if (!plUSUImpPress) {
					if (isChecked) piCuerpo = piCuerpo + piUSUCod + 1;
					else piCuerpo = piCuerpo - (piUSUCod + 1);
				}
				else {
					if (isChecked) piCuerpo = piCuerpo + piUSUCod+ 5;
					else piCuerpo = piCuerpo - (piUSUCod + 5);
				}
			}
			if (buttonView==chkIDes) {
				if (isChecked) piCuerpo = piCuerpo + 21;
				else piCuerpo = piCuerpo - 21;
			}
			if (buttonView==chkIExi){
				if (isChecked) piCuerpo = piCuerpo + 8;
				else piCuerpo = piCuerpo - 8;
			}
			if (buttonView==chkIAgru){
				if (isChecked) piCuerpo = piCuerpo + 4;
				else piCuerpo = piCuerpo - 4;
			}
			if (buttonView==chkIResto){
				if (isChecked) piCuerpo = piCuerpo + 7;
				else piCuerpo = piCuerpo - 7;
			}
			if (buttonView==chkITar){
				if (isChecked) piCuerpo = piCuerpo + 7;
				else piCuerpo = piCuerpo - 7;
			}
			if (buttonView==chkIImp){
				if (isChecked) piCuerpo = piCuerpo + 8;
				else piCuerpo = piCuerpo - 8;
			}
			if (buttonView==chkIUnd){
				if (isChecked) piCuerpo = piCuerpo + 4;
				else piCuerpo = piCuerpo - 4;
			}

			int pi=piCuerpo;
		}
	};

	// Lee parametros guardados en Shared preferences
	private boolean LeeParamShared() {
		try {
			// Reads the same keys that GrabaParamShared writes to the private "regula" file.
			// Missing keys default to false, position 1 and order "1".
			SharedPreferences prefe = getSharedPreferences("regula", Context.MODE_PRIVATE );
			plSSICod=prefe.getBoolean("chkICod", false);
			plSSIDes=prefe.getBoolean("chkIDes", false);
			plSSIExi=prefe.getBoolean("chkIExi", false);
			plSSIAgru=prefe.getBoolean("chkIAgru", false);
			plSSIResto=prefe.getBoolean("chkIResto", false);
			plSSITar=prefe.getBoolean("chkITar", false);
			plSSIImp=prefe.getBoolean("chkIImp", false);
			plSSIUnd=prefe.getBoolean("chkIUnd", false);

			plSSVal=prefe.getBoolean("chkVal", false);
			plSSAgru=prefe.getBoolean("chkAgru", false);
			plSSTrz=prefe.getBoolean("chkTrz", false);
			piSSpVal=prefe.getInt("spVal", 1);
			piSSpAgru=prefe.getInt("spAgru", 1);
			pcSSOrden=prefe.getString("orden", "1");
			// True if any saved flag is set. The order and spinner positions alone never count as
			// a saved configuration, and an exception also gives false.
			return(plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd || plSSVal
					|| plSSAgru || plSSTrz);
		} catch(Exception e){
			return(false);
		}
	}

	// Grabar parametros guardados en Shared preferences
	private void GrabaParamShared() {
		// Reads the current controls, using the same order-code mapping as RegularizacionLis but
		// with "1" as the fallback instead of "0".
		String cOrden="1";
		try {
			if (rbCod.isChecked()) cOrden = "1";
			else if (rbDes.isChecked()) cOrden = "2";
			else if (rbFam.isChecked()) cOrden = "3";
			else if (rbEnt.isChecked()) cOrden = "4";

			SharedPreferences prefe = getSharedPreferences("regula", Context.MODE_PRIVATE );
			// commit() writes the values synchronously before the listing activity starts. Any
			// exception while saving is ignored, so a failed save does not stop the listing.
			prefe.edit().putBoolean("chkICod", chkICod.isChecked()).
					putBoolean("chkIDes", chkIDes.isChecked()).
					putBoolean("chkIExi", chkIExi.isChecked()).
					putBoolean("chkIAgru", chkIAgru.isChecked()).
					putBoolean("chkIResto", chkIResto.isChecked()).
					putBoolean("chkITar", chkITar.isChecked()).
					putBoolean("chkIImp", chkIImp.isChecked()).
					putBoolean("chkIUnd", chkIUnd.isChecked()).

					putBoolean("chkVal", chkVal.isChecked()).
					putBoolean("chkAgru", chkAgru.isChecked()).
					putBoolean("chkTrz", chkTrz.isChecked()).
					putInt("spVal", spVal.getSelectedItemPosition()).
					putInt("spAgru", spAgru.getSelectedItemPosition()).
					putString("orden", cOrden).
					commit();
		} catch(Exception ignored){}
	}
}
