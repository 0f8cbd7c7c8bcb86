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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import welrozo.bbdd.GestorBD;

public class FrmImpriRegula extends Activity {

   private ProgressDialog progress;

	private String pcNomFac;
    private String  pcNomLogo;

	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
    private String pcFValorada = "1";

	private String[] listaCampos = new String[9];
	public int  piNumCamposMinimo = 0;

	/**
	 * Builds the PDF at pcNomFac off the UI thread, showing a modal progress dialog until it
	 * finishes.
	 */
	private class CreandoPDF extends AsyncTask<String, Integer,Integer> {
		private GestorBD myBBDAdapter;
		private SQLiteDatabase dbb;

		@Override
		protected void onPreExecute()
		{
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... valores)
		{
			int iLin = 0;	// numero de linea impresa para controlar el numero máximo de lineas
			int iPag = 0;   // Numero de la presente pagina
			int iMaxLin = 40;  // Numero de lineas maximas por pagina
			String cQuery = "";
			String c1 = "";
			String c2 = "";
			String c3 = "";
			String c4 = "";
			String c5 = "";
			String c6 = "";
			String c7 = "";
			String c8 = "";
            Document document;
            Element Cabecera;
            Element LineaPDF;
            Element PiePDF;
            Cursor  rdr1;
			Cursor rdr = null;
			boolean lInicio = true;
			String[] lista = new String[9];

		  	myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();

			try{
				arial = FontFactory.getFont("Arial", 8);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6);
				arialSmall.setStyle(Font.BOLD);
	    		arial15 = FontFactory.getFont("Arial", 15);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20);
				arial20.setStyle(Font.BOLD);

                document = new Document(PageSize.LETTER);				
				document.setMargins(36, 36, 36, 36);

				FileOutputStream ficheroPdf = new FileOutputStream(pcNomFac);
				PdfWriter.getInstance(document, ficheroPdf);
				document.open();

				document.newPage();
				try {
					Image image1 = Image.getInstance(pcNomLogo);
					// 540 points fills the letter width: 612 minus the two 36-point margins.
					image1.scaleAbsolute(540, 75);
					document.add(image1);
				} catch (FileNotFoundException fnf) {
				}
				document.add(new Paragraph("     "));
				// Ordering by type prints all 'L' rows before 'M' rows. Every column read below is
				// trimmed, so rows need empty strings rather than NULL.
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";		
	       		rdr1 = dbb.rawQuery(cQuery, null);

				lInicio = true;
				iLin = 0;
				iPag = 0;		

				if (rdr1.moveToFirst()) {
					do {
						// The first header is added only when at least one row exists, so an empty
						// query gives a page with just the logo.
						if (lInicio) {
							lInicio = false;
							iPag++;
							Cabecera = CABPDF(iPag);
							document.add(Cabecera);
						}

						// A fcImpCond of "TZ" marks a lot row. Its description becomes "LOTE:"
						// plus fcImpTx, with the Cad, Con, Env and Fab parts added only when
						// non-empty.
						if (!rdr1.getString(2).trim().equals("TZ")) {
							c1 = rdr1.getString(4).trim();
							c2 = rdr1.getString(5).trim();
							c3 = rdr1.getString(6).trim();
							lista[1] = c1;
							lista[2] = c2;
							lista[3] = c3;
							lista[4] = "";
							lista[5] = "";
							lista[6] = "";
							lista[7] = "";
							lista[8] = "";

							// Fills optional columns 4 up to piNumCamposMinimo by matching labels,
							// leading space included. piNumCamposMinimo must not exceed 8, and
							// every listaCampos slot in that range must be non-null. Cursor
							// indexes: 7 fcImpT5, 8 fcImpT6, 9 fcImpT7, 10 fcImpT8, 11 fcImpT9.
							for (int j = 4; j <= (piNumCamposMinimo); j++) {
								if (!listaCampos[j].equals("")) {
									if (listaCampos[j].equals(" Agrupación")){
										lista[j] = rdr1.getString(8).trim();
									}
									if (listaCampos[j].equals(" Resto")){
										lista[j] = rdr1.getString(9).trim();
									}
									if (listaCampos[j].equals(" Valor")){
										lista[j] = rdr1.getString(10).trim();
									}
									if (listaCampos[j].equals(" Importe")){
										lista[j] = rdr1.getString(11).trim();
									}
									if (listaCampos[j].equals(" Unid.")){
										lista[j] = rdr1.getString(7).trim();
									}
								}
							}						
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();

							LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin++;
						} else { 
							c1 = "";
							c2 = "LOTE:" + rdr1.getString(3).trim(); 
							if (!rdr1.getString(4).trim().equals("")) {
								c2 = c2 + " Cad:" + rdr1.getString(4).trim();
							}
							if (!rdr1.getString(5).trim().equals("")) {
								c2 = c2 + " Con:" + rdr1.getString(5).trim();
							}
							if (!rdr1.getString(10).trim().equals("")) {
								c2 = c2 + " Env:" + rdr1.getString(10).trim();
							}
							if (!rdr1.getString(11).trim().equals("")) {
								c2 = c2 + " Fab:" + rdr1.getString(11).trim();
							}

							c3 = rdr1.getString(6).trim();
							lista[1] = c1;
							lista[2] = c2;
							lista[3] = c3;
							lista[4] = "";
							lista[5] = "";
							lista[6] = "";
							lista[7] = "";
							lista[8] = "";

							// Lot rows fill only Agrupación, Resto and Unid. Valor and Importe
							// stay blank because fcImpT8 and fcImpT9 already went into the Env and
							// Fab text.
							for (int j = 4; j <= (piNumCamposMinimo); j++) {
								if (!listaCampos[j].equals("")) {
									if (listaCampos[j].equals(" Agrupación")){
										lista[j] = rdr1.getString(8).trim();
									}
									if (listaCampos[j].equals(" Resto")){
										lista[j] = rdr1.getString(9).trim();
									}
									if (listaCampos[j].equals(" Unid.")){
										lista[j] = rdr1.getString(7).trim();
									}
								}
							}						
							c4 = lista[4].trim();
							c5 = lista[5].trim();
							c6 = lista[6].trim();
							c7 = lista[7].trim();
							c8 = lista[8].trim();

							LineaPDF = LINEAPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(LineaPDF);
							iLin++;
						}
						// Checked after each row is added, so a page holds up to 41 lines (iLin
						// reaches 41 > 40) before the break.
						if (iLin > iMaxLin) {
							iPag++;
							document.newPage();
							try {
								Image image1 = Image.getInstance(pcNomLogo);
								image1.scaleAbsolute(540, 75);
								document.add(image1);
							} catch (FileNotFoundException fnf) {
							}
							Cabecera = CABPDF(iPag);
							document.add(Cabecera);
							iLin = 0;						
						}
					} while(rdr1.moveToNext());
				}


				// Cuadro de texto

				rdr1.close();

				// A value of "0" leaves out the footer text. Only type 'T' line 1 is printed.
				if (!pcFValorada.trim().equals("0")) {

					cQuery = "SELECT fcImpTx FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1 ";
					rdr = dbb.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do {
							document.add( new Paragraph(" "));
							c1 = rdr.getString(0).trim();
							c2 = "";
							c3 = "";
							c4 = "";
							c5 = "";
							c6 = "";
							c7 = "";
							c8 = "";
							PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
							document.add(PiePDF);
							} while(rdr.moveToNext());
					}
					rdr.close();
				}

				document.close();
				} catch (FileNotFoundException fnf) {
					Aviso(fnf.getMessage());
					return null;
				} catch (DocumentException de) {
					Aviso(de.getMessage());
					return null;					
				} catch(Exception e){
					Aviso(e.getMessage()); 
					return null;
				} 
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			progress.dismiss();
			dbb.close();
			AbrirPDF();				
		}
	}



}
