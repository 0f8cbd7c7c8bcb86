/*
 * Builds an on-screen inventory listing from the local SQLite database, filtered and shaped by
 * options passed in the starting intent (sort order, price tariff, stock filter, grouping unit,
 * lot breakdown, field flags). onCreate opens the database, creates the table helpers, loads the
 * general settings and then the agent record, and only when all of these succeed does it call
 * Listado. Listado joins stock with articles, adds a second stock row per article, filters by
 * quantity, splits each quantity into whole packs plus remainder, values it at the chosen tariff
 * and hands the rows to LinInvAdapter. The open database is shared by all helpers and closed in
 * onDestroy.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.adapters.LinInvAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Almacen;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpINV;

public class FrmListaInven extends Activity {
    /**
     * tvTotal is hidden at start and shown by Listado only when the total-printing flag is set.
     */
    private TextView tvTitu, tvTotal;
	private Button          btnSalir;
	private ListView        lv;
	private General         oGeneral;
	private TmpINV          oTmpINV;
    private Agente          oAgente;
    private Almacen         oAlmacen;
	
	/**
	 * Rows shown by the list; cleared and rebuilt by each Listado call and handed to
	 * LinInvAdapter.
	 */
	private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
    
    // Gestores
    private GestorBD            myBDAdapter;
    private SQLiteDatabase 	    db;    
    private GestorGeneral  	    gestorGEN;
    private GestorAgente        gestorAGE;
    private GestorAlmacen       gestorALM;
    private GestorAlmacenTRZ    gestorALMTRZ;
    private GestorArt           gestorArt;

    /**
     * Options copied from intent extras in onCreate; pcTipoTRZ is a single character taken from
     * the general settings.
     */
    String pcOrd, pcCampos, pcVal, pcExi, pcAgru, pcVerTRZ, pcTipoTRZ, pcIImp;
    int    piDeciCan, piDeciPre, piAge;
    /**
     * pdTOTAL sums the rounded value of every listed row; pdTOTLI counts the listed rows.
     */
    float  pdTOTAL, pdTOTLI;
    /**
     * Set only when the database cannot be opened, so that closing the warning dialog also closes
     * the screen.
     */
    boolean plSalir;

    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listainven);

        Bundle extras;
        extras = getIntent().getExtras();
        pcOrd = extras.getString("Ord");
        pcVal = extras.getString("Val");
        pcExi = extras.getString("Exi");
        pcAgru = extras.getString("Agru");
        pcVerTRZ = extras.getString("TRZ");
        pcCampos = extras.getString("Camp");
        // Takes the seventh character of the field-flags string, so pcCampos must be at least
        // seven characters long.
        pcIImp = pcCampos.substring(6, 7); // impresión total inventario

        
        tvTitu = (TextView)findViewById (R.id.tvTitulo);
        if(pcVerTRZ.trim().equals("1"))
            tvTitu.setText("Inventario (Desglose lotes)");

        
        tvTotal = (TextView)findViewById (R.id.tvTotal);
        tvTotal.setVisibility(View.GONE);
        
        
        lv = (ListView)findViewById (R.id.listView1);
        
        btnSalir = (Button)findViewById (R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    finish();
            }
		});  
    
        if (AbrirBD()){     
        	CargaGestores();  
            if (CargaGenerales()){
            	piDeciCan	= oGeneral.getDeciCan();
            	piDeciPre   = oGeneral.getDeciPre();
                // Thirteenth character of the general settings value; when it is "0", lot
                // detection in Listado is skipped.
                pcTipoTRZ   = oGeneral.getFun().substring(12, 13);
                piAge       = oGeneral.getAge(); 
                // With agent code 0, or if the agent record cannot be read, the list is left empty
                // and no warning is shown.
                if (piAge !=0) 
                    if (CargaAgente())
		                Listado(); 
            }else
                Aviso("Inicio inventario", "Error generales");
        }
        else {
            plSalir = true;
            Aviso("No existe Base de Datos", "");
        }        
	}

	@Override
	protected void onDestroy() {
        // The database handle is closed before the helper that opened it.
        if (db != null)
            db.close();
        if (myBDAdapter != null)
            myBDAdapter.close();
        super.onDestroy();
	}

	/**
	 * Runs one query over stock and articles and turns each matching row into a TmpINV line; it
	 * needs db, the gestor fields, oAgente and the decimal and lot settings to be loaded first.
	 */
	private void Listado(){
        Cursor  rdr = null;
		try{  
		  	String  cQuery = "", cOrden = "", cCod, cDes, cRes, cUnd, cCan, cAgru, cResto, cTar, cImp, cTipoArt, cNeg, cHayTRZ;
		  	int     iNum = 0, iPres;
		  	float   dCan, dUnd, dUndCom, dUndLog, dUndAlm, dTari, dTar[] = new float[7], dMulti, dImp, dDivi, dAgru, dResto; 
		  	boolean lOk, lNeg; 
 
            
		 	// Default order is code then presentation; option "2" sorts by short or long
		 	// description depending on the agent setting, and "3" sorts by family and subfamily.
		 	cOrden = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
	    	if (pcOrd.trim().equals("2"))
		   		if (oAgente.getNomArt().trim().equals("1"))
                    cOrden = "Articulos.fcArtRes,  Articulos.fcArtCodigo, Articulos.fiArtPrese";
			  	else
                    cOrden = "Articulos.fcArtDes, Articulos.fcArtCodigo, Articulos.fiArtPrese"; 
	    	else 
		   		if (pcOrd.trim().equals("3"))
                    cOrden = "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";

		   	cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, " +
                                        "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, " +
                                        "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS " + 
                      "FROM Almacen, Articulos " +
                      "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo AND Almacen.fiAlmPres = Articulos.fiArtPrese AND Almacen.fcAlmDOS = '0' " + 
                      "ORDER BY " + cOrden ; 
		   	
		   	rdr = db.rawQuery(cQuery, null);
		  	
		  	Lista_inv.clear(); 
          
            if (rdr.moveToFirst()) {
	            do {
			  		cCod	        = rdr.getString(0);
				    iPres	        = rdr.getInt(1);
	                cDes	        = rdr.getString(2);
				    cRes 	        = rdr.getString(3);
				    dMulti          = rdr.getFloat(4);
				    dUndCom         = rdr.getFloat(6);
	                dUndLog         = rdr.getFloat(7);
	                dUndAlm         = rdr.getFloat(8);
	                cTipoArt        = rdr.getString(9);
					
	                // dTar is indexed 1 to 6 to match the names "Tarifa-1" to "Tarifa-6"; slot 0
	                // is never used.
	                dTar[1]         = rdr.getFloat(10);
	                dTar[2]         = rdr.getFloat(11);
	                dTar[3]         = rdr.getFloat(12);
	                dTar[4]         = rdr.getFloat(13);
	                dTar[5]         = rdr.getFloat(14);
	                dTar[6]         = rdr.getFloat(15);
	                
	                dCan            = rdr.getFloat(16);
	                dUnd            = rdr.getFloat(17);
                    lNeg            = false; 
                    dTari           = 0; 
                    cNeg            = "0"; 
					
                    // A zero multiplier, or a service article (type "2"), counts as 1 so later
                    // products and divisions still work.
                    if (dMulti == 0 || cTipoArt.trim().equals("2"))
                        dMulti = 1; // Servicios  
                  
	                // When a stock row with marker "1" exists for the same code and presentation,
	                // its quantity and units are added before filtering.
	                if(leeAlmacen(cCod, iPres, "1"))
	                {
	                    dCan  = dCan + oAlmacen.getdCan();
	                    dUnd  = dUnd + oAlmacen.getdUnd();
                    }
                  
                    // "Positivas" keeps quantities above 0, "Negativas" keeps those below 0, "No a
                    // cero" drops exactly 0 and "Sin existencias" keeps only 0; any other value
                    // keeps every row.
                    lOk = true;                  
                    if (pcExi.trim().equals("Positivas"))
                        if (dCan <= 0)         
                            lOk = false; 
                    if (pcExi.trim().equals("Negativas"))
                        if (dCan >= 0)         
                            lOk = false; 
                    if (pcExi.trim().equals("No a cero"))
                        if (dCan == 0)         
                           lOk = false; 
                    if (pcExi.trim().equals("Sin existencias"))
                        if (dCan != 0)       
                           lOk = false; 
					 
                    if(lOk){
                        dAgru  = 0; 
                        dResto = 0; 
                        cHayTRZ = "0"; 

                        // Service articles are never split into packs, so dAgru and dResto stay 0.
                        if (! cTipoArt.trim().equals("2")){ // No servicios  
                            dDivi = 0;   

                            // The divisor is the number of consumption units in one pack of the
                            // chosen level; each level multiplies the one below it.
                            if (pcAgru.trim().equals("Consumo"))
                                dDivi = dMulti;
                            if (pcAgru.trim().equals("Comercial"))
                                dDivi = dMulti * dUndCom;
                            if (pcAgru.trim().equals("Logistica"))
                                dDivi = dMulti * dUndCom * dUndLog;
                            if (pcAgru.trim().equals("Almacenaje"))
                                dDivi = dMulti * dUndCom * dUndLog * dUndAlm;
                            // The split works on the absolute quantity, then restores the sign.
                            // Example: quantity -30 with a divisor of 12 becomes 30, giving 2
                            // packs and remainder 6, and ends as -30, -2 and -6.
                            if (dDivi != 0) {  
                                if(dCan < 0) {
                                    lNeg = true;  
                                    dCan = 0 - dCan;  
                                }
                                dAgru  = Trunca(  0, dCan / dDivi);
                                dResto = dCan % dDivi;
                                if(lNeg) {
                                    dCan   = 0 - dCan; 
                                    dAgru  = 0 - dAgru;
                            	    dResto = 0 - dResto;
                                } 
        			        } // dDivi 
                        } // Servicios 
	            
	        			// If pcVal matches no tariff name, the price stays 0 and so does the row
	        			// value.
	        			dTari = 0;
	        			if (pcVal.trim().equals("Tarifa-1")) 
	        			    dTari = dTar[1]; 
	        			if (pcVal.trim().equals("Tarifa-2")) 
	        			    dTari = dTar[2]; 
	        			if (pcVal.trim().equals("Tarifa-3")) 
	        			    dTari = dTar[3]; 
	        			if (pcVal.trim().equals("Tarifa-4")) 
	        			    dTari = dTar[4]; 
	        			if (pcVal.trim().equals("Tarifa-5")) 
	        			    dTari = dTar[5]; 
	        			if (pcVal.trim().equals("Tarifa-6")) 
	        			    dTari = dTar[6]; 
	        			                   
	        			// The row value is quantity times price, rounded to 2 decimals before it
	        			// is added to the total.
	        			dImp = MdShared.Redondea(dCan * dTari, 2);
	        			
                        pdTOTAL = pdTOTAL + dImp;
                        pdTOTLI = pdTOTLI + 1; 
                            
                        // A row is marked as having lots only when lot breakdown was requested,
                        // the lot type setting is not "0", the article is flagged for lots and lot
                        // stock exists for it.
                        if(pcVerTRZ.trim().equals("1") && ! pcTipoTRZ.trim().equals("0") ) {      
                            if (gestorArt.HayArtTRZ(cCod, iPres)){ 
                                if (gestorALMTRZ.HayTRZ(cCod, iPres)){
                                    cHayTRZ = "1";
		    	                } 
                            } 
                        }  
                            
                        cCan    = MdShared.fFormataVer(dCan, piDeciCan);
                        cUnd    = MdShared.fFormataVer(dUnd, 0); 
                        cAgru   = MdShared.fFormataVer(dAgru, 0);  
                        // The remainder is shown only when at least one full pack exists; for
                        // example 5 units with a divisor of 12 gives 0 packs, and the remainder 5
                        // is reset to 0.
                        if (dAgru == 0)
                            dResto = 0; 
                        cResto  = MdShared.fFormataVer(dResto, piDeciCan); 
                        cTar    = MdShared.fFormataVer(dTari, piDeciPre);
                        cImp    = MdShared.fFormataVer(dImp, 2);
                            
                        // With agent setting "1", a non-blank short description replaces the long
                        // one in the displayed text.
                        if (oAgente.getNomArt().trim().equals("1"))
                            if (! cRes.trim().equals("")) 
                                cDes = cRes;                           
                            
                        if (lNeg) 
                            cNeg = "1";  
                        // The reset remainder and the pack count, truncated to int, are passed
                        // along with the formatted strings.
                        oTmpINV = new TmpINV(cCod, iPres, cDes, cRes, cCan, cUnd,
                                             cAgru, cResto, cTar, cImp, cHayTRZ, 
                                             pcCampos, cTipoArt, cNeg, dResto, (int) dAgru, 
                                             piDeciCan, pcAgru, 0, 0); 
                                    
                        iNum++; 
                        Lista_inv.add(oTmpINV);
                    } // lOk 
    	       
	            } while (rdr.moveToNext());
            }
	  	    rdr.close();

            lv.setTextFilterEnabled(true);
            
            LinInvAdapter adapter = new LinInvAdapter(this, Lista_inv); 
            lv.setAdapter(adapter);

            // Warns when no row passed the filters.
            if (iNum == 0)
                Aviso("Listado inventario", "No existen datos en las acotaciones");
        
	        if (pcIImp.trim().equals("1")){ 
                tvTotal.setVisibility(View.VISIBLE); 
                tvTotal.setText("Total inventario " + MdShared.fFormataVer(pdTOTAL, 2) );		
			}
	        
		}catch( Exception ex){
            // On any failure the cursor is closed if still open and the exception message is
            // shown; the list is not bound to the adapter if the failure happens before that step.
            if (rdr != null && !rdr.isClosed())
                rdr.close();
       	    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}		
					 
	}

    /**
     * Creating the helper and getting a writable database may throw; false makes onCreate mark the
     * screen to close after the warning.
     */
    public boolean AbrirBD(){
       try{
            myBDAdapter = new GestorBD(this); 
            db = myBDAdapter.getWritableDatabase();
            return true;
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
	/**
	 * Every helper shares the single db handle, so this must run after AbrirBD.
	 */
	private boolean CargaGestores(){
		try{
			gestorGEN       = new GestorGeneral(db);
            gestorAGE       = new GestorAgente(db); 
            gestorALM       = new GestorAlmacen(db);
            gestorALMTRZ    = new GestorAlmacenTRZ(db); 
            gestorArt       = new GestorArt(db); 
            return true;
		}
        catch (Exception e){
            return false;
        }
    }
    
	/**
	 * A missing settings record and an exception both give false.
	 */
	private boolean CargaGenerales(){
        try{
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null)
                return true;
            else
                return false;
        }
        catch (Exception e){
            return false;
        }
    }	  
   
	/**
	 * Looks up the agent whose code is stored in the general settings, so CargaGenerales must
	 * succeed first.
	 */
	private boolean CargaAgente(){
        try{
            oAgente = gestorAGE.leeAgente(oGeneral.getAge()); 
            if (oAgente != null)
                return true;
            else
                return false;
        }
        catch (Exception e){
            return false;
        }
    }
    
    /**
     * A blank title falls back to a fixed default title.
     */
    public void Aviso (String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmListaInven.this);
        if(cTitu.trim().equals("")) 
           builder.setTitle("Teradroid (Norvale)");
        else
           builder.setTitle(cTitu);         
       builder.setMessage(cMensaje);
       // The dialog cannot be dismissed with back, so the only way out is the button, which also
       // ends the activity when plSalir is set.
       builder.setCancelable(false);
       builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {        
            dialog.cancel();
            dialog.dismiss();
            if (plSalir)
                finish();
        }});
    
        AlertDialog dialog = builder.create();
        dialog.show();
    }

	/**
	 * Keeps the found record in oAlmacen for the caller; false means not found or a read error.
	 */
	private boolean leeAlmacen( String cCodigo, int iPres, String cDos){
        try{   
            oAlmacen = gestorALM.leeAlmacen(cCodigo, iPres, cDos); 
            if (oAlmacen != null)
                return true;
            else
                return false;
        }
        catch (Exception e){
            return false;
        }
    }
	  
	/**
	 * Cuts off digits without rounding, toward zero. With 0 decimals it casts to int; otherwise it
	 * scales by 10 to the power n, truncates and scales back, so Trunca(2, 3.14159) gives 314 /
	 * 100 = 3.14.
	 */
	public float Trunca(int numeroDecimales, float numero)
	{
			
			float dRes;
			int datoInt;
			
			if (numeroDecimales == 0)
			{
				dRes = (int) numero; 
			}
			else
			{
				int iPor = 1;
				for (int i = 0 ; i < numeroDecimales; i++)
				{
					iPor = iPor * 10; 
				}
				datoInt = (int)(iPor *numero);  
				dRes    = (float)datoInt / iPor;
			}	  
			
			return dRes;
	} 

		
}
