package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriRecarga extends Activity
        implements ReceiveListener{
    private ESCPOSPrinter  escposPrinter;
    private ProgressDialog progress;
    BluetoothSocket mmSocket;


       private String pcFechaRecarga;
    private String pcHoraRecarga;
    private String pcShEmisor;

    private int     piRetardoBT;
    private int     piRetardoBTli;  // 0=No retardo
    private int     piUSUImp;
     int piRecarga;
    private int     piAge;
    private String  pcITar;
    private String  pcIExi;
    private String  pcIAgr;
    private String  pcIRes;
    private String  pcIImp;
    private String  pcIUnd;
    private String  pcIDes;
    /**
     * Pairs of values per column. An even index is the column width, and the odd index after it,
     * when non-zero, adds one separating space. Indexes 0–1 are fcImpT1, 2–3 the description or
     * lot text, 4–5 pcIExi, 6–7 pcIAgr, 8–9 pcIRes, 10–11 pcITar, 12–13 pcIImp and 14–15 pcIUnd.
     */
    private final int[]   piWLIN;
    private String  pcWTITU;
    private Integer piERROR_CODE = 0;
    private String  pcERROR_MENS = "";
    private boolean plImprimiendo = false;
    private String  pcAccion;

    /**
     * Prints the recharge listing from TmpImp on a background thread. Errors are not thrown; they
     * are left in piERROR_CODE and pcERROR_MENS, and onPostExecute reports them.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            // The dialog cannot be dismissed, so the user cannot leave while the printer is in
            // use.
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }
        @Override
        protected Integer doInBackground(String... params) {
            String cE = "";
            String cQuery = "";
            String cLinea = "";
            Cursor rdr1;
            String cAvisoERR = "";
            int iLin = 0;
            int iRegLeido = 0;
            int iPag = 0;

            boolean lYa = false;
            float dSumSig = 0;
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // Instantiate printer object
           escposPrinter = new ESCPOSPrinter();
            try {
                // A message left by an earlier step skips printing entirely. onPostExecute then
                // shows that message.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                // Pause before sending the header, of piRetardoBT milliseconds.
                Retardo(piRetardoBT); // pausa un numero de milisegundos
                lYa = false;
                CargaCABEBT2();
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, " +
                        "fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp " +
                        "WHERE TmpImp.fcImpTip = \'L\' " +
                        "OR TmpImp.fcImpTip = \'M\' " +
                        "OR TmpImp.fcImpTip = \'TZ\'" +

                        "ORDER BY fcImpTip, fiImpLin";

                rdr1 = dbT.rawQuery(cQuery, null);
                iLin = 0;
                iPag = 0;
                if (rdr1.moveToFirst()) {
                    boolean lInicio = true;
                    String cSepara1;
                    String cSepara2;
                    String cSepara3;
                    String cSepara4;
                    String cSepara5;
                    String cSepara6;
                    String cSepara7;
                    String cSepara8;

                    do {
                        if (lInicio) {
                            lInicio = false;
                            iPag++;

                            // Recharge and agent numbers are zero-filled to three digits. Example:
                            // recharge 7 and agent 42 give "LISTADO RECARGA(007)" and
                            // "Agente(042)".
                            cLinea = "LISTADO RECARGA("+ String .format(Locale.getDefault(),"%03d",piRecarga) +")";
                            cLinea = cLinea + MdShared.Repite(" ", 3);
                            cLinea = cLinea + "Agente(" + String .format(Locale.getDefault(),"%03d",piAge)  + ")";
                            cLinea = cLinea + MdShared.Repite(" ", 2);
                            cLinea = cLinea + "Emisor(" + pcShEmisor +") ";

                            cLinea = MdShared.LPAD(cLinea, 48);

                            escposPrinter.printNormal(cLinea + "\n");
                            iLin++;
                            cLinea = "Fecha :" + pcFechaRecarga.trim()+  "  " + pcHoraRecarga.trim();
                            cLinea = MdShared.LPAD(cLinea, 47) + " ";
                            escposPrinter.printNormal(cLinea + "\n");
                            cLinea =  " " + MdShared.Repite("-", 46) + " " ;
                            escposPrinter.printNormal(cLinea + "\n");
                             iLin++;
                            // Linea Titulos
                             cLinea =  pcWTITU ;
                            escposPrinter.printNormal(cLinea + "\n");
                               // SUBRAYADO
                           cLinea =  " " + MdShared.Repite("-", 46) + " " ;
                            escposPrinter.printNormal(cLinea + "\n");
                            iLin++;
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        cSepara1 = "";
                        cSepara2 = "";
                        cSepara3 = "";
                        cSepara4 = "";
                        cSepara5 = "";
                        cSepara6 = "";
                        cSepara7 = "";
                        cSepara8 = "";
                        if (rdr1.getString(2).trim().equals("TZ")) {
                            // Lot rows leave the code column blank, at its width, so the lot text
                            // lines up under the description.
                            if (piWLIN[0]!=0) {
                                cSepara1 = MdShared.Repite(" ",piWLIN[0]);
                            }
                            if (piWLIN[1]!=0) {
                                cSepara1 = cSepara1 + " ";
                            }
                            // Cad, Con, Env and Fab are appended only when not blank. The result
                            // is then cut or padded to piWLIN[2]. Example: "LOTE:A1 Cad:0125" is
                            // 16 characters, so with a width of 20 it gets 4 spaces of padding.
                            cSepara2 = "LOTE:"+rdr1.getString(3).trim();
                            if (!rdr1.getString(4).trim().equals("")) {
                                cSepara2 += " Cad:"+rdr1.getString(4).trim();
                            }
                            if (!rdr1.getString(5).trim().equals("")) {
                                cSepara2 += " Con:"+rdr1.getString(5).trim();
                            }
                            if (!rdr1.getString(10).trim().equals("")) {
                                cSepara2 += " Env:"+rdr1.getString(10).trim();
                            }
                            if (!rdr1.getString(11).trim().equals("")) {
                                cSepara2 += " Fab:"+rdr1.getString(11).trim();
                            }
                            if (cSepara2.length()>piWLIN[2]) {
                                cSepara2 = cSepara2.substring(0,piWLIN[2]);
                            }else{
                                cSepara2 = MdShared.RPAD(cSepara2,piWLIN[2]);
                            }
                            if (piWLIN[3]!=0) {
                                cSepara2 = cSepara2 + " ";
                            }


                        } else {
                            if (piWLIN[0]!=0) {
                                if (rdr1.getString(4).trim().length()>piWLIN[0]) {
                                    cSepara1 = rdr1.getString(4).trim().substring(0,piWLIN[0]);
                                }else{
                                    cSepara1 = MdShared.RPAD(rdr1.getString(4).trim(),piWLIN[0]);
                                }
                            }
                            if (piWLIN[1]!=0) {
                                cSepara1 = cSepara1 + " ";
                            }
                            // The description column is printed only when pcIDes is "1". Each
                            // column below follows the same rule with its own flag.
                            if (pcIDes.trim().equals("1")) {
                                if (rdr1.getString(5).trim().length()>piWLIN[2]) {
                                    cSepara2 = rdr1.getString(5).trim().substring(0,piWLIN[2]);
                                }else{
                                    cSepara2 = MdShared.RPAD(rdr1.getString(5).trim(),piWLIN[2]);
                                }
                                if (piWLIN[3]!=0) {
                                    cSepara2 = cSepara2 + " ";
                                }
                            }
                        }

                        if (pcIExi.trim().equals("1")) {
                            // A value longer than its width is truncated, not wrapped. Example:
                            // "12345" in a width of 3 prints "123".
                            if (rdr1.getString(6).trim().length()>piWLIN[4]) {
                                cSepara3 = rdr1.getString(6).trim().substring(0,piWLIN[4]);
                            }else{
                                cSepara3 = MdShared .LPAD(rdr1.getString(6).trim(),piWLIN[4]);
                            }
                            if (piWLIN[5]!=0) {
                                cSepara3 = cSepara3 + " ";
                            }
                        }

                        if (pcIAgr.trim().equals("1")) {
                            if (rdr1.getString(8).trim().length()>piWLIN[6]) {
                                cSepara4 = rdr1.getString(8).trim().substring(0,piWLIN[6]);
                            }else{
                                cSepara4 = MdShared .LPAD(rdr1.getString(8).trim(),piWLIN[6]);
                            }
                            if (piWLIN[7]!=0) {
                                cSepara4 = cSepara4 + " ";
                            }
                        }
                        if (pcIRes.trim().equals("1")) {
                            if (rdr1.getString(9).trim().length()>piWLIN[8]) {
                                cSepara5 = rdr1.getString(9).trim().substring(0,piWLIN[8]);
                            }else{
                                cSepara5 = MdShared .LPAD(rdr1.getString(9).trim(),piWLIN[8]);
                            }
                            if (piWLIN[9]!=0) {
                                cSepara5 = cSepara5 + " ";
                            }
                        }
                        if (pcITar.trim().equals("1")) {
                            if (rdr1.getString(10).trim().length()>piWLIN[10]) {
                                cSepara6 = rdr1.getString(10).trim().substring(0,piWLIN[10]);
                            }else{
                                cSepara6 = MdShared .LPAD(rdr1.getString(10).trim(),piWLIN[10]);
                            }
                            if (piWLIN[11]!=0) {
                                cSepara6 = cSepara6 + " ";
                            }
                        }
                        if (pcIImp.trim().equals("1")) {
                            if (rdr1.getString(11).trim().length()>piWLIN[12]) {
                                cSepara7 = rdr1.getString(11).trim().substring(0,piWLIN[12]);
                            }else{
                                cSepara7 = MdShared .LPAD(rdr1.getString(11).trim(),piWLIN[12]);
                            }
                            if (piWLIN[13]!=0) {
                                cSepara7 = cSepara7 + " ";
                            }
                        }
                        if (pcIUnd.trim().equals("1")) {
                            if (rdr1.getString(7).trim().length()>piWLIN[14]) {
                                cSepara8 = rdr1.getString(7).trim().substring(0,piWLIN[14]);
                            }else{
                                cSepara8 = MdShared .LPAD(rdr1.getString(7).trim(),piWLIN[14]);
                            }
                            if (piWLIN[15]!=0) {
                                cSepara8 = cSepara8 + " ";
                            }
                        }

                        cLinea = cAvisoERR+cSepara1+cSepara2;
                        cLinea += cSepara3;
                        cLinea += cSepara4;
                        cLinea += cSepara5;
                        cLinea += cSepara6;
                        cLinea += cSepara7;
                        cLinea += cSepara8;
                        // Every detail line is forced to exactly 48 characters, the same width as
                        // the header and the rule lines (1 + 46 + 1).
                        if (cLinea.length()>48) {
                            cLinea = cLinea.substring(0,48);
                        }else {
                            cLinea = MdShared.RPAD(cLinea, 48);
                        }

                        try {
                            escposPrinter.printNormal(cLinea + "\n");
                            iRegLeido = rdr1.getInt(1);
                            // The "Reconnect" marker is prefixed only to the first line printed
                            // after a reconnect; any successful print clears it.
                            cAvisoERR = "";
                        } catch (Exception EXEPRIN) {
                            // reconecta y vuelve a unas lineas antes de la ultima impresa
                            cAvisoERR = "Reconnect";
                            // On a print failure the socket is reconnected and the query is run
                            // again. The cursor is then moved to the row whose fiImpLin is three
                            // below the last line that printed, so a few lines are printed twice
                            // rather than lost. If connect() itself throws, the outer catch ends
                            // the job with code 8.
                            mmSocket.connect();
                            rdr1.close();
                            rdr1 = dbT.rawQuery(cQuery, null);
                            if (rdr1.moveToFirst()) {
                                do {
                                    // Rows are matched by fiImpLin and not by position. Example:
                                    // if line 40 printed last, the scan stops on line 37 and
                                    // printing resumes with the row after it.
                                    if (rdr1.getInt(1) == iRegLeido - 3) {
                                        lYa = true;
                                    }
                                } while (rdr1.moveToNext() && !lYa);
                            }
                        }
                        // The resume row only marks where to restart. It is neither counted nor
                        // added to the total, and the loop's moveToNext goes on from the row after
                        // it.
                        if (lYa) {
                            lYa = false;
                        } else {
                            iLin++;
                            // The total adds fdImpo only for rows that reach this branch, so the
                            // resume row after a reconnect is not summed.
                            dSumSig = dSumSig + rdr1.getFloat(12);
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                // The total line is printed only when the sum is non-zero.
                if (!(dSumSig==0)) {
                    cLinea = " TOTAL RECARGA "
                            + fFormataImp(dSumSig,piUSUImp,2);
                    cLinea = MdShared.LPAD(cLinea, 47) + " ";
                    escposPrinter.printNormal(cLinea+"\n");
                     iLin++;
                }

                Retardo(piRetardoBT);
                // Blank 48-character strings and four line feeds advance the paper so the last
                // lines clear the cutter.
                cE = MdShared .Repite(" ",48);
                 escposPrinter.printNormal(cE) ;
                  escposPrinter.printNormal(cE) ;
                 escposPrinter.printNormal(cE) ;
                 escposPrinter.printNormal(cE) ;

                escposPrinter.lineFeed(4);

                escposPrinter.cutPaper();
                // This is set only when the whole job, including the cut, ran without an
                // exception.
                plImprimiendo = true;

            } catch (NullPointerException EXNULL){
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " +EXNULL.getMessage();
            } catch (Exception EXTODOS){
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " +EXTODOS.getMessage();
            }
            return null;
        }



        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa1= "";
            Retardo(piRetardoBT);
            progress.dismiss();
            String cMensa = pcERROR_MENS ;
            // Codes 0–2 add no context text. The error dialog is chosen by whether the message is
            // blank, not by the code.
            switch (piERROR_CODE){
                case 0:
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    cMensa1=  "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1=  "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1=   "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1=   "(Cerrando dispositivo)";
                    break;
            }
            if (!cMensa.trim().equals("")){
                AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
            } else {
                pcAccion = "Salir" ;
                // With no error, the user is asked to confirm that the ticket came out; pcAccion
                // marks that the next step is leaving.
                DialogoAviso("Impresion",  "¿Confirma que ha finalizado la impresion?", "", true ,true, true);

            }
        }

    }


}
