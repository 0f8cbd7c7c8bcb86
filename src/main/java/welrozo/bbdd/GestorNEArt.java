package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;

/**
 * NEARTICULOS: which articles each provider of the provider notes supplies.
 */
public class GestorNEArt {
    private SQLiteDatabase bd;

    public GestorNEArt(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** How many NEARTICULOS rows link the article to the provider; 0 means not linked. */
    public int VinculadoProd(String cProv, String cCodigo, String cPrese) throws SQLException {
        int iNum = 0;
        Cursor c = bd.rawQuery("SELECT COUNT(*) FROM NEARTICULOS WHERE trim(fcNEArtProv) = ? AND fcNEArtCod = ? "
                + "AND fiNEArtPres = ?", new String[]{cProv.trim(), MdShared.LPAD(cCodigo.trim(), 15),
                String.valueOf(MdShared.StringToInteger(cPrese))});
        if (c.moveToFirst()) {
            iNum = c.getInt(0);
        }
        c.close();
        return iNum;
    }
}
