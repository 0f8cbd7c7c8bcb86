package welrozo.bbdd;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * OrdenDia: the visit order of a route on a weekday as the user rearranged it (FrmOrdVisitas).
 */
public class GestorOrdenDia {
    private SQLiteDatabase bd;

    public GestorOrdenDia(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Removes the stored order of the route on that day, before it is written again. */
    public void borraRuta(int iRuta, String cDia) throws SQLException {
        bd.execSQL("DELETE FROM OrdenDia WHERE fiOrdDiaRuta = ? AND fcOrdDiaDia = ?", new Object[]{iRuta, cDia});
    }

    public void GrabaOrdenRuta(int iRuta, String cDia, int iOrden, String cCliente, int iDirEnvio,
                               String cModificado) throws SQLException {
        bd.execSQL("INSERT INTO OrdenDia (fiOrdDiaRuta, fcOrdDiaDia, fiOrdDiaOrden, fcOrdDiaCliente, fiOrdDiaDirEnvio,"
                        + " fcOrdDiaModificado) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{iRuta, cDia, iOrden, cCliente, iDirEnvio, cModificado});
    }
}
