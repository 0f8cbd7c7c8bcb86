package welrozo.app;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPrecarga;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.Precarga;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

/**
 * Pre-load screen that also receives the results of the pre-load, EAN, password and barcode
 * dialogs.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {
    private GestorPrecarga gestorPRE;
    private GestorArt gestorART;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private General oGeneral;
    private boolean plCalMaxUV;
    private int piDeciCan;
    private SQLiteDatabase db;

    /**
     * Inserts one Precarga row built from oPre and returns true on success. Any exception,
     * including one raised while reading the container data, shows a dialog and returns false
     * without inserting.
     */
    private boolean NuevaLinea(Precarga oPre) {
        String cCommand = "";
        boolean lOK = true;
        float ldzzEnvAlmTar, ldzzEnvBasTar, ldzzEnvLogTar, ldzzEnvComTar, ldzzEnvCsmTar, ldzzEnvPesTar;
        String lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;
        // Defaults kept when containers are disabled or a container cannot be read: tare 0 and
        // tare text "0".
        ldzzEnvAlmTar = 0;
        ldzzEnvBasTar = 0;
        ldzzEnvLogTar = 0;
        ldzzEnvComTar = 0;
        ldzzEnvCsmTar = 0;
        ldzzEnvPesTar = 0;
        lczzEnvAlmTav = "0";
        lczzEnvBasTav = "0";
        lczzEnvLogTav = "0";
        lczzEnvComTav = "0";
        lczzEnvCsmTav = "0";
        lczzEnvPesTav = "0";
        try {
            // Container tares are only looked up when the general setting is anything other than
            // "0".
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Obtiene datos del Envase Almacen
                if (! oArticulo.getEAlm().trim().equals("") && ! oArticulo.getEAlm().trim().equals("-1")) {
                    // The presentation is zero-padded to three digits, so 5 becomes "005". The
                    // tare is taken only when both this check and the read below succeed.
                    if (leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        // oArtEnv is a shared field, so after this method it holds the last
                        // container that was read.
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Básico
                if (! oArticulo.getEBas().trim().equals("") && ! oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Logistico
                if (! oArticulo.getELog().trim().equals("") && ! oArticulo.getELog().trim().equals("-1")) {
                    if (leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Comercial
                if (! oArticulo.getECom().trim().equals("") && ! oArticulo.getECom().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Consumo
                if (! oArticulo.getECsm().trim().equals("") && ! oArticulo.getECsm().trim().equals("-1")) {
                    if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // Obtiene datos del Envase Peso Variable
                if (! oArticulo.getEPes().trim().equals("") && ! oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            // These values must be stored on oPre before the SQL is built, because the insert
            // reads the tares back through oPre's getters. They stay on oPre even if the insert
            // later fails.
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);
            oPre.setdEnvBasTar(ldzzEnvBasTar);
            oPre.setdEnvLogTar(ldzzEnvLogTar);
            oPre.setdEnvComTar(ldzzEnvComTar);
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);
            oPre.setdEnvPesTar(ldzzEnvPesTar);
            oPre.setcEnvAlmTav(lczzEnvAlmTav);
            oPre.setcEnvBasTav(lczzEnvBasTav);
            oPre.setcEnvLogTav(lczzEnvLogTav);
            oPre.setcEnvComTav(lczzEnvComTav);
            oPre.setcEnvCsmTav(lczzEnvCsmTav);
            oPre.setcEnvPesTav(lczzEnvPesTav);
            // Inserción de la Línea
            int id=gestorPRE.siguienteID();
            // The column order here must match the value order built in cComm2 to cComm4 one for
            // one.
            String cComm1 = "INSERT INTO Precarga" +
                    " (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol, fiPreMedi," +
                    " fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog, fdPreULoB, fdPreCalB," +
                    " fdPreUAlm, fdPreUnd, fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm," +
                    " fdPreCan, fdPreTara, fcPreSiEnv," +
                    " fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan," +
                    " fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan," +
                    " fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan," +
                    " fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan," +
                    " fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan," +
                    " fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan," +
                    " fcPreTipArt, fdPreCanPat, fdPreExiCam )" +
                    " VALUES (";
            // Numbers are written into the SQL text with fixed decimal places, and text values go
            // through "?" placeholders. Each "?" is filled in order from aArgs.
            String cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?,"
                    + oPre.getiPress() + ",?," +
                    FloatToString(oPre.getdUndCan(), 4) + "," + FloatToString(oPre.getdUndTol(), 4) + "," +
                    String.format(Locale.getDefault(), "%d", oPre.getiMedida()) + "," +
                    FloatToString(oPre.getdTamU(), 6) + "," + FloatToString(oPre.getdTamC(), 6) + "," +
                    FloatToString(oPre.getdMulti(), 2) + "," + FloatToString(oPre.getdUCom(), 0) + "," +
                    FloatToString(oPre.getdULog(), 0) + "," + FloatToString(oPre.getdULoB(), 0) + "," +
                    FloatToString(oPre.getdCalB(), 0) + "," + FloatToString(oPre.getdUAlm(), 2) + "," +
                    FloatToString(oPre.getdUnidades(), 0) + ",";
            // Quantities and tares per container use piDeciCan decimals. Container tares always
            // use 2.
            String cComm3 = FloatToString(oPre.getdCANAlm(), 2) + "," + FloatToString(oPre.getdCANBas(), 2) + "," +
                    FloatToString(oPre.getdCANLog(), 2) + "," + FloatToString(oPre.getdCANCom(), 2) + "," +
                    FloatToString(oPre.getdCANCsm(), 2) + "," +
                    FloatToString(oPre.getdCantidad(), piDeciCan) + "," + FloatToString(oPre.getdTara(), piDeciCan) + "," +
                    "?," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvAlmPrs()) + "," +
                    FloatToString(oPre.getdEnvAlmTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvAlmCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvBasPrs()) + "," +
                    FloatToString(oPre.getdEnvBasTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvBasCan(), piDeciCan) + ",";
            // The two trailing values, fdPreCanPat and fdPreExiCam, are always inserted as 0.
            String cComm4 = "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvLogPrs()) + "," +
                    FloatToString(oPre.getdEnvLogTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvLogCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvComPrs()) + "," +
                    FloatToString(oPre.getdEnvComTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvComCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvCsmPrs()) + "," +
                    FloatToString(oPre.getdEnvCsmTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvCsmCan(), piDeciCan) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%d", oPre.getiEnvPesPrs()) + "," +
                    FloatToString(oPre.getdEnvPesTar(), 2) + ",?," +
                    FloatToString(oPre.getdEnvPesCan(), piDeciCan) + "," +
                    "?," +
                    FloatToString(0, 2) + "," + FloatToString(0, 2) + ")";
            cCommand = cComm1 + cComm2 + cComm3 + cComm4;
            // There are 16 placeholders, bound in this order: article, unit flag, container flag,
            // then code and tare text for the Alm, Bas, Log, Com, Csm and Pes containers, and last
            // the article type. Adding or moving a text column means changing the SQL and this
            // array together.
            Object[] aArgs = new Object[] {
                    String.valueOf(oPre.getcArti()), String.valueOf(oPre.getcSiUnid()),
                    String.valueOf(oPre.getcSiEnv()),
                    String.valueOf(oPre.getcEnvAlmCod()), String.valueOf(oPre.getcEnvAlmTav()),
                    String.valueOf(oPre.getcEnvBasCod()), String.valueOf(oPre.getcEnvBasTav()),
                    String.valueOf(oPre.getcEnvLogCod()), String.valueOf(oPre.getcEnvLogTav()),
                    String.valueOf(oPre.getcEnvComCod()), String.valueOf(oPre.getcEnvComTav()),
                    String.valueOf(oPre.getcEnvCsmCod()), String.valueOf(oPre.getcEnvCsmTav()),
                    String.valueOf(oPre.getcEnvPesCod()), String.valueOf(oPre.getcEnvPesTav()),
                    String.valueOf(oPre.getcTipoArt())
            };
            // A single statement, so either the whole row is written or nothing is.
            db.execSQL(cCommand, aArgs);
        } catch (Exception e) {
            // The error is reported to the user here, so callers only need the boolean.
            AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
            lOK = false;
        }
        return lOK;
    }
}
