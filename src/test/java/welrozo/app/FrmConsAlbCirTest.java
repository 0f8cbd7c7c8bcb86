/*
 * Robolectric tests for FrmConsAlbCir, which is given two circulation note headers and one line as
 * extras. elige builds the screen, clicks a list row and hands back the shadow activity, whose
 * result code and intent are then checked. In history mode the clicked row is a header; otherwise
 * it is a line.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import welrozo.beans.AlbCirCab;
import welrozo.beans.AlbCirLin;

/** The circulation notes consultation gives back what FrmAlbaranCircu reads: a note to reprint or a line to change. */
@RunWith(RobolectricTestRunner.class)
public class FrmConsAlbCirTest {

    private ShadowActivity elige(boolean lHistorico, int iPos) {
        ArrayList<AlbCirCab> cab = new ArrayList<AlbCirCab>();
        cab.add(new AlbCirCab(1, "E010000001", 2024, 10, 1, "0", 3, "01/02/2024", 0));
        cab.add(new AlbCirCab(2, "E010000002", 2024, 10, 2, "1", 3, "02/02/2024", 0));
        ArrayList<AlbCirLin> lin = new ArrayList<AlbCirLin>();
        lin.add(new AlbCirLin(1, "E010000002", 2024, 10, 2, "GASOIL", 7, "Gasoil A", 1500, "", ""));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmConsAlbCir.class)
                .putExtra("historico", lHistorico).putExtra("arraAlb", cab).putExtra("arraAlbLin", lin);
        Activity a = Robolectric.buildActivity(FrmConsAlbCir.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        // The row view is built fresh from the adapter, because a list laid out under Robolectric
        // may have no child views to click.
        lv.performItemClick(lv.getAdapter().getView(iPos, null, lv), iPos, iPos);
        return shadowOf(a);
    }

    @Test
    public void elHistoricoDevuelveElAlbaranElegido() {
        // Position 1 in history mode is the second header, whose 10, 2 and "1" come back as
        // Terminal, Numero and Abierta.
        ShadowActivity s = elige(true, 1);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        Intent r = s.getResultIntent();
        assertEquals("E010000002", r.getStringExtra("Codigo"));
        assertEquals(10, r.getIntExtra("Terminal", 0));
        assertEquals(2f, r.getFloatExtra("Numero", 0), 0);
        assertEquals("1", r.getStringExtra("Abierta"));
    }

    @Test
    public void lasLineasDevuelvenArticuloYPresentacion() {
        Intent r = elige(false, 0).getResultIntent();
        assertEquals("GASOIL", r.getStringExtra("ARTI"));
        // Presentation 7 of the line comes back padded to three digits.
        assertEquals("007", r.getStringExtra("PRES"));
    }
}
