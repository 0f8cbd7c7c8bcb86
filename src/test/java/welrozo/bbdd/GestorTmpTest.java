package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import welrozo.app.FrmImpriEntInv;
import welrozo.app.FrmStart;
import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.beans.TmpONE;
import welrozo.beans.TmpXma;

/** The scratch tables as the screens fill and empty them during one operation. */
@RunWith(RobolectricTestRunner.class)
public class GestorTmpTest {
    private GestorBD helper;
    private SQLiteDatabase db;
    private final String ART = MdShared.LPAD("A1", 15);

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "T9").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        FrmStart.lshSiPDF = false;
        helper.close();
    }

    private float uno(String cQuery) {
        Cursor c = db.rawQuery(cQuery, null);
        float d = c.moveToFirst() ? c.getFloat(0) : -1;
        c.close();
        return d;
    }

    /** DialogoEAN: a scanned lot row is completed field by field, then counted as picked stock. */
    @Test
    public void loteEnCursoSeCompletaYCuenta() {
        GestorTmpONE one = new GestorTmpONE(db);
        assertTrue(one.Vacio());
        assertEquals(0, one.UltimoID());
        int i = one.siguienteID();
        db.execSQL("INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, "
                + "fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) "
                + "VALUES (" + i + ",'',0,'','','','','','','','',0,0,0,'U')");
        one.RegrabaART(i, ART, 2);
        one.RegrabaLOTE(i, "L7");
        one.RegrabaFCAD(i, "261231");
        one.RegrabaCAN(i, 2.5f);
        one.RegrabaUND(i, 3);
        TmpONE o = one.leeInd(i);
        assertEquals(ART, o.getCodArt());
        assertEquals(MdShared.LoteBD("L7", 20), o.getLote());
        assertEquals("261231", o.getFecCad());
        assertEquals(2.5f, o.getCan(), 0);
        // A second row of the same lot: what is held is the sum, found with the lot trimmed.
        db.execSQL("INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONELote, fdONECan, fiONEUnd) VALUES (?,?,2,?,1.5,1)",
                new Object[]{one.siguienteID(), ART, MdShared.LoteBD("L7", 20)});
        o = one.leeTmpONE("A1", 2, " L7 ");
        assertEquals(4f, o.getCan(), 0);
        assertEquals(4, o.getUnd());
        assertNull(one.leeTmpONE("A1", 2, "L8"));
        one.Acerado();
        assertTrue(one.Vacio());
    }

    /**
     * FrmRecarga/FrmXm: what a line lacks (TmpXma) is covered by lots (TmpXml); an interrupted
     * assignment is kept and taken up again over what is lacking then.
     */
    @Test
    public void lotesAsignadosCubrenLoQueFalta() {
        GestorTmpXma xma = new GestorTmpXma(db);
        GestorTmpXml xml = new GestorTmpXml(db);
        db.execSQL("INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES (?,?,1,4,10,10)",
                new Object[]{xma.siguienteID(), ART});
        // One lot of 6 is assigned twice (3 + 3) and numbered 1 within the article.
        assertFalse(xml.HayLote(ART, 1, "L1"));
        assertEquals(1, xml.NumLineaXml(ART, 1));
        db.execSQL("INSERT INTO TmpXml(fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlUnd, fdXmlCan, fcXmlLote, fdXmlSin) "
                + "VALUES (?,?,1,1,1,3,'L1',3)", new Object[]{xml.siguienteID(), ART});
        xml.ReGrabaXmlTrz(ART, 1, 1, 3, "L1", 3, 2);
        assertEquals(6f, xml.leeTmpxml("A1", 1, "L1").getCan(), 0);
        assertEquals(2, xml.NumLineaXml(ART, 1));
        xma.ReGrabaXma(ART, 1, 2, 4, 4, 2);
        assertEquals(4f, xma.Lee(ART, 1).getCan(), 0);

        // Aborted: the lots are kept; the next check rebuilds both tables from the lines.
        xml.GuardaCopiaX(2);
        assertTrue(xml.HayCopia());
        xma.Acerado();
        xml.Acerado();
        db.execSQL("INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES (1,?,1,4,10,10)",
                new Object[]{ART});
        xml.Recupera(2);
        xml.AceraCopia();
        assertFalse(xml.HayCopia());
        TmpXma o = xma.Lee(ART, 1);
        assertEquals(4f, o.getCan(), 0);
        assertEquals(2f, o.getUnd(), 0);
        assertEquals(6f, xml.leeTmpxml(ART, 1, "L1").getCan(), 0);
        // Covering the rest takes the article off; the load's own list (TmpXma2) is separate.
        db.execSQL("INSERT INTO TmpXma2(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES (1,?,1,0,5,0)",
                new Object[]{ART});
        xma.AnulaXma(ART, 1);
        assertNull(xma.Lee(ART, 1));
        assertEquals(5f, xma.Lee2(ART, 1).getCan(), 0);
        xma.BorrarNOpendientes(ART, 1);
        assertNull(xma.Lee2(ART, 1));
    }

    /** FrmLinTramo, FrmLinOfe, FrmDtoMercancia: articles added by promotions and goods discounts. */
    @Test
    public void articulosDeOfertasYRegalos() {
        GestorTmpNew tmp = new GestorTmpNew(db);
        tmp.GrabaTmp(tmp.siguienteID(), 12, "P", "(P-PROM)Uno", "", ART, 1, 0, 0, 2);
        tmp.GrabaTmp(tmp.siguienteID(), 12, "P", "(P-PROM)Dos", "", ART, 2, 0, 0, 1);
        assertEquals(2, tmp.lee12(12));
        tmp.Borrar(12, "P", ART, 2);
        assertNull(tmp.leePlus(12, "P", ART, 2));
        assertEquals(1, tmp.lee12(12));
        // One row per offer key: a second write rewrites it.
        tmp.GrabaTmp(tmp.siguienteID(), 3, "O", "(A-OBSQ)X", "OF1", ART, 1, 4, 1, 1);
        tmp.ReGrabaTmp(tmp.lee(3, "O", "OF1").getiInd(), 3, "O", "(A-OBSQ)X", "OF1", ART, 5, 4, 2, 3);
        assertEquals(5, tmp.lee(3, "O", "OF1").getiPres());
        assertEquals(2, tmp.lee(3, "O", "OF1").getiSul());
        // Goods discount: FrmDtoMercancia sums column 9 x column 10.
        tmp.GrabaTmpDtoMer(tmp.siguienteID(), 17, "17", "D", "DtoMer", ART, 1, 0, 0, 3, 1.5f);
        tmp.GrabaTmpDtoMer(tmp.siguienteID(), 17, "17", "D", "DtoMer", ART, 2, 0, 0, 2, 2.25f);
        assertEquals(2, tmp.lee17(17));
        assertEquals(9f, uno("SELECT SUM(fdTmpCan * fdTmpPrecio) FROM TmpNewArt WHERE fiTmpTip = 17"), 0.001);
        tmp.BorrarART(17, ART, 2);
        assertEquals(1, tmp.lee17(17));
        tmp.Acerado(12);
        assertEquals(0, tmp.lee12(12));
        assertEquals(1, tmp.lee17(17));
    }

    /** FrmAgruPromLin: default choice of a grouping and the checks on its quantities. */
    @Test
    public void agrupacionPromocional() {
        String cIns = "INSERT INTO AGPROMOSLINS(FCAGPLSAGRUPACION, fcAgPLsTipoLinea, fiAgPLsLinea, fiAgPLsSublinea, "
                + "fcAgPLsTipoCodigo, fcAgPLsCodigo, fiAgPLsPrese, fcAgPLsTipCan, fdAgPLsCantidad, fdAgPLsCanObli, "
                + "fdAgPLsCanMax, fcAgPLsTdt, fdAgPLsDto) VALUES ('AG1',?,?,?,?,?,?,'U',?,?,0,'%',0)";
        db.execSQL(cIns, new Object[]{"V", 1, 1, "ART", "A1", 1, 6, 0});
        db.execSQL(cIns, new Object[]{"V", 2, 1, "FAM", "7", 0, 4, 4});
        db.execSQL("INSERT INTO ARTICULOS(fcArtCodigo, fiArtPrese, fiArtFam) VALUES (?,1,7)", new Object[]{MdShared.LPAD("B2", 15)});
        GestorTmpAP ap = new GestorTmpAP(db, null);
        ap.Acerado();
        ap.CargaDef("AG1", 2);
        assertEquals(12f, ap.SumaCanLin("V", 1), 0);
        assertEquals(0f, ap.SumaCanLin("V", 2), 0);
        // The family line is filled by the user with an article of that family.
        ap.ActualizaTmpAP(ap.siguienteID(), "V", 2, 1, MdShared.LPAD("B2", 15), 1, "U", 4, "%", 0, 4);
        assertEquals(4f, ap.SumaCanObliLin("FAM", "V", 2, "B2", 1, "7", 0), 0);
        assertEquals(0f, ap.SumaCanObliLin("FAM", "V", 2, "A1", 1, "7", 0), 0);
        assertEquals(12f, ap.SumaCanObliLin("ART", "V", 1, "A1", 1, "A1", 1), 0);
        GestorTmpART art = new GestorTmpART(db);
        art.GrabaART(1, "V", 2, MdShared.LPAD("B2", 15), 1, 1);
        assertTrue(art.Existe("V", 2, "B2", 1));
        assertFalse(art.Existe("V", 1, "B2", 1));
    }

    /** The present scratch Gestors on the tables' column order (TMPW, TMPIMP). */
    @Test
    public void ordenDeColumnasDeTmpWYTmpImp() {
        GestorTmpW w = new GestorTmpW(db);
        w.ActuW(w.siguienteID(), ART, 1, "AcumRecarga", 2, 0, 0, 0, 0, "1", 1f, 3, 0, 1, 0);
        w.ActuW(w.siguienteID(), ART, 1, "AcumRecarga", 1, 0, 0, 0, 0, "1", 1f, 2, 0, 1, 0);
        assertEquals(5f, uno("SELECT fiWUnd FROM TmpW"), 0);
        assertEquals(3f, uno("SELECT fdWCanVen FROM TmpW"), 0);
        assertEquals(2f, uno("SELECT fdWUndLog FROM TmpW"), 0);
        // FrmImpriEntInv reads the amount of a 22-column print row at position 14.
        new GestorTmpImpInv(db).GrabaTmp("L", 1, "", "", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", 7.25f, 0, 2, "");
        Cursor c = db.rawQuery("SELECT * FROM TmpImp", null);
        c.moveToFirst();
        assertEquals(7.25f, c.getFloat(14), 0);
        c.close();
    }

    /**
     * FrmImpriEntInv with lots broken down (printer 1, PDF): the printers add up fdImpo over every print row, lot
     * rows included, so a lot row carries no amount; the article row holds the amount of its whole quantity.
     */
    @Test
    public void entradaDeInventarioConLotesSoloSumaElImporteDelArticulo() throws Exception {
        entradaDeInventario();
        db.execSQL("INSERT INTO INVENTA (fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan) VALUES (1, ?, 1, 1, 14)", new Object[]{ART});
        db.execSQL("INSERT INTO INVTRZ (fiITrz_Ind, fcTRZCodigo, fiTrzPress, fiTRZNum, fdTRZUnd, fdTRZSinMulti, fdTRZCan, fcTRZLote,"
                + " fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab) VALUES (1, ?, 1, 1, 1, 14, 14, 'L1', '', '', '', '')", new Object[]{ART});
        Activity a = Robolectric.buildActivity(FrmImpriEntInv.class, entradaDeInventarioConLotes()).setup().get();
        a.findViewById(R.id.imgmail).performClick();
        for (int x = 0; x < 100 && Shadows.shadowOf(a).peekNextStartedActivity() == null; x++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // 14 units in 2 groups of 6 and 2 over, at 2.00: 28.00, the lot row's 2 over not added.
        assertEquals(1f, uno("SELECT COUNT(*) FROM TmpImp WHERE fcImpTip = 'L' AND fcImpCond = 'TZ'"), 0);
        assertEquals(28f, uno("SELECT SUM(fdImpo) FROM TmpImp WHERE fcImpTip = 'L'"), 0.001);
    }

    /** FrmImpriEntInv: the Excel button pressed twice; the second sheet holds the article once and its total once. */
    @Test
    public void entradaDeInventarioEnExcelDosVecesNoDuplica() throws Exception {
        entradaDeInventario();
        db.execSQL("INSERT INTO INVENTA (fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan) VALUES (1, ?, 1, 1, 14)", new Object[]{ART});
        Activity a = Robolectric.buildActivity(FrmImpriEntInv.class, entradaDeInventarioConLotes()).setup().get();
        for (int n = 0; n < 2; n++) {
            a.findViewById(R.id.imgExcell).performClick();
            for (int x = 0; x < 100 && ShadowDialog.getLatestDialog().isShowing(); x++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
        try (HSSFWorkbook libro = new HSSFWorkbook(new java.io.FileInputStream(new java.io.File(MdShared.RutaBD(a), "data.xls")))) {
            HSSFSheet hoja = libro.getSheetAt(0);
            // Headings, the article and the total: 14 at 2.00.
            assertEquals(2, hoja.getLastRowNum());
            assertEquals("TOTAL Entrada Inventario", hoja.getRow(2).getCell(0).getStringCellValue());
            assertEquals(28, hoja.getRow(2).getCell(1).getNumericCellValue(), 0.001);
        }
    }

    /**
     * FrmImpriEntInv with no inventory (printer 1, PDF): "no data" is found while loading on the load task's thread
     * and comes back as the screen's notice. That notice waits in AvisoSale's nested Looper.loop() on the main
     * thread, so here the main Looper runs on a thread of its own.
     */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void entradaDeInventarioVaciaSeAvisa() throws Exception {
        entradaDeInventario();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> Robolectric.buildActivity(FrmImpriEntInv.class,
                entradaDeInventarioConLotes()).setup().get().findViewById(R.id.imgmail).performClick());
        TextView tv = null;
        for (int n = 0; n < 100 && tv == null; n++) {
            Thread.sleep(100);
            if (ShadowDialog.getLatestDialog() != null) tv = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj2);
        }
        assertEquals("Listado entrada inventario No existen datos en las acotaciones", tv.getText().toString());
    }

    /** FrmImpriEntInv: a logo.jpg the PDF library does not read (saved as WebP) makes the PDF fail; the error is shown. */
    @Test
    public void entradaDeInventarioConUnLogoQueNoSeLeeAvisaDelError() throws Exception {
        entradaDeInventario();
        db.execSQL("INSERT INTO INVENTA (fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan) VALUES (1, ?, 1, 1, 14)", new Object[]{ART});
        java.io.File logo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "databases/logo.jpg");
        logo.getParentFile().mkdirs();
        java.nio.file.Files.write(logo.toPath(), "RIFF\0\0\0\0WEBPVP8 ".getBytes());
        Activity a = Robolectric.buildActivity(FrmImpriEntInv.class, entradaDeInventarioConLotes()).setup().get();
        a.findViewById(R.id.imgmail).performClick();
        String s = "";
        for (int x = 0; x < 100 && !s.contains("logo.jpg"); x++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != null)
                s = String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertTrue(s, s.contains("not a recognized imageformat"));
    }

    /** Agent 7 on printer 1, lots kept (13th flag of fcGenFun), PDF chosen in the settings; article A1 by 6, at 2.00. */
    private void entradaDeInventario() throws Exception {
        FrmStart.lshSiPDF = true;
        welrozo.app.LiquidacionTest.sinRaices();
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan, fiGenDeciPre, fcGenFun) VALUES (1, 7, 0, 2, '0000000000001')");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fiAgeImpresora, fcAgeLIN, fcAgeVAR, fcAgeNomArt) VALUES (7, 'ANA', 1, ?, ?, '0')",
                new Object[]{MdShared.Repite("0", 60), MdShared.Repite("0", 60)});
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTipArt, fdArtMult, fdArtTar1)"
                + " VALUES (?, 1, 'AGUA', '', '1', 6, 2)", new Object[]{ART});
    }

    /** The listing as FrmAcotaInvEnt asks for it: by code, valued at tariff 1, grouped by consumption, lots shown, every column. */
    private static Intent entradaDeInventarioConLotes() {
        return new Intent(RuntimeEnvironment.getApplication(), FrmImpriEntInv.class).putExtra("Ord", "1").putExtra("Val", "Tarifa-1")
                .putExtra("Agru", "Consumo").putExtra("TRZ", "1").putExtra("Camp", "11111111");
    }
}
