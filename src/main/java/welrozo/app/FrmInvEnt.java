/*
 * Runs an inventory-entry screen. The user types or scans an article code and a presentation; the
 * code looks the article up through GestorArt, validates it in TestArticulo, shows its texts, and
 * opens InvEntDialogFragment with the quantities already counted. The dialog reports back through
 * setOnSubmitListener, which writes or rewrites the Inventa row and, for traced articles, copies
 * the pending TmpONE rows into InvTRZ. Barcodes go through LeidoScan, either to a CODBARR lookup
 * or to DialogoEAN, and both routes end in the same lookup, test and dialog chain. The form state
 * is shared by all these paths: pcCodArt, pcPrese, oArticulo, plYaArti, piFoco and the open db.
 * The database, managers, general settings and agent must load in onCreateView before any lookup
 * runs.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorInventa;
import welrozo.bbdd.GestorInventaTRZ;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.Inventa;
import welrozo.beans.MdShared;
import welrozo.beans.TmpONE;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.InvEntDialogFragment;

public class FrmInvEnt extends Fragment implements InvEntDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener,DialogoClave.onSubmitListener,DialogoBarras.onSubmitListener{

    /**
     * Set to true only by the Cancel button, just before Cancelar. It stops the focus-gain branch
     * of etArticulo from resetting state and forcing the keyboard while the form is being closed
     * or cleared.
     */
    private boolean plCerrado = false;
    /**
     * True only when the line was reached through the OK button (PulsaOK), and false on the Enter
     * or focus-loss path of etArticulo. DialogoLin passes it to the dialog as plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    /**
     * Set to true by setOnFINSubmitListener when the listener reports true; nothing in this class
     * sets it back to false.
     */
    private boolean plKEY = false;
    /**
     * One request code serves both the article search and the catalogue. onActivityResult tells
     * them apart by result code: RESULT_OK means a search pick, and any other result falls through
     * to the catalogue branch.
     */
    private int icodResp =1 ;
    /**
     * Rebuilt on each yes/no DialogoAviso. Its callback throws so that the nested Looper.loop() in
     * that method ends when a button is pressed.
     */
    private Handler handler = null;
    /**
     * Answer of the last blocking yes/no dialog (AvisoYN or DialogoAviso with lYesNo); true means
     * "SI". DialogoLin reads it right after AvisoYN returns.
     */
    private boolean plResul;
    private Dialog customDialog = null;
    /**
     * Menu item id added in onCreateOptionsMenu and matched in onOptionsItemSelected to open
     * FrmAcotaInvEnt.
     */
    private static final int  piImpInv = 1;
    /**
     * Static, copied from the "DOS" argument in newInstance, so the latest instance created sets
     * it for every instance. TestArticulo calls trim() on it and compares it with "1", so it must
     * be set before any article is tested.
     */
    private static String pcShDos;//DOS
    /**
     * Static, copied from the "TipoTRZ" argument. The value "0" turns off every InvTRZ write and
     * delete in GrabaLinea and ReGrabaLinea; any other value allows them, as long as the article's
     * Trz is "1".
     */
    private static String pcShTipoTRZ;//0.- Sin TRZ

    /**
     * onActivityResult treats this request code as a scanner result only while plEAN is true.
     */
    public static final int REQUEST_CODE = 0xC0DE;

    /**
     * Callback contract for the host activity, checked in onAttach. PintamosLinea is called with
     * 111 and the open db when request code 3 returns.
     */
    public interface PintarListener {
        public void PintamosLinea(int iDentroTrozo, SQLiteDatabase db);
        public void MoveraSRCD();
    }
    /**
     * While true, onActivityResult reads the scanner extras and sends SCAN_RESULT to LeeBarras.
     * The flag is cleared after any result in that mode, and also by Cancelar.
     */
    private boolean plEAN = false;
    /**
     * True when the current article came from a barcode (CODBARR lookup, barcode choice or EAN
     * dialog). It is passed to the line dialog together with pcAgruBarras, and Cancelar clears it.
     */
    private boolean plBarras;
    /**
     * Kept as a field so that setDevolver can dismiss the same barcode-choice dialog that
     * EligeDialogoBarras opened.
     */
    DialogoBarras BarrDialogo;
    /**
     * Grouping that belongs to the barcode: column 4 of CODBARR in LeeBarras, or getAgru() of the
     * TmpONE row returned by the EAN dialog.
     */
    private String pcAgruBarras;
    /**
     * Kept so that the TmpONE variant of setOnSubmitListener can dismiss it; DialogoEAN must have
     * created it before that callback arrives.
     */
    DialogoEAN EANDialogo;
    /**
     * True while the barcode-choice or EAN dialog is open. Opening those dialogs takes focus from
     * etArticulo, so the focus-loss listener checks this flag to avoid showing "Artículo
     * inexistente" for the raw barcode text.
     */
    private boolean plTesteandoEAN;

    //region Variables

    private ImageButton ImgBlupa;
    /**
     * btnCatalogo is shown only when FrmStart.lshCatalogo is true (see onCreateView).
     */
    private Button btnCancelar, btnCatalogo;

    /**
     * Article code entry. Its focus and Enter listeners in eventosEDIT start the lookup.
     */
    private EditText etArticulo;
    /**
     * Presentation entry, normally "000". It stays non-focusable until TienePrese says the typed
     * article has presentations.
     */
    private EditText etPrese;
    private TextView tvDescripcion;
    private TextView tvRes;
    /**
     * Cleared by Inicio, PintaArticulo and Cancelar; it is not filled anywhere in this class.
     */
    private TextView tvTacto;

    private Button btnOK;
    /**
     * Holds the options menu once onCreateOptionsMenu has run; it is null before that.
     */
    private Menu myMenu;

    // Bases de datos
    private SQLiteDatabase db;
    /**
     * Database helper created in AbrirBD. Salida closes it along with db.
     */
    private GestorBD myBDAdapter;
    /**
     * Every manager is built in CargaGestores on the db handle that was open at that moment.
     */
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorInventa gestorINVENTA;
    private GestorInventaTRZ gestorINVENTATRZ;
    private GestorAlmacen gestorALMA;
    /**
     * Manager for the TmpONE work table. Its Acerado is called whenever the article field is
     * cleared (Limpia, Cancelar, focus gain on an empty field).
     */
    private GestorTmpONE gestorONE;

    /**
     * General settings: character 6 of getPlus chooses a numeric keyboard, and the decimal counts
     * size quantities in SQL and in the dialogs.
     */
    private General oGeneral;
    private Agente oAgente;
    /**
     * Current article, replaced on every leeArt call (even with null when the lookup fails) and by
     * Modifica. TestArticulo, PintaArticulo, DialogoLin and the write methods all read it.
     */
    private Articulo oArticulo;
    private Inventa oInventa;
    /**
     * TmpONE row with index 1, read in DialogoLin and handed to the line dialog; Cancelar sets it
     * back to null.
     */
    private TmpONE oTmpONE;

    /**
     * Code of the article being entered, written back into etArticulo by TestArticulo.
     */
    private String pcCodArt;
    /**
     * Presentation as text; most paths hold it as three zero-padded digits, for example 7 becomes
     * "007".
     */
    private String pcPrese;

    /**
     * Loaded from the "MaxUV" preference (default true) and passed to every GestorArt.leeArt call.
     */
    private boolean plCalMaxUV;
    /**
     * Set to true by PintaArticulo. While it is true, the focus-loss listeners skip the lookup, so
     * leaving a field after an article is shown does not open the line dialog a second time.
     */
    private boolean plYaArti;
    /**
     * Field that last gained focus (1 article, 2 presentation). PonerFoco uses it to return focus,
     * and consultaArticulos uses it to narrow the search.
     */
    private int piFoco; // 1:Art 2:Press


    //Fotos
    private boolean plHayImg;

    //Catalogo
    private boolean plShCatalogo;

    /**
     * Decimal places used when quantities are written to SQL with MdShared.floatToString; loaded
     * in LOADFrmInvEnt.
     */
    private int piDeciCan;

//endregion

    @Override
    public void onAttach(Context activity) {
        // Stores the host as mCallback. A host that does not implement PintarListener fails the
        // attach with a RuntimeException, so later calls to mCallback can assume it is set.
        super.onAttach(activity);
        try {
            if (activity instanceof PintarListener) {
                mCallback = (PintarListener) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " se debe implementar PintarListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The fragment keeps the Bundle as its arguments, and the two values the entry logic needs are
     * copied into the static fields. When arguments is null, the statics keep whatever an earlier
     * instance stored.
     */
    public static FrmInvEnt newInstance(Bundle arguments, int page) {
        FrmInvEnt fragment = new FrmInvEnt();
        if (arguments != null){
            fragment.setArguments(arguments);
            //Acciones
            pcShDos =arguments.getString("DOS");
            pcShTipoTRZ = arguments.getString("TipoTRZ");
        }
        return fragment;
    }

    //region FragmentLife
    public void backButtonWasPressed() {
        // Back has the same effect as the Cancel button, except that plCerrado is not set.
        // Cancelar either clears a typed article or, with an empty field, closes the activity;
        // after that the catalogue position preferences are removed.
        Cancelar();
        DeleteCataPosi();
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Enable the menu
        setHasOptionsMenu(true);

        // Layout inflation comes first; every findViewById below depends on this view.
        View view = inflater.inflate(R.layout.pantalla_invent, container, false);

        Activity a =getActivity();
        if (a != null) {
            // The screen is locked to portrait and the soft keyboard is kept visible, because
            // entry is done from the keyboard or a scanner.
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        myMenu = null;

        // Editext control
        etArticulo= (EditText) view.findViewById(R.id.etCodigArt);
        etPrese = (EditText) view.findViewById(R.id.etPrese);
        // Presentation entry is off until an article with presentations is typed; the etArticulo
        // listeners turn it on.
        etPrese.setFocusable(false);

        ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);
        tvDescripcion =(TextView) view.findViewById(R.id.tvDescripcion);
        tvRes =(TextView) view.findViewById(R.id.tvRes);
        tvTacto = (TextView) view.findViewById(R.id.tvtacto);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCatalogo=(Button) view.findViewById(R.id.btCata);

        // The catalogue button depends only on the global FrmStart.lshCatalogo flag.
        if (FrmStart.lshCatalogo == false){
            btnCatalogo.setVisibility(View.GONE);
        }else{
            btnCatalogo.setVisibility(View.VISIBLE);
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plCerrado is set before Cancelar, because Cancelar requests focus on etArticulo,
                // and the focus-gain branch must not force the keyboard and clear TmpONE again.
                plCerrado = true;
                Cancelar();
                // Se borra la posicion del Catalogo
                DeleteCataPosi();
            }
        });
        btnCatalogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultaCatalogo();
            }
        });

        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultaArticulos();
            }
        });

        // The listeners are attached before the database loads. They only fire on user input, by
        // which point gestorONE and oGeneral are set, provided the load below succeeded.
        eventosEDIT();

        // Each step needs the previous one: the database, then preferences and managers, then the
        // general row, then the agent named in it. Any failure shows a message and finishes the
        // activity, but the view is still returned.
        if (AbrirBD()){
            leeParametros();

            CargaGestores();
            if (CargaGenerales()){
                if (CargaAgente()){
                    LOADFrmInvEnt();
                    Inicio();
                }else{
                    // The message includes the agent code from the general settings, which shows
                    // which agent was missing.
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            }else{
                CerrarActivity("ERROR en tabla GENERALES");
            }
        }else{
            CerrarActivity("No existe BD");
        }

        return view;
    }

//region LOAD-INICIO

    private void Inicio(){
        // Clears the display and puts focus on the article code, ready for the first entry.
        tvDescripcion.setText("");
        tvRes.setText("");
        tvTacto.setText("");
        etArticulo.requestFocus();
    }

    private void LOADFrmInvEnt(){
        // Copies the quantity decimals used later in SQL formatting.
        piDeciCan = oGeneral.getDeciCan();

        // CODIGO BARRAS
        if (FrmStart.lshEan == false){
            // With EAN off, character 6 of getPlus() (substring(6,7)) decides the keyboard: "0"
            // gives numeric input, anything else text. The string needs at least 7 characters.
            // With EAN on, input is always text, so scanned alphanumeric codes can be typed.
            if (oGeneral.getPlus().substring(6,7).equals("0") == true){
                etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else{
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }else{
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Sets the title, inflates the shared frm_start menu, and then adds the inventory query
        // item with id piImpInv.
        getActivity().setTitle("Entrada de inventario");

        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);

        MenuItem item1 = menu.add(0, piImpInv, 0, "Consulta inventario recogido ");
        item1.getIntent();

        // Keeps the menu so that TestMENU and other members can change it after inflation.
        myMenu = menu;
        TestMENU();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()){
            // Opens FrmAcotaInvEnt as a normal activity; no result is expected.
            case piImpInv:
                i = new Intent(getActivity(),FrmAcotaInvEnt.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void TestMENU(){
    }

    public static void onBackPressed() {

    }

    //endregion

    //region EVENTOS-EDIT
    public void eventosEDIT(){

        // On focus loss, with a code typed and no article shown yet, the code is looked up with
        // the current presentation. If found and the article has presentations, focus moves to
        // etPrese. If found without presentations, the presentation is fixed to "000" and the test
        // and dialog chain runs. The else branch covers focus gain and also focus loss when the
        // field is empty or an article is already shown.
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false && plYaArti == false && etArticulo.getText().toString().trim().equals("") == false){
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()) == true) {
                        if (TienePrese(etArticulo.getText().toString()) == true) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {
                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            // Proceso Pulsa button
                            plPulsaOK = false;
                            if (TestArticulo() == true) {
                                PintaArticulo();
                                DialogoLin(false);
                            } else {
                                Limpia();
                            }
                        }
                    }else {
                        // The lookup failed with presentation "000" but the code has
                        // presentations, so presentation entry is enabled for the user to type
                        // one, rather than reporting the article as missing.
                        if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString()) == true ){
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        }else{
                            // When a barcode or EAN dialog is open, the focus loss comes from that
                            // dialog and not from a wrong code, so no warning is shown.
                            if (plTesteandoEAN == false){
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                    }
                }else{
                    if (plCerrado == false) {
                        // Focus is back on the article field: PonerFoco returns here, and the next
                        // focus loss may look up an article again.
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("") == true){
                            // An empty article field means a new entry, so any TmpONE rows left
                            // from an earlier scan are cleared with Acerado, and the keyboard type
                            // is set again from the EAN flag and character 6 of getPlus.
                            gestorONE.Acerado();
                            if (FrmStart.lshEan == false){
                                if (oGeneral.getPlus().substring(6, 7).equals("0") == true) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            }else{
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0") == true) {
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            // Forces the soft keyboard open for the empty article field.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                        }
                    }
                }
            }
        });

        // Enter works like the focus-loss path, with one difference: an unknown code longer than 7
        // characters is treated as a scanned barcode and sent to LeidoScan. For example,
        // "8412345678905" (13 characters) fails as an article code and goes on to LeeBarras. The
        // listener consumes Enter only when the field is not empty; otherwise it returns false so
        // default key handling continues.
        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == KeyEvent.KEYCODE_ENTER)) {
                    if (etArticulo.getText().toString().trim().equals("") == false) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()) == true) {
                            if (TienePrese(etArticulo.getText().toString()) == true) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();
                                // Proceso Pulsa button
                                plPulsaOK = false;
                                if (TestArticulo() == true) {
                                    PintaArticulo();
                                    DialogoLin(false);
                                } else {
                                    Limpia();
                                }
                            }
                        } else {
                            if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString()) == true) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                            }else{
                                // Codes of 7 characters or fewer that are not articles are
                                // reported as missing, and the form is cleared.
                                if (etArticulo.getText().toString().trim().length() > 7) {
                                    LeidoScan(etArticulo.getText().toString().trim());
                                } else {
                                    DialogoAviso("", "Artículo inexistente", "", false);
                                    Limpia();
                                }
                            }
                        }
                        return true;
                    }
                }else{
                    return false;
                }
                return false;
            }
        });

        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Showing the keyboard is posted, so it runs after the focus change has been
                // applied to etPrese.
                etPrese.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // On focus loss from the presentation, with a code typed and no article shown, the
                // code is looked up with the presentation text as typed, then tested and sent to
                // the dialog. Unlike the Enter path, pcPrese is not padded here.
                if (hasFocus == false && plYaArti == false && etArticulo.getText().toString().trim().equals("") == false){
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()) == true){
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();
                        // Proceso Pulsa button
                        if (TestArticulo() == true){
                            PintaArticulo();
                            DialogoLin(false);
                        }else{
                            Limpia();
                        }
                    }else {
                        DialogoAviso("", "Artículo inexistente", "", false);
                        Limpia();
                    }
                }
                else{

                    // Any other focus change (gain, or loss with an article shown) records the
                    // presentation field as the current focus.
                    piFoco= 2;
                    plYaArti = false;

                }
            }
        });

        // Enter on the presentation runs the lookup with the text as typed; only after that is
        // pcPrese normalised. For example, "7" becomes "007", and non-numeric text becomes "000"
        // because StringToInteger returns 0.
        etPrese.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == KeyEvent.KEYCODE_ENTER)) {
                    if (etArticulo.getText().toString().trim().equals("") == false) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()) == true) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            pcPrese = String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese));
                            etPrese.setText(pcPrese);

                            if (TestArticulo() == true) {
                                PintaArticulo();
                                DialogoLin(false);
                            } else {
                                Limpia();
                            }
                        }else {
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                        return true;
                    }
                }else{
                    return false;
                }
                return false;
            }
        });
    }
    //endregion

    //region InOutArtPress
    public boolean TestArticulo(){
        // TestArticulo first writes pcCodArt and pcPrese back into the fields, so the screen
        // matches the article the next steps will use. The one rule checked: when pcShDos is "1",
        // an article with DOS "0" is rejected, a warning is shown, and the code is cleared. An
        // article that passes gets plHayImg set from GestorArt.TieneIMG. Any exception shows a
        // toast and returns false, and callers then clear the form.
        boolean lCorrecto = true;
        try {
            String cMensa = "";
            plHayImg = false;
            etArticulo.setText(pcCodArt);
            etPrese.setText(pcPrese);

            // VALIDACIONES:

            // Testeo validaciones:
            // DOS
            if (pcShDos.trim().equals("1") && oArticulo.getDOS().trim().equals("0")){//DOS
                cMensa ="No gestina RECIBO.";
            }

            if (cMensa.trim().equals("")){

                if (gestorART.TieneIMG(pcCodArt, pcPrese)){plHayImg =true;}
            }else{
                DialogoAviso("Articulo no gestionable", cMensa, "", false);
                // Only the code is cleared here; the callers run Limpia for the rest when this
                // returns false.
                etArticulo.setText("");
                return false;
            }
        }
        catch (Exception e){
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return lCorrecto;
    }

    /**
     * Shows the article's texts and sets plYaArti, which stops the focus-loss listeners from
     * running the lookup again for this article.
     */
    private void PintaArticulo(){
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        plYaArti= true;
    }

    //endregion

    public void consultaArticulos(){
        // When focus is in the presentation field and the typed article has presentations, that
        // code is passed as "presentaciones" so the search can be narrowed to it; otherwise an
        // empty string is sent. The picked article comes back in onActivityResult as extras
        // "codigo" and "prese" with request code icodResp.
        String cArtPress = "";
        try {
            if (piFoco == 2 && etArticulo.getText().toString().trim().equals("") ==  false){
                if (TienePrese(etArticulo.getText().toString()) == true){
                    cArtPress = etArticulo.getText().toString();
                }
            }

            Intent i= new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor","");
            i.putExtra("agevar",oAgente.getVAR());
            i.putExtra("tipo","");
            i.putExtra("decican",oGeneral.getDeciCan());
            i.putExtra("presentaciones",cArtPress);
            startActivityForResult(i, icodResp);
        }
        catch (Exception e){
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
        }
    }
   /**
    * The "siCata" and "filtros" preferences are reset with commit(), which writes synchronously,
    * so they are stored before the catalogue activity starts. The catalogue returns its pick
    * through the "parametros" preferences (see pulsadoCatalogo), not through the result intent.
    */
   public void consultaCatalogo(){
        try {
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
            prefe.edit().putBoolean("siCata", false).putBoolean("filtros",false).commit();

            Intent in = new Intent(getActivity(), FrmGridViewCata.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CODIGO", 1);
            bundle.putInt("filtro",1);
            in.putExtras(bundle);
            startActivityForResult(in, icodResp);

        } catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The database is reopened if it is no longer open, because every branch below may query
        // it.
        if (db.isOpen() == false){
            AbrirBD();
        }

        // Scanner mode: only a RESULT_OK with REQUEST_CODE is used, and only SCAN_RESULT goes on
        // to LeeBarras, just like a typed barcode. plEAN is cleared whatever the outcome.
        if (plEAN == true){

            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
                    int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);

                    if (intentOrientation != Integer.MIN_VALUE) {
                        Integer orientation = intentOrientation;
                    }

                    String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                    LeeBarras(contents);
                }
            }
            plEAN = false;
        }else {
            // Request code 3 only asks the host to repaint through PintarListener with the value
            // 111.
            if (requestCode == 3) {
                mCallback.PintamosLinea(111, db);
            } else {
                // Result code 2 is ignored for every request except 3.
                if (resultCode != 2) {
                    // Request 5 with result 8 carries a command in "codigo": "FIN" closes the
                    // database and the activity, "CONTINUA" clears the form, and any other value
                    // does nothing.
                    if (requestCode == 5 && resultCode == 8) {
                        pcCodArt = intent.getExtras().get("codigo").toString();
                        if (pcCodArt.trim().equals("FIN") == true) {
                            FinDOCU();
                        } else {
                            if (pcCodArt.trim().equals("CONTINUA") == true) {
                                Limpia();
                            }
                        }
                    } else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
                        pcCodArt = intent.getExtras().get("codigo").toString();
                        pcPrese = intent.getExtras().get("prese").toString();
                        if (leeArt(pcCodArt, pcPrese) == true) {
                            if (TestArticulo() == true) {
                                PintaArticulo();
                                DialogoLin(false);
                            } else {
                                Limpia();
                            }
                        } else {
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();
                        }
                    } else {

                        // A pick from the article search (FrmConArtVenta), made with request code
                        // icodResp.
                        if (requestCode == icodResp&& resultCode == Activity.RESULT_OK){

                            pcCodArt = intent.getExtras().get("codigo").toString();
                            pcPrese =  intent.getExtras().get("prese").toString();
                            if (leeArt(pcCodArt,pcPrese) == true){
                                if (TestArticulo() == true){
                                    PintaArticulo();
                                    DialogoLin(false);
                                }else{
                                    Limpia();
                                }
                            }else {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }else {
                            // Every other combination ends here. That includes the catalogue,
                            // which shares icodResp but does not return RESULT_OK; for example,
                            // requestCode 1 with resultCode 0 reads the pick from preferences and
                            // goes on only if "catalogo" is true.
                            pulsadoCatalogo();
                            if (plShCatalogo == true) {
                                if (leeArt(pcCodArt, pcPrese) == true) {
                                    if (TestArticulo() == true) {
                                        PintaArticulo();
                                        DialogoLin(false);
                                    }else {
                                        Limpia();
                                    }
                                } else
                                    Limpia();

                            }
                        }
                    }
                }
            }
        }
    }

    public void pulsadoCatalogo(){
        // The catalogue pick is read from preferences. "catalogo" defaults to true when absent,
        // and the code and presentation keys are removed right away, so a later return cannot
        // process the same pick again.
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
        pcCodArt = prefe.getString("codigoArt", "");
        pcPrese = prefe.getString("presentacion", "");
        plShCatalogo = prefe.getBoolean("catalogo", true);
        prefe.edit().remove("codigoArt").remove("presentacion").commit();
    }

    public void Limpia(){
        // Clears the TmpONE rows and the entry fields, and requests focus on the article field.
        // Unlike Cancelar, it leaves plBarras, pcAgruBarras and tvTacto as they are; plYaArti and
        // piFoco are reset by the etArticulo focus-gain listener when focus moves there.
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
    }
    //endregion

    //region Funciones
    private boolean leeArt(String cCodigo, String cDE){
        // The result is stored in oArticulo even when null, so a failed lookup also clears the
        // previous article. Success means a non-null article; an exception shows a toast and
        // counts as not found.
        try{
            oArticulo = gestorART.leeArt(cCodigo, cDE,  plCalMaxUV);
            if (oArticulo != null){
                return true;
            }else{
                return false;
            }
        }
        catch (Exception e){
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    private boolean TienePrese(String cCodigo){
        // The code is padded with MdShared.LPAD to width 10 before asking GestorArt whether the
        // article has presentations.
        cCodigo = MdShared.LPAD(cCodigo,10);
        return  gestorART.TienePrese(cCodigo);
    }

    /**
     * Counts rows by walking the cursor: a query returning 3 rows gives 3. If iteration throws,
     * the cursor is closed and -1 is returned; an error raised by rawQuery itself happens outside
     * the try and reaches the caller.
     */
    public int ExecuteScalar(String cQuery){
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery,null);
        try
        {
            if (cursor.moveToFirst())
            {
                do {
                    iNum += 1;
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        }
        catch (Exception e)
        {
            cursor.close();
            return -1;
        }
    }
    //@endregion

    //region   Clicks
    private void PulsaOK(){
        //Buscamos el articulo y llamamos al dialogo2 (entrada o modificacion)
        // 1.- Leemos el articulo
        //2.- Cargamos el dialogo2
        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString()) == true){
            // OK button: same chain as Enter on the article field, but with plPulsaOK true so the
            // dialog knows the line was confirmed with the button. Unknown codes longer than 7
            // characters are handled as barcodes.
            pcCodArt = etArticulo.getText().toString();
            pcPrese = etPrese.getText().toString();
            // Proceso Pulsa button
            plPulsaOK = true;
            if (TestArticulo() == true){
                PintaArticulo();
                DialogoLin(false);
            }else{
                Limpia();
            }
        }else {
            if (etArticulo.getText().toString().trim().length()> 7){
                LeidoScan(etArticulo.getText().toString().trim());
            }else{
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        }
    }

    //@endregion

    //region InventaTRZ
    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
        // Callback from DialogoEAN. "LeeBarras" hands over the resolved TmpONE row: its code, its
        // presentation padded to three digits (12 becomes "012") and its grouping, with plBarras
        // set to true. "Maximo" and "Cancelar" only clear the form. plTesteandoEAN is cleared
        // first and the dialog is always dismissed at the end.
        plTesteandoEAN = false;
        if (arg.trim().equals("LeeBarras")) {

            pcCodArt = oTmpONE.getCodArt();
            pcPrese = String.format(Locale.getDefault(), "%03d", oTmpONE.getPress());
            pcAgruBarras = oTmpONE.getAgru();
            plBarras = true;

            if (leeArt(pcCodArt, pcPrese) == true) {
                if (TestArticulo() == true) {
                    PintaArticulo();
                    DialogoLin(false);
                } else {
                    Limpia();
                }
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } else {
            if (arg.trim().equals("Maximo")) {
                Limpia();
            } else {
                if (arg.trim().equals("Cancelar") == true) {
                    Limpia();
                }
            }
        }
        EANDialogo.dismiss();
    }

    @Override
    public void setOnSubmitListener(String arg, Inventa oInventa, int iID, boolean lModifica) {
        // Callback from InvEntDialogFragment. "Grabar" saves a new or existing line, "ReGrabar"
        // rewrites an existing one, and "Cancelar" writes nothing. A failed write shows an Aviso.
        // Cancelar then runs in every case; since the article code is normally still in etArticulo
        // at this point, it clears the form instead of closing the activity.
        if (arg.trim().equals("Grabar")){
            if (GrabaLinea(oInventa, iID) == false)
                Aviso("", "Error grabando linea");
        }
        else if (arg.trim().equals("ReGrabar")){
            if (ReGrabaLinea(oInventa, iID, lModifica) == false)
                Aviso("", "Error grabando linea");
        }
        else{
            if (arg.trim().equals("Cancelar") == true){
            }
        }

        Cancelar();
        etArticulo.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    //region InvEnt

    private void DialogoLin(boolean lModifica){
        // An inactive article (situation 0) asks for confirmation through AvisoYN, which blocks
        // until SI or NO; NO leads to Cancelar instead of the dialog. Otherwise the units and
        // quantities already counted for this code and presentation are summed: rows (2, 1.5) and
        // (3, 0.5) give dSumUnd 5 and dSumCan 2.0. The sums are passed to the line dialog together
        // with the db, managers, article, settings and agent data.
        float dSumUnd = 0;
        float dSumCan = 0;
        boolean lContinua = true;
        String cQuery = "";
        Cursor c;

        try {
            if (oArticulo.getSituacion() == 0){

                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
                if (plResul == false){lContinua = false;}
            }

            if (lContinua == true){

                // Leemos suma unidades y suma presentacion encontradas
                cQuery ="SELECT fdInvUnd, fdInvCan FROM Inventa";
                cQuery += " WHERE Inventa.fcInvArti = ?";
                // The presentation goes into the SQL as a plain integer; only the article code is
                // bound as a parameter.
                cQuery += " AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                c = db.rawQuery(cQuery, new String[]{oArticulo.getCodigo()});
                if (c.moveToFirst())
                {
                    do {
                        dSumUnd += c.getFloat(0);
                        dSumCan += c.getFloat(1);
                    }
                    while (c.moveToNext());
                }
                c.close();

                InvEntDialogFragment InvEntDialogo = new InvEntDialogFragment();
                // The dialog reports back through mListener, which is this fragment, so
                // setOnSubmitListener(String, Inventa, int, boolean) receives the result. It
                // cannot be cancelled, so only its own buttons close it.
                InvEntDialogo.mListener = this;
                InvEntDialogo.setCancelable(false);

                if (TienePrese(oArticulo.getCodigo()) == true){
                }

                // Variables
                InvEntDialogo.db = db;
                InvEntDialogo.gestorAUDI = gestorAUDI;
                InvEntDialogo.gestorINVENTA = gestorINVENTA;
                InvEntDialogo.gestorALMA = gestorALMA;

                InvEntDialogo.gestorONE = gestorONE;

                InvEntDialogo.oArticulo = oArticulo;

                InvEntDialogo.oGeneral = oGeneral;
                // The TmpONE row with index 1 is read fresh each time the dialog opens, so it
                // reflects what an EAN scan stored.
                oTmpONE = gestorONE.leeInd(1);
                InvEntDialogo.oTmpONE =oTmpONE;
                InvEntDialogo.pcTipoTRZ =pcShTipoTRZ;


                InvEntDialogo.pcAgruDef = oAgente.getAgruDef();
                InvEntDialogo.pcCodArt = oArticulo.getCodigo();
                InvEntDialogo.piPress = oArticulo.getPrese();

                InvEntDialogo.pcDes = tvDescripcion.getText().toString();
                InvEntDialogo.pcResum = tvRes.getText().toString();

                InvEntDialogo.plBarras = plBarras;
                InvEntDialogo.pcAgruBarras = pcAgruBarras;

                InvEntDialogo.piDeciCan = oGeneral.getDeciCan();
                InvEntDialogo.piDeciDto = oGeneral.getDeciDto();
                InvEntDialogo.piDeciPre = oGeneral.getDeciPre();
                InvEntDialogo.piDeciPV = oGeneral.getDeciPV();


                InvEntDialogo.pcGenFun = oGeneral.getFun();
                InvEntDialogo.pcUsuFUN = oAgente.getFUN();
                InvEntDialogo.pcUsuREC = oAgente.getREC();
                InvEntDialogo.pcUsuVAR = oAgente.getVAR();
                InvEntDialogo.pcUsuNomArt = oAgente.getNomArt();
                // The dialog always receives "0" here, whatever pcShDos holds.
                InvEntDialogo.pcDos = "0";
                InvEntDialogo.pcGenEnvases = oGeneral.getEnvases();

                InvEntDialogo.plHayImg = plHayImg;
                InvEntDialogo.pdSumCan = dSumCan;
                InvEntDialogo.pdSumUnd = dSumUnd;

                // plValidadoBoton tells the dialog whether the OK button started this line;
                // lModifica is true only when Modifica opened it.
                InvEntDialogo.plValidadoBoton = plPulsaOK;

                InvEntDialogo.plModifica = lModifica;

                InvEntDialogo.show(getFragmentManager(), "");
            }else{
                Cancelar();
            }
        }catch (Exception e)
        {
            // Exceptions are shown with the blocking yes/no dialog; the answer is not used.
            AvisoYN("ERROR (Enlace dialogo)", e.getMessage(), getActivity());
        }
    }

    private boolean GrabaLinea(Inventa oInventa,int iID){

        // GrabaLinea first checks whether an Inventa row already exists for this code and
        // presentation. A new row gets the next id from GestorInventa, units with 0 decimals,
        // quantity with piDeciCan decimals, and fiSiInven 1. An existing row has its units,
        // quantity and date overwritten with the dialog values, not added to them. On failure the
        // open cursor is closed, the error is shown, and false is returned.
        boolean lOk = true;
        boolean lExiste = false;
        String cQuery = "";
        String cComm1 = "";
        String cComm2 = "";
        String cCommand = "";
        Object[] os;
        Cursor rdr = null, rdr1;

        try {

            // Controlamos articulo y presentacion repetidos
            cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
            rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});
            if (rdr1.moveToFirst()) {
                do {
                    lExiste = true;
                }
                while (rdr1.moveToNext());
            }
            rdr1.close();

            if (lExiste == false){
                // Grabamos nueva linea
                cComm1 = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven ) VALUES (";
                os = new Object[1];
                os[0] = gestorINVENTA.siguienteID();
                // String.format receives the Object[] as its varargs, so "%d" prints os[0], the
                // new id.
                cComm2 += String.format(Locale.getDefault(),"%d", os) + ",?,";

                cComm2 += oInventa.getiPrese() +",";
                cComm2 += MdShared.floatToString(oInventa.getdUnd(),0) +",";
                cComm2 += MdShared.floatToString(oInventa.getdCan(),piDeciCan) + ",?,";
                cComm2 += 1 + ")";

                cCommand = cComm1 + cComm2;
                db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});

                // Trazabilidad: generar InvTRZ
                if ((oArticulo.getTrz().trim().equals("1")) && (!pcShTipoTRZ.trim().equals("0"))) {

                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()) {
                        do {

                            int iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(), oArticulo.getPrese());
                            cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + ",?,";

                            cComm2 += oInventa.getiPrese() + ","; //fiTrzPress

                            cComm2 += String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + ","; //fiTrzNum

                            // TmpONE column 12 gives the traced units and column 11 the quantity;
                            // column 4 is padded with LPAD to 20 characters and bound, and columns
                            // 5 to 8 are bound as the four date fields.
                            cComm2 += MdShared.floatToString(rdr.getInt(12), 0) + "," ;//fdTrzUnd

                            cComm2 += MdShared.floatToString(0,4) + ","; //fdTrzSinMulti

                            cComm2 += MdShared.floatToString(rdr.getFloat(11),piDeciCan) + ","; //fdTrzCan

                            cComm2 += "?,";//fcTrzLote
                            cComm2 += "?,";//fcTrzFecCad
                            cComm2 += "?,"; //fcTrzFecCon
                            cComm2 += "?,"; //fcTrzFecEnv
                            cComm2 += "?)"; //fcTrzFecFab;
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});


                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // TmpONE is emptied once copied, so the same rows are not written again for
                    // the next line.
                    db.delete("TmpONE", null, null);
                }
            }else{
                // Actualizamos la linea
                cCommand = "UPDATE Inventa SET fdInvUnd = " + MdShared.floatToString(oInventa.getdUnd(),0) + ", fdInvCan = ";
                cCommand += MdShared.floatToString(oInventa.getdCan(),piDeciCan) + ", fcInvFecha = ?";
                cCommand += " WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
                db.execSQL(cCommand, new Object[]{oInventa.getcFecha(), oInventa.getcCodigo()});

                if ((oArticulo.getTrz().trim().equals("1")) && (!pcShTipoTRZ.trim().equals("0"))) {//generar InvtryTRZ
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()) {
                        do {
                            int iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(), oArticulo.getPrese());
                            cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + ",?,";
                            cComm2 += oInventa.getiPrese() + ","; //fiTrzPress
                            cComm2 += String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + ","; //fiTrzNum
                            cComm2 += MdShared.floatToString(rdr.getInt(12), 0) + ",";//fdTrzUnd
                            cComm2 += MdShared.floatToString(0,4) + ","; //fdTrzSinMulti
                            cComm2 += MdShared.floatToString(rdr.getFloat(11),piDeciCan) + ","; //fdTrzCan
                            cComm2 += "?,";//fcTrzLote
                            cComm2 += "?,";//fcTrzFecCad
                            cComm2 += "?,"; //fcTrzFecCon
                            cComm2 += "?,"; //fcTrzFecEnv
                            cComm2 += "?)"; //fcTrzFecFab;
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});

                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    db.delete("TmpONE", null, null);
                }
            }
        }catch ( Exception e)
        {
            if (rdr != null)
                rdr.close();
            AvisoYN("ERROR (GrabaLinea)", e.getMessage(), getActivity());
            lOk = false;
        }
        return lOk;
    }

    private boolean ReGrabaLinea(Inventa oInventa,int iID, boolean lModifica){

        // ReGrabaLinea acts only when the line exists; otherwise nothing is written and true is
        // returned. It deletes the Inventa row and then inserts a fresh one with a new id. When
        // TipoTRZ is not "0" and the dialog was in modify mode, the article's InvTRZ rows are
        // deleted first, so the traced lines are rebuilt from TmpONE instead of being appended.
        boolean lOk = true;
        boolean lExiste = false;
        String cQuery = "";
        String cComm1 = "";
        String cComm2 = "";
        String cCommand = "";
        Object[] os;
        Cursor rdr1;
        Cursor rdr = null;

        try {
            //Leemos si existe esa linea en el fichero
            cQuery = "SELECT * FROM INVENTA WHERE fcInvArti = ? AND fiInvPress = " + oInventa.getiPrese();
            rdr1 = db.rawQuery(cQuery, new String[]{oInventa.getcCodigo()});
            if (rdr1.moveToFirst()) {
                do {
                    lExiste = true;
                }
                while (rdr1.moveToNext());
            }
            rdr1.close();

            // Solo se regraba si la linea ya existe
            if (lExiste == true) {
                cComm1 = "DELETE FROM Inventa WHERE Inventa.fcInvArti = ? AND Inventa.fiInvPress = " + String.format(Locale.getDefault(), "%d", oInventa.getiPrese());
                db.execSQL(cComm1, new Object[]{oInventa.getcCodigo()});

                if (!pcShTipoTRZ.trim().equals("0")) {
                    if (lModifica == true) {
                        // The presentation is written into the SQL with three digits ("%03d"), for
                        // example 7 as 007; the code is bound as a parameter.
                        cComm1 = "DELETE FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = " + String.format(Locale.getDefault(), "%03d", oInventa.getiPrese());
                        db.execSQL(cComm1, new Object[]{oInventa.getcCodigo()});
                    }
                }

                // Grabamos nueva linea
                cComm1 = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven ) VALUES (";
                os = new Object[1];
                os[0] = gestorINVENTA.siguienteID();
                cComm2 += String.format(Locale.getDefault(),"%d", os) + ",?,";

                cComm2 += oInventa.getiPrese() +",";
                cComm2 += MdShared.floatToString(oInventa.getdUnd(),0) +",";
                cComm2 += MdShared.floatToString(oInventa.getdCan(),piDeciCan) + ",?,";
                cComm2 += 1 + ")";

                cCommand = cComm1 + cComm2;
                db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), oInventa.getcFecha()});

                // Trazabilidad: generar InvTRZ
                if ((oArticulo.getTrz().trim().equals("1")) && (!pcShTipoTRZ.trim().equals("0"))) {

                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()) {
                        do {

                            int iLineaLibreTRZ = gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(), oArticulo.getPrese());
                            cComm1 = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES (";
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorINVENTATRZ.siguienteID()) + ",?,";

                            cComm2 += oInventa.getiPrese() + ","; //fiTrzPress

                            cComm2 += String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + ","; //fiTrzNum

                            cComm2 += MdShared.floatToString(rdr.getInt(12), 0) +","; //fdTrzUnd

                            // In this rewrite the fdTrzSinMulti value is formatted with 0
                            // decimals.
                            cComm2 += MdShared.floatToString(0,0) + ","; //fdTrzSinMulti

                            cComm2 += MdShared.floatToString(rdr.getFloat(11),piDeciCan) + ","; //fdTrzCan

                            cComm2 += "?,";//fcTrzLote
                            cComm2 += "?,";//fcTrzFecCad
                            cComm2 += "?,"; //fcTrzFecCon
                            cComm2 += "?,"; //fcTrzFecEnv
                            cComm2 += "?)"; //fcTrzFecFab;
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{oInventa.getcCodigo(), MdShared.LPAD(rdr.getString(4).trim(), 20), rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});


                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // TmpONE is emptied after the copy, the same as in GrabaLinea.
                    db.delete("TmpONE", null, null);
                }
            }

        } catch (Exception e) {
            if (rdr != null)
                rdr.close();
            AvisoYN("ERROR (ReGrabaLinea)", e.getMessage(), getActivity());
            lOk = false;
        }
        return lOk;
    }
    //@endregion


    private void Cancelar(){
        // With the article field empty, cancelling means leaving: FinDOCU closes the database and
        // finishes the activity. Otherwise every per-article flag and the TmpONE rows are reset,
        // and focus returns to the article field (piFoco 1). The first cancel clears the entry and
        // a second one exits.
        if (etArticulo.getText().toString().trim().equals("") == true){
            FinDOCU();
        }else{
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plEAN = false;
            plYaArti= false;
            piFoco =1;
            plBarras = false;
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            PonerFoco();
        }
    }

    private void LeidoScan(String cLeido){
        // Sorts a scanned string by its length. Over 15 characters it goes to the EAN dialog;
        // exactly 8, 12, 13 or 14 characters go to a CODBARR lookup; any other length (for example
        // 10 or 15) just clears the field. Callers in this class pass only strings longer than 7.
        int iLargo =0;

        iLargo = cLeido.length();
        // Cáculo de que tipo de scan ha leido
        if ( iLargo > 15){  // Se sale de BARRAS, vamos a scanner
            DialogoEAN(cLeido);
        }else{
            if (iLargo == 13 || iLargo == 8 || iLargo == 14  || iLargo == 12){
                LeeBarras(cLeido);
            }else{
                etArticulo.setText("");
                etArticulo.requestFocus();
            }
        }
    }

    private void LeeBarras(String cCodigo){
        // The code is padded with LPAD to width 15 to match fcBarrCod. When several rows match,
        // the variables keep the values from the last row. No match shows "Artículo inexistente";
        // exactly one goes straight to LocalizadoArt with the presentation padded to three digits
        // (3 becomes "003"); more than one opens a choice dialog with the padded code.
        String cArt = "";
        int iNum =0;
        int iPress=0;
        Cursor rdr;
        String cQuery;

        try{
            pcAgruBarras = "";

            cCodigo = MdShared.LPAD(cCodigo, 15);
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            rdr= db.rawQuery(cQuery, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                do {
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);
                    iNum +=1;
                }
                while (rdr.moveToNext());
            }
            rdr.close();

            if (iNum != 0){
                if (iNum >1){
                    EligeDialogoBarras(cCodigo);
                }else{
                    LocalizadoArt(cArt,String.format(Locale.getDefault(),"%03d", iPress));
                }
            }else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        }
        catch (Exception e){
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
        }
    }


    private void EligeDialogoBarras(String cBarras){

        // plTesteandoEAN is set so that the focus loss caused by the dialog does not report the
        // barcode as a missing article. The choice comes back through setDevolver.
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener =this;
        BarrDialogo.setCancelable(false);

        BarrDialogo.db =db;
        BarrDialogo.pcBarras =cBarras;
        BarrDialogo.pcUsuVARSW =oAgente.getcVarWS();

        BarrDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        // The barcode-choice result is used only with "Y" and a non-empty article code; anything
        // else clears the form. The dialog is dismissed in both cases.
        plTesteandoEAN = false;

        if (cResp.trim().equals("Y") && cArt.trim().equals("") == false){
            LocalizadoArt(cArt,cPress);
        }else{
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    private void LocalizadoArt(String cArt,String cPress){
        // Shared end of every barcode route: plBarras is marked, then the usual lookup, test and
        // line dialog run.
        try {
            pcCodArt = cArt;
            pcPrese = cPress;
            plBarras = true;

            if (leeArt(pcCodArt, pcPrese) == true) {
                if (TestArticulo() == true) {
                    PintaArticulo();
                    DialogoLin(false);
                } else {
                    Limpia();
                }
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        }catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void DialogoEAN(String cLeido){
        // Opens the EAN dialog for long scanned strings. No article is preset (empty code,
        // presentation 0). The dialog writes through gestorONE into TmpONE, and the result returns
        // to setOnSubmitListener(String, TmpONE, int).
        plTesteandoEAN=true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        EANDialogo.setCancelable(false);

        EANDialogo.pcLeido = cLeido;

        EANDialogo.pcYaArticulo = "";
        EANDialogo.piYaPress = 0;

        EANDialogo.db = db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();

        EANDialogo.piDeciCan = oGeneral.getDeciCan();

        EANDialogo.gestorONE = gestorONE;
        EANDialogo.oGeneral = oGeneral;
        EANDialogo.pcLoteAnt = "0";

        EANDialogo.show(getFragmentManager(), "");
    }

    //endregion

    //region Carga

    private void CargaGestores()
    {
        // All managers share the single db opened by AbrirBD, so this must run after it succeeds.
        gestorGEN = new GestorGeneral(db);
        gestorAGE= new GestorAgente(db);
        gestorART = new GestorArt(db);
        gestorAUDI = new GestorAuditoria(db);
        gestorINVENTA = new GestorInventa(db);
        gestorINVENTATRZ = new GestorInventaTRZ(db);
        gestorALMA = new GestorAlmacen(db);
        gestorONE = new GestorTmpONE(db);
    }

    private boolean CargaGenerales(){
        // Success means leeGeneral returned without throwing; only an exception shows a toast and
        // returns false.
        try{
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }
        catch (Exception e){
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    private boolean CargaAgente(){
        // The agent is read using the code from the general row, so this must follow
        // CargaGenerales. A null agent returns false, and onCreateView then closes with "Agente
        // ... no encontrado".
        try{
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null){
                return true;
            }else{
                return false;
            }
        }
        catch (Exception e){
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    //endregion

    //region Cataalogo

    public void DeleteCataPosi()
    {
        // Removes the stored catalogue position and filter keys from the "parametros" preferences;
        // commit() writes them synchronously.
        SharedPreferences prefe=getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
        prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt")
              .remove("Filtro").remove("SubFiltro").remove("posiArt")
              .remove("divCata").remove("famCata").remove("subfCata").remove("posiCata").commit();
    }

    public void leeParametros(){
        // Only the "MaxUV" flag is read, defaulting to true when the key is absent.
        SharedPreferences prefe =getActivity().getSharedPreferences("parametros",getActivity().MODE_PRIVATE);
        plCalMaxUV =prefe.getBoolean("MaxUV", true);
    }

    public void DialogoAviso(String cTitu, String cMensaje,String cMensaje2, boolean lYesNo){

        // With lYesNo false, the dialog shows only the accept button, returns right away, and
        // restores focus when accepted. With lYesNo true, a Handler whose callback throws is
        // created and Looper.loop() runs after show(), blocking the caller while UI events are
        // still handled. SI or NO sets plResul and sends a message; the throw ends the loop and is
        // caught here. Every call in this class passes false.
        try{
            if (lYesNo == true){
                handler = new Handler(new Handler.Callback(){
                    @Override
                    public boolean handleMessage(Message msg){throw new RuntimeException();}
                });
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa  = (TextView)customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2  = (TextView)customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            if (lYesNo == false) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            }else{
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button btnNo = (Button)customDialog.findViewById(R.id.btNo);
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btnSi = (Button)customDialog.findViewById(R.id.btSi);
            btnSi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btnAcep = (Button)customDialog.findViewById(R.id.btAceptar);
            btnAcep.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });

            customDialog.show();

            if (lYesNo == true) {
                try {
                    Looper.loop();
                } catch (RuntimeException e) {
                    customDialog.dismiss();
                }
            }
        }catch (Exception e){
            customDialog.dismiss();
        }
    }

    public void Aviso(String cTitu, String cMensaje) {
        // A plain AlertDialog with a fallback title when cTitu is blank. It does not block: the
        // caller keeps running after show(), and ACEPTAR only closes it and restores focus.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")){
            builder.setTitle("Teradroid (Acme)");
        }else{
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public boolean AvisoYN(String title, String message, Context context){
        // The Handler is bound to the calling thread's looper, so this must run on the main
        // thread. Looper.loop() then blocks until SI or NO sends a message, whose handler throws
        // to leave the loop; the exception is swallowed and plResul holds the answer.
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message mesg)
            {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("SI", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });

        alert.show();

        try{Looper.loop();}catch(RuntimeException e){}
        return plResul ;
    }

    private void CerrarActivity(String cMensa){
        // The message dialog does not block, so finish() runs right after it is shown.
        Aviso("", cMensa);
        getActivity().finish();
    }

    private void PonerFoco(){
        // Returns focus to the field recorded in piFoco; any value other than 2 means the article
        // field.
        switch(piFoco){
            case 1:
                etArticulo.requestFocus();
                break;
            case 2:
                etPrese.requestFocus();
                break;
            default:
                etArticulo.requestFocus();
                break;
        }
    }

    public boolean AbrirBD(){
        // A new GestorBD is created on every call, including the reopen in onActivityResult, and
        // its writable database replaces db. Failure shows a toast and returns false.
        try{
            // Abrimos la Base de Datos
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e){
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
        }
        return false;
    }

    private int StringToInteger(String cValor){
        // Trims and turns commas into dots before parseInt, so " 12 " gives 12 and "7" gives 7.
        // "1,5" becomes "1.5", which parseInt rejects, so it gives 0, as does any other
        // non-integer text.
        int iRes = 0;
        try{iRes= Integer.parseInt(cValor.trim().replace(",","."));}
        catch (NumberFormatException nfe) {iRes= 0;};
        return iRes;
    }
    //endregion

    public void Modifica(String cCod, int iPress){
        // Entry point for editing a saved line: it reads the Inventa row for code and
        // presentation, then the article with that presentation padded to three digits, runs
        // TestArticulo, and opens the line dialog in modify mode (DialogoLin(true)). Each missing
        // piece shows its own message and cancels the entry; exceptions show only an error
        // message.
        try{
            // Leemos la linea
            oInventa = gestorINVENTA.leeInventa(cCod, iPress);

            if (oInventa != null) {

                oArticulo = gestorART.leeArt(cCod, String.format(Locale.getDefault(), "%03d", iPress), plCalMaxUV);
                if (oArticulo != null){

                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());

                    // Proceso Pulsa button
                    if (TestArticulo() == true) {
                        PintaArticulo();
                        DialogoLin(true);
                    }else{
                        Aviso("Modificación de linea","Test Artículo erróneo");
                        Cancelar();
                    }
                }else{
                    Aviso("Modificación de linea","Objeto Artículo erróneo");
                    Cancelar();
                }
            }else{
                Aviso("Modificación de linea","Objeto Linea erróneo");
                Cancelar();
            }
        }catch(Exception e){
            Aviso("Error",e.getMessage());
        }
    }

    private void FinDOCU(){//Salgo satisfactoriamente
        // Normal exit path, used for "FIN" results and for Cancel on an empty article field.
        Salida();
    }

    private void Salida() {
        // Closes the database and its helper before finishing the activity; onActivityResult
        // reopens the database if a result still arrives afterwards.
        if (db != null)
        {
            db.close();
        }
        myBDAdapter.close();
        getActivity().finish();

    }

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
        // Callback from one of the implemented dialog listeners. Only a true value is recorded;
        // false leaves plKEY unchanged.
        if (lOkey == true) {
            plKEY = true;
        }
    }

    /**
     * Host callback stored by onAttach and used when request code 3 returns.
     */
    PintarListener mCallback;


}
