/*
 * Shows a product catalog as a spinner plus a grid of tiles, grouped by division and family,
 * group, section, manufacturer, brand or class, all read from a SQLite database opened in
 * onCreate. The "OpcionVerCata" preference picks the grouping. A tile tap, a search submission or
 * a confirmed filter dialog builds a Bundle of filter values plus the caller's order context and
 * starts FrmSubFyArt. Catalog position and recovered filters are kept in the "parametros"
 * SharedPreferences: onCreate reads them and may jump straight to FrmSubFyArt, while back press
 * and guardarDatosCatalogo remove them. Each Obtener method clears the shared lists and rebinds
 * the spinner and grid adapters and click listeners, so the last one run decides what a tile
 * means.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import welrozo.adapters.DivListAdapter;
import welrozo.adapters.FamiliasGVAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.Divisiones;
import welrozo.beans.Familias;
import welrozo.uti.DialogoAcotaCata;

/**
 * Activity that also listens to the action bar SearchView, so a submitted query opens FrmSubFyArt
 * with the typed text as the search.
 */
public class FrmGridViewCata extends Activity implements SearchView.OnQueryTextListener{
	
	/**
	 * Set to this activity in onCreate so other code can reach the running catalog through a
	 * static reference. It is not cleared in onDestroy.
	 */
	public static Activity Catalogo;
	static Context conte;
	
	/**
	 * Created at the end of onCreate and handed to DialogoAcotaCata by DialogoAcota. The filter
	 * menu action therefore relies on onCreate having finished.
	 */
	public DialogoAcotaCata.Acotaciones  myListener;
	
	/**
	 * Id of the "VerTodo" tile that every grid appends last. ObtenerFam compares a tapped tile's
	 * id against it to choose the search text it sends.
	 */
	private final int VerTodo = -2;
	private final int SinFamilia = 0;
	/**
	 * Order context received from the launching Intent: pedido, provider note, line count and
	 * negotiation table. It is forwarded unchanged to every FrmSubFyArt launch.
	 */
	private String pcPedido = "";
	private String pcProvNota = "";
	/**
	 * Class chosen in the filter dialog. ObtenerClases reads it to restrict the class query, and
	 * the VerTodo tile in class mode sends it as its class.
	 */
	private String pcClase = "";
	private int piLineas = 0;
	private int piTabNego = 0;
	private SearchView mSearchView;
	
	GridView gridView;
    LinearLayout layout;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * Scratch SQL strings reused by every Obtener method. They carry nothing from one call to the
     * next.
     */
    private String cQuery1, cQuery2, cQuery;
    
    /**
     * Backing list for the spinner. Division mode fills it with real divisions, while every other
     * mode leaves one title entry and disables the spinner.
     */
    private final ArrayList<Divisiones> Lista_divisiones = new ArrayList<Divisiones>();
    private DivListAdapter DivAdapter;
    private Spinner sp;
    
    /**
     * Last catalog position and filters. cargarPosiCata fills them, onCreate may overwrite them
     * with the "RC" recovered values, and they are forwarded when onCreate jumps directly to
     * FrmSubFyArt.
     */
    private int iPosiCata, iDivCata, iFamCata, iSubfCata, iGrupoCata, iSeccionCata, iFabricanteCata, iMarcaCata, iOpcionCata;
    private String cArtiBuscaCata;
    
    /**
     * Backing list for the grid. Each Obtener method clears it, adds an optional "Sin ..." tile
     * and the real entries, then ends it with a VerTodo tile.
     */
    private final ArrayList<Familias> lista_familias = new ArrayList<Familias>();
    private Familias oFam;
    
    /**
     * Division code taken from the last spinner selection in division mode. The filter dialog
     * callback and search submission send it as "Division". In other modes it keeps whatever value
     * was last set, which starts at 0.
     */
    public int iDivisionSel;
    private String pcCli ;
	private int piDE;
	private Divisiones oDivisiones;
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	// Same "parametros" file used throughout the class. It is final so the dialog listener
    	// created below can capture it.
    	final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	setContentView(R.layout.gridview_familia);
    	Catalogo = this;
    	// Extras of the launching Intent. They are read below and, for a direct jump, the same
    	// Bundle is extended and passed on to FrmSubFyArt.
    	Bundle bundle= getIntent().getExtras();
    	
    	sp = (Spinner) findViewById(R.id.spinner1);
        
        gridView = (GridView)findViewById(R.id.gridView1);
        
        // Keeps the soft keyboard hidden when the screen opens, even though the menu contains a
        // SearchView.
        OcultaTeclado();
       
        // Must run before the switch below, because every Obtener method queries db.
        AbrirBD();
        
        // The switch maps 1 to divisions, 2 to groups, 3 to sections, 4 to manufacturers, 5 to
        // brands and 6 to classes. Any other stored value falls back to divisions, the same as the
        // default of 1.
        piOpcionVerCata = prefe.getInt("OpcionVerCata", 1);
		
		switch(piOpcionVerCata){
		case 1:
			ObtenerDiv();
			break;
		case 2:
			ObtenerGrupos();
			break;
		case 3:
			ObtenerSecciones();
			break;
		case 4:
			ObtenerFabricantes();
			break;
		case 5:
			ObtenerMarcas();
			break;
		case 6:
			ObtenerClases();
			break;
		default:
			ObtenerDiv();
			break;
		}
        
        // A CODIGO of 0, the default when the extra is absent, marks entry straight into the
        // catalog rather than from a sale.
        piCod = bundle.getInt("CODIGO", 0);
        pcCli = bundle.getString("Cliente","");
		piDE = bundle.getInt("DE", 0);
		piLineas = bundle.getInt("Lineas", 0);
		pcPedido = bundle.getString("cpedido","");
		pcProvNota = bundle.getString("cprove","");
		piTabNego = bundle.getInt("piTabNego", 0);
        
		plEntradaDirectaCata = (piCod == 0);   //SI es entrada directa al catalogo ponemos todas las preferencias en defecto
		
		// Removing these keys makes cargarPosiCata fall back to its defaults, with posiCata at -1.
		// A direct entry therefore never triggers the automatic jump below.
		if (plEntradaDirectaCata) {				
			pcCli = "";
			piDE = 0;			
			
			prefe.edit().remove("division")
			.remove("familiaArt")
			.remove("subfamiliaArt")
			.remove("Filtro")
			.remove("SubFiltro")
			.remove("posiArt")
			.remove("divCata")
			.remove("famCata")
			.remove("subfCata")
			.remove("posiCata")
			.remove("ventacata")
			.remove("ventacatalong")
			.remove("ArtiBuscaCata")
			.remove("grupoCata")
			.remove("seccionCata")
			.remove("fabriCata")
			.remove("marcaCata")
			.remove("opcCata")
			.commit();
		}
		
		// Must run after the removal above so that a direct entry reads the defaults rather than
		// stale positions.
		cargarPosiCata();
		
		// Recovered filters apply only when coming from a sale and when "recufilcata" is set.
		// iPosiCata -3 marks that the jump below should open them.
		if (!plEntradaDirectaCata ) {  
			boolean lfilcata = prefe.getBoolean("recufilcata", false);
			if (lfilcata) {
				iPosiCata = -3;
				iDivCata = prefe.getInt("DivisionRC", 0);
				iFamCata = prefe.getInt("FamiliaRC", -2);
				// A stored family of 0 is treated like the VerTodo value -2. In that case the
				// column count preference is forced to 3.
				if ( iFamCata == 0) {
					iFamCata = -2;
				}
				if ( iFamCata == -2 ) {   //Habíamos elegido que lo queremos ver todo, lo hemos puesto como vertodo, en vez de la familia.
					prefe.edit().putInt("NumColumnsCata", 3)		 
					 	.commit();
				} 
				// String defaults are "" here, so the trim checks in the condition below always
				// have a value to work on.
				iSubfCata = prefe.getInt("SubfamiliaRC", 0);
				cArtiBuscaCata = prefe.getString("ArtiBuscaRC", "");
				iGrupoCata = prefe.getInt("GrupoRC", 0);
				iSeccionCata = prefe.getInt("SeccionRC", 0);
				iFabricanteCata = prefe.getInt("FabricanteRC", 0);
				iMarcaCata = prefe.getInt("MarcaRC", 0);
				iOpcionCata = prefe.getInt("rbOpcionRC", 0);
				// If every recovered value equals an unfiltered view (division 0, family -2,
				// subfamily 0 or -2, search "%" or empty, the rest 0), there is nothing to restore.
				// iPosiCata then drops to -1 and no list opens on its own.
				if ( (iDivCata == 0) && (iFamCata == -2) &&  (iSubfCata == 0 || iSubfCata == -2) && 
					 (cArtiBuscaCata.trim().equals("%") || cArtiBuscaCata.trim().equals("")) && (iGrupoCata == 0) && (iSeccionCata == 0) &&
					 (iFabricanteCata == 0) && (iMarcaCata == 0) && (iOpcionCata == 0) ) {
					iPosiCata = -1;
				} 
			} 
		}
        
		// Worked cases: the default posiCata of -1 opens nothing, a stored position such as 0 or 4
		// opens FrmSubFyArt, and -3 from recovered filters opens it unless the all-defaults check
		// reset it to -1.
		if (iPosiCata > -1 || iPosiCata == -3) {  //Abre directamente la última posición o los filtros recuperados
			Intent j = new Intent(getApplicationContext(), FrmSubFyArt.class);
			
			// Writes into the incoming Bundle, so the caller's other extras travel along.
			// ArtiBusca may be "@@@", the cargarPosiCata default, when no search was ever stored.
			bundle.putInt("Division", iDivCata);
			bundle.putInt("Familia", iFamCata);
			bundle.putInt("Subfamilia", iSubfCata);
			bundle.putString("ArtiBusca", cArtiBuscaCata);

			bundle.putInt("Grupo", iGrupoCata);
			bundle.putInt("Seccion", iSeccionCata);
			bundle.putInt("Fabricante", iFabricanteCata);
			bundle.putInt("Marca", iMarcaCata);
			bundle.putInt("rbOpcion", iOpcionCata);         

			bundle.putInt("CODIGO", piCod);
		 	bundle.putString("Cliente", pcCli);
		 	bundle.putInt("DE", piDE);

			bundle.putInt("Lineas", piLineas);
			bundle.putString("cpedido", pcPedido);
			bundle.putString("cprove", pcProvNota);
			bundle.putInt("piTabNego", piTabNego);
			
			j.putExtras(bundle);
			// startActivity does not block, so onCreate continues and still builds myListener for
			// when the user returns to this screen.
			startActivity(j);
		}
        
        // Called by DialogoAcotaCata with the chosen text, class, codes and option. lValido is
        // false when the dialog clears filters, and then nothing is applied or launched.
        myListener = new DialogoAcotaCata.Acotaciones() {
    	    @Override
    	    public void finDialogoCC(String cTxtBusca, String cClase, String cGru , String cSecc , String cFab, String cMar, int iCla, int iGru, int iSecc, int iFab, int iMar, int iFam, int iSubfam, int iOpc, boolean lValido){
    	    	
    	    	// Stored before the validity check, so even a clearing dialog changes which
    	    	// classes the next ObtenerClases call shows.
    	    	pcClase = cClase;
    	    	
    	    	if (lValido) { //Los datos son a aplicar no a quitar, es decir, false cuando se quieren quitar
    	    		
    	    		try {
    	    			
    	    			// Refills the grid for the current mode first, so class mode reflects the
    	    			// new pcClase when the user comes back.
    	    			switch(piOpcionVerCata) {
    	    			case 1:
    	    				ObtenerDiv();
    	    				break;
    	    			case 2:
    	    				ObtenerGrupos();
    	    				break;
    	    			case 3:
    	    				ObtenerSecciones();
    	    				break;
    	    			case 4:
    	    				ObtenerFabricantes();
    	    				break;
    	    			case 5:
    	    				ObtenerMarcas();
    	    				break;
    	    			case 6:
    	    				ObtenerClases();
    	    				break;
    	    			default:
    	    				ObtenerDiv();
    	    				break;
    	    			}
    	    			
    	    			// Sets the position field to -1, which is committed as posiCata below. A
    	    			// later onCreate then opens FrmSubFyArt only through recovered filters.
    	    			iPosiCata = -1;
    	    			
    	    			// Local variables that shadow the fields. A zero family or subfamily
    	    			// becomes -2, so iFam 0 gives -2 and iFam 7 gives 7. Blank search text
    	    			// becomes "%".
    	    			int iFamCata;
    	    			if (iFam == 0) iFamCata = -2; else iFamCata = iFam;
    	    			int iSubfamCata;
    	    			if (iSubfam == 0) iSubfamCata = -2; else iSubfamCata = iSubfam;
    	    			String cTxt;
    	    			if (cTxtBusca.trim().equals("")) cTxt = "%"; else cTxt = cTxtBusca;
    	    			
    	    			// commit writes synchronously, so the values are stored before FrmSubFyArt
    	    			// starts and may read them.
    	    			prefe.edit().putInt("divCata", iDivisionSel)
    	    			.putInt("famCata", iFamCata)
    	    			.putInt("subfCata", iSubfamCata)
    	    			.putInt("posiCata", iPosiCata)
    	    			.putBoolean("ventacata", true)
    	    			.putBoolean("ventacatalong", true)
    	    			.putString("ArtiBuscaCata", cTxt)
    	    			.putString("claseCata", cClase)
    	    			.putInt("NumColumnsCata", 3)
    	    			.putInt("grupoCata", iGru)
    	    			.putInt("seccionCata", iSecc)
    	    			.putInt("fabriCata", iFab)
    	    			.putInt("marcaCata", iMar)
    	    			.putInt("opcCata", iOpc)
    	    			.commit();
    	    			
    	    			
    	    			// The recovered search text is stored empty rather than as cTxt. The
    	    			// restore in onCreate treats "" the same as "%".
    	    			if (!plEntradaDirectaCata) {  //Sólo permito recuperar filtros si viene desde una venta directamente
    	    				prefe.edit().putInt("DivisionRC", iDivisionSel)
    	    				.putInt("FamiliaRC", iFamCata)
    	    				.putInt("SubfamiliaRC", iSubfamCata)
    	    				.putString("ArtiBuscaRC","")
    	    				.putString("cClaseRC", cClase)
    	    				.putInt("NumColumnsCata", 3)
    	    				.putInt("GrupoRC", iGru)
    	    				.putInt("SeccionRC", iSecc)
    	    				.putInt("FabricanteRC", iFab)
    	    				.putInt("MarcaRC", iMar)
    	    				.putInt("rbOpcionRC", iOpc)
    	    				.commit();
    	    			}  
    					
    					// A fresh Bundle, so unlike the jump in onCreate, only the keys put below
    					// reach FrmSubFyArt.
    					Intent i1 = new Intent(getApplicationContext(), FrmSubFyArt.class);
    					Bundle bundle= new Bundle();
    					bundle.putInt("Division", iDivisionSel);
    					bundle.putInt("Familia", iFamCata);
    					bundle.putInt("Subfamilia", iSubfamCata);
    					bundle.putString("ArtiBusca", cTxt);
    					bundle.putString("Clase", cClase);
    					
    					bundle.putInt("Grupo", iGru);
    	    			bundle.putInt("Seccion", iSecc);
    	    			bundle.putInt("Fabricante", iFab);
    	    			bundle.putInt("Marca", iMar);
    					bundle.putInt("rbOpcion", iOpc);
    					
    					bundle.putInt("CODIGO", piCod);
    				 	bundle.putString("Cliente", pcCli);
    				 	bundle.putInt("DE", piDE);
    				
    					bundle.putInt("Lineas", piLineas);
    					bundle.putString("cprove", pcProvNota);
    					bundle.putInt("piTabNego", piTabNego);
    					
    					i1.putExtras(bundle);
    					startActivity(i1);
    					
    	    		} catch (Exception e) {
    	    			// Any exception from the refill, the preference writes or the launch only
    	    			// shows its message. The dialog result is then dropped.
    	    			Toast.makeText(FrmGridViewCata.this, e.getMessage(), Toast.LENGTH_LONG).show();
    				}
    	    		
    	    	} 
    	    }
    	};
    	
    	
    }
    
    @Override
    public  void onBackPressed(){
    	// Replaces the default back handling: the catalog keys are cleared and the activity
    	// finishes, and super is not called.
    	borrarDatosPrefe();
    }
    
    /**
     * Removes catalog position and filter keys, including claseCata, then finishes. The "RC"
     * recovered-filter keys, "recufilcata" and "NumColumnsCata" are left in place, so recovery
     * still works on a later entry from a sale.
     */
    private void borrarDatosPrefe(){
    	final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		prefe.edit().remove("division")
		.remove("familiaArt")
		.remove("subfamiliaArt")
		.remove("Filtro")
		.remove("SubFiltro")
		.remove("posiArt")
		.remove("divCata")
		.remove("famCata")
		.remove("subfCata")
		.remove("posiCata")
		.remove("ventacata")
		.remove("ventacatalong")
		.remove("ArtiBuscaCata")
		.remove("claseCata")
		.remove("grupoCata")
		.remove("seccionCata")
		.remove("fabriCata")
		.remove("marcaCata")
		.remove("opcCata")
		.commit();
		finish();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Expects the catalogo menu to contain action_search with a SearchView action view. Its
		// submissions come to onQueryTextSubmit.
		getMenuInflater().inflate(R.menu.catalogo, menu);
	       
	        final MenuItem searchItem = menu.findItem(R.id.action_search);
	        mSearchView =  (SearchView) searchItem.getActionView();
	        
	        mSearchView.setQueryHint("Buscar artículo\u2026");
	        mSearchView.setOnQueryTextListener(this);        
	        setTitle("Catálogo de Artículos");
		
	    return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes without clearing preferences, unlike back press, so the stored
        // position can reopen FrmSubFyArt on the next entry from a sale.
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
            	return true;
            case R.id.action_filtrar:
            	DialogoAcota();
                return true;
            default: 
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * The dialog gets this activity's database handle directly, so it uses the same connection
     * that onDestroy closes.
     */
    private void DialogoAcota(){
    	final DialogoAcotaCata cdd = new DialogoAcotaCata(this,  myListener);
    	cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));//para hacer transparente la ventana
    	cdd.db = db;
    	cdd.show();
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
       // Returning false leaves typing to the SearchView's default handling; the grid is not
       // filtered while typing.
       return false;
    }
    
    /**
     * Opens FrmSubFyArt with the submitted text as the search. Every other filter is reset:
     * Familia -2, Subfamilia 0, no class, group, section, manufacturer or brand. Returning false
     * lets the SearchView perform its default submit action.
     */
    @Override
    public boolean onQueryTextSubmit(String text) {

        try {
        	
        	final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
    		// Stored before the launch so the next screen finds a column count of 3.
    		prefe.edit().putInt("NumColumnsCata", 3).commit();
        	
    		Intent i = new Intent(getApplicationContext(), FrmSubFyArt.class);
			Bundle bundle= new Bundle();
			
			// Rebuilds the current grid under the screen being launched, the same way the filter
			// dialog callback does.
			switch(piOpcionVerCata) {
			case 1:
				ObtenerDiv();
				break;
			case 2:
				ObtenerGrupos();
				break;
			case 3:
				ObtenerSecciones();
				break;
			case 4:
				ObtenerFabricantes();
				break;
			case 5:
				ObtenerMarcas();
				break;
			case 6:
				ObtenerClases();
				break;
			default:
				ObtenerDiv();
				break;
			}
			
			bundle.putInt("Division", iDivisionSel);
			bundle.putString("ArtiBusca", text);
			bundle.putString("Clase","");
			bundle.putInt("Grupo", 0);
			bundle.putInt("Seccion", 0);
			bundle.putInt("Fabricante", 0);
			bundle.putInt("Marca", 0);
			
			bundle.putInt("Familia", -2);
			bundle.putInt("Subfamilia", 0);
			bundle.putInt("rbOpcion", 0);
			bundle.putInt("CODIGO", piCod);
			bundle.putString("Cliente", pcCli);
			bundle.putInt("DE", piDE);
			bundle.putInt("Lineas", piLineas);
			bundle.putString("cprove", pcProvNota);
			bundle.putInt("piTabNego", piTabNego);
			
			i.putExtras(bundle);
			startActivity(i);

        } catch (Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        	
		return false;
    }
    
    
    public void ObtenerDiv(){
		
		try{ 
			
			Lista_divisiones.clear();
			
		    // Grouping by fiDivCod yields one row per division code, even if a code has several
		    // rows in the table.
		    Cursor c = db.rawQuery("Select DIVISIONES.fiDivCod, DIVISIONES.fcInlNom From DIVISIONES group by DIVISIONES.fiDivCod", null );

			oDivisiones = new Divisiones(0,"VER TODO");
			Lista_divisiones.add(oDivisiones);
			

			if (c.moveToFirst()) {
				do {
					oDivisiones = new Divisiones(c.getInt(0),c.getString(1));
					Lista_divisiones.add(oDivisiones);		
				} while(c.moveToNext());
			}
			c.close();
			
			DivAdapter = new DivListAdapter(this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
	        
	        sp.getOnItemSelectedListener();
	        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					DivListAdapter la = (DivListAdapter)parent.getAdapter();
					// The id the adapter reports for the chosen row is used as the division code
					// for the family queries.
					int iDivision = (int) la.getItemId(position); 
					iDivisionSel  = iDivision;
					ObtenerFam(position,iDivision);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}});
			
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * Brand mode: the spinner shows a single disabled "MARCAS" entry. The grid gets a "Sin Marca"
     * tile (code 0) when catalog articles without a brand exist, then one tile per brand used by
     * catalog articles, then VerTodo.
     */
    public void ObtenerMarcas(){
    	try{
    		int cuenta, SinMarca = 0;
    		String imagen="";
    		
    		Lista_divisiones.clear();
			
			oDivisiones = new Divisiones(0,"MARCAS");
			Lista_divisiones.add(oDivisiones);
			
    		DivAdapter = new DivListAdapter(this, Lista_divisiones);
    		sp.setAdapter(DivAdapter);
    		sp.setEnabled(false);
    		
    		lista_familias.clear();
    		//los sin marca
    		cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
    				" WHERE ARTICULOS.fiArtMar = 0 AND ARTICULOS.fcArtSiCata=1" ;
    		// Counts catalog articles (fcArtSiCata=1) with brand 0, to decide whether the "Sin
    		// Marca" tile is needed.
    		Cursor curFam1 = db.rawQuery(cQuery1, null );
    		cuenta = 0;
			if (curFam1.moveToFirst()){
				cuenta = curFam1.getInt(0); 	
			} 
			curFam1.close();
			if (cuenta > 0) {
				// Takes the first non-blank image file, ordered by article code, among catalog
				// articles with brand 0, matching on code and presentation.
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
						" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
						" WHERE ARTICULOS.fiArtMar = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1" +
						" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
				curFam1 = db.rawQuery(cQuery1, null );
				if (curFam1.moveToFirst()){
					imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
					// An image name that is blank after trimming becomes "no". If no row is found,
					// imagen stays "".
					if (imagen.trim().equals("")) imagen = "no"; 
				}
				curFam1.close();
				oFam = new Familias(SinMarca,0,"Sin Marca",imagen);
				lista_familias.add(oFam);
			}
			
			// DISTINCT over the join yields each brand once and only brands with at least one
			// catalog article. The constant 0 fills the second Familias argument, and the ''
			// column is read as fcImg.
			cQuery = "Select DISTINCT MARCAS.fiMarCodigo, 0, MARCAS.fcMarDescripcion, '' as fcImg " +
					" FROM ARTICULOS " +
					" INNER JOIN MARCAS ON MARCAS.fiMarCodigo = ARTICULOS.fiArtMar AND ARTICULOS.fcArtSiCata=1" +
					" WHERE MARCAS.fiMarCodigo <> 0" +
					" order by MARCAS.fiMarCodigo ";
			
			Cursor curFam = db.rawQuery(cQuery, null );
			
			if (curFam.moveToFirst()){
				do {
					
					imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
					
					if (imagen == null) imagen = "";
					
					// Keeps only the file name. The part after the last File.separator is taken,
					// then the part after the last backslash, so "C:\img\a.jpg" gives "a.jpg".
					// When neither separator is present, lastIndexOf returns -1 and the whole
					// string stays.
					if (!imagen.trim().equals("")) {
						final String cAux = File.separator;
						final String filename = imagen.substring(imagen.lastIndexOf(cAux) +1);
						imagen = filename.substring(filename.lastIndexOf("\\") +1);
						
					} else {
						//Para la imagen hay que ver que existe tb en tabla ARTIMG y la tomamos de ahí si no está en la tabla fcImg
						cQuery1 = "Select MARCAS.fiMarCodigo, 0, MARCAS.fcMarDescripcion, "+
									" ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " +
									" FROM MARCAS " +
									" INNER JOIN ARTICULOS ON MARCAS.fiMarCodigo = ARTICULOS.fiArtMar AND ARTICULOS.fcArtSiCata=1" +
									" LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
									" WHERE MARCAS.fiMarCodigo = "+ curFam.getInt(0) +
									" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ";
							
						Cursor curFam2 = db.rawQuery(cQuery1, null );
						
						// With no matching image, imagen keeps the "" read from fcImg.
						if (curFam2.moveToFirst()){
							imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
						}
						curFam2.close();
					}
					
					// Brand names are trimmed before they are shown.
					oFam = new Familias(curFam.getInt(0),curFam.getInt(1),curFam.getString(2).trim(),imagen);
					lista_familias.add(oFam);
				} while (curFam.moveToNext());
			}
			curFam.close();
			oFam = new Familias(VerTodo,0,"VerTodo","vertodo");
			lista_familias.add(oFam);
			
			final FamiliasGVAdapter famAdap = new FamiliasGVAdapter(this,lista_familias);
			gridView.setAdapter(famAdap);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					FamiliasGVAdapter la = (FamiliasGVAdapter)parent.getAdapter();
					// The tile id is sent as "Marca" and also stored as famCata with divCata 0.
					// The remaining filters go out as neutral values: Division 0, search "%",
					// family and subfamily 0.
					int iValor = (int) la.getItemId(position);
					
					final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		    		prefe.edit().putInt("divCata", 0)
		    			.putInt("famCata",iValor) 
		    			.commit();
					
					final Intent i = new Intent(getApplicationContext(), FrmSubFyArt.class);
					final Bundle bundle= new Bundle();
					bundle.putInt("Division", 0);
					bundle.putString("ArtiBusca", "%");
					bundle.putInt("Grupo", 0);
					bundle.putInt("Seccion", 0);
					bundle.putInt("Fabricante", 0);
					bundle.putInt("Marca",iValor);
					bundle.putInt("Familia", 0);
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("rbOpcion", 0);
					
					bundle.putInt("CODIGO", piCod);
					bundle.putString("Cliente", pcCli);
					bundle.putInt("DE", piDE);
					bundle.putInt("Lineas", piLineas);
					bundle.putString("cprove", pcProvNota);
					bundle.putInt("piTabNego", piTabNego);
					// FiltrandoPor tells FrmSubFyArt which dimension the single code belongs to.
					bundle.putString("FiltrandoPor","Marca");
					
					i.putExtras(bundle);
					startActivity(i);
					
				}
			});
    		
    	} catch(Exception e){
    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
    	}
    }
    
    
    public void ObtenerFam(int iOpcion, int iDivision){
		
		try{ 
			int cuenta, SinFamilia = 0;
			String imagen="";
			
			lista_familias.clear();
			//A por los sin familia
			if (iOpcion == 0){
				// Counts catalog articles with family 0, optionally within the division, to decide
				// whether the "Sin Familia" tile is added.
				cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
						" WHERE ARTICULOS.fiArtFam = 0 AND ARTICULOS.fcArtSiCata=1" ;
			} else {
				cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
						" WHERE ARTICULOS.fiArtFam = 0 AND ARTICULOS.fiArtDiv = "+ iDivision +
						" AND ARTICULOS.fcArtSiCata=1" ;
			}
			
			Cursor curFam1 = db.rawQuery(cQuery1, null );
			cuenta = 0;
			if (curFam1.moveToFirst()){
				cuenta = curFam1.getInt(0); 	
			} 
			curFam1.close();
			if (cuenta > 0) {
				// This image query branches on the division code rather than the position. Code 0
				// searches every division.
				if (iDivision == 0) {
					cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
							" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
							" WHERE ARTIMG.fiArtImgFam = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1" +
							" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
				} else {
					cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
							" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
							" WHERE ARTIMG.fiArtImgFam = 0 AND ARTIMG.fiArtImgDiv = "+ iDivision +
							" AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1" +
							" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
				}
				
				curFam1 = db.rawQuery(cQuery1, null );
				if (curFam1.moveToFirst()){
					imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
					if (imagen.trim().equals("")) imagen = "no"; 
				}
				
				curFam1.close();
				
				// The local SinFamilia (0) shadows the field of the same name; both are 0.
				oFam = new Familias(SinFamilia,iDivision,"Sin Familia",imagen);
				lista_familias.add(oFam);
			}
			
			
			if (iOpcion == 0){
				// Only families that own at least one catalog article are listed, each once,
				// ordered by family code.
				cQuery = "Select DISTINCT FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, FAMILIAS.fcFamImg " +
						" FROM ARTICULOS " +
						" INNER JOIN FAMILIAS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 " +
						" WHERE FAMILIAS.fiFamCod <> 0 " +
						" order by FAMILIAS.fiFamCod ";	
			} else {
				cQuery = "Select DISTINCT FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, FAMILIAS.fcFamImg " +
						" FROM ARTICULOS " +
						" INNER JOIN FAMILIAS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 " +
						" WHERE FAMILIAS.fiFamCod <> 0 " +
						" AND FAMILIAS.fiFamDiv="+ iDivision +
						" order by FAMILIAS.fiFamCod ";	
			}
			
			
			Cursor curFam = db.rawQuery(cQuery, null );
			
			if (curFam.moveToFirst()){
				do {
					
					imagen = curFam.getString(curFam.getColumnIndex("fcFamImg"));
					
					if (imagen == null) imagen = "";
					
					// Uses the family's own fcFamImg when it is set, stripped to a file name as in
					// brand mode. Otherwise the first image of one of its catalog articles is
					// looked up.
					if (!imagen.trim().equals("")) {
						final String cAux = File.separator;
						final String filename = imagen.substring(imagen.lastIndexOf(cAux) +1);
						imagen = filename.substring(filename.lastIndexOf("\\") +1);
						
					} else {
						//Para la imagen hay que ver que existe tb en tabla ARTIMG y la tomamos de ahí si no está en la tabla fcImg
						if (iOpcion == 0){
							// Links ARTIMG by family, then requires the image to belong to a
							// catalog article of that family with the same code and presentation.
							cQuery1 = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, "+
									" ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " +
									" FROM FAMILIAS " +
									" LEFT OUTER JOIN ARTIMG ON FAMILIAS.fiFamCod= ARTIMG.fiArtImgFam " +
									" INNER JOIN ARTICULOS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 " +
									" WHERE FAMILIAS.fiFamCod = "+ curFam.getInt(0) +
									" and trim(ARTIMG.fcArtImgFich) <> '' " +
									" and ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese "+
									" order by ARTIMG.fcArtImgCod  limit 1 ";
						} else {
							cQuery1 = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom, "+
									" ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " +
									" FROM FAMILIAS " +
									" LEFT OUTER JOIN ARTIMG ON FAMILIAS.fiFamCod= ARTIMG.fiArtImgFam " +
									" INNER JOIN ARTICULOS ON FAMILIAS.fiFamCod = ARTICULOS.fiArtFam AND ARTICULOS.fcArtSiCata=1 " +
									" WHERE FAMILIAS.fiFamCod = "+ curFam.getInt(0) +
									" AND FAMILIAS.fiFamDiv = "+ iDivision +
									" and trim(ARTIMG.fcArtImgFich) <> '' " +
									" and ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese "+
									" order by ARTIMG.fcArtImgCod  limit 1 ";
						}
							
						Cursor curFam2 = db.rawQuery(cQuery1, null );
						
						if (curFam2.moveToFirst()){
							imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
						}
						
						curFam2.close();
					}
					
					// Unlike the other modes, the family name is passed without trimming.
					oFam = new Familias(curFam.getInt(0),curFam.getInt(1),curFam.getString(2),imagen);
					lista_familias.add(oFam);
				} while (curFam.moveToNext());
			}
			curFam.close();
			// The VerTodo tile carries the current division, so its click still limits results to
			// that division.
			oFam = new Familias(VerTodo,iDivision,"VerTodo","vertodo");
			lista_familias.add(oFam);
			
			final FamiliasGVAdapter famAdap = new FamiliasGVAdapter(this,lista_familias);
			gridView.setAdapter(famAdap);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FamiliasGVAdapter la = (FamiliasGVAdapter)parent.getAdapter();
					
					int iFamilia = (int) la.getItemId(position);
					
					final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		    		// iDivision is captured by the listener, so each tile stores and sends the
		    		// division that was selected when the grid was built.
		    		prefe.edit().putInt("divCata", iDivision)
		    			 .putInt("famCata", iFamilia)
		    			 .commit();
					
					
					final Intent i = new Intent(getApplicationContext(), FrmSubFyArt.class);
					final Bundle bundle= new Bundle();
					bundle.putInt("Division", iDivision);
					
					// A specific family sends "@@@" as the search, while the VerTodo tile sends
					// "%".
					if (iFamilia != VerTodo){
						bundle.putString("ArtiBusca", "@@@");
					} else {
						bundle.putString("ArtiBusca", "%");
					}
					bundle.putInt("Grupo", 0);
					bundle.putInt("Seccion", 0);
					bundle.putInt("Fabricante", 0);
					bundle.putInt("Marca", 0);
					
					bundle.putInt("Familia", iFamilia);
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("rbOpcion", 0);
					
					bundle.putInt("CODIGO", piCod);
					bundle.putString("Cliente", pcCli);
					bundle.putInt("DE", piDE);
					bundle.putInt("Lineas", piLineas);
					bundle.putString("cprove", pcProvNota);
					bundle.putInt("piTabNego", piTabNego);
					
					i.putExtras(bundle);
					startActivity(i);
					
				}
			});
    		
    	} catch(Exception e){
    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
    	}
		
	}
    
    /**
     * Manufacturer mode, built the same way as brand mode: a disabled "FABRICANTES" spinner entry,
     * an optional "Sin Fabricante" tile (code 0), manufacturers used by catalog articles, then
     * VerTodo.
     */
    public void ObtenerFabricantes(){
    	try{
    		int cuenta, SinFab = 0;
    		String imagen="";
    		
    		Lista_divisiones.clear();
			
			oDivisiones = new Divisiones(0,"FABRICANTES");
			Lista_divisiones.add(oDivisiones);
    		
    		DivAdapter = new DivListAdapter(this, Lista_divisiones);
    		sp.setAdapter(DivAdapter);
    		sp.setEnabled(false);
    		
    		lista_familias.clear();
    		//los sin Fabricantes
    		cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
    				" WHERE ARTICULOS.fiArtFab = 0 AND ARTICULOS.fcArtSiCata=1" ;
    		Cursor curFam1 = db.rawQuery(cQuery1, null );
    		cuenta = 0;
			if (curFam1.moveToFirst()){
				cuenta = curFam1.getInt(0); 	
			} 
			curFam1.close();
			if (cuenta > 0) {
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
						" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
						" WHERE ARTICULOS.fiArtFab = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1" +
						" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
				curFam1 = db.rawQuery(cQuery1, null );
				if (curFam1.moveToFirst()){
					imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
					if (imagen.trim().equals("")) imagen = "no"; 
				}
				curFam1.close();
				oFam = new Familias(SinFab,0,"Sin Fabricante",imagen);
				lista_familias.add(oFam);
			}
			
			// Selecting '' as fcImg makes each manufacturer's image come from the ARTIMG fallback
			// below.
			cQuery = "Select DISTINCT FABRICANTES.fiFabCodigo, 0, FABRICANTES.fcFabNombre, '' as fcImg " +
					" FROM ARTICULOS " +
					" INNER JOIN FABRICANTES ON FABRICANTES.fiFabCodigo = ARTICULOS.fiArtFab AND ARTICULOS.fcArtSiCata=1" +
					" WHERE FABRICANTES.fiFabCodigo <> 0" +
					" order by FABRICANTES.fiFabCodigo ";
			
			Cursor curFam = db.rawQuery(cQuery, null );
			
			if (curFam.moveToFirst()){
				do {
					
					imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
					
					if (imagen == null) imagen = "";
					
					if (!imagen.trim().equals("")) {
						final String cAux = File.separator;
						final String filename = imagen.substring(imagen.lastIndexOf(cAux) +1);
						imagen = filename.substring(filename.lastIndexOf("\\") +1);
						
					} else {
						//Para la imagen hay que ver que existe tb en tabla ARTIMG y la tomamos de ahí si no está en la tabla fcImg
						cQuery1 = "Select FABRICANTES.fiFabCodigo, 0, FABRICANTES.fcFabNombre, "+
									" ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " +
									" FROM FABRICANTES " +
									" INNER JOIN ARTICULOS ON FABRICANTES.fiFabCodigo = ARTICULOS.fiArtFab AND ARTICULOS.fcArtSiCata=1" +
									" LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
									" WHERE FABRICANTES.fiFabCodigo = "+ curFam.getInt(0) +
									" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ";
							
						Cursor curFam2 = db.rawQuery(cQuery1, null );
						
						if (curFam2.moveToFirst()){
							imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
						}
						curFam2.close();
					}
					
					oFam = new Familias(curFam.getInt(0),curFam.getInt(1),curFam.getString(2).trim(),imagen);
					lista_familias.add(oFam);
				} while (curFam.moveToNext());
			}
			curFam.close();
			oFam = new Familias(VerTodo,0,"VerTodo","vertodo");
			lista_familias.add(oFam);
			
			final FamiliasGVAdapter famAdap = new FamiliasGVAdapter(this,lista_familias);
			gridView.setAdapter(famAdap);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					FamiliasGVAdapter la = (FamiliasGVAdapter)parent.getAdapter();
					// The tile id is sent as "Fabricante" and stored as famCata with divCata 0.
					int iValor = (int) la.getItemId(position);
					
					final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		    		prefe.edit().putInt("divCata", 0)
		    			.putInt("famCata",iValor) 
		    			.commit();
					
					final Intent i = new Intent(getApplicationContext(), FrmSubFyArt.class);
					final Bundle bundle= new Bundle();
					bundle.putInt("Division", 0);
					bundle.putString("ArtiBusca", "%");
					bundle.putInt("Grupo", 0);
					bundle.putInt("Seccion", 0);
					bundle.putInt("Fabricante", iValor);
					bundle.putInt("Marca",0);
					bundle.putInt("Familia", 0);
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("rbOpcion", 0);
					
					bundle.putInt("CODIGO", piCod);
					bundle.putString("Cliente", pcCli);
					bundle.putInt("DE", piDE);
					bundle.putInt("Lineas", piLineas);
					bundle.putString("FiltrandoPor","Fabricante");
					bundle.putString("cprove", pcProvNota);
					bundle.putInt("piTabNego", piTabNego);					
					
					i.putExtras(bundle);
					startActivity(i);
					
				}
			});
    		
    	} catch(Exception e){
    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
    	}
    }
    
    
    /**
     * Group mode, built the same way as brand mode: a disabled "GRUPOS" spinner entry, an optional
     * "Sin Grupo" tile (code 0), groups used by catalog articles in code order, then VerTodo.
     */
    public void ObtenerGrupos(){   
    	try{
    		int cuenta, SinGrupo = 0;
    		String imagen="";
    		
    		Lista_divisiones.clear();
			
			oDivisiones = new Divisiones(0,"GRUPOS");
			Lista_divisiones.add(oDivisiones);
    		
    		DivAdapter = new DivListAdapter(this, Lista_divisiones);
    		sp.setAdapter(DivAdapter);
    		sp.setEnabled(false);
    		
    		lista_familias.clear();
    		//los sin Grupos
    		cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
    				" WHERE ARTICULOS.fiArtGru = 0 AND ARTICULOS.fcArtSiCata=1" ;
    		Cursor curFam1 = db.rawQuery(cQuery1, null );
    		cuenta = 0;
			if (curFam1.moveToFirst()){
				cuenta = curFam1.getInt(0); 	
			} 
			curFam1.close();
			if (cuenta > 0) {
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
						" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
						" WHERE ARTICULOS.fiArtGru = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1" +
						" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
				curFam1 = db.rawQuery(cQuery1, null );
				if (curFam1.moveToFirst()){
					imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
					if (imagen.trim().equals("")) imagen = "no"; 
				}
				curFam1.close();
				oFam = new Familias(SinGrupo,0,"Sin Grupo",imagen);
				lista_familias.add(oFam);
			}
			
			cQuery = "Select DISTINCT GRUPOS.fiGruCodigo, 0, GRUPOS.fcGruNombre, '' as fcImg " +
					" FROM ARTICULOS " +
					" INNER JOIN GRUPOS ON GRUPOS.fiGruCodigo = ARTICULOS.fiArtGru AND ARTICULOS.fcArtSiCata=1" +
					" WHERE GRUPOS.fiGruCodigo <> 0" +
					" order by GRUPOS.fiGruCodigo ";
			
			Cursor curFam = db.rawQuery(cQuery, null );
			
			if (curFam.moveToFirst()){
				do {
					
					imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
					
					if (imagen == null) imagen = "";
					
					if (!imagen.trim().equals("")) {
						final String cAux = File.separator;
						final String filename = imagen.substring(imagen.lastIndexOf(cAux) +1);
						imagen = filename.substring(filename.lastIndexOf("\\") +1);
						
					} else {
						//Para la imagen hay que ver que existe tb en tabla ARTIMG y la tomamos de ahí si no está en la tabla fcImg
						cQuery1 = "Select GRUPOS.fiGruCodigo, 0, GRUPOS.fcGruNombre, "+
									" ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " +
									" FROM GRUPOS " +
									" INNER JOIN ARTICULOS ON GRUPOS.fiGruCodigo = ARTICULOS.fiArtGru AND ARTICULOS.fcArtSiCata=1" +
									" LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
									" WHERE GRUPOS.fiGruCodigo = "+ curFam.getInt(0) +
									" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ";
							
						Cursor curFam2 = db.rawQuery(cQuery1, null );
						
						if (curFam2.moveToFirst()){
							imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
						}
						curFam2.close();
					}
					
					oFam = new Familias(curFam.getInt(0),curFam.getInt(1),curFam.getString(2).trim(),imagen);
					lista_familias.add(oFam);
				} while (curFam.moveToNext());
			}
			curFam.close();
			oFam = new Familias(VerTodo,0,"VerTodo","vertodo");
			lista_familias.add(oFam);
			
			final FamiliasGVAdapter famAdap = new FamiliasGVAdapter(this,lista_familias);
			gridView.setAdapter(famAdap);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					FamiliasGVAdapter la = (FamiliasGVAdapter)parent.getAdapter();
					// The tile id is sent as "Grupo" and stored as famCata with divCata 0.
					int iValor = (int) la.getItemId(position);
					
					final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		    		prefe.edit().putInt("divCata", 0)
		    			.putInt("famCata",iValor) 
		    			.commit();
					
					final Intent i = new Intent(getApplicationContext(), FrmSubFyArt.class);
					final Bundle bundle= new Bundle();
					bundle.putInt("Division", 0);
					bundle.putString("ArtiBusca", "%");
					bundle.putInt("Grupo", iValor);
					bundle.putInt("Seccion", 0);
					bundle.putInt("Fabricante", 0);
					bundle.putInt("Marca",0);
					bundle.putInt("Familia", 0); 
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("rbOpcion", 0);
					
					bundle.putInt("CODIGO", piCod);
					bundle.putString("Cliente", pcCli);
					bundle.putInt("DE", piDE);
					bundle.putInt("Lineas", piLineas);
					bundle.putString("cprove", pcProvNota);
					bundle.putInt("piTabNego", piTabNego);					
					bundle.putString("FiltrandoPor","Grupo");
					
					i.putExtras(bundle);
					startActivity(i);
					
				}
			});
    		
    	} catch(Exception e){
    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
    	}
    }

    /**
     * Section mode, built the same way as brand mode: a disabled "SECCIONES" spinner entry, an
     * optional "Sin Seccion" tile (code 0), sections used by catalog articles in code order, then
     * VerTodo.
     */
    public void ObtenerSecciones(){
    	try{
    		int cuenta, SinSecc = 0;
    		String imagen="";
    		
    		Lista_divisiones.clear();
			
			oDivisiones = new Divisiones(0,"SECCIONES");
			Lista_divisiones.add(oDivisiones);
    		
    		DivAdapter = new DivListAdapter(this, Lista_divisiones);
    		sp.setAdapter(DivAdapter);
    		sp.setEnabled(false);
    		
    		lista_familias.clear();
			//A por los sin seccion
    		cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS " +
    				" WHERE ARTICULOS.fiArtSecc = 0 AND ARTICULOS.fcArtSiCata=1" ;
    		Cursor curFam1 = db.rawQuery(cQuery1, null );
    		cuenta = 0;
			if (curFam1.moveToFirst()){
				cuenta = curFam1.getInt(0); 	
			} 
			curFam1.close();
			if (cuenta > 0) {
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
						" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
						" WHERE ARTICULOS.fiArtSecc = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1" +
						" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
				curFam1 = db.rawQuery(cQuery1, null );
				if (curFam1.moveToFirst()){
					imagen = curFam1.getString(curFam1.getColumnIndex("fcArtImgFich"));
					if (imagen.trim().equals("")) imagen = "no"; 
				}
				curFam1.close();
				oFam = new Familias(SinSecc,0,"Sin Seccion",imagen);
				lista_familias.add(oFam);
			}
			
			cQuery = "Select DISTINCT SECCIONES.fiSecCodigo, 0, SECCIONES.fcSecDescripcion, '' as fcImg " +
					" FROM ARTICULOS " +
					" INNER JOIN SECCIONES ON SECCIONES.fiSecCodigo = ARTICULOS.fiArtSecc AND ARTICULOS.fcArtSiCata=1" +
					" WHERE SECCIONES.fiSecCodigo <> 0" +
					" order by SECCIONES.fiSecCodigo ";
			
			Cursor curFam = db.rawQuery(cQuery, null );
			
			if (curFam.moveToFirst()){
				do {
					
					imagen = curFam.getString(curFam.getColumnIndex("fcImg"));
					
					if (imagen == null) imagen = "";
					
					if (!imagen.trim().equals("")) {
						final String cAux = File.separator;
						final String filename = imagen.substring(imagen.lastIndexOf(cAux) +1);
						imagen = filename.substring(filename.lastIndexOf("\\") +1);
						
					} else {
						//Para la imagen hay que ver que existe tb en tabla ARTIMG y la tomamos de ahí si no está en la tabla fcImg
						cQuery1 = "Select SECCIONES.fiSecCodigo, 0, SECCIONES.fcSecDescripcion, "+
									" ARTIMG.fcArtImgFich, ARTIMG.fcArtImgCod, ARTICULOS.fcArtCodigo " +
									" FROM SECCIONES " +
									" INNER JOIN ARTICULOS ON SECCIONES.fiSecCodigo = ARTICULOS.fiArtSecc AND ARTICULOS.fcArtSiCata=1" +
									" LEFT OUTER JOIN ARTIMG ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese " +
									" WHERE SECCIONES.fiSecCodigo = "+ curFam.getInt(0) +
									" and trim(ARTIMG.fcArtImgFich) <> ''  order by ARTIMG.fcArtImgCod  limit 1 ";
							
						Cursor curFam2 = db.rawQuery(cQuery1, null );
						
						if (curFam2.moveToFirst()){
							imagen = curFam2.getString(curFam2.getColumnIndex("fcArtImgFich"));
						}
						curFam2.close();
					}
					
					oFam = new Familias(curFam.getInt(0),curFam.getInt(1),curFam.getString(2).trim(),imagen);
					lista_familias.add(oFam);
				} while (curFam.moveToNext());
			}
			curFam.close();
			oFam = new Familias(VerTodo,0,"VerTodo","vertodo");
			lista_familias.add(oFam);
			
			final FamiliasGVAdapter famAdap = new FamiliasGVAdapter(this,lista_familias);
			gridView.setAdapter(famAdap);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					FamiliasGVAdapter la = (FamiliasGVAdapter)parent.getAdapter();
					// The tile id is sent as "Seccion" and stored as famCata with divCata 0.
					int iValor = (int) la.getItemId(position);
					
					final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		    		prefe.edit().putInt("divCata", 0)
		    			.putInt("famCata",iValor) 
		    			.commit();
					
					final Intent i = new Intent(getApplicationContext(), FrmSubFyArt.class);
					final Bundle bundle= new Bundle();
					bundle.putInt("Division", 0);
					bundle.putString("ArtiBusca", "%");
					bundle.putInt("Grupo", 0);
					bundle.putInt("Seccion", iValor);
					bundle.putInt("Fabricante", 0);
					bundle.putInt("Marca",0);
					bundle.putInt("Familia", 0);
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("rbOpcion", 0);
					
					bundle.putInt("CODIGO", piCod);
					bundle.putString("Cliente", pcCli);
					bundle.putInt("DE", piDE);
					bundle.putInt("Lineas", piLineas);
					bundle.putString("FiltrandoPor","Seccion");
					bundle.putString("cprove", pcProvNota);
					bundle.putInt("piTabNego", piTabNego);
					
					i.putExtras(bundle);
					startActivity(i);
					
				}
			});
    		
    	} catch(Exception e){
    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
    	}
    }
    
    /**
     * Class mode: the query lists every 'ART' class, or only the one matching pcClase. One tile is
     * added for each VINCLASES row linked to a class, each with that article's image. aClasesTile
     * runs parallel to the grid, so a tapped position maps back to its class code.
     */
    public void ObtenerClases() {
    	try{
    		
    		String imagen="";
    		
    		Lista_divisiones.clear();
			
			oDivisiones = new Divisiones(0,"CLASES");
			Lista_divisiones.add(oDivisiones);
    		
    		DivAdapter = new DivListAdapter(this, Lista_divisiones);
    		sp.setAdapter(DivAdapter);
    		sp.setEnabled(false);
    		
    		lista_familias.clear();
    		// Kept in step with lista_familias. Example: class A with two linked rows and class B
    		// with one give tiles A, A, B, VerTodo and aClasesTile ["A","A","B",pcClase].
    		final ArrayList<String> aClasesTile = new ArrayList<String>();
    		String[] aArgsCla;
    		if (pcClase.trim().equals("")) {
    			cQuery = "SELECT * FROM CLASES WHERE fcClaTipo = 'ART'";
    			aArgsCla = null;
    		} else {
    			// pcClase is bound as a parameter and compared against the trimmed class column.
    			cQuery = "SELECT * FROM CLASES WHERE fcClaTipo = 'ART' AND TRIM(fcClaClase) = ?";
    			aArgsCla = new String[] { pcClase };
    		}			
			Cursor cCla = db.rawQuery(cQuery, aArgsCla );
			
			if (cCla.moveToFirst()){
				do {
					//Vemos si tiene artículos dicha clase
					final String cQvin = "SELECT * FROM VINCLASES inner join clases on  fcClaTipo = fcVClaTipo and fcClaClase = fcVClaClase WHERE fcVClaTipo = 'ART' and TRIM(fcVClaClase) = ?";
					
					// Reads the class code from column index 2 of SELECT *, so it depends on the
					// CLASES column order. Index 0 gives the id and index 3 the name.
					Cursor curVIn = db.rawQuery(cQvin, new String[] { cCla.getString(2).trim() } );
					
					// Classes with no linked rows add no tile.
					final int iNumArt = curVIn.getCount();
					
					if (iNumArt > 0) {
					
						if (curVIn.moveToFirst()){
							do {
						
								// fiVClaMas is used as the presentation number, together with the
								// linked article code bound as the parameter.
								cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG " +
								" INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese" +
								" WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + 
								curVIn.getInt(curVIn.getColumnIndex("fiVClaMas")) + " AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1" +
								" ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
								
								// Reset for each linked row, so an article without an image does
								// not inherit the previous one.
								imagen = "";
								Cursor curImgArt = db.rawQuery(cQuery1, new String[] { curVIn.getString(curVIn.getColumnIndex("fcVClaCodigo")) } );
								
								if (curImgArt.moveToFirst()){
									imagen = curImgArt.getString(curImgArt.getColumnIndex("fcArtImgFich"));
									if (imagen.trim().equals("")) imagen = "no"; 
								}
								curImgArt.close();
								
								oFam = new Familias(cCla.getInt(0),0,cCla.getString(3),imagen);
								lista_familias.add(oFam);
								aClasesTile.add(cCla.getString(2).trim());
							
							} while (curVIn.moveToNext());
						}
					}
					
					curVIn.close();
					
				} while (cCla.moveToNext());
			}
			
			cCla.close();
			
			oFam = new Familias(VerTodo,0,"VerTodo","vertodo");
			lista_familias.add(oFam);
			// The VerTodo tile maps to pcClase, which is "" when no class filter is active.
			aClasesTile.add(pcClase);
			
			final FamiliasGVAdapter famAdap = new FamiliasGVAdapter(this,lista_familias);
			gridView.setAdapter(famAdap);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					FamiliasGVAdapter la = (FamiliasGVAdapter)parent.getAdapter();
					int iValor = (int) la.getItemId(position);
					
					final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		    		prefe.edit().putInt("divCata", 0)
		    			.putInt("famCata",iValor) 
		    			.commit();
					
					final Intent i = new Intent(getApplicationContext(), FrmSubFyArt.class);
					final Bundle bundle= new Bundle();
					bundle.putInt("Division", 0);
					bundle.putString("ArtiBusca", "%");
					// Works only because aClasesTile was filled in the same order as the grid
					// tiles.
					bundle.putString("Clase", aClasesTile.get(position));
					bundle.putInt("Grupo", 0);
					bundle.putInt("Seccion", 0);
					bundle.putInt("Fabricante", 0);
					bundle.putInt("Marca", 0);					
					bundle.putInt("Familia", 0);
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("rbOpcion", 0);
					
					bundle.putInt("CODIGO", piCod);
					bundle.putString("Cliente", pcCli);
					bundle.putInt("DE", piDE);
					
					bundle.putInt("Lineas", piLineas);
					bundle.putString("FiltrandoPor","Clase");
					bundle.putString("cprove", pcProvNota);
					bundle.putInt("piTabNego", piTabNego);
					
					i.putExtras(bundle);
					startActivity(i);
					
				}
			});
    		
    	} catch(Exception e){
    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
    	}
    }
    
    /**
     * Opens a writable database through GestorBD. On failure it shows the error and returns false
     * with db left null, so later queries fail inside the Obtener methods' own catch blocks.
     */
    public boolean AbrirBD() {
		try{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;	
		} catch (Exception e) {
			   Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 
			return false; 
		}
	}
    
    /**
     * Loads the last catalog state. Defaults are posiCata -1, famCata -2, subfCata -2, search
     * "@@@" and 0 for the rest, so a cleared state opens nothing automatically.
     */
    public void cargarPosiCata (){
    	
    	final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	    
    	iDivCata = prefe.getInt("divCata", 0);  //En principio vamos a coger los datos de la última búsqueda en venta
    	iFamCata = prefe.getInt("famCata", -2);
    	iSubfCata = prefe.getInt("subfCata", -2);
    	iPosiCata = prefe.getInt("posiCata", -1);
    	cArtiBuscaCata = prefe.getString("ArtiBuscaCata", "@@@");  
    		
    	iGrupoCata = prefe.getInt("grupoCata", 0);
    	iSeccionCata = prefe.getInt("seccionCata", 0);
    	iFabricanteCata = prefe.getInt("fabriCata", 0);
    	iMarcaCata = prefe.getInt("marcaCata", 0);
    	iOpcionCata = prefe.getInt("opcCata", 0);
    }
    
    /**
     * Stores the article screen's division, family, subfamily and filters, and removes the catalog
     * keys. divCata and claseCata are not removed, so the next cargarPosiCata still reads them.
     */
    public void guardarDatosCatalogo(int iDivisionArt, int iFamiliaArt, int iSubfamiliaArt, int iFiltroArt, String iSubFiltroArt ){
		
		final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE); 				
	    prefe.edit().putInt("division", iDivisionArt)
	    .putInt("familiaArt", iFamiliaArt)
	    .putInt("subfamiliaArt", iSubfamiliaArt)
	    .putInt("Filtro", iFiltroArt)
	    .putString("SubFiltro", iSubFiltroArt)      
	    .remove("famCata")
		.remove("subfCata")
		.remove("posiCata")
		.remove("ventacata")
		.remove("ventacatalong")
		.remove("ArtiBuscaCata")
		.remove("grupoCata")
	    .remove("seccionCata")
	    .remove("fabriCata")
	    .remove("marcaCata")
	    .remove("opcCata")
	    .commit();				
	}
      
    
    /**
     * CODIGO from the launching Intent. 0 means direct catalog entry and is forwarded to every
     * FrmSubFyArt launch.
     */
    int piCod = 0;
    boolean plEntradaDirectaCata = false;
	/**
	 * Grouping mode read from "OpcionVerCata" in onCreate. Every refill switch uses it.
	 */
	int piOpcionVerCata = 1;

        
    /**
     * Nothing is added to the saved state. Catalog state survives through the "parametros"
     * preferences instead.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
    
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
    
    @Override
	protected void onDestroy() {
		// Both are null-checked because AbrirBD may have failed. The database is closed before its
		// helper.
		if (db != null) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}
    
    /**
     * Forces the window's soft input mode to always hidden. It also hides the keyboard from the
     * focused view when one exists; when nothing has focus, only the mode takes effect.
     */
    private void OcultaTeclado() {
   	 
    	 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      	 InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
      	 View cur_focus = this.getCurrentFocus();
      	 if(cur_focus != null) {
      		 inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
      	 }
    }
}
