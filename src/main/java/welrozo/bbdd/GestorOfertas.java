package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Ofertas;

/**
 * OFERTAS. The screens choose an offer from SELECT * FROM Ofertas and keep its key as a fixed
 * string (article, presentation, division, family, subfamily, group, section, manufacturer, brand,
 * client, delivery address, columns 12 to 18, tipology, columns 48 and 49, then the offer id);
 * LeeOferta gets the slices of that key back and reads the offer's conditions. Texts are compared
 * trimmed, as the key pads them.
 */
public class GestorOfertas {
    private SQLiteDatabase bd;

    public GestorOfertas(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public Ofertas LeeOferta(int iInd, String cArt, int iPres, int iDiv, int iFam, int iSub, int iGru, int iSecc,
                             int iFab, int iMar, String cCli, int iDE, int iZon, int iCanal, int iEstab,
                             int iRutRep, int iAge, int iRutMov, int iAgencia, String cTipolo, int iFide,
                             int iVendedor) throws SQLException {
        Ofertas oOfe = null;
        String cQuery = "SELECT fiOfeTipo, IFNULL(fcOfeFecha,''), IFNULL(fOfeDeFec,''), IFNULL(fOfeHaFec,''), "
                + "IFNULL(fcOfeDesc,''), IFNULL(fcOfeObs,''), fiOfeObsPres, IFNULL(fcOfeUnico,''), fiOfeTari, "
                + "fdOfeDto1, fdOfeDto2, fdOfeDto3, fdOfeDto4, fdOfeDto5, fdOfeDto6, "
                + "fdOfePre1, fdOfePre2, fdOfePre3, fdOfePre4, fdOfePre5, fdOfePre6, fdOfeCan, fdOfeAdi, fiOfeApli "
                + "FROM OFERTAS WHERE fiOfeInd = ? AND IFNULL(trim(fcOfeArt),'') = ? AND fiOfePres = ? "
                + "AND fiOfeDiv = ? AND fiOfeFam = ? AND fiOfeSub = ? AND fiOfeGru = ? AND fiOfeSecc = ? "
                + "AND fiOfeFab = ? AND fiOfeMar = ? AND IFNULL(trim(fcOfeCli),'') = ? AND fiOfeDE = ? "
                + "AND fiOfeZon = ? AND fiOfeCanal = ? AND fiOfeEstab = ? AND fiOfeRutRep = ? AND fiOfeAge = ? "
                + "AND fiOfeRutMov = ? AND fiOfeAgencia = ? AND IFNULL(trim(fcOfeTipolo),'') = ? "
                + "AND fiOfeFide = ? AND fiOfeVendedor = ?";
        Object[] aKey = {iInd, cArt.trim(), iPres, iDiv, iFam, iSub, iGru, iSecc, iFab, iMar, cCli.trim(), iDE,
                iZon, iCanal, iEstab, iRutRep, iAge, iRutMov, iAgencia, cTipolo.trim(), iFide, iVendedor};
        String[] aArgs = new String[aKey.length];
        for (int i = 0; i < aKey.length; i++) aArgs[i] = String.valueOf(aKey[i]);
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()) {
            oOfe = new Ofertas(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getInt(6), c.getString(7), c.getInt(8), c.getFloat(9), c.getFloat(10),
                    c.getFloat(11), c.getFloat(12), c.getFloat(13), c.getFloat(14), c.getFloat(15), c.getFloat(16),
                    c.getFloat(17), c.getFloat(18), c.getFloat(19), c.getFloat(20), c.getFloat(21), c.getFloat(22),
                    c.getInt(23));
        }
        c.close();
        return oOfe;
    }
}
