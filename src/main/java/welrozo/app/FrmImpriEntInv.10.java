package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileOutputStream;
import welrozo.bbdd.GestorBD;

public class FrmImpriEntInv extends Activity {
	
	private String pcNomFac;
	private String pcNomLogo;

	private ProgressDialog progress = null;
	private String pcFValorada = "1";		// 0 - No valorada, 1 - Valorada
	
	private String[] listaCampos = new String[9];
	
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
	
    /**
     * Upper bound of the column loop; with 0 or any value below 4, columns 4 to 8 are never
     * filled.
     */
    public int piNumCamposMinimo = 0;



    /**

     * Tarea asíncrona que genera el PDF.

     */

    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

    	
		private GestorBD myBBDAdapter = null;
		private SQLiteDatabase dbb;
		
    	@Override

        protected void onPreExecute()

        {

			// progress must be created before the task is executed, since it starts as null.
			FrmImpriEntInv.this.progress.setTitle("Generando pdf....");

			FrmImpriEntInv.this.progress.setMessage("Por favor espere.......");

			FrmImpriEntInv.this.progress.setCancelable(false);

			FrmImpriEntInv.this.progress.setIndeterminate(true);

			FrmImpriEntInv.this.progress.show();

        }
    	
        /**

         * Ejecuta la tarea

         */

        @Override

        protected Integer doInBackground(String... params) {
        	
			Document document = null;
			Cursor rdr;
			Cursor rdr1;
			String cQuery;
			boolean lInicio = true;

			int iLin,iPag,iMaxLin;
			int j;
			
			String c1,c2,c3,c4,c5,c6,c7,c8;
			String[] lista = new String[9];
			
			// Page break fires once iLin exceeds this, so each page holds 41 lines after its logo
			// and header.
			iMaxLin = 40;
			
			// The database opened here is closed in onPostExecute, not in this method.
			myBBDAdapter = new GestorBD(getApplicationContext());
	 		dbb = myBBDAdapter.getWritableDatabase();
			
			try {
				
				arial = FontFactory.getFont("Arial", 8);
			    arial.setStyle(Font.BOLD);
			    arialSmall = FontFactory.getFont("Arial",6);
			    arialSmall.setStyle(Font.BOLD);
			    arial15 = FontFactory.getFont("Arial", 15);
			    arial15.setStyle(Font.BOLD);
			    arial20 = FontFactory.getFont("Arial", 20);
			    arial20.setStyle(Font.BOLD);
				
			    // *** Inicializar documento
			    document = new Document(PageSize.LETTER);
				document.setMargins(36, 36, 36, 36);
				
				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
				PdfWriter.getInstance(document,ficheroPdf);
				document.open();
				
			    document.newPage();

			    // *** Añadir la cabecera
				try {
					
				  Image image1 = Image.getInstance(pcNomLogo);
				  // 540 points is the LETTER width of 612 minus the 36-point left and right
				  // margins, so the logo spans the text area.
				  image1.scaleAbsolute(540, 75);
				  document.add(image1);
				  
				} catch (java.io.FileNotFoundException e) {
					
				}

				// *** Línea en blanco
				document.add( new Paragraph("     "));
				
				// *** Declaración del cursor
			    	
	 		    cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo ";
			    cQuery = cQuery + "FROM TmpImp ";
			    cQuery = cQuery + "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ";
			    // Sorting by fcImpTip prints all 'L' rows before all 'M' rows, each group ordered
			    // by fiImpLin.
			    cQuery = cQuery + "ORDER BY fcImpTip, fiImpLin";
			    
			    iLin = 0;
			    iPag = 0;
				rdr1 = dbb.rawQuery(cQuery, null);
		    	    	
				if (rdr1.moveToFirst()) {
			    				
					do {
					
						// The header is added only when the query returns at least one row; an
						// empty result leaves a page with just the logo and the blank line.
						if (lInicio) {
							lInicio = false;
							iPag++;
						  	Element CabeceraPDF = CABPDF(iPag);
						  	document.add( CabeceraPDF);
					    }
						
						// *** Línea de Artículos ***
				   		if (!rdr1.getString(2).trim().equals("TZ")) {
				   			
				   			c1 = rdr1.getString(4).trim();
				   			c2 = rdr1.getString(5).trim();
				   			c3 = rdr1.getString(6).trim();
				   			
				   			lista[1] = c1;
				   			lista[2] = c2;
				   			lista[3] = c3;
				   			
				   			// Columns 4 to 8 are cleared on every row so that unconfigured columns
				   			// print blank instead of the previous row's values.
				   			lista[4] = ""; lista[5] = ""; lista[6] = ""; lista[7] = ""; lista[8] = "";

				    	    for (j = 4; j <= piNumCamposMinimo; j++) {
				    	    	
				    	    	// Indices 4 to piNumCamposMinimo of listaCampos must be non-null
				    	    	// and at most 8; anything else throws and lands in the generic
				    	    	// catch below.
				    	    	if (!(listaCampos[j].equals(""))) {
				    	    		
					    		    if (listaCampos[j].equals(" Agrupación")) {
					    		    	lista[j] = rdr1.getString(8).trim();
					    		    }

					    		    if (listaCampos[j].equals(" Resto")) {
					    		    	lista[j] = rdr1.getString(9).trim();
					    		    }
					    		    
					    		    if (listaCampos[j].equals(" Valor")) {
					    		    	lista[j] = rdr1.getString(10).trim();
					    		    }
					    		    
					    		    if (listaCampos[j].equals(" Importe")) {
					    		    	lista[j] = rdr1.getString(11).trim();
					    		    }

					    		    if (listaCampos[j].equals(" Unid.")) {
					    		    	lista[j] = rdr1.getString(7).trim();
					    		    }
					    		    	
					    		}
					    	    
				    	    }
				    	    
				    	    c4 = lista[4].trim();
				    	    c5 = lista[5].trim();
				    	    c6 = lista[6].trim();
				    	    c7 = lista[7].trim();
				    	    c8 = lista[8].trim();
				    	    
				    	    //******** Pintar la línea
				    	    
				    	    Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
				    	    document.add( LineaPDF );
				    	    iLin++;
				   		}
				   		else {
				   			
				   			// *** Línea con Lotes/Caducidades ***			   			

				   			c1 = "";
				   			c2 = "LOTE:"+rdr1.getString(3).trim();
				    	    if (!(rdr1.getString(4).trim().equals(""))) { c2 = c2 + " Cad:"+rdr1.getString(4).trim(); }
				   		    if (!(rdr1.getString(5).trim().equals(""))) { c2 = c2 + " Con:"+rdr1.getString(5).trim(); }
				   		    if (!(rdr1.getString(10).trim().equals(""))) { c2 = c2 + " Env:"+rdr1.getString(10).trim(); }
				   		    if (!(rdr1.getString(11).trim().equals(""))) { c2 = c2 + " Fab:"+rdr1.getString(11).trim(); }
				   			c3 = rdr1.getString(6).trim();
				   			
				   			lista[1] = c1;
				   			lista[2] = c2;
				   			lista[3] = c3;
				   			
				   			lista[4] = ""; lista[5] = ""; lista[6] = ""; lista[7] = ""; lista[8] = "";

				    	    for (j = 4; j <= piNumCamposMinimo; j++) {
				    	    	
				    	    	if (!(listaCampos[j].equals(""))) {
				    	    		
					    		    if (listaCampos[j].equals(" Agrupación")) {
					    		    	lista[j] = rdr1.getString(8).trim();
					    		    }

					    		    if (listaCampos[j].equals(" Resto")) {
					    		    	lista[j] = rdr1.getString(9).trim();
					    		    }
					    		    
					    		    // Lot lines fill only Agrupación, Resto and Unid.; Valor and
					    		    // Importe stay blank for them.
					    		    if (listaCampos[j].equals(" Unid.")) {
					    		    	lista[j] = rdr1.getString(7).trim();
					    		    }
					    		    	
					    		}
					    	    
				    	    }
				    	    
				    	    c4 = lista[4].trim();
				    	    c5 = lista[5].trim();
				    	    c6 = lista[6].trim();
				    	    c7 = lista[7].trim();
				    	    c8 = lista[8].trim();
				    	    
				    	    //******** Pintar la línea
				    	    
				    	    Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
				    	    document.add( LineaPDF );
				    	    iLin++;
				   		}
				    	    
				   		// A new page repeats the logo and the header with the incremented page
				   		// number.
				   		if (iLin > iMaxLin) {
				   			iPag++;
						    document.newPage();
						    try {
								  Image image1 = Image.getInstance(pcNomLogo);
								  image1.scaleAbsolute(540, 75);
								  document.add(image1);
							} catch (java.io.FileNotFoundException e) {
							}
				   			// *** Inicializar encabezado			    
						  	Element CabeceraPDF = CABPDF(iPag);
						  	document.add( CabeceraPDF);
						    iLin = 0;
				   		}
				   			
					} while (rdr1.moveToNext());
				}
				rdr1.close();
				
				// *** Línea de Totales ***
				if (!pcFValorada.trim().equals("0")){
	 		    	// Only the 'T' row with fiImpLin 1 is printed as the total.
	 		    	cQuery = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
	 		    	rdr = dbb.rawQuery(cQuery, null);					
					if (rdr.moveToFirst()) {
						do {
							document.add( new Paragraph( " "));
				    	    c1 = rdr.getString(0).trim();
				    	    Element PiePDF = PIEPDF(c1, "", "", "", "", "", "", "");
				    	    document.add( PiePDF );
				    	    
						} while (rdr.moveToNext());
					}
					rdr.close();			
				}
				
				document.close();
				
			} catch (java.io.FileNotFoundException fnfError) {

				Aviso( fnfError.getMessage());

	       	} catch (DocumentException docError) {
	       		Aviso( docError.getMessage());

	       	} catch (Exception error) {

	       		Aviso( error.getMessage());

			}

			return null;

        }



        @Override

        protected void onPostExecute(Integer bytes)

        {

        	FrmImpriEntInv.this.progress.dismiss();
			dbb.close();
        	
        	// This runs even after doInBackground caught an exception.
        	AbrirPDF();
        }	 

    }

}
