package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriEntInv extends Activity {
    private String pcShLicencia;
    private static String pcIDes;
    private static String pcIExi;
    private static String pcIImp;
    private static String pcIUnd;
	private static String pcIAgr;
	private int piAge;
	private String pcShEmisor;
	private static String pcIRes;
	private static String pcITar;

    private int piRetardoBT;
    private int piRetardoBTli;
   
	OutputStream mmOutputStream;
	private int piXXCorte;
	private int piXXPapel;
	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
	
	private boolean plEmpieza=false;
	private boolean plImprimiendo=false;
	
	private String pcWTITU="";
	private int[] piWLIN=new int[50];


	//########################################################################
	//# CLASES INTERNAS                                                      #
	//#                                                                      #
	//########################################################################
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer>{
		private SQLiteDatabase dbT;
		private GestorBD myBBTAdapter;

		/**
		 * Prints the inventory entry report to mmOutputStream off the UI thread. It always returns
		 * null, so outcomes reach onPostExecute only through piERROR_CODE and pcERROR_MENS.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int iPag;
			String cQuery;
			String c1,c2,c3,c4,c5,c6,c7,c8;
			Cursor rdr;
			boolean lInicio=true;
			float dSumSig=0;
			int iAncho=60;
			int iLin=0;
			int iXX;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			try {
				// A message left by an earlier stage means nothing is printed, and onPostExecute
				// shows that message.
				if (!pcERROR_MENS.trim().equals("")) return null;

				// Dar un pequeño tiempo de REPOSO
				Retardo(piRetardoBT);
				lInicio=true;

				// R E P O R T A J E

				CargaCABEBT();

				cQuery="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+ "ORDER BY fcImpTip, fiImpLin";

				iLin=0;iPag=0;
				rdr=dbT.rawQuery(cQuery,null);
				if (rdr.moveToFirst()) {
					do {
						if (lInicio==true) {
							lInicio=false;
							iPag++;
							// These licences get two blank lines at the top, and iLin counts them
							// so the page-break arithmetic stays right.
							if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									iLin=iLin+2;
							}
							c1= "  =ENTRADA INVENTARIO=  ";
							c1= c1+ MdShared.Repite(" ",9);
							c1=c1+ "Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")";
							c1=c1+ MdShared.Repite(" ",9);
							c1=c1+ "Emisor("+pcShEmisor+")";
							c1=MdShared.LPAD(c1,iAncho);
							mmOutputStream.write(c1.getBytes());
							iLin++;

							c1= "Fecha :"+getFechaActual()+"  "+getHoraActual();
							c1=MdShared.LPAD(c1,iAncho);
							pSUBRASI();
							mmOutputStream.write(c1.getBytes());
							pSUBRANO();
							iLin++;

							c1=pcWTITU;
							pSUBRASI();
							mmOutputStream.write(c1.getBytes());
							pSUBRANO();
							iLin++;

							if (piRetardoBTli!= 0) Retardo(piRetardoBTli);
						}
						
						// Lineas de detalle

						c1="";c2="";c3="";c4="";c5="";c6="";c7="";c8="";
						
						// Lot rows leave the first column blank (spaces of width piWLIN[0]) so the
						// lot text starts under the description column and uses its width,
						// piWLIN[2].
						if (rdr.getString(2).trim().equals("TZ")) {
							// Each piWLIN pair works the same way. The even index is the field
							// width, and a non-zero odd index appends one separator space. For
							// example, with piWLIN[0]=10, "ABC" is padded to 10 characters and a
							// 12-character code is cut to 10.
							if (piWLIN[0] != 0) c1=MdShared.Repite(" ",piWLIN[0]); 
							if (piWLIN[1] != 0) c1=c1+" ";
							
							String cLote="LOTE:"+rdr.getString(3).trim();
							if (!rdr.getString(4).trim().equals("")) cLote=cLote+" Cad:"+rdr.getString(4).trim();
							if (!rdr.getString(5).trim().equals("")) cLote=cLote+" Con:"+rdr.getString(5).trim();
							if (!rdr.getString(10).trim().equals("")) cLote= cLote+" Env:"+rdr.getString(10).trim();
							if (!rdr.getString(11).trim().equals("")) cLote=cLote+" Fab:"+rdr.getString(11).trim();
							
							if (cLote.length() > piWLIN[2]) {
								c2=cLote.substring(0,piWLIN[2]);
							} else {
								c2= MdShared.RPAD(cLote,piWLIN[2]);
							}
							if (piWLIN[3] != 0) c2=c2+" ";
							
						} else {
							
							if (piWLIN[0] != 0) {
								c1=rdr.getString(4).trim();
								if (c1.length() > piWLIN[0]) {
									c1=c1.substring(0,piWLIN[0]);
								} else {
									c1= MdShared.RPAD(c1,piWLIN[0]);
								}
							}
							if (piWLIN[1] != 0) c1=c1+" ";
							// Each optional column is printed only when its flag is exactly "1"
							// after trimming. Any other value leaves that part empty.
							if (pcIDes.trim().equals("1")) {
								c2=rdr.getString(5).trim();
								if (c2.length() > piWLIN[2]) {
									c2=c2.substring(0,piWLIN[2]);
								} else {
									c2= MdShared.RPAD(c2,piWLIN[2]);
								}
								if (piWLIN[3] != 0) c2=c2+" ";
							}
						}
						
						if (pcIExi.trim().equals("1")) {
							c3=rdr.getString(6).trim();
							if (c3.length() > piWLIN[4]) {
								c3=c3.substring(0,piWLIN[4]);
							} else {
								c3= MdShared.LPAD(c3,piWLIN[4]);
							}
							if (piWLIN[5] != 0) c3=c3+" ";
						}
						
						if (pcIAgr.trim().equals("1")) {
							c4=rdr.getString(8).trim();
							if (c4.length() > piWLIN[6]) {
								c4=c4.substring(0,piWLIN[6]);
							} else {
								c4= MdShared.LPAD(c4,piWLIN[6]);
							}
							if (piWLIN[7] != 0) c4=c4+" ";
						}
						
						if (pcIRes.trim().equals("1")) {
							c5=rdr.getString(9).trim();
							if (c5.length() > piWLIN[8]) {
								c5=c5.substring(0,piWLIN[8]);
							} else {
								c5= MdShared.LPAD(c5,piWLIN[8]);
							}
							if (piWLIN[9] != 0) c5=c5+" ";
						}
						
						if (pcITar.trim().equals("1")) {
							c6=rdr.getString(10).trim();
							if (c6.length() > piWLIN[10]) {
								c6=c6.substring(0,piWLIN[10]);
							} else {
								c6= MdShared.LPAD(c6,piWLIN[10]);
							}
							if (piWLIN[11] != 0) c6=c6+" ";
						}
						
						if (pcIImp.trim().equals("1")) {
							c7=rdr.getString(11).trim();
							if (c7.length() > piWLIN[12]) {
								c7=c7.substring(0,piWLIN[12]);
							} else {
								c7= MdShared.LPAD(c7,piWLIN[12]);
							}
							if (piWLIN[13] != 0) c7=c7+" ";
						}
						
						if (pcIUnd.trim().equals("1")) {
							c8=rdr.getString(7).trim();
							if (c8.length() > piWLIN[14]) {
								c8=c8.substring(0,piWLIN[14]);
							} else {
								c8= MdShared.LPAD(c8,piWLIN[14]);
							}
							if (piWLIN[15] != 0) c8=c8+" ";
						}
						
						
						// The assembled line is forced to exactly iAncho (60) characters, so each
						// write fills one full printer line.
						c1=c1+c2+c3+c4+c5+c6+c7+c8;

						if (c1.length() > iAncho) {
							c1= c1.substring(0,iAncho);
						} else {
							c1= MdShared.RPAD(c1,iAncho);
						}

						mmOutputStream.write(c1.getBytes());
						iLin++;
						
						// Column 12 feeds both the page subtotal and the final total.
						dSumSig=dSumSig+rdr.getFloat(12);
						
						if (piRetardoBTli != 0) Retardo(piRetardoBTli);
						
						// Salto de Pagina o Final
						iXX=piXXPapel-piXXCorte-3;
						if (pcShLicencia.trim().equals("DSG")) iXX=iXX-2;
						if (iLin > iXX) {
							iPag++;
							iLin=0;

							try {
								// A subtotal line appears only when the running sum is non-zero.
								// When it is printed, one feed fewer is sent, because the subtotal
								// line itself used a line.
								if (dSumSig!=0) {
									c1=MdShared.LPAD(" Suma y Sigue "+fFormataImp(dSumSig,5,2),iAncho);
									mmOutputStream.write(c1.getBytes());
									if (pcShLicencia.trim().equals("DSG")) {
										// DSG feeds two more lines, matching the two lines taken
										// off its page length above.
										pSALTA(piXXCorte + 4);
									} else {
										pSALTA(piXXCorte + 2);
									}
								} else {
									if (pcShLicencia.trim().equals("DSG")) {
										pSALTA(piXXCorte + 5);
									} else {
										pSALTA(piXXCorte + 3);
									}
								}
								
								iPag++;
								
								if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")) {
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									c1= MdShared.Repite(" ",iAncho);
									mmOutputStream.write(c1.getBytes());
									iLin=iLin+2;
								}
								
								c1=MdShared.Repite(" ",20)+"=ENTRADA INVENTARIO="+MdShared.Repite(" ",20);
								mmOutputStream.write(c1.getBytes());
								iLin++;
								
								c1= "Fecha :"+getFechaActual()+"  "+getHoraActual();
								c1=MdShared.LPAD(c1,iAncho);
								pSUBRASI();
								mmOutputStream.write(c1.getBytes());
								pSUBRANO();
								iLin++;
									
								c1=pcWTITU;
								pSUBRASI();
								mmOutputStream.write(c1.getBytes());
								pSUBRANO();
								iLin++;
								
								if (piRetardoBTli!= 0) Retardo(piRetardoBTli);
								
							} catch (NullPointerException e) {
								piERROR_CODE=7;
								pcERROR_MENS="Imprimiendo "+e.getMessage();
								return null;
							} catch (Exception e) {
								piERROR_CODE=8;
								pcERROR_MENS="Imprimiendo "+e.getMessage();
								return null;
							}

						}

					} while (rdr.moveToNext());

				}

				rdr.close();
				
				// TOTAL Final
				if (dSumSig!=0) {
					// The final total is printed only when the accumulated sum is non-zero.
					c1=MdShared.LPAD(" TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig,5,2),iAncho);
					mmOutputStream.write(c1.getBytes());
					iLin++;
				}			


				// SALTOS Finales SALTOS para los Bluetooth
				Retardo(piRetardoBT);
				// Feeds whatever is left of the page so the paper can be torn off. This depends on
				// iLin counting every line written.
				pSALTAFINAL(piXXPapel-iLin);

				// Both flags are set only when the whole report was written without an exception.
				plEmpieza=true;
				plImprimiendo=true;

				

			} catch (NullPointerException e) {
				piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
				return null;
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes){
			String cMensa1 = "", cMensa = "";

			Retardo(piRetardoBT);
			cMensa=pcERROR_MENS;

			switch (piERROR_CODE)
			{
				// Codes 3 to 9 name the stage that failed. Only 7 and 8 are set in this class, and
				// any other code leaves the stage text empty.
				case  3: case 4  :
					cMensa1="(Buscando dispositivo)";
					break;
				case  5: case 6:
					cMensa1="(Abriendo dispositivo)";
					break;
				case  7: case 8:
					cMensa1="(Imprimiendo en dispositivo)";
					break;
				case  9:
					cMensa1="(Cerrando dispositivo)";
					break;
			}
			// SI ha habido ERROR SALIDA INMEDIATA
			if (!cMensa.trim().equals("")) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			} else {
				// Solicitar si FINALIZA el Proceso
				DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
			}

		}
	}
}
