/*
 * Prints or exports a liquidation report from the TmpImp table, whose rows carry a type letter, a
 * line number, a condition flag and text. onCreate loads the database, preferences, General and
 * Agente, builds the ePOS2 Printer and sizes pages in TestOcupa. The Bluetooth path runs Hilo
 * (findBT, openBT) in the background, then ImpresionBT picks a writer by printer type and licence.
 * The PDF path runs CargaPath, then CreandoPDF2, which writes and opens an iText file. Writers
 * share the socket streams, the error code and message, and the plEmpieza/plImprimiendo flags;
 * exits go through Salida.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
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
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmImpriLiquida extends Activity implements ReceiveListener {

    /**
     * Pause in milliseconds between disconnect attempts in disconnectPrinter while the ePOS2
     * printer still reports ERR_PROCESSING; a job that stays busy for two seconds costs about four
     * retries.
     */
    private static final int DISCONNECT_INTERVAL = 500;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket  mmSocket;
    BluetoothDevice  mmDevice ;
    /**
     * Streams of mmSocket, set only by openBT. The plain-text and ZPL writer tasks write to
     * mmOutputStream from their background threads while the listener thread of beginListenForData
     * polls mmInputStream. Both stay null for printer type 3, because Hilo never calls openBT for
     * that type.
     */
    OutputStream  mmOutputStream;
    InputStream mmInputStream;
    Thread     workerThread;
    /**
     * Byte buffer of the listener thread. Bytes arriving from the printer are stored at
     * readBufferPosition until a newline arrives, and then the position goes back to zero.
     * beginListenForData reallocates it at 1024 bytes each time it starts.
     */
    byte[]     readBuffer;
    int        readBufferPosition;
    int        counter;
    /**
     * Stops the listener loop. It is set by closeBT, by the listener itself on an IOException, and
     * by the listener once plEmpieza is true and no input is waiting. It is volatile because it is
     * read and written on different threads.
     */
    volatile boolean stopWorker;
    /**
     * Set by findBT, only for printer type 3, when the matched device name contains "SW_".
     * ImpresionBT then runs ImprimiendoBT3_1, with 60-character rules and indented lines, instead
     * of ImprimiendoBT3, which uses 48-character rules.
     */
    volatile boolean plDravalorGrande = false;
    /**
     * Set by findBT for any printer type when the matched device name contains "K419_6688". For
     * type 1 without licence HIE it routes printing to ImprimiendoBT_1, which prints every row
     * without paging.
     */
    volatile boolean plK419 = false;

    private Dialog customDialog = null;
    /**
     * Built by DialogoAviso when a Yes/No dialog is shown. Its callback throws a RuntimeException
     * on any message, and the No button sends one. That throw unwinds the nested Looper.loop() and
     * lets the blocked caller go on.
     */
    private Handler handler = null;

    private General  oGeneral;
    private Agente   oAgente;

    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente  gestorAGE;
    private SQLiteDatabase db;

    /**
     * Licence code from the "parametros" preferences, empty when unset. It is always compared
     * after trim() with fixed codes (HIE, ALI, CML, DSG), so an empty or unknown code takes every
     * default branch.
     */
    private String	  pcShLicencia;

    /**
     * progress is shown by every writer task and by CreandoPDF2. For the socket-based writers the
     * listener thread dismisses it; for type 3 and for the PDF, onPostExecute does. progress2
     * covers only the device search in Hilo.
     */
    private  ProgressDialog  progress;
    private  ProgressDialog  progress2;

    private Button btnSalir;
    private ImageButton imgBT;
    private ImageButton imgPDF;
    private Button btnEmail;

    private TextView tvTitu;
    private TextView tvPedido;

    /**
     * Full paths of the PDF to write and of an optional JPEG logo, both set by CargaPath under the
     * app's external files folder. CreandoPDF2 and AbrirPDF need CargaPath to have run first.
     */
    private String pcNomFac;
    private String pcNomLogo;

    private LinearLayout lyEmail;

    /**
     * escposPrinter is created anew by each type 3 task. bluetoothPort is the BluetoothPort
     * instance that findBT connects to the matched device for type 3, and hThread runs the
     * RequestHandler that findBT starts next to it. Salida disconnects the port.
     */
    private ESCPOSPrinter escposPrinter;
    private BluetoothPort bluetoothPort;
    private Thread hThread=null;

    public  int piNumCamposMinimo = 0;
    /**
     * Error state shared by the search, open and print steps. Codes: 1 no adapter, 2 no matching
     * device, 3 or 4 search failures (Hilo reuses them for no connection and no device), 5 or 6
     * open failures, 7 or 8 print failures. The print and search tasks treat a non-blank
     * pcERROR_MENS as failure, whatever the code.
     */
    private Integer piERROR_CODE = 0;
    private String  pcERROR_MENS = "";

    /**
     * Pauses in milliseconds from the "parametros" preferences, both 0 when unset. piRetardoBT is
     * slept before the search, open and print steps. piRetardoBTli is slept after each printed
     * line and is skipped when it is 0.
     */
    private int piRetardoBT;
    private int piRetardoBTli;

    /**
     * Label length from the "altura" intent extra, sent as the ^LL value by ImprimiendoBT2ZPL.
     */
    private  int piZplAlt;

    /**
     * Page layout in printer lines, filled by TestOcupa. piXXPapel is the lines per sheet, piXXCab
     * the header rows (C, D), piXXLin the body rows (L, M, N, O, P, Q, R) and piXXPie the footer
     * rows (V). piXXPieTinta and piXXCorte are fixed reserves, and piHueco is the body lines left
     * per page.
     */
    private  int piHueco=0;
    private  int piXXPapel;
    private  int piXXCab;
    private  int piXXPie;
    private  int piXXPieTinta;
    private  int piXXLin;
    private  int piXXCorte;

    /**
     * Body lines for each page, built by TestOcupa. The first zero entry marks the end of the page
     * list, which ImprimiendoBT relies on when it reads piLinporPag[x+1] to spot the last page.
     */
    private  int[] piLinporPag = new int[50];
    private boolean plSD;

    /**
     * Set by a socket writer once all its bytes are written. The listener thread then, at the
     * first moment no input is waiting, stops, flushes and dismisses progress. ImpresionBT clears
     * it before starting, so a finished job cannot end the next one early.
     */
    private boolean plEmpieza = false;
    /**
     * True once any writer has sent a job. From then on btnSalir asks for confirmation instead of
     * leaving at once.
     */
    private boolean plImprimiendo = false;

    /**
     * Results of Hilo. plFind comes from findBT, and plOpen from openBT (or is set to true for
     * type 3, which connects inside findBT). ImpresionBT does nothing unless both are true.
     */
    private boolean plFind = false;
    private boolean plOpen = false;
    /**
     * Running count of body rows already printed. The text writers reset it to 0 and skip any row
     * whose fiImpLin is not above it, so paged printing can re-run a query per page and pick up
     * where the last page stopped. CreandoPDF2 starts it at 1 and takes rows with fiImpLin at or
     * above it.
     */
    private int  piLinYaImp;

    // Nombres de impresoras bluetooth reconocidas
    private static String[] pcTiposBT = {
            "BT-PTR",
            "BT-200",
            "BT-100",
            "BT230",
            "BT220",
            "XXXXJ",
            "mobile printer",
            "Mobile Printer",
            "MOBILE PRINTER",
            "MOVILGES RV003141",
            "PANBT260-V2",
            "PANBT260",
            "PANBT",
            "TM-P20",
            "SW_",
            "K419_6688",
            "XXZ"
    };

    /**
     * ePOS2 printer built by initializeObject with this activity as listener. It is static, so
     * onDestroy clears the listener and the reference before the activity goes away.
     */
    public static Printer mPrinter = null;

    /**
     * Target of connectPrinter: "BT:" plus the address of the device findBT matched. It stays
     * empty until a match is found.
     */
    private String pcDirEpson = "";

    /**
     * Builds the UI, then loads state in a fixed chain: the database, the pause and licence
     * preferences, the gestors (which need db), General, the Agente looked up by
     * oGeneral.getAge(), the ePOS2 Printer and the page sizes. A failing step shows Aviso with the
     * step name and skips the rest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri_inventario);
        progress = new ProgressDialog(this);
        progress2 = new ProgressDialog(this);
        // getExtras() is null when the launching intent has no extras, and an absent "altura" key
        // yields 0.
        piZplAlt  = getIntent().getExtras().getInt("altura");

        tvTitu = (TextView)findViewById(R.id.tvTitu);
        tvPedido= (TextView)findViewById(R.id.tvpedido);

        btnSalir = (Button)findViewById(R.id.btnSalir);
        tvTitu.setText("Liquidacion");
        tvPedido.setText("Liquidacion");

        // While a job has been sent, Salir asks whether printing is finished: Si runs Salida and
        // No closes the dialog. Otherwise it exits at once through Salida.
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });

        imgBT = (ImageButton)findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the PDF button so only one output path runs, then starts Hilo, which
                // searches for and opens the printer before ImpresionBT prints.
                imgPDF.setVisibility(View.GONE);
                new Hilo().execute();
            }
        });

        imgPDF = (ImageButton)findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CargaPath must set pcNomFac and pcNomLogo before CreandoPDF2 writes. The print
                // button is hidden and this one disabled, so the task is not started twice.
                if(CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    new CreandoPDF2().execute();
                } else {
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }
            }
        });

        btnEmail = (Button)findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        lyEmail = (LinearLayout)findViewById(R.id.lyEmail);
        lyEmail.setVisibility(View.GONE);

        if(AbrirBD()) {
            CargaRetardoBT();
            leeParametros();
            if (CargaGestores()) {
                if (CargaGenerales()) {
                    if (CargaAgente()) {
                        initializeObject();
                        TestOcupa();
                        // When the PDF option in FrmStart is off, printing starts at once, as if
                        // the print button had been pressed.
                        if(!FrmStart.lshSiPDF) {
                            imgBT.performClick();
                        }
                    } else {
                        Aviso("Error Cargando Agente");
                    }
                } else {
                    Aviso("Error Cargando Generales");
                }
            } else {
                Aviso("Error Cargando gestores");
            }
        } else {
            Aviso("No existe BD");
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the static printer so a late ePOS2 callback does not reach a
        // destroyed activity, then drops the reference.
        if (mPrinter != null) {
            mPrinter.setReceiveEventListener(null);
            mPrinter = null;
        }
        super.onDestroy();
    }

    /**
     * Dispatches on oAgente.getImpresora(). Type 1 is plain text, using the ePOS2 sequence for
     * licence HIE and ImprimiendoBT_1 for a K419 device. Type 2 is ZPL for licence HEV, plain text
     * otherwise. Type 3 uses the Dravalor port, and type 4 the ePOS2 sequence. Does nothing unless
     * Hilo both found and opened the device.
     */
    private void ImpresionBT() {
        // Clears the error state and the plEmpieza flag left by any earlier run, so the listener
        // started below cannot stop at once on an old flag.
        piERROR_CODE = 0;
        pcERROR_MENS = "";
        plEmpieza = false;

        if(plFind) {
            if(plOpen) {
                // The listener reads mmInputStream, which only openBT sets. Type 3 prints through
                // BluetoothPort and skips the listener.
                if(oAgente.getImpresora() != 3) {
                    beginListenForData();
                }
                if(oAgente.getImpresora() == 1) {
                    // Licence HIE sends type 1 printers to the ePOS2 sequence too, ahead of the
                    // K419 check.
                    if(pcShLicencia.trim().equals("HIE")) {
                        runPrintReceiptSequence();
                    } else {
                        if(plK419) {
                            new ImprimiendoBT_1().execute();
                        } else {
                            //ImpresionNORMAL
                            new ImprimiendoBT().execute();
                        }
                    }
                } else {
                    if (oAgente.getImpresora() == 2) {
                        // This check reads FrmStart.cshLicencia, not the pcShLicencia field that
                        // leeParametros fills.
                        if (FrmStart.cshLicencia.equals("HEV")) {
                            // Impresora Z
                            new ImprimiendoBT2ZPL().execute();
                        } else {
                            new ImprimiendoBT2().execute();
                        }
                    } else {
                        if (oAgente.getImpresora() == 3) {
                            // Dravalor
                            if (plDravalorGrande) {
                                new ImprimiendoBT3_1().execute();
                            } else {
                                new ImprimiendoBT3().execute();
                            }
                        } else {
                            if (oAgente.getImpresora() == 4) {
                                // Epson
                               runPrintReceiptSequence();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the first paired device whose name contains any entry of pcTiposBT. It sets mmDevice,
     * pcDirEpson and plK419, and for printer type 3 also plDravalorGrande, then connects
     * bluetoothPort. Returns false when nothing matches.
     */
    private boolean findBT() {

        boolean lRes = false;
        int iTiposIMP;
        int x;

        try {
            // Optional pause before touching the adapter; piRetardoBT is 0 unless it is set in
            // preferences.
            Retardo(piRetardoBT);
            // Type 3 needs the BluetoothPort instance before the scan, since a match connects it
            // at once.
            if(oAgente.getImpresora() == 3) {
                // Creamos el objeto
                bluetoothPort = BluetoothPort.getInstance();
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS =  "No bluetooth adapter available";
                lRes = false;
            } else {
                if(!mBluetoothAdapter.isEnabled()) {
                    // The enable request is only started. The scan below carries on without
                    // waiting, reading the bonded set the adapter has at that moment.
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }

                // Only bonded devices are searched and no discovery is started, so a printer has
                // to be paired beforehand.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                lRes = false;
                Retardo(piRetardoBT);
                // An empty bonded set skips the search and sets no code here. Hilo then reports
                // "No encuentra dispositivo" with code 4.
                if(pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // Devices without a name cannot match and are skipped; getName() can
                        // return null when the name is not yet known.
                        if (device.getName() == null) {
                            continue;
                        }
                        // Once a device has matched, later devices are still iterated but not
                        // tested. The first bonded device, in the set's iteration order, with any
                        // matching entry wins.
                        if(!lRes) {
                            iTiposIMP = pcTiposBT.length;
                            for(x=0; x < iTiposIMP ; x++) {
                                // The pause runs before every entry test. With piRetardoBT = 100
                                // and 17 entries, a device that matches nothing costs 17 × 100 ms
                                // = 1.7 s.
                                Retardo(piRetardoBT);
                                String cTipoBT = pcTiposBT[x];
                                // Substring match, so an entry matches any name that contains it.
                                if (device.getName().indexOf(cTipoBT) != -1) {
                                    // Also records "BT:" plus the address for the ePOS2 connect,
                                    // so every printer type shares this one search.
                                    mmDevice = device;
                                    pcDirEpson = "BT:"+device.getAddress();
                                    if (device.getName().indexOf("K419_6688") != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }
                                    if(oAgente.getImpresora()==3) {
                                        // DRAVALOR
                                        if (device.getName().indexOf("SW_") != -1) {
                                            plDravalorGrande = true;
                                        } else {
                                            plDravalorGrande = false;
                                        }
                                        // For type 3 the connection is made here, which is why
                                        // Hilo skips openBT for that type. A connect failure
                                        // throws before lRes is set and lands in a catch below.
                                        bluetoothPort.connect(mmDevice);
                                    }
                                    lRes = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Code 2 does not reach the user as such, because Hilo sets code 4 whenever
                    // findBT returns false.
                    if(!lRes) {
                        piERROR_CODE = 2;
                        pcERROR_MENS =  "Modelos (BT-PTR/BT-200/BT230) no encontrados" ;
                    }
                    if(oAgente.getImpresora() == 3) {
                        // For type 3, RequestHandler is started on its own thread after the scan,
                        // whether or not a device matched.
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }
            }
        } catch (final NullPointerException e) {
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriLiquida.this,"ERROR 17:  "+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        } catch(final Exception e) {
            piERROR_CODE = 4;
            pcERROR_MENS =  "Buscando Dispositivo "  + e.getMessage();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriLiquida.this,"ERROR 18:  "+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
        return lRes;
    }

    /**
     * Opens an RFCOMM socket to mmDevice with a fixed service UUID and sets both streams. A first
     * connect IOException is retried once on a new socket. If the retry fails too, lRes is false
     * and pcERROR_MENS is set, but piERROR_CODE is not. Other exceptions give code 5 (null) or 6.
     * Hilo overwrites the message and sets code 3 whenever this returns false.
     */
    private boolean openBT(){

        boolean lRes = true;

        try {
            // Abrir la conexion
            Retardo(piRetardoBT);
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            try {
                // A failed creation is swallowed, and mmSocket keeps its previous value, which is
                // null on a first run. The isConnected call below then throws
                // NullPointerException, giving code 5.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch(Exception e) {
            }

            Retardo(piRetardoBT);
            // A socket that is still connected is closed first. connect on a closed socket throws
            // IOException, so that case goes through the retry with a new socket.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }
            try {
                mmSocket.connect();
                mmOutputStream  = mmSocket.getOutputStream();
                mmInputStream   = mmSocket.getInputStream();
            } catch (IOException e) {
                try {
                    // Si falla se crea un socket nuevo y se reintenta
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream  = mmSocket.getInputStream();
                } catch (Exception e1) {
                    lRes = false;
                    pcERROR_MENS =  "Abriendo Dispositivo " + e.getMessage();
                }
            }
        } catch (NullPointerException e) {
            piERROR_CODE = 5;
            lRes = false;
            pcERROR_MENS = "Abriendo Dispositivo "  + e.getMessage();
        } catch (Exception e) {
            piERROR_CODE = 6;
            lRes = false;
            pcERROR_MENS =  "Abriendo Dispositivo "  + e.getMessage();
        }
        return lRes;
    }

    /**
     * Sets stopWorker first so the listener loop ends, then closes both streams and the socket. A
     * null field throws at that point, the later ones stay open, and the exception is only
     * printed.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a fixed three-byte control sequence. The text writers send it before a line whose
     * condition is "s" and send pSUBRANO after it, so the setting covers that one line. It throws
     * if openBT never set mmOutputStream.
     */
    public void pSUBRASI() throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x01);
    }

    /**
     * Counterpart of pSUBRASI: the same first two bytes, with 0x00 as the last byte instead of
     * 0x01.
     */
    public void pSUBRANO() throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x00);
    }

    /**
     * One control byte, sent before a line whose condition is "d"; pDOBLENO sends its counterpart
     * after that line.
     */
    public void pDOBLESI() throws IOException {
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException {
        mmOutputStream.write(0x14);
    }

    /**
     * Pads output so the writers can fill a page to its line count. A value of 0 or less writes
     * nothing, and 1 writes 60 spaces and a newline. Above 1, it first writes a three-byte command
     * whose last byte is iVeces - 1, then the same blank line. Example: pSALTA(8) sends 0x1B 0x61
     * 0x07 and one blank line. OutputStream.write(int) keeps only the low 8 bits, so pSALTA(258)
     * sends 0x01. Errors are printed and swallowed despite the throws clause.
     */
    public void pSALTA(int iVeces) throws IOException {

        String c1="";

        c1 = MdShared.Repite(" ", 60);

        try {
            if(iVeces > 1) {
                mmOutputStream.write(0x1B);
                mmOutputStream.write(0x61);
                mmOutputStream.write((iVeces - 1));
                c1 = c1 + "\n";
                mmOutputStream.write(c1.getBytes());
            } else if(iVeces == 1) {
                c1 = c1 + "\n";
                mmOutputStream.write(c1.getBytes());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that polls mmInputStream until stopWorker is set or the thread is
     * interrupted. Incoming bytes collect in readBuffer, and each newline resets the position.
     * When nothing is waiting and plEmpieza is true, the job counts as sent: the loop stops,
     * flushes the output and dismisses progress. The Handler binds to the caller's thread, which
     * is the UI thread when called from ImpresionBT.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // available() does not block, so the loop keeps cycling until bytes
                            // arrive or plEmpieza is set.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // A newline ends a line: the bytes so far are copied out and
                                    // the position is reset. Any other byte is appended at
                                    // readBufferPosition.
                                    if (b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // This is how the socket writers' progress dialog closes; those
                                // writers never call dismiss themselves.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        } catch (IOException ex) {
                            // A read failure ends the loop quietly; the print task is not told.
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps the calling thread. Interruption is ignored, 0 returns at once, and a negative value
     * throws IllegalArgumentException, which is swallowed too. A call on the UI thread blocks it
     * for the full time.
     */
    public void Retardo(int milisegundos) {

        try {
            Thread.sleep(milisegundos);
        } catch (Exception e ) {
        }
    }

    /**
     * Encodes cVar as ISO-8859-1, where characters outside that set become '?'. It then replaces
     * every byte 209 with 'N' and every byte 241 with 'n', and decodes with the platform default
     * charset. Example: bytes 65, 241, 111 come back as "Ano". The writers apply it to header rows
     * only.
     */
    private String ISOESP(String cVar) throws UnsupportedEncodingException {

        int x;

        byte[] cRes = cVar.getBytes("ISO-8859-1");
        byte eHe = (byte)'N';
        byte ehe = (byte)'n';

        for(x=0;x<cRes.length;x++)
        {
            if(cRes[x] == (byte)209)
                cRes[x]=eHe;

            if(cRes[x] == (byte)241)
                cRes[x]= ehe;
        }

        String s = new String(cRes);
        return s;
    }

    /**
     * Wraps TipoDocu in one bordered cell of a one-column, full-width table. CreandoPDF2 adds it
     * at the top of each PDF page with that page's number.
     */
    private Element  CABPDF(int iPag)  {

        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);

        Element element = TipoDocu(iPag);
        PdfPCell cell = createCell(1,1);
        cell.addElement(element);
        table.addCell(cell);

        return(table);
    }

    /**
     * Builds the page header: a grey caption row, then a 72-point cell. The cell holds the current
     * date in arial15, the agent code and name right-padded by MdShared.RPAD to 195, and the page
     * number. Both numbers use %3d, so 7 prints as "  7". The fonts are null until CreandoPDF2
     * sets them.
     */
    private Element TipoDocu(int iPag) {

        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento",arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72);

        String c1 = "Liquidacion "+getFechaActual();
        String c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) + " - " + oAgente.getNom(),195);
        String c3 = "Página: " + String.format(Locale.getDefault(),"%3d",iPag);
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1+"\n", arial15));
        p.add(new Phrase(c2+"\n", arial));
        p.add(new Phrase(c3+"\n", arial));
        cell.addElement(p);
        table.addCell(cell);

        return(table);
    }

    /**
     * Cell with no padding and a 0.3-point border, spanning the given numbers of columns and rows.
     */
    private PdfPCell createCell(int colspan, int rowspan) {

        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);

        return (cell);
    }

    /**
     * Full-width grey section title, centred and bottom-aligned. CreandoPDF2 uses it for body rows
     * whose fcImpT1 is "T", passing fcImpT2.
     */
    private Element CabeceraPart(String c1) {

        PdfPTable table = new PdfPTable(new float[]{100});
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph(c1,arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        return(table);
    }

    /**
     * Grey title row of seven columns with relative widths 14,15,14,15,14,14,14 (sum 100); the
     * first is left-aligned and the rest right-aligned. LINEAPDFDesglose and the Resumen pair use
     * the same widths, so their columns line up.
     */
    private Element TituDesglose(String c1,String c2,String c3,String c4,String c5,String c6,String c7) {

        PdfPTable table = new PdfPTable(new float[]{14,15,14,15,14,14,14});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c7,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Grey title row of three equal columns of 25 each, so each takes a third of the width; only
     * the first is left-aligned.
     */
    private Element TituCobyGas(String c1,String c2,String c3) {

        PdfPTable table = new PdfPTable(new float[]{25,25,25});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Grey title row at widths 40/20/20/20. The first two columns are left-aligned and the last
     * two right-aligned, matching LINEAPDFDocyArt.
     */
    private Element TituDocYArt(String c1, String c2, String c3, String c4) {

        PdfPTable table = new PdfPTable(new float[]{40,20,20,20});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Same seven widths as TituDesglose, but the second column is left-aligned too; it pairs with
     * LINEAPDFResumen.
     */
    private Element TituResumen(String c1,String c2,String c3,String c4,String c5,String c6,String c7) {

        PdfPTable table = new PdfPTable(new float[]{14,15,14,15,14,14,14});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c7,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Grey title row at 15/45/40, all left-aligned. Its data row, LINEAPDFNovisitado, right-aligns
     * the third column.
     */
    private Element TituLinSinvisita (String c1,String c2,String c3) {

        PdfPTable table = new PdfPTable(new float[]{15,45,40});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Borderless data row matching TituDesglose. The zero overall width and the four zero side
     * widths leave no visible border.
     */
    private Element LINEAPDFDesglose(String c1,String c2,String c3,String c4,String c5,String c6,String c7) {

        PdfPTable table = new PdfPTable(new float[]{14,15,14,15,14,14,14});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);


        cell = new PdfPCell(new Paragraph(c7,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Borderless data row for TituDocYArt's columns, with the same alignments.
     */
    private Element LINEAPDFDocyArt(String c1,String c2,String c3,String c4) {

        PdfPTable table = new PdfPTable(new float[]{40,20,20,20});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Borderless data row for TituCobyGas's three columns.
     */
    private Element LINEAPDFCobyGas(String c1,String c2,String c3) {


        PdfPTable table = new PdfPTable(new float[]{25,25,25});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Borderless data row for TituResumen's columns and alignments.
     */
    private Element LINEAPDFResumen(String c1,String c2,String c3,String c4,String c5,String c6,String c7) {

        PdfPTable table = new PdfPTable(new float[]{14,15,14,15,14,14,14});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c4,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c5,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c6,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c7,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Borderless data row for TituLinSinvisita's columns.
     */
    private Element LINEAPDFNovisitado(String c1, String c2, String c3) {

        PdfPTable table = new PdfPTable(new float[]{15,45,40});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return (table);
    }

    /**
     * Borderless full-width row with one left-aligned text; CreandoPDF2 uses it for type P rows.
     */
    private Element LINEAPDFIncidencia(String c1) {

        PdfPTable table = new PdfPTable(new float[]{100});
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1,arial));
        cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        return(table);
    }

    /**
     * Current time as HH:mm:ss on a 24-hour clock.
     */
    public static String getHoraActual()
    {
        Date now = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(now);
    }

    /**
     * Current date as dd/MM/yyyy, used in the PDF page header.
     */
    public static String getFechaActual()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    /**
     * Fonts for the PDF helpers, all bold: arial at 8 points, arial15 at 15, arial20 at 20 and
     * arialSmall at 6. They are set only at the start of CreandoPDF2, and every helper that builds
     * a Paragraph reads them.
     */
    private Font arial;
    private Font arial15;
    private Font arial20;
    private Font arialSmall;

    /**
     * Reads the licence code. It has to run before TestOcupa and ImpresionBT, which compare it.
     */
    public void leeParametros() {

        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia   = prefe.getString("licencia", "");
    }

    /**
     * Closes the Dravalor port, the socket streams and the database, then finishes. A close failure
     * only shows a toast, and the database close and finish still run. Also called from
     * disconnectPrinter on a worker thread.
     */
    private void Salida() {

        try {
            // Each resource is checked for null because which of them exist depends on the printer
            // type and on how far the connection got.
            if(bluetoothPort != null) {
                bluetoothPort.disconnect();
            }
            if(mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if(mmInputStream != null) {
                mmInputStream.close();
            }
            if(mmSocket != null) {
                mmSocket.close();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
        }
        if(db != null) {
            db.close();
        }
        // myBDAdapter is the helper opened by AbrirBD; the writer tasks open their own GestorBD
        // instances.
        myBDAdapter.close();
        finish();
    }

    /**
     * Creates the database helper and opens it for writing. Any exception gives false, which
     * onCreate reports as "No existe BD".
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
   }

    /**
     * Builds the General and Agente gestors over db, so AbrirBD has to have succeeded.
     */
    private boolean CargaGestores() {

        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente (db);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the General record; a null result counts as failure.
     */
    private boolean CargaGenerales() {

        try {
            oGeneral = gestorGEN.leeGeneral();
            return ((oGeneral != null));
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Loads the Agente keyed by oGeneral.getAge(), so CargaGenerales has to run first. oAgente
     * then sets the printer type, the sheet length and the PDF header.
     */
    private boolean CargaAgente() {

        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return ((oAgente != null));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a one-button dialog and holds the caller in a nested Looper.loop() while UI events
     * keep being handled. The loop returns only when a handled message throws a RuntimeException,
     * such as the one from DialogoAviso's handler. That exception is swallowed here. Called off the
     * UI thread (CreandoPDF2), it shows itself on the UI thread instead.
     */
    public void Aviso(final String cMensaje) {
        // Off the UI thread, the dialog is posted and this call returns at once without waiting,
        // so a background caller carries on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Aviso(cMensaje);
                }
            });
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // Obligamos a detener la ejecucion de codigo hasta que el usuario pulse una opción en el AlertDialog
        try {
            Looper.loop();
        } catch(RuntimeException e2) {
        }

    }

    /**
     * Has to run before Hilo, whose steps sleep these values.
     */
    public void CargaRetardoBT() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT = prefe.getInt("retardobt", 0);
        piRetardoBTli = prefe.getInt("retardobtli", 0);
    }

    /**
     * Builds the PDF path "<external files>/MiBaseDeDatos/Liquidacion-yyyy_MM_dd.pdf" and the logo
     * path in the same folder, creating the folder if it is absent. There is one name per day, so
     * a second run on the same day overwrites the first file. It returns false only when an
     * exception is thrown.
     */
    private boolean CargaPath() {

        String pcNomFich = "";
        boolean lRes = false;
        SimpleDateFormat formatter;
        Date now;

        try {
            formatter = new SimpleDateFormat("yyyy_MM_dd");
            now = new Date();
            pcNomFich = "Liquidacion-" + formatter.format(now);
        } catch(Exception e) {
            formatter = new SimpleDateFormat("yyyy_MM_dd");
            now = new Date();
            pcNomFich = "Liquidacion-" + formatter.format(now);
        }

        try {
            File dir = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");

            if (!dir.exists()) {
                System.out.println("creando directorio: "+ "MiBaseDeDatos");
                dir.mkdirs();
            }
            pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
            lRes = true;
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Shows a one-button custom dialog, then holds the caller in a nested Looper.loop(). Its
     * Aceptar button closes the dialog and runs Salida, so accepting always ends the activity.
     */
    public void AvisoSale(String cTitu, String cMensaje,String cMensaje2) {

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN   = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        // The Yes/No row is hidden and only the Aceptar row is shown.
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar   = (Button)customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Obligamos a detener la ejecucion de codigo hasta que el usuario pulse una opción en el AlertDialog
        try {
            Looper.loop();
        } catch(RuntimeException e2) {
        }
    }

    /**
     * Opens pcNomFac in a PDF viewer through a content URI from FileProvider with authority
     * "welrozo.app.provider", which has to match a provider the app declares. The read grant flag
     * lets the viewer open it. getUriForFile throws IllegalArgumentException for a path outside
     * the provider's folders, and startActivity throws ActivityNotFoundException when no app
     * handles PDF.
     */
    private void AbrirPDF() {

        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);

        Uri contentUri = null;
        contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");

        startActivity(AbrePDF);
    }

    /**
     * Counts header, body and footer rows in TmpImp and splits the body into pages for
     * ImprimiendoBT. Example: a 60-line sheet, licence neither CML nor DSG, 3 header, 2 footer and
     * 100 body rows. piHueco = 60 - 3 - 2 - 0 - 6 = 49; 100 / 49 = 2 full pages and 100 % 49 = 2,
     * so piLinporPag starts 49, 49, 2, 0. With 98 rows, the remainder 0 goes into a slot that is
     * already zero, leaving 49, 49.
     */
    private void TestOcupa() {

        String   cQuery;
        Cursor  rdr1;
        String     cTip;
        int        ill = 0;

        try {
            piXXPapel = oAgente.getLinImp();
            // Six lines are always reserved; licence CML adds three more through piXXPieTinta.
            piXXCorte = 6;
            if(pcShLicencia.trim().equals("CML")) {
                piXXPieTinta = 3;
            }else {
                piXXPieTinta = 0;
            }
            // Reads every row sorted by type. Only fcImpTip is used for counting, and types
            // outside the three groups are not counted.
            cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cTip   = rdr1.getString(0);
                    // The counters are only incremented, never reset. They start at 0 because
                    // onCreate calls TestOcupa once.
                    if(cTip.trim().equals("C") || cTip.trim().equals("D")) {
                        piXXCab ++;
                    }
                    if(cTip.trim().equals("L") || cTip.trim().equals("M") || cTip.trim().equals("N") ||
                            cTip.trim().equals("Q") || cTip.trim().equals("R") || cTip.trim().equals("O") || cTip.trim().equals("P")) {
                        piXXLin ++;
                    }
                    if(cTip.trim().equals("V")) {
                        piXXPie ++;
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            piHueco = piXXPapel - piXXCab - piXXPie - piXXPieTinta - piXXCorte;
            // Licence DSG takes three more lines off every page.
            if(pcShLicencia.trim().equals("DSG")) {
                piHueco -= 3;
            }
            // The whole body fits on one page.
            if(piXXLin <= piHueco) {
                piLinporPag[0] = piXXLin;
            } else {
                // When piHueco is 0 with body rows present, this division throws
                // ArithmeticException. The catch below leaves piLinporPag all zero, so
                // ImprimiendoBT then prints nothing.
                int iPagG = piXXLin / piHueco;
                if (iPagG < 1) {
                    piLinporPag[0] = piHueco;
                    piLinporPag[1] = piXXLin - piHueco;
                } else {
                    for (int x = 0; x < iPagG; x++) {
                        piLinporPag[x] = piHueco;
                        ill++;
                    }
                    int iUltimaPag = piXXLin % piHueco;
                    if (iUltimaPag > piHueco) {
                        piLinporPag[ill] = piHueco;
                        piLinporPag[(ill + 1)] = iUltimaPag - piHueco;
                    } else {
                        piLinporPag[ill] = iUltimaPag;
                    }
                }
           }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the shared custom dialog. lYesNo swaps Aceptar for Si/No and builds a handler whose
     * callback throws, lParada blocks the caller in a nested Looper.loop(), and lSalida makes
     * Aceptar run Salida. Si always runs Salida, while No sends the throwing message, which ends
     * the nested loop so the blocked caller resumes. Example: (…, true, true, true) asks whether
     * printing finished; Si exits and No returns to the screen.
     */
    public void DialogoAviso(String cTitu, String cMensaje,String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {

        TextView tvTitu ;
        TextView tvMensa1 ;
        TextView tvMensa2 ;
        LinearLayout linearLayout2 ;
        LinearLayout lybtAcep ;
        Button btAceptar  ;
        Button btNo    ;
        Button btSi   ;

        if(lYesNo) {
            // The Handler binds to the calling thread's Looper, the UI thread here, which is the
            // same loop that lParada blocks in.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        tvMensa1 = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa1.setText(cMensaje);
        tvMensa2= (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        tvMensa1.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);
        btAceptar   = (Button)customDialog.findViewById(R.id.btAceptar);
        btNo   = (Button)customDialog.findViewById(R.id.btNo);
        btSi   = (Button)customDialog.findViewById(R.id.btSi);

        if(!lYesNo) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        linearLayout2 = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is sent before dismiss and is handled only once control returns to
                // the Looper. The throw there is what unwinds the nested loop in this method.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                // lSalida only changes what Aceptar does; Si always exits.
                if(lSalida) {
                    Salida();
                }

            }
        });

        customDialog.show();

        if(lParada) {
            // Obligamos a detener la ejecucion de codigo hasta que el usuario pulse una opción en el AlertDialog
            try{
                Looper.loop();
            }catch(RuntimeException e2) {
            }
        }
    }


    /**
     * Plain-text writer for K419 devices. It writes the header rows (C, D), then every body row
     * (L, M, N, O, P, Q, R) and footer row (V) without paging. Each row is indented by five spaces
     * and ended by a newline, and an "s" row gets a 60-dash rule after it. The listener dismisses
     * progress once plEmpieza is set. On error, onPostExecute shows AvisoSale, which ends the
     * activity.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String     cQuery;
            Cursor     rdr;
            Cursor     rdr1;
            float      dSumSig = 0;
            int        iLin    = 0;
            String     cCond   = "";
            String     c1;
            int        iOKi    = 0;

            // Each writer opens its own helper and database on the application context instead of
            // using db.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT  = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        // lImprime ends true only for a type C row with fiImpLin 8. Example: C/8
                        // gives true, D/8 gives false and C/3 gives false. Only that row gets an
                        // extra newline.
                        int iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);
                        boolean lImprime=false;
                        if(iCla == 8) {
                            lImprime = true;
                        }
                        if(rdr.getString(0).trim().equals("C")) {
                            lImprime &= true;
                        } else {
                            lImprime &= false;
                        }
                        if(lImprime == true) {
                            c1 = c1 + "\n";
                        }
                        cCond = rdr.getString(2);
                        // Header rows go through ISOESP; the body and footer rows below are
                        // written unchanged with getBytes() in the default charset.
                        c1 = ISOESP(c1);
                        c1 = c1 + "\n";
                        // Rows whose condition is "s" get a 60-dash rule after them, indented like
                        // the row.
                        if(cCond.trim().equals("s")) {
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());

                            c1 =  MdShared.Repite("-", 60) + "\n";
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                        }  else {
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                        }
                        iOKi++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                iLin = 0;
                if (rdr1.moveToFirst()) {
                    do {
                        // Rows whose fiImpLin is not above piLinYaImp are skipped. Example: after
                        // 10 body rows have printed, a row with fiImpLin 7 is passed over.
                        if(rdr1.getInt(1) <= piLinYaImp) {

                        } else {
                            c1 = rdr1.getString(3);
                            c1 = c1 + "\n";
                            cCond = rdr1.getString(2);
                            if(cCond.trim().equals("d")) {
                                c1 = "     " + c1;
                                mmOutputStream.write(c1.getBytes());
                            } else if(cCond.trim().equals("s")) {

                                c1 = "     " + c1;
                                mmOutputStream.write(c1.getBytes());

                                c1 =  MdShared.Repite("-", 60) + "\n";
                                c1 = "     " + c1;
                                mmOutputStream.write(c1.getBytes());

                            }   else {
                                c1 = "     " + c1;
                                mmOutputStream.write(c1.getBytes());
                            }
                            piLinYaImp ++;
                            iLin ++;
                            iOKi ++;
                            if(piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig += rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        c1 = rdr1.getString(3);
                        c1 = c1 + "\n";
                        cCond = rdr1.getString(2);
                        if(cCond.trim().equals("d")) {
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                        } else if(cCond.trim().equals("s")) {
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                            c1 =  MdShared.Repite("-", 60) + "\n";
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                        }   else {
                            c1 = "     " + c1;
                            mmOutputStream.write(c1.getBytes());
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // plEmpieza lets the listener thread close the progress dialog.
                plEmpieza = true;
                plImprimiendo = true;

            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS ="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa  ;
            String cMensa1 = "";

            // Runs on the UI thread after the write; the pause delays any error dialog by
            // piRetardoBT.
            Retardo(piRetardoBT);
            cMensa  = pcERROR_MENS;
            switch(piERROR_CODE) {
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
                default:
                    break;
            }
            if(!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION" , cMensa1, cMensa );
            }
        }
    }


    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String     cQuery;
            Cursor     rdr;
            Cursor     rdr1;
            Cursor     rdr8;
            float      dSumSig = 0;
            int        iPag    = 0;
            String     c1;
            int        iLin    = 0;
            String     cCond   = "";
            int        iOKi    = 0;
            boolean    lImprime;
            boolean    lRes;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT  = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;
                // Walks the 50 page slots; a zero slot prints nothing.
                for (int x = 0; x < 50; x++) {

                    if (piLinporPag[x] != 0) {
                        // iOKi counts the lines written on this page, so the final pSALTA can pad
                        // to piXXPapel.
                        iPag++;
                        iOKi = 0;

                        cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                        rdr = dbT.rawQuery(cQuery, null);

                        if (rdr.moveToFirst()) {
                            do {
                                int iCla = rdr.getInt(1);
                                c1 = rdr.getString(3);
                                lImprime=false;
                                if(iCla == 8) {
                                    lImprime = true;
                                }
                                if(rdr.getString(0).trim().equals("C")) {
                                    lImprime &= true;
                                } else {
                                    lImprime &= false;
                                }
                                if(lImprime == true) {
                                    // Example: on page 3 this row becomes its text followed by
                                    // "Pag:03".
                                    c1 = c1 +"Pag:"+String.format(Locale.getDefault(),"%02d",iPag);
                                }

                                c1 = c1 + "\n";
                                cCond = rdr.getString(2);

                                c1 = ISOESP(c1);
                                if(cCond.trim().equals("s")) {
                                    pSUBRASI();
                                    mmOutputStream.write(c1.getBytes());
                                    pSUBRANO();
                                }  else {
                                    mmOutputStream.write(c1.getBytes());
                                }
                                iOKi ++;
                                if(piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        if(pcShLicencia.trim().equals("ALI")) {
                            lRes = true;
                        }else {
                            lRes = false;
                        }
                        if(lRes) {
                            // Each page re-runs the body query from the first row. piLinYaImp
                            // skips the rows printed on earlier pages, and the while condition
                            // stops once piLinporPag[x] rows are out. moveToNext runs before the
                            // count test, so the cursor moves past the stop row, which has no
                            // effect since the cursor is closed next.
                            cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N'  OR TmpImp.fcImpTip = 'Q'  OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                            rdr1 = dbT.rawQuery(cQuery, null);
                            iLin = 0;
                            if (rdr1.moveToFirst()) {
                                do {
                                    if (rdr1.getInt(1) <= piLinYaImp) {

                                    } else {
                                        c1 = rdr1.getString(3);
                                        c1 = c1 + "\n";
                                        cCond = rdr1.getString(2);
                                        if (cCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(c1.getBytes());
                                            pDOBLENO();
                                        } else if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                        piLinYaImp++;
                                        iLin++;
                                        iOKi++;
                                        if (piRetardoBTli != 0) {
                                            Retardo(piRetardoBTli);
                                        }
                                        dSumSig += rdr1.getFloat(4);
                                    }
                                } while (rdr1.moveToNext() && (iLin < piLinporPag[x]));
                            }
                            rdr1.close();

                            // The cursor ran out before the page was full. Example: piHueco 49
                            // with 30 rows printed gives pSALTA(49 - 25) = 24.
                            if(iLin < piLinporPag[x]) {
                                pSALTA(piHueco-(iLin -5));
                            }

                            // Licence ALI only. A zero next entry marks the last page, where the R
                            // rows print, capped again at piLinporPag[x] and filtered by
                            // piLinYaImp.
                            if(piLinporPag[(x+1)] == 0) {
                                // Ultima pagina -> resumen
                                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'R'  ORDER BY fcImpTip, fiImpLin";
                                rdr8 = dbT.rawQuery(cQuery, null);
                                iLin = 0;
                                if (rdr8.moveToFirst()) {
                                    do {
                                        if (rdr8.getInt(1) <= piLinYaImp) {

                                        } else {
                                            c1 = rdr8.getString(3);
                                            c1 = c1 + "\n";
                                            cCond = rdr8.getString(2);
                                            if (cCond.trim().equals("d")) {
                                                pDOBLESI();
                                                mmOutputStream.write(c1.getBytes());
                                                pDOBLENO();
                                            } else if (cCond.trim().equals("s")) {
                                                pSUBRASI();
                                                mmOutputStream.write(c1.getBytes());
                                                pSUBRANO();
                                            } else {
                                                mmOutputStream.write(c1.getBytes());
                                            }
                                            piLinYaImp++;
                                            iLin++;
                                            iOKi++;
                                            if (piRetardoBTli != 0) {
                                                Retardo(piRetardoBTli);
                                            }
                                            dSumSig += rdr8.getFloat(4);
                                        }
                                    } while (rdr8.moveToNext() && (iLin < piLinporPag[x]));
                                }
                                rdr8.close();
                                // A full page that is not the last gets one padding line;
                                // otherwise the shortfall to piHueco is padded. Example: a last
                                // page with 2 rows and piHueco 49 pads 47 lines and adds 47 to
                                // iOKi.
                                if((piLinporPag[x] == piHueco)&&(piLinporPag[(x+1)] != 0)) {
                                    pSALTA(1);
                                    iOKi ++;
                                }  else {
                                    if ((piHueco-piLinporPag[x]) != 0) {
                                        pSALTA(piHueco - piLinporPag[x]);
                                        iOKi = iOKi+piHueco - piLinporPag[x];
                                    }
                                }
                            }
                        } else {
                            cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N'  OR TmpImp.fcImpTip = 'Q'  OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                            rdr1 = dbT.rawQuery(cQuery, null);
                            iLin = 0;

                            if (rdr1.moveToFirst()) {
                                do {
                                    if (rdr1.getInt(1) <= piLinYaImp) {

                                    } else {
                                        c1 = rdr1.getString(3);
                                        c1 = c1 + "\n";
                                        cCond = rdr1.getString(2);
                                        if (cCond.trim().equals("d")) {
                                            pDOBLESI();
                                            mmOutputStream.write(c1.getBytes());
                                            pDOBLENO();
                                        } else if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(c1.getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                        piLinYaImp++;
                                        iLin++;
                                        iOKi++;
                                        if (piRetardoBTli != 0) {
                                            Retardo(piRetardoBTli);
                                        }
                                        dSumSig += rdr1.getFloat(4);
                                    }
                                } while (rdr1.moveToNext() && (iLin < piLinporPag[x]));
                            }
                            rdr1.close();
                            // Same padding rule as the ALI branch: one line after a full middle
                            // page, otherwise piHueco - piLinporPag[x] lines.
                            if((piLinporPag[x] == piHueco)&&(piLinporPag[(x+1)] != 0)) {
                                pSALTA(1);
                                iOKi ++;
                            }  else {
                                if ((piHueco-piLinporPag[x]) != 0) {
                                    pSALTA(piHueco - piLinporPag[x]);
                                    iOKi = iOKi+piHueco - piLinporPag[x];
                                }
                            }
                        }
                        // The footer rows print only on the last page, followed by padding to the
                        // sheet length.
                        if(piLinporPag[(x+1)] == 0) {
                            cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                            rdr1 = dbT.rawQuery(cQuery, null);

                            if (rdr1.moveToFirst()) {
                                do {
                                    c1 = rdr1.getString(3);
                                    c1 = c1 + "\n";
                                    cCond = rdr1.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(c1.getBytes());
                                        pDOBLENO();
                                    } else if (cCond.trim().equals("s")) {
                                        pSUBRASI();
                                        mmOutputStream.write(c1.getBytes());
                                        pSUBRANO();
                                    } else {
                                        mmOutputStream.write(c1.getBytes());
                                    }
                                    iOKi++;
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                } while (rdr1.moveToNext());
                            }
                            rdr1.close();
                            // Example for the last page of a 60-line sheet: 3 header, 2 body, 47
                            // padding and 2 footer lines make iOKi 54, so pSALTA(6) completes the
                            // sheet.
                            if((piXXPapel - iOKi) != 0) {
                                pSALTA(piXXPapel-iOKi);
                            }
                        } else {
                            // Example for a middle page: 3 header, 49 body and 1 padding line make
                            // iOKi 53, so pSALTA(7) fills the sheet to 60.
                            if((piXXPapel - iOKi) != 0) {
                                pSALTA(piXXPapel-iOKi);
                            }
                        }
                    }
                }
                // Set only after every page is written, so the listener's idle check cannot end
                // the job between pages.
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa  ;
            String cMensa1 = "";

            Retardo(piRetardoBT);
            cMensa  = pcERROR_MENS;
            switch(piERROR_CODE) {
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
                default:
                    break;
            }
            // On success it asks the user to confirm that the printout ended: Si runs Salida and
            // No returns to the screen.
            if(!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION-"  +cMensa1+  cMensa );
            } else {
                DialogoAviso("Impresion",  "¿Confirma que ha finalizado la impresion?","", true, true, true );
            }
        }
    }

    /**
     * ZPL writer, used for printer type 2 when FrmStart.cshLicencia is HEV. It opens a format with
     * ^XA, ^POI, ^LL piZplAlt and ^CF0,20 and writes every header, body and footer row as a
     * ^FO20,y^FD…^FS field. It closes the format with ^XZ. The y value starts at 50 and rises by
     * 25 per field, so a 3-row header sits at 50, 75 and 100.
     */
    private class ImprimiendoBT2ZPL extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String     cQuery;
            Cursor     rdr;
            Cursor     rdr1;
            Cursor     rdr2;
            float      dSumSig = 0;
            String     c1;
            int        iLin    = 0;
            String     cCond   = "";
            // The last of 40 fields sits at y = 50 + 39 × 25 = 1025, a figure to compare with the
            // piZplAlt label length.
            int        iAlt    = 50;
            int        iOKi    = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT  = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;
                // ^XA opens the format, and the setup commands go before the first field.
                mmOutputStream.write("^XA".getBytes());
                mmOutputStream.write("^POI".getBytes());
                c1 = "^LL"+String.valueOf(piZplAlt);
                mmOutputStream.write(c1.getBytes());
                mmOutputStream.write("^CF0,20".getBytes());

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        int iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);
                        boolean lImprime=false;
                        if(iCla == 8) {
                            lImprime = true;
                        }
                        if(rdr.getString(0).trim().equals("C")) {
                            lImprime &= true;
                        } else {
                            lImprime &= false;
                        }
                        if(lImprime == true) {
                            cCond = rdr.getString(2);
                        }

                        c1 = ISOESP(c1);

                        if(cCond.trim().equals("s")) {
                            // A 48-dash rule field follows an "s" row and takes its own 25 step in
                            // y.
                            c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                            mmOutputStream.write(c1.getBytes());
                            iAlt += 25;
                            c1 =  MdShared.Repite("-", 48);
                            c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                            mmOutputStream.write(c1.getBytes());
                            iAlt += 25;
                        }  else {
                            c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                            mmOutputStream.write(c1.getBytes());
                            iAlt += 25;
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                iLin = 0;
                if (rdr1.moveToFirst()) {
                    do {
                        if (rdr1.getInt(1) <= piLinYaImp) {

                        } else {
                            c1 = rdr1.getString(3);
                            cCond = rdr1.getString(2);
                            if (cCond.trim().equals("d")) {
                                c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                                mmOutputStream.write(c1.getBytes());
                                iAlt += 25;
                            } else if (cCond.trim().equals("s")) {
                                c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                                mmOutputStream.write(c1.getBytes());
                                iAlt += 25;
                                c1 =  MdShared.Repite("-", 48);
                                c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                                mmOutputStream.write(c1.getBytes());
                                iAlt += 25;
                            } else {
                                c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                                mmOutputStream.write(c1.getBytes());
                                iAlt += 25;
                            }
                            piLinYaImp++;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig += rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                rdr2 = dbT.rawQuery(cQuery, null);

                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);
                        cCond = rdr2.getString(2);
                        if (cCond.trim().equals("d")) {
                            c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                            mmOutputStream.write(c1.getBytes());
                            iAlt += 25;
                        } else if (cCond.trim().equals("s")) {
                            c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                            mmOutputStream.write(c1.getBytes());
                            iAlt += 25;
                            c1 =  MdShared.Repite("-", 48);
                            c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                            mmOutputStream.write(c1.getBytes());
                            iAlt += 25;
                        } else {
                            c1 = "^FO20," + String.valueOf(iAlt) + "^FD" + c1 + "^FS";
                            mmOutputStream.write(c1.getBytes());
                            iAlt += 25;
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
                c1 = MdShared.Repite(" ", 48);

                // ^XZ ends the format. No newlines are sent, so the layout comes only from the ^FO
                // positions.
                mmOutputStream.write("^XZ".getBytes());
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa  ;
            String cMensa1 = "";

            Retardo(piRetardoBT);
            cMensa  = pcERROR_MENS;
            switch(piERROR_CODE) {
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
                default:
                    break;
            }
            if(!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION-"  +cMensa1+  cMensa );
            } else {
                DialogoAviso("Impresion",  "¿Confirma que ha finalizado la impresion?","", true, true, true );
            }
        }
    }

    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String     cQuery;
            Cursor     rdr;
            Cursor     rdr1;
            Cursor     rdr2;
            float      dSumSig = 0;
            int        iLin    = 0;
            String     cCond   = "";
            int        iOKi    = 0;
            String	   c1;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT  = myBBTAdapter.getWritableDatabase();

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;

                c1     = MdShared.Repite(" ", 48);
                mmOutputStream.write(c1.getBytes());

                mmOutputStream.write(c1.getBytes());

                mmOutputStream.write(c1.getBytes());

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        int iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);
                        boolean lImprime=false;
                        if(iCla == 8) {
                            lImprime = true;
                        }
                        if(rdr.getString(0).trim().equals("C")) {
                            lImprime &= true;
                        } else {
                            lImprime &= false;
                        }
                        if(lImprime == true) {
                            cCond = rdr.getString(2);
                        }

                        c1 = ISOESP(c1);
                        if(cCond.trim().equals("s")) {

                            mmOutputStream.write(c1.getBytes());
                            c1 =  MdShared.Repite("-", 48);
                            mmOutputStream.write(c1.getBytes());
                        }  else {
                            mmOutputStream.write(c1.getBytes());
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                iLin = 0;
                if (rdr1.moveToFirst()) {
                    do {
                        if(rdr1.getInt(1) <= piLinYaImp) {

                        } else {
                            c1 = rdr1.getString(3);
                            cCond = rdr1.getString(2);
                            if(cCond.trim().equals("d")) {
                                mmOutputStream.write(c1.getBytes());
                            } else if(cCond.trim().equals("s")) {
                                mmOutputStream.write(c1.getBytes());
                                c1 =  MdShared.Repite("-", 48);
                                mmOutputStream.write(c1.getBytes());
                            }   else {
                                mmOutputStream.write(c1.getBytes());
                            }
                            piLinYaImp ++;
                            iLin ++;
                            iOKi ++;
                            if(piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig += rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                rdr2 = dbT.rawQuery(cQuery, null);

                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);
                        cCond = rdr2.getString(2);
                        if(cCond.trim().equals("d")) {
                            mmOutputStream.write(c1.getBytes());
                        } else if(cCond.trim().equals("s")) {
                            mmOutputStream.write(c1.getBytes());
                            c1 =  MdShared.Repite("-", 48);
                            mmOutputStream.write(c1.getBytes());
                        }   else {
                            mmOutputStream.write(c1.getBytes());
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                c1 = MdShared.Repite(" ", 48);

                mmOutputStream.write(c1.getBytes());

                mmOutputStream.write(c1.getBytes());

                mmOutputStream.write(c1.getBytes());

                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS ="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa  ;
            String cMensa1 = "";

            Retardo(piRetardoBT);
            cMensa  = pcERROR_MENS;
            switch(piERROR_CODE) {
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
                default:
                    break;
            }
            if(!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION-"  +cMensa1+  cMensa );
            } else {
                DialogoAviso("Impresion",  "¿Confirma que ha finalizado la impresion?","", true, true, true );
            }
        }
    }

    /**
     * Writer for type 3 devices whose name contains "SW_". It sends each line through a new
     * ESCPOSPrinter with printNormal: three 60-space blank lines, then header, body and footer
     * rows indented by six spaces, with a 60-dash rule after "s" rows. It ends with lineFeed(4)
     * and cutPaper. It never sets plEmpieza since no listener runs for type 3, so onPostExecute
     * dismisses progress itself, and success shows no confirmation.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String cQuery  ;
            Cursor rdr     ;
            Cursor rdr1    ;
            Cursor rdr2    ;
            String c1      ;
            int    iLin    = 0;
            float  dSumSig = 0;
            int    iCont   = 0;
            int    iOKi    = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT  = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;

                c1 = MdShared.Repite(" ", 60) + "\n";
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        int iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);
                        boolean lImprime=false;
                        if(iCla == 8) {
                            lImprime = true;
                        }
                        if(rdr.getString(0).trim().equals("C")) {
                            lImprime &= true;
                        } else {
                            lImprime &= false;
                        }
                        if(lImprime == true) {
                            c1 = c1 + "\n";
                        }
                        String cCond = rdr.getString(2);

                        c1 = ISOESP(c1);
                        c1 = c1 + "\n";
                        if(cCond.trim().equals("s")) {

                            escposPrinter.printNormal("      " + c1);

                            c1 =  MdShared.Repite("-", 60) + "\n";
                            escposPrinter.printNormal("      " + c1);
                        }  else {

                            escposPrinter.printNormal("      " + c1);
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                iLin = 0;
                if (rdr1.moveToFirst()) {
                    do {
                        if(rdr1.getInt(1) <= piLinYaImp) {

                        } else {
                            c1 = rdr1.getString(3);
                            c1 = c1 + "\n";
                            if(iCont == 0) {
                                String cCond = rdr1.getString(2);
                                if (cCond.trim().equals("d")) {

                                    escposPrinter.printNormal("      " + c1);
                                } else if (cCond.trim().equals("s")) {

                                    escposPrinter.printNormal("      " + c1);
                                    c1 = MdShared.Repite("-", 60) + "\n";
                                    escposPrinter.printNormal("      " + c1);
                                } else {

                                    escposPrinter.printNormal("      " + c1);
                                }
                                piLinYaImp++;
                                iLin++;
                                iOKi ++;
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                dSumSig += rdr1.getFloat(4);
                            }
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                rdr2 = dbT.rawQuery(cQuery, null);

                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);
                        c1 = c1 + "\n";
                        String cCond = rdr2.getString(2);
                        if (cCond.trim().equals("d")) {

                            escposPrinter.printNormal("      " + c1);
                        } else if (cCond.trim().equals("s")) {

                            escposPrinter.printNormal("      " + c1);
                            c1 =  MdShared.Repite("-", 60) + "\n";
                            escposPrinter.printNormal("      " + c1);
                        } else {

                            escposPrinter.printNormal("      " + c1);
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();
                plImprimiendo = true;
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa  ;
            String cMensa1 = "";

            Retardo(piRetardoBT);

            progress.dismiss();

            cMensa  = pcERROR_MENS;
            switch(piERROR_CODE) {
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
                default:
                    break;
            }
            if(!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION" , cMensa1, cMensa );
            }
        }
    }


    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String     cQuery;
            Cursor     rdr;
            Cursor     rdr1;
            Cursor     rdr2;
            float      dSumSig = 0;
            String     c1;
            int        iLin    = 0;
            String     cCond   = "";
            int        iOKi    = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT  = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();

            try {
                Retardo(piRetardoBT);
                piLinYaImp = 0;

                c1     = MdShared.Repite(" ", 48);
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);
                escposPrinter.printNormal(c1);

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {
                        int iCla = rdr.getInt(1);
                        c1 = rdr.getString(3);
                        boolean lImprime=false;
                        if(iCla == 8) {
                            lImprime = true;
                        }
                        if(rdr.getString(0).trim().equals("C")) {
                            lImprime &= true;
                        } else {
                            lImprime &= false;
                        }
                        if(lImprime == true) {
                            c1 = c1 + "\n";
                        }
                        cCond = rdr.getString(2);

                        c1 = ISOESP(c1);
                        if(cCond.trim().equals("s")) {

                            escposPrinter.printNormal(c1);
                            c1 =  MdShared.Repite("-", 48);
                            escposPrinter.printNormal(c1);
                        }  else {

                            escposPrinter.printNormal(c1);
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                rdr1 = dbT.rawQuery(cQuery, null);
                iLin = 0;
                if (rdr1.moveToFirst()) {
                    do {
                        if(rdr1.getInt(1) <= piLinYaImp) {

                        } else {
                            c1 = rdr1.getString(3);
                            c1 = c1 + "\n";
                            cCond = rdr1.getString(2);
                            if(cCond.trim().equals("d")) {

                                escposPrinter.printNormal(c1);
                            } else if(cCond.trim().equals("s")) {

                                escposPrinter.printNormal(c1);

                                c1 =  MdShared.Repite("-", 48);
                                escposPrinter.printNormal(c1);
                            }   else {

                                escposPrinter.printNormal(c1);
                            }
                            piLinYaImp ++;
                            iLin ++;
                            iOKi ++;
                            if(piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig += rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                rdr2 = dbT.rawQuery(cQuery, null);

                if (rdr2.moveToFirst()) {
                    do {
                        c1 = rdr2.getString(3);
                        c1 = c1 + "\n";
                        cCond = rdr2.getString(2);
                        if(cCond.trim().equals("d")) {

                            escposPrinter.printNormal(c1);
                        } else if(cCond.trim().equals("s")) {

                            escposPrinter.printNormal(c1);
                            c1 =  MdShared.Repite("-", 48);
                            escposPrinter.printNormal(c1);
                        }   else {

                            escposPrinter.printNormal(c1);
                        }
                        iOKi ++;
                        if(piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                c1 = MdShared.Repite(" ", 48);

                escposPrinter.printNormal(c1);

                escposPrinter.printNormal(c1);

                escposPrinter.printNormal(c1);

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();
                plImprimiendo = true;
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS ="Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa  ;
            String cMensa1 = "";

            Retardo(piRetardoBT);

            progress.dismiss();

            cMensa  = pcERROR_MENS;
            switch(piERROR_CODE) {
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
                default:
                    break;
            }
            if(!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION-"  +cMensa1+  cMensa );
            } else {
                DialogoAviso("Impresion",  "¿Confirma que ha finalizado la impresion?","", true, true, true );
            }
        }
    }

    /**
     * Builds the PDF at pcNomFac on a Letter page with 36-point margins: an optional logo, then
     * pages of body rows, each headed by CABPDF with its page number. Each row is drawn through
     * the title and data-row helpers chosen by its type letter and flags. Errors go to Aviso,
     * which posts itself to the UI thread. onPostExecute then closes this task's database and
     * opens the file.
     */
    private class CreandoPDF2 extends AsyncTask<String, Integer, Integer> {

        private SQLiteDatabase dbb;
        private GestorBD myBBDAdapter;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            int			   iMaxLin = 40;
            int            iPag    = 0;
            int				irr;
            Document	document;
            String      cQuery   ;
            Cursor      rdr1     ;

            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            try {

                String c1;
                String c2;
                String c3;
                String c4;
                String c5;
                String c6;
                String c7;
                String c8 = "";
                try {
                    // The font fields have to be set before any helper builds a Paragraph, so this
                    // runs first.
                    arial = FontFactory.getFont("Arial", 8);
                    arial.setStyle(Font.BOLD);
                    arialSmall = FontFactory.getFont("Arial", 6);
                    arialSmall.setStyle(Font.BOLD);
                    arial15 = FontFactory.getFont("Arial", 15);
                    arial15.setStyle(Font.BOLD);
                    arial20 = FontFactory.getFont("Arial", 20);
                    arial20.setStyle(Font.BOLD);

                    document = new Document(PageSize.LETTER);
                    document.setMargins(36, 36, 36, 36);

                    // Opening the stream creates pcNomFac or empties an existing file of that
                    // name.
                    FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
                    PdfWriter.getInstance(document, ficheroPdf);
                    document.open();
                    document.newPage();
                    // A missing logo file is skipped. The image is stretched to 540 × 75 points,
                    // the full width between the margins (612 - 2 × 36).
                    Image imglogo = null;
                    try {
                        imglogo = Image.getInstance(pcNomLogo);
                        imglogo.scaleAbsolute(540, 75);
                        document.add(imglogo);
                    } catch (FileNotFoundException e) {
                    }

                    // Spacer paragraph between the logo and the first page header.
                    document.add(new Paragraph("     "));

                    // Example: 95 body rows give iPaginas 3 and iResto 15, so the loop below
                    // writes two full pages and the block after it a third page of 15 rows. With
                    // 80 rows, iPaginas is 3 and iResto 0: two loop pages and no remainder page.
                    // With 30 rows, iPaginas is 1, so only the remainder page is written.
                    int iPaginas = (piXXLin / iMaxLin)+1;
                    int iResto = piXXLin % iMaxLin;
                    // Starts at 1, and rows are taken while their fiImpLin is at or above it.
                    piLinYaImp = 1;
                    if (iPaginas > 1) {
                        for (int i = 0; i < (iPaginas - 1); i++) {
                            iPag++;

                            Element CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);

                            cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE" +
                                    " TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' ORDER BY fcImpTip, fiImpLin";
                            // Each page re-runs the query from the start and uses piLinYaImp to
                            // skip rows already placed.
                            rdr1 = dbb.rawQuery(cQuery, null);
                            int iLin = 0;
                            if (rdr1.moveToFirst()) {
                                do {

                                    if (rdr1.getInt(1) >= piLinYaImp) {
                                        c1 = rdr1.getString(4).trim();
                                        c2 = rdr1.getString(5).trim();
                                        c3 = rdr1.getString(6).trim();
                                        c4 = rdr1.getString(7).trim();
                                        c5 = rdr1.getString(8).trim();
                                        c6 = rdr1.getString(9).trim();
                                        c7 = rdr1.getString(10).trim();
                                        c8 = rdr1.getString(11).trim();

                                        // Dispatch per row. Condition "s" draws the title row for
                                        // the type. Otherwise fcImpT1 "T" draws a CabeceraPart
                                        // from fcImpT2, an empty fcImpT1 a blank paragraph, and
                                        // anything else the data row. Type L adds "R" titles and
                                        // "D" data rows for the seven-column breakdown, fed from
                                        // fcImpT2 to fcImpT8. Type P has only "T" or an incidence
                                        // line from fcImpT1.
                                        if (rdr1.getString(0).trim().equals("L")) {
                                            if (rdr1.getString(2).trim().equals("s")) {

                                                if(rdr1.getString(4).trim().equals("R")) {
                                                    Element cabep = TituDesglose(c2, c3, c4,  c5, c6, c7,c8);
                                                    document.add(cabep);
                                                }else {
                                                    Element docu = TituDocYArt(c1, c2, c3, c4);
                                                    document.add(docu);
                                                }
                                            } else {
                                                if(rdr1.getString(4).trim().equals("T")) {
                                                    Element cabep = CabeceraPart(c2);
                                                    document.add(cabep);
                                                }else {
                                                    if(rdr1.getString(4).trim().equals("D")) {
                                                        Element cabep = LINEAPDFDesglose(c2, c3, c4, c5, c6, c7, c8);
                                                        document.add(cabep);
                                                    }else {
                                                        if(rdr1.getString(4).trim().equals("")) {
                                                            document.add(new Paragraph("     "));
                                                        }else {
                                                            Element lindocu = LINEAPDFDocyArt(c1, c2, c3, c4);
                                                            document.add(lindocu);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            if (rdr1.getString(0).trim().equals("M")) {
                                                if (rdr1.getString(2).trim().equals("s")) {
                                                    Element CobyGas = TituCobyGas(c1, c2, c3);
                                                        document.add(CobyGas);
                                                } else {
                                                    if(rdr1.getString(4).trim().equals("T")) {
                                                        Element cabep = CabeceraPart(c2);
                                                        document.add(cabep);
                                                    }else {
                                                        if(rdr1.getString(4).trim().equals("")) {
                                                            document.add(new Paragraph("     "));
                                                        }else {
                                                            Element linCobyGas = LINEAPDFCobyGas(c1, c2, c3);
                                                            document.add(linCobyGas);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (rdr1.getString(0).trim().equals("N")) {
                                                    if (rdr1.getString(2).trim().equals("s")) {
                                                        Element art = TituDocYArt(c1, c2, c3, c4);
                                                        document.add(art);
                                                    } else {
                                                        if(rdr1.getString(4).trim().equals("T")) {
                                                            Element cabep = CabeceraPart(c2);
                                                            document.add(cabep);
                                                        }else {
                                                            if(rdr1.getString(4).trim().equals("")) {
                                                                document.add(new Paragraph("     "));
                                                            }else {
                                                                Element linart = LINEAPDFDocyArt(c1, c2, c3, c4);
                                                                document.add(linart);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    if (rdr1.getString(0).trim().equals("Q")) {
                                                        if (rdr1.getString(2).trim().equals("s")) {
                                                            Element art = TituDocYArt(c1, c2, c3, c4);
                                                            document.add(art);
                                                        } else {
                                                            if(rdr1.getString(4).trim().equals("T")) {
                                                                Element cabep = CabeceraPart(c2);
                                                                document.add(cabep);
                                                            }else {
                                                                if(rdr1.getString(4).trim().equals("")) {
                                                                    document.add(new Paragraph("     "));
                                                                }else {
                                                                    Element linart = LINEAPDFDocyArt(c1, c2, c3, c4);
                                                                    document.add(linart);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (rdr1.getString(0).trim().equals("O")) {
                                                            if (rdr1.getString(2).trim().equals("s")) {
                                                                Element resu = TituLinSinvisita(c1, c2, c3);
                                                                document.add(resu);
                                                            } else {
                                                                if(rdr1.getString(4).trim().equals("T")) {
                                                                    Element cabep = CabeceraPart(c2);
                                                                    document.add(cabep);
                                                                }else {
                                                                    if(rdr1.getString(4).trim().equals("")) {
                                                                        document.add(new Paragraph("     "));
                                                                    }else {
                                                                        Element linResu = LINEAPDFNovisitado(c1, c2, c3);
                                                                        document.add(linResu);
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            if (rdr1.getString(0).trim().equals("R")) {
                                                                if (rdr1.getString(2).trim().equals("s")) {
                                                                    Element resu = TituResumen(c1, c2, c3, c4, c5, c6, c7);
                                                                    document.add(resu);
                                                                } else {
                                                                    if(rdr1.getString(4).trim().equals("T")) {
                                                                        Element cabep = CabeceraPart(c2);
                                                                        document.add(cabep);
                                                                    }else {
                                                                        if(rdr1.getString(4).trim().equals("")) {
                                                                            document.add(new Paragraph("     "));
                                                                        }else {
                                                                            Element linResu = LINEAPDFResumen(c1, c2, c3, c4, c5, c6, c7);
                                                                            document.add(linResu);
                                                                        }
                                                                    }
                                                                }
                                                            }else {
                                                                if (rdr1.getString(0).trim().equals("P")) {
                                                                    if(rdr1.getString(4).trim().equals("T")) {
                                                                        Element cabep = CabeceraPart(c2);
                                                                        document.add(cabep);
                                                                    }else {
                                                                        Element Inci = LINEAPDFIncidencia(c1);
                                                                        document.add(Inci);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The loop goes on while iLin is below iMaxLin + 1, so a
                                        // full page takes up to 41 rows.
                                        piLinYaImp++;

                                        iLin++;
                                    }
                                } while (rdr1.moveToNext() && (iLin < (iMaxLin+1)));
                            }
                            rdr1.close();

                            // No new page follows the last loop page when there is no remainder.
                            // Example: with iPaginas 3 and iResto 0, iPag 1 != 2 after page 1
                            // gives a new page, and after page 2 both tests fail.
                            if(((iResto != 0)) || (iPag != (iPaginas -1))) {
                                document.newPage();
                            }
                        }
                    }

                    if (iResto != 0) {
                        iPag++;

                        Element CabeceraPDF = CABPDF(iPag);
                        document.add(CabeceraPDF);

                        cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE" +
                                " TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'R'  OR TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin";
                        rdr1 = dbb.rawQuery(cQuery, null);
                        int iLin = 0;
                        if (rdr1.moveToFirst()) {
                            do {

                                // Remainder page: the same dispatch, taking up to iResto + 1 rows.
                                if (rdr1.getInt(1) >= piLinYaImp) {
                                    c1 = rdr1.getString(4).trim();
                                    c2 = rdr1.getString(5).trim();
                                    c3 = rdr1.getString(6).trim();
                                    c4 = rdr1.getString(7).trim();
                                    c5 = rdr1.getString(8).trim();
                                    c6 = rdr1.getString(9).trim();
                                    c7 = rdr1.getString(10).trim();
                                    c8 = rdr1.getString(11).trim();

                                    if (rdr1.getString(0).trim().equals("L")) {
                                        if (rdr1.getString(2).trim().equals("s")) {

                                            if(rdr1.getString(4).trim().equals("R")) {
                                                Element cabep = TituDesglose(c2, c3, c4,  c5, c6, c7,c8);
                                                document.add(cabep);
                                            }else {
                                                Element docu = TituDocYArt(c1, c2, c3, c4);
                                                document.add(docu);
                                            }
                                        } else {
                                            if(rdr1.getString(4).trim().equals("T")) {
                                                Element cabep = CabeceraPart(c2);
                                                document.add(cabep);
                                            }else {
                                                if(rdr1.getString(4).trim().equals("D")) {
                                                    Element cabep = LINEAPDFDesglose(c2, c3, c4, c5, c6, c7, c8);
                                                    document.add(cabep);
                                                }else {
                                                    if(rdr1.getString(4).trim().equals("")) {
                                                        document.add(new Paragraph("     "));
                                                    }else {
                                                        Element lindocu = LINEAPDFDocyArt(c1, c2, c3, c4);
                                                        document.add(lindocu);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (rdr1.getString(0).trim().equals("M")) {
                                            if (rdr1.getString(2).trim().equals("s")) {
                                                Element CobyGas = TituCobyGas(c1, c2, c3);
                                                document.add(CobyGas);
                                            } else {
                                                if(rdr1.getString(4).trim().equals("T")) {
                                                    Element cabep = CabeceraPart(c2);
                                                    document.add(cabep);
                                                }else {
                                                    if(rdr1.getString(4).trim().equals("")) {
                                                        document.add(new Paragraph("     "));
                                                    }else {
                                                        Element linCobyGas = LINEAPDFCobyGas(c1, c2, c3);
                                                        document.add(linCobyGas);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (rdr1.getString(0).trim().equals("N")) {
                                                if (rdr1.getString(2).trim().equals("s")) {
                                                    Element art = TituDocYArt(c1, c2, c3, c4);
                                                    document.add(art);
                                                } else {
                                                    if(rdr1.getString(4).trim().equals("T")) {
                                                        Element cabep = CabeceraPart(c2);
                                                        document.add(cabep);
                                                    }else {
                                                        if(rdr1.getString(4).trim().equals("")) {
                                                            document.add(new Paragraph("     "));
                                                        }else {
                                                            Element linart = LINEAPDFDocyArt(c1, c2, c3, c4);
                                                            document.add(linart);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (rdr1.getString(0).trim().equals("Q")) {
                                                    if (rdr1.getString(2).trim().equals("s")) {
                                                        Element art = TituDocYArt(c1, c2, c3, c4);
                                                        document.add(art);
                                                    } else {
                                                        if(rdr1.getString(4).trim().equals("T")) {
                                                            Element cabep = CabeceraPart(c2);
                                                            document.add(cabep);
                                                        }else {
                                                            if(rdr1.getString(4).trim().equals("")) {
                                                                document.add(new Paragraph("     "));
                                                            }else {
                                                                Element linart = LINEAPDFDocyArt(c1, c2, c3, c4);
                                                                document.add(linart);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    if (rdr1.getString(0).trim().equals("O")) {
                                                        if (rdr1.getString(2).trim().equals("s")) {
                                                            Element resu = TituLinSinvisita(c1, c2, c3);
                                                            document.add(resu);
                                                        } else {
                                                            if(rdr1.getString(4).trim().equals("T")) {
                                                                Element cabep = CabeceraPart(c2);
                                                                document.add(cabep);
                                                            }else {
                                                                if(rdr1.getString(4).trim().equals("")) {
                                                                    document.add(new Paragraph("     "));
                                                                }else {
                                                                    Element linResu = LINEAPDFNovisitado(c1, c2, c3);
                                                                    document.add(linResu);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (rdr1.getString(0).trim().equals("P")) {
                                                            if(rdr1.getString(4).trim().equals("T")) {
                                                                Element cabep = CabeceraPart(c2);
                                                                document.add(cabep);
                                                            }else {
                                                                Element Inci = LINEAPDFIncidencia(c1);
                                                                document.add(Inci);
                                                            }
                                                        } else {
                                                            if (rdr1.getString(0).trim().equals("R")) {
                                                                if (rdr1.getString(2).trim().equals("s")) {
                                                                    Element resu = TituResumen(c1, c2, c3, c4, c5, c6, c7);
                                                                    document.add(resu);
                                                                } else {
                                                                    if(rdr1.getString(4).trim().equals("T")) {
                                                                        Element cabep = CabeceraPart(c2);
                                                                        document.add(cabep);
                                                                    }else {
                                                                        if(rdr1.getString(4).trim().equals("")) {
                                                                            document.add(new Paragraph("     "));
                                                                        }else {
                                                                            Element linResu = LINEAPDFResumen(c1, c2, c3, c4, c5, c6, c7);
                                                                            document.add(linResu);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    piLinYaImp++;

                                    iLin++;
                                }
                            } while (rdr1.moveToNext() && (iLin < (iResto+1)));
                        }
                        rdr1.close();

                        // Pads the last page with iMaxLin - iResto blank paragraphs; 15 rows give
                        // 25.
                        for (irr = 0; irr < (iMaxLin - iResto); irr++) {
                            document.add(new Paragraph(" "));
                        }
                    }

                    // Closing the document writes out the PDF and closes its output stream.
                    document.close();
                } catch (FileNotFoundException e) {
                    Aviso(e.getMessage());
                }
            } catch (DocumentException e2) {
                Aviso(e2.getMessage());
            } catch (Exception e3) {
                Aviso(e3.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {

            // dbb is this task's own database. AbrirPDF runs whether or not doInBackground hit an
            // error, on whatever file is at pcNomFac.
            progress.dismiss();
            dbb.close();
            AbrirPDF();
        }
    }

    /**
     * Device step that runs before any print. doInBackground calls findBT, then openBT except for
     * type 3, which findBT already connected. A failure replaces the error with code 3 (no
     * connection) or 4 (device not found), and onPostExecute shows AvisoSale, which ends the
     * activity.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);

            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Runs off the UI thread, so the Bluetooth search and connect, with their pauses, do
            // not hold up the screen.
            plFind = findBT();
            if(plFind) {
                if(oAgente.getImpresora() != 3) {
                    plOpen = openBT();
                } else {
                    plOpen = true;    // Dravalor -> se conecta en findBT
                }
                if(!plOpen) {
                    piERROR_CODE = 3;
                    pcERROR_MENS = "No se ha podido establecer conexion";
                }
            } else {
                piERROR_CODE = 4;
                pcERROR_MENS = "No encuentra dispositivo";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {

            String cMensa  ;
            String  cMensa1 = "";

            progress2.dismiss();
            Retardo(piRetardoBT);
            cMensa  = pcERROR_MENS;
            switch(piERROR_CODE) {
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
                default:
                    break;
            }
            if(!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION" , cMensa1, cMensa );
            } else {
                // With no message, printing starts from the UI thread after progress2 has been
                // dismissed.
                ImpresionBT();
            }
        }
    }

    /**
     * ePOS2 callback for a sent job. On the UI thread it passes the status to dispPrinterWarnings,
     * then disconnects on a new thread, since disconnectPrinter may sleep and retry.
     * disconnectPrinter ends in Salida, so each ePOS2 job closes the activity.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {

                dispPrinterWarnings(status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }
    /**
     * Creates the static ePOS2 Printer with fixed model and language constants and registers this
     * activity for callbacks. On a constructor exception it returns false and leaves mPrinter as
     * it was, which is null on a first run. createReceiptData, printData and connectPrinter all
     * return false on null.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(Printer.TM_T20, Printer.MODEL_ANK, this);
        }
        catch (Exception e) {
            return false;
        }
        mPrinter.setReceiveEventListener(this);
        return true;
    }
    /**
     * Builds the command buffer, then connects and sends, returning false at the first failing
     * step. The outcome of the job arrives later through onPtrReceive.
     */
    private boolean runPrintReceiptSequence() {
        if (!createReceiptData()) {
            return false;
        }
        if (!printData()) {
            return false;
        }
        return true;
    }
    /**
     * Fills mPrinter's command buffer: logo.bmp from MdShared.FormaPathLOGO, centred if it
     * decodes, then one text block and a feed-and-cut. The text holds all header, body and footer
     * rows, each on its own line, with 40-dash rules after "s" rows. It reads the activity's db.
     * On any exception the buffer is cleared, so a half-built job cannot be sent.
     */
    private boolean createReceiptData() {
        String cPath = MdShared.FormaPathLOGO(getApplicationContext());
        File file = new File(cPath, "logo.bmp");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile returns null when the file is missing or cannot be decoded, and the logo is
        // then left out.
        Bitmap   logoData = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        StringBuilder textData = new StringBuilder();
        String	   cQuery;
        float      dSumSig = 0;
        String c1;
        int        iLin    = 0;
        String     cCond   = "";
        if (mPrinter == null) {
            return false;
        }
        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            if (logoData != null) {
                mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    Printer.COLOR_1,
                    Printer.MODE_MONO,
                    Printer.HALFTONE_DITHER,
                    Printer.PARAM_DEFAULT,
                    Printer.COMPRESS_AUTO);
            }
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            mPrinter.addFeedLine(1);
            piLinYaImp = 0;
            int iOKi=0;
                cQuery   = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D'ORDER BY fcImpTip, fiImpLin";
                Cursor	rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        int iCla = rdr1.getInt(1);
                        c1 = rdr1.getString(3);
                        boolean lImprime = false;
                        if (iCla == 8) {
                            lImprime = true;
                        }
                        if (rdr1.getString(0).trim().equals("C")) {
                            lImprime &= true;
                        } else {
                            lImprime &= false;
                        }
                        if (lImprime == true) {
                            cCond = rdr1.getString(2);
                        }
                        c1 = ISOESP(c1);
                        if (cCond.trim().equals("s")) {
                            textData.append(c1 + "\n");
                            c1 = MdShared.Repite("-", 40);
                            textData.append(c1 + "\n");
                        } else {
                            textData.append(c1 + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'N' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'O' OR TmpImp.fcImpTip = 'P' ORDER BY fcImpTip, fiImpLin";
                rdr1 = db.rawQuery(cQuery, null);
                iLin = 0;
                if (rdr1.moveToFirst()) {
                    do {
                        if (rdr1.getInt(1) <= piLinYaImp) {

                        } else {
                            c1 = rdr1.getString(3);
                            cCond = rdr1.getString(2);
                            if (cCond.trim().equals("d")) {
                                textData.append(c1 + "\n");
                            } else if (cCond.trim().equals("s")) {
                                textData.append(c1 + "\n");
                                c1 = MdShared.Repite("-", 40);
                                textData.append(c1 + "\n");
                            } else {
                                textData.append(c1 + "\n");
                            }
                            piLinYaImp++;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig += rdr1.getFloat(4);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'V' ORDER BY fcImpTip, fiImpLin";
                rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        c1 = rdr1.getString(3);
                        cCond = rdr1.getString(2);
                        if (cCond.trim().equals("d")) {
                            textData.append(c1 + "\n");
                        } else if (cCond.trim().equals("s")) {
                            textData.append(c1 + "\n");
                            c1 = MdShared.Repite("-", 40);
                            textData.append(c1 + "\n");
                        } else {
                            textData.append(c1 + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();

            // All rows go in a single addText call, after which the builder is emptied.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }
        return true;
    }
    /**
     * Connects to pcDirEpson and hands the buffer to sendData, which returns before the job ends;
     * the result comes back through onPtrReceive. If connecting fails, the buffer is cleared. If
     * sending fails, the buffer is cleared and a disconnect is tried, with its errors ignored.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }
        if (!connectPrinter()) {    // pcDirEpson contiene el bt dinamico
            mPrinter.clearCommandBuffer();
            return false;
        }
        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            try {
                mPrinter.disconnect();
                }
            catch (Exception ex) {
            }
            return false;
        }
        return true;
    }
    /**
     * Connects to the "BT:" plus address target that findBT recorded; any exception gives false.
     */
    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }
    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }
    /**
     * Runs on a worker thread started by onPtrReceive. It retries disconnect every
     * DISCONNECT_INTERVAL ms while the printer reports ERR_PROCESSING, and any other error ends
     * the loop. Either way it then clears the buffer and calls Salida, which finishes the
     * activity.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }
        while (true) {
            try {
                mPrinter.disconnect();
                break;
            }
            catch (final Exception e) {
                if (e instanceof Epos2Exception) {
                    //Note: If printer is processing such as printing and so on, the disconnect API returns ERR_PROCESSING.
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(DISCONNECT_INTERVAL);
                        }
                        catch (Exception ex) {
                        }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public synchronized void run() {
                            }
                        });
                        break;
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                    break;
                }
            }
        }
        mPrinter.clearCommandBuffer();
        Salida();
        return;
    }
}
