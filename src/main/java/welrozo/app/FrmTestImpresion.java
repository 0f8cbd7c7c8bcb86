/*
 * Runs a test print of a sales document on a paired Bluetooth printer. The document is built from
 * the agent's configured header texts, column layout and paper length, plus fixed literal values
 * for the article, quantities and totals. onCreate opens the database and loads the general and
 * agent records. The print button loads the layout parameters on the UI thread and then starts
 * Hilo, which finds and opens the printer and fills the temporary print table through gestorIMP
 * with rows typed C, D and F (header), L and M (body) and N to X (footer). When Hilo ends with no
 * error message it calls ImpresionBT, which starts the input listener where the raw socket is used
 * and launches the print task for oAgente.getImpresora(); each task reads the rows back in three
 * queries ordered by type and line number. Errors pass between the threads only through the shared
 * fields piERROR_CODE and pcERROR_MENS, which the later stages check before going on.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorSerie;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Series;

public class FrmTestImpresion extends Activity {
	/**
	 * Name fragments of the printers that are accepted. findBT takes the first paired device whose
	 * name contains any of them. The fragments "K419_6688" and "SW_" also decide which print task
	 * runs.
	 */
	private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220",
		"XXXXJ", "mobile printer", "Mobile Printer", "MOBILE PRINTER", "MOVILGES RV003141", 
		"PANBT260-V2", "PANBT260", "PANBT", "K419_6688", "SW_"};
	/**
	 * Bluetooth state found by findBT and opened by openBT; mmDevice is the matched paired device
	 * that openBT connects to.
	 */
	BluetoothAdapter mBluetoothAdapter; 
    BluetoothSocket mmSocket; 
    BluetoothDevice mmDevice; 
    /**
     * Streams of the RFCOMM socket opened by openBT. The pSUB, pDOBLE and pSALTA helpers, the
     * listener thread and the type 1 and 2 print tasks all write or read through them, and Salida
     * closes them.
     */
    OutputStream mmOutputStream; 
    InputStream mmInputStream; 
    Thread workerThread; 
    /**
     * Line buffer of the listener thread: 1024 bytes, filled from readBufferPosition and restarted
     * at position 0 after each newline.
     */
    byte[] readBuffer; 
    int readBufferPosition; 
    int counter; 
    /**
     * Read and written by the listener thread in its loop. It is set when the print has finished
     * and no input is waiting, or when a read fails. It is volatile so the loop sees a new value
     * on its next pass.
     */
    volatile boolean stopWorker;
    ImageButton imgBt;
    Button btnSalir;
    EditText etPapel, etImprimir;
    /**
     * Dravalor port that findBT connects for printer type 3. Each type 3 print task creates the
     * two printer objects again. Salida disconnects the port.
     */
    private BluetoothPort bluetoothPort;
    private ESCPOSPrinter escposPrinter;
    private CPCLPrinter cpclPrinter;
    private Thread hThread;
    private Dialog customDialog = null;
    /**
     * A pcFValorada value other than "0" fills the price, discount and amount columns. pcDos
     * selects which header text set is read and whether the address and VAT rows are written.
     */
    private String pcFValorada = "1";
    private String pcDos = "0";
    /**
     * Header texts for rows C 1 to C 5 and the footer text, loaded by CargaParamCAB or
     * CargaParamCAB2. A blank header text writes no row.
     */
    private String pcTXTCAB1 ="";
	private String pcTXTCAB2 ="";
	private String pcTXTCAB3 ="";
	private String pcTXTCAB4 ="";
	private String pcTXTCAB5 ="";
	private String pcTXTPIE1 ="";
	/**
	 * Column widths and options read from fixed positions of the agent's LIN string by
	 * CargaParamUSU. piXXPapel is the paper length in lines, copied from the agent record.
	 */
	private int piUSUCod, piUSUDes, piUSUAgru,
	piUSUPre, piUSUCan, piUSUTip, piUSUDto, piUSUImp, piUSULot, piXXPapel;
	private boolean plUSUSepCod, plUSUResum, plUSUSepDes, plUSUSepLog, plUSUSepCan, plUSUSepTip, plUSUSepPre,
		plUSUSepDto, plUSUSepLot, plUSUImpPress, plUSULotSub;
	/**
	 * Scratch cells shared by CargaParamLIN (column labels), CargaCUERPO1 (the cells of one row)
	 * and CargaPIE1. AceraWL clears all 50 to empty strings. Indexes 0 and 2 to 10 hold column
	 * contents; index 1 and indexes 11 to 16 hold the optional one-space separators after them.
	 */
	private String[] pcWL = new String[50];
	/**
	 * Column widths matching pcWL indexes 0 to 10, filled by CargaParamLIN and used to cut the
	 * header labels to their printed width.
	 */
	private int[] piWLIN = new int[50];
	private int piComaCan, piComaDto, piComaPre;
	private String pcWTITU = "";
	private boolean plSWFR = false;
	/**
	 * pcNomSerie is the document name printed in header row C 7. pcShLicencia is the licence code
	 * that switches licence-specific rows and column orders.
	 */
	private String pcNomSerie, pcShLicencia;
	private String pcTipoTRZ;
	private boolean plPropios;
	/**
	 * piDE is an optional numeric suffix for the customer code. piRetardoBT and piRetardoBTli are
	 * delays in milliseconds read from preferences; the second one is applied after each printed
	 * row when it is not zero.
	 */
	private int piDE, piRetardoBT, piRetardoBTli;
	private float pdTOTAL;
	private boolean plUSUDto;
	private int piUSUTipAgru, piTOTBultos;
	/**
	 * Error state shared by findBT, openBT, Hilo and the print tasks. A non-empty pcERROR_MENS
	 * stops the later steps and is shown by AvisoSale. The code only picks the context label shown
	 * with that message.
	 */
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	/**
	 * Number of body rows (L and M) to print on each page, filled by TestOcupa. ImprimiendoBT
	 * prints only the non-zero entries and treats a zero in the next entry as the last page.
	 */
	private int piLinporPag[] = new int[50];
	/**
	 * Page-layout counters from TestOcupa: the header, body and footer row counts, the reserved
	 * cut lines and the free line. piHuecoP is the body space on a page that carries the footer
	 * and piHuecoG the space on a page without it. piLinYaImp counts the body rows already printed
	 * across pages.
	 */
	private int piXXLin, piXXCab, piXXPie, piXXCorte, piXXLibre, piLinYaImp, piHuecoP, piHuecoG;
	/**
	 * progress is shown by every print task. progress2 covers the Hilo stage.
	 */
	private ProgressDialog progress;
	private ProgressDialog progress2;
	/**
	 * Set by findBT from the matched device name and read by ImpresionBT to choose the print task.
	 * They are volatile because findBT runs on Hilo's background thread.
	 */
	volatile boolean plDravalorGrande = false;
	volatile boolean plK419 = false;
	/**
	 * Set true by the type 1 and 2 print tasks after their last write. Once it is true and no
	 * input is waiting, the listener thread stops, flushes and dismisses the progress dialog.
	 */
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	/**
	 * plFind and plOpen are the results of findBT and openBT. plBT is set by the print button and
	 * cleared after Hilo finishes.
	 */
	private boolean plFind, plOpen, plBT, plPDF;
	private Handler handler = null;
	private General oGeneral;
	private Series oSerie;
	/**
	 * All gestores wrap the same activity database db, created in CargaGestores after AbrirBD.
	 */
	private GestorGeneral 					gestorGEN;
	private GestorAgente 					gestorAGE;
	private GestorTmpImp                    gestorIMP;
	private GestorSerie                     gestorSERIE;
	private Agente oAgente;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_testimpresion);
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);
		imgBt = (ImageButton) findViewById(R.id.imgBt);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		etPapel = (EditText) findViewById(R.id.editText1);
		etImprimir = (EditText) findViewById(R.id.editText2);
		imgBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Parameters load on the UI thread before Hilo starts, so the layout fields are
				// ready when the background task fills the print table.
				plBT = true;
					CargaParametros();
					new Hilo().execute();
				}
		});
		btnSalir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The order matters: the licence code is read first, the database must open before the
		// gestores are created, and the agent lookup needs oGeneral.getAge(). Each load therefore
		// runs only if the previous one succeeded.
		leeParametros();
		if (AbrirBD()) {
			CargaRetardoBT();
			CargaGestores();
			if (CargaGenerales()) {
				if (CargaAgente()) {
					// Shows the agent's lines per page. TestOcupa paginates with piXXPapel itself.
					etPapel.setText(String.valueOf(piXXPapel));
				}else{
		    		AvisoSale("Error al cargar el agente","","");
				}
			}else{
	    		AvisoSale("Error al cargar generales","","");
			}
		}else{
    		AvisoSale("No existe Base de Datos","","");
		}
	}

	/**
	 * Runs only when both find and open succeeded. Type 1 uses ImprimiendoBT_1 for the K419 device
	 * and the paginated ImprimiendoBT otherwise. Type 2 uses ImprimiendoBT2. Type 3 uses
	 * ImprimiendoBT3_1 for the SW_ device and ImprimiendoBT3 otherwise.
	 */
	private void ImpresionBT(){
		piERROR_CODE = 0;
		pcERROR_MENS = "";
		// plEmpieza is cleared before the listener starts, so a true value left by an earlier
		// print cannot stop the new listener on its first idle poll.
		plEmpieza = false;
		if (plFind && plOpen) {
			// Type 3 writes through the Dravalor classes rather than mmOutputStream, so no listener
			// is started for it.
			if (oAgente.getImpresora() != 3) {
				beginListenForData();
			}
			if (oAgente.getImpresora() == 1) {
				if (plK419){
					new ImprimiendoBT_1().execute();
				}else{
					new ImprimiendoBT().execute();
				}

			}else{
				if (oAgente.getImpresora() == 2) {
					new ImprimiendoBT2().execute();
				}else if (oAgente.getImpresora() == 3) {
					if (plDravalorGrande){
						new ImprimiendoBT3_1().execute();
					}else{
						new ImprimiendoBT3().execute();
					}
				}
			}
		}
	}

	/**
	 * Scans the paired devices for a known printer name and records the match in mmDevice. For
	 * type 3 it also connects bluetoothPort at once and starts a RequestHandler thread; other
	 * types connect later in openBT. Returns true only when a device matched. Otherwise it sets
	 * error code 1 (no adapter), 2 (no matching name), or 3 and 4 (exceptions); an empty paired
	 * list leaves both error fields untouched.
	 */
	private boolean findBT() {
		boolean lRes = false; 
		try {
			String cTipoBT = "";
			int iTiposIMP = pcTiposBT.length;
			// Each Retardo waits piRetardoBT milliseconds. The call inside the name loop runs once
			// per pattern tried, so with a 100 ms delay a paired device that matches nothing costs
			// 15 × 100 = 1.5 s.
			Retardo(piRetardoBT);
			if (oAgente.getImpresora() == 3){
				bluetoothPort = BluetoothPort.getInstance();
			}
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
			if (mBluetoothAdapter == null) { 
				piERROR_CODE = 1;
				pcERROR_MENS = "No bluetooth adapter available";
			} else {
				// Asks the user to turn Bluetooth on but does not wait for the answer. The scan
				// goes on at once with whatever bonded devices the adapter reports.
				if (!mBluetoothAdapter.isEnabled()) { 
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
					startActivityForResult(enableBluetooth, 0); 
				} 

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices(); 
				lRes = false;
				Retardo(piRetardoBT);
				if (pairedDevices.size() > 0) { 
					for (BluetoothDevice device : pairedDevices) { 
						// A device with no name cannot match, and skipping it keeps indexOf from
						// being called on null.
						if (device.getName() == null) {
							continue;
						}
						// After the first match lRes stays true, so later devices are passed over
						// without testing. Which device wins depends on the iteration order of the
						// bonded set.
						if (!lRes) {
							for (int i = 0; i < iTiposIMP; i++) {
								Retardo(piRetardoBT);
								cTipoBT = pcTiposBT[i];
								// This is a substring test, so "PANBT" also accepts a device named
								// "PANBT260". The order of the list only decides which pattern
								// fires first, not whether the device matches.
								if (device.getName().indexOf(cTipoBT) != -1) { 
									mmDevice = device;
									if (device.getName().indexOf("K419_6688") != -1){
										plK419 = true;
									}else{
										plK419 = false;
									}
									if (oAgente.getImpresora() == 3) {
										if (device.getName().indexOf("SW_") != -1){
											plDravalorGrande = true;
										}else{
											plDravalorGrande = false;
										}
										// For type 3 the connection to the matched device is made
										// here; openBT is not called for that type.
										bluetoothPort.connect(mmDevice);
									}
									lRes = true;
									break;
								}
							}
						}
					}
					if (!lRes) {
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}
					// The RequestHandler thread starts for type 3 whenever the paired list is
					// non-empty, even when no name matched.
					if (oAgente.getImpresora() == 3) {
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}
				}
			}
		} catch (NullPointerException e){
			piERROR_CODE = 3;
			pcERROR_MENS = "Buscando Dispositivo " +  e.getMessage(); 
		} catch (Exception e){
			piERROR_CODE = 4;
			pcERROR_MENS = "Buscando Dispositivo " +  e.getMessage();
		}
		return lRes;
	} 
	
	
	/**
	 * Opens an RFCOMM socket to mmDevice using the serial-port UUID and keeps its streams for the
	 * byte helpers, the listener and the type 1 and 2 print tasks. Returns true as soon as one
	 * connect succeeds.
	 */
	private boolean openBT(){
		boolean lRes = false;
		try {
			Retardo(piRetardoBT);
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID 
			// A failure to create the socket is ignored here and mmSocket keeps its previous
			// value. If that value is null, the isConnected call below throws and the method ends
			// with error code 5.
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid); 
			} catch (Exception e){
			}
			
			Retardo(piRetardoBT);
			if (mmSocket.isConnected()){ 
				mmSocket.close();
			} 
			try{
				mmSocket.connect(); 
		        mmOutputStream = mmSocket.getOutputStream(); 
		        mmInputStream = mmSocket.getInputStream(); 
				lRes = true;
			} catch (IOException e) {
				// After an IOException the connect is retried once with a freshly created socket.
				// If that also fails, the message carries the first exception's text and no code
				// is set here; Hilo then sets code 3 and its own message.
				try{
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid); 
					mmSocket.connect(); 
					mmOutputStream = mmSocket.getOutputStream(); 
					mmInputStream = mmSocket.getInputStream(); 
					lRes = true;
				} catch (Exception e1){
					lRes = false;
					pcERROR_MENS = "Abriendo Dispositivo " +  e.getMessage(); 
				}
			}
		}catch (NullPointerException e){
			piERROR_CODE = 5;
			lRes = false;
			pcERROR_MENS = "Abriendo Dispositivo " +  e.getMessage(); 
		} catch (Exception e){
			piERROR_CODE = 6;
			lRes = false;
			pcERROR_MENS = "Abriendo Dispositivo " +  e.getMessage(); 
		}
		return lRes;
	}
	
	/**
	 * These helpers write fixed control bytes straight to mmOutputStream, so openBT must have
	 * succeeded first. In ImprimiendoBT, pSUBRASI and pSUBRANO surround the rows marked "s", and
	 * pDOBLESI and pDOBLENO surround the rows marked "d".
	 */
	public void pSUBRASI() throws IOException{
		mmOutputStream.write(0x1B);  
		mmOutputStream.write(0x2D);  
		mmOutputStream.write(0x01);  
	} 
	public void pSUBRANO() throws IOException{
		mmOutputStream.write(0x1B);  
		mmOutputStream.write(0x2D);  
		mmOutputStream.write(0x00);  
	} 
	public void pDOBLESI() throws IOException{
		mmOutputStream.write(0x0E);  
	} 
	public void pDOBLENO() throws IOException{
		mmOutputStream.write(0x14);  
	} 
	/**
	 * The count goes out as a single byte, because OutputStream.write(int) keeps only the low 8
	 * bits. A count of 300 would be sent as 44.
	 */
	public void pSALTA(int iVeces) throws IOException{
		mmOutputStream.write(0x1B);  
		mmOutputStream.write(0x61);  
		mmOutputStream.write(iVeces);  
	}
	/**
	 * Fills the rest of a page after its last row. It sends iVeces - 1 as the count byte and then
	 * one blank 60-space line; with 8 lines remaining it sends 7 and the blank line. Nothing is
	 * written for a count of zero or less.
	 */
	public void pSALTAFINAL(int iVeces) throws IOException{
		if (iVeces > 0){
			mmOutputStream.write(0x1B);  
			mmOutputStream.write(0x61);  
			mmOutputStream.write(iVeces - 1);  
			String c1 = MdShared.Repite(" ", 60);
			c1 += "\n";
			mmOutputStream.write(c1.getBytes());	
		}
	}

	/**
	 * Starts a worker thread that polls mmInputStream and collects bytes up to each newline in
	 * readBuffer. Each complete line is handed to the handler as a Runnable with an empty body.
	 * The thread also ends the print: once plEmpieza is true and no input is waiting, it stops,
	 * flushes the output and dismisses the progress dialog of the type 1 and 2 tasks.
	 */
	void beginListenForData() { 
		try { 
			// Created on the UI thread, because ImpresionBT runs from Hilo.onPostExecute, so the
			// posted runnables run on the main looper.
			final Handler handler = new Handler(); 
			final byte delimiter = 10; //This is the ASCII code for a newline character 
			stopWorker = false; 
			readBufferPosition = 0; 
			readBuffer = new byte[1024]; 
			workerThread = new Thread(new Runnable(){ 
				public void run() { 
					// Polls with available() instead of blocking in read, so the loop can notice
					// plEmpieza and stop even when the printer sends nothing.
					while(!Thread.currentThread().isInterrupted() && !stopWorker) { 
						try {
							int bytesAvailable = mmInputStream.available();
							if(bytesAvailable > 0) { 
								byte[] packetBytes = new byte[bytesAvailable]; 
								mmInputStream.read(packetBytes); 
								for(int i=0; i<bytesAvailable; i++) { 
									byte b = packetBytes[i]; 
									if(b == delimiter) { 
										// Copies the bytes collected since the last newline and
										// restarts at position 0. The newline itself is never
										// stored.
										byte[] encodedBytes = new byte[readBufferPosition]; 
										System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length); 
										readBufferPosition = 0; 
										handler.post(new Runnable() { 
					                        public void run(){ 
					                        } 
					                    }); 
									} else { 
										readBuffer[readBufferPosition++] = b; 
									} 
								} 
							}else{
								// Before the print task sets plEmpieza, an idle stream just loops
								// again. After that, the first idle poll ends the thread.
								if( plEmpieza){
					            	stopWorker = true; 
					            	mmOutputStream.flush();	 
					            	progress.dismiss();
								}
							}
						} catch (IOException e) { 
			            	// A read error also ends the loop, but it does not dismiss the
			            	// progress dialog.
			            	stopWorker = true; 
			            } 
					} 
				} 
			}); 
			workerThread.start(); 
		} catch (NullPointerException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}

	} 
	/**
	 * Loads the layout parameters for the agent's printer type. Type 1 reads its header texts from
	 * TextosImp; types 2 and 3 read them from Textostic, cut to 48 columns. Both then parse the
	 * column layout and build the title line. Other printer types load nothing. An exception that
	 * reaches this level shows a blocking dialog through AvisoSale.
	 */
	private void CargaParametros(){
		try {
			if (oAgente.getImpresora() == 1){
				CargaParamCAB(); 
				CargaParamUSU(); 
				CargaParamLIN(); 
		        gestorIMP.Acera();	       
			}else if ((oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3)){
				CargaParamCAB2(); 
				CargaParamUSU(); 
				CargaParamLIN(); 
		        gestorIMP.Acera();	       
			}
		}catch (Exception e){
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}
	}
	/**
	 * Fills the print table for type 1 only, on Hilo's background thread. Header, body and footer
	 * rows are written in that order, each only after the previous step returned true. TestOcupa
	 * then paginates from the stored rows.
	 */
	private void CargaDatos(){
		try {
			if (oAgente.getImpresora() == 1){
				if (CargaCABE1()){
					if (CargaCUERPO1()){
						if (CargaPIE1()){
							TestOcupa();
						}else{
					          AvisoSale("Error cargando Pie", "", "");
				        }
					}else{
				          AvisoSale("Error cargando Cuerpo", "", "");
			        }
				}else{
				          AvisoSale("Error cargando Cabecera", "", "");
			       }
			}
		}catch (Exception e){
	          AvisoSale("Error cargando Datos", "", "");
		}
	}

	/**
	 * Writes the header rows for the 60-column type 1 layout. These are C 1 to C 5 from the
	 * configured texts, extra blank C 5 rows by licence, C 6 date, C 7 series and number, C 8
	 * customer banner, D 1 to D 5 customer block and F 8 column titles. The print query sorts by
	 * type and then line, so the C rows print first, then D, then the single F row. Returns false
	 * if any step throws.
	 */
	private boolean CargaCABE1(){
	    boolean lRes = true;
		try{
			// 1 Linea
			if (! this.pcTXTCAB1.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 1, "", this.pcTXTCAB1, "", "", "", "", "", "", "","", "", 0);
			}
			// 2 Linea
			if (! this.pcTXTCAB2.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 2, "", this.pcTXTCAB2, "", "", "", "", "", "", "","", "", 0);
			}
			// 3 Linea
			if (! this.pcTXTCAB3.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 3, "", this.pcTXTCAB3, "", "", "", "", "", "", "","", "", 0);
			}

			// 4 Linea
			if (! this.pcTXTCAB4.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 4, "", this.pcTXTCAB4, "", "", "", "", "", "", "","", "", 0);
			}
			
			// 5 Linea
			if (! this.pcTXTCAB5.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 5, "", this.pcTXTCAB5, "", "", "", "", "", "", "","", "", 0);
			}
			// Licence codes CML, CGM and BRR add one blank 60-space row, and CDM and ETT add
			// three. All are filed as C 5, so they print among the C 5 rows, before the C 6 date.
			if (this.pcShLicencia.trim().equals("CML") || this.pcShLicencia.trim().equals("CGM") ||
			    this.pcShLicencia.trim().equals("BRR")){
		        gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "","","",0);
			}
			if (this.pcShLicencia.trim().equals("CDM") || this.pcShLicencia.trim().equals("ETT")){
				gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "","", "", "", "","","",0);
				gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "","", "", "", "","","",0);
				gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "","", "", "", "","","",0);
			}
			// FECHA 
			String cDato = "Fecha :" + oGeneral.getFecWork() + " 00:00:00";
			cDato = MdShared.LPAD(cDato, 60);
		    gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "","", "", "", "","","",0);
			
			//Serie normal
			String cDato1 = pcNomSerie + " " +  "FV-01" + "-" + "1000001";
			cDato1 = MdShared.RPAD(cDato1, 60);
		    gestorIMP.GrabaTmp("C", 7, "s", this.Filtro(cDato1) , "", "", "","", "", "", "","","",0);

			String cDato2 = MdShared.Repite(" ", 23) + "C L I E N T E" + MdShared.Repite(" ", 17);
		    gestorIMP.GrabaTmp("C", 8, "s", cDato2 , "", "", "","", "", "", "","","",0);

			String cNomComImp;

			// plSWFR picks one of two customer-block layouts. With pcDos "0" the street, town and
			// province rows D 2 to D 4 are added; with "1" only the name row and the trade-name
			// row are written.
			if (!this.plSWFR){
				String cDato3 = this.Filtro("Nombre Fiscal");
				if (this.pcDos.trim().equals("1")){
					cDato3 = this.Filtro("Nombre Fiscal") + "(00000)";
				}
				
			    gestorIMP.GrabaTmp("D", 1, "", cDato3 , "", "", "","", "", "", "","","",0);
			    
				if (this.pcDos.trim().equals("0")) {
					String cDato4 = "CL "+ this.Filtro("Calle").trim() + ",1";
				    gestorIMP.GrabaTmp("D", 2, "", cDato4 , "", "", "","", "", "", "","","",0);	
				
					String cDato5 ="00000 " + this.Filtro("Poblacion") + "   Tlf:000000000";
				    gestorIMP.GrabaTmp("D", 3, "", cDato5 , "", "", "","", "", "", "","","",0);

					cDato5 ="     00000";
					// A non-zero piDE is added as a three-digit suffix; 7 gives "00000/007" in the
					// Cod: field.
					if (this.piDE != 0){
					   cDato5 +=  "/" + String.format(Locale.getDefault(), "%03d", this.piDE);
					}
					cDato5 =this.Filtro("Provincia") + " Cod:" + cDato5.trim() + "  CIF:00000000A";
				    gestorIMP.GrabaTmp("D", 4, "", cDato5 , "", "", "","", "", "", "","","",0);
			    }
				
				// The trade name is padded with RPAD to 40 after 20 leading spaces and is also
				// marked "s".
				cNomComImp = MdShared.RPAD(this.Filtro("Nombre Comercial" ),40);
				cDato = MdShared.Repite(" ", 20) + cNomComImp;
			    gestorIMP.GrabaTmp("D", 5, "s", cDato , "", "", "","", "", "", "","","",0);
			} else {
				String cDato4 = this.Filtro("Nombre Fiscal");
				if (this.pcDos.trim().equals("1")){
					cDato4 = "NombreFiscal(Nueva Alta)";
				}
				if (this.pcShLicencia.trim().equals("GRE")) {
					cDato4 = "VENTAS CONTADO";
				}
			    gestorIMP.GrabaTmp("D", 1, "", cDato4 , "", "", "","", "", "", "","","",0);
			    
				if (this.pcDos.trim().equals("0")) {
					cDato4 = "CL Calle";
					cDato4 +=  "1";
					if (cDato4.length() > 60){
						cDato4 = cDato4.substring(0,60);
					}
				    gestorIMP.GrabaTmp("D", 2, "", cDato4 , "", "", "","", "", "", "","","",0);	
					
					cDato4 ="00000 Poblacion";
					if (cDato4.length() > 60){
						cDato4 = cDato4.substring(0,60);
					}

				    gestorIMP.GrabaTmp("D", 3, "", cDato4 , "", "", "","", "", "", "","","",0);

					cDato4 = this.Filtro("Provincia");
					if (!this.pcShLicencia.trim().equals("GRE")) {
						cDato4 += "  CIF:00000000A";
					}
				    gestorIMP.GrabaTmp("D", 4, "", cDato4 , "", "", "","", "", "", "","","",0);
			    }

				cNomComImp = MdShared.RPAD(this.Filtro("Nombre comercial" ),40);
				cDato = MdShared.Repite(" ", 20) + cNomComImp;
			    gestorIMP.GrabaTmp("D", 5, "s", cDato , "", "", "","", "", "", "","","",0);
			}
			// The title line built by CargaParamLIN is cut or padded to 60 columns before it is
			// stored as row F 8. A 65-character title keeps its first 60 characters.
			if (this.pcWTITU.length() > 60){
				this.pcWTITU = this.pcWTITU.substring(0,60);
			}else{
				this.pcWTITU = MdShared.RPAD(this.pcWTITU, 60);
			}			
		    gestorIMP.GrabaTmp("F", 8, "s", this.pcWTITU , "", "", "","","", "", "","","",0);
		    
		}catch (Exception e){
			lRes = false;
		}
		return lRes;

	}

	/**
	 * Builds the same header rows as CargaCABE1 for a 48-column layout. Each text is cut to at
	 * most 48 characters before RPAD to 48. Row F 8 holds fixed column titles instead of pcWTITU.
	 */
	private boolean CargaCABE2(){
    	boolean lRes = true;
		try{
			// 1 Linea
			if (! this.pcTXTCAB1.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 1, "", this.pcTXTCAB1, "", "", "", "", "", "", "","", "", 0);
			}
			// 2 Linea
			if (! this.pcTXTCAB2.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 2, "", this.pcTXTCAB2, "", "", "", "", "", "", "","", "", 0);
			}
			// 3 Linea
			if (! this.pcTXTCAB3.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 3, "", this.pcTXTCAB3, "", "", "", "", "", "", "","", "", 0);
			}

			// 4 Linea
			if (! this.pcTXTCAB4.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 4, "", this.pcTXTCAB4, "", "", "", "", "", "", "","", "", 0);
			}
			
			// 5 Linea
			if (! this.pcTXTCAB5.trim().equals("")){
		        gestorIMP.GrabaTmp("C", 5, "", this.pcTXTCAB5, "", "", "", "", "", "", "","", "", 0);
			}
			// FECHA 
			String cDato2 = "Fecha :" + oGeneral.getFecWork() + " 00:00:00 ";
			cDato2 = MdShared.LPAD(cDato2, 48);
		    gestorIMP.GrabaTmp("C", 6, "s", cDato2, "", "", "","", "", "", "","","",0);			
						
			//Serie normal
			String cDato3 = " "+ pcNomSerie + " " +  "FV-01" + "-" + "1000001";
			// Text is cut before it is padded, so a 52-character series line loses its last 4
			// characters rather than overflowing the 48 columns.
			if (cDato3.length() > 48){
				cDato3 = cDato3.substring(0,48);
			}		
			cDato3 = MdShared.RPAD(cDato3, 48);
		    gestorIMP.GrabaTmp("C", 7, "s", this.Filtro(cDato3) , "", "", "","", "", "", "","","",0);

			String cDato4 = MdShared.Repite(" ", 12) + "C L I E N T E" + MdShared.Repite(" ", 23);
		    gestorIMP.GrabaTmp("C", 8, "s", cDato4 , "", "", "","", "", "", "","","",0);

			String cNomComImp;

			if (!this.plSWFR){
				String cDato6 = " " + this.Filtro("Nombre Fiscal");
				if (this.pcDos.trim().equals("1")){
					cDato6 = " " + this.Filtro("Nombre Fiscal") + "(00000)";
				}
				if (cDato6.length() > 48){
					cDato6 = cDato6.substring(0,48);
				}
				cDato6 = MdShared.RPAD(cDato6 , 48);
			    gestorIMP.GrabaTmp("D", 1, "", cDato6 , "", "", "","", "", "", "","","",0);

				if (this.pcDos.trim().equals("0")) {
					String cDato7 = " CL " + this.Filtro("calle").trim() + ",0";
					if (cDato7.length() > 48){
						cDato7 = cDato7.substring(0,48);
					}
				    cDato7 = MdShared.RPAD(cDato7 , 48);
				    gestorIMP.GrabaTmp("D", 2, "", cDato7 , "", "", "","", "", "", "","","",0);	
					
					String cDato5 = " 00000 " + this.Filtro("Poblacion") + "   Tlf:000000000";
					if (cDato5.length() > 48){
						cDato5 = cDato5.substring(0,48);
					}
					cDato5 = MdShared.RPAD(cDato5 , 48);
				    gestorIMP.GrabaTmp("D", 3, "", cDato5 , "", "", "","", "", "", "","","",0);

					cDato5 = "     00000";
					if (cDato5.length() > 48){
						cDato5 = cDato5.substring(0,48);
					}
					cDato5 = MdShared.RPAD(cDato5, 48);
					if (this.piDE != 0){
					   cDato5 +=  "/" + String.format(Locale.getDefault(), "%03d", this.piDE);
					}
					cDato5 =" " + this.Filtro("provinc") + " Cod:" + cDato5.trim() + "  CIF:00000000A";
					if (cDato5.length() > 48){
						cDato5 = cDato5.substring(0,48);
					}
					cDato5 = MdShared.RPAD(cDato5 , 48);
				    gestorIMP.GrabaTmp("D", 4, "", cDato5 , "", "", "","", "", "", "","","",0);
				}

				cNomComImp = MdShared.RPAD(this.Filtro("Nombre comercial" ),48);
				String cDato5 = MdShared.Repite(" ", 20) + cNomComImp;
				if (cDato5.length() > 48){
					cDato5 = cDato5.substring(0,48);
				}
				cDato5 = MdShared.RPAD(cDato5 , 48);
			    gestorIMP.GrabaTmp("D", 5, "s", cDato5 , "", "", "","", "", "", "","","",0);
			} else {
				String cDato6 = this.Filtro("Nombre Fiscal");
				if (this.pcShLicencia.trim().equals("GRE")) {
					cDato6 = "VENTAS CONTADO";
				}
				if (cDato6.length() > 48){
					cDato6 = cDato6.substring(0,48);
				}
				cDato6 = MdShared.RPAD(" " + cDato6 , 48);
			    gestorIMP.GrabaTmp("D", 1, "", cDato6 , "", "", "","", "", "", "","","",0);
			    
				if (this.pcDos.trim().equals("0")) {
					String cDato7 = "CL Callle";
					cDato7 +=  ",1";
					if (cDato7.length() > 48){
						cDato7 = cDato7.substring(0,48);
					}
				    cDato7 = MdShared.RPAD(" " + cDato7 , 48);
				    gestorIMP.GrabaTmp("D", 2, "", cDato7 , "", "", "","", "", "", "","","",0);	
					
					String cDato8 = "poblacion ";
					if (cDato8.length() > 48){
						cDato8 = cDato8.substring(0,48);
					}
					cDato8 = MdShared.RPAD(" " + cDato8 , 48);

				    gestorIMP.GrabaTmp("D", 3, "", cDato8 , "", "", "","", "", "", "","","",0);

					cDato8 = " " + this.Filtro("Provincia");
					if (!this.pcShLicencia.trim().equals("GRE")) {
						cDato8 += "  CIF:00000000A";
					}
				    gestorIMP.GrabaTmp("D", 4, "", cDato8 , "", "", "","", "", "", "","","",0);
			    }
				
				cNomComImp = MdShared.RPAD(this.Filtro("Nombre comercial" ),40);
				String cDato7 = MdShared.Repite(" ", 20) + cNomComImp;
				if (cDato7.length() > 48){
					cDato7 = cDato7.substring(0,48);
				}

				cDato7 = MdShared.RPAD(cDato7 , 48);
			    gestorIMP.GrabaTmp("D", 5, "s", cDato7 , "", "", "","", "", "", "","","",0);
			}
			
			// Column titles for the 48-column body. Widths 24, 5, 6, 6 and 7 add up to 48 and
			// match the first five cells of CargaCUERPO2.
			String cDato7 = "ARTICULO";
			String cDato8 = "Ag";
			String cDato9 = "CANT";
			String cDato0 = "PRECI";
			String cDato1 = "IMP.";
			cDato7 = MdShared.RPAD(" " + cDato7 , 24);
			cDato8 = MdShared.RPAD(  cDato8 , 5);
			cDato9 = MdShared.RPAD(  cDato9 , 6);
			cDato0 = MdShared.RPAD(  cDato0 , 6);
			cDato1 = MdShared.RPAD(  cDato1 , 7);			
			cDato7 = cDato7 + cDato8 + cDato9 + cDato0 + cDato1;
			if (cDato7.length() > 48){
				cDato7 = cDato7.substring(0,48);
			}else{
				cDato7 = MdShared.RPAD(cDato7,48);	
			}
		    gestorIMP.GrabaTmp("F", 8, "s", cDato7 , "", "", "","","", "", "","","",0);
		}catch (Exception e){
			lRes = false;
		}
		return lRes;

	}

	/**
	 * Writes as many identical body rows as etImprimir asks for in the 60-column layout, then one
	 * M summary row. Each row is built cell by cell in pcWL using the widths and separators from
	 * CargaParamUSU. Cells are joined in the same order CargaParamLIN used for the title line, so
	 * the rows line up under the F 8 header.
	 */
	private boolean CargaCUERPO1(){
		int		piLin;
		float 	dImpor = 0;
		int		iInd = 0;
		String  cLote;
		float   dImpPV = 0, dImpTR = 0, dTotalCantidad = 0;

		boolean lRes = true;
		// An entry of "0" is replaced by 1, so at least one row is written. A non-numeric entry
		// makes parseInt throw, and CargaDatos catches the exception.
		if	(this.etImprimir.getText().toString().trim() == null || this.etImprimir.getText().toString().trim().equals("0")){
        	this.etImprimir.setText("1");
        }
        piLin = Integer.parseInt(this.etImprimir.getText().toString().trim());

		try {
			AceraWL();
			String ccenAgru = "000";
			
			for (int i = 0; i < piLin; i++) {
				// The cells are cleared for every row, so a cell left out by the flags below stays
				// empty instead of keeping the previous row's text.
				AceraWL();

				// The code cell is piUSUCod columns wide, or four more when plUSUImpPress is set,
				// matching piWLIN[0] in CargaParamLIN.
				if (!plUSUImpPress){
					pcWL[0] = MdShared.RPAD(ccenAgru.trim(), this.piUSUCod); 
					pcWL[0] = pcWL[0].substring(0,this.piUSUCod);
				}else{
					pcWL[0] = MdShared.RPAD(ccenAgru + "/" + String.format(Locale.getDefault(), "%03d", "00"), this.piUSUCod + 4);
					pcWL[0] = pcWL[0].substring(0,this.piUSUCod + 4);
				}
				if (this.plUSUSepCod) {
					pcWL[1] = " ";
				}
				// The description is padded to 50 and cut to piUSUDes, so piUSUDes must not exceed
				// 50 or substring throws.
				if (this.plUSUResum){
					pcWL[2] = MdShared.RPAD(this.Filtro("Articulo"), 50); 
					pcWL[2] = pcWL[2].substring(0,this.piUSUDes);						
				} else{
					if (oAgente.getNomArt().trim().equals("2")){
						pcWL[2] = MdShared.RPAD(this.Filtro("Articulo"), 50); 
						pcWL[2] = pcWL[2].substring(0,this.piUSUDes);						
					} else{
						pcWL[2] = MdShared.RPAD("Articulo", 50); 
						pcWL[2] = pcWL[2].substring(0,this.piUSUDes);						
					}
				}
				if (this.plUSUSepDes) {
					pcWL[11] = " ";
				}	
				pcWL[3] = String.format(Locale.getDefault(), "%3.0f", 1.0);
				pcWL[3] = this.fFormataImp(1.0f,this.piUSUAgru, 0); 
				if (this.piUSUTipAgru == 2){
					pcWL[3] = String.format(Locale.getDefault(), "%3.0f", 1.0);
					pcWL[3] = this.fFormataImp(1.0f,this.piUSUAgru, 0); 
				}
				if (this.piUSUTipAgru == 3){
					pcWL[3] = String.format(Locale.getDefault(), "%3.0f", 1.0);
					pcWL[3] = this.fFormataImp(1.0f,this.piUSUAgru, 0); 
				}
				// The cell is padded to 5 and cut to piUSUAgru + 1. That is the width of the label
				// cut in the title line for the same column.
				pcWL[3] = MdShared.RPAD(pcWL[3], 5);
				pcWL[3] = pcWL[3].substring(0,this.piUSUAgru + 1);
				if (this.plUSUSepLog) {
					pcWL[12] = " ";
				}	
				// Character 8 of the agent's IMP string turns on package counting. Each row adds
				// Agrupacion(1, 1, 1, 1) = 1 to the field piTOTBultos, which the M row reports.
				if (oAgente.getIMP().substring(7, 8).equals("1")){
					float unResto = 1;
					piTOTBultos += Agrupacion(unResto, 1, 1, 1);
				}
				// The quantity uses the general record's count of decimals for quantities, and the
				// title label for this column is cut to the same width.
				pcWL[4] = this.fFormataImp(1.0f,this.piUSUCan, this.oGeneral.getDeciCan());
				dTotalCantidad += 1; 

				pcWL[5] = " ";
				if (this.plUSUSepTip) {
					pcWL[6] = " ";
				}	
				
				// Price, discount and amount cells are filled only for a valued document
				// (pcFValorada other than "0"). Otherwise they stay empty from AceraWL.
				if (!this.pcFValorada.trim().equals("0")){
					pcWL[7] = this.fFormataPre(1.0f,this.piUSUPre, this.oGeneral.getDeciPre());
				}

				if (!this.pcFValorada.trim().equals("0")){
					if (this.plUSUSepPre) {
						pcWL[14] = " ";
					}	
	
					if (plUSUDto){
						pcWL[8] = this.fFormataImp(1.0f,this.piUSUDto, this.oGeneral.getDeciDto()) + "%";
					}
	
					if (this.plUSUSepDto) {
						pcWL[15] = " ";
					}	
	
					
					// The amount is 1 less a 1 % discount: 1 - 0.01 = 0.99, rounded to 2 decimals.
					// The same value is stored as fdImpo, which the paginated print adds into its
					// running total.
					dImpor = 1.0f;
					dImpor -= (1.0f * (1.0f/100.0f)); 
	
					dImpor = MdShared.Redondea(dImpor, 2);
					pcWL[9] = this.fFormataImp(dImpor,this.piUSUImp, 2);
					if (this.plUSUSepLot) {
						pcWL[16] = " ";
					}	
				}
				// L rows are stored only when the lot column has a width. With piUSULot 0 the body
				// holds only the M row.
				if (piUSULot != 0){
					cLote = "000";
					String cCat = 	pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
					pcWL[10] = MdShared.LPAD(cLote.trim(), this.piUSULot);
					pcWL[10] = pcWL[10].substring(0,this.piUSULot);
					iInd +=1;
					// Licences GRE and SDM put the lot cell right after the description; the
					// others put it at the end. This matches the two title orders in
					// CargaParamLIN.
					if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")){
						cCat += pcWL[10];
						cCat += pcWL[16];
						cCat += pcWL[3];
						cCat += pcWL[12];
						cCat += pcWL[4];
						cCat += pcWL[13];
						cCat += pcWL[5];
						cCat += pcWL[6];
						cCat +=	pcWL[7] + pcWL[14];
						cCat +=	pcWL[8] + pcWL[15];
						cCat += pcWL[9];
					}else{
						cCat += pcWL[3];
						cCat += pcWL[12];
						cCat += pcWL[4];
						cCat += pcWL[13];
						cCat += pcWL[5];
						cCat += pcWL[6];
						cCat +=	pcWL[7] + pcWL[14];
						cCat +=	pcWL[8] + pcWL[15];
						cCat += pcWL[9];
						cCat += pcWL[16];
						cCat += pcWL[10];
					}					
					// The separate cells are stored next to the joined text. The last argument
					// goes to fdImpo.
					gestorIMP.GrabaTmp("L", iInd, "", cCat, pcWL[0], pcWL[2],
							pcWL[4], pcWL[7], pcWL[8], pcWL[9], pcWL[10], "", "", dImpor);
				}					
			}
			dImpPV += 1;
			dImpTR += 1;
			String cDato = "";
			// Both totals are 1 here, so the summary row is written. It takes the line number
			// after the last L row, which keeps body numbering continuous for the piLinYaImp check
			// in ImprimiendoBT.
			if (dImpTR != 0 || dImpPV != 0 || (oAgente.getIMP().substring(7, 8).trim().equals("1") && piTOTBultos != 0)){
				if (dImpTR != 0){
					cDato = "T.R " + String.format(Locale.getDefault(), "%.2f", dImpTR);
				}
				if (dImpPV != 0){
					cDato += "P.V " + String.format(Locale.getDefault(), "%.2f", dImpPV);
				}
				if (oAgente.getIMP().substring(7, 8).trim().equals("1") && piTOTBultos != 0){
					cDato += "(Bultos " + String.format(Locale.getDefault(), "%d", piTOTBultos) + "  Unidades " + 
							this.fFormataImp(dTotalCantidad, this.piUSUCan, this.oGeneral.getDeciCan()) + ")";
				}
				iInd +=1;
				gestorIMP.GrabaTmp("M", iInd, "", cDato, "", "", "","", "", "", "","","",0);
			}

		}catch (Exception e){
			lRes = false;
		}
		return lRes;
	}	
	
	/**
	 * 48-column version of the body. It uses fixed cell widths 24, 5, 6, 6 and 7 plus a 5-wide lot
	 * cell, joins them and cuts the result to 48, so the lot cell falls past the last column. It
	 * ends with the M summary row, also cut to 48.
	 */
	private boolean CargaCUERPO2(){
		int		piLin;
		float 	dImpor = 0;
		int		iInd = 0;
		String  cLote;
		float   dImpPV = 0, dImpTR = 0, dTotalCantidad = 0;

		boolean lRes = true;
		try {
			piLin = Integer.parseInt(etImprimir.getText().toString());

			for (int i = 0; i < piLin; i++) {
				AceraWL();
				
				String cArticulo, cAgrupa, cCantidad, cPrecioF, cImpor;
				
				if (oAgente.getNomArt().trim().equals("2")){
					cArticulo = MdShared.RPAD(this.Filtro("Articulo"),23);
					cArticulo = cArticulo.substring(0,23);
					cArticulo = MdShared.RPAD(cArticulo, 24); 
				} else{
					cArticulo = MdShared.RPAD("Articulo",23);
					cArticulo = cArticulo.substring(0,23);
					cArticulo = MdShared.RPAD(cArticulo, 24); 
				}
				
				cAgrupa = String.format(Locale.getDefault(), "%3.0f", 1.00);
				cAgrupa = this.fFormataImp(1.0f,3, 0);
				if (cAgrupa.length() > 4){
					cAgrupa = cAgrupa.substring(0,4);
				}
				cAgrupa = MdShared.RPAD(cAgrupa, 5);

				if (oAgente.getIMP().substring(7, 8).equals("1")){
					float unResto = 1;
					piTOTBultos += Agrupacion(unResto, 1, 1, 1);
				}
				cCantidad = this.fFormataImp(1.00f,2, 0);
						dTotalCantidad += 1; 
				if (cCantidad.length() > 4){
					cCantidad = cCantidad.substring(0,4);
				}
				cCantidad = MdShared.RPAD(cCantidad, 5);

				cPrecioF = "";
				
				if (!this.pcFValorada.trim().equals("0")){
					cPrecioF = this.fFormataPre(1.00f,2, this.oGeneral.getDeciPre());
					if (cPrecioF.length() > 5){
						cPrecioF = cPrecioF.substring(0,5);
					}					
					cPrecioF = MdShared.RPAD(cPrecioF, 6);
				}
	
				cImpor = "";
				
				if (!this.pcFValorada.trim().equals("0")){
					dImpor = 1.0f;
	
				    // The amount is 1 - 1 = 0 after rounding, so the amount cell shows zero.
				    dImpor = MdShared.Redondea(dImpor - 1.0f, 2);
				    cImpor = this.fFormataImp(dImpor,3, 2);
				    if (cImpor.length() > 7){
					    cImpor = cImpor.substring(0,7);
					}
				    cImpor = MdShared.LPAD(cImpor, 7);
				}
		 
				// The lot is padded with LPAD to 5 and cut to 5, so it always takes exactly five
				// characters before the row is cut.
				cLote = "0000";
				cLote = MdShared.LPAD(cLote.trim(), 5);
				cLote = cLote.substring(0, 5);
				cArticulo = MdShared.RPAD(cArticulo, 24);
				cAgrupa = MdShared.RPAD(cAgrupa, 5);
				cCantidad = MdShared.RPAD(cCantidad, 6);
				cPrecioF = MdShared.RPAD(cPrecioF, 6);
				cImpor = MdShared.RPAD(cImpor, 7);
				String cCat = cArticulo;
				iInd +=1;
				cCat += cAgrupa;
				cCat += cCantidad;
				cCat += cPrecioF;
				cCat += cImpor;
				cCat += cLote;
				if (cCat.length() > 48){
					cCat = cCat.substring(0,48);
				}
				cCat = MdShared.RPAD(cCat, 48);
				gestorIMP.GrabaTmp("L", iInd, "", cCat, "", cArticulo,
							cCantidad, cPrecioF, " ", cImpor, cLote, "", "", dImpor);
			}					
			dImpPV += 1;
			dImpTR += 1;
			String cDato = "";
			if (dImpTR != 0 || dImpPV != 0 || (oAgente.getIMP().substring(7, 8).trim().equals("1") && piTOTBultos != 0)){
				if (dImpTR != 0){
					cDato = "T.R " + String.format(Locale.getDefault(), "%.2f", dImpTR);
				}
				if (dImpPV != 0){
					cDato += "P.V " + String.format(Locale.getDefault(), "%.2f", dImpPV);
				}
				if (oAgente.getIMP().substring(7, 8).trim().equals("1") && piTOTBultos != 0){
					cDato += "(Bultos " + String.format(Locale.getDefault(), "%d", 1) + "  Unidades " + 
							this.fFormataImp(dTotalCantidad, this.piUSUCan, this.oGeneral.getDeciCan()) + ")";
				}
				iInd +=1;
				if (cDato.length() > 48){
					cDato = cDato.substring(0,48);
				}
				cDato = MdShared.RPAD(cDato, 48);
				gestorIMP.GrabaTmp("M", iInd, "", cDato, "", "", "","","", "", "","","",0);
			}
		}catch (Exception e){
			lRes = false;
		}
		return lRes;
	}
	
	/**
	 * Writes the footer rows. When pcDos is "0" it writes P (VAT column titles), Q (values), R
	 * (one base line) and, for exempt sales, S. Every document then gets T totals, U signature
	 * titles and two blank V rows. The footer query sorts by type letter, which fixes this printed
	 * order.
	 */
	private boolean CargaPIE1(){
		int 	iNumBases = 0;
		int	iInd = 0;
		String cIISub = "";
		String cIIDto = "";
		String cIIBas = "";
		String cIIIVA = "";
		String cIICUI = "";
		String cIIREQ = "";
		String cIICUR = "";
		String cFinIVA;
		String cDato = "";
		String cPagado = "";
		boolean lFinIva;
		boolean lExto = false;
		String cDato1 = "";
		boolean lFinYaImp = false;
		float dIVSubEX = 0, dIVDtoEX = 0, dIVBasEX = 0; 

		boolean lRes = true;
	
		// The two increments leave iInd at 2, so the titles are stored as P 2.
		iInd++;
		try{
			// cFinIVA is the literal "/", so lFinIva is true and the base line below is built.
			cFinIVA = "/";
			if (cFinIVA.trim().equals("/")) {
				lFinIva = true;
			} else {
				lFinIva = false;
			}	
			if (pcDos.trim().equals("0")) {
				cDato = " Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ";				
				iInd += 1; 
		        gestorIMP.GrabaTmp("P", iInd, "s", cDato, "", "", "","", "", "", "","","",0);
				
				// The values row is cut to 60 columns like every row in the 60-column layout.
				pcWL[0] = "    1.0      1.0      1.0    1.0       1.0     1.0     1.0  ";
				int iMaxLargo = pcWL[0].length();
				if (iMaxLargo > 60){
					pcWL[0] = pcWL[0].substring(0,60);
				}
		        gestorIMP.GrabaTmp("Q", 7, "", pcWL[0], cIISub, cIIDto, cIIBas, 
		        		cIIIVA, cIICUI, cIIREQ, cIICUR,"", "", 0);
				if (lFinIva && !lFinYaImp){
					cIISub = MdShared.Repite(" ", 9);
					cIIDto = MdShared.Repite(" ", 8);
					cIIBas = this.fFormataImp(1.0f, 5, 2); 
					cIIIVA = this.fFormataAImp(1.0f, 2, 2); 
					cIICUI = this.fFormataImp(1.0f, 5, 2); 
					cIIREQ = this.fFormataAImp(1.0f, 2, 2); 
					cIICUR = this.fFormataImp(1.0f, 5, 2);
					
					// Base, VAT and surcharge columns are joined with single spaces. Subtotal and
					// discount are left blank, 9 and 8 spaces wide, to keep the columns under
					// their titles.
					pcWL[0]= cIISub + " " + cIIDto + " " + cIIBas + " " + cIIIVA + " " + cIICUI + " " + cIIREQ + " " + cIICUR;
					if (pcWL[0].length() > 60){
						pcWL[0] = pcWL[0].substring(0,60);
					}
					iNumBases++;
					// At most 4 base rows are stored, or 3 when an exempt row follows. Only one
					// base is built here, so iNumBases is 1 and the row is R 1.
					if (!lExto){
						if (iNumBases < 5){
					        gestorIMP.GrabaTmp("R", iNumBases, "", pcWL[0], "", "", "","","", "", "","","",0);
						}
					} else {
						if (iNumBases < 4){
					        gestorIMP.GrabaTmp("R", iNumBases, "", pcWL[0], "", "", "","","", "", "","","",0);
						}
					}
				}
				// lExto stays false here, so no S row is written and the limit of four bases
				// applies.
				if (lExto){
					pcWL[0] = this.fFormataImp(dIVSubEX, 6, 2) + " " + this.fFormataImp(dIVDtoEX, 4, this.oGeneral.getDeciDto()) + " " +
							this.fFormataImp(dIVBasEX, 5, 2) + "  Exto.";
			        gestorIMP.GrabaTmp("S", 0, "", pcWL[0], "", "", "","","","", "","","",0);
				}
			}
			
			cDato = "   TOTAL          PAGADO";
			cPagado = this.fFormataImp(MdShared.Redondea(100.0f, 2), 7, 2);
		    // The T 0 title row is marked "d" and prints between pDOBLESI and pDOBLENO in
		    // ImprimiendoBT.
		    gestorIMP.GrabaTmp("T", 0, "d", cDato, "", "", "", "","", "", "","","",0);

			// The totals row is cut to 30 columns because it is also marked "d".
			cDato1 = " " + this.fFormataImp(100.0f, 7, 2) + MdShared.Repite(" ", 5) + "100.0" + MdShared.Repite(" ", 4);
			if (cDato1.length() > 30){
				cDato1 = cDato1.substring(0,30);
			}
		    gestorIMP.GrabaTmp("T", 1, "d", cDato1, this.fFormataImp(this.pdTOTAL, 7, 2) , cPagado, "","","","", "","","",0);

		    String cDato2 = MdShared.Repite(" ", 9) + "Conforme Cliente" + MdShared.Repite(" ", 9) +
		    		"Conforme Vendedor" + MdShared.Repite(" ", 9);
		    gestorIMP.GrabaTmp("U", 0, "s", cDato2, "", "", "","","","", "","","",0);

		    String cDato3 = MdShared.Repite(" ", 60);
		    gestorIMP.GrabaTmp("V", 0, "", cDato3 , "", "", "","","", "", "","","",0);
		    
		    String cDato4 = MdShared.Repite(" ", 60);
		    gestorIMP.GrabaTmp("V", 0, "", cDato4 , "", "", "","","", "", "","","",0);

		}catch (Exception e){
			lRes = false;
		}
		return lRes;
	}

	/**
	 * Reads the type 1 header texts for the agent and pcDos. If several rows match, the last one
	 * read wins. The 2nd to 7th selected columns give the five header lines and the footer text.
	 */
	private void CargaParamCAB(){
		// Values are joined into the SQL text. The agent number is formatted with three digits, so
		// 5 becomes 005.
		String cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + 
		String.format(Locale.getDefault(), "%03d",  oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '" 
		+ this.pcDos + "'";
		Cursor rdr = db.rawQuery(cQuery, null);
		if (rdr.moveToFirst()){
			do{
		        this.pcTXTCAB1 = rdr.getString(2);
		        this.pcTXTCAB2 = rdr.getString(3);
		        this.pcTXTCAB3 = rdr.getString(4);
		        this.pcTXTCAB4 = rdr.getString(5);
		        this.pcTXTCAB5 = rdr.getString(6);
		        this.pcTXTPIE1 = rdr.getString(7);
			}while(rdr.moveToNext());
		}
		rdr.close();
	}
	
	/**
	 * Reads the header texts for types 2 and 3 from Textostic with fiTic_ind = 1, taking the 3rd
	 * to 7th columns. Each is trimmed, cut to 48 and padded to 48, so the C rows match the
	 * 48-column width.
	 */
	private void CargaParamCAB2(){
		String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + 
		                          oGeneral.getAge() + " AND Textostic.fcTicDos = '" + 
		                          this.pcDos + "' AND Textostic.fiTic_ind = 1 ";
		Cursor rdr = db.rawQuery(cQuery, null);
		if (rdr.moveToFirst()){
			do{
				this.pcTXTCAB1 = rdr.getString(3).trim();
				this.pcTXTCAB2 = rdr.getString(4).trim();
				this.pcTXTCAB3 = rdr.getString(5).trim();
				this.pcTXTCAB4 = rdr.getString(6).trim();
				this.pcTXTCAB5 = rdr.getString(7).trim();
				if (pcTXTCAB1.length() > 48){
					pcTXTCAB1 = pcTXTCAB1.substring(0,48);
				}
				if (pcTXTCAB2.length() > 48){
					pcTXTCAB2 = pcTXTCAB2.substring(0,48);
				}
				if (pcTXTCAB3.length() > 48){
					pcTXTCAB3 = pcTXTCAB3.substring(0,48);
				}
				if (pcTXTCAB4.length() > 48){
					pcTXTCAB4 = pcTXTCAB4.substring(0,48);
				}
				if (pcTXTCAB5.length() > 48){
					pcTXTCAB5 = pcTXTCAB5.substring(0,48);
				}
				pcTXTCAB1 = MdShared.RPAD(this.pcTXTCAB1, 48);
				int pcTXTCAB1Largo = pcTXTCAB1.length();
		        this.pcTXTCAB2 = MdShared.RPAD(this.pcTXTCAB2, 48);
		        this.pcTXTCAB3 = MdShared.RPAD(this.pcTXTCAB3, 48);
		        this.pcTXTCAB4 = MdShared.RPAD(this.pcTXTCAB4, 48);
		        this.pcTXTCAB5 = MdShared.RPAD(this.pcTXTCAB5, 48);
			}while(rdr.moveToNext());
		}
		rdr.close();
	}
    
	/**
	 * Parses the agent's LIN string by fixed positions. It reads two-digit widths for code and
	 * description, one-digit widths for quantity, type, price, discount, amount, lot and grouping,
	 * and "1" flags for separators, summary, extra code digits and lot subtotal. The string needs
	 * at least 24 characters. A shorter one throws at the first missing position, the Toast shows
	 * the error and fields read before it keep their values.
	 */
	private void CargaParamUSU(){
		try{		
			
			// StringToInteger turns a blank or non-numeric field into 0, so an unset width gives
			// an empty column.
			this.piUSUCod = this.StringToInteger(oAgente.getLIN().substring(0,2));
			if (oAgente.getLIN().substring(2,3).equals("1")){
				// Flags are only ever set true here, never back to false, so a later load that
				// reads "0" keeps an earlier true.
				this.plUSUSepCod = true;
			}
			this.piUSUDes = this.StringToInteger(oAgente.getLIN().substring(3,5));
			if (oAgente.getLIN().substring(5,6).equals("1")){
				this.plUSUResum = true;
			}
			this.piUSUCan = this.StringToInteger(oAgente.getLIN().substring(6,7));
			this.piUSUTip= this.StringToInteger(oAgente.getLIN().substring(7,8));
			if (oAgente.getLIN().substring(8,9).equals("1")){
				this.plUSUSepTip = true;
			}
			this.piUSUPre = this.StringToInteger(oAgente.getLIN().substring(9,10));
			this.piUSUDto = this.StringToInteger(oAgente.getLIN().substring(10,11));
			// The discount flag is reversed: "0" at index 11 turns the discount column on.
			if (oAgente.getLIN().substring(11,12).equals("0")){
				this.plUSUDto = true;
			}
			
			this.piUSUImp = this.StringToInteger(oAgente.getLIN().substring(12,13));
			this.piUSULot = this.StringToInteger(oAgente.getLIN().substring(13,14));
			this.piUSUAgru =  this.StringToInteger(oAgente.getLIN().substring(14,15));
			if (oAgente.getLIN().substring(15,16).equals("1")){
				this.plUSUSepDes = true;
			}
			if (oAgente.getLIN().substring(16,17).equals("1")){
				this.plUSUSepLog = true;
			}
			if (oAgente.getLIN().substring(17,18).equals("1")){
				this.plUSUSepCan = true;
			}
			if (oAgente.getLIN().substring(18,19).equals("1")){
				this.plUSUSepPre = true;
			}
			if (oAgente.getLIN().substring(19,20).equals("1")){
				this.plUSUSepDto = true;
			}
			if (oAgente.getLIN().substring(20,21).equals("1")){
				this.plUSUSepLot = true;
			}
			if (oAgente.getLIN().substring(21,22).equals("1")){
				this.plUSUImpPress = true;
			}
			
			this.piUSUTipAgru = this.StringToInteger(oAgente.getLIN().substring(22,23));
			if (oAgente.getLIN().substring(23,24).equals("1")){
				this.plUSULotSub = true;
			}
		}catch (Exception e){
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();    							
		}
	}

	/**
	 * Fills pcWL with header labels followed by spaces and piWLIN with the column widths. It then
	 * builds pcWTITU by cutting each label to the printed width of its column, and finally loads
	 * the series name for the header. It must run after CargaParamUSU, whose widths it reads.
	 */
	private void CargaParamLIN(){		
		try{
			this.pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
			this.pcWL[1] = " ";
			this.pcWL[2] = MdShared.Repite(" ", 50);
			this.pcWL[11] = "";
			this.pcWL[3] = "Ag.  ";
			// The grouping label depends on piUSUTipAgru: 3 gives "U.C", 1 gives "U.S", anything
			// else keeps "Ag.".
			if (piUSUTipAgru == 3){
				this.pcWL[3] = "U.C  ";
			}
			if (piUSUTipAgru == 1){
				this.pcWL[3] = "U.S  ";
			}
			this.pcWL[12] = "";
			this.pcWL[4] = " CANTIDAD" + MdShared.Repite(" ", 50);
			this.pcWL[13] = "";
			this.pcWL[5] =  "  ";
			this.pcWL[6] = " ";
			if (this.pcFValorada.trim().equals("1")){
				this.pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
				this.pcWL[14] = "";
				this.pcWL[8] =   "  DTO" + MdShared.Repite(" ", 50);
				this.pcWL[15] = "";
				this.pcWL[9] =  "  IMP. " + MdShared.Repite(" ", 50);
			}else{
				this.pcWL[7] = "      " + MdShared.Repite(" ", 50);
				this.pcWL[14] = "";
				this.pcWL[8] =   "     " + MdShared.Repite(" ", 50);
				this.pcWL[15] = "";
				this.pcWL[9] =  "       " + MdShared.Repite(" ", 50);
			}
			this.pcWL[16] = "";
			if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")){
				this.pcWL[10] =  "LT. " + MdShared.Repite(" ", 50);
			}else{
				this.pcWL[10] =  "LOTE" + MdShared.Repite(" ", 50);
			}
			// Licence PJL renames the grouping and quantity labels, and GRE renames the quantity
			// label; the widths stay the same.
			if (pcShLicencia.trim().equals("PJL")){
				this.pcWL[3] = "Und  ";
				this.pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);
			}
			if (pcShLicencia.trim().equals("GRE")){
				this.pcWL[4] = " CANTID. " + MdShared.Repite(" ", 50);
			}
			this.piWLIN[0] = this.piUSUCod;
			if (this.plUSUImpPress){
				this.piWLIN[0] = this.piUSUCod + 4;
			}

			if (this.plUSUSepCod) {
				this.piWLIN[1] = 1;
			}

			this.piWLIN[2] = this.piUSUDes;
			this.piWLIN[3] = this.piUSUAgru;
			this.piWLIN[4] = this.piUSUCan;
			this.piWLIN[5] = this.piUSUTip;
			if (this.plUSUSepTip) {
				this.piWLIN[6] = 1;
			}
			this.piWLIN[7] = this.piUSUPre;
			this.piWLIN[8] = this.piUSUDto;
			this.piWLIN[9] = this.piUSUImp;
			this.piWLIN[10] = this.piUSULot;

			if (this.plUSUSepDes) {
				pcWL[11] = " ";
			}	
			if (this.plUSUSepLog) {
				pcWL[12] = " ";
			}	
			if (this.plUSUSepCan) {
				pcWL[13] = " ";
			}	
			if (this.plUSUSepPre) {
				pcWL[14] = " ";
			}	
			if (this.plUSUSepDto) {
				pcWL[15] = " ";
			}	
			if (this.plUSUSepLot) {
				pcWL[16] = " ";
			}	
			// Each piComa value counts the decimal comma: 1 when that field has decimals,
			// otherwise 0.
			this.piComaCan = 0;
			this.piComaDto = 0;
			this.piComaPre = 0;
			if (this.oGeneral.getDeciCan() != 0){
				this.piComaCan = 1;
			} 
			if (this.oGeneral.getDeciDto() != 0){
				this.piComaDto = 1;
			} 			
			if (this.oGeneral.getDeciPre() != 0){
				this.piComaPre = 1;
			} 			
			// Licences GRE and SDM place the lot label after the description and always count one
			// comma. The others put the lot last and count the comma through the piComa values.
			if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")){
				this.pcWTITU = this.pcWL[0].substring(0,this.piWLIN[0] + this.piWLIN[1]  + this.piWLIN[2]);
				this.pcWTITU += this.pcWL[11];	
				this.pcWTITU += this.pcWL[10].substring(0,this.piWLIN[10]);
				this.pcWTITU += this.pcWL[16];

				this.pcWTITU += this.pcWL[3].substring(0,this.piWLIN[3]+1);
				this.pcWTITU += this.pcWL[12];	
				this.pcWTITU += this.pcWL[4].substring(0,this.piWLIN[4]+1 + this.oGeneral.getDeciCan() + 1);
				this.pcWTITU += this.pcWL[13];	
				this.pcWTITU += this.pcWL[5].substring(0,this.piWLIN[5]);
				this.pcWTITU += this.pcWL[6];
				this.pcWTITU +=	this.pcWL[7].substring(0,this.piWLIN[7]+1 + this.oGeneral.getDeciPre()) + this.pcWL[14];
				if (this.plUSUDto){
					this.pcWTITU +=	this.pcWL[8].substring(0,this.piWLIN[8]+1 + this.oGeneral.getDeciDto()+1) + this.pcWL[15];
				}
				this.pcWTITU += this.pcWL[9].substring(0,this.piWLIN[9]+1 + 2 + 1);
			}else{
				this.pcWTITU = this.pcWL[0].substring(0,this.piWLIN[0] + this.piWLIN[1]  + this.piWLIN[2]);
				this.pcWTITU += this.pcWL[11];	
				this.pcWTITU += this.pcWL[3].substring(0,this.piWLIN[3] + 1);
				this.pcWTITU += this.pcWL[12];	
				// Each cut counts digits, comma, decimals and one sign column. For a quantity
				// width of 4 with 2 decimals, " CANTIDAD" is cut to 4 + 1 + 2 + 1 = 8 characters,
				// giving " CANTIDA".
				this.pcWTITU += this.pcWL[4].substring(0,this.piWLIN[4] + this.piComaCan + this.oGeneral.getDeciCan() + 1);
				this.pcWTITU += this.pcWL[13];	
				this.pcWTITU += this.pcWL[5].substring(0,this.piWLIN[5]);
				this.pcWTITU += this.pcWL[6];
				this.pcWTITU +=	this.pcWL[7].substring(0,this.piWLIN[7] + this.piComaPre + this.oGeneral.getDeciPre()) + this.pcWL[14];
				if (this.plUSUDto){
					this.pcWTITU +=	this.pcWL[8].substring(0,this.piWLIN[8] + this.piComaDto + this.oGeneral.getDeciDto() + 1) + this.pcWL[15];
				}
				this.pcWTITU += this.pcWL[9].substring(0,this.piWLIN[9] + 1 + 2 + 1);
				this.pcWTITU += this.pcWL[16];
				this.pcWTITU += this.pcWL[10].substring(0,this.piWLIN[10]);
			}
			// Series "FV" of the agent's centre gives the document name, using getNom2 when pcDos
			// is "1". Without a series the name is "Factura VENTA".
			oSerie = this.gestorSERIE.LeeSerie(oAgente.getCentro(), "FV");
			if (oSerie != null){
				if (pcDos.trim().equals("1")){
					this.pcNomSerie = oSerie.getNom2();
				}else{
					this.pcNomSerie = oSerie.getNom();
				}
			}else{
				this.pcNomSerie = "Factura VENTA";
			}
			
		}catch (Exception e){
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();    							

		}

	}

	/**
	 * Every gestor wraps the same open database, so AbrirBD must run first.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorSERIE = new GestorSerie(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }
	
    /**
     * Opens the writable database once for the activity; Salida closes it.
     */
    public boolean AbrirBD() {
    	 try{
    	    myBDAdapter = new GestorBD(this);
    		db = myBDAdapter.getWritableDatabase();
    		return true;
    	}catch (Exception e) {
    		Toast.makeText(this, e.getMessage() ,Toast.LENGTH_LONG).show();
    		return false;
    	}
    }

    /**
     * Returns false when no general record is read, and onCreate then shows a blocking dialog.
     */
    private boolean CargaGenerales(){
    	boolean lRes = true;
    	try{
       	   this.oGeneral = gestorGEN.leeGeneral();
       	   if (this.oGeneral == null){
       		   lRes = false;
       	   }
        }catch (Exception e){
      	  Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
      	lRes = false;
        }
        return lRes;
      }
    
    private boolean CargaAgente(){
    	boolean lRes = true;
    	try{
       	   // The agent is looked up by the number in the general record. Its paper length goes to
       	   // piXXPapel, which TestOcupa and the paginated print use.
       	   this.oAgente = gestorAGE.leeAgente(this.oGeneral.getAge());
       	   if (this.oAgente != null){
       		   this.piXXPapel = this.oAgente.getLinImp();
       		   
       	   }else{
       		   lRes = false;
       	   }
        }catch (Exception e){
      	  Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
      	lRes = false;
        }
        return lRes;
      }
    /**
     * Both delays come from the "parametros" preferences and default to 0, which makes each
     * Retardo call a zero-length sleep.
     */
    public void CargaRetardoBT()
    {
    	SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	piRetardoBT = prefe.getInt("retardobt", 0);
    	piRetardoBTli = prefe.getInt("retardobtli", 0);
    }

	/**
	 * Shows a non-cancelable dialog with one button, which dismisses it and calls Salida to close
	 * the connection and database and finish the activity. After show, Looper.loop() runs a nested
	 * message loop, so the call returns only when a RuntimeException leaves that loop. The empty
	 * catch turns that exception into a normal return.
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2){
		this.customDialog = new Dialog(FrmTestImpresion.this,
				R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog
				.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
		    	Salida();

			}
		});
		customDialog.show();
		try{
			Looper.loop();
		} catch (RuntimeException re){
		}
	}
	/**
	 * Counts the stored rows by type and splits the body rows into pages in piLinporPag. Example:
	 * paper 60, 15 header rows, 10 footer rows, cut 6, and 50 body rows plus 1 free line. A footer
	 * page has 60 − 15 − 10 − 6 = 29 body lines, too few for 51. A page without footer holds 60 −
	 * 15 − 6 − 3 = 36, so 51 / 36 gives one full page and a remainder of 15. That fits in 29, so
	 * piLinporPag becomes 36, 15.
	 */
	private void TestOcupa(){
		int x;	
	    int ill = 0;
		try{
			String cTip;
	    	// All stored rows are read only to be counted by their type letter.
	    	String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";							
	    	Cursor rdr1 = db.rawQuery(cQuery, null);
	    	if (rdr1.moveToFirst()){
	    		do{
	    			cTip = rdr1.getString(0);
	    			if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) {
	    				piXXCab += 1;
	    			}
	    			if (cTip.trim().equals("L") || cTip.trim().equals("M")) {
	    				piXXLin += 1; 
	    			}
	    			if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") || cTip.trim().equals("R") ||
	    					cTip.trim().equals("S") || cTip.trim().equals("T") || cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X")){
	    				piXXPie = piXXPie + 1; 
	    			}
	    		} while(rdr1.moveToNext());
	    	}
	    	rdr1.close();
	    	// Six lines are kept for the cut, and one free line is added to the body when the
	    	// document is valued.
	    	this.piXXCorte = 6;
	    	if (this.pcFValorada.trim().equals("0")) {
	    		this.piXXLibre = 0;
	    	} else {
	    		this.piXXLibre = 1;
	    	}
	    	piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;
	    	// A single page is used only when the footer page's space is strictly larger than the
	    	// body rows.
	    	if (piXXPapel - piXXCab - piXXPie - piXXCorte > piXXLin + piXXLibre){
	    		piLinporPag[0] =  piXXLin + piXXLibre;
	    	} else {
	    		piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
	    		int iPagG = (piXXLin + piXXLibre) / piHuecoG; 
	    		// This branch is for bodies shorter than one full page, or equal to the full-page
	    		// space or one more. The split is one footer page's worth and then the rest: with
	    		// the numbers above, 36 rows give 29 then 7, and 29 rows give 29 then 0, which is
	    		// a single page.
	    		if (iPagG >= 1 && piXXLin + piXXLibre != piHuecoG && piXXLin + piXXLibre != piHuecoG + 1){
	    			for (x = 0; x < iPagG; x++){
	    				piLinporPag[x] = piHuecoG;
	    				ill++;
	    			}	    				
	    			int iUltimaPag = (piXXLin + piXXLibre) % piHuecoG; 
	    			
	    			// A remainder larger than the footer page's space is split again. With the
	    			// numbers above, 71 rows give 36, then 29 and 6.
	    			if (iUltimaPag > piHuecoP){
	    			   piLinporPag[ill] = piHuecoP; 
	    			   piLinporPag[ill + 1] = iUltimaPag - piHuecoP; 
	    			}else{
	    			   piLinporPag[ill] = iUltimaPag; 
	    			} 
	
	    		} else {
	    			piLinporPag[0] = piHuecoP;
	    			piLinporPag[1] = (piXXLin + piXXLibre) - piHuecoP;
	    		}
	    	}
		}catch (Exception e){
		}
	}

    /**
     * Returns 0 for blank or non-numeric text. After the comma is replaced, "1,5" is still not an
     * integer for parseInt, so it also gives 0.
     */
    private int StringToInteger(String cValor){
    	int iRes;
    	try{
        	iRes = Integer.parseInt(cValor.trim().replace(",", "."));
    	}catch (NumberFormatException e){
    		iRes = 0;
    	}
    	return iRes;
    }

   /**
    * Reads the licence code that switches licence-specific rows and column orders. It is empty
    * when nothing has been stored.
    */
   public void leeParametros()
   {
	   SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
       pcShLicencia = prefe.getString("licencia", "");
   }
   
   /**
    * Releases the printer connection in order: the Dravalor port, the flushed and closed output
    * stream, the input stream and the socket. Any exception is shown in a Toast. The database and
    * its helper are then closed outside that try, and the activity finishes.
    */
   private void Salida(){
	   try{
		   if (bluetoothPort != null){
				bluetoothPort.disconnect();
		   }
		   if (mmOutputStream != null){
		       mmOutputStream.flush(); 
		       mmOutputStream.close(); 
		   }
		   if (mmInputStream != null){
		       mmInputStream.close(); 
		   }
		   if (mmSocket != null){
		       mmSocket.close(); 
		   }
		} catch (Exception e) { 
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 		} 
		if (db != null)
			db.close();
		myBDAdapter.close();
		finish();

   }
   
   /**
    * Makes text plain for the printer in two passes. First, characters with codes 165 and 209
    * become "N". Then acute and grave vowels become plain vowels and an apostrophe becomes a
    * period, so "ÁÑO's" becomes "ANO.s". Single letters are compared after trim, so a space never
    * matches and is copied unchanged.
    */
   private String Filtro(String cDato){
	   String cRes = "", s;
	   for (int i = 0; i < cDato.length(); i++) {
		   int c = (int) cDato.charAt (i);
		   if (c == 165   || c == 209   ){
			   cRes = cRes + "N";
		   }else{
			   cRes = cRes + cDato.substring(i, i + 1);
		   }
	   }
	   s = cRes;
	   String cLetra, cNuevaLetra;
	   cRes = "";
	   for (int i = 0; i < s.length(); i++) {
		   cNuevaLetra = "";
		   cLetra = s.substring(i, i +1);
		   if (cLetra.trim().equals("á") || cLetra.trim().equals("à")){ 
			   cNuevaLetra = "a";
		   }
		   if (cLetra.trim().equals("é") || cLetra.trim().equals("è")){
			   cNuevaLetra = "e";
		   }
		   if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")){
			   cNuevaLetra = "i";
		   }
		   if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")){
			   cNuevaLetra = "o";
		   }
		   if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")){
			   cNuevaLetra = "u";
		   }
		   if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")){
			   cNuevaLetra = "A";
		   }
		   if (cLetra.trim().equals("É") || cLetra.trim().equals("È")){
			   cNuevaLetra = "E";
		   }
		   if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")){
			   cNuevaLetra = "I";
		   }
		   if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")){
			   cNuevaLetra = "O";
		   }
		   if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")){
			   cNuevaLetra = "U";
		   }
		   if (cLetra.trim().equals("'")){
			   cNuevaLetra = ".";
		   }
		   if (!cNuevaLetra.trim().equals("")) {
			   cRes = cRes + cNuevaLetra;
		   } else {
			   cRes = cRes + s.substring(i, i +1);
		   }
	   }
	   return cRes;
   }

   /**
    * Formats an amount for a fixed-width column: the integer part padded with LPAD to iDigEntero,
    * a comma with iDigDecimal digits, then a trailing "-" for negatives or a space otherwise.
    * Negative values are made positive first, so only the sign column shows the sign.
    */
   private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal){
	   int iEntero;
	   float dEntero, dDecimal;
	   String cEntero, cDecimal, cDecimal1, cResul;
	   boolean lNeg = false;

	   if (dValor < 0){
		   lNeg = true;
		   dValor = 0 - dValor;
	   }
	   iEntero = dValor.intValue();
	   cEntero = MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7);
	   cEntero = cEntero.substring(0, iDigEntero).trim(); 
	   cEntero = MdShared.LPAD(cEntero, iDigEntero);
  
	   dEntero = iEntero;
	   dDecimal = dValor - dEntero;
	   // The default locale may print a comma or a point, but either is one character after the
	   // leading 0, so substring(2) starts at the first decimal digit. The digits are cut, not
	   // rounded: a fraction of 0.257 gives "25700" and then "25" for two decimals.
	   cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
	   cDecimal1 = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5);
	   cDecimal = cDecimal1.substring(0,iDigDecimal);
	   
	   // With no decimals the comma is left out, so the result is the integer part plus the sign
	   // column.
	   if (iDigDecimal == 0){
		   cResul = cEntero;
	   }else{
		   cResul = cEntero + "," + cDecimal;
	   }
	   if (lNeg){
		   cResul += "-";
	   } else {
		   cResul += " ";
	   }
	   return cResul;
   }

   /**
    * Works like fFormataImp but has no sign column. The result is cut from the right to iDigEntero
    * + 1 + iDigDecimal characters, or to iDigEntero when there are no decimals.
    */
   private String fFormataPre(Float dValor, int iDigEntero, int iDigDecimal){
	   int iEntero;
	   float dEntero, dDecimal;
	   String cEntero, cDecimal, cDecimal1, cResul;

	   iEntero = dValor.intValue();
	   cEntero = MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7);
	   cEntero = cEntero.substring(0, iDigEntero).trim(); 
	   cEntero = MdShared.LPAD(cEntero, iDigEntero);
  
	   dEntero = iEntero;
	   dDecimal = dValor - dEntero;
	   cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
	   cDecimal1 = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5);
	   cDecimal = cDecimal1.substring(0,iDigDecimal);
	   
	   if (iDigDecimal == 0){
		   cResul = cEntero;
		   cResul = cResul.substring((cResul.length() - iDigEntero),cResul.length());
	   }else{
		   cResul = cEntero + "," + cDecimal;
		   cResul = cResul.substring(cResul.length() - (iDigEntero + 1 + iDigDecimal),cResul.length());
	   }
	   return cResul;
   }

   /**
    * Returns how many whole packages a quantity makes, rounded to the nearest. One package is
    * dMulti × iUndCom × iUndLo units. With 12 per package, 30 units give 30 / 12 = 2.5, which
    * rounds to 3, and 25 units give 2. Fewer than 12 units, or a package size of 0, give 0, and
    * negative quantities give the negative count.
    */
   private int Agrupacion(float dCan, float dMulti, 
		   												float iUndCom, float iUndLo){
		int iRes = 0;
		float dResto;
		float dBultos, dUnaLog;
		boolean lNeg = false;

		dUnaLog = dMulti * iUndCom * iUndLo;
		if (dCan < 0){
			lNeg = true;
			dCan = 0 - dCan;
		}
		if (dCan >= dUnaLog && dUnaLog != 0){
			dBultos = dCan / dUnaLog;
			iRes =  Math.round(dBultos);
		}		
		dResto = dCan - (iRes * dUnaLog);
		if (lNeg){
			iRes = 0 - iRes;
		}
		
		return iRes;
	}

	/**
	 * Clears every cell of pcWL to an empty string, so concatenating unset cells adds nothing.
	 */
	private void AceraWL(){
		for (int x = 0; x < 50; x++) {
			pcWL[x] = "";
		}

	}

   /**
    * Variant used for percentage columns. For a negative value the minus sign follows the decimals
    * directly; a positive value gets no trailing column, so it is one character narrower than
    * fFormataImp.
    */
   private String fFormataAImp(Float dValor, int iDigEntero, int iDigDecimal){
	   int iEntero;
	   float dEntero, dDecimal;
	   String cEntero, cDecimal, cDecimal1, cResul;
	   boolean lNeg = false;

	   if (dValor < 0){
		   lNeg = true;
		   dValor = 0 - dValor;
	   }
	   
	   iEntero = dValor.intValue();
	   cEntero = MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7);
	   cEntero = cEntero.substring(0, iDigEntero).trim(); 
	   cEntero = MdShared.LPAD(cEntero, iDigEntero);
  
	   dEntero = iEntero;
	   dDecimal = dValor - dEntero;
	   cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
	   cDecimal1 = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5);
	   cDecimal = cDecimal1.substring(0,iDigDecimal);
	   
	   if (lNeg){
		   cDecimal = cDecimal.trim() + "-"; 
	   }
	   if (iDigDecimal == 0){
		   cResul = cEntero;
	   }else{
		   cResul = cEntero + "," + cDecimal;
	   }
	   return cResul;
   }
   
   
	/**
	 * Sleeps on the calling thread and ignores any exception, so an interrupt or a negative value
	 * just ends the wait. It runs on the UI thread too, for example in onPostExecute.
	 */
	public void Retardo(int milisegundos)
	{
	  try{
		  Thread.sleep(milisegundos);
		  }catch(Exception e)
	     {
		  }
	}
	/**
	 * Encodes the text as ISO-8859-1, where characters it cannot map become '?'. It turns the
	 * bytes for Ñ and ñ into N and n, then builds a String from the bytes with the platform's
	 * default charset.
	 */
	private String ISOESP(String cVar) throws UnsupportedEncodingException
	{
		String cRes;
		byte[] btVar = cVar.getBytes("ISO-8859-1");
		byte ehe = (byte) 110;
		byte eHe = (byte) 78;
		//Ñ=209
		//ñ=241
		for(int x=0; x<btVar.length; x++){
			if (btVar[x] == (byte) 209){
				btVar[x] = eHe;
			}
			if (btVar[x] == (byte) 241){
				btVar[x] = ehe;
			}
		}
		cRes = new String(btVar);
		return cRes;
	}

	/**
	 * Shows the shared dialog layout with either one accept button or yes and no buttons. In
	 * yes/no mode a Handler is created whose callback throws. Pressing "No" sends it a message,
	 * the exception leaves the nested Looper.loop() below and the call returns. "Yes", and accept
	 * when lSalida is set, call Salida. With lParada false the call returns right after show.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {
		if (lYesNo){
			handler = new Handler(new Handler.Callback(){  
				public boolean handleMessage(Message msg) {  
					throw new RuntimeException();  
				} 
			} ); 
		}
	
	
		this.customDialog = new Dialog(FrmTestImpresion.this,
				R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		lybtAcep.setVisibility(View.VISIBLE);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		if (!lYesNo) {
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);

		} else {
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);
		}
		btNo.setBackgroundResource(R.drawable.degradado_rojo);
		btSi.setBackgroundResource(R.drawable.degradado_rojo);
		btAceptar.setBackgroundResource(R.drawable.degradado_rojo);
		LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_rojo);
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handler is set only in yes/no mode, which is the only mode that shows this
				// button.
				handler.sendMessage(handler.obtainMessage());  
				customDialog.dismiss();
			}
		});
		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
		    	Salida();
			}
		});
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if (lSalida){
			    	Salida();
				}
			}
		});
		customDialog.show();
		if (lParada){
			try {  
				Looper.loop();  
			} catch(RuntimeException re) { 
			}
		}
	}

	/**
	 * Background stage started by the print button. It finds the printer, opens the RFCOMM socket
	 * (type 3 was already connected by findBT), then fills the print table through CargaDatos. The
	 * progress2 dialog covers this stage and is dismissed in onPostExecute.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer> {
		
		@Override
        protected void onPreExecute() {
			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();

		  super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... params) {

			if (plBT){
				// A failed find or open replaces any message from findBT or openBT with this
				// task's own code, 4 or 3, and its own text.
				plFind = findBT();
				if (plFind){
					if (oAgente.getImpresora() != 3){
						plOpen = openBT();
					}else{
						plOpen = true;
					}
					if(plOpen){
						CargaDatos();
					}else{
						piERROR_CODE = 3;
						pcERROR_MENS = "No se ha podido establecer conexion"; 
					}
				}else{
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo"; 
				}
			}

			return null;
		}

		
		@Override
		protected void onPostExecute(Integer bytes) {
			String cMensa1 = "";			
				progress2.dismiss();
	    		Retardo(piRetardoBT);
	            String cMensa = pcERROR_MENS;
	            // Codes only pick the context label. The decision rests on pcERROR_MENS, so a code
	            // with no message still goes on to print.
	            switch (piERROR_CODE) {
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
	            if (!cMensa.trim().equals("")){
	        		AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
	            }else{			             
	           		// Starts the print task from the UI thread. plBT and plPDF are cleared so the
	           		// next button press sets them again.
	           		if (plBT){
		           		ImpresionBT();
	            	}
		            plPDF = false;
		            plBT = false;
		        }
		}
		
	}
	
	/**
	 * Paginated print for type 1. For each non-zero entry of piLinporPag it prints all header rows
	 * again, with C 8 carrying "Pag:NN", then the next body rows, then either a "Suma y Sigue"
	 * running total or blank feeds. The last page also gets the footer, and each page is filled to
	 * the paper length with pSALTAFINAL.
	 */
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

		  super.onPreExecute();
		}
		
		@Override

		protected Integer doInBackground(String... params){
			int iOKi = 0;
			String cMensa;
			int iLin, iCla, x;
			// Opens its own database helper and connection on this background thread instead of
			// using the activity's db.
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase(); 
			float dSumSig = 0;
			int iPag = 0;
			iLin = 0;
			try{
				if (pcERROR_MENS.trim().equals("")){
					Retardo(piRetardoBT);
					piLinYaImp = 0;
					for (x = 0; x < 50; x++){
						// iOKi counts the lines sent on the current page, starting from zero for
						// each page, and decides how much paper is left to fill.
						if (piLinporPag[x] != 0){
							iPag += 1;
							cMensa = "";
							iOKi = 0;
					  		String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";							
					    	Cursor rdr = dbT.rawQuery(cQuery, null);
					    	if(rdr.moveToFirst()){
					    		do{
					    			iCla = rdr.getInt(1);
						    		cMensa = rdr.getString(3);
					    			// Only header row C 8 carries the page number, so the second
					    			// page shows "Pag:02".
					    			if (iCla == 8 &  rdr.getString(0).trim().equals("C")){
					    				cMensa = cMensa + "Pag:" + String.format(Locale.getDefault(), "%02d", iPag);
					    			}
						    		cMensa += "\n";
						    		String Condicion = rdr.getString(2);
						    		// Header rows marked "d" print between the pDOBLE sequences,
						    		// and rows marked "s" between the pSUBRA sequences. Header
						    		// rows other than "d" pass through ISOESP first.
						    		if(Condicion.trim().equals("d")){
						    	       pDOBLESI();
						    		   mmOutputStream.write(cMensa.getBytes());
						    		   pDOBLENO();
						    		}else if(Condicion.trim().equals("s")){
						    		   pSUBRASI();
							    	   cMensa = ISOESP(cMensa);
						    		   mmOutputStream.write(cMensa.getBytes());
						    	       pSUBRANO();
						    		}else{
								   	   cMensa = ISOESP(cMensa);
						    		   mmOutputStream.write(cMensa.getBytes());
						    		}
								    iOKi += 1;
									if (piRetardoBTli != 0){
										Retardo(piRetardoBTli);
									}
				                } while(rdr.moveToNext());
					    	}
					    	rdr.close();
				    		String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";							
					    	iLin = 0;
					    	Cursor rdr1 = dbT.rawQuery(cQuery1, null);
					    	if(rdr1.moveToFirst()){
					    		do{
							    	// Body rows are numbered from 1 in order, so comparing
							    	// fiImpLin with the count already printed skips the rows of
							    	// earlier pages. The loop stops after piLinporPag[x] new rows.
							    	if (rdr1.getInt(1) > piLinYaImp){
							    		cMensa = rdr1.getString(3);
							    		cMensa += "\n";
							    		String Condicion = rdr1.getString(2);
							    		if(Condicion.trim().equals("d")){
							    	       pDOBLESI();
							    		   mmOutputStream.write(cMensa.getBytes());
							    		   pDOBLENO();
							    		}else if(Condicion.trim().equals("s")){
							    		   pSUBRASI();
							    		   mmOutputStream.write(cMensa.getBytes());
							    	       pSUBRANO();
							    		}else{
							    		   mmOutputStream.write(cMensa.getBytes());
							    		}
							    	   
										piLinYaImp += 1;
							    	   iLin += 1;
									    iOKi += 1;
										if (piRetardoBTli != 0){
											Retardo(piRetardoBTli);
										}
										// The fdImpo of each printed row is added to the running
										// total shown in "Suma y Sigue".
										dSumSig += rdr1.getFloat(4);
							    	}
				                } while(rdr1.moveToNext()  && iLin < piLinporPag[x]);
					    	}
					    	rdr1.close();
					    	// A full page of piHuecoG rows, or a footer-sized page that is not the
					    	// last one, ends with the running total and one pSALTA(1). The total
					    	// is pushed right by 59 minus the untrimmed text length in spaces.
					    	if (piLinporPag[x] == piHuecoG){
					    		cMensa = " Suma y Sigue " + fFormataImp(dSumSig, piUSUImp, 2);
					    		cMensa = MdShared.Repite(" ", 59 - cMensa.length()) + cMensa.trim();
					    		mmOutputStream.write(cMensa.getBytes());
					    		pSALTA(1);
					    		iOKi += 1;
					    	} else if (piLinporPag[x] == piHuecoP && piLinporPag[x + 1] != 0){
					    		cMensa = " Suma y Sigue " + fFormataImp(dSumSig, piUSUImp, 2);
					    		cMensa = MdShared.Repite(" ", 59 - cMensa.length()) + cMensa.trim();
					    		mmOutputStream.write(cMensa.getBytes());
					    		pSALTA(1);
					    		iOKi += 1;
					    	} else {
					    		// A short page is padded with blank feeds up to piHuecoP rows, so
					    		// the footer always starts at the same height. iOKi grows by the
					    		// same amount.
					    		if (piHuecoP - piLinporPag[x] != 0){
					    			pSALTA(piHuecoP - piLinporPag[x]);
					    			iOKi = piHuecoP + iOKi - piLinporPag[x];
					    		}
					    	}	
					    	// A zero in the next entry marks the last page, which gets the footer
					    	// rows. Using the TestOcupa example: page 1 sends 15 header rows, 36
					    	// body rows and the total line, 52 lines, leaving 8. Page 2 sends 15 +
					    	// 15, pads 14 feeds to reach 29 body lines and adds 10 footer rows, 54
					    	// lines, leaving 6.
					    	if (piLinporPag[x + 1] == 0){
				    			String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";							
						    	Retardo(piRetardoBT);
						    	Cursor rdr2 = dbT.rawQuery(cQuery2, null);
						    	if(rdr2.moveToFirst()){
						    		do{
										cMensa = rdr2.getString(3);
										cMensa = cMensa + "\n";
										String Condicion = rdr2.getString(2);
										if(Condicion.trim().equals("d")){
									       pDOBLESI();
									       mmOutputStream.write(cMensa.getBytes());
									       pDOBLENO();
									    }else if(Condicion.trim().equals("s")){
									       pSUBRASI();
									       mmOutputStream.write(cMensa.getBytes());
									       pSUBRANO();
									    }else{
									       mmOutputStream.write(cMensa.getBytes());
									    }
									    iOKi += 1;
						    		} while(rdr2.moveToNext());
					    		}
						    	rdr2.close();
				    			if (piXXPapel - iOKi != 0){
								    Retardo(piRetardoBT);
									pSALTAFINAL(piXXPapel - iOKi);
				    			}
				    		} else{
				    			if (piXXPapel - iOKi != 0){
								    Retardo(piRetardoBT);
									pSALTAFINAL(piXXPapel - iOKi);
								}
				    		}
						}
					}
			    	// Tells the listener thread that all data has been written, so it can flush
			    	// and dismiss the progress dialog.
			    	plEmpieza = true;
					plImprimiendo = true;
				}
			}catch (NullPointerException e){
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}catch (Exception e){
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}
			return null;
		}
		
	    /**
	     * Only the context label depends on the code. With no message, the nested confirmation
	     * dialog blocks until "No" is pressed, and "Yes" calls Salida.
	     */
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
            if (!cMensa.trim().equals("")){
        		AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }else{
            	DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
            }
	    }
	}
	/**
	 * Print for the K419 type 1 device, with no pagination. Every row is indented by five spaces.
	 * Rows marked "s" are followed by a 60-dash rule instead of the underline bytes, and rows
	 * marked "d" are printed plainly. Two blank 60-space lines end the print. Afterwards only
	 * errors are shown.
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
		  super.onPreExecute();
		}
		
		@Override

		protected Integer doInBackground(String... params){
			int iOKi = 0;
			String cMensa;
			int iLin, iCla;
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase(); 
			float dSumSig = 0;
			iLin = 0;
			try{
				if (pcERROR_MENS.trim().equals("")){
					Retardo(piRetardoBT);
					piLinYaImp = 0;
					iOKi = 0;
					String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR " +
							"TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
					Cursor rdr = dbT.rawQuery(cQuery, null);
					if(rdr.moveToFirst()){
						do{
							iCla = rdr.getInt(1);
							cMensa = rdr.getString(3);
							cMensa += "\n";

							String Condicion;
							Condicion = rdr.getString(2);
							if(Condicion.trim().equals("d")){
								cMensa = "     " + cMensa;
								mmOutputStream.write(cMensa.getBytes());
							}else if(Condicion.trim().equals("s")){
								cMensa = ISOESP(cMensa);
								cMensa = "     " + cMensa;
								mmOutputStream.write(cMensa.getBytes());
								cMensa = "     " + MdShared.Repite("-", 60) + "\n";
								mmOutputStream.write(cMensa.getBytes());
							}else{
								cMensa = ISOESP(cMensa);
								cMensa = "     " + cMensa;
								mmOutputStream.write(cMensa.getBytes());
							}
							iOKi += 1;
							if (piRetardoBTli != 0){
								Retardo(piRetardoBTli);
							}
						} while(rdr.moveToNext());
					}
					rdr.close();
					String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
					iLin = 0;
					Cursor rdr1 = dbT.rawQuery(cQuery1, null);
					if(rdr1.moveToFirst()){
						do{
							if (rdr1.getInt(1) > piLinYaImp){
								cMensa = rdr1.getString(3);
								cMensa += "\n";
								String Condicion = rdr1.getString(2);
								if(Condicion.trim().equals("d")){
									mmOutputStream.write(("     " + cMensa).getBytes());
								}else if(Condicion.trim().equals("s")){
									mmOutputStream.write(("     " + cMensa).getBytes());
									cMensa = "     " + MdShared.Repite("-", 60) + "\n";
									mmOutputStream.write(cMensa.getBytes());
								}else{
									mmOutputStream.write(("     " + cMensa).getBytes());
								}

								piLinYaImp += 1;
								iLin += 1;
								iOKi += 1;
								if (piRetardoBTli != 0){
									Retardo(piRetardoBTli);
								}
								dSumSig += rdr1.getFloat(4);
							}
						} while(rdr1.moveToNext());
					}
					rdr1.close();
					String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
					Retardo(piRetardoBT);
					Cursor rdr2 = dbT.rawQuery(cQuery2, null);
					if(rdr2.moveToFirst()){
						do{
							cMensa = rdr2.getString(3);
							cMensa += "\n";
							String Condicion = rdr2.getString(2);
							if(Condicion.trim().equals("d")){
								mmOutputStream.write(("     " + cMensa).getBytes());
							}else if(Condicion.trim().equals("s")){
								mmOutputStream.write(("     " + cMensa).getBytes());
								cMensa = "     " + MdShared.Repite("-", 60) + "\n";
								mmOutputStream.write(cMensa.getBytes());
							}else{
								mmOutputStream.write(("     " + cMensa).getBytes());
							}
							iOKi += 1;
						} while(rdr2.moveToNext());
					}
					rdr2.close();

				cMensa = MdShared.Repite(" ", 60) + "\n";
				mmOutputStream.write(cMensa.getBytes());
				mmOutputStream.write(cMensa.getBytes());
				plEmpieza = true;
				plImprimiendo = true;
				}
			}catch (NullPointerException e){
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}catch (Exception e){
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + e.getMessage();
			}
			return null;
		}
		
	    /**
	     * No confirmation is asked after a successful print here; the listener still dismisses the
	     * progress dialog.
	     */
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
            if (!cMensa.trim().equals("")){
        		AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
	    }
	}


/**
 * Type 2 print over the socket, with no pagination. Rows are written without an added newline.
 * Rows marked "s" are followed by a 46-dash rule with a space on each side, 48 characters in all.
 * Two 48-space strings end the print.
 */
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

		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params){
		int iOKi = 0;
		String cMensa;
		int iCla;
		myBBTAdapter = new GestorBD(getApplicationContext());
		dbT = myBBTAdapter.getWritableDatabase();
		int iLin = 0;
		float dSumSig = 0;


		try{
			// An error left by Hilo skips all writes, and onPostExecute shows it. The progress
			// dialog is then left to the listener thread.
			if (pcERROR_MENS.trim().equals("")){
				Retardo(piRetardoBT);
				piLinYaImp = 0;
				iOKi = 0;
				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
				Cursor rdr = dbT.rawQuery(cQuery, null);
				if(rdr.moveToFirst()){
					do{
						iCla = rdr.getInt(1);
						cMensa = rdr.getString(3);

						String Condicion = rdr.getString(2);
						if(Condicion.trim().equals("d")){
							mmOutputStream.write(cMensa.getBytes());
						}else if(Condicion.trim().equals("s")){
							new Font().setStyle(5);
							cMensa = ISOESP(cMensa);
							mmOutputStream.write(cMensa.getBytes());
							cMensa = " " + MdShared.Repite("-", 46) + " ";
							mmOutputStream.write(cMensa.getBytes());
						}else{
							cMensa = ISOESP(cMensa);
							mmOutputStream.write(cMensa.getBytes());
						}
						iOKi += 1;
						if (piRetardoBTli != 0){
							Retardo(piRetardoBTli);
						}
					} while(rdr.moveToNext());
				}
				rdr.close();
				String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				iLin = 0;
				Cursor rdr1 = dbT.rawQuery(cQuery1, null);
				if(rdr1.moveToFirst()){
					do{
						if (rdr1.getInt(1) > piLinYaImp){
							cMensa = rdr1.getString(3);

							String Condicion = rdr1.getString(2);
							if(Condicion.trim().equals("d")){
								mmOutputStream.write(cMensa.getBytes());
							}else if(Condicion.trim().equals("s")){
								mmOutputStream.write(cMensa.getBytes());
								cMensa = " " + MdShared.Repite("-", 46) + " ";
								mmOutputStream.write(cMensa.getBytes());
							}else{
								mmOutputStream.write(cMensa.getBytes());
							}

							piLinYaImp += 1;
							iLin += 1;
							iOKi += 1;
							if (piRetardoBTli != 0){
								Retardo(piRetardoBTli);
							}
							dSumSig += rdr1.getFloat(4);
						}
					} while(rdr1.moveToNext());
				}
				rdr1.close();
				String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
				Retardo(piRetardoBT);
				Cursor rdr2 = dbT.rawQuery(cQuery2, null);
				if(rdr2.moveToFirst()){
					do{
						cMensa = rdr2.getString(3);
						String Condicion = rdr2.getString(2);
						if(Condicion.trim().equals("d")){
							mmOutputStream.write(cMensa.getBytes());
						}else if(Condicion.trim().equals("s")){
							mmOutputStream.write(cMensa.getBytes());
							cMensa = " " + MdShared.Repite("-", 46) + " ";
							mmOutputStream.write(cMensa.getBytes());
						}else{
							mmOutputStream.write(cMensa.getBytes());
						}
						iOKi += 1;
					} while(rdr2.moveToNext());
				}
				rdr2.close();
				cMensa = MdShared.Repite(" ", 48);
				mmOutputStream.write(cMensa.getBytes());
				mmOutputStream.write(cMensa.getBytes());
				plEmpieza = true;
				plImprimiendo = true;
			}
		}catch (NullPointerException e){
			piERROR_CODE = 7;
			pcERROR_MENS = "Imprimiendo " + e.getMessage();
		}catch (Exception e){
			piERROR_CODE = 8;
			pcERROR_MENS = "Imprimiendo " + e.getMessage();
		}
		return null;
	}

	/**
	 * On success it asks the same nested yes/no confirmation as type 1. On failure AvisoSale shows
	 * the message and its button ends the activity.
	 */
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
		if (!cMensa.trim().equals("")){
			AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		}else{
			DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
		}
	}
}

/**
 * Printer type 3 through the Dravalor classes, on the port connected in findBT. It prints a logo form
 * from a fixed file path, then the rows as ESC/POS text, then four line feeds and a cut. There is
 * no listener for this type, so onPostExecute dismisses the progress dialog.
 */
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

		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params){
		int iOKi = 0;
		String cMensa;
		int iCla;
		// Each run creates a new ESCPOSPrinter and CPCLPrinter and stores them in the activity
		// fields.
		escposPrinter = new ESCPOSPrinter();
		cpclPrinter=new CPCLPrinter();

		myBBTAdapter = new GestorBD(getApplicationContext());
		dbT = myBBTAdapter.getWritableDatabase();
		int iLin = 0;
		float dSumSig = 0;

		try{
			// An error left by Hilo stops the print before anything is sent; onPostExecute then
			// reports it.
			if (!pcERROR_MENS.trim().equals("")){
				return null;
			}
			Retardo(piRetardoBT);
			piLinYaImp = 0;

			// CPCL logo form
			cpclPrinter.setForm(0, 200, 100, 350, 1);
			cpclPrinter.setMedia(2);
			cpclPrinter.printBitmap("//sdcard//Download//MiBaseDeDatos//logo.bmp",1,1);
			cpclPrinter.printForm();

			iOKi = 0;
			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
			Cursor rdr = dbT.rawQuery(cQuery, null);
			if(rdr.moveToFirst()){
				do{
					iCla = rdr.getInt(1);
					cMensa = rdr.getString(3);
					cMensa += "\n";

					String Condicion = rdr.getString(2);
					if(Condicion.trim().equals("d")){
						escposPrinter.printNormal(cMensa);
					}else if(Condicion.trim().equals("s")){
						cMensa = ISOESP(cMensa);
						escposPrinter.printNormal(cMensa);
						cMensa = " " + MdShared.Repite("-", 46) + " ";
						escposPrinter.printNormal(cMensa);
					}else{
						cMensa = ISOESP(cMensa);
						escposPrinter.printNormal(cMensa);
					}
					iOKi += 1;
					if (piRetardoBTli != 0){
						Retardo(piRetardoBTli);
					}
				} while(rdr.moveToNext());
			}
			rdr.close();
			String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
			iLin = 0;
			Cursor rdr1 = dbT.rawQuery(cQuery1, null);
			if(rdr1.moveToFirst()){
				do{
					if (rdr1.getInt(1) > piLinYaImp){
						cMensa = rdr1.getString(3);
						cMensa += "\n";
						String Condicion = rdr1.getString(2);
						if(Condicion.trim().equals("d")){
							escposPrinter.printNormal(cMensa);
						}else if(Condicion.trim().equals("s")){
							escposPrinter.printNormal(cMensa);
							cMensa = " " + MdShared.Repite("-", 46) + " ";
							escposPrinter.printNormal(cMensa);
						}else{
							escposPrinter.printNormal(cMensa);
						}

						piLinYaImp += 1;
						iLin += 1;
						iOKi += 1;
						if (piRetardoBTli != 0){
							Retardo(piRetardoBTli);
						}
						dSumSig += rdr1.getFloat(4);
					}
				} while(rdr1.moveToNext());
			}
			rdr1.close();
			String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
			Retardo(piRetardoBT);
			Cursor rdr2 = dbT.rawQuery(cQuery2, null);
			if(rdr2.moveToFirst()){
				do{
					cMensa = rdr2.getString(3);
					cMensa = cMensa + "\n";
					String Condicion = rdr2.getString(2);
					if(Condicion.trim().equals("d")){
						escposPrinter.printNormal(cMensa);
					}else if(Condicion.trim().equals("s")){
						escposPrinter.printNormal(cMensa);
						cMensa = " " + MdShared.Repite("-", 46) + " ";
						escposPrinter.printNormal(cMensa);
					}else{
						escposPrinter.printNormal(cMensa);
					}
					iOKi += 1;
				} while(rdr2.moveToNext());
			}
			rdr2.close();
			cMensa = MdShared.Repite(" ", 48);
			escposPrinter.printNormal(cMensa);
			escposPrinter.printNormal(cMensa);
			escposPrinter.lineFeed(4); //cut space size
			escposPrinter.cutPaper();
			// plEmpieza is not set, because no listener runs for type 3.
			plImprimiendo = true;
		}catch (NullPointerException e){
			piERROR_CODE = 7;
			pcERROR_MENS = "Imprimiendo " + e.getMessage();
		}catch (Exception e){
			piERROR_CODE = 8;
			pcERROR_MENS = "Imprimiendo " + e.getMessage();
		}
		return null;
	}

	protected void onPostExecute(Integer bytes) {
		String cMensa1 = "";
		Retardo(piRetardoBT);
		progress.dismiss();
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
		if (!cMensa.trim().equals("")){
			AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		}else{
			DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true, true, true);
		}
	}
}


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

		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params){
		int iOKi = 0;
		String cMensa;
		int iCla;
		escposPrinter = new ESCPOSPrinter();
		cpclPrinter=new CPCLPrinter();
		myBBTAdapter = new GestorBD(getApplicationContext());
		dbT = myBBTAdapter.getWritableDatabase();
		int iLin = 0;
		float dSumSig = 0;


		try{
			if (!pcERROR_MENS.trim().equals("")){
				return null;
			}
			Retardo(piRetardoBT);
			piLinYaImp = 0;

			cpclPrinter.setForm(0, 200, 100, 350, 1);
			cpclPrinter.setMedia(2);

			iOKi = 0;
			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
			Cursor rdr = dbT.rawQuery(cQuery, null);
			if(rdr.moveToFirst()){
				do{
					iCla = rdr.getInt(1);
					cMensa = rdr.getString(3);
					cMensa += "\n";

					String Condicion = rdr.getString(2);
					if(Condicion.trim().equals("d")){
						escposPrinter.printNormal(cMensa);
					}else if(Condicion.trim().equals("s")){
						cMensa = ISOESP(cMensa);
						escposPrinter.printNormal(cMensa);
						cMensa = MdShared.Repite("-", 60) + "\n";
						escposPrinter.printNormal(cMensa);
					}else{
						cMensa = ISOESP(cMensa);
						escposPrinter.printNormal(cMensa);
					}
					iOKi += 1;
					if (piRetardoBTli != 0){
						Retardo(piRetardoBTli);
					}
				} while(rdr.moveToNext());
			}
			rdr.close();
			String cQuery1 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
			iLin = 0;
			Cursor rdr1 = dbT.rawQuery(cQuery1, null);
			if(rdr1.moveToFirst()){
				do{
					if (rdr1.getInt(1) > piLinYaImp){
						cMensa = rdr1.getString(3);
						cMensa += "\n";
						String Condicion = rdr1.getString(2);
						if(Condicion.trim().equals("d")){
							escposPrinter.printNormal(cMensa);
						}else if(Condicion.trim().equals("s")){
							escposPrinter.printNormal(cMensa);
							cMensa = MdShared.Repite("-", 60) + "\n";
							escposPrinter.printNormal(cMensa);
						}else{
							escposPrinter.printNormal(cMensa);
						}

						piLinYaImp += 1;
						iLin += 1;
						iOKi += 1;
						if (piRetardoBTli != 0){
							Retardo(piRetardoBTli);
						}
						dSumSig += rdr1.getFloat(4);
					}
				} while(rdr1.moveToNext());
			}
			rdr1.close();
			String cQuery2 = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' OR TmpImp.fcImpTip = 'N'ORDER BY fcImpTip, fiImpLin";
			Retardo(piRetardoBT);
			Cursor rdr2 = dbT.rawQuery(cQuery2, null);
			if(rdr2.moveToFirst()){
				do{
					cMensa = rdr2.getString(3);
					String cBlanco;
					cMensa = cMensa + "\n";
					String Condicion = rdr2.getString(2);
					if(Condicion.trim().equals("d")){
						if (rdr2.getInt(1) == 0){
							cBlanco = MdShared.Repite(" ", 60) + "\n";
							escposPrinter.printNormal(cBlanco);
						}
						escposPrinter.printText(cMensa, 0, 10, 31);
					}else if(Condicion.trim().equals("s")){
						escposPrinter.printNormal(cMensa);
						cMensa = MdShared.Repite("-", 60) + "\n";
						escposPrinter.printNormal(cMensa);
						if (rdr2.getString(0).equals("X")){
							cBlanco = MdShared.Repite(" ", 60) + "\n";
							escposPrinter.printNormal(cBlanco);
						}
					}else{
						escposPrinter.printNormal(cMensa);
					}
					iOKi += 1;
				} while(rdr2.moveToNext());
			}
			rdr2.close();
			cMensa = MdShared.Repite(" ", 60);
			escposPrinter.printNormal(cMensa);
			escposPrinter.printNormal(cMensa);
			escposPrinter.lineFeed(4); //cut space size
			escposPrinter.cutPaper();
			plImprimiendo = true;
		}catch (NullPointerException e){
			piERROR_CODE = 7;
			pcERROR_MENS = "Imprimiendo " + e.getMessage();
		}catch (Exception e){
			piERROR_CODE = 8;
			pcERROR_MENS = "Imprimiendo " + e.getMessage();
		}
		return null;
	}

	/**
	 * The progress dialog is dismissed here because no listener runs for type 3. A successful
	 * print ends without a dialog.
	 */
	protected void onPostExecute(Integer bytes) {
		String cMensa1 = "";
		Retardo(piRetardoBT);
		progress.dismiss();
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
		if (!cMensa.trim().equals("")){
			AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		}

	}
}
}
