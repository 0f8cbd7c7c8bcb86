package welrozo.uti;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import welrozo.adapters.PlantillaPromAdapter;
import welrozo.app.R;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmacen;
import welrozo.beans.AlmaWW;
import welrozo.beans.Almacen;
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;
import welrozo.beans.PlantillaProm;

/**
 * Dialog fragment for one article line. Besides its own fields it receives results from the
 * traceability, text, EAN and preview dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
                                                                 DialogoTexto.onSubmitListener,
                                                                 DialogoEAN.onSubmitListener,
                                                                 DialogoPrevi.onSubmitListener {
    private EditText etDto;
    private EditText etPrec;
    private Button btnDto;
    private TextView tvTipoDto;
    private ListView lvPromociones;
    private Button btnAceptar;
    PlantillaPromAdapter adapterPtr;
    private ArrayList<PlantillaProm> lineasPlantProm;
    private int piSeleccionado=-1;
    private View vAnterior;
    private Dialog dialogoPlantilla;
    PlantillaProm ptrSel=null;
    boolean plPlantillaFin;
    public GestorAlmacen gestorALMA;
    public GestorAlmaWW gestorALMAWW;
    private AlmaWW oAlmaWW;
    private Almacen oAlmacen;
    public Articulo oArticulo;
    public String pcCodArt;
    public int piDeciCan;
    public int piDeciDto;
    public int piDeciPre;
    public int piPress;
    public boolean plYabtnTrz = false;
    public int piProm = 0;

    public interface onSubmitListener {
        void setOnSubmitListener(String cValor, PedidosLin oLinea, boolean lEstado, boolean lModo);
    }

    /**
     * Shows the promotional template lines for the article in a dialog that cannot be cancelled.
     * Accept stays hidden until a row is tapped, so an accept always has a selected row.
     */
    private void dialogoPlantilla (){
        new ArrayList<>();

        dialogoPlantilla = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        if(dialogoPlantilla != null) dialogoPlantilla.dismiss();

        dialogoPlantilla = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoPlantilla.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoPlantilla.setCancelable(false);
        dialogoPlantilla.setContentView(R.layout.dialogo_plantilla_prom);
        TextView tvTitu = (TextView) dialogoPlantilla.findViewById(R.id.tvTitulo);
        tvTitu.setText("Plantilla promocional Art: "+pcCodArt.trim()+"/"+String.format(Locale.getDefault(),"%03d",piPress));
        lvPromociones = (ListView) dialogoPlantilla.findViewById(R.id.lvPromociones);
        btnAceptar =(Button) dialogoPlantilla.findViewById(R.id.btnaceptar);
        Button btnSalir = (Button) dialogoPlantilla.findViewById(R.id.btSalir);
        btnAceptar.setVisibility(View.GONE);

        // Only the last tapped row stays highlighted; the previously highlighted row goes back to
        // the list colour. piSeleccionado keeps the tapped position for the accept button.
        lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (piSeleccionado == -1) {
                    view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    vAnterior = view;
                } else {
                    vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                    vAnterior = view;
                    view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                }
                piSeleccionado = i;
                btnAceptar.setVisibility(View.VISIBLE);
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoPlantilla.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // piSeleccionado is at least 0 here, because Accept only becomes visible after a
                // row click.
                ptrSel = lineasPlantProm.get(piSeleccionado);
                CalculaProm();
                dialogoPlantilla.dismiss();
            }
        });

        adapterPtr = new PlantillaPromAdapter(getActivity(),lineasPlantProm);
        if (adapterPtr != null) lvPromociones.setAdapter(adapterPtr);

        dialogoPlantilla.show();
    }

    /**
     * Stock of the article for this presentation: quantities from the almacen records "0" and "1"
     * plus the AlmaWW records "0" and "1". A record that does not exist adds nothing. Only the
     * quantity total is returned; on any exception a toast is shown and 0 is returned.
     */
    private float ExiArticulo(String cCodigo,int iPress){
        float dCanAlma=0F, dUndAlma=0F;

        try{
            oAlmacen=null;
            oAlmacen=gestorALMA.leeAlmacen(cCodigo,iPress,"0");
            if (oAlmacen!=null){
                dCanAlma=oAlmacen.getdCan();
                dUndAlma=oAlmacen.getdUnd();
            }
            oAlmacen=null;
            oAlmacen=gestorALMA.leeAlmacen(cCodigo,iPress,"1");
            if (oAlmacen!=null){
                dCanAlma= dCanAlma + oAlmacen.getdCan();
                dUndAlma= dUndAlma + oAlmacen.getdUnd();
            }

            oAlmaWW=null;
            oAlmaWW=gestorALMAWW.leeAlmaWW(cCodigo, iPress,"0");
            if (oAlmaWW!=null) {
                dCanAlma =dCanAlma + oAlmaWW.getdCan();
                dUndAlma= dUndAlma + oAlmaWW.getdUnd();
            }

            oAlmaWW=null;
            oAlmaWW=gestorALMAWW.leeAlmaWW(cCodigo, iPress,"1");
            if (oAlmaWW!=null) {
                dCanAlma =dCanAlma + oAlmaWW.getdCan();
                dUndAlma= dUndAlma + oAlmaWW.getdUnd();
            }
            return dCanAlma;

        }catch(Exception e){
            Toast.makeText(getActivity(),"ExiArticulo() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return 0F;
    }

    /**
     * Applies the selected template line. Types 2 and 7 only set plPlantillaFin. Type 4 writes a
     * percent discount, 6 a price and 8 an amount discount; other types leave the line untouched.
     */
    private void CalculaProm(){
        BigDecimal bigD;

        plPlantillaFin=false;
        switch(ptrSel.getiTip()){
            case 2:
                plPlantillaFin=true;
                break;
            case 4: //Descuento en porcentaje
                // The button text marks the current discount mode. The mode is switched before the
                // value is written, so a reset on toggle cannot overwrite it.
                if (!btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                // The BigDecimal is built from the value's string form so rounding works on the
                // shown digits. For example, 12.5 with piDeciDto = 2 becomes "12.50" and is shown
                // as "12,50".
                bigD = new BigDecimal(ptrSel.getdValDto()+"");
                bigD=bigD.setScale(piDeciDto, RoundingMode.HALF_UP);
                etDto.setText((String.valueOf(bigD)).replace(".",","));
                break;
            case 6: //Precio
                bigD = new BigDecimal(ptrSel.getdValDto()+"");
                bigD=bigD.setScale(piDeciPre, RoundingMode.HALF_UP);
                etPrec.setText((String.valueOf(bigD)).replace(".",","));
                break;
            case 7:
                plPlantillaFin=true;
                break;
            case 8: //Descuento en importe
                if(btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                bigD = new BigDecimal(ptrSel.getdValDto()+"");
                bigD=bigD.setScale(piDeciDto, RoundingMode.HALF_UP);
                etDto.setText((String.valueOf(bigD)).replace(".",","));
                break;
        }

    }

    /**
     * Splits a stock quantity into logistic, commercial and consumption units. For example, with
     * Mult = 1, UndCom = 6 and UndLog = 10 the logistic divisor is 60. Then 135 gives Log 2 with
     * 15 left, the commercial divisor 6 gives Com 2 with 3 left, and Csm is 3. On exception a
     * toast is shown and "" is returned.
     */
    private String AgruExi(float dCan){
        boolean lNeg = false;
        float dLog=0, dCom=0, dCsm=0, dAgru=0, dResto=0, dDivi=0;
        String cRes="Ex: ";

        try{
            // Articles of type "2" show only the raw quantity.
            if (oArticulo.getTipArt().trim().equals("2")){
                cRes=cRes + "Can(" + MdShared.fFormataVer(dCan, piDeciCan).trim()+")";
                return cRes;
            }
            // The logistic level needs both UndLog and UndCom to be non-zero; otherwise the whole
            // quantity passes on as the remainder.
            if ((oArticulo.getUndLog()==0) || (oArticulo.getUndCom()==0)){
                dResto=dCan;
            }else{
                // Unidades logisticas
                dDivi=oArticulo.getMult()*oArticulo.getUndCom()*oArticulo.getUndLog();
                if (dDivi != 0) {
                    // The division works on the absolute value and the sign is restored
                    // afterwards. So -135 gives Log -2 with a remainder of -15; the (int) cast
                    // truncates toward zero.
                    if (dCan < 0) {
                        lNeg = true;
                        dCan = -dCan;
                    }
                    dAgru = (int) (dCan/ dDivi);
                    dResto = dCan % dDivi;
                    if (lNeg) {
                        dCan = -dCan;
                        dAgru = -dAgru;
                        dResto = -dResto;
                    }
                    if (dAgru!=0) dLog = dAgru;
                }
            }

            // Unidades Comerciales
            if ((oArticulo.getUndCom()==0) || (oArticulo.getUndCom()==1)) {
                dResto=dResto;
            }else{
                dDivi=oArticulo.getMult()*oArticulo.getUndCom();
                if (dDivi != 0) {
                    if (dResto < 0) {
                        lNeg = true;
                        dResto = -dResto;
                    }
                    dAgru = (int) (dResto / dDivi);
                    dResto = dResto % dDivi;
                    if (lNeg) {
                        dAgru = -dAgru;
                        dResto = -dResto;
                    }
                    if (dAgru!=0) dCom = dAgru;
                }
            }

            // Unidades de medida
            if (oArticulo.getMult()==1){
                dCsm=dResto;
            }else{
                dDivi=oArticulo.getMult();
                if (dDivi != 0) {
                    if (dResto < 0) {
                        lNeg = true;
                        dResto = -dResto;
                    }
                    dAgru = (int) (dResto / dDivi);
                    dResto = dResto % dDivi;
                    if (lNeg) {
                        dAgru = -dAgru;
                        dResto = -dResto;
                    }
                    if (dAgru!=0) dCsm = dAgru;
                }
            }

            if (dLog != 0) {
                // With no custom name the default label is used. Otherwise the first three
                // characters of the name are used, and "Und.Log" is mapped to "Log" so that it
                // does not show as "Und". A name shorter than three characters throws, and the
                // catch falls back to the default label.
                if (NombreAgru(5).trim().equals("")){
                    cRes= cRes+ "Log("+ MdShared.fFormataVer(dLog,0).trim()+")";
                } else {
                    try{
                        String cNom=NombreAgru(5);
                        if(cNom.trim().equals("Und.Log")) cNom="Log";
                        cRes = cRes + cNom.substring(0, 3) + "("+MdShared.fFormataVer(dLog, 0).trim()+")";
                    }catch(Exception e){
                        plYabtnTrz=false;
                        cRes = cRes + "Log(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
                    }
                }
            }

            if (dCom != 0) {
                if (NombreAgru(6).trim().equals("")){
                    cRes= cRes+ "Com("+ MdShared.fFormataVer(dCom,0).trim()+")";
                } else {
                    try{
                        String cNom=NombreAgru(6);
                        if(cNom.trim().equals("Und.Com")) cNom="Com";
                        cRes = cRes + cNom.substring(0, 3) + "("+MdShared.fFormataVer(dCom, 0).trim()+")";
                    }catch(Exception e){
                        plYabtnTrz=false;
                        cRes = cRes + "Com(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
                    }
                }
            }

            if (dResto != 0) {
                if (NombreAgru(7).trim().equals("")){
                    cRes= cRes+ "Csm("+ MdShared.fFormataVer(dCsm, piDeciCan).trim()+")";
                } else {
                    try{
                        String cNom = NombreAgru(7);
                        if(cNom.trim().equals("Und.Csm")) cNom="Csm";
                        cRes = cRes + cNom.substring(0, 3) + "("+MdShared.fFormataVer(dCsm, piDeciCan).trim()+")";
                    }catch(Exception e){
                        plYabtnTrz=false;
                        cRes = cRes + "Csm(" + MdShared.fFormataVer(dCsm, piDeciCan).trim() + ")";
                    }
                }
            }

            return cRes;
        }catch(Exception e){
            Toast.makeText(getActivity()," AgruExi() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return "";
    }
    /**
     * Toggles the discount between percent and amount, but only while the field is editable and no
     * promotion applies (piProm == 0). The field is reset to zero, using the price decimals in
     * amount mode and the discount decimals in percent mode. The line amount and fxMiraCOP are
     * recalculated even when no toggle happens.
     */
    private void TipoDto(){
        String cVal;
        try{
            if (etDto.isEnabled() && piProm==0) {
                cVal=btnDto.getText().toString();
                if (cVal.trim().equals("Dto(%)")){
                    tvTipoDto.setText("Descuento en importe");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);

                    btnDto.setText("Dto(I)");
                    etDto.setText(MdShared.fFormataVer(0F,piDeciPre));
                }else{
                    tvTipoDto.setText("Descuento en porcentaje");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton);

                    btnDto.setText("Dto(%)");
                    etDto.setText(MdShared.fFormataVer(0F,piDeciDto));
                }
            }
            fxImpLin();
            fxMiraCOP ();
        }catch(Exception e){
            Toast.makeText(getActivity(),"TipoDto() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }
}
