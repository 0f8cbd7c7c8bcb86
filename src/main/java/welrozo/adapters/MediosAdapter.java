/*
 * Shows a list of Medios beans in item_medios rows, each with its code, model and name. The
 * adapter keeps the caller's list itself rather than a copy, so changes made to that list appear
 * once the list view is told to refresh.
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
import welrozo.beans.Medios;

/**
 * Medios cedidos al cliente: codigo, modelo y nombre.
 */
public class MediosAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Medios> items;

	public MediosAdapter(Activity activity, ArrayList<Medios> items) {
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
		// The row id is only the position, so it changes whenever items are inserted or removed
		// before that row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is, which is safe because all three texts are overwritten
		// below. Each getter must return non-null, since trim() on null throws.
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_medios, null);
		Medios oMedio = items.get(position);
		((TextView) vi.findViewById(R.id.tvCodigo)).setText(oMedio.getCod().trim());
		((TextView) vi.findViewById(R.id.tvModelo)).setText(oMedio.getMode().trim());
		((TextView) vi.findViewById(R.id.tvNombre)).setText(oMedio.getNom().trim());
		return vi;
	}
}
