/*
 * Lists promotional lots from LOTESPROM, filtered three ways. A nonzero iLotProm extra shows only
 * that lot; otherwise the aviso extra limits the list to lots with fcLPAviso '1'; otherwise all
 * lots are shown. In aviso mode a tap opens FrmLotPromDes with the lot's number and name. In the
 * other modes a tap returns iLotProm and cDes with RESULT_OK. Every exit, including back and the
 * exit button, goes through Salida, which sets the result, closes the database and finishes.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LotPromAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.TmpLotProm;

/**
 * Promotional lots (LOTESPROM), only the recommended ones for a notice (aviso), or only lot
 * iLotProm when one is given. For a document a tap returns the lot chosen (iLotProm, cDes); for a
 * notice it shows the lot's lines (FrmLotPromDes), as the row's info button does.
 */
public class FrmLotProm extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private boolean plAviso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lotprom);
        Bundle b = getIntent().getExtras();
        plAviso = b.getBoolean("aviso");
        int iLotProm = b.getInt("iLotProm");
        setTitle(plAviso ? "Lotes promocionales recomendados" : "Lotes promocionales");
        ListView lvLotes = findViewById(R.id.listView1);
        TextView tvTitu = findViewById(R.id.tvTitu);
        Button btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(v -> Salida(RESULT_CANCELED, null));

        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        ArrayList<TmpLotProm> arrLotes = new ArrayList<>();
        String cQuery = "SELECT fiLPNum, fcLPNom FROM LOTESPROM";
        String[] aArgs = null;
        // A given lot number takes precedence over the aviso filter.
        if (iLotProm != 0) {
            cQuery += " WHERE fiLPNum = ?";
            aArgs = new String[]{String.valueOf(iLotProm)};
        } else if (plAviso) {
            cQuery += " WHERE fcLPAviso = '1'";
        }
        // aArgs stays null when the query has no placeholder.
        Cursor c = db.rawQuery(cQuery + " ORDER BY fiLPNum", aArgs);
        while (c.moveToNext())
            arrLotes.add(new TmpLotProm(c.getInt(0), c.getString(1) == null ? "" : c.getString(1).trim(), "", "0", "", ""));
        c.close();
        tvTitu.setText(arrLotes.isEmpty() ? "No hay lotes promocionales" : "Lotes: " + arrLotes.size());
        LotPromAdapter adapter = new LotPromAdapter(this, arrLotes);
        lvLotes.setAdapter(adapter);
        lvLotes.setOnItemClickListener((p, v, pos, id) -> {
            if (plAviso) {
                Intent i = new Intent(this, FrmLotPromDes.class);
                // The lot number travels as text, formatted with the default locale.
                i.putExtra("Lote", String.format(Locale.getDefault(), "%d", adapter.getNumero(pos)));
                i.putExtra("Nombre", adapter.getDes(pos));
                startActivity(i);
            } else {
                Intent data = new Intent();
                data.putExtra("iLotProm", adapter.getNumero(pos));
                data.putExtra("cDes", adapter.getDes(pos));
                Salida(RESULT_OK, data);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns a cancelled result with no data, the same as the exit button.
        Salida(RESULT_CANCELED, null);
    }

    private void Salida(int iResul, Intent data) {
        setResult(iResul, data);
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }
}
