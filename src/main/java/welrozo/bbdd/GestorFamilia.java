/*
 * Fetches one product family by its code and division and maps the code, division, name and image
 * fields into a Familias bean, or returns null when that pair has no row.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Familias;

/**
 * FAMILIAS by family code and division.
 */
public class GestorFamilia {
    private SQLiteDatabase bd;

    public GestorFamilia(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Familias leeFam(int iCodigo, int iDivision) throws SQLException {
        Familias oFam = null;
        // Both keys must match, so the same family code can appear under several divisions without
        // clashing.
        Cursor c = bd.rawQuery("SELECT fiFamCod, fiFamDiv, fcFamNom, fcFamImg FROM FAMILIAS "
                + "WHERE fiFamCod = ? AND fiFamDiv = ?", new String[]{String.valueOf(iCodigo), String.valueOf(iDivision)});
        if (c.moveToFirst()) {
            oFam = new Familias(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3));
        }
        c.close();
        return oFam;
    }
}
