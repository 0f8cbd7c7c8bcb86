package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;
import com.epson.epos2.printer.ReceiveListener;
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

public class FrmImpriRecarga extends Activity implements ReceiveListener {

    private Agente oAgente;

    private ProgressDialog progress;
    private boolean plEmpieza = false;

    private Handler handler = null;

    private Font arial;
    private Font arialSmall;
    private Font arial15;

    private static String pcNomFichero;
    private String pcNomFac;
    public int piNumCamposMinimo;
    private final String[] listaCampos;

    //PDF
    private String pcNomLogo;

    private boolean plSD;

    InputStream mmInputStream;
    OutputStream mmOutputStream;

    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int piRecarga;
    /**
     * Volatile so a stop requested from another thread is seen by the worker loop.
     */
    volatile boolean stopWorker;

    private String pcShEmisor;


    /**
     * Starts a background reader on mmInputStream that splits incoming bytes into lines ended by
     * byte 10, the line feed. It returns at once, and the loop ends when stopWorker is set, the
     * thread is interrupted or a read fails.
     */
    void beginListenForData() {
        try {
            final byte delimiter = 10;
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // The copy holds only the finished line, without the line
                                        // feed, so readBuffer can be reused from position 0.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        // Bytes build up here until a line feed arrives. The
                                        // buffer holds 1024 of them, and the line feed itself is
                                        // never stored.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else if (plEmpieza) {
                                stopWorker = true;
                                mmOutputStream.flush();
                                progress.dismiss();
                            }
                        } catch (IOException ignored) {
                            // Any read or flush failure ends the loop for good; beginListenForData
                            // must be called again to restart it.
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
     * Blocks the calling thread; an interruption cuts the wait short without notice.
     */
    public void Retardo(int milisegundos) {
        try {
            Thread.sleep(milisegundos);
        } catch (Exception ignored) {
        }
    }

    private void AbrirPDF() {
        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Lets the outside viewer open the content URI without storage access of its own.
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Modificación de permisos
        File f = new File(pcNomFac);
        // The authority must match the FileProvider declared in the manifest, and pcNomFac must
        // lie in a path it exposes. CargaPath must have run first, or pcNomFac is null.
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        AbrePDF.setDataAndType(contentUri, "application/pdf");
        startActivity(AbrePDF);
    }

    protected void SendEmail() {
    }

    /**
     * Page header: a one-column table with the document box on top and the column titles beneath
     * it.
     */
    private Element CABPDF(int iPag) {
        Element element;
        PdfPCell cell;
        //Creamos una tabla de 1 columna
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);

        //Metemos dentro de la celda un elemento
        element = TipoDocu(iPag);
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);

        element = TituLin();
        cell = new PdfPCell((PdfPTable) element);
        cell.setColspan(2);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        return table;
    }

    /**
     * One data row. c1 to c3 are always written; c4 to c8 only when piNumCamposMinimo reaches
     * their position. The cell count then matches the widths chosen below.
     */
    private Element LINEAPDF(String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8) {
        PdfPCell cell;
        //Anchos de columna según el número de campos
        float[] piCamposX;

        switch (piNumCamposMinimo) {
            case 1:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 2:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 3:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 4:
                piCamposX = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piCamposX = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                piCamposX = new float[]{9, 35, 6};
        }

        PdfPTable table = new PdfPTable(piCamposX);
        table.setWidthPercentage(100);

        //Metemos dentro de cada celda un elemento distinto
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        if (piNumCamposMinimo >= 4) {
            cell = new PdfPCell(new Paragraph(c4, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 5) {
            cell = new PdfPCell(new Paragraph(c5, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 6) {
            cell = new PdfPCell(new Paragraph(c6, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        // c7 is taken as a file name under MiBaseDeDatos/Pictures in the app's external files
        // directory. Load errors are only logged and leave img null.
        if (piNumCamposMinimo >= 7) {
            Image img = null;
            try {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Pictures/");
                String pcNomImagen = dir.getAbsolutePath() + "/" + c7;
                img = Image.getInstance(pcNomImagen);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (img != null) {
                cell.addElement(new Chunk(img, 5, -5));
            } else {
                cell = new PdfPCell(new Paragraph(c7, arial));
                cell.setBorderWidth(0);
                cell.setBorderWidthLeft(0);
                cell.setBorderWidthRight(0);
                cell.setBorderWidthTop(0);
                cell.setBorderWidthBottom(0);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            }

            table.addCell(cell);
        }

        if (piNumCamposMinimo >= 8) {
            cell = new PdfPCell(new Paragraph(c8, arial));
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(cell);
        }

        return table;
    }

    /**
     * Page heading box: recharge number, date and issuer, then agent and plate, then page number.
     */
    private Element TipoDocu(int iPag) {
        PdfPCell cell;
        String cMatricula = "";

        //Creamos una tabla de 1 columna
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        //Metemos dentro de cada celda un elemento distinto
        cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        // 72 points is one inch in iText units, enough for the three lines below.
        cell.setFixedHeight(72f);

        // If the vehicle lookup fails, the plate is left empty and the heading is still printed.
        try {
            cMatricula = LeerDatosVehiculo(String.valueOf(oAgente.getCodigo()));
        } catch (Exception ignored) {
        }

        // %03d pads with zeros, so recharge 7 prints as "007". %3d below pads with spaces, so
        // agent 5 prints as "  5".
        String c1 = "Listado de Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ") del " + getFechaActual() + "    Emisor(" + pcShEmisor + ")";
        String c2 = MdShared.RPAD("Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom() + "  " + cMatricula, 195);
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
     * Header row built from listaCampos[1] to listaCampos[piNumCamposMinimo], with index 0 never
     * read. listaCampos needs at least five entries, and more when piNumCamposMinimo is above 4.
     */
    private Element TituLin() {
        PdfPCell cell;

        float[] piCamposX;
        switch (piNumCamposMinimo) {
            case 1:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 2:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 3:
                piCamposX = new float[]{9, 35, 6};
                break;
            case 4:
                piCamposX = new float[]{9, 35, 6, 16};
                break;
            case 5:
                piCamposX = new float[]{9, 35, 6, 16, 6};
                break;
            case 6:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6};
                break;
            case 7:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6};
                break;
            case 8:
                piCamposX = new float[]{9, 35, 6, 16, 6, 6, 6, 6};
                break;
            default:
                piCamposX = new float[]{9, 35, 6};
        }

        PdfPTable table = new PdfPTable(piCamposX);
        table.setWidthPercentage(100);

        //Metemos dentro de cada celda un elemento distinto
        cell = new PdfPCell(new Paragraph(listaCampos[1], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[2], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[3], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Paragraph(listaCampos[4], arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setGrayFill(0.85f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);

        // Headers past the fourth are added only when their text is not empty.
        for (int i = 5; i <= piNumCamposMinimo; i++) {
            if (!listaCampos[i].equals("")) {
                cell = new PdfPCell(new Paragraph(listaCampos[i], arialSmall));
                cell.setPadding(2);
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
     * Footer: one borderless, right-aligned cell holding c1.
     */
    private Element PIEPDF(String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8) {
        PdfPCell cell;
        //Creamos una tabla de 1 columna
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        //Metemos en la celda el primer texto
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        return table;
    }

    /**
     * Empty cell with no padding and a thin 0.3 border, spanning the given columns and rows.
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
     * Sets pcNomFac and pcNomLogo. Returns false only if building the paths throws. pcNomFichero
     * must not be null, since the first trim runs outside any try.
     */
    private boolean CargaPath() {
        boolean lRes = false;
        String pcNomFich = pcNomFichero.trim();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date today = new Date();
            // The name becomes pcNomFichero-yyyy_MM_dd.pdf. If formatting fails, the trimmed name
            // is used without the date.
            pcNomFich = pcNomFichero.trim() + "-" + formatter.format(today);
        } catch (Exception ignored) {
        }

        try {
            // plSD picks the app's external files directory; otherwise the databases folder beside
            // the app's files directory is used.
            if (plSD) {
                File dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "MiBaseDeDatos");
                    // mkdirs also creates any missing parent folders.
                    dir.mkdirs(); //Si no existe el directorio lo crea!!!
                }
                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
                lRes = true;
            } else {
                File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");
                if (!dir.exists()) {
                    System.out.println("creando directorio: " + "databases");
                    // mkdir creates only the last folder; its parent is the app's own data
                    // directory.
                    dir.mkdir(); //Si no existe el directorio lo crea!!!
                }
                pcNomFac = dir.getAbsolutePath() + "/" + pcNomFich + ".pdf";
                pcNomLogo = dir.getAbsolutePath() + "/logo.jpg";
                lRes = true;
            }

        } catch (Exception io) {
        }
        return lRes;
    }


}
