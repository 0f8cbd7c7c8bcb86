/*
 * Looks up tiered quantity offers in a SQLite database for an Activity. pLeeCanProOfe07 finds, for
 * a key or product and a sale quantity, the highest offer quantity reached and its offer number.
 * pLeeCanPreOfe10 finds, for a numbered offer, its application code and the tier price for the
 * quantity. Neither method calls the other, and neither returns a value. Both use the absolute
 * quantity, walk every row of their query so the last row decides, and publish results only in
 * piApl10, pdPre10, pdCan07 and pdAdi07. db and oGeneral must be set before either method runs.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmTotales 
extends Activity {
	
	/**
	 * Both lookups query this database, and both dereference it without a null check.
	 */
	private SQLiteDatabase db;
	/**
	 * Only getPlus() is read; when its character at index 6 is "1", both key branches re-pad the
	 * first 15 characters of the key.
	 */
	private General oGeneral;
	
	/**
	 * This field and pdPre10 are written only by pLeeCanPreOfe10, and only for a nonzero quantity,
	 * so a zero quantity leaves the previous values in place.
	 */
	private int    piApl10;	// Aplicacion de precio/descuento de oferta cantidad
	/**
	 * This field and pdAdi07 are overwritten on every call of pLeeCanProOfe07, including with 0
	 * when nothing qualifies.
	 */
	private float  pdCan07;		// Cantidad de Oferta
	private float  pdAdi07;	// Numero de Oferta
	private float  pdPre10;	// Precio de oferta
	
	
	/*
	 * Obtiene Precio de oferta en todas sus probabilidades cuando un producto va en oferta
	 * 
	 * @param [in] ldAdi   Numero de la oferta	
	 * @param [in] ldCan   Cantidad de venta en producto
	 * @param [out] piApl10  Aplicacion de la oferta
	 * @param [out] pdPre10 Precio de oferta del producto
	 */
	private void pLeeCanPreOfe10(float ldAdi,float ldCan) {
		// Both start at 0, so an offer number with no rows yields application 0 and price 0.
		int liApl10=0;
		float ldPre10=0;

		// A negative quantity is priced like its absolute value, e.g. -12 as 12.
		if ( ldCan < 0 ) ldCan = 0 - ldCan;

		if ( ldCan != 0 ) {
			// The offer number is truncated to int and zero-padded to three digits, so 7.9 is
			// looked up as 007.
			String cQuery ="SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(),"%03d", (int)ldAdi);
			Cursor rdr3 =  db.rawQuery(cQuery, null);
			if ( rdr3.moveToFirst() ) {
				// Columns 2 to 11 hold ten quantity thresholds and columns 12 to 21 the matching
				// prices, and a zero threshold ends the ladder. Example: with thresholds 1, 10 and
				// 0, quantity 5 reaches 1 but not 10 and takes column 13 (Precio 2). Quantity 12
				// passes 1 and 10, meets the zero, and takes column 14 (Precio 3).
				do {
					liApl10 = rdr3.getInt(1); // Aplicacion de la oferta
					// Se toma el precio del primer tramo cuya cantidad no se alcanza
					if (!(ldCan < rdr3.getFloat(2)) && rdr3.getFloat(2)!=0) { 
						if (!(ldCan < rdr3.getFloat(3)) && rdr3.getFloat(3)!=0) { 
							if (!(ldCan < rdr3.getFloat(4)) && rdr3.getFloat(4)!=0) { 
								if (!(ldCan < rdr3.getFloat(5)) && rdr3.getFloat(5)!=0) { 
									if (!(ldCan < rdr3.getFloat(6)) && rdr3.getFloat(6)!=0) { 
										if (!(ldCan < rdr3.getFloat(7)) && rdr3.getFloat(7)!=0) { 
											if (!(ldCan < rdr3.getFloat(8)) && rdr3.getFloat(8)!=0) { 
												if (!(ldCan < rdr3.getFloat(9)) && rdr3.getFloat(9)!=0) { 
													if (!(ldCan < rdr3.getFloat(10)) && rdr3.getFloat(10)!=0) { 
														// When the quantity reaches all ten nonzero
														// thresholds, no price is assigned here and ldPre10
														// keeps the previous row's value, or 0.
														if (ldCan < rdr3.getFloat(11) || rdr3.getFloat(11)==0) { 
															ldPre10 = rdr3.getFloat(21); // Precio 10
														}
													} else {
														ldPre10 = rdr3.getFloat(20); // Precio 9
													}
												} else {
													ldPre10 = rdr3.getFloat(19); // Precio 8
												}
											} else {
												ldPre10 = rdr3.getFloat(18); // Precio 7
											}
										} else {
											ldPre10 = rdr3.getFloat(17); // Precio 6
										}
									} else {
										ldPre10 = rdr3.getFloat(16); // Precio 5
									}
								} else {
									ldPre10 = rdr3.getFloat(15); // Precio 4
								}
							} else {
								ldPre10 = rdr3.getFloat(14); // Precio 3
							}
						} else {
							ldPre10 = rdr3.getFloat(13); // Precio 2
						}
					} else {
						ldPre10 = rdr3.getFloat(12); // Precio 1
					}
				} while(rdr3.moveToNext());
			}
			rdr3.close();
			// Both fields are assigned after the loop, so the last row read decides them.
			piApl10 = liApl10;
			pdPre10 = ldPre10;
		}
	}
	
	/*   
	 * Obtiene la cantidad de la oferta ya sea por clave o por producto en oferta
	 *  @param [in] cTipo 
	 *   O - Oferta por clave, P- Oferta por producto
	 *  @param [in] lcCla Clave total de la oferta
	 *  @param [in] ldCan cantidad del producto
	 *  @param [out] pdCan07 Cantidad de oferta
	 *  @param [out] pdAdi07 No de oferta
	 */
	private void pLeeCanProOfe07(String cTipo,String lcCla,float ldCan) {
		// Zero means no tier was reached. Both values are copied to the fields at the end
		// whichever branch ran.
		float ldCan07=0;	// Cantidad de Oferta
		float ldAdi07=0;	// Numero de la Oferta
		String lcArtAlf;

		if ( ldCan < 0 ) ldCan = 0 - ldCan;

		// Oferta por clave
		if ( cTipo.trim().equals("O") && ldCan != 0 ) {
			// The key is rebuilt from its first 15 characters passed through MdShared.RPAD to
			// width 15 plus the rest, so lcCla needs at least 15 characters and getPlus() at least
			// 7.
			if (oGeneral.getPlus().substring(6, 7).equals("1")) { 
				lcArtAlf = lcCla.substring(0,15);
				lcArtAlf = MdShared.RPAD(lcArtAlf,15); 
				lcCla = lcArtAlf + lcCla.substring(15,lcCla.length());
			}
			String cQuery ="SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
			// The bound key is the first 85 characters followed by MdShared.Repite(" ", 35), so
			// lcCla must hold at least 85 characters or substring throws.
			Cursor rdr2 =  db.rawQuery(cQuery, new String[] { lcCla.substring(0, 85)+MdShared.Repite(" ", 35) });
			if ( rdr2.moveToFirst() ) {
				do {
					// Tier k is taken only if the quantity reaches threshold k and both that
					// threshold and its offer number are nonzero. The first failing tier stops the
					// climb, so the highest consecutive tier wins. Example: thresholds 6, 12 and
					// 24 with offers 3, 4 and 5 and quantity 15 give cantidad 12 and offer 4. A
					// row that misses tier 1 assigns nothing, so an earlier row's result stands.
					if (ldCan >= rdr2.getFloat(2) && rdr2.getFloat(2)!=0 && rdr2.getFloat(12)!=0) {
						ldCan07=rdr2.getFloat(2);	// Cantidad
						ldAdi07=rdr2.getFloat(12); // Oferta 1

						if (ldCan >= rdr2.getFloat(3) && rdr2.getFloat(3)!=0 && rdr2.getFloat(13)!=0) {
							ldCan07=rdr2.getFloat(3); // Cantidad
							ldAdi07=rdr2.getFloat(13); // Oferta 2

							if (ldCan >= rdr2.getFloat(4) && rdr2.getFloat(4)!=0 && rdr2.getFloat(14)!=0) {
								ldCan07=rdr2.getFloat(4); // Cantidad
								ldAdi07=rdr2.getFloat(14); // Oferta 3

								if (ldCan >= rdr2.getFloat(5) && rdr2.getFloat(5)!=0 && rdr2.getFloat(15)!=0) {
									ldCan07=rdr2.getFloat(5); // Cantidad
									ldAdi07=rdr2.getFloat(15); // Oferta 4

									if (ldCan >= rdr2.getFloat(6) && rdr2.getFloat(6)!=0 && rdr2.getFloat(16)!=0) {
										ldCan07=rdr2.getFloat(6); // Cantidad
										ldAdi07=rdr2.getFloat(16); // Oferta 5	

										if (ldCan >= rdr2.getFloat(7) && rdr2.getFloat(7)!=0 && rdr2.getFloat(17)!=0) {
											ldCan07=rdr2.getFloat(7); // Cantidad
											ldAdi07=rdr2.getFloat(17); // Oferta 6

											if (ldCan >= rdr2.getFloat(8) && rdr2.getFloat(8)!=0 && rdr2.getFloat(18)!=0) {
												ldCan07=rdr2.getFloat(8); // Cantidad
												ldAdi07=rdr2.getFloat(18); // Oferta 7

												if (ldCan >= rdr2.getFloat(9) && rdr2.getFloat(9)!=0 && rdr2.getFloat(19)!=0) {
													ldCan07=rdr2.getFloat(9); // Cantidad
													ldAdi07=rdr2.getFloat(19); // Oferta 8

													if (ldCan>= rdr2.getFloat(10) && rdr2.getFloat(10)!=0 && rdr2.getFloat(20)!=0) {
														ldCan07=rdr2.getFloat(10); // Cantidad
														ldAdi07=rdr2.getFloat(20); // Oferta 9

														if (ldCan >= rdr2.getFloat(11) && rdr2.getFloat(11)!=0 && rdr2.getFloat(21)!=0) {
															ldCan07=rdr2.getFloat(11); // Cantidad
															ldAdi07=rdr2.getFloat(21); // Oferta 10
														} // 10
													} // 9
												} // 8										
											} // 7									
										} // 6								
									} // 5								
								} // 4							
							} // 3						
						} // 2						
					} // 1
				} while(rdr2.moveToNext());
			}
			rdr2.close();
		}  // Oferta por clave
		
		// Oferta por producto
		if ( cTipo.trim().equals("P") && ldCan != 0 ) {
			// The product key keeps only its first 95 characters and is extended by
			// MdShared.Repite(" ", 120 - 95), a count of 25, so lcCla needs at least 95
			// characters.
			lcCla=lcCla.substring(0,95);							
			lcCla = lcCla + MdShared.Repite(" ", 120-lcCla.length());
			// This applies the same re-padding of the first 15 characters as the key branch, after
			// the extension.
			if (oGeneral.getPlus().substring(6, 7).equals("1")) {
				lcArtAlf = lcCla.substring(0,15);
				lcArtAlf = MdShared.RPAD(lcArtAlf,15);
				lcCla = lcArtAlf + lcCla.substring(15,lcCla.length());
			}
			String cQuery ="SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
			Cursor rdr3 =  db.rawQuery(cQuery, new String[] { lcCla });
			if ( rdr3.moveToFirst() ) {
				do {
					// The tier climb is the same as in the key branch, over PrxTabProCan rows with
					// thresholds in columns 2 to 11 and offer numbers in 12 to 21.
					if (ldCan >= rdr3.getFloat(2) && (rdr3.getFloat(2)!=0 && rdr3.getFloat(12)!=0)) {
						ldCan07=rdr3.getFloat(2);	// Cantidad
						ldAdi07=rdr3.getFloat(12); // Oferta 1

						if (ldCan >= rdr3.getFloat(3) && (rdr3.getFloat(3)!=0 && rdr3.getFloat(13)!=0)) {
							ldCan07=rdr3.getFloat(3); // Cantidad
							ldAdi07=rdr3.getFloat(13); // Oferta 2

							if (ldCan >= rdr3.getFloat(4) && (rdr3.getFloat(4)!=0 && rdr3.getFloat(14)!=0)) {
								ldCan07=rdr3.getFloat(4); // Cantidad
								ldAdi07=rdr3.getFloat(14); // Oferta 3

								if (ldCan >= rdr3.getFloat(5) && (rdr3.getFloat(5)!=0 && rdr3.getFloat(15)!=0)) {
									ldCan07=rdr3.getFloat(5); // Cantidad
									ldAdi07=rdr3.getFloat(15); // Oferta 4

									if (ldCan >= rdr3.getFloat(6) && (rdr3.getFloat(6)!=0 && rdr3.getFloat(16)!=0)) {
										ldCan07=rdr3.getFloat(6); // Cantidad
										ldAdi07=rdr3.getFloat(16); // Oferta 5	

										if (ldCan >= rdr3.getFloat(7) && (rdr3.getFloat(7)!=0 && rdr3.getFloat(17)!=0)) {
											ldCan07=rdr3.getFloat(7); // Cantidad
											ldAdi07=rdr3.getFloat(17); // Oferta 6

											if (ldCan >= rdr3.getFloat(8) && (rdr3.getFloat(8)!=0 && rdr3.getFloat(18)!=0)) {
												ldCan07=rdr3.getFloat(8); // Cantidad
												ldAdi07=rdr3.getFloat(18); // Oferta 7

												if (ldCan >= rdr3.getFloat(9) && (rdr3.getFloat(9)!=0 && rdr3.getFloat(19)!=0)) {
													ldCan07=rdr3.getFloat(9); // Cantidad
													ldAdi07=rdr3.getFloat(19); // Oferta 8

													if (ldCan >= rdr3.getFloat(10) && (rdr3.getFloat(10)!=0 && rdr3.getFloat(20)!=0)) {
														ldCan07=rdr3.getFloat(10); // Cantidad
														ldAdi07=rdr3.getFloat(20); // Oferta 9

														if (ldCan >= rdr3.getFloat(11) && (rdr3.getFloat(11)!=0 && rdr3.getFloat(21)!=0)) {
															ldCan07=rdr3.getFloat(11); // Cantidad
															ldAdi07=rdr3.getFloat(21); // Oferta 10
														} // 10
													} // 9
												} // 8										
											} // 7									
										} // 6								
									} // 5								
								} // 4							
							} // 3						
						} // 2						
					} // 1
				} while(rdr3.moveToNext());
			}
			rdr3.close();
		} // Oferta por producto
		// This runs on every call, so a zero quantity, a type other than O or P, or no qualifying
		// row leaves both fields at 0. pLeeCanPreOfe10 instead leaves its fields untouched for a
		// zero quantity.
		pdCan07 = ldCan07;
		pdAdi07 = ldAdi07;
	}
	
}
