package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriEntInv extends Activity {

    private ESCPOSPrinter escposPrinter;
    private ProgressDialog progress;
    private boolean        plImprimiendo  = false;
    private boolean        plEmpieza      = false;
    private String         pcWTITU        = "";

    private static String  pcIUnd;                     // Unidades
    private static String  pcITar;                     // Tarifa
    private static String  pcIImp;                     // Importe
    private static String  pcIRes;                     // Resto unidades
    private static String  pcIDes;                     // Descripcion
    private static String  pcIExi;                     // Existencias
    private static String  pcIAgr;                     // Agregado

    private int           piUSUImp;                       // Digitos enteros del total
    private int           piRetardoBT;
    private int           piRetardoBTli;
    private int[]         piWLIN         = new int[50];

    private Integer       piERROR_CODE  = 0;
    private String        pcERROR_MENS  = "";

    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD     myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute(){
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
    }

        @Override
        protected Integer doInBackground(final String... args) {

            int     iCont      = 0;
            String  cQuery     = "";
            String  c1         = "";
            String  c2         = "";
            String  c3         = "";
            String  c4         = "";
            String  c5         = "";
            String  c6         = "";
            String  c7         = "";
            String  c8         = "";
            String  c11        = "";
            String  c21        = "";
            String  c31        = "";
            String  c41        = "";
            String  c51        = "";
            String  c61        = "";
            String  c71        = "";
            String  c81        = "";
            String  cLinea     = "";
            String  cLinea1    = "";
            String  cBlanco    = "";
            String  cBlanco2   = "";
            float   dSumSig    = (float) 0.00;
            boolean lInicio    = true;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();

            try {
                // Printing runs only when no earlier error message is set. Otherwise onPostExecute
                // reports that message.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    CargaCABEBT2();

                    cQuery = "";
                    // getString/getFloat below read by position in this SELECT (0 fcImpTip to 12
                    // fdImpo), so adding or reordering columns shifts every field read.
                    cQuery = cQuery + "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
                    cQuery = cQuery + "FROM TmpImp ";
                    cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                    cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
                    final Cursor rdr1 = dbT.rawQuery(cQuery, null);
                    // With no rows the loop is skipped, the sum stays 0, no total is printed, and
                    // only the blank lines, feed and cut follow.
                    if (rdr1.moveToFirst()) {
                        while (true) {
                            // The header is printed inside the loop only before the first row, so
                            // an empty result prints no header at all.
                            if (lInicio == true) {
                                String cLinea11 = "";

                                lInicio = false;
                                cBlanco = " " + MdShared.Repite(" ", 46) + " ";
                                escposPrinter.printNormal(cBlanco + "\n");
                                escposPrinter.printNormal(cBlanco + "\n");
                                cLinea11 = MdShared.Repite(" ", 14) + "=ENTRADA INVENTARIO=" + MdShared.Repite(" ", 14);
                                escposPrinter.printNormal(cLinea11 + "\n");
                                iCont = iCont + 1;
                                cLinea11="Fecha :" + getFechaActual() + "  " + getHoraActual();
                                // 47 characters plus the trailing space give the 48-character
                                // line.
                                cLinea11=MdShared.LPAD(cLinea11, 47) + " ";
                                escposPrinter.printNormal(cLinea11 + "\n");

                                cBlanco2 = " " + MdShared.Repite("-", 46) + " ";
                                // No newline here, so the title in pcWTITU is printed straight
                                // after the dashes.
                                escposPrinter.printNormal(cBlanco2);
                                iCont++;
                                c11       = "";
                                c11       = pcWTITU;
                                escposPrinter.printNormal(c11 + "\n");
                                cBlanco2 = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cBlanco2 + "\n");
                                iCont++;
                                // The per-line Retardo call is skipped when piRetardoBTli is 0.
                                if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                            }
                            cLinea = "";
                            c1     = "";
                            c2     = "";
                            c3     = "";
                            c4     = "";
                            c5     = "";
                            c6     = "";
                            c7     = "";
                            c8     = "";
                            // Lot rows are detected by fcImpCond (column 2) equal to "TZ", not by
                            // fcImpTip.
                            String cAuxi = rdr1.getString(2).trim();
                            if (cAuxi.equals("TZ")) {
                                // Linea de lote (TZ)
                                if (piWLIN[0] != 0) c1 = MdShared.Repite(" ", piWLIN[0]);
                                if (piWLIN[1] != 0) c1 = c1 + " ";
                                c11                      = "";
                                c11                      ="LOTE:" + rdr1.getString(3).trim();
                                if (!rdr1.getString(4).trim().equals("")) c11 = c11 + " Cad:" + rdr1.getString(4).trim();
                                if (!rdr1.getString(5).trim().equals("")) c11 = c11 + " Con:" + rdr1.getString(5).trim();
                                // For lot rows, columns 10 and 11 feed the Env and Fab parts,
                                // while for other rows they are printed as Tarifa and Importe.
                                if (!rdr1.getString(10).trim().equals("")) c11 = c11 + " Env:" + rdr1.getString(10).trim();
                                if (!rdr1.getString(11).trim().equals("")) c11 = c11 + " Fab:" + rdr1.getString(11).trim();
                                // Lot text is cut or padded to the description width piWLIN[2],
                                // and it prints even when pcIDes is not "1".
                                if (c11.length() > piWLIN[2]) c2 = c11.substring(0, piWLIN[2]);
                                else {
                                    c2     = MdShared.RPAD(c11, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) c2 = c2 + " ";
                            }
                            else {
                                // piWLIN holds pairs: an even index is a column width, and a
                                // non-zero odd index adds one separator space after that column.
                                if (piWLIN[0] != 0) {
                                    c11 = rdr1.getString(4).trim();
                                    if (c11.length() > piWLIN[0]) c1 = c11.substring(0, piWLIN[0]);
                                    else {
                                        c1     = MdShared.RPAD(c11, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) c1 = c1 + " ";
                                if (pcIDes.trim().equals("1")) {
                                    c21 = rdr1.getString(5).trim();
                                    if (c21.length() > piWLIN[2]) c2 = c21.substring(0, piWLIN[2]);
                                    else {
                                        c2     = MdShared.RPAD(c21, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) c2 = c2 + " ";
                                }
                            }
                            // Each optional column prints only when its flag is "1". Text longer
                            // than the width is cut, shorter text is padded to exactly the width,
                            // so columns stay aligned.
                            if (pcIExi.trim().equals("1")) {
                                c31 = rdr1.getString(6).trim();                                      // Existencias
                                if (c31.length() > piWLIN[4]) c3 = c31.substring(0, piWLIN[4]);
                                else {
                                    c3     = MdShared.LPAD(c31, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) c3 = c3 + " ";
                            }
                            if (pcIAgr.trim().equals("1")) {
                                c41 = rdr1.getString(8).trim();                                      // Agregado
                                if (c41.length() > piWLIN[6]) c4 = c41.substring(0, piWLIN[6]);
                                else {
                                    c4     = MdShared.LPAD(c41, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) c4 = c4 + " ";
                            }
                            if (pcIRes.trim().equals("1")) {
                                c51 = rdr1.getString(9).trim();                                     // Resto
                                if (c51.length() > piWLIN[8]) c5 = c51.substring(0, piWLIN[8]);
                                else {
                                    c5     = MdShared.LPAD(c51, piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) c5 = c5 + " ";
                            }
                            if (pcITar.trim().equals("1")) {
                                c61 = rdr1.getString(10).trim();                                        // Tarifa
                                if (c61.length() > piWLIN[10]) c6 = c61.substring(0, piWLIN[10]);
                                else {
                                    c6     = MdShared.LPAD(c61, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) c6 = c6 + " ";
                            }
                            if (pcIImp.trim().equals("1")) {
                                c71 = rdr1.getString(11).trim();                                      // Importe
                                if (c71.length() > piWLIN[12]) c7 = c71.substring(0, piWLIN[12]);
                                else {
                                    c7     = MdShared.LPAD(c71, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) c7 = c7 + " ";
                            }
                            if (pcIUnd.trim().equals("1")) {
                                c81 = rdr1.getString(7).trim();                                      // Unidad
                                if (c81.length() > piWLIN[14]) c8 = c81.substring(0, piWLIN[14]);
                                else {
                                    c8     = MdShared.LPAD(c81, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) c8 = c8 + " ";
                            }
                            cLinea = c1+c2+c3+c4+c5+c6+c7+c8;
                            // Every detail line is forced to 48 characters, the same width as the
                            // header lines (1 + 46 + 1).
                            if (cLinea.length() > 48) cLinea1 = cLinea.substring(0, 48);
                            else {
                                cLinea1=MdShared.RPAD(cLinea, 48);
                            }
                            escposPrinter.printNormal(cLinea1 + "\n");
                            iCont++;
                            // fdImpo is summed for every row, lot rows included, whether or not
                            // the Importe column is shown.
                            dSumSig += rdr1.getFloat(12);
                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                            if (rdr1.moveToNext() == false) break;
                        }
                    }
                    rdr1.close();
                    // The total line is skipped when the sum is exactly 0, including when positive
                    // and negative amounts cancel out.
                    if (dSumSig == (float) 0.00) ; // NADA
                    else {
                        c2  = "";
                        // The sum is formatted with piUSUImp integer digits and 2 decimals.
                        c1  = " TOTAL ENTRADA INVENTARIO " + fFormataImp(dSumSig,piUSUImp,2);
                        c2  = MdShared.LPAD(c1, 47) + " ";
                        escposPrinter.printNormal(c2 + "\n");
                        iCont++;
                    }
                    Retardo(piRetardoBT);
                    // ----------------
                    cBlanco = " " + MdShared.Repite(" ", 46) + " ";
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.printNormal(cBlanco + "\n");
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Both flags are set only after the paper cut. An exception leaves them
                    // unchanged.
                    plEmpieza   = true;
                    plImprimiendo     = true;
               }
           }
            catch (final NullPointerException e) { piERROR_CODE = 7; pcERROR_MENS = "Imprimiendo " + e.getMessage();                               }
            catch (final Exception e)            { piERROR_CODE = 8; pcERROR_MENS = "Imprimiendo " + e.getMessage();                                        }
            // The result is always null. Errors travel through piERROR_CODE and pcERROR_MENS
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(final Integer bytes) {
            String cMensa   = "";
            String cMensa1  = "";

            Retardo(piRetardoBT);
            progress.dismiss();
            cMensa = pcERROR_MENS;
            // Codes 1 to 9 name the stage that failed. Codes 7 and 8 come from the catch blocks in
            // doInBackground, and any other code adds no stage text.
            switch (piERROR_CODE){
                case 1: case 2:                        break;
                case 3: case 4: cMensa1 = "(Buscando dispositivo)";     break;
                case 5: case 6: cMensa1 = "(Abriendo dispositivo)";     break;
                case 7: case 8: cMensa1 = "(Imprimiendo en dispositivo)";break;
                case 9:         cMensa1 = "(Cerrando dispositivo)";      break;
            }
            // Any non-empty message is shown as an error. Only an empty one leads to the
            // confirmation dialog.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
            else { DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true); }
        }
    }



}
