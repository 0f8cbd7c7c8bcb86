package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TmpIvas;

/**
 * Activity that builds order totals by tax type in the TmpIvas working table. BaseTOTAL
 * accumulates the order lines and BaseTOTALT derives bases, extra charges, quotas and the grand
 * total from them, so BaseTOTAL has to run first.
 */
public class FrmRenta extends Activity {
	private SQLiteDatabase db;
	private String pcShEmisor;
	private String pcShSerie;
	private String pcShPedido;
	private int piShEjer;
	private int piShCentro;
	private float pdShNumero;
	private General oGeneral;
	private PedidosCab oPedidosCab;
	private GestorTmpIvas gestorTMPIVAS;
	private TmpIvas oTmpIvas;
	private TabLogi oTabLogi;
	private TabGesFac oTabGesFac;
	private String pcDos;
	private int piDeciLin;
	private int piTivCli;

	private int piPieLogTiva;
	private float pdPieLogi;
	private int piPieGesTiva;
	private float pdPieGesFac;
	private float pdPieFianza = 0;
	private float pdTOTALREGA = 0;
	private float pdTOTALBases;
	
	private float pdPieLogPes = 0;
	private float pdPieLogVol = 0;
	private float pdPieLogImp = 0;

	private float pdCIVAFin;
	private float pdCREQFin;
	private float pdPreqFin;
	private float pdPivaFin;
	private float pdFinan;

	/**
	 * Foot accumulators and piTivCli are reset on every call, so repeated runs don't add up.
	 * piTivCli stays -1 if IniIVAS never completes, which means no client tax type.
	 */
	private void BaseTOTAL() {
		pdPieFianza = 0;
		pdPieLogPes = 0;
		pdPieLogVol = 0;
		pdPieLogImp = 0;
		piTivCli = -1;
		
		float dxCan;
		int iNum;
		float dCantidad;
		float ldVal;
		float dImp;
		int iTivL, iTivaAcum;
		float TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
		String cQuery;
		String cQuery1;
		Cursor rdr2;
		
		//
		// Elimino cantidades de envases retornables
		//
		try {
			dxCan = 0;
			cQuery = "UPDATE TmpEnvase SET fdEnvEnt = "+ MdShared.FloatToString(dxCan, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
			db.execSQL(cQuery);
			 
			gestorTMPIVAS.Acerado();
			// A value other than -1 later replaces the logistics and management tax types in
			// BaseTOTALT.
			piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(),
					oPedidosCab.getRegFis());

		} catch (Exception err) {
			AvisoSale("ERROR (BaseTOTAL(1))", err.getMessage(), "");
		}

		//
		// Leo líneas para actualizar temporal de IVA
		//
		try {
			// The default locale may write pdShNumero with a decimal comma, so the replace turns
			// it into a dot for SQL. In a Spanish locale 12.5 becomes "12,500000", which is sent
			// as "12.500000". A non-numeric pcShEmisor throws here and is reported by the catch
			// below.
			cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, " +
					"fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " +
					"fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, " +
					"fdCANCom, fdPesCom, fdVolCom, " +
					"fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, " +
					"fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
					"fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, " +
					"fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress " +
					"FROM PedidosLin " + 
					" WHERE PedidosLin.fcPed = '"+ pcShPedido + "' AND PedidosLin.fiEje = " + 
					String.format(Locale.getDefault(),"%04d", piShEjer) + " AND PedidosLin.fcSer = '" + pcShSerie + "'" +
					" AND PedidosLin.fiCen = " +String.format(Locale.getDefault(),"%d", piShCentro) + 
					" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", Integer.parseInt(pcShEmisor)) +
					" AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + 
					" AND PedidosLin.fcTeleventa = '0'" +
					" ORDER BY fiLinea, fiSublinea ";
	
			rdr2 = db.rawQuery(cQuery, null);
			if (rdr2.moveToFirst()) {
				do {
					if (rdr2.getString(0).trim().equals("0")) {
					// Solo se procesan los artículos con fcArtGrefu = '1'
					cQuery1 = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '" +
							MdShared.LPAD(rdr2.getString(46), 15) +
							"' AND Articulos.fiArtPrese = " + rdr2.getInt(47) +
							" AND Articulos.fcArtGrefu = '1'";
	
					// A line is processed only when the article with this padded code and
					// presentation is flagged fcArtGrefu = '1'.
					iNum = ExecuteScalar(cQuery1);
					
					if (iNum != 0){
							// Obtenemos parametros de cada línea de venta del cliente
							//
							TmpBaD = 0;
							TmpBasPV = 0;
							TmpBasTR = 0;
							TmpBasProm = 0;

							dCantidad = rdr2.getFloat(1);
							// Worked amount: 3 units at 2.50 gives 7.50. A 10 "%" discount leaves
							// 6.75. Any other discount type is taken per unit, so 0.20 leaves 7.50
							// - 0.60 = 6.90.
							dImp = dCantidad * rdr2.getFloat(2);
							dImp = MdShared.Redondea(dImp, piDeciLin);
							
							if (rdr2.getFloat(3) != 0) {
								if (rdr2.getString(4).trim().equals("%")) {
									dImp = dImp - ((rdr2.getFloat(3) * dImp) / 100);
								} else {
									dImp = (dImp - (rdr2.getFloat(3) * dCantidad));
								}
							}
	
							dImp = MdShared.Redondea(dImp, piDeciLin); // Redondeo a los decimales de línea
							//
							// Si la empresa do es solo ventas y esta esta configurado para que los servicios tributen por tipo base, el tipo de
							// IVA de las líneas de servicios pasa a ser del 0%
							//
							iTivL = rdr2.getInt(5);
	
							if (pcDos.trim().equals("1")) {
								// getGesDOS must have at least 2 characters, otherwise the
								// substring throws and the whole line loop stops.
								if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
									iTivL = 0;
								}
							}
							//
							// Obtenemos el tipo de iva de la linea en curso o el tipo predeterminado
							//
							iTivaAcum = iTivL;
							// Leemos cache de iva
							oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivL);
							// With no cached row for this type, the line is accumulated under type
							// 0 and read from the type-0 row.
							if (oTmpIvas != null) {
								TmpSub = oTmpIvas.getSub();
								TmpBaD = oTmpIvas.getBaD();
								TmpBasPV = oTmpIvas.getBasPV();
								TmpBasTR = oTmpIvas.getBasTR();
								TmpBasProm = oTmpIvas.getBasProm();
							} else {// si no existe lógicamente cojo el tipo de iva 0
								iTivaAcum = 0;
								oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
							}
							// Acumulación de línea de venta
							TmpSub = oTmpIvas.getSub() + dImp;
	
							// Column fcDtoPP '1' puts the line into the discount base used by
							// getDtoQto in BaseTOTALT.
							if (rdr2.getString(6).trim().equals("1")) {
								// Acumula la base de descuento
								TmpBaD = (float) oTmpIvas.getBaD() + dImp;
							}
							
							if (!oGeneral.getVerde().trim().equals("0")) { // Si gestiona IVA Verde
								if (oPedidosCab.getPV().trim().equals("1")) {
									ldVal = MdShared.Redondea(
											(rdr2.getFloat(7) * dCantidad),
											piDeciLin);
									TmpBasPV = oTmpIvas.getBasPV() + ldVal;
	
									// Mode "2" takes the green amount out of the taxable subtotal.
									// It also leaves the discount base, but only for discount
									// lines that are not deposits (fcFia '0').
									if (oGeneral.getVerde().trim().equals("2")) { 
										// El importe verde se resta de base imponible
										TmpSub = TmpSub - ldVal;
										if (rdr2.getString(6).trim().equals("1")) {
											if (rdr2.getString(8).trim().equals("0")) {
												TmpBaD = TmpBaD - ldVal;
											}
										}
									}
								}
							}
	
							// Residue amounts: percentage at price is 10% of 6.75 = 0.68. With tax
							// included, 110 at 10 gives 110 - 110/1.10 = 10.00. Absolute mode is
							// the per-unit amount times quantity.
							if (!oGeneral.getResiduos().trim().equals("0")) { 
								// Si se gestionan productos residuos
								if (rdr2.getInt(9) != 0) {
									// Si el articulo lleva residuo
									if (oPedidosCab.getTR().trim().equals("1")){
										// Si no Cliente excento TR
										
										if (rdr2.getInt(9) == 1) {
											// Calculo de residuo porcentual
											if (oGeneral.getResiduos().trim().equals("1")) {
												// A Precio
												ldVal = MdShared.Redondea(((rdr2.getFloat(10) * dImp) / 100),2);

											} else {
												// Calculo de precios IVA incluido
												ldVal = MdShared.Redondea((dImp- ((dImp) / (((100) + rdr2.getFloat(10)) / 100))),2);
												
											}

										} else {
											// Calculo de residuo Importe absoluto
										ldVal = MdShared.Redondea((rdr2.getFloat(10) * dCantidad),piDeciLin);
										}
										
										TmpBasTR = oTmpIvas.getBasTR() + ldVal;

										if (oGeneral.getResiduos().trim().equals("2")) {
											// El importe del TR se resta de base imponible
											TmpSub = TmpSub - ldVal;

											if (rdr2.getString(6).trim().equals("1")) {
												if (rdr2.getString(8).trim().equals("0")) {
													TmpBaD = TmpBaD - ldVal;
												}
											}
										}
									}
								}
							}
	
							// Only zero-price lines add tariff price times quantity to the
							// promotion base.
							if (oPedidosCab.getIvaProm() != 0) {
								// Compensación IVA en precio
								if (rdr2.getFloat(2) == 0) {
									// Si el precio del artículo es 0
									TmpBasProm = oTmpIvas.getBasProm() + MdShared.Redondea(rdr2.getFloat(11) * dCantidad, 2);
								}
							}

							if (rdr2.getString(8).trim().equals("1")) // Si fianza
								pdPieFianza = pdPieFianza + dImp;

							// Type "2" articles use consumption weight and volume per unit. Other
							// articles use the first non-zero quantity among store, logistics and
							// purchase units, and fall back to the consumption quantity.
							if (oPedidosCab.getFacLog().trim().equals("1")) {
								// Acumulación de peso, volumen e importe para la facturación por logística
								if (rdr2.getString(12).trim().equals("2")) {
									pdPieLogPes = pdPieLogPes	+ (rdr2.getFloat(13) * dCantidad);
									pdPieLogVol = pdPieLogVol	+ (rdr2.getFloat(14) * dCantidad);
									pdPieLogImp = pdPieLogImp + dImp;
								} else {
									if (rdr2.getFloat(15) != 0) {
										// Almacén
										pdPieLogPes = pdPieLogPes	+ (rdr2.getFloat(15) * rdr2.getFloat(16));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(15) * rdr2.getFloat(17));
									} else if (rdr2.getFloat(18) != 0) {
										// Logística
										pdPieLogPes = pdPieLogPes + (rdr2.getFloat(18) * rdr2.getFloat(19));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(18) * rdr2.getFloat(20));
									} else if (rdr2.getFloat(21) != 0) {
										// Compras
										pdPieLogPes = pdPieLogPes + (rdr2.getFloat(21) * rdr2.getFloat(22));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(21) * rdr2.getFloat(23));
									} else {
										// Consumo
										pdPieLogPes = pdPieLogPes + (rdr2.getFloat(24) * rdr2.getFloat(13));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(24) * rdr2.getFloat(14));
									}
									pdPieLogImp = pdPieLogImp + dImp;
								}
							}
							
							// Actualizo totales
							gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
					}
				}
				} while (rdr2.moveToNext());
			}
			rdr2.close();

		} catch (Exception err) {
			AvisoSale("ERROR (BaseTOTAL(2))", err.getMessage(), "");
		}
		
	}

	private void BaseTOTALT()
	{
		Cursor rdr;
		Cursor rdr1;
		
		try {
			String cQuery;
			float dDto;
			float dBas1 = 0;
			float dBas;
			float dPorIva;
			float dBasProm;
			float dCIVA = 0;
			float dCIVAPV;
			float dCIVATR;
			float dCIVASc = 0;
			float dCREQSc = 0;
			float dCREQ = 0;
			float dCREQPV = 0;
			float dCREQTR = 0;
			String cQuery1;
			float dTot = 0;

			cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
			rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {
				do {
					dDto = 0;
					dBas = rdr.getFloat(1);

					// dDto is added to the base, so the sign of getDtoQto sets the direction. A
					// discount base of 200 with 5 adds 10.00.
					if (oPedidosCab.getDtoQto() != 0) {
						dDto = MdShared.Redondea((rdr.getFloat(2) * oPedidosCab.getDtoQto()) / 100, 2);
						dBas = rdr.getFloat(1) + dDto;
					}

					if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) {
						dBas = dBas + rdr.getFloat(3);
					}

					// The residue base is always added back, while the green base is added only in
					// modes 1 and 2.
					dBas = dBas + rdr.getFloat(4);
					dBas1 = dBas1 + dBas;
					gestorTMPIVAS.AcumulaI(rdr.getInt(0), dDto, dBas);
				} while (rdr.moveToNext());
			}
			rdr.close();

			if (oPedidosCab.getFacLog().trim().equals("1")) {
				// No logistics charge when the fourth getPlus character is '0' and the order has
				// no base.
				if (oGeneral.getPlus().substring(3,4).trim().equals("0") && dBas1 == 0) {
					pdPieLogi = 0;
					piPieLogTiva = 0;
				} else {
					if (oTabLogi != null) {
						pdPieLogi =  CalcuLogi();
						piPieLogTiva = oGeneral.getTivaLog();
						if (piTivCli != -1) piPieLogTiva = piTivCli;

						if (pcDos.trim().equals("1")) {
							if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
								piPieLogTiva = 0;
							}
						}
						// Suma de base en temporal
						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
						dBas = oTmpIvas.getBas() + pdPieLogi;
						gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
						dBas1 = dBas1 + pdPieLogi;
					}
				}
			}
			//
			// Gastos de gestión de facturas
			//
			if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && oPedidosCab.getGesFac().trim().equals("1")) {
				if (oTabGesFac != null) {

					// The management fee is computed on dBas1, which already includes the
					// logistics charge, so this block must stay after the logistics one.
					pdPieGesFac = CalGes(dBas1);
					piPieGesTiva = oGeneral.getTivaGF();
					if (piTivCli != -1) piPieGesTiva = piTivCli;

					if (pcDos.trim().equals("1")) {
						// Management uses the third getGesDOS character, while logistics uses the
						// second.
						if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
							piPieGesTiva = 0;
						}
					}

					// Suma de base en temporal
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
					dBas = oTmpIvas.getBas() + pdPieGesFac;
					gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
					dBas1 = dBas1 + pdPieGesFac;
				}
			}

			//
			// Fórmula de orden
			//
			pdTOTALBases = 0;

			cQuery1 = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
			rdr1 = db.rawQuery(cQuery1, null);
			if (rdr1.moveToFirst()) {
				do {
					// Rows with type 0 get no quota, but their base still goes into dTot and
					// pdTOTALBases.
					if (rdr1.getInt(0) != 0) { // Si tiene tipo
						dBas = MdShared.Redondea(rdr1.getFloat(1), 2);

						dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);

						dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);

						// A base of 100.00 at 21 gives 21.00.
						dCIVA = MdShared.Redondea((dBas * dPorIva) / 100, 2);

						if (dBasProm != 0) {
							// Mode 2 adds the promotion quota to the main quota, and mode 1 keeps
							// it apart in dCIVASc.
							if (oGeneral.getTivaProm() == 2){
								dCIVA = dCIVA + MdShared.Redondea(
										(dBasProm * dPorIva) / 100, 2);
							}

							if (oGeneral.getTivaProm() == 1) {
								dCIVASc = MdShared.Redondea(
										(dBasProm * dPorIva) / 100, 2);
							}
						}
						dCIVAPV = MdShared.Redondea(
								(rdr1.getFloat(4) * rdr1.getFloat(2)) / 100, 2);
						dCIVATR = MdShared.Redondea(
								(rdr1.getFloat(5) * rdr1.getFloat(2)) / 100, 2);

						if (oPedidosCab.getRegFisReq().trim().equals("1")) {
							// The surcharge is computed on the stored base as read, not on the
							// rounded dBas.
							dCREQ = MdShared.Redondea(
									(rdr1.getFloat(1) * rdr1.getFloat(6)) / 100, 2);
							if (rdr1.getFloat(3) != 0) {
								if (oGeneral.getTivaProm() == 2) {
									dCREQ = dCREQ + MdShared.Redondea((rdr1.getFloat(3) * rdr1.getFloat(6)) / 100,2);
								}
								
								if (oGeneral.getTivaProm() == 1) {
									dCREQSc = MdShared.Redondea(
											(rdr1.getFloat(3) * rdr1.getFloat(6)) / 100, 2);
								}
							}
							dCREQPV = MdShared.Redondea(
									(rdr1.getFloat(4) * rdr1.getFloat(6)) / 100, 2);
							dCREQTR = MdShared.Redondea(
									(rdr1.getFloat(5) * rdr1.getFloat(6)) / 100, 2);
						}

						gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA,
								dCIVASc, dCIVAPV,
								dCIVATR, dCREQ, dCREQSc,
								dCREQPV, dCREQTR);
					}

					dTot = rdr1.getFloat(1) + dTot + dCIVA + dCREQ;
					pdTOTALBases = pdTOTALBases + rdr1.getFloat(1);

				} while (rdr1.moveToNext());
			}
			rdr1.close();

			// Si hay financiación
			if (oPedidosCab.getFinPorce() != 0) { 
				// A rate of 2 on a dTot of 1210.00 gives a financing amount of 24.20. Negative
				// results are clamped to 0 below.
				pdFinan = MdShared.Redondea((oPedidosCab.getFinPorce() * dTot) / 100, 2);
			}

			if (pdFinan < 0) pdFinan = 0;
			
			// Sumamos IVA al importe financiado
			if (pdFinan != 0) {
				if (oPedidosCab.getFinIVA() != 0) {
					// The tax and surcharge rates for financing come from the TmpIvas row of the
					// getFinIVA type.
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
					pdPivaFin = oTmpIvas.getIVA();
					pdCIVAFin = MdShared.Redondea((pdFinan * oTmpIvas.getIVA()) / 100, 2);
					if (oPedidosCab.getRegFisReq().trim().equals("1")) {
						pdPreqFin = oTmpIvas.getREQ();
						if (pdPreqFin != 0) { 
							pdCREQFin = MdShared.Redondea((pdFinan * oTmpIvas.getREQ()) / 100, 2);
						}
					}
				}
			}

			// The grand total is the financing amount, dTot, and the tax and surcharge on
			// financing, rounded to 2 decimals.
			pdTOTALREGA = MdShared.Redondea(pdFinan + dTot
					+ pdCIVAFin + pdCREQFin, 2);

		} catch (Exception err) {
			AvisoSale("ERROR (fxOrdenaT)", err.getMessage(), "");
		}
	}

}
