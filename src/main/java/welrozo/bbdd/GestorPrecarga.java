package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;
import welrozo.beans.Precarga;

/**
 * The pre-load request (Precarga): what the van asks to be loaded, one line per article and
 * presentation, typed in or generated from a pattern (PatronTer).
 */
public class GestorPrecarga {

    private SQLiteDatabase bd;

    public GestorPrecarga(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiPre_Ind) FROM Precarga", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    private boolean Hay(String cQuery) {
        Cursor c = bd.rawQuery(cQuery, null);
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** Whether the pre-load has any line. */
    public boolean HayLineas() throws SQLException {
        return Hay("SELECT fiPre_Ind FROM Precarga");
    }

    /** Whether the pre-load has been sent: a line carries the sent mark fcPreEnviada "1". */
    public boolean PreEnviada() throws SQLException {
        return Hay("SELECT fiPre_Ind FROM Precarga WHERE TRIM(fcPreEnviada) = '1'");
    }

    /**
     * Whether the pre-load was generated from a pattern: only that generation stores the pattern
     * quantity fdPreCanPat, typed lines and lines summed from documents store 0.
     */
    public boolean PreGenerado() throws SQLException {
        return Hay("SELECT fiPre_Ind FROM Precarga WHERE fdPreCanPat <> 0");
    }

    /** The line of the article (padded to 15) and presentation, or null. */
    public Precarga leeLin(String cArti, int iPress) throws SQLException {
        Precarga oPre = null;
        Cursor c = bd.rawQuery("SELECT * FROM Precarga WHERE fcPreArti = ? AND fiPrePress = ?",
                new String[]{MdShared.LPAD(cArti, 15), String.valueOf(iPress)});
        if (c.moveToFirst()) {
            oPre = new Precarga(c.getString(1), c.getInt(2), c.getString(3), c.getFloat(4), c.getFloat(5),
                    c.getInt(6), c.getFloat(7), c.getFloat(8), c.getFloat(9), c.getFloat(10), c.getFloat(11),
                    c.getFloat(12), c.getFloat(13), c.getFloat(14), c.getFloat(15), c.getFloat(16), c.getFloat(17),
                    c.getFloat(18), c.getFloat(19), c.getFloat(20), c.getFloat(21), c.getFloat(22),
                    c.getString(23), c.getString(24), c.getInt(25), c.getFloat(26), c.getString(27), c.getFloat(28),
                    c.getString(29), c.getInt(30), c.getFloat(31), c.getString(32), c.getFloat(33),
                    c.getString(34), c.getInt(35), c.getFloat(36), c.getString(37), c.getFloat(38),
                    c.getString(39), c.getInt(40), c.getFloat(41), c.getString(42), c.getFloat(43),
                    c.getString(44), c.getInt(45), c.getFloat(46), c.getString(47), c.getFloat(48),
                    c.getString(49), c.getInt(50), c.getFloat(51), c.getString(52), c.getFloat(53),
                    c.getString(54), c.getFloat(55), c.getFloat(56));
        }
        c.close();
        return oPre;
    }
}
