package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacenTRZ;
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

public class FrmFichaGRE extends Fragment implements  View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    int piUndAntes;

    String pcRecuAntes;
    float pdCanAntes;

    // conexion
    private SQLiteDatabase db;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;

    // Globales
    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private String pcTipoTRZ;
    private int piDeciCan, piDeciPre, piDeciDto;

    private static String pcShPedido;

    // residuos
    private GestorResiduos gestorTR;
    private Residuos oResiduos;


    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        int iEsPedido, iGrupoTR, iTipoTR, iTRZInd, iLineaLibreTRZ;
        String lcCam;
        boolean lNoCalcDto;
        float ldImpTR, ldzzEnvAlmTar, ldzzEnvBasTar, ldzzEnvLogTar, ldzzEnvComTar, ldzzEnvCsmTar, ldzzEnvPesTar;
        String lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;
        String cComm1, cComm2;
        String cDtoLin;
        boolean lOK = true;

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
            // si tiene seteado CAM
            lcCam = oAgente.getCAM();

            // Con CAM y sin tipo de residuo no se graban residuos
            if (!lcCam.substring(8, 9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                iGrupoTR = 0;
                iTipoTR = 0;
                ldImpTR = 0;
            } else {
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                // para calcular el importe
                if (oResiduos!=null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    ldImpTR = oResiduos.getImporte();
                } else {
                    iTipoTR = 0;
                    ldImpTR = 0;
                }
            }

            iEsPedido = oPedidosCab.getDocDoc().trim().equals("Pedido") ? 1 : 0;

            // Las taras de los envases solo se leen si no es un pedido
            if (iEsPedido == 0) {
                if (!oGeneral.getEnvases().trim().equals("0")) {
                    if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getEBas().trim().equals("")) {
                        if (!oArticulo.getEBas().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                                ldzzEnvBasTar = oArtEnv.getTara();
                                lczzEnvBasTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getELog().trim().equals("")) {
                        if (!oArticulo.getELog().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                                ldzzEnvLogTar = oArtEnv.getTara();
                                lczzEnvLogTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getECom().trim().equals("")) {
                        if (!oArticulo.getECom().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getECsm().trim().equals("")) {
                        if (!oArticulo.getECsm().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getEPes().trim().equals("")) {
                        if (!oArticulo.getEPes().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                                ldzzEnvPesTar = oArtEnv.getTara();
                                lczzEnvPesTav = oArtEnv.getVArTara();
                            }
                        }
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

            lNoCalcDto = oGeneral.getcVar2().substring(6, 7).trim().equals("0");

            if (!lNoCalcDto) {
                // Solo si el cliente tiene descuento
                if (oPedidosCab.getdDtoMer() != 0) {
                    // si en General han dejado que se calcule el Dto lineas una vez el descuento del cliente
                    if (oPedidosCab.getDos().trim().equals("0")) {
                        // sin oferta, sin promocion y sin reserva
                        if (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) {
                            if (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) {
                                if ((oPedidosLin.getCoECla().trim().equals("")) || oPedidosLin.getCoE().trim().equals("0")) {
                                    if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) ||
                                            (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0)) {
                                        // descuento no informado
                                        if (oPedidosLin.getDto() == 0.0 && oPedidosLin.getProm() == 0) {
                                            // sin proveedor se pone el dto del cliente
                                            if (oPedidosCab.getProveedor().trim().equals("")) {
                                                oPedidosLin.setTDto("%");
                                                oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                                                oPedidosLin.setProm(0);
                                                // si tiene Promovendo Activo
                                                if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                                                    oPedidosLin.setProm(4);
                                                }
                                            }
                                        }// dto
                                    }
                                }// reserva
                            }// promo
                        }// oferta
                    }// if hay dos
                }// dtoMer
            }// lNoCalcDto

            // Solo se regraba si la linea existe
            String cComm = "SELECT fcArticulo FROM PedidosLin WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
            int iNum = ExecuteScalar(cComm);
            if (iNum > 0) {
                cComm = "UPDATE PedidosLin SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) +
                        ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) + ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) +
                        ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) + ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) +
                        ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) +
                        ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);
                // decimales del descuento segun TDto
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                } else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                cComm = cComm + ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?, fdDto = " + cDtoLin +
                        ", fcDtoPP = ?, fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6);
                // residuos
                cComm = cComm + ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGrupoTR) +
                        ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR) +
                        ", fdITR = " + FloatToString(ldImpTR, 6);

                // Envases en los documentos
                cComm = cComm + ", fcEsEnv = ?, fcDep = ?, fcFia = ?, fdFia = " + FloatToString(oPedidosLin.getFianza(), 2) +
                        ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) +
                        ", fcRet = ?, fcCoE = ?, fcCoECla = ?, fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) +
                        ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) + ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?, fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) + ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ", fcCoELab = ?" +
                        " , fcOfe = ?, fcOfeCla = ?, fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) + ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) +
                        ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) +
                        ", fcOfeTipRES = ?, fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ", fcOfeLabel = ?, fcPrE = ?" +
                        ", fcPrECla = ?, fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) +
                        ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) + ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) +
                        ", fcTrz = ?, fcRecu = ?, fcForNum = ?, fcInci = ?, fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) + ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) + ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) + "," +
                        "fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) + ", fcTeleventa = '0' , fcPrEApliFra = ?, fcDesc1 = ? , " +
                        "fcClasesART = ?, fcClaveAP = ?, " +
                        "fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) + ", " +
                            "fcPrERefeEsta = ?, "+
                        "fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5)+ ", " +
                        "fcPrERefeEsta = ?, "+
                        "fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ? " +
                        ", fcDepoExc = ? ";
                cComm = cComm + " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
                db.execSQL(cComm, new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(),
                        oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(),
                        oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(),
                        oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(),
                        oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcProvision(),
                        oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()});
                lOK = true;// graba bien
            }

            // trazabilidad
            if (!pcTipoTRZ.trim().equals("0")) {
                // si el articulo es trazable
                if (oArticulo.getTrz().trim().equals("1") && oPedidosLin.getTrz().trim().equals("1")) {
                    // si el documento no es un Pedido y no es un comentario
                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
                        // borramos existencias de Almacen
                        if (pcShPedido.trim().equals(""))
                            gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(),  oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                        else
                            gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(),  oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                    }
                    gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(),  oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());

                    String cCommand = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    Cursor rdrTMP = db.rawQuery(cCommand, null);

                    // Recorremos el temporal de TRZ y grabamos a la B.D.
                    // Esto hay que hacerlo tanto si es un pedido como si es un documento
                    if (rdrTMP.moveToFirst()) {
                        do {
                            iTRZInd = gestorPEDLINTRZ.siguienteID();
                            iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                            cComm1 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, " +
                                    "fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                            // fiTRZ_Ind
                            cComm2 = String.format(Locale.getDefault(), "%d", iTRZInd);

                            // fcTRZPedido
                            cComm2 = cComm2 + ",?";
                            // fiTRZEje
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje());
                            // fcTRZSerie
                            cComm2 = cComm2 + ",?";
                            // fiTRZCentro
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen());

                            // fiTRZTermi
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer());
                            // fdTRZNumero
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".");

                            // fiTRZLin
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea());
                            // fiTRZSub
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

                            // fiTRZNum
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ);
                            // fdTRZUnd
                            cComm2 = cComm2 + "," + FloatToString(rdrTMP.getInt(12), 0);
                            // fdTRZSin
                            cComm2 = cComm2 + "," + FloatToString(0, 4);
                            // fdTRZCan
                            cComm2 = cComm2 + "," + FloatToString(rdrTMP.getFloat(11), piDeciCan);

                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?" + ")";

                            db.execSQL(cComm1 + cComm2, new Object[]{
                                    oPedidosLin.getPed(),
                                    oPedidosLin.getSer(),
                                    MdShared.LPAD(rdrTMP.getString(4).trim(), 20),
                                    rdrTMP.getString(5),
                                    rdrTMP.getString(6),
                                    rdrTMP.getString(7),
                                    rdrTMP.getString(8)});
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                // existencias del lote
                                ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdrTMP.getFloat(11), rdrTMP.getInt(12), oPedidosLin.getRecu(), 0, 0, "R", rdrTMP.getString(4), rdrTMP.getString(5), rdrTMP.getString(6), rdrTMP.getString(7), rdrTMP.getString(8));
                            }
                        } while (rdrTMP.moveToNext());
                    } // bucle del recorrido de la lineas de TRZ
                    // Cerramos el lector y borramos tabla temporal
                    rdrTMP.close();
                    db.delete("TmpONE", null, null);// borramos toda la tabla temporal
                }// fin isLinea Trazable?
            }// trazabilidad ?
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    // con televenta no se tienen en cuenta las cantidades anteriores
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }// pedido
        } catch (Exception e) {
            lOK = false;
            AvisoChulo("ERROR (RegrabaLinea)", e.getMessage(), "");
        }
        return (lOK);
    }

    private float SumaYaCan( ) {
        float ldRes;
        ldRes = 0;
        try {
            // obtenemos las cantidades
            String cQuery = "SELECT fdCan FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".");
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{oPedidosLin.getPed(), oPedidosLin.getSer()});
            if (rdr2.moveToFirst()) {
                do {
                    ldRes = ldRes + rdr2.getFloat(0);
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            ldRes = 0;
            AvisoYN("ERROR (Ficha SUMAYACAN)", e.getMessage(), this.getActivity());
        }
        return (ldRes);
    }

}
