/*
 * In list mode, onCreate reads the client's data from the extras, and CargaLista walks AGPROMOS.
 * It keeps a grouping only if the date falls in its range and ParaCliente accepts it. Codes and
 * names go into arrCod and arrNom in the same order as the shown rows. A tapped row, or a
 * preselected cAgprom, opens FrmAgruPromLin, and an OK result from it is repackaged and returned
 * through Salida. One database handle, opened in onCreate, serves every query and is closed by
 * Salida or onDestroy.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.beans.MdShared;
import welrozo.beans.VinClases;

/**
 * Promotional groupings (AGPROMOS). List mode: those in force on the date whose condition lines
 * (AGPROMOSLINS type "C") take in the client and no exclusion (AGPROMOSEXC) leaves it out; only
 * the recommended ones with plAviso. A grouping opens FrmAgruPromLin, and the grouping it
 * accepts (AgCod, AgNom, Veces) goes back to the caller. Info mode (btninfo): the sale ("V") or
 * gift ("O") lines of one grouping.
 */
public class FrmAgruProm extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private ListView lvAgru;
    private TextView tvTitu;
    /**
     * arrCod and arrNom run parallel to the rows: the click position indexes both, so CargaLista
     * must always append to both together.
     */
    private final ArrayList<String> arrCod = new ArrayList<>();
    private final ArrayList<String> arrNom = new ArrayList<>();
    /**
     * The request code ties onActivityResult to the FrmAgruPromLin launch.
     */
    private final int piResulAgLin = 1;

    private String pcCli, pcTipoDoc, pcDocdoc, pcTipologia, pcFecha;
    private int piDE, piTabNego, piCanal, piEstab, piFide;
    private boolean plAviso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_agruprom);
        lvAgru = findViewById(R.id.listView1);
        tvTitu = findViewById(R.id.tvTitu);
        Button btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(v -> Salida(RESULT_CANCELED, null));
        myBDAdapter = new GestorBD(this);
        // Opened once and shared by CargaLista, ParaCliente, Aplicada and Info.
        db = myBDAdapter.getWritableDatabase();

        Bundle b = getIntent().getExtras();
        // Info mode returns before the client extras are read, so those fields keep their defaults
        // and the list-mode methods must not run. The activity requires extras; a null bundle
        // would throw here.
        if (b.getBoolean("btninfo")) {
            Info(b.getString("Agru", ""), b.getString("tipo", "V"));
            return;
        }
        plAviso = b.getBoolean("plAviso");
        pcCli = b.getString("Cliente", "");
        piDE = b.getInt("DE");
        pcTipoDoc = b.getString("TipoDoc", "");
        pcDocdoc = b.getString("Docdoc", "");
        piTabNego = b.getInt("tabnego");
        piCanal = b.getInt("Canal");
        piEstab = b.getInt("Estab");
        piFide = b.getInt("Fide");
        pcTipologia = b.getString("Tipologia", "");
        pcFecha = b.getString("Fecha", "");
        // Any date that is not 8 characters long after trimming is replaced by today's date in
        // yyyyMMdd. CargaLista compares dates as text in that same format.
        if (pcFecha.trim().length() != 8) pcFecha = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        setTitle(plAviso ? "Agrupaciones promocionales recomendadas" : "Agrupaciones promocionales");

        String cAgprom = b.getString("cAgprom", "");
        CargaLista();
        lvAgru.setOnItemClickListener((p, v, pos, id) -> AbreLineas(arrCod.get(pos), arrNom.get(pos)));
        // A grouping already chosen (from the consumption sheet) goes straight to its lines.
        if (!cAgprom.trim().equals("")) {
            // The match is exact against the trimmed codes kept by CargaLista. A code that the
            // date or client filter dropped opens nothing and leaves the list on screen.
            int iPos = arrCod.indexOf(cAgprom.trim());
            if (iPos >= 0) AbreLineas(arrCod.get(iPos), arrNom.get(iPos));
        }
    }

    private void CargaLista() {
        ArrayList<String> arrTexto = new ArrayList<>();
        // With plAviso, only groupings flagged '1' in fcAgPAviso are read; otherwise all are read,
        // in code order.
        String cQuery = "SELECT fcAgPAgrupacion, fcAgPNombre, fcAgPDeFec, fcAgPHaFec FROM AGPROMOS"
                + (plAviso ? " WHERE fcAgPAviso = '1'" : "") + " ORDER BY fcAgPAgrupacion";
        Cursor c = db.rawQuery(cQuery, null);
        while (c.moveToNext()) {
            String cDe = Texto(c.getString(2)), cHa = Texto(c.getString(3));
            // Comparing yyyyMMdd strings orders them the same way as the dates, so a from-date
            // later than pcFecha means the grouping has not started yet. A blank bound is left
            // open.
            if (!cDe.equals("") && pcFecha.compareTo(cDe) < 0) continue;
            if (!cHa.equals("") && pcFecha.compareTo(cHa) > 0) continue;
            // ParaCliente runs its own queries for each grouping that passes the date test, so the
            // cost grows with the number of groupings in force.
            if (!ParaCliente(Texto(c.getString(0)))) continue;
            arrCod.add(Texto(c.getString(0)));
            arrNom.add(Texto(c.getString(1)));
            // The row text is the code, two spaces, the name, and the applied-quantity suffix from
            // Aplicada when there is one.
            arrTexto.add(Texto(c.getString(0)) + "  " + Texto(c.getString(1)) + Aplicada(Texto(c.getString(0))));
        }
        c.close();
        tvTitu.setText(arrTexto.isEmpty() ? "No hay agrupaciones para el cliente" : "Agrupaciones: " + arrTexto.size());
        lvAgru.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrTexto));
    }

    /** The condition lines decide in order (the last one that matches or excludes wins). */
    private boolean ParaCliente(String cAgru) {
        // lOK starts false, so a grouping with no condition lines, or with only unknown types,
        // never applies.
        boolean lOK = false;
        // The client's classes are loaded at most once per call, and only if a CLA line appears.
        ArrayList<VinClases> arrVC = null;
        Cursor c = db.rawQuery("SELECT fiAgPLsLinea, fcAgPLsTipoCodigo, fcAgPLsCodigo, fiAgPLsPrese FROM AGPROMOSLINS"
                + " WHERE TRIM(FCAGPLSAGRUPACION) = ? AND TRIM(fcAgPLsTipoLinea) = 'C'", new String[]{cAgru});
        while (c.moveToNext()) {
            String cCod = Texto(c.getString(2));
            // Type codes are trimmed before the switch. A type not listed leaves lOK as it was.
            switch (Texto(c.getString(1))) {
                case "TOD":
                    lOK = true;
                    break;
                case "CLI":
                    // A client line applies only when both the code and the DE match.
                    if (cCod.equals(pcCli.trim()) && c.getInt(3) == piDE) lOK = true;
                    break;
                case "CLA":
                    if (arrVC == null) arrVC = new GestorCliente(db).ClasesCliente(pcCli, piDE);
                    for (VinClases oVC : arrVC) if (cCod.equals(oVC.getcVClaClase().trim())) lOK = true;
                    break;
                case "CAN":
                    if (piCanal == MdShared.StringToInteger(cCod)) lOK = true;
                    break;
                case "EST":
                    if (piEstab == MdShared.StringToInteger(cCod)) lOK = true;
                    break;
                case "FID":
                    if (piFide == MdShared.StringToInteger(cCod)) lOK = true;
                    break;
                case "TIG":
                    if (MdShared.StringToInteger(pcTipologia) == MdShared.StringToInteger(cCod)) lOK = true;
                    break;
            }
            if (lOK) {
                Cursor e = db.rawQuery("SELECT COUNT(*) FROM AGPROMOSEXC WHERE TRIM(fcAgExcAgrupacion) = ? AND TRIM(fcAgExcTipoLinea) = 'C'"
                        + " AND fiAgExcLinea = ? AND TRIM(fcAgExcCodigo) = ? AND fiAgExcMas = ?",
                        new String[]{cAgru, String.valueOf(c.getInt(0)), pcCli.trim(), String.valueOf(piDE)});
                // Any exclusion row at all, for this line, client and DE, cancels the match.
                if (e.moveToFirst() && e.getInt(0) > 0) lOK = false;
                e.close();
            }
        }
        c.close();
        return lOK;
    }

    /**
     * Sums what has been applied of the grouping for this client and DE. Only a positive sum adds
     * a suffix, shown with 0 decimals.
     */
    private String Aplicada(String cAgru) {
        String cRes = "";
        Cursor c = db.rawQuery("SELECT SUM(fdAgAPAplicado) FROM AGPROMOSAPLI WHERE TRIM(fcAgApAgrupacion) = ? AND TRIM(fcAgAPCli) = ?"
                + " AND fiAgAPDE = ?", new String[]{cAgru, pcCli.trim(), String.valueOf(piDE)});
        if (c.moveToFirst() && c.getFloat(0) > 0) cRes = "   (aplicada " + MdShared.fFormataVer(c.getFloat(0), 0) + ")";
        c.close();
        return cRes;
    }

    private void AbreLineas(String cAgru, String cNom) {
        Intent i = new Intent(this, FrmAgruPromLin.class);
        i.putExtra("AgCod", cAgru);
        i.putExtra("AgNom", cNom);
        i.putExtra("tabnego", piTabNego);
        i.putExtra("TipoDoc", pcTipoDoc);
        i.putExtra("Docdoc", pcDocdoc);
        // For a document the number of times is asked first; a notice only shows the lines.
        i.putExtra("Pedir", plAviso ? "0" : "1");
        startActivityForResult(i, piResulAgLin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is forwarded, and Veces defaults to 1 when it is missing. A
        // cancel from the lines screen leaves this list open for another choice.
        if (requestCode == piResulAgLin && resultCode == RESULT_OK && data != null) {
            Intent res = new Intent();
            res.putExtra("AgCod", data.getStringExtra("AgCod"));
            res.putExtra("AgNom", data.getStringExtra("AgNom"));
            res.putExtra("Veces", data.getIntExtra("Veces", 1));
            Salida(RESULT_OK, res);
        }
    }

    private void Info(String cAgru, String cTipo) {
        String cCab = cAgru.trim();
        Cursor c = db.rawQuery("SELECT fcAgPNombre, fcAgPDeFec, fcAgPHaFec FROM AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?",
                new String[]{cAgru.trim()});
        if (c.moveToFirst()) {
            cCab += "  " + Texto(c.getString(0));
            // The period line is added only when a from-date exists. A to-date that is not 8
            // characters long is shown as stored.
            if (!Texto(c.getString(1)).equals("")) cCab += "\nDel " + Fecha(c.getString(1)) + " al " + Fecha(c.getString(2));
        }
        c.close();
        setTitle(cTipo.equals("O") ? "Artículos a regalar" : "Artículos a vender");
        ArrayList<String> arrTexto = new ArrayList<>();
        // Only lines of the requested type are read, ordered by line and then subline. The type
        // defaults to "V" when the extra is missing.
        c = db.rawQuery("SELECT fcAgPLsTipoCodigo, fcAgPLsCodigo, fiAgPLsPrese, fdAgPLsCantidad, fdAgPLsCanObli, fdAgPLsCanMax,"
                + " fcAgPLsTdt, fdAgPLsDto FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? AND TRIM(fcAgPLsTipoLinea) = ?"
                + " ORDER BY fiAgPLsLinea, fiAgPLsSublinea", new String[]{cAgru.trim(), cTipo.trim()});
        while (c.moveToNext()) {
            String cLin = Texto(c.getString(0)) + " " + Texto(c.getString(1));
            // Article lines add the presentation padded to three digits, so 7 becomes "/007".
            if (Texto(c.getString(0)).equals("ART")) cLin += "/" + String.format(Locale.getDefault(), "%03d", c.getInt(2));
            cLin += "\nCantidad " + MdShared.fFormataVer(c.getFloat(3), 2);
            // Zero mandatory quantity, maximum and discount are omitted, which keeps rows short.
            if (c.getFloat(4) != 0) cLin += "  obligatoria " + MdShared.fFormataVer(c.getFloat(4), 2);
            if (c.getFloat(5) != 0) cLin += "  máxima " + MdShared.fFormataVer(c.getFloat(5), 2);
            if (c.getFloat(7) != 0) cLin += "  dto " + MdShared.fFormataVer(c.getFloat(7), 2) + " " + Texto(c.getString(6));
            arrTexto.add(cLin);
        }
        c.close();
        tvTitu.setText(cCab);
        lvAgru.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrTexto));
    }

    private static String Fecha(String c) {
        c = Texto(c);
        // Turns yyyyMMdd into dd/MM/yyyy by slicing. Any other length is returned trimmed but
        // otherwise unchanged.
        return c.length() == 8 ? c.substring(6, 8) + "/" + c.substring(4, 6) + "/" + c.substring(0, 4) : c;
    }

    private static String Texto(String c) {
        // Every cursor string passes through here, so a null column reads as an empty string and
        // never throws on trim.
        return c == null ? "" : c.trim();
    }

    @Override
    protected void onDestroy() {
        // Salida has usually closed the database already. The isOpen check keeps this path from
        // acting on a closed handle.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    private void Salida(int iResul, Intent data) {
        setResult(iResul, data);
        // The database is closed before finish, so every query must be done by then. onDestroy
        // later finds it already closed.
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }
}
