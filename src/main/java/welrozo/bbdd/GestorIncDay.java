/*
 * Reads the day's incident table IncDay: siguienteID gives the number for a new line, HayInci
 * tells whether any line exists, and leeIncDay maps one line's nine columns into an IncDay bean.
 * Each method opens and closes its own cursor, so the calls need no set order.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.IncDay;

/**
 * IncDay: the day's expense and incident lines, numbered by fiDayOrd.
 */
public class GestorIncDay {
    private SQLiteDatabase bd;

    public GestorIncDay(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** MAX(fiDayOrd) + 1; 1 on an empty table. */
    public int siguienteID() throws SQLException {
        int iUltima = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiDayOrd) FROM IncDay", null);
        // MAX over no rows still returns one row holding NULL, which getInt reads as 0; that is
        // why an empty table yields 1.
        if (c.moveToFirst()) {
            iUltima = c.getInt(0);
        }
        c.close();
        return iUltima + 1;
    }

    public boolean HayInci() throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiDayOrd FROM IncDay LIMIT 1", null);
        // LIMIT 1 stops at the first row found, so the result is true as soon as any line exists.
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** The line with number iOrd, or null. */
    public IncDay leeIncDay(int iOrd) throws SQLException {
        IncDay obj = null;
        Cursor c = bd.rawQuery("SELECT fiDayOrd, fiDayInc, fcDayDes, fcDaySig, fdDayImp, fdDayEfe, fcDayFec, fcDayHora,"
                + " fiDayAge FROM IncDay WHERE fiDayOrd = ?", new String[]{String.valueOf(iOrd)});
        if (c.moveToFirst()) {
            obj = new IncDay(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getFloat(4), c.getFloat(5),
                    c.getString(6), c.getString(7), c.getInt(8));
        }
        c.close();
        return obj;
    }
}
