/*
 * Checks that FrmListaPcob shows the one PenCobro it receives in an ArrayList under the "arrapcob"
 * extra. The test starts the activity through Robolectric's full setup and reads the row's id from
 * the ListView adapter. It then has StartTest.pantalla collect the screen's text and looks for the
 * row's fields there.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import welrozo.beans.PenCobro;

/** FrmListaPcob lists the overdue documents it is given: document, due date and days overdue. */
@RunWith(RobolectricTestRunner.class)
public class FrmListaPcobTest {

    @Test
    public void muestraLosDocumentosVencidos() {
        ArrayList<PenCobro> l = new ArrayList<>();
        // The constructor values are all checked below. 4 comes back as the adapter's item id for
        // row 0. "F-0012", "01/02/2024" and 45 must appear in that order, each followed by a
        // newline.
        l.add(new PenCobro(4, "F-0012", "01/02/2024", 45));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmListaPcob.class).putExtra("arrapcob", l);
        FrmListaPcob a = Robolectric.buildActivity(FrmListaPcob.class, i).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        assertEquals(4, lv.getAdapter().getItemId(0));
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(a.getWindow().getDecorView(), sb);
        // The expected text fixes the row layout as document, then due date, then days overdue.
        // Reordering the row's views breaks this assertion, even when the values are right.
        assertTrue(sb.toString(), sb.toString().contains("F-0012\n01/02/2024\n45\n"));
    }
}
