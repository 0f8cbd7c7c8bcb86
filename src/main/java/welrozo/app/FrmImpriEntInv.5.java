package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;
import welrozo.beans.TmpImp;

public class FrmImpriEntInv extends Activity {
    private int piUSUImp;
    private SQLiteDatabase db;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
	private boolean plImprimiendo = false;
	private String pcWTITU = "";
	/**
	 * Column layout for the printout, in pairs: even index = width of a field, following odd index
	 * = nonzero adds one separator space. Indexes 0 to 15 are read, from code/lot through units.
	 */
	private int[] piWLIN = new int[50];
    private String pcAgru;
	private float pdTOTALINVEN = 0;
	private EditText etReceptor, etAsunto ,etMensaje;
    private static String   pcIRes,pcIAgr,pcIUnd
            ,pcITar,pcIDes,pcIExi, pcIImp ;
    private String pcNomExcel;
    private LinearLayout lyEmail;
    static File mypath;

	ArrayList <TmpImp> arrTmp = new ArrayList <>();
	TmpImp oTmpImp;

	//Impresora BT
	OutputStream mmOutputStream;
	private int piRetardoBT,piRetardoBTli;

	private ProgressDialog progress;

	private void writeExcel() throws Exception {
        HSSFWorkbook workbook;
        HSSFSheet sheet ;
        HSSFRow dataRow;
		HSSFCell cell;
        // Create a new workbook
        workbook = new HSSFWorkbook();
        // Create a new sheet
        sheet = workbook.createSheet();
		workbook.setSheetName(0, "Inventario");

		String[] Cabeceras = {" Articulo/Presentacion", " Descripci\u00f3n",
				" Contado", pcAgru, " Resto", " Valor", " Importe",
				" Unid.", " EAN" };
		HSSFRow headerRow = sheet.createRow(0);
		for (int i = 0; i<Cabeceras.length;i++ ) {
			String header = Cabeceras[i];
			// A null or blank header, such as a null pcAgru, leaves that header cell empty. Data
			// cells still use fixed indexes 0 to 8, so the columns stay aligned.
			if(header == null || header.trim().equals("")) {
				continue;
			} else {
				//Excel "Datos" empieza en fila=1 y columna=0
				cell = headerRow.createCell(i);
				cell.setCellValue(header);
			}
		}
		//Datos
		for (int i = 0; i<arrTmp.size();i++ ) {
			// Header is row 0, data rows 1..n and the total row n+1. For example, 3 items give
			// data in rows 1 to 3 and the total in row 4.
			dataRow = sheet.createRow(i+1);
			oTmpImp = arrTmp.get(i);
			String
					cCodArt = oTmpImp.getT1(),
					cDescri = oTmpImp.getT2(),
					cContado = oTmpImp.getT4(),
					cAgrupacion = oTmpImp.getT6(),
					cResto = oTmpImp.getT7(),
					cValor = oTmpImp.getT8(),
					cImporte = oTmpImp.getT9(),
					cUnidad = oTmpImp.getT5(),
					cEAN = oTmpImp.getcEAN();
			// Lot rows show "LOTE :" in the code column and the lot text (getTx) as description.
			if (oTmpImp.getCond().trim().equals("TZ")) {
				cCodArt = "LOTE :";
				cDescri = oTmpImp.getTx().trim();
			}
			dataRow.createCell(0).setCellValue(cCodArt);
			dataRow.createCell(1).setCellValue(cDescri);
			dataRow.createCell(2).setCellValue(cContado);
			dataRow.createCell(3).setCellValue(cAgrupacion);
			dataRow.createCell(4).setCellValue(cResto);
			dataRow.createCell(5).setCellValue(cValor);
			dataRow.createCell(6).setCellValue(cImporte);
			dataRow.createCell(7).setCellValue(cUnidad);
			dataRow.createCell(8).setCellValue(cEAN);
		}
		dataRow = sheet.createRow(arrTmp.size() + 1) ;
		dataRow.createCell(0).setCellValue("TOTAL Entrada Inventario");
		// The total is written as a numeric cell; all other data cells are strings.
		dataRow.createCell(1).setCellValue(pdTOTALINVEN);
        // Create file system using specific name
        FileOutputStream  file = new FileOutputStream(mypath);
        // Write the workbook in file system
        workbook.write(file);
        file.close();
		// Reached only after the file was written and closed. An exception on the way leaves the
		// email panel hidden.
		lyEmail.setVisibility(View.VISIBLE);
	}
	/**
	 * Loads only 'L' rows, in line order, and appends them to arrTmp without clearing it. Columns
	 * are read by position from SELECT *, so they depend on the table's column order.
	 */
	private void LeerExcell(){
		String
				cQuery = "SELECT * FROM TmpImp WHERE "
				+ "TmpImp.fcImpTip = 'L' "
				+ "ORDER BY fcImpTip, fiImpLin";
		Cursor c = db.rawQuery(cQuery, null);
		if(c.moveToFirst()) {
			do {
				oTmpImp = new TmpImp(c.getInt(0),
						c.getString(1), c.getInt(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6),
						c.getString(7), c.getString(8), c.getString(9),
						c.getString(10), c.getString(11), c.getString(12),
						c.getString(13), c.getFloat(14),"");
				arrTmp.add(oTmpImp);
			} while(c.moveToNext());
		}
		c.close();
}
	private String BuscarEAN(String cCod,int iPres) {
		String cCodBAr = ""
				,cQuery
				,cCodigo;
		try {
			// fcBarrArt is compared against the code as brought to 15 characters by MdShared.LPAD.
			cCodigo = MdShared.LPAD(cCod,15);
            cQuery = "SELECT * FROM CODBARR WHERE fcBarrArt  = ?"
                    + " AND fiBarrPrese = "+iPres+" AND fcBarrTip = 'U'";
            Cursor rdr = db.rawQuery(cQuery,new String[] { cCodigo });
            if(rdr.moveToFirst()) {
                // Only the first matching 'U' barcode is used. Returns "" when there is no match
                // or the query fails.
                cCodBAr = rdr.getString(1);
            }
            rdr.close() ;
        } catch (Exception e) {
            Toast.makeText(this
                    ,"Error BuscarEAN "
                    ,Toast.LENGTH_LONG).show();
        }
        return cCodBAr ;
    }

	protected void SendEmail() {
        String[] recipients = { etReceptor.getText().toString() };
        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		// Lets the chosen mail app read the attachment's content URI.
		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());
		File f = new File(pcNomExcel);
		// getUriForFile throws IllegalArgumentException if pcNomExcel lies outside the paths
		// configured for this FileProvider authority.
		Uri contentUri = FileProvider.getUriForFile(this,
				"welrozo.app.provider", f);
		email.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(email
                    ,"Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this
                    ,"No hay ningun gestor email instalado."
                    ,Toast.LENGTH_LONG).show();
        }
    }
	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;
		@Override
		protected void onPreExecute() {
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}
		@Override
		protected Integer doInBackground(String... params) {

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {
				// A message left by an earlier step skips printing entirely. doInBackground always
				// returns null; the outcome travels only through piERROR_CODE and pcERROR_MENS.
				if (!pcERROR_MENS .trim().equals("")) {
					return null;
				}

				Retardo(piRetardoBT);
				int iLin = 0;
				float
						dSumSig = 0;
				String
						c1 = "", c2 = ""
						, c3 = "", c4 = ""
						, c5 = "", c6 = ""
						, c7 = "", c8 = ""
						,cLinea,cLinea1,cBlanco
						, cQuery ;
				boolean
						lInicio =  true, lFlag = true;
				CargaCABEBT();
				/*
				 * Cabecera por LINEA
				 */
				cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx"
						+", fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6"
						+", fcImpT7, fcImpT8, fcImpT9, fdImpo"
						+" FROM TmpImp WHERE TmpImp.fcImpTip = 'L'"
						+ " OR TmpImp.fcImpTip = 'M'"
						+ " OR TmpImp.fcImpTip = 'TZ'"
						+ "ORDER BY fcImpTip, fiImpLin";
				Cursor rdr1 = dbT.rawQuery(cQuery, null);
				if (rdr1.moveToFirst()) {
					do {
						/*
						 * Inicio documento
						 */
						if (lInicio == lFlag){
							lInicio = false;
							cBlanco = MdShared.Repite(" ",60);
							// getBytes() uses the platform default charset, which is UTF-8 on
							// Android.
							mmOutputStream.write((cBlanco +"\n").getBytes());
							mmOutputStream.write((cBlanco +"\n").getBytes());
							c1 = MdShared.Repite(" ", 20)+"=ENTRADA INVENTARIO="
									+ MdShared.Repite(" ", 20);
							c1 = "     "+c1;
							mmOutputStream.write((c1 +"\n").getBytes());
							iLin++;
							c1 = "Fecha :"+ getFechaActual()
									+"  "+getHoraActual();
							// Brought to 59 characters plus one space, so it matches the 60-column
							// body. The 5-space indent follows.
							c1 = MdShared.LPAD(c1 ,59)+" ";
							c1 = "     "+c1;
							mmOutputStream.write((c1 +"\n").getBytes());
							cBlanco=MdShared.Repite("-",60);
							cBlanco = "     "+cBlanco;
							mmOutputStream.write((cBlanco +"\n").getBytes());
							iLin++;
							c1 = pcWTITU ;
							c1 = "     "+c1;
							mmOutputStream.write((c1 +"\n").getBytes());
							
							cBlanco=MdShared.Repite("-",60);
							mmOutputStream.write((cBlanco +"\n").getBytes());
							iLin++;
							
							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}
						}
						c1 = "" ; c2 = "" ; c3 = "" ;c4 = ""
								;c5 = "" ;
							;c6 = "" ;c7 = "" ;c8 = ""
								;
						// Lot rows are detected by fcImpCond (column 2), not by fcImpTip. They
						// take the code and description fields and print "LOTE:" plus only the
						// non-blank Cad/Con/Env/Fab parts.
						if (rdr1.getString(2).trim().equals("TZ")) {
							if (piWLIN[0] != 0) {
								c1 = MdShared.Repite(" " , piWLIN[0]);
							}
							if (piWLIN[1] != 0) {
								c1 = c1+" ";
							}
							c2 = "LOTE:"+rdr1.getString(3).trim();
							if (!rdr1.getString(4).trim().equals("")) {
								c2 = c2+" Cad:"+rdr1.getString(4).trim();
							}
							if (!rdr1.getString(5).trim().equals("")) {
								c2 = c2+" Con:"+rdr1.getString(5).trim();
							}
							if (!rdr1.getString(10).trim().equals("")) {
								c2 = c2+" Env:"+rdr1.getString(10).trim();
							}
							if (!rdr1.getString(11).trim().equals("")) {
								c2 = c2+" Fab:"+rdr1.getString(11).trim();
							}
							if (c2.length() > piWLIN[2]) {
								c2 = c2.substring(0,piWLIN[2]);
							} else {
								c2 =MdShared.RPAD(c2,piWLIN[2]);
							}
							if (piWLIN[3]!=0) {
								c2 = c2+" ";
							}
						} else {
							if (piWLIN[0] != 0) {
								c1 = rdr1.getString(4).trim();
								if (c1.length() > piWLIN[0]) {
									c1 = c1.substring(0,piWLIN[0]);
								} else {
									c1 =MdShared.RPAD(c1,piWLIN[0]);
								}
							}
							if (piWLIN[1] != 0) {
								c1 = c1+" ";
							}
							// Description is printed only when flag pcIDes is "1"; the other pcI*
							// flags gate their columns the same way.
							if (pcIDes.trim().equals("1")) {
								c2 = rdr1.getString(5).trim();
								if (c2.length() > piWLIN[2]) {
									c2 = c2.substring(0,piWLIN[2]);
								} else {
									c2 =MdShared.RPAD(c2,piWLIN[2]);
								}
								if (piWLIN[3]!=0) {
									c2 = c2+" ";
								}
							}
						}
						
						// Quantity-like columns are filled with LPAD, text columns with RPAD;
						// values longer than the width are truncated.
						if (pcIExi.trim().equals("1")) {
							c3 = rdr1.getString(6).trim();
							if (c3.length() > piWLIN[4]) {
								c3 = c3.substring(0,piWLIN[4]);
							} else {
								c3 = MdShared.LPAD(c3,piWLIN[4]);
							}
							if (piWLIN[5]!=0) {
								c3 = c3+" ";
							}
						}
						if (pcIAgr.trim().equals("1")) {
							c4 = rdr1.getString(8).trim();
							if (c4.length() > piWLIN[6]) {
								c4 = c4.substring(0,piWLIN[6]);
							} else {
								c4 = MdShared.LPAD(c4,piWLIN[6]);
							}
							if (piWLIN[7]!=0) {
								c4 = c4+" ";
							}
						}
						if (pcIRes.trim().equals("1")) {
							c5 = rdr1.getString(9).trim();
							if (c5.length() > piWLIN[8]) {
								c5 = c5.substring(0,piWLIN[8]);
							} else {
								c5 = MdShared.LPAD(c5,piWLIN[8]);
							}
							if (piWLIN[9]!=0) {
								c5 = c5+" ";
							}
						}
						if (pcITar.trim().equals("1")) {
							c6 = rdr1.getString(10).trim();
							if (c6.length() > piWLIN[10]) {
								c6 = c6.substring(0,piWLIN[10]);
							} else {
								c6 =MdShared.LPAD(c6,piWLIN[10]);
							}
							if (piWLIN[11]!=0) {
								c6 = c6+" ";
							}
						}
						if (pcIImp.trim().equals("1")) {
							c7 = rdr1.getString(11).trim();
							if (c7.length() > piWLIN[12]) {
								c7 = c7.substring(0,piWLIN[12]);
							} else {
								c7 =MdShared.LPAD(c7,piWLIN[12]);
							}
							if (piWLIN[13]!=0) {
								c7 = c7+" ";
							}
						}
						if (pcIUnd.trim().equals("1")) {
							c8 = rdr1.getString(7).trim();
							if (c8.length() > piWLIN[14]) {
								c8 = c8.substring(0,piWLIN[14]);
							} else {
								c8 =MdShared.LPAD(c8,piWLIN[14]);
							}
							if (piWLIN[15] !=0) {
								c8 = c8+" ";
							}
						}
						// The body is cut or padded to 60 characters, then indented by 5, so every
						// printed row is 65 characters plus the line feed.
						cLinea = c1+c2+c3+c4+c5+c6+c7+c8;
						if (cLinea.length() > 60) {
							cLinea = cLinea.substring(0,60);
						} else {
							cLinea = MdShared.RPAD(cLinea,60);
						}
						cLinea1 = "     "+cLinea;
						mmOutputStream.write((cLinea1 +"\n").getBytes());
						iLin++;
						// fdImpo is summed over every printed row, 'M' and lot rows included, not
						// only 'L' rows. The total line below is printed only when the sum is
						// nonzero.
						dSumSig = dSumSig + rdr1.getFloat(12);
						if (piRetardoBTli != 0) {
							Retardo(piRetardoBTli);
						}
					} while (rdr1.moveToNext());
				}
				rdr1.close();
				if (dSumSig != 0){
					c1 = " TOTAL ENTRADA INVENTARIO "+fFormataImp(dSumSig
							,piUSUImp ,2)  ;
					c1 = MdShared.LPAD(c1 ,59)+" ";
					c1 = "     "+c1;
					mmOutputStream.write((c1 +"\n").getBytes());
					iLin++;
				}
				/*
				 * Lineas en blanco finales
				 */
				Retardo(piRetardoBT);
				// cBlanco already ends in "\n" and another is appended, so each write feeds two
				// lines, six in total.
				cBlanco = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((cBlanco +"\n").getBytes());
				cBlanco = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((cBlanco +"\n").getBytes());
				cBlanco = MdShared.Repite(" ",60)+"\n";
				mmOutputStream.write((cBlanco +"\n").getBytes());
				// Set only when every write succeeded.
				plEmpieza = true;
				plImprimiendo = true;
			} catch (NullPointerException e) {
				piERROR_CODE  = 7;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE  = 8;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Integer bytes) {
			// Termina la tarea
			String cMensa ;
			String cMensa1="";
			Retardo(piRetardoBT);
			progress.dismiss();
			cMensa = pcERROR_MENS;
			switch (piERROR_CODE ) {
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
				break;
			}
			// A non-blank message shows the error dialog with the phase from the code. Otherwise
			// the user is asked to confirm the printout finished.
			if (!cMensa.trim().equals("")) {
				AvisoSale("ERROR IMPRESION",cMensa1,cMensa);
			}  else {
				DialogoAviso("Impresion"
						,"\u00bfConfirma que ha finalizado la impresion?"
						,"",true, true, true);
			}
		}
	}
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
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
	}

}
