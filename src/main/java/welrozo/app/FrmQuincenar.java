/*
 * Reads GENERAL once when created and keeps the writable database open so the Aceptar click can
 * update it. That database is closed in Salida on every exit path through the buttons, and in
 * onDestroy for any other way out. The screen reads and writes only indexes 9 and 10 of the Varios
 * string: the first is the even fortnight's flag and the second is the odd fortnight's flag.
 */
package welrozo.app;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;

/**
 * Fortnight switch of the route: GENERAL Varios position 8 = "1" means the agent works by
 * fortnights, position 9 = "1" visits the even fortnight's clients (ORDRUT QP) and position 10 = "1"
 * the odd one's (QI). "Aceptar" stores the fortnight chosen and answers 888 so the rutero reloads;
 * without GENERAL it answers 2 and the rutero closes.
 */
public class FrmQuincenar extends Activity {

    private static final int RESULT_RECARGA = 888;
    private static final int RESULT_CIERRA = 2;

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private RadioButton rbPar, rbImpar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_quincenar);
        setTitle("Quincenar");
        rbPar = findViewById(R.id.rbPar);
        rbImpar = findViewById(R.id.rbImpar);
        TextView tvActual = findViewById(R.id.tvActual);
        Button btnAceptar = findViewById(R.id.btnAceptar);
        Button btnSalir = findViewById(R.id.btnSalir);

        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        oGeneral = new GestorGeneral(db).leeGeneral();
        // Varios must reach index 10, so a string shorter than 11 characters is treated like a
        // missing GENERAL and closes the rutero with result 2.
        if (oGeneral == null || oGeneral.getVarios() == null || oGeneral.getVarios().length() < 11) {
            Toast.makeText(this, "ERROR en tabla GENERALES", Toast.LENGTH_LONG).show();
            Salida(RESULT_CIERRA);
            return;
        }
        String cVarios = oGeneral.getVarios();
        boolean lPar = cVarios.charAt(9) == '1';
        boolean lImpar = cVarios.charAt(10) == '1';
        // When both flags are '1' the label reads "par e impar", and when neither is '1' it reads
        // "ninguna".
        tvActual.setText("Quincena actual: " + (lPar && !lImpar ? "par" : lImpar && !lPar ? "impar" : lPar ? "par e impar" : "ninguna"));
        // The switch proposes the other fortnight.
        if (lPar && !lImpar) rbImpar.setChecked(true);
        else rbPar.setChecked(true);

        btnAceptar.setOnClickListener(v -> {
            // Works on the Varios read at creation and changes only indexes 9 and 10, so every
            // other character is written back as it was.
            StringBuilder sb = new StringBuilder(cVarios);
            sb.setCharAt(9, rbPar.isChecked() ? '1' : '0');
            sb.setCharAt(10, rbImpar.isChecked() ? '1' : '0');
            // Only the GENERAL row with fiGenCod 1 is updated, and the new string is bound as a
            // parameter.
            db.execSQL("UPDATE GENERAL SET fcGenVarios = ? WHERE fiGenCod = 1", new Object[]{sb.toString()});
            Salida(RESULT_RECARGA);
        });
        btnSalir.setOnClickListener(v -> Salida(RESULT_CANCELED));
    }

    @Override
    protected void onDestroy() {
        // Covers leaving without Salida, such as with the back button; the isOpen check skips a
        // database that Salida has already closed.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    /**
     * The result is set before finish so the caller receives 888 (reload), 2 (close) or
     * RESULT_CANCELED.
     */
    private void Salida(int iResul) {
        setResult(iResul);
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }
}
