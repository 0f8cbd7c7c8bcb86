package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** The lot list shows the van's lots of an article as loads and regularisations leave them. */
@RunWith(RobolectricTestRunner.class)
public class FrmListaInvTRZTest {

    @Test
    public void laListaDeLotesSigueLasCargasYRegularizaciones() {
        String art = MdShared.LPAD("A1", 15);
        GestorBD helper = new GestorBD(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        GestorAlmacenTRZ trz = new GestorAlmacenTRZ(db);
        // Two lots come in with a load line (as FrmRecarga.NuevaLinea posts them), then a
        // regularisation takes all of L1 out again (its quantity passed negated).
        trz.ActuAlmaTRZ(art, 1, "L1", "20250101", "", "", "", 0, 0, 0, "R", 6, 0, 0, "V", "R", 2, "0");
        trz.ActuAlmaTRZ(art, 1, "L2", "20250201", "", "", "", 0, 0, 0, "R", 4, 0, 0, "V", "R", 2, "0");
        String s = lista(art, 2);
        assertTrue(s, s.contains("L1") && s.contains("L2"));
        trz.ActuAlmaTRZ(art, 1, "L1", "20250101", "", "", "", 0, 0, 0, "R", -6, 0, 0, "V", "R", 2, "0");
        s = lista(art, 1);
        assertTrue(s, s.contains("L2") && s.contains("20250201") && !s.contains("L1"));
        helper.close();
    }

    /** What the screen shows, once it lists iFilas lots. */
    private String lista(String art, int iFilas) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmListaInvTRZ.class)
                .putExtra("Articulo", art).putExtra("Pres", 1).putExtra("Decican", 2).putExtra("Descripcion", "A1")
                .putExtra("Recarga", 0).putExtra("Linea", 0).putExtra("NomAgru", "Consumo").putExtra("Campos", "0000");
        FrmListaInvTRZ a = Robolectric.buildActivity(FrmListaInvTRZ.class, i).setup().get();
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(a.getWindow().getDecorView(), sb);
        ListView lv = a.findViewById(R.id.listView1);
        assertEquals(iFilas, lv.getAdapter().getCount());
        return sb.toString();
    }
}
