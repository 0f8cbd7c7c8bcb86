/*
 * Builds the option screen for a preload listing. On create it opens the SQLite database, reads
 * the general record and the agent that record names, fills the two spinners, then sets up the
 * controls and restores the last choices from the "precarga" preferences. The user picks a sort
 * order, the columns to show, an optional tariff valuation, a grouping and screen or printer
 * output. OK asks for confirmation, saves the choices and starts FrmListaPrecarga or
 * FrmImpriPrecarga with them in a Bundle. A PulsaCheck listener on each column checkbox keeps
 * piCuerpo as the running sum of the widths of the checked columns, and DialogoAviso can block its
 * caller in a nested message loop until the answer is in plResul.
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
 * Screen state lives in fields shared by the listeners: the widgets, the loaded records, the
 * running width piCuerpo and the pcSS values read back from preferences.
 */
public class FrmAcotaPrecarga extends Activity { 
    
    /**
     * Database helper, kept so that Salida and onDestroy can close it together with db.
     */
    private GestorBD myBDAdapter;
    /**
     * Writable database from AbrirBD, shared by both managers; it stays null if opening failed.
     */
    private SQLiteDatabase db;   
    private GestorGeneral gestorGEN;          //Gestor de generales
    private GestorAgente gestorAGE;
    
    /**
     * General record; its getAge value picks the agent to load, and a value of 0 stops the screen
     * from loading.
     */
    private General oGeneral;
    /**
     * Agent record; InicioPantalla and Filtros read its IMP and LIN strings by character position,
     * so it must be loaded before either of them runs.
     */
    private Agente oAgente;
    
    private Dialog customDialog = null;
    private TextView  lblTitulo;
    private TextView lblPI;
    
    private RadioButton rbPan; 
    private RadioButton rbImp; 
    private RadioGroup rgPI; 
    
    //Campos info
    private RadioButton rbCod; 
    private RadioButton rbDes; 
    private RadioButton rbFam; 
    private RadioButton rbEnt; 
    private RadioButton rbGrup; //grupo
    
    private CheckBox chkICod;
    private CheckBox chkIDes;
    private CheckBox chkIExi;
    private CheckBox chkIAgru;
    private CheckBox chkIResto;
    private CheckBox chkITar;
    private CheckBox chkIImp;
    private CheckBox chkIUnd;
    
    
    //Botones y eventos
    Spinner spVal;
    /**
     * Both spinners stay null until CargaSpinnerVal and CargaSpinnerAgru run after the agent
     * loads, yet the chkVal and chkAgru click listeners and Filtros use them.
     */
    Spinner spAgru;
    private Button btnSalir;
    private Button btnOK;
    private Button btnParam;
    
    private CheckBox chkVal;
    private CheckBox chkAgru; //cuadro de chequeos
    private LinearLayout lyTrz; //linear de la trz
    private CheckBox chkTrz; //cuadro de chequeos
    
    //variables de uso
    private int piUSUCod; // Cod. usuario  
    /**
     * Set from the agent's LIN string; it decides whether the user-code column counts as user code
     * +1 or user code +5 wide. It starts false and only InicioPantalla sets it to true.
     */
    private boolean plUSUImpPress;
    private int piAge;
    /**
     * Answer of the last yes/no dialog, true for Si and false for No; RecargaLis reads it right
     * after the blocking DialogoAviso call returns.
     */
    private boolean plResul;
    /**
     * Running total width of the checked info columns. Example: user code 3 without the press flag
     * gives Cod 4, plus Des 21 and Exi 8, for a total of 33.
     */
    private int piCuerpo;     //suma de yb
    /**
     * The value "0" hides the traceability row. It must be set before InicioPantalla or the radio
     * group listener reads it, because both call trim on it.
     */
    private String pcTipoTRZ; //TRZ de agente
    /**
     * This field and the ones below hold copies of the values saved in the "precarga" preferences;
     * LeeParamShared fills them and InicioPantalla applies them.
     */
    private int piSSpVal;
    private int piSSpAgru;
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
    /**
     * Saved sort order, "1" to "5", using the same codes that RecargaLis sends as Ord.
     */
    private String pcSSOrden;
    
    /**
     * Handler whose message ends the nested loop of a blocking DialogoAviso; each blocking call
     * replaces it, so the dialog buttons post to the latest one.
     */
    private Handler handler = null;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_acotarecarga);
        // Runs right after setContentView, when the focus may still be null, so here mostly the
        // always-hidden soft input mode takes effect.
        OcultaTeclado();
        
        // Any exception while wiring views or loading data lands in the catch at the end and shows
        // a blocking error that closes the screen. That includes an index error from reading the
        // agent strings.
        try{
            
            lblTitulo = (TextView) findViewById(R.id.tvTip);
            lyTrz = (LinearLayout) findViewById(R.id.lytrz);
            lblPI = (TextView) findViewById(R.id.lblPI);
            rbPan = (RadioButton) findViewById(R.id.rbPantalla);
            rbImp = (RadioButton) findViewById(R.id.rbImpresora);
            rgPI= (RadioGroup) findViewById(R.id.radioGroup1);
            
            rbCod = (RadioButton) findViewById(R.id.rbCod);
            rbDes = (RadioButton) findViewById(R.id.rbDes);
            rbFam = (RadioButton) findViewById(R.id.rbFam);
            rbGrup = (RadioButton) findViewById(R.id.rbGrup);
            rbEnt = (RadioButton) findViewById(R.id.rbEnt);
            
            chkICod = (CheckBox) findViewById(R.id.chkICod);
            // Each box gets its own PulsaCheck instance, but all of them update the same piCuerpo
            // field of this activity.
            chkICod.setOnCheckedChangeListener(new PulsaCheck() );
            chkIDes = (CheckBox) findViewById(R.id.chkIDes);
            chkIDes.setOnCheckedChangeListener(new PulsaCheck() );
            chkIExi = (CheckBox) findViewById(R.id.chkIExi);
            chkIExi.setOnCheckedChangeListener(new PulsaCheck() );
            chkIAgru = (CheckBox) findViewById(R.id.chkIAgru);
            chkIAgru.setOnCheckedChangeListener(new PulsaCheck() );
            chkIResto = (CheckBox) findViewById(R.id.chkIResto);
            chkIResto.setOnCheckedChangeListener(new PulsaCheck() );
            
            chkITar = (CheckBox) findViewById(R.id.chkITar);
            chkITar.setOnCheckedChangeListener(new PulsaCheck() );
            chkIImp = (CheckBox) findViewById(R.id.chkIImp);
            chkIImp.setOnCheckedChangeListener(new PulsaCheck() );
            chkIUnd = (CheckBox) findViewById(R.id.chkIUnd);
            chkIUnd.setOnCheckedChangeListener(new PulsaCheck() );
            
            chkTrz = (CheckBox) findViewById(R.id.chkTrz);
            
            chkVal = (CheckBox) findViewById(R.id.chkVal);
            // An OnClickListener runs only on user taps and not on setChecked, so restoring chkVal
            // from preferences never reaches this code.
            chkVal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Ticking valuation enables and ticks the tariff and amount columns, and
                    // clearing it unticks and disables them. Each of those setChecked calls also
                    // fires PulsaCheck, which moves piCuerpo by 7 and by 8.
                    if (((CheckBox) v).isChecked()) {
                        spVal.setEnabled(true);  //Mostramos el Spinner
                        chkITar.setEnabled(true);  //Habilitamos ITar  
                        chkIImp.setEnabled(true);  //Habilitamos IImp.
                        chkITar.setChecked(true);  //Marcamos ITar    
                        chkIImp.setChecked(true);  //Marcamos IImp.
                        
                    } else {
                        spVal.setEnabled(false);  //Deshabilitamos el Spinner
                        chkITar.setChecked(false);
                        chkIImp.setChecked(false);
                        chkITar.setEnabled(false);
                        chkIImp.setEnabled(false);
                    }
                }
               }); 
            
            chkAgru = (CheckBox) findViewById(R.id.chkAgru);
            chkAgru.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Same pattern for grouping: the Agru and Resto columns follow chkAgru, which
                    // moves piCuerpo by 4 and by 7.
                    if (((CheckBox) v).isChecked()) {
                        spAgru.setEnabled(true);
                        chkIAgru.setEnabled(true);  //Habilitamos IAgru  
                        chkIResto.setEnabled(true);  //Habilitamos IResto  
                        chkIAgru.setChecked(true);  //Marcamos IAgru  
                        chkIResto.setChecked(true);  //Marcamos IResto  
                    } else {
                        spAgru.setEnabled(false);
                        chkIAgru.setChecked(false);
                        chkIResto.setChecked(false);
                        chkIAgru.setEnabled(false);
                        chkIResto.setEnabled(false);
                    }
                }
               }); 
            
            //boton Salir
            btnSalir = (Button) findViewById(R.id.btnSalir);
            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Salida();
                }
            });

            //Boton OK
            btnOK = (Button) findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reads every control, asks for confirmation and, on Si, saves the choices and
                    // opens the listing screen.
                    RecargaLis();
                    
                }
            });
            
            lblTitulo.setText("Consulta Precarga");
            
            //Eventos para los radiobutton.
            EnventosCheck();
                    
            //Boton Parametros
            btnParam = (Button) findViewById(R.id.btnParam);
            btnParam.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Turns every parameter control back on, both spinners included, whatever
                    // state chkVal and chkAgru are in; only chkICod still depends on the agent
                    // string.
                    Filtros(true); //habilitar controles
               
                 }
            });
            
            // Each loading step runs only if the one before it succeeded, and each failure shows
            // its own message. The database and generals failures use a blocking notice, so
            // onCreate waits until Aceptar is pressed, and that button then calls Salida.
            if (AbrirBD()){//Abrimos la BBDD
                CargaGestores();//Abrimos las tablas generales y agentes
                if (CargaGenerales()){//Leemos la tabla general
                    
                     piAge=oGeneral.getAge();
                    
                    // With agent 0, the agent is not read and the screen is not initialised, and
                    // a message closes the screen.
                    if (piAge!=0){
                        if (CargaAgente()){//Leemos la tabla de agente
                          
                            // The spinners are filled before InicioPantalla because it calls
                            // setEnabled and setSelection on them.
                            CargaSpinnerVal();
                            CargaSpinnerAgru();
                            // Set before InicioPantalla because rbPan.setChecked there fires the
                            // radio group listener, which reads this value.
                            pcTipoTRZ="0";//NO TRAZABILIDAD
                            InicioPantalla();
                        } else {
                            // Non-blocking notice: onCreate finishes at once, and pressing Aceptar
                            // later closes the screen.
                            DialogoAviso("Listado recarga","Error leyendo agente", "", false, false,true);
                        }
                    } else {
                        DialogoAviso("Listado recarga","Error leyendo agente", "", false, false,true);
                    }
                } else {
                    DialogoAviso("Listado recarga","Error leyendo generales", "", false, true,true);
                }
            }else{
                 DialogoAviso("Listado recarga","No existe Base de Datos", "", false, true,true);
            }
        } catch (Exception e) {
            // Blocking notice that shows the exception text as its second line and closes the
            // screen on Aceptar.
            DialogoAviso("Listado recarga","Error cargando agentes", e.getMessage(), false, true,true);
        }
    }
//------------------------------------------------------------------------------  
    // Inicializamos la pantalla.
    //------------------------------------------------------------------------------  
    private void InicioPantalla(){
        
        // Defaults come first: screen output, no traceability, sort by code, valuation and
        // grouping off. The saved preferences may then override them.
        rbPan.setChecked(true);
        chkTrz.setChecked(false);
        
        rbCod.setChecked(true);
        
        //ZONA DE AGRUPACION
        chkAgru.setChecked(false);
        spAgru.setEnabled(false);
        //ZONA DE VALORACION
        chkVal.setChecked(false);
        spVal.setEnabled(false);
        
        chkICod.setEnabled(false);
        // Reset before the checkbox calls below, because each setChecked that changes a box's
        // state fires PulsaCheck, which adds or subtracts that column's width.
        piCuerpo=0;
        // Reads the single character at index 12 of the agent IMP string, so the string must be at
        // least 13 characters long; a "1" there turns on the user-code column.
        if (oAgente.getIMP().substring(12, 13).trim().equals("1")){//select por usuario
            // The first two characters of LIN give the user code, and anything that is not a whole
            // number becomes 0 through StringToInteger. LIN must be at least 21 characters long
            // for the check that follows.
            piUSUCod=StringToInteger(oAgente.getLIN().substring(0, 2)); //Asignamos codigo usuario
            if (oAgente.getLIN().substring(20, 21).equals("1")){
                plUSUImpPress=true;
            }
            chkICod.setEnabled(true);
            chkICod.setChecked(true);
            if (!plUSUImpPress){//Codigo usuario +1
                // This assignment comes after chkICod.setChecked, so it replaces whatever
                // PulsaCheck added during that call and the code column is counted only once.
                // Example: user code 7 gives 8 without the press flag and 12 with it.
                piCuerpo = piUSUCod+1 ;
            }else{
                piCuerpo = piUSUCod+5;//Codigo usuario +5
            } 
        }else{
            chkICod.setChecked(false);
        }
        
        
        // If these two boxes were unchecked, PulsaCheck adds 21 and 8 here; with user code 7 and
        // no press flag, the total becomes 37.
        chkIDes.setChecked(true);
        chkIExi.setChecked(true);
       // ZONA TRZ
       if (pcTipoTRZ.trim().equals("0")){//NO TRAZABILIDAD
         lyTrz.setVisibility(android.view.View.GONE);
       }
       // Valoracion
       chkITar.setEnabled(false);
       chkIImp.setEnabled(false);
       // Agrupaciones
       chkIAgru.setEnabled(false);
       chkIResto.setEnabled(false);
       
       // leemos parametros grabados en las preferencias de la aplicacion
       if (LeeParamShared()){
           
           // Saved code 1 selects rbCod, 2 rbDes, 3 rbFam, 4 rbEnt and 5 rbGrup; any other value
           // falls back to rbCod. In each non-code branch rbCod is cleared explicitly so that only
           // the restored choice stays checked.
           if (pcSSOrden.trim().equals("1")){
                rbCod.setChecked(true); 
           }else if(pcSSOrden.trim().equals("2")){
                rbDes.setChecked(true); 
                rbCod.setChecked(false);
           }else if(pcSSOrden.trim().equals("3")){
                rbFam.setChecked(true); 
                rbCod.setChecked(false);
           }else if(pcSSOrden.trim().equals("4")){
                rbEnt.setChecked(true);
                rbCod.setChecked(false);
           }else if(pcSSOrden.trim().equals("5")){
                rbGrup.setChecked(true);
                rbCod.setChecked(false);
           }else{
               rbCod.setChecked(true);
           }
           
           // Restoring a box to a different state fires PulsaCheck, so piCuerpo follows the
           // restored set of columns.
           chkICod.setChecked(plSSICod); 
           chkIDes.setChecked(plSSIDes);
           chkIExi.setChecked(plSSIExi);
           chkIAgru.setChecked(plSSIAgru);
           chkIResto.setChecked(plSSIResto);
           chkITar.setChecked(plSSITar);
           chkIImp.setChecked(plSSIImp);
           chkIUnd.setChecked(plSSIUnd);
           chkVal.setChecked(plSSVal);
           // The saved position is applied only when valuation was saved on; when nothing was
           // saved, the preference default is position 1.
           if (chkVal.isChecked()){
               spVal.setSelection(piSSpVal);               
           }
           chkAgru.setChecked(plSSAgru);
           if (chkAgru.isChecked()){
                spAgru.setSelection(piSSpAgru);
           } 
           // With restored settings the controls start disabled, and btnParam turns them back on.
           Filtros(false); //deshabilitar controles 
       }else{
           Filtros(true); //habilitar controles 
       }
       
    } 
//------------------------------------------------------------------------------  
 // Cambia la etiqueta de la pantalla
 //------------------------------------------------------------------------------  
 private void Pantalla(boolean lPantalla){ 
    
     if (lPantalla){
         lblPI.setText("Pantalla");
     }else{
         lblPI.setText("Impresora");
     }
 }
//------------------------------------------------------------------------------  
 // Carga Spinner Valoracion
 //------------------------------------------------------------------------------  
 private void CargaSpinnerVal(){
     
   // Positions 0 to 5 hold Tarifa-1 to Tarifa-6. RecargaLis sends the chosen text, while
   // GrabaParamShared saves the position.
   try {
       
    spVal = (Spinner) findViewById(R.id.spval);
    List<String> list = new ArrayList<String>();
    list.add("Tarifa-1");
    list.add("Tarifa-2");
    list.add("Tarifa-3");
    list.add("Tarifa-4");
    list.add("Tarifa-5");
    list.add("Tarifa-6");
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, list);
    dataAdapter
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spVal.setAdapter(dataAdapter);
    
   } catch (Exception e) {
           DialogoAviso("Listado recarga","Error cargando spinnerVal", e.getMessage(), false, true,true);
       }
}
//------------------------------------------------------------------------------  
 // Carga Spinner Agrupacion
 //------------------------------------------------------------------------------  
 private void CargaSpinnerAgru(){
     
   // Four grouping names at positions 0 to 3. Their selected text is always sent as Agru, even
   // when chkAgru is off.
   try {
	   
    spAgru = (Spinner) findViewById(R.id.spagru);
    List<String> list = new ArrayList<String>();
    list.add("Consumo");
    list.add("Comercial");
    list.add("Logistica");
    list.add("Almacenaje");
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, list);
    dataAdapter
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spAgru.setAdapter(dataAdapter);
   } catch (Exception e) {
           DialogoAviso("Listado recarga","Error cargando spinnerAgru", e.getMessage(), false, true,true);
       }
}
//------------------------------------------------------------------------------  
 // Eventos sobre check 
 //------------------------------------------------------------------------------  
private void EnventosCheck(){
   
       //Evento para los radio group
       rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                        public void onCheckedChanged(RadioGroup group, int checkedId) {   
                            // Both branches update the output label and keep the traceability row
                            // hidden while pcTipoTRZ is "0".
                            if (rbPan.isChecked()) {                		
                                Pantalla(true);
                                if (pcTipoTRZ.trim().equals("0")){//NO TRAZABILIDAD
                                  lyTrz.setVisibility(android.view.View.GONE);
                                }

                            } else if (rbImp.isChecked()) {                		
                                Pantalla(false); 
                
                                if (pcTipoTRZ.trim().equals("0")){//NO TRAZABILIDAD
                                  lyTrz.setVisibility(android.view.View.GONE);
                                 
                                }
                            }
                        }
       });
 }
//------------------------------------------------------------------------------  
 // Vamos a listado.
 //------------------------------------------------------------------------------  
   private void RecargaLis(){
       
       // Defaults that are sent when nothing overrides them: order "0" if no sort button is
       // checked, and valuation "0" when chkVal is off.
       String cOrden="0";   //Orden de recarga
       String cVal="0";     //Valoracion       
       String cAgru="";     //Agrupacion
       String cTRZ="0";     //Trazabilidad
       String cCampos="";   //Campos
       
       //Orden seleccionado
       if (rbCod.isChecked()){
           cOrden="1";
       }else if (rbDes.isChecked()){
           cOrden="2";
       }else if (rbFam.isChecked()){
           cOrden="3";
       }else if (rbEnt.isChecked()){
           cOrden="4";
       }else if (rbGrup.isChecked()){
           cOrden="5";
       } 
       if (chkVal.isChecked()){
               // Sends the spinner text, for example "Tarifa-3", rather than its position.
               cVal = spVal.getSelectedItem().toString().trim();
       }
       cAgru = spAgru.getSelectedItem().toString().trim();
       if (chkTrz.isChecked()){
               cTRZ="1";
       }
       //campos a mostrar
        
       if (chkICod.isChecked()){
           cCampos="1";
       }else{
           cCampos="0";
       }
       if (chkIDes.isChecked()){
           cCampos += "1";
       }else{
           cCampos += "0";
       }
       if (chkIExi.isChecked()){
           cCampos +="1"; 
       }else{
           cCampos +="0"; 
       }
       if (chkIAgru.isChecked()){
           cCampos +="1"; 
       }else{
           cCampos +="0"; 
       }
       if (chkIResto.isChecked()){
           cCampos +="1"; 
       }else{
           cCampos +="0"; 
       }
       
       if (chkITar.isChecked()){
           cCampos +="1"; 
       }else{
           cCampos +="0"; 
       }
       
       if (chkIImp.isChecked()){
           cCampos +="1"; 
       }else{
           cCampos +="0"; 
       }   
       
       if (chkIUnd.isChecked()){
           cCampos +="1"; 
       }else{
           cCampos +="0"; 
       }
       
       // The printer and screen branches send the same five extras, Ord, Val, Agru, TRZ and Camp,
       // and differ only in the activity they start.
       if (rbImp.isChecked()){//caso de Imprimir
           //Mostramos el dialogo con pregunta.
           DialogoAviso("Precarga IMPRESORA", "", "¿Confirma listado?", true, true,false);
           if (plResul){
                // The choices are saved only when the user confirms, so pressing No leaves the
                // stored preferences as they were.
                GrabaParamShared();//graba en preferencias la configuración de la pantalla
                Intent intent=new Intent(this,FrmImpriPrecarga.class); 
                Bundle bundle = new Bundle();               
                bundle.putString("Ord", cOrden);
                bundle.putString("Val", cVal);
                bundle.putString("Agru", cAgru);
                bundle.putString("TRZ", cTRZ);
                bundle.putString("Camp", cCampos);
                intent.putExtras(bundle);
                startActivity(intent);     
           }
       }else{ //Opcion pantalla
           
           DialogoAviso("Precarga PANTALLA", "", "¿Confirma listado?", true, true,false);
           if (plResul){//envía por bundle
               
               GrabaParamShared();//graba en preferencias la configuración de la pantalla
               
               Intent intent=new Intent(this,FrmListaPrecarga.class);
                
                Bundle bundle = new Bundle();
                
                bundle.putString("Ord", cOrden);
                bundle.putString("Val", cVal);
                bundle.putString("Agru", cAgru);
                bundle.putString("TRZ", cTRZ);
                bundle.putString("Camp", cCampos);
              
                intent.putExtras(bundle);

                startActivity(intent);     
             }
       }      
   }
   //------------------------------------------------------------------------------
    // Abre BBDD. Devuelve true si tuvo exito. de lo contrario false
    //------------------------------------------------------------------------------
    public boolean AbrirBD() {
        
        // Any exception from creating the helper or opening the database yields false and leaves
        // db null.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //------------------------------------------------------------------------------
    // Carga gestor
    //------------------------------------------------------------------------------
    private boolean CargaGestores(){ 
        
        try{
            // Both managers share the same db handle, so they can only be created after AbrirBD
            // has succeeded.
            gestorGEN = new GestorGeneral(db);     //Gestor general
            gestorAGE=new GestorAgente(db);        //Gestor de Agente
            return true;
        }catch(Exception e){
            return false;
        }      
    }
    
    //-----------------------------------------------------------------------
    //  Metodo que devuelve TODAS las generales
    //-----------------------------------------------------------------------
    private boolean CargaGenerales() {  
        try {
            // Returns true only when a record comes back; both a null result and an exception give
            // false.
            oGeneral=gestorGEN.leeGeneral(); //Leemos las generales                                 
            return oGeneral!=null;
        } catch (Exception e) {
            return false;
        }
    }
    
    //-----------------------------------------------------------------------
    //  Carga Agente
    //-----------------------------------------------------------------------
    private boolean CargaAgente(){
        // Depends on oGeneral already being loaded, because the agent is looked up by the general
        // record's agent number.
        try{
            //Leemos la tabla de agentes
            oAgente=gestorAGE.leeAgente(oGeneral.getAge()); 
            //Retornamos si el objeto esta instanciado.
            return oAgente!=null;
        }catch(Exception e){
            return false;
        }
    }    
    
    
   // ------------------------------------------------------------------------------    
  // SALIR: Salir de la pantalla
  // ------------------------------------------------------------------------------  
   private void Salida()
   {
       //Cerrar base de datos       
       if (db!=null){
            // The database is closed first and then its helper, both only when the database was
            // opened.
            db.close(); 
            myBDAdapter.close();
       }
       //Finalizar la Activity y devolver a la anterior
       finish();
       setResult(RESULT_OK); 
       finish();
   }

   @Override
   protected void onDestroy() {
       //Cerrar base de datos
       if (db!=null && db.isOpen()){
            // Closes only while the database is still open, so nothing is closed twice after
            // Salida has already closed it.
            db.close();
            myBDAdapter.close();
       }
       super.onDestroy();
   }
  //------------------------------------------------------------------------------
    //Conversiones
    //------------------------------------------------------------------------------
    private int StringToInteger(String cValor) {
        
        int iRes;
        
        try {            
            // Trims the text and turns commas into dots before parsing. Only whole numbers parse,
            // so " 12" gives 12, while "1,5" becomes "1.5" and falls back to 0, as does any
            // non-numeric text.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
           return 0;
        }
    }
  //------------------------------------------------------------------------------
    // Dialogo de aviso, opcionalmente le puede pasar un titulo a la ventana
    //cTitu -> Titulo de la ventana
    //cMensaje -> mensaje.
    //lYesNo .T. -> Preguntar. .F. -> Aviso
    //lParada --> .T. -> simula (READ) lo para hasta descartar. .F. -> mensaje transitorio.
    //lSalida --> .T. -> Sale de la pantalla al aceptar
    //------------------------------------------------------------------------------
    
    public void DialogoAviso(String cTitu,String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida)
    {   
        
        // Every question in this screen is called with lParada true as well, so a handler exists
        // and the wait at the end of the method runs.
        if (lYesNo || lParada){
           // This handler exists for yes/no and blocking dialogs. Its callback throws on purpose so
           // that the nested Looper.loop() started below unwinds back into DialogoAviso.
           handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                  throw new RuntimeException();
                }
           }); 
        }    
     
        // Not cancelable, so the back key cannot dismiss it; a button press is the only way out,
        // and that press is also what ends a blocking wait.
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false); //Esta función sirve para decirle al Diálogo que no se pueda cancelar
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
        
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        
        //Mostramos los botones según si es aviso o pregunta
        if (!lYesNo){
            // A notice shows only Aceptar, and a question shows only Si and No.
            lybtYN.setVisibility(android.view.View.GONE);
            lybtAcep.setVisibility(android.view.View.VISIBLE);
        }else{
            lybtYN.setVisibility(android.view.View.VISIBLE);
            lybtAcep.setVisibility(android.view.View.GONE);
        }
        
        btNo.setOnClickListener(new View.OnClickListener() { //si hace clic ,botón No
            @Override
            public void onClick(View arg0) {
                // Set before the message is posted, so plResul is final by the time the nested
                // loop unwinds.
                plResul=false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }});
        
        btSi.setOnClickListener(new View.OnClickListener() { //si hace clic ,botón Si
            @Override
            public void onClick(View arg0) {
                plResul=true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }});
       
        btAceptar.setOnClickListener(new View.OnClickListener() { //si hace clic ,botón Aceptar
            @Override
            public void onClick(View arg0) {
                // For a blocking notice this posts the message that ends the wait, then calls
                // Salida if lSalida is set. Salida runs inside this click, before the message is
                // handled, so the activity is already finishing when the caller resumes.
                customDialog.dismiss();
                if (lParada){
                    handler.sendMessage(handler.obtainMessage());
                }
                if (lSalida){
                    Salida();
                }
            }});
        
        customDialog.show();

        // Looper.loop() runs a nested message loop so this method does not return until the dialog
        // is answered. For a question, btSi or btNo posts a message, for a notice btAceptar does,
        // the handler throws, and the catch below ends the nested loop. Only then does the caller
        // go on, with plResul already set.
        if (lParada){ 
            try {
                Looper.loop();
                } catch (RuntimeException e) {}
        }
    }

     //    -------------------------------------------------------------------------------
    //Oculta Teclado
    //-------------------------------------------------------------------------------
    private void OcultaTeclado(){
        
        getWindow().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus(); 
        
        if (cur_focus!=null){
          inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(),0);
        }
    }
    //------------------------------------------------------------------------------ 
    //Habilitamos o deshabilitamos los parametros de la pantalla.
    //------------------------------------------------------------------------------ 
    private void Filtros(boolean lActiva){
       // Turns every parameter control on or off together; with false, nothing on the screen can
       // be changed until btnParam is pressed.
       rbDes.setEnabled(lActiva); //Descripcion
       rbCod.setEnabled(lActiva); //Codigo
       rbFam.setEnabled(lActiva); //Familia
       rbEnt.setEnabled(lActiva); //entrada
       rbGrup.setEnabled(lActiva); //Grupo
       
       // The code column can be enabled only when the agent IMP character at index 12 is "1", so
       // oAgente must be loaded before any call to this method.
       chkICod.setEnabled(lActiva && oAgente.getIMP().substring(12, 13).trim().equals("1")); //Codigo
       chkIDes.setEnabled(lActiva); //Descripcion
       chkIExi.setEnabled(lActiva); //Existencia
       chkIAgru.setEnabled(lActiva); //agrupacion
       chkIResto.setEnabled(lActiva); //Resto X
       
       chkITar.setEnabled(lActiva); //Tarifa
       chkIImp.setEnabled(lActiva); //Importe
       chkIUnd.setEnabled(lActiva); //Unidades

       chkVal.setEnabled(lActiva); //Valoración
       chkAgru.setEnabled(lActiva); //Agrupación       
       chkTrz.setEnabled(lActiva); //Trazabilidad

       spVal.setEnabled(lActiva); //Spinner de valoracion
       spAgru.setEnabled(lActiva); //Spinner de agrupación
       
    }

    //------------------------------------------------------------------------------ 
    //Suma el ancho de los campos marcados.
    //------------------------------------------------------------------------------
    class PulsaCheck implements CheckBox.OnCheckedChangeListener{

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each branch adds a column's width when the box is checked and subtracts it when
        // unchecked, so piCuerpo stays the sum of the checked columns. Widths are Des 21, Exi 8,
        // Agru 4, Resto 7, Tar 7, Imp 8 and Und 4, and Cod is user code +1, or +5 with the press
        // flag. Example: user code 3, no flag, all boxes checked gives 4+21+8+4+7+7+8+4 = 63.
        if (buttonView == chkICod){
          if (!plUSUImpPress){//Codigo usuario +1
            if (isChecked){
              piCuerpo+=piUSUCod+1;
            }else{
                piCuerpo-=(piUSUCod+1);
            } 
          }else{
              if (isChecked){
                piCuerpo+=piUSUCod+5;
              }else{
                piCuerpo-=(piUSUCod+5);
              } 

          } 
        } 
        if (buttonView == chkIDes){
            if (isChecked){
              piCuerpo+=21;
            }else{
                piCuerpo-=21;
            } 
        } 
        if (buttonView == chkIExi){
            if (isChecked){
              piCuerpo+=8; //suma de yb2
            }else{
                piCuerpo-=8;
            } 
        } 
        if (buttonView == chkIAgru){
            if (isChecked){
              piCuerpo+=4; //suma de yb2
            }else{
                piCuerpo-=4;
            } 
        } 
        if (buttonView == chkIResto){
            if (isChecked){
              piCuerpo+=7; //suma de amarillo
            }else{
                piCuerpo-=7;
            } 
        } 
        if (buttonView == chkITar){
            if (isChecked){
              piCuerpo+=7; //suma de amarillo
            }else{
                piCuerpo-=7;
            } 
        } 
        if (buttonView == chkIImp){
            if (isChecked){
              piCuerpo+=8; //suma de yb
            }else{
                piCuerpo-=8;
            } 
        } 
        if (buttonView == chkIUnd){
            if (isChecked){
              piCuerpo+=4; //suma de yb
            }else{
                piCuerpo-=4;
            } 
        } 
        int iZon = piCuerpo;
    }
    
    
  }
//------------------------------------------------------------------------------ 
   // Leemos parametros
//------------------------------------------------------------------------------
    private boolean LeeParamShared(){
        
        try {  
            
            // Uses the same file name and keys as GrabaParamShared, opened in private mode.
            SharedPreferences prefe=getSharedPreferences("precarga", Context.MODE_PRIVATE);
            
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
             
             // When nothing was saved, the spinner positions default to 1 and the sort order to
             // "1".
             piSSpVal=prefe.getInt("spVal", 1);
             piSSpAgru=prefe.getInt("spAgru", 1);
             pcSSOrden=prefe.getString("orden", "1");
             
             // Only the ten booleans decide the result, so a saved state with every box off reads
             // the same as nothing saved.
             return (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp || plSSIUnd || plSSVal || plSSAgru );
            
        } catch (Exception e) {
            
          // On an error the caller treats it as nothing saved and leaves the controls enabled.
          return false;
        }
    }
    
//------------------------------------------------------------------------------
   // Grabar Parametros
//------------------------------------------------------------------------------
    private void GrabaParamShared(){
        
        // Falls back to "1" when no sort button is checked, whereas RecargaLis sends "0" in that
        // case.
        String cOrden="1"; 
        
        try {
            
            if (rbCod.isChecked()){
                cOrden="1";
            }else if (rbDes.isChecked()){
                cOrden="2";
            }else if (rbFam.isChecked()){
                cOrden="3";
            }else if (rbEnt.isChecked()){
                cOrden="4";
            }else if (rbGrup.isChecked()){
                cOrden="5";
            } 
            
            SharedPreferences prefe=getSharedPreferences("precarga", Context.MODE_PRIVATE);
            
            // A single chained editor writes every key, and commit writes synchronously. Spinner
            // positions are stored rather than their texts, and any exception is swallowed so the
            // listing still opens.
            prefe.edit().putBoolean("chkICod", chkICod.isChecked()).putBoolean("chkIDes", chkIDes.isChecked())
                    .putBoolean("chkIExi", chkIExi.isChecked()).putBoolean("chkIAgru", chkIAgru.isChecked())
                    .putBoolean("chkIResto", chkIResto.isChecked()).putBoolean("chkITar", chkITar.isChecked())
                    .putBoolean("chkIImp", chkIImp.isChecked()).putBoolean("chkIUnd", chkIUnd.isChecked())
                    .putBoolean("chkVal", chkVal.isChecked()).putBoolean("chkAgru", chkAgru.isChecked())
                    .putInt("spVal", spVal.getSelectedItemPosition()).putInt("spAgru", spAgru.getSelectedItemPosition())
                    .putString("orden", cOrden).commit();
            
        } catch (Exception e) {
        }      
    }
}
