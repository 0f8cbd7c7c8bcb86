/*
 * Builds an inventory-entry report from the local SQLite database and sends it to a Bluetooth
 * receipt printer, a PDF or an Excel sheet. onCreate reads the ordering, tariff, grouping, lot and
 * column choices from the intent and loads the general settings and the agent; each output button
 * sets its flag and starts Hilo. Hilo finds and opens the printer when needed, then CargaDatos
 * writes header, body and footer rows into TmpImp. Hilo's onPostExecute then starts a print task
 * or CreandoPDF, which reread those rows, or writeExcel, which uses the list CargaCUERPO1 filled.
 * Background steps report failure only through piERROR_CODE and pcERROR_MENS, and a non-empty
 * message stops the chain with an error dialog.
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
import android.widget.Toast;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.database.Cursor;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.View.OnClickListener;
import android.view.Window;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import java.io.FileOutputStream;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

public class FrmImpriEntInv extends Activity {

	/**
	 * Helper and connection opened by AbrirBD; the four gestor objects made in CargaGestores all
	 * wrap this one db, and Salida closes both before finishing. The background tasks open their
	 * own GestorBD connections instead of using this field.
	 */
	private GestorBD 				myBDAdapter;
	private SQLiteDatabase			db;
	private GestorTmpImpInv			gestorIMP;
	private GestorInventaTRZ		gestorINVENTATRZ;
	private GestorAgente			gestorAGE;
	private GestorGeneral           gestorGEN;
	private General				oGeneral;
	// Controles y Variables Globales
	// ---------------------------
	private Agente				    oAgente;
	/**
	 * Row object reused by CargaCUERPO1, LeerExcell and writeExcel; each assigns a fresh TmpImp
	 * before reading it, so between calls it just holds the last row built or read.
	 */
	TmpImp						    oTmpImp;
	
	/**
	 * Static, so shared by every instance of the activity. onCreate points directory at
	 * MdShared.RutaBD and mypath at data.xls inside it; writeExcel overwrites that file on each
	 * export and SendEmail attaches the same file through pcNomExcel.
	 */
	static File					directory, mypath;
	private TextView            tvTitu;
	private TextView            tvTituInt;
    private ImageButton 	    imgBT;
	private ImageButton 	    imgPDF;
    private ImageButton 	    imgExcell;
	private Button		    	btnEmail;
	private Button				btnSalir;
    /**
     * Character 12 of the General fun string, read in onCreate; a value of 0 turns off lot rows in
     * the body loaders even when the caller asked for them through pcVerTRZ.
     */
    private String              pcTipoTRZ;
    private String              pcVerTRZ;
    /**
     * Eight-character field mask from the Camp extra; onCreate splits it into one flag per column
     * (code, description, count, grouping, remainder, tariff, amount, units), and the body loaders
     * also store the whole mask in every TmpImp row.
     */
    private String              pcCampos;
	private EditText 			etReceptor;
	private EditText 			etAsunto;
	private EditText 			etMensaje;
	private LinearLayout		lyEmail;
	/**
	 * Sum of rounded line amounts of the last load.
	 */
	private float 				pdTOTAL, pdTOTLI;
    /**
     * Decimal places for quantities and prices taken from General; the body loaders pass them to
     * MdShared.fFormataVer, so counts, remainders and tariffs reach TmpImp already formatted as
     * text.
     */
    private int                 piDeciCan, piDeciPre;
	/**
	 * Caller choices. pcOrd picks the ORDER BY of the body query, pcVal names the tariff column
	 * (Tarifa-1 to Tarifa-6; anything else prices every line at 0) and pcAgru names the grouping
	 * level used to split counts. pcAgru is also the Excel header of the grouping column.
	 */
	private String              pcOrd, pcVal, pcAgru;
	/**
	 * Full PDF path built by CargaPath; CreandoPDF writes to it and AbrirPDF hands it to a viewer,
	 * so CargaPath must run first.
	 */
	private String              pcNomFac;
	private String				pcShLicencia;
	private String				pcShEmisor;
	private String				pcNomLogo;
	private String				pcNomExcel;
	/**
	 * Becomes true once a print task has sent its last line; from then on the exit button asks for
	 * confirmation instead of calling Salida at once.
	 */
	private boolean				plImprimiendo;
	/**
	 * plBT, plPDF and plExcell record which button started Hilo and are cleared by Hilo only after
	 * a run without error. plFind and plOpen hold the results of findBT and openBT; ImpresionBT
	 * starts no task unless both are true.
	 */
	private boolean				plFind, plOpen, plBT, plPDF, plExcell;
	/**
	 * Set by findBT when the chosen device name contains K419_6688; for printer type 1 it selects
	 * ImprimiendoBT_1 instead of ImprimiendoBT.
	 */
	private boolean 			plK419;
    /**
     * Agent code from General. When it is 0, onCreate skips CargaAgente and oAgente stays null.
     */
    private int                 piAge;
	private boolean				plDravalorGrande; // Otra conexion Dravalor
	/**
	 * Shared by AvisoSale and DialogoAviso, which each replace it with a new dialog; the button
	 * listeners dismiss whichever one is current.
	 */
	private Dialog				customDialog = null;
	/**
	 * progress is shown by the print tasks and CreandoPDF, progress2 by Hilo; both are created
	 * once in onCreate and reused for every run.
	 */
	private ProgressDialog		progress;
	private ProgressDialog		progress2;
	/**
	 * Created by DialogoAviso in yes/no mode; its callback throws a RuntimeException, which is how
	 * the No button ends the nested Looper.loop that DialogoAviso starts.
	 */
	private Handler 			handler = null;

	/**
	 * Set only at the start of CreandoPDF.doInBackground; CABPDF, LINEAPDF, TipoDocu, TituLin and
	 * PIEPDF read them, so those builders must not run before that point.
	 */
	private Font				arial;
	private Font				arial15;
	private Font				arial20;
	private Font				arialSmall;

	Context 					context = this;

	/**
	 * Receives pdTOTAL only when the footer line is written.
	 */
	// totalizado del inventario
	private float				pdTOTALINVEN;
	/**
	 * Rows for the Excel export. CargaCUERPO1 clears it and appends one entry per article and lot
	 * row, but only when plExcell is set; writeExcel writes them in list order below a header row.
	 */
	ArrayList<TmpImp> 			arrTmp = new ArrayList<TmpImp>();
	String                      cNomAgrupacion;

	/**
	 * Pauses in milliseconds read from the parametros preferences (keys retardobt and retardobtli,
	 * default 0). piRetardoBT is slept around each Bluetooth step and in each onPostExecute;
	 * piRetardoBTli, when non-zero, after each printed line.
	 */
	private int                 piRetardoBT, piRetardoBTli;
	// Digitos enteros del total
	private int					piUSUCod, piUSUDes, piUSUCan,  
								piUSUImp, piUSUDto, piUSUTip,
								piUSUPre, piUSUAgru, piUSUTipAgru, 
                                piUSULot;

	/**
	 * Separator and option flags parsed from single characters of the agent LIN string by
	 * CargaParamUSU. It only ever sets them to true, so a flag once set stays set for the life of
	 * the activity.
	 */
	private boolean				plUSUSepCod, plUSUSepCan, plUSUSepDes, plUSUSepImp, 
								plUSUSepLog, plUSUDto, plUSUSepTip, plUSUSepDto, plUSUSepPre,
								plUSUImpPress;

	/**
	 * Line counts for page sizing. piXXPapel is the agent's lines per page from CargaAgente;
	 * TestOcupa adds header, body and footer row counts from TmpImp into piXXCab, piXXLin and
	 * piXXPie without resetting them, and fixes piXXCorte at 6 and piXXLibre at 1.
	 */
	private int					piXXCab, piXXPie, piXXLin, piXXCorte, 
								piXXLibre, piXXPapel;

	/**
	 * sdBD preference read by leeParametros; true makes CargaPath place the PDF under the app's
	 * external files directory, false under the databases folder next to the app's files
	 * directory.
	 */
	private boolean				plSD;

	/**
	 * Lines per page worked out by TestOcupa, one slot per page; the fifty slots bound the number
	 * of pages it can record.
	 */
	private int[] 			piLinporPag = new int[50];
	/**
	 * piHuecoP is the body room on a page that also carries the footer; piHuecoG is the room on a
	 * page that reserves three lines instead of the footer. Both are computed in TestOcupa.
	 */
	private int 			piHuecoP = 0, piHuecoG = 0;

	// variables de columnas
	private int[] 			piWLIN = new int[50];
	/**
	 * Title pieces for CargaParamLIN. Most are padded with 50 spaces so its substring cuts stay
	 * inside the text; slots 11 to 16 hold an optional single-space separator placed between
	 * pieces.
	 */
	private String[] 		pcWL = new String[50];
	/**
	 * Column title line. CargaParamLIN builds it, CargaCABE1 or CargaCABE2 fix its length and
	 * store it as the F row, and each Bluetooth task rebuilds it through CargaCABEBT or
	 * CargaCABEBT2 before printing.
	 */
	private String 			pcWTITU = "";
	// 0 - No valorada, 1 - Valorada
	private String 			pcFValorada = "1";

	/**
	 * Error state shared by Hilo, findBT, openBT and the print tasks. Codes 1 and 2 mean no
	 * adapter or no matching device, 3 to 6 search or open failures (Hilo reuses 3 and 4 for its
	 * own messages), 7 and 8 print failures. A non-empty pcERROR_MENS stops each print task before
	 * it writes and makes Hilo's and the tasks' onPostExecute show an error.
	 */
	private Integer			piERROR_CODE = 0;
	private String			pcERROR_MENS = "";

	/**
	 * Created anew by ImprimiendoBT3 and ImprimiendoBT3_1, the only tasks that print through it
	 * instead of mmOutputStream.
	 */
	private ESCPOSPrinter escposPrinter;
	/**
	 * Runs the RequestHandler that findBT starts for printer type 3 after the device search.
	 */
	private Thread hThread; 

	// Campos pedidos
	/**
	 * These settings are static, so all instances of this activity share them.
	 */
	// Unidades
	// Tarifa
	// Importe
	// Resto unidades
	// Descripcion
	// Existencias
	// Agregado
	private static String	pcICod, pcIDes, pcIExi, pcIAgr, pcITar, pcIImp, pcIUnd, pcIRes;
	/**
	 * PDF column titles at indexes 1 to piNumCamposMinimo; onCreate fills 1 to 3 with fixed titles
	 * and appends each enabled optional column in turn. Index 0 is never set.
	 */
	private String 	listaCampos[] = new String[9];
	/**
	 * Number of PDF columns, from 3 up to 8. Example: with Camp 11110100 grouping and tariff are
	 * on, so it ends at 5 with titles Articulo, Descripción, Contado, Agrupación, Valor; LINEAPDF
	 * and TituLin pick their width tables by this count.
	 */
	public int		piNumCamposMinimo=0;
	/**
	 * Name fragments findBT looks for in paired device names; a device is chosen when its name
	 * contains any of them, and the fragments are tested in this order.
	 */
	private static String[] pcTiposBT = { "BT-PTR", "BT-200", "BT230", "BT-100",
			"BT220", "XXXXJ", "mobile printer", "Mobile Printer", "MOBILE PRINTER", "MOVILGES RV003141",
			"PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"};
	/**
	 * Static base name of the PDF; CargaPath appends the current date and the .pdf extension.
	 */
	private static String pcNomFichero;

    /**
     * Set true by a print task after its last write; the listener thread of beginListenForData
     * ends the next time it finds no waiting bytes, flushing the stream and dismissing progress
     * first.
     */
    private boolean             plEmpieza;

    /**
     * Used only for printer type 3: findBT connects it to the chosen device and Salida disconnects
     * it.
     */
    private BluetoothPort  		bluetoothPort;
	BluetoothAdapter 			mBluetoothAdapter;
	/**
	 * Serial socket and streams opened by openBT for printer types 1 and 2; the ImprimiendoBT,
	 * ImprimiendoBT_1 and ImprimiendoBT2 tasks write raw text to mmOutputStream, and closeBT or
	 * Salida close them.
	 */
	BluetoothSocket 			mmSocket;
	BluetoothDevice 			mmDevice;
	//Impresora BT
	OutputStream 				mmOutputStream;
	InputStream 				mmInputStream;
	Thread 						workerThread;
	/**
	 * State of the listener thread: received bytes gather in readBuffer at readBufferPosition
	 * until a newline, and stopWorker, volatile so the thread sees writes made by others, ends its
	 * loop.
	 */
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

        // Every run flag starts false; plDravalorGrande stays false unless findBT picks a type-3
        // device whose name contains SW_.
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
		// The extras must hold Ord, Val, Agru, TRZ and Camp; a missing bundle, a null value or a
		// Camp shorter than eight characters makes onCreate throw below.
		pcOrd           = bundle.getString("Ord");
		pcVal           = bundle.getString("Val");
		pcAgru			= bundle.getString("Agru");
		pcVerTRZ        = bundle.getString("TRZ");
		pcCampos        = bundle.getString("Camp");

		pcNomFichero 		= "EntInv";
		// Each Camp character is one column flag and only a 1 turns a column on; for example
		// 10100000 keeps code and count and leaves the rest off in the printed layouts.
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
		// The PDF always shows article, description and count whatever the first three Camp flags
		// say; only the five optional columns follow the mask.
		listaCampos[2] = " Descripción";
		listaCampos[3] = " Contado";
		// Optional PDF columns are appended in the fixed order grouping, remainder, tariff,
		// amount, units, so each title lands at the next free index, and CreandoPDF later finds
		// each column's data by matching the title text.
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
			// A TRZ extra of 1 asks for lot rows under each article; the body loaders add them
			// only if pcTipoTRZ is not 0 as well.
			tvTitu.setText("Entrada de inventario (Desglose lotes)");
		} else {
			tvTitu.setText("Entrada de inventario");
		}
        tvTituInt  = findViewById(R.id.tvpedido);
        tvTituInt.setText("Entrada de inventario");

		btnSalir = findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
				// While plImprimiendo is set the user must confirm the print finished;
				// DialogoAviso then calls Salida on Yes.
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
			    // The PDF button is hidden so no PDF run can start alongside the Bluetooth run;
			    // Hilo finds and opens the printer, loads the data and then starts the print task.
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
			    // CargaPath must succeed first because CreandoPDF writes to the pcNomFac it sets;
			    // the button is then disabled so the PDF is built only once per screen.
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
                // The Excel export loads data like the other outputs; Hilo's onPostExecute then
                // calls writeExcel, which reveals the e-mail panel.
                plExcell = true;
				CargaParametros();
				new Hilo().execute();
			}
		});

		btnEmail = findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
				// SendEmail only opens a chooser, so finish right after it closes this screen
				// while the mail app is still open; the attachment is the data.xls that writeExcel
				// saved.
				SendEmail();
				finish();
			}
		});

		etReceptor = findViewById(R.id.etreceptor);
		etAsunto = findViewById(R.id.etasunto);
		etMensaje = findViewById(R.id.etMensaje);
		lyEmail = findViewById(R.id.lyEmail);
		// The e-mail fields stay hidden until writeExcel has saved the sheet.
		lyEmail.setVisibility(View.GONE);

        // Preferences come first: CargaParamLIN later reads pcShLicencia and CargaPath reads plSD.
        leeParametros();

    	// Each step needs the previous one: the gestors wrap the open db, General gives the
    	// decimals, lot setting and agent code, and the agent gives the printer type and paper
    	// length.
    	if (AbrirBD()) {
			CargaGestores();
			CargaRetardoBT();
            if (CargaGenerales()) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// The fun string must have at least 13 characters, otherwise substring throws and
				// onCreate fails.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);// Dato para TRZ
                // With no agent code, or no agent row, nothing prints automatically; otherwise the
                // Bluetooth button is clicked at once unless FrmStart.lshSiPDF is true, so the
                // report goes straight to the printer.
                if ( (piAge=oGeneral.getAge())!=0) {
                    if (CargaAgente()) {
                        if (!FrmStart.lshSiPDF) {
                            imgBT.performClick();
                        }
                    }
                }
                // The Excel paths are set even when no agent was loaded; writeExcel and SendEmail
                // both use them.
                directory = new File(MdShared.RutaBD(context));
                pcNomExcel = directory.getAbsolutePath() + "/data.xls";
                mypath=new File(directory,"data.xls");

            } else {
				AvisoSale("Inicio listado","Error generales","");
			}
		} else {
			// Without a database the notice is shown and the activity finishes.
			AvisoSale("Inicio listado","No existe Base de Datos","");
			finish();
		}
	}

    /**
     * Reads both Bluetooth pauses from the parametros preferences; a missing key gives 0, which
     * makes Retardo return at once.
     */
    public void CargaRetardoBT() {
        SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
        piRetardoBT   	= prefe.getInt("retardobt",0);
        piRetardoBTli 	= prefe.getInt("retardobtli",0);
    }
	
	/**
	 * Prepares layout data before Hilo starts: for printer types 1 and 2, and for type 3 unless
	 * only a PDF was asked for, it parses the agent's column settings, builds a title line and
	 * calls gestorIMP.Acera. Other printer types load nothing. Any exception ends in AvisoSale,
	 * which on this UI thread shows a blocking dialog.
	 */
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
				// A PDF-only run on type 3 skips these three calls; an Excel or Bluetooth run on
				// type 3 makes them.
				if (plPDF&&!plExcell) { // pdf
					// Solo PDF: no se cargan los parametros
				} else {
					CargaParamUSU();
					CargaParamLIN();
					gestorIMP.Acera();
				}
			}
        } catch(Exception e) {
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }

    }
	
	/**
	 * Runs on Hilo's background thread and fills TmpImp in three stages, each only if the previous
	 * returned true, then sizes the pages with TestOcupa. Type 1, and types 2 and 3 when
	 * plDravalorGrande is set, use the 60-column header and CargaCUERPO1; the others use the
	 * 48-column header and CargaCUERPO2. Failures go through AvisoSale, which off the UI thread
	 * only stores the message for Hilo's onPostExecute.
	 */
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
					// On this 48-column path CargaCUERPO2 adds nothing to arrTmp and CargaPIE2
					// leaves pdTOTALINVEN unchanged, so an Excel export taken here holds only the
					// header and total rows.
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
                // For type 3 the branch depends on the device findBT chose: a name containing SW_
                // selects the 60-column set, any other the 48-column set. A run that never called
                // findBT keeps the 48-column set.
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

	/**
	 * Starts the print task for the agent's printer type once Hilo has found and opened a device;
	 * with either flag false it does nothing. The error state and plEmpieza are reset first so the
	 * task and the listener start clean.
	 */
	private void ImpresionBT() {

		piERROR_CODE = 0;
		pcERROR_MENS = "";
		plEmpieza = false;

		if (plFind && plOpen) {

			// Types 1 and 2 start the listener thread on the socket; type 3 starts none because
			// its tasks do not write to mmOutputStream.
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

	/**
	 * Picks the first bonded device whose name contains one of the pcTiposBT fragments and stores
	 * it in mmDevice. Returns false with code 2 when bonded devices exist but none match, and
	 * false with no code when there are none; Hilo then sets its own code 4 message. For type 3 it
	 * also connects bluetoothPort and starts the RequestHandler thread. Exceptions become codes 3
	 * and 4.
	 */
	private boolean findBT() {
		boolean lRes = false;

        try {

			// Pauses, when configured, before touching the adapter; the same delay repeats before
			// the device scan and before every fragment test, so a long list multiplies it.
			Retardo(piRetardoBT);

			if (oAgente.getImpresora()==3) {
				bluetoothPort = BluetoothPort.getInstance();
			}

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
            } else {

				// Asking the user to enable Bluetooth does not wait for an answer, so on a
				// disabled adapter the bonded list read next may be empty and this search fails.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
				}

				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				lRes = false;

				// Retardo
				Retardo(piRetardoBT);

				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// Devices without a readable name are skipped, and once lRes is set the
						// remaining devices are passed over, so the first match in the bonded set
						// wins.
						if (device.getName() == null) {
							continue;
						}
						if (!lRes) {

							String cTipoBT;
							final int iTiposIMP = pcTiposBT.length;
							for (int i=0;i<iTiposIMP;i++) {

								// Retardo
								Retardo(piRetardoBT);

								cTipoBT = pcTiposBT[i];
								// The match is a substring test, so the order of pcTiposBT only
								// decides which entry matches first. Any hit stops the search for
								// this device.
								if (device.getName().indexOf(cTipoBT) != -1) {
									// Example: a device named K419_6688 matches only the last
									// fragment and sets plK419, which picks ImprimiendoBT_1 for
									// type 1.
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
					// Reached only when bonded devices exist; code 2 tells Hilo the search ran but
					// no name matched.
					if (!lRes) {
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}

					// For type 3 the RequestHandler thread starts whether or not a device matched.
					if (oAgente.getImpresora()==3) {
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();
					}

				}
			}

        } catch (NullPointerException e) {
            // Code 3 covers a null reference during the search, code 4 any other exception;
            // because the method then returns false, Hilo replaces both with its own code 4
            // message.
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
        } catch (Exception e) {
            piERROR_CODE = 4;
            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
        }

		return lRes;
	}

	/**
	 * Opens an RFCOMM socket to mmDevice with the standard Serial Port Profile UUID and keeps its
	 * streams for the print tasks and the listener. A failed connect is retried once on a new
	 * socket. Returns false on failure; a failed retry sets only the message, and Hilo then
	 * replaces it with code 3.
	 */
	private boolean openBT() {
		boolean lRes = false;

		try {

			// Retardo
			Retardo(piRetardoBT);

			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			try {
				// A failure here is swallowed and leaves mmSocket as it was, null on the first
				// call, so the isConnected call below throws and code 5 results.
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception ignored) { }

			// Retardo
			Retardo(piRetardoBT);

			// A socket just created is unconnected; this matters only when creation failed and
			// mmSocket still holds an earlier connected socket, which is closed so the retry below
			// opens a new one.
			if (mmSocket.isConnected()){
				mmSocket.close();
			}

			try {
				mmSocket.connect();
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
				lRes = true;
			} catch(IOException e) {
				// Single retry on a brand-new socket; if this also fails, the message kept is the
				// one from the first IOException.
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

	/**
	 * Stops the listener loop first, then closes the output stream, input stream and socket in
	 * that order; any failure is printed and the closes after it are skipped.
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
	 * Sends ESC '-' with 1, the ESC/POS command that turns underlining on; pSUBRANO sends the same
	 * with 0 to turn it off.
	 */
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

    /**
     * Writes ESC, 0x61 and the count as one byte. OutputStream.write keeps only the low eight
     * bits, so the count wraps: 300 goes out as 44 and -2 as 254.
     */
    public void pSALTA(int iVeces) throws IOException {
        mmOutputStream.write(0x1B);
        mmOutputStream.write(0x61);
        mmOutputStream.write((char)iVeces);
    }

	/**
	 * Same command as pSALTA followed by 60 spaces. ImprimiendoBT passes the paper length minus
	 * the lines already printed on the page, e.g. 60 - 20 = 40.
	 */
	public void pSALTAFINAL(int iVeces) throws IOException {
		// Avance y relleno final con espacios
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		mmOutputStream.write((char)iVeces);
		String c1 = MdShared.Repite(" ",60);
		mmOutputStream.write(c1.getBytes());
	}

	/**
	 * Starts a thread that polls mmInputStream until stopWorker is set or the thread is
	 * interrupted, gathering received bytes into newline-ended lines in readBuffer. Once plEmpieza
	 * is set and no bytes are waiting it flushes the stream, dismisses progress and stops.
	 * ImprimiendoBT and ImprimiendoBT2 do not dismiss progress in onPostExecute, so on those paths
	 * this thread is what closes the dialog.
	 */
	void beginListenForData() {

		try {

			// The Handler is bound to the calling thread, which must have a Looper; ImpresionBT
			// calls this from Hilo's onPostExecute on the UI thread.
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
                                // The loop ends the first time it finds no waiting bytes after
                                // plEmpieza was set.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    // Ocultamos el progress
                                    progress.dismiss();
                                }
							}
						} catch (IOException ex) {
							// A read error ends the loop quietly; no error code is set.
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
     * Sleeps on the calling thread, including the UI thread when called from onPostExecute; 0
     * returns at once, and an interruption or a negative value is swallowed.
     */
    public void Retardo(int milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch(Exception e) {
        }
    }

    /**
     * Opens pcNomFac in an external PDF viewer through a FileProvider content URI with the
     * welrozo.app.provider authority, granting read access to the receiving app; CargaPath must
     * have set the path.
     */
    private void AbrirPDF() {
        Intent AbrePDF = new Intent(android.content.Intent.ACTION_VIEW);
		AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }

	/**
	 * Builds the page header: a one-column table whose first cell holds TipoDocu's boxed block for
	 * page ipag and whose second holds the column title row from TituLin. CreandoPDF adds it at
	 * the top of every page.
	 */
	private Element CABPDF(int ipag) {
		PdfPTable oTabPdf = new PdfPTable(1);
		oTabPdf.setWidthPercentage(100);
		oTabPdf.getDefaultCell().setBorderWidth(0.5f);

		Element oTabPer = null;
		oTabPer = TipoDocu(ipag);
		PdfPCell oCelPer = createCell(1, 1);
		oCelPer.addElement(oTabPer);
		oTabPdf.addCell(oCelPer);

		// '--- Línea de títulos de columna
		PdfPTable oTabTmp = (PdfPTable) TituLin();
		oCelPer = new PdfPCell(oTabTmp);
		oCelPer.setColspan(2);
		oCelPer.setBorderWidth(0.3f);
		oTabPdf.addCell(oCelPer);

		return oTabPdf;
	}

	/**
	 * Builds one borderless detail row with as many cells as piNumCamposMinimo, using campo1 to
	 * campo8 in order. Widths are relative: with five columns {9, 35, 6, 16, 6} totals 72, so the
	 * description gets 35/72, about 49 percent, of the line. The widths array and the number of
	 * cells added must agree, which the switch and the >= checks keep for counts 3 to 8.
	 */
	private Element LINEAPDF(String campo1, String campo2, String campo3,
			String campo4, String campo5, String campo6, String campo7,
			String campo8) {

		PdfPCell oCel = null;
		float[] widths = { 9f, 35f, 6f };
		switch (this.piNumCamposMinimo) {
		case 1:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 2:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 3:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 4:
			widths = new float[] { 9f, 35f, 6f, 16f };
			break;
		case 5:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f };
			break;
		case 6:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f };
			break;
		case 7:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f };
			break;
		case 8:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };

			break;

		}

		PdfPTable oTab = new PdfPTable(widths);
		oTab.setWidthPercentage(100);

		oCel = new PdfPCell(new Paragraph(campo1, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(campo2, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(campo3, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		if (this.piNumCamposMinimo >= 4) {
			oCel = new PdfPCell(new Paragraph(campo4, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
			oTab.addCell(oCel);
		}
		if (this.piNumCamposMinimo >= 5) {

			oCel = new PdfPCell(new Paragraph(campo5, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			oTab.addCell(oCel);
		}
		if (this.piNumCamposMinimo >= 6) {
			oCel = new PdfPCell(new Paragraph(campo6, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			oTab.addCell(oCel);
		}
		// Column 7 first tries campo7 as an image file name under MiBaseDeDatos/Pictures in the
		// app's external files directory; a load failure is only printed and a text cell with
		// campo7 is used instead.
		if (this.piNumCamposMinimo >= 7) {
			Image im = null;
			try {
				File folder = new File(getExternalFilesDir(null)
						+ "/MiBaseDeDatos/Pictures/");
				String pcNomImagen = folder.getAbsolutePath() + "/" + campo7;
				im = Image.getInstance(pcNomImagen);
			} catch (BadElementException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (im != null) {
				oCel.addElement(new Chunk(im, 5f, -5f));
			} else {
				oCel = new PdfPCell(new Paragraph(campo7, arial));
				oCel.setBorderWidth(0);
				oCel.setBorderWidthLeft(0);
				oCel.setBorderWidthRight(0);
				oCel.setBorderWidthTop(0);
				oCel.setBorderWidthBottom(0);
				oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			}
			oTab.addCell(oCel);
		}
		if (this.piNumCamposMinimo >= 8) {
			oCel = new PdfPCell(new Paragraph(campo8, arial));
			oCel.setBorderWidth(0);
			oCel.setBorderWidthLeft(0);
			oCel.setBorderWidthRight(0);
			oCel.setBorderWidthTop(0);
			oCel.setBorderWidthBottom(0);
			oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
			oTab.addCell(oCel);
		}
		return oTab;

	}

	/**
	 * Builds the boxed document block: a grey caption cell, then a 72-point-high cell with the
	 * title and today's date, the agent as a three-digit code plus name, and the page number.
	 * Example: agent 7 shows as Agente:   7 - followed by the name.
	 */
	private Element TipoDocu(int ipag) {

		PdfPTable oSec = new PdfPTable(1);
		oSec.setWidthPercentage(100);
		PdfPCell oCel = new PdfPCell(new Paragraph("Tipo documento",
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setGrayFill(0.85f);
		oCel.setBorderWidth(0.3f);
		oSec.addCell(oCel);

		oCel = new PdfPCell();
		oCel.setBorderWidth(0.3f);
		oCel.setFixedHeight(72);

		// datos de listado
		String cLin1 = "Listado de Entrada Inventario del " + getFechaActual();
		String cLin2 = "Agente: "
				+ String.format(Locale.getDefault(), "%3d",
						this.oAgente.getCodigo()) + " - "
				+ this.oAgente.getNom();
		cLin2 = MdShared.RPAD(cLin2, 195);

		String cLin3 = "Página: "
				+ String.format(Locale.getDefault(), "%3d", ipag);

		Paragraph olin = new Paragraph();
		olin.add(new Phrase(cLin1 + "\n", this.arial15));
		olin.add(new Phrase(cLin2 + "\n", this.arial));
		olin.add(new Phrase(cLin3 + "\n", this.arial));
		oCel.addElement(olin);
		oSec.addCell(oCel);
		return oSec;
	}

	/**
	 * Builds the grey column title row from listaCampos with the same width table as LINEAPDF, so
	 * each title sits over its data. From index 5 on, blank titles are skipped.
	 */
	private Element TituLin() {
		PdfPCell oCel;

		float[] widths = { 9f, 35f, 6f };
		switch (this.piNumCamposMinimo) {
		case 1:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 2:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 3:
			widths = new float[] { 9f, 35f, 6f };
			break;
		case 4:
			widths = new float[] { 9f, 35f, 6f, 16f };
			break;
		case 5:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f };
			break;
		case 6:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f };
			break;
		case 7:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f };
			break;
		case 8:
			widths = new float[] { 9f, 35f, 6f, 16f, 6f, 6f, 6f, 6f };

			break;

		}

		PdfPTable oTab = new PdfPTable(widths);
		oTab.setWidthPercentage(100);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[1],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[2],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[3],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		oTab.addCell(oCel);

		oCel = new PdfPCell(new Paragraph(this.listaCampos[4],
				this.arialSmall));
		oCel.setPadding(2);
		oCel.setBorderWidth(0.3f);
		oCel.setGrayFill(0.85f);
		oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
		oCel.setHorizontalAlignment(Element.ALIGN_LEFT);
		oTab.addCell(oCel);

		for (int i = 5; i <= this.piNumCamposMinimo; i++) {
			if (!this.listaCampos[i].equals("")) {
				oCel = new PdfPCell(new Paragraph(this.listaCampos[i],
						this.arialSmall));
				oCel.setPadding(2);
				oCel.setBorderWidth(0.3f);
				oCel.setGrayFill(0.85f);
				oCel.setVerticalAlignment(Element.ALIGN_BOTTOM);
				oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
				oTab.addCell(oCel);
			}
		}

		return oTab;
	}

	/**
	 * Wraps campo1 in a single right-aligned borderless cell spanning the page; CreandoPDF passes
	 * it the total text.
	 */
	private Element PIEPDF(String campo1, String campo2, String campo3,
			String campo4, String campo5, String campo6, String campo7,
			String campo8) {

		PdfPCell oCel = null;
		PdfPTable oTab = new PdfPTable(1);
		oTab.setWidthPercentage(100);
		oCel = new PdfPCell(new Paragraph(campo1, arial));
		oCel.setBorderWidth(0);
		oCel.setBorderWidthLeft(0);
		oCel.setBorderWidthRight(0);
		oCel.setBorderWidthTop(0);
		oCel.setBorderWidthBottom(0);
		oCel.setHorizontalAlignment(Element.ALIGN_RIGHT);

		oTab.addCell(oCel);
		return oTab;
	}

	// Utilidad
	// ----------------------
	private PdfPCell createCell(int colspan, int rowspan) {
		// Empty cell with no padding and a thin 0.3-point border, sized by the given column and
		// row spans.
		PdfPCell oCell = new PdfPCell();
		oCell.setPadding(0);
		oCell.setBorderWidth(0.3f);
		oCell.setColspan(colspan);
		oCell.setRowspan(rowspan);
		return oCell;
	}

	/**
	 * Builds the PDF and logo paths and creates the folder if needed. The file name is EntInv plus
	 * today's date as yyyy_MM_dd, so every run on the same day writes the same file and the last
	 * one wins; a formatting failure falls back to the bare base name. Returns false only when
	 * building the paths throws.
	 */
	private boolean CargaPath() {

		pcNomFichero.trim();
		String pcNomFich;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd",
					Locale.getDefault());
			Date date = new Date();

			pcNomFich = pcNomFichero.trim() + "-" + format.format(date);

		} catch (Exception e) {
			pcNomFich = pcNomFichero.trim();
		}
		boolean lRes = false;
		try {

			// plSD selects external app storage (MiBaseDeDatos, created with parents) or the
			// databases folder beside the app's files directory; logo.jpg is looked for in the
			// same folder.
			if (plSD) {

				File folder = new File(getExternalFilesDir(null)
						+ "/MiBaseDeDatos/");

				if (!folder.exists()) {
					System.out.println("creando directorio: MiBaseDeDatos");
					folder.mkdirs();

				}
				this.pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich
						+ ".pdf";
				this.pcNomLogo = folder.getAbsolutePath() + "/logo.jpg";

				lRes = true;
			} else {
				File folder = new File(getFilesDir().getParentFile().getPath()
						+ "/databases/");

				if (!folder.exists()) {
					System.out.println("creando directorio: databases");
					folder.mkdir();

				}
				this.pcNomFac = folder.getAbsolutePath() + "/" + pcNomFich
						+ ".pdf";
				this.pcNomLogo = folder.getAbsolutePath() + "/logo.jpg";
				lRes = true;
			}

		} catch (Exception e) {
		}

		return lRes;
	}

	/**
	 * Writes the 60-column header rows into TmpImp: the title as C row 1, the date and time as C
	 * row 6 and the column title as F row 8. The print tasks and CreandoPDF never read C or F
	 * rows, so these count only in TestOcupa's header total. Runs off the UI thread, hence the
	 * toast through runOnUiThread.
	 */
	private boolean CargaCABE1() {
		boolean lRes = true;

		try {
			// línea de título
			gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "", "", "", "", "", "",
					"", "", "", "", "", "", "", 0, 0, 0, "");
			// datos del listado
			String cDato = "Fecha :" + getFechaActual() + " "
					+ FrmImpriEntInv.getHoraActual();
			cDato = MdShared.LPAD(cDato, 60);
			gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");

			// título de columnas máximo 60
			if (pcWTITU.length() > 60) {
				pcWTITU = pcWTITU.substring(0, 60);
			} else {
				pcWTITU = MdShared.RPAD(pcWTITU, 60);
			}
			gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");

		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(FrmImpriEntInv.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			lRes = false;
		}

		return lRes;

	}

	/**
	 * Same three header rows as CargaCABE1 for the 48-column printers: the date line is 47
	 * characters plus a space, and the column title is forced to 48.
	 */
	private boolean CargaCABE2() {
		// Imprime la cabecera del listado
		boolean lRes = true;
		try {
			// línea de título
			gestorIMP.GrabaTmp("C", 1, "d", "Listado Entrada Inventario)", "", "", "", "", "", "",
					"", "", "", "", "", "", "", 0, 0, 0, "");
			// datos del listado
			String cDato = "Fecha :" + getFechaActual() + " "
					+ FrmImpriEntInv.getHoraActual();
			cDato = MdShared.LPAD(cDato, 47) + " ";
			gestorIMP.GrabaTmp("C", 6, "s", cDato, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");

			// título de columnas máximo 48
			if (pcWTITU.length() > 48) {
				pcWTITU = pcWTITU.substring(0, 48);
			} else {
				pcWTITU = MdShared.RPAD(pcWTITU, 48);
			}
			gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "",
					"", "", "", "", "", "", 0, 0, 0, "");
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(FrmImpriEntInv.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			lRes = false;
		}
		return lRes;
	}

	/**
	 * Builds pcWTITU and the piWLIN widths for the 60-column Bluetooth layout. Slots come in
	 * pairs, the even one a width and the next 1 when a space follows: 0 code, 2 description, 4
	 * count, 6 grouping, 8 remainder, 10 tariff, 12 amount, 14 units. Slots 0 and 1 are cleared
	 * first; other slots change only when their column is on. The print tasks call it before their
	 * first line.
	 */
	private void CargaCABEBT() {
		this.pcWTITU = "";
		this.piWLIN[0] = 0;
		this.piWLIN[1] = 0;

		String cVar; // Título de la columna en curso

		// The code column needs both the Camp flag and character 11 of the agent IMP string set to
		// 1; its width is piUSUCod, plus 4 when presentations are printed, which fits the slash
		// and three digits the body adds. Example: width 6 becomes 10, enough for ABC123/007.
		if ((pcICod.trim().equals("1"))
				&& (oAgente.getIMP().substring(11, 12).trim().equals("1"))) {
			this.piWLIN[0] = this.piUSUCod; // Longitud de cada una de las
			// columnas
			if (plUSUImpPress) {
				this.piWLIN[0] = this.piUSUCod + 4;
			}
		}
		if (this.piWLIN[0] != 0) {
			this.pcWTITU = "CODIGO";
			// CODIGO is padded when the column is wider than six characters and cut otherwise,
			// e.g. width 4 gives CODI.
			if (piWLIN[0] > 6) {
				this.pcWTITU = MdShared.RPAD(this.pcWTITU, this.piWLIN[0]);
			} else {
				this.pcWTITU = this.pcWTITU.substring(0, this.piWLIN[0]);
			}
			this.piWLIN[1] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIDes.trim().equals("1")) {
			this.piWLIN[2] = 25;

			cVar = "DESCRIPCION";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[2]);
			this.piWLIN[3] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIExi.trim().equals("1")) {
			this.piWLIN[4] = 7;
			cVar = "CANTIDAD";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[4]);
			this.piWLIN[5] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIAgr.trim().equals("1")) {
			this.piWLIN[6] = 4;
			cVar = "AGRU";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[6]);
			this.piWLIN[7] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIRes.trim().equals("1")) {
			this.piWLIN[8] = 6;
			cVar = "RESTO ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[8]);
			this.piWLIN[9] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcITar.trim().equals("1")) {
			this.piWLIN[10] = 6;
			cVar = "TARIFA";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[10]);
			this.piWLIN[11] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIImp.trim().equals("1")) {
			this.piWLIN[12] = 7;
			cVar = "IMPORTE ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[12]);
			this.piWLIN[13] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (this.pcIUnd.trim().equals("1")) {
			this.piWLIN[14] = 3;
			cVar = "UND";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[14]);
			this.piWLIN[15] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}

		// With every column on and a 10-wide code the title runs 11+26+8+5+7+7+8+4 = 76
		// characters, so it is cut to 60 and the last columns drop out, just as the detail lines
		// are cut to 60.
		if (this.pcWTITU.length() > 60) {
			this.pcWTITU = this.pcWTITU.substring(0, 60);
		} else {
			this.pcWTITU = MdShared.RPAD(this.pcWTITU, 60);
		}

	}

	/**
	 * Same as CargaCABEBT for the 48-column printers, except that the description is 20 wide and
	 * the title is forced to 48; with every column on and a 10-wide code it reaches 71 characters
	 * before the cut.
	 */
	private void CargaCABEBT2() {
		this.pcWTITU = "";
		this.piWLIN[0] = 0;
		this.piWLIN[1] = 0;
		String cVar; // Título de la columna en curso

		if ((pcICod.trim().equals("1"))
				&& (oAgente.getIMP().substring(11, 12).trim().equals("1"))) {
			this.piWLIN[0] = this.piUSUCod;
			if (plUSUImpPress) {
				this.piWLIN[0] = this.piUSUCod + 4;
			}
		}
		if (this.piWLIN[0] != 0) {
			this.pcWTITU = "CODIGO";
			if (piWLIN[0] > 6) {
				this.pcWTITU = MdShared.RPAD(this.pcWTITU, this.piWLIN[0]);
			} else {
				this.pcWTITU = this.pcWTITU.substring(0, this.piWLIN[0]);
			}
			this.piWLIN[1] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIDes.trim().equals("1")) {
			this.piWLIN[2] = 20;

			cVar = "DESCRIPCION";

			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[2]);
			this.piWLIN[3] = 1;

			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIExi.trim().equals("1")) {
			this.piWLIN[4] = 7;
			cVar = "CANTIDAD";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[4]);
			this.piWLIN[5] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIAgr.trim().equals("1")) {
			this.piWLIN[6] = 4;
			cVar = "AGRU";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[6]);
			this.piWLIN[7] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIRes.trim().equals("1")) {
			this.piWLIN[8] = 6;
			cVar = "RESTO ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[8]);
			this.piWLIN[9] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcITar.trim().equals("1")) {
			this.piWLIN[10] = 6;
			cVar = "TARIFA";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[10]);
			this.piWLIN[11] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (pcIImp.trim().equals("1")) {
			this.piWLIN[12] = 7;
			cVar = "IMPORTE ";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[12]);
			this.piWLIN[13] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}
		if (this.pcIUnd.trim().equals("1")) {
			this.piWLIN[14] = 3;
			cVar = "UND";
			this.pcWTITU = this.pcWTITU
					+ MdShared.RPAD(cVar, this.piWLIN[14]);
			this.piWLIN[15] = 1;
			this.pcWTITU = this.pcWTITU + " ";
		}

		if (this.pcWTITU.length() > 48) {
			this.pcWTITU = this.pcWTITU.substring(0, 48);
		} else {
			this.pcWTITU = MdShared.RPAD(this.pcWTITU, 48);
		}
	}

    /*
     * Routines that load the rows and totals of the inventory entry report.
     */
    /**
     * Loads the report lines into the print table: one row per inventory article, followed by its
     * lot rows when lot printing is on. It also starts the Excel list and pdTOTAL afresh, feeds
     * them and adds to pdTOTLI.
     */
    private boolean CargaCUERPO1 () {
        // The presentation is shown as three digits, so article ABC with presentation 7 is stored
        // as ABC/007.
        final String fmtrando = "%03d";
        float             dDivi, dCan, dUnd, dTari, dImp;
        float             dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        float             dMulti, dUndCom, dUndLog, dUndAlm;
        float             dAgru, dResto;
        String            cCod, cDes, cRes, cCan, cUnd, cAgru, cTar, cImp, cNeg, cResto, cHayTRZ;
        int               iNum, iPress;
        String            cTipoArt, cQuery;
        Cursor            rdr;
        boolean           lRes = true, lNeg;
        String            cOrden = "ORDER BY A.fcArtCodigo, A.fiArtPrese";

        iNum = 0;
        pdTOTAL = 0; arrTmp.clear();
        // Ordering: 2 sorts by short name when the agent's NomArt is 1 and by description
        // otherwise, 3 by family and subfamily, 4 by fiInv_Ind, anything else by code and
        // presentation.
        if ( pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1"))
                cOrden = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            else
                cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
        }
        else if ( pcOrd.trim().equals("3"))
            cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.trim().equals("4"))
            cOrden = "ORDER BY fiInv_Ind";
        // Column read as the short name; set back to 1 after each row.
        int colRes = 1;

        try {
            // The inner join keeps only inventory rows whose code and presentation exist in
            // Articulos; the left join adds the ARTIMG row flagged as default as column 24, Img.
            // Columns are read by position: 0 description, 1 short name, 3 article type, 4 and 5
            // code and presentation, 6 units, 7 count, 8 multiplier, 10 to 12 unit sizes, 18 to 23
            // tariffs.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt," +
                    " B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, " +
                    "A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, " +
                    "A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img" +
                    " FROM (Articulos as A "
                    + "INNER JOIN Inventa as B "
                    + "On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) "
                    + "LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    + cOrden;
            rdr = db.rawQuery(cQuery, null);
            if  ( rdr.moveToFirst() ) {
                do {
                    lNeg      = false;
                    dTari     = 0;
                    cNeg      = "0";
                    cCod      = rdr.getString( 4 ) ;
                    iPress    =  rdr.getInt( 5  );
                    cDes      = rdr.getString( 0 ) ;
                    cRes      = rdr.getString(colRes) ;
                    dMulti    = rdr.getFloat( 8  );
                    dUndCom   = rdr.getFloat( 10  );
                    dUndLog   = rdr.getFloat( 11  );
                    dUndAlm   = rdr.getFloat( 12 );
                    cTipoArt  = rdr.getString(3) ;
                    dTar1     = rdr.getFloat( 18 );
                    dTar2     = rdr.getFloat( 19 );
                    dTar3     = rdr.getFloat( 20 );
                    dTar4     = rdr.getFloat( 21 );
                    dTar5     = rdr.getFloat( 22 );
                    dTar6     = rdr.getFloat( 23 );
                    // Cantidad
                    dCan      = rdr.getFloat( 7  );
                    // Unidades
                    dUnd      = rdr.getFloat( 6  );
                    // Multiplicador 1 si es 0 o tipo 2
                    if ( dMulti == 0 || cTipoArt.trim().equals( "2") )
                        dMulti = 1;
                    // A multiplier of 0, or any type 2 article, counts as 1. Grouping, remainder
                    // and divisor start at 0 for each row, so type 2 articles and any pcAgru
                    // outside the four levels show no grouping.
                    dResto   = 0;
                    dAgru    = 0;
                    dDivi    = 0;
                    cHayTRZ  = "0";
                    // Obtener el n_agrupaciones y el resto
                    if ( ! cTipoArt.trim().equals( "2" ) ) {

                        // The divisor grows with the level: Consumo uses the multiplier, Comercial
                        // also the commercial unit, Logistica the logistic unit too, Almacenaje
                        // the storage unit as well. Example: Comercial with multiplier 1 and 12
                        // per commercial unit gives 12.
                        if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                        if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                        if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                        if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        // Groups and remainder are worked on the absolute count and the sign put
                        // back afterwards. Example: count -30 with divisor 12 gives 2 groups
                        // (Trunca drops the .5 of 2.5) and 6 left, stored as -2 and -6 with cNeg
                        // set to 1.
                        if ( dDivi != 0 ) {
                            if ( dCan < 0 ) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            dAgru  = Trunca( 0, dCan / dDivi);
                            dResto = dCan % dDivi;
                            if ( lNeg ) {
                                dCan  = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }
                    // Only one tariff applies; any other pcVal keeps dTari at 0 and the line
                    // amount at 0.
                    if ( pcVal.trim().equals( "Tarifa-1" )) dTari = dTar1;
                    if ( pcVal.trim().equals( "Tarifa-2" )) dTari = dTar2;
                    if ( pcVal.trim().equals( "Tarifa-3" )) dTari = dTar3;
                    if ( pcVal.trim().equals( "Tarifa-4" )) dTari = dTar4;
                    if ( pcVal.trim().equals( "Tarifa-5" )) dTari = dTar5;
                    if ( pcVal.trim().equals( "Tarifa-6" )) dTari = dTar6;
                    // The amount is rounded to 2 decimals before it is added, so pdTOTAL matches
                    // the sum of printed amounts: 2.5 at 1.333 gives 3.3325, kept as 3.33.
                    dImp = MdShared.Redondea( dCan * dTari, 2);
                    pdTOTAL += dImp;
                    pdTOTLI += 1;
                    // cHayTRZ marks articles that have lot data; it is looked up only when lots
                    // were asked for and the General setting allows them.
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {
                        if ( gestorINVENTATRZ.HayTRZ (cCod, iPress) )
                            cHayTRZ = "1";
                    }
                    // Formatear
                    cCan = MdShared.fFormataVer( dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer( dUnd, 0);
                    cAgru = MdShared.fFormataVer( dAgru, 0);
                    // A count smaller than one group shows remainder 0 rather than the count: 5
                    // units with divisor 12 give 0 groups and 0 left.
                    if ( dAgru == 0 ) dResto = 0;
                    cResto = MdShared.fFormataVer( dResto, piDeciCan);
                    cTar = MdShared.fFormataVer( dTari, piDeciPre);
                    cImp = MdShared.fFormataVer( dImp, 2);
                    // When the agent's NomArt is 1 the short name replaces the description, unless
                    // it is blank.
                    if ( oAgente.getNomArt().trim().equals( "1") && ! cRes.trim().equals(""))
                        cDes = cRes;
                    if ( lNeg ) cNeg = "1";
                    iNum++;
                    // Article row of type L numbered from the running iNum shared with lot rows.
                    // The print tasks read it back as code from fcImpT1, description fcImpT2,
                    // count fcImpT4, units fcImpT5, groups fcImpT6, remainder fcImpT7, tariff
                    // fcImpT8, amount text fcImpT9 and the numeric amount from fdImpo.
                    gestorIMP. GrabaTmp("L",iNum,"", "",
                            cCod + "/" + String.format(Locale.getDefault(), fmtrando, iPress), cDes,cRes,
                            cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos,
                            cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                    // Datos para exportar a Excel
                    if (plExcell) {
                        // Excel rows are built only for Excel runs, with the EAN looked up per
                        // article; writeExcel later takes its columns from these fields.
                        String coda = cCod + "/" + String.format(Locale.getDefault(), fmtrando, iPress);
                        oTmpImp = new TmpImp(0, "L", iNum,"", "",coda, cDes, cRes,
                                cCan, cUnd, cAgru, cResto, cTar, cImp, dImp,BuscarEAN (cCod,iPress));
                        arrTmp.add(oTmpImp);
                    }
                    // Buscar TRZ
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {
                        // Lot rows take the next numbers after their article, so sorting by line
                        // number keeps them underneath it: an article at 5 with two lots gives 6
                        // and 7, and the next article 8. The code is bound as a parameter; the
                        // presentation is an int joined into the text.
                        cQuery = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?" +
                                " AND InvTRZ.fiTrzPress = " + iPress;
                        Cursor rdr2 = db.rawQuery(cQuery, new String[]{ cCod });
                        if  ( rdr2.moveToFirst() ) {
                            do {
                                iNum++;
                                // Each lot's count is split with the article's divisor, the same
                                // way as the article line.
                                dAgru = 0 ; dResto = 0; dDivi = 0;
                                dCan = rdr2.getFloat( 6  );
                                dUnd = rdr2.getFloat( 4  );
                                lNeg = false;
                                // Obtener el n_agrupaciones y el resto
                                if ( ! cTipoArt.trim().equals( "2" ) ) {

                                    if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                                    if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                                    if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                                    if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;

                                    if ( dDivi != 0 ) {
                                        if ( dCan < 0 ) {
                                            lNeg = true;
                                            dCan = 0 - dCan;
                                        }
                                        dAgru  = Trunca( 0, dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if ( lNeg ) {
                                            dCan  = 0 - dCan;
                                            dAgru = 0 - dAgru;
                                            dResto = 0 - dResto;
                                        }
                                    }
                                }
                                // Formatear
                                cCan = MdShared.fFormataVer( dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer( dUnd, 0);
                                cAgru = MdShared.fFormataVer( dAgru, 0);
                                if ( dAgru == 0 ) dResto = 0;
                                cResto = MdShared.fFormataVer( dResto, piDeciCan);
                                // Datos trz
                                String cLote   = rdr2.getString(7);
                                String cFecCad = rdr2.getString(8);
                                String cFecCon = rdr2.getString(9);
                                String cFecEnv = rdr2.getString(10);
                                String cFecFab = rdr2.getString(11);
                                // Lot rows carry a 0 amount: the printers add up fdImpo, and the
                                // article row already holds the amount of the whole quantity.
                                gestorIMP. GrabaTmp("L",iNum,"TZ",cLote,cFecCad,
                                        cFecCon,"", cCan, cUnd, cAgru, cResto,
                                        cFecEnv, cFecFab, "", pcCampos, cTipoArt,
                                        cNeg, 0, (int) dAgru, piDeciCan, pcAgru);
                                if (plExcell){
                                    // In the Excel list a lot row carries the lot as its text and
                                    // its dates in the other fields, so writeExcel shows the Env
                                    // and Fab dates in the Valor and Importe columns.
                                    oTmpImp = new TmpImp(0,"L",iNum,"TZ", cLote, cFecCad, cFecCon, "",
                                            cCan,cUnd, cAgru, cResto, cFecEnv, cFecFab,  0,"");
                                    arrTmp.add(oTmpImp);
                                }
                            } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                    }
                    colRes = 1;
                } while (rdr.moveToNext());
            }
            // With no rows at all the notice is given on Hilo's thread, so AvisoSale only stores
            // it in pcERROR_MENS and Hilo's onPostExecute shows it instead of printing. The method
            // still returns true.
            rdr.close();
            if ( iNum == 0 )
                AvisoSale( "Listado entrada inventario","No existen datos en las acotaciones","");

        } catch (final Exception e) {
            // A failure is shown as a toast on the UI thread and reported as false, which
            // CargaDatos turns into the body error.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText( FrmImpriEntInv.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            lRes = false;
        }
        return lRes;
    }

    /**
     * Writes the same rows as CargaCUERPO1, each article line followed by its lot lines, for the
     * 48-column printers. It resets pdTOTAL and adds to pdTOTLI but neither clears nor fills
     * arrTmp, so it gives the Excel export no data rows.
     */
    private boolean CargaCUERPO2 () {
        float           dDivi, dCan, dUnd, dTari, dImp;
        float           dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        float           dMulti, dUndCom, dUndLog, dUndAlm;
        float           dAgru, dResto;
        String          cCod, cDes, cRes, cCan, cUnd, cAgru, cTar, cImp, cNeg;
        String          cQuery, cResto, cHayTRZ;
        int             iNum, iPress;
        String          cTipoArt;
        Cursor          rdr;
        boolean         lRes = true, lNeg;
        String          cOrden = "ORDER BY A.fcArtCodigo, A.fiArtPrese";

        iNum = 0;
        pdTOTAL = 0;
        if ( pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1"))
                cOrden = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            else
                cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
        }
        else if ( pcOrd.trim().equals("3"))
            cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.trim().equals("4"))
            cOrden = "ORDER BY fiInv_Ind";


        try {
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt," +
                    " B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, " +
                    "A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, " +
                    "A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img" +
                    " FROM (Articulos as A "
                    + "INNER JOIN Inventa as B "
                    + "On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) "
                    + "LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    + cOrden;
            rdr = db.rawQuery(cQuery, null);
            int colRes = 1;
            if  ( rdr.moveToFirst() ) {
                do {
                    lNeg      = false;
                    dTari     = 0;
                    cNeg      = "0";
                    cCod      = rdr.getString( 4 ) ;
                    iPress    =  rdr.getInt( 5  );
                    cDes      = rdr.getString( 0 ) ;
                    cRes      = rdr.getString(colRes) ;
                    dMulti    = rdr.getFloat( 8  );
                    dUndCom   = rdr.getFloat( 10  );
                    dUndLog   = rdr.getFloat( 11  );
                    dUndAlm   = rdr.getFloat( 12 );
                    cTipoArt  = rdr.getString(3) ;
                    dTar1     = rdr.getFloat( 18 );
                    dTar2     = rdr.getFloat( 19 );
                    dTar3     = rdr.getFloat( 20 );
                    dTar4     = rdr.getFloat( 21 );
                    dTar5     = rdr.getFloat( 22 );
                    dTar6     = rdr.getFloat( 23 );
                    // Cantidad
                    dCan      = rdr.getFloat( 7  );
                    // Unidades
                    dUnd      = rdr.getFloat( 6  );
                    // Multiplicador 1 si es 0 o tipo 2
                    if ( dMulti == 0 || cTipoArt.trim().equals( "2") )
                        dMulti = 1;
                    dResto   = 0;
                    dAgru    = 0;
                    dDivi    = 0;
                    cHayTRZ  = "0";
                    // Obtener el n_agrupaciones y el resto
                    if ( ! cTipoArt.trim().equals( "2" ) ) {

                        if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                        if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                        if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                        if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        // Same split as in CargaCUERPO1: count 25 with divisor 10 gives 2 groups
                        // and 5 left.
                        if ( dDivi != 0 ) {
                            if ( dCan < 0 ) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            dAgru  = Trunca( 0, dCan / dDivi);
                            dResto = dCan % dDivi;
                            if ( lNeg ) {
                                dCan  = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }
                    if ( pcVal.trim().equals( "Tarifa-1" )) dTari = dTar1;
                    if ( pcVal.trim().equals( "Tarifa-2" )) dTari = dTar2;
                    if ( pcVal.trim().equals( "Tarifa-3" )) dTari = dTar3;
                    if ( pcVal.trim().equals( "Tarifa-4" )) dTari = dTar4;
                    if ( pcVal.trim().equals( "Tarifa-5" )) dTari = dTar5;
                    if ( pcVal.trim().equals( "Tarifa-6" )) dTari = dTar6;
                    dImp = MdShared.Redondea( dCan * dTari, 2);
                    pdTOTAL += dImp;
                    pdTOTLI += 1;
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {
                        if ( gestorINVENTATRZ.HayTRZ (cCod, iPress) )
                            cHayTRZ = "1";
                    }
                    // Formatear
                    cCan = MdShared.fFormataVer( dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer( dUnd, 0);
                    cAgru = MdShared.fFormataVer( dAgru, 0);
                    if ( dAgru == 0 ) dResto = 0;
                    cResto = MdShared.fFormataVer( dResto, piDeciCan);
                    cTar = MdShared.fFormataVer( dTari, piDeciPre);
                    cImp = MdShared.fFormataVer( dImp, 2);
                    if ( oAgente.getNomArt().trim().equals( "1") && ! cRes.trim().equals(""))
                        cDes = cRes;
                    if ( lNeg ) cNeg = "1";
                    iNum++;
                    gestorIMP. GrabaTmp("L",iNum,"", "",
                            cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes,cRes,
                            cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos,
                            cTipoArt, cNeg,dImp, (int) dAgru, piDeciCan, pcAgru);

                    // Buscar TRZ
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {

                        cQuery = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?" +
                                " AND InvTRZ.fiTrzPress = " + iPress;
                        // Lot rows follow their article in line number, as in CargaCUERPO1, and
                        // carry a 0 amount.
                        Cursor rdr2 = db.rawQuery(cQuery, new String[]{ cCod });
                        if  ( rdr2.moveToFirst() ) {
                            do {
                                iNum++;
                                dAgru = 0 ; dResto = 0; dDivi = 0;
                                dCan = rdr2.getFloat( 6  );
                                dUnd = rdr2.getFloat( 4  );
                                lNeg = false;
                                // Obtener el n_agrupaciones y el resto
                                if ( ! cTipoArt.trim().equals( "2" ) ) {

                                    if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                                    if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                                    if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                                    if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;

                                    if ( dDivi != 0 ) {
                                        if ( dCan < 0 ) {
                                            lNeg = true;
                                            dCan = 0 - dCan;
                                        }
                                        dAgru  = Trunca( 0, dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if ( lNeg ) {
                                            dCan  = 0 - dCan;
                                            dAgru = 0 - dAgru;
                                            dResto = 0 - dResto;
                                        }
                                    }
                                }
                                // Formatear
                                cCan = MdShared.fFormataVer( dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer( dUnd, 0);
                                cAgru = MdShared.fFormataVer( dAgru, 0);
                                if ( dAgru == 0 ) dResto = 0;
                                cResto = MdShared.fFormataVer( dResto, piDeciCan);
                                // Datos trz
                                String cLote   = rdr2.getString(7);
                                String cFecCad = rdr2.getString(8);
                                String cFecCon = rdr2.getString(9);
                                String cFecEnv = rdr2.getString(10);
                                String cFecFab = rdr2.getString(11);
                                // Lot rows carry a 0 amount: the printers add up fdImpo, and the
                                // article row already holds the amount of the whole quantity.
                                gestorIMP. GrabaTmp("L",iNum,"TZ",cLote,cFecCad,
                                        cFecCon,"", cCan, cUnd, cAgru, cResto,
                                        cFecEnv, cFecFab, "", pcCampos, cTipoArt,
                                        cNeg, 0, (int) dAgru, piDeciCan, pcAgru);
                            } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                    }
                    colRes = 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // As in CargaCUERPO1, an empty result only leaves a message for Hilo and the method
            // still returns true.
            if ( iNum == 0 )
                AvisoSale( "Listado entrada inventario","No existen datos en las acotaciones","");

        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText( FrmImpriEntInv.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            lRes = false;
        }
        return lRes;
    }

    /**
     * Writes the footer as T row 1, only when the amount column is on, e.g. TOTAL ENTRADA
     * INVENTARIO: followed by 19.75 for lines of 12.50 and 7.25. CreandoPDF prints this row; the
     * Bluetooth tasks sum fdImpo themselves. Exceptions just return false.
     */
    private  boolean CargaPIE1() {
        String    cDato;
        boolean   lRes = true;

        try {
            if ( pcIImp.trim().equals("1")) {
                cDato = "TOTAL ENTRADA INVENTARIO: " +
                        MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", cDato,
                        "", "", "", "", "", "", "","","", "", "", "", "",0,0,0,"");
                pdTOTALINVEN = pdTOTAL;
            }
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

	/**
	 * Same T row as CargaPIE1 for the 48-column path, but pdTOTALINVEN is left untouched, so the
	 * Excel total keeps its earlier value.
	 */
	private boolean CargaPIE2() {
		boolean lRes = true;
		String cDato;


		try {

			if (pcIImp.trim().equals("1")) {
				cDato = "TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL, 2);
				gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "",
						"", (float) 0.0, 0, 0, "");
			}
		} catch (Exception e) {
			lRes = false;
		}
		return lRes;
	}

	/**
	 * Reads the agent's fixed-position settings: the code width from VAR positions 37 and 38,
	 * column widths from single LIN digits (the description from two digits at 3 and 4) and yes/no
	 * flags where a character equals 1. StringToInteger turns a non-number into 0. A string too
	 * short makes substring throw; the toast then shows and fields set so far keep their values.
	 */
	private void CargaParamUSU() {

		try{
			// Example: VAR characters 37 and 38 of space and 8 give a code width of 8 after
			// trimming.
			piUSUCod = StringToInteger(oAgente.getVAR().substring(37, 39).trim());

			if (oAgente.getLIN().substring(2, 3).equals("1"))
				plUSUSepCod = true;

			piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
			if (oAgente.getLIN().substring(5, 6).equals("1"));
			piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
			piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
			if (oAgente.getLIN().substring(8, 9).equals("1"))
				plUSUSepTip = true;

			piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
			piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
			// Here a 0, not a 1, turns the discount column on.
			if (oAgente.getLIN().substring(11, 12).equals("0")) {
				plUSUDto = true;
			}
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

			// Grouping kind at position 22; values 1 and 3 change the grouping label in
			// CargaParamLIN.
			piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
			if (oAgente.getLIN().substring(23, 24).equals("1"));
		} catch (Exception e) {
			Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Builds an alternative title line from the pcWL pieces, cutting each to widths parsed by
	 * CargaParamUSU and stored in piWLIN by this method's own scheme (0 code, 2 description, 3
	 * grouping, 4 count and so on). CargaCABE1 and CargaCABE2 then store it; the Bluetooth tasks
	 * rebuild title and widths later. A width longer than its piece throws, the toast shows and
	 * pcWTITU stays partly built.
	 */
	private void CargaParamLIN() {

		try {
			pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);

			pcWL[1] = " ";

			pcWL[2] = MdShared.Repite(" ", 50);

			pcWL[11] = "";

			pcWL[3] = "U.L";

			// Grouping label: U.L by default, U.C for kind 3 and U.S for kind 1; licence PJL
			// replaces it with Und.
			if (piUSUTipAgru == 3) {
				pcWL[3] = "U.C";
			}

			if (piUSUTipAgru == 1) {
				pcWL[3] = "U.S";
			}

			pcWL[12] = "";

			pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);

			pcWL[13] = "";

			pcWL[5] = "  ";

			pcWL[6] = " ";

			pcWL[7] = "      " + MdShared.Repite(" ", 50);

			pcWL[14] = "";

			pcWL[8] = "     " + MdShared.Repite(" ", 50);

			pcWL[15] = "";

			pcWL[9] = "       " + MdShared.Repite(" ", 50);

			pcWL[16] = "";

			pcWL[10] = "    " + MdShared.Repite(" ", 50);

			if (pcShLicencia.trim().equals("PJL")) {
				pcWL[3] = "Und";
				pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
				;
			}



			piWLIN[0] = piUSUCod;

			if (plUSUImpPress == true)
				piWLIN[0] = piUSUCod + 4;

			if (plUSUSepCod == true)
				piWLIN[1] = 1;

			piWLIN[2] = piUSUDes;

			piWLIN[3] = piUSUAgru;

			piWLIN[4] = piUSUCan;

			piWLIN[5] = piUSUTip;

			if (plUSUSepTip == true)
				piWLIN[6] = 1;

			piWLIN[7] = piUSUPre;

			piWLIN[8] = piUSUDto;

			piWLIN[9] = piUSUImp;

			piWLIN[10] = piUSULot;



			if (plUSUSepDes == true)
				pcWL[11] = " ";

			if (plUSUSepLog == true)
				pcWL[12] = " ";

			if (plUSUSepCan == true)
				pcWL[13] = " ";

			if (plUSUSepPre == true)
				pcWL[14] = " ";

			if (plUSUSepDto == true)
				pcWL[15] = " ";

			if (plUSUSepImp == true)
				pcWL[16] = " ";


			// The first slice covers code, separator and description together, e.g. 10 + 1 + 20 =
			// 31 characters of ARTICULO and spaces.
			pcWTITU = pcWL[0].substring(0, (piWLIN[0] + piWLIN[1] + piWLIN[2]));

			pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3]);

			// The count slice is the count digits plus the quantity decimals plus 2: with 5 digits
			// and 2 decimals, 5 + 1 + 2 + 1 = 9 characters.
			pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);

			pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);

			pcWTITU += pcWL[6]
					+ pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre())
					+ pcWL[14];

			// The discount part is added only when plUSUDto is set; its slice uses the General
			// discount decimals the same way.
			if (plUSUDto == true)
				pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];

			// The amount slice is the amount digits plus 4: with 6 digits, 10 characters.
			pcWTITU += pcWL[9]
					.substring(0, piWLIN[9] + 1 + 2 + 1);

			pcWTITU += pcWL[16]
					+ pcWL[10].substring(0, piWLIN[10]);
		} catch (Exception e) {
			Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Counts TmpImp rows by type: C, D and F as header, L as body lines, N, P to V and X as
	 * footer, then splits the body into pages in piLinporPag. The counters add to earlier values,
	 * so a second run on the same screen counts both. Any error, such as a zero page room, is
	 * swallowed.
	 */
	private void TestOcupa() {
		String cTip;
		Cursor rdr1;
		int ill=0;

		try {

			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";

			rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cTip = rdr1.getString(0);
					if (cTip.trim().equals("C") || (cTip.trim().equals("D")
							|| (cTip.trim().equals("F")))) {
						piXXCab = piXXCab + 1;
					}

					if (cTip.trim().equals("L")) {
						piXXLin = piXXLin + 1;
					}

					if ((cTip.trim().equals("N") || cTip.trim().equals("P")
							|| cTip.trim().equals("Q") || cTip.trim().equals("R")
							|| cTip.trim().equals("S") || cTip.trim().equals("T")
							|| cTip.trim().equals("U") || cTip.trim().equals("V") || cTip
								.trim().equals("X"))) {
						piXXPie = piXXPie + 1;
					}
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			piXXCorte = 6;
			piXXLibre = 1;

			// Example: 60 paper lines, 3 header, 1 footer and 6 cut leave 50; 40 lines plus 1 free
			// fit, so page 0 gets 41.
			piHuecoP = (piXXPapel - piXXCab - piXXPie - piXXCorte);


			if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
				piLinporPag[0] = piXXLin + piXXLibre;
			} else {
				// Example: 120 lines plus 1 free exceed 50, so full pages hold 60 - 3 - 6 - 3 =
				// 48; 121 / 48 gives pages 0 and 1 of 48 each, and the 25 left, not above 50, go
				// on page 2.
				piHuecoG = piXXPapel - piXXCab - piXXCorte
						- 3;

				int iPagG = (piXXLin + piXXLibre) / piHuecoG;

				// When the body is shorter than a full page but longer than the room beside the
				// footer, the first page takes the footer-limited room and the next the rest.
				if (iPagG < 1) {
					piLinporPag[0] = piHuecoP;
					piLinporPag[1] = piXXLin + piXXLibre
							- piHuecoP;
				} else {
					for (int x = 0; x < iPagG; x++) {
						piLinporPag[x] = piHuecoG;
						ill++;
					}

					int iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;

					if (iUltimaPag > piHuecoP) {
						piLinporPag[ill] = piHuecoP;
						piLinporPag[ill + 1] = iUltimaPag - piHuecoP;
					} else {
						piLinporPag[ill] = iUltimaPag;
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the four table helpers on the shared db; it must follow AbrirBD, and a failure leaves
	 * the later helpers null with only a short toast.
	 */
	private void CargaGestores() {

		try{
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);
			gestorINVENTATRZ = new GestorInventaTRZ(db);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the writable database through GestorBD; returns false, with a toast, if that throws.
	 */
	public boolean AbrirBD(){
		try{

			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}catch(Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Reads the General row; false when it is missing or the read throws.
	 */
	private boolean CargaGenerales() {

		try{
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral!=null) return true; else return false;
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * Loads the agent named in General and takes its lines per page as piXXPapel, which TestOcupa
	 * and ImprimiendoBT use for paging.
	 */
	private boolean CargaAgente() {
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente!=null) {
				piXXPapel = oAgente.getLinImp();
				return true;
			} else  return false;

		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * Reads licence, sender and storage choice from the parametros preferences, defaulting to
	 * empty text and false.
	 */
	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		pcShEmisor = prefe.getString("emisor","");
		plSD = prefe.getBoolean("sdBD", false);
	}

	/**
	 * Releases the printer links, closes the database and finishes. The type-3 port is
	 * disconnected first, then the socket streams are flushed and closed; one failure shows a
	 * toast and skips the remaining printer closes, but the database is still closed.
	 */
	private void Salida() {
		try{
			if (bluetoothPort!=null) bluetoothPort.disconnect();

			if (mmOutputStream!=null) {
				mmOutputStream.flush();
				mmOutputStream.close();
			}

			if (mmInputStream!=null) mmInputStream.close();
			if (mmSocket!=null) mmSocket.close();

		}catch(Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();

		}

		if (db!=null) {
			db.close();
		}
		
		myBDAdapter.close();

		finish();

	}

	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
		// Off the main thread the notice is left in pcERROR_MENS, which onPostExecute shows.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Example: title Listado entrada inventario and message No existen datos en las
			// acotaciones become one line; the third text is dropped.
			pcERROR_MENS = (cTitu + " " + cMensaje).trim();
			return;
		}

		// On the UI thread: a non-cancellable dialog whose only button runs Salida. Looper.loop
		// then runs a nested message loop, so the caller stays here until a RuntimeException
		// escapes that loop and is swallowed.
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

		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				Salida();
			}
		});

		customDialog.show();

		try {
			Looper.loop();
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Parses after trimming and turning commas into points, so only whole numbers parse: 12 gives
	 * 12, while 3,5 becomes 3.5 and, like any non-number, gives 0.
	 */
	private int StringToInteger(String cValor) {

		try {
			int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * Formats a value for the Bluetooth totals with a comma before the decimals. The fraction goes
	 * through %.5f and the digits after the leading 0 and separator are kept up to iDigDecimal:
	 * 0.25 gives 0.25000 and then 25 for two decimals. A negative value is formatted as positive
	 * with a trailing minus after the decimals.
	 */
	private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {

		String cEntero, cDecimal, cResul;boolean lNeg=false;; 
		int iEntero;

		if (dValor< 0) {
			lNeg=true;
			dValor=0-dValor;
		}

		iEntero = dValor.intValue();
		cEntero = MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7).substring(0, iDigEntero).trim();
		cEntero = MdShared.LPAD(cEntero, iDigEntero);
		dValor = (dValor - iEntero);
		
		cDecimal = String.format(Locale.getDefault(), "%.5f", dValor);
		cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
		
		if (lNeg) cDecimal = cDecimal.trim() + "-";
		
		if (iDigDecimal == 0) {
			cResul = cEntero;
		} else {
			cResul = cEntero + "," + cDecimal;
		}
		
		return cResul;
	}

	/**
	 * Shows a modal ERROR alert with one Aceptar button; called from a background thread, as
	 * CreandoPDF does, it reposts itself to the UI thread and returns at once.
	 */
	public void Aviso(final String cMensaje) {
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
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Cuts toward zero at the given number of decimals: Trunca(2, 3.789) multiplies by 100, keeps
	 * 378 and gives 3.78, and Trunca(0, -2.5) gives -2.
	 */
	public float Trunca(int numeroDecimales, float numero) {

		float truncado;
		int entero, iMulti=0, iPor=1, iDec=numeroDecimales;

		if (iDec == 0) {
			truncado = (int) numero;
		} else {

			while (iMulti<iDec) {
				iPor*=10;
				iMulti++;
			}

			entero = (int) (numero * iPor);
			truncado = (float) entero / iPor;

		}

		return truncado;
	}

	/**
	 * Current time as HH:mm:ss, printed next to the date in the report headers.
	 */
	public static String getHoraActual() {
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return formateador.format(ahora);
	}

	/**
	 * Current date as dd/MM/yyyy, used in the printed headers, the PDF title block and the
	 * CargaCABE rows.
	 */
	public static String getFechaActual() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String cFecha = sdf.format(new Date());
		return cFecha;
	}



	/**
	 * Shows the shared dialog with either Yes and No or a single Accept button. Yes runs Salida;
	 * Accept runs it only when lSalida is set; No sends a message to a handler whose callback
	 * throws. With lParada set the method then runs a nested Looper.loop, so the caller waits
	 * until that exception ends the loop.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {

		if (lYesNo) {
			// The handler exists only in yes/no mode, the only mode that shows the No button which
			// uses it.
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

		}else {
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);
		}

		
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		

		btNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();

			}
		});

		btSi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				Salida();

			}
		});


		btAceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				if (lSalida) Salida();

			}
		});

		customDialog.show();

		if (lParada) {
			try {
				Looper.loop();
			} catch (RuntimeException e) {
			}
		}

	}

	/**
	 * Builds an .xls workbook with one sheet: a header row, one row per arrTmp entry and a total
	 * row, then overwrites data.xls and shows the e-mail panel. It runs on the UI thread from
	 * Hilo's onPostExecute, which is why it may touch lyEmail. Exceptions go to the caller, which
	 * only prints them.
	 */
	private void writeExcel() throws Exception {
        HSSFWorkbook workbook;
        HSSFSheet sheet ;
        HSSFRow dataRow;
		HSSFCell cell;
        // Create a new workbook
        workbook = new HSSFWorkbook();
        // Create a new sheet
        sheet = workbook.createSheet();
		workbook.setSheetName(0, "Inventario");

		// Nine headers; the grouping column is titled with pcAgru, and a blank title leaves that
		// header cell empty.
		String[] Cabeceras = {" Articulo/Presentacion", " Descripci\u00f3n",
				" Contado", pcAgru, " Resto", " Valor", " Importe",
				" Unid.", " EAN" };
		HSSFRow headerRow = sheet.createRow(0);
		for (int i = 0; i<Cabeceras.length;i++ ) {
			String header = Cabeceras[i];
			if(header == null || header.trim().equals("")) {
				continue;
			} else {
				//Excel "Datos" empieza en fila=1 y columna=0
				cell = headerRow.createCell(i);
				cell.setCellValue(header);
			}
		}
		//Datos
		for (int i = 0; i<arrTmp.size();i++ ) {
			dataRow = sheet.createRow(i+1);
			oTmpImp = arrTmp.get(i);
			String
					cCodArt = oTmpImp.getT1(),
					cDescri = oTmpImp.getT2(),
					cContado = oTmpImp.getT4(),
					cAgrupacion = oTmpImp.getT6(),
					cResto = oTmpImp.getT7(),
					cValor = oTmpImp.getT8(),
					cImporte = oTmpImp.getT9(),
					cUnidad = oTmpImp.getT5(),
					cEAN = oTmpImp.getcEAN();
			// Lot rows show LOTE : in the code column and the lot number as description.
			if (oTmpImp.getCond().trim().equals("TZ")) {
				cCodArt = "LOTE :";
				cDescri = oTmpImp.getTx().trim();
			}
			dataRow.createCell(0).setCellValue(cCodArt);
			dataRow.createCell(1).setCellValue(cDescri);
			dataRow.createCell(2).setCellValue(cContado);
			dataRow.createCell(3).setCellValue(cAgrupacion);
			dataRow.createCell(4).setCellValue(cResto);
			dataRow.createCell(5).setCellValue(cValor);
			dataRow.createCell(6).setCellValue(cImporte);
			dataRow.createCell(7).setCellValue(cUnidad);
			dataRow.createCell(8).setCellValue(cEAN);
		}
		// The total row sits right after the data; its value is pdTOTALINVEN, which only CargaPIE1
		// sets, written as a number rather than text.
		dataRow = sheet.createRow(arrTmp.size() + 1) ;
		dataRow.createCell(0).setCellValue("TOTAL Entrada Inventario");
		dataRow.createCell(1).setCellValue(pdTOTALINVEN);
        // Create file system using specific name
        FileOutputStream  file = new FileOutputStream(mypath);
        // Write the workbook in file system
        workbook.write(file);
        file.close();
		lyEmail.setVisibility(View.VISIBLE);
	}
	/**
	 * Appends every L row of TmpImp, in line order, to arrTmp without clearing it, mapping result
	 * columns by position into TmpImp with an empty EAN.
	 */
	private void LeerExcell(){
		String
				cQuery = "SELECT * FROM TmpImp WHERE "
				+ "TmpImp.fcImpTip = 'L' "
				+ "ORDER BY fcImpTip, fiImpLin";
		Cursor c = db.rawQuery(cQuery, null);
		if(c.moveToFirst()) {
			do {
				oTmpImp = new TmpImp(c.getInt(0),
						c.getString(1), c.getInt(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6),
						c.getString(7), c.getString(8), c.getString(9),
						c.getString(10), c.getString(11), c.getString(12),
						c.getString(13), c.getFloat(14),"");
				arrTmp.add(oTmpImp);
			} while(c.moveToNext());
		}
		c.close();
}
	/**
	 * Returns the barcode text in column 1 of the first CODBARR row of type U for the article and
	 * presentation, or an empty string when there is none or the query fails. The code is padded
	 * to 15 positions with MdShared.LPAD before matching.
	 */
	private String BuscarEAN(String cCod,int iPres) {
		String cCodBAr = ""
				,cQuery
				,cCodigo;
		try {
			cCodigo = MdShared.LPAD(cCod,15);
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrArt  = ?"
                    + " AND fiBarrPrese = "+iPres+" AND fcBarrTip = 'U'";
            Cursor rdr = db.rawQuery(cQuery,new String[] { cCodigo });
            if(rdr.moveToFirst()) {
                cCodBAr = rdr.getString(1);
            }
            rdr.close() ;
        } catch (Exception e) {
            Toast.makeText(this
                    ,"Error BuscarEAN "
                    ,Toast.LENGTH_LONG).show();
        }
        return cCodBAr ;
    }

	/**
	 * Opens a mail chooser addressed to the single receiver typed in, with subject, body and
	 * data.xls attached through the FileProvider; the read-permission flag lets the chosen app
	 * open the attachment. With no mail app a toast says so.
	 */
	protected void SendEmail() {
        String[] recipients = { etReceptor.getText().toString() };
        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());
		File f = new File(pcNomExcel);
		Uri contentUri = FileProvider.getUriForFile(this,
				"welrozo.app.provider", f);
		email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email
                    ,"Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this
                    ,"No hay ningun gestor email instalado."
                    ,Toast.LENGTH_LONG).show();
        }
    }
	/**
	 * Prints on type-1 printers named K419_6688 as newline-ended lines, most of them a 5-space
	 * margin plus 60 characters. It uses its own database connection, builds the title with
	 * CargaCABEBT, prints the header once, one line per TmpImp row and a total when the amounts
	 * add up to non-zero. onPostExecute asks the user to confirm the printout or shows the error.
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

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {
				// A message left by Hilo or an earlier step stops the task before anything is
				// written.
				if (!pcERROR_MENS .trim().equals("")) {
					return null;
				}

				Retardo(piRetardoBT);
				int iLin = 0;
				float
						dSumSig = 0;
				String
						c1 = "", c2 = ""
						, c3 = "", c4 = ""
						, c5 = "", c6 = ""
						, c7 = "", c8 = ""
						,cLinea,cLinea1,cBlanco
						, cQuery ;
				boolean
						lInicio =  true, lFlag = true;
				CargaCABEBT();
				/*
				 * Cabecera por LINEA
				 */
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx"
						+", fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6"
						+", fcImpT7, fcImpT8, fcImpT9, fdImpo"
						+" FROM TmpImp WHERE TmpImp.fcImpTip = 'L'"
						+ " OR TmpImp.fcImpTip = 'M'"
						+ " OR TmpImp.fcImpTip = 'TZ'"
						+ "ORDER BY fcImpTip, fiImpLin";
				Cursor rdr1 = dbT.rawQuery(cQuery, null);
				if (rdr1.moveToFirst()) {
					do {
						/*
						 * Inicio documento
						 */
						if (lInicio == lFlag){
							// lFlag never changes, so this runs only for the first row and the
							// header prints once; this task has no page breaks.
							lInicio = false;
							cBlanco = MdShared.Repite(" ",60);
							mmOutputStream.write((cBlanco +"\n").getBytes());
							mmOutputStream.write((cBlanco +"\n").getBytes());
							c1 = MdShared.Repite(" ", 20)+"=ENTRADA INVENTARIO="
									+ MdShared.Repite(" ", 20);
							c1 = "     "+c1;
							mmOutputStream.write((c1 +"\n").getBytes());
							iLin++;
							c1 = "Fecha :"+ getFechaActual()
									+"  "+getHoraActual();
							c1 = MdShared.LPAD(c1 ,59)+" ";
							c1 = "     "+c1;
							mmOutputStream.write((c1 +"\n").getBytes());
							cBlanco=MdShared.Repite("-",60);
							cBlanco = "     "+cBlanco;
							mmOutputStream.write((cBlanco +"\n").getBytes());
							iLin++;
							c1 = pcWTITU ;
							c1 = "     "+c1;
							mmOutputStream.write((c1 +"\n").getBytes());
							
							cBlanco=MdShared.Repite("-",60);
							mmOutputStream.write((cBlanco +"\n").getBytes());
							iLin++;
							
							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}
						}
						c1 = "" ; c2 = "" ; c3 = "" ;c4 = ""
								;c5 = "" ;
							;c6 = "" ;c7 = "" ;c8 = ""
								;
						// A lot row leaves the code column blank and puts LOTE plus any non-blank
						// Cad, Con, Env and Fab parts into the description column, cut to its
						// width: 30 characters in a 25-wide column lose the last 5.
						if (rdr1.getString(2).trim().equals("TZ")) {
							if (piWLIN[0] != 0) {
								c1 = MdShared.Repite(" " , piWLIN[0]);
							}
							if (piWLIN[1] != 0) {
								c1 = c1+" ";
							}
							c2 = "LOTE:"+rdr1.getString(3).trim();
							if (!rdr1.getString(4).trim().equals("")) {
								c2 = c2+" Cad:"+rdr1.getString(4).trim();
							}
							if (!rdr1.getString(5).trim().equals("")) {
								c2 = c2+" Con:"+rdr1.getString(5).trim();
							}
							if (!rdr1.getString(10).trim().equals("")) {
								c2 = c2+" Env:"+rdr1.getString(10).trim();
							}
							if (!rdr1.getString(11).trim().equals("")) {
								c2 = c2+" Fab:"+rdr1.getString(11).trim();
							}
							if (c2.length() > piWLIN[2]) {
								c2 = c2.substring(0,piWLIN[2]);
							} else {
								c2 =MdShared.RPAD(c2,piWLIN[2]);
							}
							if (piWLIN[3]!=0) {
								c2 = c2+" ";
							}
						} else {
							// Article row: text columns are padded on the right and numeric ones
							// on the left so figures line up under their titles.
							if (piWLIN[0] != 0) {
								c1 = rdr1.getString(4).trim();
								if (c1.length() > piWLIN[0]) {
									c1 = c1.substring(0,piWLIN[0]);
								} else {
									c1 =MdShared.RPAD(c1,piWLIN[0]);
								}
							}
							if (piWLIN[1] != 0) {
								c1 = c1+" ";
							}
							if (pcIDes.trim().equals("1")) {
								c2 = rdr1.getString(5).trim();
								if (c2.length() > piWLIN[2]) {
									c2 = c2.substring(0,piWLIN[2]);
								} else {
									c2 =MdShared.RPAD(c2,piWLIN[2]);
								}
								if (piWLIN[3]!=0) {
									c2 = c2+" ";
								}
							}
						}
						
						if (pcIExi.trim().equals("1")) {
							c3 = rdr1.getString(6).trim();
							if (c3.length() > piWLIN[4]) {
								c3 = c3.substring(0,piWLIN[4]);
							} else {
								c3 = MdShared.LPAD(c3,piWLIN[4]);
							}
							if (piWLIN[5]!=0) {
								c3 = c3+" ";
							}
						}
						if (pcIAgr.trim().equals("1")) {
							c4 = rdr1.getString(8).trim();
							if (c4.length() > piWLIN[6]) {
								c4 = c4.substring(0,piWLIN[6]);
							} else {
								c4 = MdShared.LPAD(c4,piWLIN[6]);
							}
							if (piWLIN[7]!=0) {
								c4 = c4+" ";
							}
						}
						if (pcIRes.trim().equals("1")) {
							c5 = rdr1.getString(9).trim();
							if (c5.length() > piWLIN[8]) {
								c5 = c5.substring(0,piWLIN[8]);
							} else {
								c5 = MdShared.LPAD(c5,piWLIN[8]);
							}
							if (piWLIN[9]!=0) {
								c5 = c5+" ";
							}
						}
						if (pcITar.trim().equals("1")) {
							c6 = rdr1.getString(10).trim();
							if (c6.length() > piWLIN[10]) {
								c6 = c6.substring(0,piWLIN[10]);
							} else {
								c6 =MdShared.LPAD(c6,piWLIN[10]);
							}
							if (piWLIN[11]!=0) {
								c6 = c6+" ";
							}
						}
						if (pcIImp.trim().equals("1")) {
							c7 = rdr1.getString(11).trim();
							if (c7.length() > piWLIN[12]) {
								c7 = c7.substring(0,piWLIN[12]);
							} else {
								c7 =MdShared.LPAD(c7,piWLIN[12]);
							}
							if (piWLIN[13]!=0) {
								c7 = c7+" ";
							}
						}
						if (pcIUnd.trim().equals("1")) {
							c8 = rdr1.getString(7).trim();
							if (c8.length() > piWLIN[14]) {
								c8 = c8.substring(0,piWLIN[14]);
							} else {
								c8 =MdShared.LPAD(c8,piWLIN[14]);
							}
							if (piWLIN[15] !=0) {
								c8 = c8+" ";
							}
						}
						// The eight pieces are joined and forced to exactly 60 characters, so
						// columns past the edge are lost.
						cLinea = c1+c2+c3+c4+c5+c6+c7+c8;
						if (cLinea.length() > 60) {
							cLinea = cLinea.substring(0,60);
						} else {
							cLinea = MdShared.RPAD(cLinea,60);
						}
						cLinea1 = "     "+cLinea;
						mmOutputStream.write((cLinea1 +"\n").getBytes());
						iLin++;
						// The sum uses fdImpo, which lot rows leave at 0, so each amount counts
						// once.
						dSumSig = dSumSig + rdr1.getFloat(12);
						if (piRetardoBTli != 0) {
							Retardo(piRetardoBTli);
						}
					} while (rdr1.moveToNext());
				}
				rdr1.close();
				// With no amounts, or the amount column off, the total line is left out.
				if (dSumSig != 0){
					c1 = " TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig
							,piUSUImp ,2)  ;
					c1 = MdShared.LPAD(c1 ,59)+" ";
					c1 = "     "+c1;
					mmOutputStream.write((c1 +"\n").getBytes());
					iLin++;
				}
				/*
				 * Lineas en blanco finales
				 */
				Retardo(piRetardoBT);
				cBlanco = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((cBlanco +"\n").getBytes());
				cBlanco = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((cBlanco +"\n").getBytes());
				cBlanco = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((cBlanco +"\n").getBytes());
				plEmpieza = true;
				plImprimiendo = true;
			} catch (NullPointerException e) {
				piERROR_CODE  = 7;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE  = 8;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Integer bytes) {
			// Termina la tarea
			String cMensa ;
			String cMensa1="";
			Retardo(piRetardoBT);
			progress.dismiss();
			cMensa = pcERROR_MENS;
			switch (piERROR_CODE ) {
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
			if (!cMensa.trim().equals("")) {
				AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
			}  else {
				DialogoAviso("Impresion"
						,"\u00bfConfirma que ha finalizado la impresion?"
						,"",true, true, true);
			}
		}
	}
	/**
	 * Default type-1 task: writes each line as exactly 60 characters with no newline, and pages
	 * the output. After each body line it checks the page room; past it, the running total is
	 * printed, the paper advanced with pSALTA and the header repeated. At the end pSALTAFINAL uses
	 * the lines left on the page. Its onPostExecute leaves progress to the listener thread, which
	 * dismisses it once plEmpieza is set.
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
		}

		//########################################################################
		//# CLASES INTERNAS                                                      #
		//#                                                                      #
		//########################################################################
		@Override
		protected Integer doInBackground(String... params) {
			int iPag;
			String cQuery;
			String c1,c2,c3,c4,c5,c6,c7,c8;
			Cursor rdr;
			boolean lInicio=true;
			float dSumSig=0;
			int iAncho=60;
			int iLin=0;
			int iXX;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
				if (!pcERROR_MENS.trim().equals("")) return null;

				// Dar un pequeño tiempo de REPOSO
				Retardo(piRetardoBT);
				lInicio=true;

				// R E P O R T A J E

				CargaCABEBT();

				cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+ "ORDER BY fcImpTip, fiImpLin";

				iLin=0;iPag=0;
				rdr=dbT.rawQuery(cQuery,null);
				if (rdr.moveToFirst()) {
					do {
						if (lInicio==true) {
							lInicio=false;
							iPag++;
							// Licences CDM, ETT, CGM and BRR get two blank lines above the header,
							// here and after every page break.
							if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									iLin=iLin+2;
							}
							// First header line: title, agent code in three digits and the emisor
							// preference, padded with MdShared.LPAD to the 60-character width.
							c1= "  =ENTRADA INVENTARIO=  ";
							c1= c1+ MdShared.Repite(" ",9);
							c1=c1+ "Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")";
							c1=c1+ MdShared.Repite(" ",9);
							c1=c1+ "Emisor("+pcShEmisor+")";
							c1=MdShared.LPAD(c1,iAncho);
							mmOutputStream.write(c1.getBytes());
							iLin++;

							c1= "Fecha :"+getFechaActual()+"  "+getHoraActual();
							c1=MdShared.LPAD(c1,iAncho);
							// The date and the column title are each wrapped in underline on and
							// off.
							pSUBRASI();
							mmOutputStream.write(c1.getBytes());
							pSUBRANO();
							iLin++;

							c1=pcWTITU;
							pSUBRASI();
							mmOutputStream.write(c1.getBytes());
							pSUBRANO();
							iLin++;

							if (piRetardoBTli!= 0) Retardo(piRetardoBTli);
						}
						
						// Lineas de detalle

						c1="";c2="";c3="";c4="";c5="";c6="";c7="";c8="";
						
						if (rdr.getString(2).trim().equals("TZ")) {
							if (piWLIN[0] != 0) c1=MdShared.Repite(" ",piWLIN[0]); 
							if (piWLIN[1] != 0) c1=c1+" ";
							
							String cLote="LOTE:"+rdr.getString(3).trim();
							if (!rdr.getString(4).trim().equals("")) cLote=cLote+" Cad:"+rdr.getString(4).trim();
							if (!rdr.getString(5).trim().equals("")) cLote=cLote+" Con:"+rdr.getString(5).trim();
							if (!rdr.getString(10).trim().equals("")) cLote= cLote+" Env:"+rdr.getString(10).trim();
							if (!rdr.getString(11).trim().equals("")) cLote=cLote+" Fab:"+rdr.getString(11).trim();
							
							if (cLote.length() > piWLIN[2]) {
								c2=cLote.substring(0,piWLIN[2]);
							} else {
								c2= MdShared.RPAD(cLote,piWLIN[2]);
							}
							if (piWLIN[3] != 0) c2=c2+" ";
							
						} else {
							
							if (piWLIN[0] != 0) {
								c1=rdr.getString(4).trim();
								if (c1.length() > piWLIN[0]) {
									c1=c1.substring(0,piWLIN[0]);
								} else {
									c1= MdShared.RPAD(c1,piWLIN[0]);
								}
							}
							if (piWLIN[1] != 0) c1=c1+" ";
							if (pcIDes.trim().equals("1")) {
								c2=rdr.getString(5).trim();
								if (c2.length() > piWLIN[2]) {
									c2=c2.substring(0,piWLIN[2]);
								} else {
									c2= MdShared.RPAD(c2,piWLIN[2]);
								}
								if (piWLIN[3] != 0) c2=c2+" ";
							}
						}
						
						if (pcIExi.trim().equals("1")) {
							c3=rdr.getString(6).trim();
							if (c3.length() > piWLIN[4]) {
								c3=c3.substring(0,piWLIN[4]);
							} else {
								c3= MdShared.LPAD(c3,piWLIN[4]);
							}
							if (piWLIN[5] != 0) c3=c3+" ";
						}
						
						if (pcIAgr.trim().equals("1")) {
							c4=rdr.getString(8).trim();
							if (c4.length() > piWLIN[6]) {
								c4=c4.substring(0,piWLIN[6]);
							} else {
								c4= MdShared.LPAD(c4,piWLIN[6]);
							}
							if (piWLIN[7] != 0) c4=c4+" ";
						}
						
						if (pcIRes.trim().equals("1")) {
							c5=rdr.getString(9).trim();
							if (c5.length() > piWLIN[8]) {
								c5=c5.substring(0,piWLIN[8]);
							} else {
								c5= MdShared.LPAD(c5,piWLIN[8]);
							}
							if (piWLIN[9] != 0) c5=c5+" ";
						}
						
						if (pcITar.trim().equals("1")) {
							c6=rdr.getString(10).trim();
							if (c6.length() > piWLIN[10]) {
								c6=c6.substring(0,piWLIN[10]);
							} else {
								c6= MdShared.LPAD(c6,piWLIN[10]);
							}
							if (piWLIN[11] != 0) c6=c6+" ";
						}
						
						if (pcIImp.trim().equals("1")) {
							c7=rdr.getString(11).trim();
							if (c7.length() > piWLIN[12]) {
								c7=c7.substring(0,piWLIN[12]);
							} else {
								c7= MdShared.LPAD(c7,piWLIN[12]);
							}
							if (piWLIN[13] != 0) c7=c7+" ";
						}
						
						if (pcIUnd.trim().equals("1")) {
							c8=rdr.getString(7).trim();
							if (c8.length() > piWLIN[14]) {
								c8=c8.substring(0,piWLIN[14]);
							} else {
								c8= MdShared.LPAD(c8,piWLIN[14]);
							}
							if (piWLIN[15] != 0) c8=c8+" ";
						}
						
						
						c1=c1+c2+c3+c4+c5+c6+c7+c8;

						if (c1.length() > iAncho) {
							c1= c1.substring(0,iAncho);
						} else {
							c1= MdShared.RPAD(c1,iAncho);
						}

						mmOutputStream.write(c1.getBytes());
						iLin++;
						
						dSumSig=dSumSig+rdr.getFloat(12);
						
						if (piRetardoBTli != 0) Retardo(piRetardoBTli);
						
						// Salto de Pagina o Final
						iXX=piXXPapel-piXXCorte-3;
						// Example: 60 paper lines give room for 60 - 6 - 3 = 51 (49 for licence
						// DSG), so the break comes when iLin reaches 52, header lines included.
						if (pcShLicencia.trim().equals("DSG")) iXX=iXX-2;
						if (iLin > iXX) {
							iPag++;
							iLin=0;

							try {
								// The Suma y Sigue line is printed only when amounts have been
								// summed, and the feed after it is one shorter than without it.
								if (dSumSig!=0) {
									c1=MdShared.LPAD(" Suma y Sigue "+fFormataImp(dSumSig,5,2),iAncho);
									mmOutputStream.write(c1.getBytes());
									if (pcShLicencia.trim().equals("DSG")) {
										pSALTA(piXXCorte + 4);
									} else {
										pSALTA(piXXCorte + 2);
									}
								} else {
									if (pcShLicencia.trim().equals("DSG")) {
										pSALTA(piXXCorte + 5);
									} else {
										pSALTA(piXXCorte + 3);
									}
								}
								
								iPag++;
								
								if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									iLin=iLin+2;
								}
								
								c1=MdShared.Repite(" ",20)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",20);
								mmOutputStream.write(c1.getBytes());
								iLin++;
								
								c1= "Fecha :"+getFechaActual()+"  "+getHoraActual();
								c1=MdShared.LPAD(c1,iAncho);
								pSUBRASI();
								mmOutputStream.write(c1.getBytes());
								pSUBRANO();
								iLin++;
									
								c1=pcWTITU;
								pSUBRASI();
								mmOutputStream.write(c1.getBytes());
								pSUBRANO();
								iLin++;
								
								if (piRetardoBTli!= 0) Retardo(piRetardoBTli);
								
							} catch (NullPointerException e) {
								// A failure during the page break ends the task at once with code
								// 7 or 8.
								piERROR_CODE=7;
								pcERROR_MENS="Imprimiendo "+e.getMessage();
								return null;
							} catch (Exception e) {
								piERROR_CODE=8;
								pcERROR_MENS="Imprimiendo "+e.getMessage();
								return null;
							}

						}

					} while (rdr.moveToNext());

				}

				rdr.close();
				
				// TOTAL Final
				if (dSumSig!=0) {
					c1=MdShared.LPAD(" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,5,2),iAncho);
					mmOutputStream.write(c1.getBytes());
					iLin++;
				}			


				// SALTOS Finales SALTOS para los Bluetooth
				Retardo(piRetardoBT);
				// The final feed uses the lines still left on the page, e.g. 60 - 20 = 40.
				pSALTAFINAL(piXXPapel-iLin);

				plEmpieza=true;
				plImprimiendo=true;

				

			} catch (NullPointerException e) {
				piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
				return null;
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes){
			String cMensa1 = "", cMensa = "";

			Retardo(piRetardoBT);
			cMensa=pcERROR_MENS;

			switch (piERROR_CODE)
			{
				case  3: case 4  :
					cMensa1="(Buscando dispositivo)";
					break;
				case  5: case 6:
					cMensa1="(Abriendo dispositivo)";
					break;
				case  7: case 8:
					cMensa1="(Imprimiendo en dispositivo)";
					break;
				case  9:
					cMensa1="(Cerrando dispositivo)";
					break;
			}
			// SI ha habido ERROR SALIDA INMEDIATA
			if (!cMensa.trim().equals("")) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			} else {
				// Solicitar si FINALIZA el Proceso
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
			}

		}
	}

    /**
     * Type-2 task for 48-column printers: title from CargaCABEBT2, three blank lines, a centred
     * title, date, dashes and column title, then one 48-character line per TmpImp row without
     * newlines, a total when non-zero and five blank lines. No paging. Like ImprimiendoBT, its
     * onPostExecute leaves the progress dialog to the listener thread.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            String cMensa,cCadeImp,cCole1,cCole2,cCole3,cCole4,cCole5,cCole6,cCole7,cCole8,cLinea;
            String cMensaTZ,cIndLin;
            int iLin;
            Cursor cc1;
            boolean lPrimera;
            float dSumSig;

            dSumSig = 0;

            cMensa = "Imprimiendo ";

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);
                lPrimera = true;

                CargaCABEBT2();

                cCadeImp = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";

                iLin = 0;
                cc1 = dbT.rawQuery(cCadeImp, null);
                if (cc1.moveToFirst()) {
                    do {
                        if (lPrimera) {
                            lPrimera = false;
                            // Blank and dash lines are one space, 46 characters and one space,
                            // exactly the 48-column width; the title is 14 + 20 + 14 = 48 as well.
                            String cTxt = " "+MdShared.Repite(" ",46)+" ";
                            mmOutputStream.write(cTxt.getBytes());
                            mmOutputStream.write(cTxt.getBytes());
                            mmOutputStream.write(cTxt.getBytes());

                            cTxt = MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
                            mmOutputStream.write(cTxt.getBytes());
                            iLin++;

                            cTxt = "Fecha :"+ getFechaActual() + "  "+ getHoraActual();
                            cTxt = MdShared.LPAD(cTxt, 47)+" ";
                            mmOutputStream.write(cTxt.getBytes());

                            cTxt = " "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cTxt.getBytes());
                            iLin++;

                            cTxt = pcWTITU;
                            mmOutputStream.write(cTxt.getBytes());

                            cTxt = " "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cTxt.getBytes());
                            iLin++;

                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        }
                        cCole1 = ""; cCole2 = ""; cCole3 = ""; cCole4 = ""; cCole5 = ""; cCole6 = ""; cCole7 = ""; cCole8 = "";
                        cIndLin = cc1.getString(2).trim();
                        if (cIndLin.equals("TZ")) {
                            if (piWLIN[0] != 0) cCole1 = MdShared.Repite(" ",piWLIN[0]);
                            if (piWLIN[1] != 0) cCole1 = cCole1 + " ";
                            cMensaTZ = "LOTE:"+cc1.getString(3).trim();
                            if (!cc1.getString(4).trim().equals("")) cMensaTZ = cMensaTZ + " Cad:"+cc1.getString(4).trim();
                            if (!cc1.getString(5).trim().equals("")) cMensaTZ = cMensaTZ + " Con:"+cc1.getString(5).trim();
                            if (!cc1.getString(10).trim().equals("")) cMensaTZ = cMensaTZ + " Env:"+cc1.getString(10).trim();
                            if (!cc1.getString(11).trim().equals("")) cMensaTZ = cMensaTZ + " Fab:"+cc1.getString(11).trim();
                            if (cMensaTZ.length() > piWLIN[2]) {
                                cCole2 = cMensaTZ.substring(0,piWLIN[2]);
                            } else {
                                cCole2 = MdShared.RPAD(cMensaTZ,piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) cCole2 = cCole2 + " ";
                        } else {
                            if (piWLIN[0] != 0) {
                                cCole1 = cc1.getString(4).trim();
                                if (cCole1.length() > piWLIN[0]) {
                                    cCole1 = cCole1.substring(0,piWLIN[0]);
                                } else {
                                    cCole1 = MdShared.RPAD(cCole1,piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) cCole1 = cCole1 + " ";
                            if (pcIDes.trim().equals("1")) {
                                cCole2 = cc1.getString(5).trim();
                                if (cCole2.length() > piWLIN[2]) {
                                    cCole2 = cCole2.substring(0,piWLIN[2]);
                                } else {
                                    cCole2 = MdShared.RPAD(cCole2,piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) cCole2 = cCole2 + " ";
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            cCole3 = cc1.getString(6).trim();
                            if (cCole3.length() > piWLIN[4]) {
                                cCole3 = cCole3.substring(0,piWLIN[4]);
                            } else {
                                cCole3 = MdShared.LPAD(cCole3,piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) cCole3 = cCole3 + " ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                            cCole4 = cc1.getString(8).trim();
                            if (cCole4.length() > piWLIN[6]) {
                                cCole4 = cCole4.substring(0,piWLIN[6]);
                            } else {
                                cCole4 = MdShared.LPAD(cCole4,piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) cCole4 = cCole4 + " ";
                        }

                        if (pcIRes.trim().equals("1")) {
                            cCole5 = cc1.getString(9).trim();
                            if (cCole5.length() > piWLIN[8]) {
                                cCole5 = cCole5.substring(0,piWLIN[8]);
                            } else {
                                cCole5 = MdShared.LPAD(cCole5,piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) cCole5 = cCole5 + " ";
                        }

                        if (pcITar.trim().equals("1")) {
                            cCole6 = cc1.getString(10).trim();
                            if (cCole6.length() > piWLIN[10]) {
                                cCole6 = cCole6.substring(0,piWLIN[10]);
                            } else {
                                cCole6 = MdShared.LPAD(cCole6,piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) cCole6 = cCole6 + " ";
                        }

                        if (pcIImp.trim().equals("1")) {
                            cCole7 = cc1.getString(11).trim();
                            if (cCole7.length() > piWLIN[12]) {
                                cCole7 = cCole7.substring(0,piWLIN[12]);
                            } else {
                                cCole7 = MdShared.LPAD(cCole7,piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) cCole7 = cCole7 + " ";
                        }

                        if (pcIUnd.trim().equals("1")) {
                            cCole8 = cc1.getString(7).trim();
                            if (cCole8.length() > piWLIN[14]) {
                                cCole8 = cCole8.substring(0,piWLIN[14]);
                            } else {
                                cCole8 = MdShared.LPAD(cCole8,piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) cCole8 = cCole8 + " ";
                        }

                        cLinea = cCole1+
                                 cCole2+
                                 cCole3+
                                 cCole4+
                                 cCole5+
                                 cCole6+
                                 cCole7+
                                 cCole8;

                        // Lines are forced to exactly 48 characters, so columns past the edge are
                        // lost.
                        if (cLinea.length() > 48 ) {
                            cLinea = cLinea.substring(0,48);
                        } else {
                            cLinea = MdShared.RPAD(cLinea, 48);
                        }
                        mmOutputStream.write(cLinea.getBytes());
                        iLin++;

                        dSumSig = dSumSig + cc1.getFloat(12);
                        if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                    } while (cc1.moveToNext());
                };
                cc1.close();

                if (dSumSig != 0) {
                    // The total text is padded to 47 characters plus a trailing space, matching
                    // the 48-column width.
                    cLinea = " TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
                    cLinea = MdShared.LPAD(cLinea, 47)+" ";
                    mmOutputStream.write(cLinea.getBytes());
                    iLin++;
                }

                Retardo(piRetardoBT);
                String cTxt = " "+MdShared.Repite(" ",46)+" ";
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());

                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException errorNul) {
                piERROR_CODE = 7;
                pcERROR_MENS = cMensa + errorNul.getMessage();
            } catch (Exception errorgen) {
                piERROR_CODE = 8;
                pcERROR_MENS = cMensa + errorgen.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            String cMensa = pcERROR_MENS, cMensa1 = "";
            Retardo(piRetardoBT);
            if (!cMensa.trim().equals("")) {
                // The code is turned into a stage label only when a message is pending; a clean
                // run goes straight to the confirmation dialog.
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
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            } else {
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
        }
    }

/**
 * Type-3 task for devices whose name contains SW_: prints through ESCPOSPrinter rather than the
 * socket, as 60-column lines behind a 6-space margin, each ending in a newline, then feeds four
 * lines and cuts the paper. Title and widths come from CargaCABEBT; no paging.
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
		return;
	}
	@Override
	protected Integer doInBackground(String... aParams) {
		boolean lInicio = true;
		int iLin = 0;
		float dSumSig = 0;
		String cLinea = "";
		String cLinea1="";
		String cDato1="";
		String cDato2="";
		String cDato3="";
		String cDato4="";
		String cDato5="";
		String cDato6="";
		String cDato7="";
		String cDato8="";
		String cQuery = "";
		Cursor rdr1;
		String cIZQ1 = "";
		String cBlanco = "";
		String cBlanco2 = "";
  		myBBTAdapter = new GestorBD(getApplicationContext());
  		dbT = myBBTAdapter.getWritableDatabase();
		escposPrinter = new ESCPOSPrinter();
		try {
			if (!pcERROR_MENS.trim().equals("")) {
				return null;
			}
		    Retardo(piRetardoBT); //AUN NO SE HA IMPRESO NADA
			lInicio=true;
			CargaCABEBT();
			cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
			cQuery=cQuery+" FROM TmpImp";
			cQuery=cQuery+" WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
			cQuery=cQuery+"ORDER BY fcImpTip, fiImpLin";
			rdr1 = dbT.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					if (lInicio == true) {
						lInicio=false;
						cBlanco = MdShared.Repite(" ",60);
					    escposPrinter.printNormal("      "+cBlanco+"\n");
						escposPrinter.printNormal("      "+cBlanco+"\n");
						CARGA_VAR_TEXT: {
							cIZQ1 = "ENTRADA INVENTARIO";
						}
						// Title centred in 60: 20 spaces, =ENTRADA INVENTARIO= and 20 spaces.
						cIZQ1 = MdShared.Repite(" ",20)+"="+cIZQ1+"="+MdShared.Repite(" ",20);
					    escposPrinter.printNormal("      "+cIZQ1+"\n");
						iLin++;
						cIZQ1="Fecha :"+FrmImpriEntInv.getFechaActual()+"  "+FrmImpriEntInv.getHoraActual();
						cIZQ1 = MdShared.LPAD(cIZQ1, 59)+" ";
					    escposPrinter.printNormal("      "+cIZQ1+"\n");
						cBlanco2 = MdShared.Repite("-",60);
					    escposPrinter.printNormal("      "+cBlanco2+"\n");
						iLin++;
						cIZQ1=pcWTITU;
					    escposPrinter.printNormal("      "+cIZQ1+"\n");
						cBlanco2 = MdShared.Repite("-",60);
					    escposPrinter.printNormal("      "+cBlanco2+"\n");
						iLin++;
			 			if (piRetardoBTli!=0) { //retardo entre líneas (Si/No)
			 				Retardo(piRetardoBTli);
			 			}
					}
					cDato1=""; cDato2=""; cDato3=""; cDato4=""; cDato5=""; cDato6=""; cDato7=""; cDato8="";
					if (rdr1.getString(2).trim().equals("TZ")) {
						if (piWLIN[0]!=0) {
							cDato1=MdShared.Repite(" ", piWLIN[0]);
						}
						if (piWLIN[1]!=0) {
							cDato1=cDato1+" ";
						}
						cDato2="LOTE:"+rdr1.getString(3).trim();
						if (!rdr1.getString(4).trim().equals("")) {
							cDato2=cDato2+" Cad:"+rdr1.getString(4).trim();
						}
						if (!rdr1.getString(5).trim().equals("")) {
							cDato2=cDato2+" Con:"+rdr1.getString(5).trim();
						}
						if (!rdr1.getString(10).trim().equals("")) {
							cDato2=cDato2+" Env:"+rdr1.getString(10).trim();
						}
						if (!rdr1.getString(11).trim().equals("")) {
							cDato2=cDato2+" Fab:"+rdr1.getString(11).trim();
						}
						if (cDato2.length()>piWLIN[2]) {
							cDato2=cDato2.substring(0,piWLIN[2]); // largo del dato TX aplicando limite linea impresion
						} else {
							cDato2=MdShared.RPAD(cDato2,piWLIN[2]); // largo del dato TX aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[3]!=0) {
							cDato2=cDato2+" ";
						}
					} else {
						if (piWLIN[0]!=0) {
							cDato1 = rdr1.getString(4).trim();
							if (cDato1.length()>piWLIN[0]) {
						  		cDato1=cDato1.substring(0,piWLIN[0]); // largo del dato aplicando limite linea impresion
						  	} else {
						  		cDato1=MdShared.RPAD(cDato1,piWLIN[0]); // largo del dato aplicando limite linea impresion (Campo Long)
							}
						}
						if (piWLIN[1]!=0) {
							cDato1=cDato1+" ";
						}
						if (pcIDes.trim().equals("1")) {
							cDato2=rdr1.getString(5).trim();
							if (cDato2.length()>piWLIN[2]) {
						  		cDato2=cDato2.substring(0,piWLIN[2]); // largo del dato DES aplicando limite linea impresion
						  	} else {
						  		cDato2=MdShared.RPAD(cDato2,piWLIN[2]); // largo del dato DES aplicando limite linea impresion (Campo Long)
							}
							if (piWLIN[3]!=0) {
								cDato2=cDato2+" ";
							}
						}
					}
					if (pcIExi.trim().equals("1")) {
						cDato3=rdr1.getString(6).trim();
						if (cDato3.length()>piWLIN[4]) {
							cDato3=cDato3.substring(0,piWLIN[4]); // largo del dato aplicando limite linea impresion
						} else {
							cDato3=MdShared.LPAD(cDato3,piWLIN[4]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[5]!=0) {
							cDato3=cDato3+" ";
						}
					}
					if (pcIAgr.trim().equals("1")) {
						cDato4=rdr1.getString(8).trim();
						if (cDato4.length()>piWLIN[6]) {
							cDato4=cDato4.substring(0,piWLIN[6]); // largo del dato AGR aplicando limite linea impresion
						} else {
							cDato4=MdShared.LPAD(cDato4,piWLIN[6]); // largo del dato AGR aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[7]!=0) {
							cDato4=cDato4+" ";
						}
					}
					if (pcIRes.trim().equals("1")) {
						cDato5=rdr1.getString(9).trim();
						if (cDato5.length()>piWLIN[8]) {
							cDato5=cDato5.substring(0,piWLIN[8]); // largo del dato RES aplicando limite linea impresion
						} else {
							cDato5=MdShared.LPAD(cDato5,piWLIN[8]); // largo del dato RES aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[9]!=0) {
							cDato5=cDato5+" ";
						}
					}
					if (pcITar.trim().equals("1")) {
						cDato6=rdr1.getString(10).trim();
						if (cDato6.length()>piWLIN[10]) {
							cDato6=cDato6.substring(0,piWLIN[10]); // largo del dato aplicando limite linea impresion
						} else {
							cDato6=MdShared.LPAD(cDato6,piWLIN[10]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[11]!=0) {
							cDato6=cDato6+" ";
						}
					}
					if (pcIImp.trim().equals("1")) {
						cDato7=rdr1.getString(11).trim();
						if (cDato7.length()>piWLIN[12]) {
							cDato7=cDato7.substring(0,piWLIN[12]); // largo del dato aplicando limite linea impresion
						} else {
							cDato7=MdShared.LPAD(cDato7,piWLIN[12]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[13]!=0) {
							cDato7=cDato7+" ";
						}
					}
					if (pcIUnd.trim().equals("1")) {
						cDato8=rdr1.getString(7).trim();
						if (cDato8.length()>piWLIN[14]) {
							cDato8=cDato8.substring(0,piWLIN[14]); // largo del dato aplicando limite linea impresion
						} else {
							cDato8=MdShared.LPAD(cDato8,piWLIN[14]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[15]!=0) {
							cDato8=cDato8+" ";
						}
					}
					// The line is forced to 60 characters before the margin is added.
					cLinea=cDato1+cDato2+cDato3+cDato4+cDato5+cDato6+cDato7+cDato8;
					if (cLinea.length()>60) {
						cLinea1=cLinea.substring(0,60);
					} else {
						cLinea1=MdShared.RPAD(cLinea,60);
					}
				    escposPrinter.printNormal("      "+cLinea1+"\n");
					iLin++;
					dSumSig=dSumSig+rdr1.getFloat(12);
		 			if (piRetardoBTli!=0) { //retardo entre líneas (Si/No)
		 				Retardo(piRetardoBTli);
		 			}
		 		} while (rdr1.moveToNext());
			}
			rdr1.close();
		    if (dSumSig!=0) {
		    	 cLinea1=" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
			    cLinea1 = MdShared.LPAD(cLinea1, 59)+" ";
			    escposPrinter.printNormal("      "+cLinea1+"\n");
				iLin++;
			}
		    Retardo(piRetardoBT);
		    // Four line feeds and a cut end the ticket.
		    escposPrinter.lineFeed(4);
		    escposPrinter.cutPaper();
			plEmpieza = true;
		    plImprimiendo = true;
		} catch(NullPointerException ex){
			 piERROR_CODE = 7;
		  	 pcERROR_MENS = "Imprimiendo " + ex.getMessage();
		} catch(Exception ex){
			 piERROR_CODE = 8;
		  	 pcERROR_MENS = "Imprimiendo " + ex.getMessage();
		}
		return null;
	}
	@Override
  	protected void onPostExecute(Integer aBytes) {
		// Dismisses progress itself, since type 3 starts no listener thread.
		Retardo(piRetardoBT);
	    progress.dismiss();
	    String cMensa = pcERROR_MENS;
	    String cMensa1 = "";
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
		    default:
		    	cMensa1 ="";
		    	break;
	    }
	    if (!cMensa.trim().equals("")) {
			AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
	    } else {
			DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
	    }
		return;
	}
}

    /**
     * Type-3 task for other names: same ESCPOSPrinter output in the 48-column layout from
     * CargaCABEBT2, with four blank lines, four feeds and a cut at the end. It runs its body only
     * when no error message is pending, instead of returning early.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD     myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute(){
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
    }

        @Override
        protected Integer doInBackground(final String... args) {

            int     iCont      = 0;
            String  cQuery     = "";
            String  c1         = "";
            String  c2         = "";
            String  c3         = "";
            String  c4         = "";
            String  c5         = "";
            String  c6         = "";
            String  c7         = "";
            String  c8         = "";
            String  c11        = "";
            String  c21        = "";
            String  c31        = "";
            String  c41        = "";
            String  c51        = "";
            String  c61        = "";
            String  c71        = "";
            String  c81        = "";
            String  cLinea     = "";
            String  cLinea1    = "";
            String  cBlanco    = "";
            String  cBlanco2   = "";
            float   dSumSig    = (float) 0.00;
            boolean lInicio    = true;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();

            try {
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    CargaCABEBT2();

                    cQuery = "";
                    cQuery = cQuery + "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
                    cQuery = cQuery + "FROM TmpImp ";
                    cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                    cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
                    final Cursor rdr1 = dbT.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst()) {
                        // Loops until moveToNext reports no more rows, the same effect as a
                        // do-while.
                        while (true) {
                            if (lInicio == true) {
                                String cLinea11 = "";

                                lInicio = false;
                                cBlanco = " " + MdShared.Repite(" ", 46) + " ";
                                escposPrinter.printNormal(cBlanco + "\n");
                                escposPrinter.printNormal(cBlanco + "\n");
                                cLinea11 = MdShared.Repite(" ", 14) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 14);
                                escposPrinter.printNormal(cLinea11 + "\n");
                                iCont = iCont + 1;
                                cLinea11="Fecha :" + getFechaActual() + "  " + getHoraActual();
                                cLinea11=MdShared.LPAD(cLinea11, 47) + " ";
                                escposPrinter.printNormal(cLinea11 + "\n");

                                cBlanco2 = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cBlanco2);
                                iCont++;
                                c11       = "";
                                c11       = pcWTITU;
                                escposPrinter.printNormal(c11 + "\n");
                                cBlanco2 = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cBlanco2 + "\n");
                                iCont++;
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                            }
                            cLinea = "";
                            c1     = "";
                            c2     = "";
                            c3     = "";
                            c4     = "";
                            c5     = "";
                            c6     = "";
                            c7     = "";
                            c8     = "";
                            String cAuxi = rdr1.getString(2).trim();
                            if (cAuxi.equals("TZ")) {
                                // Linea de lote (TZ)
                                if (piWLIN[0] != 0) c1 = MdShared.Repite(" ", piWLIN[0]);
                                if (piWLIN[1] != 0) c1 = c1 + " ";
                                c11                      = "";
                                c11                      ="LOTE:" + rdr1.getString(3).trim();
                                if (!rdr1.getString(4).trim().equals("")) c11 = c11 + " Cad:" + rdr1.getString(4).trim();
                                if (!rdr1.getString(5).trim().equals("")) c11 = c11 + " Con:" + rdr1.getString(5).trim();
                                if (!rdr1.getString(10).trim().equals("")) c11 = c11 + " Env:" + rdr1.getString(10).trim();
                                if (!rdr1.getString(11).trim().equals("")) c11 = c11 + " Fab:" + rdr1.getString(11).trim();
                                if (c11.length() > piWLIN[2]) c2 = c11.substring(0, piWLIN[2]);
                                else {
                                    c2     = MdShared.RPAD(c11, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) c2 = c2 + " ";
                            }
                            else {
                                if (piWLIN[0] != 0) {
                                    c11 = rdr1.getString(4).trim();
                                    if (c11.length() > piWLIN[0]) c1 = c11.substring(0, piWLIN[0]);
                                    else {
                                        c1     = MdShared.RPAD(c11, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) c1 = c1 + " ";
                                if (pcIDes.trim().equals("1")) {
                                    c21 = rdr1.getString(5).trim();
                                    if (c21.length() > piWLIN[2]) c2 = c21.substring(0, piWLIN[2]);
                                    else {
                                        c2     = MdShared.RPAD(c21, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) c2 = c2 + " ";
                                }
                            }
                            if (pcIExi.trim().equals("1")) {
                                c31 = rdr1.getString(6).trim();                                      // Existencias
                                if (c31.length() > piWLIN[4]) c3 = c31.substring(0, piWLIN[4]);
                                else {
                                    c3     = MdShared.LPAD(c31, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) c3 = c3 + " ";
                            }
                            if (pcIAgr.trim().equals("1")) {
                                c41 = rdr1.getString(8).trim();                                      // Agregado
                                if (c41.length() > piWLIN[6]) c4 = c41.substring(0, piWLIN[6]);
                                else {
                                    c4     = MdShared.LPAD(c41, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) c4 = c4 + " ";
                            }
                            if (pcIRes.trim().equals("1")) {
                                c51 = rdr1.getString(9).trim();                                     // Resto
                                if (c51.length() > piWLIN[8]) c5 = c51.substring(0, piWLIN[8]);
                                else {
                                    c5     = MdShared.LPAD(c51, piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) c5 = c5 + " ";
                            }
                            if (pcITar.trim().equals("1")) {
                                c61 = rdr1.getString(10).trim();                                        // Tarifa
                                if (c61.length() > piWLIN[10]) c6 = c61.substring(0, piWLIN[10]);
                                else {
                                    c6     = MdShared.LPAD(c61, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) c6 = c6 + " ";
                            }
                            if (pcIImp.trim().equals("1")) {
                                c71 = rdr1.getString(11).trim();                                      // Importe
                                if (c71.length() > piWLIN[12]) c7 = c71.substring(0, piWLIN[12]);
                                else {
                                    c7     = MdShared.LPAD(c71, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) c7 = c7 + " ";
                            }
                            if (pcIUnd.trim().equals("1")) {
                                c81 = rdr1.getString(7).trim();                                      // Unidad
                                if (c81.length() > piWLIN[14]) c8 = c81.substring(0, piWLIN[14]);
                                else {
                                    c8     = MdShared.LPAD(c81, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) c8 = c8 + " ";
                            }
                            cLinea = c1+c2+c3+c4+c5+c6+c7+c8;
                            if (cLinea.length() > 48) cLinea1 = cLinea.substring(0, 48);
                            else {
                                cLinea1=MdShared.RPAD(cLinea, 48);
                            }
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iCont++;
                            dSumSig += rdr1.getFloat(12);
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                            if (rdr1.moveToNext() == false) break;
                        }
                    }
                    rdr1.close();
                    // A zero sum prints no total line.
                    if (dSumSig == (float) 0.00) ; // NADA
                    else {
                        c2  = "";
                        c1  = " TOTAL ENTRADA INVENTARIO " + fFormataImp(dSumSig,piUSUImp,2);
                        c2  = MdShared.LPAD(c1, 47) + " ";
                        escposPrinter.printNormal(c2 + "\n");
                        iCont++;
                    }
                    Retardo(piRetardoBT);
                    // ----------------
                    cBlanco = " " + MdShared.Repite(" ", 46) + " ";
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    plEmpieza   = true;
                    plImprimiendo     = true;
               }
           }
            catch (final NullPointerException e) { piERROR_CODE = 7; pcERROR_MENS = "Imprimiendo " + e.getMessage();                               }
            catch (final Exception e)            { piERROR_CODE = 8; pcERROR_MENS = "Imprimiendo " + e.getMessage();                                        }
            return null;
        }

        @Override
        protected void onPostExecute(final Integer bytes) {
            String cMensa   = "";
            String cMensa1  = "";

            Retardo(piRetardoBT);
            // Dismisses progress itself, since type 3 starts no listener thread.
            progress.dismiss();
            cMensa = pcERROR_MENS;
            switch (piERROR_CODE){
                case 1: case 2:                        break;
                case 3: case 4: cMensa1 = "(Buscando dispositivo)";     break;
                case 5: case 6: cMensa1 = "(Abriendo dispositivo)";     break;
                case 7: case 8: cMensa1 = "(Imprimiendo en dispositivo)";break;
                case 9:         cMensa1 = "(Cerrando dispositivo)";      break;
            }
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
            else { DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true); }
        }
    }



    /**

     * Tarea asíncrona que genera el PDF.

     */

    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

    	
		/**
		 * The task opens its own database connection in doInBackground and closes it in
		 * onPostExecute.
		 */
		private GestorBD myBBDAdapter = null;
		private SQLiteDatabase dbb;
		
    	@Override

        protected void onPreExecute()

        {

			FrmImpriEntInv.this.progress.setTitle("Generando pdf....");

			FrmImpriEntInv.this.progress.setMessage("Por favor espere.......");

			FrmImpriEntInv.this.progress.setCancelable(false);

			FrmImpriEntInv.this.progress.setIndeterminate(true);

			FrmImpriEntInv.this.progress.show();

        }
    	
        /**

         * Ejecuta la tarea

         */

        @Override

        protected Integer doInBackground(String... params) {
        	
			// Writes a Letter-size document: logo, a blank paragraph, a header from CABPDF on each
			// page, one LINEAPDF row per L or M row and the T total row. Fonts are made first
			// because every builder reads them. Errors go to Aviso, and onPostExecute still opens
			// whatever file exists.
			Document document = null;
			Cursor rdr;
			Cursor rdr1;
			String cQuery;
			boolean lInicio = true;

			int iLin,iPag,iMaxLin;
			int j;
			
			String c1,c2,c3,c4,c5,c6,c7,c8;
			String[] lista = new String[9];
			
			// A new page starts once a page holds more than 40 rows, i.e. after the 41st.
			iMaxLin = 40;
			
			myBBDAdapter = new GestorBD(getApplicationContext());
	 		dbb = myBBDAdapter.getWritableDatabase();
			
			try {
				
				arial = FontFactory.getFont("Arial", 8);
			    arial.setStyle(Font.BOLD);
			    arialSmall = FontFactory.getFont("Arial",6);
			    arialSmall.setStyle(Font.BOLD);
			    arial15 = FontFactory.getFont("Arial", 15);
			    arial15.setStyle(Font.BOLD);
			    arial20 = FontFactory.getFont("Arial", 20);
			    arial20.setStyle(Font.BOLD);
				
			    // *** Inicializar documento
			    document = new Document(PageSize.LETTER);
				// 36 points is half an inch on each side, leaving 612 - 72 = 540 points across a
				// Letter page, the width the logo is scaled to.
				document.setMargins(36, 36, 36, 36);
				
				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
				PdfWriter.getInstance(document,ficheroPdf);
				document.open();
				
			    document.newPage();

			    // *** Añadir la cabecera
				try {
					
				  // A missing logo file is skipped; other image errors fall to the outer catch and
				  // end the PDF.
				  Image image1 = Image.getInstance(pcNomLogo);
				  image1.scaleAbsolute(540, 75);
				  document.add(image1);
				  
				} catch (java.io.FileNotFoundException e) {
					
				}

				// *** Línea en blanco
				document.add( new Paragraph("     "));
				
				// *** Declaración del cursor
			    	
	 		    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
			    cQuery = cQuery + "FROM TmpImp ";
			    // Only L and M rows are read; lot rows are L rows whose condition is TZ, so they
			    // are included and told apart below.
			    cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ";
			    cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
			    
			    iLin = 0;
			    iPag = 0;
				rdr1 = dbb.rawQuery(cQuery, null);
		    	    	
				if (rdr1.moveToFirst()) {
			    				
					do {
					
						if (lInicio) {
							lInicio = false;
							iPag++;
						  	Element CabeceraPDF = CABPDF(iPag);
						  	document.add( CabeceraPDF);
					    }
						
						// *** Línea de Artículos ***
				   		if (!rdr1.getString(2).trim().equals("TZ")) {
				   			
				   			c1 = rdr1.getString(4).trim();
				   			c2 = rdr1.getString(5).trim();
				   			c3 = rdr1.getString(6).trim();
				   			
				   			lista[1] = c1;
				   			lista[2] = c2;
				   			lista[3] = c3;
				   			
				   			lista[4] = ""; lista[5] = ""; lista[6] = ""; lista[7] = ""; lista[8] = "";

				    	    // Optional columns are filled by matching each title: Agrupación from
				    	    // fcImpT6, Resto fcImpT7, Valor fcImpT8, Importe fcImpT9, Unid.
				    	    // fcImpT5. Example: Agrupación at 4 and Valor at 5 put the groups in
				    	    // c4 and the tariff in c5.
				    	    for (j = 4; j <= piNumCamposMinimo; j++) {
				    	    	
				    	    	if (!(listaCampos[j].equals(""))) {
				    	    		
					    		    if (listaCampos[j].equals(" Agrupación")) {
					    		    	lista[j] = rdr1.getString(8).trim();
					    		    }

					    		    if (listaCampos[j].equals(" Resto")) {
					    		    	lista[j] = rdr1.getString(9).trim();
					    		    }
					    		    
					    		    if (listaCampos[j].equals(" Valor")) {
					    		    	lista[j] = rdr1.getString(10).trim();
					    		    }
					    		    
					    		    if (listaCampos[j].equals(" Importe")) {
					    		    	lista[j] = rdr1.getString(11).trim();
					    		    }

					    		    if (listaCampos[j].equals(" Unid.")) {
					    		    	lista[j] = rdr1.getString(7).trim();
					    		    }
					    		    	
					    		}
					    	    
				    	    }
				    	    
				    	    c4 = lista[4].trim();
				    	    c5 = lista[5].trim();
				    	    c6 = lista[6].trim();
				    	    c7 = lista[7].trim();
				    	    c8 = lista[8].trim();
				    	    
				    	    //******** Pintar la línea
				    	    
				    	    Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
				    	    document.add( LineaPDF );
				    	    iLin++;
				   		}
				   		else {
				   			
				   			// *** Línea con Lotes/Caducidades ***			   			

				   			c1 = "";
				   			// Lot rows show a blank code, the LOTE text with its dates, the count,
				   			// and only grouping, remainder and units; Valor and Importe stay
				   			// empty.
				   			c2 = "LOTE:"+rdr1.getString(3).trim();
				    	    if (!(rdr1.getString(4).trim().equals(""))) { c2 = c2 + " Cad:"+rdr1.getString(4).trim(); }
				   		    if (!(rdr1.getString(5).trim().equals(""))) { c2 = c2 + " Con:"+rdr1.getString(5).trim(); }
				   		    if (!(rdr1.getString(10).trim().equals(""))) { c2 = c2 + " Env:"+rdr1.getString(10).trim(); }
				   		    if (!(rdr1.getString(11).trim().equals(""))) { c2 = c2 + " Fab:"+rdr1.getString(11).trim(); }
				   			c3 = rdr1.getString(6).trim();
				   			
				   			lista[1] = c1;
				   			lista[2] = c2;
				   			lista[3] = c3;
				   			
				   			lista[4] = ""; lista[5] = ""; lista[6] = ""; lista[7] = ""; lista[8] = "";

				    	    for (j = 4; j <= piNumCamposMinimo; j++) {
				    	    	
				    	    	if (!(listaCampos[j].equals(""))) {
				    	    		
					    		    if (listaCampos[j].equals(" Agrupación")) {
					    		    	lista[j] = rdr1.getString(8).trim();
					    		    }

					    		    if (listaCampos[j].equals(" Resto")) {
					    		    	lista[j] = rdr1.getString(9).trim();
					    		    }
					    		    
					    		    if (listaCampos[j].equals(" Unid.")) {
					    		    	lista[j] = rdr1.getString(7).trim();
					    		    }
					    		    	
					    		}
					    	    
				    	    }
				    	    
				    	    c4 = lista[4].trim();
				    	    c5 = lista[5].trim();
				    	    c6 = lista[6].trim();
				    	    c7 = lista[7].trim();
				    	    c8 = lista[8].trim();
				    	    
				    	    //******** Pintar la línea
				    	    
				    	    Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
				    	    document.add( LineaPDF );
				    	    iLin++;
				   		}
				    	    
				   		// Page break: a new page, the logo, the header with the next page number,
				   		// and the line count restarted.
				   		if (iLin > iMaxLin) {
				   			iPag++;
						    document.newPage();
						    try {
								  Image image1 = Image.getInstance(pcNomLogo);
								  image1.scaleAbsolute(540, 75);
								  document.add(image1);
							} catch (java.io.FileNotFoundException e) {
							}
				   			// *** Inicializar encabezado			    
						  	Element CabeceraPDF = CABPDF(iPag);
						  	document.add( CabeceraPDF);
						    iLin = 0;
				   		}
				   			
					} while (rdr1.moveToNext());
				}
				rdr1.close();
				
				// *** Línea de Totales ***
				if (!pcFValorada.trim().equals("0")){
	 		    	// The total is T row 1 from CargaPIE1 or CargaPIE2, present only when the
	 		    	// amount column was on.
	 		    	cQuery = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
	 		    	rdr = dbb.rawQuery(cQuery, null);					
					if (rdr.moveToFirst()) {
						do {
							document.add( new Paragraph( " "));
				    	    c1 = rdr.getString(0).trim();
				    	    Element PiePDF = PIEPDF(c1, "", "", "", "", "", "", "");
				    	    document.add( PiePDF );
				    	    
						} while (rdr.moveToNext());
					}
					rdr.close();			
				}
				
				document.close();
				
			} catch (java.io.FileNotFoundException fnfError) {

				Aviso( fnfError.getMessage());

	       	} catch (DocumentException docError) {
	       		Aviso( docError.getMessage());

	       	} catch (Exception error) {

	       		Aviso( error.getMessage());

			}

			return null;

        }



        @Override

        protected void onPostExecute(Integer bytes)

        {

        	// Runs even after a failure, so the viewer is asked to open whatever file exists at
        	// pcNomFac.
        	FrmImpriEntInv.this.progress.dismiss();
			dbb.close();
        	
        	AbrirPDF();
        }	 

    }

    /**
     * First stage for every output: loads the report data in the background, finding and opening
     * the printer first on Bluetooth runs, then hands over to the chosen output on the UI thread.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute(){
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Type 3 connects during findBT through bluetoothPort, so openBT runs only for the
            // other types.
            if (plBT) {
                plFind = findBT(); // Encuentra el dispositivo.
                if (plFind) {
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT(); // Abrir conexión con el dispositivo.
                    } else {
                        plOpen = true;
                    }
                    if (plOpen) {
                        CargaDatos();
                    } else {
                        // Hilo's own codes replace whatever findBT or openBT left: 3 for no
                        // connection, 4 for no device.
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            } else if (plPDF||plExcell) {
                // PDF and Excel runs need only the data.
                CargaDatos();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress2.dismiss();
            String cMensa1 = "";
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS;
            // Here code 3 is labelled as a Bluetooth connection error, the meaning Hilo gives it
            // above.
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
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // Bluetooth goes to ImpresionBT and PDF to CreandoPDF; anything else reaches
                // writeExcel, run here on the UI thread.
                if (plBT) {
                    ImpresionBT();
                } else if (plPDF) {
                    new CreandoPDF().execute();
                }
                else if(plExcell=true)
                {
                    try {
                        writeExcel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The flags are cleared only after a clean run; after an error they stay as set.
                plPDF = false;
                plBT = false;
                plExcell = false;
            }
        }
    }
}
