/*
 * Shows the lines of one promotional grouping, backed by the caller's list of AgruPromLin. getView
 * fills each row from its item. Outside summary mode it also wires the plus and minus buttons:
 * they change the item's quantity in place, tell the activity if it implements ModificaLinea, and
 * then redraw. The position getters and setCan read and write those same items, so the buttons'
 * changes show through them.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.AgruPromLin;
import welrozo.beans.MdShared;

/**
 * Lineas de una agrupacion promocional. Con plResumen cada fila es una linea de venta o regalo
 * (cantidad en su unidad, minimo, maximo de regalo y descuento). Sin el, cada fila es un articulo
 * posible de la linea con su cantidad y los botones + y -, que avisan a la actividad
 * (ModificaLinea) con la nueva cantidad y la posicion; la cantidad no baja de la obligatoria.
 * plSimple quita la imagen.
 */
public class AdaptadorAgruProm extends BaseAdapter {

	/**
	 * Called after the item already holds the new quantity; iAgruLin receives the row position.
	 */
	public interface ModificaLinea {
		void sumarLinea(float fCant, int iAgruLin);
		void restarLinea(float fCant, int iAgruLin);
	}

	protected Activity activity;
	/**
	 * This is the caller's list itself, so quantity changes made here land in its items.
	 */
	protected ArrayList<AgruPromLin> items;
	private final boolean plSimple;
	private boolean plResumen = false;

	public AdaptadorAgruProm(Activity activity, ArrayList<AgruPromLin> items, boolean plSimple) {
		this.activity = activity;
		this.items = items;
		this.plSimple = plSimple;
	}

	public AdaptadorAgruProm(Activity activity, ArrayList<AgruPromLin> items, boolean plSimple, boolean plResumen) {
		this(activity, items, plSimple);
		this.plResumen = plResumen;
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	public int getLinea(int position) {
		return items.get(position).getiLinea();
	}

	public int getSubLinea(int position) {
		return items.get(position).getiSubLinea();
	}

	public String getCodigo(int position) {
		return items.get(position).getcCodigo();
	}

	/**
	 * Returns the item's iMas, the number shown after the slash in the code.
	 */
	public int getPres(int position) {
		return items.get(position).getiMas();
	}

	public float getCan(int position) {
		return items.get(position).getdCantidad();
	}

	public void setCan(int position, float dCan) {
		items.get(position).setdCantidad(dCan);
	}

	public float getCanObli(int position) {
		return items.get(position).getdCanObli();
	}

	public String getTdt(int position) {
		return items.get(position).getcTdt();
	}

	public float getDto(int position) {
		return items.get(position).getdDto();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled rows are reused as they come, so each view property below is set again on every
		// bind.
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_agruprom, null);
		final AgruPromLin item = items.get(position);

		ImageView ivImagen = (ImageView) vi.findViewById(R.id.ivImagen);
		TextView tvCod = (TextView) vi.findViewById(R.id.tvCod);
		TextView tvDes = (TextView) vi.findViewById(R.id.tvDes);
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
		TextView tvInfo = (TextView) vi.findViewById(R.id.tvInfo);
		Button btnMenos = (Button) vi.findViewById(R.id.btnMenos);
		Button btnMas = (Button) vi.findViewById(R.id.btnMas);

		// The code is trimmed and iMas is padded to three digits, so code "A12 " with iMas 5 shows
		// "A12/005".
		String cCod = item.getcCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", item.getiMas());
		tvDes.setText(item.getcDes() == null ? "" : item.getcDes().trim());
		tvCan.setText(MdShared.fFormataVer(item.getdCantidad(), 2));

		if (plResumen) {
			tvCod.setText("Lin " + item.getiLinea() + "  " + cCod);
			String cInfo = (item.getcTipCan() == null ? "" : item.getcTipCan().trim()) + "   Min: " + MdShared.fFormataVer(item.getdCanObli(), 2);
			// The maximum appears only when it is non-zero, followed by the item's trimmed cTdt.
			if (item.getdCanMax() != 0) cInfo += "   Max: " + MdShared.fFormataVer(item.getdCanMax(), 2) + " " + item.getcTdt().trim();
			tvInfo.setText(cInfo);
			btnMenos.setVisibility(View.GONE);
			btnMas.setVisibility(View.GONE);
		} else {
			tvCod.setText(cCod);
			tvInfo.setText(item.getdCanObli() != 0 ? "Obligatoria: " + MdShared.fFormataVer(item.getdCanObli(), 2) : "");
			btnMenos.setVisibility(View.VISIBLE);
			btnMas.setVisibility(View.VISIBLE);
			// Listeners are set again on every bind, so a recycled row's buttons act on this
			// position and this item.
			btnMas.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					float fCant = item.getdCantidad() + 1;
					item.setdCantidad(fCant);
					// The activity is told only if it implements ModificaLinea; the item changes
					// either way.
					if (activity instanceof ModificaLinea) ((ModificaLinea) activity).sumarLinea(fCant, position);
					notifyDataSetChanged();
				}
			});
			btnMenos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The floor is the mandatory quantity, or 0 if that is negative. Quantity 2
					// with mandatory 2 stays 2, and 0.5 with mandatory 0 becomes 0. restarLinea is
					// called even when nothing changed.
					float fCant = Math.max(item.getdCantidad() - 1, Math.max(item.getdCanObli(), 0));
					item.setdCantidad(fCant);
					if (activity instanceof ModificaLinea) ((ModificaLinea) activity).restarLinea(fCant, position);
					notifyDataSetChanged();
				}
			});
		}

		if (plSimple) {
			ivImagen.setVisibility(View.GONE);
		} else {
			ivImagen.setVisibility(View.VISIBLE);
			// The image is drawn by LinPedListAdapter.PintaImagen from the item's cImg.
			LinPedListAdapter.PintaImagen(ivImagen, item.getcImg());
		}
		return vi;
	}
}
