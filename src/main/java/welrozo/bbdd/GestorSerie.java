/*
 * Reads the first SERIES row of a centre whose series code matches once both sides are trimmed, or
 * null when there is none.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Series;

/**
 * SERIES: the printed names of a document series of a centre.
 */
public class GestorSerie {
    private SQLiteDatabase bd;

    public GestorSerie(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Series LeeSerie(int iCentro, String cSerie) throws SQLException {
        Series obj = null;
        // Trimming both sides lets "A" match a stored "A  "; cSerie must not be null, as it is
        // trimmed first.
        Cursor c = bd.rawQuery("SELECT * FROM SERIES WHERE fiSerCentro = ? AND TRIM(fcSerSerie) = ?",
                new String[]{String.valueOf(iCentro), cSerie.trim()});
        if (c.moveToFirst()) {
            obj = new Series(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
        }
        c.close();
        return obj;
    }
}
