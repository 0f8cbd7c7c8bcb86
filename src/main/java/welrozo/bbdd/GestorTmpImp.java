/*
 * Builds rows in the TmpImp table, each with a type, a line number, several text fields and an
 * amount. Acera empties the table and GrabaTmp appends a row. GrabaLote adds a placeholder row for
 * a lot type only when none exists, and CuentaLotes counts the rows. New rows take MAX(fiImp_Ind)
 * plus one, so indexes start at 1 and follow insertion order.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class GestorTmpImp {
	private SQLiteDatabase bd;
	
	public GestorTmpImp(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	/**
	 * Errors are printed and not rethrown, so a caller carries on even if the table was not
	 * emptied.
	 */
	public void Acera() throws SQLException {
		try {
			bd.delete("TmpImp", null, null);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void GrabaTmp(String cTip, int iLin, String cCond, String cTx, String cT1, String cT2,
			String cT3, String cT4, String cT5, String cT6, String cT7, String cT8,
			String cT9, float dImp) throws SQLException {
		String cQuery;
		int iNum = 0;
		
		// An empty table gives NULL from MAX, read as 0, so the new row gets index 1.
		Cursor c = bd.rawQuery("SELECT MAX(fiImp_Ind) FROM TmpImp",null);
		if(c.moveToFirst()){
			iNum = c.getInt(0);
			c.close();
		}
		iNum += 1;
		// Line goes in padded to three digits, e.g. 4 as 004. The amount has six decimals with a
		// dot.
		cQuery = "INSERT INTO TmpImp(fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2," +
				 "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo) VALUES (" +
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
				 + String.format(Locale.getDefault(), "%f", dImp).replace(",", ".") + ")";
		// Twelve values fill the twelve placeholders in order: type, condition, text, then T1 to
		// T9.
		bd.execSQL(cQuery, new Object[] {String.valueOf(cTip), String.valueOf(cCond), String.valueOf(cTx),
				String.valueOf(cT1), String.valueOf(cT2), String.valueOf(cT3), String.valueOf(cT4),
				String.valueOf(cT5), String.valueOf(cT6), String.valueOf(cT7), String.valueOf(cT8),
				String.valueOf(cT9)});
	}
	
	/**
	 * A lot counts as present when a row has fcImpTip equal to cLote. Only then is the insert
	 * skipped.
	 */
	public void GrabaLote (String cLote) throws SQLException{
		String cQuery;
		int iNum = 0;
		float dImp = 0;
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
					 "fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo) VALUES (" +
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
					 + String.format(Locale.getDefault(), "%f", dImp).replace(",", ".") + ")";
			bd.execSQL(cQuery, new Object[] {String.valueOf(cLote)});
		}
	}
	
	/**
	 * Steps through every row to count them, so the result equals the number of rows in TmpImp.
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
