/*
 * Binds `ComboArt` entries to rows that show code, presentation and name in three text views. The
 * positional getters return the same fields by index. `getView` reuses the row, rewrites the three
 * texts, shrinks the code view's layout width to 1 and removes the name view's left margin. Any
 * exception during binding is shown as a short Toast.
 */
package welrozo.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.ComboArt;

public class ArtComboAdapter extends BaseAdapter{
	
	/**
	 * The initial empty list is replaced by the constructor's argument, so the adapter works on
	 * the caller's list.
	 */
	private ArrayList<ComboArt> lista_combo= new ArrayList<ComboArt>();
	private Activity activity;
	
	/**
	 * Holds the entry bound most recently and is overwritten on every getView call.
	 */
	private ComboArt oCombo;
	
	public ArtComboAdapter(Activity activity, ArrayList<ComboArt> lista_combo){
		this.activity = activity;
		this.lista_combo = lista_combo;
	}
	
	@Override
	public int getCount() {
		return lista_combo.size();
	}
	
	@Override
	public Object getItem(int position) {
		return lista_combo.get(position);
	}
	
	public String getCodigo(int position) {
			return lista_combo.get(position).getCod();
	}
	
	public String getPress(int position) {
		return lista_combo.get(position).getPress();
}
	
	public String getNombre(int position) {
		return lista_combo.get(position).getNom();
	}
	
	public String getNomRes(int position) {
		return lista_combo.get(position).getNomRes();
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so callers must identify entries by position or by
		// getCodigo, not by id.
		return 0;
	}

	
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View vi = contentView;
		try {
			if(contentView==null){
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.spcomboart_list_item, null);
			}

			oCombo=lista_combo.get(position);
			TextView Codigo = (TextView) vi.findViewById(R.id.txtsp1);
			TextView Press = (TextView) vi.findViewById(R.id.txtsp2);
			TextView Nombre = (TextView) vi.findViewById(R.id.txtsp3);
			
			Codigo.setText(oCombo.getCod());
			Press.setText(oCombo.getPress());
			Nombre.setText(oCombo.getNom());
			
			// Changes the existing params object in place without calling setLayoutParams, so the
			// width of 1 applies when the view is next laid out.
			ViewGroup.LayoutParams params = Codigo.getLayoutParams();
			if(params != null){ 
				params.width = 1;
			}
			// The cast requires the name view's parent to use margin layout params; otherwise the
			// ClassCastException is caught below and shown as a Toast.
			ViewGroup.MarginLayoutParams lina=(ViewGroup.MarginLayoutParams) Nombre.getLayoutParams();
			lina.leftMargin=0;
			Nombre.setLayoutParams(lina);
		}catch(Exception ex){
			// The Toast shows the exception's toString, its class name and message.
			Toast.makeText(activity, ""+ex, Toast.LENGTH_SHORT).show();
		}
		return vi;
	}
}
