/*
 * Shows preload lines (Precarga) in a list, one row per item, and gives the screen the article and
 * presentation of a row by position. The units and the logistics-group quantity appear only when
 * they are non-zero.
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
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.Precarga;

/**
 * Lineas de la precarga: articulo, descripcion, cantidad pedida, unidades y cantidad en la
 * agrupacion logistica del articulo.
 */
public class LinPrecaLisAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Precarga> items;

	public LinPrecaLisAdapter(Activity activity, ArrayList<Precarga> items) {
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
		return position;
	}

	/**
	 * Article and presentation are read by position, so the caller can look up the tapped line.
	 */
	public String getArticulo(int position) {
		return items.get(position).getcArti();
	}

	public int getPress(int position) {
		return items.get(position).getiPress();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_linpreca, null);
		Precarga item = items.get(position);

		TextView tvCod = (TextView) vi.findViewById(R.id.tvCod);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
		TextView tvUnd = (TextView) vi.findViewById(R.id.tvUnd);
		TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);

		tvCod.setText(item.getcArti().trim() + "/" + String.format(Locale.getDefault(), "%03d", item.getiPress()));
		tvDes.setText(item.getcDes().trim());
		// The quantity uses the item's own decimal count; units are formatted with 0 and the
		// logistics quantity with 2.
		tvCan.setText("Cant: " + MdShared.fFormataVer(item.getdCantidad(), item.getiDeciCan()));
		// Visibility is set on every call, not only when hiding, because the row view may be
		// reused from a line that had units.
		tvUnd.setVisibility(item.getdUnidades() != 0 ? View.VISIBLE : View.GONE);
		tvUnd.setText("Und: " + MdShared.fFormataVer(item.getdUnidades(), 0));
		tvLog.setVisibility(item.getdCANLog() != 0 ? View.VISIBLE : View.GONE);
		// The label is the item's logistics group name followed by the quantity. Its text is set
		// even when the view is hidden.
		tvLog.setText(item.getcNomLog().trim() + ": " + MdShared.fFormataVer(item.getdCANLog(), 2));
		return vi;
	}
}
