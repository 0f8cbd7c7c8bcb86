/*
 * Builds a catalogue sheet for one article as a PDF, using values passed in the Intent extras, and
 * then either opens it in a viewer or attaches it to an email. onCreate reads the extras and
 * preferences, opens the database and loads the General and Agente records. Each output button
 * builds the file path with CargaPath and starts CreandoPDF, which writes the document off the UI
 * thread through the table helpers. The task then either opens the file or reveals the email form,
 * whose Accept button sends the mail. Fonts are shared fields set only inside that task, and every
 * AvisoSale dialog ends the activity when accepted.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.uti.DialogoEmailCli;

public class FrmImpriFichaCata extends Activity {

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorTmpImpInv gestorIMP = null;
	private GestorGeneral gestorGEN = null;
	private GestorAgente gestorAGE = null;
	
	private Button btnSalir = null;
	private ImageButton imgPDF = null;
	private ImageButton imgEmail = null;
	private LinearLayout lyEmail = null;
	private Button btAceptar = null;
	private Button btnBuscarEmail = null;
	private EditText etReceptor = null;
	private EditText etAsunto = null;
	private EditText etMensaje = null;

	/**
	 * oGeneral must be non-null before CargaAgente runs, because the agent code is read from it.
	 */
	private General oGeneral = null;
	private Agente oAgente = null;
	private int piAge = 0;
	
	private String pcImgArticulo = "";

	/**
	 * Section switches are read from the extras in onCreate; Bundle.getBoolean returns false for
	 * an absent key, so these true starting values do not survive a missing extra.
	 */
	private boolean plVerAgrupaciones = true;
	private boolean plVerTarifas = true;
	private boolean plVerAsignaciones = true;
	private boolean plVerIVA = true;
	private boolean plVerSituacion = true;
	private boolean plVerTipoArticulo = true;
	private boolean plVerTar1 = true;
	private boolean plVerTar2 = true;
	private boolean plVerTar3 = true;
	private boolean plVerTar4 = true;
	private boolean plVerTar5 = true;
	private boolean plVerTar6 = true;

	private boolean plVerCapas = true;
	
	/**
	 * Display strings for the sheet. An Asignaciones row is skipped when its value trims to empty,
	 * and a grouping row when its middle value trims to "XX".
	 */
	private String pcCodPres = "";
	private String pcDes = "";
	private String pcDiv = "";
	private String pcFam = "";
	private String pcSubf = "";
	private String pcGru = "";
	private String pcSecc = "";
	private String pcFab = "";
	private String pcMar = "";
	private String pcAgru1 = "";
	private String pcAgruD1 = "";
	private String pcAgru11 = "";
	private String pcAgru2 = "";
	private String pcAgruD2 = "";
	private String pcAgru22 = "";
	private String pcAgru3 = "";
	private String pcAgruD3 = "";
	private String pcAgru33 = "";
	private String pcAgru41 = "";
	private String pcAgru42 = "";
	private String pcAgru43 = "";
	private String pcAgru44 = "";
	private String pcTar1 = "";
	private String pcTar2 = "";
	private String pcTar3 = "";
	private String pcTar4 = "";
	private String pcTar5 = "";
	private String pcTar6 = "";
	private String pcSituacion = "";
	private String pcIva = "";
	private String pcTipoArt = "";
	
	/**
	 * Default recipient from preferences; it is replaced when the client picker returns a
	 * different valid address.
	 */
	private String pcEmail = "";
	
	private Dialog customDialog = null;
	public int piNumCamposMinimo = 0;
	public Activity actividad = this;
	
	/**
	 * Each font stays null until CreandoPDF.doInBackground creates it, so LINEAPDF, TituLin and
	 * TipoDocu must only run inside that task.
	 */
	private Font arial = null;
	private Font arialRojo = null;
	private Font arialBlanco = null;
	private Font arial15 = null;
	private Font arial15Rojo = null;
	private Font arial15Blanco = null;
	private Font arial20 = null;
	private Font arial20Rojo = null;
	private Font arial20Blanco = null;
	private Font arialSmall = null;
	private Font arialSmallRojo = null;
	private Font arialSmallBlanco = null;

	private boolean plSD;
	
	/**
	 * Set by the button that was pressed: true opens the finished PDF, false shows the email form.
	 */
	private boolean plAbrirPDF = false;
	
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	int counter;
	volatile boolean stopWorker;
	private ProgressDialog progress;
	
	/**
	 * Full PDF and logo paths. CargaPath sets them before each task starts, and the task, AbrirPDF
	 * and SendEmail read them.
	 */
	private String pcNomFac;
	private String pcNomLogo;
	/**
	 * Static, so every instance of the activity shares this value; onCreate sets it before any
	 * path is built.
	 */
	private static String pcNomFichero = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pantalla_imprifichacata);

		progress = new ProgressDialog(this);
		
		Bundle bundle = getIntent().getExtras();
		plVerAgrupaciones = bundle.getBoolean("VerAgrupaciones");
		plVerTarifas = bundle.getBoolean("VerTarifas");
		plVerAsignaciones = bundle.getBoolean("VerAsignaciones");
		plVerIVA = bundle.getBoolean("VerIVA");
		plVerSituacion = bundle.getBoolean("VerSituacion");
		plVerTipoArticulo = bundle.getBoolean("VerTipoArticulo");
		plVerCapas = bundle.getBoolean("VerCapas");
		
		pcCodPres = bundle.getString("tvCodPres");
		pcDes = bundle.getString("tvDes");
		pcDiv = bundle.getString("tvDiv");
		pcFam = bundle.getString("tvFam");
		pcSubf = bundle.getString("tvSubf");
		pcGru = bundle.getString("tvGru");
		pcSecc = bundle.getString("tvSecc");
		pcFab = bundle.getString("tvFab");
		pcMar = bundle.getString("tvMar");
		pcAgru1 = bundle.getString("lblA1");
		pcAgruD1 = bundle.getString("tvA1");
		pcAgru11 = bundle.getString("lblA11");
		pcAgru2 = bundle.getString("lblA2");
		pcAgruD2 = bundle.getString("tvA2");
		pcAgru22 = bundle.getString("lblA22");
		pcAgru3 = bundle.getString("lblA3");
		pcAgruD3 = bundle.getString("tvA3");
		pcAgru33 = bundle.getString("lblA33");
		pcAgru41 = bundle.getString("lblA4");
		pcAgru42 = bundle.getString("tvA4");
		pcAgru43 = bundle.getString("tvA4x");
		pcAgru44 = bundle.getString("tvA44");

		// Per-tariff switches; they only matter when VerTarifas is true.
		plVerTar1 = bundle.getBoolean("plAgeTar1");
		plVerTar2 = bundle.getBoolean("plAgeTar2");
		plVerTar3 = bundle.getBoolean("plAgeTar3");
		plVerTar4 = bundle.getBoolean("plAgeTar4");
		plVerTar5 = bundle.getBoolean("plAgeTar5");
		plVerTar6 = bundle.getBoolean("plAgeTar6");
		
		pcTar1 = bundle.getString("tvTar1");
		pcTar2 = bundle.getString("tvTar2");
		pcTar3 = bundle.getString("tvTar3");
		pcTar4 = bundle.getString("tvTar4");
		pcTar5 = bundle.getString("tvTar5");
		pcTar6 = bundle.getString("tvTar6");
		
		pcSituacion = bundle.getString("tvSituacion");
		pcIva = bundle.getString("tvIva");
		pcTipoArt = bundle.getString("tvTipoArt");
		pcImgArticulo = bundle.getString("ImgArticulo");
		// Base file name; CargaPath appends the date and the .pdf extension.
		pcNomFichero = "FichaCatalogo";
		
		btnSalir = findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		imgPDF = findViewById(R.id.imgBt);
		// Hiding the other button and disabling this one keeps a second task from starting on this
		// screen. The mode flag is set before execute because onPostExecute reads it.
		imgPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (CargaPath()) {
					imgEmail.setVisibility(View.GONE);
					imgPDF.setEnabled(false);
					plAbrirPDF=true;
					new CreandoPDF().execute();
				} else {
					AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.","");
				}
			}
		});

		imgEmail = findViewById(R.id.imgmail);
		imgEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (CargaPath()) {
					imgPDF.setVisibility(View.GONE);
					imgEmail.setEnabled(false);
					plAbrirPDF=false;
					new CreandoPDF().execute();
				} else {
					AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.","");
				}
			}
		});


		btAceptar = findViewById(R.id.btAceptar);
		// Sends the mail built from the form and then closes this activity; the chooser started by
		// SendEmail runs as a separate activity.
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendEmail();
				finish();
			}
		});
		
		lyEmail = findViewById(R.id.lyEmail);
		btnBuscarEmail = findViewById(R.id.btnBuscarEmail);
		btnBuscarEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BuscarEmailCli();
			}
		});
		
		this.etReceptor = findViewById(R.id.etreceptor);
		this.etAsunto = findViewById(R.id.etasunto);
		this.etMensaje = findViewById(R.id.etMensaje);
		// The email form stays hidden until EnviarEmail shows it after the PDF has been written.
		lyEmail.setVisibility(View.GONE);
		
		// Callback for DialogoEmailCli. A valid address that differs from the current one,
		// ignoring surrounding spaces, replaces pcEmail and the receptor field; any exception is
		// swallowed.
		myListener = new DialogoEmailCli.Acotaciones() {
			public void finDialogoCC(String cEmail, boolean lValido) {
				try {
					if(lValido){
						if (!pcEmail.trim().equals(cEmail.trim())){
							pcEmail=cEmail;
							etReceptor.setText(pcEmail.trim());
						}
					}
				} catch (Exception e) {}
			}
		};
		
		// Preferences are read first so that pcEmail is ready when the form appears.
		leeParametros();
		
		// Order matters here: the gestores need db, CargaGenerales needs gestorGEN, CargaAgente
		// needs oGeneral, and CargaParametros and CargaDatos run only once an agent has loaded.
		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				piAge=oGeneral.getAge();
				// With agent 0 no Agente is loaded; the header then shows the code with no name.
				if (piAge!=0){
					if (CargaAgente()) {
						CargaParametros();
						CargaDatos();
					}
				}
			} else {
				AvisoSale("Inicio inventario", "Error generales","");
			}  
		} else {
			AvisoSale("Inicio inventario", "No existe Base de Datos","");
			finish();
		}
	}
	
	public DialogoEmailCli.Acotaciones myListener;
	/**
	 * Hands the dialog this activity's open database and the listener set in onCreate, so it must
	 * only be called after onCreate has assigned myListener.
	 */
	protected void BuscarEmailCli() {
		final DialogoEmailCli cdd=new DialogoEmailCli(actividad,myListener);
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.db=db;
		cdd.show();
	}

	
	/**
	 * A failure in gestorIMP.Acera() is shown with AvisoSale, whose Accept button closes the
	 * activity.
	 */
	private void CargaParametros(){
		try {
			gestorIMP.Acera();	
		} catch (Exception e) {
			AvisoSale("Error en CargaParametros",e.getMessage(),"");
		}
	}

	/**
	 * Runs only for agents whose printer value is 1. The else-if chain stops at the first loader
	 * that returns false, so at most one error dialog appears.
	 */
	private void CargaDatos(){
		try {
			if (oAgente.getImpresora()==1){
				if (!CargaCABE1()) {AvisoSale("Error cargando Cabecera","","");}
				else if (!CargaCUERPO1()) {AvisoSale("Error cargando Cuerpo","","");}
				else if (!CargaPIE1()) {AvisoSale("Error cargando Pie","","");};
			}
		} catch (Exception e) {
			AvisoSale("Error cargando Datos","","");
		}
	}
	
	/**
	 * Opens pcNomFac through FileProvider with the "welrozo.app.provider" authority, which has to
	 * match a provider the app declares. The read-grant flag lets the viewer open the content Uri.
	 * Any failure, including having no PDF viewer, shows a generic toast.
	 */
	private void AbrirPDF(){
		try {
			Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
			AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AbrePDF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			File f = new File(pcNomFac);
			Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
			
			AbrePDF.setDataAndType(contentUri, "application/pdf");
			startActivity(AbrePDF);
		} catch (Exception e) {
			Toast toast=Toast.makeText(this, "Error", Toast.LENGTH_LONG);
			toast.show();
		}
	}	
	
	/**
	 * Only fills in and reveals the form. Sending waits for btAceptar, so the user can still edit
	 * the recipient, subject and body. cEmpresa is empty, so the subject is just the fixed text.
	 */
	private void EnviarEmail(){
		String cEmpresa = "";
		
	    lyEmail.setVisibility(View.VISIBLE);
	    etReceptor.setText(pcEmail.trim());
	    etAsunto.setText("Ficha catálogo " +cEmpresa.trim()); 
	    etMensaje.setText("Documento contenido en fichero adjunto.");	
	}
	
	/**
	 * Reads the form at send time, so any edits made after EnviarEmail are used. The single
	 * receptor field becomes a one-element recipients array, and the PDF is attached as a content
	 * Uri in EXTRA_STREAM with read permission granted.
	 */
	protected void SendEmail() {
		
	    String[] recipients={ etReceptor.getText().toString() };
	    Intent email = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
	    
	    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    
	    email.setType("message/rfc822"); 
	    
	    email.putExtra(Intent.EXTRA_EMAIL, recipients);
	    
	    email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
	    email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());

	    File f = new File(pcNomFac);
	    
	    Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
	    
	    email.putExtra(Intent.EXTRA_STREAM,contentUri);

	    try {
	        // The chooser lets the user pick a mail app; ActivityNotFoundException means no app
	        // can handle the intent.
	        startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
	    } catch (ActivityNotFoundException e) {
			Toast toast=Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG);
			toast.show();
	    }
	}
	
	/**
	 * Builds the page header as a full-width two-column table, 15 to 85 relative widths, with the
	 * article image on the left and the text block on the right. iPag is passed to both parts, but
	 * only the text part prints it.
	 */
	private Element CABPDF(int iPag){
		
		PdfPCell cell = null;
		
		float [] UftColumnWidths = new float [] {15f,85f};
		PdfPTable table = new PdfPTable(UftColumnWidths);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0.5f);

		Element element=TipoDocuImg(iPag);
		cell = createCell(1, 1);
		cell.addElement(element);
		table.addCell(cell);

		element=TipoDocu(iPag);
		cell = createCell(1,2);
		cell.addElement(element);
		table.addCell(cell);

		return table;
	}
	

	/**
	 * Builds one borderless, left-aligned row of up to four text cells, with iNumCols choosing
	 * both the relative widths and how many of c1..c4 are used. Each lColorRojo flag picks the
	 * gray arialRojo font for its column, and lLineaGris shades every cell at gray level 0.85.
	 * Example: iNumCols 2 with "Familia:" and a value gives a 15/85 split, with the value in gray
	 * text.
	 */
	private Element LINEAPDF(int iNumCols, String c1, String c2, String c3, String c4, boolean lColorRojo1, boolean lColorRojo2, boolean lColorRojo3, boolean lColorRojo4, boolean lLineaGris) {
		PdfPCell cell = null;

		float [] columnWidths = null;

		switch (iNumCols){
			case 1:
				columnWidths  = new float [] { 5f};
				break;
			case 2:
				columnWidths  = new float [] {15f,85f};
				break;
			case 3:
				columnWidths  = new float [] {10f,10f,80f};
				break;
			case 4:
				columnWidths  = new float [] {10f,5f,5f,80f};
				break;
			// Any other count falls back to the two-column widths. With 0 the table gets no cells,
			// because each block below requires iNumCols to be above its bound.
			default:
				columnWidths  = new float [] {15f,85f};
				break;
		}
		
		PdfPTable table = new PdfPTable(columnWidths);
		table.setWidthPercentage(100);

		// Cells fill the columns in order; PdfPTable only emits a row once it holds as many cells
		// as it has columns.
		if (iNumCols>0){
			if(lColorRojo1){
				cell = new PdfPCell(new Paragraph(c1,arialRojo));
			} else {
				cell = new PdfPCell(new Paragraph(c1,arial));
			}
			if(lLineaGris) {cell.setGrayFill(0.85f);}
			cell.setBorderWidth(0f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			cell.setBorderWidthBottom(0f);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);
		}
		
		if (iNumCols>1){
			if(lColorRojo2){
				cell = new PdfPCell(new Paragraph(c2,arialRojo));
			} else {
				cell = new PdfPCell(new Paragraph(c2,arial));
			}
			if(lLineaGris) {cell.setGrayFill(0.85f);}
			cell.setBorderWidth(0f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			cell.setBorderWidthBottom(0f);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);
		}

		if (iNumCols>2){
			if(lColorRojo3){
				cell = new PdfPCell(new Paragraph(c3,arialRojo));
			} else {
				cell = new PdfPCell(new Paragraph(c3,arial));
			}
			if(lLineaGris) {cell.setGrayFill(0.85f);}
			cell.setBorderWidth(0f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			cell.setBorderWidthBottom(0f);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);
		}
		
		if (iNumCols>3){
			if(lColorRojo4){
				cell = new PdfPCell(new Paragraph(c4,arialRojo));
			} else {
				cell = new PdfPCell(new Paragraph(c4,arial));
			}
			if(lLineaGris) {cell.setGrayFill(0.85f);}
			cell.setBorderWidth(0f);
			cell.setBorderWidthLeft(0f);
			cell.setBorderWidthRight(0f);
			cell.setBorderWidthTop(0f);
			cell.setBorderWidthBottom(0f);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);
		}
		
		return table;
	} 
	
	
	private Element TipoDocu(int iPag){
		PdfPCell cell = null;
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);

	    cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
	    cell.setPadding(2f);
		cell.setGrayFill(0.85f);
		cell.setBorderWidth(0.3f);
	    table.addCell(cell);	
		
	    cell = new PdfPCell();
		cell.setBorderWidth(0.3f);
		cell.setFixedHeight(72f);
		
		String c1 = "Ficha de catálogo:    "+pcCodPres+"   "+getFechaActual();
		// The run of spaces indents the description on the second line.
		String c2 = "                                   "+pcDes;
		String c3 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(),"%3d", piAge)+" - "+(oAgente == null ? "" : oAgente.getNom()),195);
		String c4 = "Página: " + String.format(Locale.getDefault(), "%3d",iPag);
		Paragraph p = new Paragraph();
		p.add(new Phrase(c1+"\n", arial15));
		p.add(new Phrase(c2+"\n", arial15));
		p.add(new Phrase(c3+"\n", arial));
		p.add(new Phrase(c4+"\n", arial));
		cell.addElement(p);
	    table.addCell(cell);    
	        
	    return table;
	}

	/**
	 * Image part of the header, loaded from pcImgArticulo with iText. If loading throws, the stack
	 * trace is printed and the cell is never added, so the returned one-column table has no cells
	 * and renders nothing.
	 */
	private Element TipoDocuImg(int iPag){
		PdfPCell cell = null;
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);

	    cell = new PdfPCell();
		cell.setBorderWidth(0.3f);
		cell.setFixedHeight(72f);
		
		Image img=null;
		try {
			img = Image.getInstance(pcImgArticulo);
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// center the image on a postcard-sized area
		if(img!=null) {
			img.setAbsolutePosition( (PageSize.POSTCARD.getWidth() - img.getScaledWidth()) / 2 , (PageSize.POSTCARD.getHeight() - img.getScaledHeight()) / 2);
			Paragraph p = new Paragraph();
			// Passing true adapts the paragraph leading to the image height, so the line is as
			// tall as the image.
			p.add(new Chunk(img, 0, 0, true));
			cell.addElement(p);
			table.addCell(cell);
		}
	        
	    return table;
	}
	
	/**
	 * Section title bar: a one-column, full-width table whose single cell has a red background and
	 * white 6pt bold text. The 35f width is relative, so the single column still spans 100%.
	 */
	private Element TituLin(String c1){
		PdfPCell cell = null;
		float [] UftColumnWidths = new float [] {35f};
		PdfPTable table = new PdfPTable(UftColumnWidths);
		table.setWidthPercentage(100);

	    cell = new PdfPCell(new Paragraph(c1, arialSmallBlanco));
	    cell.setPadding(2f);
		cell.setBorderWidth(0.3f);
		cell.setBackgroundColor(BaseColor.RED);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.addCell(cell);
		return table;
	  }
	
	/**
	 * Empty cell with no padding and a 0.3-point border. Callers add content with addElement,
	 * which puts the cell into iText's composite mode.
	 */
	private PdfPCell createCell(int colspan, int rowspan) {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0f);
		cell.setBorderWidth(.3f);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		return cell;
	}
	
	/**
	 * Sets pcNomFac to <app external files dir>/MiBaseDeDatos/FichaCatalogo-yyyy_MM_dd.pdf and
	 * pcNomLogo to logo.jpg in the same folder, creating the folder when it is absent. Because the
	 * name carries only the day, a second PDF written the same day replaces the first. Returns
	 * false only if building the paths throws.
	 */
	private boolean CargaPath(){
		pcNomFichero.trim();
		boolean lRes=false;
		
		String pcNomFich;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd",Locale.getDefault());
			Date now = new Date();
			// If date formatting throws, the bare base name is used instead.
			pcNomFich = pcNomFichero.trim() +"-"+formatter.format(now);
		}
		catch (Exception e) {
			pcNomFich = pcNomFichero.trim();
		}
		
		try {
			// getExternalFilesDir(null) is app-specific external storage, and its files are
			// removed with the app.
			File dir = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
			if (!dir.exists()){
				System.out.println("creando directorio: " + "MiBaseDeDatos");
				dir.mkdirs();
			}
			pcNomFac = dir.getAbsolutePath() + "/"+ pcNomFich + ".pdf";
			pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
			lRes=true;
		}
		catch (Exception e) {
		}		
		return lRes;
	}	

	/**
	 * Each of these three loaders returns true without further work, so the chain in CargaDatos
	 * passes all of them.
	 */
	private boolean CargaCABE1(){
		boolean lRes=true;

		return lRes;
	}
	
	private boolean CargaCUERPO1(){
		boolean lRes=true;

		return lRes;
	}
	
	private boolean CargaPIE1(){
		boolean lRes=true;

		return lRes;
	}
	

	
	/**
	 * All three gestores share the single connection opened by AbrirBD. An exception leaves the
	 * later ones null and is only reported as a toast.
	 */
	private void CargaGestores(){
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the writable database used by the gestores, the email picker and Salida; returns false
	 * with a toast if opening throws.
	 */
	public boolean AbrirBD(){
		boolean lRes=false;
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			lRes = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lRes;
	}	

	/**
	 * Returns false both when reading throws and when no General record comes back, and onCreate
	 * then shows an error dialog.
	 */
	private boolean CargaGenerales(){
		try {
			oGeneral=gestorGEN.leeGeneral();		
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return (oGeneral != null);
	}	

	/**
	 * Reads the agent whose code is stored in oGeneral, so CargaGenerales must have succeeded
	 * first. A null result or an exception yields false, which skips loading parameters and data.
	 */
	private boolean CargaAgente(){
		try {
			oAgente=gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return (oAgente != null);
	}	
	
	/**
	 * Reads the "parametros" preferences: the sdBD flag (false by default) and the client email
	 * (empty by default).
	 */
	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);

		plSD = prefe.getBoolean("sdBD", false);
		pcEmail=prefe.getString("emailCliente","");
	}	


	/**
	 * Closes the connection, then the helper, then ends the activity; the Accept button of every
	 * AvisoSale dialog leads here.
	 */
	private void Salida() {
		if (db!=null) {db.close();};
		myBDAdapter.close();
		finish();
	}

	/**
	 * Shows a modal, non-cancelable dialog with a title and two message lines, revealing only the
	 * Accept row. Accept dismisses the dialog and calls Salida, so every AvisoSale ends the
	 * activity.
	 */
	public void AvisoSale(String cTitu,String cMensaje, String cMensaje2) {

		this.customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.customDialog.setCancelable(false);
		this.customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);


		LinearLayout lybtYN = (LinearLayout) this.customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);

		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				Salida();
			}
		});

		customDialog.show();
		// Looper.loop() runs a nested message loop on the calling thread, so this method does not
		// return while that loop runs. A RuntimeException that escapes the loop is caught, which
		// hands control back to the caller.
		try {
			Looper.loop();
		} catch (java.lang.RuntimeException e1) {
		}
	}


	/**
	 * Callable from any thread. Off the main thread it re-posts itself with runOnUiThread and
	 * returns, which lets CreandoPDF report errors from doInBackground. The alert's single Aceptar
	 * button only closes it.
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
	 * Today's date in dd/MM/yyyy, printed on the first line of the header.
	 */
	public static String getFechaActual() {
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
	    String cFecha = sdf.format(new Date());

	    return cFecha;
	}
		
	/**
	 * Writes the PDF off the UI thread while a progress dialog is shown from onPreExecute to
	 * onPostExecute. It opens its own database connection in doInBackground and closes it in
	 * onPostExecute, then opens the file or shows the email form according to plAbrirPDF.
	 */
	private class CreandoPDF extends AsyncTask<String,Integer,Integer>{
		private SQLiteDatabase dbb;
		private GestorBD myBBDAdapter;
		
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

			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();
			
			try {
				// setStyle(1) is Font.BOLD in iText, so every font here is bold. The *Rojo fonts
				// are set to gray and the *Blanco fonts to white.
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(1);
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(1);
				arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(1);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(1);

				arialBlanco = FontFactory.getFont("Arial", 8);
				arialBlanco.setColor(BaseColor.WHITE);
				arialBlanco.setStyle(1);
				arialSmallBlanco = FontFactory.getFont("Arial", 6);
				arialSmallBlanco.setColor(BaseColor.WHITE);
				arialSmallBlanco.setStyle(1);
				arial15Blanco = FontFactory.getFont("Arial", 15);
				arial15Blanco.setColor(BaseColor.WHITE);
				arial15Blanco.setStyle(1);
				arial20Blanco = FontFactory.getFont("Arial", 20);
				arial20Blanco.setColor(BaseColor.WHITE);
				arial20Blanco.setStyle(1);
				
				arialRojo = FontFactory.getFont("Arial", 8);
				arialRojo.setColor(BaseColor.GRAY);
				arialRojo.setStyle(1);
				arialSmallRojo = FontFactory.getFont("Arial", 6);
				arialSmallRojo.setColor(BaseColor.GRAY);
				arialSmallRojo.setStyle(1);
				arial15Rojo = FontFactory.getFont("Arial", 15);
				arial15Rojo.setColor(BaseColor.GRAY);
				arial15Rojo.setStyle(1);
				arial20Rojo = FontFactory.getFont("Arial", 20);
				arial20Rojo.setColor(BaseColor.GRAY);
				arial20Rojo.setStyle(1);
				
				// A Letter page is 612 points wide, so 36-point margins leave 540 points of width.
				// The logo below is scaled to exactly that width and to 75 points high.
				Document document = new Document(PageSize.LETTER);
				document.setMargins(36, 36, 36, 36);

				// FileOutputStream replaces any file already at pcNomFac.
				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
				PdfWriter.getInstance(document,ficheroPdf);

				document.open();
			    document.newPage();
			
			  //cargamos una imagen
				try{
					Image image1 = Image.getInstance(pcNomLogo);
					image1.scaleAbsolute(540f, 75f);
					document.add(image1);
				} catch (java.io.FileNotFoundException fnfe) {
				}
				
				// An empty paragraph adds a blank line between the logo and the header.
				document.add(new Paragraph("     "));

				// lVerGris shades alternate rows, and only rows that are actually printed change
				// it. Example: with División and Familia present, División is shaded and the flag
				// is set to false, so Familia is plain and the flag flips back to true.
				boolean lVerGris=true;
				
				Element CabeceraPDF=CABPDF(1);
				document.add(CabeceraPDF);

				if (plVerAsignaciones) {
					Element TituloLineaPDF=TituLin("Asignaciones");
					document.add(TituloLineaPDF);
					
					if (!pcDiv.trim().equals("")){
						Element LineaPDF=LINEAPDF(2,"División:",pcDiv,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=false;
					}
					if (!pcFam.trim().equals("")){
						Element LineaPDF=LINEAPDF(2,"Familia:",pcFam,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					if (!pcSubf.trim().equals("")){
						Element LineaPDF=LINEAPDF(2,"Subfamilia:",pcSubf,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					if (!pcGru.trim().equals("")){
						Element LineaPDF=LINEAPDF(2,"Grupo:",pcGru,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					if (!pcSecc.trim().equals("")){
						Element LineaPDF=LINEAPDF(2,"Sección:",pcSecc,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					if (!pcFab.trim().equals("")){
						Element LineaPDF=LINEAPDF(2,"Fabricante:",pcFab,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					if (!pcMar.trim().equals("")){
						Element LineaPDF=LINEAPDF(2,"Marca:",pcMar,"","",false, true, false, false, lVerGris);
						// Marca is the last row in this section and does not flip the flag, which
						// is reset to true before Agrupaciones in any case.
						document.add(LineaPDF);
					}
				}

				lVerGris=true;
				if (plVerAgrupaciones) {
					Element TituloLineaPDF=TituLin("Agrupaciones");
					document.add(TituloLineaPDF);
					
					// Each grouping row has three columns, with the middle value in gray.
					if (!pcAgruD1.trim().equals("XX")){
						Element LineaPDF=LINEAPDF(3,pcAgru1,pcAgruD1, pcAgru11,"",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					if (!pcAgruD2.trim().equals("XX")){
						Element LineaPDF=LINEAPDF(3,pcAgru2,pcAgruD2, pcAgru22,"",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					if (!pcAgruD3.trim().equals("XX")){
						Element LineaPDF=LINEAPDF(3,pcAgru3,pcAgruD3, pcAgru33,"",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;						
					}
					// The layers row uses four columns, with the second and fourth values in gray.
					if (plVerCapas){
						Element LineaPDF=LINEAPDF(4,pcAgru41,pcAgru42,pcAgru43, pcAgru44, false, true, false, true,lVerGris);
						document.add(LineaPDF);
					}
				}
				
				// The shading carries on from the last Agrupaciones row rather than restarting.
				if (plVerTarifas) {
					Element TituloLineaPDF=TituLin("Tarifas");
					document.add(TituloLineaPDF);
					
					if (plVerTar1){
						Element LineaPDF=LINEAPDF(2,"Tarifa 1:",pcTar1,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;
					}
					if (plVerTar2){
						Element LineaPDF=LINEAPDF(2,"Tarifa 2:",pcTar2,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;
					}
					if (plVerTar3){
						Element LineaPDF=LINEAPDF(2,"Tarifa 3:",pcTar3,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;
					}					
					if (plVerTar4){
						Element LineaPDF=LINEAPDF(2,"Tarifa 4:",pcTar4,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris;
					}
					if (plVerTar5){
						Element LineaPDF=LINEAPDF(2,"Tarifa 5:",pcTar5,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
						lVerGris=!lVerGris?true:false;
					}					
					if (plVerTar6){
						Element LineaPDF=LINEAPDF(2,"Tarifa 6:",pcTar6,"","",false, true, false, false, lVerGris);
						document.add(LineaPDF);
					}
				}
				
				// Each of the last three sections prints one shaded row under its title.
				if (plVerSituacion) {
					Element TituloLineaPDF=TituLin("Situación");
					document.add(TituloLineaPDF);
					Element LineaPDF=LINEAPDF(2,"Situación:",pcSituacion,"","",false, true, false, false, true);
					document.add(LineaPDF);
				}
				
				if (plVerIVA) {
					Element TituloLineaPDF=TituLin("Tipo IVA");
					document.add(TituloLineaPDF);
					Element LineaPDF=LINEAPDF(2,"Tipo IVA:",pcIva,"","",false, true, false, false, true);
					document.add(LineaPDF);
				}				

				if (plVerTipoArticulo) {
					Element TituloLineaPDF=TituLin("Tipo de artículo");
					document.add(TituloLineaPDF);
					Element LineaPDF=LINEAPDF(2,"Tipo de artículo:",pcTipoArt,"","",false, true, false, false, true);
					document.add(LineaPDF);
				}				
				
				// close() finishes the PDF and closes the output stream.
				document.close();
			} catch (FileNotFoundException e) {
				// Errors are reported through Aviso, which re-posts to the UI thread. The method
				// returns null in every case, and onPostExecute ignores the result.
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e) {
				Aviso(e.getMessage());
			} 
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer bytes) {
			progress.dismiss();
			// Closes the connection opened in doInBackground.
			dbb.close();
			
			if (plAbrirPDF){
				AbrirPDF();
			} else {
				EnviarEmail();
			}
		}
	}

	
}
