package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.MdShared;

/**
 * Fills the print temporary table for a payment receipt. The header uses row types C, D and F, the
 * body uses L, and the footer uses U and V. Each section has a default width, a 48-column width
 * and an Epson 40-column width.
 */
public class FrmImpriPendCobro extends Activity
						 	  implements ReceiveListener {

	/**
	 * Optional header texts. Any that are blank after trim are not printed.
	 */
	private String pcTXTCAB1="",pcTXTCAB2="",pcTXTCAB3="",pcTXTCAB4="",pcTXTCAB5="";
	
	private int piDE;
	private float pdSuma;
	private String pcShLicencia;

    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private Cliente oCliente;
    private Agente oAgente;
    
	private boolean CargaCABEEpson()
	{
		boolean lRes = true;
		
		try {			
				// Imprime cabecera	
				if ( !pcTXTCAB1.trim().equals("") )
				   gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","","","","","","","",0);
				if ( !pcTXTCAB2.trim().equals("") )
				   gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","","","","","","","",0);
				if ( !pcTXTCAB3.trim().equals("") )
				   gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","","","","","","","",0);
				if ( !pcTXTCAB4.trim().equals("") )
				   gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","",0);
				if ( !pcTXTCAB5.trim().equals("") )
				   gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","",0);
				
				// imprime fecha y titulo
				String cDato,cDato1,cDato2,cDato3,cDato4,cDato5;
				
				cDato = "Fecha :"+getFechaActual()+" "+getHoraActual();
				// The date is left-padded to 39 plus one space, giving 40 columns. The title line
				// is 12+15+13 = 40.
				cDato1 = MdShared.LPAD(cDato,39)+" ";
				gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","",0);
				cDato2 = MdShared.Repite(" ",12)+"RECIBO DE COBRO"+MdShared.Repite(" ",13);
				gestorIMP.GrabaTmp("C",7,"s",cDato2,"","","","","","","","","",0);
         
				// Imprime datos del cliente
				cDato3 = Filtro(oCliente.getNomFis());
				// Lines are cut to 38 and framed with one space on each side, giving 40 columns.
				if ( cDato3.length() > 38 )
					cDato3 = cDato3.substring(0,38);
				cDato4 = " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",1,"",cDato4,"","","","","","","","","",0);		  
                
				cDato5 = oCliente.getSigla().trim()+" "+Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero();
				if ( cDato5.length() > 38 )
					cDato5 = cDato5.substring(0,38);
				cDato  = " "+MdShared.RPAD(cDato5,38)+" "; 
				gestorIMP.GrabaTmp("D",2,"",cDato,"","","","","","","","","",0);
                
				cDato3 = oCliente.getCodPos() + " "+Filtro(oCliente.getPoblacion())+"   Tlf:"+oCliente.getTelefono1();
				if ( cDato3.length() > 38 )
					cDato3 = cDato3.substring(0,38);
				cDato  = " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",3,"",cDato,"","","","","","","","","",0);
                
				// A nonzero piDE is appended as three digits, so code 125 with piDE 7 prints
				// "Cod:125/007". The leading spaces are removed by trim() below.
				cDato3 = "     "+oCliente.getCodigo();
          	 	if ( piDE != 0 )
        		   cDato3 += "/"+String.format(Locale.getDefault(),"%03d",piDE);
				cDato3 = Filtro(oCliente.getProvincia())+" Cod:"+cDato3.trim()+"  CIF:"+oCliente.getCif();
				if ( cDato3.length() > 38 )
					cDato3 = cDato3.substring(0,38);
				cDato  = " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",4,"",cDato,"","","","","","","","","",0);

				cDato3 = MdShared.RPAD(oCliente.getNomCom(),40 );
				if ( cDato3.length() > 40 )
					cDato3 = cDato3.substring(0,40);
				cDato = " "+MdShared.RPAD(cDato3,40); 
				gestorIMP.GrabaTmp("D",5,"s",cDato,"","","","","","","","","",0);         
				
				cDato3 = "Agente "+String.format(Locale.getDefault(),"%03d",oAgente.getCodigo()) + " "+Filtro(oAgente.getNom().trim());
				cDato =  " "+MdShared.RPAD(cDato3,38)+" "; 
				gestorIMP.GrabaTmp("D",6,"s",cDato,"","","","","","","","","",0);
				
				// The column titles total 40 characters.
				cDato = " DOCUMENTO    IMPORTE  COBRADO PENDIENTE";
				gestorIMP.GrabaTmp("F",7,"s",cDato,"","","","","","","","","",0);
					
		} catch (Exception e) {
			lRes=false;
		} 
        		
		return lRes;
	}

	private boolean CargaCUERPO1()
	{			 
		boolean lRes = true;
		
		try {					
				String cQuery;
				String cDato,cChar01,cChar02,cChar03,cChar04,cChar05;
				float  dCob,dPen,dEfe; 
								  		 
				cQuery = "SELECT * FROM TmpCob";
				int iInd  = 0;
				boolean lSW=false;
			 		
				Cursor rdr = db.rawQuery(cQuery,null);
				// The total is reset on every call, so loading again does not add to a previous
				// total.
				pdSuma = 0;
				
				if (rdr.moveToFirst()) {
					do {
						
						// Columns used: 1 invoice number, 15 amount, 9 collected, 8 pending, 10
						// cash. Cash is formatted and stored but never joined into the printed
						// line.
						dCob = rdr.getFloat(9);
						dEfe = rdr.getFloat(10);
			
						// continue inside a do-while jumps to the while condition, so moveToNext
						// still runs and rows with nothing collected are skipped without looping
						// forever. iInd counts only the rows written, so L numbers stay
						// consecutive.
						if ( dCob == 0 ) continue;
							
						cDato = rdr.getString(1); // Num Fra 
														
						// Padding to 40 first keeps substring(0,27) valid when the invoice number
						// is shorter than 27. Each row is 27+10+10+10 = 57 characters.
						cDato=MdShared.RPAD(cDato,40);
						cChar01 = cDato.substring(0,27);
						// Locale.getDefault() picks the decimal separator, so a Spanish locale
						// prints 1234,50 rather than 1234.50.
						cChar02 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(15));
						dPen=rdr.getFloat(8);
						rdr.getInt(20);
						cChar03 = String.format(Locale.getDefault(),"%10.2f",dCob);
						cChar04 = String.format(Locale.getDefault(),"%10.2f",dPen);
						cChar05 = String.format(Locale.getDefault(),"%10.2f",dEfe);
					 	// The total is rounded to 2 decimals after every addition here.
					 	// CargaCUERPO2 and CargaCUERPOEpson add the raw float and rely on %.2f
					 	// when printing.
					 	pdSuma=MdShared.Redondea(pdSuma+dCob,2);
						iInd++;
						cDato = cChar01+cChar02+cChar03+cChar04;
					 	gestorIMP.GrabaTmp("L",iInd,"",cDato,cChar01,cChar02,cChar03,cChar04,cChar05,"","","","",dCob);	
							
					} while (rdr.moveToNext());
				 } 
                    
			    rdr.close();
			    // cierra cuadro
			    if ( pcShLicencia.trim().equals("LUD") )
			    {
			    	iInd++;
	         		gestorIMP.GrabaTmp("L",iInd,"","","","","","","","","","","",0);
	         		
			    	iInd++;
	         		cDato = " Recibi como pago de las facturas arriba indicadas :        ";
	         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);
	         		
			    	iInd++;
	         		cDato="         ( "+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
	         		gestorIMP.GrabaTmp("L",iInd,"d",cDato,"","","","","","","","","",0);
	         		       
			    } else {
			    	iInd++;
	         		gestorIMP.GrabaTmp("L",iInd,"","","","","","","","","","","",0);         		

			    	iInd++;
	         		cDato = " Recibi la cantidad de ( "+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
	         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

			    	iInd++;
	         		cDato = " como pago de las facturas arriba indicadas.";
	         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		
			    } 
			    
			    // Imprime pagares
				cQuery = "SELECT * FROM TmpPagCob";
				rdr = db.rawQuery(cQuery,null);
				if (rdr.moveToFirst()) {
					do {
						// lSW makes the heading appear once, and only when TmpPagCob has at least
						// one row. Promissory-note rows continue the same L numbering after the
						// closing text, so they print below it.
						if ( !lSW )
						{
	         		        iInd++;
	         		        cDato = "     - PAGARES RECOGIDOS -  ";
	         		        gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		
							lSW=true;
						}
												 
						cChar03 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(4));
						cChar01 = MdShared.RPAD(rdr.getString(2),15); // codigo pagare
						cChar02 = MdShared.RPAD(rdr.getString(3),10); // Vto
						 
						iInd++;
						 
						// 15 (code) + 10 (due date) + 10 (amount) = 35 characters.
						cDato = cChar01+cChar02+cChar03;
						gestorIMP.GrabaTmp("L",iInd,"",cDato,cChar01,cChar02,cChar03,"","","","","","",0);
	                     
						} while (rdr.moveToNext());  
				}
				rdr.close();
				
		} catch (Exception e) {
			lRes= false;
		}

		return lRes;
	}

	// imprime en 48 columnas
	private boolean CargaCUERPO2()
	{			 
		boolean lRes = true;
		
		try {					
				       
				String cQuery,cChar01,cChar02,cChar03,cChar04,cChar05,cDato;
				float  dCob,dPen,dEfe; 
				  		 
				cQuery = "SELECT * FROM TmpCob";
				int iInd  = 0;
				
				Cursor rdr = db.rawQuery(cQuery,null);
				
				pdSuma = 0;
				
				if (rdr.moveToFirst()) {
					do {
						
						dCob = rdr.getFloat(9);
						dEfe = rdr.getFloat(10);
			
						if ( dCob == 0 ) continue;
							
						cDato = rdr.getString(1); // Num Fra 
						cDato=MdShared.RPAD(cDato,40);
						cChar01 = cDato.substring(0,20);
						cChar02 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(15));
						dPen=rdr.getFloat(8);
						cChar03 = String.format(Locale.getDefault(),"%10.2f",dCob);
						cChar04 = String.format(Locale.getDefault(),"%10.2f",dPen);
						cChar05 = String.format(Locale.getDefault(),"%10.2f",dEfe);
						 
						pdSuma=pdSuma+dCob;
						iInd++;
						 
						// The fields are cut and then left-padded to exactly 9, 9 and 10, so with
						// the 20-character number the row is 20+9+9+10 = 48 characters.
						if(cChar02.length()>9)
						   cChar02=cChar02.substring(0,9);
						if(cChar03.length()>9)
						   cChar03=cChar03.substring(0,9);
						if(cChar04.length()>10)
						   cChar04=cChar04.substring(0,10);
						
						cChar02= MdShared.LPAD(cChar02,9);
						cChar03= MdShared.LPAD(cChar03,9);
						cChar04= MdShared.LPAD(cChar04,10);
						
						// no imprimo la Efectiva
						cDato = cChar01+cChar02+cChar03+cChar04;									
						gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",dCob);
						
					} while (rdr.moveToNext());
				 } 
			    rdr.close();
			    
			    // cierra cuadro
	            iInd++;
         		cDato = MdShared.RPAD(" ",48);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		cDato = MdShared.RPAD(" ",48);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		// The text is cut to 46 and framed with one space on each side, giving 48 columns.
         		cDato = " Recibi la cantidad de("+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
		        if(cDato.length()>46)
		        	cDato=cDato.substring(0,46);
		        cDato=" "+MdShared.RPAD(cDato,46)+" ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		// Exactly 48 characters, which matches the 48-column layout.
         		cDato = " como pago de las facturas arriba indicadas.    ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

		} catch (Exception e) {
			lRes=false;
		}
	   		
		return lRes;
	}
			

	private boolean CargaCUERPOEpson()
	{			 
		boolean lRes = true;
		
		try {					
				       
				String cQuery,cChar01,cChar02,cChar03,cChar04,cChar05,cDato;
				float  dCob,dPen,dEfe; 
				  		 
				cQuery = "SELECT * FROM TmpCob";
				int iInd  = 0;
				
				Cursor rdr = db.rawQuery(cQuery,null);
				
				pdSuma = 0;
				
				if (rdr.moveToFirst()) {
					do {
						
						dCob = rdr.getFloat(9);
						dEfe = rdr.getFloat(10);
			
						if ( dCob == 0 ) continue;
							
						cDato = rdr.getString(1); // Num Fra 
						cDato=MdShared.RPAD(cDato,40);
						cChar01 = cDato.substring(0,16);
						cChar02 = String.format(Locale.getDefault(),"%10.2f",rdr.getFloat(15));
						dPen=rdr.getFloat(8);
						cChar03 = String.format(Locale.getDefault(),"%10.2f",dCob);
						cChar04 = String.format(Locale.getDefault(),"%10.2f",dPen);
						cChar05 = String.format(Locale.getDefault(),"%10.2f",dEfe);
						 
						pdSuma=pdSuma+dCob;
						iInd++;
						 
						// Trimming first makes the width limits apply to the digits and not to the
						// %10.2f padding. Row width is 16+8+7+9 = 40. For example, "1234,50" fits
						// 8 and is padded back to " 1234,50".
						cChar02 = cChar02.trim();
						cChar03 = cChar03.trim();
						cChar04 = cChar04.trim();
						
						if(cChar02.length()>8)
						   cChar02=cChar02.substring(0,8);
						if(cChar03.length()>7)
						   cChar03=cChar03.substring(0,7);
						if(cChar04.length()>9)
						   cChar04=cChar04.substring(0,9);
						
						cChar02= MdShared.LPAD(cChar02,8);
						cChar03= MdShared.LPAD(cChar03,7);
						cChar04= MdShared.LPAD(cChar04,9);
						
						// no imprimo la Efectiva
						cDato = cChar01+cChar02+cChar03+cChar04;									
						gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",dCob);
						
					} while (rdr.moveToNext());
				 } 
			    rdr.close();
			    
			    // cierra cuadro
	            iInd++;
         		cDato = MdShared.RPAD(" ",40);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		cDato = MdShared.RPAD(" ",40);
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		// The text is cut to 38 and framed with one space on each side, giving 40 columns.
         		cDato = "Recibi la cantidad de("+String.format(Locale.getDefault(),"%10.2f", pdSuma) + ")";
		        if(cDato.length()>38)
		        	cDato=cDato.substring(0,38);
		        cDato=" "+MdShared.RPAD(cDato,38)+" ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

	            iInd++;
         		// Exactly 40 characters, which matches the Epson line width.
         		cDato = "como pago de las fra. arriba indicadas. ";
         		gestorIMP.GrabaTmp("L",iInd,"",cDato,"","","","","","","","","",0);         		

		} catch (Exception e) {
			lRes=false;
		}
	   		
		return lRes;
	}
	
	private boolean CargaPIE1()
	{		
	     boolean lRes = true;
	     
		 String cDato;
		 int iInd = 0;

         // 9+16+9+17+9 = 60 characters. Three empty V rows follow the captions.
         cDato = MdShared.Repite(" ",9)+"Conforme Cliente" + MdShared.Repite(" ",9)+"Conforme Vendedor"+MdShared.Repite(" ",9);
         iInd++;
         gestorIMP.GrabaTmp("U",iInd,"s",cDato,"","","","","","","","","",0);
 
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		 
		 iInd++;
 		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0); 		  
 		  
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);

		 return lRes;
	}

	// imprime en 48 columnas
	private boolean CargaPIE2()
	{		
	     boolean lRes = true;
	     
		 String cDato;
		 int iInd = 0;

         // 5+16+5+17+5 = 48 characters.
         cDato = MdShared.Repite(" ",5)+"Conforme Cliente" + MdShared.Repite(" ",5)+"Conforme Vendedor"+MdShared.Repite(" ",5);         iInd++;
         gestorIMP.GrabaTmp("U",iInd,"s",cDato,"","","","","","","","","",0);
 
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		 
		 iInd++;
 		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		  
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);

		 return lRes;
	}

	// imprime en 40 columnas
	private boolean CargaPIEEpson()
	{		
	     boolean lRes = true;
	     
		 String cDato;
		 int iInd = 0;

         // 2+16+2+17+3 = 40 characters.
         cDato = MdShared.Repite(" ",2)+"Conforme Cliente" + MdShared.Repite(" ",2)+"Conforme Vendedor"+MdShared.Repite(" ",3);         iInd++;
         gestorIMP.GrabaTmp("U",iInd,"s",cDato,"","","","","","","","","",0);
 
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		 
		 iInd++;
 		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);
 		  
		 iInd++;
		 cDato = "";
 		 gestorIMP.GrabaTmp("V",iInd,"",cDato,"","","","","","","","","",0);

		 return lRes;
	}
	
	    
}
