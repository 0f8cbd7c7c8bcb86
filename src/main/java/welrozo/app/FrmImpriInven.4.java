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
import welrozo.beans.MdShared;

/**
 * Activity that builds and prints the inventory listing and receives printer results as an Epson
 * ReceiveListener.
 */
public class FrmImpriInven extends Activity implements ReceiveListener {

    private SQLiteDatabase db;

    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;
   
    private Almacen oAlmacen;
    
    private Agente oAgente;
    
    private String pcOrd, pcExi, pcVal, pcCampos, pcTipoTRZ, pcAgru, pcVerTRZ;
    private float pdTOTAL, pdTOTLI;
    
    private int piDeciCan, piDeciPre;
   

    /**
     * Fills the temporary print table with one line per stocked article, plus lot lines when
     * requested, adding to pdTOTAL and pdTOTLI. It returns false only when an exception is caught.
     */
    private boolean CargaCUERPO2() {
        int iNum = 0;
        float dCan = 0, dMulti = 0, dDivi = 0, dUnd = 0, dAgru = 0, dResto = 0;
        float dTar1 = 0, dTar2 = 0, dTar3 = 0, dTar4 = 0, dTar5 = 0, dTar6 = 0, dTari = 0, dImp = 0, dUndCom = 0, dUndLog = 0, dUndAlm = 0;
        
        String cCod = "", cDes = "", cRes = "", cCan = "", cUnd = "", cAgru = "", cResto = "", cTar = "", cImp = "";
        String cHayTRZ = "0", cNeg="0", cTipoArt="";
          
        // Order "2" sorts by summary or description, depending on the agent's article-name
        // setting, and order "3" sorts by family and subfamily. Code and presentation always break
        // ties.
        String cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
        
        if (pcOrd.trim().equals("2")) {
            if (oAgente.getNomArt().trim().equals("1")) {
                cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
            } else {
                cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        } else {
            if (pcOrd.trim().equals("3")) {
                cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
            }
        }
        
        try
        {
        
            // Only Almacen rows with fcAlmDOS '0' are read, joined to their article by code and
            // presentation.
            String cQuery="SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes,"
                          + " Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm,"  
                          + " Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4,"
                          + " Articulos.fdArtTar5, Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS FROM Almacen, Articulos"
                          + " WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND Almacen.fcAlmDOS = '0'"
                          + " ORDER BY "+cOrden;

            Cursor rdr = db.rawQuery(cQuery, null);
            
            if (rdr.moveToFirst()) {
                do {
                    cCod = rdr.getString(0);        // Código artículo
                    int iPress = rdr.getInt(1); // Presentación
                    cDes = rdr.getString(2);     // Descripción artículo
                    cRes = rdr.getString(3);     // Resumen artículo
                    dMulti = rdr.getFloat(4);    // Multiplicador
                    dUndCom = rdr.getFloat(6);   // Comercial
                    dUndLog = rdr.getFloat(7);   // Logistica
                    dUndAlm = rdr.getFloat(8);   // Almacenaje
                    cTipoArt = rdr.getString(9); //Tipo de artículo
                    dTar1 = rdr.getFloat(10);    // Tarifa 1
                    dTar2 = rdr.getFloat(11);    // Tarifa 2
                    dTar3 = rdr.getFloat(12);    // Tarifa 3
                    dTar4 = rdr.getFloat(13);    // Tarifa 4 
                    dTar5 = rdr.getFloat(14);    // Tarifa 5 
                    dTar6 = rdr.getFloat(15);    // Tarifa 6
                    dCan = rdr.getFloat(16);     // Cantidad
                    dUnd = rdr.getFloat(17);     // Unidad

                    Boolean lNeg = false;

                    // A multiplier of 0 becomes 1, so the Consumo divisor is never zero. Type "2"
                    // articles also get 1.
                    if (dMulti == 0 || (cTipoArt.trim().equals("2"))) dMulti = 1;
                    
                    // When leeAlmacen finds a record for store "1", its quantity and units are
                    // added before the stock filter, so the filter judges the combined stock.
                    if (leeAlmacen(cCod, iPress, "1")) {
                        dCan = dCan + oAlmacen.getdCan();
                        dUnd = dUnd + oAlmacen.getdUnd();
                    } 
                     
                    Boolean lOk = true;
                    
                    if (pcExi.trim().equals("Positivas") && dCan <= 0) lOk = false;
                    if (pcExi.trim().equals("Negativas") && dCan >= 0) lOk = false;
                    if (pcExi.trim().equals("No a cero") && dCan == 0) lOk = false;
                    if (pcExi.trim().equals("Sin existencias") && dCan != 0) lOk = false;
                    
                    // In a do-while, continue still runs rdr.moveToNext(), so a filtered row is
                    // skipped without writing a line, counting toward the totals or advancing
                    // iNum.
                    if (!lOk) continue;
                    
                    dAgru = 0;
                    dResto = 0;
                    dDivi = 0;

                    cHayTRZ = "0";
                    cNeg = "0";
                    
                    // Type "2" articles are never grouped, so dAgru and dResto stay 0.
                    if (!cTipoArt.trim().equals("2")) {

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

                        // The split runs on the absolute quantity and the sign is restored
                        // afterwards. For example, dCan -25 with dDivi 12 gives dAgru -2 and
                        // dResto -1.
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

                    // The amount is quantity by the chosen tariff, rounded to 2 decimals. For
                    // example, 3.5 x 1.237 = 4.3295 gives 4.33.
                    dImp = MdShared.Redondea(dCan * dTari, 2);
                   
                    // The totals are fields that only add up here. pdTOTLI counts article lines
                    // only, never lot lines.
                    pdTOTAL+=dImp;
                    pdTOTLI+=1;
                    
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (gestorALMTRZ.HayTRZ(cCod, iPress)) {
                            cHayTRZ = "1";
                        }
                    }
                    
                    cCan = MdShared.fFormataVer(dCan, piDeciCan);
                    cUnd = MdShared.fFormataVer(dUnd, 0);
                    cAgru = MdShared.fFormataVer(dAgru, 0);
                    // The remainder is only shown next to at least one full group, and it is
                    // zeroed after cAgru but before cResto is formatted.
                    if (dAgru == 0) {
                        dResto = 0;
                    }
                    cResto = MdShared.fFormataVer(dResto, piDeciCan);
                    cTar = MdShared.fFormataVer(dTari, piDeciPre);
                    cImp = MdShared.fFormataVer(dImp, 2);
                    
                    // The summary replaces the description only when the agent setting is "1" and
                    // the summary is not blank.
                    if (oAgente.getNomArt().trim().equals("1") && !cRes.trim().equals("")) cDes=cRes;
                    
                    if (lNeg) cNeg="1";
                    
                    iNum=iNum + 1;
                    
                    // The code and presentation are joined with a 3-digit presentation, such as
                    // code A1 and presentation 7 giving "A1/007".
                    gestorIMP.GrabaTmp("L", iNum, "", "",  cCod + "/" + String.format(Locale.getDefault(), "%03d", iPress), cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dImp, (int) dAgru, piDeciCan, pcAgru);
                      
                                    
                    // Lot lines are written only when viewing is on and the traceability type is
                    // not "0".
                    if (pcVerTRZ.trim().equals("1")) if (!pcTipoTRZ.trim().equals("0")) {
                        
                        // leer trazabilidad 
                        cQuery="SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ WHERE AlmacenTRZ.fcTrzCodigo = ?"
                         + " AND AlmacenTRZ.fiTrzPres = "+ iPress;

                        // The code is a bound parameter, while the presentation is an int
                        // concatenated into the SQL.
                        Cursor rdr2 = db.rawQuery(cQuery, new String[] { cCod });

                        if (rdr2.moveToFirst()) {
                            do {
                                
                                // Lot lines continue the same numbering straight after their
                                // article line.
                                iNum=iNum + 1;
                                dAgru = 0;
                                dResto = 0;
                                dDivi = 0;
                                
                                dCan = rdr2.getFloat(5);      // Cantidad
                                dUnd = rdr2.getFloat(6);      // Unidad

                                lNeg = false;

                                if (!cTipoArt.trim().equals("2")) {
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

                                    // This is the same grouping as for the article line, applied
                                    // to the lot quantity.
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
                                if (dAgru == 0) {
                                    dResto = 0;
                                }
                                cResto = MdShared.fFormataVer(dResto, piDeciCan);
                                
                                // Cargar campos trazabilidad
                                String cLote   = rdr2.getString(0);
                                String cFecCad = rdr2.getString(1);
                                String cFecCon = rdr2.getString(2);
                                String cFecEnv = rdr2.getString (3);
                                String cFecFab = rdr2.getString(4);
                                                                                          
                                // Lot lines pass 0 as the amount and reuse cNeg from their article
                                // line. The lot dates go in the slots used by code, price and
                                // amount on article lines.
                                gestorIMP.GrabaTmp("L", iNum, "TZ", cLote, cFecCad, cFecCon, "", cCan, cUnd, cAgru, cResto, cFecEnv, cFecFab, "", pcCampos, cTipoArt, cNeg, 0, (int) dAgru, piDeciCan, pcAgru);
                                
                            } while (rdr2.moveToNext());
                            
                         }
                                                      
                        rdr2.close();
                        
                        
                    }
               
                } while (rdr.moveToNext());
                
                
            }

            rdr.close();
            
            // iNum stays 0 only when no row passed the filters, and this still returns true.
            if (iNum==0) AvisoSale("Listado inventario", "No existen datos en las acotaciones", "");
        
        }
        catch (Exception ex)
        {
            
            // Any failure shows the message and returns false.
            Toast.makeText(FrmImpriInven.this, ex.getMessage(), Toast.LENGTH_LONG).show(); 
            return false;
            
        }
        
        return true;
    }

}
