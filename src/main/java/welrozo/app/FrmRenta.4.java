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

public class FrmRenta extends Activity {


	//*********** ENLACE CON LA BASE DE DATOS
	private SQLiteDatabase db;
	private GestorArt gestorART;
	private GestorPedLIN gestorPEDLIN;
	private GestorOfertas gestorOFERTA;
	private GestorTmpNew gestorTmpNew;
	private GestorTmpCalOfe gestorTMPOF;
	private GestorResiduos gestorTR;

	//************ OBJETOS DE ENLACE CON LAS TABLAS
	private Articulo oArticulo;
	private PedidosLin oPedidosLin;
	private PedidosCab oPedidosCab;
	private Ofertas oOferta;
	private General oGeneral;
	private TmpCalOfe oTmpCalOfe;
	private TmpNewArt oTmpNewArt;
	private Agente oAgente;
	private Articulo oArtEnv;
	private Residuos oResiduos;	
	
	//************** VARIABLES INTERNAS 
	private String pcShEmisor;
	private float pdShNumero;
	private String pcShPedido;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcDos;
	private int piDeciPre;
	private int piDeciCan;
	private int piDeciDto;
	private int piDeciLin;
	
	/**
	 * These are set through fxTamC and written to fdTamC and fdTamU of the new subline.
	 */
	private float pdTamC;
	private float pdTamU;

	// parametros para ultimo valor de ofertas 
	private int piApl10=0;								// Aplicacion de la oferta o promocion
	private float pdCan07=0;							// OFERTA 7
	private float pdAdi07=0;							// OFERTA 7
	private float pdPre10=0;							// PROMOCION 10
	
	
	
	/**
	 * Recalculates the generated offer sublines of the current order. It deletes the old ones and
	 * adds up the offer lines into TmpCalOfe per offer key and sign. Then it computes each group's
	 * discount or gift and inserts it as a new subline under the group's last line.
	 */
	private void fxCOfe(){

		Cursor rDs;
		String lcCla;
		String lcxTig;
		String lcxArt;
		String lcxCli;
		String cTmpClave;
		String lcObsArt;
		int liObsPrs;
		int liTip;
		int liApl;
		float ldVal;
		float ldAdi;
		float ldCalCanOfe;
		float tmpCanti = 0;
		float tmpImpo = 0;
		int tmpUltiL = 0;
		String cComm;
		int lizzPrs;
		int lizzTiV;
		int lizzSec;
		int lizzDiv;
		int lizzFam;
		int lizzSuf;
		int lizzGru;
		int lizzFab;
		int lizzMar;
		String lczzArt;
		String lczzDes;
		String lczzTip;
		String cVtaDes;
		String cVtaOfe;
		String cVtaOfeCla;
		int iVtaOfeTip;
		float dVtaOfeVal;
		float dVtaOfeAdi;
		int iVtaOfeApl;
		String lczzEnvAlmCod;
		int lizzEnvAlmPrs;
		float ldzzEnvAlmCan;
		String lczzEnvBasCod;
		int lizzEnvBasPrs;
		float ldzzEnvBasCan;
		String lczzEnvLogCod;
		int lizzEnvLogPrs;
		float ldzzEnvLogCan;
		String lczzEnvComCod;
		int lizzEnvComPrs;
		float ldzzEnvComCan;
		String lczzEnvCsmCod;
		int lizzEnvCsmPrs;
		float ldzzEnvCsmCan;
		String lczzEnvPesCod;
		int lizzEnvPesPrs;
		float ldzzEnvPesCan;
		float vtaCan = 0;
		float vtaPre = 0;
		float vtaCsm = 0;
		int liReg;
		int liSul;
		float ldzzPre;
		float ldzzMul;
		float ldzzUCom;
		float ldzzULog;
		float ldzzSumTam = 0;
		float ldzzUndCsm = 0;
		String lczzTrz = "0";
		String envAlmTav="0";
		float envAlmTar=0;
		String envBasTav="0";
		float envBasTar=0;
		String envLogTav="0";
		float envLogTar=0;
		String envComTav="0";
		float envComTar=0;
		String envCsmTav="0";
		float envCsmTar=0;
		String envPesTav="";
		float envPesTar=0;
		float undCom=0;
		float com=0;
		float undLog=0;
		float log=0;
		String cTipoIva="";		
		String cNeg;
		String cRecu = "";
		float ldCan=0;
		String cClaseART = "";
		String cClaveAG = "";
		float dPreEPorc=(float) 0.00;
		String cPreERefe="";
		int iMedida = 6;
		String cTienePress="0";
		float dImpPV=0;
		int iGrupoTR=0;
		int iTipoTR=0;
		float dImpTR=0;
		
		try{
			// The temporary totals are emptied first; otherwise a second run would add the order's
			// quantities on top of the previous run's.
			db.execSQL("DELETE FROM TmpCalOfe");
			
			/********* SELECCION DE AGRUPACIONES DE OFERTAS ***********/
			String cDs = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu ";
					
			cDs += "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			cDs += " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer);
			cDs += " AND PedidosLin.fcSer = ?";
			cDs += " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro);
			cDs += " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor));
			// %f in a locale with a decimal comma gives "12,500000". The comma is swapped for a
			// dot so SQLite reads 12.5 as one number.
			cDs += " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".");
			
			cDs += " AND PedidosLin.fcOfe = '1' AND ";
			cDs += "PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
			cDs += "(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 ";
			cDs += "OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) ";
			// Lines are walked in line order and each rewrite passes the current line number. So
			// the last line of a group, read later as column 6, is the line the generated subline
			// is attached to.
			cDs += "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

			rDs = db.rawQuery(cDs, new String[] { pcShPedido, pcShSerie }); 	
		    if (rDs.moveToFirst()) {
		          //Recorremos el cursor hasta que no haya más registros
		          do {
		        	  	liReg = rDs.getInt(0);
		        	  	liSul = rDs.getInt(1);
		        	  	if (liSul!=0){
		      				if (rDs.getInt(5) == 3 || rDs.getInt(5) == 7) {
		        	  			oPedidosCab.getDocDoc().trim().equals("Pedido");
		        	  		}
		        	  		// las sublineas generadas se borran para recalcularlas
		        	  		gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liReg, liSul);	
		        	  	}else{
		        	  		// las cantidades negativas se agrupan aparte
		        	  		cNeg = "0";
		        	  		// The sixth character of cVar2 decides how negative quantities are
		        	  		// grouped. With "2", every negative line goes to its own group. With
		        	  		// "1", every negative line except residues does. cNeg is part of the
		        	  		// group key, so these lines never add into the positive totals.
		        	  		if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && rDs.getFloat(2)<0){
		        	  			cNeg = "1";
		        	  		}
		        	  		// no hago que se agrupen los articulos que son residuos
		        	  		if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && rDs.getFloat(2)<0
		        	  				&& !rDs.getString(9).trim().equals("R")){
		        	  			cNeg = "1";
	        	  			}	

		        	  		// A group is identified by the negative flag, pcDos and the line's
		        	  		// offer key. The first line of a group creates the row with zero
		        	  		// totals and reads it back, so the rewrite always has a row to add to.
		        	  		oTmpCalOfe = gestorTMPOF.lee(cNeg, pcDos ,rDs.getString(4));
		        	  		
		        	  		if (oTmpCalOfe == null ){
		        	  			// se añade uno nuevo
		        	  			int iNum = gestorTMPOF.siguienteID();
		        	  			gestorTMPOF.GrabaTmp(iNum, pcDos, rDs.getString(4), rDs.getInt(5), 0, 0, 0, 0, cNeg, "" );
		        	  			oTmpCalOfe = gestorTMPOF.lee(cNeg, pcDos ,rDs.getString(4));
		        	  		}
		        	  		// Each line's amount is rounded to the line decimals before it is
		        	  		// added to the group total. For example, 2 units at 1.50 add 2 to the
		        	  		// quantity and 3.00 to the amount. The residue mark stays "R" once any
		        	  		// line of the group carried it.
		        	  		gestorTMPOF.ReGrabaTmp(pcDos, rDs.getString(4), rDs.getInt(5), (oTmpCalOfe.getCantidad()+rDs.getFloat(2)), (oTmpCalOfe.getImporte()+ MdShared.Redondea(rDs.getFloat(2)*rDs.getFloat(3), piDeciLin)),
	        	  				liReg, rDs.getFloat(3), cNeg, 	(rDs.getString(9).trim().equals("R") ? "R" : oTmpCalOfe.getcRecu()));

		        	  	}
	
		          } while(rDs.moveToNext());
		    }
		    rDs.close();
		    

			/*********** PROMOCIONES **************************/
			cDs = "SELECT * FROM TmpCalOfe";
			// This pass reads TmpCalOfe by column position: 2 key, 4 summed quantity, 5 summed
			// amount, 6 line the subline hangs from, 7 unit value, 9 residue mark. Changing the
			// table's column order breaks every getXxx(n) below.
			rDs = db.rawQuery(cDs, null); 	
		    if (rDs.moveToFirst()) {
		          //Recorremos el cursor hasta que no haya más registros
		          do {
		        	  ldCalCanOfe = 0;
		        	  lcCla=rDs.getString(2);
		        	  // The group key is read by fixed positions: 0-15 article, 41-51 client,
		        	  // 76-79 the Tig code, and the numeric fields between them. It must be at
		        	  // least 91 characters long, or substring throws and the catch below ends the
		        	  // whole recalculation. A blank part is kept as full-width spaces. A part
		        	  // that starts with a space is kept as is. Any other part is trimmed.
		        	  lcxArt = lcCla.substring(0, 15);
		        	  if (lcxArt.trim().equals("")){
		        		  lcxArt = "               ";
		        	  }else if (!lcxArt.substring(0,1).trim().equals("")){
		        		  lcxArt = lcxArt.trim();
		        	  }
		        	  
		        	  lcxCli = lcCla.substring(41, 51);
		        	  if (lcxCli.trim().equals("")){
		        		  lcxCli = "          ";
		        	  }else if (!lcxCli.substring(0,1).trim().equals("")){
		        		  lcxCli = lcxCli.trim();
		        	  }
		        	  
		        	  lcxTig = lcCla.substring(76, 79);
		        	  if (lcxTig.trim().equals("")){
		        		  lcxTig = "   ";
		        	  }else if (!lcxTig.substring(0,1).trim().equals("")){
		        		  lcxTig = lcxTig.trim();
		        	  }
		        		// A group whose offer is not found keeps type 0, matches no case, gets no
		        		// discount and is skipped.
		        		liTip = 0;
		        		ldVal = 0;
		        		ldAdi = 0;
		        		liApl = 0;
		        		lcObsArt = "";
		        		liObsPrs = 0;
		        	  	// LEO LA OFERTA
		        	  	oOferta = gestorOFERTA.LeeOferta( StringToInteger(lcCla.substring(85, 91)), lcxArt, StringToInteger(lcCla.substring(15, 19)),
		        	  					StringToInteger(lcCla.substring(19, 22)), StringToInteger(lcCla.substring(22, 26)),                                         
		        	  					StringToInteger(lcCla.substring(26, 29)), StringToInteger(lcCla.substring(29, 32)),                                         
		        	  					StringToInteger(lcCla.substring(32, 35)), StringToInteger(lcCla.substring(35, 38)),                                         
		        	  					StringToInteger(lcCla.substring(38, 41)), lcxCli, StringToInteger(lcCla.substring(51, 55)),                                         
		        	  					StringToInteger(lcCla.substring(55, 58)), StringToInteger(lcCla.substring(58, 61)),                                         
		        	  					StringToInteger(lcCla.substring(61, 64)), StringToInteger(lcCla.substring(64, 67)),                                         
		        	  					StringToInteger(lcCla.substring(67, 70)), StringToInteger(lcCla.substring(70, 73)),                                         
		        	  					StringToInteger(lcCla.substring(73, 76)), lcxTig, StringToInteger(lcCla.substring(79, 82)),                                         
		        	  					StringToInteger(lcCla.substring(82, 85)));
						if(oOferta!=null){
							liTip = oOferta.getTipo();
							switch (liTip) {
								case 2:{
									ldVal = oOferta.getCan();
									ldAdi = oOferta.getAdi();
									break;
								}
								case 3:{
									ldVal = oOferta.getCan();
									ldAdi = oOferta.getAdi();
									lcObsArt = oOferta.getObs();
									liObsPrs = oOferta.getObsPres();									
									break;
								}
								case 5:{
									ldVal = oOferta.getCan();
									ldAdi = oOferta.getAdi();
									break;
								}
								case 9:{
									ldAdi = oOferta.getTari();
									break;
								}
								case 11:{
									ldVal = oOferta.getDto1();
									break;
								}
							}
							liApl = oOferta.getApli();
						}
						
						
		        	  	cTmpClave = rDs.getString(2);
		        	  	tmpCanti = rDs.getFloat(4);
						// The summed amount is rounded again to the line decimals before
						// percentages are applied to it.
						tmpImpo = MdShared.Redondea(rDs.getFloat(5), piDeciLin);
						tmpUltiL = rDs.getInt(6);
						
						switch (liTip) {
							case 2:{
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								if (ldVal!=0){
									// Only whole blocks of ldVal count, and each block gives ldVal
									// - ldAdi units. Example: 7 units with 3 x 2 gives 2 blocks,
									// so 2 units are credited.
									ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / ldVal) * (ldVal - ldAdi), oGeneral.getDeciCan());									
								}											
								break;
							}
							case 3:{
								if (!lcObsArt.trim().equals("")) {
									// The gift is only calculated when the offer names a gift
									// article. Example: 10 units with a block of 4 and 1 given
									// gives 2 gift units.
									ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / ldVal) * ldAdi, oGeneral.getDeciCan());									
								}
								break;
							}
							case 5:{
								if (ldVal!=0){
									// The discount is blocks x ldVal units at the value in column
									// 7, minus blocks x ldAdi. Example: 7 units with 3 a 2.50 at
									// 1.20 gives 2 x 1.20 x 3 = 7.20 minus 5.00, which is 2.20.
									ldCalCanOfe = (int) (tmpCanti / ldVal) * rDs.getFloat(7) * ldVal;
		        	  				if (ldCalCanOfe!=0){
										ldCalCanOfe = MdShared.Redondea(ldCalCanOfe - (int) (tmpCanti / ldVal) * ldAdi, oGeneral.getDeciPre());										
		        	  				}
		        				}
								break;
							}
							case 7:{
		 				          	ldCan = tmpCanti;
									// Reset before the call so values left by the previous group
									// are not reused when the lookup finds nothing.
									pdCan07 = 0;
									pdAdi07 = 0;
									pLeeCanProOfe07("O",lcCla,ldCan);
									if (pdCan07 != 0 && pdAdi07 != 0) {
										ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / pdCan07) * pdAdi07, oGeneral.getDeciCan());																				
									}
									break;
								}
							case 9:{
		 				          	ldCan = tmpCanti;
				                    // The table number for this type comes from getTari in ldAdi.
				                    // The call sets piApl10 and pdPre10; both are reset first for
				                    // the same reason as type 7.
				                    piApl10 = 0;
				                    pdPre10 = 0;
				                    pLeeCanPreOfe10(ldAdi,ldCan);
				                    if (pdPre10 != 0) {
				                    	if (piApl10 == 1){
				                    		// PROMOCION PERSONALIZADA: porcentaje sobre el importe
											ldCalCanOfe = MdShared.Redondea(pdPre10 * tmpImpo / 100, oGeneral.getDeciPre());											
	                    				}
				                    	if (piApl10 == 2){
				                    		// PROMOCION PERSONALIZADA: importe por unidad
											ldCalCanOfe = MdShared.Redondea(pdPre10 * tmpCanti, oGeneral.getDeciPre());
				                    	}
				                    	if (piApl10 == 3){
				                    		// REBAJA PVP
											ldCalCanOfe = MdShared.Redondea(tmpImpo - (pdPre10 * tmpCanti), oGeneral.getDeciPre());
				                    	}
	                    			}
                    				
								break;
							}
							case 11:{
		        	  			// Only complete pairs count. Example: 5 units at 2.00 makes 2
		        	  			// pairs, so the base is 4.00. With a 50 % discount that gives
		        	  			// 2.00.
		        	  			ldCalCanOfe = ((int) (tmpCanti / 2 )  * rDs.getFloat(7));
								if (ldCalCanOfe!=0){
		        	  	   	         if (liApl == 1){
		        	  					// Pongo el nuevo precio en función del descuento
										ldCalCanOfe = MdShared.Redondea(ldCalCanOfe * ldVal / 100, oGeneral.getDeciPre());											
		        	  	   	         }
		        	  	   	         if (liApl == 2){
										// The second unit is sold at ldVal, so the discount is the
										// base minus pairs x ldVal.
										ldCalCanOfe = MdShared.Redondea(ldCalCanOfe - (int) (tmpCanti / 2) * ldVal, oGeneral.getDeciPre());				        	  					
		        	  	   	         }
		        	  	   	         if (liApl == 3){
										// A fixed discount of ldVal per pair.
										ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / 2) * ldVal, oGeneral.getDeciPre());														        	  					
		        	  	   	         }
		        				}
							break;
							}
						}

						// Groups with no discount produce no subline. Neither do groups whose last
						// line is 0 or 999999.
						if (ldCalCanOfe==0){
							continue;
						}	
						if (tmpUltiL == 0){
							continue;
						}else {
							if (tmpUltiL== 999999){
								continue;
							}
						}	
						
						// Sub-line 0 is the order line itself; its data is the base for the new
						// subline.
						oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
					    		StringToInteger(pcShEmisor), pdShNumero, tmpUltiL, 0);
						
						if (oPedidosLin == null) continue;
						lczzArt = oPedidosLin.getArticulo();
						lizzPrs = oPedidosLin.getPress();
						lczzDes = oPedidosLin.getDesc();
						lczzTip = oPedidosLin.getTipArt();
						ldzzPre = oPedidosLin.getPrecio();
						lizzTiV = oPedidosLin.getTIVA();
						cTipoIva = oPedidosLin.getcTipoIVa();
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
						cRecu = oPedidosLin.getRecu();
						
						
						if (rDs.getString(9).trim().equals("R")){
							// estoy leyendo del temporal de ofertas.
							cRecu = "R";
						}  
						lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
						lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
						ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();
						lczzEnvBasCod = oPedidosLin.getEnvBasCod();
						lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
						ldzzEnvBasCan = oPedidosLin.getEnvBasCan();
						lczzEnvLogCod = oPedidosLin.getEnvLogCod();
						lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
						ldzzEnvLogCan = oPedidosLin.getEnvLogCan();
						lczzEnvComCod = oPedidosLin.getEnvComCod();

						lizzEnvComPrs = oPedidosLin.getEnvComPrs();
						ldzzEnvComCan = oPedidosLin.getEnvComCan();
						lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
						lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
						ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();
						lczzEnvPesCod = oPedidosLin.getEnvPesCod();
						lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
						ldzzEnvPesCan = oPedidosLin.getEnvPesCan();

						
						oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(),"%03d",lizzPrs), true);

						if (oArticulo != null){
							ldzzSumTam = oArticulo.getSumTam();
							ldzzUndCsm = oArticulo.getUndCsm();
							lczzTrz = oArticulo.getTrz();
							undCom = oArticulo.getUndCom();
							undLog = oArticulo.getUndLog();
						}
						
						// la nueva sublinea va detras de las existentes
						liSul = gestorPEDLIN.NumSubLineas(tmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

						cVtaDes = lczzDes;
						switch (liTip) {
							case 2:{
						        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
				            	    cVtaDes = "(-ATIPICO: "+
				            	    			MdShared.fFormataVer(ldVal,oGeneral.getDeciCan()).trim() + " x " +
				            	    			MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + ")-";
					            } else {
					            	cVtaDes = oOferta.getDesc();
					            }	
								
					            // Free units become a negative quantity at the line's own price.
					            vtaCan = 0 - ldCalCanOfe;
					            vtaPre = ldzzPre;
								
								lczzTrz = "0";
								break;
							}
							case 9:{
								//PRECIO PROMOCIONAL
								if (piApl10 == 1){
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")){
										cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
									} else {
										cVtaDes = oOferta.getDesc();
									}
								}
								if (piApl10 == 2){
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")){
										cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
									} else {
										cVtaDes = oOferta.getDesc();
									}
								}
				                if (piApl10 == 3){
				                	if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")){
				                		cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + "PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
				                	} else {
				                		cVtaDes = oOferta.getDesc();
				                	}
				                }
								
						        // Sign rule: a positive discount is written as quantity -1 at that
						        // price, and a negative one as +1 at its absolute value. The
						        // stored price is therefore never negative.
						        if (ldCalCanOfe > 0) {
					                vtaCan = -1;
					                vtaPre = ldCalCanOfe;
					            } else {
					            	vtaCan = 1;
					                vtaPre = 0 - ldCalCanOfe;
					            }
								
								lczzTrz = "0";
								break;
							}
							case 5:{
					            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
				            	    cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a " +
				            	    			MdShared.fFormataVer(ldAdi, oGeneral.getDeciPre()).trim();
					            } else {
					            	cVtaDes = oOferta.getDesc();
					            }	
					            
						        if (ldCalCanOfe > 0) {
					                vtaCan = -1;
					                vtaPre = ldCalCanOfe;
					            } else {
					            	vtaCan = 1;
					                vtaPre = 0 - ldCalCanOfe;
					            }
								lczzTrz = "0";
								break;
							}							
							case 11:{
					            if (liApl == 1) {
					                if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
				                		cVtaDes = "(-ATIPICO: 2a.Und."+
				                				MdShared.fFormataVer(ldVal, 2).trim() + " % DTO)-";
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
					                vtaCan = -1;
					                vtaPre = ldCalCanOfe;
					            } else {
					            	vtaCan = 1;
					                vtaPre = 0 - ldCalCanOfe;
					            }
								
								lczzTrz = "0";
								break;
							}
							case 3:
							case 7:{
								//// **** ofertas con articulo *************
	      						// QUIERE DECIR QUE HAY QUE CAMBIAR LA REFERENCIA
	      						if (liTip == 7){
	      							lcObsArt = lczzArt;
	      							liObsPrs = lizzPrs;
	      						}
	      						// BUSCO LA REFERENCIA DEL ARTICULO Y PRESENTACION
	      						oTmpNewArt = gestorTmpNew.lee(liTip, "O", lcCla);
	      						if (oTmpNewArt != null){
	    							lcObsArt = oTmpNewArt.getcArt();
	    							liObsPrs = oTmpNewArt.getiPres();
	      						}
	      						// LEO EL NUEVO ARTICULO
		      					oArticulo = gestorART.leeArt(lcObsArt,
		    							                     String.format(Locale.getDefault(),"%03d",liObsPrs), true);
		      					if (oArticulo != null) {
			      					// SI TIENE NUEVO ARTICULO . SI NO TIENE SE QUEDA EL ACTUAL
			      					// DATOS DEL NUEVO ARTICULO DE LA PROMOCION
			    					lczzArt = lcObsArt;
			    					lizzPrs = liObsPrs;
			    					lczzDes = oArticulo.getDes();
			    					lczzTip = oArticulo.getTipArt();
			    					lizzTiV = oArticulo.getTiva();
									
			    					// SI ESTA EN BLANCO EL CODIGO DEL IVA, INTENTA DETERMINARLO A PARTIR
									// DEL CAMPO TIVA NUMERICO.
									cTipoIva = oArticulo.getcTipoIva();
									// Example: tiva 21 becomes "21100000", padded to 40
									// characters.
									if (cTipoIva.trim().equals("")) {
										cTipoIva = String.format(Locale.getDefault(),"%02d",lizzTiV) + "100000";
										cTipoIva = MdShared.RPAD(cTipoIva.trim(), 40);
									}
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
									undCom = oArticulo.getUndCom(); 
									undLog = oArticulo.getUndLog();
									
									if (liTip == 3) {
				                		cVtaDes = "(A-OBSQ)"+
			                				lczzDes.trim();
			    					} else {
			                			cVtaDes = "(A-PROM)"+
		                					lczzDes.trim();
			    					}
									// The description always ends up exactly 50 characters long:
									// shorter text is padded and longer text is cut.
									if(cVtaDes.length() <= 50){
										cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50 );
									}
									cVtaDes = cVtaDes.substring(0,50);				
			    							
									// Gift lines carry the calculated units at price 0.
									vtaCsm = ldCalCanOfe;
									vtaCan = ldCalCanOfe;
									vtaPre = 0;

									// CONSUMO DEL ARTICULO
									if (lczzTip.trim().equals("2")) {
				        				vtaCsm = ldCalCanOfe;
				        			} else if (ldzzMul != 1) {
			            				// Hay que dividir por el multiplicador las unidades
			            	            vtaCsm = MdShared.Redondea(vtaCan /ldzzMul, oGeneral.getDeciCan());
		                    		}

									// REGENERAMOS CONSUMOS DEPENDIENDO DE LAS UNIDADES
				                    // POR COMPRA Y LOGISTICA
				                    if (ldzzUCom > 1) {
				                    	// POR UNIDADES DE COMPRA
				                    	if (vtaCsm/ldzzUCom == MdShared.Redondea(vtaCsm/ldzzUCom,0)){
											undCom = ldzzUCom;
				                        	// Paso a unidades de compra
				                        	com = vtaCsm/ldzzUCom;
				                        	// SI LAS UNIDADES DE COMPRA TAMBIEN SON UNA UNIDAD LOGISTICA
					                		if (ldzzULog>1 && undCom/ldzzULog == MdShared.Redondea(undCom/ldzzULog,0)){
						                		undLog = ldzzULog;
						                		// Paso a unidades Logisticas
						                		log = undCom/ldzzULog;
					                		}
					                	}
				                    } else if (ldzzULog>1 && vtaCsm/ldzzULog == MdShared.Redondea(vtaCsm/ldzzULog,0)){
		                				// Por unidades LOGISTICAS
										undCom = ldzzUCom;
										undLog = ldzzULog;
										com = vtaCsm;
		                				log = vtaCsm/ldzzULog;
				                    }
		      					}
								break;
							}
						}

						// TARAS DE LOS ENVASES DEL ARTICULO DE LA OFERTA
						if (liTip == 3 || liTip == 7) {
							if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
								if (!oGeneral.getEnvases().trim().equals("0")) {
									if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(),"%03d",lizzEnvAlmPrs))) {
											envAlmTar = oArtEnv.getTara();
											envAlmTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(),"%03d",lizzEnvBasPrs))) {
											envBasTar = oArtEnv.getTara();
											envBasTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(),"%03d",lizzEnvLogPrs))) {
											envLogTar = oArtEnv.getTara();
											envLogTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(),"%03d",lizzEnvComPrs))) {
											envComTar = oArtEnv.getTara();
											envComTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(),"%03d",lizzEnvCsmPrs))) {
											envCsmTar = oArtEnv.getTara();
											envCsmTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(),"%03d",lizzEnvPesPrs))) {
											envPesTar = oArtEnv.getTara();
											envPesTav = oArtEnv.getVArTara();
										}
									}
								}
							}
						}

						// las cantidades de envase nunca quedan a cero
						if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
						if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
						if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
						if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
						if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
						if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

						cVtaOfe = "1";
						cVtaOfeCla = cTmpClave;
						iVtaOfeTip = liTip;
						dVtaOfeVal = ldVal;
						dVtaOfeAdi = ldAdi;
						iVtaOfeApl = liApl;

	                    // If the subline already exists it is not inserted again, so re-running
	                    // the calculation does not duplicate it.
	                    if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
	                    							pdShNumero, tmpUltiL, liSul )) {
						   continue;
						}

	                	// COMPONGO LA CADENA.......
	                	cTienePress = "0";
	                	if (MdShared.isNumerico(oArticulo.getMed(), 0)){
	                		StringToInteger(oArticulo.getMed());
	                	}
	                	if (TienePrese(lczzArt)) cTienePress = "1";
	                	// The tenth character of the agent's CAM decides whether the PV amount is
	                	// written. The ninth, together with the header's TipoTR and TR, decides
	                	// whether residue group, type and amount are filled. CAM must be at least
	                	// 10 characters long.
	                	if (oAgente.getCAM().substring(9,10).trim().equals("0")){
                			dImpPV = 0;
                		}else {
                			dImpPV = oArticulo.getPV();
                		}
	                	if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))){
	                		// NO Se muestra Tipos Residuos
	                		iGrupoTR = 0;
	                		iTipoTR = 0;
	                		dImpTR = 0;
	                	} else {
	                		// SI se muestra el tipo de residuos
	                		iGrupoTR = oArticulo.getTR();
                			oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
	                		if (oResiduos != null){
	                			iTipoTR = StringToInteger(oResiduos.getTipo());	
	                			dImpTR = oResiduos.getImporte();
	                		} else {
	                			iTipoTR = 0;
	                			dImpTR = 0;
	                		}
	                	}
	                	// A non-numeric unit of measure falls back to 6.
	                	if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)){
	                		iMedida = Integer.parseInt(oArticulo.getMed().trim());
	                	}else {
	                		iMedida = 6;
	                	}
	                	// Reset so fxTamC starts from zero for this group.
	                	pdTamC = 0;
	                	pdTamU = 0;
	                	fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);
	                	
	                	cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
	                	cClaveAG = "";
	                	int iNum = gestorPEDLIN.siguienteID();
	                	// Every text value goes through a ? placeholder and is bound in the
	                	// Object[] below, strictly in order. Adding or moving a column means
	                	// keeping the ? count and that array in step.
	                	cComm = "INSERT INTO PedidosLin(" +
								"fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , " +
								"fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
								"fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , " +
								"fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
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
								"fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva) " +
    							  "VALUES " +
    							  "(";
	                	cComm = cComm + String.format(Locale.getDefault(),"%d",iNum) + ",?" + ",";
	                	cComm = cComm + String.format(Locale.getDefault(),"%04d",piShEjer) + ",?" + ",";
	                	cComm = cComm + String.format(Locale.getDefault(),"%d",piShCentro) + "," + pcShEmisor;
	                	cComm = cComm + "," + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".");
	                	// The line number is padded to three digits; as a numeric literal the
	                	// leading zeros do not change its value.
	                	cComm = cComm + "," + String.format(Locale.getDefault(),"%03d",tmpUltiL);
	                	cComm = cComm + "," + String.format(Locale.getDefault(),"%d",liSul);
	                	cComm = cComm + "," + "?" + "," + String.format(Locale.getDefault(),"%03d",lizzPrs) + "," + "?" + ",";
	                	cComm = cComm + "?" + "," + "?" + "," + String.format(Locale.getDefault(),"%d",lizzTiV) + ",";
	                	cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzSec) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzDiv) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzFam) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzSuf) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzGru) + ",";		
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzFab) + ",";		
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzMar) + ",";				                	
                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",iMedida) + "," + MdShared.FloatToString(ldzzMul,2) + 
                				"," + MdShared.FloatToString(undCom,0) +	"," + MdShared.FloatToString(undLog,0) +
                				"," + MdShared.FloatToString(oArticulo.getLogBase(),0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(),0) +	
                				"," + MdShared.FloatToString(oArticulo.getUndAlm(),2) + "," + String.format(Locale.getDefault(),"%d",0) + ",";
                		cComm = cComm + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(log,2) + "," + MdShared.FloatToString(com,2)+ ",";
        				cComm = cComm + MdShared.FloatToString(vtaCsm,2) + "," + MdShared.FloatToString(vtaCan,piDeciCan) + ",";
                				
                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvAlmPrs) + "," + MdShared.FloatToString(envAlmTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvAlmCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvBasPrs) + "," + MdShared.FloatToString(envBasTar,2) + 
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvBasCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvLogPrs) + "," + MdShared.FloatToString(envLogTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvLogCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvComPrs) + "," + MdShared.FloatToString(envComTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvComCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvCsmPrs) + "," + MdShared.FloatToString(envCsmTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvCsmCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvPesPrs) + "," + MdShared.FloatToString(envPesTar,2) +
		                			"," + "?" + "," + MdShared.FloatToString(ldzzEnvPesCan,piDeciCan) + ",";

	  	                cComm = cComm + MdShared.FloatToString(0,piDeciCan) + "," + MdShared.FloatToString(vtaPre,piDeciPre) + ",'%'," + MdShared.FloatToString(0,piDeciDto) + "," +
                				"?" + "," + MdShared.FloatToString(dImpPV,6) + "," + String.format(Locale.getDefault(),"%d",iGrupoTR) + "," + String.format(Locale.getDefault(),"%d",iTipoTR) +
                				"," + MdShared.FloatToString(dImpTR,6) + ",'0','0','0',";
            			cComm = cComm + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(oArticulo.getAlmPes(),3) + "," + MdShared.FloatToString(oArticulo.getLogPes(),3) +
            				"," +  MdShared.FloatToString(oArticulo.getComPes(),3) + "," +  MdShared.FloatToString(oArticulo.getSumPes(),3) + "," + MdShared.FloatToString(oArticulo.getAlmVol(),3) +
            				"," + MdShared.FloatToString(oArticulo.getLogVol(),3) + "," + MdShared.FloatToString(oArticulo.getComVol(),3) + "," + MdShared.FloatToString(oArticulo.getSumVol(),3) + ",";

            			cComm = cComm + String.format(Locale.getDefault(),"%d",0) + ",'0','0','" + "" + "', 0, 0, 0, 0, '', 0, 0, '',";
							    									
        				cComm = cComm + "?" + "," + "?" + "," + String.format(Locale.getDefault(),"%d",iVtaOfeTip) + ",";
        				cComm = cComm + "" + MdShared.FloatToString(dVtaOfeVal,piDeciPre) + "," + MdShared.FloatToString(dVtaOfeAdi,piDeciPre) + ",";
        				cComm = cComm + "" + String.format(Locale.getDefault(),"%d",iVtaOfeApl) + "," + "" + 0 + "," + "'" + ""; 
        				cComm = cComm + "'," + 0 + ",'','','',"  + 0 + "," + 0 + "," + 0 + ",";
        				cComm = cComm + "?," + "?," + "''," + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," + "''," + "''," +
        				MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4) + "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ",";
        				cComm = cComm + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";   //fdImpu1 .. fdImpu6, fcDesc1
						// fcPelTipoIva, fcClasesArt, fcClaveAP, fdPrEExterna, fcPrERefeEsta, fiReserva
        				cComm = cComm + "?,?, ";
        				cComm = cComm + "?, ";
        				cComm = cComm + dPreEPorc + ", ?,0" + " )";
	                	
	                    // GRABO EN LA BASE DE DATOS
	                    db.execSQL(cComm, new Object[] { pcShPedido, pcShSerie, lczzArt, cTienePress,
	                    		oArticulo.getDOS(), cVtaDes, lczzTip, oArticulo.getGEsUnd(),
	                    		lczzEnvAlmCod, envAlmTav, lczzEnvBasCod, envBasTav,
	                    		lczzEnvLogCod, envLogTav, lczzEnvComCod, envComTav,
	                    		lczzEnvCsmCod, envCsmTav, lczzEnvPesCod, envPesTav,
	                    		oArticulo.getDtopp(), cVtaOfe, cVtaOfeCla, lczzTrz, cRecu,
	                    		cTipoIva, cClaseART, cClaveAG, cPreERefe });
		        	}while(rDs.moveToNext());
		        }
		    rDs.close();
	    }catch(Exception ex){
	    	// Any exception ends the loop and is reported under this method's name. Groups not yet
	    	// processed get no subline.
	    	AvisoSale("ERROR (fxCOfe)",ex.getMessage(),"");
	    }
	}	
	
	
	

}
