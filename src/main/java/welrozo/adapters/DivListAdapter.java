/*
 * Binds Divisiones to item_divlist rows for a spinner. Each row shows the division name and
 * reports the division code as its id, so a selection listener can read the code from the id
 * argument.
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
import welrozo.beans.Divisiones;

/**
 * Spinner de divisiones del catalogo: muestra el nombre; el id de cada fila es el codigo de la
 * division.
 */
public class DivListAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Divisiones> items;

	public DivListAdapter(Activity activity, ArrayList<Divisiones> items) {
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
		// The code, not the position, is the id, so the spinner's getSelectedItemId returns it.
		return items.get(position).getFiDivCod();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_divlist, null);
		// A null name shows as empty instead of failing on trim.
		String cNom = items.get(position).getFcInlNom();
		((TextView) vi.findViewById(R.id.tvNombre)).setText(cNom == null ? "" : cNom.trim());
		return vi;
	}
}
