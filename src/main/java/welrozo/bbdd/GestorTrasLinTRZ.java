package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TmpByRef;

/**
 * The lots of the load lines (TrasLinTRZ), numbered per recarga and line by fiTrzlNum.
 */
public class GestorTrasLinTRZ {

    private SQLiteDatabase bd;

    public GestorTrasLinTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    private String[] Clave(int iRecarga, int iLin) {
        return new String[]{String.valueOf(iRecarga), String.valueOf(iLin)};
    }

    /** The next lot number of line iLin of recarga iRecarga: 1 for the first lot. */
    public int LineaNEXT(int iRecarga, int iLin) throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTrzlNum) FROM TrasLinTRZ WHERE fiTrzlCod = ? AND fiTrzlLin = ?",
                Clave(iRecarga, iLin));
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** Whether the line has lots. */
    public boolean HayTRZ(int iRecarga, int iLin) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiTrzlNum FROM TrasLinTRZ WHERE fiTrzlCod = ? AND fiTrzlLin = ?",
                Clave(iRecarga, iLin));
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** Removes the lots of the line. */
    public void AnulaLinea(int iRecarga, int iLin) throws SQLException {
        bd.execSQL("DELETE FROM TrasLinTRZ WHERE fiTrzlCod = ? AND fiTrzlLin = ?", new Object[]{iRecarga, iLin});
    }

    /**
     * Whether the lots of the line cover it: islValor1 true when they do; getdValor1 to 3 the
     * quantity, units and sin-multi still missing (line minus lots, so negative when the lots hold
     * more). Units must match too when the article manages units (cGesUnd "1"); the article type
     * and multiplier change nothing in the sums.
     */
    public TmpByRef LineaTRZCompleta(int iRecarga, int iLin, float dCan, float dUnd, float dSin, String cTipArt,
                                     float dMult, String cGesUnd) throws SQLException {
        Cursor c = bd.rawQuery("SELECT TOTAL(fdTrzlCan), TOTAL(fdTrzlUnd), TOTAL(fdTrzlSinMulti) FROM TrasLinTRZ"
                + " WHERE fiTrzlCod = ? AND fiTrzlLin = ?", Clave(iRecarga, iLin));
        c.moveToFirst();
        TmpByRef oRes = Compara(dCan, dUnd, dSin, c.getFloat(0), c.getFloat(1), c.getFloat(2), cGesUnd);
        c.close();
        return oRes;
    }

    static TmpByRef Compara(float dCan, float dUnd, float dSin, float dCanLotes, float dUndLotes, float dSinLotes,
                            String cGesUnd) {
        float dFaltaCan = dCan - dCanLotes, dFaltaUnd = dUnd - dUndLotes, dFaltaSin = dSin - dSinLotes;
        boolean lCompleta = Math.abs(dFaltaCan) < 0.0005f
                && (cGesUnd == null || !cGesUnd.trim().equals("1") || Math.abs(dFaltaUnd) < 0.5f);
        return new TmpByRef(lCompleta, dFaltaCan, dFaltaUnd, dFaltaSin);
    }

    /**
     * The first lot of the line (in fiTrzlNum order) that is blocked for the article and
     * presentation, i.e. has a Bloqueo row, as ArtiDialogFragment checks it; "" when none is.
     */
    public String LoteBloqueado(int iRecarga, int iLin, String cCodigo, int iPres) throws SQLException {
        String cLote = "";
        Cursor c = bd.rawQuery("SELECT T.fcTrzlLote FROM TrasLinTRZ T, Bloqueo B"
                        + " WHERE T.fiTrzlCod = ? AND T.fiTrzlLin = ? AND B.fcBloArt = ? AND B.fiBloPres = ?"
                        + " AND TRIM(B.fcBloLote) = TRIM(T.fcTrzlLote) ORDER BY T.fiTrzlNum",
                new String[]{String.valueOf(iRecarga), String.valueOf(iLin), cCodigo, String.valueOf(iPres)});
        if (c.moveToFirst()) cLote = c.getString(0).trim();
        c.close();
        return cLote;
    }
}
