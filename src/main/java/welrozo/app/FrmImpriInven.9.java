package welrozo.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    private String pcIAgr, pcIDes, pcIImp, pcIRes, pcITar, pcIUnd, pcIExi, pcAdemas = "", pcWTITU ;
    private Integer piERROR_CODE = 0 ;
    private int piRetardoBTli, piRetardoBT ;
    private String pcERROR_MENS = "",  pcTXTCAB1, pcTXTCAB2, pcTXTCAB3, pcTXTCAB4, pcTXTCAB5 ;
    private final int[] piWLIN ;
    private int piAge, piXXCorte, piXXPapel ;
    private boolean plEmpieza = false, plImprimiendo = false;
    private String pcShLicencia, pcShEmisor;

    /**
     * Sends the inventory listing from TmpImp to the Bluetooth printer off the UI thread. It
     * expects mmOutputStream to be open and the header and width settings to be loaded before it
     * runs.
     */
    private class ImprimiendoBT extends AsyncTask<String,Integer,Integer> {
        private GestorBD myBBTAdapter ;
        private SQLiteDatabase dbT ;
        @Override
        protected Integer doInBackground(String... params) {

            int iLin = 0, iPag = 0, iRegLeido = 0 ;
            String cQuery = "", cLinea = "", cAlb = "", cMensTit = "Imprimiendo ";
            boolean lInicio = true, lYa = false ;
            float dSumSig = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try {
                // An error already recorded before the task runs skips printing entirely, leaving
                // the error code and message unchanged.
                if (!pcERROR_MENS.trim().equals(""))
                    return null ;

                // Initial pause before the first write on the Bluetooth stream.
                Retardo( piRetardoBT );

                lInicio = true;
                CargaCABEBT();

                cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6,";
                cQuery += " fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
                cQuery += "ORDER BY fcImpTip, fiImpLin"    ;

                iLin = 0;
                iPag = 0;
                Cursor rdr1 = dbT.rawQuery(cQuery, null);  //Los mete todos
                if (rdr1.moveToFirst()) {
                    do {
                        // The full header, with licence margins, DSG texts, agent and emitter, is
                        // printed only once. lInicio is never set true again, so later pages use
                        // the shorter header in the page-break block.
                        if (lInicio) {

                            lInicio = false;
                            iPag = iPag + 1;

                            // These licences get two blank 60-character lines as a top margin.
                            // They are counted in iLin, so they reduce the rows that fit on the
                            // first page.
                            if (pcShLicencia.trim().equals("CDM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            if (pcShLicencia.trim().equals("ETT")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            if (pcShLicencia.trim().equals("CGM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            if (pcShLicencia.trim().equals("BRR")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                cAlb = MdShared.Repite(" ", 60) ;
                                for (int iI = 1; iI <= 1; iI++) {
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }
                            // DSG prints up to five custom header lines, skipping blank ones.
                            // These lines are not repeated on continuation pages.
                            if (pcShLicencia.trim().equals("DSG")) {
                                if (!pcTXTCAB1.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB1, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB2.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB2, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB3.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB3, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB4.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB4, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                                if (!pcTXTCAB5.trim().equals("")) {
                                    cAlb = MdShared.RPAD(pcTXTCAB5, 60) ;
                                    cLinea = cAlb ;
                                    mmOutputStream.write(cLinea.getBytes());
                                    iLin += 1 ;
                                }
                            }

                            // Cabecera en letras
                            cLinea = " LISTADO INVENTARIO " ;
                            cLinea += MdShared.Repite(" ", 9) ;
                            cLinea += "Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")" ;
                            cLinea += MdShared.Repite(" ", 9) ;
                            cLinea += "Emisor("+pcShEmisor+")" ;
                            cLinea = MdShared.LPAD(cLinea, 60) ;
                            mmOutputStream.write(cLinea.getBytes());
                            iLin += 1 ;

                            cLinea = ("Fecha :"+getFechaActual()+"  "+getHoraActual()+"  PAG :"+String.format(Locale.getDefault(),"%03d",iPag)+"") ;
                            cLinea = MdShared.LPAD(cLinea, 60) ;
                            // The pSUBRASI/pSUBRANO pair encloses exactly one write; keep both
                            // calls around the same line when editing.
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;


                            cLinea = pcWTITU ;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;

                            // Optional pause after each block or line, skipped when piRetardoBTli
                            // is 0.
                            if (piRetardoBTli != 0)
                                Retardo( piRetardoBTli );

                        }

                        String cCod = "" ;
                        String cLote = "" ;
                        String cExi = "" ;
                        String cAgr = "" ;
                        String cRes = "" ;
                        String cTar = "" ;
                        String cImp = "" ;
                        String cUnd = "" ;

                        // Rows whose third column is "TZ" are lot detail lines. The code column is
                        // blank and the lot column is built from labelled parts, so it always
                        // prints even when pcIDes is not "1". Empty parts are left out before
                        // cutting to piWLIN[2].
                        if (!rdr1.getString(2).trim().equals("TZ")) {
                            // piWLIN holds field widths at even indexes (0 code, 2 lot, 4 stock, 6
                            // to 14 the other values). A nonzero odd index appends one separator
                            // space after the preceding field. Text fields are right-padded;
                            // numeric-looking fields use LPAD. Example: piWLIN[4]=5 turns "12"
                            // into "   12".
                            if (piWLIN[0]!=0) {
                                cCod = rdr1.getString(4).trim();
                                if (cCod.length() > piWLIN[0])
                                    cCod = cCod.substring(0, piWLIN[0]);
                                else
                                    cCod = MdShared.RPAD(cCod,piWLIN[0]);
                            }
                            if (piWLIN[1]!=0)
                                cCod = cCod + " " ;
                            if (pcIDes.trim().equals("1")) {
                                cLote = rdr1.getString(5).trim();
                                if (cLote.length() > piWLIN[2])
                                    cLote = cLote.substring(0, piWLIN[2]);
                                else
                                    cLote = MdShared.RPAD(cLote,piWLIN[2]);
                                if (piWLIN[3] != 0)
                                    cLote = cLote + " ";
                            }
                        }
                        else {
                            if (piWLIN[0] != 0)
                                cCod = MdShared.Repite(" ", piWLIN[0]);
                            if (piWLIN[1] != 0)
                                cCod = cCod + " ";

                            cLote = "LOTE:"+rdr1.getString(3).trim() ;
                            if (!rdr1.getString(4).trim().equals(""))
                                cLote = cLote + " Cad:"+rdr1.getString(4).trim();
                            if (!rdr1.getString(5).trim().equals(""))
                                cLote = cLote + " Con:"+rdr1.getString(5).trim();
                            if (!rdr1.getString(10).trim().equals(""))
                                cLote = cLote + " Env:"+rdr1.getString(10).trim();
                            if (!rdr1.getString(11).trim().equals(""))
                                cLote = cLote + " Fab:"+rdr1.getString(11).trim();
                            if (cLote.length() > piWLIN[2])
                                cLote = cLote.substring(0, piWLIN[2]);
                            else
                                cLote = MdShared.RPAD(cLote,piWLIN[2]);
                            if (piWLIN[3] != 0)
                                cLote = cLote + " ";
                        }

                        if (pcIExi.trim().equals("1")) {
                            cExi = rdr1.getString(6).trim() ;
                            if (cExi.length() > piWLIN[4])
                                cExi = cExi.substring(0,piWLIN[4]);
                            else
                                cExi = MdShared.LPAD(cExi,piWLIN[4]) ;
                            if (piWLIN[5]!=0)
                                cExi = cExi + " " ;
                        }
                        if (pcIAgr.trim().equals("1")) {
                            cAgr = rdr1.getString(8).trim() ;
                            if (cAgr.length() > piWLIN[6])
                                cAgr = cAgr.substring(0,piWLIN[6]);
                            else
                                cAgr = MdShared.LPAD(cAgr,piWLIN[6]) ;
                            if (piWLIN[7]!=0)
                                cAgr = cAgr + " " ;
                        }
                        if (pcIRes.trim().equals("1")) {
                            cRes = rdr1.getString(9).trim() ;
                            if (cRes.length() > piWLIN[8])
                                cRes = cRes.substring(0,piWLIN[8]);
                            else
                                cRes = MdShared.LPAD(cRes,piWLIN[8]) ;
                            if (piWLIN[9]!=0)
                                cRes = cRes + " " ;
                        }
                        if (pcITar.trim().equals("1")) {
                            cTar = rdr1.getString(10).trim() ;
                            if (cTar.length() > piWLIN[10])
                                cTar = cTar.substring(0,piWLIN[10]);
                            else
                                cTar = MdShared.LPAD(cTar,piWLIN[10]) ;
                            if (piWLIN[11]!=0)
                                cTar = cTar + " " ;
                        }
                        if (pcIImp.trim().equals("1")) {
                            cImp = rdr1.getString(11).trim() ;
                            if (cImp.length() > piWLIN[12])
                                cImp = cImp.substring(0,piWLIN[12]);
                            else
                                cImp = MdShared.LPAD(cImp,piWLIN[12]) ;
                            if (piWLIN[13]!=0)
                                cImp = cImp + " " ;
                        }
                        if (pcIUnd.trim().equals("1")) {
                            cUnd = rdr1.getString(7).trim() ;
                            if (cUnd.length() > piWLIN[14])
                                cUnd = cUnd.substring(0,piWLIN[14]);
                            else
                                cUnd = MdShared.LPAD(cUnd,piWLIN[14]) ;
                            if (piWLIN[15]!=0)
                                cUnd = cUnd + " " ;
                        }
                        // Every record line is cut or padded to exactly 60 characters, with no
                        // line terminator written. iLin counts each 60-character write as one
                        // printed line. Example: 64 characters of fields lose their last 4.
                        cLinea = pcAdemas + cCod + cLote + cExi + cAgr + cRes + cTar + cImp + cUnd ;
                        if (cLinea.length() > 60)
                            cLinea = cLinea.substring(0,60) ;
                        else
                            cLinea = MdShared.RPAD(cLinea,60) ;

                        // Si falla la escritura se reconecta y se vuelve a situar el cursor unas lineas antes
                        try {
                            mmOutputStream.write(cLinea.getBytes());
                            iRegLeido = rdr1.getInt(1) ;
                            pcAdemas = "" ;
                        } catch (Exception e) {
                            // The marker is prepended to the next line that is written, so the
                            // reprinted block shows where the connection was restored. It is
                            // cleared after the first successful write.
                            pcAdemas = "Reconnect" ;
                            mmSocket.connect();
                            rdr1.close();
                            rdr1 = dbT.rawQuery(cQuery, null) ;
                            if (rdr1.moveToFirst()) {
                                do {
                                    if (rdr1.getInt(1) == (iRegLeido-3)) {
                                        lYa = true ;
                                    }
                                } while (rdr1.moveToNext() && !lYa) ;
                            }
                        }
                        // In a do-while loop, continue still runs moveToNext(). The row the cursor
                        // was placed on is not counted, summed or delayed, and lYa must be reset
                        // so later rows are not skipped.
                        if (lYa) {
                            lYa = false ;
                            continue;
                        }

                        iLin += 1;

                        // fdImpo is added for every printed row, including TZ lot rows. Rows
                        // reprinted after a reconnect are added again.
                        dSumSig = dSumSig + rdr1.getFloat(12);

                        if (piRetardoBTli != 0)
                            Retardo( piRetardoBTli );

                        // Usable body lines per page are the paper length minus the cut area minus
                        // three, and DSG loses two more. Example: piXXPapel 70 and piXXCorte 5
                        // give 62, or 60 for DSG. The break happens once iLin exceeds this value.
                        int iTotal = piXXPapel - piXXCorte - 3 ;
                        if (pcShLicencia.trim().equals("DSG"))
                            iTotal = iTotal - 2 ;
                        if (iLin > iTotal) {

                            iPag = iPag + 1;
                            iLin = 0 ;

                            // The subtotal line and the skip add up to the same length either way:
                            // with a subtotal the skip is piXXCorte+2 (DSG +4), without one it is
                            // one line more (+3 / +5). This keeps every page the same physical
                            // length.
                            if (dSumSig != 0) {
                                cLinea = MdShared.LPAD(" Suma y Sigue " + fFormataImp(dSumSig, 5, 2), 60);
                                mmOutputStream.write(cLinea.getBytes());
                                if (pcShLicencia.trim().equals("DSG"))
                                    pSALTA(piXXCorte + 4);
                                else
                                    pSALTA(piXXCorte + 2);
                            }
                            else
                            if (pcShLicencia.trim().equals("DSG"))
                                pSALTA(piXXCorte + 5);
                            else
                                pSALTA(piXXCorte + 3);

                            // The same two-line margin as the first page is repeated for these
                            // licences after the page skip.
                            if (pcShLicencia.trim().equals("CDM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }
                            if (pcShLicencia.trim().equals("ETT")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }
                            if (pcShLicencia.trim().equals("CGM")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }
                            if (pcShLicencia.trim().equals("BRR")) {
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                                cAlb = MdShared.Repite(" ", 60) ;
                                mmOutputStream.write(cAlb.getBytes());
                                iLin += 1 ;
                            }

                            // Continuation pages use a centred title (21 + 18 + 21 = 60
                            // characters) without agent or emitter.
                            cLinea = MdShared.Repite(" ",21)+"LISTADO INVENTARIO"+MdShared.Repite(" ",21);
                            mmOutputStream.write(cLinea.getBytes());
                            iLin += 1;
                            cLinea = ("Fecha :"+getFechaActual()+"  "+getHoraActual()+"  PAG :"+String.format(Locale.getDefault(),"%03d",iPag)) ;
                            cLinea = MdShared.LPAD(cLinea, 60) ;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;

                            cLinea = pcWTITU ;
                            pSUBRASI();
                            mmOutputStream.write(cLinea.getBytes());
                            pSUBRANO();
                            iLin += 1 ;

                            if (piRetardoBTli != 0)
                                Retardo(piRetardoBTli);

                        }

                    } while (rdr1.moveToNext());
                }
                rdr1.close();

                // The total is printed only when the accumulated amount is nonzero, matching the
                // subtotal rule.
                if (dSumSig != 0) {
                    cLinea = " TOTAL INVENTARIO " + fFormataImp(dSumSig, 5, 2);
                    cLinea = MdShared.LPAD(cLinea, 60);
                    mmOutputStream.write(cLinea.getBytes());
                    iLin += 1;
                }

                if (piRetardoBTli != 0)
                    Retardo(piRetardoBTli);

                // Feeds the rest of the page, e.g. 70 paper lines with iLin 25 gives 45, so the
                // next print starts at a page boundary.
                pSALTAFINAL( piXXPapel - iLin );

                // Both flags become true only after the whole listing, total and final feed were
                // written. Any exception leaves them unchanged.
                plEmpieza = true ;
                plImprimiendo = true ;

            } catch  (NullPointerException npe){
                piERROR_CODE = 7 ;
                pcERROR_MENS = cMensTit + npe.getMessage() ;

            } catch  (Exception e1){
                piERROR_CODE = 8 ;
                pcERROR_MENS = cMensTit + e1.getMessage() ;
            }
            return null;
        }
    }

}
