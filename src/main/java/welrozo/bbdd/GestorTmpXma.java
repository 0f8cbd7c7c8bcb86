package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;
import welrozo.beans.TmpXma;

/**
 * Wraps TmpXma, one row per article and presentation whose traceable lines still lack lots (units,
 * quantity and unmultiplied quantity missing), and TmpXma2, the same for the lines of a load being
 * prepared and the lines that need no lots (FrmXm).
 */
public class GestorTmpXma {
    private SQLiteDatabase bd;

    public GestorTmpXma(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Empties TmpXma; an error is only printed. */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpXma", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Empties TmpXma2; an error is only printed. */
    public void Acerado2() throws SQLException {
        try {
            bd.delete("TmpXma2", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int siguienteID() throws SQLException {
        int ultimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiXma_Ind) FROM TmpXma", null);
        if (c.moveToFirst()) {
            ultimo = c.getInt(0);
        }
        c.close();
        return ultimo + 1;
    }

    public TmpXma Lee(String cCodigo, int iPres) throws SQLException {
        return Lee("TmpXma", cCodigo, iPres);
    }

    public TmpXma Lee2(String cCodigo, int iPres) throws SQLException {
        return Lee("TmpXma2", cCodigo, iPres);
    }

    /** The article no longer lacks lots. */
    public void AnulaXma(String cCodigo, int iPres) throws SQLException {
        bd.execSQL("DELETE FROM TmpXma WHERE fcXmaCodigo = ? AND fiXmaPres = ?", new Object[]{cCodigo, iPres});
    }

    /** Takes the article off the TmpXma2 list. */
    public void BorrarNOpendientes(String cCodigo, int iPres) throws SQLException {
        bd.execSQL("DELETE FROM TmpXma2 WHERE fcXmaCodigo = ? AND fiXmaPres = ?", new Object[]{cCodigo, iPres});
    }

    /** Writes what the article still lacks: units without decimals, quantities with iDeciCan. */
    public void ReGrabaXma(String cCodigo, int iPres, float dUnd, float dCan, float dSin, int iDeciCan) throws SQLException {
        bd.execSQL("UPDATE TmpXma SET fdXmaUnd = ?, fdXmaCan = ?, fdXmaSin = ? WHERE fcXmaCodigo = ? AND fiXmaPres = ?",
                new Object[]{MdShared.FloatToString(dUnd, 0), MdShared.FloatToString(dCan, iDeciCan),
                        MdShared.FloatToString(dSin, iDeciCan), cCodigo, iPres});
    }

    private TmpXma Lee(String cTabla, String cCodigo, int iPres) {
        TmpXma obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM " + cTabla + " WHERE fcXmaCodigo = ? AND fiXmaPres = ?",
                new String[]{cCodigo, String.valueOf(iPres)});
        if (c.moveToFirst()) {
            obj = new TmpXma(c.getInt(0), c.getString(1), c.getInt(2), c.getFloat(3), c.getFloat(4), c.getFloat(5));
        }
        c.close();
        return obj;
    }
}
