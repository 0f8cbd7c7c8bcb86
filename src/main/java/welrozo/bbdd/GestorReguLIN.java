/*
 * Gives the next row id and the next line number of the stock regularisation lines (ReguLin), and
 * reads one line by its number into a ReguLin by column position.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.ReguLin;

/**
 * The lines of the stock regularisation (ReguLin), numbered by fiReguLin.
 */
public class GestorReguLIN {

    private SQLiteDatabase bd;

    public GestorReguLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        // The row id fiRegu_Ind and the line number fiReguLin are separate counters; with an empty
        // table the NULL maximum is read as 0, so both start at 1.
        Cursor c = bd.rawQuery("SELECT MAX(fiRegu_Ind) FROM ReguLin", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** The next free line number: 1 for the first line. */
    public int LineaNEXT() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiReguLin) FROM ReguLin", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** Line iLin, or null. */
    public ReguLin leeReguLin(int iLin) throws SQLException {
        ReguLin oReguLin = null;
        // Only the first row is read if several rows share the line number.
        Cursor c = bd.rawQuery("SELECT * FROM ReguLin WHERE fiReguLin = ?", new String[]{String.valueOf(iLin)});
        if (c.moveToFirst()) {
            // Column 0 is skipped and columns 1 to 59 are passed in table order, so adding or
            // moving a ReguLin column means changing these getters and the constructor together.
            oReguLin = new ReguLin(c.getInt(1), c.getInt(2), c.getString(3), c.getInt(4), c.getString(5),
                    c.getFloat(6), c.getFloat(7), c.getInt(8), c.getFloat(9), c.getFloat(10), c.getFloat(11),
                    c.getFloat(12), c.getFloat(13), c.getFloat(14), c.getFloat(15), c.getFloat(16), c.getFloat(17),
                    c.getFloat(18), c.getFloat(19), c.getFloat(20), c.getFloat(21), c.getFloat(22), c.getFloat(23),
                    c.getFloat(24), c.getString(25),
                    c.getString(26), c.getInt(27), c.getFloat(28), c.getString(29), c.getFloat(30),
                    c.getString(31), c.getInt(32), c.getFloat(33), c.getString(34), c.getFloat(35),
                    c.getString(36), c.getInt(37), c.getFloat(38), c.getString(39), c.getFloat(40),
                    c.getString(41), c.getInt(42), c.getFloat(43), c.getString(44), c.getFloat(45),
                    c.getString(46), c.getInt(47), c.getFloat(48), c.getString(49), c.getFloat(50),
                    c.getString(51), c.getInt(52), c.getFloat(53), c.getString(54), c.getFloat(55),
                    c.getString(56), c.getInt(57), c.getString(58), c.getString(59));
        }
        c.close();
        return oReguLin;
    }
}
