package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SearchView;
import java.util.List;
import java.util.Locale;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Activity that also serves as a SearchView query listener. LeeCondiciones writes the condition
 * that applies to the current client as one row of TmpFichArti.
 */
public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener  {

	List<String> listaTiposPermitidos;
	
	// Condiciones
	private int piCETip;
	private float pdCEVal;
	
	private String pcPress="";
	private String pcArt="";
	private String pcDescripcion="";
	
	private int piGru; // Clave de Grupo
	private int piFam; // Clave de Familia
	private int piSubf; // Clave de Subfamilia
	private int piDivi; // Clave de Division
	private int piFab; // Clave de Fabricante
	private int piMarca; // Clave de Marca
	private int piSecc; // Clave Seccion

	private int piOfTip;
	
	private SQLiteDatabase db;
	private String pcCli;
	private int piDE;
	private String cQuery1;
	private String cQuery;
	private String cQuery2;

	private Cliente oCliente;
	private Agente oAgente;
	private General oGeneral;
	
	private int piTamanio;
	private String pcCoeDes="";
	private String pcCoeDesFecha="";
	
	
	/**
	 * Picks the condition table assigned to the client, then the highest-priority line of it whose
	 * date window covers today, reads that line's value and inserts one display row. It returns
	 * without writing when no table survives the exclusions or no line is in date. Any exception
	 * ends the method through the catch below, before the insert.
	 */
	private void LeeCondiciones() {
        // VALORES CONCRETOS
        int liTip = 0;
        int liNumCon = 0;
        int iUltimoID=0;
        int iNumCon = 0;
        
        //parámetros entrada
        String cCli = pcCli;
            int iDE = piDE;
            
            int iSecc=this.piSecc;
            int iDivi=this.piDivi;
            int iFam=this.piFam;
            int iSubf=this.piSubf;
            int iGru=this.piGru;
            int iMarca=this.piMarca;
            int iFab=this.piFab;
           
        int iZon = oCliente.getZona();
        int iCan = oCliente.getCanal();
        int iEstab = oCliente.getEstab();
        int iAge = oAgente.getCodigo();
        int iAgencia = oCliente.getAgencia();
        String cTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int iFide = oCliente.getFideliza();

        Reabre();
        
        // Inicializa variables manejo
        int iNivel = 999;
        int iNivel1 = 999;
        int iNivelLee;
        int iNumTab = 0;
        int iNum = 0;
        String cFecha = Today();
        String cClave = "";
        String cClave1 = "";
        
        String lcxTig;
        String lcxCli;
        
        // Today() is read by position as dd?mm?yyyy and rebuilt as yyyymmdd, so plain integer
        // comparison follows date order. Any other layout breaks the window checks.
        String year = cFecha.substring(6, 10);
        String month = cFecha.substring(3, 5);
        String cFecha1 = year + month + cFecha.substring(0, 2);
        int liFecha = StringToInteger(cFecha1);

        String cQuery = "";

        String cHead = "SELECT * FROM CondiAsig WHERE ";

        // A blank or 0 column matches any value. A client-specific row must also have the same DE
        // or DE 1000. Only rows with no vendedor are read. The client and the tipología are bound;
        // cTipologia uses the same LPAD width of 3 that column 12 gets below.
        String cWhereAsig = " ( trim(CondiAsig.fcCondiCli) = '' OR (CondiAsig.fcCondiCli = ?"
                 + "                                        AND ( CondiAsig.fiCondiDE = " + iDE + " OR "
                 + "                                        \t\tCondiAsig.fiCondiDE = 1000 )) ) "
                + " AND ( CondiAsig.fiCondiCan = 0 OR CondiAsig.fiCondiCan = " + iCan + ") "
                + " AND ( CondiAsig.fiCondiZon = 0 OR CondiAsig.fiCondiZon = " + iZon + ") "
                + " AND ( CondiAsig.fiCondiEstab = 0 OR  CondiAsig.fiCondiEstab = " + iEstab + ") "
                + " AND ( CondiAsig.fiCondiAge = 0 OR CondiAsig.fiCondiAge = " + iAge + ") "
                + " AND ( CondiAsig.fiCondiAgencia = 0 OR CondiAsig.fiCondiAgencia = " + iAgencia + ") "
                + " AND ( trim(CondiAsig.fcCondiTipologia) = '' OR CondiAsig.fcCondiTipologia = ?) "
                + " AND ( CondiAsig.fiCondiFide = 0 OR CondiAsig.fiCondiFide = " + iFide + ") "
                + " AND ( CondiAsig.fiCondiVendedor = 0)";

        try {
            cQuery = cHead + cWhereAsig;

            Cursor rdr = db.rawQuery(cQuery, new String[] { String.valueOf(cCli), String.valueOf(cTipologia) });
            if (rdr.moveToFirst()) {

                do {
                    // Buscamos condicion Valida y Priorizamos
                     lcxCli = MdShared.LPAD(rdr.getString(3), 10);

                    lcxTig = MdShared.LPAD(rdr.getString(12),3);				    
				    
                    // Exclusion key built from this CondiAsig row: 15 blanks and 26 zero digits
                    // (41 chars), the client padded to 10, column 4 in 4 digits, columns 5–11 in 3
                    // digits each, the tipología in 3, then columns 13 and 14 in 3 each. That is
                    // 85 chars, or 86 with the 'C' prefix. A value wider than its field lengthens
                    // the key, and then the key no longer matches.
                    String cClave2 = "               " 
				    		 + String.format(Locale.getDefault(),"%04d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0)
				    		 + String.format(Locale.getDefault(),"%04d",0)
				    		 + String.format(Locale.getDefault(),"%03d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0)
				    		 + String.format(Locale.getDefault(),"%03d",0) 	+ lcxCli
				    		 + String.format(Locale.getDefault(),"%04d",rdr.getInt(4))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(5))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(6))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(7))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(8))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(9))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(10))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(11))
				    		 + lcxTig
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(13))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(14));
				    
				    // LEER CONDICIONES EXCLUYENTES ANTES DE NADA, SI DE UNA TABLA LA EXCLUSIÓN EXISTE, LA SALTA
                    // Leemos Chequeo de Exc
                    //------------------------
                    String cQuery2 = "SELECT fcCondiExcClave FROM CondiExc WHERE "
                            + "CondiExc.fiCondiExcNum = "+String.format(Locale.getDefault(),"%04d",rdr.getInt(0))
                            + " AND CondiExc.fcCondiExcClave = 'C" + cClave2 + "'"
				            + " AND CondiExc.fcCondiExcCodigo = '"+MdShared.LPAD(cCli,15)+"'"
		                    + " AND CondiExc.fiCondiExcDE = "+String.format(Locale.getDefault(),"%d",iDE);
                    
                    iNum = ExecuteScalar(cQuery2);

                    // Only rows with no matching exclusion compete for priority.
                    if (iNum == 0) {

                        iNivelLee = rdr.getInt(2);
                        
                        // Level 0 ranks below every explicit level from 1 to 98 but still beats
                        // the starting value of 999.
                        if (iNivelLee == 0) {
                            iNivelLee = 99;
                        }

                        // The comparison is strict, so on equal levels the first row read keeps
                        // the table.
                        if (iNivelLee < iNivel){//solo de condicion válida
                            iNivel = iNivelLee;
                            iNumTab = rdr.getInt(0);
                        }
                    }
                    
                    //OPCION DE ARTÍCULOS

                    // Recoger información de aplicación de la Tabla
	               		piOfTip = rdr.getInt(2);
	               		
	               		// piOfTip comes from column 2, the same column read above as the level.
	               		// These fields are rewritten for every CondiAsig row, not just the winning
	               		// one, so they end up holding the values of the last row read.
	               		pcArt=cClave;
                        pcPress=cClave;
                        pcDescripcion=cClave;
                        
	               		// Only type 4 puts a real code into pcPress; the others use "000". For
	               		// types 1, 5 and 6 pcPress stays blank here and is turned into "0" before
	               		// the insert. When a name lookup finds no row, pcDescripcion stays blank.
	               		if (piOfTip == 0) { //0 = todos
			               	 	pcArt = "Todos";
                                pcPress=String.format(Locale.getDefault(),"%03d",0);
                                piTamanio=3;
                                pcDescripcion = "Todos ";
			                 }
	               		 if (piOfTip == 2) { //2 = Zona
	                        pcArt = "Zona";
	                        pcPress=String.format(Locale.getDefault(),"%03d",0);
	                        piTamanio=3;
	                        pcDescripcion = "Zona "+rdr.getInt(5);
	                         }
	               		 if (piOfTip == 3) { //3 = canal
	               			pcArt = "Canal";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre del canal
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcCanDenominacion FROM CANAL where fiCanCanal = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(6));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 4) { //4 = establecimiento
	               			pcArt = "Establecimiento";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",rdr.getInt(7));
    	               		piTamanio = 3;
    	               		//extraigo el nombre del estabicimiento
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcEstNombre FROM ESTAB where fiEstCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(7));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 7) { //7 = agente
	               			pcArt = "Agente";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre del agente
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcAgeNom FROM AGENTES where fiAgeCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(10));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 8) { //8 = agencia
	               			pcArt = "Agencia";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre de la agencia
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcAgTDenominacion FROM AGENCIAS where fiAgTAgencia = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(11));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 9) { //9 = tipología
	               			pcArt = "Tipologia";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre de la tipología
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcTipDenominacion FROM TIPOLOGIA where fcTipTipologia = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(12));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 10) { //10 = fidelización
	               			pcArt = "Fidelizacion";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		pcDescripcion = "Fidelizacion "+rdr.getInt(13);
    	               		
	                         }
	               		 if (piOfTip == 11) { //11 = Vendedor
	               			pcArt = "Vendedor";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		pcDescripcion = "Vendedor "+rdr.getInt(14);
    	               		
	                         }
	                        
		            } while (rdr.moveToNext());
		        	} else {
		            cClave = "";
		        }
	        
	        rdr.close();
	        //Hay condición se aplica
          
	        if (iNumTab == 0) {
	        	// No non-excluded assignment was found, or the winner's table number is 0: nothing
	        	// is written.
	        	return;
	        }
	        else {
	        	
		            cClave1 = cClave;
		            iNivel1 = 999;
				// A row qualifies if it belongs to the chosen table or matches the article's
				// division (level 2), family and subfamily (3), family (4), group (5), section
				// (6), manufacturer (7), brand (8), or has level 0.
				cHead = "SELECT * FROM CondiLin WHERE (CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(),"%5d",iNumTab);
				// Por división buscar el nivel 2
				  String cLinDiv = " OR (CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = "+ String.format(Locale.getDefault(),"%03d",iDivi)  + ") ";
				
				// Por familia buscar el nivel 3
				   String cLinFam = " OR (CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",iFam)+" AND CondiLin.fiCondiLSub = "+String.format(Locale.getDefault(),"%03d",iSubf)+ ") ";
		                // Por familia buscar el nivel 4
		               String cLinFamNiv4 = " OR (CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",iFam)+ ") ";
		               
				// Por grupo buscar el nivel 5
			    String cLinGru = " OR (CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d",iGru)+ ") ";
				
				// Por Seccion buscamos el nivel 6
				String cLinSecc = " OR (CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = "+String.format(Locale.getDefault(),"%03d",iSecc)+ ") ";
				
				// Por Fabricante buscamos el nivel 7
				String cLinFab = " OR (CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = "+String.format(Locale.getDefault(),"%03d",iFab)+ ") ";
				
				// Por Marca buscamos el nivel 8
				String cLinMar = " OR (CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = "+String.format(Locale.getDefault(),"%03d",iMarca)+ ") OR " ;
				String cLinTail = "CondiLin.fiCondiLNiv = 0 )";
				
				String cQuery1 = cHead + cLinDiv + cLinFam + cLinFamNiv4 + cLinGru + cLinSecc  + cLinFab + cLinMar + cLinTail;
				
				//------------------------------------------------------------
                rdr = db.rawQuery(cQuery1, null);
                if (rdr.moveToFirst()) {

                    do {
                        // Buscamos condicion Valida
                        iNumCon = 0;
                        liNumCon = 0;
                        // Twelve date windows per line: start dates in columns 12–23, end dates in
                        // 24–35 and types in 36–47, each compared as yyyymmdd integers. iNumCon is
                        // never changed from 0, so every in-window period overwrites the previous
                        // one and the last matching period wins.
                        if (StringToInteger(rdr.getString(12)) <= liFecha && (StringToInteger(rdr.getString(24)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(36));
                            liNumCon = 1;
                        }
                        if (StringToInteger(rdr.getString(13)) <= liFecha && (StringToInteger(rdr.getString(25)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(37));
                            liNumCon = 2;
                        }
                        if (StringToInteger(rdr.getString(14)) <= liFecha && (StringToInteger(rdr.getString(26)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(38));
                            liNumCon = 3;
                        }
                        if (StringToInteger(rdr.getString(15)) <= liFecha && (StringToInteger(rdr.getString(27)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(39));
                            liNumCon = 4;
                        }
                        if (StringToInteger(rdr.getString(16)) <= liFecha && (StringToInteger(rdr.getString(28)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(40));
                            liNumCon = 5;
                        }
                        
                        if (StringToInteger(rdr.getString(17)) <= liFecha && (StringToInteger(rdr.getString(29)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(41));
                            liNumCon = 6;
                        }
                        if (StringToInteger(rdr.getString(18)) <= liFecha && (StringToInteger(rdr.getString(30)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(42));
                            liNumCon = 7;
                        }
                        if (StringToInteger(rdr.getString(19)) <= liFecha && (StringToInteger(rdr.getString(31)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(43));
                            liNumCon = 8;
                        }
                        if (StringToInteger(rdr.getString(20)) <= liFecha && (StringToInteger(rdr.getString(32)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(44));
                            liNumCon = 9;
                        }
                        if (StringToInteger(rdr.getString(21)) <= liFecha && (StringToInteger(rdr.getString(33)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(45));
                            liNumCon = 10;
                        }
                       
                        if (StringToInteger(rdr.getString(22)) <= liFecha && (StringToInteger(rdr.getString(34)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(46));
                            liNumCon = 11;
                        }
                        if (StringToInteger(rdr.getString(23)) <= liFecha && (StringToInteger(rdr.getString(35)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(47));
                            liNumCon = 12;
                        }

                        if (liNumCon != 0) {
                            iNivelLee = rdr.getInt(1);
                            
                            // Same mapping as for the table levels: 0 loses to any explicit level.
                            // The comparison at 380 is also strict, so the first of equal levels
                            // is kept.
                            if (iNivelLee == 0) {
                                iNivelLee = 99;
                            }

                            if (iNivelLee < iNivel1) { //se queda con el nivel más prioritario
                                iNivel1 = iNivelLee;
                                piCETip = liTip;
                                // Line key, by offset: 0–14 is column 2 (the article, which must
                                // be exactly 15 chars), 15–18 column 3, 19–21 column 7, 22–25
                                // column 5, 26–28 column 6, 29–31 column 4, 32–34 column 8, 35–37
                                // column 9, 38–40 column 10, and 41–42 the matching period. Every
                                // substring below relies on these widths, so a shorter article or
                                // a value too wide for its field shifts all later fields.
                                cClave1 = rdr.getString(2) + String.format(Locale.getDefault(),"%04d",rdr.getInt(3)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(7))
                                        + String.format(Locale.getDefault(),"%04d",rdr.getInt(5)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(6))
                                        + String.format(Locale.getDefault(),"%03d",rdr.getInt(4)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(8))
                                        + String.format(Locale.getDefault(),"%03d",rdr.getInt(9)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(10))
                                        + String.format(Locale.getDefault(),"%02d",liNumCon);

                            }
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                
               
                // cClave is always empty at this point, so this returns when no line had an
                // in-date period and cClave1 was never built.
                if (cClave1.trim().equals(cClave)) return;
                //Extraemos condiciones sobre la tabla de excepciones

                if (iNivel1 == 99) {
                    // Undoes the 0-to-99 mapping so the queries below look for the level as it is
                    // stored.
                    iNivel1 = 0;
                }
                //Comprobar que existe la linea seleccionada
                String cQuery2 = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(),"%6d",iNumTab) +
                        " AND CondiLin.fiCondiLNiv = " + String.format(Locale.getDefault(),"%01d",iNivel1) + 
                        " AND CondiLin.fcCondiLArt = '" + cClave1.substring(0, 15) +
                        "' AND CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(15, 19))) +
                        " AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(19, 22))) +
                        " AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(),"%04d",StringToInteger(cClave1.substring(22, 26))) +
                        " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(26, 29))) +
                        " AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(29, 32))) +
                        " AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(32, 35))) +
                        " AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(35, 38)))+
                        " AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(38, 41)));

                // The value is read only if the chosen line is found again with all its fields.
                iNum = ExecuteScalar(cQuery2);
                
                
                if (iNum > 0) {
                    // The 'A' exclusion key drops the last two chars (the period), so one
                    // exclusion covers every period of the line. For example, a 43-char key
                    // becomes 'A' plus its first 41 chars.
                    cQuery2 = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = 'A" + cClave1.substring(0, cClave1.length() - 2) + "'"
				             + " AND CondiExc.fiCondiExcNum = "+String.format(Locale.getDefault(),"%05d",iNumTab);
                    
					            iNum = ExecuteScalar(cQuery2);
					            if (iNum == 0) {

					                cHead = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
					                String cSLinNum = "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(),"%05d",iNumTab) + " AND ";
					                String cSLinNiv = "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(),"%01d",iNivel1) + " AND ";
					                String cSLinArt = "CondiSLin.fcCondiSArt = ? AND ";
					                // Numeric substrings go into the SQL unquoted; SQLite reads
					                // leading zeros as part of the number.
					                String cSLinPrese = "CondiSLin.fiCondiSPrese = " + cClave1.substring(15, 19) + " AND ";
					                String cSLinGru = "CondiSLin.fiCondiSGru = " + cClave1.substring(29, 32) + " AND ";
					                String cSFam = "CondiSLin.fiCondiSFam = " + cClave1.substring(22, 26) + " AND ";
					                String cSSub = "CondiSLin.fiCondiSSub = " + cClave1.substring(26, 29) + " AND ";
					                String cSDiv = "CondiSLin.fiCondiSDiv = " + cClave1.substring(19, 22) + " AND ";
					                String cSSecc = "CondiSLin.fiCondiSSecc = " + cClave1.substring(32, 35)+ " AND ";
					                String cSFab = "CondiSLin.fiCondiSFab = " + cClave1.substring(35, 38) + " AND ";
					                String cSMar = "CondiSLin.fiCondiSMar = " + cClave1.substring(38, 41) + " AND ";
					                String cSPer = "CondiSLin.fiCondiSPer = " + cClave1.substring(41, 43);
					                
					                cQuery =
					                        cHead
					                      + cSLinNum
					                      + cSLinNiv
					                      + cSLinArt
					                      + cSLinPrese
					                      + cSLinGru
                                          + cSFam
                                          + cSSub
                                          + cSDiv
                                          + cSSecc
                                          + cSFab
                                          + cSMar
                                          + cSPer;
					
					                rdr = db.rawQuery(cQuery, new String[] { cClave1.substring(0, 15) });
					                if (rdr.moveToFirst()) {
					                    do {
					                        // Only the last row read is kept. pdCEVal is a field
					                        // that is not cleared, so if no CondiSLin row is read,
					                        // or the line is excluded, it keeps its previous value
					                        // while piCETip has already been replaced.
					                        pdCEVal = (float)rdr.getFloat(0);// FIJO Y PUNTO--- CALCULO VALOR A APLICAR
					                    } while (rdr.moveToNext());
					                }
					                rdr.close(); 
					            }
                }
            //--------------------------------------------
	            
	           
	            pcCoeDesFecha = (MdShared.RPAD("TABLA(" + String.format(Locale.getDefault(),"%06d",iNumTab) + ")", 30));
	            // cClave is empty, so pcCoeDes is made only of the 40-char columns appended below:
	            // label, value and a blank third column.
	            pcCoeDes=cClave;
	            
	            // The row is written only when checkTipoPermitido accepts piCETip, passed as a
	            // string. Types outside 1–4 add no text to pcCoeDes.
	            if(checkTipoPermitido(listaTiposPermitidos, String.valueOf(piCETip))) {
					switch (piCETip) {
					case 1: //DESCUENTO
						// En pantalla ponemos los datos con formato
						if (pdCEVal >= 0){
							pcCoeDes = pcCoeDes + MdShared.RPAD("Descuento en PVP", 40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim() +"%",40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						}
						// En pantalla ponemos los datos con formato
						else{
							// A negative value is shown as a quebranto with its sign flipped; for
							// example, -5 is shown as 5 with two decimals and "%".
							pcCoeDes = pcCoeDes + MdShared.RPAD("Quebranto en PVP", 40);//Quebranto
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0-pdCEVal,2).trim() +"%",40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						}	
	
						break;
					case 2: // Importe de descuento ABSOLUTO
						if (pdCEVal >= 0){
							pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Descuento", 40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);	
						}
						// En pantalla ponemos los datos con formato
						else{
							pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Quebranto", 40);//Quebranto
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal,oGeneral.getDeciPre()).trim(),40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						}	
						break;
					case 3: // PVP
						// En pantalla ponemos los datos con formato
						pcCoeDes = pcCoeDes + MdShared.RPAD("PVP", 40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						break;
					case 4://TARIFA
						// En pantalla ponemos los datos con formato
						pcCoeDes = pcCoeDes + MdShared.RPAD("Tarifa", 40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim(),40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						break;
					default:
						break;
					}
					// Creo un ind
					iUltimoID = iUltimoID + 1;
		    
					if (pcPress == null) pcPress = cClave;
					// A null or blank pcPress becomes "0" so that Integer.parseInt below does not
					// throw.
					if (pcPress.trim().equals(cClave)) pcPress = "0";
					
				// iUltimoID is local and starts at 0, so every call writes index 1. The size is
				// fixed at 3 and the type at 'T'. The article, description, table label, text and
				// image file are bound.
				String cComm1 = "INSERT INTO TmpFichArti(" +
		                                "fiTmpA_Ind, " +                             
		                                "fcTmpAArt, " +                           
		                                "fiTmpAPress, " +               
		                                "fcTmpADes,  " +
		                                "fcTmpATxt, " +             
		                                "fcTmpATxt2, " +            
		                                "fiTmpATamanio, " +          
		                                "fcTmpATipo, " +  
		                                "fcTmpArtImgFich,  " +
		                                		"fiTmpArtFam, " +  
				                                "fiTmpArtSubf, " +  
				                                "fiTmpArtDiv, " +  
				                                "fiTmpArtGru, " +  
				                                "fiTmpArtSecc, " +  
				                                "fiTmpArtFab, " +
				                                "fiTmpArtMar" +  	
				                              ") VALUES (" +
		                                String.format(Locale.getDefault(),"%d",iUltimoID) + "," +
		                                "?,"+
		                                String.format(Locale.getDefault(),"%03d",Integer.parseInt(pcPress)) + "," +
		                                "?," +
		                                "?," +
		                                "?," +
		                                "3," +
		                                "'T'," +
		                                "?," +
		                                getValorCampo(pcArt,pcPress,"fiArtFam")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtSubf")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtDiv")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtGru")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtSecc")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtFab")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtMar")+ 
		                                ")";
				
				db.execSQL(cComm1, new Object[] {
						String.valueOf(pcArt),
						String.valueOf(pcDescripcion),
						String.valueOf(pcCoeDesFecha),
						String.valueOf(pcCoeDes),
						String.valueOf(getImagenArt(pcArt, pcPress)) });
				
	            }
	        }
        } catch (Exception e) {
            // Any SQL or parse error ends up here and nothing is inserted.
            AvisoChulo("ERROR (LeeCondiones)", e.getMessage(), cClave);
        }
        
	}
	
	/**
	 * Returns the named ARTICULOS column for the article and presentation: the last row's value,
	 * or 0 when there is no row. cCampo and cPres are placed directly into the SQL, so they must
	 * be a column name and a number.
	 */
	protected int getValorCampo(String cArt,String cPres,String cCampo){
		int iRes=0;
		String cConsulta="SELECT "+cCampo+" FROM ARTICULOS where fcArtCodigo = ? AND fiArtPrese = "+cPres;
		Cursor curBus = db.rawQuery(cConsulta, new String[] { String.valueOf(cArt) });
        if (curBus.moveToFirst()) {
            do {
            	iRes=curBus.getInt(0);
            	
            } while (curBus.moveToNext());
        }
        curBus.close();
		return iRes;
	}
	
	/**
	 * Returns the default image file (fcArtImgPredet = 1) of an article flagged fcArtSiCata = 1:
	 * the last row's value, or "" when there is none. cPres must be numeric.
	 */
	protected String getImagenArt(String cArt,String cPres){
        String cImg="";
        String cConsulta = "select ARTIMG.fcArtImgFich FROM ARTIMG INNER JOIN ARTICULOS ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet = 1 WHERE (ARTICULOS.fcArtSiCata=1) and ARTIMG.fcArtImgCod = ? AND ARTIMG.fiArtImgPrese = " + cPres;
        Cursor curBus = db.rawQuery(cConsulta, new String[] { String.valueOf(cArt) });
        if (curBus.moveToFirst()) {
            do {
                cImg = curBus.getString(0);
               
            } while (curBus.moveToNext());
        }
        curBus.close();
        return cImg;
    }

}
