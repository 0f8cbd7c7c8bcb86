/*
 * Shows the TmpINV basket as one text line per code and presentation. A long press deletes one
 * article and Vaciar empties the basket; each action reloads the list through Carga. One writable
 * database is opened in onCreate and shared by both Gestor objects and by Carga until the screen
 * exits.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpInv;

/**
 * The catalogue basket (TmpINV): the articles ticked in the catalogue and how many times each was
 * added. A long press takes an article out, "Vaciar" empties the basket.
 */
public class FrmCesta extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorTmpInv gestorTMPINV;
    private GestorArt gestorART;
    private ListView lvCesta;
    private TextView tvNum;
    /**
     * These lists run parallel to the visible rows: row pos holds the code arrArt[pos] and the
     * presentation arrPres[pos].
     */
    private final ArrayList<String> arrArt = new ArrayList<>();
    private final ArrayList<Integer> arrPres = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_cesta);
        setTitle("Cesta");
        lvCesta = findViewById(R.id.listView1);
        tvNum = findViewById(R.id.tvNum);
        Button btnVaciar = findViewById(R.id.btnVaciar);
        Button btnSalir = findViewById(R.id.btnSalir);
        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        gestorTMPINV = new GestorTmpInv(db);
        gestorART = new GestorArt(db);

        lvCesta.setOnItemLongClickListener((p, v, pos, id) -> {
            new AlertDialog.Builder(this).setTitle("¿Quitar " + arrArt.get(pos).trim() + " de la cesta?")
                    .setPositiveButton("Si", (d, w) -> {
                        // Deletes by the untrimmed code as read from TmpINV, then reloads so the
                        // parallel lists match the rows again.
                        gestorTMPINV.BorrarArt(arrArt.get(pos), arrPres.get(pos));
                        Carga();
                    })
                    .setNegativeButton("No", null).show();
            return true;
        });
        btnVaciar.setOnClickListener(v -> {
            gestorTMPINV.Acerado();
            Carga();
        });
        btnSalir.setOnClickListener(v -> Salida());
        Carga();
    }

    private void Carga() {
        ArrayList<String> arrTexto = new ArrayList<>();
        arrArt.clear();
        arrPres.clear();
        Cursor c = db.rawQuery("SELECT INVArt, INVPress, INVDes, INVCan FROM TmpINV ORDER BY INVArt, INVPress", null);
        while (c.moveToNext()) {
            // A null or blank basket description falls back to the article's description from the
            // articles table.
            String cDes = c.isNull(2) || c.getString(2).trim().equals("") ? gestorART.leeDescripcion(c.getString(0), c.getInt(1)) : c.getString(2);
            arrArt.add(c.getString(0));
            arrPres.add(c.getInt(1));
            // Example: code "A12 ", presentation 7, quantity 3 reads "A12/007  Desc   (3)".
            arrTexto.add(c.getString(0).trim() + "/" + String.format(Locale.getDefault(), "%03d", c.getInt(1)) + "  "
                    + cDes.trim() + "   (" + c.getInt(3) + ")");
        }
        c.close();
        // This counts basket lines, not the quantities added up.
        tvNum.setText("Artículos en la cesta: " + arrArt.size());
        lvCesta.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrTexto));
    }

    @Override
    protected void onDestroy() {
        // Salida has usually closed the database already, so it is closed only if still open.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through Salida, so the caller receives RESULT_OK either way.
        Salida();
    }

    private void Salida() {
        setResult(RESULT_OK);
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }
}
