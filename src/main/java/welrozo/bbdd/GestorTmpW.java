/*
 * Maintains rows of the SQLite table TmpW, each identified by an item code and a presentation
 * number, and uses them to check or adjust matching PROVISIONES rows. Callers can empty the table
 * with Acerado, take a new index from siguienteID, and add rows either unconditionally (GrabaTmp,
 * ActuWDIA) or by merging quantities into an existing row and inserting only when none is found
 * (ActuW, ActuW2, ActuW3). leeInd reads one row back as a TmpW, and TestProvision walks every row
 * against PROVISIONES. The only shared state is the database handle given to the constructor.
 * Strings go in as bound ? parameters, while numbers are spliced into the SQL text after locale
 * formatting.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.TmpW;

public class GestorTmpW {
    /**
     * Database handle supplied by the caller. Every method reads and writes through it, and the
     * class never opens or closes it.
     */
    private SQLiteDatabase bd;
    public GestorTmpW(SQLiteDatabase db){
        bd = db;
    }

    /**
     * Removes every row of TmpW. Any failure is printed and swallowed, so callers get no exception
     * from the delete and cannot tell whether the table was emptied.
     */
    public void Acerado() throws SQLException
    {
        try {
            bd.delete("TmpW", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one more than the largest fiTmpW_Ind stored, so a maximum of 41 gives 42. Nothing
     * reserves the value, so two calls made before an insert return the same id.
     */
    public int siguienteID() throws SQLException
    {
        int ultimoPed;
        int id;
        String cQry;
        ultimoPed = 0;
        // An aggregate MAX always yields exactly one row, so moveToFirst succeeds even on an empty
        // table.
        cQry = "SELECT MAX(fiTmpW_Ind) FROM TmpW";
        Cursor c = bd.rawQuery(cQry,null);
        if (c.moveToFirst()) {
            ultimoPed = c.getInt(0);
            c.close();
        }
        id = ultimoPed + 1;
        return id;
    }
    /**
     * Returns a TmpW built from the first row with this code and presentation, or null when none
     * matches. Columns 0 to 14 are read by position. This assumes SELECT * returns them in the
     * order of the INSERT column list, which is also the constructor's argument order.
     */
    public TmpW leeInd(String cCod, int iPres) throws SQLException
    {
        TmpW obj;
        String cQuery ="";
        // The code is bound as a parameter, but the presentation is spliced into the SQL as a
        // zero-padded integer, so 7 becomes 007.
        cQuery = "SELECT * FROM TmpW WHERE TmpW.fcWCod  = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres);

        Cursor crW = bd.rawQuery(cQuery, new String[]{String.valueOf(cCod)});
        if (crW.moveToFirst()) {
            obj = new TmpW( crW.getInt(0), crW.getString(1), crW.getInt(2),
                    crW.getString(3), crW.getFloat(4), crW.getFloat(5),
                    crW.getInt(6), crW.getInt(7), crW.getInt(8), crW.getString(9), crW.getFloat(10),
                    crW.getInt(11), crW.getFloat(12), crW.getFloat(13), crW.getFloat(14));
            // The cursor is closed on both the found and the not-found path before returning.
            crW.close();
            return obj ;
        }
        else
        {
            crW.close();
            return null;
        }
    }
    /**
     * Inserts one row without checking for an existing row with the same code and presentation.
     * The parameters follow the order of the column list.
     */
    public void GrabaTmp(int iInd, String cCod, int iPres, String cDes, float dCanVen, float dCanDev,
                         int iFam,int iSubFam, int iDiv,  String cTip,  float dMult, int iUnd,
                         float dUCom, float dULog, float dUAlm)
            throws SQLException {
        String cQuery;

        // Numbers are written as SQL literals. %f follows the default locale, which may use a
        // comma as the decimal separator, so commas are replaced with dots: 2.5 becomes 2,500000
        // and then 2.500000. Family is padded to four digits, and subfamily and division to three.
        // The three ? stand for code, description and type, bound in that order below.
        cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES ("
                +String.format(Locale.getDefault(), "%d", iInd) + ",?,"
                +String.format(Locale.getDefault(), "%03d", iPres)+ ",?,"
                +String.format(Locale.getDefault(), "%f", dCanVen).replace(",", ".")+","
                +String.format(Locale.getDefault(), "%f", dCanDev).replace(",", ".")+","
                +String.format(Locale.getDefault(), "%04d", iFam)+","
                +String.format(Locale.getDefault(), "%03d", iSubFam)+","
                +String.format(Locale.getDefault(), "%03d", iDiv)+ ",?,"
                +String.format(Locale.getDefault(), "%f", dMult).replace(",", ".")+","
                +String.format(Locale.getDefault(), "%d", iUnd)+","
                +String.format(Locale.getDefault(), "%f", dUCom).replace(",", ".")+","
                +String.format(Locale.getDefault(), "%f", dULog).replace(",", ".")+","
                +String.format(Locale.getDefault(), "%f", dUAlm).replace(",", ".")+")";

        // ejecutar sentencias SQL
        bd.execSQL(cQuery, new Object[]{String.valueOf(cCod), String.valueOf(cDes), String.valueOf(cTip)});
    }
    /**
     * Merges into the row for this code and presentation, or inserts a new row when none exists.
     * On a match, sale quantity, return quantity and units are added to the stored values, so a
     * stored fdWCanVen of 3 plus a dCanV of 2 becomes 5. The description is overwritten with cDes,
     * while family, type and the remaining fields keep their stored values.
     */
    public void ActuW (int iInd, String cCodigo, int iPres, String cDes, float dCanV,float dCanD,
                       int iFam,int iSubf, int iDiv, String cTip, float dMul, int iUnd,
                       float dUCom, float dULog, float dUAlm) throws SQLException
    {
        Cursor rdr;
        float dCanYAV,dCanYAD,dCanYAL;

        int iUndYA;
        String cQuery ="";
        boolean lGrabado = false;
        boolean lSumaLog = false;

        cQuery = "SELECT * FROM TmpW WHERE TmpW.fcWCod  = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres);
        rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});
        if (rdr.moveToFirst()) {
            // Whether fdWUndLog is also summed depends on the description already stored, not on
            // cDes. A row marked AcumRecarga that is updated with a different description loses
            // the mark for later calls.
            if (rdr.getString(3).trim().equals("AcumRecarga")) lSumaLog = true;
            dCanYAV = rdr.getFloat(4);
            dCanYAD = rdr.getFloat(5);
            // By the INSERT column order, columns 13 and 11 are fdWUndLog and fiWUnd.
            dCanYAL = rdr.getFloat(13);
            iUndYA  = rdr.getInt(11);
            dCanYAV = dCanYAV + dCanV;
            dCanYAD = dCanYAD + dCanD;
            dCanYAL = dCanYAL + dULog;
            iUndYA  = iUndYA + iUnd;
            if(lSumaLog) {
                cQuery = "UPDATE TmpW SET fcWDes = ?, fdWCanVen = " +String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".")+
                        ", fdWCanDev = " +String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".")+", fiWUnd = "+String.format(Locale.getDefault(), "%d", iUndYA)+
                        ", fdWUndLog = "     +String.format(Locale.getDefault(), "%f", dCanYAL).replace(",", ".")+" WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres);
            }
            else
            {
                // Without the marker, fdWUndLog keeps its stored value and dULog is not used.
                cQuery = "UPDATE TmpW SET fcWDes = ?, fdWCanVen = " +String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".")+
                        ", fdWCanDev = " +String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".")+", fiWUnd = "+String.format(Locale.getDefault(), "%d", iUndYA)+" WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres);

            }

            // Binds the new description for SET first, then the code for WHERE. Every row matching
            // the WHERE receives the totals computed from the first row read.
            bd.execSQL(cQuery, new Object[]{String.valueOf(cDes), String.valueOf(cCodigo)});
            lGrabado = true;
        }
        rdr.close();

        // Reached only when no row matched. The new row takes iInd and the arguments as given,
        // including dULog and dUAlm unchanged.
        if (!lGrabado)
        {
            cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                    "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES ("
                    +String.format(Locale.getDefault(), "%d", iInd) + ",?,"
                    +String.format(Locale.getDefault(), "%03d", iPres)+ ",?,"
                    +String.format(Locale.getDefault(), "%f", dCanV).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dCanD).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%04d", iFam)+","
                    +String.format(Locale.getDefault(), "%03d", iSubf)+","
                    +String.format(Locale.getDefault(), "%03d", iDiv)+ ",?,"
                    +String.format(Locale.getDefault(), "%f", dMul).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%d", iUnd)+","
                    +String.format(Locale.getDefault(), "%f", dUCom).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dULog).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dUAlm).replace(",", ".")+  ")";

            bd.execSQL(cQuery, new Object[]{String.valueOf(cCodigo), String.valueOf(cDes), String.valueOf(cTip)});
        }
    }

    /**
     * Always inserts a new row with the given values, even when a row with the same code and
     * presentation already exists. The flag is never set, so the lGrabado test always passes.
     */
    public void ActuWDIA (int iInd, String cCodigo, int iPres, String cDes, float dCanV,float dCanD,
                       int iFam,int iSubf, int iDiv, String cTip, float dMul, int iUnd,
                       float dUCom, float dULog, float dUAlm) throws SQLException
    {
        boolean lGrabado = false;
        String cQuery ="";

        if (!lGrabado)
        {
            cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                    "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES ("
                    +String.format(Locale.getDefault(), "%d", iInd) + ",?,"
                    +String.format(Locale.getDefault(), "%03d", iPres)+ ",?,"
                    +String.format(Locale.getDefault(), "%f", dCanV).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dCanD).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%04d", iFam)+","
                    +String.format(Locale.getDefault(), "%03d", iSubf)+","
                    +String.format(Locale.getDefault(), "%03d", iDiv)+ ",?,"
                    +String.format(Locale.getDefault(), "%f", dMul).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%d", iUnd)+","
                    +String.format(Locale.getDefault(), "%f", dUCom).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dULog).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dUAlm).replace(",", ".")+  ")";

            bd.execSQL(cQuery, new Object[]{String.valueOf(cCodigo), String.valueOf(cDes), String.valueOf(cTip)});
        }
    }
    /**
     * Performs the same merge as ActuW, but on a match it also adds dUAlm into fdWUndAlm (column
     * 14) in both branches, so a stored 1.5 plus 0.5 gives 2.0. fdWUndLog is still summed only
     * when the stored description is AcumRecarga.
     */
    public void ActuW2 (int iInd, String cCodigo, int iPres, String cDes, float dCanV, float dCanD,
                        int iFam,int iSubf, int iDiv, String cTip, float dMul, int iUnd,
                        float dUCom, float dULog, float dUAlm) throws SQLException
    {
        Cursor rdr;
        float dCanYAV,dCanYAD,dCanYAL;
        float dTotalYA;
        int iUndYA;
        String cQuery ="";
        boolean lGrabado = false;
        boolean lSumaLog = false;
        cQuery = "SELECT * FROM TmpW WHERE TmpW.fcWCod  = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres);
        rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo)});
        if (rdr.moveToFirst()) {
            if (rdr.getString(3).trim().equals("AcumRecarga")) lSumaLog = true;
            dCanYAV   = rdr.getFloat(4);
            dTotalYA  = rdr.getFloat(14);
            dCanYAD   = rdr.getFloat(5);
            dCanYAL   = rdr.getFloat(13);
            iUndYA    = rdr.getInt(11);
            dCanYAV   = dCanYAV + dCanV;
            dTotalYA  = dTotalYA + dUAlm;
            dCanYAD   = dCanYAD + dCanD;
            dCanYAL   = dCanYAL + dULog;
            iUndYA    = iUndYA + iUnd;

            if(lSumaLog)
            {
                cQuery = "UPDATE TmpW SET fcWDes = ?, " +
                        "fdWCanVen = " +String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".")+
                        ", fdWCanDev = " +String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".")+
                        ", fiWUnd = "+String.format(Locale.getDefault(), "%d", iUndYA)+
                        ", fdWUndLog = " +String.format(Locale.getDefault(), "%f", dCanYAL).replace(",", ".")+
                        ", fdWUndAlm = " +String.format(Locale.getDefault(), "%f", dTotalYA).replace(",", ".")+
                        " WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres);
            }
            else
            {
                cQuery = "UPDATE TmpW SET fcWDes = ?, " +
                        "fdWCanVen = " +String.format(Locale.getDefault(), "%f", dCanYAV).replace(",", ".")+
                        ", fdWCanDev = " +String.format(Locale.getDefault(), "%f", dCanYAD).replace(",", ".")+
                        ", fiWUnd = "+String.format(Locale.getDefault(), "%d", iUndYA)+
                        ", fdWUndAlm = " +String.format(Locale.getDefault(), "%f", dTotalYA).replace(",", ".")+
                        " WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres);
            }
            // Binds the new description for SET, then the code for WHERE, matching the order of
            // the two ? in either UPDATE text.
            bd.execSQL(cQuery, new Object[]{String.valueOf(cDes), String.valueOf(cCodigo)});
            lGrabado = true;
        }
        rdr.close();

        if (!lGrabado)
        {
            // Reached only when no row matched. The row is inserted exactly as GrabaTmp would
            // insert it.
            cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                    "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES ("
                    +String.format(Locale.getDefault(), "%d", iInd) + ",?,"
                    +String.format(Locale.getDefault(), "%03d", iPres)+ ",?,"
                    +String.format(Locale.getDefault(), "%f", dCanV).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dCanD).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%04d", iFam)+","
                    +String.format(Locale.getDefault(), "%03d", iSubf)+","
                    +String.format(Locale.getDefault(), "%03d", iDiv)+ ",?,"
                    +String.format(Locale.getDefault(), "%f", dMul).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%d", iUnd)+","
                    +String.format(Locale.getDefault(), "%f", dUCom).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dULog).replace(",", ".")+","
                    +String.format(Locale.getDefault(), "%f", dUAlm).replace(",", ".")+  ")";

            bd.execSQL(cQuery, new Object[]{String.valueOf(cCodigo), String.valueOf(cDes), String.valueOf(cTip)});
        }
    }

    /**
     * Merges by code, presentation and description, storing cProvision in fcWDes, so one item can
     * hold a separate row for each provision key. A match adds dCan to fdWCanVen and iUnd to
     * fiWUnd, so 4 and 2 plus 1 and 1 give 5 and 3. No other column changes.
     */
    public void ActuW3 (int iInd, String cCodigo, int iPres, String cProvision, float dCan, int iUnd) throws SQLException
    {
        Cursor rdr;
        // Zero value written into each numeric column that the insert does not take from the
        // caller.
        Float dCero = 0.0f;
        float dCanYA;
        int iUndYA;
        String cQuery ="";
        boolean lGrabado = false;
        try{
            // Unlike the other lookups, the description is part of the key here. It is bound as
            // the second parameter, after the code.
            cQuery = "SELECT fdWCanVen, fiWUnd FROM TmpW WHERE TmpW.fcWCod  = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres)+
                    " AND tmpW.fcWDes = ? ";
            rdr = bd.rawQuery(cQuery, new String[]{String.valueOf(cCodigo), String.valueOf(cProvision)});
            if (rdr.moveToFirst()) {
                dCanYA = rdr.getFloat(0);
                iUndYA  = rdr.getInt(1);
                dCanYA = dCanYA + dCan;
                iUndYA  = iUndYA + iUnd;
                cQuery = "UPDATE TmpW SET fdWCanVen = " +String.format(Locale.getDefault(), "%f", dCanYA).replace(",", ".")+
                        ", fiWUnd = "+String.format(Locale.getDefault(), "%d", iUndYA)+
                        " WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = "  +String.format(Locale.getDefault(), "%03d", iPres)+
                        " AND tmpW.fcWDes = ? ";
                bd.execSQL(cQuery, new Object[]{String.valueOf(cCodigo), String.valueOf(cProvision)});
                lGrabado = true;
            }
            rdr.close();

            if (!lGrabado)
            {
                // A new row takes dCan and iUnd. Return quantity, multiplier and the three unit
                // fields are zero, and family, subfamily and division are written as 0000, 000 and
                // 000. fcWTip is an empty string literal rather than a bound value, which leaves
                // two ? for code and cProvision.
                cQuery = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                        "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES ("
                        +String.format(Locale.getDefault(), "%d", iInd) + ",?,"
                        +String.format(Locale.getDefault(), "%03d", iPres)+ ",?,"
                        +String.format(Locale.getDefault(), "%f", dCan).replace(",", ".")+","
                        +String.format(Locale.getDefault(), "%f", dCero).replace(",", ".")+","
                        +String.format(Locale.getDefault(), "%04d", 0)+","
                        +String.format(Locale.getDefault(), "%03d", 0)+","
                        +String.format(Locale.getDefault(), "%03d", 0)+ ",'"
                        +""+"',"
                        +String.format(Locale.getDefault(), "%f", dCero).replace(",", ".")+","
                        +String.format(Locale.getDefault(), "%d", iUnd)+","
                        +String.format(Locale.getDefault(), "%f", dCero).replace(",", ".")+","
                        +String.format(Locale.getDefault(), "%f", dCero).replace(",", ".")+","
                        +String.format(Locale.getDefault(), "%f", dCero).replace(",", ".")+  ")";

                bd.execSQL(cQuery, new Object[]{String.valueOf(cCodigo), String.valueOf(cProvision)});
            }

        } catch (Exception ee) {
            // Any failure in the block, including errors from the SQL calls, is rethrown as an
            // Android SQLException. The exception keeps the original message and the original
            // exception as its cause.
            String e = ee.getMessage();
            throw new SQLException(e, ee);
        }
    }

    /**
     * Walks every TmpW row whose code and presentation exist in ARTICULOS. For each one it finds
     * the PROVISIONES rows for the client, iDE and the provision key stored in the row's
     * description. With both flags false it only checks quantities. lResta adds the row's quantity
     * and units to fdPrvsCanS and fiPrvsUndS, and lSuma subtracts them.
     */
    public String TestProvision(String cCodCli, int iDE, boolean lResta, boolean lSuma)
    {
        String cRes = "";
        // The inner join drops TmpW rows that have no matching article, so those rows are neither
        // checked nor applied.
        String cQuery = "SELECT T.fcWCod, T.fiWPrese, T.fcWDes, T.fdWCanVen, T.fiWUnd,  A.fcArtDes " +
                "  FROM TMPW AS T INNER JOIN ARTICULOS AS A " +
                " ON T.fcWCod = A.fcArtCodigo AND T.fiWPrese = A.fiArtPrese ";
        Cursor rdr = bd.rawQuery(cQuery,null);
        if (rdr.moveToFirst()) {
            do {
                String cArt = rdr.getString(0);
                int iPres = rdr.getInt(1);
                float dCanTest = rdr.getFloat(3);
                int iUndTest = rdr.getInt(4);
                String cDes = rdr.getString(5);
                // fcWDes guarda ejercicio, serie, centro, terminal y documento separados por tabuladores
                String[] parts = rdr.getString(2).split("\t");
                String cPEje = parts[0];
                String cPSer = parts[1];
                String cPCen = parts[2] ;
                String cPTer = parts[3];
                String cPDoc = parts[4];

                // iDE is spliced into the SQL as a number. The other seven keys are bound in the
                // order of the array below, and the client code is trimmed on both sides of the
                // comparison.
                cQuery = "SELECT * FROM PROVISIONES WHERE  trim(Provisiones.fcPrvsCli) = ?"
                        + " AND Provisiones.fiPrvsDE = "  +iDE+ " AND Provisiones.fcPrvsArt = ?"
                        + " AND Provisiones.fiPrvsEje = ? AND Provisiones.fcPrvsSer = ?"
                        + " AND Provisiones.fiPrvsCen = ? AND Provisiones.fiPrvsTer = ?"
                        + " AND Provisiones.fdPrvsNum = ?";
                // Commas in the document number are replaced with dots, the same way decimals are
                // written elsewhere in this class.
                Cursor cur = bd.rawQuery(cQuery, new String[]{cCodCli.trim(), cArt, cPEje, cPSer, cPCen, cPTer, cPDoc.replace(",", ".")});
                if (cur.moveToFirst()) {
                    do {
                        // The remaining quantity is column 11 minus column 12, and the remaining
                        // units are column 13 minus column 14. Columns 12 and 14 are the ones the
                        // updates below rewrite as fdPrvsCanS and fiPrvsUndS.
                        float dCanResto = cur.getFloat(11)-cur.getFloat(12);
                        int iUndResto = cur.getInt(13)-cur.getInt(14);
                        if (!lResta && !lSuma)
                        {
                            // A provision counts as exceeded when either remainder is below what
                            // the TmpW row holds, for example 10 minus 4 leaves 6 against 7
                            // requested. Each hit overwrites cRes, so only the last exceeded
                            // provision found is reported.
                            if (dCanResto < dCanTest  || iUndResto < iUndTest)
                            {
                                cRes = cur.getString(3).trim()+"/"
                                        +String.format(Locale.getDefault(), "%03d", cur.getInt(4))+" " +cDes.trim()
                                        + "\nProvision excedida "+cur.getString(10).trim();
                            }
                        }
                        else
                        {
                            if (lResta)
                            {
                                // The new value is the value this cursor read plus the row's
                                // quantity, so 4 plus 3 gives 7. Units follow the same rule.
                                String cCanRes = String.format(Locale.getDefault(), "%f", cur.getFloat(12)+dCanTest).replace(",", ".");
                                String  cUndRes = String.format(Locale.getDefault(), "%d", cur.getInt(14)+iUndTest);
                                cQuery = "UPDATE PROVISIONES SET fdPrvsCanS = "
                                        +cCanRes+ ", fiPrvsUndS = "+ cUndRes
                                        +" WHERE trim(Provisiones.fcPrvsCli) = ?"
                                        + " AND Provisiones.fiPrvsDE = "  +iDE+ " AND Provisiones.fcPrvsArt = ?"
                                        + " AND Provisiones.fiPrvsEje = ? AND Provisiones.fcPrvsSer = ?"
                                        + " AND Provisiones.fiPrvsCen = ? AND Provisiones.fiPrvsTer = ?"
                                        + " AND Provisiones.fdPrvsNum = ?";

                                bd.execSQL(cQuery, new Object[]{cCodCli.trim(), cArt, cPEje, cPSer, cPCen, cPTer, cPDoc.replace(",", ".")});

                            }
                            // Not exclusive with lResta. With both flags set, both updates run
                            // from the same values read earlier, so 4 first becomes 7 and then 1,
                            // a net subtraction.
                            if (lSuma)
                            {
                                String cCanRes = String.format(Locale.getDefault(), "%f", cur.getFloat(12)-dCanTest).replace(",", ".");
                                String  cUndRes = String.format(Locale.getDefault(), "%d", cur.getInt(14)-iUndTest);
                                cQuery = "UPDATE PROVISIONES SET fdPrvsCanS = "
                                        +cCanRes+ ", fiPrvsUndS = "+ cUndRes
                                        +" WHERE trim(Provisiones.fcPrvsCli) = ?"
                                        + " AND Provisiones.fiPrvsDE = "  +iDE+ " AND Provisiones.fcPrvsArt = ?"
                                        + " AND Provisiones.fiPrvsEje = ? AND Provisiones.fcPrvsSer = ?"
                                        + " AND Provisiones.fiPrvsCen = ? AND Provisiones.fiPrvsTer = ?"
                                        + " AND Provisiones.fdPrvsNum = ?";

                                bd.execSQL(cQuery, new Object[]{cCodCli.trim(), cArt, cPEje, cPSer, cPCen, cPTer, cPDoc.replace(",", ".")});
                            }
                        }
                    } while (cur.moveToNext());
                }
                // The inner cursor is closed once for each TmpW row, after all its provisions have
                // been visited.
                cur.close();
            } while (rdr.moveToNext());
        }
        rdr.close();
        // The result is empty unless a check-only call found an exceeded provision. Calls with
        // lResta or lSuma set always return an empty string.
        return cRes;
    }
}
