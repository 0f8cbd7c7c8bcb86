/*
 * Builds two iText tables for a totals area (a grey header row and a borderless value row) and
 * writes the header, customer and foot lines of a printed document into the temporary print store
 * through GestorTmpImp.GrabaTmp. leeParametros must run before TituPie or CargaCABE1, because both
 * call trim() on the licence string it loads, and that field starts out null. CargaCABE1 reads the
 * shared fields oPedidosCab, oCliente, oNECli, gestorENT, gestorIMP, pcCli, pcDos, piDE,
 * pcNomSerie and pcWTITU, which must be set before it is called. CargaPath fixes the PDF and logo
 * file paths in the app's external files folder.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.util.Locale;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.MdShared;
import welrozo.beans.NEClientes;
import welrozo.beans.PedidosCab;

/**
 * Builds the PDF table cells for the totals section, prepares the header and
 * customer print lines in the temporary print store, and loads the stored settings.
 */
public class FrmTotales extends Activity {

    /**
     * Reads the delivery address for pcCli and the three-digit piDE suffix in CargaCABE1.
     */
    private GestorEntrega gestorENT;

    /**
     * Customer whose data fills the D rows, unless plSWFR sends CargaCABE1 to the document's own
     * fiscal data instead.
     */
    private Cliente oCliente;
    private Entrega oEntrega;
    /**
     * Read only when the document's provider field is not blank; its origin code then replaces the
     * customer code.
     */
    private NEClientes oNECli;
    private PedidosCab oPedidosCab;
    /**
     * Destination of every GrabaTmp row. The first argument is "C" for header rows, "D" for
     * customer rows and "F" for the foot row.
     */
    private GestorTmpImp gestorIMP;

    /**
     * arialSmall is used for the header labels, arial for the values, and arial15 only for the
     * total value.
     */
    private Font arial,arial15,arialSmall;


    /**
     * Optional header text lines. A line is skipped unless it holds non-blank text, so the
     * defaults of "" print nothing.
     */
    private String pcTXTCAB1="";
    private String pcTXTCAB2="";
    private String pcTXTCAB3="";
    private String pcTXTCAB4="";
    private String pcTXTCAB5="";

    /**
     * Customer key passed with the piDE suffix to gestorENT.lee.
     */
    private String pcCli;
    /**
     * Compared as "1" and "0". "1" adds the code or "(Nueva Alta)" to the name. "0" also prints
     * the address rows D2 to D4. Any other value prints only the name row.
     */
    private String pcDos;
    /**
     * Formatted with "%03d", so 7 becomes "007". In the customer code it is appended only when
     * non-zero, but the delivery lookup always uses it, 0 giving "000".
     */
    private int piDE=0;
    /**
     * Foot text. CargaCABE1 overwrites it with its 60-character form.
     */
    private String pcWTITU="";
    /**
     * Once true, it is never reset here. It makes CargaCABE1 print the document's fiscal data in
     * place of oCliente's.
     */
    private boolean plSWFR=false;
    private String pcNomSerie;

    /**
     * Returns one grey header row of eight labelled cells. It uses the same relative widths as
     * PIEPDF, so each label sits over its value. The widths {9,7,9,6,9,6,9,14} sum to 69, so the
     * total column gets 14/69, about 20% of the full table width. The two tax labels read IGIC
     * when the licence is "GDT" and IVA otherwise, so the cell count stays eight and fills exactly
     * one row. The last label appends oPedidosCab.getDocDoc(), so oPedidosCab must be set.
     */
    private Element TituPie(){
        float[] valores = { 9, 7, 9, 6, 9,6,9,14};
        PdfPTable tableI = new PdfPTable(valores);
        tableI.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph(" Subtotales",arialSmall));

        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);

        cell.setGrayFill((float) 0.85);


        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);


        cell = new PdfPCell(new Paragraph(" Dto./Qto.",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(" Bases",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        if (pcShLicencia.trim().equals("GDT") ) {

            cell = new PdfPCell(new Paragraph(" % IGIC",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableI.addCell(cell);
            cell = new PdfPCell(new Paragraph(" Imp.IGIC",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            tableI.addCell(cell);
        }
        else {
            cell = new PdfPCell(new Paragraph(" % IVA",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableI.addCell(cell);
            cell = new PdfPCell(new Paragraph(" Imp.IVA",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            tableI.addCell(cell);
        }

        cell = new PdfPCell(new Paragraph(" % RE",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);
        cell = new PdfPCell(new Paragraph(" Impte.RE",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(" TOTAL "+oPedidosCab.getDocDoc(),arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float)0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        return tableI;
    }
    /**
     * Returns one borderless row holding the eight given strings in argument order, right-aligned
     * and placed under the matching TituPie labels. Only the last value, cTToT, uses the larger
     * arial15 font. Every border side is set to zero, so the values show no grid lines under the
     * grey header.
     */
    private Element PIEPDF(String cTDes,String cTUni,String cDp,String cTImp,String cDisP,String cAliq,String cImpDt,String cTToT) {

        float[] valores = {9, 7, 9, 6, 9, 6, 9, 14};
        PdfPTable tableI = new PdfPTable(valores);

        tableI.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(cTDes, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cTUni, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);


        cell = new PdfPCell(new Paragraph(cDp, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);
        cell = new PdfPCell(new Paragraph(cTImp, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cDisP, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);
        cell = new PdfPCell(new Paragraph(cAliq, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cImpDt, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cTToT, arial15));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        return tableI;
    }

    /**
     * Returns an empty cell with a 0.3 border and no padding, spanning width columns and height
     * rows. The caller adds the content.
     */
    private PdfPCell createCell(int width, int height) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0) ;
        cell.setBorderWidth((float) 0.3);
        cell.setColspan(width);
        cell.setRowspan(height);
        return cell;
    }

    /**
     * Sets pcNomFac and pcNomLogo to fixed file names inside the MiBaseDeDatos folder of the app's
     * external files directory, creating the folder if it is missing. It returns true unless an
     * exception occurs, in which case the exception is swallowed and the paths keep their previous
     * values.
     */
    private boolean CargaPath() {
        File docsFolder;boolean lRes=false;
        try {

            docsFolder =  new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
            if(!docsFolder.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                docsFolder.mkdirs();
            }
            pcNomFac=docsFolder.getAbsolutePath()+"/infoDocu.pdf";
            pcNomLogo=docsFolder.getAbsolutePath()+"/logo.jpg";
            lRes=true;
        } catch (Exception ignored) {
        }
        return lRes;
    }

    /**
     * Licence code read by leeParametros. It selects tax labels, extra blank header lines and the
     * fiscal-data layout.
     */
    private String pcShLicencia;
    private boolean plSD;

    /**
     * PDF output path and logo path, both filled by CargaPath.
     */
    private String pcNomFac="",pcNomLogo="";

    /**
     * Reads the private "parametros" preferences. A missing licence becomes "" and a missing sdBD
     * flag becomes false, so neither field is null after this call.
     */
    public void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD",false);
    }
    /**
     * Writes the print rows in a fixed order: C1 to C8 for the header, then D1 to D7 for the
     * customer, then F8 for the foot. It returns false if any step throws. Rows already written
     * before the failure are not removed here.
     */
    private boolean CargaCABE1(){
        String cDato,cDato1,cDato2,cDato3,cDato4,cDato5,cDato6,cDato7,cDato8;
        boolean lRes=true;
        String cNomComImp;

        try {
            if (!pcTXTCAB1.trim().equals("")){
                gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB2.trim().equals("")){
                gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB3.trim().equals("")){
                gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB4.trim().equals("")){
                gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB5.trim().equals("")){
                gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","",
                        "","","","","",
                        "",0f);
            }
            // These licences add one extra header line made of 60 spaces, still under line number
            // 5.
            if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM")
                    || pcShLicencia.trim().equals("BRR") ){
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
            }
            // These licences add three such blank 60-space lines.
            if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")){
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
            }
            //	Fecha del documento
            cDato = "Fecha :" + oPedidosCab.getFecha() + " " + oPedidosCab.getHoraMov();
            cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","",
                    "","","","","",
                    "",0f);
            //	N§ de documento
            cDato2 = pcNomSerie+" "+oPedidosCab.getPedido().trim();
            // The number line goes through RPAD with width 60, where the date line above uses
            // LPAD.
            cDato2 = MdShared.RPAD(cDato2,60);
            gestorIMP.GrabaTmp("C",7,"s",Filtro(cDato2),
                    "","","","","",
                    "","","","",0f);
            //--------------------------------------------------------------
            //	Tabla para Datos del Cliente
            //--------------------------------------------------------------
            //		Linea de Titulo
            cDato3 = MdShared.Repite(" ",23)+ "C L I E N T E"+MdShared.Repite(" ",17);
            // The title is built from 23 spaces, the 13-character text "C L I E N T E" and 17
            // spaces. If Repite returns that many spaces, the line is 53 characters long.
            gestorIMP.GrabaTmp("C",8,"s",cDato3,
                    "","","","","",
                    "","","","",0f);
            // Para no imprimir datos de Alta de clientes -no creamos la tab. clientes- se deja el Fiscal
            if (!plSWFR) {
                // Customers of type 9 under licence "GRE" switch to the fiscal layout. The switch
                // stays set for later calls.
                if (oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")) {
                    plSWFR = true;
                }
            }
            if (!plSWFR){

                cDato4=Filtro(oCliente.getNomFis());
                if (pcDos.trim().equals("1")){
                    // Si Es Nueva Alta
                    cDato4= Filtro(oCliente.getNomFis())+"("+oCliente.getCodigo()+")";
                }
                gestorIMP.GrabaTmp("D",1,"",cDato4,"","","",
                        "","","","","","",0f);
                if (pcDos.trim().equals("0")) {
                    cDato5=oCliente.getSigla().trim()+" "+Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero();
                    gestorIMP.GrabaTmp("D",2,"",cDato5,"","","",
                            "","","","","","",0f);
                    cDato6=oCliente.getCodPos()+" "+Filtro(oCliente.getPoblacion())+"   Tlf:"+oCliente.getTelefono1();
                    gestorIMP.GrabaTmp("D",3,"",cDato6,"","","",
                            "","","","","","",0f);
                    cDato7="     "+oCliente.getCodigo();
                    // For example, code "1234" with piDE 7 gives "     1234/007", which cDato8
                    // trims to "1234/007". With piDE 0 the code stands alone.
                    if (piDE!=0){
                        cDato7=cDato7+"/"+ String.format(Locale.getDefault(),"%03d",piDE);
                    }
                    if (!(oPedidosCab.getProveedor().trim().equals(""))){
                        // A non-blank provider replaces the whole value, code and suffix included,
                        // with oNECli's origin code. oNECli must be set in that case.
                        cDato7=oNECli.getCodOrigen();
                    }
                    cDato8=Filtro(oCliente.getProvincia())+" Cod:"+cDato7.trim()+"  CIF:"+oCliente.getCif();
                    // Cod.Cliente CIF
                    gestorIMP.GrabaTmp("D",4,"",cDato8,"","","",
                            "","","","","","",0f);
                }
                // Obtenemos el nombre del cliente
                cNomComImp=MdShared.RPAD(Filtro(oCliente.getNomCom()),40);
                // The delivery address is looked up with the zero-padded suffix. A null result
                // prints only the trade-name row, the same as a matching address.
                oEntrega=gestorENT.lee(pcCli, String.format(Locale.getDefault(),"%03d",piDE));
                // Any difference in sigla, street, number, postcode or town marks the delivery
                // address as different. For example, the same street with postcode "28001" against
                // "28002" sets lMisma to false.
                if (oEntrega!=null) {
                    boolean lMisma=true;
                    if (!(oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))) {
                        lMisma=false;
                    }
                    if (!(oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))) {
                        lMisma=false;
                    }
                    if (!(oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))) {
                        lMisma=false;
                    }
                    if (!(oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim()))) {
                        lMisma=false;
                    }
                    if (!(Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))) {
                        lMisma=false;
                    }
                    if (!(Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim())))) {
                        lMisma=false;
                    }

                    // A different address prints a labelled trade-name row D5, plus D6 and D7 when
                    // they have text. The prefix "Entrega" and 13 spaces make 20 characters,
                    // matching the 20 spaces used in the other branches.
                    if (!lMisma){
                        cDato4="Entrega"+MdShared.Repite(" ",13)+cNomComImp;
                        cDato4=Filtro(cDato4);
                        if (cDato4.length()>60){
                            cDato4=cDato4.substring(0,60);
                        }
                        gestorIMP.GrabaTmp("D",5,"s",cDato4,"","","",
                                "","","","","","",0f);
                        //		Domicilio
                        cDato4=oEntrega.getSigla().trim()+" "+Filtro(oEntrega.getDomicilio().trim());
                        if (!cDato4.trim().equals("")){
                            cDato4=cDato4+",";
                        }
                        cDato4=cDato4+Filtro(oEntrega.getNumero());
                        {
                            if (!cDato4.trim().equals("")){
                                gestorIMP.GrabaTmp("D",6,"", cDato4, "",
                                        "","", "", "",
                                        "", "", "", "", 0f);
                            }
                        }
                        // pob.telef.
                        cDato4=oEntrega.getCodPos().trim()+" "+Filtro(oEntrega.getPobla().trim());
                        // The phone is appended only when present, so an empty phone leaves no
                        // dangling "Tlf:" label.
                        if (!oEntrega.getTlf1().trim().equals("")){
                            cDato4=cDato4+" Tlf:"+Filtro(oEntrega.getTlf1().trim());
                        }
                        if (!cDato4.trim().equals("")){
                            cDato5=MdShared.RPAD(cDato4,60);
                            gestorIMP.GrabaTmp("D",7,"s",cDato5,"","","",
                                    "","","","","","",0f);
                        }
                    } else {
                        cDato4=MdShared.Repite(" ",20)+cNomComImp;
                        gestorIMP.GrabaTmp("D",5,"s",cDato4,"",
                                "","",
                                "","","",
                                "","","",0f);
                    }
                } else {
                    cDato4=MdShared.Repite(" ",20)+cNomComImp;
                    gestorIMP.GrabaTmp("D",5,"s",cDato4,"",
                            "","",
                            "","","",
                            "","","",0f);
                }
            }
            else {
                // datos fiscales del documento
                cDato4=Filtro(oPedidosCab.getNomFis());
                if (pcDos.trim().equals("1")){
                    // Si Es Nueva Alta
                    cDato4=oPedidosCab.getNomFis()+"(Nueva Alta)";
                }
                // Licence "GRE" always prints the fixed name "VENTAS CONTADO" in this branch and,
                // further down, omits the CIF.
                if (pcShLicencia.trim().equals("GRE")) {
                    cDato4 = "VENTAS CONTADO";
                }
                gestorIMP.GrabaTmp("D",1,"",cDato4,"","","",
                        "","","","","","",0f);
                if (pcDos.trim().equals("0")) {
                    // A blank fiscal street still writes row D2, with empty text, so rows D3 and
                    // D4 keep their numbers.
                    if (oPedidosCab.getFDom().trim().equals("")) {
                        cDato4="";
                        if (cDato4.length()>60){
                            cDato4=cDato4.substring(0,60);
                        }
                    }
                    else {
                        cDato4=oPedidosCab.getFSigla().trim()+" "+oPedidosCab.getFDom().trim();
                        // The comma is added only when both the street part and the number are
                        // non-blank.
                        if (!cDato4.trim().equals("") && !oPedidosCab.getFNum().trim().equals("")){
                            cDato4=cDato4+",";
                        }
                        cDato4=cDato4+oPedidosCab.getFNum();
                        if (cDato4.length()>60){
                            cDato4=cDato4.substring(0,60);
                        }
                    }
                    gestorIMP.GrabaTmp("D",2,"",cDato4,"","","",
                            "","","","","","",0f);
                    cDato4=oPedidosCab.getFCodPo()+" "+oPedidosCab.getFPob();
                    // The getPedidoNE value is appended after the "   Tlf:" label only when it is
                    // not blank. The whole line is then cut to 60 characters.
                    if (!oPedidosCab.getPedidoNE().trim().equals("")){
                        cDato4=cDato4+"   Tlf:"+oPedidosCab.getPedidoNE();
                    }
                    if (cDato4.length()>60){
                        cDato4=cDato4.substring(0,60);
                    }
                    gestorIMP.GrabaTmp("D",3,"",cDato4,"","","",
                            "","","","","","",0f);
                    cDato4=Filtro(oPedidosCab.getFProv());
                    if (!pcShLicencia.trim().equals("GRE")) {
                        cDato4=cDato4+"  CIF:"+oPedidosCab.getNIF();
                    }
                    gestorIMP.GrabaTmp("D",4,"",cDato4,"","","",
                            "","","","","","",0f);
                }

                // Obtenemos el nombre del cliente
                cNomComImp=MdShared.RPAD(Filtro(oPedidosCab.getNomCom()),40);
                cDato4=MdShared.Repite(" ",20)+cNomComImp;
                gestorIMP.GrabaTmp("D",5,"s",cDato4,"","","",
                        "","","","","","",0f);
            }
            //  Parte del Pie
            if (pcWTITU.length()>60){
                pcWTITU=pcWTITU.substring(0,60);
            }
            else {
                pcWTITU=MdShared.RPAD(pcWTITU,60);
            }
            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","",
                    "","","","","","",0f);

        } catch (Exception ignored){
            lRes=false;
        }

        return lRes;
    }
}
