package welrozo.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * PAGARES: the pagaré lines of the saved collections, by entry (apunte) as in COBROS.
 */
public class GestorPagares {
    private SQLiteDatabase bd;

    public GestorPagares(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Saves the staged lines of entry iApuntTmp (TMPPAGCOB) under the collection's entry iApunte. */
    public void GrabaPagares(int iApuntTmp, int iApunte) throws SQLException {
        bd.execSQL("INSERT INTO Pagares (fiPGApunte, fcPGNum, fcPGVto, fdPGImp) SELECT ?, fcTPCNum, fcTPCVto, fdTPCImp"
                + " FROM TmpPagCob WHERE fiTPCApunte = ? ORDER BY fiTPC_Ind", new Object[]{iApunte, iApuntTmp});
    }
}
