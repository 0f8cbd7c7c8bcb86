package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TabRenta;

public class FrmRenta extends Activity {
	
	private Button btnSalir;
	private General oGeneral;
	private GestorArt gestorART;
	private TabRenta oTabRenta;
	private String pcShEmisor;
	private int piShCentro;
	private int piShEjer;
	private boolean plSWFR;
	private float pdShNumero;
	private String pcShSerie;
	private String pcShPedido;
	private PedidosCab oPedidosCab;
	private String pcDocReco;
	private String pcProvNota;
	private String pcShLicencia;
	
	private SQLiteDatabase db;
	
	/**
	 * Returns 0 when no line falls below its margin, or on any exception. Otherwise it returns 1
	 * or 2 according to the character at position 33 of Varios.
	 */
	private int RentaPlus(float dMaxRenta){
		int iRes=0;
		boolean lErrUnoUno;
		int iNumOK;
		String cQuery;
		String cArt;
		int iPre;
		float dPreVen;
		float dPreCos;
		float dCan;
		float dDtolin;
		String cPrE;
		int iProm;
		String cCoE;
		String cOfe;
		int iSublin;
		String cCoECla;
		String cOfeCla;
		int iOfeTipo;
		String cPrCla;
		String cClaLP;
		String cClaAP;
		String cArtVar;
		String cProvision;
		String cQuery1;
		float dImpVen;
		float dImpCos;
		int iArtFab;
		boolean lEntra;
		
		lErrUnoUno=false;
		iNumOK=0;
		
		try {
			
			// *0-fcArticulo, 1-fiPress, 2-fdPrecio, 3-fdCan ,4-fdDto,5-fcPrE,6-fiProm, 7-fcCoE,8-fcOfe,9-fiSubLinea,10-fcCoECla,11-fcOfeCla,12-fiOfeTip,13-fcPrECla,14-fcClaveLP,15-fcClaveAP,16-fcArtVarios,17-fcProvision ,18-fiArtFab
			cQuery ="SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan,B.fdDto, B.fcPrE, B.fiProm, B.fcCoE,B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla,B.fiOfeTip, B.fcPrECla, B.fcClaveLP, B.fcClaveAP,A.fcArtVarios, B.fcProvision, A.fiArtFab " +
				"FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
				"WHERE B.fcPed = ? " +
				"AND B.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer) + "  " +
				"AND B.fcSer = ? " +
				"AND B.fiCen = " + String.format(Locale.getDefault(),"%d", piShCentro) + "  " +
				"AND B.fiTer = " + StringToInteger(pcShEmisor) + "  " +
				"AND B.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + " " +
				"ORDER BY B.fiLinea ";
			
			// Numeric keys are formatted into the SQL text. The year is zero-padded to four
			// digits, and fdNum uses %f with any comma turned into a dot, so a decimal-comma
			// locale still yields a valid literal.
			Cursor cr = db.rawQuery(cQuery, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
			//Si hay resultados
			if (cr.moveToFirst()) {
				do {
					cArt= cr.getString(0);
					iPre= cr.getInt(1);
					dPreVen= cr.getFloat(2);
					dPreCos=0;
					dCan= cr.getFloat(3);
					dDtolin= cr.getFloat(4);
					
					cPrE= cr.getString(5);
					iProm= cr.getInt(6);
					cCoE= cr.getString(7);
					cOfe= cr.getString(8);
					iSublin= cr.getInt(9);
					cCoECla= cr.getString(10);
					cOfeCla= cr.getString(11);
					iOfeTipo= cr.getInt(12);
					cPrCla= cr.getString(13);
					cClaLP= cr.getString(14);
					
					cClaAP= cr.getString(15);
					cArtVar= cr.getString(16);
					cProvision= cr.getString(17);
					iArtFab=cr.getInt(18);
					
					lEntra=true;
					// Under license CHC the lines are filtered by document sign and by promotion
					// and offer keys. Any other license drops every line flagged as offer, special
					// price or promotion 2 to 4.
					if(pcShLicencia.trim().equals("CHC")){
						if((oPedidosCab.getTipoDoc().trim().equals("D") && dCan>0) ||
								(oPedidosCab.getTipoDoc().trim().equals("V") && dCan<0)) {
							lEntra=false;
						}
						if(iSublin==0 && iProm>1) {
							lEntra=false;
						}
						if(iSublin==0 && cCoE.trim().equals("1")){
							if(!cCoECla.trim().equals("")){
								lEntra=false;
							}
						}
						if(iSublin==0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("") && iOfeTipo!=3 && iOfeTipo!=7) {
							lEntra=false;
						}
						// && binds tighter than ||, so a non-blank cClaLP excludes the line
						// whatever iSublin is.
						if(iSublin>0 && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("") ) || !cClaLP.trim().equals("")) {
							lEntra=false;
						}
						if(!cClaAP.trim().equals("")) {
							lEntra=false;
						}
						if(iArtFab==999) {
							lEntra=false;
						}
						
					}
					else{
						lEntra=false;
						if(!(cCoE.trim().equals("1") || cOfe.trim().equals("1") || cPrE.trim().equals("1") || iProm==2 || iProm==3 || iProm==4)){
							lEntra=true;
						}
					}
					
					
					// Comunes: el articulo debe admitir provision y tenerla informada
					if(cArtVar.substring(9,10).trim().equals("N")) {
						lEntra=false;
					}
					if(cProvision.trim().equals("")) {
						lEntra=false;
					}
					
					if(lEntra){						
						iNumOK=iNumOK+1;						
						cQuery1 ="SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE " +
								"ARTIDAT.fcDATCod = ? AND " +
								"ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(),"%03d", iPre);
						
						Cursor rdr1 = db.rawQuery(cQuery1, new String[] { cArt });
						
						//Si hay resultados
						if (rdr1.moveToFirst()) {
							do {
								// If several ARTIDAT rows match, the last row wins. Varios
								// position 32 picks the cost column: 1 takes the third column, 2
								// the first, and anything else the second.
								dPreCos=rdr1.getFloat(1);
								
								if (oGeneral.getVarios().substring(32,33).trim().equals("1"))
									dPreCos=rdr1.getFloat(2);
								if (oGeneral.getVarios().substring(32,33).trim().equals("2"))
									dPreCos=rdr1.getFloat(0);
							} while (rdr1.moveToNext());
						}
						
						rdr1.close();
						
						
						// Rounded to the number of decimals held at Varios position 30. For
						// example, quantity 4 at 25 with a 10 discount gives 100 - 10 = 90.
						dImpVen=MdShared.Redondea(dCan * dPreVen, StringToInteger(oGeneral.getVarios().substring(30,31)));
						if (dDtolin!=0)
							dImpVen=dImpVen-MdShared.Redondea((dImpVen * dDtolin / 100f), StringToInteger(oGeneral.getVarios().substring(30,31)));
						//** Aplica Dto. Quebranto
						if (oGeneral.getDtoMenVta().trim().equals("1"))
							dImpVen=dImpVen+MdShared.Redondea((oPedidosCab.getDtoQto() * dImpVen / 100f), StringToInteger(oGeneral.getVarios().substring(30,31)));
						
						
						
						// Cost is not rounded, unlike the sale amount.
						dImpCos=dCan * dPreCos;
						
						
						// Once one line fails, the remaining lines are still counted but no longer
						// checked.
						if (!lErrUnoUno) {
							lErrUnoUno=RentaUnoUno(cArt, iPre, dMaxRenta, dImpVen, dImpCos);
						}
						
						
						
					}					
					
					
				} while (cr.moveToNext());
			}
			cr.close();
			
			if (lErrUnoUno){
				if (oGeneral.getVarios().substring(33,34).trim().equals("1")){
					iRes=1;
				}
				if (oGeneral.getVarios().substring(33,34).trim().equals("2")){
					iRes=2;
				}				
			}

			
			
			
		}
		catch (Exception e) {
			iRes=0;//Error conservador
		}
		
		return iRes;		
	}


	/**
	 * True when the line's margin is below the article threshold, or below dMaxRenta when the
	 * article has none. When both are 0, the line never fails.
	 */
	private boolean RentaUnoUno(String cArt, int iPre, float dMaxRenta, float dImpVen, float dImpCos){
		boolean lRes;
		float dArtRenta=0f;
		float dPorRen=0f;
		
		lRes=false;
		dArtRenta=gestorART.ArtRentabilidad(cArt, iPre);
		
		if (dArtRenta==0f)
			dArtRenta=dMaxRenta;
		
		if (dArtRenta!=0f){
			//***Renta:
			//*0:(Vta-Cos)/Cos
			//*resto:(Vta-Cos)/Vta
			if(dImpCos == 0f && dImpVen == 0f){
				dPorRen = 0f;
			}
			else if(dImpCos == 0f){
				dPorRen = 100f;
			}
			else{
				// With 0 the margin is on cost, otherwise on sale. For sale 120 and cost 100 this
				// gives 20 or 16.67.
				if(oGeneral.getcVar2().substring(29,30).trim().equals("0")){
					if (dImpCos !=0)
						dPorRen = MdShared.Redondea((dImpVen - dImpCos) * 100 / dImpCos,2);
				}
				else{
					if (dImpVen !=0)
						dPorRen = MdShared.Redondea((dImpVen - dImpCos) * 100 / dImpVen,2);
				}
			}
			// Negative margins count as 0, so any positive threshold flags them.
			if(dPorRen<0) dPorRen=0;							
			if(dPorRen<dArtRenta) lRes=true;
		}							
		
		return lRes;
	}
	
	
	/**
	 * A tier whose limit is 0 is open-ended. A negative base is looked up by its absolute value
	 * and the result is negated. Above tier 10 the result is 0.
	 */
	private float CalMaxRenta(float dBase){
		float dImp=0f;
		boolean lInv;
		
		lInv=false;
		
		if (dBase<0) {
			lInv=true;
			dBase=0f-dBase;
		}
		
		if (dBase<=oTabRenta.getdHasta1() || oTabRenta.getdHasta1()==0) 
			dImp=oTabRenta.getdValor1();
		else if (dBase<=oTabRenta.getdHasta2() || oTabRenta.getdHasta2()==0) 
			dImp=oTabRenta.getdValor2();
		else if (dBase<=oTabRenta.getdHasta3() || oTabRenta.getdHasta3()==0) 
			dImp=oTabRenta.getdValor3();
		else if (dBase<=oTabRenta.getdHasta4() || oTabRenta.getdHasta4()==0) 
			dImp=oTabRenta.getdValor4();
		else if (dBase<=oTabRenta.getdHasta5() || oTabRenta.getdHasta5()==0) 
			dImp=oTabRenta.getdValor5();
		else if (dBase<=oTabRenta.getdHasta6() || oTabRenta.getdHasta6()==0) 
			dImp=oTabRenta.getdValor6();
		else if (dBase<=oTabRenta.getdHasta7() || oTabRenta.getdHasta7()==0) 
			dImp=oTabRenta.getdValor7();
		else if (dBase<=oTabRenta.getdHasta8() || oTabRenta.getdHasta8()==0) 
			dImp=oTabRenta.getdValor8();
		else if (dBase<=oTabRenta.getdHasta9() || oTabRenta.getdHasta9()==0) 
			dImp=oTabRenta.getdValor9();
		else if (dBase<=oTabRenta.getdHasta10() || oTabRenta.getdHasta10()==0) 
			dImp=oTabRenta.getdValor10();
		
		if (lInv) dImp=0f-dImp;
		
		return dImp;
	}	
	
	
	private void Eventos(){
		btnSalir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});		
		
		
		
	}	
	
	
	private void CalcularPie(){

		// Recalculations and line ordering are skipped entirely when pcDocReco is 1.
		if (!(pcDocReco.trim().equals("1"))){
			if (oGeneral.getFun().substring(6,7).equals("1") && pcProvNota.trim().equals("") && !plSWFR)
				fxCOfe();
			if (oGeneral.getPlus().substring(7,8).trim().equals("1") && !plSWFR){
				fxCPrE();
				fxPxE();
			}

			//** Ordenacion de las lineas
			fxOrdena();
			fxOrdenaT();
		}

	}

	

}
