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
    /**
     * Width pairs: an even index is a column width, and a nonzero odd index adds one separator
     * space after it. Sixteen entries are read: code, description/lot, existence, shortfall, real,
     * PVP, amount, units.
     */
    private final int[] piWLIN; //Array de anchos de columna
    private ESCPOSPrinter escposPrinter;
    private String pcWTITU;
    BluetoothSocket mmSocket; //BT
    //Valores
    private String pcIExi;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcIAgr;
    private String pcIDes;

    private int piRetardoBT = 0; //RetardoBT general
    private int piRetardoBTli = 0; //Retardo BT por linea
    //Varios
    private int piUSUImp=0;
    /**
     * Prefixed to the next printed line and cleared after every successful print.
     */
    private String pcAdemas=""; //Reintentar las que fallan
    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plImprimiendo = false;
    /**
     * The progress dialog is shown and dismissed on the UI thread, while the lines are printed in
     * doInBackground.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT; //db auxiliar de trabajo

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Cursor rdr1; //Cursor de impresion
            String cQuery; //Query
            String cLinea = "";
            String cLinea1 = "";
            boolean lYa = false; //Reconectado
            boolean lInicio=true; //1ª linea
            float dSumSig=0; //TOTAL GENERAL
            int iRegLeido=0; //Registro leido
            int iLin = 0; //Contador de lineas
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            escposPrinter = new ESCPOSPrinter();
            try {
                // Printing only starts when no earlier step left an error message; otherwise
                // onPostExecute shows that message.
                if (pcERROR_MENS.trim().equals("")){
                    Retardo(piRetardoBT); //Retardo general
                    CargaCABEBT2();
                    // Rows come grouped by type and then by line number. Column indexes used below
                    // follow this select list.
                    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin";
                    rdr1 = dbT.rawQuery(cQuery,null); //Cursor Query
                    if (rdr1.moveToFirst()) {
                        do {
                            // The header is printed only once, before the first row. With no rows
                            // there is no header and no total, but the blank lines and the cut
                            // still happen.
                            if (lInicio){
                                lInicio = false;
                                // 15 + 18 + 15 = 48 characters, the full line width used
                                // throughout.
                                cLinea = MdShared.Repite(" ", 15)+"LISTADO INVENTARIO"+MdShared.Repite(" ", 15);
                                escposPrinter.printNormal(cLinea + "\n");
                                iLin++;
                                cLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();
                                // 47 padded characters plus one space give the 48-character line.
                                cLinea = MdShared.LPAD(cLinea,47) + " ";
                                escposPrinter.printNormal(cLinea + "\n");
                                iLin++;
                                cLinea = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cLinea + "\n");
                                escposPrinter.printNormal(pcWTITU + "\n");
                                cLinea1 = " " + MdShared.Repite("-", 46) + " ";
                                escposPrinter.printNormal(cLinea1 + "\n");
                                iLin++;
                                // A zero per-line delay skips the wait.
                                if (piRetardoBTli!=0){
                                    Retardo(piRetardoBTli);
                                }
                            }
                            cLinea = "";
                            cLinea1 = "";
                            // Lot formatting depends on fcImpCond (column 2) being "TZ", not on
                            // the fcImpTip filter in the query.
                            if (rdr1.getString(2).trim().equals("TZ")){
                                // Blanks as wide as the code column, so the lot text starts under
                                // the description column.
                                if (piWLIN[0] != 0){
                                    cLinea1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0){
                                    cLinea1 = cLinea1 + " ";
                                }
                                //Concateno los datos del lote
                                cLinea = "LOTE:" + rdr1.getString(3).trim();
                                if (!rdr1.getString(4).trim().equals("")){ //Caducidad
                                    cLinea = cLinea + " Cad:" + rdr1.getString(4).trim();
                                }
                                if (!rdr1.getString(5).trim().equals("")){ //Control
                                    cLinea = cLinea + " Con:" + rdr1.getString(5).trim();
                                }
                                if (!rdr1.getString(10).trim().equals("")){
                                    cLinea = cLinea + " Env:" + rdr1.getString(10).trim();
                                }
                                if (!rdr1.getString(11).trim().equals("")){
                                    cLinea = cLinea + " Fab:" + rdr1.getString(11).trim();
                                }
                                // Cutting or padding to exactly piWLIN[2] keeps the following
                                // columns aligned. With width 20, "LOTE:A1 Cad:0101" (16 chars)
                                // gets 4 trailing spaces.
                                if (cLinea.length() > piWLIN[2]){
                                    cLinea = cLinea.substring(0, piWLIN[2]);
                                }
                                else {
                                    cLinea = MdShared.RPAD(cLinea, piWLIN[2]);
                                }

                                if (piWLIN[3]!=0){
                                    cLinea = cLinea+" ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }
                            else{
                                // With a zero code width the code column is left out and the line
                                // starts empty.
                                if (piWLIN[0] != 0){
                                    cLinea1 = rdr1.getString(4).trim();
                                    if (cLinea1.length() > piWLIN[0]){
                                        cLinea1 = cLinea1.substring(0, piWLIN[0]);
                                    }
                                    else{
                                        cLinea1 = MdShared.RPAD(cLinea1, piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0){
                                    cLinea1 = cLinea1+" ";
                                }
                                // With the description off, item rows reserve no space for it,
                                // while lot rows still take piWLIN[2].
                                if (pcIDes.trim().equals("1")){
                                    cLinea = rdr1.getString(5).trim();
                                    if (cLinea.length() > piWLIN[2]){
                                        cLinea = cLinea.substring(0, piWLIN[2]);
                                    }
                                    else{
                                        cLinea = MdShared.RPAD(cLinea, piWLIN[2]);
                                    }
                                    if (piWLIN[3]!=0){
                                        cLinea = cLinea + " ";
                                    }
                                    cLinea1 = cLinea1 + cLinea;
                                }
                            }

                            // Numeric columns are left padded so they print right-aligned. A value
                            // longer than its width keeps its leftmost characters, so with width 6
                            // the value "1234567" prints as "123456".
                            if (pcIExi.trim().equals("1")){ //Existencia
                                cLinea = rdr1.getString(6).trim();
                                if (cLinea.length() > piWLIN[4]){
                                    cLinea = cLinea.substring(0, piWLIN[4]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[4]);
                                }
                                if (piWLIN[5]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIAgr.trim().equals("1")){ //Falta
                                cLinea = rdr1.getString(8).trim();
                                if (cLinea.length() > piWLIN[6]){
                                    cLinea = cLinea.substring(0, piWLIN[6]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[6]);
                                }
                                if (piWLIN[7]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIRes.trim().equals("1")){ //Real
                                cLinea = rdr1.getString(9).trim();
                                if (cLinea.length() > piWLIN[8]){
                                    cLinea = cLinea.substring(0, piWLIN[8]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[8]);
                                }
                                if (piWLIN[9]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcITar.trim().equals("1")){ //PVP
                                cLinea = rdr1.getString(10).trim();
                                if (cLinea.length() > piWLIN[10]){
                                    cLinea = cLinea.substring(0, piWLIN[10]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[10]);
                                }
                                if (piWLIN[11]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIImp.trim().equals("1")){ //Importe
                                cLinea = rdr1.getString(11).trim();
                                if (cLinea.length() > piWLIN[12]){
                                    cLinea = cLinea.substring(0, piWLIN[12]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[12]);
                                }
                                if (piWLIN[13]!=0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            if (pcIUnd.trim().equals("1")){ //Unidades
                                cLinea = rdr1.getString(7).trim();
                                if (cLinea.length() > piWLIN[14]){
                                    cLinea = cLinea.substring(0, piWLIN[14]);
                                }
                                else{
                                    cLinea = MdShared.LPAD(cLinea,piWLIN[14]);
                                }
                                if (piWLIN[15]!= 0){
                                    cLinea = cLinea + " ";
                                }
                                cLinea1 = cLinea1 + cLinea;
                            }

                            cLinea1 = pcAdemas+cLinea1;

                            // Every detail line is exactly 48 characters; anything wider from the
                            // column widths is cut off.
                            if (cLinea1.length() > 48){
                                cLinea = cLinea1.substring(0, 48);
                            }
                            else{
                                cLinea = MdShared.RPAD(cLinea1,48);
                            }
                            try{
                                escposPrinter.printNormal(cLinea + "\n");
                                // Only updated after printNormal succeeds, so it holds the
                                // fiImpLin of the last row actually sent.
                                iRegLeido = rdr1.getInt(1); //Util en caso de reconexion
                                pcAdemas = "";
                            }
                            catch(Exception eError2) {
                                // On a failed print the socket is reconnected and the query rerun,
                                // and the next printed line gets the "Reconnect" prefix; an
                                // exception from connect() ends printing with error code 8.
                                pcAdemas = "Reconnect";
                                mmSocket.connect();
                                rdr1.close();
                                rdr1 = dbT.rawQuery(cQuery,null); //Cursor Query
                                // This scan always runs to the end of the cursor; it only sets lYa
                                // when a row with fiImpLin equal to iRegLeido-3 exists, and
                                // iRegLeido is still 0 if the first row failed.
                                if (rdr1.moveToFirst()){
                                    do {
                                        if (rdr1.getInt(1) == iRegLeido-3){
                                            lYa = true;
                                        }
                                    } while (rdr1.moveToNext());
                                }
                            }
                            // A row is added to the line count and total only when lYa was not set
                            // while reconnecting.
                            if (!lYa){
                                iLin++;
                                // Amount comes from fdImpo (column 12) and is summed as a float.
                                dSumSig = dSumSig + rdr1.getFloat(12);
                                if (piRetardoBTli!=0){
                                    Retardo(piRetardoBTli);
                                }
                            }
                            lYa = false;
                        } while (rdr1.moveToNext());
                    }
                    rdr1.close();

                    // A zero total prints no total line.
                    if (dSumSig != 0){
                        cLinea = " TOTAL INVENTARIO " + fFormataImp(dSumSig, piUSUImp, 2);
                        cLinea = MdShared.LPAD(cLinea,47) + " ";
                        escposPrinter.printNormal(cLinea + "\n");
                        iLin++;
                    }
                    if (piRetardoBTli!=0){
                        Retardo(piRetardoBTli);
                    }
                    // Three blank lines and four feeds advance the paper before the cut.
                    cLinea = MdShared.LPAD(" ", 47) + " ";
                    escposPrinter.printNormal(cLinea + "\n");
                    escposPrinter.printNormal(cLinea + "\n");
                    escposPrinter.printNormal(cLinea + "\n");
                    escposPrinter.lineFeed(4);
                    escposPrinter.cutPaper();
                    // Only set when the whole document reached the cut without an exception.
                    plImprimiendo = true;
                }
            }catch(NullPointerException eError1){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + eError1.getMessage();
            }catch(Exception Error2){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + Error2.getMessage();
            }
            // The outcome travels through piERROR_CODE and pcERROR_MENS; the returned value is
            // always null and is not read.
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa="";
            String cMensa1="";
            progress.dismiss();
            Retardo(piRetardoBT); //Retardo general
            cMensa = pcERROR_MENS;
            // Codes 3 to 9 only choose a stage label; any other code leaves it empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1="(Cerrando dispositivo)";
                    break;
                default:
                    break;
           }

            // Success is decided by an empty message, not by the code; any caught exception leaves
            // a message starting with "Imprimiendo".
            if (cMensa.trim().equals("")){
                DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
            }
            else{
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            }
        }
    }

}
