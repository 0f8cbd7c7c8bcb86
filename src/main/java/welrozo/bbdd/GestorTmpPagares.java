package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;

/**
 * TMPPAGARES: the pagaré lines just entered on the pagaré screen, before they are tied to an
 * entry.
 */
public class GestorTmpPagares {
    private SQLiteDatabase bd;

    public GestorTmpPagares(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpPagares", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean Hay() throws SQLException {
        Cursor c = bd.rawQuery("SELECT fdTPgImp FROM TmpPagares", null);
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** Sum of the amounts, to 2 decimals (compared with the amount the pagarés must cover). */
    public float Acumulado() throws SQLException {
        float dRes = 0;
        Cursor c = bd.rawQuery("SELECT SUM(fdTPgImp) FROM TmpPagares", null);
        if (c.moveToFirst()) dRes = c.getFloat(0);
        c.close();
        return MdShared.Redondea(dRes, 2);
    }
}
