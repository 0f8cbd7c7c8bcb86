package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Entrega;
import welrozo.beans.MdShared;

/**
 * ENTREGA: the delivery address of a client code and DE, when it differs from the client's own.
 */
public class GestorEntrega {
    private SQLiteDatabase bd;

    public GestorEntrega(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The delivery address of the client code and DE ("7" or "007"), or null. */
    public Entrega lee(String cCodigo, String cDE) throws SQLException {
        Entrega obj = null;
        Cursor c = bd.rawQuery("SELECT fcETCod, fiETDE, fcETNom, fcETSig, fcETDom, fcETNum, fcETPob, fcETPos, fcETPrv,"
                        + " fcETTlf1 FROM ENTREGA WHERE fcETCod = ? AND fiETDE = ?",
                new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(MdShared.StringToInteger(cDE))});
        if (c.moveToFirst()) {
            obj = new Entrega(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
        }
        c.close();
        return obj;
    }
}
