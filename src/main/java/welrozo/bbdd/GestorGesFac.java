package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TabGesFac;

/**
 * TABGESFAC: the invoicing fee table (one row of ten brackets).
 */
public class GestorGesFac {
    private SQLiteDatabase bd;

    public GestorGesFac(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The table, or null when it has no row. */
    public TabGesFac leeGesFac() throws SQLException {
        TabGesFac obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM TABGESFAC", null);
        if (c.moveToFirst()) {
            float[] dHasta = new float[10];
            float[] dValor = new float[10];
            // Ten pairs Hasta, Valor.
            for (int i = 0; i < 10; i++) {
                dHasta[i] = c.getFloat(2 * i);
                dValor[i] = c.getFloat(2 * i + 1);
            }
            obj = new TabGesFac(dHasta, dValor);
        }
        c.close();
        return obj;
    }
}
