/*
 * Drives a pending-receipt collection dialog under Robolectric and checks what its result callback
 * reports. abre opens the dialog for a given pending amount and cash limit, with a callback that
 * copies the result code, paid amount and cash amount into the shared arrays res and importes;
 * cobra then types an amount and presses accept. A refused amount shows as the callback never
 * running, so res[0] stays null, since JUnit makes fresh arrays for each test.
 */
package welrozo.uti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import welrozo.app.R;

/** Collecting one pending receipt: what reaches the collection screen and what is refused. */
@RunWith(RobolectricTestRunner.class)
public class PendCobroDialogTest {

    private final String[] res = new String[1];
    private final float[] importes = new float[2];

    private PendCobroDialog abre(float dPen, float dMaxEfe) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PendCobroDialog d = new PendCobroDialog(a, (iInd, cRes, dPag, dEfe, cPagare, cFecPagare, dAppsMovil, dTarjeta,
                dTalon, dPagare, dTransferencia, dPicos, dOtros, cPagareNUM, cPagareVto) -> {
            res[0] = cRes;
            importes[0] = dPag;
            importes[1] = dEfe;
        });
        d.pcDocu = "FAC";
        d.pcSer = "A";
        d.pdPen = dPen;
        d.dGenMaxEfe = dMaxEfe;
        d.pcPagare = d.pcFecVto = d.pcPagareNUM = d.pcPagareVto = "";
        d.pcCliente = "1001";
        d.show();
        return d;
    }

    private void cobra(PendCobroDialog d, String cCobrado) {
        ((EditText) d.findViewById(R.id.etCobradoPC)).setText(cCobrado);
        d.findViewById(R.id.btnAceptarPC).performClick();
        // Runs what the dialog posted to the main looper, so the callback has fired before the
        // asserts read the arrays.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void partialCollectionInCashReachesTheScreen() {
        PendCobroDialog d = abre(120f, 0);
        cobra(d, "50");
        assertEquals("YES", res[0]);
        assertEquals(50f, importes[0], 0.001);
        assertEquals(50f, importes[1], 0.001);
    }

    @Test
    public void moreThanPendingOrOverTheCashLimitIsRefused() {
        cobra(abre(120f, 0), "150");
        assertNull(res[0]);
        // With 2000 pending, 1500 stays within the pending amount but exceeds the 1000 cash limit,
        // so this case tests the limit alone.
        cobra(abre(2000f, 1000f), "1500");
        assertNull(res[0]);
    }
}
