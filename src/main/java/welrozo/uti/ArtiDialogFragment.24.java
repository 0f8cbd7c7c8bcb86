package welrozo.uti;

import androidx.fragment.app.DialogFragment;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

public Articulo oArticulo;
public General oGeneral;
public PedidosCab oPedidosCab;
public int piDeciPre;

private String pcCoeMensa = "";
private float pdCoeDesRES;
private float pdCoePreRES;
private float pdCoePreAJU;
private String pcCoeTipRES = "";

//Condiciones especiales del articulo
private int     piCETip = 0;
private float   pdCEVal = 0;
private int     piCEApl = 0;
private String  pcCECla = "";

public interface onSubmitListener {
	void setOnSubmitListener(String texto, PedidosLin linea, boolean opcionA, boolean opcionB);
}

private void fxCOE(boolean llnew) {

	// Cálculo de condiciones especiales del articulo partiendo de la tarifa de la cabecera.
	// 1º Si llnew entonces leer las condiciones
	// 2º Si pcCECla<>'' actualizar pdCoeDesRES, pdCoePreRES segun piCETip
	float dPrecioBase = 0;

	// A tariff outside 1..6 leaves the base price at 0.
	switch (oPedidosCab.getTari()){
		case 1:
			dPrecioBase = oArticulo.getTar1();
			break;
		case 2:
			dPrecioBase = oArticulo.getTar2();
			break;
		case 3:
			dPrecioBase = oArticulo.getTar3();
			break;
		case 4:
			dPrecioBase = oArticulo.getTar4();
			break;
		case 5:
			dPrecioBase = oArticulo.getTar5();
			break;
		case 6:
			dPrecioBase = oArticulo.getTar6();
			break;
    }

	// On edits the condition fields keep the values already held.
	if (llnew) { //Si es un Insert se recuperan las Condiciones especiales del articulo

		AceraCE();
		LeeCondiciones();

	}

	// Only runs when a condition class is set. The message takes characters 45-49 of pcCECla, so
	// it must be at least 50 characters long or substring throws.
	if (!pcCECla.trim().equals("")){

		switch (piCETip) {
			case 1: //% SOBRE PVP
				//Escribir Mensaje con el calculo en %
				if (pdCEVal>=0){
					pcCoeMensa="DTO.PVP"+" -"+ MdShared.fFormataVer(pdCEVal,2).trim()+"%";
				}else{
					// A negative value is an increase and is shown as its absolute value.
					pcCoeMensa="QTO.PVP"+" -"+ MdShared.fFormataVer(0-pdCEVal,2).trim()+"%";
				}
				if (piCEApl==1) {          // si aplicacion sobre precio hacer el calculo
					pdCoeDesRES=0;
					// Example: base 10.00 with pdCEVal 15 gives 10 - 1.5 = 8.50, rounded to
					// getDeciPre decimals.
					pdCoePreRES= MdShared.Redondea(dPrecioBase-pdCEVal*dPrecioBase/100,oGeneral.getDeciPre());
					pcCoeTipRES="%";
				} else{
					// The price stays at base and the discount is applied later to pdCoePreAJU.
					pdCoeDesRES=pdCEVal;
					pdCoePreRES= MdShared.Redondea(dPrecioBase,piDeciPre);
					pcCoeTipRES="%";
				}
				break;
			case 2: // IMPORTE DESCUENTO o INCREMENTO
				//Escribir Mensaje con el calculo en importe
				if (pdCEVal>=0){
					pcCoeMensa="IMP.DTO"+" -"+ MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim()+"%";
				}else{
					pcCoeMensa="IMP.QTO"+" -"+ MdShared.fFormataVer(0-pdCEVal,oGeneral.getDeciPre()).trim()+"%";
				}
				if (piCEApl==1) {          //si aplicacion sobre precio hacer el calculo
					pdCoeDesRES=0;
					pdCoePreRES= MdShared.Redondea(dPrecioBase-pdCEVal,oGeneral.getDeciPre());
					pcCoeTipRES="%";
				} else{
					pdCoeDesRES=pdCEVal;
					pdCoePreRES= MdShared.Redondea(dPrecioBase,piDeciPre);
					pcCoeTipRES="I";
				}
				break;
			case 3: //PRECIO PVP
				pcCoeMensa="PVP"+" "+ MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
				pdCoeDesRES=0;
				pdCoePreRES= MdShared.Redondea(pdCEVal,piDeciPre);
				pcCoeTipRES="%";
				break;
			case 4: //NUMERO DE TARIFA
				pcCoeMensa="TARIFA"+" "+ MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
				// Any value other than 1..6 keeps the previous pdCoePreRES.
				if (pdCEVal==1) pdCoePreRES= oArticulo.getTar1();
				if (pdCEVal==2) pdCoePreRES= oArticulo.getTar2();
				if (pdCEVal==3) pdCoePreRES= oArticulo.getTar3();
				if (pdCEVal==4) pdCoePreRES= oArticulo.getTar4();
				if (pdCEVal==5) pdCoePreRES= oArticulo.getTar5();
				if (pdCEVal==6) pdCoePreRES= oArticulo.getTar6();
				pdCoeDesRES=0;
				pcCoeTipRES="%";
				break;
		}

		pdCoePreAJU=pdCoePreRES;
		// A zero price is left as it is. Example: pdCoePreRES 8.50 with 10 and type "%" gives
		// 7.65; with 1.20 and type "I" it gives 7.30.
		if (pdCoePreRES!=0) { //si calculado precio <>0 aplica el descuento en % o en importe segun tip
			if (pcCoeTipRES.trim().equals("%")) {
				pdCoePreAJU=MdShared.Redondea(pdCoePreRES-(pdCoePreRES*pdCoeDesRES/100),oGeneral.getDeciPre());
			}else {
				pdCoePreAJU=MdShared.Redondea(pdCoePreRES-pdCoeDesRES,oGeneral.getDeciPre());
			}
		}
		//Escribir en mensaje usuario
		pcCoeMensa= pcCECla.substring(45,50)+" "+pcCoeMensa;
	}
}

}
