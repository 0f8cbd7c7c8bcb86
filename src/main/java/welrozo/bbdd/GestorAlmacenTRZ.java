/*
 * Keeps the AlmacenTRZ table in step with trace rows. Each write method reads the quantity row
 * keyed by code, fiTrzPres and a lote padded to 20, applies a movement, then updates the row,
 * deletes it once fdTRZCanti is exactly zero, or in some methods inserts a new row under an id
 * from siguienteID. ActuAlmaTRZ applies one movement taken from its arguments. SubLineas,
 * AnulaLineaLotes and BorraTodo walk the PedLinTRZ rows of an order and look each up in PedidosLin
 * for its article, fiPress and fcRecu, while AnuLinLotesTras does the same from TrasLinTRZ and
 * TrasLin. HayTRZ and leeAlmacenTRZ only read. Every method uses the one SQLiteDatabase given to
 * the constructor, binds string keys as parameters and writes numeric keys and quantities into the
 * SQL text.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.AlmacenTRZ;
import welrozo.beans.MdShared;

/**
 * Each public method runs its SELECT, UPDATE, DELETE and INSERT statements one after another
 * without opening a transaction of its own, so a failure part way through leaves the earlier
 * writes in place unless the caller wraps the call in one.
 */
public class GestorAlmacenTRZ {
    // atributos
    private SQLiteDatabase bd;

    // constructor
    public GestorAlmacenTRZ(SQLiteDatabase bd_) {
        // The handle is only stored; no method here opens or closes it, so the caller owns its
        // lifetime.
        bd = bd_;
    }

    /**
     * Returns one more than the largest fiTRZ_Ind, so a stored maximum of 41 gives 42. The id is
     * not reserved: ActuAlmaTRZ, AnulaLineaLotes and BorraTodo call this immediately before their
     * INSERT, so the new row takes the next id over what is stored at that moment.
     */
    public int siguienteID() throws SQLException {
        int ultimaReca = 0;
        String cQuery = "SELECT MAX(fiTRZ_Ind) FROM AlmacenTRZ";
        Cursor c = bd.rawQuery(cQuery, null);
        // MAX yields a single result row, so this loop runs once and ultimaReca ends up holding
        // that maximum.
        if (c.moveToFirst()) {
            do {
                ultimaReca = c.getInt(0);
            } while (c.moveToNext());
            c.close();
        }
        return ultimaReca + 1;
    }

    // hayTrazabilidadArtillo
    public boolean HayTRZ(String cArti, int iPres) throws SQLException {
        // Reports whether any AlmacenTRZ row exists for the code and fiTrzPres, whatever its lote;
        // cArti is bound exactly as passed in.
        String cQuery;
        Cursor cursor;
        boolean lRes = false;

        // iPres is written into the SQL text as three zero-padded digits under Locale.US, so 7
        // becomes 007, while the code goes in as a bound parameter.
        cQuery = "SELECT fcTRZCodigo FROM AlmacenTRZ "
                + "WHERE AlmacenTRZ.fcTRZCodigo = ?"
                + " AND AlmacenTRZ.fiTrzPres = "
                + String.format(Locale.US,"%03d",iPres);
        cursor = bd.rawQuery(cQuery, new String[]{cArti});
        // Any returned row sets lRes, and an empty result leaves it false.
        if (cursor.moveToFirst()) {
            do {
                lRes = true;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lRes;
    }

    // ActualizaAlmacenLote
    public void ActuAlmaTRZ(String cArti, int iPres, String cLote,
                            String cFecCad, String cFecCon, String cFecEnv,
                            String cFecFab,
                            float dCanSalida, float dUniSalida, float dSinSalida,
                            String cRecu,
                            float dCanEntrada, float dUniEntrada, float dSinEntrada,
                            String cTipo,
                            String cRecuAntes, int iDeciCan, String cAnula) throws SQLException {

        // Applies one movement to the AlmacenTRZ row for cArti, iPres and the padded lote. It
        // reads the current quantities, which are zero when no row exists. It applies the salida
        // amounts when cRecu is "R" and the entrada amounts when cRecuAntes is "R". It then
        // deletes, updates or inserts the row. cLote, cRecu, cTipo and cRecuAntes must be non-null
        // because each one is trimmed.
        String cQuery;
        Cursor cursor;
        Cursor cursor1;
        // iNum counts matching rows only to decide lYa; the quantities themselves come from the
        // second query.
        int iNum = 0;
        float dCanYa = 0;
        float dUniYa = 0;
        float dSinYa = 0;
        boolean lYa = false;
        int iInd = 0;
        String cLote1 = "";
        Object[] aArgs;

        // A blank or all-space cLote skips the whole method, so nothing is read or written.
        if(!cLote.trim().equals("")) {
            // The padded cLote1 is used in the lookup, the update, the delete and the insert
            // below, so all of them address the same key.
            cLote1 = MdShared.LPAD(cLote, 20);
            cQuery = "SELECT fcTRZCodigo FROM AlmacenTRZ "
                    + "WHERE AlmacenTRZ.fcTRZCodigo = ?"
                    + " AND AlmacenTRZ.fiTrzPres = "
                    + String.format(Locale.US,"%03d", iPres)
                    + " AND AlmacenTRZ.fcTRZLote = ?";
            // cArti is bound unchanged while the lote uses the padded cLote1.
            cursor = bd.rawQuery(cQuery, new String[]{cArti, cLote1});
            if (cursor.moveToFirst()) {
                do {
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();

            // When several rows share the key, the loop below keeps the last row's quantities, and
            // the later UPDATE or DELETE applies to every one of those rows.
            if (!(iNum == 0)) {
                lYa = true;

                cQuery = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti FROM AlmacenTRZ "
                        + "WHERE AlmacenTRZ.fcTRZCodigo = ?"
                        + " AND AlmacenTRZ.fiTrzPres = "
                        + String.format(Locale.US,"%03d", iPres)
                        + " AND AlmacenTRZ.fcTRZLote = ?";
                cursor1 = bd.rawQuery(cQuery, new String[]{cArti, cLote1});
                if (cursor1.moveToFirst()) {
                    do {
                        dCanYa = cursor1.getFloat(0);
                        dUniYa = cursor1.getFloat(1);
                        dSinYa = cursor1.getFloat(2);
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }

            // With cRecu "R", a cTipo of "D" adds the salida amounts and any other cTipo subtracts
            // them. For example, a stored 10 with dCanSalida 3 gives 13 for "D" and 7 otherwise.
            if (cRecu.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dSinYa = dSinYa + dSinSalida;
                    dCanYa = dCanYa + dCanSalida;
                    dUniYa = dUniYa + dUniSalida;
                } else {
                    dSinYa = dSinYa - dSinSalida;
                    dCanYa = dCanYa - dCanSalida;
                    dUniYa = dUniYa - dUniSalida;
                }
            }
            // cRecuAntes uses the opposite sign: "D" subtracts the entrada amounts and other types
            // add them. Continuing from 7 with dCanEntrada 2 and a non-"D" type gives 9. When both
            // flags are "R", both steps apply in this order; when neither is, the stored
            // quantities pass through unchanged and only the dates are rewritten.
            if (cRecuAntes.trim().equals("R")) {
                if (cTipo.trim().equals("D")) {
                    dCanYa = dCanYa - dCanEntrada;
                    dUniYa = dUniYa - dUniEntrada;
                    dSinYa = dSinYa - dSinEntrada;
                } else {
                    dCanYa = dCanYa + dCanEntrada;
                    dUniYa = dUniYa + dUniEntrada;
                    dSinYa = dSinYa + dSinEntrada;
                }
            }
            // An existing row is deleted when fdTRZCanti lands on exactly 0. This is a float
            // equality test, so a leftover of 0.0001 is kept. Otherwise the three quantities and
            // four dates are overwritten.
            if (lYa) {
                if (dCanYa == 0) {
                    cQuery = "DELETE FROM AlmacenTRZ "
                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = "
                            + String.format(Locale.US,"%03d", iPres)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    aArgs = new Object[]{cArti, cLote1};
                } else {
                    cQuery = "UPDATE AlmacenTRZ SET fdTRZCanti = "
                            + FloatToString(dCanYa, iDeciCan)
                            + ", fdTRZUnd = " + FloatToString(dUniYa, 0)
                            + ", fdTRZSinMulti = " + FloatToString(dSinYa, 0)
                            + ", fcTRZFecCad = ?"
                            + ",fcTRZFecCon = ?,"
                            + "fcTRZFecEnv = ?,"
                            + "fcTRZFecFab = ?"
                            + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = "
                            + String.format(Locale.US,"%03d", iPres)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    // The dates come first in the argument array because their placeholders come
                    // before the two key placeholders in the statement.
                    aArgs = new Object[]{cFecCad, cFecCon, cFecEnv, cFecFab, cArti, cLote1};
                }
                bd.execSQL(cQuery, aArgs);
            } else {
                // No row exists yet, so one is inserted with quantities computed from zero. For
                // example, cRecu "R", cTipo "D" and dCanSalida 4 give fdTRZCanti 4. This branch
                // has no zero check, so a computed 0 still creates a row.
                iInd = siguienteID();
                cQuery = "INSERT INTO AlmacenTRZ( fiTRZ_Ind, "
                        + "fcTRZCodigo, "
                        + "fiTrzPres, "
                        + "fcTRZLote, "
                        + "fcTRZFecCad, "
                        + "fcTRZFecCon, "
                        + "fcTRZFecEnv, "
                        + "fcTRZFecFab, "
                        + "fcTRZOtros, "
                        + "fdTRZUnd, "
                        + "fdTRZSinMulti, "
                        + "fdTRZCanti, "
                        + "fcTRZLoteInt, "
                        + "fcTRZFecAlta) VALUES ("
                        + String.format(Locale.US,"%d", iInd) + ","
                        + "?,"
                        + String.format(Locale.US,"%03d", iPres) + ","
                        + "?,"
                        + "?,"
                        + "?,"
                        + "?,"
                        + "?,'',"
                        + FloatToString(dUniYa, 0) + ","
                        + FloatToString(dSinYa, 0) + ","
                        + FloatToString(dCanYa, iDeciCan) + ","
                        + "'','')";
                // Bound values follow the placeholders: code, lote, then the four dates.
                // fcTRZOtros, fcTRZLoteInt and fcTRZFecAlta are written as empty strings.
                bd.execSQL(cQuery, new Object[]{cArti, cLote1, cFecCad, cFecCon, cFecEnv, cFecFab});
            }
        }

    }

    // SubLineas
    public void SubLineas(String cPedido,int iEje,
                          String cSer,int iCen,int iTer,float  dNum, String cAccion, String cTipo,String cDOS, int iDeciCan) throws SQLException {

        // For each PedLinTRZ row of the order key whose fiTRZSub is not the text '  0', this finds
        // the matching PedidosLin line. For lines with fcRecu "R" whose article is not "***", it
        // shifts the AlmacenTRZ quantities of that article, fiPress and lote. The direction comes
        // from cAccion and cTipo together. Lotes with no AlmacenTRZ row are left alone, since this
        // method never inserts.
        String cQuery;
        Cursor cPedLinTRZ_1;
        Cursor cursor;
        float dCan;
        float dUnd;
        float dSin;
        String cLote;
        String cFecCad;
        String cFecCon;
        String cFecEnv;
        String cFecFab;
        int iLin = 0;
        int iSubLin = 0;
        String cArticulo = "";
        int iPress = 0;
        String cRecupe = "";
        float dCanActu = 0;
        float dUndActu = 0;
        float dSinActu = 0;
        // The order key is turned into SQL text once: iEje as four digits, iTer as two and dNum
        // with six decimals. For example, iEje 5, iTer 3 and dNum 12 give 0005, 03 and 12.000000,
        // while pedido and serie are bound.
        String cEje = String.format(Locale.US,"%04d", iEje),
                cC = String.format(Locale.US,"%d", iCen),
                cT = String.format(Locale.US,"%02d", iTer),
                cDouble = String.format(Locale.US,"%f", dNum).replace(",", ".");

        cQuery = "SELECT * FROM PedLinTRZ "
                + "WHERE PedLinTRZ.fcTRZPedido = ?"
                + " AND PedLinTRZ.fiTRZEje = " + cEje
                + "  AND PedLinTRZ.fcTRZSerie = ?"
                + " AND PedLinTRZ.fiTRZCentro = " + cC
                + "  AND PedLinTRZ.fiTRZTermi = " + cT
                + "  AND PedLinTRZ.fdTRZNumero = " + cDouble
                + "  AND PedLinTRZ.fiTRZSub <> '  0'";
        // Only pedido and serie are bound here; every other key part is already in the text.
        cPedLinTRZ_1 = bd.rawQuery(cQuery, new String[]{cPedido, cSer});
        if (cPedLinTRZ_1.moveToFirst()) {
            do {
                // lee linea del pedido
                iLin = cPedLinTRZ_1.getInt(7);
                iSubLin = cPedLinTRZ_1.getInt(8);

                // cRecupe is cleared for each row, so when PedidosLin has no matching line no
                // stock is moved for this row.
                cRecupe = "";
                // PedidosLin is matched on the same order key plus fiLinea and fiSubLinea as three
                // digits. If several rows match, the last one read supplies the article, fiPress
                // and fcRecu.
                cQuery = "SELECT fcArticulo, fiPress, fcRecu "
                        + "FROM PedidosLin WHERE PedidosLin.fcPed = ?"
                        + " AND PedidosLin.fiEje = " + String.format(Locale.US,"%04d", iEje)
                        + "  AND PedidosLin.fcSer = ?"
                        + " AND PedidosLin.fiCen = " + String.format(Locale.US,"%d", iCen)
                        + "  AND PedidosLin.fiTer = " + String.format(Locale.US,"%02d", iTer)
                        + "  AND PedidosLin.fdNum = " + String.format(Locale.US,"%f", dNum).replace(",", ".")
                        + "  AND PedidosLin.fiLinea = " + String.format(Locale.US,"%03d", iLin)
                        + "  AND PedidosLin.fiSubLinea = " + String.format(Locale.US,"%03d", iSubLin);
                cursor = bd.rawQuery(cQuery, new String[]{cPedido, cSer});
                if (cursor.moveToFirst()) {
                    do {
                        cArticulo = cursor.getString(0);
                        iPress = cursor.getInt(1);
                        cRecupe = cursor.getString(2);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Column 12 feeds fdTRZCanti, column 10 feeds fdTRZUnd and column 11 feeds
                // fdTRZSinMulti in the writes below.
                dCan = cPedLinTRZ_1.getFloat(12);
                dUnd = cPedLinTRZ_1.getFloat(10);
                dSin = cPedLinTRZ_1.getFloat(11);
                // The lote gets the same LPAD width of 20 as in ActuAlmaTRZ, so the lookup finds
                // rows stored by that method.
                cLote = MdShared.LPAD(cPedLinTRZ_1.getString(13), 20);
                cFecCad = cPedLinTRZ_1.getString(14);
                cFecCon = cPedLinTRZ_1.getString(15);
                cFecEnv = cPedLinTRZ_1.getString(16);
                cFecFab = cPedLinTRZ_1.getString(17);

                // Only lines whose fcRecu trims to "R" and whose article is not "***" touch
                // AlmacenTRZ.
                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    cQuery = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti "
                            + "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = "
                            + String.format(Locale.US,"%03d", iPress)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    // The lookup uses the article and fiPress taken from PedidosLin rather than
                    // from PedLinTRZ, with fiPress as three digits.
                    cursor = bd.rawQuery(cQuery, new String[]{cArticulo, cLote});
                    if (cursor.moveToFirst()) {
                        do {
                            dCanActu = cursor.getFloat(0);
                            dUndActu = cursor.getFloat(1);
                            dSinActu = cursor.getFloat(2);

                            // Sign table: "+" with "V" subtracts, "+" with any other type adds,
                            // any other action with "V" adds, and any other action with any other
                            // type subtracts. For example, a stored 10 with dCan 3 gives 7 for "+"
                            // and "V" and 13 for "-" and "V".
                            if (cAccion.trim().equals("+")) {
                                if (cTipo.trim().equals("V")) {
                                    dUndActu = dUndActu - dUnd;
                                    dCanActu = dCanActu - dCan;
                                    dSinActu = dSinActu - dSin;
                                } else {
                                    dUndActu = dUndActu + dUnd;
                                    dCanActu = dCanActu + dCan;
                                    dSinActu = dSinActu + dSin;
                                }
                            } else {
                                if (cTipo.trim().equals("V")) {
                                    dUndActu = dUndActu + dUnd;
                                    dCanActu = dCanActu + dCan;
                                    dSinActu = dSinActu + dSin;
                                } else {
                                    dUndActu = dUndActu - dUnd;
                                    dCanActu = dCanActu - dCan;
                                    dSinActu = dSinActu - dSin;
                                }
                            }

                            // A quantity of exactly 0 removes the row, and any other value,
                            // negative included, is written back. Both statements bind the same
                            // two values, so only the SQL text decides the action.
                            if (dCanActu == 0) {
                                cQuery = "DELETE FROM AlmacenTRZ "
                                        + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            } else {
                                cQuery = "UPDATE AlmacenTRZ SET "
                                        + "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan)
                                        + ", fdTRZUnd = " + FloatToString(dUndActu, 0)
                                        + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0)
                                        + "  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            }
                            bd.execSQL(cQuery, new Object[]{cArticulo, cLote});
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } while (cPedLinTRZ_1.moveToNext());
        }
        // The outer cursor stays open while the inner statements run and is closed only after its
        // last row.
        cPedLinTRZ_1.close();
    }

    // AnulaLineaLotes
    public void AnulaLineaLotes(String cPedido, int iEje, String cSer, int iCen, int iTer,
                           float dNum, String cTipo, int iLin, int  iSubLin,int iDeciCan) throws SQLException {
        // Reverses the lote movements of one order line and subline. PedLinTRZ rows for that line
        // are taken in fiTRZNum order. For each "R" line that is not "***", the quantities are
        // added back when cTipo is "V" and subtracted otherwise. Unlike SubLineas, a missing
        // AlmacenTRZ row is created with the signed movement.
        String cQuery;
        Cursor cPedLinTRZ;
        Cursor cursor;
        float dCan;
        float dUnd;
        float dSin;
        String cLote;
        String cFecCad;
        String cFecCon;
        String cFecEnv;
        String cFecFab;
        String cArticulo = "";
        int iPress = 0;
        String cRecupe  ="" ;
        float dCanActu = 0;
        float dUndActu = 0;
        float dSinActu = 0;
        int iInd = 0;
        String cEje = String.format(Locale.US,"%04d", iEje),
                cC = String.format(Locale.US,"%d", iCen),
                cT = String.format(Locale.US,"%02d", iTer),
                cDouble = String.format(Locale.US,"%f", dNum).replace(",", ".");

        // Here the line and subline narrow the query, both as three digits, so iLin 2 and iSubLin
        // 0 give 002 and 000.
        cQuery = "SELECT * FROM PedLinTRZ "
                + "WHERE PedLinTRZ.fcTRZPedido = ?"
                + " AND PedLinTRZ.fiTRZEje = " + cEje
                + "  AND PedLinTRZ.fcTRZSerie = ?"
                + " AND PedLinTRZ.fiTRZCentro = " + cC
                + "  AND PedLinTRZ.fiTRZTermi = " + cT
                + "  AND PedLinTRZ.fdTRZNumero = " + cDouble
                + "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.US,"%03d", iLin)
                + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.US,"%03d", iSubLin)
                + " ORDER BY fiTRZNum ";
        cPedLinTRZ = bd.rawQuery(cQuery, new String[]{cPedido, cSer});
        if (cPedLinTRZ.moveToFirst()) {
            do {
                // lee linea del pedido
                iLin = cPedLinTRZ.getInt(7);
                iSubLin = cPedLinTRZ.getInt(8);

                cQuery = "SELECT fcArticulo, fiPress, fcRecu "
                        + "FROM PedidosLin WHERE PedidosLin.fcPed = ?"
                        + " AND PedidosLin.fiEje = " + String.format(Locale.US,"%04d", iEje)
                        + "  AND PedidosLin.fcSer = ?"
                        + " AND PedidosLin.fiCen = " + String.format(Locale.US,"%d", iCen)
                        + "  AND PedidosLin.fiTer = " + String.format(Locale.US,"%02d", iTer)
                        + "  AND PedidosLin.fdNum = " + String.format(Locale.US,"%f", dNum).replace(",", ".")
                        + "  AND PedidosLin.fiLinea = " + String.format(Locale.US,"%03d", iLin)
                        + "  AND PedidosLin.fiSubLinea = " + String.format(Locale.US,"%03d", iSubLin);
                cursor = bd.rawQuery(cQuery, new String[]{cPedido, cSer});
                if (cursor.moveToFirst()) {
                    do {
                        cArticulo = cursor.getString(0);
                        iPress = cursor.getInt(1);
                        cRecupe = cursor.getString(2);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                dCan = cPedLinTRZ.getFloat(12);
                dUnd = cPedLinTRZ.getFloat(10);
                dSin = cPedLinTRZ.getFloat(11);
                cLote = MdShared.LPAD(cPedLinTRZ.getString(13), 20);
                cFecCad = cPedLinTRZ.getString(14);
                cFecCon = cPedLinTRZ.getString(15);
                cFecEnv = cPedLinTRZ.getString(16);
                cFecFab = cPedLinTRZ.getString(17);

                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    cQuery = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti "
                            + "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = "
                            + String.format(Locale.US,"%03d", iPress)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    cursor = bd.rawQuery(cQuery, new String[]{cArticulo, cLote});
                    if (cursor.moveToFirst()) {
                        do {
                            dCanActu = cursor.getFloat(0);
                            dUndActu = cursor.getFloat(1);
                            dSinActu = cursor.getFloat(2);

                            // With "V" the row's quantities are added to the stored ones, so 10
                            // plus dCan 3 gives 13; any other type subtracts, giving 7.
                            if (cTipo.trim().equals("V")) {
                                dUndActu = dUndActu + dUnd;
                                dCanActu = dCanActu + dCan;
                                dSinActu = dSinActu + dSin;
                            } else {
                                dUndActu = dUndActu - dUnd;
                                dCanActu = dCanActu - dCan;
                                dSinActu = dSinActu - dSin;
                            }

                            if (dCanActu == 0) {
                                cQuery = "DELETE FROM AlmacenTRZ "
                                        + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            } else {
                                cQuery = "UPDATE AlmacenTRZ SET "
                                        + "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan)
                                        + ", fdTRZUnd = " + FloatToString(dUndActu, 0)
                                        + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0)
                                        + "  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            }
                            bd.execSQL(cQuery, new Object[]{cArticulo, cLote});
                        } while (cursor.moveToNext());
                    }else{
                        // No AlmacenTRZ row matched, so the movement starts from zero: "V" keeps
                        // the row's quantities as they are and other types negate them, so dCan 5
                        // becomes -5.
                        if (cTipo.trim().equals("V")) {
                            dUndActu = dUnd;
                            dCanActu = dCan;
                            dSinActu = dSin;
                        } else {
                            dUndActu = 0 - dUnd;
                            dCanActu = 0 - dCan;
                            dSinActu = 0 - dSin;
                        }
                        // Only a non-zero fdTRZCanti produces a row, so a line with dCan 0 leaves
                        // AlmacenTRZ untouched.
                        if(!(dCanActu == 0)) {

                            iInd = siguienteID();
                            // Only code and lote are bound, so the new row gets empty dates, an
                            // empty fcTRZOtros, fcTRZLoteInt and fcTRZFecAlta, and an fiTRZ_Ind
                            // from the siguienteID call just above.
                            cQuery = "INSERT INTO AlmacenTRZ( fiTRZ_Ind, "
                                    + "fcTRZCodigo, "
                                    + "fiTrzPres, "
                                    + "fcTRZLote, "
                                    + "fcTRZFecCad, "
                                    + "fcTRZFecCon, "
                                    + "fcTRZFecEnv, "
                                    + "fcTRZFecFab, "
                                    + "fcTRZOtros, "
                                    + "fdTRZUnd, "
                                    + "fdTRZSinMulti, "
                                    + "fdTRZCanti, "
                                    + "fcTRZLoteInt, "
                                    + "fcTRZFecAlta) VALUES ("
                                    + String.format(Locale.US,"%d", iInd) + ","
                                    + "?,"
                                    + String.format(Locale.US,"%03d", iPress) + ","
                                    + "?,'','','','',''," 
                                    + FloatToString(dUndActu, 0) + ","
                                    + FloatToString(dSinActu, 0) + ","
                                    + FloatToString(dCanActu, iDeciCan) + ","
                                    + "'','')";
                            bd.execSQL(cQuery, new Object[]{cArticulo, cLote});
                        }
                    }
                    // The cursor is closed after either branch, including after an insert.
                    cursor.close();
                }
            } while (cPedLinTRZ.moveToNext());
        }
        cPedLinTRZ.close();
    }

    // BorraTodo
    public void BorraTodo(String cPedido, int iEje, String cSer, int iCen, int iTer,
                                 float dNum, String cTipo,int iDeciCan) throws SQLException {
        // Applies the same per-row reversal as AnulaLineaLotes to every PedLinTRZ row of the
        // order, in fiTRZNum order. "V" adds back, other types subtract, and a missing AlmacenTRZ
        // row is inserted with the signed amount unless that amount is zero.
        String cQuery;
        Cursor cPedLinTRZ_1;
        Cursor cursor;
        float dCan;
        float dUnd;
        float dSin;
        String cLote;
        String cFecCad;
        String cFecCon;
        String cFecEnv;
        String cFecFab;
        int iLin = 0;
        int iSubLin = 0;
        String cArticulo = "";
        int iPress = 0;
        String cRecupe  ="" ;
        float dCanActu = 0;
        float dUndActu = 0;
        float dSinActu = 0;
        int iInd = 0;
        String cEje = String.format(Locale.US,"%04d", iEje),
                cC = String.format(Locale.US,"%d", iCen),
                cT = String.format(Locale.US,"%02d", iTer),
                cDouble = String.format(Locale.US,"%f", dNum).replace(",", ".");

        // Only the order key filters the rows here, so every line and subline stored for the order
        // is processed.
        cQuery = "SELECT * FROM PedLinTRZ "
                + "WHERE PedLinTRZ.fcTRZPedido = ?"
                + " AND PedLinTRZ.fiTRZEje = " + cEje
                + "  AND PedLinTRZ.fcTRZSerie = ?"
                + " AND PedLinTRZ.fiTRZCentro = " + cC
                + "  AND PedLinTRZ.fiTRZTermi = " + cT
                + "  AND PedLinTRZ.fdTRZNumero = " + cDouble + " ORDER BY fiTRZNum ";
        cPedLinTRZ_1 = bd.rawQuery(cQuery, new String[]{cPedido, cSer});
        if (cPedLinTRZ_1.moveToFirst()) {
            do {
                // lee linea del pedido
                iLin = cPedLinTRZ_1.getInt(7);
                iSubLin = cPedLinTRZ_1.getInt(8);

                cRecupe = "";
                cQuery = "SELECT fcArticulo, fiPress, fcRecu "
                        + "FROM PedidosLin WHERE PedidosLin.fcPed = ?"
                        + " AND PedidosLin.fiEje = " + String.format(Locale.US,"%04d", iEje)
                        + "  AND PedidosLin.fcSer = ?"
                        + " AND PedidosLin.fiCen = " + String.format(Locale.US,"%d", iCen)
                        + "  AND PedidosLin.fiTer = " + String.format(Locale.US,"%02d", iTer)
                        + "  AND PedidosLin.fdNum = " + String.format(Locale.US,"%f", dNum).replace(",", ".")
                        + "  AND PedidosLin.fiLinea = " + String.format(Locale.US,"%03d", iLin)
                        + "  AND PedidosLin.fiSubLinea = " + String.format(Locale.US,"%03d", iSubLin);
                cursor = bd.rawQuery(cQuery, new String[]{cPedido, cSer});
                if (cursor.moveToFirst()) {
                    do {
                        cArticulo = cursor.getString(0);
                        iPress = cursor.getInt(1);
                        cRecupe = cursor.getString(2);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                dCan = cPedLinTRZ_1.getFloat(12);
                dUnd = cPedLinTRZ_1.getFloat(10);
                dSin = cPedLinTRZ_1.getFloat(11);
                cLote = MdShared.LPAD(cPedLinTRZ_1.getString(13), 20);
                cFecCad = cPedLinTRZ_1.getString(14);
                cFecCon = cPedLinTRZ_1.getString(15);
                cFecEnv = cPedLinTRZ_1.getString(16);
                cFecFab = cPedLinTRZ_1.getString(17);

                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    cQuery = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti "
                            + "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = "
                            + String.format(Locale.US,"%03d", iPress)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    cursor = bd.rawQuery(cQuery, new String[]{cArticulo, cLote});
                    if (cursor.moveToFirst()) {
                        do {
                            dCanActu = cursor.getFloat(0);
                            dUndActu = cursor.getFloat(1);
                            dSinActu = cursor.getFloat(2);
                            // For example, a stored 4 with dCan 4 and a type other than "V"
                            // reaches 0, so the DELETE branch runs.
                            if (cTipo.trim().equals("V")) {
                                dUndActu = dUndActu + dUnd;
                                dCanActu = dCanActu + dCan;
                                dSinActu = dSinActu + dSin;
                            } else {
                                dUndActu = dUndActu - dUnd;
                                dCanActu = dCanActu - dCan;
                                dSinActu = dSinActu - dSin;
                            }

                            if (dCanActu == 0) {
                                cQuery = "DELETE FROM AlmacenTRZ "
                                        + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            } else {
                                cQuery = "UPDATE AlmacenTRZ SET "
                                        + "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan)
                                        + ", fdTRZUnd = " + FloatToString(dUndActu, 0)
                                        + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0)
                                        + "  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            }
                            bd.execSQL(cQuery, new Object[]{cArticulo, cLote});
                        } while (cursor.moveToNext());
                    }else{
                        // As in AnulaLineaLotes, the signed movement taken from zero becomes the
                        // new row's quantities.
                        if (cTipo.trim().equals("V")) {
                            dUndActu = dUnd;
                            dCanActu = dCan;
                            dSinActu = dSin;
                        } else {
                            dUndActu = 0 - dUnd;
                            dCanActu = 0 - dCan;
                            dSinActu = 0 - dSin;
                        }
                        if(!(dCanActu == 0)) {

                            // Each insert runs before the next siguienteID call, so two missing
                            // lotes in one call get consecutive ids, such as 42 and then 43.
                            iInd = siguienteID();
                            cQuery = "INSERT INTO AlmacenTRZ( fiTRZ_Ind, "
                                    + "fcTRZCodigo, "
                                    + "fiTrzPres, "
                                    + "fcTRZLote, "
                                    + "fcTRZFecCad, "
                                    + "fcTRZFecCon, "
                                    + "fcTRZFecEnv, "
                                    + "fcTRZFecFab, "
                                    + "fcTRZOtros, "
                                    + "fdTRZUnd, "
                                    + "fdTRZSinMulti, "
                                    + "fdTRZCanti, "
                                    + "fcTRZLoteInt, "
                                    + "fcTRZFecAlta) VALUES ("
                                    + String.format(Locale.US,"%d", iInd) + ","
                                    + "?,"
                                    + String.format(Locale.US,"%03d", iPress) + ","
                                    + "?,'','','','',''," 
                                    + FloatToString(dUndActu, 0) + ","
                                    + FloatToString(dSinActu, 0) + ","
                                    + FloatToString(dCanActu, iDeciCan) + ","
                                    + "'','')";
                            bd.execSQL(cQuery, new Object[]{cArticulo, cLote});
                        }
                    }
                    cursor.close();
                }
            } while (cPedLinTRZ_1.moveToNext());
        }
        cPedLinTRZ_1.close();
    }

    // AnuLinLotesTras
    public void AnuLinLotesTras(int iRecarga, String cTipo,int iLin,int iDeciCan) throws SQLException {
        // Reverses the lote quantities of one TrasLinTRZ line. It takes the rows whose fiTrzlCod
        // is iRecarga and whose fiTrzlLin is iLin, in fiTrzlNum order, and reads each row's
        // article and fiTralPress from TrasLin. Each matching AlmacenTRZ row gets the quantities
        // added for "V" or subtracted otherwise, and is deleted at exactly 0. Nothing is inserted
        // when AlmacenTRZ has no match.
        String cQuery;
        String cQuery1;
        Cursor cPedLinTRZ;
        Cursor cursor;
        float dCan;
        float dUnd;
        float dSin;
        String cLote;
        String cFecCad;
        String cFecCon;
        String cFecEnv;
        String cFecFab;
        String cArticulo = "";
        int iPress = 0;
        String cRecupe  ="" ;
        float dCanActu = 0;
        float dUndActu = 0;
        float dSinActu = 0;

        // Both keys are written in as plain decimal integers, so iRecarga 17 and iLin 2 appear as
        // 17 and 2.
        cQuery = "SELECT * FROM TrasLinTRZ "
                + "WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.US,"%d", iRecarga)
                + "  AND TrasLinTRZ.fiTrzlLin  = " + String.format(Locale.US,"%d", iLin)
                + " ORDER BY fiTrzlNum ";
        // No parameters are bound, because every value in this query is an integer already in the
        // text.
        cPedLinTRZ = bd.rawQuery(cQuery, null);
        if (cPedLinTRZ.moveToFirst()) {
            do {
                // lee linea del TRAS
                iLin = cPedLinTRZ.getInt(1);

                // The line number is reread from column 1 of the TrasLinTRZ row and padded to
                // three digits for the TrasLin lookup.
                cQuery = "SELECT fcTralArti, fiTralPress "
                        + "FROM TrasLin"
                        + " WHERE TrasLin.fiTralNum = " + String.format(Locale.US,"%d", iRecarga)
                        + " AND TrasLin.fiTralLin = " + String.format(Locale.US,"%03d", iLin);
                cursor = bd.rawQuery(cQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        cArticulo = cursor.getString(0);
                        iPress = cursor.getInt(1);
                        // These lines have no fcRecu, so any TrasLin match sets cRecupe to "R" and
                        // makes the article eligible.
                        cRecupe = "R";
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // TrasLinTRZ has its own layout: column 5 is the fdTRZCanti movement, 3 the
                // fdTRZUnd one, 4 the fdTRZSinMulti one, 6 the lote and 7 to 10 the dates.
                dCan = cPedLinTRZ.getFloat(5);
                dUnd = cPedLinTRZ.getFloat(3);
                dSin = cPedLinTRZ.getFloat(4);
                cLote = MdShared.LPAD(cPedLinTRZ.getString(6), 20);
                cFecCad = cPedLinTRZ.getString(7);
                cFecCon = cPedLinTRZ.getString(8);
                cFecEnv = cPedLinTRZ.getString(9);
                cFecFab = cPedLinTRZ.getString(10);

                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    cQuery1 = "SELECT fdTRZCanti, fdTRZUnd, fdTRZSinMulti "
                            + "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ?"
                            + " AND AlmacenTRZ.fiTrzPres = "
                            + String.format(Locale.US,"%03d", iPress)
                            + " AND AlmacenTRZ.fcTRZLote = ?";
                    cursor = bd.rawQuery(cQuery1, new String[]{cArticulo, cLote});
                    if (cursor.moveToFirst()) {
                        do {
                            dCanActu = cursor.getFloat(0);
                            dUndActu = cursor.getFloat(1);
                            dSinActu = cursor.getFloat(2);

                            // For example, a stored 8 with dCan 2 gives 10 for "V" and 6 for any
                            // other type.
                            if (cTipo.trim().equals("V")) {
                                dUndActu = dUndActu + dUnd;
                                dCanActu = dCanActu + dCan;
                                dSinActu = dSinActu + dSin;
                            } else {
                                dUndActu = dUndActu - dUnd;
                                dCanActu = dCanActu - dCan;
                                dSinActu = dSinActu - dSin;
                            }

                            if (dCanActu == 0) {
                                cQuery1 = "DELETE FROM AlmacenTRZ "
                                        + " WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            } else {

                                cQuery1 = "UPDATE AlmacenTRZ SET "
                                        + "fdTRZCanti = " + FloatToString(dCanActu, iDeciCan)
                                        + ", fdTRZUnd = " + FloatToString(dUndActu, 0)
                                        + ", fdTRZSinMulti = " + FloatToString(dSinActu, 0)
                                        + "  WHERE AlmacenTRZ.fcTRZCodigo = ?"
                                        + " AND AlmacenTRZ.fiTrzPres = "
                                        + String.format(Locale.US,"%03d", iPress)
                                        + "  AND AlmacenTRZ.fcTRZLote = ?";
                            }
                            bd.execSQL(cQuery1, new Object[]{cArticulo, cLote});
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } while (cPedLinTRZ.moveToNext());
        }
        cPedLinTRZ.close();

    }

    /**
     * This always formats with %f under Locale.US, which gives six decimals with ASCII digits and
     * a dot, so the text can be spliced into SQL as a number under any default locale. For
     * example, 2.5f becomes "2.500000".
     */
    private String FloatToString(float dValor, int iDeci) {
        String cRes;
        // Because %f keeps six decimals, a value such as 0.0000001f formats as 0.000000, so
        // amounts smaller than that are written as zero.
        cRes = String.format(Locale.US,"%f", dValor).replace(",", ".");
        return cRes;
    }

    // leeAlmacenTRZ
    public AlmacenTRZ leeAlmacenTRZ(String cCodigo, int iPress, String cLote) throws SQLException{
        // Both keys are padded before binding, the code with LPAD width 15 and the lote with LPAD
        // width 20; iPress is concatenated as plain digits.
        String cCodigo1 = MdShared.LPAD(cCodigo, 15);
        String cLote1 = MdShared.LPAD(cLote, 20);
        AlmacenTRZ objTRZAlm = null;
        Cursor crALM;
        // SUM(fdTRZCanti) without GROUP BY folds all matching rows into one result, so index 11
        // passed to AlmacenTRZ holds their total, while SQLite takes the other columns from one of
        // the matching rows.
        String cQuery = "SELECT fiTRZ_Ind , fcTRZCodigo , fiTrzPres , "
                + "fcTRZLote ,  fcTRZFecCad , "
                + "fcTRZFecCon , fcTRZFecEnv , fcTRZFecFab , fcTRZOtros , fdTRZUnd , "
                + "fdTRZSinMulti , SUM(fdTRZCanti) , fcTRZLoteInt , "
                + "fcTRZFecAlta "
                + " FROM ALMACENTRZ WHERE fcTRZCodigo= ?"
                + " AND fiTrzPres = "+ iPress
                + " AND  fcTRZLote = ?";

        crALM = bd.rawQuery(cQuery, new String[]{cCodigo1, cLote1});
        // The cursor is closed on both the found path and the null path before returning.
        if (crALM.moveToFirst()){
            objTRZAlm = new AlmacenTRZ(crALM.getInt(0),crALM.getString(1),crALM.getInt(2),
                    crALM.getString(3),crALM.getString(4),crALM.getString(5),
                    crALM.getString(6),crALM.getString(7),crALM.getString(8),crALM.getFloat(9),
                    crALM.getFloat(10),crALM.getFloat(11),crALM.getString(12),
                    crALM.getString(13));
            crALM.close();
            return objTRZAlm;
        }
        crALM.close();
        // Reached only when the query yields no row at all.
        return null;
    }

}
