/*
 * Lists Combo entries in rows built from item_lvprom. Each row shows the entry's name as its
 * description and its code in one of two places, chosen by the plTarifas flag. getCodigo lets the
 * hosting screen read a row's code by position without casting getItem.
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
import welrozo.beans.Combo;

public class ListViewPromAdapter extends BaseAdapter{

	protected Activity activity;
	protected ArrayList<Combo> arrAgProm ;

	/**
	 * When set, the code goes into the visible tariff-name field instead of the promotion-code
	 * field.
	 */
	private boolean plTarifas = false;

	public ListViewPromAdapter(Activity activity, ArrayList<Combo> agProm ) {
		this.activity = activity;
		this.arrAgProm = agProm; 
	}

	public ListViewPromAdapter(Activity activity, ArrayList<Combo> agProm , boolean lTarifa) {
		this.activity = activity;
		this.arrAgProm = agProm;
		this.plTarifas = lTarifa;
	}

	@Override
	public int getCount() {
		return arrAgProm.size();
	}

	public String getCodigo(int position) {
		return arrAgProm.get(position).getCod();
		
	}
	@Override
	public Object getItem(int position) {
		return arrAgProm.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers should use the position or getCodigo.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		   View vi = contentView;
		    try {			
			    if (contentView == null) {
			    	LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        	vi = inf.inflate(R.layout.item_lvprom, null);
			    }
			    
				TextView tvCodigoPromocion = (TextView) vi.findViewById(R.id.tvCodigoProm);
				// The promotion-code view is hidden on every call, so in the non-tariff case the
				// code is written into a view that stays hidden.
				tvCodigoPromocion.setVisibility(View.GONE);

				// The branch depends only on the constructor flag, so every row of one adapter
				// takes the same path, even on recycled views.
				if ( this.plTarifas ){

					TextView tvNomTarifa = (TextView) vi.findViewById(R.id.tvNomTarifa);
					tvNomTarifa.setVisibility(View.VISIBLE);
					tvNomTarifa.setText(arrAgProm.get(position).getCod());

				}else {

					tvCodigoPromocion.setText(arrAgProm.get(position).getCod());
				}

				TextView tvDescripcionPromocion = (TextView) vi.findViewById(R.id.tvDescProm);
				tvDescripcionPromocion.setText(arrAgProm.get(position).getNom());

		    }catch (Exception e) {
		    	    // Any binding error shows a short toast with a fixed message, and the view is
		    	    // returned as it stands.
		    	    Toast.makeText(activity, "" + "Error (AdaptadorAgruProm)", Toast.LENGTH_SHORT).show();
		    }
		     
			return vi;
	}

}
