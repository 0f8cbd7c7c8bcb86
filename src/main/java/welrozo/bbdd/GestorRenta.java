/*
 * Tells whether the margin table has a row, and reads its first row into a TabRenta of ten limits
 * and ten values.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TabRenta;

/**
 * TABRENTA: the margin table (one row of ten brackets).
 */
public class GestorRenta {
    private SQLiteDatabase bd;

    public GestorRenta(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public boolean HayTabla() throws SQLException {
        // True as soon as one row exists, whatever its values.
        Cursor c = bd.rawQuery("SELECT fdRenHasta1 FROM TABRENTA", null);
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    public TabRenta leeTabRenta() throws SQLException {
        TabRenta obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM TABRENTA", null);
        if (c.moveToFirst()) {
            float[] dHasta = new float[10];
            float[] dValor = new float[10];
            // Ten pairs Hasta, Valor.
            for (int i = 0; i < 10; i++) {
                // Relies on SELECT * listing these twenty columns first, in pairs: i = 3 reads
                // columns 6 and 7.
                dHasta[i] = c.getFloat(2 * i);
                dValor[i] = c.getFloat(2 * i + 1);
            }
            obj = new TabRenta(dHasta, dValor);
        }
        c.close();
        // null when the table is empty.
        return obj;
    }
}
