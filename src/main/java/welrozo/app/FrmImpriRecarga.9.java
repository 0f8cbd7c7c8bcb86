package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Prints the recharge listing as fixed-width text lines written to the Bluetooth socket's output
 * stream.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener {

    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;

    private String pcIImp, pcITar, pcIExi, pcIAgr, pcIRes, pcIUnd, pcIDes;
    private int piUSUImp, piRetardoBT, piAge, piRetardoBTli;
    private String pcShEmisor;

    int piRecarga;
    private String pcFechaRecarga, pcHoraRecarga;


    private ProgressDialog progress = null;

    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;

    private String pcWTITU;
    /**
     * The array holds pairs: an even index is a column width, and the odd index after it adds one
     * separating space when non-zero. The pairs are code (0,1), description (2,3), and the columns
     * from c3 to c8 at 4 to 15.
     */
    private final int piWLIN[];
    private String pcAccion;

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        /**
         * progress starts as null, so it must be assigned before the task is executed. The dialog
         * cannot be cancelled while printing runs.
         */
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

    } // ImprimiendoBT

    // ImprimiendoBT_1
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

        }

        /**
         * Reads the L, M and TZ rows from TmpImp in fcImpTip and fiImpLin order. It writes one
         * header block, one line per row, an optional total and three blank lines.
         */
        @Override
        protected Integer doInBackground(String... params) {
            final String cFormato = "%03d";
            boolean lInicio, lYa;
            String cAvisoERR, cLinea, cEspacios, c1, c2, c3, c4, c5, c6, c7, c8, cQuery;
            int iLeido = 0, iPag, iLin;
            float dSumSig = 0;
            Cursor cursor;
            String cFinLinea = "\n";

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // Printing starts only when no earlier step has left an error message. Otherwise
                // onPostExecute reports that error.
                if (pcERROR_MENS.trim().equals("")) {
                    Retardo(piRetardoBT);
                    lInicio = true;
                    lYa = false;
                    cAvisoERR = "";
                    cQuery = "";

                    CargaCABEBT2();
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
                    cQuery = cQuery + "FROM TmpImp ";
                    cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                    cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
                    iLin = 0;
                    iPag = 0;
                    cursor = dbT.rawQuery(cQuery, null);
                    if (cursor.moveToFirst()) {
                        do {

                            // Envio cabecera
                            if (lInicio) {
                                lInicio = false;
                                iPag = iPag + 1;
                                // The recharge and agent numbers are zero-padded to three digits.
                                // For example, 7 becomes "007", and a value of 1000 or more is
                                // printed in full.
                                c1 = "LISTADO RECARGA(" + String.format(Locale.getDefault(), cFormato, piRecarga) + ")";
                                c1 = c1 + MdShared.Repite(" ", 3);
                                c1 = c1 + "Agente(" + String.format(Locale.getDefault(), cFormato, piAge) + ")";
                                c1 = c1 + MdShared.Repite(" ", 2);
                                c1 = c1 + "Emisor(" + pcShEmisor + ") ";
                                c1 = MdShared.LPAD(c1, 60);
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                iLin = iLin + 1;

                                c1 = "Fecha :" + pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim();
                                c1 = MdShared.LPAD(c1, 59) + " ";
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                c1 = MdShared.Repite("-", 60);
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                iLin = iLin + 1;

                                c1 = pcWTITU;
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                c1 = MdShared.Repite("-", 60);
                                c1 = "     " + c1;
                                mmOutputStream.write((c1 + cFinLinea).getBytes());
                                iLin = iLin + 1;

                                // A non-zero piRetardoBTli inserts a pause after the header and
                                // after every detail line. Zero sends them without pausing.
                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }

                            }
                            // Envio linea
                            c1 = "";
                            c2 = "";
                            c3 = "";
                            c4 = "";
                            c5 = "";
                            c6 = "";
                            c7 = "";
                            c8 = "";

                            // Column 2 is fcImpCond. A "TZ" row prints a single lot description
                            // built from columns 3, 4, 5, 10 and 11 in the code and description
                            // slots. Any other row prints column 4 as the code and column 5 as the
                            // description.
                            if (cursor.getString(2).trim().equals("TZ")) {
                                if (piWLIN[0] != 0) {
                                    c1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }
                                c2 = "LOTE:" + cursor.getString(3).trim();
                                if (!cursor.getString(4).trim().equals("")) {
                                    c2 = c2 + " Cad:" + cursor.getString(4).trim();
                                }
                                if (!cursor.getString(5).trim().equals("")) {
                                    c2 = c2 + " Con:" + cursor.getString(5).trim();
                                }
                                if (!cursor.getString(10).trim().equals("")) {
                                    c2 = c2 + " Env:" + cursor.getString(10).trim();
                                }
                                if (!cursor.getString(11).trim().equals("")) {
                                    c2 = c2 + " Fab:" + cursor.getString(11).trim();
                                }
                                // The field is cut or padded to exactly piWLIN[2] characters so
                                // that the columns to its right stay aligned. For example, with a
                                // width of 20, "LOTE:A1 Cad:0101" is padded to 20 characters.
                                if (c2.length() > piWLIN[2]) {
                                    c2 = c2.substring(0, piWLIN[2]);
                                } else {
                                    c2 = MdShared.RPAD(c2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    c2 = c2 + " ";
                                }
                            } else {
                                if (piWLIN[0] != 0) {
                                    c1 = cursor.getString(4).trim();
                                    if (c1.length() > piWLIN[0]) {
                                        c1 = c1.substring(0, piWLIN[0]);
                                    } else {
                                        c1 = MdShared.RPAD(c1, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) {
                                    c1 = c1 + " ";
                                }

                                if (pcIDes.trim().equals("1")) {
                                    c2 = cursor.getString(5).trim();
                                    if (c2.length() > piWLIN[2]) {
                                        c2 = c2.substring(0, piWLIN[2]);
                                    } else {
                                        c2 = MdShared.RPAD(c2, piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        c2 = c2 + " ";
                                    }
                                }
                            }

                            // Each flag equal to "1" enables one numeric column. Exi reads column
                            // 6, Und reads 7, Agr 8, Res 9, Tar 10 and Imp 11. On "TZ" rows,
                            // columns 10 and 11 can therefore appear both in the lot text and in
                            // c6 and c7.
                            if (pcIExi.trim().equals("1")) {
                                c3 = cursor.getString(6).trim();
                                if (c3.length() > piWLIN[4]) {
                                    c3 = c3.substring(0, piWLIN[4]);
                                } else {
                                    c3 = MdShared.LPAD(c3, piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    c3 = c3 + " ";
                                }
                            }

                            if (pcIAgr.trim().equals("1")) {
                                c4 = cursor.getString(8).trim();
                                if (c4.length() > piWLIN[6]) {
                                    c4 = c4.substring(0, piWLIN[6]);
                                } else {
                                    c4 = MdShared.LPAD(c4, piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    c4 = c4 + " ";
                                }
                            }

                            if (pcIRes.trim().equals("1")) {
                                c5 = cursor.getString(9).trim();
                                if (c5.length() > piWLIN[8]) {
                                    c5 = c5.substring(0, piWLIN[8]);
                                } else {
                                    c5 = MdShared.LPAD(c5, piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) {
                                    c5 = c5 + " ";
                                }
                            }

                            if (pcITar.trim().equals("1")) {
                                c6 = cursor.getString(10).trim();
                                if (c6.length() > piWLIN[10]) {
                                    c6 = c6.substring(0, piWLIN[10]);
                                } else {
                                    c6 = MdShared.LPAD(c6, piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    c6 = c6 + " ";
                                }
                            }

                            if (pcIImp.trim().equals("1")) {
                                c7 = cursor.getString(11).trim();
                                if (c7.length() > piWLIN[12]) {
                                    c7 = c7.substring(0, piWLIN[12]);
                                } else {
                                    c7 = MdShared.LPAD(c7, piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    c7 = c7 + " ";
                                }
                            }

                            if (pcIUnd.trim().equals("1")) {
                                c8 = cursor.getString(7).trim();
                                if (c8.length() > piWLIN[14]) {
                                    c8 = c8.substring(0, piWLIN[14]);
                                } else {
                                    c8 = MdShared.LPAD(c8, piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    c8 = c8 + " ";
                                }
                            }

                            // Each part already carries its own trailing space. A disabled column
                            // stays "", so it takes no width.
                            cLinea = cAvisoERR + c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;

                            // Every detail line is forced to 60 characters and then indented by 5,
                            // so 65 characters are sent before the newline.
                            if (cLinea.length() > 60) {
                                cLinea = cLinea.substring(0, 60);
                            } else {
                                cLinea = MdShared.RPAD(cLinea, 60);
                            }

                            try {
                                cLinea = "     " + cLinea;
                                mmOutputStream.write((cLinea + cFinLinea).getBytes());
                                iLeido = cursor.getInt(1);
                                cAvisoERR = "";
                            } catch (Exception e) {
                                // Reconecta y vuelve a situarse tres lineas antes de la ultima enviada
                                cAvisoERR = "Reconnect";
                                // After reconnecting, the query is run again and the cursor stops
                                // on the row whose fiImpLin is three below the last line written.
                                // For example, if the last line written was 12, it stops on 9, and
                                // the outer moveToNext resumes at the row after 9. The "Reconnect"
                                // text set above is prefixed to the next printed line.
                                mmSocket.connect();
                                cursor.close();
                                cursor = dbT.rawQuery(cQuery, null);
                                if (cursor.moveToFirst()) {
                                    do {
                                        if (cursor.getInt(1) == (iLeido - 3)) {
                                            lYa = true;
                                        }
                                    } while (cursor.moveToNext() && !lYa);
                                }
                            }

                            // lYa is true only on the pass that just repositioned the cursor. That
                            // pass skips the line count, the per-line delay and the fdImpo sum,
                            // because the current row was not printed.
                            if (!lYa) {
                                iLin = iLin + 1;
                                dSumSig = dSumSig + cursor.getFloat(12);

                                if (piRetardoBTli != 0) {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            lYa = false;

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                    // The total line is printed only when the accumulated fdImpo is non-zero, so a
                    // listing that adds up to zero ends without it.
                    if (dSumSig != 0) {
                        c1 = " TOTAL RECARGA " + fFormataImp(dSumSig, piUSUImp, 2);
                        c1 = MdShared.LPAD(c1, 59) + " ";
                        c1 = "     " + c1;
                        mmOutputStream.write((c1 + cFinLinea).getBytes());
                        iLin = iLin + 1;
                    }

                    Retardo(piRetardoBT);
                    cEspacios = MdShared.Repite(" ", 60) + cFinLinea;
                    mmOutputStream.write(cEspacios.getBytes());
                    cEspacios = MdShared.Repite(" ", 60) + cFinLinea;
                    mmOutputStream.write(cEspacios.getBytes());
                    cEspacios = MdShared.Repite(" ", 60) + cFinLinea;
                    mmOutputStream.write(cEspacios.getBytes());
                    // These flags are set only after every write, including the three trailing
                    // blank lines, has completed without an exception.
                    plEmpieza = true;
                    plImprimiendo = true;
                }
            }
            catch (NullPointerException eNull) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + eNull.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            // The result is always null, and onPostExecute ignores it. Errors travel through
            // piERROR_CODE and pcERROR_MENS.
            return null;
        }

        protected void onPostExecute(final Integer bytes) {
            String cMensa, cMensa1 = "";
            Retardo(piRetardoBT);
            progress.dismiss();

            cMensa = pcERROR_MENS;

            // Codes 3 to 9 are set during the search, open, print and close stages. Any other code
            // shows the message without a stage label.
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

            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // Confirmar que ha terminado de imprimir
                pcAccion = "Salir";
                // pcAccion is set before the dialog so the answer to it can be handled as an exit.
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);

            }
        }

    } // ImprimiendoBT_1

}
