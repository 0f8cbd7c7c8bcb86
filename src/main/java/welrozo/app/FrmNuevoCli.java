/*
 * Screen for creating or editing a prospective customer. It fills its drop-down lists from local
 * SQLite tables, normalises and checks the tax identifier, and then either writes the record to
 * the NUEVOCLI table with an audit entry, or creates it through a SOAP web service and stores the
 * customer that service returns in the local customer table. Data arrives as intent extras, or
 * from the search screen, in the pcFR* fields, and CargaDatos copies them into the form. On save,
 * GrabarCliente validates and writes, Grabar copies the form back into the pcFR* fields, and
 * Salida returns them as the activity result. The database must be opened and the spinners loaded
 * before CargaDatos runs, because it selects list positions by code. Yes/no questions block inside
 * a nested message loop and report the answer through the shared plResul flag.
 */
package welrozo.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.WeService.WSAltaCliente;
import welrozo.WeService.WSEnvioCliente;
import welrozo.adapters.IncilinAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorNuevoCli;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.ClienteNuevo;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.OrdRutas;
import welrozo.uti.DialogoAcotaCata;
import welrozo.uti.ServicioGPS2;

/**
 * Activity that also receives the callbacks of the two online tasks. WSAltaCliente reports
 * creation through FinalCorrectoAltaCli or FinalErrorAltaCli, and WSEnvioCliente reports the
 * download of the created customer through FinalCorrectoRecibeCli or FinalErrorRecibeCli.
 */
public class FrmNuevoCli extends Activity implements WSAltaCliente.AsyncResponse ,WSEnvioCliente.AsyncResponse{

    /**
     * Holds this activity so anonymous listeners and intents can use it as their Context without
     * the outer-class qualifier.
     */
    public Activity Actividad;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCLI;
    private GestorNuevoCli gestorNueCli;
    private GestorOrdRutas gestorOrdRut;
    private GestorGeneral gestorGEN;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    /**
     * Single writable connection opened by AbrirBD. Every gestor built in CargaGestores shares it.
     * Salida closes it, and onDestroy closes it too if it is still open.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    private Combo oCombo;
    private OrdRutas oOrdRutas;
    private EditText etNomF;
    private EditText etCom;
    private EditText etTac;
    private EditText etDir;
    private EditText etPob;
    private EditText etCodpo;
    private EditText etProv;
    private EditText etlat;
    private EditText etlong;
    private TextView lblRut;
    private TextView lblEstab;
    private TextView lbllat;
    private TextView lbllon;
    private EditText etTlf;
    private EditText etCif;
    private EditText etNum;
    private EditText etEmail;
    private CheckBox chkDetall;
    private Button btOk;
    private Button btCancelar;
    private Button btnDatos;
    private Spinner spTipDoc;
    private Spinner spTar;
    Spinner spReg;
    Spinner spRut;
    Spinner spMotivo;
    private Spinner spFormaPago;

    private ImageButton btLupa;
    private LinearLayout lyDiaVisita;

    Spinner spSiglas,spEstab,spFrecu;
    private CheckBox chKL;
    private CheckBox chKM;
    private CheckBox chKX;
    private CheckBox chKJ;
    private CheckBox chKV;
    private CheckBox chKS;
    private CheckBox chKD;

    private EditText etHoraMAper;
    private EditText etMinMAper;

    private EditText etHoraMCier;
    private EditText etMinMCier;

    private EditText etHoraTAper;
    private EditText etMinTAper;

    private EditText etHoraTCier;
    private EditText etMinTCier;

    private Button btnWS;

    private final String[] pcTipDoc={ "Factura", "Alb.Semanal", "Alb.Quincenal","Alb.Mensual"};
    private final ArrayList<String> ArrTipDoc=new ArrayList<String>();
    private final String[] pcTar={"1","2","3","4","5","6"};
    private final ArrayList<String> ArrTar=new ArrayList<String>();
    private final ArrayList<Combo> arrReg=new ArrayList<Combo>();
    private final ArrayList<Combo> arrRut=new ArrayList<Combo>();
    private final ArrayList<Combo> arrEstab=new ArrayList<Combo>();
    private final ArrayList<Combo> arrSiglas=new ArrayList<Combo>();
    private final String[] pcFrecu={"Semanal", "Quin.Im", "Quin.Par", "Mens(1)", "Mens(2)", "Mens(3)", "Mens(4)", "TriS(1)", "TriS(2)", "TriS(3)"};
    private final ArrayList<String> ArrFrecu=new ArrayList<String>();
    private final ArrayList<Combo> arrMotivo=new ArrayList<Combo>();

    private IncilinAdapter adapReg;
    private IncilinAdapter adapRut;
    private IncilinAdapter adapSiglas;
    private IncilinAdapter adapEstab;
    private IncilinAdapter adapMotivo;
    private ArrayAdapter<String> TarAdapter;
    private ArrayAdapter<String> TipDocAdapter;
    private ArrayAdapter<String> FrecuAdapter;

    private ProgressDialog progress;
    private ProgressDialog progress2;
    private ProgressDialog progressCliOnline;

    private ImageButton btGPSNEW;
    private Button btGPS;

    /**
     * Coordinates handed in by the caller and handed back in the result intent. Grabar copies the
     * working pair pdLatitudNEW/pdLongitudNEW into them just before the result is built.
     */
    public double pdFRLatitudNEW=0;
    public double pdFRLongitudNEW=0;

    private String pcShLicencia;
    private String pcWSAgente;
    private String pcShEmisor;
    private String pcShURL;
    private String pcFRnomfis;
    private String pcFRnomcom;
    private String pcFRtacto;
    private String pcFRdirecc;
    private String pcFRpobla;
    private String pcFRcodpo;
    private String pcFRprovi;
    private String pcFRcif;
    private String pcFRTlf;
    private int piFRregi;
    private int piFRtari;
    private int piFRtipofac;
    private int piFRruta;
    /**
     * Seven-character visit-day mask, one character per weekday from Monday to Sunday, where "1"
     * means a visit day; it is empty when the route configuration does not use visit days.
     */
    private String pcFRdias;
    /**
     * Frequency stored in its short code form (e.g. "Qui(P)"), not as the spinner label (e.g.
     * "Quin.Par"). CargaDatos, Grabar and GrabarCliente each translate between the two forms.
     */
    private String pcFRfrecu;
    private int piFRestab;
    private String pcFRsigla;
    private String pcFRemail;
    private String pcFRnum;
    private String pcFRMotivo;
    private String pcFRMAper;
    private String pcFRMCier;
    private String pcFRTAper;
    private String pcFRTCier;
    /**
     * Code and DE of an existing customer whose record this new one replaces. They are filled when
     * motive "997" loads that customer and are cleared when any other motive is chosen.
     */
    private String pcFRCodBaja="";
    private int piFRDeBaja=0;
    private String pcFRCheck;
    private int piFRAgen;
    private int piFRFormaPago;
    private String pcFRCod;
    private int piFRDe;
    /**
     * Order reference of the record being edited. It is set only by onActivityResult. A non-empty
     * value makes GrabarCliente write a new row and update the old one, instead of updating in
     * place.
     */
    private String pcFRPedido="";

    private int piPosSiglas;
    /**
     * fiNCli_Ind key of the NUEVOCLI row being edited. After a save it holds the index that was
     * written, and that index is returned to the caller.
     */
    private int piFRIndice;
    /**
     * Chooses the result in Salida: true returns all form values with RESULT_OK, false returns
     * RESULT_CANCELED.
     */
    private boolean plSwFR;
    /**
     * Read from the "sdGPS" preference. When false, no location service is created, so
     * ObtenerDireccion does nothing and audits go to the table without GPS columns.
     */
    private boolean plshServicioGPS=true;

    /**
     * Read from the "tieneWS" preference. It gates both the CIF-check button and the
     * online-creation path of the OK button.
     */
    private boolean plTieneWS;
    private String pcCliEnvio;
    /**
     * True when character index 2 of the general function string is "1" and customer selection
     * mode is "3". CargaSpRut then lists routes from RUTASWW instead of RUTAS.
     */
    private boolean plVisDiaria;

    private Dialog customDialog=null;
    private Handler handler=null;

    boolean plYaDialog=false;
    /**
     * Set by fxCif when a calculation ends without error. The CIF focus and key listeners then
     * skip the next recalculation. Gaining focus, or leaving the field empty, clears it again.
     */
    private boolean lYaCalculado;
    /**
     * Answer of the last yes/no DialogoAviso: true for Yes, false for No. Callers read it right
     * after DialogoAviso returns from its blocking loop.
     */
    boolean plResul;
    boolean plINI=true;
    /**
     * Error flag shared by both SOAP tasks. It is set in doInBackground and read and cleared in
     * onPostExecute.
     */
    boolean plErrWS;
    public double pdLatitudNEW=0;
    public double pdLongitudNEW=0;
    public ServicioGPS2 ServGPS;
    public DialogoAcotaCata.Acotaciones myListener;

    private int piSiModifi=0; // piSiModifi = 0 es un alta nueva; piSiModifi = 1 modificación
    /**
     * Stays 0 until the initial data has been placed in the form. The opening-hours text watchers
     * only reveal the OK button once it is 1.
     */
    private int piFoco=0;

    /**
     * Recomputed only when selection mode is "3". In every other mode it keeps its value, which
     * starts as true, so the visit-day check in GrabarCliente passes.
     */
    private boolean plDiasVisita = true;

    private final ArrayList<Combo> arrForpa=new ArrayList<Combo>();
    private IncilinAdapter adapForpa;

    /**
     * Motive code selected before the current one. The motive listener uses it to spot a change
     * away from "997" and clear the fields that BuscarCliente had filled.
     */
    private String piMotiAnte="";

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    private  String []permissions={Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION};
    private boolean plPermiso=true;

    // WebService para comprobar si el cif ya existe...
    SoapObject request = null;
    /**
     * SOAP envelope and transport shared by both CIF-check tasks. CIFWebService starts
     * pWSCifExiTera only from its onPostExecute, after its own doInBackground has finished, so the
     * two tasks never use these fields at the same time.
     */
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport=null;
    /**
     * Set when the first SOAP response body is a fault. CIFWebService.onPreExecute clears it
     * before each check.
     */
    private boolean plTiempo;

    /**
     * Code, CIF and name returned by the second check (pWSCifExiTera). They are trimmed, and shown
     * only when the code is neither empty nor "no existe".
     */
    private String pcTeraCod;
    private String pcTeraCif;
    private String pcTeraNom;
    /**
     * Message, CIF and name returned by the first check (CIFWebService).
     * pWSCifExiTera.onPostExecute reads them to build the combined notice.
     */
    private String pcAeatMensaje;
    private String pcAeatNombre;
    private String pcAeatCif;

    private String pcErrWS;

    /**
     * Code and fiscal name of the record that ExisteCif found with the same CIF. GrabarCliente
     * shows them in the duplicate warning and then clears them.
     */
    private String pcCodExist;
    private String pcNomExis;

    boolean plErrorDgExiWS=false;
    /**
     * Reverse-geocoding response written by Hilo on its background thread and read by
     * getCityAddress in onPostExecute on the UI thread.
     */
    JSONObject jsonObject;

    /**
     * Result of an online creation. Salida returns these two values in place of the form fields
     * when plAltaOnline is true.
     */
    private String pcCodAltaOnli="";
    private boolean plAltaOnline=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_nuevocli);
        setTitle("Nuevo cliente");
        Actividad =this;

        // The caller must supply extras: every value below is read from this bundle, and a missing
        // int key falls back to its default (tariff 1, all others 0).
        Bundle data = getIntent().getExtras();
        pcFRnomfis=data.getString("nomf"); pcFRnomcom=data.getString("nomc");
        pcFRtacto=data.getString("tact"); pcFRdirecc=data.getString("dirr");
        pcFRpobla=data.getString("pobl"); pcFRcodpo=data.getString("codpo");
        pcFRprovi=data.getString("prov"); pcFRcif=data.getString("ciff");
        pcFRTlf=data.getString("telf"); piFRregi=data.getInt("regi",0);
        piFRtari=data.getInt("tari",1); piFRtipofac=data.getInt("tifa",0);
        piFRruta=data.getInt("ruta",0); pcFRdias=data.getString("dias");
        pcFRfrecu=data.getString("frecu");  piFRestab=data.getInt("estab",0);
        pcFRsigla=data.getString("sigla"); pcFRemail=data.getString("email"); pcFRnum=data.getString("num");
        // The coordinates arrive as floats and are widened to double. The working pair starts
        // equal to them, so a save without a new GPS reading keeps the caller's position.
        pdFRLatitudNEW=data.getFloat("latitud");  pdFRLongitudNEW=data.getFloat("longitud"); pcFRMotivo=data.getString("motivo");
        pdLatitudNEW=pdFRLatitudNEW; pdLongitudNEW=pdFRLongitudNEW;
        pcFRMAper=data.getString("maper");  pcFRMCier=data.getString("mcier");
        pcFRTAper=data.getString("taper");  pcFRTCier=data.getString("tcier");
        piFRIndice=data.getInt("indice",0);
        pcFRCodBaja=data.getString("codigoBaja");
        piFRDeBaja=data.getInt("deBaja");
        pcFRCod=data.getString("codigo");
        piFRDe=data.getInt("de");

        pcFRCheck=data.getString("check");
        piFRAgen=data.getInt("agente");
        piFRFormaPago=data.getInt("formapago");

        // The map button is bound to the btGPSOLD view. It stays disabled until ObtenerDireccion
        // obtains a non-zero latitude.
        btGPSNEW = (ImageButton) findViewById(R.id.btGPSOLD);
        btGPSNEW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MostrarMapa(false);
            }
        });
        btGPSNEW.setEnabled(false);
        // botón para obtener la dirección a partir de la posición GPS
        btGPS = (Button) findViewById(R.id.btGPS);
        btGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObtenerDireccion();
            }
        });
        // progress belongs to the two-step CIF check; CIFWebService shows it and pWSCifExiTera
        // dismisses it. progressCliOnline is reused by both steps of the online creation.
        progress = new ProgressDialog(this);
        progressCliOnline = new ProgressDialog(this);

        lyDiaVisita=(LinearLayout) findViewById(R.id.lyDiaVisita);
        lblRut=(TextView) findViewById(R.id.lblRut);
        lblEstab=(TextView) findViewById(R.id.lblEstab);

        lbllat= (TextView) findViewById(R.id.lbllat);
        // The latitude and longitude views start hidden. getCityAddress reveals them after a
        // successful reverse geocode. GrabarCliente parses their text as floats whether or not
        // they are visible.
        lbllat.setVisibility(View.GONE);
        lbllon= (TextView) findViewById(R.id.lbllon);
        lbllon.setVisibility(View.GONE);

        etNomF = (EditText) findViewById(R.id.etNomF);
        etCom  = (EditText) findViewById(R.id.etCom);
        etTac  = (EditText) findViewById(R.id.etTac);

        etNum = (EditText) findViewById(R.id.etNum);
        etEmail = (EditText) findViewById(R.id.etEmail);

        etDir  = (EditText) findViewById(R.id.etDir);
        etPob  = (EditText) findViewById(R.id.etPob);
        etCodpo = (EditText) findViewById(R.id.etCodpo);

        etlat = (EditText) findViewById(R.id.etlat);
        etlat.setVisibility(View.GONE);

        etlong = (EditText) findViewById(R.id.etlong);
        etlong.setVisibility(View.GONE);

        etProv = (EditText) findViewById(R.id.etProv);

        etTlf = (EditText) findViewById(R.id.etTlf);
        etCif = (EditText) findViewById(R.id.etCif);
        chkDetall = (CheckBox) findViewById(R.id.chkDetall);
        // Checking the "detall" box clears and disables the CIF field, and GrabarCliente then
        // skips the CIF-required and CIF-valid checks.
        chkDetall.setOnCheckedChangeListener(new myCheckBoxChangeClicker());

        chKL= (CheckBox) findViewById(R.id.chLunes);
        chKM= (CheckBox) findViewById(R.id.chMartes);
        chKX= (CheckBox) findViewById(R.id.chMiercoles);
        chKJ= (CheckBox) findViewById(R.id.chJueves);
        chKV = (CheckBox) findViewById(R.id.chViernes);
        chKS = (CheckBox) findViewById(R.id.chSabado);
        chKD= (CheckBox) findViewById(R.id.chDomingo);

        etHoraMAper= (EditText) findViewById(R.id.ethmaper);
        etMinMAper= (EditText) findViewById(R.id.etmmaper);
        etHoraMCier= (EditText) findViewById(R.id.ethmcie);
        etMinMCier= (EditText) findViewById(R.id.etmmcie);
        etHoraTAper= (EditText) findViewById(R.id.ethtaper);
        etMinTAper= (EditText) findViewById(R.id.etmtaper);
        etHoraTCier= (EditText) findViewById(R.id.ethtcie);
        etMinTCier = (EditText) findViewById(R.id.etmtcie);

        btnWS= (Button) findViewById(R.id.btnwebservice);
        btnWS.setVisibility(View.GONE);

        etCif.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves a non-empty CIF field. Gaining focus, or leaving an
                // empty field, resets lYaCalculado so the next exit recalculates.
                if (hasFocus==false && !etCif.getText().toString().trim().equals("")) {
                    // Enviar el mensaje
                    if (lYaCalculado== false) {
                        // fxCif returns "" for input it cannot validate. Example: "12345678"
                        // becomes "12345678Z", and the field is rewritten with the normalised
                        // value.
                        String cCif=fxCif(etCif.getText().toString().trim());
                        if (cCif.trim().equals("") || cCif.trim().contains(" ")==true ) {
                            Aviso("Cif erróneo");
                            etCif.setText("");
                        }else {
                            etCif.setText(cCif);
                        }
                    }
                }else {
                    lYaCalculado=false;
                }
            }
        });

        etCif.setOnKeyListener(new EditText.OnKeyListener(){
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                // Key code 66 is the Enter key. Only its ACTION_DOWN event validates the CIF.
                // Returning true consumes the key, so no newline is inserted and focus does not
                // move.
                if(event.getAction()== KeyEvent.ACTION_DOWN && arg1==66 && !etCif.getText().toString().trim().equals("") ) {
                    // Enviar el mensaje
                    if (lYaCalculado== false) {
                        String cCif=fxCif(etCif.getText().toString().trim());
                        if (cCif.trim().equals("") || cCif.trim().contains(" ")==true ) {
                            Aviso("Cif erróneo");
                            etCif.setText("");
                        }else {
                            etCif.setText(cCif);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        spTipDoc=(Spinner) findViewById(R.id.spinner1);
        spTar=(Spinner) findViewById(R.id.spinner2);
        spReg=(Spinner) findViewById(R.id.spinner3);
        spRut=(Spinner) findViewById(R.id.spinner4);
        spFrecu=(Spinner) findViewById(R.id.spinner6);
        spSiglas=(Spinner) findViewById(R.id.spinnerSg);
        spEstab=(Spinner) findViewById(R.id.spinnerEstab);
        spMotivo=(Spinner) findViewById(R.id.spMotivo);
        spFormaPago=(Spinner) findViewById(R.id.spFp);

            btLupa = (ImageButton) findViewById(R.id.btnbuscar);
            btLupa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "%" is passed as the search filter for the consultation screen. Its answer
                    // comes back through onActivityResult with request code 1.
                    consultaClientes("%");
                }
            });

            btCancelar= (Button) findViewById(R.id.btncancelar);
            btCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Asks for confirmation only when a fiscal name exists, either passed in by
                    // the caller or typed in the form; otherwise it leaves at once with
                    // RESULT_CANCELED.
                    if (pcFRnomfis != null) {
                        if (pcFRnomfis.trim().equals("") == false) {
                            Avisar();
                        }else{
                            plSwFR=false; Salida();
                        }
                    }else{
                        if (etNomF.getText().toString().trim().equals("") == false) {
                            Avisar();
                        } else {
                            plSwFR=false; Salida();
                        }
                    }
                }
            });

            btnDatos= (Button) findViewById(R.id.btnDatos);
            // Hidden until CargaDatos finds a character other than "0" at index 34 of the general
            // "varios" string. Only records being edited can show it.
            btnDatos.setVisibility(View.GONE);
            btnDatos.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Actividad, FrmProteccionDatos.class);
                                                Bundle bundle = new Bundle();
                                                // The data-protection screen receives the fixed code
                                                // "NUEVO CLIE" with the record index as its DE,
                                                // together with the caller-supplied name, CIF, route
                                                // and e-mail.
                                                String Codigo = "NUEVO CLIE";
                                                Integer iPress = piFRIndice;
                                                bundle.putString("CODIGO", Codigo);
                                                bundle.putInt("DE", iPress);
                                                // datos del cliente
                                                bundle.putString("NomFis", pcFRnomfis);
                                                bundle.putString("Cif", pcFRcif);
                                                bundle.putString("PTC", "0");
                                                bundle.putString("PTT", "0");
                                                bundle.putInt("Ruta", piFRruta);
                                                bundle.putBoolean("CLINUEVO", true);
                                                bundle.putString("email", pcFRemail);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        }
        );

            btOk= (Button) findViewById(R.id.btnaceptar);
            btOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The online path is chosen only when the web service is enabled, the agent's
                    // WS string is longer than 13 characters, and its character at index 13 is
                    // "1". Every other case saves locally.
                    if (plTieneWS==true && oAgente.getcVarWS()!=null && oAgente.getcVarWS().length()>13 && oAgente.getcVarWS().substring(13,14).equals("1")) {
                        GrabarCliente(true);
                    }else {
                        GrabarCliente(false);
                    }
                }
            });

            btnWS.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The connectivity test is the MdShared one, not this class's isOnlineNet.
                    // Without a connection, plErrorDgExiWS records the failure and no task starts.
                    if (MdShared.isOnlineNet()==true) {
                        plErrorDgExiWS=false;
                        CIFWebService ws = new CIFWebService();
                        ws.execute();
                    }else {
                        plErrorDgExiWS=true;
                        Aviso("Sin Conexion a internet");
                    }
                }
            });

            // Nothing below runs if the database cannot be opened. In that case the spinners stay
            // empty and later form code that reads them fails in its own catch blocks.
            if (AbrirBD()==true) {
                CargaGestores();
                leeParametros();

                if (plshServicioGPS==true) {
                    if (PermisoUbicacion()==true ) {
                        // ServGPS is created only when both location permissions are already
                        // granted. If they have to be requested, it is created when the answer
                        // grants them.
                        ServGPS = new ServicioGPS2(Actividad);
                    }
                }

                if (CargaGenerales()==true) {
                    if (CargaAgente()==true) {

                        pcWSAgente=oAgente.getcVarWS();
                        pcCliEnvio=oGeneral.getSelCli();
                        // Visit-day routing (plVisDiaria) needs both the function flag at index 2
                        // and selection mode "3".
                        if (oGeneral.getFun().substring(2,3).trim().equals("1") ) {
                            if (pcCliEnvio.trim().equals("3")) {
                                plVisDiaria=true;
                            }
                        }
                        // Each loader appends to its list field, so this sequence must run only
                        // once per activity instance.
                        CargaSpinner();
                        CargaSpReg();
                        CargaSpSiglas();
                        CargaSpEstab();
                        cargarspMotivo();
                        CargaSpForpa();

                        // Selection mode "2" shows only the route spinner. Mode "3" also shows
                        // visit days and frequency. Any other mode hides all three, and
                        // GrabarCliente then writes route 0 with empty days and frequency.
                        if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3") ) {
                            CargaSpRut();
                            if (pcCliEnvio.trim().equals("3")) {
                                CargaSpVisita();
                            } else {
                                lyDiaVisita.setVisibility(View.GONE);
                            }
                        } else {
                            lblRut.setVisibility(View.GONE);
                            spRut.setVisibility(View.GONE);
                            lyDiaVisita.setVisibility(View.GONE);
                        }

                       // Con licencia GRE no se puede seleccionar la tarifa
                        if (pcShLicencia.trim().equals("GRE")) {
                            spTar.setEnabled(false);
                        }

                        // The CIF-check button appears only when the agent's WS string, trimmed,
                        // is longer than 10 characters and has "1" at index 9.
                        if (plTieneWS==true ) {
                            if (pcWSAgente==null) {pcWSAgente="";}
                            if (pcWSAgente.trim().length()>10) {
                                if (pcWSAgente.trim().substring(9, 10).equals("1")) {
                                    btnWS.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }else {Aviso("Error Cargando Agente");}

                }else {Aviso("Error Cargando Generales");}
            }

            // A non-empty fiscal name from the caller marks an edit (piSiModifi 1) and loads it
            // into the form. A new record instead gets piFoco 1 straight away.
            if (pcFRnomfis != null) {
                if (pcFRnomfis.trim().equals("")==false) {
                    piSiModifi = 1;
                    CargaDatos();
                }else {
                    piFoco = 1;
                }
            }else {
                piFoco = 1;
            }

        // The text watchers are registered after CargaDatos, so the hour values it sets
        // programmatically do not fire them.
        EventosSpinner();
        EventosEditText();

    }

    // CONSULTA DE CLIENTES

    public void consultaClientes(String cCliDE) {
     // Opens the search screen with request code 1. Its chosen record returns through
     // onActivityResult, which switches the form to edit mode.
     try {
         Intent i = new Intent(Actividad, FrmConsuNuevoCli.class);
         Bundle bundle = new Bundle();
         bundle.putString("Cliente",cCliDE);

         i.putExtras(bundle);
         startActivityForResult(i, 1);

     }catch (Exception e){
         Toast.makeText(Actividad, "consultaClientes() "+e.getMessage(), Toast.LENGTH_LONG).show();
     }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 (the search screen) is handled. The FrmMensaje result, started with
        // code 0, is ignored.
        if (requestCode==1 ) {
            if (resultCode ==RESULT_OK){
                try {
                    // Each extra is read with get(...).toString(), so any missing key throws
                    // NullPointerException. The catch below then shows a toast and leaves the form
                    // unchanged. Numeric values arrive as objects and are parsed back from their
                    // text.
                    pcFRnomfis = data.getExtras().get("nomf").toString();pcFRnomcom = data.getExtras().get("nomc").toString();
                    pcFRtacto = data.getExtras().get("tact").toString(); pcFRdirecc = data.getExtras().get("dirr").toString();
                    pcFRpobla = data.getExtras().get("pobl").toString();pcFRcodpo = data.getExtras().get("codpo").toString();
                    pcFRprovi = data.getExtras().get("prov").toString();pcFRcif = data.getExtras().get("ciff").toString();
                    pcFRTlf = data.getExtras().get("telf").toString();String cFRregi = data.getExtras().get("regi").toString();
                    piFRregi =Integer.parseInt(cFRregi);String cFRtari =  data.getExtras().get("tari").toString();
                    piFRtari = Integer.parseInt(cFRtari);String cFRtipofac =  data.getExtras().get("tifa").toString();
                    piFRtipofac = Integer.parseInt(cFRtipofac);String cFRruta =  data.getExtras().get("ruta").toString();
                    piFRruta = Integer.parseInt(cFRruta);pcFRdias = data.getExtras().get("dias").toString();
                    pcFRfrecu = data.getExtras().get("frecu").toString();pcFRsigla = data.getExtras().get("sigla").toString();
                    pcFRemail = data.getExtras().get("email").toString();String cFRestab =  data.getExtras().get("estab").toString();
                    piFRestab =  Integer.parseInt(cFRestab);pcFRnum = data.getExtras().get("num").toString();
                    pdFRLatitudNEW=data.getExtras().getFloat("latitud"); pdFRLongitudNEW=data.getExtras().getFloat("longitud");
                    pdLatitudNEW=pdFRLatitudNEW; pdLongitudNEW=pdFRLongitudNEW;
                    pcFRMotivo = data.getExtras().get("motivo").toString();
                    pcFRMAper = data.getExtras().get("maper").toString(); pcFRMCier = data.getExtras().get("mcier").toString();
                    pcFRTAper = data.getExtras().get("taper").toString(); pcFRTCier = data.getExtras().get("tcier").toString();
                    String cFRIndice =  data.getExtras().get("indice").toString(); piFRIndice=Integer.parseInt(cFRIndice);
                    pcFRCodBaja=data.getExtras().get("codigoBaja").toString();
                    String cFRdeBaja =  data.getExtras().get("deBaja").toString();
                    piFRDeBaja=Integer.parseInt(cFRdeBaja);
                    pcFRCheck=data.getExtras().get("check").toString();
                    String cFRAge =  data.getExtras().get("agente").toString();
                    piFRAgen=Integer.parseInt(cFRAge);
                    String cFRFormaPago =  data.getExtras().get("formapago").toString();
                    piFRFormaPago=Integer.parseInt(cFRFormaPago);
                    // The order reference is read only here. Records loaded through the intent in
                    // onCreate keep pcFRPedido empty, so their saves update in place.
                    pcFRPedido=data.getExtras().get("pedido").toString();

                    // Motive "997" locks the motive spinner for records that came from the search
                    // screen, so an existing replacement cannot be switched to another motive.
                    if (pcFRMotivo.trim().equals("997")) {
                        spMotivo.setEnabled(false);
                    }else {
                        spMotivo.setEnabled(true);
                    }
                    piSiModifi = 1;// modificación

                    CargaDatos();
                }catch (Exception e){
                    Toast.makeText(this, "onActivityResult() "+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //CARGA DE DATOS EN CASO DE QUE VENGAN PARÁMETROS EN EN EL IMTENT...
        private void CargaDatos() {
           // Places the pcFR* values into the form. Each lookup loop walks its list until the
           // stored code matches and selects that position. When no code matches, the spinner
           // keeps its current selection. Any null or short value throws into the catch, and the
           // fields after it stay unfilled.
           try{
               // A "0" at index 34 of the general "varios" string keeps the data-protection button
               // hidden.
               if (oGeneral.getVarios().substring(34,35).trim().equals("0")){
               }else { btnDatos.setVisibility(View.VISIBLE);}

               etNomF.setText(pcFRnomfis); etCom.setText(pcFRnomcom);
               etTac.setText(pcFRtacto); etNum.setText(pcFRnum);
               // Address, town and province are shown in upper case. A null value here throws
               // NullPointerException into the catch.
               etEmail.setText(pcFRemail); etDir.setText(pcFRdirecc.toUpperCase());
               etPob.setText(pcFRpobla.toUpperCase()); etCodpo.setText(pcFRcodpo);
               etProv.setText(pcFRprovi.toUpperCase()); etTlf.setText(pcFRTlf); etCif.setText(pcFRcif);
               chkDetall.setChecked(false); chkDetall.setVisibility(View.GONE);
               // iPos goes up only on a mismatch, so at the match it equals i. Example: codes
               // "001","002","003" with piFRregi 2 select position 1.
               boolean lYa=false; int iPos=0; int NumElem=arrReg.size();
               for( int i=0;i<NumElem;i++){
                   if (lYa==true ) {}
                   else {
                       if (piFRregi == StringToInteger(arrReg.get(i).getCod()))
                       { spReg.setSelection(iPos); lYa=true;}
                       else {iPos++;}
                   }
               }
               // Tariffs 1 to 6 map to spinner positions 0 to 5. Any other value leaves the
               // default selection.
               if (piFRtari==1) { spTar.setSelection(0); }
               if (piFRtari==2) { spTar.setSelection(1); }
               if (piFRtari==3) { spTar.setSelection(2); }
               if (piFRtari==4) { spTar.setSelection(3); }
               if (piFRtari==5) { spTar.setSelection(4); }
               if (piFRtari==6) { spTar.setSelection(5); }

               // The stored document type is used directly as the position in pcTipDoc: 0 Factura,
               // 1 weekly, 2 fortnightly, 3 monthly.
               spTipDoc.setSelection(piFRtipofac);

               // Route 0, establishment 0 and payment method 0 each mean "none". Their spinners
               // keep the defaults chosen by their loaders.
               if (piFRruta==0) {

               }else {
                   lYa=false; iPos=0; NumElem=arrRut.size();
                   for( int i=0;i<NumElem;i++){
                       if (lYa==true ) {}
                       else {
                           if (piFRruta == StringToInteger(arrRut.get(i).getCod()))
                           { spRut.setSelection(iPos); lYa=true;}
                           else {iPos++;}
                       }
                   }
               }

               if (piFRestab==0) {
               }else {
                   lYa=false; iPos=0; NumElem=arrEstab.size();
                   for( int i=0;i<NumElem;i++){
                       if (lYa==true ) {}
                       else {
                           if (piFRestab == StringToInteger(arrEstab.get(i).getCod()))
                           { spEstab.setSelection(iPos); lYa=true;}
                           else {iPos++;}
                       }
                   }
               }

               if (piFRFormaPago==0) {
                   // No hay forma de pago
               }else {
                   lYa=false; iPos=0; NumElem=arrForpa.size();
                   for( int i=0;i<NumElem;i++){
                       if (lYa==true ) {}
                       else {
                           if (piFRFormaPago == StringToInteger(arrForpa.get(i).getCod()))
                           { spFormaPago.setSelection(iPos); lYa=true;}
                           else {iPos++;}
                       }
                   }
               }

               // Street abbreviations are matched as trimmed strings, because their codes are not
               // numeric.
               lYa=false; iPos=0; NumElem=arrSiglas.size();
               for( int i=0;i<NumElem;i++){
                   if (lYa==true ) {}
                   else {
                       if (pcFRsigla.trim().equals(arrSiglas.get(i).getCod().toString().trim()))
                       { spSiglas.setSelection(iPos); lYa=true;}
                       else {iPos++;}
                   }
               }
               // Character 0 is Monday and character 6 is Sunday. Boxes are only ever checked
               // here, never unchecked. A non-empty mask shorter than seven characters throws into
               // the catch.
               if (pcFRdias.trim().equals("") == false) {
                   if (pcFRdias.substring(0, 1).equals("1")) { chKL.setChecked(true);  }
                   if (pcFRdias.substring(1, 2).equals("1")) { chKM.setChecked(true);  }
                   if (pcFRdias.substring(2, 3).equals("1")) { chKX.setChecked(true);  }
                   if (pcFRdias.substring(3, 4).equals("1")) { chKJ.setChecked(true);  }
                   if (pcFRdias.substring(4, 5).equals("1")) { chKV.setChecked(true);  }
                   if (pcFRdias.substring(5, 6).equals("1")) { chKS.setChecked(true);  }
                   if (pcFRdias.substring(6, 7).equals("1")) { chKD.setChecked(true);  }
               }
               // Short stored codes map back to spinner positions in pcFrecu order. Example:
               // "Qui(P)" selects position 2, "Quin.Par". An unknown code leaves the selection
               // unchanged.
               if (pcFRfrecu.trim().equals("Semana")) { spFrecu.setSelection(0);}
               if (pcFRfrecu.trim().equals("Qui(I)")) { spFrecu.setSelection(1); }
               if (pcFRfrecu.trim().equals("Qui(P)")) { spFrecu.setSelection(2);  }
               if (pcFRfrecu.trim().equals("Men(1)")) {  spFrecu.setSelection(3);   }
               if (pcFRfrecu.trim().equals("Men(2)")) { spFrecu.setSelection(4);  }
               if (pcFRfrecu.trim().equals("Men(3)")) {  spFrecu.setSelection(5);  }
               if (pcFRfrecu.trim().equals("Men(4)")) {  spFrecu.setSelection(6);  }
               if (pcFRfrecu.trim().equals("Tri(1)")) {   spFrecu.setSelection(7); }
               if (pcFRfrecu.trim().equals("Tri(2)")) {  spFrecu.setSelection(8);  }
               if (pcFRfrecu.trim().equals("Tri(3)")) { spFrecu.setSelection(9);  }

               // Motive codes are compared as raw strings, since cargarspMotivo keeps them
               // unpadded. "0" means no motive.
               if (pcFRMotivo.trim().equals("0")) {
               }else {
                   boolean lYa1=false; int iPos1=0; int NumElem1=arrMotivo.size();
                   for( int i=0;i<NumElem1;i++){
                       if (lYa1==true ) {}
                       else {
                           if (pcFRMotivo.trim().equals(arrMotivo.get(i).getCod().trim()))
                           { spMotivo.setSelection(iPos1); lYa1=true;}
                           else {iPos1++;}
                       }
                   }
               }

               // Times are stored as four-character HHMM strings. Example: "0930" fills 09 in the
               // hour field and 30 in the minute field. Any other length leaves both fields empty.
               if (pcFRMAper.length()==4){
                   etHoraMAper.setText(pcFRMAper.substring(0,2));  etMinMAper.setText(pcFRMAper.subSequence(2,4));
               }
               if (pcFRMCier.length()==4){
                   etHoraMCier.setText(pcFRMCier.substring(0,2));  etMinMCier.setText(pcFRMCier.substring(2,4));
               }
               if (pcFRTAper.length()==4){
                   etHoraTAper.setText(pcFRTAper.substring(0,2));  etMinTAper.setText(pcFRTAper.subSequence(2,4));
               }
               if (pcFRTCier.length()==4){
                   etHoraTCier.setText(pcFRTCier.substring(0,2));  etMinTCier.setText(pcFRTCier.substring(2,4));
               }

               // Set last, so OK-button reveals start only after the whole record has been placed
               // in the form.
               piFoco=1;


           }catch (Exception e){
               Toast.makeText(this, "CargaDatos() "+e.getMessage(),Toast.LENGTH_LONG).show();
           }
        }

        // FUNCIONES VARIAS PARA CALCULAR CIFs
    private String fxCif(String cDato) {
         // Normalises a Spanish tax identifier. It returns the completed value, or "" when it
         // cannot validate it. Numeric input gets a check letter from rrCIF at position number mod
         // 23. Entity letters are checked in fxEmpresaCIF. The prefixes L, K, X, Y, M and Z get a
         // letter from their seven digits, with X, Y and Z first replaced by 0, 1 and 2.
         String cRes="";
         // Check-letter table indexed by the number's remainder mod 23. Example: 12345678 mod 23 =
         // 14, and position 14 is "Z".
         String rrCIF="TRWAGMYFPDXBNJZSQVHLCKE";
        boolean lErr=false;
        try{
            String cif =cDato.trim();
            // Empty input fails here. substring(0,1) throws into the catch, which sets lErr and
            // returns "".
            String cLetra= cif.substring(0,1);
            if (cif.trim().equals("")) {}
            else {
                if (MdShared.isNumerico(cLetra,0)==true) {
                    // puede ser numérico normal (6-8) o numérico con letra al final
                    cRes="";
                    if (MdShared.isNumerico(cif,0)==true) {
                        // Es un cif Nº puro
                        int iLenCIF=cif.length();
                        // More than eight digits, or a negative value, is rejected with lErr set.
                        if (iLenCIF>8) {
                            cRes="";
                            lErr=true;
                        }else { if (Double.parseDouble(cif) < 0) { cRes=""; lErr = true;
                            } else {
                                if (cif.trim().equals("")) {}else {
                                    double iNumero = Double.parseDouble(cif);
                                    // Zero falls outside the range. It gives "" without setting
                                    // lErr, so lYaCalculado still becomes true.
                                    if ( iNumero>0 && iNumero<100000000){
                                        // "%08.0f" pads to eight digits. Example: "123" gives
                                        // "00000123", 123 mod 23 = 8 picks "P", and the result is
                                        // "00000123P".
                                        cRes =String.format(Locale.getDefault(),"%08.0f", iNumero) + rrCIF.substring((int) (iNumero % 23), (int) (iNumero % 23) + 1);
                                    }
                                }
                            }
                        }
                    }else {
                        int iLenCIF=cif.length();
                        // The last character is dropped and the letter is recalculated from the
                        // digits, so a wrong typed letter is replaced, not rejected. Example:
                        // "12345678A" becomes "12345678Z".
                        cif= cDato.substring(0,iLenCIF-1);
                        if (MdShared.isNumerico(cif,0)==true) {
                            if (Double.parseDouble(cif)<0) {
                                cRes=""; lErr=true;
                            }else{
                                iLenCIF=cif.length();if (iLenCIF>8) {
                                        cRes="";
                                        lErr=true;
                                    }else{
                                    double iNumero=Double.parseDouble(cif);
                                    if ( iNumero>0 && iNumero<100000000){
                                        cRes =String.format(Locale.getDefault(),"%08.0f", iNumero) + rrCIF.substring((int) (iNumero % 23), (int) (iNumero % 23) + 1);
                                    }
                                }
                            }
                        }
                    }
                }else {
                    // These first letters are treated as entities. Their check character is
                    // computed by fxEmpresaCIF.
                    if (cLetra.equals("A")==true || cLetra.equals("B")==true || cLetra.equals("C")==true || cLetra.equals("D")==true
                            || cLetra.equals("E")==true || cLetra.equals("F")==true || cLetra.equals("G")==true
                            || cLetra.equals("H")==true || cLetra.equals("J")==true || cLetra.equals("P")==true
                            || cLetra.equals("Q")==true || cLetra.equals("R")==true || cLetra.equals("S")==true
                            || cLetra.equals("U")==true || cLetra.equals("V")==true  || cLetra.equals("N")==true
                            || cLetra.equals("W")==true ) {
                        // If everything between the first and last character is numeric, the value
                        // goes straight to fxEmpresaCIF. Otherwise the check is repeated without
                        // the last two characters before calling it.
                        if ( MdShared.isNumerico(cif.substring(1,cif.length()-1), 0)==true) {
                            // Es una sociedad con letra al final
                            cRes=fxEmpresaCIF(cif);
                        } else {
                            // Puede que tenga 3 dígitos, vamos aver...
                            if (MdShared.isNumerico(cif.substring(1,cif.length()-2), 0)) {
                                cRes=fxEmpresaCIF(cif);
                            }
                        }
                    }else {
                        int iLenCIF=cif.length();
                        // Both halves list the same letters, so together they accept any length up
                        // to nine for these prefixes.
                        if (( iLenCIF<9 && (cLetra.equals("L")==true || cLetra.equals("K")==true || cLetra.equals("X")==true || cLetra.equals("Y")==true || cLetra.equals("M")==true || cLetra.equals("Z")==true ) )
                                || ( iLenCIF==9 && ( cLetra.equals("L")==true || cLetra.equals("K")==true || cLetra.equals("X")==true || cLetra.equals("Y")==true || cLetra.equals("M")==true || cLetra.equals("Z")==true)) ) {

                            // A nine-character value loses its typed check letter, which is
                            // recalculated below.
                            if (iLenCIF==9) {
                                cif=cif.substring(0,8);
                            }
                            // Takes the seven digits after the letter. Input shorter than eight
                            // characters throws here and returns "" through the catch.
                            String cNumCif= cif.substring(1,8);
                            if (cNumCif.length()>7 || cNumCif.length()==0) {
                                lErr=true;
                                cRes="";
                            }else{
                                if (MdShared.isNumerico(cNumCif,0)==true) {
                                    // X, Y and Z add a leading 0, 1 or 2 only for the mod 23
                                    // calculation. The returned value keeps the original letter.
                                    // Example: "X1234567" uses 01234567, remainder 19 gives "L",
                                    // and the result is "X1234567L".
                                    if (cLetra.equals("X")) {
                                        cNumCif="0"+cNumCif;
                                    }
                                    if (cLetra.equals("Y")) {
                                        cNumCif="1"+cNumCif;
                                    }
                                    if (cLetra.equals("Z")) {
                                        cNumCif="2"+cNumCif;
                                    }

                                    double iNumero=Double.parseDouble(cNumCif);
                                    if ( iNumero>0 && iNumero<100000000){
                                        String cNumcif = cif.substring(1,8);
                                        // L, K and M prefixes use the seven digits unchanged for
                                        // the remainder.
                                        cRes =cLetra+cNumcif + rrCIF.substring((int) (iNumero % 23), (int) (iNumero % 23) + 1);
                                    }
                                }else {
                                    lErr=true;
                                    cRes="";
                                }
                            }
                        }else {
                            lErr=true;
                            cRes="";
                        }

                    }
                }
            }
        }catch (Exception e) {
            lErr=true;
        }   // end try

        // Any path without an error sets lYaCalculado, including paths that return "". This stops
        // the CIF listeners from validating the same text twice.
        if (lErr==false) {
            lYaCalculado=true;
        }
        return cRes;
    }

    private String fxEmpresaCIF(String cif) {
         // Computes an entity check character. A sums the digits at positions 2, 4 and 6. B adds
         // each digit at positions 1, 3, 5 and 7 doubled, with the two digits of the product
         // summed. C = (10 − (A+B) mod 10) mod 10. Example: "B1234567" gives A=12, B=14, C=4, so
         // the result is "B12345674". An exception yields "".
         String cRes="";
         String[] cTipoLe= new String[10];
         cTipoLe[0]="A"; cTipoLe[1]="B"; cTipoLe[2]="C"; cTipoLe[3]="D"; cTipoLe[4]="E"; cTipoLe[5]="F";
         cTipoLe[6]="G"; cTipoLe[7]="H"; cTipoLe[8]="I"; cTipoLe[9]="J";
         int A=0; int B=0; int C=0;
         String cCheck="";
         try {
             // An eight-character input has no check character. cCheck stays "", and a correct
             // value is appended below.
             if (cif.length()>8) {
                  cCheck=cif.substring(8,9);
             }

             // i takes the values 1, 3 and 5. A takes the digit at i+1 (2, 4, 6), and B takes the
             // doubled digit at i, split into units plus tens.
             for(int i=1;i<6;i=i+2) {
                 A=A+StringToInteger(cif.substring(i+1,i+2));
                 C= StringToInteger(cif.substring(i,i+1))*2;
                 B=(int) (B+C%10+ Trunca(0,C/10));
             }

             // Position 7 is doubled separately, because the loop stops at 5. Example: 7 doubled
             // is 14, which adds 4+1=5.
             B=(int) (B+ StringToInteger(cif.substring(7,8))*2%10+ Trunca(0, StringToInteger(cif.substring(7,8))*2/10));

             C=(10-(A+B)%10)%10;
             String cLetra=cif.substring(0,1);
             String Digito;
             String Digito2;
             // These letters take a letter check: C maps to cTipoLe[C-1], and C=0 is first turned
             // into 9, which selects "I".
             if (cLetra.equals("K")==true  || cLetra.equals("P")==true  || cLetra.equals("Q")==true
                || cLetra.equals("R")==true  || cLetra.equals("S")==true  || cLetra.equals("W")==true){
                 if (C==0) { C=9;}
                 Digito = cTipoLe[C-1];
                 Digito2 = cTipoLe[C-1];
             }else {
                 // A, B, E and H take the numeric digit only. The other letters accept either C,
                 // or 9 when C is 0, as the typed check.
                 if (cLetra.equals("A")==true  || cLetra.equals("B")==true  || cLetra.equals("E")==true  || cLetra.equals("H")==true){
                     Digito =String.valueOf(C); Digito2 =String.valueOf(C);
                 }else{
                     Digito =String.valueOf(C);
                     if (C==0 ) {C=9;}
                     Digito2 =String.valueOf(C);
                 }

             }

             // A typed check that matches returns the input unchanged. A missing check on an
             // eight-character input is completed. Any other mismatch returns "".
             if (cCheck.trim().equals(Digito)==true || cCheck.trim().equals(Digito2)==true) {
                 cRes=cif;
             }else {
                 if (cCheck.trim().equals("")==true && cif.length()+Digito.length()==9){
                     cRes=cif+Digito;
                 }
             }

         }catch (Exception e){
             cRes="";
         }

        return cRes;
    }

    /**
     * Looks for the CIF first among existing customers, then among new customers. When editing, it
     * skips the row being edited (piFRIndice) so a record does not match itself. It stores the
     * code and name of the first hit for the warning.
     */
    private boolean ExisteCif(String cCif) {
        String cQ="";
        Cursor c;
        boolean lRes;
        // The CIF is bound as a parameter and compared with TRIM on the column, so stored padding
        // does not stop a match.
        cQ="Select fcCliCif, fcCliCod, fcCliNomFis FROM CLIENTES WHERE TRIM(fcCliCif) =  ?";
        c= db.rawQuery(cQ, new String[]{cCif.trim()});
        if (c.moveToFirst()) {
            lRes=true;
            pcCodExist=c.getString(1);
            pcNomExis=c.getString(2);
        }else{lRes=false;}
        c.close();

        if (lRes==false){
            if (piSiModifi==1) {
                cQ = "SELECT fcNCliCif, fcNCliCod, fcNCliNomFis FROM NUEVOCLI WHERE TRIM(fcNCliCif) = ? AND fiNCli_Ind <> " + piFRIndice;
                c = db.rawQuery(cQ, new String[]{cCif.trim()});
                if (c.moveToFirst()) {
                    lRes=true;
                    pcCodExist=c.getString(1);
                    pcNomExis=c.getString(2);
                }else{lRes=false;}
                c.close();
            }else{
                cQ = "SELECT fcNCliCif, fcNCliCod, fcNCliNomFis FROM NUEVOCLI WHERE TRIM(fcNCliCif) = ?";
                c = db.rawQuery(cQ, new String[]{cCif.trim()});
                if (c.moveToFirst()){lRes=true;
                    pcCodExist=c.getString(1);
                    pcNomExis=c.getString(2);
                }else{lRes=false;}
                c.close();
            }
        }
        return lRes;
    }
    // GRABAR
    private void Grabar(int iIndice, String cCodBaja, int iDeBaja) {
        // Copies the form values into the pcFR* fields that Salida returns. It runs only after a
        // successful local save, with the index, replacement code and DE that were actually
        // written. Its derivations repeat those in GrabarCliente and must be kept in step with
        // them.
        try {
            // Days and frequency are cleared first, so the non-route selection modes return them
            // empty.
            pcFRdias=""; pcFRfrecu="";
            pcFRnomfis=Filtro(etNomF.getText().toString());pcFRnomcom=Filtro(etCom.getText().toString());
            pcFRtacto=Filtro(etTac.getText().toString());pcFRdirecc=Filtro(etDir.getText().toString());
            pcFRpobla=Filtro(etPob.getText().toString());pcFRcodpo=Filtro(etCodpo.getText().toString());
            pcFRprovi=Filtro(etProv.getText().toString());pcFRcif=etCif.getText().toString();
            pcFRTlf=etTlf.getText().toString();pcFRnum=etNum.getText().toString();
            pcFRemail=etEmail.getText().toString(); oCombo = (Combo) spSiglas.getSelectedItem();
            pcFRsigla=oCombo.getCod();

            oCombo = (Combo) spEstab.getSelectedItem();
            // A hidden establishment spinner means the table was empty, so 0 is returned instead
            // of the code of the hidden selection.
            if (spEstab.getVisibility()==View.GONE) {
                piFRestab=0;
            }else {
                piFRestab=StringToInteger(oCombo.getCod());
            }
            oCombo = (Combo) spFormaPago.getSelectedItem();
            piFRAgen=oAgente.getCodigo();
            piFRFormaPago=StringToInteger(oCombo.getCod());
            plSwFR=true;

            // Returns the latest working coordinates, which may come from ObtenerDireccion, not
            // the ones the caller sent.
            pdFRLatitudNEW=pdLatitudNEW;
            pdFRLongitudNEW=pdLongitudNEW;

            oCombo = (Combo) spReg.getSelectedItem();
            piFRregi = StringToInteger(oCombo.getCod()); piFRtari = StringToInteger(spTar.getSelectedItem().toString());
            // Factura, and any label not listed below, maps to 0; the weekly, fortnightly and
            // monthly albaranes map to 1, 2 and 3.
            piFRtipofac=0;
            if(spTipDoc.getSelectedItem().toString().equals("Alb.Semanal") ){
                piFRtipofac=1;
            }
            if(spTipDoc.getSelectedItem().toString().equals("Alb.Quincenal") ){
                piFRtipofac=2;
            }
            if(spTipDoc.getSelectedItem().toString().equals("Alb.Mensual") ){
                piFRtipofac=3;
            }

            piFRruta = 0;
            if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3") ) {
                oCombo = (Combo) spRut.getSelectedItem();
                piFRruta = StringToInteger(oCombo.getCod());
                pcFRdias = "";
                pcFRfrecu = "";
                if (oGeneral.getSelCli().trim().equals("3")) {
                    pcFRdias = "";
                    if (chKL.isChecked()) { pcFRdias = "1";}else {pcFRdias = "0";}
                    if (chKM.isChecked()) { pcFRdias = pcFRdias + "1";}else{pcFRdias = pcFRdias + "0";}
                    if (chKX.isChecked()) { pcFRdias = pcFRdias + "1";}else{pcFRdias = pcFRdias + "0";}
                    if (chKJ.isChecked()) { pcFRdias = pcFRdias + "1";}else{pcFRdias = pcFRdias + "0";}
                    if (chKV.isChecked()) { pcFRdias = pcFRdias + "1";}else{pcFRdias = pcFRdias + "0";}
                    if (chKS.isChecked()) { pcFRdias = pcFRdias + "1";}else{pcFRdias = pcFRdias + "0";}
                    if (chKD.isChecked()) { pcFRdias = pcFRdias + "1";}else{pcFRdias = pcFRdias + "0";}

                    if(spFrecu.getSelectedItem().toString().equals("Semanal") ){
                        pcFRfrecu="Semana";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Quin.Im") ){
                        pcFRfrecu="Qui(I)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Quin.Par") ){
                        pcFRfrecu="Qui(P)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Mens(1)") ){
                        pcFRfrecu="Men(1)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Mens(2)") ){
                        pcFRfrecu="Men(2)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Mens(3)") ){
                        pcFRfrecu="Men(3)";
                    }if(spFrecu.getSelectedItem().toString().equals("Mens(4)") ){
                        pcFRfrecu="Men(4)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("TriS(1)") ){
                        pcFRfrecu="Tri(1)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("TriS(2)") ){
                        pcFRfrecu="Tri(2)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("TriS(3)") ){
                        pcFRfrecu="Tri(3)";
                    }

                }

            }

            oCombo = (Combo) spMotivo.getSelectedItem();
            pcFRMotivo=oCombo.getCod();

            pcFRMAper=Filtro(etHoraMAper.getText().toString()+etMinMAper.getText().toString());
            pcFRMCier=Filtro(etHoraMCier.getText().toString()+etMinMCier.getText().toString());
            pcFRTAper=Filtro(etHoraTAper.getText().toString()+etMinTAper.getText().toString());
            pcFRTCier=Filtro(etHoraTCier.getText().toString()+etMinTCier.getText().toString());

            piFRIndice=iIndice;
            pcFRCodBaja=cCodBaja;
            piFRDeBaja=iDeBaja;

            // The "detall" flag travels as the string "1" or "0".
            if (chkDetall.isChecked()) {
                pcFRCheck="1";
            }else {
                pcFRCheck="0";
            }


        }catch (Exception e) {
            Toast.makeText(this, "Grabar() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads and validates the form, then saves the record. The checks run in a fixed order:
     * pending collections, name, CIF, tax regime, visit days, address, then duplicate CIF. The
     * first failure shows a notice and returns without saving. Online mode hands the record to
     * LlamadaCreaCliOnline. Local mode inserts or updates NUEVOCLI, writes an audit entry, and
     * closes the screen.
     */
    private void GrabarCliente(boolean lOnline) {
        // Grabar En DB
        Exception e;
        String cCli = "NUEVO CLIE";
        int iDe = 0;
        int iOrden=0;
        String cSerie = "";
        String cCodBaja="";
        int iDeBaja=0;
        int iCentro=0;
        int iTermi=0;
        int iEje=0;
        float dNumero=0;
        String cDias="";
        String cFreq="";
        int iRutaRep=0;
        int iRutaMov=0;
        String cPed="";
        float dLat=0;
        float dLon=0;
        String cEmail="";
        int iNum=0;

        try {
            iEje = oGeneral.getEje(); iCentro = oAgente.getCentro();
            // The emitter preference must hold digits. An empty or non-numeric value throws
            // NumberFormatException into the catch, which only shows a toast.
            iTermi = Integer.parseInt(pcShEmisor);

            String cNomFis=Filtro(etNomF.getText().toString());String cNomCom=Filtro(etCom.getText().toString());
            String cPersona=Filtro(etTac.getText().toString()); String cCif=Filtro(etCif.getText().toString());
            oCombo = (Combo) spSiglas.getSelectedItem();
            String cSigla=oCombo.getCod();
            String cNum=Filtro(etNum.getText().toString());String cDom=Filtro(etDir.getText().toString());
            String cCodPos=Filtro(etCodpo.getText().toString()); String cPob=Filtro(etPob.getText().toString());
            String cProv=Filtro(etProv.getText().toString());String cTlf=Filtro(etTlf.getText().toString());
            cEmail=Filtro(etEmail.getText().toString());
            oCombo = (Combo) spReg.getSelectedItem();
            int iRegFis = StringToInteger(oCombo.getCod());
            int iTarifa = StringToInteger(spTar.getSelectedItem().toString());
            int iTipoFac=0;
            if(spTipDoc.getSelectedItem().toString().equals("Alb.Semanal") ){
                iTipoFac=1;}
            if(spTipDoc.getSelectedItem().toString().equals("Alb.Quincenal") ){
                iTipoFac=2;}
            if(spTipDoc.getSelectedItem().toString().equals("Alb.Mensual") ){
                iTipoFac=3;}

            oCombo = (Combo) spEstab.getSelectedItem();
            int iEstable =0;

            if (spEstab.getVisibility()==View.GONE) {
                iEstable = 0;
            }else {
                iEstable = StringToInteger(oCombo.getCod());
            }

            oCombo = (Combo) spFormaPago.getSelectedItem();
            int iFormaPago=StringToInteger(oCombo.getCod());
            int iAgen=oAgente.getCodigo();
            String cCheck;
            if (chkDetall.isChecked()) {
                cCheck="1";
            }else {
                cCheck="0";
            }

            // In mode "3" the route goes into iRutaMov together with the days and frequency. In
            // mode "2" it goes into iRutaRep. In other modes both stay 0.
            if (oGeneral.getSelCli().trim().equals("2") || oGeneral.getSelCli().trim().equals("3") ) {
                oCombo = (Combo) spRut.getSelectedItem();
                if (oGeneral.getSelCli().trim().equals("3")) {
                    cDias = "";
                    if (chKL.isChecked()) {
                        cDias = "1";
                    } else {
                        cDias = "0";
                    }
                    if (chKM.isChecked()) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKX.isChecked()) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKJ.isChecked()) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKV.isChecked()) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKS.isChecked()) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }
                    if (chKD.isChecked()) {
                        cDias = cDias + "1";
                    } else {
                        cDias = cDias + "0";
                    }

                    // All seven days unchecked sets plDiasVisita false, which stops the save at
                    // the "Dias de visita obligatorios" check.
                    if (cDias.trim().equals("0000000")) {
                        plDiasVisita = false;
                    }else {plDiasVisita = true;}

                    if(spFrecu.getSelectedItem().toString().equals("Semanal") ){
                        cFreq="Semana";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Quin.Im") ){
                        cFreq="Qui(I)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Quin.Par") ){
                        cFreq="Qui(P)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Mens(1)") ){
                        cFreq="Men(1)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Mens(2)") ){
                        cFreq="Men(2)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("Mens(3)") ){
                        cFreq="Men(3)";
                    }if(spFrecu.getSelectedItem().toString().equals("Mens(4)") ){
                        cFreq="Men(4)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("TriS(1)") ){
                        cFreq="Tri(1)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("TriS(2)") ){
                        cFreq="Tri(2)";
                    }
                    if(spFrecu.getSelectedItem().toString().equals("TriS(3)") ){
                        cFreq="Tri(3)";
                    }
                    iRutaRep = 0;
                    iRutaMov = StringToInteger(oCombo.getCod());
                } else {
                    iRutaRep = StringToInteger(oCombo.getCod());
                    iRutaMov = 0;
                }
            }

            // Coordinates are taken from the hidden text fields, not from pdLatitudNEW. Text that
            // is not a number makes parseFloat throw into the catch, and nothing is saved.
            dLat = Float.parseFloat(etlat.getText().toString());
            dLon = Float.parseFloat(etlong.getText().toString());

            String cMAper=Filtro(etHoraMAper.getText().toString()+etMinMAper.getText().toString());
            String cMcier=Filtro(etHoraMCier.getText().toString()+etMinMCier.getText().toString());
            String cTAper=Filtro(etHoraTAper.getText().toString()+etMinTAper.getText().toString());
            String cTCier=Filtro(etHoraTCier.getText().toString()+etMinTCier.getText().toString());

            oCombo = (Combo) spMotivo.getSelectedItem();
            String cMotivo=oCombo.getCod();

            // A caller that did not pass "codigoBaja" leaves it null, which here means no
            // replacement.
            if (pcFRCodBaja==null) {
                cCodBaja="";
                iDeBaja=0;
            }else {
                cCodBaja=pcFRCodBaja;
                iDeBaja=piFRDeBaja;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String cFechaAlta=sdf.format(new Date());

            // A record that replaces an existing customer is refused while that customer still has
            // rows in the pending-collection table.
            if (cCodBaja.equals("")==false &&  TienePCOB(cCodBaja,piFRDeBaja)==true) {
                Aviso("Tiene Pendiente De Cobro");return;
            }

            if (cNomFis.trim().equals("")) {Aviso("Nombre fiscal obligatorio");etNomF.requestFocus();return;}
            // The CIF is required unless the "detall" box is checked.
            if (cCif.trim().equals("") && !chkDetall.isChecked()) {Aviso("Cif obligatorio"); etNomF.requestFocus(); return;}
            // The CIF is validated again at save time, because the focus listener may have been
            // skipped. The normalised value is written back to the field before the duplicate
            // check uses it.
            String cCif2 = fxCif(etCif.getText().toString().trim());
            if ((cCif2.trim().equals("") || cCif2.trim().contains(" ")==true) && !chkDetall.isChecked()) {
                Aviso("Cif erróneo");etCif.setText("");return;
            }
            etCif.setText(cCif2);
            cCif=cCif2;

            pcFRcif=etCif.getText().toString();

            if (iRegFis ==0) {Aviso("Regimen fiscal obligatorio");etNomF.requestFocus();return;}
            // With the "detall" box checked, a regime that has equivalence surcharge (RecEquiv) is
            // refused, except under licence "GRE".
            if (chkDetall.isChecked() && RecEquiv(iRegFis)==true && !pcShLicencia.trim().equals("GRE")) {
                Aviso("Regimen fiscal con Rec.Equiv. no permitido en clientes Detall");etNomF.requestFocus();return;}
            if (plDiasVisita==false) {Aviso("Dias de visita obligatorios");return;}
            if (cDom.trim().equals("") || cCodPos.trim().equals("") || cPob.trim().equals("") ) {
                Aviso("Campos Direccion, Codigo postal y Poblacion Obligatorios");return;
            }

            boolean lOk = false;
            // A duplicate CIF opens a yes/no dialog that blocks until it is answered. Saving
            // continues only if Yes left plResul true.
            if (!cCif2.trim().equals("") && ExisteCif(cCif2)==true) {
                DialogoAviso("Existe Cif", "Exite el cif asignado al clienten"+pcCodExist+" / "+pcNomExis, "¿Desea continuar?", true, true, false, false);
                if (plResul==true) {lOk = true;}
                pcCodExist="";
                pcNomExis="";
            }else{lOk=true;}
            if (lOk==false) {return;}

            if (lOnline==true) {
                // Alta de cliente ONLINE
                ClienteNuevo oCliNew = new ClienteNuevo(cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos,
                        cPob, cProv, cTlf, cEmail, iRegFis, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq,
                        dLat, dLon, cMAper, cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDeBaja, cFechaAlta,
                        cCheck, iAgen, iFormaPago,"0","0");

                // Online creation starts only when character 40 of cVar2 is "1", "3", "4" or "5".
                // With any other value nothing is saved and the screen stays open.
                if (oGeneral.getcVar2().substring(40,41).equals("1") || oGeneral.getcVar2().substring(40,41).equals("5")
                        || oGeneral.getcVar2().substring(40,41).equals("3") || oGeneral.getcVar2().substring(40,41).equals("4")) {
                    // Creamos el cliente en teragest de forma ONLINE
                    LlamadaCreaCliOnline(oCliNew);
                }

            }
            else {
                // Creación de cliente local

            if (piSiModifi != 1) { // ES NUEVO....
                // Localizamos último número nuevo
                String cQuery = "SELECT MAX(fiNCli_Ind) FROM NUEVOCLI";
                // The new index is MAX(fiNCli_Ind)+1. On an empty table MAX returns NULL, getInt
                // reads it as 0, and the first record gets 1.
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    iNum = rdr1.getInt(0);
                    rdr1.close();
                }
                iNum = iNum + 1;
                int iRuta;
                // The audit entry takes the sales route when one is set, otherwise the mobile
                // route.
                if (iRutaRep==0) {iRuta=iRutaMov;}else{iRuta=iRutaRep;}
                gestorNueCli.Graba(iNum, cPed, iEje, cSerie, iCentro, iTermi, dNumero, cCli, iDe, cNomFis, cNomCom, cPersona,
                        cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv, cTlf, cEmail, iRegFis, iTarifa, iTipoFac, iEstable, iRutaRep,
                        iRutaMov, cDias, cFreq, dLat, dLon, cMAper, cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDeBaja, cFechaAlta,
                        cCheck, iAgen, iFormaPago);

                // The record index iNum and the emitter iTermi fill MarcarAuditoria's iCentro and
                // iEmisor parameters.
                MarcarAuditoria(iRuta, iOrden, cPed, cSerie, iNum, iTermi, dNumero); }// ES UN UPDATE DEL NUEVO QUE TENIAMOS..
            else{

                // An edited record with no order reference is updated in place, keyed by
                // piFRIndice, and keeps that index.
                if (pcFRPedido.trim().equals("")){
                    gestorNueCli.UpdateDatos(cCli, iDe, cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv,
                            cTlf, cEmail, iRegFis, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon,
                            cMAper, cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDeBaja, cFechaAlta, piFRIndice, cCheck, iAgen, iFormaPago);
                    iNum = piFRIndice;
                }else {
                    // Con pedido: se graba un registro nuevo y se actualiza el existente
                    String cQuery = "SELECT MAX(fiNCli_Ind) FROM NUEVOCLI";
                    Cursor rdr1 = db.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst()) {
                        iNum = rdr1.getInt(0);
                        rdr1.close();
                    }
                    iNum = iNum + 1;
                    int iRuta;
                    if (iRutaRep==0) {iRuta=iRutaMov;}else{iRuta=iRutaRep;}
                    // With an order reference, a new row is written with the old index in its DE
                    // field. UpdateDatos2 then updates the old row's data, and the new index is
                    // what is returned.
                    gestorNueCli.Graba(iNum, cPed, iEje, cSerie, iCentro, iTermi, dNumero, cCli, piFRIndice, cNomFis, cNomCom, cPersona, cCif,
                            cSigla, cNum, cDom, cCodPos, cPob, cProv, cTlf, cEmail, iRegFis, iTarifa, iTipoFac, iEstable,
                            iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon, cMAper, cMcier,
                            cTAper, cTCier, cMotivo, cCodBaja, iDeBaja, cFechaAlta, cCheck, iAgen, iFormaPago);

                    // Auditoría del alta
                    MarcarAuditoria(iRuta, iOrden, cPed, cSerie, iNum, iTermi, dNumero);

                    // Actualizamos la línea del registro..
                    gestorNueCli.UpdateDatos2(cCli, cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv,
                            cTlf, cEmail, iRegFis, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq, dLat, dLon,
                            cMAper, cMcier, cTAper, cTCier, cMotivo, cCodBaja, iDeBaja, cFechaAlta, piFRIndice, cCheck, iAgen, iFormaPago);
                }

            }
            // Runs only on the local path. The online path ends through the dialog that
            // FinalCorrectoRecibeCli opens, whose Accept button calls Salida.
            Grabar(iNum, cCodBaja, iDeBaja);
            Salida();

            }

        } catch (Exception e2) { e = e2;
            Toast.makeText(this, "GrabarCliente() "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the database, sets the result and finishes the activity. Nothing may touch db after
     * this call. An online creation returns only its two ONLINECLI extras. plSwFR chooses between
     * the full set of fields and RESULT_CANCELED.
     */
    private void Salida() {
        if (db != null) {db.close();}
        myBDAdapter.close();
        Intent returnIntent = new Intent();
        if (plAltaOnline==true) {
            returnIntent.putExtra("ONLINECLI", plAltaOnline);
            returnIntent.putExtra("ONLINECLICOD", pcCodAltaOnli);
            setResult(RESULT_OK, returnIntent);
        }else {
            if (plSwFR==true) {
                returnIntent.putExtra("nomf", pcFRnomfis); returnIntent.putExtra("nomc", pcFRnomcom);
                returnIntent.putExtra("tact", pcFRtacto); returnIntent.putExtra("dirr", pcFRdirecc);
                returnIntent.putExtra("pobl", pcFRpobla);  returnIntent.putExtra("codpo", pcFRcodpo);
                returnIntent.putExtra("prov", pcFRprovi);  returnIntent.putExtra("ciff", pcFRcif);
                returnIntent.putExtra("telf", pcFRTlf); returnIntent.putExtra("regi", piFRregi);
                returnIntent.putExtra("tari", piFRtari);  returnIntent.putExtra("tifa", piFRtipofac);
                returnIntent.putExtra("ruta", piFRruta);  returnIntent.putExtra("dias", pcFRdias);
                returnIntent.putExtra("frecu", pcFRfrecu);returnIntent.putExtra("sigla", pcFRsigla);
                returnIntent.putExtra("email", pcFRemail); returnIntent.putExtra("estab", piFRestab);
                returnIntent.putExtra("num", pcFRnum);
                // The coordinates are put as doubles, because the fields are double, even though
                // the incoming extras are read with getFloat.
                returnIntent.putExtra("latitud",pdFRLatitudNEW); returnIntent.putExtra("longitud",pdFRLongitudNEW);
                returnIntent.putExtra("motivo",pcFRMotivo); returnIntent.putExtra("maper",pcFRMAper);
                returnIntent.putExtra("mcier",pcFRMCier); returnIntent.putExtra("taper",pcFRTAper);
                returnIntent.putExtra("tcier",pcFRTCier); returnIntent.putExtra("indice",piFRIndice);
                returnIntent.putExtra("codigoBaja",pcFRCodBaja);
                returnIntent.putExtra("deBaja",piFRDeBaja);
                returnIntent.putExtra("check",pcFRCheck);
                returnIntent.putExtra("agente",piFRAgen);
                returnIntent.putExtra("formapago",piFRFormaPago);
                returnIntent.putExtra("ONLINECLI", plAltaOnline);
                returnIntent.putExtra("ONLINECLICOD", pcCodAltaOnli);
                setResult(RESULT_OK, returnIntent);
            } else {
                // Returned nothing
                setResult(RESULT_CANCELED, returnIntent);


            }
        }
        // Stops location updates before finishing, so the GPS service does not outlive the screen.
        if (ServGPS!= null) {
            ServGPS.stopUsingGPS();
            ServGPS=null;
        }

        finish();
    }

    // Sustituye caracteres acentuados y especiales
    private String Filtro(String cDato) {
         // Replaces characters one at a time: ç and Ç become c, an apostrophe or acute accent
         // becomes "-", ñ and Ñ become N, and accented vowels become their plain vowel with the
         // same case. Every other character is copied unchanged. Example: "Muñoz d'Ávila" becomes
         // "MuNoz d-Avila".
         String cRes="";
         for( int i=0;i< cDato.length();i++) {
             String cNuevaLetra="";
             String cLetra= cDato.substring(i,i+1);
             if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")){
                 cNuevaLetra="c";
             }
             if (cLetra.trim().equals("'") || cLetra.trim().equals("´")){
                 cNuevaLetra="-";
             }
             if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")){
                 cNuevaLetra="N";
             }
             if (cLetra.trim().equals("á") || cLetra.trim().equals("à") ){
                  cNuevaLetra="a";
             }
             if (cLetra.trim().equals("é") || cLetra.trim().equals("è") ){
                  cNuevaLetra="e";
             }
             if (cLetra.trim().equals("í") || cLetra.trim().equals("ì") ){
                  cNuevaLetra="i";
             }
             if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò") ){
                  cNuevaLetra="o";
             }
             if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù") ){
                  cNuevaLetra="u";
             }
             if (cLetra.trim().equals("Á") || cLetra.trim().equals("À") ){
                  cNuevaLetra="A";
             }
             if (cLetra.trim().equals("É") || cLetra.trim().equals("È") ){
                  cNuevaLetra="E";
             }
             if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì") ){
                  cNuevaLetra="I";
             }
             if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò") ){
                  cNuevaLetra="O";
             }
             if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù") ){
                  cNuevaLetra="U";
             }

             // Characters without a replacement are appended as they are. Spaces trim to "" in the
             // comparisons above, so they also fall through and are kept.
             if (cNuevaLetra.trim().equals("")==false) {cRes=cRes+cNuevaLetra;}
             else {cRes=cRes+cDato.substring(i,i+1);}
         }
        return cRes;
    }

    // Ayuda a las funciones
    public boolean AbrirBD() {
        // Returns false after showing a toast if the helper cannot open a writable database.
        // onCreate then skips all loading.
        try {
            myBDAdapter=new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch (Exception e) {
            Toast.makeText(this, "AbrirBD() "+e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaGestores() {
        // Every gestor receives the same open db, so they must not be used after Salida closes it.
        try {
            gestorGEN=new GestorGeneral(db);
            gestorNueCli=new GestorNuevoCli(db, this);
            gestorAGE=new GestorAgente(db);
            gestorCLI=new GestorCliente(db);
            gestorOrdRut=new GestorOrdRutas(db);
            gestorAUDI=new GestorAuditoria(db);
            gestorAUDIGPS=new GestorAuditoriaGPS(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "CargaGestores() "+e, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean CargaGenerales() {
        try {
            oGeneral=gestorGEN.leeGeneral();
            return true;
        }catch (Exception e){
            Toast.makeText(this, "CargaGenerales() "+e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaAgente() {
        try {
            // Loads the agent whose code is in the general settings. A null agent counts as
            // failure, and onCreate then skips the spinners.
            oAgente=gestorAGE.leeAgente(oGeneral.getAge());
            return(oAgente != null);
        }catch (Exception e) {
            Toast.makeText(this, " CargaAgente()"+e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void leeParametros(){
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plshServicioGPS=prefe.getBoolean("sdGPS",true);
        pcShLicencia=prefe.getString("licencia","");
        pcShEmisor=prefe.getString("emisor","");
        pcShURL="http://"+prefe.getString("externa", "")+":"+prefe.getString("puertoWS","")+prefe.getString("nombreWS", "/wsa/wsa1");
        plTieneWS=prefe.getBoolean("tieneWS",false);
    }

    // Spinner
    private void CargaSpinner() {
        // Fills the document-type and tariff spinners from the fixed arrays. Licence "SDM" selects
        // the weekly albarán by default, and every other licence selects Factura.
        try{
            ArrTipDoc.addAll(Arrays.asList(pcTipDoc));
            TipDocAdapter = new ArrayAdapter<String>(this,
                    R.layout.item_spventa, ArrTipDoc);
            TipDocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTipDoc.setAdapter(TipDocAdapter);
            if (pcShLicencia.trim().equals("SDM")) {
                spTipDoc.setSelection(1);
            }else{
                spTipDoc.setSelection(0);
            }


            ArrTar.addAll(Arrays.asList(pcTar));
            TarAdapter = new ArrayAdapter<String>(this,
                    R.layout.item_spventa, ArrTar);
            TarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTar.setAdapter(TarAdapter);
            spTar.setSelection(0);


        }catch (Exception e){
            Toast.makeText(this, "CargarSpinner() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads every tax regime with its code padded to three digits. The first query finds the name
     * of the regime in the general settings, and the row with that name becomes the default.
     * Licence "GRE" instead always selects position 1.
     */
    private void CargaSpReg() {
        String cQuery="";
        int iPos=0;
        String cCod,cNom;
        String cNomDefec="";
        int iPosDefecto=0;
        boolean lDefecto=false;
        try{
            // A general regime of 0 skips the lookup. cNomDefec stays "" and matches only a row
            // whose name is empty.
            if (oGeneral.getRegi()==0){} else {
                cQuery = "SELECT * FROM REGIMEN WHERE fiRegCod = " + oGeneral.getRegi() + " ORDER By fiRegCod ";
                Cursor rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        if (cNomDefec.trim().equals("")) {
                            cNomDefec = rdr2.getString(1);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
            }

            cQuery = "SELECT * FROM REGIMEN ORDER BY fiRegCod";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Codes are padded to three digits (7 gives "007"). StringToInteger turns them
                    // back into 7 for comparisons and saving.
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom = rdr1.getString(1);

                    if (pcShLicencia.trim().equals("GRE")) {
                        lDefecto = true;
                        iPosDefecto = 1;
                    } else {
                        // Ponemos como regimen por defecto el de la configuración de tercero ...

                        if (cNom.trim().equals(cNomDefec.trim())) {
                            lDefecto = true;
                            iPosDefecto = iPos;
                        }
                    }
                    oCombo = new Combo(cCod,cNom.trim());
                    if (oCombo != null) {
                        arrReg.add(oCombo);
                    }
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapReg = new IncilinAdapter(this, arrReg);
            if (adapReg != null) {
                spReg.setAdapter(adapReg);
                if (lDefecto==true) { spReg.setSelection(iPosDefecto);
                }else{
                    spReg.setSelection(0);
                }
            }

        }catch (Exception e){
            Aviso("Error cargando regimenes fiscales");
        }
    }

    /**
     * Loads street abbreviations from columns 1 and 2, ordered by code, and selects "CL" when it
     * is present. An empty table gets a single "CL"/"CALLE" entry, so the spinner always has a
     * selection for GrabarCliente.
     */
    private void CargaSpSiglas() {
        String cQuery="";
        int iPos=0;
        String cCod, cNom;
        int iPosDefecto=0;
        boolean lDefecto=false;
        int iNum=0;
        try{
            cQuery = "SELECT * FROM SIGLAS ORDER BY fcSigCod";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cCod = rdr1.getString(1);
                    cNom = rdr1.getString(2);
                    if (cCod.trim().equals("CL")) {
                        lDefecto=true; iPosDefecto=iPos;
                    }
                    oCombo = new Combo(cCod,cNom.trim());
                    if (oCombo != null) {
                        arrSiglas.add(oCombo);
                    }
                    iPos++; iNum++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // The fallback entry guarantees that Grabar, GrabarCliente and MostrarMapa find a
            // selected item to read getCod from.
            if (iNum==0) {
                oCombo = new Combo("CL", "CALLE");if (oCombo != null) { arrSiglas.add(oCombo); }
            }
            adapSiglas = new IncilinAdapter(this, arrSiglas);
            if (adapSiglas != null) {
                spSiglas.setAdapter(adapSiglas);
                if (lDefecto==true) {spSiglas.setSelection(iPosDefecto);
                } else { spSiglas.setSelection(0); }
            }
        }catch (Exception e){
            Aviso("Error cargando siglas");
        }
    }

    /**
     * Loads establishments with three-digit codes. When the table is empty the spinner and its
     * label are hidden, and saves then write establishment 0.
     */
    private void CargaSpEstab() {
        String cQuery="";
        int iPos=0; String cCod="";String cNom="";
        int iNum=0;
        try{
            cQuery = "SELECT * FROM ESTAB ORDER BY fiEstCod";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod,cNom.trim());
                    if (oCombo != null) {
                        arrEstab.add(oCombo);
                    }
                    iPos++; iNum++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapEstab = new IncilinAdapter(this, arrEstab);
            if (adapEstab != null) {
                spEstab.setAdapter(adapEstab);
                spEstab.setSelection(0);}

            if (iNum==0) {
                spEstab.setVisibility(View.GONE);
                lblEstab.setVisibility(View.GONE);
            }  // end if

        }catch (Exception e){
            Aviso("Error cargando esatblecimientos");
        }
    }

    /**
     * Mode "3" with daily visits takes routes from RUTASWW. Every other case takes them from
     * RUTAS, ordered by code and then by order, with the name in column 2.
     */
    private void CargaSpRut() {

     try{

     int iPos=0; String cCod="";String cNom="";
     String cQuery="";
     if (pcCliEnvio.trim().equals("3") && plVisDiaria==true) {
         cQuery = "SELECT * FROM RUTASWW ORDER BY fiRutWCod";
         Cursor rdr1 = db.rawQuery(cQuery, null);
         if (rdr1.moveToFirst()) {
             do {
                 cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                 cNom = rdr1.getString(1);
                 oCombo = new Combo(cCod,cNom.trim());
                 if (oCombo != null) {
                     arrRut.add(oCombo);
                 }
                 iPos++;
             } while (rdr1.moveToNext());
         }
         rdr1.close();

         adapRut = new IncilinAdapter(this, arrRut);
         if (adapRut != null) {
             spRut.setAdapter(adapRut);
             spRut.setSelection(0);
         }
     }else {
         cQuery = "SELECT * FROM RUTAS ORDER BY fiRutCod, fiRutOrd";
         Cursor rdr1 = db.rawQuery(cQuery, null);
         if (rdr1.moveToFirst()) {
             do {
                 cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                 cNom = rdr1.getString(2);
                 oCombo = new Combo(cCod,cNom.trim());
                 if (oCombo != null) {
                     arrRut.add(oCombo);
                 }
                 iPos++;
             } while (rdr1.moveToNext());
         }

         rdr1.close();
         adapRut = new IncilinAdapter(this, arrRut);

         if (adapRut != null) {
             spRut.setAdapter(adapRut);
             spRut.setSelection(0);
         }
     }

     }catch (Exception e){
        Aviso("Error cargando rutas");
     }
    }

    /**
     * The label order here defines the positions 0 to 9 that CargaDatos and BuscarCliente select
     * by frequency code.
     */
    private void CargaSpVisita() {
        ArrFrecu.addAll(Arrays.asList(pcFrecu));
        FrecuAdapter = new ArrayAdapter<String>(this,
                R.layout.item_spventa, ArrFrecu);
        FrecuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFrecu.setAdapter(FrecuAdapter);
        spFrecu.setSelection(0);
    }

    /**
     * Loads type "1" motives in descending code order and selects the first. Codes keep their raw
     * text, which the comparisons with "997" rely on.
     */
    private void cargarspMotivo() {
        String cQuery="";
        int iPos=0; String cCod="";String cNom="";
        int iNum=0;
        try{
            cQuery = "SELECT * FROM MOTISITU WHERE fcMtvTipo = '1' ORDER BY fiMtvCod DESC";
            Cursor rdr=db.rawQuery(cQuery,null);
            arrMotivo.clear();
            if (rdr.moveToFirst()) {
                do {
                    cCod=rdr.getString(0); cNom=rdr.getString(1);
                    oCombo = new Combo(cCod,cNom.trim());
                    if (oCombo != null) {
                        arrMotivo.add(oCombo);
                    }
                    iPos++; iNum++;
                } while (rdr.moveToNext());
            }

            rdr.close();
            adapMotivo = new IncilinAdapter(this, arrMotivo);
            spMotivo.setAdapter(adapMotivo);
            spMotivo.setSelection(0);
        }catch (Exception e){
            Aviso("Error cargando motivos");
        }
    }

    /**
     * Loads payment methods behind a fixed "000" "Sin forma de pago" entry at position 0. The
     * default comes from characters 5 to 7 of the general "varios" string.
     */
    private void CargaSpForpa() {
        String cQuery="";
        int iPos=0; int iPosSpinner=0; String cCod="";String cNom="";
        try{
            cQuery = "SELECT ForPago.fiFopCodigo, ForPago.fcFopNombre FROM ForPago ORDER BY ForPago.fiFopCodigo";
            oCombo = new Combo("000", "Sin forma de pago");if (oCombo != null) {arrForpa.add(oCombo);}
            iPos++;

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod,cNom);
                    if (oCombo != null) {
                        arrForpa.add(oCombo);
                    }
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapForpa = new IncilinAdapter(this, arrForpa);
            if (adapForpa != null) {
                spFormaPago.setAdapter(adapForpa);
                spFormaPago.setSelection(iPosSpinner);
            }

            int iForPago=StringToInteger(oGeneral.getVarios().substring(5,8));
            // A default code of 0 selects the entry named "CONTADO" if there is one. Otherwise the
            // entry with the matching code is selected, and position 0 stays selected when nothing
            // matches.
            if (iForPago==0) {
                spFormaPago.setSelection(0);
                for( int i=0;i < arrForpa.size();i++) {
                    if (arrForpa.get(i).getNom().trim().equals("CONTADO")) {
                        spFormaPago.setSelection(i);
                        break;
                    }
                }
            }else {
                spFormaPago.setSelection(0);
                for( int i=0;i < arrForpa.size();i++) {
                    if (StringToInteger(arrForpa.get(i).getCod()) == iForPago) {
                        spFormaPago.setSelection(i);
                        break;
                    }
                }
            }

            // A "0" at index 5 of the agent's CAM string fixes the payment method at its default.
            if (oAgente.getCAM().substring(5,6).equals("0") ) {
                spFormaPago.setEnabled(false);
            }else{
                spFormaPago.setEnabled(true);
            }

        } catch (Exception e){
            Aviso("Error cargando Forma Pago");
            spFormaPago.setVisibility(View.GONE);
        }

    }

    // AUXILIARES *************************************************************

        // Para saber si el regimen de entrada tiene recargo de equivalencia.
        private boolean RecEquiv(int iCod) {
            // Returns true if any row for the regime code has "1" in column 6.
            String cQuery = "SELECT * FROM REGIMEN WHERE Regimen.fiRegCod = " + iCod;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            boolean lRes=false;
            if (rdr1.moveToFirst()) {
                    do {
                        if(rdr1.getString(6).trim().equals("1")) {
                            lRes = true;
                        }
                    } while (rdr1.moveToNext());
                }
            rdr1.close();
            return lRes;
        }

        // Para obtener un valor int de un string

        private int StringToInteger(String cValor) {
            // Commas become dots before parseInt, so "1,5" becomes "1.5", fails to parse, and
            // returns 0. Blank or non-numeric text also returns 0. A null argument throws
            // NullPointerException, which this catch does not handle.
            try  {
                int iRes=0;
                String cValor2=cValor.trim();
                cValor2=cValor2.replace(",",".");
                iRes = Integer.parseInt(cValor2.trim());
                return iRes;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Para redondear y trunca

        public float Trunca(int numeroDecimales,float numero){
            // Cuts a float to a number of decimals by scaling, casting to int and scaling back.
            // Example: Trunca(2, 3.14159f) multiplies by 100, keeps 314 and returns 3.14.
            // Trunca(0, 1.9f) returns 1. The int cast rounds toward zero.
            float dRes; int iDec=numeroDecimales;
            if (iDec==0) {
                dRes=(int) numero;
            } else {
                int iMulti=0; int iPor=1;
                while (iMulti<iDec ){
                    iPor=iPor*10;
                    iMulti=iMulti+1; }
                int entero = (int)(iPor * numero);
                dRes = ((float)entero)/iPor;
            }
            return dRes;
        }

        public Boolean isOnlineNet() {

                try {
                    // Runs one system ping and blocks the calling thread until it ends. An exit
                    // code of 0 means reachable.
                    Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.es");

                    int val = p.waitFor();
                    boolean reachable = (val == 0);
                    return reachable;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

        /**
         * Shows a notice that cannot be cancelled and has one Accept button. It does not block, so
         * the caller's next statements run at once.
         */
        public void Aviso( String cMensaje){
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            // Titulo en el dialogo
            builder.setTitle("Teradroid (Empresa Ejemplo)");
            builder.setMessage(cMensaje);
            builder.setCancelable(false);
            // Boton a pulsar dentro del dialogo
            builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Cierra el cuadro de dialogo
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }

        private void Avisar() {
            // Blocks until Yes or No is pressed. Only Yes leaves through Salida with
            // RESULT_CANCELED.
            DialogoAviso("Nuevo cliente","¿Confirma abandonar datos?","", true, true, false, false);
            if (plResul) {
                plSwFR=false;Salida();
            }
        }

        /**
         * Shows the shared dialog layout, with either Yes/No buttons or a single Accept button.
         * When lParada is true it blocks by running a nested Looper.loop(). Yes or No stores
         * plResul and posts to a handler that throws RuntimeException. The throw leaves the loop,
         * is caught below, and returns control to the caller with the answer set.
         */
        public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida, boolean lGrabaCli){
            if(lYesNo) {
                // The handler exists only for yes/no dialogs, since only the Yes and No buttons
                // post to it.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });}
            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            //deshabilitamos el título por defecto
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //obligamos al usuario a pulsar los botones para cerrarlo
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu =  customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa =  customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 =  customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN =  customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep =  customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

                btNo.setBackgroundResource(R.drawable.degradado_verde);
                btSi.setBackgroundResource(R.drawable.degradado_verde);
                btAceptar.setBackgroundResource(R.drawable.degradado_verde);
                LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
                linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
            // Yes/No dialogs hide the Accept row, and notices hide the Yes/No row.
            if(lYesNo) { lybtAcep.setVisibility(View.GONE);lybtYN.setVisibility(View.VISIBLE);} else { lybtAcep.setVisibility(View.VISIBLE); lybtYN.setVisibility(View.GONE); }
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    // For a notice, Accept can also save locally (lGrabaCli) and/or close the
                    // screen (lSalida). The save runs first, so a close that follows returns the
                    // saved record.
                    if (lGrabaCli==true) {GrabarCliente(false);}
                    if (lSalida==true) {Salida();}
                }
            });
            customDialog.show();
            // Without lParada the method returns at once, and the caller must not read plResul.
            if (lParada==true) {

                // The RuntimeException thrown by the handler ends the nested loop here and is
                // discarded on purpose.
                try{  Looper.loop(); }  catch(RuntimeException e2){}  }
        }

        /**
         * Opens the map screen with at most one point: the form address and the working
         * coordinates. The address reads "SIG STREET NUM,TOWN,PROVINCE,ESPAÑA POSTCODE". With an
         * empty street all four lists are sent empty.
         */
        public void MostrarMapa (boolean lcoordOLD) {
        Intent i = new Intent(this,FrmMapaRuta.class);

            String lcDirMapa="";
            try{
                        ArrayList<String> PuntosRuta = new ArrayList<String>();
                        ArrayList<String> ClientesRuta = new ArrayList<String>();
                        ArrayList<String> GPSLatitud = new ArrayList<String>();
                        ArrayList<String> GPSLongitud = new ArrayList<String>();

                        String cPais = "ESPAÑA";

                        String cDirCli = etDir.getText().toString().trim();
                        oCombo = (Combo) spSiglas.getSelectedItem();
                        String cSig = oCombo.getCod();
                        String cNum = etNum.getText().toString().trim();
                        String cPob = etPob.getText().toString().trim();
                        String cProv = etProv.getText().toString().trim();
                        String cCodPos = etCodpo.getText().toString().trim();
                        String cNomComercial = etCom.getText().toString().trim();
                        String lcLatitud = String.valueOf(pdLatitudNEW);
                        String lcLongitud = String.valueOf(pdLongitudNEW);

                                if (!cDirCli.trim().equals("")) {
                                    lcDirMapa = cSig + " " + cDirCli + " " + cNum + "," + cPob + "," + cProv + "," + cPais + " " + cCodPos;
                                }

                                    if (!lcDirMapa.trim().equals("")) {
                                        PuntosRuta.add(lcDirMapa);
                                        ClientesRuta.add(cNomComercial);
                                        GPSLatitud.add(lcLatitud);
                                        GPSLongitud.add(lcLongitud);
                                    }

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("LocGPS", PuntosRuta);
                        bundle.putStringArrayList("NomClien", ClientesRuta);
                        bundle.putStringArrayList("GPSLatitud", GPSLatitud);
                        bundle.putStringArrayList("GPSLongitud", GPSLongitud);
                        i.putExtras(bundle);
                        startActivity(i);

            }catch (Exception e) {
                e.printStackTrace();
            }
            }

        protected void ObtenerDireccion() {
             // Needs the location service that was created after permission was granted. Without
             // it the button does nothing.
             if (ServGPS!=null && ServGPS.canGetLocation()) {
                 pdLatitudNEW = ServGPS.getLatitude();
                 pdLongitudNEW = ServGPS.getLongitude();

              // A zero latitude counts as no fix. The map button and the coordinate fields are
              // left as they are, but the geocode request still runs below.
              if (pdLatitudNEW != 0) {
                     btGPSNEW.setEnabled(true);

                     etlong.setEnabled(false);
                     etlong.setText(String.valueOf(pdLongitudNEW));
                     etlat.setEnabled(false);
                     etlat.setText(String.valueOf(pdLatitudNEW));
              }
                 Toast.makeText(this, "Lat: " + String.valueOf(pdLatitudNEW).toString() + ", Long: " + String.valueOf(pdLongitudNEW).toString(), Toast.LENGTH_LONG).show();
                 // The reverse geocode runs off the UI thread, and its result fills the address
                 // fields in onPostExecute.
                 new Hilo().execute();
             }
            }

        /**
         * Fetches the reverse-geocoding JSON for the working coordinates. Network errors are
         * ignored and leave an empty body. That body fails JSON parsing, and getCityAddress then
         * returns null without changing the form.
         */
        private class Hilo extends AsyncTask<String, Integer, Integer> {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Integer doInBackground(String... params) {

                // The request URL is the latitude,longitude pair followed by the fixed suffix from
                // MdShared.
                String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + pdLatitudNEW + "," + pdLongitudNEW +  MdShared.API_GEOLOCALIZA;
                HttpGet httpGet = new HttpGet(apiRequest);
                httpGet.setHeader("content-type", "application/json; charset=ISO-8859-1");
                HttpClient client = new DefaultHttpClient();
                HttpResponse response;
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    response = client.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();

                    BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    int b;
                    // The body is read one character at a time after UTF-8 decoding.
                    while ((b = br.read()) != -1) {
                        stringBuilder.append((char) b);
                    }
                    br.close();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    // The connection manager is shut down whether or not the request succeeded.
                    client.getConnectionManager().shutdown();
                }

                // Reset before parsing, so a failed parse leaves an empty object instead of the
                // previous response.
                FrmNuevoCli.this.jsonObject = new JSONObject();
                try {
                    FrmNuevoCli.this.jsonObject = new JSONObject(stringBuilder.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Integer bytes) {
                getCityAddress(jsonObject);
            }

        }

        /**
         * Reads only the first result. For each address component, the last matching type wins for
         * number, street, town, province and postcode. It then chooses a street abbreviation, puts
         * the parts into the form, and reveals the coordinate fields. It returns the joined
         * address, or null.
         */
        protected String getCityAddress(JSONObject result) {
             String numero="";
             String calle="";
             String poblacion="";
             String provincia="";
             String codpos="";
            if (result.has("results")) {
                try {
                    JSONArray array = result.getJSONArray("results");
                    if (array.length() > 0) {
                        JSONArray components = array.getJSONObject(0).getJSONArray("address_components");
                        for( int i=0;i<components.length();i++) {
                            JSONObject component = components.getJSONObject(i);
                            JSONArray types = component.getJSONArray("types");
                            for(int j=0;j<types.length();j++) {
                                if (types.getString(j).equals("street_number")) {
                                   numero = component.getString("long_name");
                                }
                                if (types.getString(j).equals("route")) {
                                    calle = component.getString("long_name");
                                }
                                if (types.getString(j).equals("locality")) {
                                     poblacion = component.getString("long_name");
                                }
                                if (types.getString(j).equals("administrative_area_level_2")) {
                                     provincia = component.getString("long_name");
                                }
                                if (types.getString(j).equals("postal_code")) {
                                     codpos = component.getString("long_name");
                                }
                            }
                        }
                       String totdir=calle+" "+numero+" "+poblacion+" "+provincia+" "+codpos;
                        // Ponemos la sigla
                       String cSigBus="";

                        // Checks run in sequence, and a later match replaces an earlier one.
                        // Example: "Paseo de la Plaza" first matches "PZ" and then "PS", and ends
                        // as "PS".
                        if (calle != null) {
                            if (calle.indexOf("Calle")!=-1|| calle.indexOf("Carrer")!=-1) {
                                 cSigBus="CL";
                             }
                             if (calle.indexOf("Plaza")!=-1 || calle.indexOf("Plaça")!=-1) {
                                 cSigBus="PZ";
                             }
                             if (calle.indexOf("Avenida")!=-1 || calle.indexOf("Avinguda")!=-1) {
                                 cSigBus="AV";
                             }
                             if (calle.indexOf("Poligono")!=-1 || calle.indexOf("Polígon")!=-1) {
                                 cSigBus="PG";
                             }
                             if (calle.indexOf("Travesia")!=-1 || calle.indexOf("Travessia")!=-1) {
                                 cSigBus="TR";
                             }
                             if (calle.indexOf("Carretera")!=-1) {
                                 cSigBus="CR";
                             }
                             if (calle.indexOf("Paseo")!=-1 || calle.indexOf("Passeig")!=-1) {
                                 cSigBus="PS";
                             }
                             if (calle.indexOf("Camino")!=-1 || calle.indexOf("Camí")!=-1) {
                                cSigBus="CM";
                             }
                             if (calle.indexOf("Autopista")!=-1) {
                                 cSigBus="AT";
                             }
                             if (calle.indexOf("Glorieta")!=-1) {
                                 cSigBus="GL";
                            }
                            if (cSigBus.equals("")==false) {
                                // The abbreviation is selected only if the siglas adapter contains
                                // that code. Otherwise the current selection stays.
                                for (int i = 0; i < adapSiglas.getCount(); i++) {
                                    if (adapSiglas.getCodigo(i).toString().trim().equals(cSigBus)) {
                                        piPosSiglas = i;spSiglas.setSelection(piPosSiglas);
                                    }
                                }
                            }
                        }

                        // Drops the first word, the street type, but keeps the space before the
                        // name. Example: "Calle Mayor" becomes " Mayor" and is shown as " MAYOR".
                        // A street without a space is kept whole.
                        if (calle!=null) {
                            int inicio = calle.indexOf(" ");
                            if (inicio > 0) {
                                calle = calle.substring(inicio);
                            }
                        }else{
                            calle="";
                        }

                        etDir.setText(calle.toUpperCase());
                        etNum.setText(numero);
                        etCodpo.setText(codpos);
                        etPob.setText(poblacion.toUpperCase());
                        etProv.setText(provincia.toUpperCase());

                        etlat.setVisibility(View.VISIBLE);
                        lbllat.setVisibility(View.VISIBLE);
                        etlong.setVisibility(View.VISIBLE);
                        lbllon.setVisibility(View.VISIBLE);

                        return totdir;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return null;
        }

        // PARTE CONTROLES

        private void EventosSpinner() {
            // The motive listener drives replacement records. Choosing "997" on a new record loads
            // the existing customer pcFRCod into the form, unless that customer is already being
            // replaced. Any other motive clears the replacement code. Moving away from "997"
            // empties the fields it had filled.
            spMotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                    oCombo = (Combo) spMotivo.getSelectedItem();
                    String cCodMoti=oCombo.getCod();
                    if (cCodMoti.trim().equals("997") && piSiModifi != 1 ) {
                        spReg.setEnabled(true);
                        // ComprobarCli true means the customer is already being replaced, so only
                        // a notice is shown.
                        if (gestorNueCli.ComprobarCli(pcFRCod, piFRDe) == true) {
                            Aviso("Cliente " + pcFRCod.trim() + " ya esta en baja");
                        } else {
                            BuscarCliente(pcFRCod, piFRDe, piFRruta);
                            // The replaced customer is recorded only when none was recorded yet,
                            // so a repeated "997" selection keeps the first one.
                            if (pcFRCodBaja.trim().equals("")) {
                                pcFRCodBaja = pcFRCod;
                                piFRDeBaja = piFRDe;
                            }
                        }
                    }else if (!cCodMoti.trim().equals("997")) {
                     pcFRCodBaja="";
                     piFRDeBaja=0;
                    }

                    // Moving from "997" to another motive clears every field that BuscarCliente
                    // fills, and sets the coordinate fields to "0" so they still parse at save
                    // time.
                    if (piMotiAnte.trim().equals("997") && cCodMoti.trim().equals("997")==false){
                        etNomF.setText("");etCom.setText("");etCif.setText("");etTac.setText("");etNum.setText("");etDir.setText("");
                        etCodpo.setText("");etlat.setText("0");etlong.setText("0");etPob.setText("");etProv.setText("");etTlf.setText("");
                        etEmail.setText("");etMinMAper.setText("");etMinMCier.setText("");etMinTAper.setText("");etMinTCier.setText("");
                        etHoraMAper.setText("");etHoraMCier.setText("");etHoraTAper.setText("");etHoraTCier.setText("");
                    }

                    piMotiAnte= cCodMoti;

                }

                public void onNothingSelected(AdapterView<?> arg0) {}

            });


        }

        /**
         * Each hour or minute field is padded to two digits whenever its focus changes (e.g. "7"
         * becomes "07"), and its text is selected when it gains focus. parseInt needs the field to
         * hold only digits. Enter moves through the fields in order and ends at the fiscal name,
         * or at the commercial name when the fiscal name is disabled.
         */
        private void EventosEditText() {
            etHoraMAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etHoraMAper.getText().toString().equals("")==false) {
                        String pcHoraMAper=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraMAper.getText().toString()));
                        etHoraMAper.setText(pcHoraMAper);
                    }
                    if (hasFocus) {
                        etHoraMAper.selectAll();
                    }
                }
            });

            etMinMAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etMinMAper.getText().toString().equals("")==false) {
                        String pcMinMAper=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinMAper.getText().toString()));
                        etMinMAper.setText(pcMinMAper);
                    }
                    if (hasFocus) {
                        etMinMAper.selectAll();
                    }
                }
            });

            etHoraMCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etHoraMCier.getText().toString().equals("")==false) {
                        String pcHoraMCier=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraMCier.getText().toString()));
                        etHoraMCier.setText(pcHoraMCier);
                    }
                    if (hasFocus) {
                        etHoraMCier.selectAll();
                    }
                }
            });

            etMinMCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etMinMCier.getText().toString().equals("")==false) {
                        String pcMinMCier=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinMCier.getText().toString()));
                        etMinMCier.setText(pcMinMCier);
                    }
                    if (hasFocus) {
                        etMinMCier.selectAll();
                    }
                }
            });

            etHoraTAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etHoraTAper.getText().toString().equals("")==false) {
                        String pcHoraTAper=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraTAper.getText().toString()));
                        etHoraTAper.setText(pcHoraTAper);
                    }
                    if (hasFocus) {
                        etHoraTAper.selectAll();
                    }
                }
            });

            etMinTAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etMinTAper.getText().toString().equals("")==false) {
                        String pcMinTAper=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinTAper.getText().toString()));
                        etMinTAper.setText(pcMinTAper);
                    }
                    if (hasFocus) {
                        etMinTAper.selectAll();
                    }
                }
            });

            etHoraTCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etHoraTCier.getText().toString().equals("")==false) {
                        String pcHoraTCier=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etHoraTCier.getText().toString()));
                        etHoraTCier.setText(pcHoraTCier);
                    }
                    if (hasFocus) {
                        etHoraTCier.selectAll();
                    }
                }
            });

            etMinTCier.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (etMinTCier.getText().toString().equals("")==false) {
                        String pcMinTCier=String.format(Locale.getDefault(),"%02d",Integer.parseInt(etMinTCier.getText().toString()));
                        etMinTCier.setText(pcMinTCier);
                    }
                    if (hasFocus) {
                        etMinTCier.selectAll();
                    }
                }
            });

        // Only the ACTION_UP of Enter moves focus. Returning true keeps the default Enter handling
        // from running as well.
        etEmail.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etHoraMAper.requestFocus();return true; }return false; } });

        etHoraMAper.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etMinMAper.requestFocus();return true; }return false; } });

        etMinMAper.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etHoraMCier.requestFocus();return true; }return false; } });

        etHoraMCier.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etMinMCier.requestFocus();return true; }return false; } });

        etMinMCier.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etHoraTAper.requestFocus();return true; }return false; } });

        etHoraTAper.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etMinTAper.requestFocus();return true; }return false; } });

        etMinTAper.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etHoraTCier.requestFocus();return true; }return false; } });

        etHoraTCier.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) { if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {etMinTCier.requestFocus();return true; }return false; } });

        etMinTCier.setOnKeyListener(new TextView.OnKeyListener() {
            @Override
            public boolean onKey(View arg0 , int KeyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_UP && KeyCode==KeyEvent.KEYCODE_ENTER ) {
                   // The fiscal name can be disabled, so focus then goes to the commercial name.
                   if (etNomF.isEnabled()==true) { etNomF.requestFocus(); }else { etCom.requestFocus();}
                   return true; }
                return false; } });

            // Any change to an hour or minute field after the initial load makes the OK button
            // visible.
            etHoraMAper.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (piFoco==1) {
                        btOk.setVisibility(View.VISIBLE);
                    }
                }
            });

            etMinMAper.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (piFoco==1){
                        btOk.setVisibility(View.VISIBLE);
                    }
                }
            });

            etHoraMCier.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (piFoco==1){ btOk.setVisibility(View.VISIBLE); }
                }
            });

            etMinMCier.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (piFoco==1){ btOk.setVisibility(View.VISIBLE); }
                }
            });

            etHoraTAper.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (piFoco==1){

                        btOk.setVisibility(View.VISIBLE);

                    }
                }
            });

            etMinTAper.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (piFoco==1){ btOk.setVisibility(View.VISIBLE); }
                }
            });

            etHoraTCier.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (piFoco==1){ btOk.setVisibility(View.VISIBLE); }
                }
            });

            etMinTCier.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {}

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (piFoco==1){ btOk.setVisibility(View.VISIBLE); }
                }
            });




        }

        // Eventos para la baja del cliente
        private void BuscarCliente(String cCodigo, int iDe, int iruta) {
            // Loads an existing customer into the form for a "997" replacement. It reads the
            // customer by code and DE, selects the regime, tariff, document type, establishment,
            // payment method and abbreviation, then takes visit days and frequency from the
            // route-order table. The route itself is selected with the caller's piFRruta, not a
            // value from the customer.
            try{
                // The DE is passed as text, and a null result leaves the form untouched.
                oCliente=gestorCLI.leeCliente(cCodigo,String.valueOf(iDe)  );
                if (oCliente!=null) {
                    etNomF.setText(oCliente.getNomFis().toUpperCase()); etCom.setText(oCliente.getNomCom().toUpperCase());
                    etTac.setText(oCliente.getPersona().toUpperCase()); etDir.setText(oCliente.getDomicilio().toUpperCase());
                    etPob.setText(oCliente.getPoblacion().toUpperCase()); etCodpo.setText(oCliente.getCodPos());
                    etProv.setText(oCliente.getProvincia().toUpperCase());etCif.setText(oCliente.getCif());
                    etTlf.setText(oCliente.getTelefono1());
                    boolean lYa = false; int iPos = 0; int NumElem = arrReg.size();
                    for (int i = 0; i < NumElem; i++) {
                        if (lYa == true) {
                        } else {
                            if (oCliente.getRegimen() == StringToInteger(arrReg.get(i).getCod())) {
                                spReg.setSelection(iPos);
                                lYa = true;
                            } else {
                                iPos++;
                            }
                        }
                    }
                    if (oCliente.getTarifa() == 1) {
                        spTar.setSelection(0);
                    }
                    if (oCliente.getTarifa() == 2) {
                        spTar.setSelection(1);
                    }
                    if (oCliente.getTarifa() == 3) {
                        spTar.setSelection(2);
                    }
                    if (oCliente.getTarifa() == 4) {
                        spTar.setSelection(3);
                    }
                    if (oCliente.getTarifa() == 5) {
                        spTar.setSelection(4);
                    }
                    if (oCliente.getTarifa() == 6) {
                        spTar.setSelection(5);
                    }
                    spTipDoc.setSelection(oCliente.getTipoFac());
                    if (piFRruta == 0) {} else {
                        lYa = false;
                        iPos = 0;
                        NumElem = arrRut.size();
                        for (int i = 0; i < NumElem; i++) {
                            if (lYa == true) {
                            } else {
                                if (piFRruta == StringToInteger(arrRut.get(i).getCod())) {
                                    spRut.setSelection(iPos);
                                    lYa = true;
                                } else {
                                    iPos++;
                                }
                            }
                        }
                    }
                    if (oCliente.getEstab() == 0) {} else {
                        lYa = false;
                        iPos = 0;
                        NumElem = arrEstab.size();
                        for (int i = 0; i < NumElem; i++) {
                            if (lYa == true) {
                            } else {
                                if (oCliente.getEstab() == StringToInteger(arrEstab.get(i).getCod())) {
                                    spEstab.setSelection(iPos);
                                    lYa = true;
                                } else {
                                    iPos++;
                                }
                            }
                        }
                    }
                    if (oCliente.getForPag() == 0) {} else {
                        lYa = false;
                        iPos = 0;
                        NumElem = arrForpa.size();
                        for (int i = 0; i < NumElem; i++) {
                            if (lYa == true) {
                            } else {
                                if (oCliente.getForPag() == StringToInteger(arrForpa.get(i).getCod())) {
                                    spFormaPago.setSelection(iPos);
                                    lYa = true;
                                } else {
                                    iPos++;
                                }
                            }
                        }
                    }
                    lYa = false; iPos = 0; int NumElem1 = arrSiglas.size();
                    for (int i = 0; i < NumElem1; i++) {
                        if (lYa == true) {
                        } else {
                            if (oCliente.getSigla().trim().equals(arrSiglas.get(i).getCod().toString().trim())) {
                                spSiglas.setSelection(iPos);
                                lYa = true;
                            } else {
                                iPos++;
                            }
                        }
                    }
                    // The route-order lookup uses the customer code, the DE and the caller's
                    // route. A null result leaves the days and frequency as they are.
                    oOrdRutas = gestorOrdRut.Frecuencia(cCodigo, iDe, iruta);
                    if (oOrdRutas==null){} else {
                        if (oOrdRutas.getcDias().trim().equals("") == false) {
                            if (oOrdRutas.getcDias().substring(0, 1).equals("1")) {
                                chKL.setChecked(true);
                            }
                            if (oOrdRutas.getcDias().substring(1, 2).equals("1")) {
                                chKM.setChecked(true);
                            }
                            if (oOrdRutas.getcDias().substring(2, 3).equals("1")) {
                                chKX.setChecked(true);
                            }
                            if (oOrdRutas.getcDias().substring(3, 4).equals("1")) {
                                chKJ.setChecked(true);
                            }
                            if (oOrdRutas.getcDias().substring(4, 5).equals("1")) {
                                chKV.setChecked(true);
                            }
                            if (oOrdRutas.getcDias().substring(5, 6).equals("1")) {
                                chKS.setChecked(true);
                            }
                            if (oOrdRutas.getcDias().substring(6, 7).equals("1")) {
                                chKD.setChecked(true);
                            }
                        }

                        if (oOrdRutas.getcFreq().trim().equals("Semana")) {
                            spFrecu.setSelection(0);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Qui(I)")) {
                            spFrecu.setSelection(1);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Qui(P)")) {
                            spFrecu.setSelection(2);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Men(1)")) {
                            spFrecu.setSelection(3);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Men(2)")) {
                            spFrecu.setSelection(4);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Men(3)")) {
                            spFrecu.setSelection(5);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Men(4)")) {
                            spFrecu.setSelection(6);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Tri(1)")) {
                            spFrecu.setSelection(7);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Tri(2)")) {
                            spFrecu.setSelection(8);
                        }
                        if (oOrdRutas.getcFreq().trim().equals("Tri(3)")) {
                            spFrecu.setSelection(9);
                        }
                    }

                    etNum.setText(oCliente.getNumero());
                    // The e-mail is read through the new-customer manager, because the customer
                    // object does not supply it here.
                    String cEmail=gestorNueCli.LeeEmail(cCodigo, iDe);
                    etEmail.setText(cEmail);
                    etlat.setText(String.valueOf(oCliente.getGPSLatEnt()));
                    etlong.setText(String.valueOf(oCliente.getGPSLonEnt()));
                }

                if (oCliente==null) {return;}
                // Each time is split as two hour characters plus, when the value is exactly four
                // characters long, two minute characters. Example: "0800" fills 08 and 00, and
                // "08" fills only the hour.
                if (oCliente.getcMAper()==null||oCliente.getcMAper().trim().equals("")) {}
                else{
                    etHoraMAper.setText(oCliente.getcMAper().toString().substring(0,2));
                    if (oCliente.getcMAper().trim().length()==4) {etMinMAper.setText(oCliente.getcMAper().toString().substring(2,4));}
                }

                if (oCliente.getcMCier()==null ||oCliente.getcMCier().trim().equals("")) {}
                else{
                    etHoraMCier.setText(oCliente.getcMCier().toString().substring(0,2));
                    if (oCliente.getcMCier().trim().length()==4) { etMinMCier.setText(oCliente.getcMCier().toString().substring(2,4));}
                }

                if (oCliente.getcTAper()==null ||oCliente.getcTAper().trim().equals("")) {}
                else{
                    etHoraTAper.setText(oCliente.getcTAper().toString().substring(0,2));
                    if (oCliente.getcTAper().trim().length()==4) { etMinTAper.setText(oCliente.getcTAper().toString().substring(2,4));}
                }
                if (oCliente.getcTCier()==null ||oCliente.getcTCier().trim().equals("")) {}
                else{
                    etHoraTCier.setText(oCliente.getcTCier().toString().substring(0,2));
                    if (oCliente.getcTCier().length()==4) { etMinTCier.setText(oCliente.getcTCier().toString().substring(2,4));}
                }

            }catch (Exception e) {
                Toast.makeText(this, "BuscarCliente() "+e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }

        // AUDI
        private void MarcarAuditoria(int iRuta,int iOrden, String cPedido, String cSerie,int iCentro, int iEmisor, float dNumero) {
            // Writes the audit entry for a local save. The incident is 973 for a plain new
            // customer, and 965 with the text "ALTA POR CAMBIO FISCAL" for a "997" replacement.
            // With a working location service the entry also records the current latitude and
            // longitude, in the GPS audit table.
            String cMen3 = "";

        oCombo = (Combo) spMotivo.getSelectedItem();
        String cCodMoti=oCombo.getCod();
           int iInc;
         String cMen1;
         int iMen1;

        if (cCodMoti.trim().equals("997")==false) {
            iMen1=0;iInc=973;
            cMen1="NUEVO CLIE";
        }else {
         iMen1=0;iInc=965;
         cMen1="NUEVO CLIE";
         cMen3="ALTA POR CAMBIO FISCAL";
         }

     try {
            // Audit failures are printed and swallowed, so the record that was already written is
            // kept.
            if (ServGPS!=null && ServGPS.canGetLocation()) {

                {
                    gestorAUDIGPS.Graba(iInc, cMen1, iMen1, iRuta, iOrden, cPedido, cSerie, iCentro, iEmisor,
                            dNumero, oGeneral.getAge(), 0, cMen3, ServGPS.getLatitude(), ServGPS.getLongitude());
                }
            }else {
                gestorAUDI.Graba(iInc, cMen1, iMen1, iRuta, iOrden, cPedido, cSerie, iCentro, iEmisor, dNumero, oGeneral.getAge(), 0, cMen3);
            }
    } catch (Exception e) {
                e.printStackTrace();
        }
    }

        // ON PAUSE Y ONRESUME
        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();

        }

        @Override
        protected void onDestroy() {
            // Releases GPS and the database on destruction, closing the connection only if it is
            // still open, because Salida may already have closed it.
            if (ServGPS!= null) {
                ServGPS.stopUsingGPS();
                ServGPS=null;
            }
            if (db != null && db.isOpen()) {db.close();}
            if (myBDAdapter != null) {myBDAdapter.close();}
            super.onDestroy();
        }

        private boolean PermisoUbicacion () {
          // Returns true only when both location permissions are already granted. Otherwise it
          // requests them and returns false, and the answer arrives later in
          // onRequestPermissionsResult.
          boolean lOk=false;
          if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                  ActivityCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                lOk=true;
            } else {
                // Request permissions Directamente.
                ActivityCompat.requestPermissions(this, permissions,MULTIPLE_PERMISSIONS_REQUEST_CODE);
            }

          return lOk;
        }

        /**
         * Both permissions granted enables the address button and creates ServGPS. Anything else
         * disables it and shows a notice.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case MULTIPLE_PERMISSIONS_REQUEST_CODE:
                {
                    // grantResults can be empty when the request is interrupted, so both the
                    // length and each entry are checked.
                    if (grantResults.length > 1 &&
                            grantResults[0] ==  PackageManager.PERMISSION_GRANTED  &&
                            grantResults[1] ==  PackageManager.PERMISSION_GRANTED){
                        // Permisos ok
                        btGPS.setEnabled(true);
                        // The location service is created only if none exists yet, so a repeated
                        // grant does not start a second one.
                        if (ServGPS==null) {ServGPS = new ServicioGPS2(Actividad);}

                    } else {
                        btGPS.setEnabled(false);
                        Toast.makeText(this, " No tienes Permisor ubicacion",Toast.LENGTH_LONG).show();
                    }
                }
                break;
                default:
                    break;
            }
        }

        private void PantallaMensaje (String cTitulo, String cTv1, String cTv2, String cTv3) {
            // Shows the combined CIF-check result on a separate screen with request code 0, which
            // onActivityResult ignores.
            Intent i = new Intent(this,FrmMensaje.class);
            i.putExtra("titulo", cTitulo);
            i.putExtra("tv1", cTv1);
            i.putExtra("tv2", cTv2);
            i.putExtra("tv3", cTv3);
            i.putExtra("Ventana", "FrmNuevoCli");
            startActivityForResult(i,0);
        }

        private void esperarXsegundos(int segundos){
            // Blocks the current thread, and the SOAP tasks call it in the background. An
            // interrupt restores the interrupted flag instead of hiding it.
            try{
                Thread.sleep(segundos*1000);
            }catch(InterruptedException e){
                Thread.currentThread().interrupt();
            }
        }

        // WEBSERVICE ESTANDAR DE CONSULTA DEL CIF
        private class pWSCifExiTera extends AsyncTask<String, Integer, Integer> {

            String pcWSCif;
            String pcMensaje;

            @Override
            protected void onPreExecute() {
                // The CIF is read in onPreExecute because views must be read on the UI thread.
                pcWSCif=etCif.getText().toString();
            }

            @Override
            protected Integer doInBackground(String... cTexto) {

                request = new SoapObject(MdShared.NAMESPACE, "pWSCifExiTera"); // nombredelmetodo (sin el Operation)
                esperarXsegundos(1);
                //Paso u envio parametros
                request.addProperty("pcCIF",pcWSCif);
                request.addProperty("piEmp",FrmStart.cshEmpresa);
                request.addProperty("piDel",FrmStart.cshDelegacion);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = false;
                envelope.bodyIn=true;
                envelope.setOutputSoapObject(request);

                androidHttpTransport = new HttpTransportSE(pcShURL);
                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                androidHttpTransport.debug = false;

                try {
                    //call the webservice
                    androidHttpTransport.call(MdShared.SOAP_ACTION+"pWSCifExiTera", envelope);

                    //get the response
                    if (envelope.bodyIn instanceof SoapFault) {
                        plErrWS=true;
                        String str = ((SoapFault) envelope.bodyIn).faultstring;
                        envelope.setAddAdornments(false);
                        pcTeraCod="";pcTeraCif="";pcTeraNom="";
                        // Once plTiempo is true, later transport exceptions in either step no
                        // longer raise plErrWS, until the next check clears it.
                        plTiempo = true;
                    } else {
                        SoapObject result = (SoapObject) envelope.bodyIn;
                        if (result.getClass().equals(SoapObject.class)) {
                            plErrWS=false;
                            // Properties 1, 2 and 3 of the response hold the code, CIF and name. A
                            // response of another class counts as an error.
                            pcTeraCod=result.getProperty(1).toString();
                            pcTeraCif=result.getProperty(2).toString();
                            pcTeraNom=result.getProperty(3).toString();
                            pcTeraCod=pcTeraCod.trim(); pcTeraCif=pcTeraCif.trim(); pcTeraNom=pcTeraNom.trim();
                        }else{
                            plErrWS=true;
                            pcErrWS="SoapEnvelope Error";
                        }
                }
                } catch(SoapFault e){
                    plErrWS=true;
                    pcErrWS=String.valueOf(e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                if (plTiempo!=true)  {
                    plErrWS=true;
                }
                pcErrWS=String.valueOf(e.getMessage());
                e.printStackTrace();
            }

                // The transport is reset whether or not the call succeeded.
                androidHttpTransport.reset();

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int progreso = values[0].intValue();
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer bytes) {
                // Cerrar el progressdialog
                progress.dismiss();

                // On error the flag is cleared before the notice, so the next check starts clean.
                if (plErrWS) {
                    plErrWS=false;
                    Aviso("(Error Web-Service)"+pcErrWS);

                }else{
                    pcMensaje="";
                    String cMensaAeat="";
                    String cMensaTera="";
                    // The first step's message is skipped when empty or equal to the fixed
                    // no-response text, and "anyType" placeholders are blanked.
                    if (pcAeatMensaje.trim().equals("") || pcAeatMensaje.trim().equals("No se recibió respuesta de la AEAT")) {}
                    else{
                        if (pcAeatCif.trim().contains("anyType")) {pcAeatCif="";}
                        if (pcAeatNombre.trim().contains("anyType")) {pcAeatNombre="";}
                        cMensaAeat=pcAeatMensaje+"\n "+pcAeatCif+"\n "+pcAeatNombre;
                    }
                    // An empty code, or the literal "no existe", means no match was found in this
                    // step.
                    if (pcTeraCod.trim().equals("") || pcTeraCod.trim().equals("no existe")) {
                    }else{
                        if (pcTeraNom.trim().contains("anyType")) {pcTeraNom="";}
                        cMensaTera="   Teragest    \n"+pcTeraCod+"\n "+pcTeraNom+"\n "+pcTeraCif ;}

                    // When neither step has anything to show, a short notice that does not block
                    // reports that the CIF does not exist. Otherwise FrmMensaje shows both parts.
                    if (cMensaAeat.trim().equals("") && cMensaTera.trim().equals("")) {
                        DialogoAviso("AVISO", "CIF NO EXISTE EN TERAGEST","", false, false, false, false);
                    }else{
                        PantallaMensaje("Comprobar CIF",cMensaAeat,cMensaTera,"");
                    }
                }
            }

        }

        /**
         * First step of the CIF check. It shows the progress dialog, clears plTiempo, and sends
         * the CIF and fiscal name from the form. It stores the returned message, CIF and name with
         * "anyType" placeholders blanked. On error it dismisses the progress dialog and shows a
         * notice. On success it starts pWSCifExiTera, which dismisses the progress dialog.
         */
        private class CIFWebService extends AsyncTask<String, Integer, Integer> {
            String pcWSCif;
            String pcWSNomf;

            @Override
            protected void onPreExecute() {
                progress.setTitle("Conectando Web Service");
                progress.setMessage("Por favor espere.......");
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();

                pcWSCif=etCif.getText().toString();
                pcWSNomf=etNomF.getText().toString();
                plTiempo=false;
            }

            @Override
            protected Integer doInBackground(String... cTexto) {

                request = new SoapObject(MdShared.NAMESPACE, "pWSExisteCIF"); // nombredelmetodo (sin el Operation)
                esperarXsegundos(1);
                //Paso u envio parametros
                request.addProperty("pcCIF",pcWSCif);
                request.addProperty("pcNom",pcWSNomf);

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = false;
                envelope.bodyIn=true;
                envelope.setOutputSoapObject(request);

                androidHttpTransport = new HttpTransportSE(pcShURL);
                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                androidHttpTransport.debug = false;

                try {
                    //call the webservice
                    androidHttpTransport.call(MdShared.SOAP_ACTION+"pWSExisteCIF", envelope);
                    //get the response
                    if (envelope.bodyIn instanceof SoapFault) {
                        // A fault body blanks the three results and sets plTiempo but not plErrWS,
                        // so the second step still runs.
                        String str = ((SoapFault) envelope.bodyIn).faultstring;
                        envelope.setAddAdornments(false);
                        pcAeatMensaje="";pcAeatCif="";pcAeatNombre="";
                        plTiempo = true;
                    } else {
                        SoapObject result = (SoapObject) envelope.bodyIn;
                        if (result.getClass().equals(SoapObject.class)) {
                            // Properties 1, 2 and 3 hold the message, CIF and name.
                            pcAeatMensaje=result.getProperty(1).toString();
                            pcAeatCif= result.getProperty(2).toString();
                            pcAeatNombre=result.getProperty(3).toString();
                            pcAeatMensaje=pcAeatMensaje.trim(); pcAeatCif=pcAeatCif.trim();pcAeatNombre=pcAeatNombre.trim();
                            if (pcAeatMensaje.trim().contains("anyType")) {pcAeatMensaje="";}
                            if (pcAeatCif.trim().contains("anyType")) {pcAeatCif="";}
                            if (pcAeatNombre.trim().contains("anyType")) {pcAeatNombre="";}

                        }else{
                            plErrWS=true;
                            pcErrWS="SoapEnvelope Error";
                        }
                    }
                } catch(SoapFault e){
                    plErrWS=true;
                    pcErrWS=String.valueOf(e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    if (plTiempo!=true)  {
                        plErrWS=true;
                    }
                    pcErrWS=String.valueOf(e.getMessage());
                    e.printStackTrace();
                }
                androidHttpTransport.reset();
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int progreso = values[0].intValue();
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer bytes) {
                if (plErrWS) {
                    plErrWS=false;
                    Aviso("(Error Web-Service)"+pcErrWS);
                    progress.dismiss();
                }else{
                    //Mostrar comprobación teragest
                    pWSCifExiTera ws = new pWSCifExiTera();
                    ws.execute();
                }
            }
        }

        // ONLINE

    private void LlamadaCreaCliOnline(ClienteNuevo oCliNew) {
        // Shows a progress dialog and starts WSAltaCliente with the company, delegation, year,
        // agent centre and emitter. The emitter preference must be numeric. The task reports back
        // through respuestaWS to FinalCorrectoAltaCli or FinalErrorAltaCli.
        if(progressCliOnline.isShowing()) {
            progressCliOnline.dismiss();
        }
        progressCliOnline.setTitle("Creando Cliente en Teragest....");
        progressCliOnline.setMessage("Por favor espere.......");
        progressCliOnline.setCancelable(false);
        progressCliOnline.setIndeterminate(true);
        progressCliOnline.show();

        WSAltaCliente wsRD = new WSAltaCliente(pcShURL,this, Integer.parseInt(FrmStart.cshEmpresa),
              Integer.parseInt(FrmStart.cshDelegacion),oGeneral.getEje(), oAgente.getCentro(),
                Integer.parseInt(pcShEmisor), "","",oCliNew);

        wsRD.respuestaWS=this;
        wsRD.execute();
    }

        @Override
        public void FinalCorrectoAltaCli(String cCodigoCli) {
            progressCliOnline.dismiss();
            SimpleDateFormat sdf;
                 sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                String cFecha = sdf.format(new Date());
                LlamadaRecibeCliOnline(cCodigoCli,0, cFecha);

            } catch (Exception e) {}
        }

        @Override
        public void FinalErrorAltaCli( String cMEnsaje) {
            progressCliOnline.dismiss();
            // The notice's Accept button calls GrabarCliente(false), so a failed online creation
            // can still be saved as a local record.
            DialogoAviso("AVISO",cMEnsaje,"", false, false, false, true);
        }

        private void LlamadaRecibeCliOnline(String cCodCli, int iDe, String cFecha) {
           // Reuses the same progress dialog, dismissing any copy still showing before it is set
           // up again.
           if(progressCliOnline.isShowing()) {
               progressCliOnline.dismiss();
           }
            progressCliOnline.setTitle("Recibiendo cliente ....");
            progressCliOnline.setMessage("Por favor espere.......");
            progressCliOnline.setCancelable(false);
            progressCliOnline.setIndeterminate(true);
            progressCliOnline.show();

            WSEnvioCliente wsRD = new WSEnvioCliente(pcShURL,this, Integer.parseInt(FrmStart.cshEmpresa),
                      Integer.parseInt(FrmStart.cshDelegacion),cCodCli,iDe, cFecha,oGeneral.getEje());

            wsRD.respuestaWS=this;
            wsRD.execute();
    }

        @Override
        public void FinalCorrectoRecibeCli(String fcCliCod, int fiCliDE, String fcCliNomFis, String fcCliNomCom, String fcCliPers, String fcCliCif, String fcCliSig, String fcCliNum, String fcCliDom, String fcCliCodPos, String fcCliPob, String fcCliProv, String fcCliPed, int fiCliTar, int fiCliZon, int fiCliEstab, int fiCliCan, int fiCliFide, String fcCliTplg, int fiCliTipo, int fiCliFPag, float fdCliDto, float fdCliDtoDOS, String fcCliTf1, String fcCliTlf2, int fiCliTipFac, int fiCliDPag1, int fiCliDPag2, int fiCliDPag3, String fcCliVarSW, float fdCliFin, float fdCliFinDOS, int fiCliRegimen, int fiCliTabNego, int fiCliAgencia, String fcCliRieCero, float fdCliRiesgo, float fdCliRiesAcum, int fiCliMaxDias, int fiCliMaxDoc, int fiCliMaxDocDOS, float fdCliMaxImp, int fiRieDocAcum, String fcRieAutCla, String fcRieDeFec, String fcRieHaFec, String fcCliSitu, int fiCliTabSuge, String fcCliPromInt, float fdRieSal, float fdRieAlb, float fdRieRec, float fdRiePed, float fdRieD, float fdRieDAlb, float fdRieDPed, float fdRiePCD, float fdGPSLatFis, float fdGPSLonFis, float fdGPSLatPos, float fdGPSLonPos, float fdGPSLatEnt, float fdGPSLonEnt, String fcCliMAper, String fcCliMCier, String fcCliTAper, String fcCliTCier, float fdCliDtoMer) {

        gestorCLI.CrearCliente(fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum, fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fcCliPed, fiCliTar, fiCliZon, fiCliEstab, fiCliCan, fiCliFide, fcCliTplg, fiCliTipo, fiCliFPag, fdCliDto, fdCliDtoDOS, fcCliTf1, fcCliTlf2, fiCliTipFac, fiCliDPag1, fiCliDPag2, fiCliDPag3, fcCliVarSW, fdCliFin, fdCliFinDOS, fiCliRegimen, fiCliTabNego, fiCliAgencia, fcCliRieCero, fdCliRiesgo, fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS, fdCliMaxImp, fiRieDocAcum, fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu, fiCliTabSuge, fcCliPromInt, fdRieSal, fdRieAlb, fdRieRec, fdRiePed, fdRieD, fdRieDAlb, fdRieDPed, fdRiePCD, fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos, fdGPSLatEnt, fdGPSLonEnt, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fdCliDtoMer);
        progressCliOnline.dismiss();
        pcCodAltaOnli=fcCliCod;
        plAltaOnline=true;
        DialogoAviso("AVISO","Cliente creado correctamente","Codigo Cliente : "+fcCliCod+"/"+fiCliDE, false, false, true, false);
    }

        @Override
        public void FinalErrorRecibeCli(String cMensaje) {
            progressCliOnline.dismiss();
            // A failed download clears plAltaOnline, so a later Salida does not report an online
            // creation.
            plAltaOnline=false;
            DialogoAviso("AVISO",cMensaje,"", false, false, false, false);
    }


        // Operaciones con la pendiente de Cobro
        private boolean TienePCOB(String cCli, int iDE) {
            boolean lRes=false;
            if (db==null || db.isOpen()==false) { AbrirBD();}
            if (oAgente.getCOB().substring(0,1).equals("1") ){
              int Pcob;
                if (oAgente.getCOB().substring(3,4).equals("1")) {
                    // Pendiente por agente
                    String cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d", oGeneral.getAge());
                    Pcob = ExecuteScalar(cQuery, new String[]{cCli});
                }else {
                    // Pendiente Global
                    String cQuery = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ?";
                    Pcob = ExecuteScalar(cQuery, new String[]{cCli});
                }
                if (Pcob>0) {lRes=true;}else{lRes=false;}
            }
            return lRes;
        }

        // Cuenta las filas que devuelve la consulta (-1 si falla)
        public int ExecuteScalar(String cQuery) {
            return ExecuteScalar(cQuery, null);
        }

        /**
         * Counts the rows by stepping the cursor, so the result is a row count, not a column
         * value. Example: three matching documents return 3. The cursor is closed on both paths.
         */
        private int ExecuteScalar(String cQuery, String[] aArgs) {
            int iNum = 0; Cursor cursor; cursor  = db.rawQuery(cQuery, aArgs);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        iNum++;
                    }while (cursor.moveToNext());
                }
                cursor.close(); return iNum;
            } catch (Exception e) {
                cursor.close();
                return -1;
            }
        }

        /**
         * A "detall" customer has no CIF. Checking the box clears and disables the field, and
         * unchecking it only enables it again, without restoring the old text.
         */
        class myCheckBoxChangeClicker implements CheckBox.OnCheckedChangeListener {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView == chkDetall) {
                    if(isChecked) {
                        etCif.setText(""); etCif.setEnabled(false);
                    }else {
                        etCif.setEnabled(true);
                    }
                }
            }
        }

    }
