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
import welrozo.beans.OrdenDia;

/**
 * Orden de visita de una ruta y dia: la posicion en la lista es el orden. Cada fila lleva como
 * tag el codigo del cliente (el arrastre de la pantalla lo usa) y va en gris si el cliente esta
 * inactivo o en rojo si esta de baja. onDrop mueve un cliente de una posicion a otra.
 */
public class OrdVisitaAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<OrdenDia> items;

	public OrdVisitaAdapter(Activity activity, ArrayList<OrdenDia> items) {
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

	public int getiRuta(int position) {
		return items.get(position).getiRuta();
	}

	public String getcCodigo(int position) {
		return items.get(position).getcCodigo();
	}

	public int getiDE(int position) {
		return items.get(position).getiDE();
	}

	public String getcNomFis(int position) {
		return items.get(position).getcNomFis();
	}

	public void onDrop(int iDesde, int iHasta) {
		OrdenDia oOrd = items.remove(iDesde);
		items.add(iHasta, oOrd);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_ordvisita, null);
		OrdenDia oOrd = items.get(position);
		vi.setTag(oOrd.getcCodigo());
		((TextView) vi.findViewById(R.id.tvOrden)).setText(String.valueOf(position + 1));
		((TextView) vi.findViewById(R.id.tvCodigo)).setText(oOrd.getcCodigo().trim() + "-" + String.format(Locale.getDefault(), "%03d", oOrd.getiDE()));
		((TextView) vi.findViewById(R.id.tvFreq)).setText("(" + oOrd.getcFreq().trim() + ")");
		((TextView) vi.findViewById(R.id.tvNomFis)).setText(oOrd.getcNomFis().trim());
		((TextView) vi.findViewById(R.id.tvNomCom)).setText(oOrd.getcNomCom().trim());
		((TextView) vi.findViewById(R.id.tvDireccion)).setText((oOrd.getcSigla().trim() + " " + oOrd.getcDireccion().trim()).trim());
		if (oOrd.getiBaja() == 2) vi.setBackgroundColor(Color.rgb(250, 210, 210));
		else if (oOrd.getiBaja() == 0) vi.setBackgroundColor(Color.LTGRAY);
		else vi.setBackgroundColor(Color.TRANSPARENT);
		return vi;
	}
}
