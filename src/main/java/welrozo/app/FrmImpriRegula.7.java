package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/*
 * Prints the regularization listing to the printer output stream.
 */
public class FrmImpriRegula extends Activity {

	// --PROGRESO

	private ProgressDialog progress;
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "";
	private String pcShLicencia; // Licencia del Cliente
	private String pcFechaRegularizacion;
	private int piRetardoBT; // Retardo entre instrucciones
	private int piRetardoBTli; // Retardo entre lineas
	private int piXXPapel; // Total Lineas x Folio
	private int piXXCorte; // Lineas hasta corte
	private String pcIImp;
	private String pcIExi;
	private String pcIAgr;
	private String pcIRes;
	private String pcITar;
	private String pcIUnd;
	private String pcIDes;
	private String pcWTITU = "";

	/**
	 * Column layout for a row. Even slots hold a field width and the odd slot after each one, when
	 * non-zero, adds one separator space. Slots 0/1 are reference, 2/3 description or lot, then
	 * 4/5, 6/7, 8/9, 10/11, 12/13 and 14/15 for the switchable columns.
	 */
	private int[] piWLIN = new int[50];
	private boolean plEmpieza = false;

	private boolean plImprimiendo = false;

	OutputStream mmOutputStream;

	/**
	 * Background task that writes the regularization listing to mmOutputStream while a blocking
	 * progress dialog is shown, then reports the outcome on the UI thread.
	 */
	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Imprimiendo documento....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false); // disable dismiss by tapping
											// outside of the dialog
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... paramVarios) {
			float wSumSig;
			String WLIN = "";

			String wBLRT = "";
			String wBLOT = "";
			String wBLCA = "";
			String wBLCO = "";
			String wBLEX = "";
			String wBLAG = "";
			String wBLRS = "";
			String wBLUNI = "";
			String WBLWEBT = "";
			String wBLIMP = "";

			String WBTIP = "";

			int wNUmPag = 0;
			boolean linicio = false;
			int CntLin = 0;
			int wAncho = 60;
			wSumSig = (float) 0.;
			myBBTAdapter = new GestorBD(
					getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {
				// An error already recorded before the task ran stops printing, and plImprimiendo
				// stays false.
				if (!pcERROR_MENS.trim().equals(""))
					return null;

				Retardo(piRetardoBT);

				linicio = true;
				CargaCABEBT();
				String WQRYL = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx,";
				WQRYL += " fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6,";
				WQRYL += " fcImpT7, fcImpT8, fcImpT9, fdImpo ";
				// Only rows of type L, M or TZ are listed. The ORDER BY groups them by type and
				// then by line number.
				WQRYL += "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";
				WQRYL += "ORDER BY fcImpTip, fiImpLin";
				Cursor rdr1 = dbT.rawQuery(WQRYL, null);
				wNUmPag = 0;
				CntLin = 0;
				if (rdr1.moveToFirst()) {
					while (true) {

						// linicio is set only before the loop, so this header block runs once.
						// Later pages get their header from the page-break block below.
						if (linicio == true) {
							linicio = false;
							wNUmPag = wNUmPag + 1;
							if (pcShLicencia.trim().equals("CDM")
									|| pcShLicencia.trim().equals("ETT")
									|| pcShLicencia.trim().equals("CGM")
									|| pcShLicencia.trim().equals("BRR")) {
								WBLWEBT = "";
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								CntLin = CntLin + 2;
							}

							WBLWEBT = "";
							// 19 + 22 + 19 = 60 characters, matching wAncho, so the title sits
							// centred on one printer line.
							WBLWEBT = MdShared.Repite(" ", 19)
									+ "LISTADO REGULARIZACION"
									+ MdShared.Repite(" ", 19);
							mmOutputStream.write(WBLWEBT.getBytes());
							CntLin = CntLin + 1;

							WBLWEBT = "";
							WBLWEBT = "Fecha :"
									+ pcFechaRegularizacion.trim();
							WBLWEBT = MdShared.LPAD(WBLWEBT, wAncho);
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();
							CntLin = CntLin + 1;
							WBLWEBT = "";
							WBLWEBT = pcWTITU;
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();
							CntLin = CntLin + 1;
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);

						} // Inicio

						// Row pieces are cleared before each row so a column switched off
						// contributes an empty string.
						wBLRT = "";
						wBLOT = "";
						wBLCA = "";
						wBLCO = "";
						wBLEX = "";
						wBLAG = "";
						wBLRS = "";
						wBLUNI = "";
						pSUBRANO();

						// TZ rows print a lot summary in the description slot. The reference slot
						// is only blank padding.
						if (rdr1.getString(2).trim().equals("TZ")) {
							if (piWLIN[0] != 0)
								wBLRT = MdShared.Repite(" ", piWLIN[0]);
							if (piWLIN[1] != 0) {
								wBLRT = wBLRT + " ";
							}
							wBLOT = "LOTE:" + rdr1.getString(3).trim();
							if (!rdr1.getString(4).trim().equals("")) {
								wBLOT = wBLOT + " Cad:"
										+ rdr1.getString(4).trim();
							}
							if (!rdr1.getString(5).trim().equals("")) {
								wBLOT = wBLOT + " Con:"
										+ rdr1.getString(5).trim();
							}
							if (!rdr1.getString(10).trim().equals("")) {
								wBLOT = wBLOT + " Env:"
										+ rdr1.getString(10).trim();
							}
							if (!rdr1.getString(11).trim().equals("")) {
								wBLOT = wBLOT + " Fab:"
										+ rdr1.getString(11).trim();
							}

							// Every column is cut to its width when too long and padded when
							// short, so columns line up row after row.
							if (wBLOT.length() > piWLIN[2]) {
								wBLOT = wBLOT.substring(0, piWLIN[2]);
							} else {
								wBLOT = MdShared.RPAD(wBLOT, piWLIN[2]);
							}
							if (piWLIN[3] != 0)
								wBLOT = wBLOT + " ";
						} else {
							if (piWLIN[0] != 0) {
								wBLRT = rdr1.getString(4).trim();
								if (wBLRT.length() > piWLIN[0]) {
									wBLRT = wBLRT.substring(0, piWLIN[0]);
								} else {
									wBLRT = MdShared.RPAD(wBLRT, piWLIN[0]);
								}
							}

							if (piWLIN[1] != 0) {
								wBLRT = wBLRT + " ";
							}
							if (pcIDes.trim().equals("1")) {
								wBLOT = rdr1.getString(5).trim();
								if (wBLOT.length() > piWLIN[2]) {
									wBLOT = wBLOT.substring(0, piWLIN[2]);
								} else {
									wBLOT = MdShared.RPAD(wBLOT, piWLIN[2]);
								}
								if (piWLIN[3] != 0)
									wBLOT = wBLOT + " ";
							}
						}
						if (pcIExi.trim().equals("1")) {
							wBLCA = rdr1.getString(6).trim();
							if (wBLCA.length() > piWLIN[4]) {
								wBLCA = wBLCA.substring(0, piWLIN[4]);
							} else {
								wBLCA = MdShared.LPAD(wBLCA, piWLIN[4]);
							}
							if (piWLIN[5] != 0)
								wBLCA = wBLCA + " ";
						}
						if (pcIAgr.trim().equals("1")) {
							wBLEX = rdr1.getString(8).trim();
							if (wBLEX.length() > piWLIN[6]) {
								wBLEX = wBLEX.substring(0, piWLIN[6]);
							} else {
								wBLEX = MdShared.LPAD(wBLEX, piWLIN[6]);
							}
							if (piWLIN[7] != 0)
								wBLEX = wBLEX + " ";
						}
						if (pcIRes.trim().equals("1")) {
							wBLAG = rdr1.getString(9).trim();
							if (wBLAG.length() > piWLIN[8]) {
								wBLCO = wBLAG.substring(0, piWLIN[8]);
							} else {
								wBLCO = MdShared.LPAD(wBLAG, piWLIN[8]);
							}
							if (piWLIN[9] != 0)
								wBLCO = wBLCO + " ";
						}
						if (pcITar.trim().equals("1")) {
							wBLRS = rdr1.getString(10).trim();
							if (wBLRS.length() > piWLIN[10]) {
								wBLRS = wBLRS.substring(0, piWLIN[10]);
							} else {
								wBLRS = MdShared.LPAD(wBLRS, piWLIN[10]);
							}
							if (piWLIN[11] != 0)
								wBLRS = wBLRS + " ";

						}
						if (pcIImp.trim().equals("1")) {
							wBLIMP = rdr1.getString(11).trim();
							if (wBLIMP.length() > piWLIN[12]) {
								wBLIMP = wBLIMP.substring(0, piWLIN[12]);
							} else {
								wBLIMP = MdShared.LPAD(wBLIMP, piWLIN[12]);
							}
							if (piWLIN[13] != 0)
								wBLIMP = wBLIMP + " ";
						}
						if (pcIUnd.trim().equals("1")) {
							wBLUNI = rdr1.getString(7).trim();
							if (wBLUNI.length() > piWLIN[14]) {
								wBLUNI = wBLUNI.substring(0, piWLIN[14]);
							} else {
								wBLUNI = MdShared.LPAD(wBLUNI, piWLIN[14]);
							}

							if (piWLIN[15] != 0)
								wBLUNI = wBLUNI + " ";
						}

						// No line terminator is written. Each row is forced to exactly wAncho (60)
						// characters instead.
						WLIN = wBLRT + wBLOT + wBLCA + wBLEX + wBLCO + wBLRS
								+ wBLIMP + wBLUNI;

						if (WLIN.length() > wAncho) {
							WLIN = WLIN.substring(0, wAncho);
						} else {
							WLIN = MdShared.RPAD(WLIN, wAncho);
						}

						mmOutputStream.write(WLIN.getBytes());
						CntLin = CntLin + 1;
						// Column 12 (fdImpo) is accumulated for the carried-forward and grand
						// totals.
						wSumSig = wSumSig + rdr1.getFloat(12);

						if (piRetardoBTli != 0)
							Retardo(piRetardoBTli);

						// Three lines are kept free before the cut zone. With piXXPapel 66 and
						// piXXCorte 6, the break happens once CntLin exceeds 57.
						if (CntLin > (piXXPapel - piXXCorte) - 3) {
							wNUmPag = wNUmPag + 1;
							CntLin = 0;
							// The carry line is printed only for a non-zero running sum. It uses
							// one of the three reserved lines, so one fewer line is skipped.
							if (wSumSig != (float) 0.) {
								WBTIP = " Suma y Sigue ";
								WBTIP = WBTIP + fFormataImp(wSumSig, 5, 2);
								WBTIP = MdShared.LPAD(WBTIP, wAncho);
								mmOutputStream.write(WBTIP.getBytes());
								pSALTA(piXXCorte + 2);
							} else
								pSALTA(piXXCorte + 3);
							wNUmPag = wNUmPag + 1;

							// The listed licence codes get two blank 60-character lines at the top
							// of every page, counted in CntLin.
							if (pcShLicencia.trim().equals("CDM")
									|| pcShLicencia.trim().equals("ETT")
									|| pcShLicencia.trim().equals("CGM")
									|| pcShLicencia.trim().equals("BRR")) {
								WBLWEBT = "";
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								WBLWEBT = MdShared.Repite(" ", wAncho);
								mmOutputStream.write(WBLWEBT.getBytes());
								CntLin = CntLin + 2;
							}

							WBLWEBT = "";
							WBLWEBT = MdShared.Repite(" ", 19)
									+ "LISTADO REGULARIZACION"
									+ MdShared.Repite(" ", 19);
							mmOutputStream.write(WBLWEBT.getBytes());
							CntLin = CntLin + 1;
							WBLWEBT = "";
							WBLWEBT = "Fecha :"
									+ pcFechaRegularizacion.trim();
							WBLWEBT = MdShared.LPAD(WBLWEBT, wAncho);
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();
							CntLin = CntLin + 1;
							WBLWEBT = "";
							WBLWEBT = pcWTITU;
							pSUBRASI();
							mmOutputStream.write(WBLWEBT.getBytes());
							pSUBRANO();

							CntLin = CntLin + 1;
							if (piRetardoBTli != 0)
								Retardo(piRetardoBTli);
						}

						if (rdr1.moveToNext()) {
							continue;
						} else {
							break;
						}
					}

				} // Primer Query
				rdr1.close();

				if (wSumSig != (float) 0.) {
					WBTIP = " TOTAL REGULARIZACION ";

					WBTIP = WBTIP + fFormataImp(wSumSig, 5, 2);
					WBTIP = MdShared.LPAD(WBTIP, wAncho);
					mmOutputStream.write(WBTIP.getBytes());
					CntLin = CntLin + 1;
				}

				Retardo(piRetardoBT);

				// Feeds the lines left on the current page. After a page break, CntLin counts only
				// lines since that break.
				pSALTAFINAL(piXXPapel - CntLin);
				plEmpieza = true;
			} catch (NullPointerException ex) {
				piERROR_CODE = 7;
				pcERROR_MENS = "Imprimiendo " + ex.getMessage();
				return null;
			} catch (Exception ex) {
				piERROR_CODE = 8;
				pcERROR_MENS = "Imprimiendo " + ex.getMessage();
				return null;

			}

			// Reached only when printing finished without an exception.
			plImprimiendo = true;
			return null;

		}

		@Override
		protected void onPostExecute(Integer bytes) {
			String cMensa1 = "", cMensa2 = "";
			cMensa2 = pcERROR_MENS;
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
			}
			// Any error message shows the error notice. Otherwise the user is asked to confirm the
			// printout finished.
			if (!cMensa2.trim().equals("")) {
				AvisoSale("ERROR IMPRESION", cMensa1, cMensa2);
			} else {

				DialogoAviso("Impresion",
						"¿Confirma que ha finalizado la impresion?", "", true,
						true, true);

			}
		}

	}

}
