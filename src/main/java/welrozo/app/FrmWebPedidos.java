/*
 * Lists a client's imported order headers and, on a tap, shows one order's lines with their
 * amounts in a dialog. onCreate reads the Cliente and optional Entrega extras, opens the database
 * once and fills two lists in the same loop: arrClave with each order's six key values and
 * arrTexto with its display text, so one list position indexes both. Lineas reuses the open db
 * field and binds the stored key straight into the PEDIMPLIN query. Salida and onDestroy close the
 * database and its helper.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.MdShared;

/**
 * The orders the client placed from outside (web / telesales) that came down with the data
 * (PEDIMPCAB) for this delivery address; a tap shows the order's lines (PEDIMPLIN) and total.
 */
public class FrmWebPedidos extends Activity {

    private GestorBD myBDAdapter;
    /**
     * Kept open from onCreate until Salida or onDestroy, because Lineas queries it later on each
     * tap.
     */
    private SQLiteDatabase db;
    /**
     * Each entry holds order, year, series, centre, terminal and number as strings, in the order
     * of the six placeholders in the Lineas query.
     */
    private final ArrayList<String[]> arrClave = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_webpedidos);
        setTitle("Pedidos web");
        Bundle b = getIntent().getExtras();
        Cliente oCli = (Cliente) b.getSerializable("cliente");
        Entrega oEntrega = (Entrega) b.getSerializable("dirEntrega");
        TextView tvCli = findViewById(R.id.tvCliente);
        ListView lvPed = findViewById(R.id.listView1);
        Button btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(v -> Salida());
        // For code " 123 " and DE 5 this gives "123/005  " followed by the trimmed fiscal name.
        String cCli = oCli.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oCli.getDE()) + "  " + Texto(oCli.getNomFis());
        if (oEntrega != null)
            cCli += "\n" + Texto(oEntrega.getNombre()) + "  " + Texto(oEntrega.getDomicilio()) + " " + Texto(oEntrega.getNumero()) + "  " + Texto(oEntrega.getPobla());

        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        ArrayList<String> arrTexto = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, fcPicTipoDoc, fcPicFecha"
                + " FROM PEDIMPCAB WHERE TRIM(fcPicCliente) = ? AND fiPicDE = ? ORDER BY fcPicFecha DESC",
                new String[]{oCli.getCodigo().trim(), String.valueOf(oCli.getDE())});
        while (c.moveToNext()) {
            // Locale.US with %f writes the number with a dot and six decimals whatever the device
            // locale, e.g. 1234 becomes "1234.000000".
            arrClave.add(new String[]{c.getString(0), String.valueOf(c.getInt(1)), c.getString(2), String.valueOf(c.getInt(3)),
                    String.valueOf(c.getInt(4)), String.format(Locale.US, "%f", c.getFloat(5))});
            arrTexto.add(Texto(c.getString(6)) + "  " + Texto(c.getString(2)) + "/" + c.getInt(3) + "/" + c.getInt(4) + "/"
                    + MdShared.fFormataVer(c.getFloat(5), 0) + "   " + Texto(c.getString(7)));
        }
        c.close();
        tvCli.setText(cCli + "\n" + (arrTexto.isEmpty() ? "Sin pedidos" : "Pedidos: " + arrTexto.size()));
        lvPed.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrTexto));
        // Both lists were filled in the same loop, so the tapped position picks the matching key
        // and title.
        lvPed.setOnItemClickListener((p, v, pos, id) -> Lineas(arrClave.get(pos), arrTexto.get(pos)));
    }

    private void Lineas(String[] aClave, String cTitulo) {
        StringBuilder sb = new StringBuilder();
        float dTotal = 0;
        Cursor c = db.rawQuery("SELECT fcPilArticulo, fiPilPress, fcPilDesc, fdPilCan, fdPilPrecio FROM PEDIMPLIN"
                + " WHERE fcPilPed = ? AND fiPilEje = ? AND fcPilSer = ? AND fiPilCen = ? AND fiPilTer = ? AND fdPilNum = ?"
                + " ORDER BY fiPilSubLinea", aClave);
        while (c.moveToNext()) {
            // Each line amount is rounded to two decimals before it is added to the total, e.g. 3
            // × 1.25 gives 3.75.
            float dImp = MdShared.Redondea(MdShared.bMultiplica(c.getFloat(3), c.getFloat(4)), 2);
            dTotal += dImp;
            sb.append(Texto(c.getString(0))).append("/").append(String.format(Locale.getDefault(), "%03d", c.getInt(1))).append(" ")
                    .append(Texto(c.getString(2))).append("\n   ").append(MdShared.fFormataVer(c.getFloat(3), 3)).append(" x ")
                    .append(MdShared.fFormataVer(c.getFloat(4), 3)).append(" = ").append(MdShared.fFormataVer(dImp, 2)).append("\n");
        }
        c.close();
        // The float sum is rounded again so that accumulated error does not show in the total.
        sb.append("Total: ").append(MdShared.fFormataVer(MdShared.Redondea(dTotal, 2), 2));
        new AlertDialog.Builder(this).setTitle(cTitulo).setMessage(sb.toString()).setNeutralButton("Aceptar", null).show();
    }

    private static String Texto(String c) {
        return c == null ? "" : c.trim();
    }

    @Override
    protected void onDestroy() {
        // isOpen is checked because Salida may already have closed the database before finish
        // leads here.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    private void Salida() {
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }
}
