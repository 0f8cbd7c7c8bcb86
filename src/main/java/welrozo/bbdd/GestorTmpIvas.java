package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.TmpIvas;

/**
 * TMPIVAS: one row per VAT type while a document is totalled, with the rates in force on the
 * document date (IVAS) and the bases and tax amounts worked out by the totals screens.
 */
public class GestorTmpIvas {
    private SQLiteDatabase bd;

    public GestorTmpIvas(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpIvas", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a row for every VAT type of IVAS with the rate and surcharge of its latest row dated on
     * or before cFecha (dd/MM/yyyy), and a row for type 0 (no VAT) when IVAS has none. Returns the
     * VAT type the fiscal regime iRegFis forces on all lines (REGIMEN.fcRegTipo), or -1.
     */
    public int IniIVAS(String cFecha, int iRegFis) throws SQLException {
        String cDia = cFecha == null ? "" : cFecha.trim();
        if (cDia.length() >= 10) cDia = cDia.substring(6, 10) + cDia.substring(3, 5) + cDia.substring(0, 2);
        // Rows come by type and date, so the last row read of each type is the one in force.
        Cursor c = bd.rawQuery("SELECT fiIvaCod, fdIvaIva, fdIvaReq FROM Ivas WHERE fcIvaFec <= ?"
                + " ORDER BY fiIvaCod, fcIvaFec", new String[]{cDia});
        boolean lCero = false;
        int iTip = -1;
        float dIva = 0, dReq = 0;
        while (c.moveToNext()) {
            if (c.getInt(0) != iTip && iTip != -1) {
                Graba(iTip, dIva, dReq);
            }
            iTip = c.getInt(0);
            dIva = c.getFloat(1);
            dReq = c.getFloat(2);
            if (iTip == 0) lCero = true;
        }
        if (iTip != -1) Graba(iTip, dIva, dReq);
        c.close();
        if (!lCero) Graba(0, 0, 0);

        int iRes = -1;
        c = bd.rawQuery("SELECT fcRegTipo FROM Regimen WHERE fiRegCod = ?", new String[]{String.valueOf(iRegFis)});
        if (c.moveToFirst() && c.getString(0) != null && c.getString(0).trim().matches("\\d+")) {
            iRes = Integer.parseInt(c.getString(0).trim());
        }
        c.close();
        return iRes;
    }

    private void Graba(int iTip, float dIva, float dReq) {
        bd.execSQL("INSERT INTO TmpIvas (fiTmpTip, fdTmpIva, fdTmpReq, fdTmpSub, fdTmpBaD, fdTmpDto, fdTmpBas,"
                + " fdTmpBasPV, fdTmpBasTR, fdTmpCiva, fdTmpCivaPV, fdTmpCivaTR, fdTmpCreq, fdTmpCreqPV, fdTmpCreqTR,"
                + " fdTmpBasProm, fdTmpCivaSC, fdTmpCreqSC) VALUES (?, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)",
                new Object[]{iTip, dIva, dReq});
    }

    /** The row of one VAT type, or null when there is none. */
    public TmpIvas LeeTmpIvas(int iTip) throws SQLException {
        TmpIvas obj = null;
        Cursor c = bd.rawQuery("SELECT fiTmpTip, fdTmpIva, fdTmpReq, fdTmpSub, fdTmpBaD, fdTmpBas, fdTmpBasPV,"
                + " fdTmpBasTR, fdTmpBasProm FROM TmpIvas WHERE fiTmpTip = ?", new String[]{String.valueOf(iTip)});
        if (c.moveToFirst()) {
            obj = new TmpIvas(c.getInt(0), c.getFloat(1), c.getFloat(2), c.getFloat(3), c.getFloat(4),
                    c.getFloat(5), c.getFloat(6), c.getFloat(7), c.getFloat(8));
        }
        c.close();
        return obj;
    }

    /** Stores the line bases of a type: subtotal, discountable base, PV, TR and promotion bases. */
    public void Acumula(int iTip, float dSub, float dBaD, float dBasPV, float dBasTR, float dBasProm)
            throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpSub = ?, fdTmpBaD = ?, fdTmpBasPV = ?, fdTmpBasTR = ?, fdTmpBasProm = ?"
                + " WHERE fiTmpTip = ?", new Object[]{dSub, dBaD, dBasPV, dBasTR, dBasProm, iTip});
    }

    /** Stores the footer discount and the taxable base of a type. */
    public void AcumulaI(int iTip, float dDto, float dBas) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpDto = ?, fdTmpBas = ? WHERE fiTmpTip = ?", new Object[]{dDto, dBas, iTip});
    }

    /** Stores the taxable base of a type (after logistics or invoicing fee were added). */
    public void AcumulaBas(int iTip, float dBas) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpBas = ? WHERE fiTmpTip = ?", new Object[]{dBas, iTip});
    }

    /** Stores the VAT and surcharge amounts of a type (general, promotion, PV and TR parts). */
    public void AcumulaIVAS(int iTip, float dCiva, float dCivaSC, float dCivaPV, float dCivaTR, float dCreq,
                            float dCreqSC, float dCreqPV, float dCreqTR) throws SQLException {
        bd.execSQL("UPDATE TmpIvas SET fdTmpCiva = ?, fdTmpCivaSC = ?, fdTmpCivaPV = ?, fdTmpCivaTR = ?,"
                        + " fdTmpCreq = ?, fdTmpCreqSC = ?, fdTmpCreqPV = ?, fdTmpCreqTR = ? WHERE fiTmpTip = ?",
                new Object[]{dCiva, dCivaSC, dCivaPV, dCivaTR, dCreq, dCreqSC, dCreqPV, dCreqTR, iTip});
    }
}
