/*
 * Lets the user reorder the clients visited on a route for one weekday, and saves the new order to
 * the local SQLite database. onCreate opens the database, builds the GestorGeneral, GestorCliente
 * and GestorOrdenDia helpers and reads the general settings. It then fills the day and route
 * spinners and wires the listeners. Each spinner change reloads the list through CargalvClientes
 * into a new OrdVisitaAdapter. Rows move by long-press drag and drop, or by tapping a row and
 * entering a new position in DialogoOrdVisita; both set plModificado. Every save path here first
 * deletes the route/day rows with borraRuta, then rewrites every adapter row with positions 1..n.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import welrozo.adapters.IncilinAdapter;
import welrozo.adapters.OrdVisitaAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorOrdenDia;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.OrdenDia;
import welrozo.uti.DialogoOrdVisita;
import welrozo.uti.DialogoOrdVisita.myOnClickListener;

public class FrmOrdVisitas extends Activity {

	private IncilinAdapter adapRut;
	Context context;	
	private GestorBD myBDAdapter;
    private SQLiteDatabase db;
	private GestorCliente gesCliente;
	private GestorOrdenDia gesOrdDia;
	
	private GestorGeneral gestorGEN;
	private General oGeneral;
	
	public myOnClickListener myListener;
	
	private Cliente oCliente;
	
	private ListView lvruta;
	
	Spinner spDias;
	Spinner spRut;
	private ArrayAdapter<String> DiasAdapter;	
	private String pcShLicencia;
	private String pcShEmpresa;
	private String pcShDelegacion;
	
	private String pcCliEnvio;
	private String pcDia;
	private String pcRuta;
	
	/**
	 * Set in onCreate when the third character of getFun() is "1" and getSelCli() is "3";
	 * CargaSpRut then reads routes from RUTASWW instead of RUTAS.
	 */
	private boolean plVisDiaria;
	/**
	 * True until the first route-spinner callback, which only records pcRuta and skips loading the
	 * list.
	 */
	private boolean plInicio = true;
	/**
	 * Set by drag drops and dialog moves, and cleared after a successful save. While set, a
	 * spinner change saves first and the exit button asks for confirmation.
	 */
	private boolean plModificado = false;
	/**
	 * Set when a drag starts and cleared once the move is applied, so a DROP followed by
	 * DRAG_ENDED moves the row only once.
	 */
	private boolean plYaCambio = false;
	/**
	 * Day position whose list was last loaded; starting at -1 makes the first day selection always
	 * load.
	 */
	private int piPosAnt = -1;
	private Button btnSalir;
	private Button btnAceptar;
	
	/**
	 * Drag start index, stored as one less than the row under the pointer; piPosfin is the row
	 * under the drop point.
	 */
	private int piPosIni ;
	private int piPosfin ;
	
	OrdVisitaAdapter adapter;
	/**
	 * Row that was tapped, used as the source row when the dialog returns a new position.
	 */
	private int piOldOrd;  
	
	ArrayList<OrdenDia> datos;
	private final ArrayList<Combo> arrRut = new ArrayList<Combo>();
	/**
	 * Display order starts on Monday; the day listener maps these positions to the day codes used
	 * in queries.
	 */
	private final String[] pcDias = new String[] {"Lunes","Martes","Miercoles","Jueves","Viernes","Sabado","Domingo"};
	private final ArrayList<String> ArrDias = new ArrayList<String>();
	
	private Combo oCombo;
		
	private Dialog customDialog = null;
	private Handler handler = null;
	
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_ordvisita);
		
		spDias = (Spinner)findViewById(R.id.spdia);		
		spRut = (Spinner)findViewById(R.id.spinner1);
		btnSalir = (Button)findViewById(R.id.btnSalir);		
		btnAceptar = (Button)findViewById(R.id.btnOk);
				
		lvruta = (ListView)findViewById(R.id.lvordruta);
		
		progress = new ProgressDialog(this);
		
		spDias.setVisibility(View.GONE);		
		
		if(AbrirBD()){			
			CargaGestores();
			leeParametros();
			
			if(CargaGenerales()){
		        
				pcCliEnvio  = oGeneral.getSelCli();
				
				//Si se visitan todos los dias
				if(oGeneral.getFun().substring(2, 3).trim().equals("1") && pcCliEnvio.trim().equals("3")){
					plVisDiaria = true;
				}

				// Both spinners get adapters and a selection before Eventos attaches listeners, so
				// their first selection callbacks drive the first list load.
				cargarSpDias();
				spDias.setVisibility(View.VISIBLE);							
				CargaSpRut();
				
		        Eventos();
		        
		        if(oGeneral.getSelCli().trim().equals("2")){}
		        else{
		        	if(oGeneral.getSelCli().trim().equals("3")){}	        	
		        }
			}
		}		
		
		btnSalir.setOnClickListener( new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(plModificado){
					DialogoAviso("Orden Ruta", "Perderemos los Cambios", "¿Confirma Abandonar?", true);					
				}else{
					Salida();					
				}
			}
		});		
		
		btnAceptar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Deletes the stored order for the current route and day before the background
				// task writes every row again with positions 1..n.
				gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);
				new GrabarNueOrd().execute(new String[0]);
			}
		});
	}
	
	private void Eventos() {

		// Cuando se hace click en un elemento de la lista
		lvruta.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View vi,
					int position, long arg3) {
				// The dialog reports back through myListener, which calls cierredialogo with the
				// number the user typed.
				DialogoOrdVisita cdd= new DialogoOrdVisita(FrmOrdVisitas.this, myListener);
				piOldOrd = position;
			  
				// Passes the row count as the highest position the dialog should offer.
				cdd.piUltimo = adapter.getCount();
				//Buscamos el nombre del cliente seleccionado
				cdd.pcNomFis = adapter.getcNomFis(position);
				cdd.piOldOrd = piOldOrd;
								
				cdd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				cdd.show();
			}
		});
		
		spRut.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {				
				// Reads the Combo for the new selection, but pcRuta still holds the old route
				// here.
				oCombo = (Combo) spRut.getSelectedItem();
				
				//Verificar si se ha movido antes de cambiar de Ruta
				if(plModificado){
					// Saves the pending order under the old route and day before pcRuta changes;
					// doing this after the assignment would write it to the wrong route.
					gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);
					grabar();					
				}
				
				//Cambia datos
				pcRuta = oCombo.getCod();
				// On the first callback the list is not loaded; the day spinner's first selection
				// (position differs from -1) loads it instead.
				if(!plInicio){
					CargalvClientes(Integer.parseInt(pcRuta),pcDia);
				}
				plInicio = false;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
		
		spDias.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {				
				if(plModificado){
					// Pending changes are written under the old pcDia before the day code changes.
					gesOrdDia.borraRuta(Integer.parseInt(pcRuta), pcDia);
					grabar();					
				}
				
				if(position != piPosAnt){
					// Maps Monday-first positions to codes with Sunday as "1": position 0 (Lunes)
					// gives "2", position 6 (Domingo) gives "1".
					if(position==0){ pcDia = "2"; piPosAnt = 0;	}
					if(position==1){ pcDia = "3"; piPosAnt = 1;	}
					if(position==2){ pcDia = "4"; piPosAnt = 2;	}
					if(position==3){ pcDia = "5"; piPosAnt = 3;	}
					if(position==4){ pcDia = "6"; piPosAnt = 4; }
					if(position==5){ pcDia = "7"; piPosAnt = 5; }
					if(position==6){ pcDia = "1"; piPosAnt = 6; }
					CargalvClientes(Integer.parseInt(pcRuta),pcDia);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
		
		// Created here in Eventos, so the listener exists before any row tap can open the dialog.
		myListener = new myOnClickListener() {
			@Override
			public void finDialogo(int iInd, String cRes, int iNewOrd) {
				cierredialogo(iInd, cRes, iNewOrd);
			}
		};
		
		//PARA PODER HACER EL DRAG AND DROP DE LA LISTA ListView
		lvruta.setOnItemLongClickListener(new OnItemLongClickListener() {		    
	        @Override
	        public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Create a new ClipData.
				// This is done in two steps to provide clarity. The convenience method
				// ClipData.newPlainText() can create a plain text ClipData in one step.

				// Create a new ClipData.Item from the view's tag
				ClipData.Item item = new ClipData.Item(v.getTag().toString());

				// Create a new ClipData using the tag as a label, the plain text MIME type, and
				// the already-created item. This will create a new ClipDescription object within the
				// ClipData, and set its MIME type entry to "text/plain"
				String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
				ClipData dragData = new ClipData(v.getTag().toString(), mimeTypes, item);

				// Instantiates the drag shadow builder.
				View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

				// Starts the drag

				v.startDrag(dragData,  // the data to be dragged
							myShadow,  // the drag shadow builder
							null,      // no need to use local data
							0          // flags (not used, set to 0)
				);
				return true;
	
			}
		});
	
		lvruta.setOnDragListener(new OnDragListener() {	  
			@Override
			public boolean onDrag(View v, DragEvent event) {
				
				int action = event.getAction();
				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED: //1
					//Obtenemos la posicion inicial del elemento a seleccionar
					int xIni = (int)event.getX();
					int yIni = (int)event.getY();
					piPosIni = lvruta.pointToPosition(xIni, yIni );
					piPosIni --;
					
					plYaCambio = true;
					
					break;
		        case DragEvent.ACTION_DRAG_LOCATION: //2
		        case DragEvent.ACTION_DRAG_ENTERED:  //5
		        case DragEvent.ACTION_DRAG_EXITED:   //6
			        int x = (int)event.getX();
		            int y = (int)event.getY();
		            
		            int iPosActu = lvruta.pointToPosition(x, y);
		            
		            // Auto-scrolls one row past the pointer: down when the pointer is below the
		            // first visible row, otherwise up.
		            if(iPosActu > lvruta.getFirstVisiblePosition()){
		    			lvruta.smoothScrollToPosition(iPosActu + 1 );
		    		}else{
		    			lvruta.smoothScrollToPosition(iPosActu - 1);
		    		}

		            break;
		            
		        // DRAG_ENDED and DROP have no break, so after recording the end row they fall into
		        // the default branch that applies the move.
		        case DragEvent.ACTION_DRAG_ENDED: //4
		        case DragEvent.ACTION_DROP:      //3
		            //Obtenemos la posicion final del elemento a posicionar
		            int xfin = (int)event.getX();
		            int yfin = (int)event.getY();
					piPosfin = lvruta.pointToPosition(xfin, yfin );

					//dejamos caer el elemento en la nueva posicion.
		            
				default:
					try {
						// Applies the move only while plYaCambio is still set, then clears it so
						// the second of DROP and DRAG_ENDED does nothing.
						if (piPosIni > -1 && piPosfin > -1){
				            if(plYaCambio){
								adapter.onDrop(piPosIni, piPosfin);
								adapter.notifyDataSetChanged();

								plYaCambio = false;
							}
						}else if(plYaCambio){
							// A negative start index moves the row from position 0. For example, a
							// drag starting on row 0 is stored as -1 and ends up here.
							piPosIni = 0;
							if (piPosIni > -1 && piPosfin > -1){
					            adapter.onDrop(piPosIni, piPosfin);
								adapter.notifyDataSetChanged();
							}
						}

						// Marks the list as modified whenever a drop or drag end is handled
						// without an exception, even if no row moved.
						plModificado = true;

					} catch(Exception e){
						lvruta.refreshDrawableState();
						Aviso("Error Al cambiar Orden");
					}
					break;
				}
				return true;
			}
		});
	}
	
	private void cierredialogo(int iInd, String cRes, int iNewOrd) {		
		try {	
			if(cRes.trim().equals("YES")){
				int iInput;
				
				// The dialog number is 1-based. With 5 rows, entering 5 gives index 4 (last row),
				// 6 gives 5 and is rejected, and 0 or below moves the row to the top.
				iInput 	= iNewOrd - 1;

				// datos is the list built by the last CargalvClientes, so its size is the row
				// count.
				int iUltPos = datos.size() - 1;
				
				if(iInput > iUltPos){
					Aviso("Fuera de rango");					
				}
				else{
					if(iInput < 0){
						adapter.onDrop(piOldOrd, 0);
						adapter.notifyDataSetChanged();
					}else{
						adapter.onDrop(piOldOrd, iInput);
						adapter.notifyDataSetChanged();
					}
					
					plModificado = true;
				}
			}
		}catch(Exception e){
			Aviso("Error Al cambiar Orden");
		}
	}

	private void CargaSpRut() {

		try {
	      String cCod = "";
	      String cNom = "";
	      int iPos = 0;
	      String cQuery;
	      // Columna del nombre de la ruta segun la tabla
	      int iColNom;
	      
	      // RUTASWW keeps the route name in column 1 and RUTAS in column 2; column 0 is the
	      // numeric code in both.
	      if(pcCliEnvio.trim().equals("3") && plVisDiaria){
	    	  cQuery = "SELECT * FROM RUTASWW ORDER BY fiRutWCod";
	    	  iColNom = 1;
	      }else{
	    	  cQuery = "SELECT * FROM RUTAS ORDER BY fiRutCod, fiRutOrd";
	    	  iColNom = 2;
	      }
		      
		  Cursor rdr1 = db.rawQuery(cQuery, null);
		  if (rdr1.moveToFirst()) {
			do {
				// Pads the code to three digits, so 7 becomes "007"; Integer.parseInt later turns
				// it back into 7.
				cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
				cNom = rdr1.getString(iColNom);
				// guardo el Cod y el Nombre en un array
				oCombo = new Combo(cCod, cNom.trim());
				if (oCombo != null){
					arrRut.add(oCombo); 
				}
				iPos++;
			 } while (rdr1.moveToNext());
		  }
		rdr1.close();

		// The spinner shows routes in query order, and selecting position 0 makes the first route
		// the initial one.
		adapRut = new IncilinAdapter(this, arrRut);
		//muestro la lista de rutas, cargando en su adaptador el array rutas
		if (adapRut != null){
			spRut.setAdapter(adapRut);	
			spRut.setSelection(0);
		}
		
		}catch(Exception e){
			Aviso("Error cargando rutas");
		}	
	}
	
	private void CargalvClientes(int iruta, String cDia) {

		try {

			datos = new ArrayList<OrdenDia>();		
			String cQuery;
			int iOrdRuta = 0;
			String cDias ="";
			int iOrdOrden = 0;
			String cOrdCli = "";
			int iOrdDE = 0;
			String cFreq="";

			String cNomCom = "";
			String cNomFis = "";
			String cDireccion = "";
			String cSigla = "";
			int    iBaja = 0;
					
			// Joins each OrdenDia row to its ORDRUT entry by route, client and delivery address to
			// get the frequency. Grouping by client and address lists each pair once, ordered by
			// stored position.
			cQuery = "SELECT OrdenDia.fiOrdDiaRuta, OrdenDia.fcOrdDiaDia, OrdenDia.fiOrdDiaOrden, OrdenDia.fcOrdDiaCliente, OrdenDia.fiOrdDiaDirEnvio, OrdenDia.fcOrdDiaModificado, ORDRUT.fcOrdFreq FROM OrdenDia, ORDRUT WHERE OrdenDia.fiOrdDiaRuta =" + iruta + " AND OrdenDia.fcOrdDiaDia = '" + cDia + "' AND OrdenDia.fiOrdDiaRuta = ORDRUT.fiOrdRuta AND OrdenDia.fcOrdDiaCliente = ORDRUT.fcOrdCli AND OrdenDia.fiOrdDiaDirEnvio = ORDRUT.fiOrdDE GROUP BY fcOrdDiaCliente,fiOrdDiaDirEnvio  ORDER BY fiOrdDiaOrden ";
			Cursor cr = db.rawQuery(cQuery, null);

			if (cr.moveToFirst()) {
				do {
					iOrdRuta = cr.getInt(0);
					cDias = cr.getString(1);
				    iOrdOrden = cr.getInt(2);
				    cOrdCli = cr.getString(3);
				    iOrdDE = cr.getInt(4);
				    cFreq = cr.getString(6);
					// A client missing from the active lookup is read with leeClienteBaja and
					// given baja status 2; otherwise the status comes from parsing getSiTu().
					oCliente = gesCliente.leeCliente(cOrdCli,String.valueOf(iOrdDE));
					if(oCliente != null){
						 cNomFis = oCliente.getNomFis();
						 cNomCom = oCliente.getNomCom();
						 cDireccion = oCliente.getDomicilio();
						 cSigla = oCliente.getSigla();
						 iBaja = Integer.parseInt(oCliente.getSiTu());
					}else{
						oCliente = gesCliente.leeClienteBaja(cOrdCli,String.valueOf(iOrdDE));
						cNomFis = oCliente.getNomFis();
						cNomCom = oCliente.getNomCom();
						cDireccion = oCliente.getDomicilio();
						cSigla = oCliente.getSigla();
						iBaja = 2;
					}

					//Colocamos datos
					datos.add(new OrdenDia(iOrdRuta, cDias , iOrdOrden, cOrdCli, iOrdDE, cNomFis, cNomCom, cDireccion, cSigla, iBaja, cFreq));

				} while (cr.moveToNext());
			}
			
	  	    // A new adapter is created on every load, so drag and dialog moves and saves always
	  	    // act on the list for the current route and day.
	  	    adapter = new OrdVisitaAdapter(this,datos);
	  	    lvruta.setAdapter(adapter);
			cr.close();
	  	    
		}catch(Exception e){
			System.out.println(""+e);
			Aviso("Error cargando Clientes");
		}
	}
	
	/**
	 * Background save used by the OK button, with a non-cancelable progress dialog shown until the
	 * list is reloaded.
	 */
	private class GrabarNueOrd extends AsyncTask<String, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			progress.setTitle("Guardando cambios..");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);	
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			try {
				
				// Writes each row's 1-based position with the modified flag "1", keeping route,
				// client and address from the adapter.
				for(int i = 0; i < adapter.getCount(); i++){
		
					int PosNew = i + 1;
					int iRuta = adapter.getiRuta(i);
					String cCliente = adapter.getcCodigo(i);
					int iDirEnvio = adapter.getiDE(i);
					String cModificado = "1";
				
					gesOrdDia.GrabaOrdenRuta(iRuta, pcDia, PosNew,  cCliente, iDirEnvio, cModificado);
				}
				
				} catch (Exception e) {
					// El aviso se muestra en el hilo de la interfaz
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Aviso("Error al Grabar nuevo Orden");
						}
					});
				}
			
			// The result is ignored; onPostExecute only clears the flag and reloads the list.
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			// Runs on the UI thread and reloads from the database, so the list shows what was
			// actually stored.
			plModificado = false;
			CargalvClientes(Integer.parseInt(pcRuta),pcDia);						
			progress.dismiss();
		}
	}
	
	/**
	 * Synchronous version of the save used before switching route or day; the callers delete the
	 * old rows first.
	 */
	private void grabar() {
	
		try {
			
			for(int i = 0; i < adapter.getCount(); i++){
				
				int PosNew = i + 1;
				int iRuta = adapter.getiRuta(i);
				String cCliente = adapter.getcCodigo(i);
				int iDirEnvio = adapter.getiDE(i);
				String cModificado = "1";
				
				gesOrdDia.GrabaOrdenRuta(iRuta, pcDia, PosNew,  cCliente, iDirEnvio, cModificado);
			}
		
			// Reached only if every row was written; on an exception the flag stays set.
			plModificado = false;
		
		} catch (Exception e) {
			Aviso("Error al Grabar nuevo Orden");
		}
		
	}
	
	public boolean AbrirBD(){

        try {
             myBDAdapter = new GestorBD(this);
             // A failure here shows the message and returns false, so onCreate skips all loading
             // and wiring except the two buttons.
             db = myBDAdapter.getWritableDatabase();
             return true;
         }catch(Exception e){
             Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
             return false;
         }	
	}
	
	private void CargaGestores() {
		
		try {
			gestorGEN = new GestorGeneral(db);
			gesCliente = new GestorCliente(db);
			gesOrdDia = new GestorOrdenDia(db);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "" +  e, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private boolean CargaGenerales() {

		try {
			
			// Reads the single general-settings record; the caller uses it for getSelCli() and
			// getFun().
			oGeneral = gestorGEN.leeGeneral();
			return true;

	        } 
		catch(Exception e) {
	             // display the error
	             Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	             return false;
	        }
	}	
	
	private void cargarSpDias() {
		// Appends the day names to the list the adapter shows.
		ArrDias.addAll(Arrays.asList(pcDias));
		DiasAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, ArrDias);
		DiasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDias.setAdapter(DiasAdapter);
		spDias.setSelection(0);		
	}	
	
	public void leeParametros()
	{ 
		// Missing preference keys default to empty strings.
		SharedPreferences prefe = getSharedPreferences(
        									"parametros", Context.MODE_PRIVATE);        
        pcShLicencia    = prefe.getString("licencia", "");
        pcShEmpresa     = prefe.getString("empresa", "");
        pcShDelegacion  = prefe.getString("delegacion", "");        
    }
	
	private void Salida() {
        // Closes the database and its helper before finishing the activity.
        if (db != null){
        	db.close();
        }
        myBDAdapter.close();
        finish();		
	}
	
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {

		if(lYesNo){
			// Throwing from handleMessage escapes the nested Looper.loop below, which catches it,
			// so DialogoAviso returns only after the "No" button sends a message.
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		customDialog = new Dialog(FrmOrdVisitas.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		
		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);  
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);		
		
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.VISIBLE);
		lybtAcep.setVisibility(View.GONE);
		
		Button btn_no = (Button) customDialog.findViewById(R.id.btNo);
		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Posts the message that ends the nested loop, then closes the dialog.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		Button btn_si = (Button) customDialog.findViewById(R.id.btSi);
		btn_si.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// "Yes" closes the database and finishes the activity without saving pending
				// changes.
				Salida();
			}
		});
		
		customDialog.show();
		if(lYesNo){
			try{
				// Runs a nested message loop so the caller waits here until the handler throws.
				Looper.loop();
			}catch(RuntimeException e2){}
		}
	}
	
	
	public void Aviso(String cMensaje){

		// Modal alert with a single button that closes it; the caller keeps running after show().
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Norvelta)");
				
		builder.setMessage(cMensaje);
		builder.setCancelable(false);		

		builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				 });
       
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
}
