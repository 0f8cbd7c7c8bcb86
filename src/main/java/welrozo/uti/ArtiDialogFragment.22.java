package welrozo.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener{

    public interface onSubmitListener{
        void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lError, boolean lPrePrev);
    }

    DialogoTRZ TRZDialogo;
    private Button btnDto;
    private EditText etPrec,etUnd,etDto,etLote;
    private CheckBox chkOfe,chkCoe;
    public PedidosCab oPedidosCab;
    public int piDeciPre,piDeciDto,piDeciCan;
    public Articulo oArticulo;
    public Cliente oCliente;
    public boolean plSWFR;
    public General oGeneral;
    public SQLiteDatabase db;
    private boolean plResul;
    public String pcPreMinimo,pcUsuFUN,pcTarifaMin,pcUsuVAR,pcUsuExiControl,pcLoteAnt;
    private int piFoco;
    public float pdDtoQto;
    private boolean plExcePre = false; // Para saber si en esta linea se ha excedido el precio minimo
    private boolean plExceDto = false; // Para saber si en esta linea se digito un descuento superior al max
    public boolean plYabtnTrz = false;
    public int piProm = 0;
    public boolean plSiProvision = false; // Indica si es pedido+Provision
    public String pcShLicencia;

    /**
     * Returns true when the line must be rejected because the net price is below the minimum or
     * the discount is above the allowed maximum. It can also set plExcePre or plExceDto when the
     * user accepts the excess.
     */
    private boolean ExcesoDto() {
        boolean lRes = false;
        float ldMx = 0;
        float ldPreMin = 0;
        String cClave = "";
        float dPreci = 0,dDescu = 0;
        String cDtoPP = oArticulo.getDtopp();
        float dCan = fxDiCan();
        boolean lSigue = true;
        // A "D" document with a positive quantity, a "V" document with a negative one, or an order
        // with provision skips every check.
        if (oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0 ||
                oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0) {
            lSigue = false;
        }
        if (plSiProvision) lSigue = false;
        if (lSigue) {
            if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
                dPreci = StringTofloat(etPrec.getText().toString().trim());

            String cTipoDto = "I";
            // These button labels mean a percentage, parsed with piDeciDto. Any other label means
            // an amount off the price, parsed with piDeciPre.
            if (!btnDto.getText().equals("Dto(%)") && !btnDto.getText().equals("Prom.%")) {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre))
                    dDescu = StringTofloat(etDto.getText().toString().trim());
            } else {
                cTipoDto = "%";
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))
                    dDescu = StringTofloat(etDto.getText().toString().trim());
            }


            if (piProm == 0) { // Si no es veo los descuentos clave
                int iCliTari;
                if (plSWFR)
                    iCliTari = oPedidosCab.getTari();
                else
                    iCliTari = oCliente.getTarifa();
                // Tariffs 1 to 6 pick the article's discount key. Any other value leaves cClave
                // empty, so no maximum is looked up.
                if (iCliTari == 1) cClave = oArticulo.getDto1();
                if (iCliTari == 2) cClave = oArticulo.getDto2();
                if (iCliTari == 3) cClave = oArticulo.getDto3();
                if (iCliTari == 4) cClave = oArticulo.getDto4();
                if (iCliTari == 5) cClave = oArticulo.getDto5();
                if (iCliTari == 6) cClave = oArticulo.getDto6();

                if (!cClave.trim().equals("")) {
                    String cQuery = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{cClave});
                    // If several rows match, the last row's percentage is the one kept.
                    if (rdr4.moveToFirst()) {
                        do {
                            ldMx = MdShared.Redondea(rdr4.getFloat(0), 2);
                        } while (rdr4.moveToNext());
                    }
                    rdr4.close();
                }

                // Obtiene precio minimo de la tarifa que el el pedido nos dice
                if (!pcTarifaMin.trim().equals("0")) {
                    if (pcTarifaMin.trim().equals("1")) ldPreMin = MdShared.Redondea(oArticulo.getTar1(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("2")) ldPreMin = MdShared.Redondea(oArticulo.getTar2(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("3")) ldPreMin = MdShared.Redondea(oArticulo.getTar3(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("4")) ldPreMin = MdShared.Redondea(oArticulo.getTar4(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("5")) ldPreMin = MdShared.Redondea(oArticulo.getTar5(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("6")) ldPreMin = MdShared.Redondea(oArticulo.getTar6(), oGeneral.getDeciPre());
                }

                // pcUsuFUN must have at least one character, or substring throws.
                if ((!oArticulo.getTipArt().trim().equals("3") &&
                        !pcUsuFUN.substring(0, 1).trim().equals("0")) ||
                        pcPreMinimo.trim().equals("1")) {  // Compruebo el precio si el usuario tiene permiso

                    // Si esta seleccionada y activa no comprueba el precio minimo
                    if (((chkOfe.getVisibility() != View.GONE) && chkOfe.isChecked()) ||
                            ((chkCoe.getVisibility() != View.GONE) && chkCoe.isChecked()) || piProm != 0) {
                    } else {
                        // Nothing is checked unless there is a maximum discount or a minimum price
                        // to compare with.
                        if (ldMx!=0 || ldPreMin!=0) {
                            float ldTarifa = BuscaTarifa();
                            float ldPR = dPreci;

                            // Net price example: price 10 with amount 2 gives 8. Price 10 with 10%
                            // gives 9.
                            if (dDescu != 0) {
                                if (cTipoDto.trim().equals("I"))
                                    ldPR = ldPR - dDescu;
                                else
                                    ldPR = ldPR - ((ldPR * dDescu) / 100);
                            }

                            // Si es DYC descuentas el dto de cabecera
                            if (pcShLicencia.trim().equals("DYC")) {
                                // For DYC, only a negative header discount is applied, and only
                                // when the article's dtopp is "1". For example, 8 with -5 gives
                                // 7.6.
                                if (pdDtoQto < 0 && cDtoPP.trim().equals("1")) {
                                    ldPR = ldPR + ((ldPR * pdDtoQto) / 100);
                                    ldPR = MdShared.Redondea(ldPR, 2);
                                }
                            }else {
                                if (oGeneral.getDtoMenVta().trim().equals("1")) {
                                    if (pdDtoQto != 0 && cDtoPP.trim().equals("1")) {
                                        ldPR = ldPR + ((ldPR * pdDtoQto) / 100);
                                    }
                                }
                            }

                            // Discount as a percentage of the tariff. For example, tariff 10 and
                            // net 8 give ldDD 2 and ldDD1 20.
                            float ldDD = BuscaTarifa() - ldPR;
                            float ldDD1 = 0;
                            // A zero tariff leaves the percentage at 0, so the maximum-discount
                            // check can never fire.
                            if (ldTarifa!=0) ldDD1 = (100 * ldDD / ldTarifa);
                            ldDD1 = MdShared.Redondea(ldDD1,2);
                            // Si no esta activado el precio minimo
                            if (!pcPreMinimo.trim().equals("1")) {
                                if (ldPreMin!=0) {
                                    if (ldPreMin>ldPR) {
                                        // A pcPreMinimo of "3" blocks the line. A value of "2"
                                        // asks the user, and the line passes only if plResul is
                                        // true after the dialog call.
                                        if (pcPreMinimo.trim().equals("3")) { // No permitido
                                            DialogoAviso("Control Precio", "Precio inferior al MINIMO", "", false);
                                            lRes = true;
                                        }
                                        if (pcPreMinimo.trim().equals("2")) { // Solicita aceptacion
                                            plResul = false;
                                            DialogoAviso("Control Precio", "Precio inferior al MINIMO", "ï¿½Desea continuar?", true);
                                            if (!plResul) {
                                                lRes = true;
                                            } else
                                                plExcePre = true;
                                        }
                                    }
                                }
                            }

                            // The first pcUsuFUN character sets the rule: "1" skips the discount
                            // check, "3" blocks, and "2" asks. The check only runs if the price
                            // check did not already reject the line.
                            if (!pcUsuFUN.substring(0, 1).trim().equals("1")) { // si puede cambiar el dto
                                if (!lRes) {
                                    if (ldMx != 0) { // si el dto max es != 0
                                        if (ldDD1 > ldMx) {
                                            if (pcUsuFUN.substring(0, 1).trim().equals("3")) {
                                                DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "", false);
                                                lRes = true;
                                            }
                                            if (pcUsuFUN.substring(0, 1).trim().equals("2")) {
                                                plResul = false;
                                                DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "ï¿½Desea continuar?", true);
                                                if (!plResul) {
                                                    lRes = true;
                                                } else
                                                    plExceDto = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return lRes;
    }

    /**
     * Truncates toward zero. For example, 2 decimals and 3.456 give 345, which becomes 3.45. Large
     * values overflow the int cast.
     */
    public float Trunca(int numeroDecimales, float numero){
        int i,j=1;
        int entero;
        float dRes;
        if (numeroDecimales==0){
            dRes = (int)numero;
        }else {
            for (i = 0; i < numeroDecimales; i++)
                j *= 10;
            entero = (int) (j * numero);
            dRes = (float) entero / j;
        }
        return dRes;
    }

    /**
     * Despite the name, this rounds. For example, 2 decimals and 3.456 give 345.6, which rounds to
     * 346 and becomes 3.46.
     */
    public float TruncaN(int numeroDecimales, float decimal){
        float numero = (float) (decimal * Math.pow(10, numeroDecimales));
        return (float) ((float) Math.round(numero) / Math.pow(10, numeroDecimales));
    }

    /**
     * Result from the traceability dialog. "Grabar" only closes it, and the dialog is dismissed on
     * every path.
     */
    @Override
    public void setOnSubmitListener(final String arg, TmpONE oTmpONE) {
        String cLote = "";
        plYabtnTrz = false;
        if (db != null && !db.isOpen()) AbrirBD();

        if (!arg.trim().equals("Grabar")) {
            if (arg.trim().equals("Cancelar")) {
                String cQuery = "SELECT * FROM TmpONE";
                Cursor rdr = db.rawQuery(cQuery,null);
                // The lot is taken from column index 4 of the last TmpONE row. An empty table
                // clears the lot field.
                if (rdr.moveToFirst()) {
                    do {
                        cLote = rdr.getString(4);
                    } while (rdr.moveToNext());
                }
                rdr.close();
                etLote.setText(cLote);
                piFoco = 33;
                EnviaFocoNext();
            }else {
                if (arg.trim().equals("Completado")) {
                    ValidaLinea();
                }
            }
        }
        TRZDialogo.dismiss();
    }

    /**
     * The dialog is not cancelable, so it closes only through setOnSubmitListener above.
     */
    private void DialogoTRZ(){
        TRZDialogo = new DialogoTRZ();
        TRZDialogo.mListener = this;
        TRZDialogo.setCancelable(false);
        TRZDialogo.pcArticulo = oArticulo.getCodigo();
        TRZDialogo.piPress = oArticulo.getPrese();
        TRZDialogo.db = db;
        TRZDialogo.piDeciCan = piDeciCan;
        TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
        TRZDialogo.pcGenFUN = oGeneral.getFun();
        TRZDialogo.oTmpONE = oTmpONE;
        TRZDialogo.pdCANTOT = fxDiCan();
        TRZDialogo.oGeneral = oGeneral;
        TRZDialogo.pcLoteAnt = pcLoteAnt;
        TRZDialogo.pcUsuExiControl = pcUsuExiControl;

        // Units are passed only when the article's GEsUnd is "1" and the units field is numeric
        // with no decimals.
        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(),0)) {
                TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
            }
        }
        TRZDialogo.pcUsuVAR = pcUsuVAR;

        TRZDialogo.show(getFragmentManager(),"");

    }


}
