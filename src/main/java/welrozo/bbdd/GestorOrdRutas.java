package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;
import welrozo.beans.OrdRutas;

/**
 * ORDRUT: the stops of the routes (route, visit order, client code and DE, visit days, frequency,
 * weekday of the daily routes, shift). fcOrdSwVis holds the visit flags by position: document,
 * collection, incidence, pending collection, imported order ("1" = yes).
 */
public class GestorOrdRutas {
    private SQLiteDatabase bd;

    public GestorOrdRutas(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The client's stop on the route (its visit days and frequency), or null. */
    public OrdRutas Frecuencia(String cCodigo, int iDE, int iRuta) throws SQLException {
        OrdRutas obj = null;
        Cursor c = bd.rawQuery("SELECT fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdDias, fcOrdFreq,"
                        + " fcOrdDiaSem, fcOrdTurno, fcOrdSwVis FROM ORDRUT WHERE fcOrdCli = ? AND fiOrdDE = ? AND fiOrdRuta = ?",
                new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE), String.valueOf(iRuta)});
        if (c.moveToFirst()) {
            obj = new OrdRutas();
            obj.setiInd(c.getInt(0));
            obj.setiCodRuta(c.getInt(1));
            obj.setiOrd(c.getInt(2));
            obj.setcCli(c.getString(3));
            obj.setiDE(c.getInt(4));
            obj.setcDias(c.getString(5));
            obj.setcFreq(c.getString(6));
            obj.setcDiaSem(c.getString(7));
            obj.setcTurno(c.getString(8));
            obj.setcSWVis(c.getString(9));
        }
        c.close();
        return obj;
    }

    /** The client's visit order on the route; 0 when it is not on it. */
    public int OrdenVisita(int iRuta, String cCodigo, int iDE) throws SQLException {
        return Entero("SELECT fiOrdOrden FROM ORDRUT WHERE fiOrdRuta = ? AND fcOrdCli = ? AND fiOrdDE = ?",
                String.valueOf(iRuta), MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE));
    }

    /** The route that visits the client on that weekday (1 Sunday .. 7 Saturday); 0 if none. */
    public int RutaDiaria(String cCodigo, int iDE, int iDiaSem) throws SQLException {
        return Entero("SELECT fiOrdRuta FROM ORDRUT WHERE fcOrdCli = ? AND fiOrdDE = ? AND TRIM(fcOrdDiaSem) = ?",
                MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE), String.valueOf(iDiaSem));
    }

    /** Sets the collection flag (position 2 of fcOrdSwVis) of every stop of the client. */
    public void MarcaCobro(String cCodigo, int iDE, boolean lCobro) throws SQLException {
        Marca("", new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE)}, lCobro);
    }

    /**
     * As MarcaCobro, for the client's stops on that weekday only (daily routes). The stops are kept
     * by weekday, so the work date and the agent select nothing more.
     */
    public void MarcaCobroDiaria(String cCodigo, int iDE, boolean lCobro, String cFecWork, int iAge,
                                 int iDiaSem) throws SQLException {
        Marca(" AND TRIM(fcOrdDiaSem) = ?", new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE),
                String.valueOf(iDiaSem)}, lCobro);
    }

    private void Marca(String cFiltro, String[] aArgs, boolean lCobro) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiOrd_Ind, fcOrdSwVis FROM ORDRUT WHERE fcOrdCli = ? AND fiOrdDE = ?" + cFiltro,
                aArgs);
        if (c.moveToFirst()) {
            do {
                // The flags keep their length (at least five); "10100" with a collection gives "11100".
                String cSW = c.getString(1) == null ? "" : c.getString(1);
                if (cSW.length() < 5) {
                    cSW = MdShared.RPAD(cSW, 5);
                }
                cSW = cSW.substring(0, 1) + (lCobro ? "1" : "0") + cSW.substring(2);
                bd.execSQL("UPDATE ORDRUT SET fcOrdSwVis = ? WHERE fiOrd_Ind = ?", new Object[]{cSW, c.getInt(0)});
            } while (c.moveToNext());
        }
        c.close();
    }

    private int Entero(String cQuery, String... aArgs) throws SQLException {
        int iRes = 0;
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()) {
            iRes = c.getInt(0);
        }
        c.close();
        return iRes;
    }
}
