package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;

/**
 * PCOB: the pending items sent by the back office.
 */
public class GestorPenCobro {
    private SQLiteDatabase bd;

    public GestorPenCobro(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** What is still pending: debit less credit of every item, less what COBROS has collected. */
    public float TotalPendCob() throws SQLException {
        float dPen = 0, dCob = 0;
        Cursor c = bd.rawQuery("SELECT SUM(fdPcoDeb - fdPcoHab) FROM Pcob", null);
        if (c.moveToFirst()) dPen = c.getFloat(0);
        c.close();
        c = bd.rawQuery("SELECT SUM(fdCobCobrado) FROM Cobros", null);
        if (c.moveToFirst()) dCob = c.getFloat(0);
        c.close();
        return MdShared.Redondea(dPen - dCob, 2);
    }
}
