package welrozo.uti;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.beans.Articulo;
import welrozo.beans.PedidosLin;

/**
 * Dialog for entering an article line. It also receives results from the traceability, text, EAN
 * and preview dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
                                                                  DialogoTexto.onSubmitListener,
                                                                  DialogoEAN.onSubmitListener,
																  DialogoPrevi.onSubmitListener{

    private int piFoco;
    private boolean plResul, plNuevaCan, plForzarTarifa;
	/**
	 * Starts true so the first validation of a line with a wrong-signed quantity can force price
	 * editing. ValidaLinea sets it false after doing so.
	 */
	private boolean plYaPulsado = true;
    private boolean plPeso;

    public String pcTipoDocu, pcUsuExiControl, pcUsuVAR;
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaUnd, pcYaCan;
    public float pdCanMAX;
    public SQLiteDatabase db;
    private String pcBloqueado;
    public Articulo oArticulo;
    private TextView lblCan;
    private Button btnPrecio;
    private EditText etAlm, etBas, etLog, etUnd, etCom, etCan, etPrec, etDto;

    /**
     * Callback that hands the finished line to the host, with flags for closing the article list
     * and clearing the search.
     */
    public interface onSubmitListener {
        public void setOnSubmitListener(String texto, PedidosLin linia, boolean lCerrarArticulos, boolean lLimpiarBusqueda);
    }
    /**
     * Validates the line being edited. It recomputes changed quantities, reports the first field
     * error and moves focus to that field, checks discounts and return rules, and calls
     * ValidalineaI only when everything passes.
     */
    private void ValidaLinea(){
		// Forced price editing applies only when plForzarTarifa is set and VariasTarifas reports
		// more than one tariff. Otherwise the plain validation in the else branch runs.
		if (plForzarTarifa && VariasTarifas()){
			
			// The sign check pairs the document type with the quantity: a negative quantity on "V"
			// or a positive one on "D" forces price editing, but only when character 32 of
			// pcUsuVAR is "1". pcUsuVAR must be at least 33 characters long, or substring throws.
			if (plYaPulsado && ((StringTofloat(etCan.getText().toString()) < 0.0f && pcTipoDocu.trim().equals("V"))
					|| (StringTofloat(etCan.getText().toString()) > 0.0f && pcTipoDocu.trim().equals("D")))
					&& pcUsuVAR.substring(32, 33).trim().equals("1")){
				// Forzar la edicion del precio
				plYaPulsado = false;
				btnPrecio.performClick();
			}else{
                // A closed connection is reopened before recomputing and validating. When db is
                // null nothing is reopened.
                if (db != null && !db.isOpen()) AbrirBD();
        		// Quantities are recomputed only when a unit or quantity field differs from its
        		// pcYa snapshot. This avoids recalculating on an unchanged line.
        		if (etAlm.getText().toString().equals(pcYaAlm) == false ||
        			etBas.getText().toString().equals(pcYaBas) == false ||
        			etLog.getText().toString().equals(pcYaLog) == false ||
        			etUnd.getText().toString().equals(pcYaUnd) == false ||
        			etCan.getText().toString().equals(pcYaCan) == false ){
        				// Focus value 7 recomputes from the units field and 8 from the quantity
        				// field. plNuevaCan also takes the quantity path. Any other focus value
        				// calls fxCan(true) instead.
        				if(piFoco==7){
        					PulsaENTERUnd();
        					fxCan(false);
        				}else if (piFoco==8 || plNuevaCan){
        					PulsaENTERCan();
        					fxCan(false);
        				}else
        					fxCan(true);
        		}
        		// CampoMal returns a single code, and "0" means no error. Each check below
        		// compares the trimmed code, so at most one branch matches. The 10D and 11B
        		// branches may overwrite the code with "0" before the final check.
        		String cCampoMal=CampoMal();
        			if (cCampoMal.trim().equals("3")){
        				if(plPeso)
        					Aviso("Error unidades");
        				else
        					Aviso("Error unidades consumo");
        				etUnd.requestFocus();
        			}
        			
        			if (cCampoMal.trim().equals("4")){
        				Aviso("Error unidades almacenaje");
        				etAlm.requestFocus();
        			}
        			if (cCampoMal.trim().equals("5")){
        				Aviso("Error unidades bases/capas");
        				etBas.requestFocus();
        			}
        			if (cCampoMal.trim().equals("6")){
        				Aviso("Error unidades logisticas");
        				etLog.requestFocus();
        			}
        			if (cCampoMal.trim().equals("7")){
        				Aviso("Error unidades comerciales");
        				etCom.requestFocus();
        			}
        			if (cCampoMal.trim().equals("9")){
        				Aviso("Error cantidad");
        				EnviaOjo();
        			}
                    if (cCampoMal.trim().equals("17P")){
                        Aviso("Cantidad superior a provision");
                        EnviaOjo();
                    }
                    if (cCampoMal.trim().equals("17PQ")){
                        Aviso("No pueden mezclarse lineas normales/provision ");
                        EnviaOjo();
                    }
        			if (cCampoMal.trim().equals("9A")){
        				Aviso("Cantidad no puede ser cero");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("13U")){
        				Aviso("Unidades no pueden ser cero");
        				EnviaOjo();
        			}if (cCampoMal.trim().equals("9B")){
        				Aviso("(Pedido importado) No puede vender mas cantidad a "+pdCanMAX);
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("9C")){
        				Aviso("(Pedido importado) No puede a\u00ef\u00bf\u00bdadir lineas");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("10")){
        				Aviso("Error precio");
        				etPrec.requestFocus();
        			}
        			if (cCampoMal.trim().equals("10A")){
        				Aviso("Error precio 0");
        				etPrec.requestFocus();
        			}
        			if (cCampoMal.trim().equals("10B")){
        				Aviso("Precio superior a tarifa");
        				etPrec.requestFocus();
        			}
                    if (cCampoMal.trim().equals("10C")){
                        Aviso("Precio no autorizado");
                        etPrec.requestFocus();
                    }
        			if (cCampoMal.trim().equals("10D")){
        				// plResul is read right after DialogoAviso returns. Accepting turns the
        				// code into "0", so the line can still be saved at the end of the method.
        				DialogoAviso("Control Precio","Precio no autorizado", "\u00ef\u00bf\u00bdDesea continuar?", true);
        				if (plResul==false)
        					etPrec.requestFocus();
                        else
                            cCampoMal = "0";
        			}
        			if (cCampoMal.trim().equals("11")){
        				Aviso("Error descuento");
        				etDto.requestFocus();
        			}
        			if (cCampoMal.trim().equals("11A")){
        				Aviso("Error descuento");
        				etPrec.requestFocus();
        			}
        			if (cCampoMal.trim().equals("11B")){
        				// Same as the price override above: confirming changes the code to "0" so
        				// validation can reach ValidalineaI.
        				DialogoAviso("Control Precio","Descuento excedido", "\u00ef\u00bf\u00bdDesea continuar?", true);
        				if (plResul==false)
        					etPrec.requestFocus();
                        else
                            cCampoMal = "0";
        			}
        			if (cCampoMal.trim().equals("12")){
        				// The warning appears only when the first character of pcUsuExiControl is
        				// "3". EnviaOjo runs in every case.
        				if(pcUsuExiControl.substring(0, 1).trim().equals("3"))
        					Aviso("Control de existencias");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("13")){
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("14")){
        				Aviso("Linea negativa en devolucion");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("15")){
        				Aviso("Linea negativa no permitida");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("16")){
        				Aviso("Devolucion sin compra");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("17")){
        				// getMinVta is boxed for %d, and the label text names the unit of the
        				// minimum.
        				Aviso("Minima "+lblCan.getText().toString().trim()+" de venta ("+String.format(Locale.getDefault(), "%d", Integer.valueOf(oArticulo.getMinVta())).trim()+")");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("21")){
        				Aviso("Cantidad Trazabilidad no coincide");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("22")){
        				Aviso("Lote "+pcBloqueado.trim()+" esta bloqueado");
        				// The blocked lot is cleared after the message so a later error does not
        				// repeat an old lot number.
        				pcBloqueado = "";
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("23")){
        				// Character 27 of pcUsuVAR decides whether the lot stock warning is shown.
        				// EnviaOjo runs either way.
        				if(pcUsuVAR.substring(27,28).trim().equals("3"))
        					Aviso("Control de existencias lote");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("24")){
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("25")){
        				Aviso("Falta lote trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("26")){
        				Aviso("Falta Fec.Caducidad trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("27")){
        				Aviso("Falta Fec.Consumo trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("28")){
        				Aviso("Falta Fec.Envasado trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("29")){
        				Aviso("Falta Fec.Fabric. trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("30")){
        				Aviso("Prom.Externa cantidad a cero");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("31")){
        				Aviso("Prom.Externa importe dto a cero");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("32")){
        				Aviso("Prom.Externa % dto a cero");
        				EnviaOjo();
        			}
        			boolean lContinua;
        			// ExcesoDto is checked whatever the CampoMal result. When it reports an
        			// excess, only the focus moves and the line is not saved.
        			if (ExcesoDto()){
        				PonerFoco();
        			}else{
        				float dCan=fxDiCan();
        				// Character 4 of the trimmed getcVarios chooses the return logic: "S" or
        				// "N" uses TipoDevolucion, anything else uses TipoDevolucionAntes. The
        				// trimmed string needs at least 5 characters.
        				if (oArticulo.getcVarios().trim().substring(4,5).equals("S") || oArticulo.getcVarios().trim().substring(4,5).equals("N")){
        					lContinua = TipoDevolucion(dCan);
        				}else{
        					lContinua = TipoDevolucionAntes(dCan);
        				}
        				// The line is saved only when the return check passes and no error code is
        				// left, either because there was none or because an override was
        				// confirmed.
        				if (lContinua && (cCampoMal.trim().equals("0"))){	
        					ValidalineaI();
                        }
        			}
			   }
		}else{
            // Same validation sequence as the forced tariff branch, without the forced price step.
            if (db != null && !db.isOpen()) AbrirBD();
    		if (etAlm.getText().toString().equals(pcYaAlm) == false ||
    			etBas.getText().toString().equals(pcYaBas) == false ||
    			etLog.getText().toString().equals(pcYaLog) == false ||
    			etUnd.getText().toString().equals(pcYaUnd) == false ||
    			etCan.getText().toString().equals(pcYaCan) == false ){
    				if(piFoco==7){
    					PulsaENTERUnd();
    					fxCan(false);
    				}else if (piFoco==8 || plNuevaCan){
    					PulsaENTERCan();
    					fxCan(false);
    				}else
    					fxCan(true);
    		}
    		String cCampoMal=CampoMal();
    			if (cCampoMal.trim().equals("3")){
    				if(plPeso)
    					Aviso("Error unidades");
    				else
    					Aviso("Error unidades consumo");
    				etUnd.requestFocus();
    			}
    			
    			if (cCampoMal.trim().equals("4")){
    				Aviso("Error unidades almacenaje");
    				etAlm.requestFocus();
    			}
    			if (cCampoMal.trim().equals("5")){
    				Aviso("Error unidades bases/capas");
    				etBas.requestFocus();
    			}
    			if (cCampoMal.trim().equals("6")){
    				Aviso("Error unidades logisticas");
    				etLog.requestFocus();
    			}
    			if (cCampoMal.trim().equals("7")){
    				Aviso("Error unidades comerciales");
    				etCom.requestFocus();
    			}
                if (cCampoMal.trim().equals("17P")){
                    Aviso("Cantidad superior a prevision");
                    EnviaOjo();
                }
                if (cCampoMal.trim().equals("17PQ")){
                    Aviso("No pueden mezclarse lineas normales/provision ");
                    EnviaOjo();
                }
    			if (cCampoMal.trim().equals("9")){
    				Aviso("Error cantidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("9A")){
    				Aviso("Cantidad no puede ser cero");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("13U")){
    				Aviso("Unidades no pueden ser cero");
    				EnviaOjo();
    			}if (cCampoMal.trim().equals("9B")){
    				Aviso("(Pedido importado) No puede vender mas cantidad a "+pdCanMAX);
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("9C")){
    				Aviso("(Pedido importado) No puede a\u00ef\u00bf\u00bdadir lineas");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("10")){
    				Aviso("Error precio");
    				etPrec.requestFocus();
    			}
    			if (cCampoMal.trim().equals("10A")){
    				Aviso("Error precio 0");
    				etPrec.requestFocus();
    			}
    			if (cCampoMal.trim().equals("10B")){
    				Aviso("Precio superior a tarifa");
    				etPrec.requestFocus();
    			}
                if (cCampoMal.trim().equals("10C")){
                    Aviso("Precio no autorizado");
                    etPrec.requestFocus();
                }
    			if (cCampoMal.trim().equals("10D")){
    				DialogoAviso("Control Precio","Precio no autorizado", "\u00ef\u00bf\u00bdDesea continuar?", true);
    				if (plResul==false)
    					etPrec.requestFocus();
                    else
                        cCampoMal = "0";
    			}
    			if (cCampoMal.trim().equals("11")){
    				Aviso("Error descuento");
    				etDto.requestFocus();
    			}
    			if (cCampoMal.trim().equals("11A")){
    				Aviso("Error descuento");
    				etPrec.requestFocus();
    			}
    			if (cCampoMal.trim().equals("11B")){
    				DialogoAviso("Control Precio","Descuento excedido", "\u00ef\u00bf\u00bdDesea continuar?", true);
    				if (plResul==false)
    					etPrec.requestFocus();
                    else
                        cCampoMal = "0";
    			}
    			if (cCampoMal.trim().equals("12")){
    				if(pcUsuExiControl.substring(0, 1).trim().equals("3"))
    					Aviso("Control de existencias");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("13")){
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("14")){
    				Aviso("Linea negativa en devolucion");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("15")){
    				Aviso("Linea negativa no permitida");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("16")){
    				Aviso("Devolucion sin compra");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("17")){
    				Aviso("Minima "+lblCan.getText().toString().trim()+" de venta ("+String.format(Locale.getDefault(), "%d", Integer.valueOf(oArticulo.getMinVta())).trim()+")");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("21")){
    				Aviso("Cantidad Trazabilidad no coincide");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("22")){
    				Aviso("Lote "+pcBloqueado.trim()+" esta bloqueado");
    				pcBloqueado = "";
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("23")){
    				if(pcUsuVAR.substring(27,28).trim().equals("3"))
    					Aviso("Control de existencias lote");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("24")){
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("25")){
    				Aviso("Falta lote trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("26")){
    				Aviso("Falta Fec.Caducidad trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("27")){
    				Aviso("Falta Fec.Consumo trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("28")){
    				Aviso("Falta Fec.Envasado trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("29")){
    				Aviso("Falta Fec.Fabric. trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("30")){
    				Aviso("Prom.Externa cantidad a cero");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("31")){
    				Aviso("Prom.Externa importe dto a cero");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("32")){
    				Aviso("Prom.Externa % dto a cero");
    				EnviaOjo();
    			}
    			boolean lContinua;
    			if (ExcesoDto()){
    				PonerFoco();
    			}else{
    				float dCan=fxDiCan();
    				if (oArticulo.getcVarios().trim().substring(4,5).equals("S") || oArticulo.getcVarios().trim().substring(4,5).equals("N")){
    					lContinua = TipoDevolucion(dCan);
    				}else{
    					lContinua = TipoDevolucionAntes(dCan);
    				}
    				if (lContinua && (cCampoMal.trim().equals("0"))){	
    					ValidalineaI();
                    }
    			}
		   }
		}

}
