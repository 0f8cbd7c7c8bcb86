/*
 * Drives the app's screens as a user would under Robolectric and checks what they leave behind. It
 * opens an option of FrmStart's menu and follows the intent that was started. Data is seeded
 * through GestorBD and the "parametros" shared preferences, and a local BackOffice HTTP server
 * stands in for screens that call the web service. Results are read back from views, PDFs, printer
 * socket streams and database rows. Taps whose Si/No dialog blocks in a nested Looper.loop() run
 * on a separate Looper thread, while the test thread polls in 100 ms steps, up to 100 times.
 */
package welrozo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravalor.port.android.BluetoothPort;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import backoffice.BackOffice;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** Screens joined to the main menu, the communications screen and the printer test. */
@RunWith(RobolectricTestRunner.class)
public class UnionesTest {

    /**
     * The application context shared by the preference edits and the seeding helpers; a test that
     * works through another activity's context passes that context to sql instead.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs each statement in the given order on a writable connection, then closes the helper, so
     * each call opens the database anew.
     */
    private static void sql(Context c, String... cSql) {
        GestorBD g = new GestorBD(c);
        SQLiteDatabase db = g.getWritableDatabase();
        for (String s : cSql) db.execSQL(s);
        g.close();
    }

    /**
     * Builds a fresh FrmStart and clicks the list row whose position is cOpcion's index in opcion.
     * The option must be present, since indexOf gives -1 otherwise. Returns the intent that the
     * click started, or null when none was started.
     */
    private static Intent menu(String cOpcion) {
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        int i = Arrays.asList(s.opcion).indexOf(cOpcion);
        ((ListView) s.findViewById(R.id.listView1)).performItemClick(null, i, i);
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void planDeRutaDelRuteroDesdeElMenu() {
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("empresa", "1").putString("delegacion", "2").commit();
        // fiGenPosRuta 57 is the value the test expects as the ruta argument of the dashboard's
        // first page.
        sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenPosRuta) VALUES (1, 7, 57)");
        Intent i = menu("Plan de ruta");
        assertEquals(FrmVPDashboard.class.getName(), i.getComponent().getClassName());
        FrmVPDashboard a = Robolectric.buildActivity(FrmVPDashboard.class, i).setup().get();
        // getItem(0) is the first page of the dashboard, a fragment whose arguments bundle carries
        // the dashboard and ruta ints.
        android.os.Bundle arg = a.adapter.getItem(0).getArguments();
        assertEquals(1, arg.getInt("dashboard"));
        assertEquals(57, arg.getInt("ruta"));
    }

    /** Route 1's plan: its execution charts show the objectives the server sends for route 1. */
    @Test
    public void objetivosDeLaRutaDelRutero() throws Exception {
        // The data file holds one [tmpObjRut] section: a '|'-separated header row, then one row
        // for route 1. Pairing header with row, tmpdCalPosi is 12 and tmpdObjPosi is 20, the
        // "12/20" that the label must show.
        Path dir = Files.createTempDirectory("backoffice"), datos = dir.resolve("datos.txt");
        Files.write(datos, ("[tmpObjRut]\ntmpiRut|tmpdCalPosi|tmpdObjPosi|tmpdCalEsp2|tmpdObjEsp2|tmpdCalFrio|tmpdObjFrio|"
                + "tmpdCalSkuF|tmpdObjSkuF|tmpdCalSkuB|tmpdObjSkuB\n1|12|20|3|5|4|6|8|10|7|10\n").getBytes());
        // Port 0 lets the system pick a free port; the port it chose is read back from
        // getAddress() and stored as puertoWS, next to externa 127.0.0.1.
        HttpServer server = BackOffice.start(0, dir, datos);
        try {
            ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("empresa", "1").putString("delegacion", "2")
                    .putString("externa", "127.0.0.1").putString("puertoWS", "" + server.getAddress().getPort()).commit();
            // fiGenPosRuta 1 matches the tmpiRut of the served row.
            sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenPosRuta) VALUES (1, 7, 1)");
            FrmVPDashboard a = Robolectric.buildActivity(FrmVPDashboard.class, menu("Plan de ruta")).setup().get();
            TextView tv = a.findViewById(R.id.tvLabel1aPosicion);
            // The reply arrives off the main thread. Each round sleeps 100 ms and idles the main
            // looper so that posted UI updates run, until the label contains "/" or ten seconds
            // have passed.
            for (int n = 0; n < 100 && !tv.getText().toString().contains("/"); n++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("12/20", tv.getText().toString());
        } finally {
            BackOffice.stop(server);
        }
    }

    @Test
    public void gastosDesdeElMenuNoSonIngresosEnBanco() {
        sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)");
        Intent i = menu("Gastos");
        FrmVPGastos a = Robolectric.buildActivity(FrmVPGastos.class, i).setup().get();
        // lBanco is a static field of FrmVPGastos and is read straight after setup. Opened from
        // the menu it must be false, and the first page must show editText3.
        assertFalse(FrmVPGastos.lBanco);
        View pag = a.adapter.getItem(0).getView();
        assertEquals(View.VISIBLE, pag.findViewById(R.id.editText3).getVisibility());
    }

    @Test
    public void trasElEnvioAbreLaRelacionDeEnvios() throws Exception {
        // This server is started with a temporary directory only, without a data file.
        HttpServer server = BackOffice.start(0, Files.createTempDirectory("backoffice"));
        try {
            // The activity that ConfigTest.identifica returns supplies the context used here for
            // seeding and for reading TmpImp.
            Activity id = ConfigTest.identifica("1", String.valueOf(server.getAddress().getPort()));
            // Expected figures, traced. Document A has base 40 plus VAT 8.4 for a total of 48.4;
            // paid 30 leaves 18.4 pending; cash is 20. Collection C2 totals 15 and is collected
            // 15, leaving 0 pending, with 15 cash.
            sql(id, "INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)",
                    "INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fiAgeLinImp) VALUES (7, 'ANA', 1, 60)",
                    "INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcCliente, fdPagado, fdEfec) VALUES ('A', 2024, 'A', 1, 10, 5, 'Albaran', 'C1', 30, 20)",
                    "INSERT INTO PedidosIVA (fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fdIvBas, fdIvCiva, fdIvCreq) VALUES ('A', 2024, 'A', 1, 10, 5, 40, 8.4, 0)",
                    "INSERT INTO Cobros (fcCobCod, fcCobSer, fdCobNum, fcCobDocum, fdCobTotal, fdCobCobrado, fdCobEfectivo) VALUES ('C2', 'B', 3, 'FAC', 15, 15, 15)");
            Activity u = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
            // btnCopia on FrmUtilitarios comes first; ConfigTest.comunica then yields the
            // communications screen, whose btnEnvios sends.
            u.findViewById(R.id.btnCopia).performClick();
            Activity c = ConfigTest.comunica(u);
            // The date is taken just before the send, so the expected yyyyMMdd string matches the
            // Fecha extra of the started intent.
            Date dHecho = new Date();
            c.findViewById(R.id.btnEnvios).performClick();
            Intent i = shadowOf(c).getNextStartedActivity();
            assertEquals(FrmImpriReenvios.class.getName(), i.getComponent().getClassName());
            assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(dHecho), i.getStringExtra("Fecha"));
            Activity r = Robolectric.buildActivity(FrmImpriReenvios.class, i).setup().get();
            // Hora is split after two characters into hours and minutes for the title; for
            // example, an extra of "0930" gives "09:30".
            String cHora = i.getStringExtra("Hora");
            assertEquals("Envios  " + new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(dHecho) + " "
                    + cHora.substring(0, 2) + ":" + cHora.substring(2), ((TextView) r.findViewById(R.id.tvpedido)).getText().toString());
            // The list: text, total, collected, pending, then cash, of the document (D) and the collection (C) sent.
            GestorBD g = new GestorBD(id);
            // Each line row contributes fcImpCond, then fcImpTx, then fcImpT5. Rows with an empty
            // condition are left out, and the rest are joined with '|' in fiImpLin order. In the
            // format, %-27s pads the text to 27 columns and each %10.2f is a right-aligned amount
            // ten wide, both in the default locale.
            assertEquals(String.format(Locale.getDefault(), "D%-27s%10.2f%10.2f%10.2f%10.2f|C%-27s%10.2f%10.2f%10.2f%10.2f",
                    "Albaran A/5 C1", 48.4f, 30f, 18.4f, 20f, "FAC B/3 C2", 15f, 15f, 0f, 15f), android.database.DatabaseUtils.stringForQuery(g.getReadableDatabase(),
                    "SELECT group_concat(fcImpCond || fcImpTx || fcImpT5, '|') FROM (SELECT * FROM TmpImp WHERE fcImpTip = 'L' AND fcImpCond <> '' ORDER BY fiImpLin)", null));
            g.close();
        } finally {
            BackOffice.stop(server);
        }
    }

    /** A new client's consent, opened as FrmNuevoCli's data button opens it and e-mailed as PDF (GEV), is signed in its town. */
    @Test
    public void consentimientoDelNuevoClienteEnSuPoblacion() throws Exception {
        // GEV is set as licencia, with company 1 and branch 1 matching the EMPRESAS row seeded
        // below.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "GEV")
                .putString("empresa", "1").putString("delegacion", "1").commit();
        // fcGenVarios is forty zeros. The NUEVOCLI row with index 3, the DE extra, carries the
        // town SORIA, which the PDF must follow with " el".
        sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenVarios, fcGenDistriGRE) VALUES (1, 7, '" + MdShared.Repite("0", 40) + "', '1')",
                "INSERT INTO AGENTES (fiAgeCod, fcAgeNom) VALUES (7, 'ANA')",
                "INSERT INTO EMPRESAS (fiEmpEmpresa, fiEmpDelegacion, fcEmpNom) VALUES (1, 1, 'DISTRIBUCIONES')",
                "INSERT INTO NUEVOCLI (fiNCli_Ind, fcNCliCod, fcNCliNomFis, fcNCliPob) VALUES (3, 'NUEVO CLIE', 'BAR LUIS', 'SORIA')");
        Activity a = Robolectric.buildActivity(FrmProteccionDatos.class, new Intent(ctx, FrmProteccionDatos.class)
                .putExtra("CODIGO", "NUEVO CLIE").putExtra("DE", 3).putExtra("NomFis", "BAR LUIS").putExtra("Cif", "12345678Z")
                .putExtra("PTC", "0").putExtra("PTT", "0").putExtra("CLINUEVO", true).putExtra("email", "")).setup().get();
        // The Si/No dialog waits in a nested Looper.loop(): the tap that opens it runs on a thread with its own Looper.
        new Thread(() -> {
            // Looper.prepare gives this thread a Looper for the dialog's nested loop to run on.
            // The thread then stays inside performClick until the dialog's loop ends.
            Looper.prepare();
            a.findViewById(R.id.imgmail).performClick();
        }).start();
        Dialog d = null;
        // Waits up to ten seconds for the dialog to appear; d stays null if none appears, and the
        // next line then throws.
        for (int n = 0; n < 100 && (d = ShadowDialog.getLatestDialog()) == null; n++) Thread.sleep(100);
        // Once Si is tapped, the app fills etasunto, and the loop below idles the main looper
        // until that text appears.
        d.findViewById(R.id.btSi).performClick();
        TextView tvAsunto = a.findViewById(R.id.etasunto);
        for (int n = 0; n < 100 && tvAsunto.getText().length() == 0; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        d.findViewById(R.id.btNo).performClick(); // only No ends the dialog's loop
        // The PDF is read from MiBaseDeDatos under the activity's external files directory, and
        // only its last page is extracted.
        PdfReader r = new PdfReader(a.getExternalFilesDir(null) + "/MiBaseDeDatos/protecciondedatos.pdf");
        String cTexto = PdfTextExtractor.getTextFromPage(r, r.getNumberOfPages());
        r.close();
        assertTrue(cTexto, cTexto.contains("SORIA el"));
    }

    /** Printer type 3 on a paired "SW_" printer: the Dravalor driver writes the test page to the socket. */
    @Test
    public void testDeImpresionLlegaAlSocketDeLaImpresora() throws Exception {
        sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)",
                "INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fiAgeLinImp) VALUES (7, 'ANA', 3, 60)");
        // The paired device of that name is returned, so the test can later reach the socket the
        // port opened on it.
        BluetoothDevice device = FrmImpriTest.impresoraEmparejada("SW_IMPRESORA");

        Activity u = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
        u.findViewById(R.id.btnTestImpresion).performClick();
        // The test-print screen is built from the intent that FrmUtilitarios' button started.
        Activity t = Robolectric.buildActivity(FrmTestImpresion.class, shadowOf(u).getNextStartedActivity()).setup().get();
        t.findViewById(R.id.imgBt).performClick();

        // The shadow hands out one socket per device: the one the port opened.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The sink yields every byte written to the socket's output stream.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // 148 expected bytes: a 19-byte ASCII header line, 3 bytes after it, 120 spaces, then 6
        // closing bytes.
        byte[] esperado = new byte[19 + 3 + 60 + 60 + 3 + 3];
        System.arraycopy("! 0 200 100 350 1\r\n".getBytes("US-ASCII"), 0, esperado, 0, 19);
        esperado[19] = 0x1B; esperado[20] = 't'; esperado[21] = 16;
        // Positions 22 to 141 hold the spaces (the 60 + 60 of the size), and positions 142 to 147
        // hold the six closing bytes.
        Arrays.fill(esperado, 22, 142, (byte) ' ');
        System.arraycopy(new byte[] {0x1B, 'd', 4, 0x1D, 'V', 1}, 0, esperado, 142, 6);
        // Waits until at least 148 bytes have arrived. llegado then takes everything available, so
        // any extra bytes make the arrays differ.
        for (int n = 0; n < 100 && sink.available() < esperado.length; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] llegado = new byte[sink.available()];
        sink.read(llegado);
        // The shared port singleton is disconnected before the assertion, so it is dropped whether
        // or not the bytes match.
        BluetoothPort.getInstance().disconnect();
        assertArrayEquals(esperado, llegado);
    }

    /** Opens the consent screen as FrmVentas2 (a client) or FrmNuevoCli (a new client, by its index) opens it. */
    private Activity proteccion(String cCod, int iDE, boolean lNuevo) {
        return Robolectric.buildActivity(FrmProteccionDatos.class, new Intent(ctx, FrmProteccionDatos.class)
                .putExtra("CODIGO", cCod).putExtra("DE", iDE).putExtra("NomFis", "BAR LUIS").putExtra("Cif", "12345678Z")
                .putExtra("PTC", "0").putExtra("PTT", "0").putExtra("CLINUEVO", lNuevo).putExtra("email", "")).setup().get();
    }

    /** A thread with its own Looper for the taps: the Si/No dialog a tap opens waits there in a nested Looper.loop(). */
    private static Handler hilo() {
        // getLooper blocks until the new thread's Looper is ready, so the returned Handler can
        // post at once.
        HandlerThread t = new HandlerThread("toques");
        t.start();
        return new Handler(t.getLooper());
    }

    /** Taps v on the thread and answers Si to the dialog it opens; only its No ends the dialog's loop. */
    private static Dialog si(Handler hilo, View v) throws Exception {
        // antes remembers the latest dialog from before the tap, so the loop waits for a different
        // dialog that is showing. After ten seconds Si is tapped on whatever dialog was last
        // found.
        Dialog antes = ShadowDialog.getLatestDialog(), d = antes;
        hilo.post(v::performClick);
        for (int n = 0; n < 100 && (d == antes || !d.isShowing()); n++) {
            Thread.sleep(100);
            d = ShadowDialog.getLatestDialog();
        }
        d.findViewById(R.id.btSi).performClick();
        return d;
    }

    /** Saves the screen on the thread (Si, then No to the print question) and reads one value of the database. */
    private String guarda(Handler hilo, Activity a, String cQuery) throws Exception {
        // No is tapped on the dialog that si returns; the query runs only after that tap returns.
        si(hilo, a.findViewById(R.id.btnOK)).findViewById(R.id.btNo).performClick();
        GestorBD g = new GestorBD(ctx);
        String c = android.database.DatabaseUtils.stringForQuery(g.getReadableDatabase(), cQuery, null);
        g.close();
        return c;
    }

    /** The consent saved for new client 3 leaves new client 5, whose DE is 3, as it was. */
    @Test
    public void consentimientoDelNuevoClienteSoloEnElSuyo() throws Exception {
        // New client 5 has fiNCliDE 3, the same number as client 3's index. The expected "3:1|5:0"
        // means that client 3's fcNCliPDC becomes 1 and client 5's stays 0.
        sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenVarios) VALUES (1, 7, '" + MdShared.Repite("0", 40) + "')",
                "INSERT INTO AGENTES (fiAgeCod, fcAgeNom) VALUES (7, 'ANA')",
                "INSERT INTO NUEVOCLI (fiNCli_Ind, fiNCliDE, fcNCliPDC, fcNCliPDT) VALUES (3, 0, '0', '0')",
                "INSERT INTO NUEVOCLI (fiNCli_Ind, fiNCliDE, fcNCliPDC, fcNCliPDT) VALUES (5, 3, '0', '0')");
        Activity a = proteccion("NUEVO CLIE", 3, true);
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        assertEquals("3:1|5:0", guarda(hilo(), a,
                "SELECT group_concat(fiNCli_Ind || ':' || fcNCliPDC, '|') FROM (SELECT * FROM NUEVOCLI ORDER BY fiNCli_Ind)"));
    }

    /** With the GPS on, the audit record of the third-party consent carries the position. */
    @Test
    public void consentimientoDeTercerosConPosicion() throws Exception {
        // GPS is switched on in the preferences and fine location is granted. The network provider
        // is off and GPS is on, with a last known fix at 41.5, -2.5.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("sdGPS", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(41.5);
        l.setLongitude(-2.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenVarios) VALUES (1, 7, '" + MdShared.Repite("0", 40) + "')",
                "INSERT INTO AGENTES (fiAgeCod, fcAgeNom) VALUES (7, 'ANA')",
                "INSERT INTO CLIENTES (fcCliCod, fiCliDE, fcCliVarSW) VALUES ('C1', 0, '" + MdShared.Repite("0", 24) + "')");
        Activity a = proteccion("C1", 0, false);
        ((CheckBox) a.findViewById(R.id.checkBoxProv)).setChecked(true);
        // The expected audit row joins fiAudCodigo 960 with fdAudLatitud 41.5, the latitude of the
        // fix.
        assertEquals("960 41.5", guarda(hilo(), a,
                "SELECT fiAudCodigo || ' ' || fdAudLatitud FROM AUDITORIA"));
    }

    /** A new client's GEV consent, printed and then saved, is audited under the client's code. */
    @Test
    public void consentimientoImpresoSeAuditaConElCodigo() throws Exception {
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "GEV")
                .putString("empresa", "1").putString("delegacion", "1").commit();
        sql(ctx, "INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenVarios, fcGenDistriGRE) VALUES (1, 7, '" + MdShared.Repite("0", 40) + "', '1')",
                "INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fiAgeLinImp) VALUES (7, 'ANA', 1, 60)",
                "INSERT INTO EMPRESAS (fiEmpEmpresa, fiEmpDelegacion, fcEmpNom) VALUES (1, 1, 'DISTRIBUCIONES')",
                "INSERT INTO NUEVOCLI (fiNCli_Ind, fcNCliCod, fcNCliNomFis, fcNCliPob) VALUES (3, 'NUEVO CLIE', 'BAR LUIS', 'SORIA')");
        // The BT-PTR device is paired, and AGENTES gives the agent printer type 1.
        BluetoothDevice device = FrmImpriTest.impresoraEmparejada("BT-PTR");
        Activity a = proteccion("NUEVO CLIE", 3, true);
        Handler h = hilo();
        si(h, a.findViewById(R.id.imgBt)); // its loop goes on: the next tap runs inside it
        // The same device hands out the same socket, so this sink sees what the print wrote.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
                .getOutputStreamSink();
        StringBuilder sb = new StringBuilder();
        // Each round decodes whatever bytes have arrived as ISO-8859-1, until the print contains
        // the Cif extra 12345678Z or ten seconds have passed.
        for (int n = 0; n < 100 && !sb.toString().contains("12345678Z"); n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            byte[] b = new byte[sink.available()];
            sb.append(new String(b, 0, sink.read(b), "ISO-8859-1"));
        }
        // guarda posts to the same handler, whose thread is still inside the print dialog's loop.
        // With DISTINCT, the result is "NUEVO CLIE" only if every non-null fcAudCliente has that
        // code.
        assertEquals("NUEVO CLIE", guarda(h, a,
                "SELECT group_concat(DISTINCT fcAudCliente) FROM AUDITORIA"));
    }
}
