package welrozo.uti;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.AlmaWWTRZ;
import welrozo.beans.AlmacenTRZ;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

/**
 * Dialog for one PedidosLin line. It receives the results of the TRZ, text, EAN and provision
 * dialogs through their submit listeners.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
    public SQLiteDatabase db;
    private GestorBD myBDAdapter;
    public General oGeneral;
    public GestorTmpONE gestorONE;
    public Articulo oArticulo;
    public Cliente oCliente;
    public PedidosCab oPedidosCab;
    public String pcDocDoc, pcUsuVAR, pcProvision;
    public String pcYaDesc1;
    public float pdCanAntes;
    private float pdFianza, pdPrePor, pdPreVal;
    public int piDeciPre, piDeciCan, piDeciDto;
    public boolean plSiProvision = false;
    public boolean plYaGrabada;
    public GestorAlmaWWTRZ gestorALMAWWTRZ;
    public GestorAlmacenTRZ gestorALMATRZ;
    private AlmacenTRZ oAlmacenTRZ;
    private AlmaWWTRZ oAlmaWWTRZ;
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaCom, pcYaUnd, pcYaPre, pcPreCla = "", pcPreMensa = "", pcPreDes = "", pcPreApliFra = "",
            pcPreKey = "";
    private int piPreTip, piPreKTip, piFoco;
    private boolean plTumbado, plDispoGrande, plResul, plYaLEAVEAlm, plYaLEAVEBas, plYaLEAVELog, plYaLEAVECom, plYaLEAVEUnd, plPeso, plYaLEAVECan;
    private boolean plModCan, plModPre, plEntryCan, plSwPri;
    public boolean plYabtnTrz = false;
    private EditText etCan, etUnd, etDto, etAlm, etBas, etLog, etCom, etPrec, etLote;
    private LinearLayout lyTeclado;
    private Button btnPrecio, btnDto, btnProm;
    Spinner spmotivo;
    private ArrayAdapter<String> MotivoAdapter;
    DialogoPrevi PREVIDialogo;

    public interface onSubmitListener {
        void setOnSubmitListener(String cResp, PedidosLin oLinea, boolean lGrabada, boolean lSalir);
    }

    // Guarda la promocion actual como clave y limpia sus datos
    private void AceraPrE() {
        // The key must be copied before the fields are cleared, or pcPreKey would always end up
        // "".
        pcPreKey = pcPreCla;
        piPreKTip = piPreTip;
        piPreTip = 0;
        pcPreCla = "";
        pdPrePor = 0;
        pdPreVal = 0;
        pcPreMensa = "";
        pcPreDes = "";
        pcPreApliFra = "";
    }

    /**
     * Handles the on-screen keypad: "RETRO" deletes the last character, "SIG" confirms and moves
     * on, and any other key is appended. piFoco picks the field (3 to 11); any other value ignores
     * the key.
     */
    private void Pulsa(String cNumTecla) {
        boolean lEsp = false;
        if (cNumTecla.trim().equals("RETRO") || cNumTecla.trim().equals("SIG")) {
            lEsp = true;
        }
        switch (piFoco) {

            case 3:                // Almacen
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etAlm.getText().toString().trim().equals("")) {
                        // fxCan and fxImpLin run only when the text differs from the value held in
                        // pcYaAlm, so passing through a field without changing it leaves the line
                        // untouched. Cases 4 to 6 follow the same pattern.
                        plModCan = true;
                        if (etAlm.getText().toString().equals(pcYaAlm)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        // piFoco is set to this field after any recalculation and before
                        // EnviaFocoNext. The line is validated only once SiFinLinea reports it
                        // complete.
                        piFoco = 3;
                        plYaLEAVEAlm = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etAlm.getText().toString().trim().equals("")) {
                        // The text is trimmed before its last character is cut, so trailing spaces
                        // go with it. The emptiness check keeps substring from getting a negative
                        // end.
                        etAlm.setText(etAlm.getText().toString().trim().substring(0, etAlm.getText().toString().trim().length() - 1));
                    }
                } else {
                    // With plSwPri set, the first key typed replaces the field's content instead
                    // of being appended. The flag is cleared after that one key.
                    if (plSwPri) {
                        plSwPri = false;
                        etAlm.setText("");
                    }
                    etAlm.setText(etAlm.getText() + cNumTecla);
                }
                break;

            case 4:                // Bastidores
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etBas.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco = 4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etBas.getText().toString().trim().equals("")) {
                        etBas.setText(etBas.getText().toString().trim().substring(0, etBas.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etBas.setText("");
                    }
                    etBas.setText(etBas.getText() + cNumTecla);
                }
                break;

            case 5:                // Lineas
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etLog.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco = 5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etLog.getText().toString().trim().equals("")) {
                        etLog.setText(etLog.getText().toString().trim().substring(0, etLog.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etLog.setText("");
                    }
                    etLog.setText(etLog.getText() + cNumTecla);
                }
                break;

            case 6:                // Compartimento
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etCom.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etCom.getText().toString().trim().equals("")) {
                        etCom.setText(etCom.getText().toString().trim().substring(0, etCom.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etCom.setText("");
                    }
                    etCom.setText(etCom.getText() + cNumTecla);
                }
                break;

            case 7:                // Unidades
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etUnd.getText().toString().trim().equals("")) {
                        plModCan = true;
                        plEntryCan = false;
                        // Here the leave flag is set before PulsaENTERUnd runs, while the other
                        // fields set it after recalculating.
                        plYaLEAVEUnd = true;
                        if (etUnd.getText().toString().equals(pcYaUnd)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            PulsaENTERUnd();
                        }
                        piFoco = 7;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etUnd.getText().toString().trim().equals("")) {
                        etUnd.setText(etUnd.getText().toString().trim().substring(0, etUnd.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etUnd.setText("");
                    }
                    etUnd.setText(etUnd.getText() + cNumTecla);
                }
                break;

            case 8:                // Cantidad
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etCan.getText().toString().trim().equals("")) {
                        // Cleared first, so only PulsaENTERCan can ask for focus to stay on the
                        // quantity field.
                        plEntryCan = false;
                        // A weight article with traceability "1" and a filled lot, whose entry is
                        // longer than 15 characters, is taken as a scanned code and sent to
                        // LeidoScan. This skips the normal quantity handling.
                        if (plPeso && oArticulo.getTrz().trim().equals("1") &&
                                etCan.getText().toString().trim().length() > 15 && !(etLote.getText().toString().trim().equals(""))) {
                            LeidoScan(etCan.getText().toString().trim());
                            plYaLEAVECan = true;
                        } else {
                            PulsaENTERCan();
                            piFoco = 8;
                            plYaLEAVECan = true;
                            // If plEntryCan is now set, focus stays on the quantity and the line
                            // is not validated yet.
                            if (plEntryCan) {
                                etCan.requestFocus();
                            } else {
                                EnviaFocoNext();
                                if (SiFinLinea()) {
                                    ValidaLinea();
                                }
                            }
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etCan.getText().toString().trim().equals("")) {
                        etCan.setText(etCan.getText().toString().trim().substring(0, etCan.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etCan.setText("");
                    }
                    etCan.setText(etCan.getText() + cNumTecla);
                }
                break;

            case 9:                // Lote
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etLote.getText().toString().trim().equals("")) {
                        piFoco = 9;
                        // A pending quantity request (plEntryCan) sends focus back to the quantity
                        // instead of moving on. The lot itself triggers no recalculation.
                        if (plEntryCan) {
                            etCan.requestFocus();
                        } else {
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etLote.getText().toString().trim().equals("")) {
                        etLote.setText(etLote.getText().toString().trim().substring(0, etLote.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etLote.setText("");
                    }
                    etLote.setText(etLote.getText() + cNumTecla);
                }
                break;

            case 10:                // Precio
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etPrec.getText().toString().trim().equals("")) {
                        plModPre = true;
                        if (etPrec.getText().toString().equals(pcYaPre)) {
                            plModPre = false;
                        }
                        // TestPrecio runs even when the price is unchanged; plModPre tells it
                        // which case applies.
                        TestPrecio();
                        piFoco = 10;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etPrec.getText().toString().trim().equals("")) {
                        etPrec.setText(etPrec.getText().toString().trim().substring(0, etPrec.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etPrec.setText("");
                    }
                    etPrec.setText(etPrec.getText() + cNumTecla);
                }
                break;

            case 11:                // Descuentos
                if (lEsp) {
                    // Unlike the other fields, SIG is accepted here even when the discount is
                    // empty. Focus moves to the store field before TestDto runs.
                    if (cNumTecla.trim().equals("SIG")) {
                        etAlm.requestFocus();
                        TestDto();
                        piFoco = 11;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etDto.getText().toString().trim().equals("")) {
                        etDto.setText(etDto.getText().toString().trim().substring(0, etDto.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etDto.setText("");
                    }
                    etDto.setText(etDto.getText() + cNumTecla);
                }
                break;
        }
    }

    /**
     * Toggles the reason spinner. Showing it also sets a preselected reason; hiding it keeps the
     * current selection.
     */
    private void MuestraCadu() {
        if (spmotivo.getVisibility() == View.GONE) {
            spmotivo.setVisibility(View.VISIBLE);
            // When character 33 of pcUsuVAR (index 32) is "1", the price field is editable only
            // while the spinner is shown. pcUsuVAR needs at least 33 characters.
            if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                etPrec.setFocusableInTouchMode(true);
                etPrec.setFocusable(true);
                etPrec.setEnabled(true);
            }
            // The third character of getVarios picks the reason from R, C, D, O or S, and any
            // other character keeps the current selection. A null value selects "Recuperable". A
            // non-null getVarios needs at least three characters.
            if (oGeneral.getVarios() != null) {   //DATOS PRECARGADOS
                if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                }
            } else {
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
            }
        } else {
            spmotivo.setVisibility(View.GONE);
            if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                etPrec.setFocusableInTouchMode(false);
                etPrec.setFocusable(false);
                etPrec.setEnabled(false);
            }
        }
    }

    /**
     * Minus key: negates the value in the current field. A value that is not numeric is left as it
     * is.
     */
    private void PulsaMenos() {
        float dDato;
        int iDato;
        // Focus on the units field overrides whatever piFoco held.
        if (etUnd.isFocused()) {
            piFoco = 7;
        }
        switch (piFoco) {
            case 3:            // almacen
                // MuestraCadu runs on every press, even for a non-numeric value. Pressing minus
                // twice on a numeric field therefore hides the reason spinner again as the value
                // returns to positive. The discount field is negated without touching the spinner.
                MuestraCadu();
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etAlm.getText().toString().trim());
                    etAlm.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 4:            // bastidor
                MuestraCadu();
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etBas.getText().toString().trim());
                    etBas.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 5:            // linea
                MuestraCadu();
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etLog.getText().toString().trim());
                    etLog.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 6:            // compartimento
                MuestraCadu();
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etCom.getText().toString().trim());
                    etCom.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 7:            // unidades
                MuestraCadu();
                // Weight articles keep units as whole numbers; other articles allow piDeciCan
                // decimals.
                if (plPeso) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                        iDato = Integer.parseInt(etUnd.getText().toString().trim());
                        etUnd.setText(fFormataVer(0 - iDato, 0));
                    }
                } else {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        dDato = StringTofloat(etUnd.getText().toString().trim());
                        etUnd.setText(fFormataVer(0 - dDato, piDeciCan));
                    }
                }
                break;
            case 8:            // cantidad
                MuestraCadu();
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dDato = StringTofloat(etCan.getText().toString().trim());
                    etCan.setText(fFormataVer(0 - dDato, piDeciCan));
                }
                break;
            case 11:            // % descuento
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
                    dDato = StringTofloat(etDto.getText().toString().trim());
                    etDto.setText(fFormataVer(0 - dDato, piDeciDto));
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait keep the previous plTumbado, but the
        // keyboard setup is still reapplied.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            plTumbado = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;
        }
        ParametrosTumbado();
    }

    private void ParametrosTumbado() {
        // In landscape on a device that is not large, the system keyboard is hidden and the in-app
        // keypad is shown; in every other case it is the reverse. The fragment must be attached to
        // an activity.
        if (plTumbado && !plDispoGrande) {
            getActivity()
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            lyTeclado.setVisibility(View.VISIBLE);
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            lyTeclado.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false and clears plYabtnTrz if the database cannot be opened, and in that case db
     * keeps its previous value.
     */
    private boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            plYabtnTrz = false;
            return false;
        }
        return true;
    }

    private void DialogoTexto() {
        DialogoTexto TexDialogo = new DialogoTexto();
        TexDialogo.mListener = this;
        TexDialogo.setCancelable(false);
        TexDialogo.show(getFragmentManager(), "");
        if (pcYaDesc1 == null) {
            pcYaDesc1 = "";
        }
        // show() only commits a fragment transaction, so this value is in place before the dialog
        // builds its view. A null description is passed as "".
        TexDialogo.pcYaDesc1 = pcYaDesc1;
    }

    @Override
    public void setOnTXTSubmitListener(String cResp, String cMensaje) {
        try {
            // Only "Y" with non-blank text replaces the stored description; blank text keeps the
            // old one.
            if (cResp.trim().equals("Y")) {
                if (!cMensaje.trim().equals("")) {
                    pcYaDesc1 = cMensaje;
                }
            }
        } catch (Exception e) {
            plYabtnTrz = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setOnPRVSubmitListener(String cResp, String cMensaje, String cNom) {
        try {
            if (cResp.trim().equals("Y")) {

                pcProvision = cNom;
                // A blank name means no provision. A non-blank name sets the price to zero and the
                // deposit to zero, and disables the price, discount and promotion entries.
                if (pcProvision.trim().equals("")) {
                    plSiProvision = false;
                } else {
                    pcProvision = cNom;
                    AceraPorProvision();
                    plSiProvision = true;
                    etPrec.setText(fFormataVer(0, piDeciPre));
                    etPrec.setEnabled(false);
                    btnPrecio.setText("(Provision)");
                    etDto.setEnabled(false);
                    btnDto.setEnabled(false);
                    btnProm.setEnabled(false);
                    pdFianza = 0;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs for any answer, even after an exception, so the provision dialog always closes.
        PREVIDialogo.dismiss();
    }
    private void DialogoProvisiones() {

        // Kept in a field so setOnPRVSubmitListener can dismiss it. It shares this fragment's db,
        // and oCliente and oArticulo must be set.
        PREVIDialogo = new DialogoPrevi();
        PREVIDialogo.mListener = this;
        PREVIDialogo.setCancelable(false);
        PREVIDialogo.db = db;
        PREVIDialogo.pcCli = oCliente.getCodigo();
        PREVIDialogo.piDE = oCliente.getDE();
        PREVIDialogo.pcArt = oArticulo.getCodigo();
        PREVIDialogo.piPress = oArticulo.getPrese();
        PREVIDialogo.piDeciCan = piDeciCan;
        PREVIDialogo.show(getFragmentManager(), "");
    }

    // Buscar Existencia por Articulo y Lote con Prese
    private String ExistenciasTRZ(String cCampoMal, String cArticulo, int iPress, String cLote, float ldCan) {
        // Only runs when no earlier check has failed ("0"). It returns either the input unchanged
        // or "23" when stock is short.
        if (cCampoMal.equals("0")) {
            // Stock is checked only for documents other than "Pedido" whose order type is "V", and
            // only for positive quantities, so zero and negative lines never block.
            if (!pcDocDoc.trim().equals("Pedido") && oPedidosCab.getTipoDoc().trim().equals("V") && ldCan > 0) {
                float ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
                float ldExiTotal = ldExi;
                // A line that was already saved gets its previous quantity added back before
                // comparing. Stock 5, previous 3, new 7 gives 5 + 3 - 7 = 1 and passes, while an
                // unsaved line gives 5 - 7 = -2 and fails.
                if (plYaGrabada) {
                    ldExiTotal = ldExiTotal + pdCanAntes;
                }
                if (ldExiTotal - ldCan < 0) {
                    // NO EXISTENCIAS
                    if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                        gestorONE.Acerado();
                        cCampoMal = "23";
                    } else if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
                        DialogoAviso("Control Existencias", "Lote " + cLote + " con Existencias insuficientes", "\u00ef\u00bf\u00bdDesea continuar?", true);
                        if (!plResul) {
                            gestorONE.Acerado();
                            cCampoMal = "23";
                        }
                    }
                }
            }
        }
        return cCampoMal;
    }

    // Leer Existencias TRZ
    private float ExiArticuloTRZ(String cCodigo, int iPress, String cLote) {
        // Adds the quantities in AlmacenTRZ and AlmaWWTRZ for the same article, presentation and
        // lot, so 10 and 2 return 12. A missing record counts as zero, and only the quantity is
        // returned.
        float dCanAlma = 0;
        float dUndAlma = 0;
        float dRes;
        oAlmacenTRZ = null;
        oAlmacenTRZ = gestorALMATRZ.leeAlmacenTRZ(cCodigo, iPress, cLote);
        if (oAlmacenTRZ != null) {
            dCanAlma = oAlmacenTRZ.getdCan();
            dUndAlma = oAlmacenTRZ.getdUnd();
        }
        oAlmaWWTRZ = null;
        oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo, iPress, cLote);
        if (oAlmaWWTRZ != null) {
            dCanAlma = dCanAlma + oAlmaWWTRZ.getdCan();
            dUndAlma = dUndAlma + oAlmaWWTRZ.getdUnd();
        }
        dRes = dCanAlma;
        return dRes;
    }
}
