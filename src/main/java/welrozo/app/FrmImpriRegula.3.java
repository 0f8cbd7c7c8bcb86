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

public class FrmImpriRegula extends Activity {
    private String pcOrd, pcAgru, pcVal;
    private String pcICod, pcIDes, pcIRes, pcITar, pcIUnd, pcIImp, pcIAgr, pcIExi, pcCampos;
    private String pcWTITU = "";
    private String pcTipoTRZ, pcFechaRegularizacion;
    private String pcVerTRZ;
    private boolean plUSUImpPress;
    private int piUSUCod, piDeciCan, piDeciPre;
    private int[] piWLIN = new int[50];

    private float pdTOTAL, pdTOTLI;
    private SQLiteDatabase db;
    private GestorAlmacenTRZ gestorALMTRZ;

    int piRegularizacion;

    private GestorTmpImpInv gestorIMP;

    private Agente oAgente;

    private void CargaCABEBT2(){
        String cQuery, cDato;

        cQuery = "SELECT REGULIN.fcReguFecha FROM REGULIN WHERE REGULIN.fiReguNum = " + piRegularizacion + " LIMIT 1";
        Cursor rdr  = db.rawQuery( cQuery, null);
        // With LIMIT 1 this loop reads at most one row. If the regularization has no lines,
        // pcFechaRegularizacion keeps its previous value.
        if(rdr.moveToFirst())
        {
            do{
                pcFechaRegularizacion = rdr.getString(0);
            }
            while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";

        // piWLIN stores column widths at even indexes and a trailing-space flag at the following
        // odd index. Indexes 0 and 1 are reset here, but the others keep values from any earlier
        // call.
        piWLIN[0] = 0; piWLIN[1] = 0;

        // The code column is printed only when the order flag is "1" and the twelfth character of
        // the agent's print settings is "1". substring(11,12) throws if that settings string is
        // shorter than 12 characters.
        if ( pcICod.trim().equals("1") && ((oAgente.getIMP()).substring(11,12).trim()).equals("1") ){
            piWLIN[0] = piUSUCod; // Si imprime codigo articulo
            // Adds 4 for the "/" plus the three-digit presentation that the body writes after the
            // code. For example, piUSUCod 6 gives a width of 10.
            if (plUSUImpPress){piWLIN[0] = piUSUCod + 4;}
        }

        int iCont = piWLIN[0];
        if (iCont != 0){
            // Widths above 6 pad "CODIGO" to the column width. Widths of 6 or less cut the title
            // to fit.
            pcWTITU = "CODIGO"; if (iCont > 6){pcWTITU = MdShared.RPAD(pcWTITU,iCont);}else{pcWTITU = pcWTITU.substring(0,iCont);}
            piWLIN[1] = 1;
            pcWTITU += " ";
        }

        if (pcIDes.trim().equals("1")){
            piWLIN[2] = 20; // Si imprime descripcion
            cDato = "DESCRIPCION"; pcWTITU += MdShared.RPAD(cDato,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        if (pcIExi.trim().equals("1")){
            piWLIN[4] = 7; // Si imprime existencias
            cDato = "CANTIDAD"; pcWTITU += MdShared.RPAD(cDato,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4; // Si imprime agrupaciones
            cDato = "AGRU"; pcWTITU += MdShared.RPAD(cDato, piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU += " ";
        }
        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6; // Si imprime resto
            cDato = "RESTO "; pcWTITU += MdShared.RPAD(cDato, piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU += " ";
        }
        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6; // Si imprime tarifas
            cDato = "TARIFA"; pcWTITU += MdShared.RPAD(cDato, piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7; // Si imprime importe
            cDato = "IMPORTE "; pcWTITU += MdShared.RPAD(cDato, piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU += " ";
        }

        if (pcIUnd.trim().equals("1")){
            piWLIN[14] = 3; // Si imprime unidades
            cDato = "UND"; pcWTITU += MdShared.RPAD(cDato,piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU += " ";
        }


        // The header is forced to exactly 48 characters, either cut or right-padded.
        if (pcWTITU.length() > (double)48){
            pcWTITU = pcWTITU.substring(0,48);
        }else{
            pcWTITU = MdShared.RPAD(pcWTITU,48);
        }

    }


    private boolean CargaCABE1(){
        String cTextCabecera, cDato, cDato1;

        boolean lRes = true;
        try{
            cTextCabecera = "Listado Regularizaci\u00f3n"; // Titulo del Listado
            gestorIMP.GrabaTmp("C", 1, "d", cTextCabecera,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            // This resizes pcWTITU to exactly 60 characters and stores the result in the field,
            // replacing the 48-character form built by CargaCABEBT2.
            if (pcWTITU.length() > (double)60){
                pcWTITU = pcWTITU.substring(0,60);
            }else{
                pcWTITU = MdShared.RPAD(pcWTITU,60);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

        }catch(Exception e) {
            Toast toast = Toast.makeText(FrmImpriRegula.this , e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            lRes = false;
        }

        return lRes;
    }

    private boolean CargaCABE2(){
        boolean lRes = true;
        String cDato, cDato1, cTextCabecera;

        try{

            cTextCabecera = "Listado Regularizaci\u00f3n"; // Titulo del Listado
            gestorIMP.GrabaTmp("C", 1, "d", cTextCabecera,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

            // Same layout as CargaCABE1, except the column header is fixed at 48 characters
            // instead of 60.
            if (pcWTITU.length() > (double)48){
                pcWTITU = pcWTITU.substring(0,48);
            }else{
                pcWTITU = MdShared.RPAD(pcWTITU,48);
            }
            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU,
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    "", (float) 0, 0, 0,"");

        }catch(Exception e) {
            Toast toast = Toast.makeText(FrmImpriRegula.this , e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            lRes = false;
        }

        return lRes;

    }

    private boolean CargaCUERPO1(){

        String cCod, cRes, cDes, cResAnt, cUnd, cCan, cAgru, cResto, cTar, cImp, cHayTRZ;
        String cQuery, cTipoNoCalc;

        // Variables calculos agrupaciones
        float dMulti, dDivi, dAgru, dResto, dImp, dCan, dTari;
        float dTar1, dTar2, dTar3, dTar4, dTar5, dTar6, dUndCom, dUndLog, dUndAlm, dUnd;
        int iNeg;

        boolean lRes = true;
        String cNeg;

        int iLin, iPress, iNum = 0;
        String cTipoArt, cCodRes;
        String pcOrdOp = "A.fcArtCodigo, A.fiArtPrese";
        int piNomOp = 1;

        cTipoNoCalc = "2";

        // Sort option "2" orders by short name or description, depending on the agent's name
        // setting. "3" orders by family and subfamily, "4" by regularization line order, and
        // anything else by code. Code and presentation are used as tie-breakers except in option
        // 4.
        pcOrdOp = pcOrd.trim();
        cCodRes = "A.fcArtCodigo";
        if(pcOrdOp.equals("2")){
            if(oAgente.getNomArt().trim().equals("1"))
                pcOrdOp = "A.fcArtRes,  "+cCodRes+", A.fiArtPrese";
            else
                pcOrdOp = "A.fcArtDes, "+cCodRes+", A.fiArtPrese";
        }
        else if(pcOrd.trim().equals("3")){
            //familia y subfamilia
            pcOrdOp = "A.fiArtFam, A.fiArtSubf, "+cCodRes+", A.fiArtPrese";
        }else if(pcOrd.trim().equals("4")){
            //orden de linea de la regularizacion
            pcOrdOp = "B.fiReguLin";
        }
        else {
            pcOrdOp = cCodRes+", A.fiArtPrese";
        }


        try {
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, " +
                    "B.fiReguNum, B.fiReguLin, B.fcReguArti, B.fiReguPress," +
                    "B.fcReguTipArt, B.fdReguCanLog, B.fdReguCan, B.fdReguUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiReguNum = " + piRegularizacion + " ORDER BY " + pcOrdOp;
            Cursor rdr = db.rawQuery(cQuery, null);

            boolean lHayDatos = rdr.moveToFirst();

            cResAnt= "";
            if (lHayDatos) {

                do {

                    iLin = rdr.getInt(4);
                    cCod = rdr.getString(5);
                    iPress = rdr.getInt(6);

                    cDes = rdr.getString(0);
                    // piNomOp is 1, so this reads A.fcArtRes, the short name.
                    cRes = rdr.getString(piNomOp);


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

                    iNeg = 0;
                    // Cargo lineas
                    dTari = 0; cNeg = "0";
                    // A zero multiple, or a variable-type article ("2"), is treated as 1.
                    // Otherwise a zero multiple would make the divisor zero.
                    if(dMulti == 0 || cTipoArt.trim().equals(cTipoNoCalc)){ dMulti = 1;}
                    dAgru = 0; dResto =0 ; dDivi = 0;
                    cHayTRZ = "0";

                    // Calculo de cantidades agrupadas
                    if (cTipoArt.trim().equals(cTipoNoCalc)){
                        // No hay que dividir entre multiplo (articulo variable)
                    }else{
                        if(pcAgru.trim().equals("Consumo")){dDivi = dMulti;}
                        if(pcAgru.trim().equals("Comercial")){dDivi = dMulti*dUndCom;}
                        if(pcAgru.trim().equals("Logistica")){dDivi = dMulti*dUndCom*dUndLog;}
                        if(pcAgru.trim().equals("Almacenaje")){dDivi = dMulti*dUndCom*dUndLog*dUndAlm;}
                        // dDivi stays 0 when pcAgru matches none of the four names, or when a unit
                        // factor is 0. In that case no grouping is done and the group and
                        // remainder stay 0.
                        if(dDivi != 0){
                            // Java's float % takes the sign of the dividend. The quantity is made
                            // positive before splitting and negated afterwards, so the group count
                            // and the remainder share the quantity's sign. For example, -25 with
                            // divisor 12 gives a remainder of 25 % 12 = 1, which then becomes -1.
                            if(dCan < 0){iNeg = 1; dCan = (float)0 - dCan;}
                            dAgru = Trunca(0,dCan / dDivi);
                            dResto = dCan % dDivi;
                            if (iNeg != 0){
                                dCan = (float)0 - dCan; dAgru = (float)0 - dAgru; dResto = (float)0 - dResto;
                            }
                        }
                    }


                    // Calculo valor linea
                    dTari = 0;
                    if(pcVal.trim().equals("Tarifa-1")){dTari = dTar1;}
                    if(pcVal.trim().equals("Tarifa-2")){dTari = dTar2;}
                    if(pcVal.trim().equals("Tarifa-3")){dTari = dTar3;}
                    if(pcVal.trim().equals("Tarifa-4")){dTari = dTar4;}
                    if(pcVal.trim().equals("Tarifa-5")){dTari = dTar5;}
                    if(pcVal.trim().equals("Tarifa-6")){dTari = dTar6;}
                    // If pcVal is not "Tarifa-1" to "Tarifa-6", the price is 0 and so is the line
                    // amount. The amount is rounded to 2 decimals before it is added to the
                    // totals.
                    dImp = MdShared.Redondea(dCan * dTari,2);

                    // Neither total is reset in this method, so calling it again adds to the
                    // earlier sums. pdTOTLI counts article lines only, never lot lines.
                    pdTOTAL += dImp;
                    pdTOTLI +=1;

                    // Si debemos mostrar trazabilidad
                    if ((!pcTipoTRZ.trim().equals("0")) && gestorALMTRZ.HayTRZ(cCod,iPress)){ cHayTRZ = "1";}

                    // Convierto a caracter
                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    // Once the quantity has been formatted, the remainder is printed as 0 whenever
                    // there is not even one whole group.
                    if (dAgru == 0){ dResto =  0;}
                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);

                    if (oAgente.getNomArt().trim().equals( "1") && !cRes.trim().equals( cResAnt)){cDes = cRes;}


                    // cNeg is reset to "0" only for each article row. Lot rows below reuse it, so
                    // they carry the article line's sign flag.
                    if (iNeg == 1){ cNeg = "1";}

                    // Grabo la linea en tabla temporal
                    iNum++;

                    // The line number iNum is shared with the lot rows written after each article.
                    // Each article is therefore followed directly by its lots in the temporary
                    // table.
                    gestorIMP.GrabaTmp("L", iNum, "", "",
                            cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes, cRes, cCan,
                            cUnd, cAgru, cResto, cTar,
                            cImp, cHayTRZ, pcCampos, cTipoArt, cNeg,
                            (float) dImp, (int) dAgru, piDeciCan, pcAgru);
                    // Ahora cargo trazabilidad
                    if ( (pcVerTRZ.trim().equals("1")) && (!pcTipoTRZ.trim().equals("0")) ){

                        cQuery = "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd " +
                                "FROM REGULINTRZ WHERE fiTrzuCod = " + piRegularizacion + " AND fiTrzuLin = " +iLin;
                        Cursor rdrTrz = db.rawQuery(cQuery, null);
                        if (rdrTrz.moveToFirst()){
                            do{
                                // Rellenamos datos de trazabilidad
                                iNum++;
                                // Each lot quantity is regrouped using the parent article's
                                // multiple and unit factors. These were already adjusted for zero
                                // or variable type above.
                                dAgru = 0; dResto = 0; dDivi = 0; iNeg = 0;

                                dCan = rdrTrz.getFloat(5);
                                dUnd = rdrTrz.getFloat(6);

                                // Calculo de cantidades agrupadas
                                if (cTipoArt.trim().equals(cTipoNoCalc)){
                                    // No hay que dividir entre multiplo (articulo variable)
                                }
                                else{
                                    if(pcAgru.trim().equals("Consumo")){dDivi = dMulti;}
                                    if(pcAgru.trim().equals("Comercial")){dDivi = dMulti*dUndCom;}
                                    if(pcAgru.trim().equals("Logistica")){dDivi = dMulti*dUndCom*dUndLog;}
                                    if(pcAgru.trim().equals("Almacenaje")){dDivi = dMulti*dUndCom*dUndLog*dUndAlm;}
                                    if(dDivi != 0){
                                        if(dCan < 0){iNeg = 1; dCan = (float)0 - dCan;}
                                        dAgru = Trunca(0,dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if (iNeg != 0){
                                            dCan = (float)0 - dCan; dAgru = (float)0 - dAgru; dResto = (float)0 - dResto;
                                        }
                                    }
                                }

                                // Convierto a caracter cantidades y u.medida
                                cCan = MdShared.fFormataVer(dCan, piDeciCan); cUnd = MdShared.fFormataVer(dUnd, 0);
                                cAgru = MdShared.fFormataVer(dAgru, 0);
                                if (dAgru == 0){ dResto =  0;}
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);

                                // Lote, fecha caducidad y fecha consumo
                                String cLote = rdrTrz.getString(0);
                                String cFecCad = rdrTrz.getString(1);
                                String cFecCon = rdrTrz.getString(2);
                                // Fecha envasado y fecha fabricacion
                                String cFecEnv = rdrTrz.getString(3);
                                String cFecFab = rdrTrz.getString(4);
                                // In a lot row, the description slots hold the expiry and
                                // consumption dates, and the tariff and amount slots hold the
                                // packing and manufacture dates. The numeric amount argument
                                // receives the remainder rather than an amount.
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote,
                                        cFecCad, cFecCon, "",
                                        cCan, cUnd, cAgru,
                                        cResto, cFecEnv, cFecFab,
                                        "", pcCampos, cTipoArt,
                                        cNeg, (float) dResto,
                                        (int) dAgru, piDeciCan, pcAgru);
                            }while(rdrTrz.moveToNext());

                        }
                        rdrTrz.close();

                    }
                }while(rdr.moveToNext());
            }
            rdr.close();

            // iNum counts both article and lot rows, so it is 0 only when the query returned no
            // article rows.
            if (iNum == 0){
                AvisoSale("Listado Regularizaci\u00f3n","No existen datos en las acotaciones",cResAnt);
            }

        }catch(Exception e) {
            Toast toast = Toast.makeText(FrmImpriRegula.this , e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        return lRes;

    }
}
