package welrozo.app;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorResiduos;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.Residuos;

/**
 * Holds the pedido key (pcSh* fields), its decimal settings and the client policy used when
 * writing lines into PedidosLin.
 */
public class FrmRenta extends Activity {

    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private General oGeneral;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Residuos oResiduos;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;
    // Pedido
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;
    /**
     * Key fields of the current pedido. Every line inserted by LineaPREX is written under them.
     */
    private String pcShPedido;
    private int piShEjer;
    private int piShCentro;
    private String pcShSerie;
    private String pcShEmisor;
    /**
     * The number is a float and is written into SQL through %f with the decimal comma replaced.
     */
    private float pdShNumero;
    private float pdTamU;
    /**
     * Per-line sizes, reset for each line and filled by fxTamC before the insert.
     */
    private float pdTamC;
    // Politica de Clientes.
    private int piPolTip;
    private String pcPolCla;

    /**
     * Used for the raw INSERT into PedidosLin.
     */
    private SQLiteDatabase db;

    /** LineaPREX: Genera una linea de Pedido a partir de un articulo con OBSEQUIO */
    private void LineaPREX(int liLin, int liSul, String lcObsArt, int liObsPrs,
                           float ldCalCanPrE) {
        String lcDes;
        int liTiV, liSec, liDiv, liFam, liSuf;
        int liGru, liFab, liMar, liEnvAlmPrs, liEnvBasPrs, liEnvLogPrs;
        int liEnvComPrs, liEnvCsmPrs, liEnvPesPrs;
        float ldMul, ldSumTam, ldUndCsm;
        String cTrz, lczzEnvAlmCod = "", lczzEnvLogCod, lczzEnvBasCod, lczzEnvComCod;
        String lczzEnvCsmCod, cTienePress, lczzEnvPesCod;
        float ldzzEnvAlmCan, ldzzEnvLogCan, ldzzEnvBasCan, ldzzEnvComCan;
        float ldzzEnvCsmCan, ldzzEnvPesCan;
        int iImpTR, iTipoTR, iMedida;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0",
                lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0", lczzEnvPesTav = "";
        float ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;

        String lczzTip, lczzTiV, cPreERefe = "";
        String cClaveAG = "";

        float ldUCom;
        float dImpPV, dImpTR;
        String cVtaDes;
        float dPreEPorc = 0, dULog = 0, dLog = 0;
        float dCom = 0, dUCom = 0, dCalB = 0;
        float dVtaCan, dVtaPre, dVtaCsm;
        String cVtaPrE = "1";
        // PrE fields start from the client policy, with the gift quantity as the PrE value.
        String cVtaPrECla = pcPolCla;
        int iVtaPrETip = piPolTip;
        float dVtaPrEVal = ldCalCanPrE;
        float dVtarPrEAdi = 0;

        // Any failure, including the insert, only shows the exception message as a toast. The
        // caller is not told whether the line was written.
        try {
            // The presentation is zero-padded to 3 digits, e.g. 5 gives "005". An unknown article
            // ends the method silently with no line and no message.
            oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
            // Si no existe el Articulo
            if (oArticulo == null)
                return;
            // Obtenemos los datos del Articulo
            lcDes = oArticulo.getDes();
            lczzTip = oArticulo.getTipArt();
            ldMul = oArticulo.getMult();
            ldUCom = 0;
            liTiV = oArticulo.getTiva();
            // Tipo de IVA por defecto si el articulo no lo trae
            lczzTiV = oArticulo.getcTipoIva();
            // With no IVA type on the article, one is built from the numeric rate and padded to
            // 40, e.g. tiva 3 gives "03100000" followed by spaces.
            if (lczzTiV.trim().equals("")) {
                lczzTiV = String.format(Locale.getDefault(), "%02d", liTiV) + "100000";
                lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
            }
            liSec = oArticulo.getSecc();
            liDiv = oArticulo.getDiv();
            liFam = oArticulo.getfam();
            liSuf = oArticulo.getSubf();
            liGru = oArticulo.getGru();
            liFab = oArticulo.getFab();
            liMar = oArticulo.getMar();
            ldSumTam = oArticulo.getSumTam();
            ldUndCsm = oArticulo.getUndCsm();
            cTrz = oArticulo.getTrz();
            // Envases a grabar
            lczzEnvAlmCod = oArticulo.getEAlm();
            liEnvAlmPrs = oArticulo.getPreEAlm();
            ldzzEnvAlmCan = oArticulo.getCanEAlm();
            lczzEnvBasCod = oArticulo.getEBas();
            liEnvBasPrs = oArticulo.getPreEBas();
            ldzzEnvBasCan = oArticulo.getCanEBas();

            lczzEnvLogCod = oArticulo.getELog();
            liEnvLogPrs = oArticulo.getPreELog();
            ldzzEnvLogCan = oArticulo.getCanELog();
            lczzEnvComCod = oArticulo.getECom();
            liEnvComPrs = oArticulo.getPreECom();
            ldzzEnvComCan = oArticulo.getCanECom();
            lczzEnvCsmCod = oArticulo.getECsm();
            liEnvCsmPrs = oArticulo.getPreECsm();
            ldzzEnvCsmCan = oArticulo.getCanECSm();
            lczzEnvPesCod = oArticulo.getEPes();
            liEnvPesPrs = oArticulo.getPreEPes();
            ldzzEnvPesCan = oArticulo.getCanEPes();
            // Marks the description as a gift line. Short descriptions are padded so the substring
            // below always has 50 characters; longer ones are cut to 50.
            lcDes = "(P-PPRM)" + lcDes.trim();
            if (lcDes.length() <= 50)
                lcDes = MdShared.RPAD(lcDes.trim(), 50);
            cVtaDes = lcDes.substring(0, 50);
            // Gift line: the quantity comes from ldCalCanPrE and the price is always 0.
            dVtaCan = ldCalCanPrE;
            dVtaPre = 0;
            // Consumption units. Type "2" keeps the sold quantity. A multiplier other than 1
            // divides by it, rounded to the General quantity decimals, e.g. 12 / 6 = 2. Otherwise
            // the quantity itself is used.
            dVtaCsm = (lczzTip.trim().equals("2")) ? dVtaCan :
                ldMul != 1 ? MdShared.Redondea(dVtaCan / ldMul, oGeneral.getDeciCan()) : ldCalCanPrE;
            if (ldUCom > 1) {
                if (dVtaCsm / ldUCom == MdShared.Redondea(dVtaCsm / ldUCom, 0)) {
                    dUCom = ldUCom;
                    dCom = dVtaCsm / ldUCom;
                    if (0 > 1 && dUCom / 0 == MdShared.Redondea(dUCom / 0, 0)) {
                        dULog = 0;
                        dLog = dUCom / 0;
                    }
                }
            } else if (0 > 1 && dVtaCsm / 0 == MdShared.Redondea(dVtaCsm / 0, 0)) {
                dUCom = ldUCom;
                dULog = 0;
                dCom = dVtaCsm;
                dLog = dVtaCsm / 0;
            }

            // Calcular Envases.
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Obtenemos las taras de los Envases.
                if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                    // oArtEnv is read only after leeArtEnv returns true. The presentation is
                    // formatted to 3 digits, as for the article itself.
                    if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", liEnvAlmPrs))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", liEnvBasPrs))) {
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", liEnvLogPrs))) {
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", liEnvComPrs))) {
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", liEnvCsmPrs))) {
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", liEnvPesPrs))) {
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }

            // Each envase quantity is forced to at least 1, so 0 or a negative value is stored as
            // 1. This applies even when envases are disabled.
            ldzzEnvAlmCan = (ldzzEnvAlmCan <= 0) ? 1 : ldzzEnvAlmCan;
            ldzzEnvBasCan = (ldzzEnvBasCan <= 0) ? 1 : ldzzEnvBasCan;
            ldzzEnvLogCan = (ldzzEnvLogCan <= 0) ? 1 : ldzzEnvLogCan;
            ldzzEnvComCan = (ldzzEnvComCan <= 0) ? 1 : ldzzEnvComCan;
            ldzzEnvCsmCan = (ldzzEnvCsmCan <= 0) ? 1 : ldzzEnvCsmCan;
            ldzzEnvPesCan = (ldzzEnvPesCan <= 0) ? 1 : ldzzEnvPesCan;

            cVtaPrE = "1";
            cVtaPrECla = pcPolCla;
            iVtaPrETip = piPolTip;
            dVtaPrEVal = ldCalCanPrE;
            dVtarPrEAdi = 0;

            // The line key is pedido, ejercicio, serie, centro, emisor, number, line and subline.
            // If that line already exists nothing is inserted, so calling this twice for the same
            // liLin/liSul never duplicates the gift line.
            if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin, liSul))
                return;
            cTienePress = "0";
            if (MdShared.isNumerico(oArticulo.getMed(), 0))
                iMedida = StringToInteger(oArticulo.getMed());

            // Comprobar si el articulo tiene PreS
            if (TienePrese(lcObsArt))
                cTienePress = "1";
            else
                cTienePress = "0";

            // Si esta seleccionado generar Residuos
            dImpPV = oArticulo.getPV();
            // Residue fees apply when the 9th character of the agent's CAM is "0", or when the
            // pedido has both TipoTR and TR other than "0". A CAM shorter than 9 characters throws
            // here and ends in the toast below, with no line written.
            if (oAgente.getCAM().substring(8, 9).trim().equals("0")
                || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab
                .getTR().trim().equals("0"))) {
                iImpTR = oArticulo.getTR();
                oResiduos = gestorTR.leeGrupoTR(iImpTR);
                // If the residue group is missing, type and amount fall back to 0 while fiGTR
                // still keeps the article's group.
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                } else {
                    iTipoTR = 0;
                    dImpTR = 0;
                }
            } else {
                iImpTR = 0;
                iTipoTR = 0;
                dImpTR = 0;
            }

            // A measure that is not numeric is stored as 6.
            if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))
                iMedida = Integer.parseInt(oArticulo.getMed().trim());
            else
                iMedida = 6; // Por defecto

            // Both fields are cleared before fxTamC. They are written to fdTamU/fdTamC below, so
            // without this a value left by an earlier line could be stored.
            pdTamU = 0;
            pdTamC = 0;
            fxTamC(lczzTip, ldSumTam, ldMul, ldUndCsm);

            String lczzCls = gestorART.ClasesArtString(gestorART.ClasesART(
                lcObsArt, liObsPrs));

            // Preparamos la Cadena SQL
            String cComm1 = "INSERT INTO PedidosLin("
                + "fiPedLin_Ind, "
                + "fcPed , "
                + "fiEje , "
                + "fcSer , "
                + "fiCen , "
                + "fiTer , "
                + "fdNum , "
                + "fiLinea , "
                + "fiSubLinea , "
                + "fcArticulo , "
                + "fiPress , "
                + "fcSiPress , "
                + "fcSiDOS , "
                + "fcDesc , "
                + "fiTIVA , "
                + "fcTipArt , "
                + "fiSecc , "
                + "fiDiv , "
                + "fiFam , "
                + "fiSf , "
                + "fiGru , "
                + "fiFab ,"
                + "fiMar , "
                + "fcSiUnd , "
                + "fiMedi , "
                + "fdMulti , "
                + "fdUCom , "
                + "fdULog , "
                + "fdULoB , "
                + "fdCalB ,"
                + "fdUAlm , "
                + "fiUnd , "
                + "fdCANAlm , "
                + "fdCANBas , "
                + "fdCANLog , "
                + " fdCANCom , "
                + "fdCANCsm , "
                + "fdCan ,"
                + "fcEnvAlmCod , "
                + "fiEnvAlmPrs , "
                + "fdEnvAlmTar , "
                + "fcEnvAlmTaV , "
                + "fdEnvAlmCan ,"
                + "fcEnvBasCod , "
                + "fiEnvBasPrs , "
                + "fdEnvBasTar , "
                + "fcEnvBasTaV , "
                + "fdEnvBasCan ,"
                + "fcEnvLogCod , "
                + "fiEnvLogPrs , "
                + "fdEnvLogTar , "
                + "fcEnvLogTaV , "
                + "fdEnvLogCan ,"
                + "fcEnvComCod , "
                + "fiEnvComPrs , "
                + "fdEnvComTar , "
                + "fcEnvComTaV , "
                + "fdEnvComCan ,"
                + "fcEnvCsmCod , "
                + "fiEnvCsmPrs , "
                + "fdEnvCsmTar , "
                + "fcEnvCsmTaV , "
                + "fdEnvCsmCan ,"
                + "fcEnvPesCod , "
                + "fiEnvPesPrs , "
                + "fdEnvPesTar , "
                + "fcEnvPesTaV , "
                + "fdEnvPesCan ,"
                + "fdTara , " + "fdPrecio , "
                + "fcTDto , "
                + "fdDto , "
                + "fcDtoPP , "
                + "fdIPV , "
                + "fiGTR ,"
                + "fiTR , "
                + "fdITR , "
                + "fcEsEnv , "
                + "fcDep , "
                + "fcFia , "
                + "fdFia , "
                + "fdPesAlm ,"
                + "fdPesLog , "
                + "fdPesCom , "
                + "fdPesCsm , "
                + "fdVolAlm , "
                + "fdVolLog , "
                + "fdVolCom , "
                + "fdVolCsm ,"
                + "fiProm , "
                + "fcRet , "
                + "fcCoE , "
                + "fcCoECla , "
                + "fiCoETip , "
                + "fdCoEVal , "
                + "fiCoEApli ,"
                + "fdCoEPreRES , "
                + "fcCoETipRES , "
                + "fdCoEDtoRES , "
                + "fdCoEPreAJU , "
                + "fcCoELab , "
                + "fcOfe ,"
                + "fcOfeCla , "
                + "fiOfeTip , "
                + "fdOfeValor , "
                + "fdOfeAdi , "
                + "fiOfeApli , "
                + "fdOfePreRES ,"
                + "fcOfeTipRES , "
                + "fdOfeDtoRES , "
                + "fcOfeLabel , "
                + "fcPrE , "
                + "fcPrECla , "
                + "fiPrETipo , "
                + "fdPrEVal , "
                + "fdPrEAdi , "
                + "fcTrz , "
                + "fcRecu , "
                + "fcForNum , "
                + "fdPrTarifa , "
                + "fcInci , "
                + "fcUltVta , "
                + "fdUndCan , "
                + "fdUndTol , "
                + "fdTamU , "
                + "fdTamC ,"
                + "fdPrAju , "
                + "fcTeleventa , "
                + "fcClaveLP , "
                + "fcQuinL, "
                + "fcHRL, "
                + "fcSubv , "
                + "fcGesAC , "
                + "fdImpu1 , "
                + "fdImpu2 , "
                + "fdImpu3 , "
                + "fdImpu4 , "
                + "fdImpu5 ,"
                + "fdImpu6, "
                + "fcDesc1, "
                + "fcPrEApliFra, " + "fcPelTipoIva, "
                + "fcClasesART, "
                + "fcClaveAP ,"
                + "fdPrEExterna,"
                + "fcPrERefeEsta,"
                + "fiReserva) VALUES (";
            // Datos PK
            cComm1 += String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",?,";
            // The ejercicio is padded to 4 digits and the line to 3. They are unquoted numbers, so
            // the padding does not change the stored value, e.g. 7 is written "007" and stored as
            // 7.
            cComm1 += String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,";
            cComm1 += String.format(Locale.getDefault(), "%d", piShCentro)+ ",?,";
            // With the default locale, %f can write a decimal comma, which SQL would read as a
            // column separator. Replacing it gives a dot literal, e.g. 1234.5 becomes
            // "1234,500000" and then "1234.500000".
            cComm1 += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";
            cComm1 += String.format(Locale.getDefault(), "%03d", liLin) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liSul) + ",";
            cComm1 += "?,";
            // The presentation goes in unquoted; the PreS flag goes in as a quoted literal.
            cComm1 += String.format(Locale.getDefault(), "%03d", liObsPrs) + "," + "'" + cTienePress + "',";
            cComm1 += "?,?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liTiV) + ",?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liSec) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liDiv) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liFam) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liSuf) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liGru) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liFab) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liMar) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", iMedida) + ",";
            cComm1 += MdShared.FloatToString(ldMul, 2) + ",";
            cComm1 += MdShared.FloatToString(dUCom, 0) + ",";
            cComm1 += MdShared.FloatToString(dULog, 0) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getLogBase(), 0) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", 0) + ",";
            cComm1 += MdShared.FloatToString(0, 2) + ",";
            cComm1 += MdShared.FloatToString(dCalB, 2) + ",";
            cComm1 += MdShared.FloatToString(dLog, 2) + ",";
            cComm1 += MdShared.FloatToString(dCom, 2) + ",";
            cComm1 += MdShared.FloatToString(dVtaCsm, 2) + ",";
            cComm1 += MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvAlmPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvBasPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvBasTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvLogPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvLogTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvComPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvComTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvCsmPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvPesPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvPesTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
            cComm1 += MdShared.FloatToString(0, piDeciCan) + ",";
            // Price 0 with a '%' discount type and a 0 discount, then DtoPP as a parameter.
            cComm1 += MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%',";
            cComm1 += MdShared.FloatToString(0, piDeciDto) + ",?,";
            cComm1 += MdShared.FloatToString(dImpPV, 6) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", iImpTR) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", iTipoTR) + ",";
            cComm1 += MdShared.FloatToString(dImpTR, 6) + ",";
            cComm1 += "'0','0','0',";
            cComm1 += MdShared.FloatToString(0, 2) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getLogPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getSumPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getComVol(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", 0) + ",";
            cComm1 += "'0','0','', 0, 0, 0, 0, '', 0, 0, ";
            cComm1 += "'','0','', 0, 0, 0, 0, 0, '', 0, '','"
                + cVtaPrE + "',?,"
                    + String.format(Locale.getDefault(), "%d", iVtaPrETip) + ",";
            // BuscaTarifa is called twice, once for fdPrTarifa and once for fdPrAju.
            cComm1 += MdShared.FloatToString(dVtaPrEVal, piDeciPre) + ","
                    + MdShared.FloatToString(dVtarPrEAdi, piDeciPre) + ","
                    + "?,'R','',"
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","
                    + "'','',"
                    + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","
                    + MdShared.FloatToString(oArticulo.getTol(), 4) + ","
                    + MdShared.FloatToString(pdTamU, 6) + ","
                    + MdShared.FloatToString(pdTamC, 6) + ","
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","
                    + "'0','','', '', '', '', ";
            // dPreEPorc is appended with float string conversion, which always uses a dot whatever
            // the locale, e.g. 0 gives "0.0". cClaveAG and cPreERefe go in as quoted literals, so
            // a quote inside them would break the statement.
            String cComm2 = "0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?,?,'" + cClaveAG + "', " + dPreEPorc
                + ", '" + cPreERefe +"',0)";
            cComm1 += cComm2;
            // Preparamos los datos para introducir el Articulo
            db.execSQL(cComm1, new Object[] {
                pcShPedido, pcShSerie, StringToInteger(pcShEmisor), lcObsArt,
                oArticulo.getDOS(), cVtaDes, lczzTip, oArticulo.getGEsUnd(),
                lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
                lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
                lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
                oArticulo.getDtopp(), cVtaPrECla, cTrz, lczzTiV, lczzCls });
        } catch (Exception byParam1) {
            // Aviso de Error.
            Toast.makeText(this, byParam1.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
