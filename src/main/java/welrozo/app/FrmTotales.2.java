/*
 * Computes the footer totals of an order document: per-tax-type bases, VAT and surcharge,
 * logistics and invoice-management charges, financing and the grand total. CargaDatos reads
 * decimal settings and loads the optional logistics and GesFac tables. CalcularPie then runs the
 * optional pre-steps, then fxOrdena and fxOrdenaT. fxOrdena resets TmpIvas and walks the order's
 * lines, summing deposit, logistics weight, volume and amount. fxOrdenaT reads TmpIvas back twice,
 * first to adjust bases and add charges, then to compute tax and fill the display arrays and pd*
 * totals. Salida deletes the 99999 sublines, closes db and finishes, so nothing may use db after
 * it.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorGesFac;
import welrozo.bbdd.GestorLogi;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TmpIvas;

public class FrmTotales extends Activity {

    /**
     * Shared by every gestor and by the raw queries; it must be open before CargaDatos and is
     * closed only in Salida.
     */
    private SQLiteDatabase    db;

    private GestorGesFac      gestorGESFAC;
    private GestorPedLIN      gestorPEDLIN;
    private GestorPedLinTRZ   gestorPEDLINTRZ;
    private GestorLogi        gestorTABLOGI;
    private GestorTmpIvas     gestorTMPIVAS;

    private General     oGeneral;
    private PedidosCab  oPedidosCab;
    private TabGesFac   oTabGesFac;
    private TabLogi     oTabLogi;
    private TmpIvas     oTmpIvas;

    /**
     * pcDocReco "1" skips the optional pre-steps in CalcularPie and the subline deletion in
     * Salida. pcTipoTRZ "0" skips the PedLinTRZ deletion. pcProvNota and pcDos are copied from the
     * header in CargaDatos.
     */
    private  String  pcDos, pcDocReco, pcProvNota, pcTipoTRZ;

    private  int     piDeciCan, piDeciPre, piDeciDto, piDeciLin, piTivCli, piPieLogTiva, piPieGesTiva;

    /**
     * pdPieFianza and the pdPieLog* sums are reset at the start of fxOrdena. pdPV and pdTR are
     * only added to with bSuma in fxOrdenaT.
     */
    private  float   pdPivaFin, pdPreqFin, pdPieLogi, pdPieGesFac, pdFinan, pdFinan1,
            pdFia, pdLog, pdGesFac , pdEFE, pdPAG, pdPV, pdTR, pdTOTAL, pdCIVAFin, pdCREQFin, pdPieFianza,
            pdTOT, pdTOTALBases, pdPieLogPes, pdPieLogVol, pdPieLogImp;


    /**
     * Display rows, one slot per nonzero tax type, filled in fxOrdenaT. The slot index is capped
     * at 3, so a fifth or later tax type overwrites slot 3.
     */
    private String[] arrTip  = new String [4];
    private String[] arrSub  = new String [4];
    private String[] arrDto  = new String [4];
    private String[] arrBas  = new String [4];
    private String[] arrIva  = new String [4];
    private String[] arrCIva = new String [4];
    private String[] arrReq  = new String [4];
    private String[] arrCReq = new String [4];

    /**
     * Set in CargaDatos when the client is "NUEVO CLIE". When true, CalcularPie skips fxCOfe,
     * fxCPrE and fxPxE.
     */
    private boolean plSWFR;
    /**
     * pdBas0..pdBas3 hold the rounded base written to the same slot as the arrays.
     */
    private float pdBas0 = 0;
    private float pdBas1 = 0;
    private float pdBas2 = 0;
    private float pdBas3 = 0;

    /**
     * These fields identify the order. They build the PedidosLin WHERE clause in fxOrdena and the
     * BorraSubLineas calls in Salida. pcShEmisor must parse as an integer, or both paths throw.
     */
    private String  pcShPedido, pcShSerie,pcShEmisor;

    private float   pdShNumero;
    private int     piShEjer,piShCentro;

    private void Salida() {

        // Reception documents ("1") keep their sublines. Every other document deletes subline
        // 99999 of this order before leaving.
        if (!pcDocReco.trim().equals("1")) {
            gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer   , pcShSerie ,
                    piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
            // The PedLinTRZ sublines are removed only when pcTipoTRZ is not "0".
            if (!pcTipoTRZ.trim().equals("0")){
                gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer   , pcShSerie ,
                        piShCentro , StringToInteger(pcShEmisor), pdShNumero , 99999);
            }
        }
        // db is closed after the deletions because the gestors use this same connection.
        if (db!= null) {
            db.close();
        }
        this.finish();
    }

    private void CargaDatos(){

        piDeciCan    = oGeneral.getDeciCan();
        piDeciDto    = oGeneral.getDeciDto();
        piDeciPre    = oGeneral.getDeciPre();
        // Takes the character at index 30 of getVarios(). The string must be at least 31
        // characters long, or substring throws.
        piDeciLin    = StringToInteger(oGeneral.getVarios().substring(30,31));
        // Line amounts are never rounded to fewer than two decimals, so a setting of 0 or 1
        // becomes 2.
        if (piDeciLin<2) piDeciLin=2;

        plSWFR = false;

        // oTabLogi stays null unless FacLog is "1". In that case fxOrdenaT adds no logistics
        // charge.
        if (oPedidosCab.getFacLog().trim().equals("1")) {
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi      = gestorTABLOGI.leelogi();
        }

        // GesFac data is loaded only for documents other than "Pedido" with GesFac "1". fxOrdenaT
        // checks the same conditions plus a non-null oTabGesFac.
        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            if (oPedidosCab.getGesFac().trim().equals("1")) {
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }

        if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE")) plSWFR = true;

        pcProvNota = oPedidosCab.getProveedor();
        pcDos      = oPedidosCab.getDos();

    }

    private void CalcularPie() {

        // Reception documents skip the optional pre-steps but still have their totals recomputed
        // below.
        if (!pcDocReco.trim().equals("1")) {
            // The flag is the character at index 6 of getFun(). fxCOfe runs only when the order
            // has no supplier note and the client is not new.
            if (oGeneral.getFun().substring(6, 7).equals("1")) {
                if (pcProvNota.trim().equals("")) {
                    if (!plSWFR) fxCOfe();
                }
            }
            // The flag is the character at index 7 of getPlus().
            if (oGeneral.getPlus().substring(7, 8).trim().equals("1")) {
                if (!plSWFR) {
                    fxCPrE();
                    fxPxE();
                }
            }
        }
        // fxOrdena must come first: it rebuilds TmpIvas and sets piTivCli and the logistics sums
        // that fxOrdenaT reads.
        fxOrdena();
        fxOrdenaT();
    }

    private void fxOrdena() {

        pdPieFianza  = 0;
        pdPieLogPes  = 0;
        pdPieLogVol  = 0;
        pdPieLogImp  = 0;

        String cQuery;
        Cursor rdr2;

        try {
            // A failure here shows Aviso and continues. piTivCli then keeps its previous value,
            // and the override checks in fxOrdenaT compare it to -1.
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        } catch (Exception e) {

            Aviso("ERROR (fxOrdena(1))");
        }

        try {

            // Selects this order's lines with fcTeleventa '0', in line and subline order. The year
            // is padded to 4 digits and the emitter to 2. The number is printed with %f and any
            // comma is swapped for a dot, because the default locale may use a comma decimal
            // separator that SQL would not read.
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, "
                    + "fcTipArt, fdPesCsm, fdVolCsm, "
                    + "fdCANAlm, fdPesAlm, fdVolAlm, "
                    + "fdCANLog, fdPesLog, fdVolLog, "
                    + "fdCANCom, fdPesCom, fdVolCom, "
                    + "fdCANCsm, "
                    + "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, "
                    + "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, "
                    + "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, "
                    + "fcEnvComCod, fiEnvComPrs, fdEnvComCan, "
                    + "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, "
                    + "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, "
                    + "fcArticulo "
                    + " FROM PedidosLin "
                    + " WHERE PedidosLin.fcPed = '" + pcShPedido + "'"
                    + " AND PedidosLin.fiEje = " +String.format(Locale.getDefault(),"%04d", piShEjer)
                    + " AND PedidosLin.fcSer = '" + pcShSerie + "'"
                    + " AND PedidosLin.fiCen = " +String.format(Locale.getDefault(),"%d", piShCentro)
                    + " AND PedidosLin.fiTer = " +String.format(Locale.getDefault(),"%02d", Integer.parseInt(pcShEmisor) )
                    + " AND PedidosLin.fdNum = " +String.format(Locale.getDefault(),"%f", pdShNumero).replace(",",".")
                    + " AND PedidosLin.fcTeleventa = '0'"
                    + " ORDER BY fiLinea, fiSublinea ";

            rdr2 = db.rawQuery(cQuery, null);

            if (rdr2.moveToFirst()) {
                do {
                    if (!rdr2.getString(0).trim().equals("0")) continue;
                    // Lines whose fcArticulo (column 47) is "***" add nothing to any total.
                    if (rdr2.getString(47).trim().equals("***")) continue;

                    float dCantidad = rdr2.getFloat(1);
                    // The line amount is quantity times fdPrecio. For example, 3 units at 10 gives
                    // 30 before any discount.
                    float dImp      = MdShared.bMultiplica(dCantidad, rdr2.getFloat(2));

                    // With fcTDto "%", fdDto is a percentage of the amount: 30 less bPorcen(30,
                    // 10). Otherwise fdDto is per unit, so a fdDto of 0.5 takes off 3 × 0.5 = 1.5,
                    // leaving 28.5.
                    if (rdr2.getFloat(3) != 0) {
                        if (rdr2.getString(4).trim().equals("%")) {
                            dImp = MdShared.bResta(dImp, MdShared.bPorcen(dImp, rdr2.getFloat(3)));
                        } else {
                            dImp = MdShared.bResta(dImp, MdShared.bMultiplica(dCantidad, rdr2.getFloat(3)));
                        }
                    }

                    // Rounding each line before it is summed means every footer total is a sum of
                    // rounded line amounts.
                    dImp = MdShared.Redondea(dImp, piDeciLin);

                    boolean lFianza = false;

                    // Any fcFia other than "0" marks a deposit line. Its amount goes into
                    // pdPieFianza and is passed on as lFianza.
                    if (rdr2.getString(8).trim().equals("0")) {
                    }else{
                        lFianza = true;
                        pdPieFianza = pdPieFianza + dImp;
                    }
                    // fxOrdenaDiva receives the rounded amount, the deposit flag, fcPelTipoIva and
                    // the line's PV, TR and tariff columns. fxOrdenaT later reads TmpIvas.
                    fxOrdenaDiva(lFianza, dImp, rdr2.getString(46), rdr2.getString(6),
                            dCantidad, rdr2.getFloat(7), rdr2.getString(6), rdr2.getString(8),
                            rdr2.getInt(9), rdr2.getFloat(10), rdr2.getFloat(2), rdr2.getFloat(11));
                    // Logistics sums are kept only when the order bills logistics.
                    if (oPedidosCab.getFacLog().trim().equals("1")) {
                        // Items of type "2" use the ordered quantity times the csm weight and
                        // volume.
                        if (rdr2.getString(12).trim().equals("2")) {
                            pdPieLogPes = pdPieLogPes + (dCantidad * rdr2.getFloat(13));
                            pdPieLogVol = pdPieLogVol + (dCantidad * rdr2.getFloat(14));
                            pdPieLogImp = pdPieLogImp + dImp;
                        } else {
                            // Other items use the first nonzero quantity among Alm, Log and Com,
                            // each with its own weight and volume. They fall back to fdCANCsm with
                            // the csm weight and volume. For example, Alm 0, Log 4 and PesLog 2.5
                            // add 10 to the weight.
                            if (rdr2.getFloat(15) != 0) {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(15) * rdr2.getFloat(16));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(15) * rdr2.getFloat(17));
                            } else if (rdr2.getFloat(18) != 0) {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(18) * rdr2.getFloat(19));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(18) * rdr2.getFloat(20));
                            } else if (rdr2.getFloat(21) != 0) {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(21) * rdr2.getFloat(22));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(21) * rdr2.getFloat(23));
                            } else {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(24) * rdr2.getFloat(13));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(24) * rdr2.getFloat(14));
                            }
                            pdPieLogImp = pdPieLogImp + dImp;
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {

            Aviso("ERROR (fxOrdena(2))");
        }
    }

    /**
     * Runs two passes over TmpIvas. The first adjusts each base and folds in the logistics and
     * GesFac charges. The second computes tax per type and sets the totals.
     */
    private void fxOrdenaT() {

        Cursor rdr1;
                    String cQuery;
                    float dDto;
                    float dBas;
                    float dPorIva;
                    float dCIVA  = 0;
                    float dCIVASc= 0;
                    float dCREQ  = 0;
                    float dCREQSc= 0;
                    float dPorReq = 0;
                    float dCIVAPV, dCIVATR;
                    float dCREQPV = 0;
                    float dCREQTR = 0;
                    float dTot = 0;

                    float dTotEnv = 0;
                    float dBas1   = 0;
                    int iPan     = 0;

        try {
                cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";

                rdr1 = db.rawQuery(cQuery, null);

                if (rdr1.moveToFirst()) {
                    do {
                        dDto = 0;
                        // Each base is rounded to 2 decimals. The header's DtoQto percentage of
                        // fdTmpBaD is added with bSuma, and the same dDto is stored back by
                        // AcumulaI.
                        dBas  = MdShared.Redondea(rdr1.getFloat(1), 2);
                        if (oPedidosCab.getDtoQto() != 0) {
                            dDto = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(2), oPedidosCab.getDtoQto()), 2);
                            dBas = MdShared.bSuma(dBas, dDto);
                        }
                        // PV bases join the taxable base only when Verde is "1" or "2". TR bases
                        // are always added.
                        if (oGeneral.getVerde().trim().equals("1") ||
                                oGeneral.getVerde().trim().equals("2")) {
                            dBas = MdShared.bSuma(dBas, rdr1.getFloat(3));
                        }
                        dBas = MdShared.bSuma(dBas, rdr1.getFloat(4));
                        // dBas1 is the running sum of all adjusted bases. It decides whether
                        // logistics applies and is the input to CalGes.
                        dBas1 = MdShared.bSuma(dBas1, dBas);
                        gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                if (oPedidosCab.getFacLog().trim().equals("1")) {
                    // With the character at index 3 of getPlus() equal to "0" and no base at all,
                    // the logistics charge is zeroed.
                    if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
                        pdPieLogi = 0;
                        piPieLogTiva = 0;
                    }else{
                        if (oTabLogi != null) {
                            pdPieLogi = CalcuLogi();
                            piPieLogTiva = oGeneral.getTivaLog();
                            // A client tax type from IniIVAS replaces the default unless it is -1.
                            // For a DOS order, a "0" at index 1 of getGesDOS() forces tax type 0.
                            if (piTivCli != -1) piPieLogTiva = piTivCli;
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                                piPieLogTiva = 0;
                            oTmpIvas    = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                            // The charge is added onto the existing base of its tax type, so it is
                            // taxed with that type in the second pass.
                            dBas        = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);
                            gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
                            dBas1 = MdShared.bSuma(dBas1, pdPieLogi);
                        }
                    }
                }
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    if (oPedidosCab.getGesFac().trim().equals("1")) {
                        if (oTabGesFac != null) {
                            // CalGes receives dBas1 after the logistics charge was added, so
                            // logistics must be folded in first.
                            pdPieGesFac  = CalGes(dBas1);
                            piPieGesTiva = oGeneral.getTivaGF();
                            if (piTivCli != -1) piPieGesTiva = piTivCli;
                            // The same overrides as for logistics apply, with the DOS flag read
                            // from index 2 of getGesDOS().
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2, 3).equals("0"))
                                piPieGesTiva=0;
                            oTmpIvas     = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                            dBas         = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);
                            gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
                            dBas1 = MdShared.bSuma(dBas1, pdPieGesFac);
                        }
                    }
                }

                pdTOTALBases = 0;

                cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";

                rdr1 = db.rawQuery(cQuery, null);

                if (rdr1.moveToFirst()) {
                    do {
                        // Rows of tax type 0 get no tax computed and no display slot. They still
                        // count toward dTot and pdTOTALBases.
                        if (rdr1.getInt(0) != 0) {
                            dDto   = MdShared.Redondea(rdr1.getFloat(7), 2);
                            dBas   = MdShared.Redondea(rdr1.getFloat(1), 2);
                            float dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);
                            dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);

                            // For example, a base of 100.00 at rate 21 gives tax of bPorcen(100,
                            // 21), rounded to 2 decimals.
                            dCIVA   = MdShared.Redondea(MdShared.bPorcen(dBas, dPorIva), 2);

                            // A promotional base is taxed into dCIVA when TivaProm is 2. When
                            // TivaProm is 1 it goes into the separate dCIVASc instead.
                            if (dBasProm != 0) {
                                if (oGeneral.getTivaProm() == 2)
                                    dCIVA = MdShared.bSuma(dCIVA, MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2));
                                if (oGeneral.getTivaProm() == 1)
                                    dCIVASc = MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2);
                            }

                            // PV and TR bases are taxed at the row's rate but kept apart from
                            // dCIVA for AcumulaIVAS.
                            dCIVAPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(2)), 2);
                            dCIVATR = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                            pdPV = MdShared.bSuma(pdPV, rdr1.getFloat(4));
                            pdTR = MdShared.bSuma(pdTR, rdr1.getFloat(5));

                            // The equivalence surcharge is computed only when the header's
                            // RegFisReq is "1". Otherwise dCREQ and dPorReq keep their previous
                            // values.
                            if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                                dPorReq = rdr1.getFloat(6);
                                dCREQ = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(1), dPorReq), 2);
                                if (rdr1.getFloat(3) != 0) {
                                    if (oGeneral.getTivaProm() == 2)
                                        dCREQ = MdShared.bSuma(dCREQ, MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2));
                                    if (oGeneral.getTivaProm() == 1)
                                        dCREQSc = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2);
                                }

                                dCREQPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(6)), 2);
                                dCREQTR = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(6)), 2);
                            }
                            gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);
                            // The subtotal shown is the base minus the discount, formatted to 2
                            // decimals.
                            arrSub [iPan] = MdShared.fFormataVer(dBas - dDto, 2);
                            arrDto [iPan] = MdShared.fFormataVer(dDto       , 2);
                            arrTip [iPan] = String.format(Locale.getDefault(), "%d", rdr1.getInt(0));
                            arrBas [iPan] = MdShared.fFormataVer(dBas       , 2);
                            arrIva [iPan] = MdShared.fFormataVer(dPorIva    , 2);
                            arrCIva[iPan] = MdShared.fFormataVer(dCIVA      , 2);
                            arrReq [iPan] = MdShared.fFormataVer(dPorReq    , 2);
                            arrCReq[iPan] = MdShared.fFormataVer(dCREQ      , 2);

                            if (iPan == 0) pdBas0 = dBas;
                            if (iPan == 1) pdBas1 = dBas;
                            if (iPan == 2) pdBas2 = dBas;
                            if (iPan == 3) pdBas3 = dBas;
                            iPan = iPan + 1;
                            if (iPan > 3) iPan = 3;
                        }
                        // dTot sums the unrounded stored base plus this row's tax and surcharge.
                        // It is the base for financing and for pdTOTAL.
                        dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ;

                        pdTOTALBases = MdShared.bSuma(pdTOTALBases,rdr1.getFloat(1));

                    } while (   rdr1.moveToNext() );
                }
                rdr1.close();
                // Financing is a percentage of dTot rounded to 2 decimals. A negative result is
                // clamped to 0 just below.
                if (oPedidosCab.getFinPorce() != 0) {
                    pdFinan = MdShared.Redondea(MdShared.bPorcen(dTot, oPedidosCab.getFinPorce()), 2);
                }
                if (pdFinan < 0 ) pdFinan = 0;
                if (pdFinan != 0) {
                    // Financing is taxed only when the header names a FinIVA type. It then uses
                    // that TmpIvas row's rate, and its surcharge rate when RegFisReq is "1".
                    if (oPedidosCab.getFinIVA() != 0) {
                        oTmpIvas  = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());

                        pdPivaFin = oTmpIvas.getIVA();
                        pdCIVAFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            pdPreqFin = oTmpIvas.getREQ();
                            if (pdPreqFin != 0) {
                                pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
                            }
                        }
                    }
                }
                // The grand total adds financing, its tax and surcharge to dTot, rounded to 2
                // decimals.
                pdTOTAL = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin + dTotEnv, 2);

                pdTOTALBases = MdShared.bSuma(pdTOTALBases,pdFinan);
                pdFia = pdPieFianza;
                pdFinan1 = pdFinan;

                // With an empty order key, the charges just computed are shown. Otherwise the
                // amounts stored on the header are shown.
                if (pcShPedido.trim().equals("")) {
                    pdLog    = pdPieLogi;
                    pdGesFac = pdPieGesFac;
                }else{
                    pdLog    = oPedidosCab.getLogImporte();
                    pdGesFac = oPedidosCab.getGesFacImp();
                }
                pdTOT  = pdTOTAL;
                pdPAG  = oPedidosCab.getPagado();
                pdEFE  = oPedidosCab.getEfec();

            } catch (Exception e) {
            // An exception here leaves the totals partly computed and only shows Aviso.
            Aviso("ERROR (fxOrdenaT)");
        }

    }

}
