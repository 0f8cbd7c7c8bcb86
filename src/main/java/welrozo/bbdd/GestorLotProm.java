package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Promotional lots: their names in LOTESPROM and their pictures, which ARTIMG keeps under family
 * 10000 with the lot number as code (the gallery takes family 10000 as a lot image).
 */
public class GestorLotProm {
    private SQLiteDatabase bd;

    public GestorLotProm(SQLiteDatabase bd) {
        this.bd = bd;
    }

    private String Texto(String cQuery, int iNum) throws SQLException {
        String cRes = "";
        Cursor c = bd.rawQuery(cQuery, new String[]{String.valueOf(iNum)});
        if (c.moveToFirst() && !c.isNull(0)) {
            cRes = c.getString(0);
        }
        c.close();
        return cRes;
    }

    /** The lot's name, or "". */
    public String DescripcionLote(int iNum) throws SQLException {
        return Texto("SELECT fcLPNom FROM LOTESPROM WHERE fiLPNum = ?", iNum);
    }

    /** The lot's picture file (the default one first), or "". */
    public String ImagenLote(int iNum) throws SQLException {
        return Texto("SELECT fcArtImgFich FROM ARTIMG WHERE fiArtImgFam = 10000 "
                + "AND CAST(trim(fcArtImgCod) AS INTEGER) = ? AND trim(fcArtImgFich) <> '' "
                + "ORDER BY fcArtImgPredet DESC", iNum);
    }
}
