/*
 * Inserts one AUDITORIA row per call. The public Graba passes 0 for latitude and longitude and
 * hands everything to the static Graba, which GestorAuditoriaGPS also calls with a real position,
 * so both classes write through one INSERT.
 */
package welrozo.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * AUDITORIA: one row per incident or event (code of INCIDENCIAS), with the client, route stop,
 * document, agent, amount and comment, stamped with the date and time (yyyyMMdd HH:mm:ss, so the
 * text sorts by time).
 */
public class GestorAuditoria {
    private SQLiteDatabase bd;

    public GestorAuditoria(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void Graba(int iCodigo, String cCliente, int iDirecc, int iRuta, int iOrden, String cDocum,
                      String cSerie, int iCentro, int iTerminal, float dNumero, int iAgente, float dImporte,
                      String cComent) throws SQLException {
        Graba(bd, iCodigo, cCliente, iDirecc, iRuta, iOrden, cDocum, cSerie, iCentro, iTerminal, dNumero, iAgente,
                dImporte, cComent, 0, 0);
    }

    static void Graba(SQLiteDatabase bd, int iCodigo, String cCliente, int iDirecc, int iRuta, int iOrden,
                      String cDocum, String cSerie, int iCentro, int iTerminal, float dNumero, int iAgente,
                      float dImporte, String cComent, double dLatitud, double dLongitud) throws SQLException {
        // Taken when the row is written, from the device clock in its default time zone.
        String cFecha = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).format(new Date());
        // fiAud_Ind is left out, so SQLite gives it the next rowid because it is an INTEGER
        // PRIMARY KEY. The sixteen values must stay in the same order as the sixteen listed
        // columns.
        bd.execSQL("INSERT INTO AUDITORIA (fiAudCodigo, fcAudCliente, fiAudDirecc, fiAudRuta, fiAudOrden, fcAudDocum,"
                        + " fcAudSerie, fiAudCentro, fiAudTerminal, fdAudNumero, fiAudAgente, fdAudImporte, fcAudCom,"
                        + " fcAudFecha, fdAudLatitud, fdAudLongitud) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{iCodigo, cCliente, iDirecc, iRuta, iOrden, cDocum, cSerie, iCentro, iTerminal, dNumero,
                        iAgente, dImporte, cComent, cFecha, dLatitud, dLongitud});
    }
}
