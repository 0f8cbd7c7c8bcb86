package welrozo.uti;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.adapters.ListViewPromAdapter;
import welrozo.app.R;
import welrozo.beans.Articulo;
import welrozo.beans.Combo;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromoDirRefes;

/**
 * Dialog fragment for an order line's article, and the receiver of results from the DialogoTRZ,
 * DialogoTexto, DialogoEAN and DialogoPrevi dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements
        DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener {

    public SQLiteDatabase db;
    public Articulo oArticulo;

    Button btAceptar;

    Spinner spReferen;

    public String pcShSerie;
    public String pcShPedido;
    public String pcShEmisor;

    private boolean plForzarTarifa;

    public int piTarifa;
    public int piDeciCan;
    public int piDeciPre;

    public boolean plYaGrabada;
    private boolean plModCan;
    public boolean plFicha;

    public int   piProm = 0;
    public int piShEjercicio;

    private String  pcCECla = "";
    private String  pcOfCla = "";
    private String  pcPreCla = "";

    private ListView lvPromociones;

    ComboAdapter adap;
    ListViewPromAdapter adapterprom;

    private ScrollView svPromo;

    private Combo oComboRefe;
    private PromoDirRefes oPromRefe;

    /**
     * Picks which of tariffs 1 to 6 applies below a full logistic unit; the default "0" matches
     * none of them, so BuscaTarifa is used.
     */
    private String pcTarSegunCaja = "0";

    private EditText etCan,etPrec,etImporte,etDifeDto;
    private EditText etAlm,etBas,etLog,etCom,etUnd;

    public int piShCentro;
    public float pdShNumero;

    private CheckBox chkCoe,chkOfe,chkPre;

    public float pdDifeDTOM = 0.0F;

    public interface onSubmitListener {
        void setOnSubmitListener(String cTitu, PedidosLin oLinea, boolean lDatos, boolean lOtrasLineas);
    }

    private void CalcImporte() {
        try {
            // Amount is units times price, e.g. 3 units at 2.50 gives 7.50, shown with two
            // decimals.
            float dImporte = (float) MdShared.bMultiplica(StringTofloat(etUnd.getText().toString()), StringTofloat(etPrec.getText().toString()));
            etImporte.setText(fFormataVer((float) dImporte, 2));
            // The difference field is worked out from pdDifeDTOM and the amount just computed, so
            // it follows every recalculation.
            float dDife = (float) MdShared.bResta(pdDifeDTOM, (float) dImporte);
            etDifeDto.setText(fFormataVer((float) dDife, 2));
        } catch (Exception ignored) {
            // On failure only the amount is reset to 0; the difference field keeps its last value.
            etImporte.setText(fFormataVer((float) 0, 2));
            Toast.makeText(getActivity(), "CalcImporte)"+ignored.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CalcTarifa() {
        float dCan=0,dNuevoPrec=0;
        boolean lOk = true;
        // A line already saved gets a new price only when its quantity was changed; a fiche always
        // does.
        if (plFicha) {
            lOk = true;
        } else if (plYaGrabada) {
            if (plModCan) {
                lOk = true;
            } else {
                lOk = false;
            }
        }
        // A checked and visible coefficient, offer or price box with a non-blank key keeps the
        // current price.
        if (!pcCECla.trim().equals("")) {
            if (chkCoe.isChecked() && (chkCoe.getVisibility() == View.VISIBLE)) {
                lOk = false;
            }
        }
        if (!pcOfCla.trim().equals("")) {
            if ((chkOfe.isChecked()) && (chkOfe.getVisibility() == View.VISIBLE)) {
                lOk = false;
            }
        }
        if (!pcPreCla.trim().equals("")) {
            if (chkPre.isChecked() && (chkPre.getVisibility() == View.VISIBLE)) {
                lOk = false;
            }
        }
        // Any promotion on the line also keeps the price as it is.
        if (piProm != 0) {
            lOk = false;
        }

        if (lOk) {
            int piTarifa = this.piTarifa;
            // A non-numeric quantity leaves dCan at 0, which counts as below any logistic unit
            // greater than 1.
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                dCan = StringTofloat(etCan.getText().toString().trim());
                // Quantity is turned into the article's multiple, e.g. 24 with a multiple of 12
                // gives 2; multiples of 0 and 1 are left alone, which also avoids dividing by
                // zero.
                if (oArticulo.getMult() != 0 && oArticulo.getMult() != 1) {
                    dCan = dCan / oArticulo.getMult();
                }
                dCan = Math.abs(dCan);
            }

            float dUndLog = oArticulo.getUndLog();
            // Less than a full logistic unit, e.g. 5 of a 12-unit box, takes the tariff chosen by
            // pcTarSegunCaja.
            if (dUndLog > 1 && (dCan < dUndLog)) {
                switch (StringToInteger(pcTarSegunCaja)) {
                    case 1:
                        dNuevoPrec = oArticulo.getTar1();
                        break;
                    case 2:
                        dNuevoPrec = oArticulo.getTar2();
                        break;
                    case 3:
                        dNuevoPrec = oArticulo.getTar3();
                        break;
                    case 4:
                        dNuevoPrec = oArticulo.getTar4();
                        break;
                    case 5:
                        dNuevoPrec = oArticulo.getTar5();
                        break;
                    case 6:
                        dNuevoPrec = oArticulo.getTar6();
                        break;
                }
                // An empty column, or a value outside 1 to 6, falls back to the regular tariff.
                if (dNuevoPrec == 0) {
                    dNuevoPrec = BuscaTarifa();
                }
                etPrec.setText(fFormataVer((float) dNuevoPrec, piDeciPre));
            } else {
                dNuevoPrec = BuscaTarifa();
                etPrec.setText(fFormataVer((float) dNuevoPrec, piDeciPre));
            }
        }
    }

    private void cantidadCATA(int iCanCata)
    {

        // Only the first field that is both visible and enabled gets the quantity, in this order;
        // if none qualifies, nothing is written.
        if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled())
            etAlm.setText(String.valueOf(iCanCata));
        else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled())
            etBas.setText(String.valueOf(iCanCata));
        else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled())
            etLog.setText(String.valueOf(iCanCata));
        else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled())
            etCom.setText(String.valueOf(iCanCata));
        else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled())
            etUnd.setText(String.valueOf(iCanCata));
        else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled())
            etCan.setText(String.valueOf(iCanCata));
    }

    private void MENSAJEART(String cArt, int iPres) {

        String cMensaje = "";


        try {
            // Only the first matching message is used, taken from its fourth column; a blank
            // message shows no dialog, and errors are ignored.
            String cQ = "SELECT * FROM MENSAJESA WHERE TRIM(fcMenACodigo) = ? AND fiMenAPre = " + iPres ;
            Cursor cur = db.rawQuery(cQ, new String[]{cArt.trim()});
            if (cur.moveToFirst()) {
                cMensaje = cur.getString(3);
            }
            cur.close();

            if (!cMensaje.trim().equals("")) {
                ArtMensaje("MENSAJE", cMensaje);
            }
        }
        catch (Exception ignored) {}

    }

    private Dialog customDialog = null;
    public void ArtMensaje(String cTitu,String cMensaje) {
        // The dialog cannot be cancelled, so only its accept button closes it. Each call replaces
        // the stored dialog reference.
        customDialog =new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_aviso);

        TextView tvMensa1 = customDialog.findViewById(R.id.tvMsj1);
        tvMensa1.setText(cMensaje);

        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btOk = customDialog.findViewById(R.id.btAceptar);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }

        });

        customDialog.show();

    }

    private void cargaSpRefe(Spinner sprefe){

        int iPos = 0;
        int iPosSpinner = 0;

        try {
            // References are listed only for articles whose getcGrefu is "1".
            if (oArticulo.getcGrefu().equals("1")) {
                ArrayList<Combo> arrPos = new ArrayList<Combo>();

                String cQuery = "Select * From promodirrefes ";
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    // The spinner is shown once the table has any row, even if every row is later
                    // filtered out by date.
                    spReferen.setVisibility(View.VISIBLE);
                    do {
                        // COMPRUEBA LA FECHA
                        boolean lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            // Codes are zero-padded to three digits, e.g. 7 becomes "007".
                            String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            String cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            if (oComboRefe !=null)
                                arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    spReferen.setVisibility(View.GONE);
                }
                rdr1.close();
                adap = new ComboAdapter(getActivity(), arrPos);
                if (adap != null) {
                    sprefe.setAdapter(adap);
                    // The first reference is always selected.
                    sprefe.setSelection(iPosSpinner);
                }
            }
            else
                spReferen.setVisibility(View.GONE);
        }catch (Exception ignored){
            Toast.makeText(getContext(),ignored.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private boolean cargaLvRefe(ListView lvpromo){

        int iPos = 0;
        ArrayList<Combo> arrPos = new ArrayList<>();
        boolean pVarios = false;
        try {
            if (oArticulo.getcGrefu().equals("1")) {
                String cQuery = "Select * From promodirrefes ";
                Cursor rdr1 = db.rawQuery(cQuery, null);
                // The list is shown once the table has any row, whatever the date filter leaves.
                if (rdr1.moveToFirst()) {
                    svPromo.setVisibility(View.VISIBLE);
                    lvPromociones.setVisibility(View.VISIBLE);
                    do {
                        // COMPRUEBA LA FECHA
                        boolean lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            String cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            if (oComboRefe != null)
                                arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    svPromo.setVisibility(View.GONE);
                    lvPromociones.setVisibility(View.GONE);
                }
                rdr1.close();
                adapterprom = new ListViewPromAdapter(getActivity(), arrPos);
                if (adapterprom != null) {
                    lvpromo.setAdapter(adapterprom);
                }

            } else {
                svPromo.setVisibility(View.GONE);
                lvPromociones.setVisibility(View.GONE);
            }
            // True only when at least one reference passed the date check; an exception also
            // yields false.
            if (arrPos.size() == 0){
                pVarios = false;
            }else{
                pVarios = true;
            }
        } catch (Exception ignored) {
            Toast.makeText(getContext(), ignored.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pVarios;
    }

    private PromoDirRefes ObtenerRefe(int id) {
        // Ids of zero or below return null without a query.
        if (id>0) {
            try {
                String cQ = "Select * From PROMODIRREFES WHERE fiPDRf_Ind = " + id;
                Cursor c = db.rawQuery(cQ, null);
                if (c.moveToFirst()) {
                    // When no row matches, oPromRefe is not reset, so whatever an earlier lookup
                    // stored is returned.
                    oPromRefe = new PromoDirRefes(c.getInt(0), c.getString(1), c.getString(2), c.getFloat(3), c.getString(4), c.getString(5));
                }
                c.close();
                return oPromRefe;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private boolean Comprobarfecha(String cFechaD, String cFechaH) {
        boolean lActualizar = false;
        SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
        Date dateHOy = new Date();
        try {
            // Today is formatted and parsed again to drop the time of day, so equals can match the
            // start and end days.
            String FechaHoy = formateador.format(dateHOy);
            Date fechaDate1 = formateador.parse(FechaHoy);
            Date fechaDateDesde = formateador.parse(cFechaD);
            Date fechaDateHasta = formateador.parse(cFechaH);

            // COMPRUEBA LA FECHA DE INICIO Y FIN DE PROMOCION
            lActualizar = ((fechaDate1.after(fechaDateDesde) && (fechaDate1.before(fechaDateHasta))) ||
                    (fechaDate1.equals(fechaDateDesde)) || (fechaDate1.equals(fechaDateHasta)));

        } catch (Exception ignored) {
        }
        return lActualizar;
    }

    // LEE PARAMETROS
    public void leeParametros() {
        SharedPreferences mispreferencias = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // The forced-tariff flag is off unless "tarifaDEV" is set.
        plForzarTarifa = mispreferencias.getBoolean("tarifaDEV", false);
    }

    private boolean compruebaExclusion() {
        boolean lVal = false;

        try {
            String cQuery = "SELECT " +
                    "fcClaveAP " +
                    "FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjercicio) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            Cursor rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr2.moveToFirst()) {
                do {
                    String cCla = rdr2.getString(0);
                    // Only the first tab-separated field of the line's key names the grouping; a
                    // null key throws and ends in the error notice.
                    if (!cCla.equals("")) {
                        String[] acVals = cCla.split("\t");
                        cCla = acVals[0];
                        cQuery = "SELECT fcAgPRefeEsta FROM AgPromos WHERE TRIM(fcAgPAgrupacion) = ?";
                        Cursor rdr3 = db.rawQuery(cQuery, new String[]{cCla.trim()});
                        if (rdr3.moveToFirst()) {
                            do {
                                cCla = rdr3.getString(0);
                                // Once any grouping has a value other than "FIEST" (any case), the
                                // result stays true for the remaining rows.
                                if (!lVal) {
                                    if (!(cCla.equalsIgnoreCase("FIEST"))) {
                                        lVal = true;
                                    }
                                }
                            } while (rdr3.moveToNext());
                        }
                        rdr3.close();
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception ignored) {
            AvisoYN("ERROR (BaseDTOMER)", ignored.getMessage(), getActivity());
        }
        return lVal;
    }

}
