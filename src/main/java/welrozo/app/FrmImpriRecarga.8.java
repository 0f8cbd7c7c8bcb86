package welrozo.app;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.File;
import java.util.Locale;
import welrozo.beans.MdShared;

public class FrmImpriRecarga extends Activity implements ReceiveListener {

	private SQLiteDatabase db;
	public static Printer mPrinter = null;

	private String pcDirEpson = "";
	private int piUSUImp;

	private String pcWTITU ="";
	private int piRetardoBTli = 0;
	BluetoothSocket mmSocket;

	private String pcIImp = "";
	private String pcIUnd = "";
	private String pcIExi = "";
	private String pcIAgr = "";
	private String pcIRes = "";
	private String pcITar = "";
	private String pcIDes = "";

	private final int[] piWLIN;
	
	int piRecarga;
	private int piAge = 0;
	private String pcFechaRecarga = "";
	private String pcHoraRecarga = "";
	private String pcShEmisor = "";
	
	/**
	 * Queues the whole recharge receipt into the printer's command buffer without sending it.
	 * Returns false when there is no printer, or when a step throws, in which case the partly
	 * built buffer is cleared.
	 */
	private boolean createReceiptData() {
		String pcAvisoImp="";
		
		StringBuilder textData = new StringBuilder();
		float dSumSig = 0;

		String cPath = MdShared.FormaPathLOGO(getApplicationContext());
		File imgFile = new File(cPath, "logo.bmp");
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap logoData = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

		// The logo is decoded before this check. A missing or unreadable logo.bmp gives null and
		// only skips the image, not the receipt.
		if (mPrinter == null) {
			return false;
		}
		
		try {
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);

			if (logoData != null) {
				mPrinter.addImage(logoData, 0,0,
                    				 	logoData.getWidth(),
                    				 	logoData.getHeight(),
                    				 	Printer.COLOR_1,
                    				 	Printer.MODE_MONO,
                    				 	Printer.HALFTONE_DITHER,
                    				 	Printer.PARAM_DEFAULT,
                    				 	Printer.COMPRESS_AUTO);
			}
			mPrinter.addTextAlign(Printer.ALIGN_LEFT);
			mPrinter.addFeedLine(1);

			//Detalle
			String c = "";
			boolean llInicio=true;
			int iRegActual=0;
			boolean llRepite=false;

			Cursor cur00;
			String cSQL = "";
			int iLin = 0;

			CargaCABEBTePSON();


			cSQL="SELECT fcImpTip, "+
				  		 "fiImpLin, "+
				  		 "fcImpCond, "+
				  		 "fcImpTx, "+
				  		 "fcImpT1, "+
				  		 "fcImpT2, "+
				  		 "fcImpT4, "+
				  		 "fcImpT5, "+
				  		 "fcImpT6, "+
				  		 "fcImpT7, "+
				  		 "fcImpT8, "+
				  		 "fcImpT9, "+
				  		 "fdImpo "+
  				  "FROM TmpImp "+
 				  "WHERE TmpImp.fcImpTip = 'L' OR "+
  						 "TmpImp.fcImpTip = 'M' OR "+
  						 "TmpImp.fcImpTip = 'TZ'"+
  				  "ORDER BY fcImpTip, fiImpLin";

			cur00 = db.rawQuery(cSQL,null);
			// The header is written only when the query returns at least one row, so an empty
			// TmpImp gives a receipt with just the logo and the cut.
			if (cur00.moveToFirst()) {
			    do {
			    	if (llInicio) {
			    		llInicio = false;

			    		//Cabecera
    				 	c="RECARGA(" +String.format(Locale.getDefault(), "%03d",piRecarga)+")";
	  					c = c + MdShared.Repite(" ",2);
						c = c + "Agente(" +String.format(Locale.getDefault(), "%03d",piAge)+")";
						c = c + MdShared.Repite(" ",2);
	    					c = c + "Emisor(" +pcShEmisor+") ";

	    					c= MdShared.LPAD(c,40);
						textData.append(c + "\n");
		    				iLin++;

	    					c="Fecha :" +pcFechaRecarga.trim() + "  " + pcHoraRecarga.trim();
	    					c=MdShared.LPAD(c,40)+" ";
						textData.append(c + "\n");

	    					// One space, 38 dashes and one space make a 40 character rule,
	    					// matching the detail line width.
	    					c=" " + MdShared.Repite("-",38) + " ";
						textData.append(c + "\n");
	    					iLin++;
			    		//Cabecera

		    				c=pcWTITU ;
			    			textData.append(c + "\n");

	    					c=" " + MdShared.Repite("-",38) + " ";
						textData.append(c + "\n");
	    					iLin++;

	    					if (piRetardoBTli != 0) {
						  	Retardo(piRetardoBTli);
	    					}

						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
			    	}

	    				String cTemLOT = "";
	    				String cTemDES = "";
	    				String cTemEXI = "";
	    				String cTemAGR = "";
	    				String cTemRES = "";
	    				String cTemTAR = "";
	    				String cTemIMP = "";
	    				String cTemUNID = "";

				    String cValor = "";

				    // Column 2 (fcImpCond) equal to "TZ" marks a lot line: the code column is left
				    // as blanks and the lot data goes in the description column.
				    if (cur00.getString(2).trim().equals("TZ")){
					    //~Lote
					    	if (piWLIN[0]!=0){
					    		cTemLOT = MdShared.Repite(" ",piWLIN[0]);
					    	}
					    	if (piWLIN[1]!=0){
					    		cTemLOT = cTemLOT + " ";
					    	}
					    	cTemDES = "LOTE:"+cur00.getString(3).trim();
					    	if (! cur00.getString(4).trim().equals("")){
					    		cTemDES=cTemDES+" Cad:"+cur00.getString(4).trim();
					    	}
					    	if (! cur00.getString(5).trim().equals("")){
					    		cTemDES=cTemDES+" Con:"+cur00.getString(5).trim();
					    	}
					    	if (! cur00.getString(10).trim().equals("")){
					    		cTemDES=cTemDES+" Env:"+cur00.getString(10).trim();
					    	}
					    	if (! cur00.getString(11).trim().equals("")){
				    			cTemDES=cTemDES+" Fab:"+cur00.getString(11).trim();
				    		}

					    	if (cTemDES.length() > piWLIN[2]){
					    		cTemDES = cTemDES.substring(0,piWLIN[2]);
					    	}else{
					    		cTemDES = MdShared.RPAD(cTemDES,piWLIN[2]);
					    	}
					    	if (piWLIN[3]!=0){
					    		cTemDES = cTemDES + " ";
					    	}
					    	//Lote~
					    } else {
				    		//~Codigo
				    			if (piWLIN[0]!=0){
				    				cValor = cur00.getString(4).trim();
				    				// A value longer than its width is cut, e.g. width 6 turns
				    				// "ABCDEFGH" into "ABCDEF". A shorter one is padded to the
				    				// width.
				    				if (cValor.length() > piWLIN[0]){
				    					cTemLOT = cValor.substring(0,piWLIN[0]);
				    				}else{
				    					cTemLOT = MdShared.RPAD(cValor,piWLIN[0]);
				    				}
				    			}
				    			if (piWLIN[1]!=0){
				    				cTemLOT = cTemLOT + " ";
				    			}
				    		//Codigo~
				    		//~Descripcion
				    			if (pcIDes.trim().equals("1")){
				    				cValor = cur00.getString(5).trim();
				    				if (cValor.length() > piWLIN[2]){
				    					cTemDES = cValor.substring(0,piWLIN[2]);
				    				}else{
				    					cTemDES = MdShared.RPAD(cValor,piWLIN[2]);
				    				}
				    				if (piWLIN[3]!=0){
				    					cTemDES = cTemDES + " ";
				    				}
			    				}
				    		//Descripcion~
					    }

					    if (pcIExi.trim().equals("1")){
				    			cValor = cur00.getString(6).trim();
				    			if (cValor.length() > piWLIN[4]){
				    				cTemEXI = cValor.substring(0,piWLIN[4]);
				    			}else{
				    				cTemEXI = MdShared.LPAD(cValor,piWLIN[4]);
				    			}
				    			if (piWLIN[5]!=0){
				    				cTemEXI = cTemEXI + " ";
				    			}
					    }
					    if (pcIAgr.trim().equals("1")){
					    		cValor = cur00.getString(8).trim();
					    		if (cValor.length() > piWLIN[6]){
				    				cTemAGR = cValor.substring(0,piWLIN[6]);
				    			}else{
				    				cTemAGR = MdShared.LPAD(cValor,piWLIN[6]);
				    			}
				    			if (piWLIN[7]!=0){
				    				cTemAGR = cTemAGR + " ";
				    			}
					    }
					    if (pcIRes.trim().equals("1")){
					    		cValor = cur00.getString(9).trim();
					    		if (cValor.length() > piWLIN[8]){
				    				cTemRES = cValor.substring(0,piWLIN[8]);
				    			}else{
				    				cTemRES = MdShared.LPAD(cValor,piWLIN[8]);
				    			}
				    			if (piWLIN[9]!=0){
				    				cTemRES = cTemRES + " ";
				    			}
					    }
					    if (pcITar.trim().equals("1")){
				    			cValor = cur00.getString(10).trim();
				    			if (cValor.length() > piWLIN[10]){
				    				cTemTAR = cValor.substring(0,piWLIN[10]);
				    			}else{
				    				cTemTAR = MdShared.LPAD(cValor,piWLIN[10]);
				    			}
				    			if (piWLIN[11]!=0){
				    				cTemTAR = cTemTAR + " ";
				    			}
					    }
					    if (pcIImp.trim().equals("1")){
				    			cValor = cur00.getString(11).trim();
			  				if (cValor.length() > piWLIN[12]){
				    				cTemIMP = cValor.substring(0,piWLIN[12]);
				    			}else{
								cTemIMP = MdShared.LPAD(cValor,piWLIN[12]);
				    			}
				    			if (piWLIN[13]!=0){
				    				cTemIMP = cTemIMP + " ";
				    			}
		 				}
					    if (pcIUnd.trim().equals("1")){
				    			cValor = cur00.getString(7).trim();
				  				if (cValor.length() > piWLIN[14]){
				    				cTemUNID = cValor.substring(0,piWLIN[14]);
				    			}else{
								cTemUNID = MdShared.LPAD(cValor,piWLIN[14]);
				    			}
				    			if (piWLIN[15]!=0){
				    				cTemUNID = cTemUNID + " ";
				    			}
						}
					    c =  pcAvisoImp + cTemLOT + cTemDES+cTemEXI+cTemAGR + cTemRES + cTemTAR + cTemIMP + cTemUNID;

					    // Every detail line is forced to exactly 40 characters, truncated or right
					    // padded.
					    if (c.length() > 40){
						    c=c.substring(0,40);
					    }else{
						    c=MdShared.RPAD(c,40);
					    }

					    try {
					    		if (cur00.getString(2).trim().equals("TZ")) {
						    		mPrinter.addTextFont(4);
					    		} else {
								mPrinter.addTextFont(1);
					    		}

							textData.append(c + "\n");
							iRegActual = cur00.getInt(1);

							pcAvisoImp="";
							mPrinter.addText(textData.toString());
							textData.delete(0, textData.length());
		 			    } catch (Exception ex) {
							// The next line that prints successfully carries this prefix, so the
							// receipt shows where the reconnection happened.
							pcAvisoImp="Reconnect";

							// Reconnect and position the cursor again near the last line printed
							mmSocket.connect();
							cur00.close();
							cur00 = db.rawQuery(cSQL, null);

			    					// The query is rerun and the cursor is left on the row whose
			    					// fiImpLin is the last printed line minus 3, so a few lines
			    					// are printed again. If no row matches, the cursor stops on
			    					// the last row and the outer loop ends.
			    					if (cur00.moveToFirst()) {
			        					do {
			        						if (cur00.getInt(1)==iRegActual-3){
			        							llRepite=true;
			        						}
								} while (cur00.moveToNext() && (!llRepite));
			    					}
			    			}

			    			//Sigue
				    		if (! llRepite) {
			    				iLin++;

			    				// Column 12 is fdImpo. The total adds it once for each line
			    				// printed.
			    				dSumSig = dSumSig + cur00.getFloat(12);

		  					if (piRetardoBTli != 0) {
						    	Retardo(piRetardoBTli);
		  					}
			    			}

			    			llRepite=false;

		  			} while (cur00.moveToNext());
			}
			cur00.close();
		    	//Detalle

			if (dSumSig!=0){
			    	mPrinter.addTextFont(1);

			    	c= " TOTAL RECARGA "+ fFormataImp(dSumSig,piUSUImp,2);
	    				// LPAD to 38 plus one space gives a 39 character total line.
	    				c= MdShared.LPAD(c,38)+" ";
				textData.append(c + "\n");
	    				iLin++;

				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());
		    	}

			mPrinter.addCut(Printer.CUT_FEED);
		} catch (Exception e) {
			mPrinter.clearCommandBuffer();
			return false;
		}

    	return true;
	}

	/**
	 * Connects, then sends the queued buffer. On any failure the buffer is cleared so a later
	 * receipt does not pick up these commands.
	 */
	private boolean printData() {
		if (mPrinter == null) {
			return false;
		}

		if (!connectPrinter()) {
	   		mPrinter.clearCommandBuffer();
			return false;
		}

        try {
        		mPrinter.sendData(-2);
        } catch (Exception e) {
            	mPrinter.clearCommandBuffer();

            	// Disconnect errors are ignored because the send has already failed.
            	try{
      		    	mPrinter.disconnect();
            	} catch (Exception i) {
            	}
            	return false;
        }

        return true;
	}

	private boolean connectPrinter() {
		if (mPrinter == null) {
			return false;
		}

		try{
	        	mPrinter.connect(pcDirEpson, Printer.PARAM_DEFAULT);
	    	} catch (Exception e) {
	    		return false;
	    	}
	    	return true;
	}

	private void dispPrinterWarnings(PrinterStatusInfo status) {
	}

	private void disconnectPrinter() {
	    	if (mPrinter == null) {
	    		return;
	    	}

	    	// Keeps retrying while the printer reports ERR_PROCESSING, every 500 ms. Any other
	    	// error ends the loop, and the buffer is cleared and Salida runs anyway.
	    	while (true) {
	    		try {
	        			mPrinter.disconnect();
	    		} catch (final Exception e) {
		    		if (e instanceof Epos2Exception) {
		    			//Note: If printer is processing such as printing and so on, the disconnect API returns ERR_PROCESSING error.
		    			//Retry to disconnect after interval time
		    			if (((Epos2Exception) e).getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
		    				try {
		    					Thread.sleep(500);
		    				} catch (Exception ex) {
		    					// An interrupted sleep retries the disconnect at once.
		    					continue;
		    				}
		    				continue;
		    			}
		    		}
	        		runOnUiThread(new Runnable() {
	            			@Override
	            			public synchronized void run() {
	        		    	}
	        			});
	    		}
	    		break;
	    	}

	    	mPrinter.clearCommandBuffer();

	    	Salida();
	}
}
