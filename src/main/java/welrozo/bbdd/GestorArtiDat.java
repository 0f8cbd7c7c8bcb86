package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.ArtiDat;
import welrozo.beans.MdShared;

/**
 * ARTIDAT: an article's quantity and its last, cost and average prices, by code (left-padded to
 * 15) and presentation (which may come as "007").
 */
public class GestorArtiDat {
    private SQLiteDatabase bd;

    public GestorArtiDat(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public ArtiDat leer(String cCodigo, String cPrese) throws SQLException {
        ArtiDat oDat = null;
        Cursor c = bd.rawQuery("SELECT fcDATCod, fiDATPres, fdDATCan, fdDATPreC, fdDATPreP, fdDATPreU FROM ARTIDAT "
                + "WHERE fcDATCod = ? AND fiDATPres = ?",
                new String[]{MdShared.LPAD(cCodigo.trim(), 15), String.valueOf(MdShared.StringToInteger(cPrese))});
        if (c.moveToFirst()) {
            oDat = new ArtiDat(c.getString(0), c.getInt(1), c.getFloat(2), c.getFloat(3), c.getFloat(4), c.getFloat(5));
        }
        c.close();
        return oDat;
    }
}
