/*
 * Collects payment for one pending due item in a modal dialog that can't be cancelled by the user.
 * onCreate shows the document, proposes the amounts and saves the non-cash breakdown so that
 * Cancel can restore it. Cash is kept equal to collected minus breakdown whenever the collected
 * amount changes or a breakdown returns from FrmDesglosePago. That breakdown goes out through the
 * "parametros" preferences in Desglose and is read back in onWindowFocusChanged. Aceptar, the
 * promissory-note button and Cancelar all finish through Fin, which reports to the listener and
 * dismisses the dialog.
 */
package welrozo.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import welrozo.app.R;
import welrozo.beans.MdShared;

/**
 * Cobro de un vencimiento pendiente: importe cobrado y parte en efectivo; el resto va desglosado
 * (FrmDesglosePago, que deja el desglose en las preferencias "parametros") o, con pagarés, a un
 * pagaré ("RecogePagare"). Aceptar o el pagaré devuelven "YES" a myListener; Cancelar, "NO" con los
 * valores que traía. El cobrado no pasa del pendiente más lo ya cobrado, efectivo más desglose suma
 * el cobrado y el efectivo no pasa del máximo general (dGenMaxEfe, si lo hay).
 */
public class PendCobroDialog extends Dialog {

    /**
     * Receives the outcome: iInd is piInd echoed back, and cFecPagare is always pcFecVto.
     */
    public interface myOnClickListener {
        void finDialogo(int iInd, String cRes, float dPag, float dEfe, String cPagare, String cFecPagare,
                        float dAppsMovil, float dTarjeta, float dTalon, float dPagare, float dTransferencia,
                        float dPicos, float dOtros, String cPagareNUM, String cPagareVto);
    }

    private final Activity mActivity;
    private final myOnClickListener myListener;

    /**
     * These must be set before show(), because onCreate formats them straight into the labels and
     * initial amounts.
     */
    public int piInd, piEje, piCen, piTer, piApunte, piDeCli;
    public String pcDocu, pcSer, pcFec, pcFev, pcPagare, pcFecVto, cAgeVAR, pcPagareNUM, pcPagareVto, pcCliente, pcShLicencia;
    public float pdNum, pdPen, pdCob, pdEfe, pdTotDoc, dGenMaxEfe;
    public float pdAppsMovil, pdTarjeta, pdTalon, pdPagare, pdTransferencia, pdPicos, pdOtros;
    public boolean plUsuPagares;

    private EditText etCobrado, etEfectivo;
    private TextView tvOtros;
    /**
     * True only while FrmDesglosePago is open, so that only the return from it reloads the
     * breakdown.
     */
    private boolean plDesglose = false;
    /**
     * The breakdown as it was when the dialog opened; Cancel restores it so that an abandoned
     * breakdown edit is not reported.
     */
    private float pdAppsMovilAntes, pdTarjetaAntes, pdTalonAntes, pdPagareAntes, pdTransferenciaAntes, pdPicosAntes, pdOtrosAntes;
    private String pcPagareNUMAntes, pcPagareVtoAntes;

    public PendCobroDialog(Activity activity, myOnClickListener listener) {
        super(activity);
        mActivity = activity;
        myListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_pendcobro);
        setCancelable(false);

        ((TextView) findViewById(R.id.tvDocPC)).setText(pcDocu + "  " + pcSer + "/" + piCen + "/" + piTer
                + "/" + MdShared.fFormataVer(pdNum, 0) + "  (" + piEje + ")");
        ((TextView) findViewById(R.id.tvFechasPC)).setText("Fecha: " + pcFec + "   Vencimiento: " + pcFev);
        ((TextView) findViewById(R.id.tvImportesPC)).setText("Total: " + MdShared.fFormataVer(pdTotDoc, 2)
                + "   Pendiente: " + MdShared.fFormataVer(MdShared.Redondea(pdPen + pdCob, 2), 2));
        etCobrado = (EditText) findViewById(R.id.etCobradoPC);
        etEfectivo = (EditText) findViewById(R.id.etEfectivoPC);
        tvOtros = (TextView) findViewById(R.id.tvOtrosPC);
        pdAppsMovilAntes = pdAppsMovil; pdTarjetaAntes = pdTarjeta; pdTalonAntes = pdTalon; pdPagareAntes = pdPagare;
        pdTransferenciaAntes = pdTransferencia; pdPicosAntes = pdPicos; pdOtrosAntes = pdOtros;
        pcPagareNUMAntes = pcPagareNUM; pcPagareVtoAntes = pcPagareVto;

        // Sin cobro previo se propone cobrar todo lo pendiente en efectivo.
        if (pdCob != 0) {
            etCobrado.setText(MdShared.fFormataVer(pdCob, 2));
            etEfectivo.setText(MdShared.fFormataVer(pdEfe, 2));
        } else {
            etCobrado.setText(MdShared.fFormataVer(pdPen, 2));
            // Example: 100 pending with 30 already broken down proposes 100 collected and 70 in
            // cash.
            etEfectivo.setText(MdShared.fFormataVer(MdShared.Redondea(pdPen - Desglosado(), 2), 2));
        }
        PintaDesglose();
        // The watcher is added after the initial texts, so the proposal above stays as it is.
        // After that, every change to the collected amount resets cash to collected minus
        // breakdown, replacing any cash typed by hand.
        etCobrado.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                PonEfectivo();
            }
        });

        Button btnPagare = (Button) findViewById(R.id.btnPagarePC);
        // Only users with promissory notes (plUsuPagares) see this button.
        btnPagare.setVisibility(plUsuPagares ? View.VISIBLE : View.GONE);
        btnPagare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The breakdown sum is not checked here, because the breakdown is replaced just
                // below.
                if (ImportesValidos(false)) {
                    float dPag = Importe(etCobrado), dEfe = Importe(etEfectivo);
                    // Todo lo que no es efectivo se recoge en pagaré.
                    pdAppsMovil = pdTarjeta = pdTalon = pdTransferencia = pdPicos = pdOtros = 0;
                    // Example: 100 collected with 40 in cash puts 60 on the promissory note.
                    pdPagare = MdShared.Redondea(dPag - dEfe, 2);
                    // The marker "RecogePagare" takes the place of pcPagare in the result.
                    Fin("YES", dPag, dEfe, "RecogePagare");
                }
            }
        });
        findViewById(R.id.btnDesglosePC).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Desglose();
            }
        });
        findViewById(R.id.btnAceptarPC).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Here the breakdown must match: cash plus breakdown has to equal the collected
                // amount.
                if (ImportesValidos(true))
                    Fin("YES", Importe(etCobrado), Importe(etEfectivo), pcPagare);
            }
        });
        findViewById(R.id.btnCancelarPC).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pdAppsMovil = pdAppsMovilAntes; pdTarjeta = pdTarjetaAntes; pdTalon = pdTalonAntes; pdPagare = pdPagareAntes;
                pdTransferencia = pdTransferenciaAntes; pdPicos = pdPicosAntes; pdOtros = pdOtrosAntes;
                pcPagareNUM = pcPagareNUMAntes; pcPagareVto = pcPagareVtoAntes;
                // Reports the collected and cash amounts the dialog was opened with.
                Fin("NO", pdCob, pdEfe, pcPagare);
            }
        });
    }

    /**
     * The single exit point: the non-cash amounts and note data are reported as they stand at this
     * moment, then the dialog closes.
     */
    private void Fin(String cRes, float dPag, float dEfe, String cPagare) {
        myListener.finDialogo(piInd, cRes, dPag, dEfe, cPagare, pcFecVto, pdAppsMovil, pdTarjeta, pdTalon,
                pdPagare, pdTransferencia, pdPicos, pdOtros, pcPagareNUM, pcPagareVto);
        dismiss();
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its warning.
     */
    private boolean ImportesValidos(boolean lDesglose) {
        if (!MdShared.isNumerico(etCobrado.getText().toString(), 2) || !MdShared.isNumerico(etEfectivo.getText().toString(), 2)) {
            Aviso("Importe incorrecto");
            return false;
        }
        float dPag = Importe(etCobrado), dEfe = Importe(etEfectivo);
        // Pending plus already collected, because the amount collected before is part of what may
        // be collected again here.
        float dMax = MdShared.Redondea(pdPen + pdCob, 2);
        // A negative limit (a credit) flips the accepted range. Example: pending 80 and collected
        // 20 give 100, so 0 to 100 is accepted; a limit of -20 accepts -20 to 0.
        if (dMax >= 0 ? (dPag < 0 || dPag > dMax) : (dPag > 0 || dPag < dMax)) {
            Aviso("El cobrado no puede superar el pendiente (" + MdShared.fFormataVer(dMax, 2) + ")");
            return false;
        }
        // Compared in absolute value, so this also holds for negative amounts.
        if (Math.abs(dEfe) > Math.abs(dPag)) {
            Aviso("El efectivo no puede superar el cobrado");
            return false;
        }
        // The sum is passed through Redondea with 2 decimals and must then equal the collected
        // amount exactly; 100 collected needs cash plus breakdown to come to 100.
        if (lDesglose && MdShared.Redondea(dEfe + Desglosado(), 2) != dPag) {
            Aviso("El importe de los metodos de pago debe ser igual al cobrado");
            return false;
        }
        // A limit of 0 or less means there is no cash cap.
        if (dGenMaxEfe > 0 && Math.abs(dEfe) > dGenMaxEfe) {
            Aviso("Efectivo superior al máximo permitido (" + MdShared.fFormataVer(dGenMaxEfe, 2) + ")");
            return false;
        }
        return true;
    }

    // El desglose de lo cobrado sin efectivo se hace en FrmDesglosePago, que lo deja en las preferencias.
    private void Desglose() {
        // Only the collected amount is checked; cash is passed on as it stands.
        if (!MdShared.isNumerico(etCobrado.getText().toString(), 2)) {
            Aviso("Importe incorrecto");
            return;
        }
        // commit() writes synchronously, so the current breakdown is already in the preferences
        // when FrmDesglosePago starts.
        getContext().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putFloat("pdAppsMovil", pdAppsMovil).putFloat("pdTarjeta", pdTarjeta)
                .putFloat("pdTalon", pdTalon).putFloat("pdPagare", pdPagare)
                .putFloat("pdTransferencia", pdTransferencia).putFloat("pdPicos", pdPicos)
                .putFloat("pdOtros", pdOtros).putString("pcPagareNUM", pcPagareNUM)
                .putString("pcPagareVto", pcPagareVto).commit();
        // The activity is started by class name and gets the amounts both as extras and, as above,
        // in the preferences.
        Intent i = new Intent().setClassName(mActivity, "welrozo.app.FrmDesglosePago");
        i.putExtra("pantCobro", true);
        i.putExtra("btnPagare", plUsuPagares);
        i.putExtra("multiple", false);
        i.putExtra("pdPagado", Importe(etCobrado));
        i.putExtra("pdEfectivo", Importe(etEfectivo));
        i.putExtra("pdAppsMovil", pdAppsMovil);
        i.putExtra("pdTarjeta", pdTarjeta);
        i.putExtra("pdTalon", pdTalon);
        i.putExtra("pdPagare", pdPagare);
        i.putExtra("pdTransferencia", pdTransferencia);
        i.putExtra("pdPicos", pdPicos);
        i.putExtra("pdOtros", pdOtros);
        i.putExtra("pcPagareNUM", pcPagareNUM);
        i.putExtra("pcPagareVto", pcPagareVto);
        i.putExtra("pcCliente", pcCliente);
        i.putExtra("piDeCli", piDeCli);
        i.putExtra("pcNumDoc", pcDocu);
        // Set just before starting the activity, so the next focus gain is taken as the return
        // from the breakdown.
        plDesglose = true;
        mActivity.startActivity(i);
    }

    // Al volver del desglose se recoge lo que dejó en las preferencias.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && plDesglose) {
            // The flag is cleared first, so later focus changes, such as closing a warning, don't
            // read the preferences again.
            plDesglose = false;
            // Keys that are missing fall back to 0 or an empty string.
            SharedPreferences prefe = getContext().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pdAppsMovil = prefe.getFloat("pdAppsMovil", 0);
            pdTarjeta = prefe.getFloat("pdTarjeta", 0);
            pdTalon = prefe.getFloat("pdTalon", 0);
            pdPagare = prefe.getFloat("pdPagare", 0);
            pdTransferencia = prefe.getFloat("pdTransferencia", 0);
            pdPicos = prefe.getFloat("pdPicos", 0);
            pdOtros = prefe.getFloat("pdOtros", 0);
            pcPagareNUM = prefe.getString("pcPagareNUM", "");
            pcPagareVto = prefe.getString("pcPagareVto", "");
            // Updates the label first; cash then becomes collected minus the new breakdown.
            PintaDesglose();
            PonEfectivo();
        }
    }

    /**
     * Sum of the seven non-cash methods, promissory note included, passed through Redondea with 2
     * decimals.
     */
    private float Desglosado() {
        return MdShared.Redondea(pdAppsMovil + pdTarjeta + pdTalon + pdPagare + pdTransferencia + pdPicos + pdOtros, 2);
    }

    private void PintaDesglose() {
        tvOtros.setText("Desglosado (sin efectivo): " + MdShared.fFormataVer(Desglosado(), 2));
    }

    /**
     * Example: 120 collected with 50 broken down leaves 70 in cash.
     */
    private void PonEfectivo() {
        etEfectivo.setText(MdShared.fFormataVer(MdShared.Redondea(Importe(etCobrado) - Desglosado(), 2), 2));
    }

    /**
     * Every amount is read through Redondea with 2 decimals, so the checks compare values on the
     * same scale as the displayed ones.
     */
    private float Importe(EditText et) {
        return MdShared.Redondea(MdShared.StringToFloat(et.getText().toString()), 2);
    }

    private void Aviso(String cMensaje) {
        new AlertDialog.Builder(mActivity).setTitle("Cobros").setMessage(cMensaje)
                .setPositiveButton("Aceptar", null).show();
    }
}
