package welrozo.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {


    /**
     * Callback that hands a finished line back, with flags for a new article and a changed PVP.
     */
    public interface onSubmitListener {void setOnSubmitListener(String cLetra,PedidosLin oPedidoLin, boolean lNuevoArticulo, boolean lModificaPVP);}

    /**
     * These are written into fdPrEExterna and fcPrERefeEsta of every inserted line.
     */
    private float pdPreEPorc = 0;
    private String pcPreERefe = "";

    // AUXILIARES del subrutinas
    public General oGeneral;
    public String pcShPedido, pcShSerie, pcShEmisor,pcTienePrese, pcGesCAM;
    public int piShEjercicio,piShCentro, piDeciPre, piDeciCan, piDeciDto;

    public float pdShNumero;
    /**
     * These are output values of leeArtEnv and leeTR. Each call overwrites them.
     */
    private float pdRes;
    private String pcRes;
    private int piRes;
    public Articulo oArticulo;
    public PedidosCab oPedidosCab;
    public SQLiteDatabase db;
    private GestorArt gestorArt;
    private GestorPedLIN gestorPEDLIN;

    private int piAutoProm;
    private float pdAutoProm;
    private float pdTamC, pdTamU;

    /**
     * Inserts a new order line for oArticulo into PedidosLin. Quantities and prices start at 0
     * apart from the auto-promotion quantity and the tariff price. It needs db, the gestors,
     * oArticulo, oPedidosCab, oGeneral and the pcSh/piSh order key set beforehand.
     */
    private void GrabaPlus(){
        float ldzzEnvAlmTar =0, ldzzEnvBasTar =0, ldzzEnvLogTar =0, ldzzEnvComTar =0, ldzzEnvCsmTar =0, ldzzEnvPesTar =0;
        String lczzEnvAlmTav ="0", lczzEnvBasTav ="0", lczzEnvLogTav ="0", lczzEnvComTav ="0", lczzEnvCsmTav ="0", lczzEnvPesTav ="0";

        try {
            // The next free line number in this order, used below as fiLinea.
            int iLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjercicio, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

            float dImpTR=0;
            float dImpPV=0;
            int iGrupoTR=0;
            int iTipoTR=0;
            int iMedida=0;

            // Character index 9 of pcGesCAM decides whether the PV amount is written; "0" means
            // write 0. pcGesCAM must hold at least 10 characters. Otherwise substring throws, the
            // catch below reports it, and no line is inserted.
            if (pcGesCAM.substring(9,10).trim().equals("0")){
                dImpPV=0;
            } else {
                dImpPV=oArticulo.getPV();
            }

            // TR is zeroed only when flag index 8 is not "0" and the order header has a TR type or
            // TR of "0". In every other case the article's TR group is looked up.
            if (!pcGesCAM.substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                dImpTR=0;
                iGrupoTR=0;
                iTipoTR=0;
            } else {
                iGrupoTR=oArticulo.getTR();
                if (leeTR(iGrupoTR)) {
                    iTipoTR=piRes;
                    // pdRes and piRes are shared outputs of leeTR and leeArtEnv, so they are read
                    // straight after the call, before another lookup overwrites them. If the group
                    // is not found, iGrupoTR keeps the article's group while the type and amount
                    // stay 0.
                    dImpTR=pdRes;
                }
            }

            // A measure code that is not numeric falls back to 6.
            if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                iMedida=StringToInteger(oArticulo.getMed());
            } else {
                iMedida=6;
            }

            // Container tares and values are read only when the general Envases setting is not
            // "0". Otherwise all six keep 0 and "0".
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Each container is looked up only when its code is neither blank nor "-1". The
                // presentation is zero-padded to three digits (5 becomes "005") to match the text
                // passed as fiArtPrese. On a miss the tare stays 0 and the text value stays "0".
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1") && leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                    ldzzEnvAlmTar = pdRes;
                    lczzEnvAlmTav = pcRes;
                }

                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1") && leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                    ldzzEnvBasTar = pdRes;
                    lczzEnvBasTav = pcRes;
                }

                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1") && leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                    ldzzEnvLogTar = pdRes;
                    lczzEnvLogTav = pcRes;
                }

                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1") && leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                    ldzzEnvComTar = pdRes;
                    lczzEnvComTav = pcRes;
                }

                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1") && leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                    ldzzEnvCsmTar = pdRes;
                    lczzEnvCsmTav = pcRes;
                }

                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1") && leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                    ldzzEnvPesTar = pdRes;
                    lczzEnvPesTav = pcRes;
                }
            }

            String lczzTiV = oArticulo.getcTipoIva();
            if (lczzTiV.trim().equals("")) {
                // When the article has no VAT breakdown text, one is built from the numeric VAT
                // type. For example, Tiva 3 gives "03100000", which is then padded to 40
                // characters with MdShared.RPAD.
                lczzTiV = (String.format(Locale.getDefault(), "%02d", oArticulo.getTiva()) + "100000");
                lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
            }

            String cClaseART = gestorArt.ClasesArtString(gestorArt.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));

            // The VALUES part below must list exactly one value per column here, in the same
            // order. Adding, removing or moving a column means editing both lists together, and
            // the '?' order must still match aArgs.
            String cComm = "INSERT INTO PedidosLin(" +
                    "fiPedLin_Ind" +													        //1
                    ", fcPed " +                                                                //2
                    ", fiEje " +
                    ", fcSer " +
                    ", fiCen " +
                    ", fiTer " +															    //6
                    ", fdNum " +
                    ", fiLinea " +
                    ", fiSubLinea " +
                    ", fcArticulo " +
                    ", fiPress " +
                    ", fcSiPress " +														    //12
                    ", fcSiDOS " +
                    ", fcDesc " +
                    ", fiTIVA " +
                    ", fcTipArt " +
                    ", fiSecc " +
                    ", fiDiv " +                                                                //18
                    ", fiFam " +                                                                //19
                    ", fiSf " +
                    ", fiGru " +
                    ", fiFab " +
                    ", fiMar " +                                                                //23
                    ", fcSiUnd " +                                                              //24
                    ", fiMedi " +
                    ", fdMulti " +
                    ", fdUCom " +
                    ", fdULog " +
                    ", fdULoB " +                                                               //29
                    ", fdCalB " +
                    ", fdUAlm " +
                    ", fiUnd" +
                    // ENVASES
                    ", fdCANAlm " +
                    ", fdCANBas " +                                                             //34
                    ", fdCANLog " +
                    ", fdCANCom " +
                    ", fdCANCsm " +
                    ", fdCan " +                                                                //38
                    ", fcEnvAlmCod " +
                    ", fiEnvAlmPrs " +
                    ", fdEnvAlmTar " +
                    ", fcEnvAlmTaV " +
                    ", fdEnvAlmCan " +                                                          //43

                    ", fcEnvBasCod " +
                    ", fiEnvBasPrs " +
                    ", fdEnvBasTar " +
                    ", fcEnvBasTaV " +
                    ", fdEnvBasCan " +                                                          //48

                    ", fcEnvLogCod " +
                    ", fiEnvLogPrs " +
                    ", fdEnvLogTar " +
                    ", fcEnvLogTaV " +
                    ", fdEnvLogCan " +                                                          //53

                    ", fcEnvComCod " +
                    ", fiEnvComPrs " +
                    ", fdEnvComTar " +
                    ", fcEnvComTaV " +
                    ", fdEnvComCan " +                                                          //58

                    ", fcEnvCsmCod " +
                    ", fiEnvCsmPrs " +
                    ", fdEnvCsmTar " +
                    ", fcEnvCsmTaV " +
                    ", fdEnvCsmCan " +                                                          //63

                    ", fcEnvPesCod " +
                    ", fiEnvPesPrs " +
                    ", fdEnvPesTar " +
                    ", fcEnvPesTaV " +
                    ", fdEnvPesCan " +                                                          //68

                    ", fdTara " +                                                               //69
                    ", fdPrecio " +                                                             //70
                    ", fcTDto " +                                                               //71
                    ", fdDto " +                                                                //72
                    ", fcDtoPP " +                                                              //73
                    ", fdIPV " +                                                                //74
                    ", fiGTR " +                                                                //75
                    ", fiTR " +                                                                 //76
                    ", fdITR " +                                                                //77
                    ", fcEsEnv " +                                                              //78
                    ", fcDep " +                                                                //79
                    ", fcFia " +                                                                //80
                    ", fdFia " +                                                                //81
                    // PESOS
                    ", fdPesAlm " +                                                             //82
                    ", fdPesLog " +                                                             //83
                    ", fdPesCom " +                                                             //84
                    ", fdPesCsm " +                                                             //85
                    ", fdVolAlm " +                                                             //86
                    ", fdVolLog " +                                                             //87
                    ", fdVolCom " +                                                             //88
                    ", fdVolCsm " +                                                             //89

                    ", fiProm " +                                                               //90
                    ", fcRet " +                                                                //91
                    ", fcCoE " +
                    ", fcCoECla " +
                    ", fiCoETip " +                                                             //94
                    ", fdCoEVal " +
                    ", fiCoEApli " +
                    ", fdCoEPreRES " +
                    ", fcCoETipRES " +
                    ", fdCoEDtoRES " +                                                          //99
                    ", fdCoEPreAJU " +
                    ", fcCoELab " +
                    ", fcOfe " +
                    ", fcOfeCla " +
                    ", fiOfeTip " +                                                             //104
                    ", fdOfeValor " +
                    ", fdOfeAdi " +
                    ", fiOfeApli " +
                    ", fdOfePreRES " +
                    ", fcOfeTipRES " +                                                          //109
                    ", fdOfeDtoRES " +
                    ", fcOfeLabel " +
                    ", fcPrE " +
                    ", fcPrECla " +
                    ", fiPrETipo " +                                                             //114
                    ", fdPrEVal " +
                    ", fdPrEAdi " +

                    ", fcTrz " +
                    ", fcRecu " +
                    ", fcForNum " +                                                             //119
                    ", fdPrTarifa " +
                    ", fcInci " +
                    ", fcUltVta " +
                    ", fdUndCan " +
                    ", fdUndTol " +                                                             //124
                    ", fdTamU " +
                    ", fdTamC " +
                    ", fdPrAju " +
                    ", fcTeleventa " +
                    ", fcClaveLP " +                                                             //129
                    ", fcQuinL" +
                    ", fcHRL" +
                    ", fcSubv " +
                    ", fcGesAC " +
                    ", fdImpu1 " +                                                              //134
                    ", fdImpu2 " +
                    ", fdImpu3 " +
                    ", fdImpu4 " +
                    ", fdImpu5 " +
                    ", fdImpu6" +                                                               //139

                    ", fcDesc1" +
                    ", fcPrEApliFra" +

                    ", fcPelTipoIva" +
                    ", fcClasesART" +
                    ", fcClaveAP" +

                    ", fdPrEExterna" +
                    ", fcPrERefeEsta" +

                    ", fiReserva" +

                    ", fcProvision" +

                    ", fcDepoExc" +

                    ") VALUES (";


            // VALORES
            ArrayList<Object> aArgs = new ArrayList<>();
            // The row ID comes from siguienteID and is inlined as a number, not bound.
            cComm += String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",";        // INDICE
            cComm += "?,"; aArgs.add(pcShPedido);                                                       // Clave Pedido
            cComm += String.format(Locale.getDefault(), "%04d", piShEjercicio) + ",";                   // Ejercicio
            cComm += "?,"; aArgs.add(pcShSerie);                                                        // Serie
            cComm += String.format(Locale.getDefault(), "%d", piShCentro) + ",";                        // Centro
            // pcShEmisor goes into the SQL as is, so it must be a plain numeric literal. It is the
            // same text converted with StringToInteger for LineaNEXT.
            cComm += pcShEmisor + ",";                                                                  // Terminal
            // %f follows the default locale, which can write a decimal comma; the replace turns it
            // into a dot so SQL reads one number. For example, 123.0 in a comma locale gives
            // "123,000000", which becomes "123.000000". Without the replace the comma would split
            // it into two values and shift every later column.
            cComm += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";      // Numero Documento
            // %03d only pads with zeros (7 becomes "007"), and SQL still reads the literal as the
            // number 7.
            cComm += String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",";                     // LINEA
            cComm += String.format(Locale.getDefault(), "%d", 0) + ",";                                 // SUBLINEA (ponemos cero)
            cComm += "?,"; aArgs.add(oArticulo.getCodigo());                                            // COD ARTI
            cComm += String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",";            // PRESENTACION
            cComm += "?,"; aArgs.add(pcTienePrese);                                                     // TIENE PRESENTACION
            cComm += "?,"; aArgs.add(oArticulo.getDOS());                                               // RECOPILACION
            cComm += "?,"; aArgs.add(oArticulo.getDes());                                               // DESCRIPCION
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getTiva()) + ",";               // TIPO IVA
            cComm += "?,"; aArgs.add(oArticulo.getTipArt());                                            // TIPO ARTI
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getSecc()) + ",";               // SECCION
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getDiv()) + ",";                // DIVISION
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getfam()) + ",";                // FAMILIA
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getSubf()) + ",";               // SUBFAMILIA
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getGru()) + ",";                // GRUPO
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getFab()) + ",";                // FABRICANTE
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getMar()) + ",";                // MARCA
            cComm += "?,"; aArgs.add(oArticulo.getGEsUnd());                                            // VENDE SOLO UNIDADES
            cComm += String.format(Locale.getDefault(), "%d", iMedida) + ",";                           // TIPOS MEDIDA
            cComm += MdShared.FloatToString(oArticulo.getMult(), 2) + ",";                                   // MULTIPLOS
            cComm += MdShared.FloatToString(oArticulo.getUndCom(), 0) + ",";                                 // UNIDAD COMERCIAL
            cComm += MdShared.FloatToString(oArticulo.getUndLog(), 0) + ",";                                 // UNIDAD LOGISTICA
            cComm += MdShared.FloatToString(oArticulo.getLogBase(), 0) + ",";                                // UNIDAD LOGISTICA CALCULO BASE
            cComm += MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ",";                                // UNIDAD ALMACEN CALCULO BASE
            cComm += MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";                                 // UNIDAD ALMACEN
            cComm += String.format(Locale.getDefault(), "%d", 0) + ",";                                 // UNIDADES (ponemos cero)

            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD ALMACEN
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD BASE
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD LOGISTICA
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD COMERCIAL
            // The auto-promotion quantity fills both the consumption quantity (2 decimals) and the
            // total quantity (piDeciCan decimals). The other unit quantities start at 0.
            cComm += MdShared.FloatToString(pdAutoProm, 2) + ",";                                           // CANTIDAD CONSUMO
            cComm += MdShared.FloatToString(pdAutoProm, piDeciCan) + ",";                                               // CANTIDAD

            // ENV ALMACEN
            cComm += "?,"; aArgs.add(oArticulo.getEAlm());                                            // ENV ALM COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreEAlm()) + ",";          // ENV ALM PRS
            cComm += MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",";                  // ENV ALM TAR
            cComm += "?,"; aArgs.add(lczzEnvAlmTav);            // ENV ALM TAV
            cComm += MdShared.FloatToString(oArticulo.getCanEAlm(), piDeciCan) + ",";                 // ENV ALM CAN

            // ENV BASE
            cComm += "?,"; aArgs.add(oArticulo.getEBas());                                            // ENV BAS COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreEBas()) + ",";          // ENV BAS PRS
            cComm += MdShared.FloatToString(ldzzEnvBasTar, 2) + ",";                  // ENV BAS TAR
            cComm += "?,"; aArgs.add(lczzEnvBasTav);            // ENV BAS TAV
            cComm += MdShared.FloatToString(oArticulo.getCanEBas(), piDeciCan) + ",";                 // ENV BAS CAN

            // ENV LOGI
            cComm += "?,"; aArgs.add(oArticulo.getELog());                                            // ENV LOG COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreELog()) + ",";          // ENV LOG PRS
            cComm += MdShared.FloatToString(ldzzEnvLogTar, 2) + ",";                  // ENV LOG TAR
            cComm += "?,"; aArgs.add(lczzEnvLogTav);            // ENV LOG TAV
            cComm += MdShared.FloatToString(oArticulo.getCanELog(), piDeciCan) + ",";                 // ENV LOG CAN

            // ENV COMER
            cComm += "?,"; aArgs.add(oArticulo.getECom());                                            // ENV COM COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreECom()) + ",";          // ENV COM PRS
            cComm += MdShared.FloatToString(ldzzEnvComTar, 2) + ",";                  // ENV COM TAR
            cComm += "?,"; aArgs.add(lczzEnvComTav);            // ENV COM TAV
            cComm += MdShared.FloatToString(oArticulo.getCanECom(), piDeciCan) + ",";                 // ENV COM CAN

            // ENV CONSUMO
            cComm += "?,"; aArgs.add(oArticulo.getECsm());                                            // ENV CSM COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreECsm()) + ",";          // ENV CSM PRS
            cComm += MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",";                  // ENV CSM TAR
            cComm += "?,"; aArgs.add(lczzEnvCsmTav);            // ENV CSM TAV
            cComm += MdShared.FloatToString(oArticulo.getCanECSm(), piDeciCan) + ",";                 // ENV CSM CAN

            // ENV PESADO
            cComm += "?,"; aArgs.add(oArticulo.getEPes());                                            // ENV PES COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreEPes()) + ",";          // ENV PES PRS
            cComm += MdShared.FloatToString(ldzzEnvPesTar, 2) + ",";                  // ENV PES TAR
            cComm += "?,"; aArgs.add(lczzEnvPesTav);            // ENV PES TAV
            cComm += MdShared.FloatToString(oArticulo.getCanEPes(), piDeciCan) + ",";                // ENV PES CAN

            // ECONOMICO
            cComm += MdShared.FloatToString(0, piDeciCan) + ",";                                             // TARA
            cComm += MdShared.FloatToString(0, piDeciPre) + ",";                                             // PRECIO
            cComm += "'%',";                                                                            // TIPO DTO
            cComm += MdShared.FloatToString(0, piDeciDto) + ",";                                             // DTO
            cComm += "?,"; aArgs.add(oArticulo.getDtopp());                                           // DTOPP
            cComm += MdShared.FloatToString(dImpPV, 6) + ",";                                                // IMP PV
            cComm += String.format(Locale.getDefault(), "%d", iGrupoTR) + ",";                          // GRUPO TR
            cComm += String.format(Locale.getDefault(), "%d", iTipoTR) + ",";                           // TIPO TR
            cComm += MdShared.FloatToString(dImpTR, 6) + ",";                                                // IMPORTE TR
            // These fill fcEsEnv, fcDep and fcFia.
            cComm += "'0'," + "'0'," + "'0',";                                                          // ES ENVASE	, DEPOSITO, DTO FIA
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // DTO FIA IMPORTE

            // PESOS Y VOLUMNEN
            cComm += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getLogPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getSumPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getComVol(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
            cComm += String.format(Locale.getDefault(), "%d", piAutoProm) + ",";                        // PROMOCION


            cComm += "'0',";                        // ES RETORNABLE
            cComm += "'0',";                     // COE APLICADA
            // These are the nine COE columns from fcCoECla to fcCoELab, with empty text and zero
            // numbers. The count must stay at nine.
            cComm += "'',"+" 0, "+" 0, "+" 0, "+" 0, "+" '', "+" 0, "+" 0, "+" '',";      // COE WEB
            cComm += "'0',";                      // Oferta Aplicada
            // These are the nine offer columns from fcOfeCla to fcOfeLabel. The count must stay at
            // nine.
            cComm += "'',"+" 0, "+" 0, "+" 0, "+" 0, "+" 0, " +" '', "+" 0, "+" '',";      // OFE WEB
            cComm += "'',"+" '',";                                                            // PROMO EXPRESS APLICADA / CLAVE

            cComm += String.format(Locale.getDefault(), "%d", 0) + ",";                                                   // PROMO EXPRESS TIPO
            cComm += MdShared.FloatToString(0, piDeciPre) + ",";                                               // PROMO EXPRESS VALOR
            cComm += MdShared.FloatToString(0, piDeciPre) + ",";                                               // PROMO EXPRESS ADICIONAL

            // One bound value for traceability, then fcRecu is 'R' and fcForNum is empty.
            cComm += "?,'R','',"; aArgs.add(oArticulo.getTrz());                                             // TRAZABILIDAD, RECUPERAR, FORMULARIO NUM
            // BuscaTarifa is called here and again for the adjusted price, so both columns get the
            // tariff price it returns.
            cComm += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",";                          // PRECIO TARIFA
            cComm += "'',";                                                                             // INCIDENCIAS
            cComm += "'',";                                                                             // ULT VENTA
            cComm += MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ",";                                    // UNIDAD DE CANTIDAD
            cComm += MdShared.FloatToString(oArticulo.getTol(), 4) + ",";                                         // TOLERANCIA
            cComm += MdShared.FloatToString(pdTamU, 6) + ",";                                                    // TAMAÑO UNIDAD
            cComm += MdShared.FloatToString(pdTamC, 6) + ",";                                                    // TAMAÑO CAJAS
            cComm += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",";                          // IMPORTE AJUSTADO
            cComm += "'0',";                        // TELEVENTA
            // These are five empty text columns (fcClaveLP, fcQuinL, fcHRL, fcSubv, fcGesAC), then
            // six zero taxes fdImpu1 to fdImpu6, then an empty fcDesc1.
            cComm += "'','',"+ "'', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";   // CLAVE LP, QUINL, HRL, SUBV, GESAC, IMPUESTOS, DESC1

            // This fills fcPrEApliFra. The three columns after it come from lczzTiV, cClaseART and
            // an empty fcClaveAP.
            cComm += "'1',";                        // PROMO EXPRESS APLICADA EN FACTURA

            cComm += "?,"; aArgs.add(lczzTiV);          // Desglose ENVIO IMPUESTOS
            cComm += "?,"; aArgs.add(cClaseART);        // Clase artiiculo
            cComm += "'',";                                // Clave Agrupable
            // pdPreEPorc is appended with Java's own float-to-text conversion, which always uses a
            // dot, so this value needs no locale replace. It fills fdPrEExterna, and the bound
            // string fills fcPrERefeEsta.
            cComm += pdPreEPorc + ", ?,"; aArgs.add(pcPreERefe);                               // % PVP en Separado / REFERENCIA
            // Reserva is written as 0. The last two columns are an empty fcProvision and fcDepoExc
            // set to '0'.
            cComm += " 0 ";                                   // RESERVA
            cComm += ",'','0')";                                   // PROVISION, DEPOSITO EXC

            // The '?' placeholders are filled from aArgs in order, so each aArgs.add must sit at
            // the same position as its '?' in the string. The other values are already inlined as
            // literals.
            db.execSQL(cComm, aArgs.toArray());

        } catch (Exception e) {
            // Any failure is handed to AvisoYN, and the method returns normally without inserting
            // the line. This covers a short pcGesCAM, a failed lookup or a failed INSERT.
            AvisoYN("ERROR (GrabaPlus)", e.getMessage(), getActivity());
        }
    }

    /**
     * Looks up a container article by code and presentation and returns true if a row exists. Its
     * tare goes to pdRes and its text value to pcRes. Both are reset first, so a miss leaves 0 and
     * "".
     */
    private boolean leeArtEnv(String lcArtEnv, String lcPrsEnv) {
        boolean lRes = false;
        pdRes = 0;
        pcRes = "";

        String cQuery = "SELECT fdArtTara, fcArtVarTara FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese = ? order by fcArtCodigo, fiArtPrese";
        Cursor crART = db.rawQuery(cQuery, new String[]{lcArtEnv, lcPrsEnv});

        // Only the first matching row is used. No row gives false with the reset values.
        if (crART.moveToFirst()) {
            pdRes =crART.getFloat(0);
            pcRes =crART.getString(1);
            lRes = true;
        }

        crART.close();
        return lRes;
    }


    /**
     * Looks up a TR group and returns true if found, with the type in piRes and the amount in
     * pdRes. A miss leaves both at 0.
     */
    private boolean leeTR(int iCodigo) {
        boolean lRes = false;
        piRes = 0;
        pdRes = 0;

        // iCodigo is an int, so the concatenated text holds only digits and an optional minus
        // sign.
        String cQuery = "SELECT fcGTRTipo, fdGTRImporte FROM GruposTR WHERE GruposTR.fiGTRGrupo = '" + iCodigo + "'";
        Cursor crART = db.rawQuery(cQuery, null);

        if (crART.moveToFirst()) {
            // The type is stored as text and converted with StringToInteger.
            piRes = StringToInteger(crART.getString( 0));
            pdRes = crART.getFloat(1);
            lRes = true;
        }

        crART.close();
        return lRes;
    }


}
