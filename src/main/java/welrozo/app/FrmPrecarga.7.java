package welrozo.app;
import android.app.ProgressDialog;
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
 * Fragment that generates the preload and receives the results of four dialogs through their
 * submit listeners.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {
    ProgressDialog dialogCC;
    /**
     * The catch in doInBackground sets this to 1, and onPostExecute then closes the activity with
     * an error message.
     */
    private Integer piERROR_CODE = 0; // 0= Se ha acabado la Precarga correctamente
    private SQLiteDatabase db;
    private float pdTamU, pdTamC;
    private int piDeciCan;
    private General oGeneral;
    private boolean plHecho;
    private Articulo oArtEnv;
    private GestorPrecarga gestorPRE;
    private String pcRegeDia;
    private int piMax;

    /**
     * These hold envase data per level (Alm, Bas, Log, Com, Csm, Pes): tare, quantity and tare
     * value. They are written into every Precarga row.
     */
    float ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0, ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;
    float ldzzEnvAlmCan = 0, ldzzEnvBasCan = 0, ldzzEnvLogCan = 0, ldzzEnvComCan = 0, ldzzEnvCsmCan = 0, ldzzEnvPesCan = 0;
    String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0", lczzEnvComTav = "0", lczzEnvCsmTav = "0", lczzEnvPesTav = "0";

    /**
     * Builds the Precarga table from the pattern named by pcRegeDia, less the stock already in
     * Almacen. It runs off the UI thread and reports the count of inserted rows as progress.
     */
    private class PrssAutoPatron extends AsyncTask<String, Integer, Integer> {
        int progress = 0;

        @Override
        protected Integer doInBackground(String... cTexto) {

            String cVacio = "";
            String cFormatoEntero = "%d";
            String cCierreComa = "',";
            String cAperturaComa = ",'";
            String cComa = ",";
            String cSiEnvase = "0";
            int iNum = 0;
            Cursor rdr, rdr2;
            float dVariacion = 0;
            boolean lNeg = false;
            String cQuery;
            try {
                // The table is rebuilt from empty on every run. Rows inserted before an exception
                // stay in the table; the catch only sets piERROR_CODE to 1.
                db.execSQL("DELETE FROM Precarga");

                int iPatron = StringToInteger(pcRegeDia);
                // el registro con artículo 999999999999999 guarda el porcentaje de variación del patrón
                cQuery = "SELECT fdPattCan FROM PatronTer WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), cFormatoEntero, iPatron) + " AND PatronTer.fcPattArt = '999999999999999'";
                // If several marker rows match, the last one read wins. If none match, dVariacion
                // stays 0 and no variation is applied.
                rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        dVariacion = rdr2.getFloat(0);
                    } while (rdr2.moveToNext());
                }
                rdr2.close();

                cQuery = "SELECT PatronTer.fcPattArt, PatronTer.fiPattPre, PatronTer.fiPattUni, PatronTer.fdPattAlm, PatronTer.fdPattBas, PatronTer.fdPattLog, PatronTer.fdPattCom, PatronTer.fdPattCsm, PatronTer.fdPattCan, PatronTer.fdPattTar, Articulos.fcArtGesUnd, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtMed, Articulos.fcArtTipArt, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEAlm, Articulos.fdArtCanEBas , Articulos.fdArtCanELog , Articulos.fdArtCanECom , Articulos.fdArtCanECsm , Articulos.fdArtCanEPes FROM PatronTer, Articulos WHERE PatronTer.fiPattNum = " + String.format(Locale.getDefault(), cFormatoEntero, iPatron) + " AND PatronTer.fcPattArt = Articulos.fcArtCodigo AND PatronTer.fiPattPre = Articulos.fiArtPrese";
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        String cArti = rdr.getString(0);
                        int iPress = rdr.getInt(1);
                        float dCanExiTer = 0, dTara;
                        float dUndExiTer = 0;

                        // Stock adds up every Almacen row for this article and presentation; with
                        // no rows both totals stay 0.
                        cQuery = "SELECT fdAlmCan, fdAlmUni FROM Almacen WHERE Almacen.fcAlmCod = '" + cArti + "' AND Almacen.fiAlmPres = " + String.format(Locale.getDefault(), cFormatoEntero, iPress);
                        rdr2 = db.rawQuery(cQuery, null);
                        if (rdr2.moveToFirst()) {
                            do {
                                dCanExiTer = dCanExiTer + rdr2.getFloat(0);
                                dUndExiTer = dUndExiTer + rdr2.getFloat(1);
                            } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                        // 6 is used when fcArtMed is not numeric.
                        int iMedida = 6;
                        dTara = 0;
                        if (MdShared.isNumerico(rdr.getString(13), 0))
                            iMedida = Integer.parseInt(rdr.getString(13).trim());
                        // Both are zeroed for each article before fxTamC, and both are written
                        // into the inserted row.
                        pdTamU = 0;
                        pdTamC = 0;
                        fxTamC(rdr.getString(14), rdr.getFloat(15), rdr.getFloat(16), rdr.getFloat(17));
                        // Type "4" marks the row as carrying envases (fcPreSiEnv).
                        if (rdr.getString(14).trim().equals("4"))
                            cSiEnvase = "1";
                        // Envase lookups run only when getEnvases() is not "0". A code that is
                        // empty or "-1" means the level has no envase.
                        if (oGeneral.getEnvases().trim().equals("0") == false) {
                            if (rdr.getString(23).trim().equals(cVacio) == false && rdr.getString(23).trim().equals("-1") == false) {
                                // The presentation is padded to three digits, so 7 becomes "007".
                                if (leeArtEnv(rdr.getString(23), String.format(Locale.getDefault(), "%03d", rdr.getInt(24))) == true) {
                                    // dTara ends up with the tare of the last level whose lookup
                                    // succeeds, in the order Alm, Bas, Log, Com, Csm, Pes.
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(25).trim().equals(cVacio) == false && rdr.getString(25).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(25), String.format(Locale.getDefault(), "%03d", rdr.getInt(26))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(27).trim().equals(cVacio) == false && rdr.getString(27).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(27), String.format(Locale.getDefault(), "%03d", rdr.getInt(28))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(29).trim().equals(cVacio) == false && rdr.getString(29).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(29), String.format(Locale.getDefault(), "%03d", rdr.getInt(30))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(31).trim().equals(cVacio) == false && rdr.getString(31).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(31), String.format(Locale.getDefault(), "%03d", rdr.getInt(32))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            }
                            if (rdr.getString(33).trim().equals(cVacio) == false && rdr.getString(33).trim().equals("-1") == false) {
                                if (leeArtEnv(rdr.getString(33), String.format(Locale.getDefault(), "%03d", rdr.getInt(34))) == true) {
                                    dTara = oArtEnv.getTara();
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                            }
                        }
                        ldzzEnvAlmCan = rdr.getFloat(35);
                        ldzzEnvBasCan = rdr.getFloat(36);
                        ldzzEnvLogCan = rdr.getFloat(37);
                        ldzzEnvComCan = rdr.getFloat(38);
                        ldzzEnvCsmCan = rdr.getFloat(39);
                        ldzzEnvPesCan = rdr.getFloat(40);
                        // An envase quantity of zero or less is stored as 1.
                        if (ldzzEnvAlmCan <= 0)
                            ldzzEnvAlmCan = 1;
                        if (ldzzEnvBasCan <= 0)
                            ldzzEnvBasCan = 1;
                        if (ldzzEnvLogCan <= 0)
                            ldzzEnvLogCan = 1;
                        if (ldzzEnvComCan <= 0)
                            ldzzEnvComCan = 1;
                        if (ldzzEnvCsmCan <= 0)
                            ldzzEnvCsmCan = 1;
                        if (ldzzEnvPesCan <= 0)
                            ldzzEnvPesCan = 1;

                        float dCANAlm = 0, dCANBas = 0, dCANLog = 0, dCANCom = 0, dCANCsm = 0, dCan = 0, dCanPatron;
                        float dPATAlm, dPATBas, dPATLog, dPATCom, dPATCsm, dUnd, dDivi;
                        float dValor = 0;
                        int iDecimal = 0;
                        float dResto = 0;
                        float dCanCargar = 0;
                        dCANAlm = rdr.getFloat(3);
                        dCANBas = rdr.getFloat(4);
                        dCANLog = rdr.getFloat(5);
                        dCANCom = rdr.getFloat(6);
                        dCANCsm = rdr.getFloat(7);
                        dCan = rdr.getFloat(8);
                        // The variation is applied only to the first non-zero level, in the order
                        // Alm, Bas, Log, Com, Csm. With 10 in that level and a variation of 20, 10
                        // × 20 / 100 = 2 is added, giving 12. fdPattCan, which type "2" articles
                        // use, is never varied.
                        if (dVariacion != 0) {
                            if (dCANAlm != 0) {
                                dValor = MdShared.Redondea(dCANAlm * dVariacion / 100, iDecimal);
                                dCANAlm = dCANAlm + dValor;
                            } else if (dCANBas != 0) {
                                dValor = MdShared.Redondea(dCANBas * dVariacion / 100, iDecimal);
                                dCANBas = dCANBas + dValor;
                            } else if (dCANLog != 0) {
                                dValor = MdShared.Redondea(dCANLog * dVariacion / 100, iDecimal);
                                dCANLog = dCANLog + dValor;
                            } else if (dCANCom != 0) {
                                dValor = MdShared.Redondea(dCANCom * dVariacion / 100, iDecimal);
                                dCANCom = dCANCom + dValor;
                            } else if (dCANCsm != 0) {
                                dValor = MdShared.Redondea(dCANCsm * dVariacion / 100, iDecimal);
                                dCANCsm = dCANCsm + dValor;
                            }
                        }
                        if (rdr.getString(14).trim().equals("2") == false) {
                            // Pattern quantities are turned into base units by multiplying down
                            // the levels. For example, 2 Alm × UndAlm 4 × UndLog 6 × UndCom 12 ×
                            // Mult 1 = 576. Articles of type "2" skip this step and keep fdPattCan
                            // as read.
                            if (dCANAlm != 0)
                                dCan = dCANAlm * rdr.getFloat(22) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANBas != 0)
                                dCan = dCANBas * rdr.getFloat(20) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANLog != 0)
                                dCan = dCANLog * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANCom != 0)
                                dCan = dCANCom * rdr.getFloat(18) * rdr.getFloat(16);
                            else if (dCANCsm != 0)
                                dCan = dCANCsm * rdr.getFloat(16);
                        }
                        // dCanPatron keeps the quantity needed before stock is subtracted; it is
                        // stored in fdPreCanPat.
                        dCanPatron = dCan;
                        // The shortage is the pattern quantity minus the stock already held, never
                        // below 0. For example, 576 − 100 = 476. When there is no shortage,
                        // nothing is inserted for articles other than type "2".
                        dCanCargar = dCan - dCanExiTer;
                        if (dCanCargar < 0)
                            dCanCargar = 0;
                        // The pattern levels are read again below, because the values above may
                        // already include the variation.
                        if (dCanCargar != 0) {
                            dCANAlm = 0;
                            dCANBas = 0;
                            dCANLog = 0;
                            dCANCom = 0;
                            dCANCsm = 0;
                            dCan = 0;
                            dPATAlm = rdr.getFloat(3);
                            dPATBas = rdr.getFloat(4);
                            dPATLog = rdr.getFloat(5);
                            dPATCom = rdr.getFloat(6);
                            dPATCsm = rdr.getFloat(7);
                            if (rdr.getString(14).trim().equals("2") == false) {
                                // The article is loaded in the largest unit it can fill. dDivi is
                                // the units in one Alm (UndAlm × UndLog × UndCom × Mult). With 4 ×
                                // 6 × 12 × 1 = 288 and 476 needed, if Trunca gives 1, the rest 188
                                // is at least 144 (half of 288), so 2 are loaded.
                                if (dPATAlm != 0 && rdr.getFloat(22) != 0) {
                                    dDivi = rdr.getFloat(22) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                    if (dDivi != 0) {
                                        if (dCanCargar < 0) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                        dCANAlm = Trunca(iDecimal, (dCanCargar / dDivi));
                                        dResto = dCanCargar - (dCANAlm * dDivi);
                                        if (dResto != 0) {
                                            if (dResto >= (dDivi / 2)) dCANAlm = dCANAlm + 1;
                                        }
                                    }
                                }
                                if (dPATBas != 0 && rdr.getFloat(20) != 0 && rdr.getFloat(21) != 0) {
                                    // The Bas level is used only when LogBase × AlmBase equals
                                    // UndAlm, compared as floats, and only when the Alm level gave
                                    // nothing.
                                    if (rdr.getFloat(20) * rdr.getFloat(21) == rdr.getFloat(22)) {
                                        if (dCANAlm == 0) {
                                            dDivi = rdr.getFloat(20) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                            if (dDivi != 0) {
                                                if (dCanCargar < 0) {
                                                    lNeg = true;
                                                    dCanCargar = 0 - dCanCargar;
                                                }
                                                dCANBas = Trunca(iDecimal, (dCanCargar / dDivi));
                                                dResto = dCanCargar - (dCANBas * dDivi);
                                                if (dResto != 0) {
                                                    if (dResto >= (dDivi / 2)) dCANBas = dCANBas + 1;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (dPATLog != 0 && rdr.getFloat(19) != 0) {
                                    if (dCANAlm == 0 && dCANBas == 0) {
                                        dDivi = rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dCANLog = Trunca(iDecimal, (dCanCargar / dDivi));
                                            dResto = dCanCargar - (dCANLog * dDivi);
                                            if (dResto != 0) {
                                                if (dResto >= (dDivi / 2)) dCANLog = dCANLog + 1;
                                            }
                                        }
                                    }
                                }
                                // An UndCom of 1 is skipped here, because one unit per Com is no
                                // grouping at all.
                                if (dPATCom != 0 && rdr.getFloat(18) != 0 && rdr.getFloat(18) != 1) {
                                    if (dCANAlm == 0 && dCANBas == 0 && dCANLog == 0) {
                                        dDivi = rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dCANCom = Trunca(iDecimal, (dCanCargar / dDivi));
                                            dResto = dCanCargar - (dCANCom * dDivi);
                                            if (dResto != 0) {
                                                if (dResto >= (dDivi / 2)) dCANCom = dCANCom + 1;
                                            }
                                        }
                                    }
                                }
                                dUnd = 0;
                                // The quantity to load is recomputed from the chosen level, so it
                                // is a whole number of packages. Rounding up can make it larger
                                // than the shortage: 2 Alm of 288 load 576 against 476 needed.
                                if (dCANAlm != 0)
                                    dCanCargar = dCANAlm * rdr.getFloat(22) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANBas != 0)
                                    dCanCargar = dCANBas * rdr.getFloat(20) * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANLog != 0)
                                    dCanCargar = dCANLog * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANCom != 0)
                                    dCanCargar = dCANCom * rdr.getFloat(18) * rdr.getFloat(16);
                                else if (dCANCsm != 0)
                                    dCanCargar = dCANCsm * rdr.getFloat(16);
                                else if (dCanCargar != 0) {
                                    // sin agrupación completa: se carga una unidad si el resto llega a la mitad
                                    if (dPATCom != 0 && rdr.getFloat(18) != 0 && rdr.getFloat(18) != 1) {
                                        dDivi = rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0 && lNeg == false) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dResto = dCanCargar;
                                            // The half-package threshold goes through Trunca here,
                                            // unlike the upper levels, which compare dResto with
                                            // dDivi / 2 directly.
                                            if (dResto >= Trunca(iDecimal, (dDivi / 2))) {
                                                dCANCom = 1;
                                                dCanCargar = dCANCom * rdr.getFloat(18) * rdr.getFloat(16);
                                            } else
                                                dCanCargar = 0;
                                        } else
                                            dCanCargar = dCan;
                                    } else if (dPATLog != 0 && rdr.getFloat(19) != 0) {
                                        dDivi = rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                        if (dDivi != 0) {
                                            if (dCanCargar < 0 && lNeg == false) {
                                                lNeg = true;
                                                dCanCargar = 0 - dCanCargar;
                                            }
                                            dResto = dCanCargar;
                                            if (dResto >= Trunca(iDecimal, (dDivi / 2))) {
                                                dCANLog = 1;
                                                dCanCargar = dCANLog * rdr.getFloat(19) * rdr.getFloat(18) * rdr.getFloat(16);
                                            } else
                                                dCanCargar = 0;
                                        } else
                                            dCanCargar = dCan;
                                    } else if (dPATCsm != 0 && rdr.getFloat(16) != 0) {
                                        if (dCanCargar < 0 && lNeg == false) {
                                            lNeg = true;
                                            dCanCargar = 0 - dCanCargar;
                                        }
                                    } else
                                        dCanCargar = 0;
                                }
                                // Only non-zero amounts produce a row, and each inserted row
                                // advances the progress bar by one.
                                if (dCanCargar != 0) {
                                    // A new id is taken for each inserted row.
                                    int id = gestorPRE.siguienteID();
                                    String cComm1 = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt, fdPreCanPat, fdPreExiCam)" +
                                            " VALUES (";
                                    // The values must follow the same order as the column list in
                                    // cComm1. Text fields are wrapped in quotes by cAperturaComa
                                    // and cCierreComa. Quantities use piDeciCan decimals.
                                    String cComm2 = String.format(Locale.getDefault(), cFormatoEntero, id) + cAperturaComa + cArti + cCierreComa + String.valueOf(iPress) + cAperturaComa + rdr.getString(10) + cCierreComa + FloatToString(rdr.getFloat(11), 4) + cComa + FloatToString(rdr.getFloat(12), 4) + cComa + String.format(Locale.getDefault(), cFormatoEntero, iMedida) + cComa + FloatToString(pdTamU, 6) + cComa + FloatToString(pdTamC, 6) + cComa + FloatToString(rdr.getFloat(16), 2) + cComa + FloatToString(rdr.getFloat(18), 0) + cComa + FloatToString(rdr.getFloat(19), 0) + cComa + FloatToString(rdr.getFloat(20), 0) + cComa + FloatToString(rdr.getFloat(21), 0) + cComa + FloatToString(rdr.getFloat(22), 2) + cComa + FloatToString(dUnd, 2) + cComa;
                                    String cComm3 = FloatToString(dCANAlm, 2) + cComa + FloatToString(dCANBas, 2) + cComa + FloatToString(dCANLog, 2) + cComa + FloatToString(dCANCom, 2) + cComa + FloatToString(dCANCsm, 2) + cComa + FloatToString(dCanCargar, piDeciCan) + cComa + FloatToString(dTara, piDeciCan) + cAperturaComa + cSiEnvase + "','" + rdr.getString(23) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(24)) + cComa + FloatToString(ldzzEnvAlmTar, 2) + cAperturaComa + lczzEnvAlmTav + cCierreComa + FloatToString(ldzzEnvAlmCan, piDeciCan) + cAperturaComa + rdr.getString(25) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(26)) + cComa + FloatToString(ldzzEnvBasTar, 2) + cAperturaComa + lczzEnvBasTav + cCierreComa + FloatToString(ldzzEnvBasCan, piDeciCan) + cAperturaComa;
                                    String cComm4 = rdr.getString(27) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(28)) + cComa + FloatToString(ldzzEnvLogTar, 2) + cAperturaComa + lczzEnvLogTav + cCierreComa + FloatToString(ldzzEnvLogCan, piDeciCan) + cAperturaComa + rdr.getString(29) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(30)) + cComa + FloatToString(ldzzEnvComTar, 2) + cAperturaComa + lczzEnvComTav + cCierreComa + FloatToString(ldzzEnvComCan, piDeciCan) + cAperturaComa + rdr.getString(31) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(32)) + cComa + FloatToString(ldzzEnvCsmTar, 2) + cAperturaComa + lczzEnvCsmTav + cCierreComa + FloatToString(ldzzEnvCsmCan, piDeciCan) + cAperturaComa + rdr.getString(33) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(34)) + cComa + FloatToString(ldzzEnvPesTar, 2) + cAperturaComa + lczzEnvPesTav + cCierreComa + FloatToString(ldzzEnvPesCan, piDeciCan) + cAperturaComa + rdr.getString(14) + cCierreComa + FloatToString(dCanPatron, 2) + cComa + FloatToString(dCanExiTer, 2) + ")";
                                    String cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                                    db.execSQL(cCommand);
                                    iNum++;
                                    progress = iNum;
                                    publishProgress(progress);
                                    plHecho = true;
                                }
                            } else {
                                dUnd = 0;
                                // Units are counted only when fcArtGesUnd is "1". The value is the
                                // pattern units minus the stocked units, never below 0; otherwise
                                // it is written as 0.
                                if (rdr.getString(10).trim().equals("1")) {
                                    dUnd = rdr.getInt(2) - dUndExiTer;
                                    if (dUnd < 0)
                                        dUnd = 0;
                                }
                                int id = gestorPRE.siguienteID();
                                String cComm1 = "INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm, fdPreCan, fdPreTara, fcPreSiEnv, fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan, fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan, fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan, fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan, fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan, fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan, fcPreTipArt, fdPreCanPat, fdPreExiCam)" +
                                        " VALUES (";
                                String cComm2 = String.format(Locale.getDefault(), cFormatoEntero, id) + cAperturaComa + cArti + cCierreComa + String.valueOf(iPress) + cAperturaComa + rdr.getString(10) + cCierreComa + FloatToString(rdr.getFloat(11), 4) + cComa + FloatToString(rdr.getFloat(12), 4) + cComa + String.format(Locale.getDefault(), cFormatoEntero, iMedida) + cComa + FloatToString(pdTamU, 6) + cComa + FloatToString(pdTamC, 6) + cComa + FloatToString(rdr.getFloat(16), 2) + cComa + FloatToString(rdr.getFloat(18), 0) + cComa + FloatToString(rdr.getFloat(19), 0) + cComa + FloatToString(rdr.getFloat(20), 0) + cComa + FloatToString(rdr.getFloat(21), 0) + cComa + FloatToString(rdr.getFloat(22), 2) + cComa + FloatToString(dUnd, 2) + cComa;
                                String cComm3 = FloatToString(dCANAlm, 2) + cComa + FloatToString(dCANBas, 2) + cComa + FloatToString(dCANLog, 2) + cComa + FloatToString(dCANCom, 2) + cComa + FloatToString(dCANCsm, 2) + cComa + FloatToString(dCanCargar, piDeciCan) + cComa + FloatToString(dTara, piDeciCan) + cAperturaComa + cSiEnvase + "','" + rdr.getString(23) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(24)) + cComa + FloatToString(ldzzEnvAlmTar, 2) + cAperturaComa + lczzEnvAlmTav + cCierreComa + FloatToString(ldzzEnvAlmCan, piDeciCan) + cAperturaComa + rdr.getString(25) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(26)) + cComa + FloatToString(ldzzEnvBasTar, 2) + cAperturaComa + lczzEnvBasTav + cCierreComa + FloatToString(ldzzEnvBasCan, piDeciCan) + cAperturaComa;
                                String cComm4 = rdr.getString(27) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(28)) + cComa + FloatToString(ldzzEnvLogTar, 2) + cAperturaComa + lczzEnvLogTav + cCierreComa + FloatToString(ldzzEnvLogCan, piDeciCan) + cAperturaComa + rdr.getString(29) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(30)) + cComa + FloatToString(ldzzEnvComTar, 2) + cAperturaComa + lczzEnvComTav + cCierreComa + FloatToString(ldzzEnvComCan, piDeciCan) + cAperturaComa + rdr.getString(31) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(32)) + cComa + FloatToString(ldzzEnvCsmTar, 2) + cAperturaComa + lczzEnvCsmTav + cCierreComa + FloatToString(ldzzEnvCsmCan, piDeciCan) + cAperturaComa + rdr.getString(33) + cCierreComa + String.format(Locale.getDefault(), cFormatoEntero, rdr.getInt(34)) + cComa + FloatToString(ldzzEnvPesTar, 2) + cAperturaComa + lczzEnvPesTav + cCierreComa + FloatToString(ldzzEnvPesCan, piDeciCan) + cAperturaComa + rdr.getString(14) + cCierreComa + FloatToString(dCanPatron, 2) + cComa + FloatToString(dCanExiTer, 2) + ")";
                                String cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                                db.execSQL(cCommand);
                                iNum++;
                                progress = iNum;
                                publishProgress(progress);
                                plHecho = true;
                            }
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                return null;
            } catch (Exception ex) {
                piERROR_CODE = 1;
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of rows inserted so far.
            int progress = values[0];
            dialogCC.setProgress(progress);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            String cMensa = "";

            // The dialog is dismissed before any message is shown. If rows were inserted before a
            // failure, the notice is shown and the activity is also closed.
            dialogCC.dismiss();
            switch (piERROR_CODE) {
                case 1:
                    cMensa = "Error generando precarga";
                    break;
                default:
                    break;
            }
            // plHecho is set only after a successful insert, so an empty pattern shows no notice.
            if (plHecho)
                DialogoAviso("", "Precarga generada", "", false);
            if (cMensa.trim().equals("") == false)
                CerrarActivity(cMensa);

        }
    }
    /**
     * Before running, it resets plHecho and piERROR_CODE and sets up a progress dialog that cannot
     * be cancelled, with piMax as its maximum.
     */
    private class PrssAutoVentas extends AsyncTask<String, Integer, Integer> {
        int progress = 0;

        public PrssAutoVentas() {}

        @Override
        protected void onPreExecute() {
            plHecho = false;
            // NumeroLin is called before setMax, which uses piMax.
            NumeroLin();
            dialogCC.setMessage("Generando precarga....");
            dialogCC.setTitle("Progreso");
            dialogCC.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogCC.setCancelable(false);
            dialogCC.setProgressDrawable(getResources().getDrawable(R.drawable.barraprogreso));
            dialogCC.setProgress(0);
            dialogCC.setMax(piMax);
            dialogCC.show();
            piERROR_CODE = 0;
        }
    }}
