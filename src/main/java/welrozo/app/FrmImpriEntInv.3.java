package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;
import welrozo.bbdd.GestorInventaTRZ;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;
import welrozo.beans.TmpImp;

/*
 * Routines that load the rows and totals of the inventory entry report.
 */
public class FrmImpriEntInv extends Activity{

    private static String pcIImp;

    private SQLiteDatabase db;
    private GestorTmpImpInv gestorIMP;
    private GestorInventaTRZ gestorINVENTATRZ;

    private Agente oAgente;

    private String pcCampos;

    private String pcVal ;

    private String pcAgru;
    private String pcOrd;
    private String pcVerTRZ;

    private int piDeciPre;
    private int piDeciCan;

    private String pcTipoTRZ;
    /**
     * Sum of rounded line amounts. It grows with every load call.
     */
    private float pdTOTAL;
    /**
     * Count of article lines, not counting lot rows.
     */
    private float pdTOTLI;

    TmpImp oTmpImp;
    private boolean      plExcell      = false;

    /**
     * Excel rows gathered by CargaCUERPO1, in print order.
     */
    ArrayList<TmpImp> arrTmp   = new ArrayList();

    /**
     * Receives pdTOTAL only when the footer line is written.
     */
    private float        pdTOTALINVEN  = 0; // totalizado del inventario

    /**
     * Loads the report lines into the print table: one row per inventory article, followed by its
     * lot rows when lot printing is on. It also feeds the Excel list and adds to pdTOTAL and
     * pdTOTLI.
     */
    private boolean CargaCUERPO1 () {
        final String fmtrando = "%03d";
        float             dDivi, dCan, dUnd, dTari, dImp;
        float             dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        float             dMulti, dUndCom, dUndLog, dUndAlm;
        float             dAgru, dResto;
        String            cCod, cDes, cRes, cCan, cUnd, cAgru, cTar, cImp, cNeg, cResto, cHayTRZ;
        int               iNum, iPress;
        String            cTipoArt, cQuery;
        Cursor            rdr;
        boolean           lRes = true, lNeg;
        String            cOrden = "ORDER BY A.fcArtCodigo, A.fiArtPrese";

        iNum = 0;
        // Order "2" sorts by short name when the agent shows short names, otherwise by
        // description. "3" sorts by family and subfamily, and "4" by the inventory index. Any
        // other value keeps the code and presentation order.
        if ( pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1"))
                cOrden = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            else
                cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
        }
        else if ( pcOrd.trim().equals("3"))
            cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.trim().equals("4"))
            cOrden = "ORDER BY fiInv_Ind";
        int colRes = 1;

        try {
            // Column positions read below: 0 description, 1 short name, 3 article type, 4 code, 5
            // presentation, 6 units, 7 quantity, 8 multiplier, 10 to 12 unit factors, 18 to 23
            // tariffs. The inner join drops inventory rows with no matching article, and the left
            // join keeps rows that have no default image.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt," +
                    " B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, " +
                    "A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, " +
                    "A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img" +
                    " FROM (Articulos as A "
                    + "INNER JOIN Inventa as B "
                    + "On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) "
                    + "LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    + cOrden;
            rdr = db.rawQuery(cQuery, null);
            if  ( rdr.moveToFirst() ) {
                do {
                    lNeg      = false;
                    dTari     = 0;
                    cNeg      = "0";
                    cCod      = rdr.getString( 4 ) ;
                    iPress    =  rdr.getInt( 5  );
                    cDes      = rdr.getString( 0 ) ;
                    cRes      = rdr.getString(colRes) ;
                    dMulti    = rdr.getFloat( 8  );
                    dUndCom   = rdr.getFloat( 10  );
                    dUndLog   = rdr.getFloat( 11  );
                    dUndAlm   = rdr.getFloat( 12 );
                    cTipoArt  = rdr.getString(3) ;
                    dTar1     = rdr.getFloat( 18 );
                    dTar2     = rdr.getFloat( 19 );
                    dTar3     = rdr.getFloat( 20 );
                    dTar4     = rdr.getFloat( 21 );
                    dTar5     = rdr.getFloat( 22 );
                    dTar6     = rdr.getFloat( 23 );
                    // Cantidad
                    dCan      = rdr.getFloat( 7  );
                    // Unidades
                    dUnd      = rdr.getFloat( 6  );
                    // Multiplicador 1 si es 0 o tipo 2
                    if ( dMulti == 0 || cTipoArt.trim().equals( "2") )
                        dMulti = 1;
                    dResto   = 0;
                    dAgru    = 0;
                    dDivi    = 0;
                    cHayTRZ  = "0";
                    // Obtener el n_agrupaciones y el resto
                    if ( ! cTipoArt.trim().equals( "2" ) ) {

                        // The divisor grows with each grouping level. For example, with dMulti 6
                        // and dUndCom 4, "Comercial" gives 24. A pcAgru value matching none of the
                        // four leaves dDivi at 0, so the line shows no groups and no remainder.
                        if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                        if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                        if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                        if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        if ( dDivi != 0 ) {
                            // The sign is removed so the truncation and the remainder work on the
                            // magnitude only. All three values get the sign back below. For
                            // example, dCan -50 with dDivi 24 gives 2 groups and 2 left over,
                            // which become -2 and -2.
                            if ( dCan < 0 ) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            dAgru  = (float) Trunca( 0, dCan / dDivi);
                            dResto = dCan % dDivi;
                            if ( lNeg ) {
                                dCan  = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }
                    if ( pcVal.trim().equals( "Tarifa-1" )) dTari = dTar1;
                    if ( pcVal.trim().equals( "Tarifa-2" )) dTari = dTar2;
                    if ( pcVal.trim().equals( "Tarifa-3" )) dTari = dTar3;
                    if ( pcVal.trim().equals( "Tarifa-4" )) dTari = dTar4;
                    if ( pcVal.trim().equals( "Tarifa-5" )) dTari = dTar5;
                    if ( pcVal.trim().equals( "Tarifa-6" )) dTari = dTar6;
                    // The amount uses the quantity dCan, not the units, times the tariff picked by
                    // pcVal. An unmatched pcVal leaves dTari at 0, so the amount is 0 but the line
                    // is still counted in pdTOTLI.
                    dImp = MdShared.Redondea( dCan * dTari, 2);
                    // Both totals only add up here and are never reset in this method, so every
                    // call adds to what earlier calls left.
                    pdTOTAL += dImp;
                    pdTOTLI += 1;
                    // Lot data is looked up only when pcVerTRZ is "1" and pcTipoTRZ is not "0".
                    // The same test guards the InvTRZ query below.
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {
                        if ( gestorINVENTATRZ.HayTRZ (cCod, iPress) )
                            cHayTRZ = "1";
                    }
                    // Formatear
                    cCan = MdShared.fFormataVer( dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer( dUnd, 0);
                    cAgru = MdShared.fFormataVer( dAgru, 0);
                    // A remainder is shown only when at least one whole group exists. For example,
                    // dCan 10 with dDivi 24 gives 0 groups, and the remainder of 10 is cleared to
                    // 0.
                    if ( dAgru == 0 ) dResto = 0;
                    cResto = MdShared.fFormataVer( dResto, piDeciCan);
                    cTar = MdShared.fFormataVer( dTari, piDeciPre);
                    cImp = MdShared.fFormataVer( dImp, 2);
                    // When the agent is set to show short names, a non-blank short name replaces
                    // the description on the printed line.
                    if ( oAgente.getNomArt().trim().equals( "1") && ! cRes.trim().equals(""))
                        cDes = cRes;
                    if ( lNeg ) cNeg = "1";
                    // A single counter numbers both the article rows and the TRZ rows written
                    // after them, which keeps each lot right below its article. It also serves as
                    // the "no data" check after the loop.
                    iNum++;
                    // The code is printed as code/presentation, with the presentation padded to
                    // three digits. For example, presentation 7 gives "/007".
                    gestorIMP. GrabaTmp("L",iNum,"", "",
                            cCod + "/" + String.format(Locale.getDefault(), fmtrando, iPress), cDes,cRes,
                            cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos,
                            cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                    // Datos para exportar a Excel
                    if (plExcell) {
                        String coda = cCod + "/" + String.format(Locale.getDefault(), fmtrando, iPress);
                        oTmpImp = new TmpImp(0, "L", iNum,"", "",coda, cDes, cRes,
                                cCan, cUnd, cAgru, cResto, cTar, cImp, dImp,BuscarEAN (cCod,iPress));
                        arrTmp.add(oTmpImp);
                    }
                    // Buscar TRZ
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {
                        // The article code is bound as a parameter, while the presentation is an
                        // int and is appended as text.
                        cQuery = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?" +
                                " AND InvTRZ.fiTrzPress = " + iPress;
                        Cursor rdr2 = db.rawQuery(cQuery, new String[]{ cCod });
                        if  ( rdr2.moveToFirst() ) {
                            do {
                                // TRZ rows reuse cNeg from their article line, since cNeg is not
                                // set again inside this loop even when lNeg changes.
                                iNum++;
                                dAgru = 0 ; dResto = 0; dDivi = 0;
                                // InvTRZ is read with SELECT *, so these positions (4 units, 6
                                // quantity, 7 to 11 lot and dates) depend on the column order of
                                // the table.
                                dCan = rdr2.getFloat( 6  );
                                dUnd = rdr2.getFloat( 4  );
                                lNeg = false;
                                // Obtener el n_agrupaciones y el resto
                                if ( ! cTipoArt.trim().equals( "2" ) ) {

                                    if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                                    if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                                    if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                                    if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;

                                    if ( dDivi != 0 ) {
                                        if ( dCan < 0 ) {
                                            lNeg = true;
                                            dCan = 0 - dCan;
                                        }
                                        dAgru  = (float) Trunca( 0, dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if ( lNeg ) {
                                            dCan  = 0 - dCan;
                                            dAgru = 0 - dAgru;
                                            dResto = 0 - dResto;
                                        }
                                    }
                                }
                                // Formatear
                                cCan = MdShared.fFormataVer( dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer( dUnd, 0);
                                cAgru = MdShared.fFormataVer( dAgru, 0);
                                if ( dAgru == 0 ) dResto = 0;
                                cResto = MdShared.fFormataVer( dResto, piDeciCan);
                                // Datos trz
                                String cLote   = rdr2.getString(7);
                                String cFecCad = rdr2.getString(8);
                                String cFecCon = rdr2.getString(9);
                                String cFecEnv = rdr2.getString(10);
                                String cFecFab = rdr2.getString(11);
                                gestorIMP. GrabaTmp("L",iNum,"TZ",cLote,cFecCad,
                                        cFecCon,"", cCan, cUnd, cAgru, cResto,
                                        cFecEnv, cFecFab, "", pcCampos, cTipoArt,
                                        cNeg, dResto, (int) dAgru, piDeciCan, pcAgru);
                                if (plExcell){
                                    oTmpImp = new TmpImp(0,"L",iNum,"TZ", cLote, cFecCad, cFecCon, "",
                                            cCan,cUnd, cAgru, cResto, cFecEnv, cFecFab,  0,"");
                                    arrTmp.add(oTmpImp);
                                }
                            } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                    }
                    colRes = 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // If no row was written, the user is warned that the filters match no data.
            if ( iNum == 0 )
                AvisoSale( "Listado entrada inventario","No existen datos en las acotaciones","");

        } catch (Exception e) {
            // Any failure ends the whole load. Its message is shown and false is returned, while
            // the rows already written stay in the print table.
            Toast.makeText( this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same load as CargaCUERPO1, but it builds no Excel rows.
     */
    private boolean CargaCUERPO2 () {
        float           dDivi, dCan, dUnd, dTari, dImp;
        float           dTar1, dTar2, dTar3, dTar4, dTar5, dTar6;
        float           dMulti, dUndCom, dUndLog, dUndAlm;
        float           dAgru, dResto;
        String          cCod, cDes, cRes, cCan, cUnd, cAgru, cTar, cImp, cNeg;
        String          cQuery, cResto, cHayTRZ;
        int             iNum, iPress;
        String          cTipoArt;
        Cursor          rdr;
        boolean         lRes = true, lNeg;
        String          cOrden = "ORDER BY A.fcArtCodigo, A.fiArtPrese";

        iNum = 0;
        if ( pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1"))
                cOrden = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            else
                cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
        }
        else if ( pcOrd.trim().equals("3"))
            cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.trim().equals("4"))
            cOrden = "ORDER BY fiInv_Ind";


        try {
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt," +
                    " B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, " +
                    "A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, " +
                    "A.fiArtAgCsM, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img" +
                    " FROM (Articulos as A "
                    + "INNER JOIN Inventa as B "
                    + "On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress) "
                    + "LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
                    + cOrden;
            rdr = db.rawQuery(cQuery, null);
            int colRes = 1;
            if  ( rdr.moveToFirst() ) {
                do {
                    lNeg      = false;
                    dTari     = 0;
                    cNeg      = "0";
                    cCod      = rdr.getString( 4 ) ;
                    iPress    =  rdr.getInt( 5  );
                    cDes      = rdr.getString( 0 ) ;
                    cRes      = rdr.getString(colRes) ;
                    dMulti    = rdr.getFloat( 8  );
                    dUndCom   = rdr.getFloat( 10  );
                    dUndLog   = rdr.getFloat( 11  );
                    dUndAlm   = rdr.getFloat( 12 );
                    cTipoArt  = rdr.getString(3) ;
                    dTar1     = rdr.getFloat( 18 );
                    dTar2     = rdr.getFloat( 19 );
                    dTar3     = rdr.getFloat( 20 );
                    dTar4     = rdr.getFloat( 21 );
                    dTar5     = rdr.getFloat( 22 );
                    dTar6     = rdr.getFloat( 23 );
                    // Cantidad
                    dCan      = rdr.getFloat( 7  );
                    // Unidades
                    dUnd      = rdr.getFloat( 6  );
                    // Multiplicador 1 si es 0 o tipo 2
                    if ( dMulti == 0 || cTipoArt.trim().equals( "2") )
                        dMulti = 1;
                    dResto   = 0;
                    dAgru    = 0;
                    dDivi    = 0;
                    cHayTRZ  = "0";
                    // Obtener el n_agrupaciones y el resto
                    if ( ! cTipoArt.trim().equals( "2" ) ) {

                        if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                        if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                        if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                        if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                        if ( dDivi != 0 ) {
                            if ( dCan < 0 ) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            // Same sign handling as the other loader: it works on the magnitude,
                            // then all three values get the sign back.
                            dAgru  = (float) Trunca( 0, dCan / dDivi);
                            dResto = dCan % dDivi;
                            if ( lNeg ) {
                                dCan  = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }
                    if ( pcVal.trim().equals( "Tarifa-1" )) dTari = dTar1;
                    if ( pcVal.trim().equals( "Tarifa-2" )) dTari = dTar2;
                    if ( pcVal.trim().equals( "Tarifa-3" )) dTari = dTar3;
                    if ( pcVal.trim().equals( "Tarifa-4" )) dTari = dTar4;
                    if ( pcVal.trim().equals( "Tarifa-5" )) dTari = dTar5;
                    if ( pcVal.trim().equals( "Tarifa-6" )) dTari = dTar6;
                    // The amount is quantity times the chosen tariff, rounded to 2 decimals. An
                    // unknown pcVal gives 0 while the line is still counted.
                    dImp = MdShared.Redondea( dCan * dTari, 2);
                    pdTOTAL += dImp;
                    pdTOTLI += 1;
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {
                        if ( gestorINVENTATRZ.HayTRZ (cCod, iPress) )
                            cHayTRZ = "1";
                    }
                    // Formatear
                    cCan = MdShared.fFormataVer( dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer( dUnd, 0);
                    cAgru = MdShared.fFormataVer( dAgru, 0);
                    // As in the other loader, a remainder is kept only when at least one whole
                    // group exists.
                    if ( dAgru == 0 ) dResto = 0;
                    cResto = MdShared.fFormataVer( dResto, piDeciCan);
                    cTar = MdShared.fFormataVer( dTari, piDeciPre);
                    cImp = MdShared.fFormataVer( dImp, 2);
                    if ( oAgente.getNomArt().trim().equals( "1") && ! cRes.trim().equals(""))
                        cDes = cRes;
                    if ( lNeg ) cNeg = "1";
                    iNum++;
                    gestorIMP. GrabaTmp("L",iNum,"", "",
                            cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes,cRes,
                            cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos,
                            cTipoArt, cNeg,dImp, (int) dAgru, piDeciCan, pcAgru);

                    // Buscar TRZ
                    if ( pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {

                        cQuery = "SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ?" +
                                " AND InvTRZ.fiTrzPress = " + iPress;
                        Cursor rdr2 = db.rawQuery(cQuery, new String[]{ cCod });
                        if  ( rdr2.moveToFirst() ) {
                            do {
                                // The counter is shared with the article rows, so lot rows follow
                                // their article in sequence.
                                iNum++;
                                dAgru = 0 ; dResto = 0; dDivi = 0;
                                // These positions depend on the column order of InvTRZ, because
                                // the query uses SELECT *.
                                dCan = rdr2.getFloat( 6  );
                                dUnd = rdr2.getFloat( 4  );
                                lNeg = false;
                                // Obtener el n_agrupaciones y el resto
                                if ( ! cTipoArt.trim().equals( "2" ) ) {

                                    if ( pcAgru.trim().equals( "Consumo") ) dDivi = dMulti;
                                    if ( pcAgru.trim().equals( "Comercial") ) dDivi = dMulti * dUndCom;
                                    if ( pcAgru.trim().equals( "Logistica") ) dDivi = dMulti * dUndCom * dUndLog;
                                    if ( pcAgru.trim().equals( "Almacenaje") ) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;

                                    if ( dDivi != 0 ) {
                                        if ( dCan < 0 ) {
                                            lNeg = true;
                                            dCan = 0 - dCan;
                                        }
                                        dAgru  = (float) Trunca( 0, dCan / dDivi);
                                        dResto = dCan % dDivi;
                                        if ( lNeg ) {
                                            dCan  = 0 - dCan;
                                            dAgru = 0 - dAgru;
                                            dResto = 0 - dResto;
                                        }
                                    }
                                }
                                // Formatear
                                cCan = MdShared.fFormataVer( dCan, piDeciCan);
                                cUnd = MdShared.fFormataVer( dUnd, 0);
                                cAgru = MdShared.fFormataVer( dAgru, 0);
                                if ( dAgru == 0 ) dResto = 0;
                                cResto = MdShared.fFormataVer( dResto, piDeciCan);
                                // Datos trz
                                String cLote   = rdr2.getString(7);
                                String cFecCad = rdr2.getString(8);
                                String cFecCon = rdr2.getString(9);
                                String cFecEnv = rdr2.getString(10);
                                String cFecFab = rdr2.getString(11);
                                gestorIMP. GrabaTmp("L",iNum,"TZ",cLote,cFecCad,
                                        cFecCon,"", cCan, cUnd, cAgru, cResto,
                                        cFecEnv, cFecFab, "", pcCampos, cTipoArt,
                                        cNeg, dResto, (int) dAgru, piDeciCan, pcAgru);
                            } while (rdr2.moveToNext());
                        }
                        rdr2.close();
                    }
                    colRes = 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            if ( iNum == 0 )
                AvisoSale( "Listado entrada inventario","No existen datos en las acotaciones","");

        } catch (Exception e) {
            Toast.makeText( this, e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Writes the total line only when pcIImp is "1". pdTOTALINVEN is copied from pdTOTAL only in
     * that case, so otherwise it keeps its earlier value.
     */
    private  boolean CargaPIE1() {
        String    cDato;
        boolean   lRes = true;

        try {
            if ( pcIImp.trim().equals("1")) {
                cDato = "TOTAL ENTRADA INVENTARIO: " +
                        MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", cDato,
                        "", "", "", "", "", "", "","","", "", "", "", "",0,0,0,"");
                pdTOTALINVEN = pdTOTAL;
            }
        } catch (Exception e) {
            // Failures here return false without telling the user.
            lRes = false;
        }
        return lRes;
    }

 }
