/*
 * Runs a survey screen for one customer. It reads its questions from the local PEPENCUESTA table
 * for the negotiation's segment, builds a yes/no spinner or a numeric field for each question, and
 * sends each answer to a web service. onCreate runs LoadFrm (preferences, database, general and
 * agent records) and then cargaPantalla, which builds the controls and, if the survey was already
 * answered, fills them from a second web-service read. Three parallel lists tie each question's
 * type, control and code together by index. Saving is chained one question at a time through the
 * save callback.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.WeService.WSGrabaEncuestaPep;
import welrozo.WeService.WSLeeRespuestasEncuestaPep;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.General;

/**
 * Encuesta PEP.
 * Carga preguntas desde PEPENCUESTA filtradas por el segmento de la negociación.
 * Grabado vía WS.
 */
public class FrmEncuestaPep extends Activity {

    /**
     * Opened by AbrirBD and shared by the gestores and the queries in cargaPantalla; closed by
     * Salida or onDestroy.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private Activity Actividad;
    /**
     * customDialog, handler and plResul belong to DialogoAviso: plResul holds the Yes/No choice of
     * the last blocking dialog and is read by the caller right after it returns.
     */
    private Dialog customDialog = null;
    private Handler handler = null;
    private boolean plResul;

    private GestorAgente  gestorAGE;
    private GestorCliente gestorCLI;
    private GestorGeneral gestorGEN;

    private General oGeneral;
    private Agente  oAgente;
    private Cliente oCliente;

    // Parámetros recibidos
    private String pcNombre;
    private int    piRutaMov;
    private String pcCodCli;
    private int    piDE;
    private String pcNomF;
    private String pcNomC;

    // Datos negociación
    private String pcSegmento;
    private String pcCanal;
    /**
     * Company and branch, sent unchanged to both the read and the save web service calls.
     */
    private int    piEmp;
    private int    piDel;

    // Estado
    private String pcMensaERR;
    /**
     * Both are filled by leeParametros; pcShURL is the endpoint passed to every web-service call.
     */
    private String pcShLicencia;
    private String pcShURL;
    /**
     * Reset to 0 by GrabaEncuesta; the save chain itself advances through the callback's own
     * index.
     */
    private int piPregActual = 0;
    /**
     * When true, cargaPantalla asks the web service for earlier answers once the controls exist.
     */
    private boolean plYaContestada = false;

    // Listas dinámicas de controles respuesta
    private ArrayList<String>   listaTipos;      // "1" o "2" por pregunta
    /**
     * Index i in listaTipos, listaControles and listaCodigos always refers to the same question,
     * in display order. Every lookup by index relies on the three lists staying aligned.
     */
    private ArrayList<View>     listaControles;  // Spinner o EditText por pregunta
    private ArrayList<String>   listaCodigos;    // fcPepEncCod por pregunta

    // Vistas
    private LinearLayout lyPreguntas;
    private TextView     tvTitulo;
    private TextView     txtCod;
    private TextView     txtDE;
    private TextView     txtNomF;
    private TextView     txtNomC;
    private Button       btnCancelar;
    private Button       btnOK;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_encuesta_pep);

        // The extras must be present; getExtras() returning null would make the first getString
        // throw.
        Bundle bundle = this.getIntent().getExtras();
        Actividad = this;

        pcNombre    = bundle.getString("Nombre");
        piRutaMov   = bundle.getInt("Ruta");
        pcCodCli    = bundle.getString("Cliente");
        piDE        = bundle.getInt("DE");
        pcNomF      = bundle.getString("NomF");
        pcNomC      = bundle.getString("NomC");
        pcSegmento  = bundle.getString("Segmento");
        pcCanal     = bundle.getString("Canal");
        piEmp       = bundle.getInt("piEmpresa");
        piDel       = bundle.getInt("piDelegacion");
        plYaContestada = bundle.getBoolean("YaContestada", false);

        setTitle("Encuestas");

        lyPreguntas  = (LinearLayout) findViewById(R.id.lyPreguntas);
        tvTitulo     = (TextView)     findViewById(R.id.tvTitulo);
        txtCod       = (TextView)     findViewById(R.id.textView1);
        txtDE        = (TextView)     findViewById(R.id.textView4);
        txtNomF      = (TextView)     findViewById(R.id.textView5);
        txtNomC      = (TextView)     findViewById(R.id.textView6);
        btnCancelar  = (Button)       findViewById(R.id.btnCancelar);
        btnOK        = (Button)       findViewById(R.id.btnOK);

        // Hides the keyboard so the screen does not open with the keyboard shown.
        OcultaTeclado();

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Si hay respuestas rellenas, debe confirmar salida para no grabar
                if (hayRespuestasRellenas()) {
                    DialogoAviso("Encuestas", "", "¿Desea salir de la encuesta sin grabar?", true);
                } else {
                    plResul = true; // Salir directamente
                }
                if (plResul) Salida();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is sent unless every question passes validation.
                if (TestEncuesta()) GrabaEncuesta();
            }
        });

        // When loading fails, the dialog blocks until answered. Yes closes the screen, and No
        // leaves it open with no questions built.
        if (!LoadFrm()) {
            DialogoAviso(this.pcMensaERR, "", "Abandonamos ventana de encuestas", true);
            if (plResul) Salida();
        } else {
            try {
                cargaPantalla();
            } catch (Exception e) {
                pcMensaERR = "Error al cargar vista de encuestas";
                Aviso(pcMensaERR);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState); }

    @Override
    protected void onDestroy() {
        // Salida may already have closed the connection, so isOpen is checked first.
        if (db != null && db.isOpen()) db.close();
        super.onDestroy();
    }

    // ─── Carga ────────────────────────────────────────────────────────────────

    private boolean LoadFrm() {
        try {
            leeParametros();
            // The order matters: gestores need db, and CargaAgente needs the oGeneral loaded just
            // before. The first failing step sets pcMensaERR for onCreate.
            if (!AbrirBD()) { pcMensaERR = "Error al abrir la base de datos"; return false; }
            CargaGestores();
            if (!CargaGenerales()) { pcMensaERR = "Error al cargar generales"; return false; }
            if (!CargaAgente())    { pcMensaERR = "Error al cargar agente";    return false; }
            return true;
        } catch (Exception e) {
            pcMensaERR = "Error en LoadFrm: " + e.getMessage();
            return false;
        }
    }

    private void cargaPantalla() {
        // Datos cliente/negociación
        txtCod.setText(pcCodCli != null ? pcCodCli.trim() : "");
        // Pads the number to three digits, for example 7 becomes "007".
        txtDE.setText(String.format(Locale.getDefault(), "%03d", piDE));

        // Si NomF / NomC vienen vacíos, leerlos de la tabla Clientes
        if ((pcNomF == null || pcNomF.trim().isEmpty()) && pcCodCli != null) {
            try {
                Cursor crCli = db.rawQuery(
                        "SELECT fcCliNomFis, fcCliNomCom FROM Clientes WHERE fcCliCod = ?",
                        new String[]{pcCodCli});
                if (crCli.moveToFirst()) {
                    pcNomF = crCli.getString(0);
                    pcNomC = crCli.getString(1);
                }
                crCli.close();
            } catch (Exception e) { /* ignorar */ }
        }
        txtNomF.setText(pcNomF != null ? pcNomF : "");
        txtNomC.setText(pcNomC != null ? pcNomC : "");

        // Cargar preguntas del segmento
        listaTipos     = new ArrayList<>();
        listaControles = new ArrayList<>();
        listaCodigos   = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Matches the trimmed segment column against the trimmed segment passed in, and orders
            // by fiPepEnc_Ind so the display order, list order and numbering all follow that
            // index.
            String query = "SELECT fcPepEncCod, fcPepEncTit, fcPepEncTip "
                    + "FROM PEPENCUESTA "
                    + "WHERE TRIM(fcPepEncSeg) = ? "
                    + "ORDER BY fiPepEnc_Ind ASC";

            cursor = db.rawQuery(query, new String[]{pcSegmento != null ? pcSegmento.trim() : ""});
            if (cursor.moveToFirst()) {
                // Opciones Si/No con una primera opción sin respuesta
                final ArrayList<String> opcionesSiNo = new ArrayList<>();
                opcionesSiNo.add("Seleccionar...");
                opcionesSiNo.add("SI");
                opcionesSiNo.add("NO");

                int iPreg = 0;
                do {
                    String fcCod   = cursor.getString(cursor.getColumnIndex("fcPepEncCod"));
                    String fcTit   = cursor.getString(cursor.getColumnIndex("fcPepEncTit"));
                    String fcTip   = cursor.getString(cursor.getColumnIndex("fcPepEncTip"));
                    // A null type falls back to "1", the yes/no spinner, and any value other than
                    // "2" also gets a spinner.
                    if (fcTip == null) fcTip = "1";
                    // Numbers shown to the user start at 1, so the question at list index i is
                    // shown as i + 1, matching the messages from TestEncuesta.
                    iPreg++;

                    // Contenedor de pregunta
                    LinearLayout lyPreg = new LinearLayout(this);
                    LinearLayout.LayoutParams lpPreg = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lpPreg.setMargins(0, 18, 0, 0);
                    lyPreg.setLayoutParams(lpPreg);
                    lyPreg.setOrientation(LinearLayout.VERTICAL);
                    lyPreg.setPadding(12, 12, 12, 16);

                    // Texto de la pregunta (buen tamaño y espaciado)
                    TextView tvPreg = new TextView(this);
                    LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lpTv.setMargins(8, 0, 8, 10);
                    tvPreg.setLayoutParams(lpTv);
                    tvPreg.setText(iPreg + ". " + (fcTit != null ? fcTit : ""));
                    tvPreg.setTextSize(20);
                    tvPreg.setTextColor(getResources().getColor(R.color.black));
                    tvPreg.setTypeface(null, android.graphics.Typeface.BOLD);
                    lyPreg.addView(tvPreg);

                    // Control de respuesta según tipo
                    if ("2".equals(fcTip.trim())) {
                        // Numérico
                        EditText et = new EditText(this);
                        LinearLayout.LayoutParams lpEt = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int)(48 * getResources().getDisplayMetrics().density));
                        lpEt.setMargins(8, 4, 8, 4);
                        et.setLayoutParams(lpEt);
                        // The number keyboard with decimal allowed. Nothing else checks the
                        // format, so any non-empty text passes TestEncuesta.
                        et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        et.setHint("Introducir número...");
                        et.setTextSize(18);
                        et.setPadding(16, 8, 16, 8);
                        et.setBackgroundResource(android.R.drawable.edit_text);
                        et.setTag("et_" + iPreg);
                        lyPreg.addView(et);
                        listaTipos.add("2");
                        listaControles.add(et);
                    } else {
                        // Si/No
                        Spinner sp = new Spinner(this);
                        LinearLayout.LayoutParams lpSp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int)(48 * getResources().getDisplayMetrics().density));
                        lpSp.setMargins(8, 4, 8, 4);
                        sp.setLayoutParams(lpSp);
                        sp.setBackgroundResource(R.drawable.spinnerselector);
                        sp.setTag("sp_" + iPreg);

                        ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, opcionesSiNo);
                        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp.setAdapter(adap);
                        // Starting on the placeholder means a spinner does not count as answered
                        // until the user picks SI or NO.
                        sp.setSelection(0);

                        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // La selección se lee directamente del spinner al grabar
                            }
                            @Override public void onNothingSelected(AdapterView<?> parent) {}
                        });
                        lyPreg.addView(sp);
                        listaTipos.add("1");
                        listaControles.add(sp);
                    }

                    // Código de pregunta guardado
                    listaCodigos.add(fcCod);

                    lyPreguntas.addView(lyPreg);

                } while (cursor.moveToNext());
            } else {
                // With no rows the lists stay empty, so OK later fails with the "no questions"
                // message.
                Aviso("No se han encontrado preguntas para esta encuesta.");
            }
        } catch (Exception e) {
            Aviso("Error al cargar preguntas: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        // Si ya están contestadas, cargar respuestas anteriores en los controles
        if (plYaContestada) {
            // Must run after the controls are built, because the callback finds controls by their
            // index in listaCodigos.
            cargaRespuestas();
        }
    }

    /** Carga respuestas previas desde WS y las muestra en los controles. */
    private void cargaRespuestas() {
        // The customer code is sent untrimmed while canal and segmento are trimmed, and a null
        // value becomes "".
        WSLeeRespuestasEncuestaPep ws = new WSLeeRespuestasEncuestaPep(pcShURL, this,
                piEmp, piDel,
                pcCanal != null ? pcCanal.trim() : "",
                pcSegmento != null ? pcSegmento.trim() : "",
                pcCodCli != null ? pcCodCli : "",
                piDE);
        ws.respuestaWS = new WSLeeRespuestasEncuestaPep.AsyncResponse() {
            @Override public void FinalCorrectoLeeRespuestasEncuestaPep(String pcRespuestas) {
                // "VACIO", an empty string or null means no earlier answers, and the controls keep
                // their defaults.
                if (pcRespuestas == null || pcRespuestas.equals("VACIO") || pcRespuestas.isEmpty()) return;
                Log.d("ENCUESTA", "pcRespuestas=|" + pcRespuestas + "|");
                // Parsear "COD1|Resp1#COD2|Resp2#..."
                String[] pares = pcRespuestas.split("#");
                for (String par : pares) {
                    String[] partes = par.split("\\|");
                    // Java split drops trailing empty strings, so a pair like "A1|" yields one
                    // part and is skipped.
                    if (partes.length < 2) continue;
                    String cCod  = partes[0].trim();
                    String cResp = partes[1].trim();
                    // Diagnóstico: índice del código sin recortar
                    Log.d("ENCUESTA", "par=|" + par + "| cCod=|" + cCod + "| iIdx=" + listaCodigos.indexOf(cCod));
                    // Codes are compared after trimming both sides, so padding in the table or in
                    // the response still matches.
                    int iIdx = -1;
                    for (int j = 0; j < listaCodigos.size(); j++) {
                        if (listaCodigos.get(j).trim().equals(cCod)) { iIdx = j; break; }
                    }
                    // Codes that are not in this segment's question list are ignored.
                    if (iIdx < 0) continue;
                    String cTipo = listaTipos.get(iIdx);
                    View ctrl    = listaControles.get(iIdx);
                    if ("2".equals(cTipo)) {
                        ((EditText) ctrl).setText(cResp);
                    } else {
                        Spinner sp = (Spinner) ctrl;
                        // Matches the answer text against the adapter items. An answer other than
                        // SI or NO leaves the spinner on the placeholder.
                        for (int i = 0; i < sp.getCount(); i++) {
                            if (sp.getItemAtPosition(i).toString().trim().equals(cResp)) {
                                sp.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }
            @Override public void FinalErrorLeeRespuestasEncuestaPep(String cMensaje) {
                Aviso("Error al cargar respuestas: " + cMensaje);
            }
        };
        // The callback is assigned before execute so that it is set by the time a result arrives.
        ws.execute();
    }

    // ─── Validación ──────────────────────────────────────────────────────────

    /** Devuelve true si todas las preguntas tienen respuesta válida. */
    private boolean TestEncuesta() {
        // Stops at the first unanswered question, shows its 1-based number, and for numeric fields
        // also moves focus to that field.
        if (listaTipos == null || listaTipos.isEmpty()) {
            Aviso("No hay preguntas en la encuesta.");
            return false;
        }
        for (int i = 0; i < listaTipos.size(); i++) {
            String tipo = listaTipos.get(i);
            View   ctrl = listaControles.get(i);
            if ("2".equals(tipo)) {
                EditText et = (EditText) ctrl;
                String val = et.getText().toString().trim();
                if (val.isEmpty()) {
                    Aviso("La pregunta " + (i + 1) + " requiere un número.");
                    et.requestFocus();
                    return false;
                }
            } else {
                Spinner sp = (Spinner) ctrl;
                // A null selection is treated like the placeholder.
                String val = sp.getSelectedItem() != null ? sp.getSelectedItem().toString() : "";
                if (val.isEmpty() || val.equals("Seleccionar...")) {
                    Aviso("La pregunta " + (i + 1) + " requiere respuesta (Si/No).");
                    return false;
                }
            }
        }
        return true;
    }

    /** Devuelve true si al menos una pregunta tiene respuesta rellena. */
    private boolean hayRespuestasRellenas() {
        // Null means the screen was never built, for example when LoadFrm failed, so there is
        // nothing to lose on exit.
        if (listaTipos == null) return false;
        for (int i = 0; i < listaTipos.size(); i++) {
            String tipo = listaTipos.get(i);
            View   ctrl = listaControles.get(i);
            if ("2".equals(tipo)) {
                if (!((EditText) ctrl).getText().toString().trim().isEmpty()) return true;
            } else {
                String val = ((Spinner) ctrl).getSelectedItem() != null
                        ? ((Spinner) ctrl).getSelectedItem().toString() : "";
                if (!val.isEmpty() && !val.equals("Seleccionar...")) return true;
            }
        }
        return false;
    }

    // ─── Grabación ───────────────────────────────────────────────────────────

    protected void GrabaEncuesta() {
        piPregActual = 0;
        // Starts the chain at the first question; GrabaPregunta calls itself from the success
        // callback for the next index.
        GrabaPregunta(piPregActual);
    }

    private void GrabaPregunta(final int iIdx) {
        // Reached after the last successful save, for example index 3 when there are 3 questions.
        // The closing dialog cannot be dismissed, and its button closes the screen.
        if (iIdx >= listaTipos.size()) {
            // Todas grabadas
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Teradroid (Norvale-" + pcShLicencia + ")");
            builder.setMessage("Encuesta grabada correctamente.");
            builder.setCancelable(false);
            builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Salida();
                }
            });
            builder.create().show();
            return;
        }

        String pcTipo      = listaTipos.get(iIdx);
        View   ctrl        = listaControles.get(iIdx);
        String pcCodigo    = listaCodigos.get(iIdx);
        // The answer sent is the trimmed text for numeric questions and the raw spinner item ("SI"
        // or "NO") for the others.
        String pcRespuesta = "";
        if ("2".equals(pcTipo)) {
            pcRespuesta = ((EditText) ctrl).getText().toString().trim();
        } else {
            Object sel = ((Spinner) ctrl).getSelectedItem();
            pcRespuesta = sel != null ? sel.toString() : "";
        }

        WSGrabaEncuestaPep ws;
        // The question code and type travel with each answer, so each call saves one answer on its
        // own.
        ws = new WSGrabaEncuestaPep(pcShURL, this,
                piEmp, piDel, pcCodigo,
                pcCanal != null ? pcCanal.trim() : "",
                pcSegmento != null ? pcSegmento.trim() : "",
                pcCodCli != null ? pcCodCli : "",
                piDE, pcTipo, pcRespuesta);
        ws.respuestaWS = new WSGrabaEncuestaPep.AsyncResponse() {
            @Override public void FinalCorrectoGrabaEncuestaPep(String pcResp) {
                // Pasar a la siguiente pregunta
                GrabaPregunta(iIdx + 1);
                // Static flag on FrmVentas marking that survey answers have been saved.
                FrmVentas.plExistePep = true;
            }
            @Override public void FinalErrorGrabaEncuestaPep(String cMensaje) {
                // An error ends the chain here. Answers already sent are not rolled back, and
                // pressing OK again restarts from the first question.
                Aviso("Error al grabar pregunta " + (iIdx + 1) + ": " + cMensaje);
            }
        };
        ws.execute();
    }

    // ─── Daos ────────────────────────────────────────────────────────────────

    private void CargaGestores() {
        // All three gestores share the one connection opened in AbrirBD.
        gestorGEN = new GestorGeneral   (db);
        gestorAGE = new GestorAgente    (db);
        gestorCLI = new GestorCliente   (db);
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return oGeneral != null;
        } catch (Exception e) { return false; }
    }

    private boolean CargaAgente() {
        try {
            // Needs oGeneral from CargaGenerales. If it is null, the exception is caught and
            // reported as an agent-loading failure.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        } catch (Exception e) { return false; }
    }

    // ─── BBDD ────────────────────────────────────────────────────────────────

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            // Shows the error as a toast and returns false so LoadFrm can report it.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }

    // ─── Salida ──────────────────────────────────────────────────────────────

    private void Salida() {
        // Closes the shared connection before finishing; onDestroy then sees it closed and skips
        // its own close.
        if (db != null) db.close();
        finish();
    }

    private void OcultaTeclado() {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from opening on its own, and the next
        // lines hide it if a focused view already opened it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if (cur_focus != null) imm.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }

    // ─── Diálogos ────────────────────────────────────────────────────────────

    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        if (lYesNo) {
            // This handler's only job is to throw, which breaks out of the nested Looper.loop
            // started at the end of this method.
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) { throw new RuntimeException(); }
            });
        }
        // Non-cancellable and without a title bar, so only the Yes or No buttons can close it. The
        // Yes/No row is always shown and the Accept row always hidden.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        ((TextView) customDialog.findViewById(R.id.tvTitulo)).setText(cTitu);
        ((TextView) customDialog.findViewById(R.id.tvMsj1)).setText(cMensaje);
        ((TextView) customDialog.findViewById(R.id.tvMsj2)).setText(cMensaje2);
        LinearLayout lybtYN   = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);
        customDialog.findViewById(R.id.btNo).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                plResul = false;
                // Records the choice, then posts a message whose handling throws inside the nested
                // loop, returning control to the waiting caller.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.findViewById(R.id.btSi).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.show();
        // Runs a nested message loop on the calling thread so that this method does not return
        // until a button is pressed. The exception thrown by the handler is caught here and ends
        // the loop.
        if (lYesNo) { try { Looper.loop(); } catch (RuntimeException e2) {} }
    }

    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-blocking: the caller continues at once while the message stays on screen until it is
        // accepted.
        builder.setTitle("Teradroid (Norvale-" + pcShLicencia + ")");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { dialog.cancel(); dialog.dismiss(); }
        });
        builder.create().show();
    }

    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        // Counts the rows the query returns rather than reading a value. A query returning 5 rows
        // gives 5, and an exception while stepping through the rows gives -1.
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) { do { iNum++; } while (cursor.moveToNext()); }
            cursor.close();
            return iNum;
        } catch (Exception e) { cursor.close(); return -1; }
    }
}
