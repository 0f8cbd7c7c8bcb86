/*
 * Runs the precarga screen: the user types or scans an article code and presentation, the article
 * is read through GestorArt, and a PrecaDialogFragment edits its quantities before the line is
 * inserted into or updated in the Precarga table. Menu actions rebuild the whole table in
 * background AsyncTasks (from Almacen stock, from sales documents or from a PatronTer pattern),
 * delete it, or copy its non-zero lines into TrasCab/TrasLin and then empty it. The UI callbacks
 * and the tasks share state held in fields: oArticulo is the article last read, pcCodArt and
 * pcPrese are the current code and presentation, plResul is the answer of the blocking yes/no
 * dialogs, and piMax is the progress-bar maximum. onCreateView must open the database and load the
 * general and agent records before anything else, because almost every method uses db, oGeneral or
 * oAgente. The host activity must implement PintarListener so it can be told when a line changes.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPrecarga;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTrasCAB;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.Precarga;
import welrozo.beans.TmpONE;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoClaveActi;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;
import android.widget.Toast;
import welrozo.beans.MdShared;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.Spinner;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import welrozo.adapters.ComboAdapter;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener   {

    /**
     * Answer of the last yes/no question. DialogoAviso (with lYesNo) and AvisoYN set it from their
     * buttons, and callers such as FinDOCU and DialogoLin read it right after the blocking call
     * returns, so it must be written before the loop is ended.
     */
    private boolean plResul;

    /*
     * Diálogo que se muestra al pulsar Actualizar.
     * Muestra spinner con los almacenes y los botones Generar, Aceptar y Cancelar.
     * Generar y Aceptar guardan el código del almacén seleccionado, cierran el diálogo
     * y lanzan la actualización si la precarga no está vacía.
     * El botón Cancelar solo cierra el diálogo.
     * */
    private Button btnOkDialogo;

    /**
     * These fields hold a tare (Tar), a tare variation (Tav) and a per-envase count (Can) for the
     * six envase kinds Alm, Bas, Log, Com, Csm and Pes. The three generation tasks write them
     * while building each Precarga row. A tare is assigned only when leeArtEnv finds that envase,
     * so the Tar and Tav fields keep their values from earlier rows and runs. NuevaLinea and
     * RegrabaLinea use locals with the same names and do not touch these fields.
     */
    float ldzzEnvAlmTar = 0;
    float ldzzEnvBasTar = 0;
    float ldzzEnvLogTar = 0;
    float ldzzEnvComTar = 0;
    float ldzzEnvCsmTar = 0;
    float ldzzEnvPesTar = 0;
    float ldzzEnvAlmCan = 0;
    float ldzzEnvBasCan = 0;
    float ldzzEnvLogCan = 0;
    float ldzzEnvComCan = 0;
    float ldzzEnvCsmCan = 0;
    float ldzzEnvPesCan = 0;
    String lczzEnvAlmTav = "0";
    String lczzEnvBasTav = "0";
    String lczzEnvLogTav = "0";
    String lczzEnvComTav = "0";
    String lczzEnvCsmTav = "0";
    String lczzEnvPesTav = "0";

    /**
     * Holds the last Combo built while the warehouse spinner is filled. When the update dialog is
     * confirmed, it is reused for the item the user picked.
     */
    private Combo oCombo;
    /**
     * Receives the result of the DialogoClaveActi key check that TestClave opens. It is created
     * once, in onCreateView, before any key dialog can be shown.
     */
    public DialogoClaveActi.ClaveListener myListener;
    /**
     * Key dialog opened by TestClave. finDialogoKK cancels it whatever the answer is.
     */
    DialogoClaveActi cdd;
    /**
     * Picker shown by EligeDialogoBarras when a barcode matches more than one CODBARR row.
     * setDevolver dismisses it after reading the choice.
     */
    DialogoBarras BarrDialogo;
    /**
     * Dialog opened by DialogoEAN for scans longer than 15 characters. The TmpONE submit callback
     * dismisses it on every outcome.
     */
    DialogoEAN EANDialogo;

    /**
     * Aceptar button of the generate dialog. DialogoGenera hides it, so only Genera and Cancelar
     * are offered there.
     */
    private Button btnOKPantalla;

    /**
     * A single progress dialog reused by all four background tasks. Each onPreExecute sets the
     * message, style and maximum and shows it, and each onPostExecute dismisses it.
     */
    ProgressDialog dialogCC;
    /**
     * Copy of the "catalogo" preference that pulsadoCatalogo reads. When it is true,
     * onActivityResult loads the article the catalogue left in preferences.
     */
    private boolean plShCatalogo;
    /**
     * The catch in doInBackground sets this to 1, and onPostExecute then closes the activity with
     * an error message.
     */
    // 0= Se ha acabado la Precarga correctamente
    private Integer piERROR_CODE = 0;
    /**
     * Handler whose message ends the nested Looper.loop() of a yes/no DialogoAviso. It is created
     * only when lYesNo is true, and the Sí and No buttons post to it.
     */
    private Handler handler = null;
    /**
     * The custom dialog currently shown: a notice, the annul dialog, the generate dialog or the
     * update dialog. Each builder overwrites it, and the generate and update dialogs set it back
     * to null when they close.
     */
    private Dialog customDialog = null;

    /**
     * General settings row loaded once by CargaGenerales. It supplies the decimal counts, the Plus
     * flags, the agent code and the Envases switch that the lookups and inserts read.
     */
    private General oGeneral;
    /**
     * Agent record for the agent code in oGeneral, loaded by CargaAgente. Its VAR text gives the
     * default warehouse and several values passed to the line dialog.
     */
    private Agente oAgente;

    /**
     * Every Gestor* field is built by CargaGestores over the same db connection, so they exist
     * only after AbrirBD has succeeded.
     */
    private GestorAgente gestorAGE;
    // Variables generales
    private GestorGeneral gestorGEN;

    /**
     * Access to the Precarga table: next key, line reads, and the sent and generated checks used
     * for licence "DRT".
     */
    private GestorPrecarga gestorPRE;

    /**
     * Open helper that owns db. Salida closes both the connection and the helper before the host
     * finishes.
     */
    private GestorBD myBDAdapter;
    // Bases de datos
    private SQLiteDatabase db;

    /**
     * Article access used for lookups, the presentation check, the image check and the envase
     * reads.
     */
    private GestorArt gestorART;
    /**
     * Writes the audit record after PrssActu has copied at least one line.
     */
    private GestorAuditoria gestorAUDI;
    /**
     * Article last read by leeArt or Modifica. PintaArticulo, DialogoLin, NuevaLinea and
     * RegrabaLinea all read this field, so any new lookup replaces the article that a later save
     * uses for its envase data.
     */
    private Articulo oArticulo;
    /**
     * Scratch article for envase lookups. leeArtEnv and the envase blocks set it, and the code
     * reads its tare right after.
     */
    private Articulo oArtEnv;

    private EditText etArticulo;
    private EditText etPrese;

    private TextView tvDescripcion;
    private TextView tvRes;
    /**
     * Cleared on every lookup and reset; nothing else in this class writes text to it.
     */
    private TextView tvTacto;

    // Código del artículo
    private String pcCodArt;
    // Presentación
    private String pcPrese;
    /**
     * Generation mode chosen in the generate dialog: "1", "2" or "3" for rb1, rb2 or rb3. It is
     * empty until Genera is pressed.
     */
    private String pcRege;
    /**
     * Pattern number "1" to "7" from rbp1 to rbp7, set only for mode 3. PrssAutoPatron and
     * NumeroLinPat parse it with StringToInteger, so an empty value selects pattern 0.
     */
    private String pcRegeDia;

    private Button btnOK;
    private Button btnCancelar;
    private Button btnCatalogo;
    /**
     * Magnifier button that opens the article search activity.
     */
    private ImageButton ImgBlupa;
    /**
     * Container of the pattern buttons. It is visible only while rb3 is checked.
     */
    private LinearLayout lyPatron;

    /**
     * Mode and pattern radio buttons of the generate dialog. They are bound again each time
     * DialogoGenera builds the dialog, so they always refer to the latest one.
     */
    private RadioGroup rdgGrupo1;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;

    private RadioButton rbp1;
    private RadioButton rbp2;
    private RadioButton rbp3;
    private RadioButton rbp4;
    private RadioButton rbp5;
    private RadioButton rbp6;
    private RadioButton rbp7;

    /**
     * While true, losing focus on either field skips the article lookup. Gaining focus clears it
     * again.
     */
    // control de dialogos
    // Controla si ya se ha leido el artículo
    private boolean plYaArti;
    /**
     * Set by the Cancelar button and by ArrasTrado. While it is true, the article field's focus
     * listener skips its gain-focus branch (focus bookkeeping and keyboard reset). Nothing in this
     * class sets it back to false except ArrasTrado.
     */
    private boolean plCerrado = false;
    /**
     * True when the current lookup came from the OK button. Focus and Enter lookups set it to
     * false. DialogoLin passes it to the dialog as plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    /**
     * True while the EAN dialog or the barcode picker is open. The article field's focus-loss
     * branch then stays silent instead of warning about a missing article, and both dialog
     * callbacks clear the flag.
     */
    private boolean plTesteandoEAN;

    /**
     * Whether gestorART reports an image for the current article. TestArticulo sets it and
     * DialogoLin passes it to the line dialog.
     */
    private boolean plHayImg;

    /**
     * Records which field last had focus: 1 for the article code, 2 for the presentation.
     */
    // Foco
    private int piFoco;

    /**
     * Line loaded by Modifica for editing. DialogoLin hands it to the dialog and, in modification
     * mode, uses its units and quantity as the before values.
     */
    private Precarga oPre;

    /**
     * Progress-bar maximum. The counting method called by each task's onPreExecute sets it just
     * before dialogCC.setMax.
     */
    private int piMax;
    /**
     * Default warehouse parsed from the agent's VAR text in onCreateView. DialogoActu preselects
     * the spinner entry with this code.
     */
    private int piParAlmacen;
    /**
     * Destination warehouse picked in DialogoActu; 0 is rejected there. PrssActu writes it into
     * the TrasCab header.
     */
    private int piAlmaActu;
    // Decimales en cantidad
    private int piDeciCan;
    /**
     * Request code (1) shared by the article search and the catalogue. onActivityResult matches it
     * to load the returned article.
     */
    private int icodResp = 1;
    /**
     * pdTamC and pdTamU are outputs of fxTamC for the row being generated. The tasks reset them to
     * 0, call fxTamC, and then write them to fdPreTamC and fdPreTamU.
     */
    private float pdTamC;
    /**
     * True when PatronTer has any row. False disables the pattern option in the generate dialog.
     */
    private boolean plPatron;
    private float pdTamU;
    /**
     * Set by a task once it has written at least one row. onPostExecute then shows the success
     * notice, and for PrssActu it also gates the audit record and the final delete.
     */
    private boolean plHecho;
    /**
     * Value written to TrasLin.fcTralPreparada: "0" when the LinNoTRZRec preference is true,
     * otherwise "1".
     */
    private String pcPreparaLin;
    // Código de barras agrupador (si es que existe)
    private String pcAgruBarras;
    // Seleccionado por código de barras
    private boolean plBarras;
    /**
     * MaxUV preference (default true), passed unchanged to every gestorART.leeArt call in this
     * class.
     */
    private boolean plCalMaxUV;

    /**
     * Host activity, cast in onAttach. It is told to repaint after a line is saved and to move on
     * after a ReGrabar submit.
     */
    PintarListener mCallback;

    // Definición de la interface
    public interface PintarListener  {
        /**
         * Called with dbLoc set to this fragment's db. fiNumLinea is 88 after a new line, 999
         * after a rewritten line, and 111 when request 3 returns.
         */
        void PintamosLinea(int fiNumLinea, SQLiteDatabase dbLoc);
        /**
         * Called after a ReGrabar submit, in place of refocusing the article field.
         */
        void MoveraSRCD();
    }

    /**
     * Menu item ids added by onCreateOptionsMenu and matched in onOptionsItemSelected. They must
     * stay distinct from each other and from the ids in the inflated frm_start menu.
     */
    private static final int piMAuto = 1;
    private static final int piMImpReca = 2;
    private static final int piMActu = 3;
    private static final int piMEnvio = 4;
    private static final int piMAnula = 5;

    /**
     * Access to the temporary TmpONE table. Acerado is called whenever the article input is reset,
     * and DialogoLin reads row 1 into oTmpONE for the line dialog.
     */
    private GestorTmpONE gestorONE;
    /**
     * TmpONE row 1 as read by DialogoLin. Cancelar drops it.
     */
    private TmpONE oTmpONE;

    /**
     * Warehouse stock access. It is given to the line dialog and used by PrssActu to update stock
     * for each copied line.
     */
    private GestorAlmacen gestorALMA;

    /**
     * Provide the next ids for TrasCab headers and TrasLin lines, and the next free line number
     * within a transfer.
     */
    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;


    /**
     * Rejects any host that does not implement PintarListener by throwing a RuntimeException, so
     * mCallback is set whenever attach succeeds. The ClassCastException branch only rethrows with
     * a Spanish message.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (!(activity instanceof PintarListener)) {
                throw new RuntimeException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
            mCallback = (PintarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " se debe implementar PintarListener");
        }
    }

    /**
     * Only forwards to the superclass. onCreateView already fixes the orientation to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Creates a new instance of this fragment with the given arguments.
     */
    public static FrmPrecarga newInstance(Bundle b,final int index) {
        // Arguments are attached only when b is not null. The index parameter is not stored.
        FrmPrecarga f = new FrmPrecarga();
        if (b != null)
            f.setArguments(b);
        return f;
    }

    /**
     * Follows the same path as the Cancelar button, except that plCerrado is left unchanged. It
     * clears the current article, or asks to leave when the code field is empty, and then drops
     * the saved catalogue position and filters.
     */
    public void backButtonWasPressed() {
        Cancelar();
        DeleteCataPosi();
    }

    /**
     * Does nothing. Back handling in this class goes through backButtonWasPressed.
     */
    public static void onBackPressed() {
    }

    /**
     * Builds the screen, then loads state in a fixed order: AbrirBD, CargaGestores,
     * CargaGenerales, CargaAgente, LeeParametros. Each step needs the previous one (the gestores
     * need db, the agent lookup needs oGeneral's agent code), and any failure closes the host with
     * a message. The inflated view is returned in every case.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.pantalla_recarga, container, false);
        Activity a = getActivity();
        // Locks the host to portrait and keeps the soft keyboard visible while this screen is up.
        if (a != null) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Created once here and reused by every background task, which only reconfigures and shows
        // it.
        dialogCC = new ProgressDialog(getActivity());
        setHasOptionsMenu(true);
        etArticulo = (EditText)view.findViewById(R.id.etCodigArt);
        etPrese = (EditText)view.findViewById(R.id.etPrese);
        // The presentation field starts unfocusable. The article listeners enable it only for
        // articles that have presentations.
        etPrese.setFocusable(false);
        ImgBlupa=(ImageButton)view.findViewById(R.id.btnbuscar);

        tvDescripcion = (TextView)view.findViewById(R.id.tvDescripcion);
        tvRes = (TextView)view.findViewById(R.id.tvRes);
        tvTacto = (TextView)view.findViewById(R.id.tvtacto);

        btnOK = (Button)view.findViewById(R.id.btnOK);
        btnCancelar = (Button)view.findViewById(R.id.btnCancelar);
        btnCatalogo = (Button)view.findViewById(R.id.btCata);

        // The catalogue button is shown only when FrmStart.lshCatalogo is set.
        if (!FrmStart.lshCatalogo)
            btnCatalogo.setVisibility(View.GONE);
        else
            btnCatalogo.setVisibility(View.VISIBLE);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // plCerrado is set before Cancelar so that the focus request inside Cancelar does
                // not run the article field's gain-focus branch.
                plCerrado=true;
                Cancelar();
                DeleteCataPosi();
            }
        });
        btnCatalogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consultaCatalogo();
            }
        });
        ImgBlupa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consultaArticulos();
            }
        });
        // Attaches the focus and Enter handlers that drive the whole article lookup.
        eventosEDIT();

        // On a valid key the send screen opens; an exception from starting it is dropped. The key
        // dialog is cancelled in every case.
        myListener = new DialogoClaveActi.ClaveListener() {
            @Override
            public void finDialogoKK(boolean valido) {
                if (valido) {
                    try {
                        LanzarEnvio();
                    } catch (Exception ignored) {

                    }
                }
                cdd.cancel();
            }

        };

        // Each step runs only if the previous one succeeded. Otherwise CerrarActivity shows why
        // and finishes the host.
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                if (CargaAgente()) {
                    LeeParametros();
                    // Characters 7 to 9 of the agent's VAR text (the end index of substring is
                    // exclusive) give the default warehouse. For example, "012" parses to 12 and
                    // non-numeric text to 0. A VAR shorter than 10 characters makes substring
                    // throw StringIndexOutOfBoundsException here.
                    this.piParAlmacen = StringToInteger(this.oAgente.getVAR().substring(7, 10));
                    getActivity().setTitle("Precarga");
                    Inicio();

                } else {
                    // The agent code from oGeneral is shown so the user can see which agent is
                    // missing.
                    this.CerrarActivity("Agente " + this.oGeneral.getAge() + " no encontrado.");
                }

            } else {
                this.CerrarActivity("ERROR en tabla GENERALES");
            }

        } else {
            this.CerrarActivity("No existe BD");
        }

        return view;

    }

    /**
     * Clears the article texts and puts focus in the code field, which triggers that field's focus
     * listener.
     */
    private void Inicio() {
        this.tvDescripcion.setText("");
        this.tvRes.setText("");
        this.tvTacto.setText("");
        this.etArticulo.requestFocus();
    }

    /**
     * Reads the input settings. Character 6 of the Plus text chooses the keyboard: "0" gives a
     * numeric field and anything else a text field. When FrmStart.lshEan is set, the field is
     * always text.
     */
    private void LeeParametros() {

        piDeciCan = this.oGeneral.getDeciCan();
        if (!FrmStart.lshEan) {

            if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);

        // Preferences come from the private "parametros" file, the same file the catalogue keys
        // live in.
        SharedPreferences prefe= getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        boolean lPreparaLin=prefe.getBoolean( "LinNoTRZRec", false);
        if (lPreparaLin){
            this.pcPreparaLin="0";
        }else{
            this.pcPreparaLin="1";
        }
        this.plCalMaxUV=prefe.getBoolean("MaxUV",true);

    }

    /**
     * Sets piMax to the highest fiArt_Ind plus one. PrssAutoCero uses it as its progress maximum.
     */
    private void NumeroArticulos() {
        int ultimoPed = 0;
        Cursor c = db.rawQuery("SELECT MAX(fiArt_Ind) FROM Articulos", null);
        if (c.moveToFirst()) {
            ultimoPed = (c.getInt(0));
            c.close();
        }
        piMax = ultimoPed + 1;
    }

    /**
     * Inflates the frm_start menu and appends the five precarga actions under the piM* ids.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().setTitle("Precarga");

        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        menu.add(0, piMAuto, 0, "Genera Automáticamente").getIntent();
        menu.add(0, piMImpReca, 0, "Consulta Precarga").getIntent();
        menu.add(0, piMActu, 0, "Actualiza Precarga").getIntent();
        menu.add(0, piMEnvio, 0, "Envia Precarga").getIntent();
        menu.add(0, piMAnula, 0, "Anula Precarga").getIntent();

        super.onCreateOptionsMenu(menu, inflater);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Opens the dialog that chooses how the table is rebuilt.
            case piMAuto:
                GenerarPreca();
                return true;

            // Opens FrmAcotaPrecarga; no result is expected back.
            case piMImpReca:
                i = new Intent(getActivity(), FrmAcotaPrecarga.class);
                startActivity(i);

                return true;

            // Licence checks happen inside GenerarActu before the update dialog opens.
            case piMActu:
                GenerarActu();
                return true;

            case piMEnvio:
                // With licence "DRT", a precarga that has already been sent needs the key dialog
                // before the send screen opens. In every other case the send screen opens
                // directly.
                if (FrmStart.cshLicencia.equals("DRT")) {
                    if (gestorPRE.PreEnviada()) {
                        TestClave();
                    } else {
                        i = new Intent(getActivity(), FrmCommPre.class);
                        startActivity(i);
                    }

                } else {
                    i = new Intent(getActivity(), FrmCommPre.class);
                    startActivity(i);
                }
                return true;

            // Asks for confirmation before every Precarga row is deleted.
            case piMAnula:
                DialogAnu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Four listeners share one lookup sequence: leeArt fills oArticulo, TestArticulo writes
     * pcCodArt and pcPrese back to the fields, PintaArticulo shows the texts and sets plYaArti,
     * and DialogoLin opens the line editor. plYaArti stays true after a successful lookup, so the
     * focus loss that follows an Enter does not run the lookup a second time.
     */
    public void eventosEDIT() {

        // Focus listener of the code field. Losing focus runs the lookup; gaining focus records
        // the field and resets the keyboard.
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The lookup runs only when the field loses focus, holds text, and the article is
                // not already shown. leeArt receives the current presentation text, which is "000"
                // after a reset.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {



                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        // An article with presentations needs one to be chosen, so focus moves to
                        // the presentation field and that field's listeners finish the lookup.
                        if (TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {


                            etPrese.setFocusable(false);
                            // Articles without presentations always use "000", and the lookup
                            // finishes here.
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();


                            // A focus-driven lookup is not an OK press.
                            plPulsaOK = false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else {
                                Limpia();
                            }
                        }
                    } else {
                        // When the code with "000" is unknown but the article has presentations,
                        // the presentation field is only enabled and set as the next focus target.
                        // No warning is shown.
                        if (etPrese.getText().toString().equals("000")
                                && TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        } else {
                            // While an EAN dialog or barcode picker is open, a failed lookup stays
                            // silent.
                            if (!plTesteandoEAN){
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }

                        }
                    }
                } else {
                    // Gain-focus path. It is also taken on focus loss when plYaArti is true or the
                    // field is empty, and it is skipped entirely while plCerrado is set.
                    if (!plCerrado) {
                        piFoco = 1;
                        plYaArti = false;
                        // An empty field resets TmpONE and applies the keyboard type from Plus
                        // character 6 again. With lshEan the field stays text, but a "0" still
                        // requests the 12-key raw layout.
                        if (etArticulo.getText().toString().trim().equals("")) {
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
                                }

                            }
                            // Forces the soft keyboard open for the empty code field.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }
                }

            }
        });

        // Acts only on the ACTION_DOWN of Enter. The matching ACTION_UP and all other keys fall
        // through and return false.
        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //la tecla ENTER fue presionada

                    if (!etArticulo.getText().toString().trim().equals("")) {
                        // Same lookup as the focus path, except that an unknown code longer than 7
                        // characters is treated as a scanner read.
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();


                                plPulsaOK = false;
                                if (TestArticulo()) {
                                    PintaArticulo();
                                    DialogoLin("", "", 0);
                                } else {
                                    Limpia();
                                }
                            }
                        } else {
                            if (etPrese.getText().toString().equals("000")
                                    && TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                            } else {
                                // Codes of 8 or more characters go to LeidoScan, which chooses
                                // barcode or EAN handling by length. Shorter unknown codes get the
                                // warning.
                                if (etArticulo.getText().toString().trim().length() > 7) {
                                    LeidoScan(etArticulo.getText().toString().trim());
                                } else {
                                    DialogoAviso("", "Artículo inexistente", "", false);
                                    Limpia();
                                }
                            }
                        }

                        // Returning true consumes Enter. An empty field returns false, so the key
                        // gets its default handling.
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        // Focus listener of the presentation field. Losing focus finishes the lookup with the code
        // and presentation together.
        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the keyboard on every focus change of this field. The request is posted so
                // it runs after this callback returns.
                etPrese.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // Leaving this field reads the article with both values. Unlike the code field,
                // nothing here checks for presentations or scans.
                if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();

                        if (TestArticulo()) {
                            PintaArticulo();
                            DialogoLin("", "", 0);
                        } else {
                            Limpia();
                        }
                    } else {
                        DialogoAviso("", "Artículo inexistente", "", false);
                        Limpia();

                    }

                } else {
                    // Any other focus change records the presentation field as the last focus, for
                    // PonerFoco.
                    piFoco = 2;
                    plYaArti = false;
                }

            }
        });

        // Enter listener of the presentation field, guarded by the same non-empty code check as
        // the focus path.
        etPrese.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //la tecla ENTER fue presionada

                    if (!etArticulo.getText().toString().trim().equals("")) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            // Pads the presentation to three digits. For example, "5" becomes
                            // "005", and non-numeric text becomes "000" through StringToInteger.
                            etPrese.setText(String.format(Locale.getDefault(),"%03d", StringToInteger(pcPrese)));
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else {
                                Limpia();
                            }
                        } else {
                            DialogoAviso("", "Artículo inexistente", "", false);
                            Limpia();

                        }

                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

    }


	/**
	 * Writes pcCodArt and pcPrese back into the two fields and records in plHayImg whether
	 * gestorART reports an image. Returns true unless an exception is thrown; an exception is
	 * shown as a toast and makes the method return false.
	 */
	public boolean TestArticulo() {
		boolean  lsal = false;
		String cMensa = "";
		try {
			lsal = false ;
			plHayImg = false ;
			etArticulo.setText(pcCodArt);
			etPrese.setText(pcPrese);
			if (cMensa.trim().equals("")) {
				if (gestorART.TieneIMG(pcCodArt,pcPrese))
					plHayImg = true ;
				lsal = true ;
			} else {
				DialogoAviso("Articulo no gestionable",
				    cMensa,"",false);
				etArticulo.setText("");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
		}
		return lsal;
	}

	/**
	 * Shows the description and summary of oArticulo. It sets plYaArti so the next focus loss of
	 * either field does not repeat the lookup.
	 */
	private void PintaArticulo() {
		tvDescripcion.setText(oArticulo.getDes());
		tvRes.setText(oArticulo.getRes());
		tvTacto.setText("");
		plYaArti = true;
	}

	 /**
	  * Starts the article search with request icodResp. The chosen code and presentation come back
	  * through onActivityResult under the extras "codigo" and "prese".
	  */
	 public void consultaArticulos() {
	 String cArtPress = "";
	 try {

	 // The typed code is sent as "presentaciones" only when the presentation field had focus and
	 // the article has presentations. Otherwise an empty string is sent.
	 if (piFoco == 2 && !etArticulo.getText().toString().trim().equals("")) {
	 if (TienePrese(etArticulo.getText().toString())) {
	 cArtPress = etArticulo.getText().toString();
	 }
	 }

	 Intent i = new Intent(getActivity(), FrmConArtVenta.class);
	        i.putExtra("proveedor", "");
	        i.putExtra("agevar", oAgente.getVAR());
	        i.putExtra("tipo", "");
	        i.putExtra("decican",oGeneral.getDeciCan());
	        i.putExtra("presentaciones",cArtPress);
	 startActivityForResult(i, icodResp);

	 } catch (Exception e) {
	 Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
	 }
	 }
	 
	//Recoger el catalogo
	public void consultaCatalogo() {

		// siCata and filtros are reset with commit(), which writes synchronously, before the
		// catalogue starts. The catalogue therefore reads the cleared values.
		try {

			SharedPreferences prefe = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();

			Intent in = new Intent(getActivity(),
								   FrmGridViewCata.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
          	bundle.putInt("filtro", 1);
			in.putExtras(bundle);
			// Uses the same request code as the article search. If the catalogue returns without
			// RESULT_OK, onActivityResult falls through to pulsadoCatalogo.
			startActivityForResult(in, icodResp);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Branches are tested in order and the first match wins. Request 3 repaints; result code 2 is
	 * ignored; the pair (5, 8) handles FIN or CONTINUA; (4 or 5, OK) and (icodResp, OK) load the
	 * returned article; anything else reads the catalogue choice from preferences.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The connection is reopened first if it is no longer open when the result arrives.
		if (!db.isOpen()) {
			this.AbrirBD();
		}
		if (requestCode == 3) {
			// Repaints with code 111 and stops. Nothing is read from the returned intent.
			mCallback.PintamosLinea(111, db);
			return;
		}

		// Result code 2 ends the handling for any request.
		if (resultCode == 2) {
			return;
		}

		// This check must stay before the next one, because request 5 is also handled there when
		// the result is RESULT_OK.
		if(requestCode == 5 && resultCode == 8) {

			// Here "codigo" carries a command, not an article. "FIN" asks whether to close the
			// precarga, "CONTINUA" clears the input, and any other value does nothing.
			pcCodArt = intent.getExtras().get("codigo").toString();

			if(pcCodArt.trim().equals("FIN")) {

				FinDOCU();

			}else if(pcCodArt.trim().equals("CONTINUA")){

			 	Limpia();

			}

		}else if((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK){

		  	 // The returned code and presentation go through the usual lookup sequence.
		  	 pcCodArt = intent.getExtras().get("codigo").toString();
			 pcPrese  = intent.getExtras().get("prese").toString();

			 if (this.leeArt(pcCodArt,pcPrese)) {
				 if (this.TestArticulo()) {
					 this.PintaArticulo();
					 DialogoLin("", "", 0);
				 } else {
					 this.Limpia();
				 }
			 } else {
				 this.DialogoAviso("", "Artículo inexistente", "", false);
				 this.Limpia();
			 }

		}else if (requestCode == icodResp && resultCode == getActivity().RESULT_OK ) {

			 // Same handling for the article search and the catalogue when they return RESULT_OK.
			 pcCodArt = intent.getExtras().get("codigo").toString();
			 pcPrese  = intent.getExtras().get("prese").toString();

			if (this.leeArt(pcCodArt,pcPrese)) {
				if (this.TestArticulo()) {
					this.PintaArticulo();
					DialogoLin("", "", 0);
				} else {
					this.Limpia();
				}
			} else {
				this.DialogoAviso("", "Artículo inexistente", "", false);
				this.Limpia();
			}

		}else{

			// Any other combination reads the article saved by the catalogue in preferences. This
			// includes a cancelled search or catalogue.
			pulsadoCatalogo();

			 if ( plShCatalogo) {

				// With no saved code, pcCodArt and pcPrese are empty strings. The lookup then
				// fails, which only clears the input.
				if (this.leeArt(pcCodArt,pcPrese)){
						 if (this.TestArticulo()) {
							 this.PintaArticulo();
							 DialogoLin("", "", 0);
						 } else {
							 this.Limpia();
						 }
				}else {
					this.Limpia();
				}

			}

		}

	}

	/**
	 * Reads the article left by the catalogue and removes codigoArt and presentacion, so a later
	 * call cannot load it again. The catalogo key is left in place and reads as true when absent.
	 */
	public void pulsadoCatalogo() {

		SharedPreferences prefe = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);

		pcCodArt      = prefe.getString("codigoArt","");
		pcPrese       = prefe.getString("presentacion","");
		plShCatalogo  = prefe.getBoolean("catalogo", true);

		prefe.edit().remove("codigoArt").remove("presentacion").commit();

	}

	/**
	 * Resets the input after a failed or finished lookup. Unlike Cancelar, it keeps plBarras,
	 * pcAgruBarras and piFoco, and it never offers to leave.
	 */
	public void Limpia() {
		gestorONE.Acerado();
		etArticulo.setText("");
		etPrese.setText("000");
		tvDescripcion.setText("");
		tvRes.setText("");
		getActivity().getWindow().setSoftInputMode(
  			  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etArticulo.requestFocus();
	}

	/**
	 * Stores the result in oArticulo, replacing the previous article even when the result is null,
	 * and returns whether an article was found. An exception is shown as a toast and counts as not
	 * found.
	 */
	private boolean leeArt(String cCodigo, String cDE) {
		boolean lBoolen = false;

		try {
		    oArticulo = gestorART.leeArt(cCodigo,cDE,plCalMaxUV);

		    if ( oArticulo != null) {
		    	lBoolen = true;
		    }

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
		}
		return lBoolen;
	}

	/**
	 * Left-pads the code to 10 positions with MdShared.LPAD before asking gestorART whether the
	 * article has presentations.
	 */
	private boolean TienePrese(String cCodigo) {
		String cPre = "";
		boolean lEstado = false;

		cPre = MdShared.LPAD(cCodigo,10);

		lEstado = gestorART.TienePrese(cPre);

		return lEstado;
	}

	/**
	 * Counts rows by stepping through the cursor rather than reading a value. For example, a query
	 * that matches three rows gives 3, one that matches none gives 0, and any SQL error gives -1.
	 * Callers test only ==0 or >0, so -1 leads to RegrabaLinea in setOnSubmitListener and to a
	 * disabled pattern option in DialogoGenera.
	 */
	public int ExecuteScalar(String cQuery) {
		int iNum;
		Cursor cursor;
		iNum = 0;
		try {
			cursor = db.rawQuery(cQuery, null);
			if (cursor.moveToFirst()) {
				do {
					iNum++;
	       		} while (cursor.moveToNext());
	   		}
			cursor.close();
			return iNum;
		} catch (Exception e) {
		    return -1;
		}
	}

	/**
	 * OK button path. It works like Enter on the code field but reads both fields together, and it
	 * marks the lookup as an OK press through plPulsaOK.
	 */
	private void PulsaOK() {
		if (this.leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
			pcCodArt = etArticulo.getText().toString();
			pcPrese  = etPrese.getText().toString();
			plPulsaOK = true;
			if (this.TestArticulo() ) {
				this.PintaArticulo();
				DialogoLin("","",0);
			} else {
				this.Limpia();
			}

		} else {

			//Si leemos desde scanner
			 if(etArticulo.getText().toString().trim().length() > 7 ) {

				this.LeidoScan(etArticulo.getText().toString().trim());

			 } else {

				this.DialogoAviso("", "Artículo inexistente", "", false);
				this.Limpia();

			 }

		}
	}

	/**
	 * Callback from DialogoEAN. "LeeBarras" loads the article the dialog placed in TmpONE, with
	 * its presentation padded to three digits and its grouping barcode kept in pcAgruBarras.
	 * "Maximo" and "Cancelar" only clear the input. The dialog is dismissed on every outcome.
	 */
	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
		// Cleared first, so the code field's focus-loss warning applies again.
		plTesteandoEAN = false;
		if (arg.trim().equals("LeeBarras"))
		{
			pcCodArt      = oTmpONE.getCodArt();
			pcPrese       = String.format(Locale.getDefault(),"%03d", oTmpONE.getPress());
			pcAgruBarras  = oTmpONE.getAgru();
			// Marks the selection as coming from a barcode. DialogoLin passes this flag to the
			// line dialog.
			plBarras      = true;
			if (this.leeArt(pcCodArt, pcPrese)) {
				if (this.TestArticulo()) {
					this.PintaArticulo();
					DialogoLin("", "", 0);
				} else {
					this.Limpia();
				}
			} else {
				this.DialogoAviso("", "Artículo inexistente", "", false);
				this.Limpia();
			}     
		}
		else if (arg.trim().equals("Maximo"))
		{
			this.Limpia();
		}
		else if (arg.trim().equals("Cancelar"))
		{ 
			this.Limpia();
		}
		EANDialogo.dismiss(); 
	}

	/**
	 * Hands the raw scan, db, gestorONE and the general settings to the dialog through public
	 * fields, which must all be set before show(). pcLoteAnt starts at "0", and no article is
	 * preselected.
	 */
	private void DialogoEAN(String cLeido) {
		plTesteandoEAN = true;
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

	/**
	 * Callback from PrecaDialogFragment. For "Grabar" and "ReGrabar", an existing row for the
	 * article and presentation is rewritten; otherwise a new row is inserted. Any other argument
	 * saves nothing. Cancelar runs in every case to clear the input.
	 */
	@Override
	public void setOnSubmitListener(String arg, Precarga oPre) {
		String cComm1;
		if (arg.trim().equals("Grabar") || arg.trim().equals("ReGrabar")) {
			// Comillas escapadas para que el codigo no rompa la consulta
			cComm1 = "SELECT fcPreTipArt FROM Precarga "+
				     "WHERE Precarga.fcPreArti = '" + String.valueOf(oPre.getcArti()).replace("'", "''") + "' " +
					 "AND Precarga.fiPrePress  = " +
					 String.format(Locale.getDefault(),"%03d",oPre.getiPress());
			// 0 matching rows means insert. The presentation is written unquoted with %03d, so 5
			// becomes 005, which SQLite parses as the number 5.
			if (this.ExecuteScalar(cComm1) == 0) {
				if (this.NuevaLinea(oPre)) {
					// The host receives 88 after an insert and 999 after a rewrite, and repaints
					// from db.
					mCallback.PintamosLinea(88, db);
				} else {
					this.Aviso("", "Error grabando linea");
				}
			} else {
				if (this.RegrabaLinea(oPre)) {
					mCallback.PintamosLinea(999, db);
				} else {
					this.Aviso("", "Error grabando linea");
				}
			}
		}

		// If the article field is empty at this point, Cancelar asks whether to leave instead of
		// clearing.
		this.Cancelar();

		// ReGrabar hands control back to the host through MoveraSRCD. All other outcomes return
		// focus to the code field with the keyboard visible.
		if (arg.trim().equals("ReGrabar")) {		
			mCallback.MoveraSRCD();
		} else {
			etArticulo.requestFocus();
			getActivity().getWindow().setSoftInputMode(
		              WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Opens the quantity dialog for oArticulo. Two checks can stop it. An inactive article
	 * (situation 0) needs a Yes from the blocking AvisoYN. With licence "DRT", a precarga already
	 * sent or generated cannot take new lines. Otherwise the units and quantity already stored for
	 * the article are summed and passed, together with all settings, through the dialog's public
	 * fields. When the dialog is not opened, Cancelar clears the input.
	 */
	private void DialogoLin(String cSRCD, String cModi, int iLin) {
		boolean lContinua;
		String cQuery;
		PrecaDialogFragment PrecaDialogo;
		float dSumUnd, dSumCan;
		try {
			lContinua = true;
			dSumUnd = 0;
			dSumCan = 0;
			if (oArticulo.getSituacion() == 0) { 
				// AvisoYN blocks until answered and leaves the answer in plResul, which is read on
				// the next line.
				this.AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?", getActivity());
				if (!plResul)
					lContinua = false;
			}
			if (FrmStart.cshLicencia.equals("DRT") && (gestorPRE.PreEnviada() || gestorPRE.PreGenerado())) { 
				lContinua = false;
				this.DialogoAviso("", "Precarga ya enviada","debe actualizar la precarga y realizar una nueva",false);
			}

			if (lContinua) {
				// Sums every stored row for this article and presentation; the sums are 0 when no
				// row exists. The dialog receives them as pdSumUnd and pdSumCan.
				cQuery = "SELECT fdPreUnd, fdPreCan FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress = " + 
				 		 String.format(Locale.getDefault(),"%d",oArticulo.getPrese());
				Cursor c = db.rawQuery(cQuery, new String[] { String.valueOf(oArticulo.getCodigo()) });
				if (c.moveToFirst()) {
					//Recorremos el cursor hasta que no haya más registros
					do {
						dSumUnd = dSumUnd + c.getFloat(0);
						dSumCan = dSumCan + c.getFloat(1);
       				} while(c.moveToNext());
				}
				c.close();
				PrecaDialogo = new PrecaDialogFragment();
				PrecaDialogo.mListener = this;
				PrecaDialogo.setCancelable(false);
				PrecaDialogo.db = db;
				PrecaDialogo.gestorPRE = gestorPRE;
				PrecaDialogo.gestorONE = gestorONE;
				PrecaDialogo.gestorALMA = gestorALMA;
				PrecaDialogo.oArticulo = oArticulo;
				PrecaDialogo.oGeneral = oGeneral;
				PrecaDialogo.oPre = oPre;
				// The dialog gets TmpONE row 1 as it is at this moment.
				oTmpONE = gestorONE.leeInd(1);
				PrecaDialogo.oTmpONE = oTmpONE;
				PrecaDialogo.pcAgruDef = oAgente.getAgruDef();
				PrecaDialogo.pcCodArt = oArticulo.getCodigo();
				PrecaDialogo.piPress = oArticulo.getPrese();
				PrecaDialogo.pcDes = tvDescripcion.getText().toString();
				PrecaDialogo.pcResum = tvRes.getText().toString();
				PrecaDialogo.plBarras = plBarras;
				PrecaDialogo.pcAgruBarras = pcAgruBarras;
				PrecaDialogo.piDeciCan = oGeneral.getDeciCan();
				PrecaDialogo.piDeciDto = oGeneral.getDeciDto();
				PrecaDialogo.piDeciPre = oGeneral.getDeciPre();
				PrecaDialogo.piDeciPV = oGeneral.getDeciPV();
				PrecaDialogo.pcGenFun = oGeneral.getFun();
				PrecaDialogo.pcUsuFUN = oAgente.getFUN();
				PrecaDialogo.pcUsuREC = oAgente.getREC();
				PrecaDialogo.pcUsuVAR = oAgente.getVAR();
				PrecaDialogo.pcUsuNomArt = oAgente.getNomArt();
				PrecaDialogo.pcDos = "0";
				PrecaDialogo.pcGenEnvases = oGeneral.getEnvases();
				PrecaDialogo.plHayImg = plHayImg;
				PrecaDialogo.pdSumCan = dSumCan;
				PrecaDialogo.pdSumUnd = dSumUnd;
				// Tells the dialog whether the lookup came from the OK button.
				PrecaDialogo.plValidadoBoton = plPulsaOK;
				// Modification mode ("1"): the fields are refilled from oPre so they show the line
				// being edited, and its units and quantity become the before values. cSRCD "1"
				// also sets plSRCDLin.
				if (cModi.trim().equals("1")) {
					PrecaDialogo.pcModi = "1";
					PrecaDialogo.plYaGrabada = true;
					pcCodArt = oPre.getcArti();
					pcPrese  = String.format(Locale.getDefault(),"%03d",oPre.getiPress());
					etArticulo.setText(pcCodArt)	;
					etPrese.setText(pcPrese);
					if (cSRCD.trim().equals("1")) {
						PrecaDialogo.plSRCDLin = true;
					} else { 
						PrecaDialogo.plSRCDLin = false;
					}
					if (oPre != null) {
						PrecaDialogo.oPre = oPre;
						PrecaDialogo.pdUndAntes = oPre.getdUnidades();
						PrecaDialogo.pdCanAntes = oPre.getdCantidad();
					}
				} else {
					// New line: nothing is stored yet, so the before values are 0 and the line is
					// marked as not yet saved.
					PrecaDialogo.pcModi = "0";
					PrecaDialogo.plYaGrabada = false;
					PrecaDialogo.plSRCDLin = false;
					PrecaDialogo.pdUndAntes = 0;
					PrecaDialogo.pdCanAntes = 0;
				}
				PrecaDialogo.show(getFragmentManager(), "");
			} else {
				this.Cancelar();
			}
		} catch (Exception e) {
			// A failure while building the dialog is shown in the blocking yes/no dialog; the
			// answer is not used.
			this.AvisoYN("ERROR (Enlace dialogo)", e.getMessage(),getActivity());
		}
	}

    /**
     * Inserts oPre as a new Precarga row. When the general Envases setting is not "0", each of
     * oArticulo's six envase codes that is neither blank nor "-1" is looked up, and its tare and
     * tare variation are copied onto oPre. Envases not found keep 0 and "0". On an error the
     * message is shown in AvisoYN and false is returned.
     */
    private boolean NuevaLinea(Precarga oPre) {
        String cCommand = "";
        boolean lOK = true;
        float ldzzEnvAlmTar, ldzzEnvBasTar, ldzzEnvLogTar, ldzzEnvComTar, ldzzEnvCsmTar, ldzzEnvPesTar;
        String lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;
        ldzzEnvAlmTar = 0;
        ldzzEnvBasTar = 0;
        ldzzEnvLogTar = 0;
        ldzzEnvComTar = 0;
        ldzzEnvCsmTar = 0;
        ldzzEnvPesTar = 0;
        lczzEnvAlmTav = "0";
        lczzEnvBasTav = "0";
        lczzEnvLogTav = "0";
        lczzEnvComTav = "0";
        lczzEnvCsmTav = "0";
        lczzEnvPesTav = "0";
        try {
            // An Envases value of "0" skips all six lookups, so every tare stays 0.
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Obtiene datos del Envase Almacen
                if (! oArticulo.getEAlm().trim().equals("") && ! oArticulo.getEAlm().trim().equals("-1")) {
                    // leeArtEnv confirms the envase exists, then gestorART.leeArt reads the
                    // article that carries getTara and getVArTara. The presentation is padded to
                    // three digits, for example 7 becomes "007".
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Básico
                if (! oArticulo.getEBas().trim().equals("") && ! oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Logistico
                if (! oArticulo.getELog().trim().equals("") && ! oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Comercial
                if (! oArticulo.getECom().trim().equals("") && ! oArticulo.getECom().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Consumo
                if (! oArticulo.getECsm().trim().equals("") && ! oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Peso Variable
                if (! oArticulo.getEPes().trim().equals("") && ! oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            // The resolved tares overwrite whatever oPre held for these twelve fields before the
            // insert.
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);
            oPre.setdEnvBasTar(ldzzEnvBasTar);
            oPre.setdEnvLogTar(ldzzEnvLogTar);
            oPre.setdEnvComTar(ldzzEnvComTar);
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);
            oPre.setdEnvPesTar(ldzzEnvPesTar);
            oPre.setcEnvAlmTav(lczzEnvAlmTav);
            oPre.setcEnvBasTav(lczzEnvBasTav);
            oPre.setcEnvLogTav(lczzEnvLogTav);
            oPre.setcEnvComTav(lczzEnvComTav);
            oPre.setcEnvCsmTav(lczzEnvCsmTav);
            oPre.setcEnvPesTav(lczzEnvPesTav);
            // Inserción de la Línea
            int id=gestorPRE.siguienteID();
            // The new key comes from gestorPRE.siguienteID and is written as a number.
            String cComm1 = "INSERT INTO Precarga" +
                    " (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi," +
                    " fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB," +
                    " fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm," +
                    " fdPreCan, fdPreTara, fcPreSiEnv," +
                    " fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan," +
                    " fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan," +
                    " fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan," +
                    " fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan," +
                    " fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan," +
                    " fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan," +
                    " fcPreTipArt, fdPreCanPat, fdPreExiCam )" +
                    " VALUES (";
            // Numbers are inlined through FloatToString, which always writes six decimals with a
            // dot: 2.5f becomes 2.500000. Text values use ? placeholders instead.
            String cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?,"
                    + oPre.getiPress() + ",?," +
                    FloatToString(oPre.getdUndCan(), 4) + "," + FloatToString(oPre.getdUndTol(), 4) + "," +
                    String.format(Locale.getDefault(), "%d", oPre.getiMedida()) + "," +
                    FloatToString(oPre.getdTamU(), 6) + "," + FloatToString(oPre.getdTamC(), 6) + "," +
                    FloatToString(oPre.getdMulti(), 2) + "," + FloatToString(oPre.getdUCom(), 0) + "," +
                    FloatToString(oPre.getdULog(), 0) + "," + FloatToString(oPre.getdULoB(), 0) + "," +
                    FloatToString(oPre.getdCalB(), 0) + "," + FloatToString(oPre.getdUAlm(), 2) + "," +
                    FloatToString(oPre.getdUnidades(), 0) + ",";
            String cComm3 = FloatToString(oPre.getdCANAlm(), 2) + "," + FloatToString(oPre.getdCANBas(), 2) + "," +
                    FloatToString(oPre.getdCANLog(), 2) + "," + FloatToString(oPre.getdCANCom(), 2) + "," +
                    FloatToString(oPre.getdCANCsm(), 2) + "," +
                    FloatToString(oPre.getdCantidad(), piDeciCan) + "," + FloatToString(oPre.getdTara(), piDeciCan) + "," +
                    "?," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvAlmPrs()) + "," +
                    FloatToString(oPre.getdEnvAlmTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvAlmCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvBasPrs()) + "," +
                    FloatToString(oPre.getdEnvBasTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvBasCan(), piDeciCan) + ",";
            // fdPreCanPat and fdPreExiCam are written as 0 for lines entered by hand. Only
            // PrssAutoPatron fills them.
            String cComm4 = "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvLogPrs()) + "," +
                    FloatToString(oPre.getdEnvLogTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvLogCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvComPrs()) + "," +
                    FloatToString(oPre.getdEnvComTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvComCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvCsmPrs()) + "," +
                    FloatToString(oPre.getdEnvCsmTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvCsmCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvPesPrs()) + "," +
                    FloatToString(oPre.getdEnvPesTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvPesCan(), piDeciCan) + "," +
                    "?," +
                    FloatToString(0, 2) + "," + FloatToString(0, 2) + ")";
            cCommand = cComm1 + cComm2 + cComm3 + cComm4;
            // Values are bound in placeholder order: article, SiUnd, SiEnv, then the code and tare
            // variation for Alm, Bas, Log, Com, Csm and Pes, then the article type. That is 16
            // values for 16 placeholders, so a new text column needs its value inserted at the
            // matching position.
            Object[] aArgs = new Object[] {
                    String.valueOf(oPre.getcArti()), String.valueOf(oPre.getcSiUnid()),
                    String.valueOf(oPre.getcSiEnv()),
                    String.valueOf(oPre.getcEnvAlmCod()), String.valueOf(oPre.getcEnvAlmTav()),
                    String.valueOf(oPre.getcEnvBasCod()), String.valueOf(oPre.getcEnvBasTav()),
                    String.valueOf(oPre.getcEnvLogCod()), String.valueOf(oPre.getcEnvLogTav()),
                    String.valueOf(oPre.getcEnvComCod()), String.valueOf(oPre.getcEnvComTav()),
                    String.valueOf(oPre.getcEnvCsmCod()), String.valueOf(oPre.getcEnvCsmTav()),
                    String.valueOf(oPre.getcEnvPesCod()), String.valueOf(oPre.getcEnvPesTav()),
                    String.valueOf(oPre.getcTipoArt())
            };
            db.execSQL(cCommand, aArgs);
        } catch (Exception e) {
            // AvisoYN blocks until the user answers; the method then returns false.
            AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
            lOK = false;
        }
        return lOK;
    }

    /**
     * Rewrites the existing row for oPre's article and presentation with new quantities, tare and
     * envase data, after the same envase lookups as NuevaLinea. If no row matches, nothing is
     * written and true is still returned.
     */
    private boolean RegrabaLinea(Precarga oPre) {
        boolean lOK = true;
        float ldzzEnvAlmTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0;

        String lczzEnvAlmTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0";
        String lczzEnvPesTav = "0";
        try{
            // Verificacion y datos de envases
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // ALMACEN
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    // The presentation is zero-padded to three digits, so 5 becomes "005". leeArtEnv
                    // only confirms that the article exists. gestorART then reads the article
                    // object that holds the tare.
                    if (leeArtEnv(oArticulo.getEAlm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // BASE
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEBas(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // LOGISTICO
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getELog(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // COMERCIAL
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECom(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECom(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()),plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // CONSUMO
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECsm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECsm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()),plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // PESO FIJO
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEPes(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()),plCalMaxUV);
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);
            oPre.setdEnvBasTar(ldzzEnvBasTar);
            oPre.setdEnvLogTar(ldzzEnvLogTar);
            oPre.setdEnvComTar(ldzzEnvComTar);
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);
            oPre.setdEnvPesTar(ldzzEnvPesTar);
            oPre.setcEnvAlmTav(lczzEnvAlmTav);
            oPre.setcEnvBasTav(lczzEnvBasTav);
            oPre.setcEnvLogTav(lczzEnvLogTav);
            oPre.setcEnvComTav(lczzEnvComTav);
            oPre.setcEnvCsmTav(lczzEnvCsmTav);
            oPre.setcEnvPesTav(lczzEnvPesTav);

            // Grabación
            int iNum;
            // The row is found by the article and presentation carried in oPre, not by the text in
            // the fields.
            String cArtMod = oPre.getcArti();
            int iDEMod = oPre.getiPress();
            String cComm1 = "SELECT fcPreTipArt FROM Precarga WHERE Precarga.fcPreArti = ?" +
                    " AND Precarga.fiPrePress  = ?";
            // The row count decides whether the UPDATE runs. The finally block closes the cursor
            // even if getCount throws.
            Cursor rdrPre = db.rawQuery(cComm1, new String[]{cArtMod, String.valueOf(iDEMod)});
            try {
                iNum = rdrPre.getCount();
            } finally {
                rdrPre.close();
            }
            if (iNum > 0) {
                // Only quantity, tare and envase columns change. The pack factors and sizes stored
                // at insert time stay as they were.
                String cComm11 = "UPDATE Precarga SET fdPreUnd = " + FloatToString(oPre.getdUnidades(),0) + ", fdPreCANAlm = " + FloatToString(oPre.getdCANAlm(),2) +
                        ", fdPreCANBas = " + FloatToString(oPre.getdCANBas(),2) + ", fdPreCANLog = " + FloatToString(oPre.getdCANLog(),2) +
                        ", fdPreCANCom = " + FloatToString(oPre.getdCANCom(),2) + ", fdPreCANCsm = " + FloatToString(oPre.getdCANCsm(),2) +
                        ", fdPreCan = " + FloatToString(oPre.getdCantidad(),piDeciCan) + ", fdPreTara = " + FloatToString(oPre.getdTara(),piDeciCan);
                String cComm2 = ", fcPreSiEnv = ?, fcPreEnvAlmCod = ?" +
                        ", fiPreEnvAlmPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvAlmPrs()) + ", fdPreEnvAlmTar = " + FloatToString(oPre.getdEnvAlmTar(),2) +
                        ", fcPreEnvAlmTaV = ?, fdPreEnvAlmCan = " + FloatToString(oPre.getdEnvAlmCan(),piDeciCan) +
                        ", fcPreEnvBasCod = ?, fiPreEnvBasPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvBasPrs()) +
                        ", fdPreEnvBasTar = " + FloatToString(oPre.getdEnvBasTar(),2) + ", fcPreEnvBasTaV = ?" +
                        ", fdPreEnvBasCan = " + FloatToString(oPre.getdEnvBasCan(),piDeciCan);
                String cComm3 = ", fcPreEnvLogCod = ?, fiPreEnvLogPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvLogPrs()) +
                        ", fdPreEnvLogTar = " + FloatToString(oPre.getdEnvLogTar(),2) + ", fcPreEnvLogTaV = ?" +
                        ", fdPreEnvLogCan = " + FloatToString(oPre.getdEnvLogCan(),piDeciCan) + ", fcPreEnvComCod = ?" +
                        ", fiPreEnvComPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvComPrs()) + ", fdPreEnvComTar = " + FloatToString(oPre.getdEnvComTar(),2) +
                        ", fcPreEnvComTaV = ?, fdPreEnvComCan = " + FloatToString(oPre.getdEnvComCan(),piDeciCan) +
                        ", fcPreEnvCsmCod = ?, fiPreEnvCsmPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvCsmPrs()) +
                        ", fdPreEnvCsmTar = " + FloatToString(oPre.getdEnvCsmTar(),2) + ", fcPreEnvCsmTaV = ?" +
                        ", fdPreEnvCsmCan = " + FloatToString(oPre.getdEnvCsmCan(),piDeciCan) + ", fcPreEnvPesCod = ?" +
                        ", fiPreEnvPesPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvPesPrs()) + ", fdPreEnvPesTar = " + FloatToString(oPre.getdEnvPesTar(),2) +
                        ", fcPreEnvPesTaV = ?, fdPreEnvPesCan = " + FloatToString(oPre.getdEnvPesCan(),piDeciCan);
                String cComm4 = "  WHERE Precarga.fcPreArti = ?" +
                        " AND Precarga.fiPrePress  = ?";
                String cCommand = cComm11 + cComm2 + cComm3 + cComm4;
                // 13 text values for the SET placeholders, in column order, followed by the
                // article and presentation for the WHERE clause.
                db.execSQL(cCommand, new Object[]{
                        oPre.getcSiEnv(), oPre.getcEnvAlmCod(), oPre.getcEnvAlmTav(),
                        oPre.getcEnvBasCod(), oPre.getcEnvBasTav(),
                        oPre.getcEnvLogCod(), oPre.getcEnvLogTav(),
                        oPre.getcEnvComCod(), oPre.getcEnvComTav(),
                        oPre.getcEnvCsmCod(), oPre.getcEnvCsmTav(),
                        oPre.getcEnvPesCod(), oPre.getcEnvPesTav(),
                        cArtMod, Integer.valueOf(iDEMod)});
            }
        } catch (Exception e) {
            AvisoYN("ERROR (NuevaLinea)",e.getMessage(),getActivity());
            lOK = false;
        }
        return lOK;
    }

    /**
     * With an empty code field this asks whether to leave the precarga (FinDOCU). Otherwise it
     * clears the article, the barcode state and TmpONE, and puts focus back in the code field.
     * Pressing cancel twice therefore first clears the input and then offers to leave.
     */
    private void Cancelar() {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            // Borro
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;
            // piFoco is forced to 1 so that PonerFoco lands on the code field.
            piFoco=1;
            plBarras = false;                         // Control de Leido por código de barras
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            // Foco
            PonerFoco();
        }
    }

    /**
     * Chooses by length. More than 15 characters opens the EAN dialog; exactly 8, 12, 13 or 14
     * characters are looked up in CODBARR; any other length clears the field. Callers pass only
     * trimmed text longer than 7 characters, so a 10-character read, for example, is dropped.
     */
    private void LeidoScan(String cLeido){
        int iLargo = cLeido.length();
        if (iLargo>15){
            DialogoEAN(cLeido);
        }else{
            if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
                LeeBarras(cLeido);
            } else {
                etArticulo.setText("");
                etArticulo.requestFocus();
            }
        }
    }

    /**
     * Looks the code up in CODBARR after left-padding it to 15 positions. One match loads that
     * article and presentation, several matches open the picker, and no match warns and clears.
     * Columns 2 to 4 hold the article, the presentation and the grouping code; with several
     * matches, only the last row's values remain in pcAgruBarras.
     */
    private void LeeBarras(String cCodigo){
        String cArt = "";
        int iNum = 0;
        int iPress = 0;
        try{
            // Reset so that a miss leaves no grouping code from an earlier scan.
            pcAgruBarras = "";
            cCodigo = MdShared.LPAD(cCodigo,15); // rellena por la izquierda hasta 15 posiciones
            String cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cQuery, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                do {
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);
                    iNum += 1;
                } while(rdr.moveToNext());
            }
            rdr.close();
            // iNum counts every matching row, so any duplicate barcode goes to the picker.
            if (iNum!=0){
                if (iNum>1){
                    EligeDialogoBarras(cCodigo);
                } else {
                    LocalizadoArt(cArt,String.format(Locale.getDefault(),"%03d",iPress));
                }
            }else{
                DialogoAviso("","Artículo inexistente", "", false);
                Limpia();
            }
        }catch(Exception e){
            Toast toast1 = Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * Passes the padded code, db and the agent's getcVarWS value to the picker. Its answer comes
     * back through setDevolver, and plTesteandoEAN stays set until then.
     */
    private void EligeDialogoBarras(String cBarras){
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(),"");
    }

    /**
     * Picker answer. "Y" with a code loads that article and presentation; anything else clears the
     * input. The picker is dismissed in every case.
     */
    @Override
    public void setDevolver(String cResp,String cArt,String cPress) {
        plTesteandoEAN = false;
        if (cResp.trim().equals("Y")){
            if (!cArt.trim().equals("")){
                LocalizadoArt(cArt,cPress);
            }else{
                Limpia();
            }
        } else {
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    /**
     * Loads an article found by barcode. It sets plBarras so the line dialog receives the barcode
     * flag, then runs the normal lookup sequence.
     */
    private void LocalizadoArt(String cArt,String cPress){
        try {
            pcCodArt = cArt;
            pcPrese = cPress;
            plBarras = true;
            if (leeArt(pcCodArt,pcPrese)){
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","",0);
                } else {
                    Limpia();
                }
            }else{
                DialogoAviso("","Artículo inexistente", "", false);
                Limpia();
            }
        }catch(Exception e){
            Toast toast1 = Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }


    // Lecturas y carga
    private void CargaGestores(){
        // Each gestor keeps the db passed here.
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorPRE = new GestorPrecarga(db);
        gestorART = new GestorArt(db);
        gestorONE = new GestorTmpONE(db);
        gestorALMA = new GestorAlmacen(db);
        gestorTRASCAB = new GestorTrasCAB(db);
        gestorTRASLIN = new GestorTrasLIN(db);
        gestorAUDI = new GestorAuditoria(db);
    }

    /**
     * Returns false only when reading the general row throws; the toast shows the exception
     * message.
     */
    private boolean CargaGenerales(){
        try{
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }catch(Exception e){
            Toast toast1 =  Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Reads the agent whose code is in oGeneral, so CargaGenerales must have run first. Returns
     * false when no agent is found or the read throws.
     */
    private boolean CargaAgente(){
        try{
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        }catch(Exception e){
            Toast toast1 =  Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Removes the saved catalogue filters and positions from "parametros", so a later read of
     * these keys finds none of them. It is called when the user cancels or goes back.
     */
    public void DeleteCataPosi() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().remove("division")
                .remove("familiaArt")
                .remove("subfamiliaArt")
                .remove("Filtro")
                .remove("SubFiltro")
                .remove("posiArt")
                .remove("divCata")
                .remove("famCata")
                .remove("subfCata")
                .remove("posiCata")
                .commit();
    }

    /**
     * Shows the common notice dialog. With lYesNo false it returns at once, and Aceptar only
     * closes the dialog and restores focus. With lYesNo true it shows Sí/No and blocks by running
     * Looper.loop() on the calling thread. A button sets plResul and posts a message whose handler
     * throws; the exception unwinds out of the loop, so the method returns and the caller can read
     * plResul.
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo){
        try {
            if(lYesNo) {
                // Al recibir el mensaje de Sí/No se lanza la excepción que corta el Looper.loop()
                handler=new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            // The Sí and No buttons are visible only in yes/no mode, where handler has been
            // created for this call.
            customDialog.findViewById(R.id.btNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            customDialog.findViewById(R.id.btSi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            // Aceptar is used only in notice mode; it closes the dialog and puts focus back where
            // piFoco says.
            customDialog.findViewById(R.id.btAceptar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            if(lYesNo){
                // Espera bloqueante hasta la respuesta del usuario
                try {
                    // Runs the thread's message loop inside this call until the handler's
                    // exception ends it. The exception is caught here and the dialog is closed.
                    Looper.loop();
                }catch(java.lang.RuntimeException e1){
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // Any other failure while building or showing the dialog closes it.
            customDialog.dismiss();
        }
    }

    /**
     * Non-blocking notice with a single ACEPTAR button; a blank title is replaced by a fixed
     * default. It returns immediately, so code after the call keeps running while the notice is
     * shown.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        PonerFoco();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Blocking SI/NO question that uses the same Looper.loop() technique as DialogoAviso. It
     * returns plResul once a button has been pressed.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        // This Handler binds to the current thread's looper. The RuntimeException it throws is
        // what ends loop() below.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        // Blocks until a button is pressed; the handler leaves the loop by throwing
        try {
            // The caught RuntimeException is the normal way out of the nested loop.
            Looper.loop();
        } catch (RuntimeException e1) {
        }
        return plResul;
    }

    /**
     * Shows the message and finishes the host straight away. It is used when startup data is
     * missing or a task fails.
     */
    private void CerrarActivity(String cMensa) {
        Aviso("", cMensa);
        getActivity().finish();
    }

    /**
     * Returns focus to the field last recorded in piFoco. Any value other than 2 means the code
     * field.
     */
    private void PonerFoco() {
        switch (piFoco) {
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

    /**
     * Creates a new GestorBD helper and opens a writable connection into db. On failure it shows a
     * toast and returns false, which closes the host at startup.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Lets the host set plCerrado, which controls the code field's gain-focus handling.
     */
    public void ArrasTrado(boolean lOk) {
        plCerrado = lOk;
    }

    /**
     * Hides the keyboard in two ways: through the window's soft-input mode, and through the
     * focused view's window token. The second step runs only when some view has focus.
     */
    public void OcultaTeclado() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    /**
     * Parses the trimmed text as an int after turning commas into dots, and returns 0 when the
     * text is not a whole number. For example, "007" gives 7, "" gives 0, and "1,5" becomes "1.5",
     * which gives 0. A null argument throws NullPointerException, which is not caught.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;

        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Formats with %f, which always gives six decimals in the default locale, then turns a decimal
     * comma into a dot so the text reads as an SQL number. For example, 2.5f gives "2,500000" in a
     * comma locale, which becomes "2.500000".
     */
    private String FloatToString(float dValor, int iDeci) {
        return String.format(Locale.getDefault(), "%f", dValor).replace(",", ".");
    }

    /**
     * Public entry for editing a stored line. It reads the line with gestorPRE.leeLin, reloads its
     * article, and opens the line dialog in modification mode (cModi "1", cSRCD "0"). Each failure
     * names the object that could not be read and then clears the input.
     */
    public void Modifica(String cArt, int iPress) {
        try {
            oPre = gestorPRE.leeLin(cArt, iPress);
            if (oPre != null) {
                oArticulo = gestorART.leeArt(oPre.getcArti(), String.format(Locale.getDefault(), "%03d", oPre.getiPress()), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", 0);
                    } else {
                        Aviso("Modificación de linea", "Test Artículo erróneo");
                        Cancelar();
                    }

                } else {
                    Aviso("Modificación de linea", "Objeto Artículo erróneo");
                    Cancelar();
                }
            } else {
                Aviso("Modificación de linea", "Objeto Linea erróneo");
                Cancelar();
            }
        } catch (Exception e) {
            Aviso("Error", e.getMessage());
        }
    }

    /**
     * Asks for confirmation through the blocking yes/no DialogoAviso, and leaves only when the
     * answer is Sí.
     */
    private void FinDOCU() {
        DialogoAviso("Abandona precarga", "", "¿Confirma finalizar precarga?", true);
        if (plResul) {
            Salida();
        }
    }

    /**
     * Closes the connection and its helper before finishing, so nothing in this fragment may use
     * db after this call.
     */
    private void Salida() {
        if (db != null)
            db.close();
        myBDAdapter.close();
        getActivity().finish();
    }

    /**
     * Required by one of the implemented listener interfaces; it does nothing.
     */
    @Override
    public void setOnFINSubmitListener(boolean lOkey) {

    }

    /**
     * Confirmation dialog for annulling the precarga. Sí deletes every Precarga row and then shows
     * a notice; No only closes the dialog. No licence or sent-state check applies here.
     */
    public void DialogAnu() {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_anularlin);
        TextView tvTit = customDialog.findViewById(R.id.textView6);
        tvTit.setText("¿Anulamos Precarga?");

        Button btnNoAnu = customDialog.findViewById(R.id.btNo);
        btnNoAnu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        Button btnSiAnu = customDialog.findViewById(R.id.btSi);
        btnSiAnu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BorraPrecarga();
                customDialog.dismiss();
                DialogoAviso("", "Precarga anulada", "", false);
            }
        });
        customDialog.show();
    }

    /**
     * Deletes all rows in one statement. Errors are only shown as a toast.
     */
    private void BorraPrecarga() {
        try {
            String cComm1 = "DELETE FROM Precarga";
            db.execSQL(cComm1);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears any previous mode and pattern, hides the keyboard and opens the generate dialog.
     * Either way a new dialog is built; the else branch only drops the old reference first.
     */
    private void GenerarPreca() {
        pcRege = "";
        pcRegeDia = "";
        OcultaTeclado();
        if (customDialog == null) {
            DialogoGenera("Generar PRECARGA", "");
        } else {
            customDialog = null;
            DialogoGenera("Generar PRECARGA", "");
        }
    }

    /**
     * Lets the user choose how Precarga is rebuilt. rb1 runs PrssAutoCero (zero-quantity lines for
     * Almacen articles), rb2 runs PrssAutoVentas (totals from sales documents), and rb3 runs
     * PrssAutoPatron (a PatronTer pattern chosen with rbp1 to rbp7). rb1 starts checked, and the
     * pattern list is shown only with rb3.
     */
    public void DialogoGenera(String cTitu, String cMensaje) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_patron);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        rdgGrupo1 = customDialog.findViewById(R.id.radioGroup1);
        // The listener only shows or hides lyPatron. The first change it sees is rb1.setChecked
        // below, which runs after lyPatron has been assigned.
        rdgGrupo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1) {
                    lyPatron.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb2) {
                    lyPatron.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb3) {
                    lyPatron.setVisibility(View.VISIBLE);
                }
            }
        });

        lyPatron = customDialog.findViewById(R.id.lyPatron);
        lyPatron.setVisibility(View.GONE);

        rb1 = customDialog.findViewById(R.id.rb1);
        rb2 = customDialog.findViewById(R.id.rb2);
        rb3 = customDialog.findViewById(R.id.rb3);

        rbp1 = customDialog.findViewById(R.id.rbp1);
        rbp2 = customDialog.findViewById(R.id.rbp2);
        rbp3 = customDialog.findViewById(R.id.rbp3);
        rbp4 = customDialog.findViewById(R.id.rbp4);
        rbp5 = customDialog.findViewById(R.id.rbp5);
        rbp6 = customDialog.findViewById(R.id.rbp6);
        rbp7 = customDialog.findViewById(R.id.rbp7);

        rb1.setChecked(true);
        rb2.setChecked(false);
        rb3.setChecked(false);

        rbp1.setChecked(false);
        rbp2.setChecked(false);
        rbp3.setChecked(false);
        rbp4.setChecked(false);
        rbp5.setChecked(false);
        rbp6.setChecked(false);
        rbp7.setChecked(false);

        plPatron = false;
        // The pattern option is disabled and greyed out when PatronTer has no rows or the count
        // fails.
        String cComm1 = "SELECT * FROM PatronTer";
        int iNum = ExecuteScalar(cComm1);
        if (iNum > 0) {
            plPatron = true;
        } else {
            plPatron = false;
            rb3.setEnabled(false);
            rb3.setTextColor(getResources().getColor(R.color.gray));
        }

        btnOkDialogo = (Button) customDialog.findViewById(R.id.btnGenera);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pcRege = "";
                pcRegeDia = "";
                if (rb1.isChecked()) {
                    pcRege = "1";
                }
                if (rb2.isChecked()) {
                    pcRege = "2";
                }
                if (rb3.isChecked()) {
                    pcRege = "3";
                }
                // pcRegeDia is set only for mode 3 when patterns exist. If no pattern button is
                // checked it stays empty, and PrssAutoPatron reads that as pattern 0.
                if (plPatron) {
                    if (pcRege.trim().equals("3")) {
                        if (rbp1.isChecked()) {
                            pcRegeDia = "1";
                        }
                        if (rbp2.isChecked()) {
                            pcRegeDia = "2";
                        }
                        if (rbp3.isChecked()) {
                            pcRegeDia = "3";
                        }
                        if (rbp4.isChecked()) {
                            pcRegeDia = "4";
                        }
                        if (rbp5.isChecked()) {
                            pcRegeDia = "5";
                        }
                        if (rbp6.isChecked()) {
                            pcRegeDia = "6";
                        }
                        if (rbp7.isChecked()) {
                            pcRegeDia = "7";
                        }
                    }
                }

                // The dialog is closed before the task starts; the radio views still answer
                // isChecked afterwards.
                customDialog.dismiss();
                customDialog = null;

                if (rb1.isChecked()) {
                    PrssAutoCero PrssAutoCero = new PrssAutoCero();
                    PrssAutoCero.execute();
                } else {
                    if (rb2.isChecked()) {
                        PrssAutoVentas PrssAutoVentas = new PrssAutoVentas();
                        PrssAutoVentas.execute();
                    } else {
                        if (rb3.isChecked()) {
                            PrssAutoPatron PrssAutoPatron = new PrssAutoPatron();
                            PrssAutoPatron.execute();
                        }
                    }
                }

            }
        });

        Button btncancelar = (Button) customDialog.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pcRege = "";
                pcRegeDia = "";
                customDialog.dismiss();
                customDialog = null;
            }
        });

        // Aceptar is hidden, leaving Genera and Cancelar as the only buttons.
        btnOKPantalla = (Button) customDialog.findViewById(R.id.btnaceptar);
        btnOKPantalla.setVisibility(View.GONE);

        customDialog.show();
    }

    /**
     * Sets pdTamU and pdTamC from an article's size, multiple and type. pdTamU is the size, with a
     * floor of 1. pdTamC is pdTamU divided by the multiple (taken as 1 when the multiple is 0 or
     * the type is "2"), also with a floor of 1. Type "2" forces both to 1. For example, size 12
     * with multiple 4 and type "1" gives 12 and 3; size 0 with multiple 4 gives 1 and 0.25.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dMulT;
        float dCmoC;
        pdTamU = dSumTam;
        if (pdTamU <= (float) 0) {
            pdTamU = (float) 1;
        }
        if (dMulti == (float) 0 || cTipoArt.trim().equals("2")) {
            dMulT = (float) 1;
        } else {
            dMulT = dMulti;
        }
        dCmoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= (float) 0) {
            pdTamC = 1;
        }
        if (cTipoArt.trim().equals("2")) {
            pdTamU = (float) 1;
            pdTamC = (float) 1;
        }
    }

    /**
     * Stores the envase article in oArtEnv and reports whether it exists. Errors show a toast and
     * count as missing. Callers read oArtEnv's tare right after a true result.
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
            if (oArtEnv != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Progress maximum for PrssAutoVentas. It counts every line, joined to its article, of every
     * PedidosCab header whose fcDocDoc is not 'Anulado   '. All document types and fcRecu values
     * are counted here, while the task publishes progress only for the lines it processes.
     */
    private void NumeroLin() {
        piMax = 0;
        // The comparison is exact, including the three trailing spaces.
        String cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            do {
                String cPedido = rdr2.getString(0);
                int iEje = rdr2.getInt(1);
                String cSer = rdr2.getString(2);
                int iCen = rdr2.getInt(3);
                int iTer = rdr2.getInt(4);
                float dNum = rdr2.getFloat(5);
                // The header key is inlined with fixed widths: fiEje with %04d, fiCentro with %03d
                // and fiTermi with %02d, and fdNumero with %f and a dot. For example, 5 written as
                // 0005 is parsed by SQLite as the number 5.
                cQuery = " SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fiUnd, PedidosLin.fdCANAlm, " +
                        "PedidosLin.fdCANBas, PedidosLin.fdCANLog, PedidosLin.fdCANCom, PedidosLin.fdCANCsm, " +
                        "PedidosLin.fdCan, PedidosLin.fcRecu, Articulos.fcArtGesUnd, Articulos.fdArtPesAp, " +
                        "Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, " +
                        "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, " +
                        "Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, " +
                        "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, " +
                        "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, " +
                        "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, " +
                        "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog " +
                        ", Articulos.fdArtCanECom , Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                        "FROM PedidosLin, Articulos WHERE PedidosLin.fcPed = '" + cPedido + "' AND PedidosLin.fiEje = " +
                        String.format(Locale.getDefault(), "%04d", iEje) + " AND PedidosLin.fcSer = '" + cSer + "'" +
                        "  AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", iCen) +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", iTer) +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") +
                        " AND PedidosLin.fcArticulo = Articulos.fcArtCodigo AND PedidosLin.fiPress = Articulos.fiArtPrese";

                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        piMax++;
                    } while (rdr.moveToNext());
                }
                rdr.close();
            } while (rdr2.moveToNext());
        }
        rdr2.close();
    }

    /**
     * Cuts a float to the given number of decimals, toward zero. Trunca(2, 3.149f) computes 314 /
     * 100 = 3.14; Trunca(0, 2.7f) gives 2; Trunca(0, -2.7f) gives -2. The value scaled by 10 to
     * the power of the decimals must fit in an int.
     */
    public float Trunca(int numeroDecimales, float numero) {
        int entero = 0;
        int iPor = 1;
        float dRes;
        if (numeroDecimales == 0) {
            dRes = (int) numero;
        } else {
            for (int i = 0; i < numeroDecimales; i++) {
                iPor = iPor * 10;
            }
            entero = (int) (iPor * numero);
            dRes = (float) entero / iPor;
        }

        return dRes;
    }

    /**
     * Checks only whether the pattern's 999999999999999 row exists, so piMax ends as 0 or 1. The
     * while loop only advances the cursor.
     */
    private void NumeroLinPat() {
        piMax = 0;
        int iPatron = StringToInteger(pcRegeDia);

        String cQuery = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), "%d", iPatron) +
                " AND PatronTer.fcPattArt = '999999999999999'";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        if (rdr2.moveToFirst()) {
            piMax++;
        }
        while (rdr2.moveToNext()) {
        }
        rdr2.close();
    }

    /**
     * With licence "DRT", the update is offered only once the precarga has been sent; otherwise a
     * pending notice is shown. Without that licence, the dialog always opens.
     */
    private void GenerarActu() {
        if (FrmStart.cshLicencia.equals("DRT")) {

            if (gestorPRE.PreEnviada()) {
                OcultaTeclado();
                if (customDialog == null) {
                    DialogoActu("Actualiza PRECARGA", "");
                } else {
                    customDialog = null;
                    DialogoActu("Actualiza PRECARGA", "");
                }
            } else {
                DialogoAviso("Precarga pendiente", "", "Existe precaga pendiente de enviar", false);
            }
        } else {
            OcultaTeclado();
            if (customDialog == null) {
                DialogoActu("Actualiza PRECARGA", "");
            } else {
                customDialog = null;
                DialogoActu("Actualiza PRECARGA", "");
            }
        }
    }

    /**
     * Fills the warehouse spinner from NOMALMACENES, ordered by code, and preselects piParAlmacen.
     * Genera and Aceptar do the same thing: parse the chosen code into piAlmaActu, close the
     * dialog, reject 0, and start PrssActu unless Vacia finds no row with a quantity.
     */
    public void DialogoActu(String cTitu, String cMensaje) {
        final Spinner spAlma;
        customDialog = new Dialog(FrmPrecarga.this.getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_actupre);

        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        spAlma = (Spinner)customDialog.findViewById(R.id.spAlma);
        int iPos = 0;
        int iPosSpinner = 0;

        // A query or adapter error leaves the spinner empty and is not reported.
        try {
            ArrayList<Combo> arrAlma = new ArrayList<Combo>();
            String cQuery = "SELECT NOMALMACENES.fiNalAlmacen, NOMALMACENES.fcNalNombre FROM NOMALMACENES ORDER BY NOMALMACENES.fiNalAlmacen";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // iPos counts rows, so iPosSpinner ends as the index of the default warehouse,
                    // or 0 when no code matches.
                    if (piParAlmacen == rdr1.getInt(0))
                        iPosSpinner = iPos;
                    // Codes are shown three digits wide, for example 7 as "007". StringToInteger
                    // turns them back into 7 on confirm.
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1));
                    arrAlma.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(getActivity(), arrAlma);
            spAlma.setAdapter(adap);
            spAlma.setSelection(iPosSpinner);
        } catch (Exception e) {
        }

        btnOkDialogo = (Button)customDialog.findViewById(R.id.btnGenera);

        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The spinner item's code decides the warehouse. Code "000" or non-numeric text
                // gives 0, which is rejected below.
                oCombo = (Combo)spAlma.getSelectedItem();
                piAlmaActu = StringToInteger(oCombo.getCod());
                customDialog.dismiss();
                customDialog = null;
                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    if (!(Vacia())) {
                        new PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });

        Button cancelButton = (Button)customDialog.findViewById(R.id.btncancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                customDialog.dismiss();
                customDialog = null;
            }
        });

        Button aceptButton = (Button)customDialog.findViewById(R.id.btnaceptar);

        aceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                oCombo = (Combo)spAlma.getSelectedItem();
                piAlmaActu = StringToInteger(oCombo.getCod());
                customDialog.dismiss();
                customDialog = null;
                if (piAlmaActu == 0) {
                    DialogoAviso("", "Almacen erróneo", "", false);
                } else {
                    if (!(Vacia())) {
                        new PrssActu().execute();
                    } else {
                        DialogoAviso("", "Precarga Vacia", "", false);
                    }
                }
            }
        });
        customDialog.show();
    }


    /**
     * piMax ends as 1 when Precarga has any row and 0 otherwise. The loop only advances the
     * cursor.
     */
    private void NumeroLinPre() {
        piMax = 0;
        String cQuery = "SELECT fcPreTipArt FROM Precarga";
        Cursor rdr2 = db.rawQuery(cQuery, null);
        //Nos situamos en el primer registro.
        if (rdr2.moveToFirst()) {
            piMax++;
        }
        //Recorremos el cursor hasta que no haya más registros
        while (rdr2.moveToNext()) {
        }
        rdr2.close();
    }


    /**
     * Current time as HH:mm:ss, for example "14:05:09". It is written to TrasCab.fcTrasHora.
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }


    /**
     * Returns true when no Precarga row has a non-zero fdPreCan. Rows written with zero quantity,
     * such as those PrssAutoCero creates, still count as empty.
     */
    private boolean Vacia() {
        boolean lRes = true;
        // Vemos si hay algún registro
        String cQuery = "SELECT * FROM Precarga WHERE fdPreCan <> 0";
        Cursor rdr = db.rawQuery(cQuery,null);
        //Nos situamos en el primer registro.
        if (rdr.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                lRes = false;
            } while (rdr.moveToNext());
        }
        rdr.close();
        return lRes;
    }


    /**
     * Opens the key dialog with a transparent background; myListener receives its result.
     */
    private void TestClave() {
        cdd = new DialogoClaveActi(getActivity(), myListener);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cdd.show();
    }


    /**
     * Starts FrmCommPre. It is called only from myListener, after a valid key.
     */
    private void LanzarEnvio() {
        Intent i = new Intent(getContext(), FrmCommPre.class);
        startActivity(i);
    }





    /**
     * Copies the precarga into a new transfer: one TrasCab header for warehouse piAlmaActu, one
     * TrasLin line per Precarga row with a non-zero quantity, a stock update per line, and an
     * audit record. onPostExecute then empties Precarga if anything was copied.
     */
    private class PrssActu extends AsyncTask<String, Integer, Integer> {
        // Constructor
        public PrssActu() {
        }

        /**
         * Runs on the UI thread before the work: it resets plHecho, sets the bar maximum, shows
         * dialogCC and clears the error code.
         */
        protected void onPreExecute() {
            plHecho = false;

            // Recupera el numero le líneas a pintar
            NumeroLinPre(); // Número de líneas a pintar
            dialogCC.setMessage("Actualizando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE=0;   // Todo ok
        }

        protected Integer doInBackground(String... cTexto) {
            try {

                // The header number comes from gestorTRASCAB.siguienteID, and every line below
                // refers to it.
                int iRecarga = gestorTRASCAB.siguienteID();

                // The date is written as day/month/four-digit year.
                SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
                Date fecha = new Date();
                String cfecha = formateador.format(fecha);

                // All header values are inlined into the statement; the date and time are quoted.
                String cQuery = "INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (" + String.format(Locale.getDefault(), "%d", iRecarga) + ",'" + cfecha + "'," + String.format(Locale.getDefault(), "%d", piAlmaActu) + "," + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + ",'" + getHoraActual() + "')";
                db.execSQL(cQuery);

                // Ahora el detalle
                // Preparo la transferencia
                cQuery = "SELECT * FROM Precarga WHERE fdPreCan <> 0 ORDER BY fiPre_Ind";
                // Rows are copied in fiPre_Ind order. With SELECT *, the column indexes follow the
                // table's column order, which this code expects to match the Precarga INSERT lists
                // in this class: 1 article, 2 presentation, 15 units, 21 quantity, 22 tare, up to
                // 54 article type.
                Cursor rdr = db.rawQuery(cQuery, null);
                // Nos situamos en el primer registro.
                if (rdr.moveToFirst()) {
                    // Recorremos el cursor hasta que no haya más registros
                    do  {
                        // Grabo en TransLin
                        String cComm1 = "INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, fdTralTamC, fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, fdTralCANAlm, fdTralCANBas,"
                                // Seguimos
                                + "\tfdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan, fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, fcTralTipArt, fcTralPreparada )"
                                // Seguimos
                                + " VALUES (";
                        // Código
                        String cComm2 = "";
                        boolean lOK = true;
                        // Next free line of this transfer. Above 999 the row is skipped after a
                        // notice, and the loop carries on with the next row.
                        int iLineaLibre = gestorTRASLIN.LineaNEXT(iRecarga);
                        if (iLineaLibre > 999) {
                            Aviso("", "Máximo numero de lineas ya grabadas");
                            lOK = false;
                        }
                        if (lOK) {
                            // Text columns are quoted inline and numbers are formatted with
                            // FloatToString. The line number is padded to three digits, so 7 is
                            // written as 007.
                            cComm2 = String.format(Locale.getDefault(), "%d", gestorTRASLIN.siguienteID()) + "," + String.format(Locale.getDefault(), "%d", iRecarga) + "," + String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",'" + rdr.getString(1) + "'," + rdr.getInt(2) + ",'" + rdr.getString(3) + "'," + FloatToString(rdr.getFloat(4), 4) + "," + FloatToString(rdr.getFloat(5), 4) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(6)) + "," + FloatToString(rdr.getFloat(7), 6) + "," + FloatToString(rdr.getFloat(8), 6) + "," + FloatToString(rdr.getFloat(9), 2) + "," + FloatToString(rdr.getFloat(10), 0) + "," + FloatToString(rdr.getFloat(11), 0) + "," + FloatToString(rdr.getFloat(12), 0) + "," + FloatToString(rdr.getFloat(13), 0) + "," + FloatToString(rdr.getFloat(14), 2) + "," + FloatToString(rdr.getFloat(15), 0) + ",";
                            String cComm3 = FloatToString(rdr.getFloat(16), 2) + "," + FloatToString(rdr.getFloat(17), 2) + "," + FloatToString(rdr.getFloat(18), 2) + "," + FloatToString(rdr.getFloat(19), 2) + "," + FloatToString(rdr.getFloat(20), 2) + "," + FloatToString(rdr.getFloat(21), piDeciCan) + "," + FloatToString(rdr.getFloat(22), piDeciCan) + ",'" + rdr.getString(23) + "','" + rdr.getString(24) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + "," + FloatToString(rdr.getFloat(26), 2) + ",'" + rdr.getString(27) + "'," + FloatToString(rdr.getFloat(28), piDeciCan) + ",'" + rdr.getString(29) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(30)) + "," + FloatToString(rdr.getFloat(31), 2) + ",'" + rdr.getString(32) + "'," + FloatToString(rdr.getFloat(33), piDeciCan) + ",'";
                            String cComm4 = rdr.getString(34) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(35)) + "," + FloatToString(rdr.getFloat(36), 2) + ",'" + rdr.getString(37) + "'," + FloatToString(rdr.getFloat(38), piDeciCan) + ",'" + rdr.getString(39) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(40)) + "," + FloatToString(rdr.getFloat(41), 2) + ",'" + rdr.getString(42) + "'," + FloatToString(rdr.getFloat(43), piDeciCan) + ",'" + rdr.getString(44) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(45)) + "," + FloatToString(rdr.getFloat(46), 2) + ",'" + rdr.getString(47) + "'," + FloatToString(rdr.getFloat(48), piDeciCan) + ",'" + rdr.getString(49) + "'," + String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + "," + FloatToString(rdr.getFloat(51), 2) + ",'" + rdr.getString(52) + "'," + FloatToString(rdr.getFloat(53), piDeciCan) + ",'" + rdr.getString(54) + "','" + pcPreparaLin + "' )";
                            String cCommand = cComm1 + cComm2 + cComm3 + cComm4;
                            // Realizo el insert
                            db.execSQL(cCommand);

                            // Actualizo almacén de carga
                            gestorALMA.ActuAlmacen(rdr.getString(1), rdr.getInt(2), "0", 0, 0, "R", rdr.getFloat(21), rdr.getFloat(15), "V", "R", piDeciCan);

                            // Marks that at least one line was copied. This gates both the audit
                            // record and the final delete.
                            plHecho = true;
                        }   // If OK

                    } while (rdr.moveToNext());
            }
            rdr.close();

            // Grabo auditoria de recarga
            if (plHecho) {
                // The audit record is written only when something was copied, and it names the new
                // transfer number.
                gestorAUDI.Graba(990, "", 0, iRecarga, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0, "Recarga " + String.format(Locale.getDefault(), "%d", iRecarga));
            }
        } catch (Exception e) {
            // Any exception stops the copy, and the lines already written stay. onPostExecute then
            // closes the host.
            piERROR_CODE=1;
        }
        return null;
        }

        /**
         * Runs on the UI thread for each publishProgress call.
         */
        protected void onProgressUpdate(Integer... values) {
        // Establecemos el progreso en el diálogo
            int progress = values[0];
            dialogCC.setProgress(progress);
            super.onProgressUpdate(values);
        }

        /**
         * An error and plHecho can both be true. In that case the rows are deleted and the notice
         * shown, and then the host closes with the error message.
         */
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";
            dialogCC.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
            }
            // Borramos
            if (plHecho) {
                // Deletes every Precarga row, including rows with zero quantity that were not
                // copied.
                db.execSQL("DELETE FROM Precarga");
                DialogoAviso("", "Recarga actualizada", "", false);
            }
            if (!cMensa.trim().equals("")) {
                CerrarActivity(cMensa);
            }
        }
    }



    /**
     * Rebuilds Precarga from pattern pcRegeDia. Each PatronTer line, joined to its article, gives
     * a target quantity that is adjusted by the pattern's percentage variation; the stock in
     * Almacen is then subtracted. The remainder is rounded to whole packs of the largest level the
     * pattern uses and inserted. A line whose target is already covered is still inserted, with
     * quantity 0.
     */
    private class PrssAutoPatron extends AsyncTask<String, Integer, Integer> {
        /**
         * Count of rows inserted, published as progress.
         */
        int progress = 0;

        // Constructor
        public PrssAutoPatron() {
        }

        /**
         * NumeroLinPat sets piMax before the bar is configured.
         */
        protected void onPreExecute() {
            plHecho = false;

            // Recupera el numero le líneas a pintar
            NumeroLinPat(); // Número de líneas a pintar
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE=0;   // Todo ok
        }

        @Override
        protected Integer doInBackground(String... cTexto) {

            String cVacio = "";
            String cFormatoEntero = "%d";
            String cCierreComa = "',";
            String cAperturaComa = ",'";
            String cComa = ",";
            String cSiEnvase = "0";
            int iNum = 0;
            Cursor rdr, rdr2;
            float dVariacion = 0;
            boolean lNeg = false;
            String cQuery;
            try {
                // Existing lines are discarded first. An exception part-way through leaves the
                // rows written so far.
                db.execSQL("DELETE FROM Precarga");

                int iPatron = StringToInteger(pcRegeDia);
                // el registro con artículo 999999999999999 guarda el porcentaje de variación del patrón
                cQuery = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), cFormatoEntero, iPatron) + " AND PatronTer.fcPattArt = '999999999999999'";
                // With several matching rows, the last value read wins. Without the row,
                // dVariacion stays 0 and no adjustment is made.
                rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        dVariacion = rdr2.getFloat(0);
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                cQuery = "SELECT PatronTer.fcPattArt, PatronTer.fiPattPre, PatronTer.fiPattUni, PatronTer.fdPattAlm, PatronTer.fdPattBas, PatronTer.fdPattLog, PatronTer.fdPattCom, PatronTer.fdPattCsm, PatronTer.fdPattCan, PatronTer.fdPattTar, Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog , Articulos.fdArtCanECom , Articulos.fdArtCanECsm , Articulos.fdArtCanEPes FROM PatronTer, Articulos WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), cFormatoEntero, iPatron) + " AND PatronTer.fcPattArt = Articulos.fcArtCodigo AND PatronTer.fiPattPre = Articulos.fiArtPrese";
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        String cArti = rdr.getString(0);
                        int iPress = rdr.getInt(1);
                        float dCanExiTer = 0, dTara;
                        float dUndExiTer = 0;

                        // Stock on hand: sums fdAlmCan and fdAlmUni over every Almacen row of this
                        // article and presentation.
                        cQuery = "SELECT fdAlmCan, fdAlmUni FROM Almacen WHERE Almacen.fcAlmCod = '" + cArti + "' AND Almacen.fiAlmPres = " + String.format(Locale.getDefault(), cFormatoEntero, iPress);
                        rdr2 = db.rawQuery(cQuery, null);
                        if (rdr2.moveToFirst()) {
                            do {
                                dCanExiTer = dCanExiTer + rdr2.getFloat(0);
                                dUndExiTer = dUndExiTer + rdr2.getFloat(1);
                            } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                        // The measure defaults to 6 when fcArtMed is not numeric.
                        int iMedida = 6;
                        dTara = 0;
                        if (MdShared.isNumerico(rdr.getString(13), 0))
                            iMedida = Integer.parseInt(rdr.getString(13).trim());
                        pdTamU = 0;
                        pdTamC = 0;
                        fxTamC(rdr.getString(14), rdr.getFloat(15), rdr.getFloat(16), rdr.getFloat(17));
                        // Type "4" articles are flagged as envases in fcPreSiEnv.
                        if (rdr.getString(14).trim().equals("4"))
                            cSiEnvase = "1";
                        else
                            cSiEnvase = "0";
                        // Each envase found sets dTara, so the tare written is that of the last
                        // kind found, in the order Alm, Bas, Log, Com, Csm, Pes.
                        if (oGeneral.getEnvases().trim().equals("0") == false) {
                            if (rdr.getString(23).trim().equals(cVacio) == false && rdr.getString(23).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(23), String.format(Locale.getDefault(), "%03d", rdr.getInt(24))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(25).trim().equals(cVacio) == false && rdr.getString(25).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(25), String.format(Locale.getDefault(), "%03d", rdr.getInt(26))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(27).trim().equals(cVacio) == false && rdr.getString(27).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(27), String.format(Locale.getDefault(), "%03d", rdr.getInt(28))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(29).trim().equals(cVacio) == false && rdr.getString(29).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(29), String.format(Locale.getDefault(), "%03d", rdr.getInt(30))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(31).trim().equals(cVacio) == false && rdr.getString(31).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(31), String.format(Locale.getDefault(), "%03d", rdr.getInt(32))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(33).trim().equals(cVacio) == false && rdr.getString(33).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(33), String.format(Locale.getDefault(), "%03d", rdr.getInt(34))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }
                        // Per-envase counts below 1 are written as 1.
                        ldzzEnvAlmCan = rdr.getFloat(35);
                        ldzzEnvBasCan = rdr.getFloat(36);
                        ldzzEnvLogCan = rdr.getFloat(37);
                        ldzzEnvComCan = rdr.getFloat(38);
                        ldzzEnvCsmCan = rdr.getFloat(39);
                        ldzzEnvPesCan = rdr.getFloat(40);
                        if (ldzzEnvAlmCan <= 0)
                            ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0)
                            ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0)
                            ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0)
                            ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0)
                            ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0)
                            ldzzEnvPesCan = 1;

                        float dCANAlm = 0, dCANBas = 0, dCANLog = 0, dCANCom = 0, dCANCsm = 0, dCan = 0, dCanPatron;
                        float dPATAlm, dPATBas, dPATLog, dPATCom, dPATCsm, dUnd, dDivi;
                        float dValor = 0;
                        int iDecimal = 0;
                        float dResto = 0;
                        float dCanCargar = 0;
                        // Pattern levels: columns 3 to 7 are Alm, Bas, Log, Com and Csm, and
                        // column 8 is the pattern quantity.
                        dCANAlm = rdr.getFloat(3);
                        dCANBas = rdr.getFloat(4);
                        dCANLog = rdr.getFloat(5);
                        dCANCom = rdr.getFloat(6);
                        dCANCsm = rdr.getFloat(7);
                        dCan = rdr.getFloat(8);
                        // The percentage applies only to the first non-zero level and is rounded
                        // to whole units (iDecimal is 0). For example, 10 at level Com with a
                        // variation of 20 gives 10 + 2 = 12.
                        if (dVariacion != 0) {
                            if (dCANAlm != 0) {
                                dValor = MdShared.Redondea(dCANAlm * dVariacion / 100, iDecimal);
                                dCANAlm = dCANAlm + dValor;
                            } else if (dCANBas != 0) {
                                dValor = MdShared.Redondea(dCANBas * dVariacion / 100, iDecimal);
                                dCANBas = dCANBas + dValor;
                            } else if (dCANLog != 0) {
                                dValor = MdShared.Redondea(dCANLog * dVariacion / 100, iDecimal);
                                dCANLog = dCANLog + dValor;
                            } else if (dCANCom != 0) {
                                dValor = MdShared.Redondea(dCANCom * dVariacion / 100, iDecimal);
                                dCANCom = dCANCom + dValor;
                            } else if (dCANCsm != 0) {
                                dValor = MdShared.Redondea(dCANCsm * dVariacion / 100, iDecimal);
                                dCANCsm = dCANCsm + dValor;
                            }
                        }
                        // Except for type "2", the target quantity is the first non-zero level
                        // multiplied by its pack factors. Alm starts from fdArtUndAlm and Bas from
                        // fdArtLogBase, then fdArtUndLog, fdArtUndCom and fdArtMult follow in
                        // turn. For example, 2 at Com with fdArtUndCom 12 and fdArtMult 1 gives
                        // 24. Type "2" keeps the pattern's own fdPattCan.
                        if (rdr.getString(14).trim().equals("2") == false) {
                            if (dCANAlm != 0)
                                dCan = dCANAlm * rdr.getFloat(22) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANBas != 0)
                                dCan = dCANBas * rdr.getFloat(20) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANLog != 0)
                                dCan = dCANLog * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANCom != 0)
                                dCan = dCANCom * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANCsm != 0)
                                dCan = dCANCsm * rdr.getFloat(16);
                        }
                        // dCanPatron keeps the target for fdPreCanPat. The amount to load is the
                        // target minus stock, never below 0: for example, 24 − 10 gives 14.
                        dCanPatron = dCan;
                        dCanCargar = dCan - dCanExiTer;
                        if (dCanCargar < 0)
                            dCanCargar = 0;
                        // A non-zero need is recalculated in whole packs of the first level the
                        // pattern uses.
                        if (dCanCargar != 0) {
                            dCANAlm = 0;
                            dCANBas = 0;
                            dCANLog = 0;
                            dCANCom = 0;
                            dCANCsm = 0;
                            dCan = 0;
                            dPATAlm = rdr.getFloat(3);
                            dPATBas = rdr.getFloat(4);
                            dPATLog = rdr.getFloat(5);
                            dPATCom = rdr.getFloat(6);
                            dPATCsm = rdr.getFloat(7);
                            if (rdr.getString(14).trim().equals("2") == false) {
                                // Alm level: the pack count is the need divided by the pack size
                                // and truncated, plus one when the remainder reaches half a pack.
                                // With a pack size of 12, a need of 14 gives 1 with remainder 2,
                                // so 1 pack; a need of 20 gives 1 with remainder 8, so 2 packs.
                                if (dPATAlm != 0 && rdr.getFloat(22) != 0) {
                                    dDivi = rdr.getFloat(22) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANAlm = Trunca(iDecimal, (dCanCargar / dDivi));
                                        dResto = dCanCargar - (dCANAlm * dDivi);
                                        if (dResto != 0) {
                                            if (dResto >= (dDivi / 2)) dCANAlm = dCANAlm + 1;
                                        }
                                    }
                                }
                                // Bas is tried only when Alm gave 0 and fdArtLogBase ×
                                // fdArtAlmBase equals fdArtUndAlm.
                                if (dPATBas != 0 && rdr.getFloat(20) != 0 && rdr.getFloat(21) != 0) {
                                    if (rdr.getFloat(20) * rdr.getFloat(21) == rdr.getFloat(22)) {
                                        if (dCANAlm == 0) {
                                            dDivi = rdr.getFloat(20) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                            if (dDivi != 0) {
                                                if (dCanCargar < 0) {
                                                    lNeg = true;
                                                    dCanCargar = 0 - dCanCargar;
                                                }
                                                dCANBas = Trunca(iDecimal, (dCanCargar / dDivi));
                                                dResto = dCanCargar - (dCANBas * dDivi);
                                                if (dResto != 0) {
                                                    if (dResto >= (dDivi / 2)) dCANBas = dCANBas + 1;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Log is tried only when Alm and Bas gave 0, with the same
                                // half-pack rounding.
                                if (dPATLog != 0 && rdr.getFloat(19) != 0) {
                                    if (dCANAlm == 0 && dCANBas == 0) {
                                        dDivi = rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dCANLog = Trunca(iDecimal, (dCanCargar / dDivi));
                                            dResto = dCanCargar - (dCANLog * dDivi);
                                            if (dResto != 0) {
                                                if (dResto >= (dDivi / 2)) dCANLog = dCANLog + 1;
                                            }
                                        }
                                    }
                                }
                                // Com is tried last, only when fdArtUndCom is neither 0 nor 1 and
                                // no larger level was used.
                                if (dPATCom != 0 && rdr.getFloat(18) != 0 && rdr.getFloat(18) != 1) {
                                    if (dCANAlm == 0 && dCANBas == 0 && dCANLog == 0) {
                                        dDivi = rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dCANCom = Trunca(iDecimal, (dCanCargar / dDivi));
                                            dResto = dCanCargar - (dCANCom * dDivi);
                                            if (dResto != 0) {
                                                if (dResto >= (dDivi / 2)) dCANCom = dCANCom + 1;
                                            }
                                        }
                                    }
                                }
                                // The need becomes the chosen packs times their factors, for
                                // example 2 packs of 12 give 24. dCANCsm is never set in this
                                // block, so the Csm branch here is not taken.
                                dUnd = 0;
                                if (dCANAlm != 0)
                                    dCanCargar = dCANAlm * rdr.getFloat(22) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANBas != 0)
                                    dCanCargar = dCANBas * rdr.getFloat(20) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANLog != 0)
                                    dCanCargar = dCANLog * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANCom != 0)
                                    dCanCargar = dCANCom * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANCsm != 0)
                                    dCanCargar = dCANCsm * rdr.getFloat(16);
                                else if (dCanCargar != 0) {
                                    // sin agrupación completa: se carga una unidad si el resto llega a la mitad
                                    if (dPATCom != 0 && rdr.getFloat(18) != 0 && rdr.getFloat(18) != 1) {
                                        // Less than one full pack at every level: one Com pack is
                                        // loaded when the need is at least half a pack, otherwise
                                        // nothing. With a pack of 12, a need of 7 gives 12 and a
                                        // need of 5 gives 0.
                                        dDivi = rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0 && lNeg == false) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dResto = dCanCargar;
                                            if (dResto >= Trunca(iDecimal, (dDivi / 2))) {
                                                dCANCom = 1;
                                                dCanCargar = dCANCom * rdr.getFloat(18) * rdr.getFloat(16);
                                            } else
                                                dCanCargar = 0;
                                        } else
                                            dCanCargar = dCan;
                                    } else if (dPATLog != 0 && rdr.getFloat(19) != 0) {
                                        // Same half-pack rule at Log level, used when the Com
                                        // level does not apply.
                                        dDivi = rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0 && lNeg == false) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dResto = dCanCargar;
                                            if (dResto >= Trunca(iDecimal, (dDivi / 2))) {
                                                dCANLog = 1;
                                                dCanCargar = dCANLog * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                            } else
                                                dCanCargar = 0;
                                        } else
                                            dCanCargar = dCan;
                                    } else if (dPATCsm != 0 && rdr.getFloat(16) != 0) {
                                        // At Csm level the need is kept as it is.
                                        if (dCanCargar < 0 && lNeg == false) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                    } else
                                        dCanCargar = 0;
                                }
                                // Only a non-zero need is written. A need rounded down to 0
                                // produces no row on this path.
                                if (dCanCargar != 0) {
                                    // fdPreUnd is 0 here, and fdPreCanPat and fdPreExiCam record
                                    // the pattern target and the stock.
                                    int id = gestorPRE.siguienteID();
                                    String cComm1 = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt, fdPreCanPat, fdPreExiCam)" +
                                            " VALUES (";
                                    String cComm2 = String.format(Locale.getDefault(), cFormatoEntero, id) + cAperturaComa + cArti + cCierreComa + String.valueOf(iPress) + cAperturaComa + rdr.getString(10) + cCierreComa + FloatToString(rdr.getFloat(11), 4) + cComa + FloatToString(rdr.getFloat(12), 4) + cComa + String.format(Locale.getDefault(), cFormatoEntero, iMedida) + cComa + FloatToString(pdTamU, 6) + cComa + FloatToString(pdTamC, 6) + cComa + FloatToString(rdr.getFloat(16), 2) + cComa + FloatToString(rdr.getFloat(18), 0) + cComa + FloatToString(rdr.getFloat(19), 0) + cComa + FloatToString(rdr.getFloat(20), 0) + cComa + FloatToString(rdr.getFloat(21), 0) + cComa + FloatToString(rdr.getFloat(22), 2) + cComa + FloatToString(dUnd, 2) + cComa;
                                    String cComm3 = FloatToString(dCANAlm, 2) + cComa + FloatToString(dCANBas, 2) + cComa + FloatToString(dCANLog, 2) + cComa + FloatToString(dCANCom, 2) + cComa + FloatToString(dCANCsm, 2) + cComa + FloatToString(dCanCargar, piDeciCan) + cComa + FloatToString(dTara, piDeciCan) + cAperturaComa + cSiEnvase + "','" + rdr.getString(23) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(24)) + cComa + FloatToString(ldzzEnvAlmTar, 2) + cAperturaComa + lczzEnvAlmTav + cCierreComa + FloatToString(ldzzEnvAlmCan, piDeciCan) + cAperturaComa + rdr.getString(25) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(26)) + cComa + FloatToString(ldzzEnvBasTar, 2) + cAperturaComa + lczzEnvBasTav + cCierreComa + FloatToString(ldzzEnvBasCan, piDeciCan) + cAperturaComa;
                                    String cComm4 = rdr.getString(27) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(28)) + cComa + FloatToString(ldzzEnvLogTar, 2) + cAperturaComa + lczzEnvLogTav + cCierreComa + FloatToString(ldzzEnvLogCan, piDeciCan) + cAperturaComa + rdr.getString(29) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(30)) + cComa + FloatToString(ldzzEnvComTar, 2) + cAperturaComa + lczzEnvComTav + cCierreComa + FloatToString(ldzzEnvComCan, piDeciCan) + cAperturaComa + rdr.getString(31) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(32)) + cComa + FloatToString(ldzzEnvCsmTar, 2) + cAperturaComa + lczzEnvCsmTav + cCierreComa + FloatToString(ldzzEnvCsmCan, piDeciCan) + cAperturaComa + rdr.getString(33) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(34)) + cComa + FloatToString(ldzzEnvPesTar, 2) + cAperturaComa + lczzEnvPesTav + cCierreComa + FloatToString(ldzzEnvPesCan, piDeciCan) + cAperturaComa + rdr.getString(14) + cCierreComa + FloatToString(dCanPatron, 2) + cComa + FloatToString(dCanExiTer, 2) + ")";
                                    String cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                                    db.execSQL(cCommand);
                                    iNum++;
                                    progress = iNum;
                                    publishProgress(progress);
                                    plHecho = true;
                                }
                            } else {
                                // Target already covered by stock. A row is still written, with
                                // fdPreCan 0, the pattern levels as adjusted above and, when
                                // fcArtGesUnd is "1", the missing units (pattern units minus stock
                                // units, not below 0). Vacia and PrssActu ignore such rows because
                                // their fdPreCan is 0.
                                dUnd = 0;
                                if (rdr.getString(10).trim().equals("1")) {
                                    dUnd = rdr.getInt(2) - dUndExiTer;
                                    if (dUnd < 0)
                                        dUnd = 0;
                                }
                                int id = gestorPRE.siguienteID();
                                String cComm1 = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt, fdPreCanPat, fdPreExiCam)" +
                                        " VALUES (";
                                String cComm2 = String.format(Locale.getDefault(), cFormatoEntero, id) + cAperturaComa + cArti + cCierreComa + String.valueOf(iPress) + cAperturaComa + rdr.getString(10) + cCierreComa + FloatToString(rdr.getFloat(11), 4) + cComa + FloatToString(rdr.getFloat(12), 4) + cComa + String.format(Locale.getDefault(), cFormatoEntero, iMedida) + cComa + FloatToString(pdTamU, 6) + cComa + FloatToString(pdTamC, 6) + cComa + FloatToString(rdr.getFloat(16), 2) + cComa + FloatToString(rdr.getFloat(18), 0) + cComa + FloatToString(rdr.getFloat(19), 0) + cComa + FloatToString(rdr.getFloat(20), 0) + cComa + FloatToString(rdr.getFloat(21), 0) + cComa + FloatToString(rdr.getFloat(22), 2) + cComa + FloatToString(dUnd, 2) + cComa;
                                String cComm3 = FloatToString(dCANAlm, 2) + cComa + FloatToString(dCANBas, 2) + cComa + FloatToString(dCANLog, 2) + cComa + FloatToString(dCANCom, 2) + cComa + FloatToString(dCANCsm, 2) + cComa + FloatToString(dCanCargar, piDeciCan) + cComa + FloatToString(dTara, piDeciCan) + cAperturaComa + cSiEnvase + "','" + rdr.getString(23) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(24)) + cComa + FloatToString(ldzzEnvAlmTar, 2) + cAperturaComa + lczzEnvAlmTav + cCierreComa + FloatToString(ldzzEnvAlmCan, piDeciCan) + cAperturaComa + rdr.getString(25) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(26)) + cComa + FloatToString(ldzzEnvBasTar, 2) + cAperturaComa + lczzEnvBasTav + cCierreComa + FloatToString(ldzzEnvBasCan, piDeciCan) + cAperturaComa;
                                String cComm4 = rdr.getString(27) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(28)) + cComa + FloatToString(ldzzEnvLogTar, 2) + cAperturaComa + lczzEnvLogTav + cCierreComa + FloatToString(ldzzEnvLogCan, piDeciCan) + cAperturaComa + rdr.getString(29) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(30)) + cComa + FloatToString(ldzzEnvComTar, 2) + cAperturaComa + lczzEnvComTav + cCierreComa + FloatToString(ldzzEnvComCan, piDeciCan) + cAperturaComa + rdr.getString(31) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(32)) + cComa + FloatToString(ldzzEnvCsmTar, 2) + cAperturaComa + lczzEnvCsmTav + cCierreComa + FloatToString(ldzzEnvCsmCan, piDeciCan) + cAperturaComa + rdr.getString(33) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(34)) + cComa + FloatToString(ldzzEnvPesTar, 2) + cAperturaComa + lczzEnvPesTav + cCierreComa + FloatToString(ldzzEnvPesCan, piDeciCan) + cAperturaComa + rdr.getString(14) + cCierreComa + FloatToString(dCanPatron, 2) + cComa + FloatToString(dCanExiTer, 2) + ")";
                                String cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                                db.execSQL(cCommand);
                                iNum++;
                                progress = iNum;
                                publishProgress(progress);
                                plHecho = true;
                            }
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                return null;
            } catch (Exception ex) {
                // An error ends the loop. onPostExecute then closes the host.
                piERROR_CODE = 1;
                return null;
            }
        }

        /**
         * Runs on the UI thread; values[0] is the number of rows inserted so far.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            dialogCC.setProgress(progress);
            super.onProgressUpdate(values);
        }

        /**
         * Shows the success notice if any row was written, and closes the host if an error
         * occurred; both can happen in the same run.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";

            dialogCC.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
                default:
                    break;
            }
            if (plHecho)
                DialogoAviso("", "Precarga generada", "", false);
            if (cMensa.trim().equals("") == false)
                CerrarActivity(cMensa);

        }
    }
    /**
     * Rebuilds Precarga as net totals of sales documents. For each non-annulled Factura, Albaran
     * or Nota Entrega, each line whose fcRecu is not C, D or O is added to its article's row when
     * the document type is "V", and subtracted otherwise. The first line of an article inserts its
     * row, and later lines update it.
     */
    private class PrssAutoVentas extends AsyncTask<String, Integer, Integer> {
        int progress = 0;

        public PrssAutoVentas() {}

        @Override
        protected void onPreExecute() {
            plHecho = false;
            // NumeroLin counts the lines for the bar maximum.
            NumeroLin();
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            piERROR_CODE = 0;
        }

        @Override
        protected Integer doInBackground(String... cTexto) {
            Cursor rdrH, rdrL, rdrP;
            try {
                // Existing lines are discarded first, so the totals start from nothing.
                db.execSQL("DELETE FROM Precarga");
                // Same header filter as NumeroLin, exact text including the trailing spaces.
                String lcHeader = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
                rdrH = db.rawQuery(lcHeader, null);
                if (rdrH.moveToFirst()) {
                    do {
                        String lcPedido = rdrH.getString(0);
                        int lnEjer = rdrH.getInt(1);
                        String lcSerie = rdrH.getString(2);
                        int lnCen = rdrH.getInt(3);
                        int lnTer = rdrH.getInt(4);
                        float lnNum = rdrH.getFloat(5);
                        String lcTipDoc = rdrH.getString(8);
                        // Tara of the last envase read for this document
                        float lnTara = 0;

                        // All other fcDocDoc values are skipped.
                        if (rdrH.getString(7).trim().equals("Factura") ||
                                rdrH.getString(7).trim().equals("Albaran") ||
                                rdrH.getString(7).trim().equals("Nota Entrega")) {

                            String lcLinea =
                                    " SELECT PedidosLin.fcArticulo, " +
                                            "PedidosLin.fiPress, " +
                                            "PedidosLin.fiUnd, " +
                                            "PedidosLin.fdCANAlm, " +
                                            "PedidosLin.fdCANBas, " +
                                            "PedidosLin.fdCANLog, " +
                                            "PedidosLin.fdCANCom, " +
                                            "PedidosLin.fdCANCsm, " +
                                            "PedidosLin.fdCan, " +
                                            "PedidosLin.fcRecu, " +
                                            "Articulos.fcArtGesUnd, " +
                                            "Articulos.fdArtPesAp, " +
                                            "Articulos.fdArtTol, " +
                                            "Articulos.fcArtMed, " +
                                            "Articulos.fcArtTipArt, " +
                                            "Articulos.fdArtSumTam, " +
                                            "Articulos.fdArtMult, " +
                                            "Articulos.fdArtUndCsm, " +
                                            "Articulos.fdArtUndCom, " +
                                            "Articulos.fdArtUndLog, " +
                                            "Articulos.fdArtLogBase, " +
                                            "Articulos.fdArtAlmBase, " +
                                            "Articulos.fdArtUndAlm, " +
                                            "Articulos.fcArtEAlm, " +
                                            "Articulos.fiArtPreEAlm, " +
                                            "Articulos.fcArtEBas, " +
                                            "Articulos.fiArtPreEBas, " +
                                            "Articulos.fcArtELog, " +
                                            "Articulos.fiArtPreELog, " +
                                            "Articulos.fcArtECom, " +
                                            "Articulos.fiArtPreECom, " +
                                            "Articulos.fcArtECsm, " +
                                            "Articulos.fiArtPreECsm, " +
                                            "Articulos.fcArtEPes, " +
                                            "Articulos.fiArtPreEPes, " +
                                            "Articulos.fdArtCanEAlm, " +
                                            "Articulos.fdArtCanEBas , " +
                                            "Articulos.fdArtCanELog , " +
                                            "Articulos.fdArtCanECom , " +
                                            "Articulos.fdArtCanECsm , " +
                                            "Articulos.fdArtCanEPes " +
                                            "FROM PedidosLin, Articulos " +
                                            "WHERE PedidosLin.fcPed = '" + lcPedido + "' AND " +
                                            "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", lnEjer) + " AND " +
                                            "PedidosLin.fcSer = '" + lcSerie + "'  AND " +
                                            "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", lnCen) + " AND " +
                                            "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", lnTer) + " AND " +
                                            "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", lnNum).replace(",", ".") + " AND " +
                                            "PedidosLin.fcArticulo = Articulos.fcArtCodigo AND " +
                                            "PedidosLin.fiPress = Articulos.fiArtPrese ";

                            rdrL = db.rawQuery(lcLinea, null);
                            if (rdrL.moveToFirst()) {
                                do {
                                    String lcCodArti = rdrL.getString(0);
                                    int lnPress = rdrL.getInt(1);
                                    String lcRecu = rdrL.getString(9);
                                    int lnMedi;
                                    // Lines with fcRecu C, D or O are left out and do not advance
                                    // the progress.
                                    if (!lcRecu.trim().equals("C") && !lcRecu.trim().equals("D") && !lcRecu.trim().equals("O")) {
                                        // The measure defaults to 6 when fcArtMed is not numeric.
                                        if (MdShared.isNumerico(rdrL.getString(13).trim(), 0)) {
                                            lnMedi = Integer.parseInt(rdrL.getString(13).trim());
                                        } else {
                                            lnMedi = 6;
                                        }
                                        // Sets pdTamU and pdTamC for this line's article before
                                        // the insert uses them.
                                        fxTamC(rdrL.getString(14), rdrL.getFloat(15), rdrL.getFloat(16), rdrL.getFloat(17));
                                        String lcSiEnvase = "0";

                                        // Type "4" articles are flagged as envases.
                                        if (rdrL.getString(14).trim().equals("4")) {
                                            lcSiEnvase = "1";
                                        }

                                        // Each envase found overwrites lnTara and the shared tare
                                        // fields, in the order Alm, Bas, Log, Com, Csm, Pes.
                                        if (!oGeneral.getEnvases().trim().equals("0")) {
                                            if (!rdrL.getString(23).trim().equals("")) {
                                                if (!rdrL.getString(23).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(23), String.format(Locale.getDefault(), "%03d", rdrL.getInt(24)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvAlmTar = oArtEnv.getTara();
                                                        lczzEnvAlmTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(25).trim().equals("")) {
                                                if (!rdrL.getString(25).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(25), String.format(Locale.getDefault(), "%03d", rdrL.getInt(26)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvBasTar = oArtEnv.getTara();
                                                        lczzEnvBasTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(27).trim().equals("")) {
                                                if (!rdrL.getString(27).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(27), String.format(Locale.getDefault(), "%03d", rdrL.getInt(28)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvLogTar = oArtEnv.getTara();
                                                        lczzEnvLogTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(29).trim().equals("")) {
                                                if (!rdrL.getString(29).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(29), String.format(Locale.getDefault(), "%03d", rdrL.getInt(30)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvComTar = oArtEnv.getTara();
                                                        lczzEnvComTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(31).trim().equals("")) {
                                                if (!rdrL.getString(31).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(31), String.format(Locale.getDefault(), "%03d", rdrL.getInt(32)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvCsmTar = oArtEnv.getTara();
                                                        lczzEnvCsmTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(33).trim().equals("")) {
                                                if (!rdrL.getString(33).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(33), String.format(Locale.getDefault(), "%03d", rdrL.getInt(34)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvPesTar = oArtEnv.getTara();
                                                        lczzEnvPesTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                        }

                                        // Per-envase counts below 1 are written as 1, as in the
                                        // other generation tasks.
                                        ldzzEnvAlmCan = rdrL.getFloat(35);
                                        ldzzEnvBasCan = rdrL.getFloat(36);
                                        ldzzEnvLogCan = rdrL.getFloat(37);
                                        ldzzEnvComCan = rdrL.getFloat(38);
                                        ldzzEnvCsmCan = rdrL.getFloat(39);
                                        ldzzEnvPesCan = rdrL.getFloat(40);


                                        if (ldzzEnvAlmCan <= 0) {
                                            ldzzEnvAlmCan = 1;
                                        }
                                        if (ldzzEnvBasCan <= 0) {
                                            ldzzEnvBasCan = 1;
                                        }
                                        if (ldzzEnvLogCan <= 0) {
                                            ldzzEnvLogCan = 1;
                                        }
                                        if (ldzzEnvComCan <= 0) {
                                            ldzzEnvComCan = 1;
                                        }
                                        if (ldzzEnvCsmCan <= 0) {
                                            ldzzEnvCsmCan = 1;
                                        }
                                        if (ldzzEnvPesCan <= 0) {
                                            ldzzEnvPesCan = 1;
                                        }

                                        float lnUnd = 0;
                                        float lnCANAlm = 0;
                                        float lnCANBas = 0;
                                        float lnCANLog = 0;
                                        float lnCANCom = 0;
                                        float lnCANCsm = 0;
                                        float lnCan = 0;
                                        boolean lYa = false;

                                        // Reads the article's running totals. When none are found
                                        // they stay 0 and lYa stays false.
                                        String lcPrecarga = "SELECT fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan " +
                                                "FROM Precarga WHERE Precarga.fcPreArti = '" + lcCodArti + "'" +
                                                " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%03d", lnPress);

                                        rdrP = db.rawQuery(lcPrecarga, null);

                                        if (rdrP.moveToFirst()) {
                                            do {
                                                lnUnd = rdrP.getFloat(0);
                                                lnCANAlm = rdrP.getFloat(1);
                                                lnCANBas = rdrP.getFloat(2);
                                                lnCANLog = rdrP.getFloat(3);
                                                lnCANCom = rdrP.getFloat(4);
                                                lnCANCsm = rdrP.getFloat(5);
                                                lnCan = rdrP.getFloat(6);
                                                lYa = true;
                                            } while (rdrP.moveToNext());
                                        }
                                        rdrP.close();

                                        // Type "V" adds the line's units and levels; any other
                                        // type subtracts them. For example, a V line of 5 followed
                                        // by a line of 2 from another document type gives 3, and a
                                        // non-V line first gives −2.
                                        if (lcTipDoc.trim().equals("V")) {
                                            lnUnd += rdrL.getInt(2);
                                            lnCANAlm += rdrL.getFloat(3);
                                            lnCANBas += rdrL.getFloat(4);
                                            lnCANLog += rdrL.getFloat(5);
                                            lnCANCom += rdrL.getFloat(6);
                                            lnCANCsm += rdrL.getFloat(7);
                                            lnCan += rdrL.getFloat(8);
                                        } else {
                                            lnUnd -= rdrL.getInt(2);
                                            lnCANAlm -= rdrL.getFloat(3);
                                            lnCANBas -= rdrL.getFloat(4);
                                            lnCANLog -= rdrL.getFloat(5);
                                            lnCANCom -= rdrL.getFloat(6);
                                            lnCANCsm -= rdrL.getFloat(7);
                                            lnCan -= rdrL.getFloat(8);
                                        }

                                        // First line of this article: insert with the current
                                        // totals. fdPreCanPat and fdPreExiCam are 0.
                                        if (!lYa) {
                                            String lcCommand = "INSERT INTO Precarga (fiPre_Ind, " +
                                                    "fcPreArti, " +
                                                    "fiPrePress, " +
                                                    "fcPreSiUnd, " +
                                                    "fdPreUndCan, " +
                                                    "fdPreUndTol, " +
                                                    "fiPreMedi, " +
                                                    "fdPreTamU, " +
                                                    "fdPreTamC, " +
                                                    "fdPreMulti, " +
                                                    "fdPreUCom, " +
                                                    "fdPreULog, " +
                                                    "fdPreULoB, " +
                                                    "fdPreCalB, " +
                                                    "fdPreUAlm, " +
                                                    "fdPreUnd, " +
                                                    "fdPreCANAlm, " +
                                                    "fdPreCANBas, " +
                                                    "fdPreCANLog, " +
                                                    "fdPreCANCom, " +
                                                    "fdPreCANCsm, " +
                                                    "fdPreCan, " +
                                                    "fdPreTara, " +
                                                    "fcPreSiEnv, " +
                                                    "fcPreEnvAlmCod, " +
                                                    "fiPreEnvAlmPrs, " +
                                                    "fdPreEnvAlmTar, " +
                                                    "fcPreEnvAlmTaV, " +
                                                    "fdPreEnvAlmCan, " +
                                                    "fcPreEnvBasCod, " +
                                                    "fiPreEnvBasPrs, " +
                                                    "fdPreEnvBasTar, " +
                                                    "fcPreEnvBasTaV, " +
                                                    "fdPreEnvBasCan, " +
                                                    "fcPreEnvLogCod, " +
                                                    "fiPreEnvLogPrs, " +
                                                    "fdPreEnvLogTar, " +
                                                    "fcPreEnvLogTaV, " +
                                                    "fdPreEnvLogCan, " +
                                                    "fcPreEnvComCod, " +
                                                    "fiPreEnvComPrs, " +
                                                    "fdPreEnvComTar, " +
                                                    "fcPreEnvComTaV, " +
                                                    "fdPreEnvComCan, " +
                                                    "fcPreEnvCsmCod, " +
                                                    "fiPreEnvCsmPrs, " +
                                                    "fdPreEnvCsmTar, " +
                                                    "fcPreEnvCsmTaV, " +
                                                    "fdPreEnvCsmCan, " +
                                                    "fcPreEnvPesCod, " +
                                                    "fiPreEnvPesPrs, " +
                                                    "fdPreEnvPesTar, " +
                                                    "fcPreEnvPesTaV, " +
                                                    "fdPreEnvPesCan, " +
                                                    "fcPreTipArt, " +
                                                    "fdPreCanPat, " +
                                                    "fdPreExiCam ) VALUES (";

                                            // Codes and flags are quoted inline; the key is the
                                            // next gestorPRE id.
                                            lcCommand = lcCommand + String.format(Locale.getDefault(), "%d", gestorPRE.siguienteID()) + ",'" +
                                                    lcCodArti + "'," +
                                                    lnPress + ",'" +
                                                    rdrL.getString(10) + "'," +
                                                    FloatToString(rdrL.getFloat(11), 4) + "," +
                                                    FloatToString(rdrL.getFloat(12), 4) + "," +
                                                    String.format(Locale.getDefault(), "%d", lnMedi) + "," +
                                                    FloatToString(pdTamU, 6) + "," +
                                                    FloatToString(pdTamC, 6) + "," +
                                                    FloatToString(rdrL.getFloat(16), 2) + "," +
                                                    FloatToString(rdrL.getFloat(18), 0) + "," +
                                                    FloatToString(rdrL.getFloat(19), 0) + "," +
                                                    FloatToString(rdrL.getFloat(20), 0) + "," +
                                                    FloatToString(rdrL.getFloat(21), 0) + "," +
                                                    FloatToString(rdrL.getFloat(22), 2) + "," +
                                                    FloatToString(lnUnd, 2) + "," +
                                                    FloatToString(lnCANAlm, 2) + "," +
                                                    FloatToString(lnCANBas, 2) + "," +
                                                    FloatToString(lnCANLog, 2) + "," +
                                                    FloatToString(lnCANCom, 2) + "," +
                                                    FloatToString(lnCANCsm, 2) + "," +
                                                    FloatToString(lnCan, piDeciCan) + "," +
                                                    FloatToString(lnTara, piDeciCan) + ",'" +
                                                    lcSiEnvase + "','" +
                                                    rdrL.getString(23) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(24)) + "," +
                                                    FloatToString(ldzzEnvAlmTar, 2) + ",'" +
                                                    lczzEnvAlmTav+ "'," +
                                                    FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'" +
                                                    rdrL.getString(25) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(26)) + "," +
                                                    FloatToString(ldzzEnvBasTar, 2) + ",'" +
                                                    lczzEnvBasTav + "'," +
                                                    FloatToString(ldzzEnvBasCan, piDeciCan) + ",'" +
                                                    rdrL.getString(27) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(28)) + "," +
                                                    FloatToString(ldzzEnvLogTar, 2) + ",'" +
                                                    lczzEnvLogTav + "'," +
                                                    FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" +
                                                    rdrL.getString(29) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(30)) + "," +
                                                    FloatToString(ldzzEnvComTar, 2) + ",'" +
                                                    lczzEnvComTav + "'," +
                                                    FloatToString(ldzzEnvComCan, piDeciCan) + ",'" +
                                                    rdrL.getString(31) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(32)) + "," +
                                                    FloatToString(ldzzEnvCsmTar, 2) + ",'" +
                                                    lczzEnvCsmTav + "'," +
                                                    FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" +
                                                    rdrL.getString(33) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(34)) + "," +
                                                    FloatToString(ldzzEnvPesTar, 2) + ",'" +
                                                    lczzEnvPesTav + "'," +
                                                    FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" +
                                                    rdrL.getString(14) + "'," +
                                                    FloatToString(0f, 2) + "," +
                                                    FloatToString(0f, 2) + ")";

                                            db.execSQL(lcCommand);

                                            progress++;
                                            publishProgress(progress);
                                            plHecho = true;
                                        } else {
                                            // Later lines overwrite the totals and the tare. The
                                            // pack factors and envase data stay as first inserted.
                                            String lcUpdate = "UPDATE Precarga SET " +
                                                    "fdPreUnd = " + FloatToString(lnUnd, 0) +
                                                    ", fdPreCANAlm = " + FloatToString(lnCANAlm, 2) +
                                                    ", fdPreCANBas = " + FloatToString(lnCANBas, 2) +
                                                    ", fdPreCANLog = " + FloatToString(lnCANLog, 2) +
                                                    ", fdPreCANCom = " + FloatToString(lnCANCom, 2) +
                                                    ", fdPreCANCsm = " + FloatToString(lnCANCsm, 2) +
                                                    ", fdPreCan = " + FloatToString(lnCan, piDeciCan) +
                                                    ", fdPreTara = " + FloatToString(lnTara, piDeciCan);

                                            // Matches the row by article and three-digit
                                            // presentation, which SQLite reads as a number.
                                            lcUpdate = lcUpdate + "  WHERE Precarga.fcPreArti = '" + lcCodArti + "'" +
                                                    " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", lnPress);

                                            db.execSQL(lcUpdate);

                                            progress++;
                                            publishProgress(progress);

                                            // plHecho is set on both the insert and the update
                                            // path, so it is true once any counted line was
                                            // written.
                                            plHecho = true;
                                        }
                                    }
                                } while (rdrL.moveToNext());
                            }
                            rdrL.close();
                        }
                    } while (rdrH.moveToNext());
                }
                rdrH.close();
            } catch (Exception e) {
                // Any exception stops the rebuild and marks the error.
                piERROR_CODE = 1;
            }
            return null;
        }

        /*
         * Fragment that generates the Precarga table from stock and articles in a background task, and
         * receives results from the barcode, EAN, key and preca dialogs.
         */
        // Async task para autogenerar la precarga
        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Sets the bar to the count of lines processed so far.
            dialogCC.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        /**
         * Shows the success notice if any line was written, then closes the host on error.
         */
        protected void onPostExecute(Integer result) {

            String cMensa = "";
            dialogCC.dismiss();

            switch(piERROR_CODE)
            {

                case 1:
                    cMensa="Error generando precarga";
                    break;
            }

            if ( plHecho )
                DialogoAviso( "", "Precarga generada", "", false );

            if ( ! cMensa.trim().equals("") )
                CerrarActivity( cMensa );

        }
    }
    /**
     * Rebuilds Precarga with one zero-quantity row per Almacen row whose fcAlmDOS is '0', joined
     * to its article and ordered by code. Each row carries the article's pack factors, sizes and
     * envase data.
     */
    private class PrssAutoCero extends AsyncTask<String, Integer, Integer> {

        int progress = 0;

        public PrssAutoCero() {
        }

        /**
         * NumeroArticulos sets piMax to the highest article index plus one before the bar is
         * configured.
         */
        protected void onPreExecute() {

            plHecho = false;

            NumeroArticulos();

            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(dialogCC.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();

            piERROR_CODE=0;

        }

        @Override
        protected Integer doInBackground(String... cTexto) {

            String sep=",";
            int iCan =0;
            String cComm1, cComm2, cComm3, cComm4, cComm;

            Cursor rdr1;
            String cQuery, cArti, cSiEnvase="0";
            int id, iPress, iMedida;

            try {

                //Borramos precarga
                db.execSQL("DELETE FROM Precarga" );

                // Column indexes in this query differ from the other tasks: 0 code, 1
                // presentation, 6 type, 8 multiple, 15 to 26 envase codes and presentations, 27 to
                // 32 envase counts.
                cQuery= "SELECT Almacen.fcAlmCod, Almacen.fiAlmPres, Articulos.fcArtGesUnd, Articulos.fdArtPesAp ,Articulos.fdArtTol, " +
                        "Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                        "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, " +
                        "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fcArtELog, " +
                        "Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, " +
                        "Articulos.fcArtEPes, Articulos.fiArtPreEPes, " +
                        "Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog, Articulos.fdArtCanECom, " +
                        "Articulos.fdArtCanECsm , Articulos.fdArtCanEPes " +
                        "FROM Almacen, Articulos " +
                        "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo " +
                        "AND Almacen.fiAlmPres = Articulos.fiArtPrese " +
                        "AND Almacen.fcAlmDOS = '0' " +
                        "ORDER BY Almacen.fcAlmCod ";

                // An Almacen row without a matching article is not returned, so no row is written
                // for it.
                rdr1 = db.rawQuery(cQuery,null);
                if (rdr1.moveToFirst()) {

                    // Recorrido articulos
                    do {

                        cArti = rdr1.getString(0);
                        iPress = rdr1.getInt(1);

                        // The measure defaults to 6 when fcArtMed is not numeric.
                        if ( MdShared.isNumerico( rdr1.getString(5),0 ) )
                            iMedida = Integer.parseInt( rdr1.getString(5).trim() );
                        else
                            iMedida=6;

                        // Reset before fxTamC, which sets both values from this article.
                        pdTamU=0;
                        pdTamC=0;

                        // Calcular tam U y C segun tipo art
                        fxTamC( rdr1.getString(6), rdr1.getFloat(7), rdr1.getFloat(8), rdr1.getFloat(9) );

                        // Si el articulo es envase
                        if ( rdr1.getString(6).trim().equals("4")) {
                            // Type "4" articles are flagged as envases.
                            cSiEnvase="1";
                        } else {
                            cSiEnvase="0";
                        }

                        // Si se averigua envases, funcion de envases
                        if ( !oGeneral.getEnvases().trim().equals("0")) {

                            // Envase tares are read only when the general Envases setting is not
                            // "0"; each code that is blank or "-1" is skipped.
                            if ( ! rdr1.getString(15).trim().equals("") &&  ! rdr1.getString(15).trim().equals("-1") ) {

                                if ( leeArtEnv( rdr1.getString(15), String.format( Locale.getDefault(),"%03d", rdr1.getInt(16) )  ) ) {
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara() ;
                                }

                            }

                            if ( ! rdr1.getString(17).trim().equals("") &&  ! rdr1.getString(17).trim().equals("-1")  ) {

                                if ( leeArtEnv( rdr1.getString(17),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(18) ) ) ){
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara() ;
                                }

                            }

                            if ( !rdr1.getString(19).trim().equals("") &&   ! rdr1.getString(19).trim().equals("-1") ) {

                                if ( leeArtEnv( rdr1.getString(19),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(20) )  ) ) {
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara() ;
                                }

                            }

                            if ( !rdr1.getString(21).trim().equals("") &&  ! rdr1.getString(21).trim().equals("-1") ) {

                                if ( leeArtEnv( rdr1.getString(21),   String.format( Locale.getDefault(),"%03d", rdr1.getInt(22) ) ) ){
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara() ;
                                }
                            }


                            if ( !rdr1.getString(23).trim().equals("") &&  ! rdr1.getString(23).trim().equals("-1")  ) {

                                if (  leeArtEnv( rdr1.getString(23),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(24) )  ) ){
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara() ;
                                }
                            }

                            if ( !rdr1.getString(25).trim().equals("") &&  ! rdr1.getString(25).trim().equals("-1") ) {

                                if ( leeArtEnv( rdr1.getString(25),  String.format( Locale.getDefault(),"%03d", rdr1.getInt(26) ) ) ) {
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara() ;
                                }
                            }
                        }

                        // Per-envase counts from the article; values below 1 are written as 1.
                        ldzzEnvAlmCan = rdr1.getFloat(27);
                        ldzzEnvBasCan = rdr1.getFloat(28);
                        ldzzEnvLogCan = rdr1.getFloat(29);
                        ldzzEnvComCan = rdr1.getFloat(30);
                        ldzzEnvCsmCan = rdr1.getFloat(31);
                        ldzzEnvPesCan = rdr1.getFloat(32);

                        // Same floor of 1 for each of the six kinds.
                        if (ldzzEnvAlmCan <= 0)
                            ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0)
                            ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0)
                            ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0)
                            ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0)
                            ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0)
                            ldzzEnvPesCan = 1;

                        // Crear registro
                        id = gestorPRE.siguienteID();

                        // Same column list as the other Precarga inserts, so the column positions
                        // stay aligned with PrssActu's SELECT * indexes.
                        cComm1="INSERT INTO Precarga (" +
                                "fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, " +
                                "fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, " +
                                "fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, " +
                                "fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, " +
                                "fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, " +
                                "fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, " +
                                "fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, " +
                                "fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, " +
                                "fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, " +
                                "fcPreTipArt, fdPreCanPat, fdPreExiCam" +
                                " ) VALUES (";

                        // Values are inlined; fdPreUnd is 0 and the article's text fields are
                        // quoted.
                        cComm2=  String.format( Locale.getDefault(),"%d",id) + ",'" +
                                cArti + "'," +
                                iPress + ",'" +
                                rdr1.getString(2) + "'," +
                                FloatToString(rdr1.getFloat(3),4) + sep +
                                FloatToString(rdr1.getFloat(4),4) + sep +
                                String.format( Locale.getDefault(),"%d",iMedida) + sep +
                                FloatToString(pdTamU,6) + sep +
                                FloatToString(pdTamC,6) + sep +
                                FloatToString(rdr1.getFloat(8),2) + sep +
                                FloatToString(rdr1.getFloat(10),0) + sep +
                                FloatToString(rdr1.getFloat(11),0) + sep +
                                FloatToString(rdr1.getFloat(12),0) + sep +
                                FloatToString(rdr1.getFloat(13),0) + sep +
                                FloatToString(rdr1.getFloat(14),2) + sep +
                                FloatToString(  0  ,0) + sep  ;


                        // fdPreCANAlm to fdPreCan and fdPreTara are all 0, so Vacia treats the
                        // table as empty until lines are edited.
                        cComm3= FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,2) + sep +
                                FloatToString(  0  ,piDeciCan) + sep +
                                FloatToString(  0  ,piDeciCan) + ",'" +
                                cSiEnvase + "','" +
                                rdr1.getString(15) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(16)) + sep +
                                FloatToString(ldzzEnvAlmTar,2) + ",'" +
                                lczzEnvAlmTav + "'," +
                                FloatToString(ldzzEnvAlmCan,piDeciCan) + ",'" +
                                rdr1.getString(17) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(18)) + sep +
                                FloatToString(ldzzEnvBasTar,2) + ",'" +
                                lczzEnvBasTav + "'," +
                                FloatToString(ldzzEnvBasCan,piDeciCan) + ",'"  ;


                        cComm4= rdr1.getString(19) + "'," +
                                String.format( Locale.getDefault(),"%d", rdr1.getInt(20)) + sep +
                                FloatToString(ldzzEnvLogTar,2) + ",'" +
                                lczzEnvLogTav + "'," +
                                FloatToString(ldzzEnvLogCan,piDeciCan) + ",'" +
                                rdr1.getString(21) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(22)) + sep +
                                FloatToString(ldzzEnvComTar,2) + ",'" +
                                lczzEnvComTav + "'," +
                                FloatToString(ldzzEnvComCan,piDeciCan) + ",'" +
                                rdr1.getString(23) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(24)) + sep +
                                FloatToString(ldzzEnvCsmTar,2) + ",'" +
                                lczzEnvCsmTav + "'," +
                                FloatToString(ldzzEnvCsmCan,piDeciCan) + ",'" +
                                rdr1.getString(25) + "'," +
                                String.format( Locale.getDefault(),"%d",rdr1.getInt(26)) + sep +
                                FloatToString(ldzzEnvPesTar,2) + ",'" +
                                lczzEnvPesTav + "'," +
                                FloatToString(ldzzEnvPesCan,piDeciCan) + ",'" +
                                rdr1.getString(6) + "'," +
                                FloatToString( 0  , 2 ) + sep +
                                FloatToString( 0  , 2 ) +
                                ")" ;

                        cComm = cComm1 + cComm2 + cComm3 + cComm4;

                        // Each Almacen row produces its own insert with a new key.
                        db.execSQL( cComm );

                        iCan++;
                        progress=iCan;
                        publishProgress( progress );

                        // Any row written is enough for the success notice.
                        plHecho=true;

                    } while (rdr1.moveToNext());

                }

                rdr1.close();

            } catch (Exception e) {

                piERROR_CODE = 1 ;

            }

            return null;
        }

        /**
         * Sets the bar to the number of rows inserted so far.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            dialogCC.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        /**
         * Shows the success notice if any row was written, then closes the host on error.
         */
        protected void onPostExecute(Integer result) {

            String cMensa = "";
            dialogCC.dismiss();

            switch(piERROR_CODE)
            {

                case 1:
                    cMensa="Error generando precarga";
                    break;
            }

            if ( plHecho )
                DialogoAviso( "", "Precarga generada", "", false );

            if ( ! cMensa.trim().equals("") )
                CerrarActivity( cMensa );

        }



    }

}
