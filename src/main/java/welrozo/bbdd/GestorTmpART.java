package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps TmpART, every article that each line of a promotional grouping accepts (the line's
 * article, or all those of its family, group, class...), as FrmAgruPromLin expands it.
 */
public class GestorTmpART {
    private SQLiteDatabase bd;

    public GestorTmpART(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Removes every row; an error is only printed. */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpART", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GrabaART(int iInd, String cTip, int iLin, String cArt, int iPres, int iSub) throws SQLException {
        bd.execSQL("INSERT INTO TmpART(fiTmpA_Ind, fcTmpATip, fiTmpALin, fcTmpAArt, fiTmpAPres, fiTmpASub) VALUES (?,?,?,?,?,?)",
                new Object[]{iInd, cTip, iLin, cArt, iPres, iSub});
    }

    /** Whether the line accepts the article; codes and types are compared trimmed. */
    public boolean Existe(String cTip, int iLin, String cArt, int iPres) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiTmpA_Ind FROM TmpART WHERE TRIM(fcTmpATip) = ? AND fiTmpALin = ? "
                        + "AND TRIM(fcTmpAArt) = ? AND fiTmpAPres = ?",
                new String[]{cTip.trim(), String.valueOf(iLin), cArt.trim(), String.valueOf(iPres)});
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }
}
