package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpPagares;

/**
 * The pagarés entered on FrmPagares land in TmpPagares, which FrmPendCobro and FrmDesglosePago
 * read back (GestorTmpPagares.Acumulado) against the amount they passed; FrmLineasPagares lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmPagaresTest {

    /** Stands where FrmVPPagare puts the two pages. */
    public static class Host extends FragmentActivity implements FrmPagares.PintarListener, FrmLineasPagares.llamadasActivity {
        FrmPagares pagares;
        FrmLineasPagares lineas;
        int piPintadas, piMovidas;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout ly = new LinearLayout(this);
            ly.setId(1);
            LinearLayout ly2 = new LinearLayout(this);
            ly2.setId(2);
            ly.addView(ly2);
            setContentView(ly);
            Bundle b = new Bundle();
            b.putFloat("Importe", 100f);
            b.putString("Fvto", "30/06/2024");
            pagares = FrmPagares.newInstance(b, 0);
            lineas = FrmLineasPagares.newInstance(1);
            getSupportFragmentManager().beginTransaction().add(1, pagares).add(2, lineas).commitNow();
        }

        @Override public void PintamosLinea(int iLinea, SQLiteDatabase db) { piPintadas++; lineas.DibujaLinea(db); }
        @Override public void MoveraSRCD() { piMovidas++; }
        @Override public void Volver() { }
        @Override public void ModificaLin(int piLinea) { pagares.Modifica(piLinea); }
        @Override public void MoveraLineas() { }
    }

    @Test
    public void pagaresCubrenElImporte() {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        EditText etNum = h.findViewById(R.id.etNum), etImp = h.findViewById(R.id.etImp), etVto = h.findViewById(R.id.etVto);
        assertEquals("30/06/2024", etVto.getText().toString());
        assertEquals(100f, Float.parseFloat(etImp.getText().toString().replace(",", ".")), 0);

        etNum.setText("P-1");
        etImp.setText("60");
        h.findViewById(R.id.btnAceptar).performClick();
        // The rest is proposed for the next one; more than the rest is refused.
        assertEquals(40f, Float.parseFloat(etImp.getText().toString().replace(",", ".")), 0);
        etNum.setText("P-2");
        etImp.setText("45");
        h.findViewById(R.id.btnAceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, h.piPintadas);
        etImp.setText("40");
        h.findViewById(R.id.btnAceptar).performClick();
        assertEquals(1, h.piMovidas);

        SQLiteDatabase db = new GestorBD(h).getWritableDatabase();
        assertEquals(100f, new GestorTmpPagares(db).Acumulado(), 0);
        assertEquals(2, ((ListView) h.findViewById(R.id.lvlineas)).getAdapter().getCount());

        // Changing the first note: its own amount counts as free again.
        h.ModificaLin(1);
        assertEquals("P-1", etNum.getText().toString());
        etImp.setText("55");
        h.findViewById(R.id.btnAceptar).performClick();
        assertEquals(95f, new GestorTmpPagares(db).Acumulado(), 0);
        assertTrue(((ListView) h.findViewById(R.id.lvlineas)).getAdapter().getItem(0).toString().startsWith("P-1   Vto. 30/06/2024   55"));
    }
}
