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
import welrozo.beans.Agente;

public class FrmImpriPendCobro extends Activity implements ReceiveListener {

    private Font arial;
    private Font arialSmall;
    private Font arial15;
    private Font arial20;
    private ProgressDialog progress2;
    private ProgressDialog progress;
	private Agente oAgente;
    private String pcNomFac;
    private String pcNomLogo;
    private int piRetardoBT;
	private int piLinYaImp;
	private int piXXLin;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;

    /*
     * CreandoPDF builds the PDF report; Hilo loads the data and drives
     * the Bluetooth printing flow.
     */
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
        protected Integer doInBackground(String... params) {
            String cQuery;
            Cursor rdr1;
            int iLin;
            String cT1, cT2, cT3, cT4, cT5, cTx;
            Image img;
            int i1, irr;
            int iPaginas;
            int iResto;
            int iPag;
            int iMaxLin;
            iMaxLin=20;
            iPag = 0;
            myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = myBBDAdapter.getWritableDatabase();
            try {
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
                final FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
                PdfWriter.getInstance(document, ficheroPdf);
                document.open();
                document.newPage();
                try {
                    // Only a missing logo file is tolerated; the report is then built without it.
                    img = Image.getInstance(pcNomLogo);
                    // Letter is 612 points wide; minus two 36-point margins, that leaves 540
                    // points, so the logo spans the full text width.
                    img.scaleAbsolute(540, 75);
                    document.add(img);
                }catch (FileNotFoundException e) {}
                Paragraph pl1 = new Paragraph("     ");
                document.add(pl1);
                // Pages and leftover rows come from the line count. For example, piXXLin 45 gives
                // 3 pages with 5 rows left over. piXXLin 40 gives 3 pages with 0 left over, so
                // only the two full pages print and the leftover block is skipped.
                iPaginas = (piXXLin / iMaxLin) + 1;
                iResto = piXXLin % iMaxLin;
                // Every page reruns the same query and skips rows whose fiImpLin is below this
                // counter. The counter must rise with each line written, or rows print again on
                // the next page.
                piLinYaImp = 1;
                if (iPaginas > 1) {
                    for (i1 = 0; i1 < iPaginas - 1; i1++) {
                        iPag = iPag + 1;
                        Element oCAB = CABPDF(iPag);
                        document.add(oCAB);
                        // Rows sort by fcImpTip before fiImpLin, so all 'L' rows come before 'M'
                        // rows. The piLinYaImp filter compares fiImpLin across both types.
                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                        iLin = 0;
                        rdr1 = dbb.rawQuery(cQuery, null);
                        if (rdr1.moveToFirst()) {
                            do {
                                if (rdr1.getInt(1) >= piLinYaImp) {
                                    cT1 = rdr1.getString(4).trim();
                                    cT2 = rdr1.getString(5).trim();
                                    cT3 = rdr1.getString(6).trim();
                                    cT4 = rdr1.getString(7).trim();
                                    cT5 = rdr1.getString(8).trim();
                                    cTx = rdr1.getString(3).trim();
                                    // fcImpTx replaces all columns for these rows. Rows with
                                    // "Recibi" also get two blank lines before them.
                                    if (cTx.contains("Recibi") || cTx.contains("como pago")) {
                                        cT1 = cTx;
                                        cT2 = "";
                                        cT3 = "";
                                        cT4 = "";
                                        cT5 = "";
                                        if (cT1.contains("Recibi")) {
                                            Element oLin = LINEAPDF(" ", " ", " ", " ", " ");
                                            document.add(oLin);
                                            Element oLin2 = LINEAPDF(" ", " ", " ", " ", " ");
                                            document.add(oLin2);
                                            cT1 = cT1.replace(")", " \u0080 )");
                                        }
                                        // The text line is written here on its own and again below
                                        Element oLinx = LINEAPDF(cT1, "", " ", "", "");
                                        document.add(oLinx);
                                        // This row writes two lines, so it adds two to piLinYaImp
                                        // and to the page count.
                                        piLinYaImp = piLinYaImp + 1;
                                        iLin = iLin + 1;
                                    }
                                    Element oLinxx = LINEAPDF(cT1, cT2, cT3, cT5, cT4);
                                    document.add(oLinxx);
                                    piLinYaImp = piLinYaImp + 1;
                                    iLin = iLin + 1;
                                }
                            } while (rdr1.moveToNext() && iLin < iMaxLin + 1);
                        }
                        rdr1.close();
                        // No page break after the last full page when there is no leftover, so the
                        // document never ends on an empty page. With piXXLin 40, the break after
                        // page 2 is omitted.
                        if (iResto != 0 || iPag != iPaginas - 1) {
                            document.newPage();
                        }
                    }
                }
                // With fewer than 20 lines, only this block runs. With piXXLin 0, the PDF holds
                // just the logo and one blank paragraph.
                if (iResto != 0) {
                    iPag = iPag + 1;
                    Element oCAB = CABPDF(iPag);
                    document.add(oCAB);
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                    iLin = 0;
                    rdr1 = dbb.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst()) {
                        do {
                            if (rdr1.getInt(1) >= piLinYaImp) {
                                cT1 = rdr1.getString(4).trim();
                                cT2 = rdr1.getString(5).trim();
                                cT3 = rdr1.getString(6).trim();
                                cT4 = rdr1.getString(7).trim();
                                cT5 = rdr1.getString(8).trim();
                                cTx = rdr1.getString(3).trim();
                                if (cTx.contains("Recibi") || cTx.contains("como pago")) {
                                    cT1 = cTx;
                                    cT2 = "";
                                    cT3 = "";
                                    cT4 = "";
                                    cT5 = "";
                                    if (cT1.contains("Recibi")) {
                                        Element oLin = LINEAPDF(" ", " ", " ", " ", " ");
                                        document.add(oLin);
                                        Element oLin2 = LINEAPDF(" ", " ", " ", " ", " ");
                                        document.add(oLin2);
                                        cT1 = cT1.replace(")", " \u0080 )");
                                    }
                                }
                                Element oLinxx = LINEAPDF(cT1, cT2, cT3, cT5, cT4);
                                document.add(oLinxx);
                                piLinYaImp = piLinYaImp + 1;
                                iLin = iLin + 1;
                            }
                        } while (rdr1.moveToNext() && iLin < iResto + 1);
                    }
                    rdr1.close();
                    // Pads the last page with blank paragraphs up to the full page height. With 5
                    // leftover rows, 15 blanks are added.
                    for (irr = 0; irr < (iMaxLin - iResto); irr++) {
                        Paragraph px = new Paragraph(" ");
                        document.add(px);
                    }
                }
                document.close();
            } catch (FileNotFoundException e){
                Aviso(e.getMessage());
            }catch (DocumentException e) {
                Aviso(e.getMessage());
            } catch (Exception e) {
                Aviso(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();
            // The database opened in doInBackground is closed here, once the background work has
            // finished.
            dbb.close();
            EnviarEmail();
        }

    }
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            // plBT takes precedence over plPDF. If neither is set, no data is loaded.
            if (plBT) {
                plFind = findBT();
                if (plFind) {
					// Printer type 3 skips openBT and counts as already open.
					if (oAgente.getImpresora()!=3){
						plOpen = openBT();
					} else {
						plOpen = true;
					}
                    if (plOpen) {
                        CargaDatos();
                    } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            }else{
                if (plPDF){
                    CargaDatos();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress2.dismiss();
            String cMensa = "";
            String cMensa1 = "";
            // Runs before the error check, on both the Bluetooth and the PDF path.
            Retardo(piRetardoBT);
            cMensa1 = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 3:
                    cMensa = "(Error en la conexion bluetooth)";
                    break;
                case 4:
                    cMensa = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa = "(Cerrando dispositivo)";
            }
            // Any non-blank pcERROR_MENS counts as a failure. A code outside 3 to 9 leaves the
            // context text empty.
            if (!cMensa1.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",cMensa,cMensa1);
            } else {
                if (plBT){
                    ImpresionBT();
                } else if (plPDF){
                    CreandoPDF oHilog = new CreandoPDF();
                    oHilog.execute();
                }
                // The flags are reset only after success; after an error they stay set.
                plPDF = false;
                plBT = false;
            }
        }
    }
}
