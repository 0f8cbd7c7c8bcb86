/*
 * Binds ObjKPIDetall rows to item_kpidetall views. getView clears all three text fields, then
 * fills only those that the row's KPI type uses, choosing by the trimmed type code.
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
import welrozo.beans.MdShared;
import welrozo.beans.ObjKPIDetall;

/**
 * Detalle de un KPI; cada tipo muestra sus datos: 2 periodo, cuota y venta; 3 referencia,
 * cantidad anterior y actual; 4 cuota y venta; 5 medio y cantidad.
 */
public class KpiDetallAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<ObjKPIDetall> items;

	public KpiDetallAdapter(Activity activity, ArrayList<ObjKPIDetall> items) {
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
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_kpidetall, null);
		ObjKPIDetall oDet = items.get(position);
		TextView tvNombre = (TextView) vi.findViewById(R.id.tvNombre);
		TextView tvDato1 = (TextView) vi.findViewById(R.id.tvDato1);
		TextView tvDato2 = (TextView) vi.findViewById(R.id.tvDato2);
		// Cleared first because each type fills a different subset, and recycled rows would
		// otherwise keep old text; an unknown type gives a blank row.
		tvNombre.setText("");
		tvDato1.setText("");
		tvDato2.setText("");
		// The type code is trimmed, so a padded code such as "2 " still matches; a null code would
		// fail here.
		switch (oDet.getcKPI().trim()) {
			case "2":
				// There is no break, so type 2 sets the name from getcCan and then falls into case
				// 4, also getting cuota and venta.
				tvNombre.setText(oDet.getcCan().trim());
			case "4":
				tvDato1.setText("Cuota: " + MdShared.fFormataVer(oDet.getdCuotaMes(), 2));
				tvDato2.setText("Venta: " + MdShared.fFormataVer(oDet.getdVentaMes(), 2));
				break;
			case "3":
				tvNombre.setText(oDet.getcRef().trim());
				// Quantities here and in type 5 show no decimals, while the amounts in case 4 show
				// two.
				tvDato1.setText("Anterior: " + MdShared.fFormataVer(oDet.getdCanAnt(), 0));
				tvDato2.setText("Actual: " + MdShared.fFormataVer(oDet.getdCanAct(), 0));
				break;
			case "5":
				tvNombre.setText(oDet.getcMed().trim());
				// Type 5 fills only the first data field; the second stays blank.
				tvDato1.setText(MdShared.fFormataVer(oDet.getdCan(), 0));
				break;
		}
		return vi;
	}
}
