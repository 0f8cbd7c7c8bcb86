/*
 * Shows Cliente rows and narrows them with a Filter. lista_cliente keeps the full list and
 * lista_filtro holds the rows on screen. Every position-based getter reads lista_filtro, so
 * positions always refer to the current filtered view. The field to match and the match mode are
 * fixed at construction and read on each filtering pass.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.Cliente;

/**
 * Clientes para elegir: codigo y direccion de envio, nombres y domicilio. El filtro busca el texto
 * en el campo de iOpcion (1 nombre fiscal, 2 nombre comercial, 3 codigo, 4 direccion), al
 * comienzo con lComienza o en cualquier parte sin el.
 */
public class ClientesListAdapter extends BaseAdapter implements Filterable {

	protected Activity activity;
	/**
	 * The full list, never replaced. Every filter pass scans it, so filters don't stack on earlier
	 * results.
	 */
	private final ArrayList<Cliente> lista_cliente;
	/**
	 * Starts as the same list object as lista_cliente and is swapped for each filter result.
	 */
	private ArrayList<Cliente> lista_filtro;
	private boolean plComienza = false;
	/**
	 * The default 1 matches on fiscal name; any value outside 2 to 4 also falls back to it.
	 */
	private int piOpcion = 1;

	public ClientesListAdapter(Activity activity, ArrayList<Cliente> lista_cliente) {
		this.activity = activity;
		this.lista_cliente = lista_cliente;
		this.lista_filtro = lista_cliente;
	}

	public ClientesListAdapter(Activity activity, ArrayList<Cliente> lista_cliente, boolean lComienza, int iOpcion) {
		this(activity, lista_cliente);
		this.plComienza = lComienza;
		this.piOpcion = iOpcion;
	}

	@Override
	public int getCount() {
		return lista_filtro.size();
	}

	@Override
	public Object getItem(int position) {
		return lista_filtro.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getCodigo(int position) {
		return lista_filtro.get(position).getCodigo();
	}

	public int getDE(int position) {
		return lista_filtro.get(position).getDE();
	}

	public String getNombreFis(int position) {
		return lista_filtro.get(position).getNomFis();
	}

	public String getNombreCom(int position) {
		return lista_filtro.get(position).getNomCom();
	}

	/**
	 * Maps null to "" so missing bean fields never break trimming or matching.
	 */
	private static String Texto(String cValor) {
		return cValor == null ? "" : cValor.trim();
	}

	/**
	 * Joins sigla, street and number with spaces and trims the ends, e.g. "C/", "Mayor" and ""
	 * give "C/ Mayor".
	 */
	private static String Direccion(Cliente oCli) {
		return (Texto(oCli.getSigla()) + " " + Texto(oCli.getDomicilio()) + " " + Texto(oCli.getNumero())).trim();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_clienteslist, null);
		// The code gets the address number zero-padded to three digits, e.g. "A12" with DE 7 shows
		// "A12-007".
		Cliente oCli = lista_filtro.get(position);
		((TextView) vi.findViewById(R.id.tvCodigo)).setText(Texto(oCli.getCodigo()) + "-" + String.format(Locale.getDefault(), "%03d", oCli.getDE()));
		((TextView) vi.findViewById(R.id.tvNomFis)).setText(Texto(oCli.getNomFis()));
		((TextView) vi.findViewById(R.id.tvNomCom)).setText(Texto(oCli.getNomCom()));
		((TextView) vi.findViewById(R.id.tvDireccion)).setText(Direccion(oCli));
		return vi;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or blank query becomes "", which every field both starts with and
				// contains, so it brings back all clients.
				String cBus = constraint == null ? "" : constraint.toString().trim().toUpperCase(Locale.getDefault());
				ArrayList<Cliente> lRes = new ArrayList<Cliente>();
				for (Cliente oCli : lista_cliente) {
					String cCampo;
					switch (piOpcion) {
						case 2: cCampo = Texto(oCli.getNomCom()); break;
						case 3: cCampo = Texto(oCli.getCodigo()); break;
						case 4: cCampo = Direccion(oCli); break;
						default: cCampo = Texto(oCli.getNomFis()); break;
					}
					// Query and field are both upper-cased with the default locale, which makes
					// the match case-insensitive.
					cCampo = cCampo.toUpperCase(Locale.getDefault());
					if (plComienza ? cCampo.startsWith(cBus) : cCampo.contains(cBus))
						lRes.add(oCli);
				}
				FilterResults results = new FilterResults();
				results.values = lRes;
				results.count = lRes.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The list swap and the notify happen here, on the UI thread, after
				// performFiltering has built the result on the filter's worker thread.
				lista_filtro = (ArrayList<Cliente>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
