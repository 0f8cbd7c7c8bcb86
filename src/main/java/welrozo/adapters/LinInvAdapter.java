/*
 * Shows stock-style lines (TmpINV) in a list, with each row painted by the static PintaLinea,
 * which LinEntInvAdapter also calls for its own rows. The item's cCampos flags decide which
 * columns appear, so one layout serves listings that need different fields. When the item has
 * traceability, a Lots button opens FrmListaInvTRZ. It passes the article, presentation, decimals,
 * description, reload and line numbers, group name and the cCampos flags, so the lots screen can
 * show the same fields.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.FrmListaInvTRZ;
import welrozo.app.R;
import welrozo.beans.TmpINV;

/**
 * Lineas de los listados de almacen, recarga y regularizacion (TmpINV). Cada columna se muestra
 * segun su marca en cCampos (Cod, Des, Exi, Agru, Resto, Tar, Imp, Und). Con lotes, el boton
 * "Lotes" abre FrmListaInvTRZ para el articulo y la recarga y linea de la fila.
 */
public class LinInvAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<TmpINV> items;

	public LinInvAdapter(Activity activity, ArrayList<TmpINV> items) {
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
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lininv, null);
		final TmpINV item = items.get(position);
		PintaLinea(vi, item);

		Button btnLotes = (Button) vi.findViewById(R.id.btnLotes);
		btnLotes.setVisibility(item.getHayTRZ().trim().equals("1") ? View.VISIBLE : View.GONE);
		// The listener is set anew on each call with the final item, so a recycled row opens the
		// lots of the item it now shows.
		btnLotes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activity, FrmListaInvTRZ.class);
				Bundle bundle = new Bundle();
				bundle.putString("Articulo", item.getCod());
				bundle.putInt("Pres", item.getPres());
				bundle.putInt("Decican", item.getDeciCan());
				bundle.putString("Descripcion", item.getDes());
				bundle.putInt("Recarga", item.getRecarga());
				bundle.putInt("Linea", item.getLin());
				bundle.putString("NomAgru", item.getNomAgru());
				bundle.putString("Campos", item.getCampos());
				i.putExtras(bundle);
				activity.startActivity(i);
			}
		});
		return vi;
	}

	/**
	 * Rellena las columnas de una fila de TmpINV; las cantidades negativas van en rojo.
	 */
	static void PintaLinea(View vi, TmpINV item) {
		String cCampos = item.getCampos();
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCod);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		TextView tvExi = (TextView) vi.findViewById(R.id.tvExi);
		TextView tvUnd = (TextView) vi.findViewById(R.id.tvUnd);
		TextView tvAgru = (TextView) vi.findViewById(R.id.tvAgru);
		TextView tvResto = (TextView) vi.findViewById(R.id.tvResto);
		TextView tvTar = (TextView) vi.findViewById(R.id.tvTar);
		TextView tvImp = (TextView) vi.findViewById(R.id.tvImp);

		// The presentation is zero-padded to three digits: code "A12 " with presentation 5 reads
		// "A12/005".
		tvCod.setText(item.getCod().trim() + "/" + String.format(Locale.getDefault(), "%03d", item.getPres()));
		tvDes.setText(item.getDes().trim());
		tvExi.setText("Exi: " + item.getCan().trim());
		tvUnd.setText("Und: " + item.getUnd().trim());
		tvAgru.setText(item.getNomAgru().trim() + ": " + item.getAgru().trim());
		tvResto.setText("Resto: " + item.getResto().trim());
		tvTar.setText("Pre: " + item.getTar().trim());
		tvImp.setText("Imp: " + item.getImp().trim());

		// The array order must match the flag positions in cCampos: 0 Cod, 1 Des, 2 Exi, 3 Agru, 4
		// Resto, 5 Tar, 6 Imp, 7 Und.
		TextView[] vistas = {tvCod, tvDes, tvExi, tvAgru, tvResto, tvTar, tvImp, tvUnd};
		// cCampos needs at least eight characters, or substring throws. For "11100011" the row
		// shows code, description, stock, amount and units. This loop runs before the grouping
		// check below, so that check can still hide Agru and Resto when their flags are 1.
		for (int i = 0; i < vistas.length; i++)
			vistas[i].setVisibility(cCampos.substring(i, i + 1).equals("1") ? View.VISIBLE : View.GONE);
		// Sin agrupacion entera no hay nada que repartir.
		if (item.getAgru().trim().equals("0")) {
			tvAgru.setVisibility(View.GONE);
			tvResto.setVisibility(View.GONE);
		}
		// Neg flag "1" paints the four quantity and amount columns red. Otherwise black is set, so
		// a recycled row loses the red.
		int iColor = item.getNeg().trim().equals("1") ? Color.RED : Color.BLACK;
		tvExi.setTextColor(iColor);
		tvAgru.setTextColor(iColor);
		tvResto.setTextColor(iColor);
		tvImp.setTextColor(iColor);
	}
}
