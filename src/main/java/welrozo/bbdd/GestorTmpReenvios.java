package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the TmpReenvio scratch table (documents resent, listed by FrmImpriReenvios, which reads
 * the table itself).
 */
public class GestorTmpReenvios {
    private SQLiteDatabase bd;

    public GestorTmpReenvios(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * The documents (D: PedidosCab with its total, paid and cash) and the collections (C: Cobros)
     * that the database just sent carries, in place of the previous list.
     */
    public void GrabaEnviados() throws SQLException {
        bd.delete("TmpReenvio", null, null);
        GestorPedIVA gesPedIVA = new GestorPedIVA(bd);
        Cursor c = bd.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fdFinImp, fdFinCiva, fdFinCreq, "
                + "fdFianza, fcDocDoc, fcCliente, fdPagado, fdEfec FROM PedidosCab", null);
        while (c.moveToNext()) {
            bd.execSQL("INSERT INTO TmpReenvio VALUES (?, ?, ?, ?, 'D')", new Object[]{
                    c.getString(10).trim() + " " + c.getString(2).trim() + "/" + (int) c.getFloat(5) + " " + c.getString(11).trim(),
                    gesPedIVA.TOTALIZA(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3), c.getInt(4), c.getFloat(5),
                            c.getFloat(6), c.getFloat(7), c.getFloat(8), c.getFloat(9)), c.getFloat(12), c.getFloat(13)});
        }
        c.close();
        bd.execSQL("INSERT INTO TmpReenvio SELECT TRIM(fcCobDocum) || ' ' || TRIM(fcCobSer) || '/' || CAST(fdCobNum AS INTEGER)"
                + " || ' ' || TRIM(fcCobCod), fdCobTotal, fdCobCobrado, fdCobEfectivo, 'C' FROM Cobros");
    }
}
