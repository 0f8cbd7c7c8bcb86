/*
 * Feeds an expandable list of product families: each `Familias` entry is a group showing its
 * trimmed name, and its `Subfamilia` list supplies the children, each showing a trimmed subfamily
 * name. Group ids are family codes and child ids are subfamily codes. `getFamiliaCod` and
 * `getSubfamiliaCod` return the same codes as ints so click handlers can work from positions. Rows
 * are inflated with the activity from the first constructor, reuse `convertView`, and only rewrite
 * their single text view.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.Familias;
import welrozo.beans.Subfamilia;

public class AdaptarorExpandible extends BaseExpandableListAdapter {

    int iFamilia;
    int iSubFamilia;
    public LayoutInflater inflater;
	private final ArrayList<Familias> grupos;
	public Activity activity;
	boolean pshCatalogo;
	boolean piPrimeraSub;

        /**
         * Row inflation uses activity, so views can only be built by an adapter created through
         * this constructor.
         */
        public AdaptarorExpandible(Activity activity, ArrayList<Familias> grupos) {
		this.activity = activity;
		this.grupos = grupos;
	}

	/**
	 * The listener argument is not stored; only the family list is kept.
	 */
	public AdaptarorExpandible(ExpandableListView.OnGroupExpandListener onGroupExpandListener,
			ArrayList<Familias> lista_familias) {
		this.grupos = lista_familias;
	}

	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<Subfamilia> productList =grupos.get(groupPosition).getSubf();
        return productList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		ArrayList<Subfamilia> productList =grupos.get(groupPosition).getSubf();
        // The child id is the subfamily code, so with hasStableIds true that code should identify
        // one subfamily within a family across data changes.
        return productList.get(childPosition).getFiSSubfCod();
	}
	
	public int getSubfamiliaCod(int groupPosition, int childPosition) {
		ArrayList<Subfamilia> productList =grupos.get(groupPosition).getSubf();
        return productList.get(childPosition).getFiSSubfCod();
	}
	
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		Subfamilia detailInfo = (Subfamilia) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_subfamilia, null);
        }
        
        TextView sequence = (TextView) convertView.findViewById(R.id.tvsubfamilia);
        // Trimmed because the stored name may carry padding spaces.
        sequence.setText(detailInfo.getFcSFNom().trim());
        
        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<Subfamilia> productList =grupos.get(groupPosition).getSubf();
        return productList.size();
	}
	

	@Override
	public Object getGroup(int groupPosition) {
		return grupos.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return grupos.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the family code, the same value getFamiliaCod returns as an int.
		return grupos.get(groupPosition).getFiFamCod();
	}
	
	public int getFamiliaCod(int groupPosition) {
		return grupos.get(groupPosition).getFiFamCod();
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		Familias headerInfo = (Familias) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_familia, null);
        }
        
        TextView heading = (TextView) convertView.findViewById(R.id.tvfam);
        heading.setText(headerInfo.getFcFamNom().trim());
        return convertView;
	}

	/**
	 * Reports that family and subfamily codes keep identifying the same entries, which lets the
	 * list keep expansion and selection across refreshes.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
