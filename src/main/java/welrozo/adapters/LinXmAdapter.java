/*
 * Binds TmpXma line items to row views built from item_lineasxm and exposes each item's fields by
 * position for the hosting screen. getView fills in the code, presentation, description and
 * quantity. When the unit factors are set, it splits the quantity into whole logistic groups and a
 * remainder. It also picks a background from piColor and the item's traceability flag. Unless
 * plSimple is set, it loads a thumbnail from the image folder, and tapping the thumbnail opens
 * FrmGaleria. The kit button appears for article type "6" and opens FrmKittDes. setCan writes into
 * the shared list, so the new quantity shows the next time that row is bound.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.FrmGaleria;
import welrozo.app.FrmKittDes;
import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.TmpXma;

public class LinXmAdapter extends BaseAdapter{

    protected Activity activity;
    protected ArrayList<TmpXma> arrTmpXma ;

    /**
     * When true, rows hide the image button and skip all file and bitmap work.
     */
    protected boolean plSimple = false;
    /**
     * 0 gives a light-green background, or a grey one when getSinTRZ() is 0. 1 gives light blue.
     * Any other value sets no background, so the row keeps whatever background the layout or a
     * recycled view already had.
     */
    protected int piColor = 0;

    /**
     * Leaves piColor at 0.
     */
    public LinXmAdapter(Activity activity, ArrayList<TmpXma> TmpXma, boolean plSimple) {
        this.activity = activity;
        this.arrTmpXma = TmpXma;
        this.plSimple = plSimple;
    }

    public LinXmAdapter(Activity activity, ArrayList<TmpXma> TmpXma, boolean plSimple, int iColor) {
        this.activity = activity;
        this.arrTmpXma = TmpXma;
        this.plSimple = plSimple;
        this.piColor = iColor;
    }

    @Override
    public int getCount() {
        return arrTmpXma.size();
    }

    @Override
    public Object getItem(int position) {
        return arrTmpXma.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's ind, the same value shown as the line number.
        return arrTmpXma.get(position).getInd();
    }

    public String getArticulo(int position) {
        return arrTmpXma.get(position).getArti();
    }

    public int getPress(int position) {
        return arrTmpXma.get(position).getPress();
    }

    public String getDesc(int position) {
        return arrTmpXma.get(position).getDes();
    }

    public String getRes(int position) {
        return arrTmpXma.get(position).getRes();
    }

    public String getTipoArt(int position) {
        return arrTmpXma.get(position).getTipoArt();
    }


    public float getCan(int position){ return arrTmpXma.get(position).getCan();}
    public float getUnd(int position){ return arrTmpXma.get(position).getUnd();}

    public int getDeciCan(int position){ return arrTmpXma.get(position).getDeciCan();}

    public String getImagen(int position){ return arrTmpXma.get(position).getImg();}

    public int getSinTRZ(int position){ return arrTmpXma.get(position).getSinTRZ();}

    public int getNumLin(int position){ return arrTmpXma.get(position).getNumLin();}


    /**
     * Changes the item object held in the shared list. The row shows the new value only after
     * getView binds that position again.
     */
    public void setCan(int position,float dCan){
        arrTmpXma.get(position).setCan(dCan);
    }




    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A non-null contentView is a recycled row, so every visibility and text set below must
        // cover all cases.
        View vi = contentView;
        TmpXma oTmpXma;

        // Any exception is printed, and the view is returned bound only as far as it got. If
        // inflation itself failed, vi is still null.
        try {

            if (contentView == null) {
                LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inf.inflate(R.layout.item_lineasxm, null);
            }

            LinearLayout linFondo = (LinearLayout) vi.findViewById(R.id.fondo);

            oTmpXma = arrTmpXma.get(position);

            final TextView tvDes = (TextView) vi.findViewById(R.id.tvDescripcion);
            final TextView tvcantidad = (TextView) vi.findViewById(R.id.tvCantidad);
            TextView tvlote = (TextView) vi.findViewById(R.id.tvInf);
            final TextView lbLog = (TextView) vi.findViewById(R.id.lblLog);
            final TextView tvLog = (TextView) vi.findViewById(R.id.tvLog);
            final TextView lbRes = (TextView) vi.findViewById(R.id.lblRes);
            final TextView tvRes = (TextView) vi.findViewById(R.id.tvRes);
            final TextView tvlin = (TextView) vi.findViewById(R.id.tvLin);
            final TextView tvcodigo = (TextView) vi.findViewById(R.id.tvCodigo);
            final TextView tvprese = (TextView) vi.findViewById(R.id.tvpres);
            final ImageButton iv1 = (ImageButton) vi.findViewById(R.id.imagen);
            final Button btInfo = (Button) vi.findViewById(R.id.btninfo);
            final Button btKits = (Button) vi.findViewById(R.id.btnKitt);
            TextView lbCod = (TextView) vi.findViewById(R.id.textView3);
            TextView lbPres = (TextView) vi.findViewById(R.id.textView4);
            TextView lbCan = (TextView) vi.findViewById(R.id.textView1);

            int iLinea = oTmpXma.getInd();

            // Three-digit padding plus surrounding spaces, so ind 5 shows as " 005 ".
            tvlin.setText(" " + String.format(Locale.getDefault(), "%03d", iLinea) + " ");

            tvlin.setTextColor(Color.parseColor("#C1098A"));


            tvDes.setText(oTmpXma.getDes());

            String cTipoArt = oTmpXma.getTipoArt();

            btInfo.setVisibility(View.GONE);
            lbCod.setVisibility(View.VISIBLE);
            lbPres.setVisibility(View.VISIBLE);
            lbCan.setVisibility(View.VISIBLE);
            btInfo.setVisibility(View.VISIBLE);

            if (plSimple) {
                iv1.setVisibility(View.GONE);
            } else {
                iv1.setVisibility(View.VISIBLE);
            }

            tvDes.setTextColor(Color.parseColor("#000000"));

            tvcodigo.setText(oTmpXma.getArti().trim());

            tvprese.setText(String.format(Locale.getDefault(), "%d", oTmpXma.getPress()));
            tvcantidad.setText(MdShared.fFormataVer(oTmpXma.getCan(), oTmpXma.getDeciCan()));

            float dDivi = 0;
            float dAgru = 0;
            float dResto = 0;
            boolean lNeg = false;

            float dCan = oTmpXma.getCan();

            // The divisor is mult × undCom × undLog, and it is forced to 0 when either unit factor
            // is 0. A mult of 0 also gives 0. A divisor of 0 means no grouping is shown.
            if (oTmpXma.getUndLog() == 0 || oTmpXma.getUndCom() == 0) {
                dDivi = 0;
            } else {
                dDivi = oTmpXma.getMult() * oTmpXma.getUndCom() * oTmpXma.getUndLog();
            }

            // Example: mult 1, undCom 6 and undLog 4 give a divisor of 24, so a quantity of 50
            // becomes 2 groups with 2 left over. For -50, the split is done on 50 and then both
            // results are negated, giving -2 and -2. The (int) cast drops the fraction, and Java's
            // float % keeps the remainder as a float.
            if (dDivi != 0) {
                if (dCan < 0) {
                    lNeg = true;
                    dCan = 0 - dCan;
                }
                dAgru = (int) (dCan / dDivi);
                dResto = dCan % dDivi;
                if (lNeg==true){
                    dCan = 0 - dCan;
                    dAgru = 0 - dAgru;
                    dResto = 0 - dResto;
                }
            }

            // Within this branch, the remainder views are hidden first and shown again only when
            // the remainder is nonzero. A recycled row therefore never shows a stale remainder.
            if (dAgru != 0) {
                lbRes.setVisibility(View.GONE);
                tvRes.setVisibility(View.GONE);
                lbLog.setVisibility(View.VISIBLE);
                tvLog.setVisibility(View.VISIBLE);
                lbLog.setText(oTmpXma.getAgLog());
                String cLog = String.format(Locale.getDefault(), "%.0f", dAgru);
                tvLog.setText(cLog);
                if (dResto != 0) {
                    lbRes.setVisibility(View.VISIBLE);
                    tvRes.setVisibility(View.VISIBLE);
                    tvRes.setText(String.format(Locale.getDefault(), "%.0f", dResto));

                }

            } else {
                lbLog.setVisibility(View.GONE);
                tvLog.setVisibility(View.GONE);
                lbRes.setVisibility(View.GONE);
                tvRes.setVisibility(View.GONE);
            }

            // The green background is set first and then replaced by grey when the item has no
            // traceability (getSinTRZ() == 0).
            if (piColor == 0) {
                linFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
                if (oTmpXma.getSinTRZ() == 0) {
                    linFondo.setBackgroundResource(R.drawable.degradado_grisfin);
                }
            } else if (piColor == 1) {
                linFondo.setBackgroundResource(R.drawable.degradado_azulclaro);
            }


            // The article type is trimmed before comparing, so " 6" also shows the kit button.
            if (cTipoArt.trim().equals("6")) {
                btKits.setVisibility(View.VISIBLE);
            } else {
                btKits.setVisibility(View.GONE);
            }

            // Whatever was set earlier, the info button ends up hidden on every row.
            btInfo.setVisibility(View.GONE);

            tvlote.setText("");

            if (!plSimple) {

                // The folder path and file name are joined with no separator, so the folder string
                // must already end with one. A null image name falls back to "no.jpg".
                final String cPath = MdShared.FormaPathIMG( vi.getContext() );
                final String s = ( oTmpXma.getImg() == null ? "no.jpg" : oTmpXma.getImg().trim() );

                File prueba = new File(cPath + s);

                // Files above 0.9 MB show the placeholder. For example, 1,000,000 bytes is about
                // 0.95 MB, so it gets the placeholder. Smaller files are decoded with inSampleSize
                // 2, which halves width and height and keeps a quarter of the pixels. If the file
                // cannot be decoded, decodeFile returns null and the button shows no image.
                if (prueba.exists()) {
                    long imageSize = prueba.length();
                    float fileSizeInMB = imageSize / 1024.0f / 1024.0f;
                    if (fileSizeInMB > 0.9){
                        iv1.setImageResource(R.drawable.no);
                    }else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap myBitmap = BitmapFactory.decodeFile(prueba.getAbsolutePath(), options);
                        iv1.setImageBitmap(myBitmap);
                    }
                } else {
                    iv1.setImageResource(R.drawable.no);
                }


                // The listener captures this row's item when the row is bound. Binding a recycled
                // view replaces the listener, so a tap always refers to the item shown.
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton btnAux = (ImageButton) v;
                        String Codigo = oTmpXma.getArti();
                        Integer iPress = oTmpXma.getPress();
                        final Intent i = new Intent(v.getContext(), FrmGaleria.class);
                        final Bundle bn = new Bundle();
                        //La etiqueta con el codigo del artículo se llamará ARTICULOS
                        bn.putString("ARTICULOS", Codigo);
                        bn.putInt("Presentacion", iPress);
                        i.putExtras(bn);
                        activity.startActivity(i);
                    }

                });
            }

            // This listener is attached even when the kit button is hidden. It passes the article,
            // presentation and description of the item bound at that moment.
            btKits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Intent i = new Intent(v.getContext(), FrmKittDes.class);
                    final Bundle b = new Bundle();
                    b.putString("Articulo", oTmpXma.getArti());
                    b.putInt("Press", oTmpXma.getPress());
                    b.putString("Des", oTmpXma.getDes());
                    i.putExtras(b);
                    activity.startActivity(i);
                }
            });

        } catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }

        return vi;
    }
}
