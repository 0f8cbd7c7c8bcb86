/*
 * Adds one order line for an article and a quantity to the PedidosLin table of the SQLite database
 * in db. LineaPREX reads the article through gestorART and works out the consumption quantity and
 * the unit split. It then looks up container tares, skips lines that already exist, picks the
 * residue charge and writes a single INSERT. The order keys (pcSh*, piSh*, pdShNumero), the
 * decimal counts, the managers, oGeneral, oAgente and oPedidosCab are shared fields, and all of
 * them must be set before LineaPREX is called. Any exception ends the method with a Toast, so no
 * row is written.
 */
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
 * Activity whose shown work is building order lines. The fields below carry the context that
 * LineaPREX reads, and they are not set anywhere in the code shown here.
 */
public class FrmTotales extends Activity {

    /**
     * Order header whose residue flags (getTipoTR, getTR) decide whether the line carries a
     * residue charge.
     */
    private PedidosCab oPedidosCab;
    /**
     * Container article that LineaPREX reads the tare from after leeArtEnv returns true.
     */
    private Articulo oArtEnv;
    /**
     * Tare fields that LineaPREX resets to 0 before calling fxTamC and then writes to fdTamC and
     * fdTamU.
     */
    private float pdTamC;
    private float pdTamU;

    /**
     * Type and class that LineaPREX writes unchanged to fiPrETipo and fcPrECla.
     */
    private int piPolTip;
    private String pcPolCla;

    /**
     * Keys of the order the new line belongs to. They are used both for the duplicate check and as
     * the first columns of the INSERT.
     */
    private float pdShNumero;
    private String pcShEmisor;
    private String pcShSerie;
    private String pcShPedido;
    private int piShCentro;
    private int piShEjer;

    private SQLiteDatabase db;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;
    private GestorArt gestorART;
    private General oGeneral;
    private Articulo oArticulo;
    private Residuos oResiduos;
    private Agente oAgente;
    /**
     * Decimal places used when formatting quantities (piDeciCan), discounts (piDeciDto) and prices
     * (piDeciPre) into the SQL text.
     */
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciPre;

    /**
     * Builds and inserts one line (liLin, sub-line liSul) for article lcObsArt with presentation
     * liObsPrs and quantity ldCalCanPrE. If the article is unknown, or the line already exists for
     * this order, it returns quietly and writes nothing.
     */
    private void LineaPREX(int liLin,
                          int liSul,
                          String lcObsArt,
                          int liObsPrs,
                          float ldCalCanPrE) {
        String lczzDes;
        int lizzTiV;
        String lczzTiV;
        int lizzSec;
        int lizzDiv;
        int lizzFam;
        int lizzMar;
        int lizzFab;
        int lizzSuf;
        int lizzGru;
        float ldzzMul,ldzzSumTam,ldzzUndCsm;
        String lczzTrz, lcPreERef;
        float ldzzEnvAlmCan,ldzzEnvBasCan; 
		float ldzzEnvLogCan,ldzzEnvComCan,ldzzEnvCsmCan;
		float ldzzEnvAlmTar,ldzzEnvBasTar,ldzzEnvLogTar,ldzzEnvComTar,ldzzEnvCsmTar;
        int lizzEnvAlmPrs,lizzEnvBasPrs,lizzEnvLogPrs,lizzEnvComPrs,lizzEnvCsmPrs;
        String lczzEnvAlmCod,lczzEnvBasCod,lczzEnvLogCod,lczzEnvComCod,lczzEnvCsmCod;
        String lczzEnvAlmTav,lczzEnvBasTav,lczzEnvLogTav,lczzEnvComTav
             ,lczzEnvCsmTav,lczzEnvPesTav;
        float ldzzUCom, ldzzULog; 
        String lczzArt,lczzTip;
        int lizzPrs;
        float ldCalCanPr,ldCalCsm,dVtaPre;
        int lizzEnvPesPrs;
        String lczzEnvPesCod;
        float ldzzEnvPesCan,ldzzEnvPesTar;
        float dCom, dLog, dUCom, dULog;
        float dPreEPorc;
        String cVtaDes;

        try {
            // Defaults for containers that are absent or not found: tare 0 and tare text "0",
            // except that the weight container's tare text starts empty. The unit and
            // external-price values also start at 0 here.
            lczzEnvAlmTav="0"; lczzEnvBasTav="0"; lczzEnvLogTav="0"; lczzEnvComTav="0"; lczzEnvCsmTav="0"; lczzEnvPesTav="";
            ldzzEnvAlmTar=0; ldzzEnvBasTar=0; ldzzEnvLogTar=0; ldzzEnvComTar=0; ldzzEnvCsmTar=0; ldzzEnvPesTar=0;
            lcPreERef=""; ldzzUCom=0; ldzzULog=0; dPreEPorc=0;

            // The presentation is sent as three zero-padded digits, so 5 becomes "005".
            oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
            // A missing article is not reported; the method simply adds nothing.
            if (oArticulo == null) {
                return;
            } else{

                lczzArt = lcObsArt;
                lizzPrs = liObsPrs;
                lczzDes = oArticulo.getDes();
                lczzTip = oArticulo.getTipArt();
                lizzTiV = oArticulo.getTiva();
                lczzTiV = oArticulo.getcTipoIva();
                lizzSec = oArticulo.getSecc();
                lizzDiv = oArticulo.getDiv();
                lizzFam = oArticulo.getfam();
                lizzSuf = oArticulo.getSubf();
                lizzGru = oArticulo.getGru();
                lizzFab = oArticulo.getFab();
                lizzMar = oArticulo.getMar();
                ldzzMul = oArticulo.getMult();
                ldzzSumTam = oArticulo.getSumTam();
                ldzzUndCsm = oArticulo.getUndCsm();
                lczzTrz = oArticulo.getTrz();
                lczzEnvAlmCod = oArticulo.getEAlm();
                lizzEnvAlmPrs = oArticulo.getPreEAlm();
                ldzzEnvAlmCan = oArticulo.getCanEAlm();
                lczzEnvBasCod = oArticulo.getEBas();
                lizzEnvBasPrs = oArticulo.getPreEBas();
                ldzzEnvBasCan = oArticulo.getCanEBas();
                lczzEnvLogCod = oArticulo.getELog();
                lizzEnvLogPrs = oArticulo.getPreELog();
                ldzzEnvLogCan = oArticulo.getCanELog();
                lczzEnvComCod = oArticulo.getECom();
                lizzEnvComPrs = oArticulo.getPreECom();
                ldzzEnvComCan = oArticulo.getCanECom();
                lczzEnvCsmCod = oArticulo.getECsm();
                lizzEnvCsmPrs = oArticulo.getPreECsm();
                ldzzEnvCsmCan = oArticulo.getCanECSm();
                lczzEnvPesCod = oArticulo.getEPes();
                lizzEnvPesPrs = oArticulo.getPreEPes();
                ldzzEnvPesCan = oArticulo.getCanEPes();
            }

            // Descripcion de la linea con prefijo, ajustada a 50 caracteres
            cVtaDes = "(P-PPRM)" + lczzDes.trim();
            // Short descriptions are padded to 50 characters and longer ones are cut to 50, so the
            // stored text is always 50 characters. For example, "(P-PPRM)AGUA" has 12 characters
            // and gets 38 trailing spaces.
            if(cVtaDes.length()<=50){
                cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
            }
            cVtaDes = cVtaDes.substring(0, 50);
          
            ldCalCanPr = ldCalCanPrE;
            dVtaPre = 0;

            // Type "2" articles use the quantity as given. Other types divide it by the
            // multiplier, rounded to oGeneral's quantity decimals: with 12 and multiplier 6,
            // ldCalCsm is 2.
            String sTipo = lczzTip.trim();
            if(sTipo.equals("2")){
                ldCalCsm = ldCalCanPrE;
            }else{
                if(ldzzMul != 1){
                    ldCalCsm = MdShared.Redondea(ldCalCanPr / ldzzMul, oGeneral.getDeciCan());
                }else{
                    ldCalCsm = ldCalCanPrE;
                }
            }

            dCom = 0.0f;
            dLog = 0.0f;
            dUCom = 0.0f;
            dULog = 0.0f;

            // The commercial and logistic units are only split out when the consumption divides
            // into them exactly. With 24 and a commercial unit of 6, dCom is 4; if the logistic
            // unit is 3, 6/3 gives dLog 2. Otherwise all four stay 0.
            if(ldzzUCom>1){
                if((ldCalCsm / ldzzUCom) == MdShared.Redondea((ldCalCsm / ldzzUCom),0)){
                    dUCom =ldzzUCom ;
                    dCom = ldCalCsm / ldzzUCom;
                    if((ldzzULog>1) && (dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0))){
                        dULog = ldzzULog;
                        dLog= dUCom / ldzzULog;
                    }
                }
            }else{
                if ((ldzzULog>1) && (ldCalCsm/ldzzULog == MdShared.Redondea(ldCalCsm / ldzzULog, 0))){
                    dUCom =ldzzUCom;
                    dULog = ldzzULog;
                    dCom= ldCalCsm;
                    dLog = ldCalCsm / ldzzULog;
                }
            }

            // Taras de los envases, solo si se gestionan envases
            if(oGeneral.getEnvases().trim().equals("0") == false){
                if (lczzEnvAlmCod.trim().equals("") == false){
                    if(lczzEnvAlmCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))){
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvBasCod.trim().equals("")==false){
                    if(lczzEnvBasCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))){
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvLogCod.trim().equals("")==false){
                    if(lczzEnvLogCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))){
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvComCod.trim().equals("")==false){
                    if(lczzEnvComCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))){
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvCsmCod.trim().equals("")==false){
                    if(lczzEnvCsmCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))){
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvPesCod.trim().equals("")==false){
                    if(lczzEnvPesCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))){
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            // Container quantities of zero or less are stored as 1, so no fdEnv*Can column is ever
            // written with zero or a negative value.
            if(ldzzEnvAlmCan<=0){ldzzEnvAlmCan=1;}
            if(ldzzEnvBasCan<=0){ldzzEnvBasCan=1;}
            if(ldzzEnvLogCan<=0){ldzzEnvLogCan=1;}
            if(ldzzEnvComCan<=0){ldzzEnvComCan=1;}
            if(ldzzEnvCsmCan<=0){ldzzEnvCsmCan=1;}
            if(ldzzEnvPesCan<=0){ldzzEnvPesCan=1;}

            // The line's price-type fields take the policy class and type from the fields. The
            // quantity itself goes into the value column fdPrEVal.
            String cVtaPrE = "1";
            String cVtaPrECla = pcPolCla;
            int iVtaPrETip = piPolTip;
            float dVtaPrEVal = ldCalCanPrE;
            float dVtaPrEAdi = 0;

            // The check uses the full order key plus line and sub-line, so calling this again for
            // the same line adds nothing. It runs after the article and tare reads, so those reads
            // still happen.
            if(gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin,liSul)==true){
                return;
            }

            String cTienePress="0";

            if(MdShared.isNumerico(oArticulo.getMed(),0)){StringToInteger(oArticulo.getMed());}
                
            // The presentation flag becomes "1" only when TienePrese reports presentations for the
            // article.
            if(TienePrese(lczzArt)){cTienePress="1";}

            float dImpPV=oArticulo.getPV();
        
            int iGrupoTR=0;
            int iTipoTR=0;
            float dImpTR=0;
            // No residue is charged when the ninth character of the agent's CAM is set (not blank
            // or "0") and the header marks either TipoTR or TR as "0". In every other case the
            // article's residue group is looked up. A CAM shorter than nine characters throws here
            // and ends up in the catch.
            if((oAgente.getCAM().substring(8,9).trim().equals("0")==false)&&((oPedidosCab.getTipoTR().trim().equals("0")==true)||(oPedidosCab.getTR().trim().equals("0")==true))){
                iGrupoTR=0;
                iTipoTR=0;
                dImpTR=0;
            }else{
                iGrupoTR=oArticulo.getTR();
                oResiduos=gestorTR.leeGrupoTR(iGrupoTR);
                // When the residue group is not found, type and amount stay 0 while the group
                // number is still stored.
                if(oResiduos!=null) {
                    iTipoTR=StringToInteger(oResiduos.getTipo());
                    dImpTR=oResiduos.getImporte();
                }
            }
            int iMedida=0;
            // A non-numeric measure code falls back to measure 6.
            if(MdShared.isNumerico(oArticulo.getMed().trim(),0)){
                iMedida=Integer.parseInt(oArticulo.getMed().trim());
            }else{
                iMedida=6;
            }

            // The reset must come before fxTamC, and fxTamC must run before the SQL text is built,
            // because that text reads pdTamC and pdTamU as they stand at that moment.
            pdTamC = 0;
            pdTamU = 0;

            fxTamC(lczzTip,ldzzSumTam,ldzzMul,ldzzUndCsm);

            String cClaseART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));

            // The column list is positional. Every column added here needs a matching value in
            // cComm2, and a matching oArgs entry if that value is a "?".
            String cComm1="INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , " +
                    "fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , " +
                    "fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                    "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                    "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                    "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                    "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                    "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                    "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                    "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                    "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                    "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                    "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                    "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                    "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                    "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                    "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                    "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
                    "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                    "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                    "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";

            String cComm2="";

            String cClaveAG="";

            // Numbers are written straight into the SQL text, while text values are left as "?"
            // and bound from oArgs in order. The row id comes from siguienteID at the moment of
            // building. The order number is formatted with %f and has its commas replaced by dots,
            // because the default locale may use a comma as the decimal separator.
            cComm2 +=  String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",?,"
                    + String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,"
                    + String.format(Locale.getDefault(), "%d", piShCentro)+ ",?,"
                    + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".")+ ","
                    + String.format(Locale.getDefault(), "%03d", liLin) + ","+String.format(Locale.getDefault(), "%d", liSul)+ ",?,"
                    + String.format(Locale.getDefault(), "%03d", lizzPrs)+ ",?,?,?,"
                    + String.format(Locale.getDefault(), "%d", lizzTiV)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzSec)+ ","
                    + String.format(Locale.getDefault(), "%d", lizzDiv)+ "," + String.format(Locale.getDefault(), "%d", lizzFam)+ ","
                    + String.format(Locale.getDefault(), "%d", lizzSuf)+ "," + String.format(Locale.getDefault(), "%d", lizzGru)+ ","
                    + String.format(Locale.getDefault(), "%d", lizzFab)+ ","+String.format(Locale.getDefault(), "%d", lizzMar)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", iMedida)+ ","
                    + MdShared.FloatToString(ldzzMul, 2) + ","+ MdShared.FloatToString(dUCom, 0) + ","
                    + MdShared.FloatToString(dULog, 0) + ","+ MdShared.FloatToString(oArticulo.getLogBase(), 0) + ","
                    + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ","+ MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ","
                    + String.format(Locale.getDefault(), "%d", 0) + ","+MdShared.FloatToString(0f, 2) +","
                    + MdShared.FloatToString(0f, 2) + ","+ MdShared.FloatToString(dLog, 2) + ","
                    + MdShared.FloatToString(dCom, 2) + ","+ MdShared.FloatToString(ldCalCsm, 2) + ","
                    + MdShared.FloatToString(ldCalCanPr, piDeciCan)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + ","
                    + MdShared.FloatToString(ldzzEnvAlmTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + ","
                    + MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?,"
                    + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

            // Price and discount are written as 0, with "%" as the discount type. BuscaTarifa is
            // called twice, once for fdPrTarifa and once for fdPrAju. The residue fields come from
            // the branch above, and the weights and volumes come straight from the article.
            cComm2 +=  "?,"+ String.format(Locale.getDefault(), "%d", lizzEnvLogPrs)+ ","
                    + MdShared.FloatToString(ldzzEnvLogTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvComPrs)+ ","
                    + MdShared.FloatToString(ldzzEnvComTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvComCan, piDeciCan)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs)+ ","
                    + MdShared.FloatToString(ldzzEnvCsmTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + ","
                    + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?,"
                    + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan)+ ","
                    + MdShared.FloatToString(0f, piDeciCan) + ","+ MdShared.FloatToString(dVtaPre, piDeciPre)
                    + ",'%'," + MdShared.FloatToString(0f, piDeciDto) + ",?,"
                    + MdShared.FloatToString(dImpPV, 6)+ ","
                    + String.format(Locale.getDefault(), "%d", iGrupoTR)+ "," + String.format(Locale.getDefault(), "%d", iTipoTR) + ","
                    + MdShared.FloatToString(dImpTR, 6) + ","+"'0','0','0',"
                    + MdShared.FloatToString(0f, 2) + ","+MdShared.FloatToString(oArticulo.getAlmPes(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getLogPes(), 3)+ ","+MdShared.FloatToString(oArticulo.getComPes(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getSumPes(), 3)+ ","+MdShared.FloatToString(oArticulo.getAlmVol(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getLogVol(), 3)+ ","+MdShared.FloatToString(oArticulo.getComVol(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getSumVol(), 3)+ ","+String.format(Locale.getDefault(), "%d", 0)+ ","
                    + "'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',?,?,"
                    + String.format(Locale.getDefault(), "%d", iVtaPrETip)+ ","
                    + MdShared.FloatToString(dVtaPrEVal, piDeciPre) + ","+ MdShared.FloatToString(dVtaPrEAdi, piDeciPre) + ",?,'R','',"
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre)+ ",'','',"
                    + MdShared.FloatToString(oArticulo.getPesAprox(), 4)+ ","+MdShared.FloatToString(oArticulo.getTol(), 4)+ ","
                    + MdShared.FloatToString(pdTamU, 6)+ ","+MdShared.FloatToString(pdTamC, 6)+ ","
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?,?,?, "
                    +MdShared.FloatToString(dPreEPorc, 5)+ ", ?,0,'0')";

            // The order of these values must follow the "?" marks in cComm2 from left to right:
            // order code, series, emitter, article, flags, description, type, unit flag, six
            // container code/tare-text pairs, the early-payment discount, the price-type code and
            // class, traceability, VAT type text, article classes, the empty agent key and the
            // external-price reference.
            Object[] oArgs = new Object[]{
                    pcShPedido, pcShSerie, pcShEmisor, lczzArt,
                    cTienePress, String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip,
                    String.valueOf(oArticulo.getGEsUnd()),
                    lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
                    lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
                    lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
                    String.valueOf(oArticulo.getDtopp()),
                    cVtaPrE, cVtaPrECla, lczzTrz,
                    lczzTiV, cClaseART, cClaveAG, lcPreERef};

            String cComm  = cComm1 + cComm2;
            // The single execSQL call is the only write, so a failure at any earlier step leaves
            // the table untouched.
            db.execSQL(cComm, oArgs);
        }catch (Exception errPrimero) {
            // Every failure, including a missing manager or a short CAM, is shown only as a long
            // Toast with the exception message.
            Toast.makeText(this,errPrimero.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
