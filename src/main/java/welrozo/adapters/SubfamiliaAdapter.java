/*
 * Fills a grid of item_subfamiliagv cells with each Subfamilia's name and image. Drawing the image
 * is delegated to LinPedListAdapter.PintaImagen, which receives the cell's image view and the
 * value of getFcSFImg.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.Subfamilia;

/**
 * Rejilla de subfamilias de una familia: imagen y nombre; el id de cada celda es el
 * codigo de la subfamilia (0 sin subfamilia, -2 ver todo).
 */
public class SubfamiliaAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Subfamilia> items;

	public SubfamiliaAdapter(Activity activity, ArrayList<Subfamilia> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The subfamily code is widened to long and used as the id, so a click handler gets the
		// code directly instead of a position. Two entries with the same code give equal ids.
		return items.get(position).getFiSSubfCod();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_subfamiliagv, null);
		Subfamilia oSub = items.get(position);
		((TextView) vi.findViewById(R.id.tvNombre)).setText(oSub.getFcSFNom() == null ? "" : oSub.getFcSFNom().trim());
		// Called on every bind, so a recycled cell gets the image for its current subfamily and
		// not the one it showed before.
		LinPedListAdapter.PintaImagen(vi.findViewById(R.id.ivImagen), oSub.getFcSFImg());
		return vi;
	}
}
