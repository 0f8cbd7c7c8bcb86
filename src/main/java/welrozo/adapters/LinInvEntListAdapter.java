/*
 * Lists a manufacturer's articles during inventory entry, one row per Inventa, and lets the screen
 * read a row's article and presentation by position. setSiInventariado marks an item as counted in
 * the shared list and asks the list to redraw. The row then turns green without reloading the
 * data.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.Inventa;
import welrozo.beans.MdShared;

/**
 * Articulos del fabricante en la entrada de inventario: ubicacion, articulo, descripcion y lo
 * contado. Los ya inventariados (iSiInventa 1) van en verde.
 */
public class LinInvEntListAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Inventa> items;

	public LinInvEntListAdapter(Activity activity, ArrayList<Inventa> items) {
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

	public String getArticulo(int position) {
		return items.get(position).getcCodigo();
	}

	public int getPress(int position) {
		return items.get(position).getiPrese();
	}

	public void setSiInventariado(int position, int iSiInventa) {
		items.get(position).setiSiInventa(iSiInventa);
		// Without this call the list keeps its drawn rows, and the new mark shows only after some
		// later redraw.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lininventlist, null);
		Inventa item = items.get(position);

		TextView tvUbica = (TextView) vi.findViewById(R.id.tvUbica);
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCod);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
		TextView tvUnd = (TextView) vi.findViewById(R.id.tvUnd);

		// A null location shows as empty instead of failing on trim.
		tvUbica.setText(item.getcUbicacion() == null ? "" : item.getcUbicacion().trim());
		tvCod.setText(item.getcCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", item.getiPrese()));
		tvDes.setText(item.getcDes().trim());
		tvCan.setText("Cant: " + MdShared.fFormataVer(item.getdCan(), item.getiDeciCan()));
		// Units appear only when non-zero. The text is still set, so the hidden view always holds
		// the current item's value.
		tvUnd.setVisibility(item.getdUnd() != 0 ? View.VISIBLE : View.GONE);
		tvUnd.setText("Und: " + MdShared.fFormataVer(item.getdUnd(), 0));
		// Rows not yet counted get a transparent background, since a recycled view could still be
		// green.
		vi.setBackgroundColor(item.getiSiInventa() == 1 ? Color.rgb(200, 240, 200) : Color.TRANSPARENT);
		return vi;
	}
}
