package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener {
   //vbles. objetos.
   private String pcIExi,pcIAgr,pcIRes,pcITar,pcIImp,pcIDes,pcIUnd;
   private int piUSUImp,piRetardoBT,piRetardoBTli;
   /**
    * 3–4 searching, 5–6 opening, 7–8 printing and 9 closing the device, as labelled in
    * onPostExecute.
    */
   private Integer piERROR_CODE=0;
   private String pcAdemas="",pcWTITU,pcERROR_MENS="";
   private boolean plEmpieza=false,plImprimiendo=false;
   private ProgressDialog progress;
   OutputStream mmOutputStream;
   BluetoothSocket mmSocket;
   /**
    * Even indexes hold a column width and the next odd index is a flag. A non-zero flag appends
    * one separator space, e.g. [4] is the stock width and [5] its separator.
    */
   private final int[] piWLIN;      // LONG. DE CADA COLUMNA A IMPRIMIR

   private class ImprimiendoBT extends AsyncTask<String,Integer,Integer> {

	 protected void onPostExecute(Integer bytes) {
	    String cMensa1="",cMensa=pcERROR_MENS;
		Retardo(piRetardoBT);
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
          }
          if (!cMensa.trim().equals("")){
             AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		  } else {
             DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);                
		  }
      }
   }

   private class ImprimiendoBT2 extends AsyncTask<String,Integer,Integer> {
      //atributos 
      private SQLiteDatabase dbT;
      private GestorBD myBBTAdapter;
		
	  /**
	   * The dialog cannot be dismissed, so it stays up until the task ends.
	   */
	  protected void onPreExecute() {
         //Prepara ventana espera
         progress.setTitle("Imprimiendo documento....");
         progress.setMessage("Por favor espere.......");
         progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
         progress.setIndeterminate(true);
         progress.show();
      }

	  protected Integer doInBackground(String... vConsulNose) {
         String cQuery,cLinea1;
         float dSumSig=0;
         boolean lYa=false,lInicio=true;
         int iLin=0,iRegLeido=0;
         
         myBBTAdapter = new GestorBD(getApplicationContext());
         dbT = myBBTAdapter.getWritableDatabase();

         try {
             // An error from an earlier step skips printing. onPostExecute then shows the stored
             // message.
             if (!pcERROR_MENS.trim().equals("")){ return null;}
             Retardo(piRetardoBT);
            
             //***CABECERA IMPRESION
		     CargaCABEBT2();

	    	 cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
	                "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
	                "ORDER BY fcImpTip, fiImpLin";
	
	     	Cursor rdr1=dbT.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){    
	    	    do {
	    	       if (lInicio==true){
       	              lInicio=false;
 		    	      //PRIMERA LINEA: TITULO
		              cLinea1=MdShared.Repite(" ", 15)+"LISTADO INVENTARIO"+MdShared.Repite(" ", 15);    
                      mmOutputStream.write(cLinea1.getBytes());
            	      iLin++;
 		    	      //SEGUNDA LINEA DE FECHA
		              cLinea1="Fecha :"+getFechaActual()+"  "+getHoraActual();    
		              // Header lines are padded to 47 plus one trailing space, again 48.
		              cLinea1=MdShared.LPAD(cLinea1,47)+" ";
                      mmOutputStream.write(cLinea1.getBytes());
            	      iLin++;

                      cLinea1=pcWTITU;
                      // One space, 46 dashes and one space make a 48-character rule; pcWTITU is
                      // written between two such rules.
                      cLinea1=" "+MdShared.Repite("-",46) + " ";
      		   		  mmOutputStream.write(cLinea1.getBytes());
                      mmOutputStream.write(pcWTITU.getBytes());
                      cLinea1=" "+MdShared.Repite("-",46) + " ";
	                  mmOutputStream.write(cLinea1.getBytes());
                      iLin++;
                      if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
                   }

                   String c1="",c2="",c3="",c4="",c5=""; 
                   String c6="",c7="",c8="";
        	       // Rows whose fcImpCond is TZ become lot detail lines. The code column is blank,
        	       // and the description column holds LOTE plus any non-empty date fields, fitted
        	       // to piWLIN[2].
        	       if (rdr1.getString(2).trim().equals("TZ")){
        		       if (piWLIN[0]!=0){c1=MdShared.Repite(" ",piWLIN[0]);}
		               if (piWLIN[1]!=0){c1=c1+ " ";}
        		       c2="LOTE:"+rdr1.getString(3).trim();
        		       if (!rdr1.getString(4).trim().equals("")){ c2=c2+" Cad:"+rdr1.getString(4).trim();} // Caducidad
        		       if (!rdr1.getString(5).trim().equals("")){ c2=c2+" Con:"+rdr1.getString(5).trim();} // Congelado
        		       if (!rdr1.getString(10).trim().equals("")){ c2=c2+" Env:"+rdr1.getString(10).trim();}   // Envasado
        		       if (!rdr1.getString(11).trim().equals("")){ c2=c2+" Fab:"+rdr1.getString(11).trim();}   // Fabricado
        		       if (c2.length()>piWLIN[2]){c2=c2.substring(0, piWLIN[2]);} else {c2=MdShared.RPAD(c2,piWLIN[2]);}
		               if (piWLIN[2+1]!=0){c2=c2+ " ";}
        		   } else {
		               // A zero width at piWLIN[0] leaves the code column out entirely.
		               if (piWLIN[0]!=0){c1=rdr1.getString(4).trim();if (c1.length()>piWLIN[0]){c1=c1.substring(0, piWLIN[0]);} else {c1=MdShared.RPAD(c1,piWLIN[0]);}}
		               if (piWLIN[1]!=0){c1=c1+ " ";}
                       if (pcIDes.trim().equals("1")){
			               c2=rdr1.getString(5).trim();if (c2.length()>piWLIN[2]){c2=c2.substring(0, piWLIN[2]);} else {c2=MdShared.RPAD(c2,piWLIN[2]);}
		                   if (piWLIN[3]!=0){c2=c2+ " ";}
                       }
                   }


        		   if (pcIExi.trim().equals("1")){
		               // Numeric columns are left-padded so they print right-aligned. Each is
		               // printed only when its option string is "1".
		               c3=rdr1.getString(6).trim();if (c3.length()>piWLIN[4]){c3=c3.substring(0, piWLIN[4]);} else {c3=MdShared.LPAD(c3,piWLIN[4]);}
		               if (piWLIN[5]!=0){c3=c3+ " ";}
                   }
                   if (pcIAgr.trim().equals("1")){
			           c4=rdr1.getString(8).trim();if (c4.length()>piWLIN[6]){c4=c4.substring(0, piWLIN[6]);} else {c4=MdShared.LPAD(c4,piWLIN[6]);}
		               if (piWLIN[7]!=0){c4=c4+ " ";}
        		    }
                   if (pcIRes.trim().equals("1")){ 
			           c5=rdr1.getString(9).trim();if (c5.length()>piWLIN[8]){c5=c5.substring(0, piWLIN[8]);} else {c5=MdShared.LPAD(c5,piWLIN[8]);}
		               if (piWLIN[9]!=0){c5=c5+ " ";}
        		   } 
                   if (pcITar.trim().equals("1")){
			           c6=rdr1.getString(10).trim();if (c6.length()>piWLIN[10]){c6=c6.substring(0, piWLIN[10]);} else {c6=MdShared.LPAD(c6,piWLIN[10]);}
		               if (piWLIN[11]!=0){c6=c6+ " ";}
        		   } 
                   if (pcIImp.trim().equals("1")){
			           c7=rdr1.getString(11).trim();if (c7.length()>piWLIN[12]){c7=c7.substring(0, piWLIN[12]);} else {c7=MdShared.LPAD(c7,piWLIN[12]);}
		               if (piWLIN[13]!=0){c7=c7+ " ";}
        		   } 
                   if (pcIUnd.trim().equals("1")){ 
			           c8=rdr1.getString(7).trim();if (c8.length()>piWLIN[14]){c8=c8.substring(0, piWLIN[14]);} else {c8=MdShared.LPAD(c8,piWLIN[14]);}
		               if (piWLIN[15]!=0){c8=c8+ " ";}
        		   } 
        	    
        		   cLinea1=pcAdemas+c1+c2+c3+c4+c5+c6+c7+c8;
		
     		       // No line separator is ever written, so every printed line is cut or padded to
     		       // exactly 48 characters and the printer wraps at that width. A longer composed
     		       // line loses its tail.
     		       if (cLinea1.length()>48){cLinea1=cLinea1.substring(0, 48);} else {cLinea1=MdShared.RPAD(cLinea1,48);}
           	       try {	
	                   mmOutputStream.write(cLinea1.getBytes());
			           iRegLeido=rdr1.getInt(1);
  	                   pcAdemas="";
			        } catch (Exception e) {
			           // se reconecta y se vuelve a leer la consulta
  	                   pcAdemas="Reconnect";
			           mmSocket.connect();
			           rdr1.close();
	            	   rdr1=dbT.rawQuery(cQuery, null);
				       if (rdr1.moveToFirst()){    
		    	           do {
					          // After a failed write, the query is re-read and lYa is set when
					          // some row's fiImpLin equals three less than the last line written.
					          // iRegLeido only advances on successful writes.
					          if (rdr1.getInt(1)==iRegLeido-3){
			    	   	          lYa=true;
					           }
				       	   } while (rdr1.moveToNext());
			   		   }
			        }
			     
                   // Only rows not flagged by the reconnect scan count toward the line total and
                   // the inventory sum.
                   if (!lYa){
             	       iLin=iLin+1;
				       dSumSig=dSumSig+rdr1.getFloat(12);
                       if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
      		   	}
			    lYa=false;
				       
                } while (rdr1.moveToNext());
            }
            rdr1.close();
		
     	    // The total line is printed only when the summed fdImpo is non-zero.
     	    if (dSumSig!=0){
     		   cLinea1=" TOTAL INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
      	   	   cLinea1=MdShared.LPAD(cLinea1,47)+" ";
	           mmOutputStream.write(cLinea1.getBytes());
                iLin=iLin+1;
		    }
            if (piRetardoBTli!=0){Retardo(piRetardoBTli);}
            // Three blank 48-character lines advance the paper past the tear bar.
            cLinea1=MdShared.LPAD(" ", 47)+" ";
            mmOutputStream.write(cLinea1.getBytes());
            cLinea1=MdShared.LPAD(" ", 47)+" ";
            mmOutputStream.write(cLinea1.getBytes());
            cLinea1=MdShared.LPAD(" ", 47)+" ";
            mmOutputStream.write(cLinea1.getBytes());

            plEmpieza=true;
            plImprimiendo=true;
            return null;  //retorna un Integer
        } catch (NullPointerException e) {	
          piERROR_CODE=7 ;
          pcERROR_MENS="Imprimiendo "+e.getMessage();
          return null;		   		            	
	    } catch (Exception e) {
          piERROR_CODE=8 ;
          pcERROR_MENS="Imprimiendo "+e.getMessage();
          return null;		   		            	
	    }
     }
	 protected void onPostExecute(Integer bytes) {
	    String cMensa1="",cMensa=pcERROR_MENS;
		Retardo(piRetardoBT);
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
          }
          // A non-empty pcERROR_MENS shows the error notice. Otherwise the user is asked to
          // confirm the printout finished.
          if (!cMensa.trim().equals("")){
             AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
		  } else {
             DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);                
		  }
      }
	}
   
}
