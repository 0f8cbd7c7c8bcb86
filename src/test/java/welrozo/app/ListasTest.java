/*
 * Robolectric tests that seed a few rows into the app's SQLite tables, open a screen or dialog
 * with the intent extras it reads, and check the text of its list rows and what a tap hands back.
 * Before each test, abre stores a licence in the "parametros" preferences and opens the writable
 * database from GestorBD; tests insert through that handle, so the screens read the same rows.
 * pantalla flattens a window to one string through StartTest.pantalla, so assertions match row
 * texts joined by newlines. Some lists fill after work posted to the main Looper, so those tests
 * idle it, polling where needed, before reading adapters.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorBD;
import welrozo.beans.InfoCli;
import welrozo.beans.MdShared;
import welrozo.beans.ObjKPI;
import welrozo.uti.DialogoEmailCli;

/** The screens' lists fill their rows through the adapters of welrozo.adapters. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {
    /**
     * Opened in abre for each test; every test inserts its rows through it.
     */
    private SQLiteDatabase db;

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The licence is committed before GestorBD opens the database, since the database file
        // opened goes with the stored licence; commit() writes it at once rather than in the
        // background.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L13").commit();
        db = new GestorBD(ctx).getWritableDatabase();
    }

    /**
     * Gathers the text of the activity's whole view tree; the assertions show each text followed
     * by a newline, and the string doubles as the failure message.
     */
    private static String pantalla(Activity a) {
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    @Test
    public void mediosCedidosAlCliente() {
        // Rows for clients C1 and C2: the screen opened with Cliente C1 must list the first and
        // not the second, showing the list is filtered by that extra.
        db.execSQL("INSERT INTO MEDIOS VALUES ('C1', 'ARM', 'M-200', 'ARMARIO FRIO', 1)");
        db.execSQL("INSERT INTO MEDIOS VALUES ('C2', 'VIT', 'V-1', 'VITRINA', 1)");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmMedios.class)
                .putExtra("Cliente", "C1").putExtra("DE", 1).putExtra("NomF", "BAR PEPE");
        String s = pantalla(Robolectric.buildActivity(FrmMedios.class, i).setup().get());
        assertTrue(s, s.contains("ARM\nM-200\nARMARIO FRIO\n"));
        assertFalse(s, s.contains("VITRINA"));
    }

    @Test
    public void pagaresDeUnApunte() {
        // Rows keyed 7 and 8 in the second column; iValor1 7 must select only P-01.
        db.execSQL("INSERT INTO TMPPAGCOB VALUES (1, 7, 'P-01', '20240301', 120.5)");
        db.execSQL("INSERT INTO TMPPAGCOB VALUES (2, 8, 'P-02', '20240401', 10)");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmListadoSimple.class)
                .putExtra("cTitulo1", "").putExtra("cTitulo2", "").putExtra("cValor1", "1").putExtra("iValor1", 7);
        String s = pantalla(Robolectric.buildActivity(FrmListadoSimple.class, i).setup().get());
        // 120.5 is shown with two decimals, as 120.50, in the bracketed one-line layout.
        assertTrue(s, s.contains("(P-01)   (20240301)    (120.50)"));
        assertFalse(s, s.contains("P-02"));
    }

    @Test
    public void buscaClienteYDevuelveElElegido() throws Exception {
        // Both clients are active ('1' in fcCliSitu); C2 has delivery address 3, which the chosen
        // result must carry back.
        db.execSQL("INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliSitu) VALUES (1, 'C1', 1, 'PEPE SL', 'BAR PEPE', '1')");
        db.execSQL("INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliSitu) VALUES (2, 'C2', 3, 'LUISA SA', 'CAFE LUISA', '1')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmConsuCli.class).putExtra("Cliente", "");
        FrmConsuCli a = Robolectric.buildActivity(FrmConsuCli.class, i).setup().get();
        ListView lv = a.findViewById(R.id.lvBusquedaCli);
        // The search list gets its adapter after work posted to the main Looper, so this polls up
        // to 50 times, 20 ms apart and idling each time, about one second in all.
        for (int n = 0; n < 50 && lv.getAdapter() == null; n++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(2, lv.getAdapter().getCount());
        // Typed on a hardware keyboard, a search's space stays: "luisa s" finds LUISA SA only.
        EditText et = a.findViewById(R.id.etbusqueda);
        for (int k : new int[]{KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_A,
                KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_S}) {
            // Each key goes as a down then an up event, the way a hardware keyboard sends it, so
            // the field's key handling builds the text rather than setText.
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
        }
        // Idling runs the filter started by the last key before the text and the row count are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("luisa s", et.getText().toString());
        assertEquals(1, lv.getAdapter().getCount());
        // "Contiene" on the fiscal name: "SA" finds LUISA SA only.
        ((EditText) a.findViewById(R.id.etbusqueda)).setText("SA");
        // setText starts a new filter; this waits until exactly one row remains, at most 50 tries
        // of 20 ms.
        for (int n = 0; n < 50 && lv.getAdapter().getCount() != 1; n++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(1, lv.getAdapter().getCount());
        // Tapping the only row ends the screen with C2's code, its address 3 and its commercial
        // name in the result intent.
        shadowOf(lv).performItemClick(0);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals("C2", r.getStringExtra("codigo"));
        assertEquals(3, r.getIntExtra("DE", 0));
        assertEquals("CAFE LUISA", r.getStringExtra("nombrecom"));
    }

    @Test
    public void emailDelClienteElegido() {
        // One CLIMAIL address for C1; the dialog row shows fiscal name, commercial name and email
        // in that order.
        db.execSQL("INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom) VALUES (1, 'C1', 1, 'PEPE SL', 'BAR PEPE')");
        db.execSQL("INSERT INTO CLIMAIL VALUES (1, 'C1', 1, 'pepe@bar.es')");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] elegido = {null};
        // The callback keeps the chosen email in a one-slot array, because a lambda may capture
        // only effectively final locals.
        DialogoEmailCli d = new DialogoEmailCli(a, (cEmail, lSel) -> elegido[0] = cEmail);
        d.show();
        ListView lv = d.findViewById(R.id.lvCliente);
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(lv, sb);
        assertTrue(sb.toString(), sb.toString().contains("PEPE SL\nBAR PEPE\npepe@bar.es\n"));
        // The tap must hand that row's email to the callback.
        shadowOf(lv).performItemClick(0);
        assertEquals("pepe@bar.es", elegido[0]);
    }

    @Test
    public void inventarioConLotesAbreSusLotes() {
        // Article codes are left-padded to 15 characters, as the ARTICULOS, ALMACEN and lot rows
        // store them.
        String art = MdShared.LPAD("A1", 15);
        // Agent 7 with two decimals for quantities and prices; the fcGenFun flag string is used as
        // given.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan, fiGenDeciPre, fcGenFun) VALUES (1, 7, 2, 2, '0000000000001')");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeNomArt) VALUES (7, 'ANA', '0')");
        // Tariff 1 price 0.5 values the row for "Tarifa-1": stock -30 × 0.5 gives the Imp -15.00
        // checked below.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTipArt, fdArtMult, fdArtTar1, fcArtTrz) VALUES (?, 1, 'AGUA', '', '0', 1, 0.5, '1')", new Object[]{art});
        // Stock -30 in the ALMACEN row, shown as Exi -30.00.
        db.execSQL("INSERT INTO ALMACEN VALUES (1, ?, 1, '0', -30, 0)", new Object[]{art});
        // Records lot L1 of the article through GestorAlmacenTRZ, so its row offers a lots button.
        new GestorAlmacenTRZ(db).ActuAlmaTRZ(art, 1, "L1", "20250101", "", "", "", 0, 0, 0, "R", 6, 0, 0, "V", "R", 2, "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmListaInven.class).putExtra("Ord", "1").putExtra("Val", "Tarifa-1")
                .putExtra("Exi", "Todas").putExtra("Agru", "Consumo").putExtra("TRZ", "1").putExtra("Camp", "11100010");
        FrmListaInven a = Robolectric.buildActivity(FrmListaInven.class, i).setup().get();
        String s = pantalla(a);
        // Code trimmed with a three-digit presentation (A1/001), description, the lots button
        // text, then stock and amount with two decimals.
        assertTrue(s, s.contains("A1/001\nAGUA\nLotes\nExi: -30.00\nImp: -15.00\n"));
        ListView lv = a.findViewById(R.id.listView1);
        // Negative stock shows in red; the lots button opens the van's lots of the article.
        android.view.View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals(android.graphics.Color.RED, ((android.widget.TextView) fila.findViewById(R.id.tvExi)).getCurrentTextColor());
        fila.findViewById(R.id.btnLotes).performClick();
        // The button starts FrmListaInvTRZ instead of finishing; getNextStartedActivity reads that
        // intent without running it.
        Intent lotes = shadowOf(a).getNextStartedActivity();
        assertEquals(FrmListaInvTRZ.class.getName(), lotes.getComponent().getClassName());
        assertEquals(art, lotes.getStringExtra("Articulo"));
        assertEquals(0, lotes.getIntExtra("Recarga", -1));
    }

    @Test
    public void devolucionesDeUnArticuloEnCajasYResto() {
        // fiGenAgCom 4 points at grouping 4, whose name CAJA labels the boxes figure in each row.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan, fiGenAgCom) VALUES (1, 7, 2, 4)");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom) VALUES (7, 'ANA')");
        db.execSQL("INSERT INTO AGRUPACIONES (fiAgrCodigo, fcAgrNombre) VALUES (4, 'CAJA')");
        db.execSQL("INSERT INTO PEDIDOSCAB (fcPedido, fcCliente, fiDE, fcNomFis, fcNomCom, fcTipoDoc) VALUES ('ALB', 'C1', 1, 'PEPE SL', 'BAR PEPE', 'D')");
        // One return line of -27 units of A1 on document ALB.
        db.execSQL("INSERT INTO PEDIDOSLIN (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fcArticulo, fiPress, fdCan, fcRecu) VALUES ('ALB', 2024, 'A', 1, 1, 12, ?, 1, -27, 'R')",
                new Object[]{MdShared.LPAD("A1", 15)});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDesgArtVend.class).putExtra("codigo", "A1").putExtra("prese", 1)
                .putExtra("descripcion", "AGUA").putExtra("TipArt", "0").putExtra("Mult", 1f).putExtra("UndCom", 12f)
                .putExtra("devueltos", 1).putExtra("Opcion", "T");
        String s = pantalla(Robolectric.buildActivity(FrmDesgArtVend.class, i).setup().get());
        assertTrue(s, s.contains("C1-001  PEPE SL\nBAR PEPE\n"));
        // With UndCom 12, -27 splits into -2 boxes (-24) and -3.00 left over, both keeping the
        // sign.
        assertTrue(s, s.contains("ALB A/12\nCant: -27.00   CAJA: -2   Resto: -3.00\n"));
    }

    @Test
    public void lotesEnCamionYElElegido() {
        String art = MdShared.LPAD("A1", 15);
        // No quantity decimals, so the lot quantities show as 6 and 30.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan) VALUES (1, 7, 0)");
        // 12 units per box and 2 boxes per logistic unit, the figures behind the second row's
        // split.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fdArtMult, fdArtUndCom, fdArtUndLog) VALUES (?, 1, 1, 12, 2)", new Object[]{art});
        GestorAlmacenTRZ trz = new GestorAlmacenTRZ(db);
        // Two lots of the article: L1 with 6 units and L2 with 30.
        trz.ActuAlmaTRZ(art, 1, "L1", "20250101", "", "", "", 0, 0, 0, "R", 6, 0, 0, "V", "R", 0, "0");
        trz.ActuAlmaTRZ(art, 1, "L2", "20250201", "", "", "", 0, 0, 0, "R", 30, 0, 0, "V", "R", 0, "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmSoap.class).putExtra("Articulo", art).putExtra("Presentacion", 1)
                .putExtra("TipoCla", "2").putExtra("OrdeCla", "0").putExtra("Opcion", 2);
        FrmSoap a = Robolectric.buildActivity(FrmSoap.class, i).setup().get();
        String s = pantalla(a);
        assertTrue(s, s.contains("L1\n6\n"));
        // 30 units with 12 per box and 2 boxes per logistic unit: one unit of 24 and 6 left.
        assertTrue(s, s.contains("L2\n30\nUnd.Log: 1   Resto: 6\n"));
        ListView lv = a.findViewById(R.id.listView1);
        // Tapping the second row, L2, gives result code 1 and that row's adapter id in "ind".
        shadowOf(lv).performItemClick(1);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(lv.getAdapter().getItemId(1), shadowOf(a).getResultIntent().getIntExtra("ind", -1));
    }

    @Test
    public void gastosDelDiaEnSuPagina() {
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)");
        // Two INCDAY entries of agent 7; with banco false, page 1 must list only GASOIL, whose
        // last column is '0'.
        db.execSQL("INSERT INTO INCDAY VALUES (1, 3, 'GASOIL', '2', 40, 40, '20240115', '1030', 7, '0')");
        db.execSQL("INSERT INTO INCDAY VALUES (2, 4, 'COBRO', '1', 15, 15, '20240115', '1100', 7, '1')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmVPGastos.class).putExtra("banco", false);
        FrmVPGastos a = Robolectric.buildActivity(FrmVPGastos.class, i).setup().get();
        androidx.viewpager.widget.ViewPager vp = a.findViewById(R.id.pager);
        // Two pages; the form tests below use page 0 and this one reads the list on page 1.
        assertEquals(2, vp.getAdapter().getCount());
        ListView lv = a.adapter.getItem(1).getView().findViewById(R.id.lvlineasPed);
        assertEquals(1, lv.getAdapter().getCount());
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(lv, sb);
        // Date and time, concept, its type label, then the two amounts with two decimals.
        assertEquals("20240115 1030\nGASOIL\nGasto\n40.00\n40.00\n", sb.toString());
    }

    @Test
    public void gastoNuevoDeConceptoLibreOfreceElTexto() {
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)");
        // One concept with fcIncAuto 'S'; picking it must show the free-text field.
        db.execSQL("INSERT INTO INCIDENCIAS (fiIncCod, fcIncNombre, fcIncTipo, fcIncAuto, fcIncSigno, fcIncBanco) VALUES (5, 'VARIOS', 'G', 'S', '2', '0')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmVPGastos.class).putExtra("banco", false);
        FrmVPGastos a = Robolectric.buildActivity(FrmVPGastos.class, i).setup().get();
        android.view.View pag = a.adapter.getItem(0).getView();
        ((android.widget.Spinner) pag.findViewById(R.id.spInci)).setSelection(1);
        // Idling runs the spinner's selection handling before the field's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, pag.findViewById(R.id.editTexto).getVisibility());
    }

    /** An expense whose cash is above the amount paid is refused and not saved. */
    @Test
    public void gastoConMasEfectivoQuePagadoNoSeGraba() {
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom) VALUES (7, 'ANA')");
        // A concept with fcIncAuto 'N', so only the two amounts entered decide whether the entry
        // is saved.
        db.execSQL("INSERT INTO INCIDENCIAS (fiIncCod, fcIncNombre, fcIncTipo, fcIncAuto, fcIncSigno, fcIncBanco) VALUES (3, 'GASOIL', 'G', 'N', '2', '0')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmVPGastos.class).putExtra("banco", false);
        FrmVPGastos a = Robolectric.buildActivity(FrmVPGastos.class, i).setup().get();
        android.view.View pag = a.adapter.getItem(0).getView();
        ((android.widget.Spinner) pag.findViewById(R.id.spInci)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) pag.findViewById(R.id.editText1)).setText("50");
        ((EditText) pag.findViewById(R.id.editText3)).setText("80");
        pag.findViewById(R.id.btnAceptar).performClick();
        // Counting IncDay rows proves that nothing was written.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "IncDay"));
    }

    @Test
    public void ventasPorMesYDesgloseDePromociones() {
        // Company and delegation are stored before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("empresa", "1").putString("delegacion", "1").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmInfoVenCli.class)
                .putExtra("cliente", "C1").putExtra("de", 1).putExtra("nombre", "BAR PEPE");
        FrmInfoVenCli a = Robolectric.buildActivity(FrmInfoVenCli.class, i).setup().get();
        java.util.ArrayList<InfoCli> ventas = new java.util.ArrayList<>();
        // Month 1 sales: 100 this year and 80 the year before, every other figure zero.
        ventas.add(new InfoCli(1, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        java.util.ArrayList<InfoCli> regalos = new java.util.ArrayList<>();
        // Month 1 promotions of 2 and 5; the blank-coded row adds to the month but is not listed
        // in the breakdown, only K1 is.
        regalos.add(new InfoCli(1, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        regalos.add(new InfoCli(2, "K1", "PROMO AGUA", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // Feeds the built lists straight into the screen's completion method, so no fetch runs.
        a.FinalCorrectoVR(ventas, regalos);
        ListView lv = a.findViewById(R.id.listView1);
        // Thirteen rows with January at index 1, so index 0 comes before the twelve months.
        assertEquals(13, lv.getAdapter().getCount());
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(lv.getAdapter().getView(1, null, lv), sb);
        // January: last year 80, this year 100 (+25%); promotions 2 then 5.
        assertEquals("ENE\n80.00\n100.00\n25.00%\n2.00\n5.00\n", sb.toString());
        // Tapping January replaces the list with that month's promotions.
        shadowOf(lv).performItemClick(1);
        sb.setLength(0);
        StartTest.pantalla(lv, sb);
        assertEquals("K1\nPROMO AGUA\nENE\n2.00\n5.00\n", sb.toString());
    }

    @Test
    public void detalleDeMediosDeUnKpi() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmNotifiaciones2.class)
                .putExtra("cliente", "C1").putExtra("direnv", 1);
        // Static company and delegation set before the activity is built.
        FrmStart.cshEmpresa = "1";
        FrmStart.cshDelegacion = "1";
        FrmNotifiaciones2 a = Robolectric.buildActivity(FrmNotifiaciones2.class, i).setup().get();
        ObjKPI oKpi = new ObjKPI();
        oKpi.setcKPI("5");
        oKpi.setcNom("Cliente con medios cedidos");
        oKpi.setcDato2("2");
        oKpi.setcDato3("0");
        oKpi.setcDato4("1");
        oKpi.setcDato5("3");
        // Opens the KPI detail dialog directly; data values 2 to 5 come out in order as armarios
        // 2, conservadoras 0, vitrinas 1 and otros 3.
        a.DialogoKPI(oKpi);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvDetallKPI);
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(lv, sb);
        assertEquals("ARMARIOS\n2\nCONSERVADORAS\n0\nVITRINAS\n1\nOTROS\n3\n", sb.toString());
    }
}
