/*
 * Rebuilds the external-promotion sub-lines of one order held in the local SQLite database. fxCPrE
 * first empties the TmpCalProm scratch table. It then walks the order's promoted lines in two
 * passes (type 10 first, then every other type except 12), adding each main line's quantity and
 * amount into one TmpCalProm row per promotion key and sign, and deleting every sub-line it meets.
 * A third pass reads each accumulated row, looks the promotion up through GestorPromExt, computes
 * free units or a discount, and inserts one new sub-line under the last order line that fed that
 * row. Helper calls hand results back through fields such as pdCan07, pdAdi07, piApl10, pdPre10,
 * pdTamC and pdTamU, so each of these is reset before its call.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpCalProm;
import welrozo.bbdd.GestorTmpNew;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromExt;
import welrozo.beans.Residuos;
import welrozo.beans.TmpCalProm;
import welrozo.beans.TmpNewArt;

/**
 * Activity whose shown part works only through instance fields: the order key fields, the
 * data-access helpers, the settings objects and the decimal counts must all be set before fxCPrE
 * runs, because it reads them without checking.
 */
public class FrmTotales extends Activity {
    /**
     * Agent settings; fxCPrE reads the characters at positions 8 and 9 of its CAM string to decide
     * whether residue charges and the PV amount are written on a new sub-line.
     */
    private Agente oAgente;
    /**
     * Order header; its document type and its TipoTR and TR flags decide packaging and residue
     * handling for the inserted sub-lines.
     */
    private PedidosCab oPedidosCab;
    /**
     * Holds the anchor order line read back by number in the third pass; its article, description,
     * price, discount and packaging values are the defaults copied into the new sub-line.
     */
    private PedidosLin oPedidosLin;
    /**
     * Open database that every query, delete and insert in fxCPrE goes through.
     */
    private SQLiteDatabase db;

    /**
     * Article access, used to read the anchor's article, a gift article and the article class
     * string.
     */
    private GestorArt gestorART;
    /**
     * Access to the TmpCalProm scratch table, whose rows are found by pcDos, promotion key and
     * negative flag.
     */
    private GestorTmpCalProm gestorTMPROM;
    /**
     * Order-line access: deleting a sub-line, reading a line, counting sub-lines, checking whether
     * a line exists and issuing the next row id.
     */
    private GestorPedLIN gestorPEDLIN;
    /**
     * Residue group read through gestorTR for the article's group; its type and amount go into the
     * fiTR and fdITR columns.
     */
    private Residuos oResiduos;
    private GestorResiduos gestorTR;
    /**
     * Looks up the promotion definition from the fields packed into an accumulated promotion key.
     */
    private GestorPromExt gestorPROMEXT;

    /**
     * General settings: decimals for quantity, price and discount rounding, the packaging switch,
     * and the sign rule at position 5 of getcVar2.
     */
    private General oGeneral;
    /**
     * Decimals used to format discount values in the INSERT; piDeciCan, piDeciPre and piDeciLin do
     * the same for quantities, prices and line amounts.
     */
    private int piDeciDto;
    private int piDeciCan;
    private int piDeciPre;
    private int piDeciLin;
    /**
     * First part of every TmpCalProm lookup, passed to lee, GrabaTmp and ReGrabaTmp.
     */
    private String pcDos;
    /**
     * Article of the sub-line being built; the INSERT reads many of its columns, so it must hold
     * the article chosen for the current promotion.
     */
    private Articulo oArticulo;
    /**
     * Packaging article filled by leeArtEnv; fxCPrE reads it only after that call returns true.
     */
    private Articulo oArtEnv;
    /**
     * Promotion definition for the current bucket; null when no definition matches the key.
     */
    private PromExt oPromExt;

    /**
     * Together with the five fields below, identifies the order whose lines are read, deleted and
     * inserted; the emitter is converted with StringToInteger in queries but written as text in
     * the INSERT.
     */
    private String pcShPedido;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;

    /**
     * Size values filled by fxTamC; both are zeroed before each call and written to fdTamU and
     * fdTamC.
     */
    private float pdTamC;
    private float pdTamU;

    /**
     * Out-values of pLeeCanPreOfe10 and pLeeCanProOfe07: how a table promotion applies and its
     * value, and the step and extra quantity for type 7.
     */
    private int piApl10 = 0;
    private float pdCan07 = 0;
    private float pdAdi07 = 0;
    private float pdPre10 = 0;

    /**
     * Access to TmpNewArt rows, which can name an alternative gift article for types 3 and 7.
     */
    private GestorTmpNew gestorTmpNew;
    private TmpCalProm oTmpCalProm;
    private TmpNewArt oTmpNewArt;

    /**
     * Each run empties TmpCalProm and deletes the sub-lines it meets, and the sub-lines it inserts
     * carry fcPrE '1', fcPrEApliFra '1' and fcTeleventa '0', the same flags the first two queries
     * filter on, so a later run deletes and rebuilds them instead of adding more. Any exception
     * ends the whole run and is shown through AvisoSale.
     */
    private void fxCPrE() {
        // Article values for fxTamC and the fcTrz column; packaging taras and the unit breakdown
        // are declared here too, once for the whole run.
        float dSumTam=0;
        float dUndCsm=0;
        String cEnvPesTaraTxt="", cEnvAlmTaraTxt="0", cEnvBasTaraTxt="0", cEnvComTaraTxt="0";
        String cEnvLogTaraTxt="0", cEnvCsmTaraTxt="0", cTrz="0";
        float dEnvAlmTara=0, dEnvBasTara=0, dEnvLogTara=0, dEnvComTara=0;
        float dEnvCsmTara=0, dEnvPesTara=0;
        float dVtaCan=0,dVtaPre=0,dVtaCsm=0,dUCom=0,dCom=0,dULog=0,dLog=0;
        float dPreEPorc=0;
        String cPreERefe="";
        try {
            String cComm, lcxSql;

            // The scratch table is emptied first so totals from an earlier run never get added to
            // this one.
            db.execSQL("DELETE FROM TmpCalProm");

            // 1. Acumula las lineas con promocion externa de tipo 10
            lcxSql = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcShPedido + "' AND PedidosLin.fiEje = " +
                    String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(), "%d", Integer.valueOf(piShCentro)) +
                    " AND PedidosLin.fiTer = " +
                    String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", Float.valueOf(pdShNumero)).replace(",", ".") +
                    " AND PedidosLin.fcPrE = '1' AND " +
                    "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
                    "PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'" +
                    "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            // Pass 1 reads only promoted lines of type 10 with a non-empty key, fcTeleventa '0'
            // and fcPrEApliFra '1', ordered by line and sub-line; the order number goes through %f
            // with commas replaced by dots so SQLite receives a dot decimal whatever the device
            // locale.
            Cursor cResultSet = db.rawQuery(lcxSql, null);
            if (cResultSet.moveToFirst()) {
                do {
                    int liPedLin = cResultSet.getInt(0);
                    int liSul = cResultSet.getInt(1);
                    if (liSul==0) {
                        // cNeg keeps negative quantities in a separate bucket: with setting "2"
                        // every negative quantity goes there, with "1" only negative lines whose
                        // fcRecu is not "R"; any other setting keeps everything in bucket "0".
                        String cNeg = "0";
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2")) {
                            if (cResultSet.getFloat(2)<0) {
                                cNeg="1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1")) {
                            if (cResultSet.getFloat(2)<0) {
                                if (!cResultSet.getString(6).trim().equals("R")) {
                                    cNeg="1";
                                }
                            }
                        }
                        // Finds the bucket for this key and sign; when none exists, an empty row
                        // is written with the next id and read back, so the totals below always
                        // start from a stored row.
                        oTmpCalProm = gestorTMPROM.lee(pcDos,
                                cResultSet.getString(4), cNeg);
                        if (oTmpCalProm == null) {
                            int liNum = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liNum, pcDos,
                                    cResultSet.getString(4), cResultSet.getInt(5),
                                    0F, 0F, 0, 0F, cNeg, "");
                            oTmpCalProm = gestorTMPROM.lee(pcDos,
                                    cResultSet.getString(4), cNeg);
                        }
                        // Running totals, e.g. a bucket with 6 units and 12.00 plus a line of 4 at
                        // 2.50 with piDeciLin 2 becomes 10 units and 22.00; each line amount is
                        // rounded before it is added.
                        float ldzzCan=oTmpCalProm.getCantidad()+cResultSet.getFloat(2);
                        float ldzzImp=oTmpCalProm.getImporte()+
                                MdShared.Redondea(cResultSet.getFloat(2)*cResultSet.getFloat(3), piDeciLin);
                        // Once any contributing line has fcRecu "R", the bucket keeps "R";
                        // otherwise its stored flag is left as it was.
                        String cTrrTrim = cResultSet.getString(6).trim();
                        String cTmpCRecu;
                        if (cTrrTrim.equals("R")) {
                            cTmpCRecu = "R";
                        } else {
                            cTmpCRecu = oTmpCalProm.getcRecu();
                        }

                        // Writes back the totals and records this line as the bucket's last line;
                        // rows arrive in line order, so the highest contributing line is the one
                        // kept, and pass 3 attaches the new sub-line there.
                        gestorTMPROM.ReGrabaTmp(pcDos, cResultSet.getString(4),
                                cResultSet.getInt(5), ldzzCan, ldzzImp,
                                liPedLin, cResultSet.getFloat(3), cNeg, cTmpCRecu);
                    } else {
                        // Old promotion sub-lines are removed here so pass 3 can number fresh ones
                        // after the line's remaining sub-lines.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,
                                pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,liPedLin,liSul);
                    }
                } while (cResultSet.moveToNext());
            }
            cResultSet.close();

            // 2. Acumula las lineas con el resto de tipos de promocion (salvo 10 y 12)
            lcxSql="SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, " +
                    "fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcShPedido +
                    "' AND PedidosLin.fiEje = " +
                    String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(),"%d", piShCentro) +
                    " AND PedidosLin.fiTer = " +
                    String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", Float.valueOf(pdShNumero)).replace(",", ".") +
                    " AND PedidosLin.fcPrE = '1' AND " +
                    "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
                    "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND " +
                    "PedidosLin.fcPrEApliFra = '1'" +
                    "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            // Pass 2 repeats the accumulation for every promotion type except 10 and 12; the
            // select list also returns fcArticulo, fiPress and fiUnd, which moves fcRecu to column
            // 9.
            cResultSet=db.rawQuery(lcxSql, null);
            if (cResultSet.moveToFirst()) {
                do {
                    int liPedLin = cResultSet.getInt(0);
                    int liSul = cResultSet.getInt(1);
                    if (liSul==0) {
                        String cNeg = "0";
                        // Same sign rule as pass 1, reading fcRecu from column 9.
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2")) {
                            if (cResultSet.getFloat(2)<0) {
                                cNeg="1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1")) {
                            if (cResultSet.getFloat(2)<0) {
                                if (!cResultSet.getString(9).trim().equals("R")) {
                                    cNeg="1";
                                }
                            }
                        }
                        // Both passes share TmpCalProm, so a key and sign met in both passes land
                        // in one bucket.
                        oTmpCalProm = gestorTMPROM.lee(pcDos,
                                cResultSet.getString(4), cNeg);
                        if (oTmpCalProm==null) {
                            int liNum=gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liNum, pcDos,
                                    cResultSet.getString(4), cResultSet.getInt(5),
                                    0F, 0F, 0, 0F, cNeg, "");
                            oTmpCalProm = gestorTMPROM.lee(pcDos,
                                    cResultSet.getString(4), cNeg);
                        }
                        float ldzzCan=oTmpCalProm.getCantidad()+cResultSet.getFloat(2);
                        float ldzzImp=oTmpCalProm.getImporte()+
                                MdShared.Redondea(cResultSet.getFloat(2)*cResultSet.getFloat(3), piDeciLin);
                        String cTrrTrim = cResultSet.getString(9).trim();
                        String cTmpCRecu;
                        if (cTrrTrim.equals("R")) {
                            cTmpCRecu = "R";
                        } else {
                            cTmpCRecu = oTmpCalProm.getcRecu();
                        }

                        gestorTMPROM.ReGrabaTmp(pcDos, cResultSet.getString(4),
                                cResultSet.getInt(5), ldzzCan, ldzzImp,
                                liPedLin, cResultSet.getFloat(3), cNeg, cTmpCRecu);
                    } else {
                        if (cResultSet.getInt(5) == 3 || (cResultSet.getInt(5) == 7 || cResultSet.getInt(5) == 12)) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        // Every sub-line met in this pass is deleted, as in pass 1.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,
                                pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,liPedLin,liSul);
                    }
                } while (cResultSet.moveToNext());
            }
            cResultSet.close();

            // 3. Calcula cada promocion acumulada e inserta su sublinea
            lcxSql="SELECT * FROM TmpCalProm";
            // Pass 3 handles one bucket per row: column 2 is the promotion key, 3 the type stored
            // at accumulation, 4 the quantity, 5 the amount and 6 the last line.
            cResultSet=db.rawQuery(lcxSql, null);
            if (cResultSet.moveToFirst()) {
                do {
                    int liTip = 0;
                    float ldCal = 0F;
                    // The key is a fixed-width record of at least 95 characters; a shorter key
                    // makes substring throw, and the catch then ends the run.
                    String lcCla = cResultSet.getString(2);
                    // Article part, characters 0 to 15: a blank value becomes 15 spaces, a value
                    // starting with a non-blank is trimmed, and one starting with a space keeps
                    // its padding.
                    String lcxArt = lcCla.substring(0, 15);
                    if (lcxArt.trim().equals("")) {
                        lcxArt = "               ";
                    } else if (!lcxArt.substring(0, 1).equals(" ")) {
                        lcxArt = lcxArt.trim();
                    }
                    // Client part, characters 41 to 51, handled the same way with 10 spaces.
                    String lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals("")) {
                        lcxCli = "          ";
                    } else if (!lcxCli.substring(0, 1).equals(" ")) {
                        lcxCli = lcxCli.trim();
                    }
                    // Characters 76 to 79 are passed through MdShared.LPAD with width 3 before the
                    // lookup.
                    String lcxTig = MdShared.LPAD(lcCla.substring(76, 79), 3);
                    float ldVal = 0F, ldAdi = 0F;
                    String lcObsArt = "";
                    int liObsPrs = 0;
                    // The two 5-character parts at 85 and 90 go to the lookup as text; every other
                    // numeric part is converted with StringToInteger.
                    String lcClaA = lcCla.substring(85, 90);
                    String lcClaC = lcCla.substring(90, 95);
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt,
                            StringToInteger(lcCla.substring(15, 19)),
                            StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)),
                            StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)),
                            StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)),
                            StringToInteger(lcCla.substring(38, 41)),
                            lcxCli,
                            StringToInteger(lcCla.substring(51, 55)),
                            StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)),
                            StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)),
                            StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)),
                            StringToInteger(lcCla.substring(73, 76)),
                            lcxTig,
                            StringToInteger(lcCla.substring(79, 82)),
                            StringToInteger(lcCla.substring(82, 85)),
                            lcClaA,lcClaC,0);
                    // Without a definition liTip stays 0, ldCal stays 0, and no sub-line is
                    // written for this bucket.
                    if (oPromExt!=null) {
                        liTip=oPromExt.getTipo();
                        // Loads what each type needs: 2 and 3 take Can1 as the step and Can2 as
                        // the extra, 3 also takes the gift article and presentation, 4 a
                        // percentage rounded to discount decimals, 8 a per-unit amount, and 9 a
                        // table value in ldAdi.
                        switch (liTip) {
                            case 2: {
                                ldVal = oPromExt.getCan1();
                                ldAdi = oPromExt.getCan2();
                            } break;
                            case 3: {
                                ldVal = oPromExt.getCan1();
                                ldAdi = oPromExt.getCan2();
                                lcObsArt = oPromExt.getObs();
                                liObsPrs = oPromExt.getObsPres();
                            } break;
                            case 4: {
                                ldVal = MdShared.Redondea(oPromExt.getVal(),
                                        oGeneral.getDeciDto());
                            } break;
                            case 8: {
                                ldVal = oPromExt.getVal();
                            } break;
                            case 9: {
                                ldAdi = oPromExt.getVal();
                            } break;
                        }
                    }
                    // The full key is kept to be written into fcPrECla of the new sub-line.
                    String cTmpClave = cResultSet.getString(2);
                    int liTipO = cResultSet.getInt(3);
                    float ldCan = cResultSet.getFloat(4);
                    // The bucket amount is rounded again to line decimals before any percentage is
                    // taken from it.
                    float ldImp = MdShared.Redondea(cResultSet.getFloat(5), piDeciLin);
                    int iTmpUltiL = cResultSet.getInt(6);
                    // A type 9 definition on a bucket accumulated as type 10 is treated as 10;
                    // both run the same table code below, but fiPrETipo is then written as 10.
                    if (liTip==9 && liTipO==10) {
                        liTip=10;
                    }
                    switch (liTip) {
                        case 2: {
                            // Type 2, e.g. ldCan 10, ldVal 3, ldAdi 2: (int)(10/3) gives 3 whole
                            // steps, each worth 3-2=1, so ldCal is 3 units; a zero step leaves
                            // ldCal at 0.
                            if (ldVal!=0) {
                                ldCal = MdShared.Redondea((int) (ldCan / ldVal)*(ldVal - ldAdi),
                                        oGeneral.getDeciCan());
                            }
                        } break;
                        case 3: {
                            // Type 3 only when a gift article is set: ldCan 10, ldVal 4, ldAdi 1
                            // gives (int)(2.5)=2 whole steps, so 2 units.
                            if (!lcObsArt.trim().equals("")) {
                                ldCal =MdShared.Redondea((int) (ldCan / ldVal) * ldAdi,
                                        oGeneral.getDeciCan());
                            }
                        } break;
                        case 4: {
                            // Type 4 is a percentage of the bucket amount: 250.00 at 5 gives
                            // 12.50, rounded to price decimals.
                            ldCal = ldImp * ldVal / 100;
                            ldCal = MdShared.Redondea(ldCal, oGeneral.getDeciPre());
                        } break;
                        case 7: {
                            // Reset so values from an earlier bucket can't be used; with step 6
                            // and extra 1 from pLeeCanProOfe07, 14 units give TruncaENT(14/6)=2
                            // whole steps, so 2 units.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            pLeeCanProOfe07("P", lcCla, ldCan);
                            if (pdCan07!=0 && pdAdi07!=0) {
                                ldCal = TruncaENT(ldCan / pdCan07) * pdAdi07;
                                ldCal = MdShared.Redondea(ldCal, oGeneral.getDeciCan());
                            }
                        } break;
                        case 8: {
                            // Type 8 is an amount per unit: 10 units at 0.15 give 1.50.
                            ldCal = ldCan * ldVal;
                            ldCal = MdShared.Redondea(ldCal, oGeneral.getDeciPre());
                        } break;
                        case 9:
                        case 10: {
                            // pLeeCanPreOfe10 reports the application mode in piApl10 and its
                            // value in pdPre10; both are reset first, and a zero value leaves
                            // ldCal at 0.
                            piApl10 = 0;
                            pdPre10 = 0;
                            pLeeCanPreOfe10(ldAdi, ldCan);
                            if (pdPre10!=0) {
                                // Mode 1: pdPre10 is a percentage of the amount, e.g. 5 on 120.00
                                // gives 6.00.
                                if (piApl10 == 1) {
                                    ldCal = MdShared.Redondea((pdPre10*ldImp)/100,oGeneral.getDeciPre());
                                }
                                // Mode 2: pdPre10 is an amount per unit, e.g. 0.40 on 10 units
                                // gives 4.00.
                                if (piApl10==2) {
                                    ldCal = MdShared.Redondea(pdPre10*ldCan,oGeneral.getDeciPre());
                                }
                                // Mode 3: pdPre10 is the target unit price and ldCal the
                                // difference, e.g. 120.00 for 10 units at 11.00 gives 10.00; any
                                // other mode leaves ldCal at 0.
                                if (piApl10==3) {
                                    ldCal = MdShared.Redondea(ldImp-pdPre10*ldCan,oGeneral.getDeciPre());
                                }
                            }
                        } break;
                    }
                    // Only a nonzero result produces a sub-line.
                    if (ldCal!=0) {
                        if (iTmpUltiL!=0 && iTmpUltiL!=999999) {
                            oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie,
                                    piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
                            if (oPedidosLin!=null) {
                                String lczzArt = oPedidosLin.getArticulo();
                                int lizzPrs = oPedidosLin.getPress();
                                String lczzDes = oPedidosLin.getDesc();
                                String lczzTip = oPedidosLin.getTipArt();
                                String lczzRecu = oPedidosLin.getRecu();
                                // A bucket marked "R" in column 9 marks the new sub-line "R" even
                                // when the anchor line is not.
                                if (cResultSet.getString(9).trim().equals("R")) {
                                    lczzRecu = "R";
                                }
                                int lizzTiV = oPedidosLin.getTIVA();
                                String lczzTiV = oPedidosLin.getcTipoIVa();
                                int lizzSec = oPedidosLin.getSecc();
                                int lizzDiv = oPedidosLin.getDiv();
                                int lizzFam = oPedidosLin.getFam();
                                int lizzSuf = oPedidosLin.getSf();
                                int lizzGru = oPedidosLin.getGru();
                                int lizzFab = oPedidosLin.getFab();
                                int lizzMar = oPedidosLin.getMar();
                                float ldzzMul = oPedidosLin.getMulti();
                                float ldzzUCom = oPedidosLin.getUCom();
                                float ldzzULog = oPedidosLin.getULog();
                                String lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
                                int lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                                float ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();
                                String lczzEnvBasCod = oPedidosLin.getEnvBasCod();
                                int lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
                                float ldzzEnvBasCan = oPedidosLin.getEnvBasCan();
                                String lczzEnvLogCod = oPedidosLin.getEnvLogCod();
                                int lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
                                float ldzzEnvLogCan = oPedidosLin.getEnvLogCan();
                                String lczzEnvComCod = oPedidosLin.getEnvComCod();
                                int lizzEnvComPrs = oPedidosLin.getEnvComPrs();
                                float ldzzEnvComCan = oPedidosLin.getEnvComCan();
                                String lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
                                int lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                                float ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();
                                String lczzEnvPesCod = oPedidosLin.getEnvPesCod();
                                int lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
                                float ldzzEnvPesCan = oPedidosLin.getEnvPesCan();
                                // The anchor's article supplies size, consumption units and fcTrz
                                // for the sub-line.
                                oArticulo = gestorART.leeArt(lczzArt,
                                        String.format(Locale.getDefault(), "%03d", lizzPrs),
                                        true);
                                if (oArticulo!=null) {
                                    dSumTam=oArticulo.getSumTam();
                                    dUndCsm=oArticulo.getUndCsm();
                                    cTrz=oArticulo.getTrz();
                                }
                                // Next free sub-line number under the anchor, e.g. 2 remaining
                                // sub-lines give 3.
                                int liSul=gestorPEDLIN.NumSubLineas(iTmpUltiL,
                                        pcShPedido,piShEjer,pcShSerie,
                                        piShCentro, StringToInteger(pcShEmisor),pdShNumero)+1;
                                // The description defaults to the anchor line's; each type below
                                // may replace it.
                                String cVtaDes=lczzDes;
                                // Each type sets the description, quantity and price of the new
                                // line; type 3 and 7 lines are goods, the others are money lines.
                                switch (liTip) {
                                    case 2: {
                                        // The definition's own text is used when present;
                                        // otherwise a text is built from the step and the extra.
                                        if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                            cVtaDes = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal,
                                                    oGeneral.getDeciCan()).trim()+" x " +
                                                    MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim()+" % )";
                                        } else {
                                            cVtaDes = oPromExt.getDesc();
                                        }
                                        // Free units are written as a negative quantity at the
                                        // anchor's net price, so they reduce the document.
                                        dVtaCan = -ldCal;
                                        // Net price: a percentage discount of 10 on 2.00 gives
                                        // 1.80; with TDto "I" the discount is subtracted as an
                                        // amount; a negative result becomes 0.
                                        float ldPrecio = oPedidosLin.getPrecio();
                                        if (oPedidosLin.getDto() != 0) {
                                            if (oPedidosLin.getTDto().trim().equals("I")) {
                                                ldPrecio = MdShared.Redondea(ldPrecio - oPedidosLin.getDto(), oGeneral.getDeciPre());
                                            } else {
                                                ldPrecio = MdShared.Redondea(ldPrecio - (oPedidosLin.getDto() * ldPrecio / 100), oGeneral.getDeciPre());
                                            }
                                        }
                                        if (ldPrecio < 0) {
                                            ldPrecio = 0F;
                                        }
                                        dVtaPre = ldPrecio;
                                        // fcTrz is written as "0" for this type.
                                        cTrz = "0";
                                    } break;
                                    case 3:
                                    case 7: {
                                        // Type 7 defaults the gift to the anchor's own article and
                                        // presentation; type 3 keeps the article from the
                                        // definition.
                                        if (liTip==7) {
                                            lcObsArt=lczzArt;
                                            liObsPrs=lizzPrs;
                                        }
                                        try {
                                            // A TmpNewArt row for this type and key overrides the
                                            // gift article; a lookup error is swallowed and the
                                            // earlier choice stays.
                                            oTmpNewArt = gestorTmpNew.lee(liTip, "P", lcCla);
                                            if (oTmpNewArt != null) {
                                                lcObsArt=oTmpNewArt.getcArt();
                                                liObsPrs=oTmpNewArt.getiPres();
                                            }
                                        } catch (Exception eTmpNew) {
                                            // sin articulo alternativo se sigue con el ya elegido
                                        }
                                        // When the gift article is not found, nothing in this
                                        // branch changes the values taken from the anchor line.
                                        oArticulo = gestorART.leeArt(lcObsArt,
                                                String.format(Locale.getDefault(), "%03d", liObsPrs), true);
                                        // When found, the gift article replaces the
                                        // classification, tax, multiplier and packaging values
                                        // copied from the anchor line.
                                        if (oArticulo!=null) {
                                            lczzArt = lcObsArt;
                                            lizzPrs = liObsPrs;
                                            String lcObsDes = oArticulo.getDes();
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
                                            dSumTam=oArticulo.getSumTam();
                                            dUndCsm=oArticulo.getUndCsm();
                                            cTrz=oArticulo.getTrz();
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
                                            // Prefix by type, then the text is right-padded with
                                            // MdShared.RPAD when 50 characters or shorter, and cut
                                            // to exactly 50 in every case.
                                            if (liTip==3) {
                                                cVtaDes="(P-OBSQ)"+lcObsDes.trim();
                                            } else {
                                                cVtaDes="(P-PROM)"+lcObsDes.trim();
                                            }
                                            if (cVtaDes.length()<=50) {
                                                cVtaDes=MdShared.RPAD(cVtaDes.trim(),50);
                                            }
                                            cVtaDes=cVtaDes.substring(0, 50);
                                            // Gift goods are written at zero price with the
                                            // positive quantity ldCal.
                                            dVtaPre = 0F;
                                            dVtaCan=ldCal;
                                            dVtaCsm=ldCal;
                                            // For article type "2" the consumption quantity equals
                                            // the sold quantity; otherwise it is divided by the
                                            // multiplier, e.g. 6 with multiplier 2 gives 3.
                                            if (lczzTip.trim().equals("2")) {
                                                // tipo 2: el consumo es la propia cantidad
                                            } else {
                                                if (ldzzMul != 1) {
                                                    dVtaCsm=MdShared.Redondea(dVtaCan/ldzzMul,oGeneral.getDeciCan());
                                                }
                                            }
                                            // The pack breakdown is filled only on exact division:
                                            // consumption 12 with UCom 6 gives dCom 2, then ULog 3
                                            // gives dULog 3 and dLog 6/3=2; with UCom at most 1,
                                            // consumption 8 and ULog 4 give dCom 8 and dLog 2.
                                            if (ldzzUCom > 1) {
                                                if (dVtaCsm/ldzzUCom==MdShared.Redondea(dVtaCsm/ldzzUCom,0)) {
                                                    dUCom = ldzzUCom;
                                                    dCom = dVtaCsm/ldzzUCom;
                                                    if (ldzzULog > 1) {
                                                        if (dUCom/ldzzULog==MdShared.Redondea(dUCom/ldzzULog,0)) {
                                                            dULog = ldzzULog;
                                                            dLog = dUCom/ldzzULog;
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (ldzzULog > 1) {
                                                    if (dVtaCsm/ldzzULog==MdShared.Redondea(dVtaCsm/ldzzULog,0)) {
                                                        dUCom = ldzzUCom;
                                                        dULog = ldzzULog;
                                                        dCom = dVtaCsm;
                                                        dLog = dVtaCsm/ldzzULog;
                                                    }
                                                }
                                            }
                                        }
                                    } break;
                                    // Type 4 discount line: the definition's text when present,
                                    // else a text with the percentage.
                                    case 4: {
                                        if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                            cVtaDes = "(-PR.EXT.: DTO"+MdShared.fFormataVer(ldVal,oGeneral.getDeciDto()).trim()+" % )-";
                                        } else {
                                            cVtaDes = oPromExt.getDesc();
                                        }
                                        // Discount lines are one unit: a positive ldCal of 12.50
                                        // is written as quantity -1 at price 12.50, a negative one
                                        // as quantity 1 at its absolute value.
                                        if (ldCal>0) {
                                            dVtaCan = -1F;
                                            dVtaPre = ldCal;
                                        } else {
                                            dVtaCan = 1F;
                                            dVtaPre = -ldCal;
                                        }
                                    } break;
                                    // Type 8 uses the definition's text when it has one and a
                                    // percentage text otherwise, with the same sign handling as
                                    // type 4.
                                    case 8: {
                                        if (oPromExt.getDesc()==null) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: DTO"+MdShared.fFormataVer(ldVal,oGeneral.getDeciDto()).trim()+" % )-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        } else {
                                            cVtaDes = oPromExt.getDesc();
                                        }
                                        if (ldCal>0) {
                                            dVtaCan = -1F;
                                            dVtaPre = ldCal;
                                        } else {
                                            dVtaCan = 1F;
                                            dVtaPre = -ldCal;
                                        }
                                    } break;
                                    case 9:
                                    case 10: {
                                        // The description depends on the table mode (percentage,
                                        // per-unit amount or target price) unless the definition
                                        // has its own text; the sign handling is as for type 4.
                                        if (piApl10==1) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: TABLA "+MdShared.fFormataVer(ldAdi,0).trim()+
                                                        " " + MdShared.fFormataVer(pdPre10,2)+" % DTO.)-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        }
                                        if (piApl10==2) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: TABLA "+MdShared.fFormataVer(ldAdi,0).trim()+
                                                        " " + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre())+" IMP.DTO.)-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        }
                                        if (piApl10==3) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: TABLA "+MdShared.fFormataVer(ldAdi,0).trim()+
                                                        " PVP a" + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre())+")-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        }
                                        if (ldCal>0) {
                                            dVtaCan = -1F;
                                            dVtaPre = ldCal;
                                        } else {
                                            dVtaCan = 1F;
                                            dVtaPre = -ldCal;
                                        }
                                    } break;
                                }
                                // Packaging taras are read only for goods lines (types 3 and 7),
                                // only when the document type is not "Pedido" and the packaging
                                // setting is not "0"; blank codes and "-1" are skipped.
                                if (liTip==3 || liTip==7) {
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        if (!oGeneral.getEnvases().trim().equals("0")) {
                                            if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                                                // leeArtEnv fills oArtEnv, whose tara and tara text
                                                // are read only when it returns true.
                                                if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                                    dEnvAlmTara = oArtEnv.getTara();
                                                    cEnvAlmTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                                    dEnvBasTara = oArtEnv.getTara();
                                                    cEnvBasTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                                    dEnvLogTara = oArtEnv.getTara();
                                                    cEnvLogTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                                    dEnvComTara = oArtEnv.getTara();
                                                    cEnvComTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                                    dEnvCsmTara = oArtEnv.getTara();
                                                    cEnvCsmTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                                    dEnvPesTara = oArtEnv.getTara();
                                                    cEnvPesTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Pack quantities at or below zero are written as 1.
                                if (ldzzEnvAlmCan <= 0) { ldzzEnvAlmCan=1; }
                                if (ldzzEnvBasCan <= 0) { ldzzEnvBasCan=1; }
                                if (ldzzEnvLogCan <= 0) { ldzzEnvLogCan=1; }
                                if (ldzzEnvComCan <= 0) { ldzzEnvComCan=1; }
                                if (ldzzEnvCsmCan <= 0) { ldzzEnvCsmCan=1; }
                                if (ldzzEnvPesCan <= 0) { ldzzEnvPesCan=1; }
                                // Promotion columns of the new line: flag "1", the full bucket
                                // key, the type actually applied and the values from the
                                // definition.
                                String cVtaPrE = "1";
                                String cVtaPrECla = cTmpClave;
                                int iVtaPrETip = liTip;
                                float dVtaPrEVal = ldVal;
                                float dVtaPrEAdi = ldAdi;
                                // YaExisteLi stops a second insert at the same line and sub-line
                                // number.
                                if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                        StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, liSul)) {
                                    String cTienePress = "0";
                                    if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                                        StringToInteger(oArticulo.getMed());
                                    }
                                    // fcSiPress becomes "1" when TienePrese reports presentations
                                    // for the article.
                                    if (TienePrese(lczzArt)) {
                                        cTienePress = "1";
                                    }
                                    float dImpPV;
                                    // A "0" at position 9 of the agent's CAM string means no PV
                                    // amount; otherwise the article's PV is written.
                                    if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                        dImpPV = 0F;
                                    } else {
                                        dImpPV = oArticulo.getPV();
                                    }
                                    int iGrupoTR;
                                    int iTipoTR;
                                    float dImpTR;
                                    // The residue charge is zero when CAM position 8 is not "0"
                                    // and the header has TipoTR or TR "0"; otherwise the article's
                                    // group is looked up, and an unknown group gives type 0 and
                                    // amount 0.
                                    if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                                            && (oPedidosCab.getTipoTR().trim().equals("0")
                                            || oPedidosCab.getTR().trim().equals("0"))) {
                                        iGrupoTR = 0;
                                        iTipoTR = 0;
                                        dImpTR = 0F;
                                    } else {
                                        iGrupoTR = oArticulo.getTR();
                                        oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                                        if (oResiduos == null) {
                                            iTipoTR = 0;
                                            dImpTR = 0F;
                                        } else {
                                            iTipoTR = StringToInteger(oResiduos.getTipo());
                                            dImpTR = oResiduos.getImporte();
                                        }
                                    }
                                    int iMedida;
                                    // The measure comes from the article when its text is numeric,
                                    // else it is 6.
                                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                                        iMedida = Integer.parseInt(oArticulo.getMed().trim());
                                    } else {
                                        iMedida = 6;
                                    }
                                    // Zeroed so fxTamC starts clean; it fills them from the
                                    // article type, size, multiplier and consumption units.
                                    pdTamC = 0F;
                                    pdTamU = 0F;
                                    fxTamC(lczzTip, dSumTam, ldzzMul, dUndCsm);
                                    // Class string built from the classes of the sub-line's
                                    // article and presentation.
                                    String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
                                    String cClaveAG = "";
                                    // Next row id, written to fiPedLin_Ind.
                                    int iNum = gestorPEDLIN.siguienteID();
                                    // Inserta la sublinea de la promocion en PedidosLin
                                    cComm = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                                    // The values are built in three strings that must follow the
                                    // column list above in exactly the same order; adding or
                                    // moving a column means changing both. Only the description
                                    // has its quotes doubled; other text values go in as they are.
                                    String cComm2 = String.format(Locale.getDefault(), "%d", iNum) +
                                            ",'" + pcShPedido + "'," +
                                            String.format(Locale.getDefault(), "%04d", piShEjer) +
                                            ",'" + pcShSerie + "'," +
                                            String.format(Locale.getDefault(), "%d", piShCentro) +
                                            "," + pcShEmisor + "," +
                                            String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                            String.format(Locale.getDefault(), "%03d", iTmpUltiL) + "," +
                                            String.format(Locale.getDefault(), "%d", liSul) +
                                            ",'" + lczzArt + "'," +
                                            String.format(Locale.getDefault(), "%03d", lizzPrs) +
                                            ",'" + cTienePress + "','" + oArticulo.getDOS() + "','" +
                                            cVtaDes.replace("'", "''") + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzTiV) +
                                            ",'" + lczzTip + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzSec) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzDiv) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzFam) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzSuf) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzGru) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzFab) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzMar) +
                                            ",'" + oArticulo.getGEsUnd() + "'," +
                                            String.format(Locale.getDefault(), "%d", Integer.valueOf(iMedida)) + "," +
                                            MdShared.FloatToString(ldzzMul, 2) + "," +
                                            MdShared.FloatToString(dUCom, 0) + "," +
                                            MdShared.FloatToString(dULog, 0) + "," +
                                            MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                                            MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                                            MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                                            String.format(Locale.getDefault(), "%d", 0) + ",";
                                    // Starts at fdCANAlm: fdCANAlm and fdCANBas are 0, followed by
                                    // the pack breakdown, consumption and quantity, the quantity
                                    // with piDeciCan decimals.
                                    String cComm3 = MdShared.FloatToString(0.0F, 2) + "," +
                                            MdShared.FloatToString(0.0F, 2) + "," +
                                            MdShared.FloatToString(dLog, 2) + "," +
                                            MdShared.FloatToString(dCom, 2) + "," +
                                            MdShared.FloatToString(dVtaCsm, 2) + "," +
                                            MdShared.FloatToString(dVtaCan, piDeciCan) +
                                            ",'" + lczzEnvAlmCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + "," +
                                            MdShared.FloatToString(dEnvAlmTara, 2) +
                                            ",'" + cEnvAlmTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) +
                                            ",'" + lczzEnvBasCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + "," +
                                            MdShared.FloatToString(dEnvBasTara, 2) +
                                            ",'" + cEnvBasTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",'";
                                    // Runs from the logistics packaging through the price:
                                    // fdPrecio gets dVtaPre with discount type '%' and discount 0,
                                    // and BuscaTarifa fills both fdPrTarifa and fdPrAju.
                                    String cComm4 = lczzEnvLogCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + "," +
                                            MdShared.FloatToString(dEnvLogTara, 2) +
                                            ",'" + cEnvLogTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) +
                                            ",'" + lczzEnvComCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + "," +
                                            MdShared.FloatToString(dEnvComTara, 2) +
                                            ",'" + cEnvComTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvComCan, piDeciCan) +
                                            ",'" + lczzEnvCsmCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + "," +
                                            MdShared.FloatToString(dEnvCsmTara, 2) +
                                            ",'" + cEnvCsmTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) +
                                            ",'" + lczzEnvPesCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + "," +
                                            MdShared.FloatToString(dEnvPesTara, 2) +
                                            ",'" + cEnvPesTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," +
                                            MdShared.FloatToString(0.0F, piDeciCan) + "," +
                                            MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," +
                                            MdShared.FloatToString(0.0F, piDeciDto) +
                                            ",'" + oArticulo.getDtopp() + "'," +
                                            MdShared.FloatToString(dImpPV, 6) + "," +
                                            String.format(Locale.getDefault(), "%d", iGrupoTR) + "," +
                                            String.format(Locale.getDefault(), "%d", Integer.valueOf(iTipoTR)) + "," +
                                            MdShared.FloatToString(dImpTR, 6) + ",'0','0','0'," +
                                            MdShared.FloatToString(0.0F, 2) + "," +
                                            MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                            String.format(Locale.getDefault(), "%d", 0) +
                                            ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','" +
                                            cVtaPrE + "','" + cVtaPrECla + "'," +
                                            String.format(Locale.getDefault(), "%d", iVtaPrETip) + "," +
                                            MdShared.FloatToString(dVtaPrEVal, piDeciPre) + "," +
                                            MdShared.FloatToString(dVtaPrEAdi, piDeciPre) +
                                            ",'" + cTrz + "','" + lczzRecu + "','',"+
                                            MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',''," +
                                            MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                                            MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                                            MdShared.FloatToString(pdTamU, 6) + "," +
                                            MdShared.FloatToString(pdTamC, 6) + "," +
                                            MdShared.FloatToString(BuscaTarifa(), piDeciPre) +
                                            ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1','" +
                                            lczzTiV + "','" + cClaseART + "', '" + cClaveAG + "', " +
                                            MdShared.FloatToString(dPreEPorc, 5) + ", '" + cPreERefe + "',0,'0')";
                                    // One execSQL runs the concatenated statement for this bucket.
                                    db.execSQL(cComm + cComm2 + cComm3 + cComm4);
                                }
                            }
                        }
                    }
                } while (cResultSet.moveToNext());
            }
            cResultSet.close();
        } catch (Exception e) {
            // Any failure, such as a short key or an SQL error, stops the run here and the message
            // is shown; sub-lines already inserted for earlier buckets remain.
            AvisoSale("ERROR (fxCPrE)",e.getMessage(),"");
        }
    }

}
