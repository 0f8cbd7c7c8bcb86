/*
 * Drives the article consultation activities under Robolectric against a real GestorBD database
 * opened on the application context. Each test seeds tables through ins or img and starts
 * FrmGaleria or FrmInfoArt with the intent extras those screens read. It then checks the view
 * tree, the next started intent, or the PDF that FrmImpriFichaCata writes. fichaEnPdf and
 * fichaAlCorreo take a card's print intent on to FrmImpriFichaCata, press its mail button and wait
 * on the main looper until the e-mail form appears.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** The article consultation screens: pictures, the article card. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasArticuloTest {
    /**
     * Article codes are stored in their LPAD form of 15, while the intents below pass the short
     * "A1", so the screens are expected to match the two.
     */
    static final String A1 = MdShared.LPAD("A1", 15);
    private Context ctx;
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        ctx = RuntimeEnvironment.getApplication();
        // The licence preference is written with commit, which stores it synchronously, before
        // GestorBD is built and before any screen reads it.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L6").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        helper.close();
    }

    /**
     * Takes alternating column names and values. Integer and Float values are put with their own
     * type and anything else is cast to String, so a Double or Long value throws
     * ClassCastException and an odd count of arguments throws ArrayIndexOutOfBoundsException. The
     * result of insert is not checked, so a rejected row only shows up later as a failing
     * assertion.
     */
    void ins(String tabla, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) v.put((String) kv[i], (Integer) kv[i + 1]);
            else if (kv[i + 1] instanceof Float) v.put((String) kv[i], (Float) kv[i + 1]);
            else v.put((String) kv[i], (String) kv[i + 1]);
        }
        db.insert(tabla, null, v);
    }

    /**
     * Adds one ARTIMG picture row from its code, presentation, family, file name and default flag.
     */
    void img(String cCod, int iPres, int iFam, String cFich, String cPredet) {
        ContentValues v = new ContentValues();
        v.put("fcArtImgCod", cCod);
        v.put("fiArtImgPrese", iPres);
        v.put("fiArtImgFam", iFam);
        v.put("fcArtImgFich", cFich);
        v.put("fcArtImgPredet", cPredet);
        db.insert("ARTIMG", null, v);
    }

    @Test
    public void galeriaDelArticuloYDelLote() {
        // Presentation 1 of A1 gets two pictures and presentation 2 gets one, so the count of 2
        // below shows the gallery keeps only the requested presentation.
        img(A1, 1, 3, "a1b.jpg", "0");
        img(A1, 1, 3, "a1.jpg", "1");
        img(A1, 2, 3, "a1p2.jpg", "1");
        // The lot's picture is stored under the code 42 padded by LPAD, with presentation 0 and
        // family 10000; opening with CodigoLote 42 is expected to find this row alone.
        img(MdShared.LPAD("42", 15), 0, 10000, "lote42.jpg", "1");
        FrmGaleria a = Robolectric.buildActivity(FrmGaleria.class, new Intent(ctx, FrmGaleria.class)
                .putExtra("ARTICULOS", "A1").putExtra("Presentacion", 1)).setup().get();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
        a = Robolectric.buildActivity(FrmGaleria.class, new Intent(ctx, FrmGaleria.class).putExtra("CodigoLote", 42)).setup().get();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The lot number is shown padded to six digits, 42 as 000042, next to the picture count.
        assertTrue(ConsultasClienteTest.pantalla(a).contains("Lote 000042  (1 imagenes)"));
    }

    @Test
    public void fichaDelArticuloConLasTarifasDelAgente() throws Exception {
        // fiGenDeciPre 2 makes prices show with two decimals, so the tariff 1.1 shows as 1.10.
        ins("GENERAL", "fiGenCod", 1, "fiGenAge", 3, "fiGenDeciPre", 2, "fiGenDeciCan", 0, "fiGenAgCsm", 1);
        // With this option string for agent 3, the card is expected to list tariffs 1 and 2 only:
        // tariff 3 (0.9) is absent from the text, and plAgeTar3 is false in the print intent.
        ins("AGENTES", "fiAgeCod", 3, "fcAgeVAR", "00000000000000" + "110000");
        ins("AGRUPACIONES", "fiAgrCodigo", 1, "fcAgrNombre", "Botella");
        ins("ARTICULOS", "fcArtCodigo", A1, "fiArtPrese", 1, "fcArtDes", "AGUA", "fiArtFam", 4, "fiArtMar", 5,
                "fdArtTar1", 1.25f, "fdArtTar2", 1.1f, "fdArtTar3", 0.9f, "fdArtUndCom", 6f, "fiArtSituacion", 1, "fiArtTiva", 2);
        ins("FAMILIAS", "fiFamCod", 4, "fcFamNom", "BEBIDAS");
        ins("MARCAS", "fiMarCodigo", 5, "fcMarDescripcion", "FONT");
        ins("IVAS", "fiIvaCod", 2, "fdIvaIva", 10f);
        FrmInfoArt a = Robolectric.buildActivity(FrmInfoArt.class, new Intent(ctx, FrmInfoArt.class)
                .putExtra("ARTICULOS", "A1").putExtra("Presentacion", 1)).setup().get();
        String s = ConsultasClienteTest.pantalla(a);
        assertTrue(s, s.contains("A1 / 001\nAGUA\nAsignaciones\n4 - BEBIDAS\n5 - FONT\nAgrupaciones\nUnd.Com\n6\nBotella\nUnd.Log\nXX\nBotella"));
        assertTrue(s, s.contains("Tarifa 1: 1.25\nTarifa 2: 1.10\nSituación\nActivo\nTipo IVA\nTipo 2: 10.00 %"));
        // Printing starts FrmImpriFichaCata with the card's values as extras, and fichaEnPdf then
        // builds that activity from the same intent to get the PDF.
        a.findViewById(R.id.btnImprimir).performClick();
        Intent i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(FrmImpriFichaCata.class.getName(), i.getComponent().getClassName());
        assertEquals("AGUA", i.getStringExtra("tvDes"));
        String pdf = fichaEnPdf(i);
        // The last check makes sure the tariff line does not repeat its label, as in "Tarifa 1:
        // Tarifa".
        assertTrue(pdf, pdf.contains("Tarifa 1: 1.25") && pdf.contains("Tarifa 2: 1.10") && !pdf.contains("Tarifa 1: Tarifa"));
        assertTrue(i.getBooleanExtra("plAgeTar2", false) && !i.getBooleanExtra("plAgeTar3", true));
        // The technical sheet intent carries the padded code and the article's family 4, not the
        // short code from the card's own intent.
        a.findViewById(R.id.btnFichaTecnica).performClick();
        i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(A1, i.getStringExtra("Art"));
        assertEquals(4, i.getIntExtra("Fam", 0));
    }

    @Test
    public void laFichaEnPdfSinAgenteLlevaLaCabecera() throws Exception {
        // Agent 0 and no AGENTES row: the PDF header is still expected, with the agent number 0.
        ins("GENERAL", "fiGenCod", 1, "fiGenAge", 0, "fiGenDeciPre", 2, "fiGenDeciCan", 0);
        ins("ARTICULOS", "fcArtCodigo", A1, "fiArtPrese", 1, "fcArtDes", "AGUA", "fiArtSituacion", 1);
        FrmInfoArt a = Robolectric.buildActivity(FrmInfoArt.class, new Intent(ctx, FrmInfoArt.class)
                .putExtra("ARTICULOS", "A1").putExtra("Presentacion", 1)).setup().get();
        a.findViewById(R.id.btnImprimir).performClick();
        String pdf = fichaEnPdf(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        assertTrue(pdf, pdf.contains("AGUA") && pdf.contains("Agente:   0"));
    }

    /** A logo.jpg the PDF library does not read (saved as WebP): making the card's PDF shows the error. */
    @Test
    public void laFichaConUnLogoQueNoSeLeeAvisaDelError() throws Exception {
        ins("GENERAL", "fiGenCod", 1, "fiGenAge", 0, "fiGenDeciPre", 2, "fiGenDeciCan", 0);
        ins("ARTICULOS", "fcArtCodigo", A1, "fiArtPrese", 1, "fcArtDes", "AGUA", "fiArtSituacion", 1);
        // The logo goes in the same MiBaseDeDatos folder under the external files directory where
        // the card's PDF is written.
        java.io.File dir = new java.io.File(ctx.getExternalFilesDir(null), "MiBaseDeDatos");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "logo.jpg").toPath(), "RIFF\0\0\0\0WEBPVP8 ".getBytes());
        FrmInfoArt a = Robolectric.buildActivity(FrmInfoArt.class, new Intent(ctx, FrmInfoArt.class)
                .putExtra("ARTICULOS", "A1").putExtra("Presentacion", 1)).setup().get();
        a.findViewById(R.id.btnImprimir).performClick();
        fichaAlCorreo(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        // Robolectric keeps the latest alert dialog shown, so the message read here is the one
        // raised while the PDF was being built.
        String s = org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(s, s.contains("logo.jpg") && s.contains("not a recognized imageformat"));
    }

    /** FrmImpriFichaCata, opened with i, makes its PDF for the e-mail: the screen, once the e-mail form shows. */
    private static android.app.Activity fichaAlCorreo(Intent i) throws Exception {
        android.app.Activity f = Robolectric.buildActivity(FrmImpriFichaCata.class, i).setup().get();
        f.findViewById(R.id.imgmail).performClick();
        // Polls up to 100 times, 100 ms apart, for about ten seconds, and idles the main looper
        // each time so work posted back to the main thread runs. The method returns after the loop
        // whether or not the form became visible.
        for (int x = 0; x < 100 && f.findViewById(R.id.lyEmail).getVisibility() != android.view.View.VISIBLE; x++) {
            Thread.sleep(100);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return f;
    }

    /** FrmImpriFichaCata, opened with i, makes its PDF for the e-mail: the text of the PDF's first page. */
    private static String fichaEnPdf(Intent i) throws Exception {
        android.app.Activity f = fichaAlCorreo(i);
        // The file name carries today's date as yyyy_MM_dd, so the reader opens the PDF written on
        // the same day as this run.
        com.itextpdf.text.pdf.PdfReader r = new com.itextpdf.text.pdf.PdfReader(f.getExternalFilesDir(null) + "/MiBaseDeDatos/FichaCatalogo-"
                + new java.text.SimpleDateFormat("yyyy_MM_dd").format(new java.util.Date()) + ".pdf");
        String pdf = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(r, 1);
        r.close();
        return pdf;
    }
}
