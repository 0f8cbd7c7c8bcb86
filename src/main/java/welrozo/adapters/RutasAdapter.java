/*
 * Feeds Combo entries (route code and name) into item_rutas rows for an adapter view. getCodigo
 * maps a selected position back to its route code. Row ids are positions.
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
import welrozo.beans.Combo;

/**
 * Spinner de las rutas del cliente: muestra codigo y nombre de la ruta.
 */
public class RutasAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Combo> arrCombo;

	public RutasAdapter(Activity activity, ArrayList<Combo> arrCombo) {
		this.activity = activity;
		this.arrCombo = arrCombo;
	}

	@Override
	public int getCount() {
		return arrCombo.size();
	}

	@Override
	public Object getItem(int position) {
		return arrCombo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the code exactly as stored, untrimmed. A caller comparing it with trimmed codes must
	 * trim it first.
	 */
	public String getCodigo(int position) {
		return arrCombo.get(position).getCod();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;
		// A recycled view keeps its old text until the two setText calls below replace it. Unlike
		// the other adapters, the values are not trimmed, so any padding shows as stored.
		if (contentView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_rutas, null);
		TextView tvNombre = (TextView) vi.findViewById(R.id.tvNombre);
		TextView tvCodigo = (TextView) vi.findViewById(R.id.tvCodigo);
		tvCodigo.setText(arrCombo.get(position).getCod());
		tvNombre.setText(arrCombo.get(position).getNom());
		return vi;
	}
}
