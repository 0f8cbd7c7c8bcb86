package welrozo.uti;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import welrozo.app.R;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
	private TextView lblNomLote;

	private Button btnDto,btnTRZ,btnPrecio,btnCoe,btnOfe,btnPrE,btnProm;
	private CheckBox chkCoe,chkOfe,chkPre;
	private EditText etLog,etCom,etUnd,
						  etDto,etPrec,
						  etCan,etAlm,etBas,
						  etLote,etCanTot,etNeto;
	private TextView tvTipoDto;
	Spinner spInci,spmotivo;
    public String pcDocDoc;
    private float pdFianza;
    public float pdDtoAntes;
    public float pdPreAntes;

	private ArrayAdapter<String> MotivoAdapter;

	private float pdCEVal,pdCoeDesRES,pdCoePreRES,pdCoePreAJU;
	private int piCETip,piCEApl;
	private String pcCECla = "";
	private String pcCoeTipRES = "";
	private String pcCoeMensa = "";

	private float pdOfVal,pdOfDesRES,pdOfPreRES;
	private int piOfTip,piOfApl;
	private String pcOfCla = "";
	private String pcOfTipRES = "";
	private String pcOfeMensa = "";

	private int piPreTip;
	private float pdPreVal,pdPrePor;
	private String pcPreCla = "";

	private float pdPreEPorc = 0.0F;
	private String pcPreERefe = "";

    public String pcTipoDocu;

	public int piDeciPre,piDeciDto,piDeciCan;

	public PedidosLin oPedidosLin;
    public General oGeneral;
    public String pcGesCAM,pcProvNota;
    public String pcGenFun;
    public boolean plSWFR;

    private float pdOfPor;
    public Articulo oArticulo;
	public Cliente oCliente;

	private boolean plCargandoModi;
	public boolean plSRCDLin;
	private ArrayList<Combo> arrInci = new ArrayList<>();


    public String pcUsuVAR;

	private boolean plPepsico=false;
    public String pcShLicencia;

    public boolean plSiProvision = false;

    public interface onSubmitListener{
        public void setOnSubmitListener(String textou1,PedidosLin oPedidosLin,boolean plAcLote,boolean piCanti ) ;
    }

	/**
	 * Fills the dialog from oPedidosLin to edit an existing line. When plSRCDLin is false it does
	 * a full reload, restoring or recomputing the coefficient, offer and PrE state. When it is
	 * true it only shows price, quantities and discount from values the fragment already holds.
	 */
	private void PintaModi() {
		// Marca que se están cargando los datos de la línea a modificar
		plCargandoModi=true;
		fxAgru();
		PantaArticulo();
		fxCan(false);
		if(!plSRCDLin) {
			// The stored price is shown only for a non-zero quantity. With zero quantity the price
			// left by PantaArticulo and fxCan stays.
			if (oPedidosLin.getCan()!=0) etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
			if(oArticulo.getTipArt().trim().equals("2")){
				if(etLog.getVisibility()==View.VISIBLE){
					etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
				}
				if(etCom.getVisibility()==View.VISIBLE) {
					etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
				}
				if(oPedidosLin.getSiUnd().trim().equals("1")) {
					etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
				}
				etNeto.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
				// On a Pedido the line quantity goes straight into etCan. Otherwise it becomes the
				// total in etCanTot and etCan restarts at zero.
				if(pcDocDoc.trim().equals("Pedido")){
					etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
				}else{
					etCanTot.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan).trim());
					etCan.setText(fFormataVer(0,piDeciCan));
				}
			}else{
				etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
				etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
				etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
				etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
				etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
				etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
			}
			if(oPedidosLin.getTDto().trim().equals("%")){
				btnDto.setText("Dto(%)");
				tvTipoDto.setText("Descuento en porcentaje");
				tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
				etDto.setBackgroundColor(getResources().getColor(R.color.white));
				btnDto.setBackgroundResource(R.drawable.efecto_boton);
				etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
			}else {
				btnDto.setText("Dto(I)");
				tvTipoDto.setText("Descuento en importe");
				tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
				etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
				btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
				etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
			}
			if (oPedidosLin.getFia().trim().equals("1")) {
				btnPrecio.setText("Fianza");
			}
			if(oPedidosLin.getCoE().trim().equals("1")) {
				chkCoe.setVisibility(View.VISIBLE);
				chkCoe.setChecked(true);
				btnCoe.setVisibility(View.VISIBLE);
				piCETip = oPedidosLin.getCoETip();
				piCEApl = oPedidosLin.getCoEApli();
				pcCECla = oPedidosLin.getCoECla();
				pdCEVal = oPedidosLin.getCoEVal();
				pdCoeDesRES = oPedidosLin.getCoEDtoRES();
				pdCoePreRES = oPedidosLin.getCoEPreRES();
				pcCoeTipRES = oPedidosLin.getCoETipRES();
				pdCoePreAJU = oPedidosLin.getCoEPreAJU();
				pcCoeMensa = oPedidosLin.getCoELab();
			}else {
				if(!plSRCDLin) {
					chkCoe.setVisibility(View.GONE);
					chkCoe.setChecked(false);
					btnCoe.setVisibility(View.GONE);
					AceraCE();
					// Recomputes the coefficient only when all four conditions hold. getFun()
					// needs at least 8 characters and getCliSW() at least 18, or substring throws
					// StringIndexOutOfBoundsException. The check box appears, unchecked, only if
					// fxCOE left a non-empty pcCECla.
					if (!plSWFR && oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1")) {
						fxCOE(true);
						if(!pcCECla.trim().equals("")){
							chkCoe.setVisibility(View.VISIBLE);
							chkCoe.setChecked(false);
						}
					}
				}
			}
			if(oPedidosLin.getOfe().trim().equals("1")) {
				chkOfe.setVisibility(View.VISIBLE);
				chkOfe.setChecked(true);
				// The offer stays checked but is locked unless character 3 of pcGesCAM is "1".
				// pcGesCAM needs at least 4 characters.
				if(!pcGesCAM.substring(3,4).trim().equals("1")) chkOfe.setEnabled(false);
				btnOfe.setVisibility(View.VISIBLE);
				piOfTip = oPedidosLin.getOfeTip();
				piOfApl = oPedidosLin.getOfeApli();
				pcOfCla = oPedidosLin.getOfeCla();
				pdOfPor = oPedidosLin.getOfeAdi();
				pdOfVal = oPedidosLin.getOfeValor();
				pdOfDesRES = oPedidosLin.getOfeDtoRES();
				pdOfPreRES = oPedidosLin.getOfePreRES();
				pcOfTipRES = oPedidosLin.getOfeTipRES();
				pcOfeMensa = oPedidosLin.getOfeLabel();
				// A stored non-zero offer discount replaces the discount written just above. A
				// zero one leaves that discount in place.
				if(pdOfDesRES!=0) etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
			}else {
				if(!plSRCDLin) {
					chkOfe.setVisibility(View.GONE);
					chkOfe.setChecked(false);
					btnOfe.setVisibility(View.GONE);
					AceraOfertas();
					// Same rule for offers, on character 7 of getFun() and character 17 of
					// getCliSW(). The check box appears, unchecked, only if fxOfe left a non-empty
					// pcOfCla.
					if (!plSWFR && oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1")) {
						fxOfe(false, true);
						if(!pcOfCla.trim().equals("")){
							chkOfe.setVisibility(View.VISIBLE);
							chkOfe.setChecked(false);
						}
					}
				}
			}
			if(oPedidosLin.getPrE().trim().equals("1")) {
				chkPre.setVisibility(View.VISIBLE);
				chkPre.setChecked(true);
				// Same lock for PrE, on character 4 of pcGesCAM, which therefore needs at least 5
				// characters.
				if(!pcGesCAM.substring(4,5).trim().equals("1")) chkPre.setEnabled(false);
				btnPrE.setVisibility(View.VISIBLE);
				// With licence "MOR" the PrE option stays checked and its values are still loaded,
				// but its controls are hidden.
				if(pcShLicencia.trim().equals("MOR")){
					chkPre.setVisibility(View.GONE);
					btnPrE.setVisibility(View.GONE);
				}
				piPreTip = oPedidosLin.getPrETipo();
				pcPreCla = oPedidosLin.getPrECla();
				pdPrePor = oPedidosLin.getPrEAdi();
				pdPreVal = oPedidosLin.getPrEVal();
			}else {
				if(!plSRCDLin) {
					chkPre.setVisibility(View.GONE);
					chkPre.setChecked(false);
					btnPrE.setVisibility(View.GONE);
					AceraPrE();
				}
			}
			// The reason spinner appears only for a "D" document with positive quantity or a "V"
			// document with negative quantity. A zero quantity always hides it.
			if((pcTipoDocu.trim().equals("D") && oPedidosLin.getCan()>0) ||
					(pcTipoDocu.trim().equals("V") && oPedidosLin.getCan()<0)){
				spmotivo.setVisibility(View.VISIBLE);
                // Price becomes editable on these return lines only when character 32 of pcUsuVAR
                // is "1". pcUsuVAR needs at least 33 characters.
                if(pcUsuVAR.substring(32,33).trim().equals("1")){
                    etPrec.setFocusableInTouchMode(true);
                    etPrec.setFocusable(true);
                    etPrec.setEnabled(true);
                }
				// Only codes R, C, D and O change the spinner, and only R shows the lot field and
				// its button, and only on a Pedido. Any other code keeps the current selection.
				if(oPedidosLin.getRecu().trim().equals("R")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.VISIBLE);
						etLote.setVisibility(View.VISIBLE);
						btnTRZ.setVisibility(View.VISIBLE);
					}
				}
				if(oPedidosLin.getRecu().trim().equals("C")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
				}
				if(oPedidosLin.getRecu().trim().equals("D")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
				}
				if(oPedidosLin.getRecu().trim().equals("O")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
				}
			}else{
				spmotivo.setVisibility(View.GONE);
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
			}
			// Starts at the first incidence, then picks the first entry whose trimmed code equals
			// getInci(). getInci() is not trimmed, so padding on it prevents a match.
			spInci.setSelection(0);
			for(int i=0;i<arrInci.size();i++){
				if(arrInci.get(i).getCod().trim().equals(oPedidosLin.getInci())){
					spInci.setSelection(i);
					break;
				}
			}
//Poner promociones
			btnProm.setVisibility(View.VISIBLE);
			// The promotions button hides only when characters 1 and 2 of the trimmed cVarios are
			// both "0". cVarios needs at least 3 characters after trimming.
			if(oArticulo.getcVarios().trim().substring(1,2).equals("0") && (oArticulo.getcVarios().trim().substring(2,3).equals("0"))){
				btnProm.setVisibility(View.GONE);
			}
			// A promoted line locks price and discount. Type 3 shows pdDtoAntes as an amount with
			// price decimals. Any other type restores pdPreAntes and shows pdDtoAntes as a
			// percentage.
			if(oPedidosLin.getProm()!=0) {
				etPrec.setEnabled(false);
				etDto.setEnabled(false);
				if (oPedidosLin.getProm() == 3) {
					btnDto.setText("Prom(I)");
					tvTipoDto.setText("Descuento en importe");
					tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
					etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
					btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
					etDto.setText(fFormataVer(pdDtoAntes, piDeciPre));
				} else {
					etPrec.setText(fFormataVer(pdPreAntes, piDeciPre));
					btnDto.setText("Dto(%)");
					tvTipoDto.setText("Descuento en porcentaje");
					tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
					etDto.setBackgroundColor(getResources().getColor(R.color.white));
					btnDto.setBackgroundResource(R.drawable.efecto_boton);
					etDto.setText(fFormataVer(pdDtoAntes, piDeciDto));
				}
				btnProm.setText("(X) Promociones");
			} else {
				btnProm.setText("Promociones");
			}
		}else{

				etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
				// This reads the button label before the getFia check below sets it, so it sees
				// the label left by PantaArticulo or an earlier load.
				if (oArticulo.getTipArt().trim().equals("4") && btnPrecio.getText().equals("Fianza")) {
					etPrec.setText(fFormataVer(pdFianza, piDeciPre));
				}

				if(oArticulo.getTipArt().trim().equals("2")){
					if(etLog.getVisibility()==View.VISIBLE){
						etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
					}
					if(etCom.getVisibility()==View.VISIBLE) {
						etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
					}
					if(oPedidosLin.getSiUnd().trim().equals("1")) {
						etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
					}
					etNeto.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
					etCanTot.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan).trim());
					etCan.setText(fFormataVer(0,piDeciCan));
				}else{
					etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
					etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
					etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
					etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
					etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
					etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
					// With etCan disabled, a multiple of 1 and no stored consumer units, the units
					// field shows the total quantity instead of zero.
					if(!etCan.isEnabled() ){

						if(oArticulo.getMult()==1 && oPedidosLin.getCANCsm()==0){
							etUnd.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
						}
					}
				}
				if(oPedidosLin.getTDto().trim().equals("%")){
					btnDto.setText("Dto(%)");
					tvTipoDto.setText("Descuento en porcentaje");
					tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
					etDto.setBackgroundColor(getResources().getColor(R.color.white));
					btnDto.setBackgroundResource(R.drawable.efecto_boton);
					etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
				}else {
					btnDto.setText("Dto(I)");
					tvTipoDto.setText("Descuento en importe");
					tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
					etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
					btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
					etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
				}
				if (oPedidosLin.getFia().trim().equals("1")) {
					btnPrecio.setText("Fianza");
				}
				// Coefficient and offer results come from fields already held. The offer block
				// runs second, so when both apply, the offer price and discount are the ones left
				// showing.
				if(pcGenFun.substring(7,8).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17,18).equals("1") && !pcCECla.trim().equals("") && chkCoe.isChecked()){
					if(pcCoeTipRES.trim().equals("%") ){
						btnDto.setText("Dto(%)");
						tvTipoDto.setText("Descuento en porcentaje");
						tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
						etDto.setBackgroundColor(getResources().getColor(R.color.white));
						btnDto.setBackgroundResource(R.drawable.efecto_boton);
						etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
					}else{
						btnDto.setText("Dto(I)");
						tvTipoDto.setText("Descuento en importe");
						tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
						etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
						etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
					}
					etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
				}
				if(pcGenFun.substring(6,7).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16,17).equals("1") && !pcOfCla.trim().equals("") && chkOfe.isChecked()){
					if(pcOfTipRES.trim().equals("%") ){
						btnDto.setText("Dto(%)");
						tvTipoDto.setText("Descuento en porcentaje");
						tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
						etDto.setBackgroundColor(getResources().getColor(R.color.white));
						btnDto.setBackgroundResource(R.drawable.efecto_boton);
						etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
					}else{
						btnDto.setText("Dto(I)");
						tvTipoDto.setText("Descuento en importe");
						tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
						etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
						etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
					}
					etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));
				}
			}
			if(oPedidosLin!=null){
				pcPreERefe=oPedidosLin.getcPrERefeEsta();
				pdPreEPorc=oPedidosLin.getdPrEExterna();
			}
			// Any non-empty provision code overrides everything set above. It zeroes the price,
			// locks price, discount and promotions, and clears pdFianza.
			if(!oPedidosLin.getcProvision().trim().equals("")){
				etPrec.setText(fFormataVer(0, piDeciPre));
				etPrec.setEnabled(false);
				btnPrecio.setText("(Provision)");
				etDto.setEnabled(false);
				btnDto.setEnabled(false);
				btnProm.setEnabled(false);
				plSiProvision=true;
				pdFianza=0;
			}
		// With plPepsico and a provision note, only options already checked are locked. Unchecked
		// ones stay enabled, while the discount field is always locked.
		if (plPepsico) {
			if(!pcProvNota.trim().equals("")){
				if(chkPre.isChecked()) chkPre.setEnabled(false);
				if(chkOfe.isChecked()) chkOfe.setEnabled(false);
                if(chkCoe.isChecked()) chkCoe.setEnabled(false);
                etDto.setEnabled(false);
			}
		}
		// Cleared as the last step, after every field and check box above has been set.
		plCargandoModi=false;
	}
}
