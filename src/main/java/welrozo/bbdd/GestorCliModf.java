package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.ClienteEmail;
import welrozo.beans.MdShared;

/**
 * The e-mail addresses kept for clients in CLIMAIL (fcEMCod, fiEMDE, fcEMmail).
 */
public class GestorCliModf {
    private SQLiteDatabase bd;

    public GestorCliModf(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The client's e-mail with its CLIENTES data (empty when the client is not in CLIENTES), or
     * null when none is kept. With several rows the last one stored wins.
     */
    public ClienteEmail LeeEmail(String cCodigo, int iDE) throws SQLException {
        ClienteEmail obj = null;
        Cursor c = bd.rawQuery("SELECT IFNULL(CLIENTES.fiCli_Ind, 0), CLIMAIL.fcEMCod, CLIMAIL.fiEMDE,"
                        + " IFNULL(CLIENTES.fcCliNomFis, ''), IFNULL(CLIENTES.fcCliNomCom, ''), IFNULL(CLIENTES.fcCliPers, ''),"
                        + " IFNULL(CLIENTES.fcCliCif, ''), CLIMAIL.fcEMmail"
                        + " FROM CLIMAIL LEFT JOIN CLIENTES ON CLIMAIL.fcEMCod = CLIENTES.fcCliCod AND CLIMAIL.fiEMDE = CLIENTES.fiCliDE"
                        + " WHERE CLIMAIL.fcEMCod = ? AND CLIMAIL.fiEMDE = ? ORDER BY CLIMAIL.fiEM_Ind",
                new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE)});
        if (c.moveToLast()) {
            obj = new ClienteEmail(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7));
        }
        c.close();
        return obj;
    }
}
