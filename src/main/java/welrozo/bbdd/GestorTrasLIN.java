package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TrasLin;

/**
 * The lines of the loads into the van (TrasLin), numbered per recarga by fiTralLin. A line is
 * prepared (fcTralPreparada "1") once its goods, and its lots if it carries any, are checked.
 */
public class GestorTrasLIN {

    private SQLiteDatabase bd;

    public GestorTrasLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTral_Ind) FROM TrasLin", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** The next free line number of the recarga: 1 for the first line. */
    public int LineaNEXT(int iRecarga) throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTralLin) FROM TrasLin WHERE fiTralNum = ?",
                new String[]{String.valueOf(iRecarga)});
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** Whether the recarga has any line. */
    public boolean HayLineas(int iRecarga) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiTralLin FROM TrasLin WHERE fiTralNum = ?",
                new String[]{String.valueOf(iRecarga)});
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** Marks line iLin of the recarga as prepared. */
    public void Preparar(int iRecarga, int iLin) throws SQLException {
        bd.execSQL("UPDATE TrasLin SET fcTralPreparada = '1' WHERE fiTralNum = ? AND fiTralLin = ?",
                new Object[]{iRecarga, iLin});
    }

    /** Marks as prepared every line of the recarga with this article and presentation. */
    public void PreparadoTRZ(int iRecarga, String cArti, int iPress) throws SQLException {
        bd.execSQL("UPDATE TrasLin SET fcTralPreparada = '1' WHERE fiTralNum = ? AND fcTralArti = ? AND fiTralPress = ?",
                new Object[]{iRecarga, cArti, iPress});
    }

    /** Line iLin of recarga iRecarga, or null. */
    public TrasLin leeTrasLin(int iRecarga, int iLin) throws SQLException {
        TrasLin oTrasLin = null;
        Cursor c = bd.rawQuery("SELECT * FROM TrasLin WHERE fiTralNum = ? AND fiTralLin = ?",
                new String[]{String.valueOf(iRecarga), String.valueOf(iLin)});
        if (c.moveToFirst()) {
            oTrasLin = new TrasLin(c.getInt(1), c.getInt(2), c.getString(3), c.getInt(4), c.getString(5),
                    c.getFloat(6), c.getFloat(7), c.getInt(8), c.getFloat(9), c.getFloat(10), c.getFloat(11),
                    c.getFloat(12), c.getFloat(13), c.getFloat(14), c.getFloat(15), c.getFloat(16), c.getFloat(17),
                    c.getFloat(18), c.getFloat(19), c.getFloat(20), c.getFloat(21), c.getFloat(22), c.getFloat(23),
                    c.getFloat(24), c.getString(25),
                    c.getString(26), c.getInt(27), c.getFloat(28), c.getString(29), c.getFloat(30),
                    c.getString(31), c.getInt(32), c.getFloat(33), c.getString(34), c.getFloat(35),
                    c.getString(36), c.getInt(37), c.getFloat(38), c.getString(39), c.getFloat(40),
                    c.getString(41), c.getInt(42), c.getFloat(43), c.getString(44), c.getFloat(45),
                    c.getString(46), c.getInt(47), c.getFloat(48), c.getString(49), c.getFloat(50),
                    c.getString(51), c.getInt(52), c.getFloat(53), c.getString(54), c.getFloat(55),
                    c.getString(56), c.getString(57));
        }
        c.close();
        return oTrasLin;
    }
}
