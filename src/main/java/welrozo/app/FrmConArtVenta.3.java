package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.Articulo;

/**
 * Article search for sales: wires up the search box, the spinners and the radio buttons so that
 * they run the article queries, and handles the catalogue and database setup.
 */
public class FrmConArtVenta extends Activity {
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private String cQuery, cbusqueda;
	private Button btnFiltros;
	private EditText etbusqueda;
	private Spinner spBusArt, spEstadoCli;
	private ListView lvArt;
	private Boolean lspinner,lspinnerEs;
	private ArtListAdapter adapter;
	private RadioGroup RG;
	private RadioButton rbcontiene,rbempieza;
	private boolean plCata, plExi;
	private int piFabricante,piTabNego,piTabDestaNeg;
	private int icodResp = 1;
	private Boolean plEdittext= false;
	
	private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>();
	private boolean plExiAviso = false;
	
	
		private void listviewnew(){
			// A new adapter is built on each call, picking up the current plExiAviso value along
			// with Lista_articulo2.
			adapter = new ArtListAdapter(this, Lista_articulo2, plExiAviso);
			lvArt.setAdapter(adapter);
		}	
		
		/**
		 * plExi is true only when ArtiDAT holds at least one row. Any query failure counts as no
		 * stock data, so searches fall back to the queries without P.
		 */
		private void TestExistencias() {
			boolean lHay = false;
			
			try {
				String cQuery = "SELECT fdDATCan, fdDATPreU, fdDATPreC FROM ArtiDAT ";
				Cursor rdr = db.rawQuery(cQuery, null);
				if (rdr.moveToFirst())
					lHay = true;
				rdr.close();
			} catch (Exception e) {
				lHay = false;
			}
			
			plExi = lHay;
		}	
		private void Salida() {
				
			// The keyboard is hidden before finish() so it does not stay open over the previous
			// screen.
			try {
				final View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// db is null when AbrirBD failed before getWritableDatabase returned.
				if (db != null)
					db.close();
				myBDAdapter.close();
				finish();
			} catch (Exception e) {
				finish();
			}
		}
	
		public void eventosEDIT() {
			etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					    @Override
					    public void onFocusChange(View v, boolean hasFocus) {
					        // Posting defers showing the keyboard until the focus change has been
					        // applied. It runs on every focus change, losing focus as well as
					        // gaining it.
					        etbusqueda.post(new Runnable() {
					            @Override
					            public void run() {
					                //Keyboard force open
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
					            }
					        });
					    }
					});
			
		etbusqueda.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					plEdittext = false;
					
				   // If the event is a key-up event on the "enter" button
				   if ((event.getAction() == KeyEvent.ACTION_UP) &&
				       (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				      
				    	// With stock data (plExi) the P queries run. Otherwise the plain query
				    	// runs only when piTabNego is 0 and piTabDestaNeg is not 1, and
				    	// piFabricante -1 picks the variant without Fab. Any other combination
				    	// goes to Negociados, whose second and third arguments carry "contains"
				    	// and "starts with".
				    	if (rbcontiene.isChecked()){
				    	  if (plExi)
				    	     if (piTabNego==0 && piTabDestaNeg!=1)
				    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
				    	     else
				    	     Negociados(plExi,true,false);
						  else
				    		 if (piTabNego==0 && piTabDestaNeg!=1)
				    			 if  (piFabricante==-1)
				    				 consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
				    			 else
				    				 consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
				    		 else
				    			 Negociados(plExi,true,false);
						} else if (rbempieza.isChecked()){
						  if (plExi)
							 if (piTabNego==0 && piTabDestaNeg!=1)
							    consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
 				    	     else   
							 Negociados(plExi,false,true);
						  else
							 if (piTabNego==0 && piTabDestaNeg!=1)
								 if  (piFabricante==-1)
		   		    				 consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
			    			     else
			    				 consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
							 else
							 Negociados(plExi,false,true);
						}
				    	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				        inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
				   }
				   // Returning false lets the EditText still handle the key itself, including
				   // Enter.
				   return false;
				}
				});
			
		spBusArt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
					plEdittext = false;
					// The first selection event only arms lspinner and runs no query. Android
					// fires onItemSelected once when the spinner is first laid out, so without
					// this the screen would search before the user picks anything.
					if (lspinner) {
						if (rbcontiene.isChecked()){
							if (plExi)
							if (piTabNego==0 && piTabDestaNeg!=1)
					    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
					    	     else
					    	     Negociados(plExi,true,false);
							else
							if (piTabNego==0 && piTabDestaNeg!=1)
							    if  (piFabricante==-1)
		    				       consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
							    else
								   consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
							else
								Negociados(plExi,true,false);
						} else if (rbempieza.isChecked()){
							if (plExi)
								if (piTabNego==0 && piTabDestaNeg!=1)
							      consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								else
								Negociados(plExi,false,true);
							else
								if (piTabNego==0 && piTabDestaNeg!=1)
									if  (piFabricante==-1)
								       consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");								
									else
								       consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
								else
								Negociados(plExi,false,true);
						}
					}
					lspinner = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}

				});

			spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					plEdittext = false;
					// Same one-shot guard as spBusArt, using its own flag so each spinner skips
					// only its own initial event.
					if (lspinnerEs) {
						if (rbcontiene.isChecked()){
							if (plExi)
							if (piTabNego==0 && piTabDestaNeg!=1)
					    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
					    	     else
					    	     Negociados(plExi,true,false);						
							else
							if (piTabNego==0 && piTabDestaNeg!=1)
							    if  (piFabricante==-1)
		    				       consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");																
							    else
	    				           consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");	
							else
								Negociados(plExi,true,false);
						} else if (rbempieza.isChecked()){
							if (plExi)
								if (piTabNego==0 && piTabDestaNeg!=1)
							      consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								else
								Negociados(plExi,false,true);							
					  	    else
								if (piTabNego==0 && piTabDestaNeg!=1)
									if  (piFabricante==-1)
								       consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								    else
								       consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");	
								else
								Negociados(plExi,false,true);
						}
					}
					lspinnerEs = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
				});

			RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup arg0, int id) {
					// Every search trigger resets plEdittext to false, the same as the key and
					// spinner handlers.
					plEdittext = false;
					if (rbcontiene.isChecked()){
						if (plExi)
						if (piTabNego==0 && piTabDestaNeg!=1)
				    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
				    	     else
				    	     Negociados(plExi,true,false);			    	     
						else							
						if (piTabNego==0 && piTabDestaNeg!=1)
						  if  (piFabricante==-1)
		  				     consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");				    		  															
						  else
	  				         consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");	
						else
							Negociados(plExi,true,false);							 
					} else if (rbempieza.isChecked()){
						if (plExi)
							if (piTabNego==0 && piTabDestaNeg!=1)
						      consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
							else
							Negociados(plExi,false,true);							 
				  	    else
							if (piTabNego==0 && piTabDestaNeg!=1)
								if  (piFabricante==-1)
							       consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								else
								   consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
							else
							Negociados(plExi,false,true);							 
					}
				}
				});
						
			btnFiltros.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						consultaCatalogo();
					}
				});
		}
	
	public void consultaCatalogo(){
		try {
			plCata = true;
			SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
			// commit() writes synchronously, so both flags are stored before FrmCatalogo is
			// started.
			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", true).commit();
			Intent in=new Intent(this, FrmCatalogo.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
			bundle.putInt("filtro", 1);
			in.putExtras(bundle);
			// icodResp is the request code. onActivityResult ignores every result, so nothing
			// comes back from the catalogue.
			startActivityForResult(in, icodResp);

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Returns false and shows the exception text when the helper cannot open the database. Callers
	 * must check the result before using db.
	 */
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
}
