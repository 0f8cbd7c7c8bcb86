package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.PromExt;

/**
 * PROMEXT. The screens choose a promotion from SELECT * FROM PromExt and keep its key as a fixed
 * string: article, presentation, division, family, subfamily, group, section, manufacturer, brand,
 * client, delivery address, then columns 12, 14, 13, 30, 31, 27 and 28, the tipology, columns 33
 * and 34 and the article and client classes. LeePromExt gets the slices of that key back, plus the
 * order (0 for the ordinary promotions, 12 for the multi-purpose ones), and reads the promotion
 * with the lowest level among those that match. Texts are compared trimmed, as the key pads them.
 */
public class GestorPromExt {
    private SQLiteDatabase bd;

    public GestorPromExt(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public PromExt LeePromExt(String cArt, int iPres, int iDiv, int iFam, int iSubfa, int iGru, int iSecc,
                              int iFab, int iMarca, String cCli, int iDirEnvio, int iZona, int iCanal,
                              int iEstab, int iRutRep, int iAge, int iRutMov, int iAgencia, String cTipologia,
                              int iFide, int iVendedor, String cClaA, String cClaC, int iOrden) throws SQLException {
        PromExt oProm = null;
        String cQuery = "SELECT fiPromPrese, fiPromTipo, fdPromCan1, fdPromCan2, fiPromObsPres, "
                + "IFNULL(ffPromFechaIni,''), IFNULL(ffPromFechaFin,''), IFNULL(fcPromDesc,''), "
                + "IFNULL(fcPromFecha,''), IFNULL(fcPromObs,''), fdPromVal, IFNULL(fcPromUnico,'') "
                + "FROM PROMEXT WHERE IFNULL(trim(fcPromArticulo),'') = ? AND fiPromPrese = ? AND fiPromDiv = ? "
                + "AND fiPromFam = ? AND fiPromSubfa = ? AND fiPromGru = ? AND fiPromSecc = ? AND fiPromFab = ? "
                + "AND fiPromMarca = ? AND IFNULL(trim(fcPromCliente),'') = ? AND fiPromDirEnvio = ? "
                + "AND fiPromZona = ? AND fiPromCanal = ? AND fiPromEstab = ? AND fiPromRutRep = ? "
                + "AND fiPromAge = ? AND fiPromRutMov = ? AND fiPromAgencia = ? "
                + "AND IFNULL(trim(fcPromTipologia),'') = ? AND fiPromFide = ? AND fiPromVendedor = ? "
                + "AND IFNULL(trim(fcPromClaA),'') = ? AND IFNULL(trim(fcPromClaC),'') = ? AND fiPromOrden = ? "
                + "ORDER BY fiPromNivel";
        Object[] aKey = {cArt.trim(), iPres, iDiv, iFam, iSubfa, iGru, iSecc, iFab, iMarca, cCli.trim(), iDirEnvio,
                iZona, iCanal, iEstab, iRutRep, iAge, iRutMov, iAgencia, cTipologia.trim(), iFide, iVendedor,
                cClaA.trim(), cClaC.trim(), iOrden};
        String[] aArgs = new String[aKey.length];
        for (int i = 0; i < aKey.length; i++) aArgs[i] = String.valueOf(aKey[i]);
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()) {
            oProm = new PromExt(c.getInt(0), c.getInt(1), c.getFloat(2), c.getFloat(3), c.getInt(4), c.getString(5),
                    c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getFloat(10), c.getString(11));
        }
        c.close();
        return oProm;
    }
}
