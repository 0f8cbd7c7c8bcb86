package welrozo.app;

import android.app.Activity;
import android.widget.Toast;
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
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;

/**
 * Activity that lays out the inventory listing two ways: as iText PDF tables and as fixed-width
 * text header rows. It also receives Epson printer callbacks through ReceiveListener.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {
    private static String pcNomFichero;
    /**
     * Number of printed columns. Values 4 to 8 give that many columns; 1 to 3 and any other value
     * give the three base columns.
     */
    public int piNumCamposMinimo;
    private int piUSUCod;
    private String pcIDes;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private boolean plUSUImpPress;
    /**
     * Holds width/separator pairs for the text header. Each even index holds a column width and
     * the odd index after it is 1 when that column is printed: 0-1 code, 2-3 description, 4-5
     * quantity, 6-7 group, 8-9 rest, 10-11 rate, 12-13 amount, 14-15 unit. It needs at least 16
     * entries.
     */
    private final int[] piWLIN;
    /**
     * Column titles are read from index 1 up to piNumCamposMinimo, so index 0 is never printed and
     * the array needs at least piNumCamposMinimo + 1 entries.
     */
    private final String[] listaCampos;
    private Agente oAgente;
    private String pcICod;
    private String pcNomFac;
    private GestorTmpImpInv gestorIMP;
    private String pcWTITU;
    private Font arialSmall;
    private Font arial15;
    private Font arial;
    private String pcNomLogo;

    /**
     * Page header: the document-type block above the column-title row, stacked in a single-column
     * table.
     */
    private Element CABPDF(int iPag) {

        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);
        PdfPCell cell;
        // Sub-Tabla 1 para poner un fondo gris
        Element elem1 = TipoDocu(iPag);

        // createCell uses zero padding, so the nested grey-titled table fills the cell edge to
        // edge.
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
     * One data row. Only c1..c3 are always printed; c4..c8 are added only while their position is
     * within piNumCamposMinimo. For 1 to 8 this keeps the cell count equal to the number of
     * widths.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5, String c6, String c7,
                             String c8) {
        PdfPTable table = null;
        PdfPCell cell;
        float[] columnWidths;

        switch (piNumCamposMinimo) {
            case 1:
                // Widths are relative. 9 + 35 + 6 = 50, so code, description and value take 18%,
                // 70% and 12% of the page width.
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
        // TituLin uses the same width table, so header titles stay aligned with these data
        // columns. Change both together.
        table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);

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
     * Grey "Tipo documento" label above a fixed-height box holding the date, agent and page
     * number.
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
        // 72 points is one inch, so the box keeps the same height whatever the text length.
        cell.setFixedHeight(72f);

        String c1 = "Inventario " + "a Fecha:" + "    "
                + getFechaActual();
        // %3d pads the agent code to three places, so code 7 prints as "  7".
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
     * Column-title row. It reads listaCampos[1..piNumCamposMinimo] and uses the same widths as
     * LINEAPDF.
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


        // Titles from position 4 on are added only when not empty. Each one that is added fills
        // the next column of the row.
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
     * Footer: a single right-aligned cell holding c1.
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
     * Cell that wraps a nested table. Zero padding lets the inner table reach the border.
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

        String pcNomFich = "";

        pcNomFichero.trim();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
            Date now = new Date();
            String fecha = formatter.format(now);
            pcNomFich = pcNomFichero.trim() + "-" + fecha + "";

        } catch (Exception ignored) {
            // If the date cannot be formatted, the name is used without the date suffix.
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
                // The result of mkdirs is not checked, so a directory that cannot be created still
                // yields true.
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
     * Builds the 60-character column-title line for the text listing and fills piWLIN with the
     * widths used. Only entries 0 and 1 are reset; entries 2 to 15 keep values from an earlier
     * call when their column is off.
     */
    private void CargaCABEBT() {
        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if (pcICod.trim().equals("1")) {

            // The code column needs both pcICod "1" and the character at position 11 of getIMP()
            // being "1". getIMP() must be at least 12 characters long, or substring throws.
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piUSUCod != 0) {
                        // With plUSUImpPress the code column is four characters wider, so code
                        // width 6 becomes 10.
                        piWLIN[0] = piUSUCod + 4;
                    }
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            // Widths over 6 pad "CODIGO"; smaller ones cut it, so width 4 gives "CODI".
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

        // With every column on and code width 6 the line reaches 72 characters (7+26+8+5+7+7+8+4).
        // Cutting at 60 drops the amount and unit titles.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }

    }

    /**
     * Same layout as CargaCABEBT, clamped to 48 characters. With every column on the 72-character
     * line loses everything after the group title.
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
     * Epson variant: the description is 20 wide instead of 25 and the line is clamped to 40
     * characters. All columns with code width 6 give 67 characters, cut to 40.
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

    /**
     * Writes the listing header into the temporary print table: a "C" row 1 with the title, a "C"
     * row 6 with the date and time, and an "F" row 8 with the column titles. Run a CargaCABEBT
     * variant first, because pcWTITU is used as it stands.
     */
    private boolean CargaCABE1() {
        boolean lRes = true;

        try {

            gestorIMP.GrabaTmp("C", 1, "", "Listado Inventario", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", 0.0F, 0, 0, "");

            String cDato = "Fecha :" + getFechaActual()
                    + ' ' + getHoraActual();
            // The date text is left-padded to 60, so it lines up at the right edge of the
            // 60-character line.
            String cDato1 = MdShared.LPAD(cDato, 60);

            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", 0.0F, 0, 0, "");


            // Titles built by the 48- and 40-character variants are padded out to 60 here.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", 0.0F, 0, 0, "");
        } catch (Exception e) {
            // On failure the message is shown and false is returned. Rows already written before
            // the failing call stay in the table.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }
}
