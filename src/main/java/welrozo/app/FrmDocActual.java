/*
 * Shows one order document as a single text block, located by the six-part key in the extras:
 * pedido, ejercicio, serie, centro, emisor and numero. onCreate opens the database and reads the
 * header through GestorPedCAB. On the same connection it then counts the main lines, looks up the
 * payment method's name and has GestorPedIVA compute the total. If the header is not found, only a
 * message is shown and the rest of the work is skipped. The connection stays open until Salida or
 * onDestroy closes it. When ageCOB starts with "1", the paid, cash and pending amounts are
 * appended.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedIVA;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;

/**
 * The current document at a glance: its type and number, dates, client and fiscal address,
 * payment method, lines and total; with an agent that collects (COB position 0 = "1") also what was
 * paid, in cash, and what is left.
 */
public class FrmDocActual extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_docactual);
        setTitle("Documento actual");
        Bundle b = getIntent().getExtras();
        String cPed = b.getString("pedido", "");
        int iEje = b.getInt("ejercicio");
        String cSer = b.getString("serie", "");
        int iCen = b.getInt("centro");
        int iTer = MdShared.StringToInteger(b.getString("emisor", "0"));
        float dNum = b.getFloat("numero");
        String cAgeCOB = b.getString("ageCOB", "0");
        Button btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(v -> Salida());
        TextView tvDoc = findViewById(R.id.tvDoc);

        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        PedidosCab oCab = new GestorPedCAB(db).leePedido(cPed, iEje, cSer, iCen, iTer, dNum);
        // This early return leaves the database open; onDestroy closes it.
        if (oCab == null) {
            tvDoc.setText("No existe el documento " + cSer.trim() + "/" + MdShared.fFormataVer(dNum, 0));
            return;
        }
        // The six key columns as string arguments. The number is formatted with Locale.US and %f
        // so it always uses a dot as decimal separator, whatever the device locale; for example,
        // 125.0 becomes "125.000000".
        String[] aKey = {cPed, String.valueOf(iEje), cSer, String.valueOf(iCen), String.valueOf(iTer), String.format(Locale.US, "%f", dNum)};
        int iLineas = 0;
        // fiSubLinea = 0 restricts the count to main lines. If the query returns no row, iLineas
        // stays 0.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM PedidosLin WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ?"
                + " AND fiTer = ? AND fdNum = ? AND fiSubLinea = 0", aKey);
        if (c.moveToFirst()) iLineas = c.getInt(0);
        c.close();
        String cForPago = "";
        // An unknown payment code leaves cForPago empty.
        c = db.rawQuery("SELECT fcFopNombre FROM FORPAGO WHERE fiFopCodigo = ?", new String[]{String.valueOf(oCab.getForPago())});
        if (c.moveToFirst()) cForPago = c.getString(0).trim();
        c.close();
        // The total is computed by GestorPedIVA from the document key and the four header figures
        // passed here, not read from a stored field.
        float dTotal = new GestorPedIVA(db).TOTALIZA(cPed, iEje, cSer, iCen, iTer, dNum, oCab.getdFinImp(),
                oCab.getFinCiva(), oCab.getFinCreq(), oCab.getFianza());

        StringBuilder sb = new StringBuilder();
        // The first line holds the document type, then serie/centro/emisor/number, then the fiscal
        // year in brackets; for example, serie A, centro 1, emisor 3 and number 125 give
        // "A/1/3/125".
        sb.append(Texto(oCab.getDocDoc())).append("  ").append(cSer.trim()).append("/").append(iCen).append("/").append(iTer)
                .append("/").append(MdShared.fFormataVer(dNum, 0)).append("  (").append(iEje).append(")\n");
        sb.append("Fecha: ").append(Texto(oCab.getFecha())).append("   Entrega: ").append(Texto(oCab.getFechaSum())).append("\n");
        sb.append("Cliente: ").append(Texto(oCab.getCliente())).append("/").append(oCab.getDE()).append("\n");
        sb.append(Texto(oCab.getNomFis())).append("\n").append(Texto(oCab.getNomCom())).append("\n");
        sb.append(Texto(oCab.getFSigla())).append(" ").append(Texto(oCab.getFDom())).append(" ").append(Texto(oCab.getFNum()))
                .append("\n").append(Texto(oCab.getFCodPo())).append(" ").append(Texto(oCab.getFPob())).append("\n");
        sb.append("Forma de pago: ").append(cForPago).append("\n");
        sb.append("Líneas: ").append(iLineas).append("\n");
        sb.append("Total: ").append(MdShared.fFormataVer(dTotal, 2));
        // Payment figures are shown only when the agent's COB flag starts with "1"; the default
        // "0" hides them.
        if (cAgeCOB.startsWith("1")) {
            // Pending is the total minus the amount paid, rounded to two decimals before
            // formatting. For example, 100.00 minus 40.55 gives 59.45.
            sb.append("\nPagado: ").append(MdShared.fFormataVer(oCab.getPagado(), 2))
                    .append("   Efectivo: ").append(MdShared.fFormataVer(oCab.getEfec(), 2))
                    .append("\nPendiente: ").append(MdShared.fFormataVer(MdShared.Redondea(dTotal - oCab.getPagado(), 2), 2));
        }
        tvDoc.setText(sb.toString());
    }

    /**
     * Trims a header field and turns null into an empty string, so missing fields print as
     * nothing.
     */
    private static String Texto(String c) {
        return c == null ? "" : c.trim();
    }

    /**
     * Closes the connection opened in onCreate before finishing. onDestroy checks isOpen, so it
     * does not close the connection a second time.
     */
    private void Salida() {
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers leaving by the back key or after the early return, when Salida never ran.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }
}
