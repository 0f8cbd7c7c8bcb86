/*
 * Builds the configuration menu from six parallel arrays: titles, two description lines, active
 * and inactive image ids, and an activation flag. The count comes from opcion, so every other
 * array must be at least as long, or getView and isEnabled throw. isEnabled drives both the list's
 * click blocking and the choice of image and text state in getView.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welrozo.app.R;

/**
 * Opciones del menu de configuracion. Cada opcion lleva su imagen activa o inactiva segun
 * activados (1 activa, 0 inactiva); las inactivas no se pueden pulsar.
 */
public class menuconfigAdapter extends BaseAdapter {

	protected Activity activity;
	private final String[] opcion;
	private final String[] des1;
	private final String[] des2;
	private final Integer[] imageIdA;
	private final Integer[] imageIdD;
	private final Integer[] activados;

	public menuconfigAdapter(Activity activity, String[] opcion, String[] des1, String[] des2,
			Integer[] imageIdA, Integer[] imageIdD, Integer[] activados) {
		this.activity = activity;
		this.opcion = opcion;
		this.des1 = des1;
		this.des2 = des2;
		this.imageIdA = imageIdA;
		this.imageIdD = imageIdD;
		this.activados = activados;
	}

	@Override
	public int getCount() {
		return opcion.length;
	}

	@Override
	public Object getItem(int position) {
		return opcion[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled row by row instead of treating every
		// row as clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only a flag of exactly 1 enables a row; 0 or any other value disables it. A null element
		// throws when it is unboxed for the comparison.
		return activados[position] == 1;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;
		if (contentView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_menuconfig, null);
		ImageView ivOpcion = (ImageView) vi.findViewById(R.id.ivOpcion);
		TextView tvOpcion = (TextView) vi.findViewById(R.id.tvOpcion);
		TextView tvDes1 = (TextView) vi.findViewById(R.id.tvDes1);
		TextView tvDes2 = (TextView) vi.findViewById(R.id.tvDes2);
		boolean lActivo = isEnabled(position);
		// The image array is picked per row from the same isEnabled result, so the picture and the
		// clickability never disagree.
		ivOpcion.setImageResource(lActivo ? imageIdA[position] : imageIdD[position]);
		tvOpcion.setText(opcion[position]);
		tvDes1.setText(des1[position]);
		tvDes2.setText(des2[position]);
		// The texts are marked enabled or disabled every time, so a recycled row does not keep the
		// state of the option it showed before.
		tvOpcion.setEnabled(lActivo);
		tvDes1.setEnabled(lActivo);
		tvDes2.setEnabled(lActivo);
		return vi;
	}
}
