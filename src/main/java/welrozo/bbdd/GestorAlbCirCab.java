/*
 * Gives the next key for AlbCirCab rows over a database handle that the caller supplies.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The headers of the circulation delivery notes (AlbCirCab).
 */
public class GestorAlbCirCab {

    private SQLiteDatabase bd;

    public GestorAlbCirCab(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        // The aggregate always returns one row, even on an empty table; a highest key of 41 yields
        // 42.
        Cursor c = bd.rawQuery("SELECT MAX(fiAbc_Ind) FROM AlbCirCab", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }
}
