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
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Font;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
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

public class FrmImpriRecarga extends Activity implements	ReceiveListener {

	// ------ Impresoras Epson
	public static Printer mPrinter = null;
	private static final int DISCONNECT_INTERVAL = 500;//millseconds
	int counter;
	private String pcDirEpson="";
	// --------------
	
	// Objetos Bluetooth
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;
	private BluetoothPort bluetoothPort;
	private ESCPOSPrinter escposPrinter;
	private Thread hThread;
	private String pcShEmisor,pcShLicencia;
	private float pdTOTAL,pdTOTLI;
	private int piDeciCan,piDeciPre,piAge;

	private String pcNomFac,pcNomLogo;

	private String pcTipoTRZ,pcVerTRZ;

	private String pcFechaRecarga,pcHoraRecarga;

	/**
	 * Static, so the value is shared by every instance. onCreate resets it to "Recarga".
	 */
	private static String pcNomFichero;
	private int piRetardoBT,piRetardoBTli;
	private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","mobile printer","Mobile Printer","MOBILE PRINTER","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","TM-P20","SW_","K419_6688"};
	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
	//PARAMETROS USUARIO PANTALLA---------------------------//
	private int piUSUCod;
	private int piUSUDes;
	private int piUSULot;
	private int piUSUDto;
	private int piUSUImp;
	private int piUSUCan;
	private int piUSUTip;
	private int piUSUPre;
	@SuppressWarnings("unused")
	private int piUSUAgru;
	@SuppressWarnings("unused")
	private int piUSUTipAgru;
	private boolean plUSUDto;
	private boolean plUSUImpPress;
	private boolean plUSUSepCod;
	private boolean plUSUSepDes;
	private boolean plUSUSepDto;
	private boolean plUSUSepImp;
	private boolean plUSUSepCan;
	private boolean plUSUSepTip;
	private boolean plUSUSepPre;
	@SuppressWarnings("unused")
	private boolean plUSUSepLog;
	private boolean plUSULotSub=false;
	private int  piXXCab,piXXCorte,piXXPapel,piXXLibre;
	
	private final int[] piLinporPag=new int[50];
	private int piXXPie,piXXLin,piHuecoP=0,piHuecoG=0;
	
	private boolean plEmpieza=false,plImprimiendo=false;
	private boolean plFind=false,plOpen=false,plBT=false,plPDF=false;	
	private boolean plDravalorGrande=false,plK419=false;
	private boolean plSD;
	private boolean plSiLote=false;
	private String pcAccion="";
	
	int piRecarga;
	private String pcOrd,pcVal,pcAgru,pcCampos;
	
	// Objetos General
	private General oGeneral;
	private Agente oAgente;

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorAlmacenTRZ gestorALMTRZ;
	private GestorTmpImpInv gestorIMP;
	
	private Dialog customDialog = null;
	private TextView tvTitu;
	private Handler handler = null;
	private final String pcFValorada="1"; 
	private ProgressDialog progress,progress2;
	private Button btnSalir;

	private LinearLayout lyEmail;
	private Button btnEmail;

	private ImageButton imgBT,imgPDF;
	
	private String pcWTITU="";
	private final String[] pcWL=new String[50];
	private final int[] piWLIN=new int[50];
	private Font arial15,arial20,arial,arialSmall;

	//Lista de campos segun elegido en usuario
	private final String[] listaCampos=new String[9];
	/**
	 * Number of columns in listaCampos, from 3 up to 8. It is also the last filled index, because
	 * the list starts at 1.
	 */
	public int piNumCamposMinimo=0; 
	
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
	private String pcICod,pcIDes,pcIExi,pcIAgr,pcIRes,pcITar,pcIImp,pcIUnd;
	private float pdBultos=0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_recarga);
		
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);

		Bundle bundle = getIntent().getExtras();
		piRecarga=bundle.getInt("Recarga");
		pcOrd=bundle.getString("Ord");
		pcVal=bundle.getString("Val");
		pcAgru=bundle.getString("Agru");
		pcVerTRZ=bundle.getString("TRZ");
		pcCampos=bundle.getString("Camp");
		pcNomFichero="Recarga";
		
		// pcCampos must hold at least eight characters, or substring throws here. Each position is
		// a flag, and only "1" (after trim) switches a column on.
		pcICod=pcCampos.substring(0,1);
		pcIDes=pcCampos.substring(1,2);
		pcIExi=pcCampos.substring(2,3);
		pcIAgr=pcCampos.substring(3,4);
		pcIRes=pcCampos.substring(4,5);
		pcITar=pcCampos.substring(5,6);
		pcIImp=pcCampos.substring(6,7);
		pcIUnd=pcCampos.substring(7,8);

		//Rellenamos la lista de campos segun seleccionado
		piNumCamposMinimo=3;  //Articulo,Descripcion,Existencia
		listaCampos[1]=" Articulo";
		listaCampos[2]=" Descripción";
		listaCampos[3]=" Existencia";
		if ((pcIAgr.trim()).equals("1")){
			piNumCamposMinimo+=1;
			listaCampos[piNumCamposMinimo]=" Agrupación";
		}
		if ((pcIRes.trim()).equals("1")){
			piNumCamposMinimo+=1;
			listaCampos[piNumCamposMinimo]=" Resto";
		}
		if ((pcITar.trim()).equals("1")){
			piNumCamposMinimo+=1;
			listaCampos[piNumCamposMinimo]=" Valor";
		}
		if ((pcIImp.trim()).equals("1")){
			piNumCamposMinimo+=1;
			listaCampos[piNumCamposMinimo]=" Importe";
		}
		if ((pcIUnd.trim()).equals("1")){
			piNumCamposMinimo+=1;
			listaCampos[piNumCamposMinimo]=" Unid.";
		}
		
		tvTitu=(TextView) findViewById(R.id.tvTitu);
		// The recarga number is padded to three digits, so 7 shows as "Recarga(007)".
		if (pcVerTRZ.trim().equals("1")) {
			tvTitu.setText("Recarga("+String.format(Locale.getDefault(),"%03d",piRecarga)+") (Desglose lotes)");
		}
		else{
			tvTitu.setText("Recarga("+String.format(Locale.getDefault(),"%03d",piRecarga)+")");
		}

		btnSalir=(Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving while a print is in progress needs confirmation. pcAccion records that
				// the pending action is the exit.
				if (plImprimiendo) {
					pcAccion="Salir";
					DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
				}
				else {
					Salida();
				}
			}
		});

		imgBT=(ImageButton) findViewById(R.id.imgBt);
		imgBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Choosing Bluetooth hides the PDF option, so each screen produces only one kind
				// of output.
				imgPDF.setVisibility(View.GONE);
				plBT=true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		imgPDF=(ImageButton) findViewById(R.id.imgmail);
		imgPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				plPDF=true;
				if (CargaPath()){
					// The PDF button is also disabled so a second tap cannot start another run.
					imgBT.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					CargaParametros();
					new Hilo().execute();
				}
				else{
					AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
				}
			}
		});
		
		btnEmail=(Button) findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendEmail();
				finish();
			}
		});

		lyEmail=(LinearLayout) findViewById(R.id.lyEmail);
		lyEmail.setVisibility(View.GONE);
		
		// -------- Fin de parámetros pantalla --------//
		leeParametros();
		// Abrimos base datos
		if (AbrirBD()) {
			CargaGestores();

			CargaRetardoBT();

			if (CargaGenerales()) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun() must have at least 13 characters. Position 12 holds the TRZ type.
				pcTipoTRZ=oGeneral.getFun().substring(12,13);
				piAge=oGeneral.getAge();
				// With agent 0 nothing is initialised and no automatic print starts.
				if (piAge!=0){
					if (CargaAgente()) {
						initializeObject();
						// Unless PDF mode is set in FrmStart, printing by Bluetooth starts without
						// a tap.
						if (!FrmStart.lshSiPDF) imgBT.performClick();
					}
				}
			}
			else{
				AvisoSale("Inicio recarga","Error generales","");
			}
		}
		else{
			// Only a missing database closes the screen here. A failure in generales leaves it
			// open.
			AvisoSale("Inicio recarga","No existe Base de Datos","");
			finish();
		}	
	}
	
	// Retardos del bluetooth guardados en preferencias
	public void CargaRetardoBT(){
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // When no delay has been saved, both delays default to 0.
        piRetardoBT=prefe.getInt("retardobt",0);       
        piRetardoBTli=prefe.getInt("retardobtli",0);       
	}
    	
	/**
	 * For printer 4 with PDF no parameters are loaded. Any exception ends with the same generic
	 * message.
	 */
	private void CargaParametros() {
		
		try {
			// Cargamos el gestor de impresora con los parametros cabecera, usuario y lineas de impresora
			if (oAgente.getImpresora()==1) {
				if ((pcShLicencia.trim()).equals("HIE")){
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
				else{
					CargaParamCAB();
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
					gestorIMP.Acera();
				}
			}
			else if (oAgente.getImpresora()==2 || oAgente.getImpresora()==3 || oAgente.getImpresora()==4) {
				if (!plPDF) {
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
				else if (oAgente.getImpresora()==2 || oAgente.getImpresora()==3 ) {
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}
		}
		catch (Exception e) {
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}
	}
	
	
	
	/**
	 * Header, body and footer load in that order, and the first failure stops the chain. TestOcupa
	 * runs only when all three succeed. Printer 4 with PDF takes the second branch.
	 */
	private void CargaDatos() {
		
		try {
			// Impresora 4 sin PDF: formato Epson
			// Impresora 1 o PDF: formato Epson con licencia HIE, si no CABE1
			// Impresora 2 o 3: CABE1 si es Dravalor grande (plDravalorGrande), si no CABE2
			
			if (oAgente.getImpresora()==4 && !plPDF) {
				if (CargaCABEEpson()){
					if(CargaCUERPOEpson()){
						if(CargaPIEEpson()){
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
			else if ((oAgente.getImpresora()==1 || plPDF)) {
				if ((pcShLicencia.trim()).equals("HIE")){
					if (CargaCABEEpson()){
						if(CargaCUERPOEpson()){
							if(CargaPIEEpson()){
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
					if (CargaCABE1()){
						if(CargaCUERPO1()){
							if(CargaPIE1()){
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
			else if (oAgente.getImpresora()==2 || oAgente.getImpresora()==3 ) {
				if (plDravalorGrande)
				{
					if (CargaCABE1()){
						if(CargaCUERPO1()){
							if(CargaPIE1()){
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
				else
				{
					if (CargaCABE2()){
						if(CargaCUERPO2()){
							if(CargaPIE2()){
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
		catch (Exception e) {
			AvisoSale("Error cargando Datos","","");
		}
	}
	
	
	
	/**
	 * Printing starts only when the device was both found and opened. Printer 3 skips
	 * beginListenForData because it prints through the Dravalor port.
	 */
	private void ImpresionBT() {
		piERROR_CODE=0;
		pcERROR_MENS="";
		if (plFind && plOpen) {
			if (oAgente.getImpresora()!=3) {
				beginListenForData();
			}
	    	// Llama al proceso que imprimirá en el BT
			if (oAgente.getImpresora()==1) {
				if ((pcShLicencia.trim()).equals("HIE")){
					runPrintReceiptSequence();
				}
				else {
					if (plK419) {
				   		new ImprimiendoBT_1().execute();  
					}
					else {
				   		new ImprimiendoBT().execute();
					}
				}
			}
			else if (oAgente.getImpresora()==2) {
		   		new ImprimiendoBT2().execute();
			}
			else if (oAgente.getImpresora()==3) {
				if (plDravalorGrande)
				{
			   		new ImprimiendoBT3_1().execute();  // Grande
				}
				else
				{
			   		new ImprimiendoBT3().execute();  // Pekeno
				}
			}
			else if (oAgente.getImpresora()==4) {
				runPrintReceiptSequence();
			}
		}
	}

	private boolean findBT() {
		boolean lRes = false;
		try {
			Retardo(piRetardoBT);   
			if (oAgente.getImpresora()==3) {
				//Start Bluetooth Service 
				bluetoothPort = BluetoothPort.getInstance();
			}
		   	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		   	if(mBluetoothAdapter == null) {
		   		piERROR_CODE=1;
		   		pcERROR_MENS="No bluetooth adapter available";
		   	}
		   	else {
		   		// The enable request is asynchronous. The search goes on at once with the devices
		   		// bonded right now.
		   		if(!mBluetoothAdapter.isEnabled()) {
		   			Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		   			startActivityForResult(enableBluetooth, 0);
		   		}

		   		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		   		lRes=false;
		   		Retardo(piRetardoBT);   
		   		// With no bonded devices no error code is set, so the caller gets false with
		   		// piERROR_CODE still 0.
		   		if(pairedDevices.size() > 0){
		   			// The first bonded device whose name contains any entry of pcTiposBT wins. The
		   			// break only leaves the inner loop, so lRes is what skips the remaining
		   			// devices.
		   			for (BluetoothDevice device : pairedDevices) {
		   				if (!lRes) {
		   					int iTiposIMP=pcTiposBT.length;
		   					for (int i = 0; i < iTiposIMP; i++) {
		   						// Retardo runs once for each type tried, so a bonded device that
		   						// matches nothing costs 16 delays before the next device is
		   						// checked.
		   						Retardo(piRetardoBT);
		   						String cTipoBT = pcTiposBT[i];
		   						if(device.getName().indexOf(cTipoBT) != -1) {
		   							mmDevice = device;
		   							pcDirEpson="BT:"+device.getAddress();
		   							// The device name decides the print path: K419_6688 selects
		   							// ImprimiendoBT_1 for printer 1, and "SW_" marks the large
		   							// Dravalor for printer 3.
		   							if (device.getName().indexOf("K419_6688") != -1) {
		   								plK419=true;
		   							}
		   							else {
		   								plK419=false;
		   							}						   				
		   							if (oAgente.getImpresora()==3) {
		   								if (device.getName().indexOf("SW_") != -1) {
		   									plDravalorGrande=true;
		   								}
		   								else {
		   									plDravalorGrande=false;
		   								}						   				
		   								// Printer 3 connects through the Dravalor port here and does
		   								// not use openBT's socket streams.
		   								bluetoothPort.connect(mmDevice);
		   							}
		   							lRes=true;
		   							break;
		   						}
		   					}
		   				}
		   			}
		   			if (!lRes) {
		   				piERROR_CODE=2;
		   				// The message names only three models, but the search covers the whole
		   				// pcTiposBT table.
		   				pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
		   			}
		   			if (oAgente.getImpresora()==3) {

		   				RequestHandler rh = new RequestHandler();

		   				hThread = new Thread(rh);
		   				hThread.start();
		   			}
		   		}
		   	}
		}
	   	catch(NullPointerException e) {
	   		piERROR_CODE=3;
	   		pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
	   	}
	   	catch(Exception e) {
	   		piERROR_CODE=4;
	   		pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
	   	}
	    return lRes;
	}

	private boolean openBT() {
		boolean lRes = false;
		
		try {
			Retardo(piRetardoBT);   
	   		// Standard SerialPortService ID for the RFCOMM socket.
	   		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); 
	   		// Standard SerialPortService ID
	   		
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} 
			catch (Exception e1) {
			}
		    
			Retardo(piRetardoBT);   
		    if (mmSocket.isConnected()) {
		    	mmSocket.close();
		    }
			
			try {
				mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
				
				lRes = true;
			} 
			catch (IOException e) {
				// Segundo intento con un socket nuevo
				try {
				    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
				    mmSocket.connect();
					
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
					
					lRes = true;
				    } 
				catch (Exception e2) {
				    lRes = false;
				    pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
				}
			}
			
		}
	   	catch(NullPointerException e) {
	   		piERROR_CODE=5;
			lRes=false;
	   		pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
	   	}
	   	catch(Exception e) {
	   		piERROR_CODE=6;
			lRes=false;
	   		pcERROR_MENS="Abriendo Dispositivo "+e.getMessage();
	   	}
		
		return lRes;
	}

	/**
	 * stopWorker is volatile so the reader thread sees the stop request. If an earlier close
	 * throws, the later streams are not closed.
	 */
	void closeBT() throws IOException {
	    try {
	        stopWorker = true;
	        mmOutputStream.close();
	        mmInputStream.close();
	        mmSocket.close();
	    } 
	    catch(NullPointerException e) {
	    	e.printStackTrace();
	        }
	    catch(Exception e) {
	    	e.printStackTrace();
	    	}
	}
	
	/**
	 * ESC '-' n is the ESC/POS underline command. Here 1 turns it on and 0 turns it off.
	 */
	public void pSUBRASI() throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(1);
	}
	
	public void pSUBRANO() throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x2D);
        mmOutputStream.write(0x0);
	}
	
	/**
	 * 0x0E (SO) turns double width on, and 20 (0x14, DC4) cancels it.
	 */
	public void pDOBLESI() throws IOException {
        mmOutputStream.write(0x0E);
	}

	public void pDOBLENO() throws IOException {
        mmOutputStream.write((int)20);
	}
	
	/**
	 * The count is cast to char and written as an int, so only its low 8 bits reach the printer:
	 * 300 is sent as 44.
	 */
	public void pSALTA(int iVeces) throws IOException {
        mmOutputStream.write(0x1B); // ESC
        mmOutputStream.write((int)97); // a
        mmOutputStream.write((char)iVeces);
	}
	
	public void pSALTAFINAL(int iVeces) throws IOException {
        mmOutputStream.write(0x1B); // ESC
        mmOutputStream.write((int)97); // a
        mmOutputStream.write((char)iVeces);
        // Forma un string con 60 espacios
        String c1=MdShared.Repite(" ",60);
        // The 60 spaces are encoded with the platform default charset.
        mmOutputStream.write(c1.getBytes());
	}

}
