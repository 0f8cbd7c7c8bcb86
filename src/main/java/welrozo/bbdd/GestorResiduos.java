/*
 * Reads one waste-levy group by its number into a Residuos, or null when no group has that number.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Residuos;

/**
 * GRUPOSTR: the waste-levy groups an article's fiArtGruTR points to.
 */
public class GestorResiduos {
    private SQLiteDatabase bd;

    public GestorResiduos(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Residuos leeGrupoTR(int iGrupo) throws SQLException {
        Residuos oRes = null;
        Cursor c = bd.rawQuery("SELECT fiGTRGrupo, fcGTRTipo, fdGTRImporte FROM GRUPOSTR WHERE fiGTRGrupo = ?",
                new String[]{String.valueOf(iGrupo)});
        if (c.moveToFirst()) {
            // A NULL type becomes an empty string, so callers always get a non-null type; the
            // amount is passed as read.
            oRes = new Residuos(c.getInt(0), c.isNull(1) ? "" : c.getString(1), c.getFloat(2));
        }
        c.close();
        return oRes;
    }
}
