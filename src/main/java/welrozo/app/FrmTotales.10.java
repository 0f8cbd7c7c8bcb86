/*
 * Computes the totals of one order from its lines in the local SQLite database. BaseTOTAL walks
 * the order's lines and works out each line's net amount. It adds that amount, plus the PV, TR and
 * promotion bases, into the TmpIvas row for the line's VAT type through gestorTMPIVAS. Along the
 * way it also sums the weight, volume and amount used for logistics, and the fcFia amount.
 * BaseTOTALT then reads TmpIvas back and adds discount, logistics and fee bases. It computes VAT
 * and surcharge per type, then financing, and leaves the grand total in pdTOTALREGA. AbrirBD,
 * CargaGestores, CargaGenerales and leePedido must run first, and BaseTOTAL must run before
 * BaseTOTALT.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorSerie;
import welrozo.bbdd.GestorTmpCalOfe;
import welrozo.bbdd.GestorTmpCalProm;
import welrozo.bbdd.GestorTmpImp;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.bbdd.GestorTmpNew;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TmpIvas;

/**
 * Base and total calculations for an order: sums line amounts into the
 * temporary VAT table, computes logistics and management-fee amounts, and
 * builds the final total.
 */
public class FrmTotales extends Activity {

    /**
     * Set in CargaGenerales from the character at index 12 of oGeneral.getFun().
     */
    private String pcTipoTRZ;
    /**
     * Key of the current order (pcShPedido through pdShNumero), used only to filter PedidosLin in
     * BaseTOTAL. pcShEmisor must parse as an integer, or the line query throws and is reported as
     * BaseTOTAL(2).
     */
    private String pcShPedido;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    /**
     * When "1", VAT types of lines, logistics and fee are forced to 0 if the matching character of
     * oGeneral.getGesDOS() is "0".
     */
    private String pcDos;
    private float pdShNumero;
    /**
     * Decimals used to round line amounts and per-unit PV, TR and quantity-based values.
     */
    private int piDeciLin;
    /**
     * VAT type returned by IniIVAS, or -1 when none was obtained; when not -1 it replaces the
     * configured logistics and fee VAT types.
     */
    private int piTivCli;
    private Agente oAgente;
    private GestorAgente gestorAGE;
    private PedidosCab oPedidosCab;
    private GestorPedCAB gestorPEDCAB;
    private TmpIvas oTmpIvas;
    private GestorTmpIvas gestorTMPIVAS;
    /**
     * Financing amount, assigned only when the order has a non-zero FinPorce, and clamped to zero
     * when negative.
     */
    private float pdFinan;
    private float pdTOTALBases;
    /**
     * VAT and surcharge rates (pdPivaFin, pdPreqFin) and amounts (pdCIVAFin, pdCREQFin) on the
     * financing, taken from the TmpIvas row of the order's FinIVA type.
     */
    private float pdCIVAFin;
    private float pdPivaFin;
    private float pdPreqFin;
    private float pdCREQFin;
    /**
     * Grand total: financing plus bases, VAT, surcharge, fcFia amount and financing taxes, rounded
     * to 2 decimals.
     */
    private float pdTOTALREGA = 0;
    /**
     * Sum of net amounts of lines whose fcFia is "1"; added to the total in BaseTOTALT after the
     * per-type loop.
     */
    private float pdPieFianza = 0;
    /**
     * Weight, volume and amount accumulated from lines for logistics when the order's FacLog is
     * "1".
     */
    private float pdPieLogPes = 0;
    private float pdPieLogVol = 0;
    private float pdPieLogImp = 0;
    /**
     * Logistics amount and the VAT type it is booked under in TmpIvas.
     */
    private float pdPieLogi;
    private int piPieLogTiva;
    private TabLogi oTabLogi;
    /**
     * Management fee amount and its VAT type, only set for documents other than "Pedido".
     */
    private float pdPieGesFac;
    private int piPieGesTiva;
    private TabGesFac oTabGesFac;
    private General oGeneral;
    private GestorGeneral gestorGEN;
    private GestorArt gestorART;
    private GestorCliente gestorCLI;
    private GestorEntrega gestorENT;
    private GestorTmpImp gestorIMP;
    private GestorNECli gestorNECLI;
    private GestorOfertas gestorOFERTA;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorPromExt gestorPROMEXT;
    private GestorSerie gestorSERIE;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpCalProm gestorTMPROM;
    private GestorResiduos gestorTR;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    /**
     * Single writable database opened by AbrirBD and shared by every gestor built in
     * CargaGestores.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;

    /**
     * First pass: reads every line of the current order and accumulates per-VAT-type amounts into
     * TmpIvas; the pie accumulators are reset first so repeated calls do not add onto earlier
     * results.
     */
    private void BaseTOTAL() {
        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;
        // Stays -1 if the try block below throws before IniIVAS returns.
        piTivCli = -1;
        float dxCan;
        dxCan = 0;
        try {
            // Sets fdEnvEnt to zero in every TmpEnvase row with a non-blank code; dxCan is 0 here,
            // formatted with no decimals.
            String cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(dxCan, 0)
                    + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(cQuery);
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        } catch (Exception e) {
            AvisoSale("ERROR (BaseTOTAL(1))", e.getMessage(), "");
        }
        float TmpBaD = 0, TmpBasPV = 0, TmpBasTR = 0, TmpBasProm = 0;
        float dImp, dxImp;
        float TmpSub;
        Cursor rdr = null;
        try {
            int iTivL, iTivaAcum;
            dxCan = 0;
            // Column order matters: indices used below run from 0 (fcTeleventa) to 46 (fcArticulo)
            // and 47 (fiPress). The year is padded to 4 digits and the emitter to 2, and the
            // number's decimal comma is replaced by a point, so 12.5 in a comma locale becomes
            // "12.500000" and not "12,500000".
            String cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, " +
                    "fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, " +
                    "fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                    "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " +
                    "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, " +
                    "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, " +
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, " +
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress " +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt( pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";
            // Order code and series are bound as the two "?" parameters, in that order.
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr.moveToFirst()) {
                do {
                    if (rdr.getString(0).trim().equals("0")) {
                        // The article code is left-padded to 15 characters; a line counts only
                        // when ExecuteScalar returns non-zero for an article with that code and
                        // presentation and fcArtGrefu '1'.
                        String cQuery1 = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '" +
                                MdShared.LPAD(rdr.getString(46), 15) + "' AND Articulos.fiArtPrese = "
                                + rdr.getInt(47) + " AND Articulos.fcArtGrefu = '1'";
                        int iNum = ExecuteScalar(cQuery1);
                        if (iNum != 0) {
                            // Cleared per line so that, when the line's VAT type has no TmpIvas
                            // row, the base values start from zero and not from the previous line.
                            TmpBaD = 0;
                            TmpBasPV = 0;
                            TmpBasTR = 0;
                            TmpBasProm = 0;
                            dxCan = rdr.getFloat(1);
                            // Gross amount rounded, then discounted: with quantity 10, price 2.50
                            // and discount 10 marked "%", 25.00 becomes 22.50; with discount 0.30
                            // unmarked it is per unit, giving 25.00 - 3.00 = 22.00.
                            dImp = dxCan * rdr.getFloat(2);
                            dImp = MdShared.Redondea(dImp, piDeciLin);
                            if (rdr.getFloat(3) != 0) {
                                if (rdr.getString(4).trim().equals("%")) {
                                    dxImp = dImp - rdr.getFloat(3) * dImp / 100;
                                    dImp = dxImp;
                                } else {
                                    dxImp = dImp - rdr.getFloat(3) * dxCan;
                                    dImp = dxImp;
                                }
                            }
                            dImp = MdShared.Redondea(dImp, piDeciLin);
                            iTivL = rdr.getInt(5);
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                                iTivL = 0;
                            }
                            iTivaAcum = iTivL;
                            // When no row exists for the line's type, the line is accumulated
                            // under type 0 using that row's current values.
                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivL);
                            if (oTmpIvas != null) {
                                TmpSub = oTmpIvas.getSub();
                                TmpBaD = oTmpIvas.getBaD();
                                TmpBasPV = oTmpIvas.getBasPV();
                                TmpBasTR = oTmpIvas.getBasTR();
                                TmpBasProm = oTmpIvas.getBasProm();
                            } else {
                                iTivaAcum = 0;
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                            }
                            // Sub always gets the net amount; BaD only gets it when fcDtoPP is
                            // "1", and otherwise keeps the row's stored value.
                            TmpSub = oTmpIvas.getSub() + dImp;
                            if (rdr.getString(6).trim().equals("1")) {
                                dxImp = oTmpIvas.getBaD() + dImp;
                                TmpBaD = dxImp;
                            }

                            // PV applies when Verde is not "0" and the order's PV is "1": ldVal is
                            // fdIPV times quantity. With Verde "2" it is taken out of Sub and, for
                            // fcDtoPP "1" lines whose fcFia is "0", out of BaD. Example: net
                            // 22.00, IPV 0.10, quantity 10 gives BasPV +1.00 and Sub +21.00.
                            if (!oGeneral.getVerde().trim().equals("0") && oPedidosCab.getPV().trim().equals("1")) {
                                float ldVal = MdShared.Redondea(rdr.getFloat(7) * dxCan, piDeciLin);
                                dxImp = oTmpIvas.getBasPV() + ldVal;
                                TmpBasPV = dxImp;
                                if (oGeneral.getVerde().trim().equals("2")) {
                                    dxImp = TmpSub - ldVal;
                                    TmpSub = dxImp;
                                    if (rdr.getString(6).trim().equals("1") && rdr.getString(8).trim().equals("0")) {
                                        TmpBaD = TmpBaD - ldVal;
                                    }
                                }
                            }
                            // TR type 1 is a percentage of the net amount. With Residuos "1" it is
                            // added on top: 22.00 at 5 gives 1.10. Otherwise it is extracted as
                            // included: 22.00 - 22.00/1.05 = 1.05. Any other type is fdITR per
                            // unit. Residuos "2" then deducts it from Sub and BaD like PV.
                            if (!oGeneral.getResiduos().trim().equals("0") && rdr.getInt(9) != 0 && oPedidosCab.getTR().trim().equals("1")) {
                                float ldVal;
                                if (rdr.getInt(9) == 1) {
                                    if (oGeneral.getResiduos().trim().equals("1")) {
                                        ldVal = MdShared.Redondea(rdr.getFloat(10) * dImp / 100, 2);
                                    } else {
                                        ldVal = MdShared.Redondea(dImp - dImp / ((rdr.getFloat(10) + 100.0f) / 100.0f), 2);
                                    }
                                } else {
                                    ldVal = MdShared.Redondea(rdr.getFloat(10) * dxCan, piDeciLin);
                                }
                                dxImp = oTmpIvas.getBasTR() + ldVal;
                                TmpBasTR = dxImp;
                                if (oGeneral.getResiduos().trim().equals("2")) {
                                    dxImp = TmpSub - ldVal;
                                    TmpSub = dxImp;
                                    if (rdr.getString(6).trim().equals("1") && rdr.getString(8).trim().equals("0")) {
                                        TmpBaD = TmpBaD - ldVal;
                                    }
                                }
                            }
                            // Promotion base is only built for zero-price lines, as fdPrTarifa
                            // times quantity rounded to 2 decimals.
                            if (oPedidosCab.getIvaProm() != 0) {   //Si es 0 (no hay info) 1-> PVP 2-> Nosotros
                                if (rdr.getFloat(2) == 0) {
                                    dxImp = oTmpIvas.getBasProm() + MdShared.Redondea(rdr.getFloat(11) * dxCan, 2);
                                    TmpBasProm = dxImp;
                                }
                            }

                            // fcFia lines still enter Sub above; their amount is also kept apart
                            // in pdPieFianza.
                            if (rdr.getString(8).trim().equals("1")) {
                                pdPieFianza = pdPieFianza + dImp;
                            }

                            // For fcTipArt "2", weight and volume are the consumption figures
                            // times quantity. Otherwise the first non-zero quantity among
                            // warehouse, logistic and commercial units is used with that unit's
                            // weight and volume; for example logistic quantity 3 at 12 adds 36. If
                            // all are zero, it falls back to the consumption quantity.
                            if (oPedidosCab.getFacLog().trim().equals("1")) {
                                if (rdr.getString(12).trim().equals("2")) {  // Autometrisa
                                    pdPieLogPes = pdPieLogPes + rdr.getFloat(13) * dxCan;
                                    pdPieLogVol = pdPieLogVol + rdr.getFloat(14) * dxCan;
                                    pdPieLogImp = pdPieLogImp + dImp;
                                } else {
                                    if (rdr.getFloat(15) != 0) {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(15) * rdr.getFloat(16);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(15) * rdr.getFloat(17);
                                    } else if (rdr.getFloat(18) != 0) {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(18) * rdr.getFloat(19);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(18) * rdr.getFloat(20);
                                    } else if (rdr.getFloat(21) != 0) {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(21) * rdr.getFloat(22);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(21) * rdr.getFloat(23);
                                    } else {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(24) * rdr.getFloat(13);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(24) * rdr.getFloat(14);
                                    }
                                    pdPieLogImp = pdPieLogImp + dImp;
                                }
                            }

                            // Stores the line's updated values into the row for iTivaAcum, which
                            // is 0 when the line's type had no row.
                            gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            AvisoSale("ERROR (BaseTOTAL(2))", e.getMessage(), "");
        }
    }

    /**
     * Second pass, which depends on TmpIvas, piTivCli and pdPieFianza as left by BaseTOTAL. It
     * builds each type's taxable base, adds logistics and fee bases, computes VAT and surcharge
     * per type, then financing and the grand total.
     */
    private void BaseTOTALT() { // En la primera Iva.Sub, Iva.BaD, Iva.BasPV-Libre, Iva.BasTr-libre, Iva.BasProm son distintos de 0
        float dBas1 = 0;
        float dBasProm = 0;
        float dCIVA = 0;
        float dCIVASc = 0;
        float dCIVAPV = 0;
        float dCIVATR = 0;
        float dCREQ = 0, dCREQPV, dCREQTR, dCREQSc;
        dCREQSc = 0;
        dCREQPV = 0;
        dCREQTR = 0;
        float dTot = 0;
        float dBas, dDto, dPorIva;

        try {
            String cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Base equals Sub plus DtoQto percent of BaD, so BaD 200.00 with DtoQto 3
                    // gives dDto 6.00 added to Sub. PV base joins the taxable base only when Verde
                    // is "1" or "2"; TR base always does.
                    dDto = 0;
                    dBas = rdr1.getFloat(1);
                    if (oPedidosCab.getDtoQto() != 0) {
                        dDto = MdShared.Redondea(rdr1.getFloat(2) * oPedidosCab.getDtoQto() / 100, 2);
                        dBas = rdr1.getFloat(1) + dDto;
                    }
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) {
                        dBas += rdr1.getFloat(3);  // PVP no libre
                    }
                    dBas += rdr1.getFloat(4);  // TR no libre
                    // dBas1 is the running sum of all bases, later used to decide on logistics and
                    // passed to CalGes.
                    dBas1 += dBas;
                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // With FacLog "1", logistics is zeroed when the fourth character of Plus is "0" and
            // all bases sum to zero. Otherwise, when oTabLogi is set, CalcuLogi's amount is added
            // to the base of its VAT type and to dBas1.
            if (oPedidosCab.getFacLog().trim().equals("1")) {
                if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else {
                    if (oTabLogi != null) {
                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();
                        if (piTivCli != -1)
                            piPieLogTiva = piTivCli;
                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                            piPieLogTiva = 0;
                        }
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        dBas = oTmpIvas.getBas() + pdPieLogi;
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
                        dBas1 += pdPieLogi;
                    }
                }
            }

            // The fee applies only to non-"Pedido" documents with GesFac "1". It is computed after
            // logistics, so CalGes sees dBas1 including the logistics amount. It checks the third
            // GesDOS character, whereas logistics checks the second.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    if (oTabGesFac != null) {
                        pdPieGesFac = CalGes(dBas1);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1)
                            piPieGesTiva = piTivCli;
                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2, 3).equals("0")) {
                            piPieGesTiva = 0;
                        }
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBas = oTmpIvas.getBas() + pdPieGesFac;
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
                        dBas1 = dBas1 + pdPieGesFac;
                    }
                }
            }
            // Third pass: for each non-zero type, VAT is base times rate rounded to 2 decimals, so
            // 100.00 at 21 gives 21.00. Promotion VAT joins dCIVA when TivaProm is 2, and goes to
            // dCIVASc when it is 1. PV and TR VAT are computed separately.
            pdTOTALBases = 0;
            String cQuery1 = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
            Cursor rdr11 = db.rawQuery(cQuery1, null);
            if (rdr11.moveToFirst()) {
                do {
                    if (rdr11.getInt(0) != 0) {
                        dBas = MdShared.Redondea(rdr11.getFloat(1), 2);
                        dBasProm = MdShared.Redondea(rdr11.getFloat(3), 2);
                        dPorIva = MdShared.Redondea(rdr11.getFloat(2), 2);
                        dCIVA = MdShared.Redondea(dBas * dPorIva / 100, 2);
                        if (dBasProm != 0 && oGeneral.getTivaProm() == 2) {
                            dCIVA += MdShared.Redondea(dBasProm * dPorIva / 100, 2);
                        }
                        if (dBasProm != 0 && oGeneral.getTivaProm() == 1) {
                            dCIVASc = MdShared.Redondea(dBasProm * dPorIva / 100, 2);
                        }
                        dCIVAPV = MdShared.Redondea(rdr11.getFloat(4) * rdr11.getFloat(2) / 100, 2);
                        dCIVATR = MdShared.Redondea(rdr11.getFloat(5) * rdr11.getFloat(2) / 100, 2);
                        // Surcharge is only computed when the order's RegFisReq is "1". It uses
                        // the unrounded fdTmpBas, so 100.00 at 5.2 gives 5.20, and it splits
                        // promotion, PV and TR surcharge the same way as VAT.
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            dCREQ = MdShared.Redondea(rdr11.getFloat(1) * rdr11.getFloat(6) / 100, 2);
                            if (rdr11.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    dCREQ += MdShared.Redondea(rdr11.getFloat(3) * rdr11.getFloat(6) / 100, 2);
                                }
                                if (oGeneral.getTivaProm() == 1) {
                                    dCREQSc = MdShared.Redondea(rdr11.getFloat(3) * rdr11.getFloat(6) / 100, 2);
                                }
                            }
                            dCREQPV = MdShared.Redondea(rdr11.getFloat(4) * rdr11.getFloat(6) / 100, 2);
                            dCREQTR = MdShared.Redondea(rdr11.getFloat(5) * rdr11.getFloat(6) / 100, 2);
                        }
                        gestorTMPIVAS.AcumulaIVAS(rdr11.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);
                    }
                    // Only dCIVA and dCREQ enter the total; the separate Sc, PV and TR amounts are
                    // only stored through AcumulaIVAS. pdTOTALBases sums the raw bases of every
                    // row, type 0 included.
                    dTot = dTot + rdr11.getFloat(1) + dCIVA + dCREQ;
                    pdTOTALBases += (rdr11.getFloat(1));
                } while (rdr11.moveToNext());
            }
            rdr11.close();
            dTot = dTot + pdPieFianza;
            // Financing is a percentage of the total including fcFia: 500.00 at 2 gives 10.00. Its
            // VAT and surcharge use the rates stored in the TmpIvas row of the order's FinIVA
            // type.
            if (oPedidosCab.getFinPorce() != 0) {
                pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * dTot / 100, 2);
            }
            if (pdFinan < 0) pdFinan = 0;
            if (pdFinan != 0 && oPedidosCab.getFinIVA() != 0) {
                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                pdPivaFin = oTmpIvas.getIVA();
                pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100, 2);
                if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                    pdPreqFin = oTmpIvas.getREQ();
                    if (pdPreqFin != 0) {
                        pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100, 2);
                    }
                }
            }

            // Any exception above skips this step, so pdTOTALREGA keeps its earlier value.
            pdTOTALREGA = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin, 2);
        } catch (Exception Sys) {
            AvisoSale("ERROR (fxOrdenaT)", Sys.getMessage(), "");
        }
    }

    /**
     * Creates every gestor over the shared db, so it must follow a successful AbrirBD. On an
     * exception only a toast is shown, and the remaining gestors stay null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorTMPOF = new GestorTmpCalOfe(db);
            gestorTMPROM = new GestorTmpCalProm(db);
            gestorTR = new GestorResiduos(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorSERIE = new GestorSerie(db);
            gestorIMP = new GestorTmpImp(db);
            gestorCLI = new GestorCliente(db);
            gestorNECLI = new GestorNECli(db);
            gestorENT = new GestorEntrega(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorTmpSel = new GestorTmpSel(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the writable database through GestorBD; returns false and shows the message when
     * opening fails.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the general settings row and takes pcTipoTRZ from it. It returns false if the row is
     * missing or Fun is shorter than 13 characters, since either throws.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            pcTipoTRZ = oGeneral.getFun().substring(12, 13);
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Needs oGeneral from CargaGenerales to know which agent to read; returns false when no agent
     * is found.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the order header into oPedidosCab, which BaseTOTAL and BaseTOTALT read throughout. The
     * arguments are not copied into the pcSh fields, so these must name the same order for the
     * line query to match.
     */
    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor, float dnumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
            return oPedidosCab != null;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
