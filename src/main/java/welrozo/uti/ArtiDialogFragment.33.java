package welrozo.uti;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import welrozo.app.R;
import welrozo.beans.PedidosLin;

/**
 * Dialog for editing an article line; it also receives results from the DialogoTRZ, DialogoTexto,
 * DialogoEAN and DialogoPrevi dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener{

    private Button btnDto;
    private EditText etDto,etPrec;
    private TextView tvTipoDto;
    private CheckBox chkPre,chkOfe,chkCoe;
    /**
     * Price, discount and discount type found for the condition table; the type is "%" for
     * percentage.
     */
    private float pdCoeDesRES;
    private float pdCoePreRES;
    private String pcCoeTipRES="";
    /**
     * Price, discount and discount type found for the offer; pcOfCla empty means there is no
     * offer.
     */
    private float pdOfPreRES;
    private float pdOfDesRES;
    private String pcOfTipRES="";
    private String pcOfCla="";
    private String pcCECla="";
    /**
     * Decimal places passed to fFormataVer for the discount and price fields.
     */
    public int piDeciDto,piDeciPre;
    private boolean plCargandoModi;
    private boolean plModPre,plModDto;
    private boolean lCate = false;
    /**
     * Chooses how the tariff price is found; "0" uses BuscaTarifa.
     */
    private String pcTarSegunCaja="0";

    /**
     * Reacts to the offer, condition and price checkboxes: updates the price and discount
     * fields, the discount type label and colours, then refreshes the copy stamp.
     */
    class myCheckBoxChnageClicker implements android.widget.CompoundButton.OnCheckedChangeListener
    {   @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // While a line is being loaded for modification, boxes ticked in code also reach this
            // listener; skipping them keeps the loaded price and discount from being replaced.
            if (!plCargandoModi){
                // Ticking conditions only reprices when the price has not been edited by hand.
                if (buttonView == chkCoe && !plModPre) {
                    if (!lCate){
                        // fxOfe runs only when there is an offer class.
                        if (!pcOfCla.trim().equals(""))
                            fxOfe(false, true);

                        // With an offer class present and ticked, the offer price and discount win
                        // over the condition values.
                        if (!pcOfCla.trim().equals("") && chkOfe.isChecked()) {
                            if (chkOfe.isChecked()) {
                                etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                                etDto.setText(fFormataVer(0, piDeciDto));
                                // Only the exact type "%" means a percentage discount; any other
                                // value, including an empty one, is shown as an amount with the
                                // blue styling.
                                if (pcOfTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                } else {
                                    btnDto.setText("Dto(I)");
                                    tvTipoDto.setText("Descuento en importe");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                }
                                etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));

                            } else {
                                //condiciones
                                if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                                    etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                                    etDto.setText(fFormataVer(0, piDeciDto));
                                    if (pcCoeTipRES.trim().equals("%")) {
                                        btnDto.setText("Dto(%)");
                                        tvTipoDto.setText("Descuento en porcentaje");
                                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                    } else {
                                        btnDto.setText("Dto(I)");
                                        tvTipoDto.setText("Descuento en importe");
                                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                    }
                                    etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                                } else {
                                    // "0" takes the tariff price straight from BuscaTarifa; any
                                    // other value goes through CalcTarifa, whose result is not
                                    // used here.
                                    if (pcTarSegunCaja.equals("0"))
                                        etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                                    else {
                                        CalcTarifa();
                                    }
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                    etDto.setText(fFormataVer(0,  piDeciDto));
                                }

                            }
                            fxMiraCOP();
                        } else {
                            // With no active offer, ticking conditions applies the condition price
                            // and discount, and unticking restores the tariff with a zero percent
                            // discount.
                            if (isChecked) {
                                etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                                // The discount is zeroed only when the field cannot be edited;
                                // line 121 then writes the condition discount in both cases.
                                if (!etDto.isEnabled())
                                    etDto.setText(fFormataVer(0, piDeciDto));
                                if (pcCoeTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                } else {
                                    btnDto.setText("Dto(I)");
                                    tvTipoDto.setText("Descuento en importe");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                }
                                etDto.setText(fFormataVer(pdCoeDesRES,  piDeciDto));
                            } else {
                                if (pcTarSegunCaja.equals("0"))
                                    etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                                else {
                                    CalcTarifa();
                                }
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(fFormataVer(0,  piDeciDto));
                            }
                            fxMiraCOP();
                        }
                    }else{
                        // Category clients cannot use the condition table, so the tick is undone
                        // and the user is warned.
                        chkCoe.setChecked(false);
                        Aviso("No se puede aplicar tabla de condiciones a un cliente de categoria.");
                    }
                }

                //checkbox OFERTAS
                if(buttonView==chkOfe && !plModPre){
                    // Ticking the offer always takes the offer price and discount, whatever the
                    // condition box holds.
                    if (isChecked) {
                        etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));

                        etDto.setText(fFormataVer(0,  piDeciDto));
                        if (pcOfTipRES.trim().equals("%")){
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        }
                        etDto.setText(fFormataVer(pdOfDesRES,  piDeciDto));
                    } else {
                        // Unticking the offer falls back to the condition price if a condition
                        // class exists and its box is ticked, else to the plain tariff.
                        if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                            etPrec.setText(fFormataVer(pdCoePreRES,  piDeciPre));
                            etDto.setText(fFormataVer(0,  piDeciDto));
                            if (pcCoeTipRES.trim().equals("%")) {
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
                            etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                        }else{

                            if (pcTarSegunCaja.equals("0"))
                                etPrec.setText( fFormataVer(BuscaTarifa(), piDeciPre));
                            else{
                                CalcTarifa();}
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            // With the discount field editable and already changed by hand
                            // (plModDto), the user's discount is kept; otherwise it is reset to
                            // zero.
                            if (!etDto.isEnabled())
                                etDto.setText(fFormataVer(0,   piDeciDto));
                            else {
                                if (!plModDto)
                                    etDto.setText(fFormataVer(0,   piDeciDto));
                            }
                        }
                    }
                    fxMiraCOP();
                }
                // The price box changes no field itself; it only triggers the refresh.
                if(buttonView==chkPre)    fxMiraCOP();
            }
        }
    }

    /**
     * Callback through which the dialog returns the amounts text, the line, and the llAbo and
     * llUnidadBin flags.
     */
    public interface onSubmitListener{
        void setOnSubmitListener(String cimportes, PedidosLin opl, boolean llAbo, boolean llUnidadBin);
    }

}
