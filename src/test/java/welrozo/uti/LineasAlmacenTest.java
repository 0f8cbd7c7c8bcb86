/*
 * Opens each line dialog over a FragmentActivity: pre-load, load, regularisation and inventory,
 * all prepared as DialogoCantidades. Each test types quantities, presses accept and checks the
 * line and action passed to the dialog's listener. prepara gives every dialog the same database,
 * article and settings and shows it. escribe and acepta work on the shown dialog, and the main
 * looper is drained after showing and after accepting so the dialog's posted work runs.
 */
package welrozo.uti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrozo.app.R;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorInventa;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTrasCAB;
import welrozo.beans.Articulo;
import welrozo.beans.Inventa;
import welrozo.beans.MdShared;
import welrozo.beans.Precarga;
import welrozo.beans.ReguLin;
import welrozo.beans.TrasLin;

/** The line dialogs of pre-loads, loads, regularisations and inventory hand back the line as entered. */
@RunWith(RobolectricTestRunner.class)
public class LineasAlmacenTest {
    private GestorBD helper;
    private SQLiteDatabase db;
    private FragmentActivity act;
    /**
     * linea and accion are set only by the listeners, so they stay null when a dialog refuses the
     * line; JUnit builds a new instance for each test, so both start null.
     */
    private Object linea;
    private String accion;

    @Before
    public void abre() {
        helper = new GestorBD(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
        act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void cierra() {
        helper.close();
    }

    /** A box of 12 units, 6 boxes a layer. */
    private Articulo caja() {
        // dUndCom 12 and dUndLog 6 give the quantities below: one layer is 6 boxes of 12, or 72
        // units.
        Articulo a = new Articulo();
        a.setcCodigo("A1");
        a.setiPrese(1);
        a.setcTipArt("1");
        a.setcGEsUnd("0");
        a.setcTrz("0");
        a.setcMed("6");
        a.setdMult(1);
        a.setdUndCom(12);
        a.setdUndLog(6);
        return a;
    }

    /**
     * Every field is set before show, and the looper is drained so the shown dialog has its views
     * when the tests look them up.
     */
    private void prepara(DialogoCantidades d, Articulo a) {
        d.db = db;
        d.oArticulo = a;
        d.pcCodArt = a.getCodigo();
        d.piPress = a.getPrese();
        d.pcDes = "Agua";
        d.pcResum = "";
        d.pcDos = "0";
        d.pcGenFun = "0000";
        d.piDeciCan = 2;
        d.gestorALMA = new GestorAlmacen(db);
        d.gestorONE = new GestorTmpONE(db);
        d.show(act.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void escribe(DialogoCantidades d, int id, String valor) {
        ((EditText) d.getDialog().findViewById(id)).setText(valor);
    }

    private void acepta(DialogoCantidades d) {
        d.getDialog().findViewById(R.id.btnAceptarLS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void precargaDeUnaCapa() {
        PrecaDialogFragment d = new PrecaDialogFragment();
        d.mListener = (arg, oPre) -> { accion = arg; linea = oPre; };
        d.pcModi = "0";
        prepara(d, caja());
        escribe(d, R.id.etLogLS, "1");
        // Typing 1 layer fills the boxes field with 6 at once, before accepting.
        assertEquals("6", ((EditText) d.getDialog().findViewById(R.id.etComLS)).getText().toString());
        acepta(d);
        Precarga p = (Precarga) linea;
        assertEquals("Grabar", accion);
        assertEquals(1, p.getdCANLog(), 0);
        assertEquals(6, p.getdCANCom(), 0);
        // 1 layer × 6 boxes × 12 units = 72.
        assertEquals(72, p.getdCantidad(), 0.001);
    }

    @Test
    public void unCodigoDeBarrasSinAgrupacionNoTraeCantidad() {
        PrecaDialogFragment d = new PrecaDialogFragment();
        d.pcModi = "0";
        d.plBarras = true;
        d.pcAgruBarras = "";
        Articulo a = caja();
        a.setdUndAlm(4);
        prepara(d, a);
        // With barcodes on and no grouping, the storage field stays 0, though the article has
        // dUndAlm 4.
        assertEquals("0", ((EditText) d.getDialog().findViewById(R.id.etAlmLS)).getText().toString());
    }

    @Test
    public void laPrimeraLineaDeUnaRecargaCreaSuCabecera() {
        RecaDialogFragment d = new RecaDialogFragment();
        final int[] num = new int[1];
        final boolean[] nueva = new boolean[1];
        d.mListener = (arg, oTrasLin, lNueva, iRecarga) -> { accion = arg; linea = oTrasLin; nueva[0] = lNueva; num[0] = iRecarga; };
        d.pcModi = "0";
        d.piAlmacen = 3;
        d.gestorTRASCAB = new GestorTrasCAB(db);
        // The GENERAL row with agent 7 is read into oGeneral before the dialog is shown.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge) VALUES (1, 7)");
        d.oGeneral = new GestorGeneral(db).leeGeneral();
        prepara(d, caja());
        escribe(d, R.id.etComLS, "2");
        // 2 boxes of 12 give 24 units. With no load number given, this first line creates the
        // load: nueva is true, and the TrasCab header of that number has destination store 3 from
        // piAlmacen.
        acepta(d);
        TrasLin t = (TrasLin) linea;
        assertTrue(nueva[0]);
        assertEquals(num[0], t.getiNum());
        assertEquals(24, t.getdCantidad(), 0.001);
        Cursor c = db.rawQuery("SELECT fiTrasAlmaD FROM TrasCab WHERE fiTrasNum = " + num[0], null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    public void descargarMasDeLoQueHayNoSeAdmite() {
        RecaDialogFragment d = new RecaDialogFragment();
        d.mListener = (arg, oTrasLin, lNueva, iRecarga) -> accion = arg;
        d.pcModi = "0";
        d.piRecarga = 5;
        d.pcUsuExiControl = "1";
        prepara(d, caja());
        // Removing 10 units with stock control on and no Almacen row is refused, and the listener
        // is not called. Once a row for A1, padded to 15 with presentation 1 and DOS 0, holds 20
        // units, the same entry is accepted.
        escribe(d, R.id.etUndLS, "-10");
        acepta(d);
        assertNull(accion);
        db.execSQL("INSERT INTO Almacen (fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (?, 1, '0', 20, 0)",
                new Object[]{MdShared.LPAD("A1", 15)});
        acepta(d);
        assertEquals("Grabar", accion);
    }

    @Test
    public void elConceptoDaElSignoDeLaRegularizacion() {
        // Concept 1 has sign S and concept 2 sign E; position 1 of the spinner picks concept 2,
        // and the line takes its sign.
        db.execSQL("INSERT INTO ConceptosMov (fiCovConcepto, fcCovNombre, fcCovLetra) VALUES (1, 'ROTURA', 'S'), (2, 'HALLAZGO', 'E')");
        ReguDialogFragment d = new ReguDialogFragment();
        d.mListener = (arg, o) -> { accion = arg; linea = o; };
        d.pcModi = "0";
        d.pcOrden = "2";
        prepara(d, caja());
        ((Spinner) d.getDialog().findViewById(R.id.spConceptoLS)).setSelection(1);
        escribe(d, R.id.etUndLS, "3");
        acepta(d);
        ReguLin r = (ReguLin) linea;
        assertEquals("Grabar", accion);
        assertEquals(2, r.getiConcepto());
        assertEquals("E", r.getcSigno());
        // The 3 units come back as typed, with the sign held apart in cSigno.
        assertEquals(3, r.getdCantidad(), 0.001);
    }

    @Test
    public void loContadoVaAlInventario() {
        InvEntDialogFragment d = new InvEntDialogFragment();
        d.mListener = (arg, o, iID, lModifica) -> { accion = arg; linea = o; };
        d.gestorINVENTA = new GestorInventa(db);
        d.pcTipoTRZ = "0";
        prepara(d, caja());
        // One box and 15 units are typed; dCan comes back as 15, not the 27 that adding one box of
        // 12 would give.
        escribe(d, R.id.etComLS, "1");
        escribe(d, R.id.etUndLS, "15");
        acepta(d);
        Inventa i = (Inventa) linea;
        assertEquals("Grabar", accion);
        assertEquals(15, i.getdCan(), 0.001);
    }
}
