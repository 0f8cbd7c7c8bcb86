/*
 * Reads and removes the lot rows (PedLinTRZ) of one document, which every query picks by the
 * six-part document key in CLAVE. Clave turns that key, plus any extra line values, into string
 * arguments in the same order as the placeholders. Each query adds its own conditions after CLAVE
 * and passes the matching values as extras.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

/**
 * PEDLINTRZ: the lots of the document lines. fiTRZNum numbers the lot rows of one document.
 */
public class GestorPedLinTRZ {
    private SQLiteDatabase bd;

    /**
     * Six placeholders; any condition appended after it must have its value passed through Clave's
     * extra arguments, in the same order.
     */
    private static final String CLAVE = " WHERE fcTRZPedido = ? AND fiTRZEje = ? AND fcTRZSerie = ?"
            + " AND fiTRZCentro = ? AND fiTRZTermi = ? AND fdTRZNumero = ?";

    public GestorPedLinTRZ(SQLiteDatabase bd) {
        this.bd = bd;
    }

    private static String[] Clave(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum,
                                  Object... aMas) {
        String[] aRes = new String[6 + aMas.length];
        aRes[0] = cPed;
        aRes[1] = String.valueOf(iEje);
        aRes[2] = cSer;
        aRes[3] = String.valueOf(iCen);
        aRes[4] = String.valueOf(iTer);
        // The document number is sent with a decimal point whatever the device locale, with six
        // decimals: 125 becomes "125.000000".
        aRes[5] = String.format(Locale.US, "%f", dNum);
        // Extras fill aRes[6] onwards: AnulaLinea's line and sub-line land in aRes[6] and aRes[7].
        for (int i = 0; i < aMas.length; i++) aRes[6 + i] = String.valueOf(aMas[i]);
        return aRes;
    }

    public int siguienteID() throws SQLException {
        int iRes = 0;
        // Takes the maximum over the whole table, unlike LineaNEXT, which counts within one
        // document; an empty table gives a NULL maximum, read as 0, so the first id is 1.
        Cursor c = bd.rawQuery("SELECT MAX(fiTRZ_Ind) FROM PedLinTRZ", null);
        if (c.moveToFirst()) iRes = c.getInt(0);
        c.close();
        return iRes + 1;
    }

    /** Number for the next lot row of the document. */
    public int LineaNEXT(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        int iRes = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTRZNum) FROM PedLinTRZ" + CLAVE, Clave(cPed, iEje, cSer, iCen, iTer, dNum));
        if (c.moveToFirst()) iRes = c.getInt(0);
        c.close();
        return iRes + 1;
    }

    /** Removes the lots of one line or sub-line. */
    public void AnulaLinea(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea,
                           int iSubLinea) throws SQLException {
        bd.execSQL("DELETE FROM PedLinTRZ" + CLAVE + " AND fiTRZLin = ? AND fiTRZSub = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, iLinea, iSubLinea));
    }

    /**
     * Removes the lots of sub-lines that no longer exist in PEDIDOSLIN; called after
     * GestorPedLIN.BorraEscalado has removed the scale sub-lines.
     */
    public void BorraEscalado(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum)
            throws SQLException {
        // Rows with fiTRZSub 0 are never removed here, and a sub-line keeps its lots while a
        // PedidosLin row with the same key, line and sub-line remains.
        bd.execSQL("DELETE FROM PedLinTRZ" + CLAVE + " AND fiTRZSub <> 0 AND NOT EXISTS (SELECT 1 FROM PedidosLin L"
                        + " WHERE L.fcPed = fcTRZPedido AND L.fiEje = fiTRZEje AND L.fcSer = fcTRZSerie"
                        + " AND L.fiCen = fiTRZCentro AND L.fiTer = fiTRZTermi AND L.fdNum = fdTRZNumero"
                        + " AND L.fiLinea = fiTRZLin AND L.fiSubLinea = fiTRZSub)",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum));
    }

    /** Removes the lots of every sub-line numbered iSubLinea. */
    public void BorraSubLineas(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iSubLinea)
            throws SQLException {
        // Matches the sub-line number in every line of the document, not in just one line.
        bd.execSQL("DELETE FROM PedLinTRZ" + CLAVE + " AND fiTRZSub = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, iSubLinea));
    }
}
