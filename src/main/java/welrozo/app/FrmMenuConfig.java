/*
 * Shows a six-entry configuration menu whose entries are enabled or disabled by how far setup has
 * progressed, and opens the matching sub-screen when one is tapped. TESTOpciones reads the stored
 * identifiers with leeParametros, checks for the local database file with ExisteBD, and counts
 * companies with HayEmpresas to build one 0/1 flag per entry for the adapter. Each sub-screen is
 * started for a result. When it returns, onActivityResult either passes the result back and
 * closes, or recomputes the flags so the menu shows the new state.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import welrozo.adapters.menuconfigAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

public class FrmMenuConfig extends Activity {

	/**
	 * Every sub-screen launch uses this one code, and onActivityResult does not check requestCode,
	 * so all returns are handled the same way.
	 */
	public static final int REQUEST_CODE = 100;
	
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	
	/**
	 * Filled by leeParametros. ExisteBD builds the database file name from these, so they must be
	 * read first.
	 */
	private String pcshLicencia, pcshEmisor, pcshEmpresa, pcshDelegacion; 
	/**
	 * plIdentifica is set once Identificación has been tapped, and it makes the next return from
	 * any sub-screen close this menu with result 1.
	 */
	private boolean plIdentifica, plshSdBD;
	ListView list;
	/**
	 * These arrays are parallel and indexed by list position. Their order must match indexes 0–5
	 * of the flags from TESTOpciones, and the active and inactive image arrays.
	 */
	String[] opcion = {"Identificación", "Borrado", "Parámetros","Agente","Utilitarios","Empresa"};
	String[] des1   = {"Obligatorio por primera vez", "Borrar base de datos / identificación","Gestión y consulta de parámetros", "Cambio Agente,Vendedor y Centro","Copia de seguridad, regenera acumulados,","Gestión Multiempresa"};
	String[] des2   = {" ", " ", " ", " ", "estado conexiones, etc", " "};
	Integer[] imageIdA = {R.drawable.identificacion, R.drawable.borrado, R.drawable.parametros, R.drawable.agente, R.drawable.utilitarios, R.drawable.invenalmacentral};
	Integer[] imageIdD = {R.drawable.identificacion_inac, R.drawable.borrado_inac, R.drawable.parametros_inac, R.drawable.agente_inac, R.drawable.utilitarios_inac, R.drawable.invenalmacentralinac};
	Button btCancelar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_menuconfig);
		
		// Salir closes the menu with result 1, the same code used after identification.
		btCancelar = (Button)findViewById(R.id.btnSalir);
		btCancelar.setOnClickListener(new View.OnClickListener()
		{
		public void onClick(View view) 
			{
			setResult(1);
		    finish();	
			}
		});

		list = (ListView) findViewById(R.id.listView1);
		
		Integer[] activados= TESTOpciones();
		menuconfigAdapter adapter = CargaAdapter(activados);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				String cPulsa = opcion[position];
				// Dispatch compares label text, so renaming an entry in opcion also requires
				// changing the matching string here. The flag can be set after the launch because
				// the result only arrives later.
				if (cPulsa.trim().equals("Identificación")) {lanzarIdentifica(); plIdentifica = true; };
				if (cPulsa.trim().equals("Borrado")       ) {lanzarBorrado();   };
				if (cPulsa.trim().equals("Parámetros")    ) {lanzarParametros();};
				if (cPulsa.trim().equals("Agente")	      ) {lanzarAgente();};
				if (cPulsa.trim().equals("Utilitarios")   ) {lanzarUtilitarios();};
				if (cPulsa.trim().equals("Empresa")       ) {lanzarEmpresa(); };
			}
		});
	}
	
	private menuconfigAdapter CargaAdapter(Integer[] activados)
	{
		menuconfigAdapter adapter = new menuconfigAdapter(this, opcion, des1,des2, imageIdA,imageIdD,activados);
		return adapter;
	}
	
	/**
	 * Result 25 from any sub-screen is passed up unchanged. Otherwise the flags are rebuilt, so a
	 * newly stored emisor or a newly created database file enables further entries.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
			if ( resultCode == 25) 
			{
				setResult(25);
				finish();
			}	
		
			if ( plIdentifica ) 
			{
				setResult(1);
				finish();
			}
			else
			{
				Integer[] activados= TESTOpciones();
				menuconfigAdapter adapter = CargaAdapter(activados);
    			list.setAdapter(adapter);
			}
	}
	
	private void lanzarBorrado() {
		
		Intent i = new Intent(this, FrmInicializa.class);
    	startActivityForResult(i, REQUEST_CODE);
	}
	
	private void lanzarIdentifica() {
		
		Intent i = new Intent(this, FrmVPConfigurar.class);
    	startActivityForResult(i, REQUEST_CODE);
	}
	
	private void lanzarParametros() {
		
		Intent i = new Intent(this, FrmVPParam.class);
    	startActivityForResult(i, REQUEST_CODE);
	}
	
	private void lanzarAgente() {
		
		try {
			Intent i = new Intent(this, FrmAgentes.class);
	    	startActivityForResult(i, REQUEST_CODE);		    	
		} catch (Exception e) {
			
		}
    	
	}
	
	protected void lanzarUtilitarios() {
		
		Intent i = new Intent(this, FrmUtilitarios.class);
    	startActivityForResult(i, REQUEST_CODE);
	}
	
	protected void lanzarEmpresa() {
		
		Intent i = new Intent(this, FrmEmpresa.class);
    	startActivityForResult(i, REQUEST_CODE);
	}
	
	/**
	 * Missing keys give empty strings and false, so before identification pcshEmisor is "".
	 */
	public void  leeParametros() {

		SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);		
		pcshLicencia    = prefe.getString("licencia","");
	    pcshEmisor      = prefe.getString("emisor","");
	    pcshEmpresa     = prefe.getString("empresa","");
	    pcshDelegacion  = prefe.getString("delegacion","");
	    plshSdBD        = prefe.getBoolean("sdBD",false);
	  }
	
	/**
	 * Only checks that a file with the built name exists under the app's external files directory
	 * in MiBaseDeDatos. The database is not opened.
	 */
	private boolean ExisteBD() {

	    boolean lExiste = false;
	    
	    String DB_NAME = MdShared.FormaNombreBD(pcshLicencia,pcshEmisor,pcshEmpresa,pcshDelegacion);
		
		File dir = new File(getExternalFilesDir(null)+ "/MiBaseDeDatos/");		
		File file = new File(dir, DB_NAME);
		if (file.exists()) lExiste = true;
	    	    
	    return lExiste;
	  }

	/**
	 * Produces one flag per entry: blank emisor gives {1,0,0,0,0,0}; emisor present but no
	 * database file gives {1,1,0,0,0,0}; both present gives {0,1,1,1,1,x}, where x comes from
	 * HayEmpresas.
	 */
	public Integer[] TESTOpciones(){

		Integer[] activados = new Integer[6];;
		
		activados[0] = 1;
		activados[1] = 1;
		activados[2] = 1;
		activados[3] = 1;
		activados[4] = 1;
		activados[5] = 1;
	
		boolean lHayEmpresa = true;
		boolean lHayBD      = true;
		
		// Must run before the emisor test and ExisteBD, which both use the fields it fills.
		leeParametros();
		
		if (pcshEmisor.trim().equals("")) { 
			lHayEmpresa = false;
			lHayBD      = false;
		} else if(!ExisteBD()) {
			lHayBD = false;
		}
		
		if (! lHayEmpresa) { // SI BASE DE DATOS TERANDROID no se ha grabado la empresa ( mostrar identifica )
			activados[0] = 1;
			activados[1] = 0;
			activados[2] = 0;
			activados[3] = 0;
			activados[4] = 0;
			activados[5] = 0;
		}
		else
		{
			if (! lHayBD) { // ok empresa pero aun no se ha bajado la BD	( mostrar identifica y borrado )
				activados[0] = 1;
				activados[1] = 1;
				activados[2] = 0;
				activados[3] = 0;
				activados[4] = 0;
				activados[5] = 0;
			}
			else {  // FINAL OK todos los menus 
				activados[0] = 0;
				activados[1] = 1;
				activados[2] = 1;
				activados[3] = 1;
				activados[4] = 1;
				activados[5] = HayEmpresas();
			}
		}		
		
		return activados;
	}
	
	/**
	 * Returns 1 only when the Empresas table has more than one row: 2 rows give 1, 1 row gives 0.
	 * It also returns 0 when the file is missing, AbrirBD fails or the query throws.
	 */
	private int HayEmpresas(){
		int  iNum = 0;
		int  iRes = 0;
		
		if (ExisteBD()== true) {
	       	if (AbrirBD()==true) {       	
			       	Cursor rdr1 = null;
			       	try { 
			       		String cQuery = "SELECT fiEmpEmpresa FROM Empresas ORDER BY Empresas.fiEmpEmpresa";
			       		rdr1 = db.rawQuery(cQuery, null);				
			            if (rdr1.moveToFirst()) {
			            	do {
			            		iNum = iNum + 1;
			        		} while (rdr1.moveToNext());
			            }
			       	}
		       		catch (Exception e) 
		        	{
		        		return iRes;
		        	}
		        	finally
		        	{
		        		// The finally block runs even when the catch returns, so the cursor and
		        		// the database opened by AbrirBD are closed on every path after opening.
		        		if (rdr1 != null) rdr1.close();
		        		db.close();
		        	}
	       	}
	       	if (iNum > 1) iRes = 1;
		}
		return iRes;
	 }
	
	/**
	 * Stores the opened database in the db field, which HayEmpresas reads and then closes. Returns
	 * false if GestorBD or getWritableDatabase throws.
	 */
	public boolean AbrirBD(){
		
	   	try { 	           		
        	 myBDAdapter = new GestorBD(this);
	   	     db = myBDAdapter.getWritableDatabase();
	        } 
        catch (Exception e) 
        {     
        	return false;
        }
    	
        return true;
	 }

}
