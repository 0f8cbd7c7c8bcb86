/*
 * Binds a list of TrasLinTRZ rows to row views built from item_lintrastrz for an Android list
 * widget. The widget calls getCount, getItem and getItemId, then calls getView once per visible
 * row, passing an old row view back in when it has one. Each getView call either reuses that view
 * or inflates a new one, then writes the row's quantity, lot and dates into it. Optional parts
 * (grouping, remainder and each date) are shown or hidden on every call, so a recycled view never
 * keeps the layout of the row it showed before.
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
import welrozo.beans.TrasLinTRZ;

public class LinTrzTrasAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * Held by reference, not copied, and read again on every call, so positions always refer to
     * the list's current contents.
     */
    protected ArrayList<TrasLinTRZ> items;

    public LinTrzTrasAdapter(Activity activity, ArrayList<TrasLinTRZ> items) {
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
        // The row id is the item's own num rather than its position, so two rows with the same num
        // get the same id.
        return items.get(position).getNum();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that still carries the previous item's text and
        // visibility, which is why every optional field is reset below.
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout_* attributes on the XML root are not
            // applied against the list.
            vi = inf.inflate(R.layout.item_lintrastrz, null);
        }

        TrasLinTRZ item = items.get(position);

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

        // These start hidden on every call because a recycled view may have had them shown for
        // another item.
        lblRes.setVisibility(View.GONE);
        tvRes.setVisibility(View.GONE);
        lblAgru.setVisibility(View.GONE);
        tvAgru.setVisibility(View.GONE);

        float dAgru = item.getAgru();
        float dResto = item.getResto();

        // The remainder appears only inside this branch, so it shows only when there is a grouping
        // count. For example, agru 3 and resto 0 shows the group name and "3" with no remainder.
        // "%.0f" prints whole numbers only, so 2.6 shows as "3".
        if (dAgru != 0) {
            lblAgru.setVisibility(View.VISIBLE);
            tvAgru.setVisibility(View.VISIBLE);

            lblAgru.setText(item.getNomAgru());
            tvAgru.setText(String.format(Locale.getDefault(), "%.0f", dAgru));

            if (dResto != 0) {
                lblRes.setVisibility(View.VISIBLE);
                tvRes.setVisibility(View.VISIBLE);
                tvRes.setText(String.format(Locale.getDefault(), "%.0f", dResto));
            }
        }

        // The line number is zero-padded to three digits (7 becomes "007"). The text is set, but
        // the view is then hidden.
        tvLin.setText(String.format(Locale.getDefault(), "%03d", item.getNum()));

        tvLin.setVisibility(View.GONE);

        // The unit count is added only when it is nonzero, giving something like the formatted
        // quantity followed by "     (Und: 12)". trim() removes any spaces the formatter puts
        // around the unit count.
        if (item.getUnidades() != 0) {
            tvCan.setText(MdShared.fFormataVer(item.getCan(), item.getDeciCan()) + "     (Und: " + MdShared.fFormataVer(item.getUnidades(), 0).trim() + ")");
        } else {
            tvCan.setText(MdShared.fFormataVer(item.getCan(), item.getDeciCan()));
        }
        // The lot must not be null, because calling trim() on null throws NullPointerException.
        tvLot.setText(item.getLote().trim());

        // Each date label and value pair follows the same rule: a date that is empty or only
        // whitespace hides both views. Both branches set visibility, so a recycled row cannot keep
        // a date pair shown or hidden from an earlier item.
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
