/*
 * Lists the Precarga rows joined with Articulos, using the order, valuation, grouping and column
 * flags passed as the extras Ord, Val, Agru and Camp. onCreate reads the extras, opens the
 * database, and reads General and then the agent named in it. Listado runs only when both exist.
 * Listado turns each row into a TmpINV with formatted quantity, units, group count, remainder,
 * price and amount, hands the list to LinInvAdapter, and can show the total amount. The database
 * stays open until onDestroy.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.adapters.LinInvAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpINV;

/**
 * Consulta en pantalla de la precarga (Precarga con Articulos), con el orden, la valoracion, la
 * agrupacion y las columnas (Camp) elegidas en FrmAcotaPrecarga.
 */
public class FrmListaPrecarga extends Activity {

    private final ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private ListView lv;
    private TextView tvTotal;
    /**
     * pcCampos is read by position: character 3 turns on the grouping calculation and character 6
     * the total line. The whole string is also passed to each TmpINV.
     */
    private String pcOrd, pcVal, pcAgru, pcCampos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listareca);
        Bundle bundle = getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
        pcCampos = bundle.getString("Camp");
        ((TextView) findViewById(R.id.tvTitulo)).setText("Precarga");
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvTotal.setVisibility(View.GONE);
        lv = (ListView) findViewById(R.id.listView1);
        findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        oGeneral = new GestorGeneral(db).leeGeneral();
        // Without General the screen shows a notice and stays empty. Without the agent it stays
        // empty with no notice.
        if (oGeneral == null) {
            Aviso("Error generales");
            return;
        }
        oAgente = new GestorAgente(db).leeAgente(oGeneral.getAge());
        if (oAgente != null) Listado();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myBDAdapter.close();
    }

    private void Listado() {
        int iDeciCan = oGeneral.getDeciCan();
        // An agent NomArt of "1" selects short article names, both for the name order and for the
        // text shown.
        boolean lNomCorto = oAgente.getNomArt().trim().equals("1");
        // Ord "2" orders by name, "3" by family and subfamily, "4" by fiPre_Ind, and "5" by group.
        // Any other value keeps code and presentation order.
        String cOrden = "A.fcArtCodigo, A.fiArtPrese";
        if (pcOrd.trim().equals("2")) cOrden = (lNomCorto ? "A.fcArtRes" : "A.fcArtDes") + ", A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.trim().equals("3")) cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.trim().equals("4")) cOrden = "B.fiPre_Ind";
        else if (pcOrd.trim().equals("5")) cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        // A value such as "Tarifa-3" gives tariff 3. Anything else gives 0, which leaves the price
        // and amount at zero.
        int iTar = pcVal.trim().startsWith("Tarifa-") ? MdShared.StringToInteger(pcVal.trim().substring(7)) : 0;
        float dTotal = 0;
        Cursor rdr = null;
        try {
            rdr = db.rawQuery("SELECT B.fcPreArti, B.fiPrePress, A.fcArtDes, A.fcArtRes, A.fcArtTipArt, A.fdArtMult, A.fdArtUndCom,"
                    + " A.fdArtUndLog, A.fdArtUndAlm, B.fdPreCan, B.fdPreUnd, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4,"
                    + " A.fdArtTar5, A.fdArtTar6 FROM Articulos AS A INNER JOIN Precarga AS B ON A.fcArtCodigo = B.fcPreArti"
                    + " AND A.fiArtPrese = B.fiPrePress ORDER BY " + cOrden, null);
            Lista_inv.clear();
            while (rdr.moveToNext()) {
                String cDes = rdr.getString(2);
                String cRes = rdr.getString(3);
                String cTipoArt = rdr.getString(4);
                float dMulti = rdr.getFloat(5);
                float dCan = rdr.getFloat(9);
                float dUnd = rdr.getFloat(10);
                // Columns 11 to 16 are fdArtTar1 to fdArtTar6, so 10 + iTar selects the chosen
                // tariff. For example, iTar 3 reads column 13, fdArtTar3.
                float dTari = iTar >= 1 && iTar <= 6 ? rdr.getFloat(10 + iTar) : 0;
                // A multiplier of zero, or an article of type "2", is treated as 1.
                if (dMulti == 0 || cTipoArt.trim().equals("2")) dMulti = 1;
                float dDivi = 0;
                float dAgru = 0;
                float dResto = 0;
                // Grouping applies only to articles not of type "2" and only when the column flag
                // is on. Each deeper level multiplies in one more unit factor.
                if (!cTipoArt.trim().equals("2") && pcCampos.substring(3, 4).equals("1")) {
                    if (pcAgru.equals("Consumo")) dDivi = dMulti;
                    if (pcAgru.equals("Comercial")) dDivi = dMulti * rdr.getFloat(6);
                    if (pcAgru.equals("Logistica")) dDivi = dMulti * rdr.getFloat(6) * rdr.getFloat(7);
                    if (pcAgru.equals("Almacenaje")) dDivi = dMulti * rdr.getFloat(6) * rdr.getFloat(7) * rdr.getFloat(8);
                    if (dDivi != 0) {
                        // Whole groups and the remainder keep the quantity's sign. Example:
                        // quantity -25 with divisor 12 gives 25/12 = 2 groups, shown as -2, and 25
                        // % 12 = 1, shown as -1.
                        dAgru = (int) (Math.abs(dCan) / dDivi) * Math.signum(dCan);
                        dResto = (Math.abs(dCan) % dDivi) * Math.signum(dCan);
                    }
                }
                // When not even one full group fits, the remainder is cleared as well. For
                // example, 5 with divisor 12 gives 0 groups and 0 remainder.
                if (dAgru == 0) dResto = 0;
                // Each amount is rounded to 2 decimals before it is added, so the total is the sum
                // of the rounded row amounts.
                float dImp = MdShared.Redondea(dCan * dTari, 2);
                dTotal += dImp;
                // The short name replaces the description only when it is not blank.
                if (lNomCorto && !cRes.trim().equals("")) cDes = cRes;
                // The flag after the article type is "1" for negative quantities. The raw
                // remainder and group count go along with their formatted texts.
                Lista_inv.add(new TmpINV(rdr.getString(0), rdr.getInt(1), cDes, cRes, MdShared.fFormataVer(dCan, iDeciCan),
                        MdShared.fFormataVer(dUnd, 0), MdShared.fFormataVer(dAgru, 0), MdShared.fFormataVer(dResto, iDeciCan),
                        MdShared.fFormataVer(dTari, oGeneral.getDeciPre()), MdShared.fFormataVer(dImp, 2), "0", pcCampos, cTipoArt,
                        dCan < 0 ? "1" : "0", dResto, (int) dAgru, iDeciCan, pcAgru, 0, 0));
            }
            rdr.close();
            lv.setAdapter(new LinInvAdapter(this, Lista_inv));
            if (Lista_inv.isEmpty()) Aviso("No existen datos en las acotaciones");
            if (pcCampos.substring(6, 7).equals("1")) {
                tvTotal.setVisibility(View.VISIBLE);
                tvTotal.setText("Total precarga " + MdShared.fFormataVer(dTotal, 2));
            }
        } catch (Exception e) {
            // On any error the cursor is closed and the message is shown. The list keeps whatever
            // adapter it had before.
            if (rdr != null && !rdr.isClosed()) rdr.close();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Aviso(String cMensaje) {
        new AlertDialog.Builder(this).setTitle("Listado precarga").setMessage(cMensaje).setNeutralButton("Aceptar", null).show();
    }
}
