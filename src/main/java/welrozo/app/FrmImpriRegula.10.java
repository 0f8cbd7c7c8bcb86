package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriRegula extends Activity {
    private ESCPOSPrinter escposPrinter;
    private String pcFechaRegularizacion;
    private String pcIAgr;
    private String pcIDes;
    private String pcIExi;
    private String pcIImp;
    private String pcIRes;
    private String pcITar;
    private String pcIUnd;
    private int piRetardoBT;
    private int piRetardoBTli;
    private int piUSUImp;
    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private String pcWTITU = "";
    private int[] piWLIN = new int[50];
    private boolean plImprimiendo = false;

    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private SQLiteDatabase dbT;
        private GestorBD myBBTAdapter;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            // The dialog cannot be cancelled, so the user cannot leave it while the background
            // task is still printing.
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            boolean lInicio = true;
            float dSumSig = 0;
            int iLin = 0;
            int iPag = 0;
            String cLinea = "";
            String cLinea2 = "";
            String cLinea3 = "";
            String cLinea4 = "";
            String cLinea5 = "";
            String cLinea6 = "";
            String cLinea7 = "";
            String cLinea8 = "";
            final int LEN_TKIT_48 = 48;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            String cQuery = "";
            escposPrinter = new ESCPOSPrinter();

            try {

                // Si se produjo algun erro salimos
                if (!pcERROR_MENS.trim().equals("")) {
                    // An error left by an earlier step stops the job before anything is sent.
                    // onPostExecute then shows that message.
                    return null;
                }
                // Esperamos un momento de inicio
                Retardo(piRetardoBT);

                // Cabecera de imprssion
                CargaCABEBT2();
                // Ejecutamos la impresion de los datos
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp " + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" + "ORDER BY fcImpTip, fiImpLin";

                Cursor rdrT = dbT.rawQuery(cQuery, null);
                if (rdrT.moveToFirst()) {
                    while (true) {
                        // Control de cabecera de pagina
                        if (lInicio == true) {
                            lInicio = false;
                            iPag = iPag + 1;
                            // Escribimos en el printer en buffer lo que queremos que sea impreso
                            cLinea = (MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13));
                            escposPrinter.printNormal(cLinea + "\n");
                            iLin = iLin + 1;
                            cLinea = "Fecha :" + pcFechaRegularizacion.trim();
                            // Formatemos la linea
                            cLinea = MdShared.LPAD(cLinea, LEN_TKIT_48 - 1) + " ";

                            escposPrinter.printNormal(cLinea + "\n");

                            // 1 + 46 + 1 = 48 characters.
                            cLinea = " " + MdShared.Repite("-", LEN_TKIT_48 - 2) + " ";
                            escposPrinter.printNormal(cLinea + "\n");
                            iLin = iLin + 1;

                            // Imprimimos la cabecera
                            cLinea = pcWTITU;
                            escposPrinter.printNormal(cLinea + "\n");
                            cLinea = " " + MdShared.Repite("-", LEN_TKIT_48 - 2) + " ";

                            escposPrinter.printNormal(cLinea + "\n");
                            iLin = iLin + 1;
                            // Espeamos X milisegundos cada cabecera o cada linea
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        cLinea = "";
                        cLinea2 = "";
                        cLinea3 = "";
                        cLinea4 = "";
                        cLinea5 = "";
                        cLinea6 = "";
                        cLinea7 = "";
                        cLinea8 = "";
                        // Linea de lote (TZ)
                        if (rdrT.getString(2).trim().equals("TZ")) {
                            // piWLIN holds pairs: an even index is a column width, and a nonzero
                            // odd index adds one separator space after that column. On a lot line,
                            // column 0 is filled with blanks so the lot text starts where the
                            // description would.
                            if (piWLIN[0] != 0) {
                                cLinea = MdShared.Repite(" ", piWLIN[0]);
                            }
                            if (piWLIN[1] != 0) {
                                cLinea = cLinea + " ";
                            }
                            cLinea2 = "LOTE:" + rdrT.getString(3).trim();
                            if (!rdrT.getString(4).trim().equals("")) {
                                cLinea2 = cLinea2 + " Cad:" + rdrT.getString(4).trim();
                            }
                            if (!rdrT.getString(5).trim().equals("")) {
                                cLinea2 = cLinea2 + " Con:" + rdrT.getString(5).trim();
                            }
                            // Columns 10 and 11 also feed cLinea6 and cLinea7 when those columns
                            // are enabled, so a lot line can show the same values twice.
                            if (!rdrT.getString(10).trim().equals("")) {
                                cLinea2 = cLinea2 + " Env:" + rdrT.getString(10).trim();
                            }
                            if (!rdrT.getString(11).trim().equals("")) {
                                cLinea2 = cLinea2 + " Fab:" + rdrT.getString(11).trim();
                            }
                            // cortamos o nos a'adimos espacios la cadena
                            if (cLinea2.length() > piWLIN[2]) {
                                cLinea2 = cLinea2.substring(0, piWLIN[2]);
                            } else {
                                cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) {
                                cLinea2 = cLinea2 + " ";
                            }
                        } else {

                            if (piWLIN[0] != 0) {
                                // A'adimos desde la izda
                                cLinea = rdrT.getString(4).trim();
                                // cortamos o nos a'adimos espacios la cadena
                                if (cLinea.length() > piWLIN[0]) {
                                    cLinea = cLinea.substring(0, piWLIN[0]);
                                } else {
                                    cLinea = MdShared.RPAD(cLinea, piWLIN[0]);
                                }
                            }
                            if (piWLIN[1] != 0) {
                                cLinea = cLinea + " ";
                            }
                            // A column whose flag is not "1" adds nothing, not blanks, so the
                            // columns after it move left.
                            if (pcIDes.trim().equals("1")) {
                                cLinea2 = rdrT.getString(5).trim();
                                if (cLinea2.length() > piWLIN[2]) {
                                    cLinea2 = cLinea2.substring(0, piWLIN[2]);
                                } else {
                                    cLinea2 = MdShared.RPAD(cLinea2, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    cLinea2 = cLinea2 + " ";
                                }
                            }
                        }

                        // Desde la derecha
                        if (pcIExi.trim().equals("1")) {
                            // On Android, getString returns null for a NULL column, and the trim
                            // throws. That lands in the NullPointerException handler as code 7.
                            cLinea3 = rdrT.getString(6).trim();
                            if (cLinea3.length() > piWLIN[4]) {
                                cLinea3 = cLinea3.substring(0, piWLIN[4]);
                            } else {
                                cLinea3 = MdShared.LPAD(cLinea3, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                cLinea3 = cLinea3 + " ";
                            }
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cLinea4 = rdrT.getString(8).trim();
                            if (cLinea4.length() > piWLIN[6]) {
                                cLinea4 = cLinea4.substring(0, piWLIN[6]);
                            } else {
                                cLinea4 = MdShared.LPAD(cLinea4, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                cLinea4 = cLinea4 + " ";
                            }
                        }
                        if (pcIRes.trim().equals("1")) {
                            cLinea5 = rdrT.getString(9).trim();
                            if (cLinea5.length() > piWLIN[8]) {
                                cLinea5 = cLinea5.substring(0, piWLIN[8]);
                            } else {
                                cLinea5 = MdShared.LPAD(cLinea5, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                cLinea5 = cLinea5 + " ";
                            }
                        }
                        if (pcITar.trim().equals("1")) {
                            cLinea6 = rdrT.getString(10).trim();
                            if (cLinea6.length() > piWLIN[10]) {
                                cLinea6 = cLinea6.substring(0, piWLIN[10]);
                            } else {
                                cLinea6 = MdShared.LPAD(cLinea6, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                cLinea6 = cLinea6 + " ";
                            }
                        }
                        if (pcIImp.trim().equals("1")) {
                            cLinea7 = rdrT.getString(11).trim();
                            if (cLinea7.length() > piWLIN[12]) {
                                cLinea7 = cLinea7.substring(0, piWLIN[12]);
                            } else {
                                cLinea7 = MdShared.LPAD(cLinea7, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                cLinea7 = cLinea7 + " ";
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cLinea8 = rdrT.getString(7).trim();
                            if (cLinea8.length() > piWLIN[14]) {
                                cLinea8 = cLinea8.substring(0, piWLIN[14]);
                            } else {
                                cLinea8 = MdShared.LPAD(cLinea8, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) {
                                cLinea8 = cLinea8 + " ";
                            }

                        }

                        cLinea = cLinea + cLinea2 + cLinea3 + cLinea4 + cLinea5 + cLinea6 + cLinea7 + cLinea8;
                        // Ajustamos la linea al ancho del ticket
                        if (cLinea.length() > LEN_TKIT_48) {
                            cLinea = cLinea.substring(0, LEN_TKIT_48);
                        } else {
                            cLinea = MdShared.RPAD(cLinea, LEN_TKIT_48);
                        }
                        escposPrinter.printNormal(cLinea + "\n");
                        iLin = iLin + 1;
                        // Acumulamos el total
                        dSumSig = dSumSig + rdrT.getFloat(12);
                        // Espeamos X milisegundos cada cabecera o cada linea
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                        // Movemso el cursor de pie
                        if (!rdrT.moveToNext()) {
                            break;
                        }
                    }
                }
                rdrT.close();

                // imprimimos la suma total
                if (dSumSig != 0) {
                    cLinea = (" TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2));
                    cLinea = MdShared.LPAD(cLinea, LEN_TKIT_48 - 1) + " ";
                    escposPrinter.printNormal(cLinea + "\n");
                    iLin = iLin + 1;
                }

                Retardo(piRetardoBT);
                String cBlancos = " " + MdShared.Repite(" ", LEN_TKIT_48 - 2) + " ";
                // Five blank lines and four line feeds advance the paper before the cut.
                for (int k = 1; k <= 5; k++) {
                    escposPrinter.printNormal(cBlancos + "\n");
                }

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // Set only when every step up to the cut ran without an exception.
                plImprimiendo = true;

            } catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa;
            String cMensa1 = "";
            // The progress dialog is closed before either result dialog opens, so the two never
            // overlap.
            progress.dismiss();
            cMensa = pcERROR_MENS;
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
            // Si existe un error mostramos cual es
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                // Preguntamos si ha finalizado correctamente la impresi'n
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }
}
