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
import welrozo.beans.Almacen;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Screen that prepares the inventory listing for an Epson printer. Article, lot and footer lines
 * are written to a temporary table through gestorIMP, and the column header is built from the
 * agent's LIN layout string.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {

    private SQLiteDatabase db;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorTmpImpInv gestorIMP;
    private Agente oAgente;
    private General oGeneral;
    private Almacen oAlmacen;
    
    private String pcIImp;
    private float pdTOTAL;
    private float pdTOTLI;
    private int piDeciCan;
    private int piDeciPre;    
    private String pcTipoTRZ;
    private String pcVerTRZ;
    
    // Para manipular los datos de usuario de la cadena LIN del agente
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;
    private int piUSUTipAgru;
    private boolean plUSUDto;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepTip;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepImp;
    private boolean plUSUSepCod;
    private boolean plUSUImpPress;

    // Para usar en las ordenes de impresión de Epson
    private String pcWTITU;
    /**
     * Column labels at indexes 0 to 10 pair with the widths in piWLIN at the same index. Indexes
     * 11 to 16 hold optional one-space separators.
     */
    private final String[] pcWL;
    private final int[] piWLIN;

    private String pcCampos;
    private String pcExi;
    private String pcAgru;
    private String pcOrd;
    private String pcVal;

    // Para manipular los datos de la cabecera <TextosImp>
    private String pcTXTCAB1;
    private String pcTXTCAB2;
    private String pcTXTCAB3;
    private String pcTXTCAB4;
    private String pcTXTCAB5;
    private String pcTXTPIE1;
    private String pcShLicencia;
    

    private boolean CargaCUERPOEpson() {
        int iNum;
        boolean lRes = true;
        String cQuery;
        String cOrden;
        String cWart;
        String cWdes;
        String cWres;
        String cCod;
        String cHayTRZ;
        String cImp;
        String cDes;
        String cRes;
        String cCan;
        String cUnd;
        String cAgru;
        String cResto;
        String cTar;
        String cNeg;
        String cCan1;
        String cUnd1;
        float dUndCom;
        float dUndLog;
        float dUndAlm;
        float dAgru;
        float dCan;
        float dUnd1;
        iNum = 0;
        cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            } else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        } else if (pcOrd.trim().equals("3")) {
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        // Cargamos los articulos que tengan existencias en NO-DOSIERES        
        try {
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, " +
                            "Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, " +
                            "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, " +
                            "Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS " +
                            "FROM Almacen, Articulos " +
                            "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND " +
                            "Almacen.fcAlmDOS = '0' " +
                            "ORDER BY " + cOrden;
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    cCod = rdr.getString(0);
                    int iPress = (rdr.getInt(1));
                    cDes = rdr.getString(2);
                    cRes = rdr.getString(3);
                    float dMulti = (rdr.getFloat(4));
                    dUndCom = (rdr.getFloat(6));
                    dUndLog = (rdr.getFloat(7));
                    dUndAlm = (rdr.getFloat(8));
                    String cTipoArt = rdr.getString(9);
                    float dTar1 = (rdr.getFloat(10));
                    float dTar2 = (rdr.getFloat(11));
                    float dTar3 = (rdr.getFloat(12));
                    float dTar4 = (rdr.getFloat(13));
                    float dTar5 = (rdr.getFloat(14));
                    float dTar6 = (rdr.getFloat(15));
                    dCan = (rdr.getFloat(16));
                    dUnd1 = (rdr.getFloat(17));
                    boolean lNeg = false;

                    // Multi a cero puede no estar informado
                    if (dMulti == 0 || cTipoArt.trim().equals("2"))
                        dMulti = 1;

                    // Leemos Almacen de DOSIERES
                    if (leeAlmacen(cCod, iPress, "1")) {
                        dCan += oAlmacen.getdCan();
                        dUnd1 += oAlmacen.getdUnd();
                    }

                    boolean lOk;
                    lOk = true;
                    // Any pcExi value other than these four keeps every article.
                    if (pcExi.trim().equals("Positivas") && dCan <= 0)
                        lOk = false;
                    if (pcExi.trim().equals("Negativas") && dCan >= 0)
                        lOk = false;
                    if (pcExi.trim().equals("No a cero") && dCan == 0)
                        lOk = false;
                    if (pcExi.trim().equals("Sin existencias") && dCan != 0)
                        lOk = false;

                    // Si no es una existencia válida saltamos al siguiente
                    if (!lOk)
                        continue;

                    // Verificamos si este articulo tiene asociado alguna trazabilidad.
                    cHayTRZ = "0";

                    // Realizamos la agrupación de unidades en caso de que sea servicio no.
                    dAgru = 0;
                    float dResto = 0;
                    float dDivi = 0;
                    if (!cTipoArt.trim().equals("2")) {
                        if (pcAgru.trim().equals("Consumo"))
                            dDivi = dMulti;
                        if (pcAgru.trim().equals("Comercial"))
                            dDivi = dMulti * dUndCom;
                        if (pcAgru.trim().equals("Logistica"))
                            dDivi = dMulti * dUndCom * dUndLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        // Chequiemos si se trata de cantidades negativas
                        lNeg = false;
                        // The divisor stays 0 when pcAgru matches none of the four names or a
                        // factor is 0. In that case there is no division, and the grouped quantity
                        // and remainder stay 0.
                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = (float) 0 - dCan;
                            }
                            // The quantity is made positive before dividing so the quotient and
                            // remainder are taken on the absolute value, then all three signs are
                            // restored. For example, -25 with a divisor of 12 gives 25 % 12 = 1,
                            // and the result is stored as negative groups and a remainder of -1.
                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi;
                            if (lNeg) {
                                dCan = (float) 0 - dCan;
                                dAgru = (float) 0 - dAgru;
                                dResto = (float) 0 - dResto;
                            }
                        }
                    }
                    // Valoramos la existencia según la tarifa elegida
                    float dTari = 0;
                    // A pcVal that matches no tariff leaves the price at 0. The article still gets
                    // a line and is still counted in pdTOTLI.
                    if (pcVal.trim().equals("Tarifa-1"))
                        dTari = dTar1;
                    if (pcVal.trim().equals("Tarifa-2"))
                        dTari = dTar2;
                    if (pcVal.trim().equals("Tarifa-3"))
                        dTari = dTar3;
                    if (pcVal.trim().equals("Tarifa-4"))
                        dTari = dTar4;
                    if (pcVal.trim().equals("Tarifa-5"))
                        dTari = dTar5;
                    if (pcVal.trim().equals("Tarifa-6"))
                        dTari = dTar6;
                    float dImp = MdShared.Redondea(dCan * dTari, 2);
                    // Totals only grow with main article lines, never with lot lines. They are not
                    // reset here, so a second call adds to the previous figures.
                    pdTOTAL += dImp;
                    pdTOTLI++;

                    // Chequeamos si tiene trazabilidad
                    if (!pcTipoTRZ.trim().equals("0"))
                        if (gestorALMTRZ.HayTRZ(cCod, iPress))
                            cHayTRZ = "1";

                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd1, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    // When no full group fits, the remainder is cleared instead of repeating the
                    // whole quantity.
                    if (dAgru == 0)
                        dResto = 0;
                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);
                    // Code and presentation padded to three digits, e.g. code A12 with
                    // presentation 7 becomes "A12/007". This takes the 4 extra characters reserved
                    // in CargaParamLIN when plUSUImpPress is set.
                    cWart = cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress);
                    cWdes = cDes;
                    cWres = cRes;
                    // The short name replaces the description only when NomArt is "1" and the
                    // short name is not blank.
                    if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals(""))
                        cWdes = cWres;
                    cNeg = "0";
                    if (lNeg)
                        cNeg = "1";
                    // The line counter is shared with the lot lines, so each article's lots are
                    // numbered right after it and keep their order in the temporary table.
                    iNum++;
                    // Grabamos en la tabla temporal la información del artículo
                    // Tipo : "L"
                    // Nlin : iNum
                    // ctxt1: "" 
                    // ctxt2: ""
                    // ctxt3: cWart
                    // ctxt4: cWdes
                    // ctxt5: cWres
                    // ctxt6: cCan
                    // ctxt7: cUnd
                    // ctxt8: cAgru
                    // ctxt9: cResto
                    // ctxt10: cTar
                    // ctxt11: cImp
                    // ctxt12: cHayTRZ
                    // ctxt13: pcCampos
                    // ctxt14: cTipoArt
                    // ctxt15: cNeg (si la cantidad es negativa)
                    // nbru: dImp (importe total del artículo sin impuestos)
                    // nagru: Cantidad agrupada
                    // ndeci: Número de decimales de la cantidad
                    // cagru: Agrupación Consumo|Comercial|Logística|Almacenaje
                    gestorIMP.GrabaTmp("L", iNum, "", "", cWart, cWdes, cWres, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                    // Lot lines are written only when lots are to be shown and the traceability
                    // type is not "0".
                    if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                        cQuery = "SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd " +
                                "FROM AlmacenTRZ " +
                                "WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = " + iPress;
                        Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
                        if (rdr1.moveToFirst()) {
                            do {
                                iNum++;
                                dAgru = 0;
                                dResto = 0;
                                dDivi = 0;
                                // Grouping is recomputed on each lot's own quantity with the
                                // article's divisor. cNeg still carries the article's sign, not
                                // the lot's.
                                dCan = rdr1.getFloat(5);
                                dUnd1 = rdr1.getFloat(6);
                                lNeg = false;
                                if (!cTipoArt.trim().equals("2")) {
                                    if (pcAgru.trim().equals("Consumo"))
                                        dDivi = dMulti;
                                    if (pcAgru.trim().equals("Comercial"))
                                        dDivi = dMulti * dUndCom;
                                    if (pcAgru.trim().equals("Logistica"))
                                        dDivi = dMulti * dUndCom * dUndLog;
                                    if (pcAgru.trim().equals("Almacenaje"))
                                        dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                    if (dDivi != 0) {
                                        if (dCan < 0) {
                                            lNeg = true;
                                            dCan = (float) 0 - dCan;
                                        }
                                        dAgru = Trunca(0, dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if (lNeg) {
                                            dCan = (float) 0 - dCan;
                                            dAgru = (float) 0 - dAgru;
                                            dResto = (float) 0 - dResto;
                                        }
                                    }
                                }
                                cCan1 = MdShared.fFormataVer(dCan, piDeciCan);
                                cUnd1 = MdShared.fFormataVer(dUnd1, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);
                                if (dAgru == 0)
                                    dResto = 0;
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                // Grabamos en la tabla temporal la línea del lote (tipo "TZ")
                                gestorIMP.GrabaTmp("L", iNum, "TZ", rdr1.getString(0), rdr1.getString(1), rdr1.getString(2), "", cCan1, cUnd1, cAgru, cResto, rdr1.getString(3), rdr1.getString(4), "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);

                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();
            // An empty result only shows a notice. The method still returns true.
            if (iNum == 0)
                AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");
        } catch (Exception e) {
            // Any failure while reading or writing returns false and shows the exception message.
            // Lines already written stay in the temporary table.
            lRes = false;
            Toast.makeText(FrmImpriInven.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRes;
    }

    
    
    /**
     * Footer line. The inventory value is included only when pcIImp is "1", otherwise just the
     * article count, e.g. "(Articulos 12)".
     */
    private boolean CargaPIE1() {
        boolean lRes = true;
        try {
            String cDato = "";
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            }
            // Grabamos en la tabla temporal la información del PIE
            // Tipo : "T"
            // Nlin : 1
            // ctxt1: "s" separador
            // ctxt2: cDato
            // ctxt3: ""
            // ctxt4: ""
            // ctxt5: ""
            // ctxt6: ""
            // ctxt7: ""
            // ctxt8: ""
            // ctxt9: ""
            // ctxt10: ""
            // ctxt11: ""
            // ctxt12: ""
            // ctxt13: ""
            // ctxt14: ""
            // 	ctxt15: ""
            // 	nbru:    0	
            // 	nagru:   0	
            // 	ndeci:   0	
            // 	cagru:   ""			
            gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            lRes = true;
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same footer text and layout as CargaPIE1.
     */
    private boolean CargaPIE2() {
        boolean lRes = true;
        try {
            String cDato = "";
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            }
            // Grabamos en la tabla temporal la información del PIE2
            // Tipo : "T"
            // Nlin : 1
            // ctxt1: "s" separador
            // ctxt2: cDato
            // ctxt3: ""
            // ctxt4: ""
            // ctxt5: ""
            // ctxt6: ""
            // ctxt7: ""
            // ctxt8: ""
            // ctxt9: ""
            // ctxt10: ""
            // ctxt11: ""
            // ctxt12: ""
            // ctxt13: ""
            // ctxt14: ""
            // 	ctxt15: ""
            // 	nbru:    0	
            // 	nagru:   0	
            // 	ndeci:   0	
            // 	cagru:   ""			
            gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            lRes = true;
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same footer text and layout as CargaPIE1.
     */
    private boolean CargaPIEEpson() {
        boolean lRes = true;
        try {
            String cDato = "";
            if (pcIImp.trim().equals("1")) {
                cDato = "TOTAL INVENTARIO: " + MdShared.fFormataVer(pdTOTAL, 2) + "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            } else {
                cDato = "(Articulos " + MdShared.fFormataVer(pdTOTLI, 0).trim() + ")";
            }
            // Grabamos en la tabla temporal la información del PIE
            // Tipo : "T"
            // Nlin : 1
            // ctxt1: "s" separador
            // ctxt2: cDato
            // ctxt3: ""
            // ctxt4: ""
            // ctxt5: ""
            // ctxt6: ""
            // ctxt7: ""
            // ctxt8: ""
            // ctxt9: ""
            // ctxt10: ""
            // ctxt11: ""
            // ctxt12: ""
            // ctxt13: ""
            // ctxt14: ""
            // 	ctxt15: ""
            // 	nbru:    0	
            // 	nagru:   0	
            // 	ndeci:   0	
            // 	cagru:   ""			
            gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            lRes = true;
        } catch (Exception e) {
            lRes = false;
        }
        return lRes;
    }

    private void CargaParamCAB() {
        // Función que carga los datos de cabecera de impresión de la tabla <TextosImp>
        String cQuery;
        try {
            // The agent is padded to three digits, e.g. 7 becomes "007". Only texts with fcTxtDos
            // = '0' are read. If several rows match, the last one wins. If none match, the
            // previous values are kept.
            cQuery = "SELECT * FROM TextosImp " +
                    "WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) + " AND TextosImp.fcTxtDos = '0'";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    pcTXTCAB1 = rdr.getString(2);
                    pcTXTCAB2 = rdr.getString(3);
                    pcTXTCAB3 = rdr.getString(4);
                    pcTXTCAB4 = rdr.getString(5);
                    pcTXTCAB5 = rdr.getString(6);
                    pcTXTPIE1 = rdr.getString(7);
                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception e) {
            Toast.makeText(FrmImpriInven.this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * LIN is a fixed-position string read by character offsets. A shorter string throws at the
     * first substring out of range. Fields set before that point keep their new values. Flags are
     * only ever set to true here, never cleared.
     */
    private void CargaParamUSU() {
        // Función que carga los datos de usuario para la impresión de inventario
        try {
            // CAMPO 1
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));

            // CAMPO 2
            if (oAgente.getLIN().substring(2, 3).equals("1"))
                plUSUSepCod = true;
            // CAMPO 3
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            // CAMPO 4
            oAgente.getLIN().substring(5, 6).equals("1");

            // CAMPO 5
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));

            // CAMPO 6
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));

            // CAMPO 7
            if (oAgente.getLIN().substring(8, 9).equals("1"))
                plUSUSepTip = true;

            // CAMPO 8
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));

            // CAMPO 9
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));

            // CAMPO 10
            if (oAgente.getLIN().substring(11, 12).equals("0"))
                plUSUDto = true;

            // CAMPO 11
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));

            // CAMPO 12
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));

            // CAMPO 13
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
            StringToInteger(oAgente.getLIN().substring(17, 19));

            // CAMPO 14
            if (oAgente.getLIN().substring(15, 16).equals("1"))
                plUSUSepDes = true;

            // CAMPO 15
            if (oAgente.getLIN().substring(16, 17).equals("1"))
                plUSUSepLog = true;

            // CAMPO 16
            if (oAgente.getLIN().substring(17, 18).equals("1"))
                plUSUSepCan = true;

            // CAMPO 17
            if (oAgente.getLIN().substring(18, 19).equals("1"))
                plUSUSepPre = true;

            // CAMPO 18
            if (oAgente.getLIN().substring(19, 20).equals("1"))
                plUSUSepDto = true;

            // CAMPO 19
            if (oAgente.getLIN().substring(20, 21).equals("1"))
                plUSUImpPress = true;

            // CAMPO 20
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));

            // CAMPO 21			
            oAgente.getLIN().substring(23, 24).equals("1");


        } catch (Exception e) {
            Toast.makeText(FrmImpriInven.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN() {
        try {
            // Labels are padded with 50 spaces so the substrings cut to the configured widths
            // below do not run past the end of the text.
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            pcWL[3] = "U.L";
            // 3 labels the grouping column "U.C", 1 "U.S", and any other value "U.L".
            if (piUSUTipAgru == 3)
                pcWL[3] = "U.C";
            if (piUSUTipAgru == 1)
                pcWL[3] = "U.S";
            pcWL[12] = "";
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            pcWL[14] = "";
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            pcWL[15] = "";
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            pcWL[16] = "";
            pcWL[10] = "    " + MdShared.Repite(" ", 50);
            // The PJL licence overrides the unit and quantity labels after the grouping choice.
            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
            }

            piWLIN[0] = piUSUCod;
            // Se reserva sitio para la presentación ("/000") tras el código
            if (plUSUImpPress)
                piWLIN[0] = piUSUCod + 4;
            if (plUSUSepCod)
                piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip)
                piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;
            if (plUSUSepDes)
                pcWL[11] = " ";
            if (plUSUSepLog)
                pcWL[12] = " ";
            if (plUSUSepCan)
                pcWL[13] = " ";
            if (plUSUSepPre)
                pcWL[14] = " ";
            if (plUSUSepDto)
                pcWL[15] = " ";
            if (plUSUSepImp)
                pcWL[16] = " ";

            // Code, separator and description widths are summed into a single slice of the
            // "ARTICULO" label.
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Quantity width is the digits plus a sign, the decimals and the decimal point. For
            // example, 6 digits with 2 decimals take 6 + 1 + 2 + 1 = 10 characters.
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            // The discount column appears only when plUSUDto is set.
            if (plUSUDto)
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // The amount width always assumes 2 decimals: digits + 1 + 2 + 1.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        } catch (Exception e) {
            // A width larger than the padded label throws here. pcWTITU then keeps whatever was
            // built before the failure.
            Toast.makeText(FrmImpriInven.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
