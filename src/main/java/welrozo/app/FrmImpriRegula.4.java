package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;

/**
 * Builds the temporary print rows for one stock regularization: a body line per article, optional
 * lot rows, and the footer total.
 */
public class FrmImpriRegula extends Activity {

    private Agente oAgente;
    private SQLiteDatabase db;

    private String pcVal;
    private String pcOrd;
    private String pcAgru;
    private String pcCampos;
    private String pcIImp;
    private String pcTipoTRZ;
    private String pcVerTRZ;

    private int piDeciPre;
    private int piDeciCan;

    private boolean plUSUSepCod=false;
    private int piUSUDes=0;
    private boolean plUSUSepDes=false;
    private int piUSUCan=0;
    private boolean plUSUSepCan=false;
    private int piUSUTip=0;
    private boolean plUSUSepTip=false;
    private int piUSUPre=0;
    private boolean plUSUSepPre=false;
    private int piUSUDto=0;
    private boolean plUSUSepDto=false;
    private boolean plUSUDto=false;
    private boolean plUSUImpPress=false;
    private int piUSUImp=0;
    private int piUSUAgru=0;
    /**
     * Regularization number used as a filter in both queries. It is an int, so it is concatenated
     * into the SQL without quoting.
     */
    int piRegularizacion;
    private int piUSUTipAgru=0;
    private boolean plUSUSepLog=false;
    private int piUSUCod=0;
    private int piUSULot=0;
    private float pdTOTAL=0;
    private float pdTOTLI=0;
    private GestorAlmacenTRZ gestorALMTRZ;

    private GestorTmpImpInv gestorIMP;

    private boolean CargaCUERPO2() {

        boolean lRes=true;
        int iNum=0;
        Cursor cfVE;
        String cQuery;
        String cOrden="A.fcArtCodigo, A.fiArtPrese";
        String cTipoSer="2";

        // Code plus presentation always ends the sort key, so rows with equal description or
        // family come out in a stable order. Order "4" keeps the order the lines were entered.
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden="A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            }
            else {
                cOrden="A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
        }
        else if (pcOrd.trim().equals("3")) {
            cOrden="A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        }
        else if (pcOrd.trim().equals("4")) {
            cOrden= "B.fiReguLin";
        }

        try	{
            // The getX indexes below depend on this column order. Adding or moving a column shifts
            // them. The image join only accepts the default image and, being outer, keeps articles
            // that have none.
            cQuery="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
                    "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt," +
                    " A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
                    " C.fcArtImgFich as Img " +
                    "FROM (Articulos as A " +
                    "INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " + piRegularizacion + " ORDER BY " + cOrden;
            cfVE = db.rawQuery(cQuery,null);
            if (cfVE.moveToFirst()) {
                while (true) {

                    String  cRes= "";
                    String  cCod= "";
                    int     iLinea=0;
                    int     iPress=0;
                    float   dCan=0;
                    float   dUnd=0;
                    float   dImp=0;
                    float   dTari=0;
                    float   dTari1=0;
                    float   dTari2=0;
                    float   dTari3=0;
                    float   dTari4=0;
                    float   dTari5=0;
                    float   dTari6=0;

                    float   dUndCom=0;
                    float   dUndLog=0;
                    float   dUndAlm=0;
                    float   dMulti=0;
                    float   dAgru=0;
                    float   dResto=0;
                    float   dDivi=0;

                    boolean lNeg=false;
                    String  cNeg="0";
                    String  cHayTRZ="0";

                    String   cDes;
                    String   cTipoArt;

                    String   cGrupo="";

                    iLinea= cfVE.getInt(4);

                    cCod=cfVE.getString(5);
                    iPress=cfVE.getInt(6);

                    cDes=cfVE.getString(0);
                    cRes=cfVE.getString(1);
                    dMulti=cfVE.getFloat(11);
                    dUndCom=cfVE.getFloat(13);
                    dUndLog=cfVE.getFloat(14);
                    dUndAlm=cfVE.getFloat(15);

                    cTipoArt=cfVE.getString(21);

                    // Primera Tarifa
                    dTari1= cfVE.getFloat(22);

                    //Segunda Tarifa
                    dTari2= cfVE.getFloat(23);

                    //Tercera Tarifa
                    dTari3= cfVE.getFloat(24);

                    //Cuarta Tarifa
                    dTari4= cfVE.getFloat(25);

                    //Quinta Tarifa
                    dTari5= cfVE.getFloat(26);

                    //Sexta Tarifa
                    dTari6= cfVE.getFloat(27);

                    dCan=cfVE.getFloat(9);
                    dUnd=cfVE.getFloat(10);

                    // A zero multiplier would make every divisor zero. Services (type "2") never
                    // group, so they use 1.
                    if (dMulti == 0 || cTipoArt.trim().equals(cTipoSer)) {dMulti=1;}


                    if (!cTipoArt.trim().equals(cTipoSer)) {
                        if (pcAgru.trim().equals("Consumo")) {dDivi=dMulti;}
                        if (pcAgru.trim().equals("Comercial")) {dDivi=dMulti * dUndCom;}
                        if (pcAgru.trim().equals("Logistica")) {dDivi=dMulti * dUndCom * dUndLog;}
                        if (pcAgru.trim().equals("Almacenaje")) {dDivi=dMulti * dUndCom * dUndLog * dUndAlm;}

                        // If pcAgru matches none of the four names, dDivi stays 0 and the line
                        // shows no groups and no remainder.
                        if (dDivi != 0){
                            // The split runs on the absolute quantity, then the sign is put back
                            // on all three values. For example, with divisor 12 and quantity -30
                            // the result is groups -(Trunca of 2.5) and remainder -6.
                            if (dCan < 0) {
                                dCan=-dCan;
                                lNeg=true;
                            }
                            dAgru= Trunca(0,dCan / dDivi);
                            dResto=dCan % dDivi;
                            if (lNeg) {
                                dCan=-dCan;
                                dAgru=-dAgru;
                                dResto=-dResto;
                            }
                        }
                    }

                    // If pcVal is not Tarifa-1 to Tarifa-6, the price stays 0 and so does the
                    // amount.
                    if (pcVal.trim().equals("Tarifa-"+"1")) {dTari=dTari1;}
                    if (pcVal.trim().equals("Tarifa-"+"2")) {dTari=dTari2;}
                    if (pcVal.trim().equals("Tarifa-"+"3")) {dTari=dTari3;}
                    if (pcVal.trim().equals("Tarifa-"+"4")) {dTari=dTari4;}
                    if (pcVal.trim().equals("Tarifa-"+"5")) {dTari=dTari5;}
                    if (pcVal.trim().equals("Tarifa-"+"6")) {dTari=dTari6;}

                    // The amount is rounded before it is added, so the footer total matches the
                    // sum of the printed line amounts.
                    dImp=MdShared.Redondea(dCan * dTari, 2);

                    pdTOTAL=pdTOTAL+dImp;
                    pdTOTLI=pdTOTLI+1;

                    if (!(pcTipoTRZ.trim().equals("0"))) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)){cHayTRZ="1";}
                    }

                    String cCan = MdShared.fFormataVer(dCan,piDeciCan);
                    String cUnd = MdShared.fFormataVer(dUnd,0);
                    String cAgru = MdShared.fFormataVer(dAgru,0);
                    // With no whole group, the remainder is hidden and the quantity column alone
                    // carries the amount.
                    if (dAgru == 0) {dResto=0;}
                    String cResto = MdShared.fFormataVer(dResto,piDeciCan);
                    String cTar = MdShared.fFormataVer(dTari,piDeciPre);
                    String cImp = MdShared.fFormataVer(dImp,2);

                    // cGrupo is always empty here. In short-name mode, any short name that is not
                    // blank replaces the description.
                    if (oAgente.getNomArt().trim().equals("1")) {
                        if (!cRes.trim().equals(cGrupo)) {
                            cDes=cRes;
                        }
                    }
                    if (lNeg) {cNeg="1";}

                    // One counter numbers both body and lot rows, so each line's lot rows follow
                    // it directly in the temporary table.
                    iNum=iNum+1;

                    // Article code plus presentation padded to three digits, e.g. "A1" and 5 give
                    // "A1/005".
                    String cRefe = cCod +"/"+String.format(Locale.getDefault(),"%03d",iPress);
                    gestorIMP.GrabaTmp("L", iNum,"","" ,cRefe , cDes, cRes,
                            cCan, cUnd, cAgru,cResto,cTar,cImp,cHayTRZ,pcCampos,
                            cTipoArt, cNeg,dImp,(int) dAgru,piDeciCan,pcAgru);

                    // Lot detail rows are written only when showing them is enabled and
                    // traceability is active.
                    if (pcVerTRZ.trim().equals("1") && !(pcTipoTRZ.trim().equals("0"))) {
                        String  cLote;
                        String  cFecCad;
                        String  cFecCon;
                        String  cFecEnv;
                        String  cFecFab;

                        cQuery="SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd " +
                                "FROM REGULINTRZ WHERE fiTrzuCod" + " = " + piRegularizacion +" AND fiTrzuLin = " + iLinea;
                        Cursor cVETRZ = db.rawQuery(cQuery, null);
                        if (cVETRZ.moveToFirst()) {
                            do {
                                iNum=iNum + 1;
                                // Reset for each lot row so values from the parent line or the
                                // previous lot do not carry over.
                                dAgru= 0; dResto=0; dDivi=0;
                                dCan=cVETRZ.getFloat(5);
                                dUnd=cVETRZ.getFloat(6);
                                boolean lNeg1=false;
                                if (!cTipoArt.trim().equals(cTipoSer)) {
                                    if (pcAgru.trim().equals("Consumo")) {dDivi=dMulti;}
                                    if (pcAgru.trim().equals("Comercial")) {dDivi=dMulti * dUndCom;}
                                    if (pcAgru.trim().equals("Logistica")) {dDivi=dMulti * dUndCom * dUndLog;}
                                    if (pcAgru.trim().equals("Almacenaje")) {dDivi=dMulti * dUndCom * dUndLog * dUndAlm;}
                                    if (dDivi != 0){
                                        if (dCan < 0) {
                                            dCan=-dCan;
                                            lNeg1=true;
                                        }
                                        dAgru= Trunca(0,dCan / dDivi);
                                        dResto=dCan % dDivi;
                                        if (lNeg1) {
                                            dCan=-dCan;
                                            dAgru=-dAgru;
                                            dResto=-dResto;
                                        }
                                    }
                                }
                                cCan = MdShared.fFormataVer(dCan,piDeciCan);
                                cUnd = MdShared.fFormataVer(dUnd,0);
                                cAgru = MdShared.fFormataVer(dAgru,0);
                                if (dAgru == 0) {dResto=0;}
                                cResto = MdShared.fFormataVer(dResto,piDeciCan);
                                cLote= cVETRZ.getString(0);
                                cFecCad= cVETRZ.getString(1);
                                cFecCon= cVETRZ.getString(2);
                                cFecEnv= cVETRZ.getString(3);
                                cFecFab= cVETRZ.getString(4);
                                // In "TZ" rows the lot and dates go into the slots that body rows
                                // use for reference, description, price and amount.
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "",
                                        cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos,
                                        cTipoArt, cNeg,dResto,(int) dAgru,piDeciCan,pcAgru);
                            } while (cVETRZ.moveToNext());
                        }
                        cVETRZ.close();
                    }
                    // Exits after the last row. The first row was already positioned by
                    // moveToFirst.
                    if (!cfVE.moveToNext()) break;
                }
            }
            cfVE.close();

            // iNum counts every row written, so zero means the regularization has no lines.
            if (iNum == 0) {
                AvisoSale("Listado Regularización",
                        "No existen datos en las acotaciones", "");
            }
        }
        catch (Exception ex) {
            // Any failure ends the load with false. Rows already passed to GrabaTmp are not undone
            // here.
            Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }
        return lRes;
    }

    /**
     * Writes the single footer total row, only when amount printing is "1". It relies on pdTOTAL
     * having been accumulated by CargaCUERPO2 first.
     */
    private boolean CargaPIE1() {
        boolean lRes=true;
        String cDato;
        String cTipo= "s";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato= "TOTAL REGULARIZACION: " + MdShared.fFormataVer(pdTOTAL,2);
                gestorIMP.GrabaTmp("T", 1,cTipo,cDato,"" ,"","","","","","","","","",
                        "","","",0 ,0, 0,"");
            }

        }
        catch (Exception ex) {
            lRes=false;
        }
        return lRes;
    }

    /**
     * Same footer row as CargaPIE1.
     */
    private boolean CargaPIE2() {
        boolean lRes=true;
        String cDato;
        String cTipo= "s";

        try {
            if (pcIImp.trim().equals("1")) {
                cDato= "TOTAL REGULARIZACION: " + MdShared.fFormataVer(pdTOTAL,2);
                gestorIMP.GrabaTmp("T", 1,cTipo,cDato,"" ,"","","","","","","","","",
                        "","","",0 ,0, 0,"");
            }
        }
        catch (Exception ex) {
            lRes=false;
        }
        return lRes;
    }

    /**
     * Reads the user's line layout from fixed positions of getLIN(). Two-character fields are the
     * code and description widths. Single characters are widths or "1" flags. The string needs at
     * least 24 characters. A shorter one throws, and the settings after that point keep their
     * defaults while earlier ones stay set.
     */
    private void CargaParamUSU() {
        try {
            piUSUCod=StringToInteger(oAgente.getLIN().substring(0,2));
            if (oAgente.getLIN().substring(2,3).equals("1")) {plUSUSepCod=true;}
            piUSUDes=StringToInteger(oAgente.getLIN().substring(3,5));
            oAgente.getLIN().substring(5,6).equals("1");
            piUSUCan=StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip=StringToInteger(oAgente.getLIN().substring(7,8));
            if (oAgente.getLIN().substring(8,9).equals("1")) {plUSUSepTip=true;}
            piUSUPre=StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto=StringToInteger(oAgente.getLIN().substring(10,11));
            // This flag is inverted: "0" turns it on.
            if (oAgente.getLIN().substring(11,12).equals("0")) {plUSUDto=true;}
            piUSUImp=StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot=StringToInteger(oAgente.getLIN().substring(13,14));
            piUSUAgru=StringToInteger(oAgente.getLIN().substring(14,15));
            StringToInteger(oAgente.getLIN().substring(17,19));
            // Positions 17–18 are also read as the number at 346. Here they are read as separate
            // flags.
            if (oAgente.getLIN().substring(15,16).equals("1")) {plUSUSepDes=true;}
            if (oAgente.getLIN().substring(16,17).equals("1")) {plUSUSepLog=true;}
            if (oAgente.getLIN().substring(17,18).equals("1")) {plUSUSepCan=true;}
            if (oAgente.getLIN().substring(18,19).equals("1")) {plUSUSepPre=true;}
            if (oAgente.getLIN().substring(19,20).equals("1")) {plUSUSepDto=true;}
            if (oAgente.getLIN().substring(20,21).equals("1")) {plUSUImpPress=true;}
            // Position 21 is not read. Position 22 is the grouping type.
            piUSUTipAgru=StringToInteger(oAgente.getLIN().substring(22,23));
            oAgente.getLIN().substring(23,24).equals("1");
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
