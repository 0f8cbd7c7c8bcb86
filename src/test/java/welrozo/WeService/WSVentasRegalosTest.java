/*
 * Runs a local back office over HTTP and stores a client document through WSRecibeDocu. The test
 * then copies that document with a date one year earlier and queries WSVentasRegalos, first for
 * that client and then for one with no documents. Both services report through callbacks that
 * write into small arrays. espera polls those arrays while idling the Robolectric main looper, so
 * queued work can run. The assertions read per-month InfoCli fields by reflection, building each
 * getter name from the current month.
 */
package welrozo.WeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import backoffice.BackOffice;
import welrozo.beans.InfoCli;
import welrozo.beans.TmpRegistros;

/** A client's monthly sales and gifts come back from the documents the back office has received. */
@RunWith(RobolectricTestRunner.class)
public class WSVentasRegalosTest {

    /**
     * Month names as they appear in the InfoCli getter names, indexed by month value minus 1.
     */
    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
            "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    /**
     * res[0] holds the sales list or an error message, and res[1] the gifts list; both are reset
     * before each request.
     */
    private final Object[] res = new Object[2];

    private static void espera(Object[] r) throws Exception {
        // Runs up to 100 rounds of 100 ms, about 10 s, and stops early once r[0] is set. If
        // nothing arrives it returns without failing and leaves the assertions to catch the
        // missing result.
        for (int n = 0; n < 100 && r[0] == null; n++) {
            Thread.sleep(100);
            // Idles the main looper so that anything queued on it runs before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void pide(Activity a, String url, String cCli) throws Exception {
        res[0] = res[1] = null;
        WSVentasRegalos ws = new WSVentasRegalos(a, url, 1, 1, "LIC1", cCli, 0);
        ws.respuestaWS = new WSVentasRegalos.AsyncResponseVR() {
            public void FinalCorrectoVR(ArrayList<InfoCli> v, ArrayList<InfoCli> r) {
                res[0] = v;
                res[1] = r;
            }

            public void FinalErrorVR(String c) {
                // An error puts a String in res[0], so the list casts in the test would then throw
                // ClassCastException.
                res[0] = c;
            }
        };
        ws.execute();
        espera(res);
    }

    private static float mes(InfoCli o, String cCampo) throws Exception {
        // Builds the getter name from the field: "V" + "Mayo" calls getdVMayo, and its Float is
        // unboxed.
        return (Float) InfoCli.class.getMethod("getd" + cCampo).invoke(o);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void ventasDelMesDeUnDocumentoRecibido() throws Exception {
        Path dir = Files.createTempDirectory("backoffice");
        // Port 0 lets the server pick a free port, which is read back to build the URL.
        HttpServer server = BackOffice.start(0, dir);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wsa/wsa1";
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            LocalDate hoy = LocalDate.now();
            int eje = hoy.getYear();
            ArrayList<TmpRegistros> l = new ArrayList<>(Arrays.asList(
                    new TmpRegistros(1, eje, "A", 1, 5, 31f, "1001", 0, 0, "C|0|28.50|Albaran"),
                    new TmpRegistros(2, eje, "A", 1, 5, 31f, "A001", 1, 0, "L|1|12.000|28.50"),
                    new TmpRegistros(2, eje, "A", 1, 5, 31f, "A002", 2, 0, "L|1|2.000|0.00")));
            Object[] env = new Object[1];
            // The document is stored under docs/1_1, in a file named from the year, "A", 1, 5 and
            // 31, as the path below shows.
            WSRecibeDocu rd = new WSRecibeDocu(url, a, 1, 1, eje, 5, "", l, "P", "A", eje, 1, 5, 31f, false, false);
            rd.delegateWS = new WSRecibeDocu.AsyncResponse() {
                public void processFinishWS(String p, String s, int e, int c, int t, float n, boolean pe) {
                    env[0] = "OK";
                }

                public void processFinishErrorWS(String m, String p, String s, int e, int c, int t, float n) {
                    env[0] = m;
                }
            };
            rd.execute();
            espera(env);
            assertEquals("OK", env[0]);
            // The same document as if received a year ago today: last year's month and its MM.
            Path doc = dir.resolve("docs/1_1/" + eje + "_A_1_5_31.xml");
            // Only the fecha attribute is rewritten, so the copy's content differs from the
            // original by that date alone.
            Files.writeString(dir.resolve("docs/1_1/" + (eje - 1) + "_A_1_5_31.xml"),
                    Files.readString(doc).replace("fecha=\"" + hoy + "\"", "fecha=\"" + hoy.minusYears(1) + "\""));

            pide(a, url, "1001");
            // getMonthValue is 1-based, hence the minus 1.
            String cMes = MESES[hoy.getMonthValue() - 1];
            ArrayList<InfoCli> ven = (ArrayList<InfoCli>) res[0], reg = (ArrayList<InfoCli>) res[1];
            assertEquals(1, ven.size());
            // The same 28.5 counts for this month, for the same month last year through the copy,
            // and for the AntVMM field.
            assertEquals(28.5f, mes(ven.get(0), "V" + cMes), 0);
            assertEquals(28.5f, mes(ven.get(0), "AntV" + cMes), 0);
            assertEquals(28.5f, mes(ven.get(0), "AntVMM"), 0);
            // Gifts: only the totals row, the free line's units as internal promotion.
            assertEquals(1, reg.size());
            assertEquals("", reg.get(0).getcKEy());
            assertEquals(2f, mes(reg.get(0), "PI" + cMes), 0);
            assertEquals(0f, mes(reg.get(0), "PE" + cMes), 0);

            pide(a, url, "1002");
            // A client with no stored documents gets two empty lists, not an error.
            assertTrue(((ArrayList<InfoCli>) res[0]).isEmpty() && ((ArrayList<InfoCli>) res[1]).isEmpty());
        } finally {
            // Stops the server even when an assertion fails.
            BackOffice.stop(server);
        }
    }
}
