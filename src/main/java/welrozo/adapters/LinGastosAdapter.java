/*
 * Backs one six-column row layout with one of two lists, chosen by the constructor: the day's
 * expense and income entries, or a client's per-month sales figures. plInfo decides which list
 * getCount, getItem and getView use. plDesglose only takes effect when plInfo is also true,
 * because the expense branch is tested first. getID reads only the client list and getOrden reads
 * only the expense list, so each one needs an adapter built for that list.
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

import welrozo.app.R;
import welrozo.beans.IncDay;
import welrozo.beans.InfoCli;
import welrozo.beans.MdShared;

/**
 * Dos listas en columnas: los gastos e ingresos del dia (IncDay) y, con plInfo, las ventas y
 * promociones del cliente por mes (InfoCli), este ano contra el anterior. Con plDesglose las
 * filas son el desglose de promociones de un mes: una cabecera por clave y su importe.
 */
public class LinGastosAdapter extends BaseAdapter {

	protected Activity activity;
	private ArrayList<IncDay> lista_gastos;
	private ArrayList<InfoCli> lista_info;
	private boolean plInfo = false;
	private boolean plDesglose = false;

	public LinGastosAdapter(Activity activity, ArrayList<IncDay> lista_gastos) {
		this.activity = activity;
		this.lista_gastos = lista_gastos;
	}

	public LinGastosAdapter(Activity activity, ArrayList<InfoCli> lista_info, boolean plInfo) {
		this.activity = activity;
		this.lista_info = lista_info;
		this.plInfo = plInfo;
	}

	public LinGastosAdapter(Activity activity, ArrayList<InfoCli> lista_info, boolean plInfo, boolean plDesglose) {
		this(activity, lista_info, plInfo);
		this.plDesglose = plDesglose;
	}

	@Override
	public int getCount() {
		return plInfo ? lista_info.size() : lista_gastos.size();
	}

	@Override
	public Object getItem(int position) {
		return plInfo ? lista_info.get(position) : lista_gastos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Mes de la fila (1 a 12, 13 el total, 0 la cabecera de una clave). */
	public int getID(int position) {
		return lista_info.get(position).getiID();
	}

	/** Orden (fiDayOrd) de la linea de gasto. */
	public int getOrden(int position) {
		return lista_gastos.get(position).getiOrd();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lingastos, null);
		TextView tv1 = (TextView) vi.findViewById(R.id.tvCol1);
		TextView tv2 = (TextView) vi.findViewById(R.id.tvCol2);
		TextView tv3 = (TextView) vi.findViewById(R.id.tvCol3);
		TextView tv4 = (TextView) vi.findViewById(R.id.tvCol4);
		TextView tv5 = (TextView) vi.findViewById(R.id.tvCol5);
		TextView tv6 = (TextView) vi.findViewById(R.id.tvCol6);
		// Rows are recycled, so every column is first made visible and black again. Each branch
		// below then hides or colours only what it needs.
		TextView[] vistas = {tv1, tv2, tv3, tv4, tv5, tv6};
		for (TextView tv : vistas) {
			tv.setVisibility(View.VISIBLE);
			tv.setTextColor(Color.BLACK);
		}

		if (!plInfo) {
			IncDay oInc = lista_gastos.get(position);
			tv1.setText(oInc.getcFecha().trim() + " " + oInc.getcHora().trim());
			tv2.setText(oInc.getcDes().trim());
			// Sign "2" is an expense, and its paid amount is also painted red below; any other
			// sign reads as income.
			tv3.setText(oInc.getcSigno().trim().equals("2") ? "Gasto" : "Ingreso");
			tv4.setText(MdShared.fFormataVer(oInc.getdPagado(), 2));
			tv5.setText(MdShared.fFormataVer(oInc.getdEfec(), 2));
			tv6.setVisibility(View.GONE);
			if (oInc.getcSigno().trim().equals("2")) tv4.setTextColor(Color.RED);
		} else if (plDesglose) {
			InfoCli oInfo = lista_info.get(position);
			// The month goes in first. A key-header row (iID 0) overwrites it with the key, shows
			// the key's name and hides both amount columns.
			tv1.setText(oInfo.getcMES().trim());
			if (oInfo.getiID() == 0) {
				tv1.setText(oInfo.getcKEy().trim());
				tv2.setText(oInfo.getcNom().trim());
				tv3.setVisibility(View.GONE);
				tv4.setVisibility(View.GONE);
			} else {
				tv2.setText("");
				// Detail rows show the previous year's external promotions in column 3 and this
				// year's in column 4.
				tv3.setText(MdShared.fFormataVer(oInfo.getPromExtAnt(), 2));
				tv4.setText(MdShared.fFormataVer(oInfo.getPromEx(), 2));
			}
			tv5.setVisibility(View.GONE);
			tv6.setVisibility(View.GONE);
		} else {
			InfoCli oInfo = lista_info.get(position);
			// Growth over last year in percent: sales of 110 against 100 give (110 - 100) * 100 /
			// 100 = 10, and 80 against 100 give -20, which turns column 4 red. With no sales last
			// year the division is skipped and the column shows 0.
			float dPor = 0;
			if (oInfo.getVentasAnt() != 0)
				dPor = MdShared.Redondea((oInfo.getVentas() - oInfo.getVentasAnt()) * 100 / oInfo.getVentasAnt(), 2);
			tv1.setText(oInfo.getcMES().trim());
			tv2.setText(MdShared.fFormataVer(oInfo.getVentasAnt(), 2));
			tv3.setText(MdShared.fFormataVer(oInfo.getVentas(), 2));
			tv4.setText(MdShared.fFormataVer(dPor, 2) + "%");
			// The promotion columns add internal and external promotions: last year in column 5
			// and this year in column 6.
			tv5.setText(MdShared.fFormataVer(oInfo.getPromIntAnt() + oInfo.getPromExtAnt(), 2));
			tv6.setText(MdShared.fFormataVer(oInfo.getPromInt() + oInfo.getPromEx(), 2));
			if (dPor < 0) tv4.setTextColor(Color.RED);
		}
		return vi;
	}
}
