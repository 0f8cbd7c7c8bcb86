package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;
import welrozo.beans.TmpONE;

/**
 * Wraps the TmpONE scratch table: the lots being picked for the line in hand (DialogoTRZ,
 * DialogoEAN, the line dialog), one row each, numbered by fiONE_ind. The screens copy them into the
 * document's lot lines and then empty it.
 */
public class GestorTmpONE {
    private SQLiteDatabase bd;

    public GestorTmpONE(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Removes every row; an error is only printed. */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpONE", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int siguienteID() throws SQLException {
        return UltimoID() + 1;
    }

    /** The highest index, 0 when the table is empty. */
    public int UltimoID() throws SQLException {
        int iRes = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiONE_ind) FROM TmpONE", null);
        if (c.moveToFirst()) {
            iRes = c.getInt(0);
        }
        c.close();
        return iRes;
    }

    public boolean Vacio() throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiONE_ind FROM TmpONE", null);
        boolean lRes = !c.moveToFirst();
        c.close();
        return lRes;
    }

    public TmpONE leeInd(int iInd) throws SQLException {
        TmpONE obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM TmpONE WHERE fiONE_ind = ?", new String[]{String.valueOf(iInd)});
        if (c.moveToFirst()) {
            obj = Fila(c, c.getFloat(11), c.getInt(12));
        }
        c.close();
        return obj;
    }

    /**
     * What is already picked of one lot of an article: code and lot compared trimmed (lots may be
     * stored padded), quantity and units summed over its rows. Null when none.
     */
    public TmpONE leeTmpONE(String cCodigo, int iPress, String cLote) throws SQLException {
        TmpONE obj = null;
        float dCan = 0;
        int iUnd = 0;
        Cursor c = bd.rawQuery("SELECT * FROM TmpONE WHERE TRIM(fcONECod) = ? AND fiONEPress = ? AND TRIM(fcONELote) = ?",
                new String[]{cCodigo.trim(), String.valueOf(iPress), cLote.trim()});
        if (c.moveToFirst()) {
            do {
                dCan += c.getFloat(11);
                iUnd += c.getInt(12);
            } while (c.moveToNext());
            c.moveToFirst();
            obj = Fila(c, dCan, iUnd);
        }
        c.close();
        return obj;
    }

    public void RegrabaART(int iInd, String cArt, int iPress) throws SQLException {
        bd.execSQL("UPDATE TmpONE SET fcONECod = ?, fiONEPress = ? WHERE fiONE_ind = ?", new Object[]{cArt, iPress, iInd});
    }

    public void RegrabaAGRU(int iInd, String cAgru) throws SQLException {
        Regraba("fcONEAgru", iInd, cAgru);
    }

    public void RegrabaCAN(int iInd, float dCan) throws SQLException {
        Regraba("fdONECan", iInd, String.valueOf(dCan));
    }

    public void RegrabaUND(int iInd, int iUnd) throws SQLException {
        Regraba("fiONEUnd", iInd, iUnd);
    }

    /** The lot is kept padded to 20, as the rows are inserted. */
    public void RegrabaLOTE(int iInd, String cLote) throws SQLException {
        Regraba("fcONELote", iInd, MdShared.LoteBD(cLote, 20));
    }

    public void RegrabaFCAD(int iInd, String cFecha) throws SQLException {
        Regraba("fcONEFecCad", iInd, cFecha);
    }

    public void RegrabaFCON(int iInd, String cFecha) throws SQLException {
        Regraba("fcONEFecCon", iInd, cFecha);
    }

    public void RegrabaFENV(int iInd, String cFecha) throws SQLException {
        Regraba("fcONEFecEnv", iInd, cFecha);
    }

    public void RegrabaFFAB(int iInd, String cFecha) throws SQLException {
        Regraba("fcONEFecFab", iInd, cFecha);
    }

    private void Regraba(String cColumna, int iInd, Object oValor) {
        bd.execSQL("UPDATE TmpONE SET " + cColumna + " = ? WHERE fiONE_ind = ?", new Object[]{oValor, iInd});
    }

    private TmpONE Fila(Cursor c, float dCan, int iUnd) {
        // By position, in the table's column order.
        return new TmpONE(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                c.getString(10), dCan, iUnd, c.getInt(13), c.getString(14));
    }
}
