/*
 * Renders EmisorTRZ lots in item_soap rows. Each row shows the lot, the quantity formatted with
 * the lot's own number of decimals, an optional line with the grouping name, grouping count and
 * remainder, and whichever of four dates are filled. The row id comes from each lot's getInd, so
 * it follows the lot rather than its position.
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
import welrozo.beans.EmisorTRZ;
import welrozo.beans.MdShared;

/**
 * Lotes de un articulo (almacen central o camion): lote, cantidad con su reparto en
 * agrupaciones logisticas y resto, y fechas. El id de cada fila es el indice del lote.
 */
public class SoapAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<EmisorTRZ> items;

	public SoapAdapter(Activity activity, ArrayList<EmisorTRZ> items) {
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
		return items.get(position).getInd();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_soap, null);
		EmisorTRZ item = items.get(position);

		TextView tvLote = (TextView) vi.findViewById(R.id.tvLote);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCantidad);
		TextView tvAgru = (TextView) vi.findViewById(R.id.tvAgru);
		TextView tvFechas = (TextView) vi.findViewById(R.id.tvFechas);

		tvLote.setText(item.getLote().trim());
		// The decimal count comes from the lot itself, so quantities in different units can show
		// different precision in the same list.
		tvCan.setText(MdShared.fFormataVer(item.getCan(), item.getDeciCan()));
		// The grouping line is hidden first because a recycled row may still show it from an
		// earlier lot. It is made visible again only when getAgru is nonzero.
		tvAgru.setVisibility(View.GONE);
		if (item.getAgru() != 0) {
			tvAgru.setVisibility(View.VISIBLE);
			// %.0f rounds to whole units, and the remainder is appended only when nonzero. For
			// example, name "CAJA", grouping 3 and remainder 5 give "CAJA: 3   Resto: 5"; with
			// remainder 0 the text is just "CAJA: 3".
			String cAgru = item.getNomAgru().trim() + ": " + String.format(Locale.getDefault(), "%.0f", item.getAgru());
			if (item.getResto() != 0)
				cAgru = cAgru + "   Resto: " + String.format(Locale.getDefault(), "%.0f", item.getResto());
			tvAgru.setText(cAgru);
		}
		// Each filled date adds its label and value plus two spaces, and blank dates are skipped.
		// The final trim removes the trailing separator, so a lot with only caducidad shows "Cad:
		// value". None of the four getters may return null.
		String cFechas = "";
		if (!item.getFecCad().trim().equals("")) cFechas += "Cad: " + item.getFecCad().trim() + "  ";
		if (!item.getFecCon().trim().equals("")) cFechas += "Con: " + item.getFecCon().trim() + "  ";
		if (!item.getFecEnv().trim().equals("")) cFechas += "Env: " + item.getFecEnv().trim() + "  ";
		if (!item.getFecFab().trim().equals("")) cFechas += "Fab: " + item.getFecFab().trim();
		tvFechas.setText(cFechas.trim());
		return vi;
	}
}
