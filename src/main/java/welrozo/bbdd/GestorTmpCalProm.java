/*
 * Reads and writes rows of the TmpCalProm table through a caller-supplied SQLiteDatabase, in the
 * same way as the TmpCalOfe code but on the fcTmpp columns. siguienteID gives the next index and
 * lee loads a row by document, key and business. GrabaTmp inserts a row with a given index, and
 * ReGrabaTmp updates the figures of every row matching the three strings.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.TmpCalProm;

public class GestorTmpCalProm {
	private SQLiteDatabase bd;
	public GestorTmpCalProm(SQLiteDatabase bd) {
		this.bd = bd;
	}
	/**
	 * Next index is MAX(fiTmp_Ind) plus one. An empty table yields NULL, read as 0, so it starts
	 * at 1.
	 */
	public int siguienteID() throws SQLException { 
		//Obtenemos el último codigo.
		int ultimoPed = 0;
		Cursor c = bd.rawQuery("SELECT MAX(fiTmp_Ind) FROM TmpCalProm",null);
		if(c.moveToFirst()){
			ultimoPed = c.getInt(0);
			c.close();
		}
		//Para simular el AutoIncrement
		ultimoPed += 1; 	
		return (ultimoPed);
	}
	/**
	 * Parameter order here is document, key, business, unlike lee for TmpCalOfe, which takes
	 * business first. Columns are read by position 0 to 9. Returns null if no row matches.
	 */
	public TmpCalProm lee(String cDos, String cClave, String cNeg) throws SQLException {
		TmpCalProm tmpcalprom = null;
		Cursor crCalProm = bd.rawQuery("SELECT * FROM TmpCalProm WHERE TmpCalProm.fcTmppDos = ? AND " +
										"TmpCalProm.fcTmppClave = ? AND TmpCalProm.fcTmppNeg = ?",
										new String[] {String.valueOf(cDos), String.valueOf(cClave), String.valueOf(cNeg)});
		if(crCalProm.moveToFirst()){ 
			tmpcalprom = new TmpCalProm(crCalProm.getInt(0),
					crCalProm.getString(1), crCalProm.getString(2),
					crCalProm.getInt(3), crCalProm.getFloat(4), 
					crCalProm.getFloat(5), crCalProm.getInt(6), 
					crCalProm.getFloat(7), crCalProm.getString(8), crCalProm.getString(9));
			crCalProm.close();
		} else {
			crCalProm.close();
			return null;
		}
		return tmpcalprom;
	}
	
	public void GrabaTmp(int iInd, String cDos, String cClave, int iTipo, float dCanti, float dImpor, int iUltil,
			float dUltiPre, String cNeg, String cRecu) throws SQLException {
		
		String cQuery;
		
		// The locale's decimal comma is replaced by a dot so each number stays a single SQL
		// literal. Amount keeps two decimals and the last line is padded to three digits, e.g. 12
		// becomes 012.
		cQuery = "INSERT INTO TmpCalProm(fiTmp_Ind, fcTmppDos, fcTmppClave, fiTmppTipo, fdTmppCan, fdTmppImp, fiTmppUltiL, fdTmppUltiP, " +
				  "fcTmppNeg, fcTmppRecu) VALUES (" + String.format(Locale.getDefault(),"%d", iInd) + "," + "?," + "?," + 
				  String.format(Locale.getDefault(),"%d", iTipo) + "," + String.format(Locale.getDefault(), "%f", dCanti).replace(",", ".") +
				  "," + String.format(Locale.getDefault(),"%.2f", dImpor).replace(",", ".") + "," + String.format(Locale.getDefault(),"%03d", iUltil) + "," +
				  String.format(Locale.getDefault(),"%f", dUltiPre).replace(",", ".") + "," + "?," + "?" + ")";
		bd.execSQL(cQuery, new Object[] {String.valueOf(cDos), String.valueOf(cClave), String.valueOf(cNeg), String.valueOf(cRecu)});
		
	}
	public void ReGrabaTmp(String cDos, String cClave, int iTipo, float dCanti, float dImpor, int iUltil,
			float dUltiPre, String cNeg, String cRecu) throws SQLException {
		
		String cQuery;
		
		// Float values go in through String.valueOf, which always uses a dot. The fiTmppTipo
		// column is not changed by this update.
		cQuery = "UPDATE TmpCalProm SET fdTmppCan = " + String.valueOf(dCanti) + ", fdTmppImp = " + String.valueOf(dImpor) +
				 ", fiTmppUltiL = " + String.valueOf(iUltil) + ", fdTmppUltiP = " + String.valueOf(dUltiPre) + ", fcTmppRecu = ?" +
				 " WHERE TmpCalProm.fcTmppClave  = ? AND TmpCalProm.fcTmppDos = ? AND TmpCalProm.fcTmppNeg = ?";
		// Bound values match the placeholders in order: recu, then key, document and business.
		bd.execSQL(cQuery, new Object[] {String.valueOf(cRecu), String.valueOf(cClave), String.valueOf(cDos), String.valueOf(cNeg)});
	}
}
