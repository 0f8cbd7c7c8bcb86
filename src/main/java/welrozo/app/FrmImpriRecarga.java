/*
 * Prints the listing of one recharge, piRecarga, to a paired Bluetooth printer or writes it as a
 * PDF. onCreate reads the intent extras and the agent settings; a button or the automatic start
 * runs Hilo, which finds and opens the device and calls CargaDatos to store header, body and
 * footer rows in TmpImp through gestorIMP. Hilo.onPostExecute then starts the printing task picked
 * by printer type, device name and licence, or CreandoPDF, and each reads TmpImp back. Fields
 * carry the shared state: widths in piWLIN, the title in pcWTITU, and errors in piERROR_CODE and
 * pcERROR_MENS, which each onPostExecute shows.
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
import android.net.Uri;
import androidx.core.content.FileProvider;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.io.File;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.database.Cursor;
import android.widget.Toast;
import android.database.SQLException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import com.epson.epos2.printer.PrinterStatusInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.epson.epos2.Epos2Exception;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Implements ReceiveListener so the Printer created in initializeObject reports finished jobs
 * through onPtrReceive, which disconnects and then closes the screen.
 */
public class FrmImpriRecarga extends Activity implements	ReceiveListener {

	// ------ Impresoras Epson
	public static Printer mPrinter = null;
	private static final int DISCONNECT_INTERVAL = 500;//millseconds
	int counter;
	/**
	 * Set by findBT to "BT:" plus the matched device's address and used by connectPrinter as the
	 * target. It stays empty when no paired device matched, so the connect attempt then fails and
	 * printData returns false.
	 */
	private String pcDirEpson="";
	// --------------
	
	// Objetos Bluetooth
	BluetoothAdapter mBluetoothAdapter;
	// Soporte BT android a puerto PARALELO
	/**
	 * The printing task writes every line to mmOutputStream. After a failed write it calls connect
	 * on mmSocket, so both must be set before the task runs.
	 */
	///VARIABLES PARA IMPRESION BT
	BluetoothSocket mmSocket;
	/**
	 * The paired device chosen by findBT. openBT builds its RFCOMM socket from it, and for printer
	 * type 3 findBT connects bluetoothPort to it directly instead.
	 */
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	/**
	 * readBuffer collects the bytes the listener thread receives until a line-feed byte arrives;
	 * readBufferPosition is the next free index and goes back to 0 at each line feed.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * Volatile because the listener thread polls it while other threads set it; true ends the loop
	 * in beginListenForData.
	 */
	volatile boolean stopWorker;
	// Soporte BT DRAVALOR LABEL
	private BluetoothPort bluetoothPort;
	/**
	 * Created anew by each printing task for printer type 3. bluetoothPort is the connection
	 * findBT opens for that type, and hThread runs the RequestHandler started beside it.
	 */
	private ESCPOSPrinter escposPrinter;
	private Thread hThread;
	/**
	 * Loaded from the "parametros" preferences by leeParametros. pcShLicencia selects layout
	 * variants (HIE, CES, DSG, DIA, COR, PJL and others) throughout, so it must be loaded before
	 * CargaParametros or CargaDatos run.
	 */
	private String pcShEmisor = "",pcShLicencia;
	/**
	 * pdTOTAL accumulates the rounded amount of each article line in the CargaCUERPO methods, and
	 * the CargaPIE methods write it as TOTAL RECARGA; pdTOTLI counts those lines.
	 */
	private float pdTOTAL,pdTOTLI;
	/**
	 * piDeciCan and piDeciPre are the decimal places for quantities and prices, taken from the
	 * general record in onCreate; piAge is the agent code from the same record, and 0 leaves the
	 * agent unloaded.
	 */
	private int piDeciCan,piDeciPre,piAge;

	//PDF
	private String pcNomFac,pcNomLogo;

	/**
	 * pcTipoTRZ is one character of the general record's function string, and "0" turns every lot
	 * lookup off. pcVerTRZ comes from the "TRZ" extra; "1" asks for lot rows and a LOTE heading.
	 */
	private String pcTipoTRZ,pcVerTRZ;

	/**
	 * Date and time of the recharge, read from TRASCAB by the CargaCABEBT methods. They stay empty
	 * when no TRASCAB row matches piRecarga, and the printed header then shows only the labels.
	 */
	private String pcFechaRecarga = "",pcHoraRecarga = "";

	/**
	 * Base name of the PDF; CargaPath builds pcNomFac, the full PDF path, and pcNomLogo, the logo
	 * file beside it, from this name plus a date suffix.
	 */
	private static String pcNomFichero;
	/**
	 * piRetardoBT is waited before the first line and again before the final paper feed. A zero
	 * piRetardoBTli skips the wait after each line.
	 */
	// 0=No retardo
	private int piRetardoBT,piRetardoBTli;
	/**
	 * Substrings searched for in each paired device name by findBT. Any match selects the device,
	 * so order only matters in that the first device of the paired set that matches wins. Two of
	 * the names also switch the print path, as findBT shows.
	 */
	private static String[] pcTiposBT = {"BT-PTR","BT-200","BT-100","BT230","BT220","XXXXJ","mobile printer","Mobile Printer","MOBILE PRINTER","MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","TM-P20","SW_","K419_6688"};
	/**
	 * Shared between background steps and the onPostExecute handlers: a non-empty pcERROR_MENS
	 * makes the next step stop and show an error, while piERROR_CODE only picks the phase label.
	 * findBT sets 1 and 2 without an exception and 3 or 4 on one, Hilo reuses 3 and 4, openBT sets
	 * 5 and 6, and the printing tasks 7 and 8.
	 */
	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
	//PARAMETROS USUARIO PANTALLA---------------------------//
	private int piUSUCod;
	/**
	 * Widths and options decoded from fixed positions of the agent's VAR and LIN strings by
	 * CargaParamUSU; StringToInteger turns any non-numeric slice into 0.
	 */
	private int piUSUDes;
	private int piUSULot;
	private int piUSUDto;
	private int piUSUImp;
	private int piUSUCan;
	// Otros parametros usuario
	private int piUSUTip;
	private int piUSUPre;
	// Tipo de agrupacion
	@SuppressWarnings("unused")
	private int piUSUAgru;
	@SuppressWarnings("unused")
	private int piUSUTipAgru;
	/**
	 * True when LIN position 11 holds "0"; CargaParamLIN then adds a discount heading to the
	 * title.
	 */
	private boolean plUSUDto;
	//**************************************************
	// Declaración de Variables Parametros Impresion
	private boolean plUSUImpPress;
	// Opciones de impresion de lineas del usuario
	private boolean plUSUSepCod;
	/**
	 * Each separator flag is only ever set to true by CargaParamUSU, from one LIN position, and
	 * adds a single blank after the matching heading in CargaParamLIN.
	 */
	private boolean plUSUSepDes;
	private boolean plUSUSepDto;
	private boolean plUSUSepImp;
	private boolean plUSUSepCan;
	private boolean plUSUSepTip;
	private boolean plUSUSepPre;
	@SuppressWarnings("unused")
	private boolean plUSUSepLog;
	/**
	 * From LIN position 23. When true, CargaCUERPO1 skips counting lots and always writes the
	 * article row followed by one separate row per lot.
	 */
	private boolean plUSULotSub=false;
	/**
	 * piXXPapel is the agent's lines per page, set in CargaAgente; piXXCab, piXXLin and piXXPie
	 * are the header, body and footer row counts gathered by TestOcupa, and piXXCorte is the cut
	 * allowance TestOcupa sets to 6.
	 */
	private int  piXXCab,piXXCorte,piXXPapel,piXXLibre;
	
	/**
	 * Body lines per page computed by TestOcupa, one entry per page, with room for 50 pages.
	 */
	private final int[] piLinporPag=new int[50];
	/**
	 * piHuecoP is the body space on a page that also carries the footer, piHuecoG the body space
	 * on a full page; TestOcupa derives both from piXXPapel.
	 */
	private int piXXPie,piXXLin,piHuecoP=0,piHuecoG=0;
	
	/**
	 * plEmpieza is set by a printing task once every line is written; the listener thread in
	 * beginListenForData then stops, flushes and closes the progress dialog. plImprimiendo makes
	 * the exit button ask for confirmation first.
	 */
	private boolean plEmpieza=false,plImprimiendo=false;
	/**
	 * plFind and plOpen hold the results of findBT and openBT, and ImpresionBT needs both. plBT
	 * and plPDF record which button started Hilo and are cleared after a run without errors.
	 */
	private boolean plFind=false,plOpen=false,plBT=false,plPDF=false;	
	/**
	 * Decided from the device name in findBT: plDravalorGrande, set only for printer type 3, picks
	 * the 60-column header rows and ImprimiendoBT3_1; plK419 picks ImprimiendoBT_1 for printer
	 * type 1.
	 */
	private boolean plDravalorGrande=false,plK419=false;
	/**
	 * From the "sdBD" preference: true puts the PDF under the app's external files folder, false
	 * in the databases folder of the app's data.
	 */
	private boolean plSD;
	private boolean plSiLote=false;
	/**
	 * Read by the Yes button of DialogoAviso: "BT" starts ImpresionBT, anything else, such as the
	 * "Salir" this screen sets, calls Salida.
	 */
	private String pcAccion="";
	
	//Para las impresiones
	int piRecarga;
	/**
	 * Intent extras. pcOrd picks the ORDER BY of the body queries ("2" name, "3" family, "4" line
	 * order, "5" group in CargaCUERPO1), pcVal names the tariff as "Tarifa-1" to "Tarifa-6",
	 * pcAgru the grouping level (Consumo, Comercial, Logistica, Almacenaje), and pcCampos is an
	 * eight-character string of 0/1 column flags.
	 */
	private String pcOrd,pcVal,pcAgru,pcCampos;
	
	// Objetos General
	//**************************************************
	// Declaracion de Variables Generales
	private General oGeneral;
	/**
	 * Loaded by CargaAgente. Nearly every step reads its printer type, name option and the LIN,
	 * IMP and VAR option strings, so it must be loaded before printing or a PDF starts.
	 */
	private Agente oAgente;

	private GestorBD myBDAdapter;
	/**
	 * Main connection opened by AbrirBD; the background printing and PDF tasks each open their own
	 * connection through a new GestorBD instead.
	 */
	private SQLiteDatabase db;
	
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorAlmacenTRZ gestorALMTRZ;
	/**
	 * Writes the TmpImp rows that the printing and PDF tasks later read back.
	 */
	private GestorTmpImpInv gestorIMP;
	
	private Dialog customDialog = null;
	private TextView tvTitu;
	/**
	 * Created by DialogoAviso with a callback that throws a RuntimeException; the No button sends
	 * it a message, which ends the nested Looper.loop the dialog is waiting in.
	 */
	private Handler handler = null;
	private final String pcFValorada="1"; 
	/**
	 * progress is shown by the printing and PDF tasks, progress2 by Hilo while the data is
	 * gathered.
	 */
	private ProgressDialog progress,progress2;
	private Button btnSalir;

	private LinearLayout lyEmail;
	private Button btnEmail;

	private ImageButton imgBT,imgPDF;
	
	/**
	 * Column title line for the printed body. CargaParamLIN builds it first; the CargaCABEBT
	 * methods rebuild it at the widths of the chosen printer, and the CargaCABE methods store
	 * whichever version is current.
	 */
	private String pcWTITU="";
	/**
	 * Heading fragments built by CargaParamLIN: indexes 0 to 10 hold labels or runs of blanks, 11
	 * to 16 optional one-blank separators.
	 */
	private final String[] pcWL=new String[50];
	/**
	 * Pairs per column: the even entry is the column width, and a non-zero odd entry after it adds
	 * one separating space. 0/1 code, 2/3 name, 4/5 Deposito, 6/7 Agrupación, 8/9 Reposición,
	 * 10/11 Tarifa, 12/13 Importe, 14/15 Unidades.
	 */
	///VARIABLES PARA IMPRESION BT
	// Anchos de las columnas de la linea impresa
	private final int[] piWLIN=new int[50];
	/**
	 * Created by CreandoPDF before any table is built; LINEAPDF, TipoDocu, TituLin and PIEPDF use
	 * them, so those helpers only work after CreandoPDF has set them.
	 */
	private Font arial15,arial20,arial,arialSmall;

	//Lista de campos segun elegido en usuario
	private final String[] listaCampos=new String[9];
	/**
	 * Highest column index, inclusive, that the detail loops fill from listaCampos. It must stay
	 * at or below 8, since lista holds indexes 0 to 8 and index 0 is never used.
	 */
	// Campo mas alto con valor mostrado
	public int piNumCamposMinimo=0; 
	
	// Cabecera e Pie de la impresora
	private String pcTXTCAB1="";
	/**
	 * Header texts read from TextosImp by CargaParamCAB; ImprimiendoBT prints the non-blank ones
	 * at the top of each page for licence DSG.
	 */
	private String pcTXTCAB2="";
	private String pcTXTCAB3="";
	private String pcTXTCAB4="";
	private String pcTXTCAB5="";
	private String pcTXTPIE1="";
	private String pcTXTPIE2="";
	private String pcTXTPIE3="";
	private String pcTXTPIE4="";
	private String pcTXTPIE5="";
	/**
	 * Each flag shows its column only when it is "1": pcIDes the name, pcIExi Deposito, pcIAgr
	 * Agrupación, pcIRes Reposición, pcITar Tarifa, pcIImp Importe, pcIUnd Unidades.
	 */
	// 0-No imprime 1-Si imprime
	private String pcICod,pcIDes = "",pcIExi = "",pcIAgr = "",pcIRes = "",pcITar = "",pcIImp = "",pcIUnd = "";
	/**
	 * Total of grouped quantities when the grouping is Logistica, set at the end of CargaCUERPO1;
	 * CargaPIE1 prints it for licences CES and DIA.
	 */
	private float pdBultos=0; 
	
	/**
	 * Reads the extras and options, builds the PDF column labels, wires the buttons and loads
	 * records in dependency order: preferences, database, managers, general record, agent, then
	 * the Printer object.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_impri_recarga);
		
		progress = new ProgressDialog(this);
		progress2 = new ProgressDialog(this);

		// getExtras() must carry "Recarga", "Ord", "Val", "Agru", "TRZ" and "Camp"; with no extras
		// at all it returns null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		piRecarga=bundle.getInt("Recarga");
		pcOrd=bundle.getString("Ord");
		pcVal=bundle.getString("Val");
		pcAgru=bundle.getString("Agru");
		pcVerTRZ=bundle.getString("TRZ");
		pcCampos=bundle.getString("Camp");
		pcNomFichero="Recarga";
		
		// pcCampos needs at least eight characters, one flag per position: 0 code, 1 name, 2
		// existence, 3 grouping, 4 rest, 5 value, 6 amount, 7 units. A shorter string throws here.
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
		// Labels 1 to 3 are always present whatever the code, name and existence flags say; each
		// further flag that is "1" takes the next free index. Example: pcCampos "11010011" puts
		// Agrupación at 4, Importe at 5 and Unid. at 6, leaving piNumCamposMinimo at 6. With all
		// five on it reaches 8, the last index of listaCampos.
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
		// The number is shown with three digits, so recharge 7 reads Recarga(007).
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
				// Once a print job has been sent, exit goes through a Yes/No dialog with pcAccion
				// "Salir", whose Yes runs Salida.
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
				// The PDF button is hidden so both outputs cannot be started together;
				// CargaParametros runs here on the UI thread before Hilo moves to the background.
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
				// CargaPath must set the file names first; the button is then disabled so a second
				// tap cannot start another PDF run.
				if (CargaPath()){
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
			// Order matters: the managers need db, CargaGenerales needs gestorGEN, and CargaAgente
			// needs the general record for the agent code.
			CargaGestores();

			CargaRetardoBT();

			if (CargaGenerales()) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun() must hold at least 13 characters; the one at index 12 becomes
				// pcTipoTRZ.
				pcTipoTRZ=oGeneral.getFun().substring(12,13);
				piAge=oGeneral.getAge();
				// With agent code 0 no agent is loaded and no Printer object is made, so nothing
				// starts on its own.
				if (piAge!=0){
					if (CargaAgente()) {
						initializeObject();
						// Unless FrmStart.lshSiPDF is set, printing starts at once as if the
						// Bluetooth button had been tapped.
						if (!FrmStart.lshSiPDF) imgBT.performClick();
					}
				}
			}
			else{
				AvisoSale("Inicio recarga","Error generales","");
			}
		}
		else{
			AvisoSale("Inicio recarga","No existe Base de Datos","");
			finish();
		}	
	}

	@Override
	protected void onDestroy() {
		// mPrinter is static and keeps its listener after this activity ends unless it is cleared
		// here; the next onCreate creates a new one through initializeObject.
		if (mPrinter != null) {
			mPrinter.setReceiveEventListener(null);
			mPrinter = null;
		}
		super.onDestroy();
	}
	
	// Retardos del bluetooth guardados en preferencias
	public void CargaRetardoBT(){
        // Delays in milliseconds; a missing key gives 0. piRetardoBT is slept between Bluetooth
        // steps and before the result dialogs, piRetardoBTli after each printed line.
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT=prefe.getInt("retardobt",0);       
        piRetardoBTli=prefe.getInt("retardobtli",0);       
	}
    	
	/**
	 * Loads the option sets the chosen output needs; CargaParamUSU must come before CargaParamLIN,
	 * which reads the widths it sets. Printer type 1 without licence HIE also loads the TextosImp
	 * header texts, while type 4 loads nothing when a PDF is requested. Any exception ends in
	 * AvisoSale, which on this UI thread shows a dialog whose button closes the screen.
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
	 * Runs inside Hilo.doInBackground. Header, body and footer rows are stored in that order, each
	 * only when the previous step returned true, and TestOcupa runs last because it counts the
	 * rows already in TmpImp. Failures go through AvisoSale, which off the UI thread only fills
	 * pcERROR_MENS, so Hilo.onPostExecute shows the message and no printing starts.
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
				// plDravalorGrande is only ever set for printer type 3, so type 2 always takes the
				// 48-column CABE2 set below.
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
		// The error fields are cleared for the new job, and plEmpieza is reset so the listener
		// thread cannot stop before this job's lines are written.
		piERROR_CODE=0;
		pcERROR_MENS="";
		plEmpieza=false;
		if (plFind && plOpen) {
			if (oAgente.getImpresora()!=3) {
				// The listener starts before the task, so it is already running when the task sets
				// plEmpieza at the end.
				beginListenForData();
			}
	    	// Llama al proceso que imprimirá en el BT
			if (oAgente.getImpresora()==1) {
				// Licence HIE on printer type 1 uses the same Printer receipt path as type 4.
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

	/**
	 * Returns true when a paired device's name contains one of pcTiposBT; on the way it sets
	 * mmDevice, pcDirEpson, plK419 and, for printer type 3, plDravalorGrande, and connects
	 * bluetoothPort. Each stage first sleeps piRetardoBT, including once per name tested: with a
	 * 100 ms delay and 16 names, a device that matches none costs 1.6 s.
	 */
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
		   		// The enable request is only launched; the code does not wait for the user's
		   		// answer and reads the paired set straight away.
		   		if(!mBluetoothAdapter.isEnabled()) {
		   			Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		   			startActivityForResult(enableBluetooth, 0);
		   		}

		   		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		   		lRes=false;
		   		Retardo(piRetardoBT);   
		   		// With no paired devices lRes stays false and no message is set here; Hilo then
		   		// reports code 4.
		   		if(pairedDevices.size() > 0){
		   			for (BluetoothDevice device : pairedDevices) {
		   				// Devices without a readable name are skipped before the substring test.
		   				if (device.getName() == null) {
		   					continue;
		   				}
		   				// Once a device has matched, later devices are passed over; the break only
		   				// leaves the inner name loop.
		   				if (!lRes) {
		   					int iTiposIMP=pcTiposBT.length;
		   					for (int i = 0; i < iTiposIMP; i++) {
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
		   				pcERROR_MENS="Modelos (BT-PTR/BT-200/BT230) no encontrados";
		   			}
		   			// For printer type 3 a RequestHandler thread is started whenever the paired
		   			// set is non-empty, whether or not a name matched.
		   			if (oAgente.getImpresora()==3) {

		   				RequestHandler rh = new RequestHandler();

		   				hThread = new Thread(rh);
		   				hThread.start();
		   			}
		   		}
		   	}
		}
	   	catch(NullPointerException e) {
	   		// Exceptions become codes 3 and 4 with their message; when findBT returns false, Hilo
	   		// then replaces both with code 4 and its own text.
	   		piERROR_CODE=3;
	   		pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
	   	}
	   	catch(Exception e) {
	   		piERROR_CODE=4;
	   		pcERROR_MENS="Buscando Dispositivo "+e.getMessage();
	   	}
	    return lRes;
	}

	/**
	 * Opens an RFCOMM socket to mmDevice and takes both streams. A socket already connected is
	 * closed first, and a failed connect is retried once with a new socket; only when both
	 * attempts fail does it return false, with pcERROR_MENS holding the first failure's message.
	 * Needs mmDevice from findBT; without it the null pointer lands in the code 5 branch.
	 */
	private boolean openBT() {
		boolean lRes = false;
		
		try {
			Retardo(piRetardoBT);   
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
	 * Sets stopWorker first so the listener thread leaves its loop, then closes the output stream,
	 * input stream and socket in that order; a null stream stops the sequence there and the error
	 * is only printed.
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
	 * pSUBRASI and pSUBRANO send the same two-byte prefix and differ only in the last byte, 1 or
	 * 0; ImprimiendoBT always calls them as a pair around a single header write.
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
	 * pDOBLESI and pDOBLENO each write one control byte; ImprimiendoBT wraps every "ces" footer
	 * row between them.
	 */
	public void pDOBLESI() throws IOException {
        mmOutputStream.write(0x0E);
	}

	public void pDOBLENO() throws IOException {
        mmOutputStream.write(20);
	}
	
	/**
	 * Sends ESC, 97, then the count as one byte. OutputStream.write keeps only the low 8 bits, so
	 * the count must stay within 0 to 255; ImprimiendoBT uses it at page breaks with piXXCorte
	 * plus 2 to 5.
	 */
	public void pSALTA(int iVeces) throws IOException {
        mmOutputStream.write(0x1B); // ESC
        mmOutputStream.write(97); // a
        mmOutputStream.write((char)iVeces);
	}
	
	/**
	 * Same three bytes as pSALTA, then 60 spaces. ImprimiendoBT passes the lines left on the page,
	 * piXXPapel minus the lines it counted, and the same 0 to 255 limit applies.
	 */
	public void pSALTAFINAL(int iVeces) throws IOException {
        mmOutputStream.write(0x1B); // ESC
        mmOutputStream.write(97); // a
        mmOutputStream.write((char)iVeces);
        // Forma un string con 60 espacios
        String c1=MdShared.Repite(" ",60);
        mmOutputStream.write(c1.getBytes());
	}


    /**
     * Starts a thread that drains mmInputStream until stopWorker is set. Bytes up to each line
     * feed are gathered in readBuffer and then dropped; the thread's real job is to notice, once
     * plEmpieza is true and no input is pending, that printing is over, flush the stream and close
     * the progress dialog. ImprimiendoBT and ImprimiendoBT2 rely on this, as their onPostExecute
     * does not close it.
     */
    void beginListenForData() {
        try {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; ImpresionBT calls it on the UI thread from Hilo.onPostExecute.
            final Handler handler = new Handler();
            final byte delimiter = 10;
            stopWorker = false;
            readBufferPosition = 0;
            // The buffer holds at most 1024 bytes between two line feeds.
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                @Override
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
                                        // The posted runnable is empty, so a received line has no
                                        // effect beyond resetting the buffer position.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else if (plEmpieza) {
                                // Only when input is idle and the task has flagged the end does
                                // the loop stop; an IOException also stops it.
                                stopWorker = true;
                                mmOutputStream.flush();
                                progress.dismiss();
                            }
                        } catch (IOException ignored) {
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
     * Sleeps the calling thread; 0 returns at once, and an interruption or a negative value is
     * swallowed, so callers never see an exception. It also runs on the UI thread, from the
     * onPostExecute handlers, where it holds the dialogs back by piRetardoBT.
     */
    public void Retardo(int milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens pcNomFac in whatever app handles application/pdf. The file is shared through a
     * FileProvider content URI, so the authority string must match a provider declared for the
     * app, and the read-permission flag lets the viewer open it; with no viewer installed,
     * startActivity throws.
     */
    private void AbrirPDF() {
        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Modificación de permisos
        File f = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }

    protected void SendEmail() {
    }

    /**
     * Builds the page header as a one-column table: the document block from TipoDocu in a cell
     * from createCell, then the column titles from TituLin in a second row. CreandoPDF calls it
     * for the first page and after each page break, with the new page number.
     */
    private Element CABPDF(int iPag) {
        Element element;
        PdfPCell cell;
        //Creamos una tabla de 1 columna
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);

        //Metemos dentro de la celda un elemento
        element = TipoDocu(iPag);
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);

        element = TituLin();
        cell = new PdfPCell((PdfPTable) element);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        return table;
    }

    /**
     * Lays out one detail row with piNumCamposMinimo columns, using the same relative widths as
     * TituLin so values sit under their titles. Widths are shares of the page width: with six
     * columns, 9+35+6+16+6+6 = 78, so the code column gets 9/78, about 12%. Counts below 3 fall
     * back to three columns, and cells 4 to 8 are added only when the count reaches them, so each
     * call fills exactly one row.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8) {
        PdfPCell cell;
        //Anchos de columna según el número de campos
        float[] piCamposX;

        switch (piNumCamposMinimo) {
            case 1:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 2:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 3:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 4:
                piCamposX = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piCamposX = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                piCamposX = new float[]{9, 35, 6};
        }

        PdfPTable table = new PdfPTable(piCamposX);
        table.setWidthPercentage(100);

        //Metemos dentro de cada celda un elemento distinto
        cell = new PdfPCell(new Paragraph(c1, arial));
        // Every border is 0, so detail rows print without rules. Columns 1, 3 and 5 to 8 align
        // right, the name and column 4 left, matching TituLin's titles.
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 7) {
            // Column 7 first treats c7 as a file name under MiBaseDeDatos/Pictures in the app's
            // external files folder; when no image can be read from it, img stays null and c7 is
            // printed as text instead.
            Image img = null;
            try {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
                String pcNomImagen = dir.getAbsolutePath() + "/" + c7;
                img = Image.getInstance(pcNomImagen);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (img != null) {
                cell.addElement(new Chunk(img, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(c7, arial));
                cell.setBorderWidth(0);
                cell.setBorderWidthLeft(0);
                cell.setBorderWidthRight(0);
                cell.setBorderWidthTop(0);
                cell.setBorderWidthBottom(0);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }

            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(c8, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        return table;
    }

    /**
     * Builds the document block: a shaded "Tipo documento" label above a 72-point-high cell
     * holding the listing line, the agent line and the page number. The date shown is today's date
     * from getFechaActual, not the recharge date read from TRASCAB. Page 2 prints as "  2" because
     * of %3d.
     */
    private Element TipoDocu(int iPag) {
        PdfPCell cell;
        String cMatricula = "";

        //Creamos una tabla de 1 columna
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        //Metemos dentro de cada celda un elemento distinto
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72f);

        // The vehicle text is optional: any failure in LeerDatosVehiculo leaves it empty.
        try {
            cMatricula = LeerDatosVehiculo(String.valueOf(oAgente.getCodigo()));
        } catch (Exception ignored) {
        }

        String c1 = "Listado de Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ") del " + getFechaActual() + "    Emisor(" + pcShEmisor + ")";
        String c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom() + "  " + cMatricula, 195);
        String c3 = "Página: " + String.format(Locale.getDefault(), "%3d", iPag);

        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial15));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        cell.addElement(p);


        table.addCell(cell);
        return table;
    }

    /**
     * Builds the shaded title row with the same width table as LINEAPDF. Titles 1 to 4 are always
     * added, then titles 5 up to piNumCamposMinimo where the label is not empty; titles 1 and 3
     * align right, 2 and 4 left, the rest right.
     */
    private Element TituLin() {
        PdfPCell cell;

        float[] piCamposX;
        switch (piNumCamposMinimo) {
            case 1:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 2:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 3:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 4:
                piCamposX = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piCamposX = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                piCamposX = new float[]{9, 35, 6};
        }

        PdfPTable table = new PdfPTable(piCamposX);
        table.setWidthPercentage(100);

        //Metemos dentro de cada celda un elemento distinto
        cell = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[4], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        for (int i = 5; i <= piNumCamposMinimo; i++) {
            if (!listaCampos[i].equals("")) {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2);
                cell.setBorderWidth(0.3f);
                cell.setGrayFill(0.85f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell);
            }
        }

        return table;
    }

    /**
     * Puts the first text in a one-column, borderless, right-aligned table; only c1 is placed.
     */
    private Element PIEPDF(String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8) {
        PdfPCell cell;
        //Creamos una tabla de 1 columna
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        //Metemos en la celda el primer texto
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Base cell for CABPDF: no padding, a 0.3-point border, and the given column and row spans.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * Sets pcNomFac and pcNomLogo and returns true once a folder is chosen. The file name is
     * pcNomFichero, a dash and today's date as yyyy_MM_dd, so two PDFs on the same day share one
     * name; if formatting fails the name has no date. Folder creation results are not checked, so
     * true only means the names were set.
     */
    private boolean CargaPath() {
        boolean lRes = false;
        String pcNomFich = pcNomFichero.trim();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date today = new Date();
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(today);
        } catch (Exception ignored) {
        }

        try {
            // With plSD the folder is MiBaseDeDatos under the app's external files directory,
            // created with all parents; otherwise it is the databases folder beside the app's
            // files directory.
            if (plSD) {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    dir.mkdirs(); //Si no existe el directorio lo crea!!!
                }
                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
                lRes = true;
            } else {
                File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    dir.mkdir(); //Si no existe el directorio lo crea!!!
                }
                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
                lRes = true;
            }

        } catch (Exception io) {
        }
        return lRes;
    }

    //region private void CargaCABEBT()
    private void CargaCABEBT() {

        // Reads the recharge date and time, then rebuilds piWLIN and pcWTITU for ImprimiendoBT at
        // 60 columns. Only the code width and its separator are reset first; a column whose flag
        // is off keeps whatever width CargaParamLIN left at that index. Each column that is on
        // sets its width and a separator of 1 and adds its title. With several TRASCAB rows the
        // last one read wins.
        String cVar;

        String cQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB "+
                        "WHERE TRASCAB.fiTrasNum = "+piRecarga;
        Cursor rdr = db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()) {
            do {
                pcFechaRecarga = rdr.getString(0);
                pcHoraRecarga  = rdr.getString(1);

            } while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        // Licence CES orders grouping before quantity, matching the CES branch of ImprimiendoBT,
        // which joins cAgrupa before cDeposito.
        if (pcShLicencia.trim().equals("CES")) {

            // The code column needs both the "Camp" code flag and "1" at index 11 of the agent's
            // IMP string. Its width is piUSUCod, plus 4 when the presentation is printed with it:
            // piUSUCod 6 gives 10 and "CODIGO" goes to RPAD for 10, while a width of 6 or less
            // cuts it, so 4 gives "CODI".
            if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
                {
                    piWLIN[0] = piUSUCod;
                    if (plUSUImpPress && (piUSUCod != 0)) {
                        piWLIN[0] = piUSUCod + 4;
                    }
                }
            if (piWLIN[0] != 0) {
                    pcWTITU = "CODIGO";

                    if (piWLIN[0] > 6) {
                        pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
                    } else {
                        pcWTITU = pcWTITU.substring(0, piWLIN[0]);
                    }

                    piWLIN[1] = 1;
                    pcWTITU += " ";
            }

            if (pcIDes.trim().equals("1")) {
                piWLIN[2] = 25;
                cVar = "DESCRIPCION";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU += " ";
            }

            if (pcIAgr.trim().equals("1")) {
                piWLIN[6] = 4;
                cVar = "AGRU";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU += " ";
            }

            if (pcIExi.trim().equals("1")) {
                piWLIN[4] = 7;
                cVar = "CANTIDAD";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU += " ";
            }


            if (pcIRes.trim().equals("1")) {
                piWLIN[8] = 6;
                cVar = "RESTO ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU += " ";
            }

            if (pcITar.trim().equals("1")) {
                piWLIN[10] = 6;
                cVar = "TARIFA";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU += " ";
            }

            if (pcIImp.trim().equals("1")) {
                piWLIN[12] = 7;
                cVar = "IMPORTE ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU += " ";
            }

            if (pcIUnd.trim().equals("1")) {
                piWLIN[14] = 3;
                cVar = "UND";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU += " ";
            }

            // LOTE is appended with no width of its own; ImprimiendoBT puts each row's fcImpTx
            // text at the end of the line, below it.
            if (pcVerTRZ.trim().equals("1")) {
                    cVar = "LOTE";
                    pcWTITU +=cVar;
            }

            // With every column on, widths and separators add up to 65 plus the code width and its
            // separator, so the title is cut to 60; with code 10, name and quantity only, it is 11
            // + 26 + 8 = 45 and goes to RPAD for 60.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        } else {
            // Other licences use the order code, name, quantity, grouping, rest, tariff, amount,
            // units, matching the non-CES branch of ImprimiendoBT.
            if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
            {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress && (piUSUCod != 0)) {
                    piWLIN[0] = piUSUCod + 4;
                }
            }

            if (piWLIN[0] != 0) {
                pcWTITU = "CODIGO";

                if (piWLIN[0] > 6) {
                    pcWTITU  = MdShared.RPAD(pcWTITU,piWLIN[0]);
                } else {
                    pcWTITU = pcWTITU.substring(0, piWLIN[0]);
                }

                piWLIN[1] = 1;
                pcWTITU += " ";
            }

            if (pcIDes.trim().equals("1")) {
                piWLIN[2] = 25;
                cVar = "DESCRIPCION";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU += " ";
            }

            if (pcIExi.trim().equals("1")) {
                piWLIN[4] = 7;
                cVar = "CANTIDAD";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU += " ";
            }

            if (pcIAgr.trim().equals("1")) {
                piWLIN[6] = 4;
                cVar = "AGRU";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU += " ";
            }

            if (pcIRes.trim().equals("1")) {
                piWLIN[8] = 6;
                cVar = "RESTO ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU += " ";
            }

            if (pcITar.trim().equals("1")) {
                piWLIN[10] = 6;
                cVar = "TARIFA";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU += " ";
            }

            if (pcIImp.trim().equals("1")) {
                piWLIN[12] = 7;
                cVar = "IMPORTE ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU += " ";
            }

            if (pcIUnd.trim().equals("1")) {
                piWLIN[14] = 3;
                cVar = "UND";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU += " ";
            }

            if (pcVerTRZ.trim().equals("1")) {
                cVar = "LOTE";
                pcWTITU += cVar;
            }

            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        }

    }
    //endregion

    //region private void CargaCABEBT2()
    private void CargaCABEBT2() {

        // Same column widths and order as the non-CES branch of CargaCABEBT, but the title is
        // fitted to 48 columns and gets no LOTE title. ImprimiendoBT_1, ImprimiendoBT2,
        // ImprimiendoBT3 and ImprimiendoBT3_1 call it before their first line.
        String cVar;

        String cQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB "+
                        "WHERE TRASCAB.fiTrasNum = "+piRecarga;
        Cursor rdr = db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()) {
            do {
                pcFechaRecarga = rdr.getString(0);
                pcHoraRecarga  = rdr.getString(1);

            } while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
        {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                    piWLIN[0] = piUSUCod + 4;
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            if (piWLIN[0] > 6) {
                pcWTITU  = MdShared.RPAD(pcWTITU,piWLIN[0]);
            } else {
                pcWTITU = pcWTITU.substring(0, piWLIN[0]);
            }

            piWLIN[1] = 1;
            pcWTITU += " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            cVar = "DESCRIPCION";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            cVar = "CANTIDAD";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            cVar = "AGRU";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            cVar = "RESTO ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            cVar = "TARIFA";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            cVar = "IMPORTE ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            cVar = "UND";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU += " ";
        }

        // Code 10, name and quantity give 45, handed to RPAD for 48; adding the grouping column
        // brings it to 50, so the last two characters are cut.
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }

    }
    //endregion

    //region private void CargaCABEBTePSON()
    private void CargaCABEBTePSON() {

        // Variant for createReceiptData: the name column narrows to 20 and the title is fitted to
        // 40 columns. With code 10, name and quantity the widths give 11 + 21 + 8 = 40, filling
        // the line exactly.
        String cVar;

        String cQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB "+
                        "WHERE TRASCAB.fiTrasNum = "+piRecarga;
        Cursor rdr = db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()) {
            do {
                    pcFechaRecarga = rdr.getString(0);
                    pcHoraRecarga  = rdr.getString(1);

            } while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
            {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress && (piUSUCod != 0)) {
                    piWLIN[0] = piUSUCod + 4;
                }
            }

        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
            } else {
                pcWTITU = pcWTITU.substring(0, piWLIN[0]);
            }

            piWLIN[1] = 1;
            pcWTITU += " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 20;
            cVar = "DESCRIPCION";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            cVar = "CANTIDAD";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            cVar = "AGRU";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            cVar = "RESTO ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            cVar = "TARIFA";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            cVar = "IMPORTE ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            cVar = "UND";
            pcWTITU += MdShared.RPAD(cVar, piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU += " ";
        }

        if (pcWTITU.length() > 40) {
            pcWTITU = pcWTITU.substring(0, 40);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 40);
        }

    }
    //endregion

    //region private boolean CargaCABE1()
    private boolean CargaCABE1()
    {
        boolean lRes=true;

        try
        {
            // CABECERA-TITULO-FECHA-HI-HT-SN
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga("+ String.format(Locale.getDefault(),"%03d",piRecarga) +")", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            String cDato;
            // Whether the time follows the date depends on LIN position 22, the same character
            // CargaParamUSU reads as piUSUTipAgru.
            if (oAgente.getLIN().substring(22, 23).equals("1")) {
                cDato=  "Fecha :"+getFechaActual()+" "+getHoraActual();
            }
            else {
                cDato = "Fecha :"+getFechaActual();
            }

            // The date line goes to LPAD with 60, the width of this layout.
            String cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

        }
        catch (final Exception e)
        {
            lRes=false;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriRecarga.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
        return lRes;
    }
    //endregion

    //region private boolean CargaCABE2()
    private boolean CargaCABE2()
    {
        // Same rows as CargaCABE1 for the 48-column layout: the date is fitted to 47 plus a
        // trailing blank and the title to 48.
        boolean lRes=true;

        try
        {
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga("+ String.format(Locale.getDefault(),"%03d",piRecarga) +")", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            String cDato;
            if (oAgente.getLIN().substring(22, 23).equals("1")) {
                cDato=  "Fecha :"+getFechaActual()+" "+getHoraActual();
            }
            else {
                cDato = "Fecha :"+getFechaActual();
            }

            String cDato1 = MdShared.LPAD(cDato,47)+" ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            if (pcWTITU.length() > 48) {
                pcWTITU = pcWTITU.substring(0, 48);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 48);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
        }
        catch (final Exception e)
        {
            lRes=false;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriRecarga.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
        return lRes;
    }
    //endregion

    //region private boolean CargaCABEEpson()
    private boolean CargaCABEEpson()
    {
        // Same rows for the 40-column Printer receipt: the date is fitted to 39 plus a blank and
        // the title to 40.
        boolean lRes=true;

        try
        {
            // CABECERA-TITULO-FECHA-HI-HT-SN
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga("+ String.format(Locale.getDefault(),"%03d",piRecarga) +")", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            String cDato;
            if (oAgente.getLIN().substring(22, 23).equals("1")) {
                cDato=  "Fecha :"+getFechaActual()+" "+getHoraActual();
            }
            else {
                cDato = "Fecha :"+getFechaActual();
            }

            String cDato1 = MdShared.LPAD(cDato,39)+" ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            if (pcWTITU.length() > 40) {
                pcWTITU = pcWTITU.substring(0, 40);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 40);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
        }
        catch (final Exception e)
        {
            lRes=false;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriRecarga.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
        return lRes;
    }

	//endregion

    private boolean CargaCUERPO1() {
        // Stores one type L row per recharge line, with the quantity split into groups and rest,
        // the tariff and amount, and the lot data when lot detail is on. Rows are numbered by iNum
        // across articles and lots, so sorting by line number keeps each lot row right after its
        // article. Also resets and fills pdTOTAL and pdBultos for the footer.
        String cQuery;
        String cDes="";
        String cRes="";
        String cTipoDos="2";
        String cUno="1";
        String cHayTRZ="0";

        String cCan;
        String cUnd;
        String cAgru;
        String cResto;
        String cTar;
        String cImp;
        String cOrden;
        int iLinea;
        String cCod;
        int iPress;
        int iNum = 0;
        float dMulti;
        float dUndCom;
        float dUndLog;
        float dUndAlm;
        float dCan;
        float dUnd;
        float dTari;
        float dImp;
        float dAgru;
        float dResto;
        float dDivi;
        boolean lNeg;
        boolean lRes = true;
        String cNeg;
        Cursor rdr ;
        String cTipoArt = "";
        float dTar1;
        float dTar2;
        float dTar3;
        float dTar4;
        float dTar5;
        float dTar6;
        int iNumLote ;
        float dBultos = 0;
        String cQuery1;

        pdTOTAL = 0;
        // pcOrd picks the order: "2" by short or long name according to the agent's name option,
        // "3" by family and subfamily, "4" by recharge line number, "5" by group; anything else by
        // code and presentation.
        cOrden = "A.fcArtCodigo, A.fiArtPrese";
        if (pcOrd.trim().equals(cTipoDos)) {
            if (oAgente.getNomArt().trim().equals(cUno))  {
                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        } else if (pcOrd.trim().equals("4")) {
            cOrden = "B.fiTralLin";
        } else if (pcOrd.trim().equals("5")) {
            cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        }

        try {

            pdBultos = 0;
            // Articles join recharge lines on code and presentation, and the default image is
            // joined optionally so lines without one still appear. Columns are read by position
            // below, so the select list order must stay as it is.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                    "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiTralNum = " + piRecarga + " ORDER BY " + cOrden;


            rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    iLinea = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);
                    cDes = rdr.getString(0);
                    cRes = rdr.getString(1);
                    dMulti = rdr.getFloat(11);
                    dUndCom = rdr.getFloat(13);
                    dUndLog = rdr.getFloat(14);
                    dUndAlm = rdr.getFloat(15);
                    cTipoArt = rdr.getString(21);
                    dTar1 = rdr.getFloat(22);
                    dTar2 = rdr.getFloat(23);
                    dTar3 = rdr.getFloat(24);
                    dTar4 = rdr.getFloat(25);
                    dTar5 = rdr.getFloat(26);
                    dTar6 = rdr.getFloat(27);

                    dCan = rdr.getFloat(9);
                    dUnd = rdr.getFloat(10);

                    lNeg = false;
                    dTari = 0;
                    cNeg = "0";
                    // A zero multiplier, or an article of type "2", counts as 1; type "2" articles
                    // also skip the grouping below, so their group and rest stay 0.
                    if (dMulti == 0 || cTipoArt.trim().equals(cTipoDos)) {
                        dMulti = 1;
                    }
                    dAgru = 0;
                    dResto = 0;
                    dDivi = 0;
                    cHayTRZ = "0";

                    // The divisor grows with the grouping level: Consumo uses the multiplier,
                    // Comercial multiplies by the commercial units, Logistica also by the logistic
                    // units, Almacenaje also by the storage units. With multiplier 1, 6 commercial
                    // and 4 logistic units, Logistica divides by 24.
                    if (!cTipoArt.trim().equals(cTipoDos)) {
                        if (pcAgru.trim().equals("Consumo")) {
                            dDivi = dMulti;
                        }

                        if (pcAgru.trim().equals("Comercial")) {
                            dDivi = dMulti * dUndCom;
                        }

                        if (pcAgru.trim().equals("Logistica")) {
                            dDivi = dMulti * dUndCom * dUndLog;
                        }

                        if (pcAgru.trim().equals("Almacenaje")) {
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        }

                        // The split works on the absolute quantity and puts the sign back on all
                        // three values: 50 with divisor 24 gives 2 groups and rest 2, and −50
                        // gives −2 and −2. lNeg is passed on as cNeg "1". A zero divisor, as with
                        // an unknown grouping name, leaves both at 0.
                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi;

                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }

                    // An unknown tariff name leaves the price at 0, so the amount is 0 too.
                    if (pcVal.trim().equals("Tarifa-1")) {
                        dTari = dTar1;
                    }

                    if (pcVal.trim().equals("Tarifa-2")) {
                        dTari = dTar2;
                    }

                    if (pcVal.trim().equals("Tarifa-3")) {
                        dTari = dTar3;
                    }

                    if (pcVal.trim().equals("Tarifa-4")) {
                        dTari = dTar4;
                    }

                    if (pcVal.trim().equals("Tarifa-5")) {
                        dTari = dTar5;
                    }

                    if (pcVal.trim().equals("Tarifa-6")) {
                        dTari = dTar6;
                    }

                    // Quantity and price are rounded to their decimal settings before multiplying,
                    // and the amount to 2 decimals: 12 units at 1.50 add 18.00 to pdTOTAL.
                    dCan = MdShared.Redondea(dCan, piDeciCan);
                    dTari = MdShared.Redondea(dTari, piDeciPre);
                    dImp = MdShared.Redondea(dCan * dTari, 2);
                    pdTOTAL = pdTOTAL + dImp;
                    pdTOTLI = pdTOTLI + 1;


                    // cHayTRZ is "1" only when the general record enables traceability and
                    // gestorALMTRZ reports lot data for this code and presentation.
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                            cHayTRZ = cUno;
                        }
                    }
                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);

                    // A quantity below one group shows rest 0, not the quantity: 10 with divisor
                    // 24 prints group 0 and rest 0.
                    if ( dAgru==0 )
                        dResto=0;
                    cResto=MdShared.fFormataVer(dResto, piDeciCan);

                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    // With the agent's short-name option, the short name replaces the description
                    // unless it is blank.
                    if (oAgente.getNomArt().trim().equals(cUno)) {
                        if (!cRes.trim().equals(""))
                            cDes = cRes;
                    }

                    if (lNeg) {
                        cNeg = cUno;
                    }
                    iNum++;
                    // Only the Logistica grouping feeds the package count that CargaPIE1 prints.
                    if (pcAgru.trim().equals("Logistica")) {
                        dBultos = dBultos + dAgru;
                    }

                    if (pcVerTRZ.trim().equals(cUno) && !pcTipoTRZ.trim().equals("0")) {
                        // Lot detail needs both the TRZ extra and traceability in the general
                        // record. ExecuteScalar counts the line's lots, a step skipped when
                        // plUSULotSub is set.
                        cQuery1 = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLinea;
                        iNumLote = 0;
                        // Solo se cuentan los lotes de la linea si el usuario no los restringe
                        if (!plUSULotSub)
                            iNumLote = ExecuteScalar(cQuery1);

                        // Several lots, a single long lot name (ExecuteScalar reports 2) or
                        // plUSULotSub give the article row plus one TZ row per lot; otherwise the
                        // single lot's name, if any, goes into the article row's fourth argument
                        // and plSiLote is set.
                        if (iNumLote > 1 || plUSULotSub) {
                            gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" +String.format(Locale.getDefault(),"%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                            Cursor rdr2 = db.rawQuery(cQuery1, null);
                            String cLote;
                            String cFecCon;
                            String cFecCad;
                            String cFecEnv;
                            String cFecFab;

                            if (rdr2.moveToFirst()) {
                                do {
                                    iNum++;
                                    dAgru = 0;
                                    dResto = 0;
                                    dDivi = 0;
                                    dCan = rdr2.getFloat(5);
                                    dUnd = rdr2.getFloat(6);
                                    lNeg = false;
                                    if (!cTipoArt.trim().equals(cTipoDos)) {
                                        if (pcAgru.trim().equals("Consumo")) {
                                            dDivi = dMulti;
                                        }

                                        if (pcAgru.trim().equals("Comercial")) {
                                            dDivi = dMulti * dUndCom;
                                        }

                                        if (pcAgru.trim().equals("Logistica")) {
                                            dDivi = dMulti * dUndCom * dUndLog;
                                        }

                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                        }

                                        if (dDivi != 0) {
                                            if (dCan < 0) {
                                                lNeg = true;
                                                dCan = 0 - dCan;
                                            }

                                            dAgru = Trunca(0, dCan / dDivi);
                                            dResto = dCan % dDivi;

                                            if (lNeg) {
                                                dCan = 0 - dCan;
                                                dAgru = 0 - dAgru;
                                                dResto = 0 - dResto;
                                            }
                                        }
                                    }
                                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                    cUnd = MdShared.fFormataVer(dUnd, 0);
                                    cAgru = MdShared.fFormataVer(dAgru, 0);

                                    if ( dAgru==0 )
                                        dResto=0;
                                    cResto=MdShared.fFormataVer(dResto, piDeciCan);

                                    cLote = rdr2.getString(0);
                                    cFecCad = rdr2.getString(1);
                                    cFecCon = rdr2.getString(2);
                                    cFecEnv = rdr2.getString(3);
                                    cFecFab = rdr2.getString(4);
                                    // Lot rows pass "TZ" as the third argument, the lot and its
                                    // dates in the text slots, and 0 where the article row passes
                                    // its amount; cNeg is the article row's sign flag.
                                    gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad , cFecCon , "", cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);

                                } while (rdr2.moveToNext());
                            }
                            rdr2.close();

                        } else {
                            // Un solo lote
                            Cursor rdr3 = db.rawQuery(cQuery1, null);
                            String cLote = "";
                            if (rdr3.moveToFirst()) {
                                cLote = rdr3.getString(0);
                                plSiLote = true;
                            }
                            rdr3.close();
                            gestorIMP.GrabaTmp("L", iNum, "", cLote, cCod +  "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                        }

                    } else {
                        gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // pdBultos is only replaced when the whole loop completes; after an exception it keeps
            // the 0 set above.
            pdBultos = dBultos;
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriRecarga.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            lRes = false;
        }
        return lRes;
    }

    /**
     * Sets fcImpT1 to 'Lote' in the title row the CargaCABE methods store with type F and
     * condition s.
     */
    public void Actualiza() throws SQLException {
        String cQuery = "UPDATE TMPIMP SET  fcImpT1 = 'Lote' " +
                "WHERE fcImpTip = 'F' And fcImpCond = 's'";
        db.execSQL(cQuery);
    }


    /**
     * Body rows for the 48-column layout, following CargaCUERPO1 with these differences: order "5"
     * is not offered, quantity and price are not rounded before the amount, pdTOTAL is not reset,
     * every lot row is written whenever lot detail is on, and an empty recharge calls AvisoSale,
     * which from Hilo's thread fills pcERROR_MENS and so stops printing.
     */
    private boolean CargaCUERPO2(){
             boolean     result = true;
             String      cSql,
                         cTra,
                         cCodArt,
                         cNomArt,
                         cCan,
                         cTar,
                         cUnd,
                         cAgru,
                         cResto,
                         cImp,
                         cHayTrz,
                         cNegat,
                         cDescripArt,
                         cTipoArt,
                         cFecCad,
                         cFecCon,
                         cFecEnv,
                         cFecFab,
                         cTmp3,
                         cOrd;
             int         iNum,iLin,iPres;
             float       dCan,dResto,dUnd, dTar, dUnLog, dUnAlm, dUnCOM, dAgAlma,dPaso,dAgru,dImp,
                         dTar1,dTar2,dTar3,dTar4,dTar5,dTar6;
             boolean     bNeg;
             Cursor      c,cCurTrz;

        cOrd    = "A.fcArtCodigo, A.fiArtPrese";
        cTmp3   ="2";
        if(pcOrd.trim().equals("2")){
            if(oAgente.getNomArt().trim().equals("1")){
                cOrd    = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese" ;
            }
            else{
                cOrd    = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese" ;
            }
            }
        else if(pcOrd.trim().equals("3")){
                 cOrd    = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
             }
        else if(pcOrd.trim().equals("4")){  			//// Orden original tabla
                cOrd    = "B.fiTralLin";
             }
        iNum = 0;
        try {
             cSql =  "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, " +
                     "B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                     "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                     "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                     "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, " +
                     "C.fcArtImgFich as Img " +
                     "FROM (Articulos as A " +
                     "INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                     "LEFT OUTER JOIN ARTIMG AS C " +
                     "ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                     "WHERE fiTralNum = " + piRecarga + " ORDER BY " + cOrd;

             c = db.rawQuery(cSql, null);


             int iCol=1;
             if (c.moveToFirst()) {
                 do {
                     iCol  = 1;

                     iLin        = c.getInt(4);
                     cCodArt     = c.getString(5);
                     iPres       = c.getInt(6);

                     cDescripArt = c.getString(0);
                     // iCol is 1, so cNomArt is the short name; it replaces the description when
                     // the agent's name option is "1" and it is not blank.
                     cNomArt     = c.getString(iCol);
                     dAgAlma     = c.getFloat(11);

                     dUnCOM      = c.getFloat(13);
                     dUnLog      = c.getFloat(14);
                     dUnAlm      = c.getFloat(15);
                     cTipoArt    = c.getString(21);

                     dTar1       = c.getFloat(22);
                     dTar2       = c.getFloat(23);
                     dTar3       = c.getFloat(24);
                     dTar4       = c.getFloat(25);
                     dTar5       = c.getFloat(26);
                     dTar6       = c.getFloat(27);

                     dCan        = c.getFloat(9);
                     dUnd        = c.getFloat(10);
                     bNeg        = false;
                     dTar        = 0;
                     cNegat      = "0";

                     ///// Calculos de cantidad,agrupados,resto

                     if (dAgAlma == 0 || cTipoArt.trim().equals(cTmp3))  dAgAlma  = 1;

                     dAgru       = 0;
                     dResto      = 0;
                     dPaso       = 0;
                     cHayTrz     = "0";

                     // dAgAlma, read from the multiplier column, plays the role of dMulti in
                     // CargaCUERPO1; the divisor and split rules are the same.
                     if ( !cTipoArt.trim().equals(cTmp3) ){
                       if (pcAgru.trim().equals("Consumo"))      dPaso = dAgAlma;
                       if (pcAgru.trim().equals("Comercial"))    dPaso = dAgAlma * dUnCOM;
                       if (pcAgru.trim().equals("Logistica"))    dPaso = dAgAlma * dUnCOM * dUnLog;
                       if (pcAgru.trim().equals("Almacenaje"))   dPaso = dAgAlma * dUnCOM * dUnLog * dUnAlm;

                       if (dPaso != 0) {
                           ///// Siempre trabaja en valor Absolutos
                           if (dCan < 0) {
                               bNeg    = true;
                               dCan    = 0 - dCan;
                           }

                          ///// Cantidad Agrupadda
                          dAgru       = Trunca(0,dCan / dPaso);
                          dResto      = dCan % dPaso;

                          if (bNeg) {
                              dCan    = 0 - dCan;
                              dAgru   = 0 - dAgru;
                              dResto  = 0 - dResto;
                          }
                      }
                  }// Comprueba el Articulo no es servicio.

                  if (pcVal.trim().equals("Tarifa-1")) dTar  = dTar1 ;
                  if (pcVal.trim().equals("Tarifa-2")) dTar  = dTar2 ;
                  if (pcVal.trim().equals("Tarifa-3")) dTar  = dTar3 ;
                  if (pcVal.trim().equals("Tarifa-4")) dTar  = dTar4 ;
                  if (pcVal.trim().equals("Tarifa-5")) dTar  = dTar5 ;
                  if (pcVal.trim().equals("Tarifa-6")) dTar  = dTar6 ;

                  // The raw quantity and tariff are multiplied and only the product is rounded to
                  // 2 decimals.
                  dImp = MdShared.Redondea(dCan * dTar, 2);
                  pdTOTAL = pdTOTAL + dImp;
                  pdTOTLI = pdTOTLI + 1;

                  if(!pcTipoTRZ.trim().equals("0") && gestorALMTRZ.HayTRZ(cCodArt, iPres))
                      cHayTrz = "1";
                  cCan        = MdShared.fFormataVer(dCan,piDeciCan);
                  cUnd        = MdShared.fFormataVer(dUnd,0);
                  cAgru       = MdShared.fFormataVer(dAgru,0);
                  if(dAgru==0) dResto = 0;
                  cResto      = MdShared.fFormataVer(dResto,piDeciCan);
                  cTar        = MdShared.fFormataVer(dTar,piDeciPre);
                  cImp        = MdShared.fFormataVer(dImp,2);

                /////  Grabamos en Tabla temporal  ////
                  if(oAgente.getNomArt().trim().equals("1") && !cNomArt.trim().equals("")){
                            cDescripArt = cNomArt;
                  }
                  if(bNeg) cNegat="1";

                  iNum = iNum + 1;
                  // The article row is written before its lots so its iNum comes first.
                  gestorIMP.GrabaTmp("L",iNum,"","",cCodArt + "/" + String.format(Locale.getDefault(), "%03d", iPres),
                    cDescripArt,cNomArt,cCan,cUnd,cAgru,cResto,cTar,cImp,cHayTrz,pcCampos,cTipoArt,cNegat,dImp,(int)dAgru,piDeciCan,pcAgru);

		  // Lot rows reuse the article's dAgAlma and unit factors to split each lot's own
		  // quantity.
		  if(pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")){
                    cSql = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd " +
                           "FROM TRASLINTRZ " +
                            "WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLin;
                    cCurTrz = db.rawQuery(cSql, null);

                    if(cCurTrz.moveToFirst()){
                        do{
                            iNum  = iNum + 1;
                            dAgru = 0;
                            dResto = 0;
                            dPaso = 0 ;

                            dCan = cCurTrz.getFloat(5);
                            dUnd = cCurTrz.getFloat(6);
                            bNeg = false;

		            if(!cTipoArt.trim().equals(cTmp3)){
                              if (pcAgru.trim().equals("Consumo"))      dPaso = dAgAlma;
                              if (pcAgru.trim().equals("Comercial"))    dPaso = dAgAlma * dUnCOM;
                              if (pcAgru.trim().equals("Logistica"))    dPaso = dAgAlma * dUnCOM * dUnLog;
                              if (pcAgru.trim().equals("Almacenaje"))   dPaso = dAgAlma * dUnCOM * dUnLog * dUnAlm;

                              if (dPaso != 0) {
                                  ///// Siempre trabaja en valor Absolutos
                                  if (dCan < 0) {
                                      bNeg    = true;
                                      dCan    = 0 - dCan;
                                  }

                                 ///// Cantidad Agrupadda
                                 dAgru       = Trunca(0,dCan / dPaso);
                                 dResto      = dCan % dPaso;

                                 if (bNeg) {
                                     dCan    = 0 - dCan;
                                     dAgru   = 0 - dAgru;
                                     dResto  = 0 - dResto;
                                 }
                             }
                            }// Comprueba el Articulo no es servicio.

                            cCan        = MdShared.fFormataVer(dCan,piDeciCan);
                            cUnd        = MdShared.fFormataVer(dUnd,0);
                            cAgru       = MdShared.fFormataVer(dAgru,0);
                            if(dAgru==0) dResto = 0;
                            cResto      = MdShared.fFormataVer(dResto,piDeciCan);

                            cTra        = cCurTrz.getString(0);
                            cFecCad     = cCurTrz.getString(1);
                            cFecCon     = cCurTrz.getString(2);
                            cFecEnv     = cCurTrz.getString(3);
                            cFecFab     = cCurTrz.getString(4);

                            /////  Grabamos en Tabla temporal  ////
                            gestorIMP.GrabaTmp("L",iNum,"TZ",cTra,cFecCad, cFecCon,"",cCan,cUnd,cAgru,cResto,cFecEnv,cFecFab,"",pcCampos,
                                    cTipoArt,cNegat,0.00f,(int)dAgru,piDeciCan,pcAgru);

                        }
                        while(cCurTrz.moveToNext());
                    }
                    cCurTrz.close();
                }
            } while (c.moveToNext());
        }
        c.close();
        // iNum 0 means the recharge had no lines; on Hilo's thread the notice is left in
        // pcERROR_MENS.
        if(iNum==0)
            AvisoSale("Listado recarga","No existen datos en las acotaciones","");

        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriRecarga.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return result;
   }


        /**
         * Body rows for the 40-column Printer receipt, built like CargaCUERPO2: order choices "2"
         * to "4", the amount from unrounded values, every lot written when lot detail is on. Each
         * lot row gets its own sign flag for its numbers, while its stored cNeg stays the
         * article's.
         */
        private boolean CargaCUERPOEpson() {
            boolean lRes = true;
            String cTipoCompara ="2";
            int iCol, iNum;
            String cSinRes, cQuery, cOrden;
            String cArti, cRes, cDes;
            int iLinea, iPress;
            String cTipoArt, cHayTRZ, cCan, cCod, cAgru, cNeg;
            float dCan=0.0F, dUndCom, dUndAlm, dUndLog, dUnd, dImp, dMulti, dTar1, dTar2, dTar3, dTar4, dTar5, dTar6, dTari, dDivi, dAgru, dResto;
            Cursor rdr, rdrTrz;
            String cUnd, cResto, cTar, cImp, cAgruTrz, cRestoTrz;
            String cLote, cFecCad, cFecCon, cFecEnv, cFecFab;
            float dCanTrz, dUndTrz, dRestoTrz;
            boolean lNeg, lNegTrz;
            String cCanTrz, cUndTrz;

            iNum = 0;

            // Columna del nombre resumido
            iCol = 1;

            cOrden = "A.fcArtCodigo, A.fiArtPrese";

            // Segun orden de articulos
            if (pcOrd.trim().equals("2")) {
                // Segun nombre de articulos
                if (oAgente.getNomArt().trim().equals("1")) {
                    cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
                } else {
                    cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
                }
            } else if (pcOrd.trim().equals("3")) {
                cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            } else if (pcOrd.trim().equals("4")) {
                cOrden = "B.fiTralLin";
            }

            try {

                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                        "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                        "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, " +
                        "C.fcArtImgFich as Img " +
                        "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        "WHERE fiTralNum = " + piRecarga +
                        " ORDER BY " + cOrden;

                rdr = db.rawQuery(cQuery, null);

                cSinRes = "";

                if (rdr.moveToFirst()) {
                    do {

                        iLinea = rdr.getInt(4);
                        cCod = rdr.getString(5);
                        iPress = rdr.getInt(6);
                        cDes = rdr.getString(0);
                        // iCol is fixed at 1, so cRes is the short-name column on every row.
                        cRes = rdr.getString(iCol);

                        dMulti = rdr.getFloat(11);
                        dUndCom = rdr.getFloat(13);
                        dUndLog = rdr.getFloat(14);
                        dUndAlm = rdr.getFloat(15);
                        cTipoArt = rdr.getString(21);
                        dTar1 = rdr.getFloat(22);
                        dTar2 = rdr.getFloat(23);
                        dTar3 = rdr.getFloat(24);
                        dTar4 = rdr.getFloat(25);
                        dTar5 = rdr.getFloat(26);
                        dTar6 = rdr.getFloat(27);

                        dCan = rdr.getFloat(9);
                        dUnd = rdr.getFloat(10);

                        lNeg = false;

                        if (dMulti == 0 || cTipoArt.trim().equals(cTipoCompara)) {
                            dMulti = 1;
                        }

                        dAgru = 0;
                        dResto = 0;

                        dDivi = 0;
                        dTari = 0;
                        cHayTRZ = "0";
                        cNeg = "0";

                        // Agrupacion y articulos negativos

                        if(!cTipoArt.trim().equals(cTipoCompara)) {
                            if (pcAgru.trim().equals("Consumo"))
                                dDivi = dMulti;
                            if (pcAgru.trim().equals("Comercial"))
                                dDivi = dMulti * dUndCom;
                            if (pcAgru.trim().equals("Logistica"))
                                dDivi = dMulti * dUndCom * dUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            if (dDivi != 0) {
                                if (dCan < 0) {
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }
                                dAgru = Trunca(0, (dCan / dDivi));
                                dResto = dCan % dDivi;
                                if (lNeg) {
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }

                        // Importes

                        if (pcVal.trim().equals("Tarifa-1")) dTari = dTar1;
                        if (pcVal.trim().equals("Tarifa-2")) dTari = dTar2;
                        if (pcVal.trim().equals("Tarifa-3")) dTari = dTar3;
                        if (pcVal.trim().equals("Tarifa-4")) dTari = dTar4;
                        if (pcVal.trim().equals("Tarifa-5")) dTari = dTar5;
                        if (pcVal.trim().equals("Tarifa-6")) dTari = dTar6;
                        dImp = MdShared.Redondea((dCan * dTari), 2);

                        pdTOTAL = pdTOTAL + dImp;
                        pdTOTLI = pdTOTLI + 1;

                        // Si hay trazabilidad
                        if (!pcTipoTRZ.trim().equals("0")) {
                            if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                                cHayTRZ = "1";
                            }
                        }

                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru = MdShared.fFormataVer(dAgru, 0);
                        if (dAgru == 0) dResto = 0;
                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);

                        // Nombre resumido del articulo si asi se indica

                        if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals(cSinRes)) {
                            // cSinRes is empty, so the short name is used whenever it is not blank
                            // and the agent's name option is "1".
                            cDes = cRes;
                        }


                        if (lNeg) cNeg = "1";

                        // Presentacion
                        cArti = cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress);

                        // Se incrementa el numero de lineas

                        iNum++;
                        gestorIMP.GrabaTmp("L", iNum, "", "", cArti, cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);

                        // Cargar trazabilidad si fuera necesario

                        if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {

                            cQuery = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, " +
                                    "fdTrzlCan, fdTrzlUnd " +
                                    "FROM TRASLINTRZ " +
                                    "WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLinea;


                            rdrTrz = db.rawQuery(cQuery, null);

                            if (rdrTrz.moveToFirst()) {
                                do {


                                    iNum++;
                                    dAgru = 0;
                                    dRestoTrz = 0;
                                    dDivi = 0;
                                    dCanTrz = rdrTrz.getFloat(5);
                                    dUndTrz = rdrTrz.getFloat(6);


                                    lNegTrz = false;

                                    if(!cTipoArt.trim().equals(cTipoCompara)) {

                                        // Factor de conversion
                                        if (pcAgru.trim().equals("Consumo"))
                                            dDivi = dMulti;
                                        if (pcAgru.trim().equals("Comercial"))
                                            dDivi = dMulti * dUndCom;
                                        if (pcAgru.trim().equals("Logistica"))
                                            dDivi = dMulti * dUndCom * dUndLog;
                                        if (pcAgru.trim().equals("Almacenaje"))
                                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;


                                        // Conversion de cantidades
                                        dAgru = 0;
                                        dRestoTrz = 0;
                                        if (dDivi != 0) {
                                            if (dCanTrz < 0) {
                                                lNegTrz = true;
                                                dCanTrz = 0 - dCanTrz;
                                            }
                                            dAgru = Trunca(0, (dCanTrz / dDivi));
                                            dRestoTrz = dCanTrz % dDivi;
                                            if (lNegTrz) {
                                                dCanTrz = 0 - dCanTrz;
                                                dAgru = 0 - dAgru;
                                                dRestoTrz = 0 - dRestoTrz;
                                            }
                                        }

                                    }

                                    cCanTrz = MdShared.fFormataVer(dCanTrz, piDeciCan);
                                    cUndTrz = MdShared.fFormataVer(dUndTrz, 0);
                                    cAgruTrz = MdShared.fFormataVer(dAgru, 0);

                                    if (dAgru == 0) dRestoTrz = 0;
                                    cRestoTrz = MdShared.fFormataVer(dRestoTrz, piDeciCan);

                                    cLote = rdrTrz.getString(0);
                                    cFecCad = rdrTrz.getString(1);
                                    cFecCon = rdrTrz.getString(2);
                                    cFecEnv = rdrTrz.getString(3);
                                    cFecFab = rdrTrz.getString(4);

                                    gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "", cCanTrz, cUndTrz, cAgruTrz, cRestoTrz, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);


                                } while (rdrTrz.moveToNext());

                            }
                            rdrTrz.close();

                        } // Fin trazabilidad


                        // The loop ends through the break below, once moveToNext finds no further
                        // row.
                        iCol = 1;

                        // Siguiente registro

                        if (!rdr.moveToNext()) break;

                    } while (true);
                }
                rdr.close();

                // An empty recharge leaves the notice in pcERROR_MENS, which stops printing.
                if (iNum == 0) {
                    AvisoSale("Listado recarga", "No existen datos en las acotaciones", cSinRes);
                }

            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FrmImpriRecarga.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
            return lRes;

        }

        /**
         * Stores the 60-column footer rows as type T. The total is written when the amount column
         * is on; licence CES adds six rows with condition "ces" (packages, total, and the labels
         * VENDEDOR:, KM:, GASOIL:, FIRMA:) that ImprimiendoBT prints in its own format, and
         * licence DIA a box count. pdBultos is cast to int, so 12.0 prints as 12.
         */
        private boolean CargaPIE1() {

            boolean lRes = true;
            String cDato;

            try {

                // Si importa imprimir el total
                if (pcIImp.trim().equals("1")) {
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }

                // When the amount column is also on, CES gets two T rows numbered 1: the plain
                // total and the packages row.
                if (pcShLicencia.trim().equals("CES")) {
                    cDato = "TOTAL BULTOS    " + (int) pdBultos;
                    gestorIMP.GrabaTmp("T", 1, "ces", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 2, "ces", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 3, "ces", "VENDEDOR:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 4, "ces", "KM:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 5, "ces", "GASOIL:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 6, "ces", "FIRMA:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

                }

                // Total cajas
                if (pcShLicencia.trim().equals("DIA")) {
                    cDato = "TOTAL CAJAS    " + (int) pdBultos;
                    gestorIMP.GrabaTmp("T", 1, "ces", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }


            } catch (Exception e) {
                lRes = false;
            }
            return lRes;
        }

        /**
         * Footer for the 48-column layout: only the total, and only when the amount column is on.
         */
        private boolean CargaPIE2() {
            boolean lRes = true;
            String cDato;

            try {

                // Si importa imprimir el total
                if (pcIImp.trim().equals("1")) {
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }


            } catch (Exception e) {
                lRes = false;
            }
            return lRes;
        }

        // PIE Epson

        private boolean CargaPIEEpson() {

            // Footer for the 40-column receipt: the total row when the amount column is on.
            // createReceiptData reads no T rows and prints its own total from the row amounts.
            boolean lRes = true;
            String cDato;

            try {

                // Si importa imprimir el total
                if (pcIImp.trim().equals("1")) {
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }


            } catch (Exception e) {
                lRes = false;
            }
            return lRes;
        }


        //Leer mensajes de cabecera para recargas.

        private void CargaParamCAB() {

            try {

                // The agent code is written with three digits, so agent 7 appears in the query as
                // 007. Columns are taken by position from SELECT *, so indexes 2 to 7 follow the
                // table's column order; with several rows the last one wins.
                String cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", Integer.valueOf(oGeneral.getAge())) + " AND TextosImp.fcTxtDos = '0'";
                Cursor rdr = db.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {

                        pcTXTCAB1 = rdr.getString(2);
                        pcTXTCAB2 = rdr.getString(3);
                        pcTXTCAB3 = rdr.getString(4);
                        pcTXTCAB4 = rdr.getString(5);
                        pcTXTCAB5 = rdr.getString(6);
                        pcTXTPIE1 = rdr.getString(7);

                    } while (rdr.moveToNext());

                }
                rdr.close();
            } catch (Exception err) {
                Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
            }


        }

        private void CargaParamUSU() {

            try {

                // Decodes the agent's option strings by position: VAR 37–38 is the code width; LIN
                // 3–4 the name width, 6 quantity, 7 second/return, 9 price, 10 discount, 12
                // amount, 13 lot and 14 grouping widths; LIN 2, 8 and 15 to 20 are yes/no flags,
                // 22 the grouping type and 23 plUSULotSub. LIN needs at least 24 characters; a
                // shorter one throws at the first missing position and later values keep their
                // defaults.
                piUSUCod = StringToInteger(oAgente.getVAR().substring(37, 39).trim());

                if (oAgente.getLIN().substring(2, 3).equals("1"))
                    plUSUSepCod = true;

                piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));

                oAgente.getLIN().substring(5, 6).equals("1");

                piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
                piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));

                if (oAgente.getLIN().substring(8, 9).equals("1"))
                    plUSUSepTip = true;

                piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
                piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));

                // Position 11 works the other way round: "0" turns the discount heading on.
                if (oAgente.getLIN().substring(11, 12).equals("0"))
                    plUSUDto = true;


                piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
                piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
                piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

                StringToInteger(oAgente.getLIN().substring(17, 19));

                if (oAgente.getLIN().substring(15, 16).equals("1"))
                    plUSUSepDes = true;

                if (oAgente.getLIN().substring(16, 17).equals("1"))
                    plUSUSepLog = true;

                if (oAgente.getLIN().substring(17, 18).equals("1"))
                    plUSUSepCan = true;

                if (oAgente.getLIN().substring(18, 19).equals("1"))
                    plUSUSepPre = true;

                if (oAgente.getLIN().substring(19, 20).equals("1"))
                    plUSUSepDto = true;

                if (oAgente.getLIN().substring(20, 21).equals("1"))
                    plUSUImpPress = true;

                //TIPO DE AGRUPACION SI TIPOARTICULO=1

                piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
                if (oAgente.getLIN().substring(23, 24).equals("1")) plUSULotSub = true;

            } catch (Exception err) {
                // Called from button handlers on the UI thread, so the Toast is shown directly.
                Toast.makeText(this, "" + err.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

	//FIN

    //**************************************************
    // Metodo de Lectura de Parametros del USuario Impresion
    //**************************************************
    private void CargaParamLIN() {
        // Builds the general title from padded labels cut to the user's widths, and stores those
        // widths in piWLIN 0 to 10 in its own layout (code, code separator, name, grouping,
        // quantity, second/return, its separator, price, discount, amount, lot), unlike the column
        // pairs the CargaCABEBT methods later write into the same array. A cut longer than its
        // label throws; the Toast shows it and pcWTITU keeps what was built so far.
        try {
            //DEscr Articulo
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            //Tipo Agrupacion
            pcWL[3] = "U.L";
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S";
            }
            pcWL[12] = "";
            //Cantidades
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            //Segundas y retornos
            pcWL[5] = "  ";
            pcWL[6] = " ";
            //Precios
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15] = "";
            //Importe
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            //lote
            pcWL[10] = "    " + MdShared.Repite(" ", 50);

            //Ajustes para PJL
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und"; //Und en lugar de UL
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50); //Cantidad
            }

            //
            //
            //Recoge los campos segun los parametros
            //
            piWLIN[0] = piUSUCod; //Codigo de articulo
            if (plUSUImpPress) piWLIN[0] = piUSUCod + 4; //Codigo de articulo en presentacion

            if (plUSUSepCod) piWLIN[1] = 1; //Separador de codigo

            piWLIN[2] = piUSUDes; //Descripcion
            piWLIN[3] = piUSUAgru; //Agrupacion

            piWLIN[4] = piUSUCan; //Cantidad
            piWLIN[5] = piUSUTip; //Segundas o retornos
            if (plUSUSepTip) piWLIN[6] = 1; //Separador de segundas o retornos
            piWLIN[7] = piUSUPre; //Precio
            piWLIN[8] = piUSUDto; //Descuento
            piWLIN[9] = piUSUImp; //Importe
            piWLIN[10] = piUSULot; //LOTE

            if (plUSUSepDes) pcWL[11] = " "; //Separador de descripcion
            if (plUSUSepLog) pcWL[12] = " "; //Separador de AgrupaCod
            if (plUSUSepCan) pcWL[13] = " "; //Separador de cantidad
            if (plUSUSepPre) pcWL[14] = " "; //Separador de precio
            if (plUSUSepDto) pcWL[15] = " "; //Separador de descuento
            if (plUSUSepImp) pcWL[16] = " "; //Separador de importe

            // Each cut needs a long enough label: pcWL[3] is the three-character "U.L", "U.C",
            // "U.S" or "Und", so a grouping width above 3 throws, and pcWL[5] is two blanks, so a
            // second/return width above 2 throws. Example: code 6, separator 1 and name 20 take
            // the first 27 characters of pcWL[0], which start with ARTICULO.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Numeric titles widen by their decimals: quantity takes piUSUCan + 1 + decimal places
            // + 1, so width 5 with 2 decimals takes 9 characters, " Cantidad"; price takes
            // piUSUPre + 1 + its decimals, and amount piUSUImp + 4.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]) + pcWL[6];
            pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            // The discount title appears only with plUSUDto, that is when LIN position 11 holds
            // "0".
            if (plUSUDto) pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //************************************************************************************************************
    //Para definir el espacio en blanco para las cabeceras y los pies en funcion a las lineas de impresion
    //************************************************************************************************************
    private void TestOcupa() {
        // Counts the TmpImp rows by kind and splits the body lines into pages in piLinporPag.
        // Header rows are types C, D and F, body rows L with their amounts summed, and footer rows
        // N to X count only once that sum is non-zero. The query sorts by type and L comes before
        // N, so the sum is complete before the first footer row is checked. Counters add to the
        // fields without a reset, and any exception is ignored.
        int x;
        int ill = 0;
        int iUltimaPag;
        int iPagG;
        float dSum = 0;
        String cTip;

        try {
            //TESTEA LAS LINEAS OCUPADAS POR CABEZERA PIE Y LINEAS DE ARTICULOS
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cTip = rdr1.getString(0);
                    if (cTip.trim().equals("C")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (cTip.trim().equals("D")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (cTip.trim().equals("F")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (cTip.trim().equals("L")) {
                        dSum = dSum + rdr1.getFloat(4);
                        piXXLin = piXXLin + 1;
                    }
                    if (dSum != 0) {
                        if (cTip.trim().equals("N")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("P")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("Q")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("R")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("S")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("T")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("U")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("V")) {
                            piXXPie = piXXPie + 1;
                        }
                        if (cTip.trim().equals("X")) {
                            piXXPie = piXXPie + 1;
                        }
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            //Variable para la automatica y otra para modo grafico
            piXXCorte = 6; //Lineas Minimas de Corte de Papel
            piXXLibre = 1; //Lineas Libre Apaisado
            //Suma una linea de seguridad debajo de la leyenda final
            piHuecoP = (piXXPapel-piXXCab-piXXPie-piXXCorte) ; //solamente 6 lineas por corte y no huequecito + piXXLibre
            // With 60 lines per page, 3 header rows, 1 footer row and the fixed 6, piHuecoP is 50,
            // so 30 body rows (31 with the free line) fit one page. With 120 rows, 50 is not above
            // 121, piHuecoG is 60 − 3 − 6 − 3 = 48, 121 / 48 gives 2 full pages of 48, and 121 %
            // 48 = 25 rows go on a third.
            if ((piXXPapel-piXXCab-piXXPie-piXXCorte)>(piXXLin+piXXLibre)) {
                piLinporPag[0] = piXXLin + piXXLibre; //Todas las lineas jubtas
                //Un hoja
            } else {
                piHuecoG =(piXXPapel-piXXCab-piXXCorte-3); //Lee hueco en grafico
                // Licence DSG keeps two more lines free per page, the same two ImprimiendoBT
                // subtracts at its page breaks.
                if (pcShLicencia.trim().equals("DSG")) {
                    piHuecoG=piHuecoG-2;
                }
                iPagG =(piXXLin + piXXLibre) / piHuecoG;
                // iPagG is 0 when the lines fit a full page but not beside the footer, which needs
                // a footer of more than 3 lines: with 6 footer rows piHuecoP is 45, and 46 lines
                // become 45 plus 1.
                if (iPagG < 1) {
                    //Dos hojas
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = ((piXXLin + piXXLibre) - piHuecoP);
                } else {
                    //Mas de dos hojas
                    for (x = 0; x<iPagG;x++) { //Coloca todos los huecos
                        piLinporPag[x] = piHuecoG;
                        ill = ill + 1;
                    }
                    iUltimaPag = ((piXXLin + piXXLibre) % piHuecoG); //Modulo de la division
                    // A remainder larger than the space left beside the footer is spread over two
                    // more entries: piHuecoP lines, then the rest.
                    if (iUltimaPag > piHuecoP) { //Entra dos lineas en la ultima
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill+1] = iUltimaPag-piHuecoP;
                    } else {
                        piLinporPag[ill] = iUltimaPag;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

        //**************************************************
        // Metodo de Inicializacion de Gestores BD Necesarios
        //**************************************************
        private void CargaGestores() {
            // Each manager wraps the same db connection, so AbrirBD must succeed first.
            try {
                gestorGEN = new GestorGeneral(db);
                gestorAGE = new GestorAgente(db);
                gestorIMP = new GestorTmpImpInv(db);
                gestorALMTRZ = new GestorAlmacenTRZ(db);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
            }
        }

//**************************************************
// Metodo de Apertura BD Local y Remota
//**************************************************
public boolean AbrirBD() {
    // Opens the database writable through GestorBD; a failure shows its message and returns false,
    // which makes onCreate report a missing database.
    try {
        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        return true;
    } catch (Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        return false;
    }
}

    //**************************************************
    // Metodo de Recogida Fichero Generales
    //**************************************************
    private boolean CargaGenerales() {
        // Returns true only when the general record was read; null or an exception gives false.
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral == null) {
            } else {
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
    //**************************************************
    // Metodo de Recogida Agente de la obra
    //**************************************************
    private boolean CargaAgente() {
        // Loads the agent named in the general record; on success piXXPapel takes its lines per
        // page, which sizes pages in TestOcupa and the page breaks of ImprimiendoBT.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente == null) {
            } else {
                piXXPapel = oAgente.getLinImp();
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    //**************************************************
    // Metodo de Recogida de parametros y licencia
    //**************************************************
    public void leeParametros() {
        // Keys of the "parametros" preferences; missing keys give an empty emitter and licence and
        // plSD false.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShEmisor = prefe.getString("emisor", "");
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD", false);
    }

    //**************************************************
    // Salida del Programa
    //**************************************************
    private void Salida() {
        // Releases the printer connection before leaving: the port of printer type 3, then the
        // output stream (flushed first), input stream and socket. A failure there shows a Toast,
        // but the database is still closed and the activity finished.
        try {
            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }
            //Soporte Paralelo
            //Proceso Impresion
            if (mmOutputStream != null) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (mmInputStream != null) {
                mmInputStream.close();
            }
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }
    //**************************************************
    // Metodo de similitud ExecuteScalar
    //**************************************************
    public int ExecuteScalar(String cQuery) {
        // Counts the rows of a lot query and keeps the trimmed length of the last row's first
        // column. One row whose lot text is longer than 5 characters counts as 2 unless the
        // licence is CES, so CargaCUERPO1 prints it on its own lot row: a single lot "L12345"
        // gives 2, "L123" gives 1. An error returns −1, which CargaCUERPO1 handles like a single
        // lot.
        int iNum = 0;
        int itam = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    itam = cursor.getString(0).trim().length();
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (iNum ==1 && itam > 5 && pcShLicencia.trim().equals("CES")==false) {
                iNum = 2;
            }
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }
    //**************************************************
    // Metodo que da un Aviso y sale
    //**************************************************
    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2) {
        // Off the main thread the notice is left in pcERROR_MENS, which onPostExecute shows.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            pcERROR_MENS = (cTitu + " " + cMensaje).trim();
            return;
        }
        // On the UI thread it shows a non-cancelable dialog with only the Accept button; Accept
        // dismisses it and runs Salida, so any notice shown here ends the screen. cMensaje2 is the
        // second text line.
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        //título
        TextView tvTitu =(TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        //mensaje consulta
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        //mensaje consulta 2
        TextView tvMensa2 =(TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        //definimos y asociamos los layout
        LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        //mensaje texto
        tvMensa.setText(cMensaje);
        //mostrar botón de aceptar y ocultar si y no
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        //asociar y definir los botones
        Button btNo=(Button) customDialog.findViewById(R.id.btAceptar);
        //**************************************************
        // Definicion
        //**************************************************
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                Salida();
            }
        });
        customDialog.show();
        // The nested Looper.loop keeps handling UI events while the caller waits here; it returns
        // only when a RuntimeException escapes a handled message, which the catch swallows, so
        // code after an AvisoSale call does not run before then.
        try {
            Looper.loop();
        } catch (java.lang.RuntimeException e1) {
            // No problema
        }
    }
    //**************************************************
    //Metodo para Convertir String a Integer
    //**************************************************
    private int StringToInteger(String cValor) {
        // Parses a whole number after trimming; commas become dots first, so "1,5" turns into
        // "1.5", which parseInt rejects, giving 0 like any non-numeric text, while " 25" gives 25.
        // Callers pass substrings, never null.
        int iRes = 0;
        try {
            iRes = Integer.parseInt((cValor.trim()).replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }

    //****************************************************************
    // Funcion FormataImp para formatear en un string un float con el formato: -999999,99999
    //****************************************************************
    private String fFormataImp(Float dValor, int iDigEntero,int iDigDecimal) {
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = String.format(Locale.getDefault(), "%7d", iEntero);
        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero).trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);
        float dEntero = (float) iEntero;
        // The decimal part is formatted with five places and its first two characters, the leading
        // zero and separator, dropped before keeping iDigDecimal digits: 0.5 gives "50000", then
        // "50". This holds whether the locale writes a dot or a comma.
        float dDecimal = (float) dValor - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
        cDecimal = cDecimal.substring(2, cDecimal.length());
        cDecimal = MdShared.RPAD(cDecimal, 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);
        // A negative value gets its minus sign after the decimals, so −3.25 ends in "25-".
        if (lNeg) {
            cDecimal = cDecimal.trim() + "-";
        }
        String cResul = "";
        if (iDigDecimal == 0) {
            cResul = cEntero;
        } else {
            cResul = cEntero + "," + cDecimal;
        }
        return cResul;
    }
    //**************************************************
    // Metodo que da un Aviso de Programa
    //**************************************************
    public void Aviso(final String cMensaje) {
        // Can be called from any thread: off the UI thread it reposts itself there and returns at
        // once. The ERROR dialog is non-cancelable and its button only closes it, leaving the
        // screen open; CreandoPDF uses it from its background thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Aviso(cMensaje);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ERROR");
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

    }
    //**************************************************
    // Metodo de Truncado de Decimales
    //**************************************************
    public float Trunca(int numeroDecimales, float numero) {
        // Cuts decimals without rounding. With 0 places it casts to int, toward zero, so 2.9 gives
        // 2 and −2.7 gives −2; with n places it scales by 10 to the n first, so Trunca(2, 3.14159)
        // gives 314 / 100 = 3.14. Scaled values beyond the int range do not survive the cast.
        float dRes = (float) 0.0;
        int iMulti = 0;
        int iPor = 1;
        int iDec = numeroDecimales;
        int entero;
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            for (iMulti = 0; iMulti < iDec; iMulti++) {
                iPor = iPor * 10;
            }
            entero = (int) (iPor * numero);
            dRes = (float) entero / iPor;
        }
        return dRes;
    }
    //**************************************************
    // Metodo para obtener la hora actual de telefono
    //**************************************************
    public static String getHoraActual() {
        // Current phone time on a 24-hour clock with seconds; the CargaCABE methods add it to the
        // date when LIN position 22 is "1".
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }
    //**************************************************
    // Metodo para obtener la fecha actual
    //**************************************************
    public static String getFechaActual() {
        //Establece fecha de telefono
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Current phone date as day/month/year, used in the stored header rows and the PDF
        // document block.
        String cFecha = sdf.format(new Date());
        return cFecha;
    }
    //**************************************************
    // Metodo que muestra un cuadro de dialogo
    // Con YES o NO (Lo utilizamos para la salida y que avise con pregunta
    //**************************************************
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo,boolean lParada,boolean lSalida) {
        // Shows a non-cancelable dialog with Yes/No (lYesNo) or a single Accept button, and with
        // lParada blocks the caller in a nested Looper.loop. No sends a message to the handler
        // made here, whose callback throws; the exception leaves the nested loop and is caught
        // below, returning control to the caller. Yes runs ImpresionBT when pcAccion is "BT" and
        // Salida otherwise; Accept runs Salida only with lSalida.
        if (lYesNo) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        //título
        TextView tvTitu =(TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        //mensaje consulta
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        //mensaje consulta 2
        TextView tvMensa2 =(TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        //definimos y asociamos los layout
        LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        //mensaje texto
        tvMensa.setText(cMensaje);
        //mostrar botón de aceptar
        lybtAcep.setVisibility(View.VISIBLE);
        //asociar y definir los botones
        Button btAceptar=(Button) customDialog.findViewById(R.id.btAceptar);
        //
        Button btNo=(Button) customDialog.findViewById(R.id.btNo);
        Button btSi=(Button) customDialog.findViewById(R.id.btSi);
        if (lYesNo==false) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        //
        //Color de botones
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout)customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        //**************************************************
        //Definicion
        //**************************************************
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //**************************************************
        // Definicion
        //**************************************************
        btSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss(); //Boton Continuar
                if (pcAccion.trim().trim().equals("BT")){
                    ImpresionBT();
                } else {
                    Salida();
                }
            }
        });
        //**************************************************
        // Definicion
        //**************************************************
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }
            }
        });
        customDialog.show();
        if (lParada) {
            try {
                Looper.loop();  //Espera hasta que el boton No lance la excepcion
            } catch (java.lang.RuntimeException e1) {
                // No problema
            }
        }
    }

    //**************************************************
    //Lee datos del vehiculo
    //**************************************************
    private String LeerDatosVehiculo(String cAgente) {
        // Looks up the vehicle whose driver column matches the agent code, bound as a parameter.
        // Only the first row is used, columns 1 and 2 by position, and no row gives an empty
        // string.
        String cQuery;
        String pcMatricula="";
        cQuery = "SELECT * FROM VEHICU WHERE fCVehCondu = ?";
        Cursor cur = db.rawQuery(cQuery, new String[]{cAgente});
        if (cur.moveToFirst())
        {
            pcMatricula = "       VEHICULO : "+cur.getString(1).trim() +" -  MATRÍCULA "+cur.getString(2);
        }
        cur.close();
        return pcMatricula;
    }

    /**
     * Called when the Printer finishes a job. Warnings are shown on the UI thread, and the
     * disconnect runs on a new thread because disconnectPrinter may wait and retry; it ends in
     * Salida, so a finished receipt closes the screen.
     */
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
     * Creates the shared Printer and registers this activity for its callbacks; when creation
     * fails mPrinter is not replaced, and with it still null both createReceiptData and printData
     * return false at once.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(6, 0, this);
        } catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Builds the receipt commands and then sends them; a false from either step stops the
     * sequence. ImpresionBT ignores the result, so a failure here shows no message.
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
	 * Queues the 40-column receipt on mPrinter: the logo when logo.bmp decodes, a header on the
	 * first row, one line per L, M or TZ row, the total of the row amounts when non-zero, then a
	 * feed and cut. CargaCABEBTePSON supplies the widths and title, and lines are cut or padded to
	 * 40. Any exception clears the queued commands and returns false.
	 */
	private boolean createReceiptData() {
		String pcAvisoImp="";
		
		StringBuilder textData = new StringBuilder();
		float dSumSig = 0;

		String cPath = MdShared.FormaPathLOGO(getApplicationContext());
		File imgFile = new File(cPath, "logo.bmp");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// decodeFile returns null when the file is missing or unreadable, and the logo is then
		// skipped.
		Bitmap logoData = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

		if (mPrinter == null) {
			return false;
		}
		
		try {
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);

			if (logoData != null) {
				mPrinter.addImage(logoData, 0,0,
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

			//Detalle
			String c = "";
			boolean llInicio=true;
			int iRegActual=0;
			boolean llRepite=false;

			Cursor cur00;
			String cSQL = "";
			int iLin = 0;

			CargaCABEBTePSON();


			cSQL="SELECT fcImpTip, "+
				  		 "fiImpLin, "+
				  		 "fcImpCond, "+
				  		 "fcImpTx, "+
				  		 "fcImpT1, "+
				  		 "fcImpT2, "+
				  		 "fcImpT4, "+
				  		 "fcImpT5, "+
				  		 "fcImpT6, "+
				  		 "fcImpT7, "+
				  		 "fcImpT8, "+
				  		 "fcImpT9, "+
				  		 "fdImpo "+
  				  "FROM TmpImp "+
 				  "WHERE TmpImp.fcImpTip = 'L' OR "+
  						 "TmpImp.fcImpTip = 'M' OR "+
  						 "TmpImp.fcImpTip = 'TZ'"+
  				  "ORDER BY fcImpTip, fiImpLin";

			cur00 = db.rawQuery(cSQL,null);
			if (cur00.moveToFirst()) {
			    do {
			    	if (llInicio) {
			    		llInicio = false;

			    		//Cabecera
    				 	c="RECARGA(" +String.format(Locale.getDefault(), "%03d",piRecarga)+")";
	  					c = c + MdShared.Repite(" ",2);
						c = c + "Agente(" +String.format(Locale.getDefault(), "%03d",piAge)+")";
						c = c + MdShared.Repite(" ",2);
	    					c = c + "Emisor(" +pcShEmisor+") ";

	    					c= MdShared.LPAD(c,40);
						textData.append(c + "\n");
		    				iLin++;

	    					c="Fecha :" +pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim();
	    					c=MdShared.LPAD(c,40)+" ";
						textData.append(c + "\n");

	    					c=" " + MdShared.Repite("-",38) + " ";
						textData.append(c + "\n");
	    					iLin++;
			    		//Cabecera

		    				c=pcWTITU ;
			    			textData.append(c + "\n");

	    					c=" " + MdShared.Repite("-",38) + " ";
						textData.append(c + "\n");
	    					iLin++;

	    					if (piRetardoBTli != 0) {
						  	Retardo(piRetardoBTli);
	    					}

						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
			    	}

	    				String cTemLOT = "";
	    				String cTemDES = "";
	    				String cTemEXI = "";
	    				String cTemAGR = "";
	    				String cTemRES = "";
	    				String cTemTAR = "";
	    				String cTemIMP = "";
	    				String cTemUNID = "";

				    String cValor = "";

				    // Rows with condition TZ are lot rows: the code position is left blank at its
				    // width, and the name column shows LOTE and the non-blank dates, cut to the
				    // name width.
				    if (cur00.getString(2).trim().equals("TZ")){
					    //~Lote
					    	if (piWLIN[0]!=0){
					    		cTemLOT = MdShared.Repite(" ",piWLIN[0]);
					    	}
					    	if (piWLIN[1]!=0){
					    		cTemLOT = cTemLOT + " ";
					    	}
					    	cTemDES = "LOTE:"+cur00.getString(3).trim();
					    	if (! cur00.getString(4).trim().equals("")){
					    		cTemDES=cTemDES+" Cad:"+cur00.getString(4).trim();
					    	}
					    	if (! cur00.getString(5).trim().equals("")){
					    		cTemDES=cTemDES+" Con:"+cur00.getString(5).trim();
					    	}
					    	if (! cur00.getString(10).trim().equals("")){
					    		cTemDES=cTemDES+" Env:"+cur00.getString(10).trim();
					    	}
					    	if (! cur00.getString(11).trim().equals("")){
				    			cTemDES=cTemDES+" Fab:"+cur00.getString(11).trim();
				    		}

					    	if (cTemDES.length() > piWLIN[2]){
					    		cTemDES = cTemDES.substring(0,piWLIN[2]);
					    	}else{
					    		cTemDES = MdShared.RPAD(cTemDES,piWLIN[2]);
					    	}
					    	if (piWLIN[3]!=0){
					    		cTemDES = cTemDES + " ";
					    	}
					    	//Lote~
					    } else {
				    		//~Codigo
				    			if (piWLIN[0]!=0){
				    				cValor = cur00.getString(4).trim();
				    				if (cValor.length() > piWLIN[0]){
				    					cTemLOT = cValor.substring(0,piWLIN[0]);
				    				}else{
				    					cTemLOT = MdShared.RPAD(cValor,piWLIN[0]);
				    				}
				    			}
				    			if (piWLIN[1]!=0){
				    				cTemLOT = cTemLOT + " ";
				    			}
				    		//Codigo~
				    		//~Descripcion
				    			if (pcIDes.trim().equals("1")){
				    				cValor = cur00.getString(5).trim();
				    				if (cValor.length() > piWLIN[2]){
				    					cTemDES = cValor.substring(0,piWLIN[2]);
				    				}else{
				    					cTemDES = MdShared.RPAD(cValor,piWLIN[2]);
				    				}
				    				if (piWLIN[3]!=0){
				    					cTemDES = cTemDES + " ";
				    				}
			    				}
				    		//Descripcion~
					    }

					    if (pcIExi.trim().equals("1")){
				    			cValor = cur00.getString(6).trim();
				    			if (cValor.length() > piWLIN[4]){
				    				cTemEXI = cValor.substring(0,piWLIN[4]);
				    			}else{
				    				cTemEXI = MdShared.LPAD(cValor,piWLIN[4]);
				    			}
				    			if (piWLIN[5]!=0){
				    				cTemEXI = cTemEXI + " ";
				    			}
					    }
					    if (pcIAgr.trim().equals("1")){
					    		cValor = cur00.getString(8).trim();
					    		if (cValor.length() > piWLIN[6]){
				    				cTemAGR = cValor.substring(0,piWLIN[6]);
				    			}else{
				    				cTemAGR = MdShared.LPAD(cValor,piWLIN[6]);
				    			}
				    			if (piWLIN[7]!=0){
				    				cTemAGR = cTemAGR + " ";
				    			}
					    }
					    if (pcIRes.trim().equals("1")){
					    		cValor = cur00.getString(9).trim();
					    		if (cValor.length() > piWLIN[8]){
				    				cTemRES = cValor.substring(0,piWLIN[8]);
				    			}else{
				    				cTemRES = MdShared.LPAD(cValor,piWLIN[8]);
				    			}
				    			if (piWLIN[9]!=0){
				    				cTemRES = cTemRES + " ";
				    			}
					    }
					    if (pcITar.trim().equals("1")){
				    			cValor = cur00.getString(10).trim();
				    			if (cValor.length() > piWLIN[10]){
				    				cTemTAR = cValor.substring(0,piWLIN[10]);
				    			}else{
				    				cTemTAR = MdShared.LPAD(cValor,piWLIN[10]);
				    			}
				    			if (piWLIN[11]!=0){
				    				cTemTAR = cTemTAR + " ";
				    			}
					    }
					    if (pcIImp.trim().equals("1")){
				    			cValor = cur00.getString(11).trim();
			  				if (cValor.length() > piWLIN[12]){
				    				cTemIMP = cValor.substring(0,piWLIN[12]);
				    			}else{
								cTemIMP = MdShared.LPAD(cValor,piWLIN[12]);
				    			}
				    			if (piWLIN[13]!=0){
				    				cTemIMP = cTemIMP + " ";
				    			}
		 				}
					    if (pcIUnd.trim().equals("1")){
				    			cValor = cur00.getString(7).trim();
				  				if (cValor.length() > piWLIN[14]){
				    				cTemUNID = cValor.substring(0,piWLIN[14]);
				    			}else{
								cTemUNID = MdShared.LPAD(cValor,piWLIN[14]);
				    			}
				    			if (piWLIN[15]!=0){
				    				cTemUNID = cTemUNID + " ";
				    			}
						}
					    c =  pcAvisoImp + cTemLOT + cTemDES+cTemEXI+cTemAGR + cTemRES + cTemTAR + cTemIMP + cTemUNID;

					    if (c.length() > 40){
						    c=c.substring(0,40);
					    }else{
						    c=MdShared.RPAD(c,40);
					    }

					    try {
					    		if (cur00.getString(2).trim().equals("TZ")) {
						    		mPrinter.addTextFont(4);
					    		} else {
								mPrinter.addTextFont(1);
					    		}

							textData.append(c + "\n");
							iRegActual = cur00.getInt(1);

							pcAvisoImp="";
							mPrinter.addText(textData.toString());
							textData.delete(0, textData.length());
		 			    } catch (Exception ex) {
							pcAvisoImp="Reconnect";

							// Reconnect and position the cursor again near the last line printed
							mmSocket.connect();
							cur00.close();
							cur00 = db.rawQuery(cSQL, null);

			    					if (cur00.moveToFirst()) {
			        					do {
			        						if (cur00.getInt(1)==iRegActual-3){
			        							llRepite=true;
			        						}
								} while (cur00.moveToNext() && (!llRepite));
			    					}
			    			}

			    			//Sigue
				    		if (! llRepite) {
			    				iLin++;

			    				dSumSig = dSumSig + cur00.getFloat(12);

		  					if (piRetardoBTli != 0) {
						    	Retardo(piRetardoBTli);
		  					}
			    			}

			    			llRepite=false;

		  			} while (cur00.moveToNext());
			}
			cur00.close();
		    	//Detalle

			if (dSumSig!=0){
			    	// The total uses fFormataImp with the user's amount width and 2 decimals,
			    	// fitted to 38 characters plus a blank.
			    	mPrinter.addTextFont(1);

			    	c= " TOTAL RECARGA "+ fFormataImp(dSumSig,piUSUImp,2);
	    				c= MdShared.LPAD(c,38)+" ";
				textData.append(c + "\n");
	    				iLin++;

				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());
		    	}

			mPrinter.addCut(Printer.CUT_FEED);
		} catch (Exception e) {
			mPrinter.clearCommandBuffer();
			return false;
		}

    	return true;
	}

	/**
	 * Connects to pcDirEpson and sends the queued commands. A failed connect or send clears the
	 * queue, and a failed send also closes the connection; after a send that succeeds, the outcome
	 * arrives later through onPtrReceive.
	 */
	private boolean printData() {
		if (mPrinter == null) {
			return false;
		}

		if (!connectPrinter()) {
	   		mPrinter.clearCommandBuffer();
			return false;
		}

        try {
        		mPrinter.sendData(-2);
        } catch (Exception e) {
            	mPrinter.clearCommandBuffer();

            	try{
      		    	mPrinter.disconnect();
            	} catch (Exception i) {
            	}
            	return false;
        }

        return true;
	}

	/**
	 * Returns false when no Printer exists or connect throws, as happens when pcDirEpson is still
	 * empty because findBT matched no device.
	 */
	private boolean connectPrinter() {
		if (mPrinter == null) {
			return false;
		}

		try{
	        	mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
	    	} catch (Exception e) {
	    		return false;
	    	}
	    	return true;
	}

	private void dispPrinterWarnings(PrinterStatusInfo status) {
	}

	/**
	 * Retries the disconnect every 500 ms while the printer reports ERR_PROCESSING; any other
	 * failure ends the loop. The command buffer is then cleared and Salida closes the connections
	 * and the screen.
	 */
	private void disconnectPrinter() {
	    	if (mPrinter == null) {
	    		return;
	    	}

	    	while (true) {
	    		try {
	        			mPrinter.disconnect();
	    		} catch (final Exception e) {
		    		if (e instanceof Epos2Exception) {
		    			//Note: If printer is processing such as printing and so on, the disconnect API returns ERR_PROCESSING error.
		    			//Retry to disconnect after interval time
		    			if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
		    				try {
		    					Thread.sleep(500);
		    				} catch (Exception ex) {
		    					continue;
		    				}
		    				continue;
		    			}
		    		}
	        		runOnUiThread(new Runnable() {
	            			@Override
	            			public synchronized void run() {
	        		    	}
	        			});
	    		}
	    		break;
	    	}

	    	mPrinter.clearCommandBuffer();

	    	Salida();
	}

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        /**
         * Stays up until the listener thread sees plEmpieza and dismisses it; this task's
         * onPostExecute does not close it.
         */
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

            /*
             * Screen that prints the recharge listing. The printing here goes to a Bluetooth output stream as
             * fixed 60-character lines.
             */
            // Sends the recharge listing to the Bluetooth printer, line by line
            @Override
            protected Integer doInBackground(String... params) {

                // Uses its own GestorBD connection on this thread and does nothing when an earlier
                // step left a message in pcERROR_MENS. CargaCABEBT must run before the query,
                // since it sets the widths, title, date and time every line below uses.
                boolean lEntro=false;
                myBBTAdapter = new GestorBD(getApplicationContext());
                dbT = myBBTAdapter.getWritableDatabase();

                String c1;

                try {

                    if (!pcERROR_MENS.trim().equals(""))
                    {
                        return null;
                    }

                    Retardo(piRetardoBT);

                    float dSumSig = 0;
                    int iLin = 0;
                    int iBultos = 0;

                    int iPag=0;

                    int iRegLeido = 0;
                    boolean lInicio = true;
                    boolean lYa = false;
                    String cQuery;
                    String cAviso = "";

                    CargaCABEBT();

                    // Reads body (L, M, TZ) and footer (T) rows sorted by type and line, so every
                    // L row comes before the T rows.
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'ORDER BY fcImpTip, fiImpLin";

                    iLin = 0;
                    String cLineae = "";

                    Cursor rdr1;

                    rdr1 = dbT.rawQuery(cQuery, null);

                    if (rdr1.moveToFirst()) {

                        do {

                            if (lInicio)
                            {
                                lInicio = false;
                                iPag++;

                                // These licences start each page with two blank 60-character
                                // lines, counted in iLin.
                                if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
                                    c1 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(c1.getBytes());
                                    c1 = MdShared.Repite(" ", 60);
                                    mmOutputStream.write(c1.getBytes());
                                    iLin += 2;
                                }

                                // Licence DSG prints each non-blank TextosImp header line first.
                                if (pcShLicencia.trim().equals("DSG")) {
                                    if (!pcTXTCAB1.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB1, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB2.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB2, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB3.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB3, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB4.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB4, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }

                                    if (!pcTXTCAB5.trim().equals("")) {
                                        c1 = MdShared.RPAD(pcTXTCAB5, 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin++;
                                    }
                                }

                                // First-page title: recharge and agent codes with three digits
                                // plus the emitter, fitted to 60 by LPAD.
                                c1 = "LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d",piRecarga) + ")";
                                c1 += MdShared.Repite(" ",9);
                                c1 += "Agente(" + String.format(Locale.getDefault(),"%03d",piAge) + ")";

                                c1 += MdShared.Repite(" ",9);
                                c1 += "Emisor(" + pcShEmisor + ")";

                                c1 = MdShared.LPAD(c1, 60);
                                mmOutputStream.write(c1.getBytes());
                                iLin++;

                                c1 = "Fecha :" + pcFechaRecarga.trim() + "  ";

                                // Licence COR leaves the time out of the date line.
                                if (!pcShLicencia.trim().equals("COR"))
                                {
                                   c1+=pcHoraRecarga.trim();
                                }

                                c1+= "  PAG :";

                                c1+=String.format(Locale.getDefault(), "%3d", iPag);

                                c1=MdShared.LPAD(c1,60);

                                // The date line and the column title line are each bracketed by
                                // pSUBRASI and pSUBRANO.
                                pSUBRASI();

                                mmOutputStream.write(c1.getBytes());

                                pSUBRANO();
                                iLin++;

                                c1 = pcWTITU;

                                if (c1.length() > 60) {
                                    c1 = c1.substring(0, 60);
                                } else {
                                    c1 = MdShared.RPAD(c1, 60);
                                }

                                pSUBRASI();

                                mmOutputStream.write(c1.getBytes());

                                pSUBRANO();
                                iLin++;

                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            }

                            String cNombre = "";

                            if (rdr1.getString(2).trim().equals("ces"))
                            {
                                if (rdr1.getInt(1) != 2)
                                {
                                    pDOBLESI();
                                    c1 = rdr1.getString(3);
                                    c1 = MdShared.RPAD(c1, 30);
                                    mmOutputStream.write(c1.getBytes());
                                    pDOBLENO();
                                }
                                else
                                {
                                    pDOBLESI();
                                    c1 = rdr1.getString(3);
                                    c1 = MdShared.LPAD(c1, 30);
                                    mmOutputStream.write(c1.getBytes());
                                    pDOBLENO();
                                }
                            }
                            else
                            {
                                //----------------------------------------------------- CUERPO-------------------------------------
                                //Cuerpo principal cod articulo...
                                if (piWLIN[0] != 0) {
                                    c1 = rdr1.getString(4).trim();
                                    if (c1.length() > piWLIN[0]) {
                                        c1 = c1.substring(0, piWLIN[0]);
                                    } else {
                                        c1 = MdShared.RPAD(c1, piWLIN[0]);
                                    }
                                } else {
                                    c1 = "";
                                }
                                if (piWLIN[1] != 0) {
                                    c1 += " ";
                                }

                                //Nombre
                                if (rdr1.getString(2).trim().equals("TZ"))
                                {

                                    // For lot rows the code position is refilled with blanks so
                                    // the lot data starts under the name column. Here the text
                                    // shows only the non-blank dates; the lot itself, fcImpTx, is
                                    // appended at the end of the line as cTexto.
                                    if (piWLIN[0] != 0) {
                                        c1 = MdShared.Repite(" ", piWLIN[0]);
                                    } else {
                                        c1 = "";
                                    }
                                    if (piWLIN[1] != 0) {
                                        c1 += " ";
                                    }

                                    cLineae="";

                                    if (!rdr1.getString(4).trim().equals("")) {
                                        cLineae += " Cad:" + rdr1.getString(4).trim();
                                    }
                                    if (!rdr1.getString(5).trim().equals("")) {
                                        cLineae += " Con:" + rdr1.getString(5).trim();
                                    }
                                    if (!rdr1.getString(10).trim().equals("")) {
                                        cLineae += " Env:" + rdr1.getString(10).trim();
                                    }
                                    if (!rdr1.getString(11).trim().equals("")) {
                                        cLineae += " Fab:" + rdr1.getString(11).trim();
                                    }

                                    if (cLineae.length() > piWLIN[2]) {
                                        cNombre = cLineae.substring(0, piWLIN[2]);
                                    } else {
                                        cNombre = MdShared.RPAD(cLineae, piWLIN[2]);
                                    }

                                    if (piWLIN[3] != 0) {
                                        cNombre += " ";
                                    }
                                }
                                else
                                {
                                    if (pcIDes.trim().equals("1"))
                                    {
                                        cNombre = rdr1.getString(5).trim();
                                        if (cNombre.length() > piWLIN[2]) {
                                            cNombre = cNombre.substring(0, piWLIN[2]);
                                        } else {
                                            cNombre = MdShared.RPAD(cNombre, piWLIN[2]);
                                        }
                                        if (piWLIN[3] != 0) {
                                            cNombre += " ";
                                        }
                                    }
                                }
                            }
                            //Finalizado con el cuerpo

                            //----------------------------------------------------------- Pié del cuerpo -------------------------

                            if (!rdr1.getString(2).trim().equals("ces"))
                            {
                                String cLinea;

                                // CES lines put grouping before the deposit column and two blanks
                                // before the trailing fcImpTx text; other licences join the
                                // columns as code, name, deposit, grouping and so on.
                                if (pcShLicencia.trim().equals("CES")) {
                                    //Deposito
                                    String cDeposito = "";
                                    if (pcIExi.trim().equals("1"))
                                    {
                                        cDeposito = rdr1.getString(6).trim();
                                        if (cDeposito.length() > piWLIN[4]) {
                                            cDeposito = cDeposito.substring(0, piWLIN[4]);
                                        } else {
                                            cDeposito = MdShared.LPAD(cDeposito, piWLIN[4]);
                                        }
                                        if (piWLIN[5] != 0) {
                                            cDeposito += " ";
                                        }
                                    }

                                    //Agrupación
                                    String cAgrupa = "";
                                    if (pcIAgr.trim().equals("1"))
                                    {
                                        cAgrupa = rdr1.getString(8).trim();
                                        if (cAgrupa.length() > piWLIN[6]) {
                                            cAgrupa = cAgrupa.substring(0, piWLIN[6]);
                                        } else {
                                            cAgrupa = MdShared.LPAD(cAgrupa, piWLIN[6]);
                                        }
                                        if (piWLIN[7] != 0) {
                                            cAgrupa += " ";
                                        }

                                        //Esto es para luego el calculo de bultos
                                        if (!cAgrupa.trim().equals("")) {
                                            // The package count adds the grouped value of article
                                            // rows only, when the grouping is Logistica. parseInt
                                            // needs a plain integer there; any other text ends
                                            // printing with code 8.
                                            if (pcAgru.trim().equals("Logistica")) {
                                                //Sumo el datos de los bultos
                                                if (!rdr1.getString(2).trim().equals("TZ")) {
                                                    iBultos = iBultos + Integer.parseInt(cAgrupa.trim());
                                                }
                                            }
                                        }
                                    }

                                    //Reposición
                                    String cReposicion = "";
                                    if (pcIRes.trim().equals("1"))
                                    {
                                        cReposicion = rdr1.getString(9).trim();
                                        if (cReposicion.length() > piWLIN[8]) {
                                            cReposicion = cReposicion.substring(0, piWLIN[8]);
                                        } else {
                                            cReposicion = MdShared.LPAD(cReposicion, piWLIN[8]);
                                        }
                                        if (piWLIN[9] != 0) {
                                            cReposicion += " ";
                                        }
                                    }

                                    //Tarifa
                                    String cTarifa = "";
                                    if (pcITar.trim().equals("1"))
                                    {
                                        cTarifa = rdr1.getString(10).trim();
                                        if (cTarifa.length() > piWLIN[10]) {
                                            cTarifa = cTarifa.substring(0, piWLIN[10]);
                                        } else {
                                            cTarifa = MdShared.LPAD(cTarifa, piWLIN[10]);
                                        }
                                        if (piWLIN[11] != 0) {
                                            cTarifa += " ";
                                        }
                                    }

                                    //Importe
                                    String cImporte = "";
                                    if (pcIImp.trim().equals("1"))
                                    {
                                        cImporte = rdr1.getString(11).trim();
                                        if (cImporte.length() > piWLIN[12]) {
                                            cImporte = cImporte.substring(0, piWLIN[12]);
                                        } else {
                                            cImporte = MdShared.LPAD(cImporte, piWLIN[12]);
                                        }
                                        if (piWLIN[13] != 0) {
                                            cImporte += " ";
                                        }
                                    }

                                    //Unidades
                                    String cUnidades = "";
                                    if (pcIUnd.trim().equals("1"))
                                    {
                                        cUnidades = rdr1.getString(7).trim();
                                        if (cUnidades.length() > piWLIN[14]) {
                                            cUnidades = cUnidades.substring(0, piWLIN[14]);
                                        } else {
                                            cUnidades = MdShared.LPAD(cUnidades, piWLIN[14]);
                                        }
                                        if (piWLIN[15] != 0) {
                                            cUnidades += " ";
                                        }
                                    }

                                    String cTexto = "";
                                    if (!rdr1.getString(3).trim().equals("")) {
                                        cTexto = "  " + rdr1.getString(3).trim();
                                    }

                                    // cAviso is "Reconnect" only on the line after a failed write.
                                    cLinea = cAviso + c1 + cNombre + cAgrupa + cDeposito + cReposicion + cTarifa + cImporte + cUnidades + cTexto;

                                    if (cLinea.length() > 60) {
                                        cLinea = cLinea.substring(0, 60);
                                    }
                                } else {
                                    //Deposito
                                    String cDeposito = "";
                                    if (pcIExi.trim().equals("1")) {
                                        cDeposito = rdr1.getString(6).trim();
                                        if (cDeposito.length() > piWLIN[4]) {
                                            cDeposito = cDeposito.substring(0, piWLIN[4]);
                                        } else {
                                            cDeposito = MdShared.LPAD(cDeposito, piWLIN[4]);
                                        }
                                        if (piWLIN[5] != 0) {
                                            cDeposito += " ";
                                        }
                                    }

                                    //Agrupación
                                    String cAgrupa = "";
                                    if (pcIAgr.trim().equals("1")) {
                                        cAgrupa = rdr1.getString(8).trim();
                                        if (cAgrupa.length() > piWLIN[6]) {
                                            cAgrupa = cAgrupa.substring(0, piWLIN[6]);
                                        } else {
                                            cAgrupa = MdShared.LPAD(cAgrupa, piWLIN[6]);
                                        }
                                        if (piWLIN[7] != 0) {
                                            cAgrupa += " ";
                                        }

                                        //Esto es para luego el calculo de bultos
                                        if (!cAgrupa.trim().equals("")) {
                                            if (pcAgru.trim().equals("Logistica")) {
                                                //Sumo el datos de los bultos
                                                if (!rdr1.getString(2).trim().equals("TZ")) {
                                                    iBultos = iBultos + Integer.parseInt(cAgrupa.trim());
                                                }
                                            }
                                        }
                                    }

                                    //Reposición
                                    String cReposicion = "";
                                    if (pcIRes.trim().equals("1")) {
                                        cReposicion = rdr1.getString(9).trim();
                                        if (cReposicion.length() > piWLIN[8]) {
                                            cReposicion = cReposicion.substring(0, piWLIN[8]);
                                        } else {
                                            cReposicion = MdShared.LPAD(cReposicion, piWLIN[8]);
                                        }
                                        if (piWLIN[9] != 0) {
                                            cReposicion += " ";
                                        }
                                    }

                                    //Tarifa
                                    String cTarifa = "";
                                    if (pcITar.trim().equals("1")) {
                                        cTarifa = rdr1.getString(10).trim();
                                        if (cTarifa.length() > piWLIN[10]) {
                                            cTarifa = cTarifa.substring(0, piWLIN[10]);
                                        } else {
                                            cTarifa = MdShared.LPAD(cTarifa, piWLIN[10]);
                                        }
                                        if (piWLIN[11] != 0) {
                                            cTarifa += " ";
                                        }
                                    }

                                    //Importe
                                    String cImporte = "";
                                    if (pcIImp.trim().equals("1")) {
                                        cImporte = rdr1.getString(11).trim();
                                        if (cImporte.length() > piWLIN[12]) {
                                            cImporte = cImporte.substring(0, piWLIN[12]);
                                        } else {
                                            cImporte = MdShared.LPAD(cImporte, piWLIN[12]);
                                        }
                                        if (piWLIN[13] != 0) {
                                            cImporte += " ";
                                        }
                                    }

                                    //Unidades
                                    String cUnidades = "";
                                    if (pcIUnd.trim().equals("1")) {
                                        cUnidades = rdr1.getString(7).trim();
                                        if (cUnidades.length() > piWLIN[14]) {
                                            cUnidades = cUnidades.substring(0, piWLIN[14]);
                                        } else {
                                            cUnidades = MdShared.LPAD(cUnidades, piWLIN[14]);
                                        }
                                        if (piWLIN[15] != 0) {
                                            cUnidades += " ";
                                        }
                                    }

                                    String cTexto = "";
                                    if (!rdr1.getString(3).trim().equals("")) {
                                        cTexto = rdr1.getString(3).trim();
                                    }

                                    cLinea = cAviso + c1 + cNombre + cDeposito + cAgrupa + cReposicion + cTarifa + cImporte + cUnidades + cTexto;
                                }

                                //---------------------------------------------------------------------------------------

                                if (cLinea.length() > 60) {
                                    cLineae = cLinea.substring(0, 60);
                                }else{
                                    // A line whose name is blank is brought to 60 by appending 60
                                    // minus its length in spaces; others go to RPAD for 60.
                                    if(cNombre.trim().equals("")){
                                        int iLintam=cLinea.length();
                                        cLineae = cLinea + MdShared.Repite(" ", 60 - iLintam);
                                    }else {
                                        cLineae = MdShared.RPAD(cLinea, 60);
                                    }
                                }

                                try {
                                    mmOutputStream.write(cLineae.getBytes());
                                    iRegLeido = rdr1.getInt(1);
                                    cAviso = "";
                                } catch (Exception e) {
                                    // On a write error, reconnect and reposition the cursor near the last row sent
                                    cAviso = "Reconnect";
                                    mmSocket.connect();
                                    rdr1.close();
                                    rdr1 = dbT.rawQuery(cQuery, null);
                                    if (rdr1.moveToFirst()) {
                                        do {
                                            if (rdr1.getInt(1) == iRegLeido - 3) {
                                                lYa = true;
                                            }
                                        } while (rdr1.moveToNext() && !lYa);
                                    }
                                }
                            }
                            //------------------------------

                            // After repositioning the cursor, the line is not counted again
                            if (!lYa) {

                                iLin++;

                                dSumSig = dSumSig + rdr1.getFloat(12);

                                //--- retardos
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                                //---

                                int iTotal = piXXPapel - piXXCorte - 3;

                                // A page holds piXXPapel − piXXCorte − 3 counted lines, two fewer
                                // for DSG: with 60 lines per page and the cut allowance 6 from
                                // TestOcupa, the break comes once the count passes 51 (49 for
                                // DSG).
                                if (pcShLicencia.trim().equals("DSG")) {
                                    iTotal -= 2;
                                }


                                if (iLin > iTotal) {
                                    iLin = 0;
                                    iPag++;


                                    //-----------------
                                    if (dSumSig != 0) {

                                        // The running subtotal is printed unless the current row
                                        // is a "ces" footer row. With a sum, the feed is corte + 2
                                        // (DSG + 4), one less than the corte + 3 (DSG + 5) used
                                        // when the sum is 0, the difference being the subtotal
                                        // line.
                                        lEntro = false;
                                        if (rdr1.getString(2).trim().equals("ces")) {
                                            lEntro = true;
                                        }

                                        if (!lEntro) {
                                            c1 = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig, 5, 2), 60);
                                            mmOutputStream.write(c1.getBytes());
                                        }
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 4);
                                        } else
                                            {
                                            pSALTA(piXXCorte + 2);
                                        }
                                    } else
                                        {
                                        if (pcShLicencia.trim().equals("DSG")) {
                                            pSALTA(piXXCorte + 5);
                                        } else
                                            {
                                            pSALTA(piXXCorte + 3);
                                        }
                                    }

                                    if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
                                    {
                                        c1 = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(c1.getBytes());
                                        c1 = MdShared.Repite(" ", 60);
                                        mmOutputStream.write(c1.getBytes());
                                        iLin += 2;
                                    }

                                    if (pcShLicencia.trim().equals("DSG")) {
                                        if (!pcTXTCAB1.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB1, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB2.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB2, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB3.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB3, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB4.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB4, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }

                                        if (!pcTXTCAB5.trim().equals("")) {
                                            c1 = MdShared.RPAD(pcTXTCAB5, 60);
                                            mmOutputStream.write(c1.getBytes());
                                            iLin++;
                                        }
                                    }



                                    // Later pages carry a shorter title without agent and emitter,
                                    // then the date line with time and page number, and the column
                                    // titles.
                                    c1 = MdShared.Repite(" ",20) + "LISTADO RECARGA(" + String.format(Locale.getDefault(),"%03d",piRecarga) + ")" + MdShared.Repite(" ",20);
                                    mmOutputStream.write(c1.getBytes());

                                    iLin++;

                                    c1 = "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim() + "  ";
                                    c1 += "PAG :" + String.format(Locale.getDefault(), "%3d", iPag);
                                    c1 = MdShared.LPAD(c1, 60);

                                    pSUBRASI();

                                    mmOutputStream.write(c1.getBytes());

                                    pSUBRANO();
                                    iLin++;

                                    c1 = pcWTITU;

                                    pSUBRASI();

                                    mmOutputStream.write(c1.getBytes());

                                    pSUBRANO();
                                    iLin++;

                                    //--- retardos
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    //---
                                }
                            }
                            lYa = false;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();

                    // For CES the totals come from the "ces" T rows already printed, so only other
                    // licences print TOTAL BULTOS (with Logistica grouping) and TOTAL RECARGA
                    // here.
                    if (dSumSig != 0)
                    {

                        if (!pcShLicencia.trim().equals("CES"))
                        {
                            if (pcAgru.trim().equals("Logistica")){
                                c1 = MdShared.RPAD("TOTAL BULTOS   " + iBultos, 60);
                                mmOutputStream.write(c1.getBytes());
                                iLin++;
                            }

                            c1 = MdShared.LPAD(" TOTAL RECARGA " + fFormataImp(dSumSig, 5, 2), 60);
                            mmOutputStream.write(c1.getBytes());
                            iLin++;

                        }
                    }

                    //--- retardos
                    Retardo(piRetardoBT);
                    //---

                    pSALTAFINAL(piXXPapel - iLin);
                    plEmpieza=true;
                    plImprimiendo =true;
                    return null;

                } catch (NullPointerException e) {
                    piERROR_CODE = 7;
                    pcERROR_MENS = "Imprimiendo " + e.getMessage();
                } catch (Exception e) {
                    piERROR_CODE = 8;
                    pcERROR_MENS = "Imprimiendo " + e.getMessage();
                }
                return null;
            }
        // Impresion de la relacion de recarga
        @Override
        protected void onPostExecute(Integer result) {
            // Shows the stored error with its phase label and closes the screen through AvisoSale,
            // or after a clean run asks whether printing has finished, with pcAccion "Salir" so
            // Yes runs Salida.
            String cTitu="ERROR IMPRESION";
            String cMensa="";
            String cMensa1="";
            //Dormimos antes de sacar el mensaje
            Retardo(piRetardoBT);
            cMensa=pcERROR_MENS;
            // Fase de la impresion en la que se produjo el error
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1=cMensa1+"(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1=cMensa1+"(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1=cMensa1+"(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1=cMensa1+"(Cerrando dispositivo)";
                    break;
                default:
                    break;
            }
            //FIN
            if (!cMensa.trim().equals("")) {
                AvisoSale(cTitu, cMensa1, cMensa);
            } else {
                pcAccion="Salir";
                cMensa="¿Confirma que ha finalizado la impresion?";
                DialogoAviso("Impresion",cMensa,"",true,true,true);
            }
        }

    } // ImprimiendoBT

    // ImprimiendoBT_1
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... params) {
            // Variant for devices whose name contains K419_6688 on printer type 1: each line ends
            // with a line feed and gets a five-blank left margin, body lines are fitted to 60
            // using the widths from CargaCABEBT2, there are no page breaks, and the run ends with
            // the total and three blank lines. Footer rows are not read.
            final String cFormato = "%03d";
            boolean lInicio, lYa;
            String cAvisoERR, cLinea, cEspacios, c1, c2, c3, c4, c5, c6, c7, c8, cQuery;
            int iLeido = 0, iPag, iLin;
            float dSumSig = 0;
            Cursor cursor;
            String cFinLinea = "\n";

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    lInicio = true;
                    lYa = false;
                    cAvisoERR = "";
                    cQuery = "";

                    CargaCABEBT2();
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
                    cQuery = cQuery + "FROM TmpImp ";
                    cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                    cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
                    iLin = 0;
                    iPag = 0;
                    cursor = dbT.rawQuery(cQuery, null);
                    if (cursor.moveToFirst()) {
                        do {

                            // Envio cabecera
                            if (lInicio) {
                                lInicio = false;
                                iPag = iPag + 1;
                                c1 = "LISTADO RECARGA(" + String.format(Locale.getDefault(), cFormato, piRecarga) + ")";
                                c1 = c1 + MdShared.Repite(" ", 3);
                                c1 = c1 + "Agente(" + String.format(Locale.getDefault(), cFormato, piAge) + ")";
                                c1 = c1 + MdShared.Repite(" ", 2);
                                c1 = c1 + "Emisor(" + pcShEmisor + ") ";
                                c1 = MdShared.LPAD(c1, 60);
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                iLin = iLin + 1;

                                c1 = "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim();
                                c1 = MdShared.LPAD(c1, 59) + " ";
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                c1 = MdShared.Repite("-", 60);
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                iLin = iLin + 1;

                                c1 = pcWTITU;
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                c1 = MdShared.Repite("-", 60);
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                iLin = iLin + 1;

                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }

                            }
                            // Envio linea
                            c1 = "";
                            c2 = "";
                            c3 = "";
                            c4 = "";
                            c5 = "";
                            c6 = "";
                            c7 = "";
                            c8 = "";

                            if (cursor.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] != 0) {
                                    c1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }
                                // The lot line starts with LOTE: and adds only the non-blank
                                // dates, then is cut or padded to the name width.
                                c2 = "LOTE:" + cursor.getString(3).trim();
                                if (!cursor.getString(4).trim().equals("")) {
                                    c2 = c2 + " Cad:" + cursor.getString(4).trim();
                                }
                                if (!cursor.getString(5).trim().equals("")) {
                                    c2 = c2 + " Con:" + cursor.getString(5).trim();
                                }
                                if (!cursor.getString(10).trim().equals("")) {
                                    c2 = c2 + " Env:" + cursor.getString(10).trim();
                                }
                                if (!cursor.getString(11).trim().equals("")) {
                                    c2 = c2 + " Fab:" + cursor.getString(11).trim();
                                }
                                if (c2.length() > piWLIN[2]) {
                                    c2 = c2.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(c2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    c2 = c2 + " ";
                                }
                            } else {
                                if (piWLIN[0] != 0) {
                                    c1 = cursor.getString(4).trim();
                                    if (c1.length() > piWLIN[0]) {
                                        c1 = c1.substring(0, piWLIN[0]);
                                    } else {
                                        c1 = MdShared.RPAD(c1, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }

                                if (pcIDes.trim().equals("1")) {
                                    c2 = cursor.getString(5).trim();
                                    if (c2.length() > piWLIN[2]) {
                                        c2 = c2.substring(0, piWLIN[2]);
                                    } else {
                                        c2 = MdShared.RPAD(c2, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        c2 = c2 + " ";
                                    }
                                }
                            }

                            if (pcIExi.trim().equals("1")) {
                                c3 = cursor.getString(6).trim();
                                if (c3.length() > piWLIN[4]) {
                                    c3 = c3.substring(0, piWLIN[4]);
                                } else {
                                    c3 = MdShared.LPAD(c3, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    c3 = c3 + " ";
                                }
                            }

                            if (pcIAgr.trim().equals("1")) {
                                c4 = cursor.getString(8).trim();
                                if (c4.length() > piWLIN[6]) {
                                    c4 = c4.substring(0, piWLIN[6]);
                                } else {
                                    c4 = MdShared.LPAD(c4, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    c4 = c4 + " ";
                                }
                            }

                            if (pcIRes.trim().equals("1")) {
                                c5 = cursor.getString(9).trim();
                                if (c5.length() > piWLIN[8]) {
                                    c5 = c5.substring(0, piWLIN[8]);
                                } else {
                                    c5 = MdShared.LPAD(c5, piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) {
                                    c5 = c5 + " ";
                                }
                            }

                            if (pcITar.trim().equals("1")) {
                                c6 = cursor.getString(10).trim();
                                if (c6.length() > piWLIN[10]) {
                                    c6 = c6.substring(0, piWLIN[10]);
                                } else {
                                    c6 = MdShared.LPAD(c6, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    c6 = c6 + " ";
                                }
                            }

                            if (pcIImp.trim().equals("1")) {
                                c7 = cursor.getString(11).trim();
                                if (c7.length() > piWLIN[12]) {
                                    c7 = c7.substring(0, piWLIN[12]);
                                } else {
                                    c7 = MdShared.LPAD(c7, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    c7 = c7 + " ";
                                }
                            }

                            if (pcIUnd.trim().equals("1")) {
                                c8 = cursor.getString(7).trim();
                                if (c8.length() > piWLIN[14]) {
                                    c8 = c8.substring(0, piWLIN[14]);
                                } else {
                                    c8 = MdShared.LPAD(c8, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    c8 = c8 + " ";
                                }
                            }

                            cLinea = cAvisoERR + c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;

                            if (cLinea.length() > 60) {
                                cLinea = cLinea.substring(0, 60);
                            } else {
                                cLinea = MdShared.RPAD(cLinea, 60);
                            }

                            try {
                                cLinea = "     " + cLinea;
                                mmOutputStream.write((cLinea + cFinLinea).getBytes());
                                iLeido = cursor.getInt(1);
                                cAvisoERR = "";
                            } catch (Exception e) {
                                // Reconecta y vuelve a situarse tres lineas antes de la ultima enviada
                                cAvisoERR = "Reconnect";
                                // Same rescan as ImprimiendoBT: output resumes two rows before the
                                // one that failed.
                                mmSocket.connect();
                                cursor.close();
                                cursor = dbT.rawQuery(cQuery, null);
                                if (cursor.moveToFirst()) {
                                    do {
                                        if (cursor.getInt(1) == (iLeido - 3)) {
                                            lYa = true;
                                        }
                                    } while (cursor.moveToNext() && !lYa);
                                }
                            }

                            if (!lYa) {
                                iLin = iLin + 1;
                                dSumSig = dSumSig + cursor.getFloat(12);

                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            lYa = false;

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                    if (dSumSig != 0) {
                        // The total uses the user's amount width, not the fixed 5 of
                        // ImprimiendoBT.
                        c1 = " TOTAL RECARGA " + fFormataImp(dSumSig, piUSUImp, 2);
                        c1 = MdShared.LPAD(c1, 59) + " ";
                        c1 = "     " + c1;
                        mmOutputStream.write((c1 + cFinLinea).getBytes());
                        iLin = iLin + 1;
                    }

                    Retardo(piRetardoBT);
                    cEspacios = MdShared.Repite(" ", 60) + cFinLinea;
                    mmOutputStream.write(cEspacios.getBytes());
                    cEspacios = MdShared.Repite(" ", 60) + cFinLinea;
                    mmOutputStream.write(cEspacios.getBytes());
                    cEspacios = MdShared.Repite(" ", 60) + cFinLinea;
                    mmOutputStream.write(cEspacios.getBytes());
                    // plEmpieza is set here too, so the listener thread may close the progress
                    // dialog before onPostExecute does.
                    plEmpieza = true;
                    plImprimiendo = true;
                }
            }
            catch (NullPointerException eNull) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + eNull.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        /**
         * Unlike ImprimiendoBT, this closes the progress dialog itself before reporting.
         */
        protected void onPostExecute(final Integer bytes) {
            String cMensa, cMensa1 = "";
            Retardo(piRetardoBT);
            progress.dismiss();

            cMensa = pcERROR_MENS;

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

            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // Confirmar que ha terminado de imprimir
                pcAccion = "Salir";
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);

            }
        }

    } // ImprimiendoBT_1

    //IMPRIMIENDO
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Printer type 2 output: 48-character lines with no line feeds, a header like
            // ImprimiendoBT_1's fitted to 48, no page breaks, the total fitted to 47 plus a blank,
            // then four blank lines. A NullPointerException on a row stops the run at once with
            // code 7.
            int iRegLeido=0;
            float dSumSig=0;
            int iLin=0;
            int iTotRes;

            String cAvisoERR="";
            String cMensajeImp;
            String cParentesis=")";
            String cFormatoRec="%03d";
            cMensajeImp="Imprimiendo ";
            // The adapter and database fields are declared after this method but belong to the
            // same task object.
            myBBTAdapter = new GestorBD(FrmImpriRecarga.this.getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }
                Retardo(piRetardoBT);
                //Cabecera
                CargaCABEBT2();
                // Lineas de tipo L, M y TZ ordenadas por tipo y numero de linea
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                boolean lYa;
                lYa=false;
                boolean lInicio=true;
                int iPag=0;
                if (rdr1.moveToFirst()) {
                    do {
                        if (lInicio==true) {
                            lInicio=false;
                            iLin=0;
                            iPag++;
                            String cCabecera="LISTADO RECARGA("+String.format(Locale.getDefault(), cFormatoRec, piRecarga)+cParentesis;
                            cCabecera=cCabecera+MdShared.Repite(" ",3);
                            cCabecera=cCabecera+("Agente("+String.format(Locale.getDefault(), cFormatoRec, piAge)+cParentesis);
                            cCabecera=cCabecera+MdShared.Repite(" ",2);
                            cCabecera=cCabecera+("Emisor("+pcShEmisor+") ");
                            cCabecera=MdShared.LPAD(cCabecera,48);
                            mmOutputStream.write(cCabecera.getBytes());
                            iLin++;
                            cCabecera=("Fecha :"+pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim());
                            cCabecera=MdShared.LPAD(cCabecera,47)+" ";
                            mmOutputStream.write(cCabecera.getBytes());
                            cCabecera=MdShared.Repite("-",46);
                            cCabecera=" "+cCabecera+" ";
                            mmOutputStream.write(cCabecera.getBytes());
                            iLin++;
                            cCabecera=pcWTITU;
                            mmOutputStream.write(cCabecera.getBytes());
                            cCabecera=MdShared.Repite("-",46);
                            cCabecera=" "+cCabecera+" ";
                            mmOutputStream.write(cCabecera.getBytes());
                            iLin++;
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        String lineaIm="";
                        String wLineaT1="";
                        String wLineaT2="";
                        String wLineaT4="";
                        String wLineaT5="";
                        String wLineaT6="";
                        String wLineaT7="";
                        String wLineaT9="";
                        String wLineaT11="";
                        try {
                            if (rdr1.getString(2).trim().equals("TZ"))
                            {
                                if (piWLIN[0] != 0) {
                                    wLineaT1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    wLineaT1 = wLineaT1 + " ";
                                }
                                wLineaT2 = "LOTE:" + rdr1.getString(3).trim();
                                if (!rdr1.getString(4).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Cad:" + rdr1.getString(4).trim();
                                }
                                if (!rdr1.getString(5).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Con:" + rdr1.getString(5).trim();
                                }
                                if (!rdr1.getString(10).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Env:" + rdr1.getString(10).trim();
                                }
                                if (!rdr1.getString(11).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Fab:" + rdr1.getString(11).trim();
                                }
                                if (wLineaT2.length()>piWLIN[2]) {
                                    wLineaT2=wLineaT2.substring(0,piWLIN[2]);
                                }
                                else {
                                    wLineaT2=MdShared.RPAD(wLineaT2,piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    wLineaT2 = wLineaT2 + " ";
                                }
                            }
                            else{
                                // ********************************************************** LINEAS NORMALES
                                //0-1 CODIGO
                                if (piWLIN[0] != 0) {
                                    wLineaT1 = rdr1.getString(4).trim();
                                    if (wLineaT1.length()>piWLIN[0]) {
                                        wLineaT1=wLineaT1.substring(0,piWLIN[0]);
                                    }
                                    else {
                                        wLineaT1=MdShared.RPAD(wLineaT1,piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) {
                                    wLineaT1 = wLineaT1 + " ";
                                }
                                //2-3 DESCRIPCION
                                if (pcIDes.trim().equals("1")) {
                                    wLineaT2 = rdr1.getString(5).trim();
                                    if (wLineaT2.length()>piWLIN[2]) {
                                        wLineaT2=wLineaT2.substring(0,piWLIN[2]);
                                    }
                                    else {
                                        wLineaT2=MdShared.RPAD(wLineaT2,piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        wLineaT2 = wLineaT2 + " ";
                                    }
                                }
                            }
                            //4-5 EXISTENCIA
                            if (pcIExi.trim().equals("1")) {
                                wLineaT4 = rdr1.getString(6).trim();
                                if (wLineaT4.length()>piWLIN[4]) {
                                    wLineaT4=wLineaT4.substring(0,piWLIN[4]);
                                }
                                else {
                                    wLineaT4=MdShared.LPAD(wLineaT4,piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    wLineaT4 = wLineaT4 + " ";
                                }
                            }
                            //6-7 AGRUPADOS
                            if (pcIAgr.trim().equals("1")) {
                                wLineaT5 = rdr1.getString(8).trim();
                                if (wLineaT5.length()>piWLIN[6]) {
                                    wLineaT5=wLineaT5.substring(0,piWLIN[6]);
                                }
                                else {
                                    wLineaT5=MdShared.LPAD(wLineaT5,piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    wLineaT5 = wLineaT5 + " ";
                                }
                            }
                            //8-9 RESERVADO
                            if (pcIRes.trim().equals("1")) {
                                wLineaT6 = rdr1.getString(9).trim();
                                if (wLineaT6.length()>piWLIN[8]) {
                                    wLineaT6=wLineaT6.substring(0,piWLIN[8]);
                                }
                                else {
                                    wLineaT6=MdShared.LPAD(wLineaT6,piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) {
                                    wLineaT6 = wLineaT6 + " ";
                                }
                            }
                            //10-11 TARIFA
                            if (pcITar.trim().equals("1")) {
                                wLineaT7 = rdr1.getString(10).trim();
                                if (wLineaT7.length()>piWLIN[10]) {
                                    wLineaT7=wLineaT7.substring(0,piWLIN[10]);
                                }
                                else {
                                    wLineaT7=MdShared.LPAD(wLineaT7,piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    wLineaT7 = wLineaT7 + " ";
                                }
                            }
                            //12-13 IMPORTE
                            if (pcIImp.trim().equals("1")) {
                                wLineaT9 = rdr1.getString(11).trim();
                                if (wLineaT9.length()>piWLIN[12]) {
                                    wLineaT9=wLineaT9.substring(0,piWLIN[12]);
                                }
                                else {
                                    wLineaT9=MdShared.LPAD(wLineaT9,piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    wLineaT9 = wLineaT9 + " ";
                                }
                            }
                            //14-15 UNIDADES
                            if (pcIUnd.trim().equals("1")) {
                                wLineaT11 = rdr1.getString(7).trim();
                                if (wLineaT11.length()>piWLIN[14]) {
                                    wLineaT11=wLineaT11.substring(0,piWLIN[14]);
                                }
                                else {
                                    wLineaT11=MdShared.LPAD(wLineaT11,piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    wLineaT11 = wLineaT11 + " ";
                                }
                            }
                            lineaIm =cAvisoERR+wLineaT1+wLineaT2+wLineaT4+wLineaT5+wLineaT6+wLineaT7+wLineaT9+wLineaT11;
                            // Cada linea se ajusta a 48 caracteres
                            if (lineaIm.length()>48) {
                                lineaIm=lineaIm.substring(0,48);
                            }
                            else {
                                lineaIm=MdShared.RPAD(lineaIm,48);
                            }
                            try {
                                mmOutputStream.write(lineaIm.getBytes());
                                cAvisoERR="";
                                iRegLeido=rdr1.getInt(1);
                            }
                            catch (Exception iErr) {
                                // Se reconecta y se vuelve a la linea de tres registros antes
                                cAvisoERR="Reconnect";
                                // Resumes two rows before the failed one, as in ImprimiendoBT.
                                mmSocket.connect();
                                rdr1.close();
                                rdr1=dbT.rawQuery(cQuery,null);
                                if (rdr1.moveToFirst()) {
                                    do {
                                        if (rdr1.getInt(1)==iRegLeido-3) {
                                            lYa=true;
                                        }
                                    } while (rdr1.moveToNext() && !lYa);
                                }
                            }
                            //AQUI SE HA LEIDO EL anterior
                            if (!lYa) {
                                iLin++;
                                dSumSig=dSumSig+rdr1.getFloat(12);
                                if (piRetardoBTli!=0) {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            lYa=false;
                        } catch (NullPointerException errIO) {
                            piERROR_CODE=7;
                            pcERROR_MENS=(cMensajeImp+errIO.getMessage());
                            return null;
                        }
                    } while (rdr1.moveToNext());
                }
                //VACIAMOS EL CURSOR
                rdr1.close();
                if (dSumSig!=0)
                {
                    iTotRes=iLin+1;
                    String cTotal=" TOTAL RECARGA "+fFormataImp(dSumSig,piUSUImp,2);
                    cTotal=MdShared.LPAD(cTotal,47)+" ";
                    mmOutputStream.write(cTotal.getBytes());
                }
                //Ultima pagina
                Retardo(piRetardoBT);
                String ww=MdShared.Repite(" ", 48);
                mmOutputStream.write(ww.getBytes());
                mmOutputStream.write(ww.getBytes());
                mmOutputStream.write(ww.getBytes());
                mmOutputStream.write(ww.getBytes());
                // plEmpieza lets the listener thread close the progress dialog, which
                // onPostExecute leaves open.
                plEmpieza=true;
                plImprimiendo=true;
            } catch (NullPointerException errIO) {
                piERROR_CODE=7;
                pcERROR_MENS=(cMensajeImp+errIO.getMessage());
            } catch (Exception errIO2) {
                piERROR_CODE=8;
                pcERROR_MENS=(cMensajeImp+errIO2.getMessage());
            }
            return null;
        }
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
      /**
       * Same reporting as ImprimiendoBT; the progress dialog is left to the listener thread.
       */
      @Override
      protected void onPostExecute(Integer bytes)
      {
          String cMensa ;
          String cMensa1 = "" ;

          Retardo(piRetardoBT);
          cMensa   = pcERROR_MENS ;

          switch(piERROR_CODE)
          {
            case 3:
            case 4:
              cMensa1 = "(Buscando dispositivo)" ;
              break ;

            case 9:
               cMensa1 = "(Cerrando dispositivo)" ;
               break ;

            case 5:
            case 6:
              cMensa1 = "(Abriendo dispositivo)" ;
              break ;

            case 8:
            case 7:
              cMensa1 = "(Imprimiendo en dispositivo)" ;
              break ;
          }

          if (!cMensa.trim().equals(""))
          {
            AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
          }
          else
          {
             pcAccion = "Salir" ;
             DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
          }
      }
    }

   private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer>
      {
      private GestorBD  myBBTAdapter ;
      private SQLiteDatabase dbT ;
      @Override
      protected void onPreExecute()
      {
         progress.setTitle("Imprimiendo relación de carga....");
         progress.setMessage("Por favor espere.......");
         progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
         progress.setIndeterminate(true);
         progress.show();
      }

       @Override
       protected Integer doInBackground(String... params)
       {
          // Printer type 3 output for names containing SW_: lines go through escposPrinter with a
          // six-blank margin and a line feed; the header shows the agent's name instead of the
          // code and the date without time. T rows add a blank line and their text through
          // printText. Ends with the total, four line feeds and a cut. No listener thread runs for
          // type 3, so onPostExecute closes the progress dialog.
          int       iLin ;
          String    c1 = "" ;
          String    cQuery ;
          String    c2,c3,c4,c5,c6,c7,c8,c11,cLinea,cLinea1  ;
          int       iRegLeido = 0 ;
          int       iPag = 0;
          float     dSumSig = 0 ;

          String    cAvisoERR = "" ;
          boolean   lInicio = true ;
          boolean   lYa = false ;
          Cursor    rdr1 ;
          Context   context = getApplicationContext();

          myBBTAdapter = new GestorBD(context);
          dbT =myBBTAdapter.getWritableDatabase();
          escposPrinter = new ESCPOSPrinter();
          try
          {
             if (!pcERROR_MENS.trim().equals("")) return null;

             Retardo(piRetardoBT);

             lInicio=true ;
             CargaCABEBT2() ;
             // fcImpTip is selected twice; getColumnIndex below returns one of the two, and both
             // hold the same value.
             cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, " +
                      "fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo, fcImpTip " +
                      "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'"+
                   "ORDER BY fcImpTip, fiImpLin" ;
             iLin = 0;
             iPag = 0 ;
             rdr1 = dbT.rawQuery(cQuery, null);
             if (rdr1.moveToFirst())
             {
               do
               {
                  /* Cabecera */

                  if (lInicio)
                  {
                    lInicio=false;
                    iPag = iPag +1 ;
                    c11 = "LISTADO RECARGA("+String.format(Locale.getDefault(), "%03d", piRecarga)+")";
                    c11 = c11 + MdShared.Repite(" ",3);
                    c11 = c11 + "Agente("+oAgente.getNom()+")";
                    c11 = c11 + MdShared.Repite(" ",2);
                    c11 = MdShared.LPAD(c11,60);
                    escposPrinter.printNormal("      "+c11 +"\n");
                    c11 = "Emisor("+pcShEmisor+") ";
                    c11 = MdShared.LPAD(c11,60);
                    escposPrinter.printNormal("      "+c11 +"\n");
                    iLin += 1;
                    c11 = "Fecha :"+pcFechaRecarga.trim() ;
                    c11 = MdShared.LPAD(c11,59)+" ";
                    escposPrinter.printNormal("      "+c11 +"\n");
                    c11=MdShared.Repite("-",60) ;
                    escposPrinter.printNormal("      "+c11+"\n");
                    iLin +=1;
                    c11 = pcWTITU ;
                    escposPrinter.printNormal("      "+c11+"\n");

                    c11=MdShared.Repite("-",60) ;
                    escposPrinter.printNormal("      "+c11+"\n");
                    iLin ++;
                    if (piRetardoBTli != 0) Retardo(piRetardoBTli) ;
                  }

                  // Every field starts as c1, which is still the empty string here because c1 is
                  // only reassigned after the loop.
                  c2 = c1;
                  c3 = c1;
                  c4 = c1;
                  c5 = c1;
                  c6 = c1;
                  c7 = c1;
                  c8 = c1;
                  c11= c1;

                  if (rdr1.getString(2).trim().equals("TZ"))
                  {
                      if (piWLIN[0] != 0) c11 = MdShared.Repite(" ", piWLIN[0])  ;
                      if (piWLIN[1] != 0) c11 = c11 + " "    ;
                      c2 = "LOTE:"+rdr1.getString(3).trim() ;
                      if (!rdr1.getString(4).trim().equals(c1))
                      {
                         c2=c2+" Cad:"+rdr1.getString(4).trim() ;
                      }
                      if (!rdr1.getString(5).trim().equals(c1))
                      {
                         c2=c2+" Con:"+rdr1.getString(5).trim() ;
                      }
                      if (!rdr1.getString(10).trim().equals(c1))
                      {
                         c2=c2+" Env:"+rdr1.getString(10).trim() ;
                      }
                      if (!rdr1.getString(11).trim().equals(c1))
                      {
                         c2=c2+" Fab:"+rdr1.getString(11).trim() ;
                      }
                      if (c2.length()>piWLIN[2])
                         c2 = c2.substring(0,piWLIN[2]) ;
                      else
                         c2 = MdShared.RPAD(c2,piWLIN[2]);
                      if (piWLIN[3] != 0) c2 = c2 + " "  ;
                  }
                  else
                  {
                      if (piWLIN[0] != 0)
                      {
                        c11 = rdr1.getString(4).trim();
                        if (c11.length()>piWLIN[0])
                           c11 = c11.substring(0,piWLIN[0]) ;
                        else
                           c11 = MdShared.RPAD(c11,piWLIN[0]);
                      }
                      if (piWLIN[1] != 0) c11 = c11 + " "    ;
                      if (pcIDes.trim().equals("1"))
                      {
                          c2 = rdr1.getString(5).trim();
                          if (c2.length()>piWLIN[2])
                             c2 = c2.substring(0,piWLIN[2]) ;
                          else
                            c2 = MdShared.RPAD(c2,piWLIN[2]);
                          if (piWLIN[3] != 0) c2 = c2 + " "    ;
                      }
                  }

                  if (pcIExi.trim().equals("1"))
                  {
                      c3 = rdr1.getString(6).trim();
                      if (c3.length()>piWLIN[4])
                         c3 = c3.substring(0,piWLIN[4]) ;
                      else
                        c3 = MdShared.LPAD(c3,piWLIN[4]);
                      if (piWLIN[5] != 0) c3 = c3 + " "    ;
                  }

                  if (pcIAgr.trim().equals("1"))
                  {
                      c4 = rdr1.getString(8).trim();
                      if (c4.length()>piWLIN[6])
                         c4 = c4.substring(0,piWLIN[6]) ;
                      else
                         c4 = MdShared.LPAD(c4,piWLIN[6]);
                      if (piWLIN[7] != 0) c4 = c4 + " "    ;
                  }

                  if (pcIRes.trim().equals("1"))
                  {
                      c5 = rdr1.getString(9).trim();
                      if (c5.length()>piWLIN[8])
                         c5 = c5.substring(0,piWLIN[8]) ;
                      else
                         c5 = MdShared.LPAD(c5,piWLIN[8]);
                      if (piWLIN[9] != 0) c5 = c5 + " "    ;
                  }

                  if (pcITar.trim().equals("1"))
                  {
                      c6 = rdr1.getString(10).trim();
                      if (c6.length()>piWLIN[10])
                         c6 = c6.substring(0,piWLIN[10]) ;
                      else
                         c6 = MdShared.LPAD(c6,piWLIN[10]);
                      if (piWLIN[11] != 0) c6 = c6 + " "    ;
                  }

                  if (pcIImp.trim().equals("1"))
                  {
                      c7 = rdr1.getString(11).trim();
                      if (c7.length()>piWLIN[12])
                         c7 = c7.substring(0,piWLIN[12]) ;
                      else
                         c7 = MdShared.LPAD(c7,piWLIN[12]);
                      if (piWLIN[13] != 0) c7 = c7 + " "    ;
                  }

                  if (pcIUnd.trim().equals("1"))
                  {
                      c8 = rdr1.getString(7).trim();
                      if (c8.length()>piWLIN[14])
                         c8 = c8.substring(0,piWLIN[14]) ;
                      else
                         c8 = MdShared.LPAD(c8,piWLIN[14]);
                      if (piWLIN[15] != 0) c8 = c8 + " "    ;
                  }

                  cLinea = cAvisoERR+c11+c2+c3+c4+c5+c6+c7+c8     ;
                  if (cLinea.length()>60)
                     cLinea1 = cLinea.substring(0,60) ;
                  else
                     cLinea1 = MdShared.RPAD(cLinea,60) ;

                  try
                  {
                     escposPrinter.printNormal("      "+cLinea1+"\n");
                     iRegLeido = rdr1.getInt(1)   ;
                     cAvisoERR = "" ;
                  }
                  catch (Exception e)
                  {
                     // Resumes two rows before the failed one, as in ImprimiendoBT; the reconnect
                     // goes through mmSocket.
                     cAvisoERR = "Reconnect"    ;
                     mmSocket.connect();
                     rdr1.close();
                     rdr1 = dbT.rawQuery(cQuery, null);
                     if ( rdr1.moveToFirst() )
                     {
                        do
                        {
                           if ( rdr1.getInt(1) == iRegLeido-3)
                           {
                              lYa=true ;
                           }
                        }
                        while( rdr1.moveToNext() && !lYa ) ;
                     }
                  }

                  /* Marca de Texto */
                  if (rdr1.getString(rdr1.getColumnIndex("fcImpTip")).trim().equals("T"))
                  {
                    // For T rows, the footer rows of the CargaPIE methods, a blank line and then
                    // the stored text follow the ordinary line already printed from their fields.
                    if (piWLIN[0] != 0) c2 = MdShared.Repite(" ", piWLIN[0])  ;
                    if (piWLIN[1] != 0) c2 = c2 + " "    ;

                    c2 = " ";
                    c2 = MdShared.RPAD(c2,59)+" ";
                    escposPrinter.printNormal(c2+"\n");

                    c2 = "   "+rdr1.getString(rdr1.getColumnIndex("fcImpTx"));
                    escposPrinter.printText(c2+"\n", 0, 10, 31);
                  }

                  if (!lYa)
                  {
                      iLin +=1;
                      dSumSig = dSumSig + rdr1.getFloat(12);
                      if (piRetardoBTli != 0) Retardo(piRetardoBTli) ;
                  }
                  lYa = false ;
               }
               while( rdr1.moveToNext() ) ;
             }

             rdr1.close();

             /* Escribimos el valor Total */
             if (dSumSig != 0)
             {
                 c1 = " TOTAL RECARGA "+fFormataImp(dSumSig,piUSUImp,2);
                 c1 = MdShared.LPAD(c1,59)+" ";
                 escposPrinter.printNormal("      "+c1+"\n");
                 iLin += 1;
             }

             Retardo(piRetardoBT);
             escposPrinter.lineFeed(4);
             escposPrinter.cutPaper()  ;

             plImprimiendo = true ;

          }
          catch( NullPointerException e)
          {
             piERROR_CODE=7   ;
             pcERROR_MENS="Imprimiendo "+e.getMessage() ;
          }
          catch( Exception e)
          {
             piERROR_CODE=8   ;
             pcERROR_MENS="Imprimiendo "+e.getMessage() ;
          }

          return null;
       }

       @Override
       protected void onPostExecute(Integer bytes)
       {
          String cMensa ;
          String cMensa1 = "" ;
          Retardo(piRetardoBT);
          progress.dismiss();
          cMensa   = pcERROR_MENS ;

          switch(piERROR_CODE)
          {
            case 3:
            case 4:
              cMensa1 = "(Buscando dispositivo)" ;
              break ;

            case 9:
               cMensa1 = "(Cerrando dispositivo)" ;
               break ;

            case 5:
            case 6:
              cMensa1 = "(Abriendo dispositivo)" ;
              break ;

            case 8:
            case 7:
              cMensa1 = "(Imprimiendo en dispositivo)" ;
              break ;
          }

          if (!cMensa.trim().equals(""))
          {
            AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
          }
          else
          {
             pcAccion = "Salir" ;
             DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
          }
       }
    }

    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            // Printer type 3 output for other device names: 48-character lines through
            // escposPrinter, a header like ImprimiendoBT2's, no page breaks, the total fitted to
            // 47 plus a blank, then four blank strings without line feeds, four line feeds and a
            // cut. Footer rows are not read.
            String cE = "";
            String cQuery = "";
            String cLinea = "";
            Cursor rdr1;
            String cAvisoERR = "";
            int iLin = 0;
            int iRegLeido = 0;
            int iPag = 0;

            boolean lYa = false;
            float dSumSig = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // Instantiate printer object
           escposPrinter = new ESCPOSPrinter();
            try {
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT); // pausa un numero de milisegundos
                lYa = false;
                CargaCABEBT2();
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, " +
                        "fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = \'L\' " +
                        "OR TmpImp.fcImpTip = \'M\' " +
                        "OR TmpImp.fcImpTip = \'TZ\'" +

                        "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);
                iLin = 0;
                iPag = 0;
                if (rdr1.moveToFirst()) {
                    boolean lInicio = true;
                    String cSepara1;
                    String cSepara2;
                    String cSepara3;
                    String cSepara4;
                    String cSepara5;
                    String cSepara6;
                    String cSepara7;
                    String cSepara8;

                    do {
                        if (lInicio) {
                            lInicio = false;
                            iPag++;

                            cLinea = "LISTADO RECARGA("+ String .format(Locale.getDefault(),"%03d",piRecarga) +")";
                            cLinea = cLinea + MdShared.Repite(" ", 3);
                            cLinea = cLinea + "Agente(" + String .format(Locale.getDefault(),"%03d",piAge)  + ")";
                            cLinea = cLinea + MdShared.Repite(" ", 2);
                            cLinea = cLinea + "Emisor(" + pcShEmisor +") ";

                            cLinea = MdShared.LPAD(cLinea, 48);

                            escposPrinter.printNormal(cLinea + "\n");
                            iLin++;
                            cLinea = "Fecha :" + pcFechaRecarga.trim()+  "  " + pcHoraRecarga.trim();
                            cLinea = MdShared.LPAD(cLinea, 47) + " ";
                            escposPrinter.printNormal(cLinea + "\n");
                            cLinea =  " " + MdShared.Repite("-", 46) + " " ;
                            escposPrinter.printNormal(cLinea + "\n");
                             iLin++;
                            // Linea Titulos
                             cLinea =  pcWTITU ;
                            escposPrinter.printNormal(cLinea + "\n");
                               // SUBRAYADO
                           cLinea =  " " + MdShared.Repite("-", 46) + " " ;
                            escposPrinter.printNormal(cLinea + "\n");
                            iLin++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        cSepara1 = "";
                        cSepara2 = "";
                        cSepara3 = "";
                        cSepara4 = "";
                        cSepara5 = "";
                        cSepara6 = "";
                        cSepara7 = "";
                        cSepara8 = "";
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0]!=0) {
                                cSepara1 = MdShared.Repite(" ",piWLIN[0]);
                            }
                            if (piWLIN[1]!=0) {
                                cSepara1 = cSepara1 + " ";
                            }
                            cSepara2 = "LOTE:"+rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {
                                cSepara2 += " Cad:"+rdr1.getString(4).trim();
                            }
                            if (!rdr1.getString(5).trim().equals("")) {
                                cSepara2 += " Con:"+rdr1.getString(5).trim();
                            }
                            if (!rdr1.getString(10).trim().equals("")) {
                                cSepara2 += " Env:"+rdr1.getString(10).trim();
                            }
                            if (!rdr1.getString(11).trim().equals("")) {
                                cSepara2 += " Fab:"+rdr1.getString(11).trim();
                            }
                            if (cSepara2.length()>piWLIN[2]) {
                                cSepara2 = cSepara2.substring(0,piWLIN[2]);
                            }else{
                                cSepara2 = MdShared.RPAD(cSepara2,piWLIN[2]);
                            }
                            if (piWLIN[3]!=0) {
                                cSepara2 = cSepara2 + " ";
                            }


                        } else {
                            if (piWLIN[0]!=0) {
                                if (rdr1.getString(4).trim().length()>piWLIN[0]) {
                                    cSepara1 = rdr1.getString(4).trim().substring(0,piWLIN[0]);
                                }else{
                                    cSepara1 = MdShared.RPAD(rdr1.getString(4).trim(),piWLIN[0]);
                                }
                            }
                            if (piWLIN[1]!=0) {
                                cSepara1 = cSepara1 + " ";
                            }
                            if (pcIDes.trim().equals("1")) {
                                if (rdr1.getString(5).trim().length()>piWLIN[2]) {
                                    cSepara2 = rdr1.getString(5).trim().substring(0,piWLIN[2]);
                                }else{
                                    cSepara2 = MdShared.RPAD(rdr1.getString(5).trim(),piWLIN[2]);
                                }
                                if (piWLIN[3]!=0) {
                                    cSepara2 = cSepara2 + " ";
                                }
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            if (rdr1.getString(6).trim().length()>piWLIN[4]) {
                                cSepara3 = rdr1.getString(6).trim().substring(0,piWLIN[4]);
                            }else{
                                cSepara3 = MdShared .LPAD(rdr1.getString(6).trim(),piWLIN[4]);
                            }
                            if (piWLIN[5]!=0) {
                                cSepara3 = cSepara3 + " ";
                            }
                        }

                        if (pcIAgr.trim().equals("1")) {
                            if (rdr1.getString(8).trim().length()>piWLIN[6]) {
                                cSepara4 = rdr1.getString(8).trim().substring(0,piWLIN[6]);
                            }else{
                                cSepara4 = MdShared .LPAD(rdr1.getString(8).trim(),piWLIN[6]);
                            }
                            if (piWLIN[7]!=0) {
                                cSepara4 = cSepara4 + " ";
                            }
                        }
                        if (pcIRes.trim().equals("1")) {
                            if (rdr1.getString(9).trim().length()>piWLIN[8]) {
                                cSepara5 = rdr1.getString(9).trim().substring(0,piWLIN[8]);
                            }else{
                                cSepara5 = MdShared .LPAD(rdr1.getString(9).trim(),piWLIN[8]);
                            }
                            if (piWLIN[9]!=0) {
                                cSepara5 = cSepara5 + " ";
                            }
                        }
                        if (pcITar.trim().equals("1")) {
                            if (rdr1.getString(10).trim().length()>piWLIN[10]) {
                                cSepara6 = rdr1.getString(10).trim().substring(0,piWLIN[10]);
                            }else{
                                cSepara6 = MdShared .LPAD(rdr1.getString(10).trim(),piWLIN[10]);
                            }
                            if (piWLIN[11]!=0) {
                                cSepara6 = cSepara6 + " ";
                            }
                        }
                        if (pcIImp.trim().equals("1")) {
                            if (rdr1.getString(11).trim().length()>piWLIN[12]) {
                                cSepara7 = rdr1.getString(11).trim().substring(0,piWLIN[12]);
                            }else{
                                cSepara7 = MdShared .LPAD(rdr1.getString(11).trim(),piWLIN[12]);
                            }
                            if (piWLIN[13]!=0) {
                                cSepara7 = cSepara7 + " ";
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            if (rdr1.getString(7).trim().length()>piWLIN[14]) {
                                cSepara8 = rdr1.getString(7).trim().substring(0,piWLIN[14]);
                            }else{
                                cSepara8 = MdShared .LPAD(rdr1.getString(7).trim(),piWLIN[14]);
                            }
                            if (piWLIN[15]!=0) {
                                cSepara8 = cSepara8 + " ";
                            }
                        }

                        cLinea = cAvisoERR+cSepara1+cSepara2;
                        cLinea += cSepara3;
                        cLinea += cSepara4;
                        cLinea += cSepara5;
                        cLinea += cSepara6;
                        cLinea += cSepara7;
                        cLinea += cSepara8;
                        if (cLinea.length()>48) {
                            cLinea = cLinea.substring(0,48);
                        }else {
                            cLinea = MdShared.RPAD(cLinea, 48);
                        }

                        try {
                            escposPrinter.printNormal(cLinea + "\n");
                            iRegLeido = rdr1.getInt(1);
                            cAvisoERR = "";
                        } catch (Exception EXEPRIN) {
                            // reconecta y vuelve a unas lineas antes de la ultima impresa
                            cAvisoERR = "Reconnect";
                            // Resumes two rows before the failed one, as in ImprimiendoBT.
                            mmSocket.connect();
                            rdr1.close();
                            rdr1 = dbT.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    if (rdr1.getInt(1) == iRegLeido - 3) {
                                        lYa = true;
                                    }
                                } while (rdr1.moveToNext() && !lYa);
                            }
                        }
                        if (lYa) {
                            lYa = false;
                        } else {
                            iLin++;
                            dSumSig = dSumSig + rdr1.getFloat(12);
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                if (!(dSumSig==0)) {
                    cLinea = " TOTAL RECARGA "
                            + fFormataImp(dSumSig,piUSUImp,2);
                    cLinea = MdShared.LPAD(cLinea, 47) + " ";
                    escposPrinter.printNormal(cLinea+"\n");
                     iLin++;
                }

                Retardo(piRetardoBT);
                cE = MdShared .Repite(" ",48);
                 escposPrinter.printNormal(cE) ;
                  escposPrinter.printNormal(cE) ;
                 escposPrinter.printNormal(cE) ;
                 escposPrinter.printNormal(cE) ;

                escposPrinter.lineFeed(4);

                escposPrinter.cutPaper();
                plImprimiendo = true;

            } catch (NullPointerException EXNULL){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " +EXNULL.getMessage();
            } catch (Exception EXTODOS){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " +EXTODOS.getMessage();
            }
            return null;
        }



        /**
         * Codes 0 to 2 add no phase label; any message still closes the screen through AvisoSale.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1= "";
            Retardo(piRetardoBT);
            progress.dismiss();
            String cMensa = pcERROR_MENS ;
            switch (piERROR_CODE){
                case 0:
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    cMensa1=  "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1=  "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1=   "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1=   "(Cerrando dispositivo)";
                    break;
            }
            if (!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            } else {
                pcAccion = "Salir" ;
                DialogoAviso("Impresion",  "¿Confirma que ha finalizado la impresion?", "", true ,true, true);

            }
        }

    }

    // Busca y abre la impresora (o prepara el PDF), carga los datos y al terminar imprime o avisa del error
    private class Hilo extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);//false para hacer uno determinado
            progress2.show();
        }
            
        @Override
        protected Integer doInBackground(String... params) {
            // For Bluetooth, finds the device, opens it unless the type is 3 (findBT already
            // connected that type's port), then stores the rows. A failed find or open replaces
            // any message from findBT or openBT with its own code and text. For a PDF it only
            // stores the rows.
            if ( plBT ){
                 plFind = findBT();
                 if ( plFind ){
                     //Si el tipo de impresora no es 3, abre el dispositivo bluetooth
                     if (oAgente.getImpresora() != 3){
                         plOpen = openBT();
                     } else {
                         plOpen = Boolean.TRUE;
                     }
                     
                     if ( plOpen ){
                         CargaDatos();
                     } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                     }
                 } else {
                     piERROR_CODE = 4;
                     pcERROR_MENS = "No encuentra dispositivo";
                 }
            }else if ( plPDF ){
                CargaDatos();
            }
            return null;
        }
    
        @Override
        protected void onPostExecute(Integer bytes) {
            String  cMensa1 = "";
            // A message from any step, including CargaDatos notices routed through pcERROR_MENS,
            // is reported by AvisoSale, which closes the screen; otherwise the output step starts
            // and both mode flags are cleared.
            progress2.dismiss();
            Retardo(piRetardoBT);

            String  cMensa = pcERROR_MENS;

            switch(piERROR_CODE)
            {
                case 3: cMensa1 = "(Error en la conexion bluetooth)"; break;
                case 4: cMensa1 = "(Buscando dispositivo)"; break;
                case 5: case 6: cMensa1 = "(Abriendo dispositivo)"; 	break;
                case 7: case 8: cMensa1 = "(Imprimiendo en dispositivo)"; break;
                case 9: cMensa1 = "(Cerrando dispositivo)"; break;    
            }            
            if ( ! cMensa.trim().equals("") ){
                AvisoSale("ERROR IMPRESION",  cMensa1, cMensa);
            }else{
                if (plBT){
                    ImpresionBT();
                } else if ( plPDF ){
                    new CreandoPDF().execute();
                }
                plPDF = false;
                plBT = false;
            }             
        }
    }        

    /*
     * Activity that turns the rows of the TmpImp table into a PDF written to pcNomFac; CreandoPDF does
     * the work off the UI thread.
     */
    //*************************************************************************************
    //                           CREANDO PDF
    //*************************************************************************************
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            // Writes pcNomFac as a letter-size document with 36-point margins: the logo scaled to
            // 540 by 75 when its file exists, a header from CABPDF, one LINEAPDF row per L or M
            // row, and the T rows numbered 1 as right-aligned footer lines. Errors are shown
            // through Aviso, and onPostExecute opens the file in either case.
            int i;
            Element CabeceraPDF;
            Element LineaPDF;

            boolean lInicio = true;
            int iPag = 0;
            int iLin = 0;
            int iMaxLin = 40;
            String cQuery = "";
            String c1 = "";
            String c2 = "";
            String c3 = "";
            String c4 = "";
            String c5 = "";
            String c6 = "";
            String c7 = "";
            String c8 = "";

            // lista uses the same indexes as listaCampos, so the value for the title at index i
            // lands in column i of LINEAPDF.
            String[] lista = new String[9];


            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            try {
                // Defino Fuente arial para el Contenido
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                // Asociamos el documento al fichero de salida
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
                PdfWriter.getInstance(document, ficheroPdf);

                document.open();

                document.newPage();

                // Only a missing logo file is skipped; other image errors end the run in the catch
                // below.
                try {
                    Image logo = Image.getInstance(pcNomLogo);
                    logo.scaleAbsolute(540f, 75f);
                    document.add(logo);
                } catch (FileNotFoundException e) {
                    // Sin logo: se continúa sin él
                }

                Paragraph lineArial = new Paragraph("     ");
                document.add(lineArial);

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                        "ORDER BY fcImpTip, fiImpLin";

                Cursor rdr1 = dbb.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        if (lInicio) {
                            lInicio = false;
                            iPag = iPag + 1;
                            CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);
                        }

                        if (rdr1.getString(2).trim().equals("TZ")) {
                            // datos de la tabla de Lotes
                            c1 = "";
                            c2 = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals(""))
                                c2 = c2 + " Cad:" + rdr1.getString(4).trim();
                            if (!rdr1.getString(5).trim().equals(""))
                                c2 = c2 + " Con:" + rdr1.getString(5).trim();

                            if (!rdr1.getString(10).trim().equals(""))
                                c2 = c2 + " Env:" + rdr1.getString(10).trim();
                            if (!rdr1.getString(11).trim().equals(""))
                                c2 = c2 + " Fab:" + rdr1.getString(11).trim();

                            c3 = rdr1.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // Ajusto el importe a los campos elegidos
                            for (i = 4; i <= piNumCamposMinimo; i++) {
                                // Lot rows fill only the Agrupación, Resto and Unid. titles; Valor
                                // and Importe stay blank, and the name column shows LOTE with the
                                // non-blank dates.
                                if (!listaCampos[i].equals("")) {
                                    if (listaCampos[i].equals(" Agrupación"))
                                        lista[i] = rdr1.getString(8).trim();
                                    if (listaCampos[i].equals(" Resto"))
                                        lista[i] = rdr1.getString(9).trim();
                                    if (listaCampos[i].equals(" Unid."))
                                        lista[i] = rdr1.getString(7).trim();
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();

                            // PDF Linea de Detalle Producto
                            LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);

                        } else {

                            c1 = rdr1.getString(4).trim();
                            c2 = rdr1.getString(5).trim();
                            c3 = rdr1.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // Ajusto el importe a los campos elegidos
                            for (i = 4; i <= piNumCamposMinimo; i++) {
                                // The title text picks the cursor column: with Agrupación at 4,
                                // Importe at 5 and Unid. at 6, c4 comes from column 8, c5 from
                                // column 11 and c6 from column 7.
                                if (!listaCampos[i].equals("")) {
                                    if (listaCampos[i].equals(" Agrupación"))
                                        lista[i] = rdr1.getString(8).trim();
                                    if (listaCampos[i].equals(" Resto"))
                                        lista[i] = rdr1.getString(9).trim();
                                    if (listaCampos[i].equals(" Valor"))
                                        lista[i] = rdr1.getString(10).trim();
                                    if (listaCampos[i].equals(" Importe"))
                                        lista[i] = rdr1.getString(11).trim();
                                    if (listaCampos[i].equals(" Unid."))
                                        lista[i] = rdr1.getString(7).trim();
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();

                            // PDF Linea de Detalle Producto
                            LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);
                        }

                        iLin = iLin + 1;

                        // A new page starts when the count passes 40, so each page carries 41
                        // detail rows; the new page repeats the logo and header with the next page
                        // number.
                        if (iLin > iMaxLin) {
                            iPag = iPag + 1;
                            document.newPage();
                            try {
                                Image logo = Image.getInstance(pcNomLogo);
                                logo.scaleAbsolute(540f, 75f);
                                document.add(logo);
                            } catch (FileNotFoundException e) {
                                // Sin logo: se continúa sin él
                            }
                            CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);
                            iLin = 0;
                        }

                    } while (rdr1.moveToNext());
                }

                rdr1.close();

                // Mostrar Texto Pie
                if (!("1".trim().equals("0"))) {
                    // Only T rows numbered 1 are printed: the total and, for CES or DIA, the
                    // packages or boxes line.
                    cQuery = "SELECT fcImpTx " +
                            "FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";

                    Cursor rdr = dbb.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // PDF Linea de Detalle PIE
                            document.add(new Paragraph(" "));
                            c1 = rdr.getString(0).trim();
                            CabeceraPDF = PIEPDF(c1,"","","","","","","");
                            document.add(CabeceraPDF);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                }

                document.close();


            } catch (FileNotFoundException fileEx) {
                Aviso(fileEx.getMessage());
            } catch (DocumentException docEx) {
                Aviso(docEx.getMessage());
            } catch (Exception ex) {
                Aviso(ex.getMessage());
            }

            return null;
        }


        @Override
        protected void onPostExecute(Integer bytes) {
            // Closes this task's connection and opens the file in a viewer; AbrirPDF runs even
            // when doInBackground reported an error.
            progress.dismiss();

            dbb.close();
            AbrirPDF();
        }

    }

}
