/*
 * Shows reload lines (TrasLin) in a list with quantities, units, logistics group and lot. The
 * article picture can be added, drawn by LinPedListAdapter.PintaImagen. A single colour mode,
 * fixed at construction, tints every row the same way. Row ids and getLinea both return the line
 * number, and getArticulo and getPress give a row's article key by position.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.TrasLin;

/**
 * Lineas de la recarga (TrasLin): articulo, descripcion, cantidades y lote. iColor tine las filas
 * (0 todas, 1 preparadas en verde, 2 sin preparar en rojo); plSimple quita la imagen.
 */
public class LinRecaListAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<TrasLin> items;
	/**
	 * Fixed for the adapter's life, so the colour applies to every row, not to individual items.
	 */
	private final int iColor;
	private final boolean plSimple;

	public LinRecaListAdapter(Activity activity, ArrayList<TrasLin> items, int iColor, boolean plSimple) {
		this.activity = activity;
		this.items = items;
		this.iColor = iColor;
		this.plSimple = plSimple;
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
		// The id is the line number rather than the position, so it follows the line and not its
		// place in the list.
		return items.get(position).getiLin();
	}

	public int getLinea(int position) {
		return items.get(position).getiLin();
	}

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
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_linreca, null);
		TrasLin item = items.get(position);

		ImageView ivImagen = (ImageView) vi.findViewById(R.id.ivImagen);
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCod);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
		TextView tvUnd = (TextView) vi.findViewById(R.id.tvUnd);
		TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
		TextView tvLote = (TextView) vi.findViewById(R.id.tvLote);

		tvCod.setText(item.getcArti().trim() + "/" + String.format(Locale.getDefault(), "%03d", item.getiPress()));
		tvDes.setText(item.getcDes().trim());
		tvCan.setText("Cant: " + MdShared.fFormataVer(item.getdCantidad(), item.getiDeciCan()));
		// Units and the logistics quantity are shown only when non-zero. Visibility is set on
		// every call, so a reused row does not keep the previous line's state.
		tvUnd.setVisibility(item.getdUnidades() != 0 ? View.VISIBLE : View.GONE);
		tvUnd.setText("Und: " + MdShared.fFormataVer(item.getdUnidades(), 0));
		tvLog.setVisibility(item.getdCANLog() != 0 ? View.VISIBLE : View.GONE);
		tvLog.setText(item.getcNomLog().trim() + ": " + MdShared.fFormataVer(item.getdCANLog(), 2));
		// "0" sin lotes, "1" con trazabilidad y sin lote, "LOTE(x)" un lote, "MAS" varios.
		String cTrz = item.getcTrz().trim();
		// Only "0" hides the lot field; a blank code leaves the field visible with no text.
		tvLote.setVisibility(cTrz.equals("0") ? View.GONE : View.VISIBLE);
		tvLote.setText(cTrz.equals("1") ? "SIN LOTE" : cTrz);

		// Mode 0 or any other value sets transparent explicitly, so a reused row loses an earlier
		// tint.
		if (iColor == 1) vi.setBackgroundColor(Color.rgb(200, 240, 200));
		else if (iColor == 2) vi.setBackgroundColor(Color.rgb(250, 210, 210));
		else vi.setBackgroundColor(Color.TRANSPARENT);

		// plSimple hides the picture, which skips the file read and decode for each row.
		if (plSimple) {
			ivImagen.setVisibility(View.GONE);
		} else {
			ivImagen.setVisibility(View.VISIBLE);
			LinPedListAdapter.PintaImagen(ivImagen, item.getcImagen());
		}
		return vi;
	}
}
