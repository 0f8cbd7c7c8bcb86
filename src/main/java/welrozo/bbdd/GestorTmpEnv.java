/*
 * Handles the TmpEnvase table. siguienteID gives the next free fiEnv_Ind, and lee loads one row by
 * code and presentation. ActuEntradas adds a quantity to the entry column of the rows for a code
 * and presentation.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import welrozo.beans.MdShared;
import welrozo.beans.TmpEnvase;

public class GestorTmpEnv {
	private SQLiteDatabase bd;
	public GestorTmpEnv(SQLiteDatabase bd) {
		this.bd = bd;
	}
	public int siguienteID() throws SQLException { 
		//Obtenemos el último codigo.
		int ultimo = 0;
		// MAX of an empty table is NULL, which reads as 0, so the first index returned is 1.
		Cursor c = bd.rawQuery("SELECT MAX(fiEnv_Ind) FROM TmpEnvase",null);
		if(c.moveToFirst()){
			ultimo = c.getInt(0);
			c.close();
		}
		//Para simular el AutoIncrement
		ultimo += 1; 	
		return (ultimo);
	}
	
	public TmpEnvase lee(String cCodigo, int iPresentacion){
		String cCodigo1;
		// Stored codes are expected in the same 15-character left-padded form that LPAD produces
		// here.
		cCodigo1 = MdShared.LPAD(cCodigo, 15);
		TmpEnvase tmpEnv = null;
		
		try {
			String cQuery =  "SELECT * FROM TmpEnvase WHERE fcEnvCod = ? and fiEnvPres = "+ iPresentacion;
			Cursor crENV = bd.rawQuery(cQuery, new String[] {String.valueOf(cCodigo1)});
				if(crENV.moveToFirst()){
					tmpEnv = new TmpEnvase(crENV.getInt(0),
				    		crENV.getString(1), crENV.getInt(2),
				    		crENV.getString(3), crENV.getString(4),
				    		crENV.getString(5), crENV.getString(6),
				    		crENV.getFloat(7), crENV.getFloat(8),
				            crENV.getFloat(9), crENV.getFloat(10),
				            crENV.getFloat(11), crENV.getFloat(12),
				    		crENV.getFloat(13), crENV.getFloat(14),
				    		crENV.getFloat(15));
					crENV.close();
					} else { 
						crENV.close();
						return null;
					}
		} catch(Exception e){
			return null;
		}

		return tmpEnv;
	}

	/**
	 * Unlike lee, cArti is matched as given, without padding. The presentation goes in as three
	 * digits, e.g. 5 as 005, which SQLite reads as the number 5.
	 */
	public void ActuEntradas(String cArti, int iPres, float dCanti, int iDeciCan)throws SQLException {
		String cQuery;
		cQuery = "SELECT * FROM TmpEnvase WHERE TmpEnvase.fcEnvCod = ? AND " +
				 "TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(), "%03d", iPres);		
		
		Cursor rdr1 = bd.rawQuery(cQuery, new String[] {String.valueOf(cArti)});
		
		try {
			if(rdr1.moveToFirst()){ 
				 do{
					 // Column 7 holds the current entry quantity. The new value is that quantity
					 // plus dCanti, e.g. 4.0 plus 1.5 writes 5.500000.
					 float dCanActu = rdr1.getFloat(7);
					 dCanActu += dCanti;
					 // This WHERE matches every row with this code and presentation, not only the
					 // row being read.
					 String cQ = "UPDATE TmpEnvase SET fdEnvEnt = " + FloatToString(dCanActu, iDeciCan)
								 + " WHERE fcEnvCod = ? AND fiEnvPres = "
								 + String.format(Locale.getDefault(), "%03d", iPres);
					 bd.execSQL(cQ, new Object[] {String.valueOf(cArti)});
				 }
				 while(rdr1.moveToNext());
			} 
			rdr1.close();
		} catch (Exception e) {
			// Closes the cursor before rethrowing so it does not stay open on failure.
			rdr1.close();
			throw e;
		}
	}
	/**
	 * Writes six decimals with a dot whatever the locale, e.g. 2.25 becomes 2.250000.
	 */
	private String FloatToString(float dValor, int iDeci){
		return String.format(Locale.getDefault(), "%f", dValor).replace(",", ".");	
	}
}
