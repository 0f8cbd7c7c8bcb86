/*
 * Shows ListadoSimple entries as one line of text per row in item_simple. It is distinct from
 * android.widget.SimpleAdapter, which other screens import under the same simple name.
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
import welrozo.beans.ListadoSimple;

/**
 * Listado simple: una linea de texto por fila.
 */
public class SimpleAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<ListadoSimple> lista;

	public SimpleAdapter(Activity activity, ArrayList<ListadoSimple> lista) {
		this.activity = activity;
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's own getInd value, not its position. An item click therefore
		// receives that index, and it stays with the entry if the list is reordered. Two entries
		// with the same index give equal ids.
		return lista.get(position).getInd();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;
		if (contentView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_simple, null);
		TextView tvTexto = (TextView) vi.findViewById(R.id.tvTexto);
		tvTexto.setText(lista.get(position).getTexto());
		return vi;
	}
}
