/*
 * Builds an inventory listing from the Articulos and Almacen tables into the TmpImp work table,
 * then prints it over Bluetooth or writes it to a PDF. onCreate reads the column and filter
 * options from the Intent and loads the general and agent records. A button click runs
 * CargaParametros and then the Hilo task. When printing, Hilo finds and opens the printer; in both
 * cases it calls CargaDatos to fill TmpImp, and on success it starts one printer-specific task or
 * CreandoPDF. Column widths (piWLIN), the title line (pcWTITU) and the error pair
 * piERROR_CODE/pcERROR_MENS are shared fields passed from step to step, so the steps must run in
 * this order.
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
import android.widget.Toast;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.database.Cursor;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.PrinterStatusInfo;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Pantalla de impresion del inventario: imprime por impresora Bluetooth o
 * genera un PDF.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {

	/**
	 * Filled by findBT. A null default adapter there means the device has no Bluetooth, and findBT
	 * stores error code 1 instead of searching.
	 */
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * The paired device chosen by findBT: the first bonded device whose name contains any
	 * pcTiposBT entry. openBT opens its RFCOMM socket, and pcDirEpson holds its address for the
	 * ePOS2 path.
	 */
	BluetoothDevice mmDevice;
	//BT
	BluetoothSocket mmSocket;
	/**
	 * Raw stream of the RFCOMM socket, filled by openBT. The ESC helpers and the ImprimiendoBT,
	 * ImprimiendoBT_1 and ImprimiendoBT2 tasks write straight to it, so they need openBT to have
	 * succeeded. It stays null for printer type 3, which connects through bluetoothPort instead.
	 */
	OutputStream mmOutputStream;
	/**
	 * Read only by the beginListenForData worker, which polls available() to tell when the printer
	 * has stopped sending data.
	 */
	InputStream mmInputStream;
	/**
	 * Started by beginListenForData for every printer type except 3. It keeps looping until
	 * stopWorker is set, the thread is interrupted or a read throws.
	 */
	Thread workerThread;
	/**
	 * Bytes received since the last newline. beginListenForData allocates 1024 bytes, and
	 * readBufferPosition is the next free index, reset to 0 at each newline.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * Written from closeBT and from the worker itself, and polled by the worker loop, so it must
	 * be volatile for the loop to see the change.
	 */
	volatile boolean stopWorker;
	private static final int DISCONNECT_INTERVAL=500;
	/**
	 * The two output buttons. A click on one hides or disables the other, so only one output path
	 * is set up per run.
	 */
	private ImageButton imgBT,imgPDF;
	/**
	 * Holds the email button; onCreate hides it straight away.
	 */
	private LinearLayout lyEmail;
     
    /**
     * Base name of the PDF. onCreate sets it, and CargaPath appends the date and the .pdf
     * extension.
     */
    private static String pcNomFichero;
	/**
	 * Name fragments filled once by the static block. findBT accepts a paired device when its name
	 * contains any of them, tested in array order.
	 */
	private static String[] pcTiposBT;
	/**
	 * ePOS2 printer created by initializeObject and used by the licence HIE path and by printer
	 * type 4. Because it is static it outlives one Activity, which is why onDestroy unregisters
	 * the listener and clears it.
	 */
	public static Printer mPrinter = null;
	/**
	 * Connection object used only for printer type 3. findBT takes the singleton and connects it,
	 * and Salida disconnects it.
	 */
	private BluetoothPort bluetoothPort;
	/**
	 * Prefixed to the next printed line and cleared after every successful print.
	 */
	//Reintentar las que fallan
	private String pcAdemas = "";
	/**
	 * Numeric error stage shared by findBT, openBT, Hilo and the print tasks; the onPostExecute
	 * methods turn it into a bracketed stage text. In Hilo, code 3 means the connection failed and
	 * 4 that no device was found. In the print tasks, 3 and 4 both read as the device search
	 * stage.
	 */
	private Integer piERROR_CODE = 0;
	/**
	 * A non-empty value means an earlier step failed. The print tasks return before writing when
	 * it is set, and the onPostExecute methods show it instead of the finish question. AvisoSale
	 * also stores its text here when it is called off the main thread.
	 */
	private String pcERROR_MENS = "";
	/**
	 * Lines per page computed by TestOcupa, one entry per page. More than 50 pages throws inside
	 * TestOcupa, where the exception is swallowed.
	 */
	private final int piLinporPag[] = new int[50]; // Hasta 50 lineas.-
	/**
	 * piHuecoP is the body space on a page that also carries the footer: paper minus header,
	 * footer and cut lines. piHuecoG is the space on a page without a footer: paper minus header,
	 * cut lines and 3.
	 */
	private int piHuecoP = 0, piHuecoG = 0; // Lineas en Blanco
	private Button btnSalir,btnEmail;
	/**
	 * Busy dialog shown by the print and PDF tasks. progress2 is the separate one Hilo shows
	 * during the device search and data load.
	 */
	private ProgressDialog progress;
	/**
	 * Shown in Hilo.onPreExecute and dismissed first thing in Hilo.onPostExecute.
	 */
	private ProgressDialog progress2;
	/**
	 * Dialog built by AvisoSale and DialogoAviso. It is kept in a field so the button listeners
	 * can dismiss it.
	 */
	private Dialog customDialog = null;
	/**
	 * Created by DialogoAviso when it shows Si/No buttons. Every message it handles throws a
	 * RuntimeException, and that exception is what ends the nested Looper.loop() when the user
	 * presses No.
	 */
	private Handler handler = null;

	int counter;
    /**
     * Thread running the RequestHandler that findBT starts for printer type 3.
     */
    private Thread hThread;
	// ==================================================== CABECERA
	// ====================================================
	private boolean plUSUImpPress; // Imprimir Cabecera y Pie en todas las
									// impresiones por Presentacion.
	private int piUSUTipAgru; // TIPO CABECERA POR AGRUPACION
	/**
	 * The agent LIN values below are parsed by CargaParamUSU from fixed positions. The boolean
	 * flags start false and are only ever set to true there.
	 */
	private int piUSULot; // IMPRIME COD o des x LOTE
	/**
	 * Grouping column width, taken from LIN position 14 (counting from 0). CargaParamLIN stores it
	 * in piWLIN[3].
	 */
	private int piUSUAgru; // Cuando hay que AGRUPAR
	private boolean plUSUSepDes; // === SEPARADORES EN DESCRIPCION ===
	private boolean plUSUSepCod; // === SEPARADORES EN COD ARTICULOS ===
	private boolean plUSUSepPre; // === SEPARADORES EN PRECIO ===
	private boolean plUSUSepImp; // === SEPARADORES EN IMPORTES ===
	private boolean plUSUSepCan; // === SEPARADORES EN CANTIDADES ===
	private boolean plUSUSepTip; // === SEPARADORES EN TIPO UNIDAD ===
	private boolean plUSUSepLog; // === SEPARADORES EN LOGISTICOS ===
	private boolean plUSUSepDto; // === SEPARADORES EN DTO ===
	/**
	 * Lines skipped after a page cut. TestOcupa sets it to 7, and ImprimiendoBT sizes its page
	 * breaks with it.
	 */
	private int piXXCorte; // SALTO TRAS CORTE
	/**
	 * Count of footer rows (types N, P, Q, R, S, T, U, V, X) in TmpImp, incremented by TestOcupa.
	 */
	private int piXXPie; // SALTO AL FINAL DEL PIE
	/**
	 * The sdBD preference, read by leeParametros.
	 */
	private boolean plSD;
	/**
	 * Type column width from LIN position 7. CargaParamLIN cuts the two-character pcWL[5] label to
	 * it, so a value above 2 makes that method throw.
	 */
	private int piUSUTip; // TIPO ENVASE
	// Para manipular los datos de usuario de la cadena LIN del agente
	private int piUSUCod; // COD ARTICULO
	/**
	 * Description width, taken from the two digits at LIN positions 3 and 4.
	 */
	private int piUSUDes; // DESC.PRODUCTO
	/**
	 * Discount width from LIN position 10. It reaches the title only when plUSUDto is set.
	 */
	private int piUSUDto; // IMPRIME DESCUENTOS
	private int piUSUPre;
	private int piUSUCan;
	/**
	 * True when LIN position 11 holds 0; CargaParamLIN then adds the discount label to the title.
	 */
	private boolean plUSUDto;
	/**
	 * Running amount and article count, added to by the CargaCUERPO methods once per article row
	 * and never for lot rows. The CargaPIE methods turn them into the footer text. They start at
	 * zero with the Activity and are only ever increased.
	 */
	private float pdTOTAL, pdTOTLI;
	// ====================================================PARAMETROS IMPRESION
	// ====================================================
	private int piXXLin; // LINEAS POR ALBARAN
	/**
	 * Blank lines reserved after the body. TestOcupa sets it to 1 and adds it to the body count,
	 * so 30 article and lot rows are paged as 31 lines.
	 */
	private int piXXLibre; // ESC FREE LINES
	/**
	 * Count of header rows (types C, D and F) found in TmpImp by TestOcupa. The CargaCABE methods
	 * write two C rows and one F row per run.
	 */
	private int piXXCab; // SALTO CABECERA
	/**
	 * Lines per printed page, copied from the agent's getLinImp() by CargaAgente. TestOcupa and
	 * the ImprimiendoBT page breaks are computed from it.
	 */
	private int piXXPapel; // PAPEL
	/**
	 * Licence code from the parametros preferences. HIE makes CargaDatos use the 40-column loaders
	 * for printer type 1 and for the PDF, and sends type 1 through the ePOS2 sequence. CDM, ETT,
	 * CGM, BRR, DSG and PJL change header lines, page breaks or title labels.
	 */
	private String pcShLicencia;
	// ========================================================
	/**
	 * Column titles are read from index 1 up to piNumCamposMinimo, so index 0 is never printed and
	 * the array needs at least piNumCamposMinimo + 1 entries.
	 */
	// Etiquetas de los campos: con ellas se sacan las columnas del query
	// que hay que asignar a cada información.
	private final String[] listaCampos = new String[9];
	// ========================================================
	//RetardoBT general
	private int piRetardoBT; // Retardo BT.
	//Retardo BT por linea
	private int piRetardoBTli; // Retardo BT. por Linea.
	/**
	 * pcOrd, pcVal, pcExi and pcAgru are copied from the Intent extras in onCreate. They set the
	 * query order, the tariff used for valuation, the stock filter and the grouping level of the
	 * body loaders.
	 */
	private String pcOrd; // Para Order por Articulos
	private String pcVal; // Para valoracion
	private String pcExi; // Para solo valorado.
	private String pcAgru;// Agrupacion.
	/**
	 * Position 12 of the general record's getFun(). A value of 0 turns off every lot check in the
	 * body loaders.
	 */
	private String pcTipoTRZ;
	/**
	 * The TRZ extra. A value of 1 adds one lot row per AlmacenTRZ entry after each article and
	 * changes the screen title.
	 */
	private String pcVerTRZ;
	/**
	 * The Camp extra: eight one-character column flags. It is also stored in every body row
	 * written to TmpImp.
	 */
	private String pcCampos;
	/**
	 * plFind and plOpen hold the findBT and openBT results. plEmpieza tells the listener thread
	 * that writing has finished. plImprimiendo makes Salir ask for confirmation. plBT and plPDF
	 * choose the output. plDravalorGrande and plK419 come from the matched device name.
	 */
	private boolean plFind, plOpen, plEmpieza, plImprimiendo, plBT, plPDF, plDravalorGrande, plK419;
	//vbles. objetos.
	// Imprimir unidades
	// Mostrar las existencias
	// Imprimir las descripciones
	//Valores
	private String pcICod, pcIDes, pcIExi, pcIAgr, pcIRes, pcITar, pcIImp, pcIUnd;
	/**
	 * Decimal places for quantities and prices, taken from the general record; fFormataVer uses
	 * them when the body loaders format each row.
	 */
	private int piDeciCan, piDeciPre;
	/**
	 * Agent code from the general record. When it is 0, onCreate skips loading the agent and
	 * creating the ePOS2 printer.
	 */
	private int piAge;
	private final String pcFValorada = "1";
	// Para usar en las ordenes de impresión de Epson
	// Titulo del listado
	private String pcWTITU = "";
	/**
	 * Title labels assembled by CargaParamLIN. Slots 0 to 10 hold padded labels, and slots 11 to
	 * 16 hold either an empty string or the one-space separator chosen by the agent flags.
	 */
	private final String pcWL[] = new String[50]; // Hasta 50 lineas.-
	/**
	 * Even indexes hold a column width and the next odd index is a flag. A non-zero flag appends
	 * one separator space, e.g. [4] is the stock width and [5] its separator.
	 */
	// LONG. DE CADA COLUMNA A IMPRIMIR
	/**
	 * Even positions hold column widths and odd positions hold separator flags. A zero flag means
	 * no blank follows the column before it. Positions 0-3 are code and description, and 4-15 are
	 * the numeric columns.
	 */
	// Anchos de las columnas
	/**
	 * Width pairs: an even index is a column width, and a nonzero odd index adds one separator
	 * space after it. Sixteen entries are read: code, description/lot, existence, shortfall, real,
	 * PVP, amount, units.
	 */
	//Array de anchos de columna
	private final int piWLIN[] = new int[50]; // Hasta 50 lineas.-
	/**
	 * Number of PDF columns: 3 fixed ones plus one for each optional column enabled in Camp, so it
	 * ranges from 3 to 8.
	 */
	public int piNumCamposMinimo;
	// **************************************************** AREA DE OBJETOS
	// ****************************************************
	private GestorBD myBDAdapter;
	/**
	 * All the managers are built by CargaGestores on the same db handle.
	 */
	private GestorGeneral gestorGEN;
	private General oGeneral;
	private GestorAgente gestorAGE;
	private Agente oAgente;
	private GestorAlmacen gestorALM;
	private Almacen oAlmacen;
	private GestorAlmacenTRZ gestorALMTRZ;
	private GestorArt gestorArt;
	private GestorTmpImpInv gestorIMP;
	/**
	 * Opened writable by AbrirBD and used by the loaders and by createReceiptData. The print and
	 * PDF tasks open their own GestorBD handle instead.
	 */
	private SQLiteDatabase db;
	// Para manejar los fuentes del PDF
	private Font arial;
	/**
	 * The PDF fonts are created in CreandoPDF before the first table. The table builders read
	 * these fields, so they only work after that point.
	 */
	private Font arialSmall;
	private Font arial15;
	private Font arial20;
	/**
	 * Screen title. onCreate switches it to the lot breakdown text when TRZ is 1.
	 */
	private TextView tvTitu;
	/**
	 * Created anew by ImprimiendoBT3 and ImprimiendoBT3_1, the only users. Those tasks run for
	 * printer type 3, for which Hilo skips openBT.
	 */
	private ESCPOSPrinter escposPrinter;
	// Para manipular los datos de la cabecera <TextosImp>
	private String pcTXTCAB1 = "", pcTXTCAB2 = "", pcTXTCAB3 = "", pcTXTCAB4 = "", pcTXTCAB5 = "";
	/**
	 * Of the footer texts only pcTXTPIE1 is ever assigned, by CargaParamCAB. The DSG header
	 * printing uses the five pcTXTCAB values read from the same row.
	 */
	private String pcTXTPIE1 = "", pcTXTPIE2 = "", pcTXTPIE3 = "", pcTXTPIE4 = "", pcTXTPIE5 = "";
	/**
	 * The emisor preference, printed in the first ImprimiendoBT page header.
	 */
	private String pcShEmisor;
	/**
	 * Full path of logo.jpg next to the PDF, set by CargaPath. It is loaded on every PDF page when
	 * the file is present.
	 */
	private String pcNomLogo;
	/**
	 * Full path of the PDF, set by CargaPath. CreandoPDF writes to it and AbrirPDF opens it.
	 */
	private String pcNomFac;
	// Digitos enteros de los importes
	//Varios
	private int piUSUImp;
	/**
	 * BT: followed by the address of the device chosen by findBT. connectPrinter hands it to the
	 * ePOS2 printer.
	 */
	private String pcDirEpson = "";
    static {
    	// Checked against each paired device name in this order, and the first fragment found
    	// wins. Overlapping fragments such as PANBT260-V2, PANBT260 and PANBT all select the same
    	// device.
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
	/**
	 * Reads the options, checks the database, general and agent records, and may start printing at
	 * once. Precondition: the extras Ord, Val, Exi, Agru, TRZ and Camp are all present and Camp
	 * has at least 8 characters, because each is used without a null or length check.
	 */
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
		// Camp is read one character per column, in the order code, description, stock, grouping,
		// remainder, tariff, amount and units. Only the value 1 turns a column on; for example,
		// 11110001 shows code, description, stock, grouping and units.
		pcICod = pcCampos.substring(0, 1);
		pcIDes = pcCampos.substring(1, 2);
		pcIExi = pcCampos.substring(2, 3);
		pcIAgr = pcCampos.substring(3, 4);
		pcIRes = pcCampos.substring(4, 5);
		pcITar = pcCampos.substring(5, 6);
		pcIImp = pcCampos.substring(6, 7);
		pcIUnd = pcCampos.substring(7, 8);

		// The PDF always has the article, description and stock columns. Each optional column
		// enabled below takes the next index, so indexes follow this fixed order. With grouping
		// and amount on, piNumCamposMinimo ends at 5, with index 4 Agrupación and index 5 Importe.
		piNumCamposMinimo = 3;
		listaCampos[1] = " Articulo";
		listaCampos[2] = " Descripción";
		listaCampos[3] = " Existencia";
		
		// Each check compares the trimmed flag with 1, so a space in Camp counts as off.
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
		
		// Only the title changes here; whether lot rows are written depends on pcVerTRZ inside the
		// body loaders.
		tvTitu = (TextView) findViewById(R.id.tvTitu);
		if (pcVerTRZ.trim().equals("1")){
			tvTitu.setText("Inventario (Desglose lotes)");
		}
	
		// -------------BOTON SALIR----------------------------
		btnSalir = (Button) findViewById(R.id.btnSalir);
		// Once plImprimiendo is set, leaving asks for confirmation through the Si/No dialog, which
		// closes the screen on Si and stays on No. Otherwise Salida closes at once.
		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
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
		// The PDF button is hidden while plBT is set, and both flags are cleared only on Hilo's
		// success path. CargaParametros runs on the UI thread first because Hilo and the loaders
		// rely on the values it sets.
		imgBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				imgPDF.setVisibility(View.GONE);
				plBT = true;
				CargaParametros();
				(new Hilo()).execute();
			}
		});

		// ---BOTON PDF-------------------------------
		imgPDF = (ImageButton) findViewById(R.id.imgmail);
		// CargaPath must succeed first, because it sets pcNomFac and pcNomLogo, which CreandoPDF
		// writes and AbrirPDF opens. The button is disabled so a second tap cannot start another
		// Hilo.
		imgPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				plPDF = true;
					if (CargaPath()) {
						imgBT.setVisibility(View.GONE);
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
		// This button sits inside lyEmail, which onCreate hides straight away.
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
		// The preferences are read first because pcShLicencia is needed by later loaders and print
		// tasks. Each step below needs the one before: the managers need db, and the agent lookup
		// needs the code from the general record.
		if (AbrirBD() == true) {
			CargaGestores();
			CargaRetardoBT();
			if (CargaGenerales() == true) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// getFun() must have at least 13 characters. A shorter value throws here, outside
				// any try block.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				piAge = oGeneral.getAge();
				// An agent code of 0 leaves oAgente null and skips printer creation.
				if (piAge != 0) {
					if (CargaAgente() == true) {
						initializeObject();
						// When FrmStart.lshSiPDF is false, the screen starts Bluetooth printing by
						// itself, through the same click handler the button uses.
						if (FrmStart.lshSiPDF == false) {
							imgBT.performClick();
						}
					}
				}
			} else {
				// On the main thread AvisoSale shows a dialog whose Aceptar button closes the
				// screen.
				AvisoSale("Inicio inventario", "Error generales", "");
			}
		} else {
			// AvisoSale on the main thread blocks in a nested Looper.loop(), so finish() runs only
			// after that loop has been left.
			AvisoSale("Inicio inventario", "No existe Base de Datos", "");
			finish();
		}
	}
    
    /**
     * Detaches this Activity from the static ePOS2 printer, so a later screen does not receive
     * callbacks aimed at a destroyed Activity.
     */
    @Override
    protected void onDestroy() {
        if (mPrinter != null) {
            mPrinter.setReceiveEventListener(null);
            mPrinter = null;
        }
        super.onDestroy();
    }

    /**
     * Both delays default to 0 ms. piRetardoBT is slept before Bluetooth steps and in the task
     * callbacks, and piRetardoBTli after every printed line. With 50 ms per line and 200 rows, the
     * per-line delay alone adds 10 seconds.
     */
    public void CargaRetardoBT() {
		SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
		piRetardoBT = prefe.getInt("retardobt", 0);
		piRetardoBTli = prefe.getInt("retardobtli", 0);
	}
	// *************************************************
	// AREA DE LOS METODOS

        	
    private void CargaParametros() {
		// Loads the header texts, then the agent LIN values, then the widths and title built from
		// those values. CargaParamLIN reads fields that CargaParamUSU sets, so this order matters.
		// Each loader catches its own errors and shows a toast, so only an exception outside them,
		// such as one from Acera, reaches AvisoSale.
		try {
			CargaParamCAB();
			CargaParamUSU();
			CargaParamLIN();
			// gestorIMP.Acera() is the last preparation step before Hilo loads the body rows.
			gestorIMP.Acera();
		} catch (Exception e) {
			AvisoSale("Error en CargaParametros", e.getMessage(), "");
		}
	}
	
    /**
     * Chooses the header, body and footer loaders that match the output width, fills TmpImp, then
     * lets TestOcupa count the rows for paging. Printer type 1 and the PDF use the 60-column
     * loaders, or the 40-column ones under licence HIE. Types 2 and 3 use 60 columns when
     * plDravalorGrande is set and 48 otherwise, and type 4 uses 40 columns. A failed step stops
     * the chain.
     */
    private void CargaDatos() {
		try {
			if (oAgente.getImpresora() == 1 || plPDF) {
				if (pcShLicencia.trim().equals("HIE")) {
					if (CargaCABEEpson()) {
						if (CargaCUERPOEpson()) {
							if (CargaPIEEpson()) {
								TestOcupa();
							} else {
								// Hilo runs this off the main thread, so AvisoSale("Error cargando
								// Pie", "", "") only leaves pcERROR_MENS as Error cargando Pie,
								// which Hilo.onPostExecute then shows.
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
					// plDravalorGrande is set only by findBT for type 3, from a device name
					// containing SW_. For type 2 it keeps its false default, so type 2 gets the
					// 48-column loaders.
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
			// Any unexpected exception ends up as one generic message, and the original text is
			// dropped.
			AvisoSale("Error cargando Datos", "", "");
		}
	}

    /**
     * Runs on the UI thread from Hilo.onPostExecute once TmpImp is filled. It clears the error
     * pair and plEmpieza, which the listener thread waits on. Type 1 goes to the ePOS2 sequence
     * under HIE, otherwise to ImprimiendoBT_1 for a K419_6688 device or ImprimiendoBT. Type 2 goes
     * to ImprimiendoBT2, type 3 to ImprimiendoBT3_1 or ImprimiendoBT3 according to
     * plDravalorGrande, and type 4 to the ePOS2 sequence.
     */
    private void ImpresionBT() {
		piERROR_CODE = 0;
		pcERROR_MENS = "";
		plEmpieza = false;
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
    
    /**
     * Picks the printer among the bonded devices and, for type 3, connects it right away. Returns
     * true once a device matched. On failure piERROR_CODE is 1 with no adapter, 2 with no match,
     * and 3 or 4 on exceptions, although Hilo then overwrites the pair. The delay is slept once
     * per pattern tried, so with 16 patterns and 100 ms a non-matching device costs 1.6 seconds.
     */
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
				// The enable request is only launched. The method does not wait for the user's
				// answer and reads the bonded list straight away.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
				}
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				lRes = false;
				Retardo(piRetardoBT);
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// Devices whose name cannot be read are skipped, because indexOf on a null
						// name would throw.
						if (device.getName() == null) {
							continue;
						}
						// Once a device has matched, later devices are passed over without
						// testing, so the first matching device in the set's iteration order is
						// used.
						if (lRes == false) {
							int iTiposIMP = pcTiposBT.length;
							for (int i = 0; i < iTiposIMP; i++) {
								Retardo(piRetardoBT);
								String cTipoBT = pcTiposBT[i];
								if (device.getName().indexOf(cTipoBT) != -1) {
									mmDevice = device;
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
										// Type 3 connects through bluetoothPort here, which is why
										// Hilo skips openBT for it.
										bluetoothPort.connect(mmDevice);
									}
									lRes = true;
									break;
								}
							}
						}
					}
					// Reached only when at least one device is paired. With no bonded devices lRes
					// stays false and no code is set here.
					if (lRes == false) {
						piERROR_CODE = 2;
						pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
					}
					//
					if (oAgente.getImpresora() == 3) {
						// For type 3 the RequestHandler thread is started whenever the paired list
						// is not empty.
						RequestHandler rh = new RequestHandler();
						hThread = new Thread(rh);
						hThread.start();

					}
				}
			}
			//
		} catch (NullPointerException e) {

			// Code 3 marks a null reference during the search and code 4 any other exception; both
			// keep the exception text.
			piERROR_CODE = 3;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
		} catch (Exception e) {
			piERROR_CODE = 4;
			pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();
		}
		return lRes;
	}
	
    /**
     * Opens an RFCOMM socket to mmDevice and takes its two streams; the raw print tasks also call
     * it to reconnect after a failed write. A failed connect is retried once on a new socket. If
     * that also fails, lRes is false with the first error's text and piERROR_CODE keeps its value.
     * Codes 5 and 6 cover null references and other exceptions.
     */
    private boolean openBT() {
		boolean lRes = true;
		try {
			Retardo(piRetardoBT);
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // SerialPortService
																					// ID
			try {
				// A creation failure is swallowed. mmSocket then keeps its previous value, or
				// null, and the next call on it throws into the outer handlers.
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (Exception e) {

			}
			Retardo(piRetardoBT);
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
					// Second attempt on a freshly created socket after the first connect threw.
					mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
					mmSocket.connect();
					mmOutputStream = mmSocket.getOutputStream();
					mmInputStream = mmSocket.getInputStream();
				} catch (Exception e2) {
					// Only the message is set on this path. Hilo, seeing false, replaces both the
					// code and the message with its own connection error.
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
     * Sets stopWorker before closing so the listener loop ends instead of reading a closed stream.
     * Any close failure is printed and swallowed, and the resources after it stay open.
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
	/**
	 * The count goes through OutputStream.write(int), which keeps only the low 8 bits, so 256 is
	 * sent as 0 and 300 as 44.
	 */
	public void pSALTA(int iVeces) throws IOException {
		// ======================================================================
		// SALTO DE LINEAS RAPIDA, SE PUEDEN SALTAR DE 0 A 255 LINEAS
		// ======================================================================
		mmOutputStream.write(0x1B);
		mmOutputStream.write(0x61);
		mmOutputStream.write((char) iVeces);
	}
    
    /**
     * Sends one line fewer than asked for, then 60 spaces. With 0 or a negative count nothing is
     * written. ImprimiendoBT passes the lines left on the page, so with 60 paper lines and 45 used
     * it sends 14 and then the spaces.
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
	 * Starts a background reader on mmInputStream that splits incoming bytes into
	 * newline-terminated lines. The thread is also what ends a raw print: once the task has set
	 * plEmpieza and no bytes are waiting, it flushes the output, dismisses progress and stops.
	 * ImprimiendoBT and ImprimiendoBT2 do not dismiss progress themselves, so their dialog closes
	 * here.
	 */
	void beginListenForData() {
		try {
			// Created on the calling thread, which is the UI thread when ImpresionBT calls this,
			// so posted work runs there.
			final Handler handler = new Handler();

			final byte delimiter = 10; // This is the ASCII code for a newline
										// character

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable() {
				public void run() {
					// Polls available() instead of blocking in read(), so the loop can check
					// plEmpieza between packets.
					while (!Thread.currentThread().isInterrupted() && !stopWorker) {
						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];
									// A newline closes the current line: its bytes are copied out
									// and the position goes back to 0. The newline byte itself is
									// not stored.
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
								// No input is pending and the task has finished writing, so the
								// worker stops itself after flushing.
								if (plEmpieza) {
									stopWorker = true;
									
							        // finaliza el hilo
							        mmOutputStream.flush();							        
							        progress.dismiss();
								}
							}
						} catch (IOException ex) {
							// A failed read ends the loop, as does closeBT through stopWorker.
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
	 * Sleeps the calling thread. A value of 0 returns at once, and an interruption or a negative
	 * value is swallowed. It is also called on the UI thread from the onPostExecute methods, which
	 * then freeze for that long.
	 */
	public void Retardo(int milisegundos) {
		try {
			Thread.sleep(milisegundos);
		} catch (Exception e) {
		}
	}
    
    protected void SendEmail() {}
    
    /**
     * Opens the finished PDF in a viewer through a content URI. Read permission is granted on the
     * intent so the viewer can read the file behind that URI.
     */
    private void AbrirPDF() {
		// Create new Intent
   		Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
		AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Sets the Intent action to view a PDF.
		File f = new File(pcNomFac);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's directory.
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
		startActivity(AbrePDF);

	}

    /**
     * Page header: a one-column table whose first row wraps the TipoDocu box and whose second row
     * holds the column titles from TituLin. CreandoPDF adds it on the first page and after every
     * page break.
     */
    private Element CABPDF(int iPag) {

        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);
        PdfPCell cell;
        // Sub-Tabla 1 para poner un fondo gris
        Element elem1 = TipoDocu(iPag);

        cell = createCell(1, 1);
        cell.addElement(elem1);

        table.addCell(cell);

        PdfPTable sT = (PdfPTable) TituLin();

        cell = new PdfPCell(sT);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        return table;
    }

    /**
     * One PDF row with piNumCamposMinimo borderless cells. The widths are relative: code 9,
     * description 35 and 6 for each further column. With 5 columns the total is 62, so the code
     * gets 9/62, about 14.5 percent of the line. c4 to c8 are added only up to that count, which
     * keeps the cell count equal to the column count.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5, String c6, String c7,
                             String c8) {
        PdfPTable table = null;
        PdfPCell cell;
        float[] columnWidths;

        // Counts below 3 fall back to three columns; onCreate never produces them, since it starts
        // at 3.
        switch (piNumCamposMinimo) {
            case 1:
                columnWidths = new float[]{9, 35, 6};
                break;
            case 2:
                columnWidths = new float[]{9, 35, 6};
                break;
            case 3:
                columnWidths = new float[]{9, 35, 6};
                break;
            case 4:
                columnWidths = new float[]{9, 35, 6, 6};
                break;
            case 5:
                columnWidths = new float[]{9, 35, 6, 6, 6};
                break;
            case 6:
                columnWidths = new float[]{9, 35, 6, 6, 6, 6};
                break;
            case 7:
                columnWidths = new float[]{9, 35, 6, 6, 6, 6, 6};
                break;
            case 8:
                columnWidths = new float[]{9, 35, 6, 6, 6, 6, 6, 6};
                break;
            default:
                columnWidths = new float[]{9, 35, 6};
                break;
        }
        table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);

        // The article code is aligned right, the description left and every numeric column right.
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        table.addCell(cell);


        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);

        table.addCell(cell);


        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        table.addCell(cell);

        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell(cell);
        }


        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);


            table.addCell(cell);
        }


        if (piNumCamposMinimo >= 7) {
            cell = new PdfPCell(new Paragraph(c7, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(c8, arial));
            cell.setBorderWidth(0.0f);
            cell.setBorderWidthLeft(0.0f);
            cell.setBorderWidthRight(0.0f);
            cell.setBorderWidthTop(0.0f);
            cell.setBorderWidthBottom(0.0f);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell(cell);

        }

        return table;
    }

    /**
     * The gray Tipo documento label above a 72-point box with the current date, the agent line and
     * the page number. The agent line is the 3-digit code and the name, padded to 195 characters.
     */
    private Element TipoDocu(int iPag) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell;
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2.0f);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72f);

        String c1 = "Inventario " + "a Fecha:" + "    "
                + getFechaActual();
        String c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - "
                + oAgente.getNom(), 195);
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
     * Title row for the PDF, built with the same width switch as LINEAPDF so the headers line up
     * with the data. Titles come from listaCampos indexes 1 to piNumCamposMinimo; index 0 is never
     * read.
     */
    private Element TituLin() {
        PdfPTable table = null;
        PdfPCell cell;
        float[] columnWidths;

        switch (piNumCamposMinimo) {
            case 1:
                columnWidths = new float[]{9, 35, 6};
                break;
            case 2:
                columnWidths = new float[]{9, 35, 6};
                break;
            case 3:
                columnWidths = new float[]{9, 35, 6};
                break;
            case 4:
                columnWidths = new float[]{9, 35, 6, 6};
                break;
            case 5:
                columnWidths = new float[]{9, 35, 6, 6, 6};
                break;
            case 6:
                columnWidths = new float[]{9, 35, 6, 6, 6, 6};
                break;
            case 7:
                columnWidths = new float[]{9, 35, 6, 6, 6, 6, 6};
                break;
            case 8:
                columnWidths = new float[]{9, 35, 6, 6, 6, 6, 6, 6};
                break;
            default:
                columnWidths = new float[]{9, 35, 6};
                break;
        }
        table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);

        cell = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2.0f);

        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);

        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2.0f);

        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);

        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);


        cell = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2.0f);

        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);


        // Only the optional titles set in onCreate are reached, because the loop stops at
        // piNumCamposMinimo.
        for (int i = 4; i <= piNumCamposMinimo; i++) {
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
     * Footer: a single full-width, right-aligned, borderless cell holding c1.
     */
    private Element PIEPDF(String c1, String c2, String c3, String c4, String c5, String c6, String c7,
                           String c8) {
        PdfPTable table = null;
        PdfPCell cell;

        table = new PdfPTable(1);
        table.setWidthPercentage(100);

        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        table.addCell(cell);
        return table;
    }

    /**
     * Bordered cell with zero padding that spans the given columns and rows; CABPDF wraps the
     * TipoDocu table in one.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    // Calcula las rutas completas del PDF y del logo
    private boolean CargaPath() {

        // Builds Inventario-yyyy_MM_dd.pdf and logo.jpg paths in MiBaseDeDatos under the app's
        // external files directory, creating the folder when it is missing. The date gives one
        // name per day, so a second PDF on the same day overwrites the first, because
        // FileOutputStream truncates the existing file. Returns true once both paths are set.
        String pcNomFich = "";

        pcNomFichero.trim();
        try {
            // If formatting the date fails, the name falls back to the bare base name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
            Date now = new Date();
            String fecha = formatter.format(now);
            pcNomFich = pcNomFichero.trim() + "-" + fecha + "";

        } catch (Exception ignored) {
            pcNomFich = pcNomFichero.trim();
        }
        boolean lRes;
        lRes = false;
        String sdCardDir;
        try {


            sdCardDir = this.getExternalFilesDir(null) + "/MiBaseDeDatos/";


            File sdF = new File(sdCardDir);
            if (!sdF.exists()) {
                System.out.println("creando directorio: MiBaseDeDatos");
                sdF.mkdirs();
            }

            pcNomFac = sdF.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = sdF.getAbsolutePath() + "/" + "logo" + ".jpg";
            lRes = true;
        } catch (Exception ignored) {

        }
        return lRes;
    }
    /**
     * Rebuilds piWLIN and pcWTITU for the 60-column raw and ESC/POS tasks just before they print,
     * replacing what CargaParamLIN left. Each enabled column gets a fixed width and a separator
     * flag of 1, with one space after it in the title. Code, description and stock with a code
     * width of 6 give 6+1+25+1+7+1 = 41 characters, padded to 60.
     */
    private void CargaCABEBT() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {

            // The code column also needs position 11 of the agent's IMP string to be 1. Its width
            // is the LIN code width, plus 4 for the presentation suffix when plUSUImpPress is set
            // and the width is not 0.
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piUSUCod != 0) {
                        piWLIN[0] = piUSUCod + 4;
                    }
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            // Widths up to 6 cut the CODIGO label, so width 4 prints CODI; wider ones pad it with
            // spaces.
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
            } else {
                pcWTITU = pcWTITU.substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }

        // The description column is always 25 wide here, whatever width the agent's LIN sets.
        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            String cVar = "DESCRIPCION";

            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            String cVar = "CANTIDAD";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            String cVar = "AGRU";

            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            String cVar = "RESTO ";

            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            String cVar = "TARIFA";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            String cVar = "IMPORTE ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            String cVar = "UND";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }

        // The title ends at exactly 60 characters, dropping whatever lies beyond.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }

    }

    /**
     * Same layout as CargaCABEBT, for the 48-column tasks ImprimiendoBT2 and ImprimiendoBT3; only
     * the final cut or pad length differs.
     */
    private void CargaCABEBT2() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piUSUCod != 0) {
                        piWLIN[0] = piUSUCod + 4;
                    }
                }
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
            pcWTITU = pcWTITU + " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            String cVar = "DESCRIPCION";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            String cVar = "CANTIDAD";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            String cVar = "AGRU";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            String cVar = "RESTO ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            String cVar = "TARIFA";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            String cVar = "IMPORTE ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            String cVar = "UND";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }

    }

    /**
     * 40-column variant for the ePOS2 receipt: the description column shrinks to 20 characters and
     * the title is cut or padded to 40.
     */
    private void CargaCABEBTEpson() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {

            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piUSUCod != 0) {
                        piWLIN[0] = piUSUCod + 4;
                    }
                }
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
            pcWTITU = pcWTITU + " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 20;
            String cVar = "DESCRIPCION";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            String cVar = "CANTIDAD";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            String cVar = "AGRU";

            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            String cVar = "RESTO ";

            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            String cVar = "TARIFA";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            String cVar = "IMPORTE ";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }
        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            String cVar = "UND";
            pcWTITU = pcWTITU + MdShared.RPAD(cVar, piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if (pcWTITU.length() > 40) {
            pcWTITU = pcWTITU.substring(0, 40);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 40);
        }

    }

    private boolean CargaCABE1() {
        boolean lRes = true;

        try {

            // The line numbers 1, 6 and 8 only order the rows within their type; TestOcupa counts
            // them by type.
            gestorIMP.GrabaTmp("C", 1, "", "Listado Inventario", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", 0.0F, 0, 0, "");

            String cDato = "Fecha :" + getFechaActual()
                    + ' ' + getHoraActual();
            String cDato1 = MdShared.LPAD(cDato, 60);

            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", 0.0F, 0, 0, "");


            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", 0.0F, 0, 0, "");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * 48-column header: the date line is 47 characters plus a trailing space, and pcWTITU is
     * fitted to 48.
     */
    private boolean CargaCABE2() {
        boolean lRes = true;
        String cDato;
        String cDato1;
        try {
            gestorIMP.GrabaTmp("C",1,"","Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            // Fecha
            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato1 = MdShared.LPAD(cDato, 47) + " ";
            gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","","","","","",0,0,0,"");
            // Pie
            if (pcWTITU.length() > 48) { pcWTITU = pcWTITU.substring(0, 48); }
            else pcWTITU = MdShared.RPAD(pcWTITU, 48);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");

        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * 40-column header: the date line is 39 characters plus one space, and the title is fitted to
     * 40.
     */
    private boolean CargaCABEEpson() {
        boolean lRes = true;
        String cDato;
        String cDato1;
        try {
            gestorIMP.GrabaTmp("C",1,"","Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            // Fecha
            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato1 = MdShared.LPAD(cDato, 39) + " ";
            gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","","","","","",0,0,0,"");
            // Pie
            if (pcWTITU.length() > 40) { pcWTITU = pcWTITU.substring(0, 40); }
            else pcWTITU = MdShared.RPAD(pcWTITU, 40);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");

        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Fills the body rows of TmpImp: one L row per article that passes the stock filter and, with
     * pcVerTRZ on, one L row with condition TZ for each lot after it. Rows are numbered 1, 2, 3
     * and so on across articles and lots, so ordering by line number keeps each lot under its
     * article. Returns false when an exception stops the scan; an empty result is reported through
     * AvisoSale but still returns true.
     */
    private boolean CargaCUERPO1() {
        int iNum = 0;
        boolean lRes = true;
        boolean lNeg=false;
        String cTipoArt;
        String cQuery;
        String cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        // Ord 2 sorts by the short or the full description according to the agent's NomArt flag,
        // Ord 3 by family and subfamily, and any other value by code. Code and presentation always
        // break ties.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
               cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
            else {
               cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        }
        else if (pcOrd.trim().equals("3")) {
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        try {
            // Only stock rows with fcAlmDOS 0 drive the listing; the DOS 1 quantity of the same
            // article is added afterwards through leeAlmacen. An article without a DOS 0 stock row
            // is not listed, even if it has DOS 1 stock.
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " +
                     "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, "+
                     "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, " +
                     "Articulos.fcArtTipArt, " +
                     "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, " +
                     "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, " +
                     "Almacen.fdAlmCan, Almacen.fdAlmUni, " +
                     "Almacen.fcAlmDOS " +
                     "FROM Almacen, Articulos " +
                     "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND " +
                     "Almacen.fiAlmPres = Articulos.fiArtPrese AND " +
                     "Almacen.fcAlmDOS = '0' " +
                     "ORDER BY " + cOrden;

            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) { do {
                   String cCod = rdr.getString(0);
                   int iPress = rdr.getInt(1);
                   String cDes = rdr.getString(2);
                   String cRes = rdr.getString(3); // Resumido
                   float dMulti = rdr.getFloat(4);
                   float dUndCom = rdr.getFloat(6);
                   float dUndLog = rdr.getFloat(7);
                   float dUndAlm = rdr.getFloat(8);

                   cTipoArt = rdr.getString(9);
                   float dTar1 = rdr.getFloat(10);
                   float dTar2 = rdr.getFloat(11);
                   float dTar3 = rdr.getFloat(12);
                   float dTar4 = rdr.getFloat(13);
                   float dTar5 = rdr.getFloat(14);
                   float dTar6 = rdr.getFloat(15);
                   float dCan = rdr.getFloat(16);
                   float dUnd = rdr.getFloat(17);
                   boolean lOk = true;
                   float dTari = 0;
                   float dImp = 0;
                   lNeg = false;
                   String cNeg = "0";
                   // A multiplier of 0 counts as 1, and type 2 articles always use 1.
                   if (dMulti == 0 || cTipoArt.trim().equals("2")) dMulti = 1;
                   // Acumula en un solo almacen
                   if (leeAlmacen(cCod, iPress, "1")) {
                      dCan += oAlmacen.getdCan();
                      dUnd += oAlmacen.getdUnd();
                   }
                   // Filtro por tipo de existencias
                   if (pcExi.trim().equals("Positivas")  && dCan <=0) lOk = false;
                   if (pcExi.trim().equals("Negativas")  && dCan >=0) lOk = false;
                   if (pcExi.trim().equals("No a cero")  && dCan ==0) lOk = false;
                   if (pcExi.trim().equals("Sin existencias")  && dCan !=0) lOk = false;

                   if (lOk) {
                      float dAgru = 0;
                      float dResto = 0;
                      String cHayTRZ = "0";
                      float dDivi = 0;
                      // Lineas
                      if (!cTipoArt.trim().equals("2")) {
                         // The divisor is the pack size at the chosen level. Consumo uses the
                         // multiplier, and Comercial, Logistica and Almacenaje each multiply in
                         // one more unit factor. Type 2 articles and unknown levels keep 0, which
                         // turns grouping off; a unit factor of 0 does the same.
                         if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                         if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                         if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                         if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                         // Grouping works on the absolute quantity and restores the sign
                         // afterwards. With 27 units and a divisor of 12, the group is Trunca(0,
                         // 2.25) = 2 and the remainder 3. With -27 both come back as -2 and -3,
                         // and the row is marked negative.
                         if (dDivi != 0) {
                             if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                             }
                            dAgru = Trunca(0, dCan / dDivi); // No decimales
                            // Java's float % keeps the sign of the dividend, which is why the
                            // quantity was made positive first.
                            dResto = dCan % dDivi;
                            if (lNeg) {
                               dCan = 0 - dCan;
                               dAgru = 0 - dAgru;
                               dResto = 0 - dResto;
                            }
                         }
                      }
                      // Importe
                      if (pcVal.trim().equals("Tarifa-1")) dTari = dTar1;
                      if (pcVal.trim().equals("Tarifa-2")) dTari = dTar2;
                      if (pcVal.trim().equals("Tarifa-3")) dTari = dTar3;
                      if (pcVal.trim().equals("Tarifa-4")) dTari = dTar4;
                      if (pcVal.trim().equals("Tarifa-5")) dTari = dTar5;
                      if (pcVal.trim().equals("Tarifa-6")) dTari = dTar6;

                      // The amount is quantity times the chosen tariff, rounded to 2 decimals. A
                      // Val other than Tarifa-1 to Tarifa-6 leaves both the tariff and the amount
                      // at 0. Only article rows add to pdTOTAL and pdTOTLI.
                      dImp = MdShared.Redondea(dCan * dTari, 2);
                      pdTOTAL += dImp;
                      pdTOTLI +=1;
                      // Trazabilidad
                      if (!pcTipoTRZ.trim().equals("0")) {
                         if (gestorArt.HayArtTRZ(cCod, iPress)) {
                             if (gestorALMTRZ.HayTRZ (cCod, iPress)) {
                                cHayTRZ = "1";
                             }
                         }
                      }

                      // Visualizar
                      String cCan = MdShared.fFormataVer(dCan, piDeciCan);
                      String cUnd = MdShared.fFormataVer(dUnd, 0);
                      String cAgru = MdShared.fFormataVer(dAgru, 0);
                      // When no whole pack is filled the remainder is shown as 0, so 5 units with
                      // a divisor of 12 print group 0 and remainder 0.
                      if (dAgru == 0) dResto = 0;
                      String cResto = MdShared.fFormataVer(dResto, piDeciCan);
                      String cTar = MdShared.fFormataVer(dTari, piDeciPre);
                      String cImp = MdShared.fFormataVer(dImp, 2);

                      // With NomArt 1 the short description replaces the full one, unless it is
                      // blank.
                      if (oAgente.getNomArt().trim().equals("1")) { if (!cRes.trim().equals("")) cDes =  cRes; }
                      if (lNeg) cNeg = "1";
                      // Graba
                      iNum++;
                      // Article row: type L, the line number, an empty condition and text, the
                      // code and presentation such as ABC/001, description, short description,
                      // then the formatted quantity, units, group, remainder, tariff and amount.
                      // These are followed by the lot flag, the column flags, article type,
                      // negative flag, raw amount, group count, quantity decimals and grouping
                      // level. The print tasks read these fields back by position.
                      gestorIMP.GrabaTmp("L", iNum,"", "",
                                         cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes,
                                         cRes, cCan, cUnd, cAgru, cResto, cTar,
                                         cImp, cHayTRZ, pcCampos, cTipoArt, cNeg,
                                         dImp, (int)dAgru, piDeciCan, pcAgru);
                      // LINEAS TRACEBILIDAD
                      if (pcVerTRZ.trim().equals("1")) {
                         if (!pcTipoTRZ.trim().equals("0")) {
                            // Lot rows come from AlmacenTRZ for the same code and presentation.
                            // The code is bound as a parameter and the presentation number is
                            // concatenated into the SQL.
                            String sql = "SELECT fcTRZLote, fcTRZFecCad, " +
                                         "fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, " +
                                         "fdTRZCanti, fdTRZUnd " +
                                         "FROM AlmacenTRZ " +
                                         "WHERE AlmacenTRZ.fcTrzCodigo = ? " +
                                         "AND AlmacenTRZ.fiTrzPres = " + iPress;
                             Cursor rdr2 = db.rawQuery(sql, new String[]{String.valueOf(cCod)});
                             if (rdr2.moveToFirst()) {
                                do {
                                   // Each lot takes the next line number and is grouped by its own
                                   // quantity with the article's pack factors.
                                   iNum++;
                                   dCan = rdr2.getFloat(5);
                                   dUnd = rdr2.getFloat(6);
                                   dAgru = 0;
                                   dResto = 0;
                                   dDivi = 0;
                                   lNeg = false;
                                   if (!cTipoArt.trim().equals("2")) {
                                       if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                                       if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                                       if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                                       if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                       if (dDivi != 0) {
                                           if (dCan < 0) {
                                              lNeg = true;
                                              dCan = 0 - dCan;
                                           }
                                          dAgru = Trunca(0, dCan / dDivi); // No decimales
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
                                   if (dAgru == 0) dResto = 0;
                                   cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                   String cLote = rdr2.getString(0);
                                   String cFecCad = rdr2.getString(1);
                                   String cFecCon = rdr2.getString(2);
                                   String cFecEnv = rdr2.getString(3);
                                   String cFecFab = rdr2.getString(4);
                                   // Lot row: condition TZ and the lot number in the text field.
                                   // fcTRZFecCad and fcTRZFecCon go in the code and description
                                   // slots, fcTRZFecEnv and fcTRZFecFab in the tariff and amount
                                   // slots, and the raw amount is 0, so lots never add to any
                                   // total.
                                   gestorIMP.GrabaTmp("L", iNum,"TZ", cLote, cFecCad, cFecCon, "", cCan, cUnd,
                                                       cAgru, cResto, cFecEnv, cFecFab,"",
                                                       pcCampos, cTipoArt, cNeg, 0,(int)dAgru, piDeciCan, pcAgru );
                                } while(rdr2.moveToNext());
                                }

                             rdr2.close();
                             }
                         }

                      } // De linea
                } while(rdr.moveToNext());

                }
        rdr.close();
        // Off the main thread this only stores the message. The footer and paging still run, and
        // Hilo then shows the message as an error.
        if (iNum == 0) AvisoSale("Listado inventario", "No existen datos en las acotaciones","");
        }
        catch (final Exception e) {
           // The toast is posted to the UI thread because this loader runs inside
           // Hilo.doInBackground.
           runOnUiThread(new Runnable() {
               public void run() {
                   Toast.makeText(FrmImpriInven.this, e.getMessage(), Toast.LENGTH_LONG).show();
               }
           });
           lRes = false;
        }
        return lRes;
    }
   

    /**
     * Same rows as CargaCUERPO1, for the 48-column path. Here the lot flag only checks lot stock,
     * not the article's lot marking, and filtered articles are skipped with continue.
     */
    private boolean CargaCUERPO2() {
        int iNum = 0;
        float dCan = 0, dMulti = 0, dDivi = 0, dUnd = 0, dAgru = 0, dResto = 0;
        float dTar1 = 0, dTar2 = 0, dTar3 = 0, dTar4 = 0, dTar5 = 0, dTar6 = 0, dTari = 0, dImp = 0, dUndCom = 0, dUndLog = 0, dUndAlm = 0;
        
        String cCod = "", cDes = "", cRes = "", cCan = "", cUnd = "", cAgru = "", cResto = "", cTar = "", cImp = "";
        String cHayTRZ = "0", cNeg="0", cTipoArt="";
          
        String cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            } else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        } else {
            if (pcOrd.trim().equals("3")) {
                cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        }
        
        try
        {
        
            String cQuery="SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes,"
                          + " Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm,"  
                          + " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4,"
                          + " Articulos.fdArtTar5, Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos"
                          + " WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND Almacen.fcAlmDOS = '0'"
                          + " ORDER BY "+cOrden;

            Cursor rdr = db.rawQuery(cQuery, null);
            
            if (rdr.moveToFirst()) {
                do {
                    cCod = rdr.getString(0);        // Código artículo
                    int iPress = rdr.getInt(1); // Presentación
                    cDes = rdr.getString(2);     // Descripción artículo
                    cRes = rdr.getString(3);     // Resumen artículo
                    dMulti = rdr.getFloat(4);    // Multiplicador
                    dUndCom = rdr.getFloat(6);   // Comercial
                    dUndLog = rdr.getFloat(7);   // Logistica
                    dUndAlm = rdr.getFloat(8);   // Almacenaje
                    cTipoArt = rdr.getString(9); //Tipo de artículo
                    dTar1 = rdr.getFloat(10);    // Tarifa 1
                    dTar2 = rdr.getFloat(11);    // Tarifa 2
                    dTar3 = rdr.getFloat(12);    // Tarifa 3
                    dTar4 = rdr.getFloat(13);    // Tarifa 4 
                    dTar5 = rdr.getFloat(14);    // Tarifa 5 
                    dTar6 = rdr.getFloat(15);    // Tarifa 6
                    dCan = rdr.getFloat(16);     // Cantidad
                    dUnd = rdr.getFloat(17);     // Unidad

                    Boolean lNeg = false;

                    if (dMulti == 0 || (cTipoArt.trim().equals("2"))) dMulti = 1;
                    
                    if (leeAlmacen(cCod, iPress, "1")) {
                        dCan = dCan + oAlmacen.getdCan();
                        dUnd = dUnd + oAlmacen.getdUnd();
                    } 
                     
                    Boolean lOk = true;
                    
                    if (pcExi.trim().equals("Positivas") && dCan <= 0) lOk = false;
                    if (pcExi.trim().equals("Negativas") && dCan >= 0) lOk = false;
                    if (pcExi.trim().equals("No a cero") && dCan == 0) lOk = false;
                    if (pcExi.trim().equals("Sin existencias") && dCan != 0) lOk = false;
                    
                    // continue in a do-while jumps to the moveToNext() condition, so the next
                    // article is read.
                    if (!lOk) continue;
                    
                    dAgru = 0;
                    dResto = 0;
                    dDivi = 0;

                    cHayTRZ = "0";
                    cNeg = "0";
                    
                    if (!cTipoArt.trim().equals("2")) {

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

                    dImp = MdShared.Redondea(dCan * dTari, 2);
                   
                    pdTOTAL+=dImp;
                    pdTOTLI+=1;
                    
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                            cHayTRZ = "1";
                        }
                    }
                    
                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    if (dAgru == 0) {
                        dResto = 0;
                    }
                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);
                    
                    if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals("")) cDes=cRes;
                    
                    if (lNeg) cNeg="1";
                    
                    iNum=iNum + 1;
                    
                    gestorIMP.GrabaTmp("L", iNum, "", "",  cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                      
                                    
                    if (pcVerTRZ.trim().equals("1")) if (!pcTipoTRZ.trim().equals("0")) {
                        
                        // leer trazabilidad 
                        cQuery="SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ WHERE AlmacenTRZ.fcTrzCodigo = ?"
                         + " AND AlmacenTRZ.fiTrzPres = "+ iPress;

                        Cursor rdr2 = db.rawQuery(cQuery, new String[] { cCod });

                        if (rdr2.moveToFirst()) {
                            do {
                                
                                iNum=iNum + 1;
                                dAgru = 0;
                                dResto = 0;
                                dDivi = 0;
                                
                                dCan = rdr2.getFloat(5);      // Cantidad
                                dUnd = rdr2.getFloat(6);      // Unidad

                                lNeg = false;

                                if (!cTipoArt.trim().equals("2")) {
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
                                if (dAgru == 0) {
                                    dResto = 0;
                                }
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                
                                // Cargar campos trazabilidad
                                String cLote   = rdr2.getString(0);
                                String cFecCad = rdr2.getString(1);
                                String cFecCon = rdr2.getString(2);
                                String cFecEnv = rdr2.getString (3);
                                String cFecFab = rdr2.getString(4);
                                                                                          
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "", cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);
                                
                            } while (rdr2.moveToNext());
                            
                         }
                                                      
                        rdr2.close();
                        
                        
                    }
               
                } while (rdr.moveToNext());
                
                
            }

            rdr.close();
            
            if (iNum==0) AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");
        
        }
        catch (Exception ex)
        {
            
            Toast.makeText(FrmImpriInven.this, ex.getMessage(), Toast.LENGTH_LONG).show(); 
            return false;
            
        }
        
        return true;
    }
    

    /**
     * 40-column variant of the same body load, used by the ePOS2 path and by licence HIE. Its rows
     * and numbering match CargaCUERPO2.
     */
    private boolean CargaCUERPOEpson() {
        int iNum;
        boolean lRes = true;
        String cQuery;
        String cOrden;
        String cWart;
        String cWdes;
        String cWres;
        String cCod;
        String cHayTRZ;
        String cImp;
        String cDes;
        String cRes;
        String cCan;
        String cUnd;
        String cAgru;
        String cResto;
        String cTar;
        String cNeg;
        String cCan1;
        String cUnd1;
        float dUndCom;
        float dUndLog;
        float dUndAlm;
        float dAgru;
        float dCan;
        float dUnd1;
        iNum = 0;
        cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            } else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        // Cargamos los articulos que tengan existencias en NO-DOSIERES        
        try {
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, " +
                            "Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, " +
                            "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, " +
                            "Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS " +
                            "FROM Almacen, Articulos " +
                            "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND " +
                            "Almacen.fcAlmDOS = '0' " +
                            "ORDER BY " + cOrden;
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    cCod = rdr.getString(0);
                    int iPress = (rdr.getInt(1));
                    cDes = rdr.getString(2);
                    cRes = rdr.getString(3);
                    float dMulti = (rdr.getFloat(4));
                    dUndCom = (rdr.getFloat(6));
                    dUndLog = (rdr.getFloat(7));
                    dUndAlm = (rdr.getFloat(8));
                    String cTipoArt = rdr.getString(9);
                    float dTar1 = (rdr.getFloat(10));
                    float dTar2 = (rdr.getFloat(11));
                    float dTar3 = (rdr.getFloat(12));
                    float dTar4 = (rdr.getFloat(13));
                    float dTar5 = (rdr.getFloat(14));
                    float dTar6 = (rdr.getFloat(15));
                    dCan = (rdr.getFloat(16));
                    dUnd1 = (rdr.getFloat(17));
                    boolean lNeg = false;

                    // Multi a cero puede no estar informado
                    if (dMulti == 0 || cTipoArt.trim().equals("2"))
                        dMulti = 1;

                    // Leemos Almacen de DOSIERES
                    if (leeAlmacen(cCod, iPress, "1")) {
                        dCan += oAlmacen.getdCan();
                        dUnd1 += oAlmacen.getdUnd();
                    }

                    boolean lOk;
                    lOk = true;
                    if (pcExi.trim().equals("Positivas") && dCan <= 0)
                        lOk = false;
                    if (pcExi.trim().equals("Negativas") && dCan >= 0)
                        lOk = false;
                    if (pcExi.trim().equals("No a cero") && dCan == 0)
                        lOk = false;
                    if (pcExi.trim().equals("Sin existencias") && dCan != 0)
                        lOk = false;

                    // Si no es una existencia válida saltamos al siguiente
                    if (!lOk)
                        continue;

                    // Verificamos si este articulo tiene asociado alguna trazabilidad.
                    cHayTRZ = "0";

                    // Realizamos la agrupación de unidades en caso de que sea servicio no.
                    dAgru = 0;
                    float dResto = 0;
                    float dDivi = 0;
                    if (!cTipoArt.trim().equals("2")) {
                        if (pcAgru.trim().equals("Consumo"))
                            dDivi = dMulti;
                        if (pcAgru.trim().equals("Comercial"))
                            dDivi = dMulti * dUndCom;
                        if (pcAgru.trim().equals("Logistica"))
                            dDivi = dMulti * dUndCom * dUndLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        // Chequiemos si se trata de cantidades negativas
                        lNeg = false;
                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = (float) 0 - dCan;
                            }
                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi;
                            if (lNeg) {
                                dCan = (float) 0 - dCan;
                                dAgru = (float) 0 - dAgru;
                                dResto = (float) 0 - dResto;
                            }
                        }
                    }
                    // Valoramos la existencia según la tarifa elegida
                    float dTari = 0;
                    if (pcVal.trim().equals("Tarifa-1"))
                        dTari = dTar1;
                    if (pcVal.trim().equals("Tarifa-2"))
                        dTari = dTar2;
                    if (pcVal.trim().equals("Tarifa-3"))
                        dTari = dTar3;
                    if (pcVal.trim().equals("Tarifa-4"))
                        dTari = dTar4;
                    if (pcVal.trim().equals("Tarifa-5"))
                        dTari = dTar5;
                    if (pcVal.trim().equals("Tarifa-6"))
                        dTari = dTar6;
                    float dImp = MdShared.Redondea(dCan * dTari, 2);
                    pdTOTAL += dImp;
                    pdTOTLI++;

                    // Chequeamos si tiene trazabilidad
                    if (!pcTipoTRZ.trim().equals("0"))
                        if (gestorALMTRZ.HayTRZ(cCod, iPress))
                            cHayTRZ = "1";

                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd1, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    if (dAgru == 0)
                        dResto = 0;
                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);
                    cWart = cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress);
                    cWdes = cDes;
                    cWres = cRes;
                    if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals(""))
                        cWdes = cWres;
                    cNeg = "0";
                    if (lNeg)
                        cNeg = "1";
                    iNum++;
                    // Grabamos en la tabla temporal la información del artículo
                    // Tipo : "L"
                    // Nlin : iNum
                    // ctxt1: "" 
                    // ctxt2: ""
                    // ctxt3: cWart
                    // ctxt4: cWdes
                    // ctxt5: cWres
                    // ctxt6: cCan
                    // ctxt7: cUnd
                    // ctxt8: cAgru
                    // ctxt9: cResto
                    // ctxt10: cTar
                    // ctxt11: cImp
                    // ctxt12: cHayTRZ
                    // ctxt13: pcCampos
                    // ctxt14: cTipoArt
                    // ctxt15: cNeg (si la cantidad es negativa)
                    // nbru: dImp (importe total del artículo sin impuestos)
                    // nagru: Cantidad agrupada
                    // ndeci: Número de decimales de la cantidad
                    // cagru: Agrupación Consumo|Comercial|Logística|Almacenaje
                    gestorIMP.GrabaTmp("L", iNum, "", "", cWart, cWdes, cWres, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                    // Lot rows are added only when the screen asked for them and lot tracking is
                    // on in the general record.
                    if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd " +
                                "FROM AlmacenTRZ " +
                                "WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + iPress;
                        Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
                        if (rdr1.moveToFirst()) {
                            do {
                                iNum++;
                                dAgru = 0;
                                dResto = 0;
                                dDivi = 0;
                                dCan = rdr1.getFloat(5);
                                dUnd1 = rdr1.getFloat(6);
                                lNeg = false;
                                if (!cTipoArt.trim().equals("2")) {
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
                                            dCan = (float) 0 - dCan;
                                        }
                                        dAgru = Trunca(0, dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if (lNeg) {
                                            dCan = (float) 0 - dCan;
                                            dAgru = (float) 0 - dAgru;
                                            dResto = (float) 0 - dResto;
                                        }
                                    }
                                }
                                cCan1 = MdShared.fFormataVer(dCan, piDeciCan);
                                cUnd1 = MdShared.fFormataVer(dUnd1, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);
                                if (dAgru == 0)
                                    dResto = 0;
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                // Grabamos en la tabla temporal la línea del lote (tipo "TZ")
                                gestorIMP.GrabaTmp("L", iNum, "TZ", rdr1.getString(0), rdr1.getString(1), rdr1.getString(2), "", cCan1, cUnd1, cAgru, cResto, rdr1.getString(3), rdr1.getString(4), "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();
            if (iNum == 0)
                AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");
        } catch (Exception e) {
            lRes = false;
            Toast.makeText(FrmImpriInven.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRes;
    }

    
    
    private boolean CargaPIE1() {
        boolean lRes = true;
        try {
            String cDato = "";
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            }
            // Grabamos en la tabla temporal la información del PIE
            // Tipo : "T"
            // Nlin : 1
            // ctxt1: "s" separador
            // ctxt2: cDato
            // ctxt3: ""
            // ctxt4: ""
            // ctxt5: ""
            // ctxt6: ""
            // ctxt7: ""
            // ctxt8: ""
            // ctxt9: ""
            // ctxt10: ""
            // ctxt11: ""
            // ctxt12: ""
            // ctxt13: ""
            // ctxt14: ""
            // 	ctxt15: ""
            // 	nbru:    0	
            // 	nagru:   0	
            // 	ndeci:   0	
            // 	cagru:   ""			
            gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            lRes = true;
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same footer as CargaPIE1; CargaDatos pairs it with the 48-column loaders.
     */
    private boolean CargaPIE2() {
        boolean lRes = true;
        try {
            String cDato = "";
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            }
            // Grabamos en la tabla temporal la información del PIE2
            // Tipo : "T"
            // Nlin : 1
            // ctxt1: "s" separador
            // ctxt2: cDato
            // ctxt3: ""
            // ctxt4: ""
            // ctxt5: ""
            // ctxt6: ""
            // ctxt7: ""
            // ctxt8: ""
            // ctxt9: ""
            // ctxt10: ""
            // ctxt11: ""
            // ctxt12: ""
            // ctxt13: ""
            // ctxt14: ""
            // 	ctxt15: ""
            // 	nbru:    0	
            // 	nagru:   0	
            // 	ndeci:   0	
            // 	cagru:   ""			
            gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            lRes = true;
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same footer again, for the 40-column path.
     */
    private boolean CargaPIEEpson() {
        boolean lRes = true;
        try {
            String cDato = "";
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            }
            // Grabamos en la tabla temporal la información del PIE
            // Tipo : "T"
            // Nlin : 1
            // ctxt1: "s" separador
            // ctxt2: cDato
            // ctxt3: ""
            // ctxt4: ""
            // ctxt5: ""
            // ctxt6: ""
            // ctxt7: ""
            // ctxt8: ""
            // ctxt9: ""
            // ctxt10: ""
            // ctxt11: ""
            // ctxt12: ""
            // ctxt13: ""
            // ctxt14: ""
            // 	ctxt15: ""
            // 	nbru:    0	
            // 	nagru:   0	
            // 	ndeci:   0	
            // 	cagru:   ""			
            gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            lRes = true;
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Loads header texts from TextosImp for the agent. The code is formatted with %03d but left
     * unquoted, so SQLite reads 007 as the number 7. Columns are taken by position from SELECT *,
     * so positions 2 to 7 must be the five header texts and the first footer text. When several
     * rows match, the last one read wins.
     */
    private void CargaParamCAB() {
        // Función que carga los datos de cabecera de impresión de la tabla <TextosImp>
        String cQuery;
        try {
            cQuery = "SELECT * FROM TextosImp " +
                    "WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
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

        } catch (Exception e) {
            Toast.makeText(FrmImpriInven.this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the agent LIN string by fixed positions counting from 0: two digits of code width at
     * 0-1, description width at 3-4, then one-digit widths and flags, with the type grouping at
     * 22. LIN must have at least 24 characters; a shorter one throws partway, keeps the fields set
     * so far and shows the toast. Non-numeric widths become 0 through StringToInteger.
     */
    private void CargaParamUSU() {
        // Función que carga los datos de usuario para la impresión de inventario
        try {
            // CAMPO 1
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));

            // CAMPO 2
            if (oAgente.getLIN().substring(2, 3).equals("1"))
                plUSUSepCod = true;
            // CAMPO 3
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            // CAMPO 4
            oAgente.getLIN().substring(5, 6).equals("1");

            // CAMPO 5
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));

            // CAMPO 6
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));

            // CAMPO 7
            if (oAgente.getLIN().substring(8, 9).equals("1"))
                plUSUSepTip = true;

            // CAMPO 8
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));

            // CAMPO 9
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));

            // CAMPO 10
            if (oAgente.getLIN().substring(11, 12).equals("0"))
                plUSUDto = true;

            // CAMPO 11
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));

            // CAMPO 12
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));

            // CAMPO 13
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            StringToInteger(oAgente.getLIN().substring(17, 19));

            // CAMPO 14
            if (oAgente.getLIN().substring(15, 16).equals("1"))
                plUSUSepDes = true;

            // CAMPO 15
            if (oAgente.getLIN().substring(16, 17).equals("1"))
                plUSUSepLog = true;

            // CAMPO 16
            if (oAgente.getLIN().substring(17, 18).equals("1"))
                plUSUSepCan = true;

            // CAMPO 17
            if (oAgente.getLIN().substring(18, 19).equals("1"))
                plUSUSepPre = true;

            // CAMPO 18
            if (oAgente.getLIN().substring(19, 20).equals("1"))
                plUSUSepDto = true;

            // CAMPO 19
            if (oAgente.getLIN().substring(20, 21).equals("1"))
                plUSUImpPress = true;

            // CAMPO 20
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));

            // CAMPO 21			
            oAgente.getLIN().substring(23, 24).equals("1");


        } catch (Exception e) {
            Toast.makeText(FrmImpriInven.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the agent-configured title from the pcWL labels. Each label is cut to its column
     * width, plus decimal and sign places for numeric columns, and joined with the optional
     * one-space separators. The widths come from CargaParamUSU, so this must run after it. The
     * print tasks rebuild piWLIN and pcWTITU later, so this title reaches only the F header row.
     */
    private void CargaParamLIN() {
        try {
            // The first label is 58 characters long, so the code, separator and description widths
            // together must not exceed 58. A larger sum throws and leaves the title partly built.
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            pcWL[3] = "U.L";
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
            // Licence PJL renames the unit and stock labels.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }

            // Here index 3 holds the grouping width and index 5 the type width. The CargaCABEBT
            // methods later reuse the same indexes with other meanings.
            piWLIN[0] = piUSUCod;
            // Se reserva sitio para la presentación ("/000") tras el código
            if (plUSUImpPress)
                piWLIN[0] = piUSUCod + 4;
            if (plUSUSepCod)
                piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip)
                piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            if (plUSUSepDes)
                pcWL[11] = " ";
            if (plUSUSepLog)
                pcWL[12] = " ";
            if (plUSUSepCan)
                pcWL[13] = " ";
            if (plUSUSepPre)
                pcWL[14] = " ";
            if (plUSUSepDto)
                pcWL[15] = " ";
            if (plUSUSepImp)
                pcWL[16] = " ";

            // The first label covers code, separator and description. With widths 10, 1 and 20 it
            // takes ARTICULO followed by 23 spaces.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // The quantity label takes the width plus a decimal point, the quantity decimals and
            // one more place. Width 5 with 2 decimals takes the first 9 characters of the label.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            if (plUSUDto)
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // The amount label takes the amount width plus 4 places: the decimal point, two
            // decimals and one more.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception e) {
            Toast.makeText(FrmImpriInven.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Funcion para determinar la ocupacion del informe, para paginarlo
    private void TestOcupa() {
        // Counts the header, body and footer rows in TmpImp and splits the body into per-page line
        // counts in piLinporPag. The counters only grow, starting from 0 with the Activity. Any
        // exception, such as a zero page size or more than 50 pages, is swallowed and leaves the
        // split unfinished.
        int iIndice = 0;
        try {
            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
                    "FROM TmpImp ORDER BY fcImpTip";

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    String cTip = rdr1.getString(0);
                    // Lot rows are also type L, so they count as body lines.
                    if ((cTip.trim().equals("C")) || (cTip.trim().equals("D")) ||
                            (cTip.trim().equals("F")))
                        piXXCab++;
                    if (cTip.trim().equals("L"))
                        piXXLin++;
                    if ((cTip.trim().equals("N")) || (cTip.trim().equals("P")) ||
                            (cTip.trim().equals("Q")) || (cTip.trim().equals("R")) ||
                            (cTip.trim().equals("S")) || (cTip.trim().equals("T")) ||
                            (cTip.trim().equals("U")) || (cTip.trim().equals("V")) ||
                            (cTip.trim().equals("X")))
                        piXXPie++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            piXXCorte = 7;
            piXXLibre = 1;
            piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;
            // With 60 paper lines, 3 header, 1 footer and 7 cut lines, piHuecoP is 49. Then 30
            // body lines plus 1 free line fit on one page, and piLinporPag[0] becomes 31.
            if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
                piLinporPag[0] = piXXLin + piXXLibre;
            } else {
                // Larger reports use full pages without footer: 60 - 3 - 7 - 3 = 47 lines each.
                // With 121 lines that gives 121 / 47 = 2 full pages and 121 % 47 = 27 lines left,
                // which fit under piHuecoP on the last page.
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                int iPagG = (piXXLin + piXXLibre) / piHuecoG;
                if (iPagG < 1) {
                    // A body longer than the footer page but shorter than a full page is split in
                    // two. With piHuecoP 45 and 46 lines, the pages get 45 and 1.
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = (piXXLin + piXXLibre) - piHuecoP;
                } else {
                    for (int x = 0; x < iPagG; x++) {
                        piLinporPag[x] = piHuecoG;
                        iIndice++;
                    }
                    int iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
                    if (iUltimaPag > piHuecoP) {
                        // A last page that would not fit above the footer gives its extra lines to
                        // one more page.
                        piLinporPag[iIndice] = piHuecoP;
                        piLinporPag[iIndice + 1] = iUltimaPag - piHuecoP;
                    } else {
                        piLinporPag[iIndice] = iUltimaPag;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * All managers share db, so AbrirBD must have succeeded first. A failure shows the exception
     * text and leaves the remaining managers null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
            gestorALMTRZ = new GestorAlmacenTRZ(db);
            gestorALM = new GestorAlmacen(db);
            gestorArt = new GestorArt(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the stock row for the code, presentation and DOS value into oAlmacen. Returns false on
     * a missing row or an exception, and the callers read oAlmacen only after true.
     */
    private boolean leeAlmacen(String cCodigo, int iPres, String cDos) {
        try {
            this.oAlmacen = gestorALM.leeAlmacen(cCodigo, iPres, cDos);
        } catch (Exception e) {
            return false;
        }
        return (this.oAlmacen != null) ? true : false;
    }

    // ABRIR BASE DE DATOS _________________________________________________[BASE DE DATOS]___
    public boolean AbrirBD() {
        // Opens the writable database through GestorBD. On failure it shows the message and
        // returns false, so onCreate stops.
        try {
            // Abrir base de datos
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // CARGA GENERALES _________________________________________________[BASE DE DATOS]___
    private boolean CargaGenerales() {
        // Loads the general record; returns false on an exception or when none is found.
        try {
            this.oGeneral = gestorGEN.leeGeneral();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (this.oGeneral != null) ? true : false;
    }

    // CARGA AGENTE ______________________________________________________[BASE DE DATOS]___
    private boolean CargaAgente() {
        // Loads the agent named in the general record and copies its page length into piXXPapel.
        // Returns false if the agent is missing or on error.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            if(oAgente != null)
            {
                piXXPapel = oAgente.getLinImp();
                return true;
            }
            else
            {
                return false;
            }

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // LEE PARAMETROS ____________________________________________________[PREFERENCIAS]___
    public void leeParametros() {
        // Reads the licence, emisor and sdBD preferences, defaulting to empty strings and false.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmisor = prefe.getString("emisor", "");
        plSD = prefe.getBoolean("sdBD", false);
    }


    // SALIDA  _________________________________________________________[BASE DE DATOS]___
    private void Salida() {
        // Releases every connection and the database, then finishes the screen. The stream and
        // socket closes share one try, so the first failure skips the rest of them; the database
        // is closed whatever happens there.
        try {
            if (bluetoothPort != null)
                bluetoothPort.disconnect();

            if (!(mmOutputStream == null)) {
                mmOutputStream.flush();
                mmOutputStream.close();
            }
            if (!(mmInputStream == null))
                mmInputStream.close();
            if (!(mmSocket == null))
                mmSocket.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        if (db != null)
            db.close();
        myBDAdapter.close();
        finish();
    }

    // AVISO y SALIDA _________________________________________________[DIALOGO AVISO]___
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
        // Off the main thread the notice is left in pcERROR_MENS, which onPostExecute shows.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // For example, AvisoSale("Listado inventario", "No existen datos en las acotaciones",
            // "") leaves that joined text, replacing any earlier message.
            pcERROR_MENS = (cTitu + " " + cMensaje).trim();
            return;
        }
        // custom dialog
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        // On the main thread a non-cancelable dialog is shown, and its Aceptar button closes the
        // screen through Salida.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = customDialog.findViewById(R.id.btAceptar);

        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Runs a nested message loop, so the caller waits here while the dialog is in use. The
        // loop ends only when a RuntimeException escapes a handled message; that exception is
        // caught and ignored.
        try {
            Looper.loop();
        } catch (RuntimeException e1) {
        }
    }

    /**
     * Returns 0 for anything parseInt rejects. Commas become dots first, so 1,5 becomes 1.5, which
     * still fails and gives 0. Surrounding spaces are trimmed, so " 12" gives 12.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Formatea un importe con los digitos enteros y decimales indicados
    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
        // Formats a value as integer digits, a comma and iDigDecimal decimal digits, with a
        // trailing minus sign for negatives; with 0 decimals only the integer part is returned.
        // The integer part is laid out in a 7-character field, so iDigEntero above 7 throws, and
        // iDigDecimal above 5 throws too.
        String cResul, cEntero = "", cDecimal = "", cDecimal1 = "";

        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        Object[] argsEntero = new Object[1];
        int iEntero = dValor.intValue();
        argsEntero[0] = iEntero;
        cEntero = String.format(Locale.getDefault(), "%7d", argsEntero);
        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = MdShared.LPAD(cEntero.trim(), iDigEntero);

        float dEntero = (float) iEntero;
        float dDecimal = dValor - dEntero;
        Object[] argsDecimal = new Object[1];
        argsDecimal[0] = dDecimal;
        // The fraction is printed with 5 decimals, and its first two characters, the 0 and the
        // separator, are dropped whatever the locale. A fraction of 0.5 gives 50000, and 2
        // decimals keep 50.
        cDecimal = String.format(Locale.getDefault(), "%.5f", argsDecimal);
        cDecimal1 = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal1 = cDecimal1.substring(0, iDigDecimal);

        // For negatives the minus sign goes after the decimals, so -2.5 with 2 decimals ends in
        // 50-.
        if (lNeg) cDecimal1 = cDecimal1.trim() + "-";

        if (iDigDecimal == 0)
            cResul = cEntero;
        else
            cResul = cEntero + "," + cDecimal1;

        return cResul;
    }

    // AVISO aviso  _________________________________________________________
    public void Aviso(final String cMensaje) {
        // Posts an error AlertDialog to the UI thread, so CreandoPDF can report from
        // doInBackground. Its only button just closes the dialog.
        runOnUiThread(new Runnable() {
            public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmImpriInven.this);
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
        });
    }

    // Trunca un numero al numero de decimales indicado
    public float Trunca(int numeroDecimales, float numero) {
        // Cuts toward zero through an int cast: Trunca(0, 2.9) is 2 and Trunca(0, -2.9) is -2, and
        // with 2 decimals 3.14159 becomes 314 / 100 = 3.14. Values beyond the int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE under Java's narrowing rules.
        float dRes;
        int iMulti = 0, iPor = 1, iDec = numeroDecimales;
        if (iDec == 0) {
            dRes = (int) numero;
        } else {
            for (iMulti = 0; iMulti < iDec; iMulti++) {
                iPor = iPor * 10;
            }
            int entero = (int) (numero * iPor);
            dRes = (float) entero / (float) iPor;
        }
        return dRes;
    }

    // OBTENER HORA ________________________________________________________
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(ahora);
    }

    //_____________________________________________[FECHA ACTUAL]
    public static String getFechaActual() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    //_____________________________________________[DIALOGO AVISO INF]
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {

        // Shows the shared dialog with either Aceptar or Si/No. Si closes the screen through
        // Salida. No sends a message to the handler created here, whose exception ends the nested
        // loop below so the caller continues. Aceptar closes the screen only when lSalida is set.
        // With lParada the call waits in the nested loop until one of these happens.
        if (lYesNo)
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

        // Creación del custom Dialog
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = customDialog.findViewById(R.id.btAceptar);

        Button btNo = customDialog.findViewById(R.id.btNo);
        Button btSi = customDialog.findViewById(R.id.btSi);

        if (! lYesNo) {
            btAceptar.setVisibility(View.VISIBLE);
            btNo.setVisibility(View.GONE);
            btSi.setVisibility(View.GONE);
        }
        else {
            btAceptar.setVisibility(View.GONE);
            btNo.setVisibility(View.VISIBLE);
            btSi.setVisibility(View.VISIBLE);
        }

        btNo.setBackgroundResource(R.drawable.degradado_verde);
        btSi.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearLayout2 = customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        btSi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog.dismiss();
                if (lSalida)
                    Salida();
            }
        });

        customDialog.show();

        // Esta función para el hilo actual (que a su vez
        // también es el hilo de UI)
        if (lParada)
            try {
                // The RuntimeException thrown by the No handler lands here and ends the wait.
                Looper.loop();
            } catch (RuntimeException e1) {
            }
    }

    //_____________________________________________[FIN DIALOGO AVISO INF]
    //________________________________[IMPRESORAS]_____________________[IMPRESORAS]_____________________
    // Inicialización del printer object.
    private boolean initializeObject() {
        try {
            // Creates the ePOS2 printer and registers this Activity for its receive events, so
            // onPtrReceive runs once a sent job completes. Returns false when construction throws.
            mPrinter = new Printer(6, 0, this);
        } catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    //_____________________________________________[RUN PRINT SEQUENCE]
    private boolean runPrintReceiptSequence() {
        // Builds the whole receipt in the printer's command buffer, then connects and sends it.
        // Either failure returns false, and the callers ignore the result.
        if (!createReceiptData()) {
            return false;
        }
        if (!printData()) {
            return false;
        }
        return true;
    }

    /**
     * Queues the ePOS2 receipt: centered logo, title block, one 40-character line per body row of
     * TmpImp, a total line, then a feed and cut. Nothing is sent here; printData does that. Any
     * exception clears the command buffer, so a half-built receipt is not sent later.
     */
    private boolean createReceiptData() {
        String strLoT = "LOTE:";
        String strCAD = " Cad:";
        String strCONSU = " Con:";
        String strEnv = " Env:";
        String strFab = " Fab:";
        // The logo is logo.bmp in the folder from MdShared.FormaPathLOGO. When it cannot be
        // decoded, bmp is null and the receipt starts without it.
        String path = MdShared.FormaPathLOGO(getApplicationContext());
        File filePath = new File(path, "logo.bmp");
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeFile ( filePath.getAbsolutePath(), options );
        StringBuilder textData = new StringBuilder();
        int fiImpLin = 0;
        int fiImpLinAnt = 0;
        float fdAcum = (float) 0.00;
        boolean bImpri = false;
        boolean bPrima=true;

        Cursor cursor;
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign ( Printer.ALIGN_CENTER );
            if (bmp != null)
            {
                mPrinter.addImage ( bmp, 0, 0,
                                    bmp.getWidth (),
                                    bmp.getHeight (),
                                    Printer.COLOR_1,
                                    Printer.MODE_MONO,
                                    Printer.HALFTONE_DITHER,
                                    Printer.PARAM_DEFAULT,
                                    Printer.COMPRESS_AUTO );
            }
            mPrinter.addTextAlign ( Printer.ALIGN_LEFT );
            mPrinter.addFeedLine ( 1 );
            // Rebuilds piWLIN and pcWTITU for 40 columns before any row is formatted.
            CargaCABEBTEpson();
            bImpri = false;
                    // Selects L, M and TZ types. The loaders write only L rows, with lot rows
                    // marked TZ in the condition column, and the order keeps each lot under its
                    // article.
                    cursor = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "
                    + "FROM TmpImp "
                    + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                    + "ORDER BY fcImpTip, fiImpLin", null);
            if ( cursor.moveToFirst() ) {
                do {
                    //  Cabecera del listado antes de la primera fila
                    if ( bPrima ){
                        // The title block is queued once, before the first row. The StringBuilder
                        // is emptied after each addText, so no text is queued twice.
                        bPrima=false;
                        String lcDescri = MdShared.Repite ( " ", 15 ) + "LISTADO INVENTARIO"
                                + MdShared.Repite ( " ", 15 );
                        textData.append ( lcDescri + "\n" );
                        fiImpLin = fiImpLin + 1;
                        lcDescri = "Fecha :" + getFechaActual () + "  " + getHoraActual ();
                        lcDescri = MdShared.LPAD ( lcDescri, 39 ) + " ";
                        textData.append ( lcDescri + "\n" );
                        fiImpLin = fiImpLin + 1;
                        lcDescri = pcWTITU;
                        textData.append (" "+ MdShared.Repite ( "-", 38 )+" " + "\n" );
                        textData.append ( lcDescri + "\n" );
                        textData.append( " "+ MdShared.Repite ( "-", 38 )+" " + "\n" );
                        fiImpLin = fiImpLin + 1;
                        if (piRetardoBTli != 0) {
                            Retardo ( piRetardoBTli );
                        }

                        mPrinter.addText ( textData.toString () );
                        textData.delete ( 0, textData.length () );
                    }

                    String fcImpTipO = "";
                    String fcImpT1 = "";
                    String fcImpT2 = "";
                    String fcImpT3 = "";
                    String fcImpT4 = "";
                    String fcImpT5 = "";
                    String fcImpT6 = "";
                    String fcImpT7 = "";
                    String fcImpT8 = "";
                    //  Filas TZ: datos de lote
                    if (cursor.getString ( 2 ).trim ().equals ( "TZ" )) {
                        // Lot rows leave the code column blank and put LOTE: plus every non-empty
                        // date into the description column, cut or padded to its width.
                        if (piWLIN[0] != 0) {
                            fcImpT1 = MdShared.Repite ( " ", piWLIN[0] );
                        }
                        if (piWLIN[1] != 0) {
                            fcImpT1 = fcImpT1 + " ";
                        }
                        fcImpT2 = strLoT + cursor.getString ( 3 ).trim();
                        if (!cursor.getString ( 4 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strCAD + cursor.getString ( 4 ).trim();
                        }
                        if (!cursor.getString ( 5 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strCONSU + cursor.getString ( 5 ).trim();
                        }
                        if (!cursor.getString ( 10 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strEnv + cursor.getString ( 10 ).trim();
                        }
                        if (!cursor.getString ( 11 ).trim ().equals ( "" )) {
                            fcImpT2 = fcImpT2 + strFab + cursor.getString ( 11 ).trim();
                        }
                        if (fcImpT2.length () > piWLIN[2]) {
                            fcImpT2 = fcImpT2.substring ( 0, piWLIN[2] );
                        }
                        else {
                            fcImpT2 = MdShared.RPAD ( fcImpT2, piWLIN[2] );
                        }
                        if (piWLIN[3] != 0) {
                            fcImpT2 = fcImpT2 + " ";
                        }
                    }
                    else {

                        if (piWLIN[0] != 0) {
                            fcImpT1 = cursor.getString ( 4 ).trim ();
                            if (fcImpT1.length () > piWLIN[0]) {
                                fcImpT1 = fcImpT1.substring ( 0, piWLIN[0] );
                            }
                            else {
                                fcImpT1 = MdShared.RPAD ( fcImpT1, piWLIN[0] );
                            }
                        }
                        if (piWLIN[1] != 0) {
                            fcImpT1 = fcImpT1 + " ";
                        }
                        if (pcIDes.trim ().equals ( "1" )) {
                            fcImpT2 = cursor.getString ( 5 ).trim();
                            if (fcImpT2.length ()>piWLIN[2]) {
                                fcImpT2=fcImpT2.substring(0, piWLIN[2]);
                            }
                            else {
                                fcImpT2 = MdShared.RPAD ( fcImpT2, piWLIN[2] );
                            }
                            if (piWLIN[3] != 0) {
                                fcImpT2 = fcImpT2 + " ";
                            }
                        }
                    }

                    // Numeric columns are cut to their width or padded on the left, so the values
                    // line up on the right edge.
                    if (pcIExi.trim ().equals ( "1" )) {
                        fcImpT3 = cursor.getString ( 6 ).trim ();
                        if (fcImpT3.length ()>piWLIN[4]) {
                            fcImpT3 = fcImpT3.substring ( 0, piWLIN[4] );
                        }
                        else {
                            fcImpT3 = MdShared.LPAD ( fcImpT3, piWLIN[4]);
                        }
                        if (piWLIN[5] != 0) {
                            fcImpT3 = fcImpT3 + " ";
                        }
                    }
                    if (pcIAgr.trim ().equals ( "1" )) {
                        fcImpT4 = cursor.getString ( 8 ).trim();
                        if (fcImpT4.length ()>piWLIN[6]) {
                            fcImpT4 = fcImpT4.substring ( 0, piWLIN[6] );
                        }
                        else {
                            fcImpT4 = MdShared.LPAD ( fcImpT4, piWLIN[6] );
                        }
                        if (piWLIN[7] != 0) {
                            fcImpT4 = fcImpT4 + " ";
                        }
                    }
                    if (pcIRes.trim ().equals ( "1" )) {
                        fcImpT5 = cursor.getString ( 9 ).trim ();
                        if (fcImpT5.length ()>piWLIN[8]) {
                            fcImpT5 = fcImpT5.substring ( 0, piWLIN[8] );
                        }
                        else {
                            fcImpT5 = MdShared.LPAD ( fcImpT5, piWLIN[8] );
                        }
                        if (piWLIN[9] != 0) {
                            fcImpT5 = fcImpT5 + " ";
                        }
                    }
                    if (pcITar.trim ().equals ( "1" )) {
                        fcImpT6 = cursor.getString ( 10 ).trim();
                        if (fcImpT6.length ()>piWLIN[10]) {
                            fcImpT6 = fcImpT6.substring ( 0, piWLIN[10] );
                        }
                        else {
                            fcImpT6 = MdShared.LPAD ( fcImpT6, piWLIN[10] );
                        }
                        if (piWLIN[11] != 0) {
                            fcImpT6 = fcImpT6 + " ";
                        }
                    }
                    if (pcIImp.trim ().equals ( "1" )) {
                        fcImpT7 = cursor.getString ( 11 ).trim();
                        if (fcImpT7.length () > piWLIN[12]) {
                            fcImpT7 = fcImpT7.substring ( 0, piWLIN[12] );
                        }
                        else {
                            fcImpT7 = MdShared.LPAD ( fcImpT7, piWLIN[12] );
                        }
                        if (piWLIN[13] != 0) {
                            fcImpT7 = fcImpT7 + " ";
                        }
                    }
                    if (pcIUnd.trim ().equals ( "1" )) {
                        fcImpT8 = cursor.getString ( 7 ).trim ();
                        if (fcImpT8.length ()>piWLIN[14]) {
                            fcImpT8 = fcImpT8.substring ( 0, piWLIN[14] );
                        }
                        else {
                            fcImpT8 = MdShared.LPAD ( fcImpT8, piWLIN[14] );
                        }
                        if (piWLIN[15] != 0) {
                            fcImpT8 = fcImpT8 + " ";
                        }
                    }

                    // pcAdemas is prefixed to the line; it is cleared once a line has been queued.
                    fcImpTipO = pcAdemas + fcImpT1 + fcImpT2 + fcImpT3 +
                            fcImpT4 + fcImpT5 + fcImpT6 + fcImpT7 + fcImpT8;

                    // Every line is exactly 40 characters.
                    if ( fcImpTipO.length ()>40 ) {
                        fcImpTipO = fcImpTipO.substring ( 0, 40 );
                    }
                    else {
                        fcImpTipO = MdShared.RPAD ( fcImpTipO, 40 );
                    }

                    try{
                        // Lot lines use FONT_E and article lines FONT_B.
                        if (cursor.getString(2).trim().equals("TZ")) {
                            mPrinter.addTextFont ( Printer.FONT_E );
                        }
                        else {
                            mPrinter.addTextFont ( Printer.FONT_B );
                        }
                        textData.append ( fcImpTipO + "\n" );
                        fiImpLinAnt = cursor.getInt ( 1 );
                        pcAdemas="";
                        mPrinter.addText ( textData.toString () );
                        textData.delete ( 0, textData.length () );
                    }
                    catch(Exception loErr){
                        //  Si falla el envio se reconecta y se busca la fila tres lineas antes
                        pcAdemas="Reconnect";
                        mmSocket.connect ();
                        cursor.close ();
                        cursor = db.rawQuery( "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "
                                + "FROM TmpImp "
                                + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
                                + "ORDER BY fcImpTip, fiImpLin", null);
                        if ( cursor.moveToFirst () ) {
                            do {
                                if (cursor.getInt(1)==fiImpLinAnt-3){
                                    bImpri=true;
                                }
                            }while (cursor.moveToNext());
                        }
                    }
                    
                    // Each counted row adds its raw amount from column 12 to fdAcum, which becomes
                    // the total line when it is not 0.
                    if ( !bImpri ) {
                        fiImpLin++;
                        fdAcum = fdAcum + cursor.getFloat ( 12 );
                        if (piRetardoBTli != 0) {
                            Retardo ( piRetardoBTli );
                        }
                    }
                    bImpri = false;
                }
                while ( cursor.moveToNext () );
            }
            cursor.close();
            // The total line appears only when the amounts sum to something other than 0.
            if ( fdAcum != 0 ) {
                String lcDescri = " TOTAL INVENTARIO " + fFormataImp ( fdAcum, piUSUImp, 2 );
                lcDescri = MdShared.LPAD ( lcDescri, 47 ) + " ";
                textData.append ( lcDescri + "\n" );
                fiImpLin = fiImpLin + 1;
                mPrinter.addText ( textData.toString () );
                textData.delete ( 0, textData.length () );
            }
            // CUT_FEED feeds the paper and cuts after the last line.
            mPrinter.addCut ( Printer.CUT_FEED );
        }
        catch (Exception e) {
            mPrinter.clearCommandBuffer();
            return false;
        }

        return true;
    }

    /**
     * Connects to pcDirEpson and hands the buffer to the printer; completion arrives later in
     * onPtrReceive. On a send failure the buffer is cleared and the printer disconnected, and
     * errors while disconnecting are ignored.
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
            // The job is handed over with the library's default timeout.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            mPrinter.clearCommandBuffer();
            try {
                mPrinter.disconnect ();
            } catch (Exception localE) {
            }
            return false;
        }

        return true;
    }

    /**
     * Connects the ePOS2 printer to BT: plus the address found by findBT. Returns false on any
     * exception.
     */
    private boolean connectPrinter() {
        boolean retVal = true;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            retVal = false;

        }
        return retVal;
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * Disconnects after a job, then closes the screen through Salida. It retries every 500 ms
     * while the printer reports ERR_PROCESSING and stops on any other error; the command buffer is
     * cleared either way.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        while (true) {
            try {
                mPrinter.disconnect();
                break;
            } catch (final Exception e) {
                if (e instanceof Epos2Exception) {
                    //Note: If printer is processing such as printing and so on, the disconnect API returns ERR_PROCESSING.
                    if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                        try {
                            Thread.sleep(500);
                        }
                        catch (Exception localE) {
                        }
                        continue;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                    break;
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public synchronized void run() {
                        }
                    });
                    break;
                }
            }
        }
        mPrinter.clearCommandBuffer();
        Salida();
    }


    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // The callback hops to the UI thread and from there starts a new thread, because
        // disconnectPrinter may sleep and retry and must not hold up the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        disconnectPrinter();
                    }
                });

                t.start();
            }
        });
    }

	/**
	 * Raw 60-column print for devices named K419_6688. Each line gets a five-space left margin and
	 * a newline and is written straight to mmOutputStream. The task uses its own database handle,
	 * opened in the background and closed in onPostExecute.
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
		protected Integer doInBackground(String... arg0) {
			String cAccion="Imprimiendo ";
			int iLinPeli;
			float dSumSig;
			boolean lYa;
			String cAgente="";
			String cCodi="";
			String cDesc="";
			String cFami="";
			String cExis="";
			String cUnidc="";
			String cTari="";
			String cImp="";
			String cCadLi1="";
			String cCadLi2="";
			boolean lInicio;
			final String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
					+"ORDER BY fcImpTip, fiImpLin";
			int iRegLeido;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {

				if (!pcERROR_MENS.trim().equals("")) return null;
				
				Retardo(piRetardoBT);
				iLinPeli=0;
				dSumSig=0;
				iRegLeido=0;
				lInicio=true;
				lYa=false;
				// Rebuilds piWLIN and pcWTITU for 60 columns before the first row.
				CargaCABEBT();
				Cursor rdr1 = dbT.rawQuery(cQuery,null);
				if (rdr1.moveToFirst())
		        do {
		        	cCodi="";
		        	cDesc="";
		        	cExis="";
		        	cAgente="";
		        	cFami="";
		        	cTari="";
		        	cImp="";
		        	cUnidc="";
		        	if (lInicio){
		        		//imprime cabecera
		        	    lInicio=false;

		        	    // Header printed once, before the first row: the listing name centered in
		        	    // 60 characters, the date line right-aligned, and the title between two
		        	    // dashed lines.
		        	    cCadLi1=MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
		        	    cCadLi1="     "+cCadLi1;
		        	    cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
		        	    iLinPeli++;
		        	    cCadLi1="Fecha :"+getFechaActual()+"  "+getHoraActual();
		        	    cCadLi1="     "+cCadLi1;
		        	    cCadLi1=MdShared.LPAD(cCadLi1,59) + " ";
		        	    cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
		        	    iLinPeli++;

		        	    cCadLi1=pcWTITU;
		        	    cCadLi1="     "+cCadLi1;	        	    
		        	    
		        	    cCadLi2=MdShared.Repite("-",60) +"\n";
		        	    cCadLi2="     "+cCadLi2;
	                    mmOutputStream.write(cCadLi2.getBytes());
	                    
	                    cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
	                    
		        	    cCadLi2=MdShared.Repite("-",60) +"\n";
		        	    cCadLi2="     "+cCadLi2;
	                    mmOutputStream.write(cCadLi2.getBytes());
		        	    iLinPeli++;
	                    if (piRetardoBTli!=0) Retardo(piRetardoBTli);
		        	}
	        		// Column index 2 is the row condition; TZ marks a lot row written by the body
	        		// loaders.
	        		if (rdr1.getString(2).trim().equals("TZ")) {
	        			//linea de lote: codigo en blanco y datos del lote en la descripcion
	        			if (piWLIN[0]!=0) cCodi=MdShared.Repite(" ",piWLIN[0]);
	        			if (piWLIN[1]!=0) cCodi+=" ";
	        			cDesc="LOTE:"+rdr1.getString(3).trim();
	        			if (!rdr1.getString(4).trim().equals("")) cDesc+=" Cad:"+rdr1.getString(4).trim();
	        			if (!rdr1.getString(5).trim().equals("")) cDesc+=" Con:"+rdr1.getString(5).trim();
	        			if (!rdr1.getString(10).trim().equals("")) cDesc+=" Env:"+rdr1.getString(10).trim();
	        			if (!rdr1.getString(11).trim().equals("")) cDesc+=" Fab:"+rdr1.getString(11).trim();
	        			if (cDesc.length()>piWLIN[2]) cDesc=cDesc.substring(0,piWLIN[2]);
	        			else cDesc= MdShared.RPAD(cDesc,piWLIN[2]);
	        			if (piWLIN[3]!=0) cDesc+=" ";
	        		}
	        		else{
	        			if (piWLIN[0]!=0) {
	        				cCodi=rdr1.getString(4).trim();
	        				if (cCodi.length()>piWLIN[0]) cCodi=cCodi.substring(0,piWLIN[0]);
	        				else cCodi= MdShared.RPAD(cCodi,piWLIN[0]);
	        			}
		        		if (piWLIN[1]!=0) cCodi+=" ";
		        		
		        		if (pcIDes.trim().equals("1")){ 
		        			cDesc=rdr1.getString(5).trim();
			        		if (cDesc.length()>piWLIN[2]) cDesc=cDesc.substring(0,piWLIN[2]);
			        		else cDesc= MdShared.RPAD(cDesc,piWLIN[2]);
			        		if (piWLIN[3]!=0) cDesc+=" ";
			        	}
	        		}
	        		
	        		if (pcIExi.trim().equals("1")){ 
	        			cExis=rdr1.getString(6).trim();
		        		if (cExis.length()>piWLIN[4]) cExis=cExis.substring(0,piWLIN[4]);
		        		else cExis= MdShared.LPAD(cExis,piWLIN[4]);
		        		if (piWLIN[5]!=0) cExis+=" ";
		        	}			        	
		        	if (pcIAgr.trim().equals("1")){ 
		        		cAgente=rdr1.getString(8).trim();
		        		if (cAgente.length()>piWLIN[6]) cAgente=cAgente.substring(0,piWLIN[6]);
		        		else cAgente= MdShared.LPAD(cAgente,piWLIN[6]);
		        		if (piWLIN[7]!=0) cAgente+=" ";
		        	}
		        	if (pcIRes.trim().equals("1")){ 
		        		cFami=rdr1.getString(9).trim();
		        		if (cFami.length()>piWLIN[8]) cFami=cFami.substring(0,piWLIN[8]);
		        		else cFami= MdShared.LPAD(cFami,piWLIN[8]);
		        		if (piWLIN[9]!=0) cFami+=" ";
		        	}
		        	if (pcITar.trim().equals("1")){ 
		        		cTari=rdr1.getString(10).trim();
		        		if (cTari.length()>piWLIN[10]) cTari=cTari.substring(0,piWLIN[10]);
		        		else cTari= MdShared.LPAD(cTari,piWLIN[10]);
		        		if (piWLIN[11]!=0) cTari+=" ";
		        	}
		        	if (pcIImp.trim().equals("1")){ 
		        		cImp=rdr1.getString(11).trim();
		        		if (cImp.length()>piWLIN[12]) cImp=cImp.substring(0,piWLIN[12]);
		        		else cImp= MdShared.LPAD(cImp,piWLIN[12]);
		        		if (piWLIN[13]!=0) cImp+=" ";
		        	}
		        	if (pcIUnd.trim().equals("1")){ 
		        		cUnidc=rdr1.getString(7).trim();
		        		if (cUnidc.length()>piWLIN[14]) cUnidc=cUnidc.substring(0,piWLIN[14]);
		        		else cUnidc= MdShared.LPAD(cUnidc,piWLIN[14]);
		        		if (piWLIN[15]!=0) cUnidc+=" ";
		        	}
		        	
	        		// The joined columns are cut or padded to exactly 60 characters before the
	        		// margin is added.
	        		cCadLi1=pcAdemas + cCodi+cDesc+cExis+cAgente+cFami+cTari+cImp+cUnidc;
	        		if (cCadLi1.length()>60){
	        			cCadLi1=cCadLi1.substring(0,60);
	        		}else{
	        			cCadLi1= MdShared.RPAD(cCadLi1,60);
	        		}
		        	try {
	                    cCadLi1="     "+cCadLi1;
                        cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
	                    // Line number of the last row that reached the printer, used to find the
	                    // resume point after a reconnect.
	                    iRegLeido=rdr1.getInt(1);//ultima linea impresa
	                    pcAdemas="";
		        	}catch(Exception e){
	        			// On a failed write the socket is reopened; if that also fails, the
	        			// IOException reaches the outer handler as code 8. The cursor then stops
	        			// on the row three lines before the last one sent. If row 20 was the last,
	        			// it stops on 17 and the loop continues from 18, so rows 18 to 20 print
	        			// again. With no such row, e.g. when row 1 was the last, printing starts
	        			// over from the first row.
	        			pcAdemas="Reconnect";
	        			if (!openBT()) throw new IOException(pcERROR_MENS);//contra perdida conexion

						//Revisa donde estas
						rdr1.close();						
						rdr1 = dbT.rawQuery(cQuery,null);
						if (rdr1.moveToFirst())
			    		do{
			    			if (rdr1.getInt(1)==iRegLeido-3) lYa=true;
			    		}while (!lYa && rdr1.moveToNext());
						// Sin coincidencia se vuelve a empezar desde la primera fila
						if (!lYa) {
							rdr1.moveToPosition(-1);
							lYa=true;
						}
	        		}
	        		// The row handled by a reconnect is neither counted nor added to the total;
	        		// lYa is then reset for the next row.
	        		if (!lYa){
		                iLinPeli++;
			        	dSumSig=dSumSig+rdr1.getFloat(12);	
	                    if (piRetardoBTli!=0) Retardo(piRetardoBTli);
		        	}
	        		lYa=false;
			}while (rdr1.moveToNext());
				rdr1.close();
				//imprime total
				if (dSumSig!=0){
					// The total line is printed only when the amounts add up to something other
					// than 0.
					cCadLi1=" TOTAL INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
					cCadLi1=MdShared.LPAD(cCadLi1,59) + " ";
	        	    cCadLi1="     "+cCadLi1;
        	        cCadLi2=cCadLi1 +"\n";
	                mmOutputStream.write(cCadLi2.getBytes());
	                iLinPeli++;	               
				}
				//saltos de linea al final
				if (piRetardoBTli!=0) Retardo(piRetardoBTli);				
	    	    // Each closing line is 60 spaces followed by two newlines, which feeds the paper
	    	    // past the last line.
	    	    cCadLi1=MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write((cCadLi1+"\n").getBytes());

	    	    cCadLi1=MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write((cCadLi1+"\n").getBytes());
				
	    	    cCadLi1=MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write((cCadLi1+"\n").getBytes());
                
	    	    // plEmpieza lets the listener thread flush and stop, and plImprimiendo makes Salir
	    	    // ask for confirmation.
	    	    plEmpieza=true;
                plImprimiendo=true;
			}catch(NullPointerException ex){
        		// Code 7 is a null reference and 8 any other failure while printing; onPostExecute
        		// shows both as printing errors.
        		piERROR_CODE=7;//imprimiendo
            	pcERROR_MENS=cAccion+ex.getMessage();
                return null;
            }catch(Exception ex){
        		cAccion="Imprimiendo ";
        		piERROR_CODE=8;//imprimiendo General				
            	pcERROR_MENS=cAccion+ex.getMessage();
                return null;
            }
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			String cMensa="";
			String cMensa1="";
			// Shows the error with its stage text, or else asks whether the print finished; that
			// dialog closes the screen on Si.
			progress.dismiss();
			Retardo(piRetardoBT);
			myBBTAdapter.close();
    		cMensa=pcERROR_MENS;
    		switch (piERROR_CODE){
    		case 3:case 4:
    			cMensa1="(Buscando dispositivo)";
    			break;
    		case 5:case 6:
    			cMensa1="(Abriendo dispositivo)";
    			break;
    		case 7:case 8:
    			cMensa1="(Imprimiendo en dispositivo)";
    			break;
    		case 9:
    			cMensa1="(Cerrando dispositivo)";
    			break;				    			
    		}
    		if (!cMensa.trim().equals(""))
    			AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
    		else
    			DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
		}

	}
	/**
	 * Raw 60-column print with page breaks and licence-specific headers, for printer type 1
	 * devices other than K419_6688. Lines are written without a newline, and each one is exactly
	 * 60 characters. The progress dialog is closed by the listener thread once plEmpieza is set.
	 */
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
        @Override
        protected Integer doInBackground(String... params) {

            int iLin = 0, iPag = 0, iRegLeido = 0 ;
            String cQuery = "", cLinea = "", cAlb = "", cMensTit = "Imprimiendo ";
            boolean lInicio = true, lYa = false ;
            float dSumSig = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                if (!pcERROR_MENS.trim().equals(""))
                    return null ;

                Retardo( piRetardoBT );

                lInicio = true;
                CargaCABEBT();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6,";
                cQuery += " fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                cQuery += "ORDER BY fcImpTip, fiImpLin"    ;

                iLin = 0;
                iPag = 0;
                // Reads the body rows of TmpImp through this task's own database handle.
                Cursor rdr1 = dbT.rawQuery(cQuery, null);  //Los mete todos
                if (rdr1.moveToFirst()) {
                    do {
                        if (lInicio) {

                            lInicio = false;
                            iPag = iPag + 1;

                            // On the first page, licences CDM, ETT, CGM and BRR start with two
                            // blank 60-character lines, and DSG with each non-empty header text
                            // from TextosImp; all of these count toward the page. Continuation
                            // pages repeat only the blank lines.
                            if (pcShLicencia.trim().equals("CDM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            if (pcShLicencia.trim().equals("ETT")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            if (pcShLicencia.trim().equals("CGM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            if (pcShLicencia.trim().equals("BRR")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            if (pcShLicencia.trim().equals("DSG")) {
                                if (!pcTXTCAB1.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB1, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB2.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB2, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB3.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB3, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB4.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB4, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB5.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB5, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }

                            // Cabecera en letras
                            cLinea = " LISTADO INVENTARIO " ;
                            cLinea += MdShared.Repite(" ", 9) ;
                            cLinea += "Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")" ;
                            cLinea += MdShared.Repite(" ", 9) ;
                            cLinea += "Emisor("+pcShEmisor+")" ;
                            // The first header line joins the listing name, the 3-digit agent code
                            // and the emisor, right-aligned in 60 characters.
                            cLinea = MdShared.LPAD(cLinea, 60) ;
                            mmOutputStream.write(cLinea.getBytes());
                            iLin += 1 ;

                            // The date line carries the page number, e.g. PAG :002, and is printed
                            // underlined, like the title that follows it.
                            cLinea = ("Fecha :"+getFechaActual()+"  "+getHoraActual()+"  PAG :"+String.format(Locale.getDefault(),"%03d",iPag)+"") ;
                            cLinea = MdShared.LPAD(cLinea, 60) ;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;


                            cLinea = pcWTITU ;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;

                            if (piRetardoBTli != 0)
                                Retardo( piRetardoBTli );

                        }

                        String cCod = "" ;
                        String cLote = "" ;
                        String cExi = "" ;
                        String cAgr = "" ;
                        String cRes = "" ;
                        String cTar = "" ;
                        String cImp = "" ;
                        String cUnd = "" ;

                        // Article rows fill the code and description columns; lot rows leave the
                        // code blank and describe the lot.
                        if (!rdr1.getString(2).trim().equals("TZ")) {
                            if (piWLIN[0]!=0) {
                                cCod = rdr1.getString(4).trim();
                                if (cCod.length() > piWLIN[0])
                                    cCod = cCod.substring(0, piWLIN[0]);
                                else
                                    cCod = MdShared.RPAD(cCod,piWLIN[0]);
                            }
                            if (piWLIN[1]!=0)
                                cCod = cCod + " " ;
                            if (pcIDes.trim().equals("1")) {
                                cLote = rdr1.getString(5).trim();
                                if (cLote.length() > piWLIN[2])
                                    cLote = cLote.substring(0, piWLIN[2]);
                                else
                                    cLote = MdShared.RPAD(cLote,piWLIN[2]);
                                if (piWLIN[3] != 0)
                                    cLote = cLote + " ";
                            }
                        }
                        else {
                            if (piWLIN[0] != 0)
                                cCod = MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0)
                                cCod = cCod + " ";

                            cLote = "LOTE:"+rdr1.getString(3).trim() ;
                            if (!rdr1.getString(4).trim().equals(""))
                                cLote = cLote + " Cad:"+rdr1.getString(4).trim();
                            if (!rdr1.getString(5).trim().equals(""))
                                cLote = cLote + " Con:"+rdr1.getString(5).trim();
                            if (!rdr1.getString(10).trim().equals(""))
                                cLote = cLote + " Env:"+rdr1.getString(10).trim();
                            if (!rdr1.getString(11).trim().equals(""))
                                cLote = cLote + " Fab:"+rdr1.getString(11).trim();
                            if (cLote.length() > piWLIN[2])
                                cLote = cLote.substring(0, piWLIN[2]);
                            else
                                cLote = MdShared.RPAD(cLote,piWLIN[2]);
                            if (piWLIN[3] != 0)
                                cLote = cLote + " ";
                        }

                        if (pcIExi.trim().equals("1")) {
                            cExi = rdr1.getString(6).trim() ;
                            if (cExi.length() > piWLIN[4])
                                cExi = cExi.substring(0,piWLIN[4]);
                            else
                                cExi = MdShared.LPAD(cExi,piWLIN[4]) ;
                            if (piWLIN[5]!=0)
                                cExi = cExi + " " ;
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cAgr = rdr1.getString(8).trim() ;
                            if (cAgr.length() > piWLIN[6])
                                cAgr = cAgr.substring(0,piWLIN[6]);
                            else
                                cAgr = MdShared.LPAD(cAgr,piWLIN[6]) ;
                            if (piWLIN[7]!=0)
                                cAgr = cAgr + " " ;
                        }
                        if (pcIRes.trim().equals("1")) {
                            cRes = rdr1.getString(9).trim() ;
                            if (cRes.length() > piWLIN[8])
                                cRes = cRes.substring(0,piWLIN[8]);
                            else
                                cRes = MdShared.LPAD(cRes,piWLIN[8]) ;
                            if (piWLIN[9]!=0)
                                cRes = cRes + " " ;
                        }
                        if (pcITar.trim().equals("1")) {
                            cTar = rdr1.getString(10).trim() ;
                            if (cTar.length() > piWLIN[10])
                                cTar = cTar.substring(0,piWLIN[10]);
                            else
                                cTar = MdShared.LPAD(cTar,piWLIN[10]) ;
                            if (piWLIN[11]!=0)
                                cTar = cTar + " " ;
                        }
                        if (pcIImp.trim().equals("1")) {
                            cImp = rdr1.getString(11).trim() ;
                            if (cImp.length() > piWLIN[12])
                                cImp = cImp.substring(0,piWLIN[12]);
                            else
                                cImp = MdShared.LPAD(cImp,piWLIN[12]) ;
                            if (piWLIN[13]!=0)
                                cImp = cImp + " " ;
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cUnd = rdr1.getString(7).trim() ;
                            if (cUnd.length() > piWLIN[14])
                                cUnd = cUnd.substring(0,piWLIN[14]);
                            else
                                cUnd = MdShared.LPAD(cUnd,piWLIN[14]) ;
                            if (piWLIN[15]!=0)
                                cUnd = cUnd + " " ;
                        }
                        cLinea = pcAdemas + cCod + cLote + cExi + cAgr + cRes + cTar + cImp + cUnd ;
                        if (cLinea.length() > 60)
                            cLinea = cLinea.substring(0,60) ;
                        else
                            cLinea = MdShared.RPAD(cLinea,60) ;

                        // Si falla la escritura se reconecta y se vuelve a situar el cursor unas lineas antes
                        try {
                            mmOutputStream.write(cLinea.getBytes());
                            iRegLeido = rdr1.getInt(1) ;
                            pcAdemas = "" ;
                        } catch (Exception e) {
                            // Same resume step as ImprimiendoBT_1, but with a different loop. If
                            // row 20 was the last sent, the search stops on 17, the loop condition
                            // moves on to 18 and continue moves on again, so printing resumes at
                            // row 19.
                            pcAdemas = "Reconnect" ;
                            if (!openBT()) throw new IOException(pcERROR_MENS);
                            rdr1.close();
                            rdr1 = dbT.rawQuery(cQuery, null) ;
                            if (rdr1.moveToFirst()) {
                                do {
                                    if (rdr1.getInt(1) == (iRegLeido-3)) {
                                        lYa = true ;
                                    }
                                } while (rdr1.moveToNext() && !lYa) ;
                            }
                            // Sin coincidencia se vuelve a empezar desde la primera fila
                            if (!lYa) {
                                // Without a match the cursor is placed before the first row, and
                                // continue then moves it onto row 1, so the whole body prints
                                // again.
                                rdr1.moveToPosition(-1);
                                lYa = true ;
                            }
                        }
                        // After a reconnect the current row is neither counted nor totalled.
                        if (lYa) {
                            lYa = false ;
                            continue;
                        }

                        iLin += 1;

                        dSumSig = dSumSig + rdr1.getFloat(12);

                        if (piRetardoBTli != 0)
                            Retardo( piRetardoBTli );

                        // Lines allowed per page are the paper lines minus the cut lines minus 3,
                        // and 2 fewer for DSG. With 60 lines and a cut of 7 that is 50, or 48 for
                        // DSG.
                        int iTotal = piXXPapel - piXXCorte - 3 ;
                        if (pcShLicencia.trim().equals("DSG"))
                            iTotal = iTotal - 2 ;
                        if (iLin > iTotal) {

                            iPag = iPag + 1;
                            // The counter restarts at 0 before the next page header, so the header
                            // lines count toward the new page.
                            iLin = 0 ;

                            // At a page break the running amount is printed as Suma y Sigue, and
                            // the printer then skips the cut lines plus 2, or plus 4 for DSG. With
                            // no running amount that line is left out and one more line is skipped
                            // instead.
                            if (dSumSig != 0) {
                                cLinea = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig, 5, 2), 60);
                                mmOutputStream.write(cLinea.getBytes());
                                if (pcShLicencia.trim().equals("DSG"))
                                    pSALTA(piXXCorte + 4);
                                else
                                    pSALTA(piXXCorte + 2);
                            }
                            else
                            if (pcShLicencia.trim().equals("DSG"))
                                pSALTA(piXXCorte + 5);
                            else
                                pSALTA(piXXCorte + 3);

                            if (pcShLicencia.trim().equals("CDM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }
                            if (pcShLicencia.trim().equals("ETT")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }
                            if (pcShLicencia.trim().equals("CGM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }
                            if (pcShLicencia.trim().equals("BRR")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }

                            // Continuation pages repeat the centered title, the dated and numbered
                            // line and the column title, the last two underlined.
                            cLinea = MdShared.Repite(" ",21)+"LISTADO INVENTARIO"+MdShared.Repite(" ",21);
                            mmOutputStream.write(cLinea.getBytes());
                            iLin += 1;
                            cLinea = ("Fecha :"+getFechaActual()+"  "+getHoraActual()+"  PAG :"+String.format(Locale.getDefault(),"%03d",iPag)) ;
                            cLinea = MdShared.LPAD(cLinea, 60) ;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;

                            cLinea = pcWTITU ;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;

                            if (piRetardoBTli != 0)
                                Retardo(piRetardoBTli);

                        }

                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                if (dSumSig != 0) {
                    // The grand total here uses 5 integer digits and 2 decimals; the other tasks
                    // take the agent's piUSUImp.
                    cLinea = " TOTAL INVENTARIO " + fFormataImp(dSumSig, 5, 2);
                    cLinea = MdShared.LPAD(cLinea, 60);
                    mmOutputStream.write(cLinea.getBytes());
                    iLin += 1;
                }

                if (piRetardoBTli != 0)
                    Retardo(piRetardoBTli);

                // Fills the rest of the last page. With 60 paper lines and 45 used, 15 is passed,
                // and pSALTAFINAL sends 14 followed by a line of spaces.
                pSALTAFINAL( piXXPapel - iLin );

                plEmpieza = true ;
                plImprimiendo = true ;

            } catch  (NullPointerException npe){
                piERROR_CODE = 7 ;
                pcERROR_MENS = cMensTit + npe.getMessage() ;

            } catch  (Exception e1){
                piERROR_CODE = 8 ;
                pcERROR_MENS = cMensTit + e1.getMessage() ;
            }
            // This task's database handle is closed here, before onPostExecute runs.
            myBBTAdapter.close();
            return null;
        }

	 protected void onPostExecute(Integer bytes) {
	    String cMensa1="",cMensa=pcERROR_MENS;
		Retardo(piRetardoBT);
          switch (piERROR_CODE) {
             case 3:
 	         case 4:
		         cMensa1="(Buscando dispositivo)";
        	     break;
             case 5:
 	         case 6:
		         cMensa1="(Abriendo dispositivo)";
        	     break;
             case 7:
 	         case 8:
		         cMensa1="(Imprimiendo en dispositivo)";
        	     break;
             case 9:
		         cMensa1="(Cerrando dispositivo)";
        	     break;
          }
          if (!cMensa.trim().equals("")){
             AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		  } else {
             DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);                
		  }
      }
	}	

   /**
    * Raw 48-column print for printer type 2, without page breaks: title block, one 48-character
    * line per body row, the total and three blank lines, all written without newlines.
    */
   private class ImprimiendoBT2 extends AsyncTask<String,Integer,Integer> {
      //atributos 
      private SQLiteDatabase dbT;
      private GestorBD myBBTAdapter;
		
	  protected void onPreExecute() {
         //Prepara ventana espera
         progress.setTitle("Imprimiendo documento....");
         progress.setMessage("Por favor espere.......");
         progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
         progress.setIndeterminate(true);
         progress.show();
      }

	  protected Integer doInBackground(String... vConsulNose) {
         String cQuery,cLinea1;
         float dSumSig=0;
         boolean lYa=false,lInicio=true;
         int iLin=0,iRegLeido=0;
         
         myBBTAdapter = new GestorBD(getApplicationContext());
         dbT = myBBTAdapter.getWritableDatabase();

         try {
             if (!pcERROR_MENS.trim().equals("")){ return null;}
             Retardo(piRetardoBT);
            
             //***CABECERA IMPRESION
		     CargaCABEBT2();

	    	 cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
	                "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
	                "ORDER BY fcImpTip, fiImpLin";
	
	     	Cursor rdr1=dbT.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){    
	    	    do {
	    	       if (lInicio==true){
       	              lInicio=false;
 		    	      //PRIMERA LINEA: TITULO
		              cLinea1=MdShared.Repite(" ", 15)+"LISTADO INVENTARIO"+MdShared.Repite(" ", 15);    
                      // Each header line is exactly 48 characters: 15 spaces, the 18-character
                      // title and 15 spaces.
                      mmOutputStream.write(cLinea1.getBytes());
            	      iLin++;
 		    	      //SEGUNDA LINEA DE FECHA
		              cLinea1="Fecha :"+getFechaActual()+"  "+getHoraActual();    
		              cLinea1=MdShared.LPAD(cLinea1,47)+" ";
                      mmOutputStream.write(cLinea1.getBytes());
            	      iLin++;

                      cLinea1=pcWTITU;
                      // The title is written between two lines made of a space, 46 dashes and a
                      // space.
                      cLinea1=" "+MdShared.Repite("-",46) + " ";
      		   		  mmOutputStream.write(cLinea1.getBytes());
                      mmOutputStream.write(pcWTITU.getBytes());
                      cLinea1=" "+MdShared.Repite("-",46) + " ";
	                  mmOutputStream.write(cLinea1.getBytes());
                      iLin++;
                      if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
                   }

                   String c1="",c2="",c3="",c4="",c5=""; 
                   String c6="",c7="",c8="";
        	       if (rdr1.getString(2).trim().equals("TZ")){
        		       if (piWLIN[0]!=0){c1=MdShared.Repite(" ",piWLIN[0]);}
		               if (piWLIN[1]!=0){c1=c1+ " ";}
        		       c2="LOTE:"+rdr1.getString(3).trim();
        		       if (!rdr1.getString(4).trim().equals("")){ c2=c2+" Cad:"+rdr1.getString(4).trim();} // Caducidad
        		       if (!rdr1.getString(5).trim().equals("")){ c2=c2+" Con:"+rdr1.getString(5).trim();} // Congelado
        		       if (!rdr1.getString(10).trim().equals("")){ c2=c2+" Env:"+rdr1.getString(10).trim();}   // Envasado
        		       if (!rdr1.getString(11).trim().equals("")){ c2=c2+" Fab:"+rdr1.getString(11).trim();}   // Fabricado
        		       if (c2.length()>piWLIN[2]){c2=c2.substring(0, piWLIN[2]);} else {c2=MdShared.RPAD(c2,piWLIN[2]);}
		               if (piWLIN[2+1]!=0){c2=c2+ " ";}
        		   } else {
		               if (piWLIN[0]!=0){c1=rdr1.getString(4).trim();if (c1.length()>piWLIN[0]){c1=c1.substring(0, piWLIN[0]);} else {c1=MdShared.RPAD(c1,piWLIN[0]);}}
		               if (piWLIN[1]!=0){c1=c1+ " ";}
                       if (pcIDes.trim().equals("1")){
			               c2=rdr1.getString(5).trim();if (c2.length()>piWLIN[2]){c2=c2.substring(0, piWLIN[2]);} else {c2=MdShared.RPAD(c2,piWLIN[2]);}
		                   if (piWLIN[3]!=0){c2=c2+ " ";}
                       }
                   }


        		   if (pcIExi.trim().equals("1")){
		               c3=rdr1.getString(6).trim();if (c3.length()>piWLIN[4]){c3=c3.substring(0, piWLIN[4]);} else {c3=MdShared.LPAD(c3,piWLIN[4]);}
		               if (piWLIN[5]!=0){c3=c3+ " ";}
                   }
                   if (pcIAgr.trim().equals("1")){
			           c4=rdr1.getString(8).trim();if (c4.length()>piWLIN[6]){c4=c4.substring(0, piWLIN[6]);} else {c4=MdShared.LPAD(c4,piWLIN[6]);}
		               if (piWLIN[7]!=0){c4=c4+ " ";}
        		    }
                   if (pcIRes.trim().equals("1")){ 
			           c5=rdr1.getString(9).trim();if (c5.length()>piWLIN[8]){c5=c5.substring(0, piWLIN[8]);} else {c5=MdShared.LPAD(c5,piWLIN[8]);}
		               if (piWLIN[9]!=0){c5=c5+ " ";}
        		   } 
                   if (pcITar.trim().equals("1")){
			           c6=rdr1.getString(10).trim();if (c6.length()>piWLIN[10]){c6=c6.substring(0, piWLIN[10]);} else {c6=MdShared.LPAD(c6,piWLIN[10]);}
		               if (piWLIN[11]!=0){c6=c6+ " ";}
        		   } 
                   if (pcIImp.trim().equals("1")){
			           c7=rdr1.getString(11).trim();if (c7.length()>piWLIN[12]){c7=c7.substring(0, piWLIN[12]);} else {c7=MdShared.LPAD(c7,piWLIN[12]);}
		               if (piWLIN[13]!=0){c7=c7+ " ";}
        		   } 
                   if (pcIUnd.trim().equals("1")){ 
			           c8=rdr1.getString(7).trim();if (c8.length()>piWLIN[14]){c8=c8.substring(0, piWLIN[14]);} else {c8=MdShared.LPAD(c8,piWLIN[14]);}
		               if (piWLIN[15]!=0){c8=c8+ " ";}
        		   } 
        	    
        		   cLinea1=pcAdemas+c1+c2+c3+c4+c5+c6+c7+c8;
		
     		       // Lines are cut or padded to 48 characters, the width this path uses.
     		       if (cLinea1.length()>48){cLinea1=cLinea1.substring(0, 48);} else {cLinea1=MdShared.RPAD(cLinea1,48);}
           	       try {	
	                   mmOutputStream.write(cLinea1.getBytes());
			           iRegLeido=rdr1.getInt(1);
  	                   pcAdemas="";
			        } catch (Exception e) {
			           // se reconecta y se vuelve a leer la consulta
  	                   pcAdemas="Reconnect";
			           // Resume after reconnecting: the search stops on the row three before the
			           // last one sent, and the main loop moves past it, as in ImprimiendoBT_1.
			           // Without a match, printing restarts from row 1.
			           if (!openBT()) throw new IOException(pcERROR_MENS);
			           rdr1.close();
	            	   rdr1=dbT.rawQuery(cQuery, null);
				       if (rdr1.moveToFirst()){    
		    	           do {
					          if (rdr1.getInt(1)==iRegLeido-3){
			    	   	          lYa=true;
					           }
				       	   } while (!lYa && rdr1.moveToNext());
			   		   }
			           // Sin coincidencia se vuelve a empezar desde la primera fila
			           if (!lYa) {
			               rdr1.moveToPosition(-1);
			               lYa=true;
			           }
			        }
			     
                   if (!lYa){
             	       iLin=iLin+1;
				       dSumSig=dSumSig+rdr1.getFloat(12);
                       if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
      		   	}
			    lYa=false;
				       
                } while (rdr1.moveToNext());
            }
            rdr1.close();
		
     	    if (dSumSig!=0){
     		   cLinea1=" TOTAL INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
      	   	   cLinea1=MdShared.LPAD(cLinea1,47)+" ";
	           mmOutputStream.write(cLinea1.getBytes());
                iLin=iLin+1;
		    }
            if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
            // Three blank 48-character lines close the print.
            cLinea1=MdShared.LPAD(" ", 47)+" ";
            mmOutputStream.write(cLinea1.getBytes());
            cLinea1=MdShared.LPAD(" ", 47)+" ";
            mmOutputStream.write(cLinea1.getBytes());
            cLinea1=MdShared.LPAD(" ", 47)+" ";
            mmOutputStream.write(cLinea1.getBytes());

            plEmpieza=true;
            plImprimiendo=true;
            return null;  //retorna un Integer
        } catch (NullPointerException e) {	
          piERROR_CODE=7 ;
          pcERROR_MENS="Imprimiendo "+e.getMessage();
          return null;		   		            	
	    } catch (Exception e) {
          piERROR_CODE=8 ;
          pcERROR_MENS="Imprimiendo "+e.getMessage();
          return null;		   		            	
	    }
     }
	 protected void onPostExecute(Integer bytes) {
	    String cMensa1="",cMensa=pcERROR_MENS;
		Retardo(piRetardoBT);
          switch (piERROR_CODE) {
             case 3:
 	         case 4:
		         cMensa1="(Buscando dispositivo)";
        	     break;
             case 5:
 	         case 6:
		         cMensa1="(Abriendo dispositivo)";
        	     break;
             case 7:
 	         case 8:
		         cMensa1="(Imprimiendo en dispositivo)";
        	     break;
             case 9:
		         cMensa1="(Cerrando dispositivo)";
        	     break;
          }
          // The handle is closed here, in onPostExecute; the progress dialog is left to the
          // listener thread.
          myBBTAdapter.close();
          if (!cMensa.trim().equals("")){
             AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		  } else {
             DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);                
		  }
      }
	}

    /**
     * 60-column print for printer type 3 through ESCPOSPrinter.printNormal when the device name
     * contained SW_: a six-space left margin, newline-terminated lines, no page breaks, then four
     * line feeds and a paper cut. It does not set plEmpieza, since ImpresionBT starts no listener
     * thread for type 3.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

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
        protected Integer doInBackground(String... aurl) {
            String cOpera = "Imprimiendo ";

            // Utilizar SQlite
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();
            try {
                boolean lRepetido = false;
                float dSumSig = 0;
                int iRegLeido = 0;
                String cAux = "";
                String cImpT1 = "";
                String cImpT2 = "";
                String cImpT3 = "";
                String cImpT4 = "";
                String cImpT5 = "";
                String cImpT6 = "";
                String cQuery = "";
                String cTexto = "";
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);

                    int iLin = 0;
                    boolean lInicio = true;
                    // Builds the 60-column widths and title before the first row.
                    CargaCABEBT();
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5,"
                            +" fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"
                            +" FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'"
                            +" OR TmpImp.fcImpTip = 'TZ'"
                            +"ORDER BY fcImpTip, fiImpLin";
                    Cursor rdr1 = dbT.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst()) {
                        do {
                            if (lInicio == true) {
                                lInicio = false;
                                cTexto = MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                iLin++;
                                cTexto = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                cTexto = MdShared.LPAD(cTexto, 59)+" ";
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                iLin++;
                                cTexto = pcWTITU;
                                String cTituuno = cTexto;
                                cTexto = MdShared.Repite("-",60);
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                escposPrinter.printNormal("      "+cTituuno + "\n");
                                cTexto = MdShared.Repite("-",60);
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                iLin++;
                                if (piRetardoBTli == 0) {
                                } else {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            // Columnas de la linea, vacias si no se imprimen
                            cAux = "";    // Codigo articulo
                            String cSigArt = ""; // Descripcion articulo o datos del lote
                            cImpT1 = "";
                            cImpT2 = "";
                            cImpT3 = "";
                            cImpT4 = "";
                            cImpT5 = "";
                            cImpT6 = "";
                            // Lot rows get a blank code and LOTE: plus the non-empty dates in the
                            // description column.
                            if (rdr1.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] == 0) {
                                } else {
                                    cAux = MdShared.Repite(" ",piWLIN[0]);
                                }
                                if (piWLIN[1] == 0) {
                                } else {
                                    cAux += " ";
                                }
                                cSigArt = "LOTE:"+rdr1.getString(3).trim();
                                if (rdr1.getString(4).trim().equals("")) {
                                } else {
                                    cSigArt += " Cad:"+rdr1.getString(4).trim();
                                }
                                if (rdr1.getString(5).trim().equals("")) {
                                } else {
                                    cSigArt += " Con:"+rdr1.getString(5).trim();
                                }
                                if (rdr1.getString(10).trim().equals("")) {
                                } else {
                                    cSigArt += " Env:"+rdr1.getString(10).trim();
                                }
                                if (rdr1.getString(11).trim().equals("")) {
                                } else {
                                    cSigArt += " Fab:"+rdr1.getString(11).trim();
                                }
                                if (cSigArt.length() > piWLIN[2]) {
                                    cSigArt = cSigArt.substring(0, piWLIN[2]);
                                } else {
                                    cSigArt = MdShared.RPAD(cSigArt, piWLIN[2]);
                                }
                                if (piWLIN[3] == 0) {
                                } else {
                                    cSigArt += " ";
                                }
                            } else {
                                if (piWLIN[0] == 0) {
                                } else {
                                    cTexto = rdr1.getString(4).trim();
                                    if (cTexto.length() > piWLIN[0]) {
                                        cAux = cTexto.substring(0, piWLIN[0]) ;
                                    } else {
                                        cAux = MdShared.RPAD(cTexto,piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] == 0) {
                                } else {
                                    cAux += " ";
                                }
                                if (pcIDes.trim().equals("1")) {
                                    cSigArt = rdr1.getString(5).trim();
                                    if (cSigArt.length() > piWLIN[2]) {
                                        cSigArt = cSigArt.substring(0, piWLIN[2]);
                                    } else {
                                        cSigArt = MdShared.RPAD(cSigArt, piWLIN[2]);
                                    }
                                    if (piWLIN[3] == 0) {
                                    } else {
                                        cSigArt += " ";
                                    }
                                }
                            }
                            if (pcIExi.trim().equals("1")) {
                                cImpT1 = rdr1.getString(6).trim();
                                if (cImpT1.length() > piWLIN[4]) {
                                    cImpT1 = cImpT1.substring(0, piWLIN[4]);
                                } else {
                                    cImpT1 = MdShared.LPAD(cImpT1, piWLIN[4]);
                                }
                                if (piWLIN[5] == 0) {
                                } else {
                                    cImpT1 += " ";
                                }
                            }
                            if (pcIAgr.trim().equals("1")) {
                                cImpT2 = rdr1.getString(8).trim();
                                if (cImpT2.length() > piWLIN[6]) {
                                    cImpT2 = cImpT2.substring(0, piWLIN[6]);
                                } else {
                                    cImpT2 = MdShared.LPAD(cImpT2, piWLIN[6]);
                                }
                                if (piWLIN[7] == 0) {
                                } else {
                                    cImpT2 += " ";
                                }
                            }
                            if (pcIRes.trim().equals("1")) {
                                cImpT3 = rdr1.getString(9).trim();
                                if (cImpT3.length() > piWLIN[8]) {
                                    cImpT3 = cImpT3.substring(0, piWLIN[8]);
                                } else {
                                    cImpT3 = MdShared.LPAD(cImpT3, piWLIN[8]);
                                }
                                if (piWLIN[9] == 0) {
                                } else {
                                    cImpT3 += " ";
                                }
                            }
                            if (pcITar.trim().equals("1")) {
                                cImpT4 = rdr1.getString(10).trim();
                                if (cImpT4.length() > piWLIN[10]) {
                                    cImpT4 = cImpT4.substring(0, piWLIN[10]);
                                } else {
                                    cImpT4 = MdShared.LPAD(cImpT4, piWLIN[10]);
                                }
                                if (piWLIN[11] == 0) {
                                } else {
                                    cImpT4 += " ";
                                }
                            }
                            if (pcIImp.trim().equals("1")) {
                                cImpT5 = rdr1.getString(11).trim();
                                if (cImpT5.length() > piWLIN[12]) {
                                    cImpT5 = cImpT5.substring(0, piWLIN[12]);
                                } else {
                                    cImpT5 = MdShared.LPAD(cImpT5, piWLIN[12]);
                                }
                                if (piWLIN[13] == 0) {
                                } else {
                                    cImpT5 += " ";
                                }
                            }
                            if (pcIUnd.trim().equals("1")) {
                                cImpT6 = rdr1.getString(7).trim();
                                if (cImpT6.length() > piWLIN[14]) {
                                    cImpT6 = cImpT6.substring(0, piWLIN[14]);
                                } else {
                                    cImpT6 = MdShared.LPAD(cImpT6, piWLIN[14]);
                                }
                                if (piWLIN[15] == 0) {
                                } else {
                                    cImpT6 += " ";
                                }
                            }
                            // pcAdemas is prefixed and the line is fitted to exactly 60 characters
                            // before the six-space margin is added.
                            cTexto = pcAdemas + cAux + cSigArt + cImpT1 + cImpT2 + cImpT3 + cImpT4 + cImpT5 + cImpT6;
                            if (cTexto.length() > 60) {
                                cTexto = cTexto.substring(0, 60) ;
                            } else {
                                cTexto = MdShared.RPAD(cTexto, 60);
                            }
                            try {
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                iRegLeido = rdr1.getInt(1);
                                pcAdemas = "";
                            } catch (Exception e) {
                                // Reconecta y vuelve a leer para detectar la linea ya impresa
                                pcAdemas = "Reconnect";
                                mmSocket.connect();
                                rdr1.close();
                                rdr1 = dbT.rawQuery(cQuery, null);
                                if (rdr1.moveToFirst()) {
                                    do {
                                        if (rdr1.getInt(1) == iRegLeido-3) {
                                            lRepetido = true;
                                        }
                                    } while (rdr1.moveToNext());
                                }
                            }
                            if (lRepetido == false) {
                                iLin++;
                                dSumSig += rdr1.getFloat(12);
                                if (piRetardoBTli == 0) {
                                } else {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            lRepetido = false;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();
                    // Total del inventario si hay importe
                    if (dSumSig == 0) {
                    } else {
                        cTexto = " TOTAL INVENTARIO "+fFormataImp(dSumSig, piUSUImp, 2);
                        cTexto = MdShared.LPAD(cTexto, 59)+" ";
                        escposPrinter.printNormal("      "+cTexto + "\n");
                        iLin += 1;
                    }
                    if (piRetardoBTli == 0) {
                    } else {
                        Retardo(piRetardoBTli);
                    }
                    // Fin detalle
                    escposPrinter.lineFeed(4);
                    // The paper is cut after the four line feeds; plImprimiendo then makes Salir
                    // ask for confirmation.
                    escposPrinter.cutPaper();
                    plImprimiendo = true;
                }
            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = cOpera + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = cOpera + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";

            progress.dismiss();
            Retardo(piRetardoBT);
            myBBTAdapter.close();
            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 0:
                    break;
                case 1:
                case 2:
                    break;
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
            if (cMensa.trim().equals("")) {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            } else {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
        }
    }
    /**
     * 48-column variant of ImprimiendoBT3_1, for type 3 printers without SW_ in their name. It has
     * no left margin, uses 48-character lines with the title between dashed lines, and prints
     * three blank lines before the feed and cut.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT; //db auxiliar de trabajo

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
            Cursor rdr1; //Cursor de impresion
            String cQuery; //Query
            String cLinea = "";
            String cLinea1 = "";
            boolean lYa = false; //Reconectado
            boolean lInicio=true; //1ª linea
            float dSumSig=0; //TOTAL GENERAL
            int iRegLeido=0; //Registro leido
            int iLin = 0; //Contador de lineas
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            try {
                if (pcERROR_MENS.trim().equals("")){
                    Retardo(piRetardoBT); //Retardo general
                    // Builds the 48-column widths and title before the first row.
                    CargaCABEBT2();
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
                    rdr1 = dbT.rawQuery(cQuery,null); //Cursor Query
                    if (rdr1.moveToFirst()) {
                        do {
                            if (lInicio){
                                lInicio = false;
                                cLinea = MdShared.Repite(" ", 15)+"LISTADO INVENTARIO"+MdShared.Repite(" ", 15);
                                escposPrinter.printNormal(cLinea + "\n");
                                iLin++;
                                cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                cLinea = MdShared.LPAD(cLinea,47) + " ";
                                escposPrinter.printNormal(cLinea + "\n");
                                iLin++;
                                cLinea = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cLinea + "\n");
                                escposPrinter.printNormal(pcWTITU + "\n");
                                cLinea1 = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cLinea1 + "\n");
                                iLin++;
                                if (piRetardoBTli!=0){
                                    Retardo(piRetardoBTli);
                                }
                            }
                            cLinea = "";
                            cLinea1 = "";
                            if (rdr1.getString(2).trim().equals("TZ")){
                                if (piWLIN[0] != 0){
                                    cLinea1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0){
                                    cLinea1 = cLinea1 + " ";
                                }
                                //Concateno los datos del lote
                                cLinea = "LOTE:" + rdr1.getString(3).trim();
                                if (!rdr1.getString(4).trim().equals("")){ //Caducidad
                                    cLinea = cLinea + " Cad:" + rdr1.getString(4).trim();
                                }
                                if (!rdr1.getString(5).trim().equals("")){ //Control
                                    cLinea = cLinea + " Con:" + rdr1.getString(5).trim();
                                }
                                if (!rdr1.getString(10).trim().equals("")){
                                    cLinea = cLinea + " Env:" + rdr1.getString(10).trim();
                                }
                                if (!rdr1.getString(11).trim().equals("")){
                                    cLinea = cLinea + " Fab:" + rdr1.getString(11).trim();
                                }
                                if (cLinea.length() > piWLIN[2]){
                                    cLinea = cLinea.substring(0, piWLIN[2]);
                                }
                                else {
                                    cLinea = MdShared.RPAD(cLinea, piWLIN[2]);
                                }

                                if (piWLIN[3]!=0){
                                    cLinea = cLinea+" ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }
                            else{
                                if (piWLIN[0] != 0){
                                    cLinea1 = rdr1.getString(4).trim();
                                    if (cLinea1.length() > piWLIN[0]){
                                        cLinea1 = cLinea1.substring(0, piWLIN[0]);
                                    }
                                    else{
                                        cLinea1 = MdShared.RPAD(cLinea1, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0){
                                    cLinea1 = cLinea1+" ";
                                }
                                if (pcIDes.trim().equals("1")){
                                    cLinea = rdr1.getString(5).trim();
                                    if (cLinea.length() > piWLIN[2]){
                                        cLinea = cLinea.substring(0, piWLIN[2]);
                                    }
                                    else{
                                        cLinea = MdShared.RPAD(cLinea, piWLIN[2]);
                                    }
                                    if (piWLIN[3]!=0){
                                        cLinea = cLinea + " ";
                                    }
                                    cLinea1 = cLinea1 + cLinea;
                                }
                            }

                            if (pcIExi.trim().equals("1")){ //Existencia
                                cLinea = rdr1.getString(6).trim();
                                if (cLinea.length() > piWLIN[4]){
                                    cLinea = cLinea.substring(0, piWLIN[4]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[4]);
                                }
                                if (piWLIN[5]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIAgr.trim().equals("1")){ //Falta
                                cLinea = rdr1.getString(8).trim();
                                if (cLinea.length() > piWLIN[6]){
                                    cLinea = cLinea.substring(0, piWLIN[6]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[6]);
                                }
                                if (piWLIN[7]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIRes.trim().equals("1")){ //Real
                                cLinea = rdr1.getString(9).trim();
                                if (cLinea.length() > piWLIN[8]){
                                    cLinea = cLinea.substring(0, piWLIN[8]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[8]);
                                }
                                if (piWLIN[9]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcITar.trim().equals("1")){ //PVP
                                cLinea = rdr1.getString(10).trim();
                                if (cLinea.length() > piWLIN[10]){
                                    cLinea = cLinea.substring(0, piWLIN[10]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[10]);
                                }
                                if (piWLIN[11]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIImp.trim().equals("1")){ //Importe
                                cLinea = rdr1.getString(11).trim();
                                if (cLinea.length() > piWLIN[12]){
                                    cLinea = cLinea.substring(0, piWLIN[12]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[12]);
                                }
                                if (piWLIN[13]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIUnd.trim().equals("1")){ //Unidades
                                cLinea = rdr1.getString(7).trim();
                                if (cLinea.length() > piWLIN[14]){
                                    cLinea = cLinea.substring(0, piWLIN[14]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[14]);
                                }
                                if (piWLIN[15]!= 0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            // pcAdemas goes in front of the assembled columns, and the line is
                            // then cut or padded to 48.
                            cLinea1 = pcAdemas+cLinea1;

                            if (cLinea1.length() > 48){
                                cLinea = cLinea1.substring(0, 48);
                            }
                            else{
                                cLinea = MdShared.RPAD(cLinea1,48);
                            }
                            try{
                                escposPrinter.printNormal(cLinea + "\n");
                                iRegLeido = rdr1.getInt(1); //Util en caso de reconexion
                                pcAdemas = "";
                            }
                            catch(Exception eError2) {
                                pcAdemas = "Reconnect";
                                mmSocket.connect();
                                rdr1.close();
                                rdr1 = dbT.rawQuery(cQuery,null); //Cursor Query
                                if (rdr1.moveToFirst()){
                                    do {
                                        if (rdr1.getInt(1) == iRegLeido-3){
                                            lYa = true;
                                        }
                                    } while (rdr1.moveToNext());
                                }
                            }
                            if (!lYa){
                                iLin++;
                                dSumSig = dSumSig + rdr1.getFloat(12);
                                if (piRetardoBTli!=0){
                                    Retardo(piRetardoBTli);
                                }
                            }
                            lYa = false;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();

                    // The total is printed only when the amounts do not sum to 0, fitted to 47
                    // characters plus a space.
                    if (dSumSig != 0){
                        cLinea = " TOTAL INVENTARIO " + fFormataImp(dSumSig, piUSUImp, 2);
                        cLinea = MdShared.LPAD(cLinea,47) + " ";
                        escposPrinter.printNormal(cLinea + "\n");
                        iLin++;
                    }
                    if (piRetardoBTli!=0){
                        Retardo(piRetardoBTli);
                    }
                    cLinea = MdShared.LPAD(" ", 47) + " ";
                    escposPrinter.printNormal(cLinea + "\n");
                    escposPrinter.printNormal(cLinea + "\n");
                    escposPrinter.printNormal(cLinea + "\n");
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    plImprimiendo = true;
                }
            }catch(NullPointerException eError1){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + eError1.getMessage();
            }catch(Exception Error2){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + Error2.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa="";
            String cMensa1="";
            progress.dismiss();
            Retardo(piRetardoBT); //Retardo general
            myBBTAdapter.close();
            cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1="(Cerrando dispositivo)";
                    break;
                default:
                    break;
           }

            if (cMensa.trim().equals("")){
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
            else{
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
        }
    }

	
	/**
	 * First stage after a button click. For Bluetooth it finds and opens the printer; in both
	 * cases it then loads TmpImp through CargaDatos, all off the UI thread behind progress2.
	 * onPostExecute shows any error, whose dialog closes the screen, or else starts printing
	 * through ImpresionBT or builds the PDF.
	 */
	private class Hilo extends AsyncTask<String, Integer, Integer>{
	
		protected void onPreExecute(){
			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();     
		}
	
		@Override
		protected Integer doInBackground(String... params) {
			if(plBT){
				plFind = findBT();
				if(plFind){
					// Type 3 was already connected by findBT through bluetoothPort, so no socket
					// is opened for it.
					if(oAgente.getImpresora() != 3){
						plOpen = openBT();
					}else{
						plOpen = true;
					}
					if(plOpen){
						CargaDatos();
					}else{
						// Code 3 here means the connection failed, replacing whatever openBT
						// stored. Code 4 below replaces the findBT codes with a single not-found
						// message.
						piERROR_CODE = 3;
						pcERROR_MENS = "No se ha podido establecer conexion";
					}
				}else{
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo";
				}
			}else if(plPDF){
				// The PDF path needs no device and goes straight to loading the data.
				CargaDatos();
			}
			

			return null;
		}
	
		protected void onPostExecute(Integer result) {
			progress2.dismiss();
			String cMensa1 = "";		
			Retardo(piRetardoBT);
			String cMensa = pcERROR_MENS;
			// Hilo maps code 3 to a Bluetooth connection error, while the print tasks read code 3
			// as the search stage.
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


			if(!cMensa.trim().equals("")){
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			}else{
				// plBT and plPDF are cleared only on this success path; after an error the screen
				// closes through the AvisoSale dialog.
				if(plBT){
					ImpresionBT();
				}else if(plPDF){
					new CreandoPDF().execute();
				}
			 	plPDF = false;
			 	plBT = false;
			}
		}
	}	


	
	
	// Clase para generar el PDF a través de un AsynkTask
	private class CreandoPDF extends AsyncTask<String, Integer, Integer>{
		/**
		 * Writes the report to pcNomFac with iText: logo and header table on each page, one table
		 * per body row, a page break after every 41 rows, and the footer row at the end. It opens
		 * its own database handle and reports failures through Aviso; onPostExecute then opens the
		 * file.
		 */
		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;
		
		protected void onPreExecute(){
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show(); 
		}
		
		@Override
		protected Integer doInBackground(String... params) {

			
			// Rows per page before a break. The check comes after the row is added and uses >, so
			// 41 rows land on each page.
			int iMaxLin = 40;
			int iLin = 0;
			int iPag = 0;
			boolean lInicio = true;

			String cQuery;
			String [] lista = new String[9];

			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();

		    try {

				
				// Se carga el formato de los fuentes del PDF
				arial = FontFactory.getFont("Arial",8f);
				// The fonts are created before the first table because CABPDF, LINEAPDF, TipoDocu,
				// TituLin and PIEPDF read these fields.
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial",6f);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial",15f);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial",20f);
				arial20.setStyle(Font.BOLD);

				// Letter pages with 36-point margins leave a 540-point text width (612 - 72), the
				// width the logo is scaled to.
				Document document = new Document(PageSize.LETTER);
				document.setMargins(36, 36, 36, 36);
			    FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);

			    PdfWriter.getInstance(document, ficheroPdf);

			    document.open();
			    try {

			    document.newPage();

			    // Se añade el logo; si no existe el fichero se sigue sin él
		    	try {
		    		// A FileNotFoundException while loading the logo is ignored, and the page goes
		    		// on without it.
		    		Image image1 = Image.getInstance(pcNomLogo);
	    			image1.scaleAbsolute(540, 75);
		    		document.add(image1);    		
		    	}catch (FileNotFoundException e) {
				}

		    	document.add(new Paragraph("     "));

		    	// Se crea el query para sacar los datos y se asignan a un cursor.
		    	cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, "
		    			+	" fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"
						+ 	" FROM TmpImp "
						+ 	" WHERE TmpImp.fcImpTip = 'L' OR "
						+	"       TmpImp.fcImpTip = 'M' "
						+	"ORDER BY fcImpTip, fiImpLin";

				// Selects L and M rows; lot rows are included because they are type L with
				// condition TZ.
				Cursor cursor = dbb.rawQuery(cQuery, null);

				// Se va recorriendo el cursor, cada linea del recorrido es una linea a pintar en el pdf
				if(cursor.moveToFirst()){
					do{
						if(lInicio){
							lInicio = false;
							iPag++;
							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);
						}
						String c1 = "";
						String c2 = "";
						String c3 = "";
						String c4 = "";
						String c5 = "";
						String c6 = "";
						String c7 = "";
						String c8 = "";
						
						// Lot rows put LOTE: and the non-empty dates in the description and the
						// lot quantity in the stock column. Of the optional columns only grouping,
						// remainder and units are filled, so tariff and amount stay blank.
						if(cursor.getString(2).trim().equals("TZ")){
							c2="LOTE:" + cursor.getString(3).trim();
							if (!cursor.getString(4).trim().equals("")){
								c2 = c2 + " Cad:" + cursor.getString(4).trim();
							}
							if (!cursor.getString(5).trim().equals("")){
								c2 = c2 + " Con:" + cursor.getString(5).trim();
							}
							if (!cursor.getString(10).trim().equals("")){
								c2 = c2 + " Env:" + cursor.getString(10).trim();
							}
							if (!cursor.getString(11).trim().equals("")){
								c2 = c2 + " Fab:" + cursor.getString(11).trim();
							}

							c3 = cursor.getString(6).trim();

							lista[1] = c1;
							lista[2] = c2;
							lista[3] = c3;
							lista[4] = "";
							lista[5] = "";
							lista[6] = "";
							lista[7] = "";
							lista[8] = "";
							
							// listaCampos decides which value goes in each optional column, so the
							// values follow the order onCreate gave the titles.
							for(int j=4; j<=piNumCamposMinimo;  j++){
								if(!listaCampos[j].equals("")){
									// Obtenemos el valor de las agrupaciones
									if(listaCampos[j].equals(" Agrupación")){
										lista[j] = cursor.getString(8).trim();
									}
									// Obtenemos el valor de los datos del resto
									if(listaCampos[j].equals(" Resto")){
										lista[j] = cursor.getString(9).trim();
									}								
		
									// Obtenemos el valor de los datos del numero de unidades
									if(listaCampos[j].equals(" Unid.")){
										lista[j] = cursor.getString(7).trim();
									}								
								}
							}
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();
	
						}else{
							// Article rows take the code, description and quantity, then fill each
							// optional column by matching its title.
							c1 = cursor.getString(4).trim();
							c2 = cursor.getString(5).trim();
							c3 = cursor.getString(6).trim();
	
							// Se guardan las 8 posibles columnas
							lista[1] = c1;
							lista[2] = c2;
							lista[3] = c3;
							lista[4] = "";
							lista[5] = "";
							lista[6] = "";
							lista[7] = "";
							lista[8] = "";
								
							// Se recorren las columnas a partir de la 4 segun sus etiquetas
							for(int j=4; j<=piNumCamposMinimo;  j++){
								if(!listaCampos[j].equals("")){
									// Obtenemos el valor de las agrupaciones
									if(listaCampos[j].equals(" Agrupación")){
										lista[j] = cursor.getString(8).trim();
									}
									// Obtenemos el valor de los datos del resto
									if(listaCampos[j].equals(" Resto")){
										lista[j] = cursor.getString(9).trim();
									}								
		
									// Obtenemos el valor de los datos del valor
									if(listaCampos[j].equals(" Valor")){
										lista[j] = cursor.getString(10).trim();
									}								
		
									// Obtenemos el valor de los datos del importe
									if(listaCampos[j].equals(" Importe")){
										lista[j] = cursor.getString(11).trim();
									}
									
									// Obtenemos el valor de los datos del numero de unidades
									if(listaCampos[j].equals(" Unid.")){
										lista[j] = cursor.getString(7).trim();
									}								
								}
							}
	
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();
													
						}

	
						// Each row is its own table with the same widths as the header, so the
						// columns line up across rows.
						Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
						document.add(LineaPDF);
						iLin++;
		
						// On the 41st row a new page is started, with the logo and a header
						// carrying the next page number.
						if(iLin > iMaxLin){
							iPag++;
							document.newPage();
					    	try {
					    		Image image1 = Image.getInstance(pcNomLogo);
				    			image1.scaleAbsolute(540, 75);
					    		document.add(image1);    		
					    	}catch (FileNotFoundException e) {
							}

							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);
							iLin = 0;
						}
					}while(cursor.moveToNext());

				}		    	
		    	cursor.close();

				if(!"1".trim().equals("0")){
					// Sacar los datos del pie y situarlos en el pdf
					cQuery = "SELECT fcImpTx "
							+ " FROM TmpImp "
							+ " WHERE TmpImp.fcImpTip = 'T' AND "
							+ "       TmpImp.fiImpLin = 1 ";

					cursor = dbb.rawQuery(cQuery, null);

					if(cursor.moveToFirst()){
						do{
							// Se añadde un espacio
							document.add(new Paragraph(" "));
							String c1 = cursor.getString(0).trim();
							Element PiePDF = PIEPDF(c1 , "", "", "", "", "", "", "");
							document.add(PiePDF);		
						}while(cursor.moveToNext());
					}
					cursor.close();

				}
	
		    	} finally {
		    		// document.close() runs before the stream is closed, and the stream is closed
		    		// even if that call throws.
		    		try {
		    			document.close();
		    		} finally {
		    			ficheroPdf.close();
		    		}
		    	}
		    }catch (FileNotFoundException e) {
				// Errors are shown through Aviso, which posts its dialog to the UI thread.
				Aviso(e.getMessage());
			}catch (DocumentException e) {
				Aviso(e.getMessage());
		    }catch (Exception e) {
		    	Aviso(e.getMessage());
		    }

			return null;
		}
		
		
		/**
		 * Closes the task's database handle and opens the PDF in a viewer.
		 */
		protected void onPostExecute(Integer result) {
			progress.dismiss(); 
			dbb.close();
			
			AbrirPDF();
		}

	}
	
}
