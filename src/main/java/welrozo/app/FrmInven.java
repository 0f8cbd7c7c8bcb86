/*
 * Builds the inventory listing options screen. On create it opens the local database, reads the
 * general record and the configured agent, fills three spinners, and then InicioPantalla applies
 * agent-based defaults and any options saved by an earlier run. Checkbox listeners keep a running
 * total in piCuerpo and enable or clear dependent options, while the radio group switches the
 * label between screen and printer. On OK, Inventario encodes the choices as strings, waits for
 * confirmation through the blocking DialogoAviso, saves the choices to shared preferences and
 * starts the screen or printer listing activity with the same bundle. Salida and onDestroy both
 * release the database.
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
import android.view.View.OnClickListener;
import android.view.Window;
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

public class FrmInven extends Activity {
	/**
	 * plResul holds the last Si/No answer from DialogoAviso. Inventario reads it on the line right
	 * after the blocking dialog returns.
	 */
	private boolean       plResul,plUSUImpPress,plSSTrz,plSSConso,plSSICod,plSSIDes;
	private boolean       plSSIExi,plSSIAgru,plSSIResto,plSSITar,plSSIImp,plSSIUnd;
	private boolean       plSSVal,plSSAgru;
	/**
	 * piCuerpo is a running total changed only by InicioPantalla and PulsaCheck. piUSUCod and
	 * plUSUImpPress come from the agent's LIN field and set how much the code checkbox adds or
	 * removes.
	 */
	private int           piCuerpo,piUSUCod,piAge,piSSpVal,piSSpExi,piSSpAgru;
	private Button        btnSalir,btnOK,btnParam;
	private LinearLayout  lyTrz,lyConso;
	private TextView      lblPI;
	private Dialog        customDialog=null;
	/**
	 * Replaced on each blocking DialogoAviso call. A message sent to it is what ends that call's
	 * wait.
	 */
	private Handler       handler=null;
	private RadioButton   rbPan,rbImp,rbCod,rbDes,rbFam;
	private RadioGroup    rgPI;
	private CheckBox      chkICod,chkIDes,chkIExi,chkIAgru,chkIResto,chkITar;
	private CheckBox      chkIImp,chkIUnd,chkTrz,chkAgru,chkVal,chkConso;
	private General       oGeneral;
	private Agente        oAgente;
	/**
	 * pcTipoTRZ is the character at index 12 of the general Fun field, and "0" hides the trace
	 * row. pcSSOrden is the saved sort order, "1", "2" or "3".
	 */
	private String        pcTipoTRZ,pcSSOrden;
	private SQLiteDatabase db;
	private GestorBD      myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente  gestorAGE;
	/**
	 * Each spinner stays null until its CargaSpinner method runs, so any code that touches a
	 * spinner must run after those calls.
	 */
	Spinner spVal = null,spExi = null,spAgru = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.pantalla_inventario);
	    	
	    	// All setup shares one try. Any exception, including substring failing on a Fun or IMP
	    	// string shorter than 13 characters, ends in an error dialog whose Aceptar closes the
	    	// screen.
	    	try {  
		    	lyTrz       = (LinearLayout) findViewById(R.id.lytrz);
		    	lyConso     = (LinearLayout) findViewById(R.id.lyconso);
		    	lblPI       =   (TextView) findViewById(R.id.lblPI);
		    	rbPan       = (RadioButton) findViewById(R.id.rbPantalla);
		    	rbImp       = (RadioButton) findViewById(R.id.rbImpresora);
		    	rgPI        = (RadioGroup) findViewById(R.id.radioGroup1);
		    	rbCod       = (RadioButton) findViewById(R.id.rbCod);
		    	rbDes       = (RadioButton) findViewById(R.id.rbDes);
		    	rbFam       = (RadioButton) findViewById(R.id.rbFam);
		    	chkICod     = (CheckBox) findViewById(R.id.chkICod);
		    		   // Each of the eight inclusion checkboxes gets its own PulsaCheck. It
		    		   // adjusts piCuerpo whenever the box changes state, whether the user taps it
		    		   // or the code calls setChecked with a different value.
		    		   chkICod.setOnCheckedChangeListener(new PulsaCheck());
		    	chkIDes     = (CheckBox) findViewById(R.id.chkIDes);
	 	    	   chkIDes.setOnCheckedChangeListener(new PulsaCheck());
		    	chkIExi     = (CheckBox) findViewById(R.id.chkIExi);
		    	   chkIExi.setOnCheckedChangeListener(new PulsaCheck());
		    	chkIAgru    = (CheckBox) findViewById(R.id.chkIAgru);
		    	   chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
		    	chkIResto   = (CheckBox) findViewById(R.id.chkIResto);
		    	   chkIResto.setOnCheckedChangeListener(new PulsaCheck());
		    	chkITar     = (CheckBox) findViewById(R.id.chkITar);
		    	   chkITar.setOnCheckedChangeListener(new PulsaCheck());
		    	chkIImp     = (CheckBox) findViewById(R.id.chkIImp);
		    	   chkIImp.setOnCheckedChangeListener(new PulsaCheck());
		    	chkIUnd     = (CheckBox) findViewById(R.id.chkIUnd);
		    	   chkIUnd.setOnCheckedChangeListener(new PulsaCheck());
		    	chkTrz      = (CheckBox) findViewById(R.id.chkTrz);
		    	chkConso    = (CheckBox) findViewById(R.id.chkConso);
		    	chkVal      = (CheckBox) findViewById(R.id.chkVal);
		    	   // A click listener fires only on user taps, so the setChecked(plSSVal) restore
		    	   // in InicioPantalla does not run this block.
		    	   chkVal.setOnClickListener(new View.OnClickListener() {
		                  public void onClick(View v) {
		                      if (((CheckBox) v).isChecked()) {
		                    	  spVal.setEnabled(true);
		          	    	      chkITar.setEnabled(true);
		    	                  chkIImp.setEnabled(true);
		    	                  // Ticking tariff and amount here fires PulsaCheck. With both
		    	                  // boxes previously unticked, piCuerpo grows by 7 + 8 = 15.
		    	                  chkITar.setChecked(true);
		    	                  chkIImp.setChecked(true); 
		                      }
		                      else {
		                    	  spVal.setEnabled(false);
		                    	  // The boxes are unticked before being disabled, so Inventario
		                    	  // encodes them as off and PulsaCheck takes back the 7 and the 8.
		                    	  chkITar.setChecked(false);
		                    	  chkIImp.setChecked(false); 
		                    	  chkITar.setEnabled(false);
		   	                      chkIImp.setEnabled(false);
		                      }
		                  }
		              });
		    	chkAgru     = (CheckBox) findViewById(R.id.chkAgru);
		    	    chkAgru.setOnClickListener(new View.OnClickListener() {
		    	               public void onClick(View v) {
		    	                   if (((CheckBox) v).isChecked()) {
		    	                       spAgru.setEnabled(true); 
		    	                       chkIAgru.setEnabled(true);
		    	    	               chkIResto.setEnabled(true);
		    	    	               // Grouping follows the same pattern. With both boxes
		    	    	               // previously unticked, piCuerpo grows by 4 + 7 = 11, and
		    	    	               // unticking removes the same amount.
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
		    	btnSalir    = (Button) findViewById(R.id.btnSalir);
			 		btnSalir.setOnClickListener(new View.OnClickListener() {
			  	  	public void onClick(View view) {
			  	  	  	Salida();
			      }});	    					    	
		    	btnOK       = (Button) findViewById(R.id.btnOK);
		    		  btnOK.setOnClickListener(new View.OnClickListener() {
		        	  	public void onClick(View view) {
		        	  		Inventario();
		            }});
		    	// The radio listener is registered before the database load, so it already exists
		    	// when InicioPantalla calls rbPan.setChecked.
		    	EnventosCheck();
		    	btnParam    = (Button) findViewById(R.id.btnParam);
		    		  btnParam.setOnClickListener(new View.OnClickListener() {
		        	  	public void onClick(View view) {
		        	  		// Unlocks every option so the user can edit settings that
		        	  		// InicioPantalla restored and then locked.
		        	  		Filtros(true);
		            }});
		    	// The order of this chain matters. The gestors need db, the agent lookup needs
		    	// oGeneral.getAge(), and the spinners must exist before InicioPantalla enables or
		    	// selects them.
		    	if (AbrirBD()) {
		    		CargaGestores();
		    		if (CargaGenerales()) {
		    			piAge=oGeneral.getAge();
		    	    	CargaSpinnerVal();
		    	    	CargaSpinnerExi();
		    	    	CargaSpinnerAgru();
		    			// With agent number 0 no agent is read and InicioPantalla is skipped, so
		    			// the controls keep their layout state.
		    			if (piAge!=0) {
		    				if (CargaAgente()) {
		    					// Must be set before InicioPantalla, because rbPan.setChecked
		    					// there fires the radio listener, which reads pcTipoTRZ.
		    					pcTipoTRZ=oGeneral.getFun().substring(12,13);
		    		            InicioPantalla();
		    		    	}
		    			}
		    		}
		    		else
		    			DialogoAviso("Inicio Inventario","Error leyendo generales","",false,true,true);
		    	}
		    	else
		    		DialogoAviso("Inicio Inventario","No existe Base de Datos","",false,true,true);
    	  } catch(Exception e){
    		 DialogoAviso("Inicio Inventario","Error cargando agentes",e.getMessage(),false,true,true);
    	  }
    }
	
	/**
	 * Applies fixed defaults first. If saved options exist it overwrites the defaults with them
	 * and locks the controls; if none exist it leaves the controls unlocked.
	 */
	private void InicioPantalla () {
		rbPan.setChecked(true);
        chkTrz.setChecked(false);
        rbCod.setChecked(true);
        chkAgru.setChecked(false); 
        spAgru.setEnabled(false);
        chkVal.setChecked(false);
        spVal.setEnabled(false);
	    chkICod.setEnabled(false);
 	    piCuerpo=0;
 	    // The agent's IMP character at index 12 decides whether the code column is offered.
 	    // Example: a LIN starting "07" gives piUSUCod 7, so the base piCuerpo is 8 when the
 	    // character at index 20 is not "1", and 12 when it is.
 	    if (oAgente.getIMP().substring(12,13).trim().equals("1")) { 			 
 	    	// StringToInteger returns 0 for text that is not a whole number, which leaves a base
 	    	// of 1 or 5.
 	    	piUSUCod=StringToInteger(oAgente.getLIN().substring(0,2));
 			if (oAgente.getLIN().substring(20,21).equals("1")) 
 				plUSUImpPress = true;    			
 	   		 if (!plUSUImpPress)   //numerico
 	   		 	 piCuerpo=piUSUCod+1;
 	   		 else
 	   	  		  piCuerpo=piUSUCod+5;
 	   		 chkICod.setEnabled(true);
 	   		 chkICod.setChecked(true);		         
 		} else
    		 chkICod.setChecked(false);
 	    chkIDes.setChecked(true);
 	    chkIExi.setChecked(true);
		// lyTrz is only ever hidden in this class, and nothing here makes it visible again.
		if (pcTipoTRZ.trim().equals("0")) 
			lyTrz.setVisibility(View.GONE);
		chkConso.setChecked(false);
		// The consolidation row is always hidden here, although chkConso is still saved and
		// restored.
		lyConso.setVisibility(View.GONE);
		chkITar.setEnabled(false);
		chkIImp.setEnabled(false);
		chkIAgru.setEnabled(false);
		chkIResto.setEnabled(false);
		
		// LeeParamShared returns true only when at least one saved checkbox was true. When none
		// was, the saved order and spinner positions are ignored as well.
		if (LeeParamShared()) {
			if (pcSSOrden.trim().equals("1"))
				rbCod.setChecked(true);
			else if(pcSSOrden.trim().equals("2")) {
				rbDes.setChecked(true);
				rbCod.setChecked(false);
			}
			else if(pcSSOrden.trim().equals("3")) {
				rbFam.setChecked(true);
				rbCod.setChecked(false);
			} else
				rbCod.setChecked(true);
			
			// These setChecked calls fire PulsaCheck for each box whose state changes, so piCuerpo
			// follows the restored ticks.
			chkICod.setChecked(plSSICod);
			chkIDes.setChecked(plSSIDes);	
			chkIExi.setChecked(plSSIExi);
			chkIAgru.setChecked(plSSIAgru);	
			chkIResto.setChecked(plSSIResto);	
			chkITar.setChecked(plSSITar);
			chkIImp.setChecked(plSSIImp);	
			chkIUnd.setChecked(plSSIUnd);		
			chkVal.setChecked(plSSVal);	
			// The tariff position is restored only when valuation was saved as on. The existence
			// position is always restored.
			if (chkVal.isChecked())
				spVal.setSelection(piSSpVal);
			spExi.setSelection(piSSpExi);
			chkAgru.setChecked(plSSAgru);	
			if (chkAgru.isChecked())
				spAgru.setSelection(piSSpAgru);
			chkTrz.setChecked(plSSTrz);
			chkConso.setChecked(plSSConso);	
			// The restored settings are shown locked until the user presses btnParam.
			Filtros(false);
		} else 
			Filtros(true);
 	}
	
    private void Pantalla (boolean lPantalla)  {
      if (lPantalla)
    	  lblPI.setText("Pantalla");
      else
    	  lblPI.setText("Impresora");
    }
	
    /**
     * Fires on any change in rgPI, including the programmatic rbPan.setChecked in InicioPantalla.
     */
    private void EnventosCheck() {
	   	rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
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

	/**
	 * Collects the options as strings in local variables. The order code is "1" for code, "2" for
	 * description, "3" for family and "0" when no radio is checked.
	 */
	private void Inventario() {
    	String cOrden = "0";
    	String cVal = "0";
    	String cExi = "0";
    	String cAgru = "0";
    	String cVerTRZ = "0";
 		if (rbCod.isChecked()) 
 			cOrden = "1";
		else if (rbDes.isChecked()) 
			cOrden = "2";
 		else if (rbFam.isChecked()) 
 			cOrden = "3";
		if (chkVal.isChecked()) 
 			cVal = spVal.getSelectedItem().toString().trim();
		cExi = spExi.getSelectedItem().toString().trim();
 		// Agru always takes the spAgru text, whether or not chkAgru is ticked.
 		cAgru = spAgru.getSelectedItem().toString().trim();
 		if (chkTrz.isChecked())
			cVerTRZ = "1";	
 		// cCampos becomes eight '1' or '0' characters in a fixed order: code, description,
 		// existence, grouping, rest, tariff, amount, unit. Example: only code, description and
 		// existence ticked gives "11100000".
 		String cCampos;
 		if (chkICod.isChecked())
			cCampos = "1";	
 		else
 			cCampos = "0";	
 		if (chkIDes.isChecked())
 			cCampos = cCampos+"1";
 		else
 			cCampos = cCampos+"0";	
 		if (chkIExi.isChecked())
 			cCampos = cCampos+"1";
 		else
 			cCampos = cCampos+"0";	
 		if (chkIAgru.isChecked())
 			cCampos = cCampos+"1";	
 		else
 			cCampos = cCampos+"0";	
 		if (chkIResto.isChecked())
 			cCampos = cCampos+"1";	
 		else
 			cCampos = cCampos+"0";	
 		if (chkITar.isChecked())
 			cCampos = cCampos+"1";	
 		else
 	        cCampos = cCampos+"0";	
 		if (chkIImp.isChecked())
 			cCampos = cCampos+"1";	
 		else
 			cCampos = cCampos+"0";	
 		if (chkIUnd.isChecked())
 			cCampos = cCampos+"1";	
 		else
 			cCampos = cCampos+"0";	
 		if (rbImp.isChecked()) {
 			// With lYesNo and lParada both true, this call blocks in a nested loop until Si or No
 			// is pressed, so plResul is current on the next line.
 			DialogoAviso("Inventario IMPRESORA","","¿Confirma listado?",true,true,false);
 			if (plResul) {
 				// Options are saved only after confirmation, so a cancelled listing leaves
 				// unchanged what the next opening restores.
 				GrabaParamShared();
 				// The printer route opens FrmImpriInven. The screen branch below opens
 				// FrmListaInven with the same keys: Ord, Val, Exi, Agru, TRZ, Camp.
 				Intent intent = new Intent(this,FrmImpriInven.class);
 				Bundle bundle = new Bundle();
 				bundle.putString("Ord", cOrden);
 				bundle.putString("Val", cVal);
 				bundle.putString("Exi", cExi);
 				bundle.putString("Agru", cAgru);
 				bundle.putString("TRZ", cVerTRZ);
 				bundle.putString("Camp", cCampos);
 				intent.putExtras(bundle);
 				startActivity(intent);
 			}
 		} else {
 			DialogoAviso("Inventario PANTALLA","","¿Confirma listado?",true,true,false);
	 		if (plResul) {
	 			GrabaParamShared();
	 			Intent intent = new Intent(this,FrmListaInven.class);
	 			Bundle bundle = new Bundle();
	 			bundle.putString("Ord", cOrden);
	 			bundle.putString("Val", cVal);
	 			bundle.putString("Exi", cExi);
	 			bundle.putString("Agru", cAgru);
 				bundle.putString("TRZ", cVerTRZ);
 				bundle.putString("Camp", cCampos);
	 			intent.putExtras(bundle);
	 			startActivity(intent);
	 		}
 		}
    }
	
	/**
	 * GrabaParamShared stores list positions 0 to 5 and InicioPantalla restores them, so
	 * reordering these items changes what a saved position selects.
	 */
	private void CargaSpinnerVal () {
		try {
 			spVal = (Spinner) findViewById(R.id.spval);
 			List<String> list = new ArrayList<String>();
 		    	list.add("Tarifa-1");
 		    	list.add("Tarifa-2");
 		    	list.add("Tarifa-3");
 		    	list.add("Tarifa-4");
 		    	list.add("Tarifa-5");
 		    	list.add("Tarifa-6");
 		    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item, list);
 		    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		    	spVal.setAdapter(dataAdapter);
 		    } catch(Exception e){
			  // A failure here shows a dialog with lSalida true, so pressing Aceptar closes the
			  // screen.
			  DialogoAviso("Inicio Inventario","Error cargando spinnerVal",e.getMessage(),false,true,true);
		  }
	}
	
	/**
	 * The saved position refers to this list's order, as with the tariff list, and Inventario
	 * sends the chosen item's text.
	 */
	private void CargaSpinnerExi () {
	  try {
 			spExi = (Spinner) findViewById(R.id.spexi);
 			List<String> list = new ArrayList<String>();
 		    	list.add("Todos");
 		    	list.add("Positivas");
 		    	list.add("Negativas");
 		    	list.add("No a cero");	    	
 		    	list.add("Inicial");	    
    		    list.add("Sin existencias");
 		    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item, list);
 		    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		    	spExi.setAdapter(dataAdapter);
 		    } catch(Exception e){
			  DialogoAviso("Inicio Inventario","Error cargando spinnerExi",e.getMessage(),false,true,true);
		  }
	}
	
	/**
	 * Same rule: saved positions 0 to 3 map onto this order.
	 */
	private void CargaSpinnerAgru () {
	  try {
 			spAgru = (Spinner) findViewById(R.id.spagru);
 			List<String> list = new ArrayList<String>();
 		    	list.add("Consumo");
 		    	list.add("Comercial");
 		    	list.add("Logistica");
 		    	list.add("Almacenaje");
 		    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item, list);
 		    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		    	spAgru.setAdapter(dataAdapter);
 		    } catch(Exception e){
			  DialogoAviso("Inicio Inventario","Error cargando spinnerAgru",e.getMessage(),false,true,true);
		  }
	}
	
	/**
	 * Returns false only when creating the adapter or opening the database throws, and onCreate
	 * then reports a missing database.
	 */
	public boolean AbrirBD() {
 		try{  
  			myBDAdapter = new GestorBD(this); 
  			db=myBDAdapter.getWritableDatabase();
  			return true;
  		}catch(Exception e){
  			return false;
  		}
 	 }
	
	private boolean CargaGestores() {
  		try{    		
  			gestorGEN = new GestorGeneral(db);
  			gestorAGE = new GestorAgente(db);
  			return true;
  		}catch(Exception e){
  			return false;
  		}
  	}	
 	
	/**
	 * Returns false when leeGeneral returns null or throws, which onCreate reports as "Error
	 * leyendo generales".
	 */
	private boolean CargaGenerales() {
		try{
 			oGeneral = gestorGEN.leeGeneral();
  			return (oGeneral!= null);  			
  		}catch(Exception e){
  			return false;
  		}
  	}
	
	/**
	 * A null result or an exception gives false, and onCreate then skips InicioPantalla without
	 * showing any message.
	 */
	private boolean CargaAgente() {
		try{
 			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
  			return (oAgente!= null);  			
  		}catch(Exception e){
  			return false;
  		}
  	}
	
	/**
	 * Closes the database and its adapter only when db was assigned, then ends the activity.
	 */
	private void Salida() {
	  if (db!= null) {
		 db.close();
		 myBDAdapter.close();
	  }   	
	  this.finish();   	
	  setResult(RESULT_OK, null);
      finish();
   }

	@Override
	protected void onDestroy() {
		// Checking isOpen means that when Salida has already closed the database, the close is not
		// repeated here.
		if (db!= null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Commas become dots before parsing. "12" gives 12, but "1,5" becomes "1.5", which parseInt
	 * rejects, so the result is 0; blank text also gives 0.
	 */
	private int StringToInteger(String cValor){
		try {
  		  return Integer.parseInt(cValor.trim().replace(",","."));

 		} catch(NumberFormatException e) {
  		     return 0;
  		}	
	}
	
	/**
	 * lYesNo shows the Si and No buttons, otherwise only Aceptar is shown. lParada makes the call
	 * return only after a button is pressed. lSalida makes Aceptar also call Salida.
	 */
	public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida) {
		if (lYesNo || lParada)
			handler=new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
				// sale del Looper.loop() que bloquea hasta la respuesta
				throw new RuntimeException();
			}
			});
		customDialog=new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be cancelled, so it closes only through its buttons, and each button
		// posts the message that releases a waiting call.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitulo);
        		 tvTitu.setText(cTitu);
        TextView tvMensa=(TextView)customDialog.findViewById(R.id.tvMsj1);
        	     tvMensa.setText(cMensaje);
        TextView tvMensa2=(TextView)customDialog.findViewById(R.id.tvMsj2);
    		     tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        		tvMensa.setText(cMensaje);
        Button btNo=(Button)customDialog.findViewById(R.id.btNo);
        Button btSi=(Button)customDialog.findViewById(R.id.btSi);
        Button btAceptar=(Button)customDialog.findViewById(R.id.btAceptar);
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2=(LinearLayout)customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        if (!lYesNo) {
        	lybtYN.setVisibility(View.GONE);
        	lybtAcep.setVisibility(View.VISIBLE);
        } else {
            lybtYN.setVisibility(View.VISIBLE);
            lybtAcep.setVisibility(View.GONE);
        }
         btNo.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
             plResul=false;
             // The message is queued rather than handled at once, so dismiss runs first and the
             // throw happens on a later pass of the loop.
             handler.sendMessage(handler.obtainMessage());  
             customDialog.dismiss();
          }
         });
        btSi.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {  
            plResul=true;
 	        handler.sendMessage(handler.obtainMessage());  
            customDialog.dismiss();
          }
        });
        btAceptar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Aceptar posts only when lParada is true, because only then is a nested loop
                // waiting for the message.
                if (lParada)
                     handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
                // Error dialogs pass lSalida true, so acknowledging the error also closes the
                // screen.
                if (lSalida)
                     Salida();
            }
        });
        
   		customDialog.show();
		// Looper.loop keeps dispatching UI events, including the button clicks. When the handler's
		// exception reaches the empty catch, DialogoAviso returns to its caller.
		if (lParada)
			 try {
		            Looper.loop();
		     }catch(RuntimeException e2){}
	 	}
	 	
	/**
	 * Adds a fixed amount to piCuerpo when a box is ticked and subtracts it when the box is
	 * unticked: description 21, existence 8, grouping 4, rest 7, tariff 7, amount 8, unit 4.
	 * Example: from 8, ticking description and unit gives 33, and unticking description then gives
	 * 12.
	 */
	class PulsaCheck implements CheckBox.OnCheckedChangeListener{
    	@Override
	   		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	   		// Each branch compares buttonView by reference with a field, so one listener class
	   		// serves all eight boxes. The code box adds piUSUCod+1, or piUSUCod+5 when
	   		// plUSUImpPress is set.
	   		if (buttonView==chkICod) {
	     	    if (!plUSUImpPress) {
	     	    	if (isChecked)
	     		    	piCuerpo=piCuerpo+piUSUCod+1;
	     		    else
	     		    	piCuerpo=piCuerpo-(piUSUCod+1);
	     	    } else {
	     	    	if (isChecked)
	     	    		piCuerpo=piCuerpo+piUSUCod+5;
	     	    	else
	     	    		piCuerpo=piCuerpo-(piUSUCod+5);
	     	    }
	   		}
	   		if (buttonView==chkIDes) {
	     		if (isChecked)
	     			piCuerpo=piCuerpo+21;
	     		else
	     			piCuerpo=piCuerpo-21;
	   		}
	   		if (buttonView==chkIExi) {
		 	    if (isChecked) {
		 	    	piCuerpo=piCuerpo+8;
		 	    } else {
		 	    	piCuerpo=piCuerpo-8;
		 	    }
		    }
	   		if (buttonView==chkIAgru) {
 	    	    if (isChecked) {
 	    	    	piCuerpo=piCuerpo+4;
 	    	    } else {
 	    	    	piCuerpo=piCuerpo-4;
 	    	    }
 	        }
	   		if (buttonView==chkIResto) {
	    	    if (isChecked) {
	    	    	piCuerpo=piCuerpo+7;
	    	    } else {
	    	    	piCuerpo=piCuerpo-7;
 	    	    }
 	        }
	   		if (buttonView==chkITar) {
	    	    if (isChecked) {
	    	    	piCuerpo=piCuerpo+7;
	    	    } else {
	    	    	piCuerpo=piCuerpo-7;
 	    	    }
 	        }
	   		if (buttonView==chkIImp) {
	    	    if (isChecked) {
	    	    	piCuerpo=piCuerpo+8;
	    	    } else {
	     	    	piCuerpo=piCuerpo-8;
 	    	    }
 	        }
	   		if (buttonView==chkIUnd) {
	    	    if (isChecked) {
	    	    	piCuerpo=piCuerpo+4;
	    	    } else {
	    	    	piCuerpo=piCuerpo-4;
 	    	    }
 	        }
	   		int parar=piCuerpo;
	   	}
	}
	
	 /**
	  * Turns all filter controls on or off together, except that the code checkbox is turned on
	  * only when the agent's print flag allows it. With true it also enables the tariff and
	  * grouping spinners and their dependent checkboxes whatever chkVal and chkAgru show.
	  */
	 private void Filtros (boolean lActiva)
	 {
	    rbDes.setEnabled(lActiva);
	    rbCod.setEnabled(lActiva);
	    rbFam.setEnabled(lActiva);
	    // When oAgente is null, as with agent number 0, the code box stays disabled instead of
	    // throwing.
	    chkICod.setEnabled(lActiva && oAgente!=null && oAgente.getIMP().substring(12,13).trim().equals("1"));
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
	    chkConso.setEnabled(lActiva);
	    spVal.setEnabled(lActiva);
   	    spExi.setEnabled(lActiva);
 	    spAgru.setEnabled(lActiva);
	 }
	 
	 /**
	  * Reads the "inventa" preferences. Missing booleans default to false, missing spinner
	  * positions to 1 and a missing order to "1", and any exception gives false.
	  */
	 private boolean LeeParamShared()
	  {
	    try
	    {
	  	 SharedPreferences prefe = getSharedPreferences("inventa", Context.MODE_PRIVATE);
	     plSSICod = prefe.getBoolean("chkICod", false );
	     plSSIDes = prefe.getBoolean("chkIDes", false );
	     plSSIExi = prefe.getBoolean("chkIExi", false );
	     plSSIAgru = prefe.getBoolean("chkIAgru", false );
	     plSSIResto = prefe.getBoolean("chkIResto", false );
	     plSSITar = prefe.getBoolean("chkITar", false );
	     plSSIImp = prefe.getBoolean("chkIImp", false );
	     plSSIUnd = prefe.getBoolean("chkIUnd", false );
	     plSSVal = prefe.getBoolean("chkVal", false );
	     plSSAgru = prefe.getBoolean("chkAgru", false );
	   	 plSSTrz = prefe.getBoolean("chkTrz", false );
	     plSSConso = prefe.getBoolean("chkConso", false );
	     piSSpVal = prefe.getInt("spVal", 1);
		 piSSpExi = prefe.getInt("spExi", 1);
		 piSSpAgru = prefe.getInt("spAgru", 1);
		 pcSSOrden = prefe.getString("orden", "1") ;
	     // True only when at least one of the twelve saved booleans is true.
	     return (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd || plSSVal || plSSAgru || plSSTrz || plSSConso);
	    }
	    catch (Exception e)         	{
	           return false;
	    }
	  }
	 
	/**
	 * Writes the same keys that LeeParamShared reads. commit writes synchronously, before
	 * Inventario starts the next activity, and any exception is dropped so the listing still
	 * starts.
	 */
	private void GrabaParamShared() {
	try  {
	   // Starts at "1", so with no radio checked the saved order is code, while Inventario sends
	   // "0" in that case.
	   String cOrden="1";
	   if (rbCod.isChecked()) 
			cOrden = "1";
		else if (rbDes.isChecked()) 
			cOrden = "2";
		else if (rbFam.isChecked()) 
			cOrden = "3";
 	   SharedPreferences prefe = 
		   getSharedPreferences("inventa", Context.MODE_PRIVATE); 
		   prefe.edit()   
		 	.putBoolean("chkICod",chkICod.isChecked())
		 	.putBoolean("chkIDes",chkIDes.isChecked())
		 	.putBoolean("chkIExi",chkIExi.isChecked())
		 	.putBoolean("chkIAgru",chkIAgru.isChecked())
		 	.putBoolean("chkIResto",chkIResto.isChecked())
		 	.putBoolean("chkITar",chkITar.isChecked())
		 	.putBoolean("chkIImp",chkIImp.isChecked())
		 	.putBoolean("chkIUnd",chkIUnd.isChecked())
		 	.putBoolean("chkVal",chkVal.isChecked())
		 	.putBoolean("chkAgru",chkAgru.isChecked())
		 	.putBoolean("chkTrz",chkTrz.isChecked())
		 	.putBoolean("chkConso",chkConso.isChecked())
		 	.putInt("spVal",spVal.getSelectedItemPosition())
		 	.putInt("spExi",spExi.getSelectedItemPosition())
		 	.putInt("spAgru",spAgru.getSelectedItemPosition())
		 	.putString("orden",cOrden)
		 	.commit();
	  }
	    catch (Exception e) 	{            	
	    }
	  }	
}
