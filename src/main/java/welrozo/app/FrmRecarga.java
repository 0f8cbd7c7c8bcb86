/*
 * Runs the recarga entry screen as a fragment. On creation it opens the local SQLite database and
 * loads preferences, General, the agent and, when a number was passed in, the recarga header. The
 * user then identifies articles by typed code and presentation, barcode, the EAN dialog, article
 * search or catalogue. Each accepted article is checked, shown and handed to RecaDialogFragment,
 * whose answer comes back through the listener callbacks and is written as TrasLin rows,
 * TrasLinTRZ lot rows and stock movements before the host repaints through PintarListener.
 * Finishing checks lots and preparation, may open FrmVPXm and redistribute lots, asks for a key
 * and confirmations, settles containers and closes the database; several of those dialogs block
 * through a nested Looper.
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
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpEnv;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTmpXma;
import welrozo.bbdd.GestorTmpXml;
import welrozo.bbdd.GestorTrasCAB;
import welrozo.bbdd.GestorTrasENV;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.bbdd.GestorTrasLinTRZ;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpByRef;
import welrozo.beans.TmpEnvase;
import welrozo.beans.TmpONE;
import welrozo.beans.TmpXma;
import welrozo.beans.TrasCab;
import welrozo.beans.TrasLin;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.RecaDialogFragment;

/**
 * Acts as the listener for four dialogs. The line dialog (RecaDialogFragment) reports Grabar,
 * ReGrabar or Cancelar, DialogoEAN reports a barcode reading through a TmpONE record, DialogoClave
 * reports whether the finishing key was accepted, and DialogoBarras returns the article chosen for
 * a barcode shared by several articles. Each dialog gets this fragment in its mListener field
 * before it is shown.
 */
public class FrmRecarga extends Fragment implements
        RecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener,
        DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    /**
     * etArticulo takes an article code or a scanned barcode. etPrese takes the presentation, shown
     * as three digits ("000" when the article has none), and stays unfocusable until an article
     * with presentations is read.
     */
    private EditText etArticulo;
    private EditText etPrese;
    private Button btnOK;
    private ImageButton ImgBlupa;
    private TextView tvDescripcion;
    private TextView tvRes;
    private TextView tvTacto;
    private Button btnCancelar;
    private Button btnCatalogo;
    private Button btnSalir;

    private General oGeneral;
    private Agente oAgente;
    /**
     * Current article. leeArt replaces it on every call, and AcumDifeTRZ, Barajea and fxOrdenaRC
     * read other articles into it while walking lines or containers. After finishing or container
     * work it therefore holds the last article read there, not the one typed on screen.
     */
    private Articulo oArticulo;
    private Articulo oArtEnv;
    /**
     * Line being modified: Modifica loads it and DialogoLin reads it in modification mode. The
     * parameters of the same name in the line-dialog callback, NuevaLinea and RegrabaLinea shadow
     * it.
     */
    private TrasLin oTrasLin;
    private TrasCab oTrasCab;
    private TmpONE oTmpONE;
    private TmpByRef oByRef;
    private TmpEnvase oTmpEnv;
    private TmpXma oTmpXma;
    /**
     * Set by the Cancelar button and by ArrasTrado. While it is true, etArticulo gaining focus no
     * longer resets piFoco, plYaArti, the input type or the keyboard.
     */
    private boolean plCerrado = false;
    /**
     * True only when the current article was confirmed with the OK button in PulsaOK; the
     * etArticulo listeners set it false and other paths leave its previous value. DialogoLin
     * forwards it as plValidadoBoton.
     */
    private boolean plPulsaOK = false;
    /**
     * Becomes true once the finishing key has been accepted in setOnFINSubmitListener, or in
     * FinDOCU2 when the second character of the agent's REC is not "1". Once true, FinDOCU2 goes
     * straight to the confirmation.
     */
    private boolean plKEY = false;
    /**
     * Guards the Cancelar button: a press while it is true only clears it, so the cancel and
     * finish flow is not started twice. onActivityResult, FinDOCU2 and the catch around launching
     * FrmVPXm set it back to false.
     */
    private boolean plYaCancelar = false;
    /**
     * Written into fcTralPreparada by NuevaLinea and RegrabaLinea. It is "1" when the LinNoTRZRec
     * preference is off and "0" when it is on; RegrabaLinea also forces "1" for lines that are not
     * traceable or when the traceability type is "0".
     */
    private String pcPreparaLin = "1"; // Por defecto lineas preparadas
    private static int pcTipoRecarga;
    /**
     * Request code shared by the article search and the catalogue. onActivityResult handles both
     * in the same branch when the result is RESULT_OK.
     */
    private int icodResp = 1;

    // recarga
    private static int piShRecarga;
    /**
     * Static launch parameters copied in newInstance: the recarga number (0 for a new one, later
     * changed by NuevaLinea, CargaCABEmi and FinDOCU2), the almacén, the emisor, the DOS flag and
     * the traceability type. Being static, they are shared by every instance and keep their values
     * until the next newInstance with arguments.
     */
    private static int piShAlmacen;
    private static int piShEmiCarga;
    private static String pcShDos;
    private static String pcShTipoTRZ;
    /**
     * Code and presentation of the article in progress, as strings. TestArticulo writes them back
     * into the two fields, and callers apply Integer.parseInt(pcPrese) before ComprobarArt, so on
     * those paths pcPrese must hold digits only.
     */
    private String pcCodArt;
    private String pcPrese;
    /**
     * First character of General's Plus string. Clearing TmpEnvase in LOADFrmRecarga and the
     * container steps of the finish confirmation run only when both this and General's Envases
     * value differ from "0"; that condition also enables the Envases menu item.
     */
    private String pcParTrasEnv;
    /**
     * Quantity and units of the line as read from the database when DialogoLin opens it for
     * modification. RegrabaLinea passes them to ActuAlmacen together with the new values, and
     * Cancelar resets both to 0.
     */
    private float pdCanAntes;
    private float pdUndAntes;
    /**
     * Set by PintaArticulo once an article has been shown and its line dialog is about to open.
     * The focus-loss handlers of both fields skip processing while it is true. Focus regained by
     * etPrese clears it, and so does focus regained by etArticulo unless plCerrado is set.
     */
    private boolean plYaArti;
    /**
     * Whether gestorART.TieneIMG reported an image for the article. Each TestArticulo recomputes
     * it, and DialogoLin forwards it to the line dialog.
     */
    private boolean plHayImg;
    /**
     * True while DialogoEAN or DialogoBarras is open. It stops etArticulo's focus-loss handler
     * from showing "Artículo inexistente" for the raw barcode text, and each dialog's callback
     * clears it.
     */
    private boolean plTesteandoEAN;
    private boolean plLinSinTRZ;
    /**
     * Read from the "catalogo" preference (default true) in pulsadoCatalogo. It decides whether a
     * result reaching the last branch of onActivityResult is processed as a catalogue pick.
     */
    private boolean plShCatalogo;
    /**
     * LinNoTRZRec preference. When true, new lines are stored with preparation flag "0", which
     * later makes TesteaSinPreparadas route the finish through FrmVPXm.
     */
    private boolean plPreparaLin;
    /**
     * Message for the first blocked lot found by AcumDifeTRZ, or empty. The finishing paths stop
     * while it is not empty.
     */
    private String pcBloqueo;
    /**
     * Field that last gained focus: 1 for etArticulo, 2 for etPrese. PonerFoco returns focus there
     * after a notice, and consultaArticulos passes presentations only when it is 2.
     */
    private int piFoco;

    /**
     * Set when the article came from a barcode (LocalizadoArt or the DialogoEAN callback),
     * together with the barcode's grouping. Both are forwarded to the line dialog and are cleared
     * by Cancelar, not by Limpia.
     */
    private boolean plBarras;
    private String pcAgruBarras;

    /**
     * Answer of the last blocking yes/no dialog, set by AvisoYN or by DialogoAviso's buttons.
     * Callers read it right after the dialog returns.
     */
    private boolean plResul;
    /**
     * Quantity decimals from General, used when formatting most quantities written to SQL.
     */
    private int piDeciCan;
    /**
     * piEnvNum and pdEnvTara receive the results of fxEnvaPeso: the container count and the total
     * tare.
     */
    private int piEnvNum;
    private float pdEnvTara;

    /**
     * Item ids for the options menu; onOptionsItemSelected switches on them.
     */
    private static final int piImpReca = 1;
    private static final int piMNEnvase = 2;
    private static final int piMNSalida = 3;

    /**
     * Data managers. CargaGestores builds all of them on the db opened by AbrirBD, so it must run
     * after AbrirBD.
     */
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;
    private GestorTrasLinTRZ gestorTRASLinTRZ;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorTmpONE gestorONE;
    private GestorTmpXma gestorTMPXMA;
    private GestorTmpXml gestorTMPXML;
    private GestorTrasENV gestorTRASENV;
    private GestorTmpEnv gestorTMPENV;
    /**
     * Database helper and the writable database, shared with the gestores and the dialogs; Salida
     * closes both.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * MaxUV preference (default true), passed to every gestorART.leeArt call in this class.
     */
    private boolean plCalMaxUV;

    /**
     * Kept so each listener callback can dismiss the dialog that invoked it.
     */
    RecaDialogFragment RecaDialogo;
    DialogoEAN EANDialogo;
    DialogoBarras BarrDialogo;

    PintarListener mCallback;

    /**
     * Options menu kept after creation so TestMENU can enable items; it is null until
     * onCreateOptionsMenu runs.
     */
    private Menu myMenu;

    /**
     * customDialog is shared by DialogoAviso and DialogoImprimir and is also dismissed from
     * onActivityResult. customDialog2 belongs to DialogoAvisoArt, which has its own dialog and
     * answer field.
     */
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    /**
     * Handler whose message ends the nested Looper.loop of the yes/no dialogs. Each yes/no variant
     * replaces it with a new one. plResul2 holds DialogoAvisoArt's answer.
     */
    private Handler handler = null;
    private boolean plResul2 = false;

    /**
     * Callbacks the host must implement. PintamosLinea asks it to repaint the lines of a recarga
     * from db with a numeric code: 88 after a new line, 999 after a rewrite, 111 when request 3
     * returns. MoveraSRCD is called after a ReGrabar.
     */
    public interface PintarListener {
        void PintamosLinea(int rc, int opcion, SQLiteDatabase db);

        void MoveraSRCD();
    }

    /**
     * Crea el fragmento y guarda los parámetros de la recarga.
     */
    public static FrmRecarga newInstance(Bundle arguments, int index) {
        // Arguments are both attached to the fragment and copied into the static fields. With null
        // arguments the fragment is created without arguments, and the statics keep the values
        // from earlier calls.
        FrmRecarga fragment = new FrmRecarga();
        if (null != arguments) {
            fragment.setArguments(arguments);
            piShRecarga = arguments.getInt("Recarga");
            piShAlmacen = arguments.getInt("Almacen");
            piShEmiCarga = arguments.getInt("Emisor");
            pcShDos = arguments.getString("DOS");
            pcShTipoTRZ = arguments.getString("TipoTRZ");
            pcTipoRecarga = arguments.getInt("TipRecarga");
        }
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        // The host must implement PintarListener; otherwise attaching fails with a
        // RuntimeException.
        super.onAttach(activity);
        try {
            if (activity instanceof FrmRecarga.PintarListener) {
                mCallback = (FrmRecarga.PintarListener) activity;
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
        // Only delegates; onCreateView locks the screen to portrait.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by the host for the back key. With an empty article field Cancelar starts finishing
     * the recarga; with text it only clears the entry. In both cases the catalogue position
     * preferences are removed.
     */
    public void backButtonWasPressed() {
        Cancelar();
        DeleteCataPosi();
    }

    /*
     * Crea la vista del fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the screen and wires the buttons and field listeners, then loads data in order:
        // database, preferences, gestores, General, agent, form settings and, when a number was
        // given, the recarga header. Each failure shows a notice and finishes the activity.
        View view = inflater.inflate(R.layout.pantalla_recarga, container,
                false);
        Activity a = getActivity();
        setHasOptionsMenu(true);
        if (a != null) {
            // Forces portrait orientation and keeps the soft keyboard visible so entry can begin
            // in etArticulo.
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        myMenu = null;
        // Relaciona vbles con los elementos visuales
        etArticulo = (EditText) view.findViewById(R.id.etCodigArt);
        etPrese = (EditText) view.findViewById(R.id.etPrese);
        // etPrese starts unfocusable, so Enter or focus loss on etArticulo moves there only when
        // the article turns out to have presentations.
        etPrese.setFocusable(false);
        ImgBlupa = (ImageButton) view.findViewById(R.id.btnbuscar);
        tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcion);
        tvRes = (TextView) view.findViewById(R.id.tvRes);
        tvTacto = (TextView) view.findViewById(R.id.tvtacto);
        btnOK = (Button) view.findViewById(R.id.btnOK);
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCatalogo = (Button) view.findViewById(R.id.btCata);
        btnSalir = (Button) view.findViewById(R.id.btnSalir);
        // The catalogue button follows the flag FrmStart.lshCatalogo.
        if (!FrmStart.lshCatalogo) {
            btnCatalogo.setVisibility(View.GONE);
        } else {
            btnCatalogo.setVisibility(View.VISIBLE);
        }
        // Listeners para los botones
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaOK();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press marks the screen closed and runs Cancelar, which with an empty
                // field starts the finish. A press while plYaCancelar is still true only re-arms
                // the button.
                if (!plYaCancelar) {
                    plCerrado = true;
                    plYaCancelar = true;
                    Cancelar();
                    DeleteCataPosi();
                } else {
                    plYaCancelar = false;
                }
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
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });
        // Cargamos eventos de los edittext
        eventosEDIT();
        // Codigo propio
        if (AbrirBD()) {
            // Order matters here. Preferences come before the first article read, which uses
            // plCalMaxUV. The gestores come before General and the agent. pcParTrasEnv is set
            // before LOADFrmRecarga, which reads it.
            leeParametros();
            CargaGestores();
            if (CargaGenerales()) {
                // Plus must be at least one character long here. LOADFrmRecarga and
                // onCreateOptionsMenu also read its 7th and 10th characters, so a shorter string
                // throws StringIndexOutOfBoundsException.
                pcParTrasEnv = oGeneral.getPlus().substring(0, 1);
                if (CargaAgente()) {
                    LOADFrmRecarga();
                    // With an emisor and a recarga number, the header is read by the emisor
                    // number. With no recarga number (emisor or not), a new recarga starts with
                    // only a title. With no emisor and a number, that header is loaded.
                    // LOADRecaLineas returns true unconditionally, so only the header read can
                    // fail.
                    if (piShEmiCarga != 0) {
                        if (piShRecarga != 0) {
                            // CargaCABEmi reads the header by piShEmiCarga and, when it is found,
                            // copies that number into piShRecarga.
                            if (CargaCABEmi()) {
                                if (LOADRecaLineas()) {
                                    getActivity().setTitle(
                                            "Recarga ( EMISOR "
                                                    + String.format(Locale.getDefault(), "%d",
                                                    piShRecarga) + " )");
                                    // The title shows the recarga number, e.g. "Recarga ( EMISOR
                                    // 12 )".
                                    Inicio();
                                } else {
                                    CerrarActivity("Error al cargar lineas recarga");
                                }
                            } else {
                                // The error formats the number with three digits, e.g. 7 becomes
                                // "007".
                                CerrarActivity("Error al cargar recarga "
                                        + String.format(Locale.getDefault(), "%03d", piShRecarga));
                            }
                        } else {
                            getActivity().setTitle(
                                    "Recarga ( EMISOR "
                                            + String.format(Locale.getDefault(), "%d",
                                            piShEmiCarga) + " )");
                        }
                    } else {
                        if (piShRecarga != 0) {
                            if (CargaCAB()) {
                                if (LOADRecaLineas()) {
                                    getActivity().setTitle(
                                            "Recarga ("
                                                    + String.format(Locale.getDefault(), "%d",
                                                    piShRecarga) + ")");
                                    Inicio();
                                } else {
                                    CerrarActivity("Error al cargar lineas recarga");
                                }
                            } else {
                                CerrarActivity("Error al cargar recarga "
                                        + String.format(Locale.getDefault(), "%03d", piShRecarga));
                            }
                        } else {
                            // No number means a new recarga. Its number is adopted once the first
                            // line is saved, because NuevaLinea takes it from the line.
                            getActivity().setTitle("Inicio Recarga");
                        }
                    }
                } else {
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                CerrarActivity("ERROR en tabla GENERALES");
            }
            // Runs after every branch above, including those that already called CerrarActivity,
            // so the labels are cleared and etArticulo asked for focus in all cases.
            Inicio();
        } else {
            CerrarActivity("No existe BD");
        }
        return view;
    }

    /**
     * Clears the description, summary and tacto labels and asks for focus on etArticulo, which
     * triggers that field's focus-gain handling.
     */
    private void Inicio() {
        tvDescripcion.setText("");
        tvRes.setText("");
        tvTacto.setText("");
        etArticulo.requestFocus();
    }

    /**
     * Reads the quantity decimals and chooses the keyboard for etArticulo. It is numeric when
     * FrmStart.lshEan is false and the 7th character of Plus is "0", and text in every other case.
     */
    private void LOADFrmRecarga() {
        String cQ;
        piDeciCan = oGeneral.getDeciCan();
        if (!FrmStart.lshEan) {
            if (oGeneral.getPlus().substring(6, 7).equals("0")) { // EAN
                // predeterminado
                etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // For a new recarga with both container settings enabled, TmpEnvase is emptied so
        // container counts from an earlier recarga are not carried into this one.
        if (!oGeneral.getEnvases().trim().equals("0")) {
            if (!pcParTrasEnv.trim().equals("0")) {
                // Si es una nueva recarga borramos los registros tmp
                if (piShRecarga == 0) {
                    cQ = "DELETE FROM TmpEnvase";
                    db.execSQL(cQ);
                }
            }
        }
    }

    /**
     * Always succeeds; the caller treats false as a load error.
     */
    private boolean LOADRecaLineas() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the 10th character of Plus is "2", the menu gets a third item, Salida, and the
        // Salir button is shown. Otherwise only Consulta Recarga and Envases are added and Salir
        // is hidden.
        if (oGeneral.getPlus().substring(9, 10).trim().equals("2")) {
            getActivity().setTitle(
                    "Recarga Emisor "
                            + String.format(Locale.getDefault(), "%d", piShEmiCarga));
            getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
            menu.add(Menu.NONE, piImpReca, Menu.NONE, "Consulta Recarga")
                    .getIntent();
            // Menu.getItem takes a position, not an id, so these indices also count any items
            // inflated from frm_start before the added ones.
            menu.getItem(0).setEnabled(true);
            menu.add(Menu.NONE, piMNEnvase, Menu.NONE, "Envases").getIntent();
            menu.getItem(1).setEnabled(false);
            menu.add(Menu.NONE, piMNSalida, Menu.NONE, "Salida").getIntent();
            menu.getItem(1).setEnabled(false);
            btnSalir.setVisibility(View.VISIBLE);
        } else {
            getActivity().setTitle("Recarga de mercancías");
            getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
            menu.add(Menu.NONE, piImpReca, Menu.NONE, "Consulta Recarga")
                    .getIntent();
            menu.getItem(0).setEnabled(true);
            menu.add(Menu.NONE, piMNEnvase, Menu.NONE, "Envases").getIntent();
            menu.getItem(1).setEnabled(false);
            btnSalir.setVisibility(View.GONE);
        }
        // The menu is kept so TestMENU can adjust the Envases item from the recarga number and the
        // container settings.
        myMenu = menu;
        TestMENU();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consulta Recarga opens FrmAcotaRecarga for the current number. Envases opens FrmEnvases
        // with fixed empty order data and Accion "Recarga". Salida closes the database and
        // finishes.
        switch (item.getItemId()) {
            case piImpReca: {
                Intent i2 = new Intent(getActivity(), FrmAcotaRecarga.class);
                i2.putExtra("Recarga", piShRecarga);
                startActivity(i2);
                return true;
            }
            case piMNEnvase: {
                Intent irec = new Intent(getActivity(), FrmEnvases.class);
                irec.putExtra("Pedido", "");
                irec.putExtra("Ejercicio", oGeneral.getEje());
                irec.putExtra("Serie", "");
                irec.putExtra("Centro", 0);
                irec.putExtra("Terminal", "");
                irec.putExtra("Numero", 0);
                irec.putExtra("Tarifa", 0);
                irec.putExtra("Accion", "Recarga");
                irec.putExtra("Recarga", piShRecarga);
                irec.putExtra("ParCliEnvases", 0);
                startActivity(irec);
                return true;
            }
            case piMNSalida: {
                Salida();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Disables the Envases item while the recarga number is 0 and enables it otherwise; both
     * container settings not being "0" also enables it. Any exception is swallowed, so a call
     * before the menu exists has no effect.
     */
    public void TestMENU() {
        // Habilitado noy deshabilitado de menu según diferentes clausulas
        try {
            if (!gestorTRASLIN.HayLineas(piShRecarga)) {
                if (piShRecarga == 0) {
                    piShRecarga = 0;
                }
            }
            if (myMenu != null) {
                if (piShRecarga == 0) {
                    myMenu.getItem(1).setEnabled(false); // Grafico gestion envases
                } else {
                    myMenu.getItem(1).setEnabled(true); // Grafico gestion envases
                }
            }
            if (!oGeneral.getEnvases().trim().equals("0")) {
                if (!pcParTrasEnv.trim().equals("0")) {
                    myMenu.getItem(1).setEnabled(true); // Grafico gestion envases
                }
            }
        } catch (Exception e) {
        }

    }

    // boton de vuelta de la pantalla.
    public static void onBackPressed() {
    }

    /**
     * Installs focus and Enter-key handlers on both fields, which share one sequence. leeArt finds
     * the article, TienePrese decides whether to ask for a presentation, TestArticulo checks the
     * article can be handled, and ComprobarArt asks before repeating an article already in the
     * recarga. PintaArticulo then shows it and DialogoLin opens the line dialog; any rejection
     * ends in Limpia.
     */
    public void eventosEDIT() {
        // EditText etArticulo y etPrese
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { // hasFocus
                // lanza el evento por ganar y perder foco
                if (!hasFocus && !plYaArti
                        && !etArticulo.getText().toString().trim().equals("")) {
                    // Runs when etArticulo loses focus holding text while no article is shown yet.
                    // The current etPrese text, normally "000", is used for the lookup.
                    if (leeArt(etArticulo.getText().toString(),
                            etPrese.getText().toString())) {
                        // An article with presentations moves focus to etPrese and waits there.
                        // One without presentations is processed at once with presentation "000".
                        if (TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {
                            // "000" becomes 0 through Integer.parseInt for ComprobarArt.
                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK = false;
                            if (TestArticulo()) {
                                if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                                    PintaArticulo();
                                    DialogoLin("", "", 0);
                                } else {
                                    Limpia();
                                }
                            } else {
                                Limpia();
                            }
                        }
                    } else {
                        // Lookup failed. If the code has presentations and none was typed yet,
                        // etPrese becomes focusable and the next field down. Otherwise the
                        // not-found notice appears, unless a barcode dialog is open.
                        if (etPrese.getText().toString().equals("000")
                                && TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        } else {
                            if (!plTesteandoEAN) {
                                DialogoAviso("", "Artículo inexistente", "", false);
                                Limpia();
                            }
                        }
                    }
                } else {
                    // Reached when the field gains focus, when an article is already shown, or
                    // when the field is empty. Unless the screen is closing, focus is recorded and
                    // plYaArti cleared. For an empty field, TmpONE is cleared, the input type set
                    // (phone-style keys when the 7th character of Plus is "0") and the keyboard
                    // forced open.
                    if (!plCerrado) {
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            // Clearing TmpONE here drops lot data left from an abandoned article
                            // before a new code is typed.
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) { // EAN
                                    // predeterminado
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {
                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                }
                            }

                            // SHOW_FORCED keeps the keyboard open even though focus was given to
                            // the field programmatically.
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }
                }
            }
        });
        // evento cuando pulsamos los botones de código artículo.
        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on etArticulo follows the focus-loss sequence. An unknown code longer than
                // 7 characters is passed to LeidoScan as a barcode instead of being rejected; e.g.
                // a 13-character reading goes to LeeBarras.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER: {
                            if (!etArticulo.getText().toString().trim().equals("")) {
                                if (leeArt(etArticulo.getText().toString(),
                                        etPrese.getText().toString())) {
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
                                            if (!ComprobarArt(pcCodArt,
                                                    Integer.parseInt(pcPrese))) {
                                                PintaArticulo();
                                                DialogoLin("", "", 0);
                                            } else {
                                                Limpia();
                                            }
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
                                        if (etArticulo.getText().toString().trim().length() > 7) {
                                            LeidoScan(etArticulo.getText().toString().trim());
                                        } else {
                                            DialogoAviso("", "Artículo inexistente", "", false);
                                            Limpia();
                                        }
                                    }
                                }
                                // Enter is consumed only when the field held text; with an empty
                                // field the key passes through.
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
        // etPrese
        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The keyboard request is posted, so it runs on the UI thread after this focus change
            // has been handled, whether the field gains or loses focus.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // forzamos el teclado aunque el móvil muestre teclado numérico
                etPrese.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Losing focus with an article code present and none shown yet processes code and
                // presentation together without asking again. Gaining focus records piFoco 2 and
                // clears plYaArti.
                if (!hasFocus && !plYaArti
                        && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(),
                            etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese = etPrese.getText().toString();
                        if (TestArticulo()) {
                            if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else {
                                Limpia();
                            }
                        } else {
                            Limpia();
                        }
                    } else {
                        DialogoAviso("", "Artículo inexistente", "", false);
                        Limpia();
                    }
                } else {
                    piFoco = 2;
                    plYaArti = false;
                }
            }
        });
        // evento cuando pulsamos los botones del código prese.
        etPrese.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // Enter on etPrese processes code and presentation together. The field is
                        // first normalised through StringToInteger to three digits, e.g. "7"
                        // becomes "007", while pcPrese keeps the text as typed; TestArticulo then
                        // writes pcPrese back into the field.
                        case KeyEvent.KEYCODE_ENTER: {
                            if (!etArticulo.getText().toString().trim().equals("")) {
                                if (leeArt(etArticulo.getText().toString(),
                                        etPrese.getText().toString())) {
                                    pcCodArt = etArticulo.getText().toString();
                                    pcPrese = etPrese.getText().toString();
                                    etPrese.setText(String.format(Locale.getDefault(), "%03d",
                                            StringToInteger(pcPrese)));
                                    if (TestArticulo()) {
                                        if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                                            PintaArticulo();
                                            DialogoLin("", "", 0);
                                        } else {
                                            Limpia();
                                        }
                                    } else {
                                        Limpia();
                                    }
                                } else {
                                    DialogoAviso("", "Artículo inexistente", "", false);
                                    Limpia();
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

    }

    // Test sobre el Artículo
    public boolean TestArticulo() {
        // Writes pcCodArt and pcPrese into the fields, then rejects the article when pcShDos is
        // "1" and the article's DOS is "0". Accepted articles get plHayImg from
        // gestorART.TieneIMG. A rejection also clears etArticulo; an exception shows a toast and
        // returns false.
        try {
            String cMensa;
            plHayImg = false;
            etArticulo.setText(this.pcCodArt);
            etPrese.setText(this.pcPrese);// Siempre mostramos la prese digitada
            cMensa = "";
            if (pcShDos.trim().equals("1")) {
                if (oArticulo.getDOS().trim().equals("0")) {
                    cMensa = "No gestina RECIBO.";
                }
            }
            if (cMensa.trim().equals("")) {
                // Tiene imagen
                if (gestorART.TieneIMG(this.pcCodArt, this.pcPrese)) {
                    plHayImg = true;
                }
                return true;
            } else {
                DialogoAviso("Articulo no gestionable", cMensa, "", false);
                etArticulo.setText("");
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Pintamos el Art seleccionado
    private void PintaArticulo() {
        // Mostramos en el TextViews lo mostrado
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        // Marks the article as shown, so the focus-loss handlers do not run the sequence again
        // when the line dialog takes focus.
        plYaArti = true;
    }

    // Lanza el consultor de articulo
    public void consultaArticulos() {
        // Passes the typed code as "presentaciones" only when focus is on etPrese, the field is
        // not empty and the code has presentations; otherwise an empty string is sent. The result
        // comes back under request code icodResp.
        String cArtPress = "";
        try {
            if (piFoco == 2) {
                if (!etArticulo.getText().toString().trim().equals("")) {
                    if (TienePrese(etArticulo.getText().toString())) {
                        cArtPress = etArticulo.getText().toString();
                    }
                }
            }
            // nos lleva a mostrar articulos
            Intent i = new Intent(getActivity(), FrmConArtVenta.class);

            i.putExtra("proveedor", "");
            i.putExtra("agevar", oAgente.getVAR());
            i.putExtra("tipo", "");
            i.putExtra("decican", oGeneral.getDeciCan());
            i.putExtra("presentaciones", cArtPress);
            startActivityForResult(i, icodResp);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Lanza el catálogo de articulos
    public void consultaCatalogo() {
        try {
            // The siCata and filtros preferences are reset before the catalogue opens.
            // onActivityResult later reads either the result extras or, in its last branch, the
            // codigoArt and presentacion preferences.
            SharedPreferences prefe = getActivity().getSharedPreferences(
                    "parametros", Context.MODE_PRIVATE);
            prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();

            Intent in = new Intent(getActivity(), FrmGridViewCata.class);

            Bundle bundle = new Bundle();
            bundle.putInt("CODIGO", 1);
            bundle.putInt("filtro", 1);
            in.putExtras(bundle);

            startActivityForResult(in, icodResp);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatches on request and result codes. Request 3 asks the host to repaint, and result
        // code 2 is otherwise ignored. Request 5 with result 8 carries FIN or CONTINUA, while
        // requests 4 and 5 with RESULT_OK and request icodResp with RESULT_OK carry a code and
        // presentation. Request 666 is the return from FrmVPXm, and anything else falls back to
        // the catalogue preferences.
        plYaCancelar = false;
        // The database is reopened first if it was closed while the other activity ran, since
        // every branch below queries it.
        if (!db.isOpen()) {
            AbrirBD();
        }
        if (requestCode == 3) {
            mCallback.PintamosLinea(111, piShRecarga, db);
        } else if (resultCode != 2) {
            // FIN starts finishing the recarga; CONTINUA clears the entry for the next article.
            if (requestCode == 5 && resultCode == 8) {
                pcCodArt = intent.getExtras().get("codigo").toString();
                if (pcCodArt.trim().equals("FIN")) {
                    FinDOCU();
                } else if (pcCodArt.trim().equals("CONTINUA")) {
                    Limpia();
                }
            } else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
                pcCodArt = intent.getExtras().get("codigo").toString();
                pcPrese = intent.getExtras().get("prese").toString();
                if (leeArt(pcCodArt, pcPrese)) {
                    if (TestArticulo()) {
                        if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                            PintaArticulo();
                            DialogoLin("", "", 0);
                        } else {
                            Limpia();
                        }
                    } else {
                        Limpia();
                    }
                } else {
                    DialogoAviso("", "Artículo inexistente", "", false);
                    Limpia();
                }
            } else if (requestCode == icodResp && resultCode == Activity.RESULT_OK) {
                pcCodArt = intent.getExtras().get("codigo").toString();
                pcPrese = intent.getExtras().get("prese").toString();
                if (leeArt(pcCodArt, pcPrese)) {
                    if (TestArticulo()) {
                        // Comprobamos si ya está en alguna línea
                        if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                            PintaArticulo();
                            DialogoLin("", "", 0);
                        } else {
                            Limpia();
                        }
                    } else {
                        Limpia();
                    }
                } else {
                    DialogoAviso("", "Artículo inexistente", "", false);
                    Limpia();
                }
            // Si viene de barajear TRZ
            } else if (requestCode == 666) {
                // Return from FrmVPXm. OK redistributes the lots with Barajea and checks again
                // with AcumDifeTRZ, and PREPARADO goes straight to FinDOCU2. Any other answer
                // dismisses any open notice, shows an aborted notice, calls
                // gestorTMPXML.GuardaCopiaX and clears the entry.
                String cCompleta = intent.getStringExtra("Resultado");
                if (cCompleta.trim().equals("OK")) {
                    // Redistribución automática de lotes
                    Barajea();
                    // Remaining differences, after dismissing any open notice, or a blocked lot
                    // stop the finish and clear the entry. With neither, FinDOCU2 continues.
                    if (AcumDifeTRZ(false)) {
                        if (customDialog != null && customDialog.isShowing()) {
                            customDialog.dismiss();
                        }
                        if (plPreparaLin) {
                            DialogoAviso("", "Diferencias en Trazabilidad/Preparacion", "", false);
                        } else {
                            DialogoAviso("", "Diferencias en Trazabilidad", "", false);
                        }
                        Limpia();
                    } else if (!pcBloqueo.trim().equals("")) {
                        DialogoAviso("", pcBloqueo, "", false);
                        Limpia();
                    } else {
                        FinDOCU2();
                    }
                } else if (cCompleta.trim().equals("PREPARADO")) {
                    FinDOCU2();
                } else {
                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                    if (plPreparaLin) {
                        DialogoAviso("", "Diferencias en Trazabilidad/Preparacion", "Proceso abortado", false);
                    } else {
                        DialogoAviso("", "Diferencias en Trazabilidad", "Proceso abortado", false);
                    }
                    gestorTMPXML.GuardaCopiaX(piDeciCan);
                    Limpia();
                }
            } else {
                // A catalogue selection read from preferences is processed only when the catalogo
                // flag is true. The code and presentation keys are removed during that read.
                pulsadoCatalogo();
                if (plShCatalogo) {
                    if (leeArt(pcCodArt, pcPrese)) {
                        if (TestArticulo()) {
                            // Comprobamos si ya está en alguna línea
                            if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                                PintaArticulo();
                                DialogoLin("", "", 0);
                            } else {
                                Limpia();
                            }
                        } else {
                            Limpia();
                        }
                    } else {
                        Limpia();
                    }
                }
            }
        }
    }

    /**
     * Reads the catalogue's code, presentation and catalogo flag from the parametros preferences.
     * It then removes the code and presentation so a later result cannot reuse them; the catalogo
     * flag stays stored.
     */
    public void pulsadoCatalogo() {
        SharedPreferences prefe = getActivity().getSharedPreferences(
                "parametros", Context.MODE_PRIVATE);
        pcCodArt = prefe.getString("codigoArt", "");
        pcPrese = prefe.getString("presentacion", "");
        plShCatalogo = prefe.getBoolean("catalogo", true);

        prefe.edit().remove("codigoArt").remove("presentacion").commit();
    }

    // Deja la pantalla en modo entrada de un nuevo articulo
    public void Limpia() {
        // Returns the screen to entry of a new article: clears TmpONE and the fields, resets the
        // presentation to "000" and focuses etArticulo. Unlike Cancelar, it keeps plBarras,
        // pcAgruBarras and the previous quantities, and it never starts the finish.
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        // The keyboard is requested visible again for the next article.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
    }

    // Lectura del Art seleccionado
    private boolean leeArt(String cCodigo, String cDE) {
        try {
            // Returns true only when gestorART found the article. When the call returns, oArticulo
            // is replaced, becoming null if the article is not found. An exception shows a toast
            // and returns false.
            oArticulo = gestorART.leeArt(cCodigo, cDE, plCalMaxUV);
            return oArticulo != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Lectura del Art de envase seleccionado
    private boolean leeArtEnv(String cCodigo, String cDE) {
        // Same as leeArt, but fills oArtEnv, which holds the container article of a slot.
        try {
            oArtEnv = gestorART.leeArt(cCodigo, cDE, plCalMaxUV);
            return oArtEnv != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Determina si un artículo EAN/Artículo tiene presentación
    private boolean TienePrese(String cCodigo) {
        // The code is passed through MdShared.LPAD with length 10 before gestorART is asked
        // whether it has presentations.
        cCodigo = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(cCodigo);
    }

    // Cuenta los registros en un Cursor
    public int ExecuteScalar(String cQuery) {
        // Counts rows by stepping through the cursor. A query matching three lines returns 3, no
        // match returns 0, and an exception while reading returns -1.
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }

    // Ha habido leido y/o click en seleccionar
    private void PulsaOK() {
        // OK button: the same sequence as Enter on etArticulo, using both fields at once.
        // plPulsaOK is set, so the line dialog receives plValidadoBoton true.
        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
            pcCodArt = etArticulo.getText().toString();
            pcPrese = etPrese.getText().toString();
            plPulsaOK = true;
            if (TestArticulo()) {
                if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                    PintaArticulo();
                    DialogoLin("", "", 0);
                } else {
                    Limpia();
                }
            } else {
                Limpia();
            }
        } else {
            // Not found: text longer than 7 characters is tried as a barcode, and shorter text
            // gets the not-found notice.
            if (etArticulo.getText().toString().trim().length() > 7) {
                LeidoScan(etArticulo.getText().toString().trim());
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        }
    }

    @Override
    public void setOnSubmitListener(String cAcion, TmpONE oTmpONE, int iUltimoID) {
        // DialogoEAN callback. LeeBarras takes article, presentation (as three digits) and
        // grouping from the TmpONE record and opens the line dialog; unlike the other entry paths,
        // no ComprobarArt check runs here. Maximo and Cancelar only clear the entry. The dialog is
        // dismissed in every case.
        plTesteandoEAN = false;
        if (cAcion.trim().equals("LeeBarras")) {
            pcCodArt = oTmpONE.getCodArt();
            pcPrese = String.format(Locale.getDefault(), "%03d", oTmpONE.getPress());
            pcAgruBarras = oTmpONE.getAgru();
            plBarras = true;
            if (leeArt(pcCodArt, pcPrese)) {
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
        } else if (cAcion.trim().equals("Maximo")) {
            Limpia();
        } else if (cAcion.trim().equals("Cancelar")) {
            Limpia();
        }
        EANDialogo.dismiss();
    }

    // Dialogo para EAN recargas
    private void DialogoEAN(String cLeido) {
        // Opens DialogoEAN for a reading longer than 15 characters, handing it the database,
        // TmpONE manager, General and traceability settings. plTesteandoEAN stays true until the
        // callback runs.
        plTesteandoEAN = true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener = this;
        // Not cancelable, so back and outside taps do not close it.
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

    @Override
    public void setOnSubmitListener(String cAccion, TrasLin oTrasLin,
                                    boolean lNuevaReca, int iRecarga) {
        // Line dialog callback. Grabar inserts a new line and refreshes the menu before asking the
        // host to repaint with code 88. ReGrabar rewrites a line and repaints with code 999.
        // Failures show a notice instead of repainting.
        if (cAccion.trim().equals("Grabar")) {
            if (NuevaLinea(oTrasLin, lNuevaReca)) {
                TestMENU();
                mCallback.PintamosLinea(88, iRecarga, db); // Ordena pintar
            } else {
                Aviso("", "Error grabando linea");
            }
        } else if (cAccion.trim().equals("ReGrabar")) {
            if (RegrabaLinea(oTrasLin)) {
                mCallback.PintamosLinea(999, iRecarga, db); // Ordena pintar
            } else {
                Aviso("", "Error grabando linea");
            }
        }
        cAccion.trim().equals("Cancelar");
        // The entry is then cleared. Every ReGrabar calls MoveraSRCD on the host; other actions
        // put focus back on etArticulo with the keyboard visible.
        Cancelar();
        if (cAccion.trim().equals("ReGrabar")) {
            mCallback.MoveraSRCD(); // Todo ha salido ok volvemos a lineas
        }else{
            etArticulo.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }


    /**
     Diálogo de líneas
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin) {
        String cQuery;
        Cursor c;
        float dSumUnd = 0;
        float dSumCan = 0;
        boolean lContinua = true;

        try {
            // An inactive article (situación 0) is first confirmed through the blocking AvisoYN;
            // answering NO cancels the entry instead of opening the dialog.
            if (oArticulo.getSituacion() == 0) {
                AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?",
                        getActivity());
                if (plResul == false) {
                    lContinua = false;
                }
            }
            if (lContinua) {
                // For an existing recarga, the quantities and units already recorded for the same
                // article and presentation are summed and given to the dialog as pdSumCan and
                // pdSumUnd. A new recarga passes 0. E.g. two lines of 5 and 3 units give pdSumUnd
                // 8.
                if (piShRecarga != 0) {
                    // Sumamos unidades y cantidad del articulo ya grabadas en la recarga
                    cQuery = "SELECT fdTralUnd, fdTralCan FROM TrasLin WHERE"
                            + " TrasLin.fiTralNum = "
                            + String.format(Locale.getDefault(), "%d", piShRecarga)
                            + " AND TrasLin.fcTralArti = '" + oArticulo.getCodigo()
                            + "' AND TrasLin.fiTralPress = "
                            + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    c = db.rawQuery(cQuery, null);
                    if (c.moveToFirst()) {
                        do {
                            dSumUnd = dSumUnd + c.getFloat(0);
                            dSumCan = dSumCan + c.getFloat(1);
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                // Everything the dialog needs is given by direct field assignment: the shared db
                // and gestores, the article and header, the TmpONE record read with leeInd(1), the
                // launch parameters, decimals and agent permissions.
                RecaDialogo = new RecaDialogFragment();
                RecaDialogo.mListener = this;
                RecaDialogo.setCancelable(false);
                RecaDialogo.db = db;
                RecaDialogo.gestorAUDI = gestorAUDI;
                RecaDialogo.gestorTRASCAB = gestorTRASCAB;
                RecaDialogo.gestorTRASLIN = gestorTRASLIN;
                RecaDialogo.gestorALMA = gestorALMA;
                RecaDialogo.gestorONE = gestorONE;
                RecaDialogo.oArticulo = this.oArticulo;
                RecaDialogo.oGeneral =oGeneral;
                RecaDialogo.oTrasCab = oTrasCab;
                oTmpONE = gestorONE.leeInd(1);
                RecaDialogo.oTmpONE = oTmpONE;
                RecaDialogo.piRecarga = piShRecarga;
                RecaDialogo.piAlmacen = piShAlmacen;
                RecaDialogo.piEmiReca = piShEmiCarga;
                RecaDialogo.pcTipoTRZ = pcShTipoTRZ;
                RecaDialogo.pcAgruDef = oAgente.getAgruDef();
                RecaDialogo.pcCodArt = this.oArticulo.getCodigo();
                RecaDialogo.piPress = this.oArticulo.getPrese();
                RecaDialogo.pcDes = tvDescripcion.getText().toString();
                RecaDialogo.pcResum = tvRes.getText().toString();
                RecaDialogo.plBarras = plBarras;
                RecaDialogo.pcAgruBarras = pcAgruBarras;
                RecaDialogo.piDeciCan = oGeneral.getDeciCan();
                RecaDialogo.piDeciDto = oGeneral.getDeciDto();
                RecaDialogo.piDeciPre = oGeneral.getDeciPre();
                RecaDialogo.piDeciPV = oGeneral.getDeciPV();
                RecaDialogo.pcGenFun = oGeneral.getFun();
                RecaDialogo.pcUsuFUN = oAgente.getFUN();
                RecaDialogo.pcUsuREC = oAgente.getREC();
                RecaDialogo.pcUsuVAR = oAgente.getVAR();
                RecaDialogo.pcUsuNomArt = oAgente.getNomArt();
                RecaDialogo.pcDos = "0";
                RecaDialogo.pcGenEnvases = oGeneral.getEnvases();
                RecaDialogo.plHayImg = plHayImg;
                RecaDialogo.pdSumCan = dSumCan;
                RecaDialogo.pdSumUnd = dSumUnd;
                RecaDialogo.plValidadoBoton = plPulsaOK;
                RecaDialogo.pcUsuExiControl = oAgente.getExiControl();
                RecaDialogo.plRecarga = true;
                // Modification mode ("1"): the line in oTrasLin, loaded by Modifica, supplies code
                // and presentation for the fields. Its stored quantity and units become pdCanAntes
                // and pdUndAntes for the stock adjustment in RegrabaLinea, and are also given to
                // the dialog.
                if (cModi.trim().equals("1")) { // Modificar línea
                    RecaDialogo.pcModi = "1";
                    RecaDialogo.piLinea = iLin;
                    RecaDialogo.plYaGrabada = true;
                    pcCodArt = oTrasLin.getcArti();
                    pcPrese = String.format(Locale.getDefault(), "%03d", oTrasLin.getiPress());
                    etArticulo.setText(pcCodArt);
                    etPrese.setText(pcPrese);
                    if (cSRCD.trim().equals("1")) {
                        RecaDialogo.plSRCDLin = true;
                    } else {
                        RecaDialogo.plSRCDLin = false;
                    }
                    if (oTrasLin != null) {
                        // Línea a modificar
                        pdCanAntes = oTrasLin.getdCantidad(); // Leemos la cantidad
                        // en BD
                        pdUndAntes = oTrasLin.getdUnidades(); // Leemos las
                        // unidades en BD
                        RecaDialogo.oTrasLin = oTrasLin;
                        RecaDialogo.pdUndAntes = oTrasLin.getdUnidades();
                        RecaDialogo.pdCanAntes = oTrasLin.getdCantidad();
                    }
                } else {
                    // New line: no line number, not yet saved, and no previous quantities.
                    RecaDialogo.pcModi = "0";
                    RecaDialogo.piLinea = 0;
                    RecaDialogo.plYaGrabada = false;
                    RecaDialogo.plSRCDLin = false;
                    RecaDialogo.pdUndAntes = 0;
                    RecaDialogo.pdCanAntes = 0;
                }
                RecaDialogo.show(getFragmentManager(), "");
            } else {
                Cancelar();
            }
        } catch (Exception e) {
            // Any exception is reported through the blocking AvisoYN.
            AvisoYN("ERROR (Enlace dialogo)", e.getMessage(), this.getActivity());
        }
    }

    // Grabar la línea en base de datos
    private boolean NuevaLinea(TrasLin oTrasLin, boolean lNuevaReca) {
        boolean lOK = true;
        int id;
        Cursor rdr = null;
        int iLineaLibreTRZ;
        String cCommand;
        String cComm1, cComm2, cComm3, cComm4;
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
        // Inserts a new TrasLin row from the dialog's data, moves stock, stores its lots when
        // traceable and audits a new recarga. It returns false when the line limit is reached or
        // on any exception. The preparation flag starts from the LinNoTRZRec preference.
        if (!plPreparaLin) {
            pcPreparaLin = "1";
        } else {
            pcPreparaLin = "0";
        }

        try {
            // Tratamiento para envases
            if (!oGeneral.getEnvases().trim().equals("0")) {

                // Articulo de almacén
                if (!oArticulo.getEAlm().trim().equals("")) {
                    // With containers enabled, each of the six container slots (almacén, base,
                    // logística, compra, consumo, peso) whose code is neither empty nor "-1" is
                    // read as an article to take its tare and tare value. Slots without one keep 0
                    // and "0".
                    if (!oArticulo.getEAlm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d",
                                oArticulo.getPreEAlm()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getEAlm(),
                                    String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvAlmTar = oArtEnv.getTara();
                                lczzEnvAlmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // Articulo de base
                if (!oArticulo.getEBas().trim().equals("")) {
                    if (!oArticulo.getEBas().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d",
                                oArticulo.getPreEBas()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getEBas(),
                                    String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvBasTar = oArtEnv.getTara();
                                lczzEnvBasTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // Articulo de logística
                if (!oArticulo.getELog().trim().equals("")) {
                    if (!oArticulo.getELog().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d",
                                oArticulo.getPreELog()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getELog(),
                                    String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvLogTar = oArtEnv.getTara();
                                lczzEnvLogTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // Articulo de compra
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d",
                                oArticulo.getPreECom()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECom(),
                                    String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // Articulo consumo
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d",
                                oArticulo.getPreECsm()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECsm(),
                                    String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // Articulo de peso
                if (!oArticulo.getEPes().trim().equals("")) {
                    if (!oArticulo.getEPes().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d",
                                oArticulo.getPreEPes()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getEPes(),
                                    String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvPesTar = oArtEnv.getTara();
                                lczzEnvPesTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
            }

            // The tares are stored on the line object so the INSERT below writes them.
            oTrasLin.setdEnvAlmTar(ldzzEnvAlmTar);
            oTrasLin.setdEnvBasTar(ldzzEnvBasTar);
            oTrasLin.setdEnvLogTar(ldzzEnvLogTar);
            oTrasLin.setdEnvComTar(ldzzEnvComTar);
            oTrasLin.setdEnvCsmTar(ldzzEnvCsmTar);
            oTrasLin.setdEnvPesTar(ldzzEnvPesTar);

            oTrasLin.setcEnvAlmTav(lczzEnvAlmTav);
            oTrasLin.setcEnvBasTav(lczzEnvBasTav);
            oTrasLin.setcEnvLogTav(lczzEnvLogTav);
            oTrasLin.setcEnvComTav(lczzEnvComTav);
            oTrasLin.setcEnvCsmTav(lczzEnvCsmTav);
            oTrasLin.setcEnvPesTav(lczzEnvPesTav);
            // Next free line number for this recarga; values above 999 are refused. The number is
            // written with three digits in the INSERT, e.g. 12 becomes 012.
            int iLineaLibre = gestorTRASLIN.LineaNEXT(oTrasLin.getiNum());
            cCommand = "";
            if (iLineaLibre > 999) {
                Aviso("", "Máximo numero de lineas ya grabadas");
                lOK = false;
            }
            // siga lOK
            if (lOK) {
                // With the preference off the flag is already "1" here. With it on, new lines keep
                // "0", and traceable lots later go through gestorTRASLIN.Preparar.
                if (!oArticulo.getTrz().trim().equals("1")
                        || pcShTipoTRZ.trim().equals("0")) {
                    if (!plPreparaLin) {
                        pcPreparaLin = "1";
                    }
                }
                // Líneas nota
                id = gestorTRASLIN.siguienteID();
                // The INSERT is built by concatenation in four parts, so the column order in
                // cComm1 must match the value order in cComm2 to cComm4 exactly. Quantities go
                // through MdShared.FloatToString with fixed decimals or piDeciCan.
                cComm1 = "INSERT INTO TrasLin(fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, "
                        + "fcTralSiUnd, fdTralUndCan, fdTralUndTol, fiTralMedi, fdTralTamU, fdTralTamC, "
                        + "fdTralMulti, fdTralUCom, fdTralULog, fdTralULoB, fdTralCalB, fdTralUAlm, fdTralUnd, "
                        + "fdTralCANAlm, fdTralCANBas,"
                        + "fdTralCANLog, fdTralCANCom, fdTralCANCsm, fdTralCan, fdTralTara, fcTralSiEnv, "
                        + "fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralEnvAlmTar, fcTralEnvAlmTaV, fdTralEnvAlmCan, "
                        + "fcTralEnvBasCod, fiTralEnvBasPrs, fdTralEnvBasTar, fcTralEnvBasTaV, fdTralEnvBasCan, "
                        + "fcTralEnvLogCod, fiTralEnvLogPrs, fdTralEnvLogTar, fcTralEnvLogTaV, fdTralEnvLogCan, "
                        + "fcTralEnvComCod, fiTralEnvComPrs, fdTralEnvComTar, fcTralEnvComTaV, fdTralEnvComCan, "
                        + "fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralEnvCsmTar, fcTralEnvCsmTaV, fdTralEnvCsmCan, "
                        + "fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesTar, fcTralEnvPesTaV, fdTralEnvPesCan, "
                        + "fcTralTipArt, fcTralPreparada ) VALUES (";
                // The recarga number is taken from the line, so a recarga created by the dialog
                // becomes the current one here.
                piShRecarga = oTrasLin.getiNum();
                cComm2 = String.format(Locale.getDefault(), "%d", id) + "," + String.format(Locale.getDefault(), "%d", oTrasLin.getiNum())
                        + "," // Recarga
                        + String.format(Locale.getDefault(), "%03d", iLineaLibre) + "," // Línea
                        + "'" + oTrasLin.getcArti() + "'," // Codigo
                        + oTrasLin.getiPress() + "," // Prese
                        + "'" + oTrasLin.getcSiUnid() + "'," // Fija unidades
                        + MdShared.FloatToString(oTrasLin.getdUndCan(), 4)
                        + "," // Cantidad x unidad
                        + MdShared.FloatToString(oTrasLin.getdUndTol(), 4)
                        + "," // Tolerancia x unidad
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiMedida())
                        + "," // Und de medida
                        + MdShared.FloatToString(oTrasLin.getdTamU(), 6)
                        + "," // Tamaño Unidad
                        + MdShared.FloatToString(oTrasLin.getdTamC(), 6)
                        + "," // Tamaño Caja
                        + MdShared.FloatToString(oTrasLin.getdMulti(), 2)
                        + "," // Number Multi
                        + MdShared.FloatToString(oTrasLin.getdUCom(), 0)
                        + "," // Und. en compra
                        + MdShared.FloatToString(oTrasLin.getdULog(), 0)
                        + "," // Und. en logistica
                        + MdShared.FloatToString(oTrasLin.getdULoB(), 0)
                        + "," // Und. de base en logistica
                        + MdShared.FloatToString(oTrasLin.getdCalB(), 0)
                        + ","
                        + MdShared.FloatToString(oTrasLin.getdUAlm(), 2)
                        + "," // und en almacen
                        + MdShared.FloatToString(oTrasLin.getdUnidades(), 0)
                        + "," // Unidades
                        ;

                cComm3 = MdShared.FloatToString(oTrasLin.getdCANAlm(), 2)
                        + "," // Cantidad x almacén
                        + MdShared.FloatToString(oTrasLin.getdCANBas(), 2)
                        + "," // Cantidad x unidades base
                        + MdShared.FloatToString(oTrasLin.getdCANLog(), 2)
                        + "," // Cantidad x logística
                        + MdShared.FloatToString(oTrasLin.getdCANCom(), 2)
                        + "," // Cantidad x compra
                        + MdShared.FloatToString(oTrasLin.getdCANCsm(), 2)
                        + "," // Cantidad x consumo
                        + MdShared.FloatToString(oTrasLin.getdCantidad(),
                        piDeciCan)
                        + "," // Cantidad Linea
                        + MdShared.FloatToString(oTrasLin.getdTara(), piDeciCan)
                        + ",'" // Tara
                        // Envase ALMACEN
                        + oTrasLin.getcSiEnv() + "','" // Con Envases si/no
                        + oTrasLin.getcEnvAlmCod() + "',"
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvAlmPrs()) + ","
                        + MdShared.FloatToString(oTrasLin.getdEnvAlmTar(), 2) + ",'"
                        + oTrasLin.getcEnvAlmTav() + "',"
                        + MdShared.FloatToString(oTrasLin.getdEnvAlmCan(), piDeciCan) + ",'"
                        + oTrasLin.getcEnvBasCod() + "',"
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvBasPrs()) + ","
                        + MdShared.FloatToString(oTrasLin.getdEnvBasTar(), 2) + ",'"
                        + oTrasLin.getcEnvBasTav() + "',"
                        + MdShared.FloatToString(oTrasLin.getdEnvBasCan(), piDeciCan) + ",'";

                cComm4 = oTrasLin.getcEnvLogCod() + "',"
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvLogPrs()) + ","
                        + MdShared.FloatToString(oTrasLin.getdEnvLogTar(), 2)
                        + ",'" + oTrasLin.getcEnvLogTav()
                        + "',"
                        + MdShared.FloatToString(oTrasLin.getdEnvLogCan(),
                        piDeciCan) + ",'" + oTrasLin.getcEnvComCod() + "',"
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvComPrs()) + ","
                        + MdShared.FloatToString(oTrasLin.getdEnvComTar(), 2)
                        + ",'" + oTrasLin.getcEnvComTav()
                        + "',"
                        + MdShared.FloatToString(oTrasLin.getdEnvComCan(),
                        piDeciCan) + ",'" + oTrasLin.getcEnvCsmCod() + "',"
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvCsmPrs()) + ","
                        + MdShared.FloatToString(oTrasLin.getdEnvCsmTar(), 2)
                        + ",'" + oTrasLin.getcEnvCsmTav()
                        + "',"
                        + MdShared.FloatToString(oTrasLin.getdEnvCsmCan(),
                        piDeciCan) + ",'" + oTrasLin.getcEnvPesCod() + "',"
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvPesPrs()) + ","
                        + MdShared.FloatToString(oTrasLin.getdEnvPesTar(), 2)
                        + ",'"
                        + oTrasLin.getcEnvPesTav()
                        + "',"
                        + MdShared.FloatToString(oTrasLin.getdEnvPesCan(),
                        piDeciCan) + ",'" + oTrasLin.getcTipoArt() + "',"
                        + "' " + pcPreparaLin + "')";
                // The preparation flag is written after a space, e.g. " 1". TesteaSinPreparadas
                // compares TRIM(fcTralPreparada), so the space does not affect that check.
                cCommand = cComm1 + cComm2 + cComm3 + cComm4;
                // After the insert, ActuAlmacen receives 0 as the previous quantity and units and
                // the line's quantity and units as the new ones.
                db.execSQL(cCommand);

                // Al crear la línea añadimos la cantidad que está en el
                // campo can.
                gestorALMA.ActuAlmacen(oTrasLin.getcArti(),
                        oTrasLin.getiPress(), pcShDos,
                        0,
                        0,
                        "R",
                        oTrasLin.getdCantidad(),
                        oTrasLin.getdUnidades(),
                        "V", "R", piDeciCan);
                // Traceable articles in a recarga whose traceability type is not "0" copy each
                // TmpONE row, in fiONE_ind order, into TrasLinTRZ under the new line. The lot
                // comes from column 4, its dates from columns 5 to 8, the quantity from column 11
                // and the units from column 12.
                if (oArticulo.getTrz().trim().equals("1")
                        && (!pcShTipoTRZ.trim().equals("0"))) {
                    cComm1 = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    rdr = db.rawQuery(cComm1, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // The next lot sub-line number is requested on each iteration, so each
                            // inserted lot gets its own number.
                            iLineaLibreTRZ = gestorTRASLinTRZ.LineaNEXT(piShRecarga,iLineaLibre);
                            cComm1 = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, "
                                    + "fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, "
                                    + "fcTrzlFecEnv, fcTrzlFecFab) VALUES (";
                            cComm2 = String.format(Locale.getDefault(), "%d",piShRecarga) + "," // Recarga
                                    + String.format(Locale.getDefault(), "%d",iLineaLibre) + "," // Linea
                                    + String.format(Locale.getDefault(), "%d",iLineaLibreTRZ) + "," // Línea
                                    + MdShared.FloatToString(rdr.getInt(12),0) + "," // Unidad
                                    + MdShared.FloatToString(0,4)+ "," // Sin Multiplicar
                                    + MdShared.FloatToString(rdr.getFloat(11), piDeciCan)+ "," // Can
                                    + "?,?,?,?,?)";
                            cCommand = cComm1 + cComm2;
                            // Lot and dates are bound as arguments rather than concatenated; the
                            // lot is trimmed and then passed through MdShared.LPAD with length 20.
                            db.execSQL(cCommand, new Object[]{MdShared.LPAD(rdr.getString(4).trim(),20),
                                    rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8)});
                            // Actualizamos las entradas del lote en tabla global maestro dispo
                            gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),
                                    oArticulo.getPrese(),
                                    rdr.getString(4),
                                    rdr.getString(5),
                                    rdr.getString(6),
                                    rdr.getString(7),
                                    rdr.getString(8),
                                    0,
                                    0,
                                    0,
                                    "R",
                                    rdr.getFloat(11),
                                    rdr.getInt(12),
                                    0,
                                    "V",
                                    "R",
                                    oGeneral.getDeciCan(),
                                    "0");
                            // Each lot also adds its quantity to the lot stock, and Preparar is
                            // called for the line.
                            gestorTRASLIN.Preparar(piShRecarga,iLineaLibre);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    // TmpONE is emptied once its lots are stored.
                    db.delete("TmpONE", null, null);
                }
                // A new recarga leaves an audit record with code 990, the agent code and the
                // recarga number.
                if (lNuevaReca) { // Si es una recarga nueva, grabamos en
                    // auditoria
                    gestorAUDI.Graba(990, "", 0, 0, 0, "", "", 0, 0, 0,
                            oAgente.getCodigo(), 0,
                            "Recarga " + String.format(Locale.getDefault(), "%d", piShRecarga));
                }
            }
        } catch (Exception e) {
            // The cursor is closed if still open, the error is shown, and the method returns
            // false.
            if (rdr != null && !rdr.isClosed()) {
                rdr.close();
            }
            AvisoYN("ERROR (NuevaLinea)", e.getMessage(), this.getActivity());
            lOK = false;
        }
        return lOK;
    }

    /**
     * Rewrites an existing line with the dialog's new quantities and container data, adjusts stock
     * from the old and new values, and replaces its lots. If no row exists for that recarga and
     * line, nothing is written and true is returned.
     */
    private boolean RegrabaLinea(TrasLin oTrasLin) {
        int iRecargaMod;
        int iLineaMod;
        Cursor cursor = null;
        Cursor rdr1 = null;
        String cQuery;
        String cComm1, cComm2, cComm3, cComm4;
        String cCommand;
        int iLineaLibreTRZ;
        int iNum;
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
        boolean lOK = true;
        if (!plPreparaLin) {
            pcPreparaLin = "1";
        } else {
            pcPreparaLin = "0";
        }

        try {
            // Tratamiento para envases
            if (!oGeneral.getEnvases().trim().equals("0")) {

                // Articulo de almacén
                if (!oArticulo.getEAlm().trim().equals("")) {
                    if (!oArticulo.getEAlm().trim().equals("-1")) {
                        // Same container tare lookup as NuevaLinea, taking the values straight
                        // from oArtEnv.
                        if (leeArtEnv(oArticulo.getEAlm(),
                                String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Articulo de base
                if (!oArticulo.getEBas().trim().equals("")) {
                    if (!oArticulo.getEBas().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEBas(),
                                String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Articulo de logística
                if (!oArticulo.getELog().trim().equals("")) {
                    if (!oArticulo.getELog().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getELog(),
                                String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Articulo de compra
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECom(),
                                String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Articulo consumo
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECsm(),
                                String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Articulo de peso
                if (!oArticulo.getEPes().trim().equals("")) {
                    if (!oArticulo.getEPes().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEPes(),
                                String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            oTrasLin.setdEnvAlmTar(ldzzEnvAlmTar);
            oTrasLin.setdEnvBasTar(ldzzEnvBasTar);
            oTrasLin.setdEnvLogTar(ldzzEnvLogTar);
            oTrasLin.setdEnvComTar(ldzzEnvComTar);
            oTrasLin.setdEnvCsmTar(ldzzEnvCsmTar);
            oTrasLin.setdEnvPesTar(ldzzEnvPesTar);

            oTrasLin.setcEnvAlmTav(lczzEnvAlmTav);
            oTrasLin.setcEnvBasTav(lczzEnvBasTav);
            oTrasLin.setcEnvLogTav(lczzEnvLogTav);
            oTrasLin.setcEnvComTav(lczzEnvComTav);
            oTrasLin.setcEnvCsmTav(lczzEnvCsmTav);
            oTrasLin.setcEnvPesTav(lczzEnvPesTav);

            // Modificacion directa de la linea en bbdd
            iRecargaMod = oTrasLin.getiNum();
            iLineaMod = oTrasLin.getiLin();
            cQuery = "SELECT fcTralArti FROM TrasLin WHERE TrasLin.fiTralNum = "
                    + String.format(Locale.getDefault(), "%d", iRecargaMod)
                    + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", iLineaMod);
            // ExecuteScalar returns the row count for this recarga and line; only a count above 0
            // leads to the update.
            iNum = ExecuteScalar(cQuery);
            // Lines that are not traceable, and any line when the traceability type is "0", are
            // marked prepared.
            if (iNum > 0) {
                if (!oArticulo.getTrz().trim().equals("1")
                        || pcShTipoTRZ.trim().equals("0")) {
                    pcPreparaLin = "1";
                }
                // The UPDATE is built in four parts. It writes only quantities, tare, container
                // data and the preparation flag, leaving article, presentation and line number as
                // stored.
                cComm1 = "UPDATE TrasLin SET fdTralUnd = "
                        + MdShared.FloatToString(oTrasLin.getdUnidades(), 0)
                        + ", fdTralCANAlm = " + MdShared.FloatToString(oTrasLin.getdCANAlm(), 2)
                        + ", fdTralCANBas = " + MdShared.FloatToString(oTrasLin.getdCANBas(), 2)
                        + ", fdTralCANLog = " + MdShared.FloatToString(oTrasLin.getdCANLog(), 2)
                        + ", fdTralCANCom = " + MdShared.FloatToString(oTrasLin.getdCANCom(), 2)
                        + ", fdTralCANCsm = " + MdShared.FloatToString(oTrasLin.getdCANCsm(), 2)
                        + ", fdTralCan = "
                        + MdShared.FloatToString(oTrasLin.getdCantidad(), piDeciCan) + ", fdTralTara = "
                        + MdShared.FloatToString(oTrasLin.getdTara(), piDeciCan);
                cComm2 = ", fcTralSiEnv = '"
                        + oTrasLin.getcSiEnv() + "', fcTralEnvAlmCod = '"
                        + oTrasLin.getcEnvAlmCod()
                        + "', fiTralEnvAlmPrs = "
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvAlmPrs())
                        + ", fdTralEnvAlmTar = "
                        + MdShared.FloatToString(oTrasLin.getdEnvAlmTar(), 2)
                        + ", fcTralEnvAlmTaV = '"
                        + oTrasLin.getcEnvAlmTav()
                        + "', fdTralEnvAlmCan = "
                        + MdShared.FloatToString(
                        oTrasLin.getdEnvAlmCan(), piDeciCan)
                        + ", fcTralEnvBasCod = '"
                        + oTrasLin.getcEnvBasCod()
                        + "', fiTralEnvBasPrs = "
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvBasPrs())
                        + ", fdTralEnvBasTar = "
                        + MdShared.FloatToString(oTrasLin.getdEnvBasTar(), 2)
                        + ", fcTralEnvBasTaV = '"
                        + oTrasLin.getcEnvBasTav()
                        + "', fdTralEnvBasCan = "
                        + MdShared.FloatToString(
                        oTrasLin.getdEnvBasCan(), piDeciCan)
                        + "";

                cComm3 = ", fcTralEnvLogCod = '"
                        + oTrasLin.getcEnvLogCod() + "', fiTralEnvLogPrs = "
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvLogPrs())
                        + ", fdTralEnvLogTar = "
                        + MdShared.FloatToString(oTrasLin.getdEnvLogTar(), 2)
                        + ", fcTralEnvLogTaV = '"
                        + oTrasLin.getcEnvLogTav()
                        + "', fdTralEnvLogCan = "
                        + MdShared.FloatToString(
                        oTrasLin.getdEnvLogCan(), piDeciCan)
                        + ", fcTralEnvComCod = '"
                        + oTrasLin.getcEnvComCod() + "', fiTralEnvComPrs = "
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvComPrs())
                        + ", fdTralEnvComTar = "
                        + MdShared.FloatToString(oTrasLin.getdEnvComTar(), 2)
                        + ", fcTralEnvComTaV = '"
                        + oTrasLin.getcEnvComTav()
                        + "', fdTralEnvComCan = "
                        + MdShared.FloatToString(
                        oTrasLin.getdEnvComCan(), piDeciCan)
                        + ", fcTralEnvCsmCod = '"
                        + oTrasLin.getcEnvCsmCod() + "', fiTralEnvCsmPrs = "
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvCsmPrs())
                        + ", fdTralEnvCsmTar = "
                        + MdShared.FloatToString(oTrasLin.getdEnvCsmTar(), 2)
                        + ", fcTralEnvCsmTaV = '"
                        + oTrasLin.getcEnvCsmTav()
                        + "', fdTralEnvCsmCan = "
                        + MdShared.FloatToString(
                        oTrasLin.getdEnvCsmCan(), piDeciCan)
                        + ", fcTralEnvPesCod = '"
                        + oTrasLin.getcEnvPesCod() + "', fiTralEnvPesPrs = "
                        + String.format(Locale.getDefault(), "%d", oTrasLin.getiEnvPesPrs())
                        + ", fdTralEnvPesTar = "
                        + MdShared.FloatToString(oTrasLin.getdEnvPesTar(), 2)
                        + ", fcTralEnvPesTaV = '"
                        + oTrasLin.getcEnvPesTav()
                        + "', fdTralEnvPesCan = "
                        + MdShared.FloatToString(oTrasLin.getdEnvPesCan(),
                        piDeciCan) + ", fcTralPreparada = '"
                        + pcPreparaLin + "'";

                // The WHERE clause limits the update to one line of one recarga.
                cComm4 = " WHERE TrasLin.fiTralNum = "
                        + String.format(Locale.getDefault(), "%d", iRecargaMod)
                        + " AND TrasLin.fiTralLin  = " + String.format(Locale.getDefault(), "%d", iLineaMod);
                cCommand = cComm1 + cComm2 + cComm3 + cComm4;
                // ActuAlmacen receives pdCanAntes and pdUndAntes, set when DialogoLin opened the
                // line, alongside the new values. After a Cancelar both are 0.
                db.execSQL(cCommand);

                // Al modificar línea resto valores antiguos y añado
                // los actuales
                gestorALMA.ActuAlmacen(oTrasLin.getcArti(),
                        oTrasLin.getiPress(), pcShDos,
                        pdCanAntes,
                        pdUndAntes,
                        "R",
                        oTrasLin.getdCantidad(),
                        oTrasLin.getdUnidades(),
                        "V", "R", piDeciCan);

                // Cargamos para recarga y linea.. lotes de la linea...
                // Añadimos su stock nuevo a almacen Trazabilidad
                if (oArticulo.getTrz().trim().equals("1")
                        && (!pcShTipoTRZ.trim().equals("0"))) {
                    // Lot replacement for traceable lines begins by reversing the existing lots in
                    // the lot stock. Each call gets the negated quantity (column 5) and units
                    // (column 3), the lot and dates from columns 6 to 10, and a final "1".
                    cQuery = "SELECT * FROM TraslinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                            + String.format(Locale.getDefault(), "%d", iRecargaMod)
                            + " AND TrasLinTRZ.fiTrzlLin = "
                            + String.format(Locale.getDefault(), "%d", iLineaMod);
                    cursor = db.rawQuery(cQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            // Recorremos y ponemos en negativo
                            gestorALMATRZ.ActuAlmaTRZ(oTrasLin.getcArti(),
                                    oTrasLin.getiPress(),
                                    cursor.getString(6),
                                    cursor.getString(7),
                                    cursor.getString(8),
                                    cursor.getString(9),
                                    cursor.getString(10),
                                    0,
                                    0,
                                    0,
                                    "R",
                                    (0 - cursor.getFloat(5)),
                                    (0 - cursor.getFloat(3)),
                                    0,
                                    "V",
                                    "R",
                                    piDeciCan,
                                    "1"); // Llegamos anulando

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // Anulamos lineas previas de lotes
                    cQuery = "DELETE FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "
                            + String.format(Locale.getDefault(), "%d", iRecargaMod)
                            + " AND TrasLinTRZ.fiTrzlLin = "
                            + String.format(Locale.getDefault(), "%d", iLineaMod);
                    // The old lot rows are deleted only after the loop above has read them to
                    // reverse their stock.
                    db.execSQL(cQuery);

                    // Las reemplazamos por las nuevas
                    cQuery = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    // The new lots come from TmpONE exactly as in NuevaLinea and are numbered by
                    // LineaNEXT under the same line.
                    rdr1 = db.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst()) {
                        do {
                            iLineaLibreTRZ = gestorTRASLinTRZ.LineaNEXT(iRecargaMod, iLineaMod);
                            cComm1 = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, "
                                    + "fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, "
                                    + "fcTrzlFecEnv, fcTrzlFecFab) VALUES (";
                            // The recarga column is written from piShRecarga, while the line
                            // number comes from the edited line.
                            cComm2 = String.format(Locale.getDefault(), "%d", piShRecarga) + "," // Recarga
                                    + String.format(Locale.getDefault(), "%d", iLineaMod) + "," // Linea
                                    + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ) + "," // Línea
                                    + MdShared.FloatToString(rdr1.getInt(12),0) + "," // Unidad
                                    + MdShared.FloatToString(0,4) + "," // Sin Multiplicar
                                    + MdShared.FloatToString(rdr1.getFloat(11), piDeciCan) + "," // Can
                                    + "?,?,?,?,?)";
                            cCommand = cComm1 + cComm2;
                            db.execSQL(cCommand, new Object[]{MdShared.LPAD(rdr1.getString(4).trim(),20),
                                    rdr1.getString(5), rdr1.getString(6), rdr1.getString(7), rdr1.getString(8)});
                            // Actualizamos las entradas del lote en tabla global maestro dispo
                            gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(),
                                    oArticulo.getPrese(),
                                    rdr1.getString(4),
                                    rdr1.getString(5),
                                    rdr1.getString(6),
                                    rdr1.getString(7),
                                    rdr1.getString(8),
                                    0,
                                    0,
                                    0,
                                    "R",
                                    rdr1.getFloat(11),
                                    rdr1.getInt(12),
                                    0,
                                    "V",
                                    "R",
                                    oGeneral.getDeciCan(),
                                    "0");
                            gestorTRASLIN.Preparar(iRecargaMod,iLineaMod);
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();
                    // TmpONE is emptied after its lots have been stored.
                    db.delete("TmpONE", null, null);
                }
            }
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (rdr1 != null && !rdr1.isClosed()) {
                rdr1.close();
            }
            AvisoYN("ERROR (RegrabaLinea)", e.getMessage(), this.getActivity());
            lOK = false;
        }
        return lOK;
    }


    /**
     * With an empty article field this starts finishing the recarga through FinDOCU. Otherwise it
     * clears the entry completely, including barcode data, previous quantities and TmpONE.
     * PonerFoco then focuses etArticulo, since piFoco is reset to 1.
     */
    private void Cancelar() {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;
            pdCanAntes = 0;
            pdUndAntes = 0;
            piFoco = 1;
            plBarras = false;
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            PonerFoco();
        }
    }

    /*
     * Tratamos el EAN leido
     */
    private void LeidoScan(String cLeido) {
        // Routes a reading by length; callers pass texts longer than 7 characters. More than 15
        // goes to DialogoEAN, while 8, 12, 13 or 14 go to LeeBarras. Any other length clears the
        // field. E.g. a 10-character text is discarded and a 20-character one opens the EAN
        // dialog.
        int iLargo = cLeido.length();
        if (iLargo > 15) {
            DialogoEAN(cLeido);
        } else if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
            LeeBarras(cLeido);
        } else {
            etArticulo.setText("");
            etArticulo.requestFocus();
        }
    }

    // Mira si en CODBARR existe el código de barras
    private void LeeBarras(String cCodigo) {
        String cQuery;
        String cArt = "";
        Cursor rdr;
        int iNum = 0;
        int iPress = 0;
        try {
            // pcAgruBarras is reset, then set from each matching row, so with several rows it
            // holds the last row's grouping.
            pcAgruBarras = ""; // Agrupacion por barras
            // The code is passed through MdShared.LPAD with length 15 and bound as the query
            // argument.
            cCodigo = MdShared.LPAD(cCodigo, 15);
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            rdr = db.rawQuery(cQuery, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                do {
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4); // Agrupacion de barras
                    iNum = iNum + 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // No match gives the not-found notice. Several articles for one barcode open
            // DialogoBarras to choose. Exactly one continues with that article and its
            // presentation formatted as three digits.
            if (iNum == 0) {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            } else {
                if (iNum > 1) {
                    EligeDialogoBarras(cCodigo);
                } else {
                    LocalizadoArt(cArt,String.format(Locale.getDefault(),"%03d",iPress));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    // Dialogo para elegir articulo cuando el código de barras tiene varios
    private void EligeDialogoBarras(String cBarras) {
        // Opens DialogoBarras on the shared db with the barcode as passed to the CODBARR query.
        // The choice returns through setDevolver.
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setDevolver(String cResp, String cArt, String cPress) {
        // DialogoBarras callback. "Y" with an article continues through LocalizadoArt, and
        // anything else clears the entry. The dialog is dismissed in every case.
        plTesteandoEAN = false;
        if (cResp.trim().equals("Y")) {
            if (!cArt.trim().equals("")) {
                LocalizadoArt(cArt, cPress); // Localizado EAN y en el dialogo aceptado
            } else {
                Limpia();
            }
        } else {
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    // Carga el articulo localizado por código de barras
    private void LocalizadoArt(String cArt, String cPress) {
        try {
            // Processes an article found by barcode. plBarras is set, so the line dialog receives
            // the barcode grouping, and the usual check and duplicate sequence follows.
            pcCodArt = cArt;
            pcPrese = cPress;
            plBarras = true;
            if (leeArt(pcCodArt, pcPrese)) {
                if (TestArticulo()) {
                    if (!ComprobarArt(pcCodArt, Integer.parseInt(pcPrese))) {
                        PintaArticulo();
                        DialogoLin("", "", 0);
                    } else {
                        Limpia();
                    }
                } else {
                    Limpia();
                }
            } else {
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Inicializa gestores de datos
    private void CargaGestores() {
        // Every manager receives the db opened by AbrirBD.
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorART = new GestorArt(db);
        gestorAUDI = new GestorAuditoria(db);
        gestorTRASCAB = new GestorTrasCAB(db);
        gestorTRASLIN = new GestorTrasLIN(db);
        gestorTRASLinTRZ = new GestorTrasLinTRZ(db);
        gestorALMA = new GestorAlmacen(db);
        gestorALMATRZ = new GestorAlmacenTRZ(db);
        gestorONE = new GestorTmpONE(db);
        gestorTMPXMA = new GestorTmpXma(db);
        gestorTMPXML = new GestorTmpXml(db);
        gestorTRASENV = new GestorTrasENV(db);
        gestorTMPENV = new GestorTmpEnv(db);
    }

    // Lee e instancia General
    private boolean CargaGenerales() {
        try {
            // Returns true whenever leeGeneral does not throw; the returned object is not checked
            // for null here.
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
    }

    // Lee e instancia Agente
    private boolean CargaAgente() {
        try {
            // Loads the agent given by General's Age. A missing agent returns false, and
            // onCreateView then closes the screen.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Lee e instancia TrasCab
    private boolean CargaCAB() {
        try {
            // Reads the header for piShRecarga; returns false when it is absent or on error.
            oTrasCab = gestorTRASCAB.leeCabReca(piShRecarga);
            return oTrasCab != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Lee e instancia TrasCab
    private boolean CargaCABEmi() {
        try {
            oTrasCab = gestorTRASCAB.leeCabReca(piShEmiCarga);
            if (oTrasCab != null) {
                // The emisor number becomes the recarga number used by all later queries.
                piShRecarga = piShEmiCarga;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void DeleteCataPosi() {
        // Removes the catalogue navigation keys (division, family, subfamily, filters and
        // positions) from the parametros preferences, so they are absent the next time they are
        // read.
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit()
                .remove("division")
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

    // Dialogo aviso ACEPTAR o SI/NO
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2,
                             boolean lYesNo) {
        TextView tvMensa;
        TextView tvMensa2;
        TextView tvTitu;
        LinearLayout lybtYN;
        LinearLayout lybtAcep;

        try {
            // Shows the shared customDialog with a title and two messages. With lYesNo false it
            // shows only Aceptar and returns at once. With lYesNo true it shows SI/NO and blocks:
            // it creates a handler whose message throws a RuntimeException, then runs
            // Looper.loop() to keep dispatching UI events. A button sending a message makes the
            // loop throw, and the catch turns that into a return.
            if (lYesNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(getActivity(),
                    R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            // Establecemos el titulo
            tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            // Establecemos los mensajes
            tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            // Cargamos los layout de los botones ACEPTAR y SI/NO
            lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            // Establecemos texto de los mensajes
            tvMensa.setText(cMensaje);
            // Mostramos los botones necesarios
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            // BOTON NO
            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO stores false, ends the nested loop and closes the dialog.
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            // BOTON SI
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SI settles containers first when both container settings are enabled:
                    // entries from the lines, then the balance per container, then TrasEnv. It
                    // then opens the print confirmation before storing true.
                    if (!oGeneral.getEnvases().trim().equals("0")) {
                        if (!pcParTrasEnv.trim().equals("0")) {
                            fxOrdenaRC();
                            fxOrdenaTRC();
                            GrabarEnvases();
                        }
                    }
                    // DialogoImprimir dismisses this dialog and replaces customDialog and handler;
                    // both of its answers call Salida, which finishes the activity.
                    DialogoImprimir("Imprimir recarga", "", "¿Confirma Imprimir recarga ("
                                    + String.format(Locale.getDefault(), "%d", piShRecarga) + ")?",
                            true);
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            // BOTON ACEPTAR
            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Aceptar closes the notice and returns focus to the field recorded in piFoco.
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
            customDialog.show();
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (RuntimeException e) {
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // An exception while building or showing the dialog dismisses it.
            customDialog.dismiss();
        }
    }

    // Dialogo de confirmación de impresión
    public void DialogoImprimir(String cTitu, String cMensaje, String cMensaje2,
                                boolean lYesNo) {
        TextView tvMensa;
        TextView tvMensa2;
        TextView tvTitu;
        LinearLayout lybtYN;
        LinearLayout lybtAcep;

        try {
            // Second step after the finish confirmation: asks whether to print. Both answers end
            // in Salida, and SI first opens FrmAcotaRecarga for the recarga. It shows SI/NO and
            // waits in the same nested-loop way as DialogoAviso.
            customDialog.dismiss();
            if (lYesNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(getActivity(),
                    R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            // Establecemos el titulo
            tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            // Establecemos los mensajes
            tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            // Cargamos los layout de los botones ACEPTAR y SI/NO
            lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            // Establecemos texto de los mensajes
            tvMensa.setText(cMensaje);
            // Mostramos los botones necesarios
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            // BOTON NO
            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Salida();
                }
            });
            // BOTON SI
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Printing is delegated to FrmAcotaRecarga, started before this activity
                    // finishes.
                    Imprimir();
                    Salida();
                }
            });
            // BOTON ACEPTAR
            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            if (!customDialog.isShowing()) {
                customDialog.dismiss();
            }
            customDialog.show();
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (RuntimeException e) {
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog.dismiss();
        }
    }

    /**
     * Abre la consulta de la recarga para imprimirla
     */
    public void Imprimir() {
        try {
            // Opens FrmAcotaRecarga with the current recarga number; the menu's Consulta Recarga
            // opens the same screen.
            Intent i = new Intent(getActivity(), FrmAcotaRecarga.class);
            i.putExtra("Recarga", piShRecarga);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    // Dialogo aviso sencillo ACEPTAR
    public void Aviso(String cTitu, String cMensaje) {
        // Non-blocking notice with one ACEPTAR button; an empty title is replaced by a fixed
        // default title. Pressing the button returns focus through PonerFoco.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo)");
        } else {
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
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Dialogo cuestion con respuesta, devuelve SI (true) o NO (false)
    public boolean AvisoYN(String title, String message,
                           final Context context) {
        // Blocking yes/no question on the current thread's Looper. The handler throws when it
        // receives the message that either button sends, which ends Looper.loop(), and the catch
        // swallows the exception so the stored answer is returned. It is used both for
        // confirmations and for error messages whose answer the callers ignore.
        final Handler handler = new Handler() {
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
        try {
            Looper.loop();
        } catch (RuntimeException e) {
        }
        return plResul;
    }

    // Mensaje de aviso y cerramos
    private void CerrarActivity(String cMensa) {
        // Shows the notice and finishes the activity immediately, without waiting for ACEPTAR.
        Aviso("", cMensa);
        getActivity().finish();
    }

    // Pone foco en el control según piFoco
    private void PonerFoco() {
        // Any value other than 2 focuses etArticulo.
        switch (piFoco) {
            case 1:
                etArticulo.requestFocus();
                break;
            case 2: {
                etPrese.requestFocus();
                break;
            }
            default: {
                etArticulo.requestFocus();
                break;
            }
        }
    }

    // Apertura de Data Base
    public boolean AbrirBD() {
        try {
            // Opens or creates the database through GestorBD. When that fails it shows a toast and
            // returns false, and onCreateView then closes the screen with "No existe BD".
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return true;
    }

    public void ArrasTrado(boolean lOk) {
        // Lets the host set plCerrado, which controls whether etArticulo's focus-gain handling
        // runs.
        plCerrado = lOk;
    }

    private int StringToInteger(String cValor) {
        // Método que convierte (STRING) a INTEGER
        int iRes = 0;
        try {
            // Commas become dots before parsing, but Integer.parseInt takes whole numbers only:
            // "7" gives 7, while "1,5" or any other non-integer text gives 0.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

    public void Modifica(int iReca, int iLin) {
        try {
            // Entry point for editing line iLin of recarga iReca from the host. It reads the line
            // and its article, checks the article, shows it and opens the line dialog in
            // modification mode. Each failure shows a notice and cancels; an exception only shows
            // its message.
            oTrasLin = gestorTRASLIN.leeTrasLin(iReca, iLin);
            if (oTrasLin != null) {
                oArticulo = gestorART.leeArt(oTrasLin.getcArti(),
                        String.format(Locale.getDefault(), "%03d", oTrasLin.getiPress()), plCalMaxUV);
                if (oArticulo != null) {
                    pcCodArt = this.oArticulo.getCodigo();
                    pcPrese = String.format(Locale.getDefault(), "%03d", this.oArticulo
                            .getPrese());
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("0", "1", iLin);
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

    // Finalizo el documento...
    private void FinDOCU() {
        // Primero revisamos las lineas trazables
        if (!pcShTipoTRZ.trim().equals("0")) {
            // AcumDifeTRZ runs first and fills pcBloqueo, and the preparation check runs only when
            // there are no traceability differences. With neither, a blocked lot stops the finish;
            // otherwise FinDOCU2 continues.
            if (!AcumDifeTRZ(false) && !TesteaSinPreparadas(piShRecarga)) {
                if (!pcBloqueo.trim().equals("")) {
                    DialogoAviso("", pcBloqueo, "", false);
                    Limpia();
                } else {
                    FinDOCU2();
                }
            } else {
                // Differences or unprepared lines open FrmVPXm with request code 666, whose answer
                // onActivityResult handles.
                try {
                    // Lanzamos la pantalla de diferencias de trazabilidad
                    Intent xm = new Intent(getActivity(), FrmVPXm.class);
                    Bundle bundleE = new Bundle();
                    bundleE.putString("UsuVar", oAgente.getVAR());
                    bundleE.putInt("Recarga", piShRecarga);
                    xm.putExtras(bundleE);
                    startActivityForResult(xm,666);
                }catch (Exception e){
                    e.printStackTrace();
                    plYaCancelar = false;
                }
            }
        } else if (TesteaSinPreparadas(piShRecarga)){
            // Tiene lineas sin preparar
            Intent xm = new Intent(getActivity(), FrmVPXm.class);
            // With traceability type "0", only unprepared lines send the user to FrmVPXm, with the
            // SinPrepa flag set.
            Bundle bundleE = new Bundle();
            bundleE.putString("UsuVar", oAgente.getVAR());
            bundleE.putInt("Recarga", piShRecarga);
            bundleE.putBoolean("SinPrepa", true);
            xm.putExtras(bundleE);
            startActivityForResult(xm,666);
        } else {
            FinDOCU2();
        }
    }

    private void FinDOCU2() {
        // Si la recarga tiene 0 líneas la anulamos
        if (!gestorTRASLIN.HayLineas(piShRecarga)) {
            // A recarga with no lines has its header deleted and the number reset to 0, so the
            // branch below only clears the copy and closes. The number is formatted with three
            // digits in this query.
            String cQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = "
                    + String.format(Locale.getDefault(), "%03d", piShRecarga);
            db.execSQL(cQuery);
            piShRecarga = 0; // Si no hay lineas para no generar recarga.
        }
        if (piShRecarga != 0) {
            // The agent's REC string decides the key. Second character "1" with fifth character
            // "2" or "3" asks for DialogoClave unless plKEY is already true. Second character "1"
            // with any other fifth character leaves plKEY as it is.
            if (oAgente.getREC().substring(1, 2).trim().equals("1")) {
                if (oAgente.getREC().substring(4, 5).trim().equals("2")
                        || oAgente.getREC().substring(4, 5).trim()
                        .equals("3"))
                {
                    if (!plKEY) { // init a false
                        DialogoClave();
                    }
                }
            } else {
                // Agents whose REC second character is not "1" need no key.
                plKEY = true;
            }
            // The confirmation blocks until SI or NO; SI goes on to container settlement and the
            // print question inside DialogoAviso.
            if (plKEY) {
                DialogoAviso("Abandona recarga", "", "¿Confirma finalizar recarga ("
                        + String.format(Locale.getDefault(), "%d", piShRecarga) + ")?", true);
                plYaCancelar = false;
                // After the dialog returns, a true answer deletes the header if the recarga has no
                // lines, calls AceraCopia, then Salida.
                if (plResul) {
                    if (!gestorTRASLIN.HayLineas(piShRecarga)) {
                        String cQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = "
                                + String.format(Locale.getDefault(), "%03d", piShRecarga);
                        db.execSQL(cQuery);
                    }
                    gestorTMPXML.AceraCopia();
                    Salida();
                }
            }
        } else {
            // Without a recarga there is nothing to confirm, so the copy is cleared and the screen
            // closes.
            gestorTMPXML.AceraCopia();
            Salida();
        }
    }

    // Cierra la BD y finaliza la actividad
    private void Salida() {
        // Closes the database and its helper, then finishes the activity.
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        getActivity().finish();
    }

    // Pide la clave para finalizar la recarga
    private void DialogoClave() {
        // Asks for the finishing key. The answer arrives in setOnFINSubmitListener after FinDOCU2
        // has already returned, because showing a DialogFragment does not block.
        DialogoClave KeyDialogo = new DialogoClave();
        KeyDialogo.mListener = this;
        KeyDialogo.ogeneral = oGeneral;
        KeyDialogo.setCancelable(false);
        KeyDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setOnFINSubmitListener(boolean lOkey) {
        // With a valid key, plKEY is set and the same blocking confirmation as in FinDOCU2
        // follows.
        if (lOkey) {
            plKEY = true;
            DialogoAviso("Abandona recarga", "", "¿Confirma finalizar recarga ("
                    + String.format(Locale.getDefault(), "%d", piShRecarga) + ")?", true);
            if (plResul) {
                if (!gestorTRASLIN.HayLineas(piShRecarga)) {
                    String cQuery = "DELETE FROM TrasCab WHERE TrasCab.fiTrasNum = "
                            + String.format(Locale.getDefault(), "%03d", piShRecarga);
                    db.execSQL(cQuery);
                }
                gestorTMPXML.AceraCopia();
            }
        }
    }

    private boolean AcumDifeTRZ(boolean lSoloNega) {
        // Walks the recarga's lines in line order and asks gestorTRASLinTRZ.LineaTRZCompleta
        // whether the lots of each traceable article cover the line. Incomplete lines make it
        // return true and add their remainders to TmpXma, one row per article and presentation. It
        // also records the first blocked lot of a line with quantity. TmpXma and TmpXml are
        // emptied first.
        boolean lRes = false;
        float dUndRestoTRZ;
        float dCanRestoTRZ;
        float dSinRestoTRZ;
        float dCan;
        float dUnd;
        int iUnd;
        int iLin;
        String cQuery;
        Cursor rdr2 = null;

        try {
            // pcBloqueo starts empty on each run, so only lots found blocked in this pass stop the
            // finish.
            pcBloqueo = "";
            gestorTMPXMA.Acerado();
            gestorTMPXML.Acerado();
            cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm " +
                    "FROM TrasLin WHERE TrasLin.fiTralNum = "
                    + String.format(Locale.getDefault(), "%d", piShRecarga)
                    + " ORDER BY TrasLin.fiTralLin";
            rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    // leeArt replaces oArticulo with each line's article; lines whose article is
                    // not found are skipped.
                    if (leeArt(rdr2.getString(0),
                            String.format(Locale.getDefault(), "%03d", rdr2.getInt(1)))) {
                        dCan = rdr2.getFloat(2);
                        dUnd = rdr2.getFloat(3);
                        // Units are truncated to an int for the completeness check, e.g. 4.9
                        // becomes 4.
                        iUnd = (int) dUnd;
                        iLin = rdr2.getInt(4);
                        if (oArticulo.getTrz().trim().equals("1")) {
                            boolean lMiraTRZ = true;
                            if (lMiraTRZ) {
                                oByRef = gestorTRASLinTRZ
                                        .LineaTRZCompleta(piShRecarga,
                                                iLin,
                                                dCan,
                                                iUnd,
                                                rdr2.getFloat(5),
                                                oArticulo.getTipArt(),
                                                oArticulo.getMult(),
                                                oArticulo.getGEsUnd());
                                // Only lines with positive quantity are checked for blocked lots,
                                // and only until the first one is found. An exception while
                                // checking counts as not blocked. The message reads "Lote <lote>
                                // del Articulo <code>/<presentation> bloqueado.".
                                if (dCan > 0 && pcBloqueo.trim().equals("")) { // Miramos si el lote elegido está bloqueado
                                    try {
                                        pcBloqueo = gestorTRASLinTRZ.LoteBloqueado(piShRecarga, iLin, oArticulo.getCodigo(), oArticulo.getPrese());
                                    } catch (Exception e) {
                                        pcBloqueo = "";
                                    }
                                    if (!pcBloqueo.trim().equals("")) {
                                        pcBloqueo = "Lote " + pcBloqueo.trim() + " del Articulo "
                                                + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())
                                                + " bloqueado.";
                                    }
                                }
                                // Calculamos diferencia trazable del total
                                if (!oByRef.islValor1()) {
                                    // islValor1 false means the lot rows do not cover the line;
                                    // dValor1 to dValor3 carry the remaining quantity, units and
                                    // quantity without multiplier.
                                    lRes = true;
                                    dCanRestoTRZ = oByRef.getdValor1();
                                    dUndRestoTRZ = oByRef.getdValor2();
                                    dSinRestoTRZ = oByRef.getdValor3();
                                    // A negative quantity remainder is stored as positive, e.g.
                                    // -2.5 becomes 2.5; units and the quantity without multiplier
                                    // keep their sign.
                                    if (dCanRestoTRZ < 0){
                                        dCanRestoTRZ = 0 - dCanRestoTRZ;
                                    }
                                    // A second incomplete line of the same article adds to the
                                    // existing row, e.g. remainders 2 and 3 store 5.
                                    oTmpXma = gestorTMPXMA.Lee(oArticulo.getCodigo(), oArticulo.getPrese());
                                    if (oTmpXma == null) {
                                        int iInd = gestorTMPXMA.siguienteID();
                                        // Codigo, Presentacion, Und, Cantidad acumm can en gramos
                                        cQuery = "INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) "
                                                + "VALUES (" + iInd + ", '"
                                                + oArticulo.getCodigo() + "',"
                                                + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + " ,"
                                                + MdShared.FloatToString(dUndRestoTRZ, 0) + " ,"
                                                + MdShared.FloatToString(dCanRestoTRZ, piDeciCan) + " ,"
                                                + MdShared.FloatToString(dSinRestoTRZ, piDeciCan) + ")";
                                        db.execSQL(cQuery);
                                    } else {
                                        dCanRestoTRZ = dCanRestoTRZ + oTmpXma.getCan();
                                        dUndRestoTRZ = dUndRestoTRZ + oTmpXma.getUnd();
                                        dSinRestoTRZ = dSinRestoTRZ + oTmpXma.getCanSin();
                                        cQuery = "UPDATE TmpXma SET fdXmaUnd = " + MdShared.FloatToString(dUndRestoTRZ, 0) +
                                                " ,fdXmaCan = " + MdShared.FloatToString(dCanRestoTRZ, piDeciCan) +
                                                " ,fdXmaSin = " + MdShared.FloatToString(dSinRestoTRZ, piDeciCan) +
                                                " WHERE TmpXma.fcXmaCodigo = '" + oArticulo.getCodigo()
                                                + "' AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                                        db.execSQL(cQuery);
                                    }
                                }
                            }

                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            if (rdr2 != null && !rdr2.isClosed()) {
                rdr2.close();
            }
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this.getActivity());
        }
        return lRes;
    }

    /**
     * Redistributes lots for each incomplete traceable line. The remainder from LineaTRZCompleta
     * is covered by taking quantities from the TmpXml rows of the same article and presentation,
     * in cursor order. Each portion is written as a TrasLinTRZ row and applied to the lot stock. A
     * line whose remainder cannot be covered has its lot rows and lot movements annulled.
     */
    private void Barajea() {
        String cQuery;
        String cQ2;
        Cursor rdr2;
        Cursor rdr;
        String cComm1;
        String cComm2;
        String cCommand;
        int iLin;
        float dCan;
        float dUnd;
        int iUnd;
        float dCanRestoTRZ;
        String cFeCad;
        String cFeCon;
        String cFeEnv;
        String cFeFab;
        String cLote;
        int iNume;
        int iNumTrz;
        float dCanTot;
        float dCanDis;
        float dCan1;
        float dCanSuma;
        float dCanGrabar;
        boolean lNeg;
        boolean lExit = false;
        try {
            // TmpXma is emptied; TmpXml, the lot source here, is read and reduced but not emptied.
            gestorTMPXMA.Acerado();
            cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm " +
                    "FROM TrasLin WHERE TrasLin.fiTralNum = "
                    + String.format(Locale.getDefault(), "%d", piShRecarga)
                    + " ORDER BY TrasLin.fiTralLin";
            rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    if (leeArt(rdr2.getString(0),
                            String.format(Locale.getDefault(), "%03d", rdr2.getInt(1)))) {
                        if (oArticulo.getTrz().trim().equals("1")) {
                            lNeg = false;
                            dCan = rdr2.getFloat(2);
                            dUnd = rdr2.getFloat(3);
                            iUnd = (int) dUnd;
                            iLin = rdr2.getInt(4);
                            // Only lines whose lots do not cover them are redistributed.
                            oByRef = gestorTRASLinTRZ.LineaTRZCompleta(piShRecarga,
                                    iLin, dCan, iUnd,
                                    rdr2.getFloat(5),
                                    oArticulo.getTipArt(),
                                    oArticulo.getMult(),
                                    oArticulo.getGEsUnd());
                            if (!oByRef.islValor1()) {
                                // Calculamos diferencia trazable del total
                                dCanRestoTRZ = oByRef.getdValor1();
                                cQ2 = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = '"
                                        + oArticulo.getCodigo()
                                        + "'  AND TmpXml.fiXmlPres = "
                                        + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                                dCanTot = 0;
                                iNume = 0;
                                // The remainder is handled as a positive amount, and lNeg
                                // remembers its sign so each written quantity gets it back.
                                dCan1 = dCanRestoTRZ;
                                if (dCan1 < 0) {
                                    lNeg = true;
                                    dCan1 = 0 - dCan1;
                                }
                                rdr = db.rawQuery(cQ2, null);
                                if (rdr.moveToFirst()) {
                                    do {
                                        // Stops taking lots once dCanTot reaches the amount; rows
                                        // with nothing available are skipped.
                                        if (dCanTot < dCan1) {
                                            dCanDis = rdr.getFloat(5);
                                            if (dCanDis > 0) {
                                                // Takes the smaller of what the lot has and what is
                                                // still missing. E.g. needing 10 with lots of 6 and
                                                // 7, the first gives 6 and the second 4, leaving 3
                                                // in it.
                                                if (dCanDis > (dCan1 - dCanTot)) {
                                                    dCanSuma = dCan1 - dCanTot;
                                                } else {
                                                    dCanSuma = dCanDis;
                                                }
                                                iNume++;
                                                cLote = rdr.getString(6);
                                                cFeCad = rdr.getString(7);
                                                cFeCon = rdr.getString(8);
                                                cFeEnv = rdr.getString(9);
                                                cFeFab = rdr.getString(10);
                                                iNumTrz = rdr.getInt(3);
                                                dUnd = rdr.getFloat(4);
                                                // Units are taken from the lot row and negated for a
                                                // negative remainder.
                                                if (dCanRestoTRZ < 0) {
                                                    dUnd = 0 - dUnd;
                                                }
                                                dCanGrabar = dCanSuma;
                                                if (lNeg) {
                                                    dCanGrabar = 0 - dCanGrabar;
                                                }
                                                cComm1 = "INSERT INTO TrasLinTRZ(fiTrzlCod, fiTrzlLin, fiTrzlNum, fdTrzlUnd, "
                                                        + "fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, "
                                                        + "fcTrzlFecEnv, fcTrzlFecFab) VALUES (";
                                                // The sub-line number is the running count iNume,
                                                // starting at 1 for each line.
                                                cComm2 = String.format(Locale.getDefault(), "%d", piShRecarga) + "," // Recarga
                                                        + String.format(Locale.getDefault(), "%d", iLin) + "," // Linea
                                                        + String.format(Locale.getDefault(), "%d", iNume) + "," // Línea
                                                        + MdShared.FloatToString(dUnd, 0) + "," // Unidad
                                                        + MdShared.FloatToString(0, 4) + "," // Sin Multiplicar
                                                        + MdShared.FloatToString(dCanGrabar, piDeciCan) + "," // Can
                                                        + "?,?,?,?,?)";
                                                cCommand = cComm1 + cComm2;
                                                db.execSQL(cCommand, new Object[]{cLote, cFeCad, cFeCon, cFeEnv, cFeFab});
                                                // Non-empty lots also update the lot stock through
                                                // ActuExiUnLoteTRZ with the signed quantity and
                                                // units.
                                                if (!pcShTipoTRZ.trim().equals("0")) {
                                                    if (oArticulo.getTrz().trim().equals("1")) {
                                                        if (!cLote.trim().equals("")) {
                                                            ActuExiUnLoteTRZ(oArticulo.getCodigo(),  // Actualizamos
                                                                    oArticulo.getPrese(),
                                                                    dCanGrabar,
                                                                    (int) dUnd,
                                                                    "R",
                                                                    0,
                                                                    0,
                                                                    "R",
                                                                    MdShared.LPAD(cLote,20),
                                                                    cFeCad, cFeCon, cFeEnv, cFeFab);
                                                        }
                                                    }
                                                }
                                                // A lot used up completely is deleted from TmpXml;
                                                // otherwise its remaining quantity is written back,
                                                // so the next line of the same article sees only
                                                // what is left.
                                                if ((dCanDis - dCanSuma) == 0) {
                                                    // Eliminamos el lote de TmpXml
                                                    cQ2 = "DELETE FROM TmpXml WHERE fcXmlCodigo  = '"
                                                            + oArticulo.getCodigo()
                                                            + "'  AND fiXmlPres = "
                                                            + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())
                                                            + " AND fiXmlNum = "
                                                            + String.format(Locale.getDefault(), "%d", iNumTrz)
                                                            + " AND fcXmlLote = ?";
                                                    db.execSQL(cQ2, new Object[]{cLote});
                                                } else {
                                                    // Actualizamos
                                                    cQ2 = "UPDATE TmpXml SET  fdXmlCan = "
                                                            + MdShared.FloatToString(dCanDis - dCanSuma, piDeciCan)
                                                            + " WHERE TmpXml.fcXmlCodigo = '"
                                                            + oArticulo.getCodigo()
                                                            + "'  AND fiXmlPres = "
                                                            + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())
                                                            + " AND fiXmlNum = "
                                                            + String.format(Locale.getDefault(), "%d", iNumTrz)
                                                            + " AND fcXmlLote = ?";
                                                    db.execSQL(cQ2, new Object[]{cLote});
                                                }
                                                dCanTot = dCanTot + dCanSuma;
                                            }
                                        } else {
                                            // lExit ends the do-while once enough was taken, and
                                            // is reset after the cursor closes for the next line.
                                            lExit = true;
                                        }
                                    } while (rdr.moveToNext() && !lExit);
                                }
                                rdr.close();
                                lExit = false;
                                // If the lots could not cover the amount, the line's lot rows and
                                // its lot stock movements are annulled.
                                if (dCanTot < dCan1) {
                                    gestorTRASLinTRZ.AnulaLinea(piShRecarga, iLin);// Anulamos las posibles lineas de lotes
                                    gestorALMATRZ.AnuLinLotesTras(piShRecarga, "V", iLin, piDeciCan); // Borramos los movimientos en almatrz
                                }
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            AvisoYN("ERROR Barajeando", e.getMessage(), this.getActivity());
        }
    }

    // Actualizamos stock del lote en un artículo de alm TRAZABILIDAD
    private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan,
                                  int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes,
                                  String cLote, String cFcad, String cFCon, String cFEnv, String cFab) {
        // Articles with code "***" are skipped. Others update the lot stock for the given lot and
        // dates, passing "D" where the other lot updates in this class pass "V".
        if (!cArti.trim().equals("***")) {
            gestorALMATRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0, cRecu, dCanAntes, dUndAntes, 0, "D", "R", oGeneral.getDeciCan(), "0");
        }
    }

    // Volcamos tabla de trabajo envases a trasenv.
    private void GrabarEnvases() {
        String cQuery;
        String cComm1;
        String cComm2;
        String cCommand;
        float dCanDEP;
        float dCanVTA;
        Cursor rdr1;

        try {
            // Rewrites the recarga's containers from TmpEnvase. Stock from the existing TrasEnv
            // rows is first reversed by passing columns 8 and 9 as previous quantities, and those
            // rows are deleted. Each TmpEnvase row is then inserted and its quantities applied as
            // new values.
            cQuery = "SELECT * from TrasEnv WHERE TrasEnv.fiTravNum = "
                    + String.format(Locale.getDefault(), "%d", piShRecarga);
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    dCanDEP = rdr1.getFloat(8);
                    dCanVTA = rdr1.getFloat(9);
                    if (dCanDEP != 0) {
                        gestorALMA.ActuAlmacen(rdr1.getString(1),
                                rdr1.getInt(2), pcShDos, dCanDEP, 0, "R", 0, 0, "V", "R", piDeciCan);
                    }
                    if (dCanVTA != 0) {
                        gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), pcShDos, dCanVTA, 0, "R", 0, 0,
                                "V", "R", piDeciCan);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // The recarga's TrasEnv rows are removed only after their stock has been reversed
            // above.
            gestorTRASENV.BorraLineas(piShRecarga);
            cQuery = "SELECT * FROM TmpEnvase";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cComm1 = "INSERT INTO TrasEnv(fiTravNum, fcTravArt, fiTravPres, fcTravDOS, "
                            + "fcTravDesc, fcTravSwDep, fdTravEnt, fdTravRec, fdTravDepo, "
                            + "fdTravVenta, fdTravPrecio) VALUES (";
                    // TmpEnvase columns follow the order of fxOrdenaRC's INSERT: 1 to 3 are code,
                    // presentation and description, 6 is the deposit switch, and 7 to 11 are
                    // entries, exchanged, deposit, sale and price.
                    cComm2 = String.format(Locale.getDefault(), "%d",piShRecarga) + ",'"
                            + rdr1.getString(1) + "',"
                            // Código
                            + rdr1.getInt(2) + ",'"
                            // Presentación
                            + pcShDos + "','"
                            // DOS
                            + rdr1.getString(3) + "','"
                            // Descripción
                            + rdr1.getString(6) + "',"
                            // Switch DEPOSITO
                            + MdShared.FloatToString(rdr1.getFloat(7), 2)
                            + ","
                            // Entradas
                            + MdShared.FloatToString(rdr1.getFloat(8), 2)
                            + ","
                            // Recibimos
                            + MdShared.FloatToString(rdr1.getFloat(9), 2)
                            + "," // Depósito
                            + MdShared.FloatToString(rdr1.getFloat(10), 2)
                            + "," // Venta
                            + MdShared.FloatToString(rdr1.getFloat(11), 2)
                            + ")"; // Precio
                    cCommand = cComm1 + cComm2;
                    db.execSQL(cCommand);
                    // New stock uses columns 9 and 10, the deposit and sale counts.
                    dCanDEP = rdr1.getFloat(9);
                    dCanVTA = rdr1.getFloat(10);
                    if (dCanDEP != 0) {
                        gestorALMA.ActuAlmacen(rdr1.getString(1),
                                rdr1.getInt(2), pcShDos, 0, 0, "R", dCanDEP, 0, "V", "R", piDeciCan);
                    }
                    if (dCanVTA != 0) {
                        gestorALMA.ActuAlmacen(rdr1.getString(1), rdr1.getInt(2), pcShDos, 0, 0, "R", dCanVTA, 0,
                                "V", "R", piDeciCan);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
            AvisoYN("ERROR (GrabarEnvases)", e.getMessage(), this.getActivity());
        }
    }

    /*
     * Acumula en TmpEnvase las entradas de envases de las líneas de la recarga
     */
    private void fxOrdenaRC() {
        String cQuery;
        Cursor c;
        String cxCod;
        int ixPrs;
        int ixEvd;
        float dCanEnv;
        float dxCan = 0;
        float dxCanUni = 0;

        // Pone a cero las entradas
        try {
            // Rebuilds the entry counts in TmpEnvase from the recarga's lines. Entries are zeroed
            // for every row with a code; then each of a line's six container slots adds the number
            // of containers its quantity needs, creating the TmpEnvase row on first use.
            cQuery = "UPDATE TmpEnvase SET fdEnvEnt = "
                    + MdShared.FloatToString(dxCan, 0)
                    + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(cQuery);
        } catch (Exception e) {
            Aviso("ERROR (fxOrdena(1))", e.getMessage());
        }
        try {
            cxCod = "";
            ixPrs = 0;
            cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, "
                    + "fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralCANAlm, fdTralEnvAlmCan, "
                    + "fcTralEnvBasCod, fiTralEnvBasPrs, fdTralCANBas, fdTralEnvBasCan, "
                    + "fcTralEnvLogCod, fiTralEnvLogPrs, fdTralCANLog, fdTralEnvLogCan, "
                    + "fcTralEnvComCod, fiTralEnvComPrs, fdTralCANCom, fdTralEnvComCan, "
                    + "fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralCANCsm, fdTralEnvCsmCan, "
                    + "fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesCan, fdTralEnvPesTar, fcTralTipArt "
                    + "FROM TrasLin WHERE TrasLin.fiTralNum = "
                    + String.format(Locale.getDefault(), "%d", piShRecarga);
            c = db.rawQuery(cQuery, null);
            if (c.moveToFirst()) {
                do {
                    // Each slot reads code, presentation, quantity and quantity per package from
                    // these columns: 5-8 storage, 9-12 base, 13-16 logistics, 17-20 purchase,
                    // 21-24 consumption (the units of column 3 when the article type in column 29
                    // is 2). Weight uses 25-27, with the line quantity in column 2 and the tare in
                    // column 28.
                    for (ixEvd = 1; ixEvd < 7; ixEvd++) {
                        switch (ixEvd) {
                            case 1: {
                                cxCod = c.getString(5);
                                ixPrs = c.getInt(6);
                                dxCan = c.getFloat(7);
                                dxCanUni = c.getFloat(8);
                                break;
                            }
                            case 2: {
                                cxCod = c.getString(9);
                                ixPrs = c.getInt(10);
                                dxCan = c.getFloat(11);
                                dxCanUni = c.getFloat(12);
                                break;
                            }
                            case 3: {
                                cxCod = c.getString(13);
                                ixPrs = c.getInt(14);
                                dxCan = c.getFloat(15);
                                dxCanUni = c.getFloat(16);
                                break;
                            }
                            case 4: {
                                cxCod = c.getString(17);
                                ixPrs = c.getInt(18);
                                dxCan = c.getFloat(19);
                                dxCanUni = c.getFloat(20);
                                break;
                            }
                            case 5: {
                                cxCod = c.getString(21);
                                ixPrs = c.getInt(22);
                                if (c.getString(29).trim().equals("2")) {
                                    dxCan = c.getInt(3);
                                } else {
                                    dxCan = c.getFloat(23);
                                }
                                dxCanUni = c.getFloat(24);
                                break;
                            }
                            case 6: {
                                cxCod = c.getString(25);
                                ixPrs = c.getInt(26);
                                dxCan = c.getFloat(2);
                                dxCanUni = c.getFloat(27);
                                break;
                            }
                        }
                        // Slots with an empty code or "-1" are skipped, and the container article
                        // must exist for the slot to count.
                        if (!cxCod.trim().equals("") && !cxCod.trim().equals("-1")) {
                            oArticulo = gestorART.leeArt(cxCod,
                                    String.format(Locale.getDefault(), "%03d", ixPrs), plCalMaxUV);
                            if (oArticulo != null) {

                                // Leemos de TmpEnvase por si ya existe
                                oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);
                                // A new row starts with its counts at 0, the article's
                                // description, VAT type, discount and deposit switch, a price of 0
                                // and the article's Fi value in fdEnvFianza and fdEnvFianCli. It
                                // is read back so later lines add to the same row.
                                if (oTmpEnv == null) {
                                    // Creamos el registro (línea)
                                    float dxPreci = 0;
                                    cQuery = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, "
                                            + "fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, "
                                            + "fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES ("
                                            + gestorTMPENV.siguienteID()
                                            + ", '"
                                            + cxCod
                                            + "',"
                                            + String.format(Locale.getDefault(), "%03d", ixPrs)
                                            + " ,'"
                                            + oArticulo.getDes()
                                            + "',' "
                                            + String.format(Locale.getDefault(), "%01d", oArticulo.getTiva())
                                            + "','"
                                            + oArticulo.getDtopp()
                                            + "','"
                                            + oArticulo.getSwD()
                                            + "',"
                                            + MdShared.FloatToString(0, 0)
                                            + ","
                                            + MdShared.FloatToString(0, 0)
                                            + ","
                                            + MdShared.FloatToString(0, 0)
                                            + "," // Depos
                                            + MdShared.FloatToString(0, 0)
                                            + "," // Venta
                                            // Precio
                                            + MdShared.FloatToString(dxPreci,
                                            oGeneral.getDeciPre())
                                            + ","
                                            + MdShared.FloatToString(oArticulo.getFi(), oGeneral.getDeciPre())
                                            + "," + MdShared.FloatToString(0, 0) + ","
                                            + MdShared.FloatToString(dxPreci, oGeneral.getDeciPre()) + ","
                                            + MdShared.FloatToString(oArticulo.getFi(), oGeneral.getDeciPre())
                                            + ")";
                                    db.execSQL(cQuery);
                                    oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);
                                }

                                // Ensayamos el paso a UC
                                if (dxCanUni == 0) {
                                    // A quantity per container of 0 is taken as 1, so the division
                                    // below is never by zero.
                                    dxCanUni = 1;
                                }
                                // The weight slot counts containers through fxEnvaPeso in mode "N"
                                // with the tare from column 28; the result comes back in piEnvNum.
                                if (ixEvd == 6) { // Calculo de peso
                                    fxEnvaPeso("N", c.getFloat(28), dxCanUni, dxCan, 0, 0);
                                    dCanEnv = piEnvNum;
                                } else {
                                    // Other slots divide quantity by quantity per container and
                                    // round away from zero: 25/12 = 2.08 gives 3, -25/12 gives -3,
                                    // and 24/12 stays 2.
                                    dCanEnv = TruncaENT(dxCan / dxCanUni);
                                    if ((dxCan / dxCanUni) != dCanEnv) {
                                        if ((dxCan / dxCanUni) > dCanEnv) {
                                            dCanEnv = dCanEnv + 1;
                                        } else {
                                            dCanEnv = dCanEnv - 1;
                                        }
                                    }
                                }
                                // ActuEntradas adds the count to the row's entries.
                                gestorTMPENV.ActuEntradas(cxCod, ixPrs, dCanEnv, oGeneral.getDeciCan());
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Aviso("ERROR (fxOrdena(2))", e.getMessage());
        }
    }

    // Revisa los envases.. las entradas = Arqueo
    // IMPORTE DIFERENCIA QUE PUEDA HABER
    private void fxOrdenaTRC() {
        String cQuery;
        Cursor rdr1;
        Boolean lAnula;
        float dEnvEnt;
        float dEnvRec;
        float dEnvDep;
        float dEnvVen;
        float dEnvPre;
        float dEnvFia;
        float dDife;
        float dImp;
        String cPrime;

        try {
            // Balances each TmpEnvase row so that entries equal exchanged plus deposit plus sale,
            // deletes rows that are zero in all four counts, and stores the money amount for
            // deposit and sale.
            dImp = 0;
            cQuery = "SELECT * from TmpEnvase";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    lAnula = false;
                    dImp = 0;
                    dEnvEnt = rdr1.getFloat(7);
                    dEnvRec = rdr1.getFloat(8);
                    dEnvDep = rdr1.getFloat(9);
                    dEnvVen = rdr1.getFloat(10);
                    dEnvPre = rdr1.getFloat(11);
                    dEnvFia = rdr1.getFloat(12);
                    // E.g. 10 entries with 3 exchanged and nothing else give a difference of 7.
                    dDife = dEnvEnt - (dEnvRec + dEnvDep + dEnvVen);
                    // Añadimos por defecto a lo que le falta
                    if (dDife != 0) {
                        // When General's Envases value is "2" but the row's deposit switch (column
                        // 6) is "0", the difference goes to sale instead. With 7 missing and the
                        // value "1", exchanged becomes 10.
                        cPrime = oGeneral.getEnvases(); // 1.- Recibidos 2.- Depositados 3.- Vta
                        if (cPrime.trim().equals("2")
                                &&
                                rdr1.getString(6).trim().equals("0")) {
                            cPrime = "3";
                        }
                        if (cPrime.trim().equals("1")) { // Cambio
                            dEnvRec = dEnvRec + dDife;
                        }
                        if (cPrime.trim().equals("2")) { // Depósito
                            dEnvDep = dEnvDep + dDife;
                        }
                        if (cPrime.trim().equals("3")) { // Venta
                            dEnvVen = dEnvVen + dDife;
                        }
                    }
                    // A row that is zero in all four counts is deleted and skipped by the update.
                    if (dEnvEnt == 0 && dEnvRec == 0 && dEnvDep == 0
                            && dEnvVen == 0) {
                        // Si todo en la línea es cero borramos...
                        cQuery = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = '"
                                + rdr1.getString(1)
                                + "'  AND TmpEnvase.fiEnvPres = "
                                + String.format(Locale.getDefault(), "%03d", rdr1.getInt(2));
                        db.execSQL(cQuery);
                        lAnula = true;
                    } else {
                        // A negative exchanged count is moved into entries, e.g. entries 5 and
                        // exchanged -2 become 7 and 0.
                        if (dEnvRec < 0) {
                            // Baja en cero y pone en entradas
                            dEnvEnt = dEnvEnt - dEnvRec;
                            dEnvRec = 0;
                        }
                        // Amount = sale × price + deposit × fianza, rounded to 2 decimals: 2 × 1.5
                        // + 3 × 0.4 = 4.2.
                        if (dEnvDep != 0 || dEnvVen != 0) {
                            // Importe de venta y depósito
                            dImp = MdShared.Redondea(((dEnvVen * dEnvPre) + (dEnvDep
                                    * dEnvFia)), 2);
                        }
                    }
                    // Values are formatted with two decimals in the default locale and commas are
                    // replaced by dots, so locales with a decimal comma still produce SQL numbers.
                    if (!lAnula) {
                        // Actualizamos
                        cQuery = "UPDATE TmpEnvase SET" + " fdEnvEnt = "
                                + String.format(Locale.getDefault(),"%.2f",dEnvEnt).replace(",",".")
                                + ", fdEnvCamb = " + String.format(Locale.getDefault(),"%.2f",dEnvRec).replace(",",".")
                                + ",fdEnvDepo = " + String.format(Locale.getDefault(),"%.2f",dEnvDep).replace(",",".")
                                + ",fdEnvVenta = " + String.format(Locale.getDefault(),"%.2f",dEnvVen).replace(",",".")
                                + ",fdEnvImpo = " + String.format(Locale.getDefault(),"%.2f",dImp).replace(",",".")
                                + ",fdEnvPreci = " + String.format(Locale.getDefault(),"%.2f",dEnvPre).replace(",",".")
                                + ",fdEnvFianza = " + String.format(Locale.getDefault(),"%.2f",dEnvFia).replace(",",".")
                                + " WHERE  TmpEnvase.fcEnvCod = '" + rdr1.getString(1)
                                + "' AND TmpEnvase.fiEnvPres = "
                                + String.format(Locale.getDefault(),"%03d", rdr1.getInt(2));
                        db.execSQL(cQuery);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        } catch (Exception e) {
            Aviso("ERROR (fxOrdenaT)", e.getMessage());
        }
    }

    // Calculo los envases por peso
    private void fxEnvaPeso(String cxPes, float dxTar1Env, float dxCan1Env,
                            float dxPeso, int ixNumEnv, float dxTara) {
        float xxCanTot;

        // Computes the container count and total tare for a weight and stores them in piEnvNum and
        // pdEnvTara. The ixNumEnv and dxTara parameters serve as working values, and they become
        // the result when no mode applies.
        xxCanTot = 0;
        // Mode "B": any positive weight needs at least one container. When the weight reaches one
        // container's tare, containers are added until count × (tare + content) reaches it, e.g.
        // weight 10, tare 1 and content 4 give 2 containers and tare 2. Below one tare, the tare
        // equals the weight.
        if (cxPes.trim().equals("B")) {
            ixNumEnv = 0;
            dxTara = 0;
            if (dxPeso > 0) {
                ixNumEnv = 1; // aunque sea menos de un envase pedido
                if (dxPeso >= dxTar1Env) {
                    xxCanTot = dxTar1Env + dxCan1Env;
                    do {
                        ixNumEnv++;
                    } while ((dxTar1Env + dxCan1Env) * ixNumEnv < dxPeso);
                    dxTara = ixNumEnv * dxTar1Env;
                } else {
                    dxTara = dxPeso;
                }
            }
        }
        // Mode "N": weight divided by content per container, rounded away from zero, e.g. 25 / 12
        // gives 3 containers. The tare is count × tare per container, e.g. 3 × 0.5 = 1.5. A
        // content of 0 or less leaves the passed values.
        if (cxPes.trim().equals("N")) {
            if (dxCan1Env > 0) {
                ixNumEnv = (int) TruncaENT(dxPeso / dxCan1Env);
                if ((dxPeso / dxCan1Env) != ixNumEnv) {
                    if ((dxPeso / dxCan1Env) > ixNumEnv) {
                        ixNumEnv = ixNumEnv + 1;
                    } else {
                        ixNumEnv = ixNumEnv - 1;
                    }
                }
                dxTara = ixNumEnv * dxTar1Env;
            }
        }
        piEnvNum =  ixNumEnv;
        pdEnvTara =  dxTara;
    }

    /**
     * Drops the fraction by casting to int, truncating toward zero: 2.9 gives 2 and -2.9 gives -2.
     * Values outside the int range become the nearest int limit.
     */
    public float TruncaENT(float decimal) {
        // Trunca la parte decimal sin redondear
        int x = (int) decimal;
        float dRes = x;
        return dRes;
    }

    // Ya hemos finalizado si por lo que sea hay lineas no preparadas por Trz le ofrecemos que termine de ensamblar
    private boolean TesteaSinPreparadas(int iRecarga) {
        Boolean lRes;
        Cursor c;
        // True when any line of the recarga has a trimmed preparation flag of "0"; the number is
        // concatenated into the query.
        String cQuery = "Select fcTralPreparada FROM TRASLIN " +
                " WHERE fiTralNum  = " + iRecarga + " AND  TRIM(fcTralPreparada) = '0'";
        c = db.rawQuery(cQuery, null);
        if (c.getCount() != 0){  // Filas devueltas
            lRes = true;
        }else {
            lRes = false;
        }
        c.close();
        return lRes;
    }

    // Parametriza...
    private void leeParametros() {
        // LinNoTRZRec (default false) and MaxUV (default true) are read from the parametros
        // preferences.
        SharedPreferences prefe = getActivity().getSharedPreferences(
                "parametros", Context.MODE_PRIVATE);
        plPreparaLin = prefe.getBoolean("LinNoTRZRec",false);
        plCalMaxUV = prefe.getBoolean("MaxUV",true);
    }

    private boolean ComprobarArt (String cCodigo, int iPrese) {
        // devolvemos true si ya existe y false si no.
        boolean lRes;
        Cursor c;
        String cQuery;
        // Returns true when the article and presentation already appear in the recarga and the
        // user declines to continue. The code is passed through MdShared.LPAD with length 15 and
        // bound. An existing row opens the blocking DialogoAvisoArt, and SI turns the result to
        // false so the caller continues.
        cCodigo = MdShared.LPAD(cCodigo, 15);
        cQuery = "SELECT * FROM TrasLin  where fiTralNum ="
                 + String.format(Locale.getDefault(),"%d",piShRecarga) + " AND fcTralArti = ?"
                 + " AND fiTralPress = " + iPrese;
        c = db.rawQuery(cQuery, new String[]{cCodigo});
        if (c.moveToFirst()) {
                lRes = true;
        }else{
                lRes = false;
        }
        c.close();
        if (lRes){
            DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
            if (plResul2){
                lRes = false;
            }else {
                lRes = true;
            }
        }
        return lRes;
    }

    // Dialogo aviso de articulo ya en documento
    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2,
                             boolean lYesNo) {
        TextView tvMensa;
        TextView tvMensa2;
        TextView tvTitu;
        LinearLayout lybtYN;
        LinearLayout lybtAcep;

        try {
            // Same blocking yes/no mechanism as DialogoAviso, but with its own dialog
            // customDialog2 and answer field plResul2; its buttons only record the answer.
            if (lYesNo) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog2 = new Dialog(getActivity(),
                    R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);
            // Establecemos el titulo
            tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            // Establecemos los mensajes
            tvMensa = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            tvMensa2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            // Cargamos los layout de los botones ACEPTAR y SI/NO
            lybtYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            lybtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);
            // Establecemos texto de los mensajes
            tvMensa.setText(cMensaje);
            // Mostramos los botones necesarios
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            // BOTON NO
            Button btNo = (Button) customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul2 = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });
            // BOTON SI
            Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul2 = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();

                }
            });
            // BOTON ACEPTAR
            Button btAceptar = (Button) customDialog2.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });
            if (customDialog2.isShowing()) {
                customDialog2.dismiss();
            }
            customDialog2.show();
            // The nested loop ends when SI or NO sends its message; Aceptar is hidden in this
            // mode.
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (RuntimeException e) {
                    customDialog2.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog2.dismiss();
        }
    }
}
