/*
 * Binds KittArt tiers to item_kittdes rows, and getView paints each tier from its own state. The
 * position getters let the caller read a tier's state, gift code, presentation, quantity and
 * description without casting getItem.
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
import welrozo.beans.KittArt;
import welrozo.beans.MdShared;

/**
 * Regalos por tramos de un kit: desde que importe vale el tramo, lo que falta para llegar, el
 * articulo y la cantidad regalada. Los tramos conseguidos (1) van en verde y los demas en gris;
 * el regalo elegido lleva una estrella.
 */
public class KittDesAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<KittArt> items;

	public KittDesAdapter(Activity activity, ArrayList<KittArt> items) {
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
	 * These accessors return raw bean values, untrimmed, for the row at that position.
	 */
	public int getConseguido(int position) { return items.get(position).getiConseguido(); }
	public int getElejido(int position) { return items.get(position).getiElejido(); }
	public String getCodK(int position) { return items.get(position).getcCodK(); }
	public int getPresK(int position) { return items.get(position).getiPresK(); }
	public float getCan(int position) { return items.get(position).getdCan(); }
	public String getDes(int position) { return items.get(position).getcDes(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_kittdes, null);
		// The star shows only when iElejido is 1 and is cleared otherwise, so recycled rows lose
		// it. Code and presentation join with a slash and zero padding, e.g. "K10" and 5 give
		// "K10/005". The gift quantity uses the tier's own decimal count, while the threshold uses
		// two.
		KittArt oKit = items.get(position);
		((TextView) vi.findViewById(R.id.tvEstrella)).setText(oKit.getiElejido() == 1 ? "\u2605" : "");
		((TextView) vi.findViewById(R.id.tvCod)).setText(oKit.getcCodK().trim() + "/" + String.format(Locale.getDefault(), "%03d", oKit.getiPresK()));
		((TextView) vi.findViewById(R.id.tvDes)).setText(oKit.getcDes() == null ? "" : oKit.getcDes().trim());
		((TextView) vi.findViewById(R.id.tvCan)).setText("Regalo: " + MdShared.fFormataVer(oKit.getdCan(), oKit.getiDeciCan()));
		((TextView) vi.findViewById(R.id.tvDesde)).setText("Desde: " + MdShared.fFormataVer(oKit.getdDesde(), 2));
		TextView tvFalta = (TextView) vi.findViewById(R.id.tvFalta);
		// "Falta" shows only while dValor is above 0 and is hidden at 0 or below.
		tvFalta.setVisibility(oKit.getdValor() > 0 ? View.VISIBLE : View.GONE);
		tvFalta.setText("Falta: " + MdShared.fFormataVer(oKit.getdValor(), 2));
		// The background is set in every branch: 1 is light green, 0 or 2 light gray, and any
		// other value transparent. Recycled rows therefore never keep an old colour.
		if (oKit.getiConseguido() == 1) vi.setBackgroundColor(Color.rgb(200, 240, 200));
		else if (oKit.getiConseguido() == 0 || oKit.getiConseguido() == 2) vi.setBackgroundColor(Color.LTGRAY);
		else vi.setBackgroundColor(Color.TRANSPARENT);
		return vi;
	}
}
