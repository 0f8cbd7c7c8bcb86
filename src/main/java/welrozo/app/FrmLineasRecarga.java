/*
 * Lists the lines of one recarga (TrasLin rows whose fiTralNum equals piShRecarga) in a ListView.
 * They can be filtered to all, prepared (fcTralPreparada '1') or unprepared ('0'), narrowed to
 * articles with fcArtTipArt '2', or narrowed by a search text, and shown either one row per line
 * or as a summary built through the TmpW table. newInstance copies the arguments into static
 * fields; onCreateView opens the database, reads preferences, general data and agrupación names,
 * then loads the list. Filter buttons, the summary toggle, the checkbox and the search box each
 * start a fresh AsyncTask, which rebuilds Lista_traslin and the adapter from flags held in fields.
 * A long press deletes a line, reversing its stock through the store managers, and is gated by a
 * key dialog for one licence value; a tap hands the line to the hosting activity.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.LinRecaListAdapter;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImp;
import welrozo.bbdd.GestorTmpW;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.beans.General;
import welrozo.beans.TrasLin;

/**
 * The hosting activity must implement llamadasActivity. The synchronous loader, both AsyncTask
 * loaders and the list listeners share the filter flags, the selected line and the scroll position
 * through the fields below, so changing how one of them sets a field affects all the others.
 */
public class FrmLineasRecarga extends Fragment {

    private GestorGeneral gestorGEN;
    private General oGeneral;
    private Dialog customDialog = null;
    private Dialog customDialog2=null;
    /**
     * Created only by DialogoMODF in yes/no mode. Its callback throws, which is how the nested
     * Looper.loop that keeps that dialog modal is ended.
     */
    private Handler handler = null ;
    private GestorTrasLIN gestorTRASLIN;

        //region Variables
    private static int piShRecarga;
    private static int piShAlmacen;
    /**
     * Emitter number; when it is non-zero onCreateView appends it to the title label.
     */
    private static int piShEmiCarga ;
    /**
     * Number of decimals for quantities, handed to every TrasLin built by the loaders and to the
     * stock updates in BorraLinea.
     */
    private static int piShDeciCan;
    private static int piShDeciPre;
    private static int piShDeciDto;
    private static int piShDeciPv;

    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;
    private LinearLayout lyIni;
    private LinearLayout lyIni2;
    private ListView lvLinRec;
    private TextView lblTitu;
    /**
     * The value "1" makes PintaDOS give lyIni a gradient background; the value is also forwarded
     * to ActuAlmacen when a line is deleted.
     */
    private static String pcShDos;
    /**
     * "0" switches off every lot lookup in the loaders and the TrasLinTRZ cleanup in BorraLinea;
     * any other value enables them.
     */
    private static String pcShTipoTRZ;
    /**
     * Taken from the LinNoTRZRec preference; decides whether lyIni or lyIni2 is visible.
     */
    private boolean plPreparaLin;

    private GestorBD myBDAdapter;
    /**
     * Opened by AbrirBD; every manager created in onCreateView works on this handle, so it must be
     * open before they are built.
     */
    private SQLiteDatabase db;

    /**
     * Progress dialog created once in onCreateView and shown by each CargarLineasRecarga run.
     */
    ProgressDialog dialog;
    private TrasLin oTrasLin;

    /**
     * Scroll state captured from the list just before a tap or long press and reapplied with
     * setSelectionFromTop after every reload, so a delete or return from editing leaves the list
     * where it was.
     */
    private int piPosition;
    private int piOffset;
    private boolean plResum;
    /**
     * Sort code 1 to 6 set by leeParametros; any other value, including the default 0, sorts by
     * fiTralLin just like 5.
     */
    private int piOrden ;
    /**
     * piPress, pcArticulo and piLinea hold the last tapped or long-pressed row; BorraLinea deletes
     * by these, so they must be set before DialogAnu is confirmed.
     */
    private int piPress;
    private String pcArticulo;
    private int piLinea;

    LinRecaListAdapter adapter;
    /**
     * Main cursor reused by every loader and closed at the end of each load.
     */
    private Cursor crLINREC;
    /**
     * Default agrupación codes from oGeneral; NombreAgru uses them when an article's own code is
     * 0.
     */
    private int piAgAlm;
    private int piAgBas;
    private int piAgLog;
    private int piAgCom;
    private int piAgCsm;
    /**
     * Agrupación names indexed by their code, 100 slots, filled by CargaAgrupaciones.
     */
    private String[] pcNomAgru;

    private GestorAuditoria gestorAUDI;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;

    /**
     * Set in onCreateView from HayLineas; gates both the first load and the MoveraLineas request
     * in onViewCreated.
     */
    private boolean plTieneLineas;

    /**
     * Value of the "simple" preference, passed to every LinRecaListAdapter.
     */
    private boolean plSimple=false ;
    private Button btnPlus;
    private Button btnSalir;
    /**
     * The three filter buttons and DibujaLinea with lNueva true each leave exactly one of plTodas,
     * plPreparadas and plSinPreparar true.
     */
    private boolean plTodas=true ;
    private boolean plPreparadas=false ;
    private boolean plSinPreparar=false;
    /**
     * Weight-only filter driven by chkPeso; when true each query adds fcArtTipArt = '2'.
     */
    private boolean plPeso=false;
    /**
     * Assigned only true, when a load with the all-lines filter meets an article whose fcArtTipArt
     * is '2'; from then on chkPeso stays visible for the life of this instance.
     */
    private boolean plHayPeso=false;

    /**
     * Shared list that each loader clears and refills before building a new adapter over it.
     */
    private ArrayList<TrasLin> Lista_traslin = new ArrayList<>(); //El adapter necesita un ArrayList.
    /**
     * Licence read from preferences; the value "DRT" puts line deletion behind the key dialog.
     */
    private String pcShLicencia;
    /**
     * Key derived from today's date by ClaveFecha, used when oGeneral has no key of its own.
     */
    private String pcPASS;
    /**
     * Answer of the last yes/no DialogoMODF; starts true and keeps its last value between dialogs.
     */
    private boolean plResul = true;

    private String pcResp;
    private Button btnTodas;
    private Button btnPreparadas;
    private Button btnSinpreparar;
    /**
     * Last non-empty search text typed in the SearchView.
     */
    private String pcTxtBuscar;
    private CheckBox chkPeso;

    /**
     * Text read by CargarLineasRecaBusqueda2; TextoBusqueda sets it before starting the task.
     */
    private String pcTextBus="";
    private SearchView mSearchView;
        //endregion
    llamadasActivity mllamar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
        public FrmLineasRecarga() {
    }

    /**
     * Copies the bundle into the static fields before any view exists, so onCreateView can rely on
     * them. With null arguments the statics keep whatever an earlier call left behind.
     */
    public static FrmLineasRecarga newInstance(Bundle arguments, int index) {
        FrmLineasRecarga fragment = new FrmLineasRecarga();
        if (arguments != null) {
            fragment.setArguments(arguments);
            // A missing int key yields 0; a missing DOS or TipoTRZ yields null, which makes the
            // trim() calls in PintaDOS, the loaders and BorraLinea throw into their catch blocks.
            piShRecarga      =arguments.getInt("Recarga");
            piShAlmacen      =arguments.getInt("Almacen");
            piShEmiCarga=arguments.getInt("Emisor") ;
            pcShDos     = arguments.getString("DOS");

            piShDeciCan =arguments.getInt("DeciCan") ;
            piShDeciPre =arguments.getInt("DeciPre") ;
            piShDeciDto =arguments.getInt("DeciDto") ;
            piShDeciPv  =arguments.getInt("DeciPv") ;

            pcShTipoTRZ=arguments.getString("TipoTRZ");

            }
    return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if ( ! (activity instanceof llamadasActivity)) {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
            mllamar = (llamadasActivity) activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString()+" se debe implementar PintarListener");
        }
    }
        /**
         * ModificaLin receives the recarga and the fiTralLin of a tapped line, MoveraLineas is
         * requested once after the view is created when the recarga already has lines, and Volver
         * is called by the exit button.
         */
        public interface llamadasActivity    {
            void ModificaLin(int iRecarga,int iLinea);
            void MoveraLineas () ;
            void Volver();
        }
// Inflate the layout for this fragment

    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
            // Order matters below: listeners are attached once the views are found, AbrirBD must
            // open db before the managers are built on it, leeParametros must run before the
            // layout switch and before any load because it sets piOrden and plSimple, and
            // CargaGenerales must fill oGeneral before its defaults are read.
            View view=inflater.inflate(R.layout.pantalla_lineasrecarga,container,false);
            //Establecemos el título para el fragmento
            getActivity().setTitle("Lineas Precarga");
            setHasOptionsMenu(true);

            lyIni         = (LinearLayout) view.findViewById(R.id.lyIni);
            lvLinRec      = (ListView) view.findViewById(R.id.lvlineasPed);
            lblTitu       = (TextView)view.findViewById(R.id.lblTitu);
            lyIni2        = (LinearLayout) view.findViewById(R.id.lyIni2);
            btnTodas        = (Button) view.findViewById(R.id.btnTodas);
            btnPreparadas= (Button) view.findViewById(R.id.btnPreparadas);
            btnSinpreparar= (Button) view.findViewById(R.id.btnSinPreparar2);
            btnPlus       = (Button) view.findViewById(R.id.btnPlus);
            btnSalir       = (Button) view.findViewById(R.id.btnSalir);
            chkPeso       = (CheckBox) view.findViewById(R.id.chkPeso);

            // One progress dialog, reused by every CargarLineasRecarga run.
            dialog = new ProgressDialog(getActivity());
            //Cargamos eventos
            Eventos();

            // Each new view starts in detail mode with no search text.
            plResum=false;
            plSinPreparar=false;
            pcTxtBuscar="";
            //Abrir BBDD
            AbrirBD();

            leeParametros();
            if (!plPreparaLin) {
                lyIni.setVisibility(View.VISIBLE);
                lyIni2.setVisibility(View.GONE);
            }else{
                lyIni.setVisibility(View.GONE);
                lyIni2.setVisibility(View.VISIBLE);
            }
            // Creamos los objetos que serán utilizados.
            gestorGEN = new GestorGeneral(db);
            gestorTRASLIN=new GestorTrasLIN(db);

            gestorAUDI= new GestorAuditoria(db);
            gestorALMA=new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db) ;

            gestorTMPW = new GestorTmpW(db);
            gestorIMP = new GestorTmpImp(db);

            CargaGenerales();

            if (piShEmiCarga!=0){
                lblTitu.setText( "Lineas Recarga Emisor "+String.format(Locale.getDefault(),"%d",piShEmiCarga));
            }

            // oGeneral is used directly here, so CargaGenerales must have loaded it; these five
            // defaults feed NombreAgru for articles without their own code.
            piAgAlm=oGeneral.getAgAlm();
            piAgBas=oGeneral.getAgBas();
            piAgLog=oGeneral.getAgLog();
            piAgCom=oGeneral.getAgCom();
            piAgCsm=oGeneral.getAgCsm();
            CargaAgrupaciones();

            PintaDOS();

           // The date key is computed before any dialog that compares against it can be opened.
           ClaveFecha();

           // The list is only drawn synchronously when the recarga already has lines; lNueva false
           // keeps the filter flags at their field values, which start as all lines.
           plTieneLineas=gestorTRASLIN.HayLineas(piShRecarga);
           if (plTieneLineas){ DibujaLinea(piShRecarga,pcShDos,db,false);}
            return view;
    }

    /**
     * Toggles summary and detail mode, swaps the button drawable accordingly and rebuilds the list
     * through the async loader so it is redrawn in the new mode.
     */
    private void Plus() {
        if (!plResum) {
            plResum=true;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
        }else{
            plResum=false;
            btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
        }
        new CargarLineasRecarga().execute();
    }

    /** Poner degradado si es DOS */
    private void PintaDOS() {
        // Any exception here, including a null pcShDos, becomes a toast so view creation
        // continues.
        try {
            if (pcShDos.trim().equals("1")){
                lyIni.setBackground( getResources().getDrawable(R.drawable.degradado) ) ;
            }
        }catch (Exception ex){
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();

        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so plTieneLineas already reflects the recarga
        // passed in.
        if ( plTieneLineas ) {
            mllamar.MoveraLineas() ;
        }
    }

    /** Carga de agrupaciones **/
    private void CargaAgrupaciones() {
        // Reads every row of Agrupaciones; a code below 100 stores its name in that slot, a code
        // of 100 or more is skipped, and slots with no row stay null. Errors are ignored and leave
        // whatever was filled so far.
        try   {
             pcNomAgru = new String[100];
            String cQ="SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1=db.rawQuery(cQ,null);
            if (rdr1.moveToFirst()) {
                do{
                    int iCod=rdr1.getInt(0);
                    if (iCod < (pcNomAgru.length)){
                        pcNomAgru[iCod] =rdr1.getString(1);
                    }
                }while (rdr1.moveToNext());
            }
            rdr1.close();
        }  catch  (Exception ignored)   {}
    }

    /** Nombre de agrupcion **/
    private String NombreAgru(int iAgru,int iAgruGen, String cNomDef) {
        // Falls back to the general code when the article's code is 0, then to cNomDef when the
        // slot is blank, null or out of range; the last two throw and are caught. Example: iAgru
        // 0, iAgruGen 3 and pcNomAgru[3] "Caja" give "Caja"; with slot 3 null the result is
        // cNomDef.
        String cRes = "";
        if ( iAgru == 0) { iAgru = iAgruGen ;}

        try {
            if (pcNomAgru[iAgru].trim().equals("")) {
                cRes = cNomDef;
            }else{
                cRes = pcNomAgru[iAgru];
            }
        }catch (Exception e){ cRes = cNomDef ;}
        return cRes ;
    }

    /** Eventos **/
        private void Eventos() {
            // Each filter button below makes its own flag the only true one, marks itself with
            // degradado_verderaya and the other two with degradado_verde, then reloads through a
            // new async task.
            btnPlus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Plus();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mllamar.Volver();
                }
            });
            btnTodas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        plTodas=true ;
                        plPreparadas=false;
                        plSinPreparar=false;
                        btnTodas.setBackgroundResource(R.drawable.degradado_verderaya);
                        btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                        btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);

                   new CargarLineasRecarga().execute();

                }
            });
            btnPreparadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plTodas=false ;
                    plPreparadas=true;
                    plSinPreparar=false;
                    btnTodas.setBackgroundResource(R.drawable.degradado_verde);
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);
                    new CargarLineasRecarga().execute();
                }
            });
            btnSinpreparar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plTodas=false ;
                    plPreparadas=false;
                    plSinPreparar=true;
                    btnTodas.setBackgroundResource(R.drawable.degradado_verde);
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verderaya);
                    new CargarLineasRecarga().execute();
                }
            });

            // Records the weight-only filter and reloads; it is combined with whichever
            // preparation filter is active.
            chkPeso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (chkPeso.isChecked()){
                        plPeso=true;
                    }else{
                        plPeso=false;
                    }
                    new CargarLineasRecarga().execute();
                }
            });

        }

    /**
     * Non-cancellable confirmation. No only closes it; Sí deletes using the current piLinea,
     * pcArticulo and piPress, then starts a reload before the dialog is dismissed.
     */
    public void DialogAnu() {
            final TextView lblEstado;

            customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_anularlin);
            lblEstado = (TextView) customDialog.findViewById(R.id.textView6);
            lblEstado.setText("¿Anulamos linea?");
            Button btnNo=(Button)customDialog.findViewById(R.id.btNo);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });

            Button btnOk=(Button)customDialog.findViewById(R.id.btSi);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BorraLinea();
                    new CargarLineasRecarga().execute();
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        }

    /**
     * In detail mode removes the single line piLinea; in summary mode removes every line of the
     * recarga with pcArticulo and piPress, since one summary row stands for all of them. After
     * each DELETE the stock is reversed with negated quantities and, when lots are enabled, each
     * TrasLinTRZ row is reversed through ActuAlmaTRZ and then deleted.
     */
    private void BorraLinea() {
            try{
                if (!plResum){
                    // Quantity and units are read before the DELETE because the stock reversal
                    // needs the old values; iNum counts matches so nothing is touched when the
                    // line no longer exists.
                    String cComm=("SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd FROM TrasLin " +
                            "WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(), "%d", piShRecarga)+" " +
                            "AND TrasLin.fiTralLin  = "+String.format(Locale.getDefault(), "%d", piLinea));
                    Cursor rdr=db.rawQuery(cComm, null);

                    int iNum=0;
                    float dCanAntes=0;
                    float dUndAntes=0;

                    try{
                        if (rdr.moveToFirst()) {
                            do	{
                                dCanAntes=rdr.getFloat(2);
                                dUndAntes=rdr.getFloat(3);
                                iNum=iNum+1;
                            } while(rdr.moveToNext());
                        }
                        rdr.close();
                    }
                    catch (Exception ignored)	{ rdr.close(); }

                    // Example: a line with fdTralCan 12 and fdTralUnd 3 leads to ActuAlmacen with
                    // -12 and -3.
                    if (iNum>0){

                        cComm=( "DELETE FROM TrasLin " +
                                "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                "AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", piLinea) ) ;
                        db.execSQL(cComm);
                        gestorALMA.ActuAlmacen(pcArticulo,piPress,pcShDos,0,0,"R",0-dCanAntes,0-dUndAntes,"V","R",piShDeciCan);
                        //Borramos lineas trazabilidad
                        if ( !pcShTipoTRZ.trim().equals("0") ) {
                            // Lot rows are read before their own DELETE so each one can be passed
                            // to ActuAlmaTRZ with its columns 5 and 3 negated; the other
                            // positional columns are passed through as read.
                            cComm = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) +
                                    " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                            Cursor rdr1 = db.rawQuery(cComm, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, rdr1.getString(6), rdr1.getString(7),
                                            rdr1.getString(8), rdr1.getString(9), rdr1.getString(10), 0.0f, 0.0f, 0.0f,
                                            "R", 0 - rdr1.getFloat(5), 0 - rdr1.getFloat(3), 0.0f, "V", "R", piShDeciCan, "1");
                                } while (rdr1.moveToNext());
                            }
                            rdr1.close();

                            cComm = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) +
                                    " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%d",piLinea);
                            db.execSQL(cComm);
                        }

                    }
                }else{

                    // The article is bound as a parameter; column 4 is copied into piLinea for
                    // each row so the DELETE and the lot queries target that row, leaving piLinea
                    // on the last line removed.
                    String cComm=( "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin FROM TrasLin " +
                            "WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(), "%d", piShRecarga)+" " +
                            "AND TrasLin.fcTralArti = ?  AND TrasLin.fiTralPress  = "+String.format(Locale.getDefault(), "%d", piPress) );
                    Cursor rdr=db.rawQuery(cComm, new String[]{pcArticulo});
                    try {
                        if (rdr.moveToFirst()) {
                            do	{
                                float dCanAntes=rdr.getFloat(2);
                                float dUndAntes=rdr.getFloat(3);
                                piLinea = rdr.getInt(4);
                                //Borramos lineas
                                cComm=( "DELETE FROM TrasLin " +
                                        "WHERE TrasLin.fiTralNum = " +String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                        "AND TrasLin.fiTralLin  = " +String.format(Locale.getDefault(), "%d", piLinea) ) ;
                                db.execSQL(cComm);
                                gestorALMA.ActuAlmacen(pcArticulo,piPress,pcShDos,0f,0f,"R",0-dCanAntes,0-dUndAntes,"V","R",piShDeciCan);
                                //Borramos lineas trazabilidad
                                if ( !pcShTipoTRZ.trim().equals("0") ) {
                                    cComm = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) +
                                            " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                                    Cursor rdr1 = db.rawQuery(cComm, null);
                                    if (rdr1.moveToFirst()) {
                                        do {
                                            gestorALMATRZ.ActuAlmaTRZ(pcArticulo, piPress, rdr1.getString(6), rdr1.getString(7),
                                                    rdr1.getString(8), rdr1.getString(9), rdr1.getString(10), 0.0f, 0.0f, 0.0f,
                                                    "R", 0 - rdr1.getFloat(5), 0 - rdr1.getFloat(3), 0.0f, "V", "R", piShDeciCan, "1");
                                        } while (rdr1.moveToNext());
                                    }
                                    rdr1.close();

                                    cComm = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", piShRecarga) +
                                            " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%d", piLinea);
                                    db.execSQL(cComm);
                                }
                            } while(rdr.moveToNext());
                        }
                        rdr.close();

                    }	catch (Exception ex)	{ rdr.close(); }



                }

            }catch (Exception ex){
                Toast.makeText(getActivity(),
                        ex.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empty text (after trimming) reloads the full list; any other text is kept and used for a
        // filtered search, so each keystroke starts a new task. Both callbacks return false,
        // leaving SearchView its default handling.
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try{
                    if (query.trim().equals("") ){
                        new CargarLineasRecarga().execute();
                    }else{
                        pcTxtBuscar=query ;
                        TextoBusqueda(pcTxtBuscar);
                    }
                }catch (Exception ex){
                    Aviso(ex.getMessage() );
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                    if (newText.trim().equals("") ){
                        new CargarLineasRecarga().execute();
                    }else{
                        pcTxtBuscar=newText ;
                        TextoBusqueda(pcTxtBuscar);
                    }
                }catch (Exception ex){
                    Aviso(ex.getMessage() );
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the given recarga synchronously on the calling thread. lNueva true resets the filter
     * to all lines and restores the button highlight.
     */
    public void DibujaLinea(int iRecarga,
                         String  cDos,
                         SQLiteDatabase db, boolean lNueva) {
        try {
                if ( lNueva ) {
                    plTodas = true  ;
                    plPreparadas = false  ;
                    plSinPreparar = false ;
                    btnTodas.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);
                }
            // Overwrites the shared static values, so later reloads, deletes and ModificaLin calls
            // use this recarga.
            piShRecarga=iRecarga;
            pcShDos=cDos;
            // The db parameter shadows the field; only when it is null is AbrirBD called, which
            // opens into the field, and the loader always queries the field.
            if ( db == null){AbrirBD();}

            CargaLineasRecarga();
        }catch (Exception ex){
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Synchronous loader that fills Lista_traslin, attaches the adapter and the list listeners.
     * CargarLineasRecarga.doInBackground repeats the same queries and row building, so both must
     * be kept in step.
     */
    private void CargaLineasRecarga() {
        try   {

            // Sort codes: 1 code and presentation, 2 description, 3 family and subfamily, 4
            // division then description, 6 section then description, 5 and any other value
            // fiTralLin.
            String cOrden="";
            if (piOrden == 1) {
                cOrden = " ORDER BY A.fcArtCodigo, A.fiArtPrese " ;
            }else if (piOrden == 2 ) {
                cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese " ;
            }else if (piOrden == 3 ) {
                cOrden = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   " ;
            }else if (piOrden == 4 ) {
                cOrden = " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese " ;
            }else if (piOrden == 5 ){
                cOrden = " ORDER BY B.fiTralLin " ;
            }else if (piOrden == 6 ){
                cOrden = " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  " ;
            }else{
                cOrden = " ORDER BY B.fiTralLin " ;
            }

            String cPreparada="";
            String cQuery;
            // Summary mode: TmpW is cleared, each matching Traslin row is passed to ActuW, and
            // TmpW is then read back joined to Articulos in fiTmpW_Ind order.
            if (plResum) {
                gestorTMPW.Acerado();
                // cPreparada is also handed to every summary TrasLin; the all-lines branch sets it
                // to "1" as well.
                if (plSinPreparar) {
                    cPreparada = "0";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                            "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                            "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt FROM " +
                            "(Articulos as A INNER JOIN Traslin as B " +
                            "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                            " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                            " WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '" + cPreparada + "' ";
                    if ( plPeso ){
                        cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                    }
                } else if (plPreparadas) {
                    cPreparada = "1";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                            "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                            "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt FROM " +
                            "(Articulos as A INNER JOIN Traslin as B " +
                            "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                            " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                            " WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '" + cPreparada + "' ";
                    if ( plPeso ){
                        cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                    }
                } else {

                    cPreparada = "1";
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                            "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                            "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt FROM " +
                            "(Articulos as A INNER JOIN Traslin as B " +
                            "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                            " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                            " WHERE B.fiTralNum = " + piShRecarga;

                    if ( plPeso ){
                        cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                    }
                }

                cQuery=cQuery+cOrden;
                // Column positions of this query used below: 5 article, 6 presentation, 7
                // fcTralTipArt, 8 fdTralCanLog, 9 fdTralCan, 10 fdTralUnd, 15 fcArtTipArt.
                Cursor rdr=db.rawQuery(cQuery, null);
                try{
                    if (rdr.moveToFirst()) {
                        do	{
                            String cArticulo=rdr.getString(5);
                            int iPress=rdr.getInt(6);

                            int id=gestorTMPW.siguienteID();
                            float  dCan=rdr.getFloat(9);
                            // Units are truncated to int before ActuW, so 2.7 becomes 2.
                            int iUnd=(int)rdr.getFloat(10);
                            gestorTMPW.ActuW(id,cArticulo,iPress,"AcumRecarga",dCan,
                                    0.0f, 0,0,
                                    0,rdr.getString(7),1f,iUnd,0f,
                                    rdr.getFloat(8),0f);

                            // Only a load with the all-lines filter can reveal chkPeso.
                            if (rdr.getString(15).trim().equals("2") && plTodas) {
                                plHayPeso=true ;
                            }
                        }while(rdr.moveToNext());
                    }
                    rdr.close();
                }	catch (Exception ignored)	{ rdr.close(); }

                // TmpW read-back columns: 3 code, 4 presentation, 5 fcWTip, 6 fdWUndLog, 7
                // fdWCanVen, 8 fiWUnd, 9 to 13 article unit factors, 14 to 18 agrupación codes, 19
                // image.
                cQuery =( "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese," +
                        "B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img FROM " +
                        "(Articulos as A INNER JOIN TmpW as B " +
                        "On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                        " ORDER BY B.fiTmpW_Ind " );
                crLINREC=db.rawQuery(cQuery,null);

                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {
                    do {
                        String cTrz="0";
                        String cDesArt=crLINREC.getString(0);
                        String cResArt="";

                        String cArticulo=crLINREC.getString(3);
                        int iPress=crLINREC.getInt(4);
                        // fiWUnd is read as an int and widened to float for the TrasLin
                        // constructor.
                        float dUnd=(float)crLINREC.getInt(8);

                        String cNomAlm = NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm") ;
                        String cNomBas = NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas") ;
                        String cNomLog = NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log") ;
                        String cNomCom = NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com") ;
                        String cNomCsm = NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm") ;
                        //Trazabilidad MASIII
                        if ( !pcShTipoTRZ.trim().equals("0") ) {
                            if (crLINREC.getString(2).trim().equals("1")) {
                                cTrz = "1";
                                String cLote="";
                                gestorIMP.Acera();
                                String cComm1;
                                // The line lookup uses the same preparation filter as the main
                                // query, so the label only reflects lines that are in view.
                                if ( plSinPreparar ) {
                                     cComm1 = ("SELECT fiTralLin FROM TrasLin " +
                                            "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                            "AND TrasLin.fcTralArti = ? " +
                                            "AND TrasLin.fiTralPress  = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '0' ");

                                }else if (plPreparadas) {
                                     cComm1 = ("SELECT fiTralLin FROM TrasLin " +
                                            "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                            "AND TrasLin.fcTralArti = ? " +
                                            "AND TrasLin.fiTralPress  = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '1' ");
                                } else {
                                     cComm1=("SELECT fiTralLin FROM TrasLin " +
                                            "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                            "AND TrasLin.fcTralArti = ? " +
                                            "AND TrasLin.fiTralPress  = " + iPress);
                                }

                                Cursor rdr1 = db.rawQuery(cComm1, new String[]{cArticulo});
                                try {

                                    if (rdr1.moveToFirst()) {
                                        do {
                                            int iLin = rdr1.getInt(0);
                                            String cQry = "SELECT fcTrzlLote FROM TrasLinTRZ " +
                                                    "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " " +
                                                    "AND TrasLinTRZ.fiTrzlLin = " + iLin;

                                            Cursor rdr2 = db.rawQuery(cQry, null);
                                            if (rdr2.moveToFirst()) {
                                                do {
                                                    cLote = rdr2.getString(0);
                                                    gestorIMP.GrabaLote(cLote);
                                                } while (rdr2.moveToNext());
                                            }
                                            rdr2.close();

                                        } while (rdr1.moveToNext());
                                    }
                                    rdr1.close();
                                }catch(Exception e){rdr1.close();}

                                int iNumLotes=gestorIMP.CuentaLotes();
                                if ( iNumLotes == 1 ) {
                                    cTrz = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes != 0) {
                                    cTrz = "MAS";
                                }



                            }

                        }

                        oTrasLin=new TrasLin(piShRecarga,0,crLINREC.getString(3),crLINREC.getInt(4),cDesArt,
                                cResArt,crLINREC.getString(5),
                                crLINREC.getFloat(6),crLINREC.getFloat(7),dUnd,piShDeciCan,
                                crLINREC.getString(19),cTrz,crLINREC.getFloat(9),crLINREC.getFloat(10),crLINREC.getFloat(11),
                                crLINREC.getFloat(12),crLINREC.getFloat(13),cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm,cPreparada);


                        Lista_traslin.add(oTrasLin);

                    }while(crLINREC.moveToNext());
                }
                crLINREC.close();

           }else {

               // Detail mode: one list row per Traslin row. Column positions: 4 fiTralLin, 5
               // article, 6 presentation, 7 fcTralTipArt, 8 fdTralCanLog, 9 fdTralCan, 10
               // fdTralUnd, 11 to 15 unit factors, 16 to 20 agrupación codes, 21 image, 24
               // fcArtTipArt.
               if (plSinPreparar) {
                   cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                           "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                           "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                           "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt  FROM " +
                           "(Articulos as A INNER JOIN Traslin as B " +
                           "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                           " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                           " WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' ";
                   if ( plPeso ){
                       cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                   }
               } else {
                   if (plPreparadas) {
                       cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                               "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                               "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                               "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt  FROM " +
                               "(Articulos as A INNER JOIN Traslin as B " +
                               "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                               " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                               " WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' ";
                       if ( plPeso ){
                           cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                       }
                   } else {

                       cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                               "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                               "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                               "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt  FROM " +
                               "(Articulos as A INNER JOIN Traslin as B " +
                               "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                               " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                               " WHERE fiTralNum = " + piShRecarga;
                       if ( plPeso ){
                           cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                       }

                   }
               }

               cQuery=cQuery+cOrden;
                crLINREC = db.rawQuery(cQuery,null);

                Lista_traslin.clear();
                if (crLINREC.moveToFirst()) {
                    do {
                        String cTrz="0";
                        String cDesArt = crLINREC.getString(0);
                        String cResArt = "";

                        String cNomAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                        String cNomBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                        String cNomLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                        String cNomCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                        String cNomCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                        //Trazabilidad MASIII
                        if ( !pcShTipoTRZ.trim().equals("0") ) {
                            if (crLINREC.getString(2).trim().equals("1")) {
                                cTrz = "1";
                                String cLote="";
                                int iNumLotes=0;
                                // Lots of this single line are counted directly: three TrasLinTRZ
                                // rows give "MAS", one row with lot A7 gives "LOTE(A7)", none
                                // keeps "1".
                                cQuery = "SELECT fcTrzlLote FROM TrasLinTRZ " +
                                         "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " " +
                                         "AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);

                                Cursor rdr = db.rawQuery(cQuery, null);
                                    if (rdr.moveToFirst()) {
                                        do {
                                            cLote = rdr.getString(0);
                                            iNumLotes++;
                                        } while (rdr.moveToNext());
                                    }
                                rdr.close();

                                if ( iNumLotes == 1 ) {
                                   cTrz = "LOTE(" + cLote.trim() + ")";
                                } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                }
                             }
                         }

                          oTrasLin=new TrasLin(piShRecarga,crLINREC.getInt(4),crLINREC.getString(5),crLINREC.getInt(6),cDesArt,
                                 cResArt,crLINREC.getString(7),
                                 crLINREC.getFloat(8),crLINREC.getFloat(9),crLINREC.getFloat(10),piShDeciCan,
                                 crLINREC.getString(21), cTrz,crLINREC.getFloat(11),crLINREC.getFloat(12),crLINREC.getFloat(13),
                                 crLINREC.getFloat(14),crLINREC.getFloat(15),cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm);


                         Lista_traslin.add(oTrasLin);


                         if ( crLINREC.getString(24).trim().equals("2") && plTodas ) {
                             plHayPeso = true ;
                         }

                    }while(crLINREC.moveToNext());
                }
                crLINREC.close();


            }

            // Colour code for the adapter: 0 all lines, 1 prepared, 2 unprepared.
            int iColor=0 ;
            if (plPreparadas){ iColor=1 ;  }
            if (plSinPreparar){ iColor=2 ; }
            adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, iColor, plSimple  );
            lvLinRec.setAdapter(adapter);


            if ( plHayPeso ) {
                chkPeso.setVisibility(View.VISIBLE);
            }else{
                chkPeso.setVisibility(View.GONE);
            }

            // Establecer posición lista
            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            // Stores the first visible position rather than the pressed one, plus its offset, so
            // after the delete and reload the list returns to the same scroll. For licence "DRT"
            // DialogoMODF runs in yes/no mode with type 4, blocking in a nested loop until Sí or
            // No; plResul then decides whether DialogAnu opens.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress = LinRec.getPress(position);
                    if ( pcShLicencia.trim().equals("DRT")) {
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA","Para modificar introduzca la clave",true,4);
                        if (plResul) { DialogAnu(); }
                    }else {
                        DialogAnu();
                    }

                    return true;
                }
            });

            // Establecemos el evento onClick para cada elemento de la lista.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    if ( ! plResum ) {
                        piPosition = position;

                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                        piLinea = LinRec.getLinea(position);
                        pcArticulo = LinRec.getArticulo(position);
                        piPress = LinRec.getPress(position);

                        mllamar.ModificaLin(piShRecarga, piLinea);
                    }else{
                        Aviso("Desglosar lineas para modificar");
                    }
                }
            });
            // The keyboard is hidden after every redraw, including one triggered from the search
            // box.
            OcultaTeclado();

        }catch (Exception ex){
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The async search loader reads pcTextBus, not pcTxtBuscar, so the text must be stored here
     * before execute.
     */
    public void TextoBusqueda(String cTxtBuscar)  {
          pcTextBus=cTxtBuscar;
         new CargarLineasRecaBusqueda2().execute();
    }

    /**
     * Opens a writable database through GestorBD into the db field. On failure it shows a toast
     * and returns false, leaving db as it was.
     */
    public boolean AbrirBD(){
        try
        {
            //Abrir
            myBDAdapter =new GestorBD(getActivity());
            db=myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception ex)
        {
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * True only when leeGeneral returned an object; any exception gives false. onCreateView does
     * not check the result.
     */
    private boolean CargaGenerales()
    {
        try
        {
            // Cargamos los parametros generales.
            oGeneral=gestorGEN.leeGeneral();
            return oGeneral != null;
        }	catch (Exception ex)	{ return false; }

    }

    /**
     * Shows a message with a single Aceptar button; the caller is not blocked and continues at
     * once.
     */
    public  void Aviso(String cMensaje){
        pcResp = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Movildroid (Soluciones)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pcResp = "";
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets the window to keep the soft keyboard hidden and closes it for the currently focused
     * view, if there is one.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    /**
     * Async version of CargaLineasRecarga: doInBackground fills Lista_traslin and onPostExecute,
     * on the UI thread, attaches the adapter, restores the scroll and rebinds the listeners. An
     * AsyncTask runs only once, so every reload creates a new instance.
     */
    private class CargarLineasRecarga extends AsyncTask<String, Float, Integer> {

        @Override
        protected void onPreExecute() {
            // Non-cancellable progress dialog, 0 to 100, shown until onPostExecute dismisses it.
            dialog.setMessage("Cargando Lineas....");
            dialog.setTitle("Progreso");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
        }


        /**
         * Same sort, filters and column positions as CargaLineasRecarga; always returns null, and
         * onPostExecute ignores the value.
         */
        protected Integer doInBackground(String... params) {
            try {

                String cOrden="";
                if (piOrden == 1) {
                    cOrden = " ORDER BY A.fcArtCodigo, A.fiArtPrese " ;
                }else if (piOrden == 2 ) {
                    cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese " ;
                }else if (piOrden == 3 ) {
                    cOrden = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   " ;
                }else if (piOrden == 4 ) {
                    cOrden = " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese " ;
                }else if (piOrden == 5 ){
                    cOrden = " ORDER BY B.fiTralLin " ;
                }else if (piOrden == 6 ){
                    cOrden = " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  " ;
                }else{
                    cOrden = " ORDER BY B.fiTralLin " ;
                }


                String cPreparada="";
                String cQuery;
                // Summary branch: clears TmpW, accumulates the matching Traslin rows through ActuW
                // and reads them back, exactly as in the synchronous loader.
                if (plResum) {
                    gestorTMPW.Acerado();
                    if (plSinPreparar) {
                        cPreparada = "0";
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                " WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '" + cPreparada + "' ";
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                        }
                    } else if (plPreparadas) {
                        cPreparada = "1";
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                " WHERE B.fiTralNum = " + piShRecarga + " AND TRIM(B.fcTralPreparada) = '" + cPreparada + "' ";
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                        }
                    } else {

                        cPreparada = "1";
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fiArtSecc, A.fcArtTipArt FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                " WHERE B.fiTralNum = " + piShRecarga;

                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                        }
                    }

                    cQuery=cQuery+cOrden;
                    Cursor rdr=db.rawQuery(cQuery, null);
                    try{
                        if (rdr.moveToFirst()) {
                            do	{
                                String cArticulo=rdr.getString(5);
                                int iPress=rdr.getInt(6);

                                int id=gestorTMPW.siguienteID();
                                float  dCan=rdr.getFloat(9);
                                int iUnd=(int)rdr.getFloat(10);
                                gestorTMPW.ActuW(id,cArticulo,iPress,"AcumRecarga",dCan,
                                        0.0f, 0,0,
                                        0,rdr.getString(7),1f,iUnd,0f,
                                        rdr.getFloat(8),0f);

                                // As in the synchronous loader, only the all-lines filter can make
                                // chkPeso appear.
                                if (rdr.getString(15).trim().equals("2") && plTodas) {
                                    plHayPeso=true ;
                                }
                            }while(rdr.moveToNext());
                        }
                        rdr.close();
                    }	catch (Exception ignored)	{ rdr.close(); }

                    cQuery =( "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese," +
                            "B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img FROM " +
                            "(Articulos as A INNER JOIN TmpW as B " +
                            "On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                            " ORDER BY B.fiTmpW_Ind " );
                    crLINREC=db.rawQuery(cQuery,null);

                    Lista_traslin.clear();
                    if (crLINREC.moveToFirst()) {
                        do {
                            String cTrz="0";
                            String cDesArt=crLINREC.getString(0);
                            String cResArt="";

                            String cArticulo=crLINREC.getString(3);
                            int iPress=crLINREC.getInt(4);
                            float dUnd=(float)crLINREC.getInt(8);

                            String cNomAlm = NombreAgru(crLINREC.getInt(14),piAgAlm,"Und.Alm") ;
                            String cNomBas = NombreAgru(crLINREC.getInt(15),piAgBas,"Und.Bas") ;
                            String cNomLog = NombreAgru(crLINREC.getInt(16),piAgLog,"Und.Log") ;
                            String cNomCom = NombreAgru(crLINREC.getInt(17),piAgCom,"Und.Com") ;
                            String cNomCsm = NombreAgru(crLINREC.getInt(18),piAgCsm,"Und.Csm") ;
                            //Trazabilidad MASIII
                            if ( !pcShTipoTRZ.trim().equals("0") ) {
                                if (crLINREC.getString(2).trim().equals("1")) {
                                    cTrz = "1";
                                    String cLote="";
                                    gestorIMP.Acera();
                                    String cComm1;
                                    if ( plSinPreparar ) {
                                        cComm1 = ("SELECT fiTralLin FROM TrasLin " +
                                                "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                                "AND TrasLin.fcTralArti = ? " +
                                                "AND TrasLin.fiTralPress  = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '0' ");

                                    }else if (plPreparadas) {
                                        cComm1 = ("SELECT fiTralLin FROM TrasLin " +
                                                "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                                "AND TrasLin.fcTralArti = ? " +
                                                "AND TrasLin.fiTralPress  = " + iPress + " AND TRIM(TrasLin.fcTralPreparada) = '1' ");
                                    } else {
                                        cComm1=("SELECT fiTralLin FROM TrasLin " +
                                                "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                                "AND TrasLin.fcTralArti = ? " +
                                                "AND TrasLin.fiTralPress  = " + iPress);
                                    }

                                    Cursor rdr1 = db.rawQuery(cComm1, new String[]{cArticulo});
                                    try {

                                        if (rdr1.moveToFirst()) {
                                            do {
                                                int iLin = rdr1.getInt(0);
                                                String cQry = "SELECT fcTrzlLote FROM TrasLinTRZ " +
                                                        "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " " +
                                                        "AND TrasLinTRZ.fiTrzlLin = " + iLin;

                                                Cursor rdr2 = db.rawQuery(cQry, null);
                                                if (rdr2.moveToFirst()) {
                                                    do {
                                                        cLote = rdr2.getString(0);
                                                        gestorIMP.GrabaLote(cLote);
                                                    } while (rdr2.moveToNext());
                                                }
                                                rdr2.close();

                                            } while (rdr1.moveToNext());
                                        }
                                        rdr1.close();
                                    }catch(Exception e){rdr1.close();}

                                    int iNumLotes=gestorIMP.CuentaLotes();
                                    if ( iNumLotes == 1 ) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }



                                }

                            }

                            oTrasLin=new TrasLin(piShRecarga,0,crLINREC.getString(3),crLINREC.getInt(4),cDesArt,
                                    cResArt,crLINREC.getString(5),
                                    crLINREC.getFloat(6),crLINREC.getFloat(7),dUnd,piShDeciCan,
                                    crLINREC.getString(19),cTrz,crLINREC.getFloat(9),crLINREC.getFloat(10),crLINREC.getFloat(11),
                                    crLINREC.getFloat(12),crLINREC.getFloat(13),cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm,cPreparada);


                            Lista_traslin.add(oTrasLin);

                        }while(crLINREC.moveToNext());
                    }
                    crLINREC.close();

                }else {

                    // Detail branch with the same column positions as the synchronous detail
                    // query; 24 is fcArtTipArt.
                    if (plSinPreparar) {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                                "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt  FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                " WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '0' ";
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                        }
                    } else {
                        if (plPreparadas) {
                            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                                    "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt  FROM " +
                                    "(Articulos as A INNER JOIN Traslin as B " +
                                    "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                    " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                    " WHERE fiTralNum = " + piShRecarga + "  AND TRIM(B.fcTralPreparada) = '1' ";
                            if ( plPeso ){
                                cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2'";
                            }
                        } else {

                            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                                    "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan,B.fdTralUnd," +
                                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img, A.fiArtFam, A.fiArtDiv, A.fcArtTipArt  FROM " +
                                    "(Articulos as A INNER JOIN Traslin as B " +
                                    "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                    " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                    " WHERE fiTralNum = " + piShRecarga;
                            if ( plPeso ){
                                cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                            }

                        }
                    }

                    cQuery=cQuery+cOrden;
                    crLINREC = db.rawQuery(cQuery,null);

                    Lista_traslin.clear();
                    if (crLINREC.moveToFirst()) {
                        do {
                            String cTrz="0";
                            String cDesArt = crLINREC.getString(0);
                            String cResArt = "";

                            String cNomAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                            String cNomBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                            String cNomLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                            String cNomCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                            String cNomCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                            //Trazabilidad MASIII
                            if ( !pcShTipoTRZ.trim().equals("0") ) {
                                if (crLINREC.getString(2).trim().equals("1")) {
                                    cTrz = "1";
                                    String cLote="";
                                    int iNumLotes=0;
                                    cQuery = "SELECT fcTrzlLote FROM TrasLinTRZ " +
                                            "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " " +
                                            "AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);

                                    Cursor rdr = db.rawQuery(cQuery, null);
                                    if (rdr.moveToFirst()) {
                                        do {
                                            cLote = rdr.getString(0);
                                            iNumLotes++;
                                        } while (rdr.moveToNext());
                                    }
                                    rdr.close();

                                    // A single lot shows its trimmed code, several show "MAS",
                                    // none leaves "1".
                                    if ( iNumLotes == 1 ) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }
                                }
                            }

                            oTrasLin=new TrasLin(piShRecarga,crLINREC.getInt(4),crLINREC.getString(5),crLINREC.getInt(6),cDesArt,
                                    cResArt,crLINREC.getString(7),
                                    crLINREC.getFloat(8),crLINREC.getFloat(9),crLINREC.getFloat(10),piShDeciCan,
                                    crLINREC.getString(21), cTrz,crLINREC.getFloat(11),crLINREC.getFloat(12),crLINREC.getFloat(13),
                                    crLINREC.getFloat(14),crLINREC.getFloat(15),cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm);


                            Lista_traslin.add(oTrasLin);

                            if ( crLINREC.getString(24).trim().equals("2") && plTodas ) {
                                plHayPeso = true ;
                            }

                        }while(crLINREC.moveToNext());
                    }
                    crLINREC.close();


                }

                return null;
            }  catch  (final Exception ex)   {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), ex.getMessage(),Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }

        }

        /**
         * Sets the bar value directly on the shared dialog.
         */
        private void publishProgress(int progreso){
            dialog.setProgress(progreso);
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            // The dialog is closed before the list is rebuilt on the UI thread.
            dialog.dismiss();

            boolean lTodas=plTodas;

            // Colour code 0 for all lines, 1 prepared, 2 unprepared; the unprepared flag is
            // checked last.
            int iColor=0 ;
            if (plPreparadas){ iColor=1 ;  }
            if (plSinPreparar){ iColor=2 ; }
            adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, iColor, plSimple  );
            lvLinRec.setAdapter(adapter);

            if ( plHayPeso ) {
                chkPeso.setVisibility(View.VISIBLE);
            }else{
                chkPeso.setVisibility(View.GONE);
            }


            lvLinRec.setSelectionFromTop(piPosition, piOffset);
            // Same long-press behaviour as in CargaLineasRecarga: saves scroll and line, then
            // applies the licence gate before DialogAnu.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress = LinRec.getPress(position);
                    if ( pcShLicencia.trim().equals("DRT")) {
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA","Para modificar introduzca la clave",true,4);
                        if (plResul) {DialogAnu();}
                    }else {
                        DialogAnu();
                    }

                    return true;
                }
            });

            // Establecemos el evento onClick para cada elemento de la lista.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    if ( ! plResum ) {
                        piPosition = position;

                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                        piLinea = LinRec.getLinea(position);
                        pcArticulo = LinRec.getArticulo(position);
                        piPress = LinRec.getPress(position);

                        mllamar.ModificaLin(piShRecarga, piLinea);
                    }else{
                        Aviso("Desglosar lineas para modificar");
                    }
                }
            });
            OcultaTeclado();
        }
    }

    /**
     * Search loader: like CargarLineasRecarga, but every query also requires the description or
     * code to match pcTextBus, and the adapter is built in doInBackground and attached in
     * onPostExecute. No progress dialog is shown.
     */
    private class CargarLineasRecaBusqueda2 extends AsyncTask<String, Float, Integer> {
        @Override
        protected void onPreExecute() {
        }

        protected Integer doInBackground(String... params) {
            try {
                // Empty text becomes "%", so each pattern is "%%%" and the search keeps every row
                // with a non-null description or code.
                if (pcTextBus.trim().equals("")  ) {
                    pcTextBus="%";
                }
                // Patrones de busqueda para los LIKE (descripcion y codigo, en minusculas y mayusculas)
                String[] aBuscar = {
                        "%" + pcTextBus.toLowerCase() + "%",
                        "%" + pcTextBus.toUpperCase() + "%",
                        "%" + pcTextBus.toLowerCase() + "%",
                        "%" + pcTextBus.toUpperCase() + "%"};
                String cOrden="";
                if (piOrden == 1) {
                    cOrden = " ORDER BY A.fcArtCodigo, A.fiArtPrese " ;
                }else if (piOrden == 2 ) {
                    cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese " ;
                }else if (piOrden == 3 ) {
                    cOrden = " ORDER BY A.fiArtFam , A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese   " ;
                }else if (piOrden == 4 ) {
                    cOrden = " ORDER BY A.fiArtDiv , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese " ;
                }else if (piOrden == 5 ){
                    cOrden = " ORDER BY B.fiTralLin " ;
                }else if (piOrden == 6 ){
                    cOrden = " ORDER BY A.fiArtSecc  , A.fcArtDes , A.fcArtCodigo, A.fiArtPrese  " ;
                }else{
                    cOrden = " ORDER BY B.fiTralLin " ;
                }

                String cQuery="";

                // Summary search: only matching Traslin rows are passed to TmpW, and the read-back
                // from TmpW is filtered again with the same four patterns.
                if (plResum) {
                    gestorTMPW.Acerado();

                    // The summary search queries select only columns 0 to 11, without fcArtTipArt,
                    // so this path never changes plHayPeso.
                    if ( plSinPreparar ) {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                " WHERE fiTralNum = " + piShRecarga + " and" +
                                " ( " +
                                "  (LOWER(A.fcArtDes) like ?) or " +
                                "  (UPPER(A.fcArtDes) like ?) or " +
                                "  (LOWER(A.fcArtCodigo) like ?) or " +
                                "  (UPPER(A.fcArtCodigo) like ?) " +
                                ") AND TRIM(B.fcTralPreparada) = '0' ";
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        cQuery=cQuery+cOrden;

                    } else if (plPreparadas) {

                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                " WHERE fiTralNum = " + piShRecarga + " and" +
                                " ( " +
                                "  (LOWER(A.fcArtDes) like ?) or " +
                                "  (UPPER(A.fcArtDes) like ?) or " +
                                "  (LOWER(A.fcArtCodigo) like ?) or " +
                                "  (UPPER(A.fcArtCodigo) like ?) " +
                                ") " +
                                " AND TRIM(B.fcTralPreparada) = '1' ";
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        cQuery=cQuery+cOrden;

                    } else {

                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd,C.fcArtImgFich as Img FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                                " WHERE fiTralNum = " + piShRecarga + " and" +
                                " ( " +
                                "  (LOWER(A.fcArtDes) like ?) or " +
                                "  (UPPER(A.fcArtDes) like ?) or " +
                                "  (LOWER(A.fcArtCodigo) like ?) or " +
                                "  (UPPER(A.fcArtCodigo) like ?) " +
                                ") " ;

                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        cQuery=cQuery+cOrden;
                    }

                    // aBuscar must keep exactly as many entries as the query has placeholders,
                    // four here.
                    Cursor rdr=db.rawQuery(cQuery, aBuscar);

                    try{
                        if (rdr.moveToFirst()) {
                            do	{
                                String cArticulo=rdr.getString(5);
                                int iPress=rdr.getInt(6);

                                int id=gestorTMPW.siguienteID();
                                float  dCan=rdr.getFloat(9);
                                int iUnd=(int)rdr.getFloat(10);
                                gestorTMPW.ActuW(id,cArticulo,iPress,"AcumRecarga",dCan,
                                        0.0f, 0,0,
                                        0,rdr.getString(7),1f,iUnd,0f,
                                        rdr.getFloat(8),0f);


                            }while(rdr.moveToNext());
                        }
                        rdr.close();
                    }	catch (Exception ignored)	{ rdr.close(); }

                    // Read-back column positions match the unfiltered summary: 3 code, 4
                    // presentation, 8 fiWUnd, 14 to 18 agrupación codes, 19 image.
                    cQuery =( "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcWCod, B.fiWPrese," +
                            "B.fcWTip, B.fdWUndLog, B.fdWCanVen, B.fiWUnd," +
                            "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                            "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img FROM " +
                            "(Articulos as A INNER JOIN TmpW as B " +
                            "On A.fcArtCodigo = B.fcWCod AND A.fiArtPrese = B.fiWPrese) " +
                            "LEFT OUTER JOIN ARTIMG AS C ON B.fcWCod = C.fcArtImgCod AND B.fiWPrese = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                            " WHERE ( " +
                            "  (LOWER(A.fcArtDes) like ?) or " +
                            "  (UPPER(A.fcArtDes) like ?) or " +
                            "  (LOWER(A.fcArtCodigo) like ?) or " +
                            "  (UPPER(A.fcArtCodigo) like ?) " +
                            ") ORDER BY B.fiTmpW_Ind " );
                    crLINREC=db.rawQuery(cQuery,aBuscar);

                    Lista_traslin.clear();
                    if (crLINREC.moveToFirst()) {
                        do {
                            String cTrz="0";
                            String cDesArt=crLINREC.getString(0);
                            String cResArt="";

                            String cArticulo=crLINREC.getString(3);
                            int iPress=crLINREC.getInt(4);
                            float dUnd=(float)crLINREC.getInt(8);

                            String cNomAlm = NombreAgru(crLINREC.getInt(14), piAgAlm, "Und.Alm");
                            String cNomBas = NombreAgru(crLINREC.getInt(15), piAgBas, "Und.Bas");
                            String cNomLog = NombreAgru(crLINREC.getInt(16), piAgLog, "Und.Log");
                            String cNomCom = NombreAgru(crLINREC.getInt(17), piAgCom, "Und.Com");
                            String cNomCsm = NombreAgru(crLINREC.getInt(18), piAgCsm, "Und.Csm");
                            //Trazabilidad MASIII
                            if ( !pcShTipoTRZ.trim().equals("0") ) {
                                if (crLINREC.getString(2).trim().equals("1")) {

                                    cTrz = "1";
                                    String cLote="";
                                    gestorIMP.Acera();

                                    // Unlike the unfiltered loaders, this lot lookup covers every
                                    // line of the article and presentation whatever the
                                    // preparation filter.
                                    String   cComm1 = ("SELECT fiTralLin FROM TrasLin " +
                                            "WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", piShRecarga) + " " +
                                            "AND TrasLin.fcTralArti = ? " +
                                            "AND TrasLin.fiTralPress  = " + iPress);


                                    Cursor rdr1 = db.rawQuery(cComm1, new String[]{cArticulo});
                                    try {

                                        if (rdr1.moveToFirst()) {
                                            do {
                                                int iLin = rdr1.getInt(0);
                                                String cQry = "SELECT fcTrzlLote FROM TrasLinTRZ " +
                                                        "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " " +
                                                        "AND TrasLinTRZ.fiTrzlLin = " + iLin;

                                                Cursor rdr2 = db.rawQuery(cQry, null);
                                                if (rdr2.moveToFirst()) {
                                                    do {
                                                        cLote = rdr2.getString(0);
                                                        gestorIMP.GrabaLote(cLote);
                                                    } while (rdr2.moveToNext());
                                                }
                                                rdr2.close();
                                            } while (rdr1.moveToNext());
                                        }
                                        rdr1.close();

                                    }catch(Exception e){rdr1.close();}

                                    int iNumLotes=gestorIMP.CuentaLotes();
                                    if ( iNumLotes == 1 ) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }

                                }
                            }

                            // Built with the constructor that takes no cPreparada argument.
                            oTrasLin=new TrasLin(piShRecarga,0,crLINREC.getString(3),crLINREC.getInt(4),cDesArt,
                                    cResArt,crLINREC.getString(5),
                                    crLINREC.getFloat(6),crLINREC.getFloat(7),dUnd,piShDeciCan,
                                    crLINREC.getString(19),cTrz,crLINREC.getFloat(9),crLINREC.getFloat(10),crLINREC.getFloat(11),
                                    crLINREC.getFloat(12),crLINREC.getFloat(13),cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm);


                            Lista_traslin.add(oTrasLin);

                        }while(crLINREC.moveToNext());
                    }
                    crLINREC.close();


                    // Colour code 0 all, 1 prepared, 2 unprepared; the last true flag wins.
                    int iColor = 0;
                    if (plTodas) {
                        iColor = 0;
                    }
                    if (plPreparadas) {
                        iColor = 1 ;
                    }
                    if (plSinPreparar) {
                        iColor = 2 ;
                    }

                    // Only built here; lvLinRec.setAdapter must run on the UI thread, which
                    // onPostExecute does.
                    adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, iColor, plSimple  );

                }else {


                    // Detail search: same column positions 0 to 21 as the unfiltered detail query,
                    // but without fcArtTipArt, so plHayPeso is not updated here.
                    if (plSinPreparar) {
                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img  FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                " WHERE fiTralNum = " + piShRecarga + " and" +
                                " ( " +
                                "  (LOWER(A.fcArtDes) like ?) or " +
                                "  (UPPER(A.fcArtDes) like ?) or " +
                                "  (LOWER(A.fcArtCodigo) like ?) or " +
                                "  (UPPER(A.fcArtCodigo) like ?) " +
                                ") AND TRIM(B.fcTralPreparada) = '0' ";
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        cQuery=cQuery+cOrden;

                    } else if (plPreparadas) {

                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img  FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                " WHERE fiTralNum = " + piShRecarga + " and" +
                                " ( " +
                                "  (LOWER(A.fcArtDes) like ?) or " +
                                "  (UPPER(A.fcArtDes) like ?) or " +
                                "  (LOWER(A.fcArtCodigo) like ?) or " +
                                "  (UPPER(A.fcArtCodigo) like ?) " +
                                ") " +
                                " AND TRIM(B.fcTralPreparada) = '1' ";
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        cQuery=cQuery+cOrden;

                    } else {

                        cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " +
                                "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, " +
                                "B.fdTralCan,B.fdTralUnd," +
                                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img  FROM " +
                                "(Articulos as A INNER JOIN Traslin as B " +
                                "On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)" +
                                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                                " WHERE fiTralNum = " + piShRecarga + " and" +
                                " ( " +
                                "  (LOWER(A.fcArtDes) like ?) or " +
                                "  (UPPER(A.fcArtDes) like ?) or " +
                                "  (LOWER(A.fcArtCodigo) like ?) or " +
                                "  (UPPER(A.fcArtCodigo) like ?) " +
                                ") " ;
                        if ( plPeso ){
                            cQuery=cQuery+" AND TRIM(A.fcArtTipArt) = '2' ";
                        }
                        cQuery=cQuery+cOrden;
                    }

                    crLINREC=db.rawQuery(cQuery,aBuscar);

                    Lista_traslin.clear();
                    if (crLINREC.moveToFirst()) {
                        do {
                            String cTrz="0";
                            String cDesArt = crLINREC.getString(0);
                            String cResArt = "";

                            String cNomAlm = NombreAgru(crLINREC.getInt(16), piAgAlm, "Und.Alm");
                            String cNomBas = NombreAgru(crLINREC.getInt(17), piAgBas, "Und.Bas");
                            String cNomLog = NombreAgru(crLINREC.getInt(18), piAgLog, "Und.Log");
                            String cNomCom = NombreAgru(crLINREC.getInt(19), piAgCom, "Und.Com");
                            String cNomCsm = NombreAgru(crLINREC.getInt(20), piAgCsm, "Und.Csm");

                            //Trazabilidad MASIII
                            if ( !pcShTipoTRZ.trim().equals("0") ) {
                                if (crLINREC.getString(2).trim().equals("1")) {
                                    cTrz = "1";
                                    String cLote="";
                                    int iNumLotes=0;
                                    // Counts the lots of this single line: one gives "LOTE(code)",
                                    // more than one "MAS", none "1".
                                    cQuery = "SELECT fcTrzlLote FROM TrasLinTRZ " +
                                            "WHERE TrasLinTRZ.fiTrzlCod = " + piShRecarga + " " +
                                            "AND TrasLinTRZ.fiTrzlLin = " + crLINREC.getInt(4);

                                    Cursor rdr = db.rawQuery(cQuery, null);
                                    if (rdr.moveToFirst()) {
                                        do {
                                            cLote = rdr.getString(0);
                                            iNumLotes++;
                                        } while (rdr.moveToNext());
                                    }
                                    rdr.close();

                                    if ( iNumLotes == 1 ) {
                                        cTrz = "LOTE(" + cLote.trim() + ")";
                                    } else if (iNumLotes != 0) {
                                        cTrz = "MAS";
                                    }
                                }

                            }


                            oTrasLin=new TrasLin(piShRecarga,crLINREC.getInt(4),crLINREC.getString(5),crLINREC.getInt(6),cDesArt,
                                    cResArt,crLINREC.getString(7),
                                    crLINREC.getFloat(8),crLINREC.getFloat(9),crLINREC.getFloat(10),piShDeciCan,
                                    crLINREC.getString(21), cTrz,crLINREC.getFloat(11),crLINREC.getFloat(12),crLINREC.getFloat(13),
                                    crLINREC.getFloat(14),crLINREC.getFloat(15),cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm);

                            Lista_traslin.add(oTrasLin);

                        }while(crLINREC.moveToNext());
                    }
                    crLINREC.close();

                    int iColor = 0;
                    if (plTodas) {
                        iColor = 0;
                    }
                    if (plPreparadas) {
                        iColor = 1 ;
                    }
                    if (plSinPreparar) {
                        iColor = 2 ;
                    }


                    // Same deferred attach as in the summary branch.
                    adapter = new LinRecaListAdapter(getActivity(), Lista_traslin, iColor, plSimple  );
                }
                return null;
            }  catch  (final Exception ex)   {
                // The toast is posted to the UI thread; adapter may still hold the result of an
                // earlier search.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), ex.getMessage(),Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }

        private void publishProgress(int progreso){}

        @Override
        protected void onPostExecute(Integer bytes) {
            // Attaches the adapter prepared in doInBackground and reapplies the saved scroll
            // position.
            lvLinRec.setAdapter(adapter);

            lvLinRec.setSelectionFromTop(piPosition, piOffset);

            if ( plHayPeso ) {
                chkPeso.setVisibility(View.VISIBLE);
            }else{
                chkPeso.setVisibility(View.GONE);
            }

            // Same long-press gate and capture of scroll, line, article and presentation as the
            // other loaders.
            lvLinRec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                    piPosition = lvLinRec.getFirstVisiblePosition();
                    View v = lvLinRec.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();
                    LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                    piLinea = LinRec.getLinea(position);
                    pcArticulo = LinRec.getArticulo(position);
                    piPress = LinRec.getPress(position);

                    if ( pcShLicencia.trim().equals("DRT")) {
                        DialogoMODF("Modificacion","MODIFICACION NO PERMITIDA","Para modificar introduzca la clave",true,4);
                        if (plResul) { DialogAnu(); }
                    }else {
                        DialogAnu();
                    }

                    return true;
                }
            });

            // Establecemos el evento onClick para cada elemento de la lista.
            lvLinRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    if ( ! plResum ) {
                        piPosition = position;

                        View v = lvLinRec.getChildAt(0);
                        piOffset = (v == null) ? 0 : v.getTop();

                        LinRecaListAdapter LinRec = (LinRecaListAdapter) parent.getAdapter();
                        piLinea = LinRec.getLinea(position);
                        pcArticulo = LinRec.getArticulo(position);
                        piPress = LinRec.getPress(position);


                            mllamar.ModificaLin(piShRecarga, piLinea);
                    }else{
                        Aviso("Desglosar lineas para modificar");
                    }
                }
            });
        }
    }

    /**
     * Builds a five-character key from today's date formatted dd/MM/yyyy in the default locale,
     * taking characters at indexes 1, 0, 3, 8 and 4: second day digit, first day digit, first
     * month digit, third year digit, second month digit. It changes each day and is computed once
     * per view.
     */
    private void ClaveFecha() {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String cFecha=sdf.format(new Date());
            pcPASS=(cFecha.substring(1,2)+cFecha.substring(0,1)+cFecha.substring(3,4)+cFecha.substring(8,9)+cFecha.substring(4,5));
        }

    /**
     * Shows a titled message dialog. With lYesNo true it shows Sí and No and blocks the caller in
     * a nested Looper.loop until one is pressed, leaving the answer in plResul; with lYesNo false
     * it shows only Aceptar and returns at once. Type 4 also shows a key field and keeps Sí hidden
     * until a matching key is typed.
     */
    public void DialogoMODF(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, int iTipo)  {
            // Only one such dialog exists at a time; an earlier one is closed first.
            if ( customDialog2 != null ) { customDialog2.dismiss(); }
            try {

                if ( lYesNo) {
                    // The handler is bound to the calling thread's looper and its callback throws.
                    // When Sí or No posts a message, the exception leaves Looper.loop below, is
                    // caught there, and DialogoMODF returns, which is what makes the dialog modal.
                    handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            throw new RuntimeException();
                        }
                    });
                }


                customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog2.setCancelable(false);
                customDialog2.setContentView(R.layout.dialogo_comun);

                TextView tvTitu =customDialog2.findViewById(R.id.tvTitulo);
                tvTitu.setText(cTitu);

                TextView tvMensa =customDialog2.findViewById(R.id.tvMsj1);
                tvMensa.setText(cMensaje);

                TextView tvMensa2 =customDialog2.findViewById(R.id.tvMsj2);
                tvMensa2.setText(cMensaje2);

                LinearLayout lybtYN=customDialog2.findViewById(R.id.lyBtYN);
                LinearLayout lybtAcep=customDialog2.findViewById(R.id.lyBtAcep);
                LinearLayout lyClave=customDialog2.findViewById(R.id.lyClave);
                final EditText etClave=customDialog2.findViewById(R.id.etClave);


                tvMensa.setText(cMensaje);
                if ( ! lYesNo) {
                    lybtYN.setVisibility(View.GONE);
                    lybtAcep.setVisibility(View.VISIBLE);
                }else{
                    lybtYN.setVisibility(View.VISIBLE);
                    lybtAcep.setVisibility(View.GONE);
                }

                //Si es tipo=4 la clave se vera en ambos casos
                if ( iTipo == 4 ) {
                    Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
                    btSi.setVisibility(View.GONE);
                    lyClave.setVisibility(View.VISIBLE);
                }else {
                    Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
                    btSi.setVisibility(View.VISIBLE);
                }
                etClave.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The expected key is the first five characters of oGeneral's getcVar2, or
                        // the date key when oGeneral is null or that value is blank; the fixed
                        // master key constant is also accepted. Example: getcVar2 "ABCDEFG" gives
                        // "ABCDE". Sí is visible only while the trimmed input equals one of these.
                        String cValor=etClave.getText().toString();
                        String cPass ;
                        if ( oGeneral == null ) {
                            cPass= pcPASS;
                        }else{
                            cPass = oGeneral.getcVar2();
                            if (cPass.length() > 5) {
                                cPass = cPass.substring(0,5);
                            }
                            if ( cPass.trim().equals("") ) {
                                cPass= pcPASS;
                            }
                        }

                        if (cValor.trim().equals(cPass) || cValor.trim().equals("<CLAVE_MAESTRA>")) {
                            Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
                            btSi.setVisibility(View.VISIBLE);
                        }else{
                            Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
                            btSi.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });

                        Button btNo=(Button)customDialog2.findViewById(R.id.btNo);
                        btNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // plResul is set before the message is posted, so the caller reads
                                // the answer as soon as the nested loop ends.
                                plResul = false;
                                handler.sendMessage(handler.obtainMessage());
                                customDialog2.dismiss();
                            }
                        });

                Button btSi=(Button)customDialog2.findViewById(R.id.btSi);
                btSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A positive answer; in the long-press flow this lets DialogAnu open.
                        plResul = true;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    }
                });

                Button btAcep=(Button)customDialog2.findViewById(R.id.btAceptar);
                btAcep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Aceptar only closes the dialog and does not touch plResul or the
                        // handler.
                        customDialog2.dismiss();
                    }
                });

                customDialog2.show();
                // The loop is entered after show() so the dialog is on screen while the caller
                // waits; the RuntimeException thrown by the handler is caught here.
                if ( lYesNo ) {
                    try {
                        Looper.loop();
                    } catch (RuntimeException e2) { customDialog2.dismiss();}
                }
            }catch (Exception e){
                customDialog2.dismiss();
            }
        }

    /**
     * Reads the preferences that shape this screen. The sort keys are checked in order RecCod,
     * RecFam, RecDiv, RecCar, RecDes, RecSec. RecCar defaults to true, so when the first three are
     * absent or false the result is 5, and 2 or 6 are only reached when RecCar is stored as false.
     * If every key is false piOrden keeps its current value, 0 on a new instance, which sorts by
     * fiTralLin.
     */
    private void leeParametros() {
            SharedPreferences prefe=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            plPreparaLin=prefe.getBoolean("LinNoTRZRec",false);
            plSimple=prefe.getBoolean("simple",false);
            pcShLicencia =prefe.getString("licencia","");

            if (prefe.getBoolean("RecCod",false)) {
                piOrden=1;
            }else if (prefe.getBoolean("RecFam",false)) {
                piOrden=3;
            }else if (prefe.getBoolean("RecDiv",false)) {
                piOrden=4;
            }else if (prefe.getBoolean("RecCar",true)) {
                piOrden=5;
            }else if (prefe.getBoolean("RecDes",true)) {
                piOrden=2;
            }else if (prefe.getBoolean("RecSec",true)) {
                piOrden=6;
            }



        }
}
