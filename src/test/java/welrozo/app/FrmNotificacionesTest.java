/*
 * Drives FrmNotificaciones with a launch intent built by ficha, which also stores a licence in the
 * "parametros" preferences. The first test starts the BackOffice HTTP server and waits for the
 * list to fill. It then taps a note and then an opportunity, and checks the result intent. The
 * second test points at a loopback address where the connection is expected to fail, and expects
 * the automatic opening to end cancelled. Results arrive asynchronously, so both tests poll: they
 * sleep, idle the main Looper, and try again up to 100 times, about ten seconds.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.ArrayList;

import backoffice.BackOffice;
import welrozo.beans.EEOportunidades;

/** The ficha's notifications: read from the back office; an opportunity picked goes back with what is left. */
@RunWith(RobolectricTestRunner.class)
public class FrmNotificacionesTest {

    /**
     * lAutomati is sent as "plAutomati". Both tests pass true; the second shows that with it set,
     * a failed read closes the screen.
     */
    static Intent ficha(String url, boolean lAutomati) {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the licence is in place before the activity built next
        // reads its preferences.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L6").commit();
        return new Intent(ctx, FrmNotificaciones.class).putExtra("pcShURL", url).putExtra("pcPantalla", "FrmFicha")
                .putExtra("pcCliente", "1001").putExtra("piEmpresa", 1).putExtra("piDelegacion", 1)
                .putExtra("piEjercicio", 2025).putExtra("piDE", 0).putExtra("piAge", 3).putExtra("plAutomati", lAutomati);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void laOportunidadElegidaVuelveConLasNotasPendientes() throws Exception {
        // Port 0 leaves the port choice to the server. The port actually bound is read back from
        // getAddress() to build the URL.
        HttpServer server = BackOffice.start(0, Files.createTempDirectory("backoffice"));
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wsa/wsa1";
            FrmNotificaciones a = Robolectric.buildActivity(FrmNotificaciones.class, ficha(url, true)).setup().get();
            ListView lv = a.findViewById(R.id.lvNotificaciones);
            for (int i = 0; i < 100 && lv.getAdapter() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // OP header, the opportunity, NT header, the note.
            assertEquals(4, lv.getAdapter().getCount());
            // Row 3 is the note. Tapping it must leave the screen open; only the opportunity row
            // ends it.
            lv.performItemClick(null, 3, 0);
            assertFalse(a.isFinishing());
            // Row 1 is the opportunity. Tapping it finishes with RESULT_OK and returns the picked
            // item's cCodigo, iPres and iLoteProm. It also returns the remaining lists: Lista_noti
            // is empty, since its one opportunity was taken, and Lista_NT has 2 entries.
            lv.performItemClick(null, 1, 0);
            ShadowActivity sa = shadowOf(a);
            assertEquals(Activity.RESULT_OK, sa.getResultCode());
            Intent r = sa.getResultIntent();
            assertEquals("A002", r.getExtras().get("cCodigo").toString());
            assertEquals(1, Integer.parseInt(r.getExtras().get("iPres").toString()));
            assertEquals(0, Integer.parseInt(r.getExtras().get("iLoteProm").toString()));
            assertEquals(0, ((ArrayList<EEOportunidades>) r.getSerializableExtra("Lista_noti")).size());
            assertEquals(2, ((ArrayList<EEOportunidades>) r.getSerializableExtra("Lista_NT")).size());
        } finally {
            // The server is stopped in finally so a failed assertion does not leave its port bound
            // for later tests.
            BackOffice.stop(server);
        }
    }

    @Test
    public void sinConexionLaAperturaAutomaticaSeCierra() throws Exception {
        FrmNotificaciones a = Robolectric.buildActivity(FrmNotificaciones.class, ficha("http://127.0.0.1:9/wsa/wsa1", true)).setup().get();
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // The screen closes without a result intent, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
