package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** The article consultation screens: pictures. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasArticuloTest {
    static final String A1 = MdShared.LPAD("A1", 15);
    private Context ctx;
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L6").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        helper.close();
    }

    void img(String cCod, int iPres, int iFam, String cFich, String cPredet) {
        ContentValues v = new ContentValues();
        v.put("fcArtImgCod", cCod);
        v.put("fiArtImgPrese", iPres);
        v.put("fiArtImgFam", iFam);
        v.put("fcArtImgFich", cFich);
        v.put("fcArtImgPredet", cPredet);
        db.insert("ARTIMG", null, v);
    }

    @Test
    public void galeriaDelArticuloYDelLote() {
        img(A1, 1, 3, "a1b.jpg", "0");
        img(A1, 1, 3, "a1.jpg", "1");
        img(A1, 2, 3, "a1p2.jpg", "1");
        img(MdShared.LPAD("42", 15), 0, 10000, "lote42.jpg", "1");
        FrmGaleria a = Robolectric.buildActivity(FrmGaleria.class, new Intent(ctx, FrmGaleria.class)
                .putExtra("ARTICULOS", "A1").putExtra("Presentacion", 1)).setup().get();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
        a = Robolectric.buildActivity(FrmGaleria.class, new Intent(ctx, FrmGaleria.class).putExtra("CodigoLote", 42)).setup().get();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(ConsultasClienteTest.pantalla(a).contains("Lote 000042  (1 imagenes)"));
    }
}
