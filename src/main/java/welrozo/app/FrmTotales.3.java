/*
 * Builds order totals from three calculations. fxOrdenaDiva splits one line amount across up to
 * five VAT slots held in a fixed-width string. For each VAT code it adds to the subtotal,
 * discount, green-price, waste and promotion bases kept in gestorTMPIVAS. CalGes and CalcuLogi
 * look up a management fee and a logistics charge in ten-tier tables. CalcuLogi measures the order
 * by the pdPieLog accumulators. oGeneral, oPedidosCab, oTabGesFac, oTabLogi, pcDos and piDeciLin
 * are read without null checks, so they must be loaded before any of these methods runs.
 */
package welrozo.app;

import android.app.Activity;
import java.util.Locale;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TmpIvas;

public class FrmTotales extends Activity
{
	private String pcDos;
	/**
	 * Running order totals that CalcuLogi reads; CalcuLogi turns a negative weight positive in
	 * this field itself and leaves it that way.
	 */
	private float pdPieLogPes   = 0;   //PESO TOTAL PEDIDO
	private float pdPieLogVol   = 0;   //VOLUMEN TOTAL PEDIDO
	private float pdPieLogImp   = 0;   //IMPORTE TOTAL PEDIDO
	/**
	 * Decimal places used by every Redondea call when accumulating bases and rounding charges.
	 */
	private int piDeciLin;
	/**
	 * Temporary per-VAT-code store; fxOrdenaDiva reads a record by code and writes the new bases
	 * back with Acumula.
	 */
	private GestorTmpIvas 		gestorTMPIVAS;
	private General 			oGeneral;
	private TmpIvas 			oTmpIvas;
	private TabLogi				oTabLogi;
	private TabGesFac			oTabGesFac;
	private PedidosCab			oPedidosCab;

	/**
	 * cTiV holds 8-character slots: 2 digits of VAT code, then 6 digits of percentage in
	 * thousandths. For example "21100000" gives code 21 and 100000/1000 = 100.000, so that slot
	 * takes the whole amount.
	 */
	private void fxOrdenaDiva(boolean lFianza,float ldImp,String cTiV,String cDtoPie, 
			float dCantidad,float dValPV,String cDtopp,String cFianza,int iTipTR,float dValTR, float dPre, float dPRTar )
	{
		//***********************************************************************************************
		//DISTRIBUCION DEL IVA EN EL GESTOR TEMPORAL Y CALCULO DEL SUBTOTAL
		//***********************************************************************************************
		float ldD=0;//BASE DARTO
		int liI = 0;
		int liIF=0;     // Iva de la fianza
		int liTiVL = 0; // iva de la linea
		String cVal ="";
		float ldS = 0;

		//VARIABLES AUXILIARES
		float ldP = 0;
		float ldVal = 0;
		
		//VARIABLES (Para acumulado de las bases de iva) NECESARIAS PARA LA COLUMNA BASECOS EN PEDDIR
		float TmpSub=0;//BASE SUB
		float TmpBaD=0;//BASE BAD
		float TmpBasPV=0;
		float TmpBasTR=0;
		float TmpBasProm=0;

		try
		{
			if (lFianza) //Calculo el IVA de la fianza si corresponde si no respeto el que viene en la comanda.
			{
				// For deposit lines the VAT code comes from characters 48-50 of the general
				// settings. A non-negative code replaces cTiV with one 100% slot padded to 40,
				// e.g. 4 gives "04100000".
				liIF=StringToInteger(oGeneral.getVarios().substring(48,50));
				if (liIF >= 0)
				{
					cTiV =MdShared.RPAD(String.format(Locale.getDefault(), "%02d", liIF)+"100000",40);
				}
			}

			// Walks the five slots in order; each slot's share is added to that code's record in
			// the store separately.
			for (liI = 0; liI < 5; liI++)
			{
				// Calculo la Base imponible para cada iva introducido.
				cVal=cTiV.substring(liI*8,liI*8+2);             // Recupero el iva.
				liTiVL = StringToInteger(cVal);
				cVal=cTiV.substring(liI*8+2,liI*8+2+6);
				ldP=MdShared.bDivisionD(StringTofloat(cVal),1000,3);   //Recupero el porcentaje.
				//Calculo el importe sea cual sea el iva:
				ldD=MdShared.Redondea(MdShared.bPorcen(ldImp, ldP),piDeciLin);    //Porcentaje sobre la base imponible total.

				//Compruebo que es un iva válido.
				if (ldD != 0)  // Significa que tiene valor. Los acumulo para saber cuanto lleva a la base imponible.
				{
					// ldS keeps the sum of shares already given out, so the last slot in use can
					// absorb any rounding remainder.
					ldS = MdShared.bSuma(ldS, ldD);
				}
				else  //Sino sera otro iva adelante.
				{
					// A slot whose share rounds to zero (blank or 0%) is skipped without touching
					// the store.
					continue; //Voy al siguiente iva
				}

				// Compruebo siguiente iva;
				cVal = cTiV.substring((liI+1)*8,(liI+1)*8+8);
				// When the following slot is blank and the rounded shares do not add up to ldImp,
				// the difference goes to this slot, so the slots always sum back to the line
				// amount.
				if ((cVal.trim().equals("")) && (ldS != ldImp)) 
				{ //Si el siguiente esta vacio y la baseimponible no está cuadrada.	
					ldD= MdShared.bSuma(ldD,MdShared.bResta(ldImp, ldS));    //Actualizo su valor a la base imponible.
				}
				//Según la configuración, el iva de la línea pasa al código 0.
				if((pcDos.trim().equals("1")) && (oGeneral.getGesDOS().substring(1,2).trim().equals("0"))) 
				{
					liTiVL =0; 
				}


				// PROCESO DE ACTUALIZACION !!!!.
				oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);
				// The values loaded here are what Acumula writes back for the bases that the
				// branches below leave untouched.
				if (oTmpIvas != null) 
				{
					TmpSub  = oTmpIvas.getSub();
					TmpBaD  = oTmpIvas.getBaD();
					TmpBasPV= oTmpIvas.getBasPV();
					TmpBasTR= oTmpIvas.getBasTR();
					TmpBasProm  = oTmpIvas.getBasProm();
				}
				else  //EN CASO DE QUE NO HAYA REGISTRO DEL %DE IVA. SE ASIGNA LA BASE EN EL CODIGO=0 (SIN IVA).
				{
					// A code with no stored record falls back to the code 0 record.
					liTiVL = 0;
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL); //SUB=BASECOSTE=BASEDTO=0
				}

				TmpSub= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(),ldD),piDeciLin);	
				// The discount base only grows when the line takes footer discount and is not a
				// deposit.
				if ((cDtoPie.trim().equals("1")) && (cFianza.trim().equals("0")))
				{
					TmpBaD= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBaD(),ldD),piDeciLin);	
				}

				//Obtengo la base de precio verde si corresponde.
				//Nota: Ya revisa si es vendedor (2) o empresa(1). Para que no calcule (0)
				if (!((oGeneral.getVerde().trim().equals("0"))) && //Si es vendedor o empresa.
						(oPedidosCab.getPV().trim().equals("1")))
				{
					// Green-price base is quantity times unit value, rounded to 2 decimals, then
					// cut to this slot's percentage. With setting "2" it is also subtracted from
					// the subtotal, and from the discount base when cDtopp is "1".
					ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dValPV),2);

					//Hay que rebajarle el iva.
					ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);

					TmpBasPV = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(), ldVal),piDeciLin);

					if ((oGeneral.getVerde().trim().equals("2"))) // Esta parametrizado para que lo reste al subtotal.
					{
						TmpSub = MdShared.Redondea(MdShared.bResta(TmpSub, ldVal),piDeciLin);

						if ((cDtopp.trim().equals("1")) && (cFianza.trim().equals("0")))
						{
							TmpBaD= MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
						}

					}
				}

				if ((!(oGeneral.getResiduos().trim().equals("0"))) && (iTipTR != 0))     //¿¿Residuos??
				{
					if ((oPedidosCab.getTR().trim().equals("1")))
					{
						if (iTipTR == 1) //es compuesto.
						{
							if ((oGeneral.getResiduos().trim().equals("1")) ) 
							{ //aplicamos el porcentaje sobre la base imponible.
								// Percentage waste charge: setting "1" applies dValTR% to the
								// amount.
								ldVal=MdShared.Redondea(MdShared.bPorcen(ldImp,dValTR),piDeciLin);
							}
							else //TR incorporado en el precio final, hay que calcularlo:
							{
								// Otherwise the charge is already inside the price and is
								// extracted. For example, ldImp 110 and dValTR 10 give 110 -
								// 110/1.10 = 10.
								ldVal=MdShared.bResta(ldImp,MdShared.bDivisionD(ldImp,MdShared.bDivisionD(MdShared.bSuma(100, dValTR),100,piDeciLin),piDeciLin));
							}
						}
						else  // Es euros/contenedor/unidad.
						{

							//MULTIPLICO POR LA CANTIDAD :
							ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dValTR),piDeciLin);
							// A zero line amount is a gift, so no per-unit waste charge is booked.
							if (ldImp==0)//SI IMPORTE=0;regalo
							{
								ldVal=0;
							}
						}

						// APLICO PORCENTAJE DE IVA :
						ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);

						//Actualizo la base residuos.
						TmpBasTR = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasTR(), ldVal),piDeciLin);


						if ((oGeneral.getResiduos().trim().equals("2"))) // Esta parametrizado para que lo reste al subtotal.
						{
							// With waste setting "2" the charge is taken off the subtotal, and off
							// the discount base under the same cDtopp/deposit rule as green price.
							TmpSub= MdShared.Redondea(MdShared.bResta(TmpSub, ldVal),piDeciLin);
							if ((cDtopp.trim().equals("1")) && (cFianza.trim().equals("0")))
							{
								TmpBaD= MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
							}
						}
					}
				}



				//Base de promoción cuando el precio es 0.
				if ((oPedidosCab.getIvaProm() != 0) && (dPre ==0))
				{
					float ldValProm =MdShared.Redondea(MdShared.bMultiplica(dCantidad, dPRTar), piDeciLin);
					ldValProm=MdShared.Redondea(MdShared.bPorcen(ldValProm,ldP),piDeciLin);    

					TmpBasProm = MdShared.bSuma(oTmpIvas.getBasProm(), ldValProm);
				}



				// HACE LA ACTUALIZACION:
				gestorTMPIVAS.Acumula(liTiVL,TmpSub,TmpBaD,TmpBasPV,TmpBasTR,TmpBasProm);

			}
		}
		catch (Exception e)
		{
			// Any exception stops the remaining slots; slots already passed to Acumula keep their
			// updates, and the method still returns normally.
			Aviso("ERROR (fxOrdenaDiva)");
		}		
		return;
	}

	/**
	 * Picks the fee of the first tier whose upper limit is at least the absolute base, or whose
	 * limit is 0, which works as open-ended. If no tier matches, the fee is 0. For example, base
	 * -150 with Hasta1 100 and Hasta2 0 gives Valor2, negated to match the sign of the base.
	 */
	private float CalGes(float dBase)
	{
		float dImp = 0;
		boolean lInv=false; 
		if (dBase < 0)
		{
			lInv=true;
			dBase=0-dBase;	
		}

		//Pregunto a que tramo de base pertenece:
		if ( (dBase <= oTabGesFac.getHasta1()) || (oTabGesFac.getHasta1() == 0) )
		{
			dImp = oTabGesFac.getValor1();
		}
		else
			if ( (dBase <= oTabGesFac.getHasta2()) || (oTabGesFac.getHasta2() == 0) )
			{
				dImp = oTabGesFac.getValor2();
			}
			else
				if ( (dBase <= oTabGesFac.getHasta3()) || (oTabGesFac.getHasta3() == 0) )
				{
					dImp = oTabGesFac.getValor3();
				}
				else
					if ( (dBase <= oTabGesFac.getHasta4()) || (oTabGesFac.getHasta4() == 0) )
					{
						dImp = oTabGesFac.getValor4();
					}
					else
						if ( (dBase <= oTabGesFac.getHasta5()) || (oTabGesFac.getHasta5() == 0) )
						{
							dImp = oTabGesFac.getValor5();
						}
						else
							if ( (dBase <= oTabGesFac.getHasta6()) || (oTabGesFac.getHasta6() == 0) )
							{
								dImp = oTabGesFac.getValor6();
							}
							else
								if ( (dBase <= oTabGesFac.getHasta7()) || (oTabGesFac.getHasta7() == 0) )
								{
									dImp = oTabGesFac.getValor7();
								}
								else
									if ( (dBase <= oTabGesFac.getHasta8()) || (oTabGesFac.getHasta8() == 0) )
									{
										dImp = oTabGesFac.getValor8();
									}
									else
										if ( (dBase <= oTabGesFac.getHasta9()) || (oTabGesFac.getHasta9() == 0) )
										{
											dImp = oTabGesFac.getValor9();
										}
										else
											if ( (dBase <= oTabGesFac.getHasta10()) || (oTabGesFac.getHasta10() == 0) )
											{
												dImp = oTabGesFac.getValor10();
											}


		if (lInv)
		{
			dImp=0-dImp;
		}
		return dImp;

	}
	
	//CALCULAMOS EL IMPORTE DE LOGISTICA
	private float CalcuLogi()
	{
		// Chooses the measure by the table's Acum code: 1 weight, 2 volume, 3 amount. Any other
		// code leaves dCalculo at 0, which falls in the first tier. Only the weight's sign is
		// checked, and it decides the sign of the result.
		float dCalculo = 0;
		float dVal = 0;
		float dImp = 0;
		boolean lInv=false;
		String cTip ="";
		//CONVIERTO EN POSITIVO EL PESO TOTAL
		if (pdPieLogPes < 0)
		{
			lInv=true;
			pdPieLogPes=0-pdPieLogPes;
		}

		if (oTabLogi.getAcum().trim().equals("1")) //TOTALIZACION POR PESO  
		{
			dCalculo = pdPieLogPes;
		}	
		if (oTabLogi.getAcum().trim().equals("2")) //TOTALIZACION POR VOLUMEN
		{
			dCalculo = pdPieLogVol;
		}	
		if (oTabLogi.getAcum().trim().equals("3")) //TOTALIZACION POR IMPORTE
		{
			dCalculo = pdPieLogImp;
		}

		//APLICACION SEGUN TRAMOS    
		boolean lOk= true;
		//Si el pedido es de devolucion (tipoDoc=D) y en la tabla de Logistica tiene configurado que NO DEVOL. No aplica logistica.
		if ((oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0")))
		{
			lOk = false;

		}

		if(lOk)
		{
			// Same tier rule as CalGes: first limit at or above the measure, or a 0 limit, wins.
			// Each tier supplies a type and a value.
			if ( (dCalculo <= oTabLogi.getHasta1()) || (oTabLogi.getHasta1() == 0) )
			{
				cTip = oTabLogi.getTipo1();
				dVal = oTabLogi.getValor1(); 
			}
			else
				if ( (dCalculo <= oTabLogi.getHasta2()) || (oTabLogi.getHasta2() == 0) )			
				{
					cTip = oTabLogi.getTipo2();
					dVal = oTabLogi.getValor2();
				}
				else
					if ( (dCalculo <= oTabLogi.getHasta3()) || (oTabLogi.getHasta3() == 0) )
					{
						cTip = oTabLogi.getTipo3();
						dVal = oTabLogi.getValor3();				
					}
					else
						if ( (dCalculo <= oTabLogi.getHasta4()) || (oTabLogi.getHasta4() == 0) )
						{
							cTip = oTabLogi.getTipo4();
							dVal = oTabLogi.getValor4();				
						}
						else						
							if ( (dCalculo <= oTabLogi.getHasta5()) || (oTabLogi.getHasta5() == 0) )
							{
								cTip = oTabLogi.getTipo5();
								dVal = oTabLogi.getValor5();				
							}
							else
								if ( (dCalculo <= oTabLogi.getHasta6()) || (oTabLogi.getHasta6() == 0) )
								{
									cTip = oTabLogi.getTipo6();
									dVal = oTabLogi.getValor6();				
								}
								else
									if ( (dCalculo <= oTabLogi.getHasta7()) || (oTabLogi.getHasta7() == 0) )
									{
										cTip = oTabLogi.getTipo7();
										dVal = oTabLogi.getValor7();				
									}			
									else
										if ( (dCalculo <= oTabLogi.getHasta8()) || (oTabLogi.getHasta8() == 0) )
										{
											cTip = oTabLogi.getTipo8();
											dVal = oTabLogi.getValor8();				
										}
										else
											if ( (dCalculo <= oTabLogi.getHasta9()) || (oTabLogi.getHasta9() == 0) )	
											{
												cTip = oTabLogi.getTipo9();
												dVal = oTabLogi.getValor9();
											}	
											else
												if ( (dCalculo <= oTabLogi.getHasta10()) || (oTabLogi.getHasta10() == 0) )	
												{
													cTip = oTabLogi.getTipo10();
													dVal = oTabLogi.getValor10();
												}

		}

		if (!(cTip.trim().equals("")))
		{
			//TIPO DE IMPORTE: Euros(E)/Porcentaje(P) 
			if (cTip.trim().equals("P")) 
			{
				// Type "P" multiplies the measure by the value directly, without dividing by 100.
				// For example, weight 200 and value 0.05 give 10. Any other non-blank type is a
				// fixed charge.
				dImp = dCalculo * dVal;
			}
			else
			{
				dImp = dVal;
			}	
		}			

		//Redondeo
		dImp=MdShared.Redondea(dImp,piDeciLin); 

		if (lInv)
		{
			dImp=0-dImp;
		}

		return dImp;    

	}
}
