/*
 * Maintains the AlmaWWTRZ table, a per-lot stock record keyed by article code, presentation and
 * padded lot, over a SQLiteDatabase handed in by the caller. ActuAlmaTRZ applies one movement's
 * amounts to a lot row. AnulaLineaLotes walks the PedLinTRZ lot lines of an order line, takes
 * article data from PedidosLin, and adds or subtracts each lot's amounts depending on cTipo.
 * leeAlmaWWTRZ reads one row back. Both writers look the row up first, then update it, delete it
 * when an existing row's quantity reaches zero, or insert it with an index from siguienteID. Every
 * query is built as text, with strings passed through EscapaSQL and numbers formatted under
 * Locale.US.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.AlmaWWTRZ;
import welrozo.beans.MdShared;

public class GestorAlmaWWTRZ {
    
    private SQLiteDatabase bd;
    
    /**
     * The caller keeps ownership of the handle: nothing in this class opens it, closes it or wraps
     * these calls in a transaction.
     */
    public GestorAlmaWWTRZ(SQLiteDatabase bd){
        this.bd = bd;
    }
    
    /**
     * Returns one more than the largest fiWWTRZ_Ind. MAX yields a single row even on an empty
     * table, and its NULL reads as 0 through getInt, so the first index is 1. With indexes 3 and 8
     * present it returns 9.
     */
    public int siguienteID() throws SQLException{
        int    ultimaReca;
        Cursor c;  
         
        ultimaReca = 0;  
        c = bd.rawQuery("SELECT MAX(fiWWTRZ_Ind) FROM AlmaWWTRZ", null);
        
        // The cursor is closed whether or not a row was read.
        if (c.moveToFirst()) ultimaReca = c.getInt(0); c.close();
         
        return (ultimaReca+1); 
    }
    
    /**
     * Empties the whole table. Errors are printed and rethrown, so callers see when the table was
     * not emptied.
     */
    public void Acerado() throws SQLException {
        try {
            bd.delete("AlmaWWTRZ", null, null);
        } catch (SQLException e){
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Applies an outgoing and an incoming amount to the stock row of one article, presentation and
     * lot. The Salida amounts count only when cRecu is "R", and the Entrada amounts only when
     * cRecuAntes is "R". The two are applied with opposite signs, so one call can take out an
     * earlier movement and put in a new one.
     */
    public void ActuAlmaTRZ(String cArti, int iPres, String cLote, String cFecCad, String cFecCon, String cFecEnv, String cFecFab, float dCanSalida, float dUniSalida, float dSinSalida, String cRecu, float dCanEntrada, float dUniEntrada, float dSinEntrada, String cTipo, String cRecuAntes, int iDeciCan, String cAnula) throws SQLException{
        String cLote1, cQuery;
        Cursor cursor, cursor1;
        float dCanYa, dUniYa, dSinYa;
        boolean lYa;
        int iNum;   
                    
        // A lot that is empty after trimming leaves the table untouched.
        if (cLote.trim().equals("")) return;
            
        // The lot is stored and compared in its LPAD form of width 20, so every lookup and insert
        // below uses cLote1 rather than cLote.
        cLote1 = MdShared.LPAD(cLote,20);            

        dCanYa = 0; dUniYa = 0; dSinYa = 0; lYa = false;                

        // Comprueba si ya existe el lote para el articulo y presentacion
        iNum = 0;
        // Presentation is written with %03d, so 7 becomes 007, which SQLite still reads as the
        // number 7.
        cQuery = "SELECT fcWWTRZCodigo FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + EscapaSQL(cArti) + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.US, "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + EscapaSQL(cLote1) + "'";
            
        cursor = bd.rawQuery(cQuery, null);
        if (cursor.moveToFirst()){
            do {
                iNum++;
            } while (cursor.moveToNext());
        }                
        cursor.close();
                            
        // If several rows match, the last one read supplies dCanYa, dUniYa and dSinYa, while the
        // later UPDATE or DELETE applies to all of them.
        if (iNum != 0){    
            lYa = true;
            cQuery = "SELECT fdWWTRZCanti, fdWWTRZUnd, fdWWTRZSinMulti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + EscapaSQL(cArti) + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.US, "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + EscapaSQL(cLote1) + "'";
                
            cursor1 = bd.rawQuery(cQuery, null);
            if (cursor1.moveToFirst()){
                do {
                    dCanYa = cursor1.getFloat(0);
                    dUniYa = cursor1.getFloat(1);                               
                    dSinYa = cursor1.getFloat(2);                               
                } while (cursor1.moveToNext());
            }    
            cursor1.close(); 
        }
                            
        // Worked example: stored quantity 10, cTipo "D", cRecu "R" and dCanSalida 3 give 13;
        // cRecuAntes "R" with dCanEntrada 2 then gives 11. With any other cTipo the same call
        // gives 10 - 3 + 2 = 9.
        if (cRecu.trim().equals("R")) {
            if (cTipo.trim().equals("D")) {
                dSinYa += dSinSalida;
                dCanYa += dCanSalida;
                dUniYa += dUniSalida;
            } else {
                dSinYa -= dSinSalida;
                dCanYa -= dCanSalida;
                dUniYa -= dUniSalida;
            }
        }
        if (cRecuAntes.trim().equals("R")) {
            if (cTipo.trim().equals("D")) {
                dCanYa -= dCanEntrada;
                dUniYa -= dUniEntrada;
                dSinYa -= dSinEntrada;
            } else {
                dCanYa += dCanEntrada;
                dUniYa += dUniEntrada;
                dSinYa += dSinEntrada;
            }
        }
        if (lYa) {
            // Only the quantity decides deletion: a row whose quantity lands exactly on 0 is
            // removed even if its units or sinmulti are not zero.
            if (dCanYa == 0) {
                cQuery = "DELETE FROM AlmaWWTRZ  WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + EscapaSQL(cArti) + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.US, "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + EscapaSQL(cLote1) + "'";
            } else {
                // Besides the three amounts, the update overwrites the four date columns with the
                // values passed in.
                cQuery = "UPDATE AlmaWWTRZ SET fdWWTRZCanti = " + FloatToString(dCanYa,iDeciCan) + ", fdWWTRZUnd = " + FloatToString(dUniYa,0) + ", fdWWTRZSinMulti = " + FloatToString(dSinYa,0) + ", fcWWTRZFecCad = '" + EscapaSQL(cFecCad) + "',fcWWTRZFecCon = '" + EscapaSQL(cFecCon) + "',fcWWTRZFecEnv = '" + EscapaSQL(cFecEnv) + "',fcWWTRZFecFab = '" + EscapaSQL(cFecFab) + "' WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + EscapaSQL(cArti) + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.US, "%03d", iPres) + " AND AlmaWWTRZ.fcWWTRZLote = '" + EscapaSQL(cLote1) + "'";
            }
             bd.execSQL(cQuery);
        } else {
             // With no existing row, the amounts start from zero, so only the signed movement
             // amounts are stored. The insert runs whatever the resulting quantity, and
             // fcWWTRZOtros, fcWWTRZLoteInt and fcWWTRZFecAlta get empty strings.
             int iInd = siguienteID();
             cQuery = "INSERT INTO AlmaWWTRZ( " +
                     " fiWWTRZ_Ind, " +
                     " fcWWTRZCodigo, " +
                     " fiWWTrzPres, " +
                     " fcWWTRZLote, " +
                     " fcWWTRZFecCad, " +
                     " fcWWTRZFecCon, " +
                     " fcWWTRZFecEnv, " +
                     " fcWWTRZFecFab, " +
                     " fcWWTRZOtros, " +
                     " fdWWTRZUnd, " +
                     " fdWWTRZSinMulti, " +
                     " fdWWTRZCanti, " +
                     " fcWWTRZLoteInt, " +
                     " fcWWTRZFecAlta) VALUES (" + 
                     String.format(Locale.US, "%d", iInd) + ",'" + 
                     EscapaSQL(cArti) + "'," + 
                     String.format(Locale.US, "%03d", iPres) + ",'" + 
                     EscapaSQL(cLote1) + "','" + 
                     EscapaSQL(cFecCad) + "','" +
                     EscapaSQL(cFecCon) + "','" + 
                     EscapaSQL(cFecEnv) + "','" + 
                     EscapaSQL(cFecFab) + "','',"  + 
                     FloatToString(dUniYa,0) + "," + 
                     FloatToString(dSinYa,0) + "," + 
                     FloatToString(dCanYa,iDeciCan) + ",'','')";
                    
             bd.execSQL(cQuery);                                      
        }                 
    }    
    
    /**
     * Uses "%f" (six decimals) under Locale.US, so the number has ASCII digits and a dot and
     * stays valid SQL under any default locale. For example, 2.5 gives "2.500000".
     */
    private String FloatToString(float dValor, int iDeci){
        return(String.format(Locale.US, "%f", dValor).replace(",", "."));
    }

    // Duplica las comillas simples para usar el texto dentro de un literal SQL
    private String EscapaSQL(String cTexto){
        return(String.valueOf(cTexto).replace("'", "''"));
    }
    
    /**
     * For each lot line of one order line, taken in fiTRZNum order, finds the article,
     * presentation and flag in PedidosLin and moves that lot's amounts in AlmaWWTRZ. cTipo "V"
     * adds them back and any other value subtracts them. Lines whose flag is not "R", or whose
     * article is "***", change nothing.
     */
    public void AnulaLineaLotes(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cTipo, int iLin, int iSubLin, int iDeciCan) throws SQLException {
        String cQuery, cQuery1;
        Cursor rdr, c1, c11;
        int iInd, iLin1, iSubLin1,iPress=0;
        float dCanActu, dUndActu, dSinActu, dCan=0, dUnd=0, dSin=0;

        String cArticulo = "",cRecupe = "", cLote;

        // Numeric keys get fixed widths: %04d for iEje, %02d for iTer and %03d for the line and
        // subline. dNum is formatted with %f, so 12 becomes 12.000000.
        cQuery = "SELECT * FROM PedLinTRZ WHERE PedLinTRZ.fcTRZPedido = '" + EscapaSQL(cPedido) + "' AND PedLinTRZ.fiTRZEje = " + String.format(Locale.US, "%04d", iEje) + "  AND PedLinTRZ.fcTRZSerie = '" + EscapaSQL(cSer) + "' AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.US, "%d", iCen) + "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.US, "%02d", iTer) + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.US, "%f", dNum).replace(",", ".") + "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.US, "%03d", iLin) + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.US, "%03d", iSubLin) + " ORDER BY fiTRZNum ";
        rdr = bd.rawQuery(cQuery, null);
        if (rdr.moveToFirst()) {
            do {
                // PedLinTRZ columns are read by position: 7 and 8 hold the line and subline used
                // to find the PedidosLin row, 10 to 12 the units, sinmulti and quantity, and 13
                // the lot.
                iLin1 = rdr.getInt(7);
                iSubLin1 = rdr.getInt(8);

                // If several PedidosLin rows match, the last one read supplies the article,
                // presentation and flag.
                cQuery = "SELECT fcArticulo, fiPress, fcRecu FROM PedidosLin WHERE PedidosLin.fcPed = '" + EscapaSQL(cPedido) + "' AND PedidosLin.fiEje = " + String.format(Locale.US, "%04d", iEje) + "  AND PedidosLin.fcSer = '" + EscapaSQL(cSer) + "' AND PedidosLin.fiCen = " + String.format(Locale.US, "%d", iCen) + "  AND PedidosLin.fiTer = " + String.format(Locale.US, "%02d", iTer) + "  AND PedidosLin.fdNum = " + String.format(Locale.US, "%f", dNum).replace(",", ".") + "  AND PedidosLin.fiLinea = " + String.format(Locale.US, "%03d", iLin1) + "  AND PedidosLin.fiSubLinea = " + String.format(Locale.US, "%03d", iSubLin1);
                c1 = bd.rawQuery(cQuery, null);
                if (c1.moveToFirst()) {
                    do {
                        cArticulo = c1.getString(0);
                        iPress = c1.getInt(1);
                        cRecupe = c1.getString(2);
                    } while (c1.moveToNext());
                }
                c1.close();

                dCan = rdr.getFloat(12);
                dUnd = rdr.getFloat(10);
                dSin = rdr.getFloat(11);
                // The lot is padded to width 20 so it matches the form stored in AlmaWWTRZ by
                // ActuAlmaTRZ.
                cLote = MdShared.LPAD(rdr.getString(13), 20);
                rdr.getString(14);
                rdr.getString(15);
                rdr.getString(16);
                rdr.getString(17);

                if (cRecupe.trim().equals("R") && !cArticulo.trim().equals("***")) {
                    cQuery1 = "SELECT fdWWTRZCanti, fdWWTRZUnd, fdWWTRZSinMulti FROM AlmaWWTRZ WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + EscapaSQL(cArticulo) + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.US, "%03d", iPress) + " AND AlmaWWTRZ.fcWWTRZLote = '" + EscapaSQL(cLote) + "'";
                    c11 = bd.rawQuery(cQuery1, null);
                    // Each matching stock row is recomputed and written back. Unlike in
                    // ActuAlmaTRZ, the UPDATE here leaves the date columns unchanged.
                    if (c11.moveToFirst()) {
                        do {
                            dCanActu = c11.getFloat(0);
                            dUndActu = c11.getFloat(1);
                            dSinActu = c11.getFloat(2);
                            if (cTipo.trim().equals("V")) {
                                dUndActu += dUnd;
                                dCanActu += dCan;
                                dSinActu += dSin;
                            } else {
                                dUndActu -= dUnd;
                                dCanActu -= dCan;
                                dSinActu -= dSin;
                            }
                            if (dCanActu == 0) {
                                cQuery1 = "DELETE FROM AlmaWWTRZ  WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + EscapaSQL(cArticulo) + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.US, "%03d", iPress) + "  AND AlmaWWTRZ.fcWWTRZLote = '" + EscapaSQL(cLote) + "'";
                            } else {
                                cQuery1 = "UPDATE AlmaWWTRZ SET fdWWTRZCanti = " + FloatToString(dCanActu, iDeciCan) + ", fdWWTRZUnd = " + FloatToString(dUndActu, 0) + ", fdWWTRZSinMulti = " + FloatToString(dSinActu, 0) + "  WHERE AlmaWWTRZ.fcWWTRZCodigo = '" + EscapaSQL(cArticulo) + "' AND AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.US, "%03d", iPress) + "  AND AlmaWWTRZ.fcWWTRZLote = '" + EscapaSQL(cLote) + "'";
                            }
                            bd.execSQL(cQuery1);
                        } while (c11.moveToNext());
                    } else {
                        // With no stock row, a new one is built from zero: cTipo "V" with dCan 4
                        // inserts 4, and any other cTipo inserts -4. A zero quantity inserts
                        // nothing, and all date columns are left blank.
                        if (cTipo.trim().equals("V")) {
                            dUndActu = dUnd;
                            dCanActu = dCan;
                            dSinActu = dSin;
                        } else {
                            dUndActu = 0 - dUnd;
                            dCanActu = 0 - dCan;
                            dSinActu = 0 - dSin;
                        }
                        if (dCanActu != 0) {
                            iInd = siguienteID();
                            cQuery1 = "INSERT INTO AlmaWWTRZ( " + "fiWWTRZ_Ind, fcWWTRZCodigo, fiWWTrzPres, fcWWTRZLote, fcWWTRZFecCad, fcWWTRZFecCon, fcWWTRZFecEnv, fcWWTRZFecFab, fcWWTRZOtros, fdWWTRZUnd, fdWWTRZSinMulti, fdWWTRZCanti, fcWWTRZLoteInt, fcWWTRZFecAlta) VALUES (" + String.format(Locale.US, "%d", iInd) + ",'" + EscapaSQL(cArticulo) + "'," + String.format(Locale.US, "%03d", iPress) + ",'" + EscapaSQL(cLote) + "','','','','','',"  + FloatToString(dUndActu,0) + "," + FloatToString(dSinActu,0) + "," + FloatToString(dCanActu,iDeciCan) + ",'','')";
                            bd.execSQL(cQuery1);
                        }
                    }
                    c11.close();
                }
            } while (rdr.moveToNext());
        }
        rdr.close();
    }

    /**
     * Pads the code to width 15 and the lot to width 20 through MdShared.LPAD before matching,
     * while the presentation goes in as a plain number. Returns the first matching row, mapped by
     * column positions 0 to 13 into AlmaWWTRZ, or null when no row matches. The cursor is closed
     * on both paths.
     */
    public AlmaWWTRZ leeAlmaWWTRZ (String cCodigo, int iPress, String cLote) throws SQLException{
         String cQuery, cCodigo1, cLote1;
         Cursor crALM;
         
        cCodigo1 = MdShared.LPAD(cCodigo,15);
         
        cLote1 = MdShared.LPAD(cLote,20); 
        
         cQuery = "SELECT * FROM ALMAWWTRZ WHERE fcWWTRZCodigo= '" + EscapaSQL(cCodigo1) + "' AND fiWWTrzPres = " + iPress + " AND fcWWTRZLote = '" + EscapaSQL(cLote1) + "'";
         
         crALM = bd.rawQuery(cQuery, null);
         
         if (crALM.moveToFirst()) {
             AlmaWWTRZ almaww = new AlmaWWTRZ(crALM.getInt(0), crALM.getString(1), crALM.getInt(2), crALM.getString(3),
                     crALM.getString(4), crALM.getString(5), crALM.getString(6), crALM.getString(7),
                     crALM.getString(8), crALM.getFloat(9), crALM.getFloat(10), crALM.getFloat(11),
                     crALM.getString(12), crALM.getString(13)
             );
             crALM.close();
             return almaww;
         }
         crALM.close();
         return null;
     }
}
