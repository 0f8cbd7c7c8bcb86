/*
 * Tests how GestorAlmacen, GestorAlmacenTRZ and GestorAlmaWW change stock held per article,
 * presentation and DOS. The calls replay the ones the load, regularisation, sale, escalado and
 * recharge screens make. Each ActuAlmacen call in these tests passes an old quantity that comes
 * out and a new one that goes in. The sale kind and the recovery flag decide the sign or whether
 * anything moves. One test starts FrmVPRecarga and polls until its background load raises a toast.
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import welrozo.app.FrmVPRecarga;
import welrozo.app.R;
import welrozo.beans.MdShared;

/** The van's stock moves as the load, regularisation, sale and escalado screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ExistenciasTest {
    private GestorBD helper;
    private SQLiteDatabase db;
    private GestorAlmacen alm;
    /**
     * Writers and INSERTs get the code padded to 15 characters, while leeAlmacen and the other
     * readers are given the bare "A1".
     */
    private final String art = MdShared.LPAD("A1", 15);

    @Before
    public void abre() {
        helper = new GestorBD(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
        alm = new GestorAlmacen(db);
    }

    @After
    public void cierra() {
        helper.close();
    }

    /**
     * Only used after a row exists; leeAlmacen returns null when there is none.
     */
    private float can(String cDos) {
        return alm.leeAlmacen("A1", 1, cDos).getdCan();
    }

    @Test
    public void unaRecargaSubeElStockYSuModificacionLoAjusta() {
        assertNull(alm.leeAlmacen("A1", 1, "0"));
        // FrmRecarga.NuevaLinea: the new line goes in as the previous value.
        alm.ActuAlmacen(art, 1, "0", 0, 0, "R", 10, 2, "V", "R", 2);
        assertEquals(10f, can("0"), 0);
        assertEquals(2f, alm.leeAlmacen("A1", 1, "0").getdUnd(), 0);
        // RegrabaLinea: the old quantity goes out, the new one comes in.
        alm.ActuAlmacen(art, 1, "0", 10, 2, "R", 7, 1, "V", "R", 2);
        assertEquals(7f, can("0"), 0);
        // FrmLineasRecarga deleting the line: its quantity comes back out.
        alm.ActuAlmacen(art, 1, "0", 0, 0, "R", -7, -1, "V", "R", 2);
        assertEquals(0f, can("0"), 0);
        // Each DOS has its own stock.
        alm.ActuAlmacen(art, 1, "1", 0, 0, "R", 3, 0, "V", "R", 2);
        assertEquals(3f, can("1"), 0);
        assertEquals(0f, can("0"), 0);
    }

    /** A lot's stock as FrmRecarga.NuevaLinea posts it, on a device whose language writes Arabic digits. */
    @Test
    public void elStockDeUnLoteSeGrabaConElDispositivoEnArabe() {
        Locale l = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            GestorAlmacenTRZ trz = new GestorAlmacenTRZ(db);
            // GestorAlmacenTRZ keeps lot stock by lot code "L1"; the two calls must add to 6 + 2.5
            // = 8.5 under the Arabic default locale.
            trz.ActuAlmaTRZ(art, 1, "L1", "", "", "", "", 0, 0, 0, "R", 6, 0, 0, "V", "R", 2, "0");
            trz.ActuAlmaTRZ(art, 1, "L1", "", "", "", "", 0, 0, 0, "R", 2.5f, 0, 0, "V", "R", 2, "0");
            assertEquals(8.5f, trz.leeAlmacenTRZ("A1", 1, "L1").getdCan(), 0);
        } finally {
            // Restores the locale so later tests format numbers as before.
            Locale.setDefault(l);
        }
    }

    @Test
    public void unaRegularizacionDeSalidaBajaElStockYUnaDeEntradaLoSube() {
        alm.ActuAlmacen(art, 1, "0", 0, 0, "R", 10, 0, "V", "R", 2);
        // FrmRegula: sign "E" passes the quantity, any other sign passes it negated.
        alm.ActuAlmacen(art, 1, "0", 0, 0, "R", -4, 0, "V", "R", 2);
        assertEquals(6f, can("0"), 0);
        alm.ActuAlmacen(art, 1, "0", 0, 0, "R", 1.5f, 0, "V", "R", 2);
        assertEquals(7.5f, can("0"), 0.001);
    }

    @Test
    public void unaVentaBajaElStockUnaDevolucionLoSubeYSinRecuperarNoSeMueve() {
        alm.ActuAlmacen(art, 1, "0", 0, 0, "R", 10, 0, "V", "R", 2);
        // A sale's old quantity comes out: 10 - 3 = 7.
        alm.ActuAlmacen(art, 1, "0", 3, 0, "R", 0, 0, "V", "R", 2);
        assertEquals(7f, can("0"), 0);
        // With kind "D" the old quantity goes back in: 7 + 2 = 9.
        alm.ActuAlmacen(art, 1, "0", 2, 0, "R", 0, 0, "D", "R", 2);
        assertEquals(9f, can("0"), 0);
        // With a blank recovery flag nothing moves, so stock stays 9.
        alm.ActuAlmacen(art, 1, "0", 5, 0, " ", 0, 0, "V", " ", 2);
        assertEquals(9f, can("0"), 0);
    }

    @Test
    public void borrarUnEscaladoDevuelveSusSubLineasAlStock() {
        alm.ActuAlmacen(art, 1, "0", 0, 0, "R", 10, 0, "V", "R", 2);
        GestorAlmaWW ww = new GestorAlmaWW(db);
        ww.ActuAlmaWW(art, 1, "0", 0, 0, "R", 10, 0, "V", "R", 2);
        // An escalado sub-line of 4 (fiPrETipo 12), a normal line and a sub-line of another kind.
        linea(1, 4, 12);
        linea(0, 5, 0);
        linea(2, 6, 0);
        // The key P1, 2024, A, 1, 7, 12 matches the order columns every linea row is written with.
        alm.SubLineasEsca("P1", 2024, "A", 1, 7, 12f, "-", "V", "ESCALADO", 2);
        assertEquals(14f, can("0"), 0);
        ww.SubLineasEsca("P1", 2024, "A", 1, 7, 12f, "+", "V", "ESCALADO", 2);
        assertEquals(6f, ww.leeAlmaWW("A1", 1, "0").getdCan(), 0);
    }

    /** FrmLineasRecarga reloading the lines of a recharge whose article came without its type: the error is a toast. */
    @Test
    public void unaRecargaCuyasLineasNoCarganLoAvisa() throws Exception {
        // Minimal GENERAL, AGENTES, ARTICULOS and TrasLin rows let FrmVPRecarga start; agent 7
        // matches fiGenAge, and fcAgeVAR is 60 ones.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan, fcGenFun, fcGenPlus, fcGenEnvases, fcGenVar2, fcGenTrzObli, fcGenGesDOS)"
                + " VALUES (1, 7, 2, '0000000000000000000000', '1111111111', '0', '', '0', '0')");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeREC, fcAgeVAR, fcAgeFUN, fcAgeExiControl, fcAgeNomArt, fiAgeAgruDef,"
                + " fcAgePED, fcAgeFAC, fcAgeNE) VALUES (7, 'ANA', '00000', ?, '0000000000', '0', '0', 0, '111111', '1', '1')",
                new Object[]{MdShared.Repite("1", 60)});
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTrz, fiArtSituacion, fdArtMult, fcArtGesUnd,"
                + " fcArtMed, fcArtDOS) VALUES (?, 0, 'AGUA', '', '0', 1, 1, '0', '0', '0')", new Object[]{art});
        // One recharge line of 4 units of the padded article, with no type in its article row.
        db.execSQL("INSERT INTO TrasLin (fiTralNum, fiTralLin, fcTralArti, fiTralPress, fdTralCan, fcTralPreparada) VALUES (0, 1, ?, 0, 4, '0')",
                new Object[]{art});
        FrmVPRecarga a = Robolectric.buildActivity(FrmVPRecarga.class, new Intent(RuntimeEnvironment.getApplication(), FrmVPRecarga.class)
                .putExtra("DOS", "0").putExtra("TipoTRZ", "0")).setup().get();
        // Reset after setup so that only toasts raised by the button click are counted.
        ShadowToast.reset();
        // The loader runs off the main thread, so the loop drains the looper until a toast shows;
        // the test expects exactly one.
        a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.btnTodas).performClick();
        for (int n = 0; n < 100 && ShadowToast.shownToastCount() == 0; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Writes one line of order P1 with the given sub-line, quantity and fiPrETipo, and recovery
     * flag 'R'.
     */
    private void linea(int iSub, float dCan, int iPrETipo) {
        db.execSQL("INSERT INTO PedidosLin (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo,"
                        + " fiPress, fdCan, fiUnd, fiPrETipo, fcRecu) VALUES ('P1', 2024, 'A', 1, 7, 12, 1, ?, ?, 1, ?, 0, ?, 'R')",
                new Object[]{iSub, art, dCan, iPrETipo});
    }
}
