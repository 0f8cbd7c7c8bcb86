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
    private Context ctx;
    private SharedPreferences prefe;
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        ctx = RuntimeEnvironment.getApplication();
        prefe = ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putString("licencia", "L6").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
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

    void ins(String tabla, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) v.put((String) kv[i], (Integer) kv[i + 1]);
            else v.put((String) kv[i], (String) kv[i + 1]);
        }
        db.insert(tabla, null, v);
    }

    void art(String cod, int pres, String des, int fam, int mar) {
        ins("ARTICULOS", "fcArtCodigo", MdShared.LPAD(cod, 15), "fiArtPrese", pres, "fcArtDes", des, "fiArtDiv", 1,
                "fiArtFam", fam, "fiArtMar", mar, "fcArtSiCata", "1");
    }

    @Test
    public void laMarcaElegidaEnLosFiltrosListaSusArticulosYElElegidoVuelve() {
        prefe.edit().putBoolean("catalogo", false).commit();
        FrmCatalogo cata = Robolectric.buildActivity(FrmCatalogo.class, new Intent(ctx, FrmCatalogo.class).putExtra("CODIGO", 1)).setup().get();
        FrmConsuArt a = Robolectric.buildActivity(FrmConsuArt.class, new Intent(ctx, FrmConsuArt.class)
                .putExtra("CODIGO", 3).putExtra("NOMBRE", "FONT").putExtra("POSIGRUPO", 3)).setup().get();
        ListView lv = a.findViewById(R.id.lvArticulos);
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 0);
        assertEquals("C3", prefe.getString("codigoArt", ""));
        assertEquals(2, Integer.parseInt(prefe.getString("presentacion", "")));
        assertTrue(a.isFinishing() && cata.isFinishing());
    }

    @Test
    public void sinNadieEsperandoElArticuloSeConsultaSuFicha() {
        prefe.edit().putBoolean("siCata", true).commit();
        FrmConsuArt a = Robolectric.buildActivity(FrmConsuArt.class, new Intent(ctx, FrmConsuArt.class)
                .putExtra("CODIGO", 2).putExtra("BUSQUEDA", "pan")).setup().get();
        ((ListView) a.findViewById(R.id.lvArticulos)).performItemClick(null, 0, 0);
        assertFalse(a.isFinishing());
        assertEquals(FrmInfoArt.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefe.getString("codigoArt", ""));
    }

    @Test
    public void delGridDelCatalogoALaFichaDelArticuloElegido() {
        FrmGridViewCata grid = Robolectric.buildActivity(FrmGridViewCata.class, new Intent(ctx, FrmGridViewCata.class)
                .putExtra("CODIGO", 1).putExtra("filtro", 1)).setup().get();
        GridView g = grid.findViewById(R.id.gridView1);
        g.performItemClick(null, 0, 0);
        Intent i = shadowOf(grid).getNextStartedActivity();
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, i).setup().get();
        GridView g2 = sub.findViewById(R.id.gridView2);
        g2.performItemClick(null, 1, 0);
        i = shadowOf(sub).getNextStartedActivity();
        FrmCataArti ficha = Robolectric.buildActivity(FrmCataArti.class, i).setup().get();
        ficha.findViewById(R.id.btnSeleccionar).performClick();
        assertEquals("C3", prefe.getString("codigoArt", ""));
        assertTrue(ficha.isFinishing() && sub.isFinishing() && grid.isFinishing());
    }

    @Test
    public void laClaseElegidaEnLaVistaDeClasesListaSusArticulos() {
        prefe.edit().putInt("OpcionVerCata", 6).commit();
        ins("CLASES", "fiClaInd", 1, "fcClaTipo", "ART", "fcClaClase", "GAS", "fcClaNombre", "CON GAS");
        ins("VINCLASES", "fcVClaClase", "GAS", "fcVClaCodigo", MdShared.LPAD("C3", 15), "fcVClaTipo", "ART", "fiVClaMas", 2);
        FrmGridViewCata grid = Robolectric.buildActivity(FrmGridViewCata.class, new Intent(ctx, FrmGridViewCata.class)
                .putExtra("CODIGO", 1)).setup().get();
        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals(1, ((GridView) sub.findViewById(R.id.gridView2)).getAdapter().getCount());
    }

    @Test
    public void trasCambiarLaVistaSeEligeUnArticuloParaLaCesta() {
        db.execSQL("UPDATE ARTICULOS SET fiArtSituacion = 1");
        FrmSubFyArt sub = Robolectric.buildActivity(FrmSubFyArt.class, new Intent(ctx, FrmSubFyArt.class).putExtra("Familia", 4)
                .putExtra("Division", 1).putExtra("ArtiBusca", "").putExtra("CODIGO", 1).putExtra("Lineas", 1)).setup().get();
        shadowOf(sub).clickMenuItem(R.id.item1);
        ((GridView) sub.findViewById(R.id.gridView2)).performItemClick(null, 0, 0);
        sub.findViewById(R.id.btok).performClick();
        assertEquals("(1)", ((TextView) sub.findViewById(R.id.tcCantCesta)).getText().toString());
    }

    @Test
    public void elMenuPrincipalAbreElCatalogoSinElegir() {
        ins("GENERAL", "fiGenCod", 1);
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        ((ListView) s.findViewById(R.id.listView1)).performItemClick(null, java.util.Arrays.asList(s.opcion).indexOf("Catálogo"), 0);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(FrmGridViewCata.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("CODIGO", -1));
        FrmCataArti ficha = Robolectric.buildActivity(FrmCataArti.class, new Intent(ctx, FrmCataArti.class)
                .putExtra("CODIGO", 1).putExtra("FAMILIA", 4).putExtra("Subfamilia", -2).putExtra("SubfVerTodo", -2)).setup().get();
        assertEquals(View.GONE, ficha.findViewById(R.id.btnSeleccionar).getVisibility());
        assertTrue(ConsultasClienteTest.pantalla(ficha).contains("1 / 2\nA1 / 001\nAGUA\n"));
    }

    /** Filters saved when there were more brands than now open on "Todas", not past the end of the list. */
    @Test
    public void losFiltrosGuardadosFueraDeLaListaAbrenEnTodas() {
        prefe.edit().putInt("MarcaG", 5).commit();
        FrmGridViewCata grid = Robolectric.buildActivity(FrmGridViewCata.class, new Intent(ctx, FrmGridViewCata.class)
                .putExtra("CODIGO", 1).putExtra("filtro", 1)).setup().get();
        shadowOf(grid).clickMenuItem(R.id.action_filtrar);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner sp = ShadowDialog.getLatestDialog().findViewById(R.id.spmarcas);
        assertEquals(0, sp.getSelectedItemPosition());
    }
}
