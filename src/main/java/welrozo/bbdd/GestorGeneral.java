package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.General;

/**
 * The single GENERAL row (fiGenCod = 1): read it, and store the agent, vendor and vehicle chosen
 * and the route position and entry mode of the next visit.
 */
public class GestorGeneral {
    private SQLiteDatabase bd;

    public GestorGeneral(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public General leeGeneral() throws SQLException {
        General obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM GENERAL WHERE fiGenCod = 1", null);
        if (c.moveToFirst()) {
            obj = new General(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5),
                    c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11),
                    c.getInt(12), c.getInt(13), c.getInt(14), c.getString(15), c.getString(16),
                    c.getString(17), c.getString(18), c.getString(19), c.getString(20), c.getString(21),
                    c.getString(22), c.getString(23), c.getString(24), c.getString(25), c.getString(26),
                    c.getString(27), c.getString(28), c.getString(29), c.getString(30), c.getInt(31),
                    c.getInt(32), c.getInt(33), c.getInt(34), c.getFloat(35), c.getFloat(36),
                    c.getString(37), c.getString(38), c.getString(39), c.getString(40), c.getString(41),
                    c.getString(42), c.getInt(43), c.getInt(44), c.getInt(45), c.getInt(46), c.getInt(47));
        }
        c.close();
        return obj;
    }

    /** True when this database belongs to a GRE distributor (fcGenDistriGRE = "1"). */
    public boolean DistribuidorGRE() {
        boolean lRes = false;
        Cursor c = bd.rawQuery("SELECT fcGenDistriGRE FROM GENERAL WHERE fiGenCod = 1", null);
        if (c.moveToFirst()) {
            lRes = c.getString(0) != null && c.getString(0).trim().equals("1");
        }
        c.close();
        return lRes;
    }

    /** Agent and vendor chosen in FrmAgentes (codes as the spinners give them, e.g. "007"). */
    public void GrabaAgeVen(String cAge, String cVen) throws SQLException {
        bd.execSQL("UPDATE GENERAL SET fiGenAge = ?, fiGenVen = ? WHERE fiGenCod = 1",
                new Object[]{Integer.parseInt(cAge.trim()), Integer.parseInt(cVen.trim())});
    }

    public void GrabaAgeVehi(int iVeh) throws SQLException {
        bd.execSQL("UPDATE GENERAL SET fiGenVeh = ? WHERE fiGenCod = 1", new Object[]{iVeh});
    }

    /** Entry mode flags (rutero, manual, visita) and the route and order of the next visit. */
    public void GrabaNextVisita(String cRutero, String cManual, String cVisita, int iRuta, int iOrden)
            throws SQLException {
        bd.execSQL("UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = ?, fiGenPosRuta = ?,"
                + " fiGenPosOrden = ? WHERE fiGenCod = 1", new Object[]{cRutero, cManual, cVisita, iRuta, iOrden});
    }

    /** As GrabaNextVisita, plus the weekday and the row of the daily route. */
    public void GrabaNextVisitaDiaria(String cRutero, String cManual, String cVisita, int iRuta, int iOrden,
                                      int iDia, int iInd) throws SQLException {
        bd.execSQL("UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = ?, fiGenPosRuta = ?,"
                + " fiGenPosOrden = ?, fiGenPosDia = ?, fiGenPosInd = ? WHERE fiGenCod = 1",
                new Object[]{cRutero, cManual, cVisita, iRuta, iOrden, iDia, iInd});
    }

    /** Entry mode flags and the client (and delivery address) the user is working with. */
    public void GrabaTipoEntrada(String cRutero, String cManual, String cVisita, String cCli, int iDE)
            throws SQLException {
        bd.execSQL("UPDATE GENERAL SET fcGenRutero = ?, fcGenManual = ?, fcGenVisita = ?, fcGenYaCli = ?,"
                + " fiGenYaDE = ? WHERE fiGenCod = 1", new Object[]{cRutero, cManual, cVisita, cCli, iDE});
    }
}
