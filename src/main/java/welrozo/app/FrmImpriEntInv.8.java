package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriEntInv extends Activity {
	private ProgressDialog progress;
	private ESCPOSPrinter escposPrinter;
	private int piRetardoBT ,piRetardoBTli;
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private String pcWTITU = "";
	private int [] piWLIN = new int [50];
	private int piUSUImp;
	private static String pcIDes,pcIExi,pcIAgr,pcIRes,pcITar,pcIImp,pcIUnd;

/**
 * Background task that prints the inventory entry ticket from TmpImp rows of type L, M or TZ,
 * ordered by type and line, then feeds and cuts the paper.
 */
private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {
	private GestorBD myBBTAdapter;
	private SQLiteDatabase dbT;
	@Override
	protected void onPreExecute() {
		progress.setTitle("Imprimiendo documento....");
		progress.setMessage("Por favor espere.......");
		// Not cancelable, so the dialog stays until onPostExecute dismisses it.
		progress.setCancelable(false);
		progress.setIndeterminate(true);
		progress.show();
		return;
	}
	@Override
	protected Integer doInBackground(String... aParams) {
		boolean lInicio = true;
		int iLin = 0;
		// Running total of fdImpo over the printed rows.
		float dSumSig = 0;
		String cLinea = "";
		String cLinea1="";
		String cDato1="";
		String cDato2="";
		String cDato3="";
		String cDato4="";
		String cDato5="";
		String cDato6="";
		String cDato7="";
		String cDato8="";
		String cQuery = "";
		Cursor rdr1;
		String cIZQ1 = "";
		String cBlanco = "";
		String cBlanco2 = "";
  		myBBTAdapter = new GestorBD(getApplicationContext());
  		dbT = myBBTAdapter.getWritableDatabase();
		escposPrinter = new ESCPOSPrinter();
		try {
			// An error message left by an earlier step stops printing here; onPostExecute then
			// shows it.
			if (!pcERROR_MENS.trim().equals("")) {
				return null;
			}
		    Retardo(piRetardoBT); //AUN NO SE HA IMPRESO NADA
			lInicio=true;
			CargaCABEBT();
			cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo";
			cQuery=cQuery+" FROM TmpImp";
			cQuery=cQuery+" WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
			cQuery=cQuery+"ORDER BY fcImpTip, fiImpLin";
			rdr1 = dbT.rawQuery(cQuery, null);
			// With no rows no header is printed, and the total is skipped because the sum stays 0,
			// so only the feed and paper cut happen.
			if (rdr1.moveToFirst()) {
				do {
					if (lInicio == true) {
						lInicio=false;
						cBlanco = MdShared.Repite(" ",60);
					    escposPrinter.printNormal("      "+cBlanco+"\n");
						escposPrinter.printNormal("      "+cBlanco+"\n");
						CARGA_VAR_TEXT: {
							cIZQ1 = "ENTRADA INVENTARIO";
						}
						// Centres the title in 60 columns: 20 spaces + "=" + 18 characters of
						// "ENTRADA INVENTARIO" + "=" + 20 spaces = 60.
						cIZQ1 = MdShared.Repite(" ",20)+"="+cIZQ1+"="+MdShared.Repite(" ",20);
					    escposPrinter.printNormal("      "+cIZQ1+"\n");
						iLin++;
						cIZQ1="Fecha :"+FrmImpriEntInv.getFechaActual()+"  "+FrmImpriEntInv.getHoraActual();
						// Date line right-aligned to 59 characters plus a trailing space, 60 in
						// all.
						cIZQ1 = MdShared.LPAD(cIZQ1, 59)+" ";
					    escposPrinter.printNormal("      "+cIZQ1+"\n");
						cBlanco2 = MdShared.Repite("-",60);
					    escposPrinter.printNormal("      "+cBlanco2+"\n");
						iLin++;
						cIZQ1=pcWTITU;
					    escposPrinter.printNormal("      "+cIZQ1+"\n");
						cBlanco2 = MdShared.Repite("-",60);
					    escposPrinter.printNormal("      "+cBlanco2+"\n");
						iLin++;
			 			if (piRetardoBTli!=0) { //retardo entre líneas (Si/No)
			 				Retardo(piRetardoBTli);
			 			}
					}
					cDato1=""; cDato2=""; cDato3=""; cDato4=""; cDato5=""; cDato6=""; cDato7=""; cDato8="";
					// Rows whose fcImpCond column is "TZ" print a lot line in place of code and
					// description; cDato1 is blanked to the code width so the lot text starts
					// under the description column.
					if (rdr1.getString(2).trim().equals("TZ")) {
						if (piWLIN[0]!=0) {
							cDato1=MdShared.Repite(" ", piWLIN[0]);
						}
						if (piWLIN[1]!=0) {
							cDato1=cDato1+" ";
						}
						cDato2="LOTE:"+rdr1.getString(3).trim();
						if (!rdr1.getString(4).trim().equals("")) {
							cDato2=cDato2+" Cad:"+rdr1.getString(4).trim();
						}
						if (!rdr1.getString(5).trim().equals("")) {
							cDato2=cDato2+" Con:"+rdr1.getString(5).trim();
						}
						if (!rdr1.getString(10).trim().equals("")) {
							cDato2=cDato2+" Env:"+rdr1.getString(10).trim();
						}
						if (!rdr1.getString(11).trim().equals("")) {
							cDato2=cDato2+" Fab:"+rdr1.getString(11).trim();
						}
						if (cDato2.length()>piWLIN[2]) {
							cDato2=cDato2.substring(0,piWLIN[2]); // largo del dato TX aplicando limite linea impresion
						} else {
							cDato2=MdShared.RPAD(cDato2,piWLIN[2]); // largo del dato TX aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[3]!=0) {
							cDato2=cDato2+" ";
						}
					} else {
						// piWLIN holds pairs: an even index is a column width and the odd index
						// after it, when non-zero, adds one separating space. Text columns are
						// right-padded, numeric ones left-padded so they align right.
						if (piWLIN[0]!=0) {
							cDato1 = rdr1.getString(4).trim();
							if (cDato1.length()>piWLIN[0]) {
						  		cDato1=cDato1.substring(0,piWLIN[0]); // largo del dato aplicando limite linea impresion
						  	} else {
						  		cDato1=MdShared.RPAD(cDato1,piWLIN[0]); // largo del dato aplicando limite linea impresion (Campo Long)
							}
						}
						if (piWLIN[1]!=0) {
							cDato1=cDato1+" ";
						}
						if (pcIDes.trim().equals("1")) {
							cDato2=rdr1.getString(5).trim();
							if (cDato2.length()>piWLIN[2]) {
						  		cDato2=cDato2.substring(0,piWLIN[2]); // largo del dato DES aplicando limite linea impresion
						  	} else {
						  		cDato2=MdShared.RPAD(cDato2,piWLIN[2]); // largo del dato DES aplicando limite linea impresion (Campo Long)
							}
							if (piWLIN[3]!=0) {
								cDato2=cDato2+" ";
							}
						}
					}
					if (pcIExi.trim().equals("1")) {
						cDato3=rdr1.getString(6).trim();
						if (cDato3.length()>piWLIN[4]) {
							cDato3=cDato3.substring(0,piWLIN[4]); // largo del dato aplicando limite linea impresion
						} else {
							cDato3=MdShared.LPAD(cDato3,piWLIN[4]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[5]!=0) {
							cDato3=cDato3+" ";
						}
					}
					if (pcIAgr.trim().equals("1")) {
						cDato4=rdr1.getString(8).trim();
						if (cDato4.length()>piWLIN[6]) {
							cDato4=cDato4.substring(0,piWLIN[6]); // largo del dato AGR aplicando limite linea impresion
						} else {
							cDato4=MdShared.LPAD(cDato4,piWLIN[6]); // largo del dato AGR aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[7]!=0) {
							cDato4=cDato4+" ";
						}
					}
					if (pcIRes.trim().equals("1")) {
						cDato5=rdr1.getString(9).trim();
						if (cDato5.length()>piWLIN[8]) {
							cDato5=cDato5.substring(0,piWLIN[8]); // largo del dato RES aplicando limite linea impresion
						} else {
							cDato5=MdShared.LPAD(cDato5,piWLIN[8]); // largo del dato RES aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[9]!=0) {
							cDato5=cDato5+" ";
						}
					}
					if (pcITar.trim().equals("1")) {
						cDato6=rdr1.getString(10).trim();
						if (cDato6.length()>piWLIN[10]) {
							cDato6=cDato6.substring(0,piWLIN[10]); // largo del dato aplicando limite linea impresion
						} else {
							cDato6=MdShared.LPAD(cDato6,piWLIN[10]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[11]!=0) {
							cDato6=cDato6+" ";
						}
					}
					if (pcIImp.trim().equals("1")) {
						cDato7=rdr1.getString(11).trim();
						if (cDato7.length()>piWLIN[12]) {
							cDato7=cDato7.substring(0,piWLIN[12]); // largo del dato aplicando limite linea impresion
						} else {
							cDato7=MdShared.LPAD(cDato7,piWLIN[12]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[13]!=0) {
							cDato7=cDato7+" ";
						}
					}
					if (pcIUnd.trim().equals("1")) {
						// The unit column reads fcImpT5 (index 7) but is printed last, after the
						// amount column.
						cDato8=rdr1.getString(7).trim();
						if (cDato8.length()>piWLIN[14]) {
							cDato8=cDato8.substring(0,piWLIN[14]); // largo del dato aplicando limite linea impresion
						} else {
							cDato8=MdShared.LPAD(cDato8,piWLIN[14]); // largo del dato aplicando limite linea impresion (Campo Long)
						}
						if (piWLIN[15]!=0) {
							cDato8=cDato8+" ";
						}
					}
					cLinea=cDato1+cDato2+cDato3+cDato4+cDato5+cDato6+cDato7+cDato8;
					// Every body line is forced to exactly 60 characters, cut or right-padded;
					// with the 6-space margin each printed line is 66 characters.
					if (cLinea.length()>60) {
						cLinea1=cLinea.substring(0,60);
					} else {
						cLinea1=MdShared.RPAD(cLinea,60);
					}
				    escposPrinter.printNormal("      "+cLinea1+"\n");
					iLin++;
					dSumSig=dSumSig+rdr1.getFloat(12);
		 			if (piRetardoBTli!=0) { //retardo entre líneas (Si/No)
		 				Retardo(piRetardoBTli);
		 			}
		 		} while (rdr1.moveToNext());
			}
			rdr1.close();
		    // The total line appears only when the summed fdImpo is non-zero, so amounts that
		    // cancel out print no total.
		    if (dSumSig!=0) {
		    	 cLinea1=" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,piUSUImp,2);
			    cLinea1 = MdShared.LPAD(cLinea1, 59)+" ";
			    escposPrinter.printNormal("      "+cLinea1+"\n");
				iLin++;
			}
		    Retardo(piRetardoBT);
		    escposPrinter.lineFeed(4);
		    escposPrinter.cutPaper();
			// Both flags are set only when the whole ticket was sent; any exception leaves them as
			// they were.
			plEmpieza = true;
		    plImprimiendo = true;
		} catch(NullPointerException ex){
			 piERROR_CODE = 7;
		  	 pcERROR_MENS = "Imprimiendo " + ex.getMessage();
		} catch(Exception ex){
			 piERROR_CODE = 8;
		  	 pcERROR_MENS = "Imprimiendo " + ex.getMessage();
		}
		// The result is always null; onPostExecute reads the error fields instead.
		return null;
	}
	@Override
  	protected void onPostExecute(Integer aBytes) {
		Retardo(piRetardoBT);
	    progress.dismiss();
	    String cMensa = pcERROR_MENS;
	    String cMensa1 = "";
	    switch (piERROR_CODE) {
	    	case 3:
	    	case 4:
	    		cMensa1 = "(Buscando dispositivo)";
	    		break;
	    	case 5:
	    	case 6:
	    		cMensa1 = "(Abriendo dispositivo)";
	    		break;
	    	case 7:
	    	case 8:
	    		cMensa1 = "(Imprimiendo en dispositivo)";
	    		break;
	    	case 9:
	    		cMensa1 = "(Cerrando dispositivo)";
	    		break;
		    default:
		    	cMensa1 ="";
		    	break;
	    }
	    // A non-empty message means failure; otherwise the user is asked to confirm the ticket
	    // came out.
	    if (!cMensa.trim().equals("")) {
			AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
	    } else {
			DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
	    }
		return;
	}
}
}
