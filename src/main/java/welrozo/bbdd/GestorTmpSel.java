/*
 * Keeps a temporary SQLite table TmpSelAs of selected rows keyed by an order number, all through
 * the database handle given to the constructor. Callers can clear the table, insert one row, read
 * the first row for an order, or check whether any row exists.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.TmpSelAs;

public class GestorTmpSel {
    private SQLiteDatabase bd;
    public GestorTmpSel(SQLiteDatabase bd){
        this.bd = bd;
    }

    /**
     * Removes every row; any exception is printed and not rethrown, so the caller sees no failure.
     */
    public void Acerado() throws SQLException {

        try{
            bd.delete("TmpSelAs", null, null);
        }catch (Exception ex){  ex.printStackTrace();}

    }
    public void Graba(int iOrd, String cCod, int iPres, float dCan) throws SQLException
    {
        // The float is formatted with the default locale, so a decimal comma, as in "1,500000",
        // becomes "1.500000" to stay a valid SQL number. The code string is bound as a parameter.
        String cQuery = "INSERT INTO TmpSelAs(fiSelOrd, fcSelArt, fiSelPres, fdSelCan) VALUES (" + String.format(Locale.getDefault(),"%d",iOrd) + ",?," + String.format(Locale.getDefault(),"%03d",iPres) + ","+  String.format(Locale.getDefault(),"%f",dCan).replace(",",".")+ ")";
        bd.execSQL(cQuery, new Object[]{String.valueOf(cCod)});
    }
    public TmpSelAs lee(int iOrd) throws SQLException {

        TmpSelAs tmpsel;
        String cQuery = "SELECT * FROM TmpSelAs WHERE TmpSelAs.fiSelOrd = " + String.format(Locale.getDefault(),"%d", iOrd);
        Cursor crSelAs = bd.rawQuery(cQuery,null);
        // Only the first matching row is used; with no match the method returns null.
        if(crSelAs.moveToFirst()){
            // Columns are read by position, so the table's column order must be order, code,
            // presentation, quantity.
            tmpsel = new TmpSelAs(crSelAs.getInt(0),crSelAs.getString(1),crSelAs.getInt(2),crSelAs.getFloat(3));
            crSelAs.close();
            return tmpsel;
        }
        crSelAs.close();
        return null;
    }
    public boolean Hay(){
        boolean lRes = false;
        String cQuery = "SELECT * FROM TmpSelAs ";
        Cursor crCalNew = bd.rawQuery(cQuery,null);
        // The result is true as soon as the table holds at least one row.
        if(crCalNew.moveToFirst()){
            do {
                lRes = true;
            }while (crCalNew.moveToNext());
        }
        crCalNew.close();
        return lRes;
    }

}
