/*
 * Robolectric tests that reopen, cancel and regenerate a document sent to a local HTTP back
 * office, using a real GestorBD database. A fresh back office is started in a temporary folder
 * before each test and stopped after it. datos writes the connection preferences and seeds a
 * general row, an agent, client C1, two articles, a VAT rate and order P/1 with two lines. It then
 * prints that order through FrmImpri, so its file exists at the back office before any test runs.
 * fila fills rows with default values, and espera polls the main Looper until a check gives a
 * non-null answer.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import backoffice.BackOffice;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * A document sent to the back office is cancelled, or read back and reopened to be modified, from
 * the client's page of FrmVPVentas (a long press on it, or a returned article's document).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentoEnviadoTest {
    /**
     * Zero-filled value for the configuration text columns of the seeded rows; the agent's
     * fcAgeFAC and fcAgePED get a leading "1" in front of it.
     */
    private static final String CEROS = MdShared.Repite("0", 60);
    /**
     * Bound on port 0, so any free port is used; datos reads the real port back into the puertoWS
     * preference.
     */
    private HttpServer server;
    /**
     * dir is the back office's root folder; doc is where it stores order P/1, and the tests check
     * whether that file exists and what it holds.
     */
    private Path dir, doc;
    private GestorBD helper;
    private SQLiteDatabase db;
    /**
     * Set only by paginaCliente; abreLineas and devueltoReabreSuDocumento read the activities it
     * started, so paginaCliente has to run before them.
     */
    private FrmVPVentas ventas;

    @Before
    public void datos() throws Exception {
        dir = Files.createTempDirectory("backoffice");
        // The folder 1_1 follows empresa and delegacion, and the file name joins exercise, series,
        // centre, emitter 3 and number 1, the same pattern FrmImpriTest checks with emitter 5.
        doc = dir.resolve("docs/1_1/2024_P_1_3_1.xml");
        server = BackOffice.start(0, dir);
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "V7")
                .putString("emisor", "3").putString("empresa", "1").putString("delegacion", "1")
                .putString("externa", "127.0.0.1").putString("puertoWS", String.valueOf(server.getAddress().getPort()))
                .putBoolean("tieneWS", true).commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        // Exercise 2024 and agent 1 match the order and the AGENTES row, and the work date
        // 15/03/2024 is the order's fcFechaMov 20240315 in another format.
        fila("GENERAL", "fiGenCod", 1, "fiGenEje", 2024, "fiGenAge", 1, "fiGenVen", 1, "fiGenDeciCan", 2,
                "fiGenDeciPre", 2, "fiGenDeciDto", 2, "fiGenDeciPV", 2, "fcGenFun", CEROS, "fcGenVarios", CEROS,
                "fcGenVar2", CEROS, "fcGenPlus", CEROS, "fcGenFecWork", "15/03/2024", "fcGenSelCli", "1");
        fila("AGENTES", "fiAgeCod", 1, "fiAgeCentro", 1, "fcAgeCAM", CEROS, "fcAgeCOB", CEROS, "fcAgeFAC", "1" + CEROS,
                "fcAgeFUN", CEROS, "fcAgeIMP", CEROS, "fcAgeLIN", CEROS, "fcAgeNE", CEROS, "fcAgePED", "1" + CEROS,
                "fcAgeREC", CEROS, "fcAgeSRCD", CEROS, "fcAgeVAR", CEROS, "fcAgeVarWS", CEROS);
        // The client code is left-padded to 10 exactly as in the order's fcCliente, so typing "C1"
        // on the sales screen finds this client and its document.
        fila("CLIENTES", "fcCliCod", MdShared.LPAD("C1", 10), "fcCliNomFis", "BAR PEPE SL", "fcCliNomCom", "BAR PEPE",
                "fcCliCif", "B12345678", "fiCliTar", 1, "fiCliRegimen", 1, "fcCliVarSW", CEROS, "fcCliSitu", "1");
        // Order P/1 of C1 with two lines, sent to the back office as FrmImpri sends it.
        fila("PEDIDOSCAB", "fcPedido", "P1", "fiEje", 2024, "fcSerie", "P", "fiCentro", 1, "fiTermi", 3, "fdNumero", 1f,
                "fcDocDoc", "Pedido", "fcTipoDoc", "V", "fcCliente", MdShared.LPAD("C1", 10), "fcNomFis", "BAR PEPE SL",
                "fcFechaMov", "20240315", "fcProveedor", "");
        // Article codes are padded to 15 like the lines' fcArticulo, and tax type 1 points at the
        // IVAS row with a 21 rate.
        for (String cArt : new String[]{"A1", "A2"})
            fila("ARTICULOS", "fcArtCodigo", MdShared.LPAD(cArt, 15), "fiArtPrese", 1, "fiArtTiva", 1, "fcArtVarios", CEROS,
                    "fcArtTipoIva", MdShared.RPAD("01100000", 40));
        fila("IVAS", "fiIvaCod", 1, "fdIvaIva", 21, "fcIvaFec", "20200101");
        // The two lines give a base of 2 × 10 + 3 × 5 = 35, which the modify test later expects in
        // PedidosIVA.
        linea(1, "A1", 2f, 10f);
        linea(2, "A2", 3f, 5f);
        // The order is sent the way FrmImpri sends it; imprime returns once the status text stops
        // ending in "...".
        Activity imp = imprime(new Intent(ctx, FrmImpri.class).putExtra("pedido", "P1").putExtra("ejercicio", 2024)
                .putExtra("serie", "P").putExtra("centro", 1).putExtra("emisor", "3").putExtra("numero", 1f));
        // The status text is the assertion message, so a failed send shows the screen's reply.
        assertTrue(estado(imp), Files.exists(doc));
    }

    @After
    public void cierra() {
        // Each test gets its own server and temporary folder, so nothing sent in one test is seen
        // by the next.
        BackOffice.stop(server);
        helper.close();
    }

    @Test
    public void anularDocumentoEnviado() {
        // Option 1 of the long-press menu cancels the document.
        eligeDocumento(1);
        // Returns null, so polling goes on, until the local header is gone; after 100 tries espera
        // fails with "Sin respuesta".
        espera(() -> cuenta("PedidosCab") == 0 ? true : null);
        assertEquals(0, cuenta("PedidosLin"));
        // Cancelling also removes the file from the back office, not just the local rows.
        assertFalse(Files.exists(doc));
    }

    /** Its lines come back from the back office; closed again, it goes through its totals to be sent as modified. */
    @Test
    public void modificarDocumentoEnviado() throws Exception {
        // With the local lines deleted, the two lines checked below can only come from the back
        // office's copy.
        db.execSQL("DELETE FROM PedidosLin");
        eligeDocumento(0);
        FrmVPArtVenta art = abreLineas();
        // Page 1 of the line-entry pager is the FrmLineasPedido fragment holding the lines.
        FrmLineasPedido lped = (FrmLineasPedido) art.adapter.getItem(1);
        assertEquals(2, lped.ListaLinPed().size());
        assertEquals(MdShared.LPAD("A2", 15), lped.ListaLinPed().get(1).getArticulo());
        assertEquals(3f, lped.ListaLinPed().get(1).getCan(), 0);
        assertEquals(5f, lped.ListaLinPed().get(1).getPrecio(), 0);
        // While the document is reopened for modification, the back office file carries a marca=
        // attribute; the end of the test checks that resending removes it.
        assertTrue(new String(Files.readAllBytes(doc), "UTF-8").contains("marca="));

        // Leaving the lines page makes FrmVPArtVenta start FrmTotales for a result.
        lped.getView().findViewById(R.id.btnSalir).performClick();
        Intent tot = shadowOf(art).getNextStartedActivityForResult().intent;
        assertEquals(FrmTotales.class.getName(), tot.getComponent().getClassName());
        // Setting up FrmTotales fills PedidosIVA, whose bases must add up to the 35 of the two
        // lines.
        Robolectric.buildActivity(FrmTotales.class, tot).setup();
        Cursor c = db.rawQuery("SELECT SUM(fdIvBas) FROM PedidosIVA", null);
        c.moveToFirst();
        assertEquals(35f, c.getFloat(0), 0.001);
        c.close();
        // Even a cancelled result from the totals screen makes FrmVPArtVenta go on to start
        // FrmImpri.
        shadowOf(art).receiveResult(tot, Activity.RESULT_CANCELED, null);
        Intent imp = shadowOf(art).getNextStartedActivityForResult().intent;
        assertEquals(FrmImpri.class.getName(), imp.getComponent().getClassName());
        String cEstado = estado(imprime(imp));
        assertTrue(cEstado, cEstado.startsWith("Documento enviado"));
        assertFalse(new String(Files.readAllBytes(doc), "UTF-8").contains("marca="));
    }

    @Test
    public void devueltoReabreSuDocumento() {
        // Here the local lines stay in place; the document is reached through the
        // returned-articles screen instead of a long press.
        FrmVentas2 v2 = paginaCliente();
        v2.getView().findViewById(R.id.btnDevueltos).performClick();
        Intent dev = shadowOf(ventas).getNextStartedActivityForResult().intent;
        assertEquals(FrmArtDevueltos.class.getName(), dev.getComponent().getClassName());
        // Result code 1 with the document's keys, in the extra names FrmVPVentas reads back.
        shadowOf(ventas).receiveResult(dev, 1, new Intent().putExtra("documento", "P1").putExtra("Ejercicio", 2024)
                .putExtra("Serie", "P").putExtra("Centro", 1).putExtra("Terminal", 3).putExtra("Numero", 1f));
        FrmVPArtVenta art = abreLineas();
        assertEquals("P1", art.getIntent().getStringExtra("Pedido"));
        // The reopened entry shows both lines of P/1.
        assertEquals(2, ((FrmLineasPedido) art.adapter.getItem(1)).ListaLinPed().size());
    }

    /** Regenerating the stock (Utilitarios) with fifty delivery notes: the last of them moves its stock too. */
    @Test
    public void regenerarCuentaCadaDocumentoUnaVez() {
        // Headers 2 to 50 have no lines, and header 1 is inserted last, so the only header with a
        // line comes at the end of the scan.
        for (int n = 2; n <= 50; n++)
            fila("PEDIDOSCAB", "fcPedido", "A", "fiEje", 2024, "fcSerie", "A", "fiCentro", 1, "fiTermi", 3,
                    "fdNumero", (float) n, "fcDocDoc", "Albaran", "fcTipoDoc", "V");
        fila("PEDIDOSCAB", "fcPedido", "A", "fiEje", 2024, "fcSerie", "A", "fiCentro", 1, "fiTermi", 3, "fdNumero", 1f,
                "fcDocDoc", "Albaran", "fcTipoDoc", "V");
        fila("PEDIDOSLIN", "fcPed", "A", "fiEje", 2024, "fcSer", "A", "fiCen", 1, "fiTer", 3, "fdNum", 1f, "fiLinea", 1,
                "fcArticulo", MdShared.LPAD("A1", 15), "fiPress", 1, "fdCan", 2f, "fcRecu", "R");
        // Starting stock is 10; the line's 2 units leave 8 in Almacen once regeneration reaches
        // the last header.
        fila("ALMACENII", "fcAlmIICod", MdShared.LPAD("A1", 15), "fiAlmIIPres", 1, "fdAlmIICan", 10f);
        regenera();
        assertEquals("8.0", DatabaseUtils.stringForQuery(db, "SELECT fdAlmCan FROM Almacen", null));
    }

    /** Regenerating the stock (Utilitarios): a delivery note's containers, deposited and sold, leave the stock they had. */
    @Test
    public void regenerarRestaLosEnvasesDelDocumento() {
        fila("PEDIDOSCAB", "fcPedido", "A", "fiEje", 2024, "fcSerie", "A", "fiCentro", 1, "fiTermi", 3, "fdNumero", 1f,
                "fcDocDoc", "Albaran", "fcTipoDoc", "V");
        fila("PEDIDOSLIN", "fcPed", "A", "fiEje", 2024, "fcSer", "A", "fiCen", 1, "fiTer", 3, "fdNum", 1f, "fiLinea", 1,
                "fcArticulo", MdShared.LPAD("A1", 15), "fiPress", 1, "fdCan", 2f, "fcRecu", "R");
        // Container E1 starts at 20 units with 4 in fdAlmIIUni; 3 deposited and 1 sold leave 20 −
        // 3 − 1 = 16, and the 4 is carried over unchanged.
        fila("ENVASELIN", "fcLevPedido", "A", "fiLevEje", 2024, "fcLevSerie", "A", "fiLevCentro", 1, "fiLevTermi", 3,
                "fdLevNumero", 1f, "fcLevArt", MdShared.LPAD("E1", 15), "fiLevPres", 1, "fdLevDepo", 3f, "fdLevVenta", 1f);
        fila("ALMACENII", "fcAlmIICod", MdShared.LPAD("A1", 15), "fiAlmIIPres", 1, "fdAlmIICan", 10f);
        fila("ALMACENII", "fcAlmIICod", MdShared.LPAD("E1", 15), "fiAlmIIPres", 1, "fdAlmIICan", 20f, "fdAlmIIUni", 4f);
        regenera();
        assertEquals("8.0", DatabaseUtils.stringForQuery(db, "SELECT fdAlmCan FROM Almacen WHERE fcAlmCod = ?",
                new String[]{MdShared.LPAD("A1", 15)}));
        // Concatenating both columns checks quantity and units in a single comparison.
        assertEquals("16.0 4.0", DatabaseUtils.stringForQuery(db, "SELECT fdAlmCan || ' ' || fdAlmUni FROM Almacen"
                + " WHERE fcAlmCod = ?", new String[]{MdShared.LPAD("E1", 15)}));
    }

    /** Regenerating the stock (Utilitarios) with 99 headers: the excess is told in a notice. */
    @Test
    public void regenerarConDemasiadosDocumentosLoAvisa() {
        // Headers 2 to 99, plus order P/1 from datos, make the 99 headers.
        for (int n = 2; n <= 99; n++)
            fila("PEDIDOSCAB", "fcPedido", "A", "fiEje", 2024, "fcSerie", "A", "fiCentro", 1, "fiTermi", 3,
                    "fdNumero", (float) n, "fcDocDoc", "Albaran", "fcTipoDoc", "V");
        regenera();
        assertEquals("Exceso de documentos para regenerar",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Utilitarios → Regenerar, run to its end. */
    private void regenera() {
        // FrmRegenera is built from the intent FrmUtilitarios started, as the app itself would
        // open it.
        Activity u = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
        u.findViewById(R.id.btnRegenera).performClick();
        Activity r = Robolectric.buildActivity(FrmRegenera.class, shadowOf(u).getNextStartedActivity()).setup().get();
        r.findViewById(R.id.btnregenerar).performClick();
        // Polls until the latest alert dialog is anything other than a ProgressDialog.
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : true);
    }

    /** FrmVPVentas with client C1 chosen on page 1 and its page shown. */
    private FrmVentas2 paginaCliente() {
        ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        // Page 1 of the pager is FrmVentas; typing "C1" and pressing Done selects the client
        // before the pager moves to the client's page.
        EditText etCli = ((FrmVentas) ventas.adapter.getItem(1)).getView().findViewById(R.id.etCliente);
        etCli.setText("C1");
        etCli.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ventas.pagerr.setCurrentItem(2);
        return (FrmVentas2) ventas.adapter.getItem(2);
    }

    /** Long press on the client's only document and option iOpcion (0 modify, 1 cancel). */
    private void eligeDocumento(int iOpcion) {
        ListView lv = paginaCliente().getView().findViewById(R.id.lvDocumentos);
        // Client C1 must show exactly one document, P/1, before position 0 is long-pressed.
        assertEquals(1, lv.getCount());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iOpcion);
    }

    /** The line entry the client's page opens once the back office answered, as to be modified. */
    private FrmVPArtVenta abreLineas() {
        // The back office answers asynchronously, so this polls until FrmVPVentas has started an
        // activity for a result and returns its intent.
        Intent i = espera(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(ventas).getNextStartedActivityForResult();
            return r == null ? null : r.intent;
        });
        assertEquals(FrmVPArtVenta.class.getName(), i.getComponent().getClassName());
        // Modifi set to true means the lines open to modify an existing document rather than to
        // enter a new one.
        assertTrue(i.getBooleanExtra("Modifi", false));
        return Robolectric.buildActivity(FrmVPArtVenta.class, i).setup().get();
    }

    private Activity imprime(Intent i) {
        Activity a = Robolectric.buildActivity(FrmImpri.class, i).setup().get();
        // A status that still ends in "..." means the send is still running.
        espera(() -> estado(a).endsWith("...") ? null : true);
        return a;
    }

    private static String estado(Activity a) {
        return ((TextView) a.findViewById(R.id.tvEstado)).getText().toString();
    }

    /**
     * Each try runs the main Looper's pending work, asks the supplier, and sleeps 100 ms to let
     * background threads such as the HTTP call progress. After 100 tries, about ten seconds, it
     * throws AssertionError "Sin respuesta". The first non-null answer is returned, so callers can
     * get a value such as an Intent, not just a flag.
     */
    private static <T> T espera(Supplier<T> s) {
        for (int n = 0; n < 100; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = s.get();
            if (t != null) return t;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("Sin respuesta");
    }

    private int cuenta(String cTabla) {
        // The table name is concatenated into the SQL and is only ever passed as a fixed literal
        // by the tests.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + cTabla, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private void linea(int iLin, String cArt, float dCan, float dPre) {
        // The keys P1, exercise 2024, series P, centre 1, terminal 3 and number 1 tie each line to
        // the seeded header.
        fila("PEDIDOSLIN", "fcPed", "P1", "fiEje", 2024, "fcSer", "P", "fiCen", 1, "fiTer", 3, "fdNum", 1f, "fiLinea", iLin,
                "fcArticulo", MdShared.LPAD(cArt, 15), "fiPress", 1, "fcDesc", cArt, "fdCan", dCan, "fdPrecio", dPre, "fcTDto", "%");
    }

    /** A row with "0" in every text column and 0 in the others, except the values given. */
    private void fila(String cTabla, Object... aValores) {
        ContentValues cv = new ContentValues();
        Cursor c = db.rawQuery("PRAGMA table_info(" + cTabla + ")", null);
        while (c.moveToNext()) {
            if (c.getString(2).equals("TEXT")) cv.put(c.getString(1), "0");
            else cv.put(c.getString(1), 0);
        }
        c.close();
        // Values come in name/value pairs and override the defaults. Integer and Float keep their
        // type, and anything else is cast to String, so another type throws ClassCastException and
        // an odd-length list runs past the end of the array.
        for (int i = 0; i < aValores.length; i += 2) {
            Object o = aValores[i + 1];
            if (o instanceof Integer) cv.put((String) aValores[i], (Integer) o);
            else if (o instanceof Float) cv.put((String) aValores[i], (Float) o);
            else cv.put((String) aValores[i], (String) o);
        }
        db.insert(cTabla, null, cv);
    }
}
