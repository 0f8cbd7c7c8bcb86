package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import welrozo.bbdd.GestorBD;

/**
 * Activity that turns the rows of the TmpImp table into a PDF written to pcNomFac; CreandoPDF does
 * the work off the UI thread.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener  {

    /**
     * Highest column index, inclusive, that the detail loops fill from listaCampos. It must stay
     * at or below 8, since lista holds indexes 0 to 8 and index 0 is never used.
     */
    public int piNumCamposMinimo;        // Campo mas alto con valor mostrado

    private String pcNomFac;
    private String pcNomLogo;

    private ProgressDialog progress;

    private Font arial;
    private Font arial15;
    private Font arial20;
    private Font arialSmall;

    /**
     * Column labels by position. They are compared as exact strings, leading space included, so "
     * Unid." matches but "Unid." does not.
     */
    private final String[] listaCampos;

    //*************************************************************************************
    //                           CREANDO PDF
    //*************************************************************************************
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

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
        protected Integer doInBackground(String... arg0) {

            int i;
            Element CabeceraPDF;
            Element LineaPDF;

            boolean lInicio = true;
            int iPag = 0;
            int iLin = 0;
            int iMaxLin = 40;
            String cQuery = "";
            String c1 = "";
            String c2 = "";
            String c3 = "";
            String c4 = "";
            String c5 = "";
            String c6 = "";
            String c7 = "";
            String c8 = "";

            String[] lista = new String[9];


            // The database stays open for the whole task and is closed only in onPostExecute.
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();

            try {
                // Defino Fuente arial para el Contenido
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);
                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);
                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);
                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                Document document = new Document(PageSize.LETTER);
                document.setMargins(36, 36, 36, 36);

                // Asociamos el documento al fichero de salida
                FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
                PdfWriter.getInstance(document, ficheroPdf);

                document.open();

                document.newPage();

                // Only a missing logo file is skipped. Any other failure while loading it reaches
                // the outer catch and ends the PDF.
                try {
                    Image logo = Image.getInstance(pcNomLogo);
                    // On a LETTER page 612 points wide with 36-point margins, 612 - 36 - 36 = 540,
                    // so the logo fills the text width.
                    logo.scaleAbsolute(540f, 75f);
                    document.add(logo);
                } catch (FileNotFoundException e) {
                    // Sin logo: se continúa sin él
                }

                Paragraph lineArial = new Paragraph("     ");
                document.add(lineArial);

                // Ordering by fcImpTip prints all 'L' rows before the 'M' rows. The column
                // positions read below follow this select list, so reordering it shifts every
                // getString index.
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' " +
                        "ORDER BY fcImpTip, fiImpLin";

                Cursor rdr1 = dbb.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    do {
                        // The header goes out once, before the first row. With no rows the page
                        // has only the logo.
                        if (lInicio) {
                            lInicio = false;
                            iPag = iPag + 1;
                            CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);
                        }

                        // Lot rows leave c1 blank. Positions 10 and 11 hold fcImpT8 and fcImpT9
                        // here and are used for the Env and Fab text.
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            // datos de la tabla de Lotes
                            c1 = "";
                            c2 = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals(""))
                                c2 = c2 + " Cad:" + rdr1.getString(4).trim();
                            if (!rdr1.getString(5).trim().equals(""))
                                c2 = c2 + " Con:" + rdr1.getString(5).trim();

                            if (!rdr1.getString(10).trim().equals(""))
                                c2 = c2 + " Env:" + rdr1.getString(10).trim();
                            if (!rdr1.getString(11).trim().equals(""))
                                c2 = c2 + " Fab:" + rdr1.getString(11).trim();

                            c3 = rdr1.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // Ajusto el importe a los campos elegidos
                            for (i = 4; i <= piNumCamposMinimo; i++) {
                                if (!listaCampos[i].equals("")) {
                                    if (listaCampos[i].equals(" Agrupación"))
                                        lista[i] = rdr1.getString(8).trim();
                                    if (listaCampos[i].equals(" Resto"))
                                        lista[i] = rdr1.getString(9).trim();
                                    if (listaCampos[i].equals(" Unid."))
                                        lista[i] = rdr1.getString(7).trim();
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();

                            // PDF Linea de Detalle Producto
                            LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);

                        } else {

                            c1 = rdr1.getString(4).trim();
                            c2 = rdr1.getString(5).trim();
                            c3 = rdr1.getString(6).trim();

                            lista[1] = c1;
                            lista[2] = c2;
                            lista[3] = c3;
                            lista[4] = "";
                            lista[5] = "";
                            lista[6] = "";
                            lista[7] = "";
                            lista[8] = "";

                            // Ajusto el importe a los campos elegidos
                            for (i = 4; i <= piNumCamposMinimo; i++) {
                                if (!listaCampos[i].equals("")) {
                                    if (listaCampos[i].equals(" Agrupación"))
                                        lista[i] = rdr1.getString(8).trim();
                                    if (listaCampos[i].equals(" Resto"))
                                        lista[i] = rdr1.getString(9).trim();
                                    if (listaCampos[i].equals(" Valor"))
                                        lista[i] = rdr1.getString(10).trim();
                                    if (listaCampos[i].equals(" Importe"))
                                        lista[i] = rdr1.getString(11).trim();
                                    if (listaCampos[i].equals(" Unid."))
                                        lista[i] = rdr1.getString(7).trim();
                                }
                            }

                            c4 = lista[4].trim();
                            c5 = lista[5].trim();
                            c6 = lista[6].trim();
                            c7 = lista[7].trim();
                            c8 = lista[8].trim();

                            // PDF Linea de Detalle Producto
                            LineaPDF = LINEAPDF(c1,c2,c3,c4,c5,c6,c7,c8);
                            document.add(LineaPDF);
                        }

                        iLin = iLin + 1;

                        // A break happens once iLin reaches 41, so each page holds 41 detail
                        // lines. If the last row triggers it, the footer lands on a fresh page
                        // that has only the logo and header.
                        if (iLin > iMaxLin) {
                            iPag = iPag + 1;
                            document.newPage();
                            try {
                                Image logo = Image.getInstance(pcNomLogo);
                                logo.scaleAbsolute(540f, 75f);
                                document.add(logo);
                            } catch (FileNotFoundException e) {
                                // Sin logo: se continúa sin él
                            }
                            CabeceraPDF = CABPDF(iPag);
                            document.add(CabeceraPDF);
                            iLin = 0;
                        }

                    } while (rdr1.moveToNext());
                }

                rdr1.close();

                // Mostrar Texto Pie
                if (!("1".trim().equals("0"))) {
                    // Only the 'T' row with line number 1 is used as footer text. Each match is
                    // preceded by a blank paragraph.
                    cQuery = "SELECT fcImpTx " +
                            "FROM TmpImp " +
                            "WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";

                    Cursor rdr = dbb.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            // PDF Linea de Detalle PIE
                            document.add(new Paragraph(" "));
                            c1 = rdr.getString(0).trim();
                            CabeceraPDF = PIEPDF(c1,"","","","","","","");
                            document.add(CabeceraPDF);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                }

                // Closing the document writes the finished PDF out through ficheroPdf. On any
                // exception above, this line is not reached.
                document.close();


            } catch (FileNotFoundException fileEx) {
                Aviso(fileEx.getMessage());
            } catch (DocumentException docEx) {
                Aviso(docEx.getMessage());
            } catch (Exception ex) {
                Aviso(ex.getMessage());
            }

            // The result is not used by onPostExecute.
            return null;
        }


        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();

            dbb.close();
            // The PDF is opened whether or not generation succeeded.
            AbrirPDF();
        }

    }

}
