package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import welrozo.bbdd.GestorBD;
import welrozo.beans.Agente;

public class FrmImpriInven extends Activity implements ReceiveListener {

	private int                piRetardoBT     = 0;
	private Agente             oAgente;
	private ProgressDialog     progress;
	private ProgressDialog     progress2;

	private Integer            piERROR_CODE = 0;
	private String             pcERROR_MENS = "";
	// Etiquetas de los campos: con ellas se sacan las columnas del query
	// que hay que asignar a cada información.
	private final String[]     listaCampos;
	public  int                piNumCamposMinimo;
	private String             pcNomFac;
	private String             pcNomLogo;

	private boolean            plFind = false;
	private boolean            plOpen = false;
	private boolean            plBT   = false;
	private boolean            plPDF  = false;
	
	// Para manejar los fuentes del PDF
	private com.itextpdf.text.Font arial;
	private com.itextpdf.text.Font arialSmall;
	private com.itextpdf.text.Font arial20;
	private com.itextpdf.text.Font arial15;

	
	private class Hilo extends AsyncTask<String, Integer, Integer>{
	
		protected void onPreExecute(){
			progress2.setTitle("leyendo información....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();     
		}
	
		@Override
		protected Integer doInBackground(String... params) {
			// Only Bluetooth or PDF mode does anything; with neither flag set no data is loaded
			// and no error is recorded.
			if(plBT){
				plFind = findBT();
				if(plFind){
					// Printer type 3 skips openBT and counts as already open, so CargaDatos still
					// runs for it.
					if(oAgente.getImpresora() != 3){
						plOpen = openBT();
					}else{
						plOpen = true;
					}
					if(plOpen){
						CargaDatos();
					}else{
						// Codes 3 and 4 come from this task; onPostExecute also labels codes 5 to
						// 9, which are set elsewhere.
						piERROR_CODE = 3;
						pcERROR_MENS = "No se ha podido establecer conexion";
					}
				}else{
					piERROR_CODE = 4;
					pcERROR_MENS = "No encuentra dispositivo";
				}
			}else if(plPDF){
				CargaDatos();
			}
			

			return null;
		}
	
		protected void onPostExecute(Integer result) {
			progress2.dismiss();
			String cMensa1 = "";		
			Retardo(piRetardoBT);
			String cMensa = pcERROR_MENS;
			switch (piERROR_CODE) {
			case 3:
				cMensa1 = "(Error en la conexion bluetooth)";
				break;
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
			}


			// Any non-empty error message counts as a failure. The mode flags are reset only when
			// printing or the PDF is started, and stay set after an error.
			if(!cMensa.trim().equals("")){
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			}else{
				if(plBT){
					ImpresionBT();
				}else if(plPDF){
					new CreandoPDF().execute();
				}
			 	plPDF = false;
			 	plBT = false;
			}
		}
	}	


	
	
	// Clase para generar el PDF a través de un AsynkTask
	private class CreandoPDF extends AsyncTask<String, Integer, Integer>{
		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;
		
		protected void onPreExecute(){
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show(); 
		}
		
		@Override
		protected Integer doInBackground(String... params) {

			
			int iMaxLin = 40;
			int iLin = 0;
			int iPag = 0;
			boolean lInicio = true;

			String cQuery;
			String [] lista = new String[9];

			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();

		    try {

				
				// Se carga el formato de los fuentes del PDF
				arial = FontFactory.getFont("Arial",8f);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial",6f);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial",15f);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial",20f);
				arial20.setStyle(Font.BOLD);

				// LETTER is 612pt wide. With 36pt margins the text width is 612 - 72 = 540, which
				// is the width the logo is scaled to.
				Document document = new Document(PageSize.LETTER);
				document.setMargins(36, 36, 36, 36);
			    FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);

			    PdfWriter.getInstance(document, ficheroPdf);

			    document.open();

			    document.newPage();

			    // Se añade el logo; si no existe el fichero se sigue sin él
		    	try {
		    		Image image1 = Image.getInstance(pcNomLogo);
	    			image1.scaleAbsolute(540, 75);
		    		document.add(image1);    		
		    	}catch (FileNotFoundException e) {
				}

		    	document.add(new Paragraph("     "));

		    	// Se crea el query para sacar los datos y se asignan a un cursor.
		    	cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, "
		    			+	" fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo"
						+ 	" FROM TmpImp "
						+ 	" WHERE TmpImp.fcImpTip = 'L' OR "
						+	"       TmpImp.fcImpTip = 'M' "
						+	"ORDER BY fcImpTip, fiImpLin";

				Cursor cursor = dbb.rawQuery(cQuery, null);

				// Se va recorriendo el cursor, cada linea del recorrido es una linea a pintar en el pdf
				if(cursor.moveToFirst()){
					do{
						// The header is written when the first row arrives, so an empty result
						// gives a document with only the logo and a blank line.
						if(lInicio){
							lInicio = false;
							iPag++;
							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);
						}
						String c1 = "";
						String c2 = "";
						String c3 = "";
						String c4 = "";
						String c5 = "";
						String c6 = "";
						String c7 = "";
						String c8 = "";
						
						// Rows with condition "TZ" build a lot line in column 2 and leave column 1
						// empty. Their indices 10 and 11 are used as Env and Fab, not as Valor and
						// Importe.
						if(cursor.getString(2).trim().equals("TZ")){
							c2="LOTE:" + cursor.getString(3).trim();
							if (!cursor.getString(4).trim().equals("")){
								c2 = c2 + " Cad:" + cursor.getString(4).trim();
							}
							if (!cursor.getString(5).trim().equals("")){
								c2 = c2 + " Con:" + cursor.getString(5).trim();
							}
							if (!cursor.getString(10).trim().equals("")){
								c2 = c2 + " Env:" + cursor.getString(10).trim();
							}
							if (!cursor.getString(11).trim().equals("")){
								c2 = c2 + " Fab:" + cursor.getString(11).trim();
							}

							c3 = cursor.getString(6).trim();

							// Index 0 of lista is never used. Columns 1 to 8 match c1 to c8.
							lista[1] = c1;
							lista[2] = c2;
							lista[3] = c3;
							lista[4] = "";
							lista[5] = "";
							lista[6] = "";
							lista[7] = "";
							lista[8] = "";
							
							// j runs up to piNumCamposMinimo and indexes both arrays, so it must
							// not exceed 8 or the length of listaCampos minus one.
							for(int j=4; j<=piNumCamposMinimo;  j++){
								if(!listaCampos[j].equals("")){
									// Obtenemos el valor de las agrupaciones
									if(listaCampos[j].equals(" Agrupación")){
										lista[j] = cursor.getString(8).trim();
									}
									// Obtenemos el valor de los datos del resto
									if(listaCampos[j].equals(" Resto")){
										lista[j] = cursor.getString(9).trim();
									}								
		
									// Obtenemos el valor de los datos del numero de unidades
									if(listaCampos[j].equals(" Unid.")){
										lista[j] = cursor.getString(7).trim();
									}								
								}
							}
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();
	
						}else{
							c1 = cursor.getString(4).trim();
							c2 = cursor.getString(5).trim();
							c3 = cursor.getString(6).trim();
	
							// Se guardan las 8 posibles columnas
							lista[1] = c1;
							lista[2] = c2;
							lista[3] = c3;
							lista[4] = "";
							lista[5] = "";
							lista[6] = "";
							lista[7] = "";
							lista[8] = "";
								
							// Se recorren las columnas a partir de la 4 segun sus etiquetas
							for(int j=4; j<=piNumCamposMinimo;  j++){
								if(!listaCampos[j].equals("")){
									// Obtenemos el valor de las agrupaciones
									if(listaCampos[j].equals(" Agrupación")){
										lista[j] = cursor.getString(8).trim();
									}
									// Obtenemos el valor de los datos del resto
									if(listaCampos[j].equals(" Resto")){
										lista[j] = cursor.getString(9).trim();
									}								
		
									// Obtenemos el valor de los datos del valor
									if(listaCampos[j].equals(" Valor")){
										lista[j] = cursor.getString(10).trim();
									}								
		
									// Obtenemos el valor de los datos del importe
									if(listaCampos[j].equals(" Importe")){
										lista[j] = cursor.getString(11).trim();
									}
									
									// Obtenemos el valor de los datos del numero de unidades
									if(listaCampos[j].equals(" Unid.")){
										lista[j] = cursor.getString(7).trim();
									}								
								}
							}
	
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();
													
						}

	
						Element LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
						document.add(LineaPDF);
						iLin++;
		
						// iLin is counted before this check, so a page breaks after 41 lines: 40
						// is not greater than 40, but 41 is.
						if(iLin > iMaxLin){
							iPag++;
							document.newPage();
					    	// Each new page repeats the logo and the header with the updated page
					    	// number.
					    	try {
					    		Image image1 = Image.getInstance(pcNomLogo);
				    			image1.scaleAbsolute(540, 75);
					    		document.add(image1);    		
					    	}catch (FileNotFoundException e) {
							}

							Element CabeceraPDF = CABPDF(iPag);
							document.add(CabeceraPDF);
							iLin = 0;
						}
					}while(cursor.moveToNext());

				}		    	
		    	cursor.close();

				if(!"1".trim().equals("0")){
					// Sacar los datos del pie y situarlos en el pdf
					cQuery = "SELECT fcImpTx "
							+ " FROM TmpImp "
							+ " WHERE TmpImp.fcImpTip = 'T' AND "
							+ "       TmpImp.fiImpLin = 1 ";

					cursor = dbb.rawQuery(cQuery, null);

					if(cursor.moveToFirst()){
						do{
							// Se añadde un espacio
							document.add(new Paragraph(" "));
							String c1 = cursor.getString(0).trim();
							Element PiePDF = PIEPDF(c1 , "", "", "", "", "", "", "");
							document.add(PiePDF);		
						}while(cursor.moveToNext());
					}
					cursor.close();

				}
	
		    	document.close();
		    }catch (FileNotFoundException e) {
				Aviso(e.getMessage());
			}catch (DocumentException e) {
				Aviso(e.getMessage());
		    }catch (Exception e) {
		    	Aviso(e.getMessage());
		    }

			return null;
		}
		
		
		protected void onPostExecute(Integer result) {
			// The database opened in doInBackground is closed here, after generation has finished.
			// The PDF is opened even when generation ended in an exception.
			progress.dismiss(); 
			dbb.close();
			
			AbrirPDF();
		}

	}
}
