/*
 * Lists PedidosLin rows for one article. The constructor works out the grouping divisor and
 * grouping name once. getView then uses them to split each line's quantity into whole groups plus
 * a remainder. The database is touched only in the constructor, never while rows are bound.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

/**
 * Documentos de clientes con un articulo: cliente, direccion, documento y cantidad. La cantidad
 * se desglosa en la agrupacion comercial del articulo (la suya o, si es 0, la general) y resto,
 * salvo en articulos a peso (tipo "2"). Las lineas de promocion se marcan.
 */
public class DesgArtVendAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<PedidosLin> items;
	private final int piDeciCan;
	private final String pcTipArt;
	private final float pdDivisor;
	/**
	 * This label is used when neither grouping code is set or no Agrupaciones row matches.
	 */
	private String pcNomCom = "Und.Com";

	public DesgArtVendAdapter(Activity activity, ArrayList<PedidosLin> items, int iDeciCan,
			int iAgAlmGen, int iAgBasGen, int iAgLogGen, int iAgComGen, int iAgCsmGen,
			String cTipArt, String cMed, int iAgAlm, int iAgBas, int iAgLog, int iAgCom, int iAgCsm,
			float dSumTam, float dMult, float dUndCsm, float dUndAlm, float dUndCom, float dUndLog) {
		this.activity = activity;
		this.items = items;
		this.piDeciCan = iDeciCan;
		// A null article type becomes "", so the "2" comparison in getView never fails.
		this.pcTipArt = cTipArt == null ? "" : cTipArt.trim();
		// Units per group. A zero multiplier counts as 1, so dMult 0 with dUndCom 12 gives 12, and
		// dMult 2 with dUndCom 6 also gives 12.
		this.pdDivisor = (dMult == 0 ? 1 : dMult) * dUndCom;
		// The article's own grouping code wins; the general one is used only when the article's
		// code is 0.
		int iCod = iAgCom != 0 ? iAgCom : iAgComGen;
		if (iCod != 0) {
			// The lookup runs synchronously on the constructing thread, and the cursor and
			// database are closed right after.
			SQLiteDatabase db = new GestorBD(activity).getReadableDatabase();
			Cursor c = db.rawQuery("SELECT fcAgrNombre FROM Agrupaciones WHERE fiAgrCodigo = ?", new String[]{String.valueOf(iCod)});
			if (c.moveToFirst()) pcNomCom = c.getString(0).trim();
			c.close();
			db.close();
		}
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
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_desgartvend, null);
		PedidosLin oLin = items.get(position);
		float dCan = oLin.getCan();

		((TextView) vi.findViewById(R.id.tvCliente)).setText(oLin.getCliente().trim() + "-" + String.format(Locale.getDefault(), "%03d", oLin.getCliDE()) + "  " + oLin.getCliNomFis().trim());
		((TextView) vi.findViewById(R.id.tvNomCom)).setText(oLin.getCliNomCom().trim());
		((TextView) vi.findViewById(R.id.tvDir)).setText(oLin.getCliDir().trim());
		((TextView) vi.findViewById(R.id.tvDoc)).setText(oLin.getPed().trim() + " " + oLin.getSer().trim() + "/" + MdShared.fFormataVer(oLin.getNum(), 0));
		TextView tvCan = (TextView) vi.findViewById(R.id.tvCan);
		String cCan = "Cant: " + MdShared.fFormataVer(dCan, piDeciCan);
		// The split happens only for non-weight articles, divisors above 1 and quantities holding
		// at least one full group. With divisor 12 and 30 units the row shows "Cant: 30   Und.Com:
		// 2   Resto: 6".
		if (!pcTipArt.equals("2") && pdDivisor > 1 && Math.abs(dCan) >= pdDivisor) {
			// The cast truncates toward zero, so -30 gives -2 groups and a remainder of -6,
			// keeping the sign on both parts.
			int iAgru = (int) (dCan / pdDivisor);
			cCan += "   " + pcNomCom + ": " + iAgru + "   Resto: " + MdShared.fFormataVer(dCan - iAgru * pdDivisor, piDeciCan);
		}
		if (oLin.getProm() != 0) cCan += "   (PROM)";
		tvCan.setText(cCan);
		// Negative quantities show in red. Black is set otherwise, so recycled rows lose the red.
		tvCan.setTextColor(dCan < 0 ? Color.RED : Color.BLACK);
		return vi;
	}
}
