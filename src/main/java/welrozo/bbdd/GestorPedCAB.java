/*
 * Reads one document header from PEDIDOSCAB by its six-part key and turns the row into a
 * PedidosCab, converting the movement and supply dates from their stored form to the screen form
 * on the way. The number part of the key is bound as text with six decimals and a dot, whatever
 * the device locale, so 12.0 is sent as 12.000000 and not 12,000000.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.PedidosCab;

/**
 * PEDIDOSCAB: document headers, read by their key (order, year, series, centre, terminal,
 * number).
 */
public class GestorPedCAB {
    /**
     * Connection handed in by the caller; this class neither opens nor closes it.
     */
    private SQLiteDatabase bd;

    public GestorPedCAB(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The header of one document, or null when it does not exist. */
    public PedidosCab leePedido(String cPedido, int iEje, String cSerie, int iCentro, int iTermi, float dNumero)
            throws SQLException {
        PedidosCab obj = null;
        // The select list is positional: each getter below reads by index, so adding or moving a
        // column means shifting every index after it.
        Cursor c = bd.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcDos, "
                + "fcFechaMov, fcFechaSum, fcHoraMov, fiAge, fiVen, fcCliente, fiDE, fcNomFis, fcNomCom, fcNIF, "
                + "fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFProv, fcProveedor, fcAlbaranNE, fcPedidoNE, "
                + "fiTari, fiAgencia, fiCanal, fiEstab, fiFide, fcFacTipologia, fiRutMov, fiRutRepa, fiForPago, "
                + "fiRegFis, fcRegFisReq, fcPV, fcTipoPV, fcTR, fcTipoTR, fiIvaProm, fdDtoQto, fdDtoMer, fcFacLog, "
                + "fdLogImporte, fcGesFac, fdGesFacImp, fdFinPorce, fiFinIVA, fdFinPorIva, fdFinPorReq, fdFinImp, "
                + "fdFinCiva, fdFinCreq, fdFianza, fdPagado, fdEfec FROM PEDIDOSCAB "
                + "WHERE fcPedido = ? AND fiEje = ? AND fcSerie = ? AND fiCentro = ? AND fiTermi = ? AND fdNumero = ?",
                new String[]{cPedido, String.valueOf(iEje), cSerie, String.valueOf(iCentro), String.valueOf(iTermi),
                        String.format(Locale.US, "%f", dNumero)});
        // Only the first matching row is read; without a match the method returns null.
        if (c.moveToFirst()) {
            // Indices 9 and 10 go through Fecha; the hour at 11 and every other text is passed on
            // as stored.
            obj = new PedidosCab(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3), c.getInt(4),
                    c.getFloat(5), c.getString(6), c.getString(7), c.getString(8), Fecha(c.getString(9)),
                    Fecha(c.getString(10)), c.getString(11), c.getInt(12), c.getInt(13), c.getString(14),
                    c.getInt(15), c.getString(16), c.getString(17), c.getString(18), c.getString(19),
                    c.getString(20), c.getString(21), c.getString(22), c.getString(23), c.getString(24),
                    c.getString(25), c.getString(26), c.getString(27), c.getInt(28), c.getInt(29),
                    c.getInt(30), c.getInt(31), c.getInt(32), c.getString(33), c.getInt(34), c.getInt(35),
                    c.getInt(36), c.getInt(37), c.getString(38), c.getString(39), c.getString(40),
                    c.getString(41), c.getString(42), c.getInt(43), c.getFloat(44), c.getFloat(45),
                    c.getString(46), c.getFloat(47), c.getString(48), c.getFloat(49), c.getFloat(50),
                    c.getInt(51), c.getFloat(52), c.getFloat(53), c.getFloat(54), c.getFloat(55),
                    c.getFloat(56), c.getFloat(57), c.getFloat(58), c.getFloat(59));
        }
        c.close();
        return obj;
    }

    /** yyyyMMdd as stored to dd/MM/yyyy as the screens use it; other values pass unchanged. */
    private static String Fecha(String cFecha) {
        // A null, or anything that is not eight characters after trimming, comes back untouched,
        // so a value already in slashed form is not cut up a second time.
        if (cFecha == null || cFecha.trim().length() != 8) return cFecha;
        String c = cFecha.trim();
        // Slices the trimmed text by position, so padding cannot shift the pieces: 12345678
        // becomes 78/56/1234.
        return c.substring(6, 8) + "/" + c.substring(4, 6) + "/" + c.substring(0, 4);
    }
}
