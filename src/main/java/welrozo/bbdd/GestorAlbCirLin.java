package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;

/**
 * The lines of the circulation delivery notes (AlbCirLin): what was loaded of each article, with
 * its CRE and check number. The note is the route sheet (hoja de ruta) whose orders AlbCirHis lists.
 */
public class GestorAlbCirLin {

    private SQLiteDatabase bd;

    public GestorAlbCirLin(SQLiteDatabase bd) {
        this.bd = bd;
    }

    public int siguienteID() throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiAbl_Ind) FROM AlbCirLin", null);
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return iUltimo + 1;
    }

    /** The check number for a new line of the note: one more than its lines' highest, "1" first. */
    public String LeeNextCheck(int iEje, int iTer, String cCodigo, float dNum) throws SQLException {
        int iUltimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(CAST(fcAblCheck AS INTEGER)) FROM AlbCirLin WHERE fiAblEje = ?"
                        + " AND fiAblTermi = ? AND fcAblCodigo = ? AND fdAblNumero = ?",
                new String[]{String.valueOf(iEje), String.valueOf(iTer), cCodigo, MdShared.FloatToString(dNum, 6)});
        if (c.moveToFirst()) iUltimo = c.getInt(0);
        c.close();
        return String.valueOf(iUltimo + 1);
    }

    /**
     * Stock of the article by route sheet cHoja: what its note loaded less what its orders sold
     * (main lines of the orders AlbCirHis lists for it, as FrmAlbaranCircu counts them), and less
     * the lines of the document being made, cPedido, while AlbCirHis does not list it yet (a
     * return, tipo "D", gives back instead). A line already saved is counted there; the caller
     * adds its previous quantity back.
     */
    public float ExiHojaRuta(boolean lYaGrabada, String cDocDoc, String cTipoDoc, String cPedido, String cHoja,
                             String cCodigo, int iPres) throws SQLException {
        float dCarga = 0, dVendido = 0, dDocumento = 0;
        String cPres = String.valueOf(iPres);
        if (cHoja == null) cHoja = "";
        Cursor c = bd.rawQuery("SELECT TOTAL(fdAblCarga) FROM AlbCirLin WHERE TRIM(fcAblCodigo) = TRIM(?)"
                + " AND fcAblArt = ? AND fiAblPrese = ?", new String[]{cHoja, cCodigo, cPres});
        if (c.moveToFirst()) dCarga = c.getFloat(0);
        c.close();

        c = bd.rawQuery("SELECT TOTAL(L.fdCan) FROM AlbCirHis H, PedidosLin L WHERE TRIM(H.fcHRCod) = TRIM(?)"
                        + " AND TRIM(L.fcPed) = TRIM(H.fcHRPed) AND L.fiEje = H.fiHRPedEje AND L.fcSer = H.fcHRSer"
                        + " AND L.fiCen = H.fiHRCen AND L.fiTer = H.fiHRPedTer AND L.fdNum = H.fdHRNum"
                        + " AND L.fcArticulo = ? AND L.fiPress = ? AND L.fiSubLinea = 0",
                new String[]{cHoja, cCodigo, cPres});
        if (c.moveToFirst()) dVendido = c.getFloat(0);
        c.close();

        if (cPedido != null && !cPedido.trim().equals("")) {
            c = bd.rawQuery("SELECT TOTAL(fdCan) FROM PedidosLin WHERE TRIM(fcPed) = TRIM(?) AND fcArticulo = ?"
                            + " AND fiPress = ? AND fiSubLinea = 0 AND NOT EXISTS (SELECT 1 FROM AlbCirHis"
                            + " WHERE TRIM(fcHRCod) = TRIM(?) AND TRIM(fcHRPed) = TRIM(?))",
                    new String[]{cPedido, cCodigo, cPres, cHoja, cPedido});
            if (c.moveToFirst()) dDocumento = c.getFloat(0);
            c.close();
            if (cTipoDoc != null && cTipoDoc.trim().equals("D")) dDocumento = 0 - dDocumento;
        }
        return dCarga - dVendido - dDocumento;
    }
}
