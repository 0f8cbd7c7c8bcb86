package welrozo.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.app.FrmStart;
import welrozo.bbdd.GestorAlbCirLin;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

/**
 * Dialog for one article line. It declares onSubmitListener to hand back a PedidosLin and
 * implements the submit listeners of the TRZ, text, EAN and preview dialogs.
 */
public class ArtiDialogFragment extends DialogFragment
		implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener,
		DialogoEAN.onSubmitListener,DialogoPrevi.onSubmitListener {
	public interface onSubmitListener {
		public void setOnSubmitListener(String coRet, PedidosLin oPedidosLin, boolean plCerrar, boolean plCabe);
	}

	public PedidosLin oPedidosLin;
	public PedidosCab oPedidosCab;
	public GestorTmpONE gestorONE;
	public General oGeneral;
	public GestorAlbCirLin gestorALBCIRLIN;
	public String pcHoja, pcShPedido, pcTipoDocu, pcProvision, pcShSerie;
	public String pcShEmisor, pcShLicencia;
	public SQLiteDatabase db;

	public Articulo oArticulo;
	public Agente oAgente;
	public ArtiDat oArtiDat;
	public String pcUsuFUN, pcUsuVAR, pcUsuExiControl, pcTipoTRZ, pcLoteAnt, pcGesCAM, pcNoVendido,pcModi,pcDocDoc;
	/**
	 * An empty value means no special condition (pcCECla) or no offer (pcOfCla); the fixed-price
	 * rules branch on this.
	 */
	private String pcCECla = "",pcOfCla = "";
	private float pdCoePreRES,pdCEVal;
	public int piDeciPre, piDeciDto, piDeciCan;
	private boolean plEnvase = false;
	private boolean plDeposito = false;
	private boolean plPeso = false;
	private int piCETip,piCEApl,piOfTip,piOfApl;

	private Button btnPrecio, btnDto, btnProm;
	private CheckBox chkCoe,chkOfe,chkPre;
	private EditText etAlm,etBas,etLog,etCom,etUnd,etCan,etPrec,etDto,etLote;
	private boolean plResul;
	public float pdCanAntes,pdCanMAX;
	public int piPress;
	public int piProm = 0;
	public int piShCentro, piShEjercicio;
	public float pdShNumero;
	public boolean plSiReserva = false;
	public boolean plYabtnTrz = false;
	public boolean plPedImp = false;
	public boolean plSiProvision = false;
	public boolean plYaGrabada;

	/**
	 * "0" keeps the tariff checks that give "10B" and the plain-tariff "10C"; any other value
	 * turns them off.
	 */
	private String pcTarSegunCaja="0";

	
	/**
	 * Validates the line fields and returns "0" when everything passes, or a code naming the
	 * failed field or rule ("9" quantity, "10" price, "11" discount, "12" stock, and so on). The
	 * format checks up to the discount field are not gated on each other, so if several fields are
	 * malformed the last one checked wins. After that, most checks run only while the code is
	 * still "0", so the first failure is kept. Any exception shows a toast, resets plYabtnTrz and
	 * returns whatever code was set so far, which may still be "0".
	 */
	private String CampoMal() {
		String cCampoMal = "0";
		int iUnd = 0;
		float ldPeso,ldCan = 0,ldPrec = 0,ldDto = 0,ldExi,ldExiTotal;
		float dCanProvision;
		boolean lNegativa = false;
		
		try {
			if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0))
				cCampoMal = "4";
			if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0))
				cCampoMal = "5";
			if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0))
				cCampoMal = "6";
			if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0))
				cCampoMal = "7";
			if (plPeso) {
				if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) 
					cCampoMal = "3";
			} else if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
				cCampoMal = "3";
			if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
				cCampoMal = "9";
			if (!MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
				cCampoMal = "10";
			if (!MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))
				cCampoMal = "11";
			
			if (cCampoMal.equals("0") && plPeso) {
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) 
						iUnd = StringToInteger(etUnd.getText().toString().trim());
					// cVar2 must be at least 42 characters long; a shorter value throws, and the
					// catch below turns that into a toast.
					if (iUnd == 0 && oGeneral.getcVar2().substring(41, 42).equals("1")) {
						// Tiene que coger las Unidades
						if (pcDocDoc.trim().equals("Pedido")) 
							cCampoMal = "13U";
						else if (oArticulo.getPesAprox() != 0) 
							cCampoMal = "13U";
					}
				}
				if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getTol() != 0) {
					ldPeso = fxDiCan();
					if (oArticulo.getPesAprox() != 0 && iUnd != 0 && ldPeso != 0) {
						// Example: 4 units of 2.5 approximate weight give 10; with Tol 5 the
						// margin is 0.5, so the accepted weight runs from 9.5 to 10.5.
						float ldPesoPrin = iUnd * oArticulo.getPesAprox();
						float ldPesoTotMax = ldPesoPrin
								+ MdShared.Redondea((oArticulo.getTol()*ldPesoPrin)/100,2);
						float ldPesoTotMin = ldPesoPrin
								- MdShared.Redondea((oArticulo.getTol()*ldPesoPrin)/100,2);
						// Tiene Peso
						if (ldPeso > ldPesoTotMax
								|| ldPeso < ldPesoTotMin) {
							AvisoYN("Cantidad fuera de tolerancia.Max."
									+ fFormataVer(ldPesoTotMax, 2),
									"(Min." + fFormataVer(ldPesoTotMin, 2)
									+ ")         \u00ef\u00bf\u00bdDesea continuar?", getActivity());
							// The result depends on plResul as it stands once AvisoYN returns; a
							// "yes" clears the tolerance error.
							if (plResul)
								cCampoMal = "0";
							else
								cCampoMal = "13";
						}
					}
				}
			}
			if (cCampoMal.equals("0")) {
				if (plPeso) {
					ldCan = fxDiCan();
					if (ldCan < -999999.99 || ldCan > 999999.99)
						cCampoMal = "9";
					if (ldCan == 0 && !pcDocDoc.trim().equals("Pedido"))
						cCampoMal = "9A";
				} else if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					ldCan = StringTofloat(etCan.getText().toString().trim());
					if (ldCan < -999999.99 || ldCan > 999999.99) cCampoMal = "9";
					if (ldCan == 0) cCampoMal = "9A";
					if (plPedImp && ldCan > pdCanMAX) {
						if (pdCanAntes == 0)
							cCampoMal = "9C";
						else
							cCampoMal = "9B";
					}
				} else cCampoMal = "9";
			}
			// This price check is not gated on earlier results, so a bad price replaces any
			// earlier code with "10".
			if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
				ldPrec = StringTofloat(etPrec.getText().toString());
				if (ldPrec < 0 || ldPrec > 999999.99) cCampoMal = "10";
				if (cCampoMal.equals("0"))
					if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE)
						if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) // Es una OFERTA
							if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) // Tiene un precio pactado
								if (!plSiProvision && piProm == 0)
									if (ldPrec == 0 && BuscaTarifa() != 0f)
										if (!btnPrecio.getText().equals("Fianza")) 
											if (!FrmStart.cshLicencia.equals("EMI")) 
												cCampoMal = "10A";				
				if (cCampoMal.equals("0"))
					if ((pcTipoDocu.trim().equals("D") && ldCan >= 0) || (pcTipoDocu.trim().equals("V") && ldCan < 0)) {
						if (pcUsuVAR.substring(32, 33).trim().equals("1") && pcTarSegunCaja.equals("0")) {
							if (ldPrec > MdShared.Redondea(BuscaTarifa(), piDeciPre)) 
								if (!FrmStart.cshLicencia.equals("CO5")) 
									cCampoMal = "10B";
						}
					}				
			} else cCampoMal = "10";
			if (cCampoMal.equals("0")) {
				if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
					ldDto = StringTofloat(etDto.getText().toString());
					 // Percentage discounts must stay within ±100; amount discounts within
					 // ±9999.99.
					 if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
						if (ldDto < -100 || ldDto > 100) cCampoMal = "11";
					} else {
						if (ldDto < -9999.99 || ldDto > 9999.99) cCampoMal = "11";
					}
				}
			}
			if (cCampoMal.equals("0"))
				if (btnDto.getText().equals("Dto(I)"))
					if (ldDto > ldPrec) {
					Aviso("Descuento mayor que precio");
					cCampoMal = "11";
				}
			// Control Precio Articulo
			if (cCampoMal.equals("0") && oArtiDat != null) {
				if (oArtiDat.getdPreC() != 0) {
					float ldPreCalculado = ldPrec; // Lo que ha puesto en el doc.
					// Example: price 10 with a 15% discount gives 8.5; a header DtoQto of 10 then
					// adds 0.85, giving 9.35, before rounding to piDeciPre.
					if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
						ldPreCalculado = MdShared.bResta(ldPrec,
								MdShared.bMultiplica(ldPrec, MdShared.bDivision(ldDto, 100)));
					} else if (btnDto.getText().equals("Dto(I)")) {
						ldPreCalculado = MdShared.bResta(ldPrec, ldDto); // Dto importe
					}
					
					if (oGeneral.getDtoMenVta().trim().equals("1"))
						if (oPedidosCab.getDtoQto() != 0)
							ldPreCalculado = MdShared.bSuma(ldPreCalculado,
									MdShared.bMultiplica(ldPreCalculado, MdShared.bDivision(oPedidosCab.getDtoQto(), 100)));
					ldPreCalculado = MdShared.Redondea(ldPreCalculado, piDeciPre);
					if (ldPreCalculado < oArtiDat.getdPreC()) {
						if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE)
							if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) // Es una OFERTA
								if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) // Tiene un precio pactado
									if (piProm == 0 && !plSiProvision && !plSiReserva) {
										// Character 28 of cVar2 chooses how a price below getdPreC
										// is reported: "3" gives "10C", "2" gives "10D", and any
										// other value lets it pass.
										if (oGeneral.getcVar2().substring(28, 29).equals("3"))
											cCampoMal = "10C";
										if (oGeneral.getcVar2().substring(28, 29).equals("2"))
											cCampoMal = "10D";
									}
					}
					// The fixed-price rules below are skipped for return lines when character 32
					// of pcUsuVAR is "1". They are also skipped while promotions are shown as
					// active or character 1 of pcGesCAM is "1". The quantity is parsed again from
					// etCan here instead of using ldCan.
					if (((!(StringTofloat(etCan.getText().toString()) < 0) ||
						!pcTipoDocu.trim().equals("V")) &&
						(!(StringTofloat(etCan.getText().toString()) > 0) ||
						!pcTipoDocu.trim().equals("D")) ||
						!pcUsuVAR.substring(32,33).trim().equals("1")) &&
						(!btnProm.getText().toString().equalsIgnoreCase("(X) Promociones") &&
							!pcGesCAM.substring(1,2).trim().equals("1"))) {
						
						// NO PUEDE MODIFICAR EL PRECIO -->SOLO Promociones-->PRECIOS DE OFERTA
						if (!pcOfCla.equalsIgnoreCase(""))
							if (pcCECla.equalsIgnoreCase("")) 
								if (piOfTip != 1 && piOfTip != 6)
									if (piOfApl == 1)
										if (!etPrec.getText().toString().equalsIgnoreCase(
											fFormataVer(BuscaTarifa(),piDeciPre)))
											cCampoMal = "10C";
						// CONDICIÓN ESPECIAL-->TIPOS 3-4 APLICALCIÓN 1-->NO se puede cambiar el precio
						if (!pcCECla.equalsIgnoreCase("")) {
							if (piCETip == 3 || piCETip == 4) {
								if (piCEApl == 1) {
									if (piCETip == 3) {
										if (!etPrec.getText().toString().equalsIgnoreCase(
												fFormataVer(pdCEVal,piDeciPre)))
											cCampoMal = "10C";
									} else {
										if (!etPrec.getText().toString().equalsIgnoreCase(
												fFormataVer(pdCoePreRES,piDeciPre)))
												cCampoMal = "10C";
									}
								}
							} else {
								if (!etPrec.getText().toString().equalsIgnoreCase(
									fFormataVer(pdCoePreRES,piDeciPre)))
									cCampoMal = "10C";
							}
						}
							
						// Ni ofertas, ni cesta,ni provisión,ni COE
						if (pcCECla.equalsIgnoreCase(""))
							if (pcOfCla.equalsIgnoreCase(""))
								if (!plSiProvision) {
									// With no special condition, no offer and no provision, the
									// price must equal the tariff. This applies only while
									// pcTarSegunCaja is "0".
									if (!etPrec.getText().toString().equalsIgnoreCase(
										fFormataVer(BuscaTarifa(), piDeciPre)))
										if (pcTarSegunCaja.equals("0")) cCampoMal="10C";
								
									}
					}
				}
			}
				if (cCampoMal.trim().equals("0")) {
					if (piProm != 0 ) {
						if (piProm == 2 && ldCan == 0)
							cCampoMal = "30";
						if (piProm == 3 && ldDto == 0)
							cCampoMal = "31";
						if (piProm == 4 && ldDto == 0)
							cCampoMal = "32";
						}
				}
				// An empty cVarios defaults to a value starting with "1", so such articles are
				// stock-controlled.
				String cVariosArt = oArticulo.getcVarios();
				if (cVariosArt.trim().equals(""))
					cVariosArt = "10000000000000000000";
	
				// Under control mode "3" the stock check runs even after an earlier failure, and
				// it can replace that code with "12".
				if (cCampoMal.equals("0") || pcUsuExiControl.substring(0, 1).trim().equals("3")) {
					// Control Stocks
					if (cVariosArt.substring(0, 1).trim().equals("1") && !pcDocDoc.trim().equals("Pedido")) {
						if (oPedidosCab.getTipoDoc().trim().equals("V") && ldCan > 0) {
							if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
								// Existencias según Hoja de Ruta
								ldExi = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, 
										oPedidosCab.getDocDoc(),
										oPedidosCab.getTipoDoc(),
										this.pcShPedido,
										pcHoja, 
										oArticulo.getCodigo(), 
										oArticulo.getPrese());
							} else {
								ldExi = ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese());
							}
							ldExiTotal = ldExi;
							// When the line is already saved, its earlier quantity counts as
							// available again. Example: stock 3, previous 5, new 7 leaves 1, which
							// passes.
							if (plYaGrabada) ldExiTotal = ldExiTotal + pdCanAntes;
							if (ldExiTotal - ldCan < 0) {
								// The stock shortage is ignored only when plEnvase and plDeposito
								// are both true and the licence is "HIE".
								if (!plEnvase || !plDeposito || !pcShLicencia.trim().equals("HIE")) {
									// Mode "3" blocks the line, mode "2" asks the user, and any
									// other mode lets it through.
									if (pcUsuExiControl.substring(0, 1).trim().equals("3"))
										cCampoMal = "12"; // No puede continuar
									else if (pcUsuExiControl.substring(0, 1).trim().equals("2")) {
										DialogoAviso("Control Existencias", 
												"Existencias insuficientes",
												"\u00ef\u00bf\u00bdDesea continuar?", true);
										if (!plResul)
											cCampoMal = "12";
									}
								}
							}
						}
					}
				}
				if (cCampoMal.equals("0")) {
					if (pcTipoDocu.trim().equals("D")) {
						if (ldCan < 0)
							cCampoMal = "14";
					}
				}
				/*
				 * TIPO FACTURA NEGATIVA
				 */
				if (cCampoMal.equals("0")) {
					if (ldCan < 0) {
						if (!pcTipoDocu.trim().equals("D")) {
							if (!pcUsuFUN.substring(1, 2).equals("1"))
								cCampoMal = "15";
						}
					}
				}
				if (cCampoMal.equals("0")) {
					// lNegativa marks a line that runs against the document type; the traceability
					// check below uses it.
					if ((ldCan < 0 && !pcTipoDocu.trim().equals("D"))
							|| (ldCan > 0 && pcTipoDocu.trim().equals("D"))) {
						lNegativa = true;
						if (pcUsuVAR.substring(0, 1).trim().equals("1") && pcNoVendido.trim().equals("1")) 
							cCampoMal = "16";
					}
				}
				
				/**
				 * Minimo de Venta
				 */
				if (cCampoMal.equals("0") && oArticulo.getMinVta() != 0) {
					if (pcTipoDocu.trim().equals("V") && ldCan > 0
						&& ldCan < oArticulo.getMinVta()) {
						if (!oAgente.getPriDoc().equals("0") || !oAgente.getPED().substring(0, 1).equals("1")
								|| !oAgente.getFAC().substring(0, 1).equals("1") || pcDocDoc.trim().equals("Pedido"))
							cCampoMal = "17";
					}
				}
				// Miro si lleva Provision
				if (plSiProvision && !pcProvision.trim().equals("")) {
					// Field 7 of the tab-separated provision holds the quantity left. When
					// editing, ldCan is replaced by the stored line quantity, which is added back
					// before the comparison.
					dCanProvision= StringTofloat(pcProvision.split("\t")[6].trim());
					if (pcModi.trim().equals("1"))  {
						ldCan=oPedidosLin.getCan();
						dCanProvision=dCanProvision + ldCan;
					}
					float dCanP = fxDiCan();
					if (dCanP > dCanProvision) cCampoMal = "17P";
				}
				// No se puede mezclar Lineas de producto con provisiones en un pedidos
				if (cCampoMal.trim().equals("0") && oPedidosCab.getDocDoc().trim().equals("Pedido")) {
					// An order may hold lines with a provision or lines without one, never both.
					// The first query covers lines without a provision and the second covers lines
					// with one.
					String cQ = "SELECT fcProvision FROM PedidosLin "+
							"WHERE PedidosLin.fcPed = '"+this.pcShPedido+"' AND "+
							"PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",this.piShEjercicio)+"  AND "+
							"PedidosLin.fcSer = '"+this.pcShSerie+"' AND "+
							"PedidosLin.fiCen = "+ String.format(Locale.getDefault(),"%d",this.piShCentro) +"  AND "+
							"PedidosLin.fiTer = "+ StringToInteger(this.pcShEmisor)+"  AND "+
							"PedidosLin.fdNum = "+String.format(Locale.getDefault(), "%f",this.pdShNumero).replace(",",".")+"  AND "+
							"PedidosLin.fcProvision = '' "+
							"ORDER BY PedidosLin.fiLinea ";
					Integer iExcN = ExecuteScalar(cQ);
					cQ = "SELECT fcProvision FROM PedidosLin "+
							"WHERE PedidosLin.fcPed = '"+this.pcShPedido+"' AND "+
							"PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",this.piShEjercicio)+"  AND "+
							"PedidosLin.fcSer = '"+this.pcShSerie+"' AND "+
							"PedidosLin.fiCen = "+ String.format(Locale.getDefault(),"%d",this.piShCentro) +"  AND "+
							"PedidosLin.fiTer = "+ StringToInteger(this.pcShEmisor)+"  AND "+
							"PedidosLin.fdNum = "+String.format(Locale.getDefault(), "%f",this.pdShNumero).replace(",",".")+"  AND "+
							"PedidosLin.fcProvision != '' "+
							"ORDER BY PedidosLin.fiLinea ";
					Integer iExcP = ExecuteScalar(cQ);
					// A new line is not in the table yet, so it is added to the group it will
					// join.
					if (pcModi.trim().equals("0")) {
						if (pcProvision.trim().equals(""))
							iExcN = iExcN + 1;
						else
							iExcP = iExcP + 1;
					}
					if (iExcN != 0 && iExcP  != 0)
						cCampoMal = "17PQ";
				}
				
				if (cCampoMal.equals("0") && !pcTipoTRZ.trim().equals("0")) {
					if (oArticulo.getTrz().trim().equals("1")) {
						// A lot is required unless character 1 of pcUsuVAR is "1", pcTipoTRZ is
						// "1" and the line is not negative.
						if (!pcUsuVAR.substring(1, 2).trim().equals("1") || !pcTipoTRZ.trim().equals("1") || lNegativa) {
							if (etLote.getText().toString().trim().equals("")) {
								if (!pcModi.trim().equals("1")) {
									if (!pcShLicencia.trim().equals("CHM") && !pcShLicencia.trim().equals("DIA")) {
										gestorONE.Acerado();
									}
								} else {
									oPedidosLin.getCan();
								}
								} else {
								// Hay que mirar si es obligatorio el lote o no
								String cObliTRZ = oGeneral.getTrzObli();
								this.Reabre();
								String cQuery = "SELECT * FROM ArtiTRZ"
										+ " WHERE fcArtTRZCod = ?"
										+ " AND fiArtTRZPres = "
										+ oArticulo.getPrese();
								// If several rows match, the last row's column 3 decides whether
								// the lot is mandatory; with no rows the general setting stays.
								Cursor rdr = db.rawQuery(cQuery, new String[] { String.valueOf(oArticulo.getCodigo()) });
								boolean lHayDatos = rdr.moveToFirst();
								if (lHayDatos) {
									do {
										cObliTRZ = rdr.getString(3);
									} while (rdr.moveToNext());
								}
								rdr.close();
								cCampoMal = TesteaTRZ(ldCan, iUnd, cObliTRZ);
								// ¿Hay que comprobar los lotes anteriores?
								if (cCampoMal.equals("0") && pcLoteAnt.trim().equals("1")) {
									if (cVariosArt.substring(0, 1).trim().equals("1")) {
										if (cVariosArt.substring(0, 1)
												.trim().equals("1")) {
											String cLoteAnt = ComprobarLoteAnterior(
													oArticulo.getCodigo(), piPress,
													etLote.getText().toString(), ldCan);
											if (!cLoteAnt.trim().equals("")) {
												DialogoAviso(
														"Control Existencias",cLoteAnt,"\u00ef\u00bf\u00bdDesea continuar?", true);
												if (!plResul) {
													gestorONE.Acerado();
													cCampoMal = "24";
												} else {
													cCampoMal = "0";
												}
											}
										}
									}
								}
								if (cCampoMal.equals("0")) {
									// Lot stock is checked on sales only when character 27 of
									// pcUsuVAR is neither "1" nor "0".
									if (!pcUsuVAR.substring(27, 28).trim().equals("1")) {
										if (!pcUsuVAR.substring(27, 28).trim().equals("0"))
											if (oPedidosCab.getTipoDoc().trim().equals("V")) {
												if (cVariosArt.substring(0, 1).trim().equals("1")) {
													cCampoMal = ExistenciasTRZ(
															cCampoMal,
															oArticulo.getCodigo(),
															oArticulo.getPrese(),
															etLote.getText().toString(), ldCan);
												}
											}
									}
								}
							}
						} else gestorONE.Acerado();
					}
				}
			} catch (Exception e) {
				plYabtnTrz = false;
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
				return cCampoMal;
	}
}
