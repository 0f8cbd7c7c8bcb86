/*
 * Loads the one-row logistics charge table TABLOGI into a TabLogi bean, or returns null when the
 * table has no row.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TabLogi;

/**
 * TABLOGI: the logistics charge table (one row).
 */
public class GestorLogi {
    private SQLiteDatabase bd;

    public GestorLogi(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public TabLogi leelogi() throws SQLException {
        TabLogi obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM TABLOGI", null);
        if (c.moveToFirst()) {
            float[] dHasta = new float[10];
            String[] cTipo = new String[10];
            float[] dValor = new float[10];
            // After fcLogAcum and fcLogDevol come ten groups Hasta, Tipo, Valor.
            for (int i = 0; i < 10; i++) {
                // Columns are taken by position from SELECT *, so their order matters: group i
                // uses positions 2+3i, 3+3i and 4+3i; for i = 9 that is 29, 30 and 31, so the row
                // must have at least 32 columns.
                dHasta[i] = c.getFloat(2 + 3 * i);
                cTipo[i] = c.getString(3 + 3 * i);
                dValor[i] = c.getFloat(4 + 3 * i);
            }
            obj = new TabLogi(c.getString(0), c.getString(1), dHasta, cTipo, dValor);
        }
        c.close();
        return obj;
    }
}
