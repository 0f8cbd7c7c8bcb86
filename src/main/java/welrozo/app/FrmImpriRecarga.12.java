package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;

/**
 * Activity that prints the recharge listing stored in table TmpImp. The pcI* flags choose which
 * columns are printed, and piWLIN gives their widths.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener
{
   private Integer   piERROR_CODE = 0 ;
   private String    pcERROR_MENS = "" ;
   private String    pcIAgr,pcITar,pcIImp,pcIUnd,pcIRes,pcIExi,pcIDes,pcShEmisor,pcFechaRecarga  ;         // 0-No imprime 1-Si imprime
   private boolean   plImprimiendo = false ;
   private int       piRetardoBT , piRetardoBTli ;
   int               piRecarga ;
   private int       piUSUImp ;
   private String    pcWTITU ;
   /**
    * Pairs of entries per column: an even index is the field width and the odd index after it,
    * when non-zero, adds one separator space. The pairs are ordered code, description, pcIExi,
    * pcIAgr, pcIRes, pcITar, pcIImp, pcIUnd.
    */
   private final int[]    piWLIN ;
   private String    pcAccion ;
   private Agente    oAgente ;
   private ProgressDialog progress  ;
   private ESCPOSPrinter escposPrinter;
   BluetoothSocket   mmSocket ;


   /**
    * Reports the outcome the same way as ImprimiendoBT3_1: a non-blank pcERROR_MENS shows an
    * error, otherwise it asks the user to confirm the print finished.
    */
   private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>
   {
      @Override
      protected void onPostExecute(Integer bytes)
      {
          String cMensa ;
          String cMensa1 = "" ;

          Retardo(piRetardoBT);
          cMensa   = pcERROR_MENS ;

          // Error codes 7 and 8 are set while printing rows, by ImprimiendoBT3_1.
          switch(piERROR_CODE)
          {
            case 3:
            case 4:
              cMensa1 = "(Buscando dispositivo)" ;
              break ;

            case 9:
               cMensa1 = "(Cerrando dispositivo)" ;
               break ;

            case 5:
            case 6:
              cMensa1 = "(Abriendo dispositivo)" ;
              break ;

            case 8:
            case 7:
              cMensa1 = "(Imprimiendo en dispositivo)" ;
              break ;
          }

          if (!cMensa.trim().equals(""))
          {
            AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
          }
          else
          {
             pcAccion = "Salir" ;
             DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
          }
      }
   }

   /**
    * Prints the header, one 60-column line per TmpImp row, then the total, and cuts the paper.
    * Errors are left in piERROR_CODE and pcERROR_MENS for onPostExecute.
    */
   private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer>
      {
      private GestorBD  myBBTAdapter ;
      private SQLiteDatabase dbT ;
      @Override
      protected void onPreExecute()
      {
         progress.setTitle("Imprimiendo relación de carga....");
         progress.setMessage("Por favor espere.......");
         progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
         progress.setIndeterminate(true);
         progress.show();
      }

       @Override
       protected Integer doInBackground(String... params)
       {
          int       iLin ;
          String    c1 = "" ;
          String    cQuery ;
          String    c2,c3,c4,c5,c6,c7,c8,c11,cLinea,cLinea1  ;
          int       iRegLeido = 0 ;
          int       iPag = 0;
          float     dSumSig = 0 ;

          String    cAvisoERR = "" ;
          boolean   lInicio = true ;
          boolean   lYa = false ;
          Cursor    rdr1 ;
          Context   context = getApplicationContext();

          myBBTAdapter = new GestorBD(context);
          dbT =myBBTAdapter.getWritableDatabase();
          escposPrinter = new ESCPOSPrinter();
          try
          {
             // An error left by an earlier step stops printing here, and onPostExecute then
             // reports that error.
             if (!pcERROR_MENS.trim().equals("")) return null;

             Retardo(piRetardoBT);

             lInicio=true ;
             CargaCABEBT2() ;
             // The getString and getInt indexes below follow this column order: 1 fiImpLin, 2
             // fcImpCond, 3 fcImpTx, 4 to 11 fcImpT1 to fcImpT9 without T3, 12 fdImpo.
             cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, " +
                      "fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo, fcImpTip " +
                      "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ' OR TmpImp.fcImpTip = 'T'"+
                   "ORDER BY fcImpTip, fiImpLin" ;
             iLin = 0;
             iPag = 0 ;
             rdr1 = dbT.rawQuery(cQuery, null);
             if (rdr1.moveToFirst())
             {
               do
               {
                  /* Cabecera */

                  if (lInicio)
                  {
                    // lInicio is never set back to true, so the header prints only once, before
                    // the first row.
                    lInicio=false;
                    iPag = iPag +1 ;
                    // For example, piRecarga 7 prints as "007".
                    c11 = "LISTADO RECARGA("+String.format(Locale.getDefault(), "%03d", piRecarga)+")";
                    c11 = c11 + MdShared.Repite(" ",3);
                    c11 = c11 + "Agente("+oAgente.getNom()+")";
                    c11 = c11 + MdShared.Repite(" ",2);
                    c11 = MdShared.LPAD(c11,60);
                    escposPrinter.printNormal("      "+c11 +"\n");
                    c11 = "Emisor("+pcShEmisor+") ";
                    c11 = MdShared.LPAD(c11,60);
                    escposPrinter.printNormal("      "+c11 +"\n");
                    iLin += 1;
                    c11 = "Fecha :"+pcFechaRecarga.trim() ;
                    // 59 characters plus one space keeps this line at the same 60-column width as
                    // the rest.
                    c11 = MdShared.LPAD(c11,59)+" ";
                    escposPrinter.printNormal("      "+c11 +"\n");
                    c11=MdShared.Repite("-",60) ;
                    escposPrinter.printNormal("      "+c11+"\n");
                    iLin +=1;
                    c11 = pcWTITU ;
                    escposPrinter.printNormal("      "+c11+"\n");

                    c11=MdShared.Repite("-",60) ;
                    escposPrinter.printNormal("      "+c11+"\n");
                    iLin ++;
                    if (piRetardoBTli != 0) Retardo(piRetardoBTli) ;
                  }

                  // Every field starts as c1, so a column whose flag is not "1" keeps that value
                  // in the line.
                  c2 = c1;
                  c3 = c1;
                  c4 = c1;
                  c5 = c1;
                  c6 = c1;
                  c7 = c1;
                  c8 = c1;
                  c11= c1;

                  // The lot layout is chosen by column 2 (fcImpCond), not by fcImpTip.
                  if (rdr1.getString(2).trim().equals("TZ"))
                  {
                      if (piWLIN[0] != 0) c11 = MdShared.Repite(" ", piWLIN[0])  ;
                      if (piWLIN[1] != 0) c11 = c11 + " "    ;
                      c2 = "LOTE:"+rdr1.getString(3).trim() ;
                      // Each label is added only when its trimmed column differs from c1.
                      if (!rdr1.getString(4).trim().equals(c1))
                      {
                         c2=c2+" Cad:"+rdr1.getString(4).trim() ;
                      }
                      if (!rdr1.getString(5).trim().equals(c1))
                      {
                         c2=c2+" Con:"+rdr1.getString(5).trim() ;
                      }
                      if (!rdr1.getString(10).trim().equals(c1))
                      {
                         c2=c2+" Env:"+rdr1.getString(10).trim() ;
                      }
                      if (!rdr1.getString(11).trim().equals(c1))
                      {
                         c2=c2+" Fab:"+rdr1.getString(11).trim() ;
                      }
                      // Text fields are cut to their width or filled with RPAD. The numeric fields
                      // below use LPAD.
                      if (c2.length()>piWLIN[2])
                         c2 = c2.substring(0,piWLIN[2]) ;
                      else
                         c2 = MdShared.RPAD(c2,piWLIN[2]);
                      if (piWLIN[3] != 0) c2 = c2 + " "  ;
                  }
                  else
                  {
                      if (piWLIN[0] != 0)
                      {
                        c11 = rdr1.getString(4).trim();
                        if (c11.length()>piWLIN[0])
                           c11 = c11.substring(0,piWLIN[0]) ;
                        else
                           c11 = MdShared.RPAD(c11,piWLIN[0]);
                      }
                      if (piWLIN[1] != 0) c11 = c11 + " "    ;
                      if (pcIDes.trim().equals("1"))
                      {
                          c2 = rdr1.getString(5).trim();
                          if (c2.length()>piWLIN[2])
                             c2 = c2.substring(0,piWLIN[2]) ;
                          else
                            c2 = MdShared.RPAD(c2,piWLIN[2]);
                          if (piWLIN[3] != 0) c2 = c2 + " "    ;
                      }
                  }

                  if (pcIExi.trim().equals("1"))
                  {
                      c3 = rdr1.getString(6).trim();
                      if (c3.length()>piWLIN[4])
                         c3 = c3.substring(0,piWLIN[4]) ;
                      else
                        c3 = MdShared.LPAD(c3,piWLIN[4]);
                      if (piWLIN[5] != 0) c3 = c3 + " "    ;
                  }

                  if (pcIAgr.trim().equals("1"))
                  {
                      c4 = rdr1.getString(8).trim();
                      if (c4.length()>piWLIN[6])
                         c4 = c4.substring(0,piWLIN[6]) ;
                      else
                         c4 = MdShared.LPAD(c4,piWLIN[6]);
                      if (piWLIN[7] != 0) c4 = c4 + " "    ;
                  }

                  if (pcIRes.trim().equals("1"))
                  {
                      c5 = rdr1.getString(9).trim();
                      if (c5.length()>piWLIN[8])
                         c5 = c5.substring(0,piWLIN[8]) ;
                      else
                         c5 = MdShared.LPAD(c5,piWLIN[8]);
                      if (piWLIN[9] != 0) c5 = c5 + " "    ;
                  }

                  if (pcITar.trim().equals("1"))
                  {
                      c6 = rdr1.getString(10).trim();
                      if (c6.length()>piWLIN[10])
                         c6 = c6.substring(0,piWLIN[10]) ;
                      else
                         c6 = MdShared.LPAD(c6,piWLIN[10]);
                      if (piWLIN[11] != 0) c6 = c6 + " "    ;
                  }

                  if (pcIImp.trim().equals("1"))
                  {
                      c7 = rdr1.getString(11).trim();
                      if (c7.length()>piWLIN[12])
                         c7 = c7.substring(0,piWLIN[12]) ;
                      else
                         c7 = MdShared.LPAD(c7,piWLIN[12]);
                      if (piWLIN[13] != 0) c7 = c7 + " "    ;
                  }

                  if (pcIUnd.trim().equals("1"))
                  {
                      c8 = rdr1.getString(7).trim();
                      if (c8.length()>piWLIN[14])
                         c8 = c8.substring(0,piWLIN[14]) ;
                      else
                         c8 = MdShared.LPAD(c8,piWLIN[14]);
                      if (piWLIN[15] != 0) c8 = c8 + " "    ;
                  }

                  // cAvisoERR carries "Reconnect" onto the first line printed after a failed
                  // write, and is cleared once a write succeeds.
                  cLinea = cAvisoERR+c11+c2+c3+c4+c5+c6+c7+c8     ;
                  // The body is kept at exactly 60 columns: a 72-character line is cut to 60, and
                  // a 45-character line is padded to 60. With the six-space margin, each printed
                  // line is 66 characters.
                  if (cLinea.length()>60)
                     cLinea1 = cLinea.substring(0,60) ;
                  else
                     cLinea1 = MdShared.RPAD(cLinea,60) ;

                  try
                  {
                     escposPrinter.printNormal("      "+cLinea1+"\n");
                     // Holds the fiImpLin of the last row that printed, so a reconnect knows where
                     // to resume.
                     iRegLeido = rdr1.getInt(1)   ;
                     cAvisoERR = "" ;
                  }
                  catch (Exception e)
                  {
                     cAvisoERR = "Reconnect"    ;
                     // After reconnecting, the query is reopened and the cursor is moved to the
                     // row whose fiImpLin is three below the last printed one. lYa marks that row
                     // so it is not counted again in iLin or dSumSig.
                     mmSocket.connect();
                     rdr1.close();
                     rdr1 = dbT.rawQuery(cQuery, null);
                     if ( rdr1.moveToFirst() )
                     {
                        do
                        {
                           if ( rdr1.getInt(1) == iRegLeido-3)
                           {
                              lYa=true ;
                           }
                        }
                        while( rdr1.moveToNext() && !lYa ) ;
                     }
                  }

                  /* Marca de Texto */
                  if (rdr1.getString(rdr1.getColumnIndex("fcImpTip")).trim().equals("T"))
                  {
                    if (piWLIN[0] != 0) c2 = MdShared.Repite(" ", piWLIN[0])  ;
                    if (piWLIN[1] != 0) c2 = c2 + " "    ;

                    c2 = " ";
                    c2 = MdShared.RPAD(c2,59)+" ";
                    escposPrinter.printNormal(c2+"\n");

                    c2 = "   "+rdr1.getString(rdr1.getColumnIndex("fcImpTx"));
                    // A "T" row also prints a blank line and then its free text from fcImpTx,
                    // outside the 60-column layout.
                    escposPrinter.printText(c2+"\n", 0, 10, 31);
                  }

                  if (!lYa)
                  {
                      iLin +=1;
                      // The total adds up fdImpo from every counted row.
                      dSumSig = dSumSig + rdr1.getFloat(12);
                      if (piRetardoBTli != 0) Retardo(piRetardoBTli) ;
                  }
                  lYa = false ;
               }
               while( rdr1.moveToNext() ) ;
             }

             rdr1.close();

             /* Escribimos el valor Total */
             if (dSumSig != 0)
             {
                 c1 = " TOTAL RECARGA "+fFormataImp(dSumSig,piUSUImp,2);
                 c1 = MdShared.LPAD(c1,59)+" ";
                 escposPrinter.printNormal("      "+c1+"\n");
                 iLin += 1;
             }

             Retardo(piRetardoBT);
             escposPrinter.lineFeed(4);
             escposPrinter.cutPaper()  ;

             plImprimiendo = true ;

          }
          catch( NullPointerException e)
          {
             piERROR_CODE=7   ;
             pcERROR_MENS="Imprimiendo "+e.getMessage() ;
          }
          catch( Exception e)
          {
             piERROR_CODE=8   ;
             pcERROR_MENS="Imprimiendo "+e.getMessage() ;
          }

          return null;
       }

       @Override
       protected void onPostExecute(Integer bytes)
       {
          String cMensa ;
          String cMensa1 = "" ;
          Retardo(piRetardoBT);
          // This closes the non-cancelable progress dialog opened in onPreExecute, whether
          // printing succeeded or failed.
          progress.dismiss();
          cMensa   = pcERROR_MENS ;

          switch(piERROR_CODE)
          {
            case 3:
            case 4:
              cMensa1 = "(Buscando dispositivo)" ;
              break ;

            case 9:
               cMensa1 = "(Cerrando dispositivo)" ;
               break ;

            case 5:
            case 6:
              cMensa1 = "(Abriendo dispositivo)" ;
              break ;

            case 8:
            case 7:
              cMensa1 = "(Imprimiendo en dispositivo)" ;
              break ;
          }

          if (!cMensa.trim().equals(""))
          {
            AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
          }
          else
          {
             // pcAccion tells the confirmation dialog to leave the form once the user confirms.
             pcAccion = "Salir" ;
             DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?","",true,true,true);
          }
       }
    }
}
