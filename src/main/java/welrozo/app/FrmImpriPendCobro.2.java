package welrozo.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.MdShared;

public class FrmImpriPendCobro extends Activity implements ReceiveListener {

    private static String pcNomFichero;
    private String pcNomFac;
    private String pcNomLogo;


	private String pcShLicencia;
	private String pcCodCli;
	private int    piDE=0;
	
	
	private String pcTXTCAB1="";
	private String pcTXTCAB2="";
	private String pcTXTCAB3="";
	private String pcTXTCAB4="";
	private String pcTXTCAB5="";
	
	private Cliente      oCliente=null;
	private Agente		 oAgente=null;
	private GestorTmpImp gestorIMP;
	private SQLiteDatabase db;
	
	/**
	 * True only for codes 32 to 126, the printable range of 7-bit ASCII.
	 */
	public static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }

    private LinearLayout lyEmail;
    private EditText     etReceptor;
    private EditText     etMensaje;
    private EditText     etAsunto;
    private void EnviarEmail(){
        String cQuery;
        String cEmail="";
        String cEmpresa="";

        lyEmail.setVisibility(View.VISIBLE);
        // pcCodCli is bound as a parameter, while piDE is concatenated into the SQL text. A null
        // pcCodCli is bound as the text "null".
        cQuery  = "SELECT * From CLIMAIL where fcEMCod = ? AND fiEMDE = " + piDE;
        final Cursor rdr1 = db.rawQuery(cQuery,new String[]{String.valueOf(pcCodCli)});
        // With several mail rows for the client, the last row's column 3 wins. With none, the
        // recipient field stays empty.
        if (rdr1.moveToFirst()){
            do	{
                cEmail=rdr1.getString(3);
            } while(rdr1.moveToNext());
        }
        rdr1.close();
        // Recuperamos Nombre Fiscal de la empresa
        cQuery  = "SELECT fcGenNomFiscal From GENERAL WHERE fiGenCod = 1";
        final Cursor rdr = db.rawQuery(cQuery,null);
        // Only the company with fiGenCod = 1 is read. If it is missing, the subject ends in
        // "Recibo de Cobro " with nothing after it.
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
    protected void SendEmail() {
        String[] recipients={etReceptor.getText().toString()};
        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        // Lets the chosen mail app read the content Uri of the attached PDF.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL  , recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT   , etMensaje.getText().toString());
        // pcNomFac is set only by CargaPath, which must have run before this.
        File  pdf = new File(pcNomFac);
        // The authority must match the FileProvider declared for the app, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", pdf);
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try{
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex){
            Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }

    //region Funciones para generar el fichero PDF
    private Font arial,arial20,arialSmall;
    /**
     * Two-column page header: document type and client data side by side, then the agent line and
     * the column titles, each spanning both columns.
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
    private Element LINEAPDF(String c1,String c2,String c3,String c4,String c5){

        // These relative widths must match the ones in TituLin so each value sits under its title.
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
    private Element TipoDocu(){
        String c1,c2,c3,c4;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell=new PdfPCell(new Paragraph("Tipo documento",arialSmall));
        cell.setPadding(2); cell.setGrayFill(.85f); cell.setBorderWidth(.3f);
        table.addCell(cell);
        // The fixed height keeps this box level with the client box; the empty c2 and c3 lines
        // only hold vertical space.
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
    private Element DatosCli(){
        String c1,c2,c3,c4,c5,c6;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell=new PdfPCell(new Paragraph("Datos cliente",arialSmall));
        cell.setPadding(2);cell.setGrayFill(.85f); cell.setBorderWidth(.3f);
        table.addCell(cell);
        // The fixed height of 137 holds all six client lines; longer text is clipped rather than
        // growing the cell.
        cell = new PdfPCell();cell.setBorderWidth(.3f); cell.setFixedHeight(137);
        c1=oCliente.getNomFis();
        c2=oCliente.getNomCom();
        c3= oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
        c4= oCliente.getCodPos()+ " " + oCliente.getPoblacion() + "   " + "Tlf:"+oCliente.getTelefono1();
        c5= oCliente.getProvincia();
        // Here the branch number is space-padded with %3d and always shown, unlike the
        // zero-padded, optional suffix on the printed ticket.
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
    private Element Agente(int iPag){
        String c1,c2;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();cell.setPadding(2);cell.setBorderWidth(0);cell.setFixedHeight(16);
        c1=String.format(Locale.getDefault(),"%3d",oAgente.getCodigo()) +  " - " + oAgente.getNom();
        // Padding the agent text to 193 characters pushes the page number towards the right edge
        // of the same line.
        c1=MdShared.RPAD(c1,193);
        c2="Página: " + String.format(Locale.getDefault(),"%3d",iPag);
        Paragraph info=new Paragraph(c1 + c2,arial);
        info.setLeading(9);
        cell.addElement(info);
        table.addCell(cell);
        return table;
    }
    /**
     * Five column titles, including Efectivo, while the printer header lines carry four.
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
     * Zero padding so nested tables fill the cell up to its 0.3 border.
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
        String pcNomFich="";

        boolean lRes = false;

        // pcNomFichero must already be non-null; a null here throws before either try block.
        pcNomFichero.trim();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
            Date fechaDate = new Date();
            // Builds the file name as base name, a dash, then the current date in yyyy_MM_dd form.
            pcNomFich= pcNomFichero.trim() + "-" + formatter.format(fechaDate);
        } catch (Exception e) {pcNomFich=pcNomFichero.trim();}

        try {
            String path = getExternalFilesDir(null) + "/MiBaseDeDatos/";
            File dir = new File(path);
            if (!dir.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                dir.mkdirs();
            }
            // The PDF and logo.jpg both live in MiBaseDeDatos under the app's external files
            // directory.
            pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
            pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
            lRes=true;
        } catch (Exception e) {lRes=false;}


        return lRes;
    }
    /**
     * Writes the header ("C"), client ("D") and column-title ("F") lines for the 60-column layout.
     * Any exception returns false, but lines already written stay in the temporary table.
     */
    private boolean CargaCABE1() {
        String cDato, cDato1,cNomComImp;

        boolean lRes = true;
        try {
            // Company header lines are written only when not blank, so missing lines leave gaps in
            // numbering 1 to 5 instead of empty rows.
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
            // These licence codes get two extra blank 60-space header lines, and both are written
            // with line number 5, the same number used for pcTXTCAB5.
            if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
            {
                // dos lineas en blanco adicionales en la cabecera
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
                gestorIMP.GrabaTmp("C", 5, "", MdShared.Repite(" ", 60), "", "", "", "", "", "", "", "", "", 0);
            }

            cDato = "Fecha :" +  getFechaActual() + " " +  getHoraActual();
            cDato1=MdShared.LPAD(cDato, 60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
            // 22 + 15 ("RECIBO DE COBRO") + 23 = 60 characters, centring the title on the
            // 60-column layout.
            cDato = MdShared.Repite(" ", 22) + "RECIBO DE COBRO" + MdShared.Repite(" ", 23);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

            cDato = Filtro(oCliente.getNomFis());
            gestorIMP.GrabaTmp("D", 1, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            cDato = oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
            gestorIMP.GrabaTmp("D", 2, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            cDato = oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   " + "Tlf:" + oCliente.getTelefono1();
            gestorIMP.GrabaTmp("D", 3, "", cDato, "", "", "", "", "", "", "", "", "", 0);
            cDato1 = "     " + oCliente.getCodigo();
            // The branch suffix is added only for a non-zero piDE, zero-padded to three digits:
            // code "123" with piDE 5 gives "123/005".
            if (piDE != 0) {
                cDato1 = cDato1 + "/" + String.format(Locale.getDefault(), "%03d", piDE);
            }
            // The five leading spaces of cDato1 are trimmed away here, so they never reach the
            // printed line.
            cDato = Filtro(oCliente.getProvincia()) + " Cod:" + cDato1.trim() + "  CIF:" + oCliente.getCif();
            gestorIMP.GrabaTmp("D", 4, "", cDato, "", "", "", "", "", "", "", "", "", 0);

            cNomComImp=MdShared.RPAD(oCliente.getNomCom(),40);
            //Nombre comercial con sangria
            cDato = MdShared.Repite(" ", 20) + cNomComImp;
            gestorIMP.GrabaTmp("D", 5, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

            cDato = "Agente "+String.format(Locale.getDefault(),"%03d",oAgente.getCodigo())+" "+Filtro(oAgente.getNom().trim());
            cDato1= MdShared.RPAD(cDato,60);
            gestorIMP.GrabaTmp("D", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);


            // This header is exactly 60 characters wide; its column positions must keep matching
            // the detail lines printed under it.
            cDato = "        DOCUMENTO            IMPORTE    COBRADO  PENDIENTE  ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

        } catch (Exception e) { lRes = false;}
        return lRes;
    }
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
            // 47 padded plus one trailing space gives the same 48-character width as the other
            // lines of this layout.
            cDato1 = MdShared.LPAD(cDato, 47) + " ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", 0);
            // 16 + 15 ("RECIBO DE COBRO") + 17 = 48 characters, centring the title on the
            // 48-column layout.
            cDato = MdShared.Repite(" ", 16) + "RECIBO DE COBRO" + MdShared.Repite(" ", 17);
            gestorIMP.GrabaTmp("C", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);

            cDato = Filtro(oCliente.getNomFis());
            // Cut to 46 before padding so that, with one space on each side, every client line is
            // exactly 48 characters on this narrower layout.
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
            // This header is exactly 48 characters wide, the narrow counterpart of the
            // 60-character one in CargaCABE1.
            cDato = "   DOCUMENTO        IMPORTE  COBRADO  PENDIENTE ";
            gestorIMP.GrabaTmp("F", 7, "s", cDato, "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception e) { lRes = false;}
        return lRes;
    }

}
