/*
 * Checks how the catalogue screens pick an article and hand it back through the shared preferences
 * codigoArt and presentacion, under Robolectric. abre seeds three articles before every test: A1
 * and C3 in family 4 with brand 5, and B2 in family 7. It also seeds division 1, family 4 and
 * brand 5. Tests build FrmCatalogo, FrmConsuArt, FrmGridViewCata, FrmSubFyArt and FrmCataArti with
 * the extras each reads, or follow the Intent the previous screen started. They then assert the
 * preference values and which screens finish. ins and art write rows through ContentValues, so
 * each test sets only the columns it cares about.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** The catalogue picks an article for the stock and sales screens, which read it from the prefs codigoArt/presentacion. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {
    /**
     * Set in abre and used by every test. prefe is the "parametros" file the catalogue screens
     * read.
     */
    private Context ctx;
    private SharedPreferences prefe;
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        ctx = RuntimeEnvironment.getApplication();
        prefe = ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // commit so the licence is stored before any screen starts.
        prefe.edit().putString("licencia", "L6").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        // A1 and C3 share family 4 and brand 5, so a brand-5 or family-4 listing has two entries.
        // The tests expect A1 at position 0 and C3 at position 1.
        art("A1", 1, "AGUA", 4, 5);
        art("B2", 1, "PAN", 7, 0);
        art("C3", 2, "AGUA GAS", 4, 5);
        ins("DIVISIONES", "fiDivCod", 1, "fcInlNom", "BEBIDA");
        ins("FAMILIAS", "fiFamCod", 4, "fiFamDiv", 1, "fcFamNom", "AGUAS");
        ins("MARCAS", "fiMarCodigo", 5, "fcMarDescripcion", "FONT");
        // What the stock screens do before opening the catalogue.
        prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();
    }

    @After
    public void cierra() {
        helper.close();
    }

    /**
     * kv alternates column name and value. An Integer value is stored as an integer and any other
     * value is cast to String. An odd-length kv throws ArrayIndexOutOfBoundsException on the last
     * name.
     */
    void ins(String tabla, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) v.put((String) kv[i], (Integer) kv[i + 1]);
            else v.put((String) kv[i], (String) kv[i + 1]);
        }
        db.insert(tabla, null, v);
    }

    /**
     * Pads the code to 15 characters as the tables hold it. Every article is in division 1 and
     * marked for the catalogue with fcArtSiCata "1".
     */
    void art(String cod, int pres, String des, int fam, int mar) {
        ins("ARTICULOS", "fcArtCodigo", MdShared.LPAD(cod, 15), "fiArtPrese", pres, "fcArtDes", des, "fiArtDiv", 1,
                "fiArtFam", fam, "fiArtMar", mar, "fcArtSiCata", "1");
    }

    @Test
    public void laMarcaElegidaEnLosFiltrosListaSusArticulosYElElegidoVuelve() {
        // With catalogo false the brand list returns the pick instead of opening the article's
        // card.
        prefe.edit().putBoolean("catalogo", false).commit();
        // FrmCatalogo is built first so the test can check that choosing an article finishes it as
        // well.
        FrmCatalogo cata = Robolectric.buildActivity(FrmCatalogo.class, new Intent(ctx, FrmCatalogo.class).putExtra("CODIGO", 1)).setup().get();
        FrmConsuArt a = Robolectric.buildActivity(FrmConsuArt.class, new Intent(ctx, FrmConsuArt.class)
                .putExtra("CODIGO", 3).putExtra("NOMBRE", "FONT").putExtra("POSIGRUPO", 3)).setup().get();
        ListView lv = a.findViewById(R.id.lvArticulos);
        // Brand 5 (CODIGO 3, POSIGRUPO 3) lists A1 and C3.
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 0);
        // Position 1 is C3. The code comes back trimmed and the presentation as the text of 2.
        assertEquals("C3", prefe.getString("codigoArt", ""));
        assertEquals(2, Integer.parseInt(prefe.getString("presentacion", "")));
        assertTrue(a.isFinishing() && cata.isFinishing());
    }

    @Test
    public void sinNadieEsperandoElArticuloSeConsultaSuFicha() {
        // siCata true means no screen is waiting for an article, so a tap opens the card instead
        // of returning.
        prefe.edit().putBoolean("siCata", true).commit();
        // The search "pan" matches only B2's description, which becomes position 0.
        FrmConsuArt a = Robolectric.buildActivity(FrmConsuArt.class, new Intent(ctx, FrmConsuArt.class)
                .putExtra("CODIGO", 2).putExtra("BUSQUEDA", "pan")).setup().get();
        ((ListView) a.findViewById(R.id.lvArticulos)).performItemClick(null, 0, 0);
        assertFalse(a.isFinishing());
        assertEquals(FrmInfoArt.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Nothing was chosen, so codigoArt stays empty.
        assertEquals("", prefe.getString("codigoArt", ""));
    }

    @Test
    public void delGridDelCatalogoALaFichaDelArticuloElegido() {
        // Follows the grid, subfamily grid and card path, using each screen's started Intent as
        // the next one's input.
        FrmGridViewCata grid = Robolectric.buildActivity(FrmGridViewCata.class, new Intent(ctx, FrmGridViewCata.class)
                .putExtra("CODIGO", 1).putExtra("filtro", 1)).setup().get();
        GridView g = grid.findViewById(R.id.gridView1);
        g.performItemClick(null, 0, 0);
        Intent i = shadowOf(grid).getNextStartedActivity();
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, i).setup().get();
        GridView g2 = sub.findViewById(R.id.gridView2);
        // Position 1 in the family grid is C3.
        g2.performItemClick(null, 1, 0);
        i = shadowOf(sub).getNextStartedActivity();
        FrmCataArti ficha = Robolectric.buildActivity(FrmCataArti.class, i).setup().get();
        ficha.findViewById(R.id.btnSeleccionar).performClick();
        assertEquals("C3", prefe.getString("codigoArt", ""));
        // The select button closes all three screens in the chain.
        assertTrue(ficha.isFinishing() && sub.isFinishing() && grid.isFinishing());
    }

    @Test
    public void laClaseElegidaEnLaVistaDeClasesListaSusArticulos() {
        // View option 6 groups the grid by class. The CLASES and VINCLASES rows tie only C3 to
        // class GAS.
        prefe.edit().putInt("OpcionVerCata", 6).commit();
        ins("CLASES", "fiClaInd", 1, "fcClaTipo", "ART", "fcClaClase", "GAS", "fcClaNombre", "CON GAS");
        ins("VINCLASES", "fcVClaClase", "GAS", "fcVClaCodigo", MdShared.LPAD("C3", 15), "fcVClaTipo", "ART", "fiVClaMas", 2);
        FrmGridViewCata grid = Robolectric.buildActivity(FrmGridViewCata.class, new Intent(ctx, FrmGridViewCata.class)
                .putExtra("CODIGO", 1)).setup().get();
        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        // The class opens with its single article.
        assertEquals(1, ((GridView) sub.findViewById(R.id.gridView2)).getAdapter().getCount());
    }

    @Test
    public void trasCambiarLaVistaSeEligeUnArticuloParaLaCesta() {
        // Situation 1 on every article is what the basket selection needs here.
        db.execSQL("UPDATE ARTICULOS SET fiArtSituacion = 1");
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, new Intent(ctx, FrmSubFyArt.class).putExtra("Familia", 4)
                .putExtra("Division", 1).putExtra("ArtiBusca", "").putExtra("CODIGO", 1).putExtra("Lineas", 1)).setup().get();
        // Changes the view through the menu first. The tap and btok must still add the item.
        shadowOf(sub).clickMenuItem(R.id.item1);
        ((GridView) sub.findViewById(R.id.gridView2)).performItemClick(null, 0, 0);
        sub.findViewById(R.id.btok).performClick();
        // The basket count shows one item.
        assertEquals("(1)", ((TextView) sub.findViewById(R.id.tcCantCesta)).getText().toString());
    }

    @Test
    public void elMenuPrincipalAbreElCatalogoSinElegir() {
        // A bare GENERAL row is enough for the main menu to start.
        ins("GENERAL", "fiGenCod", 1);
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        ((ListView) s.findViewById(R.id.listView1)).performItemClick(null, java.util.Arrays.asList(s.opcion).indexOf("Catálogo"), 0);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(FrmGridViewCata.class.getName(), i.getComponent().getClassName());
        // The menu opens the grid with CODIGO 0, which is browsing without choosing.
        assertEquals(0, i.getIntExtra("CODIGO", -1));
        FrmCataArti ficha = Robolectric.buildActivity(FrmCataArti.class, new Intent(ctx, FrmCataArti.class)
                .putExtra("CODIGO", 1).putExtra("FAMILIA", 4).putExtra("Subfamilia", -2).putExtra("SubfVerTodo", -2)).setup().get();
        // The card is built directly from the grid's path with all subfamilies, and it shows no
        // select button.
        assertEquals(View.GONE, ficha.findViewById(R.id.btnSeleccionar).getVisibility());
        // The card's text shows the first of the two family-4 articles, with presentation printed
        // as 001.
        assertTrue(ConsultasClienteTest.pantalla(ficha).contains("1 / 2\nA1 / 001\nAGUA\n"));
    }

    /** With a client, the catalogue writes the condition of his own table; a lower-level line of another table matching the division does not take its place. */
    @Test
    public void laCondicionDelClienteSeLeeDeSuTablaNoDeOtra() {
        // Client codes are padded to 10 characters. The blank article code is 15 spaces, matching
        // the width of fcArtCodigo.
        String cCli = MdShared.LPAD("C1", 10), cBlanco = MdShared.Repite(" ", 15);
        ins("GENERAL", "fiGenCod", 1, "fiGenAge", 1, "fcGenPlus", "0000000000");
        ins("AGENTES", "fiAgeCod", 1);
        ins("CLIENTES", "fcCliCod", cCli, "fiCliDE", 0);
        // Assigns condition table 5 to client C1 at level 1. Every other assignment key is 0.
        ins("CONDIASIG", "fiCondiNum", 5, "fiCondiNiv", 1, "fcCondiCli", cCli, "fiCondiDE", 0, "fiCondiZon", 0, "fiCondiEstab", 0, "fiCondiCan", 0,
                "fiCondiFide", 0, "fiCondiAgencia", 0, "fiCondiAge", 0, "fiCondiVendedor", 0, "fcCondiTipologia", "   ");
        // Table 5 (the client's) has a level-0 line of 7%; table 9 a level-2 line for division 1.
        for (int iTab = 5; iTab <= 9; iTab += 4) {
            ins("CONDILIN", "fiCondiLNum", iTab, "fiCondiLNiv", iTab == 5 ? 0 : 2, "fcCondiLArt", cBlanco, "fiCondiLPrese", 0, "fiCondiLGru", 0,
                    "fiCondiLFam", 0, "fiCondiLSub", 0, "fiCondiLDiv", iTab == 5 ? 0 : 1, "fiCondiLSecc", 0, "fiCondiLFab", 0, "fiCondiLMar", 0,
                    "fcCondiLFec01", "20000101", "fcCondiLFec13", "29991231", "fcCondiLTip01", "1");
        }
        // Zeroes every period date column except 01 and 13 on both tables' lines, so only the
        // dates set above remain.
        for (int iPer = 2; iPer <= 24; iPer++) if (iPer != 13) db.execSQL("UPDATE CONDILIN SET fcCondiLFec" + String.format("%02d", iPer) + " = '0'");
        // Table 5's level-0 line for period 1 carries the value 7.
        ins("CONDISLIN", "fiCondiSNum", 5, "fiCondiSNiv", 0, "fcCondiSArt", cBlanco, "fiCondiSPrese", 0, "fiCondiSGru", 0, "fiCondiSFam", 0,
                "fiCondiSSub", 0, "fiCondiSDiv", 0, "fiCondiSSecc", 0, "fiCondiSFab", 0, "fiCondiSMar", 0, "fiCondiSPer", 1, "fdCondiSVal", "7");
        // Opening the subfamily grid for client C1 with option 1 writes the article sheet into
        // TmpFichArti.
        Robolectric.buildActivity(FrmSubFyArt.class, new Intent(ctx, FrmSubFyArt.class).putExtra("Cliente", cCli).putExtra("rbOpcion", 1)
                .putExtra("Division", 1).putExtra("Familia", 4).putExtra("ArtiBusca", "").putExtra("CODIGO", 1)).setup();
        android.database.Cursor c = db.rawQuery("SELECT fcTmpATxt, fcTmpATxt2 FROM TmpFichArti WHERE fcTmpATipo = 'T'", null);
        assertTrue(c.moveToFirst());
        // The condition row names table 5 as TABLA(000005), not table 9.
        assertEquals("TABLA(000005)", c.getString(0).trim());
        // The value sits in characters 40 to 80 of the second text, formatted with two decimals
        // and a percent sign.
        assertEquals("7.00%", c.getString(1).substring(40, 80).trim());
        c.close();
    }

    /** Filters saved when there were more brands than now open on "Todas", not past the end of the list. */
    @Test
    public void losFiltrosGuardadosFueraDeLaListaAbrenEnTodas() {
        // A saved brand position of 5, while the seeded brand list is shorter.
        prefe.edit().putInt("MarcaG", 5).commit();
        FrmGridViewCata grid = Robolectric.buildActivity(FrmGridViewCata.class, new Intent(ctx, FrmGridViewCata.class)
                .putExtra("CODIGO", 1).putExtra("filtro", 1)).setup().get();
        shadowOf(grid).clickMenuItem(R.id.action_filtrar);
        // The filter dialog is built from posted work, so the idle lets it show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner sp = ShadowDialog.getLatestDialog().findViewById(R.id.spmarcas);
        // Position 0 is "Todas".
        assertEquals(0, sp.getSelectedItemPosition());
    }
}
