package welrozo.uti;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import welrozo.adapters.IncilinAdapter;
import welrozo.app.FrmStart;
import welrozo.app.R;
import welrozo.bbdd.GestorAlbCirLin;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PlantillaProm;

/**
 * Dialog for a single article. It shows price, discount and stock, and the offer, special price
 * and COE options for that article. It also receives results from the TRZ, text, EAN and preview
 * dialogs it implements listeners for.
 */
public class ArtiDialogFragment

        extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener

{
    Spinner spmotivo;
    private ArrayAdapter<String> MotivoAdapter;
    private ArrayList<String> Arrmotivo = new ArrayList<>();

    /**
     * The full list starts with the "Seleccionar" placeholder. The GEV list has no placeholder and
     * holds only two motives.
     */
    private String[] Motivo = new String[]{"Seleccionar", "Recuperable", "Caducado", "Deteriorado", "Otros Motivos"};
    private String[] MotivoGEVE = new String[]{"Recuperable", "Caducado"};

    Spinner spInci;
    private IncilinAdapter adapInc;
    private ArrayList<Combo> arrInci = new ArrayList<>();
    private Combo oCombo;

    private Button btnCoe;
    private Button btnDto;
    private Button btnImg;
    private Button btnOfe;
    private Button btnPrE;
    private Button btnPrecio;
    private Button btnProm;
    private CheckBox chkCoe;
    private CheckBox chkOfe;
    private CheckBox chkPre;
    public SQLiteDatabase db;
    private EditText etDto;
    private EditText etPrec;
    public GestorAlbCirLin gestorALBCIRLIN;
    private TextView lblDes;
    private TextView lblExi;
    private TextView lblRes;
    private LinearLayout lyIni;
    private LinearLayout lyPrecio;
    private TextView tvTipoDto;
    public Cliente oCliente;
    public General oGeneral;

    public String pcCodArt;
    public String pcDocDoc;
    public String pcDos;
    public String pcF10PromExt;
    public String pcF10PromInt;
    public String pcGenEnvases;
    public String pcShEmpresa;
    public String pcShLicencia;
    public String pcUsuExiControl;
    public String pcUsuVARSW;
    private float pdCoeDesRES;
    private float pdCoePreRES;
    private float pdFianza;
    private float pdOfDesRES;
    private float pdOfPreRES;
    public int piDeciDto;
    public int piDeciPre;
    public int piTarifa;
    private boolean plDeposito;
    private boolean plEnvase;
    public boolean plSRCDLin;
    private String pcCECla = "";
    private String pcCoeTipRES = "";
    private String pcOfCla = "";
    private String pcOfTipRES = "";
    private String pcPreCla = "";
    public String pcDes = "";
    public String pcResum = "";
    public boolean plYabtnTrz = false;

    public int piPress;
    public Articulo oArticulo;
    public ArtiDat oArtiDat;
    public String pcHoja;

    public String pcShPedido;
    public String pcUsuVAR;
    private boolean plAgeExi;
    public PedidosCab oPedidosCab;
    public boolean plHayImg;

    public String pcGesCAM;
    public String pcGenFun;
    public String pcProvNota;
    private boolean lCate=false;
    private boolean plPepsico = false;
    private boolean plResul;

    public boolean plYaGrabada;
    public boolean plSWFR;

    public interface onSubmitListener {
        void setOnSubmitListener(String cTexto, PedidosLin oPedidosLin, boolean lValor, boolean lOtroValor);
    }

    /**
     * Each box is unchecked before it is hidden, so no hidden option stays checked.
     */
    private void AceraPorProvision() {
        chkPre.setChecked(false);
        chkPre.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        chkOfe.setChecked(false);
        chkOfe.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        chkCoe.setChecked(false);
        chkCoe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        AceraCE();
        AceraOfertas();
        AceraPrE();
    }

    private boolean TieneEstad(String cCli, int iDE) {
        String cQuery;
        boolean lRes = false;
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
        cQuery = "SELECT fcEstDocum FROM EstCli WHERE EstCli.fcEstCli = '" + cCli + "' AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", iDE);
        // True only when the scalar is above zero. No row, or a zero result, gives false.
        if (ExecuteScalar(cQuery) > 0){
            lRes = true;
        }
        return lRes;
    }

    // Quita la primera aparición de item en la lista
    public static ArrayList<String> removeElement(ArrayList<String> arr, String item) {
        // The size is read once. This is safe only because the loop ends on the first removal. The
        // list is changed in place and also returned. An empty list or an absent item leaves it
        // unchanged.
        for (int i = 0, iCont = arr.size(); i < iCont; i++) {
            if (arr.get(i).equals(item)) {
                arr.remove(i);
                i = iCont;
            }
        }
        return arr;
    }


    private void CargaSpMotivo() {
        // Only license GEV with company 001 gets the short two-item list. The later removals of
        // Deteriorado and Otros Motivos then find nothing and change nothing.
        if (pcShLicencia.trim().equals("GEV") && pcShEmpresa.trim().equals("001")) {
            Arrmotivo.addAll(Arrays.asList(MotivoGEVE));
        } else {
            Arrmotivo.addAll(Arrays.asList(Motivo));
        }
        // Characters 5 to 8 of the trimmed cVarios enable the four motives in order. A "0" removes
        // the matching entry. The trimmed value must have at least 9 characters, or substring
        // throws.
        if (oArticulo.getcVarios().trim().substring(5,6).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Recuperable");
        }
        if (oArticulo.getcVarios().trim().substring(6,7).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Caducado");
        }
        if (oArticulo.getcVarios().trim().substring(7,8).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Deteriorado");
        }
        if (oArticulo.getcVarios().trim().substring(8,9).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Otros Motivos");
        }
        MotivoAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, Arrmotivo);
        MotivoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmotivo.setAdapter(MotivoAdapter);
        // The spinner is filled here but left hidden.
        spmotivo.setVisibility(View.GONE);

    }

    private void CargaSpInci() {
        int iPos = 0;
        int iPosSpinner = 0;
        String cQuery="", cCod, cNom;
        try {
            cQuery = "SELECT INCILIN.fiInlCod, INCILIN.fcInlNom FROM INCILIN ORDER BY INCILIN.fiInlCod";
            // Primer elemento: sin incidencia
            oCombo = new Combo("000", "Sin incidencia");
            arrInci.add(oCombo);
            iPos ++;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Codes are zero-padded to three digits, for example 7 becomes "007", to match
                    // the placeholder format.
                    cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo!=null){
                        arrInci.add(oCombo);
                    }
                    iPos ++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Creo el adaptador custom para el Spinner
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            if (adapInc != null) {
                spInci.setAdapter(adapInc);
                spInci.setSelection(iPosSpinner);
            }
        } catch (Exception e) {
            // On any failure the flag is reset and a notice is shown. Rows already added stay in
            // arrInci.
            plYabtnTrz = false;
            Aviso("Error cargando incidencias");

        }
    }

    public void OcultaTeclado() {

        // The window is set to keep the keyboard hidden even when nothing has focus. The explicit
        // hide only runs when a view holds focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow((cur_focus).getWindowToken(), 0);
        }

    }

    private void Reabre() {
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
    }

    private void PintaDOS() {
        if (pcDos.trim().equals("1")){
            //dar color al fondo
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
        }
    }

    private float BuscaTarifa() {

        float dRes = 0;

        // Any piTarifa outside 1 to 6 leaves the price at 0.
        switch (piTarifa) {
            case 1:
                dRes = oArticulo.getTar1();
                break;
            case 2:
                dRes = oArticulo.getTar2();
                break;
            case 3:
                dRes = oArticulo.getTar3();
                break;
            case 4:
                dRes = oArticulo.getTar4();
                break;
            case 5:
                dRes = oArticulo.getTar5();
                break;
            case 6:
                dRes = oArticulo.getTar6();
                break;
        }
        // Si está configurado, usa el último precio aplicado
        if (pcUsuVARSW.substring(24, 25).trim().equals("1")){
            float dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            if (dPreUltimo != 0) {
                dRes = dPreUltimo;
            }
        }
        return dRes;
    }


    /**
     * Only runs when plSWFR is false. It applies COE, offers and special price through the fx
     * methods, using the same flag positions that PantaArticulo uses for visibility.
     */
    private void TestAtipicos() {
        String cNEPromExt = "";
        if (plSWFR==false){

            if (oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1")) {
                fxCOE(true);

            }
            if (oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1")) {
                fxOfe(true, false);
            }

            // Special price needs flag 7 of Plus and flag 1 of the article's cVarios. With no
            // provider note it applies directly. Otherwise the provider must allow external
            // promotions.
            if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && oArticulo.getcVarios().trim().substring(1, 2).equals("1")) {

                if (pcProvNota.trim().equals("")) {
                    fxPrE(true);
                } else {
                    String cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                    Reabre();
                    Cursor rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
                    if (rdr.moveToFirst()) {
                        do {
                            // Only the last row's value is kept. With no row, cNEPromExt stays
                            // empty and fxPrE is not called.
                            cNEPromExt = rdr.getString(0);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    if (cNEPromExt.trim().equals("1")) {
                        fxPrE(true);
                    }
                }
            }
        }
    }

    private void PantaArticulo() {

        try {
            // For example, code "123" and presentation 7 give "(123/007) ".
            String cCodigo = ("(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ");

            lblDes.setText(pcDes);
            lblRes.setText(cCodigo + pcResum);
            etDto.setText(fFormataVer(0, piDeciDto));

            // Both values are rounded to piDeciPre before comparing. If BuscaTarifa already
            // returned the last price, the two are equal and the panel stays hidden.
            float dPrecio = MdShared.Redondea(BuscaTarifa(), piDeciPre);
            float dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
            lyPrecio.setVisibility(View.GONE);
            if (dPreUltimo != 0 && dPreUltimo != dPrecio) {
                lyPrecio.setVisibility(View.VISIBLE);
                // Red means the current tariff is above the last price, for example 2.50 against
                // 2.30. Green means it is below.
                if (dPrecio > dPreUltimo) {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnrojo);
                } else {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnverde);
                }

            }
            // Options, discount mode and envase state are reset first, so nothing carries over
            // from a previous article before they are re-evaluated below.
            chkOfe.setChecked(false);
            chkCoe.setChecked(false);
            chkOfe.setVisibility(View.GONE);
            chkCoe.setVisibility(View.GONE);
            btnOfe.setVisibility(View.GONE);
            btnCoe.setVisibility(View.GONE);

            btnDto.setText("Dto(%)");
            tvTipoDto.setText("Descuento en porcentaje");
            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
            etDto.setBackgroundColor(getResources().getColor(R.color.white));
            btnDto.setBackgroundResource(R.drawable.efecto_boton);
            plEnvase = false;
            plDeposito = false;
            pdFianza = 0;

            // Position 1 of pcGesCAM locks the price field and position 2 locks the discount field
            // when set to "0".
            if (pcGesCAM.substring(1, 2).trim().equals("0")) {
                etPrec.setFocusable(false);
                etPrec.setEnabled(false);
            }
            if (pcGesCAM.substring(2, 3).trim().equals("0")) {
                etDto.setFocusable(false);
                etDto.setEnabled(false);
            }

            if (plHayImg) {
                btnImg.setVisibility(View.VISIBLE);
            } else {
                btnImg.setVisibility(View.GONE);
            }

            // Non-order documents take stock from the route sheet or from article stock and hide
            // the incidence spinner. Orders take stock from oArtiDat and show the spinner.
            if (!pcDocDoc.trim().equals("Pedido")) {

                if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
                    float dCanExi = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, oPedidosCab.getDocDoc(), oPedidosCab.getTipoDoc(), pcShPedido, pcHoja,
                            oArticulo.getCodigo(), oArticulo.getPrese());
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(dCanExi));
                }
                else if (pcUsuExiControl.substring(1,2).trim().equals("1")) {
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese())));
                } else {
                    lblExi.setVisibility(View.GONE);
                }
                spInci.setVisibility(View.GONE);

            } else {
                if (plAgeExi && oArtiDat != null) {
                    lblExi.setVisibility(View.VISIBLE);
                    // With flag 31 of pcUsuVAR set, only whether stock exists is shown, not the
                    // quantity.
                    if (pcUsuVAR.substring(31, 32).trim().equals("1")) {
                        // Solo se indica si hay existencias, no la cantidad
                        if (oArtiDat.getdCan() > 0) {
                            lblExi.setText("(OK)");
                        } else {
                            lblExi.setText("(NO)");
                        }
                    } else {
                        lblExi.setText(AgruExi(oArtiDat.getdCan()));
                    }
                } else {
                    lblExi.setText("");
                    lblExi.setVisibility(View.GONE);
                }

                spInci.setVisibility(View.VISIBLE);
            }

            // Envase, promotion and option logic runs only for a new line or when plSRCDLin is
            // set. An already saved line keeps its shown values.
            if (plYaGrabada == false || plSRCDLin == true) {
                // En caso de ser envase debe marcarse enseguida
                if (oArticulo.getTipArt().trim().equals("4") && !pcGenEnvases.trim().equals("0")) {
                    plEnvase = true;
                    if (oArticulo.getSwD().trim().equals("1")) {
                        plDeposito = true;
                        pdFianza = oArticulo.getFi();
                    }
                }

                if (plEnvase && plDeposito) //-- Envase de deposito
                {
                    if (! oGeneral.getVarios().substring(3, 4).trim().equals("1")) {
                        AvisoYN("Articulo envase", "\u00ef\u00bf\u00bdDeposito?", getActivity());
                        if (plResul) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }
                    }else{

                        // plResul is cleared before the dialog, so a stale answer cannot set the
                        // fianza.
                        plResul=false;
                        plResul = DialogDepo(getActivity());
                        if (plResul) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }

                    }
                }

                String cWF= btnPrecio.getText().toString();
                // The promotion button appears only while the price button still reads "Precio" or
                // "Precio *". After "Fianza" it stays as it was.
                if ((cWF.trim().equals("Precio") || cWF.trim().equals("Precio *")) &&(pcF10PromInt.trim().equals("1") || pcF10PromExt.trim().equals("1"))){
                    btnProm.setVisibility(View.VISIBLE);
                }
                // This runs after the check above, so an article with flags 1 and 2 both "0"
                // always hides the promotion button.
                if (oArticulo.getcVarios().trim().substring(1, 2).equals("0") && oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
                    btnProm.setVisibility(View.GONE);
                }

                if (plSWFR == false) {
                    if (pcGenFun.substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1") && !pcCECla.trim().equals("")) {
                        chkCoe.setVisibility(View.VISIBLE);
                        btnCoe.setVisibility(View.VISIBLE);

                        // With lCate and license DIA, the COE box is shown but left unchecked and
                        // the fields are not filled from it.
                        if (lCate && FrmStart.cshLicencia.equals("DIA") ) {
                            chkCoe.setChecked(false);
                        }else{
                            chkCoe.setChecked(true);
                            etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                            // "%" means a percentage discount. Any other type is treated as an
                            // amount.
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
                            } else {
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                btnDto.setText("Dto(I)");
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
                            }
                            etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
                        }
                    }

                    // The offer is evaluated after COE, so when both apply, the offer's discount
                    // and price overwrite the COE values in the fields.
                    if (pcGenFun.substring(6, 7).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1") && !pcOfCla.trim().equals("")) {
                        chkOfe.setVisibility(View.VISIBLE);
                        chkOfe.setChecked(true);
                        btnOfe.setVisibility(View.VISIBLE);
                        etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                        if (pcOfTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        }
                        etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));

                        // Position 3 of pcGesCAM, and position 4 below for special price, must be
                        // "1" for the user to change the box.
                        if (!pcGesCAM.substring(3, 4).trim().equals("1")) {
                            chkOfe.setEnabled(false);
                        }
                        // Under GEV an active offer unchecks COE, so the two are not applied
                        // together.
                        if (pcShLicencia.trim().equals("GEV")) {
                            if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                                chkCoe.setChecked(false);
                            }
                        }
                    }

                    if (!pcPreCla.trim().equals("")) {
                        chkPre.setVisibility(View.VISIBLE);
                        chkPre.setChecked(true);
                        btnPrE.setVisibility(View.VISIBLE);
                        if (!pcGesCAM.substring(4, 5).trim().equals("1")) {
                            chkPre.setEnabled(false);
                        }
                        // Under MOR the special price box stays checked but its controls are
                        // hidden.
                        if (pcShLicencia.trim().equals("MOR")) {
                            chkPre.setVisibility(View.GONE);
                            btnPrE.setVisibility(View.GONE);
                        }
                    }

                    // With plPepsico and a provider note, checked options and the discount field
                    // are frozen.
                    if (plPepsico && !pcProvNota.trim().equals("")) {
                        if (chkPre.isChecked()) {
                            chkPre.setEnabled(false);
                        }
                        if (chkOfe.isChecked()) {
                            chkOfe.setEnabled(false);
                        }
                        if (chkCoe.isChecked()) {
                            chkCoe.setEnabled(false);
                        }
                        etDto.setEnabled(false);
                    }
                }

                // Sin ofertas, precios especiales ni condiciones: se prueba la plantilla promocional
                if ((pcOfCla == null || pcOfCla.equals("")) && chkOfe.getVisibility() == View.GONE && (pcPreCla == null || pcPreCla.equals(""))  && chkPre.getVisibility() == View.GONE && (pcCECla == null || pcCECla.equals("")) && chkCoe.getVisibility() == View.GONE){
                    // The promotional template is tried only when no offer, special price or COE
                    // class exists and all three boxes are hidden.
                    LanzaPlantillaProm();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PantaArticulo()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private ArrayList<PlantillaProm> lineasPlantProm; // para la generacion de las lineas automaticas de plantilla promocional

    private Dialog dialogoPlantilla;
    private void LanzaPlantillaProm(){
        String cQuery;

        if (!db.isOpen()) {
            AbrirBD();
        }

        lineasPlantProm = new ArrayList<>();
        // The presentation is appended as a number and the article code is bound as a parameter.
        // Rows come back in fiPtrOrden order.
        cQuery = "SELECT * FROM PlantillaProm where fcPtrArticulo = ?  AND fiPtrPrese =  " + String.valueOf(piPress) + "  ORDER BY fiPtrOrden";
        Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodArt)});
        if (rdr.moveToFirst()) {
            do {
                //Obtenemos los datos del registro
                int iOrd = rdr.getInt(1);
                String cArt = rdr.getString(2);
                int iPrs = rdr.getInt(3);
                String cDes = rdr.getString(4);
                int iDiv = rdr.getInt(5);
                int iFam = rdr.getInt(6);
                int iSubF = rdr.getInt(7);
                int iGru = rdr.getInt(8);
                int iSec = rdr.getInt(9);
                int iFab = rdr.getInt(10);
                int iMar = rdr.getInt(11);
                String cClaArt = rdr.getString(12);
                int iTip = rdr.getInt(13);

                float dValDto = rdr.getFloat(14);
                float dCan1 = rdr.getFloat(15);
                float dCan2 = rdr.getFloat(16);
                String cPE = rdr.getString(17);

                //Creo el objeto y lo añado a la lista
                PlantillaProm ptrLin = new PlantillaProm(iOrd, iPrs, iDiv, iFam, iSubF, iGru, iSec, iFab, iMar, iTip, cArt, cDes, cClaArt, dValDto, dCan1, dCan2, cPE);

                lineasPlantProm.add(ptrLin);

            } while (rdr.moveToNext());
        }
        // The template dialog opens only when at least one row was found.
        if (lineasPlantProm.size() != 0) {
            dialogoPlantilla();
        }
    }
}
