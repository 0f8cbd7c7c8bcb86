package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TrasCab;

/**
 * The headers of the loads into the van (TrasCab), numbered by fiTrasNum.
 */
public class GestorTrasCAB {

    private SQLiteDatabase bd;

    public GestorTrasCAB(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The next recarga number: 1 for the first one. */
    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTrasNum) FROM TrasCab", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** The header of recarga iRecarga, or null. */
    public TrasCab leeCabReca(int iRecarga) throws SQLException {
        TrasCab oTrasCab = null;
        Cursor c = bd.rawQuery("SELECT fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora FROM TrasCab"
                + " WHERE fiTrasNum = ?", new String[]{String.valueOf(iRecarga)});
        if (c.moveToFirst()) {
            oTrasCab = new TrasCab(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4));
        }
        c.close();
        return oTrasCab;
    }
}
