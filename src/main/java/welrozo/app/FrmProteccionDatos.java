/*
 * Records a client's two data-protection consents (distributor and third party) as check boxes,
 * and either prints the consent and privacy text on a Bluetooth receipt printer or renders it as a
 * PDF to attach to an e-mail. onCreate opens the database, builds the Gestor helpers, loads
 * general, agent and company data, and sets the boxes. Action buttons set plBT and plDistri, then
 * ask through DialogoAviso. A yes calls Impresion, which runs Hilo, ImpresionBT and one
 * ImprimiendoBT task, or one CreandoPDF task ending in EnviarEmail. GuardarDatos saves changed
 * flags with an audit row. Fields carry the socket streams, error state, plEmpieza and pcNomDoc
 * between these steps.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.uti.ServicioGPS;

/**
 * State is kept in fields that the UI thread, the AsyncTask background threads and the listener
 * thread all read and write. The print and PDF tasks read the company fields filled by LeeEmpresa
 * and the client fields taken from the launching intent, so onCreate must load both before any
 * action button is used.
 */
public class FrmProteccionDatos extends Activity {

    Button btnCancelar, btnAceptar, btnEnvEmail;
    ImageButton btnImpri, btnImpriProv, imgPDF, imgPDFProv;
    /**
     * EnviarEmail fills these e-mail fields and SendEmail reads them back, so the user can edit
     * recipient, subject and body in between.
     */
    EditText etRecep, etAsun, etMensa;
    /**
     * Panel holding the e-mail fields and send button. It is shown only once a PDF task has been
     * started, so pcNomDoc is set whenever its button can be pressed.
     */
    LinearLayout lyEmail;
    /**
     * lyProveedo and lyProveedor are always hidden together. That happens for the GRE license and
     * when pcOpcion is "1", which removes the third-party print and PDF actions.
     */
    private LinearLayout lyProveedo;
    LinearLayout lyProveedor;
    /**
     * Toggling either box, whether by the user or by setChecked in code, sets plCambioD or
     * plCambioP through the listeners registered in onCreate.
     */
    CheckBox chkDistribuidor, chkProveedor;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private Dialog customDialog = null;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAuditoria gestorAUDI;
    private GestorOrdRutas gestorORDRUT;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private General oGeneral;
    private Agente oAgente;
    /**
     * Error state shared by findBT, openBT, Hilo and the print tasks. An empty pcERROR_MENS means
     * no error; each print task writes nothing unless it is empty, and each onPostExecute shows it
     * in AvisoSale when it is not.
     */
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    /**
     * Substrings searched for in paired device names, tried in this order for each device. With 14
     * entries, a device that matches nothing costs 14 calls to Retardo.
     */
    private static String[] pcTiposBT = { "BT-PTR" , "BT-200", "BT-100" , "BT230" , "BT220", "XXXXJ", "mobile printer", "Mobile Printer", "MOBILE PRINTER","MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT","SW_"	  };
    /**
     * Delay in milliseconds read from preferences, default 0. It is passed to Retardo throughout
     * the Bluetooth path, including on the UI thread in every onPostExecute.
     */
    private Integer piRetardoBT ;
    private Integer piRetardoBTli ;
    private boolean plSD;
    /**
     * Selects the printer path (true) or the PDF path (false) in Impresion, and gates the work in
     * Hilo. Hilo clears it after a successful connect.
     */
    private boolean plBT = false;
    private String pcshLicencia;
    private int pishEmpresa;
    private int pishDelegacion;
    /**
     * Result of findBT, stored by Hilo and required by ImpresionBT together with plOpen.
     */
    private boolean plFind = false;
    /**
     * Result of openBT, or true straight away for printer type 3, which connects through
     * BluetoothPort inside findBT.
     */
    private boolean plOpen = false;
    /**
     * Cleared by ImpresionBT before a job and set by each print task after its last write. The
     * listener thread waits for it before treating an idle input stream as the end of the job.
     */
    private boolean plEmpieza = false;
    /**
     * Chooses the distributor text (true) or the third-party text (false). Each action button sets
     * it before the confirmation dialog appears.
     */
    private boolean plDistri = true;
    /**
     * Unsaved-change markers set by the check box listeners. They are cleared at the end of
     * onCreate and after GuardarDatos. While either is set, salida asks for confirmation, and
     * GuardarDatos writes an audit row only for the box whose flag is set.
     */
    private boolean plCambioD = false;
    private boolean plCambioP = false;
    /**
     * Result of GestorGeneral.DistribuidorGRE, false if that call throws. When it is true and the
     * license is not GRE, both buttons produce the combined document and Impresion ticks both
     * boxes.
     */
    private boolean plDistriGRE = false;
    private boolean plshServicioGPS = false;
    /**
     * Single character at index 34 of the general record's getVarios, trimmed. A value of "1"
     * hides the third-party layouts.
     */
    private String pcOpcion = "";
    /**
     * True when the client comes from NUEVOCLI. Consents are then read and saved there by index
     * piDE instead of in CLIENTES, and the e-mail address comes from the intent.
     */
    private boolean plNuevoCli = false;
    /**
     * Number that goes with pcCodCli in the CLIENTES, CLIMAIL and ORDRUT queries. For new clients
     * it is used alone as the NUEVOCLI index.
     */
    private int piDE;
    private String pcCodCli;
    String pcNomF;
    String pcCif;
    private String pcPoblacionCli;
    /**
     * Initial flags from the intent; "1" after trimming means ticked. GuardarDatos also writes
     * them back unchanged for any box the user did not touch.
     */
    String pcPTC;
    String pcPTT;
    private String pcFREmailCli;
    private String pcEmpresa;
    /**
     * progress covers print and PDF tasks. For printing, the listener thread dismisses it, not the
     * task; PDF tasks dismiss it in onPostExecute. progress2 belongs to Hilo alone.
     */
    private ProgressDialog progress;
    private ProgressDialog progress2;
    /**
     * Absolute path of the generated PDF, set by CargaPath. Every PDF task writes to it and
     * SendEmail attaches it.
     */
    private String pcNomDoc;
    public ServicioGPS ServGPS;
    private String pcProveedor = "";
    /**
     * Day, month and year as text, filled by calculaFecha and printed in the GEV signature lines.
     */
    private String pcDia;
    private String pcMes;
    private String pcAno;
    /**
     * Fonts are built at the start of each PDF task. Only arial is used, by Titu and Texto, so it
     * must be set before either is called.
     */
    private Font arial, arialSmall, arial15 , arial20;
    /**
     * Created for each yes/no DialogoAviso. Its callback throws a RuntimeException, which unwinds
     * the nested Looper.loop that keeps the dialog modal.
     */
    private Handler handler = null;
    /**
     * Company data from LeeEmpresa. After a matched row, each field is non-null; with no matching
     * row, the fields keep their initial null value.
     */
    private String pcEmpNom,pcEmpCif, pcEmpDir, pcEmpTelf, pcEmpEmail;
    /**
     * piXXRuta comes from the intent; piXXOrden is looked up by OrdenRuta when saving. piXXPapel
     * is the agent's getLinImp; the print tasks pick different final feeds for 48 and for any
     * other value.
     */
    int piXXOrden, piXXRuta, piXXPapel;
    int counter;

    /* impresora ESC POS */
    private BluetoothPort     bluetoothPort;
    private ESCPOSPrinter     escposPrinter;
    private CPCLPrinter       cpclPrinter;

    /**
     * Builds the screen, wires the buttons and loads data in a fixed order: database, then Gestor
     * helpers, then the general record, then the agent. Each step uses what the previous one
     * built. If AbrirBD or CargaGenerales fails, the remaining loading is skipped and the boxes
     * keep their layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_protedatos);

	    TextView tv = (TextView) findViewById(R.id.tvTitu);
	    tv.setText("DATOS");
        lyEmail = (LinearLayout) findViewById (R.id.lyEmail);
        // The e-mail panel starts hidden. Impresion shows it once a PDF task is launched, and a
        // failed PDF task hides it again.
        lyEmail.setVisibility(View.GONE);
        lyProveedor = (LinearLayout) findViewById (R.id.lyProveedor);
        lyProveedo = (LinearLayout) findViewById (R.id.lyproveedor2);
        btnCancelar = (Button) findViewById(R.id.btnSalir);
        btnAceptar  = (Button) findViewById(R.id.btnOK);
	    btnEnvEmail = (Button) findViewById(R.id.btAceptar);
        chkDistribuidor = (CheckBox) findViewById(R.id.checkBox);
        chkProveedor = (CheckBox) findViewById(R.id.checkBoxProv);
        btnImpri = (ImageButton) findViewById(R.id.imgBt);
        btnImpriProv = (ImageButton) findViewById(R.id.imgBtProv);
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        imgPDFProv = (ImageButton) findViewById(R.id.imgmailProv);
        etRecep = (EditText) findViewById (R.id.etreceptor);
        etAsun = (EditText) findViewById (R.id.etasunto);
        etMensa = (EditText) findViewById (R.id.etMensaje);
        // Extras are read without a null check, so the launching intent must carry them. CODIGO
        // and DE identify the client, NomFis and Cif appear in the signature blocks, PTC and PTT
        // seed the boxes, Ruta feeds the audit row, and email serves new clients.
        Bundle extras = getIntent().getExtras();
        pcCodCli = extras.getString("CODIGO");
        piDE = extras.getInt("DE");
        pcNomF = extras.getString("NomFis");
        pcCif = extras.getString("Cif");
        pcPTC = extras.getString("PTC");
        pcPTT = extras.getString("PTT");
        piXXRuta=extras.getInt("Ruta");
        plNuevoCli = extras.getBoolean("CLINUEVO");
        pcFREmailCli = extras.getString("email");
        // The four action buttons only record the target: plBT picks printer or PDF, and plDistri
        // picks the distributor or third-party text. Then they ask for confirmation. The work
        // itself runs in Impresion when the user presses yes.
        btnImpri.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                try {
                    // Hides the e-mail panel because a printed job produces no file to send.
                    lyEmail.setVisibility(View.GONE);
                    plBT = true;
                    plDistri = true;
                    // Arguments: yes/no buttons, block in a nested loop, not an exit, not a save.
                    // So the yes button calls Impresion.
                    DialogoAviso("Proteccion de Datos", "¿Desea imprimir documento?" , "",true,true,false,false);
                }catch (Exception ex) {
                    Toast.makeText (v.getContext(), "Error", Toast.LENGTH_SHORT).show();}
            }
        });

        btnImpriProv.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                try {
                    lyEmail.setVisibility(View.GONE);
                    plBT = true;
                    plDistri = false;
                    DialogoAviso("Proteccion de datos", "¿Desea imprimir documento?" , "",true,true,false,false);
                }catch (Exception ex) {
                    Toast.makeText (v.getContext(), "Error", Toast.LENGTH_SHORT).show();}
            }
        });

        // The PDF buttons leave the e-mail panel as it is; Impresion makes it visible when the PDF
        // task starts.
        imgPDF.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                try {
                    plBT = false;
                    plDistri = true;
                    DialogoAviso("Proteccion de datos", "¿Deseas enviar documento por e-mail?" , "",true,true,false,false);
                }catch (Exception ex) {
                    Toast.makeText (v.getContext(), "Error", Toast.LENGTH_SHORT).show();}
            }
        });

        imgPDFProv.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                try {
                    plBT = false;
                    plDistri = false;
                    DialogoAviso("Proteccion de datos", "¿Deseas enviar documento por e-mail?" , "",true,true,false,false);
                }catch (Exception ex) {
                    Toast.makeText (v.getContext(), "Error", Toast.LENGTH_SHORT).show();}
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // salida may show a confirmation dialog instead of closing, when a box was changed
                // and not saved.
                try {salida();} catch (IOException e) {e.printStackTrace();}
            }
        });

        btnAceptar.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        // lGuardar true: yes runs GuardarDatos, clears the change flags, then
                        // calls salida, which finishes at once because nothing is pending.
                        DialogoAviso("Proteccion de Datos","¿Desea guardar los cambios? ", "", true, true, false,true );
                    }
                }
        );
	    btnEnvEmail.setOnClickListener(
            new View.OnClickListener () {
                @Override
                public void onClick (View v) {
	                // Attaches the file at pcNomDoc. The button sits in lyEmail, which is visible
	                // only after a PDF task has been started, so the path has been set by then.
	                SendEmail();
                }
            }
	    );

        chkDistribuidor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // setChecked fires this only when the state actually changes, so ticking an already
               // ticked box does not mark a change.
               plCambioD =true;
            }
        });

        chkProveedor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                plCambioP =true;
            }
        });

	    // Both progress dialogs are created once here and reused by every task for the life of the
	    // activity.
	    progress = new ProgressDialog (this);
        progress2 = new ProgressDialog (this);
        if (AbrirBD() ) {
            CargaRetardoBT();
            CargaGestores ();
            if (CargaGenerales ()) {
                CargaAgente ();
                // Requires getVarios to be at least 35 characters; a shorter value makes substring
                // throw, and onCreate does not catch it.
                pcOpcion = oGeneral.getVarios ().substring (34, 35).trim ();
                plDistriGRE = DistribuidorGRE();
                LeeEmpresa() ;
                // Throws if the licencia preference is missing, but CargaRetardoBT defaults it to
                // "", so it is never null here.
                if (pcshLicencia.trim().equals("GRE")) {
                    lyProveedor.setVisibility(View.GONE);
                    lyProveedo.setVisibility(View.GONE);
                }

	            // Any PTC value other than "1" after trimming, including blanks, leaves the
	            // distributor box unticked.
	            if (pcPTC.trim().equals("1")) { chkDistribuidor.setChecked(true); }
	            else { chkDistribuidor.setChecked(false); }

	            if (pcPTT.trim().equals("1")) { chkProveedor.setChecked(true); }
	            else { chkProveedor.setChecked(false); }

	            // For new clients, the stored NUEVOCLI flags override the intent values that were
	            // just applied.
	            if (plNuevoCli) {
	                nuevoCliPD();
                }
                // The place name is printed before the date in the GEV signature lines, both on
                // paper and in the PDF.
                pcPoblacionCli = DireccionCli (pcCodCli, piDE, plNuevoCli);
                calculaFecha ();
                if (pcOpcion.trim().equals("1")) { lyProveedor.setVisibility(View.GONE);
                                                    lyProveedo.setVisibility(View.GONE);}
                // Resetting is needed because the setChecked calls above ran the listeners.
                // Without it, leaving the screen would ask to confirm changes the user never made.
                plCambioP = false;
                plCambioD = false;
            }
        }
    }

    /**
     * Appends the first EEGeneral row's fcEENombre, trimmed and preceded by a space, to
     * pcProveedor. It filters by FrmStart's static empresa and delegación, not by the preference
     * values. With no matching row, moveToFirst returns false and getString throws, and nothing
     * here catches it.
     */
    private void ProveedoresEE () {
        String cQuery = "SELECT " + "fcEENombre " + "FROM " + "EEGeneral " +
                "WHERE (" + "EEGeneral.fiEEEmp" + " = " + FrmStart.cshEmpresa + ") AND (" +
                "EEGeneral.fiEEDel" + " = " + FrmStart.cshDelegacion + ")";
        Cursor rdr4 = db.rawQuery (cQuery, null);
        rdr4.moveToFirst ();
        pcProveedor = pcProveedor + " " + rdr4.getString (0).trim ();
        rdr4.close ();
    }

    /**
     * Looks for the first paired device whose name contains an entry of pcTiposBT and stores it in
     * mmDevice. Printer type 3 is connected through BluetoothPort right away. Returns true on a
     * match; otherwise it sets piERROR_CODE 1 to 4 and a message. With no paired devices it
     * returns false without setting a code, and Hilo then reports code 4.
     */
    private boolean findBT() {
        boolean lRes = false;
        // Reloads the paper value, so a change to the agent record since CargaAgente is picked up.
        piXXPapel   = oAgente.getLinImp();
        try {
            Retardo(piRetardoBT);
            // Only type 3 printers use the BluetoothPort singleton. Other types get a raw RFCOMM
            // socket later in openBT.
            if (oAgente.getImpresora()==3) bluetoothPort = BluetoothPort.getInstance();
	        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        if(mBluetoothAdapter == null) {
		        piERROR_CODE = 1;
		        pcERROR_MENS = "No bluetooth adapter available";
	        } else {
		        if(!mBluetoothAdapter.isEnabled()) {
			        // The enable request is asynchronous. The scan continues at once, so the
			        // bonded list is read without waiting for the user's answer.
			        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBluetooth, 0);
		        }
		        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		        lRes = false;
                Retardo(piRetardoBT);
                if (pairedDevices.size() > 0) {
			        for(BluetoothDevice device : pairedDevices) {
                        if (device.getName() == null) {
                            continue;
                        }
                        // After the first match, later devices are skipped by this guard, while
                        // the outer loop still walks the rest of the set.
                        if (!lRes) {
                            int iTiposIMP = pcTiposBT.length;
                            for (int i = 0; i < iTiposIMP; i++) {
                                // The delay runs once per pattern tried. Example: with piRetardoBT
                                // at 100 ms, one device that matches nothing costs 14 × 100 ms =
                                // 1.4 s.
                                Retardo(piRetardoBT);
                                String cTipoBT = pcTiposBT[i];
                                // Matching is by case-sensitive substring of the paired device
                                // name. The first paired device that contains any entry in
                                // pcTiposBT is chosen, and the order of the bonded set is not
                                // defined.
                                if (device.getName().indexOf(cTipoBT) != -1) {
                                    mmDevice = device;
                                    if (oAgente.getImpresora()==3) bluetoothPort.connect(mmDevice);
                                    lRes = true;
                                    break;
                                }
                            }
                        }
                    }
			        // Code 2 means paired devices exist but none matched.
			        if(!lRes) {
				        piERROR_CODE = 2;
				        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
			        }

                    // impresora tipo 3: se lanza el RequestHandler en su propio hilo
                    if (oAgente.getImpresora()==3) {
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
		    }
        } catch (NullPointerException e) {
	        piERROR_CODE = 3;
	        pcERROR_MENS = "Buscando Dispositivo " + e.getMessage() ;
        } catch (Exception e) {
	        piERROR_CODE = 4;
	        pcERROR_MENS = "Buscando Dispositivo " + e.getMessage() ;
        }
        return lRes;
    }

    /**
     * Opens an RFCOMM socket to mmDevice and keeps its streams in the shared fields. A failed
     * connect gets one retry with a fresh socket. Returns true only when a connect succeeded.
     * Codes 5 and 6 come from exceptions; a failed retry sets only the message, and Hilo then
     * assigns code 3.
     */
    private boolean openBT() {
        boolean lRes = false;
        try {
            Retardo(piRetardoBT) ;
	        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            try {
                // A failure to create the socket is swallowed. mmSocket then keeps its earlier
                // value, null on first use, and the isConnected call below throws a
                // NullPointerException that is reported as code 5.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch(Exception ex) { }

	        Retardo(piRetardoBT) ;
	        // Closes the socket first if it reports connected, so connect() starts from a closed
	        // socket.
	        if( mmSocket.isConnected() )
	        	mmSocket.close();
	        try {
	        	mmSocket.connect();
	        	mmOutputStream = mmSocket.getOutputStream();
	 	        mmInputStream = mmSocket.getInputStream();
                lRes = true;
	        } catch(IOException e) {
                // Retries once with a new socket. If that fails too, the message shows the first
                // exception, e, not the retry's exception, ex.
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                    lRes = true;
                } catch (Exception ex) {
                    pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage() ;
                    lRes = false;
                }
            }
        } catch (NullPointerException e) {
        	piERROR_CODE = 5;
        	pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage() ;
        } catch (Exception e) {
            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage() ;
        }
        return lRes ;
    }

    /**
     * Blocks whichever thread calls it: background tasks, but also onPostExecute on the UI thread.
     * An interruption is swallowed and the interrupt flag is left cleared.
     */
    public void Retardo(int milisegundos) {
        try {Thread.sleep(milisegundos);
        } catch (Exception ignored) { }
    }

    /**
     * Loads the Bluetooth delays and flags from the "parametros" preferences. Missing keys fall
     * back to 0, false or "". Company and delegación are stored as text and parsed by
     * StringToInteger, so a missing value becomes 0 in the EMPRESAS query.
     */
    public void CargaRetardoBT() {
        SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
        piRetardoBT = prefe.getInt("retardobt" , 0) ;
        piRetardoBTli = prefe.getInt("retardobtli" , 0) ;
        plSD = prefe.getBoolean("sdBD" , false) ;
        plshServicioGPS = prefe.getBoolean("sdGPS" , false) ;
        pcshLicencia = prefe.getString("licencia" , "") ;
        pishEmpresa = StringToInteger(prefe.getString("empresa", ""));
        pishDelegacion = StringToInteger(prefe.getString("delegacion", ""));
    }

    /**
     * Runs on the UI thread from Hilo.onPostExecute once finding and opening succeeded. It clears
     * the error state and plEmpieza first, so a new job does not inherit the previous one's end
     * signal or error. The listener thread starts before the print task. Only printer type 1 gets
     * a print task.
     */
    private void ImpresionBT() {
	    try {
		    piERROR_CODE = 0;
		    pcERROR_MENS = "";
		    plEmpieza = false;
            if (plFind && plOpen) {
                if (oAgente.getImpresora()!=3) beginListenForData();
                if (oAgente.getImpresora()==1) {
                    if (plDistri) {
                        // Example: plDistri true, plDistriGRE true and license "GEV" run
                        // ImprimiendoBTDistriProvGEVE; the same with license "GRE" runs
                        // ImprimiendoBTDistri.
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if (pcshLicencia.trim().equals("GEV")) { new ImprimiendoBTDistriProvGEVE().execute(); }
                            else { new ImprimiendoBTDistriProv().execute(); }
                        }
                        else { new ImprimiendoBTDistri().execute(); }
                    } else {
                        // The third-party button gets the same combined document whenever the
                        // distributor is GRE and the license is not GRE. Only otherwise does it
                        // print the third-party text alone.
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if (pcshLicencia.trim().equals("GEV")) { new ImprimiendoBTDistriProvGEVE().execute(); }
                            else { new ImprimiendoBTDistriProv().execute(); }
                        }
                        else { new ImprimiendoBTProve().execute(); }
                    }

                }
    	    }
        } catch (Exception e) {
            Toast.makeText(this,"Error al conectar con la impresora", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a thread that polls mmInputStream without sleeping and splits what arrives at
     * newlines. Its real job is to end the print. Once the print task has set plEmpieza and no
     * input is waiting, it flushes the output stream and dismisses the progress dialog.
     */
    void beginListenForData() {
        try {
	        // A no-argument Handler binds to the calling thread's Looper, so this must run on a
	        // Looper thread; the UI thread calls it through ImpresionBT.
	        final Handler handler = new Handler();
	        final byte delimiter = 10; //This is the ASCII code for a newline character
	        // Resets the shared stop flag and buffer, so a second print starts a fresh loop after
	        // closeBT stopped the first.
	        stopWorker = false ;
	        readBufferPosition = 0;
	        // Holds at most 1024 bytes of the line currently being received.
	        readBuffer = new byte[1024] ;
	        workerThread = new Thread(new Runnable(){
		        public void run () {
		            // The loop ends on interruption, when stopWorker is set (by closeBT or by the
		            // idle branch below), or on an IOException such as reading a closed stream.
		            while (!Thread.currentThread ().isInterrupted() && !stopWorker) {
		                try {
			                int bytesAvailable = mmInputStream.available();
			                if(bytesAvailable > 0) {
				                byte[] packetBytes = new byte[bytesAvailable];
				                mmInputStream.read(packetBytes);
				                for(int i=0;i<bytesAvailable;i++) {
				                    byte b = packetBytes[i] ;
				                    if(b == delimiter) {
				                        byte[] encodedBytes = new byte[readBufferPosition];
				                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
				                        readBufferPosition = 0;
				                        handler.post(new Runnable(){
					                        public void run () { }
				                        });
				                    } else { readBuffer[readBufferPosition++] = b; }
				                }
		                    } else if (plEmpieza) {
                                stopWorker = true;
                                mmOutputStream.flush ();
                                progress.dismiss ();
                            }
                        } catch (IOException ex) { stopWorker = true; }
                    }
                }
            });

            workerThread.start() ;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a print with a three-byte escape sequence whose last byte is iVeces − 1, followed by a
     * line of 60 spaces and a newline. write(int) sends only the low 8 bits. Example: paper 48 in
     * ImprimiendoBTDistri gives 48 − 35 = 13, so the bytes are 0x1B, 0x61, 12, then 61 text bytes.
     * With iVeces ≤ 0, nothing is written.
     */
    public void pSALTAFINAL(int iVeces) throws IOException {
        if (iVeces>0){
            mmOutputStream.write(0x1B);
            mmOutputStream.write(0x61);
            mmOutputStream.write((char) (iVeces - 1));
            String c1 = MdShared.Repite(" ", 60);
            c1 = c1 + "\n";
            mmOutputStream.write(c1.getBytes());
        }
    }

    /**
     * Sets stopWorker before closing, so the listener loop stops instead of polling a closed
     * stream. With no connection yet, the first close throws a NullPointerException, which is
     * caught and printed. If one close throws, the closes after it are skipped.
     */
    void closeBT() throws IOException {
        try {
	        stopWorker = true;
	        mmOutputStream.close();
	  	    mmInputStream.close();
	        mmSocket.close();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pSUBRASI and pSUBRANO write the same three-byte escape sequence with last byte 1 or 0. The
     * print tasks always place pSUBRASI before a section header and pSUBRANO right after it, so
     * the setting covers only header lines.
     */
    public void pSUBRASI() throws IOException {
        mmOutputStream.write(0x1b);
        mmOutputStream.write(0x2d) ;
        mmOutputStream.write(0x01) ;
    }

    public void pSUBRANO() throws IOException {
        mmOutputStream.write(0x1b);
        mmOutputStream.write(0x2d) ;
        mmOutputStream.write(0x00) ;
    }

    /**
     * Encodes the text as ISO-8859-1 and replaces the Latin-1 bytes for Ñ and ñ with ASCII N and
     * n. It then decodes with the platform default charset. Example: "Año" becomes "Ano". Most
     * accents are removed by Filtro beforehand, so this mainly affects strings that skip Filtro,
     * such as the client name in signature blocks. On error it returns "".
     */
    private String ISOESP(String cVar) throws UnsupportedEncodingException {
        try {
            byte [] cRes = cVar.getBytes("ISO-8859-1");
            byte  eHe = (byte)0x4e;
            byte  ehe = (byte)0x6e;
            for(int x=0;x<cRes.length;x++){
                if(cRes[x]== (byte)0xD1){ cRes[x]=eHe;}
                if(cRes[x]== (byte)0xF1){ cRes[x]=ehe;}
            }
            String s= new String(cRes);
            return s;
        } catch (Exception e) {
            Toast.makeText (this, "Error en ISOESP", Toast.LENGTH_LONG).show ();
            return  "";
        }
    }

    /**
     * Prefills the e-mail panel after a PDF task succeeds. New clients use the address passed in
     * the intent. Others read CLIMAIL by client code and piDE, and the fourth column of the last
     * matching row wins. With no row, the recipient stays empty. The cEmpresa argument is not
     * read.
     */
    private void EnviarEmail(String cEmpresa){
        String cEmail="";
        try {

            if (plNuevoCli) {cEmail = pcFREmailCli;}
            else {
                String cQuery = "SELECT * From CLIMAIL where " + "fcEMCod" + " = ? " + "AND fiEMDE" +
                        " = " + piDE;
                Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodCli)});
                if (rdr1.moveToFirst()) {
                    do {
                        cEmail = rdr1.getString(3);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
            }

            // Subject and body are fixed text plus the company name from LeeEmpresa, so the panel
            // looks the same for every document type.
            etRecep.setText(cEmail.trim());
            etAsun.setText("Proteccion de datos  " +pcEmpNom);
            etMensa.setText("Documento contenido en fichero adjunto.");

        } catch (Exception e) { Toast.makeText(this, "AbrirBD() " + e.getMessage(), Toast.LENGTH_LONG).show();}
    }

	/**
	 * Sends the PDF through the system chooser. The FileProvider authority must match a provider
	 * declared for the app whose paths cover the app's external files folder, or getUriForFile
	 * throws. The read-permission flag lets the chosen mail app open the attachment.
	 */
	protected void SendEmail() {
		String [] recipients= new String[]{etRecep.getText().toString()};
		Intent email = new Intent (Intent.ACTION_SEND, Uri.parse("mailto:"));
		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// setType clears the mailto data set by the constructor, so the chooser matches mail apps
		// by the message/rfc822 MIME type.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, recipients);
		email.putExtra(Intent.EXTRA_SUBJECT, etAsun.getText().toString());
		email.putExtra(Intent.EXTRA_TEXT, etMensa.getText().toString());
		File f = new File(pcNomDoc);
		Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
		email.putExtra(Intent.EXTRA_STREAM, contentUri);

		try {
			startActivity(Intent.createChooser (email, "Seleccione gestor email ..."));
		}
		catch (ActivityNotFoundException ex) { Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show(); }
	}

    /**
     * Shows a not-cancelable error dialog with one Aceptar button that closes the Bluetooth
     * connection. Then it enters a nested Looper.loop, which keeps running the UI from inside this
     * call until a RuntimeException is thrown during dispatch. The catch swallows that exception
     * and the method returns.
     */
    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2) {
        if(customDialog != null){
            customDialog.dismiss();
        }
        customDialog = new Dialog(FrmProteccionDatos.this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText( cTitu);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText( cMensaje);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText( cMensaje2);
        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        // The two-button row of the shared dialogo_comun layout is hidden and only the accept row
        // is shown.
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                try {
                    closeBT();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        customDialog.show();
        try {
            Looper.loop();
        }catch (RuntimeException ex) { }
    }

    /**
     * Maps accented vowels to plain ASCII letters, ç and Ç to c, apostrophe and acute accent to
     * "-", and both ñ and Ñ to uppercase N. Every other character is kept. Example: "Peña's Café"
     * becomes "PeNa-s Cafe". Whitespace trims to "" and so is copied unchanged.
     */
    private String Filtro(String cDato) {
        String cRes = "";
        for (int i =0;i<cDato.length();i++)  {
            String cNuevaLetra = "";
            String cLetra = cDato.substring(i,i+1);
            if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")) { cNuevaLetra = "c";}
            if (cLetra.trim().equals("'") || cLetra.trim().equals("´")) { cNuevaLetra = "-";}
            if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")) { cNuevaLetra = "N";}
            if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) { cNuevaLetra = "a";}
            if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) { cNuevaLetra = "e";}
            if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) { cNuevaLetra = "i";}
            if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) { cNuevaLetra = "o";}
            if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) { cNuevaLetra = "u";}
            if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) { cNuevaLetra = "A";}
            if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) { cNuevaLetra = "E";}
            if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) { cNuevaLetra = "I";}
            if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) { cNuevaLetra = "O";}
            if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) { cNuevaLetra = "U";}
            if (!cNuevaLetra.trim().equals("")) {cRes = cRes + cNuevaLetra;}
            else {cRes = cRes + cDato.substring(i,i+1);}
        }
        return cRes;
    }

    /**
     * Sets pcNomDoc to protecciondedatos.pdf inside the MiBaseDeDatos folder under the app's
     * external files directory, creating the folder if needed. Every PDF task overwrites the same
     * file. It returns false only when an exception is thrown, and Impresion starts a PDF task
     * only on true.
     */
    private boolean CargaPath () {
        boolean lRes = false;
        try {
            File dir=new File(getExternalFilesDir (null) + "/MiBaseDeDatos/");
            if (!dir.exists()){
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                dir.mkdirs();
            }
            pcNomDoc =dir.getAbsolutePath();
            pcNomDoc = pcNomDoc + "/protecciondedatos.pdf";
            lRes = true;
        } catch (Exception ignored) { }
        return lRes;
    }

    /**
     * Builds a one-cell, 80 % width PdfPTable with centred text on a 0.75 gray fill, used as a
     * section header. It needs the arial field set beforehand by the PDF task.
     */
    private Element Titu(String cTitu){
        PdfPCell cell;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(80);
        cell = new PdfPCell(new Paragraph(cTitu,arial));
        cell.setPadding(2);
        cell.setBorderWidth(.3f);
        cell.setGrayFill(.75f);
        cell.setVerticalAlignment (Paragraph.ALIGN_CENTER);
        cell.setHorizontalAlignment (Paragraph.ALIGN_CENTER);
        table.addCell(cell);
        return table;
    }

    /**
     * Builds a two-column row at 80 % width with column widths in a 30:70 ratio: label left, text
     * right, both top-left aligned on a light 0.95 gray fill. Like Titu, it uses the arial field.
     */
    private Element Texto(String cTitu,String cMensa){
        PdfPCell cell;
        PdfPTable table = new PdfPTable(new float[]{30f,70f});

        table.setWidthPercentage(80);
        cell = new PdfPCell(new Paragraph(cTitu,arial));
        cell.setPadding(2);
        cell.setBorderWidth(.3f);
        cell.setGrayFill(.95f);
        cell.setVerticalAlignment (Paragraph.ALIGN_TOP);
        cell.setHorizontalAlignment (Paragraph.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(cMensa,arial));
        cell.setPadding(2);
        cell.setBorderWidth(.3f);
        cell.setGrayFill(.95f);
        cell.setVerticalAlignment (Paragraph.ALIGN_TOP);
        cell.setHorizontalAlignment (Paragraph.ALIGN_LEFT);
        table.addCell(cell);

        return table;
    }

    ///////////////////////////////////////// CONEXION ////////////////////////////////////////

    public boolean AbrirBD() {
        // db is shared by every query in this class and by the Gestor helpers built in
        // CargaGestores, so this must succeed first. On failure it shows a toast, and onCreate
        // skips all loading.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "AbrirBD() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
    }

    /**
     * Returns false when leeGeneral gives null or throws. onCreate then skips the agent, company
     * and check box setup.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return (oGeneral==null ? false : true);
        } catch (Exception e) {Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show() ;}
        return false;
    }

    /**
     * Depends on oGeneral from CargaGenerales for the agent key. Also sets piXXPapel, which
     * decides the final paper feeds. Returns false when no agent is found or an exception is
     * thrown.
     */
    private boolean CargaAgente() {
        boolean lRes = false;
        try {
            oAgente =  gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente==null) lRes= false;
            else {
                piXXPapel = oAgente.getLinImp() ;
                lRes= true;
            }
        } catch (Exception e) {Toast.makeText(this, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();}
        return lRes;
    }

    /**
     * Every helper wraps the same db handle, so AbrirBD must have succeeded. An exception leaves
     * the later helpers null and shows a toast.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral (db);
            gestorAGE = new GestorAgente (db);
            gestorAUDI = new GestorAuditoria (db);
	        gestorORDRUT = new GestorOrdRutas (db);
	        gestorAUDIGPS = new GestorAuditoriaGPS (db);

        } catch (Exception e) {Toast.makeText(this.getApplicationContext(), "CargaGestores()" + e, Toast.LENGTH_SHORT).show ();}
    }

    /**
     * Any exception reads as false, which selects the single-section documents.
     */
    private boolean DistribuidorGRE() {
        boolean lRes= false;
        try {lRes= gestorGEN.DistribuidorGRE();
            }
        catch (Exception ignored) { }
        return lRes;
    }

    private Thread hThread ;  // hilo que gestiona la lectura en bluetooth de la impresora
    /**
     * Set by openBT and written by the print tasks on background threads. The listener thread
     * reads the input stream, and closeBT closes both.
     */
    InputStream mmInputStream;
    OutputStream mmOutputStream;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile so that a stop set by closeBT on the UI thread is seen by the listener thread's
     * loop.
     */
    volatile boolean stopWorker;

    ///////////////////////////////////////// DIALOGOS ///////////////////////////////////////////////

    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida,boolean lGuardar) {
        // Shows the shared dialog. lYesNo picks Si/No buttons over Aceptar. lParada blocks in a
        // nested Looper.loop until No is pressed. On yes: lSalida closes Bluetooth and finishes;
        // else lGuardar saves and leaves; otherwise Impresion runs. Any earlier dialog is
        // dismissed first, so only one is ever shown.
        try {
            if(customDialog != null){
                customDialog.dismiss();
            }

            if(lYesNo){
                // The nested loop below can only be left by an exception thrown during dispatch.
                // This callback provides one, and the catch around Looper.loop() swallows it.
                handler = new Handler(new Handler.Callback () {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);

            tvTitu.setText( cTitu);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText( cMensaje);

            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText( cMensaje2);

            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            lybtAcep.setVisibility(View.VISIBLE);
            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            Button btSi = (Button) customDialog.findViewById(R.id.btSi);

            if(!lYesNo) {
                btAceptar.setVisibility(View.VISIBLE);
                btNo.setVisibility(View.GONE);
                btSi.setVisibility(View.GONE);
            } else {
                btAceptar.setVisibility(View.GONE);
                btNo.setVisibility(View.VISIBLE);
                btSi.setVisibility(View.VISIBLE);
            }
            btNo.setBackgroundResource(R.drawable.degradado_verde) ;
            btSi.setBackgroundResource(R.drawable.degradado_verde) ;
            btAceptar.setBackgroundResource(R.drawable.degradado_verde) ;
            LinearLayout linearLayout = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
            linearLayout.setBackgroundResource(R.drawable.degradado_verde) ;

            btNo.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try{
                        // The message is dispatched after this click handler returns, so the
                        // dialog is dismissed before the throw unwinds the nested loop.
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                    }catch(Exception ex){Toast.makeText (v.getContext (),"btnNO()  " + ex.getMessage (),Toast.LENGTH_LONG).show();}
                }
            });

            btSi.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try{
                        // The exit path skips any saving, which is how the "lose changes"
                        // confirmation from salida discards edits.
                        if (lSalida) {
                            closeBT();
                            finish();
                        } else {
                            if (lGuardar) {
                                GuardarDatos ();
                                // The flags are cleared before salida, so salida closes and
                                // finishes instead of asking again.
                                plCambioD = false;
                                plCambioP = false;
                                salida();
                            }
                            else Impresion();
                        }
                        customDialog.dismiss();
                    }catch(Exception ex){Toast.makeText (v.getContext (),"btSi  " + ex.getMessage (),Toast.LENGTH_LONG).show();}
                }
            });

            customDialog.show();

            // Blocking here makes the call behave modally for the button handler that opened the
            // dialog, which only continues after the loop unwinds.
            if(lParada){
                try{Looper.loop();
                } catch(RuntimeException ex) { }
            }
        } catch (Exception e) {
            Toast.makeText(this, "DialogoAviso() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    ///////////////////////////////////////// FIN DIALOGOS //////////////////////////////////////////

    //////////////////////////////////////////// IMPRESION //////////////////////////////////////////

    private void Impresion() {
        // Starts the job chosen by plBT and plDistri. Printing first ticks the consent boxes for
        // the text being printed, then runs Hilo to connect. The PDF path ticks the same boxes,
        // sets the file path, and runs the matching CreandoPDF task. Ticking a box that was
        // unticked sets the change flags, so the consent is saved or confirmed on exit.
        try{
            if (plBT) {
                if (plDistri) {
                    // Distributor text: both boxes are ticked only for the combined document,
                    // plDistriGRE without the GRE license; otherwise just the distributor box is
                    // ticked.
                    if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {chkDistribuidor.setChecked(true);
                                                                                chkProveedor.setChecked(true); }
                    else {chkDistribuidor.setChecked(true);}
                } else {
                    if (plDistriGRE) {chkDistribuidor.setChecked(true);
                                       chkProveedor.setChecked(true);}
                    else {chkProveedor.setChecked(true);}
                }
                new Hilo().execute();
                try {
                    // Runs right after Hilo is queued, before it connects, so it acts on any
                    // connection left from an earlier job. On the first job the streams are null,
                    // and closeBT catches the resulting exception.
                    closeBT();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                if (plDistri) {
                    if (plDistriGRE && !pcshLicencia.trim().equals("GRE"))  { chkDistribuidor.setChecked(true);
                                                                                chkProveedor.setChecked(true); }
                    else {chkDistribuidor.setChecked(true);}

                    if (CargaPath()) {
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            // The GEV license gets its own combined layout with place, date and
                            // the AUTORIZO/NO AUTORIZO boxes. Other non-GRE licenses with
                            // plDistriGRE get the plain combined PDF.
                            if (pcshLicencia.trim().equals("GEV")) { new CreandoPDFDistriProvGEV().execute();}
                            else { new CreandoPDFDistriProv().execute();}
                        }
                        else new CreandoPDFDistri().execute();

                        // Shown at once, before the task finishes. A failed task hides it again in
                        // its onPostExecute.
                        lyEmail.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Here, ticking both boxes depends on plDistriGRE alone, while the document
                    // choice below also checks the license.
                    if (plDistriGRE)  {chkDistribuidor.setChecked(true);
                                       chkProveedor.setChecked(true);}
                    else {chkProveedor.setChecked(true);}

                    if (CargaPath()){
                        if (plDistriGRE && !pcshLicencia.trim().equals("GRE")) {
                            if (pcshLicencia.trim().equals("GEV")) { new CreandoPDFDistriProvGEV().execute();}
                            else { new CreandoPDFDistriProv().execute();}
                        }
                        else new CreandoPDFProve().execute();
                        lyEmail.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception ex){
            Toast.makeText (this, "Error impresion  " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation when a box changed since the last load or save. Otherwise it closes
     * any Bluetooth connection and finishes the activity.
     */
    private void salida() throws IOException {
        if (plCambioD || plCambioP) {
           DialogoAviso("Proteccion de Datos","Perderemos los cambios ", "¿Confirma abandonar?",true,true,true, false);
       }
        else {
            closeBT();
            finish();
        }
    }

    /**
     * Writes both consent flags back to the client record and adds one audit row per box the user
     * changed. Audit rows carry a location when the GPS service is enabled and has one. Any
     * exception stops the save at that point with a short toast, so audit rows may be missing
     * while the flags were already written.
     */
    private void GuardarDatos() {
        try {
	        // "000" marks a box with no change; the audit step below writes nothing for it.
	        String cIncD = "000";
	        String cIncP = "000";
	        String cNom = "";
	        String cNomP = "";
            // Starting from the intent values means an untouched box keeps its stored flag when
            // the whole record is rewritten.
            String cDistri = pcPTC;
            String cProve = pcPTT;
            if (plCambioD){
		        // A ticked distributor box gives flag "1" with code 961 and its description; an
		        // unticked one gives "0" with 959. The third-party box follows the same pattern
		        // with 960 and 958.
		        if (chkDistribuidor.isChecked ()) {cDistri="1";
			        cIncD = "961";
			        cNom = "AUTORIZACION CLIENTE (RGPD)";
		        }
                else {cDistri="0";
	                cIncD = "959";
			        cNom = "NO AUTORIZACION CLIENTE (RGPD)";

		        }
            }

            if (plCambioP){
	            if (chkProveedor.isChecked ()) {cProve="1";
		            cIncP = "960";
		            cNomP = "AUTORIZACION TERCEROS (RGPD)";}
                else {cProve = "0";
	                cIncP = "958";
		            cNomP = "NO AUTORIZACION TERCEROS (RGPD)";
	            }
            }

            // The update matches the NUEVOCLI row whose index equals piDE.
            if (plNuevoCli) {
                String cQuery = "UPDATE NUEVOCLI SET  " +
                        "\t" + "fcNCliPDC" + " = ? , " +
                        "fcNCliPDT" + " = ? " +
                        "where fiNCli_Ind = " + piDE;
                 // Flags are bound as parameters, while the index is inserted into the SQL text.
                 db.execSQL(cQuery, new Object[]{cDistri, cProve});
            } else {
                String cQ = "SELECT fcCliVarSW " + "FROM CLIENTES " +
                        "WHERE " + "fcCliCod" + " = ?  " + "AND fiCliDE " + " = " + piDE;
                Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(pcCodCli)});
                if (c.moveToFirst()) {
                    String cVarSW = c.getString(0);
                    // A blank fcCliVarSW is left untouched, so a client without that field gets no
                    // flags stored.
                    if (!cVarSW.trim().equals("")){
                        // Replaces the two characters at indexes 19 and 20 and keeps only the
                        // first 24 characters, so the stored value must have at least 24. Example:
                        // "AAAAAAAAAAAAAAAAAAA00BBB" with the distributor box ticked and the other
                        // unchanged at "0" becomes "AAAAAAAAAAAAAAAAAAA10BBB".
                        cVarSW = cVarSW.substring(0,19) + cDistri + cProve + cVarSW.substring(21,24);
                        String cQuery = "Update Clientes SET " +
                                "fcCliVarSW" + " = ? " +
                                "WHERE " + "fcCliCod" + " = ? " +
                                " AND " + "fiCliDE" + " = " + piDE;
                        db.execSQL(cQuery, new Object[]{cVarSW, String.valueOf(pcCodCli)});
                    }
                }
                c.close() ;
            }
            piXXOrden = 0;
            // The route order is looked up only when the intent supplied a nonzero route;
            // otherwise the audit row gets 0.
            if (piXXRuta!=0) {piXXOrden = OrdenRuta(piXXRuta,pcCodCli,piDE);}
            if (plCambioD)  {
		        // The GPS service is created at most once per save and shared by both audit
		        // writes, then stopped at the end.
		        ServGPS=null;
                if (plshServicioGPS) ServGPS = new ServicioGPS(this);
	            if (!cIncD.trim().equals("000")) {
                    // With a location available the row goes to the GPS audit table with latitude
                    // and longitude; otherwise it goes to the plain audit table with the same
                    // fields.
                    if (ServGPS!=null && ServGPS.canGetLocation()) {gestorAUDIGPS.Graba (StringToInteger (cIncD), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0,
                            (float)0, oGeneral.getAge(), (float)0, cNom, ServGPS.getLatitude(), ServGPS.getLongitude());}
                    else {gestorAUDI.Graba (StringToInteger (cIncD), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0,
                            (float)0, oGeneral.getAge(), (float)0, cNom);}
	            }
            }
            if (plCambioP)  {
	            // Covers the case where only the third-party box changed, so the distributor
	            // branch above did not create the service.
	            if (ServGPS==null && plshServicioGPS) ServGPS = new ServicioGPS(this);
	            if (!cIncP.trim().equals("000")) {
                    if(ServGPS!=null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(StringToInteger(cIncP), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0,
                                (float) 0, oGeneral.getAge(), (float) 0, cNomP, ServGPS.getLatitude(), ServGPS.getLongitude());
                    }
                    else {gestorAUDI.Graba (StringToInteger (cIncP), pcCodCli, piDE, piXXRuta, piXXOrden, "", "", 0, 0,
                            (float)0, oGeneral.getAge(), (float)0, cNomP);}
	            }
            }
	        if (ServGPS!=null) ServGPS.stopUsingGPS();
        }catch (Exception ex){Toast.makeText (this, "Error GuardarDatos", Toast.LENGTH_SHORT).show();}
    }

    /**
     * Returns the ORDRUT order for this client, piDE and route. The last matching row wins, and
     * the result is 0 when nothing matches or the query fails.
     */
    private int OrdenRuta(int iRuta,String cCli,int iDE) {
        int iRes = 0;
        try{
            String cQ = "SELECT ORDRUT.fiOrdOrden FROM ORDRUT " + "WHERE " + "ORDRUT.fcOrdCli" + " = ?"
                    + " AND " + "ORDRUT.fiOrdDE" + " = " + iDE + " AND " + "ORDRUT.fiOrdRuta" + " = " +iRuta;
            Cursor rdr1 = db.rawQuery(cQ, new String[]{String.valueOf(cCli)});
            if (rdr1.moveToFirst ()) {
                do {iRes = rdr1.getInt (0);} while (rdr1.moveToNext ());
            }
            rdr1.close ();
        }catch (Exception ex) { Toast.makeText(this, "OrdenRuta() " + ex.getMessage(), Toast.LENGTH_LONG).show();Log.e ("Error CLS", ex.getMessage());}
        return iRes;
    }

    /**
     * Loads the company fields by column position from EMPRESAS for the preference company and
     * delegación. The last matching row wins. The address joins street, town and province with
     * single spaces, each null part counting as "". On an exception, any field still null becomes
     * "".
     */
    private void LeeEmpresa() {
        try {
            String cQ = "SELECT * FROM EMPRESAS " + "WHERE " + " EMPRESAS.fiEmpEmpresa" + " = " + pishEmpresa +
                    " AND EMPRESAS.fiEmpDelegacion" + " = " +pishDelegacion;
            Cursor rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst ()) {
                do {
                    pcEmpNom  = rdr1.getString(2);
                    pcEmpCif  = rdr1.getString(4);

		            String cDir = rdr1.getString (5);
		            if (cDir== null) {cDir="";}
		            String cPob = rdr1.getString (7);
		            if (cPob== null) {cPob="";}
		            String cProv = rdr1.getString (8);
		            if (cProv== null) {cProv="";}
		            // Built only from null-checked parts, so pcEmpDir is never null after this
		            // line.
		            pcEmpDir = cDir.trim() + " " + cPob.trim() + " " + cProv.trim();
                    pcEmpTelf = rdr1.getString(9);
                    pcEmpEmail  = rdr1.getString (10);
		            if (pcEmpNom == null) {pcEmpNom="";}
		            if (pcEmpCif == null) {pcEmpCif="";}
		            if (pcEmpDir == null) {pcEmpDir="";}
		            if (pcEmpTelf == null) {pcEmpTelf="";}
		            if (pcEmpEmail== null) {pcEmpEmail="";}}
                while (rdr1.moveToNext ()) ;
            }

            rdr1.close ();
        } catch (Exception e) {
	        if (pcEmpNom == null) {pcEmpNom="";}
	        if (pcEmpCif == null) {pcEmpCif="";}
	        if (pcEmpDir == null) {pcEmpDir="";}
	        if (pcEmpTelf == null) {pcEmpTelf="";}
	        if (pcEmpEmail== null) {pcEmpEmail="";}
        }
    }

    /**
     * Trims, replaces "," with "." and parses as an int. Only NumberFormatException falls back to
     * 0. Examples: " 7 " gives 7, "" gives 0, and "3,0" becomes "3.0", which also gives 0. A null
     * argument throws a NullPointerException.
     */
    private int StringToInteger(String cValor) {
        int iRes=0;
        try {iRes = Integer.parseInt(cValor.trim().replace (",","."));
        } catch( NumberFormatException nfe) {iRes=0;}
        return  iRes;
    }

    /**
     * Sets the boxes from the NUEVOCLI row whose index equals piDE. "1" after trimming ticks a
     * box; null or anything else unticks it. With no row, the boxes keep their earlier state.
     */
    private void nuevoCliPD () {
        String cQuery = "Select " + "fcNCliPDC,fcNCliPDT " + "FROM " + "NUEVOCLI " + "WHERE " +
                " fiNCli_Ind = " + piDE;
        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {
            if (c.getString(0) != null) {
                if (c.getString (0) .trim ().equals ("1")) {chkDistribuidor.setChecked (true);}
                else {chkDistribuidor.setChecked (false);}
            }
            else {chkDistribuidor.setChecked (false);}

            if (c.getString(1) != null) {
                if (c.getString (1).trim ().equals ("1")) {chkProveedor.setChecked (true);}
                else {chkProveedor.setChecked (false);}
            }
            else {chkProveedor.setChecked (false);}
        }
        c.close();
    }

    /**
     * Returns the client's town, used before the date in GEV signature lines. New clients are read
     * from NEWCLI by index; others from CLIENTES by code and piDE. No row or an exception gives
     * "".
     */
    private String DireccionCli (String cCliente, int iDE, boolean lNuevCli) {
        String cDire = "";
        try{
            String cQ;
            Cursor cur;
            if (lNuevCli) {
                cQ = "SELECT fcNCliPob FROM NEWCLI  WHERE piFRIndice = " + iDE;
                cur = db.rawQuery(cQ, null);
            } else {
                cQ = "SELECT " + "fcCliPob " + "FROM " + "CLIENTES " + "WHERE " + "fcCliCod" + " = ?" +
                        "  " + "AND fiCliDE" + " = " + iDE;
                cur = db.rawQuery(cQ, new String[]{String.valueOf(cCliente)});
            }
            if (cur.moveToFirst ()) {
                cDire = cur.getString(0);
            }
            cur.close();
        } catch (Exception ex) {cDire = ""; }
        return cDire;
    }

    /**
     * Splits today's date, formatted dd/MM/yyyy, at fixed positions: characters 0–2 are the day,
     * 3–5 the month and 6–10 the year.
     */
    private void calculaFecha () {
        SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        pcDia = cFecha.substring(0,2);
        pcMes = cFecha.substring(3,5);
        pcAno = cFecha.substring(6,10);
    }

    ///////////////////////////////////////// HILOS //////////////////////////////////////////////////

    private class Hilo extends AsyncTask<String,Integer,Integer> {
        /**
         * First step of every print: the background step finds and opens the printer, then
         * onPostExecute either shows the error or calls ImpresionBT on the UI thread. This step
         * shows the connection progress dialog.
         */
        @Override
        protected void onPreExecute() {
            progress2.setTitle ( "leyendo informacion...." ) ;
            progress2.setMessage ( "Por favor espere......." ) ;
            progress2.setCancelable( false ) ;
            progress2.setIndeterminate( true ) ;
            progress2.show() ;
        }

        /**
         * When finding fails, code 4 replaces whatever findBT set. When opening fails, code 3
         * replaces openBT's code and message, so the user sees these general texts. Exceptions are
         * swallowed here.
         */
        @Override
        protected Integer doInBackground ( String ... params ) {
            try {
                if ( plBT ) {
                    piERROR_CODE = 0;
                    pcERROR_MENS = "";
                    plFind = findBT();
                    if ( plFind ) {
                        if ( oAgente.getImpresora ( ) != 3 ) { plOpen = openBT (); }
                        else { plOpen = true; }
                        if ( !plOpen ) {
                            piERROR_CODE = 3;
                            pcERROR_MENS = "No se ha podido establecer conexion";
                        }
                    }
                    else {
                        piERROR_CODE = 4;
                        pcERROR_MENS = "No encuentra dispositivo";
                    }
                }
            }catch ( Exception ignored ) { }
            return null;
        }
        /**
         * Shows AvisoSale when an error message exists; otherwise it starts printing and clears
         * plBT. The next print must therefore go through a button again, which sets plBT.
         */
        @Override
        protected void onPostExecute ( Integer bytes ) {
            try {
                progress2.dismiss();
                String cMensa1 = "";
                Retardo ( piRetardoBT );
                String cMensa = pcERROR_MENS;
                switch ( piERROR_CODE ) {
                    case 3:
                        cMensa1 = "(Error en la conexion bluetooth)";
                        break;
                    case 4:
                        cMensa1 = "(Buscando dispositivo)";
                        break;
                    case 5:
                    case 6:
                        cMensa1 = "(Abriendo dispositivo)";
                        break;
                    case 7:
                    case 8:
                        cMensa1 = "(Imprimiendo en dispositivo)";
                        break;
                    case 9:
                        cMensa1 = "(Cerrando dispositivo)";
                        break;
                }
                if ( !cMensa.trim ( ).equals ( "" ) ) {AvisoSale ( "ERROR IMPRESION", cMensa1, cMensa );}
                else {
                    if ( plBT ) {ImpresionBT (); }
                    plBT = false;
                }
            }catch ( Exception ignored ) { }
        }
    }

    /**
     * Prints the short distributor letter and a double signature block as one write. The letter
     * text passes through Filtro but not ISOESP. Like every print task, it depends on the open
     * streams from Hilo, and the listener thread dismisses the progress dialog after plEmpieza is
     * set.
     */
    private class ImprimiendoBTDistri extends AsyncTask <String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Imprimiendo documento...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;
        }

        @Override
        protected Integer doInBackground (String... params ) {
            String cEmpresa="";
            String cCifEmpre="";
            String cMailEmpre="";

            cCifEmpre   = pcEmpCif;
            cMailEmpre = pcEmpEmail;
            cEmpresa = Filtro(pcEmpNom);

            // The company name is cut to its first 40 characters before it is placed in the
            // signature block.
            if (cEmpresa.length()>40){cEmpresa = cEmpresa.substring(0,40);}

            try {
                // Skips the writes when an earlier step left an error message, so a failed
                // connection produces no partial output.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo ( piRetardoBT ) ;
                    String c1 = "\n \n" + Filtro("Estimado detallista,\n" +
                            "Desde el 25 de mayo de 2018, el nuevo Reglamento General de \n" +
                            "Protección de Datos (RGPD) se hará efectivo para todos los  \n" +
                            "países miembros de la Unión Europea. Con el objetivo de     \n" +
                            "cumplir con las nuevas obligaciones que este Reglamento     \n" +
                            "establece, hemos actualizado nuestra Política de Privacidad.\n" +
                            "No vamos a cambiar la forma en que manejamos tus datos,     \n" +
                            "simplemente queremos cumplir con nuestro deber de           \n" +
                            "transparencia e información sobre qué datos usamos, cómo los\n" +
                            "utilizamos, con quién los podemos compartir o durante cuánto\n" +
                            "tiempo.\n\n" +
                            "Si tienes cualquier pregunta, puedes contactarme en\n " +
                            cMailEmpre + "\n\n" +
                            "Sirva la presente para quedar informado sobre sus derechos  \n" +
                            "en materia de protección de datos personales, y para que así\n" +
                            "conste se firma en\n\n");

                    String c2 = " _____________________________ el ____ de _______ de 20__.\n\n\n";
                    String c3 = "AUTORIZO\n\n\nFdo.                              Fdo.\n\n\n";
                    String c4 = cEmpresa + "\n" + cCifEmpre +
                            "\n__________________________     _____________________________\n" +
                            "El Distribuidor               " + pcNomF +
                            "\n                              " + pcCif + "\n";
                    c1 = c1 + c2 + c3 + c4;
                    mmOutputStream.write(c1.getBytes ());
                    // Example: paper 48 gives a final value of 13 and paper 58 gives 23. Paper of
                    // 35 or less gives no final sequence.
                    pSALTAFINAL(piXXPapel - 35);

                    // Must follow the last write: the listener thread ends the job, flushes and
                    // dismisses progress on the first idle poll after this flag is set.
                    plEmpieza = true;
                }
            } catch (NullPointerException e) {
                // A NullPointerException gives code 7 and any other exception code 8.
                // onPostExecute labels both as a printing error.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            }
            return null;
        }

        /**
         * Maps the code to a label, grouping 3 and 4 under the device search, and shows AvisoSale
         * only when a message is set.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
            }
            if (!cMensa.trim().equals("")) {AvisoSale("ERROR IMPRESION",cMensa1,cMensa);}
        }
    }

    /**
     * Prints the privacy policy on its own as a series of blocks. Each header is wrapped in
     * pSUBRASI/pSUBRANO, and every block passes through ISOESP before writing. A mid-document feed
     * between the recipients and rights sections and a final feed both depend on whether the paper
     * value is 48.
     */
    private class ImprimiendoBTProve extends AsyncTask <String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Imprimiendo documento...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;
        }

        @Override
        protected Integer doInBackground (String... params ) {
            String cEmpresa="";
            String cCifEmpre="";
            String cDirEmpre="";
            String cMailEmpre="";
            String cTlfEmpre="";

            cEmpresa = Filtro(pcEmpNom);
            cCifEmpre= pcEmpCif;
            cDirEmpre = Filtro(pcEmpDir+".");
            cMailEmpre = Filtro(pcEmpEmail);
            cTlfEmpre = pcEmpTelf;
            // Company name and CIF are joined first, then cut to 60 characters, so a long name can
            // cut off the CIF.
            cEmpresa = cEmpresa + " " + cCifEmpre;

            if(cEmpresa.length()>60) {cEmpresa = cEmpresa.substring(0, 60);}
            if(cDirEmpre.length()>60) {cDirEmpre = cDirEmpre.substring(0,60);}

            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo ( piRetardoBT ) ;
                    String c1 = "\n\n\n";
                    c1 = ISOESP(c1);
                    mmOutputStream.write(c1.getBytes ());

                    c1 = Filtro("                  Política de Privacidad                    \n")
                    ;

                    String c2 = Filtro("                  Datos del Responsable                     \n");
                    String c3 = Filtro( cEmpresa+"\n"+
                                        cDirEmpre+"\n"+
                                        cMailEmpre+"\n"+
                                        cTlfEmpre+"\n");

                    String c4 = Filtro("        Finalidad en el tratamiento de sus datos            \n");
                    String c5 = Filtro("Principal.                                                  \n"+
                                        " Gestionar los datos de los detallistas a efectos           \n"+
                                        " de promover la comercialización y venta de productos de la \n"+
                                        " marca ___________________, y hacer la gestión de pedidos,  \n"+
                                        " albaranes,facturación, cobros y pagos.                     \n"+

                                       "Plazos de conservación.                                     \n"+
                                        " Se conservarón durante el tiempo                           \n"+
                                        " necesario para cumplir con la finalidad para la que se     \n"+
                                        " recabaron y para determinar las posibles responsabilidades \n"+
                                        " que se pudieran derivar de dicha finalidad y del           \n"+
                                        " tratamiento de los datos,todo ello de conformidad con las  \n"+
                                        " normativas aplicables                                      \n \n");
                    String c6 = Filtro("        Legitimación en el tratamiento de sus datos         \n");
                    String c7 = Filtro("Base legal.                                                 \n"+
                                       " Necesario para la ejecución de un acuerdo, relación        \n"+
                                       " comercial o contrato entre el distribuidor y el detallista.\n \n");
                    String c8 = Filtro("                 Destinatarios de sus datos                 \n");
                    String c9 = Filtro("Cesionario(s). \n"+
                                       " Los datos no se cederán a terceros, salvo por obligaciones \n"+
                                       " legales (por ejemplo, fiscales o tributarias)              \n"+
                                       " En caso de autorización expresa, a_________________, quien \n"+
                                       " recibe los datos de venta de sus distribuidores con motivo \n"+
                                       " de elaborar estadísticas de venta, evolución respecto de la\n"+
                                       " comercialización de sus marcas y posibilidades de nuevos   \n"+
                                       " productos, entre otros. Si no se autoriza, se utilizarón   \n"+
                                       " datos no identificativos                                  \n  \n");

                    c1 = ISOESP(c1);
                    mmOutputStream.write(c1.getBytes ());

                    pSUBRASI();
                    c2 = ISOESP(c2);
                    mmOutputStream.write(c2.getBytes ());
                    pSUBRANO();

                    c3 = ISOESP(c3);
                    mmOutputStream.write(c3.getBytes ());

                    pSUBRASI();
                    c4 = ISOESP(c4);
                    mmOutputStream.write(c4.getBytes ());
                    pSUBRANO();
                    c5 = ISOESP(c5);
                    mmOutputStream.write(c5.getBytes ());

                    pSUBRASI();
                    c6 = ISOESP(c6);
                    mmOutputStream.write(c6.getBytes ());
                    pSUBRANO();
                    c7 = ISOESP(c7);
                    mmOutputStream.write(c7.getBytes ());

                    pSUBRASI();
                    c8 = ISOESP(c8);
                    mmOutputStream.write(c8.getBytes ());
                    pSUBRANO();
                    c9 = ISOESP(c9);
                    mmOutputStream.write(c9.getBytes ());

                    // Paper 48 gives 12 and any other value 15, applied after the recipients
                    // block.
                    if (piXXPapel==48) {pSALTAFINAL(12);}
                    else {pSALTAFINAL(15);}

                    String c10 = Filtro("                   Ejercicio de derechos                    \n");
                    String c11 = Filtro("Acceso, rectificación, oposición, supresión, decisiones     \n"+
                                        "automatizadas, limitación, portabilidad                     \n"+
                                        "Plazo de respuesta: 1 mes                                   \n"+
                                        "  Puede ejercer sus derechos a través del siguiente medio:  \n"+
                                        "  Email a "+ cMailEmpre+ ", \n"+
                                        "  aportando documentación que acredite la identidad del     \n"+
                                        "  solicitante (copia del anverso del Documento Nacional de  \n"+
                                        "  Identidad, o equivalente) En cualquier caso, puede        \n"+
                                        "  solicitar la tutela de la Agencia Española de Protección  \n"+
                                        "  de Datos a través de su página web.                       \n" +
                                        "                                                            \n");
                    String c12 = Filtro("*Firma para la cesión de datos a terceros según se describe \n"+
                                        "en 'Destinatario de los datos'.                             \n" +
                                        "                                                         \n");
                    // Filtro covers only the "Fdo." line. The client name and CIF pass only
                    // through ISOESP, so their accents other than Ñ and ñ remain.
                    String c13 = Filtro("Fdo.                                                      \n") +
                                        "                                                         \n"+
                                        "                                                         \n"+
                                        "      _______________________________                    \n"+
                                        "               " + pcNomF + "\n" +
                                        "               " + pcCif + "\n";

                    pSUBRASI();
                    c10 = ISOESP(c10);
                    mmOutputStream.write(c10.getBytes ());
                    pSUBRANO();

                    c11 = ISOESP(c11);
                    mmOutputStream.write(c11.getBytes ());

                    c12 = ISOESP(c12);
                    mmOutputStream.write(c12.getBytes ());

                    c13 = ISOESP(c13);
                    mmOutputStream.write(c13.getBytes ());

                    // The final feed is 24 for paper 48 and 27 otherwise.
                    if (piXXPapel==48) { pSALTAFINAL(24); }
                    else { pSALTAFINAL(27); }

                    plEmpieza = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
            }
            if (!cMensa.trim().equals("")) {AvisoSale("ERROR IMPRESION",cMensa1,cMensa);}
        }
    }

    /**
     * Prints the distributor letter followed by the privacy policy in one job, for GRE
     * distributors under a license other than GRE or GEV. The LZA license moves the purpose block
     * after the middle feed, uses smaller final feeds, and prints a one-line signature; other
     * licenses print a ruled signature area.
     */
    private class ImprimiendoBTDistriProv extends AsyncTask <String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Imprimiendo documento...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;
        }

        @Override
        protected Integer doInBackground (String... params ) {
            String cEmpresa="";
            String cCifEmpre="";
            String cDirEmpre="";
            String cMailEmpre="";
            String cTlfEmpre="";

            cCifEmpre   = pcEmpCif;
            cMailEmpre = Filtro(pcEmpEmail);
            cEmpresa = Filtro(pcEmpNom);

            if (cEmpresa.length()>40){cEmpresa = cEmpresa.substring(0,40);}
            cDirEmpre = Filtro(pcEmpDir+".");
            cTlfEmpre = pcEmpTelf;

            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo ( piRetardoBT ) ;
                    String c1 = "\n \n" + Filtro("Estimado detallista,\n" +
                            "Desde el 25 de mayo de 2018, el nuevo Reglamento General de \n" +
                            "Protección de Datos (RGPD) se hará efectivo para todos los  \n" +
                            "países miembros de la Unión Europea. Con el objetivo de     \n" +
                            "cumplir con las nuevas obligaciones que este Reglamento     \n" +
                            "establece, hemos actualizado nuestra Política de Privacidad,\n" +
                            "y te invitamos a que la consultes en el anverso.            \n" +
                            "No vamos a cambiar la forma en que manejamos tus datos,     \n" +
                            "simplemente queremos cumplir con nuestro deber de           \n" +
                            "transparencia e información sobre qué datos usamos, cómo los\n" +
                            "utilizamos, con quién los podemos compartir o durante cuánto\n" +
                            "tiempo.\n" +
                            "Si tienes cualquier pregunta, puedes contactarme en\n "+
                            cMailEmpre + "\n" +
                            "Sirva la presente para quedar informado sobre sus derechos  \n" +
                            "en materia de protección de datos personales, y para que así\n" +
                            "conste se firma en\n\n");

                    String c2 = " _____________________________ el ____ de _______ de 20__.\n\n";
                    String c3 = "AUTORIZO\n\nFdo.                              Fdo.\n\n";
                    String c4 = cEmpresa + "\n" + cCifEmpre +
                            "\n__________________________     _____________________________\n" +
                            "El Distribuidor               " + pcNomF +
                            "\n                              " + pcCif + "\n";
                    c1 = c1 + c2 + c3 + c4;
                    mmOutputStream.write(c1.getBytes ());

                    // The policy part rebuilds the company strings: the letter used the bare name
                    // cut to 40, while this block uses name plus CIF cut to 60.
                    cEmpresa = Filtro(pcEmpNom);
                    cCifEmpre= pcEmpCif;
                    cDirEmpre = Filtro(pcEmpDir+".");
                    cMailEmpre = Filtro(pcEmpEmail);
                    cTlfEmpre = pcEmpTelf;
                    cEmpresa = cEmpresa + " " + cCifEmpre;

                    if(cEmpresa.length()>60) {cEmpresa = cEmpresa.substring(0, 60);}
                    if(cDirEmpre.length()>60) {cDirEmpre = cDirEmpre.substring(0,60);}
                    c1 = Filtro("                                                            \n") +
                            Filtro("                  Política de Privacidad                    \n");
                    String c2b = Filtro("                  Datos del Responsable                     \n");
                    String c3b = Filtro( cEmpresa+"\n"+
                            cDirEmpre+"\n"+
                            cMailEmpre+"\n"+
                            cTlfEmpre+"\n");
                    String c4b = Filtro("        Finalidad en el tratamiento de sus datos            \n");
                    String c5b = Filtro("Principal. Gestionar los datos de los detallistas a efectos \n" +
                            " de promover la comercialización y venta de productos de la \n");

                    c1 = ISOESP(c1);
                    mmOutputStream.write(c1.getBytes ());

                    pSUBRASI();
                    c2b = ISOESP(c2b);
                    mmOutputStream.write(c2b.getBytes ());
                    pSUBRANO();

                    c3b = ISOESP(c3b);
                    mmOutputStream.write(c3b.getBytes ());

                    pSUBRASI();
                    // Under LZA the middle feed follows the responsible-party block directly, 10
                    // for paper 48 and 13 otherwise; the purpose block is written later. Other
                    // licenses write the purpose block first and then feed 9 or 12.
                    if (pcshLicencia.trim().equals("LZA")) {
                        if (piXXPapel == 48) {
                            pSALTAFINAL(10);
                        } else {
                            pSALTAFINAL(13);
                        }
                    }else {
                        c4b = ISOESP(c4b);
                        mmOutputStream.write(c4b.getBytes());
                        pSUBRANO();
                        c5b = ISOESP(c5b);
                        mmOutputStream.write(c5b.getBytes());

                        if (piXXPapel == 48) {
                            pSALTAFINAL(9);
                        } else {
                            pSALTAFINAL(12);
                        }
                    }

                    // An address longer than 48 characters is trimmed to its first 45. Only c12b,
                    // built after this point, uses the shortened address.
                    if (cMailEmpre.trim().length()>48) {cMailEmpre = cMailEmpre.trim().substring(0,45);}

                    String c6b = Filtro(" marca EJEMPLO, y hacer la gestión de pedidos, albaranes,   \n" +
                            " facturación, cobros y pagos.                               \n" +
                            "Plazos de conservación. Se conservarán durante el tiempo    \n" +
                            " necesario para cumplir con la finalidad para la que se     \n" +
                            " recabaron y para determinar las posibles responsabilidades \n" +
                            " que se pudieran derivar de dicha finalidad y del           \n" +
                            " tratamiento de los datos,todo ello de conformidad con las  \n" +
                            " normativas aplicables                                      \n");
                    String c7b = Filtro("        Legitimación en el tratamiento de sus datos         \n");
                    String c8b = Filtro("Base legal. Necesario para la ejecución de un acuerdo,      \n"+
                            " relación comercial o contrato entre el distribuidor y el   \n"+
                            " detallista.                                                \n");
                    String c9b = Filtro("                 Destinatarios de sus datos                 \n");
                    String c10b = Filtro("Cesionario(s). Los datos no se cederán a terceros, salvo por\n"+
                            " obligaciones legales (por ejemplo, fiscales o tributarias) \n"+
                            " En caso de autorización expresa, a EJEMPLO S.L., quien     \n"+
                            " recibe los datos de venta de sus distribuidores con motivo \n"+
                            " de elaborar estadísticas de venta, evolución respecto de la\n"+
                            " comercialización de sus marcas y posibilidades de nuevos   \n"+
                            " productos, entre otros. Si no se autoriza, se utilizarán   \n"+
                            " datos no identificativos*                                  \n");
                    String c11b = Filtro("                   Ejercicio de derechos                    \n");
                    String c12b = Filtro("Acceso, rectificación, oposición, supresión, decisiones     \n"+
                                         "automatizadas, limitación, portabilidad                     \n"+
                                         "Plazo de respuesta: 1 mes                                   \n"+
                                         "  Puede ejercer sus derechos a través del siguiente medio:  \n"+
                                         "  Email a "+ cMailEmpre.trim() +", \n"+
                                         "  aportando documentación que acredite la identidad del     \n"+
                                         "  solicitante (copia del anverso del Documento Nacional de  \n"+
                                         "  Identidad, o equivalente) En cualquier caso, puede        \n"+
                                         "  solicitar la tutela de la Agencia Española de Protección  \n"+
                                         "  de Datos a través de su página web.                       \n");

                    String c13b = Filtro("*Firma para la cesión de datos a Ejemplo según se\n" +
                                         "describe en 'Destinatario de los datos'.         \n");
                    String c14b;
                    if (pcshLicencia.trim().equals("LZA")) {
                        c14b = Filtro("Fdo.   " + pcNomF + "  \n") +
                                "       " + pcCif + "   \n";
                    } else {
                        c14b = Filtro("Fdo.                                            \n") +
                                "                                                \n"+
                                "      _______________________________           \n"+
                                "               " + pcNomF + "\n" +
                                "               " + pcCif + "\n";
                    }

                    // Completes the LZA order by writing the purpose block that was held back
                    // before the middle feed.
                    if (pcshLicencia.trim().equals("LZA")) {
                        c4b = ISOESP(c4b);
                        mmOutputStream.write(c4b.getBytes());
                        pSUBRANO();
                        c5b = ISOESP(c5b);
                        mmOutputStream.write(c5b.getBytes());
                    }

                    c6b = ISOESP(c6b);
                    mmOutputStream.write(c6b.getBytes ());

                    pSUBRASI();
                    c7b = ISOESP(c7b);
                    mmOutputStream.write(c7b.getBytes ());
                    pSUBRANO();
                    c8b = ISOESP(c8b);
                    mmOutputStream.write(c8b.getBytes ());

                    pSUBRASI();
                    c9b = ISOESP(c9b);
                    mmOutputStream.write(c9b.getBytes ());
                    pSUBRANO();
                    c10b = ISOESP(c10b);
                    mmOutputStream.write(c10b.getBytes ());

                    pSUBRASI();
                    c11b = ISOESP(c11b);
                    mmOutputStream.write(c11b.getBytes ());
                    pSUBRANO();

                    c12b = ISOESP(c12b);
                    mmOutputStream.write(c12b.getBytes ());

                    c13b = ISOESP(c13b);
                    mmOutputStream.write(c13b.getBytes ());

                    c14b = ISOESP(c14b);
                    mmOutputStream.write(c14b.getBytes ());

                    // Final feeds: under LZA, 9 for paper 48 and 12 otherwise; under other
                    // licenses, 7 and 10.
                    if (pcshLicencia.trim().equals("LZA")) {
                        if (piXXPapel==48) {pSALTAFINAL(9);}
                        else {pSALTAFINAL(12); }
                    } else {
                        if (piXXPapel == 48) {pSALTAFINAL(7);}
                        else { pSALTAFINAL(10); }
                    }
                    plEmpieza = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
            }
            if (!cMensa.trim().equals("")) {AvisoSale("ERROR IMPRESION",cMensa1,cMensa);}
        }
    }

    /**
     * Prints the GEV-license combined document: a letter written in one piece, then the privacy
     * policy with AUTORIZO/NO AUTORIZO boxes. The signature lines show the client's town and
     * today's date from calculaFecha, followed by the client code in brackets.
     */
    private class ImprimiendoBTDistriProvGEVE extends AsyncTask <String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Imprimiendo documento...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;
        }

        @Override
        protected Integer doInBackground (String... params ) {
            String cEmpresa="";
            String cCifEmpre="";
            String cDirEmpre="";
            String cMailEmpre="";

            cCifEmpre   = pcEmpCif;
            cMailEmpre = Filtro(pcEmpEmail);
            cEmpresa = Filtro(pcEmpNom);

            if (cEmpresa.length()>40){cEmpresa = cEmpresa.substring(0,40);}
            cDirEmpre = Filtro(pcEmpDir+".");
            String cTlfEmpre = pcEmpTelf;

            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo ( piRetardoBT ) ;
                    // The letter passes through Filtro but not ISOESP before it is written.
                    String c1 = Filtro("Estimado detallista,                             \n" +
                            "Desde el 25 de mayo de 2018, el nuevo Reglamento General de \n" +
                            "Protección de Datos (RGPD) es efectivo para todos los países\n" +
                            "miembros de la Unión Europea. Con el objetivo de cumplir con\n" +
                            "las nuevas obligaciones que este reglamento establece, hemos\n" +
                            "actualizado nuestra Política de Privacidad, y te invitamos a\n" +
                            "que la consultes en el anverso. No vamos a cambiar la forma \n" +
                            "en que manejamos tus datos, simplemente queremos cumplir con\n" +
                            "nuestro deber de transparencia e información sobre que datos\n" +
                            "usamos, como los utilizamos, con quien los podemos compartir\n" +
                            "o durante cuanto tiempo.Si tienes cualquier pregunta puedes \n" +
                            "contactarnos al email " + cMailEmpre+"\n"+
                            "A la firma del presente documento usted  queda informado    \n" +
                            "sobre sus derechos en materia de protección de datos        \n" +
                            "personales.                                                 \n");
                    mmOutputStream.write ( c1.getBytes () );
                    cEmpresa = Filtro(pcEmpNom);
                    cCifEmpre   = pcEmpCif;
                    cDirEmpre = Filtro(pcEmpDir+".");
                    cMailEmpre = Filtro(pcEmpEmail);
                    cTlfEmpre = pcEmpTelf;

                    if(cEmpresa.length()>60) {cEmpresa = cEmpresa.substring(0, 60);}
                    if(cDirEmpre.length()>60) {cDirEmpre = cDirEmpre.substring(0,60);}

                    // This clears a local copy, not the activity field itself. Later uses of
                    // pcCodCli in this activity, such as the save or e-mail lookup, keep the
                    // client code.
                    String cCodCli = pcCodCli;
                    if (plNuevoCli) {cCodCli="";}

                    String c11 = Filtro("                                                            \n") +
                                Filtro("                  Política de Privacidad                    \n");
                    String c2 = Filtro("                  Datos del Responsable                     \n");
                    String c3 = Filtro(cEmpresa+"\n"+
                                       cCifEmpre+"\n"+
                                       cDirEmpre+"\n"+
                                       cTlfEmpre+"\n");
                    String c4 = Filtro("        Finalidad en el tratamiento de sus datos            \n");
                    String c5 = Filtro("Principal. Gestionar los datos de los detallistas a efectos \n"+
                                       " de promover la comercialización y venta de productos de la \n");
                    String c6 = Filtro(" marca EJEMPLO, y hacer la gestión de pedidos, albaranes,   \n"+
                                       " facturación, cobros y pagos.                               \n"+
                                       "Plazos de conservación. Se conservarón durante el tiempo    \n"+
                                       " necesario para cumplir con la finalidad para la que se     \n"+
                                       " recabaron y para determinar las posibles responsabilidades \n"+
                                       " que se pudieran derivar de dicha finalidad y del           \n"+
                                       " tratamiento de los datos,todo ello de conformidad con las  \n"+
                                       " normativas aplicables                                      \n");
                    String c7 = Filtro("        Legitimación en el tratamiento de sus datos         \n");
                    String c8 = Filtro("Base legal. Necesario para la ejecución de un acuerdo,      \n"+
                                       " relación comercial o contrato entre el distribuidor y el   \n"+
                                       " detallista.                                                \n");
                    String c9 = Filtro("                 Destinatarios de sus datos                 \n");
                    String c10 = Filtro("Cesionario(s).Los datos no se cederán a terceros, salvo por \n"+
                                        " obligaciones legales (por ejemplo, fiscales o tributarias).\n"+
                                        " A la firma del presente documento (marcando la casilla     \n"+
                                        "'AUTORIZO') usted esta autorizando la cesión de sus datos a \n"+
                                        " EJEMPLO S.L., quien recibe los datos de venta de sus       \n"+
                                        " distribuidores con motivo de elaborar estadísticas de venta\n"+
                                        ", evolución respecto de la comercialización de sus marcas y \n"+
                                        " posibilidades de nuevos productos, entre otros. Si no se   \n"+
                                        " autoriza, se utilizarán datos no identificativos.          \n");
                    String c111 = Filtro("                   Ejercicio de derechos                    \n");
                    String c12 = Filtro("Sus derechos son: acceso,rectificación,oposición,supresión, \n"+
                                       "decisiones automatizadas, limitación y portabilidad.        \n"+
                                       "Puede ejercer sus derechos através del siguiente medio: por email a "+
                                       cMailEmpre+"\n"+
                                       " aportando documentación que acredite la identidad del      \n"+
                                       "solicitante (copia del anverso del Documento de Nacional de \n"+
                                       "Identidad, o equivalente). En cualquier caso, puede         \n"+
                                       "solicitar la tutela de la Agencia Española de Protección de \n" +
                                       "datos a través de su página web.                            \n" +
                                       "Plazo de respuesta: 1 mes      \n");

                    String c13 = Filtro("\n" + "         [] AUTORIZO         [] NO AUTORIZO                \n"+
                            "                                   \n"+
                            "\nY para que así conste se firma en,                          \n");
                    // pcPoblacionCli and the date parts must be loaded, which onCreate does
                    // through DireccionCli and calculaFecha.
                    String c14 = Filtro( "\n" + pcPoblacionCli +" el "+pcDia+" de "+pcMes+" de "+pcAno +
                            "\n\n\n\nFdo.____________________________________                  \n" +
                            "   "+pcNomF+"\n" +
                            "   "+pcCif+"  [ "+cCodCli.trim()+" ]        \n");

                    c11 = ISOESP(c11);
                    mmOutputStream.write(c11.getBytes ());

                    pSUBRASI();
                    c2 = ISOESP(c2);
                    mmOutputStream.write(c2.getBytes ());
                    pSUBRANO();

                    c3 = ISOESP(c3);
                    mmOutputStream.write(c3.getBytes ());

                    pSUBRASI();
                    c4 = ISOESP(c4);
                    mmOutputStream.write(c4.getBytes ());
                    pSUBRANO();
                    c5 = ISOESP(c5);
                    mmOutputStream.write(c5.getBytes ());
                    c6 = ISOESP(c6);
                    mmOutputStream.write(c6.getBytes ());

                    pSUBRASI();
                    c7 = ISOESP(c7);
                    mmOutputStream.write(c7.getBytes ());
                    pSUBRANO();
                    c8 = ISOESP(c8);
                    mmOutputStream.write(c8.getBytes ());

                    // The middle feed comes after the legal-basis block: 7 for paper 48, 10
                    // otherwise.
                    if (piXXPapel==48) {pSALTAFINAL(7);}
                    else {pSALTAFINAL(10);}

                    if (cMailEmpre.trim().length()>48) {cMailEmpre = cMailEmpre.trim().substring(0,45);}

                    pSUBRASI();
                    c9 = ISOESP(c9);
                    mmOutputStream.write(c9.getBytes ());
                    pSUBRANO();
                    c10 = ISOESP(c10);
                    mmOutputStream.write(c10.getBytes ());

                    pSUBRASI();
                    c111 = ISOESP(c111);
                    mmOutputStream.write(c111.getBytes ());
                    pSUBRANO();

                    c12 = ISOESP(c12);
                    mmOutputStream.write(c12.getBytes ());

                    c13 = ISOESP(c13);
                    mmOutputStream.write(c13.getBytes ());

                    c14 = ISOESP(c14);
                    mmOutputStream.write(c14.getBytes ());

                    // The final feed is 18 for paper 48 and 21 otherwise.
                    if (piXXPapel==48) {pSALTAFINAL(18);}
                    else {pSALTAFINAL(21);}

                    plEmpieza = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage() ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
            }
            if (!cMensa.trim().equals("")) {AvisoSale("ERROR IMPRESION",cMensa1,cMensa);}
        }
    }

    /**
     * Writes the short distributor letter to pcNomDoc as one Letter-size iText page with 36-point
     * margins. It returns 1 on success and null on any exception, and onPostExecute uses that to
     * choose between prefilling the e-mail panel and hiding it with an error toast.
     */
    private class CreandoPDFDistri extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Generando pdf...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;

        }

        @Override
        protected Integer doInBackground(String... params) {
            String cEmpresa = Filtro(pcEmpNom);
            String cCifEmpre= pcEmpCif;
            String cMailEmpre = Filtro(pcEmpEmail);

            try{
                // Fonts are rebuilt on every run. Titu and Texto read the arial field, so it must
                // be set before either is called.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document (PageSize.LETTER);
                document.setMargins(36, 36, 36, 36) ;

                // Opening the stream truncates any earlier PDF at the same path, so each run
                // replaces the last document.
                FileOutputStream ficheroPdf = new FileOutputStream (pcNomDoc);
                PdfWriter.getInstance(document, ficheroPdf);

                document.open();
                document.newPage();
                document.add(new Paragraph( "     "));
                String c1 = "Estimado detallista,\n" +
                        "Desde el 25 de mayo de 2018, el nuevo Reglamento General de Protección de Datos (RGPD) se hará efectivo para todos los países miembros de la Unión Europea. Con el objetivo de cumplir con las nuevas obligaciones que este Reglamento establece, hemos actualizado nuestra Política de Privacidad. No vamos a cambiar la forma en que manejamos tus datos, simplemente queremos cumplir con nuestro deber de transparencia e información sobre qué datos usamos, cómo los utilizamos, con quién los podemos compartir o durante cuánto tiempo.\n\n" +
                        "Si tienes cualquier pregunta, puedes contactarme en\n "+ cMailEmpre+ "\n\n" +
                        "Sirva la presente para quedar informado sobre sus derechos en materia de protección de datos personales, y para que así conste se firma en\n\n";
                String c2 = " _____________________________ el ____ de _______ de 20__.\n\n\n";
                String c3 = "AUTORIZO\n\n\nFdo.                                                Fdo.\n\n\n";
                String c4 = cEmpresa + "\n" + cCifEmpre +
                        "\n__________________________     _____________________________\n" +
                        "El Distribuidor                                         " + pcNomF +
                        "\n                                                            " + pcCif+"\n";
                document.add(new Paragraph( c1+c2+c3+c4));

                document.close();
                // A non-null result is the only success signal; any exception, including those
                // thrown by iText, falls through to return null.
                return 1;
            } catch (FileNotFoundException e) {
            } catch (DocumentException e) {
            } catch (Exception ignored) { }
            return null;
        }

        /**
         * On success it fills the e-mail fields; on failure it hides the panel that Impresion
         * already showed.
         */
        @Override
        protected void onPostExecute(Integer bytes ) {
            progress.dismiss();
            if (bytes != null) EnviarEmail(pcEmpresa);
            else { lyEmail.setVisibility(View.GONE); Toast.makeText(FrmProteccionDatos.this, "Error generando pdf", Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Renders the privacy policy alone as gray header tables and label/text rows from Titu and
     * Texto, followed by the third-party signature lines with the client's name and CIF. Success
     * and failure are signalled to onPostExecute as in CreandoPDFDistri.
     */
    private class CreandoPDFProve extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Generando pdf...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;

        }

        @Override
        protected Integer doInBackground(String... params) {
            String cEmpresa = Filtro(pcEmpNom);
            String cCifEmpre= pcEmpCif;
            String cDireccionEmp = Filtro(pcEmpDir+".");
            String cMailEmpre = Filtro(pcEmpEmail);
            String cTlfEmpre = pcEmpTelf;
            // The company name has the CIF appended once here; the Identidad row adds it again
            // after its label.
            cEmpresa = cEmpresa + " " + cCifEmpre;

            try{
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document (PageSize.LETTER);
                document.setMargins(36, 36, 36, 36) ;

                FileOutputStream ficheroPdf = new FileOutputStream (pcNomDoc);
                PdfWriter.getInstance(document, ficheroPdf);

                document.open();
                document.newPage();
                document.add(new Paragraph( "     "));//salto

                Element e1 = Titu("Política de privacidad") ;
                document.add(e1) ;

                Element e2 = Titu("Datos responsable") ;
                document.add(e2) ;

                Element e3 = Texto("Identidad",cEmpresa + "    CIF:" + cCifEmpre + "\n\n") ;
                document.add(e3) ;

                Element e4 = Texto("Dirección física",cDireccionEmp+"\n\n") ;
                document.add(e4) ;

                Element e5 = Texto("Correo electrónico",cMailEmpre+"\n\n") ;
                document.add(e5) ;

                Element e6 = Texto("Teléfono",cTlfEmpre+"\n\n") ;
                document.add(e6) ;

                Element e7 = Titu("Finalidad en el tratamiento de sus datos") ;
                document.add(e7) ;

                Element e8 = Texto("Principal","Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos de la marca _________________, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n") ;
                document.add(e8) ;

                Element e9 = Texto("Plazos de conservación","Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y del tratamiento de los datos, todo ello de conformidad con las normativas aplicables\n\n") ;
                document.add(e9) ;

                Element e10 = Titu("Legitimación en el tratamiento de sus datos") ;
                document.add(e10) ;

                Element e11 = Texto("Base legal"," Necesario para la ejecución de un acuerdo, relación comercial o contrato entre el distribuidor y el detallista\n\n") ;
                document.add(e11) ;

                Element e12 = Titu("Destinatarios de sus datos") ;
                document.add(e12) ;

                Element e13 = Texto("Cesionario(s)","Los datos no se cederán a terceros, salvo por obligaciones legales (por ejemplo, fiscales o tributarias)\n\nEn caso de autorización expresa, a _____________________, quien recibe los datos de venta de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la comercialización de sus marcas y posibilidades de nuevos productos, entre otros. Si no se autoriza, se utilizarán datos no identificativos*\n\n") ;
                document.add(e13) ;

                Element e14 = Titu("Ejercicio de derechos") ;
                document.add(e14) ;

                Element e15 = Texto("Acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación, portabilidad\n"+
                                    "Plazo de respuesta: 1 mes\n","Puede ejercer sus derechos a través del siguiente medio: \n"+
                                    "Email a " + cMailEmpre +", aportando documentación que acredite la identidad del solicitante (copia del anverso del Documento Nacional de Identidad, o equivalente)\n" +
                                    "En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de Datos a través de su página web. \n\n") ;
                document.add(e15) ;

                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("*Firma para la cesión de datos a terceros según se describe en 'Destinatario de los datos'."));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                document.add(new Paragraph(" " + pcNomF));
                document.add(new Paragraph(" " + pcCif));
                document.add(new Paragraph(" "));

                document.close();
                return 1;
            } catch (FileNotFoundException e) {
            } catch (DocumentException e) {
            } catch (Exception ignored) { }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes ) {
            progress.dismiss();
            if (bytes != null) EnviarEmail(pcEmpresa);
            else { lyEmail.setVisibility(View.GONE); Toast.makeText(FrmProteccionDatos.this, "Error generando pdf", Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Puts the distributor letter and the privacy policy in one PDF, matching what
     * ImprimiendoBTDistriProv prints. The policy names the recipient company in its text, and the
     * signature note refers to third-party transfer.
     */
    private class CreandoPDFDistriProv extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Generando pdf...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;

        }

        @Override
        protected Integer doInBackground(String... params) {
            String cEmpresa = Filtro(pcEmpNom);
            String cCifEmpre= pcEmpCif;
            String cDireccionEmp = Filtro(pcEmpDir+".");
            String cMailEmpre = Filtro(pcEmpEmail);
            String cTlfEmpre = pcEmpTelf;
            cEmpresa = cEmpresa + " " + cCifEmpre;

            try{
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document (PageSize.LETTER);
                document.setMargins(36, 36, 36, 36) ;

                FileOutputStream ficheroPdf = new FileOutputStream (pcNomDoc);
                PdfWriter.getInstance(document, ficheroPdf);

                document.open();
                document.newPage();
                document.add(new Paragraph( "     "));
                String c1 = "Estimado detallista,\n" +
                        "Desde el 25 de mayo de 2018, el nuevo Reglamento General de Protección de Datos (RGPD) se hará efectivo para todos los países miembros de la Unión Europea. Con el objetivo de cumplir con las nuevas obligaciones que este Reglamento establece, hemos actualizado nuestra Política de Privacidad y te invitamos a que la consultes en el anverso. No vamos a cambiar la forma en que manejamos tus datos, simplemente queremos cumplir con nuestro deber de transparencia e información sobre qué datos usamos, cómo los utilizamos, con quién los podemos compartir o durante cuánto tiempo.\n\n" +
                        "Si tienes cualquier pregunta, puedes contactarme en\n "+ cMailEmpre+ "\n\n" +
                        "Sirva la presente para quedar informado sobre sus derechos en materia de protección de datos personales, y para que así conste se firma en\n\n";
                String c2 = " _____________________________ el ____ de _______ de 20__.\n\n\n";
                String c3 = "AUTORIZO\n\n\nFdo.                                                Fdo.\n\n\n";
                String c4 = cEmpresa + "\n" + cCifEmpre +
                        "\n__________________________     _____________________________\n" +
                        "El Distribuidor                                         " + pcNomF +
                        "\n                                                            " + pcCif+"\n";
                document.add(new Paragraph( "     "));
                document.add(new Paragraph( c1+c2+c3+c4));

                document.add(new Paragraph( "     "));
                document.add(new Paragraph( "     "));
                Element e1 = Titu("Política de privacidad") ;
                document.add(e1) ;

                Element e2 = Titu("Datos responsable") ;
                document.add(e2) ;

                Element e3 = Texto("Identidad",cEmpresa +"    CIF:"+cCifEmpre+"\n\n") ;
                document.add(e3) ;

                Element e4 = Texto("Dirección",cDireccionEmp+"\n\n") ;
                document.add(e4) ;

                Element e5 = Texto("Correo electrónico",cMailEmpre+"\n\n") ;
                document.add(e5) ;

                Element e6 = Texto("Teléfono",cTlfEmpre+"\n\n") ;
                document.add(e6) ;

                Element e7 = Titu("Finalidad en el tratamiento de sus datos") ;
                document.add(e7) ;

                Element e8 = Texto("Principal",
                                    "Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos de la marca EJEMPLO, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n") ;
                document.add(e8) ;

                Element e9 = Texto("Plazos de conservación",
                                    "Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y del tratamiento de los datos, todo ello de conformidad con las normativas aplicables\n\n") ;
                document.add(e9) ;

                Element e10 = Titu("Legitimación en el tratamiento de sus datos") ;
                document.add(e10) ;

                Element e11 = Texto("Base legal"," Necesario para la ejecución de un acuerdo, relación comercial o contrato entre el distribuidor y el detallista\n\n") ;
                document.add(e11) ;

                Element e12 = Titu("Destinatarios de sus datos") ;
                document.add(e12) ;

                Element e13 = Texto("Cesionario(s)","Los datos no se cederán a terceros, salvo por obligaciones legales (por ejemplo, fiscales o tributarias)\n\nEn caso de autorización expresa, a EJEMPLO S.L., quien recibe los datos de venta de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la comercialización de sus marcas y posibilidades de nuevos productos, entre otros. Si no se autoriza, se utilizarán datos no identificativos*\n\n") ;
                document.add(e13) ;

                Element e14 = Titu("Ejercicio de derechos") ;
                document.add(e14) ;

                Element e15 = Texto("Acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación, portabilidad\n" +
                                    "Plazo de respuesta: 1 mes\n","Puede ejercer sus derechos a través del siguiente medio: \n" +
                                    "Email a " + cMailEmpre +", aportando documentación que acredite la identidad del solicitante (copia del anverso del Documento Nacional de Identidad, o equivalente)\n" +
                                    "En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de Datos a través de su página web. \n\n") ;
                document.add(e15) ;

                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("*Firma para la cesión de datos a Ejemplo según se describe en 'Destinatario de los datos'."));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                document.add(new Paragraph(" " + pcNomF));
                document.add(new Paragraph(" " + pcCif));
                document.add(new Paragraph(" "));

                document.close();
                return 1;
            } catch (FileNotFoundException e) {
            } catch (DocumentException e) {
            } catch (Exception ignored) { }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes ) {
            progress.dismiss();
            if (bytes != null) EnviarEmail(pcEmpresa);
            else { lyEmail.setVisibility(View.GONE); Toast.makeText(FrmProteccionDatos.this, "Error generando pdf", Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Builds the GEV version of the combined PDF: a letter, the policy tables, the AUTORIZO/NO
     * AUTORIZO boxes, and a signature block with the client's town, today's date, name, CIF and
     * client code. Success and failure reach onPostExecute as in the other PDF tasks.
     */
    private class CreandoPDFDistriProvGEV extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle ( "Generando pdf...." ) ;
            progress.setMessage ( "Por favor espere......." ) ;
            progress.setCancelable( false ) ;
            progress.setIndeterminate( true ) ;
            progress.show() ;

        }

        @Override
        protected Integer doInBackground(String... params) {
            String cEmpresa="";
            String cCifEmpre="";
            String cDireccionEmp="";
            String cMailEmpre="";
            String cTlfEmpre="";

            cEmpresa = Filtro(pcEmpNom);
            cCifEmpre= pcEmpCif;
            cDireccionEmp = Filtro(pcEmpDir+".");
            cMailEmpre = Filtro(pcEmpEmail);
            cTlfEmpre = pcEmpTelf;

            try {
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document (PageSize.LETTER);
                document.setMargins(36, 36, 36, 36) ;

                FileOutputStream ficheroPdf = new FileOutputStream(pcNomDoc);
                PdfWriter.getInstance(document, ficheroPdf);

                document.open();
                document.newPage();
                document.add(new Paragraph( "     "));

                String c1 = "\n" + "\n"+ "\nEstimado detallista,\n" +
                        "Desde el 25 de mayo de 2018, el nuevo Reglamento General de Protección de Datos (RGPD) es efectivo para todos los países miembros de la Unión Europea. Con el objetivo de cumplir con las nuevas obligaciones que este reglamento establece, hemos actualizado nuestra Política de Privacidad, y te invitamos a que la consultes en el anverso. No vamos a cambiar la forma en que manejamos tus datos, simplemente queremos cumplir con nuestro deber de transparencia e información sobre que datos usamos, como los utilizamos, con quien los podemos compartir o durante cuanto tiempo.\n" +
                        "Si tienes cualquier pregunta puedes contactarnos al email " + cMailEmpre + "\n"+
                        "\nA la firma del presente documento usted  queda informado sobre sus derechos en materia de protección de datos personales.\n"+ "\n"+ "\n"+ "\n";
                document.add(new Paragraph( "     "));
                document.add(new Paragraph( c1 ));

                document.add(new Paragraph( "     "));
                document.add(new Paragraph( "     "));

                Element e1 = Titu("Política de privacidad") ;
                document.add(e1) ;

                Element e2 = Titu("Datos responsable") ;
                document.add(e2) ;

                // Unlike the other combined PDF, cEmpresa here is the bare name, so the CIF
                // appears only after its label.
                Element e3 = Texto("Identidad",cEmpresa + "    CIF:"+cCifEmpre+"\n\n") ;
                document.add(e3) ;

                Element e4 = Texto("Dirección",cDireccionEmp+"\n\n") ;
                document.add(e4) ;

                Element e5 = Texto("Correo electrónico",cMailEmpre+"\n\n") ;
                document.add(e5) ;

                Element e6 = Texto("Teléfono",cTlfEmpre+"\n\n") ;
                document.add(e6) ;

                Element e7 = Titu("Finalidad en el tratamiento de sus datos") ;
                document.add(e7) ;

                Element e8 = Texto("Principal","Gestionar los datos de los detallistas a efectos de promover la comercialización y venta de productos de la marca EJEMPLO, y hacer la gestión de pedidos, albaranes, facturación, cobros y pagos.\n\n") ;
                document.add(e8) ;

                Element e9 = Texto("Plazos de conservación","Se conservarón durante el tiempo necesario para cumplir con la finalidad para la que se recabaron y para determinar las posibles responsabilidades que se pudieran derivar de dicha finalidad y del tratamiento de los datos, todo ello de conformidad con las normativas aplicables\n\n") ;
                document.add(e9) ;

                Element e10 = Titu("Legitimación en el tratamiento de sus datos") ;
                document.add(e10) ;

                Element e11 = Texto("Base legal"," Necesario para la ejecución de un acuerdo, relación comercial o contrato entre el distribuidor y el detallista\n\n") ;
                document.add(e11) ;

                Element e12 = Titu("Destinatarios de sus datos") ;
                document.add(e12) ;

                Element e13 = Texto("Cesionario(s).","Los datos no se cederán a terceros, salvo por obligaciones legales (por ejemplo, fiscales o tributarias). \nA la firma del presente documento (marcando la casilla AUTORIZO) usted esta autorizando la cesión de sus datos a  EJEMPLO S.L., quien recibe los datos de venta de sus distribuidores con motivo de elaborar estadísticas de venta, evolución respecto de la comercialización de sus marcas y posibilidades de nuevos productos, entre otros. Si no se autoriza, se utilizarán datos no identificativos.") ;
                document.add(e13) ;

                Element e14 = Titu("Ejercicio de derechos") ;
                document.add(e14) ;

                Element e15 = Texto("Sus derechos son","acceso, rectificación, oposición, supresión, decisiones automatizadas, limitación y portabilidad.\nPuede ejercer sus derechos a través del siguiente medio: por email a  " + cMailEmpre+"\n aportando documentación que acredite la identidad del solicitante (copia del anverso del Documento de Nacional de Identidad, o equivalente). En cualquier caso, puede solicitar la tutela de la Agencia Española de Protección de datos a través de su página web.\n Plazo de respuesta: 1 mes" + "\n\n") ;
                document.add(e15) ;

                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("                                     [ ] AUTORIZO          [ ] NO AUTORIZO   \n"));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Y para que así conste se firma en, "));
                document.add(new Paragraph(" "));
                // Uses the town from DireccionCli and the date parts from calculaFecha, both
                // loaded in onCreate.
                document.add(new Paragraph("      "+ pcPoblacionCli +" el "+ pcDia +" de "+pcMes+" de "+pcAno));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Fdo. "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph(" "));
                document.add(new Paragraph("__________________________________________________ "));
                document.add(new Paragraph(" " + pcNomF));
                // A null pcCodCli value here ends the task through the swallowed exception.
                document.add(new Paragraph(" " + pcCif +"   [ " + pcCodCli.trim() + " ]"));
                document.add(new Paragraph(" "));

                document.close();
                return 1;
            } catch (FileNotFoundException e) {
            } catch (DocumentException e) {
            } catch (Exception ignored) { }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes ) {
            progress.dismiss();
            if (bytes != null) EnviarEmail(pcEmpresa);
            else { lyEmail.setVisibility(View.GONE); Toast.makeText(FrmProteccionDatos.this, "Error generando pdf", Toast.LENGTH_LONG).show(); }
        }
    }

    ///////////////////////////////////////// FIN HILOS //////////////////////////////////////////////

}
