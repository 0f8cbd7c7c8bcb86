package welrozo.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import welrozo.app.R;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

/**
 * Line-editing dialog. It validates quantity, price and discount, and decides which price source
 * applies: special price, offer or coefficient.
 */
public class ArtiDialogFragment extends DialogFragment
		implements DialogoTRZ.onSubmitListener,
				   DialogoTexto.onSubmitListener,
				   DialogoEAN.onSubmitListener,
				   DialogoPrevi.onSubmitListener {

	private String pcCECla = "";
	private String pcCoeTipRES = "";
	private String pcOfCla = "";
	private String pcOfTipRES = "";
	private int piApl10 = 0;
	private String pcPreCla = "";
	private float pdPre10 = 0;
	public String pcTipoTRZ;
	public boolean plYabtnTrz = false;
	public String pcGenFun;
	public SQLiteDatabase db;
	public Articulo oArticulo;
	private float pdTamC;
	private float pdTamU;
	private boolean plPeso;
	public General oGeneral;
	public int piProm = 0;
	public String pcUsuFUN;
	public boolean plDtoMercancia = false;
	private TextView tvTipoDto;
	private float pdOfPor;
	private int piOfTip;
	private float pdCoePreRES;
	private float pdCoePreAJU;
	private float pdOfPreRES;
	private float pdCoeDesRES;
	private float pdOfDesRES;
	private boolean plModPre;
	private boolean plModDto;
	public String pcShLicencia;
	public String pcGesCAM;
	public String pcDocDoc;
	private Button btnCoe;
	private Button btnOfe;
	private Button btnPrE;
	private CheckBox chkCoe;
	private CheckBox chkOfe;
	private CheckBox chkPre;
	private Button btnDto;
	public int piDeciPre, piDeciDto, piDeciCan;
	private EditText etUnd;
	private EditText etCan;
	private EditText etNeto;
	private EditText etCanTot;
	private EditText etPrec;
	private EditText etDto;
	private EditText etLog;
	private EditText etCom;
	private EditText etBas;
	private EditText etLote;
	private EditText etTara;


	private void fxCanA(String cCelda) {
		try {    // Habilita la celda y la hace enfocable

			if(cCelda.trim().equals("Bas")) {
				etBas.setFocusableInTouchMode(true);
				etBas.setFocusable(true);
				etBas.setEnabled(true);
			}

			if(cCelda.trim().equals("Log")) {
				etLog.setEnabled(true);
				etLog.setFocusableInTouchMode(true);
				etLog.setFocusable(true);
			}

			if(cCelda.trim().equals("Com")) {
				etCom.setFocusableInTouchMode(true);
				etCom.setFocusable(true);
				etCom.setEnabled(true);
			}

			if(cCelda.trim().equals("Und")) {
				etUnd.setFocusableInTouchMode(true);
				etUnd.setFocusable(true);
				etUnd.setEnabled(true);
			}

			if(cCelda.trim().equals("Can")) {
				etCan.setFocusableInTouchMode(true);
				etCan.setFocusable(true);
				etCan.setEnabled(true);
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "fxCanA() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			plYabtnTrz = false;
		}
	}


	private void fxCanI(String cCelda) {
		try {    // Quita el foco y deshabilita la celda

			if(cCelda.trim().equals("Bas")) {
				// Only enabled fields are changed. Unknown cell names do nothing, both here and in
				// fxCanA.
				if(etBas.isEnabled()) {
					etBas.setEnabled(false);
					etBas.setFocusableInTouchMode(false);
					etBas.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Log")) {
				if(etLog.isEnabled()) {
					etLog.setEnabled(false);
					etLog.setFocusableInTouchMode(false);
					etLog.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Com")) {
				if(etCom.isEnabled()) {
					etCom.setEnabled(false);
					etCom.setFocusableInTouchMode(false);
					etCom.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Und")) {
				if(etUnd.isEnabled()) {
					etUnd.setEnabled(false);
					etUnd.setFocusableInTouchMode(false);
					etUnd.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Can")) {
				if(etCan.isEnabled()) {
					etCan.setEnabled(false);
					etCan.setFocusableInTouchMode(false);
					etCan.setFocusable(false);
				}
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "fxCanI() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			plYabtnTrz = false;
		}
	}


	/**
	 * Any iCampo outside 3 to 8 returns an empty string, as does any exception.
	 */
	private String NombreAgru(int iCampo) {
		String cNom;
		try {    // Dado un campo, devuelve qué nombre debe tener la columna

			cNom = "";

			Reabre();

			int iCodAgru;
			String cQuery;
			Cursor rdr;

			if(iCampo==3) {    // Unidad Almacén
				cNom = "Und.Alm";
				// The article's grouping code takes precedence and the general one is the
				// fallback. With no matching row the default label stays. With several rows the
				// last one wins.
				if(oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
					iCodAgru = oArticulo.getAgAlm();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgAlm();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==4) {    // Unidad Base
				cNom = "Und.Bas";
				if(oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
					iCodAgru = oArticulo.getAgBas();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgBas();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==5) {    // Unidad Logística
				cNom = "Und.Log";
				if(oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
					iCodAgru = oArticulo.getAgLog();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgLog();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==6) {
				cNom = "Und.Com";
				if(oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
					iCodAgru = oArticulo.getAgCom();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==7) {    // Unidad de Consumo
				cNom = "Und.Csm";
				if(oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
					iCodAgru = oArticulo.getAgCsm();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgCsm();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==8) {    // Cantidad
				cNom = "Cantidad";
				// Uses pdTamC, so fxTamC must run first. With one unit per box the label shows the
				// unit of measure instead of "Cantidad".
				if(oArticulo.getTipArt().trim().equals("2") || pdTamC == 1)
					cNom = fxLabCan(oArticulo.getMed(),false);
			}

			return cNom;

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"NombreAgru() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}
	}


	private float fxDiCan() {
		float ldCC;
		try {    // Coge, según el tipo de artículo y visibilidad de campos, el contenido del campo '.Can'

			// Weighed articles outside orders read the net field when tare is shown, and the total
			// field otherwise. Non-numeric text gives 0.
			if(plPeso && !(pcDocDoc.trim().equals("Pedido"))) {

				if(etTara.getVisibility() == View.VISIBLE) {
					if(MdShared.isNumerico(etNeto.getText().toString().trim(),piDeciCan))
						ldCC = StringTofloat(etNeto.getText().toString().trim());
					else
						ldCC = 0;
				} else {
					if(MdShared.isNumerico(etCanTot.getText().toString().trim(),piDeciCan))
						ldCC = StringTofloat(etCanTot.getText().toString().trim());
					else
						ldCC = 0;
				}

			} else {

				if(MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan))
					ldCC = StringTofloat(etCan.getText().toString().trim());
				else
					ldCC = 0;

			}


		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxDiCan() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			ldCC = 0;
		}
		return ldCC;
	}


	private void fxTamC(String cTipoArt,float dSumTam,float dMulti,float dCsm) {
		try {    // Rellena las variables de cantidad según el tipo de artículo

			pdTamU = dSumTam;
			// Non-positive sizes become 1, and a zero dMulti counts as 1, so the division never
			// sees zero.
			if(pdTamU <= 0) pdTamU = 1;
			float dMulT;
			if(dMulti != 0 && !cTipoArt.trim().equals("2") )
				dMulT = dMulti;
			else
				dMulT = 1;
			float dCmoC = dCsm / dMulT;
			// Example: dSumTam 12 and dMulti 6 give pdTamC 2. Type "2" articles always end with 1
			// and 1.
			pdTamC = pdTamU / dMulT;
			if(pdTamC <= 0) pdTamC = 1;

			if (cTipoArt.trim().equals("2")) {
				pdTamU = 1;
				pdTamC = 1;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxTamC() "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}

	}


	private String fxLabCan(String cMedida,boolean lResum) {
		String lcLab;
		try {

			int iUniMed =0;
			// Non-numeric or unknown measure codes fall back to units. lResum selects the short
			// labels.
			if(MdShared.isNumerico(cMedida,0)) iUniMed= Integer.parseInt(cMedida.trim());

			if(lResum) {

				switch (iUniMed) {
					case 1 : lcLab = "Kgms" ; break;
					case 2 : lcLab = "Ltrs" ; break;
					case 3 : lcLab = "Mtrs" ; break;
					case 4 : lcLab = "Mtrs2"; break;
					case 5 : lcLab = "Mtrs3"; break;
					case 6 : lcLab = "Unds" ; break;
					case 7 : lcLab = "Docs" ; break;
					case 8 : lcLab = "U100g"; break;
					case 9 : lcLab = "U100ml"; break;
					case 10 : lcLab = "Lvds"; break;
					case 11 : lcLab = "Tnms"; break;
					default : lcLab = "Unds";
				}

			} else {

				switch (iUniMed) {
					case 1: lcLab = "Kgms";   break;
					case 2: lcLab = "Litrs";  break;
					case 3: lcLab = "Metrs";  break;
					case 4: lcLab = "Metrs2"; break;
					case 5: lcLab = "Metrs3"; break;
					case 6: lcLab = "Unidades"; break;
					case 7: lcLab = "Docenas"; break;
					case 8: lcLab = "Und.100g"; break;
					case 9: lcLab = "Und.100ml"; break;
					case 10: lcLab = "Lavados"; break;
					case 11: lcLab = "Toneladas"; break;
					default:
						lcLab = "Unidades";
				}
			}

			return lcLab;

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxLabCan() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}
	}


	private boolean SiFinLinea() {
		boolean lFinLinea;
		try {    // valida las condiciones para finalizar la línea

			lFinLinea = true;
			// Position 9 of pcUsuFUN equal to "1" always blocks finishing the line. A string
			// shorter than 9 characters throws, and the catch returns false.
			if (pcUsuFUN.substring(8, 9).trim().equals("1"))
				lFinLinea = false;
			else {
				// A lot is required only when the traceability type is "1" and the article is
				// traceable. Any other type never finishes the line.
				if(pcTipoTRZ.trim().equals("1")) {
					if(oArticulo.getTrz().trim().equals("1")) {
						if(etLote.getText().toString().trim().equals(""))
							lFinLinea = false;
					}
				} else
					lFinLinea = false;
			}

			return lFinLinea;

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"SiFinLinea() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}


	private void TestPrecio() {
		try {

			if(MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
				float dPrec = StringTofloat(etPrec.getText().toString());
				// The accepted range is 0 to 999999.99. Out-of-range or non-numeric input falls
				// back to the tariff price.
				if(dPrec < 0 || dPrec > 999999.99D) {
					Aviso("Precio erroneo");
					etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
				} else
					etPrec.setText(fFormataVer(dPrec, piDeciPre));
			} else {
				Aviso("Precio erroneo");
				etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
			}

			// Recalculation runs only when the user changed the price. The flag is cleared so a
			// later validation does not recalculate again.
			if(plModPre) {
				fxImpLin();
				fxMiraCOP();
				plModPre = false;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"TestPrecio() "+ ex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}


	private void TestDto() {
		try {

			float dDto = 0;
			if(MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto)) {
				dDto = StringTofloat(etDto.getText().toString());
				// With a percentage label only values above 100 reset to 0. An amount discount
				// must lie within ±9999.99. Non-numeric input becomes 0.
				if(btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
					if(dDto > 100) dDto = 0;
				} else {
					if(dDto < -9999.99D || dDto > 9999.99D) dDto = 0;
				}
			}
			etDto.setText(fFormataVer(dDto, piDeciDto));

			// Same rule as for the price: recalculate only after a discount edit, then clear the
			// flag.
			if(plModDto) {
				fxImpLin();
				fxMiraCOP();
				plModDto = false;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"TestDto() "+ ex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}


	private void fxImpLin() {
		try {

			float ldPrecioBase;
			float ldcc = fxDiCan();    // Cantidad para calcular linea

			if(piOfTip ==10 || piOfTip==12) {
				if (pdOfPor != 0) {
					// The checks are refreshed before the promotion is recalculated. Callers
					// refresh them again afterwards against the new results.
					fxMiraCOP();
					piApl10 = 0;        // Tipo de aplicación de la promoción 10
					pdPre10 = 0;        // Valor de la promoción 10
					// Both results are zeroed first so values from an earlier calculation cannot
					// remain. A pdPre10 still at 0 afterwards means no type 10 promotion.
					pLeeCanPreOfe10(pdOfPor, ldcc);
					if (pdPre10 == 0) {                                // No hay promoción 10
						pdOfPreRES = BuscaTarifa();
						pdOfDesRES = 0;
						pcOfTipRES = "%";
						if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {     // Tiene coeficiente
							ldPrecioBase = pdOfPreRES;                                       // precio de la tarifa
							// pcGenFun must have at least 9 characters. Otherwise substring
							// throws, fxImpLin stops here, and the catch resets plYabtnTrz.
							if (piApl10 != 3 && pcGenFun.substring(8, 9).equals("0"))
								ldPrecioBase = pdCoePreAJU;                                      // Precio con coeficiente ajustado
							pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);
							pcOfTipRES = pcCoeTipRES;
							pdOfDesRES = pdCoeDesRES;
						}
					} else {                                     // Hay promoción 10
						ldPrecioBase = BuscaTarifa();                        // Precio de tarifa
						if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {           // Tiene coeficiente
							ldPrecioBase = pdCoePreRES;                                   // precio con coeficiente
							if(piApl10 != 3 && pcGenFun.substring(8, 9).equals("0"))
								ldPrecioBase = pdCoePreAJU;                               // Precio con coeficiente ajustado
						}
						if (piApl10 == 1) {                                // Dto porcentaje por promoción
							pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);
							pcOfTipRES = "%";
							pdOfDesRES = pdPre10;
						}
						if (piApl10 == 2) {                                // Dto importe por promoción
							pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);
							pcOfTipRES = "I";
							pdOfDesRES = pdPre10;
						}
						// A type 3 promotion gives the final price directly with no discount. This
						// is also why the adjusted coefficient price is skipped for piApl10 == 3.
						if (piApl10 == 3) {                                // Precio por promoción
							pdOfPreRES = MdShared.Redondea(pdPre10, piDeciPre);
							pcOfTipRES = "%";
							pdOfDesRES = 0;
						}
					}

					// The offer results are always computed. They are written to the fields only
					// while the offer check is on, and fxMiraCOP still compares against them.
					if (chkOfe.isChecked()) {
						etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
						if(pcOfTipRES.trim().equals("%")) {
							btnDto.setText("Dto(%)");
							tvTipoDto.setText("Descuento en porcentaje");
							tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
							etDto.setBackgroundColor(getResources().getColor(R.color.white));
							btnDto.setBackgroundResource(R.drawable.efecto_boton);
						}else {
							btnDto.setText("Dto(I)");
							tvTipoDto.setText("Descuento en importe");
							tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
							etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
							btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
						}

						etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
					}
				}
			}

			// The amount is recalculated for merchandise discounts whatever the offer type.
			if (plDtoMercancia) {
				CalcImporte();
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxImpLin() "+ ex.getMessage(),Toast.LENGTH_LONG).show();
			plYabtnTrz = false;
		}

	}


	private void fxMiraCOP() {
		try {

			// Any promotion hides and unchecks all three price sources, and the return skips the
			// rest of the checks.
			if(piProm != 0) {
				chkPre.setChecked(false);
				chkPre.setVisibility(View.GONE);
				btnPrE.setVisibility(View.GONE);
				chkOfe.setChecked(false);
				chkOfe.setVisibility(View.GONE);
				btnOfe.setVisibility(View.GONE);
				chkCoe.setChecked(false);
				chkCoe.setVisibility(View.GONE);
				btnCoe.setVisibility(View.GONE);
				return;
			}

			// Precio especial
			if(!pcPreCla.trim().equals("")) {
				chkPre.setVisibility(View.VISIBLE);
				btnPrE.setVisibility(View.VISIBLE);
				// Unless position 5 of pcGesCAM is "1", the special price check stays visible but
				// cannot be toggled.
				if (!pcGesCAM.substring(4, 5).trim().equals("1"))
					chkPre.setEnabled(false);
				// The "MOR" license hides the special price even when one exists.
				if(pcShLicencia.trim().equals("MOR")) {
					chkPre.setVisibility(View.GONE);
					btnPrE.setVisibility(View.GONE);
				}
			} else {
				chkPre.setChecked(false);
				chkPre.setVisibility(View.GONE);
				btnPrE.setVisibility(View.GONE);
			}

			//  Oferta
			if(!pcOfCla.trim().equals("")) {
				// The offer check is cleared as soon as the shown price or discount differs from
				// the offer result. The comparison is exact float equality after rounding.
				if(MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
					pdOfPreRES = MdShared.Redondea(pdOfPreRES,piDeciPre);
					if (StringTofloat(etPrec.getText().toString()) != pdOfPreRES)
						chkOfe.setChecked(false);
				}
				if(MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto)) {
					pdOfDesRES = MdShared.Redondea(pdOfDesRES,piDeciPre);
					if (StringTofloat(etDto.getText().toString()) != pdOfDesRES)
						chkOfe.setChecked(false);
				}
				// A percentage label with a non-percentage offer result also clears the offer
				// check.
				if(btnDto.getText().equals("Dto(%)")) {
					if (!pcOfTipRES.trim().equals("%"))
						chkOfe.setChecked(false);
				}
			} else {
				chkOfe.setChecked(false);
				chkOfe.setVisibility(View.GONE);
				btnOfe.setVisibility(View.GONE);
			}

			// COEFICIENTE
			if(!pcCECla.trim().equals("")) {
				// && binds tighter than ||, so the pcGenFun position 9 test applies only to offer
				// types 4, 8 and 10. Types 1, 6 and 12 hide the coefficient whenever the offer is
				// checked, whatever pcGenFun holds.
				if (!pcOfCla.trim().equals("") && chkOfe.isChecked() &&
						  (piOfTip == 1 || piOfTip == 6 || piOfTip == 12
								  || (piOfTip == 4 || piOfTip == 8 || piOfTip == 10)
								  && pcGenFun.substring(8, 9).trim().equals("1"))) {
					chkCoe.setChecked(false);
					chkCoe.setVisibility(View.GONE);
					btnCoe.setVisibility(View.GONE);
				} else {
					chkCoe.setVisibility(View.VISIBLE);
					btnCoe.setVisibility(View.VISIBLE);
					// Price and discount are compared with the coefficient results only when no
					// checked, visible offer takes precedence.
					if (pcOfCla.trim().equals("") || !chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) {
						// Solo si no hay promo o la promo no manda
						if(MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
							if (StringTofloat(etPrec.getText().toString()) != pdCoePreRES)
								chkCoe.setChecked(false);
						}
						if(MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto)) {
							if (StringTofloat(etDto.getText().toString()) != pdCoeDesRES)
								chkCoe.setChecked(false);
						}
					}
				}
			} else {
				chkCoe.setChecked(false);
				chkCoe.setVisibility(View.GONE);
				btnCoe.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxMiraCOP() "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


	public interface onSubmitListener {
		void setOnSubmitListener(String vcCamo, PedidosLin oPedidosLin, boolean lNueReg, boolean lModPre);
	}

}
