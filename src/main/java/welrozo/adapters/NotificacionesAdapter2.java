/*
 * Shows a list of KPI notices using the same row layout as the notifications list. Each row gets a
 * background and a fixed label chosen by its trimmed cKPI code from "1" to "7", and the item's
 * name goes into the title text. AgruProm looks up a promotional grouping name by code in
 * AGPROMOS.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.ObjKPI;

public class NotificacionesAdapter2 extends BaseAdapter{

    protected Activity activity;
    protected ArrayList<ObjKPI> items;
    public float lastTouchedX;
    public float lastTouchedY;
    private SQLiteDatabase db;


    public NotificacionesAdapter2(Activity activity, ArrayList<ObjKPI> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single view type 0, so any recycled view fits any row.
        return 0;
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
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ObjKPI item = items.get(position);

        if(convertView==null) { //Crear layout
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_notificaciones, null);
        }

        TextView tvNom = (TextView) vi.findViewById(R.id.tvDescripcion);
        TextView tvTexto = (TextView) vi.findViewById(R.id.tvTexto);
        LinearLayout linFondo = (LinearLayout) vi.findViewById(R.id.fondo1);
        LinearLayout layout = (LinearLayout) vi.findViewById(R.id.princ);

        // The codes are checked one by one; a code outside "1" to "7" leaves background and label
        // as the layout or a recycled row had them.
        if(item.getcKPI().trim().equals("1")){
            linFondo.setBackgroundResource(R.drawable.efecto_redondeo_narajaclaro);
            tvTexto.setText("KPI: ALTA DE CLIENTE");
        }
        if(item.getcKPI().trim().equals("2")){
            linFondo.setBackgroundResource(R.drawable.efecto_redondeo_azulclaro);
            tvTexto.setText("KPI: CUOTA SIN COMPRA");
        }
        if(item.getcKPI().trim().equals("3")){
            linFondo.setBackgroundResource(R.drawable.efecto_redondeo_rojoclaro);
            tvTexto.setText("KPI: DESVIACION EN REFERENCIAS");
        }
        if(item.getcKPI().trim().equals("4")){
            linFondo.setBackgroundResource(R.drawable.efecto_redondeo_verdeclaro);
            tvTexto.setText("KPI: DESVIACION EN VENTAS");
        }
        if(item.getcKPI().trim().equals("5")){
            linFondo.setBackgroundResource(R.drawable.efecto_redondeo_lilaclaro);
            tvTexto.setText("KPI: MEDIOS CLIENTE");
        }
        if(item.getcKPI().trim().equals("6")){
            linFondo.setBackgroundResource(R.drawable.efecto_redondeo_grisclaro);
            tvTexto.setText("KPI: MENSAJES PROMOS");
        }
        if(item.getcKPI().trim().equals("7")){
            // Code 7 shares the light red background with code 3; only the label tells them apart.
            linFondo.setBackgroundResource(R.drawable.efecto_redondeo_rojoclaro);
            tvTexto.setText("KPI: MENSAJES CLIENTE");
        }

        // The name is set for every row whatever its code.
        tvNom.setText(item.getcNom());

        return vi;
    }

    /**
     * Trims the code and compares it with the trimmed column, takes the first matching row, and
     * returns "" when nothing matches or any exception is thrown.
     */
    public String AgruProm(String cAgru) {
        String  cDes="";

        try {
            String cQ = "SELECT fcAgPNombre FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
            Cursor cur = db.rawQuery(cQ, new String[]{cAgru.trim()});

            if (cur.moveToFirst()) {
                cDes = cur.getString(0);
            }
            cur.close();

        } catch (Exception e) {
            cDes="";
        }
        return cDes;
    }

}
