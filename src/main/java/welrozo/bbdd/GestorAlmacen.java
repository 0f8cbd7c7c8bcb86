package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.Almacen;
import welrozo.beans.MdShared;

/**
 * The van's stock, one Almacen row per article, presentation and DOS, kept in step with the
 * lines of sales, loads and regularisations.
 */
public class GestorAlmacen {

    private SQLiteDatabase bd;

    public GestorAlmacen(SQLiteDatabase bd) {
        this.bd = bd;
    }

    private int siguienteID() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiAlm_Ind) FROM Almacen", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /**
     * Applies one line to the stock, with the same sign rule as GestorAlmacenTRZ.ActuAlmaTRZ: the
     * current quantities (dCan, dUnd) count when cRecu is "R" and are taken out, or added for tipo
     * "D"; the previous ones (dCanAntes, dUndAntes) count when cRecuAntes is "R" and are put back,
     * or taken out for tipo "D". With no row yet, one is inserted from zero.
     */
    public void ActuAlmacen(String cArti, int iPres, String cDOS, float dCan, float dUnd, String cRecu,
                            float dCanAntes, float dUndAntes, String cTipo, String cRecuAntes,
                            int iDeciCan) throws SQLException {
        float dCanYa = 0, dUndYa = 0;
        boolean lYa = false;
        String[] aClave = new String[]{cArti, String.valueOf(iPres), cDOS};

        Cursor c = bd.rawQuery("SELECT fdAlmCan, fdAlmUni FROM Almacen WHERE fcAlmCod = ? AND fiAlmPres = ?"
                + " AND fcAlmDOS = ?", aClave);
        if (c.moveToFirst()) {
            lYa = true;
            dCanYa = c.getFloat(0);
            dUndYa = c.getFloat(1);
        }
        c.close();

        boolean lDevol = cTipo.trim().equals("D");
        if (cRecu.trim().equals("R")) {
            dCanYa = lDevol ? dCanYa + dCan : dCanYa - dCan;
            dUndYa = lDevol ? dUndYa + dUnd : dUndYa - dUnd;
        }
        if (cRecuAntes.trim().equals("R")) {
            dCanYa = lDevol ? dCanYa - dCanAntes : dCanYa + dCanAntes;
            dUndYa = lDevol ? dUndYa - dUndAntes : dUndYa + dUndAntes;
        }

        String cCan = MdShared.FloatToString(dCanYa, iDeciCan);
        String cUnd = MdShared.FloatToString(dUndYa, 0);
        if (lYa) {
            bd.execSQL("UPDATE Almacen SET fdAlmCan = ?, fdAlmUni = ? WHERE fcAlmCod = ? AND fiAlmPres = ?"
                    + " AND fcAlmDOS = ?", new Object[]{cCan, cUnd, cArti, iPres, cDOS});
        } else {
            bd.execSQL("INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{siguienteID(), cArti, iPres, cDOS, cCan, cUnd});
        }
    }

    /** The stock of the article (padded to 15), presentation and DOS, or null when there is none. */
    public Almacen leeAlmacen(String cCodigo, int iPres, String cDOS) throws SQLException {
        Almacen oAlmacen = null;
        Cursor c = bd.rawQuery("SELECT fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni FROM Almacen"
                        + " WHERE fcAlmCod = ? AND fiAlmPres = ? AND fcAlmDOS = ?",
                new String[]{MdShared.LPAD(cCodigo, 15), String.valueOf(iPres), cDOS});
        if (c.moveToFirst()) {
            oAlmacen = new Almacen(c.getString(0), c.getInt(1), c.getString(2), c.getFloat(3), c.getFloat(4));
        }
        c.close();
        return oAlmacen;
    }

    /**
     * Moves the stock (DOS "0") of the escalado sub-lines of one document: the PedidosLin
     * sub-lines of the escalado kind (fiPrETipo 12) that recover stock (fcRecu "R"). As in
     * GestorAlmacenTRZ.SubLineas, action "+" with tipo "V" takes the quantities out and with any
     * other tipo puts them in; action "-" does the reverse.
     */
    public void SubLineasEsca(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum,
                              String cAccion, String cTipo, String cSubLinea, int iDeciCan) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fcArticulo, fiPress, fdCan, fiUnd FROM PedidosLin WHERE fcPed = ?"
                        + " AND fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ? AND fdNum = ?"
                        + " AND fiSubLinea <> 0 AND fiPrETipo = 12 AND TRIM(fcRecu) = 'R'",
                new String[]{cPedido, String.valueOf(iEje), cSer, String.valueOf(iCen), String.valueOf(iTer),
                        MdShared.FloatToString(dNum, 6)});
        // "+" applies a line as current quantities and "-" backs it out as previous ones; tipo "V"
        // goes on as it is and any other as "D", which gives the rule above.
        boolean lMas = cAccion.trim().equals("+");
        String cTipoActu = cTipo.trim().equals("V") ? "V" : "D";
        if (c.moveToFirst()) {
            do {
                if (!c.getString(0).trim().equals("***")) {
                    float dCan = c.getFloat(2), dUnd = c.getFloat(3);
                    ActuAlmacen(c.getString(0), c.getInt(1), "0", lMas ? dCan : 0, lMas ? dUnd : 0, "R",
                            lMas ? 0 : dCan, lMas ? 0 : dUnd, cTipoActu, "R", iDeciCan);
                }
            } while (c.moveToNext());
        }
        c.close();
    }
}
