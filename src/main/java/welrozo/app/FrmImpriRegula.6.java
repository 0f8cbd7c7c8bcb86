package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriRegula extends Activity
{
	private String pcFechaRegularizacion;
	private Integer piERROR_CODE = 0; 	//Código del error habido (0 = sin error).
	private String pcERROR_MENS = "";  //Mensaje de Error en función del error habido.
	private String pcWTITU = ""; 
	/**
	 * Columns are stored in pairs. An even index holds the column width, and a nonzero value at
	 * the next odd index appends one separating blank. Index 0/1 is the first column, 2/3 the
	 * description, then 4/5 exi, 6/7 agr, 8/9 res, 10/11 tar, 12/13 imp and 14/15 und.
	 */
	private int[] piWLIN = new int[50];
	private boolean plEmpieza = false, plImprimiendo = false;
	
	private String pcIDes, pcITar, pcIRes, pcIUnd, pcIAgr, pcIImp, pcIExi;
	private int piUSUImp;
	private int piRetardoBT, piRetardoBTli;

	private ProgressDialog progress; 
	OutputStream mmOutputStream;

    /**
     * Background task that writes the regularization listing line by line to mmOutputStream. The
     * stream and the progress dialog must be set before execute. Results reach onPostExecute only
     * through piERROR_CODE and pcERROR_MENS, never through the returned value.
     */
    private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> 
    {
			@Override
			protected void onPreExecute()
			{
				progress.setTitle("Imprimiendo documento....");
				progress.setMessage("Por favor espere.......");
				progress.setCancelable(false);   
				progress.setIndeterminate(true);
				progress.show();
			}

			private GestorBD myBBTAdapter;
			private SQLiteDatabase dbT; 

			@Override
			protected Integer doInBackground(String... rutas)
			{
				String cMensa = "Imprimiendo ", cQuery, cLee, cWLin = "";
				int iLin=0, iPag=0;
				float dSumSig=0;
				boolean lInicio;
				Cursor rdr1;
				
				myBBTAdapter = new GestorBD(getApplicationContext());
				dbT = myBBTAdapter.getWritableDatabase();
				
				try
				{
					// An error message left by an earlier step skips printing entirely, and
					// onPostExecute then reports that message.
					if(!pcERROR_MENS.trim().equals(""))
					{
						return null;
					}
				
					Retardo(piRetardoBT);
					
					lInicio =true;
					
					CargaCABEBT();					
					
					cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp "
					       + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"
					       + "ORDER BY fcImpTip, fiImpLin";
					
					rdr1 = dbT.rawQuery(cQuery, null);
	
					if(rdr1.moveToFirst() )
					{
						do			
						{
					       // lInicio is never set back to true, so the header prints only once,
					       // above the first row. With no rows, neither the header nor the total
					       // is printed, only the trailing blank lines.
					       if(lInicio)
					       { 
						      lInicio = false;
						      iPag++;

						      cMensa = "Imprimiendo ";
							  cWLin = "     " + MdShared.Repite(" ", 10) +"LISTADO REGULARIZACION" + MdShared.Repite(" ", 10) + "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  iLin++;
						      cWLin = "Fecha :" + pcFechaRegularizacion.trim();
						   	  cWLin = "     " + MdShared.LPAD(cWLin , 59) + " "+ "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  
						      cWLin = "     " + MdShared.Repite("-" , 60)+ "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  iLin++;
						   	  
						      cWLin = "     " + pcWTITU + "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						      cWLin = "     " + MdShared.Repite("-" , 60)+ "\n";
						   	  mmOutputStream.write(cWLin.getBytes());
						   	  iLin++;
						   	  
						   	  if(piRetardoBTli != 0)
						   	  { Retardo(piRetardoBTli); }
					       }
				    
					       cWLin = "";

					       cLee = rdr1.getString(2).trim();
						   
						   // Rows whose fcImpCond is TZ print a lot line. Blanks fill the first
						   // column so the lot text falls under the description, and it is always
						   // printed at description width, even when pcIDes is not "1". The
						   // remaining columns are still appended after it.
						   if(cLee.equals("TZ"))
						   {
							 //Línea de lote: blancos en la primera columna y datos del lote en la descripción
							 cLee = "";//blancos hasta posicion
							 if(piWLIN[0] != 0)
							 { cLee = MdShared.Repite(" ",  piWLIN[0]); }
							 if(piWLIN[1] != 0)
							 { cLee = cLee + " "; }
							 cWLin = cWLin + cLee;

							 cLee = "LOTE:" + rdr1.getString(3).trim();
							 if(!rdr1.getString(4).trim().equals(""))
							 { cLee = cLee + " Cad:" + rdr1.getString(4).trim(); }
							 if(!rdr1.getString(5).trim().equals(""))
							 { cLee = cLee + " Con:" + rdr1.getString(5).trim(); }
							 if(!rdr1.getString(10).trim().equals(""))
							 { cLee = cLee + " Env:" + rdr1.getString(10).trim(); }
							 if(!rdr1.getString(11).trim().equals(""))
							 { cLee = cLee + " Fab:" + rdr1.getString(11).trim(); }
							 if(cLee.length() > piWLIN[2])
							 { cLee = cLee.substring(0, piWLIN[2]); }
							 else
							 { cLee = MdShared.RPAD(cLee, piWLIN[2]); }
							 if(piWLIN[3] != 0)
							 { cLee = cLee + " "; }

							 cWLin = cWLin + cLee;
						   }
						   else
						   {
							 cLee = "";
							 if(piWLIN[0] != 0)
							 {
								 cLee = rdr1.getString(4).trim(); //fcImpT1
								 if(cLee.length() > piWLIN[0])
								 { cLee = cLee.substring(0, piWLIN[0]); }
								 else
								 { cLee = MdShared.RPAD(cLee, piWLIN[0]); }
							 }
							 if(piWLIN[1] != 0)
							 { cLee = cLee + " "; }
							 cWLin = cWLin + cLee;
							 
							 cLee="";
							 
							 if(pcIDes.trim().equals("1"))
							 {
								 cLee = rdr1.getString(5).trim(); //fcImpT2
								 if(cLee.length() > piWLIN[2])
								 { cLee = cLee.substring(0, piWLIN[2]); }
								 else
								 { cLee = MdShared.RPAD(cLee, piWLIN[2]); }
								 if(piWLIN[3] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						   }
							 
							 cLee="";
							 
							 if(pcIExi.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(6).trim(); //fcImpT4
								// Numeric columns are right-aligned and cut to width. With
								// piWLIN[4]=8, "12.5" becomes "    12.5", plus one blank when
								// piWLIN[5] is nonzero.
								if(cLee.length() > piWLIN[4])
								{ cLee = cLee.substring(0, piWLIN[4]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[4]); }
								 if(piWLIN[5] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIAgr.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(8).trim(); //fcImpT6
								if(cLee.length() > piWLIN[6])
								{ cLee = cLee.substring(0, piWLIN[6]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[6]); }
								 if(piWLIN[7] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIRes.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(9).trim();//fcImpT7
								if(cLee.length() > piWLIN[8])
								{ cLee = cLee.substring(0, piWLIN[8]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[8]); }
								 if(piWLIN[9] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcITar.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(10).trim(); //fcImpT8
								if(cLee.length() > piWLIN[10])
								{ cLee = cLee.substring(0, piWLIN[10]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[10]); }
								 if(piWLIN[11] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIImp.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(11).trim();  //fcImpT9
								if(cLee.length() > piWLIN[12])
								{ cLee = cLee.substring(0, piWLIN[12]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[12]); }
								 if(piWLIN[13] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;
						
							 cLee="";
							 
							 if(pcIUnd.trim().equals("1"))
							 {		
							    cLee = rdr1.getString(7).trim();  //fcImpT5
								if(cLee.length() > piWLIN[14])
								{ cLee = cLee.substring(0, piWLIN[14]); }
								else
							    { cLee = MdShared.LPAD(cLee, piWLIN[14]); }
								 if(piWLIN[15] != 0)
								 { cLee = cLee + " "; }
							 }
							 
							 cWLin = cWLin + cLee;

							 //La línea se ajusta a 60 caracteres
							 if(cWLin.length() > 60)
							 { cWLin = cWLin.substring(0, 60); }
							 else
							 { cWLin = MdShared.RPAD(cWLin, 60); }
					   
					   // Every body line is 5 blanks of margin plus the 60-character text, 65
					   // columns in all.
					   cWLin = "     " + cWLin + "\n";
				   	   mmOutputStream.write(cWLin.getBytes());

				   	   iLin++;

				   	   // Lot rows add their fdImpo to the total as well.
				   	   dSumSig = dSumSig + rdr1.getFloat(12); //fdImpo
				   
				 	  if(piRetardoBTli != 0)
					  { Retardo(piRetardoBTli); }
												
					} while(rdr1.moveToNext());
				}

				    rdr1.close();		 
					
					// A total that sums to exactly zero prints no total line.
					if(dSumSig != 0)
					{
				      cWLin = " TOTAL REGULARIZACION " +fFormataImp(dSumSig, piUSUImp, 2);
				      cWLin = MdShared.LPAD(cWLin , 59) + " "+ "\n";
				   	  mmOutputStream.write(cWLin.getBytes());
				   	  iLin++;
					}
					 
					Retardo(piRetardoBT);
					
					cWLin =  MdShared.Repite(" ", 60) + "\n";
			        mmOutputStream.write(cWLin.getBytes());
			        cWLin =  MdShared.Repite(" ", 60) + "\n";
			        mmOutputStream.write(cWLin.getBytes());
			        
					// Both flags are set only after the whole listing was written without an
					// exception.
					plEmpieza = true;
					plImprimiendo=true;
				}
				catch(NullPointerException npeImprimiendo)
				{
					// A null flag, date or stream ends here rather than in the general handler, so
					// it gets code 7.
					piERROR_CODE = 7;
					pcERROR_MENS = "Imprimiendo " + npeImprimiendo.getMessage();
					return null;
				}
				catch(Exception Exc)
				{
		    		piERROR_CODE = 8;
					pcERROR_MENS = cMensa + Exc.getMessage();
					return null;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer bytes)
			{
				String cMensa1="";
	    		Retardo(piRetardoBT); 

				String cMensa = pcERROR_MENS;
				  // Codes 3 to 9 get a stage label, and any other code leaves it empty. The dialog
				  // appears only when the message is non-empty.
				  switch (piERROR_CODE)
				  {
				     case 0:  cMensa1=""; break; //          BIEN
				     case 3:
				     case 4:  cMensa1 = "(Buscando dispositivo)"; break;
				     case 5:  
				     case 6:  cMensa1 = "(Abriendo dispositivo)"; break;
				     case 7:  
				     case 8:  cMensa1 = "(Imprimiendo en dispositivo)"; break;
				     case 9:  cMensa1 = "(Cerrando dispositivo)"; break;
				}
				
				if(!cMensa.trim().equals(""))
				{ 
					AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
				}
			}
    }
}
