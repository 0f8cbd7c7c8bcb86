/*
 * Reads, counts, sums, deletes and renumbers the rows of PedidosLin for one document at a time.
 * Every query appends CLAVE to the table name and takes its bind values from Clave, with any extra
 * values following in the same order as the extra placeholders after the key. Entero and Suma run
 * single-value queries and give 0 when no row comes back. New lines take LineaNEXT, the highest
 * number plus one, so deleting lines leaves gaps; Renumera closes them and carries the matching
 * lot rows in PedLinTRZ along.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.PedidosLin;

/**
 * PEDIDOSLIN: the lines of a document. Every method takes the document key (order, year, series,
 * centre, terminal, number); line numbers start at 1 and sub-lines (offers, promotions, scales)
 * hang from a line with fiSubLinea 1, 2, ... (99999 is a temporary sub-line of the totals screens).
 */
public class GestorPedLIN {
    /**
     * Connection handed in by the caller; it is used for every query and never closed here.
     */
    private SQLiteDatabase bd;

    /**
     * Starts with WHERE so it can follow the table name directly; further conditions are added
     * with AND. Its six placeholders must stay in step with the first six values Clave produces.
     */
    private static final String CLAVE = " WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ?"
            + " AND fdNum = ?";

    public GestorPedLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Key values as bind arguments, followed by any extra ones. */
    private static String[] Clave(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum,
                                  Object... aMas) {
        // Six key slots plus one per extra value, all as strings because rawQuery and these calls
        // take String arguments.
        String[] aRes = new String[6 + aMas.length];
        aRes[0] = cPed;
        aRes[1] = String.valueOf(iEje);
        aRes[2] = cSer;
        aRes[3] = String.valueOf(iCen);
        aRes[4] = String.valueOf(iTer);
        // Formatted with six decimals and Locale.US, as the header and VAT readers do, so 7.5
        // binds as 7.500000 on any device.
        aRes[5] = String.format(Locale.US, "%f", dNum);
        // The extras must be passed in the order their placeholders appear after the key; an int 3
        // becomes "3".
        for (int i = 0; i < aMas.length; i++) aRes[6 + i] = String.valueOf(aMas[i]);
        return aRes;
    }

    /**
     * Returns the first column of the first row; a query that returns no row leaves the result at
     * 0.
     */
    private int Entero(String cQuery, String[] aArgs) {
        int iRes = 0;
        Cursor c = bd.rawQuery(cQuery, aArgs);
        // MAX, MIN and COUNT always return one row; a NULL from MAX or MIN over no rows reads as 0
        // through the cursor.
        if (c.moveToFirst()) iRes = c.getInt(0);
        c.close();
        return iRes;
    }

    /**
     * Float counterpart of Entero, used for the SUM queries; a SUM over no rows gives NULL, read
     * here as 0.
     */
    private float Suma(String cQuery, String[] aArgs) {
        float dRes = 0;
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()) dRes = c.getFloat(0);
        c.close();
        return dRes;
    }

    /**
     * Highest row id over the whole table, across every document, plus one; an empty table gives
     * 1. No placeholders, so no arguments.
     */
    public int siguienteID() throws SQLException {
        return Entero("SELECT MAX(fiPedLin_Ind) FROM PedidosLin", null) + 1;
    }

    /** One line or sub-line, or null. */
    public PedidosLin leePedidoLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea,
                                   int iSubLinea) throws SQLException {
        PedidosLin obj = null;
        // The 138 columns, indices 0 to 137, are read positionally into the PedidosLin
        // constructor; the list and the getters below must be changed together.
        Cursor c = bd.rawQuery("SELECT fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo, fiPress, "
                + "fcSiPress, fcSiDOS, fcDesc, fiTIVA, fcTipArt, fiSecc, fiDiv, fiFam, fiSf, fiGru, fiFab, fiMar, "
                + "fcSiUnd, fiMedi, fdMulti, fdUCom, fdULog, fdULoB, fdCalB, fdUAlm, fiUnd, fdCANAlm, fdCANBas, "
                + "fdCANLog, fdCANCom, fdCANCsm, fdCan, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmTar, fcEnvAlmTaV, "
                + "fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdEnvBasTar, fcEnvBasTaV, fdEnvBasCan, fcEnvLogCod, "
                + "fiEnvLogPrs, fdEnvLogTar, fcEnvLogTaV, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComTar, "
                + "fcEnvComTaV, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fdEnvCsmTar, fcEnvCsmTaV, fdEnvCsmCan, "
                + "fcEnvPesCod, fiEnvPesPrs, fdEnvPesTar, fcEnvPesTaV, fdEnvPesCan, fdTara, fdPrecio, fcTDto, "
                + "fdDto, fcDtoPP, fdIPV, fiGTR, fcEsEnv, fcDep, fcFia, fdFia, fdPesAlm, fdPesLog, fdPesCom, "
                + "fdPesCsm, fdVolAlm, fdVolLog, fdVolCom, fdVolCsm, fiProm, fcRet, fcCoE, fcCoECla, fiCoETip, "
                + "fdCoEVal, fiCoEApli, fdCoEPreRES, fcCoETipRES, fdCoEDtoRES, fdCoEPreAJU, fcCoELab, fcOfe, "
                + "fcOfeCla, fiOfeTip, fdOfeValor, fdOfeAdi, fiOfeApli, fdOfePreRES, fcOfeTipRES, fdOfeDtoRES, "
                + "fcOfeLabel, fcPrE, fcPrECla, fiPrETipo, fdPrEVal, fdPrEAdi, fcTrz, fcRecu, fcForNum, fdPrTarifa, "
                + "fcInci, fcUltVta, fdUndCan, fdUndTol, fdTamU, fdTamC, fdPrAju, fcTeleventa, fcClaveLP, fcQuinL, "
                + "fcHRL, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP, fdPrEExterna, fcPrERefeEsta, "
                + "fiReserva, fcProvision, fcDepoExc FROM PedidosLin "
                + CLAVE + " AND fiLinea = ? AND fiSubLinea = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, iLinea, iSubLinea));
        // Only the first match is used; with no match the result stays null.
        if (c.moveToFirst()) {
            obj = new PedidosLin(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3), c.getInt(4),
                    c.getFloat(5), c.getInt(6), c.getInt(7), c.getString(8), c.getInt(9),
                    c.getString(10), c.getString(11), c.getString(12), c.getInt(13), c.getString(14),
                    c.getInt(15), c.getInt(16), c.getInt(17), c.getInt(18), c.getInt(19), c.getInt(20),
                    c.getInt(21), c.getString(22), c.getInt(23), c.getFloat(24), c.getFloat(25),
                    c.getFloat(26), c.getFloat(27), c.getFloat(28), c.getFloat(29), c.getInt(30),
                    c.getFloat(31), c.getFloat(32), c.getFloat(33), c.getFloat(34), c.getFloat(35),
                    c.getFloat(36), c.getString(37), c.getInt(38), c.getFloat(39), c.getString(40),
                    c.getFloat(41), c.getString(42), c.getInt(43), c.getFloat(44), c.getString(45),
                    c.getFloat(46), c.getString(47), c.getInt(48), c.getFloat(49), c.getString(50),
                    c.getFloat(51), c.getString(52), c.getInt(53), c.getFloat(54), c.getString(55),
                    c.getFloat(56), c.getString(57), c.getInt(58), c.getFloat(59), c.getString(60),
                    c.getFloat(61), c.getString(62), c.getInt(63), c.getFloat(64), c.getString(65),
                    c.getFloat(66), c.getFloat(67), c.getFloat(68), c.getString(69), c.getFloat(70),
                    c.getString(71), c.getFloat(72), c.getInt(73), c.getString(74), c.getString(75),
                    c.getString(76), c.getFloat(77), c.getFloat(78), c.getFloat(79), c.getFloat(80),
                    c.getFloat(81), c.getFloat(82), c.getFloat(83), c.getFloat(84), c.getFloat(85),
                    c.getInt(86), c.getString(87), c.getString(88), c.getString(89), c.getInt(90),
                    c.getFloat(91), c.getInt(92), c.getFloat(93), c.getString(94), c.getFloat(95),
                    c.getFloat(96), c.getString(97), c.getString(98), c.getString(99), c.getInt(100),
                    c.getFloat(101), c.getFloat(102), c.getInt(103), c.getFloat(104), c.getString(105),
                    c.getFloat(106), c.getString(107), c.getString(108), c.getString(109),
                    c.getInt(110), c.getFloat(111), c.getFloat(112), c.getString(113),
                    c.getString(114), c.getString(115), c.getFloat(116), c.getString(117),
                    c.getString(118), c.getFloat(119), c.getFloat(120), c.getFloat(121),
                    c.getFloat(122), c.getFloat(123), c.getString(124), c.getString(125),
                    c.getString(126), c.getString(127), c.getString(128), c.getString(129),
                    c.getString(130), c.getString(131), c.getString(132), c.getFloat(133),
                    c.getString(134), c.getInt(135), c.getString(136), c.getString(137));
        }
        c.close();
        return obj;
    }

    /** Highest line number of the document, 0 when it has none. */
    public int LineaLAST(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        // Sub-lines carry their parent's fiLinea, so the maximum counts them too and a document
        // with no rows gives 0.
        return Entero("SELECT MAX(fiLinea) FROM PedidosLin" + CLAVE, Clave(cPed, iEje, cSer, iCen, iTer, dNum));
    }

    /** Number for a new line: the highest plus one. */
    public int LineaNEXT(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        return LineaLAST(cPed, iEje, cSer, iCen, iTer, dNum) + 1;
    }

    /** How many sub-lines hang from line iLinea. */
    public int NumSubLineas(int iLinea, String cPed, int iEje, String cSer, int iCen, int iTer, float dNum)
            throws SQLException {
        // Counts every non-zero sub-line of the line, the temporary 99999 ones included.
        return Entero("SELECT COUNT(*) FROM PedidosLin" + CLAVE + " AND fiLinea = ? AND fiSubLinea <> 0",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, iLinea));
    }

    public boolean YaExisteLi(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea,
                              int iSubLinea) throws SQLException {
        // True when at least one row has that line and sub-line; it does not tell whether there
        // are several.
        return Entero("SELECT COUNT(*) FROM PedidosLin" + CLAVE + " AND fiLinea = ? AND fiSubLinea = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, iLinea, iSubLinea)) > 0;
    }

    /** The first main line (sub-line 0) of the article and presentation, 0 when there is none. */
    public int QueLinea(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cArt,
                        String cPress) throws SQLException {
        // MIN picks the lowest-numbered main line when the same article and presentation appear on
        // more than one.
        return Entero("SELECT MIN(fiLinea) FROM PedidosLin" + CLAVE
                        + " AND fiSubLinea = 0 AND fcArticulo = ? AND fiPress = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, cArt, cPress));
    }

    /**
     * As QueLinea, but only a line the sheet has opened and not yet confirmed (fcTeleventa "1"),
     * so that in modify mode each entry makes its own line.
     */
    public int QueLineaModi(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cArt,
                            String cPress) throws SQLException {
        // Same lookup restricted to fcTeleventa '1'; a matching line in any other state is not
        // returned, so the caller gets 0 and opens a new one.
        return Entero("SELECT MIN(fiLinea) FROM PedidosLin" + CLAVE
                        + " AND fiSubLinea = 0 AND fcArticulo = ? AND fiPress = ? AND fcTeleventa = '1'",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, cArt, cPress));
    }

    /** Quantity of the article and presentation over all lines of the document. */
    public float SumCan(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cArt,
                        String cPress) throws SQLException {
        // There is no sub-line filter, so quantities on sub-lines of the same article and
        // presentation are added in as well.
        return Suma("SELECT SUM(fdCan) FROM PedidosLin" + CLAVE + " AND fcArticulo = ? AND fiPress = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, cArt, cPress));
    }

    /**
     * Quantity over the lines whose division (criterion "0"), family ("1"), group ("2"), section
     * ("3"), maker ("4") or brand ("5") is cCod; any other criterion means family.
     */
    public float SumCanCriterio(String cCriterio, String cPed, int iEje, String cSer, int iCen, int iTer,
                                float dNum, String cCod) throws SQLException {
        // Only one of these fixed column names is ever put into the SQL text; cCod itself is bound
        // as a value.
        String cCol;
        // Trimmed first, so " 2" selects fiGru. cCriterio must not be null, as trim on it would
        // throw.
        switch (cCriterio.trim()) {
            case "0": cCol = "fiDiv"; break;
            case "2": cCol = "fiGru"; break;
            case "3": cCol = "fiSecc"; break;
            case "4": cCol = "fiFab"; break;
            case "5": cCol = "fiMar"; break;
            // Criterion "1" lands here together with any unknown value.
            default: cCol = "fiFam";
        }
        // For criterion "3" and cCod "15" this sums fdCan over the document's rows with fiSecc =
        // 15, sub-lines included.
        return Suma("SELECT SUM(fdCan) FROM PedidosLin" + CLAVE + " AND " + cCol + " = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, cCod));
    }

    /** Removes the scale sub-lines (promotion type 12) that FrmEscalados writes. */
    public void BorraEscalado(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum)
            throws SQLException {
        bd.execSQL("DELETE FROM PedidosLin" + CLAVE + " AND fiSubLinea <> 0 AND fiPrETipo = 12",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum));
    }

    /** Removes every sub-line numbered iSubLinea (the totals screens use 99999). */
    public void BorraSubLineas(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iSubLinea)
            throws SQLException {
        // Matches that sub-line number under every line of the document, not under a single one.
        bd.execSQL("DELETE FROM PedidosLin" + CLAVE + " AND fiSubLinea = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, iSubLinea));
    }

    public void BorraUnaSubli(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea,
                              int iSubLinea) throws SQLException {
        // With iSubLinea 0 this deletes only the main row and leaves its sub-lines; QuitaLin takes
        // the other path for that case.
        bd.execSQL("DELETE FROM PedidosLin" + CLAVE + " AND fiLinea = ? AND fiSubLinea = ?",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum, iLinea, iSubLinea));
    }

    /** Removes one line; removing a main line (sub-line 0) takes its sub-lines with it. */
    public void QuitaLin(String cPed, int iLinea, int iSubLinea, int iEje, String cSer, int iCen, int iTer,
                         float dNum) throws SQLException {
        // A main line is deleted by line number alone, so every row sharing that fiLinea goes with
        // it.
        if (iSubLinea == 0) {
            bd.execSQL("DELETE FROM PedidosLin" + CLAVE + " AND fiLinea = ?",
                    Clave(cPed, iEje, cSer, iCen, iTer, dNum, iLinea));
        } else {
            BorraUnaSubli(cPed, iEje, cSer, iCen, iTer, dNum, iLinea, iSubLinea);
        }
    }

    /**
     * Numbers the lines again 1, 2, 3... in their order, sub-lines and lots (PEDLINTRZ) moving with
     * their line. Lines only move down, so going up the list never meets a number still in use.
     */
    public void Renumera(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum) throws SQLException {
        // DISTINCT gives one entry per line, main and sub-lines together, in ascending order,
        // which the renumbering below depends on.
        Cursor c = bd.rawQuery("SELECT DISTINCT fiLinea FROM PedidosLin" + CLAVE + " ORDER BY fiLinea",
                Clave(cPed, iEje, cSer, iCen, iTer, dNum));
        int iNueva = 0;
        while (c.moveToNext()) {
            int iVieja = c.getInt(0);
            iNueva++;
            // Lines already at their position are skipped, so an unbroken document makes no
            // updates.
            if (iVieja != iNueva) {
                // Moves every row of the old number, the main line and its sub-lines, in one
                // statement.
                bd.execSQL("UPDATE PedidosLin SET fiLinea = ?" + CLAVE + " AND fiLinea = ?",
                        Mueve(iNueva, Clave(cPed, iEje, cSer, iCen, iTer, dNum, iVieja)));
                // The lot rows of the same document and old line get the same new number, keeping
                // them tied to their line.
                bd.execSQL("UPDATE PedLinTRZ SET fiTRZLin = ? WHERE fcTRZPedido = ? AND fiTRZEje = ?"
                                + " AND fcTRZSerie = ? AND fiTRZCentro = ? AND fiTRZTermi = ? AND fdTRZNumero = ?"
                                + " AND fiTRZLin = ?",
                        Mueve(iNueva, Clave(cPed, iEje, cSer, iCen, iTer, dNum, iVieja)));
            }
        }
        // Closed only after the loop, since each update is made while the list of old numbers is
        // still being read.
        c.close();
    }

    /** The new value followed by the key arguments, for an UPDATE ... SET x = ? WHERE key. */
    private static Object[] Mueve(int iNueva, String[] aClave) {
        // The SET placeholder comes before the WHERE ones, so the new value goes first, then the
        // key and the old line: Mueve(2, key with "3") gives 2, the six key values, "3".
        Object[] aRes = new Object[aClave.length + 1];
        aRes[0] = iNueva;
        System.arraycopy(aClave, 0, aRes, 1, aClave.length);
        return aRes;
    }
}
