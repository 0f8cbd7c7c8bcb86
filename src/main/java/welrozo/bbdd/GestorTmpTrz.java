/*
 * Accumulates quantity and units per lot in the temporary SQLite table TmpTRZ. A lot that is
 * already present has its totals increased, and a new lot gets a row whose index is one above the
 * current maximum. Acerado empties the table between uses.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpTrz {
    private SQLiteDatabase bd;
    public GestorTmpTrz(SQLiteDatabase bd){
        this.bd = bd;
    }

    public void Acerado() throws SQLException {

        // Errors are printed and swallowed, so a failed delete leaves the rows in place without
        // notice.
        try{
            bd.delete("TmpTRZ", null, null);
        }catch (Exception ex){  ex.printStackTrace();}

    }

    public void ActuUsoLis(String cLoteTRZ, float dCanti, float dUnd, String cFecCad, String cFecCon, String cFecEnv, String cFecFab, int iDeciCan) throws SQLException
    {
        boolean lExiste = false;
        // The unit count is truncated toward zero, so 2.9 becomes 2.
        int iPedido, iUnd = (int) dUnd;
        String cQuery = "SELECT fdTmpTRZCan, fiTmpTRZUnd FROM TmpTRZ WHERE TmpTRZ.fcTmpTRZLote = ?";
        Cursor rdr = bd.rawQuery(cQuery,new String[]{String.valueOf(cLoteTRZ)});
        if(rdr.moveToFirst()){
            lExiste = true;
            // New values are the stored ones plus the arguments: a stored 1.5 plus 2.0 is written
            // as "3.500000", and units 10 plus 2 as "00012".
            cQuery = "UPDATE TmpTRZ SET fdTmpTRZCan = " + String.format(Locale.getDefault(),"%f",rdr.getFloat(0) + dCanti).replace(",",".") + ", fiTmpTRZUnd = " + String.format(Locale.getDefault(),"%05d",rdr.getInt(1) + iUnd)  + " WHERE TmpTRZ.fcTmpTRZLote = ?";
            bd.execSQL(cQuery, new Object[]{String.valueOf(cLoteTRZ)});
        }
        rdr.close();
        if(!lExiste){
            // Starts at zero so that, when no maximum is read, the first index becomes 1.
            iPedido = 0;
            Cursor c = bd.rawQuery("SELECT MAX(fiTmpTRZ_Ind) FROM TmpTRZ",null);
            if(c.moveToFirst()) {
                iPedido = c.getInt(0);
                c.close();
            }
            iPedido++;
            // The remaining columns get fixed defaults, and the five placeholders take the lot and
            // the four dates in that order.
            cQuery = "INSERT INTO TmpTRZ(fiTmpTRZ_ind, fiTmpTRZLin, fiTmpTRZSub, fiTmpTRZOrden, fcTmpTRZCod, fcTmpTRZFea, fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, fcTmpTRZFecFab, fcTmpTRZOtros, fcTmpTRZInt, fdTmpTRZCan, fiTmpTRZUnd, fiTmpTRZSin ) VALUES (" + String.format(Locale.getDefault(),"%d",iPedido) + ",1,0,0,'','',?,?,?,?,?,'','0'," + String.format(Locale.getDefault(),"%f",dCanti).replace(",",".") + "," + String.format(Locale.getDefault(),"%05d",iUnd) + ",0)";
            bd.execSQL(cQuery, new Object[]{String.valueOf(cLoteTRZ), String.valueOf(cFecCad), String.valueOf(cFecCon), String.valueOf(cFecEnv), String.valueOf(cFecFab)});
        }

    }


}
