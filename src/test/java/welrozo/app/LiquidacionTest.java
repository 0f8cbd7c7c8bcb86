/*
 * Robolectric tests for printing the day's settlement with FrmImpriLiquida. The output goes either
 * to a PDF, read back with iText, or to a paired Bluetooth printer, whose socket output is
 * captured. The first test walks FrmStart, then FrmLiquiTotalesCGM, then the print screen, and
 * checks the TmpImp rows and the height extra on the way. The other print tests build
 * FrmImpriLiquida directly from liquidacionDeUnaLinea(). Static state, FrmStart.lshSiPDF and
 * FileProvider's root cache, is reset after each test. The two INSTRUMENTATION_TEST tests build
 * the screen with runOnMainSync and poll the dialogs from the test thread, because the notices
 * block in a nested Looper.loop().
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.MdShared;

/** The day's settlement printed from its screen, with the PDF option, through FrmImpriLiquida. */
@RunWith(RobolectricTestRunner.class)
public class LiquidacionTest {

    /**
     * Runs after each test. It turns the static PDF switch off and clears FileProvider's cache, so
     * the next test starts clean.
     */
    @After
    public void sinPDF() throws Exception {
        FrmStart.lshSiPDF = false;
        sinRaices();
    }

    /** FileProvider keeps the first test's file roots in a static cache; later tests need their own. */
    public static void sinRaices() throws Exception {
        // The private static field is read by its name, sCache, through reflection.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    @Test
    public void laLiquidacionImpresaEnPDFLlevaSusTotales() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Stores the siPDF preference as true, so the print screen shows its PDF button.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("siPDF", true).commit();
        GestorBD helper = new GestorBD(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Agent 7 uses printer type 1 with 60 print lines.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenGesDOS) VALUES (1, 7, '0')");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fiAgeLinImp, fcAgePED, fcAgeFAC, fcAgeNE)"
                + " VALUES (7, 'ANA', 1, 60, '111111', '1', '1')");
        // One albaran of 21, of which 10 is cash, 1 apps, 5 card, 3 cheque and 2 promissory note.
        db.execSQL("INSERT INTO PEDIDOSCAB (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcDos, fiAge,"
                + " fcProveedor, fdPagado, fdEfec, fdFacAppsMovil, fdFacTarjeta, fdFacTalon, fdFacPagare, fdFacTransferencia, fdFacPicos,"
                + " fdFacOtros) VALUES ('A', 2024, 'A', 1, 10, 1, 'Albaran', 'V', '0', 7, '', 21, 10, 1, 5, 3, 2, 0, 0, 0)");
        // An expense of 4 for agent 7, counted with the cash in the summary.
        db.execSQL("INSERT INTO IncDay (fiDayAge, fdDayImp, fdDayEfe, fcDaySig, fcDayBanco) VALUES (7, 4, 4, '1', '0')");

        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        ListView list = start.findViewById(R.id.listView1);
        // The option is found by its label, so the test does not rely on the position of
        // Liquidación in the menu.
        int n = Arrays.asList(start.opcion).indexOf("Liquidación");
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        Activity a = Robolectric.buildActivity(FrmLiquiTotalesCGM.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Printing fills TmpImp and starts FrmImpriLiquida. The rows are checked before that
        // screen is built.
        a.findViewById(R.id.btnImprimir).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FrmImpriLiquida.class.getName(), i.getComponent().getClassName());

        // Documents, collections/expenses and summary rows are numbered on from 1 in that order.
        Cursor c = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpTx, fdImpo FROM TmpImp WHERE fcImpTx LIKE 'Gastos%' OR fcImpTx LIKE 'Efectivo%'"
                + " ORDER BY fcImpTip", null);
        // Ordering by fcImpTip puts the "M" row (Gastos) before the "R" row (Efectivo).
        assertTrue(c.moveToFirst());
        assertEquals("M", c.getString(0));
        // The text is the label padded to 20, followed by the amount padded to 10 on the left.
        assertEquals(MdShared.RPAD("Gastos", 20) + MdShared.LPAD(MdShared.fFormataVer(4, 2), 10), c.getString(2));
        assertTrue(c.moveToNext());
        assertEquals("R", c.getString(0));
        assertEquals(14, c.getFloat(3), 0.001); // 10 in cash from the albaran plus 4 of expenses
        c.close();
        // The height is 50 plus 25 per printed line: 2 + 2 + 27 + 3 + 3 = 37 lines, so 50 + 925 =
        // 975.
        assertEquals(50 + 25 * (2 + 2 + 27 + 3 + 3), i.getIntExtra("altura", 0));

        String texto = primeraPaginaDelPDF(i);
        assertTrue(texto, texto.contains("7 - ANA"));
        assertTrue(texto, texto.contains("Cobrado documentos " + MdShared.fFormataVer(21, 2)));
        assertTrue(texto, texto.contains("Tarjeta " + MdShared.fFormataVer(5, 2)));
        assertTrue(texto, texto.contains("Total " + MdShared.fFormataVer(14, 2)));
        helper.close();
    }

    /** FrmImpriLiquida opened with the Intent i makes its PDF (the PDF button): the text of its first page. */
    private static String primeraPaginaDelPDF(Intent i) throws Exception {
        Activity p = Robolectric.buildActivity(FrmImpriLiquida.class, i).setup().get();
        // The PDF button builds the file off the main thread. The loop idles the Looper every 100
        // ms, at most 100 times, until the viewer Intent is started.
        p.findViewById(R.id.imgmail).performClick();
        Intent ver = null;
        for (int x = 0; x < 100 && ver == null; x++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            ver = shadowOf(p).getNextStartedActivity();
        }
        assertNotNull(ver);
        assertEquals("application/pdf", ver.getType());
        // The file name holds the day's date in yyyy_MM_dd format, so it is found only if it was
        // written on the same day the test reads it.
        File pdf = new File(p.getExternalFilesDir(null) + "/MiBaseDeDatos/", "Liquidacion-"
                + new java.text.SimpleDateFormat("yyyy_MM_dd").format(new java.util.Date()) + ".pdf");
        PdfReader r = new PdfReader(pdf.getAbsolutePath());
        // Only page 1 is extracted; the assertions look for text in it.
        String texto = PdfTextExtractor.getTextFromPage(r, 1);
        r.close();
        return texto;
    }

    /** A breakdown data row (fcImpT1 "D") on the PDF's last page shows its eighth column, fcImpT8, as on the other pages. */
    @Test
    public void desgloseEnLaUltimaPaginaLlevaSuOctavaColumna() throws Exception {
        FrmStart.lshSiPDF = true;
        Intent i = liquidacionDeUnaLinea();
        GestorTmpImp imp = new GestorTmpImp(new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase());
        // imp.Acera() runs before the row is written, so page 1 shows this row.
        imp.Acera();
        // A row of type "L" whose fcImpT1 is "D". The eighth column holds 24,00, which must come
        // out after the other amounts.
        imp.GrabaTmp("L", 1, "", "", "D", "Efectivo", "10,00", "2,00", "3,00", "4,00", "5,00", "24,00", "", 0);
        String texto = primeraPaginaDelPDF(i);
        assertTrue(texto, texto.contains("Efectivo 10,00 2,00 3,00 4,00 5,00 24,00"));
    }

    /** With no day's data loaded, coming back from the expenses screen keeps the screen open. */
    @Test
    public void sinAgenteVolverDeGastosNoFalla() {
        Activity a = Robolectric.buildActivity(FrmLiquiTotalesCGM.class).setup().get();
        // btninfo opens FrmVPGastos. Delivering a cancelled result with no agent loaded must not
        // throw; the test has no assertion after it.
        a.findViewById(R.id.btninfo).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FrmVPGastos.class.getName(), i.getComponent().getClassName());
        shadowOf(a).receiveResult(i, Activity.RESULT_CANCELED, null);
    }

    /** An agent with a plain-text printer (type 1) and one body row to print: the screen's Intent, as FrmLiquiTotalesCGM sends it. */
    private static Intent liquidacionDeUnaLinea() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new GestorBD(ctx).getWritableDatabase();
        // The minimal rows: agent 7 with printer type 1 and 60 lines, and a single TmpImp body row
        // "AGUA 1L".
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenGesDOS) VALUES (1, 7, '0')");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fiAgeLinImp) VALUES (7, 'ANA', 1, 60)");
        db.execSQL("INSERT INTO TmpImp (fiImp_Ind, fcImpTip, fiImpLin, fcImpCond, fcImpTx) VALUES (1, 'L', 1, '', 'AGUA 1L')");
        // altura 100 stands for the height FrmLiquiTotalesCGM works out.
        return new Intent(ctx, FrmImpriLiquida.class).putExtra("altura", 100);
    }

    /** On a K419 printer the settlement prints in one pass, and then the "Imprimiendo" dialog goes away. */
    @Test
    public void trasImprimirEnLaK419SeCierraElProgreso() throws Exception {
        BluetoothDevice device = FrmImpriTest.impresoraEmparejada("K419_6688");
        // setup() starts the print at once; no button is pressed.
        Robolectric.buildActivity(FrmImpriLiquida.class, liquidacionDeUnaLinea()).setup();
        // The UUID is the standard Bluetooth Serial Port Profile. The shadow socket's output sink
        // returns every byte the screen writes.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
                .getOutputStreamSink();
        StringBuilder sb = new StringBuilder();
        // Reads until the text has arrived and the progress dialog is gone, at most 100 rounds of
        // 100 ms.
        for (int n = 0; n < 100 && (!sb.toString().contains("AGUA 1L") || ShadowDialog.getLatestDialog().isShowing()); n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            byte[] b = new byte[sink.available()];
            // ISO-8859-1 turns each byte into one char, so the bytes read are appended as they
            // are.
            sb.append(new String(b, 0, sink.read(b), "ISO-8859-1"));
        }
        // An exact match proves the line was sent once: five spaces, the text and one newline.
        assertEquals("     AGUA 1L\n", sb.toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Without leave to connect to Bluetooth devices the search fails: its toast and the screen's print error are shown.
     * The notice waits in AvisoSale's nested Looper.loop(), so the main Looper runs on a thread of its own.
     */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void sinPermisoBluetoothSeAvisa() throws Exception {
        BluetoothDevice device = FrmImpriTest.impresoraEmparejada("BT-PTR");
        // The connect permission is refused and the device throws SecurityException, so the
        // printer search fails.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(device).setShouldThrowSecurityExceptions(true); // as Android 12 and later do
        Intent i = liquidacionDeUnaLinea();
        // In this Looper mode the main Looper has its own thread, so the activity is built there
        // while the test thread polls for the notice.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> Robolectric.buildActivity(FrmImpriLiquida.class, i).setup());
        TextView tv = null;
        for (int n = 0; n < 100 && tv == null; n++) {
            Thread.sleep(100);
            // The notice is the latest dialog, and its tvMsj2 holds the screen's print error.
            if (ShadowDialog.getLatestDialog() != null) tv = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj2);
        }
        assertNotNull(tv);
        assertEquals("No encuentra dispositivo", tv.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("ERROR 18:  "));
    }

    /** A logo.jpg that is no image stops the PDF: the error is shown (in Aviso's nested Looper.loop(), hence the Looper's own thread). */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void logoQueNoEsImagenSeAvisaEnElPDF() throws Exception {
        FrmStart.lshSiPDF = true;
        Intent i = liquidacionDeUnaLinea();
        // A logo.jpg holding plain text is put where the PDF code looks for it, in MiBaseDeDatos
        // under the external files directory.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/MiBaseDeDatos/");
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, "logo.jpg"))) {
            o.write("no es una imagen".getBytes("US-ASCII"));
        }
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> Robolectric.buildActivity(FrmImpriLiquida.class, i).setup().get().findViewById(R.id.imgmail).performClick());
        String cAviso = "";
        // Polls the latest alert dialog until its message names logo.jpg, at most 100 rounds of
        // 100 ms.
        for (int n = 0; n < 100 && !cAviso.contains("logo.jpg"); n++) {
            Thread.sleep(100);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null) cAviso = String.valueOf(shadowOf(d).getMessage());
        }
        assertTrue(cAviso, cAviso.contains("logo.jpg"));
    }

}
