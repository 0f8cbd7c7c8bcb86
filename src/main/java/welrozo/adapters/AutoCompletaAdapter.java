/*
 * Supplies suggestions to an autocomplete text field. The Filter from getFilter scans the full
 * article list and publishes a new matching list, which getCount, getItem and getView then read.
 * Picking a suggestion puts its trimmed code in the field through convertResultToString.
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
import welrozo.beans.Articulo;

/**
 * Sugerencias del campo articulo: los articulos cuyo codigo empieza por lo tecleado o cuya
 * descripcion lo contiene. Al elegir uno, el campo recibe su codigo.
 */
public class AutoCompletaAdapter extends BaseAdapter implements Filterable {

	protected Activity activity;
	/**
	 * The full list, only read here; matches are copied into a new list each time.
	 */
	private final ArrayList<Articulo> lista_art;
	/**
	 * Starts empty, so nothing is suggested before the first filtering.
	 */
	private ArrayList<Articulo> lista_filtro;

	public AutoCompletaAdapter(Activity activity, ArrayList<Articulo> lista_art) {
		this.activity = activity;
		this.lista_art = lista_art;
		this.lista_filtro = new ArrayList<Articulo>();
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

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;
		if (contentView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_autocompleta, null);
		Articulo oArt = lista_filtro.get(position);
		TextView tvCodigo = (TextView) vi.findViewById(R.id.tvCodigo);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		tvCodigo.setText(oArt.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArt.getPrese()));
		tvDes.setText(oArt.getDes() == null ? "" : oArt.getDes().trim());
		return vi;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<Articulo> lRes = new ArrayList<Articulo>();
				// A null constraint yields no suggestions.
				if (constraint != null) {
					// The search text, code and description are all upper-cased, so matching
					// ignores case. Typed " ab" becomes "AB", which matches code "ab12" by prefix
					// and description "Tabla" by containment. Text that trims to empty matches
					// every article.
					String cBus = constraint.toString().trim().toUpperCase(Locale.getDefault());
					for (Articulo oArt : lista_art) {
						String cDes = oArt.getDes() == null ? "" : oArt.getDes().toUpperCase(Locale.getDefault());
						if (oArt.getCodigo().trim().toUpperCase(Locale.getDefault()).startsWith(cBus) || cDes.contains(cBus))
							lRes.add(oArt);
					}
				}
				FilterResults results = new FilterResults();
				results.values = lRes;
				results.count = lRes.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swapped in on the UI thread; with no results the list is invalidated rather than
				// refreshed.
				lista_filtro = (ArrayList<Articulo>) results.values;
				if (results.count > 0) notifyDataSetChanged();
				else notifyDataSetInvalidated();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// The field gets the trimmed code alone, without the /presentation part shown in
				// the row.
				return ((Articulo) resultValue).getCodigo().trim();
			}
		};
	}
}
