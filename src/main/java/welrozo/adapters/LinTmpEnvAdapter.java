/*
 * Shows the packaging lines of a document (TmpEnvase), one row per item. Each row has the
 * delivered, exchanged, deposited and sold quantities, the unit price, the deposit fee and the
 * amount. Every field is written on each call and none is hidden, so a recycled row needs no
 * reset.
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
import welrozo.beans.TmpEnvase;

/**
 * Envases del documento: lo entregado, cambiado, dejado en deposito y vendido, con precio,
 * fianza e importe.
 */
public class LinTmpEnvAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<TmpEnvase> items;

	public LinTmpEnvAdapter(Activity activity, ArrayList<TmpEnvase> items) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lintmpenv, null);
		TmpEnvase item = items.get(position);
		// Quantities use the item's quantity decimals, while price and deposit fee use its price
		// decimals, and the amount always uses 2. The amount is read from the item, not computed
		// from quantity and price.
		int iDeciCan = item.getiDeciCan();
		int iDeciPre = item.getiDeciPre();

		((TextView) vi.findViewById(R.id.tvCod)).setText(item.getcCod().trim() + "/" + String.format(Locale.getDefault(), "%03d", item.getiPres()));
		((TextView) vi.findViewById(R.id.tvDes)).setText(item.getcDes().trim());
		((TextView) vi.findViewById(R.id.tvEnt)).setText("Ent: " + MdShared.fFormataVer(item.getdCanEnt(), iDeciCan));
		((TextView) vi.findViewById(R.id.tvCamb)).setText("Camb: " + MdShared.fFormataVer(item.getdCanCamb(), iDeciCan));
		((TextView) vi.findViewById(R.id.tvDepo)).setText("Dep: " + MdShared.fFormataVer(item.getdCanDepo(), iDeciCan));
		((TextView) vi.findViewById(R.id.tvVenta)).setText("Vta: " + MdShared.fFormataVer(item.getdCanVenta(), iDeciCan));
		((TextView) vi.findViewById(R.id.tvPrecio)).setText("Pre: " + MdShared.fFormataVer(item.getdPrecio(), iDeciPre));
		((TextView) vi.findViewById(R.id.tvFianza)).setText("Fian: " + MdShared.fFormataVer(item.getdFianza(), iDeciPre));
		((TextView) vi.findViewById(R.id.tvImpo)).setText("Imp: " + MdShared.fFormataVer(item.getdImpo(), 2));
		return vi;
	}
}
