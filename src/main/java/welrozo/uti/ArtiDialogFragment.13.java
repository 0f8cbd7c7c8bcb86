package welrozo.uti;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.Ofertas;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment
        implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    Button btAceptar;
    private Button btnCoe;
    private Button btnOfe;
    private Button btnPrE;
    public SQLiteDatabase db;
    private Ofertas oOferta;
    /**
     * Decimal places for quantities. Values 0 to 5 also set the step between consecutive range
     * tiers.
     */
    public int piDeciCan;
    /**
     * Decimal places used for the tier values in the range lines.
     */
    public int piDeciPre;
    /**
     * Offer type that selects the "(ATIPICO)" source: 7, 10 and 12 are handled.
     */
    private int piOfTip;
    /**
     * Price type; only 7 fills the "(PROMOCION)" rows from PrxTabProCan.
     */
    private int piPreTip;
    private Dialog customDialog = null;
    /**
     * Key bound as the query argument for OfeTabProCan.
     */
    private String pcKeyOTab = "";
    /**
     * Key bound as the query argument for PrxTabProCan.
     */
    private String pcKeyTab = "";

    public interface onSubmitListener {
        void setOnSubmitListener(String cValor, PedidosLin oLinea, boolean lPrimero, boolean lSegundo);
    }

    /*
     * Builds the condition dialog, filling its rows from the promotion or offer
     * tables and then showing it with an accept button.
     */
    public void AvisoCondicion(String cTitu, String cMensaje) {
        // A new dialog is built on every call and replaces the field. The accept handler therefore
        // dismisses whichever dialog was created last.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        // The title feature must be requested before setContentView; Android rejects
        // requestWindowFeature once content has been set.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the accept button is the only way out. That keeps the
        // re-enabling of the three buttons on a single path.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_explica);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        LinearLayout ly1 = (LinearLayout) customDialog.findViewById(R.id.Ly1);
        LinearLayout ly2 = (LinearLayout) customDialog.findViewById(R.id.Ly2);
        LinearLayout ly3 = (LinearLayout) customDialog.findViewById(R.id.Ly3);
        LinearLayout ly4 = (LinearLayout) customDialog.findViewById(R.id.Ly4);
        LinearLayout ly5 = (LinearLayout) customDialog.findViewById(R.id.Ly5);
        LinearLayout ly6 = (LinearLayout) customDialog.findViewById(R.id.Ly6);
        LinearLayout ly7 = (LinearLayout) customDialog.findViewById(R.id.Ly7);
        LinearLayout ly8 = (LinearLayout) customDialog.findViewById(R.id.Ly8);
        LinearLayout ly9 = (LinearLayout) customDialog.findViewById(R.id.Ly9);
        LinearLayout ly10 = (LinearLayout) customDialog.findViewById(R.id.Ly10);
        LinearLayout ly11 = (LinearLayout) customDialog.findViewById(R.id.Ly11);
        LinearLayout layout = (LinearLayout) customDialog.findViewById(R.id.Ly12);
        TextView tvMensa1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        TextView tvMensa3 = (TextView) customDialog.findViewById(R.id.tvMsj3);
        TextView tvMensa4 = (TextView) customDialog.findViewById(R.id.tvMsj4);
        TextView tvMensa5 = (TextView) customDialog.findViewById(R.id.tvMsj5);
        TextView tvMensa6 = (TextView) customDialog.findViewById(R.id.tvMsj6);
        TextView tvMensa7 = (TextView) customDialog.findViewById(R.id.tvMsj7);
        TextView tvMensa8 = (TextView) customDialog.findViewById(R.id.tvMsj8);
        TextView tvMensa9 = (TextView) customDialog.findViewById(R.id.tvMsj9);
        TextView tvMensa10 = (TextView) customDialog.findViewById(R.id.tvMsj10);
        TextView tvMensa11 = (TextView) customDialog.findViewById(R.id.tvMsj11);

        // The message is right-padded to 180 characters so every fixed slice below (0–30, 30–60,
        // 60–100, 100–140, 140–180) stays in range even for short or empty text. A 50-character
        // message yields a first line from characters 0–30, a second from 30–50, and blank trimmed
        // lines after that.
        String cMensaje1 = MdShared.RPAD(cMensaje, 180);
        ly1.setVisibility(View.VISIBLE);
        // The first 30 characters of the message always fill row 1, whichever branch fills the
        // remaining rows.
        tvMensa1.setText(cMensaje1.substring(0, 30).trim());
        //llenado de promociones a la unidad
        boolean lVisto = false;
        // The title is trimmed before an exact, case-sensitive comparison, so surrounding spaces
        // are tolerated but other spellings fall through to the fallback text. Both this branch
        // and the "(ATIPICO)" ones read db, so it must be open before this method is called.
        if (cTitu.trim().equals("(PROMOCION)") && piPreTip == 7) {
            String cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyTab});
            if (rdr2.moveToFirst()) {
                do {
                    // PrxTabProCan rows pair columns 2–11 with columns 12–21, one pair per dialog
                    // row from ly2 to ly11. A pair is shown only when both values are non-zero. If
                    // several rows match the key, a later row overwrites the text of the same
                    // dialog row, and a pair that is zero in the later row keeps the earlier text.
                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                        ly2.setVisibility(View.VISIBLE);
                        tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                    }
                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                    }
                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                    }
                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                    }
                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                    }
                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                    }
                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                    }
                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                    }
                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                    }
                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
            // The branch counts as handled even when the query returns no rows. In that case only
            // the first message line is shown, with no fallback text.
            lVisto = true;
        }
        //Rangos
        if (cTitu.trim().equals("(ATIPICO)")) {
            // piOfTip selects the source. With 7 it reads OfeTabProCan by pcKeyOTab, in the same
            // pair layout as the promotion branch. With 10 or 12 it reads tiered ranges from
            // OfertasTab.
            if (piOfTip == 7) {
                String cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyOTab});
                if (rdr2.moveToFirst()) {
                    do {
                        if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                            ly2.setVisibility(View.VISIBLE);
                            tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                        }
                        if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                            ly3.setVisibility(View.VISIBLE);
                            tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                        }
                        if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                            ly4.setVisibility(View.VISIBLE);
                            tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                        }
                        if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                            ly5.setVisibility(View.VISIBLE);
                            tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                        }
                        if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                            ly6.setVisibility(View.VISIBLE);
                            tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                        }
                        if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                            ly7.setVisibility(View.VISIBLE);
                            tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                        }
                        if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                            ly8.setVisibility(View.VISIBLE);
                            tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                        }
                        if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                            ly9.setVisibility(View.VISIBLE);
                            tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                        }
                        if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                            ly10.setVisibility(View.VISIBLE);
                            tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                        }
                        if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                            ly11.setVisibility(View.VISIBLE);
                            tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
                lVisto = true;
            } else if (piOfTip == 12 || piOfTip == 10) {
                // The tariff is zero-padded to three digits before it goes into the query; a
                // tariff of 5 becomes "005". oOferta must be set before this branch runs.
                String cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                Cursor rdr3 = db.rawQuery(cQuery, null);
                if (rdr3.moveToFirst()) {
                    do {

                        // Only rows whose column 22 trims to "1" produce any tier lines; other
                        // rows are read and skipped.
                        if (rdr3.getString(22).trim().equals("1")) {
                            if (rdr3.getInt(1) == 2) {
                            }//'No se usa
                            if (rdr3.getInt(1) == 1) {
                            }//'No se usa

                            // OfertasTab rows hold ten tiers. Columns 2 to 11 are the tier upper
                            // limits and columns 12 to 21 are the matching tier values, formatted
                            // with price decimals. Tier k shows its value from column 11+k, its
                            // upper limit from column 1+k, and its lower bound from column k plus
                            // one step. A tier is shown only when its value is non-zero.
                            if (rdr3.getFloat(12) != 0) {
                                ly2.setVisibility(View.VISIBLE);
                                String cVer = "Desde  1 Hasta";
                                // A tier is open-ended ("final") when the next tier's value is
                                // zero. A stored upper limit is then not shown, because no further
                                // tier follows it.
                                if (rdr3.getFloat(13) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(2), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(12), piDeciPre) + ")";
                                tvMensa2.setText(cVer);
                            }
                            if (rdr3.getFloat(13) != 0) {
                                ly3.setVisibility(View.VISIBLE);
                                // Each tier after the first starts one step above the previous
                                // tier's upper limit. The step is one unit in the last quantity
                                // decimal, so adjacent ranges never share a boundary. With
                                // piDeciCan 2 and a previous limit of 10, this reads "Desde
                                // 10.01"; with piDeciCan 0 it reads 11. Decimals outside 0 to 5
                                // leave the step at 0, so the start equals the previous limit.
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(2) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(14) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(3), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(13), piDeciPre) + ")";
                                tvMensa3.setText(cVer);
                            }
                            if (rdr3.getFloat(14) != 0) {
                                ly4.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(3) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(15) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(4), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(14), piDeciPre) + ")";
                                tvMensa4.setText(cVer);
                            }
                            if (rdr3.getFloat(15) != 0) {
                                ly5.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(4) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(16) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(5), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(15), piDeciPre) + ")";
                                tvMensa5.setText(cVer);
                            }
                            if (rdr3.getFloat(16) != 0) {
                                ly6.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(5) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(17) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(6), piDeciCan);
                                cVer = cVer + " " + fFormataVer(rdr3.getFloat(16), piDeciPre);
                                tvMensa6.setText(cVer);
                            }
                            if (rdr3.getFloat(17) != 0) {
                                ly7.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(6) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(18) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(7), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(17), piDeciPre) + ")";
                                tvMensa7.setText(cVer);
                            }
                            if (rdr3.getFloat(18) != 0) {
                                ly8.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(7) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(19) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(8), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(18), piDeciPre) + ")";
                                tvMensa8.setText(cVer);
                            }
                            if (rdr3.getFloat(19) != 0) {
                                ly9.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(8) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(20) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(9), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(19), piDeciPre) + ")";
                                tvMensa9.setText(cVer);
                            }
                            if (rdr3.getFloat(20) != 0) {
                                ly10.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(9) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(21) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(10), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(20), piDeciPre) + ")";
                                tvMensa10.setText(cVer);
                            }
                            if (rdr3.getFloat(21) != 0) {
                                ly11.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(10) + dSuma, piDeciCan) + " Hasta";
                                // The tenth tier has no following value column, so it is always
                                // open-ended.
                                cVer = cVer + " final";
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(21), piDeciPre) + ")";
                                tvMensa11.setText(cVer);
                            }
                        }
                    } while (rdr3.moveToNext());
                }
                rdr3.close();
                lVisto = true;
            }
        }

        // This fallback runs when no table branch matched: a title other than the two handled
        // ones, a "(PROMOCION)" title with piPreTip other than 7, or an "(ATIPICO)" title with
        // piOfTip other than 7, 10 or 12. It spreads the rest of the padded message over rows 2 to
        // 5 and blanks the texts of rows 6 to 11.
        if (!lVisto) {
            ly2.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.VISIBLE);
            ly4.setVisibility(View.VISIBLE);
            ly5.setVisibility(View.VISIBLE);
            tvMensa2.setText(cMensaje1.substring(30, 60).trim());
            tvMensa3.setText(cMensaje1.substring(60, 100).trim());
            tvMensa4.setText(cMensaje1.substring(100, 140).trim());
            tvMensa5.setText(cMensaje1.substring(140, 180).trim());
            tvMensa6.setText("");
            tvMensa7.setText("");
            tvMensa8.setText("");
            tvMensa9.setText("");
            tvMensa10.setText("");
            tvMensa11.setText("");
        }
        LinearLayout lyBot = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        lyBot.setVisibility(View.VISIBLE);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three buttons must already be bound when accept is pressed; a null field
                // here throws and leaves the dialog open. They are enabled before the dialog is
                // dismissed and focus is handed back with PonerFoco.
                btnCoe.setEnabled(true);
                btnOfe.setEnabled(true);
                btnPrE.setEnabled(true);
                customDialog.dismiss();
                PonerFoco();
            }
        });
        customDialog.show();
    }

}
