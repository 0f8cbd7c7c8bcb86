package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {

    private int piRetardoBT;
    private int piRetardoBTli;

    private ProgressDialog progress;
    private String pcAdemas = "";
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plImprimiendo = false;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;          // Imprimir unidades
    private String pcIExi;          // Mostrar las existencias
    private String pcIDes;          // Imprimir las descripciones
    private int piUSUImp;           // Digitos enteros de los importes
    BluetoothSocket mmSocket;
    private ESCPOSPrinter escposPrinter;
    private String pcWTITU; // Titulo del listado
    /**
     * Even positions hold column widths and odd positions hold separator flags. A zero flag means
     * no blank follows the column before it. Positions 0-3 are code and description, and 4-15 are
     * the numeric columns.
     */
    private final int[] piWLIN; // Anchos de las columnas

    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            String cOpera = "Imprimiendo ";

            // Utilizar SQlite
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter = new ESCPOSPrinter();
            try {
                boolean lRepetido = false;
                float dSumSig = 0;
                int iRegLeido = 0;
                String cAux = "";
                String cImpT1 = "";
                String cImpT2 = "";
                String cImpT3 = "";
                String cImpT4 = "";
                String cImpT5 = "";
                String cImpT6 = "";
                String cQuery = "";
                String cTexto = "";
                // Nothing is printed when an error message is already set, and plImprimiendo stays
                // false.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);

                    int iLin = 0;
                    boolean lInicio = true;
                    CargaCABEBT();
                    // Rows are grouped by type in the order L, M, TZ, and by fiImpLin inside each
                    // type.
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5,"
                            +" fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"
                            +" FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M'"
                            +" OR TmpImp.fcImpTip = 'TZ'"
                            +"ORDER BY fcImpTip, fiImpLin";
                    Cursor rdr1 = dbT.rawQuery(cQuery, null);
                    if (rdr1.moveToFirst()) {
                        do {
                            if (lInicio == true) {
                                lInicio = false;
                                // 21 blanks, 18 characters of title and 21 blanks make a
                                // 60-character line.
                                cTexto = MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                iLin++;
                                cTexto = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                // 59 left-padded characters plus one blank keep the date line at
                                // the 60-character width.
                                cTexto = MdShared.LPAD(cTexto, 59)+" ";
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                iLin++;
                                cTexto = pcWTITU;
                                String cTituuno = cTexto;
                                cTexto = MdShared.Repite("-",60);
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                escposPrinter.printNormal("      "+cTituuno + "\n");
                                cTexto = MdShared.Repite("-",60);
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                iLin++;
                                // The per-line delay is applied only when piRetardoBTli is not
                                // zero.
                                if (piRetardoBTli == 0) {
                                } else {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            // Columnas de la linea, vacias si no se imprimen
                            cAux = "";    // Codigo articulo
                            String cSigArt = ""; // Descripcion articulo o datos del lote
                            cImpT1 = "";
                            cImpT2 = "";
                            cImpT3 = "";
                            cImpT4 = "";
                            cImpT5 = "";
                            cImpT6 = "";
                            // Rows whose fcImpCond is "TZ" print lot data instead of article data.
                            // The code column is filled with blanks so the lot text lines up under
                            // the description.
                            if (rdr1.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] == 0) {
                                } else {
                                    cAux = MdShared.Repite(" ",piWLIN[0]);
                                }
                                if (piWLIN[1] == 0) {
                                } else {
                                    cAux += " ";
                                }
                                cSigArt = "LOTE:"+rdr1.getString(3).trim();
                                if (rdr1.getString(4).trim().equals("")) {
                                } else {
                                    cSigArt += " Cad:"+rdr1.getString(4).trim();
                                }
                                if (rdr1.getString(5).trim().equals("")) {
                                } else {
                                    cSigArt += " Con:"+rdr1.getString(5).trim();
                                }
                                if (rdr1.getString(10).trim().equals("")) {
                                } else {
                                    cSigArt += " Env:"+rdr1.getString(10).trim();
                                }
                                if (rdr1.getString(11).trim().equals("")) {
                                } else {
                                    cSigArt += " Fab:"+rdr1.getString(11).trim();
                                }
                                // The lot text is cut or right-padded to the description width
                                // piWLIN[2], so the following columns keep their position.
                                if (cSigArt.length() > piWLIN[2]) {
                                    cSigArt = cSigArt.substring(0, piWLIN[2]);
                                } else {
                                    cSigArt = MdShared.RPAD(cSigArt, piWLIN[2]);
                                }
                                if (piWLIN[3] == 0) {
                                } else {
                                    cSigArt += " ";
                                }
                            } else {
                                // With a zero code width the code column is left out entirely.
                                if (piWLIN[0] == 0) {
                                } else {
                                    cTexto = rdr1.getString(4).trim();
                                    if (cTexto.length() > piWLIN[0]) {
                                        cAux = cTexto.substring(0, piWLIN[0]) ;
                                    } else {
                                        cAux = MdShared.RPAD(cTexto,piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] == 0) {
                                } else {
                                    cAux += " ";
                                }
                                // With descriptions turned off, cSigArt stays empty and the
                                // numeric columns shift left.
                                if (pcIDes.trim().equals("1")) {
                                    cSigArt = rdr1.getString(5).trim();
                                    if (cSigArt.length() > piWLIN[2]) {
                                        cSigArt = cSigArt.substring(0, piWLIN[2]);
                                    } else {
                                        cSigArt = MdShared.RPAD(cSigArt, piWLIN[2]);
                                    }
                                    if (piWLIN[3] == 0) {
                                    } else {
                                        cSigArt += " ";
                                    }
                                }
                            }
                            // Numeric columns are left-padded so they align on the right. For
                            // example, "12" in a width of 6 becomes four blanks followed by "12".
                            if (pcIExi.trim().equals("1")) {
                                cImpT1 = rdr1.getString(6).trim();
                                if (cImpT1.length() > piWLIN[4]) {
                                    cImpT1 = cImpT1.substring(0, piWLIN[4]);
                                } else {
                                    cImpT1 = MdShared.LPAD(cImpT1, piWLIN[4]);
                                }
                                if (piWLIN[5] == 0) {
                                } else {
                                    cImpT1 += " ";
                                }
                            }
                            if (pcIAgr.trim().equals("1")) {
                                cImpT2 = rdr1.getString(8).trim();
                                if (cImpT2.length() > piWLIN[6]) {
                                    cImpT2 = cImpT2.substring(0, piWLIN[6]);
                                } else {
                                    cImpT2 = MdShared.LPAD(cImpT2, piWLIN[6]);
                                }
                                if (piWLIN[7] == 0) {
                                } else {
                                    cImpT2 += " ";
                                }
                            }
                            if (pcIRes.trim().equals("1")) {
                                cImpT3 = rdr1.getString(9).trim();
                                if (cImpT3.length() > piWLIN[8]) {
                                    cImpT3 = cImpT3.substring(0, piWLIN[8]);
                                } else {
                                    cImpT3 = MdShared.LPAD(cImpT3, piWLIN[8]);
                                }
                                if (piWLIN[9] == 0) {
                                } else {
                                    cImpT3 += " ";
                                }
                            }
                            if (pcITar.trim().equals("1")) {
                                cImpT4 = rdr1.getString(10).trim();
                                if (cImpT4.length() > piWLIN[10]) {
                                    cImpT4 = cImpT4.substring(0, piWLIN[10]);
                                } else {
                                    cImpT4 = MdShared.LPAD(cImpT4, piWLIN[10]);
                                }
                                if (piWLIN[11] == 0) {
                                } else {
                                    cImpT4 += " ";
                                }
                            }
                            if (pcIImp.trim().equals("1")) {
                                cImpT5 = rdr1.getString(11).trim();
                                if (cImpT5.length() > piWLIN[12]) {
                                    cImpT5 = cImpT5.substring(0, piWLIN[12]);
                                } else {
                                    cImpT5 = MdShared.LPAD(cImpT5, piWLIN[12]);
                                }
                                if (piWLIN[13] == 0) {
                                } else {
                                    cImpT5 += " ";
                                }
                            }
                            // Units are read from column 7 but are printed as the last column,
                            // after the amounts.
                            if (pcIUnd.trim().equals("1")) {
                                cImpT6 = rdr1.getString(7).trim();
                                if (cImpT6.length() > piWLIN[14]) {
                                    cImpT6 = cImpT6.substring(0, piWLIN[14]);
                                } else {
                                    cImpT6 = MdShared.LPAD(cImpT6, piWLIN[14]);
                                }
                                if (piWLIN[15] == 0) {
                                } else {
                                    cImpT6 += " ";
                                }
                            }
                            // pcAdemas is "Reconnect" only on the line printed right after a
                            // failed attempt, and is cleared after every successful print.
                            cTexto = pcAdemas + cAux + cSigArt + cImpT1 + cImpT2 + cImpT3 + cImpT4 + cImpT5 + cImpT6;
                            // Every detail line is cut or padded to exactly 60 characters and then
                            // printed after a 6-blank left margin.
                            if (cTexto.length() > 60) {
                                cTexto = cTexto.substring(0, 60) ;
                            } else {
                                cTexto = MdShared.RPAD(cTexto, 60);
                            }
                            try {
                                escposPrinter.printNormal("      "+cTexto + "\n");
                                // This is updated only after a successful print, so the retry scan
                                // compares against the last line known to be on paper.
                                iRegLeido = rdr1.getInt(1);
                                pcAdemas = "";
                            } catch (Exception e) {
                                // Reconecta y vuelve a leer para detectar la linea ya impresa
                                pcAdemas = "Reconnect";
                                // A failed reconnect throws out of this handler to the outer
                                // catch, which ends the print with error code 8.
                                mmSocket.connect();
                                rdr1.close();
                                rdr1 = dbT.rawQuery(cQuery, null);
                                if (rdr1.moveToFirst()) {
                                    do {
                                        // iRegLeido is the line number of the last row printed
                                        // without error. A row numbered three below it marks the
                                        // line as already printed, so it is not counted again.
                                        if (rdr1.getInt(1) == iRegLeido-3) {
                                            lRepetido = true;
                                        }
                                    } while (rdr1.moveToNext());
                                }
                            }
                            if (lRepetido == false) {
                                iLin++;
                                // fdImpo is added only for rows not marked as repeated, so a line
                                // printed twice is summed once.
                                dSumSig += rdr1.getFloat(12);
                                if (piRetardoBTli == 0) {
                                } else {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            // The flag is reset for every row so that a match only skips the row
                            // that caused the retry.
                            lRepetido = false;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();
                    // Total del inventario si hay importe
                    if (dSumSig == 0) {
                    } else {
                        // The amount is formatted with piUSUImp integer digits and 2 decimals,
                        // then right-aligned to 60 characters.
                        cTexto = " TOTAL INVENTARIO "+fFormataImp(dSumSig, piUSUImp, 2);
                        cTexto = MdShared.LPAD(cTexto, 59)+" ";
                        escposPrinter.printNormal("      "+cTexto + "\n");
                        iLin += 1;
                    }
                    if (piRetardoBTli == 0) {
                    } else {
                        Retardo(piRetardoBTli);
                    }
                    // Fin detalle
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // plImprimiendo becomes true only after the paper cut has been sent.
                    plImprimiendo = true;
                }
            } catch (NullPointerException e) {
                // Codes 7 and 8 both show "(Imprimiendo en dispositivo)" in onPostExecute, with
                // the exception text as the message.
                piERROR_CODE = 7;
                pcERROR_MENS = cOpera + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = cOpera + e.getMessage();
            }
            // The result is not used. onPostExecute reads piERROR_CODE and pcERROR_MENS instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1 = "";

            progress.dismiss();
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS;
            switch (piERROR_CODE) {
                case 0:
                    break;
                case 1:
                case 2:
                    break;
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
                default:
                    break;
            }
            // An empty message asks the user to confirm the printout. Any other message shows the
            // error dialog.
            if (cMensa.trim().equals("")) {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            } else {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            }
        }
    }
}
