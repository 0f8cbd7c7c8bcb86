/*
 * Lists sold or returned articles for a screen that reads them back by position. getView shows
 * code with presentation, description, and sold quantity with the configured decimals. The
 * position getters expose the article's fields, and the five grouping values fall back through
 * Agru to the general ones given to the constructor.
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
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;

/**
 * Articulos vendidos o devueltos: articulo, descripcion y cantidad. Las agrupaciones de cada
 * articulo que valen 0 toman la general recibida.
 */
public class ArtVendidosAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Articulo> items;
	/**
	 * Number of decimals used to display the sold quantity.
	 */
	private final int piDeciCan;
	/**
	 * General grouping values, used for any article whose own value is 0.
	 */
	private final int piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;

	public ArtVendidosAdapter(Activity activity, ArrayList<Articulo> items, int iDeciCan,
			int iAgAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm) {
		this.activity = activity;
		this.items = items;
		this.piDeciCan = iDeciCan;
		this.piAgAlm = iAgAlm;
		this.piAgBas = iAgBas;
		this.piAgLog = iAgLog;
		this.piAgCom = iAgCom;
		this.piAgCsm = iAgCsm;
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

	/**
	 * These read straight from the item; only the grouping getters go through Agru.
	 */
	public String getcCodigo(int position) { return items.get(position).getCodigo(); }
	public int getiPrese(int position) { return items.get(position).getPrese(); }
	public String getcDescripcion(int position) { return items.get(position).getDes(); }
	public String getcTipArt(int position) { return items.get(position).getTipArt(); }
	public String getcMed(int position) { return items.get(position).getMed(); }
	public int getiAgAlm(int position) { return Agru(items.get(position).getAgAlm(), piAgAlm); }
	public int getiAgBas(int position) { return Agru(items.get(position).getAgBas(), piAgBas); }
	public int getiAgLog(int position) { return Agru(items.get(position).getAgLog(), piAgLog); }
	public int getiAgCom(int position) { return Agru(items.get(position).getAgCom(), piAgCom); }
	public int getiAgCsm(int position) { return Agru(items.get(position).getAgCsm(), piAgCsm); }
	public float getdSumTam(int position) { return items.get(position).getSumTam(); }
	public float getdMult(int position) { return items.get(position).getMult(); }
	public float getdUndCsm(int position) { return items.get(position).getUndCsm(); }
	public float getdUndAlm(int position) { return items.get(position).getUndAlm(); }
	public float getdUndCom(int position) { return items.get(position).getUndCom(); }
	public float getdUndLog(int position) { return items.get(position).getUndLog(); }

	/**
	 * 0 means unset: an article with AgAlm 0 and a general value of 3 gives 3, and one with AgAlm
	 * 5 gives 5.
	 */
	private static int Agru(int iAgruArt, int iAgruGen) {
		return iAgruArt != 0 ? iAgruArt : iAgruGen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_artvendidos, null);
		// Rows are reused, so all three texts are rewritten on each bind.
		Articulo oArt = items.get(position);
		((TextView) vi.findViewById(R.id.tvCod)).setText(oArt.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArt.getPrese()));
		((TextView) vi.findViewById(R.id.tvDes)).setText(oArt.getDes().trim());
		((TextView) vi.findViewById(R.id.tvCan)).setText(MdShared.fFormataVer(oArt.getdCantVend(), piDeciCan));
		return vi;
	}
}
