/*
 * Shows the lots (traceability records) held for one article and presentation, read from the local
 * SQLite database, and returns the one the user taps. The launching intent's extras give the
 * option, article, presentation, sort type and sort direction. onCreate opens the database, reads
 * the license preference, builds the table managers, loads the General settings, then fills the
 * ListView. Option 1 reads EmisorTRZ joined with Articulos; any other option first gathers
 * AlmacenTRZ and AlmaWWTRZ rows into TmpTRZ and then lists TmpTRZ. Each row's quantity is split
 * into whole logistic groupings and a remainder. Every exit goes through Salida, which closes the
 * database and finishes.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.SoapAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpTrz;
import welrozo.beans.EmisorTRZ;
import welrozo.beans.General;

public class FrmSoap extends Activity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}		
	
	/**
	 * Shared by both loaders: cleared before each fill, then handed to a new SoapAdapter.
	 */
	private ArrayList<EmisorTRZ> Lista_trz = new ArrayList<EmisorTRZ>();
	/**
	 * Opened in AbrirBD and closed in Salida; the managers and every query below use it.
	 */
	private SQLiteDatabase db;
	/**
	 * One cursor field reused by the queries in turn; each query closes it before the next one
	 * assigns it.
	 */
	private Cursor rdr;
	private GestorBD myBDAdapter; 
	private Button btnSalir;	
	private TextView tvTitu;
	private ListView lvSoap;
	private EmisorTRZ oEmiTRZ;
	
	private GestorGeneral 	gestorGEN;
	private General 		oGeneral;	
	/**
	 * Copied from General in CargaGenerales and passed to every EmisorTRZ built for the list.
	 */
	private int piDeciCan;	
	SharedPreferences prefe;
	
	/**
	 * Read from the "parametros" preferences; the value "EMI" overrides the chosen sort in
	 * ListaSOAP. It is empty when the key is absent.
	 */
	private String pcShLicencia; 
	
	/**
	 * Any value other than 1 takes the ListaCAMION path.
	 */
	private int  	piOpci;		// 1 -> Atraves Soap
								// 2 -> Atraves camion
	
	private String  pcArticulo;
	/**
	 * Compared in SQL as a three-digit zero-padded text, so 5 becomes "005".
	 */
	private int 	piPress;
	/**
	 * "1" to "6" pick the sort column; in pcOrdeCla "0" means ascending and any other value means
	 * descending.
	 */
	private String 	pcTipoCla;
	private String 	pcOrdeCla;	
	
	/**
	 * Owns the TmpTRZ work table that ListaCAMION empties, fills and reads back.
	 */
	private GestorTmpTrz gestorTMPTRZ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras, because the reads below call the bundle without
		// a null check. A missing string key gives null, which later fails on trim() inside the
		// loaders' try block and is shown as a toast.
		Bundle bundle = getIntent().getExtras();
		pcArticulo = bundle.getString("Articulo");
		piPress    = bundle.getInt("Presentacion");	
        pcTipoCla  = bundle.getString("TipoCla");	
        pcOrdeCla  = bundle.getString("OrdeCla");	
        piOpci     = bundle.getInt("Opcion");	        

		// The layout must be set before the findViewById calls below can find the views.
		setContentView(R.layout.pantalla_soap);

		tvTitu = (TextView)findViewById(R.id.tvTitu);  
		if ( piOpci == 1 )
		  tvTitu.setText("Lotes en almacen central");
		else
          tvTitu.setText("Lotes en camión");		
		
		lvSoap = (ListView)findViewById(R.id.listView1);
		lvSoap.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			      // The value returned comes from SoapAdapter.getItemId for the tapped position,
			      // not from the position itself.
			      SoapAdapter adapSel = (SoapAdapter)parent.getAdapter();
			      int    iIND   = (int)adapSel.getItemId(position);					
				  Intent data = new Intent();
				  data.putExtra("ind", iIND);			
				  // The caller receives result code 1 with the chosen id under "ind"; the exit
				  // button and the error dialog finish without setting a result.
				  setResult(1, data);											 	    			  
				  
				  Salida();								
			}
		});
		
        btnSalir		= (Button)findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});
        
		// Order matters: the managers need the open db, CargaGenerales needs gestorGEN, and
		// ListaSOAP reads pcShLicencia set by leeParametros.
		if (AbrirBD())   {		 
		   leeParametros();			
		   CargaGestores();
		   if ( CargaGenerales() ) {
			   if ( piOpci == 1 ) 
			     ListaSOAP(); 
			   else 
			     ListaCAMION(); 
		   } else { 
			   // Aviso's only button calls Salida, so each error path closes the screen.
			   Aviso("Error cargando general","");
		   }   			   
		} else  {
	       Aviso("No existe Base de Datos","");
		}    
        
	}
	
    private void ListaSOAP() {
    	try {   
            // These are declared outside the row loop. A row whose unit factors leave dDivi
            // unchanged therefore reuses the previous row's divisor, and a row that skips the
            // split keeps the previous row's grouping and remainder.
            float dDivi = 0, dAgru = 0, dResto = 0;
    		
    		String cCom = "";
    		
            // Each block sets cCom only for its own sort type. A type outside "1" to "6" leaves
            // cCom empty, so the ORDER BY ends with a comma, rawQuery throws, and the message
            // appears as a toast.
            if ( pcTipoCla.trim().equals("1") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcETRZFecAlta, fcETRZLote";	 		 
                } else { 
                  cCom = "fcETRZFecAlta DESC, fcETRZLote DESC";	
                }
            }         
            
            if ( pcTipoCla.trim().equals("2") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcETRZLote";	 		 
                } else { 
                  cCom = "fcETRZLote DESC";	
                }
            }  
            
            if ( pcTipoCla.trim().equals("3") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcETRZFecCad, fcETRZLote";	 		 
                } else { 
                  cCom = "fcETRZFecCad DESC, fcETRZLote DESC";	
                }
            }     
            
            if ( pcTipoCla.trim().equals("4") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcETRZFecCon, fcETRZLote";	 		 
                } else { 
                  cCom = "fcETRZFecCon DESC, fcETRZLote DESC";	
                }
            }
            
            if ( pcTipoCla.trim().equals("5") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcETRZFecEnv, fcETRZLote";	 		 
                } else { 
                  cCom = "fcETRZFecEnv DESC, fcETRZLote DESC";	
                }
            }        
            
            if ( pcTipoCla.trim().equals("6") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcETRZFecFab, fcETRZLote";	 		 
                } else { 
                  cCom = "fcETRZFecFab DESC, fcETRZLote DESC";	
                }
            }               
           
            // An "EMI" license discards the chosen sort and lists the newest creation date first.
            // This is applied after the sort blocks so that it wins.
            if (pcShLicencia.trim().equals("EMI") ) {
            	cCom = "fcETRZFecAlta DESC";	 		 
            }
        	
            
    		// -----------------------------------------------------------------------------------------------------------------------------    		
    		//  0 - fdArtMult   
    		//  1 - fdArtUndCsm    		
    		//  2 - fdArtUndCom
    		//  3 - fdArtUndLog
    		//  4 - fiArtAgLog    		
    		//  5- fiETRZ_Ind
    		//  6- fcETRZCodigo
    		//  7- fiETRZPres
    		//  8- fcETRZLote
    		//  9- fcETRZFecCad
    		// 10- fcETRZFecCon
    		// 11- fcETRZFecEnv
    		// 12- fcETRZFecFab
    		// 13- fcETRZOtros
    		// 14- fdETRZUnd
    		// 15- fdETRZSinMulti
    		// 16- fdETRZCanti
    		// 17- fcETRZLoteInt
    		// 18- fcETRZFecAlta
    		String cQuery = "SELECT Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fiArtAgLog, EmisorTRZ.fiETRZ_Ind,"+
                 " EmisorTRZ.fcETRZCodigo, EmisorTRZ.fiETRZPres, EmisorTRZ.fcETRZLote," +
     		    	  "EmisorTRZ.fcETRZFecCad, EmisorTRZ.fcETRZFecCon, EmisorTRZ.fcETRZFecEnv," +
     		    	  "EmisorTRZ.fcETRZFecFab, EmisorTRZ.fcETRZOtros, EmisorTRZ.fdETRZUnd, EmisorTRZ.fdETRZSinMulti," +
     		    	  "EmisorTRZ.fdETRZCanti, EmisorTRZ.fcETRZLoteInt, EmisorTRZ.fcETRZFecAlta"+ 
                   " FROM EmisorTRZ, Articulos "+
                   " WHERE EmisorTRZ.fcETRZCodigo = Articulos.fcArtCodigo AND EmisorTRZ.fcETRZCodigo = ? AND "+
                   " EmisorTRZ.fiETRZPres = Articulos.fiArtPrese"+
         		   " AND  EmisorTRZ.fiETRZPres = "+ String.format(Locale.getDefault(), "%03d", piPress) +
                   " ORDER BY fcETRZCodigo, fiETRZPres, "+cCom;		        
	        
		    // Only the article code is bound as a parameter; the presentation is concatenated as
		    // padded text.
		    rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcArticulo) });	  				  
            
		    Lista_trz.clear();
		    
		    if (rdr.moveToFirst()) { 
		        do {   
		        	float dCan;		        	
		        	boolean lNeg = false;		        	
                    // Column 16 is fdETRZCanti, per the column map above.
                    dCan = rdr.getFloat( 16 ); 
                    
                    float dULog	 = rdr.getFloat( 3 );
        			float dUCom	 = rdr.getFloat( 2 );
        			float dMulti = rdr.getFloat( 0 );
        			// The divisor for one logistic unit is the multiplier times the commercial
        			// units times the logistic units. For example, 1 × 6 × 10 = 60. It is only
        			// recomputed when both unit counts are non-zero.
        			if ( dULog != 0 && dUCom != 0 )
        				  dDivi = dMulti*dUCom*dULog;
        			
        			// Negative quantities are split on their absolute value and the signs are
        			// restored afterwards. Both parts then carry the quantity's sign: −135 with
        			// divisor 60 gives −2 groupings and −15 left over.
        			if ( dDivi != 0 ) {
   		               if ( dCan < 0 ) {
   		                  lNeg = true;
   		                  dCan = 0-dCan;
   		               }                
        		      
        			   // The int cast truncates the quotient toward zero, so dAgru holds a whole
        			   // number. For example, 135 / 60 gives 2 and 135 % 60 gives 15.
        			   dAgru  = (int)(dCan/dDivi);
        			   dResto =       dCan%dDivi;
        			
        			   if ( lNeg ) {
        				  dCan  = 0 - dCan;
        				  dAgru = 0 - dAgru;
        				  dResto= 0 - dResto;
        			   }
        			} 
        			
                    // The article's own grouping code in column 4 is tried first, then the General
                    // one; "Und.Log" is used when neither gives a name.
                    String cNomLog = NombreAgru(rdr.getInt(4), oGeneral.getAgLog(),"Und.Log");
                    
                    // The arguments follow the column map, columns 5 to 18, followed by the
                    // decimal count, the split and the grouping name.
                    oEmiTRZ = new EmisorTRZ (   rdr.getInt(5)   ,
                    		                    rdr.getString(6),
                    		                    rdr.getInt(7)   ,
                    		                    rdr.getString(8),
                    		                    rdr.getString(9),
                    		                    rdr.getString(10),
                    		                    rdr.getString(11),
                    		                    rdr.getString(12),
                    		                    rdr.getString(13),
                    		                    rdr.getFloat(14),
                    		                    rdr.getFloat(15),
                    		                    rdr.getFloat(16),
                    		                    rdr.getString(17),
                    		                    rdr.getString(18),
                    		                    piDeciCan, dAgru, dResto, cNomLog);			            			        
			        
                    Lista_trz.add(oEmiTRZ);			        
		        } while (rdr.moveToNext());
		    }
		    // Closed before NombreAgru's next row runs any further query; NombreAgru uses its own
		    // cursor.
		    rdr.close();
		    
		    lvSoap.setTextFilterEnabled(true);
		    SoapAdapter adapter = new SoapAdapter( this, Lista_trz);
		    lvSoap.setAdapter(adapter);
		    
	    } catch (Exception e) {
	    	// Any failure shows only its message. Rows read before the failure stay in Lista_trz,
	    	// but no adapter is set.
	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	    
		}
	}  	
	
    /**
     * Builds the truck-side list. It reads the article's unit factors, empties TmpTRZ, feeds it
     * every AlmacenTRZ and AlmaWWTRZ row for the article and presentation, then lists TmpTRZ in
     * the chosen order. TmpTRZ rows carry no article code, so the code and presentation come from
     * the extras.
     */
    private void ListaCAMION() {
    	String cCom = ""; 
    	float dDivi = 0, dAgru = 0, dResto = 0;
    	float dULog=0, dUCom=0, dMulti=0;
    	int   iAgruLog=0;
    	
    	try {
   // -------------------------------------------------------------------------------------------- 		
    		String cQuery = "SELECT Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fiArtAgLog" +                   
                  " FROM Articulos " +
                  " WHERE Articulos.fcArtCodigo = ? AND "+
                  " Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", piPress);		        
	        // If several rows match, the loop keeps the last row's factors. If none match, the
	        // factors stay 0 and no quantity is split.
	        rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcArticulo) });	  
    		if (rdr.moveToFirst()) { 
    			do {
                    dULog	= rdr.getFloat( 3 );
        			dUCom	= rdr.getFloat( 2 );
        			dMulti	= rdr.getFloat( 0 );
        			iAgruLog= rdr.getInt( 4 );
    			} while (rdr.moveToNext());
    		}
    		rdr.close();	
    // ---	    		    		
    		Lista_trz.clear();

	        // --- Limpiamos tabla TmpTRZ
	        gestorTMPTRZ.Acerado();	        

    	    // --- Acumulamos todo lo que hay en el almacen
    	    cQuery = "SELECT fcTRZLote, fdTRZCanti, fdTRZUnd, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab"+
                " FROM AlmacenTRZ" +
                " WHERE AlmacenTRZ.fcTRZCodigo = ? AND"+
                " AlmacenTRZ.fiTRZPres = " + String.format(Locale.getDefault(), "%03d", piPress);		        
	        // Each AlmacenTRZ row is passed to ActuUsoLis with the General decimal count. TmpTRZ
	        // must already have been emptied by Acerado, or lots from an earlier call would stay
	        // mixed in.
	        rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcArticulo) });	  
    		if (rdr.moveToFirst()) { 
    			do {
    				gestorTMPTRZ.ActuUsoLis( rdr.getString(0),
    		                                 rdr.getFloat(1),
    		                                 rdr.getFloat(2),
    		                                 rdr.getString(3),
    		                                 rdr.getString(4),
    		                                 rdr.getString(5),
    		                                 rdr.getString(6), oGeneral.getDeciCan());  
    			} while (rdr.moveToNext());
    		}
    		rdr.close();  	        
	        	        
    	    // --- Acumulamos todo lo que hay en el almacen
    	    cQuery = "SELECT AlmaWWTRZ.fcWWTRZLote, AlmaWWTRZ.fdWWTRZCanti, AlmaWWTRZ.fdWWTRZUnd, AlmaWWTRZ.fcWWTRZFecCad, " + 
    	        " AlmaWWTRZ.fcWWTRZFecCon, AlmaWWTRZ.fcWWTRZFecEnv, AlmaWWTRZ.fcWWTRZFecFab " + 	
                " FROM AlmaWWTRZ  " + 
                " WHERE AlmaWWTRZ.fcWWTRZCodigo = ? AND "+
                " AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", piPress);
	        // Both sources are selected in the same column order, so the two ActuUsoLis loops pass
	        // identical argument layouts into TmpTRZ.
	        rdr = db.rawQuery(cQuery, new String[] { String.valueOf(pcArticulo) });	  	        
    		if (rdr.moveToFirst()) { 
    			do {
    				gestorTMPTRZ.ActuUsoLis( rdr.getString(0),
    		                                 rdr.getFloat(1),
    		                                 rdr.getFloat(2),
    		                                 rdr.getString(3),
    		                                 rdr.getString(4),
    		                                 rdr.getString(5),
    		                                 rdr.getString(6), oGeneral.getDeciCan());  
    			} while (rdr.moveToNext());
    		}
    		rdr.close();  
    		
    		// ---
            if ( pcTipoCla.trim().equals("1") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcTmpTRZFea, fcTmpTRZLote";	 		 
                } else { 
                  cCom = "fcTmpTRZFea DESC, fcTmpTRZLote DESC";	
                }
            }         
			
            if ( pcTipoCla.trim().equals("2") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcTmpTRZLote";	 		 
                } else { 
                  cCom = "fcTmpTRZLote DESC";	
                }
            }       
			
            if ( pcTipoCla.trim().equals("3") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcTmpTRZFecCad, fcTmpTRZLote";	 		 
                } else { 
                  cCom = "fcTmpTRZFecCad DESC, fcTmpTRZLote DESC";	
                }
            }          
			
            if ( pcTipoCla.trim().equals("4") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcTmpTRZFecCon, fcTmpTRZLote";	 		 
                } else { 
                  cCom = "fcTmpTRZFecCon DESC, fcTmpTRZLote DESC";	
                }
            }         
			
            if ( pcTipoCla.trim().equals("5") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcTmpTRZFecEnv, fcTmpTRZLote";	 		 
                } else { 
                  cCom = "fcTmpTRZFecEnv DESC, fcTmpTRZLote DESC";	
                }
            }       
			
            if ( pcTipoCla.trim().equals("6") ) {
                if ( pcOrdeCla.trim().equals("0") ) {
                  cCom = "fcTmpTRZFecFab, fcTmpTRZLote";	 		 
                } else { 
                  cCom = "fcTmpTRZFecFab DESC, fcTmpTRZLote DESC";	
                }
            }  
    		// ---    		
    		cQuery = "SELECT fiTmpTRZ_ind, fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, "+
		    		"fcTmpTRZFecFab, fdTmpTRZCan, fiTmpTRZUnd"+
                    " FROM TmpTRZ ORDER BY "+cCom;		        
	        // No parameters are bound; the whole TmpTRZ table is read, since it now holds only
	        // this article's lots.
	        rdr = db.rawQuery(cQuery, null);	  
	        
    		// ---    		
    	    Lista_trz.clear();
	        
		    if (rdr.moveToFirst()) { 
		        do {  
		        	float dCan;		        	
		        	boolean lNeg = false;		        	
                    dCan = rdr.getFloat( 6 ); 
                    
        			// The factors are fixed for the article, so dDivi is the same for every row
        			// once it is set.
        			if ( dULog != 0 && dUCom != 0 )
        				  dDivi = dMulti*dUCom*dULog;
        			
        			if ( dDivi != 0 ) {
   		               if ( dCan < 0 ) {
   		                  lNeg = true;
   		                  dCan = 0-dCan;
   		               }                
        		      
        			   dAgru  = (int)(dCan/dDivi);
        			   dResto =       dCan%dDivi;
        			
        			   if ( lNeg ) {
        				  dCan  = 0 - dCan;
        				  dAgru = 0 - dAgru;
        				  dResto= 0 - dResto;
        			   }
        			} 
        			
                    // iAgruLog comes from the Articulos query at the top, so every row gets the
                    // same grouping name.
                    String cNomLog = NombreAgru(iAgruLog, oGeneral.getAgLog(),"Und.Log");
                    // Fields that TmpTRZ lacks are filled with fixed values: empty strings for the
                    // extra-information and two trailing text fields, and 0 for the value passed
                    // in the no-multiplier position.
                    oEmiTRZ = new EmisorTRZ( rdr.getInt(0)   , pcArticulo,
                    		                 piPress,
                    		                 rdr.getString(1),
                    		                 rdr.getString(2),
                    		                 rdr.getString(3),
                    		                 rdr.getString(4), 
                    		                 rdr.getString(5), 
                    		                 ""              , 
                    		                 rdr.getFloat(7) , 0,
                    		                 rdr.getFloat(6) ,                                         
                    		                 "",
                    		                 "", 
                    		                 piDeciCan,
                    		                 dAgru,
                    		                 dResto,
                    		                 cNomLog);			            			        
			        
                    Lista_trz.add(oEmiTRZ);			        
		        } while (rdr.moveToNext());
		    }
		    rdr.close();
		    
		    lvSoap.setTextFilterEnabled(true);
		    SoapAdapter adapter = new SoapAdapter( this, Lista_trz);
		    lvSoap.setAdapter(adapter);
		    
	    } catch (Exception e) {
	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	    
		}
	}    	    
		         //Apertura de Base de Dato 
	public boolean AbrirBD() {  
		// Returns true only when both the helper and the writable database were obtained. Any
		// exception is shown and gives false.
		boolean rl = false;

		try {
			  myBDAdapter =  new GestorBD(this);
			  db   = myBDAdapter.getWritableDatabase();
		      rl = true;			
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return(rl);   
	}
	
	private void Salida() {
	  // db is null when AbrirBD failed before getWritableDatabase returned, so it is only closed
	  // when set.
	  if ( db != null ) 
	    db.close();
      myBDAdapter.close();        
	  finish(); 		//Salimos de la actividad  
	}	
	
	private void CargaGestores() {
		try {		
			// A failure here is only toasted and leaves the managers null. CargaGenerales then
			// throws on gestorGEN, catches it and returns false, which leads to the "Error
			// cargando general" dialog.
			gestorGEN 	  	= new GestorGeneral( db );
			gestorTMPTRZ = new GestorTmpTrz( db );
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
		}
	}	
	
    private boolean CargaGenerales() {
    	try {
    		// Generales de PDA	
    		oGeneral = gestorGEN.leeGeneral();
    		// A null General counts as failure, and the list is not loaded.
    		if ( oGeneral != null ) {
    		   piDeciCan = oGeneral.getDeciCan();
    		   return true; 
    		} else {
    		   return false;
    		}      		
    	} catch (Exception e) {
    		Toast.makeText(getApplicationContext(), e.getMessage() , Toast.LENGTH_LONG).show();    	    
    		return false;
    	}
    }   
	
    public void leeParametros() {
    	try {
        	// Lectura de parametros
    		prefe = getSharedPreferences("parametros", MODE_PRIVATE);
    		// The empty default means a missing license never matches "EMI".
    		pcShLicencia   = prefe.getString("licencia", "");           		
    	} catch (Exception e) {
    		Toast.makeText(this, "leeParametros() "+e.getMessage() , Toast.LENGTH_LONG).show();    		
    	}
    }
	
  	public void Aviso (String cTitu,String cMensaje) {
   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
   		
   		// A blank title falls back to the fixed title; the message is used as given.
   		if( cTitu.trim().equals("") ) {    
  		  builder.setTitle("Teradroid (Proveedor)");
   		} else {
  		  builder.setTitle(cTitu);   			
   		}
  		                       
  		builder.setMessage(cMensaje);
  		// The dialog cannot be dismissed by back or outside touch, so the screen can only be left
  		// through the button, which runs Salida.
  		builder.setCancelable(false)	; 
 		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
              dialog.cancel(); 
              dialog.dismiss();
              Salida();
            }
      });                  
 		
      AlertDialog dialog = builder.create();
      dialog.show();
 	}    
  	
	/**
	 * Returns cNomDef when both codes are 0. Otherwise the article code wins over the general one:
	 * iAgru 0 with iAgruGen 3 looks up code 3, and iAgru 5 with iAgruGen 3 looks up code 5. If
	 * several rows match, the last row's name is kept; if none match, the default is returned.
	 */
	private String NombreAgru( int iAgru, int iAgruGen, String cNomDef ) { 
	  String cRes = cNomDef, cQA; 		    	
	  
	  if ( iAgru != 0 || iAgruGen != 0 ) {				
		// The code is an int, so it is concatenated directly into the WHERE clause.
		cQA = "SELECT fcAgrNombre FROM Agrupaciones "+
			  "where fiAgrCodigo = "+ ( iAgru == 0 ? iAgruGen:iAgru );
		
		Cursor rdr1 = db.rawQuery(cQA, null);
		if (rdr1.moveToFirst()) { 
		    do {
		    	cRes = rdr1.getString(0);
		    } while (rdr1.moveToNext());
		};
		rdr1.close();	
	  }	
	  
	  return(cRes);		    	
 }	
		
}
