package welrozo.uti;

import android.widget.CheckBox;
import androidx.fragment.app.DialogFragment;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

/**
 * Article dialog that receives results from the TRZ, text, EAN and preview dialogs through their
 * submit listeners.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,DialogoPrevi.onSubmitListener {
    public int piDeciPre;
    public General oGeneral;
    public Articulo oArticulo;
    public PedidosCab oPedidosCab;
    private String pcOfeMensa = "";
    private float pdOfVal;
    private float pdOfPreRES;
    private float pdOfDesRES;
    private int piOfTip;
    private float pdOfPor;
    private int piOfApl;
    private float pdCoeDesRES;
    private float pdCoePreRES;
    private String pcCoeTipRES = "";
    private float pdCoePreAJU;
    private String pcOfTipRES = "";
    private CheckBox chkCoe;
    private float pdCEVal;
    private int piCEApl;
    private int piCETip;
    private String pcCECla = "";
    private String pcCoeMensa = "";
    private String pcCoeDes = "";
    private String pcOfCla = "";

    public interface onSubmitListener {
        void setOnSubmitListener(String later, PedidosLin oCaras, boolean lAde, boolean lNue);
    }

    /**
     * Clears every C.E. field, including the combined result and the adjustment price, so earlier
     * C.E. values do not carry over.
     */
    private void AceraCE() {
        piCETip = 0;
        piCEApl = 0;
        pcCECla = "";                            //CLAVE DEL C.E.
        pdCEVal = 0;                             //DESCUENTO DEL C.E.
        pdCoeDesRES = 0;                         //TOTAL DESCUENTO DEL ART그ULO
        pdCoePreRES = 0;                         //TOTAL PRECIO FINAL
        pcCoeTipRES = "";                        //TIPO DESCUENTO TOTAL
        pdCoePreAJU = 0;                         //AJUSTE PRECIO DR2
        pcCoeMensa = "";
        pcCoeDes = "";
    }

    /**
     * Sets the offer message and the result price, discount and discount type for the current
     * article. The price comes from the order's tariff, the offer and, when it applies, the C.E.
     * result.
     */
    private void fxOfe(boolean llNew, boolean llMas) {
        float ldPrecioBase;
        // Tariffs 1 to 6 pick the matching article price. Any other value gives a base of 0, so
        // price results drawn from the base become 0.
        switch (oPedidosCab.getTari()) {
            case 1:
                ldPrecioBase = oArticulo.getTar1();
                break;
            case 2:
                ldPrecioBase = oArticulo.getTar2();
                break;
            case 3:
                ldPrecioBase = oArticulo.getTar3();
                break;
            case 4:
                ldPrecioBase = oArticulo.getTar4();
                break;
            case 5:
                ldPrecioBase = oArticulo.getTar5();
                break;
            case 6:
                ldPrecioBase = oArticulo.getTar6();
                break;
            default:
                ldPrecioBase = 0;

        }
        // Offer fields are refreshed only for a new line or when llMas is set. Otherwise the offer
        // values left from the previous call are used again.
        if (llNew || llMas) {
            AceraOfertas();
            LeeCondicionesOFE();        //LEE LA OFERTA DE AQU텘 ES COMO PUEDE VARIAR EL PRECIO EN FUNCI쿒 DE QUE LINEA SELECCIONES
        }
        // With a blank offer key nothing below runs, and the result fields and message keep
        // whatever they held before.
        if (!pcOfCla.trim().equals("")) {
            // These are the defaults: the rounded base price, no discount, type "%". The
            // message-only cases (2, 3, 5, 7, 9, 11) leave them as they are.
            pdOfDesRES = 0;                         /// PARA PA쿒R EL DESCUENTO OFE A COE OBLIGATORIA
            pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);    //TOTAL PRECIO FINAL
            pcOfTipRES = "%";                       //TIPO DESCUENTO TOTAL



            // The C.E. result replaces the offer defaults only when a C.E. key exists and the
            // checkbox is ticked.
            if (!pcCECla.trim().equals("")&& chkCoe.isChecked()) {                            //PARA COGER LA COMBIANCA OFERTA C.E.
                if (!pcOfCla.trim().equals("")) {             //SI EN LA OFERTA EST첹 LA MAR펚
                    pdOfDesRES = pdCoeDesRES;                   //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(pdCoePreRES,piDeciPre);   //TOTAL PRECIO FINAL
                    pcOfTipRES = pcCoeTipRES;                   //TIPO DESCUENTO TOTAL
                }
            }

            // From here on, ldPrecioBase is the price already worked out above, not the raw
            // tariff. Cases 8, 10 and 12 build on it.
            ldPrecioBase = pdOfPreRES;            // PARA EL DRIVER2 QUE COGE EL PRIMER PRECIO SIN DESCUENTO AQUI ES DONDE LO PODEMOS VER

            if (!pcCECla.trim().equals("")) {                                 //SI HAY C.E.
                // getFun() must hold at least nine characters, or substring throws. A '0' in the
                // ninth position, with a C.E. key present, replaces the offer price with the
                // adjusted C.E. price for everything below.
                if (this.oGeneral.getFun().substring(8, 9 ).equals("0")) {                             //SI EL PAR첚ETRO DE COBRO DE OFERTA ES 0 PILLA LA DE C.E. EN CASO CONTRARIO PODR첱 PILLAR LA DE LA OFERTA y
                    ldPrecioBase = pdCoePreAJU;
                }
            }
            switch (piOfTip) {
                case 1:                             ///SI ES APLICACION DEL PRECIO
                    // The displayed price uses oGeneral's decimals, while the rounding below uses
                    // piDeciPre. They are separate values.
                    pcOfeMensa = "PVP "+MdShared.fFormataVer(pdOfVal , this.oGeneral.getDeciPre()).trim();                                 // PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                             //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(pdOfVal,piDeciPre);      //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    break;
                case 2:                                                                             ///SI ES REGALO
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciCan()).trim();                       //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 3:                                           ///SI ES PRODUCTO OBSEQUIO
                    pcOfeMensa = "OBSQ." + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciCan()).trim();                                 //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 4:                                                                             ///SI ES % DE DESCUENTO
                    // This overwrites the offer fields in place, so a later call that does not
                    // reload the offer starts from the rounded values.
                    pdOfVal= MdShared.Redondea(pdOfVal,this.oGeneral.getDeciPre());                     //REDONDEAMOS
                    pdOfPor= MdShared.Redondea(pdOfPor,2);                     //REDONDEAMOS
                    pcOfeMensa = "% DTO.";                                                   //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = pdOfPor;                       //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = pdOfVal;                       //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    break;
                case 5:
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciPre()).trim(); //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 6:
                    pcOfeMensa = "TARIFA " + MdShared.fFormataVer(pdOfPor, 0);                                                //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                             //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(pdOfVal, piDeciPre);     //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    break;

                case 7:         /// SI ES VENTA CONDICIONADA AL IMPORTE
                    // When either quantity is 0, only the generic text is shown.
                    if (pdOfVal == 0 || pdOfPor == 0) {                             //SI NO HAY IMPORTE ,COMO MI PROCESO ES EN ALGUNO LO HAGO CON DOS PANTALLAS ENTONCES NO LO PONGO EN PANTALLA
                        pcOfeMensa = "PROM. A + B";
                    }
                    else {
                            pcOfeMensa = "PROM. " + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciCan());                              //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    }
                    break;
                case 8:                                                                             ///SI ES IMPORTE DESCUENTO
                    pcOfeMensa = "IMP.DTO. " + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciPre()).trim();                                                //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    // For example, with a base of 10.00, pdOfVal 1.50 and 2 decimals, apl 1 keeps
                    // the price at 10.00 and records 1.50 as an amount discount of type "I". Any
                    // other apl stores 8.50 with no discount.
                    if (piOfApl == 1) {                       // SI ES APLICACI  DE COJO EL PRECIO ANTERIOR QUE JE VARIADO O EL NORMAL SI NO QUE SEA ENTONCE EL RESULTADO
                        pdOfDesRES = pdOfVal;                   //TOTAL DESCUENTO DEL ART쿎ULO
                        pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);  //TOTAL PRECIO FINAL
                        pcOfTipRES = "I";                       //TIPO DESCUENTO TOTAL
                    }
                    else {
                        pdOfDesRES = 0;                         //TOTAL DESCUENTO DEL ART쿎ULO
                        pdOfPreRES = MdShared.Redondea(ldPrecioBase - pdOfVal , piDeciPre);      //TOTAL PRECIO FINAL
                        pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    }
                    break;
                case 9:                                                                             ///SI ES DESCUENTO TABLA
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);                                            //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 10:

                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);                                            //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                               //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);   //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";
                    break;
                case 11:

                    // A piOfApl outside 1 to 3 leaves the message from before.
                    if (piOfApl == 1)
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " % Dto.";
                    if (piOfApl == 2)
                        pcOfeMensa = "2a.Und. a " + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciPre());
                    if (piOfApl == 3)
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " Imp.Dto.";
                    break;

                case 12:
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);                                            //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                               //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);   //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";
                    break;

            }


        }
    }

}
