/*
 * Shows the articles of one promotion lot, passed in by lot number and name through the intent
 * extras. onCreate reads the extras, opens the database with AbrirBD, loads the decimal settings
 * with CargaGeneral and then fills the list with Listado. This order matters because both later
 * steps use the shared db field, and Listado passes the decimals into every bean it builds.
 * Listado joins LotesPromA with Articulos and the default ARTIMG image, turns each row into a
 * LotesPromA bean and hands the list to LotPromAAdapter. The exit button closes the database and
 * finishes the activity, and onDestroy closes whatever is still open.
 */
package welrozo.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LotPromAAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.LotesPromA;

public class FrmLotPromDes extends Activity
{
    private Button btnSalir;
    private TextView tvNom;
    private ListView lv;

	
    private GestorBD myBDAdapter;   
    private SQLiteDatabase db;
    private Cursor cr;
    private String cQuery;
    /**
     * Decimal places for quantity, price and discount, copied from the GENERAL row with fiGenCod =
     * 1; they stay 0 when that row is missing.
     */
    private int piDeciCan,piDeciPre, piDeciDto;
    private LotesPromA oLotesPromA;
    /**
     * Lot number parsed from the "Lote" extra; it is 0 when the text is not a whole number.
     */
    private int piNumLote;
    private String pcNomLote;

    // Orientación de la pantalla
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only delegates to the superclass, so a configuration change does no extra work here.
        super.onConfigurationChanged(newConfig);
    } 
     
    
    // Array List para el adapter del ListView
    private ArrayList<LotesPromA> Lista_lot = new ArrayList<LotesPromA>();
        
    /**
     * Construye un nuevo formulario.
     * @return Nuevo formulario.
     */
    public static FrmLotPromDes newInstance()
    {
        FrmLotPromDes fragment = new FrmLotPromDes();
        return fragment;
    }
    
    
    // Creación del Activity
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);           
            // Cargo la pantalla
            setContentView(R.layout.pantalla_lotpromdes);            
           
		    // The intent is expected to carry "Lote" and "Nombre"; getExtras returns null when
		    // there are no extras at all, and the next line would then throw.
		    Bundle bundle =  this.getIntent().getExtras();
		    String cLote = bundle.getString("Lote");
		    this.piNumLote=StringToInteger(cLote);
		    this.pcNomLote=bundle.getString("Nombre");
		    
		    
		    tvNom=(TextView)this.findViewById(R.id.tvNom);
		    tvNom.setText(pcNomLote);                    

            lv=(ListView) findViewById(R.id.listView1);
            btnSalir=(Button)this.findViewById(R.id.btnSalir);
          	
              // Establecemos listener  
        	btnSalir.setOnClickListener(new View.OnClickListener(){

         		@Override
         		public void onClick(View arg0) {
         			 Salida();
         						
         		}
         		
         	});
                         
            // Cargamos la base de datos
            AbrirBD();
            
            // Must run after AbrirBD and before Listado, because Listado copies piDeciCan,
            // piDeciPre and piDeciDto into each bean.
            this.CargaGeneral();
        	// Actualizo el listado     	
            this.Listado();
              
    }    
   
    public void Listado() 
    {
        try 
        {
        	// The LEFT OUTER JOINs keep lot lines that have no matching article or no default
        	// image, so columns 9 to 11 can come back null; the rows read below depend on this
        	// exact column order.
        	cQuery="SELECT A.fiLPANum, A.fcLPACodigo, A.fiLPAPres, A.fdLPACanLog, A.fdLPACanCom, A.fdLPACanCsm, A.fdLPACan,A.fcLPATipo,  A.fdLPAValor, B.fcArtDes, B.fcArtRes, C.fcArtImgFich  FROM " +
                    "LotesPromA A LEFT OUTER JOIN Articulos B ON ((A.fcLPACodigo = B.fcArtCodigo) AND (A.fiLPAPres = B.fiArtPrese))" +
                    "LEFT OUTER JOIN ARTIMG C ON ((A.fcLPACodigo = C.fcArtImgCod) AND (A.fiLPAPres = C.fiArtImgPrese) AND C.fcArtImgPredet=1) " +
                    "WHERE A.fiLPANum = " + String.format(Locale.getDefault(),"%d", piNumLote);
        	
        	      cr = db.rawQuery(cQuery,null);  
                 
                  int  liLPANum, liLPAPres;
                  String lcLPACodigo,lcLPATipo,  lcdescripcion, lcresumen, lcImagen;
                  float lfLPACanLog, lfLPACanCom, lfLPACanCsm, lfLPACan, lfLPAValor;
                  // Clearing first means that calling Listado again rebuilds the list instead of
                  // appending duplicates.
                  Lista_lot.clear();
                  if(cr.moveToFirst())
                  {
                      do 
                      {
                    	// Columns are read by position, for example 3 to 6 are the four quantities
                    	// and 8 is the value, so any change to the SELECT list must be matched
                    	// here.
                    	liLPANum  =cr.getInt(0);
                    	lcLPACodigo =cr.getString(1);
                    	liLPAPres =cr.getInt(2);
                    	lcdescripcion=cr.getString(9);
                    	lcresumen=cr.getString(10);
                    	
                    	lfLPACanLog=cr.getFloat(3);
                        lfLPACanCom=cr.getFloat(4);
                        lfLPACanCsm=cr.getFloat(5);
                        lfLPACan=cr.getFloat(6);                   
                    	lcLPATipo =cr.getString(7);
                    	lfLPAValor=cr.getFloat(8);
                      
                  	    lcImagen=cr.getString(11); 
                        oLotesPromA = new LotesPromA(liLPANum, lcLPACodigo, liLPAPres, lcdescripcion,
                        		                lcresumen, lfLPACanLog,  lfLPACanCom, lfLPACanCsm, lfLPACan,  
                        		                lcLPATipo,lfLPAValor,piDeciCan,piDeciPre,piDeciDto, lcImagen);
                        Lista_lot.add(oLotesPromA);
                      
                      } while (cr.moveToNext());            
                  }
                  // Cerramos el cursor
                  cr.close();
                  lv.setTextFilterEnabled(true);
                  // A new adapter is built over the refreshed list on every call rather than
                  // notifying an existing one.
                  LotPromAAdapter adapter = new LotPromAAdapter(this,  Lista_lot);                   
                  lv.setAdapter(adapter); 
              
         } 
         catch(Exception ex) 
         {
                // Any failure during the query or the loop only shows its message, and the list
                // view keeps its previous adapter.
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();            
         }       
    } 

        
    /**
     * Closes the database before finishing; onDestroy checks isOpen, so a second close of db is
     * skipped there.
     */
    private void Salida()
    {
              // Cerramos la conexión con la base de datos
              if(db!=null)
                  db.close();

              myBDAdapter.close();
              this.finish();
                   	
    }
    
    
    @Override
    protected void onDestroy()
    {
        // Cerramos la conexión con la base de datos
        if(db!=null && db.isOpen())
            db.close();
        if(myBDAdapter!=null)
            myBDAdapter.close();
        super.onDestroy();
    }
    
    public void CargaGeneral()
    {
    	  // Only the first row is read; with no row the decimal fields keep their current values.
    	  Cursor cursorGEN = db.rawQuery("Select fiGenDeciCan, fiGenDeciPre, fiGenDeciDto,fiGenDeciPV From GENERAL where fiGenCod = 1",null);
    	  if (cursorGEN.moveToFirst())
    	  {		  
    		  piDeciCan =cursorGEN.getInt(0);	
    		  piDeciPre =cursorGEN.getInt(1);
    		  piDeciDto =cursorGEN.getInt(2);
    	  }    	  
    	  cursorGEN.close();
    	  
    }
    
    // Abrimos la base de datos
    public boolean AbrirBD()
    {
        try
        {
            // On success db holds a writable connection that Listado and CargaGeneral share; on
            // failure the message is shown and false is returned.
            myBDAdapter = new GestorBD(this);

            db = myBDAdapter.getWritableDatabase();
            return true;

        } catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }  
    
	    /**
	     * Trims the text and swaps commas for dots before parsing, so " 12 " gives 12, while "1,5"
	     * becomes "1.5", fails as an integer and gives 0.
	     */
	    private int StringToInteger(String cValor)
	    {
	        int iRes = 0;
	
	        try
	        {
	            cValor = cValor.trim().replace(",", ".");
	            iRes = Integer.parseInt(cValor);
	        } catch (NumberFormatException e)
	        {
	        	iRes=0;
	        }
	        return iRes;
	    }
	    
	    
}
