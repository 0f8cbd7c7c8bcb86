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

// Impresion de la relacion de recarga
public class FrmImpriRecarga extends Activity implements ReceiveListener {

    ///VARIABLES PARA IMPRESION BT
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;

    private ProgressDialog progress;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    ///VARIABLES PARA IMPRESION BT

    // Anchos de las columnas de la linea impresa
    private final int[] piWLIN;

    private String pcAccion;

    private String pcIDes;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private int piAge;
    private String pcShEmisor;
    private String pcFechaRecarga;
    private String pcHoraRecarga;
    private int piUSUImp;
    private int piRetardoBT;

    private String pcWTITU;
    private int piRetardoBTli;

    int piRecarga;

    private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPostExecute(Integer result) {
            String cTitu="ERROR IMPRESION";
            String cMensa="";
            String cMensa1="";
            //Dormimos antes de sacar el mensaje
            Retardo(piRetardoBT);
            cMensa=pcERROR_MENS;
            // Fase de la impresion en la que se produjo el error
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    cMensa1=cMensa1+"(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1=cMensa1+"(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1=cMensa1+"(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1=cMensa1+"(Cerrando dispositivo)";
                    break;
                default:
                    break;
            }
            //FIN
            if (!cMensa.trim().equals("")) {
                AvisoSale(cTitu, cMensa1, cMensa);
            } else {
                pcAccion="Salir";
                cMensa="¿Confirma que ha finalizado la impresion?";
                DialogoAviso("Impresion",cMensa,"",true,true,true);
            }
        }
    }

    //IMPRIMIENDO
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            int iRegLeido=0;
            float dSumSig=0;
            int iLin=0;
            int iTotRes;

            String cAvisoERR="";
            String cMensajeImp;
            String cParentesis=")";
            String cFormatoRec="%03d";
            cMensajeImp="Imprimiendo ";
            // The database is opened on the worker thread for each run, so the query does not
            // block the UI.
            myBBTAdapter = new GestorBD(FrmImpriRecarga.this.getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                // If an earlier phase already left an error message, nothing is printed, so that
                // message is kept for the user.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }
                Retardo(piRetardoBT);
                //Cabecera
                CargaCABEBT2();
                // Lineas de tipo L, M y TZ ordenadas por tipo y numero de linea
                String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin";
                Cursor rdr1 = dbT.rawQuery(cQuery, null);
                boolean lYa;
                lYa=false;
                boolean lInicio=true;
                int iPag=0;
                if (rdr1.moveToFirst()) {
                    do {
                        // lInicio is never set back to true, so the header is printed once, before
                        // the first row only, and iPag ends at 1.
                        if (lInicio==true) {
                            lInicio=false;
                            iLin=0;
                            iPag++;
                            // cFormatoRec pads numbers to three digits, e.g. recarga 7 gives
                            // "LISTADO RECARGA(007)".
                            String cCabecera="LISTADO RECARGA("+String.format(Locale.getDefault(), cFormatoRec, piRecarga)+cParentesis;
                            cCabecera=cCabecera+MdShared.Repite(" ",3);
                            cCabecera=cCabecera+("Agente("+String.format(Locale.getDefault(), cFormatoRec, piAge)+cParentesis);
                            cCabecera=cCabecera+MdShared.Repite(" ",2);
                            cCabecera=cCabecera+("Emisor("+pcShEmisor+") ");
                            cCabecera=MdShared.LPAD(cCabecera,48);
                            mmOutputStream.write(cCabecera.getBytes());
                            iLin++;
                            cCabecera=("Fecha :"+pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim());
                            cCabecera=MdShared.LPAD(cCabecera,47)+" ";
                            mmOutputStream.write(cCabecera.getBytes());
                            cCabecera=MdShared.Repite("-",46);
                            cCabecera=" "+cCabecera+" ";
                            mmOutputStream.write(cCabecera.getBytes());
                            iLin++;
                            cCabecera=pcWTITU;
                            mmOutputStream.write(cCabecera.getBytes());
                            cCabecera=MdShared.Repite("-",46);
                            cCabecera=" "+cCabecera+" ";
                            mmOutputStream.write(cCabecera.getBytes());
                            iLin++;
                            // A non-zero piRetardoBTli adds a pause after the header and after
                            // each counted line, pacing the data sent to the printer.
                            if (piRetardoBTli!=0) {
                                Retardo(piRetardoBTli);
                            }
                        }
                        String lineaIm="";
                        String wLineaT1="";
                        String wLineaT2="";
                        String wLineaT4="";
                        String wLineaT5="";
                        String wLineaT6="";
                        String wLineaT7="";
                        String wLineaT9="";
                        String wLineaT11="";
                        try {
                            // Rows whose fcImpCond is "TZ" print a lot line in place of code and
                            // description. The code column is left blank at its width, and only
                            // the Cad, Con, Env and Fab parts that are not empty are added after
                            // LOTE. The later columns are still added for these rows.
                            if (rdr1.getString(2).trim().equals("TZ"))
                            {
                                if (piWLIN[0] != 0) {
                                    wLineaT1 = MdShared.Repite(" ", piWLIN[0]);
                                }
                                if (piWLIN[1] != 0) {
                                    wLineaT1 = wLineaT1 + " ";
                                }
                                wLineaT2 = "LOTE:" + rdr1.getString(3).trim();
                                if (!rdr1.getString(4).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Cad:" + rdr1.getString(4).trim();
                                }
                                if (!rdr1.getString(5).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Con:" + rdr1.getString(5).trim();
                                }
                                if (!rdr1.getString(10).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Env:" + rdr1.getString(10).trim();
                                }
                                if (!rdr1.getString(11).trim().equals("")) {
                                    wLineaT2 = wLineaT2 + " Fab:" + rdr1.getString(11).trim();
                                }
                                if (wLineaT2.length()>piWLIN[2]) {
                                    wLineaT2=wLineaT2.substring(0,piWLIN[2]);
                                }
                                else {
                                    wLineaT2=MdShared.RPAD(wLineaT2,piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    wLineaT2 = wLineaT2 + " ";
                                }
                            }
                            else{
                                // ********************************************************** LINEAS NORMALES
                                //0-1 CODIGO
                                if (piWLIN[0] != 0) {
                                    wLineaT1 = rdr1.getString(4).trim();
                                    if (wLineaT1.length()>piWLIN[0]) {
                                        wLineaT1=wLineaT1.substring(0,piWLIN[0]);
                                    }
                                    else {
                                        wLineaT1=MdShared.RPAD(wLineaT1,piWLIN[0]);
                                    }
                                }
                                if (piWLIN[1] != 0) {
                                    wLineaT1 = wLineaT1 + " ";
                                }
                                //2-3 DESCRIPCION
                                if (pcIDes.trim().equals("1")) {
                                    wLineaT2 = rdr1.getString(5).trim();
                                    if (wLineaT2.length()>piWLIN[2]) {
                                        wLineaT2=wLineaT2.substring(0,piWLIN[2]);
                                    }
                                    else {
                                        wLineaT2=MdShared.RPAD(wLineaT2,piWLIN[2]);
                                    }
                                    if (piWLIN[3] != 0) {
                                        wLineaT2 = wLineaT2 + " ";
                                    }
                                }
                            }
                            //4-5 EXISTENCIA
                            if (pcIExi.trim().equals("1")) {
                                wLineaT4 = rdr1.getString(6).trim();
                                if (wLineaT4.length()>piWLIN[4]) {
                                    wLineaT4=wLineaT4.substring(0,piWLIN[4]);
                                }
                                else {
                                    wLineaT4=MdShared.LPAD(wLineaT4,piWLIN[4]);
                                }
                                if (piWLIN[5] != 0) {
                                    wLineaT4 = wLineaT4 + " ";
                                }
                            }
                            //6-7 AGRUPADOS
                            if (pcIAgr.trim().equals("1")) {
                                wLineaT5 = rdr1.getString(8).trim();
                                if (wLineaT5.length()>piWLIN[6]) {
                                    wLineaT5=wLineaT5.substring(0,piWLIN[6]);
                                }
                                else {
                                    wLineaT5=MdShared.LPAD(wLineaT5,piWLIN[6]);
                                }
                                if (piWLIN[7] != 0) {
                                    wLineaT5 = wLineaT5 + " ";
                                }
                            }
                            //8-9 RESERVADO
                            if (pcIRes.trim().equals("1")) {
                                wLineaT6 = rdr1.getString(9).trim();
                                if (wLineaT6.length()>piWLIN[8]) {
                                    wLineaT6=wLineaT6.substring(0,piWLIN[8]);
                                }
                                else {
                                    wLineaT6=MdShared.LPAD(wLineaT6,piWLIN[8]);
                                }
                                if (piWLIN[9] != 0) {
                                    wLineaT6 = wLineaT6 + " ";
                                }
                            }
                            //10-11 TARIFA
                            if (pcITar.trim().equals("1")) {
                                wLineaT7 = rdr1.getString(10).trim();
                                if (wLineaT7.length()>piWLIN[10]) {
                                    wLineaT7=wLineaT7.substring(0,piWLIN[10]);
                                }
                                else {
                                    wLineaT7=MdShared.LPAD(wLineaT7,piWLIN[10]);
                                }
                                if (piWLIN[11] != 0) {
                                    wLineaT7 = wLineaT7 + " ";
                                }
                            }
                            //12-13 IMPORTE
                            if (pcIImp.trim().equals("1")) {
                                wLineaT9 = rdr1.getString(11).trim();
                                if (wLineaT9.length()>piWLIN[12]) {
                                    wLineaT9=wLineaT9.substring(0,piWLIN[12]);
                                }
                                else {
                                    wLineaT9=MdShared.LPAD(wLineaT9,piWLIN[12]);
                                }
                                if (piWLIN[13] != 0) {
                                    wLineaT9 = wLineaT9 + " ";
                                }
                            }
                            //14-15 UNIDADES
                            if (pcIUnd.trim().equals("1")) {
                                wLineaT11 = rdr1.getString(7).trim();
                                if (wLineaT11.length()>piWLIN[14]) {
                                    wLineaT11=wLineaT11.substring(0,piWLIN[14]);
                                }
                                else {
                                    wLineaT11=MdShared.LPAD(wLineaT11,piWLIN[14]);
                                }
                                if (piWLIN[15] != 0) {
                                    wLineaT11 = wLineaT11 + " ";
                                }
                            }
                            lineaIm =cAvisoERR+wLineaT1+wLineaT2+wLineaT4+wLineaT5+wLineaT6+wLineaT7+wLineaT9+wLineaT11;
                            // Cada linea se ajusta a 48 caracteres
                            if (lineaIm.length()>48) {
                                lineaIm=lineaIm.substring(0,48);
                            }
                            else {
                                lineaIm=MdShared.RPAD(lineaIm,48);
                            }
                            try {
                                mmOutputStream.write(lineaIm.getBytes());
                                // The "Reconnect" mark set by the catch below goes in front of the
                                // next printed line. It is cleared once that line is written.
                                cAvisoERR="";
                                // This is updated only after a successful write, so it always
                                // holds the line number of the last row that reached the stream.
                                iRegLeido=rdr1.getInt(1);
                            }
                            catch (Exception iErr) {
                                // Se reconecta y se vuelve a la linea de tres registros antes
                                cAvisoERR="Reconnect";
                                mmSocket.connect();
                                rdr1.close();
                                rdr1=dbT.rawQuery(cQuery,null);
                                if (rdr1.moveToFirst()) {
                                    do {
                                        // After a failed write the socket is reconnected, the
                                        // query is rerun and the cursor is walked to the row whose
                                        // fiImpLin is three below the last line that was written.
                                        // moveToNext runs before the lYa test, so the inner loop
                                        // stops one row past that match, and the outer loop then
                                        // advances once more before printing resumes.
                                        if (rdr1.getInt(1)==iRegLeido-3) {
                                            lYa=true;
                                        }
                                    } while (rdr1.moveToNext() && !lYa);
                                }
                            }
                            //AQUI SE HA LEIDO EL anterior
                            if (!lYa) {
                                iLin++;
                                dSumSig=dSumSig+rdr1.getFloat(12);
                                if (piRetardoBTli!=0) {
                                    Retardo(piRetardoBTli);
                                }
                            }
                            lYa=false;
                        } catch (NullPointerException errIO) {
                            // Code 7 marks a null reference while writing lines. It leaves the
                            // task at once, without closing the cursor.
                            piERROR_CODE=7;
                            pcERROR_MENS=(cMensajeImp+errIO.getMessage());
                            return null;
                        }
                    } while (rdr1.moveToNext());
                }
                //VACIAMOS EL CURSOR
                rdr1.close();
                // The total line is printed only when the summed fdImpo is non-zero.
                if (dSumSig!=0)
                {
                    iTotRes=iLin+1;
                    String cTotal=" TOTAL RECARGA "+fFormataImp(dSumSig,piUSUImp,2);
                    cTotal=MdShared.LPAD(cTotal,47)+" ";
                    mmOutputStream.write(cTotal.getBytes());
                }
                //Ultima pagina
                Retardo(piRetardoBT);
                // Four blank 48-character lines after the last record feed the paper past the
                // printed text.
                String ww=MdShared.Repite(" ", 48);
                mmOutputStream.write(ww.getBytes());
                mmOutputStream.write(ww.getBytes());
                mmOutputStream.write(ww.getBytes());
                mmOutputStream.write(ww.getBytes());
                // Both flags are set only when the whole listing was written without an exception.
                plEmpieza=true;
                plImprimiendo=true;
            } catch (NullPointerException errIO) {
                piERROR_CODE=7;
                pcERROR_MENS=(cMensajeImp+errIO.getMessage());
            } catch (Exception errIO2) {
                // Code 8 covers any other failure, including stream write errors outside the
                // per-line retry.
                piERROR_CODE=8;
                pcERROR_MENS=(cMensajeImp+errIO2.getMessage());
            }
            return null;
        }
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            // The dialog cannot be dismissed while data is being sent to the printer.
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
    }

}
