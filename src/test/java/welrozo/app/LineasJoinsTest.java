/*
 * Robolectric tests that drive the sale screens as a user would and check what ends up in
 * PedidosLin, the started Intents and the screens' text, all against the SQLite database GestorBD
 * opens. Before each test, datos() writes the parametros preferences and the GENERAL, AGENTES,
 * CLIENTES, REGIMEN and ARTICULOS rows. Each test then reaches FrmVPArtVenta through documento(),
 * which goes via FrmVPVentas, and may add lines with linea(). A called screen is built from the
 * Intent captured by its shadow, and its answer is fed back through onActivityResult or
 * receiveResult. The main Looper is idled after each step so that posted dialogs and saves run.
 * cierra() resets the static FrmVentas.plExistePep and closes the helper.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.MdShared;

/** What the line-entry page starts besides the line dialog: tiers, the PEP sheet, promotional lots. */
@RunWith(RobolectricTestRunner.class)
public class LineasJoinsTest {
    /**
     * Filler for the configuration string columns, built by MdShared.Repite from "0" and 60; "1" +
     * CEROS, as in fcAgeFAC and fcAgePED, differs from it only in its first character.
     */
    private static final String CEROS = MdShared.Repite("0", 60);
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void datos() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes the preferences synchronously, so emisor, empresa and the rest are
        // stored before any screen reads them; emisor "3" comes back as the Terminal extra in the
        // tier test.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "V7")
                .putString("emisor", "3").putString("empresa", "1").putString("delegacion", "1").commit();
        // One helper and one writable database per test, shared by fila(), the assertion queries
        // and GestorTmpSel; cierra() closes the helper.
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        fila("GENERAL", "fiGenCod", 1, "fiGenEje", 2024, "fiGenAge", 1, "fiGenVen", 1, "fiGenDeciCan", 2,
                "fiGenDeciPre", 2, "fiGenDeciDto", 2, "fiGenDeciPV", 2, "fcGenFun", CEROS, "fcGenVarios", CEROS,
                "fcGenVar2", CEROS, "fcGenPlus", CEROS, "fcGenFecWork", "15/03/2024", "fcGenSelCli", "1");
        fila("AGENTES", "fiAgeCod", 1, "fiAgeCentro", 1, "fcAgeCAM", CEROS, "fcAgeCOB", CEROS, "fcAgeFAC", "1" + CEROS,
                "fcAgeFUN", CEROS, "fcAgeIMP", CEROS, "fcAgeLIN", CEROS, "fcAgeNE", CEROS, "fcAgePED", "1" + CEROS,
                "fcAgeREC", CEROS, "fcAgeSRCD", CEROS, "fcAgeVAR", CEROS, "fcAgeVarWS", CEROS);
        // Client codes are left-padded to 10 with MdShared.LPAD, and avisos() queries with the
        // same padded value; documento() types only "C1".
        fila("CLIENTES", "fcCliCod", MdShared.LPAD("C1", 10), "fcCliNomFis", "BAR PEPE SL", "fcCliNomCom", "BAR PEPE",
                "fcCliCif", "B12345678", "fiCliTar", 1, "fiCliRegimen", 1, "fcCliVarSW", CEROS, "fcCliSitu", "1");
        fila("REGIMEN", "fiRegCod", 1, "fcRegTex", "GENERAL", "fcRegTipo", "");
        // Prices go to fdArtTar1: A1 costs 10 and A2 costs 5, so A1 x2 plus A2 x3 totals 35, as
        // documentoActualDesdeLasLineasMuestraSuTotal expects.
        articulo("A1", "AGUA 1L", 10);
        articulo("A2", "ZUMO 1L", 5);
    }

    @After
    public void cierra() {
        // plExistePep is static and outlives the test, and articuloDeLaFichaPepAbreSuLinea sets it
        // to true, so it must be cleared for the next test.
        FrmVentas.plExistePep = false;
        helper.close();
    }

    /** The tier group chosen in FrmEscalados becomes gift sub-lines of the last line. */
    @Test
    public void escaladoElegidoSeGrabaBajoLaUltimaLinea() {
        FrmVPArtVenta art = documento();
        linea(art, "A1", "2");
        // Queues a selection row for A2 with 3 units in GestorTmpSel; FrmEscalados lists it as its
        // row 0.
        new GestorTmpSel(db).Graba(1, MdShared.LPAD("A2", 15), 1, 3f);
        shadowOf(art).clickMenuItem(2);
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        // The Terminal extra carries the emisor preference ("3") written in datos().
        assertEquals("3", i.getStringExtra("Terminal"));
        FrmEscalados esc = Robolectric.buildActivity(FrmEscalados.class, i).setup().get();
        ListView lv = esc.findViewById(R.id.listView1);
        // Tapping row 0 saves the gift and finishes FrmEscalados with RESULT_OK, without any
        // onActivityResult being fed back to the lines page.
        lv.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(esc).getResultCode());
        Cursor c = db.rawQuery("SELECT fiLinea, fiSubLinea, fcArticulo, fdCan, fdPrecio, fiPrETipo FROM PedidosLin"
                + " ORDER BY fiLinea, fiSubLinea", null);
        // There are two rows, the main line (1, 0) and the gift (1, 1). Ordering by fiLinea and
        // fiSubLinea puts the gift last.
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(1, c.getInt(0));
        assertEquals(1, c.getInt(1));
        assertEquals(MdShared.LPAD("A2", 15), c.getString(2));
        assertEquals(3f, c.getFloat(3), 0);
        // The gift is saved at price 0 and fiPrETipo 12.
        assertEquals(0f, c.getFloat(4), 0);
        assertEquals(12, c.getInt(5));
        c.close();
    }

    /** A tier gift of whole boxes is saved with its box unit and its count of boxes. */
    @Test
    public void escaladoEnCajasGuardaSusCajas() {
        // With 6 units per box for A2, the 24 gift units in the next steps become 24 / 6 = 4 boxes
        // in fdCANCom, and fdUCom keeps the 6.
        db.execSQL("UPDATE ARTICULOS SET fdArtUndCom = 6 WHERE fcArtCodigo = ?", new Object[]{MdShared.LPAD("A2", 15)});
        FrmVPArtVenta art = documento();
        linea(art, "A1", "2");
        new GestorTmpSel(db).Graba(1, MdShared.LPAD("A2", 15), 1, 24f);
        shadowOf(art).clickMenuItem(2);
        FrmEscalados esc = Robolectric.buildActivity(FrmEscalados.class, shadowOf(art).getNextStartedActivityForResult().intent)
                .setup().get();
        ((ListView) esc.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        Cursor c = db.rawQuery("SELECT fdUCom, fdCANCom FROM PedidosLin WHERE fiSubLinea = 1", null);
        assertTrue(c.moveToFirst());
        assertEquals(6f, c.getFloat(0), 0);
        assertEquals(4f, c.getFloat(1), 0);
        c.close();
    }

    /** An article picked in the PEP sheet goes to the line dialog; the sheet reopens where it was left. */
    @Test
    public void articuloDeLaFichaPepAbreSuLinea() {
        // With plExistePep true, menu item 3 opens FrmPEP.
        FrmVentas.plExistePep = true;
        FrmVPArtVenta art = documento();
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        shadowOf(art).clickMenuItem(3);
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        assertEquals(FrmPEP.class.getName(), i.getComponent().getClassName());
        // On the first opening, Obj is "N".
        assertEquals("N", i.getStringExtra("Obj"));
        // Stands in for FrmPEP's answer: article A2, presentation 1, descripcion "4" and objetivo
        // "S".
        lin.onActivityResult(FrmLineas.piRPEP, Activity.RESULT_OK, new Intent().putExtra("codigo", MdShared.LPAD("A2", 15))
                .putExtra("prese", 1).putExtra("descripcion", "4").putExtra("objetivo", "S"));
        // The line dialog is shown from posted work, so the Looper is idled before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lin.ArtiDialogo.getDialog().isShowing());
        assertEquals(MdShared.LPAD("A2", 15), lin.ArtiDialogo.pcCodArt);
        lin.ArtiDialogo.dismiss();
        // On reopening, the sheet gets the values from the last answer: descripcion returns as
        // NomC and objetivo as Obj.
        shadowOf(art).clickMenuItem(3);
        i = shadowOf(art).getNextStartedActivityForResult().intent;
        assertEquals("4", i.getStringExtra("NomC"));
        assertEquals("S", i.getStringExtra("Obj"));
    }

    /** FrmLotProm shows the lot's value; a lot tapped there becomes a "***" heading with its articles as sub-lines under its key; the lot objective is then met. */
    @Test
    public void loteElegidoSeGrabaComoCabeceraYSublineas() {
        // Lot 7 has A1 x2 with tipo "D" and valor 15, and A2 x1 with tipo "R" and valor 0. The
        // OBJETIVOS row links to lot 7 through fiObjLP.
        fila("LOTESPROM", "fiLPNum", 7, "fcLPNom", "LOTE VERANO");
        fila("LOTESPROMA", "fiLPANum", 7, "fcLPACodigo", MdShared.LPAD("A1", 15), "fiLPAPres", 1, "fdLPACan", 2f,
                "fcLPATipo", "D", "fdLPAValor", 15f);
        fila("LOTESPROMA", "fiLPANum", 7, "fcLPACodigo", MdShared.LPAD("A2", 15), "fiLPAPres", 1, "fdLPACan", 1f,
                "fcLPATipo", "R", "fdLPAValor", 0f);
        fila("OBJETIVOS", "fcObjTip", "3", "fcObjAviso", "1", "fcObjFeFin", "20241231", "fiObjNivel", 4, "fiObjLP", 7);
        assertTrue(avisos().contains("objetivo DN (1)"));
        FrmVPArtVenta art = documento();
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        lin.getView().findViewById(R.id.btnLotProm).performClick();
        FrmLotProm lot = Robolectric.buildActivity(FrmLotProm.class, shadowOf(art).getNextStartedActivityForResult().intent)
                .setup().get();
        ListView lv = lot.findViewById(R.id.listView1);
        // The lot's value on its row: 2 x 10.00 less 15 %, the gift free.
        assertEquals("17.00\u20AC", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvLPVal)).getText().toString());
        lv.performItemClick(null, 0, 0);
        // FrmLotProm's own result code and Intent are handed to FrmLineas, just as the framework
        // would deliver them for piRLote.
        lin.onActivityResult(FrmLineas.piRLote, shadowOf(lot).getResultCode(), shadowOf(lot).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = db.rawQuery("SELECT fiLinea, fiSubLinea, fcArticulo, fcDesc, fcClaveLP, fdCan, fdPrecio, fcTDto, fdDto"
                + " FROM PedidosLin ORDER BY fiLinea, fiSubLinea", null);
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("1 0 *** LOTE VERANO LP000007000001 0.0 0.0", texto(c));
        c.moveToNext();
        // The A1 sub-line keeps its tariff price 10 and carries the lot's discount as fcTDto "%"
        // with fdDto 15. The A2 row has no discount, so texto() ends it at the price.
        assertEquals("1 1 " + MdShared.LPAD("A1", 15) + " AGUA 1L LP000007000001 2.0 10.0 % 15.0", texto(c));
        c.moveToNext();
        assertEquals("1 2 " + MdShared.LPAD("A2", 15) + " ZUMO 1L LP000007000001 1.0 0.0", texto(c));
        c.close();
        assertFalse(avisos().contains("objetivo DN"));
    }

    /** The article search of a sale also offers the client's featured articles (CLIENTES.fiCliTabDesta, marked negotiated). */
    @Test
    public void busquedaOfreceLosDestacadosDelCliente() {
        // Every client gets featured table 5, marked as negotiated with '1'.
        db.execSQL("UPDATE CLIENTES SET fiCliTabDesta = 5, fcCliTabDestNego = '1'");
        // Table 5 lists only A2, so the search shows 1 article even though A1 also exists.
        fila("DESTALIN", "fiDestNum", 5, "fiDestNiv", 1, "fcDestArt", MdShared.LPAD("A2", 15), "fiDestPres", 1, "fcDestExc", "");
        FrmVPArtVenta art = documento();
        ((FrmLineas) art.adapter.getItem(0)).getView().findViewById(R.id.btnbuscar).performClick();
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        // The search Intent carries the client's featured table number.
        assertEquals(5, i.getIntExtra("TabDesta", 0));
        FrmConArtVenta con = Robolectric.buildActivity(FrmConArtVenta.class, i).setup().get();
        // The search runs with no text typed, so the listing comes from the featured table.
        con.findViewById(R.id.btnBuscarArt).performClick();
        ListView lv = con.findViewById(R.id.lvart);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(MdShared.LPAD("A2", 15), ((welrozo.adapters.ArtListAdapter) lv.getAdapter()).getCodigo(0));
    }

    /** The current document opened from the lines page runs its totals first, so it shows its lines' total. */
    @Test
    public void documentoActualDesdeLasLineasMuestraSuTotal() {
        FrmVPArtVenta art = documento();
        linea(art, "A1", "2");
        linea(art, "A2", "3");
        ((FrmLineasPedido) art.adapter.getItem(1)).getView().findViewById(R.id.btDocActual).performClick();
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        FrmTotales t = Robolectric.buildActivity(FrmTotales.class, i).setup().get();
        t.findViewById(R.id.btnSalir).performClick();
        // FrmTotales is run and exited first. Its result, handed back, makes the lines page start
        // FrmDocActual.
        shadowOf(art).receiveResult(i, shadowOf(t).getResultCode(), null);
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(Robolectric.buildActivity(FrmDocActual.class, shadowOf(art).getNextStartedActivity()).setup().get()
                .getWindow().getDecorView(), sb);
        // The expected total uses MdShared.fFormataVer, so the decimal separator is the one the
        // screen uses: 2 x 10 + 3 x 5 = 35 across 2 lines.
        assertTrue(sb.toString(), sb.toString().contains("Líneas: 2\nTotal: " + MdShared.fFormataVer(35, 2)));
    }

    /** An article picked in the catalogue opened from the sale's search (its Filtros) is the search's answer and opens its line. */
    @Test
    public void articuloDelCatalogoDeLaBusquedaAbreSuLinea() {
        FrmVPArtVenta art = documento();
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        lin.getView().findViewById(R.id.btnbuscar).performClick();
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        FrmConArtVenta con = Robolectric.buildActivity(FrmConArtVenta.class, i).setup().get();
        // button1 opens the catalogue from the search screen; its Intent is kept only so that its
        // result can be delivered.
        con.findViewById(R.id.button1).performClick();
        Intent cat = shadowOf(con).getNextStartedActivityForResult().intent;
        // The catalogue is built with its own Intent, CODIGO 2 and search "zumo", and its row 0 is
        // tapped, which must be A2.
        FrmConsuArt a = Robolectric.buildActivity(FrmConsuArt.class, new Intent().putExtra("CODIGO", 2).putExtra("BUSQUEDA", "zumo"))
                .setup().get();
        ((ListView) a.findViewById(R.id.lvArticulos)).performItemClick(null, 0, 0);
        // The catalogue's result to the search is RESULT_CANCELED, yet the search still answers
        // with A2. The pick therefore reaches it by another path than this result.
        shadowOf(con).receiveResult(cat, Activity.RESULT_CANCELED, null);
        // The search's result code and Intent are forwarded to the sale page, which opens the line
        // dialog for the article.
        shadowOf(art).receiveResult(i, shadowOf(con).getResultCode(), shadowOf(con).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MdShared.LPAD("A2", 15), lin.ArtiDialogo.pcCodArt);
    }

    /** The catalogue opened from the lines page in sale mode: the articles ticked into its basket become lines, one ticked three times three units. */
    @Test
    public void cestaDelCatalogoSeGrabaComoLineas() {
        // Every article is put in the catalogue under division 1 and family 4, which the next two
        // rows define.
        db.execSQL("UPDATE ARTICULOS SET fcArtSiCata = '1', fiArtDiv = 1, fiArtFam = 4");
        fila("DIVISIONES", "fiDivCod", 1, "fcInlNom", "BEBIDA");
        fila("FAMILIAS", "fiFamCod", 4, "fiFamDiv", 1, "fcFamNom", "BEBIDAS");
        FrmVPArtVenta art = documento();
        shadowOf(art).clickMenuItem(4);
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        // Lineas 1 opens the catalogue in sale mode.
        assertEquals(1, i.getIntExtra("Lineas", 0));
        FrmGridViewCata grid = Robolectric.buildActivity(FrmGridViewCata.class, i).setup().get();
        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        for (int n = 0; n < 3; n++) {
            ((GridView) sub.findViewById(R.id.gridView2)).performItemClick(null, 1, 0);
            sub.findViewById(R.id.btok).performClick();
        }
        // The catalogue's result is RESULT_CANCELED, but the basket is still saved as lines once
        // the Looper idles.
        shadowOf(art).receiveResult(i, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = db.rawQuery("SELECT fcArticulo, fdCan FROM PedidosLin", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(MdShared.LPAD("A2", 15) + " 3.0", c.getString(0) + " " + c.getFloat(1));
        c.close();
    }

    /**
     * Opens FrmAvisosCli for client C1 with DE 0 and a fecha, and joins the text of every notice
     * it lists. Used before and after saving the lot.
     */
    private String avisos() {
        ListView lv = Robolectric.buildActivity(FrmAvisosCli.class, new Intent().putExtra("Cliente", MdShared.LPAD("C1", 10))
                .putExtra("DE", 0).putExtra("fecha", "20240315")).setup().get().findViewById(R.id.lvlineas);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(((welrozo.beans.AvisosLista) lv.getAdapter().getItem(i)).getTexto());
        return sb.toString();
    }

    /**
     * Puts a PedidosLin row into one string: line, sub-line, article, trimmed description, lot
     * key, quantity and price. The discount type and value are added only when fdDto is not 0,
     * e.g. "... 2.0 10.0 % 15.0" for A1 but "... 1.0 0.0" for A2.
     */
    private static String texto(Cursor c) {
        return c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getString(3).trim() + " " + c.getString(4)
                + " " + c.getFloat(5) + " " + c.getFloat(6) + (c.getFloat(8) == 0 ? "" : " " + c.getString(7) + " " + c.getFloat(8));
    }

    /** FrmVPVentas with client C1, an order opened from the client page. */
    private FrmVPArtVenta documento() {
        // Adapter item 1 of FrmVPVentas is the FrmVentas page. The client code is typed there and
        // confirmed with IME_ACTION_DONE, so the page looks it up.
        FrmVPVentas ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        FrmVentas v1 = (FrmVentas) ventas.adapter.getItem(1);
        EditText etCli = v1.getView().findViewById(R.id.etCliente);
        etCli.setText("C1");
        etCli.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The pager moves to page 2 so that FrmVentas2's view, with the order button, is in place
        // before its click.
        ventas.pagerr.setCurrentItem(2);
        ((FrmVentas2) ventas.adapter.getItem(2)).getView().findViewById(R.id.btnPedido).performClick();
        // The order button starts FrmVPArtVenta for a result; the returned activity is built from
        // that Intent.
        return Robolectric.buildActivity(FrmVPArtVenta.class, shadowOf(ventas).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /**
     * Adds one line: types the article code and presentation 1, presses OK, and idles so that
     * ArtiDialogo is shown. It then types the units in editText5 and accepts, idling again so the
     * line is saved.
     */
    private void linea(FrmVPArtVenta art, String cArt, String cUnd) {
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        ((EditText) lin.getView().findViewById(R.id.autocomplete_region)).setText(cArt);
        ((EditText) lin.getView().findViewById(R.id.etPrese)).setText("1");
        lin.getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText etUnd = lin.ArtiDialogo.getDialog().findViewById(R.id.editText5);
        etUnd.requestFocus();
        etUnd.setText(cUnd);
        lin.ArtiDialogo.getDialog().findViewById(R.id.btnaceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts an article padded to 15 characters, with every unit factor 1 and fdArtMult 1, and
     * the price in fdArtTar1.
     */
    private void articulo(String cCod, String cDes, float dPrecio) {
        fila("ARTICULOS", "fcArtCodigo", MdShared.LPAD(cCod, 15), "fiArtPrese", 1, "fcArtDes", cDes, "fcArtRes", cDes,
                "fiArtTiva", 1, "fdArtTar1", dPrecio, "fdArtMult", 1, "fdArtUndCsm", 1, "fdArtUndCom", 1,
                "fdArtUndLog", 1, "fdArtUndAlm", 1, "fiArtSituacion", 1, "fcArtVarios", CEROS,
                "fcArtTipoIva", MdShared.RPAD("01100000", 40), "fcArtEAlm", "", "fcArtEBas", "", "fcArtELog", "",
                "fcArtECom", "", "fcArtECsm", "", "fcArtEPes", "");
    }

    /** A row with "0" in every text column and 0 in the others, except the values given. */
    private void fila(String cTabla, Object... aValores) {
        ContentValues cv = new ContentValues();
        Cursor c = db.rawQuery("PRAGMA table_info(" + cTabla + ")", null);
        while (c.moveToNext()) cv.put(c.getString(1), c.getString(2).equals("TEXT") ? "0" : null);
        c.close();
        // The placeholders are replaced with integer 0. The loop goes over a copy of the key set,
        // because cv is changed while it runs.
        for (String k : cv.keySet().toArray(new String[0])) if (cv.get(k) == null) cv.put(k, 0);
        // aValores holds pairs of column name and value. Integer and Float are stored as such, and
        // anything else is cast to String. A Double would therefore throw ClassCastException, and
        // an odd count would overrun the array.
        for (int i = 0; i < aValores.length; i += 2) {
            Object o = aValores[i + 1];
            if (o instanceof Integer) cv.put((String) aValores[i], (Integer) o);
            else if (o instanceof Float) cv.put((String) aValores[i], (Float) o);
            else cv.put((String) aValores[i], (String) o);
        }
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, so a bad
        // fixture shows up only through later assertions.
        db.insert(cTabla, null, cv);
    }
}
