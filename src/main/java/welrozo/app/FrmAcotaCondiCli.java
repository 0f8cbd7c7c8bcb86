/*
 * Presents a filter screen for one customer and delivery address: seven spinners filled from the
 * product hierarchy tables and ten condition checkboxes, all passed to FrmCondiCli on accept,
 * whose chosen article and presentation are relayed back to this screen's caller. Startup must run
 * in order: open the database, build the three managers on it, read the general settings, derive
 * the route when none was passed, then evaluate the promotion policy. The policy step picks the
 * lowest-level matching PromExt row for the customer and, for type 12, shows a button that opens
 * FrmLinTramo with a query on that row's key. Route, policy type and key live in fields shared by
 * these steps and the route spinner listener.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.adapters.RutasAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPromExt;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PromExt;

public class FrmAcotaCondiCli extends Activity{
	
	Spinner spDivisiones;
	Spinner spGrupos;
	Spinner spSecciones;
	Spinner spFabricantes;
	Spinner spMarcas;
	Spinner spFamilias;
	Spinner spSubfamilias;
	Spinner spRutas;
	private LinearLayout lyRutas;
	CheckBox cbCond1;
	CheckBox cbCond2;
	CheckBox cbCond3;
	CheckBox cbCond4;
	CheckBox cbCond5;
	CheckBox cbCond6;
	CheckBox cbCond7;
	CheckBox cbCond8;
	CheckBox cbCond9;
	CheckBox cbCond11;

	private Button btnOK;
	private Button btnCancelar;
	private Button btnSigTramo;
	public SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private Combo oCombo;
	private Cliente oCliente;
	private RutasAdapter adapRut;
	private String pcCodCli;
	/**
	 * Delivery address number from the extras; it is formatted as three digits to read the
	 * customer and as four in the promotion query, e.g. 5 gives "005" and "0005".
	 */
	private int piDE;
	/**
	 * Route from the "Ruta" extra, or the first route found by AveriguaRuta when that extra is 0;
	 * TestPolitica copies it into piRutaMov or piRutaRep.
	 */
	private int piXXRuta;
	/**
	 * SQL text handed to FrmLinTramo as "Clave"; set only when the policy type is 12.
	 */
	private String pcClaTramo;
	
	private GestorCliente gestorCLI;	
	private GestorPromExt gestorPROMEXT;	
	private GestorGeneral gestorGEN;	
	private PromExt oPromExt;	
	private General oGeneral;	

	/**
	 * Codes picked in the hierarchy spinners; 0 comes from the "000" all entry and means no
	 * filter. piDivision and piFamilia also narrow the family and subfamily lists.
	 */
	private int piDivision;
	private int piGrupo;
	private int piSeccion;
	private int piFabricante;
	private int piMarca;
	private int piFamilia;
	private int piSubfamilia;
	
	/**
	 * After TestPolitica at most one of these two is nonzero, chosen by pcCliEnvio; both feed the
	 * route conditions of the promotion query and the FrmCondiCli extras.
	 */
	private int piRutaMov;
	private int piRutaRep;
	/**
	 * Type of the promotion found by LeeCondicionesPREX; 12 shows the section button.
	 */
	private int piPolTip;
	/**
	 * Never reassigned in this class, so the invoice filter after the promotion search runs with
	 * value 1.
	 */
	private int piFactura = 1;

	/**
	 * Value from the general settings: "2" puts the route into the rep condition, and "2" or "3"
	 * enables the route lookup in AveriguaRuta.
	 */
	private String pcCliEnvio;
	/**
	 * Key of the chosen promotion: 101 characters from LeeCondicionesPREX plus 15 of article or
	 * blanks; empty while no promotion matched.
	 */
	private String pcPolCla = "";
	/**
	 * Customer class list; LeeCondicionesPREX finds a class only when it is followed by ";" in
	 * this text.
	 */
	private String pcClasesCLI;
	
	/**
	 * True only when the general Fun flag at position 2 is "1" and pcCliEnvio is "3"; it switches
	 * route names to RUTASWW.
	 */
	private boolean plVisDiaria;

	/**
	 * Routes of the customer for the route spinner, cleared and refilled by each AveriguaRuta
	 * query.
	 */
	private final ArrayList<Combo> arrRuta = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.pantalla_acotacondicli);
		
		 // The launching intent must carry extras; a missing "Cliente" reads as null, missing "DE"
		 // or "Ruta" as 0.
		 Bundle bundle = getIntent().getExtras();
		 pcCodCli = bundle.getString("Cliente");
		 piDE = bundle.getInt("DE");
		 piXXRuta = bundle.getInt("Ruta"); 
		 plVisDiaria = false;
		 
		 btnOK = findViewById(R.id.btnaceptar);		
		 btnCancelar = findViewById(R.id.btncancelar);		
		 btnSigTramo = findViewById(R.id.button3);		
		 // Stays hidden until TestPolitica finds a type 12 policy.
		 btnSigTramo.setVisibility(View.GONE);

		 lyRutas = findViewById(R.id.LyRutas);
		 // Stays hidden until AveriguaRuta finds more than one route.
		 lyRutas.setVisibility(View.GONE);

		 spRutas = findViewById(R.id.sprutas);
		 spDivisiones= findViewById(R.id.spdivisiones);
		 spGrupos= findViewById(R.id.spgrupos);
		 spSecciones= findViewById(R.id.spsecciones);
		 spFabricantes= findViewById(R.id.spfabricantes);
		 spMarcas= findViewById(R.id.spmarcas);
		 spFamilias= findViewById(R.id.spfamilias);
		 spSubfamilias= findViewById(R.id.spsubfamilias);

		 cbCond1 = findViewById(R.id.cbCond1);
		 cbCond2 = findViewById(R.id.cbCond2);
		 cbCond3 = findViewById(R.id.cbCond3);
		 cbCond4 = findViewById(R.id.cbCond4);
		 cbCond5 = findViewById(R.id.cbCond5);
		 cbCond6 = findViewById(R.id.cbCond6);
		 cbCond7 = findViewById(R.id.cbCond7);
		 cbCond8 = findViewById(R.id.cbCond8);
		 cbCond9 = findViewById(R.id.cbCond9);
		 cbCond11 = findViewById(R.id.cbCond11);
		 // All conditions start enabled, so accepting without touching them sends every lCondi
		 // flag as true.
		 cbCond1.setChecked(true);
		 cbCond2.setChecked(true);
		 cbCond3.setChecked(true);
		 cbCond4.setChecked(true);
		 cbCond5.setChecked(true);
		 cbCond6.setChecked(true);
		 cbCond7.setChecked(true);
		 cbCond8.setChecked(true);
		 cbCond9.setChecked(true);
		 cbCond11.setChecked(true);

		 btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another FrmCondiCli; it is not re-enabled
                // because the result of request 102 finishes this screen.
                btnOK.setEnabled(false);

                Intent intent01 = new Intent(getApplicationContext(), FrmCondiCli.class);
                Bundle bundle = new Bundle();
                bundle.putString("Cliente", pcCodCli);
                bundle.putInt("DE", piDE);
                bundle.putInt("iDivision", piDivision);
                bundle.putInt("iGrupo", piGrupo);
                bundle.putInt("iSeccion", piSeccion);
                bundle.putInt("iFabricante", piFabricante);
                bundle.putInt("iMarca", piMarca);
                bundle.putInt("iFamilia", piFamilia);
                bundle.putInt("iSubfamilia", piSubfamilia);
                bundle.putBoolean("lCondi1", cbCond1.isChecked());
                bundle.putBoolean("lCondi2", cbCond2.isChecked());
                bundle.putBoolean("lCondi3", cbCond3.isChecked());
                bundle.putBoolean("lCondi4", cbCond4.isChecked());
                bundle.putBoolean("lCondi5", cbCond5.isChecked());
                bundle.putBoolean("lCondi6", cbCond6.isChecked());
                bundle.putBoolean("lCondi7", cbCond7.isChecked());
                bundle.putBoolean("lCondi8", cbCond8.isChecked());
                bundle.putBoolean("lCondi9", cbCond9.isChecked());
                bundle.putBoolean("lCondi11", cbCond11.isChecked());
                bundle.putInt("RutaMov", piRutaMov);
                bundle.putInt("RutaRep", piRutaRep);
                intent01.putExtras(bundle);
                startActivityForResult(intent01, 102);
            }
        });

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
	 });

		btnSigTramo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Opens FrmLinTramo with empty order identifiers and zero counters; only Clave,
				// the query built by TestPolitica, carries data.
				Intent i = new Intent(v.getContext(), FrmLinTramo.class);

				i.putExtra("Pedido", "");
				i.putExtra("Ejercicio", 0);
				i.putExtra("Serie", "");
				i.putExtra("Centro", 0);
				i.putExtra("Terminal", "");
				i.putExtra("Numero", 0.00);
				i.putExtra("Tramo", 0);
				i.putExtra("TramoOk", 0);
				i.putExtra("Clave", pcClaTramo);
				i.putExtra("Acum", 0);

				// Request 57 is not handled in onActivityResult, so this screen stays open when
				// FrmLinTramo returns.
				startActivityForResult(i, 57);
			}
		});

		 // If opening the database fails nothing is loaded: spinners stay empty and get no
		 // listeners.
		 if(AbrirBD()) {
			 CargaGestores();
			 // Route derivation and policy evaluation need oGeneral and pcCliEnvio; when the
			 // settings cannot be read both are skipped, but the spinners still load.
			 if(CargaGenerales()) {
				 if(piXXRuta == 0){
					 AveriguaRuta(pcCodCli, piDE);
				 }

				 TestPolitica();
			 }
			 // Spinners are filled before Eventos attaches listeners; piDivision and piFamilia are
			 // still 0 here, so all families and subfamilies are listed.
			 cargaSpDivisiones();
			 cargaSpGrupos();
			 cargaSpSecciones();
			 cargaSpFabricantes();
			 cargaSpMarcas();
			 cargaSpFamilias();
			 cargaSpSubfamilias();
			 Eventos();
		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Request 102 comes from the OK button; with data, "art" and "prese" are passed on with
		// result code 78, and without data the screen closes with no result set here.
		if(requestCode == 102) {
			if(data != null) {
				String cArt = data.getExtras().getString("art");
				int iPrese = data.getExtras().getInt("prese");

				Intent i = new Intent();

				i.putExtra("art", cArt);
				i.putExtra("prese", iPrese);

				setResult(78, i);
			}

			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Skips the close when Salida already closed the database.
		if(db != null && db.isOpen()){
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Splits the current route into a rep or mov route and, when a customer code exists and
	 * promotions are enabled, reruns the promotion search; called at startup and on each route
	 * spinner change.
	 */
	private void TestPolitica(){

		// E.g. pcCliEnvio "2" with route 14 gives RutaMov 0 and RutaRep 14; any other value gives
		// RutaMov 14 and RutaRep 0.
		if(pcCliEnvio.trim().equals("2")){
			piRutaMov = 0;
			piRutaRep = piXXRuta;
		}

		else{
			piRutaMov = piXXRuta;
			piRutaRep = 0;
		}

		// With no customer code only the route split is done.
		if(pcCodCli.trim().equals("")){
			return;
		}

		else if(oGeneral.getPlus().substring(7, 8).trim().equals("1")) {

			// Reached only when character 7 of the general Plus value is "1"; a customer not found
			// skips the search.
			if (leeCliente(pcCodCli, String.format(Locale.getDefault(), "%03d", piDE))){
				CargaClasesCLI();
				LeeCondicionesPREX();

				if(pcPolCla.trim().equals("")){
					return;
				}

				// The first 85 key characters cover the article (0-15), numeric fields, client
				// (41-51), tipology (76-79) and two more numeric fields, leaving out the two class
				// fields and the trailing part.
				if(piPolTip == 12){
					btnSigTramo.setVisibility(View.VISIBLE);
					pcClaTramo = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" +
						pcPolCla.substring(0, 85) + "'";
				}
			}
		}
	}

    /**
     * Returns false instead of throwing so onCreate can skip all loading; db then stays null,
     * which the close paths check.
     */
    public boolean AbrirBD() {
		try{
			myBDAdapter =new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;	
		}
		catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Closes the database before finishing with RESULT_OK, so onDestroy finds it closed and does
	 * nothing.
	 */
	private void Salida(){
		if(db != null){
			db.close();
			myBDAdapter.close();
		}
		setResult(RESULT_OK);	
		finish();
	}
	
	/**
	 * Each listener parses the selected entry's code into its field, e.g. "007" gives 7 and the
	 * "000" entry gives 0.
	 */
	private void Eventos(){
		spDivisiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
									   int position, long id) {
			      ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
			 	  piDivision = Integer.parseInt(adap.getCodigo(position));
			 	  
			 	 // Reloading families narrows them to the chosen division and puts the list back
			 	 // on its "all" entry.
			 	 cargaSpFamilias();
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });
	   
		spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
									   int position, long id) {
			      ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
			 	  piGrupo = Integer.parseInt(adap.getCodigo(position));
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

		spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
									   int position, long id) {
			      ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
			 	  piSeccion = Integer.parseInt(adap.getCodigo(position));
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

		spFabricantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
									   int position, long id) {
			      ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
			 	  piFabricante = Integer.parseInt(adap.getCodigo(position));
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

		spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
									   int position, long id) {
			      ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
			 	  piMarca = Integer.parseInt(adap.getCodigo(position));
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

		spFamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
									   int position, long id) {
			      ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
			 	  piFamilia  = Integer.parseInt(adap.getCodigo(position));
			 	  // Same cascade one level down: subfamilies are narrowed to the chosen family.
			 	  cargaSpSubfamilias();
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

		spSubfamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
									   int position, long id) {
			      ComboAdapter adap = (ComboAdapter)parentView.getAdapter();
			 	  piSubfamilia  = Integer.parseInt(adap.getCodigo(position));
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

	}

	/**
	 * Lists every division behind a leading "000"/"Todas" entry and selects that first entry; a
	 * query error is only toasted and leaves the spinner as it was.
	 */
	private void cargaSpDivisiones(){
		String cQuery,cCod,cNom;
		int iPos=0,iPosSpinner=0;

		try{
			ArrayList<Combo> arrPos = new ArrayList<>();
			cQuery = "Select fiDivCod, fcInlNom From Divisiones ";
			oCombo = new Combo("000","Todas");
			arrPos.add(oCombo);
			
			iPos = iPos+1;
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					// E.g. code 7 becomes "007"; codes above 999 keep all their digits.
					cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
					cNom = rdr1.getString(1);
					oCombo = new Combo(cCod, cNom);
					if (oCombo != null) {
						arrPos.add(oCombo);
					}
					iPos = iPos + 1;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			ComboAdapter adap = new ComboAdapter(this, arrPos);
			spDivisiones.setAdapter(adap);
			spDivisiones.setSelection(iPosSpinner);	
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		  
	}

	private void cargaSpGrupos(){
		String cQuery,cCod,cNom;
		int iPos=0,iPosSpinner=0;

		try{
			ArrayList<Combo> arrPos = new ArrayList<>();
			cQuery = "Select fiGruCodigo, fcGruNombre From Grupos ";
			oCombo = new Combo("000","Todos");
			arrPos.add(oCombo);
			
			iPos = iPos+1;
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
					cNom = rdr1.getString(1);
					oCombo = new Combo(cCod, cNom);
					if (oCombo != null) {
						arrPos.add(oCombo);
					}
					iPos = iPos + 1;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			ComboAdapter adap = new ComboAdapter(this, arrPos);
			spGrupos.setAdapter(adap);
			spGrupos.setSelection(iPosSpinner);	
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		  
	}

	/**
	 * Same pattern for sections.
	 */
	private void cargaSpSecciones(){
		String cQuery,cCod,cNom;
		int iPos=0,iPosSpinner=0;

		try{
			ArrayList<Combo> arrPos = new ArrayList<>();
			cQuery = "Select fiSecCodigo, fcSecDescripcion From Secciones ";
			oCombo = new Combo("000","Todas");
			arrPos.add(oCombo);
			
			iPos = iPos+1;
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
					cNom = rdr1.getString(1);
					oCombo = new Combo(cCod, cNom);
					if (oCombo != null) {
						arrPos.add(oCombo);
					}
					iPos = iPos + 1;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			ComboAdapter adap = new ComboAdapter(this, arrPos);
			spSecciones.setAdapter(adap);
			spSecciones.setSelection(iPosSpinner);	
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		  
	}

	private void cargaSpFabricantes(){
		String cQuery,cCod,cNom;
		int iPos=0,iPosSpinner=0;

		try{
			ArrayList<Combo> arrPos = new ArrayList<>();
			cQuery = "Select fiFabCodigo, fcFabNombre From Fabricantes ";
			oCombo = new Combo("000","Todos");
			arrPos.add(oCombo);
			
			iPos = iPos+1;
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
					cNom = rdr1.getString(1);
					oCombo = new Combo(cCod, cNom);
					if (oCombo != null) {
						arrPos.add(oCombo);
					}
					iPos = iPos + 1;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			ComboAdapter adap = new ComboAdapter(this, arrPos);
			spFabricantes.setAdapter(adap);
			spFabricantes.setSelection(iPosSpinner);	
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		  
	}

	/**
	 * Same pattern for brands.
	 */
	private void cargaSpMarcas(){
		String cQuery,cCod,cNom;
		int iPos=0,iPosSpinner=0;

		try{
			ArrayList<Combo> arrPos = new ArrayList<>();
			cQuery = "Select fiMarCodigo, fcMarDescripcion From Marcas ";
			oCombo = new Combo("000","Todas");
			arrPos.add(oCombo);
			
			iPos = iPos+1;
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
					cNom = rdr1.getString(1);
					oCombo = new Combo(cCod, cNom);
					if (oCombo != null) {
						arrPos.add(oCombo);
					}
					iPos = iPos + 1;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			ComboAdapter adap = new ComboAdapter(this, arrPos);
			spMarcas.setAdapter(adap);
			spMarcas.setSelection(iPosSpinner);	
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		  
	}

	/**
	 * Families, narrowed by fiFamDiv when a division is chosen; e.g. piDivision 3 appends "WHERE
	 * fiFamDiv = 3".
	 */
	private void cargaSpFamilias(){
		String cQuery,cCod,cNom;
		int iPos=0,iPosSpinner=0;

		try{
			ArrayList<Combo> arrPos = new ArrayList<>();
			cQuery = "Select fiFamCod, fcFamNom From Familias ";
			if(piDivision != 0) {
				cQuery += " WHERE fiFamDiv = " + String.valueOf(piDivision);
			}

			oCombo = new Combo("000","Todas");
			arrPos.add(oCombo);
			
			iPos = iPos+1;
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
					cNom = rdr1.getString(1);
					oCombo = new Combo(cCod, cNom);
					if (oCombo != null) {
						arrPos.add(oCombo);
					}
					iPos = iPos + 1;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			ComboAdapter adap = new ComboAdapter(this, arrPos);
			spFamilias.setAdapter(adap);
			spFamilias.setSelection(iPosSpinner);	
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		  
	}

	/**
	 * Subfamilies, narrowed by fiSFamCod when a family is chosen; piFamilia 0 lists them all.
	 */
	private void cargaSpSubfamilias(){
		String cQuery,cCod,cNom;
		int iPos=0,iPosSpinner=0;

		try{
			ArrayList<Combo> arrPos = new ArrayList<>();
			cQuery = "Select fiSSubfCod, fcSFNom From Subfamilias ";
			if(piFamilia != 0){
				cQuery += " WHERE fiSFamCod = "+String.valueOf(piFamilia);
			}

			oCombo = new Combo("000","Todas");
			arrPos.add(oCombo);
			
			iPos = iPos+1;
			Cursor rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
					cNom = rdr1.getString(1);
					oCombo = new Combo(cCod, cNom);
					if (oCombo != null) {
						arrPos.add(oCombo);
					}
					iPos = iPos + 1;
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			ComboAdapter adap = new ComboAdapter(this, arrPos);
			spSubfamilias.setAdapter(adap);
			spSubfamilias.setSelection(iPosSpinner);	
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		  
	}

	/**
	 * All three managers share db, so this must follow a successful AbrirBD; a failure is only
	 * toasted and leaves the managers unset.
	 */
	private void CargaGestores(){
		try{
		    gestorCLI = new GestorCliente(db);
			gestorGEN = new GestorGeneral(db);
			gestorPROMEXT = new GestorPromExt(db);
		}
		catch(Exception ex){
			Toast.makeText(this, "CargaGestores() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the customer's classes for this address and turns them into the search text used by
	 * LeeCondicionesPREX.
	 */
	private void CargaClasesCLI(){
		pcClasesCLI  = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCodCli, piDE));
	}

	/**
	 * Returns false when there is no general record or reading fails, which makes onCreate skip
	 * the route and policy steps.
	 */
	private boolean CargaGenerales(){
		try{
			oGeneral = gestorGEN.leeGeneral();
			
			if(oGeneral != null){
				pcCliEnvio = oGeneral.getSelCli();
				// Daily-visit routes need character 2 of the Fun value to be "1" and pcCliEnvio to
				// be "3".
				if(oGeneral.getFun().substring(2, 3).trim().equals("1")){
					if (pcCliEnvio.trim().equals("3")){
						plVisDiaria = true;
					}
				}

				return true;
			}
			return false;
		}
		catch(Exception ex){
			Toast.makeText(this, "CargaGenerales() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Stores the customer in oCliente and returns true only when a record was found.
	 */
	private boolean leeCliente(String cCodigo, String cDE){
		try{
			oCliente = gestorCLI.leeCliente(cCodigo, cDE);
			return (oCliente != null);
		}
		catch(Exception ex){
			Toast.makeText(this, "leeCliente() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Finds the order-12 PromExt rows that fit this customer on every dimension, drops those
	 * blocked by class or exception tables, keeps the lowest level, applies the invoice filter,
	 * then loads it through GestorPromExt and stores its type and key. Needs oCliente, oGeneral
	 * and pcClasesCLI set first.
	 */
	private void LeeCondicionesPREX(){
		int iSQL;
		String cQuery, cQuery1, cQuery2, cClaA, cClaC, cCli, cCodArt, cTipologia, cFecha, cApliFra, lcCla, lcClaEx, lcxArt, lcxCli, lcxTig;
		String cClaA1, cClaC1;
		int iEstab, iVend, iDE, iZon, iFide, iAgencia, iCan, iSecc, iFab, iOrd, iApliFra, iDivi, iNivel, iGru, iMarca, iSubf;

		cFecha = "";
		lcCla = "";
		iApliFra = 0;
		cApliFra = "";
		cCli = pcCodCli;
		iDE = piDE;
		// Customer and settings values feed the conditions; article, division, family, subfamily,
		// group, brand, section and manufacturer stay 0 or blank, so rows only match there through
		// their catch-all value or a value equal to these.
		iZon = oCliente.getZona();

		iCan = oCliente.getCanal();
		iEstab = oCliente.getEstab();
		iAgencia = oCliente.getAgencia();
		iVend = oGeneral.getVen();
		cTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
		iFide = oCliente.getFideliza();

		cCodArt = "";
		Integer iPress = 0, iFam = 0;
		iDivi = 0;

		iSubf = 0;
		iGru = 0; 
		iMarca = 0; 
		iFab = 0; 
		iSecc = 0;

	    // A row needs a level below 999999 to be chosen; lower levels replace higher ones.
	    iNivel = 999999;
	    iOrd = 12;

	    SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy", Locale.getDefault());
	  
		try{
			// dd/MM/yyyy is rearranged into yyyyMMdd so text comparison with the start and end
			// dates orders correctly.
			cFecha = sdf.format(new Date());
			cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		try{
			// Each condition accepts the catch-all value (0 or blanks) or the customer's own
			// value.
			cQuery = "SELECT * FROM PromExt WHERE ";

			// Fecha
			cQuery = cQuery + "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '" + cFecha + "'" +
				"                        AND PromExt.ffPromFechaFin >= '" + cFecha  + "')) AND ";

			// Articulo (en TERANDROID no se informa)
            cQuery = cQuery + " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD(cCodArt , 15) + "' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '" + MdShared.LPAD(cCodArt , 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", iPress) + " ) )  AND ";

			// Divisiones (en TERANDROID no se informa)
			cQuery = cQuery + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";

			// Familia (en TERANDROID no se informa)
			cQuery = cQuery + "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";

			// Grupo
			cQuery = cQuery + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";

			// Marca (en TERANDROID no se informa)
			cQuery = cQuery + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";

			// Cliente
			cQuery = cQuery + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = ? AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) )  AND ";

	        // Zona
			cQuery = cQuery + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";

			// Canal
			cQuery = cQuery + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";

			// Establecimiento
			cQuery = cQuery + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";

			// Ruta de vendedor, depende de "Clientes envio"
			cQuery = cQuery + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", piRutaRep) + ") AND ";

			// Age
			cQuery = cQuery + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";

			// Ruta de vendedora, depende de "Clientes envio"
			cQuery = cQuery + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", piRutaMov) + ") AND ";

			// Agencia
			cQuery = cQuery + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";

			// Tipologia
			cQuery = cQuery + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + cTipologia + "') AND ";

			// Fidelizacion
			cQuery = cQuery + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";

			// Vendedor
			cQuery = cQuery + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";

			// Seccion
			cQuery = cQuery + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND ";

			// Fabricante
			cQuery = cQuery + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") AND (PromExt.fiPromOrden = "+ String.valueOf(iOrd) +")";

			// Both ? marks take the customer code.
			Cursor rdr = db.rawQuery(cQuery, new String[]{cCli, cCli});		

			if(rdr.moveToFirst())
			{
				do{	
					// Columns 35 and 36 hold two class codes; a nonblank second code must appear
					// in pcClasesCLI followed by ";" or the row is dropped.
					cClaA = rdr.getString(35);
					cClaC = rdr.getString(36);
					boolean lOK = true;

				    if((lOK == true) && (!cClaC.trim().equals(""))){
				        if(!pcClasesCLI.contains(cClaC.trim()+";")){
				            lOK = false;
				        }
				    }

					if(lOK == true){
						lcxArt = MdShared.LPAD(rdr.getString( 1 ), 15);
						lcxCli = MdShared.LPAD(rdr.getString( 10 ), 10);
						lcxTig = MdShared.LPAD(rdr.getString( 32 ), 3);

						cClaA1 = MdShared.RPAD(cClaA.trim(), 5);
						cClaC1 = MdShared.RPAD(cClaC.trim(), 5);
						  
						// Fixed-width 95-character row key: article 15, numeric fields of
						// 4,3,4,3,3,3,3,3 digits up to position 41, client 10 up to 51, eight more
						// numeric fields up to 76, tipology up to 79, two more up to 85, then the
						// two 5-character classes.
						lcClaEx = lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) + 
						String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
						String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
						lcxCli +
						String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) + lcxTig +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
						String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
						cClaA1 + cClaC1;

						// Tabla de excepciones de cliente
						cQuery1 = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = ? AND PromocionesExc.fcPromExcCodigo = ? AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);
						// Prefix "C" marks the customer exception lookup; a found row, or a query
						// error returning -1, drops this promotion.
						iSQL = ExecuteScalar(cQuery1, new String[]{"C" + lcClaEx, MdShared.LPAD(cCli,15)});

						// No está en la tabla de excepciones de cliente
						if (iSQL == 0){
							// Tabla de excepciones de articulo especifico
							cQuery2 ="SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = ? AND PromocionesExc.fcPromExcCodigo = ? AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", iPress);
							// Prefix "A" marks the article exception lookup, done with a blank
							// article and the address slot formatted from iPress, which is 0.
							iSQL = ExecuteScalar(cQuery2, new String[]{"A" + lcClaEx, MdShared.LPAD(cCodArt, 15)});
							
							// No esta en la tabla de promociones para artículo específico
							if (iSQL == 0){
							    // Strict less-than keeps the earlier row when levels tie.
							    if (rdr.getInt(23) < iNivel){
							        iNivel = rdr.getInt(23);
							        // Same layout as lcClaEx plus six zeros, 101 characters, which
							        // the substring offsets below depend on.
							        lcCla = lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
									String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli +
									String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) + lcxTig +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
									String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) + cClaA1 +
									cClaC1 + String.format(Locale.getDefault(),"%06d", 0);

							        // Invoice settings of the current best row, used by the filter
							        // after the loop.
							        cApliFra = rdr.getString(24);
									iApliFra = rdr.getInt(18);
						    	}
							}
						}
					}
				}while(rdr.moveToNext());
			}
			rdr.close();

			// With piFactura 1, a winner whose column 24 is "0" is dropped unless column 18 is 7;
			// with 2 the same holds for "1".
			if (!lcCla.trim().equals("")){
				if (piFactura != 0){
					if (iApliFra != 7){
					    if ((piFactura == 1) && (cApliFra.trim().equals("0"))){
					        lcCla = "";
				        }
							
						if ((piFactura == 2) && (cApliFra.trim().equals("1"))){
					        lcCla = "";
					    }
				    }
			    }
			}
			
			// Splits the key back into fields: blank text fields become exact-width blanks, fields
			// starting with a non-space are trimmed, fields with leading spaces keep their
			// padding.
			if (!lcCla.trim().equals("")){
	            lcxArt = lcCla.substring(0, 15);

	            if (lcxArt.trim().equals("")){
	                lcxArt = "               ";
	            }
	            else{
	                if (!lcxArt.substring(0, 1).trim().equals("")){
	                    lcxArt = lcxArt.trim();
	                }
				}
						
				lcxCli = lcCla.substring(41, 51);

				if (lcxCli.trim().equals("")){
				    lcxCli = "          ";
				}
				else{
				    if (!lcxCli.substring(0, 1).trim().equals("")){
				        lcxCli = lcxCli.trim();
				    }
				}
						
				lcxTig = MdShared.LPAD(lcCla.substring(76, 79), 3);

				if (lcxTig.trim().equals("")){
				    lcxTig = "   ";
				}
				else{
				    if (!lcxTig.substring(0, 1).trim().equals("")){
				        lcxTig = lcxTig.trim();
				    }
				}
						
				cClaA = lcCla.substring(85, 90);

				cClaC = lcCla.substring(90, 95);
				
				// Numeric slices go through StringToInteger, so a non-numeric slice is passed as
				// 0; 12 is the same order used in the query.
				oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)), StringToInteger(lcCla.substring(19, 22)), StringToInteger(lcCla.substring(22, 26)), StringToInteger(lcCla.substring(26, 29)), StringToInteger(lcCla.substring(29, 32)), StringToInteger(lcCla.substring(32, 35)), StringToInteger(lcCla.substring(35,38)), StringToInteger(lcCla.substring(38, 41)), lcxCli, StringToInteger(lcCla.substring(51,55)), StringToInteger(lcCla.substring(55, 58)), StringToInteger(lcCla.substring(58, 61)), StringToInteger(lcCla.substring(61,64)), StringToInteger(lcCla.substring(64, 67)), StringToInteger(lcCla.substring(67, 70)), StringToInteger(lcCla.substring(70, 73)), StringToInteger(lcCla.substring(73, 76)), lcxTig, StringToInteger(lcCla.substring(79, 82)), StringToInteger(lcCla.substring(82, 85)), cClaA, cClaC, 12 );
				if(oPromExt != null ){
				    piPolTip = oPromExt.getTipo();
			        pcPolCla = lcCla;
			        // E.g. Unico "1" appends the 15-character article, otherwise 15 blanks, making
			        // pcPolCla 116 characters.
			        if (oPromExt.getUnico().trim().equals("1")){
			            pcPolCla = pcPolCla + MdShared.LPAD( cCodArt, 15);
			        }
			        else{
			            pcPolCla = pcPolCla + "               ";
			        }
			    }	
			}
		}

		catch(Exception ex){
			Toast.makeText(this, "LeeCondicionesPREX"+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Form without bind arguments.
	 */
	public int ExecuteScalar(String cQuery){
		return ExecuteScalar(cQuery, null);
	}

	/**
	 * Counts result rows by walking the cursor: 0 for none, -1 if reading fails; an exception from
	 * rawQuery itself is not caught here.
	 */
	private int ExecuteScalar(String cQuery, String[] aArgs){
        int iNum = 0;

		Cursor cursor = db.rawQuery(cQuery, aArgs);
        try{
            if (cursor.moveToFirst()) {
                do {
					iNum = iNum + 1;
                } while(cursor.moveToNext());
            }
            cursor.close();
			return iNum;
        }
        catch (Exception ex){
            cursor.close();
            return (-1);
        }
	}

	/**
	 * E.g. " 012" gives 12; "1,5" becomes "1.5", which is not an integer, so 0 is returned, as for
	 * blank text.
	 */
	private int StringToInteger(String cValor){
		try {		
			int iRes = Integer.parseInt(cValor.trim().replace(",","."));
			return iRes;
		}
		catch (NumberFormatException nfe){
			return 0;
		}
	}

	/**
	 * Resets piXXRuta and, only when pcCliEnvio is "2" or "3", lists this customer's routes from
	 * ORDRUT for the address, one row per route, taking the first as current; with more than one
	 * the route spinner is shown.
	 */
	private void AveriguaRuta(String cCli, int iDE){
		String cQuery, cCod, cNom;
		int iRutas = 0;
		boolean lPrimero=false;

		try{
			piXXRuta = 0;

			if(pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")){
				// Daily-visit mode takes route names from RUTASWW, otherwise from RUTAS; both
				// queries return route, order and name in that order.
				if(plVisDiaria && pcCliEnvio.trim().equals("3")){
					cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTASWW.fcRutWNom FROM ORDRUT, RUTASWW " +
							"WHERE ORDRUT.fiOrdRuta = RUTASWW.fiRutWCod  AND ORDRUT.fcOrdCli = ? AND " +
							"ORDRUT.fiOrdDE = " + iDE + " GROUP BY ORDRUT.fiOrdRuta";
				}

				else{					
					cQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTAS.fcRutNom FROM ORDRUT, RUTAS " +
							"WHERE ORDRUT.fiOrdRuta = RUTAS.fiRutCod  AND ORDRUT.fcOrdCli = ? AND " +
							"ORDRUT.fiOrdDE = " + iDE + " GROUP BY ORDRUT.fiOrdRuta";
				}

				arrRuta.clear();

				Cursor rdr1 = db.rawQuery(cQuery, new String[]{cCli});
				if (rdr1.moveToFirst()) {
					do {
						if(!lPrimero){
							piXXRuta = rdr1.getInt(0);
							lPrimero = true;
						}
						cCod = String.format(Locale.getDefault(), "%03d",rdr1.getInt(0));
						cNom = rdr1.getString(2);
						oCombo = new Combo(cCod, cNom);
						if (oCombo != null) {
							arrRuta.add(oCombo);
						}
						iRutas = iRutas + 1;
					} while (rdr1.moveToNext());
				}
				rdr1.close();
			}

			// With one route or none the choice is implicit, so the spinner stays hidden.
			if (iRutas > 1) {
				lyRutas.setVisibility(View.VISIBLE);
				adapRut = new RutasAdapter(this, arrRuta);
				if (adapRut != null) {
					spRutas.setVisibility(View.VISIBLE);
					spRutas.setAdapter(adapRut);
					spRutas.setSelection(0);
				}
			}
		}
		catch(Exception ex){
			Toast.makeText(this, "AveriguaRuta() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}

		// The listener is attached whether or not the spinner was shown.
		spRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
									   int position, long id) {
			      RutasAdapter adap = (RutasAdapter)parentView.getAdapter();

			      // Only a change of route reruns TestPolitica, so reselecting the current route
			      // does not repeat the promotion search.
			      if(piXXRuta != Integer.parseInt(adap.getCodigo(position))){
				      piXXRuta = Integer.parseInt(adap.getCodigo(position));
				      TestPolitica();
			      }

			      piXXRuta = Integer.parseInt(adap.getCodigo(position));
            }
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });
	}
	
}
