/*
 * Binds a list of AvisosLista beans to ListView rows built from item_avisoslista, one text line
 * per notice. The list is kept by reference, so changes the caller makes show up after
 * notifyDataSetChanged.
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
import welrozo.beans.AvisosLista;

/**
 * Avisos del cliente, uno por fila con su texto; la pantalla abre el de cada tipo al pulsarlo.
 */
public class AvisosListaAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<AvisosLista> items;

	public AvisosListaAdapter(Activity activity, ArrayList<AvisosLista> items) {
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
		// The row id is the bean's own id, not its position, so click listeners receive that id.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused when one is offered. Its text is always reset below, so no
		// stale notice survives.
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_avisoslista, null);
		((TextView) vi.findViewById(R.id.tvTexto)).setText(items.get(position).getTexto());
		return vi;
	}
}
