package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TmpNewArt;

/**
 * Wraps the TmpNewArt scratch table: the articles that offers and promotions add to the document
 * being closed, kept by type (fiTmpTip: 12 gifts of a promotional tier, 17 goods discount, or the
 * offer/promotion type), origin (fcTmpTip: O offer, P promotion) and key (fcTmpCla).
 */
public class GestorTmpNew {
    private SQLiteDatabase bd;

    public GestorTmpNew(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int ultimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTmpInd) FROM TmpNewArt", null);
        if (c.moveToFirst()) {
            ultimo = c.getInt(0);
        }
        c.close();
        return ultimo + 1;
    }

    /** Removes the rows of one type only. */
    public void Acerado(int iTip) throws SQLException {
        bd.execSQL("DELETE FROM TmpNewArt WHERE fiTmpTip = ?", new Object[]{iTip});
    }

    public void Borrar(int iTip, String cTip, String cArt, int iPres) throws SQLException {
        bd.execSQL("DELETE FROM TmpNewArt WHERE fiTmpTip = ? AND fcTmpTip = ? AND fcTmpArt = ? AND fiTmpPres = ?",
                new Object[]{iTip, cTip, cArt, iPres});
    }

    public void BorrarART(int iTip, String cArt, int iPres) throws SQLException {
        bd.execSQL("DELETE FROM TmpNewArt WHERE fiTmpTip = ? AND fcTmpArt = ? AND fiTmpPres = ?",
                new Object[]{iTip, cArt, iPres});
    }

    /** Adds a row with no price. */
    public void GrabaTmp(int iInd, int iTip, String cTip, String cDes, String cCla, String cArt, int iPres,
                         int iLin, int iSul, float dCan) throws SQLException {
        GrabaTmpDtoMer(iInd, iTip, cTip, cDes, cCla, cArt, iPres, iLin, iSul, dCan, 0);
    }

    /** Adds a row that also keeps the price (goods discount lines, summed as quantity x price). */
    public void GrabaTmpDtoMer(int iInd, int iTip, String cTip, String cDes, String cCla, String cArt, int iPres,
                               int iLin, int iSul, float dCan, float dPrecio) throws SQLException {
        bd.execSQL("INSERT INTO TmpNewArt(fiTmpInd, fiTmpLin, fiTmpSul, fcTmpDes, fcTmpTip, fcTmpArt, fiTmpPres, "
                        + "fiTmpTip, fcTmpCla, fdTmpCan, fdTmpPrecio) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{iInd, iLin, iSul, cDes, cTip, cArt, iPres, iTip, cCla,
                        String.valueOf(dCan), String.valueOf(dPrecio)});
    }

    /** Rewrites the row iInd with the new values. */
    public void ReGrabaTmp(int iInd, int iTip, String cTip, String cDes, String cCla, String cArt, int iPres,
                           int iLin, int iSul, float dCan) throws SQLException {
        bd.execSQL("UPDATE TmpNewArt SET fiTmpTip = ?, fcTmpTip = ?, fcTmpDes = ?, fcTmpCla = ?, fcTmpArt = ?, "
                        + "fiTmpPres = ?, fiTmpLin = ?, fiTmpSul = ?, fdTmpCan = ? WHERE fiTmpInd = ?",
                new Object[]{iTip, cTip, cDes, cCla, cArt, iPres, iLin, iSul, String.valueOf(dCan), iInd});
    }

    /** The row of one offer or promotion key, or null. */
    public TmpNewArt lee(int iTip, String cTip, String cCla) throws SQLException {
        return leeUno("SELECT * FROM TmpNewArt WHERE fiTmpTip = ? AND fcTmpTip = ? AND fcTmpCla = ?",
                new String[]{String.valueOf(iTip), cTip, cCla});
    }

    /** The row of one article of a type and origin, or null. */
    public TmpNewArt leePlus(int iTip, String cTip, String cArt, int iPres) throws SQLException {
        return leeUno("SELECT * FROM TmpNewArt WHERE fiTmpTip = ? AND fcTmpTip = ? AND fcTmpArt = ? AND fiTmpPres = ?",
                new String[]{String.valueOf(iTip), cTip, cArt, String.valueOf(iPres)});
    }

    /** How many gift rows of the promotion type are stored (only promotion rows count). */
    public int lee12(int iTip) throws SQLException {
        return Cuenta("SELECT COUNT(*) FROM TmpNewArt WHERE fiTmpTip = ? AND fcTmpTip = 'P'", iTip);
    }

    /** How many rows of the goods discount type are stored. */
    public int lee17(int iTip) throws SQLException {
        return Cuenta("SELECT COUNT(*) FROM TmpNewArt WHERE fiTmpTip = ?", iTip);
    }

    private int Cuenta(String cQuery, int iTip) {
        int iRes = 0;
        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(iTip)});
        if (c.moveToFirst()) {
            iRes = c.getInt(0);
        }
        c.close();
        return iRes;
    }

    private TmpNewArt leeUno(String cQuery, String[] args) {
        TmpNewArt obj = null;
        Cursor c = bd.rawQuery(cQuery, args);
        if (c.moveToFirst()) {
            // By position, in the table's column order.
            obj = new TmpNewArt(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getInt(6), c.getInt(7), c.getString(8), c.getFloat(9), c.getFloat(10));
        }
        c.close();
        return obj;
    }
}
