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
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmImpriRegula extends Activity{

	int piRegularizacion;
	private String pcVerTRZ;
	private String pcFechaRegularizacion;
	private float pdTOTAL,pdTOTLI;
	private int piDeciPre;
	private int piDeciCan;
	private int piAge;
	private int piRetardoBT;
	private int piRetardoBTli;
	private boolean plUSUDto;
	private Font arial;
	private Font arialSmall;
	private Font arial20;
	private Font arial15;
	private Button btnEmail;
	private LinearLayout lyEmail;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorTmpImpInv gestorIMP;
	private GestorAlmacenTRZ gestorALMTRZ;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	
    
	/**
	 * Codes: 1 means no adapter, 2 means no matching printer, 3 and 4 are lookup exceptions, 5 and
	 * 6 are connection exceptions.
	 */
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS= "";
	private int piUSUImp,piUSUTip,piUSUTipAgru,piUSUPre,piUSUCod,piUSUDes,piUSUDto,piUSUAgru,piUSUCan,piUSULot;
	private boolean plUSUImpPress,plUSUSepTip,plUSUSepImp,plUSUSepPre,plUSUSepCod,plUSUSepDes,plUSUSepDto,plUSUSepCan,plUSUSepLog;

	// Parametros LINeas...........................................................
	private int[] piLinporPag = new int [50];
	private int piHuecoP= 0;
	private int piHuecoG= 0;
	private int piXXLin,piXXPapel,piXXLibre,piXXCab,piXXPie,piXXCorte;
	private Dialog customDialog = null;
	private String pcFValorada = "1";
	private String pcWTITU = "";
	private boolean plDravalorGrande = false;
	private boolean plK419 = false;
	private String[] pcWL = new String [50]; 
	private int[] piWLIN = new int [50];
	private String pcICod;
	private String pcIDes;
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIImp;
	private String pcIUnd;
	private String pcOrd;
	private String pcVal;
	private String pcAgru,pcCampos;
	private String pcTipoTRZ;
	private String[] listaCampos =  new String[9];
	public int piNumCamposMinimo = 0;

	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private boolean plFind = false;
	private boolean plOpen = false;
	private boolean plBT = false;
	private boolean plPDF = false;
	private TextView tvTitu;
	
	private Button btnSalir;
	private Agente oAgente;
	private boolean plSD;
	private ProgressDialog progress;
	private ProgressDialog progress2;
	private ImageButton imgBT;
	private ImageButton imgPDF;
	private General oGeneral;

	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mmDevice;	
	BluetoothSocket mmSocket;
	private BluetoothPort bluetoothPort;

	private ESCPOSPrinter escposPrinter;
	OutputStream 	mmOutputStream;
	byte[] 			readBuffer;
	int 			readBufferPosition;
	/**
	 * Volatile because the listener thread reads it while the UI thread sets it.
	 */
	volatile 		boolean stopWorker;
	InputStream 	mmInputStream;
	int 			counter;
	Thread 			workerThread;
	private Handler handler = null;
	private String pcNomLogo;
	private String pcNomFac;
	private String pcShLicencia;
	
	// Hilo del RequestHandler de Dravalor
	private Thread hThread;
	
    /**
     * Static, so its value is shared by every instance of this screen.
     */
    private static String pcNomFichero;
    
    // Nombres de impresoras Bluetooth reconocidas
    private static String[] pcTiposBT =  	{ "BT-PTR"
    											, "BT-200"
    											, "BT-100"
    											, "BT230"
    											, "BT220"
    											, "XXXXJ"
    											, "mobile printer"
    											, "Mobile Printer"
                                                , "MOBILE PRINTER"
                                                , "MOVILGES RV003141"
                                                , "PANBT260-V2"
                                                , "PANBT260"
                                                , "PANBT"
												, "SW_"
												, "K419_6688"
    										};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_regula);   
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);

		//COGEMOS LOS PARAMETROS																						
		Bundle bundle = getIntent().getExtras();
		piRegularizacion = bundle.getInt ("Regularizacion");
		pcOrd       = bundle.getString ("Ord");
		pcVal       = bundle.getString ("Val");
		pcAgru      = bundle.getString ("Agru");
		pcVerTRZ    = bundle.getString ("TRZ");
		pcCampos    = bundle.getString ("Camp");
		pcNomFichero ="Regularizacion";
		

		// Camp must hold at least eight one-character flags, read by position: code, description,
		// stock, grouping, remainder, value, amount, units. A shorter string throws here, and
		// missing extras throw before this.
		pcICod             =   pcCampos.substring(0,1);
		pcIDes             =   pcCampos.substring(1,2);
		pcIExi             =   pcCampos.substring(2,3);
		pcIAgr             =   pcCampos.substring(3,4);
		pcIRes             =   pcCampos.substring(4,5);
		pcITar             =   pcCampos.substring(5,6);
		pcIImp             =   pcCampos.substring(6,7);
		pcIUnd             =   pcCampos.substring(7,8);
		// The first three columns are always listed, in slots 1 to 3, and slot 0 stays unused.
		// Each optional flag equal to "1" appends the next slot, so all five give slot 8, the last
		// index of the nine-entry array. With only grouping and value set, the count is 5, slot 4
		// is " Agrupación" and slot 5 is " Valor".
		piNumCamposMinimo = 3;
		listaCampos[1]=" Articulo";
		listaCampos[2]=" Descripción";
		listaCampos[3]=" Existencia";
		if(pcIAgr.trim().equals("1")){
			piNumCamposMinimo ++;
			listaCampos[piNumCamposMinimo]=" Agrupación";
		}
		if(pcIRes.trim().equals("1")){
			piNumCamposMinimo ++;
			listaCampos[piNumCamposMinimo]=" Resto";
		}
		if(pcITar.trim().equals("1")){
			piNumCamposMinimo ++;
			listaCampos[piNumCamposMinimo]=" Valor";
		}
		if(pcIImp.trim().equals("1")){
			piNumCamposMinimo ++;
			listaCampos[piNumCamposMinimo]=" Importe";
		}
		if(pcIUnd.trim().equals("1")){
			piNumCamposMinimo ++;
			listaCampos[piNumCamposMinimo]=" Unid.";
		}
			
		tvTitu = (TextView) findViewById(R.id.tvTitu);
		if(pcVerTRZ.trim().equals("1")){
			tvTitu.setText("Regularización (Desglose lotes)");
		}else{
			tvTitu.setText("Regularización");
		}
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// While printing, leaving asks for confirmation first.
				if (plImprimiendo){
					DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
				}else{
					Salida();
				}
			}
		});
		
		
		imgBT= (ImageButton) findViewById (R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
		        // Choosing one output hides the other, so one run produces only one kind of
		        // output.
		        imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				Hilo Opcion1 = new Hilo();
				Opcion1.execute();
			}
		});
		
        imgPDF= (ImageButton) findViewById (R.id.imgmail);
        imgPDF.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				plPDF = true;
				if (CargaPath()){	
	            	imgBT.setVisibility(View.GONE);
		            // Disabled so a second tap cannot start another PDF run.
		            imgPDF.setEnabled(false);
					CargaParametros();
					Hilo Opcion1 = new Hilo();
					Opcion1.execute();	
				}
				else
					AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
			}
			    	
		});
        btnEmail = (Button) findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View arg0) {
        		SendEmail();				
        		finish();
        		
        	}
        });
        
        lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
        lyEmail.setVisibility(LinearLayout.GONE);

		leeParametros();

		if (AbrirBD()){
			CargaGestores();
			CargaRetardoBT();
			// Agente//......................
			if (CargaGenerales())
			{			
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
		    	// getFun() must be at least thirteen characters long, because the lot-tracking
		    	// type is the character at index 12.
		    	pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				
				piAge = oGeneral.getAge();
				// Bluetooth printing starts by itself only with a non-zero agent that loads and
				// with PDF mode off. Otherwise the user must press a button.
				if (piAge!=0){
					if (CargaAgente()) 
					{
			        if (!FrmStart.lshSiPDF){ 
				    	imgBT.performClick();
				    }	
					}
				}
					
			}
			else
			{
				AvisoSale("Inicio regularizacion","Error generales","");
			}
		}
		else
		{
			AvisoSale("Inicio regularizacion","No existe Base de Datos","");
			// The activity closes right after the notice is raised.
			finish();
		}
	}
	
	public void CargaRetardoBT()
    {
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // Both delays default to 0, which means no wait between Bluetooth steps.
        piRetardoBT  		= prefe.getInt("retardobt"		, 0);
        piRetardoBTli		= prefe.getInt("retardobtli", 0);
    }        

	private void CargaParametros(){
		try{
			// Only printer types 1, 2 and 3 load line parameters. Any other value leaves them
			// unset.
			if (oAgente.getImpresora() == 1){
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}
			else if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3){
				CargaParamUSU();
				CargaParamLIN();
				gestorIMP.Acera();
			}
		}
		catch(Exception e){
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}				 				
	}
	
	private void CargaDatos(){
		try{
			// PDF output always uses layout 1, whatever the printer type. Layout 1 also serves
			// printer type 3 when the device name contains "SW_", so findBT must run before this.
			if (oAgente.getImpresora() == 1 || plPDF){
				if (CargaCABE1()){
					if (CargaCUERPO1()){
						if (CargaPIE1()){
							TestOcupa();
						}
						else{
							AvisoSale("Error cargando Pie","","");
						}															
					}
					else{
						AvisoSale("Error cargando Cuerpo","","");
					}																											
				}
				else{
					AvisoSale("Error cargando Cabecera","","");
				}								
			}
			else if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3){
				if (plDravalorGrande){
					if (CargaCABE1()){
						if (CargaCUERPO1()){
							if (CargaPIE1()){
								TestOcupa();
							}
							else{
								AvisoSale("Error cargando Pie","","");
							}															
						}
						else{
							AvisoSale("Error cargando Cuerpo","","");
						}																											
					}
					else{
						AvisoSale("Error cargando Cabecera","","");
					}				
				}
				else{
					if (CargaCABE2()){
						if (CargaCUERPO2()){
							if (CargaPIE2()){
								TestOcupa();
							}
							else{
								AvisoSale("Error cargando Pie","","");
							}															
						}
						else{
							AvisoSale("Error cargando Cuerpo","","");
						}																											
					}
					else{
						AvisoSale("Error cargando Cabecera","","");
					}									
				}
			}												
		}
		catch(Exception e){
			AvisoSale("Error cargando Datos","","");
		}				 				
	}

	private void ImpresionBT(){
		piERROR_CODE = 0;                       		pcERROR_MENS = "";
		// Nothing is printed unless the device was both found and opened.
		if (plFind && plOpen){
			// The data listener serves printer types 1 and 2 only. Type 3 goes through the Dravalor
			// port.
			if (oAgente.getImpresora() != 3){
				beginListenForData();
			}
			if (oAgente.getImpresora() == 1) {
				if (plK419){
					new ImprimiendoBT_1().execute();
				} else {
					new ImprimiendoBT().execute();
				}
			} else if (oAgente.getImpresora() == 2) {
				new ImprimiendoBT2().execute();
			} else if (oAgente.getImpresora() == 3) {
				if (plDravalorGrande) {
					new ImprimiendoBT3_1().execute();
				} else {
					new ImprimiendoBT3().execute();
				}	
				
			}
		}
	}

	private boolean findBT(){
			boolean lRes = false;
			try{
				Retardo(piRetardoBT);
				if(oAgente.getImpresora() == 3){
					bluetoothPort = BluetoothPort.getInstance ();				
				}
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter ();
				if(mBluetoothAdapter == null){
					piERROR_CODE = 1;
					pcERROR_MENS= "No bluetooth adapter available";						
				}
				else{
					if(!mBluetoothAdapter.isEnabled()){
						Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The enable request does not wait. Bonded devices are read at once, so
						// the lookup can run while Bluetooth is still off.
						startActivityForResult(enableBluetooth, 0);
					} //if
					Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices ();
					lRes = false;
					Retardo(piRetardoBT);
					if(pairedDevices.size () > 0){
						// The first paired device whose name contains any entry of pcTiposBT is
						// used. Matching is by substring, so "PANBT" also catches both longer
						// PANBT names, and "SW_" matches anywhere in the name. A device with no
						// name throws here and is reported as code 3.
						for(BluetoothDevice device : pairedDevices){
			                if(lRes==false){
								int iTiposIMP = pcTiposBT.length;
					            for(int i = 0; i < iTiposIMP; i++){ 
					     			Retardo(piRetardoBT);
			                    	String cTipoBT = pcTiposBT[i];
			                    	device.getName();
			                        if(device.getName().indexOf(cTipoBT)!=-1){
		                           		mmDevice = device;
		                           		if (device.getName().indexOf("K419_6688")!=-1){
		                           			plK419		= true;
		                           		}else {
		                           			plK419		= false;
		                           		}
		                           		// The Dravalor port connects, and plDravalorGrande is set, only
		                           		// for printer type 3. For other types plDravalorGrande keeps
		                           		// its earlier value.
		                           		if (oAgente.getImpresora() == 3){
		                           			if(device.getName().indexOf("SW_")!=-1){
		                           				plDravalorGrande		= true;			
		                           			}else {
		                           				plDravalorGrande		= false;			
		                           			}
		                           			bluetoothPort.connect(mmDevice);  
		                           		}
		                        	    lRes = true; 
		                           		// The break leaves only the inner loop. lRes then makes
		                           		// the outer loop skip the remaining devices.
		                           		break;
			                        }
					            } //for
			                }
						} //for(BluetoothDevice device : pairedDevices)
						// Code 2 is only set when some device is paired. With no paired devices
						// the method returns false and the error code stays 0.
						if(lRes == false){
							piERROR_CODE = 2;
							pcERROR_MENS= "Modelos (BT-PTR/BT-200/BT230) no encontrados";
							lRes = false;
						}
						// The Dravalor request thread starts for printer type 3 even when no device
						// matched.
						if(oAgente.getImpresora() == 3){
					    	 RequestHandler rh = new RequestHandler();
					    	 hThread = new Thread(rh);
					    	 hThread.start();
						}
					}//if (pairedDevices.size () > 0)
				} //if (mBluetoothAdapter == null) else...
			}
			catch(NullPointerException e) {
				piERROR_CODE = 3;
				pcERROR_MENS= "Buscando Dispositivo " + e.getMessage();
		      } catch(Exception e){
		        piERROR_CODE = 4;
		        pcERROR_MENS= "Buscando Dispositivo " + e.getMessage();
			}
			return lRes;
		}
	
	//connect to bluetooth
	private boolean openBT(){
	    boolean lRes = false;
	    try{
			Retardo(piRetardoBT);
			UUID uuid = UUID.fromString ("00001101-0000-1000-8000-00805f9b34fb");
			// If socket creation fails, mmSocket keeps its previous value. When that is null, the
			// next call throws and the method returns code 5.
			try {
		        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			}
			catch(Exception e1){
			}
			Retardo(piRetardoBT);
			// A socket that is still connected is closed before connecting again.
			if(mmSocket.isConnected()){
				mmSocket.close();
			}
		    try {
		    	mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
				lRes = true; 
			} catch(IOException e2){
					// Segundo intento con un socket nuevo
					try {
				        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
						mmSocket.connect();
						mmOutputStream = mmSocket.getOutputStream ();
						mmInputStream = mmSocket.getInputStream ();
						lRes = true;
					} catch(Exception e1){
						lRes = false;
						pcERROR_MENS= "Abriendo Dispositivo " + e2.getMessage();
					}
			} // try e2
	    }
	    catch(NullPointerException e) {
	        piERROR_CODE = 5;
	        lRes = false;
	        pcERROR_MENS= "Abriendo Dispositivo " + e.getMessage();
	      }
	      catch(Exception e) {
	      piERROR_CODE = 6;
	      lRes = false;
	      pcERROR_MENS= "Abriendo Dispositivo " + e.getMessage();
	      }	
	    return lRes;
	}    

	void closeBT() throws IOException{
			try{
			        // stopWorker is set first so the listener thread stops. A null stream throws
			        // here, and the closes after it are then skipped.
			        stopWorker = true;
			        mmOutputStream.close();
			        mmInputStream.close();
			        mmSocket.close();
			  	}
			  	catch(NullPointerException e) {
				    e.printStackTrace ();
			    }
			  	catch(Exception e) {
			  		e.printStackTrace ();
			    }
	}

	/**
	 * ESC '-' n switches underline on (n=1) or off (n=0).
	 */
	public void pSUBRASI() throws IOException {
	    mmOutputStream.write(27);
	    mmOutputStream.write(45);
	    mmOutputStream.write(1);
	}
	
	public void pSUBRANO() throws IOException {
	    mmOutputStream.write(27);
	    mmOutputStream.write(45);
	    mmOutputStream.write(0);
	}

	public void pDOBLESI() throws IOException {
	    mmOutputStream.write(0x0E);
	}
	public void pDOBLENO() throws IOException {
	    mmOutputStream.write(0x14);
	}

	/**
	 * Sends ESC 'a' followed by the count as a single byte. write(int) keeps only the low eight
	 * bits, so 300 goes out as 44.
	 */
	public void pSALTA(int iVeces) throws IOException {
	    mmOutputStream.write(27);
	    mmOutputStream.write(97);
	    mmOutputStream.write((char) iVeces);
	}
	public void pSALTAFINAL(int iVeces) throws IOException {
	    mmOutputStream.write(27);
	    mmOutputStream.write(97);
	    mmOutputStream.write((char) iVeces);
		// Sixty blanks follow the command.
		String cBlancos = MdShared.Repite(" ", 60);
	    mmOutputStream.write(cBlancos.getBytes());
	}
 }
