package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Prints the regularisation listing from table TmpImp to the Bluetooth stream mmOutputStream,
 * which must already be open. If it is null, the first write throws NullPointerException and the
 * task ends with code 7.
 */
public class FrmImpriRegula extends Activity {

    //Parametros
    private String pcIExi, pcIRes, pcIUnd, pcIImp, pcIDes, pcITar, pcIAgr;
    private int piUSUImp;
    private int piRetardoBT, piRetardoBTli;
    private String pcFechaRegularizacion;

    //variables para impresión bluetooth
    OutputStream mmOutputStream;
    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "", pcWTITU = "";
    private int [] piWLIN = new int[50];
    private boolean plEmpieza = false, plImprimiendo = false;

    //Async Task que imprime el listado de regularizacion mediante bluetooth
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

        /**
         * The dialog cannot be cancelled, so the user waits for the task to finish. progress must
         * be created before execute().
         */
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        /**
         * Always returns null; the outcome is passed to onPostExecute only through piERROR_CODE
         * and pcERROR_MENS.
         */
        protected Integer doInBackground(String... args) {
            String cLinea, cDescri, cMensa = "";
            int iPagina = 0, iLineas = 0;
            float dSumSig = 0;
            boolean lInicio = true;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // A message already set before this task runs stops it before anything is printed,
                // and onPostExecute then shows that message.
                if (!pcERROR_MENS.trim().equals("")) { return null;}
                Retardo(piRetardoBT);

                lInicio = true;
                CargaCABEBT2();

                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                iLineas = 0; iPagina = 0;
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                boolean cPase = rdr1.moveToFirst();

                while (cPase == true ) {

                    if ( lInicio == true) {
                        lInicio = false;
                        iPagina = iPagina + 1;

                        try {
                            cLinea = MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13);
                            mmOutputStream.write(cLinea.getBytes());
                            iLineas = iLineas + 1;

                            cLinea = "Fecha :" + pcFechaRegularizacion.trim();
                            cLinea = MdShared.LPAD(cLinea, 47) + " ";
                            mmOutputStream.write(cLinea.getBytes());

                            cLinea = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(cLinea.getBytes());
                            iLineas = iLineas + 1;

                            cLinea = pcWTITU;
                            mmOutputStream.write(cLinea.getBytes());
                            iLineas = iLineas + 1;
                            if (piRetardoBTli != 0) {Retardo(piRetardoBTli);};
                        } catch (NullPointerException npx) {
                            piERROR_CODE = 7;
                            pcERROR_MENS = "Imprimiendo "+npx.getMessage();
                            return null;
                        } catch (Exception x) {
                            piERROR_CODE = 8;
                            pcERROR_MENS = "Imprimiendo "+x.getMessage();
                            return null;
                        }
                    }

                    cLinea = "";cDescri = ""; String cResul = ""; String cRespon = ""; String cImpo = ""; String cUnids = ""; String cTari = "";String cAgru = "";

                    try {
                        pSUBRANO();

                        // Lot rows are picked by column 2 (fcImpCond) being "TZ", not by fcImpTip.
                        // They print an indented lot line under the description column whether or
                        // not pcIDes is "1".
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            // piWLIN holds pairs: the even index is a column width and a nonzero
                            // odd index adds one separator space. The pairs run 0 article, 2
                            // description, 4 stock, 6 grouping, 8 responsible, 10 rate, 12 amount,
                            // 14 units.
                            if (piWLIN[0] != 0) {
                                cLinea = MdShared.Repite(" ", piWLIN[0]);
                            };
                            if (piWLIN[1] != 0) {
                                cLinea = cLinea + " ";
                            };
                            cDescri = "LOTE:" + rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {cDescri = cDescri + " Cad:" +  rdr1.getString(4).trim();};
                            if (!rdr1.getString(5).trim().equals("")) {cDescri = cDescri + " Con:" +  rdr1.getString(5).trim();};
                            if (!rdr1.getString(10).trim().equals("")) {cDescri = cDescri + " Env:" +  rdr1.getString(10).trim();};
                            if (!rdr1.getString(11).trim().equals("")) {cDescri = cDescri + " Fab:" +  rdr1.getString(11).trim();};

                            // Cuts or pads to the description width. For example, with piWLIN[2] =
                            // 10, "LOTE:A1 Cad:0101" (16 chars) becomes "LOTE:A1 Ca".
                            if (cDescri.length() > piWLIN[2]) { cDescri = cDescri.substring(0, piWLIN[2]);} else {cDescri = MdShared.RPAD(cDescri, piWLIN[2]); }
                            if (piWLIN[3] != 0) { cDescri = cDescri + " ";};
                        } else {
                            if (piWLIN[0] != 0) { //ARTICULO
                                cLinea = rdr1.getString(4).trim();
                                if (cLinea.length() > piWLIN[0]) { cLinea = cLinea.substring(0, piWLIN[0]);} else {cLinea = MdShared.RPAD(cLinea, piWLIN[0]); }
                            }
                            if (piWLIN[1] != 0) { //CODIGO BARRAS
                                cLinea = cLinea + " ";
                            }
                            if (pcIDes.trim().equals("1")) { //DESCRIPCION
                                cDescri = rdr1.getString(5).trim();
                                if (cDescri.length() > piWLIN[2]) { cDescri = cDescri.substring(0, piWLIN[2]);} else {cDescri = MdShared.RPAD(cDescri, piWLIN[2]); }
                                if (piWLIN[3] != 0) { cDescri = cDescri + " ";};
                            }
                        }
                        // From here on, text columns are left-aligned with RPAD and value columns
                        // right-aligned with LPAD. Units print last although their column (7)
                        // comes earlier in the query.
                        if (pcIExi.trim().equals("1")) { //EXISTENCIAS
                            // A NULL in any column read here makes trim() throw, which ends the
                            // whole listing with code 7.
                            cResul = rdr1.getString(6).trim();
                            if (cResul.length() > piWLIN[4]) { cResul = cResul.substring(0, piWLIN[4]);} else {cResul = MdShared.LPAD(cResul, piWLIN[4]); }
                            if (piWLIN[5] != 0) { cResul = cResul + " ";};
                        }
                        if (pcIAgr.trim().equals("1")) { //AGRUPACION
                            cAgru = rdr1.getString(8).trim();
                            if (cAgru.length() > piWLIN[6]) { cAgru = cAgru.substring(0, piWLIN[6]);} else {cAgru = MdShared.LPAD(cAgru, piWLIN[6]); }
                            if (piWLIN[7] != 0) { cAgru = cAgru + " ";};
                        }
                        if (pcIRes.trim().equals("1")) { //RESPONSABLE
                            cRespon = rdr1.getString(9).trim();
                            if (cRespon.length() > piWLIN[8]) { cRespon = cRespon.substring(0, piWLIN[8]);} else {cRespon = MdShared.LPAD(cRespon, piWLIN[8]); }
                            if (piWLIN[9] != 0) { cRespon = cRespon + " ";};
                        }
                        if (pcITar.trim().equals("1")) { //TARIFA
                            cTari = rdr1.getString(10).trim();
                            if (cTari.length() > piWLIN[10]) { cTari = cTari.substring(0, piWLIN[10]);} else {cTari = MdShared.LPAD(cTari, piWLIN[10]); }
                            if (piWLIN[11] != 0) { cTari = cTari + " ";};
                        }
                        if (pcIImp.trim().equals("1")) { //IMPORTE
                            cImpo = rdr1.getString(11).trim();
                            if (cImpo.length() > piWLIN[12]) { cImpo = cImpo.substring(0, piWLIN[12]);} else {cImpo = MdShared.LPAD(cImpo, piWLIN[12]); }
                            if (piWLIN[13] != 0) { cImpo = cImpo + " ";};
                        }
                        if (pcIUnd.trim().equals("1")) { //UNIDADES
                            cUnids = rdr1.getString(7).trim();
                            if (cUnids.length() > piWLIN[14]) { cUnids = cUnids.substring(0, piWLIN[14]);} else {cUnids = MdShared.LPAD(cUnids, piWLIN[14]); }
                            if (piWLIN[15] != 0) { cUnids = cUnids + " ";};
                        }

                        cMensa = cLinea + cDescri + cResul + cAgru + cRespon + cTari + cImpo + cUnids;
                        // No line break is ever written, so every line goes out as exactly 48
                        // characters and the device wraps by width. The header lines match: 13 +
                        // 22 + 13 spaces and title, "Fecha" padded to 47 + 1, 1 + 46 dashes + 1.
                        if (cMensa.length() > 48) {cMensa = cMensa.substring(0,48);} else {cMensa = MdShared.RPAD(cMensa, 48);}

                        //Imprime la linea
                        mmOutputStream.write(cMensa.getBytes());
                        iLineas = iLineas + 1;
                        // Adds fdImpo of every row, lot rows included. The total line below is
                        // printed only when this sum is nonzero.
                        dSumSig = dSumSig + rdr1.getFloat(12);

                        // An optional pause after each line, so writes to the Bluetooth stream are
                        // spaced out.
                        if (piRetardoBTli != 0) {Retardo(piRetardoBTli);};

                        cPase = rdr1.moveToNext();
                    } catch (NullPointerException npx) {
                        piERROR_CODE = 7;
                        pcERROR_MENS = "Imprimiendo "+npx.getMessage();
                        return null;
                    } catch (Exception x) {
                        piERROR_CODE = 8;
                        pcERROR_MENS = "Imprimiendo "+x.getMessage();
                        return null;
                    }

                }
                rdr1.close();

                try {
                    if (dSumSig != 0) {
                        cLinea = " TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2);
                        cLinea = MdShared.LPAD(cLinea, 47) + " ";
                        mmOutputStream.write(cLinea.getBytes());
                        iLineas = iLineas + 1;
                    }

                    Retardo(piRetardoBT);

                    // Four blank 48-character lines follow the total.
                    cLinea = " " + MdShared.Repite(" ", 46) + " ";
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());
                    mmOutputStream.write(cLinea.getBytes());

                    // These flags are set only once the trailer has been fully written. Any
                    // earlier failure leaves them false.
                    plEmpieza = true;
                    plImprimiendo = true;

                } catch (NullPointerException npx) {
                    piERROR_CODE = 7;
                    pcERROR_MENS = "Imprimiendo "+npx.getMessage();
                    return null;
                } catch (Exception x) {
                    piERROR_CODE = 8;
                    pcERROR_MENS = "Imprimiendo "+x.getMessage();
                    return null;
                }

            } catch (NullPointerException npx) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo "+npx.getMessage();
            } catch (Exception x) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo "+x.getMessage();
            }
            return null;
        }
        protected void onPostExecute(Integer bytes) {
            String cMensa = pcERROR_MENS, cMensa1 = "";

            // Codes 3–6 and 9 come from other steps. An unknown code leaves the label empty but
            // the message is still shown.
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

            // The error message, not the code, decides between the error notice and the completion
            // confirmation.
            if ( ! cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
}
