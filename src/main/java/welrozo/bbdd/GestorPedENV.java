package welrozo.bbdd;

import android.database.sqlite.SQLiteDatabase;

/**
 * ENVASELIN: the packaging lines of a document. Present screens only open it.
 */
public class GestorPedENV {
    private SQLiteDatabase bd;

    public GestorPedENV(SQLiteDatabase bd) {
        this.bd = bd;
    }
}
