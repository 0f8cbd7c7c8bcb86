package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorResiduos;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.Residuos;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;
import welrozo.uti.ServicioGPS;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private static String pcShEmisor;
    private static String pcShPedido;
    private static String pcShSerie;
    private static int piShCentro;
    private static int piShEjer;
    private static float pdShNumero;
    private int piTivCli;
    private int piXXRuta;
    private int piXXOrden;
    private General oGeneral;
    private SQLiteDatabase db;
    private Articulo oArticulo;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    public ServicioGPS ServGPS;
    private boolean plshServicioGPS = false;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorResiduos gestorTR;
    private Residuos oResiduos;
    private Articulo oArtEnv;
    private int piDeciDto;
    private int piDeciPre;
    private int piDeciCan;
    private String pcTipoTRZ;

    private boolean NuevaLinea(PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {

        String lcComm1, lcComm2, lcComm3, lcComm4, lcCommand, lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;
        int liLineaLibre, liTipoTR, liGrupoTR, liTipoIva;
        float ldImpTR;
        String lcxDescripLarga;
        String lcTipoIva;
        String lcDtoLin;
        Cursor oCursorPark;
        float ldzzEnvAlmTar = 0.00f;
        float ldzzEnvBasTar = 0.00f;
        float ldzzEnvLogTar = 0.00f;
        float ldzzEnvComTar = 0.00f;
        float ldzzEnvCsmTar = 0.00f;
        float ldzzEnvPesTar = 0.00f;
        boolean lOK = true;
        String lcClasesART = "";
        String lcClaveAG = "";

        lczzEnvAlmTav = "0";
        lczzEnvBasTav = "0";
        lczzEnvLogTav = "0";
        lczzEnvComTav = "0";
        lczzEnvCsmTav = "0";
        lczzEnvPesTav = "0";

        try {

            if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                liGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(liGrupoTR);
                if (oResiduos != null) {
                    liTipoTR = StringToInteger(oResiduos.getTipo());
                    ldImpTR = oResiduos.getImporte();
                } else {
                    liTipoTR = 0;
                    ldImpTR = 0.00f;
                }
            } else {
                liTipoTR = 0;
                ldImpTR = 0.00f;
                liGrupoTR = 0;
            }

            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (!oGeneral.getEnvases().trim().equals("0")) {

                    if (!oArticulo.getEAlm().trim().equals(""))
                        if (!oArticulo.getEAlm().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {

                                ldzzEnvAlmTar = oArtEnv.getTara();
                                lczzEnvAlmTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getEBas().trim().equals(""))
                        if (!oArticulo.getEBas().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {

                                ldzzEnvBasTar = oArtEnv.getTara();
                                lczzEnvBasTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getELog().trim().equals(""))
                        if (!oArticulo.getELog().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {

                                ldzzEnvLogTar = oArtEnv.getTara();
                                lczzEnvLogTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getECom().trim().equals(""))
                        if (!oArticulo.getECom().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {

                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getECsm().trim().equals(""))
                        if (!oArticulo.getECsm().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {

                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getEPes().trim().equals(""))
                        if (!oArticulo.getEPes().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {

                                ldzzEnvPesTar = oArtEnv.getTara();
                                lczzEnvPesTav = oArtEnv.getVArTara();

                            }
                }
            }

            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);

            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);


            liLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            if (liLineaLibre > 999) {
                AvisoChulo("", "M\u00e1ximo numero de lineas ya grabadas", "");
                lOK = false;
            }
            if (lOK) {
                liTipoIva = oArticulo.getTiva();
                lcTipoIva = oArticulo.getcTipoIva();
                if (piTivCli != -1) {
                    liTipoIva = piTivCli;
                    lcTipoIva = MdShared.RPAD(new StringBuilder().append(String.format(Locale.getDefault(), "%02d", liTipoIva)).append("100000").toString(), 40);
                }

                // Dto. de mercancia de cabecera si la linea no tiene oferta, precio especial, condicion, dto ni promocion
                if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0") && oPedidosCab.getdDtoMer() != 0.0F && oPedidosCab.getDos().trim().equals("0")
                        && (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0"))
                        && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0"))
                        && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0"))
                        && ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0.0F) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0.0F))
                        && oPedidosLin.getDto() == 0.0F && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);
                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                        oPedidosLin.setProm(4);
                    }
                }

                int liId = gestorPEDLIN.siguienteID();
                lcClasesART = gestorART.ClasesArtString(gestorART.ClasesART(oPedidosLin.getArticulo(), oPedidosLin.getPress()));
                lcClaveAG = oPedidosLin.getFcClaveAP();

                lcComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva  , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES (";
                lcComm2 = String.format(Locale.getDefault(), "%d", liId)+",'";//fiPedLin_Ind

                lcComm2 = lcComm2 + oPedidosLin.getPed() + "',";//fcPed

                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",'";//fiEje
                lcComm2 = lcComm2 + oPedidosLin.getSer()  + "',";//fcSer
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getCen())  + ",";//fiCen

                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getTer())  + ",";//fiTer
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%f",oPedidosLin.getNum()).replace(",", ".")  + ",";//fdNum
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%03d",liLineaLibre) + ","; //fiLinea
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",0) + ",'";//fiSubLinea
                lcComm2 = lcComm2 + oPedidosLin.getArticulo() + "',";//fcArticulo
                lcComm2 = lcComm2 + oPedidosLin.getPress() + ",'";//fiPress
                lcComm2 = lcComm2 + oPedidosLin.getSiPress() + "','";//fcSiPress
                lcComm2 = lcComm2 + oPedidosLin.getSiDOS() + "','";//fcSiDOS

                lcComm2 = lcComm2 + oPedidosLin.getDesc() + "',";//fcDesc
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",liTipoIva) + ",'";//fiTIVA
                lcComm2 = lcComm2 + oPedidosLin.getTipArt() + "',";//fcTipArt
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getSecc()) + ",";//fiSecc
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getDiv()) + ",";//fiDiv
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getFam())    + ",";//fiFam
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getSf())    + ",";//fiSf
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getGru())    + ",";//fiGru
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getFab())    + ",";//fiFab
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getMar())    + ",'";//fiMar
                lcComm2 = lcComm2 + oPedidosLin.getSiUnd() + "',";//fcSiUnd
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getMedi())    + ",";//fiMedi
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getMulti(),2) + ",";//fdMulti
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getUCom(),0) + ",";//fdUCom
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getULog(),0) + ",";//fdULog
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getULoB(),0) + ",";//fdULoB
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getCalB(),0) + ",";//fdCalB
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getUAlm(),2) + ",";//fdUAlm
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getUnd())+ ",";//fiUnd
                lcComm3 = FloatToString(oPedidosLin.getCANAlm(),2) + ",";//fdCANAlm
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANBas(),2) + ",";//fdCANBas
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANLog(),2) + ",";//fdCANLog
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANCom(),2) + ",";//fdCANCom
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANCsm(),2) + ",";//fdCANCsm
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCan(),piDeciCan) + ",'";//fdCan
                lcComm3 = lcComm3 + oPedidosLin.getEnvAlmCod() + "',";//fcEnvAlmCod
                lcComm3 = lcComm3 + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvAlmPrs())  + ","; //fiEnvAlmPrs
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvAlmTar(),2) + ",'";//fdEnvAlmTar
                lcComm3 = lcComm3 + oPedidosLin.getEnvAlmTaV() + "',";//fcEnvAlmTaV
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvAlmCan(),piDeciCan) + ",'";//fdEnvAlmCan
                lcComm3 = lcComm3 + oPedidosLin.getEnvBasCod() + "',"; //fcEnvBasCod
                lcComm3 = lcComm3 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvBasPrs()) + ","; //fiEnvBasPrs
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvBasTar(),2) + ",'"; //fdEnvBasTar
                lcComm3 = lcComm3 + oPedidosLin.getEnvBasTaV() + "',"; //fcEnvBasTaV
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvBasCan(),piDeciCan) + ",'"; //fdEnvBasCan
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    lcDtoLin = FloatToString(oPedidosLin.getDto(),piDeciPre);
                } else {
                    lcDtoLin = FloatToString(oPedidosLin.getDto(),piDeciDto);
                }
                lcComm4 = oPedidosLin.getEnvLogCod() + "',"; //fcEnvLogCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvLogPrs())+","; //fiEnvLogPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvLogTar(),2)+ ",'"; //fdEnvLogTar
                lcComm4 = lcComm4 + oPedidosLin.getEnvLogTaV() + "',"; //fcEnvLogTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvLogCan(),piDeciCan) + ",'"; //fdEnvLogCan
                lcComm4 = lcComm4 + oPedidosLin.getEnvComCod() + "',"; //fcEnvComCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvComPrs())+","; //fiEnvComPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvComTar(),2) + ",'"; //fdEnvComTar
                lcComm4 = lcComm4 + oPedidosLin.getEnvComTaV() + "',"; //fcEnvComTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvComCan(),piDeciCan) + ",'"; //fdEnvComCan
                lcComm4 = lcComm4 + oPedidosLin.getEnvCsmCod() + "',";//fcEnvCsmCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvCsmPrs()) + ",";//fiEnvCsmPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvCsmTar(),2) + ",'";//fdEnvCsmTar
                lcComm4 = lcComm4 + oPedidosLin.getEnvCsmTaV() + "',";//fcEnvCsmTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvCsmCan(),piDeciCan) + ",'";//fdEnvCsmCan
                lcComm4 = lcComm4 + oPedidosLin.getEnvPesCod() + "',";//fcEnvPesCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvPesPrs()) + ",";//fiEnvPesPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvPesTar(),2) + ",'";//fdEnvPesTar
                lcComm4 = lcComm4 + oPedidosLin.getEnvPesTaV() + "',";//fcEnvPesTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvPesCan(),piDeciCan) + ",";//fdEnvPesCan
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getTara(),piDeciCan) + ",";//fdTara
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrecio(),piDeciPre)  + ",'";//fdPrecio
                lcComm4 = lcComm4 + oPedidosLin.getTDto() + "',";//fcTDto
                lcComm4 = lcComm4 + lcDtoLin + ",'";//fdDto
                lcComm4 = lcComm4 + oPedidosLin.getDtoPP() + "',";//fcDtoPP
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getIPV(),6) + ",";//fdIPV
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",liGrupoTR) + ",";//fiGTR
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",liTipoTR) + ",";//fiTR
                lcComm4 = lcComm4 + FloatToString(ldImpTR,6) + ",'";//fdITR
                lcComm4 = lcComm4 + oPedidosLin.getEsEnv() + "','";//fcEsEnv
                lcComm4 = lcComm4 + oPedidosLin.getDep() + "','";//fcDep
                lcComm4 = lcComm4 + oPedidosLin.getFia() + "',";//fcFia
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getFianza(),2) + ",";//fdFia
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesAlm(),3) + ",";//fdPesAlm
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesLog(),3) + ",";//fdPesLog
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesCom(),3) + ",";//fdPesCom
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesCsm(),3) + ",";//fdPesCsm
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolAlm(),3) + ",";//fdVolAlm
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolLog(),3) + ",";//fdVolLog
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolCom(),3) + ",";//fdVolCom
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolCsm(),3) + ",";//fdVolCsm
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getProm()) + ",'";//fiProm
                lcComm4 = lcComm4 + oPedidosLin.getRet() + "','";//fcRet
                lcComm4 = lcComm4 + oPedidosLin.getCoE() + "','";//fcCoE
                lcComm4 = lcComm4 + oPedidosLin.getCoECla() + "',";//fcCoECla
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getCoETip()) + ",";//fiCoETip
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEVal(),3) + ",";//fdCoEVal
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getCoEApli()) + ",";//fiCoEApli
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEPreRES(),3) + ",'";//fdCoEPreRES
                lcComm4 = lcComm4 + oPedidosLin.getCoETipRES() + "',";//fcCoETipRES
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEDtoRES(),3) + ",";//fdCoEDtoRES
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEPreAJU(),piDeciPre) + ",'";//fdCoEPreAJU
                lcComm4 = lcComm4 + oPedidosLin.getCoELab() + "','";//fcCoELab
                lcComm4 = lcComm4 + oPedidosLin.getOfe() + "','";//fcOfe
                lcComm4 = lcComm4 + oPedidosLin.getOfeCla() + "',";//fcOfeCla
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getOfeTip()) + ",";//fiOfeTip
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfeValor(),3) + ",";//fdOfeValor
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfeAdi(),3) + ",";//fdOfeAdi
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getOfeApli()) + ",";//fiOfeApli
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfePreRES(),3) + ",'";//fdOfePreRES
                lcComm4 = lcComm4 + oPedidosLin.getOfeTipRES() + "',";//fcOfeTipRES
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfeDtoRES(),3) + ",'";//fdOfeDtoRES
                lcComm4 = lcComm4 + oPedidosLin.getOfeLabel() + "','";//fcOfeLabel
                lcComm4 = lcComm4 + oPedidosLin.getPrE() + "','";//fcPrE
                lcComm4 = lcComm4 + oPedidosLin.getPrECla() + "',";//fcPrECla
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getPrETipo()) + ",";//fiPrETipo
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrEVal(),3) + ",";//fdPrEVal
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrEAdi(),3) + ",'";//fdPrEAdi
                lcComm4 = lcComm4 + oPedidosLin.getTrz() + "','";//fcTrz
                lcComm4 = lcComm4 + oPedidosLin.getRecu() + "','";//fcRecu
                lcComm4 = lcComm4 + oPedidosLin.getForNum() + "',";//fcForNum
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrTarifa(),piDeciPre) + ",'";//fdPrTarifa
                lcComm4 = lcComm4 + oPedidosLin.getInci() + "','";//fcInci
                lcComm4 = lcComm4 + oPedidosLin.getUltVta() + "',";//fcUltVta
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getUndCan(),4) + ",";//fdUndCan
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getUndTol(),4) + ",";//fdUndTol
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getTamU(),6) + ",";//fdTamU
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getTamC(),6) + ",";//fdTamC
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrAju(),piDeciPre) + ",'";//fdPrAju
                lcComm4 = lcComm4 + oPedidosLin.getTeleventa() + "','";//fcTeleventa
                lcComm4 = lcComm4 + oPedidosLin.getClaveLP() + "','";//fcClaveLP
                lcComm4 = lcComm4 + "', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','";//fcQuinL, fcHRL, fcSubv, fcGesAC, fdImpu1..fdImpu6, fcDesc1
                lcComm4 = lcComm4 + oPedidosLin.getcPrEApliFra() + "','";//fcPrEApliFra
                lcComm4 = lcComm4 + lcTipoIva + "','";//fcPelTipoIva

                lcComm4 = lcComm4 + lcClasesART + "', '";//fcClasesART

                lcComm4 = lcComm4 + lcClaveAG + "', ";//fcClaveAP

                lcComm4 = lcComm4 + oPedidosLin.getdPrEExterna() + ", ";//fdPrEExterna
                lcComm4 = lcComm4 + "'" + oPedidosLin.getcPrERefeEsta() + "',";//fcPrERefeEsta
                lcComm4 = lcComm4 + oPedidosLin.getiReserva() + ",";//fiReserva
                lcComm4 = lcComm4 + "'" + oPedidosLin.getcProvision() + "',";//fcProvision
                lcComm4 = lcComm4 + "'" + oPedidosLin.getcExclusivo() + "')";//fcDepoExc

                lcCommand = lcComm1 + lcComm2 + lcComm3 +lcComm4;
                db.execSQL(lcCommand);
                if (oArticulo.getTrz().trim().equals("1")) {
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (oPedidosLin.getTrz().trim().equals("1")) {
                            lcCommand = "SELECT * FROM TmpONE ORDER BY fiONE_ind";

                            oCursorPark = db.rawQuery(lcCommand, null);
                            if (oCursorPark.moveToFirst()) {
                                do {
                                    lcComm1 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d",gestorPEDLINTRZ.siguienteID()) + ",'" + oPedidosLin.getPed() + "',";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",'";
                                    lcComm1 = lcComm1 + oPedidosLin.getSer() + "',";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%03d", liLineaLibre) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", 0) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum())) + ",";
                                    lcComm1 = lcComm1 + FloatToString(oCursorPark.getInt(12), 0) + ",";
                                    lcComm2 = FloatToString(0.0F, 4) + ",";
                                    lcComm2 = lcComm2 + FloatToString(oCursorPark.getFloat(11), piDeciCan) + ",'" + MdShared.LoteBD(oCursorPark.getString(4).trim(), 20) + "','";
                                    lcComm2 = lcComm2 + oCursorPark.getString(5) + "','";
                                    lcComm2 = lcComm2 + oCursorPark.getString(6) + "','";
                                    lcComm2 = lcComm2 + oCursorPark.getString(7) + "','";
                                    lcComm2 = lcComm2 + oCursorPark.getString(8) + "')";
                                    lcCommand = lcComm1 + lcComm2;
                                    db.execSQL(lcCommand);
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), oCursorPark.getFloat(11), oCursorPark.getInt(12), oPedidosLin.getRecu(), (float)0, (float)0, "R", oCursorPark.getString(4), oCursorPark.getString(5), oCursorPark.getString(6), oCursorPark.getString(7), oCursorPark.getString(8));
                                    }
                                } while (oCursorPark.moveToNext());
                            }
                            oCursorPark.close();
                            db.delete("TmpONE", null, null);
                        }
                    }
                }
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), (float)0, (float)0, "R");

                if (lExceDto) {
                    lcxDescripLarga = MdShared.RPAD("Lin:"+ String.format(Locale.getDefault(), "%03d", liLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" +
                                    String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" +
                                    MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim(),40);
                    if (lcxDescripLarga.length() > 40)
                        lcxDescripLarga =lcxDescripLarga.substring(0,40);

                    ServGPS = null;
                    if (plshServicioGPS)
                        ServGPS = new ServicioGPS(getActivity());
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga, ServGPS.getLatitude(), ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "+ String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga);
                    }
                    if (ServGPS != null)
                        ServGPS.stopUsingGPS();
                }
                if (lExcePre) {
                    lcxDescripLarga = MdShared.RPAD("Lin:"+ String.format(Locale.getDefault(), "%03d", liLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" +
                            String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" +
                            MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim(),40);

                    if (lcxDescripLarga.length() > 40)
                        lcxDescripLarga =lcxDescripLarga.substring(0,40);

                    if (ServGPS == null && plshServicioGPS)
                        ServGPS = new ServicioGPS(getActivity());

                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga, ServGPS.getLatitude(), ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "+ String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga);
                    }
                    if (ServGPS != null)
                        ServGPS.stopUsingGPS();
                }
            }

        } catch (Exception error) {
            lOK = false;
            AvisoChulo("ERROR (NuevaLinea)", error.getMessage(), "");
        }
        return lOK;
    }
}
