package welrozo.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Inventa;
import welrozo.beans.MdShared;

/**
 * The stock count (Inventa), one row per article and presentation with the units and quantity
 * counted, the date and fiSiInven (1 counted, 0 pending).
 */
public class GestorInventa {

    private SQLiteDatabase bd;

    public GestorInventa(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** FrmEntInvFab also passes its activity; the SQL needs nothing from it. */
    public GestorInventa(SQLiteDatabase bd, Context context) {
        this(bd);
    }

    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiInv_Ind) FROM Inventa", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** The counted line of the article (padded to 15) and presentation, or null. */
    public Inventa leeInventa(String cCodigo, int iPress) throws SQLException {
        Inventa oInventa = null;
        Cursor c = bd.rawQuery("SELECT fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven FROM Inventa"
                        + " WHERE fcInvArti = ? AND fiInvPress = ?",
                new String[]{MdShared.LPAD(cCodigo, 15), String.valueOf(iPress)});
        if (c.moveToFirst()) {
            oInventa = new Inventa(c.getString(0), c.getInt(1), c.getFloat(2), c.getFloat(3), c.getString(4),
                    c.getInt(5));
        }
        c.close();
        return oInventa;
    }

    /** Whether the article already has a count line: the line, or null. */
    public Inventa ExisteLin(String cCodigo, int iPress) throws SQLException {
        return leeInventa(cCodigo, iPress);
    }

    /** Adds the count line of an article with its units, quantity, date and counted flag. */
    public void InsertInventa(String cCodigo, int iPress, float dUnd, float dCan, String cFecha, int iDeciCan,
                              int iSiInven) throws SQLException {
        bd.execSQL("INSERT INTO Inventa (fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{siguienteID(), cCodigo, iPress, MdShared.FloatToString(dUnd, 0),
                        MdShared.FloatToString(dCan, iDeciCan), cFecha, iSiInven});
    }

    /** Sets the counted flag (1 counted, 0 pending) of the article's line; the amounts stay. */
    public void UpdateInventa(int iSiInven, String cCodigo, int iPress) throws SQLException {
        bd.execSQL("UPDATE Inventa SET fiSiInven = ? WHERE fcInvArti = ? AND fiInvPress = ?",
                new Object[]{iSiInven, cCodigo, iPress});
    }
}
