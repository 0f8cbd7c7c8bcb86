/*
 * Reads one subfamily by family and subfamily code into a Subfamilia, or null when that pair is
 * absent.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Subfamilia;

/**
 * SUBFAMILIAS by subfamily code within a family.
 */
public class GestorSubFam {
    private SQLiteDatabase bd;

    public GestorSubFam(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Subfamilia leeSubf(int iCodigo, int iFamilia) throws SQLException {
        Subfamilia oSubf = null;
        // Arguments come subfamily first and family second, but the selected columns, and so the
        // Subfamilia constructor, take the family first.
        Cursor c = bd.rawQuery("SELECT fiSFamCod, fiSSubfCod, fcSFNom FROM SUBFAMILIAS "
                + "WHERE fiSSubfCod = ? AND fiSFamCod = ?", new String[]{String.valueOf(iCodigo), String.valueOf(iFamilia)});
        if (c.moveToFirst()) {
            oSubf = new Subfamilia(c.getInt(0), c.getInt(1), c.getString(2));
        }
        c.close();
        return oSubf;
    }
}
