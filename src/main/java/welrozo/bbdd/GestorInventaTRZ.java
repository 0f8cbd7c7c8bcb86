package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The lots of the stock count (InvTRZ), numbered per article and presentation by fiTRZNum.
 */
public class GestorInventaTRZ {

    private SQLiteDatabase bd;

    public GestorInventaTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiITrz_Ind) FROM InvTRZ", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** The next lot number of the article and presentation: 1 for the first lot. */
    public int LineaNEXT(String cCodigo, int iPress) throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTRZNum) FROM InvTRZ WHERE fcTRZCodigo = ? AND fiTrzPress = ?",
                new String[]{cCodigo, String.valueOf(iPress)});
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** Whether the article and presentation have any counted lot. */
    public boolean HayTRZ(String cCodigo, int iPress) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiITrz_Ind FROM InvTRZ WHERE fcTRZCodigo = ? AND fiTrzPress = ?",
                new String[]{cCodigo, String.valueOf(iPress)});
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }
}
