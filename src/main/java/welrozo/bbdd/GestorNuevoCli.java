/*
 * Stores and reads the clients registered on the device in NUEVOCLI. Graba inserts a full row in
 * COLUMNAS order, while UpdateDatos and UpdateDatos2 both go through Actualiza, which puts the key
 * columns each one changes ahead of the shared DATOS assignments and binds the values in that same
 * order, with the index last. ComprobarCli, LeeCliente and LeeEmail are read-only lookups, and
 * each opens and closes one cursor.
 */
package welrozo.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import welrozo.beans.MdShared;
import welrozo.beans.NuevoCli;

/**
 * NUEVOCLI: clients registered on the device (code "NUEVO CLIE", told apart by fiNCli_Ind) until
 * the back office gives them a code; fcNCliCodBaja/fiNCliDEBaja name the client a new one
 * replaces (motive 997). Also reads the e-mail kept for a client in CLIMAIL.
 */
public class GestorNuevoCli {
    private SQLiteDatabase bd;
    private Context context;

    private static final String COLUMNAS = "fiNCli_Ind, fcNCliPed, fiNCliEje, fcNCliSerie, fiNCliCentro, fiNCliTermi, "
            + "fdNCliNumero, fcNCliCod, fiNCliDE, fcNCliNomFis, fcNCliNomCom, fcNCliPers, "
            + "fcNCliCif, fcNCliSig, fcNCliNum, fcNCliDom, fcNCliCodPos, fcNCliPob, "
            + "fcNCliProv, fcNCliTlf, fcNCliEmail, fiNCliRegFis, fiNCliTar, fiNCliTipFac, "
            + "fiNCliEstab, fiNCliRutRep, fiNCliRutMov, fcNCliDias, fcNCliFreq, fdNCliLat, "
            + "fdNCliLon, fcNCliMAper, fcNCliMCier, fcNCliTAper, fcNCliTCier, fcNCliMotivo, "
            + "fcNCliCodBaja, fiNCliDEBaja, fcNCliFecAlta, fcNCliCheck, fiNCliAge, fiNCliFPag, "
            + "fcNCliPDC, fcNCliPDT";

    // Columns FrmNuevoCli edits: from the fiscal name to the registration date, then check, agent and payment
    private static final String DATOS = "fcNCliNomFis = ?, fcNCliNomCom = ?, fcNCliPers = ?, fcNCliCif = ?, "
            + "fcNCliSig = ?, fcNCliNum = ?, fcNCliDom = ?, fcNCliCodPos = ?, fcNCliPob = ?, "
            + "fcNCliProv = ?, fcNCliTlf = ?, fcNCliEmail = ?, fiNCliRegFis = ?, "
            + "fiNCliTar = ?, fiNCliTipFac = ?, fiNCliEstab = ?, fiNCliRutRep = ?, "
            + "fiNCliRutMov = ?, fcNCliDias = ?, fcNCliFreq = ?, fdNCliLat = ?, fdNCliLon = ?, "
            + "fcNCliMAper = ?, fcNCliMCier = ?, fcNCliTAper = ?, fcNCliTCier = ?, "
            + "fcNCliMotivo = ?, fcNCliCodBaja = ?, fiNCliDEBaja = ?, fcNCliFecAlta = ?, "
            + "fcNCliCheck = ?, fiNCliAge = ?, fiNCliFPag = ?";

    public GestorNuevoCli(SQLiteDatabase bd, Context context) {
        this.bd = bd;
        this.context = context;
    }

    /** Inserts a new client under index iNum; both data-protection consents start as "0". */
    public void Graba(int iNum, String cPed, int iEje, String cSerie, int iCentro, int iTermi,
                      float dNumero, String cCli, int iDe, String cNomFis, String cNomCom,
                      String cPersona, String cCif, String cSigla, String cNum, String cDom,
                      String cCodPos, String cPob, String cProv, String cTlf, String cEmail,
                      int iRegFis, int iTarifa, int iTipoFac, int iEstable, int iRutaRep,
                      int iRutaMov, String cDias, String cFreq, float dLat, float dLon,
                      String cMAper, String cMCier, String cTAper, String cTCier, String cMotivo,
                      String cCodBaja, int iDeBaja, String cFechaAlta, String cCheck, int iAgen,
                      int iFormaPago) throws SQLException {
        // Values bind by position to the 44 names in COLUMNAS: 42 parameters, then the two "0"
        // consents. The placeholder list built with Repite must keep one marker per column, so
        // adding a column means changing both the list and the count.
        bd.execSQL("INSERT INTO NUEVOCLI (" + COLUMNAS + ") VALUES (" + MdShared.Repite("?, ", 43) + "?)",
                new Object[]{iNum, cPed, iEje, cSerie, iCentro, iTermi, dNumero, cCli, iDe, cNomFis,
                        cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv, cTlf,
                        cEmail, iRegFis, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias,
                        cFreq, dLat, dLon, cMAper, cMCier, cTAper, cTCier, cMotivo, cCodBaja,
                        iDeBaja, cFechaAlta, cCheck, iAgen, iFormaPago, "0", "0"});
    }

    /** Rewrites the client with index iIndice, its code and DE included. */
    public void UpdateDatos(String cCli, int iDe, String cNomFis, String cNomCom, String cPersona,
                            String cCif, String cSigla, String cNum, String cDom, String cCodPos,
                            String cPob, String cProv, String cTlf, String cEmail, int iRegFis,
                            int iTarifa, int iTipoFac, int iEstable, int iRutaRep, int iRutaMov,
                            String cDias, String cFreq, float dLat, float dLon, String cMAper,
                            String cMCier, String cTAper, String cTCier, String cMotivo,
                            String cCodBaja, int iDeBaja, String cFechaAlta, int iIndice,
                            String cCheck, int iAgen, int iFormaPago) throws SQLException {
        // The code and DE values come first, ahead of the 30 field values; Actualiza then adds
        // check, agent, payment and the index, so the argument order here must follow DATOS
        // exactly.
        Actualiza("fcNCliCod = ?, fiNCliDE = ?, ", new Object[]{cCli, iDe}, iIndice, cCheck, iAgen, iFormaPago,
                cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv, cTlf,
                cEmail, iRegFis, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq,
                dLat, dLon, cMAper, cMCier, cTAper, cTCier, cMotivo, cCodBaja, iDeBaja, cFechaAlta);
    }

    /** As UpdateDatos but keeps the DE (a new client linked to an order holds the old index there). */
    public void UpdateDatos2(String cCli, String cNomFis, String cNomCom, String cPersona,
                             String cCif, String cSigla, String cNum, String cDom, String cCodPos,
                             String cPob, String cProv, String cTlf, String cEmail, int iRegFis,
                             int iTarifa, int iTipoFac, int iEstable, int iRutaRep, int iRutaMov,
                             String cDias, String cFreq, float dLat, float dLon, String cMAper,
                             String cMCier, String cTAper, String cTCier, String cMotivo,
                             String cCodBaja, int iDeBaja, String cFechaAlta, int iIndice,
                             String cCheck, int iAgen, int iFormaPago) throws SQLException {
        // Only fcNCliCod is put in front of DATOS, so this call binds 1 + 30 + 3 + 1 = 35 values.
        Actualiza("fcNCliCod = ?, ", new Object[]{cCli}, iIndice, cCheck, iAgen, iFormaPago,
                cNomFis, cNomCom, cPersona, cCif, cSigla, cNum, cDom, cCodPos, cPob, cProv, cTlf,
                cEmail, iRegFis, iTarifa, iTipoFac, iEstable, iRutaRep, iRutaMov, cDias, cFreq,
                dLat, dLon, cMAper, cMCier, cTAper, cTCier, cMotivo, cCodBaja, iDeBaja, cFechaAlta);
    }

    /**
     * cCampos and aCampos must pair up: every "?" in the prefix needs one value in aCampos, and
     * those values are placed before the DATOS values.
     */
    private void Actualiza(String cCampos, Object[] aCampos, int iIndice, String cCheck, int iAgen, int iFormaPago,
                           Object... aDatos) throws SQLException {
        ArrayList<Object> aArgs = new ArrayList<>(Arrays.asList(aCampos));
        aArgs.addAll(Arrays.asList(aDatos));
        // DATOS ends with check, agent and payment, so these three follow the 30 field values, and
        // iIndice comes last for the WHERE marker. For UpdateDatos this gives 2 + 30 + 3 + 1 = 36
        // values.
        aArgs.addAll(Arrays.asList(cCheck, iAgen, iFormaPago, iIndice));
        bd.execSQL("UPDATE NUEVOCLI SET " + cCampos + DATOS + " WHERE fiNCli_Ind = ?", aArgs.toArray());
    }

    /** True when a new client already replaces this client code and DE. */
    public boolean ComprobarCli(String cCodigo, int iDE) throws SQLException {
        // A null or blank code returns false without querying, so rows with a blank replacement
        // code never count as a match.
        if (cCodigo == null || cCodigo.trim().equals("")) {
            return false;
        }
        // Stored replacement codes are trimmed before comparing, so a padded stored code still
        // matches the trimmed input.
        Cursor c = bd.rawQuery("SELECT fiNCli_Ind FROM NUEVOCLI WHERE TRIM(fcNCliCodBaja) = ? AND fiNCliDEBaja = ?",
                new String[]{cCodigo.trim(), String.valueOf(iDE)});
        // One matching row is enough, and duplicate rows do not change the result.
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** The address of the new client with index iInd, or null. */
    public NuevoCli LeeCliente(int iInd) throws SQLException {
        NuevoCli obj = null;
        Cursor c = bd.rawQuery("SELECT fcNCliSig, fcNCliNum, fcNCliDom, fcNCliPob FROM NUEVOCLI WHERE fiNCli_Ind = ?",
                new String[]{String.valueOf(iInd)});
        // Only the four address columns are selected, so the bean receives those fields alone.
        if (c.moveToFirst()) {
            obj = new NuevoCli(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
        }
        c.close();
        return obj;
    }

    /** The e-mail kept in CLIMAIL for the client code and DE (the last one stored), or "". */
    public String LeeEmail(String cCodigo, int iDE) throws SQLException {
        String cEmail = "";
        // The code is trimmed and passed through LPAD to width 10 before binding, so the lookup
        // succeeds only when fcEMCod was stored in that padded form.
        Cursor c = bd.rawQuery("SELECT IFNULL(fcEMmail, '') FROM CLIMAIL WHERE fcEMCod = ? AND fiEMDE = ? ORDER BY fiEM_Ind",
                new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE)});
        // Rows are sorted by fiEM_Ind, so moveToLast takes the highest index. IFNULL turns a NULL
        // address into "", so a found row never gives null.
        if (c.moveToLast()) {
            cEmail = c.getString(0);
        }
        c.close();
        return cEmail;
    }
}
