package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.SeriesPlus;

/**
 * SERIESPLUS: the last number given in a series (the circulation delivery notes use "A").
 */
public class GestorSeriePlus {
    private SQLiteDatabase bd;

    public GestorSeriePlus(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public SeriesPlus LeeSerie(String cSerie) throws SQLException {
        SeriesPlus obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM SERIESPLUS WHERE fcSerPSerie = ?", new String[]{cSerie});
        if (c.moveToFirst()) {
            obj = new SeriesPlus(c.getString(0), c.getFloat(1));
        }
        c.close();
        return obj;
    }

    /** The number that follows the last one given; 1 for a series with no counter yet. */
    public float LeeNext(String cSerie) throws SQLException {
        SeriesPlus obj = LeeSerie(cSerie);
        return obj == null ? 1 : obj.getdConta() + 1;
    }

    /** Stores dConta as the last number given in the series. */
    public void ActuContadorA(String cSerie, float dConta) throws SQLException {
        if (LeeSerie(cSerie) == null) {
            bd.execSQL("INSERT INTO SERIESPLUS (fcSerPSerie, fdSerPConta) VALUES (?, ?)", new Object[]{cSerie, dConta});
        } else {
            bd.execSQL("UPDATE SERIESPLUS SET fdSerPConta = ? WHERE fcSerPSerie = ?", new Object[]{dConta, cSerie});
        }
    }
}
