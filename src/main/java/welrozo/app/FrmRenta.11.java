package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TmpIvas;

public class FrmRenta extends Activity {

    private SQLiteDatabase db;
    private TmpIvas oTmpIvas;
    private PedidosCab oPedidosCab;
    private General oGeneral;
    private float pdPieLogi, pdPieFianza = 0;

    private int piTivCli;
    private String pcShEmisor, pcDos, pcShPedido, pcShSerie;
    private int piShEjer;
    private int piShCentro;
    private float pdShNumero;
    private float pdPieLogPes = 0, pdPieLogVol = 0, pdPieGesFac, pdPivaFin, pdPreqFin;
    private float pdCIVAFin, pdCREQFin, pdFinan, pdTOTAL;
    private float pdTOTALBases, pdPieLogImp = 0;
    private int piPieLogTiva, piPieGesTiva;
    private int piDeciLin;
    private TabLogi oTabLogi;
    private TabGesFac oTabGesFac;
    private GestorTmpIvas gestorTMPIVAS;

    private  void fxOrdena() {

        float ldImp = 0, ldImp1 = 0;
        boolean lFian;

        // The accumulators are reset so that calling this again does not add the lines twice.
        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;

        try {
            // The temporary VAT table is prepared before any line is split into it. piTivCli is -1
            // when the client has no VAT type of its own.
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        }
        catch (Exception e) { Aviso("ERROR (fxOrdena(1))"); }

        try {

            String cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo " +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = '" + pcShPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer) + " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            Cursor rdr2 = db.rawQuery(cQuery, null);

            if(rdr2.moveToFirst()) {
                do {

                    //SOLO LA VENTA NORMAL , Y NO EL COMENTARIO
                    if (rdr2.getString(0).trim().equals("0") && !rdr2.getString(47).trim().equals("***")) {
                        float precio = rdr2.getFloat(2);
                        float Cantidad = rdr2.getFloat(1);

                        ldImp = MdShared.bMultiplica(Cantidad, precio);

                        // "%" means a percentage of the amount, and anything else is an amount per
                        // unit. For 10 units at 2.50, a 10 % discount gives 22.50 and a 0.30
                        // discount gives 22.00.
                        if (rdr2.getFloat(3) != 0) {
                            if (rdr2.getString(4).trim().equals("%")) {
                                ldImp = MdShared.bResta(ldImp, MdShared.bPorcen(ldImp, rdr2.getFloat(3)));
                            } else {
                                ldImp = MdShared.bResta(ldImp, MdShared.bMultiplica(Cantidad, rdr2.getFloat(3)));
                            }
                        }

                        ldImp1 = MdShared.Redondea(ldImp, piDeciLin);

                        // Acumulador Piedecu de Precio de Fianza
                        if (rdr2.getString(8).trim().equals("0")) {
                            lFian = false;
                        } else {
                            lFian = true;
                            pdPieFianza += ldImp1;
                        }

                        // fcDtoPP is passed both as lcDpp and as cGenDtopp.
                        fxOrdenaDiva(lFian, ldImp1, rdr2.getString(46), rdr2.getString(6), Cantidad,
                                rdr2.getFloat(7), rdr2.getString(6), rdr2.getString(8), rdr2.getInt(9),
                                rdr2.getFloat(10), rdr2.getFloat(2), rdr2.getFloat(11));

                        // Acumulador Piedecu de Precio de Unidades Logisticas
                        if (oPedidosCab.getFacLog().trim().equals("1")) {
                            // Article type "2" uses the quantity times the consumption weight and
                            // volume. Other articles use the first non-zero quantity among store,
                            // logistics and commercial, and otherwise the consumption quantity.
                            if (rdr2.getString(12).trim().equals("2")) {
                                pdPieLogPes += Cantidad * rdr2.getFloat(13);
                                pdPieLogVol += Cantidad * rdr2.getFloat(14);
                                pdPieLogImp += ldImp1;
                            } else {
                                if (rdr2.getFloat(15) != 0) {
                                    pdPieLogPes += rdr2.getFloat(15) * rdr2.getFloat(16);
                                    pdPieLogVol += rdr2.getFloat(15) * rdr2.getFloat(17);
                                } else if (rdr2.getFloat(18) != 0) {
                                    pdPieLogPes += rdr2.getFloat(18) * rdr2.getFloat(19);
                                    pdPieLogVol += rdr2.getFloat(18) * rdr2.getFloat(20);
                                } else if (rdr2.getFloat(21) != 0) {
                                    pdPieLogPes += rdr2.getFloat(21) * rdr2.getFloat(22);
                                    pdPieLogVol += rdr2.getFloat(21) * rdr2.getFloat(23);
                                } else {
                                    pdPieLogPes += rdr2.getFloat(24) * rdr2.getFloat(13);
                                    pdPieLogVol += rdr2.getFloat(24) * rdr2.getFloat(14);
                                }
                                pdPieLogImp += ldImp1;
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        }
        catch (Exception e) { Aviso("ERROR (fxOrdena(2))"); }
    }

    private void fxOrdenaT() {

        float ldBas=0,ldBa1,ldTbP,ldTbT;
        float ldIv1 = 0;
        float ldIv2 = 0;
        float ldIv3 = 0;
        float ldIv4 = 0;
        float ldIv5 = 0;
        float ldIv6 = 0;
        float ldIvP=0,ldIvT=0;
        float ldTot=0,ldBasTot=0;
        float ldDTp=0;

        try {

            String cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip ";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()) {
                do {
                    ldBa1 = MdShared.Redondea(rdr1.getFloat(1), 2);
                    ldBas = ldBa1;
                    // The order discount is a percentage of the discountable base and is added
                    // with bSuma, so the sign of getDtoQto decides whether it raises or lowers the
                    // base.
                    if (oPedidosCab.getDtoQto() != 0) {
                        ldDTp = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(2), oPedidosCab.getDtoQto()), 2);
                        ldBas = MdShared.bSuma(ldBas, ldDTp);
                    }

                    // TxerVerde
                    if (oGeneral.getVerde().trim().equals("1") ||oGeneral.getVerde().trim().equals("2")) {
                        ldBas = MdShared.bSuma(ldBas, rdr1.getFloat(3));
                    }
                    // The residue base is always added back, whatever the Residuos setting.
                    ldBas = MdShared.bSuma(ldBas, rdr1.getFloat(4));
                    ldBasTot = MdShared.bSuma(ldBasTot, ldBas);
                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), ldDTp, ldBas);
                }
                while (rdr1.moveToNext());
            }
            rdr1.close();

            // Piedecu Gastos Logisticos
            if (oPedidosCab.getFacLog().trim().equals("1")) {

                // Without base and with the fourth character of getPlus at "0", no logistics
                // charge is applied.
                if (oGeneral.getPlus().substring(3 ,4).trim().equals("0") && ldBasTot == 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else {
                    if (oTabLogi == null) { } else {
                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();

                        // A client type other than -1 overrides the general logistics VAT type.
                        // Under DOS, the second character of getGesDOS can still force type 0.
                        if (piTivCli != -1) {
                            piPieLogTiva = piTivCli;
                        }

                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(1,2).trim().equals("0")) {
                                piPieLogTiva = 0;
                            }
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);

                        // AcumulaBas receives the row's current base plus the charge, not the
                        // charge alone.
                        float dSuma = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, dSuma);

                        ldBasTot = MdShared.bSuma(ldBasTot, pdPieLogi);
                    }
                }
            }

            // Piedecu Gastos Financieros
            if (oPedidosCab.getDocDoc().trim().equals("Pedido")) { } else {

                if (oPedidosCab.getGesFac().trim().equals("1")) {

                    // The financial charge is computed on ldBasTot, so the logistics charge has to
                    // be added to ldBasTot before this block.
                    if (oTabGesFac == null) { } else {
                        pdPieGesFac = CalGes(ldBasTot);
                        piPieGesTiva = oGeneral.getTivaGF();

                        if (piTivCli != -1) {
                            piPieGesTiva = piTivCli;
                        }

                        if (pcDos.trim().equals("1")) {
                            // The DOS rule for financial charges reads the third character of
                            // getGesDOS.
                            if (oGeneral.getGesDOS().substring(2,3).equals("0")) {
                                piPieGesTiva = 0;
                            }
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        float dSuma = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dSuma);

                        ldBasTot = MdShared.bSuma(ldBasTot, pdPieGesFac);
                    }
                }
            }

            int liVal = 0;
            pdTOTALBases = 0;

            String cQuery1 = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";
            rdr1 = db.rawQuery(cQuery1, null);

            if(rdr1.moveToFirst()) {
                do {

                    // Type 0 rows get no quota, but their base still counts toward ldTot and
                    // pdTOTALBases.
                    if (rdr1.getInt(0) != 0) {
                        MdShared.Redondea(rdr1.getFloat(7), 2);
                        ldBas = MdShared.Redondea(rdr1.getFloat(1), 2);

                        ldBa1 = MdShared.Redondea(rdr1.getFloat(3), 2);

                        ldTbP = MdShared.Redondea(rdr1.getFloat(2), 2);

                        ldIv1 = ldBas;
                        ldIv1 = MdShared.Redondea(MdShared.bPorcen(ldIv1, ldTbP), 2);
                        ldIv2 = 0;
                        ldIv6 = 0;

                        if (ldBa1 != 0) {
                            // Promociones
                            if (oGeneral.getTivaProm() == 2) {
                                ldIv1 = MdShared.bSuma(ldIv1, MdShared.Redondea(MdShared.bPorcen(ldBa1, ldTbP), 2));
                            }

                            if (oGeneral.getTivaProm() == 1) {
                                ldIv2 = MdShared.Redondea(MdShared.bPorcen(ldBa1, ldTbP), 2);
                            }
                        }

                        // Piedecu Tasacione Verdes
                        ldIv3 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(2)), 2);

                        // Piedecu Residuos
                        ldIv4 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                        // Recargo de equivalencia
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            ldTbT = rdr1.getFloat(6);
                            ldIv5 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(1), ldTbT),2);

                            if (rdr1.getFloat(3) != 0) {
                                // Promociones
                                if (oGeneral.getTivaProm() == 2) { ldIv5 = MdShared.bSuma(ldIv5, MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)),2)); }
                                if (oGeneral.getTivaProm() == 1) { ldIv6 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)),2); }
                            }

                            ldIvP=MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4),rdr1.getFloat(6)),2);
                            ldIvT=MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5),rdr1.getFloat(6)),2);
                        }

                        // Acumula las cuotas de IVA y recargo del tipo
                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), ldIv1, ldIv2, ldIv3, ldIv4, ldIv5, ldIv6, ldIvP, ldIvT);
                        liVal = liVal + 1;
                        if (liVal > 3) { liVal = 3; }
                    }

                    // Only the base, the VAT quota and the surcharge quota go into the total. For
                    // a base of 100 with 21 % VAT and a 5.2 % surcharge, that gives 126.20.
                    ldTot = ldTot + rdr1.getFloat(1) + ldIv1 + ldIv5;
                    pdTOTALBases = MdShared.bSuma(pdTOTALBases, rdr1.getFloat(1));
                }
                while (rdr1.moveToNext());
            }
            rdr1.close();
            if (oPedidosCab.getFinPorce() != 0) {
                pdFinan = MdShared.Redondea(MdShared.bPorcen(ldTot, oPedidosCab.getFinPorce()), 2);
            }
            // A negative financing amount is clamped to zero.
            if (pdFinan < 0) {
                pdFinan = 0;
            }
            if (pdFinan != 0) {
                // Financing carries VAT only when the order names a VAT type. It carries a
                // surcharge only under the surcharge regime.
                if (oPedidosCab.getFinIVA() == 0) {
                } else {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();
                    pdCIVAFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0) { pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2); }
                    }
                }
            }
            // The grand total is the financing plus its quotas plus the type totals, rounded to 2
            // decimals.
            pdTOTAL = MdShared.Redondea(pdFinan + ldTot + pdCIVAFin + pdCREQFin, 2);
            pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);
        }
        catch (Exception e) { Aviso("ERROR (fxOrdenaT)"); }
    }

    private void fxOrdenaDiva( boolean lFianza, float ldImp, String lcTiV, String lcDpp, float dCantidad, float dValPV, String cGenDtopp, String cGenFianza, int iTipTR, float dValTR, float dPre, float dPRTar) {

        int liTiVL;
        int liIni;
        int liFin;
        int liI;
        int iIni, iFin, liTivaAcum;
        float ldD, ldP;
        float ldSu,ldVal,ldVal1;
        float ldS,TmpSub,TmpBaD,TmpBasPV,TmpBasTR,TmpBasProm;

        ldS=0;

        TmpBaD=0;
        TmpBasPV=0;
        TmpBasTR=0;
        TmpBasProm=0;
        liTivaAcum = 0;

        try {
            if (lFianza) {

                // A deposit line ignores its own split. Two digits of getVarios pick one type, and
                // "100000" gives it 100 % of the amount. The string is padded so the remaining
                // slots read as blank.
                int liIF = StringToInteger(oGeneral.getVarios().substring(48,50));

                if (liIF >= 0) {
                    lcTiV = MdShared.RPAD(String.format(Locale.getDefault(),"%02d", liIF) + "100000", 40);
                }
            }

            // Cada tramo de 8 caracteres: tipo de IVA (2) y porcentaje en milesimas (6)
            for (liI = 0; liI <= 4; liI++) {
                iIni = liI * 8;
                iFin = (liI * 8) + 2;

                String cVal = lcTiV.substring(iIni, iFin);
                liTiVL = StringToInteger(cVal);

                liIni = liI * 8 + 2;
                liFin = (liI * 8) + 8;

                cVal = lcTiV.substring(liIni, liFin);
                ldSu = StringTofloat( cVal);
                ldP = MdShared.bDivisionD(ldSu, 1000, 3);
                ldD = MdShared.Redondea(MdShared.bPorcen(ldImp, ldP), piDeciLin);

                if (ldD != 0) {

                    ldS = MdShared.bSuma(ldS, ldD);
                    // This reads the next slot. A blank next slot marks the last share, and that
                    // share absorbs any rounding difference so the slices add up to ldImp exactly.
                    // For an amount of 10.01 whose slices sum to 10.02, the last slice is lowered
                    // by 0.01.
                    liIni = (liI + 1) * 8;
                    liFin = ((liI + 1) * 8) + 8;
                    String cVal2 = lcTiV.substring(liIni, liFin);

                    if (cVal2.trim().equals("") && ldS != ldImp) {
                        ldD = MdShared.bSuma(ldD, MdShared.bResta(ldImp, ldS));
                    }

                    if (pcDos.trim().equals("1")) {
                        if (oGeneral.getGesDOS().substring(1,2).trim().equals("0")) {
                            liTiVL = 0;
                        }
                    }

                    liTivaAcum = liTiVL;

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);

                    if(oTmpIvas != null) {
                        TmpSub = oTmpIvas.getSub();
                        TmpBaD = oTmpIvas.getBaD();
                        TmpBasPV = oTmpIvas.getBasPV();
                        TmpBasTR = oTmpIvas.getBasTR();
                        TmpBasProm = oTmpIvas.getBasProm();
                    } else {
                        liTivaAcum = 0;
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTivaAcum);
                    }

                    ldSu = MdShared.bSuma(oTmpIvas.getSub(), ldD);
                    TmpSub = MdShared.Redondea(ldSu, piDeciLin);

                    // Determina si se suma el Dto a la Base o no
                    if (lcDpp.trim().equals("1") && cGenFianza.trim().equals("0")) {
                        ldSu = MdShared.bSuma(oTmpIvas.getBaD(), ldD);
                        TmpBaD = MdShared.Redondea(ldSu, piDeciLin);
                    }

                    if (!oGeneral.getVerde().trim().equals("0")) {

                        // Aplicar tasacion de envase al pedido o no y cambiar el acumulador
                        if (oPedidosCab.getPV().trim().equals("1")) {

                            ldVal1 = MdShared.Redondea(MdShared.bMultiplica(dCantidad, dValPV), 2);

                            // Se calcula el impuesto de la tasa verde
                            ldVal = MdShared.Redondea(MdShared.bPorcen(ldVal1, ldP), piDeciLin);
                            ldSu = MdShared.bSuma(oTmpIvas.getBasPV(), ldVal);
                            TmpBasPV = MdShared.Redondea(ldSu, piDeciLin);

                            // Descontar la tasacion de envase de la base
                            if (oGeneral.getVerde().trim().equals("2")) {
                                ldSu = MdShared.Redondea(MdShared.bResta(TmpSub, ldVal), piDeciLin);
                                TmpSub = ldSu;

                                // Determina si se suma el Dto a la Base o no
                                if (cGenDtopp.trim().equals("1") && cGenFianza.trim().equals("0")) {
                                    ldSu = MdShared.Redondea(MdShared.bResta(TmpBaD, ldVal), piDeciLin);
                                    TmpBaD = ldSu;
                                }
                            }
                        }
                    }

                    // Determina si el residuo se aplica o no
                    if (!oGeneral.getResiduos().trim().equals("0") && iTipTR != 0) {

                        if (oPedidosCab.getTR().trim().equals("1")) {
                            if (iTipTR == 1) {
                                // When Residuos is not "1", the percentage is taken as already
                                // included in the amount. An amount of 121 at 21 % gives 121 /
                                // 1.21 = 100, so 21 is residue.
                                if (!oGeneral.getResiduos().trim().equals("1")) {
                                    ldVal1 = MdShared.bSuma(100,dValTR);
                                    ldVal1 = MdShared.bDivisionD(ldVal1,100,piDeciLin);
                                    ldVal1 = MdShared.bDivisionD(ldImp,ldVal1,piDeciLin);
                                    ldVal1 = MdShared.bResta(ldImp,ldVal1);
                                }
                                else {
                                    ldVal1 = MdShared.Redondea(MdShared.bPorcen(ldImp, dValTR), piDeciLin);
                                }
                            } else {
                                // Any residue kind other than 1 is a fixed amount per unit. A
                                // zero-amount line carries no residue.
                                ldVal1 = MdShared.Redondea(MdShared.bMultiplica(dCantidad, dValTR), piDeciLin);
                                if (ldImp == 0) { ldVal1 = 0; }
                            }

                            // Se calcula el impuesto de residuos
                            ldVal = MdShared.Redondea(MdShared.bPorcen(ldVal1, ldP), piDeciLin);
                            ldSu = MdShared.bSuma(oTmpIvas.getBasTR(), ldVal);
                            TmpBasTR = MdShared.Redondea(ldSu, piDeciLin);

                            // Descontar el residuo de la base
                            if (oGeneral.getResiduos().trim().equals("2")) {
                                ldSu = MdShared.Redondea(MdShared.bResta(TmpSub, ldVal), piDeciLin);
                                TmpSub = ldSu;

                                // Determina si se suma el Dto a la Base o no
                                if (cGenDtopp.trim().equals("1") && cGenFianza.trim().equals("0")) {
                                    ldSu = MdShared.Redondea(MdShared.bResta(TmpBaD, ldVal), piDeciLin);
                                    TmpBaD = ldSu;
                                }
                            }
                        }
                    }

                    // BasProm
                    if (oPedidosCab.getIvaProm() != 0 && dPre == 0) {

                        ldVal1 = MdShared.Redondea(MdShared.bMultiplica(dCantidad, dPRTar), piDeciLin);

                        // Se calcula el impuesto de Base Promocion
                        ldVal = MdShared.Redondea(MdShared.bPorcen(ldVal1, ldP), piDeciLin);
                        ldSu = MdShared.bSuma(oTmpIvas.getBasProm(), ldVal);
                        TmpBasProm = ldSu;
                    }

                    // The values passed are the row's stored totals plus this slice, each already
                    // rounded to piDeciLin decimals.
                    gestorTMPIVAS.Acumula(liTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                }
            }
        }
        catch (Exception e) { Aviso("ERROR (fxOrdenaDiva)"); }
    }
}
