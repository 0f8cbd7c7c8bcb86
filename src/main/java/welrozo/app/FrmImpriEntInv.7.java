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
 * Prints an inventory entry document to the printer stream mmOutputStream as fixed-width
 * 48-character lines, with per-column widths from piWLIN and visibility flags pcI*.
 */
public class FrmImpriEntInv extends Activity {

    OutputStream mmOutputStream;
    private int piRetardoBT;
    private int piRetardoBTli;
    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;

    private String pcWTITU = "";
    private int[] piWLIN = new int[50];
    private static String pcIImp,pcITar,pcIUnd,pcIExi,pcIDes,pcIAgr,pcIRes;
    private int piUSUImp;

    /**
     * Runs the print off the UI thread; outcome is passed back through piERROR_CODE and
     * pcERROR_MENS, not through the result, which is always null.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {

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
        protected Integer doInBackground(String... arg0) {
            String cMensa,cCadeImp,cCole1,cCole2,cCole3,cCole4,cCole5,cCole6,cCole7,cCole8,cLinea;
            String cMensaTZ,cIndLin;
            int iLin;
            Cursor cc1;
            boolean lPrimera;
            float dSumSig;

            dSumSig = 0;

            cMensa = "Imprimiendo ";

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // A message left by an earlier step means the printer was never ready; nothing is
                // written and onPostExecute reports that message.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);
                lPrimera = true;

                CargaCABEBT2();

                // Sorting by fcImpTip as text prints 'L' rows, then 'M', then 'TZ', each group in
                // fiImpLin order.
                cCadeImp = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";

                iLin = 0;
                cc1 = dbT.rawQuery(cCadeImp, null);
                if (cc1.moveToFirst()) {
                    do {
                        // The header is written only once, before the first row, so an empty query
                        // prints no header, rows or total.
                        if (lPrimera) {
                            lPrimera = false;
                            String cTxt = " "+MdShared.Repite(" ",46)+" ";
                            mmOutputStream.write(cTxt.getBytes());
                            mmOutputStream.write(cTxt.getBytes());
                            mmOutputStream.write(cTxt.getBytes());

                            cTxt = MdShared.Repite(" ",14)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",14);
                            mmOutputStream.write(cTxt.getBytes());
                            iLin++;

                            cTxt = "Fecha :"+ getFechaActual() + "  "+ getHoraActual();
                            cTxt = MdShared.LPAD(cTxt, 47)+" ";
                            mmOutputStream.write(cTxt.getBytes());

                            cTxt = " "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cTxt.getBytes());
                            iLin++;

                            // The title is written as stored, so its own length decides whether it
                            // fills a 48-character line.
                            cTxt = pcWTITU;
                            mmOutputStream.write(cTxt.getBytes());

                            cTxt = " "+MdShared.Repite("-",46)+" ";
                            mmOutputStream.write(cTxt.getBytes());
                            iLin++;

                            if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                        }
                        // Columns are reset per row; a hidden column stays empty and takes no
                        // width.
                        cCole1 = ""; cCole2 = ""; cCole3 = ""; cCole4 = ""; cCole5 = ""; cCole6 = ""; cCole7 = ""; cCole8 = "";
                        // The lot-line branch is chosen by fcImpCond (column 2), not by fcImpTip,
                        // so a row of any fetched type prints as a lot line when its condition is
                        // "TZ".
                        cIndLin = cc1.getString(2).trim();
                        if (cIndLin.equals("TZ")) {
                            // piWLIN holds pairs: an even index is a column width, the next odd
                            // index, when nonzero, adds one separating space.
                            if (piWLIN[0] != 0) cCole1 = MdShared.Repite(" ",piWLIN[0]);
                            // Lot lines leave column 1 blank at full width so the lot text lines
                            // up under column 2.
                            if (piWLIN[1] != 0) cCole1 = cCole1 + " ";
                            cMensaTZ = "LOTE:"+cc1.getString(3).trim();
                            if (!cc1.getString(4).trim().equals("")) cMensaTZ = cMensaTZ + " Cad:"+cc1.getString(4).trim();
                            if (!cc1.getString(5).trim().equals("")) cMensaTZ = cMensaTZ + " Con:"+cc1.getString(5).trim();
                            if (!cc1.getString(10).trim().equals("")) cMensaTZ = cMensaTZ + " Env:"+cc1.getString(10).trim();
                            if (!cc1.getString(11).trim().equals("")) cMensaTZ = cMensaTZ + " Fab:"+cc1.getString(11).trim();
                            // Too-long lot text is cut to column 2's width; for example a width of
                            // 12 turns "LOTE:A1 Cad:0101" into "LOTE:A1 Cad:".
                            if (cMensaTZ.length() > piWLIN[2]) {
                                cCole2 = cMensaTZ.substring(0,piWLIN[2]);
                            } else {
                                cCole2 = MdShared.RPAD(cMensaTZ,piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) cCole2 = cCole2 + " ";
                        } else {
                            if (piWLIN[0] != 0) {
                                cCole1 = cc1.getString(4).trim();
                                if (cCole1.length() > piWLIN[0]) {
                                    cCole1 = cCole1.substring(0,piWLIN[0]);
                                } else {
                                    // Text columns are padded on the right (left-aligned); the
                                    // numeric-looking columns below use LPAD to align right.
                                    cCole1 = MdShared.RPAD(cCole1,piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) cCole1 = cCole1 + " ";
                            if (pcIDes.trim().equals("1")) {
                                cCole2 = cc1.getString(5).trim();
                                if (cCole2.length() > piWLIN[2]) {
                                    cCole2 = cCole2.substring(0,piWLIN[2]);
                                } else {
                                    cCole2 = MdShared.RPAD(cCole2,piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) cCole2 = cCole2 + " ";
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            cCole3 = cc1.getString(6).trim();
                            if (cCole3.length() > piWLIN[4]) {
                                cCole3 = cCole3.substring(0,piWLIN[4]);
                            } else {
                                cCole3 = MdShared.LPAD(cCole3,piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) cCole3 = cCole3 + " ";
                        }

                        if (pcIAgr.trim().equals("1")) {
                            cCole4 = cc1.getString(8).trim();
                            if (cCole4.length() > piWLIN[6]) {
                                cCole4 = cCole4.substring(0,piWLIN[6]);
                            } else {
                                cCole4 = MdShared.LPAD(cCole4,piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) cCole4 = cCole4 + " ";
                        }

                        if (pcIRes.trim().equals("1")) {
                            cCole5 = cc1.getString(9).trim();
                            if (cCole5.length() > piWLIN[8]) {
                                cCole5 = cCole5.substring(0,piWLIN[8]);
                            } else {
                                cCole5 = MdShared.LPAD(cCole5,piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) cCole5 = cCole5 + " ";
                        }

                        if (pcITar.trim().equals("1")) {
                            cCole6 = cc1.getString(10).trim();
                            if (cCole6.length() > piWLIN[10]) {
                                cCole6 = cCole6.substring(0,piWLIN[10]);
                            } else {
                                cCole6 = MdShared.LPAD(cCole6,piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) cCole6 = cCole6 + " ";
                        }

                        if (pcIImp.trim().equals("1")) {
                            cCole7 = cc1.getString(11).trim();
                            if (cCole7.length() > piWLIN[12]) {
                                cCole7 = cCole7.substring(0,piWLIN[12]);
                            } else {
                                cCole7 = MdShared.LPAD(cCole7,piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) cCole7 = cCole7 + " ";
                        }

                        if (pcIUnd.trim().equals("1")) {
                            cCole8 = cc1.getString(7).trim();
                            if (cCole8.length() > piWLIN[14]) {
                                cCole8 = cCole8.substring(0,piWLIN[14]);
                            } else {
                                cCole8 = MdShared.LPAD(cCole8,piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) cCole8 = cCole8 + " ";
                        }

                        cLinea = cCole1+
                                 cCole2+
                                 cCole3+
                                 cCole4+
                                 cCole5+
                                 cCole6+
                                 cCole7+
                                 cCole8;

                        // Every line is forced to exactly 48 characters and no line break is
                        // written, so the printer's width alone separates lines; the header lines
                        // are also built to 48 (1+46+1, 14+20+14, 47+1).
                        if (cLinea.length() > 48 ) {
                            cLinea = cLinea.substring(0,48);
                        } else {
                            cLinea = MdShared.RPAD(cLinea, 48);
                        }
                        mmOutputStream.write(cLinea.getBytes());
                        iLin++;

                        // fdImpo of every printed row, lot lines included, goes into the total.
                        dSumSig = dSumSig + cc1.getFloat(12);
                        if (piRetardoBTli != 0) Retardo(piRetardoBTli);
                    } while (cc1.moveToNext());
                };
                cc1.close();

                // A total of exactly zero prints no total line.
                if (dSumSig != 0) {
                    cLinea = " TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
                    cLinea = MdShared.LPAD(cLinea, 47)+" ";
                    mmOutputStream.write(cLinea.getBytes());
                    iLin++;
                }

                Retardo(piRetardoBT);
                // Five blank lines after the body, against three before the header, feed the paper
                // past the print.
                String cTxt = " "+MdShared.Repite(" ",46)+" ";
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());
                mmOutputStream.write(cTxt.getBytes());

                // These flags are set only when every write succeeded.
                plEmpieza = true;
                plImprimiendo = true;
            } catch (NullPointerException errorNul) {
                piERROR_CODE = 7;
                pcERROR_MENS = cMensa + errorNul.getMessage();
            } catch (Exception errorgen) {
                piERROR_CODE = 8;
                pcERROR_MENS = cMensa + errorgen.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            String cMensa = pcERROR_MENS, cMensa1 = "";
            Retardo(piRetardoBT);
            // Codes 3 to 6 and 9 are not set here, but still get their stage label; any other code
            // shows no label.
            if (!cMensa.trim().equals("")) {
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
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            } else {
                // With no error the user is still asked to confirm, since the stream writes alone
                // do not show that the paper came out.
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
        }
    }
}
