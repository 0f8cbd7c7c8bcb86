/*
 * Lets the user split a collected total over the payment-method fields, keeps a running sum in
 * etsuma and hands the breakdown back to the calling activity with result code 1 and one extra per
 * method. onCreate reads the target total, the starting amounts and the mode flags from the launch
 * extras, opens the local database, loads general and agent data, wires the listeners and then
 * fills the fields, in that order. ControlCobrado compares the sum with the target and decides
 * both what Aceptar does and whether a card charge may start. A card charge runs either through an
 * EcoA10 reader that hands over to FrmPagoTarjeta, or through a chain of asynchronous DiveepLink
 * and web-service callbacks that gets a device id and a token, charges, may send a receipt email
 * and then accepts the screen itself.
 */
package welrozo.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ecopaynet.ecoa10.Device;
import com.ecopaynet.ecoa10.DeviceBluetooth;
import com.ecopaynet.ecoa10.DeviceSerial;
import com.ecopaynet.ecoa10.DeviceTcpip;
import com.ecopaynet.ecoa10.EcoA10;
import com.ecopaynet.ecoa10.Environment;
import com.ecopaynet.ecoa10.Events;
import com.ecopaynet.ecoa10.Information;
import com.ecopaynet.ecoa10.LogLevel;

import io.divilo.diveeplink.api.DiveepLink;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import welrozo.WeService.WSBeans.WSAcuseReciboDivilo;
import welrozo.WeService.WSGrabaMail;
import welrozo.WeService.WSRecibeTokenDIVILO;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliModf;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.ClienteEmail;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.uti.DatePickerFragment;
import welrozo.uti.ServicioGPS;

/**
 * Implements the EcoA10 initialization and log callbacks plus the response interfaces of three
 * web-service tasks, so this activity receives their results directly; each task is given this
 * instance as respuestaWS before execute().
 */
public class FrmDesglosePago extends Activity implements 
        Events.Initialization, 
        Events.Log, 
        WSRecibeTokenDIVILO.AsyncResponse, 
        WSGrabaMail.AsyncResponse, WSAcuseReciboDivilo.AsyncResponse  {


    /**
     * Recreated by GrabarAuditoria on each audit write when plshServicioGPS is true, and stopped
     * again at the end of that write.
     */
    public ServicioGPS ServGPS;
    //DATOS NUMERICOS
    private float pdCobrado, pdEfectivo, pdAppsMovil, pdTarjeta, pdTalon, pdPagare, pdTransferencia, pdPicos, pdOtros;
    /**
     * Pagaré number and due date as received in the extras; RellenarDatos shows them and
     * ComprobarAceptar returns the edited text.
     */
    private String pcPagareNUM, pcPagareVto;
    /**
     * Filled from the "parametros" preferences in leeParametros; empresa, delegacion and emisor
     * are later passed to Integer.parseInt, so they must hold integer text when the audit, receipt
     * or mail calls run.
     */
    private String pcShEmisor, pcShEmpresa, pcShDelegacion, pcShLicencia, pcURL;
    private String pcCliente;
    private int piDeCli;
    //CONTROLES
    private EditText etCobrado, etEfectivo, etAppMovil, etTarjeta, etTalon,
            etPagare, etTransferencia, etPicos, etNoEfec, etPagareNUm, etPagareVto, etsuma;
    private Button btnAceptar,btnSalir,btnPagare,btnFecha, btnTarjeta, btnMenos;
    private LinearLayout lydatopaga, lypagare, lyOtros, lyTransf, lyPicos, lyTalon;
    private TextView tvTitulo;
    // FLAGS
    private Boolean plCobros=false, plBtnPagare = true, plMultiple=false, plAcuseRecibo = false;
    /**
     * Request codes for startActivityForResult: piResulMensaje for FrmMensaje notices,
     * piResulTarjeta for the FrmPagoTarjeta card sale that onActivityResult checks.
     */
    private int piResulMensaje=1, piResulTarjeta=2;
    //DATOS
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliModf gestorCliM;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private Agente oAgente;
    private General oGeneral;
    //DATEPIKCKER
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1; day and month are padded to two
            // digits, so day 5 with month index 0 yields "05/01/" followed by the year.
            etPagareVto.setText(String.format(Locale.getDefault(), "%02d", dayOfMonth) + "/"
                    + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "/" + year);
        }
    };
    //DATOS TARJETA
    private Boolean plCobradoTarje = false;
    /**
     * Filled from the sdGPS preference by leeParametros and tested by GrabarAuditoria to decide
     * whether a position is recorded with the audit row.
     */
    public  boolean  plshServicioGPS = false;
    //VARIABLES TARJETA INTERVINIENTES
    Device selectedDevice = null;
    /**
     * Shown while EcoA10 initializes and dismissed in both onInitializationComplete and
     * onInitializationError.
     */
    ProgressDialog progressDialog;
    private final String TAG = "AVISO";



    /**
     * The launch extras must carry pantCobro and the amounts; pcCliente must be non-null, because
     * the default argument for pcNumDoc calls trim() on it and Java evaluates that argument even
     * when the pcNumDoc extra is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pantalla_desglosecob);
        //Encontrar controles
        etCobrado = (EditText) findViewById(R.id.etCobrado);
        etEfectivo = (EditText) findViewById(R.id.etefectivo);
        etTarjeta = (EditText) findViewById(R.id.ettarjeta);
        etAppMovil = (EditText) findViewById(R.id.etappmovil);
        etTalon = (EditText) findViewById(R.id.ettalon);
        etPagare = (EditText) findViewById(R.id.etpagare);
        etTransferencia = (EditText) findViewById(R.id.ettransferencia);
        etPicos = (EditText) findViewById(R.id.etpicos);
        etNoEfec = (EditText) findViewById(R.id.etnoefe);
        etPagareNUm = (EditText) findViewById(R.id.etNumero);
        etPagareVto = (EditText) findViewById(R.id.etFechaVto);
        etsuma = (EditText) findViewById(R.id.etsuma);
        lydatopaga = (LinearLayout) findViewById(R.id.lydatopaga);
        lypagare = (LinearLayout) findViewById(R.id.lypagare);
        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnPagare = (Button) findViewById(R.id.btnPagare);
        tvTitulo = (TextView)findViewById(R.id.tvTitulo);
        btnFecha = (Button)findViewById(R.id.btnfecha);
        btnTarjeta = (Button)findViewById(R.id.btnTarjeta);
        btnMenos = (Button)findViewById(R.id.btnMenos);
        lyOtros = (LinearLayout)findViewById(R.id.lyOtros);
        lyTransf = (LinearLayout)findViewById(R.id.lyTransf);
        lyPicos = (LinearLayout)findViewById(R.id.lyPicos);
        lyTalon = (LinearLayout)findViewById(R.id.lyTalon);
        // For the CGM licence four optional method rows are hidden; their fields still feed
        // TotalSuma and ControlCobrado with whatever value RellenarDatos put in them.
        if (FrmStart.cshLicencia.equals("CGM")){
            //OCULTAR
            lyOtros.setVisibility(View.GONE);
            lyTalon.setVisibility(View.GONE);
            lyTransf.setVisibility( View.GONE);
            lyPicos.setVisibility(View.GONE);
        }
        // The due date is not typed by hand; it comes from the extras or from the date picker
        // through ondate.
        etPagareVto.setEnabled(false);


        ServGPS = null;
        if (plshServicioGPS == true){
            ServGPS = new ServicioGPS(this);
        }

        Bundle b = this.getIntent().getExtras();
        // btnPagare and multiple are read only in cobro mode; otherwise plBtnPagare keeps true and
        // plMultiple keeps false.
        plCobros = b.getBoolean("pantCobro");
        if (plCobros == true){
            plBtnPagare = b.getBoolean("btnPagare");
            plMultiple = b.getBoolean("multiple");
        }
        // Asks for write-storage permission with request code 1 when it is not yet granted.
        isStoragePermissionGranted();
        //DATOS
        pdCobrado = b.getFloat("pdPagado");
        // pdEfectivo stays fixed unless plMultiple is set, in which case TotalSuma and
        // ControlCobrado overwrite it from etEfectivo; pdCobrado, read from pdPagado just above,
        // is the total the breakdown must match.
        pdEfectivo = b.getFloat("pdEfectivo");
        pdAppsMovil = b.getFloat("pdAppsMovil");
        pdTarjeta = b.getFloat("pdTarjeta");
        pdTalon = b.getFloat("pdTalon");
        pdPagare = b.getFloat("pdPagare");
        pdTransferencia = b.getFloat("pdTransferencia");
        pdPicos = b.getFloat("pdPicos");
        pdOtros = b.getFloat("pdOtros");
        pcPagareNUM = b.getString("pcPagareNUM");
        pcPagareVto = b.getString("pcPagareVto");
        pcCliente = b.getString("pcCliente");
        piDeCli = b.getInt("piDeCli");
        // Reference sent with DiveepLink charges and receipts; without the extra it becomes
        // "VARIOS " plus the trimmed client code.
        this.pcNumDoc = b.getString("pcNumDoc", "VARIOS " + pcCliente.trim());

        // The database must open before CargaGenerales, which reads through the managers AbrirBD
        // creates; a failure in either step shows a toast and closes the screen through Salida.
        if (AbrirBD() == true) {
            if (CargaGenerales() == true) {
                leeParametros();
                
                if (plCobros == true){
                    btnPagare.setVisibility(View.VISIBLE);
                }else{
                    btnPagare.setVisibility(View.GONE);
                }
                
                // With the pagaré button disabled the whole pagaré block is hidden, overriding the
                // visibility set just above; in multiple mode cash becomes editable because it is
                // then part of the split.
                if (plBtnPagare == false){
                    lydatopaga.setVisibility(View.GONE);
                    btnPagare.setVisibility(View.GONE);
                    lypagare.setVisibility(View.GONE);
                    if (plMultiple==true) {
                        etEfectivo.setEnabled(true);
                    }
                }
                //Habilitar Eventos
                Eventos();
                RellenarDatos();
                // Initial focus goes to cash in multiple mode, since it must be entered there, and
                // to the card amount otherwise.
                if (plMultiple==true) {
                    etEfectivo.requestFocus();
                }else{
                    etTarjeta.requestFocus();
                }

            } else {
                Toast.makeText(this, "FrmAgruPrimLin - Error Cargando generales", Toast.LENGTH_SHORT).show();
                Salida();
            }
        } else {
            Toast.makeText(this, "FrmAgruPrimLin - Error Abrir BD", Toast.LENGTH_SHORT).show();
            Salida();
        }

    }
    /**
     * plCobradoTarje is cleared on every returning result, including the pagaré and message
     * screens, and set again only by RESULT_OK from the card request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                 plCobradoTarje=false;
        if (requestCode==piResulTarjeta){
            if (resultCode==RESULT_OK) {
                plCobradoTarje=true;
                // Audit code 957 records the accepted card charge with the data FrmPagoTarjeta
                // returns under datostarje; GrabarAuditoria keeps that document text only on its
                // GPS path.
                GrabarAuditoria(957,pcCliente,piDeCli,
                        0,0,data.getStringExtra("datostarje"),"",oAgente.getCentro(),Integer.parseInt(pcShEmisor),0,0,"COBRO TARJETA ACEPTADO");
                // Locking the card amount keeps it equal to what was charged; focus then moves to
                // the mobile-app field.
                etTarjeta.setEnabled(false);
                etAppMovil.requestFocus();
            }else{
                plCobradoTarje=false;
            }
        }
    }

    /**
     * Fills every amount field with two decimals through fFormataVer; the pagaré number and date
     * are concatenated to "", so a missing extra appears as the text null.
     */
    private void RellenarDatos() {
        etCobrado.setText(MdShared.fFormataVer(pdCobrado,2));
        etEfectivo.setText(MdShared.fFormataVer(pdEfectivo,2));
        etTarjeta.setText(MdShared.fFormataVer(pdTarjeta,2));
        etAppMovil.setText(MdShared.fFormataVer(pdAppsMovil,2));
        etTalon.setText(MdShared.fFormataVer(pdTalon,2));
        etPagare.setText(MdShared.fFormataVer(pdPagare,2));
        etTransferencia.setText(MdShared.fFormataVer(pdTransferencia,2));
        etPicos.setText(MdShared.fFormataVer(pdPicos,2));
        etNoEfec.setText(MdShared.fFormataVer(pdOtros,2));
        etPagareNUm.setText(""+pcPagareNUM);
        etPagareVto.setText(""+pcPagareVto);
    }

    /**
     * Installs all listeners once from onCreate; it runs before RellenarDatos, so the setText
     * calls there already fire the text watchers and fill etsuma.
     */
    private void Eventos() {
        btnSalir.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // plPermiteFinalizar goes false after a successful DiveepLink charge, and from
                // then on this button only shows a notice instead of leaving.
                if (plPermiteFinalizar){
                        if (plCobradoTarje==true){
                            // DialogoAviso with lYesNo true blocks here in a nested loop until a
                            // button sets plResul, so the next line reads the user's answer.
                            DialogoAviso("MENSAJE","Cobro con tarjeta aceptado","¿Desea continuar?",true);
                            if (plResul==true){
                                //si quiere salir grabar serguir pero indicar que no lo ha grabado
                                plCobradoTarje=true;
                                // Leaving after an accepted card charge is allowed but audited
                                // with code 956, and the caller gets RESULT_CANCELED; answering No
                                // keeps the screen open.
                                GrabarAuditoria(956,pcCliente,piDeCli,
                                        0,0,"","",oAgente.getCentro(),Integer.parseInt(pcShEmisor),0,0,"COBRO TARJETA ACEPTADO NO GUARDADO");
                                setResult( Activity.RESULT_CANCELED);
                                Salida();
                            }
                        }else{
                            setResult( Activity.RESULT_CANCELED);
                            Salida();
                        }

                }else {
                    //SI HAY UNA TRANSACCION HECHA DE DIVILO SALTAR UN MENSAJE DE AVISO
                    Aviso("AVISO","Ha realizado un cobro con Divilo y el pago ya se ha realizado. No puede salir sin guardar los cambios.");
                }
            }
        });

        etPagare.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pagaré detail block is shown only outside cobro mode and only for a positive
                // amount; in cobro mode the details are entered through btnPagare and FrmVPPagare
                // instead.
                if (MdShared.StringToFloat(etPagare.getText().toString().trim())>0){
                    if (plCobros==false){
                        lydatopaga.setVisibility(View.VISIBLE);
                    }else{
                        lydatopaga.setVisibility(View.GONE);
                    }
                }else{
                    lydatopaga.setVisibility(View.GONE);
                }
            }
        });
        btnFecha.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // Aceptar delegates all validation and the returned result to ComprobarAceptar.
        btnAceptar.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ComprobarAceptar();
            }
        });

        // Leaving a field reformats its text to two decimals and refreshes etsuma; the same
        // pattern repeats for each amount field below.
        etTarjeta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etTarjeta.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTarjeta.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        // Card button: the CGM licence first runs the receipt questions and continues in
        // continuarProcesoBtnTarjeta once they finish; other licences go straight to the EcoA10
        // reader.
        btnTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //al preguntar por el Acuse abrir el mail
                if (FrmStart.cshLicencia.equals("CGM")){
                    preguntarAcuseRecibo(() -> {
                        // Esto solo se ejecutará cuando el usuario termine de gestionar el email
                        continuarProcesoBtnTarjeta();
                    });
                }else{
                    //COMPROBAMOS QUE LA SUMA DE LAS LINEAS SEA IGUAL AL TOTAL
                    int iResult = ControlCobrado();
                    // A card charge may start when the sum equals the collected total (0) or falls
                    // short in single mode (-2); over the total (-1) shows a warning, and -3 from
                    // multiple mode does nothing.
                    if (iResult == 0 || iResult == -2){
                        //AL METER LA TARJETA FORMATEAR EL CAMPO
                        etTarjeta.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTarjeta.getText().toString()),2));

                        // CARGAR EL DISPOSITIVO SELECCIONADO PARA PASAR LA TARJETA
                        loadSavedDevice();
                        // EcoA10.initialize works asynchronously; onInitializationComplete or
                        // onInitializationError closes the progress dialog and decides what
                        // happens next.
                        if (plDispositivo){
                              
                            progressDialog = ProgressDialog.show(FrmDesglosePago.this, "Initializing Device", "Please wait...");
                            EcoA10.setEnvironment(Environment.TEST);
                            EcoA10.initialize(selectedDevice, FrmDesglosePago.this, FrmDesglosePago.this);
                        }
                        else{
                            if (plDivilo == false){
                                Aviso("Aviso", "Debe seleccionar el dispositivo en Utilitarios");
                            }
                        }
                    }else{
                        if (iResult == -1){
                            Aviso("Aviso", "Importe superior al cobrado");
                        }
                    }
                }



            }
        });

        etCobrado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etCobrado.setText(MdShared.fFormataVer(MdShared.StringToFloat(etCobrado.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etEfectivo.setText(MdShared.fFormataVer(MdShared.StringToFloat(etEfectivo.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        etAppMovil.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etAppMovil.setText(MdShared.fFormataVer(MdShared.StringToFloat(etAppMovil.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        etTalon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etTalon.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTalon.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        etPagare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etPagare.setText(MdShared.fFormataVer(MdShared.StringToFloat(etPagare.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        etTransferencia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etTransferencia.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTransferencia.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        etPicos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etPicos.setText(MdShared.fFormataVer(MdShared.StringToFloat(etPicos.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });

        etNoEfec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    etNoEfec.setText(MdShared.fFormataVer(MdShared.StringToFloat(etNoEfec.getText().toString()),2));
                    etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
                }
            }
        });


        // These watchers keep etsuma current on every edit; cash and the collected total only have
        // focus listeners, so in multiple mode a cash change shows in the sum after that field
        // loses focus.
        etTarjeta.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
            }

        });

        etTalon.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
            }

        });

        etAppMovil.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
            }

        });

        etPagare.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
            }

        });

        etTransferencia.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
            }

        });

        etPicos.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
            }

        });

        etNoEfec.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                etsuma.setText(MdShared.fFormataVer(TotalSuma(),2));
            }

        });



        btnPagare.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A nonzero pagaré amount opens FrmVPPagare through NewPagare with an empty due
                // date; a zero amount only shows a notice.
                if (MdShared.StringToFloat(etPagare.getText().toString())!=0){
                    NewPagare(MdShared.StringToFloat(etPagare.getText().toString()),"");
                }else{
                    Aviso("AVISO","Debe introducir el importe de pagare");
                }
            }
        });

        btnMenos.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                float dDato;
                // Negates the amount in whichever field has focus, provided isNumerico accepts it
                // with 2 decimals; only one view holds focus at a time, so at most one field
                // changes, and cash and the collected total are not covered. A value of 12.50
                // becomes its negative, and the field's watcher lowers etsuma.
                if (etTarjeta.hasFocus()) {
                    if (MdShared.isNumerico(etTarjeta.getText().toString().trim(), 2)) {
                        dDato = MdShared.StringToFloat(etTarjeta.getText().toString());
                        etTarjeta.setText(MdShared.fFormataVer(0-dDato, 2));
                    }
                }
                if (etTalon.hasFocus()) {
                    if (MdShared.isNumerico(etTalon.getText().toString().trim(), 2)) {
                        dDato = MdShared.StringToFloat(etTalon.getText().toString());
                        etTalon.setText(MdShared.fFormataVer(0-dDato, 2));
                    }
                }
                if (etAppMovil.hasFocus()) {
                    if (MdShared.isNumerico(etAppMovil.getText().toString().trim(), 2)) {
                        dDato = MdShared.StringToFloat(etAppMovil.getText().toString());
                        etAppMovil.setText(MdShared.fFormataVer(0-dDato, 2));
                    }
                }
                if (etPagare.hasFocus()) {
                    if (MdShared.isNumerico(etPagare.getText().toString().trim(), 2)) {
                        dDato = MdShared.StringToFloat(etPagare.getText().toString());
                        etPagare.setText(MdShared.fFormataVer(0-dDato, 2));
                    }
                }
                if (etTransferencia.hasFocus()) {
                    if (MdShared.isNumerico(etTransferencia.getText().toString().trim(), 2)) {
                        dDato = MdShared.StringToFloat(etTransferencia.getText().toString());
                        etTransferencia.setText(MdShared.fFormataVer(0-dDato, 2));
                    }
                }
                if (etPicos.hasFocus()) {
                    if (MdShared.isNumerico(etPicos.getText().toString().trim(), 2)) {
                        dDato = MdShared.StringToFloat(etPicos.getText().toString());
                        etPicos.setText(MdShared.fFormataVer(0-dDato, 2));
                    }
                }
                if (etNoEfec.hasFocus()) {
                    if (MdShared.isNumerico(etNoEfec.getText().toString().trim(), 2)) {
                        dDato = MdShared.StringToFloat(etNoEfec.getText().toString());
                        etNoEfec.setText(MdShared.fFormataVer(0-dDato, 2));
                    }
                }
            }
        });        

    }



    /**
     * Stores the non-cash amounts and pagaré data in the "parametros" preferences with commit(),
     * which writes before the screen closes; cash and the collected total are not stored here.
     */
    private void GrabarShares(){
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        //GRABAR SHARE
        prefe.edit().putFloat("pdAppsMovil", MdShared.StringToFloat(etAppMovil.getText().toString()))
                .putFloat("pdTarjeta", MdShared.StringToFloat(etTarjeta.getText().toString()))
                .putFloat("pdTalon", MdShared.StringToFloat(etTalon.getText().toString()))
                .putFloat("pdPagare", MdShared.StringToFloat(etPagare.getText().toString()))
                .putFloat("pdTransferencia", MdShared.StringToFloat(etTransferencia.getText().toString()))
                .putFloat("pdPicos", MdShared.StringToFloat(etPicos.getText().toString()))
                .putFloat("pdOtros", MdShared.StringToFloat(etNoEfec.getText().toString()))
                .putString("pcPagareNUM", etPagareNUm.getText().toString())
                .putString("pcPagareVto", etPagareVto.getText().toString()).commit();
    }

    /**
     * Closes the database and its helper before finish(), so exit paths in this class release the
     * handle by calling this.
     */
    private void Salida() {
        if (db!=null){
            db.close();
        }
        myBDAdapter.close();
        finish();

    }

    /**
     * Needs the managers opened by AbrirBD: reads the general record, then the agent it names, and
     * creates both audit managers on the same database. Any exception becomes a toast and a false
     * return.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            gestorAUDI=new GestorAuditoria(db);
            gestorAUDIGPS=new GestorAuditoriaGPS(db);
            return true;
        }
        catch (Exception e) {
            Toast.makeText(this, "CargaGenerales() "+ e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Opens a writable database through GestorBD and builds the general, agent and client-mail
     * managers on it; an exception shows its message and returns false.
     */
    public boolean AbrirBD(){
        try
        {
            myBDAdapter = new GestorBD(this);
            db =myBDAdapter.getWritableDatabase();
            //*************** LLENADO DE DATOS GENERALES EN VARIABLES *****************
            gestorGEN=new GestorGeneral(db);
            gestorAGE=new GestorAgente(db);
            gestorCliM=new GestorCliModf(db);
            return true;

        }catch (Exception e){
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Opens DatePickerFragment preset to today; the chosen date reaches etPagareVto through the
     * ondate listener.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "datePicker");
    }
    /**
     * Non-cancelable notice with a single button; it does not block, so code after the call runs
     * at once.
     */
    public void Aviso(String cTitu,String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    ///CARGA LOS DATOS DE LAS SHARES Y LAS PONE EN VARIABLES PARA PODER UTILIZARLOS EN TODO EL PROYECTO//////////////
    public void leeParametros() {
        try {
            SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
            this.pcShEmisor=prefe.getString("emisor", "");
            this.pcShEmpresa=prefe.getString("empresa","");
            this.pcShDelegacion=prefe.getString("delegacion","");
            plshServicioGPS=prefe.getBoolean("sdGPS", false);
            this.pcShLicencia = prefe.getString("licencia", "");
            this.pcURL="http://"+prefe.getString("externa", "")+":"+prefe.getString("puertoWS", "")+ prefe.getString("nombreWS", "/wsa/wsa1");
        }catch (Exception e){
            Toast.makeText(this,"leeParametros() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private Dialog customDialog = null;
    private Handler handler = null;
    /**
     * Holds the last answer from DialogoAviso; true means the Sí button was pressed.
     */
    private boolean plResul=false;
    /**
     * Shows the shared dialog with Sí/No buttons. With lYesNo true it blocks: each button sets
     * plResul and posts a message whose handler throws a RuntimeException, which ends the nested
     * Looper.loop() started below, so the caller resumes with plResul set.
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2, boolean lYesNo){
        if (lYesNo==true){
          handler = new Handler( new Handler.Callback()
          {
              @Override
              public boolean handleMessage(Message msg)
              {throw new RuntimeException();}
          });
        }
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        Button btNo = (Button)customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul=false;
                //DEVOLVER
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        Button btSi = (Button)customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul=true;
                //DEVOLVER

                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.show();
        // The nested loop keeps UI events flowing while the caller waits; the empty catch is what
        // ends the wait.
        if (lYesNo==true){
         try
         { Looper.loop(); }
         catch(RuntimeException e2) {}
        }
    }

    /**
     * ControlCobrado's code decides the outcome: 0 returns the breakdown (in cobro mode only if
     * ComprobarDatosPagare passes), -2 stores it and closes, while -1 and -3 show a FrmMensaje
     * notice and keep the screen open.
     */
    private void ComprobarAceptar() {
        int iResul; String s;
        iResul=ControlCobrado();
        if (iResul ==0){
            if (plCobros==true){
                if (ComprobarDatosPagare()==true){
                    GrabarShares();
                    Intent i = new Intent();
                    i.putExtra("pcPagareNUMDes", etPagareNUm.getText());
                    i.putExtra("pcPagareVtoDes",etPagareVto.getText());
                    i.putExtra("pdAppsMovilDes",MdShared.StringToFloat(etAppMovil.getText().toString()));
                    i.putExtra("pdTarjetaDes",MdShared.StringToFloat(etTarjeta.getText().toString()));
                    i.putExtra("pdTalonDes",MdShared.StringToFloat(etTalon.getText().toString()));
                    i.putExtra("pdPagareDes",MdShared.StringToFloat(etPagare.getText().toString()));
                    i.putExtra("pdTransferenciaDes",MdShared.StringToFloat(etTransferencia.getText().toString()));
                    i.putExtra("pdPicosDes",MdShared.StringToFloat(etPicos.getText().toString()));
                    i.putExtra("pdOtrosDes",MdShared.StringToFloat(etNoEfec.getText().toString()));
                    i.putExtra("pdCobrado",MdShared.StringToFloat(etCobrado.getText().toString()));
                    i.putExtra("pdEfectivo",MdShared.StringToFloat(etEfectivo.getText().toString()));
                    // Tells the caller the card part was charged through DiveepLink; AvisoMensaje
                    // sets it on a Verde notice.
                    i.putExtra("plDivilo",this.plCobDivilo);
                    setResult(1,i);
                }else{
                    Intent i = new Intent(this,FrmMensaje.class);
                    i.putExtra("titulo", "AVISO");
                    i.putExtra("tv1", "Faltan datos del pagare");
                    i.putExtra("tv2", "");
                    i.putExtra("tv3", "");
                    i.putExtra("Ventana", "FrmDesglosePAgo");
                    startActivityForResult(i, piResulMensaje);
                }
            }else{
                // Outside cobro mode the pagaré number and date are cleared when the amount is
                // zero or not numeric, so stale details are neither saved nor returned.
                if (MdShared.isNumerico(etPagare.getText().toString(), 2) == true) {
                    if (MdShared.StringToFloat(etPagare.getText().toString()) == 0) {
                            etPagareNUm.setText("");
                            etPagareVto.setText("");
                    }
                }else{
                    etPagareNUm.setText("");
                    etPagareVto.setText("");
                }


                GrabarShares();
                Intent i = new Intent();
                i.putExtra("pcPagareNUMDes", etPagareNUm.getText());
                i.putExtra("pcPagareVtoDes",etPagareVto.getText());
                i.putExtra("pdAppsMovilDes",MdShared.StringToFloat(etAppMovil.getText().toString()));
                i.putExtra("pdTarjetaDes",MdShared.StringToFloat(etTarjeta.getText().toString()));
                i.putExtra("pdTalonDes",MdShared.StringToFloat(etTalon.getText().toString()));
                i.putExtra("pdPagareDes",MdShared.StringToFloat(etPagare.getText().toString()));
                i.putExtra("pdTransferenciaDes",MdShared.StringToFloat(etTransferencia.getText().toString()));
                i.putExtra("pdPicosDes",MdShared.StringToFloat(etPicos.getText().toString()));
                i.putExtra("pdOtrosDes",MdShared.StringToFloat(etNoEfec.getText().toString()));
                i.putExtra("plDivilo",this.plCobDivilo);
                setResult(1,i);
            }
        Salida();
        }else{
            s="FrmDesglosePAgo";
            if (iResul==-1){
                Intent i = new Intent(this,FrmMensaje.class);
                i.putExtra("titulo", "AVISO");
                i.putExtra("tv1", "Total recogido superior al Pagado Total");
                i.putExtra("tv2", "");
                i.putExtra("tv3", "");
                i.putExtra("Ventana", s);
                startActivityForResult(i, piResulMensaje);
            }else{
                // A shortfall in single mode is accepted: with a collected total of 100, cash 30
                // and card 50 the sum is 80. In cobro mode the amounts are then only saved to
                // preferences; otherwise they are also returned with result code 1.
                if (iResul==-2){
                    if (plCobros==true){
                        GrabarShares();
                    }else{
                       GrabarShares();
                       Intent i = new Intent();
                       i.putExtra("pcPagareNUMDes", etPagareNUm.getText());
                       i.putExtra("pcPagareVtoDes",etPagareVto.getText());
                       i.putExtra("pdAppsMovilDes",MdShared.StringToFloat(etAppMovil.getText().toString()));
                       i.putExtra("pdTarjetaDes",MdShared.StringToFloat(etTarjeta.getText().toString()));
                       i.putExtra("pdTalonDes",MdShared.StringToFloat(etTalon.getText().toString()));
                       i.putExtra("pdPagareDes",MdShared.StringToFloat(etPagare.getText().toString()));
                       i.putExtra("pdTransferenciaDes",MdShared.StringToFloat(etTransferencia.getText().toString()));
                       i.putExtra("pdPicosDes",MdShared.StringToFloat(etPicos.getText().toString()));
                       i.putExtra("pdOtrosDes",MdShared.StringToFloat(etNoEfec.getText().toString()));
                       i.putExtra("plDivilo",this.plCobDivilo);
                       setResult(1,i);
                    }

                    Salida();
                }else{
                    if (iResul==-3) {
                        Intent i = new Intent(this,FrmMensaje.class);
                        i.putExtra("titulo", "AVISO");
                        i.putExtra("tv1", "El importe de los metodos de pago debe ser igual al cobrado");
                        i.putExtra("tv2", "");
                        i.putExtra("tv3", "");
                        i.putExtra("Ventana", s);
                        startActivityForResult(i, piResulMensaje);
                    }
                }
            }
        }
    }

    /**
     * Adds cash and the seven other method fields pairwise through MdShared.bSuma and passes the
     * total through MdShared.Redondea with 2 decimals. In multiple mode it first updates
     * pdEfectivo from etEfectivo, and ControlCobrado repeats that same read.
     */
    private float TotalSuma() {
        float dTotal=0;
        float dTarjeta, dTalon,dPagare,dTransferencia,dPicos,dOtros,dAppMovil;

        dTarjeta = MdShared.StringToFloat(etTarjeta.getText().toString());
        dTalon = MdShared.StringToFloat(etTalon.getText().toString());
        dPagare = MdShared.StringToFloat(etPagare.getText().toString());
        dTransferencia = MdShared.StringToFloat(etTransferencia.getText().toString());
        dPicos = MdShared.StringToFloat(etPicos.getText().toString());
        dOtros = MdShared.StringToFloat(etNoEfec.getText().toString());
        dAppMovil = MdShared.StringToFloat(etAppMovil.getText().toString());
        if (plMultiple==true) {
            pdEfectivo =  MdShared.StringToFloat(etEfectivo.getText().toString());
        }

        dTotal = MdShared.bSuma(pdEfectivo, dTarjeta);
        dTotal = MdShared.bSuma(dTotal, dTalon);
        dTotal = MdShared.bSuma(dTotal, dPagare);
        dTotal = MdShared.bSuma(dTotal, dTransferencia);
        dTotal = MdShared.bSuma(dTotal, dPicos);
        dTotal = MdShared.bSuma(dTotal, dOtros);
        dTotal = MdShared.bSuma(dTotal, dAppMovil);

        return MdShared.Redondea(dTotal,2);
    }

    /**
     * Builds the same sum as TotalSuma, then compares it with pdCobrado: equal gives 0, above
     * gives -1, below gives -2, or -3 in multiple mode. Example: a total of 100 with cash 30, card
     * 50 and the rest 0 sums to 80, so the result is -2, or -3 when plMultiple is true.
     */
    private int ControlCobrado() {
        int iRes=0;
        float dTotal,dTarjeta, dTalon,dPagare,dTransferencia,dPicos,dOtros,dAppMovil;

        dTarjeta = MdShared.StringToFloat(etTarjeta.getText().toString());
        dTalon = MdShared.StringToFloat(etTalon.getText().toString());
        dPagare = MdShared.StringToFloat(etPagare.getText().toString());
        dTransferencia = MdShared.StringToFloat(etTransferencia.getText().toString());
        dPicos = MdShared.StringToFloat(etPicos.getText().toString());
        dOtros = MdShared.StringToFloat(etNoEfec.getText().toString());
        dAppMovil = MdShared.StringToFloat(etAppMovil.getText().toString());
        if (plMultiple==true) {
            pdEfectivo =  MdShared.StringToFloat(etEfectivo.getText().toString());
        }

        dTotal = MdShared.bSuma(pdEfectivo, dTarjeta);
        dTotal = MdShared.bSuma(dTotal, dTalon);
        dTotal = MdShared.bSuma(dTotal, dPagare);
        dTotal = MdShared.bSuma(dTotal, dTransferencia);
        dTotal = MdShared.bSuma(dTotal, dPicos);
        dTotal = MdShared.bSuma(dTotal, dOtros);
        dTotal = MdShared.bSuma(dTotal, dAppMovil);

        dTotal = MdShared.Redondea(dTotal,2);
        // The match uses exact float equality on the value that has gone through Redondea.
        if (dTotal == pdCobrado){
            iRes = 0;
        }else{
            if (dTotal < pdCobrado){
                if (plMultiple == true){
                    iRes = -3;
                }
                else{
                    iRes = -2;
                }
            }else{
                if (dTotal > pdCobrado){
                    iRes = -1;
                }
            }
        }
        return iRes;
    }

    /**
     * True when the pagaré amount is not numeric or is zero; for a nonzero amount it is true only
     * if TmpPagares holds at least one row, and the loop does nothing more than confirm such a row
     * exists.
     */
    public boolean ComprobarDatosPagare() {
        boolean lRes=true;
        if (MdShared.isNumerico(etPagare.getText().toString(), 2) == true) {
            if (MdShared.StringToFloat(etPagare.getText().toString()) != 0) {
                lRes = false;
                String cQuery = "SELECT * FROM TmpPagares ";
                Cursor crLINREC = db.rawQuery(cQuery, null);
                if (crLINREC.moveToFirst()) {
                    do {
                        lRes=true;
                    } while (crLINREC.moveToNext());
                }
                crLINREC.close();
            }
        }else{
            lRes=true;
        }
        return lRes;
    }

    /**
     * Passes the amount and due date in a Bundle under request code 555; onActivityResult does
     * nothing for that code beyond clearing plCobradoTarje.
     */
    private void NewPagare(float dImporte,String cFevto) {
        Intent i = new Intent(this, FrmVPPagare.class);
        Bundle b = new Bundle();
        b.putFloat("Importe", dImporte);
        b.putString("Fvto", cFevto);
        int picodResp = 555;
        i.putExtras(b);
        startActivityForResult(i, picodResp);
    }

    /**
     * pcTokenD caches the token from FinalCorrectoTokenDivilo so later charges skip the web
     * request; pcIDDivilo is the device id from obtenerID and is sent when a token is requested.
     */
    private String pcTokenD;
    private String pcIDDivilo;
    /**
     * Builds selectedDevice from the DEVICE_* preferences and sets plDispositivo. BLUETOOTH is the
     * default type and needs a name and an address; TCPIP also needs a port above 0; SERIAL needs
     * nothing and leaves plDispositivo as it was, and any other type changes nothing.
     */
    private void loadSavedDevice() {
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        String deviceType = prefe.getString("DEVICE_TYPE", "BLUETOOTH");

        switch (deviceType) {
            case "BLUETOOTH":

                String deviceName = prefe.getString("DEVICE_NAME", "");
                String deviceAddress = prefe.getString("DEVICE_ADDRESS", "");

                plDispositivo=false;
                if (deviceName.length() > 0 && deviceAddress.length() > 0) {
                    plDispositivo=true;
                    selectedDevice = new DeviceBluetooth(deviceName, deviceAddress);
                }
                break;
            case "SERIAL":
                selectedDevice = new DeviceSerial();
                break;
            case "TCPIP":

                deviceName = prefe.getString("DEVICE_NAME", "");
                String deviceIpAddress = prefe.getString("DEVICE_IP_ADDRESS", "");
                int devicePort = prefe.getInt("DEVICE_PORT", 0);

                plDispositivo=false;
                if (deviceName.length() > 0 && deviceIpAddress.length() > 0 && devicePort > 0) {
                    plDispositivo=true;
                    selectedDevice = new DeviceTcpip(deviceName, deviceIpAddress, devicePort);
                }
                break;
        }


    }
    /**
     * Returns true when write storage is granted; otherwise it asks with request code 1 and
     * returns false at once, before the user answers.
     */
    public  boolean isStoragePermissionGranted() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }

    /**
     * Reads the reader's Information after a successful initialization and composes the
     * environment, commerce and currency lines into a local text.
     */
    private void setDeviceInformation() {
        Information information = EcoA10.getInformation();

        String deviceInformation = "";
        deviceInformation += "Environment: " + information.environment + "\r\n";
        deviceInformation += "Commerce name: " + information.commerceName + "\r\n";
        deviceInformation += "Commerce address: " + information.commerceAddress + "\r\n";
        deviceInformation += "Commerce number: " + information.commerceNumber + "\r\n";
        deviceInformation += "Currency: " + information.commerceCurrency.getAlpha() + "\r\n";
    }

    /**
     * Implementation of {@link Events.Initialization#onInitializationComplete()}.
     */
    @Override
    public void onInitializationComplete() {    
        // EcoA10 may call back off the UI thread, so the dialog and the next activity are handled
        // on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() 
            {   
                progressDialog.dismiss();
                setDeviceInformation();
                lanzarPagoConTarjeta();
            }
        });
    }
    /**
     * Starts FrmPagoTarjeta as a SALE for the card amount; its outcome returns to onActivityResult
     * under piResulTarjeta.
     */
    private void lanzarPagoConTarjeta(){
        Intent intent = new Intent(FrmDesglosePago.this, FrmPagoTarjeta.class);
        intent.putExtra("TRANSACTION_TYPE", "SALE");
        // Strips the " EUR" suffix and commas before parsing, so "1,250" becomes 1250; a value
        // that is not positive ends the EcoA10 session and shows an error instead.
        String amount = etTarjeta.getText().toString().replace(" EUR", "").replace(",", "");
        if(Integer.parseInt(amount)>0)
        {
            intent.putExtra("AMOUNT", amount);
            startActivityForResult(intent, piResulTarjeta);
        }
        else
        {
            EcoA10.terminate();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FrmDesglosePago.this);
            alertDialogBuilder.setTitle("Incorrect amount");
            alertDialogBuilder.setMessage("Amount must be great than zero");
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.show();
        }
    }
    /**
     * Implementation of {@link Events.Initialization#onInitializationError(com.ecopaynet.ecoa10.Error)}.
     */
    @Override
    public void onInitializationError(final com.ecopaynet.ecoa10.Error error) {
        // Same UI-thread hop as the success path; the reader's error code and message are shown to
        // the user.
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {   
                progressDialog.dismiss();
                Aviso("Initialization error:", error.getCode() + " - " + error.getMessage());
            }
        });
    }

    /**
     * Implementation of {@link Events.Log#onNewMessageLogged(LogLevel, String)}.
     */
    @Override
    public void onNewMessageLogged(LogLevel logLevel, String s) {
    }



    /**
     * Writes an audit row. With GPS enabled and a location available it stores every argument plus
     * latitude and longitude; otherwise it stores only the code, client, route, order and comment,
     * with document, series, centre, terminal and number cleared.
     */
    private void GrabarAuditoria(int iCodInc,String cCodCli,
                                 int iDeCli,int iRuta,int iOrden,String cDocu,String cSerie,
                                 int iCentro,int iTerminal,float dNumero,float dImporte,String cComent){
        // SI TIENE LA GPS ACTIVADA GRABAMOS LA LATITUD Y LONGITUD, SI NO GRABAMOS LA AUDITORIA NORMAL
        ServGPS=null;
        if (plshServicioGPS == true){
            ServGPS = new ServicioGPS(this);
        }
        //
        if (ServGPS !=null) {
            //CON GPS
            if (ServGPS.canGetLocation() == true) {
                //GRABAR_AUDITORIA_GPS
                gestorAUDIGPS.Graba(iCodInc, cCodCli, iDeCli, iRuta, iOrden, cDocu, cSerie, iCentro, iTerminal, dNumero, oGeneral.getAge(), 0, cComent, ServGPS.getLatitude(), ServGPS.getLongitude());
            }else{
                //NORMAL
                gestorAUDI.Graba(iCodInc, cCodCli, iDeCli, iRuta, iOrden, "", "", 0, 0, 0, oGeneral.getAge(), 0, cComent);
            }
        }else
        {
            //SIN GPS
            gestorAUDI.Graba(iCodInc, cCodCli, iDeCli, iRuta, iOrden, "", "", 0, 0, 0, oGeneral.getAge(), 0, cComent);
        }
        // Stops the location service started for this single write.
        if (ServGPS!=null){ServGPS.stopUsingGPS();}
    }

    // divilo
    private void permiteCobrar(){
        // Second step of the DiveepLink chain: checks that card charging is available and
        // continues in obtenerID, while a refusal is shown in red through AvisoMensaje. The
        // lambdas return Unit.INSTANCE because the library takes Kotlin function types.
        try {
            DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.isChargeByCardCompatible(
                    () -> {
                        obtenerID();
                        return Unit.INSTANCE;
                    },
                    (code, message) -> {
                        AvisoMensaje("La aplicacion de Divilo no permite cobrar con Tarjeta debido a:", code + " " + message, "", "Rojo");
                        return Unit.INSTANCE;
                    }
            );
        }catch (Exception e){
            Aviso("ERROR 2",e.getMessage());
        }
    }

    /**
     * Fetches the device id into pcIDDivilo; with a cached token it charges at once, otherwise
     * obtenerToken asks the web service and the charge resumes in FinalCorrectoTokenDivilo.
     */
    private void obtenerID(){
        try{
            DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.getDeviceId(
                    deviceId -> {
                        pcIDDivilo = deviceId;
                        if(pcTokenD != null && !pcTokenD.equals("")){
                            cobrarConDivilo();
                        }else{
                            obtenerToken();
                        }
                        return Unit.INSTANCE;
                    },
                    (code, message) -> {
                        AvisoMensaje("No se puede obtener el identificador del dispositivo debido a:", code + " " + message, "", "Rojo");
                        return Unit.INSTANCE;
                    }
            );
        }catch (Exception e){
         Aviso("ERROR 3",e.getMessage());
        }
    }

    /**
     * Timestamp of the last charge or refund request.
     */
    private String fcFea;
    /**
     * Charges the card amount through DiveepLink with pcNumDoc as reference and the current
     * timestamp from obtenerFecha.
     */
    private void cobrarConDivilo(){
        String cFea = obtenerFecha("");
        fcFea = cFea;
        String cVal; String cImp[];
        // The amount is multiplied by 100, formatted with no decimals and cut at any dot before
        // Long.parseLong, so 12.5 becomes 1250.
        cImp = MdShared.FloatToString((MdShared.StringToFloat(etTarjeta.getText().toString())*100),0).split("\\.");
        cVal = cImp[0];
        try{
            DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.chargeByCard(pcTokenD,
                    Long.parseLong(cVal),
                    "978",cFea,pcNumDoc,null,transaction -> {
                        AvisoMensaje("Transacción realizada correctamente","","","Verde");
                        Log.d(TAG, "Transacción realizada correctamente");
                        // The Verde notice above has already run ComprobarAceptar through
                        // AvisoMensaje; the receipt goes out only when the user asked for it in
                        // preguntarAcuseRecibo, and then the card field is locked and leaving is
                        // blocked.
                        if(plAcuseRecibo){
                            acuseReciboDivilo(pcNumDoc);
                        }
                        etTarjeta.setEnabled(false);
                        plPermiteFinalizar = false;
                        return Unit.INSTANCE;
                    }, (code, message) -> {
                        // Error 408 requests a fresh token, and FinalCorrectoTokenDivilo retries
                        // the charge when it arrives; any other error is shown in red.
                        if(code == 408) {
                            obtenerToken();
                        }else{
                            AvisoMensaje("No se pudo realizar el cobro debido a:", code + " " + message, "", "Rojo");
                        }
                        return Unit.INSTANCE;
                    });
        }catch (Exception e){
            Aviso("ERROR 4",e.getMessage());
        }
    }

    /**
     * Refund by reference: cFac serves as both reference and invoice, and cFeaFac must read
     * yyyy-MM-dd, or obtenerFecha throws and the catch shows ERROR 4. The amount is scaled as in
     * cobrarConDivilo.
     */
    private void devolucionConDivilo(String cFac,String cFeaFac){
        String cFea = obtenerFecha("");
        fcFea = cFea; float dVal; String cImp[]; String cVal;
        dVal= (MdShared.StringToFloat(etTarjeta.getText().toString())*100);
        cImp = MdShared.FloatToString(dVal,0).split("\\.");
        cVal = cImp[0];
        try{
            String cFeaFac1 = obtenerFecha(cFeaFac);
            DiveepLink diveepLink = new DiveepLink(getApplicationContext());
            diveepLink.refundByReference(pcTokenD,
                    Long.parseLong(cVal),"978",cFea,cFac,null,cFac,cFeaFac1,refund -> {

                        AvisoMensaje("Devolución realizada correctamente", "", "", "Verde");
                        Log.d(TAG, "Devolución realizada correctamente");
                        return Unit.INSTANCE;
                    },(code,message)->{
                        AvisoMensaje("No se pudo realizar la devolucion debido a:", code + " " + message, "", "Rojo");
                        Log.d(TAG, "La devolución no se ha podido realizar por el siguiente");
                        return Unit.INSTANCE;
                    });
        }catch (Exception e){
            Aviso("ERROR 4",e.getMessage());
        }
    }

    /**
     * Shows a Yes/No alert on the given context, preparing a Looper first when the calling thread
     * has none; both buttons just close it.
     */
    public void AvisoYN(String title, String message, Context context)
    {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Handler handler = new Handler( new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {throw new RuntimeException();}
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    private Dialog dialogoDev;
    /**
     * Non-cancelable dialog asking for invoice number and date; No closes it and shows a further
     * notice through AvisoYN.
     */
    public void AvisoDevolucion(Context context){
        dialogoDev = new Dialog(context, R.style.Theme_Dialog_Translucent);
        dialogoDev.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoDev.setCancelable(false);
        dialogoDev.setContentView(R.layout.dialogo_devoluciondivilo);
        ((TextView)dialogoDev.findViewById(R.id.tvTitu)).setText("DEVOLUCION CON TARJETA");
        ((TextView)dialogoDev.findViewById(R.id.tvTitu2)).setText("NUM. DE FACTURA");
        EditText etFac = (EditText)dialogoDev.findViewById(R.id.editText1);
        EditText etFea = (EditText)dialogoDev.findViewById(R.id.editText2);
        dialogoDev.findViewById(R.id.editText3).setVisibility(View.GONE);
        LinearLayout lydatos = (LinearLayout)dialogoDev.findViewById(R.id.lydatos);
        lydatos.setVisibility(View.VISIBLE);
        etFac.requestFocus();

        Button btNo = (Button)dialogoDev.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //DEVOLVER
                dialogoDev.dismiss();
                AvisoYN("AVISO","No se pudo realizar la devolucion",context);
            }
        });

        Button btSi = (Button)dialogoDev.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etFac.getText().toString();
                etFea.getText().toString();
            }
        });
        dialogoDev.show();
    }

    /**
     * Empty input gives the current time as yyyy-MM-dd'T'HH:mm:ss; any other text is parsed and
     * re-formatted as yyyy-MM-dd, so it must already match that pattern. Parse failures, and a
     * null argument since equals is called inside the try, become IllegalArgumentException.
     */
    private String obtenerFecha(String cFea){
        SimpleDateFormat objSDF = null;
        Date objDate = new Date(); // Fecha sistema
        try{
            if (cFea.equals("")){
                String strDateFormat = "yyyy-MM-dd'T'HH:mm:ss"; // El formato de fecha está especificado
                objSDF = new SimpleDateFormat(strDateFormat);

            }else {
                String strDateFormat = "yyyy-MM-dd"; // El formato de fecha está especificado
                objSDF = new SimpleDateFormat(strDateFormat);
                objDate = objSDF.parse(cFea);
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Fecha no válida: " + cFea);
        }
        return objSDF.format(objDate);
    }

    /**
     * Asks the web service for a token, sending the device id and the concatenation of empresa,
     * delegación, emisor and licence; the reply arrives in FinalCorrectoTokenDivilo or
     * FinalErrorTokenDivilo.
     */
    private void obtenerToken(){
        WSRecibeTokenDIVILO wsRD = new WSRecibeTokenDIVILO(pcURL,this,"000000000",pcIDDivilo,pcShEmpresa+pcShDelegacion+pcShEmisor+pcShLicencia);
        wsRD.respuestaWS = this;
        wsRD.execute();
    }

    /**
     * Caches the token in pcTokenD and in the token preference; a positive collected total
     * continues with the charge, while zero or below leads to the refund dialog.
     */
    @Override
    public void FinalCorrectoTokenDivilo(String pcToken) {
        pcTokenD = pcToken;
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putString("token",pcTokenD).commit();
        if(pdCobrado>0){
            cobrarConDivilo();
        }else{
            AvisoMensaje("Realizar devolución con Tarjeta","Debe de introducir el número de factura y la fecha de la transacción","","Verde");
            AvisoDevolucion(FrmDesglosePago.this);
        }
    }

    /**
     * Shows the error and re-enables the card button.
     */
    @Override
    public void FinalErrorTokenDivilo(String cMEnsaje) {
        Aviso("ERROR",cMEnsaje);
        btnTarjeta.setEnabled(true);
    }

    /**
     * plDispositivo is set by loadSavedDevice; plDivilo selects the DiveepLink path in
     * continuarProcesoBtnTarjeta and suppresses the missing-device notice.
     */
    private boolean plDispositivo = true,plDivilo = true;
    /**
     * Starts FrmMensaje without waiting for a result. A Verde notice also marks the DiveepLink
     * charge, stores that flag and runs ComprobarAceptar, which may return the result and close
     * this screen.
     */
    private void AvisoMensaje(String cTit1,String cTit2,String ctit3,String cAviso){
        Intent i = new Intent(this,FrmMensaje.class);
        i.putExtra("titulo", "AVISO");
        i.putExtra("tv1", cTit1);
        i.putExtra("tv2", cTit2);
        i.putExtra("tv3", ctit3);
        i.putExtra("Aviso","" + cAviso);
        startActivity(i);
        if(cAviso.equals("Verde")){
            plCobDivilo = true;
            GrabaParamDivilo();
            ComprobarAceptar();
        }
    }

    /**
     * Persists plCobDivilo under codDivilo in the separate "divilo" preferences file.
     */
    private void GrabaParamDivilo() {
        SharedPreferences prefe=getSharedPreferences("divilo", Context.MODE_PRIVATE);
        prefe.edit().putBoolean("codDivilo", plCobDivilo).commit();
    }

    /*//ACUSE DE RECIBO DIVILO (CGM)*/
    private String pcNumDoc = "";
    /**
     * Cleared after a DiveepLink charge so btnSalir refuses to leave.
     */
    private boolean plPermiteFinalizar = true;
    /**
     * Returned to the caller as the plDivilo extra and stored by GrabaParamDivilo.
     */
    private boolean plCobDivilo = false;
    /**
     * Requests the receipt email for the operation reference through the web service, with empresa
     * and delegación as integers, the client and pcCorreoSeleccionado; empty or non-numeric
     * empresa or delegación makes parseInt throw here.
     */
    private void acuseReciboDivilo(String pcOperation) {
        WSAcuseReciboDivilo wsRD = new WSAcuseReciboDivilo(pcURL,this,"000000000",pcOperation,
                Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), pcCliente,piDeCli, pcCorreoSeleccionado);
        wsRD.respuestaWS = this;
        wsRD.execute();
    }

    /**
     * Server replies to the receipt request are shown as plain notices.
     */
    @Override
    public void FinalCorrectoAcuseDivilo(String pcAcuse) {
        Aviso("CORRECTO",pcAcuse);
    }

    @Override
    public void FinalErrorAcuseDivilo(String cMEnsaje) {
        Aviso("INCORRECTO",cMEnsaje);
    }

    /**
     * Returns the stored address for the client and its DeCli number, or null when there is none,
     * it is empty or the lookup fails; failures are only logged.
     */
    private String obtenerCorreoCliente() {
        try {
            ClienteEmail oMail = gestorCliM.LeeEmail(pcCliente, piDeCli);
            if (oMail != null && !oMail.getEmail().isEmpty()) {
                return oMail.getEmail();
            }
        } catch (Exception e) {
            Log.e(TAG, ">>> ERROR obtenerCorreoCliente: " + e.getMessage());
        }
        return null; // Si no hay correo o la tabla está vacía
    }

    /**
     * Address chosen for the receipt; cleared when the user declines the receipt.
     */
    private String pcCorreoSeleccionado = "";

    /**
     * Offers the stored address when one exists and asks for one otherwise; in both cases
     * onTerminado runs once the user finishes.
     */
    private void comprobarCorreoCliente(Runnable onTerminado) {
        String correo = obtenerCorreoCliente();

        if (correo != null) {
            mostrarDialogoUsarCorreoExistente(correo, onTerminado);
        } else {
            mostrarDialogoIntroducirCorreo(false, onTerminado);
        }
    }

    /**
     * First question of the receipt flow. Sí sets plAcuseRecibo and moves on to the address
     * choice; No clears the address and the flag and continues at once. Each branch of the
     * follow-up dialogs ends in onTerminado, except invalid addresses, which keep the input dialog
     * open.
     */
    private void preguntarAcuseRecibo(Runnable onTerminado) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("ACUSE DE RECIBO");
        builder.setMessage("¿Desea enviar acuse de recibo al cliente?");
        builder.setCancelable(false);

        // SI
        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                plAcuseRecibo = true;
                comprobarCorreoCliente(onTerminado);
            }
        });

        // NO
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                pcCorreoSeleccionado = "";
                dialog.dismiss();
                plAcuseRecibo = false;
                //prosigue cobrando
                onTerminado.run();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Three choices: keep the stored address, type another one, or cancel the receipt; cancelling
     * still runs onTerminado, so the charge goes ahead without a receipt.
     */
    private void mostrarDialogoUsarCorreoExistente(String correoExistente, Runnable onTerminado) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("CORREO ELECTRÓNICO");
        builder.setMessage("El cliente tiene el siguiente correo:\n\n" + correoExistente + "\n\n¿Desea usar dicho correo?");
        builder.setCancelable(false);

        builder.setPositiveButton("Usar existente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                pcCorreoSeleccionado = correoExistente;
                dialog.dismiss();
                onTerminado.run();
            }
        });

        builder.setNeutralButton("Digitar otro correo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                mostrarDialogoIntroducirCorreo(false, onTerminado);
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                plAcuseRecibo = false;
                dialog.dismiss();
                onTerminado.run();
            }
        });

        builder.create().show();
    }

    /**
     * grabar only changes the prompt text. Confirmar y guardar stores the address locally and on
     * the server before continuing; Confirmar uses it for this receipt only.
     */
    private void mostrarDialogoIntroducirCorreo(boolean grabar, Runnable onTerminado) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("CORREO ELECTRÓNICO");
        builder.setMessage(grabar ? "El cliente no tiene correo registrado. Introduzca uno:" : "Introduzca el correo a utilizar:");
        builder.setCancelable(false);

        final EditText etMail = new EditText(this);
        etMail.setHint("ejemplo@correo.com");
        etMail.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etMail.setPadding(40, 20, 40, 20);
        builder.setView(etMail);

        // Positive and neutral get null listeners here and real ones after show(), because
        // AlertDialog buttons exist only once shown and a listener set that way keeps the dialog
        // open when validation fails.
        builder.setPositiveButton("Confirmar y guardar", null); // POSITIVE
        builder.setNeutralButton("Confirmar", null); // NEUTRAL
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                plAcuseRecibo = false;
                dialog.dismiss();
                onTerminado.run();
            }
        });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();

        // BOTÓN CONFIRMAR Y GUARDAR
        android.widget.Button btnGrabar = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String correoIntroducido = etMail.getText().toString();

                if (!validarCorreo(correoIntroducido)) {
                    etMail.setError("Correo no válido");
                    return;
                }

                // A failed local save shows an error and leaves the dialog open.
                if (!grabarCorreoCliente(correoIntroducido)) {
                    Aviso("ERROR", "No se pudo guardar el correo.");
                    return;
                }

                pcCorreoSeleccionado = correoIntroducido;
                dialog.dismiss();
                onTerminado.run();
            }
        });

        // BOTÓN SOLO CONFIRMAR (sin guardar el correo)
        android.widget.Button btnSoloConfirmar = dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
        btnSoloConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String correoIntroducido = etMail.getText().toString();

                if (!validarCorreo(correoIntroducido)) {
                    etMail.setError("Correo no válido");
                    return;
                }

                pcCorreoSeleccionado = correoIntroducido;
                dialog.dismiss();
                onTerminado.run();
            }
        });
    }



    /**
     * Rejects null, blank text and anything Patterns.EMAIL_ADDRESS does not match.
     */
    private boolean validarCorreo(String correo) {
        return correo != null && !correo.trim().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(correo).matches();
    }

    /**
     * Upsert into CLIMAIL keyed by client code and DeCli: an UPDATE runs first, SELECT changes()
     * counts the rows it touched, and zero rows leads to an INSERT.
     */
    private boolean grabarCorreoCliente(String correo) {
        try {
            String cQuery = "UPDATE CLIMAIL SET fcEMmail = ? WHERE fcEMCod = ? AND fiEMDE = ?";
            db.execSQL(cQuery, new Object[]{correo, pcCliente, piDeCli});

            Cursor cursor = db.rawQuery("SELECT changes()", null);
            int filas = 0;
            if (cursor != null && cursor.moveToFirst()) {
                filas = cursor.getInt(0);
                cursor.close();
            }

            if (filas == 0) {
                String cInsert = "INSERT INTO CLIMAIL (fcEMCod, fiEMDE, fcEMmail) VALUES (?, ?, ?)";
                db.execSQL(cInsert, new Object[]{pcCliente, piDeCli, correo});
            }
            pcCorreoSeleccionado = correo;
            // The server copy is sent asynchronously, so true means only the local write
            // succeeded; server errors arrive in FinalErrorGrabaMail.
            wsGrabaMail();

            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error al grabar correo cliente: " + e.getMessage());
            return false;
        }
    }

    /**
     * Runs after the receipt questions. With plDivilo set it requires a nonzero card amount and
     * checks library compatibility, which starts the chain through permiteCobrar, obtenerID, the
     * token and the charge; otherwise it validates the sum and starts the EcoA10 reader as
     * btnTarjeta does.
     */
    private void continuarProcesoBtnTarjeta() {
        if (plDivilo == true) {
            try {
                // A zero card amount stops here with a notice, before any library call.
                if (MdShared.StringToFloat(etTarjeta.getText().toString()) != 0) {
                    //COMPROBAR SI ES COMPATIBLE CON DIVILO
                    DiveepLink diveepLink = new DiveepLink(getApplicationContext());
                    diveepLink.isCompatible(() -> {
                                        permiteCobrar();
                        return Unit.INSTANCE;
                    }, (code, message) -> {
                                AvisoMensaje("La libreria no es compatible con Divilo debido a:", code + " " + message, "", "Rojo");
                        return Unit.INSTANCE;
                    });
                } else {
                    Aviso("AVISO", "El importe debe de ser diferente de 0");
                }
            } catch (Exception e) {
                Aviso("ERROR 1", e.getMessage());
            }

        } else {
            //COMPROBAMOS QUE LA SUMA DE LAS LINEAS SEA IGUAL AL TOTAL
            int iResult = ControlCobrado();
            if (iResult == 0 || iResult == -2) {
                //AL METER LA TARJETA FORMATEAR EL CAMPO
                etTarjeta.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTarjeta.getText().toString()), 2));

                // CARGAR EL DISPOSITIVO SELECCIONADO PARA PASAR LA TARJETA
                loadSavedDevice();
                if (plDispositivo) {

                    progressDialog = ProgressDialog.show(FrmDesglosePago.this, "Initializing Device", "Please wait...");
                    EcoA10.setEnvironment(Environment.TEST);
                    EcoA10.initialize(selectedDevice, FrmDesglosePago.this, FrmDesglosePago.this);
                } else {
                    Aviso("Aviso", "Debe seleccionar el dispositivo en Utilitarios");
                }
            } else {
                if (iResult == -1) {
                    Aviso("Aviso", "Importe superior al cobrado");
                }
            }
        }


        //COMPROBAMOS QUE LA SUMA DE LAS LINEAS SEA IGUAL AL TOTAL
        int iResult = ControlCobrado();
        if (iResult == 0 || iResult == -2) {
            //AL METER LA TARJETA FORMATEAR EL CAMPO
            etTarjeta.setText(MdShared.fFormataVer(MdShared.StringToFloat(etTarjeta.getText().toString()), 2));

            // CARGAR EL DISPOSITIVO SELECCIONADO PARA PASAR LA TARJETA
            loadSavedDevice();
            if (plDispositivo) {
                
                progressDialog = ProgressDialog.show(FrmDesglosePago.this, "Initializing Device", "Please wait...");
                EcoA10.setEnvironment(Environment.TEST);
                EcoA10.initialize(selectedDevice, FrmDesglosePago.this, FrmDesglosePago.this);
            } else {
                if (plDivilo == false) {
                    Aviso("Aviso", "Debe seleccionar el dispositivo en Utilitarios");
                }
            }
        } else {
            if (iResult == -1) {
                Aviso("Aviso", "Importe superior al cobrado");
            }
        }
    }


    @Override
    public void FinalCorrectoGrabaMail(String pcRespuesta) {}

    /**
     * Mail-save errors from the server are shown as a notice; the success reply needs no action.
     */
    @Override
    public void FinalErrorGrabaMail(String cMEnsaje) {
        Aviso("Aviso",cMEnsaje);
    }

    /**
     * Sends the selected address to the server; callers set pcCorreoSeleccionado first, and
     * empresa and delegación must parse as integers.
     */
    private void wsGrabaMail() {
        WSGrabaMail wsRD = new WSGrabaMail(pcURL,this,Integer.parseInt(pcShEmpresa),
                Integer.parseInt(pcShDelegacion),pcCliente,piDeCli, pcCorreoSeleccionado);
        wsRD.respuestaWS = this;
        wsRD.execute();
    }


}
