/*
 * Works out which PrEX gift tier a pedido reaches and adds that tier's gift articles to the pedido
 * as lines. fxPxE first checks four conditions: a flag character in the general settings, a blank
 * origin province, a positive total and a client flag character. It then reads the PrEX conditions
 * and, for policy type 12, scans the PrxTabPolPro rows whose key matches pcPolCla. The threshold
 * columns of each row pick a tier, and that tier's gift slots are written to gestorTmpSel,
 * numbered from 1, while the reached tier, its article count and the next tier are kept in fields.
 * NuevaPrEX then turns either those gestorTmpSel entries or the TmpNewArt rows into lines through
 * gestorPEDLIN and LineaPREX. The pedido key fields, db and the temp-table managers are used
 * without null checks, so they must be set before fxPxE runs.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorTmpNew;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.TmpSelAs;

/**
 * Realiza los cálculos de totales del pedido.
 */

public class FrmTotales extends Activity {
    /**
     * Read only through getPlus(); PrEX goes ahead only when the character at index 7 is "1".
     */
    private General oGeneral;
    /**
     * Read only through getCliSW(); PrEX goes ahead only when the character at index 21 is "1".
     */
    private Cliente oCliente;
    /**
     * Gift list for one pass: fxPxE writes it with Graba using consecutive numbers from 1, and
     * NuevaPrEX reads it back by number with lee.
     */
    private GestorTmpSel gestorTmpSel;
    /**
     * Gives NuevaPrEX the last line number and the subline count of the pedido, computed again
     * before every gift line.
     */
    private GestorPedLIN gestorPEDLIN;
    /**
     * These six fields together form the pedido key, passed unchanged to LineaLAST and
     * NumSubLineas; pcShEmisor goes through StringToInteger on every call.
     */
    private String pcShPedido;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;
    /**
     * A blank value after trim stops PrEX; otherwise its first 85 characters are the key searched
     * in PrxTabPolPro.
     */
    private String pcPolCla;
    /**
     * These footer totals are set to 0 at the start of every fxPxE run, before any PrEX check, so
     * they are zero even when PrEX is skipped.
     */
    private float pdTOTALBases;
    private float pdPieGesFac;
    private int piPieGesTiva;
    private float pdPieLogi;
    private int piPieLogTiva;
    /**
     * PrEX runs only when this is blank after trim.
     */
    private String pcProvNota;
    /**
     * Last gift entry read by NuevaPrEX; it is replaced on every pass and is null when lee finds
     * no entry for that number.
     */
    private TmpSelAs oTmpSelAs;
    /**
     * Every tier threshold is compared against this total; it starts at 0, and a value of 0 or
     * less stops PrEX at the positive-total check.
     */
    private float pdTOTALREGA = 0;
    /**
     * After a scan that wrote gifts, piOkTramo holds the reached tier (1 to 5), piNumArtOkTramo
     * holds that tier's article count, which bounds the NuevaPrEX loop, and piSigTramo holds the
     * next tier or 0; after a scan with no gifts, all three are reset as shown in fxPxE.
     */
    private int piSigTramo = 0, piOkTramo = 0, piNumArtOkTramo = 0;
    /**
     * Holds the exact query text used for the tier scan.
     */
    private String pcClaTramo;
    /**
     * Only the value 12 leads to the tier scan.
     */
    private int piPolTip;
    /**
     * The result of lee12(12) decides which source NuevaPrEX turns into lines.
     */
    private GestorTmpNew gestorTmpNew;
    /**
     * All raw queries in this class run on this handle, so it must be open before fxPxE or
     * NexTramo is called.
     */
    private SQLiteDatabase db;

    /**
     * Drops the fractional part toward zero by a narrowing cast: 3.7f gives 3.0f and -3.7f gives
     * -3.0f; NaN gives 0, and values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE
     * before being widened back to float.
     */
    public float TruncaENT(float d) {
        float dRes;
        int m;

        m = (int) d;
        dRes = m;

        return dRes;
    }

    // Procesa los Tramos de PrEX
    private void fxPxE() {
        // liTramo and liNumArt end up with the tier and article count of the last row that
        // qualifies; liO counts gifts written across all rows and is used as the next entry
        // number.
        int liNumArt;
        int liTramo;
        int liO;
        liTramo = 0;
        liNumArt = 0;
        liO = 0;

        // Totales por Grupos de Base, a Efecto IVA
        BaseTOTAL();
        // Both base-total routines run before pdTOTALREGA is copied into the local total, so the
        // threshold checks see whatever they leave there.
        BaseTOTALT();

        // Inicia Totales Pantalla
        pdPieLogi = 0;
        // Logistics and management footer values are cleared on every run, whether or not PrEX
        // applies.
        piPieLogTiva = 0;
        pdPieGesFac = 0;
        piPieGesTiva = 0;
        pdTOTALBases = 0;
        // Local copy taken once; every threshold comparison below uses this single value.
        float pdTOTAL = pdTOTALREGA;

        // Procesa Promociones Especiales PrEX
        if (oGeneral.getPlus().substring(7, 8).trim().equals("1")) {
            // NO PrEX si Provincia Origen es Terceros
            if (pcProvNota.trim().equals("")) {
                // NO PrEX si el Total no es positivo
                if (pdTOTAL > 0) {
                    // NO PrEX si Cliente NO permite PrEX
                    if (oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                        // Busca y Analiza PrEX
                        piPolTip = 0;
                        // Type and key are cleared before LeeCondicionesPREX, so if it reads
                        // nothing, the blank-key check below stops processing instead of reusing
                        // the previous pedido's key.
                        pcPolCla = "";
                        // Gift numbering restarts at 1 for each pass.
                        liO = 0;
                        // Runs before LeeCondicionesPREX and before any Graba of this pass.
                        gestorTmpSel.Acerado();
                        // Lee Condiciones de PrEX
                        LeeCondicionesPREX();
                        // When the key is blank, the method returns with piSigTramo, piOkTramo and
                        // piNumArtOkTramo still holding their values from an earlier run.
                        if (!pcPolCla.trim().equals("")) {
                            // Only policy type 12 has tiers to scan; any other type ends here
                            // without touching the tier fields.
                            if (piPolTip == 12) {
                                try {
                                    // The key matched is the first 85 characters of pcPolCla.
                                    String cQuery = "SELECT * FROM PrxTabPolPro" + " WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0, 85) + "'";

                                    Cursor rdr2 = db.rawQuery(cQuery, null);

                                    // Every matching row is scanned, not only the first, so gifts
                                    // from several rows add up in gestorTmpSel.
                                    if (rdr2.moveToFirst()) {
                                        do {
                                            // Condiciones
                                            if (rdr2.getFloat(2) != 0) { // <- Byte 2
                                                if (pdTOTAL >= rdr2.getFloat(2)) { // <- Byte 2
                                                    // Each further level moves up one tier only when its
                                                    // column is nonzero and not above the total; the
                                                    // first level that fails selects the tier below it.
                                                    // Example: thresholds 100, 200, 0, 0, 0 with a total
                                                    // of 250 pass columns 2 and 3 and fail column 4
                                                    // because it is 0, so tier 2 is chosen; a total of
                                                    // 150 gives tier 1, and 50 gives nothing.
                                                    if (rdr2.getFloat(3) != 0 && pdTOTAL >= rdr2.getFloat(3)) { // <- Byte 3
                                                        if (rdr2.getFloat(4) != 0 && pdTOTAL >= rdr2.getFloat(4)) { // <- Byte 4
                                                            if (rdr2.getFloat(5) != 0 && pdTOTAL >= rdr2.getFloat(5)) { // <- Byte 5
                                                                // Reaching column 6 and passing it selects tier 5,
                                                                // the highest; failing only this check selects tier
                                                                // 4.
                                                                if (rdr2.getFloat(6) != 0 && pdTOTAL >= rdr2.getFloat(6)) { // <- Byte 6
                                                                    // Nº de Artículos del 5º Tramo
                                                                    liTramo = 5;
                                                                    // Column layout by tier t: the article count is in
                                                                    // column 66+t (67 to 71), the four gift codes are in
                                                                    // columns 4t+3 to 4t+6, the presentations are 20
                                                                    // columns after their code and the quantities are 40
                                                                    // columns after it. Tier 5 therefore uses codes 23
                                                                    // to 26, presentations 43 to 46 and quantities 63 to
                                                                    // 66.
                                                                    liNumArt = rdr2.getInt(71); // <- Byte 71
                                                                    // Artículos del 5º Tramo
                                                                    if (!rdr2
                                                                            .getString(23)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(63) != 0) { // <- Byte 23&63
                                                                        // A slot is written only when its code is non-blank
                                                                        // and its quantity is nonzero, and liO goes up
                                                                        // first, so entries are numbered without gaps.
                                                                        // Example: if only the first and third slots are
                                                                        // filled, they become entries 1 and 2.
                                                                        liO++;
                                                                        // The arguments are entry number, code, presentation
                                                                        // and quantity, the same order that NuevaPrEX reads
                                                                        // back with getCod, getPres and getCan.
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(23),
                                                                                rdr2.getInt(43),
                                                                                rdr2.getFloat(63));
                                                                    }
                                                                    // Second slot of tier 5: code 24, presentation 44,
                                                                    // quantity 64.
                                                                    if (!rdr2
                                                                            .getString(24)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(64) != 0) { // <- Byte 24&64
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(24),
                                                                                rdr2.getInt(44),
                                                                                rdr2.getFloat(64));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(25)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(65) != 0) { // <- Byte 25&65
                                                                        // Third slot of tier 5: code 25, presentation 45,
                                                                        // quantity 65.
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(25),
                                                                                rdr2.getInt(45),
                                                                                rdr2.getFloat(65));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(26)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(66) != 0) { // <- Byte 26&66
                                                                        // Fourth slot of tier 5: code 26, presentation 46,
                                                                        // quantity 66.
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(26),
                                                                                rdr2.getInt(46),
                                                                                rdr2.getFloat(66));
                                                                    }
                                                                } else {
                                                                    // Nº de Artículos del 4º Tramo
                                                                    liTramo = 4;
                                                                    // Tier 4: the count is in column 70, and the slots
                                                                    // use codes 19 to 22 with presentations 39 to 42 and
                                                                    // quantities 59 to 62.
                                                                    liNumArt = rdr2.getInt(70); // <- Byte 70
                                                                    // Artículos del 4º Tramo
                                                                    if (!rdr2
                                                                            .getString(19)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(59) != 0) { // <- Byte 19&59
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(19),
                                                                                rdr2.getInt(39),
                                                                                rdr2.getFloat(59));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(20)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(60) != 0) { // <- Byte 20&60
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(20),
                                                                                rdr2.getInt(40),
                                                                                rdr2.getFloat(60));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(21)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(61) != 0) { // <- Byte 21&61
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(21),
                                                                                rdr2.getInt(41),
                                                                                rdr2.getFloat(61));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(22)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(62) != 0) { // <- Byte 22&62
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(22),
                                                                                rdr2.getInt(42),
                                                                                rdr2.getFloat(62));
                                                                    }
                                                                }
                                                            } else {
                                                                // Nº de Artículos del 3º Tramo
                                                                liTramo = 3;
                                                                // Tier 3: the count is in column 69, and the slots
                                                                // use codes 15 to 18 with presentations 35 to 38 and
                                                                // quantities 55 to 58.
                                                                liNumArt = rdr2.getInt(69); // <- Byte 69
                                                                // Artículos del 3º Tramo
                                                                if (!rdr2
                                                                        .getString(15)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(55) != 0) { // <- Byte 15&55
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(15),
                                                                            rdr2.getInt(35),
                                                                            rdr2.getFloat(55));
                                                                }
                                                                if (!rdr2
                                                                        .getString(16)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(56) != 0) { // <- Byte 16&56
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(16),
                                                                            rdr2.getInt(36),
                                                                            rdr2.getFloat(56));
                                                                }
                                                                if (!rdr2
                                                                        .getString(17)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(57) != 0) { // <- Byte 17&57
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(17),
                                                                            rdr2.getInt(37),
                                                                            rdr2.getFloat(57));
                                                                }
                                                                if (!rdr2
                                                                        .getString(18)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(58) != 0) { // <- Byte 18&58
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(18),
                                                                            rdr2.getInt(38),
                                                                            rdr2.getFloat(58));
                                                                }
                                                            }
                                                        } else {
                                                            // Nº de Artículos del 2º Tramo
                                                            liTramo = 2;
                                                            // Tier 2: the count is in column 68, and the slots
                                                            // use codes 11 to 14 with presentations 31 to 34 and
                                                            // quantities 51 to 54.
                                                            liNumArt = rdr2.getInt(68); // <- Byte 68
                                                            // Artículos del 2º Tramo
                                                            if (!rdr2.getString(11).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(51) != 0) { // <- Byte 11&51
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(11),
                                                                        rdr2.getInt(31),
                                                                        rdr2.getFloat(51));
                                                            }
                                                            if (!rdr2.getString(12).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(52) != 0) { // <- Byte 12&52
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(12),
                                                                        rdr2.getInt(32),
                                                                        rdr2.getFloat(52));
                                                            }
                                                            if (!rdr2.getString(13).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(53) != 0) { // <- Byte 13&53
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(13),
                                                                        rdr2.getInt(33),
                                                                        rdr2.getFloat(53));
                                                            }
                                                            if (!rdr2.getString(14).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(54) != 0) { // <- Byte 14&54
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(14),
                                                                        rdr2.getInt(34),
                                                                        rdr2.getFloat(54));
                                                            }
                                                        }
                                                    } else {
                                                        // Nº de Artículos del 1º Tramo
                                                        liTramo = 1;
                                                        // Tier 1: the count is in column 67, and the slots
                                                        // use codes 7 to 10 with presentations 27 to 30 and
                                                        // quantities 47 to 50.
                                                        liNumArt = rdr2.getInt(67); // <- Byte 67
                                                        // Artículos del 1º Tramo
                                                        if (!rdr2.getString(7).trim().equals("")
                                                                && rdr2.getFloat(47) != 0) { // <- Byte 7&47
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(7),
                                                                    rdr2.getInt(27),
                                                                    rdr2.getFloat(47));
                                                        }
                                                        if (!rdr2.getString(8).trim().equals("")
                                                                && rdr2.getFloat(48) != 0) { // <- Byte 8&48
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(8),
                                                                    rdr2.getInt(28),
                                                                    rdr2.getFloat(48));
                                                        }
                                                        if (!rdr2.getString(9).trim().equals("")
                                                                && rdr2.getFloat(49) != 0) { // <- Byte 9&49
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(9),
                                                                    rdr2.getInt(29),
                                                                    rdr2.getFloat(49));
                                                        }
                                                        if (!rdr2.getString(10).trim().equals("")
                                                                && rdr2.getFloat(50) != 0) { // <- Byte 10&50
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(10),
                                                                    rdr2.getInt(30),
                                                                    rdr2.getFloat(50));
                                                        }
                                                    }
                                                }
                                            }
                                        } while (rdr2.moveToNext());
                                    }
                                    // The cursor is closed here, before NexTramo runs the same
                                    // query again.
                                    rdr2.close();
                                    // Compruebo si hay Artículos Regalo
                                    pcClaTramo = cQuery;
                                    // Dependiendo de los Artículos Regalo que haya, hace
                                    // una cosa o otra
                                    if (liO != 0) {
                                        // Tier and count must be stored before NuevaPrEX is
                                        // called, because its loop over gestorTmpSel stops at
                                        // piNumArtOkTramo.
                                        piOkTramo = liTramo;
                                        piNumArtOkTramo = liNumArt;
                                        // Devuelvo el siguiente Tramo
                                        piSigTramo = NexTramo(cQuery, pdTOTAL, piOkTramo);
                                        // Añado el/los Artículo/s
                                        NuevaPrEX();
                                    } else {
                                        // El siguiente Tramo será el tramo 1
                                        piSigTramo = 1;

                                        // No hay Artículos Regalo
                                        piNumArtOkTramo = 0;
                                        // When no gift was written, the next tier is 1 and the
                                        // reached tier and count are 0, even if a row met a
                                        // threshold but all its slots were blank or had zero
                                        // quantity.
                                        piOkTramo = 0;
                                    }

                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the query again, reads only its first row, and returns iTramo+1 when the threshold
     * column of the next tier (column iTramo+2) is nonzero; otherwise it returns 0. Example:
     * iTramo 2 with 300 in column 4 returns 3, and with 0 there returns 0. Tier 5, or any value
     * outside 1 to 4, always returns 0.
     */
    private int NexTramo(String cQuery, float pdTOTAL, int iTramo) {
        // Abro consulta
        int iRes = 0;
        try {
            Cursor rdr2 = db.rawQuery(cQuery, null);
            // No matching row leaves the result at 0.
            if (rdr2.moveToFirst()) {
                if (iTramo == 1) {
                    if (rdr2.getFloat(3) != 0) {
                        iRes = 2;
                    }
                }
                if (iTramo == 2) {
                    if (rdr2.getFloat(4) != 0) {
                        iRes = 3;
                    }
                }
                if (iTramo == 3) {
                    if (rdr2.getFloat(5) != 0) {
                        iRes = 4;
                    }
                }
                if (iTramo == 4) {
                    if (rdr2.getFloat(6) != 0) {
                        iRes = 5;
                    }
                }
            }
        } catch (Exception e) {
            // A failed query returns 0, the same as when there is no next tier.
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Adds one pedido line per gift through LineaPREX. Each line gets the pedido's last line
     * number and the next subline number, taken either from gestorTmpSel entries 1 to
     * piNumArtOkTramo or from every TmpNewArt row of type 12 'P'.
     */
    private void NuevaPrEX() {
        int liLin;
        int liSul;
        String lcObsArt;
        int liObsPrs;
        float ldCalCanPrE;
        int liNumArt;
        boolean lOK;
        // liNumArt is the gestorTmpSel entry number and goes up by one before every read, so the
        // first entry read is 1.
        liNumArt = 0;
        liObsPrs = 0;
        liLin = 0;
        liSul = 0;
        ldCalCanPrE = 0;
        lcObsArt = "";
        // Si lee12(12) devuelve 0 se recorren los Artículos Regalo grabados en gestorTmpSel;
        // si no, los de TmpNewArt de tipo 12
        if (gestorTmpNew.lee12(12) == 0) {
            // The do-while runs at least once and stops when liNumArt reaches piNumArtOkTramo. A
            // count of 3 reads entries 1, 2 and 3, and a count of 0 still reads entry 1 once.
            do {
                lOK = true;
                // Line and subline are looked up again on every pass instead of once before the
                // loop; liSul is the current subline count of that line plus one.
                liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero);
                liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie,
                        piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;
                liNumArt++;
                try {
                    // An entry that is missing (null) or whose read throws is skipped, but the
                    // loop still moves on to the next number.
                    oTmpSelAs = gestorTmpSel.lee(liNumArt);
                    if (oTmpSelAs != null) {
                        lcObsArt = oTmpSelAs.getCod();
                        liObsPrs = oTmpSelAs.getPres();
                        ldCalCanPrE = oTmpSelAs.getCan();
                    } else {
                        lOK = false;
                    }
                } catch (Exception e) {
                    lOK = false;
                }
                // Only entries read without error reach LineaPREX, so values left from an earlier
                // entry are never reused.
                if (lOK) {
                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                }
            } while (!(liNumArt >= piNumArtOkTramo));
        } else {
            // In this branch every TmpNewArt row of type 12 'P' becomes a line; piNumArtOkTramo
            // and gestorTmpSel are not consulted.
            String cQuery = "SELECT * FROM TmpNewArt" +
                    " WHERE TmpNewArt.fiTmpTip = 12 " +
                    " AND TmpNewArt.fcTmpTip = 'P'";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero);
                    // As in the other branch, the subline is the current count plus one, computed
                    // for each row.
                    liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie,
                            piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;
                    // Columns 5, 6 and 9 give the code, presentation and quantity, passed in the
                    // same order as in the gestorTmpSel branch.
                    lcObsArt = rdr1.getString(5);
                    liObsPrs = rdr1.getInt(6);
                    ldCalCanPrE = rdr1.getFloat(9);
                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                } while (rdr1.moveToNext());
            }
            // If the query returns no rows, no line is added.
            rdr1.close();
        }
    }

}
