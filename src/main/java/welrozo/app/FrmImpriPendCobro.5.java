package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

@SuppressWarnings("SameParameterValue")
public class FrmImpriPendCobro extends Activity implements ReceiveListener {
   private ProgressDialog progress;
   private Integer piERROR_CODE=0;
   private String  pcERROR_MENS="";
   private int piRetardoBT =0;
   private int piRetardoBTli=0;
   private boolean plEmpieza=false;
   private boolean plImprimiendo=false;
   private SQLiteDatabase db;
   private int piLinYaImp;
   /**
    * The field is static, so the printer object is shared by every instance of this activity and
    * outlives it.
    */
   public static Printer mPrinter = null;
   private String  pcDirEpson="";
   OutputStream mmOutputStream;


   // Para mostrar las ventanas de ERROR ------------------
   public void Aviso(String cMensaje) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("ERROR");
      builder.setMessage(cMensaje);
      builder.setCancelable(false);
      builder.setNeutralButton("Aceptar",
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                  dialog.dismiss();
               }
            });
      AlertDialog dialog = builder.create();
      dialog.show();
   }
   // FIN  Para mostrar las ventanas de ERROR -------------

   // Para devolver la hora ACTUAL ------------------------------------------------------------------------------------------------------------
   public static String getHoraActual() {
      Date ahora=new Date();
      // A new formatter is built on each call, giving 24-hour time such as "14:05:09".
      SimpleDateFormat formateador=new SimpleDateFormat("HH:mm:ss");
      return(formateador.format(ahora));
   }
   // FIN  Para devolver la hora ACTUAL ----------------------------------------------------------

   // Para obtener la fecha ACTUAL ----------------------------------------------------------
   public static String getFechaActual() {
      // The date is day first, with a four-digit year.
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      String cFecha = sdf.format(new Date());
      return cFecha;
   }
   // FIN  Para obtener la fecha ACTUAL ----------------------------------------------------------
   
   
   private boolean runPrintReceiptSequence() {
      // createReceiptData only fills the command buffer. Nothing reaches the printer until
      // printData connects and sends.
      if (!createReceiptData()) {
         return false;
      }

      if (!printData()) {
         return false;
      }

      return true;
   }
   
   @Override
   public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
      runOnUiThread(new Runnable() {
         @Override
         public synchronized void run() {
            dispPrinterWarnings(status);

            // Disconnection runs off the UI thread because disconnectPrinter can sleep 500 ms per
            // retry.
            new Thread(new Runnable() {
               @Override
               public void run() {
                  disconnectPrinter();
               }
            }).start(); }
      });
   }
   
   private boolean initializeObject() {
      // If construction throws, mPrinter keeps its previous value and no listener is registered on
      // it.
      try { mPrinter = new Printer(6,0,this); }
      catch (Exception e) {
         return false;
      }
      mPrinter.setReceiveEventListener(this);
      return true;
   }


   private boolean createReceiptData() {
      String    cPath=MdShared.FormaPathLOGO(this.getApplicationContext());
      File file = new File(cPath, "logo.bmp");
      BitmapFactory.Options     options = new BitmapFactory.Options();
      Bitmap logoData = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
      Cursor       rdr1,rdr2;
      String 	   cQuery;
      StringBuilder textData = new StringBuilder();
      int          iOKi=0;
      int          iLin=0;
      float        dSumSig=0;

      // A missing or unreadable logo file makes decodeFile return null. The receipt then prints
      // without a logo.
      if (mPrinter == null) { return false; }

      try { mPrinter.addTextAlign(Printer.ALIGN_CENTER);

         if (logoData != null) {
            mPrinter.addImage(logoData, 0, 0,
                  logoData.getWidth(),
                  logoData.getHeight(),
                  1,
                  0,
                  0,
                  Printer.PARAM_DEFAULT,
                  2);
         }
         
         // Empieza Cabecera ---------------------------------------
         mPrinter.addTextAlign(Printer.ALIGN_LEFT);
         mPrinter.addFeedLine(1);
         
         iOKi=0;
         // ORDER BY fcImpTip puts every 'C' row before every 'D' and 'F' row, whatever their
         // fiImpLin. Line numbers only order rows within one type.
         cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
         rdr1=db.rawQuery(cQuery, null);
         if (rdr1.moveToFirst()) {
            do {
               @SuppressWarnings("unused") int iN= rdr1.getInt(1);
               String cX= rdr1.getString(3);
               String cCond   = rdr1.getString(2);
               
               // Only 's' adds a separator after the text: a space, 38 dashes and a space, making
               // 40 characters. 'd' and any other value print the text alone. A NULL fcImpCond
               // throws on trim and ends in the catch below.
               if (cCond.trim().equals("d")) {
                  textData.append(cX + "\n");
               } else {
                  if (cCond.trim().equals("s")) {
                     textData.append(cX + "\n");
                     textData.append(" " + MdShared.Repite("-", 38) + " " + "\n");
                  } else {
                     textData.append(cX + "\n");
                  }
               }
               // The per-line call happens only when piRetardoBTli is nonzero.
               iOKi++; if ((piRetardoBTli!=0)) { Retardo(piRetardoBTli); }
            } while (rdr1.moveToNext());
         }
         rdr1.close();
         // Final  Cabecera ----------------------------------------

         // Empieza Lineas -----------------------------------------
         cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
         iLin = 0;
         rdr1 = db.rawQuery(cQuery, null);
         if (rdr1.moveToFirst()) {
            do {
               // Solo las lineas que aun no se han impreso
               if (rdr1.getInt(1)>piLinYaImp) {
                  String cX = rdr1.getString(3);
                  String cCond = rdr1.getString(2);
                  if (cCond.trim().equals("d")) {
                     textData.append(cX + "\n");
                  } else {
                     if (cCond.trim().equals("s")) {
                        textData.append(cX + "\n");
                        textData.append(" " + MdShared.Repite("-", 38) + " " + "\n");
                     } else {
                        textData.append(cX + "\n");
                     }
                  }
                  // The counter advances by one per printed line instead of taking the row's
                  // fiImpLin, so it assumes consecutive numbering. With piLinYaImp 0 and rows 1,
                  // 2, 5, all three print but the counter ends at 3, and a later pass would print
                  // row 5 again.
                  piLinYaImp++;
                  iLin++;
                  iOKi++;
                  if ((piRetardoBTli != 0)) {
                     Retardo(piRetardoBTli);
                  }
                  dSumSig=dSumSig+rdr1.getFloat(4);
               }
            } while (rdr1.moveToNext());
         }
         rdr1.close();
         // Final  Lineas ------------------------------------------
   
         // Empieza Pie --------------------------------------------
         cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
         // Unlike the per-line call, this one runs unconditionally before the footer is read.
         Retardo(piRetardoBT);
         rdr2=db.rawQuery(cQuery, null);
         if (rdr2.moveToFirst()) {
            do {
               String cX=rdr2.getString(3);
               String cCond=rdr2.getString(2);
               if (cCond.trim().equals("d")) {
                  textData.append(cX + "\n");
               } else {
                  if (cCond.trim().equals("s")) {
                     textData.append(cX + "\n");
                     textData.append(" " + MdShared.Repite("-", 38) + " " + "\n");
                  } else {
                     textData.append(cX + "\n");
                  }
               }
               iOKi++;
            } while (rdr2.moveToNext());
         }
         rdr2.close();
         // Final  Pie ---------------------------------------------
   
         mPrinter.addText(textData.toString());
         
         textData.delete(0, textData.length());
         
         mPrinter.addCut(Printer.CUT_FEED);
         
      } catch (Exception e) {
         // The partly built commands are cleared so a later sendData does not print them.
         mPrinter.clearCommandBuffer();
         return false;
      }
   
      return true;
   }

   private boolean printData() {
      if (mPrinter == null) { return false; }
      // A failed connection discards the buffered receipt, so a retry must rebuild it.
      if (!connectPrinter()) {
         mPrinter.clearCommandBuffer();

         return false;
      }

      // A successful send is followed by onPtrReceive, which disconnects. On failure the
      // disconnect is done here and its own errors are ignored.
      try { mPrinter.sendData(Printer.PARAM_DEFAULT); }
      catch (Exception e) {
         mPrinter.clearCommandBuffer();

         try { mPrinter.disconnect(); }
         catch (Exception ignored) { }

         return false;
      }

      return true;
   }

   private boolean connectPrinter() {
      if (mPrinter == null) { return false; }
   
      try { mPrinter.connect(pcDirEpson,Printer.PARAM_DEFAULT); }
      catch (Exception e) {
         return false;
      }
   
      return true;
   }

   private void dispPrinterWarnings(PrinterStatusInfo status) {
   }

   private void disconnectPrinter() {
      if (mPrinter == null) { return; }

      // The loop retries with no limit for as long as the printer reports ERR_PROCESSING. Any
      // other error gives up after one attempt.
      for (;;) {
         try { mPrinter.disconnect();
            break;
         } catch (final Exception e) {
            // Si la impresora sigue ocupada se reintenta la desconexion
            if (e instanceof Epos2Exception) {
               if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                  try { Thread.sleep(500); }
                  catch (Exception ignored) { }

                  continue;
               }
            }

            runOnUiThread(new Runnable() {
               @Override
               public synchronized void run() {
               }
            });

            break;
         }
      }

      mPrinter.clearCommandBuffer();
      
      // This runs whether or not the disconnect succeeded.
      Salida();
   }


   // ------ INICIO ASYNCTASK BLUETOOTH -----------------------------------------------------------------
   private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
      private SQLiteDatabase dbT;
      private GestorBD myBBTAdapter;

      /**
       * progress must be assigned before the task executes, or this throws on the UI thread.
       */
      protected void onPreExecute() {
         progress.setTitle("Imprimiendo documento....");
         progress.setMessage("Por favor espere.......");
         progress.setCancelable(false);
         // Establecer como indeterminado
         progress.setIndeterminate(true);
         progress.show();
      }

      protected Integer doInBackground(String... params) {
         String cQuery,cBlanco;
         Cursor rdr1,rdr2;
         int iOKi=0;
         int iLin=0;
         int iPag=0;
         float dSumSig=0;

         myBBTAdapter = new GestorBD(getApplicationContext());
         dbT=myBBTAdapter.getWritableDatabase();

         try {
            // The counter is reset here so every body line goes out on this path.
            // createReceiptData never resets it and only adds lines above its current value.
            piLinYaImp=0;
            // Empieza Cabecera ---------------------------------------
            iPag++;
            iOKi=0;
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'C' OR TmpImp.fcImpTip = 'D' OR TmpImp.fcImpTip = 'F' ORDER BY fcImpTip, fiImpLin";
            rdr1 = dbT.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
               do {
                  int iC = rdr1.getInt(1);
                  String cX = rdr1.getString(3);
                  // La linea 8 de la cabecera lleva el numero de pagina
                  if (iC==8) {
                     String cTp=rdr1.getString(0);
                     if (cTp.trim().equals("C")) {
                        cX = cX + "Pag:" + String.format(Locale.getDefault(), "%02d", iPag);
                     }
                  }
                  String cCond = rdr1.getString(2);
                  if (cCond.trim().equals("d")) {
                     // This path writes straight to mmOutputStream with a five-space left margin.
                     // It needs mmOutputStream open before execute, or the write throws
                     // NullPointerException and gives code 7.
                     mmOutputStream.write(("     " + cX + "\n").getBytes());
                  } else {
                     if (cCond.trim().equals("s")) {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                        // The separator here is 5 spaces plus 60 dashes, 65 characters, instead of
                        // the 40 used in createReceiptData.
                        mmOutputStream.write(("     " + MdShared.Repite("-", 60) + "\n").getBytes());
                     } else {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     }
                  }
                  iOKi++;
                  if ((piRetardoBTli != 0)) {
                     Retardo(piRetardoBTli);
                  }
               } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Final  Cabecera ----------------------------------------

            // Empieza Alba ------------------------------------------
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
            iLin = 0;
            rdr1 = dbT.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
               do {
                  if (rdr1.getInt(1)>piLinYaImp) {
                     String cX = rdr1.getString(3);
                     String cCond = rdr1.getString(2);
                     if (cCond.trim().equals("d")) {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     } else {
                        if (cCond.trim().equals("s")) {
                           mmOutputStream.write(("     " + cX + "\n").getBytes());
                           mmOutputStream.write(("     " + MdShared.Repite("-", 60) + "\n").getBytes());
                        } else {
                           mmOutputStream.write(("     " + cX + "\n").getBytes());
                        }
                     }
                     piLinYaImp++;
                     iLin++;
                     iOKi++;
                     if ((piRetardoBTli != 0)) {
                        Retardo(piRetardoBTli);
                     }
                     dSumSig = dSumSig + rdr1.getFloat(4);
                  }
               } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Final  Alba ------------------------------------------

            // Empieza Base -----------------------------------------
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'P' OR TmpImp.fcImpTip = 'Q' OR TmpImp.fcImpTip = 'R' OR TmpImp.fcImpTip = 'S' OR TmpImp.fcImpTip = 'T' OR TmpImp.fcImpTip = 'U' OR TmpImp.fcImpTip = 'V' OR TmpImp.fcImpTip = 'X' ORDER BY fcImpTip, fiImpLin";
            Retardo(piRetardoBT);
            rdr2 = dbT.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
               do {
                  String cX = rdr2.getString(3);
                  String cCond = rdr2.getString(2);
                  if (cCond.trim().equals("d")) {
                     mmOutputStream.write(("     " + cX + "\n").getBytes());
                  } else {
                     if (cCond.trim().equals("s")) {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                        cX = MdShared.Repite("-", 60);
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     } else {
                        mmOutputStream.write(("     " + cX + "\n").getBytes());
                     }
                  }
                  iOKi++;
               } while (rdr2.moveToNext());
            }
            rdr2.close();
            // Final  Base ------------------------------------------

            // Fin de la impresion-----------------------------------
            cBlanco = MdShared.Repite(" ", 60) + "\n";
            mmOutputStream.write((cBlanco + "\n").getBytes());
            cBlanco = MdShared.Repite(" ", 60) + "\n";
            mmOutputStream.write((cBlanco + "\n").getBytes());
            cBlanco = MdShared.Repite(" ", 60) + "\n";
            mmOutputStream.write((cBlanco + "\n").getBytes());

            // These flags are set only when every write succeeded.
            plEmpieza=true;
            plImprimiendo=true;
         } catch (NullPointerException npe) {
            piERROR_CODE=7;
            pcERROR_MENS="Imprimiendo "+npe.getMessage();
         } catch (Exception i) {
            piERROR_CODE=8;
            pcERROR_MENS="Imprimiendo "+i.getMessage();
         }
         return null;
      }

      protected void onPostExecute(Integer resultado) {
         String cMensa1 = "";
         String cMensa  = pcERROR_MENS;

         progress.dismiss();

         // This task only sets codes 7 and 8. Codes 3 to 6 and 9 map to labels for other stages.
         switch (piERROR_CODE) {
            case 3:
            case 4:   cMensa1="(Buscando dispositivo)"; break;
            case 5:
            case 6:   cMensa1="(Abriendo dispositivo)"; break;
            case 7:
            case 8:   cMensa1="(Imprimiendo en dispositivo)"; break;
            case 9:   cMensa1="(Cerrando dispositivo)"; break;
         }
         // Whether an error is reported depends on pcERROR_MENS being non-blank, not on the code.
         // The dialog shows only the stage label picked by the switch.
         if (!cMensa.trim().equals("")) { Aviso("ERROR IMPRESION " + cMensa1); }
         else {
            DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true); }
      }
   }
   // ----- FIN  ASYNCTASK BLUETOOTH --------------------------------------------------------------------

}
