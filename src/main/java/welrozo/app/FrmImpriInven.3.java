package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.Almacen;
import welrozo.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener  {

    private SQLiteDatabase db;
    private GestorArt gestorArt;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorTmpImpInv gestorIMP;
    private Almacen oAlmacen;
    private String pcWTITU;
    private String pcOrd;
    private String pcExi;
    private String pcCampos;
    private String pcVerTRZ;
    private String pcTipoTRZ;
    private String pcAgru;
    private String pcVal;
    private float pdTOTAL;
    private float pdTOTLI;
    private Agente oAgente;
    private int piDeciCan;
    private int piDeciPre;

    /**
     * Builds the header and footer for the 48-column layout. It returns false and shows the error
     * if writing fails.
     */
    private boolean CargaCABE2() {
        boolean lRes = true;
        String cDato;
        String cDato1;
        try {
            gestorIMP.GrabaTmp("C",1,"","Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            // Fecha
            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // The 47 characters plus the trailing space give 48, the same width the footer is cut
            // or padded to.
            cDato1 = MdShared.LPAD(cDato, 47) + " ";
            gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","","","","","",0,0,0,"");
            // Pie
            if (pcWTITU.length() > 48) { pcWTITU = pcWTITU.substring(0, 48); }
            else pcWTITU = MdShared.RPAD(pcWTITU, 48);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");

        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), 1).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Same as CargaCABE2, but sized for the 40-column Epson layout.
     */
    private boolean CargaCABEEpson() {
        boolean lRes = true;
        String cDato;
        String cDato1;
        try {
            gestorIMP.GrabaTmp("C",1,"","Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            // Fecha
            cDato = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // The 39 characters plus the trailing space give 40, matching the 40-character footer.
            cDato1 = MdShared.LPAD(cDato, 39) + " ";
            gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","","","","","","","","","","","",0,0,0,"");
            // Pie
            if (pcWTITU.length() > 40) { pcWTITU = pcWTITU.substring(0, 40); }
            else pcWTITU = MdShared.RPAD(pcWTITU, 40);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");

        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), 1).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Writes one line per article that passes the stock filter, each followed by its lot lines
     * when requested. It adds to pdTOTAL and pdTOTLI and returns false on any error.
     */
    private boolean CargaCUERPO1() {
        int iNum = 0;
        boolean lRes = true;
        boolean lNeg=false;
        String cTipoArt;
        String cQuery;
        // Code and presentation are always the last sort keys. Option "2" sorts by the short or
        // the full name, as the agent prefers, and option "3" sorts by family and subfamily.
        String cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
               cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
            else {
               cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        }
        else if (pcOrd.trim().equals("3")) {
            cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        try {
            cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, " +
                     "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, "+
                     "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, " +
                     "Articulos.fcArtTipArt, " +
                     "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, " +
                     "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, " +
                     "Almacen.fdAlmCan, Almacen.fdAlmUni, " +
                     "Almacen.fcAlmDOS " +
                     "FROM Almacen, Articulos " +
                     "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND " +
                     "Almacen.fiAlmPres = Articulos.fiArtPrese AND " +
                     "Almacen.fcAlmDOS = '0' " +
                     "ORDER BY " + cOrden;

            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) { do {
                   String cCod = rdr.getString(0);
                   int iPress = rdr.getInt(1);
                   String cDes = rdr.getString(2);
                   String cRes = rdr.getString(3); // Resumido
                   float dMulti = rdr.getFloat(4);
                   float dUndCom = rdr.getFloat(6);
                   float dUndLog = rdr.getFloat(7);
                   float dUndAlm = rdr.getFloat(8);

                   cTipoArt = rdr.getString(9);
                   float dTar1 = rdr.getFloat(10);
                   float dTar2 = rdr.getFloat(11);
                   float dTar3 = rdr.getFloat(12);
                   float dTar4 = rdr.getFloat(13);
                   float dTar5 = rdr.getFloat(14);
                   float dTar6 = rdr.getFloat(15);
                   float dCan = rdr.getFloat(16);
                   float dUnd = rdr.getFloat(17);
                   boolean lOk = true;
                   float dTari = 0;
                   float dImp = 0;
                   lNeg = false;
                   String cNeg = "0";
                   // A zero multiplier, or article type "2", is forced to 1 so the divisors built
                   // from it are never zero.
                   if (dMulti == 0 || cTipoArt.trim().equals("2")) dMulti = 1;
                   // Acumula en un solo almacen
                   if (leeAlmacen(cCod, iPress, "1")) {
                      dCan += oAlmacen.getdCan();
                      dUnd += oAlmacen.getdUnd();
                   }
                   // Filtro por tipo de existencias
                   if (pcExi.trim().equals("Positivas")  && dCan <=0) lOk = false;
                   if (pcExi.trim().equals("Negativas")  && dCan >=0) lOk = false;
                   if (pcExi.trim().equals("No a cero")  && dCan ==0) lOk = false;
                   if (pcExi.trim().equals("Sin existencias")  && dCan !=0) lOk = false;

                   if (lOk) {
                      float dAgru = 0;
                      float dResto = 0;
                      String cHayTRZ = "0";
                      float dDivi = 0;
                      // Lineas
                      if (!cTipoArt.trim().equals("2")) {
                         if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                         if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                         if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                         if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                         // If pcAgru matches none of the four names, the divisor stays 0 and the
                         // line is written with no grouping.
                         if (dDivi != 0) {
                             if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                             }
                            // The grouping works on the absolute quantity and then gives the sign
                            // back to the quantity, the group count and the remainder. For
                            // example, -25 with a divisor of 12 gives 2 groups and 1 left over,
                            // which become -2 and -1.
                            dAgru = Trunca(0, dCan / dDivi); // No decimales
                            dResto = dCan % dDivi;
                            if (lNeg) {
                               dCan = 0 - dCan;
                               dAgru = 0 - dAgru;
                               dResto = 0 - dResto;
                            }
                         }
                      }
                      // Importe
                      if (pcVal.trim().equals("Tarifa-1")) dTari = dTar1;
                      if (pcVal.trim().equals("Tarifa-2")) dTari = dTar2;
                      if (pcVal.trim().equals("Tarifa-3")) dTari = dTar3;
                      if (pcVal.trim().equals("Tarifa-4")) dTari = dTar4;
                      if (pcVal.trim().equals("Tarifa-5")) dTari = dTar5;
                      if (pcVal.trim().equals("Tarifa-6")) dTari = dTar6;

                      // Only lines that pass the filter add to the amount total and the line
                      // count. Traceability lines below add to neither.
                      dImp = MdShared.Redondea(dCan * dTari, 2);
                      pdTOTAL += dImp;
                      pdTOTLI +=1;
                      // Trazabilidad
                      if (!pcTipoTRZ.trim().equals("0")) {
                         if (gestorArt.HayArtTRZ(cCod, iPress)) {
                             if (gestorALMTRZ.HayTRZ (cCod, iPress)) {
                                cHayTRZ = "1";
                             }
                         }
                      }

                      // Visualizar
                      String cCan = MdShared.fFormataVer(dCan, piDeciCan);
                      String cUnd = MdShared.fFormataVer(dUnd, 0);
                      String cAgru = MdShared.fFormataVer(dAgru, 0);
                      // A quantity smaller than one whole group prints no remainder. For example,
                      // 5 with a divisor of 12 gives 0 groups, and the 5 is shown only as the
                      // quantity.
                      if (dAgru == 0) dResto = 0;
                      String cResto = MdShared.fFormataVer(dResto, piDeciCan);
                      String cTar = MdShared.fFormataVer(dTari, piDeciPre);
                      String cImp = MdShared.fFormataVer(dImp, 2);

                      // The short name replaces the description only when the agent prefers it and
                      // the short name is not blank.
                      if (oAgente.getNomArt().trim().equals("1")) { if (!cRes.trim().equals("")) cDes =  cRes; }
                      if (lNeg) cNeg = "1";
                      // Graba
                      iNum++;
                      // The key is the code plus the presentation padded to three digits, for
                      // example "A1/007".
                      gestorIMP.GrabaTmp("L", iNum,"", "",
                                         cCod + "/" + String.format(Locale.getDefault(),"%03d", iPress), cDes,
                                         cRes, cCan, cUnd, cAgru, cResto, cTar,
                                         cImp, cHayTRZ, pcCampos, cTipoArt, cNeg,
                                         dImp, (int)dAgru, piDeciCan, pcAgru);
                      // LINEAS TRACEBILIDAD
                      if (pcVerTRZ.trim().equals("1")) {
                         if (!pcTipoTRZ.trim().equals("0")) {
                            String sql = "SELECT fcTRZLote, fcTRZFecCad, " +
                                         "fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, " +
                                         "fdTRZCanti, fdTRZUnd " +
                                         "FROM AlmacenTRZ " +
                                         "WHERE AlmacenTRZ.fcTrzCodigo = ? " +
                                         "AND AlmacenTRZ.fiTrzPres = " + iPress;
                             Cursor rdr2 = db.rawQuery(sql, new String[]{String.valueOf(cCod)});
                             if (rdr2.moveToFirst()) {
                                do {
                                   iNum++;
                                   // The article line is already written, so the quantity and
                                   // units can be reused for each lot.
                                   dCan = rdr2.getFloat(5);
                                   dUnd = rdr2.getFloat(6);
                                   dAgru = 0;
                                   dResto = 0;
                                   dDivi = 0;
                                   lNeg = false;
                                   if (!cTipoArt.trim().equals("2")) {
                                       if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                                       if (pcAgru.trim().equals("Comercial")) dDivi = dMulti * dUndCom;
                                       if (pcAgru.trim().equals("Logistica")) dDivi = dMulti * dUndCom * dUndLog;
                                       if (pcAgru.trim().equals("Almacenaje")) dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                                       if (dDivi != 0) {
                                           if (dCan < 0) {
                                              lNeg = true;
                                              dCan = 0 - dCan;
                                           }
                                          dAgru = Trunca(0, dCan / dDivi); // No decimales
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
                                   if (dAgru == 0) dResto = 0;
                                   cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                   String cLote = rdr2.getString(0);
                                   String cFecCad = rdr2.getString(1);
                                   String cFecCon = rdr2.getString(2);
                                   String cFecEnv = rdr2.getString(3);
                                   String cFecFab = rdr2.getString(4);
                                   // Lot lines carry a 0 amount and use the cNeg flag of their
                                   // article line.
                                   gestorIMP.GrabaTmp("L", iNum,"TZ", cLote, cFecCad, cFecCon, "", cCan, cUnd,
                                                       cAgru, cResto, cFecEnv, cFecFab,"",
                                                       pcCampos, cTipoArt, cNeg, 0,(int)dAgru, piDeciCan, pcAgru );
                                } while(rdr2.moveToNext());
                                }

                             rdr2.close();
                             }
                         }

                      } // De linea
                } while(rdr.moveToNext());

                }
        rdr.close();
        // Reached only when no article line passed the filters.
        if (iNum == 0) AvisoSale("Listado inventario", "No existen datos en las acotaciones","");
        }
        catch (Exception e) {
           // Toast duration 1 is the long duration.
           Toast.makeText(this, e.getMessage(), 1).show();
           lRes = false;
        }
        return lRes;
    }

}
