/*
 * Reads one agent row by code and rewrites an agent's centre or section, over a database handle
 * that the caller supplies and this class never closes.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Agente;

/**
 * AGENTES: agents (fcAgeCat '2') and vendors ('3'), each with its centre and section.
 */
public class GestorAgente {
    private SQLiteDatabase bd;

    public GestorAgente(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns null when no row has the code; otherwise the Agente is built from SELECT * by column
     * position, so its argument order and the int reads at columns 0, 4 to 7 and 24 depend on the
     * table's column order.
     */
    public Agente leeAgente(int iCod) throws SQLException {
        Agente obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM AGENTES WHERE fiAgeCod = ?", new String[]{String.valueOf(iCod)});
        if (c.moveToFirst()) {
            obj = new Agente(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5),
                    c.getInt(6), c.getInt(7), c.getString(8), c.getString(9), c.getString(10),
                    c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15),
                    c.getString(16), c.getString(17), c.getString(18), c.getString(19), c.getString(20),
                    c.getString(21), c.getString(22), c.getString(23), c.getInt(24), c.getString(25),
                    c.getString(26));
        }
        c.close();
        return obj;
    }

    /** Centre of the agent (codes as the spinners give them, e.g. "007"). */
    public void GrabaAgeCen(String cAge, String cCen) throws SQLException {
        // Both codes are trimmed and parsed, so "007" is stored as 7; text that is not a number
        // throws NumberFormatException, and an unknown agent code updates no row.
        bd.execSQL("UPDATE AGENTES SET fiAgeCentro = ? WHERE fiAgeCod = ?",
                new Object[]{Integer.parseInt(cCen.trim()), Integer.parseInt(cAge.trim())});
    }

    public void GrabaAgeSecc(String cAge, String cSecc) throws SQLException {
        bd.execSQL("UPDATE AGENTES SET fiAgeSeccion = ? WHERE fiAgeCod = ?",
                new Object[]{Integer.parseInt(cSecc.trim()), Integer.parseInt(cAge.trim())});
    }
}
