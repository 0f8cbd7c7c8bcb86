/*
 * Forwards every argument unchanged, position included, to GestorAuditoria's static Graba on its
 * own handle, and keeps no other state.
 */
package welrozo.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The audit row of GestorAuditoria with the device's position, used when the GPS is on.
 */
public class GestorAuditoriaGPS {
    private SQLiteDatabase bd;

    public GestorAuditoriaGPS(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void Graba(int iCodigo, String cCliente, int iDirecc, int iRuta, int iOrden, String cDocum,
                      String cSerie, int iCentro, int iTerminal, float dNumero, int iAgente, float dImporte,
                      String cComent, double dLatitud, double dLongitud) throws SQLException {
        // Package-private access reaches that static method, so both classes write through one
        // INSERT with one timestamp format.
        GestorAuditoria.Graba(bd, iCodigo, cCliente, iDirecc, iRuta, iOrden, cDocum, cSerie, iCentro, iTerminal,
                dNumero, iAgente, dImporte, cComent, dLatitud, dLongitud);
    }
}
