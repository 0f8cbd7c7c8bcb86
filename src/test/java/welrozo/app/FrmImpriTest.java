/*
 * Robolectric tests that print documents with FrmImpri and related print screens against a local
 * HTTP back office started for each test. setUp writes emitter 5 and the server's port into the
 * preferences and seeds agent 7, with printer type 0, in centre 1. documento inserts a header and
 * two lines, and imprime opens FrmImpri and polls while the status ends in "...". The printer
 * tests change the printer type and pair a single Bluetooth device through the shadows. Three of
 * them run the main Looper on its own thread, so they read the screen's notice through
 * avisoAlImprimir.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import backoffice.BackOffice;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * A closed document printed with FrmImpri is first sent (WSRecibeDocu) to the back-office
 * stand-in; an order is then checked against the warehouse stock, an invoice gets its TicketBAI.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmImpriTest {

    private HttpServer server;
    private Path dir;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("backoffice");
        // Port 0 lets the server take any free port, which is then written into puertoWS.
        server = BackOffice.start(0, dir);
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "LIC1")
                .putString("emisor", "5").putString("empresa", "1").putString("delegacion", "1")
                .putString("externa", "127.0.0.1").putString("puertoWS", String.valueOf(server.getAddress().getPort()))
                .putBoolean("tieneWS", true).commit();
        db = new GestorBD(ctx).getWritableDatabase();
        // fiGenEje 2024 and agent 7 in centre 1 match the keys documento and imprime use;
        // fiAgeImpresora 0 is the starting type that some tests change.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenEje) VALUES (1, 7, 2024)");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeCentro, fiAgeImpresora) VALUES (7, 'ANA', 1, 0)");
    }

    @After
    public void tearDown() {
        // Only the server is stopped here; the database comes from a fresh Robolectric application
        // in each test.
        BackOffice.stop(server);
    }

    private void documento(String cDocDoc, float dNum) {
        db.execSQL("INSERT INTO PEDIDOSCAB (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, "
                + "fcFechaMov, fcCliente, fiDE, fiForPago) VALUES ('P', 2024, 'A', 1, 5, ?, ?, 'V', '20240115', '      1001', 0, 1)",
                new Object[]{dNum, cDocDoc});
        db.execSQL("INSERT INTO PEDIDOSLIN (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo, fiPress, "
                + "fdCan, fdPrecio, fdDto, fcTDto) VALUES ('P', 2024, 'A', 1, 5, ?, 1, 0, '           A001', 1, 12, 0.5, 0, '%'),"
                + " ('P', 2024, 'A', 1, 5, ?, 2, 0, '           A003', 2, 20, 1.25, 10, '%')", new Object[]{dNum, dNum});
    }

    /**
     * Returns the activity whether or not the status settled within the 100 tries of 100 ms.
     */
    private Activity imprime(float dNum) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpri.class).putExtra("pedido", "P")
                .putExtra("ejercicio", 2024).putExtra("serie", "A").putExtra("centro", 1).putExtra("emisor", "5")
                .putExtra("numero", dNum);
        Activity a = Robolectric.buildActivity(FrmImpri.class, i).setup().get();
        TextView tv = a.findViewById(R.id.tvEstado);
        for (int n = 0; n < 100 && tv.getText().toString().endsWith("..."); n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @Test
    public void pedidoLlegaALaCentralYSeComprueban() throws Exception {
        documento("Pedido", 31);
        Activity a = imprime(31);
        String cEstado = ((TextView) a.findViewById(R.id.tvEstado)).getText().toString();
        // A003/2: 20 ordered against 15 in stock less 5 reserved.
        assertTrue(cEstado, cEstado.startsWith("Documento enviado. Faltan existencias:"));
        assertTrue(cEstado, cEstado.contains("Art: A003/2 Existencias en Almacen 10.0"));
        // The print button stays enabled even when stock is short.
        assertTrue(a.findViewById(R.id.btnImprimir).isEnabled());

        // The stored file's path follows empresa_delegacion 1_1 and then exercise, series, centre,
        // terminal and number.
        File doc = dir.resolve("docs/1_1/2024_A_1_5_31.xml").toFile();
        assertTrue(doc.exists());
        String xml = new String(Files.readAllBytes(doc.toPath()), "UTF-8");
        // Header with its client and total (6 + 22.50), and both lines.
        assertTrue(xml, xml.contains("C|0|28.50|Pedido"));
        assertTrue(xml, xml.contains("L|2|20.000|22.50"));
        assertTrue(xml, xml.contains("A001"));
    }

    @Test
    public void facturaRecibeSuTicketBAI() throws Exception {
        documento("Factura", 32);
        Activity a = imprime(32);
        String cEstado = ((TextView) a.findViewById(R.id.tvEstado)).getText().toString();
        // The TicketBAI code comes back in the status, in a TmpImp row of type 'X', and as a QR
        // image named QR plus series A plus number 32.
        assertTrue(cEstado, cEstado.startsWith("Documento enviado. TicketBAI TBAI-B00000000-"));
        Cursor c = db.rawQuery("SELECT fcImpTx FROM TmpImp WHERE fcImpTip = 'X'", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0).startsWith("TBAI: TBAI-"));
        c.close();
        assertTrue(new File(MdShared.RutaBD(a), "QRA32.png").exists());
    }

    @Test
    public void documentoRepetidoNoSeEnvia() throws Exception {
        documento("Albaran", 33);
        // The first print sends the delivery note; printing the same keys again is refused by the
        // back office with YA RECIBIDO.
        assertEquals("Documento enviado", ((TextView) imprime(33).findViewById(R.id.tvEstado)).getText().toString());
        String cEstado = ((TextView) imprime(33).findViewById(R.id.tvEstado)).getText().toString();
        assertTrue(cEstado, cEstado.startsWith("Documento no enviado: ") && cEstado.contains("YA RECIBIDO"));
    }

    /** Left with Salir while the invoice is being sent: its TicketBAI reply, arriving later, is dropped. */
    @Test
    public void salirAntesDelTicketBAINoRompe() throws Exception {
        documento("Factura", 35);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpri.class).putExtra("pedido", "P")
                .putExtra("ejercicio", 2024).putExtra("serie", "A").putExtra("centro", 1).putExtra("emisor", "5")
                .putExtra("numero", 35f);
        Activity a = Robolectric.buildActivity(FrmImpri.class, i).setup().get();
        // Salir is clicked straight after setup, before the invoice's reply has been handled.
        a.findViewById(R.id.btnSalir).performClick();
        File fQR = new File(MdShared.RutaBD(a), "QRA35.png");
        // The QR file showing up means the late reply was processed; the extra 200 ms and idle let
        // any callback it posted run on the finishing activity.
        for (int n = 0; n < 100 && !fQR.exists(); n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fQR.exists() && a.isFinishing());
    }

    /** An agent with an Epson printer (type 4): once sent, the document prints by itself through ePOS2 on the paired TM-P20. */
    @Test
    public void documentoSeImprimeEnLaEpson() throws Exception {
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 4");
        // This TmpImp text is what the Epson test later expects to find in the printer's log line.
        db.execSQL("INSERT INTO TmpImp (fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx) VALUES (1, 'L', 1, '', 'AGUA 1L')");
        impresoraEmparejada("TM-P20_001");
        documento("Albaran", 34);
        assertEquals("Impresión terminada", ((TextView) imprime(34).findViewById(R.id.tvEstado)).getText().toString());
        // The logged line names the paired device's address, so the print went to that device.
        assertTrue(ShadowLog.getLogsForTag("Epos2Printer").stream().anyMatch(l -> l.msg.equals("BT:00:11:22:33:44:55 text AGUA 1L\n")));
    }

    /**
     * A recharge with no lines, on a type 3 printer: "no data" comes back as the screen's print error. The notice then
     * waits in AvisoSale's nested Looper.loop() on the main thread, so here the main Looper runs on a thread of its own.
     */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void recargaSinLineasSeAvisa() throws Exception {
        // fcGenFun and the agent's fcAgeLIN are zero-filled, and there are no recharge lines, so
        // the listing has no data to print.
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000000000000'");
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 3, fcAgeLIN = ?", new Object[]{MdShared.Repite("0", 60)});
        impresoraEmparejada("BT-PTR 1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRecarga.class).putExtra("Recarga", 1)
                .putExtra("Ord", "1").putExtra("Val", "1").putExtra("Agru", "Consumo").putExtra("TRZ", "0").putExtra("Camp", "11100000");
        // The expected text is the second line of the notice dialog.
        assertEquals("Listado recarga No existen datos en las acotaciones", avisoAlImprimir(FrmImpriRecarga.class, i));
    }

    /** A regularisation with no lines, on a large Dravalor (SW_): "no data" comes back as the screen's print error. */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void regulaSinLineasSeAvisa() throws Exception {
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000000000000'");
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 3");
        impresoraEmparejada("SW_1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRegula.class).putExtra("Regularizacion", 1)
                .putExtra("Ord", "1").putExtra("Val", "1").putExtra("Agru", "Consumo").putExtra("TRZ", "0").putExtra("Camp", "11100000");
        assertEquals("Listado Regularización No existen datos en las acotaciones", avisoAlImprimir(FrmImpriRegula.class, i));
    }

    /**
     * A regularisation with its lots broken down, printed on a K419 (printer 1): the total is that of the article
     * lines; a lot row (14 units by 6: 2 over) adds nothing to it.
     */
    @Test
    public void regulaConLotesSoloSumaElImporteDelArticulo() throws Exception {
        // Unlike the no-data tests, fcGenFun ends in 1 here.
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000000000001'");
        // Column 13 of fcAgeLIN: 5 whole digits for amounts.
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 1, fcAgeNomArt = '0', fcAgeIMP = ?, fcAgeLIN = ?",
                new Object[]{MdShared.Repite("0", 60), "0000000000005" + MdShared.Repite("0", 47)});
        // Article A001 has a multiple of 6 and a tariff-1 price of 2; the regularisation line and
        // its lot row both hold 14 units.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTipArt, fdArtMult, fdArtTar1) VALUES ('A001', 1, 'AGUA', '', '1', 6, 2)");
        db.execSQL("INSERT INTO REGULIN (fiReguNum, fiReguLin, fcReguArti, fiReguPress, fcReguTipArt, fdReguCan, fdReguUnd, fcReguFecha) VALUES (1, 1, 'A001', 1, '1', 14, 1, '15/01/2024')");
        db.execSQL("INSERT INTO REGULINTRZ (fiTrzuCod, fiTrzuLin, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd)"
                + " VALUES (1, 1, 'L1', '', '', '', '', 14, 1)");
        BluetoothDevice device = impresoraEmparejada("K419_6688");
        // Val "Tarifa-1" selects that tariff price, TRZ "1" breaks the lines down by lot, and Camp
        // sets every flag to 1.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRegula.class).putExtra("Regularizacion", 1)
                .putExtra("Ord", "1").putExtra("Val", "Tarifa-1").putExtra("Agru", "Consumo").putExtra("TRZ", "1").putExtra("Camp", "11111111");
        Robolectric.buildActivity(FrmImpriRegula.class, i).setup();
        // The shadow socket for the paired device exposes everything the app writes to it.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
                .getOutputStreamSink();
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < 100 && !sb.toString().contains("TOTAL REGULARIZACION"); n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Each round reads only the bytes already available, and reading a zero-length array
            // returns 0, so an empty round adds nothing.
            byte[] b = new byte[sink.available()];
            sb.append(new String(b, 0, sink.read(b), "ISO-8859-1"));
        }
        assertTrue(sb.toString(), sb.toString().contains("LOTE:L1"));
        // 14 at 2.00.
        assertTrue(sb.toString(), sb.toString().contains(" TOTAL REGULARIZACION    28,00"));
    }

    /**
     * A recharge printed on a type 2 printer that sends a line feed back as soon as it is connected: the screen's reader
     * takes it and the print goes on to its closing question, with no thread of the app ending in an exception.
     */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void recargaLeeLoQueDevuelveLaImpresora() throws Exception {
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000000000000'");
        // Printer type 2 with zero-filled agent formats, and one transfer line of 5 units of A001
        // to print.
        db.execSQL("UPDATE AGENTES SET fiAgeImpresora = 2, fcAgeNomArt = '0', fcAgeIMP = ?, fcAgeLIN = ?", new Object[]{MdShared.Repite("0", 60), MdShared.Repite("0", 60)});
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTipArt) VALUES ('A001', 1, 'AGUA', '', '0')");
        db.execSQL("INSERT INTO TRASLIN (fiTralNum, fiTralLin, fcTralArti, fiTralPress, fdTralCan) VALUES (1, 1, 'A001', 1, 5)");
        BluetoothSocket socket = impresoraEmparejada("BT-PTR 1").createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // A line feed is queued on the printer's input side before the screen connects, as a
        // printer answering on connection would.
        shadowOf(socket).getInputStreamFeeder().write('\n');
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads the app's output until the stream ends; as a daemon thread it cannot keep the test
        // JVM alive.
        Thread lector = new Thread(() -> {
            try {
                while (sink.read() != -1) { }
            } catch (Exception e) { }
        });
        lector.setDaemon(true);
        lector.start();
        // On a device an exception that escapes any thread stops the app: here it is kept.
        List<Throwable> fallos = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previo = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> fallos.add(e));
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriRecarga.class).putExtra("Recarga", 1)
                    .putExtra("Ord", "1").putExtra("Val", "1").putExtra("Agru", "Consumo").putExtra("TRZ", "0").putExtra("Camp", "11100000");
            // An empty second line means the notice reported no error.
            assertEquals("", avisoAlImprimir(FrmImpriRecarga.class, i));
            assertEquals("¿Confirma que ha finalizado la impresion?",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
            // Nothing is left to read, so the screen's reader consumed the line feed.
            assertEquals(0, socket.getInputStream().available());
            assertEquals(Collections.emptyList(), fallos);
        } finally {
            // The previous handler is put back even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(previo);
        }
    }

    /** Builds the print screen on the main Looper's thread and gives the second line of the notice it ends up showing. */
    private static String avisoAlImprimir(Class<? extends Activity> clase, Intent i) throws InterruptedException {
        // runOnMainSync runs the setup on the separate main Looper thread. This test thread then
        // polls for up to about ten seconds for the latest dialog with a tvMsj2. If none appears
        // in that time, tv stays null and reading its text throws NullPointerException.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> Robolectric.buildActivity(clase, i).setup());
        TextView tv = null;
        for (int n = 0; n < 100 && tv == null; n++) {
            Thread.sleep(100);
            if (ShadowDialog.getLatestDialog() != null) tv = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj2);
        }
        return tv.getText().toString();
    }

    /** Bluetooth on, with the connect permission, and one paired printer of that name: the device. */
    static BluetoothDevice impresoraEmparejada(String cNombre) {
        // Package-private and static so other tests can pair a printer. Every call pairs the same
        // fixed address, so the socket shadow and the Epson log line refer to this one device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(cNombre);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }
}
