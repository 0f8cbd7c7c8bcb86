package welrozo.bbdd;

import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the TmpReenvio scratch table (documents resent, listed by FrmImpriReenvios, which reads
 * the table itself).
 */
public class GestorTmpReenvios {
    private SQLiteDatabase bd;

    public GestorTmpReenvios(SQLiteDatabase bd) {
        this.bd = bd;
    }
}
