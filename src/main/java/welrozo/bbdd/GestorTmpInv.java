/*
 * Keeps a working list in TmpINV of article and presentation pairs with a description and a count.
 * Acerado empties it, and Hay and HayART report whether it has any row. HayFalta describes the
 * first row, and ActuTmp adds a pair with its description once. GrabarLin adds one to a pair's
 * count, BorrarArt removes a pair, and contarReg counts rows.
 */
package welrozo.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

public class GestorTmpInv {
	private SQLiteDatabase bd;
	public GestorTmpInv(SQLiteDatabase bd) {
		this.bd = bd;
	}
	
	/**
	 * Delete errors are printed and swallowed.
	 */
	public void Acerado() throws SQLException {
		try {
			bd.delete("TmpINV", null, null);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean Hay() throws SQLException{
		boolean lRes = false;
		Cursor c = bd.rawQuery("SELECT INVArt FROM TmpINV",null);
		if(c.moveToFirst()){
			lRes = true;
		}
		c.close();
		return(lRes);
	}
	
	/**
	 * Empty table gives "". Otherwise, e.g. article A1, presentation 7 and description " Box "
	 * give "A1/007    Box".
	 */
	public String HayFalta() throws SQLException{
		String cRes = "";
		Cursor c = bd.rawQuery("SELECT INVArt, INVPress, INVDes FROM TmpINV",null);
		if(c.moveToFirst()){
			cRes = c.getString(0) + "/" + String.format(Locale.getDefault(), "%03d", c.getInt(1)) + "    " + c.getString(2).trim(); 
		}
		c.close();
		return(cRes);
	}

	/**
	 * Presentation goes in padded to three digits, e.g. 9 as 009. The pair is inserted only when
	 * no row already has it.
	 */
	public void ActuTmp(String cArti, int iPres, String cDes) throws SQLException{
		String cQuery;
		String cQ;
		boolean lYa = false;
		cQuery = "SELECT * FROM TmpINV WHERE TmpINV.INVArt = ? AND " +
				 "TmpINV.INVPress = " + String.format(Locale.getDefault(), "%03d", iPres);		
		
		Cursor rdr1 = bd.rawQuery(cQuery, new String[] {String.valueOf(cArti)});
		
		try {
			if(rdr1.moveToFirst()){ 
				 do{
					 lYa = true;
				 }
				 while(rdr1.moveToNext());
			}
			rdr1.close();
			if (!lYa){
				cQ =  "INSERT INTO TmpINV(INVArt, INVPress, INVDes) VALUES (" + 
						"?,"
						+ String.format(Locale.getDefault(), "%03d", iPres) + ","
						+ "?"
						+ ")";
			 bd.execSQL(cQ, new Object[] {String.valueOf(cArti), String.valueOf(cDes)});
			}
		} catch (Exception e) {
			rdr1.close();
		}
	}

	public void GrabarLin(String cArti, int iPres, Activity activity)throws SQLException{
		try {
			int iCant;
			// An existing row gives its quantity plus one; no row gives 1.
			String cQ1 = "Select INVCan FROM TmpINV WHERE INVArt = ? AND INVPress = " + iPres;
			Cursor cq1 = bd.rawQuery(cQ1, new String[] {String.valueOf(cArti)});
			if (cq1.moveToFirst()){
				iCant = cq1.getInt(0);
				iCant++;
			}else{
				iCant = 1;
			}
			cq1.close();
			// With no match a new row gets INVCan 1. Otherwise the new quantity is written as text
			// into INVCan. Failures show only a short toast.
			if (iCant != 1){
				String cQu = "UPDATE TmpINV SET  INVCan = '"+ String.valueOf(iCant)+ "' WHERE INVArt = ? AND INVPress = " + iPres;
				bd.execSQL(cQu, new Object[] {String.valueOf(cArti)});
			}else{
				String cQ =  "INSERT INTO TmpINV(INVArt, INVPress, INVCan) VALUES (" + 
						"?,"
						+ String.format(Locale.getDefault(), "%03d", iPres) + ","
						+ iCant 
						+ ")";
			 bd.execSQL(cQ, new Object[] {String.valueOf(cArti)});
			}
			
		} catch (Exception e) {
			Toast.makeText(activity, "GrabarLin", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * True as soon as any row exists, the same test as Hay but selecting all columns.
	 */
	public boolean HayART() throws SQLException{
		boolean lRes = false;
		Cursor c = bd.rawQuery("SELECT * FROM TmpINV",null);
		if(c.moveToFirst()){
			lRes = true;
		}
		c.close();
		return(lRes);		
	}
	
	public void BorrarArt(String cArti, int iPres){
		// Both the stored article and the argument are trimmed, so padded and unpadded codes
		// match.
		String cComm = "DELETE FROM TmpINV WHERE TRIM(INVArt) = ? AND INVPress = " + iPres;
		bd.execSQL(cComm, new Object[] {cArti.trim()});
	}
	public int contarReg(){
		String cQuery;
		cQuery = "SELECT INVArt FROM TmpINV";
		Cursor c = bd.rawQuery(cQuery, null);
		// getCount gives the number of rows without stepping through them.
		int iNum = c.getCount();
		c.close();
		return iNum;
	}
}
