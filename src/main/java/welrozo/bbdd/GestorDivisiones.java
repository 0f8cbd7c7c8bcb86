/*
 * Looks up one division in DIVISIONES by its numeric code and wraps the code and name in a
 * Divisiones bean, returning null when no row has that code.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Divisiones;

/**
 * DIVISIONES by code.
 */
public class GestorDivisiones {
    private SQLiteDatabase bd;

    public GestorDivisiones(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Divisiones leeDiv(int iCodigo) throws SQLException {
        Divisiones oDiv = null;
        Cursor c = bd.rawQuery("SELECT fiDivCod, fcInlNom FROM DIVISIONES WHERE fiDivCod = ?",
                new String[]{String.valueOf(iCodigo)});
        // Only the first matching row is read; any further rows with the same code are ignored.
        if (c.moveToFirst()) {
            oDiv = new Divisiones(c.getInt(0), c.getString(1));
        }
        c.close();
        return oDiv;
    }
}
