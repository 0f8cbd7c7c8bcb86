/*
 * Builds a two-level list from parallel arrays: titles[i] is the header of group i and contents[i]
 * holds its children. Group and child counts come straight from the array lengths. Child text is
 * resolved by type in getChild, which getChildView also uses.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import welrozo.app.R;
import welrozo.beans.Fabricantes;
import welrozo.beans.Grupos;
import welrozo.beans.Marcas;
import welrozo.beans.Secciones;

/**
 * Filtros del catalogo: un grupo por titulo (GRUPO, SECCION, FABRICANTE, MARCA) y como hijos los
 * elementos de contents en la misma posicion (Grupos, Secciones, Fabricantes, Marcas),
 * mostrados por su nombre.
 */
public class FiltrosAdapterExpan extends BaseExpandableListAdapter {

	protected Activity activity;
	private final String[] titles;
	/**
	 * Needs an entry for every title index; a shorter array makes getChildrenCount fail for the
	 * groups it lacks.
	 */
	private final Object[][] contents;

	public FiltrosAdapterExpan(Activity activity, String[] titles, Object[][] contents) {
		this.activity = activity;
		this.titles = titles;
		this.contents = contents;
	}

	@Override
	public int getGroupCount() {
		return titles.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty inner array gives a header that expands to nothing.
		return contents[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titles[groupPosition];
	}

	/**
	 * Nombre del elemento: grupo, seccion, fabricante o marca.
	 */
	@Override
	public String getChild(int groupPosition, int childPosition) {
		// A child of any other type falls back to toString; a null entry would fail here.
		Object o = contents[groupPosition][childPosition];
		// Each bean class returns its own name field, e.g. a Marcas child shows its description.
		if (o instanceof Grupos) return ((Grupos) o).getFcGruNombre();
		if (o instanceof Secciones) return ((Secciones) o).getFcSecDescripcion();
		if (o instanceof Fabricantes) return ((Fabricantes) o).getFcFabNombre();
		if (o instanceof Marcas) return ((Marcas) o).getFcMarDescripcion();
		return o.toString();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions only, and hasStableIds reports false to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, and a click listener receives its group and child
		// positions.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The recycled header is reused when one is given, and the title is reset on every bind.
		if (convertView == null)
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_filtrogrupo, null);
		TextView tvTitulo = (TextView) convertView.findViewById(R.id.tvTitulo);
		tvTitulo.setText(titles[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_filtro, null);
		TextView tvNombre = (TextView) convertView.findViewById(R.id.tvNombre);
		// Child text comes from getChild, so the type handling lives in one place.
		tvNombre.setText(getChild(groupPosition, childPosition));
		return convertView;
	}
}
