package welrozo.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.beans.AgruPromLin;
import welrozo.beans.Articulo;
import welrozo.beans.OrdenDia;

/** Rules of the adapters whose screens are not in the build yet. */
@RunWith(RobolectricTestRunner.class)
public class AdaptadoresTest {
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    /** FrmOrdVisitas: a client moved to another place keeps the others in order; rows carry the code as tag for the drag. */
    @Test
    public void ordenDeVisitaMueveUnCliente() {
        ArrayList<OrdenDia> l = new ArrayList<>();
        for (String c : new String[]{"A", "B", "C", "D"}) l.add(new OrdenDia(1, "L", 0, c, 1, "F" + c, "", "", "", 1, "1"));
        OrdVisitaAdapter ad = new OrdVisitaAdapter(a, l);
        ad.onDrop(3, 0);
        assertEquals("DABC", ad.getcCodigo(0) + ad.getcCodigo(1) + ad.getcCodigo(2) + ad.getcCodigo(3));
        assertEquals("A", ad.getView(1, null, null).getTag());
    }

    /** FrmDtoMercancia: suggestions by code start or description, and the chosen one writes its code. */
    @Test
    public void autocompletaPorCodigoODescripcion() {
        ArrayList<Articulo> l = new ArrayList<>();
        l.add(new Articulo("1001", 1, "AGUA MINERAL", "", ""));
        l.add(new Articulo("2001", 1, "CERVEZA", "", ""));
        l.add(new Articulo("1002", 1, "ZUMO", "", ""));
        AutoCompletaAdapter ad = new AutoCompletaAdapter(a, l);
        Filter f = ad.getFilter();
        f.filter("10");
        espera(ad, 2);
        assertEquals(2, ad.getCount());
        f.filter("veza");
        espera(ad, 1);
        assertEquals(1, ad.getCount());
        assertEquals("2001", f.convertResultToString(ad.getItem(0)).toString());
    }

    private static void espera(AutoCompletaAdapter ad, int n) {
        for (int i = 0; i < 50 && ad.getCount() != n; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Screen of FrmAgruPromModfLin's kind: it hears the new amounts of the rows. */
    public static class PantallaAgru extends Activity implements AdaptadorAgruProm.ModificaLinea {
        String avisos = "";
        public void sumarLinea(float fCant, int iAgruLin) { avisos += "+" + iAgruLin + ":" + fCant; }
        public void restarLinea(float fCant, int iAgruLin) { avisos += "-" + iAgruLin + ":" + fCant; }
    }

    /** FrmAgruPromModfLin: + and - change an article's amount and tell the screen; - stops at the required amount. */
    @Test
    public void agrupacionSumaYRestaHastaLaObligatoria() {
        PantallaAgru p = Robolectric.buildActivity(PantallaAgru.class).setup().get();
        ArrayList<AgruPromLin> l = new ArrayList<>();
        l.add(new AgruPromLin(1, "AG1", "V", 1, 1, "ART", "A1", 1, "Und", 1, 1, 0, "%", 0, "AGUA", ""));
        AdaptadorAgruProm ad = new AdaptadorAgruProm(p, l, true);
        android.view.View v = ad.getView(0, null, null);
        v.findViewById(R.id.btnMas).performClick();
        v.findViewById(R.id.btnMenos).performClick();
        v.findViewById(R.id.btnMenos).performClick();
        assertEquals("+0:2.0-0:1.0-0:1.0", p.avisos);
        assertEquals(1f, ad.getCan(0), 0);
    }

    /** FrmMenuConfig: an option off in activados cannot be chosen and shows its inactive image. */
    @Test
    public void menuConfigOpcionesInactivas() {
        String[] op = {"Identificación", "Borrado"};
        menuconfigAdapter ad = new menuconfigAdapter(a, op, op, op, new Integer[]{R.drawable.agente, R.drawable.borrado},
                new Integer[]{R.drawable.agente_inac, R.drawable.borrado_inac}, new Integer[]{1, 0});
        assertTrue(ad.isEnabled(0));
        assertFalse(ad.isEnabled(1));
        assertEquals(R.drawable.borrado_inac, shadowOf(((android.widget.ImageView) ad.getView(1, null, null)
                .findViewById(R.id.ivOpcion)).getDrawable()).getCreatedFromResId());
    }
}
