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
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmImpriPendCobro extends Activity implements ReceiveListener {

    private static final int DISCONNECT_INTERVAL = 500;
    /**
     * This field is static, so it is shared by every instance of this screen.
     */
    public static Printer mPrinter = null;

    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private String pcNomFac;
	private static String pcNomFichero;

	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorTmpImp gestorIMP;
	private GestorCliente gestorCLI;
	private Agente oAgente;
	private General oGeneral;
	private Cliente oCliente;
	private String pcCodCli;
	private float pdSuma;
    private int piLinYaImp;
    private int piDE;
    int piRecarga;
    private int piRetardoBT;
    private int piRetardoBTli;
    
    // usuario 
    private boolean plUSUImpPress;
    private boolean plUSUSepDto;		// separa descuentos
    private boolean plUSUSepDes;
    private boolean plUSUSepPre;		// separa precios
    private boolean plUSUSepImp;		// separa importes
    private boolean plUSUSepCan;		// separa cantidades
    private boolean plUSUSepCod;		// separa codigos
    private boolean plUSUSepTip;		// separa tipos
    private boolean plUSUSepLog;		// separa logotipo
    private boolean plUSUDto;
    private int piUSUAgru;			// tipo de agrupado por pantalla
    private int piUSUDes; 			// ancho descripcion
    private int piUSUPre;			// ancho precio
    private int piUSUImp;			// ancho importe
    private int piUSUCan;			// ancho cantidad
    private int piUSUCod;			// ancho codigo
    private int piUSUDto;			// ancho descuento
    private int piUSUTip;			// ancho tipo
    private int piUSULot;			// ancho lote
    private int piUSUTipAgru;		// tipo agrupado por impresion
	private String pcShLicencia;
	private boolean plSD=false;
	// impresion
	private int piXXPapel;
	private int piXXCab;
	private int piXXPie;
	private int piXXLin;
	private int piXXLibre;
	private int piXXCorte; 
	// logo
	private String pcNomLogo; 
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;

	private final int[] piLinporPag=new int[50];
	int counter;

	//Bluetooth
	private int piAge;
	BluetoothAdapter mBluetoothAdapter;

	BluetoothDevice mmDevice;
	BluetoothSocket mmSocket;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;

	private int piHuecoP=0;
	private int piHuecoG=0;
	private Dialog customDialog=null;
	private String pcWTITU="";

	// Dravalor grande
	private BluetoothPort bluetoothPort;
	private CPCLPrinter cpclPrinter;
	private ESCPOSPrinter escposPrinter;
	private Thread hThread;
	// nombres (o parte del nombre) de las impresoras BT admitidas
	private static String [] pcTiposBT = {
			"BT-PTR", "BT-200", "BT-100", "BT230", "BT220",
			"XXXXJ",
			"mobile printer", "Mobile Printer", "MOBILE PRINTER", "MOVILGES RV003141",
			"PANBT260-V2","PANBT260","PANBT",
			"TM-P20",
			"SW_",
			"K419_6688"
	};
	private boolean plDravalorGrande=false;
	private boolean plK419=false;

	private final String[] pcWL= new String[50];
	private final int[] piWLIN= new int[50];

	// guarda a pelo los textos
	private String pcTXTCAB1="";
	private String pcTXTCAB2="";
	private String pcTXTCAB3="";
	private String pcTXTCAB4="";
	private String pcTXTCAB5="";

	private String pcTXTPIE1="";
	private String pcTXTPIE2="";
	private String pcTXTPIE3="";
	private String pcTXTPIE4="";
	private String pcTXTPIE5="";

	private Button btnEmail;
	private Button btnSalir;

	private TextView tvTitu;
	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;
	private LinearLayout lyEmail;
	private boolean plEmpieza=false;
	private boolean plImprimiendo=false;

	private ImageButton imgBT;
	private ImageButton imgPDF;

	private ProgressDialog progress;
	private ProgressDialog progress2;

	private boolean plFind=false;
	private boolean plOpen=false;
	private boolean plBT=false;
	private boolean plPDF=false;

	private Handler handler=null;

	private String pcDirEpson="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_impri_pendcobro);

		progress=new ProgressDialog(FrmImpriPendCobro.this);
		progress2=new ProgressDialog(FrmImpriPendCobro.this);

		Bundle bundle = getIntent().getExtras();
		pcCodCli = bundle.getString("Cliente");
		piDE=bundle.getInt("DE");
		// This field is static, so every instance of this screen shares the same file name.
		pcNomFichero="ReciboCobro";

		tvTitu=(TextView)findViewById(R.id.tvTitu);
		tvTitu.setText("Recibo de Cobro");

		btnSalir=(Button)findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// While printing, leaving asks for confirmation first instead of exiting directly.
				if (plImprimiendo){
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "",
						true, true, true);					
				}else{
					Salida();
				}
				
			}
		});

		imgBT=(ImageButton)findViewById(R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Choosing one output hides the other, so a screen produces only one kind of
				// output.
				imgPDF.setVisibility(View.GONE);
				plBT=true;
				CargaParametros();
				FrmImpriPendCobro.Hilo hilo = new FrmImpriPendCobro.Hilo();
				hilo.execute();
			}
		});

		imgPDF=(ImageButton)findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				plPDF=true;
				if (CargaPath()){
					imgBT.setVisibility(View.GONE);
					// Disabled so a second tap cannot start another PDF run.
					imgPDF.setEnabled(false);

					CargaParametros();
					FrmImpriPendCobro.Hilo hilo = new FrmImpriPendCobro.Hilo();
					hilo.execute();

				}else{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}

			}
		});

		// email
		btnEmail=(Button)findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SendEmail();
				finish();
			}
		});

		etReceptor=(EditText)findViewById(R.id.etreceptor);
		etAsunto=(EditText)findViewById(R.id.etasunto);
		etMensaje=(EditText)findViewById(R.id.etMensaje);
		lyEmail=(LinearLayout)findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);

		leeParametros();

		if (AbrirBD()){
			CargaGestores();
			CargaRetardoBT();

			CargaCliente();
			if (CargaGenerales()){
				piAge=oGeneral.getAge();

                // With agent 0, no printer objects are set up and no automatic print starts.
                if ((piAge)!=0){
                    if (CargaAgente()){
	
						initializeObject();

						// When PDF is not enabled, Bluetooth printing starts by itself as soon as
						// the screen opens.
						if (!FrmStart.lshSiPDF){
							imgBT.performClick();
						}

                    }
                }

			}else{
				AvisoSale("Inicio ReciboCobro", "Error generales", "");
			}

		}else{
			AvisoSale("Inicio ReciboCobro","No existe Base de Datos","");
			finish();
		}

    }

	public void CargaRetardoBT(){

		SharedPreferences prefe=getSharedPreferences("parametros",MODE_PRIVATE);
		// Both delays default to 0, which makes every Retardo call return without waiting.
		piRetardoBT=prefe.getInt("retardobt",0);
		piRetardoBTli=prefe.getInt("retardobtli",0);

	}

	private void CargaParametros(){

		try{
			
			if(oAgente.getImpresora()==1){
				// pcShLicencia must be non-null here. A null value lands in the catch and shows
				// the generic error.
				if (pcShLicencia.trim().equals("HIE")){
					// Epson
					CargaParamUSU();
					CargaParamCABEpson();
					CargaParamLIN();
					gestorIMP.Acera();
				}else{
					CargaParamUSU();
					CargaParamCAB();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}else{
				// Impresora 3 uses the CAB2 parameters only when printing. When it produces a PDF,
				// the next branch loads user and line parameters but no header parameters.
				if (oAgente.getImpresora()==2 || (oAgente.getImpresora()==3 && !plPDF)){
					CargaParamUSU();
					CargaParamCAB2();
					CargaParamLIN();
					gestorIMP.Acera();
				}else{
					if (oAgente.getImpresora()==2 || (oAgente.getImpresora()==3 && plPDF)){
						// Dravalor con PDF
						CargaParamUSU();
						CargaParamLIN();
						gestorIMP.Acera();
					}else{
						if (oAgente.getImpresora()==4){
							// Epson
							CargaParamUSU();
							CargaParamCABEpson();
							CargaParamLIN();
							gestorIMP.Acera();
						}
					}
				}
			}
		}catch(Exception e){
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}

	}
	
	private void CargaDatos(){
		
		try{
			// A PDF always takes the impresora-1 layouts, whatever printer is set, with the Epson
			// layout when the licence is "HIE".
			if (oAgente.getImpresora()==1 || plPDF){
				if (pcShLicencia.trim().equals("HIE")){
					// Epson
					if (CargaCABEEpson()){
						if (CargaCUERPOEpson()){
							if (!CargaPIEEpson()){
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}else{
					// Each stage runs only if the previous one succeeded, so only the first
					// failure is reported. TestOcupa runs only after the non-Epson layouts.
					if (CargaCABE1()){
						if (CargaCUERPO1()){
							if (CargaPIE1()){
								TestOcupa();
							}else{
								AvisoSale("Error cargando Pie","","");
							}
						}else{
							AvisoSale("Error cargando Cuerpo","","");
						}
					}else{
						AvisoSale("Error cargando Cabecera","","");
					}
				}
			}else{
				if (oAgente.getImpresora()==2 || (oAgente.getImpresora()==3)){
					if (plDravalorGrande){
						if (CargaCABE1()){
							if (CargaCUERPO1()){
								if (CargaPIE1()){
									TestOcupa();
								}else{
									AvisoSale("Error cargando Pie","","");
								}
							}else{
								AvisoSale("Error cargando Cuerpo","","");
							}
						}else{
							AvisoSale("Error cargando Cabecera","","");
						}
					}else{
					
						if (CargaCABE2()){
							if (CargaCUERPO2()){
								if (CargaPIE2()){
									TestOcupa();
								}else{
									AvisoSale("Error cargando Pie","","");
								}
							}else{
								AvisoSale("Error cargando Cuerpo","","");
							}
						}else{
							AvisoSale("Error cargando Cabecera","","");
						}
					}
				}else{
					if (oAgente.getImpresora()==4){
						if (CargaCABEEpson()){
							if (CargaCUERPOEpson()){
								if (!CargaPIEEpson()){
									AvisoSale("Error cargando Pie","","");
								}
							}else{
								AvisoSale("Error cargando Cuerpo","","");
							}
						}else{
							AvisoSale("Error cargando Cabecera","","");
						}
					}
				}
			}
			
		}catch(Exception e){
			AvisoSale("Error cargando Datos","","");
		}
		
		
	}

	// ------------- IMPRESION -----------------
	
	private void ImpresionBT(){

		this.piERROR_CODE = 0;
		this.pcERROR_MENS = "";

		// Printing starts only when both findBT and openBT succeeded. Otherwise nothing is sent,
		// and the error fields hold the reason.
		if (plFind && plOpen){
			// Impresora 3 gets no listener.
			if (oAgente.getImpresora()!=3){
			    beginListenForData();
			}
			
			if (oAgente.getImpresora()==1){
				// Licence "HIE" makes impresora 1 print through the Epson sequence, the same one
				// impresora 4 uses.
				if (pcShLicencia.trim().equals("HIE")) {
					// Epson
					runPrintReceiptSequence();					
				}else{
					if (plK419){
						new FrmImpriPendCobro.ImprimiendoBT_1().execute();
					}else{
						FrmImpriPendCobro.ImprimiendoBT hilo = new FrmImpriPendCobro.ImprimiendoBT();
						hilo.execute();
					}
				}					
			}else{
				if (oAgente.getImpresora()==2){
					FrmImpriPendCobro.ImprimiendoBT2 hilo = new FrmImpriPendCobro.ImprimiendoBT2();
					hilo.execute();
				}else{
					// Dravalor
					if (oAgente.getImpresora()==3){
						// una para la grande y otra para la pequeña
						if (plDravalorGrande){
							FrmImpriPendCobro.ImprimiendoBT3_1 hilo = new FrmImpriPendCobro.ImprimiendoBT3_1();
							hilo.execute();
						}else{
							FrmImpriPendCobro.ImprimiendoBT3 hilo = new FrmImpriPendCobro.ImprimiendoBT3();
							hilo.execute();
						}
					}else{
						// Epson
						if (oAgente.getImpresora()==4){
							runPrintReceiptSequence();
						}
					}
				}
			}
		}

	}
	
	// -------------- BLUETOOTH -------------------
	
    private boolean findBT() {
      	boolean lRes=false;

		try {

            Retardo(piRetardoBT);

			// 1 Ini objetos BT
			if (oAgente.getImpresora()==3){
				// DRAVALOR grande
				bluetoothPort = BluetoothPort.getInstance();
			}

			// 2 Controla ok
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null) {
            	piERROR_CODE= 1;
				pcERROR_MENS="No bluetooth adapter available";
            } else {
                if(!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // startActivityForResult returns at once, so the paired-device search
                    // continues without waiting for the user's answer.
                    startActivityForResult(enableBluetooth, 0);
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                lRes=false;

				Retardo(piRetardoBT);

                // With no paired devices, this returns false and leaves piERROR_CODE unchanged.
                if(pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
                        if (!lRes){
							// busca modelos
							int iTiposIMP=pcTiposBT.length;
							// Patterns are tried in array order for each paired device, and the
							// first hit wins. Once lRes is set, the guard above skips all
							// remaining devices, so with several matching printers the choice
							// follows the bonded-set iteration order.
							for (int i=0; i<iTiposIMP; i++){

								// This pause runs once per pattern per device. For example, 16
								// patterns with retardobt at 100 ms can cost up to 1.6 s for each
								// paired device.
								Retardo(piRetardoBT);

								String cTipoBT=pcTiposBT[i];
                            	// Names are matched as case-sensitive substrings, which is why
                            	// "mobile printer" appears in three spellings. A paired device
                            	// whose getName() returns null throws here, and the search ends
                            	// with error code 3.
                            	if (device.getName().indexOf(cTipoBT)!=-1) {
									mmDevice = device;
									// The address is kept in the form "BT:<address>".
									this.pcDirEpson="BT:"+device.getAddress();

									// plK419 and plDravalorGrande are recomputed on every match. They
									// pick the print task in ImpresionBT and the layout loaders in
									// CargaDatos.
									if (device.getName().indexOf("K419_6688")!=-1){
										plK419=true;
									}else{
										plK419=false;
									}

									if (oAgente.getImpresora() == 3) {
										if (device.getName().indexOf("SW_") != -1) {
											plDravalorGrande = true;
										} else {
											plDravalorGrande = false;
										}

										// Only impresora 3 connects through BluetoothPort here.
										// The other types connect later, in openBT, through the
										// RFCOMM socket.
										bluetoothPort.connect(mmDevice);
									}

									lRes=true;
                                	break;
                            	}
							}
						}
					}
					
					if (!lRes){
						piERROR_CODE= 2;
						pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// hilo de peticiones de la Dravalor
					if (oAgente.getImpresora()==3){
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}

				}
					            
			} 

        }catch (NullPointerException e) {
			piERROR_CODE= 3;
			pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
		}catch (Exception e) {
			piERROR_CODE= 4;
			pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
		}

        return lRes;

    }

    private boolean openBT() {

		boolean lRes;
        try {
			// Standard SerialPortService ID

			Retardo(piRetardoBT);

			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			// If creation fails, mmSocket keeps its previous value. If that value is null, the
			// isConnected call throws and the error code becomes 5.
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception e1) {

			}


			Retardo(piRetardoBT);

			     if(mmSocket.isConnected()){
				     mmSocket.close();
			     }

			try {
			    mmSocket.connect();
			    mmOutputStream = mmSocket.getOutputStream();
			    mmInputStream = mmSocket.getInputStream();

                lRes=true;

			} catch(IOException e) {
                    // segundo intento con un socket nuevo
                    try {
                        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                        mmSocket.connect();
                        mmOutputStream = mmSocket.getOutputStream();
                        mmInputStream = mmSocket.getInputStream();

                        lRes=true;
                    }catch (Exception ex){
                        lRes=false;
						// On this path piERROR_CODE is not set, and the message carries the first
						// exception, not the retry's.
						pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
                    }
			}

        }catch (NullPointerException e) {
			piERROR_CODE= 5;
			lRes=false;
			pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
		}catch (Exception e) {
			piERROR_CODE= 6;
			lRes=false;
			pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
		}

		return lRes;

	}

    // close the connection to bluetooth printer.
    void closeBT() throws IOException {

        try {
            // Set before the streams close, so the listener loop stops instead of reading a closed
            // stream. All exceptions are swallowed, so callers never see the declared IOException.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();

        }catch (NullPointerException e) {
			e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


	public void pSUBRASI() throws IOException {
		// Activar Subrayado
		mmOutputStream.write(27);
		mmOutputStream.write(45);
		mmOutputStream.write(1);
	}

	public void pSUBRANO() throws IOException {
		// Desactivar Subrayado
		mmOutputStream.write(27);
		mmOutputStream.write(45);
		mmOutputStream.write(0);
	}

	public void pDOBLESI() throws IOException {
		// Activar Tamaño Doble
		mmOutputStream.write(14);
	}

	public void pDOBLENO() throws IOException {
		// Desactivar Tamaño Doble
		mmOutputStream.write(20);
	}

	public void pSALTA(int iVeces) throws IOException {
		// Salta
		mmOutputStream.write(27);
		mmOutputStream.write(97);
		// write(int) sends only the low 8 bits, so counts above 255 wrap.
		mmOutputStream.write((char)iVeces);
	}

	public void pSALTAFINAL(int iVeces) throws IOException {
		// salta x-1,
		mmOutputStream.write(27);
		mmOutputStream.write(97);
		// The command feeds iVeces-1 lines, and a 60-space line adds the last one. For example,
		// iVeces 4 gives 3 feeds plus the blank line. An iVeces of 0 sends 255 here.
		mmOutputStream.write((char)(iVeces-1));

		// Y se mete una en blanco
		String cLinea = MdShared.Repite(" ",60);
		cLinea=cLinea+"\n";
		mmOutputStream.write(cLinea.getBytes());
	}

	public void Retardo(int milisegundos){
		try{
			Thread.sleep(milisegundos);
		}catch(Exception e){}
	}

    // escucha lo que devuelve la impresora bluetooth
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10;
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
					while(!Thread.currentThread().isInterrupted() && !stopWorker)   {
                        try {

							// available() is polled in a tight loop with no sleep. Bytes collect
							// in readBuffer until a 10 (line feed) arrives, and then the position
							// resets to 0.
							int bytesAvailable = mmInputStream.available();
                            if(bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++) {

									byte b = packetBytes[i];
									// fin de linea
									if(b == delimiter)
									{
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0, encodedBytes, 0,
												encodedBytes.length);

										readBufferPosition = 0;

										handler.post(new Runnable() {
											public void run() {
											}
										});
                                    }
									else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }else{

								// Once plEmpieza is true and the printer has nothing pending, the
								// stream is flushed, the progress dialog closes and the loop ends.
								if (plEmpieza){
									stopWorker=true;
									mmOutputStream.flush();

                                    progress.dismiss();

                                }

							}
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();

		  } catch (NullPointerException e) {
			e.printStackTrace();
        } catch (Exception e){
           e.printStackTrace();
		}

    }

	/**
	 * cDato must not be null, and an empty string returns "".
	 */
	private String Filtro(String cDato){
		String cRes="";

		for (int i=0; i<cDato.length(); i++){
			switch (cDato.charAt(i)){
				// Character code 165 is replaced with "N" in a first pass, before the accent
				// mapping.
				case 165:
					cRes=cRes+"N";
				break;
				default:
					cRes=cRes+cDato.substring(i,i+1);
			}
		}

		cDato=cRes;
		cRes="";

		for (int i=0; i<cDato.length(); i++){

			String cNuevaLetra="";
			String cLetra=cDato.substring(i,i+1);

			// Only the acute and grave vowels listed and the apostrophe are mapped, and any other
			// character passes through unchanged. For example, "Línea 'A'" becomes "Linea .A.". A
			// space trims to "", so it is copied as it is.
			if (cLetra.trim().equals("á") || cLetra.trim().equals("à")){
				cNuevaLetra="a";
			}

			if (cLetra.trim().equals("é") || cLetra.trim().equals("è")){
				cNuevaLetra="e";
			}

			if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")){
				cNuevaLetra="i";
			}

			if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")){
				cNuevaLetra="o";
			}

			if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")){
				cNuevaLetra="u";
			}

			// mayus

			if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")){
				cNuevaLetra="A";
			}

			if (cLetra.trim().equals("É") || cLetra.trim().equals("È")){
				cNuevaLetra="E";
			}

			if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")){
				cNuevaLetra="I";
			}

			if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")){
				cNuevaLetra="O";
			}

			if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")){
				cNuevaLetra="U";
			}

			if (cLetra.trim().equals("'")){
				cNuevaLetra=".";
			}

			// An empty cNuevaLetra means no mapping applied, so the original character is kept.
			if (!cNuevaLetra.trim().equals("")){
				cRes=cRes+cNuevaLetra;
			}else{
				cRes=cRes+cDato.substring(i,i+1);
			}
		}

		return cRes;
	}

}
