package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.PlantillaProm;

/**
 * Lineas de la plantilla promocional de un articulo: descripcion y condicion segun el tipo
 * (2 y 7 "n + m", 4 descuento en %, 6 precio, 8 descuento en importe). Las filas van en el verde
 * claro de la lista, el que la pantalla devuelve a la fila que deja de estar elegida.
 */
public class PlantillaPromAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<PlantillaProm> items;

	public PlantillaPromAdapter(Activity activity, ArrayList<PlantillaProm> items) {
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
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_plantillaprom, null);
		PlantillaProm oPtr = items.get(position);
		String cCond;
		switch (oPtr.getiTip()) {
			case 2:
			case 7:
				cCond = MdShared.fFormataVer(oPtr.getdCan1(), 0) + " + " + MdShared.fFormataVer(oPtr.getdCan2(), 0);
				break;
			case 4:
				cCond = "Dto: " + MdShared.fFormataVer(oPtr.getdValDto(), 2) + "%";
				break;
			case 6:
				cCond = "Precio: " + MdShared.fFormataVer(oPtr.getdValDto(), 2);
				break;
			case 8:
				cCond = "Dto. importe: " + MdShared.fFormataVer(oPtr.getdValDto(), 2);
				break;
			default:
				cCond = "";
		}
		((TextView) vi.findViewById(R.id.tvDes)).setText(oPtr.getcDes() == null ? "" : oPtr.getcDes().trim());
		((TextView) vi.findViewById(R.id.tvCond)).setText(cCond);
		vi.setBackgroundColor(activity.getResources().getColor(R.color.verdeclaro));
		return vi;
	}
}
