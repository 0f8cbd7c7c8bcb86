/*
 * Rebuilds the offer sublines of one order. A first pass reads the order's offer-bearing lines,
 * deletes their existing sublines and adds up each main line's quantity and amount into the
 * TmpCalOfe scratch table, one row per offer key. A second pass reads each of those rows, looks up
 * the offer, works out a free quantity or a discount amount by offer type, and inserts one new
 * PedidosLin subline under the last main line of that key. The order is identified by the pcSh*
 * fields, which must be set before fxCOfe runs, and the gestor objects and db must already be
 * open. Any exception ends the run and its message goes to AvisoSale.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpCalOfe;
import welrozo.bbdd.GestorTmpNew;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Ofertas;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.Residuos;
import welrozo.beans.TmpCalOfe;
import welrozo.beans.TmpNewArt;

/**
 * Activity that holds the order context, decimal settings and database helpers that fxCOfe reads
 * and writes while it rebuilds offer lines.
 */
public class FrmTotales extends Activity {

	private General oGeneral;
	private Agente oAgente;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private Articulo oArticulo;
	private Articulo oArtEnv;
	private Ofertas oOferta;
	private Residuos oResiduos;
	private SQLiteDatabase db;
	private GestorTmpCalOfe gestorTMPOF;
	private TmpCalOfe oTmpCalOfe;
	private TmpNewArt oTmpNewArt;
	/**
	 * Part of the TmpCalOfe lookup key together with the recovery flag and the offer key, so the
	 * scratch rows are grouped per pcDos value as well.
	 */
	private String pcDos;
	/**
	 * Decimal places used when quantities (fdCan and the envase quantities) are written into the
	 * inserted subline.
	 */
	private int piDeciCan;
	private int piDeciDto;
	/**
	 * Decimal places used for the subline price, offer value and additional value, and for the
	 * tariff columns.
	 */
	private int piDeciPre;
	/**
	 * Decimal places used to round each line amount (quantity times price) before it is added to
	 * the scratch total and when the total is read back.
	 */
	private int piDeciLin;
	/**
	 * Shared values written by pLeeCanPreOfe10 and pLeeCanProOfe07: fxCOfe sets them to zero
	 * before each call and reads them right after, so a stale value from an earlier group never
	 * counts.
	 */
	private int piApl10 = 0;
	private float pdCan07 = 0;
	private float pdAdi07 = 0;
	private float pdPre10 = 0;
	private GestorResiduos gestorTR;
	private GestorArt gestorART;
	private GestorOfertas gestorOFERTA;
	private GestorPedLIN gestorPEDLIN;
	private GestorTmpNew gestorTmpNew;


	/**
	 * Key of the order being recalculated (order, year, series, centre, emitter, number), used in
	 * every PedidosLin read, delete and insert here.
	 */
	private String pcShPedido;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	private float pdShNumero;

	/**
	 * Sizes reset to zero before fxTamC is called for each subline and then written into fdTamC
	 * and fdTamU.
	 */
	private float pdTamC;
	private float pdTamU;

	/**
	 * Runs in two passes. The first pass fills TmpCalOfe from the order lines. The second pass
	 * turns each scratch row into at most one inserted subline. A row is skipped when its computed
	 * amount is zero, when its last line is 0 or 999999, when that main line no longer exists, or
	 * when the target subline already exists.
	 */
	private void fxCOfe() {

		// Valores que se conservan de una linea de oferta a la siguiente
		String lczzTrz = "0";
		String lczzEnvAlmTav = "0";
		String lczzEnvBasTav = "0";
		String lczzEnvLogTav = "0";
		String lczzEnvComTav = "0";
		String lczzEnvCsmTav = "0";
		String lczzEnvPesTav = "";
		float ldzzSumTam = 0;
		float ldzzUndCsm = 0;
		// The envase tares and their flags are only overwritten when an envase article is found,
		// so a group without envases inherits the values left by the previous group.
		float ldzzEnvAlmTar = 0;
		float ldzzEnvBasTar = 0;
		float ldzzEnvLogTar = 0;
		float ldzzEnvComTar = 0;
		float ldzzEnvCsmTar = 0;
		float ldzzEnvPesTar = 0;
		float dVtaCan = 0;
		float dVtaPre = 0;
		float dVtaCsm = 0;
		float dVtaUCom = 0;
		float dVtaCom = 0;
		float dVtaULog = 0;
		float dVtaLog = 0;
		float dPreEPorc = 0;
		String cPreERefe = "";
		// Fifteen blanks, the width of the article slice of the offer key, used when that slice is
		// empty.
		String cArticulo = "               ";
		int iNum;
		String cComm1, cComm2, cComm3, cComm4, cCommand;

		try{

			// Empty the scratch table first so every total starts from zero on each run.
			db.execSQL("DELETE FROM TmpCalOfe");
			cComm1 = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu ";
			cComm2 = "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			// Numeric key parts are written into the SQL text: the year is padded to four digits
			// and the emitter to two. The order number goes through %f, and any comma is replaced
			// with a dot because the default locale may use a comma as decimal separator. Order
			// and series are bound as parameters.
			cComm3 = " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer)
					+ " AND PedidosLin.fcSer = ?"
					+ " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro)
					+ " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
					+ " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			// Only lines flagged as offer lines, with a non-empty offer key, not from televenta,
			// and of the offer types handled later (2, 3, 5, 7, 9, 11). Sorting by line number
			// means the scratch row ends up holding the highest line number of each key.
			cComm4 = " AND PedidosLin.fcOfe = '1' AND " +
					"PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
					"(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 " +
					"OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) " +
					"ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
			String Comm = cComm1 + cComm2 + cComm3 + cComm4;
			// fxArgs turns the two values into the String[] that rawQuery binds to the two ?
			// placeholders, in order.
			Cursor rdr = db.rawQuery(Comm, fxArgs(pcShPedido, pcShSerie));
			if (rdr.moveToFirst()) {
				do {
					int iLinea = rdr.getInt(0);
					int iSubLinea = rdr.getInt(1);
					// Borramos las ofertas existentes
					if (iSubLinea != 0) {
						// Offer type comes from column 5 of the query (fiOfeTip).
						if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7) {
							oPedidosCab.getDocDoc().trim().equals("Pedido");
						}
						// An existing subline is deleted so the second pass can generate it again,
						// which keeps repeated runs from stacking offer lines.
						gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, iSubLinea);
					} else {
						// Main line (subline 0): its quantity and amount are added to the scratch
						// row for its offer key.
						String cRecOfe = "0";
						String cRecu = "";
						// Character 5 of getcVar2 decides how negative quantities are split. With
						// "2" every negative line goes into a separate bucket (cRecOfe "1"). With
						// "1" only negative lines whose fcRecu is not "R" do. For example, with
						// "2" a line of -3 units totals apart from a line of +5 units of the same
						// offer.
						if ((oGeneral.getcVar2().substring(5, 6).trim()).equals("2") && (rdr.getFloat(2) < 0))
						{
							cRecOfe = "1";
						}
						if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && (rdr.getFloat(2) < 0) && (!rdr.getString(9).trim().equals("R"))) {
							cRecOfe = "1";
						}
						// Find the bucket. If it does not exist, create it with zero totals under
						// the next id and read it again, so oTmpCalOfe is never null when the
						// totals are added below.
						oTmpCalOfe = gestorTMPOF.lee(cRecOfe, pcDos, rdr.getString(4));
						if (oTmpCalOfe == null) {
							iNum = gestorTMPOF.siguienteID();
							gestorTMPOF.GrabaTmp(iNum, pcDos, rdr.getString(4), rdr.getInt(5), 0.0f, 0.0f, 0, 0.0f, cRecOfe, cRecu);
							oTmpCalOfe = gestorTMPOF.lee(cRecOfe, pcDos, rdr.getString(4));
						}

						// Running totals. For example, a bucket holding 6 units plus a line of 4
						// units at 2.50 becomes 10 units, and the amount grows by 10.00 rounded to
						// piDeciLin decimals.
						float dTmpCanti = oTmpCalOfe.getCantidad() + rdr.getFloat(2); // CANTIDAD
						float dTmpImpo = oTmpCalOfe.getImporte() + MdShared.Redondea((rdr.getFloat(2) * rdr.getFloat(3)), piDeciLin); //IMPORTE
						// Once one line of the bucket is "R" the bucket keeps "R", because later
						// non-R lines copy the stored value back.
						if (rdr.getString(9).trim().equals("R")) cRecu = "R";
						else cRecu = oTmpCalOfe.getcRecu();
						// Writes the new totals and stores this line number and this line's price.
						// Because the rows are sorted, the stored line is the last main line of
						// the key, and the subline is later attached under it.
						gestorTMPOF.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCanti, dTmpImpo, iLinea, rdr.getFloat(3), cRecOfe, cRecu);
					}
				} while (rdr.moveToNext());
			}
			rdr.close();

			// Second pass: each scratch row (column 2 key, 4 quantity, 5 amount, 6 last line)
			// becomes at most one offer subline.
			String cQuery = "SELECT * FROM TmpCalOfe";
			rdr = db.rawQuery(cQuery,null);
			if (rdr.moveToFirst()) {
				do {
					float ldCalCanOfe = 0;
					String lczzCla = rdr.getString(2);
					// The offer key has fixed-width fields: article 0-15, numbers 15-41, client
					// 41-51, numbers 51-76, a three-character field 76-79, numbers 79-91. A blank
					// text field becomes padded blanks. A text field starting with a non-blank is
					// trimmed, and one starting with a blank is kept as is. A key shorter than 91
					// characters makes substring throw, which ends the run.
					String lcxArt = lczzCla.substring(0, 15);
					if (lcxArt.trim().equals("")) lcxArt = cArticulo;
					else {
						if (!lcxArt.substring(0, 1).trim().equals(""))
							lcxArt = lcxArt.trim();
					}

					String lcxCli = lczzCla.substring(41, 51);
					if (lcxCli.trim().equals("")) lcxCli = "          ";
					else {
						if (!lcxCli.substring(0, 1).trim().equals(""))
							lcxCli = lcxCli.trim();
					}

					String lcxTig = lczzCla.substring(76, 79);
					if (lcxTig.trim().equals("")) lcxTig = "   ";
					else {
						if (!lcxTig.substring(0, 1).trim().equals(""))
							lcxTig = lcxTig.trim();
					}

					float ldVal = 0;
					float ldAdi = 0;
					int liApl = 0;
					int liTip = 0;
					String lcObsArt = "";
					int liObsPrs = 0;
					// The offer is looked up by the fields cut from the key, in the order
					// LeeOferta takes them, with the part at 85-91 passed first.
					oOferta = gestorOFERTA.LeeOferta(StringToInteger(lczzCla.substring(85, 91)), lcxArt,
							StringToInteger(lczzCla.substring(15, 19)), StringToInteger(lczzCla.substring(19, 22)),
							StringToInteger(lczzCla.substring(22, 26)), StringToInteger(lczzCla.substring(26, 29)),
							StringToInteger(lczzCla.substring(29, 32)), StringToInteger(lczzCla.substring(32, 35)),
							StringToInteger(lczzCla.substring(35, 38)), StringToInteger(lczzCla.substring(38, 41)),
							lcxCli, StringToInteger(lczzCla.substring(51, 55)),
							StringToInteger(lczzCla.substring(55, 58)), StringToInteger(lczzCla.substring(58, 61)),
							StringToInteger(lczzCla.substring(61, 64)), StringToInteger(lczzCla.substring(64, 67)),
							StringToInteger(lczzCla.substring(67, 70)), StringToInteger(lczzCla.substring(70, 73)),
							StringToInteger(lczzCla.substring(73, 76)), lcxTig,
							StringToInteger(lczzCla.substring(79, 82)), StringToInteger(lczzCla.substring(82, 85)));

					if (oOferta != null) {
						liTip = oOferta.getTipo();
						// Offer parameters by type: types 2, 3 and 5 take quantity and additional
						// value, and type 3 also takes the gift article and its presentation. Type
						// 9 takes only the tariff into ldAdi, type 11 takes discount 1 into ldVal,
						// and type 7 takes nothing from the offer.
						switch (liTip) {
							case 2:
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								break;
							case 3:
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								lcObsArt = oOferta.getObs();
								liObsPrs = oOferta.getObsPres();
								break;
							case 5:
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								break;
							case 7:
								break;
							case 9:
								ldAdi = oOferta.getTari();
								break;
							case 11:
								ldVal = oOferta.getDto1();
								break;
						}
						liApl = oOferta.getApli();
					}

					// Aggregated totals for this key from the first pass.
					String cTmpClave = rdr.getString(2);
					float dTmpCanti = rdr.getFloat(4); // Cantidad
					float dTmpImpo = MdShared.Redondea(rdr.getFloat(5),piDeciLin); // Importe
					int iTmpUltiL = rdr.getInt(6);
					// If no offer was found liTip stays 0, no case matches, the result stays 0 and
					// the row is skipped just below, so the oOferta calls in the cases only run
					// when an offer exists.
					switch (liTip) {
						// Type 2: for every full ldVal units, ldVal - ldAdi units are free. For
						// example, 3x2 with 7 units gives (int)(7/3)=2 packs, times (3-2) = 2 free
						// units.
						case 2:
							ldVal = oOferta.getCan();
							ldAdi = oOferta.getAdi();
							if (ldVal != 0) {
								ldCalCanOfe = (int) (dTmpCanti / ldVal) * (ldVal - ldAdi);
								ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
							}
							break;
						// Type 3: ldAdi gift units for every full ldVal units, but only when the
						// offer names a gift article. For example, 10 units with 5+1 gives 2 gift
						// units.
						case 3:
							if (!lcObsArt.trim().equals("")) {
								ldCalCanOfe = (int) (dTmpCanti / ldVal) * ldAdi;
								ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
							}
							break;
						// Type 5: the column 7 value for the packed units, minus the offer value
						// for those packs. For example, 3 for 5.00 with a column 7 value of 2.00
						// and 7 units gives 2*2.00*3 = 12.00, minus 2*5.00, which is 2.00.
						case 5:
							if (ldVal != 0) {
								ldCalCanOfe = (int) (dTmpCanti / ldVal) * rdr.getFloat(7) * ldVal;
								if (ldCalCanOfe != 0) {
									ldCalCanOfe = ldCalCanOfe - (int) (dTmpCanti / ldVal) * ldAdi;
									ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciPre());
								}
							}
							break;
						// Type 7: pack size and gift quantity come from pLeeCanProOfe07 through
						// pdCan07 and pdAdi07. A zero in either means no gift.
						case 7:
							pdCan07 = 0;
							pdAdi07 = 0;
							pLeeCanProOfe07("O", lczzCla, dTmpCanti);
							if (pdCan07 != 0 && pdAdi07 != 0) {
								ldCalCanOfe = (int) (dTmpCanti / pdCan07) * pdAdi07;
								ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
							}
							break;
						// Type 9: the tiered value comes from pLeeCanPreOfe10. Mode 1 is a
						// percentage of the amount (10 on 50.00 gives 5.00), mode 2 is an amount
						// per unit, and mode 3 is the amount minus a fixed unit price times the
						// quantity.
						case 9:
							piApl10 = 0;
							pdPre10 = 0;
							pLeeCanPreOfe10(ldAdi, dTmpCanti);
							if (pdPre10 != 0) {
								if (piApl10 == 1)  ldCalCanOfe = MdShared.Redondea(pdPre10 * dTmpImpo/100, oGeneral.getDeciPre());
								if (piApl10 == 2)  ldCalCanOfe = MdShared.Redondea(pdPre10 * dTmpCanti, oGeneral.getDeciPre());
								if (piApl10 == 3)  ldCalCanOfe = MdShared.Redondea(dTmpImpo - pdPre10 * dTmpCanti, oGeneral.getDeciPre());
							}
							break;

						// Type 11 works on pairs: 5 units give 2 pairs. With a column 7 value of
						// 3.00 the base is 6.00. Mode 1 takes ldVal percent of that base, mode 2
						// takes the base minus 2*ldVal, and mode 3 takes 2*ldVal.
						case 11:
							ldCalCanOfe = (int) (dTmpCanti / 2) * rdr.getFloat(7);
							if (ldCalCanOfe != 0) {
								if (liApl == 1)
									ldCalCanOfe = MdShared.Redondea(ldCalCanOfe * ldVal/100, oGeneral.getDeciPre());
								if (liApl == 2)
									ldCalCanOfe = MdShared.Redondea(ldCalCanOfe - (int) (dTmpCanti / 2) * ldVal, oGeneral.getDeciPre());
								if (liApl == 3)
									ldCalCanOfe = MdShared.Redondea((int) (dTmpCanti / 2) * ldVal, oGeneral.getDeciPre());
							}
							break;
					}
					// Nothing to grant, or no usable last line for the subline, so this key
					// produces no row.
					if (ldCalCanOfe == 0) continue;
					if (iTmpUltiL == 0) continue;
					if (iTmpUltiL == 999999) continue;

					// Leemos la linea original a la que afecta la oferta
					oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
					if (oPedidosLin == null) continue;
					String lczzArt = oPedidosLin.getArticulo();
					int lizzPrs = oPedidosLin.getPress();
					String lczzDes = oPedidosLin.getDesc();
					String lczzTip = oPedidosLin.getTipArt();
					float ldzzPre = oPedidosLin.getPrecio();
					int lizzTiV = oPedidosLin.getTIVA();
					String lczzTiV1 = oPedidosLin.getcTipoIVa();
					int lizzSec = oPedidosLin.getSecc();
					int lizzDiv = oPedidosLin.getDiv();
					int lizzFam = oPedidosLin.getFam();
					int lizzSuf = oPedidosLin.getSf();
					int lizzGru = oPedidosLin.getGru();
					int lizzFab = oPedidosLin.getFab();
					int lizzMar = oPedidosLin.getMar();
					float ldzzMul = oPedidosLin.getMulti();
					float ldzzUCom = oPedidosLin.getUCom();
					float ldzzULog = oPedidosLin.getULog();
					String lczzRecu = oPedidosLin.getRecu();
					// The group's recovery flag overrides the main line's own value.
					if (rdr.getString(9).trim().equals("R")) {
						lczzRecu = "R";
					}

					String lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
					int lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
					float ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();

					String lczzEnvBasCod = oPedidosLin.getEnvBasCod();
					int lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
					float ldzzEnvBasCan = oPedidosLin.getEnvBasCan();

					String lczzEnvLogCod = oPedidosLin.getEnvLogCod();
					int lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
					float ldzzEnvLogCan = oPedidosLin.getEnvLogCan();

					String lczzEnvComCod = oPedidosLin.getEnvComCod();
					int lizzEnvComPrs = oPedidosLin.getEnvComPrs();
					float ldzzEnvComCan = oPedidosLin.getEnvComCan();

					String lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
					int lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
					float ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();

					String lczzEnvPesCod = oPedidosLin.getEnvPesCod();
					int lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
					float ldzzEnvPesCan = oPedidosLin.getEnvPesCan();

					// Para leer el tamaño (peso Bruto) y las unidades de consumo
					oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), "%03d", lizzPrs), true);
					if (oArticulo != null) {
						ldzzSumTam = oArticulo.getSumTam();
						ldzzUndCsm = oArticulo.getUndCsm();
						lczzTrz = oArticulo.getTrz();
						dVtaUCom = oArticulo.getUndCom();
						dVtaULog = oArticulo.getUndLog();
					}
					// Leemos el numero de sublineas máxima de la LP
					int iLiS = gestorPEDLIN.NumSubLineas(iTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

					String cVtaDes = lczzDes;
					// Builds the description, quantity and price of the subline. Free units (type
					// 2) are a negative quantity at the line price. Gifts (3 and 7) are a positive
					// quantity at price 0. Amount discounts (5, 9, 11) are one unit whose sign
					// carries the discount.
					switch (liTip) {
						case 2:
							if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
								// Without an offer description a text is built from the offer
								// figures, such as 3 x 2.
								cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x "
										+ MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + ")-";
							} else {
								cVtaDes = oOferta.getDesc();
							}
							// Negative quantity at the normal price, so 2 free units at 1.50 take
							// 3.00 off the order.
							dVtaCan = 0 - ldCalCanOfe;
							dVtaPre = ldzzPre;
							lczzTrz = "0";
							break;
						case 3:
						case 7:
							// For type 7 the gift is by default the ordered article itself. A
							// TmpNewArt row for this key replaces it for both types when it
							// exists.
							if (liTip == 7) {
								lcObsArt = lczzArt;
								liObsPrs = lizzPrs;
							}
							try {
								oTmpNewArt = gestorTmpNew.lee(liTip, "O", lczzCla);
								if (oTmpNewArt != null) {
									lcObsArt = oTmpNewArt.getcArt();
									liObsPrs = oTmpNewArt.getiPres();
								}
							} catch (Exception ignored) {
								// Si falla la lectura se sigue con el artículo de obsequio ya asignado
							}
							// Artículo de obsequio / promoción
							oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
							// When the gift article exists, all article, tax, classification and
							// envase data switch to it. Otherwise the subline keeps the main
							// line's data.
							if (oArticulo != null) {
								lczzArt = lcObsArt;
								lizzPrs = liObsPrs;
								lczzDes = oArticulo.getDes();
								lczzTip = oArticulo.getTipArt();
								lizzTiV = oArticulo.getTiva();
								lczzTiV1 = oArticulo.getcTipoIva();
								lizzSec = oArticulo.getSecc();
								lizzDiv = oArticulo.getDiv();
								lizzFam = oArticulo.getfam();
								lizzSuf = oArticulo.getSubf();
								lizzGru = oArticulo.getGru();
								lizzFab = oArticulo.getFab();
								lizzMar = oArticulo.getMar();
								ldzzMul = oArticulo.getMult();
								ldzzSumTam = oArticulo.getSumTam();
								ldzzUndCsm = oArticulo.getUndCsm();
								lczzTrz = oArticulo.getTrz();
								lczzEnvAlmCod = oArticulo.getEAlm();
								lizzEnvAlmPrs = oArticulo.getPreEAlm();
								ldzzEnvAlmCan = oArticulo.getCanEAlm();
								lczzEnvBasCod = oArticulo.getEBas();
								lizzEnvBasPrs = oArticulo.getPreEBas();
								ldzzEnvBasCan = oArticulo.getCanEBas();
								lczzEnvLogCod = oArticulo.getELog();
								lizzEnvLogPrs = oArticulo.getPreELog();
								ldzzEnvLogCan = oArticulo.getCanELog();
								lczzEnvComCod = oArticulo.getECom();
								lizzEnvComPrs = oArticulo.getPreECom();
								ldzzEnvComCan = oArticulo.getCanECom();
								lczzEnvCsmCod = oArticulo.getECsm();
								lizzEnvCsmPrs = oArticulo.getPreECsm();
								ldzzEnvCsmCan = oArticulo.getCanECSm();
								lczzEnvPesCod = oArticulo.getEPes();
								lizzEnvPesPrs = oArticulo.getPreEPes();
								ldzzEnvPesCan = oArticulo.getCanEPes();
								dVtaUCom = oArticulo.getUndCom();
								dVtaULog = oArticulo.getUndLog();
								if (liTip == 3) cVtaDes = "(A-OBSQ)" + lczzDes.trim();
								else cVtaDes = "(A-PROM)" + lczzDes.trim();
								// Pad short texts to 50 so the substring cannot throw, then cut
								// longer ones, so the description is always exactly 50 characters.
								if (cVtaDes.length() <= 50) cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
								cVtaDes = cVtaDes.substring(0, 50);
								dVtaCan = ldCalCanOfe;
								dVtaPre = 0;
								dVtaCsm = ldCalCanOfe;
								// Consumption quantity: type "2" keeps the quantity, and other
								// types divide it by the multiplier. For example, 12 with
								// multiplier 6 gives 2.
								if (lczzTip.trim().equals("2")) {
									dVtaCsm = ldCalCanOfe;
								} else if (ldzzMul != 1) {
									dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
								}
								// Reparto en unidades de compra y logisticas si la cantidad es exacta
								if (ldzzUCom > 1) {
									if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
										dVtaUCom = ldzzUCom;
										dVtaCom = dVtaCsm / ldzzUCom;
										if (ldzzULog > 1 && dVtaUCom / ldzzULog == MdShared.Redondea(dVtaUCom / ldzzULog, 0)) {
											dVtaULog = ldzzULog;
											dVtaLog = dVtaUCom / ldzzULog;
										}
									}
								} else if (ldzzULog > 1 && dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
									dVtaUCom = ldzzUCom;
									dVtaULog = ldzzULog;
									dVtaCom = dVtaCsm;
									dVtaLog = dVtaCsm / ldzzULog;
								}
							}
							break;
						case 5:
							if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
								cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a "
										+ MdShared.fFormataVer(ldAdi, oGeneral.getDeciPre()).trim();
							} else {
								cVtaDes = oOferta.getDesc();
							}
							// A positive discount becomes one unit of -1 at that price (2.00
							// becomes -1 x 2.00). A negative one becomes +1 at its absolute value.
							if (ldCalCanOfe > 0) {
								dVtaCan = -1;
								dVtaPre = ldCalCanOfe;
							} else {
								dVtaCan = 1;
								dVtaPre = 0 - ldCalCanOfe;
							}
							lczzTrz = "0";
							break;
						// Description depends on the mode returned by pLeeCanPreOfe10, with the
						// tariff number from ldAdi.
						case 9:
							if (piApl10 == 1) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " "
											+ MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (piApl10 == 2) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " "
											+ MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (piApl10 == 3) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim()
											+ " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (ldCalCanOfe > 0) {
								dVtaCan = -1;
								dVtaPre = ldCalCanOfe;
							} else {
								dVtaCan = 1;
								dVtaPre = 0 - ldCalCanOfe;
							}
							lczzTrz = "0";
							break;
						// Description depends on the offer's application mode, with ldVal shown as
						// a percentage, a price or an amount.
						case 11:
							if (liApl == 1) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, 2).trim() + " % DTO)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (liApl == 2) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + "-)";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (liApl == 3) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (ldCalCanOfe > 0) {
								dVtaCan = -1;
								dVtaPre = ldCalCanOfe;
							} else {
								dVtaCan = 1;
								dVtaPre = 0 - ldCalCanOfe;
							}
							lczzTrz = "0";
							break;
						default:
							break;
					}

					// Taras de los envases del artículo de obsequio / promoción
					if ((liTip == 3 || liTip == 7) && !oPedidosCab.getDocDoc().trim().equals("Pedido")
							&& !oGeneral.getEnvases().trim().equals("0")) {
						if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
								ldzzEnvAlmTar = oArtEnv.getTara();
								lczzEnvAlmTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
								ldzzEnvBasTar = oArtEnv.getTara();
								lczzEnvBasTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
								ldzzEnvLogTar = oArtEnv.getTara();
								lczzEnvLogTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
								ldzzEnvComTar = oArtEnv.getTara();
								lczzEnvComTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
								ldzzEnvCsmTar = oArtEnv.getTara();
								lczzEnvCsmTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
								ldzzEnvPesTar = oArtEnv.getTara();
								lczzEnvPesTav = oArtEnv.getVArTara();
							}
						}
					}

					// A missing or non-positive units-per-envase count is stored as 1.
					if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
					if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
					if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
					if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
					if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
					if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

					// Offer columns of the new subline: it is marked as an offer line and carries
					// the scratch key, type, values and application mode.
					String cVtaOfe = "1";
					String cVtaOfeCla = cTmpClave;
					int iVtaOfeTip = liTip;
					float dVtaOfeVal = ldVal;
					float dVtaOfeAdi = ldAdi;
					int iVtaOfeApl = liApl;

					// Do not insert if the target subline already exists, so a rerun cannot
					// duplicate it.
					if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, iLiS)) continue;

					String cTienePress = "0";
					if (MdShared.isNumerico(oArticulo.getMed(), 0)) StringToInteger(oArticulo.getMed());
					// fcSiPress is "1" when TienePrese reports presentations for the article.
					if (TienePrese(lczzArt)) cTienePress = "1";

					float dImpPV;
					// Character 9 of the agent's CAM setting "0" means no PV amount on the
					// subline.
					if (oAgente.getCAM().substring(9, 10).trim().equals("0")) dImpPV = 0;
					else dImpPV = oArticulo.getPV();

					// Residuos
					int iVtaGTR;
					int iVtaTipoTR;
					float dVtaITR;
					// With CAM character 8 not "0" and the header's residue type or flag "0", no
					// residue is charged. Otherwise the article's residue group gives type and
					// amount, and a missing group gives zeros.
					if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
							&& (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
						iVtaGTR = 0;
						iVtaTipoTR = 0;
						dVtaITR = 0;
					} else {
						iVtaGTR = oArticulo.getTR();
						oResiduos = gestorTR.leeGrupoTR(iVtaGTR);
						if (oResiduos != null) {
							iVtaTipoTR = StringToInteger(oResiduos.getTipo());
							dVtaITR = oResiduos.getImporte();
						} else {
							iVtaTipoTR = 0;
							dVtaITR = 0;
						}
					}

					int iVtaMedi;
					// Non-numeric measure code falls back to 6.
					if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) iVtaMedi = Integer.parseInt(oArticulo.getMed().trim());
					else iVtaMedi = 6;

					pdTamC = 0;
					pdTamU = 0;
					fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);
					String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
					String cClaveAG = "";

					// Grabamos la sublinea de oferta
					iNum = gestorPEDLIN.siguienteID();
					// The values mix literal numbers and 29 ? placeholders. The placeholders must
					// stay in the same order as the 29 values passed to fxArgs below (order,
					// series, article, ... cPreERefe). Adding or moving a column needs the same
					// change in both places.
					cComm1 = "INSERT INTO PedidosLin" +
							"(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea " +
							", fcArticulo , fiPress , fcSiPress , fcSiDOS " +
							", fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
							"fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
							"fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
							"fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
							"fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
							"fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
							"fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
							"fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
							"fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
							"fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
							"fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
							"fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
							"fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
							"fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
							"fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
							"fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
							"fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
							"fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
							"fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna, fcPrERefeEsta,fiReserva, fcProvision) " +
							"VALUES (";
					// Numeric values are formatted straight into the SQL. The order number again
					// gets its comma replaced so a comma-decimal locale does not break the
					// statement.
					cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%d", piShCentro) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + ",";
					cComm2 += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";
					// Line number of the main line the offer belongs to, with the new subline
					// number after it.
					cComm2 += String.format(Locale.getDefault(), "%03d", iTmpUltiL) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", iLiS) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%03d", lizzPrs) + ",?,?,?,";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzTiV) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzSec) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzDiv) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzFam) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzSuf) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzGru) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzFab) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzMar) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%d", iVtaMedi) + ",";
					cComm2 += MdShared.FloatToString(ldzzMul, 2) + ",";
					cComm2 += MdShared.FloatToString(dVtaUCom, 0) + ",";
					cComm2 += MdShared.FloatToString(dVtaULog, 0) + ",";
					cComm2 += MdShared.FloatToString(oArticulo.getLogBase(), 0) + ",";
					cComm2 += MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ",";
					cComm2 += MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";
					// Unit and storage quantities are fixed at zero. The offer quantity goes into
					// the logistic, purchase, consumption and sale columns that follow.
					cComm2 += String.format(Locale.getDefault(), "%d", 0) + ","; // fiUnd
					cComm3 = MdShared.FloatToString(0.0f, 2) + ","; // fdCANAlm
					cComm3 += MdShared.FloatToString(0.0f, 2) + ","; // fdCANBas
					cComm3 += MdShared.FloatToString(dVtaLog, 2) + ",";
					cComm3 += MdShared.FloatToString(dVtaCom, 2) + ",";
					cComm3 += MdShared.FloatToString(dVtaCsm, 2) + ",";
					cComm3 += MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
					cComm3 += "?,"; // fcEnvAlmCod
					cComm3 += String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + ",";
					cComm3 += MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?,";
					cComm3 += MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
					cComm3 += "?,"; // fcEnvBasCod
					cComm3 += String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + ",";
					cComm3 += MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?,";
					cComm3 += MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";
					cComm4 = "?,"; // fcEnvLogCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
					cComm4 += "?,"; // fcEnvComCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvComTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
					cComm4 += "?,"; // fcEnvCsmCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
					cComm4 += "?,"; // fcEnvPesCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
					cComm4 += MdShared.FloatToString(0.0f, piDeciCan) + ","; // fdTara
					// Offer price, followed by a literal '%' discount type.
					cComm4 += MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%',";
					cComm4 += MdShared.FloatToString(0.0f, piDeciDto) + ","; // fdDto
					cComm4 += "?,"; // fcDtoPP
					cComm4 += MdShared.FloatToString(dImpPV, 6) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaGTR) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaTipoTR) + ",";
					cComm4 += MdShared.FloatToString(dVtaITR, 6) + ",'0','0','0',";
					cComm4 += MdShared.FloatToString(0.0f, 2) + ","; // fdFia
					cComm4 += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getLogPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getSumPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getComVol(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',"; // fiProm
					cComm4 += "?,";
					cComm4 += "?,";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaOfeTip) + ",";
					cComm4 += MdShared.FloatToString(dVtaOfeVal, piDeciPre) + ",";
					cComm4 += MdShared.FloatToString(dVtaOfeAdi, piDeciPre) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaOfeApl) + ",0,'',0,'','','',0,0,0,";
					cComm4 += "?,"; //Trazabilidad
					cComm4 += "?,'',"; //Recuperación
					// BuscaTarifa is called twice, once for the tariff price and once for the
					// adjusted price.
					cComm4 += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',"; // fdPrTarifa
					cComm4 += MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","; // fdUndCan
					cComm4 += MdShared.FloatToString(oArticulo.getTol(), 4) + ",";
					cComm4 += MdShared.FloatToString(pdTamU, 6) + ","; //fdTamU
					cComm4 += MdShared.FloatToString(pdTamC, 6) + ","; //fdTamC
					cComm4 += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","; // fdPrAju
					cComm4 += "'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";
					cComm4 += "?,"; // fcPelTipoIva
					cComm4 += "?, "; // fcClasesART
					cComm4 += "?, "; // fcClaveAP
					cComm4 += MdShared.floatToString(dPreEPorc, 5) + ", ";
					cComm4 += "?,0,'0')";

					cCommand = cComm1 + cComm2 + cComm3 + cComm4;
					// Binds the 29 text values in placeholder order through fxArgs.
					db.execSQL(cCommand, fxArgs(pcShPedido, pcShSerie, lczzArt, cTienePress, oArticulo.getDOS(),
							cVtaDes, lczzTip, oArticulo.getGEsUnd(),
							lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
							lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
							lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
							oArticulo.getDtopp(), cVtaOfe, cVtaOfeCla, lczzTrz, lczzRecu,
							lczzTiV1, cClaseART, cClaveAG, cPreERefe));
				} while (rdr.moveToNext());
			}
			rdr.close();
		}catch(Exception e){
			// Any exception ends the loop for the remaining groups. Deletions and inserts already
			// done stay, since no transaction is opened here.
			this.AvisoSale("ERROR (fxCOfe)", e.getMessage(), "");
		}
	}

	/**
	 * Converts each value with String.valueOf, so numbers become their text form and a null value
	 * is bound as the text "null".
	 */
	private static String[] fxArgs(Object... aValores) {
		String[] aArgs = new String[aValores.length];
		for (int i = 0; i < aValores.length; i++) {
			aArgs[i] = String.valueOf(aValores[i]);
		}
		return aArgs;
	}
}
