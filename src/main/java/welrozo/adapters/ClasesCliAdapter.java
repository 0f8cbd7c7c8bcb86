/*
 * Binds Clases beans to item_clasescli rows that show the class code and name, and reports plain
 * positions as row ids.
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
import welrozo.beans.Clases;

/**
 * Clases de cliente (las que tiene o las disponibles): codigo y nombre de la clase.
 */
public class ClasesCliAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Clases> items;

	public ClasesCliAdapter(Activity activity, ArrayList<Clases> items) {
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
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_clasescli, null);
		// Code and name are both trimmed before display, so neither may be null; a padded code
		// such as "A1   " shows as "A1".
		Clases oClase = items.get(position);
		((TextView) vi.findViewById(R.id.tvClase)).setText(oClase.getcClaClase().trim());
		((TextView) vi.findViewById(R.id.tvNombre)).setText(oClase.getcClaNombre().trim());
		return vi;
	}
}
