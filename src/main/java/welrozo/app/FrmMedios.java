/*
 * Lists the media lent to one client. The client code, the DE number and the display name all
 * arrive as intent extras. onCreate shows the name, opens the database and, only if that works,
 * runs Listado. Listado queries MEDIOS for that client and DE, wraps each row in a Medios bean and
 * shows the result through MediosAdapter. If the database cannot be opened, an alert is shown, and
 * its Accept button closes the activity because db is still null. onDestroy closes the connection.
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

import welrozo.adapters.MediosAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.Medios;

public class FrmMedios extends Activity
    {

      private Button btnSalir;
      private ListView lvMed;
      private TextView tv1, tv2;

      
      private GestorBD myBDAdapter;
      private SQLiteDatabase db;
      private String cQuery;
      private Cursor rdr;
      private Medios oMedios;
      private String pcCodCli;
      /**
       * Read with getInt, so it is 0 when the "DE" extra is absent.
       */
      private int piDE;
      private String pcNomF;
    		 
      private ArrayList<Medios> Lista_medios = new ArrayList<Medios>();
      
	    @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {   	
	        	super.onCreate(savedInstanceState);
		        // Cargo la pantalla
		        setContentView(R.layout.pantalla_medios);
	            
		    	tv1=(TextView) findViewById(R.id.textView26);     	
		    	tv2=(TextView) findViewById(R.id.textView27);
		    	
		        lvMed=(ListView) findViewById(R.id.listView1);
	            btnSalir=(Button)this.findViewById(R.id.btnSalir);
	
		          // Establecemos listener boton salir  
		        btnSalir.setOnClickListener(new View.OnClickListener()
		        {
		     		@Override
		     		public void onClick(View arg0) 
	                {

		    			FrmMedios.this.finish();    			 
		     						
		     		}
		     		
		     	});
		        
			    // The extras bundle is expected to be present; a null bundle would throw on the
			    // next line.
			    Bundle bundle =  this.getIntent().getExtras();
			    pcCodCli =bundle.getString("Cliente");
			    piDE = bundle.getInt("DE");
			    pcNomF = bundle.getString("NomF");
	
			    tv1.setText("(Medios Cedidos)");
			    tv2.setText(pcNomF);
			    
		        // Listado uses db directly, so it must run only after AbrirBD has returned true.
		        if (AbrirBD())
		        {
		        	// Actualizo el listado  
		        	this.Listado();
		        }
		        else
		        {
		        	// The empty title makes Aviso fall back to its default title.
		        	Aviso("No existe Base de Datos", "");
		        }
	        
	    }
	    
	    @Override
	    protected void onDestroy()
	    {
	        if (db != null)
	            db.close();
	        super.onDestroy();
	    }
	    
	 
	    /**
	     * Column order is code, model, name; the loop below reads those positions in that order.
	     */
	    private void Listado()
	    { 
	    			  String Cod,Mcc,Mod;

	                  cQuery="SELECT MEDIOS.fcMcCod, MEDIOS.fcMcMode, MEDIOS.fcMcNom";
	                  cQuery+=" FROM MEDIOS";
	                  // The client code is bound through the ? placeholder, while piDE is appended
	                  // as an integer literal.
	                  cQuery+=" WHERE MEDIOS.fcMcCli = ? AND MEDIOS.fiMcDE = " + piDE;

	                  
	                  // Lanzamos la query al cursor y nos disponemos a leer datos
	                  rdr=db.rawQuery(cQuery,new String[] { String.valueOf(pcCodCli) });       
	                                        
	                  // Cleared before reading so the list only holds rows from this query.
	                  Lista_medios.clear();
	                  if(rdr.moveToFirst())
	                  {
	                      do 
	                      {                    
	                    	  Cod=rdr.getString(0);
	                          Mcc=rdr.getString(1);
	                          Mod=rdr.getString(2);
	                           
	                          oMedios = new Medios(Cod,Mcc,Mod);        
	            			  
	                          // Introducimos ese objeto en el array                                        
	                          Lista_medios.add(oMedios);
	                        
	                      } while (rdr.moveToNext());            
	                  }
	                 
	                  // Cerramos el cursor
	                  rdr.close();
	                  lvMed.setTextFilterEnabled(true);
	                  
	                  MediosAdapter adapter = new MediosAdapter(this,Lista_medios);
	                  lvMed.setAdapter(adapter); 

	    }       
   
	    
	    /**
	     * On success db holds a writable connection for Listado; on failure the message is shown
	     * and db stays null.
	     */
	    public boolean AbrirBD()
	    {
	        try 
	        {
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
	       * A modal alert that cannot be dismissed by touching outside it.
	       */
	      public void Aviso(String cTitu, String cMensaje)
	      {
	      	
	              // Ventana de aviso.
	              AlertDialog.Builder builder = new AlertDialog.Builder(this);
	              
	      	
	              // The trim check means a title of only spaces also falls back to the default
	              // title.
	              if (cTitu.trim().equals(""))
	                  builder.setTitle("Teradroid (Ejemplosoft)");
	              else
	                  builder.setTitle(cTitu);
	              builder.setMessage(cMensaje);
	              // Con True al pulsar fuera de la ventana de dialogo se cierra la misma 
	              builder.setCancelable(false);
	              builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() 
	              {
	                  public void onClick(DialogInterface dialog, int id) 
	                  {
	                      // Cerrar ventana de dialog.
	                      dialog.cancel();
	                      dialog.dismiss();
	                      // When the database failed to open there is nothing to show, so
	                      // accepting the alert also closes the activity.
	                      if (db == null)
	                          FrmMedios.this.finish();
	                  }
	              });        

	
	              AlertDialog dialog = builder.create();
	              dialog.show();	    
	      }
	      
	     
    }
