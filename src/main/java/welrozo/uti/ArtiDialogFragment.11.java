package welrozo.uti;
import android.app.Dialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import welrozo.app.R;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

/**
 * Dialog fragment for setting an order line's price, either by picking a tariff or the last sale
 * price, or by converting between the price without tax and the price with tax. The chosen value
 * is written into etPrec.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener
        , DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
    private EditText etPrec;

    public String pcGesCAM,pcAgeVar,pcUsuVAR,pcShLicencia;
    public ArtiDat oArtiDat;
    public Articulo oArticulo;
    private boolean plAgePreU,plAgePreC,plDispoGrande,plTumbado;
    private Button btnOkDialogo;
    private RadioGroup rdgGrupo;
    private RadioButton rb1,rb2,rb3,rb4,rb5,rb6,rb7,rb8,rb9,rb10;
    private TextView lblPre1,lblPre2;
    private String pcOpci,pcFecUlt;

    private boolean plYaPrecio = false;
    private Dialog customDialog = null;

    private  EditText etWWPrecio, etWWII;
    private boolean plSwPri;
    private LinearLayout  lyCoste ;
    private boolean plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6;

    public General oGeneral;
    public PedidosCab oPedidosCab;
    public int piDeciCan,piDeciPre;
    private float pdCanUlt;

    public SQLiteDatabase db;

    public interface onSubmitListener {
        void setOnSubmitListener(String p0, PedidosLin p1, boolean p2, boolean p3);
    }

    /**
     * Tax calculator dialog. Enter in either field fills the other through CalculaPreGas. Accept
     * copies the price without tax into etPrec only when that price is nonzero.
     */
    public void DialogoII(){
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_cantidad);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
        TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
        LinearLayout lyCan1 = (LinearLayout) customDialog.findViewById(R.id.lyCan1);
        LinearLayout lyCan2 = (LinearLayout) customDialog.findViewById(R.id.lyCan2);
        LinearLayout lyPrecio = (LinearLayout) customDialog.findViewById(R.id.lyPrecioII);
        lyCan1.setVisibility(View.GONE);
        lyCan2.setVisibility(View.GONE);
        lyPrecio.setVisibility(View.VISIBLE);
        etWWPrecio = (EditText) customDialog.findViewById(R.id.editPrecio);
        etWWII = (EditText) customDialog.findViewById(R.id.editPrecioII);
        tvTitu.setText("Calculo de precios I.I");
        tvTitu2.setText("Cantidad");
        etWWPrecio.setText(fFormataVer(0, piDeciPre));
        etWWII.setText(fFormataVer(0, piDeciPre));
        // The key is consumed only when the field has text. On an empty field Enter falls through
        // to default handling and nothing is calculated.
        etWWPrecio.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)){
                    if (!etWWPrecio.getText().toString().trim().equals("")) {
                        etWWII.setText(fFormataVer(CalculaPreGas(etWWPrecio.getText().toString(), ""), piDeciPre));
                        return true;
                    }
                }
                return false;
            }
        });
        etWWPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On a small device in landscape the soft keyboard is suppressed with
                    // TYPE_NULL. Otherwise a 12-key numeric layout is requested.
                    if (!plDispoGrande && plTumbado ){
                        etWWPrecio.setInputType(InputType.TYPE_NULL);
                    }else{
                        etWWPrecio.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWPrecio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // '#' typed on the numeric keypad stands for the decimal point
                if (etWWPrecio.getText().toString().trim().length() > 0)
                {
                    if (etWWPrecio.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        // setText here fires this watcher again, but the text then ends in '.', so
                        // it does not repeat.
                        etWWPrecio.setText(mm);
                        etWWPrecio.setSelection(etWWPrecio.length());
                    }
                }
            }
        });
        etWWII.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)){
                    if (!etWWII.getText().toString().trim().equals("")) {
                        etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                        return true;
                    }
                }
                return false;
            }
        });
        etWWII.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!plDispoGrande && plTumbado ){
                        etWWII.setInputType(InputType.TYPE_NULL);
                    }else{
                        etWWII.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWII.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same '#' to '.' rule as the price field. The length check guards charAt against
                // an empty field.
                if (etWWII.getText().toString().trim().length() > 0) {
                    if (etWWII.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etWWII.setText(mm);
                        etWWII.setSelection(etWWII.length());
                    }
                }
            }
        });
        Button oControl = (Button) customDialog.findViewById(R.id.btNo);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                plYaPrecio = false;
                customDialog.dismiss();
            }
        });
        oControl = (Button) customDialog.findViewById(R.id.btSi);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If the price without tax is numeric but zero, it is rebuilt from the price with
                // tax first. A non-numeric entry skips this, and ValidaPreII then leaves etPrec
                // unchanged.
                if (MdShared.isNumerico(etWWPrecio.getText().toString().trim(), oGeneral.getDeciPre())){
                    if (StringTofloat(etWWPrecio.getText().toString().trim()) == 0){
                        if (MdShared.isNumerico(etWWII.getText().toString().trim(), oGeneral.getDeciPre())){
                            if (StringTofloat(etWWII.getText().toString().trim()) != 0){
                                etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                            }
                        }
                    }
                }
                plYaPrecio = false;
                ValidaPreII();
                customDialog.dismiss();
            }
        });
        // Typing starts in the price-with-tax field.
        etWWII.requestFocus();
        customDialog.show();
    }
    /**
     * Copies the calculator's price into etPrec only when it is non-empty, numeric and nonzero.
     * Otherwise etPrec keeps its value.
     */
    private void ValidaPreII(){
        float dPre;
        String cPim = etWWPrecio.getText().toString().trim();
        if (!cPim.trim().equals("")) {
            if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                dPre = StringTofloat(cPim);
                if (dPre != 0) {
                    etPrec.setText(fFormataVer(dPre, piDeciPre));
                }
            }
        }
    }
    /**
     * Exactly one argument should be filled. A non-empty cPim converts without tax to with tax;
     * otherwise cPiv converts with tax to without tax. Empty, non-numeric or zero input, or any
     * exception, returns 0.
     */
    public float CalculaPreGas(String cPim, String cPiv) {
        float dIva = 0;
        float dRes = 0;
        try {
            // The tax rate is looked up by the article's tax code and read from column index 1.
            String cQuery = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArticulo.getTiva() + " ORDER BY Ivas.fcIvaFec DESC";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    dIva = rdr.getFloat(1);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e){
            // If the lookup fails, the rate is 0 and both directions return the input price
            // unchanged, rounded.
            dIva = 0;
        }
        try {
            float dValor;
            float dDiv1,dDiv2,dResta;
            if (!cPim.trim().equals("")){
                // Price without tax -> price with tax
                if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                    dValor = StringTofloat(cPim);
                    if (dValor == 0){
                        dRes = 0;
                    }else{
                        // For example, 10 at a rate of 21 with 2 price decimals gives 210, then
                        // 2.10, so the result is 10 + 2.10 = 12.10.
                        dDiv1= MdShared.bMultiplica(dValor,dIva);
                        dDiv2 = MdShared.bDivisionD(dDiv1,100, piDeciPre);
                        dRes = dValor + MdShared.Redondea(dDiv2, piDeciPre);
                    }
                }
            }else{
                // Price with tax -> price without tax
                if (!cPiv.trim().equals("")){
                    if (MdShared.isNumerico(cPiv.trim(), oGeneral.getDeciPre())) {
                        dValor = StringTofloat(cPiv);
                        if (dValor == 0){
                            dRes = 0;
                        }else{
                            // For example, 12.10 at a rate of 21 gives a divisor of 1.21 and a
                            // base of 10.00. dResta is 2.10, and 12.10 - 2.10 leaves 10.00.
                            dDiv1= MdShared.bDivisionD(100+dIva,100, 2);
                            dDiv2 = MdShared.bDivisionD(dValor, dDiv1, oGeneral.getDeciPre());
                            dResta = dValor - MdShared.Redondea(dDiv2, oGeneral.getDeciPre());
                            // dValor - (dValor - base) is the rounded base, so the result is the
                            // base price again.
                            dValor = dValor - dResta;
                            dRes = MdShared.Redondea(dValor, oGeneral.getDeciPre());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return dRes;
    }

    private float IvaArti(int iTipoIva){
        return 0;
    }
    public void DialogoPrecios(String cTitu,String cMensaje) {
        // customDialog is shared with DialogoII, so any dialog still open is closed before the new
        // one replaces it.
        if (customDialog != null){ customDialog.dismiss();}
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_precios);

        LinearLayout lyUlt = (LinearLayout) customDialog.findViewById(R.id.lyult);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        rdgGrupo = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        lyCoste = (LinearLayout) customDialog.findViewById(R.id.lyCoste);
        lyCoste.setVisibility(View.GONE);
        rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton) customDialog.findViewById(R.id.rb3);
        rb4 = (RadioButton) customDialog.findViewById(R.id.rb4);
        rb5 = (RadioButton) customDialog.findViewById(R.id.rb5);
        rb6 = (RadioButton) customDialog.findViewById(R.id.rb6);
        rb7 = (RadioButton) customDialog.findViewById(R.id.rb7);
        rb8 = (RadioButton) customDialog.findViewById(R.id.rb8);
        rb9 = (RadioButton) customDialog.findViewById(R.id.rb9);
        rb10= (RadioButton) customDialog.findViewById(R.id.rb10);
        lblPre1 = (TextView) customDialog.findViewById(R.id.tvUltFec);
        lblPre2 = (TextView) customDialog.findViewById(R.id.tvUltCant);
        rb1.setText("(Tarifa-1)   " + fFormataVer(oArticulo.getTar1(), piDeciPre));
        rb2.setText("(Tarifa-2)   " + fFormataVer(oArticulo.getTar2(), piDeciPre));
        rb3.setText("(Tarifa-3)   " + fFormataVer(oArticulo.getTar3(), piDeciPre));
        rb4.setText("(Tarifa-4)   " + fFormataVer(oArticulo.getTar4(), piDeciPre));
        rb5.setText("(Tarifa-5)   " + fFormataVer(oArticulo.getTar5(), piDeciPre));
        rb6.setText("(Tarifa-6)   " + fFormataVer(oArticulo.getTar6(), piDeciPre));
        rb7.setText("(Ultima Venta) " + fFormataVer(PreUltimo(),piDeciPre));
        if (pcFecUlt != null) {
            lyUlt.setVisibility(View.VISIBLE);
            // pcFecUlt is yyyyMMdd
            lblPre1.setText(pcFecUlt.substring(6, 8) + "/" + pcFecUlt.substring(4, 6) + "/" + pcFecUlt.substring(0, 4));
            lblPre2.setText("Cantidad " + fFormataVer(pdCanUlt, piDeciCan));
        }else {
            lyUlt.setVisibility(View.GONE);
        }
        if (plAgePreU && oArtiDat != null){
            rb8.setText("(Ultima Compra) " + fFormataVer(oArtiDat.getdPreU(),piDeciPre));
            rb8.setEnabled(false);
        }else {
            rb8.setVisibility(View.GONE);
        }
        if (plAgePreC && oArtiDat != null && !pcShLicencia.trim().equals("CHC")){
            rb9.setText("(Coste) " + fFormataVer(oArtiDat.getdPreC(),piDeciPre));
            rb9.setEnabled(false);
        }else {
            rb9.setVisibility(View.GONE);
        }
        // Character 42 of pcAgeVar flags the supplier price, so pcAgeVar must be at least 43
        // characters long.
        if (pcAgeVar.substring(42,43).equals("1")) {
            rb10.setVisibility(View.VISIBLE);
            rb10.setText("(Proveedor) " + fFormataVer(oArtiDat.getdPreP(), piDeciPre));
        }else {
            rb10.setVisibility(View.GONE);
        }
        // Order matters here. All options are cleared first, then the order header's tariff is
        // checked, then tariffs with a zero price are disabled, then tariffs the agent lacks are
        // hidden. Disabling or hiding does not remove a check set earlier.
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
        rb7.setChecked(false);
        rb8.setChecked(false);
        rb9.setChecked(false);
        rb10.setChecked(false);
        if (oPedidosCab.getTari() == 1) { rb1.setChecked(true); }
        if (oPedidosCab.getTari() == 2) { rb2.setChecked(true); }
        if (oPedidosCab.getTari() == 3) { rb3.setChecked(true); }
        if (oPedidosCab.getTari() == 4) { rb4.setChecked(true); }
        if (oPedidosCab.getTari() == 5) { rb5.setChecked(true); }
        if (oPedidosCab.getTari() == 6) { rb6.setChecked(true); }
        if (oArticulo.getTar1() == 0){ rb1.setEnabled(false); }
        if (oArticulo.getTar2() == 0){ rb2.setEnabled(false); }
        if (oArticulo.getTar3() == 0){ rb3.setEnabled(false); }
        if (oArticulo.getTar4() == 0){ rb4.setEnabled(false); }
        if (oArticulo.getTar5() == 0){ rb5.setEnabled(false); }
        if (oArticulo.getTar6() == 0){ rb6.setEnabled(false); }
        if (PreUltimo() == 0){ rb7.setEnabled(false); }
        if (!plAgeTar1){ rb1.setVisibility(View.GONE); }
        if (!plAgeTar2){ rb2.setVisibility(View.GONE); }
        if (!plAgeTar3){ rb3.setVisibility(View.GONE); }
        if (!plAgeTar4){ rb4.setVisibility(View.GONE); }
        if (!plAgeTar5){ rb5.setVisibility(View.GONE); }
        if (!plAgeTar6){ rb6.setVisibility(View.GONE); }
        btnOkDialogo = (Button) customDialog.findViewById(R.id.btnaceptar);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                plYaPrecio = false;
                // Only rb1 to rb7 set an option. When several are checked, the later assignment
                // wins.
                if(rb1.isChecked()){ pcOpci = "1"; }
                if(rb2.isChecked()){ pcOpci = "2"; }
                if(rb3.isChecked()){ pcOpci = "3"; }
                if(rb4.isChecked()){ pcOpci = "4"; }
                if(rb5.isChecked()){ pcOpci = "5"; }
                if(rb6.isChecked()){ pcOpci = "6"; }
                if(rb7.isChecked()){ pcOpci = "7"; }
                customDialog.dismiss();
                // The reference is cleared before PreciosII runs, so a later DialogoPrecios has
                // nothing to dismiss.
                customDialog = null;
                PreciosII();
            }
        });
        // When the price field is read-only, the dialog only shows prices. Every option is
        // disabled and accept is hidden, leaving cancel.
        if (!etPrec.isEnabled()){
            rb1.setEnabled(false);
            rb2.setEnabled(false);
            rb3.setEnabled(false);
            rb4.setEnabled(false);
            rb5.setEnabled(false);
            rb6.setEnabled(false);
            rb7.setEnabled(false);
            rb8.setEnabled(false);
            rb9.setEnabled(false);
            rb10.setEnabled(false);
            btnOkDialogo.setVisibility(View.GONE);
        }
        Button oControl = (Button) customDialog.findViewById(R.id.btncancelar);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // "0" makes PreciosII leave the price untouched.
                pcOpci = "0";
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
                plYaPrecio = false;
            }
        });
        oControl = (Button) customDialog.findViewById(R.id.btncoste);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog = null;
                plYaPrecio = false;
            }
        });
        customDialog.show();
    }
    /**
     * Applies the chosen option to etPrec, then runs ValidaLinea. This only happens when position
     * 1 of pcGesCAM is not "0" or position 32 of pcUsuVAR is "1". Any exception, including strings
     * too short for those positions, is shown as a toast.
     */
    private void PreciosII(){
        try {
            float dPre = 0;

            if (!pcGesCAM.substring(1,2).trim().equals("0") || pcUsuVAR.substring(32,33).trim().equals("1")){
                if (pcOpci.trim().equals("1")) {dPre = oArticulo.getTar1(); }
                else if (pcOpci.trim().equals("2")) {dPre = oArticulo.getTar2(); }
                else if (pcOpci.trim().equals("3")) {dPre = oArticulo.getTar3(); }
                else if (pcOpci.trim().equals("4")) {dPre = oArticulo.getTar4(); }
                else if (pcOpci.trim().equals("5")) {dPre = oArticulo.getTar5(); }
                else if (pcOpci.trim().equals("6")) {dPre = oArticulo.getTar6(); }
                else if (pcOpci.trim().equals("7")) {dPre  = PreUltimo(); }
                // Option "0" (cancel) writes nothing. Any other option writes dPre, which stays 0
                // if the option matches none of 1 to 7.
                if (!pcOpci.trim().equals("0")) {
                    etPrec.setText(fFormataVer(dPre, piDeciPre));
                    ValidaLinea();
                }
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), "PreciosII() " + e.getMessage() , Toast.LENGTH_LONG).show();}
    }

}
