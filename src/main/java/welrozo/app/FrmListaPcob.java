/*
 * Shows a list of pending-collection documents received as a serialized list in the "arrapcob"
 * intent extra. It reuses the inventory screen layout, hides the total, sets the title and binds
 * the list through the inner PendCobAdapter, which shows each document's name, due date and days
 * overdue.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.beans.PenCobro;

public class FrmListaPcob extends Activity {
	private TextView tvTitulo, tvTotal;
	private Button btnSalir;
	private ListView listView1;
	private PenCobro oPenCobro;
	
	private ArrayList<PenCobro> lista_pendcob = new ArrayList<PenCobro>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the inventory layout, so the same view ids are looked up here.
		setContentView(R.layout.pantalla_listainven);

		Bundle extras;
		extras = getIntent().getExtras();
		// The list comes ready-built from the caller; this screen only displays it.
		lista_pendcob = (ArrayList<PenCobro>) getIntent().getSerializableExtra("arrapcob");
		tvTitulo = (TextView)findViewById (R.id.tvTitulo);
		tvTotal = (TextView)findViewById (R.id.tvTotal);
		tvTotal.setVisibility(View.GONE);
		tvTitulo.setText("Documentos");

		listView1 = (ListView)findViewById (R.id.listView1);
		btnSalir = (Button)findViewById (R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    finish();
            }
		});  

		DocPend();
	}

	private void DocPend(){
            PendCobAdapter adapter = new PendCobAdapter(this,lista_pendcob); 
            listView1.setAdapter(adapter);
	}
	
	
	public class PendCobAdapter extends BaseAdapter{
		protected Activity activity;
	    protected ArrayList<PenCobro> ArrPenCob;
	    
	    public PendCobAdapter(Activity activity, ArrayList<PenCobro> arrpcob) {
	        this.activity = activity;
	        ArrPenCob = arrpcob;
	    }
	    
	    @Override
	    public int getCount() {
	        return ArrPenCob.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return ArrPenCob.get(position);
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        // The item id is the document's own index, not its position in the list.
	        return ArrPenCob.get(position).getInd();
	    }
	     
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			PenCobro oPCob;
			View vi = view;
			
			try{		
				oPCob = ArrPenCob.get(position);
				// A recycled row view is reused; a new one is inflated only when none is given.
				if(view == null)
				{
					LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            	vi = inflater.inflate(R.layout.item_compleprom, null); 
	            }
				
				TextView    tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);
				// The row layout's quantity fields are reused to hold the due date and the days
				// overdue.
				TextView    tvfechaVto = (TextView) vi.findViewById(R.id.tvcantidad);
				TextView    tvDiasVencidos = (TextView) vi.findViewById(R.id.tvcantidadFalt);
				TextView    textView1 = (TextView) vi.findViewById(R.id.textView1);
				TextView    textView2 = (TextView) vi.findViewById(R.id.textView2);
				
				tvDescripcion.setText(oPCob.getDoc());
				tvfechaVto.setText(oPCob.getFevto()); 
				// Concatenating with an empty string turns the day count into text before it is
				// set.
				tvDiasVencidos.setText(oPCob.getiDias() + "");
				textView1.setText("Fecha Vencimiento:");
				textView2.setText("Dias vencido: ");
				
		
	        	return vi;
			}
			catch (Exception e)
	        {
	            // On error the message and stack trace are printed, and the row view is returned
	            // with whatever had already been filled in.
	            System.err.println("Error occured: "+e.getMessage());
	            e.printStackTrace();
	        }		
			
			
			return vi;
		}	
	}
}
