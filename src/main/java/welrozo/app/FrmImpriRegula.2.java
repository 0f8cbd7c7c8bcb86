package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;

public class FrmImpriRegula extends Activity {

    private SQLiteDatabase db;
    
    private Agente oAgente;

    private String pcWTITU = "";
    private int[] piWLIN = new int[50];
    private String[] listaCampos = new String[9];
    public int piNumCamposMinimo = 0;
    private boolean plEmpieza = false;
    private Handler handler = null;
    
    private Font arial15 ;
    private Font arialSmall ;
    private Font arial ;

    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    int piRegularizacion;
    private String pcNomFac;
    private String pcNomLogo;
    private static String pcNomFichero;
    
    private ProgressDialog progress;
    
    private String pcFechaRegularizacion;
    
    OutputStream mmOutputStream;
    private String pcIDes;
    private String pcICod;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;

    private int piUSUCod;
    private boolean plSD;
    private boolean plUSUImpPress;
    
    void beginListenForData() {
        try {
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread that has one, such as the UI thread.
            final Handler handler = new Handler();

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            // Bytes are gathered into readBuffer until a newline. Then the line is copied out and
            // the position is reset, so a single line must fit in 1024 bytes.
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()
                            && !stopWorker) {
                        try {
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
                                // An empty read after plEmpieza is set is taken as the end of the
                                // exchange. The output is flushed, the progress dialog is closed
                                // and the loop ends.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        } catch (IOException ex) {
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
     * This blocks the calling thread for the given time. An interrupt ends the wait early and is
     * swallowed.
     */
    public void Retardo(int milisegundos){
      try {
        Thread.sleep(milisegundos);
      }
      catch(Exception e) { }
    }
    
    private void AbrirPDF() {

        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);

        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Without the read grant, the external viewer cannot open the content URI.
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);

        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        // pcNomFac has to be set by CargaPath first.
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);

        AbrePDF.setDataAndType(contentUri, "application/pdf");

        startActivity(AbrePDF);
    }

    protected void SendEmail() {
    }
    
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
        // The column header table is nested inside a single cell, so its own column widths stay in
        // effect under the document-type block.
        cell = new PdfPCell((PdfPTable) element);
        cell.setColspan(2);
        cell.setBorderWidth (0.3f);
        table.addCell(cell);

        return table;
    }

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
        
        // The widths are relative, not absolute. For 8 fields they add up to 90, so the code
        // column gets 9/90 = 10% of the row and the description 35/90, about 39%. TituLin uses the
        // same table, so both must change together or headers and rows stop lining up.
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

        // The number of cells added below for each piNumCamposMinimo has to equal the length of
        // wTipLin, otherwise iText does not complete the row.
        PdfPTable table = new PdfPTable(wTipLin);
        table.setWidthPercentage(100f);

        PdfPCell cell;

        // Codigo
        cell = new PdfPCell(new Paragraph(c1, arial));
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
                    // The image name in c7 is looked up under MiBaseDeDatos/Pictures in the app's
                    // external files directory. When loading fails, img stays null and c7 is
                    // printed as text.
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
        // 72 points equals one inch, which gives the title, agent and page lines a box of constant
        // size on every page.
        cell.setFixedHeight(72f);
        
        String c1 = "Listado de Regularización del " + getFechaActual();
        // Agent codes are right-aligned in 3 characters, so 7 prints as "  7".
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

    private Element TituLin() {

        float[] wTipLin;
        
        // This mirrors the widths in LINEAPDF so each header sits over its data column.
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

        // listaCampos has 9 slots, so piNumCamposMinimo must not exceed 8. The slots from 5 up to
        // piNumCamposMinimo must be non-null, and an empty slot adds no header cell.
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

        // Only c1 is printed, right-aligned in a single full-width column.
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
     * Zero padding lets a nested table fill the cell edge to edge.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();

        cell.setPadding(0.0f);
        cell.setBorderWidth (0.3f);

        cell.setColspan(colspan);
        cell.setRowspan(rowspan);

        return cell;
    }

    private boolean CargaPath() {

        // pcNomFichero is static and is dereferenced here, outside any try, so it must be set
        // before CargaPath runs.
        pcNomFichero.trim();

        String pcNomFich;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

            Date now = new Date();
            // The date is added as yyyy_MM_dd, so every run on the same day writes to the same PDF
            // path and replaces the earlier file.
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(now);
        } catch(Exception e) {
            pcNomFich = pcNomFichero.trim();
        }

        File dir;

        boolean lRes = false;

        try {
            // With plSD the file goes under external app storage, and mkdirs creates the whole
            // path. Otherwise it goes into the app's databases folder, where mkdir creates only
            // that last level.
            if (plSD) {
                dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    dir.mkdirs();

                }

                // Establecemos el nombre del fichero de salida
                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";

                lRes = true;

            } else {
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
        // This stays false only when an exception occurs while building the paths.
        return lRes;
    }

    private void CargaCABEBT() {

        String cQuery;
        Cursor rdr;

        cQuery = "SELECT REGULIN.fcReguFecha " +
                "FROM REGULIN " +
                "WHERE REGULIN.fiReguNum = " + piRegularizacion +
                " LIMIT 1";

        // LIMIT 1 means the loop reads at most one row. When no line matches,
        // pcFechaRegularizacion keeps whatever value it had before.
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

        // The code column is used only when pcICod is "1" and the twelfth character of the agent's
        // IMP string is "1". getIMP() must return at least 12 characters or substring throws.
        if (pcICod.trim().equals("1") && oAgente.getIMP().substring(11, 12).trim().equals("1")) {
            piWLIN[0] = piUSUCod; // almacenamos el ancho de Codigo
            if (plUSUImpPress) {
                piWLIN[0] = piUSUCod + 4; // almacenamos el ancho del codigo+4
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            // Widths above 6 pad the word CODIGO and smaller ones cut it, so width 4 gives "CODI".
            // A width of 0 skips this block entirely.
            if (piWLIN[0] > 6) { // si el ancho es superior a 6 hay que rellenar
                pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
            } else { // si no, cortamos el titulo al ancho
                pcWTITU = pcWTITU.substring(0, piWLIN[0]);
            }
            // Each even piWLIN slot holds a field width and the odd slot after it holds the
            // one-character gap that follows. The pairs run from index 0 up to 15.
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

        // The title is held at exactly 60 characters. With every field on and a code width of 6,
        // the parts add up to 7+26+8+5+7+7+8+4 = 72, so the cut at 60 ends right after TARIFA and
        // its space, and IMPORTE and UND drop out of the text title.
        if (pcWTITU.length() > 60) {
            pcWTITU = pcWTITU.substring(0, 60);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 60);
        }
    }

}
