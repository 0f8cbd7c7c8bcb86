package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

    /**
     * Builds the temporary print rows of a recharge: one "L" row per article line, optional "TZ"
     * traceability rows under it, and "T" footer rows. Totals build up in pdTOTAL, pdTOTLI and
     * pdBultos.
     */
    public class FrmImpriRecarga extends Activity implements ReceiveListener {

        private SQLiteDatabase db;
        private GestorAlmacenTRZ gestorALMTRZ;
        private GestorTmpImpInv gestorIMP;

        private String pcIImp, pcOrd, pcVal, pcCampos, pcShLicencia, pcAgru, pcTipoTRZ, pcVerTRZ;

        private int piDeciCan, piDeciPre;

        int piRecarga;

        private float pdTOTAL, pdTOTLI, pdBultos;

        // Cabecera e Pie de la impresora
        private String pcTXTCAB1;
        private String pcTXTCAB2;
        private String pcTXTCAB3;
        private String pcTXTCAB4;
        private String pcTXTCAB5;
        private String pcTXTPIE1;

        // Opciones de impresion de lineas del usuario
        private boolean plUSUSepCod, plUSUSepDes, plUSUSepCan, plUSUDto, plUSUImpPress, plUSUSepTip;
        private boolean plUSUSepPre, plUSUSepDto, plUSUSepLog, plUSULotSub;

        // Tipo de agrupacion
        private int piUSUAgru, piUSUTipAgru;

        // Otros parametros usuario
        private int piUSUTip, piUSUCod, piUSUDes, piUSUCan, piUSUPre, piUSUDto, piUSUImp, piUSULot;

        private Agente oAgente;
        private General oGeneral;


        private boolean CargaCUERPOEpson() {
            boolean lRes = true;
            String cTipoCompara ="2";
            int iCol, iNum;
            String cSinRes, cQuery, cOrden;
            String cArti, cRes, cDes;
            int iLinea, iPress;
            String cTipoArt, cHayTRZ, cCan, cCod, cAgru, cNeg;
            float dCan=0.0F, dUndCom, dUndAlm, dUndLog, dUnd, dImp, dMulti, dTar1, dTar2, dTar3, dTar4, dTar5, dTar6, dTari, dDivi, dAgru, dResto;
            Cursor rdr, rdrTrz;
            String cUnd, cResto, cTar, cImp, cAgruTrz, cRestoTrz;
            String cLote, cFecCad, cFecCon, cFecEnv, cFecFab;
            float dCanTrz, dUndTrz, dRestoTrz;
            boolean lNeg, lNegTrz;
            String cCanTrz, cUndTrz;

            iNum = 0;

            // Columna del nombre resumido
            iCol = 1;

            // Code plus presentation is the default order and the tie-breaker in every other
            // option. Option "4" keeps the order the lines were entered in.
            cOrden = "A.fcArtCodigo, A.fiArtPrese";

            // Segun orden de articulos
            if (pcOrd.trim().equals("2")) {
                // Segun nombre de articulos
                if (oAgente.getNomArt().trim().equals("1")) {
                    // The sort key follows the same NomArt flag that picks the printed name
                    // further down, so the list is ordered by the name actually shown.
                    cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
                } else {
                    cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
                }
            } else if (pcOrd.trim().equals("3")) {
                cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            } else if (pcOrd.trim().equals("4")) {
                cOrden = "B.fiTralLin";
            }

            try {

                cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                        "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                        "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, " +
                        "C.fcArtImgFich as Img " +
                        "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                        "WHERE fiTralNum = " + piRecarga +
                        " ORDER BY " + cOrden;

                rdr = db.rawQuery(cQuery, null);

                cSinRes = "";

                if (rdr.moveToFirst()) {
                    do {

                        iLinea = rdr.getInt(4);
                        cCod = rdr.getString(5);
                        iPress = rdr.getInt(6);
                        cDes = rdr.getString(0);
                        cRes = rdr.getString(iCol);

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

                        // A zero multiplier becomes 1 so the grouping factors below never collapse
                        // to zero through it. Articles of type "2" also use 1, and they skip
                        // grouping entirely, so their dAgru stays 0.
                        if (dMulti == 0 || cTipoArt.trim().equals(cTipoCompara)) {
                            dMulti = 1;
                        }

                        dAgru = 0;
                        dResto = 0;

                        dDivi = 0;
                        dTari = 0;
                        cHayTRZ = "0";
                        cNeg = "0";

                        // Agrupacion y articulos negativos

                        if(!cTipoArt.trim().equals(cTipoCompara)) {
                            // The factors are cumulative. For example, with dMulti 1 and dUndCom
                            // 12, "Comercial" gives 12, and dUndLog 5 makes "Logistica" 60. Any
                            // other pcAgru leaves dDivi at 0, so no grouping is done.
                            if (pcAgru.trim().equals("Consumo"))
                                dDivi = dMulti;
                            if (pcAgru.trim().equals("Comercial"))
                                dDivi = dMulti * dUndCom;
                            if (pcAgru.trim().equals("Logistica"))
                                dDivi = dMulti * dUndCom * dUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            // The split is done on the absolute quantity and the sign is put back
                            // afterwards. For example, 25 with dDivi 12 gives dAgru 2 and dResto
                            // 1, and -25 gives -2 and -1.
                            if (dDivi != 0) {
                                if (dCan < 0) {
                                    lNeg = true;
                                    dCan = 0 - dCan;
                                }
                                dAgru = Trunca(0, (dCan / dDivi));
                                dResto = dCan % dDivi;
                                if (lNeg) {
                                    // dCan gets its sign back before the amount is computed, so
                                    // negative lines subtract from pdTOTAL.
                                    dCan = 0 - dCan;
                                    dAgru = 0 - dAgru;
                                    dResto = 0 - dResto;
                                }
                            }
                        }

                        // Importes

                        if (pcVal.trim().equals("Tarifa-1")) dTari = dTar1;
                        if (pcVal.trim().equals("Tarifa-2")) dTari = dTar2;
                        if (pcVal.trim().equals("Tarifa-3")) dTari = dTar3;
                        if (pcVal.trim().equals("Tarifa-4")) dTari = dTar4;
                        if (pcVal.trim().equals("Tarifa-5")) dTari = dTar5;
                        if (pcVal.trim().equals("Tarifa-6")) dTari = dTar6;
                        // Each line is rounded to 2 decimals before it is added, so pdTOTAL is the
                        // sum of the rounded line amounts. If pcVal matches no "Tarifa-n", the
                        // price stays 0.
                        dImp = MdShared.Redondea((dCan * dTari), 2);

                        pdTOTAL = pdTOTAL + dImp;
                        // Counts article lines, not units.
                        pdTOTLI = pdTOTLI + 1;

                        // Si hay trazabilidad
                        if (!pcTipoTRZ.trim().equals("0")) {
                            // Only flags whether the article has traceability. The lots themselves
                            // are loaded below only when pcVerTRZ is "1".
                            if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                                cHayTRZ = "1";
                            }
                        }

                        cCan = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd = MdShared.fFormataVer(dUnd, 0);
                        cAgru = MdShared.fFormataVer(dAgru, 0);
                        // A remainder is only printed next to at least one full group. Otherwise
                        // it would just repeat the quantity.
                        if (dAgru == 0) dResto = 0;
                        cResto = MdShared.fFormataVer(dResto, piDeciCan);
                        cTar = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp = MdShared.fFormataVer(dImp, 2);

                        // Nombre resumido del articulo si asi se indica

                        if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals(cSinRes)) {
                            cDes = cRes;
                        }


                        // This flag is also passed unchanged to every TZ row of this line,
                        // whatever the sign of the lot quantity.
                        if (lNeg) cNeg = "1";

                        // Presentacion
                        cArti = cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress);

                        // Se incrementa el numero de lineas

                        iNum++;
                        // iNum is shared with the TZ rows, so each line's lots get the numbers
                        // right after it and keep their place in the printout.
                        gestorIMP.GrabaTmp("L", iNum, "", "", cArti, cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);

                        // Cargar trazabilidad si fuera necesario

                        if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {

                            // Lots are matched by recharge number and line number (column 4), not
                            // by article, so two lines of the same article keep separate lots.
                            cQuery = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, " +
                                    "fdTrzlCan, fdTrzlUnd " +
                                    "FROM TRASLINTRZ " +
                                    "WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLinea;


                            rdrTrz = db.rawQuery(cQuery, null);

                            if (rdrTrz.moveToFirst()) {
                                do {


                                    iNum++;
                                    // dAgru and dDivi still hold the parent line's values and must
                                    // be reset for each lot.
                                    dAgru = 0;
                                    dRestoTrz = 0;
                                    dDivi = 0;
                                    dCanTrz = rdrTrz.getFloat(5);
                                    dUndTrz = rdrTrz.getFloat(6);


                                    lNegTrz = false;

                                    if(!cTipoArt.trim().equals(cTipoCompara)) {

                                        // Factor de conversion
                                        if (pcAgru.trim().equals("Consumo"))
                                            dDivi = dMulti;
                                        if (pcAgru.trim().equals("Comercial"))
                                            dDivi = dMulti * dUndCom;
                                        if (pcAgru.trim().equals("Logistica"))
                                            dDivi = dMulti * dUndCom * dUndLog;
                                        if (pcAgru.trim().equals("Almacenaje"))
                                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;


                                        // Conversion de cantidades
                                        dAgru = 0;
                                        dRestoTrz = 0;
                                        if (dDivi != 0) {
                                            if (dCanTrz < 0) {
                                                lNegTrz = true;
                                                dCanTrz = 0 - dCanTrz;
                                            }
                                            dAgru = Trunca(0, (dCanTrz / dDivi));
                                            dRestoTrz = dCanTrz % dDivi;
                                            if (lNegTrz) {
                                                dCanTrz = 0 - dCanTrz;
                                                dAgru = 0 - dAgru;
                                                dRestoTrz = 0 - dRestoTrz;
                                            }
                                        }

                                    }

                                    cCanTrz = MdShared.fFormataVer(dCanTrz, piDeciCan);
                                    cUndTrz = MdShared.fFormataVer(dUndTrz, 0);
                                    cAgruTrz = MdShared.fFormataVer(dAgru, 0);

                                    if (dAgru == 0) dRestoTrz = 0;
                                    cRestoTrz = MdShared.fFormataVer(dRestoTrz, piDeciCan);

                                    cLote = rdrTrz.getString(0);
                                    cFecCad = rdrTrz.getString(1);
                                    cFecCon = rdrTrz.getString(2);
                                    cFecEnv = rdrTrz.getString(3);
                                    cFecFab = rdrTrz.getString(4);

                                    // TZ rows reuse the line slots: lot, expiry and consumption
                                    // dates sit where code, description and name go, and packing
                                    // and manufacture dates sit in the price and amount slots. The
                                    // amount is 0, so lots never change the total.
                                    gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "", cCanTrz, cUndTrz, cAgruTrz, cRestoTrz, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);


                                } while (rdrTrz.moveToNext());

                            }
                            rdrTrz.close();

                        } // Fin trazabilidad


                        iCol = 1;

                        // Siguiente registro

                        if (!rdr.moveToNext()) break;

                    } while (true);
                }
                rdr.close();

                // Every row raises iNum, so this is reached only when the query returned no lines.
                if (iNum == 0) {
                    AvisoSale("Listado recarga", "No existen datos en las acotaciones", cSinRes);
                }

            } catch (Exception e) {
                // Any failure shows the exception message and reports false, and the caller gets
                // no partial success flag.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
            return lRes;

        }

        private boolean CargaPIE1() {

            boolean lRes = true;
            String cDato;

            try {

                // Si importa imprimir el total
                if (pcIImp.trim().equals("1")) {
                    // Written with tag "s" only when pcIImp is "1".
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }

                // The CES licence writes its own six footer rows, numbered 1 to 6 with tag "ces".
                // Its total is written whether or not pcIImp is "1".
                if (pcShLicencia.trim().equals("CES")) {
                    // The cast to int drops decimals: 12.7 prints as 12.
                    cDato = "TOTAL BULTOS    " + (int) pdBultos;
                    gestorIMP.GrabaTmp("T", 1, "ces", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 2, "ces", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 3, "ces", "VENDEDOR:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 4, "ces", "KM:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 5, "ces", "GASOIL:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                    gestorIMP.GrabaTmp("T", 6, "ces", "FIRMA:", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

                }

                // Total cajas
                if (pcShLicencia.trim().equals("DIA")) {
                    // The DIA licence reuses the "ces" tag and row 1 for its box count.
                    cDato = "TOTAL CAJAS    " + (int) pdBultos;
                    gestorIMP.GrabaTmp("T", 1, "ces", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }


            } catch (Exception e) {
                // A failure only returns false. Rows already written stay in the temporary table.
                lRes = false;
            }
            return lRes;
        }

        private boolean CargaPIE2() {
            boolean lRes = true;
            String cDato;

            try {

                // Si importa imprimir el total
                if (pcIImp.trim().equals("1")) {
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }


            } catch (Exception e) {
                lRes = false;
            }
            return lRes;
        }

        // PIE Epson

        private boolean CargaPIEEpson() {

            boolean lRes = true;
            String cDato;

            try {

                // Si importa imprimir el total
                if (pcIImp.trim().equals("1")) {
                    cDato = "TOTAL RECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                    gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
                }


            } catch (Exception e) {
                lRes = false;
            }
            return lRes;
        }


        //Leer mensajes de cabecera para recargas.

        private void CargaParamCAB() {

            try {

                // The agent code is zero-padded to 3 digits, so "7" matches "007". A non-numeric
                // code throws and ends in the error toast.
                String cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", Integer.valueOf(oGeneral.getAge())) + " AND TextosImp.fcTxtDos = '0'";
                Cursor rdr = db.rawQuery(cQuery, null);

                if (rdr.moveToFirst()) {
                    do {

                        // Columns are read by position from SELECT *, so this depends on the
                        // column order of TextosImp. If several rows match, the last one wins.
                        pcTXTCAB1 = rdr.getString(2);
                        pcTXTCAB2 = rdr.getString(3);
                        pcTXTCAB3 = rdr.getString(4);
                        pcTXTCAB4 = rdr.getString(5);
                        pcTXTCAB5 = rdr.getString(6);
                        pcTXTPIE1 = rdr.getString(7);

                    } while (rdr.moveToNext());

                }
                rdr.close();
            } catch (Exception err) {
                Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
            }


        }

        private void CargaParamUSU() {

            try {

                // The options come from fixed character positions in VAR and LIN. If LIN is
                // shorter than 24 characters, substring throws, and the fields after that point
                // keep their earlier values.
                piUSUCod = StringToInteger(oAgente.getVAR().substring(37, 39).trim());

                if (oAgente.getLIN().substring(2, 3).equals("1"))
                    plUSUSepCod = true;

                piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));

                oAgente.getLIN().substring(5, 6).equals("1");

                piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
                piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));

                if (oAgente.getLIN().substring(8, 9).equals("1"))
                    plUSUSepTip = true;

                piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
                piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));

                // This flag is set when the character is "0", the reverse of the others.
                if (oAgente.getLIN().substring(11, 12).equals("0"))
                    plUSUDto = true;


                piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
                piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
                piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

                StringToInteger(oAgente.getLIN().substring(17, 19));

                if (oAgente.getLIN().substring(15, 16).equals("1"))
                    plUSUSepDes = true;

                if (oAgente.getLIN().substring(16, 17).equals("1"))
                    plUSUSepLog = true;

                if (oAgente.getLIN().substring(17, 18).equals("1"))
                    plUSUSepCan = true;

                if (oAgente.getLIN().substring(18, 19).equals("1"))
                    plUSUSepPre = true;

                if (oAgente.getLIN().substring(19, 20).equals("1"))
                    plUSUSepDto = true;

                if (oAgente.getLIN().substring(20, 21).equals("1"))
                    plUSUImpPress = true;

                //TIPO DE AGRUPACION SI TIPOARTICULO=1

                piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
                if (oAgente.getLIN().substring(23, 24).equals("1")) plUSULotSub = true;

            } catch (Exception err) {
                Toast.makeText(this, "" + err.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }  //FIN
