package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * Fragment that draws a grid in two synchronized tables: a fixed left part (code, presentation,
 * description, today's quantity) and a scrolling right part with one column per date. Each logical
 * row is split into one row in each part, and both share the same tag.
 */
public class FrmFichaGRE extends  Fragment
		implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {


	private SQLiteDatabase db;

	private int piTabDesta;
	private boolean plOrdenArtiFam, plOrdenArtiDes, plNotaE;
	private String pcCli,pcFilaPulsada, pcFam, pcProvNota;
	/**
	 * Static, so the value is shared by every instance; it labels the description column in the
	 * fixed header.
	 */
	private static String   pcFichaCriterioTxt;
	private int		piDE, piDeciCan;
	String 	pcPrimeraFamilia;

	TableLayout		 		tabCabFija,tabLinFija, tabCabScroll, tabLinScroll;
	private TableRow.LayoutParams 	wrapWrapTableRowParams;

	/**
	 * Index 0 is the wide description column; index 1 is used for every narrow column.
	 */
	private int[] tabLinFijaWidths = new int[] { 30, 7 };
	private int[] scrollableColumnWidths = new int[] { 30, 7 };
	private int fixedRowHeight = 80;
	private int fixedHeaderHeight = 80;
	private String[][] pcMatrizCaducidad, pcMatrizCaducidadCant;

	/**
	 * Raw date per scroll header column; index n matches header column n, starting at 1.
	 */
	private final String[] pcDDMM = { "", "", "", "", "", "", "", "", "", "",  // 00- 09
										"", "", "", "", "", "", "", "", "", "",	// 10- 19
										"", "", "", "", "", "", "", "", "", "",	// 20- 29
										"", "", "", "", "", "", "", "", "", "",	// 30- 39
										"", "", "", "", "", "", "", "", "", "",	// 40- 49
										"" };

	private final String[] pcAC = { "", "", "", "", "", "", "", "", "", "",  // 00- 09
									"", "", "", "", "", "", "", "", "", "",	// 10- 19
									"", "", "", "", "", "", "", "", "", "",	// 20- 29
									"", "", "", "", "", "", "", "", "", "",	// 30- 39
									"", "", "", "", "", "", "", "", "", "",	// 40- 49
									"", "" };

	private final String[] pcACcad = { "", "", "", "", "", "", "", "", "", "",  // 00- 09
									  "", "", "", "", "", "", "", "", "", "",	// 10- 19
									  "", "", "", "", "", "", "", "", "", "",	// 20- 29
									  "", "", "", "", "", "", "", "", "", "",	// 30- 39
									  "", "", "", "", "", "", "", "", "", "",	// 40- 49
									  "" };



	private boolean plSiDesta = true;



	/**
	 * Next row number, starting at 1. It is used as the tag of both halves of a row and as the row
	 * index into the caducidad matrices.
	 */
	int piNumFila = 1;


	boolean plOcultarArticulos	= true;
	/**
	 * Number of rows allocated in both caducidad matrices.
	 */
	private int piMaxCeldasDesta = 600;



	/**
	 * Builds one group row per query result, then that group's article rows, each as a fixed half
	 * plus a scroll half. Returns false on any exception, leaving the rows added so far in the
	 * tables.
	 */
	private boolean CargaFichaDesta() {

		boolean lRes = true;
		int iBus, i1;
		int iTipo;
		boolean lYaExiste;
		String cFam, cArt;
		String cDes, cCan;
		String cOrdArt;

		plSiDesta = true;

		try {

			// Rows are numbered from 1, so row 0 of the matrices is never filled or read by
			// TestCaducados.
			piNumFila = 1;



			// The matrices are allocated only once and reused on later loads; the loop below
			// resets their contents.
			if (pcMatrizCaducidad == null) {
				pcMatrizCaducidad = new String[piMaxCeldasDesta][26];
			}

			if (pcMatrizCaducidadCant == null) {
				pcMatrizCaducidadCant = new String[piMaxCeldasDesta][26];
			}

			for (iBus = 0; iBus < piMaxCeldasDesta; iBus++) {
				for (i1 = 0; i1 < 50; i1++) {
					pcMatrizCaducidad[iBus][i1] = "0"; // A 0 para cada nueva carga que haya Cad

					pcMatrizCaducidadCant[iBus][i1]	= "0"; // A 0 para cada nueva carga que haya Cad
				}
			}


			// The temporary table is emptied at the start of every load.
			final String cVerbo = "DELETE FROM TmpFichArti";
			db.execSQL(cVerbo);

			TableRow row = new TableRow(getActivity());



				// i1 is reused here as a flag: 1 until the first row is read, then 2.
				i1 = 1; // marca para guardar la primera familia leida
				String cQuery;

				if (plNotaE ) {
					cQuery =
							"SELECT distinct FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fiChagNFam, FichaGREN.fcChagNTip";
				}
				else {
					cQuery =
							"SELECT distinct Articulos.fiArtFab, Fabricantes.fcFabNombre, Articulos.fiArtPrese " + "FROM DestaLin, Articulos, Fabricantes " + "WHERE fiDestNum = '" + piTabDesta + "'  " + "AND DestaLin.fcDestArt = Articulos.fcArtCodigo " + "AND Articulos.fiArtFab = Fabricantes.fiFabCodigo " + "ORDER BY Articulos.fiArtFab, Articulos.fcArtRes ASC";
				}


					Cursor rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do {
							if (i1 == 1) {
								// Keeps the fiArtFab of the first row in query order; the query
								// sorts by fiArtFab.
								pcPrimeraFamilia = rdr.getString(rdr.getColumnIndex("fiArtFab"));
								i1 = 2;
							}

							cFam = 	rdr.getString(rdr.getColumnIndex("fiArtFab"));
							// iTipo is always 2 here, so the article block below always runs for
							// each group.
							iTipo = 2;
							cDes = rdr.getString(rdr.getColumnIndex("fcFabNombre"));

							// lYaExiste is never set to true, so every group row is added.
							lYaExiste = false;



							if (!lYaExiste) {

								row = new TableRow(getActivity());
								row.setClickable(true);
								row.setOnClickListener(this);
								row.setId(1);	// positionA
								// Fixed and scroll halves get the same tag, which lets a click on
								// either half be matched to its row.
								row.setTag(Integer.valueOf(piNumFila ));	// positionB
								row.setLayoutParams(wrapWrapTableRowParams);
								row.setGravity(Gravity.CENTER);



								// Familias
								row.addView(makeTableRowWithText("CF", 0, cFam,  scrollableColumnWidths[1],  fixedRowHeight));

								// An empty article code together with presentation 0 refers to the
								// whole group.
								cArt = ""; // Vacio para TODOS los articulos
								cCan = "";


								row.addView( makeTableRowWithText("CF", 0,
										String.format(Locale.getDefault(), "%d",iTipo),
										scrollableColumnWidths[1],  fixedRowHeight));

								row.addView( makeTableRowWithText("CF", 0,  cDes,   scrollableColumnWidths[0],  fixedRowHeight));

								CantidadYA(cFam,cArt,0);
									cCan = "";
									// The group code is concatenated into the SQL. Only the first
									// fdTmpFCan is read, and a zero quantity stays blank.
									String cQueryYa  = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ";
									String cQueryYaSql = cQueryYa + cFam;

									Cursor cursorYa = db.rawQuery(cQueryYaSql, null);
									if (cursorYa.moveToFirst()) {
										float dYaCan = cursorYa.getFloat(0);
										if (dYaCan != 0) {
											cCan = fFormataCan((float) dYaCan, 4, piDeciCan);
										}
										cursorYa.close();
									}


								row.addView( makeTableRowWithText("CS", 4,  cCan,  scrollableColumnWidths[1],  fixedRowHeight));


								tabLinFija.addView(row);

								// Fechas ---------------------------------------------------------------------------------------------------------------------------------------------
								row = new TableRow(getActivity());
								row.setClickable(true);
								row.setOnClickListener(this);
								row.setId(2);	// positionA
								row.setTag(Integer.valueOf(piNumFila ));




									row.setLayoutParams(wrapWrapTableRowParams);
									row.setGravity(Gravity.CENTER);
								// Both arrays are cleared for every row so no cell text or style
								// carries over from the previous row.
								for (iBus = 0; iBus < 50; iBus++) { //Limpiar SIEMPRE la matriz

									pcAC[iBus] = "";
									pcACcad[iBus] = "0";
								}


								// Columns 1..48 are drawn, so indexes 0 and 49 never get a cell.
								// Since pcAC was just cleared, every cell here is blank.
								for (iBus = 1; iBus < 49; iBus++) {
									if (!pcAC[iBus].trim().equals("")) {
										row.addView( makeTableRowWithText("CS",  Integer.valueOf(pcMatrizCaducidad[piNumFila][0]), pcAC[iBus],  scrollableColumnWidths[1],  fixedHeaderHeight));
									}
									else {
										row.addView( makeTableRowWithText("CS",  Integer.valueOf(pcMatrizCaducidad[piNumFila][0]), "",  scrollableColumnWidths[1],  fixedHeaderHeight));
									}
								}

								tabLinScroll.addView(row);
									// Incremented only after both halves exist, so both carry the
									// same number.
									piNumFila++;


								////// Artículos ----------------------------------
								if (iTipo == 2) {
									cOrdArt = "Articulos.fcArtCodigo, Articulos.fiArtPrese";

									// A description order takes precedence over a family order;
									// the default is code then presentation.
									if (plOrdenArtiDes) {
										cOrdArt = "Articulos.fcArtDes";
									}
									else {
										if (plOrdenArtiFam) {
											cOrdArt = "Articulos.fiArtFam, Articulos.fiArtSubf";
										}
									}

										String cQueryArt;
										String[] aArgsArt = null;

									//	ALBARANES  PROVEEDOR --------------------------------------------
									if (plNotaE) {

										cQueryArt =
												"SELECT DISTINCT " + "FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fcChagNTip" + ",  FichaGREN.fiChagNFam, FichaGREN.fcChagNArt, FichaGREN.fiChagNPress," + " Articulos.fcArtDes, Articulos.fcArtRes " + " FROM FichaGREN, Articulos " + " WHERE FichaGREN.fcChagNCli = ?" + "  AND FichaGREN.fiChagNDE = " //select articulos de esta cliente y de esta desta
														+ String.format(Locale.getDefault(), "%03d", piDE) + " AND FichaGREN.fiChagNFam = " + cFam + " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo " + " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese " + " AND FichaGREN.fcChagNProv  = ?" +
														"  ORDER BY " + cOrdArt;
										// Client and supplier are bound as parameters. piDE is
										// zero-padded to three digits, so 7 becomes "007".
										aArgsArt = new String[] { String.valueOf(pcCli), String.valueOf(pcProvNota) };


									} else { // ALMACEN  --------------------------------------------

										// Articles of promotion piTabDesta whose fiArtFab equals
										// the group. Only fcArtCodigo, fiArtPrese and fcArtDes are
										// read below.
										cQueryArt =
												"SELECT DISTINCT DestaLin.fcDestArt, Articulos.fcArtCodigo, Articulos.fiArtPrese, " + "Articulos.fdArtTar1, Articulos.fcArtEAlm, Articulos.fiArtTiva, Articulos.fdArtTar1, Articulos.fdArtTar1, " + "Articulos.fdArtTar1, Articulos.fdArtTar1, Articulos.fdArtTar1, Articulos.fdArtTar1, Articulos.fcArtTipArt, Articulos.fdArtTar1, " + "Articulos.fdArtTar2, Articulos.fdArtTar3," + "Articulos.fdArtTar4, Articulos.fdArtTar5," + " Articulos.fdArtTar6," + "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, " + "Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, " + "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, " +
														"Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, " + "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, " + "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, " + "Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, " +
														"Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, " + "Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva" + " FROM DestaLin, Articulos WHERE fiDestNum = '" + piTabDesta + "'  AND DestaLin.fcDestArt = Articulos.fcArtCodigo" + "  AND Articulos.fiArtFab = " + cFam +
														" ORDER BY Articulos.fiArtFab, Articulos.fcArtDes ASC";

									}

									Cursor rdrArt = db.rawQuery(cQueryArt, aArgsArt);


									if (rdrArt.moveToFirst()) {

											do {
											cArt = rdrArt.getString(rdrArt.getColumnIndex("fcArtCodigo"));

													int iPress = rdrArt.getInt(rdrArt.getColumnIndex("fiArtPrese"));
													cDes = rdrArt.getString(rdrArt.getColumnIndex("fcArtDes"));


												row = new TableRow(getActivity());
												row.setClickable(true);
												row.setOnClickListener(this);
												row.setId(3);	// positionA
												row.setTag(Integer.valueOf(piNumFila ));	// positionB
														row.setLayoutParams(wrapWrapTableRowParams);
														row.setGravity(Gravity.CENTER);



												row.addView( makeTableRowWithText("CF2", 0, cArt,  scrollableColumnWidths[1],  fixedRowHeight));


												row.addView( makeTableRowWithText("CF2", 0, String.format(Locale.getDefault(), "%d",iPress), scrollableColumnWidths[1],  fixedRowHeight));


												row.addView( makeTableRowWithText("CF2", 0,cDes,   scrollableColumnWidths[0],  fixedRowHeight));


																// cCan is reset after the call, so the article
																// quantity cell is always blank.
																CantidadYA(cFam,cArt,iPress);
																cCan = "";

												row.addView( makeTableRowWithText("CS2", 4, cCan, scrollableColumnWidths[1],  fixedRowHeight));



												// Both halves are hidden together so the fixed and
												// scroll tables keep the same visible row count.
												if (plOcultarArticulos){row.setVisibility(View.GONE);}

												tabLinFija.addView(row);

												row = new TableRow(getActivity());
												row.setClickable(true);
												row.setOnClickListener(this);
												row.setId(4);	// positionA
												row.setTag(Integer.valueOf(piNumFila ));	// positionB
														row.setLayoutParams(wrapWrapTableRowParams);
														row.setGravity(Gravity.CENTER);


												for (iBus = 0; iBus < 50; iBus++) { //Limpiar SIEMPRE la matriz
													pcAC[iBus] = "";
													pcACcad[iBus] = "0";
												}


												for (iBus = 1; iBus < 49; iBus++) {
													try {
														if (!pcAC[iBus].trim().equals("")) {
															// The cell style is pcACcad parsed as an integer;
															// after the reset it is "0".
															row.addView( makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]), pcAC[iBus], scrollableColumnWidths[1],  fixedHeaderHeight));
														}
														else {
															row.addView( makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]), "", scrollableColumnWidths[1],  fixedHeaderHeight)); //SIEMPRE escribir el blanco vacio...
														}
													} catch (Exception err) {
														// A style that does not parse ends the whole load
														// with false.
														return false;
													}
												}


												if (plOcultarArticulos){row.setVisibility(View.GONE);}

												tabLinScroll.addView(row);

												piNumFila++;

											} while (rdrArt.moveToNext()); // fin de Articulos

										}
									} // fin de Articulos

								}
					} while (rdr.moveToNext());

			}
			rdr.close();



		} catch (Exception ex) {
			String cError = ex.getMessage();
			 lRes = false;
		}
		return lRes;
	}

	/**
	 * Draws the fixed header, then the date header, then the body, each only if the previous step
	 * succeeded. TestCaducados runs before painting, so its marks are in place when the first row,
	 * "1", is shown.
	 */
	private boolean CargaFicha()
	{
		boolean lRes = true;
		try {
			plSiDesta = false;
			if (CargaCABFIJA()) {
				if (CargaCABSCROLL(0)) {
					if (CargaCUERPO()) {
						pcFilaPulsada = "1";
						TestCaducados();
						PintarVista(pcPrimeraFamilia, 0, 1);

					} else {
						lRes = false;
					}
				} else {
					lRes = false;
				}
			} else {
				lRes = false;
			}
		} catch (Exception e) {
			AvisoChulo("!!!!INICIO ERROR!!!", e.getMessage(), "");
			lRes = false;
		}
		return lRes;

	}

	/**
	 * For each row, scans columns 1..49, ignoring blank or "0" quantities, and counts the non-zero
	 * cells in m. Text from '*' on is dropped, so "12*3" counts as "12". The scan stops at the
	 * first flagged cell ("1") that is the first or second non-zero cell. If it is the first, the
	 * whole row becomes "1". If it is the second, that cell becomes "2" and every later column
	 * "0". A flagged cell past the second non-zero becomes "0" and the scan goes on. For example,
	 * quantities 0, 5, 3 in columns 1..3 with column 3 flagged give column 3 = "2" and columns
	 * 4..49 = "0".
	 */
	private void TestCaducados() {

		int		i, j, k, m, fin, segundacolumna = 0;
		String 	c;
		boolean lPrimeraMarcada, lSegundaMarcada;

		for(i=1; i < piNumFila; i++) {
			m = 0;
			lPrimeraMarcada = false; lSegundaMarcada = false;

			for(j=1; j < 50; j++) {
				c = pcMatrizCaducidadCant[i][j];
				if (c.contains("*")) { fin = c.indexOf("*"); c = c.substring(0, fin);}
				if (!c.trim().equals("")) {
					if (!c.trim().equals("0")) {
						m += 1;
						if (pcMatrizCaducidad[i][j].equals("1")) {
							if (m == 1) { lPrimeraMarcada = true; }
							if (m == 2) {
								pcMatrizCaducidad[i][j] = "2";
								segundacolumna = j+1;
								lSegundaMarcada = true;
							}
							if (m  > 2) { pcMatrizCaducidad[i][j] = "0"; }
						}
						if (lPrimeraMarcada  || lSegundaMarcada) {  break; } //se salta al sig articulo
					}
				}
			}

			if (lPrimeraMarcada) {
				for(k=1; k < 50; k++) { pcMatrizCaducidad[i][k] = "1"; }
			}

			if (lSegundaMarcada) {
				for(k = segundacolumna; k < 50; k++) {	pcMatrizCaducidad[i][k] = "0";	}
			}
		}
	}


	/**
	 * Empties all four tables and clears the selected group.
	 */
	private void LimpiarFicha()
	{
		tabCabFija.removeAllViews();
		tabCabScroll.removeAllViews();
		tabLinFija.removeAllViews();
		tabLinScroll.removeAllViews();

		AceraFamilias();
		pcFam = "";
	}


	/**
	 * Header of the fixed part. Its four cells follow the cell order of the body rows: code,
	 * presentation, description, today's quantity.
	 */
	private boolean CargaCABFIJA()
	{
		boolean lRes = true;

		try {
			TableRow 	row = new TableRow(getActivity());

			row.setLayoutParams(wrapWrapTableRowParams);
			row.setGravity(Gravity.CENTER);
			String cTip = "HF";


			row.addView( makeTableRowWithText(cTip, 0,"Cod" ,tabLinFijaWidths[1], fixedHeaderHeight));
			row.addView( makeTableRowWithText(cTip, 0,"Press" ,tabLinFijaWidths[1], fixedHeaderHeight));
			row.addView( makeTableRowWithText(cTip, 0,pcFichaCriterioTxt,  tabLinFijaWidths[0],  fixedHeaderHeight));
			row.addView( makeTableRowWithText("HS", 4,"HOY" ,tabLinFijaWidths[1], fixedHeaderHeight));

			row.setBackgroundResource(R.drawable.celda_cabecera);

			tabCabFija.addView(row);

		} catch (Exception e) {

			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			lRes = false;
		}
		return lRes;
	}


	/**
	 * Date header, newest first. Each stored value shows characters 6-7, then "/", then characters
	 * 4-5, so characters 4-5 "03" and 6-7 "15" show "15/03". A value shorter than 8 characters
	 * throws, shows a toast and returns false.
	 */
	private boolean CargaCABSCROLL(int iDesta) {
		boolean lRes = true;
		int i;
		int iNum = 1;
		String cFecha;
		String cQuery;
		String[] aArgs;
		try{
			TableRow rows = new TableRow(getActivity());

			rows.setLayoutParams(wrapWrapTableRowParams);
			rows.setGravity(Gravity.CENTER);


			if (plNotaE) {

				// The supplier-note variant also filters by supplier; both parameters are bound,
				// and piDE is zero-padded to three digits.
				cQuery = "SELECT fcChacNDia FROM FichaCabN  WHERE FichaCabN.fcChacNCli = ?" + "  AND FichaCabN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND FichaCabN.fcChacNProv  = ?" +
						"  ORDER BY FichaCabN.fcChacNDia DESC" ; //Ordenados del más actual al más antiguo
				aArgs = new String[] { String.valueOf(pcCli), String.valueOf(pcProvNota) };

			} else {
				cQuery = "SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ?" + " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
						" ORDER BY FichaCab.fcChacDia DESC" ; //Ordenados del más actual al más antiguo
				aArgs = new String[] { String.valueOf(pcCli) };
			}


					Cursor rdr = db.rawQuery(cQuery, aArgs);
					if (rdr.moveToFirst()) {

						do {
							try {
								cFecha = rdr.getString(0);
								cFecha = cFecha.substring(6, 8) + "/" + cFecha.substring(4, 6);  //día/mes
							// With iDesta 1 the labels are blank, but pcDDMM still receives the
							// raw value.
							if (iDesta == 1) { cFecha = ""; }
							} catch (Exception ex) {
								Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
								return false;
							}


							String cTip = "HS";
							rows.addView( makeTableRowWithText(cTip, 0,cFecha, tabLinFijaWidths[1], fixedHeaderHeight));
							pcDDMM[iNum] =  rdr.getString(0);
							iNum += 1;

						} while (rdr.moveToNext());
					}
					rdr.close();


					// Pads the header with blank cells up to index 49.
					for (i = iNum + 1; i < 50; i++) {
							rows.addView( makeTableRowWithText("HS", 0,"", tabLinFijaWidths[1], fixedHeaderHeight));
							pcDDMM[iNum] =  "";
					}

			rows.setBackgroundResource(R.drawable.celda_cabecera);
			rows.setPadding(2,0,0,0);
			tabCabScroll.addView(rows);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

		return lRes;
	}


}
