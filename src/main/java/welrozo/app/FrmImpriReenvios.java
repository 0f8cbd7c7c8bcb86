/*
 * Builds a PDF listing of the collection records in TmpReenvio and hands it to an email app as an
 * attachment. On creation the activity opens the database and loads the general settings and the
 * agent. It then writes header, body and footer rows into the TmpImp scratch table through
 * gestorIMP, and TestOcupa counts those rows by type. When the send button is pressed with a valid
 * address, CargaPath sets the output path and the CreandoPDF task reads back only the L and M rows
 * of TmpImp over its own connection, lays them out in pages of up to 40 lines, and then opens the
 * email chooser. The TestOcupa counters, the file paths and the fonts are shared through fields.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImp;
import welrozo.bbdd.GestorTmpReenvios;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmImpriReenvios extends Activity {
	
	/**
	 * Opened in AbrirBD and shared by every gestor helper and by the raw queries run on the UI
	 * thread; Salida closes it.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	
	/**
	 * Holds the dialog most recently built by AvisoSale, so that its accept button can dismiss it.
	 */
	private Dialog customDialog = null;
	
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorTmpImp gestorIMP;
    private GestorTmpReenvios gesTmpReenvio;

    private Agente oAgente;
	private General oGeneral;
    Context context;
    
	/**
	 * Licence string read from preferences; the value "CML" makes CargaCABE1 write two extra blank
	 * header rows.
	 */
	private String pcShLicencia;
	private boolean plSD;
	
	/**
	 * Running total of the collected amount (column 2 of TmpReenvio), summed by CargaCUERPO1.
	 */
	private float pdSuma;

	private String pcHora;
	private String pcFecha;

	/**
	 * Pieces cut from the Fecha and Hora extras in onCreate; they are only used to build pcTitulo.
	 */
	private String pcaño; 
	private String pcmes; 
	private String pcdia;
	private String pchora;
	private String pcminutos;
	
	/**
	 * Base file name; CargaPath appends the current date to it.
	 */
	private String pcNomFichero;
	private TextView tvNomfich;
	private TextView tvTitu;

	private String pcTitulo;
	private String pcWTITU = "";
	private final String[] pcWL = new String[50];
	
	/**
	 * Lines per page worked out by TestOcupa, with index 0 as the first page; it has room for 50
	 * pages.
	 */
	private final int[]    piLinporPag = new int[50];
	private final int[]    piWLIN = new int[50];
	/**
	 * piHuecoP is the number of lines left on a page after header, footer and cut; piHuecoG is the
	 * number left after header, cut and three reserved lines.
	 */
	private int      piHuecoP = 0;
	private int      piHuecoG = 0;
	
	private int      piAge;
	
	private int      piUSUCod;
	private int      piUSUDto;
	private int      piUSUPre;
	private int      piUSUTip;
	private int      piUSUDes;
	private int      piUSUCan;
	private int      piUSUImp;
	private int      piUSULot;
	private int      piUSUAgru;
	private int      piUSUTipAgru;
	
	private boolean  plUSUSepCod;
	private boolean  plUSUSepDto;
	private boolean  plUSUSepPre;
	private boolean  plUSUSepTip;
	private boolean  plUSUSepDes;
	private boolean  plUSUSepCan;
	private boolean  plUSUSepImp;
	private boolean  plUSUSepLog;
	private boolean  plUSUImpPress;
	private boolean  plUSUDto;
	/**
	 * These counters start at 0 and are incremented in TestOcupa, so they are correct only when it
	 * runs once per instance; piXXLin also decides how many PDF pages are written.
	 */
	private int piXXCab;
	private int piXXLin;
	private int piXXPie;
	private int piXXCorte;
	private int piXXPapel;
	private int piXXLibre;
	
	/**
	 * Next fiImpLin value the PDF loops will print; rows with lower numbers were printed on an
	 * earlier page and are skipped.
	 */
	private int piLinYaImp;
	
	/**
	 * Absolute paths set by CargaPath before the task starts; the logo is looked up in the same
	 * folder as the PDF.
	 */
	private String pcNomLogo;
	private String pcNomFac;
	
	FileOutputStream ficheroPdf;
	/**
	 * Created at the start of doInBackground; CABPDF, LINEAPDF and the TituLin builders read them,
	 * so they must exist before any table is built.
	 */
	private Font arial;
	private Font arialSmall;
	private Font arial20;
	private Font arial15;
    private EditText etMensaje;
    private EditText etAsunto;
    private ImageButton imgPDF;
    private Button btnEmail;
    private Button btnSalir;
	private EditText etReceptor;
	private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri_pendcobro);
        
        progress = new ProgressDialog(this);

		// Fecha must hold at least 8 characters and Hora at least 4, or the substring calls below
		// throw; Fecha splits as 4+2+2 characters and Hora as 2+2.
		pcHora = getIntent().getStringExtra("Hora");
		pcFecha = getIntent().getStringExtra("Fecha");

		pcaño = pcFecha.substring(0, 4);
		pcmes = pcFecha.substring(4, 6);
		pcdia = pcFecha.substring(6, 8);
		pchora = pcHora.substring(0, 2);
		pcminutos = pcHora.substring(2, 4);
		
        pcNomFichero = "Envios";

		pcTitulo = ("Envios  " + pcaño + "/" + pcmes + "/" + pcdia + " " + pchora + ":" + pcminutos);
		
		LinearLayout lytitulo = (LinearLayout) findViewById(R.id.lytitu);
		LinearLayout lytitu2 = (LinearLayout) findViewById(R.id.lytitu2);
		LinearLayout lytitu3 = (LinearLayout) findViewById(R.id.lytitu3);
		LinearLayout lytitu4 = (LinearLayout) findViewById(R.id.lytitu4);
		LinearLayout lyemail = (LinearLayout) findViewById(R.id.lyEmail);
		Button btAceptar = ( Button ) findViewById( R.id.btAceptar );
		
		lytitulo.setBackground(getResources().getDrawable(R.drawable.degradado_azul));
		lytitu2.setBackground(getResources().getDrawable(R.drawable.degradado_azulclaro));
		lytitu3.setBackground(getResources().getDrawable(R.drawable.degradado_azulclaro));
		// The third title strip is hidden on this screen.
		lytitu3.setVisibility(View.GONE);
		lyemail.setBackground(getResources().getDrawable(R.drawable.degradado_azulclaro));
		lytitu4.setBackground(getResources().getDrawable(R.drawable.degradado_azul));
		btAceptar.setBackground(getResources().getDrawable(R.drawable.degradado_azul));
		
	    tvNomfich =(TextView) findViewById(R.id.tvpedido);
	    tvNomfich.setText(pcTitulo);
		
	    tvTitu =(TextView) findViewById(R.id.tvTitu);
	    tvTitu.setText("Envios");

        etReceptor = (EditText) findViewById(R.id.etreceptor);
        etAsunto   = (EditText) findViewById(R.id.etasunto);
        etMensaje  = (EditText) findViewById(R.id.etMensaje);
        // btnEmail is looked up by the same id as btAceptar above, so the handler goes on the
        // button styled there.
        btnEmail   = (Button) findViewById(R.id.btAceptar);

        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The task starts only with a valid address and a built path; disabling the button
                // stops a second tap from starting another task on the same file.
                if (isEmailValid(etReceptor.getText().toString())) {
                	if (CargaPath()){
                    	btnEmail.setEnabled(false);
                        new CreandoPDF().execute();
                	}else{
                		AvisoSale("Creacion PDF","ERROR: No puedo crear fichero.","");
                	}
                }else{
                	Aviso("Email incorrecto");
                }
            }
        });	
        
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
         public void onClick(View arg0){
        	finish();
         }
        });	            
        
        // Each startup step runs only if the previous one succeeded; a piAge of 0 or a missing
        // agent stops silently, TmpImp is then not refilled and the counters stay at 0.
        leeParametros();
		if (AbrirBD()){
			CargaGestores();
			if (CargaGenerales()){
			  piAge = oGeneral.getAge();
			  if (piAge!=0){
				if (CargaAgente()){
					CargaParametros();
				    CargaDatos();
				}
			  }	
			}else{
				AvisoSale("Inicio ReciboCobro","Error generales","");	
			}
		}else{
			// AvisoSale runs a nested Looper.loop, so finish below is reached only once that loop
			// ends.
			AvisoSale("Inicio ReciboCobro","No existe Base de Datos","");	
			finish();
		}
    }
    
    /**
     * Two-column table whose single cell spans both columns and holds the agent line from Agente;
     * the 0.5 default border applies to default cells, and the added cell keeps createCell's 0.3
     * border.
     */
    private Element CABPDF(int iPag) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        table.getDefaultCell().setBorderWidth(0.5f);

        Element e = Agente(iPag);
        PdfPCell cell = createCell(2, 1);
        cell.addElement(e);
        table.addCell(cell);
        
        return table;
    }
    
    /**
     * One borderless row of five cells with relative widths 35:12:12:12:12, so the text column
     * takes 35/83 (about 42%) of the width; text is left-aligned and amounts right-aligned.
     * Callers pass (c1,c2,c3,c5,c4), which puts cash fourth and pending fifth to match the TituLin
     * headings.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5) {
        PdfPTable table = new PdfPTable(new float[] {35, 12, 12, 12,12 });
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setBorderWidth(0.0f);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph(c5, arial));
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
     * One-cell table of fixed height 16: the agent code right-aligned in 3 places, " - ", the
     * name, all passed through MdShared.RPAD to 193, then the page number in 3 places; code 7 on
     * page 2 gives "  7 - " plus name, then "Página:   2".
     */
    private Element Agente(int iPag) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setPadding(2);
        cell.setBorderWidth(0);
        cell.setFixedHeight(16);
        float SEPARADOR = 9.0f;
        String cTitu = String.format(Locale.getDefault(),"%3d",oAgente.getCodigo())+" - "+oAgente.getNom();
        cTitu = MdShared.RPAD(cTitu,193);
        String cNumPag="Página: "+String.format(Locale.getDefault(),"%3d",iPag);
        Paragraph p = new Paragraph(cTitu+cNumPag , arial);
        p.setLeading(SEPARADOR);
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }

    /**
     * Header row for the section of "D" rows; it uses the same five widths as LINEAPDF so headings
     * line up with the amounts, on a 0.85 gray fill.
     */
    private Element TituLin() {
        PdfPTable table = new PdfPTable(new float[] {35, 12, 12, 12,12 });
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell( new Paragraph( " Documento", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Importe", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Cobrado", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Efectivo", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Pendiente", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        return table;
    }    
    
    /**
     * Header row for the section of "C" rows; the layout matches TituLin and only the first
     * heading differs.
     */
    private Element TituLin2() {
        PdfPTable table = new PdfPTable(new float[] {35, 12, 12, 12,12 });
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell( new Paragraph( " Cobros", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Importe", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Cobrado", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Efectivo", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        cell = new PdfPCell( new Paragraph( " Pendiente", arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        return table;
    }        
    
    /**
     * Empty cell with no padding and a 0.3 border spanning the given columns and rows; CABPDF uses
     * it with a span of 2 by 1.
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
     * Builds "<app files dir>/MiBaseDeDatos/Envios-yyyy_MM_dd.pdf" from today's date, dropping the
     * date suffix if formatting throws, and creates the folder when it is absent; returns false
     * only if building the paths throws.
     */
    private boolean CargaPath(){
         String pcNomFiche;
         boolean lRes=false;
         try {
         	  SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
         	  Date now = new Date(); 	    
         	  pcNomFiche = pcNomFichero.trim()+"-"+formatter.format(now);
        } catch (Exception e) {
        	pcNomFiche = pcNomFichero.trim();
        }
		try {
			  File file = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
			  if (!file.exists()){
				 System.out.println("creando directorio: MiBaseDeDatos");  
				 file.mkdirs();
			  }
			  pcNomFac = file.getAbsolutePath()+"/"+pcNomFiche+".pdf";
			  pcNomLogo = file.getAbsolutePath()+"/logo.jpg";
			  lRes=true;
		} catch (Exception e) {
		  lRes=false;	
		}
		return lRes;
	}  
    
    /**
     * Writes the header rows: optional blank C rows 1 and 2, the date line as C 6, the title as C
     * 7 and the column headings as F 7. TestOcupa counts them as header lines, but the PDF query
     * never reads C or F rows.
     */
    private boolean CargaCABE1(){
		boolean lRes;

		String cDato;
		String cDato1;
		String cDato2;
		String cDato3;
	    try {
		  lRes=true;	
 
		  if (pcShLicencia.trim().equals("CML")){
			  gestorIMP.GrabaTmp("C", 1, "", MdShared.Repite(" ",60), "", "", "", "", "", "", "", "", "", 0);  
			  gestorIMP.GrabaTmp("C", 2, "", MdShared.Repite(" ",60), "", "", "", "", "", "", "", "", "", 0);  
		  }
		
		  cDato="Fecha :"+getFechaActual()+" "+getHoraActual(); 
		  // The "Fecha :" line plus current date and time goes through MdShared.LPAD with width
		  // 60, the same width as the blank rows.
		  cDato1=MdShared.LPAD(cDato,60);
          gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
		  
		  // The title sits between 22 and 23 spaces, 65 characters in all.
		  cDato2 = MdShared.Repite(" ",22)+"Documentos Recogidos"+MdShared.Repite(" ",23);
          gestorIMP.GrabaTmp("C", 7, "s", cDato2, "", "", "", "", "", "", "", "", "", 0);		
		 
		  cDato3="        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ";
		  gestorIMP.GrabaTmp("F", 7, "s", cDato3, "", "", "", "", "", "", "", "", "", 0);
		   
		}catch (Exception e){
			lRes=false;
		}
		
		return lRes;
	}
	

	/**
	 * Writes one L row per TmpReenvio record, numbered 1, 2, 3 in cursor order. It reads column 0
	 * as the document text, 1 as total, 2 as collected, 3 as cash and 4 as the type, and stores
	 * the type as the condition that the PDF later compares against "D" and "C".
	 */
	private boolean CargaCUERPO1(){
		boolean lRes;
		
        float dTot;
        float dEfe;
        float dCob;
		float dPen;
		int iInd;
        
        String cTipo;
		String cDato;
        String cChar01;
        String cChar02;
        String cChar03;
        String cChar04;
        String cChar05;
        String cQuery;

        try {
		   lRes=true;
		   iInd=0; 
		   cQuery = "SELECT * FROM TmpReenvio";
		   Cursor rdr = db.rawQuery(cQuery, null);

           pdSuma = 0;
		   if(rdr.moveToFirst()){
		     do {
			   dCob = rdr.getFloat(2);
			   dEfe = rdr.getFloat(3);
			   cTipo = rdr.getString(4);
		       cDato = rdr.getString(0);
		       // Padding to 40 and then cutting 27 characters gives a fixed-width text column
		       // whatever the source length.
		       cDato = MdShared.RPAD(cDato, 40);
		       cChar01 = cDato.substring(0, 27);
		       
		       dTot = rdr.getFloat(1);
		       // Pending is total minus collected: a total of 150.5 with 100 collected gives 50.5.
		       // %10.2f uses the default locale, so a comma-decimal locale prints "     50,50".
		       dPen = dTot - dCob;

				cChar02 = String.format(Locale.getDefault(),"%10.2f",dTot);
				cChar03 = String.format(Locale.getDefault(),"%10.2f",dCob);
				cChar04 = String.format(Locale.getDefault(),"%10.2f",dPen);
				cChar05 = String.format(Locale.getDefault(),"%10.2f",dEfe);


		       pdSuma=pdSuma+dCob;
		       iInd=iInd+1;
		       // The plain-text line is 27+10+10+10 = 57 characters and leaves out cash, which is
		       // kept only in the fifth field.
		       cDato = cChar01+cChar02+cChar03+cChar04;
		       gestorIMP.GrabaTmp("L", iInd, cTipo, cDato, cChar01, cChar02, cChar03, cChar04,cChar05, "", "", "", "", dCob);
			 } while(rdr.moveToNext());
		   }
		   rdr.close();
		   
		   // Three blank L rows follow the body; piXXLin counts them, but their empty condition
		   // matches neither "D" nor "C", so the PDF never prints them.
		   iInd=iInd+1;
		   cDato = "";
		   gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
		   iInd=iInd+1;
		   cDato = "";
		   gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);		
		   iInd=iInd+1;
		   cDato = "";
		   gestorIMP.GrabaTmp("L", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);				
		  		   
		}catch (Exception e){
			// Any failure, such as a null column or a cursor error, returns false and CargaDatos
			// then shows "Error cargando Cuerpo".
			lRes=false;
		}
        
	   return lRes;
	}
	
	/**
	 * Writes the footer: a signature line as U 1 and three blank V rows numbered 2 to 4, all
	 * counted as footer lines by TestOcupa; it always returns true.
	 */
	private boolean CargaPIE1(){
	   boolean lRes=true;
	   int iInd=0;	
	   
	   String cDato;

	   cDato = MdShared.Repite(" ",9)+"Conforme Cliente"+MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
	   iInd=iInd+1;
	   gestorIMP.GrabaTmp("U", iInd, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

	   iInd=iInd+1;
	   cDato = "";
	   gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
	   iInd=iInd+1;
	   cDato = "";
	   gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
	   iInd=iInd+1;
	   cDato = "";
	   gestorIMP.GrabaTmp("V", iInd, "", cDato, "", "", "", "", "", "", "", "", "", 0);
	   
	   return lRes;
	}  
    
    protected void SendEmail() {
        String[] recipients = {etReceptor.getText().toString()};
		// The PDF is attached through a FileProvider content URI whose authority
		// "welrozo.app.provider" must match the provider declared for the app; the read-permission
		// flag lets the chosen mail app open it.
		Intent email= new Intent(Intent.ACTION_SEND,Uri.parse("mailto:"));
		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		email.setType("message/rfc822");	
		email.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
		email.putExtra(android.content.Intent.EXTRA_TEXT, etMensaje.getText().toString());
        File f = new File(pcNomFac);
  		Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
		email.putExtra(Intent.EXTRA_STREAM, contentUri);
		try {
		    startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "No hay ningun gestor email instalado.",Toast.LENGTH_LONG).show();
		}
		
		// The activity finishes whether or not a mail app was found.
		finish();
	}

    /**
     * Deletes the PDF at pcNomFac and only prints the outcome to standard output.
     */
    private void borrar(){
    	File fichero = new File (pcNomFac); 
    	if (fichero.delete())
    	  System.out.println("El fichero ha sido borrado satisfactoriamente");
    	else
    		  System.out.println("El fichero no puede ser borrado");
    }
	
	public static boolean isEmailValid(String email) {
	      boolean isValid = false;

	      String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	      CharSequence inputStr = email;

	      Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	      Matcher matcher = pattern.matcher(inputStr);
	      if (matcher.matches()) {
	         isValid = true;
	      }

	      return isValid;
	}	
	

	/**
	 * Counts TmpImp rows by type (C, D and F as header, L as lines, N, P, U and V as footer) and,
	 * from the agent's paper length, fills piLinporPag with the lines for each page.
	 */
	private void TestOcupa(){
		String cQuery;
        String cTip;

		try{
		    piXXPapel = oAgente.getLinImp();
	        cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
	        Cursor rdr1=db.rawQuery(cQuery,null);
	        if(rdr1.moveToFirst()){
	          do {
	        	 cTip=rdr1.getString(0);
	        	 if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F")) piXXCab=piXXCab+1;
	        	 if (cTip.trim().equals("L")) piXXLin=piXXLin+1;
	        	 if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("U") || cTip.trim().equals("V")) piXXPie=piXXPie+1;
	        	  
	          } while(rdr1.moveToNext());
	        }
	        rdr1.close();
	        
	        // Six lines are kept for the paper cut and one free line is added to the body.
	        piXXCorte=6;
	        piXXLibre=1;
	        piHuecoP = piXXPapel-piXXCab-piXXPie-piXXCorte;
	        // Example: paper 60, header 3 and footer 4 give piHuecoP 60-3-4-6 = 47; with 13 lines,
	        // 47 > 14, so one page of 14 lines.
	        if (((piXXPapel-piXXCab-piXXPie-piXXCorte)>(piXXLin+piXXLibre))){
	        	piLinporPag[0]=piXXLin+piXXLibre;
	        }else {
	        	// Example with 103 lines: piHuecoG = 60-3-6-3 = 48 and 104/48 = 2 full pages of
	        	// 48; the remainder 8 is not above 47, so page three gets 8.
	        	piHuecoG = piXXPapel-piXXCab-piXXCorte-3;
	        	int iPagG = (piXXLin+piXXLibre)/piHuecoG;
	        	// When the lines exceed piHuecoP but fill less than one piHuecoG page, they are
	        	// split into piHuecoP on the first page and the rest on the second.
	        	if (iPagG<1){
	        		piLinporPag[0]=piHuecoP;
	        		piLinporPag[1]=(piXXLin+piXXLibre)-piHuecoP ;
	        	}else{
	           	  int x = 0;
	        	  int iPagLlenas = 0;
	        	  for (x=0; x<iPagG; x++){
	        		 piLinporPag[x]=piHuecoG; 
	        		 iPagLlenas=iPagLlenas+1;
	        	  }		        		
	              int iUltimaPag = (piXXLin+piXXLibre) % piHuecoG;
	              // A remainder too long to share a page with the footer is split into piHuecoP
	              // lines and the overflow on one more page.
	              if (iUltimaPag>piHuecoP)	{
	            	 piLinporPag[iPagLlenas]=piHuecoP;
	            	 piLinporPag[iPagLlenas+1]=iUltimaPag-piHuecoP;
	              }else {
	            	 piLinporPag[iPagLlenas]=iUltimaPag; 
	              }
	         	  
	        	}   
               
	        }
	 
		}catch (Exception e) {}
	}
	
	
	/**
	 * Closes the shared connection and its helper when one was opened, then ends the activity.
	 */
	private void Salida(){
		if (db!=null) {db.close();myBDAdapter.close();}
		finish();
	}	

	/**
	 * When called off the main thread, as from doInBackground, it reposts itself with
	 * runOnUiThread, since the dialog must be built on the UI thread.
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
		builder.setTitle("Teradroid (Ejemplo-)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		         	Bundle mDatos;
		    	    mDatos = new Bundle();                    
		    	    dialog.cancel();
		    	    dialog.dismiss();
		    }});
		AlertDialog dialog = builder.create();
		dialog.show();		
	}
	
	/**
	 * Formats the current time in the default locale; CargaCABE1 puts it in the date header line.
	 */
	public static String getHoraActual(){
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(ahora);
    }	
	
	public static String getFechaActual(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());        
        return cFecha;
	}
	
	/**
	 * Creates the database helper and a writable connection; a failure shows a notice and returns
	 * false, which stops onCreate.
	 */
	public boolean AbrirBD(){
		try{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
		}catch (Exception e){
			Aviso("Error apertura. No existe BD");
			return false;
		}
		return true;
	}
	
	/**
	 * All four helpers wrap the same db, so rows written by one are seen by queries made through
	 * the others.
	 */
	private boolean CargaGestores(){
		  try	{
			  gestorIMP = new GestorTmpImp(db);
			  gestorGEN = new GestorGeneral(db);
			  gestorAGE = new GestorAgente(db);
			  gesTmpReenvio = new GestorTmpReenvios(db);

		  }catch (Exception e){
			return false;
		   }
		  return true;
	}
	
	/**
	 * Loads the agent whose code is stored in the general settings; null or an exception counts as
	 * failure.
	 */
	private boolean CargaAgente(){
		  try	{
			    oAgente = gestorAGE.leeAgente(oGeneral.getAge());
				if (oAgente==null) return false;
		   }catch (Exception e){
			    return false;
		   }
		   return true;
	}
	
	/**
	 * Loads the general settings row; a null result is treated as failure.
	 */
	private boolean CargaGenerales(){
		  try	{
			    oGeneral = gestorGEN.leeGeneral();
				if (oGeneral==null) return false;
		   }catch (Exception e){
			    return false;
		   }
		  return true;
	}
	
	/**
	 * Missing preference keys fall back to an empty licence and false.
	 */
	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		plSD = prefe.getBoolean("sdBD",false);
    }	
	
	/**
	 * Runs gestorIMP.Acera before CargaDatos writes rows through the same helper; a failure opens
	 * the exit dialog with the exception message.
	 */
	private void CargaParametros(){
		try {
		  gestorIMP.Acera();
		}catch (Exception e){
           AvisoSale("Error en CargaParametros",e.getMessage(),"");
		}
	}
	
	/**
	 * Shows a non-cancelable dialog with only the accept button; pressing it dismisses the dialog
	 * and calls Salida, which closes the database and finishes.
	 */
	public void AvisoSale(String cTitu,String cMensaje,String cMensaje2){
		 customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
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
	
		 Button AcepButton = (Button) customDialog.findViewById(R.id.btAceptar);
	     AcepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View view) {
				 customDialog.dismiss();
				 Salida();
			}
	    });
	    customDialog.show();   
	    // Looper.loop dispatches messages from inside this call, so the caller resumes only when
	    // the loop ends; a RuntimeException escaping it is swallowed.
	    try {
		   Looper.loop(); //loop il messagequeue!
	    }catch (RuntimeException e2) {;}   
	}
	
	/**
	 * Fills TmpImp only when the agent's printer type is 1, in the order header, body, footer,
	 * then counting. With any other type piXXLin stays 0, so the PDF holds only the logo and a
	 * blank line.
	 */
	private void CargaDatos(){
	  try {
		  if (oAgente.getImpresora()==1){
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
	  }catch (Exception e){
		  AvisoSale("Error cargando Datos","","");
	  }
	}
	
    /**
     * Background task that writes the PDF from TmpImp and then starts the email step on the UI
     * thread.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBDAdapter;
        private SQLiteDatabase dbb;

        @Override
        // can use UI thread here
        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(final String... args) {
            // Uses its own connection opened with the application context, which onPostExecute
            // closes after the task ends.
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            int iMaxLin=40;
            Cursor rdr1;
          	Paragraph p;
            String cTipo;
            int iLin;
            int iPag=0;
            int iNumPag;
            int iSeccion=1;

            try {
				arial = FontFactory.getFont("Arial",8);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial",6);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial",15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial",20);
				arial20.setStyle(Font.BOLD);

				// Letter-size page with 36-point margins on every side.
				Document document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);
				ficheroPdf = new FileOutputStream(pcNomFac);

				PdfWriter.getInstance(document, ficheroPdf);
				document.open();
				document.newPage();
				
				// A missing logo file is skipped silently; any other image error jumps to the
				// outer catch and ends the PDF early.
				try{
				  Image image1=Image.getInstance(pcNomLogo);
				  image1.scaleAbsolute(540f,75f);
				  document.add(image1);
				}catch(FileNotFoundException e){
					;
				}
				
				document.add(new Paragraph("     "));
				
				// Example: piXXLin 13 gives iNumPag 1 and iResto 13, so only the last-page block
				// runs; 80 gives 3 and 0, so two full pages and no last page; 93 gives two full
				// pages plus a last page of 13.
				iNumPag = (piXXLin / iMaxLin) + 1;
				int iResto = piXXLin % iMaxLin;

				piLinYaImp = 1; // numero de linea a empezar a imprimir.
				
				if (iNumPag <= 1) {
				}else{
					// Writes iNumPag-1 full pages, each with the title, the agent header and its
					// page number.
					for (int iPagBucle = 0; iPagBucle < iNumPag-1; iPagBucle++) {
					    iPag=iPag+1;
						p = new Paragraph();
						p.add(new Phrase(pcTitulo + "\n", arial20));
						document.add(p);
						document.add(new Paragraph("     "));
						Element CabeceraPDF = CABPDF(iPag);
						document.add(CabeceraPDF);
						// Only L and M rows are read, ordered by type and then line number.
						String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
						iLin =0;
						int iDocufin;
						String c1;
						String c2;
						String c3;
						String c4;
						String c5;
						String c6;
						Element CabeceraPDFdocu;
						Element CabeceraPDF2;
						Element LineaPDF;
						rdr1 = dbb.rawQuery(cQuery, null);
						// Section 1 prints "D" rows under TituLin; any other condition sets
						// iSeccion to 0, and a later "D" row sets it back to 1, so the last row
						// examined decides which section the next page starts in.
						if (iSeccion==1){
							
							CabeceraPDFdocu = TituLin();
							document.add(CabeceraPDFdocu);

							if (rdr1.moveToFirst()) {
								do {
									iDocufin = iSeccion;
									// Rows below piLinYaImp were printed earlier; piLinYaImp rises
									// by one per printed row, so it stays in step with fiImpLin
									// only while printed rows run consecutively from 1.
									if (rdr1.getInt(1) >= piLinYaImp) {
										c1 = rdr1.getString(4).trim();
										c2 = rdr1.getString(5).trim();
										c3 = rdr1.getString(6).trim();
										c4 = rdr1.getString(7).trim();
										c5 = rdr1.getString(8).trim();
										c6 = rdr1.getString(3).trim();
										cTipo = rdr1.getString(2).trim();
										if (cTipo.equals("D")) {
											LineaPDF = LINEAPDF(c1, c2, c3, c5,c4);
											document.add(LineaPDF);
											piLinYaImp = piLinYaImp + 1;
											iLin++;
											iDocufin = 1;
											iSeccion = iDocufin;
										}else{
											iDocufin = 0;
											iSeccion=iDocufin;
										}
									}
								} while (rdr1.moveToNext() && iLin < iMaxLin + 1);
							}
						}
						
						// Section 0 rescans from the first row and prints "C" rows under TituLin2,
						// stopping once iLin reaches iMaxLin + 1.
						if (iSeccion==0){
							CabeceraPDF2 = TituLin2();
							document.add(CabeceraPDF2);
							if (rdr1.moveToFirst()) {
							  do{
								iDocufin = iSeccion;
								if (rdr1.getInt(1)>=piLinYaImp){
		
				      		       c1 = rdr1.getString(4).trim();
				      		       c2 = rdr1.getString(5).trim();
				      		       c3 = rdr1.getString(6).trim();
				      		       c4 = rdr1.getString(7).trim();
				      		       c5 = rdr1.getString(8).trim();
				      		       c6 = rdr1.getString(3).trim();
				      		       cTipo = rdr1.getString(2).trim();
				      		       
				      		       if (cTipo.equals("C")){
			               	             LineaPDF = LINEAPDF(c1,c2,c3,c5,c4);
				                         document.add(LineaPDF);
				          				 piLinYaImp = piLinYaImp + 1;
					                     iLin=iLin+1;	

						             }
						             
								}
							  } while(rdr1.moveToNext() && iLin<iMaxLin+1);
					        }
						}
						rdr1.close();
						// No page break follows the last full page when there is no remainder,
						// which avoids an empty trailing page.
						if ((iResto == 0) && (iPag==iNumPag-1)) {
						} else {
							document.newPage();
						}
					}
				}
                // Writes the final page of iResto lines with the same title and agent header.
                if (iResto!=0){ //algo en la última página
                	iPag=iPag+1;
					p = new Paragraph();
					p.add(new Phrase(pcTitulo + "\n", arial20));
					document.add(p);
					document.add(new Paragraph("     "));
					
					Element CabeceraPDF = CABPDF(iPag);
					document.add(CabeceraPDF);
					
					String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";

					iLin =0;
					int iDocufin;
					String c1;
					String c2; 
					String c3;  
					String c4;
					String c5;
					String c6;
					Element CabeceraPDFdocu;
					Element LineaPDF;
					Element CabeceraPDF2;
					rdr1 = dbb.rawQuery(cQuery, null);
					// Unlike the full-page loop, only a "C" row switches to section 0 here; other
					// conditions leave iSeccion unchanged.
					if (iSeccion==1){
						CabeceraPDFdocu = TituLin();
						document.add(CabeceraPDFdocu);
						
						if (rdr1.moveToFirst()) {
			              do{
			            	if (rdr1.getInt(1)>=piLinYaImp){
	    		  				c1 = rdr1.getString(4).trim();
	    		  				c2 = rdr1.getString(5).trim();
	    		  				c3 = rdr1.getString(6).trim();
	    		  				c4 = rdr1.getString(7).trim();
	    		  				c5 = rdr1.getString(8).trim();
	    		  				c6 = rdr1.getString(3).trim();
	    		  				cTipo = rdr1.getString(2).trim();
	                        
	    		  				if (cTipo.equals("D")){
	    		  					LineaPDF = LINEAPDF(c1,c2,c3,c5,c4);
			  	                    document.add(LineaPDF);
		    		  				piLinYaImp = piLinYaImp + 1;
			  		                iLin=iLin+1;
			  		                iDocufin = 1;
			  		                iSeccion=iDocufin;
			  		  		 		                		
				    		  	}else if (cTipo.equals("C")){
				    		  	   iDocufin = 0;
				    		  	   iSeccion=iDocufin;
				    		    }    		  	
    		  		       }
			  		      } while(rdr1.moveToNext() && iLin<iResto+1);
					    }
						rdr1.close();
					}
					
					// The cursor was closed in section 1, so section 0 runs the query again before
					// printing "C" rows.
					if (iSeccion==0){
						CabeceraPDF2 = TituLin2();
					    document.add(CabeceraPDF2);
					    rdr1 = dbb.rawQuery(cQuery, null);
			        	if (rdr1.moveToFirst()) {
			              do{
			        	    if (rdr1.getInt(1)>=piLinYaImp){
				      		  c1 = rdr1.getString(4).trim();
				      		  c2 = rdr1.getString(5).trim();
				      		  c3 = rdr1.getString(6).trim();
				      		  c4 = rdr1.getString(7).trim();
				      		  c5 = rdr1.getString(8).trim();
				      		  c6 = rdr1.getString(3).trim();
				      		  cTipo = rdr1.getString(2).trim();
				      		       
				      		  if (cTipo.equals("C")){
			                  	     LineaPDF = LINEAPDF(c1,c2,c3,c5,c4);
				                     document.add(LineaPDF);
				          			 piLinYaImp = piLinYaImp + 1;
					                 iLin=iLin+1;	
				                  }
					         }
			               }while(rdr1.moveToNext() && iLin<iResto+1);
			        	}
					    rdr1.close();
					}
                    // Pads the last page with iMaxLin - iResto blank paragraphs: an iResto of 13
                    // adds 27.
                    int i=0;
                    for (i=0;i<iMaxLin-iResto;i++){
                          document.add( new Paragraph( " "));
                    }
                }
				document.close();
			} catch (FileNotFoundException e) {
                Aviso(e.getMessage());
			} catch (DocumentException e) {
                Aviso(e.getMessage());
			} catch (Exception e) {
                Aviso(e.getMessage());
            }
            // The result is not read by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute( final Integer result ) {
            progress.dismiss();
            dbb.close();
            SendEmail();
        }
    }

}
