package welrozo.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The packaging lines of the loads into the van (TrasEnv).
 */
public class GestorTrasENV {

    private SQLiteDatabase bd;

    public GestorTrasENV(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Removes the packaging lines of recarga iRecarga. */
    public void BorraLineas(int iRecarga) throws SQLException {
        bd.execSQL("DELETE FROM TrasEnv WHERE fiTravNum = ?", new Object[]{iRecarga});
    }
}
