package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/*
 * Background printing tasks that send the pending-collection document
 * to the Bluetooth printer and report the result.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener {
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    /**
     * Detail lines per page, one slot per page. Pages are the non-zero slots, and a page counts as
     * the last one when the following slot is zero, so the slot after the last page must hold
     * zero.
     */
    private final int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;
    /**
     * Running count of detail lines already sent, shared by all pages of one run and reset to zero
     * at the start of each task.
     */
    private int piLinYaImp;
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piXXPapel;
    private ProgressDialog progress;

    OutputStream mmOutputStream;

    /**************************************************************
     * ************************************************************
     * ************************************************************
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER -
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER - BLUETOOTH
     * - THERMAL PRINTER
     * ************************************************************
     * ************************************************************
     **************************************************************/

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        /**
         * progress must already exist before execute. The dialog stays indeterminate because no
         * progress is ever published.
         */
        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping
            // outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * For each page this writes the header rows C, D and F, up to piLinporPag[x] detail rows L
         * and M, a carried total or padding, the footer rows P to X on the last page, then a feed
         * to piXXPapel lines. It always returns null; failures are left in piERROR_CODE and
         * pcERROR_MENS.
         */
        @Override
        protected Integer doInBackground(String... args) {
            String cQuery;
            Cursor rdr;
            String cLinea;
            String cCond;
            int iPag = 0;
            int iOKi;
            int iClaseCab = 8;
            float dSumSig = 0;

            // My Adapter
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                piLinYaImp = 0;
                // *******************************
                // CABECERA
                // CABECERA
                // CABECERA

                // Proceso Recorriendo Paginas
                for (int x = 0; x < 50; x++) {
                    if (piLinporPag[x] != 0) {
                        iPag++;
                        iOKi = 0;

                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                                + "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' "
                                + "ORDER BY fcImpTip, fiImpLin";
                        rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                int iCla = rdr.getInt(1);
                                cLinea = rdr.getString(3);
                                // Column 1 is fiImpLin, so "Pag:NN" (for example "Pag:03") is
                                // appended only to header row 8 of type C. Other header rows print
                                // unchanged on every page.
                                if (iCla == iClaseCab) {
                                    if (rdr.getString(0).trim().equals("C")) {
                                        cLinea += "Pag:"
                                                + String.format(
                                                Locale.getDefault(), "%02d",
                                                iPag);
                                    }
                                }
                                cLinea = cLinea + "\n";
                                cCond = rdr.getString(2);
                                // Conditions "d" and "s" wrap a single line between an opening and
                                // a closing call, so the mode never carries into the next line.
                                // Any other value writes the line as it is.
                                if (cCond.trim().equals("d")) {
                                    pDOBLESI();
                                    // getBytes() encodes with the platform default charset.
                                    mmOutputStream.write(cLinea.getBytes());
                                    pDOBLENO();
                                } else {
                                    if (cCond.trim().equals("s")) {
                                        pSUBRASI();
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                        pSUBRANO();
                                    } else {
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                    }
                                }
                                iOKi++;
                                // * Retardo pAgrupado
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            } while (rdr.moveToNext());
                        }
                        rdr.close();

                        // *************************************
                        // DETALLE
                        // DETALLE
                        // DETALLE
                        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo "
                                + "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "
                                + "OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                        // The loop ends once iLin reaches this page's quota piLinporPag[x]. With
                        // quotas {20, 20, 7, 0}, page 1 prints lines 1 to 20, page 2 lines 21 to
                        // 40 and page 3 lines 41 to 47.
                        int iLin = 0;
                        rdr = dbT.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                // Each page re-reads every detail row and skips those whose
                                // fiImpLin is not above piLinYaImp, so a page resumes right after
                                // the last line the previous page printed. This holds only while
                                // fiImpLin numbers the detail rows 1, 2, 3... in query order; a
                                // gap or repeat would skip or reprint lines.
                                if (rdr.getInt(1) > piLinYaImp) {
                                    cLinea = rdr.getString(3);
                                    cLinea = cLinea + "\n";
                                    cCond = rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                        pDOBLENO();
                                    } else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                        }
                                    }
                                    piLinYaImp = piLinYaImp + 1;
                                    iLin++;
                                    iOKi++;
                                    // * Retardo pAgrupado
                                    if (piRetardoBTli != 0) {
                                        Retardo(piRetardoBTli);
                                    }
                                    // dSumSig is never reset between pages, so each "Suma y Sigue"
                                    // shows the total of all detail lines printed so far, not just
                                    // this page.
                                    dSumSig = dSumSig + rdr.getFloat(4);
                                }
                            } while (rdr.moveToNext()
                                    && iLin < piLinporPag[x]);
                        }
                        rdr.close();

                        // DETALLE SUMA-SIGUE PAGINA AL PIE
                        if (piLinporPag[x] == piHuecoG) {
                            cLinea = " Suma y Sigue "
                                    + String.format(Locale.getDefault(),
                                    "%10.2f", dSumSig);
                            // Right-aligns the total. With dSumSig 1234.5, the text " Suma y Sigue
                            // 1234.50" is 24 characters, so 35 spaces precede the trimmed
                            // 23-character text, ending at column 58. No newline is added here;
                            // pSALTA(1) follows.
                            cLinea = MdShared.Repite(" ", 59 - cLinea.length()) + cLinea.trim();
                            mmOutputStream.write(cLinea.getBytes());
                            pSALTA(1);
                            iOKi++;
                        } else {
                            // DETALLE SUMA-SIGUE SI QUEDAN PAGINAS
                            if (piLinporPag[x] == piHuecoP
                                    && piLinporPag[x + 1] != 0) {
                                cLinea = " Suma y Sigue "
                                        + String.format(Locale.getDefault(),
                                        "%10.2f", dSumSig);
                                cLinea = MdShared.Repite(" ", 59 - cLinea.length()) + cLinea.trim();
                                mmOutputStream.write(cLinea.getBytes());
                                pSALTA(1);
                                iOKi++;
                            } else {
                                // Huecos
                                if ((piHuecoP - piLinporPag[x]) != 0) {
                                    pSALTA(piHuecoP - piLinporPag[x]);
                                    // Padding lines count toward iOKi so the final feed still adds
                                    // up to piXXPapel.
                                    iOKi += piHuecoP - piLinporPag[x];
                                }
                            }
                        }
                        // Only the last page, whose following slot is zero, gets the footer rows;
                        // earlier pages go straight to the feed.
                        if (piLinporPag[x + 1] == 0) {
                            // PIE
                            // PIE
                            // PIE
                            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                                    + "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' "
                                    + "OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' "
                                    + "OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' "
                                    + "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' "
                                    + "ORDER BY fcImpTip, fiImpLin";
                            // * Retardo
                            Retardo(piRetardoBT);
                            rdr = dbT.rawQuery(cQuery, null);
                            if (rdr.moveToFirst()) {
                                do {
                                    cLinea = rdr.getString(3);
                                    cLinea = cLinea + "\n";
                                    cCond = rdr.getString(2);
                                    if (cCond.trim().equals("d")) {
                                        pDOBLESI();
                                        mmOutputStream.write(cLinea
                                                .getBytes());
                                        pDOBLENO();
                                    } else {
                                        if (cCond.trim().equals("s")) {
                                            pSUBRASI();
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                            pSUBRANO();
                                        } else {
                                            mmOutputStream.write(cLinea
                                                    .getBytes());
                                        }
                                    }
                                    iOKi++;
                                } while (rdr.moveToNext());
                            }
                            rdr.close();

                            // iOKi counts every line this page wrote: header, detail, total or
                            // padding, and footer. The feed makes up the rest of piXXPapel, so the
                            // next page starts at the same place. With piXXPapel 66 and iOKi 50,
                            // 16 lines are fed.
                            if (piXXPapel - iOKi != 0) {
                                // * Retardo
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        } else {
                            if (piXXPapel - iOKi != 0) {
                                // * Retardo
                                Retardo(piRetardoBT);
                                pSALTAFINAL(piXXPapel - iOKi);
                            }
                        }
                    }
                }
                // Paginacion terminada
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            String cMensa = pcERROR_MENS;
            // Only codes 7 and 8 are set by this task; the other cases cover codes left by earlier
            // steps. Any unlisted code leaves the suffix empty.
            switch (piERROR_CODE) {
            case 3:
            case 4:
                cMensa1 = "(Buscando dispositivo)";
                break;
            case 5:
            case 6:
                cMensa1 = "(Abriendo dispositivo)";
                break;
            case 7:
            case 8:
                cMensa1 = "(Imprimiendo en dispositivo)";
                break;
            case 9:
                cMensa1 = "(Cerrando dispositivo)";
                break;
            }
            // The outcome depends on pcERROR_MENS alone. Every caught exception leaves it starting
            // with "Imprimiendo ", so it is never empty after a failure. The task never clears it,
            // so it must be empty before execute, or a finished print is still reported as an
            // error.
            if (!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

    /**************************************************************
     * ************************************************************
     * ************************************************************
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER -
     * BLUETOOTH - THERMAL PRINTER - BLUETOOTH - THERMAL PRINTER - BLUETOOTH
     * - THERMAL PRINTER
     * ************************************************************
     * ************************************************************
     **************************************************************/
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping
            // outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Prints the whole document as one page: all header, detail and footer rows with no page
         * quota, carried total or form feed, then six blank runs. Unlike ImprimiendoBT, no newline
         * is appended to any row here.
         */
        @Override
        protected Integer doInBackground(String... args) {
            String cQuery;
            Cursor rdr;
            String cLinea;
            String cCond;
            int iPag = 0;
            int iOKi;
            int iClaseCab = 8;
            float dSumSig = 0;

            // My Adapter
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                piLinYaImp = 0;
                // *******************************
                // CABECERA
                // CABECERA
                // CABECERA

                iPag++;
                iOKi = 0;
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                        + "WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' "
                        + "ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        int iCla = rdr.getInt(1);
                        cLinea = rdr.getString(3);
                        if (iCla == iClaseCab) {
                            // With a single page, header row 8 of type C always gets "Pag:01".
                            if (rdr.getString(0).trim().equals("C")) {
                                cLinea += "Pag:"
                                        + String.format(Locale.getDefault(),
                                        "%02d", iPag);
                            }
                        }
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            pDOBLESI();
                            mmOutputStream.write(cLinea.getBytes());
                            pDOBLENO();
                        } else {
                            if (cCond.trim().equals("s")) {
                                pSUBRASI();
                                mmOutputStream.write(cLinea.getBytes());
                                // Rows marked "s" are followed by a 48-character rule (a space, 46
                                // dashes and a space), written before the closing call.
                                cLinea = " "
                                        + MdShared.Repite("-", 46)
                                        + " ";
                                mmOutputStream.write(cLinea.getBytes());
                                pSUBRANO();
                            } else {
                                mmOutputStream.write(cLinea.getBytes());
                            }
                        }
                        iOKi++;
                        // * Retardo
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                // *************************************
                // DETALLE
                // DETALLE
                // DETALLE
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo "
                        + "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "
                        + "OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                int iLin = 0;
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        // piLinYaImp starts at zero and this loop has no quota, so every detail
                        // row with fiImpLin above zero is printed.
                        if (rdr.getInt(1) > piLinYaImp) {
                            cLinea = rdr.getString(3);
                            cCond = rdr.getString(2);
                            if (cCond.trim().equals("d")) {
                                pDOBLESI();
                                mmOutputStream.write(cLinea.getBytes());
                                pDOBLENO();
                            } else {
                                if (cCond.trim().equals("s")) {
                                    pSUBRASI();
                                    mmOutputStream.write(cLinea.getBytes());
                                    cLinea = " "
                                            + MdShared.Repite("-",
                                            46) + " ";
                                    mmOutputStream.write(cLinea.getBytes());
                                    pSUBRANO();
                                } else {
                                    mmOutputStream.write(cLinea.getBytes());
                                }
                            }
                            piLinYaImp = piLinYaImp + 1;
                            iLin++;
                            iOKi++;
                            // * Retardo pAgrupado
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig = dSumSig + rdr.getFloat(4);
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                // *************************************
                // PIE
                // PIE
                // PIE
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp "
                        + "WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' "
                        + "OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' "
                        + "OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' "
                        + "OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' "
                        + "ORDER BY fcImpTip, fiImpLin";
                // * Retardo
                Retardo(piRetardoBT);
                // One pause before the footer rows, which have no per-line delay.
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cLinea = rdr.getString(3);
                        cCond = rdr.getString(2);
                        if (cCond.trim().equals("d")) {
                            pDOBLESI();
                            mmOutputStream.write(cLinea.getBytes());
                            pDOBLENO();
                        } else {
                            if (cCond.trim().equals("s")) {
                                pSUBRASI();
                                mmOutputStream.write(cLinea.getBytes());
                                cLinea = " "
                                        + MdShared.Repite("-", 46)
                                        + " ";
                                mmOutputStream.write(cLinea.getBytes());
                                pSUBRANO();
                            } else {
                                mmOutputStream.write(cLinea.getBytes());
                            }
                        }
                        iOKi++;
                    } while (rdr.moveToNext());
                }
                rdr.close();
                // DUMMY SALTOS PAPEL
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                cLinea = MdShared.Repite(" ", 48);
                mmOutputStream.write(cLinea.getBytes());
                plEmpieza = true;
                plImprimiendo = true;
                // *************************************
            } catch (NullPointerException ex) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";
            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
            case 3:
            case 4:
                cMensa1 = "(Buscando dispositivo)";
                break;
            case 5:
            case 6:
                cMensa1 = "(Abriendo dispositivo)";
                break;
            case 7:
            case 8:
                cMensa1 = "(Imprimiendo en dispositivo)";
                break;
            case 9:
                cMensa1 = "(Cerrando dispositivo)";
                break;
            }
            // As in ImprimiendoBT, any non-empty pcERROR_MENS counts as a failure.
            if (!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION " + cMensa1);
            } else {
                DialogoAviso("Impresion",
                        "¿Confirma que ha finalizado la impresion?", "", true,
                        true, true);
            }
        }
    }

}
