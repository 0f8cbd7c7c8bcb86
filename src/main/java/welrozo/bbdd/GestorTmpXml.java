package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import welrozo.beans.MdShared;
import welrozo.beans.TmpXma;
import welrozo.beans.TmpXml;

/**
 * Wraps TmpXml, the lots assigned in FrmXm to the articles that TmpXma lists as lacking them (one
 * row per article, presentation and lot, numbered per article by fiXmlNum), and TmpXmlCopia, where
 * an interrupted assignment is kept so that FrmXm can take it up again.
 */
public class GestorTmpXml {
    private SQLiteDatabase bd;

    public GestorTmpXml(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Empties TmpXml; an error is only printed. */
    public void Acerado() throws SQLException {
        try {
            bd.delete("TmpXml", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int siguienteID() throws SQLException {
        int ultimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiXml_Ind) FROM TmpXml", null);
        if (c.moveToFirst()) {
            ultimo = c.getInt(0);
        }
        c.close();
        return ultimo + 1;
    }

    public boolean HayLote(String cCodigo, int iPres, String cLote) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiXml_Ind FROM TmpXml WHERE fcXmlCodigo = ? AND fiXmlPres = ? AND fcXmlLote = ?",
                new String[]{cCodigo, String.valueOf(iPres), cLote});
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** The number for the article's next lot: 1 for its first. */
    public int NumLineaXml(String cCodigo, int iPres) throws SQLException {
        int ultimo = 0;
        Cursor c = bd.rawQuery("SELECT MAX(fiXmlNum) FROM TmpXml WHERE fcXmlCodigo = ? AND fiXmlPres = ?",
                new String[]{cCodigo, String.valueOf(iPres)});
        if (c.moveToFirst()) {
            ultimo = c.getInt(0);
        }
        c.close();
        return ultimo + 1;
    }

    /** Adds units and quantities to a lot already assigned to the article. */
    public void ReGrabaXmlTrz(String cCodigo, int iPres, float dUnd, float dCan, String cLote, float dSin,
                              int iDeciCan) throws SQLException {
        Cursor c = bd.rawQuery("SELECT fdXmlUnd, fdXmlCan, fdXmlSin FROM TmpXml WHERE fcXmlCodigo = ? AND fiXmlPres = ? AND fcXmlLote = ?",
                new String[]{cCodigo, String.valueOf(iPres), cLote});
        if (c.moveToFirst()) {
            bd.execSQL("UPDATE TmpXml SET fdXmlUnd = ?, fdXmlCan = ?, fdXmlSin = ? WHERE fcXmlCodigo = ? AND fiXmlPres = ? AND fcXmlLote = ?",
                    new Object[]{MdShared.FloatToString(c.getFloat(0) + dUnd, 0), MdShared.FloatToString(c.getFloat(1) + dCan, iDeciCan),
                            MdShared.FloatToString(c.getFloat(2) + dSin, iDeciCan), cCodigo, iPres, cLote});
        }
        c.close();
    }

    /** What is already assigned of one lot (code and lot compared trimmed), or null. */
    public TmpXml leeTmpxml(String cCodigo, int iPres, String cLote) throws SQLException {
        TmpXml obj = null;
        Cursor c = bd.rawQuery("SELECT * FROM TmpXml WHERE TRIM(fcXmlCodigo) = ? AND fiXmlPres = ? AND TRIM(fcXmlLote) = ?",
                new String[]{cCodigo.trim(), String.valueOf(iPres), cLote.trim()});
        if (c.moveToFirst()) {
            obj = new TmpXml(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getFloat(4), c.getFloat(5),
                    c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getFloat(11));
        }
        c.close();
        return obj;
    }

    /** Keeps the lots assigned so far in the copy, replacing an earlier one. */
    public void GuardaCopiaX(int iDeciCan) throws SQLException {
        AceraCopia();
        Cursor c = bd.rawQuery("SELECT * FROM TmpXml ORDER BY fiXml_Ind", null);
        if (c.moveToFirst()) {
            do {
                bd.execSQL("INSERT INTO TmpXmlCopia(fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlUnd, fdXmlCan, fcXmlLote, "
                                + "fcXmlFecCad, fcXmlFecCon, fcXmlFecEnv, fcXmlFecFab, fdXmlSin) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3),
                                MdShared.FloatToString(c.getFloat(4), 0), MdShared.FloatToString(c.getFloat(5), iDeciCan),
                                c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                                MdShared.FloatToString(c.getFloat(11), iDeciCan)});
            } while (c.moveToNext());
        }
        c.close();
    }

    public boolean HayCopia() throws SQLException {
        Cursor c = bd.rawQuery("SELECT fiXml_Ind FROM TmpXmlCopia", null);
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    /** Drops the copy; an error is only printed. */
    public void AceraCopia() throws SQLException {
        try {
            bd.delete("TmpXmlCopia", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the copied lots up again over what TmpXma lacks now: each lot of an article still in
     * TmpXma is assigned again and taken off what it lacks; an article covered leaves TmpXma. Lots of
     * articles that no longer lack any are dropped. The copy itself is left for AceraCopia.
     */
    public void Recupera(int iDeciCan) throws SQLException {
        GestorTmpXma gestorXma = new GestorTmpXma(bd);
        Cursor c = bd.rawQuery("SELECT * FROM TmpXmlCopia ORDER BY fiXml_Ind", null);
        if (c.moveToFirst()) {
            do {
                String cCodigo = c.getString(1);
                int iPres = c.getInt(2);
                String cLote = c.getString(6);
                float dUnd = c.getFloat(4);
                float dCan = c.getFloat(5);
                float dSin = c.getFloat(11);
                TmpXma oXma = gestorXma.Lee(cCodigo, iPres);
                if (oXma == null) {
                    continue;
                }
                if (HayLote(cCodigo, iPres, cLote)) {
                    ReGrabaXmlTrz(cCodigo, iPres, dUnd, dCan, cLote, dSin, iDeciCan);
                } else {
                    bd.execSQL("INSERT INTO TmpXml(fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlUnd, fdXmlCan, fcXmlLote, "
                                    + "fcXmlFecCad, fcXmlFecCon, fcXmlFecEnv, fcXmlFecFab, fdXmlSin) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{siguienteID(), cCodigo, iPres, NumLineaXml(cCodigo, iPres),
                                    MdShared.FloatToString(dUnd, 0), MdShared.FloatToString(dCan, iDeciCan), cLote,
                                    c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                                    MdShared.FloatToString(dSin, iDeciCan)});
                }
                float dCanResto = MdShared.Redondea(oXma.getCan() - dCan, iDeciCan);
                if (dCanResto <= 0) {
                    gestorXma.AnulaXma(cCodigo, iPres);
                } else {
                    gestorXma.ReGrabaXma(cCodigo, iPres, oXma.getUnd() - dUnd, dCanResto, oXma.getCanSin() - dSin, iDeciCan);
                }
            } while (c.moveToNext());
        }
        c.close();
    }
}
