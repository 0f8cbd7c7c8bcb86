/*
 * Shows a list of ComboArt entries, one row per entry, built from item_lvean. Each row shows the
 * entry's name and a line made of its trimmed code, a slash and its presentation.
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

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.ComboArt;

public class ListViewArticulosEanAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<ComboArt> arrEAN ;
	
	public ListViewArticulosEanAdapter(Activity activity, ArrayList<ComboArt> arrEAN ) {
		this.activity = activity;
		this.arrEAN = arrEAN; 
	}

	@Override
	public int getCount() {
		return arrEAN.size();
	}

	@Override
	public ComboArt getItem(int position) {
		return arrEAN.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must work from the position, not the id.
		return 0;
	}	
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		   View vi = contentView;

		    try {			
			    if (contentView == null) {
			    	LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					// The row is inflated only when no recycled view is passed in. Otherwise the
					// old view's two text fields are overwritten.
					vi = inf.inflate(R.layout.item_lvean, null);
			    }
			   			    
			    TextView tvDescEAN = (TextView) vi.findViewById(R.id.tvDescEAN);
			    TextView tvCodEan  = (TextView) vi.findViewById(R.id.tvCodEan);
			    tvDescEAN.setText(arrEAN.get(position).getNom());
			    // For example, code "1234 " with presentation 2 shows as "1234/2".
			    tvCodEan.setText(arrEAN.get(position).getCod().trim() + "/" + arrEAN.get(position).getPress());

		    }catch (Exception e) {
		    	    // Any failure during binding shows a short toast with a fixed message, and the
		    	    // possibly unfilled view is returned.
		    	    Toast.makeText(activity, "" + "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
		    }
		     
			return vi;
	}
	
	



}
