package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.TmpCob;

/**
 * TMPCOB: the pending items of one client staged while collecting. Column 14 (fcM) is the check
 * mark, 21 the pagaré entry (apunte), 31 the split-payment group and 32 (fiTmpModif) is 1 once
 * the row was changed, so FrmPendCobro.GrabaFinal writes it even when unchecked.
 */
public class GestorTmpCob {
    private SQLiteDatabase bd;

    public GestorTmpCob(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpCob", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int Entero(String cQuery, String[] aArgs) {
        int iRes = 0;
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()) iRes = c.getInt(0);
        c.close();
        return iRes;
    }

    public int siguienteID() throws SQLException {
        return Entero("SELECT MAX(fiTmp_Ind) FROM TmpCob", null) + 1;
    }

    /** A new split-payment group number. */
    public int sigMultipleID() throws SQLException {
        return Entero("SELECT MAX(fiTmpMultiple) FROM TmpCob", null) + 1;
    }

    private static TmpCob Fila(Cursor c) {
        return new TmpCob(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getInt(4), c.getInt(5),
                c.getFloat(6), c.getInt(7), c.getFloat(8), c.getFloat(9), c.getFloat(10), c.getString(11),
                c.getString(12), c.getString(13), c.getString(14), c.getFloat(15), c.getString(16),
                c.getString(17), c.getFloat(18), c.getString(19), c.getInt(20), c.getInt(21), c.getFloat(22),
                c.getFloat(23), c.getFloat(24), c.getFloat(25), c.getFloat(26), c.getFloat(27), c.getFloat(28),
                c.getString(29), c.getString(30), c.getInt(31), c.getInt(32));
    }

    /** The row of one pending item (document key, due number and return number), or null. */
    public TmpCob lee(String cDoc, int iEje, String cSer, int iCen, int iTer, float dNum, int iVto, int iDevo)
            throws SQLException {
        TmpCob obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM TmpCob WHERE fcTmpDoc = ? AND fiTmpEje = ? AND fcTmpSer = ?"
                        + " AND fiTmpCen = ? AND fiTmpTer = ? AND fdTmpNum = ? AND fiTmpVto = ? AND fiTmpNumDevo = ?",
                new String[]{cDoc, String.valueOf(iEje), cSer, String.valueOf(iCen), String.valueOf(iTer),
                        String.format(Locale.US, "%f", dNum), String.valueOf(iVto), String.valueOf(iDevo)});
        if (c.moveToFirst()) obj = Fila(c);
        c.close();
        return obj;
    }

    public TmpCob leeInd(int iInd) throws SQLException {
        TmpCob obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM TmpCob WHERE fiTmp_Ind = ?", new String[]{String.valueOf(iInd)});
        if (c.moveToFirst()) obj = Fila(c);
        c.close();
        return obj;
    }

    /** The pagaré entry of a row (0 when none). */
    public int leeApunte(int iInd) throws SQLException {
        return Entero("SELECT fiApunte FROM TmpCob WHERE fiTmp_Ind = ?", new String[]{String.valueOf(iInd)});
    }

    public void GrabaTmp(int iInd, String cDoc, int iEje, String cSer, int iCen, int iTer, float dNum, int iVto,
                         float dPen, float dCob, float dEfe, String cDos, String cFec, String cFeV, float dTotDoc,
                         String cPagare, String cPagVto, float dImpPag, String cTip, int iDevo, int iApunte,
                         String cFcM, float dAppsMovil, float dTarjeta, float dTalon, float dPagare,
                         float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagareVto,
                         int iMultiple) throws SQLException {
        bd.execSQL("INSERT INTO TmpCob (fiTmp_Ind, fcTmpDoc, fiTmpEje, fcTmpSer, fiTmpCen, fiTmpTer, fdTmpNum,"
                        + " fiTmpVto, fdPen, fdCob, fdEfe, fcTmpDos, fcTmpFea, fcTmpFeV, fcM, fdTmpTotDoc, fcTmpPagare,"
                        + " fcTmpPagVto, fdTmpImpPag, fcTmpTip, fiTmpNumDevo, fiApunte, fdTmpAppsMovil, fdTmpTarjeta,"
                        + " fdTmpTalon, fdTmpPagare, fdTmpTransferencia, fdTmpPicos, fdTmpOtros, fcTmpPagareNum,"
                        + " fcTmpPagareVto, fiTmpMultiple, fiTmpModif) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                        + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                new Object[]{iInd, cDoc, iEje, cSer, iCen, iTer, String.format(Locale.US, "%f", dNum), iVto, dPen, dCob, dEfe, cDos, cFec, cFeV,
                        cFcM, dTotDoc, cPagare, cPagVto, dImpPag, cTip, iDevo, iApunte, dAppsMovil, dTarjeta,
                        dTalon, dPagare, dTransferencia, dPicos, dOtros, cPagareNum, cPagareVto, iMultiple});
    }

    /**
     * Ticking collects the whole pending amount, in cash; unticking puts what was collected back
     * as pending and clears the cash and the breakdown.
     */
    public void MarcaCHK(int iInd, boolean lMarca) throws SQLException {
        if (lMarca) {
            bd.execSQL("UPDATE TmpCob SET fdCob = fdPen + fdCob, fdEfe = fdPen + fdCob, fdPen = 0, fcM = '1',"
                    + " fiTmpModif = 1 WHERE fiTmp_Ind = ?", new Object[]{iInd});
        } else {
            bd.execSQL("UPDATE TmpCob SET fdPen = fdPen + fdCob, fdCob = 0, fdEfe = 0, fdTmpAppsMovil = 0,"
                    + " fdTmpTarjeta = 0, fdTmpTalon = 0, fdTmpPagare = 0, fdTmpTransferencia = 0, fdTmpPicos = 0,"
                    + " fdTmpOtros = 0, fcM = '0', fiTmpModif = 1 WHERE fiTmp_Ind = ?", new Object[]{iInd});
        }
    }

    /** The result of the collection dialog for one row, pagaré entry included. */
    public void ReGrabaCHK(int iInd, float dPen, float dCob, float dEfe, String cPagare, String cPagVto,
                           int iApunte, float dAppsMovil, float dTarjeta, float dTalon, float dPagare,
                           float dTransferencia, float dPicos, float dOtros, String cPagareNum, String cPagareVto,
                           int iMultiple) throws SQLException {
        bd.execSQL("UPDATE TmpCob SET fdPen = ?, fdCob = ?, fdEfe = ?, fcTmpPagare = ?, fcTmpPagVto = ?, fiApunte = ?,"
                        + " fdTmpAppsMovil = ?, fdTmpTarjeta = ?, fdTmpTalon = ?, fdTmpPagare = ?,"
                        + " fdTmpTransferencia = ?, fdTmpPicos = ?, fdTmpOtros = ?, fcTmpPagareNum = ?,"
                        + " fcTmpPagareVto = ?, fiTmpMultiple = ?, fiTmpModif = 1 WHERE fiTmp_Ind = ?",
                new Object[]{dPen, dCob, dEfe, cPagare, cPagVto, iApunte, dAppsMovil, dTarjeta, dTalon, dPagare,
                        dTransferencia, dPicos, dOtros, cPagareNum, cPagareVto, iMultiple, iInd});
    }

    /**
     * As ReGrabaCHK but keeping the row's pagaré entry: it is called after ValidaPagares may have
     * tied the row to one.
     */
    public void ReGrabaCHK2(int iInd, float dPen, float dCob, float dEfe, String cPagare, String cPagVto,
                            int iApunte, float dAppsMovil, float dTarjeta, float dTalon, float dPagare,
                            float dTransferencia, float dPicos, float dOtros, String cPagareNum,
                            String cPagareVto, int iMultiple) throws SQLException {
        bd.execSQL("UPDATE TmpCob SET fdPen = ?, fdCob = ?, fdEfe = ?, fcTmpPagare = ?, fcTmpPagVto = ?,"
                        + " fdTmpAppsMovil = ?, fdTmpTarjeta = ?, fdTmpTalon = ?, fdTmpPagare = ?,"
                        + " fdTmpTransferencia = ?, fdTmpPicos = ?, fdTmpOtros = ?, fcTmpPagareNum = ?,"
                        + " fcTmpPagareVto = ?, fiTmpMultiple = ?, fiTmpModif = 1 WHERE fiTmp_Ind = ?",
                new Object[]{dPen, dCob, dEfe, cPagare, cPagVto, dAppsMovil, dTarjeta, dTalon, dPagare,
                        dTransferencia, dPicos, dOtros, cPagareNum, cPagareVto, iMultiple, iInd});
    }

    /**
     * A new pagaré entry. For several documents (lUnoSolo false) it goes on every checked row,
     * which the pagaré pays instead of cash; for one document GrabaApunte ties it to that row.
     */
    public void GrabaPagare(int iApunte, boolean lUnoSolo) throws SQLException {
        if (!lUnoSolo) {
            bd.execSQL("UPDATE TmpCob SET fiApunte = ?, fdEfe = 0, fiTmpModif = 1 WHERE fcM = '1'",
                    new Object[]{iApunte});
        }
    }

    /** Ties one pending item to a pagaré entry. */
    public void GrabaApunte(String cDoc, int iEje, String cSer, int iCen, int iTer, float dNum, int iVto, int iDevo,
                            int iApunte) throws SQLException {
        bd.execSQL("UPDATE TmpCob SET fiApunte = ?, fiTmpModif = 1 WHERE fcTmpDoc = ? AND fiTmpEje = ?"
                        + " AND fcTmpSer = ? AND fiTmpCen = ? AND fiTmpTer = ? AND fdTmpNum = ? AND fiTmpVto = ?"
                        + " AND fiTmpNumDevo = ?",
                new Object[]{iApunte, cDoc, iEje, cSer, iCen, iTer, String.format(Locale.US, "%f", dNum), iVto,
                        iDevo});
    }

    /** Unties every row from a pagaré entry whose lines were dropped. */
    public void AceraApunte(int iApunte) throws SQLException {
        bd.execSQL("UPDATE TmpCob SET fiApunte = 0 WHERE fiApunte = ?", new Object[]{iApunte});
    }
}
