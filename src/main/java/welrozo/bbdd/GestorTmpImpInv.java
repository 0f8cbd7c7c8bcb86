/*
 * Fills the same TmpImp table with the wider layout used here: thirteen text fields plus grouping
 * columns fiAgru, fiDecican and fcAgru. Acera empties the table and GrabaTmp appends a full row.
 * GrabaLote adds a placeholder row for a lot type that is not yet present, and CuentaLotes counts
 * rows. Indexes come from MAX(fiImp_Ind) plus one, so they start at 1 on an empty table.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpImpInv {
	private SQLiteDatabase bd;
	public GestorTmpImpInv(SQLiteDatabase bd) {
		this.bd = bd;
	}
	/**
	 * Failures are only printed, so callers are not told when the delete fails.
	 */
	public void Acera() throws SQLException {
		try {
			bd.delete("TmpImp", null, null);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public void GrabaTmp(String cTip, int iLin, String cCond, String cTx, String cT1, String cT2,String cT3, 
			             String cT4, String cT5, String cT6, String cT7, String cT8,String cT9, String cT10, 
			             String cT11, String cT12, String cT13,  float dImp, int iAgru, int idecican, String pcAgru) throws SQLException {
		String cQuery;
		int iNum = 0;
		// MAX returns NULL on an empty table, read as 0, giving index 1 to the first row.
		Cursor c = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp",null);
		if(c.moveToFirst()){
			iNum = c.getInt(0);
			c.close();
		}
		iNum += 1;
		// Line is padded to three digits and the amount uses six decimals with a dot. iAgru and
		// idecican are written as plain integers.
		cQuery = "INSERT INTO TmpImp(fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2," +
				 "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fcImpT10, fcImpT11, fcImpT12," +
			     " fcImpT13, fdImpo, fiAgru, fiDecican, fcAgru) VALUES (" +
				 String.format(Locale.getDefault(), "%d", iNum) + ","
				 + "?,"
				 + String.format(Locale.getDefault(), "%03d", iLin) + ","
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + "?,"
				 + String.format(Locale.getDefault(), "%f", dImp).replace(",", ".") + ","
				 + String.valueOf(iAgru) + ","
				 + String.valueOf(idecican) + ","
				 + "?" + ")";
		// Seventeen values match the seventeen placeholders in order: type, condition, text, T1 to
		// T13, then the grouping text.
		bd.execSQL(cQuery, new Object[] {String.valueOf(cTip), String.valueOf(cCond), String.valueOf(cTx),
				String.valueOf(cT1), String.valueOf(cT2), String.valueOf(cT3), String.valueOf(cT4),
				String.valueOf(cT5), String.valueOf(cT6), String.valueOf(cT7), String.valueOf(cT8),
				String.valueOf(cT9), String.valueOf(cT10), String.valueOf(cT11), String.valueOf(cT12),
				String.valueOf(cT13), String.valueOf(pcAgru)});
	}
	public void GrabaLote (String cLote) throws SQLException{
		String cQuery;
		int iNum = 0;
		float dImp = 0;
		// Any row whose type equals cLote stops the insert below.
		Cursor rdr = bd.rawQuery("SELECT fiImp_Ind FROM TmpImp WHERE fcImpTip = ?", new String[] {String.valueOf(cLote)});
		if(rdr.moveToFirst()){
			iNum = rdr.getInt(0);
		}
		rdr.close();
		if (iNum == 0) {
			Cursor c = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp",null);
			if(c.moveToFirst()){
				iNum = c.getInt(0);
				c.close();
			}
			iNum += 1;
			cQuery = "INSERT INTO TmpImp(fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2," +
					 "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fcImpT10, fcImpT11, fcImpT12," +
					 " fcImpT13, fdImpo, fiAgru, fiDecican, fcAgru) VALUES (" +
					 String.format(Locale.getDefault(), "%d", iNum) + ","
					 + "?,"
					 + String.format(Locale.getDefault(), "%03d", 0) + ","
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + "'" + "" + "',"
					 + String.format(Locale.getDefault(), "%f", dImp).replace(",", ".") + ","
					 + "0" + ","
					 + "0" + ","
					 + "'" + "" + "'" + ")";
			bd.execSQL(cQuery, new Object[] {String.valueOf(cLote)});
		}
	}
	
	/**
	 * Counts by walking the cursor. An empty table returns 0.
	 */
	public int CuentaLotes() throws SQLException{
		int iRes = 0;
		Cursor c = bd.rawQuery("SELECT fiImp_Ind FROM TmpImp",null);
		if(c.moveToFirst()){
			do{
				iRes++;
			}while(c.moveToNext());
		}
		c.close();
		return iRes;
	}
}
