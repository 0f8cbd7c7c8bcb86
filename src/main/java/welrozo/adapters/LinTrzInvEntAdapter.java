/*
 * Shows the lots counted for one article during inventory entry, one row per InventaTRZ. Each row
 * has the quantity, units, lot code, grouping, remainder and up to four dates. The grouping and
 * remainder views start hidden on every call and are shown only for non-zero values. Each date
 * pair is shown or hidden by its own text, so a recycled row never keeps fields from another lot.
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
import welrozo.beans.MdShared;
import welrozo.beans.InventaTRZ;

/**
 * Lotes contados de un articulo en la entrada de inventario (InventaTRZ): cantidad, lote,
 * agrupaciones y resto, y las fechas que tenga; una fecha en blanco oculta su etiqueta y valor.
 */
public class LinTrzInvEntAdapter extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<InventaTRZ> items;

    public LinTrzInvEntAdapter(Activity activity, ArrayList<InventaTRZ> items) {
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
        // The id is the lot's number, not its position in the list.
        return items.get(position).getNum();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inf.inflate(R.layout.item_lintrzinvent, null);
        }

        InventaTRZ item = items.get(position);

        TextView tvLin = vi.findViewById(R.id.tvLin);
        TextView tvCan = vi.findViewById(R.id.tvCantidad);
        TextView lblAgru = vi.findViewById(R.id.lblAgru);
        TextView tvAgru = vi.findViewById(R.id.tvAgru);
        TextView lblRes = vi.findViewById(R.id.lblRes);
        TextView tvRes = vi.findViewById(R.id.tvRes);
        TextView tvLot = vi.findViewById(R.id.tvLote);
        TextView lblFcad = vi.findViewById(R.id.lblFcad);
        TextView lblFcon = vi.findViewById(R.id.lblFcon);
        TextView lblFenv = vi.findViewById(R.id.lblFenv);
        TextView lblFfab = vi.findViewById(R.id.lblFfab);
        TextView tvFcad = vi.findViewById(R.id.tvFcad);
        TextView tvFcon = vi.findViewById(R.id.tvFcon);
        TextView tvFenv = vi.findViewById(R.id.tvFenv);
        TextView tvFfab = vi.findViewById(R.id.tvFfab);

        // Hidden first because rows are recycled; the checks below show them again only when the
        // values are non-zero.
        lblRes.setVisibility(View.GONE);
        tvRes.setVisibility(View.GONE);
        lblAgru.setVisibility(View.GONE);
        tvAgru.setVisibility(View.GONE);

        float dAgru = item.getAgru();
        float dResto = item.getResto();

        // The remainder is only considered when there is a grouping: grouping 0 with remainder 4
        // shows neither.
        if (dAgru != 0) {
            lblAgru.setVisibility(View.VISIBLE);
            tvAgru.setVisibility(View.VISIBLE);

            // The label takes the item's grouping name, while the remainder label keeps its layout
            // text.
            lblAgru.setText(item.getNomAgru());
            // %.0f rounds to a whole number: 3.0 shows "3", and 2.6 also shows "3".
            tvAgru.setText(String.format(Locale.getDefault(), "%.0f", dAgru));

            if (dResto != 0) {
                lblRes.setVisibility(View.VISIBLE);
                tvRes.setVisibility(View.VISIBLE);
                tvRes.setText(String.format(Locale.getDefault(), "%.0f", dResto));
            }
        }

        // The number is formatted to three digits, 7 as "007", and the view is then hidden.
        tvLin.setText(String.format(Locale.getDefault(), "%03d", item.getNum()));

        tvLin.setVisibility(View.GONE);

        // With units, the quantity is followed by the units in brackets after five spaces. The
        // units text is trimmed; the quantity is not.
        if (item.getUnidades() != 0) {
            tvCan.setText(MdShared.fFormataVer(item.getCan(), item.getDeciCan()) + "     (Und: " + MdShared.fFormataVer(item.getUnidades(), 0).trim() + ")");
        } else {
            tvCan.setText(MdShared.fFormataVer(item.getCan(), item.getDeciCan()));
        }
        tvLot.setText(item.getLote().trim());

        // Each date is trimmed first, so a value of only spaces counts as blank. The else branch
        // makes both views visible again for recycled rows.
        if (item.getFecCad().trim().equals("")) {
            lblFcad.setVisibility(View.GONE);
            tvFcad.setVisibility(View.GONE);
        } else {
            lblFcad.setVisibility(View.VISIBLE);
            tvFcad.setVisibility(View.VISIBLE);
            tvFcad.setText(item.getFecCad().trim());
        }

        if (item.getFecCon().trim().equals("")) {
            lblFcon.setVisibility(View.GONE);
            tvFcon.setVisibility(View.GONE);
        } else {
            lblFcon.setVisibility(View.VISIBLE);
            tvFcon.setVisibility(View.VISIBLE);
            tvFcon.setText(item.getFecCon().trim());
        }

        if (item.getFecEnv().trim().equals("")) {
            lblFenv.setVisibility(View.GONE);
            tvFenv.setVisibility(View.GONE);
        } else {
            lblFenv.setVisibility(View.VISIBLE);
            tvFenv.setVisibility(View.VISIBLE);
            tvFenv.setText(item.getFecEnv().trim());
        }

        if (item.getFecFab().trim().equals("")) {
            lblFfab.setVisibility(View.GONE);
            tvFfab.setVisibility(View.GONE);
        } else {
            lblFfab.setVisibility(View.VISIBLE);
            tvFfab.setVisibility(View.VISIBLE);
            tvFfab.setText(item.getFecFab().trim());
        }

        return vi;
    }

}
