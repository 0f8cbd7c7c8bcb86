package welrozo.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;

/**
 * ENCUESTASRESP: a client's answers to a local survey, five answer texts per question
 * (fcEncRP1R1 .. fcEncRP3R5, "" where none was chosen), with the route of the visit.
 */
public class GestorEncuestaResp {
    private SQLiteDatabase bd;

    public GestorEncuestaResp(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Stores the answers; those the client gave before to the same survey are replaced. */
    public void graba(String cCodigo, String cRuta, String cCliente, String cDE,
                      String cP1R1, String cP1R2, String cP1R3, String cP1R4, String cP1R5,
                      String cP2R1, String cP2R2, String cP2R3, String cP2R4, String cP2R5,
                      String cP3R1, String cP3R2, String cP3R3, String cP3R4, String cP3R5) throws SQLException {
        String cCli = MdShared.LPAD(cCliente.trim(), 10);
        bd.execSQL("DELETE FROM ENCUESTASRESP WHERE fiEncRCod = ? AND fcEncRCli = ? AND fiEncRDE = ?",
                new Object[]{cCodigo.trim(), cCli, cDE.trim()});
        bd.execSQL("INSERT INTO ENCUESTASRESP (fiEncRCod, fiEncRRuta, fcEncRCli, fiEncRDE,"
                        + " fcEncRP1R1, fcEncRP1R2, fcEncRP1R3, fcEncRP1R4, fcEncRP1R5,"
                        + " fcEncRP2R1, fcEncRP2R2, fcEncRP2R3, fcEncRP2R4, fcEncRP2R5,"
                        + " fcEncRP3R1, fcEncRP3R2, fcEncRP3R3, fcEncRP3R4, fcEncRP3R5)"
                        + " VALUES (" + MdShared.Repite("?, ", 18) + "?)",
                new Object[]{cCodigo.trim(), cRuta.trim(), cCli, cDE.trim(), cP1R1, cP1R2, cP1R3, cP1R4, cP1R5,
                        cP2R1, cP2R2, cP2R3, cP2R4, cP2R5, cP3R1, cP3R2, cP3R3, cP3R4, cP3R5});
    }
}
