/*
 * Implements a client-search screen that returns the chosen client to the activity that started
 * it. onCreate reads saved preferences to preset the match mode and sort spinner, opens the
 * database and then loads clients in one of two ways. With no client code from the caller, the
 * Hilo task fills Lista_cliente from a CLIENTES/ENTREGA join and ActuAdapter wraps it in a
 * ClientesListAdapter that the search box filters as the user types. With a code, consultaContiene
 * or consultaEmpieza query SQL synchronously and hide the search bar behind btnVer. Tapping a row
 * puts the client's code, DE and both names into the result intent and finishes.
 */
package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import welrozo.adapters.ClientesListAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorEntrega;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.MdShared;

public class FrmConsuCli extends Activity {
	private ListView lvCliente;
	private Button btnbuscar, btncancelar, btnVer;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	/**
	 * pcCodCliDE holds the client code passed by the caller in the "Cliente" extra;
	 * consultaContiene blanks it after its first query, so the code filter applies only once.
	 */
	private String cQuery, pcCodCliDE;	
	/**
	 * cQuery and cursorCli are reused by consultaContiene and consultaEmpieza; each call replaces
	 * both with the query it just ran.
	 */
	private Cursor cursorCli;
	private Cliente oClientes;
	private Entrega oEntrega;
	private ProgressDialog progress2;

	/**
	 * Every assignment in this class sets it to false, so the consulta methods always call
	 * Oculta(true) before querying.
	 */
	private Boolean plEditText = false;
	/**
	 * Shared backing list: CargarClientes, consultaContiene and consultaEmpieza clear and refill
	 * it, and every ClientesListAdapter built here is given this same list.
	 */
	private ArrayList<Cliente> Lista_cliente = new ArrayList<Cliente>();
	/**
	 * The adapter currently on the ListView; the TextWatcher filters through it, so it must exist
	 * before the user types.
	 */
	ClientesListAdapter adapter;
	
	private EditText etbusqueda;
	
	private GestorEntrega gestorENT;
	
	private Spinner spBuscaCli, spEstadoCli;
	/**
	 * These labels are also the values the loaders compare against after trim(), so renaming one
	 * breaks its sort and search branch; the leading space on " Nombre Fiscal" is trimmed away
	 * there but is required by the exact-match getPosition calls in onCreate.
	 */
	private String[] Orden = {" Nombre Fiscal", "Codigo", "Nombre Comercial", "Direccion"};
	private String[] Estado = {"Todos", "Activos", "Inactivos"};
	private ArrayList<String> ArrOrden =new ArrayList<String>();
	private ArrayAdapter<String> OrdenAdapter;
	private ArrayList<String> ArrEstado =new ArrayList<String>();
	private ArrayAdapter<String> EstadoAdapter;
	/**
	 * Android calls OnItemSelectedListener once when a spinner is first laid out; these flags
	 * swallow that first call so the spinners do not start a second load on top of the one
	 * onCreate starts.
	 */
	private Boolean lspinner, lspinnerEs;
	private RadioButton rbEmpieza, rbContiene;
	private RadioGroup RG;
	
	private LinearLayout lyBus;
	
	/**
	 * Filled by leerShared from the "parametros" preferences; each defaults to false when its key
	 * is absent.
	 */
	private Boolean plShComienza, plShNomF, plShNomC, plShCod, plShDirecc;
	
	
	
    /**
     * Only called for configuration changes the activity is declared to handle itself; it adds
     * nothing to the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_consucli);
		
		setTitle("Buscar Cliente");
		// Callers must supply a "Cliente" string extra; trim() is called on it later, so a missing
		// extra fails, and an empty string means no preselected client.
		Bundle lObjGetBundle=this.getIntent().getExtras();
		pcCodCliDE = lObjGetBundle.getString("Cliente");		
		
		
		lyBus = (LinearLayout) findViewById(R.id.lyBus);
		
		etbusqueda = (EditText) findViewById(R.id.etbusqueda);
		// Stays disabled until Hilo's onPostExecute or btnVer enables it, so no text is filtered
		// before a list has loaded.
		etbusqueda.setEnabled(false);
		spBuscaCli = (Spinner) findViewById(R.id.spBuscarCliente);
		spEstadoCli = (Spinner) findViewById(R.id.spEstado);
		
		lvCliente = (ListView) findViewById(R.id.lvBusquedaCli);
		lvCliente.setTextFilterEnabled(true);
		
		rbEmpieza = (RadioButton) findViewById(R.id.rbEmpieza);
		rbContiene = (RadioButton) findViewById(R.id.rbContiene);
		
		btnbuscar = (Button) findViewById(R.id.btnbuscar);
		btncancelar = (Button) findViewById(R.id.btnCancelar);
		btnVer = (Button) findViewById(R.id.btnVer);
		// Hidden while the search bar is shown; Oculta(true) shows it when the search bar is
		// collapsed.
		btnVer.setVisibility(View.GONE);
		RG = (RadioGroup) findViewById(R.id.radioGroup1);
		
		progress2 = new ProgressDialog(this);
		
		// Must run before the radio buttons and spinner selection below, which read the flags it
		// sets.
		leerShared();
		
		if (plShComienza) {
			rbEmpieza.setChecked(true);
		} else {
			rbContiene.setChecked(true);
		}
		
        
		ArrOrden.addAll(Arrays.asList(Orden));  
		OrdenAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrOrden);	  
		OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBuscaCli.setAdapter(OrdenAdapter); 
		
		ArrEstado.addAll(Arrays.asList(Estado));  
		EstadoAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrEstado);	  
		EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEstadoCli.setAdapter(EstadoAdapter);  
		
		
		// If several preference flags are set, the first true one in the order fiscal name, code,
		// address, commercial name wins; if none are set the spinner stays at position 0, " Nombre
		// Fiscal".
		int iPos = OrdenAdapter.getPosition(" Nombre Fiscal");
		
		if (plShNomF) {
			iPos = OrdenAdapter.getPosition(" Nombre Fiscal");
			spBuscaCli.setSelection(iPos);					
		} else if (plShCod) {
			iPos = OrdenAdapter.getPosition("Codigo");
			spBuscaCli.setSelection(iPos);						
		} else if (plShDirecc) {
			iPos = OrdenAdapter.getPosition("Direccion");
			spBuscaCli.setSelection(iPos);							
		} else if (plShNomC) {
			iPos = OrdenAdapter.getPosition("Nombre Comercial");
			spBuscaCli.setSelection(iPos);								
		}			
		
        // Search reloads the whole list in the background with the current state filter and sort,
        // then hides the keyboard.
        btnbuscar.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) {
 				plEditText = false;
 				Hilo cargaCli = new Hilo();				
 		        cargaCli.execute();	 		        
 		        InputMethodManager iMM = (InputMethodManager) FrmConsuCli.this.
 		        		getSystemService(FrmConsuCli.INPUT_METHOD_SERVICE);
 		        iMM.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
 		        
			}
		});
		
        btncancelar.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) {
 				Cancelar();
			}
		});		
        
        // Restores the collapsed search bar and puts the cursor in the search box so the user can
        // filter the list now shown.
        btnVer.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) {
 				Oculta(false);
 				etbusqueda.setEnabled(true);
 				etbusqueda.requestFocus();
			}
		});		
        
        // Reset after the spinner adapters and selection are set, so the first selection callback
        // from layout is skipped.
        lspinner = false;
        lspinnerEs = false;		
 		
		eventosEDIT();

		// The database and GestorEntrega must be ready before either branch below runs a query.
		if (AbrirBD()==true) {
			CargaGestores();
		}
		
		// With a preselected code the query runs synchronously on the UI thread; otherwise the
		// full list loads in the background.
		if (!pcCodCliDE.trim().equals("")) {
			plEditText = false;					
			if (rbContiene.isChecked()) {
				consultaContiene("");							
			} else if (rbEmpieza.isChecked()) {
				consultaEmpieza("");								
			}			
		} else {
			Hilo cargaCli = new Hilo();				
	        cargaCli.execute();	 					
		}
		
	}
	
	/**
	 * GestorEntrega is built on the open db; if construction throws, gestorENT stays null and the
	 * exception text is shown in a toast.
	 */
	private void CargaGestores() {
		try {
			gestorENT = new GestorEntrega(db);
		} catch (Exception excp) {
			Toast.makeText(getApplicationContext(), "" + excp, Toast.LENGTH_SHORT).show();
		}						
		
	}
	
	/**
	 * Closes the database handle before the GestorBD that opened it, then ends the activity
	 * without setting a result.
	 */
	private void Salida() {
		if (db!=null) {
			db.close();	
		}			
		myBDAdapter.close();		
		finish();		
	}

		
	/**
	 * Loads the full client list off the UI thread, then rebuilds the list adapter on the UI
	 * thread.
	 */
	private class Hilo extends AsyncTask <String, Integer, Integer>  {  	
		String cEstadosp;
		String cEstadoCli="";
	
		protected void onPreExecute () {							
			
			cEstadosp = spEstadoCli.getSelectedItem().toString().trim();

			if (cEstadosp.trim().equals("Todos")) {
				cEstadoCli = "";
			} else if (cEstadosp.trim().equals("Activos")) {
				cEstadoCli = " WHERE fcCliSitu = '1' ";
			} else if (cEstadosp.trim().equals("Inactivos")) {
				cEstadoCli = " WHERE fcCliSitu = '0' ";
			}				
		}

		
		/**
		 * Any exception from CargarClientes is discarded; onPostExecute still runs and shows
		 * whatever Lista_cliente holds.
		 */
		protected Integer doInBackground(String... params) {
			try {
				CargarClientes();
			} catch (Exception e) {
			}
			
			return null;
		}
		
		/**
		 * Rebuilds the adapter over the refreshed list and enables the search box for the first
		 * time after onCreate.
		 */
		protected void onPostExecute(Integer result) {
	        try {	  	   
	        	ActuAdapter();
	        	etbusqueda.setEnabled(true);
	        } catch (Exception e) {
			}
        }
		  	
	}
	
	public void eventosEDIT() {    	
    	
		// Runs on both gaining and losing focus; the request is posted so it executes after the
		// current focus change finishes.
		etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        // mostrar el teclado
		        etbusqueda.post(new Runnable() {
	 			    @Override
	 			    public void run() {
	 			        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	 			        imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
	 			    }
	 			});
		    }
		});			
 		
		// Each key event rebuilds the adapter; returning false lets the EditText still handle the
		// key itself.
		etbusqueda.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				ActuAdapter();
				
				return false;
			}
    		
    		
    	});
		
		
		 etbusqueda.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Every text change reruns the current adapter's filter on the new text, so the
				// list narrows as the user types.
				adapter.getFilter().filter(arg0);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
	    	
	    });	 
		
		// After the skipped first callback, each new sort choice reloads the whole list through
		// Hilo.
		spBuscaCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {										
				plEditText = false;
				if (lspinner){											
					Hilo cargaCli = new Hilo();				
	 		        cargaCli.execute();	 					
				 }
				 lspinner=true;
			}
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }    
		});		
		
		// Same as the sort spinner: after the first layout callback, each state choice (all,
		// active, inactive) reloads the list.
		spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {										
				plEditText = false;
				if (lspinnerEs){
					Hilo cargaCli = new Hilo();				
	 		        cargaCli.execute();	 					
				 }
				 lspinnerEs=true;
			}
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }    
		});
		
		// Switching between "starts with" and "contains" only rebuilds the adapter over the loaded
		// list; no query runs.
		RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ActuAdapter();
			}
		});
        	
	}	
	
	/**
	 * Returns false and shows the error if the GestorBD cannot be created or cannot open a
	 * writable database; onCreate then skips CargaGestores.
	 */
	public boolean AbrirBD() {
		boolean lsalida=true;
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase(); 			
		} catch (Exception e) {
			Toast.makeText(FrmConsuCli.this, e.getMessage(), Toast.LENGTH_LONG).show();		
			lsalida=false;
		}
		
		return lsalida;		
	} 
	
	/**
	 * Rebuilds Lista_cliente from one query whose WHERE comes from the state spinner and whose
	 * ORDER BY comes from the sort spinner.
	 */
	public void CargarClientes() {
		Lista_cliente.clear();

		try {
			String cEstadoCli = "";
			String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
		
			if (cEstadosp.trim().equals("Todos")) {
				cEstadoCli = "";
			} else if (cEstadosp.trim().equals("Activos")) {
				cEstadoCli = " WHERE fcCliSitu = '1' ";
			} else if (cEstadosp.trim().equals("Inactivos")) {
				cEstadoCli = " WHERE fcCliSitu = '0' ";
			}
			
			// Trimming turns the " Nombre Fiscal" label into "Nombre Fiscal" so the first
			// comparison matches; sorting by code uses DE as a tie-breaker.
			String Orden = spBuscaCli.getSelectedItem().toString().trim();
			String cOrdenar="";
	        if (Orden.equals("Nombre Fiscal")) {
	        	cOrdenar = " order by CLIENTES.fcCliNomFis";
	        }
	        if (Orden.equals("Codigo")) {
	        	cOrdenar = " order by CLIENTES.fcCliCod ,CLIENTES.fiCliDE";
	        }
	        if (Orden.equals("Nombre Comercial")) {
	        	cOrdenar = " order by CLIENTES.fcCliNomCom";
	        }
	        if (Orden.equals("Direccion")) {
	        	cOrdenar = "order by CLIENTES.fcCliDom";
	        } 			
			
	        // The LEFT OUTER JOIN keeps clients with no ENTREGA row, whose ENTREGA columns come
	        // back null; a client with several matching ENTREGA rows appears once per row.
	        String cQuery = "SELECT  CLIENTES.fiCli_Ind, CLIENTES.fcCliCod, CLIENTES.fiCliDE ,  CLIENTES.fcCliNomFis , CLIENTES.fcCliNomCom , CLIENTES.fcCliPers , CLIENTES.fcCliCif,  CLIENTES.fcCliSig , CLIENTES.fcCliNum , CLIENTES.fcCliDom, ENTREGA.fcETSig, ENTREGA.fcETDom, ENTREGA.fcETNum  " +
					"FROM CLIENTES LEFT OUTER JOIN ENTREGA ON CLIENTES.fcCliCod= ENTREGA.fcETCod AND CLIENTES.fiCliDE= ENTREGA.fiETDE  " +
					cEstadoCli + cOrdenar;
	        	        
	        Cursor c = db.rawQuery(cQuery,null);
    		if(c.moveToFirst()) {
    			do {
    				// Reads the delivery address by column name; null values become "" so the
    				// emptiness test below cannot fail.
    				String cDomicilio = c.getString(c.getColumnIndex("fcETDom")), 
    				cSigla = c.getString(c.getColumnIndex("fcETSig")),
    				cNumero = c.getString(c.getColumnIndex("fcETNum")); 
    				
    				if (cDomicilio==null) {
    					cDomicilio="";
    				}    			
    				if (cSigla==null) {
    					cSigla="";
    				}    
    				if (cNumero==null) {
    					cNumero="";
    				}    
    				
    				// With no delivery street, the client's own address is used: column positions
    				// 7, 9 and 8 are fcCliSig, fcCliDom and fcCliNum in the SELECT list above.
    				if (cDomicilio.trim().equals("")) {
    					cSigla =c.getString(7);
    					cDomicilio= c.getString(9);
    					cNumero= c.getString(8);
    				}
    				
					// The code in column 1 is trimmed before it is stored; the other columns are
					// passed in SELECT order.
					oClientes = new Cliente(c.getInt(0), c.getString(1).trim(), c.getInt(2), c.getString(3),
							c.getString(4), c.getString(5), c.getString(6), 
							cSigla,
							cNumero,
							cDomicilio);
					
					Lista_cliente.add(oClientes);    			        			
    			} while (c.moveToNext());
    			c.close();    		
    		}
	    } catch (Exception e) {
		   Toast.makeText(FrmConsuCli.this, "rer" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
	    }
	}
	
	/**
	 * Maps the sort label to the option code the adapter takes: fiscal name 1, commercial name 2,
	 * code 3, address 4, and 1 for any other label.
	 */
	@SuppressWarnings("null")
	private void ActuAdapter() {
		// recrea el adapter de la listview segun el orden y el modo de busqueda seleccionados
		String cTexto, Orden = spBuscaCli.getSelectedItem().toString().trim();
		int iOpcion=1;
		
        if (Orden.equals("Nombre Fiscal")) {
        	iOpcion = 1;
        }
        if (Orden.equals("Codigo")) {
        	iOpcion = 3;
        }
        if (Orden.equals("Nombre Comercial")) {
        	iOpcion = 2;
        }
        if (Orden.equals("Direccion")) {
        	iOpcion = 4;
        } 		
		
		// lComienza is true for "starts with" matching and false for "contains".
		boolean lComienza=false;
		if (rbEmpieza.isChecked()) {
			lComienza=true;
		}
		
		adapter = new ClientesListAdapter(this, Lista_cliente, lComienza, iOpcion); 

		lvCliente.setAdapter(adapter);
				
		// The listener reads from the adapter passed in the callback, so it follows the adapter on
		// the ListView at the time of the tap.
		lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClientesListAdapter adapCLI = (ClientesListAdapter) parent.getAdapter();
        		String codigo = adapCLI.getCodigo(position);
        		int i = adapCLI.getDE(position);
        		String nombrefis = adapCLI.getNombreFis(position);				
        		String nombrecom = adapCLI.getNombreCom(position);								        	        		
        			        		
        		// Exit activity and return the selected value to the parent
        		Intent data = new Intent();

        		// The caller receives the client code under "codigo", the DE number under "DE" and
        		// the two names under "nombrefis" and "nombrecom".
        		data.putExtra("codigo", codigo);
        		data.putExtra("DE", i);
        		data.putExtra("nombrefis", nombrefis);
        		data.putExtra("nombrecom", nombrecom);
							
        		setResult(RESULT_OK, data);
        					
				finish();					
			}
		});
		
		// Setting the text to its own value fires the TextWatcher, which reapplies the current
		// filter to the newly built adapter; the cursor is then moved to the end.
		cTexto = etbusqueda.getText().toString();
		etbusqueda.setText(cTexto);
		etbusqueda.setSelection(etbusqueda.getText().length());
	}	
	
	/**
	 * Runs synchronously with a "contains" SQL search and shows the rows in a ClientesListAdapter
	 * built without mode or option; with empty text it lists every client matching the state
	 * filter, limited to pcCodCliDE when one is set.
	 */
	public void consultaContiene(String text) {
		String cVerDE ,cEstadoCli="";
		String[] aArgs = null;
		
		if (!plEditText)	{
			Oculta(true);
		}
		
		String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
		
		String Orden = spBuscaCli.getSelectedItem().toString().trim();
		
		// With a preselected code the state clause must start with "And" after the WHERE; for
		// example code "123" with "Activos" and fiscal-name sort runs "… WHERE fcCliCod = ?  And
		// fcCliSitu = '1' ORDER BY fcCliNomFis ASC" with the value MdShared.LPAD returns for "123"
		// and 10.
		if (!pcCodCliDE.trim().equals("")) {
			cVerDE = " WHERE fcCliCod = ? ";	
			aArgs = new String[] {MdShared.LPAD(pcCodCliDE, 10)};
			if (cEstadosp.trim().equals("Todos")) {
				cEstadoCli = "";
			} else if (cEstadosp.trim().equals("Activos")) {
				cEstadoCli = " And fcCliSitu = '1'";
			} else if (cEstadosp.trim().equals("Inactivos")) {
				cEstadoCli = " And fcCliSitu = '0'";
			}			
		} else {
			cVerDE = "";
			if (cEstadosp.trim().equals("Todos")) {
				cEstadoCli = "";
			} else if (cEstadosp.trim().equals("Activos")) {
				cEstadoCli = " WHERE fcCliSitu = '1' ";
			} else if (cEstadosp.trim().equals("Inactivos")) {
				cEstadoCli = " WHERE fcCliSitu = '0' ";
			}						
		}
		
		// A search text brings its own WHERE clause, so the state clause is switched to its "And"
		// form; the code filter is not used in the text queries.
		if (!text.equals("")) {
			if (cEstadosp.trim().equals("Todos")) {
				cEstadoCli = "";
			} else if (cEstadosp.trim().equals("Activos")) {
				cEstadoCli = " And fcCliSitu = '1'";
			} else if (cEstadosp.trim().equals("Inactivos")) {
				cEstadoCli = " And fcCliSitu = '0'";
			}									
		}		
		
		// patrones del LIKE en minusculas y mayusculas
		String[] aLike = new String[] {"%" + text.toLowerCase(Locale.getDefault()) + "%",
				"%" + text.toUpperCase(Locale.getDefault()) + "%"};
		
		// Each sort choice has two forms: empty text lists all rows sorted by that column, other
		// text searches that same column. For text "ana" the patterns are "%ana%" and "%ANA%".
		if (Orden.equals("Nombre Fiscal")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES "+cVerDE + cEstadoCli+ " ORDER BY fcCliNomFis ASC";
				cursorCli = db.rawQuery(cQuery,aArgs);
			} else {
				cQuery = "Select * From CLIENTES " +
					"where ( (LOWER(fcCliNomFis) like ?) " +
					"or (UPPER(fcCliNomFis) like ?) ) "+ cEstadoCli+ " ORDER BY fcCliNomFis ASC";
				cursorCli = db.rawQuery(cQuery,aLike);			
			}
		} else if (Orden.equals("Codigo")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli+" ORDER BY fcCliCod ASC";
				cursorCli = db.rawQuery(cQuery,aArgs);
			} else {
				cQuery = "Select * From CLIENTES " +
				"where ( (LOWER(fcCliCod) like ?) " +
				"or (UPPER(fcCliCod) like ?) )  "+ cEstadoCli + " ORDER BY fcCliCod ASC";

				cursorCli = db.rawQuery(cQuery,aLike);			
			}			
		} else if (Orden.equals("Nombre Comercial")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES " + cVerDE + cEstadoCli+ " ORDER BY fcCliNomCom ASC";
				cursorCli = db.rawQuery(cQuery,aArgs);
			} else {
				cQuery = "Select * From CLIENTES " +
						"where ( (LOWER(fcCliNomCom) like ?) " +
						"or (UPPER(fcCliNomCom) like ?) ) "+ cEstadoCli+ "  ORDER BY fcCliNomCom ASC";
				cursorCli = db.rawQuery(cQuery,aLike);				
			}						
		} else if (Orden.equals("Direccion")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES " + cVerDE+cEstadoCli+" ORDER BY fcCliDom ASC";
				cursorCli = db.rawQuery(cQuery,aArgs);
			} else {				
				// The address search joins ENTREGA on the client code only and matches the
				// delivery street, so clients without an ENTREGA row cannot be found this way.
				cQuery = "Select * From CLIENTES  , ENTREGA " +
					"where ( (LOWER(ENTREGA.fcETDom) like ?) " +
					"or (UPPER(ENTREGA.fcETDom) like ?) )  " +
					"AND CLIENTES.fcCliCod = ENTREGA.fcETCod " + cEstadoCli+ "  ORDER BY ENTREGA.fcETDom ASC";

				cursorCli = db.rawQuery(cQuery,aLike);				
			}	
		}
		
		// Cleared so that later searches from this screen are no longer limited to the caller's
		// code.
		pcCodCliDE="";
		
		Lista_cliente.clear();

		// One Cliente is built per result row; gestorENT must be non-null here.
		if(cursorCli.moveToFirst()) {
			do {
				String cSigla, cDomicilio, cNumero;
				
				// Looks up the delivery address by the client code and the DE number converted to
				// a string.
				oEntrega = gestorENT.lee(cursorCli.getString(1), String.valueOf(cursorCli.getInt(2)) );

				if (oEntrega!=null) {
					cSigla = oEntrega.getSigla();
					cDomicilio = oEntrega.getDomicilio();
					cNumero = oEntrega.getNumero();
				} else {
					// Without a delivery address the client's own address columns are read by
					// position, which depends on the column order of CLIENTES since the query uses
					// SELECT *.
					cSigla = cursorCli.getString(7);
					cDomicilio= cursorCli.getString(9);
					cNumero= cursorCli.getString(8);
				}

				
				oClientes = new Cliente(cursorCli.getInt(0), cursorCli.getString(1), cursorCli.getInt(2), cursorCli.getString(3),
						cursorCli.getString(4), cursorCli.getString(5), cursorCli.getString(6), 
						cSigla,
						cNumero,
						cDomicilio,
						null, null, null, null, 0, 0, 0, 0, 0, null, 0, 0, 0.0F, 0.0F,
						null, null, 0, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0, 0.0F, 0, null,
						null, null, null, 0, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
						0.0F, 0.0F, 0.0F) ;
				
				Lista_cliente.add(oClientes);										
			} while (cursorCli.moveToNext());
		}
		
		// This adapter is built without the match mode and option that ActuAdapter passes.
		adapter = new ClientesListAdapter(this, Lista_cliente); 

		lvCliente.setAdapter(adapter);
		
		lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClientesListAdapter adapCLI = (ClientesListAdapter) parent.getAdapter();
        		String codigo = adapCLI.getCodigo(position);
        		int i = adapCLI.getDE(position);
        		String nombrefis = adapCLI.getNombreFis(position);				
        		String nombrecom = adapCLI.getNombreCom(position);								        	        		
        			        		
        		// Exit activity and return the selected value to the parent
        		Intent data = new Intent();

        		data.putExtra("codigo", codigo);
        		data.putExtra("DE", i);
        		data.putExtra("nombrefis", nombrefis);
        		data.putExtra("nombrecom", nombrecom);
							
        		setResult(RESULT_OK, data);
        					
				finish();					
			}
		});		

	}	
	
	/**
	 * Same flow as consultaContiene but matches at the start of the column value and applies no
	 * client-code filter; pcCodCliDE is left unchanged.
	 */
	public void consultaEmpieza(String text) {
		String Orden = spBuscaCli.getSelectedItem().toString().trim();
		String cEstadoCli="";
		
		if (!plEditText)	{
			Oculta(true);
		}
		
		String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
	
		// Empty text means the state clause is the only WHERE; otherwise it is appended to the
		// LIKE clause with "And".
		if (text.equals("")) {
			
			if (cEstadosp.trim().equals("Todos")) {
				cEstadoCli = "";
			} else if (cEstadosp.trim().equals("Activos")) {
				cEstadoCli = " WHERE fcCliSitu = '1' ";
			} else if (cEstadosp.trim().equals("Inactivos")) {
				cEstadoCli = " WHERE fcCliSitu = '0' ";
			}				
		} else {
			if (cEstadosp.trim().equals("Todos")) {
				cEstadoCli = "";
			} else if (cEstadosp.trim().equals("Activos")) {
				cEstadoCli = " And fcCliSitu = '1'";
			} else if (cEstadosp.trim().equals("Inactivos")) {
				cEstadoCli = " And fcCliSitu = '0'";
			}			
		}
		
		// patrones del LIKE en minusculas y mayusculas
		String[] aLike = new String[] {text.toLowerCase(Locale.getDefault()) + "%",
				text.toUpperCase(Locale.getDefault()) + "%"};
		
		// For text "ana" the patterns are "ana%" and "ANA%", so only values beginning with the
		// text match.
		if (Orden.equals("Nombre Fiscal")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES " + cEstadoCli+" ORDER BY fcCliNomFis ASC";
				cursorCli = db.rawQuery(cQuery,null);
			} else {
				cQuery = "Select * From CLIENTES " +
						"where ( (LOWER(fcCliNomFis) like ?) " +
						"or (UPPER(fcCliNomFis) like ?) ) " + cEstadoCli+" ORDER BY fcCliNomFis ASC";
				cursorCli = db.rawQuery(cQuery,aLike);			
			}
		} else if (Orden.equals("Codigo")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES " + cEstadoCli + " ORDER BY fcCliCod ASC";
				cursorCli = db.rawQuery(cQuery,null);

			} else {
				// TRIM makes the prefix test ignore spaces around the stored code; the other
				// columns are matched untrimmed.
				cQuery = "Select * From CLIENTES " +
						"where ( (LOWER(TRIM(fcCliCod)) like ?) " +
						"or (UPPER(TRIM(fcCliCod)) like ?) ) " + cEstadoCli + " ORDER BY fcCliCod ASC";
				cursorCli = db.rawQuery(cQuery,aLike);			
			}			
		} else if (Orden.equals("Nombre Comercial")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES " + cEstadoCli + " ORDER BY fcCliNomCom ASC";
				cursorCli = db.rawQuery(cQuery,null);
			} else {
				cQuery = "Select * From CLIENTES " +
						"where ( (LOWER(fcCliNomCom) like ?) " +
						"or (UPPER(fcCliNomCom) like ?) ) " + cEstadoCli + " ORDER BY fcCliNomCom ASC";
				cursorCli = db.rawQuery(cQuery,aLike);				
			}						
		} else if (Orden.equals("Direccion")) {
			if (text.equals(""))	{
				cQuery = "Select * From CLIENTES " + cEstadoCli + " ORDER BY fcCliDom ASC";
				cursorCli = db.rawQuery(cQuery,null);
			} else {				
				// As in consultaContiene, the address search matches only clients that have a
				// matching ENTREGA row, joined on code alone.
				cQuery = "Select * From CLIENTES, ENTREGA " +
					"where ( (LOWER(ENTREGA.fcETDom) like ?) " +
					"or (UPPER(ENTREGA.fcETDom) like ?) )  " +
					"AND CLIENTES.fcCliCod = ENTREGA.fcETCod "+ cEstadoCli + " ORDER BY ENTREGA.fcETDom ASC";

				cursorCli = db.rawQuery(cQuery,aLike);				
			}	
		}		
		
		// The list is rebuilt from the new cursor; delivery addresses come from gestorENT when
		// found, else from the CLIENTES columns by position.
		Lista_cliente.clear();

		if(cursorCli.moveToFirst()) {
			do {
				String cSigla, cDomicilio, cNumero;
				
				oEntrega = gestorENT.lee(cursorCli.getString(1), String.valueOf(cursorCli.getInt(2)) );

				if (oEntrega!=null) {
					cSigla = oEntrega.getSigla();
					cDomicilio = oEntrega.getDomicilio();
					cNumero = oEntrega.getNumero();
				} else {
					cSigla = cursorCli.getString(7);
					cDomicilio= cursorCli.getString(9);
					cNumero= cursorCli.getString(8);
				}				
				
				oClientes = new Cliente(cursorCli.getInt(0), cursorCli.getString(1), cursorCli.getInt(2), cursorCli.getString(3),
						cursorCli.getString(4), cursorCli.getString(5), cursorCli.getString(6), 
						cSigla,
						cNumero,
						cDomicilio,
						null, null, null, null, 0, 0, 0, 0, 0, null, 0, 0, 0.0F, 0.0F,
						null, null, 0, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0, null, 0.0F, 0.0F, 0, 0, 0, 0.0F, 0, null,
						null, null, null, 0, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
						0.0F, 0.0F, 0.0F) ;
				
				Lista_cliente.add(oClientes);										
			} while (cursorCli.moveToNext());
		}
		
		adapter = new ClientesListAdapter(this, Lista_cliente); 

		lvCliente.setAdapter(adapter);
		
		lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClientesListAdapter adapCLI = (ClientesListAdapter) parent.getAdapter();
        		String codigo = adapCLI.getCodigo(position);
        		int i = adapCLI.getDE(position);
        		String nombrefis = adapCLI.getNombreFis(position);				
        		String nombrecom = adapCLI.getNombreCom(position);
        			        		
        		// Exit activity and return the selected value to the parent
        		Intent data = new Intent();

        		data.putExtra("codigo", codigo);
        		data.putExtra("DE", i);
        		data.putExtra("nombrefis", nombrefis);
        		data.putExtra("nombrecom", nombrecom);
							
        		setResult(RESULT_OK, data);
        					
				finish();					
			}
		});		
	}	

	private void Cancelar() { // Borra el texto introducido y la lista o, si no hay texto, sale de la pantalla
		// Leaves the screen when the box is empty or when btnVer is visible, that is, when the
		// search bar is collapsed; otherwise it empties the box, whose TextWatcher refilters, and
		// clears the shared list.
		if (etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility()==View.VISIBLE) {
			Salida();			
		} else {
			this.etbusqueda.setText("");
			Lista_cliente.clear();			
		}
	}
	
	/**
	 * true collapses the search bar, shows btnVer and hides the keyboard; false shows the search
	 * bar and hides btnVer.
	 */
	private void Oculta(boolean lEsconde) {
		if (lEsconde) {
			btnVer.setVisibility(View.VISIBLE);
			lyBus.setVisibility(View.GONE);
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);			
		} else {
			lyBus.setVisibility(View.VISIBLE);
			btnVer.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Reads the match mode and the four sort-preference flags; each absent key gives false, which
	 * selects "contains" and the default sort.
	 */
	public void leerShared() {
		SharedPreferences prefe=getSharedPreferences("parametros",MODE_PRIVATE);
		plShComienza =prefe.getBoolean("clicomienza", false);    	

		plShNomF =prefe.getBoolean("nomf", false);    	
		plShNomC =prefe.getBoolean("nomc", false);    
		plShCod =prefe.getBoolean("clicod", false);    
		plShDirecc =prefe.getBoolean("clidir", false);    		    						
	}	

}
