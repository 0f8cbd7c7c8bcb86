package welrozo.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import welrozo.beans.MdShared;

/**
 * Wraps TmpAP, the quantities chosen per article for the sale (V) and gift (O) lines of a
 * promotional grouping (AGPROMOSLINS) while FrmAgruPromLin builds it.
 */
public class GestorTmpAP {
    private SQLiteDatabase bd;
    private Activity activity;

    public GestorTmpAP(SQLiteDatabase bd, Activity activity) {
        this.bd = bd;
        this.activity = activity;
    }

    /** Removes every row; an error is only printed. */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpAP", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int siguienteID() throws SQLException {
        int ultimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiTmpAP_Ind) FROM TmpAP", null);
        if (c.moveToFirst()) {
            ultimo = c.getInt(0);
        }
        c.close();
        return ultimo + 1;
    }

    /**
     * The grouping's default choice: each sale or gift line whose first sub-line names one article
     * gets that article with the line's quantity times iVeces. Lines that name a family, group,
     * class... are left for the user to fill.
     */
    public void CargaDef(String cAgCod, int iVeces) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fcAgPLsTipoLinea, fiAgPLsLinea, fiAgPLsSublinea, fcAgPLsCodigo, fiAgPLsPrese, "
                        + "fcAgPLsTipCan, fdAgPLsCantidad, fdAgPLsCanObli, fdAgPLsCanMax, fcAgPLsTdt, fdAgPLsDto "
                        + "FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? AND TRIM(fcAgPLsTipoLinea) IN ('V', 'O') "
                        + "AND TRIM(fcAgPLsTipoCodigo) = 'ART' AND fiAgPLsSublinea = 1 ORDER BY fcAgPLsTipoLinea, fiAgPLsLinea",
                new String[]{cAgCod.trim()});
        try {
            if (c.moveToFirst()) {
                do {
                    bd.execSQL("INSERT INTO TmpAP(fiTmpAP_Ind, fcTmpAPTiL, fiTmpAPLin, fiTmpAPSub, fcTmpAPCod, fiTmpAPPress, "
                                    + "fcTmpAPTipCan, fdTmpAPCan, fdTmpAPCanObli, fdTmpAPCanMax, fcTmpAPTdt, fdTmpAPDto) "
                                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{siguienteID(), c.getString(0).trim(), c.getInt(1), c.getInt(2),
                                    MdShared.LPAD(c.getString(3).trim(), 15), c.getInt(4), c.getString(5).trim(),
                                    String.valueOf(c.getFloat(6) * iVeces), String.valueOf(c.getFloat(7)),
                                    String.valueOf(c.getFloat(8)), c.getString(9), String.valueOf(c.getFloat(10))});
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Toast.makeText(activity, "CargaDef " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        c.close();
    }

    /** Adds the quantity chosen for one article of a line. */
    public void ActualizaTmpAP(int iInd, String cTiL, int iLin, int iSub, String cCod, int iPress, String cTipCan,
                               float dCan, String cTdt, float dDto, float dCanObli) throws SQLException {
        bd.execSQL("INSERT INTO TmpAP(fiTmpAP_Ind, fcTmpAPTiL, fiTmpAPLin, fiTmpAPSub, fcTmpAPCod, fiTmpAPPress, "
                        + "fcTmpAPTipCan, fdTmpAPCan, fdTmpAPCanObli, fdTmpAPCanMax, fcTmpAPTdt, fdTmpAPDto) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,0,?,?)",
                new Object[]{iInd, cTiL, iLin, iSub, cCod, iPress, cTipCan, String.valueOf(dCan),
                        String.valueOf(dCanObli), cTdt, String.valueOf(dDto)});
    }

    /** Total quantity chosen in one line. */
    public float SumaCanLin(String cTiL, int iLin) throws SQLException {
        float dRes = 0;
        Cursor c = bd.rawQuery("SELECT SUM(fdTmpAPCan) FROM TmpAP WHERE TRIM(fcTmpAPTiL) = ? AND fiTmpAPLin = ?",
                new String[]{cTiL.trim(), String.valueOf(iLin)});
        if (c.moveToFirst()) {
            dRes = c.getFloat(0);
        }
        c.close();
        return dRes;
    }

    /**
     * Quantity chosen in one line of the article cArt/iPress when it belongs to what a mandatory
     * (or maximum) sub-line names: that article (ART), or its family, group, section, maker or
     * brand (FAM, GRU, SEC, FAB, MAR) or class (CLA) cCodXX. 0 when it does not belong.
     */
    public float SumaCanObliLin(String cTipoCod, String cTiL, int iLin, String cArt, int iPress,
                                String cCodXX, int iPressXX) throws SQLException {
        String cTipo = cTipoCod.trim();
        boolean lEsta;
        if (cTipo.equals("ART")) {
            lEsta = cArt.trim().equals(cCodXX.trim()) && iPress == iPressXX;
        } else if (cTipo.equals("CLA")) {
            lEsta = Hay("SELECT fcVClaCodigo FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = ? "
                    + "AND TRIM(fcVClaCodigo) = ? AND fiVClaMas = ?", MdShared.RPAD(cCodXX.trim(), 8), cArt, iPress);
        } else {
            String cCampo = cTipo.equals("FAM") ? "fiArtFam" : cTipo.equals("GRU") ? "fiArtGru"
                    : cTipo.equals("SEC") ? "fiArtSecc" : cTipo.equals("FAB") ? "fiArtFab"
                    : cTipo.equals("MAR") ? "fiArtMar" : null;
            lEsta = cCampo != null && Hay("SELECT fcArtCodigo FROM ARTICULOS WHERE " + cCampo + " = ? "
                    + "AND TRIM(fcArtCodigo) = ? AND fiArtPrese = ?", String.valueOf(MdShared.StringToInteger(cCodXX)), cArt, iPress);
        }
        if (!lEsta) {
            return 0;
        }
        float dRes = 0;
        Cursor c = bd.rawQuery("SELECT SUM(fdTmpAPCan) FROM TmpAP WHERE TRIM(fcTmpAPTiL) = ? AND fiTmpAPLin = ? "
                        + "AND TRIM(fcTmpAPCod) = ? AND fiTmpAPPress = ?",
                new String[]{cTiL.trim(), String.valueOf(iLin), cArt.trim(), String.valueOf(iPress)});
        if (c.moveToFirst()) {
            dRes = c.getFloat(0);
        }
        c.close();
        return dRes;
    }

    private boolean Hay(String cQuery, String cClave, String cArt, int iPress) {
        Cursor c = bd.rawQuery(cQuery, new String[]{cClave, cArt.trim(), String.valueOf(iPress)});
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }
}
