/*
 * Adapts Combo entries for a spinner using item_combo rows. getItem returns the Combo itself.
 * getCodigo and getNombre let the caller read the code or name at a selected position without
 * casting.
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
 * Spinner de Combo: muestra el nombre y devuelve el codigo de la posicion elegida.
 */
public class ComboAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Combo> arrCombo;

	public ComboAdapter(Activity activity, ArrayList<Combo> arrCombo) {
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
		// Ids are positions; the Combo code is only available through getCodigo.
		return position;
	}

	public String getCodigo(int position) {
		return arrCombo.get(position).getCod();
	}

	public String getNombre(int position) {
		return arrCombo.get(position).getNom();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A recycled view is reused, and its name is always overwritten.
		View vi = contentView;
		if (contentView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_combo, null);
		TextView tvNombre = (TextView) vi.findViewById(R.id.tvNombre);
		tvNombre.setText(arrCombo.get(position).getNom());
		return vi;
	}
}
