package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmImpriRegula extends Activity {

	private String pcFechaRegularizacion            ;
	private String pcIAgr                           ;
	private String pcIRes                           ;
	private String pcITar                           ;
	private String pcIImp                           ;
	private String pcIExi                           ;
	private String pcIUnd                           ;
	private String pcIDes                           ;
	private Integer piERROR_CODE              = 0   ;
	private String pcERROR_MENS               = ""  ;
	private String pcWTITU                    = ""  ;
	private int piRetardoBT                   = 0   ;
	private int piRetardoBTli                 = 0   ;
	private ProgressDialog progress                 ;
	/**
	 * Even slots hold column widths and odd slots a separator flag: [0]/[1] first column, [2]/[3]
	 * description, up to [14]/[15]. A non-zero flag adds one space after its column.
	 */
	private int[] piWLIN                      = new int[50]        ;
	private int    piUSUImp                          ;
	private boolean plImprimiendo                = false  ;
	private ESCPOSPrinter escposPrinter       ;

	private class ImprimiendoBT3_1 extends AsyncTask<String, Integer, Integer> {

		private GestorBD myBBTAdapter               ;
		private SQLiteDatabase dbT                  ;

		@Override
		protected void onPreExecute() {

			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();

		}

		@Override
		protected Integer doInBackground(String... params) {

			float dSumSig = 0f;

			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();

			escposPrinter = new ESCPOSPrinter();

			try {

				// An error already set before the task runs stops printing, and onPostExecute then
				// shows that message.
				if (pcERROR_MENS.trim().equals("") == false) {
					return null;
				}

				Retardo(piRetardoBT);

				boolean lInicio = true;

				Cursor rdr1;
				String c1 = "";
				String c2 = "";
				String c3 = "";
				String c4 = "";
				String c5 = "";
				String c6 = "";
				String c7 = "";
				String c8 = "";
				
				int iPag = 0;
				int iLin = 0;

				CargaCABEBT();

				String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
								" FROM TmpImp "+
								" WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'"+
								"ORDER BY fcImpTip, fiImpLin";

				rdr1 = dbT.rawQuery(cQuery, null);

				// With no rows there is no header and no lines, and the total is zero, so only the
				// feed and cut reach the printer.
				if (rdr1.moveToFirst()) {

					do {

						// The header is printed once, before the first row. iPag never goes past
						// 1, so long listings do not repeat the header.
						if (lInicio == true) {

							iPag++;
							lInicio = false;

							c1 = MdShared.Repite(" ", 19) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 19);
							escposPrinter.printNormal("      " + c1 + "\n");
							iLin++;

							c1 = "Fecha :" + pcFechaRegularizacion.trim();
							c1 = MdShared.LPAD(c1, 59) + " ";
							escposPrinter.printNormal("      " + c1 + "\n");

							c1 = MdShared.Repite("-", 60);
							escposPrinter.printNormal("      " + c1 + "\n");
							iLin++;

							c1 = pcWTITU;
							escposPrinter.printNormal("      " + c1 + "\n");

							c1 = MdShared.Repite("-", 60);
							escposPrinter.printNormal("      " + c1 + "\n");
							iLin++;

							if (piRetardoBTli != 0) {
								Retardo(piRetardoBTli);
							}

						}

						c1 = "";
						c2 = "";
						c3 = "";
						c4 = "";
						c5 = "";
						c6 = "";
						c7 = "";
						c8 = "";

						// Línea de lote: datos del lote en la columna de descripción
						if (rdr1.getString(2).trim().equals("TZ")) {

							if (piWLIN[0] != 0) {
								c1 = MdShared.Repite(" ", piWLIN[0]);
							}

							if (piWLIN[1] != 0) {
								c1 = c1 + " ";
							}

							String c21 = "LOTE:" + rdr1.getString(3).trim();

							if (rdr1.getString(4).trim().equals("") == false) {
								c21 = c21 + " Cad:" + rdr1.getString(4).trim();
							}

							if (rdr1.getString(5).trim().equals("") == false) {
								c21 = c21 + " Con:" + rdr1.getString(5).trim();
							}

							if (rdr1.getString(10).trim().equals("") == false) {
								c21 = c21 + " Env:" + rdr1.getString(10).trim();
							}

							if (rdr1.getString(11).trim().equals("") == false) {
								c21 = c21 + " Fab:" + rdr1.getString(11).trim();
							}

							// Text longer than the width is cut. With piWLIN[2] = 20, "LOTE:A123
							// Cad:010125" fills the column exactly, and anything after it is lost.
							if (c21.length() > piWLIN[2]) {
								c2 = c21.substring(0, piWLIN[2]);
							} else {
								c2 = MdShared.RPAD(c21, piWLIN[2]);
							}

							if (piWLIN[3] != 0) {
								c2 = c2 + " ";
							}
							

						} else {

							if (piWLIN[0] != 0) {
								c1 = rdr1.getString(4).trim();
								if (c1.length() > piWLIN[0]) {
									c1 = c1.substring(0, piWLIN[0]);
								} else {
									c1 = MdShared.RPAD(c1, piWLIN[0]);
								}
							}

							if (piWLIN[1] != 0) {
								c1 = c1 + " ";
							}

							// Without pcIDes = "1" the description stays empty on normal rows. Lot
							// rows still print their description.
							if (pcIDes.trim().equals("1")) {

								c2 = rdr1.getString(5).trim();
								if (c2.length() > piWLIN[2]) {
									c2 = c2.substring(0, piWLIN[2]);
								} else {
									c2 = MdShared.RPAD(c2, piWLIN[2]);
								}

								if (piWLIN[3] != 0) {
									c2 = c2 + " ";
								}

							}

						}

						if (pcIExi.trim().equals("1")) {

							c3 = rdr1.getString(6).trim();
							if (c3.length() > piWLIN[4]) {
								c3 = c3.substring(0, piWLIN[4]);
							} else {
								c3 = MdShared.LPAD(c3, piWLIN[4]);
							}

							if (piWLIN[5] != 0) {
								c3 = c3 + " ";
							}
							
						}

						if (pcIAgr.trim().equals("1")) {

							c4 = rdr1.getString(8).trim();
							if (c4.length() > piWLIN[6]) {
								c4 = c4.substring(0, piWLIN[6]);
							} else {
								c4 = MdShared.LPAD(c4, piWLIN[6]);
							}

							if (piWLIN[7] != 0) {
								c4 = c4 + " ";
							}

						}

						if (pcIRes.trim().equals("1")) {

							String c51 = rdr1.getString(9).trim();

							if (c51.length() > piWLIN[8]) {
								c5 = c51.substring(0, piWLIN[8]);
							} else {
								c5 = MdShared.LPAD(c51, piWLIN[8]);
							}

							if (piWLIN[9] != 0) {
								c5 = c5 + " ";
							}

						}

						if (pcITar.trim().equals("1")) {

							String c61 = rdr1.getString(10).trim();

							if (c61.length() > piWLIN[10]) {
								c6 = c61.substring(0, piWLIN[10]);
							} else {
								c6 = MdShared.LPAD(c61, piWLIN[10]);
							}

							if (piWLIN[11] != 0) {
								c6 = c6 + " ";
							}

						}

						if (pcIImp.trim().equals("1")) {
							c7 = rdr1.getString(11).trim();
							if (c7.length() > piWLIN[12]) {
								c7 = c7.substring(0, piWLIN[12]);
							} else {
								c7 = MdShared.LPAD(c7, piWLIN[12]);
							}

							if (piWLIN[13] != 0) {
								c7 = c7 + " ";
							}

						}

						if (pcIUnd.trim().equals("1")) {

							c8 = rdr1.getString(7).trim();
							if (c8.length() > piWLIN[14]) {
								c8 = c8.substring(0, piWLIN[14]);
							} else {
								c8 = MdShared.LPAD(c8, piWLIN[14]);
							}

							if (piWLIN[15] != 0) {
								c8 = c8 + " ";
							}

						}

						// Columns are joined with no extra spacing; only the separator flags add
						// spaces.
						String cLinea = c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8;
						String cLinea1;
						
						// Each body line is held to 60 characters, and the six leading spaces make
						// 66 printed characters.
						if (cLinea.length() > 60) {
							cLinea1 = cLinea.substring(0, 60);
						} else {
							cLinea1 = MdShared.RPAD(cLinea, 60);
						}

						escposPrinter.printNormal("      " + cLinea1 + "\n");
						iLin++;

						// fdImpo is summed for every row, including lot rows.
						dSumSig += rdr1.getFloat(12);

						if (piRetardoBTli != 0) {
							Retardo(piRetardoBTli);
						}

					} while (rdr1.moveToNext());

				}

				rdr1.close();

				// A zero sum prints no total line. "TOTAL..." is padded to 59 characters plus a
				// space, so it fills the same 60 columns.
				if (dSumSig != 0) {
					c1 = " TOTAL REGULARIZACION " + fFormataImp(dSumSig, piUSUImp, 2);
					c1 = MdShared.LPAD(c1, 59) + " ";
					escposPrinter.printNormal("      " + c1 + "\n");
					iLin++;
				}

				Retardo(piRetardoBT);

				escposPrinter.lineFeed(4);
				escposPrinter.cutPaper();

				// This is set only when every step has finished without an exception.
				plImprimiendo = true;
				
			} catch (NullPointerException e) {
				// Code 7 marks a null pointer while printing and code 8 any other exception.
				// onPostExecute maps both to "(Imprimiendo en dispositivo)".
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo "+e.getMessage();
			}

			return null;
			
		}


		@Override
		protected void onPostExecute(final Integer bytes) {

			String cMensa1 = "";

			// The wait before dismissing gives the printer time to finish before any error dialog
			// appears.
			Retardo(piRetardoBT);

			progress.dismiss();

			String cMensa = pcERROR_MENS;

			switch (piERROR_CODE) {
			case 5:
			case 6:
				cMensa1 = "(Abriendo dispositivo)";
				break;
			case 3:
			case 4:
				cMensa1 = "(Buscando dispositivo)";
				break;
			case 7:
			case 8:
				cMensa1 = "(Imprimiendo en dispositivo)";
				break;
			case 9:
				cMensa1 = "(Cerrando dispositivo)";
				break;
			}

			// A dialog appears only when there is a message. Codes without text finish silently.
			if (cMensa.trim().equals("") == false) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
			}

		}

	}

}
