/*
 * Feeds ClienteEmail rows to item_cliemail views. getItemId returns each row's index, so a click
 * handler can tell the -1 placeholder from real clients, and getEmailCli returns the untrimmed
 * address of the chosen row.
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
import welrozo.beans.ClienteEmail;

/**
 * Clientes con email: codigo, nombres y la direccion de correo que se elige. Una fila de indice
 * -1 es el aviso de que no hay ninguno y solo muestra su texto.
 */
public class CliEmailAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<ClienteEmail> items;

	public CliEmailAdapter(Activity activity, ArrayList<ClienteEmail> items) {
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
		// The id comes from the bean's index, not the position; the placeholder row reports -1.
		return items.get(position).getInd();
	}

	public String getEmailCli(int position) {
		return items.get(position).getEmail();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_cliemail, null);
		ClienteEmail oCli = items.get(position);
		TextView tvCodigo = (TextView) vi.findViewById(R.id.tvCodigo);
		TextView tvNomFis = (TextView) vi.findViewById(R.id.tvNomFis);
		TextView tvNomCom = (TextView) vi.findViewById(R.id.tvNomCom);
		TextView tvEmail = (TextView) vi.findViewById(R.id.tvEmail);
		// Only the code line is hidden for the placeholder. Names and email are still set, so the
		// placeholder's fields must be non-null strings for trim.
		boolean lHay = oCli.getInd() != -1;
		// Visibility is set both ways because a recycled view may last have shown the placeholder.
		tvCodigo.setVisibility(lHay ? View.VISIBLE : View.GONE);
		// The address number is zero-padded to three digits, e.g. code "C100" with DE 5 shows
		// "C100-005".
		tvCodigo.setText(oCli.getCodigo().trim() + "-" + String.format(Locale.getDefault(), "%03d", oCli.getDE()));
		tvNomFis.setText(oCli.getNomFis().trim());
		tvNomCom.setText(oCli.getNomCom().trim());
		tvEmail.setText(oCli.getEmail().trim());
		return vi;
	}
}
