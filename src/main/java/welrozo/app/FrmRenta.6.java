package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpCalProm;
import welrozo.bbdd.GestorTmpNew;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromExt;
import welrozo.beans.Residuos;
import welrozo.beans.TmpCalProm;
import welrozo.beans.TmpNewArt;

public class FrmRenta extends Activity {
	private SQLiteDatabase db;
	
	private Agente oAgente;
	private General oGeneral;
	private Articulo oArticulo;
	private Articulo oArtEnv;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private Residuos oResiduos;
	private TmpCalProm oTmpCalProm;
	private PromExt oPromExt;
	private TmpNewArt oTmpNewArt;
	
	private GestorArt gestorART;
	private GestorPedLIN gestorPEDLIN;
	private GestorResiduos gestorTR;
	private GestorTmpNew gestorTmpNew;
	private GestorTmpCalProm gestorTMPROM;
	private GestorPromExt gestorPROMEXT;
	
	/**
	 * Key of the order being recalculated. Every query, delete and insert here filters on it.
	 */
	private String pcShEmisor;
	private String pcShPedido;
	private String pcShSerie;
	private float pdShNumero;
	private int piShEjer;
	private int piShCentro;
	private String pcDos;
	
	/**
	 * These carry results back from pLeeCanPreOfe10 and pLeeCanProOfe07, and they are cleared
	 * before each call.
	 */
	private int piApl10 = 0;
	private float pdCan07 = 0;
	private float pdAdi07 = 0;
	private float pdPre10 = 0;
	
	/**
	 * Decimal places used when quantities, prices and discounts are written into the new line.
	 */
	private int piDeciDto;
	private int piDeciPre;
	private int piDeciLin;
	private int piDeciCan;
	
	/**
	 * Sizes filled by fxTamC and written to fdTamU and fdTamC.
	 */
	private float pdTamC;
	private float pdTamU;

	/**
	 * Rebuilds the promotion sublines of the current order. First, earlier sublines of promoted
	 * lines are deleted. Next, main lines are totalled per promotion key into TmpCalProm. Finally,
	 * each group whose promotion gives a non-zero result gets one new subline under its last line.
	 * Needs db, oGeneral, oAgente, oPedidosCab, the gestores and the order key fields set.
	 */
	private void fxCPrE() {
		String lczzEnvAlmCod = "";
		String lczzEnvBasCod = "";
		String lczzEnvLogCod = "";
		String lczzEnvComCod = "";
		String lczzEnvCsmCod = "";
		String lczzEnvPesCod = "";
		String lczzEnvAlmTav = "0";
		String lczzEnvBasTav = "0";
		String lczzEnvLogTav = "0";
		String lczzEnvComTav = "0";
		String lczzEnvCsmTav = "0";
		String lczzEnvPesTav = "";
		String lczzTrz = "0";
		String lczzArt = "";
		String lczzRecu = "0";
		String lczzDes = "";
		String lczzTiV = "";
		String cVtaPrE = "";
		String cVtaPrECla = "";
		String cVtaDes = "";
		String lczzTip1 = "";
		String cTmpClave = "";
		String cComm = "";
		String cComm1 = "";
		String cComm2 = "";
		String cComm3 = "";
		String cComm4 = "";
		String cTienePress = "0";
		String cClaseART = "";
		String cClaveAG = "";
		
		String cPreERefe="";
		float dPreEPorc = 0;
		
		float ldzzEnvAlmTar = 0;
		float ldzzEnvBasTar = 0;
		float ldzzEnvLogTar = 0;
		float ldzzEnvComTar = 0;
		float ldzzEnvCsmTar = 0;
		float ldzzEnvPesTar = 0;
		float dVtaCan = 0;
		float dVtaPre = 0;
		float dVtaCsm = 0;
		float dUCom = 0;
		float dCom = 0;
		float dULog = 0;
		float dLog = 0;
		float ldzzEnvAlmCan = 0;
		float ldzzEnvBasCan = 0;
		float ldzzEnvLogCan = 0;
		float ldzzEnvComCan = 0;
		float ldzzEnvCsmCan = 0;
		float ldzzEnvPesCan = 0;
		float ldzzSumTam = 0;
		float ldzzUndCsm = 0;
		float ldVal = 0;
		float ldAdi = 0;
		float dImpPV = 0;
		float dImpTR = 0;
		float ldzzMul = 0;
		float ldzzUCom = 0;
		float ldzzULog = 0;
		
		int liSul = 0;
		int iTmpUltiL = 0;
		int liTip = 0;
		int liObsPrs = 0;
		int iTmpTipo = 0;
		int iTipoTR = 0;
		int iGrupoTR = 0;
		int lizzTiV = 0;
		int lizzSec = 0;
		int lizzDiv = 0;
		int lizzFam = 0;
		int lizzSuf = 0;
		int lizzGru = 0;
		int lizzFab = 0;
		int lizzMar = 0;
		int lizzPrs = 0;
		int lizzEnvAlmPrs = 0;
		int lizzEnvBasPrs = 0;
		int lizzEnvLogPrs = 0;
		int lizzEnvComPrs = 0;
		int lizzEnvCsmPrs = 0;
		int lizzEnvPesPrs = 0;
		int iMedida = 0;
		
		float ldCalCanPrE = 0;
		float ldCan = 0;
		
		String lcCla = "";
		String lcClaA = "";
		String lcClaC = "";
		String lcxArt = "";
		String lcxTig = "";
		String lcxCli = "";
		String lcObsArt = "";
		
		int iNum = 0;
		
		float dTmpCanti = 0;
		float dTmpImpo = 0;
		
		Cursor rdr;
		Cursor rdr1;
		Cursor rdrp;
		
		try
		{
			// This table is scratch space for the calculation. It is emptied first so totals from
			// an earlier run are never added again.
			db.execSQL("DELETE FROM TmpCalProm");
			// The first pass takes only type 10 promotion lines. The second takes every other type
			// except 12. Both take only lines with fcPrE = '1', a non-empty key, fcTeleventa = '0'
			// and fcPrEApliFra = '1'.
			String cSql = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu ";
			cSql = cSql + "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			cSql = cSql + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer);
			cSql = cSql + " AND PedidosLin.fcSer = ?";
			cSql = cSql + " AND PedidosLin.fiCen = "+ String.format(Locale.getDefault(), "%d", piShCentro);
			cSql = cSql + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor));
			// The number is formatted with the default locale and any decimal comma becomes a dot,
			// so 12,000000 is written as 12.000000.
			cSql = cSql + " AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			cSql = cSql + " AND PedidosLin.fcPrE = '1' ";
			cSql = cSql + "AND " ;
			cSql = cSql + "PedidosLin.fcPrECla <> '' ";
			cSql = cSql + "AND PedidosLin.fcTeleventa = '0' " ;
			cSql = cSql + "AND ";
			cSql = cSql + "PedidosLin.fiPrETipo = 10 ";
			cSql = cSql + "AND PedidosLin.fcPrEApliFra = '1'" ;
			cSql = cSql + "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea" ;
			rdr = db.rawQuery(cSql, new String[] { pcShPedido, pcShSerie });

			if (rdr.moveToFirst()){
				do{
					if (rdr.getInt(1) == 0){
						lczzRecu = "";
						String lczzRecog = "0";
						// Character 6 of cVar2 decides whether returns are totalled apart. With
						// "2", every negative quantity goes to the recog "1" group. With "1", only
						// negative lines not marked "R" do. If cVar2 is shorter than six
						// characters, substring throws and the whole method ends at the outer
						// catch.
						if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && rdr.getFloat(2) < 0) {
							lczzRecog = "1";
						}
						if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && (rdr.getFloat(2) < 0 && !rdr.getString(6).trim().equals("R"))) {
							lczzRecog = "1";
						}						
						oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), lczzRecog);
						if (null == oTmpCalProm){
							iNum = gestorTMPROM.siguienteID();
							gestorTMPROM.GrabaTmp(iNum, pcDos, rdr.getString(4), rdr.getInt(5), 0, 0, 0, 0, lczzRecog, lczzRecu);
							oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), lczzRecog);
						}
						// Totals are kept per pcDos, key and recog flag. Each line's amount is
						// rounded to piDeciLin before it is added, so the group amount is a sum of
						// rounded line amounts. For example, 3 x 1.333 and 2 x 1.333 with two
						// decimals give 4.00 + 2.67 = 6.67.
						dTmpCanti = oTmpCalProm.getCantidad() + rdr.getFloat(2);
						dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(((rdr.getFloat(2) * rdr.getFloat(3))), piDeciLin);
						// Once any line of a group is marked "R", the group is written back with
						// "R". Otherwise the value read from the group is carried forward.
						if (rdr.getString(6).trim().equals("R")) {
							lczzRecu = "R";
						} else {
							lczzRecu = oTmpCalProm.getcRecu();
						}
						// Lines arrive ordered by line number, so the last line number written for
						// a group is its highest one.
						gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCanti, dTmpImpo, rdr.getInt(0), rdr.getFloat(3), lczzRecog, lczzRecu);
					} else {
						// Sublines on these lines are earlier promotion results. They are deleted
						// so they are rebuilt from fresh totals and never counted into them.
						gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, rdr.getInt(0), rdr.getInt(1));
					}
				} while (rdr.moveToNext());
			}
			rdr.close();
			cSql = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu ";
			cSql = cSql + "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			cSql = cSql + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer);
			cSql = cSql + " AND PedidosLin.fcSer = ?";
			cSql = cSql + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro);
			cSql = cSql +  " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor));
			cSql = cSql +  " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			cSql = cSql +  " AND PedidosLin.fcPrE = '1' ";
			cSql = cSql +  "AND ";
			cSql = cSql +  "PedidosLin.fcPrECla <> '' ";
			cSql = cSql +  "AND PedidosLin.fcTeleventa = '0' ";
			cSql = cSql +  "AND ";
			cSql = cSql +  "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";
			cSql = cSql +  "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea" ;
			rdrp = db.rawQuery(cSql, new String[] { pcShPedido, pcShSerie });

			if (rdrp.moveToFirst()){
				do{
					if (rdrp.getInt(1) == 0){
						lczzRecu = "";
						String lczzRecog = "0";
						if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && rdrp.getFloat(2) < 0) {
							lczzRecog = "1";
						}
						if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && (rdrp.getFloat(2) < 0 && !rdrp.getString(9).trim().equals("R"))) {
							lczzRecog = "1";
						}						
						oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), lczzRecog);
						if (null == oTmpCalProm){
							iNum = gestorTMPROM.siguienteID();
							gestorTMPROM.GrabaTmp(iNum, pcDos, rdrp.getString(4), rdrp.getInt(5), 0, 0, 0, 0, lczzRecog, lczzRecu);
							oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), lczzRecog);
						}
						dTmpCanti = oTmpCalProm.getCantidad() + rdrp.getFloat(2);
						dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(((rdrp.getFloat(2) * rdrp.getFloat(3))), piDeciLin);
						if (rdrp.getString(9).trim().equals("R")) {
							lczzRecu = "R";
						} else {
							lczzRecu = oTmpCalProm.getcRecu();
						}
						gestorTMPROM.ReGrabaTmp(pcDos, rdrp.getString(4), rdrp.getInt(5), dTmpCanti, dTmpImpo, rdrp.getInt(0), rdrp.getFloat(3), lczzRecog, lczzRecu);
					} else {
						if ((rdrp.getInt(5) == 3) || (rdrp.getInt(5) == 7) || (rdrp.getInt(5) == 12)) {
							oPedidosCab.getDocDoc().trim().equals("Pedido");
						}
						gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, rdrp.getInt(0), rdrp.getInt(1));
					}
				} while (rdrp.moveToNext());
			}
			rdrp.close();
			cSql = "SELECT * FROM TmpCalProm";
			rdr1 = db.rawQuery(cSql, null);
			if (rdr1.moveToFirst()){
				do{
					// The promotion key holds article, classification and customer fields at fixed positions
					lcCla = rdr1.getString(2);
					// The key must be at least 95 characters long, or substring throws. Positions
					// 15-41, 51-76 and 79-85 hold numeric fields, and 76-79 holds a code that is
					// left-padded to 3.
					lcxArt = lcCla.substring(0, 15);
					if (lcxArt.trim().equals("")) {
						lcxArt = "               ";
					} else {
						// A code starting with a space keeps its padding; any other code is
						// trimmed. A blank article is passed as 15 spaces and a blank customer as
						// 10.
						if (!lcxArt.substring(0, 1).equals(" ")) {
							lcxArt = lcxArt.trim();
						}
					}
					lcxCli = lcCla.substring(41, 51);
					if (lcxCli.trim().equals("")){
						lcxCli = "          ";
					} else {
						if (!lcxCli.substring(0, 1).equals(" ")) {
							lcxCli = lcxCli.trim();
						}
					}	
					lcxTig = MdShared.LPAD(lcCla.substring(76, 79), 3);
					liTip = 0;
					ldVal = 0;
					ldAdi = 0;
					liObsPrs = 0;
					lcObsArt = "";
					lcClaA = lcCla.substring(85, 90);
					lcClaC = lcCla.substring(90, 95);
					oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)), StringToInteger(lcCla.substring(19, 22)), StringToInteger(lcCla.substring(22, 26)), StringToInteger(lcCla.substring(26, 29)), StringToInteger(lcCla.substring(29, 32)), StringToInteger(lcCla.substring(32, 35)), StringToInteger(lcCla.substring(35, 38)), StringToInteger(lcCla.substring(38, 41)), lcxCli, StringToInteger(lcCla.substring(51, 55)), StringToInteger(lcCla.substring(55, 58)), StringToInteger(lcCla.substring(58, 61)), StringToInteger(lcCla.substring(61, 64)), StringToInteger(lcCla.substring(64, 67)), StringToInteger(lcCla.substring(67, 70)), StringToInteger(lcCla.substring(70, 73)), StringToInteger(lcCla.substring(73, 76)), lcxTig, StringToInteger(lcCla.substring(79, 82)), StringToInteger(lcCla.substring(82, 85)), lcClaA, lcClaC, 0);
					if (oPromExt != null) {
						liTip = oPromExt.getTipo();
						switch (liTip)
						{
							case 2:
								ldVal = oPromExt.getCan1();
								ldAdi = oPromExt.getCan2();
								break;
							case 3:
								ldVal = oPromExt.getCan1();
								ldAdi = oPromExt.getCan2();
								lcObsArt = oPromExt.getObs();
								liObsPrs = oPromExt.getObsPres();
								break;
							case 4:
								ldVal = MdShared.Redondea(oPromExt.getVal(), oGeneral.getDeciDto());
								break;
							case 9:
								ldAdi = oPromExt.getVal();
								break;
							case 8:
								ldVal = oPromExt.getVal();
								break;
						}
					}
					
					// TmpCalProm columns used: 2 key, 3 type, 4 quantity, 5 amount, 6 last line, 9
					// recovery flag. The amount is rounded again to piDeciLin.
					cTmpClave = rdr1.getString(2);		  
					iTmpTipo = rdr1.getInt(3);
					dTmpCanti = rdr1.getFloat(4);
					dTmpImpo = MdShared.Redondea(rdr1.getFloat(5), piDeciLin);
					iTmpUltiL = rdr1.getInt(6);
					// A type 9 promotion on a type 10 group is stored as type 10. Both types use
					// the same table calculation here.
					if (liTip == 9 && iTmpTipo == 10) {
						liTip = 10;
					}

					ldCalCanPrE = 0;
					switch (liTip)
					{
						case 2:
							if (ldVal != 0){
							// Free units per complete lot of A. For example, 7 units on a 3x2
							// promotion give (int)(7/3) = 2 lots, and 2 x (3 - 2) = 2 units. The
							// cast cuts toward zero, so a negative return group gives a negative
							// result: -7 gives -2.
							ldCalCanPrE = ( (int) (dTmpCanti / ldVal) * (ldVal - ldAdi));
							ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciCan());
							}
							break;
							
						case 3:
							if (!lcObsArt.trim().equals("")) {
								// Gift units per complete lot of ldVal, computed only when a gift
								// article is set. For example, 10 units with lot 4 and 1 gift give
								// 2 x 1 = 2.
								ldCalCanPrE = ((int) (dTmpCanti / ldVal)) * ldAdi; 
								ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciCan());
							} else {
								ldCalCanPrE = 0;
							}
							break;
							
						case 4:
							// A percentage of the group amount. For example, 250.00 at 5 % gives
							// 12.50, rounded to the price decimals.
							ldCalCanPrE = dTmpImpo * ldVal / 100;
							ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciPre());
							break;
							
						case 9:
							piApl10 = 0;
							pdPre10 = 0;
							ldCan = dTmpCanti;
							// The helper reports through piApl10 and pdPre10, so both are cleared
							// first. If pdPre10 stays 0, nothing is computed. Mode 1 is a
							// percentage of the amount. Mode 2 is an amount per unit. Mode 3 is
							// the difference down to a fixed unit price: 10 units for 120.00 at
							// 10.00 each give 120.00 - 100.00 = 20.00.
							pLeeCanPreOfe10(ldAdi, ldCan);
							if (pdPre10 != 0) {
								if (piApl10 == 1) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpImpo/100, oGeneral.getDeciPre());
								if (piApl10 == 2) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpCanti, oGeneral.getDeciPre());
								if (piApl10 == 3) ldCalCanPrE = MdShared.Redondea(dTmpImpo-pdPre10*dTmpCanti, oGeneral.getDeciPre());
							}
							break;
							
						case 10:
							piApl10 = 0;
							pdPre10 = 0;
							ldCan = dTmpCanti;
							pLeeCanPreOfe10(ldAdi, ldCan);
							if (pdPre10 != 0) {
								if (piApl10 == 1) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpImpo/100, oGeneral.getDeciPre());
								if (piApl10 == 2) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpCanti, oGeneral.getDeciPre());
								if (piApl10 == 3) ldCalCanPrE = MdShared.Redondea(dTmpImpo-pdPre10*dTmpCanti, oGeneral.getDeciPre());
							}
							break;
							
						case 8:
							ldCalCanPrE = dTmpCanti * ldVal;
							ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciPre());
							break;
							
						case 7:
							ldCan = dTmpCanti;
							pdCan07 = 0;
							pdAdi07 = 0;
							// pdCan07 and pdAdi07 come back from the helper, and a zero in either
							// gives no gift. For example, 25 units with lot 12 and 1 gift give
							// TruncaENT(25/12) x 1 = 2.
							pLeeCanProOfe07("P", lcCla, ldCan);
							if (pdCan07 != 0 && pdAdi07 !=0) {
								ldCalCanPrE = MdShared.Redondea(TruncaENT(dTmpCanti / pdCan07) * pdAdi07, oGeneral.getDeciCan());  
							}
							break;
					}

					if (ldCalCanPrE != 0){
						// Groups whose last line is 0 or 999999 get no subline. Inside a do-while,
						// continue still runs moveToNext, so processing goes on with the next
						// group.
						if (iTmpUltiL == 0 || iTmpUltiL == 999999) continue;
						oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
						if (null != oPedidosLin){
							lczzArt = oPedidosLin.getArticulo();
							lizzPrs = oPedidosLin.getPress();
							lczzDes = oPedidosLin.getDesc();
							lczzTip1 = oPedidosLin.getTipArt();
							lczzRecu = oPedidosLin.getRecu();
							if (rdr1.getString(9).trim().equals("R")) {
								lczzRecu = "R";
							}
							lizzTiV = oPedidosLin.getTIVA();
							lczzTiV = oPedidosLin.getcTipoIVa();
							lizzSec = oPedidosLin.getSecc();
							lizzDiv = oPedidosLin.getDiv();
							lizzFam = oPedidosLin.getFam();
							lizzSuf = oPedidosLin.getSf();
							lizzGru = oPedidosLin.getGru();
							lizzFab = oPedidosLin.getFab();
							lizzMar = oPedidosLin.getMar();
							ldzzMul = oPedidosLin.getMulti();
							ldzzUCom = oPedidosLin.getUCom();
							ldzzULog = oPedidosLin.getULog();
							lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
							lizzEnvAlmPrs =  oPedidosLin.getEnvAlmPrs();
							ldzzEnvAlmCan =  oPedidosLin.getEnvAlmCan();
							lczzEnvBasCod = oPedidosLin.getEnvBasCod();
							lizzEnvBasPrs =  oPedidosLin.getEnvBasPrs();
							ldzzEnvBasCan =  oPedidosLin.getEnvBasCan();
							lczzEnvLogCod = oPedidosLin.getEnvLogCod();
							lizzEnvLogPrs =  oPedidosLin.getEnvLogPrs();
							ldzzEnvLogCan =  oPedidosLin.getEnvLogCan();
							lczzEnvComCod = oPedidosLin.getEnvComCod();
							lizzEnvComPrs =  oPedidosLin.getEnvComPrs();
							ldzzEnvComCan =  oPedidosLin.getEnvComCan();
							lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
							lizzEnvCsmPrs =  oPedidosLin.getEnvCsmPrs();
							ldzzEnvCsmCan =  oPedidosLin.getEnvCsmCan();
							lczzEnvPesCod = oPedidosLin.getEnvPesCod();
							lizzEnvPesPrs =  oPedidosLin.getEnvPesPrs();
							ldzzEnvPesCan =  oPedidosLin.getEnvPesCan();

							oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), "%03d", lizzPrs), true);
							if (oArticulo != null) {
								ldzzSumTam = oArticulo.getSumTam();
								ldzzUndCsm = oArticulo.getUndCsm();
								lczzTrz = oArticulo.getTrz();
							}
							liSul = gestorPEDLIN.NumSubLineas(iTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero) + 1;
							cVtaDes = lczzDes;
							switch (liTip)
							{
								case 2:
									if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
										cVtaDes = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + " % )";
									} else {
										cVtaDes = oPromExt.getDesc();
									}
									// Free units go out as a negative quantity at the line's net
									// price. A 10.00 price with a 10 % discount gives 9.00, while
									// an "I" discount subtracts an amount instead. A net price
									// below zero is stored as 0.
									dVtaCan = 0 - ldCalCanPrE;
									dVtaPre = oPedidosLin.getPrecio();
									if (oPedidosLin.getDto() != 0) {
										if (oPedidosLin.getTDto().trim().equals("I")) {
											dVtaPre = MdShared.Redondea(dVtaPre - oPedidosLin.getDto(), oGeneral.getDeciPre());	
										} else {
											dVtaPre = MdShared.Redondea(dVtaPre - (oPedidosLin.getDto() * dVtaPre) / 100, oGeneral.getDeciPre());
										}
									}
									if (dVtaPre < 0) dVtaPre = 0;
									lczzTrz = "0";
									break;
									
								case 3:
								case 7:
									// Type 7 gives away the line's own article unless a
									// replacement entry exists for this key. Type 3 starts from
									// the promotion's article.
									if (liTip == 7) {
										lcObsArt = lczzArt;
										liObsPrs = lizzPrs;
									}
									try
									{
										oTmpNewArt = gestorTmpNew.lee(liTip, "P", lcCla);
										if (oTmpNewArt != null) {
											lcObsArt = oTmpNewArt.getcArt();
											liObsPrs = oTmpNewArt.getiPres();
										}
									}
									catch (Exception ex)
									{
										// Without a replacement entry the gift article stays as it is
									}								
									this.oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
									if (oArticulo != null) {
										lczzArt = lcObsArt;
										lizzPrs = liObsPrs;
										lczzDes = this.oArticulo.getDes();
										lczzTip1 = this.oArticulo.getTipArt();
										lizzTiV = this.oArticulo.getTiva();
										lczzTiV = this.oArticulo.getcTipoIva();
										if (lczzTiV.trim().equals("")) {
											// A blank tax key is built from the two-digit tax type
											// followed by "100000", padded to 40 characters. For
											// example, type 3 gives "03100000" plus spaces.
											lczzTiV = String.format(Locale.getDefault(), "%02d", lizzTiV) + "100000";
											lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
										}
										lizzSec = this.oArticulo.getSecc();
										lizzDiv = this.oArticulo.getDiv();
										lizzFam = this.oArticulo.getfam();
										lizzSuf = this.oArticulo.getSubf();
										lizzGru = this.oArticulo.getGru();
										lizzFab = this.oArticulo.getFab();
										lizzMar = this.oArticulo.getMar();
										ldzzMul = this.oArticulo.getMult();
										ldzzSumTam = this.oArticulo.getSumTam();
										ldzzUndCsm = this.oArticulo.getUndCsm();
										lczzTrz = this.oArticulo.getTrz();
										lczzEnvAlmCod = this.oArticulo.getEAlm();
										lizzEnvAlmPrs = this.oArticulo.getPreEAlm();
										ldzzEnvAlmCan = this.oArticulo.getCanEAlm();
										lczzEnvBasCod = this.oArticulo.getEBas();
										lizzEnvBasPrs = this.oArticulo.getPreEBas();
										ldzzEnvBasCan = this.oArticulo.getCanEBas();
										lczzEnvLogCod = this.oArticulo.getELog();
										lizzEnvLogPrs = this.oArticulo.getPreELog();
										ldzzEnvLogCan = this.oArticulo.getCanELog();
										lczzEnvComCod = this.oArticulo.getECom();
										lizzEnvComPrs = this.oArticulo.getPreECom();
										ldzzEnvComCan = this.oArticulo.getCanECom();
										lczzEnvCsmCod = this.oArticulo.getECsm();
										lizzEnvCsmPrs = this.oArticulo.getPreECsm();
										ldzzEnvCsmCan = this.oArticulo.getCanECSm();
										lczzEnvPesCod = this.oArticulo.getEPes();
										lizzEnvPesPrs = this.oArticulo.getPreEPes();
										ldzzEnvPesCan = this.oArticulo.getCanEPes();

										if (liTip == 3) {
											cVtaDes = "(P-OBSQ)" + lczzDes.trim();
										} else {
											cVtaDes = "(P-PROM)" +  lczzDes.trim();
										}
										// Padding and then cutting makes the description exactly
										// 50 characters long.
										if (cVtaDes.length() <= 50) cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
										cVtaDes = cVtaDes.substring(0,50);
										// Gifts are stored with a positive quantity at price 0.
										dVtaCan = ldCalCanPrE;
										dVtaPre = 0;
										dVtaCsm = ldCalCanPrE;
										// For article type "2", consumption units equal the
										// quantity. Otherwise the quantity is divided by the
										// multiplier: 12 units with multiplier 6 give 2.
										if (lczzTip1.trim().equals("2")) {
											dVtaCsm = ldCalCanPrE;
										} else if (ldzzMul != 1) {
											dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
										}
										// Split into commercial and logistic units when they divide exactly
										if (ldzzUCom > 1) {
											// For example, 24 consumption units with a commercial
											// unit of 6 give 4 commercial units. With a logistic
											// unit of 2, the logistic value is 6 / 2 = 3. If 24
											// were not a multiple of 6, this branch would set no
											// split.
											if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
												dUCom = ldzzUCom;
												dCom = dVtaCsm / ldzzUCom;
												if (ldzzULog > 1 && dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
													dULog = ldzzULog;
													dLog = dUCom / ldzzULog;
												}
											}
										} else {
											if (ldzzULog > 1 && dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
												dUCom = ldzzUCom;
												dULog = ldzzULog;
												dCom = dVtaCsm;
												dLog = dVtaCsm / ldzzULog;
											}
										}
									}
									break;
									
								case 4:
									if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
										cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
									} else {
										cVtaDes = oPromExt.getDesc();
									}
									// The amount always goes into the price as a positive value,
									// and its sign moves to the quantity. So a 12.50 discount
									// becomes -1 unit at 12.50, and a negative result becomes +1
									// unit at 12.50.
									if (ldCalCanPrE > 0) {
										dVtaCan = -1;
										dVtaPre = ldCalCanPrE;
									} else {
										dVtaCan = 1;
										dVtaPre = 0 - ldCalCanPrE;
									}
									break;
									
								case 8:
									cVtaDes = oPromExt.getDesc();
									if (cVtaDes == null || cVtaDes.trim().equals("")) {
										cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
									}
											
									if (ldCalCanPrE > 0) {
										dVtaCan = -1;
										dVtaPre = ldCalCanPrE;
									} else {
										dVtaCan = 1;
										dVtaPre = 0 - ldCalCanPrE;
									}
									break;
								case 9:
								case 10:
									if (piApl10 == 1){
										if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
											cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
										} else {
											cVtaDes = oPromExt.getDesc();
										}
									}
									if (piApl10 == 2){
										if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
											cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
										} else {
											cVtaDes = oPromExt.getDesc();
										}
									}
									if (piApl10 == 3){
										if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
											cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
										} else {
											cVtaDes = oPromExt.getDesc();
										}
									}
									if (ldCalCanPrE > 0) {
										dVtaCan = -1;
										dVtaPre = ldCalCanPrE;
									} else {
										dVtaCan = 1;
										dVtaPre = 0 - ldCalCanPrE;
									}
								break;
							}

							// Packaging tares of a gift article, read only outside of orders and when packaging is managed
							if (liTip == 3 || liTip == 7) {
								if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
									// Blank codes and "-1" mean no packaging at that level and are
									// not looked up.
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
							}
							// Packaging quantities of zero or less are stored as 1.
							if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
							if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
							if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
							if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
							if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
							if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
							cVtaPrE = "1";
							cVtaPrECla = cTmpClave;

							// The new subline number is one past the count of existing sublines.
							// If that number is already in use, the group is skipped and the
							// existing line is left as it is.
							if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, liSul)) continue;
							cTienePress = "0";
							if (MdShared.isNumerico(this.oArticulo.getMed(), 0)) {
								StringToInteger(this.oArticulo.getMed());
							}
							if (TienePrese(lczzArt)) cTienePress = "1";
							// If character 10 of CAM is "0", the PV amount stays 0. A CAM shorter
							// than ten characters makes substring throw.
							if (oAgente.getCAM().substring(9,10).trim().equals("0")) {
								dImpPV = 0;
							} else {
								dImpPV = this.oArticulo.getPV();
							}
							iTipoTR = 0;
							iGrupoTR = 0;
							dImpTR = 0;
							// The residue group and its amount are added when character 9 of CAM
							// is "0", or when the header's TipoTR and TR are both other than "0".
							if (oAgente.getCAM().substring(8,9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
								iGrupoTR = this.oArticulo.getTR();
								this.oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
								if (this.oResiduos != null) {
									iTipoTR = StringToInteger(this.oResiduos.getTipo());
									dImpTR = this.oResiduos.getImporte();
								}
							}
							if (MdShared.isNumerico(this.oArticulo.getMed().trim(), 0)) {
								iMedida = Integer.parseInt(this.oArticulo.getMed().trim());	
							} else {
								// A non-numeric measure is stored as 6.
								iMedida = 6;
							}
							// fxTamC fills pdTamC and pdTamU. They are cleared first so sizes from
							// an earlier group are not reused.
							pdTamC = 0;
							pdTamU = 0;
							fxTamC(lczzTip1, ldzzSumTam, ldzzMul, ldzzUndCsm);
							cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
							cClaveAG = "";
							iNum = gestorPEDLIN.siguienteID();

							cComm1 =  "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (";

							// Numbers are written into the statement text. Character values go
							// through ? so quotes inside them need no escaping.
							cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%04d", piShEjer) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", piShCentro) + ",";
							cComm2 = cComm2 + pcShEmisor + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%03d", iTmpUltiL) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", liSul) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%03d", lizzPrs) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzTiV) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzSec) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzDiv) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzFam) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzSuf) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzGru) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzFab) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzMar) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", iMedida) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(ldzzMul, 2) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(dUCom, 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(dULog, 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(this.oArticulo.getLogBase(), 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(this.oArticulo.getAlmBase(), 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(this.oArticulo.getUndAlm(), 2) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", 0) + ",";

							cComm3 = MdShared.FloatToString(0, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(0, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dLog, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dCom, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dVtaCsm, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvBasTar, 2) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

							cComm4 = "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvLogTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvComTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(0, piDeciCan) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%',";
							cComm4 = cComm4 + MdShared.FloatToString(0, piDeciDto) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(dImpPV, 6) + ",";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", iGrupoTR) + ",";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", iTipoTR) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(dImpTR, 6) + ",'0','0','0',";
							cComm4 = cComm4 + MdShared.FloatToString(0, 2) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getAlmPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getLogPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getComPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getSumPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getAlmVol(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getLogVol(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getComVol(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getSumVol(), 3) + ",";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", 0);
							cComm4 = cComm4 + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", liTip) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldVal, piDeciPre) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldAdi, piDeciPre) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + "?,'',";
							cComm4 = cComm4 + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getPesAprox(), 4) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getTol() , 4) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(pdTamU, 6) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(pdTamC, 6) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(BuscaTarifa(), piDeciPre);
							cComm4 = cComm4 + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1',";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + "?, ";
							cComm4 = cComm4 + "?, ";
							cComm4 = cComm4 + dPreEPorc;
							cComm4 = cComm4 + ", ";
							cComm4 = cComm4 + "?";
							cComm4 = cComm4 + ",0)";

							cComm = cComm1 + cComm2  + cComm3 + cComm4;
							   
							// Values fill the ? placeholders strictly in order. The first eight go
							// to the article and description columns of cComm2. The next twelve go
							// to the packaging code and tare flag pairs. The rest go to fcDtoPP,
							// fcPrE, fcPrECla, fcTrz, fcRecu, fcPelTipoIva, fcClasesART, fcClaveAP
							// and fcPrERefeEsta. A new ? column needs its value at the same
							// position here.
							db.execSQL(cComm, new Object[] {
									pcShPedido, pcShSerie, lczzArt, cTienePress, this.oArticulo.getDOS(), cVtaDes, lczzTip1, this.oArticulo.getGEsUnd(),
									lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
									lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav, lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
									this.oArticulo.getDtopp(), cVtaPrE, cVtaPrECla, lczzTrz, lczzRecu, lczzTiV, cClaseART, cClaveAG, cPreERefe });
						}
					}
				}while (rdr1.moveToNext());
			}
			rdr1.close();
		}
		catch (Exception ex)
		{
			// Any failure ends the recalculation at the point reached and is reported with the
			// method name.
			AvisoSale("ERROR (fxCPrE)", ex.getMessage(), "");
		}
	}
}
