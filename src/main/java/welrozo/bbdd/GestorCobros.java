package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * COBROS: the collections saved on the device.
 */
public class GestorCobros {
    private SQLiteDatabase bd;

    public GestorCobros(SQLiteDatabase bd) {
        this.bd = bd;
    }

    private int Entero(String cQuery) {
        int iRes = 0;
        Cursor c = bd.rawQuery(cQuery, null);
        if (c.moveToFirst()) iRes = c.getInt(0);
        c.close();
        return iRes;
    }

    public int siguienteID() throws SQLException {
        return Entero("SELECT MAX(fiCob_Ind) FROM Cobros") + 1;
    }

    /** Base for new pagaré entries: above every entry already saved. */
    public int sigApunteID() throws SQLException {
        return Entero("SELECT MAX(fiCobApunte) FROM Cobros") + 1;
    }
}
