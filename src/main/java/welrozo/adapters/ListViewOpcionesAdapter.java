/*
 * Turns an array of option strings into list rows built from item_opcion, putting each string in
 * the row's description text.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import welrozo.app.R;

public class ListViewOpcionesAdapter extends BaseAdapter {

	protected Activity activity;
	/**
	 * Held by reference. getCount reads its length on every call, so changing entries in place
	 * changes the rows the next time they are bound.
	 */
	protected String[] arrOpciones;
	
	public ListViewOpcionesAdapter(Activity activity, String[] arrOpciones) {
		this.activity = activity;
		this.arrOpciones = arrOpciones; 
	}

	@Override
	public int getCount() {
		return arrOpciones.length;
	}

	@Override
	public String getItem(int position) {
		return arrOpciones[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the position is the only way to tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		   View vi = contentView;
		    try {			
			    if (contentView == null) {
			    	LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        vi = inf.inflate(R.layout.item_opcion, null);
			    }
			   			    
			    TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);	   
			    tvDescripcion.setText(arrOpciones[position]);
			    
		   }catch (Exception e) {
		    	    // Binding errors show a short toast with a fixed message, and the view is
		    	    // returned as it stands.
		    	    Toast.makeText(activity, "" + "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
		    }
		     
			return vi;
	}
}
