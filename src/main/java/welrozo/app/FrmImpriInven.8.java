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

	private ProgressDialog progress;
	private String pcWTITU;
	private int piUSUImp;
	private String pcAdemas = "";
	private Integer piERROR_CODE = 0;
	/**
	 * A non-empty message marks a failed step. Printing is then skipped and the error dialog is
	 * shown instead of the confirmation.
	 */
	private String pcERROR_MENS = "";
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private int piRetardoBTli;
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIImp;
	private String pcIUnd;
	private String pcIDes;
	BluetoothSocket mmSocket;
	private int piRetardoBT;
	OutputStream mmOutputStream;
	/**
	 * Column layout for each listing line: even indexes hold field widths and a nonzero odd index
	 * adds one separating space after the preceding field. The pairs are 0/1 code, 2/3
	 * description, 4/5 column 6, 6/7 column 8, 8/9 column 9, 10/11 column 10, 12/13 column 11 and
	 * 14/15 column 7.
	 */
	private final int[] piWLIN;

	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
		@Override
		protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

		@Override
		protected Integer doInBackground(String... arg0) {
			String cAccion="Imprimiendo ";
			int iLinPeli;
			float dSumSig;
			boolean lYa;
			String cAgente="";
			String cCodi="";
			String cDesc="";
			String cFami="";
			String cExis="";
			String cUnidc="";
			String cTari="";
			String cImp="";
			String cCadLi1="";
			String cCadLi2="";
			boolean lInicio;
			final String cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
					+"ORDER BY fcImpTip, fiImpLin";
			int iRegLeido;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {

				// An error left by an earlier step aborts printing, and onPostExecute reports that
				// error.
				if (!pcERROR_MENS.trim().equals("")) return null;
				
				Retardo(piRetardoBT);
				iLinPeli=0;
				dSumSig=0;
				iRegLeido=0;
				lInicio=true;
				lYa=false;
				CargaCABEBT();
				Cursor rdr1 = dbT.rawQuery(cQuery,null);
				if (rdr1.moveToFirst())
		        do {
		        	cCodi="";
		        	cDesc="";
		        	cExis="";
		        	cAgente="";
		        	cFami="";
		        	cTari="";
		        	cImp="";
		        	cUnidc="";
		        	if (lInicio){
		        		//imprime cabecera
		        	    lInicio=false;

		        	    // 21 spaces on each side of the 18-character title give a centred
		        	    // 60-character line.
		        	    cCadLi1=MdShared.Repite(" ",21) + "LISTADO INVENTARIO" + MdShared.Repite(" ",21);
		        	    cCadLi1="     "+cCadLi1;
		        	    cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
		        	    iLinPeli++;
		        	    cCadLi1="Fecha :"+getFechaActual()+"  "+getHoraActual();
		        	    cCadLi1="     "+cCadLi1;
		        	    // 59 characters plus a trailing space keep the date line at the same
		        	    // 60-character width as the body.
		        	    cCadLi1=MdShared.LPAD(cCadLi1,59) + " ";
		        	    cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
		        	    iLinPeli++;

		        	    cCadLi1=pcWTITU;
		        	    cCadLi1="     "+cCadLi1;	        	    
		        	    
		        	    cCadLi2=MdShared.Repite("-",60) +"\n";
		        	    cCadLi2="     "+cCadLi2;
	                    mmOutputStream.write(cCadLi2.getBytes());
	                    
	                    cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
	                    
		        	    cCadLi2=MdShared.Repite("-",60) +"\n";
		        	    cCadLi2="     "+cCadLi2;
	                    mmOutputStream.write(cCadLi2.getBytes());
		        	    iLinPeli++;
	                    // An optional pause after each line, when piRetardoBTli is nonzero.
	                    if (piRetardoBTli!=0) Retardo(piRetardoBTli);
		        	}
	        		// Rows whose fcImpCond is "TZ" are lot lines. The code column is left blank so
	        		// the lot data lines up under the description.
	        		if (rdr1.getString(2).trim().equals("TZ")) {
	        			//linea de lote: codigo en blanco y datos del lote en la descripcion
	        			if (piWLIN[0]!=0) cCodi=MdShared.Repite(" ",piWLIN[0]);
	        			if (piWLIN[1]!=0) cCodi+=" ";
	        			cDesc="LOTE:"+rdr1.getString(3).trim();
	        			if (!rdr1.getString(4).trim().equals("")) cDesc+=" Cad:"+rdr1.getString(4).trim();
	        			if (!rdr1.getString(5).trim().equals("")) cDesc+=" Con:"+rdr1.getString(5).trim();
	        			if (!rdr1.getString(10).trim().equals("")) cDesc+=" Env:"+rdr1.getString(10).trim();
	        			if (!rdr1.getString(11).trim().equals("")) cDesc+=" Fab:"+rdr1.getString(11).trim();
	        			// Every field is cut or padded to exactly its width so columns stay
	        			// aligned on every row.
	        			if (cDesc.length()>piWLIN[2]) cDesc=cDesc.substring(0,piWLIN[2]);
	        			else cDesc= MdShared.RPAD(cDesc,piWLIN[2]);
	        			if (piWLIN[3]!=0) cDesc+=" ";
	        		}
	        		else{
	        			if (piWLIN[0]!=0) {
	        				cCodi=rdr1.getString(4).trim();
	        				if (cCodi.length()>piWLIN[0]) cCodi=cCodi.substring(0,piWLIN[0]);
	        				else cCodi= MdShared.RPAD(cCodi,piWLIN[0]);
	        			}
		        		if (piWLIN[1]!=0) cCodi+=" ";
		        		
		        		if (pcIDes.trim().equals("1")){ 
		        			cDesc=rdr1.getString(5).trim();
			        		if (cDesc.length()>piWLIN[2]) cDesc=cDesc.substring(0,piWLIN[2]);
			        		else cDesc= MdShared.RPAD(cDesc,piWLIN[2]);
			        		if (piWLIN[3]!=0) cDesc+=" ";
			        	}
	        		}
	        		
	        		if (pcIExi.trim().equals("1")){ 
	        			cExis=rdr1.getString(6).trim();
		        		if (cExis.length()>piWLIN[4]) cExis=cExis.substring(0,piWLIN[4]);
		        		else cExis= MdShared.LPAD(cExis,piWLIN[4]);
		        		if (piWLIN[5]!=0) cExis+=" ";
		        	}			        	
		        	if (pcIAgr.trim().equals("1")){ 
		        		cAgente=rdr1.getString(8).trim();
		        		if (cAgente.length()>piWLIN[6]) cAgente=cAgente.substring(0,piWLIN[6]);
		        		else cAgente= MdShared.LPAD(cAgente,piWLIN[6]);
		        		if (piWLIN[7]!=0) cAgente+=" ";
		        	}
		        	if (pcIRes.trim().equals("1")){ 
		        		cFami=rdr1.getString(9).trim();
		        		if (cFami.length()>piWLIN[8]) cFami=cFami.substring(0,piWLIN[8]);
		        		else cFami= MdShared.LPAD(cFami,piWLIN[8]);
		        		if (piWLIN[9]!=0) cFami+=" ";
		        	}
		        	if (pcITar.trim().equals("1")){ 
		        		cTari=rdr1.getString(10).trim();
		        		if (cTari.length()>piWLIN[10]) cTari=cTari.substring(0,piWLIN[10]);
		        		else cTari= MdShared.LPAD(cTari,piWLIN[10]);
		        		if (piWLIN[11]!=0) cTari+=" ";
		        	}
		        	if (pcIImp.trim().equals("1")){ 
		        		cImp=rdr1.getString(11).trim();
		        		if (cImp.length()>piWLIN[12]) cImp=cImp.substring(0,piWLIN[12]);
		        		else cImp= MdShared.LPAD(cImp,piWLIN[12]);
		        		if (piWLIN[13]!=0) cImp+=" ";
		        	}
		        	if (pcIUnd.trim().equals("1")){ 
		        		cUnidc=rdr1.getString(7).trim();
		        		if (cUnidc.length()>piWLIN[14]) cUnidc=cUnidc.substring(0,piWLIN[14]);
		        		else cUnidc= MdShared.LPAD(cUnidc,piWLIN[14]);
		        		if (piWLIN[15]!=0) cUnidc+=" ";
		        	}
		        	
	        		// The line is forced to exactly 60 characters, and the 5-space margin then
	        		// makes 65 characters before the newline.
	        		cCadLi1=pcAdemas + cCodi+cDesc+cExis+cAgente+cFami+cTari+cImp+cUnidc;
	        		if (cCadLi1.length()>60){
	        			cCadLi1=cCadLi1.substring(0,60);
	        		}else{
	        			cCadLi1= MdShared.RPAD(cCadLi1,60);
	        		}
		        	try {
	                    cCadLi1="     "+cCadLi1;
                        cCadLi2=cCadLi1 +"\n";
	                    mmOutputStream.write(cCadLi2.getBytes());
	                    // Remembers fiImpLin of the last row written, which the reconnect scan
	                    // uses.
	                    iRegLeido=rdr1.getInt(1);//ultima linea impresa
	                    pcAdemas="";
		        	}catch(Exception e){
	        			// After a failed write the socket is reconnected, and the next printed
	        			// line is prefixed with "Reconnect" until a write succeeds.
	        			pcAdemas="Reconnect";
	        			mmSocket.connect();//contra perdida conexion			

						//Revisa donde estas
						rdr1.close();						
						rdr1 = dbT.rawQuery(cQuery,null);
						if (rdr1.moveToFirst())
			    		do{
			    			// lYa is set when a row numbered three below the last printed fiImpLin
			    			// exists. The failed row is then kept out of the line count and the
			    			// total.
			    			if (rdr1.getInt(1)==iRegLeido-3) lYa=true;
			    		}while (rdr1.moveToNext());
	        		}
	        		if (!lYa){
		                iLinPeli++;
			        	// Only counted rows add their fdImpo to the inventory total.
			        	dSumSig=dSumSig+rdr1.getFloat(12);	
	                    if (piRetardoBTli!=0) Retardo(piRetardoBTli);
		        	}
	        		lYa=false;
			}while (rdr1.moveToNext());
				rdr1.close();
				//imprime total
				if (dSumSig!=0){
					cCadLi1=" TOTAL INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
					cCadLi1=MdShared.LPAD(cCadLi1,59) + " ";
	        	    cCadLi1="     "+cCadLi1;
        	        cCadLi2=cCadLi1 +"\n";
	                mmOutputStream.write(cCadLi2.getBytes());
	                iLinPeli++;	               
				}
				//saltos de linea al final
				if (piRetardoBTli!=0) Retardo(piRetardoBTli);				
	    	    // Each write sends the spaces plus two line feeds, so three writes feed six lines
	    	    // at the end.
	    	    cCadLi1=MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write((cCadLi1+"\n").getBytes());

	    	    cCadLi1=MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write((cCadLi1+"\n").getBytes());
				
	    	    cCadLi1=MdShared.Repite(" ",60)+"\n";
                mmOutputStream.write((cCadLi1+"\n").getBytes());
                
	    	    // These flags are set only when the whole listing was written without an
	    	    // exception.
	    	    plEmpieza=true;
                plImprimiendo=true;
			}catch(NullPointerException ex){
        		piERROR_CODE=7;//imprimiendo
            	pcERROR_MENS=cAccion+ex.getMessage();
                return null;
            }catch(Exception ex){
        		cAccion="Imprimiendo ";
        		piERROR_CODE=8;//imprimiendo General				
            	pcERROR_MENS=cAccion+ex.getMessage();
                return null;
            }
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			String cMensa="";
			String cMensa1="";
			progress.dismiss();
			Retardo(piRetardoBT);
    		cMensa=pcERROR_MENS;
    		switch (piERROR_CODE){
    		case 3:case 4:
    			cMensa1="(Buscando dispositivo)";
    			break;
    		case 5:case 6:
    			cMensa1="(Abriendo dispositivo)";
    			break;
    		case 7:case 8:
    			cMensa1="(Imprimiendo en dispositivo)";
    			break;
    		case 9:
    			cMensa1="(Cerrando dispositivo)";
    			break;				    			
    		}
    		// With no error message, the user is asked to confirm the printout finished.
    		if (!cMensa.trim().equals(""))
    			AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
    		else
    			DialogoAviso("Impresion","¿Confirma que ha finalizado la impresion?","",true,true,true);
		}

	}
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
	}	

}
