/*
 * Builds FrmStart under Robolectric, flattens its visible view tree into one text line per
 * non-empty TextView with pantalla, and prints it. It then checks that the menu list has one row
 * for each entry of the activity's opcion array, and that a "Salir" text shows.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the program (FrmStart) in Robolectric and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void frmStartShowsItsMenu() {
        // setup() runs create, start and resume, so the list and its adapter are in place before
        // the assertions read them.
        Activity a = Robolectric.buildActivity(FrmStart.class).setup().get();
        StringBuilder sb = new StringBuilder();
        pantalla(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(((FrmStart) a).opcion.length, list.getAdapter().getCount());
        assertTrue(sb.toString().contains("Salir"));
    }

    /** Writes the texts of a view tree, one line each, with the rows of its lists. */
    static void pantalla(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) sb.append(t).append('\n');
        }
        // Adapter views are walked through their adapter, not their children, so every row up to
        // getCount() is built with getView and written. The loop guard stops at once when no
        // adapter is set.
        if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); i++) {
                pantalla(av.getAdapter().getView(i, null, av), sb);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) pantalla(g.getChildAt(i), sb);
        }
    }
}
