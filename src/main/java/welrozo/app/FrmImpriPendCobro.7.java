package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Holds two print tasks that differ only in line layout. Both report back through piERROR_CODE and
 * pcERROR_MENS.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener{

    private Integer piERROR_CODE=0;
    private String pcERROR_MENS="";

    private ProgressDialog progress;


    private int piLinYaImp;
    private int piRetardoBT;
    private int piRetardoBTli;

    private boolean plImprimiendo=false;

    private CPCLPrinter cpclPrinter;
    private ESCPOSPrinter escposPrinter;

    /**
     * Prints the TmpImp rows as header, body and footer over ESC/POS. Each line is indented six
     * spaces, and separators are 60 dashes.
     */
    private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            // para que no muestre proceso pero de inderminado sin indicacion de retardo
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            String strLin;
            float dSumSig=0;
            int iPag=0;

            // The database is opened on every run, on the background thread.
            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            // Fresh printer objects on every run replace whatever the fields held.
            escposPrinter=new ESCPOSPrinter();
            cpclPrinter=new CPCLPrinter();

            try {

                // The count must start at zero on every run because the field outlives the task.
                piLinYaImp=0;
                // Incremented only once, so iPag is always 1 and the header shows "Pag:01".
                iPag++;

                int iOKi=0;
                // Header group of C, D and F rows, ordered by type and then line, so every C row
                // comes before any D row.
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        int iCla=rdr.getInt(1);
                        strLin = rdr.getString(3);
                        // Only the C row with fiImpLin 8 gets the page suffix. D and F rows
                        // numbered 8 print unchanged.
                        if (iCla==8) {
                            if (rdr.getString(0).trim().equals("C")) {
                                String strLinDes;
                                strLinDes=strLin+"Pag:"+String.format(Locale.getDefault(), "%02d", iPag);
                                strLin=strLinDes;
                            }
                        }

                        String strCond=rdr.getString(2);
                        // Only "s" differs: it adds a dashed rule under the line. "d" and any
                        // other value print the line alone. A null fcImpCond throws here and ends
                        // as error code 7.
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                            // Six spaces plus 60 dashes make a 66-character rule.
                            strLin=MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli!=0) {
                            Retardo(piRetardoBTli);
                        }
                    }while (rdr.moveToNext());

                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        // A body row prints only if its fiImpLin is greater than the number of
                        // body rows printed so far. With L lines 1, 2 and 3 that count reaches 3,
                        // so M rows numbered 1 to 3 are skipped and M numbering must continue at
                        // 4. A repeated number, or one of 0 or less, is also skipped.
                        if (rdr.getInt(1)>piLinYaImp) {
                            strLin=rdr.getString(3);

                            String strCond=rdr.getString(2);
                            if (strCond.trim().equals("d")) {
                                escposPrinter.printNormal("      "+strLin + "\n");
                            } else if (strCond.trim().equals("s")) {
                                escposPrinter.printNormal("      "+strLin + "\n");
                                strLin=MdShared.Repite("-", 60);
                                escposPrinter.printNormal("      "+strLin + "\n");
                            } else {
                                escposPrinter.printNormal("      "+strLin + "\n");
                            }
                            piLinYaImp=piLinYaImp+1;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                            // Sums fdImpo over printed body rows only; skipped rows add nothing.
                            dSumSig=dSumSig+rdr.getFloat(4);
                        }


                    }while (rdr.moveToNext());

                }
                rdr.close();

                // The footer group covers P to X without W.
                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
                // Called once before the footer, even when piRetardoBT is 0. Footer rows get no
                // per-line call with piRetardoBTli.
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        strLin=rdr.getString(3);
                        String strCond=rdr.getString(2);
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal("      "+strLin + "\n");
                            strLin=MdShared.Repite("-", 60);
                            escposPrinter.printNormal("      "+strLin + "\n");
                        } else {
                            escposPrinter.printNormal("      "+strLin + "\n");
                        }
                        iOKi++;
                    }while (rdr.moveToNext());

                }
                rdr.close();

                // Four extra feeds before the cut.
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                // Set only when all three groups and the cut ran without an exception.
                plImprimiendo=true;

            }
            catch (NullPointerException ex) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            }
            // Always null. onPostExecute reads the error fields instead of the result.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            String cMensPrincipal = "";
            String cMensa = pcERROR_MENS;

            // Dismissed before either dialog opens.
            progress.dismiss();

            // Codes 1 and 2, and any code not listed, leave the suffix empty.
            switch (piERROR_CODE) {
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    cMensPrincipal = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensPrincipal = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensPrincipal = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensPrincipal = "(Cerrando dispositivo)";
                    break;
            }

            // An error is reported whenever pcERROR_MENS is not blank, whatever piERROR_CODE
            // holds. "Imprimiendo " followed by a null message still counts as not blank.
            if (!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION " + cMensPrincipal);
            } else {
                // Shown only on success, asking the user to confirm that printing finished.
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","", true, true, true);
            }
        }

    }

    /**
     * Same layout as ImprimiendoBT3_1 but without the indent. Separators are 46 dashes with a
     * space on each side, 48 characters in all, and five blank lines go before the final feed.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {

        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            // para que no muestre proceso pero de inderminado sin indicacion de retardo
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            String strLin;
            float dSumSig=0;
            int iPag=0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            escposPrinter=new ESCPOSPrinter();
            cpclPrinter=new CPCLPrinter();

            try {

                piLinYaImp=0;
                iPag++;

                int iOKi=0;
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
                Cursor rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        int iCla=rdr.getInt(1);
                        strLin = rdr.getString(3);
                        if (iCla==8) {
                            if (rdr.getString(0).trim().equals("C")) {
                                String strLinDes;
                                strLinDes=strLin+"Pag:"+String.format(Locale.getDefault(), "%02d", iPag);
                                strLin=strLinDes;
                            }
                        }

                        String strCond=rdr.getString(2);
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal(strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal(strLin + "\n");
                            strLin=" "+MdShared.Repite("-", 46)+" ";
                            escposPrinter.printNormal(strLin + "\n");
                        } else {
                            escposPrinter.printNormal(strLin + "\n");
                        }
                        iOKi++;
                        if (piRetardoBTli!=0) {
                            Retardo(piRetardoBTli);
                        }
                    }while (rdr.moveToNext());

                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
                rdr = dbT.rawQuery(cQuery, null);
                int iLin=0;
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        // Same rule as in ImprimiendoBT3_1: fiImpLin must exceed the count of body
                        // rows already printed, so M rows must carry on the numbering left by L.
                        if (rdr.getInt(1)>piLinYaImp) {
                            strLin=rdr.getString(3);

                            String strCond=rdr.getString(2);
                            if (strCond.trim().equals("d")) {
                                escposPrinter.printNormal(strLin + "\n");
                            } else if (strCond.trim().equals("s")) {
                                escposPrinter.printNormal(strLin + "\n");
                                strLin=" "+MdShared.Repite("-", 46)+" ";
                                escposPrinter.printNormal(strLin + "\n");
                            } else {
                                escposPrinter.printNormal(strLin + "\n");
                            }
                            piLinYaImp=piLinYaImp+1;
                            iLin++;
                            iOKi++;
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                            dSumSig=dSumSig+rdr.getFloat(4);
                        }


                    }while (rdr.moveToNext());

                }
                rdr.close();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
                Retardo(piRetardoBT);
                rdr = dbT.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  // Si hay registros
                    do{
                        strLin=rdr.getString(3);
                        String strCond=rdr.getString(2);
                        if (strCond.trim().equals("d")) {
                            escposPrinter.printNormal(strLin + "\n");
                        } else if (strCond.trim().equals("s")) {
                            escposPrinter.printNormal(strLin + "\n");
                            strLin=" "+MdShared.Repite("-", 46)+" ";
                            escposPrinter.printNormal(strLin + "\n");
                        } else {
                            escposPrinter.printNormal(strLin + "\n");
                        }
                        iOKi++;
                    }while (rdr.moveToNext());

                }
                rdr.close();




                // 48 spaces, the same width as the dashed rule.
                strLin=MdShared.Repite(" ", 48);
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");
                escposPrinter.printNormal(strLin + "\n");

                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();

                plImprimiendo=true;

            }
            catch (NullPointerException ex) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE=8;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            String cMensPrincipal = "";
            String cMensa = pcERROR_MENS;

            progress.dismiss();

            switch (piERROR_CODE) {
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    cMensPrincipal = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensPrincipal = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensPrincipal = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensPrincipal = "(Cerrando dispositivo)";
                    break;
            }

            if (!cMensa.trim().equals("")) {
                Aviso("ERROR IMPRESION " + cMensPrincipal);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","", true, true, true);
            }
        }

    }

}
