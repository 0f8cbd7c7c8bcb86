/*
 * Binds Combo entries to item_combosimple rows for a spinner. getItem returns the name string, so
 * the spinner's getSelectedItem yields text rather than a Combo. Codes are never exposed.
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
 * Spinner de respuestas de encuesta: muestra y devuelve el texto de cada opcion.
 */
public class ComboAdapterSimple extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Combo> arrCombo;

	public ComboAdapterSimple(Activity activity, ArrayList<Combo> arrCombo) {
		this.activity = activity;
		this.arrCombo = arrCombo;
	}

	@Override
	public int getCount() {
		return arrCombo.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the String name, not the Combo, so code that casts the selected item must expect
		// a String.
		return arrCombo.get(position).getNom();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Gives the same value as getItem, already typed as String.
	 */
	public String getNombre(int position) {
		return arrCombo.get(position).getNom();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;
		if (contentView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_combosimple, null);
		TextView tvNombre = (TextView) vi.findViewById(R.id.tvNombre);
		tvNombre.setText(arrCombo.get(position).getNom());
		return vi;
	}
}
