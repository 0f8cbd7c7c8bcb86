/*
 * Android screen that turns the collections recorded for one customer into a receipt and either
 * prints it over Bluetooth or writes it to a PDF that is then offered for email. onCreate opens
 * the database and loads the customer, general settings and agent; the BT or PDF button then runs
 * Hilo, which finds and opens the printer where needed and calls CargaDatos to write header, body
 * and foot rows into the TmpImp table through gestorIMP. The agent's printer type, the licence
 * code from preferences and the matched device name choose the layout loaders (60, 48 or 40
 * columns) and the task that reads the rows back. That task is one of the AsyncTasks that stream
 * text over the RFCOMM socket or the Dravalor port, the Epson ePOS sequence, or CreandoPDF. Errors
 * from background steps travel through the shared fields piERROR_CODE and pcERROR_MENS and are
 * shown once control is back on the UI thread.
 */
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
import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Implements the Epson ReceiveListener so that the result of an ePOS print job arrives in
 * onPtrReceive, which disconnects the printer and closes the screen.
 */
@SuppressWarnings("SameParameterValue")
public class FrmImpriPendCobro extends Activity implements ReceiveListener {

    private static final int DISCONNECT_INTERVAL = 500;
    /**
     * Static, so one Epson Printer object is shared by every instance of this screen;
     * initializeObject creates it in onCreate, and onDestroy unregisters the listener and drops
     * it. Each ePOS helper returns early when it is null.
     */
    public static Printer mPrinter = null;

    /**
     * Error state for the current run: findBT, openBT, Hilo and the printing tasks set a code (1-2
     * adapter or model, 3-4 search and connection, 5-6 opening, 7-8 printing) and a message, and
     * the onPostExecute methods treat any non-blank message as a failure. ImpresionBT resets both
     * before each print.
     */
    private Integer piERROR_CODE=0;
    /**
     * Besides error text, AvisoSale stores its title here when it is called off the UI thread,
     * which is how CargaDatos failures inside Hilo reach the user.
     */
    private String pcERROR_MENS="";
    /**
     * The activity's own database, opened in onCreate and closed in Salida; CargaDatos uses it
     * from Hilo's background thread, while the print and PDF tasks open their own GestorBD
     * connections.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * Full path of the PDF, built by CargaPath as the app's external files folder plus
     * MiBaseDeDatos/ReciboCobro-yyyy_MM_dd.pdf; CreandoPDF writes it and SendEmail attaches it.
     */
    private String pcNomFac;
	/**
	 * Base name of the PDF, set to ReciboCobro in onCreate; it is static, so all instances share
	 * it.
	 */
	private static String pcNomFichero;

	/**
	 * Table helpers built on db by CargaGestores; gestorIMP writes the TmpImp rows that every
	 * output path reads back.
	 */
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorTmpImp gestorIMP;
	private GestorCliente gestorCLI;
	/**
	 * Agent record: getImpresora() selects the printer type (1 to 4 are handled), getLinImp()
	 * gives the page length and getLIN() the fixed-position layout string decoded by
	 * CargaParamUSU.
	 */
	private Agente oAgente;
	private General oGeneral;
	private Cliente oCliente;
	private String pcCodCli;
	/**
	 * Running total of the collected amounts written by the body loaders, reset to zero at the
	 * start of each and printed in the closing "Recibi" line.
	 */
	private float pdSuma;
    /**
     * Count of detail rows already sent. The printing loops compare each row's fiImpLin with it,
     * so body rows must be numbered 1, 2, 3 and so on without gaps, which the loaders ensure with
     * a single iInd counter; CreandoPDF instead starts it at 1 and compares with >=.
     */
    private int piLinYaImp;
    /**
     * Number passed as the DE extra; used with pcCodCli to load the customer and find its email,
     * and when non-zero appended to the customer code as /%03d, so 7 prints as /007.
     */
    private int piDE;
    int piRecarga;
    /**
     * Pause in milliseconds from the retardobt preference, applied between Bluetooth search steps,
     * before each foot section and before the final paper feed; 0 means no wait.
     */
    private int piRetardoBT;
    /**
     * Per-line pause from the retardobtli preference, applied after each header and detail row is
     * sent when it is non-zero.
     */
    private int piRetardoBTli;
    
    // usuario 
    private boolean plUSUImpPress;
    /**
     * These separator flags and the widths below are decoded from fixed positions of the agent's
     * LIN string by CargaParamUSU, which only ever switches the flags to true, never back to
     * false.
     */
    private boolean plUSUSepDto;		// separa descuentos
    private boolean plUSUSepDes;
    private boolean plUSUSepPre;		// separa precios
    private boolean plUSUSepImp;		// separa importes
    private boolean plUSUSepCan;		// separa cantidades
    private boolean plUSUSepCod;		// separa codigos
    private boolean plUSUSepTip;		// separa tipos
    private boolean plUSUSepLog;		// separa logotipo
    /**
     * True when position 11 of LIN is '0'; CargaParamLIN then adds the discount column to the
     * title line.
     */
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
	/**
	 * Licence code from the 'licencia' preference, always compared after trim: HIE selects the
	 * Epson 40-column layouts on printer type 1 and for PDF, CML, CGM and BRR add two blank header
	 * rows, LUD changes the closing text and PJL changes two column labels.
	 */
	private String pcShLicencia;
	private boolean plSD=false;
	// impresion
	private int piXXPapel;
	/**
	 * Line counts used by TestOcupa: piXXPapel is the page length from the agent, piXXCab, piXXLin
	 * and piXXPie count header, detail and foot rows in TmpImp, and piXXCorte and piXXLibre are
	 * fixed at 6 and 1. The counters are only ever added to, starting from zero.
	 */
	private int piXXCab;
	private int piXXPie;
	private int piXXLin;
	private int piXXLibre;
	private int piXXCorte; 
	// logo
	private String pcNomLogo; 
	//region Funciones para generar el fichero PDF
	private Font arial;
	/**
	 * Fonts for CreandoPDF, all bold Arial: arial at 8 pt for body text, arialSmall at 6 pt for
	 * captions, arial15 and arial20 for large text. They are created in CreandoPDF.doInBackground
	 * before any PDF element helper reads them.
	 */
	private Font arial15;
	private Font arial20;
	private Font arialSmall;

	/**
	 * Detail rows per printed page, filled by TestOcupa from index 0; a 0 entry marks the end.
	 * ImprimiendoBT walks it page by page and prints the foot only on the page whose next entry is
	 * 0.
	 */
	private final int[] piLinporPag=new int[50];
	int counter;

	//Bluetooth
	private int piAge;
	BluetoothAdapter mBluetoothAdapter;

	/**
	 * Paired device chosen by findBT; openBT builds its RFCOMM socket from it.
	 */
	BluetoothDevice mmDevice;
	/**
	 * Socket and streams opened by openBT; the raw-text tasks write bytes to mmOutputStream and
	 * beginListenForData polls mmInputStream.
	 */
	BluetoothSocket mmSocket;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * volatile because it is written by the UI thread, the print tasks and the listener thread and
	 * read by the listener loop on every pass.
	 */
	volatile boolean stopWorker;

	/**
	 * Row capacity of a page carrying the foot (piHuecoP) and of a page without it (piHuecoG), set
	 * by TestOcupa; ImprimiendoBT compares each page's count with them to decide between a "Suma y
	 * Sigue" line and blank filler lines.
	 */
	private int piHuecoP=0;
	private int piHuecoG=0;
	/**
	 * Last dialog shown by DialogoAviso or AvisoSale; the button handlers dismiss whatever this
	 * field holds.
	 */
	private Dialog customDialog=null;
	/**
	 * Column title line assembled by CargaParamLIN from the label templates and widths.
	 */
	private String pcWTITU="";

	// Dravalor grande
	private BluetoothPort bluetoothPort;
	private CPCLPrinter cpclPrinter;
	/**
	 * Created fresh in each Dravalor task; the Dravalor Bluetooth connection itself is made in
	 * findBT through bluetoothPort.
	 */
	private ESCPOSPrinter escposPrinter;
	/**
	 * Thread running the Dravalor RequestHandler, started by findBT for printer type 3.
	 */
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
	/**
	 * Set by findBT for printer type 3 when the matched name contains SW_; selects the 60-column
	 * loaders and ImprimiendoBT3_1 instead of the 48-column loaders and ImprimiendoBT3.
	 */
	private boolean plDravalorGrande=false;
	/**
	 * True when the matched name contains K419_6688; on printer type 1 it sends the job to
	 * ImprimiendoBT_1, which prints without pagination.
	 */
	private boolean plK419=false;

	/**
	 * Label templates by column (0 article, 3 unit, 4 quantity, 5 type, 7 price, 8 discount, 9
	 * amount, 10 lot) and one-space separators at 11 to 16, filled by CargaParamLIN; the longer
	 * templates are padded with 50 spaces so they can be cut to any width up to that.
	 */
	private final String[] pcWL= new String[50];
	/**
	 * Column widths matching pcWL by index, taken from the piUSU values and the separator flags (1
	 * when a separator is wanted).
	 */
	private final int[] piWLIN= new int[50];

	// guarda a pelo los textos
	/**
	 * Optional header texts. Any that are blank after trim are not printed.
	 */
	//TEXTOS DE LA FACTURA
	private String pcTXTCAB1="";
	/**
	 * Filled by CargaParamCAB, CargaParamCAB2 or CargaParamCABEpson; the last two trim each text
	 * and cut and pad it to 48 or 40 characters.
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

	private Button btnEmail;
	private Button btnSalir;

	private TextView tvTitu;
	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;
	/**
	 * Email panel, hidden until CreandoPDF finishes and EnviarEmail fills it and makes it visible.
	 */
	private LinearLayout lyEmail;
	/**
	 * Set by the raw-socket print tasks once every byte has been written; the listener thread then
	 * stops, flushes and dismisses the progress dialog.
	 */
	private boolean plEmpieza=false;
	/**
	 * Set after a task has sent the job; from then on the exit button asks for confirmation
	 * instead of closing at once.
	 */
	private boolean plImprimiendo=false;

	private ImageButton imgBT;
	private ImageButton imgPDF;

	/**
	 * progress is used by the print and PDF tasks and progress2 by Hilo while it searches and
	 * loads, so Hilo can dismiss its own dialog before a print task shows the other.
	 */
	private ProgressDialog progress;
	private ProgressDialog progress2;

	/**
	 * plFind and plOpen hold the results of findBT and openBT, and ImpresionBT does nothing unless
	 * both are true; plBT and plPDF record which button started Hilo and are cleared after a
	 * successful run.
	 */
	private boolean plFind=false;
	private boolean plOpen=false;
	private boolean plBT=false;
	private boolean plPDF=false;

	/**
	 * Created by DialogoAviso for yes/no dialogs; its message callback throws, which is what ends
	 * the nested Looper.loop() there.
	 */
	private Handler handler=null;

	/**
	 * Epson target string 'BT:' plus the matched device address, set by findBT and passed to
	 * Printer.connect by connectPrinter.
	 */
	private String pcDirEpson="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_impri_pendcobro);

		// Both progress dialogs are created once here and reused by every task.
		progress=new ProgressDialog(FrmImpriPendCobro.this);
		progress2=new ProgressDialog(FrmImpriPendCobro.this);

		// The starting intent must carry the customer code as the Cliente extra and the number as
		// the DE extra.
		Bundle bundle = getIntent().getExtras();
		pcCodCli = bundle.getString("Cliente");
		piDE=bundle.getInt("DE");
		pcNomFichero="ReciboCobro";

		tvTitu=(TextView)findViewById(R.id.tvTitu);
		tvTitu.setText("Recibo de Cobro");

		btnSalir=(Button)findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// Once a job has been sent, leaving needs a yes/no confirmation: Si closes through
				// Salida, No just returns to the screen.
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
			// Choosing Bluetooth hides the PDF button and loads the layout parameters on the UI
			// thread before Hilo searches, connects and fills the rows in the background.
			public void onClick(View view) {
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

				// plPDF must be set before CargaParametros and CargaDatos because both branch on
				// it; the PDF button is disabled, so a second tap cannot start another run.
				plPDF=true;
				if (CargaPath()){
					imgBT.setVisibility(View.GONE);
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
		// Starts the prepared email and closes this screen right after the chooser is launched.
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

		// The licence must be known before any loader runs, since most layouts branch on it.
		leeParametros();

		// Start-up order matters: the helpers need the open database, the agent lookup needs
		// oGeneral.getAge(), and initializeObject needs the activity. When the agent code is 0 or
		// the agent cannot be loaded, the remaining set-up is skipped and the screen stays open.
		if (AbrirBD()){
			CargaGestores();
			CargaRetardoBT();

			CargaCliente();
			if (CargaGenerales()){
				piAge=oGeneral.getAge();

                if ((piAge)!=0){
                    if (CargaAgente()){
	
						initializeObject();

						// Unless the FrmStart flag lshSiPDF is set, printing starts by itself as
						// if the Bluetooth button had been tapped.
						if (!FrmStart.lshSiPDF){
							imgBT.performClick();
						}

                    }
                }

			}else{
				AvisoSale("Inicio ReciboCobro", "Error generales", "");
			}

		}else{
			// AvisoSale shows its dialog and waits in a nested message loop until its button
			// closes the screen.
			AvisoSale("Inicio ReciboCobro","No existe Base de Datos","");
			finish();
		}

    }

    @Override
    protected void onDestroy() {
        // Removes this activity as listener before dropping the static printer, so a later job
        // result is not delivered to this screen.
        if (mPrinter != null) {
            mPrinter.setReceiveEventListener(null);
            mPrinter = null;
        }
        super.onDestroy();
    }

	public void CargaRetardoBT(){

		// Both delays default to 0 when the preferences are absent.
		SharedPreferences prefe=getSharedPreferences("parametros",MODE_PRIVATE);
		piRetardoBT=prefe.getInt("retardobt",0);
		piRetardoBTli=prefe.getInt("retardobtli",0);

	}

	/**
	 * Chooses which header texts to load from the printer type, the licence and plPDF, then builds
	 * the column title and calls gestorIMP.Acera() before CargaDatos writes any row. Type 1 uses
	 * the Epson 40-column texts for licence HIE and TextosImp otherwise; type 2, and type 3 when
	 * printing, use the 48-column Textostic texts; type 3 for PDF loads no header texts, so the
	 * blank pcTXTCAB fields are skipped later; type 4 uses the Epson texts. Any other type loads
	 * nothing.
	 */
	private void CargaParametros(){

		try{
			
			if(oAgente.getImpresora()==1){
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
			// This runs on the UI thread, so AvisoSale shows its dialog and its button closes the
			// screen.
			AvisoSale("Error cargando ParamCABUSULIN","","");
		}

	}
	
	/**
	 * Writes header, body and foot rows into TmpImp with the loaders that match the layout, each
	 * stage running only when the previous one returned true, and then paginates with TestOcupa
	 * for all but the Epson layouts. PDF output always takes the first branch whatever the printer
	 * type. It runs inside Hilo's background thread, where AvisoSale only records its title in
	 * pcERROR_MENS, and Hilo.onPostExecute reports it.
	 */
	private void CargaDatos(){
		
		try{
			if (oAgente.getImpresora()==1 || plPDF){
				if (pcShLicencia.trim().equals("HIE")){
					// Epson
					if (CargaCABEEpson()){
						if (CargaCUERPOEpson()){
							// The foot loaders have no failure path and return true, so in these
							// chains only header and body failures reach their own messages; an
							// exception from gestorIMP ends up in the outer catch instead.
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
					if (CargaCABE1()){
						if (CargaCUERPO1()){
							if (CargaPIE1()){
								// Only the non-Epson layouts are paginated; ImprimiendoBT reads
								// piLinporPag and CreandoPDF reads piXXLin afterwards.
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
					// plDravalorGrande comes from findBT, so this branch depends on the search
					// having run; the large model uses the 60-column layout.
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

		// Clears the error state and the end-of-job flag that the listener thread watches, then
		// hands off to the task that matches the printer; it does nothing unless findBT and openBT
		// both succeeded. Called from Hilo.onPostExecute on the UI thread.
		this.piERROR_CODE = 0;
		this.pcERROR_MENS = "";
		this.plEmpieza = false;

		if (plFind && plOpen){
			if (oAgente.getImpresora()!=3){
			    // Type 3 prints through the Dravalor port and Hilo skips openBT for it, so there
			    // is no input stream to poll.
			    beginListenForData();
			}
			
			if (oAgente.getImpresora()==1){
				// Licence HIE on printer type 1 takes the Epson ePOS path, the same as type 4.
				if (pcShLicencia.trim().equals("HIE")) {
					// Epson
					runPrintReceiptSequence();					
				}else{
					// K419 models get the single-pass task; other type-1 printers get the
					// paginated one driven by piLinporPag.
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
      	// Looks through the paired devices for the first whose name contains one of pcTiposBT,
      	// records it in mmDevice and pcDirEpson and sets plK419 and plDravalorGrande. Returns
      	// false with piERROR_CODE 1 when there is no adapter, 2 when no name matches, and 3 or 4
      	// when an exception is thrown.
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
                    // The enable request is only started here and the search continues at once;
                    // with the adapter still off the bonded set may be empty, which ends the
                    // search with lRes false.
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                lRes=false;

				Retardo(piRetardoBT);

                // An empty paired list leaves lRes false without setting an error code; Hilo then
                // reports "No encuentra dispositivo".
                if(pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
                        if (device.getName() == null) {
                            continue;
                        }
                        // Once a device has matched, the remaining paired devices are skipped, so
                        // the first match in the set's iteration order wins.
                        if (!lRes){
							// busca modelos
							int iTiposIMP=pcTiposBT.length;
							for (int i=0; i<iTiposIMP; i++){

								// Paused before each name test: a device matching the third name
								// has waited three times, and one matching none of the 16 names
								// waits 16 times.
								Retardo(piRetardoBT);

								String cTipoBT=pcTiposBT[i];
                            	// Names are matched as case-sensitive substrings, which is why
                            	// "mobile printer" appears in three spellings.
                            	if (device.getName().indexOf(cTipoBT)!=-1) {
									mmDevice = device;
									// ePOS addresses Bluetooth printers as 'BT:' plus the device
									// address; connectPrinter uses this string.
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

										// For type 3 the Dravalor port is connected during the
										// search, which is why Hilo skips openBT for that type.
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
						// For type 3 this thread is started after the search whether or not a
						// device matched.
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

    /**
     * Opens an RFCOMM socket to mmDevice on the Serial Port Profile UUID and keeps its streams; if
     * the first connect throws IOException it tries once more with a new socket. Other exceptions
     * return false with code 5 or 6, while a failed retry returns false with only the message set,
     * and Hilo then replaces both with code 3.
     */
    private boolean openBT() {

		boolean lRes;
        try {
			// Standard SerialPortService ID

			Retardo(piRetardoBT);

			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			// A failure creating the socket is swallowed; if mmSocket is still null, the next call
			// throws the NullPointerException handled below with code 5.
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception e1) {

			}


			Retardo(piRetardoBT);

			     // Closed first if already connected, so connect() always starts from a closed
			     // socket.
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

        // Setting stopWorker first ends the listener loop before its input stream is closed;
        // exceptions are printed, not thrown.
        try {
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


	/**
	 * The three bytes are ESC, '-' and 1; ImprimiendoBT and ImprimiendoBT2 send rows marked 's'
	 * between this and pSUBRANO.
	 */
	public void pSUBRASI() throws IOException {
		// Activar Subrayado
		mmOutputStream.write(27);
		mmOutputStream.write(45);
		mmOutputStream.write(1);
	}

	/**
	 * Sent after each 's' row, so the underline does not carry over to the next one.
	 */
	public void pSUBRANO() throws IOException {
		// Desactivar Subrayado
		mmOutputStream.write(27);
		mmOutputStream.write(45);
		mmOutputStream.write(0);
	}

	/**
	 * A single control byte sent before a row marked 'd'; pDOBLENO follows that row, so only it is
	 * enlarged.
	 */
	public void pDOBLESI() throws IOException {
		// Activar Tamaño Doble
		mmOutputStream.write(14);
	}

	public void pDOBLENO() throws IOException {
		// Desactivar Tamaño Doble
		mmOutputStream.write(20);
	}

	/**
	 * Sends ESC, 97 and the count as one byte; OutputStream.write(int) keeps only the low 8 bits,
	 * so a count of 256 goes out as 0. ImprimiendoBT uses it to fill the unused detail lines of a
	 * page.
	 */
	public void pSALTA(int iVeces) throws IOException {
		// Salta
		mmOutputStream.write(27);
		mmOutputStream.write(97);
		mmOutputStream.write((char)iVeces);
	}

	/**
	 * Meant to produce iVeces lines in total: the command is given iVeces-1 and a line of 60
	 * spaces plus a newline follows it. ImprimiendoBT uses it to run each page out to piXXPapel
	 * lines.
	 */
	public void pSALTAFINAL(int iVeces) throws IOException {
		// salta x-1,
		mmOutputStream.write(27);
		mmOutputStream.write(97);
		mmOutputStream.write((char)(iVeces-1));

		// Y se mete una en blanco
		String cLinea = MdShared.Repite(" ",60);
		cLinea=cLinea+"\n";
		mmOutputStream.write(cLinea.getBytes());
	}

	/**
	 * Sleeps the calling thread, which is a background thread in the tasks but the UI thread in
	 * Hilo.onPostExecute; an interrupt or a negative value makes sleep throw, which is swallowed.
	 */
	public void Retardo(int milisegundos){
		try{
			Thread.sleep(milisegundos);
		}catch(Exception e){}
	}

    // escucha lo que devuelve la impresora bluetooth
    void beginListenForData() {
        // Starts a thread that polls mmInputStream: bytes are collected into readBuffer up to each
        // newline (10) and then dropped, and once nothing is waiting and plEmpieza is set it
        // stops, flushes the output stream and dismisses the progress dialog. This is what closes
        // the dialog after a successful ImprimiendoBT or ImprimiendoBT2 run, whose onPostExecute
        // dismisses it only on error.
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10;
            stopWorker = false;
            readBufferPosition = 0;
            // Fixed 1024-byte buffer; readBufferPosition goes back to 0 at each newline.
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
					while(!Thread.currentThread().isInterrupted() && !stopWorker)   {
                        try {

							// available() lets the loop check without blocking, so it can notice
							// plEmpieza between reads.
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

										// The posted runnable is empty, so each received line is
										// discarded.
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

								// plEmpieza is set only after the task has written everything, so
								// an idle input stream before that point does not end the loop.
								if (plEmpieza){
									stopWorker=true;
									mmOutputStream.flush();

                                    progress.dismiss();

                                }

							}
                        } catch (IOException ex) {
                            // A read or flush failure just stops the loop; nothing is reported.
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
	 * Prepares text for the printer by turning acute and grave vowels in either case into the
	 * plain vowel, the apostrophe into a dot and any character with code 165 into N; everything
	 * else passes through. For example "Ctra. d'Álava" becomes "Ctra. d.Alava". A null argument
	 * throws from length().
	 */
	private String Filtro(String cDato){
		String cRes="";

		for (int i=0; i<cDato.length(); i++){
			switch (cDato.charAt(i)){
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

			if (!cNuevaLetra.trim().equals("")){
				cRes=cRes+cNuevaLetra;
			}else{
				cRes=cRes+cDato.substring(i,i+1);
			}
		}

		return cRes;
	}
	
	/**
	 * True for codes 32 to 126, the printable ASCII range: space counts, 127 does not.
	 */
	public static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }
    /**
     * Runs after CreandoPDF: shows the email panel and fills it in. The recipient is column 3 of
     * the last CLIMAIL row for this customer code and number, empty when there is none, and the
     * subject appends the fiscal name from GENERAL row 1.
     */
    private void EnviarEmail(){
        String cQuery;
        String cEmail="";
        String cEmpresa="";

        lyEmail.setVisibility(View.VISIBLE);
        // The customer code is bound as a query parameter, while piDE, an int, is concatenated
        // into the text.
        cQuery  = "SELECT * From CLIMAIL where fcEMCod = ? AND fiEMDE = " + piDE;
        final Cursor rdr1 = db.rawQuery(cQuery,new String[]{String.valueOf(pcCodCli)});
        if (rdr1.moveToFirst()){
            do	{
                cEmail=rdr1.getString(3);
            } while(rdr1.moveToNext());
        }
        rdr1.close();
        // Recuperamos Nombre Fiscal de la empresa
        cQuery  = "SELECT fcGenNomFiscal From GENERAL WHERE fiGenCod = 1";
        final Cursor rdr = db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()){
            do	{
                cEmpresa=rdr.getString(0);
            } while(rdr.moveToNext());
        }
        rdr.close();
        etReceptor.setText(cEmail.trim());
        etAsunto.setText("Recibo de Cobro " +cEmpresa.trim());
        etMensaje.setText("Documento contenido en fichero adjunto.");
    }
    /**
     * Builds an ACTION_SEND with the PDF at pcNomFac attached through the welrozo.app.provider
     * FileProvider, plus the read-grant flag so the chosen mail app can open it; if no app can
     * handle it, a toast is shown. FileProvider.getUriForFile throws when the file lies outside
     * the provider's configured paths.
     */
    protected void SendEmail() {
        String[] recipients={etReceptor.getText().toString()};
        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL  , recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT   , etMensaje.getText().toString());
        File  pdf = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", pdf);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try{
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex){
            Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the page heading for CreandoPDF as a two-column table: the document type and customer
     * boxes side by side, the agent and page line across both columns, then the column captions
     * across both.
     */
    private Element CABPDF(int iPag){
        Element element;

        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);

        element=TipoDocu();
        PdfPCell cell=createCell(1,1);
        cell.addElement(element);
        table.addCell(cell);

        element=DatosCli();
        cell=createCell(1,1);
        cell.addElement(element);
        table.addCell(cell);

        element=Agente(iPag);
        cell=createCell(2,1);
        cell.addElement(element);
        table.addCell(cell);

        PdfPTable wTable=(PdfPTable) TituLin();
        cell=new PdfPCell(wTable);
        cell.setColspan(2);
        cell.setBorderWidth(.3f);
        table.addCell(cell);
        return table;
    }
    /**
     * One body row as a borderless five-column table in 35:12:12:12:12 proportions, so the text
     * column takes 35/83, about 42%, of the width and the four amounts share the rest, right
     * aligned. Each row is its own table, which keeps the widths equal to TituLin's.
     */
    private Element LINEAPDF(String c1,String c2,String c3,String c4,String c5){

        PdfPTable table = new PdfPTable(new float[]{35,12,12,12,12});
        table.setWidthPercentage(100);
        PdfPCell cell=new PdfPCell(new Paragraph(c1,arial));cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);cell.setBorderWidthRight(0f);cell.setBorderWidthTop(0f);cell.setBorderWidthBottom(0f);cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(c2,arial));cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);cell.setBorderWidthRight(0f);cell.setBorderWidthTop(0f);cell.setBorderWidthBottom(0f);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(c3,arial));cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);cell.setBorderWidthRight(0f);cell.setBorderWidthTop(0f);cell.setBorderWidthBottom(0f);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(c4,arial));cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);cell.setBorderWidthRight(0f);cell.setBorderWidthTop(0f);cell.setBorderWidthBottom(0f);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(c5,arial));cell.setBorderWidth(0f);
        cell.setBorderWidthLeft(0f);cell.setBorderWidthRight(0f);cell.setBorderWidthTop(0f);cell.setBorderWidthBottom(0f);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }
    /**
     * Boxed "Tipo documento" caption over a 72-point cell holding the title in 20 pt, two empty
     * lines and the current date and time.
     */
    private Element TipoDocu(){
        String c1,c2,c3,c4;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell=new PdfPCell(new Paragraph("Tipo documento",arialSmall));
        cell.setPadding(2); cell.setGrayFill(.85f); cell.setBorderWidth(.3f);
        table.addCell(cell);
        cell = new PdfPCell();cell.setBorderWidth(.3f); cell.setFixedHeight(72);
        c1="Recibo de cobro";c2="";c3="";c4="Fecha: " + "   "+getFechaActual() + " " +  getHoraActual();
        Paragraph p=new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * Customer box: fiscal name in 20 pt, then trade name, address, postcode, town and phone,
     * province, and CIF with the code and number formatted %3d, in a 137-point cell.
     */
    private Element DatosCli(){
        String c1,c2,c3,c4,c5,c6;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell=new PdfPCell(new Paragraph("Datos cliente",arialSmall));
        cell.setPadding(2);cell.setGrayFill(.85f); cell.setBorderWidth(.3f);
        table.addCell(cell);
        cell = new PdfPCell();cell.setBorderWidth(.3f); cell.setFixedHeight(137);
        c1=oCliente.getNomFis();
        c2=oCliente.getNomCom();
        c3= oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
        c4= oCliente.getCodPos()+ " " + oCliente.getPoblacion() + "   " + "Tlf:"+oCliente.getTelefono1();
        c5= oCliente.getProvincia();
        c6= oCliente.getCif() + "          " +oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(),"%3d",oCliente.getDE());
        Paragraph p=new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        p.add(new Phrase(c5 + "\n", arial));
        p.add(new Phrase(c6 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);

        return table;
    }
    /**
     * Agent code (%3d) and name are right-padded to 193 characters before the page number, so
     * "Página" follows a long run of spaces; the cell has no border and a fixed 16-point height.
     */
    private Element Agente(int iPag){
        String c1,c2;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();cell.setPadding(2);cell.setBorderWidth(0);cell.setFixedHeight(16);
        c1=String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) +  " - " + oAgente.getNom();
        c1=MdShared.RPAD(c1,193);
        c2="Página: " + String.format(Locale.getDefault(),"%3d",iPag);
        Paragraph info=new Paragraph(c1 + c2,arial);
        info.setLeading(9);
        cell.addElement(info);
        table.addCell(cell);
        return table;
    }
    /**
     * Caption row with the same 35:12:12:12:12 widths as LINEAPDF: Documento, Importe, Cobrado,
     * Efectivo, Pendiente.
     */
    private Element TituLin(){
        PdfPTable table = new PdfPTable(new float[]{35,12,12,12,12});
        table.setWidthPercentage(100);
        PdfPCell cell=new PdfPCell(new Paragraph(" Documento",arialSmall));
        cell.setPadding(2);cell.setBorderWidth(.3f);cell.setGrayFill(.85f);cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(" Importe",arialSmall));
        cell.setPadding(2);cell.setBorderWidth(.3f);cell.setGrayFill(.85f);cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(" Cobrado",arialSmall));
        cell.setPadding(2);cell.setBorderWidth(.3f);cell.setGrayFill(.85f);cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(" Efectivo",arialSmall));
        cell.setPadding(2);cell.setBorderWidth(.3f);cell.setGrayFill(.85f);cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell=new PdfPCell(new Paragraph(" Pendiente",arialSmall));
        cell.setPadding(2);cell.setBorderWidth(.3f);cell.setGrayFill(.85f);cell.setVerticalAlignment(Element.ALIGN_BOTTOM);cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }
    /**
     * Empty cell with no padding and a thin border, spanning the given columns and rows.
     */
    private PdfPCell createCell(int colspan, int rowspan){
        PdfPCell cell=new PdfPCell();
        cell.setPadding(0);cell.setBorderWidth(.3f);
        cell.setColspan(colspan);cell.setRowspan(rowspan);
        return cell;
    }
    //endregion

    //region Impresión con la impresora Epson
    private boolean CargaPath(){
        // Sets pcNomFac to MiBaseDeDatos/ReciboCobro-yyyy_MM_dd.pdf under the app's external files
        // folder and pcNomLogo to logo.jpg in the same folder, creating it when missing. Runs on
        // the same day give the same name, so a new PDF replaces the earlier one. Returns false
        // only if building the path throws.
        String pcNomFich="";

        boolean lRes = false;

        pcNomFichero.trim();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
            Date fechaDate = new Date();
            pcNomFich= pcNomFichero.trim() + "-" + formatter.format(fechaDate);
        } catch (Exception e) {pcNomFich=pcNomFichero.trim();}

        try {
            String path = getExternalFilesDir(null) + "/MiBaseDeDatos/";
            File dir = new File(path);
            if (!dir.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                dir.mkdirs();
            }
            pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
            lRes=true;
        } catch (Exception e) {lRes=false;}


        return lRes;
    }
    /**
     * 60-column header for the generic and large Dravalor printers and for the PDF. Rows go into
     * TmpImp as type C (optional texts 1-5, date on 6, title on 7), D (customer and agent on 1-6)
     * and F (column captions on 7); condition 's' marks rows that the print tasks underline or
     * follow with a rule. Any exception returns false.
     */
    private boolean CargaCABE1() {
        String cDato, cDato1,cNomComImp;

        boolean lRes = true;
        try {
            if (!pcTXTCAB1.trim().equals(""))
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB2.trim().equals(""))
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB3.trim().equals(""))
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB4.trim().equals(""))
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB5.trim().equals(""))
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0);
            if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
            {
                // dos lineas en blanco adicionales en la cabecera
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                // Both extra rows reuse line number 5 and so tie with the fifth optional text,
                // since header rows are ordered by type and line only.
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }

            cDato = "Fecha :" +  getFechaActual() + " " +  getHoraActual();
            // "Fecha :dd/MM/yyyy HH:mm:ss" is 26 characters, so padding it to 60 with
            // MdShared.LPAD adds 34.
            cDato1=MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
            // 22 + 15 + 23 = 60 characters, centring the title.
            cDato = MdShared.Repite(" ", 22) + "RECIBO DE COBRO" + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

            // Fiscal name, street, town, province and agent name pass through Filtro; sigla,
            // number, postcode, phone, code and CIF are used as stored.
            cDato = Filtro(oCliente.getNomFis());
            gestorIMP.GrabaTmp("D", 1, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            cDato = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            gestorIMP.GrabaTmp("D", 2, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            cDato = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   " + "Tlf:" + oCliente.getTelefono1();
            gestorIMP.GrabaTmp("D", 3, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            // With code C001 and piDE 7 this yields "C001/007" after trim; with piDE 0 only the
            // code is printed.
            cDato1 = "     " + oCliente.getCodigo();
            if (piDE != 0) {
                cDato1 = cDato1 + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }
            cDato = Filtro(oCliente.getProvincia()) + " Cod:" + cDato1.trim() + "  CIF:" + oCliente.getCif();
            gestorIMP.GrabaTmp("D", 4, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            // Padding to 40 plus a 20-space indent gives a 60-character row.
            cNomComImp=MdShared.RPAD(oCliente.getNomCom(),40);
            //Nombre comercial con sangria
            cDato = MdShared.Repite(" ", 20) + cNomComImp;
            gestorIMP.GrabaTmp("D", 5, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

            cDato = "Agente "+String.format(Locale.getDefault(),"%03d",oAgente.getCodigo())+" "+Filtro(oAgente.getNom().trim());
            cDato1= MdShared.RPAD(cDato,60);
            gestorIMP.GrabaTmp("D", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);


            // The caption row is type F, so it sorts after every C and D row and closes the
            // header; it is exactly 60 characters.
            cDato = "        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception e) { lRes = false;}
        return lRes;
    }
    /**
     * 48-column version of CargaCABE1 for type 2 and the small Dravalor model: each customer row
     * is cut to 46 characters and framed by a space on each side, and there are no
     * licence-specific blank rows.
     */
    private boolean CargaCABE2() {
        String cDato, cDato1;

        boolean lRes = true;
        try {
            if (!pcTXTCAB1.trim().equals(""))
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB2.trim().equals(""))
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB3.trim().equals(""))
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB4.trim().equals(""))
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0);
            if (!pcTXTCAB5.trim().equals(""))
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0);

            cDato = "Fecha :" +  getFechaActual() + " " +  getHoraActual();
            // 47 + 1 = 48 characters.
            cDato1 = MdShared.LPAD(cDato, 47) + " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
            // 16 + 15 + 17 = 48 characters.
            cDato = MdShared.Repite(" ", 16) + "RECIBO DE COBRO" + MdShared.Repite(" ", 17);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

            cDato = Filtro(oCliente.getNomFis());
            // Cut before padding, so a long fiscal name cannot push the row past 48.
            if (cDato.length()>46){cDato=cDato.substring(0,46);}
            cDato1 = " " + MdShared.RPAD(cDato, 46) + " ";
            gestorIMP.GrabaTmp("D", 1, "", cDato1, "", "", "", "", "", "", "", "", "", 0);
            cDato = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            if (cDato.length()>46){cDato=cDato.substring(0,46);}
            cDato1 = " " + MdShared.RPAD(cDato, 46) + " ";
            gestorIMP.GrabaTmp("D", 2, "", cDato1, "", "", "", "", "", "", "", "", "", 0);
            cDato = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   " + "Tlf:" + oCliente.getTelefono1();
            if (cDato.length()>46){cDato=cDato.substring(0,46);}
            cDato1 = " " + MdShared.RPAD(cDato, 46) + " ";
            gestorIMP.GrabaTmp("D", 3, "", cDato1, "", "", "", "", "", "", "", "", "", 0);
            cDato1 = "     " + oCliente.getCodigo();
            if (piDE != 0) {
                cDato1 = cDato1 + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }
            cDato = Filtro(oCliente.getProvincia()) + " Cod:" + cDato1.trim() + "  CIF:" + oCliente.getCif();
            if (cDato.length()>46){cDato=cDato.substring(0,46);}
            cDato1 = " " + MdShared.RPAD(cDato, 46) + " ";
            gestorIMP.GrabaTmp("D", 4, "", cDato1, "", "", "", "", "", "", "", "", "", 0);

            String cNomComImp=MdShared.RPAD(oCliente.getNomCom(),40);
            //Nombre comercial con sangria
            cDato = MdShared.Repite(" ", 8) + cNomComImp;
            gestorIMP.GrabaTmp("D", 5, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

            cDato = "Agente " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + " " + Filtro(oAgente.getNom().trim());
            cDato1 = " " + MdShared.RPAD(cDato, 46) + " ";
            gestorIMP.GrabaTmp("D", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
            // Exactly 48 characters.
            cDato = "   DOCUMENTO        IMPORTE  COBRADO  PENDIENTE ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception e) { lRes = false;}
        return lRes;
    }
    
	/**
	 * 40-column header for the Epson path, with the same row types and line numbers as the other
	 * header loaders: customer rows are cut to 38 and framed to 40, the date is padded to 39 plus
	 * a space, and the title is 12 + 15 + 13 characters.
	 */
	private boolean CargaCABEEpson()
	{
		boolean lRes = true;
		
		try {			
				// Imprime cabecera	
				if ( !pcTXTCAB1.trim().equals("") )
				   gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0);
				if ( !pcTXTCAB2.trim().equals("") )
				   gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0);
				if ( !pcTXTCAB3.trim().equals("") )
				   gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0);
				if ( !pcTXTCAB4.trim().equals("") )
				   gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0);
				if ( !pcTXTCAB5.trim().equals("") )
				   gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0);
				
				// imprime fecha y titulo
				String cDato,cDato1,cDato2,cDato3,cDato4,cDato5;
				
				cDato = "Fecha :"+getFechaActual()+" "+getHoraActual();
				cDato1 = MdShared.LPAD(cDato,39)+" ";
				gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","",0);
				cDato2 = MdShared.Repite(" ",12)+"RECIBO DE COBRO"+MdShared.Repite(" ",13);
				gestorIMP.GrabaTmp("C",7,"s",cDato2,"","","","","","","","","",0);
         
				// Imprime datos del cliente
				cDato3 = Filtro(oCliente.getNomFis());
				if ( cDato3.length() > 38 )
					cDato3 = cDato3.substring(0,38);
				cDato4 = " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",1,"",cDato4,"","","","","","","","","",0);		  
                
				cDato5 = oCliente.getSigla().trim()+" "+Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero();
				if ( cDato5.length() > 38 )
					cDato5 = cDato5.substring(0,38);
				cDato  = " "+MdShared.RPAD(cDato5,38)+" "; 
				gestorIMP.GrabaTmp("D",2,"",cDato,"","","","","","","","","",0);
                
				cDato3 = oCliente.getCodPos() + " "+Filtro(oCliente.getPoblacion())+"   Tlf:"+oCliente.getTelefono1();
				if ( cDato3.length() > 38 )
					cDato3 = cDato3.substring(0,38);
				cDato  = " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",3,"",cDato,"","","","","","","","","",0);
                
				cDato3 = "     "+oCliente.getCodigo();
          	 	if ( piDE != 0 )
        		   cDato3 += "/"+String.format(Locale.getDefault(),"%03d",piDE);
				cDato3 = Filtro(oCliente.getProvincia())+" Cod:"+cDato3.trim()+"  CIF:"+oCliente.getCif();
				if ( cDato3.length() > 38 )
					cDato3 = cDato3.substring(0,38);
				cDato  = " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",4,"",cDato,"","","","","","","","","",0);

				// Padded to 40 and then cut to 39, so with the leading space the row is 40
				// characters.
				cDato3 = MdShared.RPAD(oCliente.getNomCom(),40 );
				if ( cDato3.length() > 39 )
					cDato3 = cDato3.substring(0,39);
				cDato = " "+MdShared.RPAD(cDato3,39); 
				gestorIMP.GrabaTmp("D",5,"s",cDato,"","","","","","","","","",0);         
				
				cDato3 = "Agente "+String.format(Locale.getDefault(),"%03d",oAgente.getCodigo()) + " "+Filtro(oAgente.getNom().trim());
				cDato =  " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",6,"s",cDato,"","","","","","","","","",0);
				
				// Exactly 40 characters.
				cDato = " DOCUMENTO    IMPORTE  COBRADO PENDIENTE";
				gestorIMP.GrabaTmp("F",7,"s",cDato,"","","","","","","","","",0);
					
		} catch (Exception e) {
			lRes=false;
		} 
        		
		return lRes;
	}

	private boolean CargaCUERPO1()
	{			 
		// Body for the 60-column layout and the PDF: one L row per TmpCob entry with a non-zero
		// collected amount, then the receipt sentence and, when TmpPagCob has rows, a "PAGARES
		// RECOGIDOS" heading with one row per pagare. All rows share one counter, so line numbers
		// run 1 to n without gaps, which the printing loops rely on.
		boolean lRes = true;
		
		try {					
				String cQuery;
				String cDato,cChar01,cChar02,cChar03,cChar04,cChar05;
				float  dCob,dPen,dEfe; 
								  		 
				cQuery = "SELECT * FROM TmpCob";
				int iInd  = 0;
				boolean lSW=false;
			 		
				Cursor rdr = db.rawQuery(cQuery,null);
				pdSuma = 0;
				
				if (rdr.moveToFirst()) {
					do {
						
						// TmpCob columns by position: 1 document number, 8 dPen, 9 dCob, 10 dEfe
						// and 15 the amount printed first.
						dCob = rdr.getFloat(9);
						dEfe = rdr.getFloat(10);
			
						// Rows with nothing collected are skipped; continue inside a do-while
						// still evaluates moveToNext, so the loop advances.
						if ( dCob == 0 ) continue;
							
						cDato = rdr.getString(1); // Num Fra 
														
						// Padded to 40, so substring(0,27) cannot fail on a short number; longer
						// numbers are cut to 27 characters.
						cDato=MdShared.RPAD(cDato,40);
						cChar01 = cDato.substring(0,27);
						// %10.2f uses the default locale: 1234.5 becomes "   1234,50" where the
						// decimal separator is a comma and "   1234.50" otherwise.
						cChar02 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(15));
						dPen=rdr.getFloat(8);
						rdr.getInt(20);
						cChar03 = String.format(Locale.getDefault(),"%10.2f",dCob);
						cChar04 = String.format(Locale.getDefault(),"%10.2f",dPen);
						cChar05 = String.format(Locale.getDefault(),"%10.2f",dEfe);
					 	// Rounded to two decimals after each addition, so float drift does not
					 	// reach the printed total.
					 	pdSuma=MdShared.Redondea(pdSuma+dCob,2);
						iInd++;
						// The printed text joins document, amount, collected and pending (27 + 30
						// = 57 characters); the five pieces, dEfe included, are also passed
						// separately, and the collected amount goes into the numeric argument.
						cDato = cChar01+cChar02+cChar03+cChar04;
					 	gestorIMP.GrabaTmp("L",iInd,"",cDato,cChar01,cChar02,cChar03,cChar04,cChar05,"","","","",dCob);	
							
					} while (rdr.moveToNext());
				 } 
                    
			    rdr.close();
			    // cierra cuadro
			    if ( pcShLicencia.trim().equals("LUD") )
			    {
			    	// LUD puts the total on its own row marked 'd', which ImprimiendoBT prints at
			    	// double size; other licences put it inside the sentence.
			    	iInd++;
	         		gestorIMP.GrabaTmp("L",iInd,"","","","","","","","","","","",0);
	         		
			    	iInd++;
	         		cDato = " Recibi como pago de las facturas arriba indicadas :        ";
	         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);
	         		
			    	iInd++;
	         		cDato="         ( "+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
	         		gestorIMP.GrabaTmp("L",iInd,"d",cDato,"","","","","","","","","",0);
	         		       
			    } else {
			    	iInd++;
	         		gestorIMP.GrabaTmp("L",iInd,"","","","","","","","","","","",0);         		

			    	iInd++;
	         		cDato = " Recibi la cantidad de ( "+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
	         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

			    	iInd++;
	         		cDato = " como pago de las facturas arriba indicadas.";
	         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		
			    } 
			    
			    // Imprime pagares
				cQuery = "SELECT * FROM TmpPagCob";
				// TmpPagCob column 2 is the pagare code, 3 the due date and 4 the amount, giving
				// 15 + 10 + 10 = 35 characters; the heading row is written only before the first
				// one.
				rdr = db.rawQuery(cQuery,null);
				if (rdr.moveToFirst()) {
					do {
						if ( !lSW )
						{
	         		        iInd++;
	         		        cDato = "     - PAGARES RECOGIDOS -  ";
	         		        gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		
							lSW=true;
						}
												 
						cChar03 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(4));
						cChar01 = MdShared.RPAD(rdr.getString(2),15); // codigo pagare
						cChar02 = MdShared.RPAD(rdr.getString(3),10); // Vto
						 
						iInd++;
						 
						cDato = cChar01+cChar02+cChar03;
						gestorIMP.GrabaTmp("L",iInd,"",cDato,cChar01,cChar02,cChar03,"","","","","","",0);
	                     
						} while (rdr.moveToNext());  
				}
				rdr.close();
				
		} catch (Exception e) {
			lRes= false;
		}

		return lRes;
	}

	// imprime en 48 columnas
	private boolean CargaCUERPO2()
	{			 
		// 48-column body: the document is cut to 20, amount and collected are trimmed and cut to
		// 9, pending to 10, then all are left-padded back, so each row is 20 + 9 + 9 + 10 = 48.
		// dEfe is read but not printed, and no separate fields or pagare rows are written.
		boolean lRes = true;
		
		try {					
				       
				String cQuery,cChar01,cChar02,cChar03,cChar04,cChar05,cDato;
				float  dCob,dPen,dEfe; 
				  		 
				cQuery = "SELECT * FROM TmpCob";
				int iInd  = 0;
				
				Cursor rdr = db.rawQuery(cQuery,null);
				
				pdSuma = 0;
				
				if (rdr.moveToFirst()) {
					do {
						
						dCob = rdr.getFloat(9);
						dEfe = rdr.getFloat(10);
			
						if ( dCob == 0 ) continue;
							
						cDato = rdr.getString(1); // Num Fra 
						cDato=MdShared.RPAD(cDato,40);
						cChar01 = cDato.substring(0,20);
						cChar02 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(15));
						dPen=rdr.getFloat(8);
						cChar03 = String.format(Locale.getDefault(),"%10.2f",dCob);
						cChar04 = String.format(Locale.getDefault(),"%10.2f",dPen);
						cChar05 = String.format(Locale.getDefault(),"%10.2f",dEfe);
						 
						pdSuma=pdSuma+dCob;
						iInd++;
						 
						cChar02 = cChar02.trim();
						cChar03 = cChar03.trim();
						// Values longer than the column keep their first characters: "1234567,89"
						// becomes "1234567,8" in 9 columns.
						if(cChar02.length()>9)
						   cChar02=cChar02.substring(0,9);
						if(cChar03.length()>9)
						   cChar03=cChar03.substring(0,9);
						if(cChar04.length()>10)
						   cChar04=cChar04.substring(0,10);
						
						cChar02= MdShared.LPAD(cChar02,9);
						cChar03= MdShared.LPAD(cChar03,9);
						cChar04= MdShared.LPAD(cChar04,10);
						
						// no imprimo la Efectiva
						cDato = cChar01+cChar02+cChar03+cChar04;									
						gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",dCob);
						
					} while (rdr.moveToNext());
				 } 
			    rdr.close();
			    
			    // cierra cuadro
	            iInd++;
         		cDato = MdShared.RPAD(" ",48);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		cDato = MdShared.RPAD(" ",48);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		// Cut to 46 and framed by a space on each side to reach 48.
         		cDato = " Recibi la cantidad de("+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
		        if(cDato.length()>46)
		        	cDato=cDato.substring(0,46);
		        cDato=" "+MdShared.RPAD(cDato,46)+" ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		cDato = " como pago de las facturas arriba indicadas.    ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

		} catch (Exception e) {
			lRes=false;
		}
	   		
		return lRes;
	}
			

	private boolean CargaCUERPOEpson()
	{			 
		// 40-column body: document 16, amount 8, collected 7 and pending 9 characters, 40 per row,
		// with the same skipping of entries with nothing collected and the same closing sentence;
		// no pagare rows are added.
		boolean lRes = true;
		
		try {					
				       
				String cQuery,cChar01,cChar02,cChar03,cChar04,cChar05,cDato;
				float  dCob,dPen,dEfe; 
				  		 
				cQuery = "SELECT * FROM TmpCob";
				int iInd  = 0;
				
				Cursor rdr = db.rawQuery(cQuery,null);
				
				pdSuma = 0;
				
				if (rdr.moveToFirst()) {
					do {
						
						dCob = rdr.getFloat(9);
						dEfe = rdr.getFloat(10);
			
						if ( dCob == 0 ) continue;
							
						cDato = rdr.getString(1); // Num Fra 
						cDato=MdShared.RPAD(cDato,40);
						cChar01 = cDato.substring(0,16);
						cChar02 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(15));
						dPen=rdr.getFloat(8);
						cChar03 = String.format(Locale.getDefault(),"%10.2f",dCob);
						cChar04 = String.format(Locale.getDefault(),"%10.2f",dPen);
						cChar05 = String.format(Locale.getDefault(),"%10.2f",dEfe);
						 
						pdSuma=pdSuma+dCob;
						iInd++;
						 
						cChar02 = cChar02.trim();
						cChar03 = cChar03.trim();
						cChar04 = cChar04.trim();
						
						if(cChar02.length()>8)
						   cChar02=cChar02.substring(0,8);
						// Collected gets only 7 columns: "12345,67" (8 characters) prints as
						// "12345,6".
						if(cChar03.length()>7)
						   cChar03=cChar03.substring(0,7);
						if(cChar04.length()>9)
						   cChar04=cChar04.substring(0,9);
						
						cChar02= MdShared.LPAD(cChar02,8);
						cChar03= MdShared.LPAD(cChar03,7);
						cChar04= MdShared.LPAD(cChar04,9);
						
						// no imprimo la Efectiva
						cDato = cChar01+cChar02+cChar03+cChar04;									
						gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",dCob);
						
					} while (rdr.moveToNext());
				 } 
			    rdr.close();
			    
			    // cierra cuadro
	            iInd++;
         		cDato = MdShared.RPAD(" ",40);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		cDato = MdShared.RPAD(" ",40);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		cDato = "Recibi la cantidad de("+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
		        if(cDato.length()>38)
		        	cDato=cDato.substring(0,38);
		        cDato=" "+MdShared.RPAD(cDato,38)+" ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		cDato = "como pago de las fra. arriba indicadas. ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

		} catch (Exception e) {
			lRes=false;
		}
	   		
		return lRes;
	}
	
	private boolean CargaPIE1()
	{		
	     // Foot for the 60-column layout: a U row with the two signature captions (9 + 16 + 9 + 17
	     // + 9 = 60) marked 's', then three empty V rows that leave room to sign. U sorts before
	     // V, and both fall inside the foot query of every print task.
	     boolean lRes = true;
	     
		 String cDato;
		 int iInd = 0;

         cDato = MdShared.Repite(" ",9)+"Conforme Cliente" + MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
         iInd++;
         gestorIMP.GrabaTmp("U",iInd,"s",cDato,"","","","","","","","","",0);
 
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		 
		 iInd++;
 		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0); 		  
 		  
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);

		 return lRes;
	}

	// imprime en 48 columnas
	private boolean CargaPIE2()
	{		
	     // 48-column foot: 5 + 16 + 5 + 17 + 5 = 48 characters.
	     boolean lRes = true;
	     
		 String cDato;
		 int iInd = 0;

         cDato = MdShared.Repite(" ",5)+"Conforme Cliente" + MdShared.Repite(" ",5)+"Conforme Vendedor"+MdShared.Repite(" ",5);         iInd++;
         gestorIMP.GrabaTmp("U",iInd,"s",cDato,"","","","","","","","","",0);
 
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		 
		 iInd++;
 		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		  
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);

		 return lRes;
	}

	// imprime en 40 columnas
	private boolean CargaPIEEpson()
	{		
	     // 40-column foot: 2 + 16 + 2 + 17 + 3 = 40 characters.
	     boolean lRes = true;
	     
		 String cDato;
		 int iInd = 0;

         cDato = MdShared.Repite(" ",2)+"Conforme Cliente" + MdShared.Repite(" ",2)+"Conforme Vendedor"+MdShared.Repite(" ",3);         iInd++;
         gestorIMP.GrabaTmp("U",iInd,"s",cDato,"","","","","","","","","",0);
 
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		 
		 iInd++;
 		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		  
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);

		 return lRes;
	}
	
	/**
	 * Decodes the agent's LIN string by fixed position: two-digit widths at 0-1 and 3-4, one-digit
	 * widths at 6, 7, 9, 10, 12, 13, 14 and 22, and '1' flags at 2, 8 and 15 to 20, with '0' at 11
	 * enabling the discount column. The string must have at least 24 characters; a shorter one
	 * throws at the first position past its end, a toast shows the message, and fields not yet
	 * reached keep their earlier values. Non-numeric digits become 0 through StringToInteger.
	 */
	private void CargaParamUSU(){
		try{
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
			if(oAgente.getLIN().substring(2, 3).equals("1"))
				this.plUSUSepCod = true;
			piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
			oAgente.getLIN().substring(5, 6).equals("1");
			
			piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
			piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
			if(oAgente.getLIN().substring(8, 9).equals("1"))
				this.plUSUSepTip = true;

			piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));

			piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
			if(oAgente.getLIN().substring(11, 12).equals("0"))
				plUSUDto = true;
			
			piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
			piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
			piUSUAgru =StringToInteger( oAgente.getLIN().substring(14, 15));
			
			StringToInteger(oAgente.getLIN().substring(17, 19));
			if(oAgente.getLIN().substring(15, 16).equals("1"))
				this.plUSUSepDes = true;

			if(oAgente.getLIN().substring(16, 17).equals("1"))
				this.plUSUSepLog = true;
			if(oAgente.getLIN().substring(17, 18).equals("1"))
				this.plUSUSepCan = true;
			if(oAgente.getLIN().substring(18, 19).equals("1"))
				this.plUSUSepPre = true;
			if(oAgente.getLIN().substring(19, 20).equals("1"))
				this.plUSUSepDto = true;
			if(oAgente.getLIN().substring(20, 21).equals("1"))
				this.plUSUImpPress = true;
			
			piUSUTipAgru =StringToInteger( oAgente.getLIN().substring(22, 23));
			oAgente.getLIN().substring(23, 24).equals("1");
		}catch(Exception error){
			Toast.makeText(this , ""+error.getMessage() , Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Builds pcWTITU by cutting the padded templates in pcWL to the widths in piWLIN and joining
	 * them with optional one-space separators. Quantity gets its width plus 2 plus the quantity
	 * decimals (width 5 with 2 decimals gives 9, exactly " Cantidad"), price its width plus 1 plus
	 * its decimals, discount its width plus 2 plus its decimals when shown, and amount its width
	 * plus 4. A width beyond a template's length makes substring throw; the toast then shows the
	 * message and pcWTITU keeps what was built so far.
	 */
	private void CargaParamLIN
    (
        )
    {
        try
        {
            //Preparo ventana de porte
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            
            pcWL[11] = "";           
            pcWL[3] = "U.L";

            // The unit label depends on the print grouping type: 3 gives U.C, 1 gives U.S,
            // anything else U.L. Its template is 3 characters, so a grouping width above 3 throws
            // below.
            if (piUSUTipAgru == 3)
                pcWL[3] = "U.C";
            if (piUSUTipAgru == 1)
                pcWL[3] = "U.S";
            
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
            
           // Licence PJL relabels the unit and quantity columns.
           if(pcShLicencia.trim().equals("PJL"))
           {
        	    pcWL[3] = "Und";
        	    pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
           }
        	
            piWLIN[0] = piUSUCod;
            // When plUSUImpPress is set the code column is 4 characters wider.
            if(plUSUImpPress)
            	piWLIN[0] = piUSUCod+4;
            
            if (this.plUSUSepCod)
                piWLIN[1] = 1;
            
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            
            if (this.plUSUSepTip)
                piWLIN[6] = 1;
            
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            
            piWLIN[9] = piUSUImp;

            piWLIN[10] = piUSULot;

            if (this.plUSUSepDes)
                pcWL[11] = " ";
            if (this.plUSUSepLog)
                pcWL[12] = " ";
            if (this.plUSUSepCan)
                pcWL[13] = " ";
            if (this.plUSUSepPre)
                pcWL[14] = " ";
            if (this.plUSUSepDto)
                pcWL[15] = " ";
            if (this.plUSUSepImp)
                pcWL[16] = " ";
            
            // Article part: code width, separator and description width, so 6 + 1 + 20 takes the
            // first 27 characters of "ARTICULO" followed by spaces.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre());
            
            pcWTITU = pcWTITU + pcWL[14];
            
            
            if (this.plUSUDto)
            {
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1);
                pcWTITU = pcWTITU + pcWL[15];
            }
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);

			pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        }
        catch( Exception error)
        {
        	Toast.makeText(this , ""+error.getMessage() , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the five header texts of the 60-column layout from TextosImp for the agent code in the
     * general settings, formatted %03d so 7 becomes 007, and document '0'; columns 2 to 6 are kept
     * untrimmed. With several matching rows the last wins; with none the fields keep their current
     * values.
     */
    private void CargaParamCAB()
    {
        try
        {
        	String cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", Integer.valueOf(oGeneral.getAge())) +
        			" AND TextosImp.fcTxtDos = '0'";
         
        	Cursor rdr = db.rawQuery(cQuery, null);
            if(rdr.moveToFirst()){
            	do{            	
                    pcTXTCAB1 = rdr.getString(2);
                    pcTXTCAB2 = rdr.getString(3);
                    pcTXTCAB3 = rdr.getString(4);
                    pcTXTCAB4 = rdr.getString(5);
                    pcTXTCAB5 = rdr.getString(6);
                                                   
            	}while(rdr.moveToNext());    	
            }
            rdr.close();

        }
        catch (Exception e)
        {
        	Toast.makeText(this , "Error en cargar datos cabecera" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the header texts for 48-column printers from the Textostic row with fiTic_ind 1 for
     * the agent and document '0', columns 3 to 7, each trimmed, cut to 48 and padded to 48, so a
     * blank text still trims to empty and is skipped by the header loaders. A null column throws
     * and ends in the toast.
     */
    private void CargaParamCAB2()
    {
    	try
        {
    		String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge() +
        			" AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";
        	Cursor rdr = db.rawQuery(cQuery, null);
            if(rdr.moveToFirst()){
            	do{
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    
                    if (pcTXTCAB1.length() > 48)
                        pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                    if (pcTXTCAB2.length() > 48)
                        pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                    if (pcTXTCAB3.length() > 48)
                        pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                    if (pcTXTCAB4.length() > 48)
                        pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                    if (pcTXTCAB5.length() > 48)
                        pcTXTCAB5 = pcTXTCAB5.substring(0, 48);

                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
				}while(rdr.moveToNext());    	
            }
            rdr.close();
        }
        catch (Exception e) {
        	Toast.makeText(this , "Error en cargar datos cabecera" , Toast.LENGTH_LONG).show();
		}
    }
    
    
    
    /**
     * Same as CargaParamCAB2 but cut and padded to 40 characters for the Epson layout.
     */
    private void CargaParamCABEpson()
    {
    	try
        {
    		String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge() +
        			" AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";

        	Cursor rdr = db.rawQuery(cQuery, null);
           
            if(rdr.moveToFirst()){
            	do{
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    
                    if (pcTXTCAB1.length() > 40)
                        pcTXTCAB1 = pcTXTCAB1.substring(0, 40);
                    if (pcTXTCAB2.length() > 40)
                        pcTXTCAB2 = pcTXTCAB2.substring(0, 40);
                    if (pcTXTCAB3.length() > 40)
                        pcTXTCAB3 = pcTXTCAB3.substring(0, 40);
                    if (pcTXTCAB4.length() > 40)
                        pcTXTCAB4 = pcTXTCAB4.substring(0, 40);
                    if (pcTXTCAB5.length() > 40)
                        pcTXTCAB5 = pcTXTCAB5.substring(0, 40);

                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 40);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 40);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 40);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 40);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 40);
                    
                                                                     
            	}while(rdr.moveToNext());    	
            }
            rdr.close();
        		        	
        }
        catch (Exception e)
        {
        	Toast.makeText(this , "Error en cargar datos cabecera" , Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Splits the detail rows over pages for the paginated Bluetooth task and leaves the detail
     * count for the PDF. It counts TmpImp rows by type (C, D and F as header, L as detail, N, P, U
     * and V as foot), takes the page length from the agent, reserves 6 lines for the cut and adds
     * 1 free line to the detail count.
     */
    private void TestOcupa()
    {
    	try
        { 
            int ill = 0;
            piXXPapel = oAgente.getLinImp();

            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
            "FROM TmpImp ORDER BY fcImpTip";
             
        	Cursor rdr1 = db.rawQuery(cQuery, null);
           
            if(rdr1.moveToFirst()){
            	do{
            		String cTip =rdr1.getString(0);
                     
                    if ((cTip.trim().equals("C")) || (cTip.trim().equals("D"))
                        ||(cTip.trim().equals("F")))
                    {
                        piXXCab = piXXCab + 1;
                    }
                    if ((cTip.trim().equals("L")))
                    {
                        piXXLin = piXXLin + 1;
                    }
                    if (((cTip.trim().equals("N")) || (cTip.trim().equals("P")))
                        ||((cTip.trim().equals("U")) || (cTip.trim().equals("V"))))
                    {
                        piXXPie = piXXPie + 1;
                    }
            	}while(rdr1.moveToNext());
            }
            rdr1.close();
            
            piXXCorte = 6;
            piXXLibre = 1;
            

            // Rows that fit on a page carrying both the header and the foot.
            piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

            // Everything fits on one page when that space exceeds the detail count plus one: paper
            // 60, header 15 and foot 4 give 60-15-4-6 = 35, so up to 33 detail rows print on a
            // single page.
            if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre))
            {
                piLinporPag[0] = piXXLin + piXXLibre;
            }
            else
            {
                // Capacity of a page without the foot, which also keeps 3 lines back: 60-15-6-3 =
                // 36 in the same example.
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                // Number of full foot-less pages: 50 detail rows give (50 + 1) / 36 = 1.
                int iPagG = (piXXLin + piXXLibre) / piHuecoG;

                // No full page fits: the first page takes piHuecoP rows and the rest goes to a
                // second one.
                if (iPagG < 1)
                {
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
                }
                else
                {
                    int x = 0;

                    for (x = 0; x <= iPagG-1; x++)
                    {
                        piLinporPag[x] = piHuecoG;
                        ill++;
                    }
                    // Rows left after the full pages, 51 % 36 = 15 in the example. They form one
                    // final page with the foot when they fit in piHuecoP (15 is not above 35,
                    // giving [36, 15]); otherwise they are split into a piHuecoP page and a
                    // remainder page.
                    int iUltimaPag =(piXXLin + piXXLibre) % piHuecoG;

                    if (iUltimaPag > piHuecoP)
                    {
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill + 1] = iUltimaPag - piHuecoP;
                    }
                    else
                        piLinporPag[ill] = iUltimaPag;
                }
            }
        }
        catch (Exception e){}
    }
   
    
	/**
	 * Shows the shared dialog layout with either Aceptar (lYesNo false) or Si and No. Si dismisses
	 * and closes the screen through Salida, and Aceptar does so only when lSalida is true. With
	 * lParada the call does not return until the nested Looper.loop() is ended by a
	 * RuntimeException, which the handler created here throws when No posts a message, so No
	 * resumes the caller.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida)
	{

		final TextView tvTitu, tvMensa, tvMensa2;
        final LinearLayout linearLayout2;
        final LinearLayout lybtAcep;
		final Button btAceptar, btNo, btSi;

		if(lYesNo)
		{
			//Preparo el manejador de respuestas
			
	       	handler = new Handler(
	            new Handler.Callback() {

					public boolean handleMessage(Message msg) {
						// Throwing is how control leaves the nested message loop below; the
						// exception is caught right after Looper.loop().
						throw new RuntimeException();
					}

	            });
	       	
		}
		
		// The dialog cannot be dismissed with back or by tapping outside, so one of its buttons
		// must be used.
		customDialog = new Dialog(FrmImpriPendCobro.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		tvTitu= (TextView) customDialog.findViewById(R.id.tvTitulo); 
		tvTitu.setText(cTitu);
		tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1); 
		tvMensa.setText(cMensaje);
		tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2); 
		tvMensa2.setText(cMensaje2);
		
		lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtAcep.setVisibility(View.VISIBLE);
		 
		btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btNo = (Button) customDialog.findViewById(R.id.btNo);
		btSi = (Button) customDialog.findViewById(R.id.btSi);
		
		
		if(!lYesNo){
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
    	
		linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		
		btNo.setOnClickListener(
				new View.OnClickListener()
				{	
					public void onClick(View v) 
					{
						// Uses the handler field, which is set when lYesNo is true, the only case
						// in which this button is visible.
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
			});
		btSi.setOnClickListener(
				new View.OnClickListener()
				{					
					public void onClick(View v) 
					{
						customDialog.dismiss();
						Salida();
					}
			});
		
		btAceptar.setOnClickListener(
				new View.OnClickListener()
				{					
					public void onClick(View v) 
					{
						customDialog.dismiss();
						if(lSalida)
							Salida();
					}
			});


		customDialog.show();
		
		if(lParada){
	        try
	        {
	            // Runs the main message loop inside this call, so the dialog keeps working while
	            // the caller waits.
	            Looper.loop();
	        }
	        catch(RuntimeException e2)
	        {
	        }			
		}

	}
    
    

	/**
	 * All four helpers share the db opened by AbrirBD, so this must run after it.
	 */
	private void CargaGestores(){
	try{        
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorIMP = new GestorTmpImp(db);
		gestorCLI = new GestorCliente(db);
        
	}catch(Exception error){
		Toast.makeText(getApplicationContext() , ""+error , Toast.LENGTH_SHORT).show();
	}
	}	
	
	/**
	 * Opens the app database through GestorBD and keeps the helper, so Salida can close both.
	 */
	public boolean AbrirBD(){
		try{
			myBDAdapter=new GestorBD(this);
			db=myBDAdapter.getWritableDatabase();
			return true;
			
		}catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
     }
	
	
    /**
     * Reads the general settings; null or an exception both return false.
     */
    private boolean CargaGenerales(){
    	try{
    		this.oGeneral = this.gestorGEN.leeGeneral();
    		if(oGeneral != null)
    			return true;
    		else
				return false;
    	}catch(Exception error){
    		return false;
		}
    }
   
    
	/**
	 * Looks up the customer by code and by piDE written as plain decimal text.
	 */
	private boolean CargaCliente(){
		try{
			oCliente=gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(), "%d", piDE));
    		if(oCliente != null)
    			return true;
    		else
				return false;
    	}catch(Exception error){
    		Toast.makeText(this , error.getMessage() , Toast.LENGTH_LONG).show();
    		return false;
		}		
	}
	
	/**
	 * Loads the agent whose code is kept in the general settings; its printer type, page length
	 * and LIN string drive the rest of the screen.
	 */
	private boolean CargaAgente(){
    	try{
    		this.oAgente = this.gestorAGE.leeAgente(oGeneral.getAge());
    		if(oAgente != null)
    			return true;
    		else
				return false;
    	}catch(Exception error){
    		return false;
		}
	}
	
	/**
	 * Both values come from the private 'parametros' preferences; the licence defaults to an empty
	 * string.
	 */
	public void leeParametros(){
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia" ,"");
		plSD = prefe.getBoolean("sdBD", false);	
	}
	
	/**
	 * Disconnects the Dravalor port, closes the socket streams and the socket, then the database
	 * and its helper, and finishes the activity. A stream error is shown as a toast but does not
	 * stop the database from being closed.
	 */
	private void Salida() {
		try { 
			if (bluetoothPort != null) {
	            bluetoothPort.disconnect();
	        }
			
			if(mmOutputStream != null){
			 mmOutputStream.flush();
			 mmOutputStream.close();
			}
			 if(mmInputStream != null)
				 mmInputStream.close();
			 if(mmSocket != null)
				 mmSocket.close();
			}catch(Exception error){
				Toast.makeText(this , error.getMessage() , Toast.LENGTH_LONG).show();
			}
		
		if(db != null)
			db.close();
		// Se cierra éste adaptador de base de datos y finaliza con el Activity
		myBDAdapter.close();		
		finish();
	}
	

	/**
	 * Error dialog whose only button closes the screen. Off the UI thread it shows nothing and
	 * stores the title in pcERROR_MENS instead, so a failure inside background work becomes a
	 * reported error when Hilo finishes. On the UI thread it shows the dialog and then waits in a
	 * nested Looper.loop().
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2)
	{
		if (Looper.myLooper() != Looper.getMainLooper()) {
			pcERROR_MENS = cTitu;
			return;
		}

		TextView tvTitu, tvMensa, tvMensa2;
        LinearLayout lybtYN, lybtAcep;
		Button btAceptar;

		customDialog = new Dialog(FrmImpriPendCobro.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		tvTitu= (TextView) customDialog.findViewById(R.id.tvTitulo); 
		tvTitu.setText(cTitu);
		tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1); 
		tvMensa.setText(cMensaje);
		tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2); 
		tvMensa2.setText(cMensaje2);
		
		lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		// Only the single-button row is shown.
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		
		btAceptar.setOnClickListener(
				new View.OnClickListener()
				{	
					public void onClick(View v) 
					{
						customDialog.dismiss();
						Salida();
					}
			});

		customDialog.show();
        try
        {
            Looper.loop();
        }
        catch(RuntimeException e2)
        {
        }
		
	}

	/**
	 * Parses a trimmed integer after turning commas into dots and returns 0 for anything
	 * unparsable, so "1,5" also gives 0; a null argument throws from trim(), which is not caught
	 * here.
	 */
	private int StringToInteger(String cValor){
		int iRes=0;
		try{	
			String cRespaldo = cValor.trim().replace(",",".");
			iRes=Integer.parseInt(cRespaldo);
			return iRes;
			
		}catch(NumberFormatException e) { 
			return 0;
		}
	}


   // Para mostrar las ventanas de ERROR ------------------
   public void Aviso(final String cMensaje) {
      // Reposts itself to the UI thread when called from a background thread, as CreandoPDF does,
      // then shows a non-cancelable ERROR alert whose button just closes it.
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
   // FIN  Para mostrar las ventanas de ERROR -------------

   // Para devolver la hora ACTUAL ------------------------------------------------------------------------------------------------------------
   public static String getHoraActual() {
      // 24-hour time as HH:mm:ss.
      Date ahora=new Date();
      SimpleDateFormat formateador=new SimpleDateFormat("HH:mm:ss");
      return(formateador.format(ahora));
   }
   // FIN  Para devolver la hora ACTUAL ----------------------------------------------------------

   // Para obtener la fecha ACTUAL ----------------------------------------------------------
   public static String getFechaActual() {
      // Day first, as dd/MM/yyyy.
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      String cFecha = sdf.format(new Date());
      return cFecha;
   }
   // FIN  Para obtener la fecha ACTUAL ----------------------------------------------------------
   
   
   private boolean runPrintReceiptSequence() {
      // Epson ePOS path: builds the whole receipt in the Printer's command buffer, then connects
      // and sends it. The outcome arrives later in onPtrReceive, which disconnects and closes the
      // screen; ImpresionBT ignores the return value.
      if (!createReceiptData()) {
         return false;
      }

      if (!printData()) {
         return false;
      }

      return true;
   }
   
   /**
    * Called by the ePOS SDK when a job ends. disconnectPrinter may sleep and retry while the
    * printer is busy, so it runs on a thread of its own rather than the UI thread.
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
            }).start(); }
      });
   }
   
   /**
    * Creates the static Epson Printer with fixed constructor arguments and registers this activity
    * for job results; if construction throws it returns false and mPrinter is left unchanged.
    */
   private boolean initializeObject() {
      try { mPrinter = new Printer(6,0,this); }
      catch (Exception e) {
         return false;
      }
      mPrinter.setReceiveEventListener(this);
      return true;
   }


   /**
    * Fills the Epson command buffer: an optional centred logo.bmp from the logo folder, then all
    * TmpImp header rows, the detail rows not yet printed and the foot rows as one block of
    * left-aligned text, then a feed and cut. Rows marked 's' are followed by a 40-character rule
    * of a space, 38 dashes and a space. On any exception the buffer is cleared and false is
    * returned.
    */
   private boolean createReceiptData() {
      String    cPath=MdShared.FormaPathLOGO(this.getApplicationContext());
      File file = new File(cPath, "logo.bmp");
      BitmapFactory.Options     options = new BitmapFactory.Options();
      // decodeFile returns null when the file is missing or unreadable, and the logo is then left
      // out.
      Bitmap logoData = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
      Cursor       rdr1,rdr2;
      String 	   cQuery;
      StringBuilder textData = new StringBuilder();
      int          iOKi=0;
      int          iLin=0;
      float        dSumSig=0;

      if (mPrinter == null) { return false; }

      try { mPrinter.addTextAlign(Printer.ALIGN_CENTER);

         if (logoData != null) {
            mPrinter.addImage(logoData, 0, 0,
                  logoData.getWidth(),
                  logoData.getHeight(),
                  1,
                  0,
                  0,
                  Printer.PARAM_DEFAULT,
                  2);
         }
         
         // Empieza Cabecera ---------------------------------------
         mPrinter.addTextAlign(Printer.ALIGN_LEFT);
         mPrinter.addFeedLine(1);
         
         iOKi=0;
         // Ordering by type and then line puts C rows before D and F, each in line order.
         cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
         rdr1=db.rawQuery(cQuery, null);
         if (rdr1.moveToFirst()) {
            do {
               @SuppressWarnings("unused") int iN= rdr1.getInt(1);
               String cX= rdr1.getString(3);
               String cCond   = rdr1.getString(2);
               
               // 'd' rows and plain rows are treated alike here; only 's' adds a rule.
               if (cCond.trim().equals("d")) {
                  textData.append(cX + "\n");
               } else {
                  if (cCond.trim().equals("s")) {
                     textData.append(cX + "\n");
                     textData.append(" " + MdShared.Repite("-", 38) + " " + "\n");
                  } else {
                     textData.append(cX + "\n");
                  }
               }
               iOKi++; if ((piRetardoBTli!=0)) { Retardo(piRetardoBTli); }
            } while (rdr1.moveToNext());
         }
         rdr1.close();
         // Final  Cabecera ----------------------------------------

         // Empieza Lineas -----------------------------------------
         cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
         iLin = 0;
         rdr1 = db.rawQuery(cQuery, null);
         if (rdr1.moveToFirst()) {
            // Only detail rows numbered above piLinYaImp are added, and the counter advances by
            // one per row added.
            do {
               // Solo las lineas que aun no se han impreso
               if (rdr1.getInt(1)>piLinYaImp) {
                  String cX = rdr1.getString(3);
                  String cCond = rdr1.getString(2);
                  if (cCond.trim().equals("d")) {
                     textData.append(cX + "\n");
                  } else {
                     if (cCond.trim().equals("s")) {
                        textData.append(cX + "\n");
                        textData.append(" " + MdShared.Repite("-", 38) + " " + "\n");
                     } else {
                        textData.append(cX + "\n");
                     }
                  }
                  piLinYaImp++;
                  iLin++;
                  iOKi++;
                  if ((piRetardoBTli != 0)) {
                     Retardo(piRetardoBTli);
                  }
                  dSumSig=dSumSig+rdr1.getFloat(4);
               }
            } while (rdr1.moveToNext());
         }
         rdr1.close();
         // Final  Lineas ------------------------------------------
   
         // Empieza Pie --------------------------------------------
         cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
         // Foot types P to X are all read, though this screen's loaders write only U and V.
         Retardo(piRetardoBT);
         rdr2=db.rawQuery(cQuery, null);
         if (rdr2.moveToFirst()) {
            do {
               String cX=rdr2.getString(3);
               String cCond=rdr2.getString(2);
               if (cCond.trim().equals("d")) {
                  textData.append(cX + "\n");
               } else {
                  if (cCond.trim().equals("s")) {
                     textData.append(cX + "\n");
                     textData.append(" " + MdShared.Repite("-", 38) + " " + "\n");
                  } else {
                     textData.append(cX + "\n");
                  }
               }
               iOKi++;
            } while (rdr2.moveToNext());
         }
         rdr2.close();
         // Final  Pie ---------------------------------------------
   
         mPrinter.addText(textData.toString());
         
         textData.delete(0, textData.length());
         
         // CUT_FEED feeds the paper to the cutter before cutting.
         mPrinter.addCut(Printer.CUT_FEED);
         
      } catch (Exception e) {
         mPrinter.clearCommandBuffer();
         return false;
      }
   
      return true;
   }

   /**
    * Connects and queues the buffer with sendData; on failure the buffer is cleared, and after a
    * failed send the printer is also disconnected. Success means only that the job was handed
    * over; its result comes through onPtrReceive.
    */
   private boolean printData() {
      if (mPrinter == null) { return false; }
      if (!connectPrinter()) {
         mPrinter.clearCommandBuffer();

         return false;
      }

      try { mPrinter.sendData(Printer.PARAM_DEFAULT); }
      catch (Exception e) {
         mPrinter.clearCommandBuffer();

         try { mPrinter.disconnect(); }
         catch (Exception ignored) { }

         return false;
      }

      return true;
   }

   /**
    * Connects to pcDirEpson, the 'BT:' address recorded by findBT, with the SDK's default
    * parameter.
    */
   private boolean connectPrinter() {
      if (mPrinter == null) { return false; }
   
      try { mPrinter.connect(pcDirEpson,Printer.PARAM_DEFAULT); }
      catch (Exception e) {
         return false;
      }
   
      return true;
   }

   /**
    * Receives the status of each finished job and takes no action.
    */
   private void dispPrinterWarnings(PrinterStatusInfo status) {
   }

   /**
    * Retries disconnect every 500 ms for as long as the SDK reports ERR_PROCESSING, stops on
    * success or on any other error, then clears the command buffer and closes the screen through
    * Salida. It runs on the thread started in onPtrReceive.
    */
   private void disconnectPrinter() {
      if (mPrinter == null) { return; }

      for (;;) {
         try { mPrinter.disconnect();
            break;
         } catch (final Exception e) {
            // Si la impresora sigue ocupada se reintenta la desconexion
            if (e instanceof Epos2Exception) {
               if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                  try { Thread.sleep(500); }
                  catch (Exception ignored) { }

                  continue;
               }
            }

            runOnUiThread(new Runnable() {
               @Override
               public synchronized void run() {
               }
            });

            break;
         }
      }

      mPrinter.clearCommandBuffer();
      
      Salida();
   }


   // ------ INICIO ASYNCTASK BLUETOOTH -----------------------------------------------------------------
   private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
      /**
       * Task for K419 printers: prints the whole document in one pass without pagination, reading
       * TmpImp through its own GestorBD connection. Every row gets a five-space left margin, rows
       * marked 's' are followed by a 60-dash rule, and 'd' rows print like plain ones.
       */
      private SQLiteDatabase dbT;
      private GestorBD myBBTAdapter;

      /**
       * Shows the shared indeterminate progress dialog; onPostExecute dismisses it.
       */
      protected void onPreExecute() {
         progress.setTitle("Imprimiendo documento....");
         progress.setMessage("Por favor espere.......");
         progress.setCancelable(false);
         // Establecer como indeterminado
         progress.setIndeterminate(true);
         progress.show();
      }

      protected Integer doInBackground(String... params) {
         String cQuery,cBlanco;
         Cursor rdr1,rdr2;
         int iOKi=0;
         int iLin=0;
         int iPag=0;
         float dSumSig=0;

         myBBTAdapter = new GestorBD(getApplicationContext());
         dbT=myBBTAdapter.getWritableDatabase();

         try {
            // Detail numbering restarts from the first row on each run.
            piLinYaImp=0;
            // Empieza Cabecera ---------------------------------------
            iPag++;
            iOKi=0;
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
            rdr1 = dbT.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
               do {
                  int iC = rdr1.getInt(1);
                  String cX = rdr1.getString(3);
                  // La linea 8 de la cabecera lleva el numero de pagina
                  if (iC==8) {
                     String cTp=rdr1.getString(0);
                     if (cTp.trim().equals("C")) {
                        cX = cX + "Pag:" + String.format(Locale.getDefault(), "%02d", iPag);
                     }
                  }
                  String cCond = rdr1.getString(2);
                  if (cCond.trim().equals("d")) {
                     mmOutputStream.write(("     " + cX + "\n").getBytes());
                  } else {
                     if (cCond.trim().equals("s")) {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                        mmOutputStream.write(("     " + MdShared.Repite("-", 60) + "\n").getBytes());
                     } else {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     }
                  }
                  iOKi++;
                  if ((piRetardoBTli != 0)) {
                     Retardo(piRetardoBTli);
                  }
               } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Final  Cabecera ----------------------------------------

            // Empieza Alba ------------------------------------------
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
            iLin = 0;
            rdr1 = dbT.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
               do {
                  if (rdr1.getInt(1)>piLinYaImp) {
                     String cX = rdr1.getString(3);
                     String cCond = rdr1.getString(2);
                     if (cCond.trim().equals("d")) {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     } else {
                        if (cCond.trim().equals("s")) {
                           mmOutputStream.write(("     " + cX + "\n").getBytes());
                           mmOutputStream.write(("     " + MdShared.Repite("-", 60) + "\n").getBytes());
                        } else {
                           mmOutputStream.write(("     " + cX + "\n").getBytes());
                        }
                     }
                     piLinYaImp++;
                     iLin++;
                     iOKi++;
                     if ((piRetardoBTli != 0)) {
                        Retardo(piRetardoBTli);
                     }
                     dSumSig = dSumSig + rdr1.getFloat(4);
                  }
               } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Final  Alba ------------------------------------------

            // Empieza Base -----------------------------------------
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
            Retardo(piRetardoBT);
            rdr2 = dbT.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
               do {
                  String cX = rdr2.getString(3);
                  String cCond = rdr2.getString(2);
                  if (cCond.trim().equals("d")) {
                     mmOutputStream.write(("     " + cX + "\n").getBytes());
                  } else {
                     if (cCond.trim().equals("s")) {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                        cX = MdShared.Repite("-", 60);
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     } else {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     }
                  }
                  iOKi++;
               } while (rdr2.moveToNext());
            }
            rdr2.close();
            // Final  Base ------------------------------------------

            // Fin de la impresion-----------------------------------
            cBlanco = MdShared.Repite(" ", 60) + "\n";
            // Three writes of 60 spaces plus two newlines each feed six lines past the foot.
            mmOutputStream.write((cBlanco + "\n").getBytes());
            cBlanco = MdShared.Repite(" ", 60) + "\n";
            mmOutputStream.write((cBlanco + "\n").getBytes());
            cBlanco = MdShared.Repite(" ", 60) + "\n";
            mmOutputStream.write((cBlanco + "\n").getBytes());

            // plEmpieza lets the listener thread stop once the printer goes quiet; plImprimiendo
            // makes the exit button ask for confirmation.
            plEmpieza=true;
            plImprimiendo=true;
         } catch (NullPointerException npe) {
            piERROR_CODE=7;
            pcERROR_MENS="Imprimiendo "+npe.getMessage();
         } catch (Exception i) {
            piERROR_CODE=8;
            pcERROR_MENS="Imprimiendo "+i.getMessage();
         }
         return null;
      }

      /**
       * Closes this task's helper and the progress dialog, then shows either the stage label of
       * the error, since the detailed message only serves to detect it, or asks whether printing
       * has finished; Si there closes the screen and No leaves it open.
       */
      protected void onPostExecute(Integer resultado) {
         String cMensa1 = "";
         String cMensa  = pcERROR_MENS;
         myBBTAdapter.close();

         progress.dismiss();

         switch (piERROR_CODE) {
            case 3:
            case 4:   cMensa1="(Buscando dispositivo)"; break;
            case 5:
            case 6:   cMensa1="(Abriendo dispositivo)"; break;
            case 7:
            case 8:   cMensa1="(Imprimiendo en dispositivo)"; break;
            case 9:   cMensa1="(Cerrando dispositivo)"; break;
         }
         if (!cMensa.trim().equals("")) { Aviso("ERROR IMPRESION " + cMensa1); }
         else {
            DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true); }
      }
   }

    // ----- FIN  ASYNCTASK BLUETOOTH --------------------------------------------------------------------

    /*
     * Background printing tasks that send the pending-collection document
     * to the Bluetooth printer and report the result.
     */
    /**************************************************************
     * ************************************************************
     * ************************************************************
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER -
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER - BLUETOOTH
     * - THERMAL PRINTER
     * ************************************************************
     * ************************************************************
     **************************************************************/

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        /**
         * Paginated task for type-1 printers other than K419. For each non-zero piLinporPag entry
         * it prints the full header with the page number on C row 8, up to that many detail rows,
         * then a "Suma y Sigue" running total or blank filler, and runs the page out to piXXPapel
         * lines; the foot prints only on the last page. Rows marked 'd' are wrapped in the
         * double-size codes and 's' rows in the underline codes.
         */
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

        @Override
        protected Integer doInBackground(String... args) {
            String cQuery;
            Cursor rdr;
            String cLinea;
            String cCond;
            int iPag = 0;
            int iOKi;
            // Header line number that receives the page number.
            int iClaseCab = 8;
            float dSumSig = 0;

            // My Adapter
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                piLinYaImp = 0;
                // *******************************
                // CABECERA
                // CABECERA
                // CABECERA

                // Proceso Recorriendo Paginas
                for (int x = 0; x < 50; x++) {
                    // Each non-zero entry is one page; iOKi counts the lines put on it, so the
                    // final feed can make up the rest of piXXPapel.
                    if (piLinporPag[x] != 0) {
                        iPag++;
                        iOKi = 0;

                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                                + "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' "
                                + "ORDER BY fcImpTip, fiImpLin";
                        rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                int iCla = rdr.getInt(1);
                                cLinea = rdr.getString(3);
                                if (iCla == iClaseCab) {
                                    if (rdr.getString(0).trim().equals("C")) {
                                        cLinea += "Pag:"
                                                + String.format(
                                                Locale.getDefault(), "%02d",
                                                iPag);
                                    }
                                }
                                cLinea = cLinea + "\n";
                                cCond = rdr.getString(2);
                                if (cCond.trim().equals("d")) {
                                    pDOBLESI();
                                    mmOutputStream.write(cLinea.getBytes());
                                    pDOBLENO();
                                } else {
                                    if (cCond.trim().equals("s")) {
                                        pSUBRASI();
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                        pSUBRANO();
                                    } else {
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                    }
                                }
                                iOKi++;
                                // * Retardo pAgrupado
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        // *************************************
                        // DETALLE
                        // DETALLE
                        // DETALLE
                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo "
                                + "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "
                                + "OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                        int iLin = 0;
                        rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                // Rows printed on earlier pages are skipped by number, and the
                                // loop stops once this page's quota piLinporPag[x] is reached.
                                if (rdr.getInt(1) > piLinYaImp) {
                                    cLinea = rdr.getString(3);
                                    cLinea = cLinea + "\n";
                                    cCond = rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                        pDOBLENO();
                                    } else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                        }
                                    }
                                    piLinYaImp = piLinYaImp + 1;
                                    iLin++;
                                    iOKi++;
                                    // * Retardo pAgrupado
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    // dSumSig accumulates fdImpo of every detail row printed so
                                    // far, across pages, for the running total.
                                    dSumSig = dSumSig + rdr.getFloat(4);
                                }
                            } while (rdr.moveToNext()
                                    && iLin < piLinporPag[x]);
                        }
                        rdr.close();

                        // DETALLE SUMA-SIGUE PAGINA AL PIE
                        if (piLinporPag[x] == piHuecoG) {
                            // A full foot-less page ends with the running total, right aligned: "
                            // Suma y Sigue " plus %10.2f of 1234.5 is 24 characters, so 35 spaces
                            // precede the 23 characters left after trim, 58 in all.
                            cLinea = " Suma y Sigue "
                                    + String.format(Locale.getDefault(),
                                    "%10.2f", dSumSig);
                            cLinea = MdShared.Repite(" ", 59 - cLinea.length()) + cLinea.trim();
                            mmOutputStream.write(cLinea.getBytes());
                            // pSALTA(1) follows because the total is written without a newline.
                            pSALTA(1);
                            iOKi++;
                        } else {
                            // DETALLE SUMA-SIGUE SI QUEDAN PAGINAS
                            if (piLinporPag[x] == piHuecoP
                                    && piLinporPag[x + 1] != 0) {
                                // A page holding exactly piHuecoP rows that is not the last also
                                // carries the running total.
                                cLinea = " Suma y Sigue "
                                        + String.format(Locale.getDefault(),
                                        "%10.2f", dSumSig);
                                cLinea = MdShared.Repite(" ", 59 - cLinea.length()) + cLinea.trim();
                                mmOutputStream.write(cLinea.getBytes());
                                pSALTA(1);
                                iOKi++;
                            } else {
                                // Huecos
                                if ((piHuecoP - piLinporPag[x]) != 0) {
                                    // Otherwise the gap between piHuecoP and the rows printed is
                                    // fed as blank lines: a capacity of 35 with 15 rows feeds 20.
                                    pSALTA(piHuecoP - piLinporPag[x]);
                                    iOKi += piHuecoP - piLinporPag[x];
                                }
                            }
                        }
                        // Only the page whose next entry is 0 gets the foot.
                        if (piLinporPag[x + 1] == 0) {
                            // PIE
                            // PIE
                            // PIE
                            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                                    + "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' "
                                    + "OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' "
                                    + "OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' "
                                    + "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' "
                                    + "ORDER BY fcImpTip, fiImpLin";
                            // * Retardo
                            Retardo(piRetardoBT);
                            rdr = dbT.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    cLinea = rdr.getString(3);
                                    cLinea = cLinea + "\n";
                                    cCond = rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                        pDOBLENO();
                                    } else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                        }
                                    }
                                    iOKi++;
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            // Feeds whatever remains of the page length after iOKi lines; when the
                            // page is exactly full nothing is sent.
                            if (piXXPapel - iOKi != 0) {
                                // * Retardo
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        } else {
                            if (piXXPapel - iOKi != 0) {
                                // * Retardo
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        }
                    }
                }
                // Paginacion terminada
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        }

        /**
         * On success the progress dialog is left to the listener thread, which dismisses it once
         * plEmpieza is set and the input is idle; on error it is dismissed here and the listener
         * is stopped.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            String cMensa = pcERROR_MENS;
            myBBTAdapter.close();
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
                progress.dismiss();
                stopWorker = true;
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    /**************************************************************
     * ************************************************************
     * ************************************************************
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER -
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER - BLUETOOTH
     * - THERMAL PRINTER
     * ************************************************************
     * ************************************************************
     **************************************************************/
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        /**
         * Single-page task for type-2 printers using the 48-column rows: header, all detail rows
         * and foot are written as stored with no added newline, 'd' rows at double size and 's'
         * rows underlined and followed by a 48-character rule; six 48-space strings follow the
         * foot. There is no pagination and no running total.
         */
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

        @Override
        protected Integer doInBackground(String... args) {
            String cQuery;
            Cursor rdr;
            String cLinea;
            String cCond;
            int iPag = 0;
            int iOKi;
            int iClaseCab = 8;
            float dSumSig = 0;

            // My Adapter
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                piLinYaImp = 0;
                // *******************************
                // CABECERA
                // CABECERA
                // CABECERA

                iPag++;
                iOKi = 0;
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                        + "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' "
                        + "ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        int iCla = rdr.getInt(1);
                        cLinea = rdr.getString(3);
                        // C row 8, when present, gets the page number, which is always 01 here.
                        if (iCla == iClaseCab) {
                            if (rdr.getString(0).trim().equals("C")) {
                                cLinea += "Pag:"
                                        + String.format(Locale.getDefault(),
                                        "%02d", iPag);
                            }
                        }
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            pDOBLESI();
                            mmOutputStream.write(cLinea.getBytes());
                            pDOBLENO();
                        } else {
                            if (cCond.trim().equals("s")) {
                                pSUBRASI();
                                mmOutputStream.write(cLinea.getBytes());
                                cLinea = " "
                                        + MdShared.Repite("-", 46)
                                        + " ";
                                mmOutputStream.write(cLinea.getBytes());
                                pSUBRANO();
                            } else {
                                mmOutputStream.write(cLinea.getBytes());
                            }
                        }
                        iOKi++;
                        // * Retardo
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                // *************************************
                // DETALLE
                // DETALLE
                // DETALLE
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo "
                        + "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "
                        + "OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                int iLin = 0;
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        if (rdr.getInt(1) > piLinYaImp) {
                            cLinea = rdr.getString(3);
                            cCond = rdr.getString(2);
                            if (cCond.trim().equals("d")) {
                                pDOBLESI();
                                mmOutputStream.write(cLinea.getBytes());
                                pDOBLENO();
                            } else {
                                if (cCond.trim().equals("s")) {
                                    pSUBRASI();
                                    mmOutputStream.write(cLinea.getBytes());
                                    cLinea = " "
                                            + MdShared.Repite("-",
                                            46) + " ";
                                    mmOutputStream.write(cLinea.getBytes());
                                    pSUBRANO();
                                } else {
                                    mmOutputStream.write(cLinea.getBytes());
                                }
                            }
                            piLinYaImp = piLinYaImp + 1;
                            iLin++;
                            iOKi++;
                            // * Retardo pAgrupado
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr.getFloat(4);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                // *************************************
                // PIE
                // PIE
                // PIE
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                        + "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' "
                        + "OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' "
                        + "OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' "
                        + "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' "
                        + "ORDER BY fcImpTip, fiImpLin";
                // * Retardo
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cLinea = rdr.getString(3);
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            pDOBLESI();
                            mmOutputStream.write(cLinea.getBytes());
                            pDOBLENO();
                        } else {
                            if (cCond.trim().equals("s")) {
                                pSUBRASI();
                                mmOutputStream.write(cLinea.getBytes());
                                cLinea = " "
                                        + MdShared.Repite("-", 46)
                                        + " ";
                                mmOutputStream.write(cLinea.getBytes());
                                pSUBRANO();
                            } else {
                                mmOutputStream.write(cLinea.getBytes());
                            }
                        }
                        iOKi++;
                    } while (rdr.moveToNext());
                }
                rdr.close();
                // DUMMY SALTOS PAPEL
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                plEmpieza = true;
                plImprimiendo = true;
                // *************************************
            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }

            return null;
        }

        /**
         * Same reporting as ImprimiendoBT; on success the listener thread dismisses the progress
         * dialog.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            String cMensa = pcERROR_MENS;
            myBBTAdapter.close();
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
                progress.dismiss();
                stopWorker = true;
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?", "", true,
                        true, true);
            }
        }
    }

    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

        /**
         * Task for the large Dravalor model, whose name contains SW_: prints the 60-column rows
         * through the Dravalor ESC/POS printer object with a six-space margin and a 60-dash rule
         * after 's' rows, then feeds four lines and cuts. It does not set plEmpieza, since no
         * listener thread runs for type 3.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            // para que no muestre proceso pero de inderminado sin indicacion de retardo
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            String strLin;
            float dSumSig=0;
            int iPag=0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // Printer objects are created fresh on each run; the Bluetooth connection was already
            // made in findBT.
            escposPrinter=new ESCPOSPrinter();
            cpclPrinter=new CPCLPrinter();

            try {

                piLinYaImp=0;
                iPag++;

                int iOKi=0;
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        int iCla=rdr.getInt(1);
                        strLin = rdr.getString(3);
                        if (iCla==8) {
                            if (rdr.getString(0).trim().equals("C")) {
                                String strLinDes;
                                strLinDes=strLin+"Pag:"+String.format(Locale.getDefault(), "%02d", iPag);
                                strLin=strLinDes;
                            }
                        }

                        String strCond=rdr.getString(2);
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                            strLin=MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli!=0) {
                            Retardo(piRetardoBTli);
                        }
                    }while (rdr.moveToNext());

                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        if (rdr.getInt(1)>piLinYaImp) {
                            strLin=rdr.getString(3);

                            String strCond=rdr.getString(2);
                            if (strCond.trim().equals("d")) {
                                escposPrinter.printNormal("      "+strLin + "\n");
                            } else if (strCond.trim().equals("s")) {
                                escposPrinter.printNormal("      "+strLin + "\n");
                                strLin=MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      "+strLin + "\n");
                            } else {
                                escposPrinter.printNormal("      "+strLin + "\n");
                            }
                            piLinYaImp=piLinYaImp+1;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig=dSumSig+rdr.getFloat(4);
                        }


                    }while (rdr.moveToNext());

                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        strLin=rdr.getString(3);
                        String strCond=rdr.getString(2);
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                            strLin=MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        }
                        iOKi++;
                    }while (rdr.moveToNext());

                }
                rdr.close();

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // Marks the job as sent, so leaving asks for confirmation.
                plImprimiendo=true;

            }
            catch (NullPointerException ex) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            }
            return null;
        }

        /**
         * Dismisses the progress dialog itself; codes 1 and 2 carry no stage label.
         */
        @Override
        protected void onPostExecute(Integer result) {

            String cMensPrincipal = "";
            String cMensa = pcERROR_MENS;
            myBBTAdapter.close();

            progress.dismiss();

            switch (piERROR_CODE) {
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    cMensPrincipal = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensPrincipal = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensPrincipal = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensPrincipal = "(Cerrando dispositivo)";
                    break;
            }

            if (!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION " + cMensPrincipal);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","", true, true, true);
            }
        }

    }

    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {

        /**
         * Task for the small Dravalor model: the same flow as ImprimiendoBT3_1 but with the
         * 48-column rows, no margin, a space-framed 46-dash rule after 's' rows, and five 48-space
         * lines before the four-line feed and cut.
         */
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            // para que no muestre proceso pero de inderminado sin indicacion de retardo
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            String strLin;
            float dSumSig=0;
            int iPag=0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter=new ESCPOSPrinter();
            cpclPrinter=new CPCLPrinter();

            try {

                piLinYaImp=0;
                iPag++;

                int iOKi=0;
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        int iCla=rdr.getInt(1);
                        strLin = rdr.getString(3);
                        if (iCla==8) {
                            if (rdr.getString(0).trim().equals("C")) {
                                String strLinDes;
                                strLinDes=strLin+"Pag:"+String.format(Locale.getDefault(), "%02d", iPag);
                                strLin=strLinDes;
                            }
                        }

                        String strCond=rdr.getString(2);
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal(strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal(strLin + "\n");
                            strLin=" "+MdShared.Repite("-", 46)+" ";
                            escposPrinter.printNormal(strLin + "\n");
                        } else {
                            escposPrinter.printNormal(strLin + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli!=0) {
                            Retardo(piRetardoBTli);
                        }
                    }while (rdr.moveToNext());

                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        if (rdr.getInt(1)>piLinYaImp) {
                            strLin=rdr.getString(3);

                            String strCond=rdr.getString(2);
                            if (strCond.trim().equals("d")) {
                                escposPrinter.printNormal(strLin + "\n");
                            } else if (strCond.trim().equals("s")) {
                                escposPrinter.printNormal(strLin + "\n");
                                strLin=" "+MdShared.Repite("-", 46)+" ";
                                escposPrinter.printNormal(strLin + "\n");
                            } else {
                                escposPrinter.printNormal(strLin + "\n");
                            }
                            piLinYaImp=piLinYaImp+1;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig=dSumSig+rdr.getFloat(4);
                        }


                    }while (rdr.moveToNext());

                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        strLin=rdr.getString(3);
                        String strCond=rdr.getString(2);
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal(strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal(strLin + "\n");
                            strLin=" "+MdShared.Repite("-", 46)+" ";
                            escposPrinter.printNormal(strLin + "\n");
                        } else {
                            escposPrinter.printNormal(strLin + "\n");
                        }
                        iOKi++;
                    }while (rdr.moveToNext());

                }
                rdr.close();




                strLin=MdShared.Repite(" ", 48);
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                plImprimiendo=true;

            }
            catch (NullPointerException ex) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            String cMensPrincipal = "";
            String cMensa = pcERROR_MENS;
            myBBTAdapter.close();

            progress.dismiss();

            switch (piERROR_CODE) {
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    cMensPrincipal = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensPrincipal = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensPrincipal = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensPrincipal = "(Cerrando dispositivo)";
                    break;
            }

            if (!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION " + cMensPrincipal);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","", true, true, true);
            }
        }

    }

    /*
     * CreandoPDF builds the PDF report; Hilo loads the data and drives
     * the Bluetooth printing flow.
     */
  private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        /**
         * Writes the receipt to pcNomFac as a Letter-size PDF with iText: an optional logo, then
         * for each page the CABPDF heading and that page's detail rows from TmpImp laid out with
         * LINEAPDF. It reads through its own database connection; errors are reported through
         * Aviso, and onPostExecute opens the email panel either way.
         */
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
        protected Integer doInBackground(String... params) {
            String cQuery;
            Cursor rdr1;
            int iLin;
            String cT1, cT2, cT3, cT4, cT5, cTx;
            Image img;
            int i1, irr;
            int iPaginas;
            int iResto;
            int iPag;
            int iMaxLin;
            // Twenty detail rows per page is the basis of the page count below.
            iMaxLin=20;
            iPag = 0;
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();
            try {
                // Fonts must exist before CABPDF and LINEAPDF run, as both read these fields.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);
                Document document = new Document(PageSize.LETTER);
                // 36-point margins are half an inch; with Letter's 612-point width that leaves 540
                // points, the width the logo is scaled to.
                document.setMargins(36, 36, 36, 36);
                final FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
                PdfWriter.getInstance(document, ficheroPdf);
                document.open();
                document.newPage();
                try {
                    // A missing logo file is ignored; other image errors fall to the outer
                    // handlers.
                    img = Image.getInstance(pcNomLogo);
                    img.scaleAbsolute(540, 75);
                    document.add(img);
                }catch (FileNotFoundException e) {}
                Paragraph pl1 = new Paragraph("     ");
                document.add(pl1);
                // Page plan from piXXLin, the detail count left by TestOcupa: 45 rows give 3 pages
                // and a remainder of 5, so the loop makes two pages and a remainder page follows;
                // 40 rows give 3 and 0, so only the loop's two pages print; 10 rows give 1 and 10,
                // so only the remainder page prints.
                iPaginas = (piXXLin / iMaxLin) + 1;
                iResto = piXXLin % iMaxLin;
                // Starts at 1 and is compared with >= below, matching detail numbering from 1.
                piLinYaImp = 1;
                if (iPaginas > 1) {
                    for (i1 = 0; i1 < iPaginas - 1; i1++) {
                        iPag = iPag + 1;
                        Element oCAB = CABPDF(iPag);
                        document.add(oCAB);
                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                        iLin = 0;
                        rdr1 = dbb.rawQuery(cQuery, null);
                        if (rdr1.moveToFirst()) {
                            do {
                                if (rdr1.getInt(1) >= piLinYaImp) {
                                    cT1 = rdr1.getString(4).trim();
                                    cT2 = rdr1.getString(5).trim();
                                    cT3 = rdr1.getString(6).trim();
                                    cT4 = rdr1.getString(7).trim();
                                    cT5 = rdr1.getString(8).trim();
                                    cTx = rdr1.getString(3).trim();
                                    if (cTx.contains("Recibi") || cTx.contains("como pago")) {
                                        cT1 = cTx;
                                        cT2 = "";
                                        cT3 = "";
                                        cT4 = "";
                                        cT5 = "";
                                        if (cT1.contains("Recibi")) {
                                            Element oLin = LINEAPDF(" ", " ", " ", " ", " ");
                                            document.add(oLin);
                                            Element oLin2 = LINEAPDF(" ", " ", " ", " ", " ");
                                            document.add(oLin2);
                                            cT1 = cT1.replace(")", " \u0080 )");
                                        }
                                    }
                                    // The fifth field is passed before the fourth, so with
                                    // CargaCUERPO1 giving pending fourth and dEfe fifth, the
                                    // values fall under TituLin's Efectivo and Pendiente captions.
                                    Element oLinxx = LINEAPDF(cT1, cT2, cT3, cT5, cT4);
                                    document.add(oLinxx);
                                    piLinYaImp = piLinYaImp + 1;
                                    iLin = iLin + 1;
                                }
                            } while (rdr1.moveToNext() && iLin < iMaxLin + 1);
                        }
                        rdr1.close();
                        // A page break follows each loop page except the last one when no
                        // remainder page comes after it.
                        if (iResto != 0 || iPag != iPaginas - 1) {
                            document.newPage();
                        }
                    }
                }
                if (iResto != 0) {
                    iPag = iPag + 1;
                    Element oCAB = CABPDF(iPag);
                    document.add(oCAB);
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                    iLin = 0;
                    rdr1 = dbb.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst()) {
                        do {
                            if (rdr1.getInt(1) >= piLinYaImp) {
                                cT1 = rdr1.getString(4).trim();
                                cT2 = rdr1.getString(5).trim();
                                cT3 = rdr1.getString(6).trim();
                                cT4 = rdr1.getString(7).trim();
                                cT5 = rdr1.getString(8).trim();
                                cTx = rdr1.getString(3).trim();
                                if (cTx.contains("Recibi") || cTx.contains("como pago")) {
                                    cT1 = cTx;
                                    cT2 = "";
                                    cT3 = "";
                                    cT4 = "";
                                    cT5 = "";
                                    if (cT1.contains("Recibi")) {
                                        Element oLin = LINEAPDF(" ", " ", " ", " ", " ");
                                        document.add(oLin);
                                        Element oLin2 = LINEAPDF(" ", " ", " ", " ", " ");
                                        document.add(oLin2);
                                        cT1 = cT1.replace(")", " \u0080 )");
                                    }
                                }
                                Element oLinxx = LINEAPDF(cT1, cT2, cT3, cT5, cT4);
                                document.add(oLinxx);
                                piLinYaImp = piLinYaImp + 1;
                                iLin = iLin + 1;
                            }
                        } while (rdr1.moveToNext() && iLin < iResto + 1);
                    }
                    rdr1.close();
                    // The remainder page is padded with blank paragraphs up to 20 rows.
                    for (irr = 0; irr < (iMaxLin - iResto); irr++) {
                        Paragraph px = new Paragraph(" ");
                        document.add(px);
                    }
                }
                // Closing the document completes the PDF on disk.
                document.close();
            } catch (FileNotFoundException e){
                Aviso(e.getMessage());
            }catch (DocumentException e) {
                Aviso(e.getMessage());
            } catch (Exception e) {
                Aviso(e.getMessage());
            }
            return null;
        }

        /**
         * Closes the task's database, dismisses the dialog and fills in the email panel; the PDF
         * is attached only when the user presses the email button.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            dbb.close();
            EnviarEmail();
        }

    }
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        /**
         * Hilo does the slow preparation off the UI thread: for Bluetooth it finds the printer,
         * opens the socket (except for type 3, where findBT already connected the Dravalor port)
         * and fills TmpImp through CargaDatos; for PDF it only fills TmpImp. progress2 covers this
         * phase.
         */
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
            if (plBT) {
                plFind = findBT();
                if (plFind) {
					if (oAgente.getImpresora()!=3){
						plOpen = openBT();
					} else {
						plOpen = true;
					}
                    if (plOpen) {
                        CargaDatos();
                    } else {
                        // Code 3 and this message replace whatever openBT recorded.
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    // Likewise replaces the code 1 or 2 that findBT may have set.
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            }else{
                if (plPDF){
                    CargaDatos();
                }
            }
            return null;
        }

        /**
         * Reports any error through AvisoSale, which closes the screen; this includes loader
         * failures recorded by AvisoSale's off-thread branch, which leave the code at 0 and so
         * show an empty label next to the message. Otherwise it starts the print task or
         * CreandoPDF and clears plBT and plPDF.
         */
        @Override
        protected void onPostExecute(Integer bytes) {
            progress2.dismiss();
            String cMensa = "";
            String cMensa1 = "";
            // Waits the Bluetooth delay on the UI thread before reporting.
            Retardo(piRetardoBT);
            cMensa1 = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                    cMensa = "(Error en la conexion bluetooth)";
                    break;
                case 4:
                    cMensa = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa = "(Cerrando dispositivo)";
            }
            if (!cMensa1.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",cMensa,cMensa1);
            } else {
                if (plBT){
                    ImpresionBT();
                } else if (plPDF){
                    CreandoPDF oHilog = new CreandoPDF();
                    oHilog.execute();
                }
                // The flags are cleared only on success; after an error the screen closes through
                // AvisoSale.
                plPDF = false;
                plBT = false;
            }
        }
    }

}
