package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;
import welrozo.beans.NEClientes;

/**
 * NECLIENTES: clients linked to a provider for its delivery notes, with the code the provider
 * knows the client by (fcNECliCodOrigen) and the provider's negotiated table (fiNECliTabNego).
 */
public class GestorNECli {
    private SQLiteDatabase bd;

    public GestorNECli(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The client's link to the provider, or null; DE as "7" or "007". */
    public NEClientes LeeNECli(String cProveedor, String cCodigo, String cDE) throws SQLException {
        NEClientes obj = null;
        Cursor c = bd.rawQuery("SELECT fcNECliProv, fcNECliCod, fiNECliDE, fcNECliCodOrigen, fiNECliTabNego FROM NECLIENTES"
                + " WHERE TRIM(fcNECliProv) = ? AND fcNECliCod = ? AND fiNECliDE = ?", Args(cProveedor, cCodigo, cDE));
        if (c.moveToFirst()) {
            obj = new NEClientes(c.getString(0), c.getString(1), c.getInt(2), c.getString(3), c.getInt(4));
        }
        c.close();
        return obj;
    }

    /** The provider's negotiated table for the client; 0 when the client is not linked to it. */
    public int TabNego(String cProveedor, String cCodigo, String cDE) throws SQLException {
        int iRes = 0;
        Cursor c = bd.rawQuery("SELECT fiNECliTabNego FROM NECLIENTES WHERE TRIM(fcNECliProv) = ? AND fcNECliCod = ?"
                + " AND fiNECliDE = ?", Args(cProveedor, cCodigo, cDE));
        if (c.moveToFirst()) {
            iRes = c.getInt(0);
        }
        c.close();
        return iRes;
    }

    /** How many providers the client is linked to (0 = none). */
    public int VinculadoCli(String cCodigo, String cDE) throws SQLException {
        int iRes = 0;
        Cursor c = bd.rawQuery("SELECT COUNT(*) FROM NECLIENTES WHERE fcNECliCod = ? AND fiNECliDE = ?",
                new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(MdShared.StringToInteger(cDE))});
        if (c.moveToFirst()) {
            iRes = c.getInt(0);
        }
        c.close();
        return iRes;
    }

    private String[] Args(String cProveedor, String cCodigo, String cDE) {
        return new String[]{cProveedor.trim(), MdShared.LPAD(cCodigo.trim(), 10),
                String.valueOf(MdShared.StringToInteger(cDE))};
    }
}
