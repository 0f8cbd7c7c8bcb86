package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;

/**
 * Activity that fills the temporary print table from the Traslin lines of document piRecarga, and
 * implements the Epson ePOS2 ReceiveListener.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener   {

    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;

    private SQLiteDatabase db;

    private Agente oAgente;

    int piRecarga;

    private float pdTOTAL;
    private float pdBultos;
    private float pdTOTLI;


    private int piDeciPre;
    private int piDeciCan;

    private String pcVal;
    private String pcCampos;
    private String pcVerTRZ;
    private String pcTipoTRZ;
    private String pcOrd;
    private String pcAgru;
    private boolean plSiLote;
    private boolean plUSULotSub;

    /**
     * Writes one print row per Traslin line, plus lot rows when traceability detail applies. It
     * returns false after showing the error message if anything throws.
     */
    private boolean CargaCUERPO1() {
        String cQuery;
        String cDes="";
        String cRes="";
        String cTipoDos="2";
        String cUno="1";
        String cHayTRZ="0";

        String cCan;
        String cUnd;
        String cAgru;
        String cResto;
        String cTar;
        String cImp;
        String cOrden;
        int iLinea;
        String cCod;
        int iPress;
        int iNum = 0;
        float dMulti;
        float dUndCom;
        float dUndLog;
        float dUndAlm;
        float dCan;
        float dUnd;
        float dTari;
        float dImp;
        float dAgru;
        float dResto;
        float dDivi;
        boolean lNeg;
        boolean lRes = true;
        String cNeg;
        Cursor rdr ;
        String cTipoArt = "";
        float dTar1;
        float dTar2;
        float dTar3;
        float dTar4;
        float dTar5;
        float dTar6;
        int iNumLote ;
        float dBultos = 0;
        String cQuery1;

        pdTOTAL = 0;
        // Article code and presentation come last in every ordering, as tie-breakers. Any pcOrd
        // not listed sorts by code.
        cOrden = "A.fcArtCodigo, A.fiArtPrese";
        if (pcOrd.trim().equals(cTipoDos)) {
            if (oAgente.getNomArt().trim().equals(cUno))  {
                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            } else {
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        } else if (pcOrd.trim().equals("4")) {
            cOrden = "B.fiTralLin";
        } else if (pcOrd.trim().equals("5")) {
            cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        }

        try {

            pdBultos = 0;
            // Columns are read by position below, so changing this select list means renumbering
            // every get call. The LEFT JOIN keeps articles that have no default image.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                    "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiTralNum = " + piRecarga + " ORDER BY " + cOrden;


            rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    iLinea = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);
                    cDes = rdr.getString(0);
                    cRes = rdr.getString(1);
                    dMulti = rdr.getFloat(11);
                    dUndCom = rdr.getFloat(13);
                    dUndLog = rdr.getFloat(14);
                    dUndAlm = rdr.getFloat(15);
                    cTipoArt = rdr.getString(21);
                    dTar1 = rdr.getFloat(22);
                    dTar2 = rdr.getFloat(23);
                    dTar3 = rdr.getFloat(24);
                    dTar4 = rdr.getFloat(25);
                    dTar5 = rdr.getFloat(26);
                    dTar6 = rdr.getFloat(27);

                    dCan = rdr.getFloat(9);
                    dUnd = rdr.getFloat(10);

                    lNeg = false;
                    dTari = 0;
                    cNeg = "0";
                    // A zero multiplier becomes 1 so the divisor products are not forced to 0.
                    // Type "2" articles skip grouping altogether.
                    if (dMulti == 0 || cTipoArt.trim().equals(cTipoDos)) {
                        dMulti = 1;
                    }
                    dAgru = 0;
                    dResto = 0;
                    dDivi = 0;
                    cHayTRZ = "0";

                    if (!cTipoArt.trim().equals(cTipoDos)) {
                        if (pcAgru.trim().equals("Consumo")) {
                            dDivi = dMulti;
                        }

                        if (pcAgru.trim().equals("Comercial")) {
                            dDivi = dMulti * dUndCom;
                        }

                        if (pcAgru.trim().equals("Logistica")) {
                            dDivi = dMulti * dUndCom * dUndLog;
                        }

                        if (pcAgru.trim().equals("Almacenaje")) {
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        }

                        // An unknown pcAgru leaves dDivi at 0, so packs and remainder stay 0 and
                        // no division by zero occurs.
                        if (dDivi != 0) {
                            // The quotient and remainder are taken on the positive quantity, then
                            // the sign is put back on the quantity, packs and remainder. For
                            // example, -50 with divisor 24 gives remainder -2 and negated packs.
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }

                            dAgru = Trunca(0, dCan / dDivi);
                            // Float remainder against the pack size. With multiplier 1, 6 units
                            // per commercial pack and 4 per logistic pack, Logistica gives divisor
                            // 24, and 50 % 24 = 2.
                            dResto = dCan % dDivi;

                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }

                    if (pcVal.trim().equals("Tarifa-1")) {
                        dTari = dTar1;
                    }

                    if (pcVal.trim().equals("Tarifa-2")) {
                        dTari = dTar2;
                    }

                    if (pcVal.trim().equals("Tarifa-3")) {
                        dTari = dTar3;
                    }

                    if (pcVal.trim().equals("Tarifa-4")) {
                        dTari = dTar4;
                    }

                    if (pcVal.trim().equals("Tarifa-5")) {
                        dTari = dTar5;
                    }

                    if (pcVal.trim().equals("Tarifa-6")) {
                        dTari = dTar6;
                    }

                    // Quantity and price are rounded to their display decimals before multiplying,
                    // so the 2-decimal amount matches the printed figures. pdTOTAL sums these
                    // rounded amounts.
                    dCan = MdShared.Redondea(dCan, piDeciCan);
                    dTari = MdShared.Redondea(dTari, piDeciPre);
                    dImp = MdShared.Redondea(dCan * dTari, 2);
                    pdTOTAL = pdTOTAL + dImp;
                    // Counts article lines only; lot rows never add to it.
                    pdTOTLI = pdTOTLI + 1;


                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                            cHayTRZ = cUno;
                        }
                    }
                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);

                    // With no full pack, the remainder is not shown. The same rule applies to lot
                    // rows.
                    if ( dAgru==0 )
                        dResto=0;
                    cResto=MdShared.fFormataVer(dResto, piDeciCan);

                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    // When the agent setting is "1", the short name replaces the description
                    // unless it is blank.
                    if (oAgente.getNomArt().trim().equals(cUno)) {
                        if (!cRes.trim().equals(""))
                            cDes = cRes;
                    }

                    if (lNeg) {
                        cNeg = cUno;
                    }
                    iNum++;
                    // Packs are added here, from the article line's dAgru, before the lot loop
                    // reuses and resets dAgru. Only the Logistica grouping counts toward pdBultos.
                    if (pcAgru.trim().equals("Logistica")) {
                        dBultos = dBultos + dAgru;
                    }

                    // Lot detail needs both the view flag "1" and a traceability type other than
                    // "0".
                    if (pcVerTRZ.trim().equals(cUno) && !pcTipoTRZ.trim().equals("0")) {
                        cQuery1 = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd FROM TRASLINTRZ WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLinea;
                        iNumLote = 0;
                        // Solo se cuentan los lotes de la linea si el usuario no los restringe
                        if (!plUSULotSub)
                            iNumLote = ExecuteScalar(cQuery1);

                        if (iNumLote > 1 || plUSULotSub) {
                            // Header row with an empty lot, followed by one "TZ" row per lot. iNum
                            // grows for each lot so rows keep their order. "%03d" pads the
                            // presentation, for example 7 becomes "007".
                            gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" +String.format(Locale.getDefault(),"%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                            Cursor rdr2 = db.rawQuery(cQuery1, null);
                            String cLote;
                            String cFecCon;
                            String cFecCad;
                            String cFecEnv;
                            String cFecFab;

                            if (rdr2.moveToFirst()) {
                                do {
                                    iNum++;
                                    // Each lot row recomputes packs from the lot's own quantity,
                                    // using the article's pack sizes.
                                    dAgru = 0;
                                    dResto = 0;
                                    dDivi = 0;
                                    dCan = rdr2.getFloat(5);
                                    dUnd = rdr2.getFloat(6);
                                    lNeg = false;
                                    if (!cTipoArt.trim().equals(cTipoDos)) {
                                        if (pcAgru.trim().equals("Consumo")) {
                                            dDivi = dMulti;
                                        }

                                        if (pcAgru.trim().equals("Comercial")) {
                                            dDivi = dMulti * dUndCom;
                                        }

                                        if (pcAgru.trim().equals("Logistica")) {
                                            dDivi = dMulti * dUndCom * dUndLog;
                                        }

                                        if (pcAgru.trim().equals("Almacenaje")) {
                                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                        }

                                        if (dDivi != 0) {
                                            if (dCan < 0) {
                                                lNeg = true;
                                                dCan = 0 - dCan;
                                            }

                                            dAgru = Trunca(0, dCan / dDivi);
                                            dResto = dCan % dDivi;

                                            if (lNeg) {
                                                dCan = 0 - dCan;
                                                dAgru = 0 - dAgru;
                                                dResto = 0 - dResto;
                                            }
                                        }
                                    }
                                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                                    cUnd = MdShared.fFormataVer(dUnd, 0);
                                    cAgru = MdShared.fFormataVer(dAgru, 0);

                                    if ( dAgru==0 )
                                        dResto=0;
                                    cResto=MdShared.fFormataVer(dResto, piDeciCan);

                                    cLote = rdr2.getString(0);
                                    cFecCad = rdr2.getString(1);
                                    cFecCon = rdr2.getString(2);
                                    cFecEnv = rdr2.getString(3);
                                    cFecFab = rdr2.getString(4);
                                    // Lot dates fill the slots used for code, description, price
                                    // and amount on article rows. The amount is 0, so lot rows add
                                    // nothing to totals. cNeg is still the article line's flag.
                                    gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad , cFecCon , "", cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);

                                } while (rdr2.moveToNext());
                            }
                            rdr2.close();

                        } else {
                            // Un solo lote
                            Cursor rdr3 = db.rawQuery(cQuery1, null);
                            String cLote = "";
                            if (rdr3.moveToFirst()) {
                                cLote = rdr3.getString(0);
                                plSiLote = true;
                            }
                            rdr3.close();
                            gestorIMP.GrabaTmp("L", iNum, "", cLote, cCod +  "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                        }

                    } else {
                        gestorIMP.GrabaTmp("L", iNum, "", "", cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            // Reached only without an exception; on failure pdBultos keeps the 0 set before the
            // query.
            pdBultos = dBultos;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Labels as 'Lote' the fcImpT1 of rows of type 'F' whose fcImpCond is 's'. SQL errors
     * propagate to the caller.
     */
    public void Actualiza() throws SQLException {
        String cQuery = "UPDATE TMPIMP SET  fcImpT1 = 'Lote' " +
                "WHERE fcImpTip = 'F' And fcImpCond = 's'";
        db.execSQL(cQuery);
    }

}
