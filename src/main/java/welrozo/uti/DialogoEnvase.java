/*
 * Edits one container line in a modal dialog that can't be cancelled by the user. The caller fills
 * the public fields before the dialog is shown, and onCreate copies them into six edit fields. As
 * the user types, tvTot shows what is still unassigned and the running amount. Aceptar checks the
 * number format, that deposits, sales and prices are not negative, and that entries equal
 * picked-up plus deposits plus sales, then passes the typed values on. Cancelar passes back the
 * values the dialog was opened with. Neither button dismisses the dialog, so the listener's owner
 * must close it.
 */
package welrozo.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import welrozo.app.R;
import welrozo.beans.MdShared;

/**
 * Edición de una línea de envases: entradas, recogidos, depósitos y ventas, con el precio de venta
 * y la fianza. Las entradas deben repartirse entre recogidos, depósitos y ventas. Sin depósito en el
 * envase (pcSwDepo "0") no se admiten depósitos, y con la posición 1 de pcGesCAM a "0" no se
 * cambian precio ni fianza. Responde "Aceptar" o "Cancelar"; quien lo abre lo cierra.
 */
public class DialogoEnvase extends Dialog {

    /**
     * Called by both buttons: strRes is "Aceptar" or "Cancelar", and the article code and
     * presentation always come back as they were given.
     */
    public interface setOnSubmitListener {
        void finDialogo(String strRes, String strArti, int iPresArti, float fEntradas, float fRecogidos,
                        float fDepositos, float fVentas, float fPrecio, float fFianza);
    }

    private final Activity mActivity;
    private final setOnSubmitListener myListener;

    /**
     * These must be set before show(), because onCreate trims pcArti and pcSwDepo and reads
     * pcGesCAM directly.
     */
    public String pcArti, pcDes, pcGesCAM, pcSwDepo;
    public int piPres, piDeciCan, piDeciPre;
    public float pdCanEnt, pdCanDep, pdCanVen, pdCanRec, pdPreVen, pdPreFia;

    private EditText etEnt, etRec, etDep, etVen, etPre, etFia;
    private TextView tvTot;

    public DialogoEnvase(Activity activity, setOnSubmitListener listener) {
        super(activity);
        mActivity = activity;
        myListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_envase);
        setCancelable(false);

        ((TextView) findViewById(R.id.tvArtiEnv)).setText(pcArti.trim() + "/" + piPres + "  " + pcDes);
        etEnt = pon(R.id.etEntEnv, pdCanEnt, piDeciCan);
        etRec = pon(R.id.etRecEnv, pdCanRec, piDeciCan);
        etDep = pon(R.id.etDepEnv, pdCanDep, piDeciCan);
        etVen = pon(R.id.etVenEnv, pdCanVen, piDeciCan);
        etPre = pon(R.id.etPreEnv, pdPreVen, piDeciPre);
        etFia = pon(R.id.etFiaEnv, pdPreFia, piDeciPre);
        tvTot = (TextView) findViewById(R.id.tvTotEnv);
        // When the container has no deposit ("0"), the deposit field is disabled, but it keeps the
        // value it was loaded with.
        if ("0".equals(pcSwDepo.trim())) etDep.setEnabled(false);
        // Price and deposit fee are locked when the second character of pcGesCAM is "0"; a
        // one-character string leaves them editable.
        if (pcGesCAM.length() > 1 && pcGesCAM.substring(1, 2).equals("0")) {
            etPre.setEnabled(false);
            etFia.setEnabled(false);
        }
        Totales();

        findViewById(R.id.btnAceptarEnv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!MdShared.isNumerico(etEnt.getText().toString(), piDeciCan) || !MdShared.isNumerico(etRec.getText().toString(), piDeciCan)
                        || !MdShared.isNumerico(etDep.getText().toString(), piDeciCan) || !MdShared.isNumerico(etVen.getText().toString(), piDeciCan)
                        || !MdShared.isNumerico(etPre.getText().toString(), piDeciPre) || !MdShared.isNumerico(etFia.getText().toString(), piDeciPre)) {
                    Aviso("Cantidad o precio incorrecto");
                } else if (val(etDep) < 0 || val(etVen) < 0 || val(etPre) < 0 || val(etFia) < 0) {
                    Aviso("Depósitos, ventas y precios no pueden ser negativos");
                } else if (Diferencia() != 0) {
                    Aviso("Las entradas deben ser recogidos + depósitos + ventas");
                } else {
                    myListener.finDialogo("Aceptar", pcArti, piPres, val(etEnt), val(etRec), val(etDep), val(etVen), val(etPre), val(etFia));
                }
            }
        });
        findViewById(R.id.btnCancelarEnv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel ignores whatever was typed and returns the original field values.
                myListener.finDialogo("Cancelar", pcArti, piPres, pdCanEnt, pdCanRec, pdCanDep, pdCanVen, pdPreVen, pdPreFia);
            }
        });
    }

    /**
     * Shows the value with iDeci decimals, then hooks the field so that each later edit refreshes
     * Totales.
     */
    private EditText pon(int id, float dValor, int iDeci) {
        EditText et = (EditText) findViewById(id);
        et.setText(MdShared.fFormataVer(dValor, iDeci));
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                if (tvTot != null) Totales();
            }
        });
        return et;
    }

    /**
     * Entries minus picked-up, deposits and sales, passed through Redondea with piDeciCan
     * decimals; 0 means the line is fully assigned.
     */
    private float Diferencia() {
        return MdShared.Redondea(val(etEnt) - val(etRec) - val(etDep) - val(etVen), piDeciCan);
    }

    /**
     * The amount is deposits times fee plus sales times price, shown with 2 decimals; picked-up
     * containers add nothing. Example: 3 deposits at 0.50 and 2 sales at 1.20 give 3.90.
     */
    private void Totales() {
        tvTot.setText("Sin repartir: " + MdShared.fFormataVer(Diferencia(), piDeciCan) + "   Importe: "
                + MdShared.fFormataVer(val(etDep) * val(etFia) + val(etVen) * val(etPre), 2));
    }

    private float val(EditText et) {
        return MdShared.StringToFloat(et.getText().toString());
    }

    private void Aviso(String cMensaje) {
        new AlertDialog.Builder(mActivity).setTitle("Envases").setMessage(cMensaje)
                .setPositiveButton("Aceptar", null).show();
    }
}
