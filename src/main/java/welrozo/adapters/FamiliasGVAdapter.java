/*
 * Fills a GridView from Familias beans. Each item_familiasgv cell gets the trimmed family name.
 * The cell's image view and the family's image value are passed to LinPedListAdapter.PintaImagen,
 * which is also used by that adapter.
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
import welrozo.beans.Familias;

/**
 * Rejilla de familias (o marcas) del catalogo: imagen y nombre; el id de cada celda es el
 * codigo de la familia.
 */
public class FamiliasGVAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Familias> items;

	public FamiliasGVAdapter(Activity activity, ArrayList<Familias> items) {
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
		// The family code is the id, so a grid click listener gets the code directly.
		return items.get(position).getFiFamCod();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_familiasgv, null);
		// A null family name shows as empty rather than failing on trim.
		Familias oFam = items.get(position);
		((TextView) vi.findViewById(R.id.tvNombre)).setText(oFam.getFcFamNom() == null ? "" : oFam.getFcFamNom().trim());
		// This runs on every bind, recycled cells included, so the image view is always handed
		// this family's value.
		LinPedListAdapter.PintaImagen(vi.findViewById(R.id.ivImagen), oFam.getFcFamImg());
		return vi;
	}
}
