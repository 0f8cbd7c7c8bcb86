package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.Almacen;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Pantalla de impresion del inventario: imprime por impresora Bluetooth o
 * genera un PDF.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {

	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mmDevice;
	BluetoothSocket mmSocket;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * Volatile because the listener thread reads it while the UI thread and closeBT write it.
	 */
	volatile boolean stopWorker;
	private static final int DISCONNECT_INTERVAL=500;
	private ImageButton imgBT,imgPDF;
	private LinearLayout lyEmail;
     
    private static String pcNomFichero;
	private static String[] pcTiposBT;
	public static Printer mPrinter = null;
	private BluetoothPort bluetoothPort;
	private String pcAdemas = "";
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private final int piLinporPag[] = new int[50]; // Hasta 50 lineas.-
	private int piHuecoP = 0, piHuecoG = 0; // Lineas en Blanco
	private Button btnSalir,btnEmail;
	private ProgressDialog progress;
	private ProgressDialog progress2;
	private Dialog customDialog = null;
	private Handler handler = null;

	int counter;
    private Thread hThread;
	// ==================================================== CABECERA
	// ====================================================
	private boolean plUSUImpPress; // Imprimir Cabecera y Pie en todas las
									// impresiones por Presentacion.
	private int piUSUTipAgru; // TIPO CABECERA POR AGRUPACION
	private int piUSULot; // IMPRIME COD o des x LOTE
	private int piUSUAgru; // Cuando hay que AGRUPAR
	private boolean plUSUSepDes; // === SEPARADORES EN DESCRIPCION ===
	private boolean plUSUSepCod; // === SEPARADORES EN COD ARTICULOS ===
	private boolean plUSUSepPre; // === SEPARADORES EN PRECIO ===
	private boolean plUSUSepImp; // === SEPARADORES EN IMPORTES ===
	private boolean plUSUSepCan; // === SEPARADORES EN CANTIDADES ===
	private boolean plUSUSepTip; // === SEPARADORES EN TIPO UNIDAD ===
	private boolean plUSUSepLog; // === SEPARADORES EN LOGISTICOS ===
	private boolean plUSUSepDto; // === SEPARADORES EN DTO ===
	private int piXXCorte; // SALTO TRAS CORTE
	private int piXXPie; // SALTO AL FINAL DEL PIE
	private boolean plSD;
	private int piUSUTip; // TIPO ENVASE
	private int piUSUCod; // COD ARTICULO
	private int piUSUDes; // DESC.PRODUCTO
	private int piUSUDto; // IMPRIME DESCUENTOS
	private int piUSUPre;
	private int piUSUCan;
	private boolean plUSUDto;
	private float pdTOTAL, pdTOTLI;
	// ====================================================PARAMETROS IMPRESION
	// ====================================================
	private int piXXLin; // LINEAS POR ALBARAN
	private int piXXLibre; // ESC FREE LINES
	private int piXXCab; // SALTO CABECERA
	private int piXXPapel; // PAPEL
	private String pcShLicencia;
	// ========================================================
	private final String[] listaCampos = new String[9];
	// ========================================================
	private int piRetardoBT; // Retardo BT.
	private int piRetardoBTli; // Retardo BT. por Linea.
	private String pcOrd; // Para Order por Articulos
	private String pcVal; // Para valoracion
	private String pcExi; // Para solo valorado.
	private String pcAgru;// Agrupacion.
	private String pcTipoTRZ;
	private String pcVerTRZ;
	private String pcCampos;
	private boolean plFind, plOpen, plEmpieza, plImprimiendo, plBT, plPDF, plDravalorGrande, plK419;
	private String pcICod, pcIDes, pcIExi, pcIAgr, pcIRes, pcITar, pcIImp, pcIUnd;
	private int piDeciCan, piDeciPre;
	private int piAge;
	private final String pcFValorada = "1";
	private String pcWTITU = "";
	private final String pcWL[] = new String[50]; // Hasta 50 lineas.-
	private final int piWLIN[] = new int[50]; // Hasta 50 lineas.-
	public int piNumCamposMinimo;
	// **************************************************** AREA DE OBJETOS
	// ****************************************************
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private General oGeneral;
	private GestorAgente gestorAGE;
	private Agente oAgente;
	private GestorAlmacen gestorALM;
	private Almacen oAlmacen;
	private GestorAlmacenTRZ gestorALMTRZ;
	private GestorArt gestorArt;
	private GestorTmpImpInv gestorIMP;
	private SQLiteDatabase db;
	private Font arial;
	private Font arialSmall;
	private Font arial15;
	private Font arial20;
	private TextView tvTitu;
	private ESCPOSPrinter escposPrinter;
	private String pcTXTCAB1 = "", pcTXTCAB2 = "", pcTXTCAB3 = "", pcTXTCAB4 = "", pcTXTCAB5 = "";
	private String pcTXTPIE1 = "", pcTXTPIE2 = "", pcTXTPIE3 = "", pcTXTPIE4 = "", pcTXTPIE5 = "";
	private String pcShEmisor;
	private String pcNomLogo;
	private String pcNomFac;
	private int piUSUImp;
	private String pcDirEpson = "";
    static {
    	// The order is the match order in findBT, and a shorter pattern like PANBT also matches
    	// the longer PANBT names.
    	pcTiposBT = new String[] {	"BT-PTR", "BT-200", "BT-100", "BT230",
    								"BT220", "XXXXJ",
    								"mobile printer", "Mobile Printer",
    								"MOBILE PRINTER",
    								"MOVILGES RV003141",
    								"PANBT260-V2",
    								"PANBT260",
    								"PANBT",
    								"TM-P20",
    								"SW_",
    								"K419_6688"};
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_inventario);
		progress=new ProgressDialog(this);
		progress2=new ProgressDialog(this);

		Bundle bundle = getIntent().getExtras();
		pcOrd = bundle.getString("Ord");
		pcVal = bundle.getString("Val");
		pcExi = bundle.getString("Exi");
		pcAgru = bundle.getString("Agru");
		pcVerTRZ = bundle.getString("TRZ");
		pcCampos = bundle.getString("Camp");

		pcNomFichero = "Inventario";
		// "Camp" must have at least 8 characters, one flag per column, or substring throws in
		// onCreate.
		pcICod = pcCampos.substring(0, 1);
		pcIDes = pcCampos.substring(1, 2);
		pcIExi = pcCampos.substring(2, 3);
		pcIAgr = pcCampos.substring(3, 4);
		pcIRes = pcCampos.substring(4, 5);
		pcITar = pcCampos.substring(5, 6);
		pcIImp = pcCampos.substring(6, 7);
		pcIUnd = pcCampos.substring(7, 8);

		// Slot 0 of listaCampos stays unused and slots 1 to 3 are fixed, so the five optional
		// columns reach index 8 at most. With Camp "11100110" Valor goes to 4 and Importe to 5,
		// leaving piNumCamposMinimo at 5.
		piNumCamposMinimo = 3;
		listaCampos[1] = " Articulo";
		listaCampos[2] = " Descripción";
		listaCampos[3] = " Existencia";
		
		if (pcIAgr.trim().equals("1")) {
			piNumCamposMinimo++;
			listaCampos[piNumCamposMinimo] = " Agrupación";
		}
		if (pcIRes.trim().equals("1")) {
			piNumCamposMinimo++;
			listaCampos[piNumCamposMinimo] = " Resto";
		}
		if (pcITar.trim().equals("1")) {
			piNumCamposMinimo++;
			listaCampos[piNumCamposMinimo] = " Valor";
		}
		if (pcIImp.trim().equals("1")) {
			piNumCamposMinimo++;
			listaCampos[piNumCamposMinimo] = " Importe";
		}
		if (pcIUnd.trim().equals("1")) {
			piNumCamposMinimo++;
			listaCampos[piNumCamposMinimo] = " Unid.";
		}
		
		tvTitu = (TextView) findViewById(R.id.tvTitu);
		if (pcVerTRZ.trim().equals("1")){
			tvTitu.setText("Inventario (Desglose lotes)");
		}
	
		// -------------BOTON SALIR----------------------------
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// While printing the exit asks for confirmation before leaving.
				if (plImprimiendo) {
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?",
							"", true, true, true);
				} else {
					Salida();
				}

			}

		});
		// -------------BOTON IMPRIMIR BT----------------------------
		imgBT = (ImageButton) findViewById(R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Starting Bluetooth printing hides the PDF button, so the two outputs never run
				// together in one screen.
				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				(new Hilo()).execute();
			}
		});

		// ---BOTON PDF-------------------------------
		imgPDF = (ImageButton) findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				plPDF = true;
					if (CargaPath()) {
						imgBT.setVisibility(View.GONE);
						// Disabled so a second tap cannot start another PDF run.
						imgPDF.setEnabled(false);
						CargaParametros();
						(new Hilo()).execute();
					} else {
						AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
					}
			}
		});

		// ---BOTON EMAIL-------------------------------
		btnEmail = (Button) findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SendEmail();
				finish();
			}
		});
		lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);
		// Abrimos la Base de datos
		leeParametros();
		if (AbrirBD() == true) {
			CargaGestores();
			CargaRetardoBT();
			if (CargaGenerales() == true) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// The Fun field of General must be at least 13 characters long; position 12 holds
				// the TRZ type.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				piAge = oGeneral.getAge();
				// With agent 0 nothing more is loaded and no message is shown.
				if (piAge != 0) {
					if (CargaAgente() == true) {
						initializeObject();
						// Printing starts by itself when PDF is not enabled, and only once the
						// agent has loaded.
						if (FrmStart.lshSiPDF == false) {
							imgBT.performClick();
						}
					}
				}
			} else {
				AvisoSale("Inicio inventario", "Error generales", "");
			}
		} else {
			AvisoSale("Inicio inventario", "No existe Base de Datos", "");
			finish();
		}
	}
    
    public void CargaRetardoBT() {
		SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
		// Both delays default to 0 when never saved, which turns every Retardo call into a no-op.
		piRetardoBT = prefe.getInt("retardobt", 0);
		piRetardoBTli = prefe.getInt("retardobtli", 0);
	}
	// *************************************************
	// AREA DE LOS METODOS

        	
    private void CargaParametros() {
		try {
			CargaParamCAB();
			CargaParamUSU();
			CargaParamLIN();
			// Runs after the three parameter loads; any exception from them skips it and is shown
			// through AvisoSale.
			gestorIMP.Acera();
		} catch (Exception e) {
			AvisoSale("Error en CargaParametros", e.getMessage(), "");
		}
	}
	
    private void CargaDatos() {
		try {
			// PDF output always takes the printer 1 layout whatever printer the agent has, and the
			// HIE licence switches it to the Epson layout.
			if (oAgente.getImpresora() == 1 || plPDF) {
				if (pcShLicencia.trim().equals("HIE")) {
					if (CargaCABEEpson()) {
						if (CargaCUERPOEpson()) {
							if (CargaPIEEpson()) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie", "", "");
							}
						} else {
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					} else {
						AvisoSale("Error cargando Cabecera", "", "");
					}
				} else {
					if (CargaCABE1()) {
						if (CargaCUERPO1()) {
							if (CargaPIE1()) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie", "", "");
							}
						} else {
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					} else {
						AvisoSale("Error cargando Cabecera", "", "");
					}
				}
			} else if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3) {
				// Estamos con Dravalor + Android.
				if (plDravalorGrande == true) {
					if (CargaCABE1() == true) {
						if (CargaCUERPO1() == true) {
							if (CargaPIE1() == true) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie", "", "");
							}
						} else {
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					} else {
						AvisoSale("Error cargando Cabecera", "", "");
					}
				} else {
					if (CargaCABE2() == true) {
						if (CargaCUERPO2() == true) {
							if (CargaPIE2() == true) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie", "", "");
							}
						} else {
							AvisoSale("Error cargando Cuerpo", "", "");
						}
					} else {
						AvisoSale("Error cargando Cabecera", "", "");
					}
				}
			} else if (oAgente.getImpresora() == 4) {
				if (CargaCABEEpson()) {
					if (CargaCUERPOEpson()) {
						if (CargaPIEEpson()) {
							TestOcupa();
						} else {
							AvisoSale("Error cargando Pie", "", "");
						}
					} else {
						AvisoSale("Error cargando Cuerpo", "", "");
					}
				} else {
					AvisoSale("Error cargando Cabecera", "", "");
				}
			}
		} catch (Exception e) {
			AvisoSale("Error cargando Datos", "", "");
		}
	}

    private void ImpresionBT() {
		piERROR_CODE = 0;
		pcERROR_MENS = "";
		// Nothing is printed unless findBT and openBT both succeeded.
		if ((plFind) && (plOpen)) {
			// Printer 3 talks through the Dravalor BluetoothPort, so it does not need the raw input
			// stream listener.
			if (oAgente.getImpresora() != 3) {
				beginListenForData();
			}
			if (oAgente.getImpresora() == 1) {
				if (pcShLicencia.trim().equals("HIE")) {
					runPrintReceiptSequence();
				} else {
					if (plK419 == true) {
						(new ImprimiendoBT_1()).execute();
					} else {
						(new ImprimiendoBT()).execute();
					}
				}
			} else if (oAgente.getImpresora() == 2) {
				(new ImprimiendoBT2()).execute();
			} else if (oAgente.getImpresora() == 3) {
				if (plDravalorGrande) {
					(new ImprimiendoBT3_1()).execute();
				} else {
					(new ImprimiendoBT3()).execute();
				}
			} else if (oAgente.getImpresora() == 4) {
				runPrintReceiptSequence();
			}

		}
	}
    
    private boolean findBT() {
		boolean lRes = false;
		try {
			// ----------------COMPROBAMOS BLUETOOTH Paso 1------------
			Retardo(piRetardoBT);
			if (oAgente.getImpresora() == 3) {
				bluetoothPort = BluetoothPort.getInstance();
			}
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				piERROR_CODE = 1;
				pcERROR_MENS = "No bluetooth adapter available";
			} else {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The enable request is not awaited; the bonded devices are read straight
					// away.
					startActivityForResult(enableBluetooth, 0);
				}
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				lRes = false;
				Retardo(piRetardoBT);
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (lRes == false) {
							int iTiposIMP = pcTiposBT.length;
							for (int i = 0; i < iTiposIMP; i++) {
								// The delay runs once per pattern per device. With 16 patterns and
								// piRetardoBT at 100 ms, each non-matching device costs about 1.6
								// s.
								Retardo(piRetardoBT);
								String cTipoBT = pcTiposBT[i];
								// Pattern matching is by substring of the device name, and the
								// first paired device that holds any pattern wins, so the set
								// order of the bonded devices decides between two matching
								// printers.
								if (device.getName().indexOf(cTipoBT) != -1) {
									mmDevice = device;
									// The "BT:" prefix plus the MAC address is the target form the
									// Epson printer object takes, so it is stored even for
									// non-Epson printers.
									pcDirEpson = "BT:" + device.getAddress();
									// plK419 and plDravalorGrande test the full name again, so they
									// do not depend on which pattern matched first.
									if (device.getName().indexOf("K419_6688") != -1) {
										plK419 = true;
									}else{
										plK419 = false;
									}
									if (oAgente.getImpresora() == 3) {
										if (device.getName().indexOf("SW_") != -1) {
											plDravalorGrande = true;
										} else {
											plDravalorGrande = false;
										}
										bluetoothPort.connect(mmDevice);
									}
									lRes = true;
									break;
								}
							}
						}
					}
					// Error code 2 is only set when at least one device is paired. With no paired
					// devices lRes stays false and piERROR_CODE stays 0.
					if (lRes == false) {
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}
					//
					if (oAgente.getImpresora() == 3) {
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();

					}
				}
			}
			//
		} catch (NullPointerException e) {

			piERROR_CODE = 3;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
		} catch (Exception e) {
			piERROR_CODE = 4;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
		}
		return lRes;
	}
	
    private boolean openBT() {
		boolean lRes = true;
		try {
			Retardo(piRetardoBT);
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // SerialPortService
																					// ID
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception e) {

			}
			Retardo(piRetardoBT);
			// If socket creation failed above, mmSocket is still null and this throws, ending in
			// error code 5.
			if (mmSocket.isConnected()) {
				mmSocket.close();
			}
			try {
				mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
			} catch (IOException e) {
				// Por si tiene que hacer fall back para algun dispositivo.
				try {
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					mmSocket.connect();
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
				} catch (Exception e2) {
					lRes = false;
					pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
				}
			}
		} catch (NullPointerException e) {
			piERROR_CODE = 5;
			lRes = false;
			pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
		} catch (Exception e) {
			piERROR_CODE = 6;
			lRes = false;
			pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();
		}
		return lRes;
	}

    void closeBT() throws IOException {
		try {
			// stopWorker is set first so the listener loop ends before its input stream closes.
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

	public void pSUBRASI() throws IOException {
		// ======================================================================
		// ACTIVA SUBRAYADO
		// ======================================================================
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x2D);
		mmOutputStream.write(0x01); 
	}
	public void pSUBRANO() throws IOException {
		// ======================================================================
		// DESACTIVA SUBRAYADO
		// ======================================================================
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x2D);
		mmOutputStream.write(0x00); 
	}

	public void pDOBLESI() throws IOException {
		// ======================================================================
		// DOBLE SI
		// ======================================================================
		mmOutputStream.write(0x0E);

	}
	public void pDOBLENO() throws IOException {
		// ======================================================================
		// DOBLE NO
		// ======================================================================
		mmOutputStream.write(0x14);

	}
	public void pSALTA(int iVeces) throws IOException {
		// ======================================================================
		// SALTO DE LINEAS RAPIDA, SE PUEDEN SALTAR DE 0 A 255 LINEAS
		// ======================================================================
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		// write(int) keeps only the low 8 bits, so 300 goes out as 44.
		mmOutputStream.write((char) iVeces);
	}
    
    /**
     * Sends the line-skip command with one less than iVeces, then 60 spaces. With iVeces at 3 the
     * count byte is 2; zero or negative sends nothing.
     */
    public void pSALTAFINAL(int iVeces) throws IOException {
		// ======================================================================
		// SALTO ESPECIAL FINAL
		// ======================================================================
 		if (iVeces > 0){
			mmOutputStream.write(0x1B);
			mmOutputStream.write(0x61);
			mmOutputStream.write((char) (iVeces-1));
			String cRelleno = MdShared.Repite(" ", 60);
			mmOutputStream.write(cRelleno.getBytes());
		}
		
	}

	/**
	 * Collects incoming bytes into lines split on newline, in a 1024-byte buffer.
	 */
	void beginListenForData() {
		try {
			final Handler handler = new Handler();

			final byte delimiter = 10; // This is the ASCII code for a newline
										// character

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable() {
				public void run() {
					while (!Thread.currentThread().isInterrupted() && !stopWorker) {
						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];
									if (b == delimiter) {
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
								// Once printing has started and the printer sends nothing more,
								// the worker ends itself, flushes and closes the progress dialog.
								if (plEmpieza) {
									stopWorker = true;
									
							        // finaliza el hilo
							        mmOutputStream.flush();							        
							        progress.dismiss();
								}
							}
						} catch (IOException ex) {
							// A read error stops the loop quietly; the print task is not told.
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
	 * An interrupt is swallowed, so the sleep can end early without notice; 0 means no delay.
	 */
	public void Retardo(int milisegundos) {
		try {
			Thread.sleep(milisegundos);
		} catch (Exception e) {
		}
	}
    
    protected void SendEmail() {}
    
    private void AbrirPDF() {
		// Create new Intent
   		Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
		// setFlags replaces any flags; the later addFlags keeps this one.
		AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Sets the Intent action to view a PDF.
		File f = new File(pcNomFac);
        // The viewer app needs this grant to read the content URI; without it the PDF does not
        // open.
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority has to match the provider declared in the manifest, or getUriForFile
        // throws.
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
		startActivity(AbrePDF);

	}
	
}
