/*
 * Opens DialogoEnvase for one container article, with its public fields set before show. It types
 * received and deposited quantities, presses accept and records what the callback gets.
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

import welrozo.app.R;

/** Editing a container line: the entries must be shared out before the line goes back. */
@RunWith(RobolectricTestRunner.class)
public class DialogoEnvaseTest {

    @Test
    public void entriesMustBeSharedOutBeforeAccepting() {
        final float[] r = new float[5];
        final String[] res = new String[1];
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DialogoEnvase d = new DialogoEnvase(a, (strRes, strArti, iPres, fEnt, fRec, fDep, fVen, fPre, fFia) -> {
            res[0] = strRes;
            r[0] = fEnt; r[1] = fRec; r[2] = fDep; r[3] = fVen; r[4] = fFia;
        });
        d.pcArti = "CAJA1";
        d.pcDes = "Caja retornable";
        d.pcGesCAM = "1111111111";
        d.pcSwDepo = "1";
        d.piDeciCan = 0;
        d.piDeciPre = 2;
        // The dialog starts with 10 delivered and 10 received.
        d.pdCanEnt = 10;
        d.pdCanRec = 10;
        d.pdPreFia = 1.5f;
        d.show();
        ((EditText) d.findViewById(R.id.etRecEnv)).setText("6");
        // With 6 received and nothing deposited, the dialog refuses and the callback is not
        // called. With 4 deposited, 6 + 4 make the 10 delivered, and it accepts.
        d.findViewById(R.id.btnAceptarEnv).performClick();
        assertNull(res[0]);
        ((EditText) d.findViewById(R.id.etDepEnv)).setText("4");
        d.findViewById(R.id.btnAceptarEnv).performClick();
        assertEquals("Aceptar", res[0]);
        assertEquals(6f, r[1], 0);
        assertEquals(4f, r[2], 0);
        // The deposit price comes from pdPreFia; nothing is typed for it.
        assertEquals(1.5f, r[4], 0.001);
    }
}
