package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import welrozo.adapters.AdaptarorExpandible;
import welrozo.adapters.DivListAdapter;
import welrozo.adapters.FiltrosAdapterExpan;
import welrozo.bbdd.GestorBD;
import welrozo.beans.Divisiones;
import welrozo.beans.Fabricantes;
import welrozo.beans.Familias;
import welrozo.beans.Grupos;
import welrozo.beans.Marcas;
import welrozo.beans.Secciones;
import welrozo.beans.Subfamilia;

/**
 * Catalogue screen: a division spinner, an expandable family/subfamily list, a sliding filter
 * panel (grupo, seccion, fabricante, marca) and a search box, each opening the article list. The
 * browse position is kept in the "parametros" preferences and restored only when "catalogo" is
 * true and CODIGO is not 0.
 */
public class FrmCatalogo extends Activity implements SearchView.OnQueryTextListener {

	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	private ArrayList<Divisiones> Lista_divisiones = new ArrayList<Divisiones>();

	// Array que guardara las familias con sus subfamilias, que se obtienem
	// desde la base de datos
	private ArrayList<Familias> lista_familias;
	private ArrayList<Subfamilia> lista_subfamilias;

	private ExpandableListAdapter exp;

	private List<Grupos> Lista_Grupos;
	private List<Secciones> Lista_Secciones;
	private List<Fabricantes> Lista_Fabricantes;
	private List<Marcas> Lista_Marcas;

	// Elemento Familias
	private Familias oFam;

	// Elemento Subfamilias
	private Subfamilia oSubFam;

	// Elemento Divisiones
	private Divisiones oDivisiones;

	// Elemento Filtros
	private Grupos oGrupos;

	private Secciones oSecciones;

	private Fabricantes oFabricantes;

	private Marcas oMarcas;

	private Button btnSalir;
	private String cQuery;

	public static Activity Catalogo;

	private int iCataBtn;

	private DivListAdapter DivAdapter;

	private int iFamCod;
	private int iDivision;
	private int iFamilia;
	private int iSubFamilia;
	private int iPosiDivision;
	private int iFiltro;

	private int iPosiVerTodo;
	private String cSubFiltro;

	/**
	 * These flags order the spinner callbacks during a restore. The first call restores the saved
	 * division, the second keeps the saved family, and later calls clear the saved position.
	 */
	private boolean primeraDiv = true;
	private boolean primeraFam = false;
	private boolean piEntraFam = true;
	private boolean pshCatalogo;
	private float iCodDiv;
	private Spinner sp;
	static Context conte;

	private ExpandableListView explv, exlvFil;

	/**
	 * -2 is the id of every "show all" row (families, subfamilies, filters). SinFamilia and
	 * SinSubfamilia (0) are the ids of the "without" rows. Checks such as iFamCod == -2 and
	 * iCodSubf == VerTodo depend on these values.
	 */
	private int VerTodo = -2;
	private int SinFamilia = 0;
	private int SinSubfamilia = 0;
	private boolean lShVistaImagen;
	private SearchView mSearchView;
	private TextView t;
	private static final int vistaListado = 1;
	private static final int vistaImagen = 2;
	private SlidingUpPanelLayout mLayout;
	LinearLayout layout;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_catalogo);
		Catalogo = this;

		Bundle myParam = this.getIntent().getExtras();
		// The caller must pass extras holding "CODIGO". A value of 0 hides the filter panel and
		// turns off restoring the saved position.
		iCataBtn = myParam.getInt("CODIGO");
		
		sp = (Spinner) findViewById(R.id.spCatalogo);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		explv = (ExpandableListView) findViewById(R.id.expandableListView1);
		exlvFil = (ExpandableListView) findViewById(R.id.exlvFiltros);
		layout = ((LinearLayout) findViewById(R.id.layout));
		t = ((TextView) findViewById(R.id.name));
		t.setText("Filtrar Busqueda");
		t.setTextColor(getResources().getColor(R.color.white));

		// Manejamos el panel deslizante
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
					SlidingUpPanelLayout.PanelState newState) {

				if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
					t.setText("Cerrar Filtros");
					t.setTextColor(getResources().getColor(R.color.white));
				}

				if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					t.setText("Filtrar Busqueda");
					t.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});

		AbrirBD();

		// Ocultamos el slinding layout
		if (iCataBtn == 0) {
			layout.setVisibility(View.GONE);
		}

		// Preferences must be loaded before ObtenerDiv, since the spinner listener and
		// ObtenerFamSubf read pshCatalogo, iDivision and iFamilia.
		cargarPosiCata();
		ObtenerDiv();
		eventos();
		filtr();

		if (pshCatalogo) {
			if (iCataBtn != 0) {
				if (iFiltro > -1) {
					mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

					// Mantenemos el grupo expandido y con el valor correcto
					exlvFil.expandGroup(iFiltro);
				}
			}
		}
		
		OcultaTeclado();

	}
	
	// Prohibimos la salida del teclado
    public void OcultaTeclado() {
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();
		if (cur_focus != null)
			inputMethodManager.hideSoftInputFromWindow(cur_focus
					.getWindowToken(), 0);
	}

	// Cargamos los datos guardados de las preferencias del programa
	public void cargarPosiCata() {

		SharedPreferences prefe = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);

		// Preferences default to catalogo = true, and to -1 / null for the position keys, which
		// means nothing is saved.
		pshCatalogo = prefe.getBoolean("catalogo", true);
		iDivision = prefe.getInt("division", -1);
		iFamilia = prefe.getInt("familiaArt", -1);
		iSubFamilia = prefe.getInt("subfamiliaArt", -1);
		iFiltro = prefe.getInt("Filtro", -1);
		cSubFiltro = prefe.getString("SubFiltro", null);

	}

	// Guardamos los datos del catalogo para mantener la posicion de las
	// diferentes categorias
	public void guardarDatosCatalogo(int iDivisionArt, int iFamiliaArt, int iSubfamiliaArt, int iFiltroArt,
			String iSubFiltroArt) {

		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

		// commit() writes synchronously, so a cargarPosiCata call right afterwards reads the new
		// values.
		prefe.edit().putInt("division", iDivisionArt).putInt("familiaArt", iFamiliaArt)
				.putInt("subfamiliaArt", iSubfamiliaArt).putInt("Filtro", iFiltroArt)
				.putString("SubFiltro", iSubFiltroArt).commit();

	}

	// Este metodo sirve para pasar los Filtros al arrays correspondientes para asi po
	// terior obtener los valores de estos y poder cargarlos en las diferentes
	// listas
	public void filtr() {

		// ObtenerMarcas must run first because it reopens db, which ObtenerDiv closes after
		// loading the spinner.
		ObtenerMarcas();
		ObtenerSecciones();
		ObtenerFabricantes();
		ObtenerGrupos();
		db.close();

		// The titles must stay in the same order as contents. The group position is sent as
		// POSIGRUPO (0 grupo, 1 seccion, 2 fabricante, 3 marca).
		final String[] titles = { "GRUPO", "SECCION", "FABRICANTE", "MARCA" };

		// Array donde obtendremos los datos de las listas de las funciones de
		// Obtener (OBJETOS)
		final Object[][] contents = {
				Lista_Grupos.toArray(new Grupos[Lista_Grupos.size()]),
				Lista_Secciones.toArray(new Secciones[Lista_Secciones.size()]),
				Lista_Fabricantes.toArray(new Fabricantes[Lista_Fabricantes.size()]),
				Lista_Marcas.toArray(new Marcas[Lista_Marcas.size()]) };

		// Le asignamos a la lista el adaptador que previamente hemos creado
		final FiltrosAdapterExpan adapter = new FiltrosAdapterExpan(this, titles, contents);
		exlvFil.setAdapter(adapter);

		// Listener de click sobre el grupo
		exlvFil.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Eliminamos los datos del catalogo como el grupo
				SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);


				// A user tap on a group clears "Filtro" before the expand listener runs, so only
				// the expandGroup call in onCreate reopens a saved filter. Returning false keeps
				// the normal expand/collapse.
				prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro")
						.remove("SubFiltro").remove("posiArt").commit();
				return false;
			}
		});

		// Listener de expansion del grupo
		exlvFil.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {

				// Cargamos valores guardados en el catalogo
				cargarPosiCata();

				if (pshCatalogo) {
					if (iCataBtn != 0) {
						if (iFiltro > -1) {

							final String nombre = cSubFiltro;

							cargarVista();
							Intent intent = null;
							if (!lShVistaImagen) {
								intent = new Intent(getApplicationContext(), FrmConsuArt.class);
							} else {
								intent = new Intent(getApplicationContext(), FrmCataArti.class);
							}

							Bundle bundle = new Bundle();
							bundle.putInt("CODIGO", 3);
							bundle.putString("NOMBRE", nombre);
							bundle.putInt("POSIGRUPO", iFiltro);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				} // fin de pshcatalogo
			}
		});

		// Listener del child, cuando se clicka sobre un hijo
		exlvFil.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				final int PosiGrupo;

				// Built from the same titles and contents only to read the clicked child's name.
				FiltrosAdapterExpan es = new FiltrosAdapterExpan(FrmCatalogo.this, titles, contents);
				final String nombre = es.getChild(groupPosition, childPosition);
				PosiGrupo = groupPosition;

				// Cargamos la posicion de la vista del catalogo
				cargarVista();

				Intent intent = null;
				if (!lShVistaImagen) {
					intent = new Intent(getApplicationContext(), FrmConsuArt.class);
				} else {
					intent = new Intent(getApplicationContext(), FrmCataArti.class);
				}

				Bundle bundle = new Bundle();
				bundle.putInt("CODIGO", 3);
				bundle.putString("NOMBRE", nombre);
				bundle.putInt("POSIGRUPO", PosiGrupo);

				if (pshCatalogo) {
					if (iCataBtn != 0) {
						// Guardamos los datos del filtro y eliminamos
						// los previos guardados
						guardarDatosCatalogo(-1, -1, -1, PosiGrupo, nombre);
					}
				}

				intent.putExtras(bundle);
				startActivity(intent);

				return false;
			}

		});

	}

	private void ObtenerGrupos() {

		// Obtenemos los grupos almacenados

		Lista_Grupos = new ArrayList<Grupos>();

		// Creamos la query
		cQuery = "Select * From Grupos ";

		// Lanzamos la consulta
		Cursor c = db.rawQuery(cQuery, null);

		if (c.moveToFirst()) {
			// Vamos recorriendo el cursor
			do {
				// Pasamos al GET
				oGrupos = new Grupos(c.getInt(0), c.getString(1));
				// Cargamos el elemento
				Lista_Grupos.add(oGrupos);
			} while (c.moveToNext());

		}

		c.close();

		// Añadimos el ver todo a la lista
		oGrupos = new Grupos(VerTodo, "Todo");
		Lista_Grupos.add(oGrupos);

		// Dependiendo del resultado de c
		if (c.getCount() != 0) {
			// Aqui es cuando se rellena el "Sin Grupo"
			oGrupos = new Grupos(0, "Sin Grupo");
			Lista_Grupos.add(oGrupos);
		}
	}

	private void ObtenerSecciones() {
		// Obtenemos las secciones almacenadas
		Lista_Secciones = new ArrayList<Secciones>();

		// Creamos la Query
		cQuery = "Select * From Secciones ";

		// Lanzamos la consulta
		Cursor c = db.rawQuery(cQuery, null);

		// Nos situamos en el primer elemento
		if (c.moveToFirst()) {
			// Recorremos el cursor mientras halla datos
			do {

				// Pasamos al get
				oSecciones = new Secciones(c.getInt(0), c.getString(1));
				// Obtenemos los datos
				Lista_Secciones.add(oSecciones);

			} while (c.moveToNext());
		}

		c.close();

		// añadimos el ver todo a la lista
		oSecciones = new Secciones(VerTodo, "Todo");
		Lista_Secciones.add(oSecciones);

		if (c.getCount() != 0) {
			// Idem como el de los grupos
			oSecciones = new Secciones(0, "Sin Seccion");
			Lista_Secciones.add(oSecciones);
		}

	}

	private void ObtenerFabricantes() {

		// Obtenemos los Fabricantes almacenados

		Lista_Fabricantes = new ArrayList<Fabricantes>();

		// Creamos la query
		cQuery = "Select * From Fabricantes ";

		// Lanzamos la consulta
		Cursor c = db.rawQuery(cQuery, null);

		if (c.moveToFirst()) {
			// Vamos recorriendo el cursor
			do {
				// Pasamos a el get
				oFabricantes = new Fabricantes(c.getInt(0), c.getString(1));
				Lista_Fabricantes.add(oFabricantes);

			} while (c.moveToNext());
		}

		c.close();

		// primero a lista el Ver Todo
		oFabricantes = new Fabricantes(VerTodo, "Todo");
		Lista_Fabricantes.add(oFabricantes);

		if (c.getCount() != 0) {
			oFabricantes = new Fabricantes(0, "Sin Fabricante");
			Lista_Fabricantes.add(oFabricantes);
		}

	}

	private void ObtenerMarcas() {

		// Obtenemos las Marcas almacenadas
		AbrirBD();
		Lista_Marcas = new ArrayList<Marcas>();

		// Creamos la query
		cQuery = "Select * From Marcas ";

		// Lanzamos la consulta
		Cursor c = db.rawQuery(cQuery, null);

		if (c.moveToFirst()) {
			// Vamos recorriendo el cursor
			do {
				// Pasamos a el get
				oMarcas = new Marcas(c.getInt(0), c.getString(1));
				Lista_Marcas.add(oMarcas);

			} while (c.moveToNext());
		}

		c.close();

		// primero a lista el Ver Todo
		oMarcas = new Marcas(VerTodo, "Todo");
		Lista_Marcas.add(oMarcas);

		if (c.getCount() != 0) {
			oMarcas = new Marcas(VerTodo, "Sin Marca");
			Lista_Marcas.add(oMarcas);
		}

	}

	public void ObtenerDiv() {
		try {

			Cursor c;

			// Query para rellenar la lista con las divisiones
			String cQueryDiv = "Select DIVISIONES.fiDivCod, DIVISIONES.fcInlNom From DIVISIONES group by DIVISIONES.fiDivCod";

			c = db.rawQuery(cQueryDiv, null);

			// Rellena el primero del spinner
			oDivisiones = new Divisiones(0, "VER TODO");
			Lista_divisiones.add(oDivisiones);

			if (c.moveToFirst()) {
				do {
					oDivisiones = new Divisiones(c.getInt(0), c.getString(1));
					Lista_divisiones.add(oDivisiones);
				} while (c.moveToNext());
			}

			// Later queries do not use this connection: SetStandardGroups opens its own, and
			// ObtenerMarcas calls AbrirBD.
			db.close();
			c.close();

			DivAdapter = new DivListAdapter(this, Lista_divisiones);
			sp.setAdapter(DivAdapter);
			sp.getOnItemSelectedListener();

			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					DivListAdapter la = (DivListAdapter) parent.getAdapter();

					cargarPosiCata();

					if (pshCatalogo && iCataBtn != 0) {

						if (primeraDiv == true) {
							// iDivision is the saved spinner position. If it differs from the
							// current one, setSelection calls this listener again, and that call
							// is taken by the next branch.
							sp.setSelection(iDivision);
							primeraDiv = false;
						} else if (primeraFam == false && piEntraFam) {
							primeraFam = true;
						} else {

							// Eliminamos los datos del catalogo guardado
							SharedPreferences prefe = getSharedPreferences("parametros",
									Context.MODE_PRIVATE);

							prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt")
									.remove("Filtro").remove("SubFiltro").remove("posiArt").commit();
							cargarPosiCata();
						}

						if (position == 0) {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(0);
						} else {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(1);
						}

					} // fin de if psh catalogo e icatabtn
					else {
						// Position 0 makes the article screens get "siVerTodo".
						iPosiVerTodo = position;

						if (position == 0) {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(0);
						} else {
							iCodDiv = la.getItemId(position);
							ObtenerFamSubf(1);
						}
					}

					iPosiDivision = position;
					iPosiVerTodo = position;

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * iOpcion 0 loads all families and 1 loads only those of iCodDiv. On the first restored pass,
	 * piEntraFam is cleared so the saved family is expanded and its child selected only once.
	 */
	public void ObtenerFamSubf(int iOpcion) {
		if (pshCatalogo) {
			if (iCataBtn != 0) {

				if (primeraFam && piEntraFam && iFamilia > -1) {
					piEntraFam = false;
					SetStandardGroups(iOpcion);
					AdaptarorExpandible est = new AdaptarorExpandible(this, lista_familias);
					explv.setAdapter(est);

					// Mantenemos el grupo desplegado y con el valor
					// correcto
					explv.expandGroup(iFamilia);
					explv.setSelectedChild(iFamilia, iSubFamilia, true);

				} else { // else de primera fam

					if (iDivision == 0) {

						// Cargamos los datos del catalogo
						cargarPosiCata();

						piEntraFam = false;
						SetStandardGroups(iOpcion);
						AdaptarorExpandible est = new AdaptarorExpandible(this, lista_familias);
						explv.setAdapter(est);
						// Mantenemos el grupo desplegado y con el valor
						// correcto
						if (iFamilia > -1) {
							explv.expandGroup(iFamilia);
							explv.setSelectedChild(iFamilia, iSubFamilia, true);
						} // fin de icategoria mayor

					} else { // fin de iDivision == 0

						SetStandardGroups(iOpcion);
						AdaptarorExpandible est = new AdaptarorExpandible(this, lista_familias);
						explv.setAdapter(est);
					}
				}// fin de else

			} // fin de iCataBtn != 0
			else {
				SetStandardGroups(iOpcion);
				AdaptarorExpandible est = new AdaptarorExpandible(this, lista_familias);
				explv.setAdapter(est);
			}

		} else {

			SetStandardGroups(iOpcion);
			AdaptarorExpandible est = new AdaptarorExpandible(this, lista_familias);
			explv.setAdapter(est);

		}

	}

	public boolean AbrirBD() {

		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	// Metodo con el que obtenemos las familias
	public ArrayList<Familias> SetStandardGroups(int iOpcion) {

		lista_familias = new ArrayList<Familias>();

		lista_subfamilias = new ArrayList<Subfamilia>();

		try {

			// Seleccionamos TODA la division
			if (iOpcion == 0) {
				// Creamos la Query
				cQuery = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom FROM FAMILIAS";
			}

			else {
				// Elegimos la divisiones con las que vamos a rellenar la lista
				cQuery = "Select FAMILIAS.fiFamCod, FAMILIAS.fiFamDiv, FAMILIAS.fcFamNom FROM FAMILIAS Where fiFamDiv="
						+ iCodDiv + " group by FAMILIAS.fiFamCod";
			}

			// Bd
			GestorBD my1 = new GestorBD(this);
			// This is a separate read connection, because the field db may already be closed. It
			// hides the field inside this method.
			SQLiteDatabase db = my1.getReadableDatabase();

			// Creamos un cursor para recorrer las familias en forma de grupo
			final Cursor mGroupsCursor = db.rawQuery(cQuery, null);

			mGroupsCursor.moveToFirst();

			final int intHeaderTotalGroupCount = mGroupsCursor.getCount();
			int intHeaderCounter = 0;
			if (intHeaderTotalGroupCount > 0) {
				for (intHeaderCounter = 0; intHeaderCounter < intHeaderTotalGroupCount; intHeaderCounter++) {

					oFam = new Familias();

					// Guardamos el ID de la Familia
					iFamCod = mGroupsCursor.getInt(mGroupsCursor.getColumnIndex("fiFamCod"));

					// Pasamos todos los valores al obj familia
					oFam.setFiFamCod(iFamCod);
					oFam.setFiFamDiv(mGroupsCursor.getInt(mGroupsCursor.getColumnIndex("fiFamDiv")));
					oFam.setFcFamNom(mGroupsCursor.getString(mGroupsCursor.getColumnIndex("fcFamNom")).toString());

					// Usamos otro cursor para recoger las Sub-familias
					// pertenecientes al anterior padre seleccionado
					Cursor mChildCursor = db.rawQuery(
							"SELECT SUBFAMILIAS.fiSFamCod, SUBFAMILIAS.fiSSubfCod, SUBFAMILIAS.fcSFNom FROM SUBFAMILIAS where fiSFamCod="
									+ iFamCod + " group by SUBFAMILIAS.fiSSubfCod",
							null);

					// Nos posicionamos en el primero
					mChildCursor.moveToFirst();

					// Se cuenta los hijos que tendrá respecto al padre
					int intChildTotalCount = mChildCursor.getCount();
					int intChildCounter = 0;
					for (intChildCounter = 0; intChildCounter < intChildTotalCount; intChildCounter++) {

						oSubFam = new Subfamilia();
						// Guardammos en el objeto
						oSubFam.setFiSFamCod(mChildCursor.getInt(mChildCursor.getColumnIndex("fiSFamCod")));
						oSubFam.setFiSSubfCod(mChildCursor.getInt(mChildCursor.getColumnIndex("fiSSubfCod")));
						oSubFam.setFcSFNom(mChildCursor.getString(mChildCursor.getColumnIndex("fcSFNom")).toString());
						// Metemos el valor en un arraylist
						lista_subfamilias.add(oSubFam);
						// Asignamos la lista a la familia
						oFam.setSubf(lista_subfamilias);

						// Pasamos al siguiente el Cursor
						mChildCursor.moveToNext();
					}
					mChildCursor.close();

					// "Sin Subfamilia"
					oSubFam = new Subfamilia(iFamCod, SinSubfamilia, "Sin Subfamilia");
					lista_subfamilias.add(oSubFam);
					// Vertodo
					oSubFam = new Subfamilia(iFamCod, VerTodo, "Vertodo");
					lista_subfamilias.add(oSubFam);

					oFam.setSubf(lista_subfamilias);

					// Aqui se añaden los valores de familias al array familias
					lista_familias.add(oFam);
					// A new list for each family, so families never share one subfamily list.
					lista_subfamilias = new ArrayList<Subfamilia>();

					mGroupsCursor.moveToNext();
				}
			} else {
				Toast.makeText(this, "no hay mas", Toast.LENGTH_SHORT).show();
			}
			mGroupsCursor.close();
			db.close();

		} catch (Exception e) {
			Toast.makeText(FrmCatalogo.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		// Cargar Sin Familia y Ver Todo
		oFam = new Familias(SinFamilia, Math.round(iCodDiv), "Sin Familia");
		lista_familias.add(oFam);
		oFam = new Familias(VerTodo, Math.round(iCodDiv), "VerTodo");
		lista_familias.add(oFam);

		return lista_familias;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.catalogo, menu);

		// Buscador
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) searchItem.getActionView();
		mSearchView.setQueryHint("Search?");
		mSearchView.setOnQueryTextListener(this);

		setTitle("Filtrado de Art?culos"); // Titulo de la ventana

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is cleared and rebuilt on every prepare, so only one toggle shows, labelled
		// with the view that is not active. onCreateOptionsMenu adds the search item back.
		menu.clear();

		// Recoje la vista que se va a cargar
		cargarVista();

		// Si la vista del catalogo esta cargada
		if (lShVistaImagen == true) {
			menu.add(0, vistaListado, 0, "Vista Listado");
		} else {
			menu.add(0, vistaImagen, 0, "Vista Imagen");
		}
		onCreateOptionsMenu(menu);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case vistaListado: // Vista Listado
			cargarVista();
			Toast.makeText(this, "Vista Listado", Toast.LENGTH_LONG).show();
			// Grabamos en memoria la vista
			GuardarVista(false);
			break;
		case vistaImagen: // Vista Imagen
			cargarVista();
			Toast.makeText(this, "Vista Imagen", Toast.LENGTH_LONG).show();
			// Grabamos en memoria la vista
			GuardarVista(true);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * - Funcion que carga la vista del catalogo guardada previamente
	 */
	private void cargarVista() {

		// "VistaListado" holds true when the image view is chosen ("Vista Imagen" saves true).
		// When false, the screens below open FrmConsuArt; when true, they open FrmCataArti.
		lShVistaImagen = getSharedPreferences("parametros", Context.MODE_PRIVATE).getBoolean("VistaListado", false);
	}

	private void GuardarVista(boolean Vista) {

		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

		prefe.edit().putBoolean("VistaListado", Vista).commit();
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(final String text) {

		try {

			cargarVista();

			Intent intent = null;
			if (!lShVistaImagen) {
				intent = new Intent(getApplicationContext(), FrmConsuArt.class);
			} else {
				intent = new Intent(getApplicationContext(), FrmCataArti.class);
			}

			Bundle bundle = new Bundle();
			// CODIGO tells the article screen how to search: 1 by family/subfamily, 2 by free
			// text, 3 by filter.
			bundle.putInt("CODIGO", 2);
			bundle.putString("BUSQUEDA", text);
			intent.putExtras(bundle);
			startActivity(intent);

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return false;
	}

	// Funcion AlertDialog
	public void Aviso(String cMensaje) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Norvalia)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	

	// Eventos escuchas Listener
	public void eventos() {

		// Leaving the screen clears the saved position, so the next opening starts from the top.
		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Eliminamos los datos del catalogo guardado
				SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

				prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro")
						.remove("SubFiltro").remove("posiArt").commit();

				finish();

			}
		});

		explv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Eliminamos los datos del catalogo como el grupo

				SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

				prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro")
						.remove("SubFiltro").remove("posiArt").commit();
				return false;
			}
		});

		explv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(final int groupPosition) {

				AdaptarorExpandible expa = new AdaptarorExpandible(FrmCatalogo.this, lista_familias);

				// A family with no child rows opens its articles straight away instead of
				// expanding.
				if (expa.getChildrenCount(groupPosition) == 0) {
					final long iFamCod = expa.getGroupId(groupPosition);
					cargarVista();

					Intent intent = null;
					if (!lShVistaImagen) {
						intent = new Intent(getApplicationContext(), FrmConsuArt.class);
					} else {
						intent = new Intent(getApplicationContext(), FrmCataArti.class);
					}

					Bundle bundle = new Bundle();
					bundle.putInt("CODIGO", 1);
					bundle.putInt("Subfamilia", 0);
					bundle.putInt("FAMILIA", Math.round(iFamCod));
					bundle.putInt("divisiones", Math.round(iCodDiv));

					// -2 is the "VerTodo" family.
					if (iFamCod == -2) {
						bundle.putInt("FamVerTodo", VerTodo);

						cargarPosiCata();

						// -1 means no division is saved, so the current spinner position is
						// stored.
						if (iDivision == -1) {
							guardarDatosCatalogo(iPosiDivision, groupPosition, -1, -1, null);
						} else {
							guardarDatosCatalogo(iDivision, groupPosition, -1, -1, null);
						}
					}

					cargarPosiCata();

					if (iPosiVerTodo == 0 && iDivision == 0) {

						bundle.putInt("siVerTodo", VerTodo);
					}

					if (iDivision == -1) {
						guardarDatosCatalogo(iPosiDivision, groupPosition, 0, -1, null);
					} else {
						guardarDatosCatalogo(iDivision, groupPosition, 0, -1, null);
					}

					intent.putExtras(bundle);
					startActivity(intent);

					cargarPosiCata();
					// Collapsing the group again lets a second tap fire this listener once more.
					explv.collapseGroup(groupPosition);

				} else { // fin de comprobacion de si tiene hijos para
					// pasar a la segunda lista

					if (pshCatalogo) {
						if (iCataBtn != 0) {
							cargarPosiCata();
							// guardamos la posicion del grupo (Familia)
							iFamilia = groupPosition;
							final long iFamCod = expa.getGroupId(groupPosition);

							// Si tiene seleccionado un hijo
							if (iSubFamilia > -1) {

								cargarVista();

								Intent intent = null;

								if (!lShVistaImagen) {
									intent = new Intent(getApplicationContext(), FrmConsuArt.class);
								} else {
									intent = new Intent(getApplicationContext(), FrmCataArti.class);
								}

								Bundle bundle = new Bundle();
								bundle.putInt("CODIGO", 1);
								bundle.putInt("Subfamilia", iSubFamilia);
								bundle.putInt("FAMILIA", Math.round(iFamCod));
								bundle.putInt("divisiones", Math.round(iCodDiv));

								if (iPosiVerTodo == 0) {
									bundle.putInt("siVerTodo", VerTodo);
								}

								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				}
			}
		});

		explv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});

		explv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// Obtenemos referencia al manejador de la lista
				exp = parent.getExpandableListAdapter();
				iFamilia = groupPosition;
				iSubFamilia = childPosition;

				final long iCodSubf = exp.getChildId(groupPosition, childPosition);
				final long iFamCod = exp.getGroupId(groupPosition);

				cargarVista();

				// Pasamos todas las variables a la pantalla de articulos
				Intent intent = null;
				if (!lShVistaImagen) {
					intent = new Intent(getApplicationContext(), FrmConsuArt.class);
				} else {
					intent = new Intent(getApplicationContext(), FrmCataArti.class);
				}

				Bundle bundle = new Bundle();
				bundle.putInt("CODIGO", 1);
				bundle.putInt("Subfamilia", Math.round(iCodSubf));
				bundle.putInt("FAMILIA", Math.round(iFamCod));
				bundle.putInt("divisiones", Math.round(iCodDiv));

				// The "Vertodo" subfamily row tells the article screen to ignore the subfamily.
				if (iCodSubf == VerTodo) {
					bundle.putInt("SubfVerTodo", VerTodo);
				}

				if (iPosiVerTodo == 0) {
					bundle.putInt("siVerTodo", VerTodo);
				}

				// Guardamos los datos del catalogo
				guardarDatosCatalogo(iPosiDivision, iFamilia, Math.round(iCodSubf), -1, null);

				intent.putExtras(bundle);
				startActivity(intent);

				return false;
			}
		});

	}

	/**
	 * Like btnSalir, this clears the saved position before closing.
	 */
	@Override
	public void onBackPressed() {
		// Salir al menu principal otra vez
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

		prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro")
				.remove("SubFiltro").remove("posiArt").commit();
		finish();
	}
}
