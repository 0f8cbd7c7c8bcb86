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
import welrozo.beans.MdShared;

public class FrmImpriRecarga extends Activity implements ReceiveListener {

    private GestorTmpImpInv     gestorIMP;
    private SQLiteDatabase      db;

    private float pdTOTAL,
                  pdTOTLI;

    private String pcCampos,
                   pcOrd,
                   pcAgru,
                   pcVal,
                   pcTipoTRZ,
                   pcVerTRZ;

    private Agente oAgente;

    private int piDeciCan,
                piDeciPre;

    int piRecarga;

    private GestorAlmacenTRZ gestorALMTRZ;


    /**
     * Writes one temporary print row for each Traslin line of recarga piRecarga, plus optional TZ
     * rows. Returns false only when an exception is caught.
     */
    private boolean CargaCUERPO2(){
             boolean     result = true;
             String      cSql,
                         cTra,
                         cCodArt,
                         cNomArt,
                         cCan,
                         cTar,
                         cUnd,
                         cAgru,
                         cResto,
                         cImp,
                         cHayTrz,
                         cNegat,
                         cDescripArt,
                         cTipoArt,
                         cFecCad,
                         cFecCon,
                         cFecEnv,
                         cFecFab,
                         cTmp3,
                         cOrd;
             int         iNum,iLin,iPres;
             float       dCan,dResto,dUnd, dTar, dUnLog, dUnAlm, dUnCOM, dAgAlma,dPaso,dAgru,dImp,
                         dTar1,dTar2,dTar3,dTar4,dTar5,dTar6;
             boolean     bNeg;
             Cursor      c,cCurTrz;

        // The default order is by code and presentation. Values of pcOrd other than 2, 3 or 4 keep
        // this order.
        cOrd    = "A.fcArtCodigo, A.fiArtPrese";
        cTmp3   ="2";
        if(pcOrd.trim().equals("2")){
            if(oAgente.getNomArt().trim().equals("1")){
                cOrd    = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese" ;
            }
            else{
                cOrd    = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese" ;
            }
            }
        else if(pcOrd.trim().equals("3")){
                 cOrd    = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
             }
        else if(pcOrd.trim().equals("4")){  			//// Orden original tabla
                cOrd    = "B.fiTralLin";
             }
        iNum = 0;
        try {
             // Result columns are read by position below (4 = line, 5 = article, 9 = quantity,
             // 22-27 = tariffs), so adding or reordering select columns shifts every index.
             cSql =  "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, " +
                     "B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                     "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                     "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                     "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, " +
                     "C.fcArtImgFich as Img " +
                     "FROM (Articulos as A " +
                     "INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                     "LEFT OUTER JOIN ARTIMG AS C " +
                     "ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                     "WHERE fiTralNum = " + piRecarga + " ORDER BY " + cOrd;

             c = db.rawQuery(cSql, null);


             int iCol=1;
             if (c.moveToFirst()) {
                 do {
                     iCol  = 1;

                     iLin        = c.getInt(4);
                     cCodArt     = c.getString(5);
                     iPres       = c.getInt(6);

                     cDescripArt = c.getString(0);
                     cNomArt     = c.getString(iCol);
                     dAgAlma     = c.getFloat(11);

                     dUnCOM      = c.getFloat(13);
                     dUnLog      = c.getFloat(14);
                     dUnAlm      = c.getFloat(15);
                     cTipoArt    = c.getString(21);

                     dTar1       = c.getFloat(22);
                     dTar2       = c.getFloat(23);
                     dTar3       = c.getFloat(24);
                     dTar4       = c.getFloat(25);
                     dTar5       = c.getFloat(26);
                     dTar6       = c.getFloat(27);

                     dCan        = c.getFloat(9);
                     dUnd        = c.getFloat(10);
                     bNeg        = false;
                     dTar        = 0;
                     cNegat      = "0";

                     ///// Calculos de cantidad,agrupados,resto

                     if (dAgAlma == 0 || cTipoArt.trim().equals(cTmp3))  dAgAlma  = 1;

                     dAgru       = 0;
                     dResto      = 0;
                     dPaso       = 0;
                     cHayTrz     = "0";

                     // Type "2" articles skip grouping, so their dAgru and dResto stay 0.
                     if ( !cTipoArt.trim().equals(cTmp3) ){
                       if (pcAgru.trim().equals("Consumo"))      dPaso = dAgAlma;
                       if (pcAgru.trim().equals("Comercial"))    dPaso = dAgAlma * dUnCOM;
                       if (pcAgru.trim().equals("Logistica"))    dPaso = dAgAlma * dUnCOM * dUnLog;
                       if (pcAgru.trim().equals("Almacenaje"))   dPaso = dAgAlma * dUnCOM * dUnLog * dUnAlm;

                       // dPaso stays 0 when pcAgru matches none of the four names or a unit factor
                       // is 0. This keeps the division and modulo from running with a zero
                       // divisor.
                       if (dPaso != 0) {
                           ///// Siempre trabaja en valor Absolutos
                           if (dCan < 0) {
                               bNeg    = true;
                               dCan    = 0 - dCan;
                           }

                          ///// Cantidad Agrupadda
                          dAgru       = Trunca(0,dCan / dPaso);
                          dResto      = dCan % dPaso;

                          // The sign is put back on all three values. Example: dCan -25, dPaso 12
                          // gives 25 / 12, so dAgru 2 and dResto 1, stored as -25, -2 and -1.
                          if (bNeg) {
                              dCan    = 0 - dCan;
                              dAgru   = 0 - dAgru;
                              dResto  = 0 - dResto;
                          }
                      }
                  }// Comprueba el Articulo no es servicio.

                  // If pcVal matches no tariff, dTar stays 0 and the line amount is 0.
                  if (pcVal.trim().equals("Tarifa-1")) dTar  = dTar1 ;
                  if (pcVal.trim().equals("Tarifa-2")) dTar  = dTar2 ;
                  if (pcVal.trim().equals("Tarifa-3")) dTar  = dTar3 ;
                  if (pcVal.trim().equals("Tarifa-4")) dTar  = dTar4 ;
                  if (pcVal.trim().equals("Tarifa-5")) dTar  = dTar5 ;
                  if (pcVal.trim().equals("Tarifa-6")) dTar  = dTar6 ;

                  // The amount is rounded to 2 decimals before it is summed. pdTOTAL and pdTOTLI
                  // are not reset here, so they keep adding up across calls.
                  dImp = MdShared.Redondea(dCan * dTar, 2);
                  pdTOTAL = pdTOTAL + dImp;
                  pdTOTLI = pdTOTLI + 1;

                  // Stock traceability is checked only when a traceability type is set.
                  if(!pcTipoTRZ.trim().equals("0") && gestorALMTRZ.HayTRZ(cCodArt, iPres))
                      cHayTrz = "1";
                  cCan        = MdShared.fFormataVer(dCan,piDeciCan);
                  cUnd        = MdShared.fFormataVer(dUnd,0);
                  cAgru       = MdShared.fFormataVer(dAgru,0);
                  // With no full group the remainder equals the whole quantity, so it is shown as
                  // 0 instead. Example: dCan 5, dPaso 12 gives dAgru 0 and remainder 0.
                  if(dAgru==0) dResto = 0;
                  cResto      = MdShared.fFormataVer(dResto,piDeciCan);
                  cTar        = MdShared.fFormataVer(dTar,piDeciPre);
                  cImp        = MdShared.fFormataVer(dImp,2);

                /////  Grabamos en Tabla temporal  ////
                  if(oAgente.getNomArt().trim().equals("1") && !cNomArt.trim().equals("")){
                            // The short name replaces the description only for agents with NomArt
                            // "1" and only when it is not blank.
                            cDescripArt = cNomArt;
                  }
                  // cNegat is not reset for TZ rows, so they carry the sign flag of their parent
                  // line.
                  if(bNeg) cNegat="1";

                  // One counter numbers both article rows and their TZ rows, so each TZ row
                  // follows its parent in the temporary table.
                  iNum = iNum + 1;
                  // The presentation is padded to 3 digits. Example: article ABC with presentation
                  // 7 gives "ABC/007".
                  gestorIMP.GrabaTmp("L",iNum,"","",cCodArt + "/" + String.format(Locale.getDefault(), "%03d", iPres),
                    cDescripArt,cNomArt,cCan,cUnd,cAgru,cResto,cTar,cImp,cHayTrz,pcCampos,cTipoArt,cNegat,dImp,(int)dAgru,piDeciCan,pcAgru);

		  // TZ rows are listed only when showing them is enabled and a traceability type is set.
		  if(pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")){
                    cSql = "SELECT fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab, fdTrzlCan, fdTrzlUnd " +
                           "FROM TRASLINTRZ " +
                            "WHERE TrasLinTRZ.fiTrzlCod = " + piRecarga + " AND TrasLinTRZ.fiTrzlLin = " + iLin;
                    cCurTrz = db.rawQuery(cSql, null);

                    if(cCurTrz.moveToFirst()){
                        do{
                            iNum  = iNum + 1;
                            // TZ quantities are grouped with the unit factors of the parent
                            // article.
                            dAgru = 0;
                            dResto = 0;
                            dPaso = 0 ;

                            dCan = cCurTrz.getFloat(5);
                            dUnd = cCurTrz.getFloat(6);
                            bNeg = false;

		            if(!cTipoArt.trim().equals(cTmp3)){
                              if (pcAgru.trim().equals("Consumo"))      dPaso = dAgAlma;
                              if (pcAgru.trim().equals("Comercial"))    dPaso = dAgAlma * dUnCOM;
                              if (pcAgru.trim().equals("Logistica"))    dPaso = dAgAlma * dUnCOM * dUnLog;
                              if (pcAgru.trim().equals("Almacenaje"))   dPaso = dAgAlma * dUnCOM * dUnLog * dUnAlm;

                              if (dPaso != 0) {
                                  ///// Siempre trabaja en valor Absolutos
                                  if (dCan < 0) {
                                      bNeg    = true;
                                      dCan    = 0 - dCan;
                                  }

                                 ///// Cantidad Agrupadda
                                 dAgru       = Trunca(0,dCan / dPaso);
                                 dResto      = dCan % dPaso;

                                 if (bNeg) {
                                     dCan    = 0 - dCan;
                                     dAgru   = 0 - dAgru;
                                     dResto  = 0 - dResto;
                                 }
                             }
                            }// Comprueba el Articulo no es servicio.

                            cCan        = MdShared.fFormataVer(dCan,piDeciCan);
                            cUnd        = MdShared.fFormataVer(dUnd,0);
                            cAgru       = MdShared.fFormataVer(dAgru,0);
                            if(dAgru==0) dResto = 0;
                            cResto      = MdShared.fFormataVer(dResto,piDeciCan);

                            // TZ rows put the lot and dates in the slots that article rows use for
                            // code, description, price and amount. Their amount is 0, so they
                            // never change the totals.
                            cTra        = cCurTrz.getString(0);
                            cFecCad     = cCurTrz.getString(1);
                            cFecCon     = cCurTrz.getString(2);
                            cFecEnv     = cCurTrz.getString(3);
                            cFecFab     = cCurTrz.getString(4);

                            /////  Grabamos en Tabla temporal  ////
                            gestorIMP.GrabaTmp("L",iNum,"TZ",cTra,cFecCad, cFecCon,"",cCan,cUnd,cAgru,cResto,cFecEnv,cFecFab,"",pcCampos,
                                    cTipoArt,cNegat,0.00f,(int)dAgru,piDeciCan,pcAgru);

                        }
                        while(cCurTrz.moveToNext());
                    }
                    // Each line's TZ cursor is closed before the next line is read.
                    cCurTrz.close();
                }
            } while (c.moveToNext());
        }
        c.close();
        // When iNum is still 0, the query returned no lines.
        if(iNum==0)
            AvisoSale("Listado recarga","No existen datos en las acotaciones","");

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return result;
   }

}
