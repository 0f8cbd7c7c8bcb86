package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TmpByRef;

/**
 * The lots of the regularisation lines (ReguLinTRZ), numbered per line by fiTrzuNum.
 */
public class GestorReguLinTRZ {

    private SQLiteDatabase bd;

    public GestorReguLinTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The next lot number of line iLin: 1 for the first lot. */
    public int LineaNEXT(int iLin) throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTrzuNum) FROM ReguLinTRZ WHERE fiTrzuLin = ?",
                new String[]{String.valueOf(iLin)});
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** Whether line iLin has lots. */
    public boolean HayTRZ(int iLin) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiTrzuNum FROM ReguLinTRZ WHERE fiTrzuLin = ?",
                new String[]{String.valueOf(iLin)});
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** Removes the lots of line iLin. */
    public void AnulaLinea(int iLin) throws SQLException {
        bd.execSQL("DELETE FROM ReguLinTRZ WHERE fiTrzuLin = ?", new Object[]{iLin});
    }

    /**
     * Whether the lots of line iLin cover it, as GestorTrasLinTRZ.LineaTRZCompleta does for a load
     * line: islValor1 true when they do; getdValor1 to 3 the quantity, units and sin-multi still
     * missing (line minus lots).
     */
    public TmpByRef LineaTRZCompleta(int iLin, float dCan, float dUnd, float dSin, String cTipArt, float dMult,
                                     String cGesUnd) throws SQLException {
        Cursor c = bd.rawQuery("SELECT TOTAL(fdTrzuCan), TOTAL(fdTrzuUnd), TOTAL(fdTrzuSinMulti) FROM ReguLinTRZ"
                + " WHERE fiTrzuLin = ?", new String[]{String.valueOf(iLin)});
        c.moveToFirst();
        TmpByRef oRes = GestorTrasLinTRZ.Compara(dCan, dUnd, dSin, c.getFloat(0), c.getFloat(1), c.getFloat(2),
                cGesUnd);
        c.close();
        return oRes;
    }
}
