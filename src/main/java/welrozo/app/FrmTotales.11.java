/*
 * Builds the pieces of a PDF order document with iText for an Android activity: a header with
 * document type, delivery address, customer data and an agent/page line, then a column-title row,
 * item lines and a footer title wrapper. The header titles and the item lines compute their column
 * widths from the same piUSU* fields, so the columns line up across tables. The builders read
 * shared state (oPedidosCab, oCliente, oAgente, pcCli, piDE, pcNomSerie, pcShLicencia and the
 * three fonts), and all of it must be set before CABPDF runs. Small helpers count query rows,
 * parse numbers leniently, pick a tariff price and work out unit and box sizes.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorEntrega;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;

public class FrmTotales extends Activity {
    // BBDD y TABLAS
    private SQLiteDatabase db = null;										// database
    /**
     * Used by TienePrese and leeArtEnv for article lookups.
     */
    private GestorArt gestorART;											// gestor de acceso a datos (tabla)
    /**
     * Read in TipoDocu with the client code and the delivery number to fill the shipping address
     * box.
     */
    private GestorEntrega gestorENT;
    private Agente oAgente;
    private Cliente oCliente;
    private Entrega oEntrega;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private PedidosCab oPedidosCab;
    /**
     * Written only by fxTamC; never below 1 after that call.
     */
    private float pdTamU;
    /**
     * Written only by fxTamC; never below 1 after that call.
     */
    private float pdTamC;
    /**
     * Latch read and set in DatosCli; once true it stays true for this instance, so later pages
     * keep the alternate customer block.
     */
    private boolean plSWFR=false;
    // VARIABLES
    private int piDE;
    private String pcNomSerie;
	private String pcCli;
	private String pcShLicencia;
    // VARIABLES USUARIO
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUTip;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSUCan;
    private int piUSULot;
    private int piUSUAgru;
    // FI VARIABLES USUARIO

    private Font arial;
    private Font arialSmall;
    private Font arial20;


	// LOCALES
	public int ExecuteScalar(String cQuery) {
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery ,null);
        try {
            if (cursor.moveToFirst ()) {
                do {
                    iNum=iNum+1;
                } while(cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {  cursor.close();
            return -1;
        }
    }
    /**
     * Derives unit size pdTamU and box size pdTamC from the summed size and the multiplier.
     * Example with type "1", dSumTam 12 and dMulti 6: pdTamU 12, pdTamC 12/6 = 2. A size of 0 or
     * less becomes 1.
     */
    private void fxTamC(String cTipoArt, float dSumTam,float dMulti,float dCsm) {
        pdTamU=dSumTam;
        if (pdTamU<=0) pdTamU=1;
        float dMulT;
        // A zero multiplier or type "2" uses 1, which avoids dividing by zero in the lines below.
        if (dMulti==0 || cTipoArt.trim().equals("2")  ) { dMulT=1; } else { dMulT=dMulti; }
        float dCmoC= 	dCsm/dMulT;
        pdTamC=pdTamU/dMulT;
        if (pdTamC<=0) pdTamC=1;
        // Type "2" overrides the computed values and forces both sizes to 1.
        if (cTipoArt.trim().equals("2")) {
            pdTamU=1;
            pdTamC=1;
        }
    }
    /**
     * Picks the article price column matching the order's tariff number 1 to 6; any other tariff
     * value returns 0.
     */
    private float BuscaTarifa() {
        float dRes=0;
        switch (oPedidosCab.getTari()) {
            case 1:
                dRes=oArticulo.getTar1();
                break;
            case 2:
                dRes=oArticulo.getTar2();
                break;
            case 3:
                dRes=oArticulo.getTar3();
                break;
            case 4:
                dRes=oArticulo.getTar4();
                break;
            case 5:
                dRes=oArticulo.getTar5();
                break;
            case 6:
                dRes=oArticulo.getTar6();
                break;
        }
        return dRes;
    }
    private boolean TienePrese(String cCodigo) {
        // The code is passed through MdShared.LPAD to length 10 before the lookup.
        String c=MdShared.LPAD(cCodigo,10);
        boolean lRes=gestorART.TienePrese(c);
        return lRes;
    }
    /**
     * Stores the result in oArtEnv. Returns false both when the lookup throws, after showing the
     * message as a toast, and when no record is found.
     */
    private boolean leeArtEnv( String cCodigo,String cDE) {
        try {
            oArtEnv= gestorART.leeArtEnva(cCodigo,cDE);
        } catch (Exception e) { Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
        return false;
        }
        if (oArtEnv==null) {  return false; } else { return true; }
    }
    private int StringToInteger(String cValor) {
        try {
            // The comma-to-dot swap makes "12,5" become "12.5", which parseInt rejects, so the
            // result is 0; "12" gives 12.
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    private float StringTofloat(String cValor) {
        try {
            // Accepts either decimal separator, e.g. "3,75" gives 3.75; text that is not numeric
            // gives 0.
            float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    private String FloatToString(float dValor,int iDeci) {
        // %f always yields six decimals, and the replace forces a dot whatever the locale, e.g.
        // 2.5 gives "2.500000".
        String cRes= String.format(Locale.getDefault(), "%f",dValor);
        cRes=cRes.replace(",",".");
       return cRes;
    }
    // AVISO
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
 // PDF

    private Element CABPDF(int iPag) {
        PdfPTable table;
        PdfPTable wTable;
        Element element;
        PdfPCell cell;
        table = new PdfPTable(2 );
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth((float) 0.5);
        // Tipo documento
        element=TipoDocu();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        // Cliente
        element=DatosCli();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        // Agente
        element=Agente(iPag);
        cell = createCell(2, 1);
        cell.addElement(element);
        table.addCell(cell);
        // Linea Titulo
        wTable = (PdfPTable) TituLin();
        cell = new PdfPCell(wTable);
        cell.setColspan(2); cell.setBorderWidth((float) 0.3);
        table.addCell(cell);
        return table;
    }

    /**
     * The argument order differs from the column order. Cells are added as c1 code, c2
     * description, c7 lot, c8 grouping, c3 quantity, c4 price, c5 discount, c6 amount.
     */
    private Element LINEAPDF(String c1,String c2,String c3,String c8,String c4,String c5,String c6,String c7) {
        PdfPTable table;
        PdfPCell cell;
        float fCodigo,fDescr,fLote,fAgru,fCan,fTip,fPre,fDto,fImp;
        fCodigo = piUSUCod; if (piUSUCod  !=0) { fCodigo=fCodigo+4; }
        fDescr = piUSUDes; if (piUSUDes  !=0) { fDescr=fDescr+4; }
        fCan = piUSUCan; if (piUSUCan  !=0) { fCan=fCan+4; }
        fTip = piUSUTip; if (piUSUTip  !=0) { fTip=fTip+4; }
        fPre = piUSUPre; if (piUSUPre  !=0) { fPre=fPre+4; }
        fDto = piUSUDto; if (piUSUImp  !=0) { fDto=fDto+4; }
        fImp = piUSUImp; if (piUSUImp  !=0) { fImp=fImp+4; }
        fLote = piUSULot; if (piUSULot  !=0) { fLote=fLote+4; }
        fAgru = piUSUAgru; if (piUSUAgru !=0) { fAgru=fAgru+4; }
        // Eight widths for the eight cells added below; this array must stay in step with the one
        // in TituLin, or line columns drift from their titles.
        float[] widths = {  fCodigo,fDescr,fLote,fAgru,fCan,fPre,fDto,fImp };
        table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        // Columna Codigo
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        // Alignment 2 is iText's ALIGN_RIGHT, so code, grouping and quantity are right-aligned.
        cell.setHorizontalAlignment(2);
        table.addCell(cell);
        // Columna Descripcion
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        // Columna Lote
        cell = new PdfPCell(new Paragraph(c7, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        // Columna Agrupacion
        cell = new PdfPCell(new Paragraph(c8, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(2);
        table.addCell(cell);
        // Columna Cantidad
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(2);
        table.addCell(cell);
        // Columna Precio
        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        // Columna Descuento
        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        // Columna Importe
        cell = new PdfPCell(new Paragraph(c6, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }

    /**
     * Left header box with two grey caption rows, each followed by a content cell. The fixed
     * heights of 72 and 55 keep the box size constant whatever the text length.
     */
    private Element TipoDocu() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2); cell.setGrayFill((float) 0.85); cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72f);
        String c1 = oPedidosCab.getDocDoc();
        String c2 = "Serie:    " + pcNomSerie;
        String c3 = "Numero:   " + oPedidosCab.getPedido();
        String c4 = "Fecha:    " + oPedidosCab.getFecha();
        // Only a document whose type reads "Pedido" after trimming gets the supply date added to
        // the date line.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            c4 = c4 + "     Fecha suministro: " + oPedidosCab.getFechaSum();
        }
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph("Direcci\u00c3\u00b3n de envio", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(55f);
        String c11 = "";
        String c21;
        String c31;
        // The lookup runs every time the header is built, so each page reads the delivery address
        // again.
        oEntrega  = gestorENT.lee(pcCli, (String.format(Locale.getDefault(), "%03d", piDE)));
        if (oEntrega!=null) {
                String cDato=oEntrega.getSigla().trim();
                // The prefix and the number are joined only when non-blank, e.g. prefix "C",
                // street "Mayor", number "5" gives "C/Mayor,5"; with no prefix the result is
                // "Mayor,5".
                if (!cDato.trim().equals("")) { c11=cDato+"/"; }
                c11=c11+oEntrega.getDomicilio().trim();
                cDato=oEntrega.getNumero();
                if (!cDato.trim().equals("")) { c11=c11+","+cDato;}
            c21=oEntrega.getCodPos().trim() + " " + oEntrega.getPobla().trim();
            c31=oEntrega.getProvincia().trim();
        } else {
            // With no delivery record the three lines are blank spaces, so the fixed-height cell
            // still renders.
            c11=" "; c21=" "; c31=" ";
        }
        Paragraph p1 = new Paragraph();
        p1.add(new Phrase(c11 + "\n", arial));
        p1.add(new Phrase(c21 + "\n", arial));
        p1.add(new Phrase(c31 + "\n", arial));
        cell.addElement(p1);
        table.addCell(cell);
        return table;
    }
    /**
     * Customer box with a fixed height of 137, so the header rows keep a constant height.
     */
    private Element DatosCli() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        cell.setPadding(2); cell.setGrayFill((float) 0.85);  cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(137f);
        String c1;
        String c2;
        String c3;
        String c4;
        String c5;
        String c6;
        // The latch is set only when the customer type is 9 and the license code is "GRE"; it is
        // never cleared here.
        if (!plSWFR) {  if (oCliente.getTipoCli() == 9) { if (pcShLicencia.trim().equals("GRE")) { plSWFR=true; } } }
        if (!plSWFR) {
            c1 = oPedidosCab.getNomFis();
            c2 = oPedidosCab.getNomCom();
            c3 = oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
            c4 = oCliente.getCodPos() + " " + oCliente.getPoblacion()+ "   Tlf:" + oCliente.getTelefono1();
            c5 = oCliente.getProvincia();
            // Ends with the tax id, then the code and the DE number padded to three characters
            // with spaces, e.g. DE 7 gives "  7".
            c6 = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE()) ;
        } else {
            // For "GRE" the customer block collapses to a single cash-sale heading with empty
            // lines.
            if (pcShLicencia.trim().equals("GRE")) {
                c1 = "VENTAS CONTADO";
                c2 = "";
                c3 = "";
                c4 = "";
                c5 = "";
                c6 = "";
            }
            else {
                // Otherwise the name, address and tax id come from the fiscal fields stored on the
                // order header rather than from the customer record.
                c1 = oPedidosCab.getNomFis();
                c2 = oPedidosCab.getNomCom();
                c3 = oPedidosCab.getFSigla().trim() + " " + oPedidosCab.getFDom().trim() + "," + oPedidosCab.getFNum();
                c4 = oPedidosCab.getFCodPo().trim() + " " + oPedidosCab.getFPob() + "   Tlf:" + oPedidosCab.getPedidoNE();
                c5 = oPedidosCab.getFProv();
                // Inside this else the license is never "GRE", so this test is always false here
                // and c6 takes the NIF.
                if (pcShLicencia.trim().equals("GRE")) {
                    c6 = "";
                } else {
                    c6 = oPedidosCab.getNIF() + "          ";
                }
            }
        }
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n",arial20));
        p.add(new Phrase(c2 + "\n",arial));
        p.add(new Phrase(c3 + "\n",arial));
        p.add(new Phrase(c4 + "\n",arial));
        p.add(new Phrase(c5 + "\n",arial));
        p.add(new Phrase(c6 + "\n",arial));
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * A single borderless line with a fixed height of 16 and a leading of 9, so the paragraph fits
     * the short cell.
     */
    private Element Agente(int iPag) {
        PdfPTable table = new PdfPTable(1);
        float leading=9;
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setPadding(2);
        cell.setBorderWidth(0);
        cell.setFixedHeight(16f);
        String c1= String.format(Locale.getDefault(), "%3d",oAgente.getCodigo()) + " - " + oAgente.getNom();
        // Right-padding the agent text to 195 characters pushes the page label toward the right
        // edge of the line.
        c1=MdShared.RPAD(c1,195);
        String c2 = "P\u00c3\u00a1gina: "+String.format(Locale.getDefault(), "%3d",iPag) ;
        Paragraph p = new Paragraph(c1+c2,arial);
        p.setLeading(leading);
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * Grey title row using the same width formula as LINEAPDF, so each title sits over its data
     * column.
     */
    private Element TituLin() {
        PdfPTable table;
        PdfPCell celda;
        float fCodigo,fDescr,fLote,fAgru,fCan,fTip,fPre,fDto,fImp;
        fCodigo = piUSUCod; if (piUSUCod  !=0) { fCodigo=fCodigo+4; }
        fDescr = piUSUDes; if (piUSUDes  !=0) { fDescr=fDescr+4; }
        fCan = piUSUCan; if (piUSUCan  !=0) { fCan=fCan+4; }
        fTip = piUSUTip; if (piUSUTip  !=0) { fTip=fTip+4; }
        fPre = piUSUPre; if (piUSUPre  !=0) { fPre=fPre+4; }
        fDto = piUSUDto; if (piUSUImp  !=0) { fDto=fDto+4; }
        fImp = piUSUImp; if (piUSUImp  !=0) { fImp=fImp+4; }
        fLote = piUSULot; if (piUSULot  !=0) { fLote=fLote+4; }
        fAgru = piUSUAgru; if (piUSUAgru !=0) { fAgru=fAgru+4; }
        float[] widths = {  fCodigo,fDescr,fLote,fAgru,fCan,fPre,fDto,fImp };
        table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        // Columna Codigo
        celda = new PdfPCell(new Paragraph(" Articulo", arialSmall)); celda.setPadding(2);
        // Vertical alignment 6 is iText's ALIGN_BOTTOM; horizontal 2 is right and 0 is left,
        // matching the alignment of the data cells.
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Descripcion
        celda = new PdfPCell(new Paragraph(" Descripci\u00c3\u00b3n", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(0);
        table.addCell(celda);
        // Columna Lote
        celda = new PdfPCell(new Paragraph(" Lote", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(0);
        table.addCell(celda);
        // Columna Agrupacion
        celda = new PdfPCell(new Paragraph(" Agrupacion", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Cantidad
        celda = new PdfPCell(new Paragraph(" Cantidad", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Precio
        celda = new PdfPCell(new Paragraph(" Precio", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Descuento
        celda = new PdfPCell(new Paragraph(" Dto.", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Importe
        celda = new PdfPCell(new Paragraph(" Importe", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        return table;
    }
    /**
     * Wraps the footer title table in one cell spanning both columns of a two-column table,
     * mirroring how CABPDF wraps the line titles.
     */
    private Element TITUPIEPDF() {
        PdfPTable table;
        PdfPTable sTable;
        PdfPCell cell;
        table = new PdfPTable(2 );
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth((float) 0.5);
        // The cast needs TituPie to return a PdfPTable; anything else throws ClassCastException.
        sTable = (PdfPTable) TituPie();
        cell = new PdfPCell(sTable);
        cell.setColspan(2); cell.setBorderWidth((float) 0.3);
        table.addCell(cell);
        return table;
    }

}
