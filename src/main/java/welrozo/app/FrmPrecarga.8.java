package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorPrecarga;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

/**
 * This fragment holds the Precarga rebuild task and receives submissions from the precarga, EAN,
 * key and barcode dialogs.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {

    private SQLiteDatabase db;

    private GestorPrecarga gestorPRE;

    /**
     * pdTamU and pdTamC are written into fdPreTamU and fdPreTamC with 6 decimals on each insert.
     */
    private float pdTamU;
    private float pdTamC;
    private boolean plHecho;
    /**
     * This sets the decimals used for fdPreCan, the tara and the envase counts in the Precarga
     * rows.
     */
    private int piDeciCan;

    private General oGeneral;

    /**
     * These fields hold the envase data for the six slots: tara as a number, count, and tara value
     * as text. They feed the six envase column groups of the insert, and the text values are
     * written quoted.
     */
    float ldzzEnvAlmTar = 0;
    float ldzzEnvBasTar = 0;
    float ldzzEnvLogTar = 0;
    float ldzzEnvComTar = 0;
    float ldzzEnvCsmTar = 0;
    float ldzzEnvPesTar = 0;
    float ldzzEnvAlmCan = 0;
    float ldzzEnvBasCan = 0;
    float ldzzEnvLogCan = 0;
    float ldzzEnvComCan = 0;
    float ldzzEnvCsmCan = 0;
    float ldzzEnvPesCan = 0;
    String lczzEnvAlmTav = "0";
    String lczzEnvBasTav = "0";
    String lczzEnvLogTav = "0";
    String lczzEnvComTav = "0";
    String lczzEnvCsmTav = "0";
    String lczzEnvPesTav = "0";

    private Articulo oArtEnv;

    /**
     * This stays 0 unless the background rebuild throws, in which case it is set to 1.
     */
    private Integer piERROR_CODE = 0;

    /**
     * This task rebuilds the Precarga table in the background from the lines of all documents that
     * are not cancelled. It accumulates quantities per article and presentation, and publishes a
     * running count of processed lines as progress.
     */
    private class PrssAutoVentas extends AsyncTask<String,
            Integer, Integer> {

        int progress = 0;

        @Override
        protected Integer doInBackground(String... cTexto) {
            Cursor rdrH, rdrL, rdrP;
            try {
                // The table is emptied before anything is read, because every total below is built
                // by reading the stored row and adding to it. Rows left from an earlier run would
                // be counted twice.
                db.execSQL("DELETE FROM Precarga");
                // The filter is an exact string comparison that includes the three trailing
                // spaces, so only documents whose fcDocDoc holds exactly that padded value are
                // left out of the rebuild.
                String lcHeader = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   '";
                rdrH = db.rawQuery(lcHeader, null);
                if (rdrH.moveToFirst()) {
                    do {
                        String lcPedido = rdrH.getString(0);
                        int lnEjer = rdrH.getInt(1);
                        String lcSerie = rdrH.getString(2);
                        int lnCen = rdrH.getInt(3);
                        int lnTer = rdrH.getInt(4);
                        // The document number is read as a float and printed with %f, so the line
                        // query matches fdNum as a decimal value.
                        float lnNum = rdrH.getFloat(5);
                        String lcTipDoc = rdrH.getString(8);
                        // Tara of the last envase read for this document
                        float lnTara = 0;

                        // Only Factura, Albaran and Nota Entrega documents, compared after
                        // trimming, feed the load. Any other document kind is read and skipped.
                        if (rdrH.getString(7).trim().equals("Factura") ||
                                rdrH.getString(7).trim().equals("Albaran") ||
                                rdrH.getString(7).trim().equals("Nota Entrega")) {

                            // The selected columns are read by position (0 to 40) further down, so
                            // adding, removing or reordering a column means shifting every index
                            // used on rdrL.
                            String lcLinea =
                                    " SELECT PedidosLin.fcArticulo, " +
                                            "PedidosLin.fiPress, " +
                                            "PedidosLin.fiUnd, " +
                                            "PedidosLin.fdCANAlm, " +
                                            "PedidosLin.fdCANBas, " +
                                            "PedidosLin.fdCANLog, " +
                                            "PedidosLin.fdCANCom, " +
                                            "PedidosLin.fdCANCsm, " +
                                            "PedidosLin.fdCan, " +
                                            "PedidosLin.fcRecu, " +
                                            "Articulos.fcArtGesUnd, " +
                                            "Articulos.fdArtPesAp, " +
                                            "Articulos.fdArtTol, " +
                                            "Articulos.fcArtMed, " +
                                            "Articulos.fcArtTipArt, " +
                                            "Articulos.fdArtSumTam, " +
                                            "Articulos.fdArtMult, " +
                                            "Articulos.fdArtUndCsm, " +
                                            "Articulos.fdArtUndCom, " +
                                            "Articulos.fdArtUndLog, " +
                                            "Articulos.fdArtLogBase, " +
                                            "Articulos.fdArtAlmBase, " +
                                            "Articulos.fdArtUndAlm, " +
                                            "Articulos.fcArtEAlm, " +
                                            "Articulos.fiArtPreEAlm, " +
                                            "Articulos.fcArtEBas, " +
                                            "Articulos.fiArtPreEBas, " +
                                            "Articulos.fcArtELog, " +
                                            "Articulos.fiArtPreELog, " +
                                            "Articulos.fcArtECom, " +
                                            "Articulos.fiArtPreECom, " +
                                            "Articulos.fcArtECsm, " +
                                            "Articulos.fiArtPreECsm, " +
                                            "Articulos.fcArtEPes, " +
                                            "Articulos.fiArtPreEPes, " +
                                            "Articulos.fdArtCanEAlm, " +
                                            "Articulos.fdArtCanEBas , " +
                                            "Articulos.fdArtCanELog , " +
                                            "Articulos.fdArtCanECom , " +
                                            "Articulos.fdArtCanECsm , " +
                                            "Articulos.fdArtCanEPes " +
                                            "FROM PedidosLin, Articulos " +
                                            "WHERE PedidosLin.fcPed = '" + lcPedido + "' AND " +
                                            "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", lnEjer) + " AND " +
                                            "PedidosLin.fcSer = '" + lcSerie + "'  AND " +
                                            "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%03d", lnCen) + " AND " +
                                            "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", lnTer) + " AND " +
                                            "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", lnNum).replace(",", ".") + " AND " +
                                            "PedidosLin.fcArticulo = Articulos.fcArtCodigo AND " +
                                            "PedidosLin.fiPress = Articulos.fiArtPrese ";

                            rdrL = db.rawQuery(lcLinea, null);
                            if (rdrL.moveToFirst()) {
                                do {
                                    String lcCodArti = rdrL.getString(0);
                                    int lnPress = rdrL.getInt(1);
                                    String lcRecu = rdrL.getString(9);
                                    int lnMedi;
                                    // Lines whose fcRecu is C, D or O add nothing to the load:
                                    // they neither create nor change a Precarga row and do not
                                    // advance the progress count.
                                    if (!lcRecu.trim().equals("C") && !lcRecu.trim().equals("D") && !lcRecu.trim().equals("O")) {
                                        // When the measure column is not numeric, the line falls
                                        // back to measure 6.
                                        if (MdShared.isNumerico(rdrL.getString(13).trim(), 0)) {
                                            lnMedi = Integer.parseInt(rdrL.getString(13).trim());
                                        } else {
                                            lnMedi = 6;
                                        }
                                        // This runs for every counted line, before the insert is
                                        // built, and the insert writes pdTamU and pdTamC for the
                                        // row.
                                        fxTamC(rdrL.getString(14), rdrL.getFloat(15), rdrL.getFloat(16), rdrL.getFloat(17));
                                        String lcSiEnvase = "0";

                                        // Article type "4" marks the row as an envase, so
                                        // fcPreSiEnv becomes "1". Every other type leaves it at
                                        // "0".
                                        if (rdrL.getString(14).trim().equals("4")) {
                                            lcSiEnvase = "1";
                                        }

                                        // The envase slots are only read when the envases setting
                                        // is not "0". Otherwise the tara fields and lnTara keep
                                        // whatever they already held.
                                        if (!oGeneral.getEnvases().trim().equals("0")) {
                                            // A slot counts as filled only when its code is
                                            // neither empty nor "-1", and its presentation is
                                            // passed as three digits, for example 5 as "005". The
                                            // same rule is repeated for all six slots.
                                            if (!rdrL.getString(23).trim().equals("")) {
                                                if (!rdrL.getString(23).trim().equals("-1")) {
                                                    // When leeArtEnv succeeds, oArtEnv holds the envase
                                                    // just read, and its tara and tara value are copied
                                                    // into the slot fields.
                                                    if (leeArtEnv(rdrL.getString(23), String.format(Locale.getDefault(), "%03d", rdrL.getInt(24)))) {
                                                        // The slots are read in the order Alm, Bas, Log,
                                                        // Com, Csm, Pes. Each successful read overwrites
                                                        // lnTara, so the last filled slot in that order sets
                                                        // the tara stored for the line.
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvAlmTar = oArtEnv.getTara();
                                                        lczzEnvAlmTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(25).trim().equals("")) {
                                                if (!rdrL.getString(25).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(25), String.format(Locale.getDefault(), "%03d", rdrL.getInt(26)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvBasTar = oArtEnv.getTara();
                                                        lczzEnvBasTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(27).trim().equals("")) {
                                                if (!rdrL.getString(27).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(27), String.format(Locale.getDefault(), "%03d", rdrL.getInt(28)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvLogTar = oArtEnv.getTara();
                                                        lczzEnvLogTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(29).trim().equals("")) {
                                                if (!rdrL.getString(29).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(29), String.format(Locale.getDefault(), "%03d", rdrL.getInt(30)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvComTar = oArtEnv.getTara();
                                                        lczzEnvComTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(31).trim().equals("")) {
                                                if (!rdrL.getString(31).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(31), String.format(Locale.getDefault(), "%03d", rdrL.getInt(32)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvCsmTar = oArtEnv.getTara();
                                                        lczzEnvCsmTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                            if (!rdrL.getString(33).trim().equals("")) {
                                                if (!rdrL.getString(33).trim().equals("-1")) {
                                                    if (leeArtEnv(rdrL.getString(33), String.format(Locale.getDefault(), "%03d", rdrL.getInt(34)))) {
                                                        lnTara = oArtEnv.getTara();
                                                        ldzzEnvPesTar = oArtEnv.getTara();
                                                        lczzEnvPesTav = oArtEnv.getVArTara();
                                                    }
                                                }
                                            }
                                        }

                                        // The per-slot envase counts are taken from the article
                                        // even when envases are disabled. A zero or negative count
                                        // is stored as 1, so a count column never holds a value
                                        // below 1.
                                        ldzzEnvAlmCan = rdrL.getFloat(35);
                                        ldzzEnvBasCan = rdrL.getFloat(36);
                                        ldzzEnvLogCan = rdrL.getFloat(37);
                                        ldzzEnvComCan = rdrL.getFloat(38);
                                        ldzzEnvCsmCan = rdrL.getFloat(39);
                                        ldzzEnvPesCan = rdrL.getFloat(40);


                                        if (ldzzEnvAlmCan <= 0) {
                                            ldzzEnvAlmCan = 1;
                                        }
                                        if (ldzzEnvBasCan <= 0) {
                                            ldzzEnvBasCan = 1;
                                        }
                                        if (ldzzEnvLogCan <= 0) {
                                            ldzzEnvLogCan = 1;
                                        }
                                        if (ldzzEnvComCan <= 0) {
                                            ldzzEnvComCan = 1;
                                        }
                                        if (ldzzEnvCsmCan <= 0) {
                                            ldzzEnvCsmCan = 1;
                                        }
                                        if (ldzzEnvPesCan <= 0) {
                                            ldzzEnvPesCan = 1;
                                        }

                                        float lnUnd = 0;
                                        float lnCANAlm = 0;
                                        float lnCANBas = 0;
                                        float lnCANLog = 0;
                                        float lnCANCom = 0;
                                        float lnCANCsm = 0;
                                        float lnCan = 0;
                                        boolean lYa = false;

                                        // Precarga is keyed by article code plus presentation. If
                                        // several rows match, the loop keeps the values of the
                                        // last one, and lYa records whether any row exists at all.
                                        String lcPrecarga = "SELECT fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan " +
                                                "FROM Precarga WHERE Precarga.fcPreArti = '" + lcCodArti + "'" +
                                                " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%03d", lnPress);

                                        rdrP = db.rawQuery(lcPrecarga, null);

                                        if (rdrP.moveToFirst()) {
                                            do {
                                                lnUnd = rdrP.getFloat(0);
                                                lnCANAlm = rdrP.getFloat(1);
                                                lnCANBas = rdrP.getFloat(2);
                                                lnCANLog = rdrP.getFloat(3);
                                                lnCANCom = rdrP.getFloat(4);
                                                lnCANCsm = rdrP.getFloat(5);
                                                lnCan = rdrP.getFloat(6);
                                                lYa = true;
                                            } while (rdrP.moveToNext());
                                        }
                                        rdrP.close();

                                        // Documents of type "V" add their line quantities to the
                                        // running totals, and any other type subtracts them. For
                                        // example, with 4 units already stored, a "V" line of 10
                                        // gives 14, and a line of any other type gives -6.
                                        if (lcTipDoc.trim().equals("V")) {
                                            // fiUnd is read as an int, so any fractional part in
                                            // that column is dropped before it is added or
                                            // subtracted.
                                            lnUnd += rdrL.getInt(2);
                                            lnCANAlm += rdrL.getFloat(3);
                                            lnCANBas += rdrL.getFloat(4);
                                            lnCANLog += rdrL.getFloat(5);
                                            lnCANCom += rdrL.getFloat(6);
                                            lnCANCsm += rdrL.getFloat(7);
                                            lnCan += rdrL.getFloat(8);
                                        } else {
                                            lnUnd -= rdrL.getInt(2);
                                            lnCANAlm -= rdrL.getFloat(3);
                                            lnCANBas -= rdrL.getFloat(4);
                                            lnCANLog -= rdrL.getFloat(5);
                                            lnCANCom -= rdrL.getFloat(6);
                                            lnCANCsm -= rdrL.getFloat(7);
                                            lnCan -= rdrL.getFloat(8);
                                        }

                                        // The first line seen for an article and presentation
                                        // inserts the row, and later lines only update it. Article
                                        // data, measure, sizes and envase codes and counts in the
                                        // row therefore always come from that first line, while
                                        // quantities and tara keep accumulating.
                                        if (!lYa) {
                                            String lcCommand = "INSERT INTO Precarga (fiPre_Ind, " +
                                                    "fcPreArti, " +
                                                    "fiPrePress, " +
                                                    "fcPreSiUnd, " +
                                                    "fdPreUndCan, " +
                                                    "fdPreUndTol, " +
                                                    "fiPreMedi, " +
                                                    "fdPreTamU, " +
                                                    "fdPreTamC, " +
                                                    "fdPreMulti, " +
                                                    "fdPreUCom, " +
                                                    "fdPreULog, " +
                                                    "fdPreULoB, " +
                                                    "fdPreCalB, " +
                                                    "fdPreUAlm, " +
                                                    "fdPreUnd, " +
                                                    "fdPreCANAlm, " +
                                                    "fdPreCANBas, " +
                                                    "fdPreCANLog, " +
                                                    "fdPreCANCom, " +
                                                    "fdPreCANCsm, " +
                                                    "fdPreCan, " +
                                                    "fdPreTara, " +
                                                    "fcPreSiEnv, " +
                                                    "fcPreEnvAlmCod, " +
                                                    "fiPreEnvAlmPrs, " +
                                                    "fdPreEnvAlmTar, " +
                                                    "fcPreEnvAlmTaV, " +
                                                    "fdPreEnvAlmCan, " +
                                                    "fcPreEnvBasCod, " +
                                                    "fiPreEnvBasPrs, " +
                                                    "fdPreEnvBasTar, " +
                                                    "fcPreEnvBasTaV, " +
                                                    "fdPreEnvBasCan, " +
                                                    "fcPreEnvLogCod, " +
                                                    "fiPreEnvLogPrs, " +
                                                    "fdPreEnvLogTar, " +
                                                    "fcPreEnvLogTaV, " +
                                                    "fdPreEnvLogCan, " +
                                                    "fcPreEnvComCod, " +
                                                    "fiPreEnvComPrs, " +
                                                    "fdPreEnvComTar, " +
                                                    "fcPreEnvComTaV, " +
                                                    "fdPreEnvComCan, " +
                                                    "fcPreEnvCsmCod, " +
                                                    "fiPreEnvCsmPrs, " +
                                                    "fdPreEnvCsmTar, " +
                                                    "fcPreEnvCsmTaV, " +
                                                    "fdPreEnvCsmCan, " +
                                                    "fcPreEnvPesCod, " +
                                                    "fiPreEnvPesPrs, " +
                                                    "fdPreEnvPesTar, " +
                                                    "fcPreEnvPesTaV, " +
                                                    "fdPreEnvPesCan, " +
                                                    "fcPreTipArt, " +
                                                    "fdPreCanPat, " +
                                                    "fdPreExiCam ) VALUES (";

                                            // Each insert takes a new index from gestorPRE. Most
                                            // quantities are written with 2 decimals, while
                                            // fdPreCan, the tara and the envase counts use
                                            // piDeciCan.
                                            lcCommand = lcCommand + String.format(Locale.getDefault(), "%d", gestorPRE.siguienteID()) + ",'" +
                                                    lcCodArti + "'," +
                                                    lnPress + ",'" +
                                                    rdrL.getString(10) + "'," +
                                                    FloatToString(rdrL.getFloat(11), 4) + "," +
                                                    FloatToString(rdrL.getFloat(12), 4) + "," +
                                                    String.format(Locale.getDefault(), "%d", lnMedi) + "," +
                                                    FloatToString(pdTamU, 6) + "," +
                                                    FloatToString(pdTamC, 6) + "," +
                                                    FloatToString(rdrL.getFloat(16), 2) + "," +
                                                    FloatToString(rdrL.getFloat(18), 0) + "," +
                                                    FloatToString(rdrL.getFloat(19), 0) + "," +
                                                    FloatToString(rdrL.getFloat(20), 0) + "," +
                                                    FloatToString(rdrL.getFloat(21), 0) + "," +
                                                    FloatToString(rdrL.getFloat(22), 2) + "," +
                                                    FloatToString(lnUnd, 2) + "," +
                                                    FloatToString(lnCANAlm, 2) + "," +
                                                    FloatToString(lnCANBas, 2) + "," +
                                                    FloatToString(lnCANLog, 2) + "," +
                                                    FloatToString(lnCANCom, 2) + "," +
                                                    FloatToString(lnCANCsm, 2) + "," +
                                                    FloatToString(lnCan, piDeciCan) + "," +
                                                    FloatToString(lnTara, piDeciCan) + ",'" +
                                                    lcSiEnvase + "','" +
                                                    rdrL.getString(23) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(24)) + "," +
                                                    FloatToString(ldzzEnvAlmTar, 2) + ",'" +
                                                    lczzEnvAlmTav+ "'," +
                                                    FloatToString(ldzzEnvAlmCan, piDeciCan) + ",'" +
                                                    rdrL.getString(25) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(26)) + "," +
                                                    FloatToString(ldzzEnvBasTar, 2) + ",'" +
                                                    lczzEnvBasTav + "'," +
                                                    FloatToString(ldzzEnvBasCan, piDeciCan) + ",'" +
                                                    rdrL.getString(27) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(28)) + "," +
                                                    FloatToString(ldzzEnvLogTar, 2) + ",'" +
                                                    lczzEnvLogTav + "'," +
                                                    FloatToString(ldzzEnvLogCan, piDeciCan) + ",'" +
                                                    rdrL.getString(29) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(30)) + "," +
                                                    FloatToString(ldzzEnvComTar, 2) + ",'" +
                                                    lczzEnvComTav + "'," +
                                                    FloatToString(ldzzEnvComCan, piDeciCan) + ",'" +
                                                    rdrL.getString(31) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(32)) + "," +
                                                    FloatToString(ldzzEnvCsmTar, 2) + ",'" +
                                                    lczzEnvCsmTav + "'," +
                                                    FloatToString(ldzzEnvCsmCan, piDeciCan) + ",'" +
                                                    rdrL.getString(33) + "'," +
                                                    String.format(Locale.getDefault(), "%d", rdrL.getInt(34)) + "," +
                                                    FloatToString(ldzzEnvPesTar, 2) + ",'" +
                                                    lczzEnvPesTav + "'," +
                                                    FloatToString(ldzzEnvPesCan, piDeciCan) + ",'" +
                                                    rdrL.getString(14) + "'," +
                                                    FloatToString(0f, 2) + "," +
                                                    FloatToString(0f, 2) + ")";

                                            db.execSQL(lcCommand);

                                            // Progress counts processed lines, not documents or
                                            // distinct articles, so it can exceed the final number
                                            // of Precarga rows.
                                            progress++;
                                            publishProgress(progress);
                                        } else {
                                            // The update rewrites only the accumulated quantities
                                            // and the tara. fdPreUnd is written with 0 decimals
                                            // here, whereas the insert writes it with 2.
                                            String lcUpdate = "UPDATE Precarga SET " +
                                                    "fdPreUnd = " + FloatToString(lnUnd, 0) +
                                                    ", fdPreCANAlm = " + FloatToString(lnCANAlm, 2) +
                                                    ", fdPreCANBas = " + FloatToString(lnCANBas, 2) +
                                                    ", fdPreCANLog = " + FloatToString(lnCANLog, 2) +
                                                    ", fdPreCANCom = " + FloatToString(lnCANCom, 2) +
                                                    ", fdPreCANCsm = " + FloatToString(lnCANCsm, 2) +
                                                    ", fdPreCan = " + FloatToString(lnCan, piDeciCan) +
                                                    ", fdPreTara = " + FloatToString(lnTara, piDeciCan);

                                            lcUpdate = lcUpdate + "  WHERE Precarga.fcPreArti = '" + lcCodArti + "'" +
                                                    " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", lnPress);

                                            db.execSQL(lcUpdate);

                                            progress++;
                                            publishProgress(progress);

                                            // plHecho is set only on the update path. It becomes
                                            // true when at least one article and presentation
                                            // appeared on more than one counted line, and never on
                                            // a plain insert.
                                            plHecho = true;
                                        }
                                    }
                                } while (rdrL.moveToNext());
                            }
                            rdrL.close();
                        }
                    } while (rdrH.moveToNext());
                }
                rdrH.close();
            } catch (Exception e) {
                // Any exception stops the whole rebuild at that point. Rows already inserted or
                // updated stay in the table, since no transaction wraps the loop, and the error is
                // reported only through piERROR_CODE.
                piERROR_CODE = 1;
            }
            // The result is always null. Callers learn of failure only from piERROR_CODE.
            return null;
        }

    }
 
}
