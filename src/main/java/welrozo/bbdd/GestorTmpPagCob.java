/*
 * Stages pagaré lines in TmpPagCob, grouped by entry number (fiTPCApunte) and numbered by
 * fiTPC_Ind. GrabaPagares copies an entry's saved PAGARES lines into it, and BorraApunte or
 * Acerado removes them again.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * TMPPAGCOB: the pagaré lines (number, due date, amount) of the pagaré entries (apuntes) staged
 * while collecting.
 */
public class GestorTmpPagCob {
    private SQLiteDatabase bd;

    public GestorTmpPagCob(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Empties the table; a failure is only printed, not thrown.
     */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpPagCob", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first column of the first row, or 0 when the query returns no row.
     */
    private int Entero(String cQuery, String[] aArgs) {
        int iRes = 0;
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()) iRes = c.getInt(0);
        c.close();
        return iRes;
    }

    public int siguienteID() throws SQLException {
        return Entero("SELECT MAX(fiTPC_Ind) FROM TmpPagCob", null) + 1;
    }

    /** A new pagaré entry number. */
    public int sigApunteID() throws SQLException {
        // One above the highest entry number staged here; PAGARES itself is not looked at.
        return Entero("SELECT MAX(fiTPCApunte) FROM TmpPagCob", null) + 1;
    }

    public boolean SiHayApunte(int iApunte) throws SQLException {
        // True when at least one staged line carries this entry.
        return Entero("SELECT COUNT(*) FROM TmpPagCob WHERE fiTPCApunte = ?", new String[]{String.valueOf(iApunte)}) > 0;
    }

    public void BorraApunte(int iApunte) throws SQLException {
        bd.execSQL("DELETE FROM TmpPagCob WHERE fiTPCApunte = ?", new Object[]{iApunte});
    }

    public void GrabaTmp(int iInd, int iApunte, String cNum, String cVto, float dImp) throws SQLException {
        bd.execSQL("INSERT INTO TmpPagCob (fiTPC_Ind, fiTPCApunte, fcTPCNum, fcTPCVto, fdTPCImp) VALUES (?, ?, ?, ?, ?)",
                new Object[]{iInd, iApunte, cNum, cVto, dImp});
    }

    /** Brings the saved pagaré lines of an entry (PAGARES) back to be staged. */
    public void GrabaPagares(int iApunte) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fcPGNum, fcPGVto, fdPGImp FROM Pagares WHERE fiPGApunte = ?",
                new String[]{String.valueOf(iApunte)});
        // siguienteID is queried again for each row, so each insert takes the index after the last
        // one: with a highest index of 4, three saved lines get 5, 6 and 7.
        while (c.moveToNext()) {
            GrabaTmp(siguienteID(), iApunte, c.getString(0), c.getString(1), c.getFloat(2));
        }
        c.close();
    }
}
