/*
 * Robolectric tests for FrmImpriReenvios over a real GestorBD database with agent 7 as the current
 * agent. The first test seeds two resent documents in TmpReenvio and checks the 'L' rows the
 * screen writes into TmpImp. The second makes the day's PDF path a folder, sends by e-mail, and
 * checks that the screen still finishes and shows an error naming the file.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import welrozo.bbdd.GestorBD;

/** FrmImpriReenvios turns the resent documents (TmpReenvio) into the print buffer's lines. */
@RunWith(RobolectricTestRunner.class)
public class FrmImpriReenviosTest {

    /** FileProvider's cache of file roots holds another test's folders: it is emptied around each test. */
    @Before
    @After
    public void sinRaices() throws Exception {
        LiquidacionTest.sinRaices();
    }

    @Test
    public void documentosReenviadosPasanAlListado() {
        GestorBD helper = new GestorBD(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fiAgeLinImp) VALUES (7, 'ANA', 1, 60)");
        // Positional insert: document text, three amounts and a condition letter, in the table's
        // column order.
        db.execSQL("INSERT INTO TmpReenvio VALUES ('FAC 2024/A/000012', 100, 40, 40, 'F')");
        db.execSQL("INSERT INTO TmpReenvio VALUES ('ALB 2024/B/000003', 25.5, 25.5, 0, 'A')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriReenvios.class)
                .putExtra("Fecha", "20240115").putExtra("Hora", "1030");
        Robolectric.buildActivity(FrmImpriReenvios.class, i).setup();

        Cursor c = db.rawQuery("SELECT fcImpCond, fcImpTx, fdImpo FROM TmpImp WHERE fcImpTip = 'L' ORDER BY fiImpLin", null);
        // Five 'L' rows in all; rows are read in fiImpLin order, so the two checked first are the
        // F and A documents in the order they were inserted.
        assertEquals(5, c.getCount());
        c.moveToFirst();
        assertEquals("F", c.getString(0));
        // Document text in 27 characters, then total, collected and pending in 10 each.
        assertTrue(c.getString(1).startsWith("FAC 2024/A/000012          "));
        // 27 characters of text plus three 10-character amounts gives 57.
        assertEquals(27 + 30, c.getString(1).length());
        // The last figure of the first line is 60 with two decimals, and either separator is
        // accepted because formatting depends on the locale.
        assertTrue(c.getString(1).trim().endsWith("60,00") || c.getString(1).trim().endsWith("60.00"));
        assertEquals(40f, c.getFloat(2), 0);
        c.moveToNext();
        assertEquals("A", c.getString(0));
        assertEquals(25.5f, c.getFloat(2), 0);
        c.close();
        helper.close();
    }

    /** The PDF can't be written (its name is taken by a folder): the error is shown and the e-mail still goes. */
    @Test
    public void pdfQueNoSePuedeEscribirSeAvisa() throws Exception {
        SQLiteDatabase db = new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fiAgeLinImp) VALUES (7, 'ANA', 1, 60)");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmImpriReenvios.class)
                .putExtra("Fecha", "20240115").putExtra("Hora", "1030");
        FrmImpriReenvios a = Robolectric.buildActivity(FrmImpriReenvios.class, i).setup().get();
        // A folder named like today's PDF, Envios- plus the date in yyyy_MM_dd, under
        // MiBaseDeDatos, so writing the PDF there fails.
        new File(a.getExternalFilesDir(null), "MiBaseDeDatos/Envios-" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".pdf").mkdirs();
        ((EditText) a.findViewById(R.id.etreceptor)).setText("ana@example.com");
        a.findViewById(R.id.btAceptar).performClick();
        // Polls for up to about ten seconds until the screen finishes after sending.
        for (int n = 0; n < 100 && !a.isFinishing(); n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // The error notice names the PDF it could not write.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Envios-"));
    }
}
