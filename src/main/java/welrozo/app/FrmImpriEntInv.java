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
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorInventaTRZ;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpImp;

public class FrmImpriEntInv extends Activity {

	private GestorBD 				myBDAdapter;
	private SQLiteDatabase			db;
	private GestorTmpImpInv			gestorIMP;
	private GestorInventaTRZ		gestorINVENTATRZ;
	private GestorAgente			gestorAGE;
	private GestorGeneral           gestorGEN;
	private General				oGeneral;
	private Agente				    oAgente;
	TmpImp						    oTmpImp;
	
	static File					directory, mypath;
	private TextView            tvTitu;
	private TextView            tvTituInt;
    private ImageButton 	    imgBT;
	private ImageButton 	    imgPDF;
    private ImageButton 	    imgExcell;
	private Button		    	btnEmail;
	private Button				btnSalir;
    private String              pcTipoTRZ;
    private String              pcVerTRZ;
    private String              pcCampos;
	private EditText 			etReceptor;
	private EditText 			etAsunto;
	private EditText 			etMensaje;
	private LinearLayout		lyEmail;
	private float 				pdTOTAL, pdTOTLI;
    private int                 piDeciCan, piDeciPre;
	private String              pcOrd, pcVal, pcAgru;
	private String              pcNomFac;
	private String				pcShLicencia;
	private String				pcShEmisor;
	private String				pcNomLogo;
	private String				pcNomExcel;
	private boolean				plImprimiendo;
	private boolean				plFind, plOpen, plBT, plPDF, plExcell;
	private boolean 			plK419;
    private int                 piAge;
	private boolean				plDravalorGrande; // Otra conexion Dravalor
	private Dialog				customDialog = null;
	private ProgressDialog		progress;
	private ProgressDialog		progress2;
	private Handler 			handler = null;

	private Font				arial;
	private Font				arial15;
	private Font				arial20;
	private Font				arialSmall;

	Context 					context = this;

	private float				pdTOTALINVEN;
	ArrayList<TmpImp> 			arrTmp = new ArrayList<TmpImp>();
	String                      cNomAgrupacion;

	private int                 piRetardoBT, piRetardoBTli;
	private int					piUSUCod, piUSUDes, piUSUCan,  
								piUSUImp, piUSUDto, piUSUTip,
								piUSUPre, piUSUAgru, piUSUTipAgru, 
                                piUSULot;

	private boolean				plUSUSepCod, plUSUSepCan, plUSUSepDes, plUSUSepImp, 
								plUSUSepLog, plUSUDto, plUSUSepTip, plUSUSepDto, plUSUSepPre,
								plUSUImpPress;

	private int					piXXCab, piXXPie, piXXLin, piXXCorte, 
								piXXLibre, piXXPapel;

	private boolean				plSD;

	private int[] 			piLinporPag = new int[50];
	private int 			piHuecoP = 0, piHuecoG = 0;

	private int[] 			piWLIN = new int[50];
	private String[] 		pcWL = new String[50];
	private String 			pcWTITU = "";
	private String 			pcFValorada = "1";

	private Integer			piERROR_CODE = 0;
	private String			pcERROR_MENS = "";

	private ESCPOSPrinter escposPrinter;
	private Thread hThread; 

	// Campos pedidos
	private static String	pcICod, pcIDes, pcIExi, pcIAgr, pcITar, pcIImp, pcIUnd, pcIRes;
	private String 	listaCampos[] = new String[9];
	public int		piNumCamposMinimo=0;
	private static String[] pcTiposBT = { "BT-PTR", "BT-200", "BT230", "BT-100",
			"BT220", "XXXXJ", "mobile printer", "Mobile Printer", "MOBILE PRINTER", "MOVILGES RV003141",
			"PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"};
	private static String pcNomFichero;

    private boolean             plEmpieza;

    private BluetoothPort  		bluetoothPort;
	BluetoothAdapter 			mBluetoothAdapter;
	BluetoothSocket 			mmSocket;
	BluetoothDevice 			mmDevice;
	OutputStream 				mmOutputStream;
	InputStream 				mmInputStream;
	Thread 						workerThread;
	byte[] 						readBuffer;
	int 						readBufferPosition;
	int 						counter;
	volatile boolean 			stopWorker;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.pantalla_impri_recarga);

		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);

        plImprimiendo = false;
        plPDF = false;
        plBT = false;
        plExcell = false;
        plDravalorGrande = false; // Otra conexion Dravalor
        plEmpieza = false;
        plFind = false;
        plOpen = false;
		cNomAgrupacion = "";

		// Capturamos los datos enviados desde la anterior
		Bundle bundle   = getIntent().getExtras();
		pcOrd           = bundle.getString("Ord");
		pcVal           = bundle.getString("Val");
		pcAgru			= bundle.getString("Agru");
		pcVerTRZ        = bundle.getString("TRZ");
		pcCampos        = bundle.getString("Camp");

		pcNomFichero 		= "EntInv";
		// pcCampos holds one flag character per position, so it must be at least 8 characters long
		// or substring throws. Positions 0 and 1 are read but never add a column, because code and
		// description always print.
		pcICod				= pcCampos.substring(0,1);
		pcIDes				= pcCampos.substring(1,2);
		pcIExi				= pcCampos.substring(2,3);
		pcIAgr				= pcCampos.substring(3,4);
		pcIRes				= pcCampos.substring(4,5);
		pcITar				= pcCampos.substring(5,6);
		pcIImp				= pcCampos.substring(6,7);
		pcIUnd				= pcCampos.substring(7,8);

		// Minimo tendra solo 3 campos Codigo, Descrip, Exis
		piNumCamposMinimo = 3;
		// Guardaremos la formacion de las columnas
		listaCampos[1] = " Articulo";
		listaCampos[2] = " Descripción";
		listaCampos[3] = " Contado";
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

		tvTitu  = findViewById(R.id.tvTitu);
		// Si se ve TRZ (lotes), cambiamos titulo
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Entrada de inventario (Desglose lotes)");
		} else {
			tvTitu.setText("Entrada de inventario");
		}
        tvTituInt  = findViewById(R.id.tvpedido);
        tvTituInt.setText("Entrada de inventario");

		btnSalir = findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
				// While printing is running, leaving requires the user to confirm that the print
				// has finished.
				if (plImprimiendo) {
					DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "" , true,true,true);
				} else {
					Salida();
				}
			}
		});

		imgBT = findViewById(R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    // Picking one output hides the other button, so Bluetooth and PDF are not started
			    // together from this screen.
			    imgPDF.setVisibility(View.GONE);
                plBT = true;
                CargaParametros();
                new Hilo().execute();
			}
		});

		imgPDF = findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    plPDF = true;
			    if (CargaPath()) {
		            imgBT.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    CargaParametros();
                    new Hilo().execute();
                } else {
			        AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
                }
			}
		});

		imgExcell = findViewById(R.id.imgExcell);
		imgExcell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                plExcell = true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		btnEmail = findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
				SendEmail();
				// The activity closes right after the email intent is handed off.
				finish();
			}
		});

		etReceptor = findViewById(R.id.etreceptor);
		etAsunto = findViewById(R.id.etasunto);
		etMensaje = findViewById(R.id.etMensaje);
		lyEmail = findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);

        leeParametros();

    	if (AbrirBD()) {
			CargaGestores();
			CargaRetardoBT();
            if (CargaGenerales()) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun() must be at least 13 characters long. The single character at index 12
				// becomes pcTipoTRZ.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);// Dato para TRZ
                if ( (piAge=oGeneral.getAge())!=0) {
                    if (CargaAgente()) {
                        // When an agent is loaded and PDF mode is off, the Bluetooth print starts
                        // automatically. This happens before directory and mypath are assigned
                        // below.
                        if (!FrmStart.lshSiPDF) {
                            imgBT.performClick();
                        }
                    }
                }
                directory = new File(MdShared.RutaBD(context));
                pcNomExcel = directory.getAbsolutePath() + "/data.xls";
                mypath=new File(directory,"data.xls");

            } else {
				AvisoSale("Inicio listado","Error generales","");
			}
		} else {
			AvisoSale("Inicio listado","No existe Base de Datos","");
			finish();
		}
	}

    public void CargaRetardoBT() {
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // A missing key gives 0, which means no Bluetooth delay at all.
        piRetardoBT   	= prefe.getInt("retardobt",0);
        piRetardoBTli 	= prefe.getInt("retardobtli",0);
    }
	
	private void CargaParametros() {

        // Datos para la impresion
        try {
			if (oAgente.getImpresora()==1) {
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			} else if (oAgente.getImpresora()==2) {
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			} else if (oAgente.getImpresora()==3) {
				// For type 3, a PDF-only request skips loading the print parameters. Excel, or a
				// PDF request combined with Excel, still loads them.
				if (plPDF&&!plExcell) { // pdf
					// Solo PDF: no se cargan los parametros
				} else {
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}
        } catch(Exception e) {
            // A null oAgente also lands here, because its NullPointerException is caught as a
            // generic Exception.
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }

    }
	
	private void CargaDatos() {
        try {
			if (oAgente.getImpresora()==1) {
				if (CargaCABE1()) {
					if (CargaCUERPO1()) {
						if (CargaPIE1()) {
							TestOcupa();
						} else {
							AvisoSale("Error cargando Pie","","");	
						}
					} else {
						AvisoSale("Error cargando Cuerpo","","");	
					}
				} else {
					AvisoSale("Error cargando Cabecera","","");
				}
			} else if (oAgente.getImpresora()==2) {
				if (plDravalorGrande) {
					if (CargaCABE1()) {
						if (CargaCUERPO1()) {
							if (CargaPIE1()) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie","","");
							}
						} else {
							AvisoSale("Error cargando Cuerpo","","");
						}
					} else {
						AvisoSale("Error cargando Cabecera","","");
					}
				} else {
					if (CargaCABE2()) {
						if (CargaCUERPO2()) {
							if (CargaPIE2()) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie","","");
							}
						} else {
							AvisoSale("Error cargando Cuerpo","","");
						}
					} else {
						AvisoSale("Error cargando Cabecera","","");
					}
				}
			} else if (oAgente.getImpresora()==3) {
                if (plDravalorGrande) {
					if (CargaCABE1()) {
						if (CargaCUERPO1()) {
							if (CargaPIE1()) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie","","");
							}
						} else {
							AvisoSale("Error cargando Cuerpo","","");
						}
					} else {
						AvisoSale("Error cargando Cabecera","","");
					}
                } else {
					if (CargaCABE2()) {
						if (CargaCUERPO2()) {
							if (CargaPIE2()) {
								TestOcupa();
							} else {
								AvisoSale("Error cargando Pie","","");
							}
						} else {
							AvisoSale("Error cargando Cuerpo","","");
						}
					} else {
						AvisoSale("Error cargando Cabecera","","");
					}
				}

            }
        } catch(Exception e) {
            AvisoSale("Error cargando Datos","","");
        }
	}

	private void ImpresionBT() {

		piERROR_CODE = 0;
		pcERROR_MENS = "";

		// Printing happens only when both findBT and openBT succeeded. Otherwise this does
		// nothing, leaving the codes just reset to 0 and "".
		if (plFind && plOpen) {

			// Printer type 3 talks through BluetoothPort, so the RFCOMM input listener is only
			// started for the other types.
			if (oAgente.getImpresora()!=3) {
				beginListenForData();
			}

			if (oAgente.getImpresora()==1) {
                if (plK419) {
                    new ImprimiendoBT_1().execute();
                } else {
                    new ImprimiendoBT().execute();
                }

			} else if (oAgente.getImpresora()==2) {
				new ImprimiendoBT2().execute();
			} else if (oAgente.getImpresora()==3) {
				if (plDravalorGrande) {
					new ImprimiendoBT3_1().execute();
				} else {
					new ImprimiendoBT3().execute();
				}
			}
		}

	}

	private boolean findBT() {
		boolean lRes = false;

        try {

			Retardo(piRetardoBT);

			if (oAgente.getImpresora()==3) {
				bluetoothPort = BluetoothPort.getInstance();
			}

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
            } else {

				if (!mBluetoothAdapter.isEnabled()) {
					// This only asks the user to turn Bluetooth on. The method does not wait for
					// an answer and goes on to read the paired devices straight away.
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				lRes = false;

				// Retardo
				Retardo(piRetardoBT);

				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (!lRes) {

							String cTipoBT;
							final int iTiposIMP = pcTiposBT.length;
							for (int i=0;i<iTiposIMP;i++) {

								// Retardo
								Retardo(piRetardoBT);

								cTipoBT = pcTiposBT[i];
								// The match is a substring test, so the order of pcTiposBT only
								// decides which entry matches first. Any hit stops the search for
								// this device. A paired device with a null name throws, and that
								// is caught as error code 3.
								if (device.getName().indexOf(cTipoBT) != -1) {
									mmDevice = device;
                                    // Para saber que es K419
                                    if (device.getName().indexOf("K419_6688") != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }

									// plDravalorGrande is only ever set here, and only for printer
									// type 3. Every other path leaves it false, so for type 2
									// CargaDatos always takes the CABE2/CUERPO2/PIE2 branch.
									if (oAgente.getImpresora()==3) {
										// Otra conexion Dravalor ?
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
					// Error code 2 is only set when at least one device is paired. With none
					// paired, findBT returns false and piERROR_CODE stays 0.
					if (!lRes) {
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// The request-handler thread is started for type 3 whenever at least one
					// device is paired, even if none of them matched.
					if (oAgente.getImpresora()==3) {
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}

				}
			}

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
		boolean lRes = false;

		try {

			// Retardo
			Retardo(piRetardoBT);

			// This is the standard Serial Port Profile UUID used for RFCOMM printer links.
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			try {
				// If the socket cannot be created, mmSocket stays null or keeps the previous
				// socket. A null mmSocket ends up in the NullPointerException branch with code 5.
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception ignored) { }

			// Retardo
			Retardo(piRetardoBT);

			// A socket that is already connected is closed first so that connect() starts a new
			// link.
			if (mmSocket.isConnected()){
				mmSocket.close();
			}

			try {
				mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
				lRes = true;
			} catch(IOException e) {
				// The second attempt builds a new socket rather than calling connect() again on
				// the one that just failed.
				try {
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					mmSocket.connect();
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
					lRes = true;
				} catch(Exception ignored) {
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
			// stopWorker is set first so the listener loop exits instead of reading from a stream
			// that is being closed. Any failure while closing is only printed.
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
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x2D);
		mmOutputStream.write(0x01);
	}

	public void pSUBRANO() throws IOException {
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x2D);
		mmOutputStream.write(0x00);
	}

	public void pDOBLESI() throws IOException {
		mmOutputStream.write(0x0E);
	}

	public void pDOBLENO() throws IOException {
		mmOutputStream.write(0x14);
	}

    public void pSALTA(int iVeces) throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x61);
        // write(int) sends only the low 8 bits, so values above 255 wrap. For example, 300 is sent
        // as 44.
        mmOutputStream.write((char)iVeces);
    }

	public void pSALTAFINAL(int iVeces) throws IOException {
		// Avance y relleno final con espacios
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		mmOutputStream.write((char)iVeces);
		// After the control bytes, 60 spaces are sent.
		String c1 = MdShared.Repite(" ",60);
		mmOutputStream.write(c1.getBytes());
	}

	void beginListenForData() {

		try {

			// The Handler binds to the calling thread's Looper, so this method must run on a
			// thread that has one. This local handler hides the field of the same name.
			final Handler handler = new Handler();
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
									// Incoming bytes are collected until a newline. The completed
									// line is then discarded, and only the buffer position is
									// reset.
									if (b == '\n') {
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0, encodedBytes, 0,
												encodedBytes.length);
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
                                // Once printing has started, the first poll that finds no pending
                                // input stops the listener, flushes the output and hides the
                                // progress dialog.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    // Ocultamos el progress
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
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


    public void Retardo(int milisegundos) {
        try {
            // An interrupt is swallowed. A negative value makes sleep throw, and that is caught
            // too, so it behaves like no delay.
            Thread.sleep(milisegundos);
        } catch(Exception e) {
        }
    }

    private void AbrirPDF() {
        Intent AbrePDF = new Intent(android.content.Intent.ACTION_VIEW);
		AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // pcNomFac must already hold the path of the generated PDF.
        File f = new File(pcNomFac);
        // The authority must match a FileProvider declared in the manifest. The read-permission
        // flag lets the viewer open the content URI.
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }
}
