/*
 * Lists the components of the kit named by the "Articulo" and "Press" extras, one row per KITS
 * line in its stored order, each as code/presentation, description, quantity per kit and an
 * optional text. The database opens in onCreate and is closed by the exit button or, if still
 * open, in onDestroy; the header shows the kit's code, presentation and the "Des" extra.
 */
package welrozo.app;

import android.app.Activity;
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
import welrozo.beans.MdShared;

/**
 * The components of a kit article (type 6) from KITS: code/presentation, description, quantity
 * per kit and the component's text. Read-only.
 */
public class FrmKittDes extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_kittdes);
        Bundle b = getIntent().getExtras();
        String cArt = b.getString("Articulo", "");
        int iPres = b.getInt("Press");
        ((TextView) findViewById(R.id.tvArticulo)).setText(cArt.trim() + "/" + String.format(Locale.getDefault(), "%03d", iPres)
                + "  " + b.getString("Des", "").trim());
        Button btnSalir = findViewById(R.id.btnSalir);
        // The exit button closes the database and the helper before finishing.
        btnSalir.setOnClickListener(v -> Salida());

        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        GestorArt gestorART = new GestorArt(db);
        ArrayList<String> arrCom = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT fcKtsComArticulo, fiKtsComPresentacion, fcKtsDes, fdKtsCantidad, fcKtsTexto FROM KITS"
                + " WHERE TRIM(fcKtsArticulo) = ? AND fiKtsPresentacion = ? ORDER BY fiKtsOrden",
                new String[]{cArt.trim(), String.valueOf(iPres)});
        while (c.moveToNext()) {
            String cDes = c.isNull(2) ? "" : c.getString(2).trim();
            // A blank description in the kit row falls back to the article's own description,
            // which may be null and is handled on the next line.
            if (cDes.equals("")) cDes = gestorART.leeDescripcion(c.getString(0), c.getInt(1));
            String cLin = c.getString(0).trim() + "/" + String.format(Locale.getDefault(), "%03d", c.getInt(1))
                    + "  " + (cDes == null ? "" : cDes.trim()) + "\nCantidad: " + MdShared.fFormataVer(c.getFloat(3), 3);
            // The component's text gets its own line only when it is non-null and non-blank.
            if (!c.isNull(4) && !c.getString(4).trim().equals("")) cLin += "\n" + c.getString(4).trim();
            arrCom.add(cLin);
        }
        c.close();
        ((TextView) findViewById(R.id.tvNum)).setText(arrCom.isEmpty() ? "El kit no tiene componentes" : "Componentes: " + arrCom.size());
        ((ListView) findViewById(R.id.listView1)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrCom));
    }

    private void Salida() {
        // onDestroy closes again only when the database is still open, so closing here first does
        // no harm.
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }
}
