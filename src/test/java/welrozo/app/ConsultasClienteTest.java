/*
 * Drives the client consultation activities of a visit under Robolectric on a real GestorBD
 * database. Setup writes the licence, company and branch preferences, a GENERAL row for year 2025
 * and agent 3 with two decimals, and the articles A1 and B2. Each test then adds its own rows,
 * starts one screen with the extras from cliente or its own intent, and searches the text that
 * pantalla gathers. Purchase dates are built relative to today through hace, so each keeps the
 * same age whenever the tests run. One test also starts the BackOffice HTTP server on a temporary
 * folder and points the preferences at it.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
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

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backoffice.BackOffice;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** The client's consultation screens of the visit: statistics, unconsumed articles, notices, expiries, new clients. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasClienteTest {
    /**
     * CLI and the article codes are stored in their LPAD form, while cliente passes "1001"
     * unpadded, so the screens are expected to match the two.
     */
    static final String CLI = MdShared.LPAD("1001", 10), A1 = MdShared.LPAD("A1", 15), B2 = MdShared.LPAD("B2", 15);
    private Context ctx;
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        ctx = RuntimeEnvironment.getApplication();
        // empresa 1 and delegacion 1 match the docs/1_1 folder and the emp and del attributes of
        // the invoice served in the back-office test.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L6")
                .putString("empresa", "1").putString("delegacion", "1").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        ins("GENERAL", "fiGenCod", 1, "fiGenEje", 2025, "fiGenAge", 3, "fiGenDeciCan", 2, "fiGenDeciPre", 2);
        ins("ARTICULOS", "fcArtCodigo", A1, "fiArtPrese", 1, "fcArtDes", "AGUA");
        ins("ARTICULOS", "fcArtCodigo", B2, "fiArtPrese", 1, "fcArtDes", "PAN");
    }

    @After
    public void cierra() {
        helper.close();
    }

    /**
     * Takes alternating names and values; Integer and Float keep their type and anything else is
     * cast to String, so other types throw ClassCastException.
     */
    void ins(String tabla, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) v.put((String) kv[i], (Integer) kv[i + 1]);
            else if (kv[i + 1] instanceof Float) v.put((String) kv[i], (Float) kv[i + 1]);
            else v.put((String) kv[i], (String) kv[i + 1]);
        }
        db.insert(tabla, null, v);
    }

    /** Every text column of the table's rows as forty zeros, as the option strings are kept. */
    void textos(String tabla) {
        android.database.Cursor c = db.rawQuery("PRAGMA table_info(" + tabla + ")", null);
        while (c.moveToNext()) {
            // Only columns declared exactly as TEXT are changed, and the UPDATE has no WHERE, so
            // it rewrites every row already in the table; rows inserted later keep their own
            // values.
            if (c.getString(2).equals("TEXT")) db.execSQL("UPDATE " + tabla + " SET " + c.getString(1) + " = ?", new Object[]{MdShared.Repite("0", 40)});
        }
        c.close();
    }

    static String hace(int iDias) {
        // Counts back from the current date in the default time zone, so hace(0) is today, and
        // Calendar.add carries across month and year ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -iDias);
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(c.getTime());
    }

    static String pantalla(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Hands the whole decor view to StartTest.pantalla, and the tests search the built string
        // with contains, so a check passes wherever the text appears on screen.
        StartTest.pantalla(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    void compra(String cArt, String cFecha, float dCan, float dPrec) {
        // Each purchase is a row for CLI, DE 0 and presentation 1 with fiEstUni 6, and its
        // document is "F1/" plus the date, so the date 20250110 gives F1/20250110.
        ins("ESTCLI", "fcEstCli", CLI, "fiEstDE", 0, "fcEstArt", cArt, "fiEstPre", 1, "fcEstFecha", cFecha,
                "fdEstCan", dCan, "fdEstPrec", dPrec, "fcEstDos", "0", "fiEstUni", 6, "fcEstDocum", "F1/" + cFecha);
    }

    Intent cliente(Class<?> c) {
        return new Intent(ctx, c).putExtra("Cliente", "1001").putExtra("DE", 0).putExtra("NomF", "BAR PEPE")
                .putExtra("NomC", "PEPE").putExtra("DOS", false).putExtra("Pegar", "0").putExtra("Prov", "");
    }

    @Test
    public void estadisticasPorUltimaCompra() {
        // A1 is bought twice, 2 units 40 days ago and 4 units 3 days ago, so the last purchase
        // shows 4.00 at 1.60 and the total is 2 plus 4, 6.00 in 2 purchases.
        compra(A1, hace(40), 2f, 1.5f);
        compra(A1, hace(3), 4f, 1.6f);
        compra(B2, hace(10), 1f, 0.9f);
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("ultest", true).commit();
        String s = pantalla(Robolectric.buildActivity(FrmEstadisticas.class, cliente(FrmEstadisticas.class)).setup().get());
        assertTrue(s, s.contains("A1 / 001  AGUA\nUlt. compra " + FrmEstadisticas.Fecha(hace(3)) + "  Cant. 4.00  Precio 1.60   Total 6.00 en 2 compras"));
        // AGUA, last bought 3 days ago, is expected before PAN, last bought 10 days ago.
        assertTrue(s, s.indexOf("AGUA") < s.indexOf("PAN"));
    }

    @Test
    public void sinConsumirSegunLosDiasDelAgente() {
        // With this option string for agent 3 the screen is expected to use 30 days: A1, last
        // bought 40 days ago, is listed, and B2, bought 10 days ago, is not.
        ins("AGENTES", "fiAgeCod", 3, "fcAgeVarWS", "0000000000000000000000000" + "1030");
        compra(A1, hace(40), 2f, 1.5f);
        compra(B2, hace(10), 1f, 0.9f);
        String s = pantalla(Robolectric.buildActivity(FrmArtSinConsumir.class, cliente(FrmArtSinConsumir.class)).setup().get());
        assertTrue(s, s.contains("Sin compras en 30 dias") && s.contains("AGUA"));
        assertFalse(s, s.contains("PAN"));
    }

    @Test
    public void avisosDelDiaYNotasDelCliente() {
        // Notices with an empty client code are general ones; this one is for 1 March and flagged
        // "1", and the next one is for another date.
        ins("AVISOS", "FCAVICLI", "", "fcAviFecha", "20250301", "fcAviTexto", "Cerrado por inventario", "fcSiAviso", "1", "fiAviDE", 0);
        ins("AVISOS", "FCAVICLI", "", "fcAviFecha", "20250302", "fcAviTexto", "Otro dia", "fcSiAviso", "0", "fiAviDE", 0);
        ins("AVISOS", "FCAVICLI", "1001", "fcAviFecha", "20250301", "fcAviTexto", "Cobrar al repartidor", "fcSiAviso", "0", "fiAviDE", 0);
        // With Avisos true and the date 20250301, only the general notice of that day shows, dated
        // 01/03/2025; the client's note of the same day stays out.
        String s = pantalla(Robolectric.buildActivity(FrmAvisosWeb.class,
                cliente(FrmAvisosWeb.class).putExtra("Avisos", true).putExtra("fecha", "20250301")).setup().get());
        assertTrue(s, s.contains("01/03/2025  (aviso)\nCerrado por inventario"));
        assertFalse(s, s.contains("Otro dia") || s.contains("repartidor"));
        // With Avisos false the screen shows the client's own notes and none of the general
        // notices.
        s = pantalla(Robolectric.buildActivity(FrmAvisosWeb.class, cliente(FrmAvisosWeb.class).putExtra("Avisos", false)).setup().get());
        assertTrue(s, s.contains("Cobrar al repartidor") && !s.contains("inventario"));
    }

    @Test
    public void caducidadMarcadaEnLosDosUltimosDias() {
        // A1 has rows for the days 0503 and 0403; only the 0403 row has fcChagTipCad "1", with
        // fdChagAC 2 and fdChagACD 1, and the expected Cant. 3.00 matches 2 plus 1.
        ins("FICHAGRE", "fcChagCli", "1001", "fiChagDE", 0, "fcChagArt", A1, "fiChagPress", 1, "fcChagDia", "0503", "fcChagTipCad", "0", "fdChagAC", 1f);
        ins("FICHAGRE", "fcChagCli", "1001", "fiChagDE", 0, "fcChagArt", A1, "fiChagPress", 1, "fcChagDia", "0403", "fcChagTipCad", "1", "fdChagAC", 2f, "fdChagACD", 1f);
        ins("FICHAGRE", "fcChagCli", "1001", "fiChagDE", 0, "fcChagArt", B2, "fiChagPress", 1, "fcChagDia", "0503", "fcChagTipCad", "0");
        ins("FICHAGRE", "fcChagCli", "1001", "fiChagDE", 0, "fcChagArt", B2, "fiChagPress", 1, "fcChagDia", "0403", "fcChagTipCad", "0");
        // B2 is marked only on 0303, older than the two latest days 0503 and 0403, so PAN must not
        // show.
        ins("FICHAGRE", "fcChagCli", "1001", "fiChagDE", 0, "fcChagArt", B2, "fiChagPress", 1, "fcChagDia", "0303", "fcChagTipCad", "1");
        String s = pantalla(Robolectric.buildActivity(FrmAvisosCaducados.class, cliente(FrmAvisosCaducados.class)).setup().get());
        assertTrue(s, s.contains("A1 / 001  AGUA\nDia 0403  Cant. 3.00"));
        assertFalse(s, s.contains("PAN"));
    }

    @Test
    public void elNuevoClienteElegidoVuelveParaEditarse() {
        ins("NUEVOCLI", "fiNCli_Ind", 7, "fcNCliCod", "NUEVO CLIE", "fcNCliNomFis", "BAR LUIS", "fcNCliPob", "SORIA",
                "fiNCliTar", 2, "fiNCliRutRep", 0, "fiNCliRutMov", 12, "fdNCliLat", 41.5f, "fcNCliPed", "P1");
        // "%" as the client code and a click on position 0 pick the only stored new client.
        FrmConsuNuevoCli a = Robolectric.buildActivity(FrmConsuNuevoCli.class,
                new Intent(ctx, FrmConsuNuevoCli.class).putExtra("Cliente", "%")).setup().get();
        ((ListView) a.findViewById(R.id.lvLineas)).performItemClick(null, 0, 0);
        // The click sets RESULT_OK and returns the record's fields as extras; formapago 0 and an
        // empty email come back for columns the row never set.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals("BAR LUIS", r.getExtras().get("nomf").toString());
        assertEquals(12, Integer.parseInt(r.getExtras().get("ruta").toString()));
        assertEquals(2, Integer.parseInt(r.getExtras().get("tari").toString()));
        assertEquals(7, Integer.parseInt(r.getExtras().get("indice").toString()));
        assertEquals(0, Integer.parseInt(r.getExtras().get("formapago").toString()));
        assertEquals("", r.getExtras().get("email").toString());
        assertEquals(41.5f, r.getExtras().getFloat("latitud"), 0.001f);
        // FrmNuevoCli loads the picked record for editing.
        textos("GENERAL");
        // Agent 3 gets a row whose text columns textos then fills with forty zeros, as GENERAL's
        // were just above, before FrmNuevoCli is created and reads them.
        ins("AGENTES", "fiAgeCod", 3);
        textos("AGENTES");
        FrmNuevoCli n = Robolectric.buildActivity(FrmNuevoCli.class, new Intent(ctx, FrmNuevoCli.class).putExtra("codigo", "")).setup().get();
        // Passing the picked record's intent to onActivityResult with request code 1 loads it into
        // the form's fields.
        n.onActivityResult(1, Activity.RESULT_OK, r);
        assertEquals("BAR LUIS", ((android.widget.EditText) n.findViewById(R.id.etNomF)).getText().toString());
        assertEquals("SORIA", ((android.widget.EditText) n.findViewById(R.id.etPob)).getText().toString());
    }

    /** The client's card, opened with the extras FrmLinOfe gives, shows the morning and the afternoon hours. */
    @Test
    public void fichaDelClienteConSuHorarioDeTarde() {
        // Hours are stored as HHmm text; the card joins the morning and afternoon ranges, 0900 to
        // 1400 and 1630 to 2000, into one line.
        ins("CLIENTES", "fcCliCod", CLI, "fiCliDE", 0, "fcCliNomFis", "BAR PEPE", "fcCliSitu", "1", "fcCliMAper", "0900",
                "fcCliMCier", "1400", "fcCliTAper", "1630", "fcCliTCier", "2000");
        Activity a = Robolectric.buildActivity(FrmInfoCli.class, new Intent(ctx, FrmInfoCli.class).putExtra("CODIGO", "1001")
                .putExtra("DE", 0)).setup().get();
        assertEquals("(09:00 - 14:00) / (16:30 - 20:00)", ((TextView) a.findViewById(R.id.tvHora)).getText().toString());
    }

    /** The client's classes from its card: one tap opens the available ones, and Salir leaves. */
    @Test
    public void clasesDelClienteDesdeSuFicha() {
        ins("CLIENTES", "fcCliCod", CLI, "fiCliDE", 0, "fcCliNomFis", "BAR PEPE", "fcCliSitu", "1");
        // One CLI class row is stored, so the list of available classes that the tap opens holds
        // one entry.
        ins("CLASES", "fiClaInd", 1, "fcClaTipo", "CLI", "fcClaClase", "B2", "fcClaNombre", "HORECA");
        Activity a = Robolectric.buildActivity(FrmInfoCli.class, new Intent(ctx, FrmInfoCli.class).putExtra("CODIGO", "1001")
                .putExtra("DE", 0)).setup().get();
        a.findViewById(R.id.btnVerClases).performClick();
        // Robolectric records the intent the card started without opening it, so FrmClasesCli is
        // built from that intent here.
        Activity c = Robolectric.buildActivity(FrmClasesCli.class, shadowOf(a).getNextStartedActivity()).setup().get();
        c.findViewById(R.id.lyAbrirClasesDisp).performClick();
        ListView lv = c.findViewById(R.id.lvClasesDisp);
        assertTrue(lv.isShown());
        assertEquals(1, lv.getAdapter().getCount());
        c.findViewById(R.id.btnSalir).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void estadisticasDelArticuloYFacturasDelServidor() throws Exception {
        compra(A1, "20250110", 4f, 1.6f);
        Path dir = Files.createTempDirectory("backoffice");
        Files.createDirectories(dir.resolve("docs/1_1"));
        // The served invoice is for client 1001, DE 0, series F1, number 120, dated today and
        // totalling 245.8, which shows as Importe 245.80 with two decimals.
        Files.write(dir.resolve("docs/1_1/f.xml"), ("<documento emp=\"1\" del=\"1\" eje=\"2025\" ser=\"F1\" cen=\"1\" ter=\"1\" "
                + "num=\"120\" cliente=\"1001\" de=\"0\" fecha=\"" + java.time.LocalDate.now() + "\" total=\"245.8\"/>").getBytes());
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address for the puertoWS preference.
        HttpServer server = BackOffice.start(0, dir);
        try {
            ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("externa", "127.0.0.1")
                    .putString("puertoWS", "" + server.getAddress().getPort()).commit();
            FrmEstadisticas2 a = Robolectric.buildActivity(FrmEstadisticas2.class, cliente(FrmEstadisticas2.class)
                    .putExtra("Articulo", A1).putExtra("Press", 1).putExtra("Descripcion", "AGUA").putExtra("VerDOS", "0")).setup().get();
            // The local history line comes from the ESTCLI row: 10/01/2025, its document
            // F1/20250110, 4 units, unit 6 and price 1.60.
            assertTrue(pantalla(a), pantalla(a).contains("10/01/2025  F1/20250110\nCant. 4.00  Und. 6  Precio 1.60"));
            a.findViewById(R.id.btnFacturas).performClick();
            // The invoices arrive over HTTP; the loop polls up to 100 times, 100 ms apart, idling
            // the main looper so work posted to it runs, and stops once Importe appears.
            for (int i = 0; i < 100 && !pantalla(a).contains("Importe"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(pantalla(a), pantalla(a).contains("Factura F1/120"));
            assertTrue(pantalla(a), pantalla(a).contains("Importe 245.80"));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            BackOffice.stop(server);
        }
    }

    @Test
    public void losTiposDeObjetivoAbrenSusObjetivos() {
        // Two rows of type 3 and one stored as "1 " with a trailing space are expected to give two
        // entries, then Salir.
        ins("OBJETIVOS", "FCOBJTIP", "3", "FCOBJART", A1);
        ins("OBJETIVOS", "FCOBJTIP", "1 ");
        ins("OBJETIVOS", "FCOBJTIP", "3", "FCOBJART", B2);
        FrmEligeObjetivos a = Robolectric.buildActivity(FrmEligeObjetivos.class, new Intent(ctx, FrmEligeObjetivos.class)).setup().get();
        assertTrue(pantalla(a), pantalla(a).contains("Ventas por fabricante\nObjetivos de articulos\nSalir"));
        ((ListView) a.findViewById(R.id.lvLineas)).performItemClick(null, 1, 0);
        // Position 1 is the articles entry, and tapping it starts FrmObjetivos with objetivo 3.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FrmObjetivos.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("objetivo", 0));
    }

    /** Sales by manufacturer: tapping a manufacturer's row shows its own level's figures, not the totals'. */
    @Test
    public void elFabricanteTocadoMuestraSuNivel() {
        // TOTAL is level 0 and FAB 5 is level 5; tapping list position 1 must show 400.00 and
        // 100.00 from FAB 5, not TOTAL's 900.00 and 300.00.
        ins("OBJETIVOS", "FCOBJTIP", "1", "FCOBJDES", "TOTAL", "fiObjNivel", 0, "FDOBJOBJETIVO", 900f, "FDOBJACTUAL", 300f, "FDOBJPOR", 33f);
        ins("OBJETIVOS", "FCOBJTIP", "1", "FCOBJDES", "FAB 5", "fiObjNivel", 5, "FDOBJOBJETIVO", 400f, "FDOBJACTUAL", 100f, "FDOBJPOR", 25f);
        FrmObjetivos a = Robolectric.buildActivity(FrmObjetivos.class, new Intent(ctx, FrmObjetivos.class).putExtra("objetivo", 1)).setup().get();
        ListView lv = a.findViewById(R.id.lvlineas);
        lv.performItemClick(null, 1, 0);
        assertEquals("Objetivo: 400.00", ((TextView) a.findViewById(R.id.tvObjObjetivo)).getText().toString());
        assertEquals("Conseguido: 100.00", ((TextView) a.findViewById(R.id.tvObjConseguido)).getText().toString());
    }
}
