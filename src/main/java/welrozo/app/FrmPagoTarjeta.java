/*
 * Runs one card sale on the EcoA10 terminal for the amount passed in the intent and reports the
 * outcome as the activity result. onCreate checks the operation first, and only a valid SALE
 * reaches Cobrar, which hands the sale to the terminal with this activity as its
 * Events.Transaction listener. The terminal's two callbacks are moved onto the UI thread. Success
 * finishes with the receipt, and an error re-enables the retry button so Cobrar can run again with
 * the same amount.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.ecopaynet.ecoa10.EcoA10;
import com.ecopaynet.ecoa10.Events;

import welrozo.beans.MdShared;

/**
 * Card payment on the EcoA10 terminal that FrmDesglosePago has set up: a SALE of AMOUNT (cents).
 * An approved payment returns RESULT_OK with the receipt data in "datostarje"; a refused or failed
 * one stays on screen with the terminal's message until "Salir" (RESULT_CANCELED).
 */
public class FrmPagoTarjeta extends Activity implements Events.Transaction {

    private TextView tvEstado;
    private Button btnReintentar;
    /**
     * Kept as the raw string from the intent because EcoA10.sale takes it unchanged, and every
     * retry through Cobrar sends this same value.
     */
    private String pcAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_pagotarjeta);
        setTitle("Cobro con tarjeta");
        tvEstado = findViewById(R.id.tvEstado);
        TextView tvImporte = findViewById(R.id.tvImporte);
        btnReintentar = findViewById(R.id.btnReintentar);
        Button btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        btnReintentar.setOnClickListener(v -> Cobrar());

        String cTipo = getIntent().getStringExtra("TRANSACTION_TYPE");
        pcAmount = getIntent().getStringExtra("AMOUNT");
        // The amount arrives in cents and is shown in euros: "1250" becomes 1250 / 100f = 12.5,
        // which is formatted with 2 decimals.
        tvImporte.setText("Importe: " + MdShared.fFormataVer(MdShared.StringToInteger(pcAmount) / 100f, 2) + " EUR");
        // Anything other than a SALE with a positive amount stops here with retry disabled, so the
        // terminal is never called and only Salir leaves.
        if (!"SALE".equals(cTipo) || MdShared.StringToInteger(pcAmount) <= 0) {
            tvEstado.setText("Operación no válida: " + cTipo + " " + pcAmount);
            btnReintentar.setEnabled(false);
            return;
        }
        Cobrar();
    }

    private void Cobrar() {
        // Disabled while the terminal works so a second sale can't be started over a pending one;
        // only onTransactionError enables it again.
        btnReintentar.setEnabled(false);
        tvEstado.setText("Pase o inserte la tarjeta en el terminal...");
        EcoA10.sale(pcAmount, this);
    }

    @Override
    public void onTransactionComplete(final String receipt) {
        // The terminal may call back off the UI thread, so the result, finish and view changes all
        // run inside runOnUiThread.
        runOnUiThread(() -> {
            Intent data = new Intent();
            data.putExtra("datostarje", receipt);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void onTransactionError(final com.ecopaynet.ecoa10.Error error) {
        runOnUiThread(() -> {
            tvEstado.setText("Cobro no realizado: " + error.getCode() + " - " + error.getMessage());
            btnReintentar.setEnabled(true);
        });
    }
}
