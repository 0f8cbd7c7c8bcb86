/*
 * Produces the listing of one stock regularisation, either on a Bluetooth printer or as a PDF
 * file. A tap on the printer or PDF button decodes the agent's column layout. A background task
 * (Hilo) then finds and opens the printer when printing, and fills the temporary table TmpImp
 * through CargaDatos with header, article, lot and total rows computed from REGULIN, REGULINTRZ
 * and Articulos. When Hilo ends without an error, one of five print tasks, chosen by the agent's
 * printer type and the paired device name, reads TmpImp back and writes fixed-width lines to the
 * socket or through an ESCPOSPrinter; for PDF, CreandoPDF renders the same rows with iText and
 * opens them in a viewer. Failures at any stage travel in piERROR_CODE and pcERROR_MENS and are
 * shown when the running task returns.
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
import android.database.Cursor;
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
import java.util.Locale;
import android.widget.Toast;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * State lives in fields shared by the UI thread, the AsyncTask workers and the Bluetooth reader
 * thread, and this class uses no locking. What keeps their reads and writes in order is the order
 * of start-up: Hilo runs first, and a print or PDF task is started only from Hilo's onPostExecute.
 */
public class FrmImpriRegula extends Activity{

	/**
	 * Regularisation number from the intent extra "Regularizacion". It is pasted into every
	 * REGULIN and REGULINTRZ query, so it filters both article rows and lot rows. A missing key
	 * makes getInt return 0.
	 */
	int piRegularizacion;
	/**
	 * "1" asks for lot rows under each article. They are written only when pcTipoTRZ is also not
	 * "0".
	 */
	private String pcVerTRZ;
	/**
	 * Date text read from REGULIN by CargaCABEBT or CargaCABEBT2 and printed in the Bluetooth
	 * headers. It stays null until one of them finds a row.
	 */
	private String pcFechaRegularizacion;
	/**
	 * Running total of line amounts and count of article rows, both added to by CargaCUERPO1 and
	 * CargaCUERPO2. pdTOTAL feeds the TOTAL REGULARIZACION row written by the CargaPIE methods.
	 * Both start at 0 and nothing here resets them.
	 */
	private float pdTOTAL,pdTOTLI;
	/**
	 * Decimal places for prices and quantities, copied from the general record in onCreate and
	 * passed to MdShared.fFormataVer when numbers become text.
	 */
	private int piDeciPre;
	private int piDeciCan;
	/**
	 * Agent code from the general record. A value of 0 skips CargaAgente, so oAgente stays null
	 * and the buttons end in the error notice of CargaParametros.
	 */
	private int piAge;
	// Retardo entre instrucciones
	private int piRetardoBT;
	// Retardo entre lineas
	private int piRetardoBTli;
	/**
	 * True when character 11 of the agent LIN string is "0". CargaParamLIN then adds a discount
	 * column title to pcWTITU.
	 */
	private boolean plUSUDto;
	/**
	 * Set by CreandoPDF before any PDF element is built. CABPDF, LINEAPDF, TipoDocu, TituLin and
	 * PIEPDF read them, so those helpers must not run before CreandoPDF has set them.
	 */
	private Font arial;
	private Font arialSmall;
	private Font arial20;
	private Font arial15;
	private Button btnEmail;
	private LinearLayout lyEmail;
	/**
	 * Table helpers built on db by CargaGestores. They need AbrirBD to have opened db first.
	 */
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorTmpImpInv gestorIMP;
	private GestorAlmacenTRZ gestorALMTRZ;
	/**
	 * Connection opened on the UI thread in onCreate. The print and PDF tasks open their own
	 * GestorBD connections instead of using this one.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	
    
	/**
	 * Codes: 1 means no adapter, 2 means no matching printer, 3 and 4 are lookup exceptions, 5 and
	 * 6 are connection exceptions.
	 */
	//Código del error habido (0 = sin error).
	private Integer piERROR_CODE = 0;
	//Mensaje de Error en función del error habido.
	private String pcERROR_MENS= "";
	/**
	 * Column widths and codes decoded from fixed positions of the agent LIN string by
	 * CargaParamUSU.
	 */
	private int piUSUImp,piUSUTip,piUSUTipAgru,piUSUPre,piUSUCod,piUSUDes,piUSUDto,piUSUAgru,piUSUCan,piUSULot;
	/**
	 * Separator and option flags from the same LIN string. CargaParamUSU only ever sets them to
	 * true, so a flag set once keeps its value for the life of the activity.
	 */
	private boolean plUSUImpPress,plUSUSepTip,plUSUSepImp,plUSUSepPre,plUSUSepCod,plUSUSepDes,plUSUSepDto,plUSUSepCan,plUSUSepLog;

	// Parametros LINeas...........................................................
	private int[] piLinporPag = new int [50];
	/**
	 * Body lines that fit on a page that also carries the footer: paper lines minus header, footer
	 * and cut lines. Computed by TestOcupa.
	 */
	private int piHuecoP= 0;
	/**
	 * Body lines on a page without a footer: paper lines minus header, cut lines and 3 more.
	 * TestOcupa sets it only when the body does not fit on one page.
	 */
	private int piHuecoG= 0;
	// Total Lineas x Folio
	// Lineas hasta corte
	private int piXXLin,piXXPapel,piXXLibre,piXXCab,piXXPie,piXXCorte;
	private Dialog customDialog = null;
	/**
	 * Footer switch for CreandoPDF: the total row is added when this is anything but "0". It
	 * starts as "1" and no code in this class changes it.
	 */
	private String pcFValorada = "1";
	/**
	 * Column-title line. CargaParamLIN builds a first version, and CargaCABEBT or CargaCABEBT2
	 * rebuild it to 60 or 48 characters just before printing.
	 */
	private String pcWTITU = "";
	/**
	 * Set by findBT for printer type 3 when the chosen device name contains "SW_". It then selects
	 * the 60-column path: CargaCABE1 data and ImprimiendoBT3_1 instead of the 48-column builders
	 * and ImprimiendoBT3.
	 */
	private boolean plDravalorGrande = false;
	/**
	 * Set by findBT when the device name contains "K419_6688". A type 1 printer then prints
	 * through ImprimiendoBT_1 rather than ImprimiendoBT.
	 */
	private boolean plK419 = false;
	/**
	 * Title pieces for CargaParamLIN. Entries 0 to 10 are label texts cut to column widths;
	 * entries 11 to 16 are one space or empty, depending on the separator flags.
	 */
	private String[] pcWL = new String [50]; 
	/**
	 * Per-column widths shared by the header builders and every print task. CargaCABEBT and
	 * CargaCABEBT2 use even indexes 0 to 14 for code, description, quantity, grouping, remainder,
	 * tariff, amount and units. The odd indexes 1 to 15 are 1 when a separating space follows that
	 * column.
	 */
	private int[] piWLIN = new int [50];
	/**
	 * One-character flags cut from the "Camp" extra in onCreate, in the order code, description,
	 * quantity, grouping, remainder, tariff, amount, units. "1" turns the column on.
	 */
	private String pcICod;
	private String pcIDes;
	//Parametros
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIImp;
	private String pcIUnd;
	/**
	 * "2", "3" and "4" choose the row order in CargaCUERPO1 and CargaCUERPO2. Any other value
	 * orders by article code and presentation.
	 */
	private String pcOrd;
	/**
	 * "Tarifa-1" to "Tarifa-6" choose which article tariff prices each line. Any other text prices
	 * every line at 0, so the total is 0 as well.
	 */
	private String pcVal;
	/**
	 * "Consumo", "Comercial", "Logistica" or "Almacenaje" chooses how many unit factors divide the
	 * quantity. Any other text leaves grouping and remainder at 0.
	 */
	private String pcAgru,pcCampos;
	/**
	 * Character 12 of the general Fun string. "0" turns off both the lot flag on article rows and
	 * the lot rows themselves.
	 */
	private String pcTipoTRZ;
	/**
	 * PDF column titles at indexes 1 to piNumCamposMinimo; index 0 is not used. The first three
	 * titles are fixed, and onCreate appends the optional ones in the order grouping, remainder,
	 * value, amount, units for each flag that is on.
	 */
	private String[] listaCampos =  new String[9];
	/**
	 * Number of PDF columns: 3 fixed plus one for each optional flag set, so from 3 to 8. LINEAPDF
	 * and TituLin choose their column widths from it.
	 */
	public int piNumCamposMinimo = 0;

	/**
	 * Set by a print task after its last write. The reader thread in beginListenForData then
	 * flushes and dismisses the progress dialog once no input is waiting.
	 */
	private boolean plEmpieza = false;
	/**
	 * True once a print has been sent. The Salir button then asks for confirmation instead of
	 * leaving at once.
	 */
	private boolean plImprimiendo = false;
	/**
	 * Results of findBT and openBT, stored by Hilo. ImpresionBT starts a print only when both are
	 * true.
	 */
	private boolean plFind = false;
	private boolean plOpen = false;
	/**
	 * Which output the current Hilo run serves. The button handlers set them; Hilo.onPostExecute
	 * clears them on its success path.
	 */
	private boolean plBT = false;
	private boolean plPDF = false;
	private TextView tvTitu;
	
	private Button btnSalir;
	private Agente oAgente;
	/**
	 * From the preference sdBD. True writes the PDF under the app's external files folder; false
	 * writes it under the databases folder.
	 */
	private boolean plSD;
	// --PROGRESO
	private ProgressDialog progress;
	/**
	 * Separate dialog for Hilo, so the print tasks can show progress while this one is dismissed.
	 */
	private ProgressDialog progress2;
	private ImageButton imgBT;
	private ImageButton imgPDF;
	private General oGeneral;

	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mmDevice;	
	BluetoothSocket mmSocket;
	/**
	 * Dravalor port obtained and connected in findBT, for printer type 3 only. Salida disconnects
	 * it when it is not null.
	 */
	private BluetoothPort bluetoothPort;

	/**
	 * Created anew by ImprimiendoBT3 and ImprimiendoBT3_1 for each print.
	 */
	private ESCPOSPrinter escposPrinter;
	//variables para impresión bluetooth
	OutputStream 	mmOutputStream;
	/**
	 * Bytes of the current incoming line gathered by the reader thread. readBufferPosition is the
	 * next free index and goes back to 0 at each newline.
	 */
	byte[] 			readBuffer;
	int 			readBufferPosition;
	/**
	 * Volatile, so the reader thread sees a stop set by closeBT without locking.
	 */
	volatile 		boolean stopWorker;
	InputStream 	mmInputStream;
	int 			counter;
	Thread 			workerThread;
	/**
	 * Created by DialogoAviso for yes/no dialogs. Its callback throws in order to leave the nested
	 * message loop.
	 */
	private Handler handler = null;
	/**
	 * Paths set by CargaPath: pcNomLogo is the image put at the top of each PDF page, and pcNomFac
	 * is the PDF file itself.
	 */
	private String pcNomLogo;
	private String pcNomFac;
	// Licencia del Cliente
	private String pcShLicencia;
	
	// Hilo del RequestHandler de Dravalor
	private Thread hThread;
	
    /**
     * Base of the PDF file name. CargaPath appends the date.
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
		// getExtras() returns null for an intent without extras, and getInt then throws, so this
		// activity must be started with its extras.
		piRegularizacion = bundle.getInt ("Regularizacion");
		pcOrd       = bundle.getString ("Ord");
		pcVal       = bundle.getString ("Val");
		pcAgru      = bundle.getString ("Agru");
		pcVerTRZ    = bundle.getString ("TRZ");
		pcCampos    = bundle.getString ("Camp");
		pcNomFichero ="Regularizacion";
		

		// Each substring takes one flag character, so "Camp" needs at least eight characters; a
		// shorter string throws StringIndexOutOfBoundsException here.
		pcICod             =   pcCampos.substring(0,1);
		pcIDes             =   pcCampos.substring(1,2);
		pcIExi             =   pcCampos.substring(2,3);
		pcIAgr             =   pcCampos.substring(3,4);
		pcIRes             =   pcCampos.substring(4,5);
		pcITar             =   pcCampos.substring(5,6);
		pcIImp             =   pcCampos.substring(6,7);
		pcIUnd             =   pcCampos.substring(7,8);
		// Example: Camp "11110010" turns on grouping and amount. That gives piNumCamposMinimo 5,
		// with listaCampos[4] " Agrupación" and listaCampos[5] " Importe".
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
				// plImprimiendo is set by the print tasks. After a print the user must confirm
				// before Salida closes the socket and the database.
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
		        // Hiding the PDF button keeps a second output from starting while this one runs.
		        imgPDF.setVisibility(View.GONE);
				plBT = true;
				// CargaParametros runs here on the UI thread, before Hilo starts, so the agent's
				// width settings are decoded before any rows are built. An error notice raised
				// here is shown at once, not stored for Hilo.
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
				// CargaPath must succeed first, because CreandoPDF opens pcNomFac and pcNomLogo.
				// When it fails, no task starts.
				if (CargaPath()){	
	            	imgBT.setVisibility(View.GONE);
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

		// Preferences are read first: pcShLicencia is used by CargaParamLIN and the print tasks,
		// and plSD by CargaPath.
		leeParametros();

		if (AbrirBD()){
			CargaGestores();
			CargaRetardoBT();
			// Agente//......................
			if (CargaGenerales())
			{			
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
		    	// Needs a Fun string of at least 13 characters. A shorter one throws here, outside
		    	// any catch in this method.
		    	pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				
				piAge = oGeneral.getAge();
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
			// On the UI thread AvisoSale shows its dialog and waits in a nested loop; finish()
			// runs once that loop returns.
			AvisoSale("Inicio regularizacion","No existe Base de Datos","");
			finish();
		}
	}
	
	/**
	 * Reads two delays in milliseconds from the preferences "parametros": retardobt is used
	 * between connection and print steps, retardobtli after each printed header or line. Missing
	 * keys give 0, and Retardo(0) returns at once.
	 */
	public void CargaRetardoBT()
    {
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT  		= prefe.getInt("retardobt"		, 0);
        piRetardoBTli		= prefe.getInt("retardobtli", 0);
    }        

	/**
	 * For printer types 1, 2 and 3 it decodes the agent's line layout into the width tables and
	 * pcWTITU, then calls gestorIMP.Acera; any other type does none of this. With no agent loaded,
	 * oAgente is null, and the NullPointerException lands in the catch, which shows the error
	 * notice.
	 */
	private void CargaParametros(){
		try{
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
	
	/**
	 * Chooses the row builders from the output and the printer. PDF or printer type 1 use
	 * CargaCABE1, CargaCUERPO1 and CargaPIE1. Types 2 and 3 use those too when plDravalorGrande is
	 * set, and otherwise the 48-column CargaCABE2, CargaCUERPO2 and CargaPIE2. Each step runs only
	 * if the one before returned true, and TestOcupa runs last so it counts the finished table.
	 * This runs inside Hilo.doInBackground, so AvisoSale only stores its message for
	 * Hilo.onPostExecute.
	 */
	private void CargaDatos(){
		try{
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

	/**
	 * Runs on the UI thread after Hilo and starts the print task that matches the printer. The
	 * error fields are cleared first, so each task's opening check of pcERROR_MENS sees only
	 * failures from its own run. When the device was not found or not opened, nothing starts.
	 */
	private void ImpresionBT(){
		piERROR_CODE = 0;                       		pcERROR_MENS = "";
		plEmpieza = false;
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

	/**
	 * Looks for a bonded device whose name contains an entry of pcTiposBT and records it in
	 * mmDevice. Returns true only when such a device is found. For printer type 3 it also connects
	 * the Dravalor port and starts the request thread.
	 */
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
					// The enable request is only launched; the code goes straight on to read
					// bonded devices without waiting for the user's answer.
					if(!mBluetoothAdapter.isEnabled()){
						Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBluetooth, 0);
					} //if
					Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices ();
					lRes = false;
					Retardo(piRetardoBT);
					// With no bonded devices, lRes stays false and no error code is set here; Hilo
					// then reports code 4.
					if(pairedDevices.size () > 0){
						// The first paired device whose name contains any entry of pcTiposBT is
						// used. Matching is by substring, so "PANBT" also catches both longer
						// PANBT names, and "SW_" matches anywhere in the name.
						for(BluetoothDevice device : pairedDevices){
			                // Devices without a name are skipped, because indexOf below needs a
			                // string.
			                if(device.getName()==null){
			                	continue;
			                }
			                // Once a device has matched, later devices are still visited but skip
			                // the pattern loop.
			                if(lRes==false){
								int iTiposIMP = pcTiposBT.length;
					            for(int i = 0; i < iTiposIMP; i++){ 
					     			// The delay runs once for every pattern tried, so a device
					     			// that matches none of the 15 patterns costs 15 times
					     			// piRetardoBT.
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
		                           			// If connect throws, the catch records code 4 and lRes
		                           			// stays false, though mmDevice already points at the
		                           			// device.
		                           			bluetoothPort.connect(mmDevice);  
		                           		}
		                        	    lRes = true; 
		                           		break;
			                        }
					            } //for
			                }
						} //for(BluetoothDevice device : pairedDevices)
						// Code 2 is set when bonded devices exist but none of their names matched.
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
				// A NullPointerException, such as one from a null oAgente, gives code 3; any other
				// exception gives code 4. Hilo replaces both codes when findBT returns false.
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
	    // Opens an RFCOMM socket to mmDevice and keeps its two streams for the print tasks and the
	    // reader thread. Returns true once connected. It needs findBT to have set mmDevice; a null
	    // device leads to the NullPointerException catch and code 5.
	    boolean lRes = false;
	    try{
			Retardo(piRetardoBT);
			// The standard Bluetooth Serial Port Profile UUID.
			UUID uuid = UUID.fromString ("00001101-0000-1000-8000-00805f9b34fb");
			try {
		        // A failure here is swallowed. mmSocket then keeps its earlier value, possibly
		        // null, and a null socket is caught below as code 5.
		        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			}
			catch(Exception e1){
			}
			Retardo(piRetardoBT);
			// A socket left connected from an earlier run is closed before connect is called
			// again.
			if(mmSocket.isConnected()){
				mmSocket.close();
			}
		    try {
		    	// connect blocks until the link is up or fails, which is why openBT runs on Hilo's
		    	// worker thread.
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
						// On a second failure the message from the first attempt is kept, and
						// piERROR_CODE is not changed here; Hilo then sets code 3.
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

	/**
	 * Stops the reader loop first, then closes both streams and the socket. A null stream or
	 * socket stops the method at that point, prints the exception, and leaves the items after it
	 * unclosed.
	 */
	void closeBT() throws IOException{
			try{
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
	 * Writes the bytes 27, 45, 1 to the printer stream; pSUBRANO writes 27, 45, 0. ImprimiendoBT
	 * sends the date and title lines between the two, and ImprimiendoBT and ImprimiendoBT2 send
	 * pSUBRANO before each body line.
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
	 * Writes 27, 97 and a count byte. OutputStream.write(int) keeps only the low 8 bits, so a
	 * count of 300 goes out as 44, and a negative count goes out as its low byte.
	 */
	public void pSALTA(int iVeces) throws IOException {
	    mmOutputStream.write(27);
	    mmOutputStream.write(97);
	    mmOutputStream.write((char) iVeces);
	}
	/**
	 * Sends the same three bytes, then 60 spaces. ImprimiendoBT passes piXXPapel minus the lines
	 * already printed, for example 60 - 20 = 40.
	 */
	public void pSALTAFINAL(int iVeces) throws IOException {
	    mmOutputStream.write(27);
	    mmOutputStream.write(97);
	    mmOutputStream.write((char) iVeces);
		String cBlancos = MdShared.Repite(" ", 60);
	    mmOutputStream.write(cBlancos.getBytes());
	}
    
    /**
     * Starts a background reader on mmInputStream for printer types 1 and 2. It collects incoming
     * bytes up to each newline, copies the line out and posts an empty runnable for it. Its other
     * job is to end the print: when a print task has set plEmpieza and no input is waiting, it
     * flushes the output stream, dismisses the progress dialog and stops.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();

            stopWorker = false;
            readBufferPosition = 0;
            // A line longer than 1024 bytes without a newline would index past this buffer, and
            // the resulting ArrayIndexOutOfBoundsException is not taken by the IOException catch
            // below.
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()
                            && !stopWorker) {
                        try {
                            // available() only polls, so the loop keeps turning until stopWorker
                            // is set, the thread is interrupted, or a read throws.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    if (b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length);
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // Getting here with plEmpieza set means the print task has
                                // finished writing and the printer has nothing more to send. This
                                // is where the progress dialog closes for printer types 1 and 2.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        } catch (IOException ex) {
                            // A read error stops the loop without flushing or dismissing the
                            // progress dialog.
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
     * Sleeps the calling thread. 0 returns at once; a negative value throws
     * IllegalArgumentException, which is swallowed; an interrupt ends the wait early without being
     * passed on.
     */
    public void Retardo(int milisegundos){
      try {
        Thread.sleep(milisegundos);
      }
      catch(Exception e) { }
    }
    
    /**
     * Opens pcNomFac in an external PDF viewer. The file is shared through FileProvider with the
     * authority "welrozo.app.provider", which must match the provider declared for this app, and
     * the read grant lets the viewer open the content URI. If no installed app handles
     * application/pdf, startActivity throws ActivityNotFoundException.
     */
    private void AbrirPDF() {

        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);

        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);

        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);

        AbrePDF.setDataAndType(contentUri, "application/pdf");

        startActivity(AbrePDF);
    }

    protected void SendEmail() {
    }
    
    /**
     * Builds the per-page header: a one-column table whose first cell holds TipoDocu (title, agent
     * and page number) and whose second cell holds the column-title table from TituLin. CreandoPDF
     * adds it at the first row and after each page break.
     */
    private Element CABPDF(int iPag) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        table.getDefaultCell().setBorderWidth (0.5f);

        Element element;
        PdfPCell cell;
        
        element = TipoDocu(iPag);
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);

        element = TituLin();
        // The cast holds because TituLin returns a PdfPTable; the title table is nested in a cell
        // so both blocks span the full width.
        cell = new PdfPCell((PdfPTable) element);
        cell.setColspan(2);
        cell.setBorderWidth (0.3f);
        table.addCell(cell);

        return table;
    }

    /**
     * Builds one listing row as a table with the same column widths as TituLin, so values line up
     * under their titles. c1 to c3 are always placed; c4 to c8 are placed in order while their
     * position is within piNumCamposMinimo. Callers must therefore pack the optional values into
     * the first free slots, as CreandoPDF does.
     */
    private Element LINEAPDF(
            String c1,
            String c2,
            String c3,
            String c4,
            String c5,
            String c6,
            String c7,
            String c8
            ) {

        float[] wTipLin;
        
        // Widths are relative parts. With 5 columns, 9 + 35 + 6 + 16 + 6 = 72 parts, so the
        // description takes 35/72 of the row. Counts 1 to 3, and any value above 8, fall back to
        // the three fixed columns.
        switch(piNumCamposMinimo) {
            case 1: wTipLin = new float[]{ 9f, 35f, 6f };
                break;
            case 2: wTipLin = new float[]{ 9f, 35f, 6f };
                break;
            case 3: wTipLin = new float[]{ 9f, 35f, 6f };
                break;
            case 4: wTipLin = new float[]{ 9f, 35f, 6f, 16f };
                break;
            case 5: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f };
                break;
            case 6: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f, 6f };
                break;
            case 7: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f, 6f, 6f  };
                break;
            case 8: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f  };
                break;
            default: wTipLin = new float[]{ 9f, 35f, 6f };
        }

        PdfPTable table = new PdfPTable(wTipLin);
        table.setWidthPercentage(100f);

        PdfPCell cell;

        // Codigo
        cell = new PdfPCell(new Paragraph(c1, arial));
        // Zero borders on every side keep the body rows free of grid lines; only the header cells
        // have borders.
        cell.setBorderWidth (0L);
        cell.setBorderWidthLeft (0L);
        cell.setBorderWidthRight (0L);
        cell.setBorderWidthTop (0L);
        cell.setBorderWidthBottom (0L);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Descripción
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth (0L);
        cell.setBorderWidthLeft (0L);
        cell.setBorderWidthRight (0L);
        cell.setBorderWidthTop (0L);
        cell.setBorderWidthBottom (0L);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        // Cantidad
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth (0L);
        cell.setBorderWidthLeft (0L);
        cell.setBorderWidthRight (0L);
        cell.setBorderWidthTop (0L);
        cell.setBorderWidthBottom (0L);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        // Agrupación
        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0L);
            cell.setBorderWidthLeft(0L);
            cell.setBorderWidthRight(0L);
            cell.setBorderWidthTop(0L);
            cell.setBorderWidthBottom(0L);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }
        
        // Resto
        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0L);
            cell.setBorderWidthLeft(0L);
            cell.setBorderWidthRight(0L);
            cell.setBorderWidthTop(0L);
            cell.setBorderWidthBottom(0L);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        
        // Tarifa
        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0L);
            cell.setBorderWidthLeft(0L);
            cell.setBorderWidthRight(0L);
            cell.setBorderWidthTop(0L);
            cell.setBorderWidthBottom(0L);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        
        // Importe
        if (piNumCamposMinimo >= 7) {
                Image img = null;

                try {
                    // Column 7 first tries c7 as an image file name under MiBaseDeDatos/Pictures
                    // in the external files folder. On any of the exceptions caught below, img
                    // stays null.
                    File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
                    String pcNomImagen = dir.getAbsolutePath() + "/" + c7;

                    img = Image.getInstance(pcNomImagen);
                } catch (BadElementException e1) {
                    e1.printStackTrace();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // If the image loaded, its chunk is added to the cell currently held in cell;
                // otherwise a right-aligned text cell with c7 replaces it. One cell is added
                // either way, so the column count still matches the widths.
                if (img != null) {
                    cell.addElement(new Chunk(img, 5f, -5f));
                } else {
                    cell = new PdfPCell(new Paragraph(c7, arial));
                    cell.setBorderWidth(0L);
                    cell.setBorderWidthLeft(0L);
                    cell.setBorderWidthRight(0L);
                    cell.setBorderWidthTop(0L);
                    cell.setBorderWidthBottom(0L);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                }
                table.addCell(cell);
        }
        
        // Und
        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(c8, arial));
            cell.setBorderWidth(0L);
            cell.setBorderWidthLeft(0L);
            cell.setBorderWidthRight(0L);
            cell.setBorderWidthTop(0L);
            cell.setBorderWidthBottom(0L);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }
        
        return table;
    }

    /**
     * Returns the boxed document block: a grey label cell, then a 72-point cell with the listing
     * title and today's date, the agent code and name, and the page number.
     */
    private Element TipoDocu(int iPag) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        
        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2.0f);

        cell.setGrayFill(0.85f);
        cell.setBorderWidth (0.3f);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth (0.3f);
        cell.setFixedHeight(72f);
        
        String c1 = "Listado de Regularización del " + getFechaActual();
        // %3d right-aligns the agent code in three places, so 7 becomes "  7"; RPAD then pads the
        // agent line to 195 characters.
        String c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom(), 195);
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
     * Builds the grey column-title row from listaCampos, with widths chosen from piNumCamposMinimo
     * exactly as in LINEAPDF. Titles 1 to 4 are added outright, and titles 5 up to
     * piNumCamposMinimo only when not empty. Text columns align left and numeric ones right, to
     * match the body cells.
     */
    private Element TituLin() {

        float[] wTipLin;
        
        switch(piNumCamposMinimo) {
            case 1: wTipLin = new float[]{ 9f, 35f, 6f };
                break;
            case 2: wTipLin = new float[]{ 9f, 35f, 6f };
                break;
            case 3: wTipLin = new float[]{ 9f, 35f, 6f };
                break;
            case 4: wTipLin = new float[]{ 9f, 35f, 6f, 16f };
                break;
            case 5: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f };
                break;
            case 6: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f, 6f };
                break;
            case 7: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f, 6f, 6f  };
                break;
            case 8: wTipLin = new float[]{ 9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f  };
                break;
            default: wTipLin = new float[]{ 9f, 35f, 6f };
        }

        PdfPTable table = new PdfPTable(wTipLin);
        table.setWidthPercentage(100f);
        
        PdfPCell cell;
        
        cell = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth (0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth (0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth (0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[4], arialSmall));
        cell.setPadding(2.0f);
        cell.setBorderWidth (0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        for (int i = 5 ; i <= piNumCamposMinimo ; i++) {
            if (!listaCampos[i].equals("")) {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2.0f);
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
     * Wraps c1 in a one-cell, right-aligned, borderless table. CreandoPDF passes the TOTAL
     * REGULARIZACION text as c1 and empty strings for c2 to c8, which are not placed.
     */
    private Element PIEPDF(
            String c1,
            String c2,
            String c3,
            String c4,
            String c5,
            String c6,
            String c7,
            String c8
            ) {

        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);

        PdfPCell cell;

        // Importe Total
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth (0L);
        cell.setBorderWidthLeft (0L);
        cell.setBorderWidthRight (0L);
        cell.setBorderWidthTop (0L);
        cell.setBorderWidthBottom (0L);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Empty cell with no padding and a thin border, spanning the given columns and rows. CABPDF
     * uses it to hold TipoDocu.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();

        cell.setPadding(0.0f);
        cell.setBorderWidth (0.3f);

        cell.setColspan(colspan);
        cell.setRowspan(rowspan);

        return cell;
    }

    /**
     * Sets pcNomFac and pcNomLogo and returns true once the folder step completes. The file name
     * is pcNomFichero, a dash and today's date as yyyy_MM_dd, so each day has one file name. A
     * second PDF made on the same day replaces the first when CreandoPDF opens it with
     * FileOutputStream. The logo is expected as logo.jpg in the same folder.
     */
    private boolean CargaPath() {

        pcNomFichero.trim();

        String pcNomFich;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

            Date now = new Date();
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch(Exception e) {
            // If date formatting fails, the name is pcNomFichero alone, which gives
            // Regularizacion.pdf.
            pcNomFich = pcNomFichero.trim();
        }

        File dir;

        boolean lRes = false;

        try {
            if (plSD) {
                dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    // mkdirs builds any missing parent folders. Its result is not checked, so a
                    // failure only shows when CreandoPDF opens the file.
                    dir.mkdirs();

                }

                // Establecemos el nombre del fichero de salida
                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";

                lRes = true;

            } else {
                // Without SD the file goes into the databases folder, found as the parent of
                // getFilesDir plus /databases/. mkdir creates only that last level.
                dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    dir.mkdir();
                }

                // Establecemos el nombre del fichero de salida
                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";

                lRes = true;
            }

        } catch (Exception e) {
        }
        return lRes;
    }

    /**
     * Prepares the 60-character Bluetooth header: reads the regularisation date, then rebuilds
     * pcWTITU and the widths in piWLIN from the column flags. ImprimiendoBT_1, ImprimiendoBT and
     * ImprimiendoBT3_1 call it on their worker thread before reading TmpImp. Widths of columns
     * that are switched off are not reset, so they keep the values CargaParamLIN left there.
     */
    private void CargaCABEBT() {

        String cQuery;
        Cursor rdr;

        cQuery = "SELECT REGULIN.fcReguFecha " +
                "FROM REGULIN " +
                "WHERE REGULIN.fiReguNum = " + piRegularizacion +
                " LIMIT 1";

        // LIMIT 1 returns at most one row. With none, pcFechaRegularizacion keeps its old value,
        // null on the first run, and the print task's trim() on it ends with code 7.
        rdr = db.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) { // data?
            do {
                pcFechaRegularizacion = rdr.getString(0);
            } while (rdr.moveToNext());
        }
        rdr.close();

        String cVar = "";

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        // The code column needs both the Camp flag and character 11 of the agent IMP string set to
        // "1". Otherwise its width stays 0, and no CODIGO title or separator is added.
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod; // almacenamos el ancho de Codigo
            if (plUSUImpPress) {
                // Example: a code width of 6 with presentation printing becomes 10, room for the
                // code, a slash and the three-digit presentation that CargaCUERPO writes.
                piWLIN[0] = piUSUCod + 4; // almacenamos el ancho del codigo+4
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) { // si el ancho es superior a 6 hay que rellenar
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
            } else { // si no, cortamos el titulo al ancho
                // Widths up to 6 cut the title, so 4 gives "CODI"; widths above 6 pad it.
                pcWTITU = pcWTITU.substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // descripcion
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25; // almaceno el ancho de DESCRIPCION
            cVar = "DESCRIPCION";
            cVar = MdShared.RPAD(cVar, piWLIN[2]);
            pcWTITU = pcWTITU + cVar;
            piWLIN[3] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // cantidad
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7; // almaceno el ancho de CANTIDAD
            cVar = "CANTIDAD";
            cVar = MdShared.RPAD(cVar, piWLIN[4]);
            pcWTITU = pcWTITU + cVar;
            piWLIN[5] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // Agrupación
        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4; // almaceno el ancho de AGRUPACION
            cVar = "AGRU";
            cVar = MdShared.RPAD(cVar, piWLIN[6]);
            pcWTITU = pcWTITU + cVar;
            piWLIN[7] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // resto
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6; // almaceno el ancho de RESTO
            cVar = "RESTO ";
            cVar = MdShared.RPAD(cVar, piWLIN[8]);
            pcWTITU = pcWTITU + cVar;
            piWLIN[9] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // tarifa
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6; // almaceno el ancho de TARIFA
            cVar = "TARIFA";
            cVar = MdShared.RPAD(cVar, piWLIN[10]);
            pcWTITU = pcWTITU + cVar;
            piWLIN[11] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // importe
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7; // almaceno el ancho de IMPORTE
            cVar = "IMPORTE ";
            cVar = MdShared.RPAD(cVar, piWLIN[12]);
            pcWTITU = pcWTITU + cVar;
            piWLIN[13] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // und
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3; // almaceno el ancho de UND
            cVar = "UND";
            cVar = MdShared.RPAD(cVar, piWLIN[14]);
            pcWTITU = pcWTITU + cVar;
            piWLIN[15] = 1; // es para adelantar 1
            pcWTITU = pcWTITU + " ";
        }

        // With every column on and a code width of 6, widths plus separators add up to 72, so
        // everything past the 60th character is cut here, just as the print tasks cut their rows.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

    /**
     * Same as CargaCABEBT for the 48-column printers, with a 20-wide description and the title
     * line fitted to 48 characters. Used by ImprimiendoBT2 and ImprimiendoBT3.
     */
    private void CargaCABEBT2(){
        String cQuery, cDato;

        cQuery = "SELECT REGULIN.fcReguFecha FROM REGULIN WHERE REGULIN.fiReguNum = " + piRegularizacion + " LIMIT 1";
        Cursor rdr  = db.rawQuery( cQuery, null);
        if(rdr.moveToFirst())
        {
            do{
                pcFechaRegularizacion = rdr.getString(0);
            }
            while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";

        piWLIN[0] = 0; piWLIN[1] = 0;

        if ( pcICod.trim().equals("1") && ((oAgente.getIMP()).substring(11,12).trim()).equals("1") ){
            piWLIN[0] = piUSUCod; // Si imprime codigo articulo
            if (plUSUImpPress){piWLIN[0] = piUSUCod + 4;}
        }

        int iCont = piWLIN[0];
        if (iCont != 0){
            pcWTITU = "CODIGO"; if (iCont > 6){pcWTITU = MdShared.RPAD(pcWTITU,iCont);}else{pcWTITU = pcWTITU.substring(0,iCont);}
            piWLIN[1] = 1;
            pcWTITU += " ";
        }

        if (pcIDes.trim().equals("1")){
            piWLIN[2] = 20; // Si imprime descripcion
            cDato = "DESCRIPCION"; pcWTITU += MdShared.RPAD(cDato,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        if (pcIExi.trim().equals("1")){
            piWLIN[4] = 7; // Si imprime existencias
            cDato = "CANTIDAD"; pcWTITU += MdShared.RPAD(cDato,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4; // Si imprime agrupaciones
            cDato = "AGRU"; pcWTITU += MdShared.RPAD(cDato, piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU += " ";
        }
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6; // Si imprime resto
            cDato = "RESTO "; pcWTITU += MdShared.RPAD(cDato, piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU += " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6; // Si imprime tarifas
            cDato = "TARIFA"; pcWTITU += MdShared.RPAD(cDato, piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7; // Si imprime importe
            cDato = "IMPORTE "; pcWTITU += MdShared.RPAD(cDato, piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU += " ";
        }

        if (pcIUnd.trim().equals("1")){
            piWLIN[14] = 3; // Si imprime unidades
            cDato = "UND"; pcWTITU += MdShared.RPAD(cDato,piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU += " ";
        }


        // With every column on and a code width of 6, widths plus separators add up to 67, so
        // everything past 48 is cut.
        if (pcWTITU.length() > (double)48){
            pcWTITU = pcWTITU.substring(0,48);
        }else{
            pcWTITU = MdShared.RPAD(pcWTITU,48);
        }

    }


    private boolean CargaCABE1(){
        String cTextCabecera, cDato, cDato1;

        boolean lRes = true;
        try{
            cTextCabecera = "Listado Regularizaci\u00f3n"; // Titulo del Listado
            gestorIMP.GrabaTmp("C", 1, "d", cTextCabecera,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            // At this point pcWTITU is the version from CargaParamLIN and can have any length, so
            // it is fitted to 60 here.
            if (pcWTITU.length() > (double)60){
                pcWTITU = pcWTITU.substring(0,60);
            }else{
                pcWTITU = MdShared.RPAD(pcWTITU,60);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

        }catch(final Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(FrmImpriRegula.this , e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
            lRes = false;
        }

        return lRes;
    }

    /**
     * Writes the same three header rows as CargaCABE1, but fits the column-title row to 48
     * characters; the date line is still right-aligned to 60.
     */
    private boolean CargaCABE2(){
        boolean lRes = true;
        String cDato, cDato1, cTextCabecera;

        try{

            cTextCabecera = "Listado Regularizaci\u00f3n"; // Titulo del Listado
            gestorIMP.GrabaTmp("C", 1, "d", cTextCabecera,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            if (pcWTITU.length() > (double)48){
                pcWTITU = pcWTITU.substring(0,48);
            }else{
                pcWTITU = MdShared.RPAD(pcWTITU,48);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

        }catch(final Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(FrmImpriRegula.this , e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
            lRes = false;
        }

        return lRes;

    }

    /**
     * Builds the body of the listing. It writes one type L row per regularisation line joined with
     * its article, with the quantity split into groups and a remainder, and a value from the
     * chosen tariff. When asked, one row per lot from REGULINTRZ follows right after its article.
     * Each amount is added to pdTOTAL. Any exception posts a toast and returns false; an empty
     * result raises the "No existen datos" notice.
     */
    private boolean CargaCUERPO1(){

        String cCod, cRes, cDes, cResAnt, cUnd, cCan, cAgru, cResto, cTar, cImp, cHayTRZ;
        String cQuery, cTipoNoCalc;

        // Variables calculos agrupaciones
        float dMulti, dDivi, dAgru, dResto, dImp, dCan, dTari;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6, dUndCom, dUndLog, dUndAlm, dUnd;
        int iNeg;

        boolean lRes = true;
        String cNeg;

        int iLin, iPress, iNum = 0;
        String cTipoArt, cCodRes;
        String pcOrdOp = "A.fcArtCodigo, A.fiArtPrese";
        int piNomOp = 1;

        cTipoNoCalc = "2";

        // Maps pcOrd to the ORDER BY list: "2" orders by short name or description, depending on
        // the agent's NomArt flag; "3" by family and subfamily; "4" by regularisation line;
        // anything else by code and presentation. Every list except "4" ends with code and
        // presentation, so rows with equal names keep a fixed order.
        pcOrdOp = pcOrd.trim();
        cCodRes = "A.fcArtCodigo";
        if(pcOrdOp.equals("2")){
            if(oAgente.getNomArt().trim().equals("1"))
                pcOrdOp = "A.fcArtRes,  "+cCodRes+", A.fiArtPrese";
            else
                pcOrdOp = "A.fcArtDes, "+cCodRes+", A.fiArtPrese";
        }
        else if(pcOrd.trim().equals("3")){
            //familia y subfamilia
            pcOrdOp = "A.fiArtFam, A.fiArtSubf, "+cCodRes+", A.fiArtPrese";
        }else if(pcOrd.trim().equals("4")){
            //orden de linea de la regularizacion
            pcOrdOp = "B.fiReguLin";
        }
        else {
            pcOrdOp = cCodRes+", A.fiArtPrese";
        }


        try {
            // The inner join drops regularisation lines whose article and presentation are not in
            // Articulos; the left join to ARTIMG adds the default image name without dropping
            // rows. The column numbers read below follow this SELECT list.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, " +
                    "B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
                    "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " + piRegularizacion + " ORDER BY " + pcOrdOp;
            Cursor rdr = db.rawQuery(cQuery, null);

            boolean lHayDatos = rdr.moveToFirst();

            cResAnt= "";
            if (lHayDatos) {

                do {

                    iLin = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);

                    cDes = rdr.getString(0);
                    // piNomOp is 1, so cRes is column 1, fcArtRes.
                    cRes = rdr.getString(piNomOp);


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

                    iNeg = 0;
                    // Cargo lineas
                    dTari = 0; cNeg = "0";
                    // A zero multiple would give a divisor of 0, and type "2" articles are not
                    // grouped, so both cases use 1.
                    if(dMulti == 0 || cTipoArt.trim().equals(cTipoNoCalc)){ dMulti = 1;}
                    dAgru = 0; dResto =0 ; dDivi = 0;
                    cHayTRZ = "0";

                    // Calculo de cantidades agrupadas
                    if (cTipoArt.trim().equals(cTipoNoCalc)){
                        // No hay que dividir entre multiplo (articulo variable)
                    }else{
                        // The divisor grows with the chosen level. Example: dMulti 1, dUndCom 12
                        // and "Comercial" give dDivi 12, so 25 units become dAgru 2 and dResto 1.
                        if(pcAgru.trim().equals("Consumo")){dDivi = dMulti;}
                        if(pcAgru.trim().equals("Comercial")){dDivi = dMulti*dUndCom;}
                        if(pcAgru.trim().equals("Logistica")){dDivi = dMulti*dUndCom*dUndLog;}
                        if(pcAgru.trim().equals("Almacenaje")){dDivi = dMulti*dUndCom*dUndLog*dUndAlm;}
                        if(dDivi != 0){
                            // The split works on the absolute value and the signs are put back
                            // afterwards, so -25 gives -2 and -1; iNeg also records the sign for
                            // cNeg.
                            if(dCan < 0){iNeg = 1; dCan = (float)0 - dCan;}
                            dAgru = Trunca(0,dCan / dDivi);
                            dResto = dCan % dDivi;
                            if (iNeg != 0){
                                dCan = (float)0 - dCan; dAgru = (float)0 - dAgru; dResto = (float)0 - dResto;
                            }
                        }
                    }


                    // Calculo valor linea
                    dTari = 0;
                    // Example: pcVal "Tarifa-1", dTar1 1.5 and dCan 25 give dImp 37.5. Any other
                    // pcVal leaves dTari at 0, so the amount and the total stay 0.
                    if(pcVal.trim().equals("Tarifa-1")){dTari = dTar1;}
                    if(pcVal.trim().equals("Tarifa-2")){dTari = dTar2;}
                    if(pcVal.trim().equals("Tarifa-3")){dTari = dTar3;}
                    if(pcVal.trim().equals("Tarifa-4")){dTari = dTar4;}
                    if(pcVal.trim().equals("Tarifa-5")){dTari = dTar5;}
                    if(pcVal.trim().equals("Tarifa-6")){dTari = dTar6;}
                    dImp = MdShared.Redondea(dCan * dTari,2);

                    pdTOTAL += dImp;
                    pdTOTLI +=1;

                    // Si debemos mostrar trazabilidad
                    if ((!pcTipoTRZ.trim().equals("0")) && gestorALMTRZ.HayTRZ(cCod,iPress)){ cHayTRZ = "1";}

                    // Convierto a caracter
                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    // A quantity below one group also shows a remainder of 0: 5 units with dDivi
                    // 12 give group 0 and remainder 0, not 5.
                    if (dAgru == 0){ dResto =  0;}
                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    // cResAnt is "", so with NomArt "1" any non-blank short name replaces the
                    // description.
                    if (oAgente.getNomArt().trim().equals( "1") && !cRes.trim().equals( cResAnt)){cDes = cRes;}


                    if (iNeg == 1){ cNeg = "1";}

                    // Grabo la linea en tabla temporal
                    iNum++;

                    // Article and lot rows share the iNum sequence, so reading TmpImp ordered by
                    // line keeps each article's lots right after it: article 1, its lots 2 and 3,
                    // the next article 4. The reference slot gets code, slash and presentation, so
                    // presentation 1 ends in "/001".
                    gestorIMP.GrabaTmp("L", iNum, "", "",
                            cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes, cRes, cCan,
                            cUnd, cAgru, cResto, cTar,
                            cImp, cHayTRZ, pcCampos, cTipoArt, cNeg,
                            dImp, (int) dAgru, piDeciCan, pcAgru);
                    // Ahora cargo trazabilidad
                    if ( (pcVerTRZ.trim().equals("1")) && (!pcTipoTRZ.trim().equals("0")) ){

                        // Lots are matched by regularisation number and line number iLin, not by
                        // article code.
                        cQuery = "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd " +
                                "FROM REGULINTRZ WHERE fiTrzuCod = " + piRegularizacion + " AND fiTrzuLin = " +iLin;
                        Cursor rdrTrz = db.rawQuery(cQuery, null);
                        if (rdrTrz.moveToFirst()){
                            do{
                                // Rellenamos datos de trazabilidad
                                iNum++;
                                // Each lot is grouped with the article's multiple and unit factors
                                // applied to its own quantity. cNeg is not worked out again, so
                                // lot rows carry the article row's sign flag.
                                dAgru = 0; dResto = 0; dDivi = 0; iNeg = 0;

                                dCan = rdrTrz.getFloat(5);
                                dUnd = rdrTrz.getFloat(6);

                                // Calculo de cantidades agrupadas
                                if (cTipoArt.trim().equals(cTipoNoCalc)){
                                    // No hay que dividir entre multiplo (articulo variable)
                                }
                                else{
                                    if(pcAgru.trim().equals("Consumo")){dDivi = dMulti;}
                                    if(pcAgru.trim().equals("Comercial")){dDivi = dMulti*dUndCom;}
                                    if(pcAgru.trim().equals("Logistica")){dDivi = dMulti*dUndCom*dUndLog;}
                                    if(pcAgru.trim().equals("Almacenaje")){dDivi = dMulti*dUndCom*dUndLog*dUndAlm;}
                                    if(dDivi != 0){
                                        if(dCan < 0){iNeg = 1; dCan = (float)0 - dCan;}
                                        dAgru = Trunca(0,dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if (iNeg != 0){
                                            dCan = (float)0 - dCan; dAgru = (float)0 - dAgru; dResto = (float)0 - dResto;
                                        }
                                    }
                                }

                                // Convierto a caracter cantidades y u.medida
                                cCan = MdShared.fFormataVer(dCan, piDeciCan); cUnd = MdShared.fFormataVer(dUnd, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);
                                if (dAgru == 0){ dResto =  0;}
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);

                                // Lote, fecha caducidad y fecha consumo
                                String cLote = rdrTrz.getString(0);
                                String cFecCad = rdrTrz.getString(1);
                                String cFecCon = rdrTrz.getString(2);
                                // Fecha envasado y fecha fabricacion
                                String cFecEnv = rdrTrz.getString(3);
                                String cFecFab = rdrTrz.getString(4);
                                // In a lot row, the description slots hold the expiry and
                                // consumption dates, and the tariff and amount slots hold the
                                // packing and manufacture dates. The numeric amount is 0: the
                                // printers add up fdImpo, and the article row holds the amount.
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote,
                                        cFecCad, cFecCon, "",
                                        cCan, cUnd, cAgru,
                                        cResto, cFecEnv, cFecFab,
                                        "", pcCampos, cTipoArt,
                                        cNeg, 0,
                                        (int) dAgru, piDeciCan, pcAgru);
                            }while(rdrTrz.moveToNext());

                        }
                        rdrTrz.close();

                    }
                }while(rdr.moveToNext());
            }
            rdr.close();

            if (iNum == 0){
                // Off the UI thread AvisoSale only stores this message in pcERROR_MENS.
                // Hilo.onPostExecute then shows it instead of printing, although this method still
                // returns true.
                AvisoSale("Listado Regularizaci\u00f3n","No existen datos en las acotaciones",cResAnt);
            }

        }catch(final Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(FrmImpriRegula.this , e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
            return false;
        }

        return lRes;

    }

    /**
     * Writes rows of the same shape as CargaCUERPO1, with the same ordering, grouping, tariff and
     * lot rules, for the 48-column path. The loop is written differently: all per-row values are
     * locals declared inside it.
     */
    private boolean CargaCUERPO2() {

        boolean lRes=true;
        int iNum=0;
        Cursor cfVE;
        String cQuery;
        String cOrden="A.fcArtCodigo, A.fiArtPrese";
        String cTipoSer="2";

        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden="A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            }
            else {
                cOrden="A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        }
        else if (pcOrd.trim().equals("3")) {
            cOrden="A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        }
        else if (pcOrd.trim().equals("4")) {
            cOrden= "B.fiReguLin";
        }

        try	{
            cQuery="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
                    "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt," +
                    " A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
                    " C.fcArtImgFich as Img " +
                    "FROM (Articulos as A " +
                    "INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " + piRegularizacion + " ORDER BY " + cOrden;
            cfVE = db.rawQuery(cQuery,null);
            if (cfVE.moveToFirst()) {
                // Declaring the values inside the loop makes every row start from zero, including
                // lNeg.
                while (true) {

                    String  cRes= "";
                    String  cCod= "";
                    int     iLinea=0;
                    int     iPress=0;
                    float   dCan=0;
                    float   dUnd=0;
                    float   dImp=0;
                    float   dTari=0;
                    float   dTari1=0;
                    float   dTari2=0;
                    float   dTari3=0;
                    float   dTari4=0;
                    float   dTari5=0;
                    float   dTari6=0;

                    float   dUndCom=0;
                    float   dUndLog=0;
                    float   dUndAlm=0;
                    float   dMulti=0;
                    float   dAgru=0;
                    float   dResto=0;
                    float   dDivi=0;

                    boolean lNeg=false;
                    String  cNeg="0";
                    String  cHayTRZ="0";

                    String   cDes;
                    String   cTipoArt;

                    String   cGrupo="";

                    iLinea= cfVE.getInt(4);

                    cCod=cfVE.getString(5);
                    iPress=cfVE.getInt(6);

                    cDes=cfVE.getString(0);
                    cRes=cfVE.getString(1);
                    dMulti=cfVE.getFloat(11);
                    dUndCom=cfVE.getFloat(13);
                    dUndLog=cfVE.getFloat(14);
                    dUndAlm=cfVE.getFloat(15);

                    cTipoArt=cfVE.getString(21);

                    // Primera Tarifa
                    dTari1= cfVE.getFloat(22);

                    //Segunda Tarifa
                    dTari2= cfVE.getFloat(23);

                    //Tercera Tarifa
                    dTari3= cfVE.getFloat(24);

                    //Cuarta Tarifa
                    dTari4= cfVE.getFloat(25);

                    //Quinta Tarifa
                    dTari5= cfVE.getFloat(26);

                    //Sexta Tarifa
                    dTari6= cfVE.getFloat(27);

                    dCan=cfVE.getFloat(9);
                    dUnd=cfVE.getFloat(10);

                    if (dMulti == 0 || cTipoArt.trim().equals(cTipoSer)) {dMulti=1;}


                    // Type "2" articles skip grouping, so dAgru and dResto stay 0 for them.
                    if (!cTipoArt.trim().equals(cTipoSer)) {
                        if (pcAgru.trim().equals("Consumo")) {dDivi=dMulti;}
                        if (pcAgru.trim().equals("Comercial")) {dDivi=dMulti * dUndCom;}
                        if (pcAgru.trim().equals("Logistica")) {dDivi=dMulti * dUndCom * dUndLog;}
                        if (pcAgru.trim().equals("Almacenaje")) {dDivi=dMulti * dUndCom * dUndLog * dUndAlm;}

                        if (dDivi != 0){
                            if (dCan < 0) {
                                dCan=-dCan;
                                lNeg=true;
                            }
                            dAgru= Trunca(0,dCan / dDivi);
                            dResto=dCan % dDivi;
                            if (lNeg) {
                                dCan=-dCan;
                                dAgru=-dAgru;
                                dResto=-dResto;
                            }
                        }
                    }

                    if (pcVal.trim().equals("Tarifa-"+"1")) {dTari=dTari1;}
                    if (pcVal.trim().equals("Tarifa-"+"2")) {dTari=dTari2;}
                    if (pcVal.trim().equals("Tarifa-"+"3")) {dTari=dTari3;}
                    if (pcVal.trim().equals("Tarifa-"+"4")) {dTari=dTari4;}
                    if (pcVal.trim().equals("Tarifa-"+"5")) {dTari=dTari5;}
                    if (pcVal.trim().equals("Tarifa-"+"6")) {dTari=dTari6;}

                    dImp=MdShared.Redondea(dCan * dTari, 2);

                    pdTOTAL=pdTOTAL+dImp;
                    pdTOTLI=pdTOTLI+1;

                    if (!(pcTipoTRZ.trim().equals("0"))) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)){cHayTRZ="1";}
                    }

                    String cCan = MdShared.fFormataVer(dCan,piDeciCan);
                    String cUnd = MdShared.fFormataVer(dUnd,0);
                    String cAgru = MdShared.fFormataVer(dAgru,0);
                    if (dAgru == 0) {dResto=0;}
                    String cResto = MdShared.fFormataVer(dResto,piDeciCan);
                    String cTar = MdShared.fFormataVer(dTari,piDeciPre);
                    String cImp = MdShared.fFormataVer(dImp,2);

                    if (oAgente.getNomArt().trim().equals("1")) {
                        if (!cRes.trim().equals(cGrupo)) {
                            cDes=cRes;
                        }
                    }
                    if (lNeg) {cNeg="1";}

                    iNum=iNum+1;

                    String cRefe = cCod +"/"+String.format(Locale.getDefault(),"%03d",iPress);
                    gestorIMP.GrabaTmp("L", iNum,"","" ,cRefe , cDes, cRes,
                            cCan, cUnd, cAgru,cResto,cTar,cImp,cHayTRZ,pcCampos,
                            cTipoArt, cNeg,dImp,(int) dAgru,piDeciCan,pcAgru);

                    if (pcVerTRZ.trim().equals("1") && !(pcTipoTRZ.trim().equals("0"))) {
                        String  cLote;
                        String  cFecCad;
                        String  cFecCon;
                        String  cFecEnv;
                        String  cFecFab;

                        cQuery="SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd " +
                                "FROM REGULINTRZ WHERE fiTrzuCod" + " = " + piRegularizacion +" AND fiTrzuLin = " + iLinea;
                        Cursor cVETRZ = db.rawQuery(cQuery, null);
                        if (cVETRZ.moveToFirst()) {
                            do {
                                iNum=iNum + 1;
                                dAgru= 0; dResto=0; dDivi=0;
                                dCan=cVETRZ.getFloat(5);
                                dUnd=cVETRZ.getFloat(6);
                                boolean lNeg1=false;
                                if (!cTipoArt.trim().equals(cTipoSer)) {
                                    if (pcAgru.trim().equals("Consumo")) {dDivi=dMulti;}
                                    if (pcAgru.trim().equals("Comercial")) {dDivi=dMulti * dUndCom;}
                                    if (pcAgru.trim().equals("Logistica")) {dDivi=dMulti * dUndCom * dUndLog;}
                                    if (pcAgru.trim().equals("Almacenaje")) {dDivi=dMulti * dUndCom * dUndLog * dUndAlm;}
                                    if (dDivi != 0){
                                        if (dCan < 0) {
                                            dCan=-dCan;
                                            lNeg1=true;
                                        }
                                        dAgru= Trunca(0,dCan / dDivi);
                                        dResto=dCan % dDivi;
                                        if (lNeg1) {
                                            dCan=-dCan;
                                            dAgru=-dAgru;
                                            dResto=-dResto;
                                        }
                                    }
                                }
                                cCan = MdShared.fFormataVer(dCan,piDeciCan);
                                cUnd = MdShared.fFormataVer(dUnd,0);
                                cAgru = MdShared.fFormataVer(dAgru,0);
                                if (dAgru == 0) {dResto=0;}
                                cResto = MdShared.fFormataVer(dResto,piDeciCan);
                                cLote= cVETRZ.getString(0);
                                cFecCad= cVETRZ.getString(1);
                                cFecCon= cVETRZ.getString(2);
                                cFecEnv= cVETRZ.getString(3);
                                cFecFab= cVETRZ.getString(4);
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "",
                                        cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos,
                                        cTipoArt, cNeg,0,(int) dAgru,piDeciCan,pcAgru);
                            } while (cVETRZ.moveToNext());
                        }
                        cVETRZ.close();
                    }
                    // The loop ends when the cursor has no next row.
                    if (!cfVE.moveToNext()) break;
                }
            }
            cfVE.close();

            // As in CargaCUERPO1, off the UI thread this only stores the message for
            // Hilo.onPostExecute.
            if (iNum == 0) {
                AvisoSale("Listado Regularización",
                        "No existen datos en las acotaciones", "");
            }
        }
        catch (final Exception ex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FrmImpriRegula.this,ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            lRes=false;
        }
        return lRes;
    }

    private boolean CargaPIE1() {
        boolean lRes=true;
        String cDato;
        String cTipo= "s";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato= "TOTAL REGULARIZACION: " + MdShared.fFormataVer(pdTOTAL,2);
                gestorIMP.GrabaTmp("T", 1,cTipo,cDato,"" ,"","","","","","","","","",
                        "","","",0 ,0, 0,"");
            }

        }
        catch (Exception ex) {
            lRes=false;
        }
        return lRes;
    }

    /**
     * Writes the same total row for the 48-column path.
     */
    private boolean CargaPIE2() {
        boolean lRes=true;
        String cDato;
        String cTipo= "s";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato= "TOTAL REGULARIZACION: " + MdShared.fFormataVer(pdTOTAL,2);
                gestorIMP.GrabaTmp("T", 1,cTipo,cDato,"" ,"","","","","","","","","",
                        "","","",0 ,0, 0,"");
            }
        }
        catch (Exception ex) {
            lRes=false;
        }
        return lRes;
    }

    /**
     * Decodes the agent's LIN string by position. Two digits of code width start at 0 and of
     * description width at 3; one-digit widths follow for quantity (6), type (7), price (9),
     * discount (10), amount (12), lot (13) and grouping (14); grouping type is at 22. The "1"
     * flags sit at 2, 8 and 15 to 20, and a "0" at 11 sets plUSUDto. The string needs at least 24
     * characters: a shorter one throws part way, keeping the values decoded so far, and the catch
     * shows a toast.
     */
    private void CargaParamUSU() {
        try {
            piUSUCod=StringToInteger(oAgente.getLIN().substring(0,2));
            if (oAgente.getLIN().substring(2,3).equals("1")) {plUSUSepCod=true;}
            piUSUDes=StringToInteger(oAgente.getLIN().substring(3,5));
            oAgente.getLIN().substring(5,6).equals("1");
            piUSUCan=StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip=StringToInteger(oAgente.getLIN().substring(7,8));
            if (oAgente.getLIN().substring(8,9).equals("1")) {plUSUSepTip=true;}
            piUSUPre=StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto=StringToInteger(oAgente.getLIN().substring(10,11));
            if (oAgente.getLIN().substring(11,12).equals("0")) {plUSUDto=true;}
            piUSUImp=StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot=StringToInteger(oAgente.getLIN().substring(13,14));
            piUSUAgru=StringToInteger(oAgente.getLIN().substring(14,15));
            StringToInteger(oAgente.getLIN().substring(17,19));
            if (oAgente.getLIN().substring(15,16).equals("1")) {plUSUSepDes=true;}
            if (oAgente.getLIN().substring(16,17).equals("1")) {plUSUSepLog=true;}
            if (oAgente.getLIN().substring(17,18).equals("1")) {plUSUSepCan=true;}
            if (oAgente.getLIN().substring(18,19).equals("1")) {plUSUSepPre=true;}
            if (oAgente.getLIN().substring(19,20).equals("1")) {plUSUSepDto=true;}
            if (oAgente.getLIN().substring(20,21).equals("1")) {plUSUImpPress=true;}
            piUSUTipAgru=StringToInteger(oAgente.getLIN().substring(22,23));
            oAgente.getLIN().substring(23,24).equals("1");
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a first pcWTITU from label texts cut to the agent's widths, and fills piWLIN[0] to
     * piWLIN[10] in its own layout. The print tasks later overwrite pcWTITU and most of piWLIN
     * through CargaCABEBT or CargaCABEBT2, but CargaCABE1 and CargaCABE2 write this version into
     * TmpImp.
     */
    private void CargaParamLIN()
    {
        try {
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11]="";
            pcWL[3] = "U.L"; if (piUSUTipAgru == 3) pcWL[3]="U.C";
            if (piUSUTipAgru == 1) pcWL[3] = "U.S";
            pcWL[12]="";
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13]="";
            pcWL[5] = "  ";
            pcWL[6] = " ";
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14]="";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15]="";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16]="";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);

            // For licence "PJL" the units label reads "Und" and the quantity label reads "Exis.".
            if (pcShLicencia.trim().equals("PJL")){
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }
            piWLIN[0] = piUSUCod; if (plUSUImpPress) piWLIN[0] = piUSUCod+4;
            if (plUSUSepCod) piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip)piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            if (plUSUSepDes) pcWL[11]=" ";
            if (plUSUSepLog) pcWL[12]=" ";
            if (plUSUSepCan) pcWL[13]=" ";
            if (plUSUSepPre) pcWL[14]=" ";
            if (plUSUSepDto) pcWL[15]=" ";
            if (plUSUSepImp) pcWL[16]=" ";

            // Example: a code width of 6 with its separator and a description width of 20 take the
            // first 27 characters, "ARTICULO" and 19 spaces. Each cut must fit its label: pcWL[3]
            // has 3 characters and pcWL[5] has 2. A grouping width above 3 or a type width above 2
            // therefore throws, and the catch shows a toast with pcWTITU only partly built.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // The quantity title takes the width plus 1, plus the general decimal places, plus 1:
            // width 5 with 2 decimals gives 9 characters.
            pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU += pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            if (plUSUDto) pcWTITU=pcWTITU+pcWL[8].substring(0,piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            pcWTITU=pcWTITU+pcWL[9].substring(0,piWLIN[9] + 1 + 2 + 1);
            pcWTITU=pcWTITU+pcWL[16]+pcWL[10].substring(0,piWLIN[10]);
        }catch(Exception ex) {Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Counts header, body and footer rows in TmpImp and splits the body lines into pages in
     * piLinporPag. It runs last in CargaDatos and sets piXXCorte, which ImprimiendoBT uses for its
     * page breaks. The counters add to their current values, and any exception is swallowed,
     * including division by zero when piHuecoG is 0 and an index past the 50 slots of piLinporPag.
     */
    private void TestOcupa(){
        String cQuery ="";
        Cursor rdr1;
        int iPagG,x,ill=0,iUltimaPag;
        try{
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){
                do {
                    String cTip = rdr1.getString(0);
                    // C, D and F are header types, L is body, and the listed letters from N to X
                    // are footer; the T row from CargaPIE counts as footer.
                    if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) piXXCab++;
                    if (cTip.trim().equals("L")) piXXLin++;
                    if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") || cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T") || cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X")) piXXPie++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            piXXCorte=6;
            piXXLibre=1;

            // Example with piXXPapel 60, 3 header rows and 1 footer row: piHuecoP = 60 - 3 - 1 - 6
            // = 50, so 30 body lines plus the 1 free line fit on one page.
            piHuecoP = piXXPapel- piXXCab- piXXPie- piXXCorte;
            if (piXXPapel - piXXCab - piXXPie - piXXCorte > piXXLin+piXXLibre){
                piLinporPag[0]= piXXLin+piXXLibre;
            }else{
                // For 120 body lines: piHuecoG = 60 - 3 - 6 - 3 = 48, and iPagG = 121 / 48 = 2
                // full pages of 48 lines.
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                iPagG = (piXXLin+piXXLibre) / piHuecoG;
                // Less than one full page: the first page takes piHuecoP lines and the rest goes
                // on a second page.
                if (iPagG < 1){
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
                }else{
                    for (x = 0;x< iPagG;x++){
                        piLinporPag[x] = piHuecoG;
                        ill=ill+1;
                    }
                    // The rest, 121 % 48 = 25, is not above piHuecoP (50) and becomes the last
                    // page. A rest above piHuecoP is split into a page of piHuecoP lines and one
                    // more page.
                    iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
                    if(iUltimaPag > piHuecoP){
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill+1] = iUltimaPag - piHuecoP;
                    }else{
                        piLinporPag[ill] = iUltimaPag;
                    }
                }
            }
        }catch(Exception ex){}
    }

    /**
     * Shows a modal message on the common dialog layout. With lYesNo, the Si and No buttons
     * appear: Si closes the activity through Salida, and No dismisses the dialog and sends a
     * message to handler. With lParada the method then waits in a nested Looper.loop(). The
     * handler's RuntimeException from No, thrown while that loop dispatches, is caught below and
     * hands control back to the caller. Without lYesNo, only Aceptar shows, and it exits when
     * lSalida is true.
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2 ,boolean lYesNo,boolean lParada,boolean lSalida){
        if (lYesNo){
            // Throwing here ends the modal Looper.loop() below
            handler = new Handler(new Handler.Callback()  {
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
        if (!lYesNo){
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }else{
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }
        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                if (lSalida) Salida();
            }
        });
        customDialog.show();
        // Without lParada the method returns right after show().
        if (lParada) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

    /**
     * Builds the four table helpers on db. An exception shows a toast and leaves the helpers after
     * the failing one null.
     */
    private void CargaGestores(){
        try{
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), ""+e,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the writable database through GestorBD. Returns false when that throws, which makes
     * onCreate show "No existe Base de Datos".
     */
    public boolean AbrirBD(){
        boolean lRes = true;
        try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }
        return lRes;
    }

    /**
     * Loads the general record. A null result or an exception gives false and the "Error
     * generales" notice.
     */
    private boolean CargaGenerales(){
        boolean lRes = true;
        try{
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral == null) lRes = false;
        }catch(Exception ex ){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Loads the agent named by the general record, and copies its lines per page into piXXPapel
     * for TestOcupa and ImprimiendoBT.
     */
    private boolean CargaAgente(){
        boolean lRes = true;
        try{
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null){
                piXXPapel = oAgente.getLinImp();
            }else{
                lRes = false;
            }
        }catch(Exception ex ){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Reads the licence code and the SD flag from the preferences "parametros". Missing keys give
     * "" and false.
     */
    public void leeParametros(){
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD",false);
    }

    /**
     * Releases the printer link and the database, then finishes the activity. The order is:
     * Dravalor port, output stream (flushed first so buffered bytes go out), input stream, socket.
     * Any exception in that block shows a toast, but the database is still closed.
     */
    private void Salida()
    {
        try {
            if(bluetoothPort != null) bluetoothPort.disconnect();
            if(mmOutputStream != null ) { mmOutputStream.flush(); mmOutputStream.close(); }
            if(mmInputStream != null ) { mmInputStream.close(); }
            if(mmSocket != null ) { mmSocket.close(); }
        }catch (Exception ex){Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();}
        if(db != null)  db.close();
        myBDAdapter.close();
        finish();
    }

    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2){
        // Off the main thread the notice is left in pcERROR_MENS, which onPostExecute shows.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            pcERROR_MENS = (cTitu + " " + cMensaje).trim();
            return;
        }
        customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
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
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });
        customDialog.show();
        // On the UI thread the method waits here while events keep being dispatched, so the
        // Aceptar click can run Salida. A RuntimeException thrown during dispatch ends the wait.
        try {
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    /**
     * Parses a trimmed integer. Blank, non-numeric or decimal text gives 0; for example "1,5"
     * becomes "1.5" through the replace and then fails to parse. A null argument throws
     * NullPointerException, which is not caught here.
     */
    private int StringToInteger(String cValor){
        int iRes=0;
        try{
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        } catch(NumberFormatException e){
            iRes=0;
        }
        return iRes;
    }

    /**
     * Formats a float for the printed totals, with a comma as decimal mark and a trailing minus.
     * The integer part goes into a 7-wide right-aligned field; its first iDigEntero characters are
     * kept, trimmed and right-aligned again to iDigEntero. The decimals come from a 5-place
     * format, of which iDigDecimal are kept. Example with 7 and 2: 1234.5 gives "   1234,50" and
     * -3.25 gives "      3,25-". iDigEntero above 7 throws.
     */
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal )
    {
        String cEntero,cDecimal,cDecimal1,cResul;
        float dEntero;
        boolean lNeg=false;
        if (dValor < 0) {lNeg = true;dValor=0-dValor;}
        int iEntero = dValor.intValue();
        cEntero = MdShared.LPAD(MdShared.RPAD(String.format(Locale.getDefault(), "%7d",iEntero),7).substring(0,iDigEntero).trim(),iDigEntero);
        dEntero = (float)iEntero;
        float dDecimal=(dValor-dEntero);
        cDecimal = String.format(Locale.getDefault(), "%.5f",dDecimal);
        cDecimal1 = MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5).substring(0,iDigDecimal);
        if (lNeg) cDecimal1 = cDecimal1.trim() +'-';
        if (iDigDecimal == 0){
            cResul = cEntero;
        }else{
            cResul = cEntero + ',' + cDecimal1;
        }
        return cResul;
    }

    /**
     * Shows a plain error alert. Called from a worker thread, it reposts itself to the UI thread,
     * which lets CreandoPDF call it from doInBackground.
     */
    public void Aviso(final String cMensaje){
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
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Cuts a float toward zero to numeroDecimales places through an int cast: Trunca(0, 2.08f) is
     * 2, Trunca(0, -2.7f) is -2 and Trunca(2, 3.14159f) is 3.14. Values beyond int range saturate
     * in the cast.
     */
    public float Trunca(int numeroDecimales, float numero ){
        float dRes;
        int i, entero;
        int iDec=numeroDecimales;
        int iPor=1;
        if (iDec == 0){
            entero = (int)numero;
            dRes=(float)entero;
        }else{
            for (i=0;i<iDec;i++) iPor*=10;
            entero = (int)(numero*iPor);
            dRes = (float)entero/iPor;
        }
        return dRes;
    }

    /**
     * Current time as HH:mm:ss, written next to the date in the listing header row.
     */
    public static String getHoraActual(){
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(ahora);
    }

    /**
     * Current date as dd/MM/yyyy, used for the PDF title and the header date row.
     */
    public static String getFechaActual(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
        String cFecha=sdf.format(new Date());
        return cFecha;
    }

    /**
     * Prints the 60-column listing to mmOutputStream for a type 1 printer whose name contains
     * K419_6688. Every line starts with five spaces and ends with a newline, and the header is
     * printed once, with no page breaks. The task rebuilds pcWTITU through CargaCABEBT, reads body
     * and lot rows from TmpImp in line order, and totals fdImpo.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> 
    {
			@Override
			protected void onPreExecute()
			{
				progress.setTitle("Imprimiendo documento....");
				progress.setMessage("Por favor espere.......");
				progress.setCancelable(false);   
				progress.setIndeterminate(true);
				progress.show();
			}

			private GestorBD myBBTAdapter;
			private SQLiteDatabase dbT; 

			@Override
			protected Integer doInBackground(String... rutas)
			{
				String cMensa = "Imprimiendo ", cQuery, cLee, cWLin = "";
				int iLin=0, iPag=0;
				float dSumSig=0;
				boolean lInicio;
				Cursor rdr1;
				
				// The task opens its own database connection rather than sharing db with the UI
				// thread.
				myBBTAdapter = new GestorBD(getApplicationContext());
				dbT = myBBTAdapter.getWritableDatabase();
				
				try
				{
					// A message left by Hilo or CargaDatos stops the task before any byte is sent.
					if(!pcERROR_MENS.trim().equals(""))
					{
						return null;
					}
				
					Retardo(piRetardoBT);
					
					lInicio =true;
					
					CargaCABEBT();					
					
					cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp "
					       + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
					       + "ORDER BY fcImpTip, fiImpLin";
					
					rdr1 = dbT.rawQuery(cQuery, null);
	
					if(rdr1.moveToFirst() )
					{
						do			
						{
					       // The header block is written once, before the first row.
					       if(lInicio)
					       { 
						      lInicio = false;
						      iPag++;

						      cMensa = "Imprimiendo ";
							  cWLin = "     " + MdShared.Repite(" ", 10) +"LISTADO REGULARIZACION" + MdShared.Repite(" ", 10) + "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  iLin++;
						      cWLin = "Fecha :" + pcFechaRegularizacion.trim();
						   	  cWLin = "     " + MdShared.LPAD(cWLin , 59) + " "+ "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  
						      cWLin = "     " + MdShared.Repite("-" , 60)+ "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  iLin++;
						   	  
						      cWLin = "     " + pcWTITU + "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						      cWLin = "     " + MdShared.Repite("-" , 60)+ "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  iLin++;
						   	  
						   	  if(piRetardoBTli != 0)
						   	  { Retardo(piRetardoBTli); }
					       }
				    
					       cWLin = "";

					       cLee = rdr1.getString(2).trim();
						   
						   // For lot rows, columns 4, 5, 10 and 11 are read as the expiry,
						   // consumption, packing and manufacture dates stored in those slots, and
						   // blank dates are left out of the text.
						   if(cLee.equals("TZ"))
						   {
							 //Línea de lote: blancos en la primera columna y datos del lote en la descripción
							 cLee = "";//blancos hasta posicion
							 if(piWLIN[0] != 0)
							 { cLee = MdShared.Repite(" ",  piWLIN[0]); }
							 if(piWLIN[1] != 0)
							 { cLee = cLee + " "; }
							 cWLin = cWLin + cLee;

							 cLee = "LOTE:" + rdr1.getString(3).trim();
							 if(!rdr1.getString(4).trim().equals(""))
							 { cLee = cLee + " Cad:" + rdr1.getString(4).trim(); }
							 if(!rdr1.getString(5).trim().equals(""))
							 { cLee = cLee + " Con:" + rdr1.getString(5).trim(); }
							 if(!rdr1.getString(10).trim().equals(""))
							 { cLee = cLee + " Env:" + rdr1.getString(10).trim(); }
							 if(!rdr1.getString(11).trim().equals(""))
							 { cLee = cLee + " Fab:" + rdr1.getString(11).trim(); }
							 // Text that is too long is cut to piWLIN[2] and shorter text is
							 // padded, so the columns after it keep their positions.
							 if(cLee.length() > piWLIN[2])
							 { cLee = cLee.substring(0, piWLIN[2]); }
							 else
							 { cLee = MdShared.RPAD(cLee, piWLIN[2]); }
							 if(piWLIN[3] != 0)
							 { cLee = cLee + " "; }

							 cWLin = cWLin + cLee;
						   }
						   else
						   {
							 cLee = "";
							 if(piWLIN[0] != 0)
							 {
								 cLee = rdr1.getString(4).trim(); //fcImpT1
								 if(cLee.length() > piWLIN[0])
								 { cLee = cLee.substring(0, piWLIN[0]); }
								 else
								 { cLee = MdShared.RPAD(cLee, piWLIN[0]); }
							 }
							 if(piWLIN[1] != 0)
							 { cLee = cLee + " "; }
							 cWLin = cWLin + cLee;
							 
							 cLee="";
							 
							 if(pcIDes.trim().equals("1"))
							 {
								 cLee = rdr1.getString(5).trim(); //fcImpT2
								 if(cLee.length() > piWLIN[2])
								 { cLee = cLee.substring(0, piWLIN[2]); }
								 else
								 { cLee = MdShared.RPAD(cLee, piWLIN[2]); }
								 if(piWLIN[3] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						   }
							 
							 cLee="";
							 
							 // Numeric columns are right-aligned with LPAD; the code and
							 // description are left-aligned with RPAD.
							 if(pcIExi.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(6).trim(); //fcImpT4
								if(cLee.length() > piWLIN[4])
								{ cLee = cLee.substring(0, piWLIN[4]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[4]); }
								 if(piWLIN[5] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIAgr.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(8).trim(); //fcImpT6
								if(cLee.length() > piWLIN[6])
								{ cLee = cLee.substring(0, piWLIN[6]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[6]); }
								 if(piWLIN[7] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIRes.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(9).trim();//fcImpT7
								if(cLee.length() > piWLIN[8])
								{ cLee = cLee.substring(0, piWLIN[8]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[8]); }
								 if(piWLIN[9] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcITar.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(10).trim(); //fcImpT8
								if(cLee.length() > piWLIN[10])
								{ cLee = cLee.substring(0, piWLIN[10]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[10]); }
								 if(piWLIN[11] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIImp.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(11).trim();  //fcImpT9
								if(cLee.length() > piWLIN[12])
								{ cLee = cLee.substring(0, piWLIN[12]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[12]); }
								 if(piWLIN[13] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIUnd.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(7).trim();  //fcImpT5
								if(cLee.length() > piWLIN[14])
								{ cLee = cLee.substring(0, piWLIN[14]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[14]); }
								 if(piWLIN[15] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;

							 //La línea se ajusta a 60 caracteres
							 if(cWLin.length() > 60)
							 { cWLin = cWLin.substring(0, 60); }
							 else
							 { cWLin = MdShared.RPAD(cWLin, 60); }
					   
					   cWLin = "     " + cWLin + "\n";
				   	   mmOutputStream.write(cWLin.getBytes());

				   	   iLin++;

				   	   // Lot rows were written with fdImpo 0, so only article amounts add to the
				   	   // total.
				   	   dSumSig = dSumSig + rdr1.getFloat(12); //fdImpo
				   
				 	  if(piRetardoBTli != 0)
					  { Retardo(piRetardoBTli); }
												
					} while(rdr1.moveToNext());
				}

				    rdr1.close();		 
					
					// A zero total, as when no tariff is chosen, prints no total line.
					if(dSumSig != 0)
					{
				      cWLin = " TOTAL REGULARIZACION " +fFormataImp(dSumSig, piUSUImp, 2);
				      cWLin = MdShared.LPAD(cWLin , 59) + " "+ "\n";
				   	  mmOutputStream.write(cWLin.getBytes());
				   	  iLin++;
					}
					 
					Retardo(piRetardoBT);
					
					cWLin =  MdShared.Repite(" ", 60) + "\n";
			        mmOutputStream.write(cWLin.getBytes());
			        cWLin =  MdShared.Repite(" ", 60) + "\n";
			        mmOutputStream.write(cWLin.getBytes());
			        
					// plEmpieza lets the reader thread flush and close the progress dialog;
					// plImprimiendo makes the Salir button ask for confirmation.
					plEmpieza = true;
					plImprimiendo=true;
				}
				catch(NullPointerException npeImprimiendo)
				{
					// Code 7 covers a NullPointerException, such as a null stream or date; code 8
					// covers any other failure, such as a write on a lost connection.
					piERROR_CODE = 7;
					pcERROR_MENS = "Imprimiendo " + npeImprimiendo.getMessage();
					return null;
				}
				catch(Exception Exc)
				{
		    		piERROR_CODE = 8;
					pcERROR_MENS = cMensa + Exc.getMessage();
					return null;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer bytes)
			{
				// Success shows nothing here, because the reader thread closes the progress
				// dialog. Only an error message leads to the exit notice.
				String cMensa1="";
	    		Retardo(piRetardoBT); 

				String cMensa = pcERROR_MENS;
				  switch (piERROR_CODE)
				  {
				     case 0:  cMensa1=""; break; //          BIEN
				     case 3:
				     case 4:  cMensa1 = "(Buscando dispositivo)"; break;
				     case 5:  
				     case 6:  cMensa1 = "(Abriendo dispositivo)"; break;
				     case 7:  
				     case 8:  cMensa1 = "(Imprimiendo en dispositivo)"; break;
				     case 9:  cMensa1 = "(Cerrando dispositivo)"; break;
				}
				
				if(!cMensa.trim().equals(""))
				{ 
					AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
				}
			}
    }

	/*
	 * Prints the regularization listing to the printer output stream.
	 */
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // disable dismiss by tapping
											// outside of the dialog
			progress.setIndeterminate(true);
			progress.show();
		}

		/**
		 * Prints the 60-column listing with page breaks for a type 1 printer not named K419_6688.
		 * Lines carry no newline, and each is exactly 60 characters. When CntLin passes piXXPapel
		 * - piXXCorte - 3, the page ends with a running total and pSALTA, and the header is
		 * printed again.
		 */
		@Override
		protected Integer doInBackground(String... paramVarios) {
			float wSumSig;
			String WLIN = "";

			String wBLRT = "";
			String wBLOT = "";
			String wBLCA = "";
			String wBLCO = "";
			String wBLEX = "";
			String wBLAG = "";
			String wBLRS = "";
			String wBLUNI = "";
			String WBLWEBT = "";
			String wBLIMP = "";

			String WBTIP = "";

			int wNUmPag = 0;
			boolean linicio = false;
			int CntLin = 0;
			int wAncho = 60;
			wSumSig = (float) 0.;
			myBBTAdapter = new GestorBD(
					getApplicationContext());
			// Like the other tasks, it reads through its own GestorBD connection.
			dbT = myBBTAdapter.getWritableDatabase();
			try {
				if (!pcERROR_MENS.trim().equals(""))
					return null;

				Retardo(piRetardoBT);

				linicio = true;
				CargaCABEBT();
				String WQRYL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx,";
				WQRYL += " fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6,";
				WQRYL += " fcImpT7, fcImpT8, fcImpT9, fdImpo ";
				WQRYL += "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
				WQRYL += "ORDER BY fcImpTip, fiImpLin";
				Cursor rdr1 = dbT.rawQuery(WQRYL, null);
				wNUmPag = 0;
				CntLin = 0;
				if (rdr1.moveToFirst()) {
					while (true) {

						if (linicio == true) {
							linicio = false;
							wNUmPag = wNUmPag + 1;
							// For licences CDM, ETT, CGM and BRR, two blank 60-character lines
							// lead each page and count toward CntLin.
							if (pcShLicencia.trim().equals("CDM")
									|| pcShLicencia.trim().equals("ETT")
									|| pcShLicencia.trim().equals("CGM")
									|| pcShLicencia.trim().equals("BRR")) {
								WBLWEBT = "";
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								CntLin = CntLin + 2;
							}

							WBLWEBT = "";
							WBLWEBT = MdShared.Repite(" ", 19)
									+ "LISTADO REGULARIZACION"
									+ MdShared.Repite(" ", 19);
							mmOutputStream.write(WBLWEBT.getBytes());
							CntLin = CntLin + 1;

							WBLWEBT = "";
							WBLWEBT = "Fecha :"
									+ pcFechaRegularizacion.trim();
							WBLWEBT = MdShared.LPAD(WBLWEBT, wAncho);
							// The date and title lines are sent between pSUBRASI and pSUBRANO.
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();
							CntLin = CntLin + 1;
							WBLWEBT = "";
							WBLWEBT = pcWTITU;
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();
							CntLin = CntLin + 1;
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);

						} // Inicio

						wBLRT = "";
						wBLOT = "";
						wBLCA = "";
						wBLCO = "";
						wBLEX = "";
						wBLAG = "";
						wBLRS = "";
						wBLUNI = "";
						// The 27, 45, 0 sequence is also sent before every body row.
						pSUBRANO();

						if (rdr1.getString(2).trim().equals("TZ")) {
							if (piWLIN[0] != 0)
								wBLRT = MdShared.Repite(" ", piWLIN[0]);
							if (piWLIN[1] != 0) {
								wBLRT = wBLRT + " ";
							}
							wBLOT = "LOTE:" + rdr1.getString(3).trim();
							if (!rdr1.getString(4).trim().equals("")) {
								wBLOT = wBLOT + " Cad:"
										+ rdr1.getString(4).trim();
							}
							if (!rdr1.getString(5).trim().equals("")) {
								wBLOT = wBLOT + " Con:"
										+ rdr1.getString(5).trim();
							}
							if (!rdr1.getString(10).trim().equals("")) {
								wBLOT = wBLOT + " Env:"
										+ rdr1.getString(10).trim();
							}
							if (!rdr1.getString(11).trim().equals("")) {
								wBLOT = wBLOT + " Fab:"
										+ rdr1.getString(11).trim();
							}

							if (wBLOT.length() > piWLIN[2]) {
								wBLOT = wBLOT.substring(0, piWLIN[2]);
							} else {
								wBLOT = MdShared.RPAD(wBLOT, piWLIN[2]);
							}
							if (piWLIN[3] != 0)
								wBLOT = wBLOT + " ";
						} else {
							if (piWLIN[0] != 0) {
								wBLRT = rdr1.getString(4).trim();
								if (wBLRT.length() > piWLIN[0]) {
									wBLRT = wBLRT.substring(0, piWLIN[0]);
								} else {
									wBLRT = MdShared.RPAD(wBLRT, piWLIN[0]);
								}
							}

							if (piWLIN[1] != 0) {
								wBLRT = wBLRT + " ";
							}
							if (pcIDes.trim().equals("1")) {
								wBLOT = rdr1.getString(5).trim();
								if (wBLOT.length() > piWLIN[2]) {
									wBLOT = wBLOT.substring(0, piWLIN[2]);
								} else {
									wBLOT = MdShared.RPAD(wBLOT, piWLIN[2]);
								}
								if (piWLIN[3] != 0)
									wBLOT = wBLOT + " ";
							}
						}
						if (pcIExi.trim().equals("1")) {
							wBLCA = rdr1.getString(6).trim();
							if (wBLCA.length() > piWLIN[4]) {
								wBLCA = wBLCA.substring(0, piWLIN[4]);
							} else {
								wBLCA = MdShared.LPAD(wBLCA, piWLIN[4]);
							}
							if (piWLIN[5] != 0)
								wBLCA = wBLCA + " ";
						}
						if (pcIAgr.trim().equals("1")) {
							wBLEX = rdr1.getString(8).trim();
							if (wBLEX.length() > piWLIN[6]) {
								wBLEX = wBLEX.substring(0, piWLIN[6]);
							} else {
								wBLEX = MdShared.LPAD(wBLEX, piWLIN[6]);
							}
							if (piWLIN[7] != 0)
								wBLEX = wBLEX + " ";
						}
						if (pcIRes.trim().equals("1")) {
							// The remainder text is read into wBLAG and fitted into wBLCO, which
							// is the variable joined into the line.
							wBLAG = rdr1.getString(9).trim();
							if (wBLAG.length() > piWLIN[8]) {
								wBLCO = wBLAG.substring(0, piWLIN[8]);
							} else {
								wBLCO = MdShared.LPAD(wBLAG, piWLIN[8]);
							}
							if (piWLIN[9] != 0)
								wBLCO = wBLCO + " ";
						}
						if (pcITar.trim().equals("1")) {
							wBLRS = rdr1.getString(10).trim();
							if (wBLRS.length() > piWLIN[10]) {
								wBLRS = wBLRS.substring(0, piWLIN[10]);
							} else {
								wBLRS = MdShared.LPAD(wBLRS, piWLIN[10]);
							}
							if (piWLIN[11] != 0)
								wBLRS = wBLRS + " ";

						}
						if (pcIImp.trim().equals("1")) {
							wBLIMP = rdr1.getString(11).trim();
							if (wBLIMP.length() > piWLIN[12]) {
								wBLIMP = wBLIMP.substring(0, piWLIN[12]);
							} else {
								wBLIMP = MdShared.LPAD(wBLIMP, piWLIN[12]);
							}
							if (piWLIN[13] != 0)
								wBLIMP = wBLIMP + " ";
						}
						if (pcIUnd.trim().equals("1")) {
							wBLUNI = rdr1.getString(7).trim();
							if (wBLUNI.length() > piWLIN[14]) {
								wBLUNI = wBLUNI.substring(0, piWLIN[14]);
							} else {
								wBLUNI = MdShared.LPAD(wBLUNI, piWLIN[14]);
							}

							if (piWLIN[15] != 0)
								wBLUNI = wBLUNI + " ";
						}

						// Columns are joined in the same order as the titles from CargaCABEBT:
						// code, description, quantity, grouping, remainder, tariff, amount, units.
						WLIN = wBLRT + wBLOT + wBLCA + wBLEX + wBLCO + wBLRS
								+ wBLIMP + wBLUNI;

						if (WLIN.length() > wAncho) {
							WLIN = WLIN.substring(0, wAncho);
						} else {
							WLIN = MdShared.RPAD(WLIN, wAncho);
						}

						mmOutputStream.write(WLIN.getBytes());
						CntLin = CntLin + 1;
						wSumSig = wSumSig + rdr1.getFloat(12);

						if (piRetardoBTli != 0)
							Retardo(piRetardoBTli);

						// Example: piXXPapel 60 and piXXCorte 6 from TestOcupa end a page once
						// CntLin exceeds 51, that is after 52 lines counting the header lines.
						if (CntLin > (piXXPapel - piXXCorte) - 3) {
							wNUmPag = wNUmPag + 1;
							CntLin = 0;
							// A non-zero running total prints "Suma y Sigue" and uses one feed
							// fewer, 8 instead of 9 with piXXCorte 6, so the page stays the same
							// length.
							if (wSumSig != (float) 0.) {
								WBTIP = " Suma y Sigue ";
								WBTIP = WBTIP + fFormataImp(wSumSig, 5, 2);
								WBTIP = MdShared.LPAD(WBTIP, wAncho);
								mmOutputStream.write(WBTIP.getBytes());
								pSALTA(piXXCorte + 2);
							} else
								pSALTA(piXXCorte + 3);
							wNUmPag = wNUmPag + 1;

							if (pcShLicencia.trim().equals("CDM")
									|| pcShLicencia.trim().equals("ETT")
									|| pcShLicencia.trim().equals("CGM")
									|| pcShLicencia.trim().equals("BRR")) {
								WBLWEBT = "";
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								CntLin = CntLin + 2;
							}

							WBLWEBT = "";
							WBLWEBT = MdShared.Repite(" ", 19)
									+ "LISTADO REGULARIZACION"
									+ MdShared.Repite(" ", 19);
							mmOutputStream.write(WBLWEBT.getBytes());
							CntLin = CntLin + 1;
							WBLWEBT = "";
							WBLWEBT = "Fecha :"
									+ pcFechaRegularizacion.trim();
							WBLWEBT = MdShared.LPAD(WBLWEBT, wAncho);
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();
							CntLin = CntLin + 1;
							WBLWEBT = "";
							WBLWEBT = pcWTITU;
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();

							CntLin = CntLin + 1;
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);
						}

						if (rdr1.moveToNext()) {
							continue;
						} else {
							break;
						}
					}

				} // Primer Query
				rdr1.close();

				if (wSumSig != (float) 0.) {
					WBTIP = " TOTAL REGULARIZACION ";

					WBTIP = WBTIP + fFormataImp(wSumSig, 5, 2);
					WBTIP = MdShared.LPAD(WBTIP, wAncho);
					mmOutputStream.write(WBTIP.getBytes());
					CntLin = CntLin + 1;
				}

				Retardo(piRetardoBT);

				// Feeds the rest of the page: with piXXPapel 60 and 20 lines printed, pSALTAFINAL
				// gets 40.
				pSALTAFINAL(piXXPapel - CntLin);
				plEmpieza = true;
			} catch (NullPointerException ex) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + ex.getMessage();
				return null;
			} catch (Exception ex) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + ex.getMessage();
				return null;

			}

			plImprimiendo = true;
			return null;

		}

		@Override
		protected void onPostExecute(Integer bytes) {
			String cMensa1 = "", cMensa2 = "";
			cMensa2 = pcERROR_MENS;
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
			// On success the dialog asks the user to confirm the print; Si then exits through
			// Salida and No goes back to the screen.
			if (!cMensa2.trim().equals("")) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa2);
			} else {

				DialogoAviso("Impresion",
						"¿Confirma que ha finalizado la impresion?", "", true,
						true, true);

			}
		}

	}

    /*
     * Prints the regularisation listing from table TmpImp to the Bluetooth stream mmOutputStream,
     * which must already be open. If it is null, the first write throws NullPointerException and the
     * task ends with code 7.
     */
    //Async Task que imprime el listado de regularizacion mediante bluetooth
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Lines are 48 characters with no newline. The header title is 13 + 22 + 13 characters,
         * the date is right-aligned in 47 plus a space, and the dash rule is framed by spaces.
         * Each stage has its own try, so the failing stage sets code 7 or 8 and returns at once.
         */
        protected Integer doInBackground(String... args) {
            String cLinea, cDescri, cMensa = "";
            int iPagina = 0, iLineas = 0;
            float dSumSig = 0;
            boolean lInicio = true;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                if (!pcERROR_MENS.trim().equals("")) { return null;}
                Retardo(piRetardoBT);

                lInicio = true;
                CargaCABEBT2();

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                iLineas = 0; iPagina = 0;
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                // cPase holds the cursor state and is moved on at the end of each row that printed
                // without error.
                boolean cPase = rdr1.moveToFirst();

                while (cPase == true ) {

                    if ( lInicio == true) {
                        lInicio = false;
                        iPagina = iPagina + 1;

                        try {
                            cLinea = MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13);
                            mmOutputStream.write(cLinea.getBytes());
                            iLineas = iLineas + 1;

                            cLinea = "Fecha :" + pcFechaRegularizacion.trim();
                            cLinea = MdShared.LPAD(cLinea, 47) + " ";
                            mmOutputStream.write(cLinea.getBytes());

                            cLinea = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(cLinea.getBytes());
                            iLineas = iLineas + 1;

                            cLinea = pcWTITU;
                            mmOutputStream.write(cLinea.getBytes());
                            iLineas = iLineas + 1;
                            if (piRetardoBTli != 0) {Retardo(piRetardoBTli);};
                        } catch (NullPointerException npx) {
                            piERROR_CODE = 7;
                            pcERROR_MENS = "Imprimiendo "+npx.getMessage();
                            return null;
                        } catch (Exception x) {
                            piERROR_CODE = 8;
                            pcERROR_MENS = "Imprimiendo "+x.getMessage();
                            return null;
                        }
                    }

                    cLinea = "";cDescri = ""; String cResul = ""; String cRespon = ""; String cImpo = ""; String cUnids = ""; String cTari = "";String cAgru = "";

                    try {
                        pSUBRANO();

                        if (rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0] != 0) {
                                cLinea = MdShared.Repite(" ", piWLIN[0]);
                            };
                            if (piWLIN[1] != 0) {
                                cLinea = cLinea + " ";
                            };
                            cDescri = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {cDescri = cDescri + " Cad:" +  rdr1.getString(4).trim();};
                            if (!rdr1.getString(5).trim().equals("")) {cDescri = cDescri + " Con:" +  rdr1.getString(5).trim();};
                            if (!rdr1.getString(10).trim().equals("")) {cDescri = cDescri + " Env:" +  rdr1.getString(10).trim();};
                            if (!rdr1.getString(11).trim().equals("")) {cDescri = cDescri + " Fab:" +  rdr1.getString(11).trim();};

                            if (cDescri.length() > piWLIN[2]) { cDescri = cDescri.substring(0, piWLIN[2]);} else {cDescri = MdShared.RPAD(cDescri, piWLIN[2]); }
                            if (piWLIN[3] != 0) { cDescri = cDescri + " ";};
                        } else {
                            if (piWLIN[0] != 0) { //ARTICULO
                                cLinea = rdr1.getString(4).trim();
                                if (cLinea.length() > piWLIN[0]) { cLinea = cLinea.substring(0, piWLIN[0]);} else {cLinea = MdShared.RPAD(cLinea, piWLIN[0]); }
                            }
                            if (piWLIN[1] != 0) { //CODIGO BARRAS
                                cLinea = cLinea + " ";
                            }
                            if (pcIDes.trim().equals("1")) { //DESCRIPCION
                                cDescri = rdr1.getString(5).trim();
                                if (cDescri.length() > piWLIN[2]) { cDescri = cDescri.substring(0, piWLIN[2]);} else {cDescri = MdShared.RPAD(cDescri, piWLIN[2]); }
                                if (piWLIN[3] != 0) { cDescri = cDescri + " ";};
                            }
                        }
                        if (pcIExi.trim().equals("1")) { //EXISTENCIAS
                            cResul = rdr1.getString(6).trim();
                            if (cResul.length() > piWLIN[4]) { cResul = cResul.substring(0, piWLIN[4]);} else {cResul = MdShared.LPAD(cResul, piWLIN[4]); }
                            if (piWLIN[5] != 0) { cResul = cResul + " ";};
                        }
                        if (pcIAgr.trim().equals("1")) { //AGRUPACION
                            cAgru = rdr1.getString(8).trim();
                            if (cAgru.length() > piWLIN[6]) { cAgru = cAgru.substring(0, piWLIN[6]);} else {cAgru = MdShared.LPAD(cAgru, piWLIN[6]); }
                            if (piWLIN[7] != 0) { cAgru = cAgru + " ";};
                        }
                        if (pcIRes.trim().equals("1")) { //RESPONSABLE
                            cRespon = rdr1.getString(9).trim();
                            if (cRespon.length() > piWLIN[8]) { cRespon = cRespon.substring(0, piWLIN[8]);} else {cRespon = MdShared.LPAD(cRespon, piWLIN[8]); }
                            if (piWLIN[9] != 0) { cRespon = cRespon + " ";};
                        }
                        if (pcITar.trim().equals("1")) { //TARIFA
                            cTari = rdr1.getString(10).trim();
                            if (cTari.length() > piWLIN[10]) { cTari = cTari.substring(0, piWLIN[10]);} else {cTari = MdShared.LPAD(cTari, piWLIN[10]); }
                            if (piWLIN[11] != 0) { cTari = cTari + " ";};
                        }
                        if (pcIImp.trim().equals("1")) { //IMPORTE
                            cImpo = rdr1.getString(11).trim();
                            if (cImpo.length() > piWLIN[12]) { cImpo = cImpo.substring(0, piWLIN[12]);} else {cImpo = MdShared.LPAD(cImpo, piWLIN[12]); }
                            if (piWLIN[13] != 0) { cImpo = cImpo + " ";};
                        }
                        if (pcIUnd.trim().equals("1")) { //UNIDADES
                            cUnids = rdr1.getString(7).trim();
                            if (cUnids.length() > piWLIN[14]) { cUnids = cUnids.substring(0, piWLIN[14]);} else {cUnids = MdShared.LPAD(cUnids, piWLIN[14]); }
                            if (piWLIN[15] != 0) { cUnids = cUnids + " ";};
                        }

                        cMensa = cLinea + cDescri + cResul + cAgru + cRespon + cTari + cImpo + cUnids;
                        // Rows are cut or padded to exactly 48 characters, the same width as the
                        // pcWTITU built by CargaCABEBT2.
                        if (cMensa.length() > 48) {cMensa = cMensa.substring(0,48);} else {cMensa = MdShared.RPAD(cMensa, 48);}

                        //Imprime la linea
                        mmOutputStream.write(cMensa.getBytes());
                        iLineas = iLineas + 1;
                        dSumSig = dSumSig + rdr1.getFloat(12);

                        if (piRetardoBTli != 0) {Retardo(piRetardoBTli);};

                        cPase = rdr1.moveToNext();
                    } catch (NullPointerException npx) {
                        piERROR_CODE = 7;
                        pcERROR_MENS = "Imprimiendo "+npx.getMessage();
                        return null;
                    } catch (Exception x) {
                        piERROR_CODE = 8;
                        pcERROR_MENS = "Imprimiendo "+x.getMessage();
                        return null;
                    }

                }
                rdr1.close();

                try {
                    if (dSumSig != 0) {
                        cLinea = " TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2);
                        cLinea = MdShared.LPAD(cLinea, 47) + " ";
                        mmOutputStream.write(cLinea.getBytes());
                        iLineas = iLineas + 1;
                    }

                    Retardo(piRetardoBT);

                    // Four blank 48-character lines follow the total before plEmpieza lets the
                    // reader thread finish.
                    cLinea = " " + MdShared.Repite(" ", 46) + " ";
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());

                    plEmpieza = true;
                    plImprimiendo = true;

                } catch (NullPointerException npx) {
                    piERROR_CODE = 7;
                    pcERROR_MENS = "Imprimiendo "+npx.getMessage();
                    return null;
                } catch (Exception x) {
                    piERROR_CODE = 8;
                    pcERROR_MENS = "Imprimiendo "+x.getMessage();
                    return null;
                }

            } catch (NullPointerException npx) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo "+npx.getMessage();
            } catch (Exception x) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo "+x.getMessage();
            }
            return null;
        }
        protected void onPostExecute(Integer bytes) {
            String cMensa = pcERROR_MENS, cMensa1 = "";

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

            // Ends the same way as ImprimiendoBT: an error notice, or the confirmation dialog.
            if ( ! cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

	/**
	 * Prints the 60-column listing through an ESCPOSPrinter for a type 3 printer whose name
	 * contains SW_. Each line starts with six spaces and ends with a newline; after the total the
	 * paper is fed four lines and cut. No socket from openBT is used here, plEmpieza is not set,
	 * and onPostExecute closes the progress dialog itself.
	 */
	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBTAdapter               ;
		private SQLiteDatabase dbT                  ;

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

			float dSumSig = 0f;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			// A new ESCPOSPrinter is made for each print, replacing any earlier one.
			escposPrinter = new ESCPOSPrinter();

			try {

				if (pcERROR_MENS.trim().equals("") == false) {
					return null;
				}

				Retardo(piRetardoBT);

				boolean lInicio = true;

				Cursor rdr1;
				String c1 = "";
				String c2 = "";
				String c3 = "";
				String c4 = "";
				String c5 = "";
				String c6 = "";
				String c7 = "";
				String c8 = "";
				
				int iPag = 0;
				int iLin = 0;

				CargaCABEBT();

				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
								" FROM TmpImp "+
								" WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
								"ORDER BY fcImpTip, fiImpLin";

				rdr1 = dbT.rawQuery(cQuery, null);

				if (rdr1.moveToFirst()) {

					do {

						if (lInicio == true) {

							iPag++;
							lInicio = false;

							c1 = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
							escposPrinter.printNormal("      " + c1 + "\n");
							iLin++;

							c1 = "Fecha :" + pcFechaRegularizacion.trim();
							c1 = MdShared.LPAD(c1, 59) + " ";
							escposPrinter.printNormal("      " + c1 + "\n");

							c1 = MdShared.Repite("-", 60);
							escposPrinter.printNormal("      " + c1 + "\n");
							iLin++;

							c1 = pcWTITU;
							escposPrinter.printNormal("      " + c1 + "\n");

							c1 = MdShared.Repite("-", 60);
							escposPrinter.printNormal("      " + c1 + "\n");
							iLin++;

							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}

						}

						c1 = "";
						c2 = "";
						c3 = "";
						c4 = "";
						c5 = "";
						c6 = "";
						c7 = "";
						c8 = "";

						// Línea de lote: datos del lote en la columna de descripción
						if (rdr1.getString(2).trim().equals("TZ")) {

							if (piWLIN[0] != 0) {
								c1 = MdShared.Repite(" ", piWLIN[0]);
							}

							if (piWLIN[1] != 0) {
								c1 = c1 + " ";
							}

							String c21 = "LOTE:" + rdr1.getString(3).trim();

							if (rdr1.getString(4).trim().equals("") == false) {
								c21 = c21 + " Cad:" + rdr1.getString(4).trim();
							}

							if (rdr1.getString(5).trim().equals("") == false) {
								c21 = c21 + " Con:" + rdr1.getString(5).trim();
							}

							if (rdr1.getString(10).trim().equals("") == false) {
								c21 = c21 + " Env:" + rdr1.getString(10).trim();
							}

							if (rdr1.getString(11).trim().equals("") == false) {
								c21 = c21 + " Fab:" + rdr1.getString(11).trim();
							}

							if (c21.length() > piWLIN[2]) {
								c2 = c21.substring(0, piWLIN[2]);
							} else {
								c2 = MdShared.RPAD(c21, piWLIN[2]);
							}

							if (piWLIN[3] != 0) {
								c2 = c2 + " ";
							}
							

						} else {

							if (piWLIN[0] != 0) {
								c1 = rdr1.getString(4).trim();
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

								c2 = rdr1.getString(5).trim();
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

							c3 = rdr1.getString(6).trim();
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

							c4 = rdr1.getString(8).trim();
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

							String c51 = rdr1.getString(9).trim();

							if (c51.length() > piWLIN[8]) {
								c5 = c51.substring(0, piWLIN[8]);
							} else {
								c5 = MdShared.LPAD(c51, piWLIN[8]);
							}

							if (piWLIN[9] != 0) {
								c5 = c5 + " ";
							}

						}

						if (pcITar.trim().equals("1")) {

							String c61 = rdr1.getString(10).trim();

							if (c61.length() > piWLIN[10]) {
								c6 = c61.substring(0, piWLIN[10]);
							} else {
								c6 = MdShared.LPAD(c61, piWLIN[10]);
							}

							if (piWLIN[11] != 0) {
								c6 = c6 + " ";
							}

						}

						if (pcIImp.trim().equals("1")) {
							c7 = rdr1.getString(11).trim();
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

							c8 = rdr1.getString(7).trim();
							if (c8.length() > piWLIN[14]) {
								c8 = c8.substring(0, piWLIN[14]);
							} else {
								c8 = MdShared.LPAD(c8, piWLIN[14]);
							}

							if (piWLIN[15] != 0) {
								c8 = c8 + " ";
							}

						}

						String cLinea = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;
						String cLinea1;
						
						if (cLinea.length() > 60) {
							cLinea1 = cLinea.substring(0, 60);
						} else {
							cLinea1 = MdShared.RPAD(cLinea, 60);
						}

						escposPrinter.printNormal("      " + cLinea1 + "\n");
						iLin++;

						// Lot rows add 0 here, as in the other tasks.
						dSumSig += rdr1.getFloat(12);

						if (piRetardoBTli != 0) {
							Retardo(piRetardoBTli);
						}

					} while (rdr1.moveToNext());

				}

				rdr1.close();

				if (dSumSig != 0) {
					c1 = " TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2);
					c1 = MdShared.LPAD(c1, 59) + " ";
					escposPrinter.printNormal("      " + c1 + "\n");
					iLin++;
				}

				Retardo(piRetardoBT);

				escposPrinter.lineFeed(4);
				escposPrinter.cutPaper();

				plImprimiendo = true;
				
			} catch (NullPointerException e) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			}

			return null;
			
		}


		@Override
		protected void onPostExecute(final Integer bytes) {

			String cMensa1 = "";

			Retardo(piRetardoBT);

			// The progress dialog is closed here because no reader thread runs for type 3. Success
			// shows no dialog; only an error leads to the exit notice.
			progress.dismiss();

			String cMensa = pcERROR_MENS;

			switch (piERROR_CODE) {
			case 5:
			case 6:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 3:
			case 4:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 7:
			case 8:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				cMensa1 = "(Cerrando dispositivo)";
				break;
			}

			if (cMensa.trim().equals("") == false) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			}

		}

	}

    /**
     * Prints the 48-column listing through an ESCPOSPrinter for a type 3 printer whose name lacks
     * SW_, using the widths from CargaCABEBT2. Lines end with newlines, and five blank lines, four
     * feeds and a paper cut follow the total. On success the confirmation dialog appears.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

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
            boolean lInicio = true;
            float dSumSig = 0;
            int iLin = 0;
            int iPag = 0;
            String cLinea = "";
            String cLinea2 = "";
            String cLinea3 = "";
            String cLinea4 = "";
            String cLinea5 = "";
            String cLinea6 = "";
            String cLinea7 = "";
            String cLinea8 = "";
            // Ticket width shared by every header, row and footer line of this task.
            final int LEN_TKIT_48 = 48;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            String cQuery = "";
            escposPrinter = new ESCPOSPrinter();

            try {

                // Si se produjo algun erro salimos
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }
                // Esperamos un momento de inicio
                Retardo(piRetardoBT);

                // Cabecera de imprssion
                CargaCABEBT2();
                // Ejecutamos la impresion de los datos
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" + "ORDER BY fcImpTip, fiImpLin";

                Cursor rdrT = dbT.rawQuery(cQuery, null);
                if (rdrT.moveToFirst()) {
                    while (true) {
                        // Control de cabecera de pagina
                        if (lInicio == true) {
                            lInicio = false;
                            iPag = iPag + 1;
                            // Escribimos en el printer en buffer lo que queremos que sea impreso
                            cLinea = (MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13));
                            escposPrinter.printNormal(cLinea + "\n");
                            iLin = iLin + 1;
                            cLinea = "Fecha :" + pcFechaRegularizacion.trim();
                            // Formatemos la linea
                            cLinea = MdShared.LPAD(cLinea, LEN_TKIT_48 - 1) + " ";

                            escposPrinter.printNormal(cLinea + "\n");

                            // A space, 46 dashes and a space make exactly 48 characters.
                            cLinea = " " + MdShared.Repite("-", LEN_TKIT_48 - 2) + " ";
                            escposPrinter.printNormal(cLinea + "\n");
                            iLin = iLin + 1;

                            // Imprimimos la cabecera
                            cLinea = pcWTITU;
                            escposPrinter.printNormal(cLinea + "\n");
                            cLinea = " " + MdShared.Repite("-", LEN_TKIT_48 - 2) + " ";

                            escposPrinter.printNormal(cLinea + "\n");
                            iLin = iLin + 1;
                            // Espeamos X milisegundos cada cabecera o cada linea
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        cLinea = "";
                        cLinea2 = "";
                        cLinea3 = "";
                        cLinea4 = "";
                        cLinea5 = "";
                        cLinea6 = "";
                        cLinea7 = "";
                        cLinea8 = "";
                        // Linea de lote (TZ)
                        if (rdrT.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0] != 0) {
                                cLinea = MdShared.Repite(" ", piWLIN[0]);
                            }
                            if (piWLIN[1] != 0) {
                                cLinea = cLinea + " ";
                            }
                            cLinea2 = "LOTE:" + rdrT.getString(3).trim();
                            if (!rdrT.getString(4).trim().equals("")) {
                                cLinea2 = cLinea2 + " Cad:" + rdrT.getString(4).trim();
                            }
                            if (!rdrT.getString(5).trim().equals("")) {
                                cLinea2 = cLinea2 + " Con:" + rdrT.getString(5).trim();
                            }
                            if (!rdrT.getString(10).trim().equals("")) {
                                cLinea2 = cLinea2 + " Env:" + rdrT.getString(10).trim();
                            }
                            if (!rdrT.getString(11).trim().equals("")) {
                                cLinea2 = cLinea2 + " Fab:" + rdrT.getString(11).trim();
                            }
                            // cortamos o nos a'adimos espacios la cadena
                            if (cLinea2.length() > piWLIN[2]) {
                                cLinea2 = cLinea2.substring(0, piWLIN[2]);
                            } else {
                                cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) {
                                cLinea2 = cLinea2 + " ";
                            }
                        } else {

                            if (piWLIN[0] != 0) {
                                // A'adimos desde la izda
                                cLinea = rdrT.getString(4).trim();
                                // cortamos o nos a'adimos espacios la cadena
                                if (cLinea.length() > piWLIN[0]) {
                                    cLinea = cLinea.substring(0, piWLIN[0]);
                                } else {
                                    cLinea = MdShared.RPAD(cLinea, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) {
                                cLinea = cLinea + " ";
                            }
                            if (pcIDes.trim().equals("1")) {
                                cLinea2 = rdrT.getString(5).trim();
                                if (cLinea2.length() > piWLIN[2]) {
                                    cLinea2 = cLinea2.substring(0, piWLIN[2]);
                                } else {
                                    cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    cLinea2 = cLinea2 + " ";
                                }
                            }
                        }

                        // Desde la derecha
                        if (pcIExi.trim().equals("1")) {
                            cLinea3 = rdrT.getString(6).trim();
                            if (cLinea3.length() > piWLIN[4]) {
                                cLinea3 = cLinea3.substring(0, piWLIN[4]);
                            } else {
                                cLinea3 = MdShared.LPAD(cLinea3, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                cLinea3 = cLinea3 + " ";
                            }
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cLinea4 = rdrT.getString(8).trim();
                            if (cLinea4.length() > piWLIN[6]) {
                                cLinea4 = cLinea4.substring(0, piWLIN[6]);
                            } else {
                                cLinea4 = MdShared.LPAD(cLinea4, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                cLinea4 = cLinea4 + " ";
                            }
                        }
                        if (pcIRes.trim().equals("1")) {
                            cLinea5 = rdrT.getString(9).trim();
                            if (cLinea5.length() > piWLIN[8]) {
                                cLinea5 = cLinea5.substring(0, piWLIN[8]);
                            } else {
                                cLinea5 = MdShared.LPAD(cLinea5, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                cLinea5 = cLinea5 + " ";
                            }
                        }
                        if (pcITar.trim().equals("1")) {
                            cLinea6 = rdrT.getString(10).trim();
                            if (cLinea6.length() > piWLIN[10]) {
                                cLinea6 = cLinea6.substring(0, piWLIN[10]);
                            } else {
                                cLinea6 = MdShared.LPAD(cLinea6, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                cLinea6 = cLinea6 + " ";
                            }
                        }
                        if (pcIImp.trim().equals("1")) {
                            cLinea7 = rdrT.getString(11).trim();
                            if (cLinea7.length() > piWLIN[12]) {
                                cLinea7 = cLinea7.substring(0, piWLIN[12]);
                            } else {
                                cLinea7 = MdShared.LPAD(cLinea7, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                cLinea7 = cLinea7 + " ";
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cLinea8 = rdrT.getString(7).trim();
                            if (cLinea8.length() > piWLIN[14]) {
                                cLinea8 = cLinea8.substring(0, piWLIN[14]);
                            } else {
                                cLinea8 = MdShared.LPAD(cLinea8, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) {
                                cLinea8 = cLinea8 + " ";
                            }

                        }

                        cLinea = cLinea + cLinea2 + cLinea3 + cLinea4 + cLinea5 + cLinea6 + cLinea7 + cLinea8;
                        // Ajustamos la linea al ancho del ticket
                        if (cLinea.length() > LEN_TKIT_48) {
                            cLinea = cLinea.substring(0, LEN_TKIT_48);
                        } else {
                            cLinea = MdShared.RPAD(cLinea, LEN_TKIT_48);
                        }
                        escposPrinter.printNormal(cLinea + "\n");
                        iLin = iLin + 1;
                        // Acumulamos el total
                        dSumSig = dSumSig + rdrT.getFloat(12);
                        // Espeamos X milisegundos cada cabecera o cada linea
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                        // Movemso el cursor de pie
                        if (!rdrT.moveToNext()) {
                            break;
                        }
                    }
                }
                rdrT.close();

                // imprimimos la suma total
                if (dSumSig != 0) {
                    cLinea = (" TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2));
                    cLinea = MdShared.LPAD(cLinea, LEN_TKIT_48 - 1) + " ";
                    escposPrinter.printNormal(cLinea + "\n");
                    iLin = iLin + 1;
                }

                Retardo(piRetardoBT);
                // The same 48-character width, made of blanks, for the lines fed after the total.
                String cBlancos = " " + MdShared.Repite(" ", LEN_TKIT_48 - 2) + " ";
                for (int k = 1; k <= 5; k++) {
                    escposPrinter.printNormal(cBlancos + "\n");
                }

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
            String cMensa;
            String cMensa1 = "";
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
            // Si existe un error mostramos cual es
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // Preguntamos si ha finalizado correctamente la impresi'n
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

	/**
	 * Renders TmpImp into the PDF at pcNomFac with iText, on letter-size pages with 36-point
	 * margins. Each page starts with the logo, when it loads, and the CABPDF header; rows go
	 * through LINEAPDF and the total row through PIEPDF. onPostExecute closes the task's database
	 * and opens the file with AbrirPDF.
	 */
	private class CreandoPDF extends AsyncTask<String, Integer,Integer> {
		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute()
		{
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... valores)
		{
			int iLin = 0;	// numero de linea impresa para controlar el numero máximo de lineas
			int iPag = 0;   // Numero de la presente pagina
			int iMaxLin = 40;  // Numero de lineas maximas por pagina
			String cQuery = "";
			String c1 = "";
			String c2 = "";
			String c3 = "";
			String c4 = "";
			String c5 = "";
			String c6 = "";
			String c7 = "";
			String c8 = "";
            Document document;
            Element Cabecera;
            Element LineaPDF;
            Element PiePDF;
            Cursor  rdr1;
			Cursor rdr = null;
			boolean lInicio = true;
			String[] lista = new String[9];

		  	myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();

			try{
				// The fonts are stored in fields because the helper methods build their cells with
				// them.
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

				// FileOutputStream replaces any existing file of the same name, and CargaPath
				// gives one name per day.
				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
				PdfWriter.getInstance(document, ficheroPdf);
				document.open();

				document.newPage();
				try {
					// A missing logo that raises FileNotFoundException is skipped; any other
					// exception from this step reaches the outer catch and ends the PDF.
					Image image1 = Image.getInstance(pcNomLogo);
					// 540 points is the letter page width of 612 less the two 36-point margins.
					image1.scaleAbsolute(540, 75);
					document.add(image1);
				} catch (FileNotFoundException fnf) {
				}
				document.add(new Paragraph("     "));
				// Type T rows are left out here and read separately for the footer.
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";		
	       		rdr1 = dbb.rawQuery(cQuery, null);

				lInicio = true;
				iLin = 0;
				iPag = 0;		

				if (rdr1.moveToFirst()) {
					do {
						if (lInicio) {
							lInicio = false;
							iPag++;
							Cabecera = CABPDF(iPag);
							document.add(Cabecera);
						}

						if (!rdr1.getString(2).trim().equals("TZ")) {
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

							// Values are packed by title: for each optional column j, the label in
							// listaCampos[j] chooses the TmpImp column. With only Importe switched
							// on, the amount lands in slot 4, under the Importe title.
							for (int j = 4; j <= (piNumCamposMinimo); j++) {
								if (!listaCampos[j].equals("")) {
									if (listaCampos[j].equals(" Agrupación")){
										lista[j] = rdr1.getString(8).trim();
									}
									if (listaCampos[j].equals(" Resto")){
										lista[j] = rdr1.getString(9).trim();
									}
									if (listaCampos[j].equals(" Valor")){
										lista[j] = rdr1.getString(10).trim();
									}
									if (listaCampos[j].equals(" Importe")){
										lista[j] = rdr1.getString(11).trim();
									}
									if (listaCampos[j].equals(" Unid.")){
										lista[j] = rdr1.getString(7).trim();
									}
								}
							}						
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();

							LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin++;
						} else { 
							c1 = "";
							c2 = "LOTE:" + rdr1.getString(3).trim(); 
							if (!rdr1.getString(4).trim().equals("")) {
								c2 = c2 + " Cad:" + rdr1.getString(4).trim();
							}
							if (!rdr1.getString(5).trim().equals("")) {
								c2 = c2 + " Con:" + rdr1.getString(5).trim();
							}
							if (!rdr1.getString(10).trim().equals("")) {
								c2 = c2 + " Env:" + rdr1.getString(10).trim();
							}
							if (!rdr1.getString(11).trim().equals("")) {
								c2 = c2 + " Fab:" + rdr1.getString(11).trim();
							}

							c3 = rdr1.getString(6).trim();
							lista[1] = c1;
							lista[2] = c2;
							lista[3] = c3;
							lista[4] = "";
							lista[5] = "";
							lista[6] = "";
							lista[7] = "";
							lista[8] = "";

							// Lot rows hold dates in the tariff and amount slots, so only
							// grouping, remainder and units are copied, and Valor and Importe stay
							// empty.
							for (int j = 4; j <= (piNumCamposMinimo); j++) {
								if (!listaCampos[j].equals("")) {
									if (listaCampos[j].equals(" Agrupación")){
										lista[j] = rdr1.getString(8).trim();
									}
									if (listaCampos[j].equals(" Resto")){
										lista[j] = rdr1.getString(9).trim();
									}
									if (listaCampos[j].equals(" Unid.")){
										lista[j] = rdr1.getString(7).trim();
									}
								}
							}						
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();

							LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin++;
						}
						// After more than iMaxLin rows, that is at the 41st, a new page starts
						// with logo and header, and the count starts again.
						if (iLin > iMaxLin) {
							iPag++;
							document.newPage();
							try {
								Image image1 = Image.getInstance(pcNomLogo);
								image1.scaleAbsolute(540, 75);
								document.add(image1);
							} catch (FileNotFoundException fnf) {
							}
							Cabecera = CABPDF(iPag);
							document.add(Cabecera);
							iLin = 0;						
						}
					} while(rdr1.moveToNext());
				}


				// Cuadro de texto

				rdr1.close();

				// pcFValorada is "1", so the footer is read. TmpImp has that row only when the
				// amount column was on in CargaPIE.
				if (!pcFValorada.trim().equals("0")) {

					cQuery = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
					rdr = dbb.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do {
							document.add( new Paragraph(" "));
							c1 = rdr.getString(0).trim();
							c2 = "";
							c3 = "";
							c4 = "";
							c5 = "";
							c6 = "";
							c7 = "";
							c8 = "";
							PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(PiePDF);
							} while(rdr.moveToNext());
					}
					rdr.close();
				}

				document.close();
				} catch (FileNotFoundException fnf) {
					// Aviso reposts itself to the UI thread, since this runs in the background.
					Aviso(fnf.getMessage());
					return null;
				} catch (DocumentException de) {
					Aviso(de.getMessage());
					return null;					
				} catch(Exception e){
					Aviso(e.getMessage()); 
					return null;
				} 
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			// Only this task's connection is closed. AbrirPDF then runs on every return path of
			// doInBackground, opening whatever file is at pcNomFac.
			progress.dismiss();
			dbb.close();
			AbrirPDF();				
		}
	}



    /**
     * First background stage for both outputs. For Bluetooth it finds the device, opens the socket
     * except for type 3, whose Dravalor port findBT has already connected, and builds TmpImp
     * through CargaDatos. For PDF it only builds TmpImp. onPostExecute then either shows the error
     * or hands over to ImpresionBT or CreandoPDF.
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
        protected Integer doInBackground(String... arg0) {

            if (plBT) {

                plFind = findBT();

                if (plFind) {

                    // Type 3 skips openBT, because printing for that type goes through the
                    // ESCPOSPrinter, not mmOutputStream.
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT();
                    } else {
                        plOpen = true;
                    }

                    if (plOpen) {

                        CargaDatos();

                    } else {

                        // Hilo reuses code 3 for a failed connection and code 4 for a device not
                        // found, replacing any code and message that findBT or openBT set.
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";

                    }

                } else {

                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";

                }

            } else if (plPDF) {

                CargaDatos();

            }

            return null;
        }


        @Override
        protected void onPostExecute(Integer bytes) {
			progress2.dismiss();
            String cMensa1 = "";
            // This Retardo sleeps on the UI thread for piRetardoBT milliseconds.
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS ;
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

            if ( !cMensa.trim().equals("") ) {
                // The notice exits through Salida, so an error at this stage ends the activity.
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {

                // imprimir por Bluetooth o generar PDF
                if (plBT) {

                    ImpresionBT();

                } else if (plPDF) {

                    new CreandoPDF().execute();

                }

                // The flags are cleared only on this success path; after an error the activity is
                // left through AvisoSale.
                plPDF = false;
                plBT = false;

            }


		}
	}
 }
