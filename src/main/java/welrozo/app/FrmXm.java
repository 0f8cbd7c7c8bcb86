/*
 * Validates the pending lines of an order, or of a recarga (the TrasLin rows whose fiTralNum
 * equals piShRecarga), against what the user scans or taps. Pending lines come from TmpXma and,
 * depending on preferences, from TmpXma2, joined with Articulos and shown in a ListView through
 * LinXmAdapter over the shared lista_xma. Scans typed into etEAN are resolved through CODBARR or
 * handed to DialogoEAN, DialogoBarras and DialogoTRZ, whose callbacks on this fragment adjust
 * quantities, write lot rows into TmpXml and drop finished rows. newInstance must run first
 * because it fills the static order key, and onCreateView then opens the database, reads
 * preferences, builds the gestores and loads the list, in that order. When a handler finds the
 * list empty it calls Salida, which closes the database and finishes the activity with a result
 * string.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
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

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LinXmAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTmpXma;
import welrozo.bbdd.GestorTmpXml;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.bbdd.GestorTrasLinTRZ;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpByRef;
import welrozo.beans.TmpONE;
import welrozo.beans.TmpXma;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.DialogoTRZ;

/**
 * Acts as the listener for four dialogs: the two-argument setOnSubmitListener takes the DialogoTRZ
 * result and dismisses TRZDialogo, the three-argument one takes the DialogoEAN result and
 * dismisses EANDialogo, setDevolver takes the DialogoBarras choice, and setOnFINSubmitListener
 * receives the DialogoClave confirmation.
 */
public class FrmXm extends Fragment implements DialogoTRZ.onSubmitListener,welrozo.uti.DialogoEAN.onSubmitListener ,DialogoBarras.onSubmitListener,DialogoClave.onSubmitListener  {

    //region Variables
    public String pcAgruBarras;
    /**
     * Single writable database opened in AbrirBD; every gestor built in CargaGestores and every
     * dialog receives this same handle, and Salida closes it, so nothing may query it after Salida
     * runs.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorArt gestorART;
    private GestorAgente gestorAgente;
    private General oGeneral;
    private Agente oAgente;
    private Articulo oArticulo;
    private TmpXma oTmpXma;
    private TmpByRef oByRef;
    private GestorGeneral gestorGEN;
    private GestorTmpONE gestorONE;
    private GestorTmpXma gestorXMA;
    private GestorTmpXml gestorXML;
    private GestorTrasLIN gestorTRASLin;
    private GestorTrasLinTRZ gestorTRASLinTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    /**
     * Cursor field reused by CargaPendiente, CargaPendienteBus, CargaNOPendiente and the recarga
     * loaders; each one opens it and closes it at the end of a normal run, so it holds no result
     * between calls.
     */
    private Cursor crXM;

    /**
     * Pending quantity and units of the line being validated, taken from columns 4 and 3 of TmpXma
     * or TmpXma2, or from the tapped list row; DialogoTRZ compares the TmpONE sum against pdCanTOT
     * and passes both values to the dialog.
     */
    public float pdCanTOT,pdUndTOT;


    /**
     * Static, so the value from the latest newInstance call is shared by every instance of this
     * fragment; it is passed on to DialogoTRZ as pcUsuVAR.
     */
    private static String pcUsuVAR;
    private TmpONE oTmpONE;



    /**
     * Static order and recarga key filled by newInstance from the arguments Bundle. A piShRecarga
     * of 0, which is also the Bundle default for a missing key, selects order mode; any other
     * value selects recarga mode over the TrasLin rows with that fiTralNum. The remaining statics
     * select the PEDIDOSLIN lines read by GrabaNoPendiente.
     */
    private static int piShRecarga=0;
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static double pdShNumero;
    /**
     * Static, from the "SinPrepa" argument; it makes Salida return "PREPARADO" instead of "OK"
     * when the list empties. It is a different field from the instance flag plSinPreparar, which
     * records the filter buttons.
     */
    private static boolean plSinPeparar=false;

    private ListView lv1;
    /**
     * Every loader clears and refills this one list and wraps it in a new LinXmAdapter; the click
     * handlers and dialog callbacks remove rows from it and then call notifyDataSetChanged, so
     * list indices and adapter positions are the same numbers.
     */
    private final ArrayList<TmpXma> lista_xma = new ArrayList <>();
    public String pcResp,pcArticulo,pcDeciCan,pcDeciPre,pcObliTRZ,pcPideTRZ,pcTipoTRZ,pcUsuExiControl;
    LinXmAdapter adapter;

    public int piDeciCan,piPress;
    /**
     * Scroll position restored with setSelectionFromTop after each reload of the pending and
     * recarga lists.
     */
    public int piPosition=0;
    public int piOffset=0;
    /**
     * piOrden is set from the sort preferences in CargaParametros2; piOrdenRec, set in
     * leeParametros, picks the recarga ORDER BY: 1 by article code, 2 by fcArtDes, 3 by fiArtFam
     * and fiArtSubf, 4 by fiArtDiv, 6 by fiArtSecc, and 5 or any other value by fiXma_Ind in
     * CargaPendiente and fiTralLin in CargaRecarga.
     */
    public int piOrden;
    public int piOrdenRec;
    private String pcTituAnte;
    public final String pcWW="";
    /**
     * pcUltLote is cleared each time DialogoTRZ runs; plYaLoteAnt is set to false before every
     * list-driven opening of DialogoTRZ.
     */
    public String pcUltLote="";
    public boolean plYaLoteAnt=false;
    public boolean plBarras;
    /**
     * plOrdTrz ("Ordtrz") sorts order-mode lists by family; plEANExce and plEANExceRec switch on
     * the excess check in order and recarga mode; plPulsaLV marks that DialogoTRZ was opened from
     * a list tap and is cleared when it returns; plPreparaREC routes every reload to the TmpXma2
     * recarga list.
     */
    public boolean plOrdTrz,plEANExce,plEANExceRec,plPulsaLV=false,plPreparaREC=false;
    /**
     * plLinSinTRZ and plLinSinTRZRec ("LinNoTRZ", "LinNoTRZRec") add the TmpXma2 lines to the list
     * in order and recarga mode; plPreparadas and plSinPreparar record which filter button was
     * pressed last and choose the adapter colour.
     */
    private boolean plLinSinTRZ,plLinSinTRZRec;
    private boolean plPreparadas,plSinPreparar;

    /**
     * Error sound played with "Artículo inexistente", "Codigo no pendiente de validar" and
     * "Cantidad excedida"; created in onCreateView and released in onDestroyView.
     */
    private MediaPlayer Alarma;
    //endregion
    private EditText etEAN;
    private Button btCancelar,btRecupera,btnPreparadas,btnSinpreparar,btnPreparar;
    private CheckBox chkPeso;
    private TextView tvTitulo;
    private LinearLayout lyIni,lyIni2;

    //region EANDIALOGO
    public String pcPrese;
    /**
     * plTesteandoEAN is set while DialogoEAN or DialogoBarras is open; plResul holds the last
     * yes/no answer of DialogoAviso or AvisoYN; plTRZLista ("trzlista") lets taps and long taps
     * reopen DialogoTRZ for rows whose getSinTRZ is 1.
     */
    public boolean plTesteandoEAN,plResul,plTRZLista;

    private SearchView mSearchView;
    /**
     * Request codes for FrmMensaje: 1 follows a "RESTO" notice and its result removes the row at
     * the returned position; 2 follows an over-read notice and its result removes the row matching
     * the returned article and presentation.
     */
    private int piFrmMensajeMas=1,piFrmMensajeMenos=2;
    /**
     * handler is created by DialogoAviso for yes/no dialogs and is what ends its nested message
     * loop; customDialog is the dialog currently shown by DialogoAviso or AvisoPARA.
     */
    private Handler handler=null;
    private Dialog customDialog=null;
    /**
     * Blocks a second opening of DialogoTRZ from quick repeated taps; set by the tap that opens
     * the dialog and cleared when the dialog result arrives.
     */
    private boolean plYaListView=false;
    /**
     * plVerPreparadas marks the prepared view, which ignores taps and routes searches to
     * VerLinPreparadasBUS; plSimple goes to every adapter; plPeso (chkPeso) keeps only fcArtTipArt
     * '2'; plHaypeso shows chkPeso; plAutoSinTRZ ("chkAutoSinTRZ") enables one count per scan on
     * TmpXma2 lines and the Preparar button.
     */
    private boolean plVerPreparadas=false,plSimple=false,plPeso=false,plHaypeso=false,plAutoSinTRZ=false;
    //DIALOGOS
    DialogoTRZ TRZDialogo;
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;
    //endregion


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Frees the MediaPlayer together with the view; the null check covers views whose
        // onCreateView returned before MediaPlayer.create ran.
        if (this.Alarma != null) {
            this.Alarma.release();
            this.Alarma = null;
        }
        super.onDestroyView();
    }

    //region Constructores
    public FrmXm() {}
    /**
     * Stores the Bundle on the fragment and also copies its values into the static fields, so the
     * statics hold the latest call's values for every instance. Missing keys give the Bundle
     * defaults: 0, null or false.
     */
    public static FrmXm newInstance(Bundle arguments, int index)
    {
        FrmXm f = new FrmXm();
        if (arguments != null)
        {
            f.setArguments(arguments);
            pcUsuVAR=arguments.getString("UsuVar");
            piShRecarga = arguments.getInt("Recarga");
            pcShPedido = arguments.getString("Pedido");
            piShEjer = arguments.getInt("Ejercicio");
            pcShSerie = arguments.getString("Serie");
            piShCentro = arguments.getInt("Centro");
            pcShEmisor = arguments.getString("Terminal");
            // Read with getFloat and widened to double, so the sender must store "Numero" as a
            // float for it to arrive; the value goes straight into the fdNum filter of
            // GrabaNoPendiente.
            pdShNumero = arguments.getFloat("Numero");
            plSinPeparar= arguments.getBoolean("SinPrepa");
        }
        return f;
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is returned on every path, including the early returns after a
        // failed database open or a failed read of the general settings.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.pantalla_xm, container, false);
        // Needed for onCreateOptionsMenu to be called, which installs the search view.
        this.setHasOptionsMenu(true);
        try
        {
            this.lv1 = (ListView)rootView.findViewById(R.id.lvlineas);
            this.btCancelar = (Button)rootView.findViewById(R.id.btnSalir);
            this.btRecupera = (Button)rootView.findViewById(R.id.btnRecupera);
            // Hidden until TestRecupera checks gestorXML.HayCopia.
            this.btRecupera.setVisibility(View.GONE);

            this.etEAN = (EditText) rootView.findViewById(R.id.etEAN);
            this.tvTitulo = (TextView)rootView.findViewById(R.id.textView3);

            this.lyIni = (LinearLayout) rootView.findViewById(R.id.lyIni);
            this.lyIni2 = (LinearLayout) rootView.findViewById(R.id.lyIni2);

            this.btnPreparadas= (Button)rootView.findViewById(R.id.btnPreparadas);
            this.btnSinpreparar= (Button)rootView.findViewById(R.id.btnSinPreparar);

            this.btnPreparar= (Button)rootView.findViewById(R.id.btnPreparar);

            this.chkPeso= (CheckBox)rootView.findViewById(R.id.chkPeso);


            // Order matters: the database must be open before CargaGestores hands it to each
            // gestor, and the preferences from leeParametros and CargaParametros2 must be set
            // before any list is loaded.
            if (!this.AbrirBD())
            {
                this.Aviso("No existe BD");
                return rootView;
            }
            this.leeParametros();
            this.CargaGestores();
            this.CargaParametros2();
            if (!this.CargaGenerales()) {
                this.Aviso("Error Cargando gestores");
                return rootView;
            }

            try
            {

                if (this.plAutoSinTRZ)
                    this.btnPreparar.setVisibility(View.VISIBLE);
                else
                    this.btnPreparar.setVisibility(View.GONE);

                // Created before eventos so the handlers attached there can play it.
                this.Alarma = MediaPlayer.create(this.getActivity(), R.raw.error);
                // Formats the decimal counts with at least one digit, so 2 becomes "2".
                this.pcDeciCan = String.format(Locale.getDefault(),"%01d",oGeneral.getDeciCan());
                this.pcDeciPre = String.format(Locale.getDefault(),"%01d",oGeneral.getDeciPre());

                // Takes the single character at index 12 of getFun(); a shorter string throws and
                // lands in the catch below, which toasts "cargando parametros" and skips the list
                // load.
                this.pcTipoTRZ=oGeneral.getFun().substring(12,13);
                this.pcObliTRZ=oGeneral.getTrzObli();

                this.pcPideTRZ=oGeneral.getTrzPedi();
                this.piDeciCan=oGeneral.getDeciCan();

                // Handlers are attached before any list load so the first list shown already
                // reacts to taps and scans.
                this.eventos();
                // Order mode with extra lines: GrabaNoPendiente first rebuilds TmpXma2 from
                // PEDIDOSLIN, then CargaPendiente loads TmpXma and appends TmpXma2 through
                // CargaNOPendiente; lyIni2 is hidden here.
                if (this.plLinSinTRZ && piShRecarga==0) {
                    this.tvTitulo.setText("Lineas pendientes de preparar");

                    this.lyIni2.setVisibility(View.GONE);
                    this.GrabaNoPendiente();
                    this.CargaPendiente();
                }
                else
                {
                    // Recarga mode with extra lines: CargaRecarga rebuilds TmpXma2 from the
                    // unprepared TRASLIN lines, CargaListadoRecargas shows only that table, and
                    // plPreparaREC makes every later reload use the recarga list; lyIni is hidden
                    // and lyIni2 shown.
                    if (this.plLinSinTRZRec && piShRecarga!=0) {
                        this.tvTitulo.setText("Lineas pendientes de preparar");
                        this.CargaRecarga();

                        this.CargaListadoRecargas();
                        this.plPreparaREC=true;

                        this.lyIni.setVisibility(View.GONE);
                        this.lyIni2.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        // Plain mode: only the TmpXma lines are listed.
                        this.lyIni2.setVisibility(View.GONE);
                        this.CargaPendiente();
                    }
                }
                // CargaAgente must come before the substring below and before any dialog opens,
                // since both read oAgente.getVAR().
                this.TestRecupera();
                this.CargaAgente();
                // Character at index 27 of the agent's VAR string, forwarded to DialogoTRZ and
                // DialogoEAN.
                pcUsuExiControl=oAgente.getVAR().substring(27,28);
                // Clears and focuses the scan field so the next scanner input lands there.
                this.etEAN.setText("");
                this.etEAN.requestFocus();
            }
            catch (Exception e)
            {
                Toast t1 = Toast.makeText(this.getActivity(), "cargando parametros " + e.getMessage(), Toast.LENGTH_LONG);
                t1.show();
            }

            // In auto mode with nothing listed, TmpXma2 is emptied and the screen is closed. With
            // an empty list iTOt is -1, the loop does not run and the size check goes straight to
            // Salida.
            if (this.plAutoSinTRZ && this.lista_xma.size()==0) {
                try
                {
                    // A null where clause makes SQLiteDatabase.delete remove every row of TmpXma2.
                    this.db.delete("TmpXma2", null, null);
                    int iTOt = this.lista_xma.size()-1;
                    for (int s=iTOt;s>=0;s--) {
                        if (this.adapter.getSinTRZ(s)==0) {
                            this.lista_xma.remove(s);
                        }
                    }
                    if (this.lista_xma.size() > 0)
                        this.adapter.notifyDataSetChanged();
                    else {
                        // The static plSinPeparar chooses the result string handed back by Salida.
                        if (this.plSinPeparar)
                            this.Salida("PREPARADO");
                        else
                            this.Salida("OK");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "onCreateView() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String cCodArt;
        int iPres;
        int iPosicion;
        // Return from FrmMensaje: both request codes call gestorXMA.BorrarNOpendientes for the
        // returned article and presentation, drop the row from the list and call Salida when the
        // list is left empty.
        if (requestCode==this.piFrmMensajeMas)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                cCodArt=data.getStringExtra("Codigo");
                iPres=data.getIntExtra("Press",0);
                iPosicion=data.getIntExtra("posicion",0);
                this.gestorXMA.BorrarNOpendientes(cCodArt,iPres);
                // Request 1 takes the "posicion" extra as the list index, so the list must keep
                // its order between startActivityForResult and this result; a missing extra gives
                // index 0.
                this.lista_xma.remove(iPosicion);
                if (this.lista_xma.size() > 0)
                    this.adapter.notifyDataSetChanged();
                else
                {
                    if (this.plSinPeparar)
                        this.Salida("PREPARADO");
                    else
                        this.Salida("OK");
                }
            }
        }
        if (requestCode==this.piFrmMensajeMenos)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                cCodArt=data.getStringExtra("Codigo");
                iPres=data.getIntExtra("Press",0);
                this.gestorXMA.BorrarNOpendientes(cCodArt,iPres);
                // Request 2 finds the row by trimmed article code and presentation rather than by
                // position.
                for (int i=0;i<this.lista_xma.size();i++)
                {
                    String cCodArt1=this.adapter.getArticulo(i);
                    int iPress=this.adapter.getPress(i);
                    if (cCodArt.trim().equals(cCodArt1.trim()) && iPres==iPress)
                    {
                        this.lista_xma.remove(i);
                        if (this.lista_xma.size() > 0)
                            this.adapter.notifyDataSetChanged();
                        else
                        {
                            if (this.plSinPeparar)
                                this.Salida("PREPARADO");
                            else
                                this.Salida("OK");
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    //region Eventos
    public void eventos() {

        try
        {
            // Taps are ignored in the prepared view. Rows whose getSinTRZ is 1 open DialogoTRZ for
            // that line; rows whose getSinTRZ is 0 are confirmed at once unless plAutoSinTRZ is
            // on, in which case the long tap does it instead.
            this.lv1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!plVerPreparadas) {
                        LinXmAdapter adap = (LinXmAdapter) parent.getAdapter();
                        if (adap.getSinTRZ(position)==1) {
                            // First tap with plTRZLista off: loads the tapped row into pcArticulo,
                            // piPress, pdCanTOT and pdUndTOT, calls gestorONE.Acerado and opens
                            // DialogoTRZ; plYaListView stops a second opening until the dialog
                            // result clears it.
                            if (!FrmXm.this.plYaListView && !plTRZLista) {
                                FrmXm.this.plYaListView = true;
                                FrmXm.this.pcArticulo = adap.getArticulo(position);
                                FrmXm.this.piPress = adap.getPress(position);
                                FrmXm.this.pdCanTOT = adap.getCan(position);
                                FrmXm.this.pdUndTOT = adap.getUnd(position);
                                FrmXm.this.gestorONE.Acerado();
                                FrmXm.this.plYaLoteAnt = false;
                                if (FrmXm.this.TRZDialogo == null)
                                    FrmXm.this.DialogoTRZ();
                            } else {
                                // With plTRZLista on, every tap reloads the row and sets plPulsaLV
                                // so DialogoTRZ knows it was opened from the list; when plTRZLista
                                // is off and plYaListView is already set, the tap only clears
                                // plYaListView.
                                if (plTRZLista) {
                                    FrmXm.this.pcArticulo = adap.getArticulo(position);
                                    FrmXm.this.piPress = adap.getPress(position);
                                    FrmXm.this.pdCanTOT = adap.getCan(position);
                                    FrmXm.this.pdUndTOT = adap.getUnd(position);
                                    FrmXm.this.gestorONE.Acerado();
                                    FrmXm.this.plYaLoteAnt = false;

                                    FrmXm.this.plPulsaLV = true;
                                    if (FrmXm.this.TRZDialogo == null)
                                        FrmXm.this.DialogoTRZ();
                                }
                                FrmXm.this.plYaListView = false;
                            }
                        }
                        else {
                            if (adap.getSinTRZ(position)==0) {
                                if (!plAutoSinTRZ) {
                                    // Confirms the row directly: gestorXMA.BorrarNOpendientes for
                                    // its article and presentation, then gestorTRASLin.Preparar
                                    // with piShRecarga and the row's getNumLin, then the row is
                                    // dropped from the list.
                                    FrmXm.this.gestorXMA.BorrarNOpendientes(adap.getArticulo(position),adap.getPress(position));
                                    FrmXm.this.gestorTRASLin.Preparar(piShRecarga, adap.getNumLin(position));
                                    FrmXm.this.lista_xma.remove(position);
                                    if (FrmXm.this.lista_xma.size() > 0)
                                        FrmXm.this.adapter.notifyDataSetChanged();
                                    else {
                                        if (plSinPeparar)
                                            Salida("PREPARADO");
                                        else
                                            Salida("OK");
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // With plTRZLista on, a long tap on a row whose getSinTRZ is 1 opens DialogoTRZ; with
            // plAutoSinTRZ on, a long tap on a row whose getSinTRZ is 0 confirms it. Only the
            // confirmation returns true and consumes the event; every other case returns false.
            this.lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!plVerPreparadas) {
                        LinXmAdapter adap = (LinXmAdapter) parent.getAdapter();
                        if (plTRZLista && adap.getSinTRZ(position)==1) {
                            FrmXm.this.pcArticulo = adap.getArticulo(position);
                            FrmXm.this.piPress = adap.getPress(position);
                            FrmXm.this.pdCanTOT = adap.getCan(position);
                            FrmXm.this.pdUndTOT = adap.getUnd(position);
                            FrmXm.this.gestorONE.Acerado();
                            FrmXm.this.plYaLoteAnt = false;

                            FrmXm.this.plPulsaLV = true;
                            if (FrmXm.this.TRZDialogo == null)
                                FrmXm.this.DialogoTRZ();
                        } else {
                            if (plAutoSinTRZ && adap.getSinTRZ(position)==0) {
                                FrmXm.this.gestorXMA.BorrarNOpendientes(adap.getArticulo(position),adap.getPress(position));
                                FrmXm.this.gestorTRASLin.Preparar(piShRecarga, adap.getNumLin(position));
                                FrmXm.this.lista_xma.remove(position);
                                if (FrmXm.this.lista_xma.size() > 0)
                                    FrmXm.this.adapter.notifyDataSetChanged();
                                else {
                                    if (plSinPeparar)
                                        Salida("PREPARADO");
                                    else
                                        Salida("OK");
                                }
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

            this.etEAN.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View arg0, int arg1, KeyEvent event)
                {

                    // Acts on the Enter key press with non-blank text; reads of 7 characters or
                    // fewer are discarded, longer ones go to LeidoScan, and in both cases Limpia
                    // clears the field. Returning true keeps Enter from reaching the EditText.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && arg1 == KeyEvent.KEYCODE_ENTER && !etEAN.getText().toString().trim().equals("") )
                    {
                        if (etEAN.getText().toString().trim().length() > 7 )
                            FrmXm.this.LeidoScan(FrmXm.this.etEAN.getText().toString().trim());
                        FrmXm.this.Limpia();
                        return true;
                    }
                    return false;
                }
            });

            this.btCancelar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Leaves the screen with result "INCOMPLETA", closing the database through
                    // Salida.
                    Salida("INCOMPLETA");
                }
            });

            this.btRecupera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Recupera();
                }
            });

            // Switches to the prepared view: this button gets the striped background, the other
            // the plain one, and the TrasLin lines already marked prepared are loaded.
            // plVerPreparadas is set after the load, so the load itself runs with the previous
            // value.
            this.btnPreparadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plPreparadas=true;
                    plSinPreparar=false;
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verderaya);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verde);
                    VerLinPreparadas();
                    plVerPreparadas=true;
                }
            });

            // Back to the pending view: restores the title held in pcTituAnte and reloads from
            // TmpXma2 in recarga mode or from TmpXma otherwise.
            this.btnSinpreparar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plPreparadas=false;
                    plSinPreparar=true;
                    btnPreparadas.setBackgroundResource(R.drawable.degradado_verde);
                    btnSinpreparar.setBackgroundResource(R.drawable.degradado_verderaya);
                    tvTitulo.setText(pcTituAnte);
                    plVerPreparadas=false;
                    if (plPreparaREC)
                        CargaListadoRecargas();
                    else
                        CargaPendiente();
                }
            });

            // Toggling the weight filter reloads whichever view is active so plPeso takes effect
            // at once.
            this.chkPeso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(
                        CompoundButton buttonView, boolean isChecked) {
                    if (chkPeso.isChecked())
                        plPeso=true;
                    else
                        plPeso=false;
                    if (plVerPreparadas)
                        VerLinPreparadas();
                    else {
                        if (plPreparaREC)
                            CargaListadoRecargas();
                        else
                            CargaPendiente();
                    }
                }
            });

            // The Preparar button is visible only in auto mode; it asks for a key through
            // DialogoClave before setOnFINSubmitListener removes the rows whose getSinTRZ is 0.
            this.btnPreparar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogoClave();
                }
            });
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "Eventos() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }
    //endregion

    //region Metodos
    //region Manejo del scanner
    public void Limpia()
    {
        // Calls gestorONE.Acerado, then empties and refocuses the scan field for the next read;
        // runs after every Enter handled in etEAN.
        try
        {
            this.gestorONE.Acerado();
            this.etEAN.setText("");
            this.etEAN.requestFocus();
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "Limpia() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }

    private void LeidoScan(String cLeido) {
        try
        {
            // Any scan first returns to the pending view by clicking btnSinpreparar, so the
            // lookups below act on the pending list.
            if (this.plVerPreparadas)
                this.btnSinpreparar.performClick();
            // Routes by length: more than 15 characters goes to DialogoEAN, exactly 8, 12, 13 or
            // 14 goes to LeeBarras, anything else only refocuses. A 13-character read is looked up
            // in CODBARR, while 10 or 15 characters are dropped.
            int iLargo = cLeido.length();
            if (iLargo > 15)
                this.DialogoEAN(cLeido);
            else {
                if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
                    this.LeeBarras(cLeido);
                } else {
                    this.etEAN.requestFocus();
                }
            }
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "LeidoScan() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }

    /**
     * Resolves a barcode to an article and presentation and starts its validation. One CODBARR hit
     * leads to the TmpXma line or, in auto mode, the TmpXma2 line; several hits hand over to
     * DialogoBarras; none plays the alarm.
     */
    private void LeeBarras(String cCodigo) {
        int iNum=0;
        String cArt = "";
        int iPress = 0;
        String cQuery;
        boolean lSinTrz =false;
        try
        {
            // Both are reset so that an empty pcArticulo after the lookups means the code is not
            // pending.
            this.pcAgruBarras="";
            this.pcArticulo="";
            // The scan is passed through MdShared.LPAD to width 15 before comparison, so fcBarrCod
            // must be stored in that same form to match.
            String cCodigo1 = MdShared.LPAD(cCodigo, 15);
            // El código leído se pasa como parámetro de la consulta
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor rdr = this.db.rawQuery(cQuery, new String[]{cCodigo1});
            if (rdr.moveToFirst())
            {
                // Columns 2, 3 and 4 of CODBARR give the article, presentation and grouping; with
                // several rows the last one is kept, but then only the count is used.
                do {

                    cArt=rdr.getString(2);
                    iPress=rdr.getInt(3);
                    this.pcAgruBarras=rdr.getString(4);
                    iNum++;
                } while(rdr.moveToNext());
            }
            rdr.close();
            if (iNum!=0)
            {
                // More than one row means the barcode is linked to several articles or
                // presentations, so the user picks one in DialogoBarras, which answers in
                // setDevolver.
                if (iNum>1)
                {
                    this.EligeDialogoBarras(cCodigo1);
                }
                else {
                    // leeArt loads oArticulo; the presentation is passed as a three-digit string,
                    // so 5 becomes "005".
                    if (leeArt(cArt,String.format(Locale.getDefault(),"%03d",iPress)))
                    {
                        cQuery="SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = '" + cArt+ "' AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(),"%03d",iPress);
                        rdr = db.rawQuery(cQuery, null);
                        // Columns 4 and 3 of TmpXma are the pending quantity and units; a row
                        // found here sends the line to DialogoTRZ.
                        if (rdr.moveToFirst())
                        {
                            do {
                                pcArticulo = cArt;
                                piPress = iPress;
                                this.plBarras = true;
                                pdCanTOT = rdr.getFloat(4);
                                pdUndTOT = rdr.getFloat(3);
                            }
                            while(rdr.moveToNext());
                        }
                        rdr.close();

                        // Auto mode only, and only when the article is not in TmpXma: each scan of
                        // a TmpXma2 line counts one unit, and lSinTrz marks this path so
                        // DialogoTRZ is not opened afterwards.
                        if (plAutoSinTRZ) {
                            if (this.pcArticulo.trim().equals("")) {
                                pdCanTOT=0;
                                cQuery="SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = '" + cArt+ "' AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(),"%03d",iPress);
                                rdr = db.rawQuery(cQuery, null);
                                if (rdr.moveToFirst())
                                {
                                    do {
                                        pcArticulo = cArt;
                                        piPress = iPress;
                                        this.plBarras = true;
                                        pdCanTOT = rdr.getFloat(4);
                                        pdUndTOT = rdr.getFloat(3);
                                        lSinTrz=true;
                                    }
                                    while(rdr.moveToNext());
                                }
                                rdr.close();

                                if (!this.pcArticulo.trim().equals("")) {
                                    // A pending quantity of exactly 1 closes the line:
                                    // gestorXMA.BorrarNOpendientes runs, the row leaves the list,
                                    // and Salida is called when nothing remains.
                                    if (1 == pdCanTOT) {
                                        this.gestorXMA.BorrarNOpendientes(this.pcArticulo,piPress);
                                        for (int i = 0; i < this.lista_xma.size(); i++) {
                                            String cCodArt1 = this.adapter.getArticulo(i);
                                            int iPress1 = this.adapter.getPress(i);
                                            if (pcArticulo.trim().equals(cCodArt1.trim()) && piPress == iPress1) {
                                                this.lista_xma.remove(i);
                                                if (this.lista_xma.size() > 0)
                                                    this.adapter.notifyDataSetChanged();
                                                else {
                                                    if (this.plSinPeparar)
                                                        this.Salida("PREPARADO");
                                                    else
                                                        this.Salida("OK");
                                                }

                                            }
                                        }
                                    }
                                    else {
                                        // More than 1 pending: one is subtracted and written to
                                        // TmpXma2 and to the list row. For example 3 pending
                                        // becomes 2, and FrmMensaje shows "RESTO 2.0" with request
                                        // 1, whose result removes the row at iPosicion.
                                        if (1 < pdCanTOT) {
                                            float dCan = pdCanTOT -1;
                                            String cQ2 = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dCan, piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = '" + pcArticulo + "'  AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                                            db.execSQL(cQ2);
                                            int iPosicion=0;
                                            for (int i = 0; i < this.lista_xma.size(); i++) {
                                                String cCodArt1 = this.adapter.getArticulo(i);
                                                int iPress1 = this.adapter.getPress(i);
                                                if (pcArticulo.trim().equals(cCodArt1.trim()) && piPress == iPress1) {
                                                    this.adapter.setCan(i, dCan);
                                                    iPosicion=i;
                                                    if (this.lista_xma.size() > 0)
                                                        this.adapter.notifyDataSetChanged();
                                                    else {
                                                        if (this.plSinPeparar)
                                                            Salida("PREPARADO");
                                                        else
                                                            Salida("OK");
                                                    }
                                                }
                                            }
                                            Intent intent = new Intent(this.getActivity(), FrmMensaje.class);
                                            intent.putExtra("titulo", "AVISO");
                                            intent.putExtra("tv1", "RESTO " + dCan);
                                            intent.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                            intent.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                                            intent.putExtra("Ventana", "FrmXm-Mas");
                                            intent.putExtra("Codigo", cArt);
                                            intent.putExtra("prese", iPress);
                                            intent.putExtra("posicion", iPosicion);

                                            this.startActivityForResult(intent, this.piFrmMensajeMas);

                                        } else {
                                            Intent i = new Intent(this.getActivity(), FrmMensaje.class);
                                            i.putExtra("titulo", "AVISO");
                                            i.putExtra("tv1", "Cantidad leida superior a vendida");
                                            i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                            i.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                                            i.putExtra("Ventana", "FrmXm");
                                            startActivity(i);
                                            this.etEAN.requestFocus();
                                        }
                                    }
                                }
                            }
                        }

                        // Still empty here means the code was found neither in TmpXma nor, in auto
                        // mode, in TmpXma2; the alarm, a FrmMensaje notice and a toast report it.
                        if (this.pcArticulo.trim().equals(""))
                        {
                            this.Alarma.start();
                            Intent i = new Intent(this.getActivity(), FrmMensaje.class);
                            i.putExtra("titulo", "AVISO");
                            i.putExtra("tv1", "Codigo no pendiente de validar");
                            i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                            i.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                            i.putExtra("Ventana", "FrmXm");
                            startActivity(i);
                            Toast t1 = Toast.makeText(this.getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG);
                            t1.show();
                            this.etEAN.requestFocus();
                        }
                        else
                        {
                            // gestorONE.Acerado runs before DialogoTRZ opens for the line; the
                            // TmpXma2 one-count path skips the dialog.
                            this.gestorONE.Acerado();
                            if (!lSinTrz)
                                this.DialogoTRZ();
                        }

                    }
                    else {
                        // leeArt found no article for the code's article and presentation.
                        this.Alarma.start();
                        Toast t1 = Toast.makeText(this.getActivity(), "Artículo inexistente", Toast.LENGTH_LONG);
                        t1.show();
                        this.etEAN.requestFocus();
                    }
                }
            }
            else {
                this.Alarma.start();
                Toast t1 = Toast.makeText(this.getActivity(), "Artículo inexistente", Toast.LENGTH_LONG);
                t1.show();
                this.etEAN.requestFocus();
            }
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "LeeBarras() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }

    /**
     * Opens DialogoBarras on the padded barcode so the user can choose among its matching
     * articles; the dialog gets the database and the agent's getcVarWS value and answers through
     * setDevolver.
     */
    private void EligeDialogoBarras(String cBarras)
    {
        try
        {
            this.plTesteandoEAN=true;
            this.BarrDialogo = new DialogoBarras();
            this.BarrDialogo.mListener = this;
            this.BarrDialogo.setCancelable(false);
            this.BarrDialogo.db=this.db;
            this.BarrDialogo.pcBarras=cBarras;
            this.BarrDialogo.pcUsuVARSW=this.oAgente.getcVarWS();
            this.BarrDialogo.show(this.getFragmentManager(), "");
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "EligeDialogoBarras() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }

    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {

        boolean lSinTrz = false;
        String cQuery;
        try
        {
            this.plTesteandoEAN=false;
            if (cResp.trim().equals("Y") && !cArt.trim().equals("")) {
                int iPress=this.StringToInteger(cPress);
                if (leeArt(cArt,String.format(Locale.getDefault(),"%03d",iPress)))
                {

                    cQuery="SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = '" + cArt+ "' AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(),"%03d",iPress);
                    Cursor rdr1 = db.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst())
                    {
                        do {
                            pcArticulo = cArt;
                            piPress = iPress;
                            this.plBarras = true;
                            pdCanTOT = rdr1.getFloat(4);
                            pdUndTOT = rdr1.getFloat(3);
                        }
                        while(rdr1.moveToNext());
                    }
                    rdr1.close();

                    if (this.plAutoSinTRZ) {

                        if (this.pcArticulo.trim().equals("")) {
                            cQuery="SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = '" + cArt+ "' AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(),"%03d",iPress);
                            rdr1 = db.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst())
                            {
                                do {
                                    pcArticulo = cArt;
                                    piPress = iPress;
                                    this.plBarras = true;
                                    pdCanTOT = rdr1.getFloat(4);
                                    pdUndTOT = rdr1.getFloat(3);
                                    lSinTrz=true;
                                }
                                while(rdr1.moveToNext());
                            }
                            rdr1.close();

                            // Same one-count rule as LeeBarras: 1 pending closes the line, more
                            // subtracts one, less shows the over-read notice.
                            if (!this.pcArticulo.trim().equals("")) {
                                if (1 == pdCanTOT) {
                                    this.gestorXMA.BorrarNOpendientes(this.pcArticulo,piPress);
                                    for (int i = 0; i < this.lista_xma.size(); i++) {
                                        String cCodArt1 = this.adapter.getArticulo(i);
                                        int iPress1 = this.adapter.getPress(i);
                                        if (pcArticulo.trim().equals(cCodArt1.trim()) && piPress == iPress1) {
                                            this.lista_xma.remove(i);
                                            if (this.lista_xma.size() > 0)
                                                this.adapter.notifyDataSetChanged();
                                            else {
                                                if (this.plSinPeparar)
                                                    this.Salida("PREPARADO");
                                                else
                                                    this.Salida("OK");
                                            }

                                        }
                                    }
                                } else {
                                    // Here a partial count only updates TmpXma2 and the list row;
                                    // no "RESTO" notice is opened.
                                    if (1 < pdCanTOT) {
                                        float dCan = pdCanTOT - 1;
                                        String cQ2 = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dCan, piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = '" + pcArticulo + "'  AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                                        db.execSQL(cQ2);
                                        for (int i = 0; i < this.lista_xma.size(); i++) {
                                            String cCodArt1 = this.adapter.getArticulo(i);
                                            int iPress1 = this.adapter.getPress(i);
                                            if (pcArticulo.trim().equals(cCodArt1.trim()) && piPress == iPress1) {
                                                this.adapter.setCan(i, dCan);
                                                if (this.lista_xma.size() > 0)
                                                    this.adapter.notifyDataSetChanged();
                                                else {
                                                    if (this.plSinPeparar)
                                                        this.Salida("PREPARADO");
                                                    else
                                                        this.Salida("OK");
                                                }
                                            }
                                        }
                                    } else {
                                        Intent i = new Intent(this.getActivity(), FrmMensaje.class);
                                        i.putExtra("titulo", "AVISO");
                                        i.putExtra("tv1", "Cantidad leida superior a vendida");
                                        i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                        i.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                                        i.putExtra("Ventana", "FrmXm");
                                        startActivity(i);
                                        this.etEAN.requestFocus();
                                    }
                                }
                            }
                        }

                    }

                    if (this.pcArticulo.trim().equals(""))
                    {
                        this.Alarma.start();
                        Intent i = new Intent(this.getActivity(), FrmMensaje.class);
                        i.putExtra("titulo", "AVISO");
                        i.putExtra("tv1", "Codigo no pendiente de validar");
                        i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                        i.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                        startActivity(i);
                        Toast t1 = Toast.makeText(this.getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG);
                        t1.show();
                        this.etEAN.requestFocus();
                    }
                    else
                    {

                        this.gestorONE.Acerado();
                        if (!lSinTrz)
                            this.DialogoTRZ();
                    }
                }
                else {
                    this.Alarma.start();
                    Toast t1 = Toast.makeText(this.getActivity(), "Artículo inexistente", Toast.LENGTH_LONG);
                    t1.show();
                    this.etEAN.requestFocus();
                }
            }
            else {

                this.etEAN.requestFocus();
            }
            this.BarrDialogo.dismiss();



        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "setDevolver() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
            this.BarrDialogo.dismiss();

        }
    }




    //endregion

    //region EventosDialogos
    //return del DialogoTRZ

    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE) {

        Cursor rdr;
        String cQuery;
        try
        {
            // Both reopening guards are cleared and the dialog reference set to null before
            // anything else, so the list can open a fresh DialogoTRZ even if the processing below
            // fails.
            this.plYaListView=false;
            this.plPulsaLV=false;

            this.TRZDialogo.dismiss();
            this.TRZDialogo = null;
            // "Cancelar" still runs ValidaLinea, so the rows already entered in TmpONE are applied
            // to the line; "Completado" first calls gestorTRASLin.PreparadoTRZ for the recarga,
            // article and presentation. Any other value only closes the dialog.
            if (arg.trim().equals("Cancelar"))
            {
                String cLote="";
                cQuery = "SELECT * FROM TmpONE";
                rdr = this.db.rawQuery(cQuery, null);
                if (rdr.moveToFirst())
                {
                    do
                    {
                        cLote=rdr.getString(4);


                    } while (rdr.moveToNext());
                }
                rdr.close();
                this.ValidaLinea();
            }
            else
            {
                if (arg.trim().equals("Completado"))
                {
                    gestorTRASLin.PreparadoTRZ(piShRecarga,pcArticulo,piPress);
                    this.ValidaLinea();
                }
            }
        }
        catch (Exception e)
        {
            // On failure the dialog is dismissed if the reference is still set, then a generic
            // notice is shown.
            if (this.TRZDialogo != null)
                this.TRZDialogo.dismiss();
            this.Aviso("Error Fin DialogoTRZ");
        }
    }

    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {

        String cArt="";
        int iPress=0;

        try
        {
            this.plTesteandoEAN=false;
            // Cleared so that an empty pcArticulo after the lookups means the article is not
            // pending.
            this.pcArticulo="";
            boolean lSinTrz=false;
            if (arg.trim().equals("LeeBarras")) {
                cArt = oTmpONE.getCodArt();
                iPress = oTmpONE.getPress();

                if (leeArt(cArt,String.format(Locale.getDefault(),"%03d",iPress)))
                {
                    String cQuery="SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = '" + cArt+ "' AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(),"%03d",iPress);
                    Cursor rdr1 = db.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst())
                    {
                        do {
                            pcArticulo = cArt;
                            piPress = iPress;
                            // The grouping comes from the dialog's TmpONE row instead of CODBARR.
                            this.pcAgruBarras=oTmpONE.getAgru();
                            this.plBarras = true;
                            pdCanTOT = rdr1.getFloat(4);
                            pdUndTOT = rdr1.getFloat(3);
                            lSinTrz=false;
                        }
                        while(rdr1.moveToNext());
                    }
                    rdr1.close();

                    if (plAutoSinTRZ) {

                        if (this.pcArticulo.trim().equals("")) {
                            cQuery="SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = '" + cArt+ "' AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(),"%03d",iPress);
                            rdr1 = db.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst())
                            {
                                do {
                                    pcArticulo = cArt;
                                    piPress = iPress;
                                    this.plBarras = true;
                                    pdCanTOT = rdr1.getFloat(4);
                                    pdUndTOT = rdr1.getFloat(3);
                                    lSinTrz=true;
                                }
                                while(rdr1.moveToNext());
                            }
                            rdr1.close();

                            if (!this.pcArticulo.trim().equals("")) {
                                // In auto mode the quantity read, oTmpONE.getCan(), is compared
                                // with the TmpXma2 quantity. With 5 pending: reading 5 removes the
                                // line; reading 2 leaves 3, written with MdShared.FloatToString at
                                // piDeciCan decimals and announced as "RESTO 3.0" with request 1;
                                // reading 6 opens the over-read notice with request 2.
                                if (oTmpONE.getCan() == pdCanTOT) {
                                    this.gestorXMA.BorrarNOpendientes(this.pcArticulo,piPress);
                                    for (int i = 0; i < this.lista_xma.size(); i++) {
                                        String cCodArt1 = this.adapter.getArticulo(i);
                                        int iPress1 = this.adapter.getPress(i);
                                        if (pcArticulo.trim().equals(cCodArt1.trim()) && piPress == iPress1) {
                                            this.lista_xma.remove(i);
                                            if (this.lista_xma.size() > 0)
                                                this.adapter.notifyDataSetChanged();
                                            else {
                                                if (this.plSinPeparar)
                                                    this.Salida("PREPARADO");
                                                else
                                                    this.Salida("OK");
                                            }

                                        }
                                    }
                                } else {
                                    if (oTmpONE.getCan() < pdCanTOT) {
                                        float dCan = pdCanTOT - oTmpONE.getCan();
                                        String cQ2 = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dCan, piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = '" + pcArticulo + "'  AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", piPress);
                                        db.execSQL(cQ2);
                                        int iPosicion=0;
                                        for (int i = 0; i < this.lista_xma.size(); i++) {
                                            String cCodArt1 = this.adapter.getArticulo(i);
                                            int iPress1 = this.adapter.getPress(i);
                                            if (pcArticulo.trim().equals(cCodArt1.trim()) && piPress == iPress1) {
                                                this.adapter.setCan(i, dCan);
                                                iPosicion = i;
                                                if (this.lista_xma.size() > 0) {
                                                    this.adapter.notifyDataSetChanged();
                                                    Intent intent = new Intent(this.getActivity(), FrmMensaje.class);
                                                    intent.putExtra("titulo", "AVISO");
                                                    intent.putExtra("tv1", "RESTO " + dCan);
                                                    intent.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                                    intent.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                                                    intent.putExtra("Ventana", "FrmXm-Mas");
                                                    intent.putExtra("Codigo", cArt);
                                                    intent.putExtra("prese", iPress);
                                                    intent.putExtra("posicion", iPosicion );

                                                    this.startActivityForResult(intent, this.piFrmMensajeMas);
                                                }
                                                else {
                                                    if (this.plSinPeparar)
                                                        this.Salida("PREPARADO");
                                                    else
                                                        this.Salida("OK");
                                                }
                                            }
                                        }
                                    } else {
                                        Intent i = new Intent(this.getActivity(), FrmMensaje.class);
                                        i.putExtra("titulo", "AVISO");
                                        i.putExtra("tv1", "Cantidad leida (" + oTmpONE.getCan() + ") superior a vendida (" + pdCanTOT + ")");
                                        i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                                        i.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                                        i.putExtra("Codigo", cArt);
                                        i.putExtra("prese", iPress);
                                        i.putExtra("Ventana", "FrmXm-Menos");

                                        // Request 2 lets FrmMensaje return the article and
                                        // presentation so onActivityResult can drop the matching
                                        // row.
                                        this.startActivityForResult(i, this.piFrmMensajeMenos);

                                        this.etEAN.requestFocus();


                                        this.EANDialogo.dismiss();
                                    }
                                }
                            }
                        }

                    }
                    if (this.pcArticulo.trim().equals(""))
                    {
                        this.Alarma.start();
                        Intent i = new Intent(this.getActivity(), FrmMensaje.class);
                        i.putExtra("titulo", "AVISO");
                        i.putExtra("tv1", "Codigo no pendiente de validar");
                        i.putExtra("tv2", cArt + "/" + String.format(Locale.getDefault(), "%03d", iPress));
                        i.putExtra("tv3", this.gestorART.leeDescripcion(cArt, iPress));
                        startActivity(i);
                        Toast t1 = Toast.makeText(this.getActivity(), "Codigo no pendiente de validar", Toast.LENGTH_LONG);
                        t1.show();
                        this.etEAN.requestFocus();
                        this.EANDialogo.dismiss();
                    }
                    else
                    {

                        this.EANDialogo.dismiss();
                        if (!lSinTrz)
                            this.DialogoTRZ();
                    }
                }
                else {
                    this.Alarma.start();
                    Toast t1 = Toast.makeText(this.getActivity(), "Artículo inexistente", Toast.LENGTH_LONG);
                    t1.show();
                    this.etEAN.requestFocus();
                    this.EANDialogo.dismiss();
                }
            }
            else {
                // The dialog is dismissed on the LeeBarras, Maximo and Cancelar paths and in the
                // catch.
                if (arg.trim().equals("Maximo")) {
                    this.etEAN.requestFocus();
                    this.EANDialogo.dismiss();

                } else {
                    if (arg.trim().equals("Cancelar")) {
                        this.etEAN.requestFocus();
                        this.EANDialogo.dismiss();
                    }
                }
            }
        }
        catch (Exception e)
        {
            this.EANDialogo.dismiss();
            Toast t1 = Toast.makeText(this.getActivity(), "Error fin DialogoEAN", Toast.LENGTH_LONG);
            t1.show();
        }
    }
    //endregion

    //endregion

    //region Métodos normales
    //region Dialogos
    private void DialogoTRZ()
    {
        int iNum=0;
        float dCANSUM=0;
        String cQuery="";
        try
        {
            cQuery = "SELECT * FROM TmpONE";
            Cursor rdr = this.db.rawQuery(cQuery, null);
            if (rdr.moveToFirst())
            {
                do
                {
                    rdr.getString(4);
                    float dCAN =rdr.getFloat(11);
                    dCANSUM+=dCAN;
                    iNum++;
                } while (rdr.moveToNext());
            }
            rdr.close();

            boolean lContinua=true;
            // The excess check applies only when the preference for the current mode is on
            // (plEANExce for orders, plEANExceRec for recargas) and exactly one TmpONE row exceeds
            // pdCanTOT. With pdCanTOT 4, one row of 6 blocks the dialog with "Cantidad excedida";
            // two rows summing 6, or one row of 4, let it open.
            if (((this.plEANExce && this.piShRecarga==0) || (this.plEANExceRec && this.piShRecarga!=0)) && this.pdCanTOT-dCANSUM!=0 && dCANSUM>this.pdCanTOT && iNum==1 )
            {
                this.Alarma.start();
                Toast t1 = Toast.makeText(this.getActivity(), "Cantidad excedida", Toast.LENGTH_LONG);
                t1.show();
                lContinua=false;
            }

            if (lContinua) {
                // The dialog receives the line, the shared database and gestores, the general
                // settings and the mode flags; mListener routes its result to the two-argument
                // setOnSubmitListener.
                this.TRZDialogo = new DialogoTRZ();
                this.TRZDialogo.mListener = this;
                this.TRZDialogo.setCancelable(false);
                this.TRZDialogo.pcArticulo = this.pcArticulo;
                this.TRZDialogo.piPress = this.piPress;
                this.TRZDialogo.db = this.db;
                this.TRZDialogo.piDeciCan = this.piDeciCan;

                this.TRZDialogo.pcGenTRZObli = this.oGeneral.getTrzObli();
                this.TRZDialogo.pcGenTRZPide = this.oGeneral.getTrzPedi();

                this.TRZDialogo.pcGenFUN = this.oGeneral.getFun();


                this.TRZDialogo.oTmpONE = oTmpONE;
                this.TRZDialogo.pdCANTOT = this.pdCanTOT;
                this.TRZDialogo.pdUNDTOT = this.pdUndTOT;
                this.TRZDialogo.pcUsuVAR=pcUsuVAR;
                this.TRZDialogo.plXM=true;
                this.TRZDialogo.plEANExce = this.plEANExce;
                this.TRZDialogo.plEANExceRec = this.plEANExceRec;
                this.TRZDialogo.gestorXML = this.gestorXML;
                this.TRZDialogo.gestorALMATRZ = this.gestorALMATRZ;
                this.TRZDialogo.pcUsuExiControl=this.pcUsuExiControl;
                this.TRZDialogo.oGeneral=this.oGeneral;

                this.TRZDialogo.plTRZLista=this.plTRZLista;
                this.TRZDialogo.plPulsaLV=this.plPulsaLV;

                // Character at index 30 of the agent's VAR string; the same character goes to
                // DialogoEAN.
                this.TRZDialogo.pcLoteAnt=this.oAgente.getVAR().substring(30,31);
                // plRecarga is set to true only for a recarga; otherwise the dialog keeps its own
                // default.
                if (piShRecarga!=0)
                    this.TRZDialogo.plRecarga=true;

                this.TRZDialogo.show(this.getFragmentManager(), "");
            }
            // pcUltLote is cleared whether or not the dialog opened.
            this.pcUltLote="";

        }
        catch (Exception e)
        {
            this.pcUltLote="";
            this.Aviso("Error DialogoTRZ");
        }


    }

    /**
     * Shows dialogo_comun as a message. In the yes/no form it blocks by running Looper.loop() on
     * the current thread: a button sends a message to handler, whose callback throws
     * RuntimeException, and that exception leaves the nested loop and is caught below. Any earlier
     * customDialog is dismissed first.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo)
    {
        if (customDialog != null)
        {
            this.customDialog.dismiss();
        }
        try
        {
            //region Handler para SI,NO
            if (lYesNo) {
                this.handler = new Handler(new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        throw new RuntimeException();
                    }
                });
            }
            //endregion

            this.customDialog = new Dialog(this.getActivity(), R.style.Theme_Dialog_Translucent);
            this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.customDialog.setCancelable(false);
            this.customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = (LinearLayout) this.customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            // Without lYesNo only the Aceptar row is visible; with it only the Si/No row.
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            //region Eventos botones
            Button btNo = (Button) this.customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // plResul carries the answer to the caller once the loop ends.
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btSi = (Button) this.customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            //endregion


            this.customDialog.show();

            //region started message loop:
            try {
                // The nested loop keeps dispatching UI events while this call waits; it ends when
                // the handler callback throws, and the catch dismisses the dialog.
                Looper.loop();
            } catch (RuntimeException ex) {
                this.customDialog.dismiss();

            }
            //endregion
        }
        catch (Exception e)
        {
            this.customDialog.dismiss();
            Toast t1 = Toast.makeText(this.getActivity(), "Error DialogoAviso", Toast.LENGTH_SHORT);
            t1.show();
        }
    }

    /**
     * Opens DialogoEAN for reads longer than 15 characters. The dialog receives the raw read, the
     * database, the gestores, the agent character at index 30 and the excess flags; its result
     * comes back to the three-argument setOnSubmitListener.
     */
    private void DialogoEAN(String cLeido)
    {

        boolean plTRZ=false;
        try
        {
            this.plTesteandoEAN=true;
            this.EANDialogo = new DialogoEAN();
            this.EANDialogo.mListener = this;
            this.EANDialogo.setCancelable(false);
            this.EANDialogo.pcLeido = cLeido;
            this.EANDialogo.pcYaArticulo="";
            this.EANDialogo.piYaPress=0;

            this.EANDialogo.db = this.db;
            this.EANDialogo.pcGenTRZObli = this.oGeneral.getTrzObli();
            this.EANDialogo.piDeciCan = this.oGeneral.getDeciCan();
            this.EANDialogo.gestorONE = this.gestorONE;
            // plTRZ is a local false, so plRecoTrz is passed as false every time.
            this.EANDialogo.plRecoTrz = plTRZ;
            this.EANDialogo.plEANExce = this.plEANExce;
            this.EANDialogo.plEANExceRec = this.plEANExceRec;
            this.EANDialogo.gestorXML = this.gestorXML;
            this.EANDialogo.gestorALMATRZ=this.gestorALMATRZ;
            this.EANDialogo.pcUsuExiControl=this.pcUsuExiControl;
            this.EANDialogo.plExistTRZ=true;
            this.EANDialogo.oGeneral=this.oGeneral;
            this.EANDialogo.pcLoteAnt=this.oAgente.getVAR().substring(30,31);
            this.EANDialogo.gestorArt=this.gestorART;
            if (piShRecarga!=0)
                this.EANDialogo.plRecarga=true;





            this.EANDialogo.show(this.getFragmentManager(), "");

        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "Error DialogoEAN", Toast.LENGTH_LONG);
            t1.show();
        }
    }
    //endregion

    private void CargaPendiente()
    {
        String cQuery="";
        String cDesArt, cResArt;
        String cOrden="";
        if (this.piShRecarga!=0)
        {
            if (this.piOrdenRec==1)
                cOrden=" ORDER BY B.fcXmaCodigo ,B.fiXmaPres";
            else
            {
                if (this.piOrdenRec==2)
                    cOrden=" ORDER BY A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";

                else
                {
                    if (this.piOrdenRec==3)
                        cOrden=" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese  ";
                    else
                    {
                        if (this.piOrdenRec==4)
                            cOrden=" ORDER BY A.fiArtDiv , A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
                        else
                        {
                            if (this.piOrdenRec==5)
                                cOrden=" ORDER BY  B.fiXma_Ind";
                            else
                            {
                                if (this.piOrdenRec==6)
                                    cOrden=" ORDER BY A.fiArtSecc, A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres  ";
                                else
                                {
                                    cOrden=" ORDER BY  B.fiXma_Ind";
                                }
                            }
                        }
                    }
                }
            }
        }
        // Column positions matter: after fcArtDes (0), fcArtRes (1) and fcArtTipArt (2) these
        // fields fill indices 3 (fiXma_Ind) to 19 (Img), and the loop below reads them by index,
        // so a column added before Img shifts every reader.
        String campos=", B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin," +
                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
                " C.fcArtImgFich as Img ";

        try {
            if (this.plOrdTrz && this.piShRecarga==0) {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt" + campos+ " FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                // With chkPeso ticked only rows whose trimmed fcArtTipArt is '2' are kept; the
                // WHERE is added before the ORDER BY that follows.
                if (plPeso)
                    cQuery = cQuery + " WHERE TRIM(A.fcArtTipArt) = '2'";
                cQuery = cQuery + " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese ";
            } else {
                if (this.piShRecarga!=0)
                {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt" + campos+ " , A.fiArtSecc FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                    if (this.plPeso)
                        cQuery=cQuery + " WHERE TRIM(A.fcArtTipArt) = '2' ";
                    cQuery=cQuery+cOrden;
                }
                else
                {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt"+ campos+ " FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
                    if (this.plPeso)
                        cQuery=cQuery + " WHERE TRIM(A.fcArtTipArt) = '2' ";

                    cQuery=cQuery+" ORDER BY A.fcArtCodigo, A.fiArtPrese";
                }

            }
            this.crXM = this.db.rawQuery(cQuery, null);
            // The list is cleared only after rawQuery returns, so a failing query leaves the old
            // rows in place.
            this.lista_xma.clear();
            if (this.crXM.moveToFirst())
            {
                do
                {
                    cDesArt=this.crXM.getString(0);
                    cResArt=this.crXM.getString(1);

                    // Each unit label uses the article's grouping code, or the general one when
                    // the article's is 0, and falls back to the fixed text; see NombreAgru.
                    String cNomAlm=this.NombreAgru(this.crXM.getInt(14),oGeneral.getAgAlm(),"Und.Alm");
                    String cNomBas=this.NombreAgru(this.crXM.getInt(15),oGeneral.getAgBas(),"Und.Bas");
                    String cNomLog=this.NombreAgru(this.crXM.getInt(16),oGeneral.getAgLog(),"Und.Log");
                    String cNomCom=this.NombreAgru(this.crXM.getInt(17),oGeneral.getAgCom(),"Und.Com");
                    String cNomCsm=this.NombreAgru(this.crXM.getInt(18),oGeneral.getAgCsm(),"Und.Csm");

                    // The constructor takes quantity (7) before units (6), then the five factors
                    // in columns 9 to 13 and the five labels; its final argument is 1 here and 0
                    // for the rows added by CargaNOPendiente.
                    this.oTmpXma = new TmpXma(this.crXM.getInt(3), this.crXM.getString(4), this.crXM.getInt(5), cDesArt,cResArt,this.crXM.getString(2), this.crXM.getFloat(7), this.crXM.getFloat(6),this.piDeciCan,this.crXM.getString(19),
                            this.crXM.getFloat(9), this.crXM.getFloat(10), this.crXM.getFloat(11), this.crXM.getFloat(12), this.crXM.getFloat(13),cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,1);
                    this.lista_xma.add(oTmpXma);
                } while (this.crXM.moveToNext());
            }
            this.crXM.close();
            // TmpXma2 rows are appended after the pending ones when the preference for the current
            // mode is on, so both kinds share the list and adapter.
            if ((this.plLinSinTRZ && this.piShRecarga==0) || (this.plLinSinTRZRec && this.piShRecarga!=0))
                this.CargaNOPendiente();
            // Colour 1 only after "Preparadas" was pressed; 0 in every other state.
            int iColor=0;
            if (this.plPreparadas)
                iColor=1;
            if (this.plSinPreparar)
                iColor=0;

            this.adapter = new LinXmAdapter(this.getActivity(), this.lista_xma,this.plSimple,iColor);
            this.lv1.setAdapter(this.adapter);
            this.lv1.setSelectionFromTop(this.piPosition, this.piOffset);
            // Hides the soft keyboard so it does not cover the list after a reload.
            this.OcultaTeclado();

        } catch (Exception e)
        {
            Aviso(e.getMessage());
        }
    }

    /**
     * Same load as CargaPendiente with the WHERE replaced by a text search on description and
     * code; the TmpXma2 rows appended through CargaNOPendiente are not filtered by the text.
     */
    private void CargaPendienteBus(String cTxtBuscar)
    {
        String cQuery="";
        String cDesArt, cResArt;
        String cOrden="";
        if (this.piShRecarga!=0)
        {
            if (this.piOrdenRec==1)
                cOrden=" ORDER BY B.fcXmaCodigo ,B.fiXmaPres";
            else
            {
                if (this.piOrdenRec==2)
                    cOrden=" ORDER BY A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";

                else
                {
                    if (this.piOrdenRec==3)
                        cOrden=" ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese  ";
                    else
                    {
                        if (this.piOrdenRec==4)
                            cOrden=" ORDER BY A.fiArtDiv , A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres ";
                        else
                        {
                            if (this.piOrdenRec==5)
                                cOrden=" ORDER BY  B.fiXma_Ind";
                            else
                            {
                                if (this.piOrdenRec==6)
                                    cOrden=" ORDER BY A.fiArtSecc, A.fcArtDes , B.fcXmaCodigo ,B.fiXmaPres  ";
                                else
                                {
                                    cOrden=" ORDER BY  B.fiXma_Ind";
                                }
                            }
                        }
                    }
                }
            }
        }
        String campos=", B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin," +
                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
                " C.fcArtImgFich as Img ";

        try {
            // El texto buscado se pasa como parámetro de la consulta
            String[] aBuscar = new String[]{"%" + cTxtBuscar.toLowerCase() + "%", "%" + cTxtBuscar.toUpperCase() + "%", "%" + cTxtBuscar.toLowerCase() + "%", "%" + cTxtBuscar.toUpperCase() + "%"};
            if (this.plOrdTrz && this.piShRecarga==0) {
                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt" + campos+ " FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1  WHERE ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) ) ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese ";
            } else {
                if (this.piShRecarga!=0)
                {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt" + campos+ " , A.fiArtSecc FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1  WHERE ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) ) "+cOrden;
                }
                else
                {
                    cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt"+ campos+ " FROM (Articulos as A INNER JOIN TmpXma as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 WHERE ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) ) ORDER BY A.fcArtCodigo, A.fiArtPrese";
                }

            }
            this.crXM = this.db.rawQuery(cQuery, aBuscar);
            this.lista_xma.clear();
            if (this.crXM.moveToFirst())
            {
                do
                {
                    cDesArt=this.crXM.getString(0);
                    cResArt=this.crXM.getString(1);

                    String cNomAlm=this.NombreAgru(this.crXM.getInt(14),oGeneral.getAgAlm(),"Und.Alm");
                    String cNomBas=this.NombreAgru(this.crXM.getInt(15),oGeneral.getAgBas(),"Und.Bas");
                    String cNomLog=this.NombreAgru(this.crXM.getInt(16),oGeneral.getAgLog(),"Und.Log");
                    String cNomCom=this.NombreAgru(this.crXM.getInt(17),oGeneral.getAgCom(),"Und.Com");
                    String cNomCsm=this.NombreAgru(this.crXM.getInt(18),oGeneral.getAgCsm(),"Und.Csm");


                    this.oTmpXma = new TmpXma(this.crXM.getInt(3), this.crXM.getString(4), this.crXM.getInt(5), cDesArt,cResArt,this.crXM.getString(2), this.crXM.getFloat(7), this.crXM.getFloat(6),this.piDeciCan,this.crXM.getString(19),
                            this.crXM.getFloat(9), this.crXM.getFloat(10), this.crXM.getFloat(11), this.crXM.getFloat(12), this.crXM.getFloat(13),cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,1);
                    this.lista_xma.add(oTmpXma);
                } while (this.crXM.moveToNext());
            }
            this.crXM.close();
            if ((this.plLinSinTRZ && this.piShRecarga==0) || (this.plLinSinTRZRec && this.piShRecarga!=0))
                this.CargaNOPendiente();
            int iColor=0;
            if (this.plPreparadas)
                iColor=1;
            if (this.plSinPreparar)
                iColor=0;

            this.adapter = new LinXmAdapter(this.getActivity(), this.lista_xma,this.plSimple,iColor);
            this.lv1.setAdapter(this.adapter);
            this.lv1.setSelectionFromTop(this.piPosition, this.piOffset);

        } catch (Exception e)
        {
            Aviso(e.getMessage());
        }
    }

    /**
     * Finds the label for a grouping code: the line's own code when not 0, else the general code,
     * else the default. With iAgru 0 and iAgruGen 5 it queries fiAgrCodigo 5; with both 0 it
     * returns the passed default without querying, and a code with no Agrupaciones row also keeps
     * the default.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef)
    {
        String cRes=cNomDef;
        if (iAgru!=0 || iAgruGen!=0)
        {
            try
            {
                String cQA="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " +(iAgru==0 ? iAgruGen : iAgru);
                Cursor rdr1 = db.rawQuery(cQA, null);
                if (rdr1.moveToFirst())
                {
                    do
                    {
                        // If several rows share the code, the last one read wins.
                        cRes=rdr1.getString(0);
                    } while(rdr1.moveToNext());
                }
                rdr1.close();
            }
            catch (Exception e)
            {
                Toast t1 = Toast.makeText(this.getActivity(), "Error NombreAgru", Toast.LENGTH_LONG);
                t1.show();
            }
        }
        return cRes;
    }

    /**
     * Applies the rows collected in TmpONE to the current line. Each row adds its rounded quantity
     * (column 11), units (12) and column 13 to the totals and is written to TmpXml, either as a
     * new row or through ReGrabaXmlTrz when gestorXML.HayLote finds its lot; the totals are then
     * taken off the TmpXma line.
     */
    private void ValidaLinea()
    {
        float dCanSUM=0;
        float dUndSUM=0;
        float dSinSUM=0;
        float dCanNueva,dUndNueva,dSinNueva;
        String cQ="";
        try
        {
            this.oTmpXma=this.gestorXMA.Lee(this.pcArticulo,this.piPress);
            // When the line is missing from TmpXma nothing is subtracted, but the btRecupera and
            // reload steps below still run.
            if (this.oTmpXma!=null) {
                String cQuery;
                cQuery = "SELECT * FROM TmpONE";
                Cursor rdr = this.db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        float dCan = MdShared.Redondea(rdr.getFloat(11), piDeciCan);
                        // Units are read as integers and rounded to 0 decimals; quantities are
                        // rounded to piDeciCan decimals.
                        float dUnd = MdShared.Redondea(rdr.getInt(12), 0);
                        float dSin = MdShared.Redondea(rdr.getFloat(13), piDeciCan);
                        dCanSUM += dCan;
                        dUndSUM += dUnd;
                        dSinSUM += dSin;
                        // A lot not yet stored for this article and presentation gets a new TmpXml
                        // row with its ID from gestorXML.siguienteID and fiXmlNum from
                        // NumLineaXml; the lot and the four date columns (TmpONE columns 4 to 8)
                        // are bound as parameters.
                        if (!this.gestorXML.HayLote(this.pcArticulo, piPress, rdr.getString(4))) {
                            int iNum = this.gestorXML.NumLineaXml(this.pcArticulo, piPress);
                            cQ = "INSERT INTO TmpXml(fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlUnd, fdXmlCan, fcXmlLote, fcXmlFecCad, fcXmlFecCon, fcXmlFecEnv, fcXmlFecFab, fdXmlSin) " +
                                    "VALUES (" + String.format(Locale.getDefault(), "%d", this.gestorXML.siguienteID()) + ", ?," + piPress + "," + iNum + "," + MdShared.FloatToString(dUnd, 0) + "," + MdShared.FloatToString(dCan, piDeciCan) + ",?,?,?,?,?," + MdShared.FloatToString(dSin, piDeciCan) + ")";
                            this.db.execSQL(cQ, new Object[]{pcArticulo, rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                        } else {
                            this.gestorXML.ReGrabaXmlTrz(this.pcArticulo, piPress, dUnd, dCan, rdr.getString(4), dSin,piDeciCan);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                // What remains after this validation. If TmpXma holds 10 and the TmpONE rows add 4
                // and 6, dCanNueva is 0 and the line is closed; with a single row of 4 it is 6 and
                // ReGrabaXma stores the rest.
                dCanNueva = MdShared.Redondea(this.oTmpXma.getCan(), piDeciCan) - dCanSUM;
                dUndNueva = MdShared.Redondea(this.oTmpXma.getUnd(), 0) - dUndSUM;
                dSinNueva = MdShared.Redondea(this.oTmpXma.getCanSin(), piDeciCan) - dSinSUM;

                //Actualizamos Disponibles
                if (dCanNueva == 0) {
                    if (this.piShRecarga!=0)
                        this.Barajea(this.pcArticulo,this.piPress);
                    this.gestorXMA.AnulaXma(this.pcArticulo, piPress);
                    if (this.plPreparaREC)
                        this.gestorXMA.BorrarNOpendientes(this.pcArticulo, piPress);
                    // The row is found by article and presentation rather than by tap position
                    // because the line may have come from a scan.
                    int iPosLista = this.getItemPosition(this.pcArticulo, this.piPress);
                    if (iPosLista >= 0)
                        this.lista_xma.remove(iPosLista);
                    if (this.lista_xma.size() >= 0) {
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.gestorXMA.ReGrabaXma(this.pcArticulo, this.piPress, dUndNueva, dCanNueva, dSinNueva, piDeciCan);
                }
            }

            // A visible btRecupera is hidden after gestorXML.AceraCopia once a line has been
            // validated.
            if (this.btRecupera.getVisibility()==View.VISIBLE)
            {
                this.gestorXML.AceraCopia();
                this.btRecupera.setVisibility(View.GONE);
            }


            // Reloads from the tables while TmpXma still has rows; otherwise calls Salida with
            // "OK" only if the list is also empty, so listed TmpXma2 rows keep the screen open.
            String cQuery = "SELECT * FROM TmpXma";
            Cursor crW = this.db.rawQuery(cQuery, null);
            if (crW.moveToFirst()) {
                crW.close();
                if (plPreparaREC)
                    CargaListadoRecargas();
                else
                    this.CargaPendiente();
            } else {
                crW.close();
                if (this.lista_xma.size() <= 0)
                    this.Salida("OK");
            }
        }
        catch (Exception e)
        {
            this.Aviso("ValidaLinea() " + e.getMessage());

        }
    }

    /**
     * For a closed recarga line, spreads over the TmpXml rows the quantity that TrasLinTRZ still
     * lacks. Each TrasLin row of this recarga, article and presentation is visited, and only
     * articles whose getTrz is "1" are processed.
     */
    private void Barajea(String cArticulo,Integer iPress)
    {
        boolean lNeg=false;
        String cLote,cFeCad,cFeCon,cFeEnv,cFeFab,cComm1,cComm2,cCommand,cQ;
        int iNumTrz,iLin,iUnd,iNume;
        float dUnd,dCan,dCanGrabar,dCanSuma,dCanTot,dCanRestoTRZ,dCanPendiente,dUndSuma,dCanDis;
        dUndSuma=0;
        boolean lExit=false;
        Cursor rdr;

        try
        {
            // Filters on recarga, article and three-digit presentation and orders by fiTralLin, so
            // earlier lines take TmpXml quantity first.
            String cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm FROM TrasLin WHERE TrasLin.fiTralNum = " + String.format(Locale.getDefault(), "%d", this.piShRecarga) + " AND TrasLin.fcTralArti = '" + cArticulo + "' AND TrasLin.fiTralPress = " + String.format(Locale.getDefault(), "%03d", iPress) + " ORDER BY TrasLin.fiTralLin";
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst())
            {
                do
                {
                    String cArti = rdr2.getString(0);
                    int iPres = rdr2.getInt(1);
                    if (this.leeArt(cArti, String.format(Locale.getDefault(), "%03d", iPres))) {
                        if (this.oArticulo.getTrz().trim().equals("1")) {
                            dCan = rdr2.getFloat(2);
                            dUnd = rdr2.getFloat(3);
                            // Units are truncated to an integer, so 2.7 becomes 2.
                            iUnd = (int) dUnd;
                            iLin = rdr2.getInt(4);
                            lNeg=false;
                            // When islValor1() is false, getdValor1() is taken as the quantity
                            // still to distribute, and its sign decides the sign of every
                            // TrasLinTRZ row written below.
                            this.oByRef = this.gestorTRASLinTRZ.LineaTRZCompleta(piShRecarga, iLin, dCan, (float) iUnd, rdr2.getFloat(5), this.oArticulo.getTipArt(), this.oArticulo.getMult(), this.oArticulo.getGEsUnd());
                            if (!this.oByRef.islValor1())
                            {
                                dCanRestoTRZ = this.oByRef.getdValor1();
                                cQuery = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = '" + this.oArticulo.getCodigo() + "' " +
                                        " AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(), "%03d", this.oArticulo.getPrese());
                                // Cantidad a repartir en valor absoluto
                                dCanPendiente=dCanRestoTRZ;
                                // Works with the absolute value and restores the sign when
                                // writing. A remainder of -3 gives dCanPendiente 3 and lNeg true,
                                // so rows are written with negative quantity and units.
                                if (dCanRestoTRZ<0)
                                {
                                    lNeg=true;
                                    dCanPendiente=0-dCanRestoTRZ;
                                }

                                dCanTot=0;
                                iNume=0;
                                rdr = this.db.rawQuery(cQuery, null);
                                if (rdr.moveToFirst()) {
                                    do {
                                        // Each TmpXml row with quantity (column 5) above 0 gives
                                        // up as much as is still needed. With 3 pending and rows
                                        // of 2 and 5, the first gives 2 and is deleted, the second
                                        // gives 1 and is left with 4; dCanTot reaches 3 and the
                                        // next row ends the loop.
                                        if (dCanTot < dCanPendiente)
                                        {
                                            dCanDis = rdr.getFloat(5);
                                            if (dCanDis>0) {
                                                if (dCanDis > dCanPendiente - dCanTot) dCanSuma = dCanPendiente - dCanTot;
                                                else		dCanSuma = dCanDis;
                                                iNume++;
                                                cLote = rdr.getString(6);
                                                cFeCad = rdr.getString(7);
                                                cFeCon = rdr.getString(8);
                                                cFeEnv = rdr.getString(9);
                                                cFeFab = rdr.getString(10);
                                                iNumTrz = rdr.getInt(3);
                                                dUnd = rdr.getFloat(4);
                                                if (dCanRestoTRZ<0)
                                                    dUnd=0-dUnd;
                                                dCanGrabar=dCanSuma;
                                                if (lNeg)
                                                    dCanGrabar=0-dCanGrabar;
                                                // fiTrzlNum is the running iNume, so the TrasLinTRZ
                                                // rows of line iLin are numbered 1, 2 and so on in
                                                // the order they are filled.
                                                cComm1 = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab) " +
                                                        "VALUES (";
                                                cComm2 = String.format(Locale.getDefault(), "%d", piShRecarga) + "," + String.format(Locale.getDefault(), "%d", iLin) + "," + String.format(Locale.getDefault(), "%d", iNume) + "," + MdShared.FloatToString(dUnd, 0) + "," + MdShared.FloatToString(0, 4) + "," + MdShared.FloatToString(dCanGrabar, this.piDeciCan) + ",?,?,?,?,?)";
                                                cCommand = cComm1 + cComm2;
                                                this.db.execSQL(cCommand, new Object[]{cLote, cFeCad, cFeCon, cFeEnv, cFeFab});

                                                // gestorALMATRZ.ActuAlmaTRZ runs only for rows with
                                                // a non-blank lot, with the lot passed through
                                                // MdShared.LPAD to width 20 and the signed quantity.
                                                if (this.oArticulo.getTrz().trim().equals("1") && !cLote.trim().equals("")) {
                                                    this.gestorALMATRZ.ActuAlmaTRZ(cArticulo, iPress, MdShared.LPAD(cLote, 20), cFeCad, cFeCon, cFeEnv, cFeFab, dCanGrabar, dUndSuma, 0, "R", 0, 0, 0, "D", "R", this.oGeneral.getDeciCan(), "0");
                                                }


                                                // A used-up TmpXml row is deleted, otherwise its
                                                // quantity is reduced, so the next TrasLin line of
                                                // the same article starts from what is left.
                                                if (dCanDis - dCanSuma == 0) {
                                                    cQ = "DELETE FROM TmpXml WHERE fcXmlCodigo  = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", this.oArticulo.getPrese()) + " AND fiXmlNum = "+String.format(Locale.getDefault(), "%d", iNumTrz)+" AND fcXmlLote = ?";
                                                    this.db.execSQL(cQ, new Object[]{this.oArticulo.getCodigo(), cLote});
                                                } else {
                                                    cQ = "UPDATE TmpXml SET  fdXmlCan = " + MdShared.FloatToString(dCanDis - dCanSuma, piDeciCan) + " WHERE TmpXml.fcXmlCodigo = ?  AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", this.oArticulo.getPrese()) + " AND fiXmlNum = "+String.format(Locale.getDefault(), "%d", iNumTrz)+" AND fcXmlLote = ?";
                                                    this.db.execSQL(cQ, new Object[]{this.oArticulo.getCodigo(), cLote});
                                                }
                                                dCanTot += dCanSuma;
                                            }
                                        }
                                        else
                                        {
                                            lExit=true;
                                        }
                                    }
                                    while(rdr.moveToNext() && !lExit);
                                }
                                rdr.close();
                                lExit=false;
                                // When the TmpXml rows run out before the quantity is covered, the
                                // line goes through gestorTRASLinTRZ.AnulaLinea and
                                // gestorALMATRZ.AnuLinLotesTras.
                                if (dCanTot<dCanPendiente) {//Si no hemos podido completar
                                    this.gestorTRASLinTRZ.AnulaLinea(piShRecarga, iLin);
                                    gestorALMATRZ.AnuLinLotesTras(piShRecarga, "V", iLin,piDeciCan);
                                }
                            }
                        }
                    }
                }
                while(rdr2.moveToNext());
            }
            rdr2.close();

        }
        catch (Exception e)
        {
            // Errors are shown in the blocking yes/no AvisoYN.
            this.AvisoYN("ERROR Barajeando",e.getMessage(),this.getActivity());
        }
    }
    //endregion

    //region MetodosNormales2
    public boolean AbrirBD()
    {
        // Returns false after a toast when GestorBD cannot give a writable database; onCreateView
        // then stops loading.
        boolean lSalida=false;
        try
        {
            myBDAdapter = new GestorBD(this.getActivity());
            this.db = myBDAdapter.getWritableDatabase();
            lSalida=true;
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity()," AbrirBD() " + e.getMessage(),Toast.LENGTH_LONG);
            t1.show();
            lSalida=false;
        }
        return lSalida;
    }

    /**
     * Every gestor is built on the same db handle, so this must run after AbrirBD; a failure
     * part-way leaves the later gestores null.
     */
    private void  CargaGestores()
    {
        try
        {
            this.gestorGEN = new GestorGeneral(this.db);
            this.gestorONE = new GestorTmpONE(this.db);
            this.gestorXMA = new GestorTmpXma(this.db);
            this.gestorXML = new GestorTmpXml(this.db);
            this.gestorART = new GestorArt(this.db);
            this.gestorTRASLin = new GestorTrasLIN(this.db);
            this.gestorTRASLinTRZ= new GestorTrasLinTRZ(this.db);
            this.gestorALMATRZ=new GestorAlmacenTRZ(this.db);
            this.gestorAgente = new GestorAgente(this.db);
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(),"CargaGestores() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }

    /**
     * oGeneral supplies decimals, grouping defaults and dialog settings; onCreateView stops when
     * this method returns false.
     */
    private boolean CargaGenerales()
    {
        boolean lSalida=false;
        try {
            this.oGeneral = this.gestorGEN.leeGeneral();
            lSalida=true;
        } catch (Exception e) {
            Toast t1 = Toast.makeText(this.getActivity(), "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
        return lSalida;
    }

    /**
     * oAgente supplies the VAR characters used for pcUsuExiControl and pcLoteAnt, and getcVarWS
     * for DialogoBarras.
     */
    private boolean CargaAgente()
    {
        boolean lSalida=false;
        try {
            this.oAgente = this.gestorAgente.leeAgente(this.oGeneral.getAge());
            if (this.oAgente!=null) lSalida=true;
        } catch (Exception e) {
            Toast t1 = Toast.makeText(this.getActivity(), "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
        return lSalida;
    }

    /**
     * Loads oArticulo for a code and three-digit presentation string; each call replaces the
     * article the previous call loaded, which Barajea reads right after.
     */
    private boolean leeArt(String cCodigo, String cDE)
    {
        boolean lSalida=false;
        try
        {
            this.oArticulo = this.gestorART.leeArt(cCodigo, cDE,true);
            if (this.oArticulo!=null) lSalida=true;
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "leeArt() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
        return lSalida;
    }

    /**
     * Closes the database and its helper, hands "Resultado" back with RESULT_OK and finishes the
     * activity. Any later use of db fails, so it must be the caller's last database step.
     */
    private void Salida(String cDevolverResultado)
    {
        try
        {
            if(db != null) {
                db.close();
                myBDAdapter.close();
            }
            Intent intent = new Intent();
            // The values sent from this fragment are "OK", "PREPARADO" and "INCOMPLETA".
            intent.putExtra("Resultado", cDevolverResultado);
            this.getActivity().setResult(Activity.RESULT_OK, intent);
            this.getActivity().finish();
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "Salida() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
            this.getActivity().finish();
        }
    }

    /**
     * Reads the remaining flags from the "parametros" preferences. The sort flags are checked in
     * order and a later true one wins, so "desest" and "famest" both true give piOrden 2, and none
     * true gives 0.
     */
    public void CargaParametros2()
    {
        try
        {
            //region Otros parametro
            SharedPreferences prefe = this.getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE );
            this.piOrden=0;
            if (prefe.getBoolean("codest", false)) this.piOrden=0;
            if (prefe.getBoolean("desest", false)) this.piOrden=1;
            if (prefe.getBoolean("famest", false)) this.piOrden=2;
            if (prefe.getBoolean("ultest", false)) this.piOrden=3;

            this.plEANExce=false;
            this.plEANExce=prefe.getBoolean("EanExce",this.plEANExce);

            this.plEANExceRec=false;
            this.plEANExceRec=prefe.getBoolean("EanExceRec",this.plEANExceRec);

            this.plOrdTrz=false;
            this.plOrdTrz = prefe.getBoolean("Ordtrz", this.plOrdTrz);

            this.plTRZLista=false;
            this.plTRZLista = prefe.getBoolean("trzlista", this.plTRZLista);

            //endregion
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "CargaParametros2() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }

    /**
     * Single-button alert that returns at once, unlike DialogoAviso and AvisoYN.
     */
    public void Aviso(String cMensaje)
    {
        this.pcResp = "";

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pcResp = "";
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets the window to keep the soft keyboard hidden and, when a view has focus, hides it
     * through that view's window token.
     */
    public void OcultaTeclado()
    {
        // Código para ocultar el teclado de Android:
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Ocultar el teclado virtual:
        InputMethodManager inputMethodManager = (InputMethodManager)  this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Verificar si no hay ningún foco en ninguna caja de texto:
        View cur_focus =  this.getActivity().getCurrentFocus();
        if (cur_focus != null)
        {		//Ocultar el teclado:
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    /**
     * Single-button message built like DialogoAviso and blocking in the same way. The OK button
     * dismisses and posts to the handler field, which only DialogoAviso assigns; its callback
     * throws, which ends the Looper.loop below.
     */
    public void AvisoPARA(String cTitu, String cMensaje,String cMensaje2)
    {
        try
        {
            this.customDialog = new Dialog(this.getActivity(), R.style.Theme_Dialog_Translucent);
            this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.customDialog.setCancelable(false);
            this.customDialog.setContentView(R.layout.dialogo_comun);
            Button btOK = (Button) this.customDialog.findViewById(R.id.btAceptar);

            TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
            TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
            TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
            LinearLayout lybtYN=(LinearLayout)this.customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep=(LinearLayout)this.customDialog.findViewById(R.id.lyBtAcep);

            tvTitu.setText(cTitu);
            tvMensa.setText(cMensaje);
            tvMensa2.setText(cMensaje2);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE);
            lybtAcep.setVisibility(View.VISIBLE);

            btOK.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    FrmXm.this.customDialog.dismiss();
                    FrmXm.this.handler.sendMessage(handler.obtainMessage());
                }
            });

            this.customDialog.show();

            //region started message loop:
            try {
                Looper.loop();
            } catch (RuntimeException ex) {
                this.customDialog.dismiss();

            }
            //endregion
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "AvisoPARA() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
            this.customDialog.dismiss();
        }
    }

    /**
     * Parses a trimmed integer after turning commas into dots; unparsable text gives a toast and
     * 0. " 12 " gives 12, while "1,5" becomes "1.5", which parseInt rejects, so 0.
     */
    private int StringToInteger(String cValor)
    {
        int iRes=0;
        try
        {
            iRes= Integer.parseInt(cValor.trim().replace(",","."));
        } catch (NumberFormatException err) {
            Toast t1 = Toast.makeText(this.getActivity(), "StringToInteger() " + err.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
        return iRes;
    }

    /**
     * Blocking yes/no alert: SI or NO stores plResul and posts to a local handler whose callback
     * throws, leaving the nested Looper.loop; the method then returns plResul.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        try
        {
            //region Handler para SI-NO
            final Handler handler = new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    throw new RuntimeException();
                }
            });
            //endregion

            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton("SI", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.show();

            //region started message loop:
            try {
                Looper.loop();
            } catch (RuntimeException ex) {
            }
            //endregion

        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "AvisoYN() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
        return plResul;
    }

    /**
     * Shows btRecupera only when gestorXML.HayCopia returns true.
     */
    private void TestRecupera()
    {
        try
        {
            if (this.gestorXML.HayCopia())
                this.btRecupera.setVisibility(View.VISIBLE);
            else
                this.btRecupera.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "TestRecupera() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }

    /**
     * Calls gestorXML.Recupera and AceraCopia, hides btRecupera, then reloads the active list or
     * calls Salida with "OK" when TmpXma is empty.
     */
    private void Recupera()
    {
        try
        {
            this.gestorXML.Recupera(this.piDeciCan);
            this.gestorXML.AceraCopia();
            this.btRecupera.setVisibility(View.GONE);
            String cQuery = "SELECT * FROM TmpXma";
            Cursor crW = this.db.rawQuery(cQuery, null);
            if (crW.moveToFirst()) {
                crW.close();
                if (plPreparaREC)
                    CargaListadoRecargas();
                else
                    this.CargaPendiente();
            } else {
                crW.close();
                this.Salida("OK");
            }
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "Recupera() " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }

    }

    /**
     * Appends the TmpXma2 rows to lista_xma without clearing it, so callers must load the pending
     * rows first. Columns follow the same 0 to 19 layout as CargaPendiente, with fiXmaNumLin at
     * 20.
     */
    private void CargaNOPendiente()
    {
        String cQuery="";
        String cDesArt, cResArt;
        try
        {
            if (this.plOrdTrz)

                cQuery="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , B.fiXmaNumLin FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1  ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            else
                cQuery="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin," +
                        " A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        " A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img , B.fiXmaNumLin " +
                        "FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        " ORDER BY A.fcArtCodigo, A.fiArtPrese";


            this.crXM = this.db.rawQuery(cQuery, null);
            if (this.crXM.moveToFirst())
            {
                do
                {
                    cDesArt=this.crXM.getString(0);
                    cResArt=this.crXM.getString(1);

                    String cNomAlm=this.NombreAgru(this.crXM.getInt(14),oGeneral.getAgAlm(),"Und.Alm");
                    String cNomBas=this.NombreAgru(this.crXM.getInt(15),oGeneral.getAgBas(),"Und.Bas");
                    String cNomLog=this.NombreAgru(this.crXM.getInt(16),oGeneral.getAgLog(),"Und.Log");
                    String cNomCom=this.NombreAgru(this.crXM.getInt(17),oGeneral.getAgCom(),"Und.Com");
                    String cNomCsm=this.NombreAgru(this.crXM.getInt(18),oGeneral.getAgCsm(),"Und.Csm");

                    // These rows pass 0 where CargaPendiente passes 1, plus fiXmaNumLin as the
                    // last argument.
                    this.oTmpXma = new TmpXma(this.crXM.getInt(3), this.crXM.getString(4), this.crXM.getInt(5), cDesArt,cResArt,this.crXM.getString(2), this.crXM.getFloat(7), this.crXM.getFloat(6),this.piDeciCan,this.crXM.getString(19),
                            this.crXM.getFloat(9), this.crXM.getFloat(10), this.crXM.getFloat(11), this.crXM.getFloat(12), this.crXM.getFloat(13),cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,0,this.crXM.getInt(20));
                    this.lista_xma.add(oTmpXma);
                } while (this.crXM.moveToNext());
            }
            this.crXM.close();
        }
        catch (Exception e)
        {
            Aviso(e.getMessage());
        }
    }

    /**
     * Rebuilds TmpXma2 from the order's PEDIDOSLIN lines with fcTrz '0' and fcTeleventa '0',
     * selected by the static order fields from newInstance. Lines with the same article and
     * presentation are merged by adding their quantities.
     */
    private void GrabaNoPendiente()
    {
        boolean lNuevo;
        Cursor curQ2;
        int ind=0;
        this.gestorXMA.Acerado2();
        String cQuery="SELECT fiLinea , fiSubLinea , fcArticulo , fiPress, fcRecu, fdCANCsm," +
                "     fcCOE, fiCoETip, fcOfe, fiOfeTip, fcPrE, fiPrETipo, fcClaveLP," +
                "     fcSiUnd, fdCan " +
                " FROM PEDIDOSLIN PL " +
                " WHERE PL.fcPed = '" + this.pcShPedido + "' AND PL.fiEje = " + this.piShEjer + " AND PL.fcSer = '" + this.pcShSerie + "' AND PL.fiCen = " + this.piShCentro + " AND PL.fiTer = " + this.pcShEmisor + " AND PL.fdNum = " + this.pdShNumero + " AND PL.fcTrz = '0' " +
                " AND fcTeleventa = '0' ";
        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            do {
                float dcan=0;
                boolean lOK=true;
                int iSubLin=c.getInt(1);
                // Only lines whose trimmed fcRecu is "R" are taken.
                if (c.getString(4).trim().equals("R"))
                {
                    int iTipOfe=c.getInt(9);
                    int iTipPrE=c.getInt(11);
                    String cClaveLP=c.getString(12);

                    // Sub-lines (fiSubLinea not 0) are kept only when the offer type or the price
                    // type is 3 or 7, the price type is 12, or fcClaveLP is not blank; main lines
                    // are kept as they are.
                    if (iSubLin!=0)
                    {
                        if (iTipOfe==3 || iTipOfe==7 || iTipPrE==3 || iTipPrE==7 || iTipPrE==12 || !cClaveLP.trim().equals(""))
                            lOK=true;
                        else
                            lOK=false;
                    }
                    if (lOK)
                    {
                        String cQ2 = "Select * FROM  TmpXma2 where TRIM(fcXmaCodigo) = '" + c.getString(2).trim() + "' AND fiXmaPres = " + c.getInt(3);
                        curQ2 = this.db.rawQuery(cQ2, null);
                        if (curQ2.moveToFirst()) {
                            lNuevo = false;
                            // Two lines of one article with 2 and 3 give one TmpXma2 row, first
                            // inserted with 2 and ind 1, then updated to 5.
                            dcan = c.getFloat(14) + curQ2.getFloat(4);
                        } else
                            lNuevo = true;
                        curQ2.close();

                        if (lNuevo) {
                            ind++;
                            String cQ = "INSERT INTO TmpXma2(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) " +
                                    "VALUES (" + ind + ", '" + c.getString(2) + "'," + String.format(Locale.getDefault(), "%03d", c.getInt(3)) + " ," + MdShared.FloatToString(0, 0) + " ," + MdShared.FloatToString(c.getFloat(14), this.piDeciCan) + " ," + MdShared.FloatToString(0, this.piDeciCan) + ")";
                            this.db.execSQL(cQ);
                        } else {
                            String cQ21 = "UPDATE TmpXma2 SET fdXmaCan = " + MdShared.FloatToString(dcan, this.piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = '" + c.getString(2) + "' AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", c.getInt(3));
                            this.db.execSQL(cQ21);
                        }
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns the index of the last row with the same trimmed article and presentation, or -1 when
     * none matches.
     */
    public int getItemPosition(String cArticulo, int iPres)
    {
        int iRes=-1;
        for (int position = 0; position < this.lista_xma.size(); position++)
        {
            boolean torre = this.lista_xma.get(position).getArti().trim().equals(cArticulo.trim()) && this.lista_xma.get(position).getPress()==iPres;
            if (torre)
                iRes= position;
        }
        return iRes;
    }

    /**
     * Reads the display and mode flags from "parametros". The recarga sort is the first true of
     * RecCod, RecFam, RecDiv, RecCar, RecDes and RecSec; RecDes defaults to true, so with none
     * stored piOrdenRec is 2, and RecSec is reached only when RecDes is stored false. With all
     * false piOrdenRec stays 0, which the loaders order like 5.
     */
    public void leeParametros()
    {
        SharedPreferences prefe = this.getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE );
        boolean bRecarga=false;
        this.plLinSinTRZ=prefe.getBoolean("LinNoTRZ",false);
        this.plLinSinTRZRec=prefe.getBoolean("LinNoTRZRec",false);

        this.plSimple = prefe.getBoolean("simple", false);
        this.plAutoSinTRZ= prefe.getBoolean("chkAutoSinTRZ", false);

        if (prefe.getBoolean("RecCod",bRecarga))
            this.piOrdenRec=1;
        else
        {
            if (prefe.getBoolean("RecFam",bRecarga))
                this.piOrdenRec=3;
            else
            {
                if (prefe.getBoolean("RecDiv",bRecarga))
                    this.piOrdenRec=4;
                else
                {
                    if (prefe.getBoolean("RecCar",bRecarga))
                        this.piOrdenRec=5;
                    else
                    {
                        if (prefe.getBoolean("RecDes",true))
                            this.piOrdenRec=2;
                        else
                        {
                            if (prefe.getBoolean("RecSec",bRecarga))
                                this.piOrdenRec=6;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds lista_xma from TmpXma2 alone, with no ORDER BY, and shows chkPeso once a row with
     * fcArtTipArt '2' was seen. Column 20 is fcArtTrz read as an integer and 21 is fiXmaNumLin;
     * they fill the two arguments where CargaNOPendiente passes 0 and the line number.
     */
    private void CargaListadoRecargas()
    {
        String cQuery="";

        try
        {
            cQuery="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ," +
                    "A.fcArtTrz, B.fiXmaNumLin, A.fcArtTipArt  " +
                    "FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                    " LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";
            if (this.plPeso)
                cQuery=cQuery + " WHERE TRIM(A.fcArtTipArt) = '2'";
            this.crXM = this.db.rawQuery(cQuery, null);
            this.lista_xma.clear();
            if (this.crXM.moveToFirst()) {
                do {
                    String cDesArt1 = this.crXM.getString(0);
                    String cResArt1 = this.crXM.getString(1);
                    String cNomAlm=this.NombreAgru(this.crXM.getInt(14),oGeneral.getAgAlm(),"Und.Alm");
                    String cNomBas=this.NombreAgru(this.crXM.getInt(15),oGeneral.getAgBas(),"Und.Bas");
                    String cNomLog=this.NombreAgru(this.crXM.getInt(16),oGeneral.getAgLog(),"Und.Log");
                    String cNomCom=this.NombreAgru(this.crXM.getInt(17),oGeneral.getAgCom(),"Und.Com");
                    String cNomCsm=this.NombreAgru(this.crXM.getInt(18),oGeneral.getAgCsm(),"Und.Csm");

                    this.oTmpXma = new TmpXma(this.crXM.getInt(3), this.crXM.getString(4), this.crXM.getInt(5), cDesArt1, cResArt1, this.crXM.getString(2), this.crXM.getFloat(7), this.crXM.getFloat(6),this.piDeciCan,this.crXM.getString(19), this.crXM.getFloat(9), this.crXM.getFloat(10), this.crXM.getFloat(11), this.crXM.getFloat(12), this.crXM.getFloat(13),cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,this.crXM.getInt(20),this.crXM.getInt(21));
                    this.lista_xma.add(oTmpXma);
                    // plHaypeso is set to true here and in CargaRecarga and is not set back to
                    // false, so once seen the checkbox stays visible.
                    if (this.crXM.getString(22).trim().equals("2"))
                    this.plHaypeso=true;

                } while (this.crXM.moveToNext());
            }
            this.crXM.close();

            int iColor=0;
            if (this.plPreparadas)
                iColor=1;
            if (this.plSinPreparar)
                iColor=0;
            this.adapter = new LinXmAdapter(this.getActivity(), this.lista_xma,this.plSimple,iColor);
            this.lv1.setAdapter(this.adapter);
            this.lv1.setSelectionFromTop(this.piPosition, this.piOffset);
            this.OcultaTeclado();

            if (this.plHaypeso)
                this.chkPeso.setVisibility(View.VISIBLE);
            else
                this.chkPeso.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            Aviso(e.getMessage());
        }
    }

    /**
     * Search variant of CargaListadoRecargas; the weight filter is joined with AND because the
     * WHERE already exists, and chkPeso visibility is left unchanged.
     */
    private void CargaListadoRecargasBus(String cTxtBuscar)
    {
        String cQuery = "";

        try {
            // El texto buscado se pasa como parámetro de la consulta
            String[] aBuscar = new String[]{"%" + cTxtBuscar.toLowerCase() + "%", "%" + cTxtBuscar.toUpperCase() + "%", "%" + cTxtBuscar.toLowerCase() + "%", "%" + cTxtBuscar.toUpperCase() + "%"};
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, B.fiXma_Ind, B.fcXmaCodigo, B.fiXmaPres, B.fdXmaUnd, B.fdXmaCan, B.fdXmaSin," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ," +
                    "A.fcArtTrz, B.fiXmaNumLin  " +
                    "FROM (Articulos as A INNER JOIN TmpXma2 as B On A.fcArtCodigo = B.fcXmaCodigo AND A.fiArtPrese = B.fiXmaPres) " +
                    " LEFT OUTER JOIN ARTIMG AS C ON B.fcXmaCodigo = C.fcArtImgCod AND B.fiXmaPres = C.fiArtImgPrese AND C.fcArtImgPredet=1  WHERE ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) )";
            if (this.plPeso)
                cQuery = cQuery + " AND TRIM(A.fcArtTipArt) = '2'";
            this.crXM = this.db.rawQuery(cQuery, aBuscar);
            this.lista_xma.clear();
            if (this.crXM.moveToFirst()) {
                do {
                    String cDesArt1 = this.crXM.getString(0);
                    String cResArt1 = this.crXM.getString(1);
                    String cNomAlm = this.NombreAgru(this.crXM.getInt(14), oGeneral.getAgAlm(), "Und.Alm");
                    String cNomBas = this.NombreAgru(this.crXM.getInt(15), oGeneral.getAgBas(), "Und.Bas");
                    String cNomLog = this.NombreAgru(this.crXM.getInt(16), oGeneral.getAgLog(), "Und.Log");
                    String cNomCom = this.NombreAgru(this.crXM.getInt(17), oGeneral.getAgCom(), "Und.Com");
                    String cNomCsm = this.NombreAgru(this.crXM.getInt(18), oGeneral.getAgCsm(), "Und.Csm");

                    this.oTmpXma = new TmpXma(this.crXM.getInt(3), this.crXM.getString(4), this.crXM.getInt(5), cDesArt1, cResArt1, this.crXM.getString(2), this.crXM.getFloat(7), this.crXM.getFloat(6), this.piDeciCan, this.crXM.getString(19), this.crXM.getFloat(9), this.crXM.getFloat(10), this.crXM.getFloat(11), this.crXM.getFloat(12), this.crXM.getFloat(13), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm, this.crXM.getInt(20),this.crXM.getInt(21));
                    this.lista_xma.add(oTmpXma);
                } while (this.crXM.moveToNext());
            }
            this.crXM.close();

            int iColor = 0;
            if (this.plPreparadas)
                iColor = 1;
            if (this.plSinPreparar)
                iColor = 0;
            this.adapter = new LinXmAdapter(this.getActivity(), this.lista_xma, this.plSimple, iColor);
            this.lv1.setAdapter(this.adapter);
            this.lv1.setSelectionFromTop(this.piPosition, this.piOffset);
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }

    private void CargaRecarga(){

        String cQuery="";
        float dUndRestoTRZ,dCanRestoTRZ,dSinRestoTRZ;
        int ind=0;
        String cOrden="";
        try {
            gestorXMA.Acerado2();

            if (this.piOrdenRec==1)
                cOrden=" ORDER BY T.fcTralArti, T.fiTralPress ";
            else {
                if (this.piOrdenRec==2)
                    cOrden=" ORDER BY A.fcArtDes, T.fcTralArti, T.fiTralPress ";
                else
                {
                    if (this.piOrdenRec==3)
                        cOrden=" ORDER BY A.fiArtFam, A.fiArtSubf, T.fcTralArti, T.fiTralPress   ";
                    else
                    {
                        if (this.piOrdenRec==4)
                            cOrden=" ORDER BY A.fiArtDiv, A.fcArtDes, T.fcTralArti, T.fiTralPress ";
                        else
                        {
                            if (this.piOrdenRec==5)
                                cOrden=" ORDER BY T.fiTralLin ";
                            else
                            {
                                if (this.piOrdenRec==6)
                                    cOrden=" ORDER BY A.fiArtSecc, A.fcArtDes, T.fcTralArti, T.fiTralPress ";
                                else
                                    cOrden=" ORDER BY T.fiTralLin ";
                            }
                        }
                    }
                }
            }

            cQuery="SELECT T.fiTralLin ,T.fcTralArti, T.fiTralPress,  T.fdTralCan , A.fcArtDes, A.fiArtFam, A.fiArtDiv, A.fcArtTrz, A.fiArtSecc, T.fcTralTipArt   " +
                    "FROM TRASLIN AS T INNER JOIN ARTICULOS AS A  " +
                    "ON T.fcTralArti = A.fcArtCodigo AND T.fiTralPress = A.fiArtPrese  " +
                    "WHERE fiTralNum = " + this.piShRecarga + " AND TRIM(fcTralPreparada) = '0'";
            cQuery=cQuery+cOrden;
            Cursor c = db.rawQuery(cQuery, null);
            if (c.moveToFirst()) {
                do {
                    this.oTmpXma = this.gestorXMA.Lee2(c.getString(1), c.getInt(2));
                    if (this.oTmpXma==null)
                    {
                        // ind grows in query order, so fiXma_Ind keeps the chosen sort.
                        ind++;
                        String cQ = "INSERT INTO TmpXma2(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin, fiXmaNumLin) " +
                                "VALUES (" + ind + ", '" + c.getString(1) + "'," + String.format(Locale.getDefault(), "%03d", c.getInt(2)) + " ," + MdShared.FloatToString(0, 0) + " ," + MdShared.FloatToString(c.getFloat(3), this.piDeciCan) + " ," + MdShared.FloatToString(0, this.piDeciCan) + ", " + c.getInt(0) + ")";
                        this.db.execSQL(cQ);
                        // Marks that a weighed article exists, which later shows chkPeso.
                        if (c.getString(9).trim().equals("2"))
                            this.plHaypeso=true;
                    }
                    else
                    {
                        // Only the quantity grows; units and fdXmaSin keep their stored values.
                        dCanRestoTRZ=c.getFloat(3)+this.oTmpXma.getCan();
                        dUndRestoTRZ = 0 + this.oTmpXma.getUnd();
                        dSinRestoTRZ=0+this.oTmpXma.getCanSin();
                        String cQ="UPDATE TmpXma2 SET fdXmaUnd = " + MdShared.FloatToString(dUndRestoTRZ,0) + " ,fdXmaCan = " + MdShared.FloatToString(dCanRestoTRZ,this.piDeciCan) + " ,fdXmaSin = "+MdShared.FloatToString(dSinRestoTRZ,this.piDeciCan) + " WHERE TmpXma2.fcXmaCodigo = '" + c.getString(1) + "' AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d",c.getInt(2));
                        this.db.execSQL(cQ);
                    }
                }
                while(c.moveToNext());
            }
            c.close();
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "cargando parametros " + e.getMessage(), Toast.LENGTH_LONG);
            t1.show();
        }
    }




    //region SearchView
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items come from frm_lineaspedido; the search item's action view is the SearchView
        // that drives the filters below.
        this.getActivity().getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");


        // Submit and every text change reload the active view (prepared, recarga or pending),
        // using the search variant when the trimmed text is not empty and the full load when it
        // is. Returning false leaves the default SearchView handling in place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                try
                {
                    if (query.trim().equals(""))
                    {
                        if (plVerPreparadas)
                            VerLinPreparadas();
                        else {
                            if (plPreparaREC)
                                CargaListadoRecargas();
                            else
                                CargaPendiente();
                        }
                    }
                    else {
                        if (plVerPreparadas)
                            VerLinPreparadasBUS(query);
                        else {
                            if (plPreparaREC)
                                CargaListadoRecargasBus(query);
                            else
                                CargaPendienteBus(query);
                        }
                    }
                }
                catch (Exception e)
                {
                    Aviso(e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try
                {
                    if (newText.trim().equals(""))
                    {
                        if (plVerPreparadas)
                            VerLinPreparadas();
                        else {
                            if (plPreparaREC)
                                CargaListadoRecargas();
                            else
                                CargaPendiente();
                        }
                    }
                    else {
                        if (plVerPreparadas)
                            VerLinPreparadasBUS(newText);
                        else {
                            if (plPreparaREC)
                                CargaListadoRecargasBus(newText);
                            else
                                CargaPendienteBus(newText);
                        }
                    }
                }
                catch (Exception e)
                {
                    Aviso(e.getMessage());
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the TrasLin lines of this recarga whose fcTralPreparada is '1', numbered by iInd from
     * 1. Unlike the pending loaders it does not restore the scroll position and touches no TmpXma
     * table.
     */
    public void VerLinPreparadas()
    {

        int iInd=0;
        String cDesArt;
        String cResArt;
        String cNomAlm;
        String cNomBas;
        String cNomLog;
        String cNomCom;
        String cNomCsm;
        String cQ="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt," +
                " B.fiTral_Ind, B.fcTralArti, B.fiTralPress, B.fdTralUndCan, B.fdTralCan, B.fcTralPreparada," +
                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ," +
                "A.fcArtTrz  " +
                " FROM (Articulos as A INNER JOIN TRASLIN as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress)  " +
                "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                "Where fiTralNum = " + this.piShRecarga + " AND fcTralPreparada = '1'";
        if (this.plPeso)
            cQ=cQ+" AND TRIM(A.fcArtTipArt) = '2'";
        try
        {
            Cursor c= db.rawQuery(cQ,null);
            this.lista_xma.clear();
            if (c.moveToFirst())
            {
                do
                {
                    iInd++;
                    cDesArt=c.getString(0);
                    cResArt=c.getString(1);
                    cNomAlm=this.NombreAgru(c.getInt(14),oGeneral.getAgAlm(),"Und.Alm");
                    cNomBas=this.NombreAgru(c.getInt(15),oGeneral.getAgBas(),"Und.Bas");
                    cNomLog=this.NombreAgru(c.getInt(16),oGeneral.getAgLog(),"Und.Log");
                    cNomCom=this.NombreAgru(c.getInt(17),oGeneral.getAgCom(),"Und.Com");
                    cNomCsm=this.NombreAgru(c.getInt(18),oGeneral.getAgCsm(),"Und.Csm");

                    // Column 20 (fcArtTrz as an integer) and a fixed 1 fill the last two
                    // arguments.
                    this.oTmpXma = new TmpXma(iInd,c.getString(4), c.getInt(5),  cDesArt,cResArt,c.getString(2), c.getFloat(7), c.getFloat(6),this.piDeciCan,c.getString(19),
                            c.getFloat(9), c.getFloat(10), c.getFloat(11), c.getFloat(12), c.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,c.getInt(20) ,1);
                    this.lista_xma.add(oTmpXma);

                }
                while (c.moveToNext());
            }
            c.close();
            int iColor=0;
            if (this.plPreparadas)
                iColor=1;
            if (this.plSinPreparar)
                iColor=0;
            this.adapter = new LinXmAdapter(this.getActivity(), this.lista_xma,this.plSimple,iColor);
            this.lv1.setAdapter(this.adapter);
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "(VerLinPreparadas)" , Toast.LENGTH_SHORT);
            t1.show();
        }
    }

    /**
     * Search variant of VerLinPreparadas, binding the same four LIKE patterns as the other search
     * loaders.
     */
    public void VerLinPreparadasBUS(String cTxtBuscar)
    {

        int iInd=0;
        String cDesArt;
        String cResArt;
        String cNomAlm;
        String cNomBas;
        String cNomLog;
        String cNomCom;
        String cNomCsm;
        String cQ="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt," +
                " B.fiTral_Ind, B.fcTralArti, B.fiTralPress, B.fdTralUndCan, B.fdTralCan, B.fcTralPreparada," +
                "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, C.fcArtImgFich as Img ," +
                "A.fcArtTrz  " +
                " FROM (Articulos as A INNER JOIN TRASLIN as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                " LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
                " Where fiTralNum = " + this.piShRecarga + " AND fcTralPreparada = '1'" +
                " AND ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) )";
        if (plPeso)
            cQ=cQ+" AND TRIM(A.fcArtTipArt) = '2'";
        try
        {
            // El texto buscado se pasa como parámetro de la consulta
            String[] aBuscar = new String[]{"%" + cTxtBuscar.toLowerCase() + "%", "%" + cTxtBuscar.toUpperCase() + "%", "%" + cTxtBuscar.toLowerCase() + "%", "%" + cTxtBuscar.toUpperCase() + "%"};
            Cursor c= db.rawQuery(cQ,aBuscar);
            this.lista_xma.clear();
            if (c.moveToFirst())
            {
                do
                {
                    iInd++;
                    cDesArt=c.getString(0);
                    cResArt=c.getString(1);
                    cNomAlm=this.NombreAgru(c.getInt(14),oGeneral.getAgAlm(),"Und.Alm");
                    cNomBas=this.NombreAgru(c.getInt(15),oGeneral.getAgBas(),"Und.Bas");
                    cNomLog=this.NombreAgru(c.getInt(16),oGeneral.getAgLog(),"Und.Log");
                    cNomCom=this.NombreAgru(c.getInt(17),oGeneral.getAgCom(),"Und.Com");
                    cNomCsm=this.NombreAgru(c.getInt(18),oGeneral.getAgCsm(),"Und.Csm");

                    this.oTmpXma = new TmpXma(iInd,c.getString(4), c.getInt(5),  cDesArt,cResArt,c.getString(2), c.getFloat(7), c.getFloat(6),this.piDeciCan,c.getString(19),
                            c.getFloat(9), c.getFloat(10), c.getFloat(11), c.getFloat(12), c.getFloat(13),
                            cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm,c.getInt(20) ,1);
                    this.lista_xma.add(oTmpXma);

                }
                while (c.moveToNext());
            }
            c.close();
            int iColor=0;
            if (this.plPreparadas)
                iColor=1;
            if (this.plSinPreparar)
                iColor=0;
            this.adapter = new LinXmAdapter(this.getActivity(), this.lista_xma,this.plSimple,iColor);
            this.lv1.setAdapter(this.adapter);
        }
        catch (Exception e)
        {
            Toast t1 = Toast.makeText(this.getActivity(), "(VerLinPreparadas)" , Toast.LENGTH_SHORT);
            t1.show();
        }
    }
    //endregion

    //region PREPARAR
    private void DialogoClave()
    {
        DialogoClave KeyDialogo = new DialogoClave();
        KeyDialogo.mListener = this;
        KeyDialogo.ogeneral = this.oGeneral;
        KeyDialogo.setCancelable(false);
        KeyDialogo.show(this.getFragmentManager(), "");
    }

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
        if (lOkey) {

            try
            {
                this.db.delete("TmpXma2", null, null);
                int iTOt = this.lista_xma.size()-1;
                for (int s=iTOt;s>=0;s--) {
                    if (this.adapter.getSinTRZ(s)==0) {
                        this.lista_xma.remove(s);
                    }
                }
                // Calls Salida with the static plSinPeparar result when no rows remain.
                if (this.lista_xma.size() > 0)
                    this.adapter.notifyDataSetChanged();
                else {
                    if (this.plSinPeparar)
                        this.Salida("PREPARADO");
                    else
                        this.Salida("OK");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    //endregion
}
