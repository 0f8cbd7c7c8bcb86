/*
 * Checks the Gestors for lots, recharge lines and headers, regularisation and inventory lots, the
 * inventory count, pre-loads and circulation delivery notes on a GestorBD database. Rows are
 * seeded with raw SQL or through the lote helper. The assertions pin how each Gestor numbers the
 * next line or identifier, tells whether rows exist, works out what a line still lacks, and finds
 * the stock a route sheet leaves. Article A1 is stored padded to 15 by MdShared.LPAD, and some
 * readers are given the bare code yet still find the padded row.
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrozo.beans.Inventa;
import welrozo.beans.MdShared;
import welrozo.beans.TmpByRef;
import welrozo.beans.TrasLin;

/** Lots per line and article, and the loads, pre-loads, counts and delivery notes they belong to. */
@RunWith(RobolectricTestRunner.class)
public class LotesYCargasTest {
    private GestorBD helper;
    private SQLiteDatabase db;
    private final String art = MdShared.LPAD("A1", 15);

    @Before
    public void abre() {
        helper = new GestorBD(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        helper.close();
    }

    private void lote(String cTabla, int iCod, int iLin, int iNum, float dCan, float dUnd, String cLote) {
        String p = cTabla.equals("TrasLinTRZ") ? "Trzl" : "Trzu";
        db.execSQL("INSERT INTO " + cTabla + " (fi" + p + "Cod, fi" + p + "Lin, fi" + p + "Num, fd" + p + "Und, fd" + p
                + "SinMulti, fd" + p + "Can, fc" + p + "Lote) VALUES (?, ?, ?, ?, 0, ?, ?)",
                new Object[]{iCod, iLin, iNum, dUnd, dCan, MdShared.LPAD(cLote, 20)});
    }

    @Test
    public void losLotesDeUnaLineaDeRecargaSeNumeranYDicenLoQueFalta() {
        GestorTrasLinTRZ trz = new GestorTrasLinTRZ(db);
        assertEquals(1, trz.LineaNEXT(5, 1));
        lote("TrasLinTRZ", 5, 1, 1, 6, 2, "L1");
        lote("TrasLinTRZ", 5, 2, 1, 9, 0, "L9");
        assertEquals(2, trz.LineaNEXT(5, 1));
        assertTrue(trz.HayTRZ(5, 1));
        // Against a quantity of 10 and 3 units, lot L1 covers 6 and 2, so the line is incomplete
        // and lacks 10 − 6 = 4 in quantity and 3 − 2 = 1 in units.
        TmpByRef r = trz.LineaTRZCompleta(5, 1, 10, 3, 1, "1", 1, "0");
        assertFalse(r.islValor1());
        assertEquals(4f, r.getdValor1(), 0.001);
        assertEquals(1f, r.getdValor2(), 0.001);
        lote("TrasLinTRZ", 5, 1, 2, 4, 0, "L2");
        // L2 adds 4, so 6 + 4 = 10 covers the quantity; with "0" as the last argument, units are
        // not required.
        assertTrue(trz.LineaTRZCompleta(5, 1, 10, 3, 1, "1", 1, "0").islValor1());
        // An article that manages units also needs the units covered.
        assertFalse(trz.LineaTRZCompleta(5, 1, 10, 3, 1, "1", 1, "1").islValor1());
        // A blocked lot of the line is named; the other line's lots do not count.
        assertEquals("", trz.LoteBloqueado(5, 1, art, 1));
        db.execSQL("INSERT INTO Bloqueo (fcBloArt, fiBloPres, fcBloLote, fcBloBloqueado) VALUES (?, 1, ?, '1')",
                new Object[]{art, MdShared.LPAD("L2", 20)});
        // The blocked lot is stored padded to 20 and is named back trimmed, as "L2".
        assertEquals("L2", trz.LoteBloqueado(5, 1, art, 1));
        trz.AnulaLinea(5, 1);
        assertFalse(trz.HayTRZ(5, 1));
        assertTrue(trz.HayTRZ(5, 2));
    }

    @Test
    public void losLotesDeRegularizacionEInventarioSeLlevanPorLineaYArticulo() {
        GestorReguLinTRZ regu = new GestorReguLinTRZ(db);
        // Here the code is 0 and LineaNEXT takes only the line, numbering the two lots 1 and then
        // 2.
        lote("ReguLinTRZ", 0, 3, regu.LineaNEXT(3), 2, 0, "L1");
        lote("ReguLinTRZ", 0, 3, regu.LineaNEXT(3), 3, 0, "L2");
        assertEquals(3, regu.LineaNEXT(3));
        // Lots of 2 and 3 make 5, which equals the quantity given, so the line is complete.
        assertTrue(regu.LineaTRZCompleta(3, 5, 0, 0, "1", 1, "0").islValor1());
        regu.AnulaLinea(3);
        assertFalse(regu.HayTRZ(3));

        GestorInventaTRZ inv = new GestorInventaTRZ(db);
        db.execSQL("INSERT INTO InvTRZ (fiITrz_Ind, fcTRZCodigo, fiTrzPress, fiTRZNum) VALUES (?, ?, 1, ?)",
                new Object[]{inv.siguienteID(), art, inv.LineaNEXT(art, 1)});
        // Inventory lots are numbered per article and presentation: presentation 1 now has 2 next,
        // while presentation 2 still starts at 1.
        assertEquals(2, inv.LineaNEXT(art, 1));
        assertEquals(1, inv.LineaNEXT(art, 2));
        assertTrue(inv.HayTRZ(art, 1));
        assertFalse(inv.HayTRZ(art, 2));
    }

    @Test
    public void elInventarioGuardaLoContadoYLaMarcaDeContado() {
        GestorInventa inv = new GestorInventa(db, RuntimeEnvironment.getApplication());
        assertNull(inv.ExisteLin(art, 1));
        // The new row is read back with quantity 12.5, units 2 and the counted mark at 0.
        inv.InsertInventa(art, 1, 2, 12.5f, "01/02/2024", 2, 0);
        Inventa o = inv.ExisteLin(art, 1);
        assertEquals(12.5f, o.getdCan(), 0);
        assertEquals(2f, o.getdUnd(), 0);
        assertEquals(0, o.getiSiInventa());
        // Sets the counted mark to 1 and leaves the stored date unchanged; leeInventa then finds
        // the row from the bare "A1".
        inv.UpdateInventa(1, art, 1);
        o = inv.leeInventa("A1", 1);
        assertEquals(1, o.getiSiInventa());
        assertEquals("01/02/2024", o.getcFecha());
        assertEquals(2, inv.siguienteID());
    }

    @Test
    public void lasLineasDeRecargaSeNumeranLeenYPreparan() {
        GestorTrasLIN lin = new GestorTrasLIN(db);
        assertFalse(lin.HayLineas(4));
        int id = lin.siguienteID();
        db.execSQL("INSERT INTO TrasLin (fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fdTralCan, fiTralMedi,"
                        + " fcTralEnvPesTaV, fcTralTipArt, fcTralPreparada) VALUES (?, 4, ?, ?, 1, 8.5, 3, 'K', '2', ' 0')",
                new Object[]{id, lin.LineaNEXT(4), art});
        assertTrue(lin.HayLineas(4));
        assertEquals(2, lin.LineaNEXT(4));
        assertEquals(id + 1, lin.siguienteID());
        TrasLin o = lin.leeTrasLin(4, 1);
        assertEquals(art, o.getcArti());
        assertEquals(8.5f, o.getdCantidad(), 0);
        assertEquals(3, o.getiMedida());
        assertEquals("K", o.getcEnvPesTav());
        assertEquals("2", o.getcTipoArt());
        assertNull(lin.leeTrasLin(4, 2));
        // Sets the prepared flag to '1', replacing ' 0', on the one line of load 4 for this
        // article.
        lin.PreparadoTRZ(4, art, 1);
        assertEquals(1, cuenta("SELECT * FROM TrasLin WHERE fcTralPreparada = '1'"));
        GestorTrasCAB cab = new GestorTrasCAB(db);
        db.execSQL("INSERT INTO TrasCab (fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (?, '01/02/2024',"
                + " 1, 3, '10:00:00')", new Object[]{cab.siguienteID()});
        // Load headers are keyed by fiTrasNum: the first header gets 1, so load 1 has a header and
        // load 4 has none.
        assertEquals(2, cab.siguienteID());
        assertNull(cab.leeCabReca(4));
        assertTrue(cab.leeCabReca(1) != null);
        db.execSQL("INSERT INTO TrasEnv (fiTravNum, fcTravArt) VALUES (4, ?)", new Object[]{art});
        // Removes the packaging rows of load 4, the only ones present, which leaves TrasEnv empty.
        new GestorTrasENV(db).BorraLineas(4);
        assertEquals(0, cuenta("SELECT * FROM TrasEnv"));
    }

    @Test
    public void unaPrecargaGeneradaDePatronSeDistingueDeUnaTecleada() {
        GestorPrecarga pre = new GestorPrecarga(db);
        assertFalse(pre.HayLineas());
        db.execSQL("INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fdPreCan, fcPreTipArt, fdPreCanPat,"
                + " fdPreExiCam) VALUES (?, ?, 1, 4, '1', 0, 0)", new Object[]{pre.siguienteID(), art});
        assertTrue(pre.HayLineas());
        // A row whose pattern quantity fdPreCanPat is 0 does not count as generated; the second
        // row, with 9, makes PreGenerado true.
        assertFalse(pre.PreGenerado());
        assertFalse(pre.PreEnviada());
        assertEquals(4f, pre.leeLin("A1", 1).getdCantidad(), 0);
        assertEquals("1", pre.leeLin("A1", 1).getcTipoArt());
        db.execSQL("INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fdPreCan, fdPreCanPat) VALUES (?, ?, 2, 5, 9)",
                new Object[]{pre.siguienteID(), art});
        assertTrue(pre.PreGenerado());
    }

    @Test
    public void elAlbaranDeCirculacionNumeraSusChecksYDaLasExistenciasDeLaHoja() {
        GestorAlbCirLin lin = new GestorAlbCirLin(db);
        assertEquals(1, new GestorAlbCirCab(db).siguienteID());
        // With no lines the next check is "1"; after a line with check "4" it is "5", returned as
        // text.
        assertEquals("1", lin.LeeNextCheck(2024, 7, "070000001", 1));
        db.execSQL("INSERT INTO AlbCirLin (fiAbl_Ind, fcAblCodigo, fiAblEje, fiAblTermi, fdAblNumero, fcAblArt, fiAblPrese,"
                + " fdAblCarga, fcAblCheck) VALUES (1, '070000001', 2024, 7, 1, ?, 1, 100, '4')", new Object[]{art});
        assertEquals("5", lin.LeeNextCheck(2024, 7, "070000001", 1));
        // Sold in an order the route sheet lists, and in the document being made.
        db.execSQL("INSERT INTO AlbCirHis (fcHRCod, fiHREje, fcHRPed, fiHRPedEje, fcHRSer, fiHRCen, fiHRPedTer, fdHRNum,"
                + " fiHRTer) VALUES ('070000001', 2024, 'P1', 2024, 'A', 1, 7, 3, 7)");
        db.execSQL("INSERT INTO PedidosLin (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiSubLinea, fcArticulo, fiPress, fdCan)"
                + " VALUES ('P1', 2024, 'A', 1, 7, 3, 0, ?, 1, 30), ('P2', 2024, 'A', 1, 7, 4, 0, ?, 1, 5)",
                new Object[]{art, art});
        // From a load of 100, the 30 sold in P1, which AlbCirHis links to this sheet, are taken
        // off. With "V" the 5 of P2 are taken off as well, 100 − 30 − 5 = 65; with "D" they are
        // added back, 100 − 30 + 5 = 75.
        assertEquals(65f, lin.ExiHojaRuta(true, "Albaran", "V", "P2", "070000001", art, 1), 0);
        assertEquals(75f, lin.ExiHojaRuta(true, "Albaran", "D", "P2", "070000001", art, 1), 0);
    }

    /**
     * Returns the number of rows the query yields and closes the cursor.
     */
    private int cuenta(String cQuery) {
        android.database.Cursor c = db.rawQuery(cQuery, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
