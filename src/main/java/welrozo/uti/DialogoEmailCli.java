/*
 * Lets the user pick a client email address from the local database and returns it through
 * Acotaciones.finDialogoCC. onCreate hides the OK button and wires cancel. Then CargaClientes
 * opens the database, loads every client that has an email row into Lista_cliente and binds the
 * list. Tapping a row reports that row's email with true and dismisses the dialog, while cancel
 * reports an empty string with false.
 */
package welrozo.uti;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.adapters.CliEmailAdapter;
import welrozo.app.R;
import welrozo.bbdd.GestorBD;
import welrozo.beans.ClienteEmail;

public class DialogoEmailCli extends Dialog implements android.view.View.OnClickListener {

	private GestorBD myBDAdapter;
	public SQLiteDatabase db;
	private Cursor cursorCli;
	private ListView lvCliente;
	public Activity c;
	
	public Acotaciones myListener;
	
	private Button btnOK, btnCancelar;
	
	private String pcEmail = "";
	
	private ClienteEmail oClientes;
	
	private ArrayList<ClienteEmail> Lista_cliente = new ArrayList<ClienteEmail>();
	
	public DialogoEmailCli(Activity a, Acotaciones myclick) {
		super(a);
		
		this.c=a;
		this.myListener=myclick;
		
	}
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialogo_buscacliemail);
	    
	    lvCliente = (ListView) findViewById(R.id.lvCliente);	    
	    
	    //ocultamos el botón Aceptar
	    this.btnOK = (Button) findViewById(R.id.btnaceptar);
	    // Hidden because the choice is made by tapping a row, and nothing here makes the button
	    // visible.
	    this.btnOK.setVisibility(View.GONE);
	    
	    //definimos la acción sobre el botón cancelar
	    this.btnCancelar = (Button) findViewById(R.id.btncancelar);
	    this.btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				myListener.finDialogoCC("", false);

				dismiss();

			}
		});
	    
	    CargaClientes();
	    
	    Eventos();
	    
	  }
	
	/**
	 * Opens its own database connection, reads the join into Lista_cliente, and closes both the
	 * cursor and the helper before binding the adapter.
	 */
	public void CargaClientes() {
		
		this.AbrirBD();
		
		// The inner join on code and DE keeps only clients that have at least one CLIMAIL row. A
		// client with two addresses yields two rows.
		String cQuery =	"SELECT CLIENTES.fiCli_Ind, CLIENTES.fcCliCod, CLIENTES.fiCliDE, CLIENTES.fcCliNomFis, " +
						" CLIENTES.fcCliNomCom, CLIENTES.fcCliPers, CLIENTES.fcCliCif, CLIMAIL.fcEMmail " +
						"FROM CLIMAIL inner join CLIENTES on (CLIMAIL.fcEMCod = CLIENTES.fcCliCod and CLIMAIL.fiEMDE = CLIENTES.fiCliDE)";

		cursorCli = db.rawQuery(cQuery, null);
		
		// Cleared first, so a repeated call replaces the list instead of appending to it.
		Lista_cliente.clear();		
		if (cursorCli.moveToFirst()){
				
		    do {		    	
		    	
		    	oClientes = new ClienteEmail(cursorCli.getInt(0), cursorCli.getString(1), cursorCli.getInt(2), cursorCli.getString(3), 
		    											 cursorCli.getString(4) , cursorCli.getString(5), cursorCli.getString(6), cursorCli.getString(7));		    	
	
		    	Lista_cliente.add(oClientes);
		    	
		    } while (cursorCli.moveToNext()); 
		    
		} else {
		
			// When there are no rows, a single placeholder entry with index -1 puts the message in
			// the fiscal-name position, so the list is not blank.
			oClientes = new ClienteEmail(-1, "", 0, "No hay clientes con email", "" , "", "", "");		    	

	    	Lista_cliente.add(oClientes);
	    	
		}
		
        cursorCli.close();
        myBDAdapter.close();
        CliEmailAdapter adapter = new CliEmailAdapter(c, Lista_cliente);
        lvCliente.setAdapter(adapter);
        lvCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CliEmailAdapter adapCLI = (CliEmailAdapter) parent.getAdapter();
				
				// The adapter resolves the email for the tapped position. The result is reported
				// as selected and the dialog closes.
				pcEmail = adapCLI.getEmailCli(position);
				
				myListener.finDialogoCC(pcEmail, true);
				
				dismiss();				

				
			}
		});
        
    
	}
	
	private void Eventos() {
		
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Creates a new GestorBD and takes a writable database from it. On failure it shows the
	 * exception message as a toast and returns false, and db keeps its previous value.
	 */
	public boolean AbrirBD() {

		try {

			myBDAdapter=new GestorBD(getContext());			
			db=myBDAdapter.getWritableDatabase();

			return true;

		} catch (Exception e) {
			
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}
	
	 public interface Acotaciones {
	        public void finDialogoCC(String pcEmail, boolean plSeleccionado);
	 }
	
}
