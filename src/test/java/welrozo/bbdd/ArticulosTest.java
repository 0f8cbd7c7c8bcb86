/*
 * Robolectric tests that seed the application's SQLite database with raw rows and check the
 * look-ups made by the article, family, waste, lot and supplier managers. Before each test, abre
 * stores a licence preference, then builds GestorBD and opens a writable database. Each test fills
 * tables through ins and builds its managers on that shared db. After each test, cierra closes the
 * helper. The assertions show that codes may be passed bare or padded and presentations as "7" or
 * "007".
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import welrozo.adapters.AdaptarorExpandible;
import welrozo.beans.Articulo;
import welrozo.beans.Familias;
import welrozo.beans.MdShared;

/** Article look-ups as the sales, stock and catalogue screens make them. */
@RunWith(RobolectricTestRunner.class)
public class ArticulosTest {
    /**
     * The article code as stored in fcArtCodigo, padded to 15 by MdShared.LPAD; tests also pass
     * the bare "A1" or a 10-padded form to the managers.
     */
    static final String A1 = MdShared.LPAD("A1", 15);
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the licence value is already stored when the helper is
        // constructed on the next line.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L6").commit();
        helper = new GestorBD(ctx);
        // Every manager in a test shares this handle, so rows written by ins are visible to all of
        // them.
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        // Closes the helper after each test; the next test gets a new helper and handle from abre.
        helper.close();
    }

    /** Inserts one row from column/value pairs. */
    static void ins(SQLiteDatabase db, String tabla, Object... kv) {
        // kv alternates column name and value, so it must have an even length or kv[i + 1] throws.
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            Object o = kv[i + 1];
            // Only Integer and Float get typed puts; any other non-null value, such as a Double
            // literal, fails the String cast, which is why floats carry the f suffix.
            if (o instanceof Integer) v.put((String) kv[i], (Integer) o);
            else if (o instanceof Float) v.put((String) kv[i], (Float) o);
            else v.put((String) kv[i], (String) o);
        }
        // The insert result is ignored, so a misspelled column leaves the row out without failing
        // here.
        db.insert(tabla, null, v);
    }

    @Test
    public void articuloPorCodigoYPresentacionComoLoTecleanLasPantallas() {
        // The presentation 7 row carries every field asserted below; the presentation 0 row adds a
        // second variant of the same code.
        ins(db, "ARTICULOS", "fcArtCodigo", A1, "fiArtPrese", 7, "fcArtDes", "AGUA", "fdArtTar1", 1.25f,
                "fdArtTar3", 0.9f, "fcArtTrz", "1", "fcArtVarios", "0", "fdArtTara", 0.1f, "fcArtVarTara", "K",
                "fcArtMaxUV", "12", "fiArtSituacion", 2, "fdArtRentabilidad", 15f);
        ins(db, "ARTICULOS", "fcArtCodigo", A1, "fiArtPrese", 0, "fcArtDes", "AGUA CAJA", "fcArtVarios", "");
        ins(db, "ARTICULOS", "fcArtCodigo", MdShared.LPAD("B2", 15), "fiArtPrese", 0, "fcArtDes", "PAN");
        GestorArt art = new GestorArt(db);

        // Typed bare, padded to 10 (TienePrese callers) or padded to 15; presentation "007" or "7".
        Articulo a = art.leeArt("A1", "007", true);
        // The padded stored code comes back even though the bare code was passed.
        assertEquals(A1, a.getCodigo());
        assertEquals(1.25f, a.getTar1(), 0f);
        assertEquals(0.9f, a.getTar3(), 0f);
        assertEquals("12", a.getMaxUV());
        // This finds the same row through the 10-padded code and "7", but with false as the last
        // argument no MaxUV is returned.
        assertEquals("", art.leeArt(MdShared.LPAD("A1", 10), "7", false).getMaxUV());
        // There is no presentation 5, so the result is null, while leeDescripcion gives "" for a
        // missing presentation.
        assertNull(art.leeArt("A1", "005", true));
        assertEquals("AGUA CAJA", art.leeArti(A1, 0).getDes());
        assertEquals("", art.leeDescripcion("A1", 9));

        assertTrue(art.TienePrese(MdShared.LPAD("A1", 10)));
        // B2 is passed unpadded and has only a presentation 0 row.
        assertFalse(art.TienePrese("B2"));
        assertTrue(art.Existe("A1", "000"));
        assertTrue(art.HayArtTRZ("A1", 7));
        // Traceability is "1" only on the presentation 7 row.
        assertFalse(art.HayArtTRZ("A1", 0));
        // Stock control: first character of fcArtVarios, blank counts as controlled.
        assertFalse(art.TieneGestInventario("A1", 7));
        // The presentation 0 row has an empty fcArtVarios, which counts as controlled; the "0" on
        // row 7 does not.
        assertTrue(art.TieneGestInventario("A1", 0));
        assertEquals(2, art.SituacionArt("A1", 7));
        assertEquals(15f, art.ArtRentabilidad("A1", 7), 0f);

        Articulo env = art.leeArtEnva("A1", "007");
        assertEquals(0.1f, env.getTara(), 0f);
        assertEquals("K", env.getVArTara());
        // Returned articles keep the description and quantity of the document.
        Articulo dev = art.leeArticulos(A1, "7", "DEVUELTO", 3f);
        assertEquals("DEVUELTO", dev.getDes());
        assertEquals(3f, dev.getdCantVend(), 0f);
    }

    @Test
    public void imagenesClasesProvisionesYReservas() {
        ins(db, "ARTICULOS", "fcArtCodigo", A1, "fiArtPrese", 7, "fcArtDes", "AGUA");
        ins(db, "ARTIMG", "fcArtImgCod", A1, "fiArtImgPrese", 7, "fcArtImgFich", "a1b.jpg", "fcArtImgPredet", "0");
        // Only this image is flagged as the default, so it wins over a1b.jpg for the same article
        // and presentation.
        ins(db, "ARTIMG", "fcArtImgCod", A1, "fiArtImgPrese", 7, "fcArtImgFich", "a1.jpg", "fcArtImgPredet", "1");
        ins(db, "VINCLASES", "fcVClaTipo", "ART", "fcVClaCodigo", A1, "fiVClaMas", 1000, "fcVClaClase", "OFE1    ");
        ins(db, "VINCLASES", "fcVClaTipo", "ART", "fcVClaCodigo", A1, "fiVClaMas", 7, "fcVClaClase", "VER     ");
        // Presentation 3 matches neither 7 nor 1000, so NO must stay out of the results below.
        ins(db, "VINCLASES", "fcVClaTipo", "ART", "fcVClaCodigo", A1, "fiVClaMas", 3, "fcVClaClase", "NO      ");
        ins(db, "PROVISIONES", "fcPrvsCli", "C1", "fiPrvsDE", 0, "fcPrvsArt", A1, "fiPrvsPress", 7, "fiPrvsEje", 2024,
                "fcPrvsSer", "A", "fiPrvsCen", 1, "fiPrvsTer", 2, "fdPrvsNum", 15f, "fcPrvsDocum", "D1",
                "fdPrvsCan", 10f, "fdPrvsCanS", 7f, "fiPrvsUnd", 5, "fiPrvsUndS", 1);
        // The client is stored padded to 10 here but bare in PROVISIONES; both are found with
        // "C1".
        ins(db, "RESERVAS", "fiRes_Ind", 1, "fcResCliente", MdShared.LPAD("C1", 10), "fiResDirEnvio", 0,
                "fcResArticulo", A1, "fiResPresentacion", 7, "fcResFecha", "20/05/2024", "fdResCantidad", 4f,
                "fdResPrecio", 0.8f);
        GestorArt art = new GestorArt(db);

        assertEquals("a1.jpg", art.LeeIMGPredeterminada("A1", "7"));
        assertTrue(art.TieneIMG("A1", "007"));
        assertFalse(art.TieneIMG("A1", "000"));

        // Classes for the presentation and for all of them (1000), searched as "clase;".
        String cBuscar = art.ClasesArtStringBuscar(art.ClasesART(A1, 7));
        assertTrue(cBuscar.contains("OFE1;") && cBuscar.contains("VER;") && !cBuscar.contains("NO;"));
        // This is 16 characters: two linked classes, OFE1 and VER, each kept at its stored width
        // of 8 (2 × 8).
        assertEquals(16, art.ClasesArtString(art.ClasesART(A1, 7)).length());
        assertTrue(art.TieneClase(A1, 7, "OFE1"));
        assertFalse(art.TieneClase(A1, 7, "NO"));

        // One provision: field 6 is the quantity still to serve (10 - 7), as the line dialog reads it.
        String[] prov = art.Provision("C1", 0, A1, 7).split("\t");
        assertEquals(1, MdShared.StringToInteger(prov[0]));
        assertEquals(3f, MdShared.StringToFloat(prov[6]), 0f);
        // A client with no provision yields an empty string rather than null.
        assertEquals("", art.Provision("C2", 0, A1, 7));

        Articulo res = art.DatosReserva("C1", 0, A1, 7);
        assertEquals(4f, res.getdReservaCantidad(), 0f);
        assertEquals(0.8f, res.getdReservaPrecio(), 0f);
        // No reservation exists for presentation 0.
        assertNull(art.DatosReserva("C1", 0, A1, 0));
        assertTrue(art.TieneReservas("C1", 0).contains("A1/007 AGUA"));
        // TieneReservas filters by delivery address, and address 1 has none.
        assertEquals("", art.TieneReservas("C1", 1));
    }

    @Test
    public void catalogoResiduosLotesYProveedores() {
        ins(db, "FAMILIAS", "fiFamCod", 12, "fiFamDiv", 1, "fcFamNom", "BEBIDAS");
        ins(db, "SUBFAMILIAS", "fiSFamCod", 12, "fiSSubfCod", 3, "fcSFNom", "AGUAS");
        ins(db, "DIVISIONES", "fiDivCod", 1, "fcInlNom", "ALIMENTACION");
        ins(db, "GRUPOSTR", "fiGTRGrupo", 4, "fcGTRTipo", "2", "fdGTRImporte", 0.05f);
        ins(db, "ARTIDAT", "fcDATCod", A1, "fiDATPres", 7, "fdDATCan", 30f, "fdDATPreU", 1.1f);
        ins(db, "LOTESPROM", "fiLPNum", 42, "fcLPNom", "LOTE VERANO");
        // The lot image lives in ARTIMG under the lot number as the six-digit code "000042" with
        // fiArtImgFam 10000, which ImagenLote(42) finds.
        ins(db, "ARTIMG", "fcArtImgCod", "000042", "fiArtImgFam", 10000, "fcArtImgFich", "lote42.jpg");
        ins(db, "NEARTICULOS", "fcNEArtProv", "P1", "fcNEArtCod", A1, "fiNEArtPres", 7);

        assertEquals("BEBIDAS", new GestorFamilia(db).leeFam(12, 1).getFcFamNom());
        // Family 12 exists only in division 1, so division 2 gives null.
        assertNull(new GestorFamilia(db).leeFam(12, 2));
        // leeSubf takes the subfamily first and the family second, the reverse of the column order
        // inserted above.
        assertEquals("AGUAS", new GestorSubFam(db).leeSubf(3, 12).getFcSFNom());
        assertEquals("ALIMENTACION", new GestorDivisiones(db).leeDiv(1).getFcInlNom());
        assertEquals(0.05f, new GestorResiduos(db).leeGrupoTR(4).getImporte(), 0f);
        assertNull(new GestorResiduos(db).leeGrupoTR(5));
        assertEquals(1.1f, new GestorArtiDat(db).leer(A1, "007").getdPreU(), 0f);
        GestorLotProm lot = new GestorLotProm(db);
        assertEquals("LOTE VERANO", lot.DescripcionLote(42));
        assertEquals("lote42.jpg", lot.ImagenLote(42));
        assertEquals("", lot.ImagenLote(43));
        // VinculadoProd returns 1 for a linked supplier and 0 for one without a row.
        assertEquals(1, new GestorNEArt(db).VinculadoProd("P1", A1, "7"));
        assertEquals(0, new GestorNEArt(db).VinculadoProd("P2", A1, "7"));

        // A catalogue family that was never given subfamilies expands to none.
        ArrayList<Familias> fams = new ArrayList<Familias>();
        fams.add(new Familias(-1, 1, "Sin Familia"));
        // The cast selects the Activity overload; a null activity does not prevent the count from
        // being taken.
        assertEquals(0, new AdaptarorExpandible((Activity) null, fams).getChildrenCount(0));
    }
}
