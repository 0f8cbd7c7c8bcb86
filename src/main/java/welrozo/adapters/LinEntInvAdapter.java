/*
 * Shows the inventory-entry lines in a list, one row per TmpINV, and draws each row's columns
 * through LinInvAdapter.PintaLinea so these rows match the stock listings. In each row a Lots
 * button appears when the item has traceability. The button opens FrmListaInvEntTRZ, passing the
 * item's code, presentation, quantity decimals and description in the extras.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import welrozo.app.FrmListaInvEntTRZ;
import welrozo.app.R;
import welrozo.beans.TmpINV;

/**
 * Lineas del listado de la entrada de inventario (TmpINV), con las columnas marcadas en cCampos.
 * Con lotes, el boton "Lotes" abre FrmListaInvEntTRZ con los lotes contados del articulo.
 */
public class LinEntInvAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<TmpINV> items;

	public LinEntInvAdapter(Activity activity, ArrayList<TmpINV> items) {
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
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_linentinv, null);
		final TmpINV item = items.get(position);
		// PintaLinea is the static painter in LinInvAdapter. It sets the text, visibility and
		// colour of every column, so a recycled row keeps nothing from its previous item.
		LinInvAdapter.PintaLinea(vi, item);

		Button btnLotes = (Button) vi.findViewById(R.id.btnLotes);
		btnLotes.setVisibility(item.getHayTRZ().trim().equals("1") ? View.VISIBLE : View.GONE);
		// A new listener is set on every call and captures the final item, so a recycled button
		// opens the row it now shows.
		btnLotes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activity, FrmListaInvEntTRZ.class);
				Bundle bundle = new Bundle();
				bundle.putString("Articulo", item.getCod());
				bundle.putInt("Press", item.getPres());
				bundle.putInt("Decican", item.getDeciCan());
				bundle.putString("Descripcion", item.getDes());
				i.putExtras(bundle);
				activity.startActivity(i);
			}
		});
		return vi;
	}
}
