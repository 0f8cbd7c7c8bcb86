/*
 * Reads the question layout of one local survey from ENCUESTASPREG. COLUMNAS fixes the order of
 * the 26 selected columns, and lee maps each position to the matching EncuestasPreg constructor
 * argument before closing the cursor.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.EncuestasPreg;

/**
 * ENCUESTASPREG: the local surveys (code fiEncPCod, title fcEncPNom) with up to three questions of
 * up to five answers each.
 */
public class GestorEncuestaPreg {
    private SQLiteDatabase bd;

    /**
     * The order is the contract with lee: question 1 takes positions 0-7 (text, answer count,
     * answer type, five answers), while questions 2 and 3 add a fiEncPRespEnlace column and take
     * 8-16 and 17-25. Reordering shifts every index in lee.
     */
    private static final String COLUMNAS = "fcEncPPreg1, fiEncPNumResPreg1, fiEncPTipoResPreg1, fcEncPPreg1Resp1, "
            + "fcEncPPreg1Resp2, fcEncPPreg1Resp3, fcEncPPreg1Resp4, fcEncPPreg1Resp5, "
            + "fcEncPPreg2, fiEncPNumResPreg2, fiEncPTipoResPreg2, fiEncPRespEnlace2, "
            + "fcEncPPreg2Resp1, fcEncPPreg2Resp2, fcEncPPreg2Resp3, fcEncPPreg2Resp4, "
            + "fcEncPPreg2Resp5, fcEncPPreg3, fiEncPNumResPreg3, fiEncPTipoResPreg3, "
            + "fiEncPRespEnlace3, fcEncPPreg3Resp1, fcEncPPreg3Resp2, fcEncPPreg3Resp3, "
            + "fcEncPPreg3Resp4, fcEncPPreg3Resp5";

    public GestorEncuestaPreg(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The questions of the survey with this code, or null. */
    public EncuestasPreg lee(String cCodigo) throws SQLException {
        EncuestasPreg obj = null;
        // The code is trimmed before binding, so " 12 " is looked up as "12"; a null code throws
        // NullPointerException before the query runs.
        Cursor c = bd.rawQuery("SELECT " + COLUMNAS + " FROM ENCUESTASPREG WHERE fiEncPCod = ?", new String[]{cCodigo.trim()});
        if (c.moveToFirst()) {
            // Integers sit at positions 1, 2, 9-11 and 18-20; every other position is read as a
            // string.
            obj = new EncuestasPreg(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5),
                    c.getString(6), c.getString(7), c.getString(8), c.getInt(9), c.getInt(10), c.getInt(11),
                    c.getString(12), c.getString(13), c.getString(14), c.getString(15), c.getString(16),
                    c.getString(17), c.getInt(18), c.getInt(19), c.getInt(20), c.getString(21),
                    c.getString(22), c.getString(23), c.getString(24), c.getString(25));
        }
        c.close();
        return obj;
    }
}
