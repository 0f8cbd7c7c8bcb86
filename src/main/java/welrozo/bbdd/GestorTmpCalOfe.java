/*
 * Reads and writes rows of the TmpCalOfe table through a SQLiteDatabase that the caller supplies.
 * Rows are identified by three strings: business, document and key. lee loads one such row.
 * GrabaTmp inserts a row under an index that siguienteID can supply, and ReGrabaTmp overwrites the
 * figures of the rows matching the same three strings.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.TmpCalOfe;

public class GestorTmpCalOfe {
	private SQLiteDatabase bd;
	public GestorTmpCalOfe(SQLiteDatabase bd) {
		this.bd = bd;
	}
	/**
	 * Returns the highest fiTmp_Ind plus one. On an empty table MAX gives NULL, which getInt reads
	 * as 0, so the first index is 1.
	 */
	public int siguienteID() throws SQLException { 
		//Obtenemos el último codigo.
		int ultimoPed = 0;
		Cursor c = bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCalOfe",null);
		if(c.moveToFirst()){
			ultimoPed = c.getInt(0);
			c.close();
		}
		//Para simular el AutoIncrement
		ultimoPed += 1; 	
		return (ultimoPed);
	}
	/**
	 * Only the first matching row is built. The TmpCalOfe constructor takes columns by position 0
	 * to 9, so the table's column order must match it. Returns null when nothing matches.
	 */
	public TmpCalOfe lee(String cNeg, String cDos, String cClave) throws SQLException {
		TmpCalOfe tmpcalofe = null;
		Cursor crCalOfe = bd.rawQuery("SELECT * FROM TmpCalOfe WHERE TmpCalOfe.fcTmpNeg = ? AND " +
										"TmpCalOfe.fcTmpDos = ? AND TmpCalOfe.fcTmpClave = ?",
										new String[] {String.valueOf(cNeg), String.valueOf(cDos), String.valueOf(cClave)});
		if(crCalOfe.moveToFirst()){ 
			tmpcalofe = new TmpCalOfe(crCalOfe.getInt(0),
					crCalOfe.getString(1), crCalOfe.getString(2),
					crCalOfe.getInt(3), crCalOfe.getFloat(4), 
					crCalOfe.getFloat(5), crCalOfe.getInt(6), 
					crCalOfe.getFloat(7), crCalOfe.getString(8), crCalOfe.getString(9));
			crCalOfe.close();
		} else {
			crCalOfe.close();
			return null;
		}
		return tmpcalofe;
	}
	
	public void GrabaTmp(int iInd, String cDos, String cClave, int iTipo, float dCanti, float dImpor, int iUltil,
			float dUltiPre, String cNeg, String cRecu) throws SQLException {
		
		String cQuery;
		
		// Numbers are formatted with the default locale, and the comma replace turns a decimal
		// comma into a dot so SQLite reads one number, e.g. 2,500000 becomes 2.500000. dImpor is
		// rounded to two decimals, e.g. 3.456 gives 3.46, and iUltil is zero-padded, e.g. 7 gives
		// 007.
		cQuery = "INSERT INTO TmpCalOfe(fiTmp_Ind, fcTmpDos, fcTmpClave, fiTmpTipo, fdTmpCan, fdTmpImp, fiTmpUltiL, fdTmpUltiP, " +
				  "fcTmpNeg, fcTmpRecu) VALUES (" + String.format(Locale.getDefault(),"%d", iInd) + "," + "?," + "?," + 
				  String.format(Locale.getDefault(),"%d", iTipo) + "," + String.format(Locale.getDefault(), "%f", dCanti).replace(",", ".") +
				  "," + String.format(Locale.getDefault(),"%.2f", dImpor).replace(",", ".") + "," + String.format(Locale.getDefault(),"%03d", iUltil) + "," +
				  String.format(Locale.getDefault(),"%f", dUltiPre).replace(",", ".") + "," + "?," + "?" + ")";
		bd.execSQL(cQuery, new Object[] {String.valueOf(cDos), String.valueOf(cClave), String.valueOf(cNeg), String.valueOf(cRecu)});
		
	}
	public void ReGrabaTmp(String cDos, String cClave, int iTipo, float dCanti, float dImpor, int iUltil,
			float dUltiPre, String cNeg, String cRecu) throws SQLException {
		
		String cQuery;
		
		// String.valueOf on a float always writes a dot, so no replace is needed here. iTipo is
		// not written, and the tipo column keeps its value.
		cQuery = "UPDATE TmpCalOfe SET fdTmpCan = " + String.valueOf(dCanti) + ", fdTmpImp = " + String.valueOf(dImpor) +
				 ", fiTmpUltiL = " + String.valueOf(iUltil) + ", fdTmpUltiP = " + String.valueOf(dUltiPre) + ", fcTmpRecu = ?" + 
				 " WHERE TmpCalOfe.fcTmpClave  = ? AND TmpCalOfe.fcTmpDos = ? AND TmpCalOfe.fcTmpNeg = ?";
		// Arguments follow placeholder order: recu for SET, then key, document and business for
		// WHERE.
		bd.execSQL(cQuery, new Object[] {String.valueOf(cRecu), String.valueOf(cClave), String.valueOf(cDos), String.valueOf(cNeg)});
	}
}
