/*
 * Shows the traceability lot rows of PedLinTRZ for one document line. The line's full key comes in
 * the intent extras (pedido, ejercicio, serie, centro, terminal, numero, linea, sublinea), along
 * with the title parts and the quantity decimals. Everything happens in onCreate: the rows are
 * read in fiTRZNum order, copied into TrasLinTRZ objects, the database is closed, and the list is
 * handed to LinTrzTrasAdapter.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.adapters.LinTrzTrasAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.TrasLinTRZ;

/**
 * Lotes (PedLinTRZ) de una linea de documento de venta: la clave de la linea llega de FrmInfoLinea.
 */
public class FrmListaPedTRZ extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listatratrz);
        Bundle b = getIntent().getExtras();
        // Decimals for quantities, passed into each TrasLinTRZ for formatting.
        int iDeciCan = b.getInt("decican");
        ((TextView) findViewById(R.id.tvTitulo)).setText(b.getString("codigo").trim() + "/"
                + String.format("%03d", b.getInt("presentacion")) + "  " + b.getString("descripcion"));
        findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<TrasLinTRZ>();
        GestorBD myBDAdapter = new GestorBD(this);
        SQLiteDatabase db = myBDAdapter.getWritableDatabase();
        // Each key part is bound as a string in the same order as the placeholders. Integer and
        // float extras are converted with String.valueOf.
        Cursor rdr = db.rawQuery("SELECT fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab FROM PedLinTRZ"
                + " WHERE fcTRZPedido = ? AND fiTRZEje = ? AND fcTRZSerie = ? AND fiTRZCentro = ? AND fiTRZTermi = ? AND fdTRZNumero = ?"
                + " AND fiTRZLin = ? AND fiTRZSub = ? ORDER BY fiTRZNum", new String[]{b.getString("pedido"),
                String.valueOf(b.getInt("ejercicio")), b.getString("serie"), String.valueOf(b.getInt("centro")),
                String.valueOf(b.getInt("terminal")), String.valueOf(b.getFloat("numero")), String.valueOf(b.getInt("linea")),
                String.valueOf(b.getInt("sublinea"))});
        // Display numbering that starts at 1 and follows the query order; it does not come from
        // the stored fiTRZNum.
        int iNum = 0;
        while (rdr.moveToNext()) {
            iNum++;
            // Fields not read from PedLinTRZ are filled with zeros and empty text.
            Lista_trz.add(new TrasLinTRZ(0, 0, iNum, rdr.getFloat(0), rdr.getFloat(1), rdr.getFloat(2), rdr.getString(3),
                    rdr.getString(4), rdr.getString(5), rdr.getString(6), rdr.getString(7), iDeciCan, "", 0, 0));
        }
        // Cursor and helper are closed before the adapter is built, since the list already holds
        // copies of the row values.
        rdr.close();
        myBDAdapter.close();
        ((ListView) findViewById(R.id.listView1)).setAdapter(new LinTrzTrasAdapter(this, Lista_trz));
    }
}
