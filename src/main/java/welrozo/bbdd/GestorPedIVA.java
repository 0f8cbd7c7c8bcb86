package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

/**
 * PEDIDOSIVA: the VAT breakdown of a document, one row per VAT type.
 */
public class GestorPedIVA {
    private SQLiteDatabase bd;

    public GestorPedIVA(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Total of a document: its bases with their VAT and surcharge, plus the financing base, its
     * VAT and surcharge, and the deposit, all taken from the header.
     */
    public float TOTALIZA(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, float dFinImp,
                          float dFinCiva, float dFinCreq, float dFianza) throws SQLException {
        float dTot = 0;
        Cursor c = bd.rawQuery("SELECT SUM(fdIvBas + fdIvCiva + fdIvCreq) FROM PedidosIVA WHERE fcIvPed = ?"
                        + " AND fiIvEje = ? AND fcIvSer = ? AND fiIvCen = ? AND fiIvTer = ? AND fdIvNum = ?",
                new String[]{cPed, String.valueOf(iEje), cSer, String.valueOf(iCen), String.valueOf(iTer),
                        String.format(Locale.US, "%f", dNum)});
        if (c.moveToFirst()) dTot = c.getFloat(0);
        c.close();
        return dTot + dFinImp + dFinCiva + dFinCreq + dFianza;
    }

    /** The document's breakdown as the totals left it in TmpIvas, in place of the one it had. */
    public void GrabaTmpIvas(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        Object[] aClave = new Object[]{cPed, iEje, cSer, iCen, iTer, dNum};
        bd.execSQL("DELETE FROM PedidosIVA WHERE fcIvPed = ? AND fiIvEje = ? AND fcIvSer = ? AND fiIvCen = ?"
                + " AND fiIvTer = ? AND fdIvNum = ?", aClave);
        bd.execSQL("INSERT INTO PedidosIVA (fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva,"
                + " fdIvReq, fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR,"
                + " fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC) SELECT ?, ?, ?, ?, ?, ?,"
                + " fiTmpTip, fdTmpIva, fdTmpReq, fdTmpSub, fdTmpBaD, fdTmpDto, fdTmpBas, fdTmpBasPV, fdTmpBasTR,"
                + " fdTmpCiva, fdTmpCivaPV, fdTmpCivaTR, fdTmpCreq, fdTmpCreqPV, fdTmpCreqTR, fdTmpBasProm,"
                + " fdTmpCivaSC, fdTmpCreqSC FROM TmpIvas", aClave);
    }
}
