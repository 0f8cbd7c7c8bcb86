/*
 * Tests page 1 of FrmVPVentas: choosing a client, creating new clients, and the rutero and map
 * screens. Before each test, datos stores licence and company values in "parametros" and inserts
 * GENERAL, AGENTES and CLIENTES rows through fila. fila first fills every column with a neutral
 * value, so each row needs only the columns that matter. Tests that use the web service start
 * BackOffice through servidor, which also points the preferences at it. Asynchronous results are
 * awaited by sleeping and idling the main Looper, up to 100 times. Confirm dialogs are answered
 * from a thread with its own Looper.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import backoffice.BackOffice;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;
import welrozo.beans.PenCobro;

/** The client chosen on page 1 of FrmVPVentas: overdue collections, survey flag, the visit's incident. */
@RunWith(RobolectricTestRunner.class)
public class FrmVentasTest {
    /**
     * CEROS fills the flag-string columns with zeros. CLI is "1001" passed through MdShared.LPAD
     * to width 10, the value the rows and later checks use, while elige types the bare "1001".
     */
    private static final String CEROS = MdShared.Repite("0", 60), CLI = MdShared.LPAD("1001", 10);
    private Context ctx;
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void datos() {
        ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place before any activity reads
        // them.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "V7")
                .putString("emisor", "3").putString("empresa", "1").putString("delegacion", "1").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        // fcGenFecWork is set to 15/03/2024, which makes the server's invoice due 15/02/2025 count
        // as overdue in the first test.
        fila("GENERAL", "fiGenCod", 1, "fiGenEje", 2024, "fiGenAge", 1, "fcGenFun", CEROS, "fcGenVarios", CEROS,
                "fcGenVar2", CEROS, "fcGenPlus", CEROS, "fcGenFecWork", "15/03/2024", "fcGenSelCli", "1");
        fila("AGENTES", "fiAgeCod", 1, "fcAgeCAM", CEROS, "fcAgeCOB", CEROS, "fcAgeFAC", CEROS, "fcAgeFUN", CEROS,
                "fcAgeIMP", CEROS, "fcAgeLIN", CEROS, "fcAgeNE", CEROS, "fcAgePED", CEROS, "fcAgeREC", CEROS,
                "fcAgeSRCD", CEROS, "fcAgeVAR", CEROS, "fcAgeVarWS", CEROS);
        fila("CLIENTES", "fcCliCod", CLI, "fcCliNomFis", "BAR PEPE SL", "fcCliVarSW", CEROS, "fcCliSitu", "1");
    }

    @After
    public void cierra() {
        // Closed after each test; each test builds its own database through datos.
        helper.close();
    }

    /** With the web service the client's pending collections come from the server; the overdue one is listed. */
    @Test
    public void cobroVencidoDelServidorAbreLaLista() throws Exception {
        HttpServer server = servidor(Files.createTempDirectory("backoffice"));
        try {
            FrmVPVentas ventas = elige();
            Intent i = null;
            for (int n = 0; n < 100 && i == null; n++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                // Polls until FrmVPVentas has started another activity, up to about ten seconds.
                i = shadowOf(ventas).getNextStartedActivity();
            }
            assertEquals(FrmListaPcob.class.getName(), i.getComponent().getClassName());
            // The server's pending collections come through as PenCobro items under "arrapcob";
            // the first one is the overdue invoice.
            PenCobro p = ((ArrayList<PenCobro>) i.getSerializableExtra("arrapcob")).get(0);
            assertEquals("F1-120", p.getDoc());
            assertEquals("15/02/2025", p.getFevto());
            // The same collection is also written to the local Pcob table, with its due date as
            // yyyyMMdd and the amount compared within 0.001 because of float rounding.
            Cursor c = db.rawQuery("SELECT fcPcoFeV, fdPcoDeb FROM Pcob WHERE fcPcoCod = ?", new String[]{CLI});
            assertTrue(c.moveToFirst());
            assertEquals("20250215", c.getString(0));
            assertEquals(245.8f, c.getFloat(1), 0.001);
            c.close();
        } finally {
            BackOffice.stop(server);
        }
    }

    /** A survey the server holds for the client under the plan's channel (BAR, 1) and segment, as FrmEncuestaPep saves it, sets plExistePep. */
    @Test
    public void encuestaExistenteMarcaPep() throws Exception {
        Path dir = Files.createTempDirectory("backoffice");
        Files.createDirectories(dir.resolve("encuestas/1_1"));
        // The server reads this pipe-separated line as one saved survey for client 1001. The
        // directory and file must exist before servidor starts the server.
        Files.write(dir.resolve("encuestas/1_1/respuestas.properties"), "32|1|HORECA|1001|0|P1=N|SI\n".getBytes());
        HttpServer server = servidor(dir);
        try {
            // plExistePep is static, so it is reset here; otherwise a value from an earlier test
            // would pass the check by itself.
            FrmVentas.plExistePep = false;
            elige();
            for (int n = 0; n < 100 && !FrmVentas.plExistePep; n++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(FrmVentas.plExistePep);
        } finally {
            BackOffice.stop(server);
        }
    }

    /** Moving on to the next client asks the visit's incident: AUDITORIA keeps it, the rutero stop is marked. */
    @Test
    public void incidenciaDeLaVisitaSeGraba() {
        fila("INCIDENCIAS", "fiIncCod", 7, "fcIncNombre", "CERRADO", "fcIncTipo", "C", "fcIncSigno", "N");
        // The client's rutero stop starts with all five visit flags at 0.
        fila("ORDRUT", "fcOrdCli", CLI, "fiOrdRuta", 1, "fcOrdSwVis", "00000");
        FrmVPVentas ventas = elige();
        ((FrmVentas) ventas.adapter.getItem(1)).getView().findViewById(R.id.btnSiguiente).performClick();
        // Idling lets the click's dialog come up before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spInci)).setSelection(1);
        // Accepting with incident 7 selected writes the AUDITORIA row and sets the third visit
        // flag, so "00000" becomes "00100".
        d.findViewById(R.id.btnaceptar).performClick();
        Cursor c = db.rawQuery("SELECT fiAudCodigo, fcAudCliente FROM AUDITORIA", null);
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(0));
        assertEquals(CLI, c.getString(1));
        c.close();
        c = db.rawQuery("SELECT fcOrdSwVis FROM ORDRUT", null);
        c.moveToFirst();
        assertEquals("00100", c.getString(0));
        c.close();
    }

    /**
     * A new client by fiscal change (motive 997) replaces the client shown on page 1: the form takes its data.
     * Leaving 997 for another motive clears the form, and the client typed then is saved.
     */
    @Test
    public void altaPorCambioFiscalTomaElClienteElegido() {
        fila("REGIMEN", "fiRegCod", 1, "fcRegTex", "GENERAL");
        fila("MOTISITU", "fiMtvCod", 997, "fcMtvNombre", "ALTA POR CAMBIO FISCAL", "fcMtvTipo", "1");
        fila("MOTISITU", "fiMtvCod", 1, "fcMtvNombre", "ALTA", "fcMtvTipo", "1");
        FrmVPVentas ventas = elige();
        ((FrmVentas) ventas.adapter.getItem(1)).getView().findViewById(R.id.btnNuevoCli).performClick();
        // The button started FrmNuevoCli for a result; the test builds that activity from the same
        // intent.
        Intent i = shadowOf(ventas).getNextStartedActivityForResult().intent;
        FrmNuevoCli n = Robolectric.buildActivity(FrmNuevoCli.class, i).setup().get();
        // The form fills from the client already chosen on page 1, so the fiscal name shows BAR
        // PEPE SL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BAR PEPE SL", ((EditText) n.findViewById(R.id.etNomF)).getText().toString());
        ((Spinner) n.findViewById(R.id.spMotivo)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing spinner position 1 leaves motive 997, and the fiscal name is cleared.
        assertEquals("", ((EditText) n.findViewById(R.id.etNomF)).getText().toString());
        // A latitude of 0 is saved because the form has no coordinates.
        assertEquals(0f, grabaNuevoCli(n), 0f);
    }

    /** A new client typed with the GPS off (nothing in the hidden coordinates) is saved in NUEVOCLI. */
    @Test
    public void nuevoClienteSinGPSSeGraba() {
        fila("REGIMEN", "fiRegCod", 1, "fcRegTex", "GENERAL");
        fila("MOTISITU", "fiMtvCod", 1, "fcMtvNombre", "ALTA", "fcMtvTipo", "1");
        // No client is chosen here, so the new-client form starts empty.
        FrmVPVentas ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        ((FrmVentas) ventas.adapter.getItem(1)).getView().findViewById(R.id.btnNuevoCli).performClick();
        FrmNuevoCli n = Robolectric.buildActivity(FrmNuevoCli.class, shadowOf(ventas).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(0f, grabaNuevoCli(n), 0f);
    }

    /** A CIF typed without its letter is saved with the letter the form works out, as the form shows it. */
    @Test
    public void nuevoClienteGrabaElCifConSuLetra() {
        fila("REGIMEN", "fiRegCod", 1, "fcRegTex", "GENERAL");
        fila("MOTISITU", "fiMtvCod", 1, "fcMtvNombre", "ALTA", "fcMtvTipo", "1");
        FrmVPVentas ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        ((FrmVentas) ventas.adapter.getItem(1)).getView().findViewById(R.id.btnNuevoCli).performClick();
        grabaNuevoCli(Robolectric.buildActivity(FrmNuevoCli.class, shadowOf(ventas).getNextStartedActivityForResult().intent).setup().get());
        Cursor c = db.rawQuery("SELECT fcNCliCif FROM NUEVOCLI", null);
        c.moveToFirst();
        // "12345678" was typed and "12345678Z" is stored: the letter is added before saving.
        assertEquals("12345678Z", c.getString(0));
        c.close();
    }

    /** Types a new client on FrmNuevoCli and accepts it: NUEVOCLI holds it; gives its latitude. */
    private float grabaNuevoCli(FrmNuevoCli n) {
        ((EditText) n.findViewById(R.id.etNomF)).setText("BAR LUIS");
        ((EditText) n.findViewById(R.id.etCif)).setText("12345678");
        ((EditText) n.findViewById(R.id.etDir)).setText("SOL");
        ((EditText) n.findViewById(R.id.etCodpo)).setText("42001");
        ((EditText) n.findViewById(R.id.etPob)).setText("SORIA");
        // Accepting writes the row to NUEVOCLI; the query below takes the first row there.
        n.findViewById(R.id.btnaceptar).performClick();
        Cursor c = db.rawQuery("SELECT fcNCliNomFis, fdNCliLat FROM NUEVOCLI", null);
        assertTrue(c.moveToFirst());
        assertEquals("BAR LUIS", c.getString(0));
        float dLat = c.getFloat(1);
        c.close();
        return dLat;
    }

    /** On the rutero page, a long press on route 2 below the open route 1 maps route 2's client, and the map opens. */
    @Test
    public void mapaDeLaRutaBajoUnaRutaAbierta() throws Exception {
        String cCli2 = MdShared.LPAD("1002", 10);
        fila("CLIENTES", "fcCliCod", cCli2, "fcCliNomFis", "BAR ANA", "fcCliNomCom", "ANA", "fcCliSitu", "1");
        // Routes 1 and 2, each with one client in ORDRUT.
        fila("RUTAS", "fiRutCod", 1, "fiRutOrd", 1);
        fila("RUTAS", "fiRutCod", 2, "fiRutOrd", 2);
        fila("ORDRUT", "fcOrdCli", CLI, "fiOrdRuta", 1, "fcOrdSwVis", "00000");
        fila("ORDRUT", "fcOrdCli", cCli2, "fiOrdRuta", 2, "fcOrdSwVis", "00000");
        FrmVPVentas ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        ExpandableListView l = ((FrmRutero) ventas.adapter.getItem(0)).getView().findViewById(R.id.expandableListView1);
        // With route 1 open, flat position 0 is its header, 1 its client and 2 route 2's header,
        // the row pressed below.
        l.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The Si/No dialog waits in a nested Looper.loop(): the long press runs on a thread with its own Looper, where the tap goes too.
        Looper[] aLooper = new Looper[1];
        Thread t = new Thread(() -> {
            Looper.prepare();
            aLooper[0] = Looper.myLooper();
            // The listener is called directly so the long press, and the dialog it waits on, run
            // on this Looper thread.
            l.getOnItemLongClickListener().onItemLongClick(l, null, 2, l.getItemIdAtPosition(2));
        });
        t.start();
        Dialog d = null;
        for (int n = 0; n < 100 && (d = ShadowDialog.getLatestDialog()) == null; n++) Thread.sleep(100);
        Dialog dSi = d;
        new Handler(aLooper[0]).post(() -> dSi.findViewById(R.id.btSi).performClick());
        t.join(10000);
        Intent i = shadowOf(ventas).getNextStartedActivity();
        // Only route 2's client is sent, by its fcCliNomCom "ANA", not its fiscal name.
        assertEquals("[ANA]", i.getStringArrayListExtra("NomClien").toString());
        FrmMapaRuta m = Robolectric.buildActivity(FrmMapaRuta.class, i).setup().get();
        // The map fragment exists after setup, so the screen opened with the list it was given.
        assertNotNull(m.getSupportFragmentManager().findFragmentById(R.id.map));
    }

    /** From a marker, Google Maps gets the client's whole address: "C/" does not split it. */
    @Test
    public void mapaAbreGoogleMapsEnLaDireccionEntera() {
        Intent i = new Intent(ctx, FrmMapaRuta.class).putStringArrayListExtra("NomClien", new ArrayList<>());
        FrmMapaRuta m = Robolectric.buildActivity(FrmMapaRuta.class, i).setup().get();
        m.lanzarGoogleMaps("C/ MAYOR 5, SORIA");
        // The whole address comes back as the last path segment, so the slash in "C/" is not a
        // path separator in the URI; spaces show as +.
        assertEquals("C/+MAYOR+5,+SORIA", shadowOf(m).getNextStartedActivity().getData().getLastPathSegment());
    }

    /** On the rutero page, Buscar opens the route and marks the next client to visit. */
    @Test
    public void buscarMarcaElSiguienteClienteEnElRutero() {
        fila("RUTAS", "fiRutCod", 1, "fiRutOrd", 1);
        fila("ORDRUT", "fcOrdCli", CLI, "fiOrdRuta", 1, "fcOrdSwVis", "00000");
        FrmVPVentas ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        View v = ((FrmRutero) ventas.adapter.getItem(0)).getView();
        // Buscar expands route 1 and checks its first unvisited client, at flat position 1 under
        // the header.
        v.findViewById(R.id.btnBusca).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ExpandableListView) v.findViewById(R.id.expandableListView1)).getCheckedItemPosition());
    }

    private HttpServer servidor(Path dir) throws Exception {
        HttpServer server = BackOffice.start(0, dir);
        // tieneWS turns the web service on, and externa and puertoWS point it at the test server
        // on loopback.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("tieneWS", true)
                .putString("externa", "127.0.0.1").putString("puertoWS", "" + server.getAddress().getPort()).commit();
        return server;
    }

    /** FrmVPVentas with client 1001 typed on page 1. */
    private FrmVPVentas elige() {
        FrmVPVentas ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        EditText etCli = ((FrmVentas) ventas.adapter.getItem(1)).getView().findViewById(R.id.etCliente);
        etCli.setText("1001");
        // IME_ACTION_DONE triggers the field's editor action, which loads the typed client onto
        // page 1.
        etCli.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return ventas;
    }

    /** A row with "0" in every text column and 0 in the others, except the values given. */
    private void fila(String cTabla, Object... aValores) {
        ContentValues cv = new ContentValues();
        Cursor c = db.rawQuery("PRAGMA table_info(" + cTabla + ")", null);
        while (c.moveToNext()) {
            // Only columns declared exactly TEXT get "0"; every other type, REAL included, gets
            // the integer 0.
            if (c.getString(2).equals("TEXT")) cv.put(c.getString(1), "0");
            else cv.put(c.getString(1), 0);
        }
        c.close();
        // aValores holds name and value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a value that is neither Integer nor String throws ClassCastException.
        for (int i = 0; i < aValores.length; i += 2) {
            if (aValores[i + 1] instanceof Integer) cv.put((String) aValores[i], (Integer) aValores[i + 1]);
            else cv.put((String) aValores[i], (String) aValores[i + 1]);
        }
        db.insert(cTabla, null, cv);
    }
}
