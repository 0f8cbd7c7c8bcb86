/*
 * Builds a paged PDF from the rows of the TmpImp table and loads the client data that goes with
 * it. CargaCliente, CargaCliNE and CargaClasesCLI fill the client, delivery, provider-client and
 * class fields from pcCli and piDE. The CreandoPDF task shows a blocking progress dialog and
 * writes the document to pcNomFac on a background thread. Back on the UI thread it closes the
 * database it opened and calls AbrirPDF. Pages hold twenty line rows, and piLinYaImp carries the
 * next line number from one page loop to the next.
 */
package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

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
import java.util.Locale;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorNECli;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.NEClientes;
import welrozo.beans.PedidosCab;

public class FrmTotales extends Activity {

	/**
	 * Number of line rows to print; doInBackground divides it by 20 to get the page count and the
	 * remainder.
	 */
	private int piXXLin;
	private String pcCli;
	private int piDE;
	private GestorCliente gestorCLI;
	private Cliente oCliente;
	private Entrega oEntrega;
	private GestorEntrega gestorENT;
	private GestorNECli gestorNECLI;
	private NEClientes oNECli;
	private PedidosCab oPedidosCab;
	/**
	 * Next fiImpLin value to print. doInBackground resets it to 1, and rows whose number is below
	 * it are skipped, so each page's query resumes after the last printed line.
	 */
	private int piLinYaImp;
    private ProgressDialog progress;
    private String pcNomFac  = "";
    private String pcNomLogo = "";
	private String pcClasesCLI;
    private Font arialSmall;
    private Font arial;
    private Font arial15;
    private Font arial20;
    /**
     * Any value other than "0", after trimming, adds the TITUPIEPDF block before the total rows.
     */
    private String pcFValorada = "1";
    /**
     * When true, CargaCliente succeeds without reading the client or the delivery.
     */
    private boolean plSWFR = false;
	
	/**
	 * Reads the client by pcCli and piDE, with piDE formatted as a plain decimal. The delivery is
	 * read only when a client was found. A missing client or any exception (shown as a toast)
	 * returns false.
	 */
	private boolean CargaCliente() {
		if (plSWFR == true) {
			return true;
		} else {
			try {
				oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d", piDE));
				if (oCliente != null) {
					oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(),"%d", piDE));
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;			
			}
		}
	}
	
	/**
	 * A blank provider on oPedidosCab needs no lookup and counts as success. Otherwise the
	 * provider, client and piDE must match a record, or the method returns false.
	 */
	private boolean CargaCliNE() {
		if (oPedidosCab.getProveedor().trim().equals("")) {
			return true;
		} else {
			try {
				oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(),pcCli, String.format(Locale.getDefault(),"%d", piDE));
				if (oNECli != null) {
					return true;		
				} else {
					return false;
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;			
			}
		}		
	}

	/**
	 * Passes the client's classes from ClasesCliente through ClasesCliStringBuscar and keeps the
	 * resulting string.
	 */
	private void CargaClasesCLI() {
		pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
	}
	
    /**
     * Runs the PDF writing off the UI thread. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, and the progress field must already be set before execute is called.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

    	private GestorBD		myBBDAdapter;
    	private SQLiteDatabase 	dbb;
        	
        @Override
        protected void onPreExecute() {
        	progress.setTitle("Generando pdf....");
            // Set progressdialog message.
        	progress.setMessage("Por favor espere.......");
            // Progressdialog is not cancelable.
        	progress.setCancelable(false);
            // Set it a indeterminate mode.
        	progress.setIndeterminate(true);
            // Display loading dialog.
        	progress.show();
      }

      @Override
      protected Integer doInBackground(String... params) {
    	  
	      	FileOutputStream 	ficheroPdf;
	      	//Lineas por pagina
	      	int iMaxLin = 20;	
	      	int iLin;
	      	int i1;
	      	int iPaginas;
	      	int iResto;
	      	int iPag = 0;
	      	String cQuery = "";
	      	Element CabeceraPDF;
	      	String c1;
	      	String c2;
	      	String c3;
	      	String c4;
	      	String c5;
	      	String c6;
	      	String c7;
	      	String c8;
			Element LineaPDF;
			Cursor rdr;
			Cursor rdr1;
			Cursor rdr2;
			String cTotal = "";
			int iLin1;
      	
			// Opened on the worker thread and closed only in onPostExecute, so dbb stays open
			// across both methods.
			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();
			
			try{
		        arial   = FontFactory.getFont("Arial", 8);
		        arial.setStyle(Font.BOLD);
		        arialSmall   = FontFactory.getFont("Arial", 6);
		        arialSmall.setStyle(Font.BOLD);
		        arial15 = FontFactory.getFont("Arial", 15);
		        arial15.setStyle(Font.BOLD);
		        arial20 = FontFactory.getFont("Arial", 20);
		        arial20.setStyle(Font.BOLD);
		        Document document = new Document(PageSize.LETTER);
		        document.setMargins(36, 36, 36, 36);
		        ficheroPdf = new FileOutputStream(pcNomFac);
		        PdfWriter.getInstance(document, ficheroPdf);
		        document.open();
		        document.newPage();
				try {
					// A missing logo file is ignored so the PDF is still written without it; other
					// image errors reach the outer handlers.
					Image img1 = Image.getInstance(pcNomLogo);
					img1.scaleAbsolute(540, 75);
					document.add(img1);
				} catch (FileNotFoundException e1) {
				}
				document.add(new Paragraph("     "));
		        // With piXXLin 45, iPaginas is 3 and iResto is 5: the loop writes two full pages
		        // and the remainder block writes 5 lines. With piXXLin 40, iPaginas is 3 and
		        // iResto is 0: two full pages are written, and the second also carries the footer.
		        iPaginas = piXXLin / iMaxLin + 1;
		        iResto   = piXXLin % iMaxLin; 
		        piLinYaImp = 1;
		        if (iPaginas > 1){
			        // Writes every full page. Each page ends with a page break, except the last
			        // full page when iResto is 0, which gets the footer instead.
			        for (i1 = 0; i1<(iPaginas-1); i1++) {
				        iPag = iPag + 1;
						CabeceraPDF = CABPDF(iPag);
						document.add(CabeceraPDF);
				        iLin = 0;
				        // The query reads all L and M rows again for every page; the fiImpLin
				        // check below skips the ones already printed.
				        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				        rdr = dbb.rawQuery(cQuery, null);
				        if (rdr.moveToFirst()) {
				            do {
				                // Rows already printed on earlier pages are skipped without
				                // counting toward iLin. moveToNext is evaluated first, so the loop
				                // also ends when the rows run out.
				                if (rdr.getInt(1) >= piLinYaImp){
					                c1 = rdr.getString(4).trim();
					                c2 = rdr.getString(5).trim();
					                c8 = rdr.getString(6).trim();
					                c3 = rdr.getString(7).trim();
					                c4 = rdr.getString(8).trim();
					                c5 = rdr.getString(9).trim();
					                c6 = rdr.getString(10).trim();
					                c7 = rdr.getString(11).trim();
									// fcImpT4 is passed third and fcImpT3 fourth, because c3 and
									// c8 hold those columns in that order.
									LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5, c6, c7);
									document.add(LineaPDF);
									piLinYaImp = piLinYaImp + 1;
									iLin = iLin + 1; 
				                }
				            } while (rdr.moveToNext() && iLin < iMaxLin+1);
				        }
				        rdr.close();
				        // True only on the last full page when there is no remainder page, for
				        // example iPag 2 of iPaginas 3 with piXXLin 40.
				        if (iResto == 0 && iPag == iPaginas-1){
					        if (!pcFValorada.trim().equals("0")) {
						        document.add(new Paragraph(" "));
								CabeceraPDF = TITUPIEPDF();
								document.add(CabeceraPDF);	
					        }
				        	// Only the fcImpT1 of the last matching row is kept as cTotal.
				        	cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1";
							rdr = dbb.rawQuery(cQuery, null);
							if (rdr.moveToFirst()) {
							    do {
							        cTotal = rdr.getString(0).trim();
							    } while (rdr.moveToNext());
							}
							rdr.close();
	
						    // Each Q row becomes one footer row, and only the first one receives
						    // cTotal as its eighth value.
						    cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin";
						    iLin1 = 0;
						    rdr = dbb.rawQuery(cQuery, null);
						    if (rdr.moveToFirst()) {
						        do {
							        c1 = rdr.getString(1).trim();
							        c2 = rdr.getString(2).trim();
							        c3 = rdr.getString(3).trim();
							        c4 = rdr.getString(4).trim();
							        c5 = rdr.getString(5).trim();
							        c6 = rdr.getString(6).trim();
							        c7 = rdr.getString(7).trim();
							        if (iLin1 == 0){
								        //Primera linea con el total
										c8 = cTotal;
							        } else {
							        	c8 = "";
							        }
									LineaPDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
									document.add(LineaPDF);						            
									iLin1 = iLin1 + 1;
						        } while (rdr.moveToNext());
						    }		
						    rdr.close();
				        } else {
					        document.newPage();
				        }
			        }
		        }
		        // The remainder page holds the lines left after the full pages, then the footer.
		        if (iResto != 0){
			        iPag = iPag + 1;
			        CabeceraPDF = CABPDF(iPag);
					document.add(CabeceraPDF);
			        iLin = 0;
			        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
			        rdr1 = dbb.rawQuery(cQuery, null);
			        if (rdr1.moveToFirst()) {
			            do {
			                if (rdr1.getInt(1) >= piLinYaImp){
				                c1 = rdr1.getString(4).trim();
				                c2 = rdr1.getString(5).trim();
				                c3 = rdr1.getString(7).trim();
				                c8 = rdr1.getString(6).trim();
				                c4 = rdr1.getString(8).trim();
				                c5 = rdr1.getString(9).trim();
				                c6 = rdr1.getString(10).trim();
				                c7 = rdr1.getString(11).trim();
								LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5, c6, c7);
								document.add(LineaPDF);
								piLinYaImp = piLinYaImp + 1;
								iLin = iLin + 1; 
			                }
			            } while (rdr1.moveToNext() && iLin < iResto+1);
			        }
			        rdr1.close();
			        // Pads with blank paragraphs so the footer sits at the same height as on a
			        // full page; with iResto 5 that adds 15 lines.
			        for (i1 = 0; i1<iMaxLin-iResto; i1++) {
				        document.add(new Paragraph(" "));
			        }
			        if (!pcFValorada.trim().equals("0")) {
				        CabeceraPDF = TITUPIEPDF();
				        document.add(CabeceraPDF);	
			        }
			        cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1";
					rdr2 = dbb.rawQuery(cQuery, null);
					if (rdr2.moveToFirst()) {
					    do {
					        cTotal = rdr2.getString(0).trim();
					    } while (rdr2.moveToNext());
					}
					rdr2.close();
					    // Same footer rows as on the full-page path, with cTotal placed only in
					    // the first Q row.
					    cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin";
					    iLin1 = 0;
					    rdr = dbb.rawQuery(cQuery, null);
					    if (rdr.moveToFirst()) {
					        do {
						        c1 = rdr.getString(1).trim();
						        c2 = rdr.getString(2).trim();
						        c3 = rdr.getString(3).trim();
						        c4 = rdr.getString(4).trim();
						        c5 = rdr.getString(5).trim();
						        c6 = rdr.getString(6).trim();
						        c7 = rdr.getString(7).trim();
						        if (iLin1 == 0){
							        //Primera linea con el total
									c8 = cTotal;
						        } else {
						        	c8 = "";
						        }
								Element PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
								document.add(PiePDF);						            
								iLin1 = iLin1 + 1;
					        } while (rdr.moveToNext());
					    }		
					    rdr.close();
		        }
		        // Reached only when no exception occurs. Every failure is passed to Aviso with its
		        // message, and the task still finishes normally.
		        document.close();
			} catch (FileNotFoundException e) {
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e){
				Aviso(e.getMessage());
			}
        // The result is always null; onPostExecute does not use it.
        return null;
      }


      @Override
      protected void onPostExecute(Integer bytes) {
          // Dismiss the progress dialog.
    	  progress.dismiss();
    	  // Closes the database that doInBackground opened. This runs even after a failure,
    	  // because exceptions are caught inside doInBackground.
    	  dbb.close();
    	  AbrirPDF();
      }

    }

}
