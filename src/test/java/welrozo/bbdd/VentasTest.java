/*
 * Writes documents straight into PedidosCab, PedidosLin, PedLinTRZ, Ivas, Regimen, PedidosIVA,
 * TabRenta and TabGesFac with SQL, then reads or changes them through the Gestor classes. Every
 * document uses the key P1, 2024, A, 1, 3, 7. abre commits the licence preference, builds the
 * helper and creates GestorPedLIN on its database; linea takes each new line id from its
 * siguienteID, and cierra closes the helper.
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.TmpIvas;

/** A document's header, lines, lots and VAT totals written and read back as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class VentasTest {
    private GestorBD helper;
    private SQLiteDatabase db;
    private GestorPedLIN lin;
    private static final String PED = "P1";

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "V7").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        lin = new GestorPedLIN(db);
    }

    @After
    public void cierra() {
        helper.close();
    }

    /** A line of document (P1, 2024, A, 1, 3, 7) as the screens insert it. */
    private void linea(int iLin, int iSub, String cArt, float dCan, int iFam, String cTeleventa, int iPrETipo) {
        // Each call asks siguienteID for a fresh id. The line number goes in as %03d, so 1 is
        // written 001, which SQLite reads as the number 1, as it does 03 and 7.000000. Article and
        // televenta are bound as parameters, not spliced in.
        db.execSQL("INSERT INTO PedidosLin (fiPedLin_Ind, fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea,"
                + " fcArticulo, fiPress, fdCan, fiFam, fcTeleventa, fiPrETipo) VALUES (" + lin.siguienteID()
                + ", 'P1', 2024, 'A', 1, 03, 7.000000, " + String.format("%03d", iLin) + ", " + iSub + ", ?, 001, "
                + dCan + ", " + iFam + ", ?, " + iPrETipo + ")", new Object[]{cArt, cTeleventa});
    }

    @Test
    public void cabeceraSeLeePorSuClave() {
        db.execSQL("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcFechaMov,"
                + " fiRegFis, fdDtoQto) VALUES ('P1', 2024, 'A', 1, 3, 7, 'Factura', '20240315', 2, 5)");
        // The date stored as 20240315 comes back as 15/03/2024; a number of 8, the only key field
        // changed, gives null.
        PedidosCab cab = new GestorPedCAB(db).leePedido(PED, 2024, "A", 1, 3, 7f);
        assertEquals("Factura", cab.getDocDoc());
        assertEquals("15/03/2024", cab.getFecha());
        assertEquals(2, cab.getRegFis());
        assertEquals(5f, cab.getDtoQto(), 0);
        assertNull(new GestorPedCAB(db).leePedido(PED, 2024, "A", 1, 3, 8f));
    }

    @Test
    public void lineasSubLineasYRenumeracion() {
        linea(1, 0, "ART1", 2, 10, "0", 0);
        linea(1, 1, "ART1", 1, 10, "0", 12);
        linea(1, 99999, "ART1", 5, 10, "0", 0);
        linea(3, 0, "ART2", 4, 20, "1", 0);
        assertEquals(4, lin.LineaNEXT(PED, 2024, "A", 1, 3, 7f));
        assertEquals(2, lin.NumSubLineas(1, PED, 2024, "A", 1, 3, 7f));
        assertEquals(1, lin.QueLinea(PED, 2024, "A", 1, 3, 7f, "ART1", "001"));
        assertEquals(0, lin.QueLineaModi(PED, 2024, "A", 1, 3, 7f, "ART1", "001"));
        assertEquals(3, lin.QueLineaModi(PED, 2024, "A", 1, 3, 7f, "ART2", "001"));
        // ART1 totals 2 + 1 + 5 = 8 over all its sub-lines; family 20 holds only ART2's 4 units.
        assertEquals(8f, lin.SumCan(PED, 2024, "A", 1, 3, 7f, "ART1", "001"), 0);
        assertEquals(4f, lin.SumCanCriterio("1", PED, 2024, "A", 1, 3, 7f, "20"), 0);

        lin.BorraSubLineas(PED, 2024, "A", 1, 3, 7f, 99999);
        lin.BorraEscalado(PED, 2024, "A", 1, 3, 7f);
        assertFalse(lin.YaExisteLi(PED, 2024, "A", 1, 3, 7f, 1, 1));
        assertEquals(0, lin.NumSubLineas(1, PED, 2024, "A", 1, 3, 7f));

        // Removing line 1 and renumbering makes line 3, with its lot, line 1.
        GestorPedLinTRZ trz = new GestorPedLinTRZ(db);
        // trz.LineaNEXT is read while no lot exists, so this lot takes number 1, and LineaNEXT
        // gives 2 afterwards.
        db.execSQL("INSERT INTO PedLinTRZ (fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi,"
                + " fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZCan, fcTRZLote) VALUES (" + trz.siguienteID()
                + ", 'P1', 2024, 'A', 1, 3, 7, 3, 0, " + trz.LineaNEXT(PED, 2024, "A", 1, 3, 7f) + ", 4, 'L1')");
        lin.QuitaLin(PED, 1, 0, 2024, "A", 1, 3, 7f);
        lin.Renumera(PED, 2024, "A", 1, 3, 7f);
        PedidosLin l = lin.leePedidoLin(PED, 2024, "A", 1, 3, 7f, 1, 0);
        assertEquals("ART2", l.getArticulo());
        assertEquals(4f, l.getCan(), 0);
        assertEquals(2, trz.LineaNEXT(PED, 2024, "A", 1, 3, 7f));
        trz.AnulaLinea(PED, 2024, "A", 1, 3, 7f, 1, 0);
        assertEquals(1, trz.LineaNEXT(PED, 2024, "A", 1, 3, 7f));
    }

    @Test
    public void ivasDelDiaYTotalDelDocumento() {
        db.execSQL("INSERT INTO Ivas (fiIvaCod, fdIvaIva, fdIvaReq, fcIvaFec) VALUES (1, 18, 4, '20100101'),"
                + " (1, 21, 5.2, '20120901'), (1, 23, 6, '20300101'), (2, 10, 1.4, '20100101')");
        db.execSQL("INSERT INTO Regimen (fiRegCod, fcRegTipo) VALUES (1, ''), (2, '0')");
        GestorTmpIvas iva = new GestorTmpIvas(db);
        // On 15/03/2024, code 1 takes the 21 and 5.2 rates from 20120901: the 2010 rates are older
        // and the 2030 ones not yet in force. Regime 1, of blank type, returns -1; regime 2, of
        // type '0', returns 0.
        assertEquals(-1, iva.IniIVAS("15/03/2024", 1));
        TmpIvas t = iva.LeeTmpIvas(1);
        assertEquals(21f, t.getIVA(), 0);
        assertEquals(5.2f, t.getREQ(), 0.001);
        // IniIVAS leaves a row 0 with no VAT, while code 4 has no row.
        assertEquals(0f, iva.LeeTmpIvas(0).getIVA(), 0);
        assertNull(iva.LeeTmpIvas(4));
        iva.Acumula(1, 100, 80, 0, 0, 0);
        iva.AcumulaI(1, 2, 102);
        iva.AcumulaBas(1, iva.LeeTmpIvas(1).getBas() + 10);
        assertEquals(100f, iva.LeeTmpIvas(1).getSub(), 0);
        assertEquals(112f, iva.LeeTmpIvas(1).getBas(), 0);
        iva.Acerado();
        assertEquals(0, iva.IniIVAS("15/03/2024", 2));

        db.execSQL("INSERT INTO PedidosIVA (fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvBas,"
                + " fdIvCiva, fdIvCreq) VALUES ('P1', 2024, 'A', 1, 3, 7, 1, 100, 21, 0), ('P1', 2024, 'A', 1, 3, 7, 2, 50, 5, 0)");
        // The two VAT rows add base and VAT, 100 + 21 + 50 + 5 = 176, and the four amounts passed,
        // 10 + 2.1 + 0 + 3, come on top.
        assertEquals(176f + 10 + 2.1f + 3, new GestorPedIVA(db).TOTALIZA(PED, 2024, "A", 1, 3, 7f, 10, 2.1f, 0, 3), 0.001);
    }

    @Test
    public void tablasDeRentaYGestionSoloSiHayFila() {
        // Both readers report no table while their tables are empty; one inserted row is enough
        // for each.
        assertFalse(new GestorRenta(db).HayTabla());
        assertNull(new GestorGesFac(db).leeGesFac());
        db.execSQL("INSERT INTO TabRenta (fdRenHasta1, fdRenValor1, fdRenHasta2, fdRenValor2) VALUES (100, 30, 0, 20)");
        db.execSQL("INSERT INTO TabGesFac (fdGesHasta1, fdGesValor1) VALUES (500, 1.5)");
        assertTrue(new GestorRenta(db).HayTabla());
        assertEquals(20f, new GestorRenta(db).leeTabRenta().getdValor2(), 0);
        assertEquals(500f, new GestorGesFac(db).leeGesFac().getHasta1(), 0);
    }
}
