/*
 * Drives the van's stock, reload, regularisation, inventory, pre-load and settlement screens from
 * start to finish under Robolectric. Each test seeds the database through GestorBD, opens a screen
 * from FrmStart's menu or builds it directly, types lines into its entry page and line dialog,
 * then reads the tables back. datos builds the shared fixture before every test and cierra closes
 * it afterwards. abreDesdeMenu, lineaDe, cambiaLinea and enDialogo chain the user's taps in that
 * order, each idling the main Looper so posted work lands before the next step. trazado adds lot
 * tracing to A1, and uno and existencias read single values for the assertions.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorInventa;
import welrozo.beans.Almacen;
import welrozo.beans.Inventa;
import welrozo.beans.MdShared;

/** The van's stock and the day's settlement through the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AlmacenTest {
    /**
     * Article keys as the tables hold them, left-padded to 15 characters by MdShared.LPAD, so
     * direct queries and GestorAlmacen lookups match. The entry page is typed the bare "A1" and
     * "B2".
     */
    private static final String A1 = MdShared.LPAD("A1", 15), B2 = MdShared.LPAD("B2", 15);
    /**
     * Opened in datos and closed in cierra; setup rows, helper reads and assertions all go through
     * this one helper and its database.
     */
    private GestorBD helper;
    private SQLiteDatabase db;

    /**
     * Seeds what every screen here needs before it opens: the emisor preference, the GENERAL row,
     * agent 7 and two articles. Tests that need more (lots, concepts, stock, documents) add it
     * after this runs and before they open a screen.
     */
    @Before
    public void datos() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the preference is on disk before any screen reads it.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("emisor", "5").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        // fiGenAge 7 points the terminal at the agent inserted next. Tests that set it back to 0
        // exercise the screens' no-agent path.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan, fcGenFun, fcGenPlus, fcGenEnvases, fcGenVar2, fcGenTrzObli, fcGenGesDOS)"
                + " VALUES (1, 7, 2, '0000000000000000000000', '1111111111', '0', '', '0', '0')");
        // The agent's fcAgeVAR is bound as 60 ones instead of being written into the SQL text.
        // FrmVPXm is later given the same 60-character value as UsuVar.
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeREC, fcAgeVAR, fcAgeFUN, fcAgeExiControl, fcAgeNomArt, fiAgeAgruDef,"
                + " fcAgePED, fcAgeFAC, fcAgeNE) VALUES (7, 'ANA', '00000', ?, '0000000000', '0', '0', 0, '111111', '1', '1')",
                new Object[]{MdShared.Repite("1", 60)});
        // Both articles get presentation 0 and the description "ART" plus the trimmed code, e.g.
        // "ARTA1".
        for (String c : new String[]{A1, B2}) {
            db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fcArtTipArt, fcArtTrz, fiArtSituacion,"
                    + " fdArtMult, fcArtGesUnd, fcArtMed, fcArtDOS) VALUES (?, 0, ?, '', '1', '0', 1, 1, '0', '0', '0')", new Object[]{c, "ART" + c.trim()});
        }
    }

    @After
    public void cierra() {
        // Closing the helper here keeps each test's connection from leaking into the next.
        helper.close();
    }

    /** Picks the entry of FrmStart's menu and builds the screen it starts. */
    private <T extends Activity> T abreDesdeMenu(String cOpcion, Class<T> clase) {
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        ListView list = start.findViewById(R.id.listView1);
        // The entry is found by its label, so reordering the menu does not break the tests. A
        // label missing from opcion gives -1.
        int i = Arrays.asList(start.opcion).indexOf(cOpcion);
        // The row view is built through the adapter and clicked, so FrmStart's item listener runs
        // the same way it does for a real tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // FrmStart only records the Intent. Building from that same Intent below is what carries
        // its extras to the screen.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(clase, intent).setup().get();
        // Flushes work the screen posts while starting, such as its first dialogs and loads,
        // before the test types anything.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Types the article (or scans a label) on the entry page, accepts it, and gives the quantity in
     * the line dialog (null keeps the one the dialog brings).
     */
    private void lineaDe(FragmentActivity a, String cArt, String cCan) {
        // Fragment 0 is the entry page. cambiaLinea uses fragment 1, the lines page.
        Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        ((EditText) f.getView().findViewById(R.id.etCodigArt)).setText(cArt);
        ((EditText) f.getView().findViewById(R.id.etPrese)).setText("000");
        // Accepting the code opens the line dialog. The idle lets it show before enDialogo looks
        // for it.
        f.getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enDialogo(a, -1, cCan);
    }

    /** Taps the regularisation's first line on the lines page and changes its concept and quantity. */
    private void cambiaLinea(FrmVPRegula a, int iConcepto, String cCan) {
        // Taps row 0 of the lines page, which opens the same line dialog that enDialogo fills.
        ListView lineas = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lvLineas);
        lineas.performItemClick(lineas.getAdapter().getView(0, null, lineas), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        enDialogo(a, iConcepto, cCan);
    }

    /** In the open line dialog picks the concept (when not -1), gives the quantity and accepts. */
    private void enDialogo(FragmentActivity a, int iConcepto, String cCan) {
        DialogFragment d = null;
        // The last DialogFragment in the list wins, and the assert fails the test if the accept
        // did not open one.
        for (Fragment x : a.getSupportFragmentManager().getFragments()) if (x instanceof DialogFragment) d = (DialogFragment) x;
        assertNotNull(d);
        // -1 leaves the concept the dialog proposes, as lineaDe always does.
        if (iConcepto >= 0) ((Spinner) d.getDialog().findViewById(R.id.spConceptoLS)).setSelection(iConcepto);
        if (cCan != null) ((EditText) d.getDialog().findViewById(R.id.etCanLS)).setText(cCan);
        d.getDialog().findViewById(R.id.btnAceptarLS).performClick();
        // The idle lets the save and the screen's refresh run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GS1-128 label of A1: GTIN, count (37) 3 and lot (10) LG1. */
    private static final String ETIQUETA = "0118412345678902373\u001D10LG1";

    /** A1 traced by lot (GENERAL Fun position 13), the lot obligatory (TrzObli), and its label. */
    private void trazado() {
        // Sets the function and lot-obligatory flags described above. Every other GENERAL column
        // keeps datos' values.
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000000000001000000000', fcGenTrzObli = '100000'");
        db.execSQL("UPDATE ARTICULOS SET fcArtTrz = '1', fcArtVarios = '0' WHERE fcArtCodigo = ?", new Object[]{A1});
        // Maps the label's 14-digit GTIN, padded to 15, to A1 presentation 0, so scanning ETIQUETA
        // resolves to A1.
        db.execSQL("INSERT INTO CODBARR (fiBarr_Ind, fcBarrCod, fcBarrArt, fiBarrPrese, fcBarrAgru) VALUES (1, ?, ?, 0, 'U')",
                new Object[]{MdShared.LPAD("18412345678902", 15), A1});
    }

    /**
     * Returns the first column of the first row as a float, or -1 when the query finds no row, so
     * a missing row fails every positive expectation. A text column such as fcTralPreparada '0'
     * reads as 0.
     */
    private float uno(String cQuery) {
        Cursor c = db.rawQuery(cQuery, null);
        float d = c.moveToFirst() ? c.getFloat(0) : -1;
        c.close();
        return d;
    }

    /**
     * Stock of presentation 0 of the article. With no ALMACEN row the result is 0, so an article
     * never moved and one at zero read the same.
     */
    private float existencias(String cArt) {
        Almacen o = new GestorAlmacen(db).leeAlmacen(cArt, 0, "0");
        return o == null ? 0 : o.getdCan();
    }

    @Test
    public void unaRecargaDeDosArticulosSubeLasExistencias() {
        FrmVPRecarga a = abreDesdeMenu("Recarga", FrmVPRecarga.class);
        lineaDe(a, "A1", "12");
        lineaDe(a, "B2", "5");
        assertEquals(12, existencias(A1), 0.001);
        assertEquals(5, existencias(B2), 0.001);
    }

    @Test
    public void unaEtiquetaConCantidadYLoteLlevaSuCantidadALaLineaAlStockYAlLote() {
        trazado();
        FrmVPRecarga a = abreDesdeMenu("Recarga", FrmVPRecarga.class);
        lineaDe(a, ETIQUETA, null);
        assertEquals(3, uno("SELECT fdTralCan FROM TrasLin"), 0.001);
        assertEquals(3, existencias(A1), 0.001);
        assertEquals(3, uno("SELECT fdTrzlCan FROM TrasLinTRZ WHERE TRIM(fcTrzlLote) = 'LG1'"), 0.001);
        assertEquals(3, uno("SELECT fdTRZCanti FROM AlmacenTRZ WHERE TRIM(fcTRZLote) = 'LG1'"), 0.001);
    }

    /** A lot whose code holds a quote goes with its line and into the lot's stock. */
    @Test
    public void unLoteConComillaSeGrabaConSuLineaYSuStock() throws Exception {
        trazado();
        FrmVPRecarga a = abreDesdeMenu("Recarga", FrmVPRecarga.class);
        // The same steps as lineaDe up to the dialog. The dialog is then accepted off the main
        // thread.
        Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        ((EditText) f.getView().findViewById(R.id.etCodigArt)).setText("0118412345678902373\u001D10L'G1");
        f.getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed save waits in AvisoYN's nested Looper.loop(): the line is accepted on a thread with its own Looper
        // (the screen's refocus after a good save then fails there, off the main thread).
        Thread t = new Thread(() -> {
            Looper.prepare();
            enDialogo(a, -1, null);
        });
        // A daemon thread does not keep the test JVM alive if its Looper is still running.
        t.setDaemon(true);
        t.start();
        // Waits at most 10 s for the dialog's accept, then asserts whatever was saved.
        t.join(10000);
        // The doubled quote is SQL's escape, so the literal matches the stored lot L'G1.
        assertEquals(3, uno("SELECT fdTrzlCan FROM TrasLinTRZ WHERE TRIM(fcTrzlLote) = 'L''G1'"), 0.001);
        assertEquals(3, uno("SELECT fdTRZCanti FROM AlmacenTRZ WHERE TRIM(fcTRZLote) = 'L''G1'"), 0.001);
    }

    @Test
    public void unaEtiquetaDeRolloLlevaElLoteQueSigueAlAI8001() {
        trazado();
        FrmVPRecarga a = abreDesdeMenu("Recarga", FrmVPRecarga.class);
        lineaDe(a, "0118412345678902373\u001D80011234567890123410LG1", null);
        assertEquals(3, uno("SELECT fdTRZCanti FROM AlmacenTRZ WHERE TRIM(fcTRZLote) = 'LG1'"), 0.001);
    }

    @Test
    public void unaRegularizacionDeSalidaBajaLasExistencias() {
        // Concept 4 with letter S is the only concept, so the line dialog's default is an exit.
        db.execSQL("INSERT INTO CONCEPTOSMOV (fiCovConcepto, fcCovNombre, fcCovLetra) VALUES (4, 'ROTURA', 'S')");
        // Starting stock of 20 for A1. Exiting 3 leaves 17.
        db.execSQL("INSERT INTO ALMACEN (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (1, ?, 0, '0', 20, 0)", new Object[]{A1});
        FrmVPRegula a = abreDesdeMenu("Regularización", FrmVPRegula.class);
        lineaDe(a, "A1", "3");
        assertEquals(17, existencias(A1), 0.001);
        // The line must record the concept number and its sign letter as well as move the stock.
        Cursor c = db.rawQuery("SELECT fiReguConcepto, fcReguSigno FROM ReguLin", null);
        assertTrue(c.moveToFirst());
        assertEquals(4, c.getInt(0));
        assertEquals("S", c.getString(1));
        c.close();
        // The lines page lists the saved line once.
        ListView lineas = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lvLineas);
        assertEquals(1, lineas.getAdapter().getCount());
    }

    /** A regularisation with no agent in GENERAL says so and closes, instead of failing on the missing agent. */
    @Test
    public void laRegularizacionSinAgenteLoDiceYSeCierra() {
        // With no agent in GENERAL the screen must finish during setup, so isFinishing is already
        // true when abreDesdeMenu returns.
        db.execSQL("UPDATE GENERAL SET fiGenAge = 0");
        assertTrue(abreDesdeMenu("Regularización", FrmVPRegula.class).isFinishing());
    }

    @Test
    public void cambiarUnaLineaDeRegularizacionMueveSoloLaDiferencia() {
        trazado();
        // Concepts 4 and 5 fill the dialog's spinner. The calls below use index 0 for an exit and
        // index 1 for an entry.
        db.execSQL("INSERT INTO CONCEPTOSMOV (fiCovConcepto, fcCovNombre, fcCovLetra) VALUES (4, 'ROTURA', 'S'), (5, 'SOBRANTE', 'E')");
        db.execSQL("INSERT INTO ALMACEN (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (1, ?, 0, '0', 20, 0)", new Object[]{A1});
        // The lot's stock matches the article's stock of 20, in the 20-character padded lot code.
        db.execSQL("INSERT INTO ALMACENTRZ (fiTRZ_Ind, fcTRZCodigo, fiTrzPres, fcTRZLote, fdTRZCanti) VALUES (1, ?, 0, ?, 20)",
                new Object[]{A1, MdShared.LPAD("LG1", 20)});
        FrmVPRegula a = abreDesdeMenu("Regularización", FrmVPRegula.class);
        lineaDe(a, ETIQUETA, null);
        assertEquals(17, existencias(A1), 0.001);
        assertEquals(17, uno("SELECT fdTRZCanti FROM AlmacenTRZ"), 0.001);
        // An exit of 5 instead of 3; no label is read again, so the line's lot goes back.
        cambiaLinea(a, 0, "5");
        assertEquals(15, existencias(A1), 0.001);
        assertEquals(20, uno("SELECT fdTRZCanti FROM AlmacenTRZ"), 0.001);
        cambiaLinea(a, 1, "2");
        assertEquals(22, existencias(A1), 0.001);
        cambiaLinea(a, 0, "1");
        assertEquals(19, existencias(A1), 0.001);
    }

    @Test
    public void elRecuentoDeInventarioSeGraba() {
        FrmVPInvEnt a = abreDesdeMenu("Inventario", FrmVPInvEnt.class);
        lineaDe(a, "B2", "8");
        Inventa o = new GestorInventa(db).leeInventa(B2, 0);
        assertNotNull(o);
        assertEquals(8, o.getdCan(), 0.001);
        assertEquals(0, existencias(B2), 0.001);
    }

    /** Stock with no agent in GENERAL: its parameters still unlock, tariff list included. */
    @Test
    public void lasExistenciasSinAgenteAbrenSusParametros() {
        // Clearing the agent must not keep the parameters panel's spinner disabled after btnParam
        // is pressed.
        db.execSQL("UPDATE GENERAL SET fiGenAge = 0");
        FrmInven a = abreDesdeMenu("Existencias", FrmInven.class);
        a.findViewById(R.id.btnParam).performClick();
        assertTrue(a.findViewById(R.id.spval).isEnabled());
    }

    /** The open circulation note, left from the menu, prints its article code and the litres loaded whole. */
    @Test
    public void elAlbaranDeCirculacionImprimeCodigoYCarga() {
        // GENERAL's vehicle matches the value in the header row's seventh column.
        db.execSQL("UPDATE GENERAL SET fiGenVeh = 3");
        db.execSQL("INSERT INTO ALBCIRCAB VALUES (1, '050000001', 0, 5, 1, '1', 3, '01/02/2024', 0)");
        db.execSQL("INSERT INTO ALBCIRLIN VALUES (1, '050000001', 0, 5, 1, ?, 0, 'GASOIL A', 1500, ?, '0')",
                new Object[]{A1, MdShared.Repite("1", 21)});
        // Leaving the screen through btnSalir prints the open note into TmpImp, which is read back
        // below.
        abreDesdeMenu("Albarán de circulación", FrmAlbaranCircu.class).findViewById(R.id.btnSalir).performClick();
        // Only print rows of type 'L', in line order.
        Cursor c = db.rawQuery("SELECT fcImpTx FROM TmpImp WHERE fcImpTip = 'L' ORDER BY fiImpLin", null);
        assertTrue(c.moveToFirst());
        // The article code right-aligned in a 12-character field, then the description, then the
        // quantity 1500 as a whole number followed by "lts".
        assertEquals("          A1 GASOIL A                             1500  lts", c.getString(0));
        c.close();
    }

    /** An unknown article with the presentation emptied: leaving the presentation says it does not exist. */
    @Test
    public void elAlbaranDeCirculacionSinPresentacionAvisaDelArticuloInexistente() {
        db.execSQL("UPDATE GENERAL SET fiGenVeh = 3");
        db.execSQL("INSERT INTO ALBCIRCAB VALUES (1, '050000001', 0, 5, 1, '1', 3, '01/02/2024', 0)");
        FrmAlbaranCircu a = abreDesdeMenu("Albarán de circulación", FrmAlbaranCircu.class);
        // Focus must start on the presentation field. Moving focus back to the article is what
        // runs the lookup for "ZZ".
        a.findViewById(R.id.etpres).requestFocus();
        ((EditText) a.findViewById(R.id.etarticulo)).setText("ZZ");
        ((EditText) a.findViewById(R.id.etpres)).setText("");
        a.findViewById(R.id.etarticulo).requestFocus();
        // An empty presentation is reported as 000 in the message screen's tv2 extra.
        assertEquals("ZZ/000", shadowOf(a).getNextStartedActivity().getStringExtra("tv2"));
    }

    @Test
    public void unArticuloDeLoteObligatorioContadoSinLoteNoSeGraba() {
        trazado();
        FrmVPInvEnt a = abreDesdeMenu("Inventario", FrmVPInvEnt.class);
        lineaDe(a, "A1", "8");
        assertNull(new GestorInventa(db).leeInventa(A1, 0));
    }

    @Test
    public void laPrecargaAutomaticaDiceQueHaceCadaOpcion() {
        FrmVPPrecarga a = abreDesdeMenu("Precarga", FrmVPPrecarga.class);
        // Menu item 1 opens the automatic pre-load dialog. The test checks the text of its three
        // options.
        shadowOf(a).clickMenuItem(1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Artículos del almacén, a cero", ((RadioButton) d.findViewById(R.id.rb1)).getText().toString());
        assertEquals("Según lo vendido (facturas, albaranes, notas de entrega)", ((RadioButton) d.findViewById(R.id.rb2)).getText().toString());
        assertEquals("Según el patrón del día", ((RadioButton) d.findViewById(R.id.rb3)).getText().toString());
    }

    @Test
    public void laLiquidacionSumaCadaFormaDePagoEnSuCasilla() {
        // One delivery note for agent 7. It carries cash 10, card 5, cheque 3 and promissory note
        // 2 in separate columns.
        db.execSQL("INSERT INTO PEDIDOSCAB (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcDos, fiAge,"
                + " fcProveedor, fdPagado, fdEfec, fdFacAppsMovil, fdFacTarjeta, fdFacTalon, fdFacPagare, fdFacTransferencia, fdFacPicos,"
                + " fdFacOtros) VALUES ('A', 2024, 'A', 1, 10, 1, 'Albaran', 'V', '0', 7, '', 21, 10, 1, 5, 3, 2, 0, 0, 0)");
        FrmLiquiTotalesCGM a = abreDesdeMenu("Liquidación", FrmLiquiTotalesCGM.class);
        // Expected texts use the same fFormataVer formatting with 2 decimals that the screen uses.
        assertEquals(MdShared.fFormataVer(10, 2), ((TextView) a.findViewById(R.id.tvITE)).getText().toString());
        assertEquals(MdShared.fFormataVer(5, 2), ((TextView) a.findViewById(R.id.tvITTAR)).getText().toString());
        assertEquals(MdShared.fFormataVer(3, 2), ((TextView) a.findViewById(R.id.tvITTAL)).getText().toString());
        assertEquals(MdShared.fFormataVer(2, 2), ((TextView) a.findViewById(R.id.tvITPAG)).getText().toString());
    }

    @Test
    public void salirDeLaPreparacionConAtrasLaDaPorIncompleta() {
        // FrmVPXm is built directly with the user variables and a reload of 1, not through the
        // menu.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmVPXm.class).putExtra("UsuVar", MdShared.Repite("1", 60)).putExtra("Recarga", 1);
        FrmVPXm a = Robolectric.buildActivity(FrmVPXm.class, i).setup().get();
        a.onBackPressed();
        // Back is not treated as a cancel: the result is RESULT_OK, and the Resultado extra marks
        // the preparation INCOMPLETA.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("INCOMPLETA", shadowOf(a).getResultIntent().getStringExtra("Resultado"));
    }

    /** Automatic mode: a long press on a reload line whose article needs lots leaves it unprepared. */
    @Test
    public void laPulsacionLargaNoPreparaSinLotesUnaLineaQueLosPide() {
        trazado();
        // Both preferences are on, which selects the automatic mode the test describes.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putBoolean("LinNoTRZRec", true).putBoolean("chkAutoSinTRZ", true).commit();
        db.execSQL("INSERT INTO TRASLIN (fiTralNum, fiTralLin, fcTralArti, fiTralPress, fdTralCan, fcTralPreparada, fcTralTipArt)"
                + " VALUES (1, 1, ?, 0, 5, '0', '1')", new Object[]{A1});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmVPXm.class).putExtra("UsuVar", MdShared.Repite("1", 60)).putExtra("Recarga", 1);
        ListView lv = Robolectric.buildActivity(FrmVPXm.class, i).setup().get().findViewById(R.id.lvlineas);
        // The listener is called directly with a null view. This only works because the screen's
        // handler does not need the row view.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // fcTralPreparada must still read 0.
        assertEquals(0f, uno("SELECT fcTralPreparada FROM TRASLIN WHERE fiTralLin = 1"), 0);
    }

    /** The pre-load listing with no agent assigned says so and closes, instead of a screen whose taps fail. */
    @Test
    public void elListadoDePrecargaSinAgenteLoDiceYSeCierra() {
        db.execSQL("UPDATE GENERAL SET fiGenAge = 0");
        // Built directly, not from the menu. The error dialog is expected during setup.
        Activity a = Robolectric.buildActivity(FrmAcotaPrecarga.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Error leyendo agente", ((TextView) d.findViewById(R.id.tvMsj1)).getText().toString());
        // Accepting the message is what finishes the screen.
        d.findViewById(R.id.btAceptar).performClick();
        assertTrue(a.isFinishing());
    }

    /** A pre-load line the agent may not change opens with the configured key alone, not with a fixed code. */
    @Test
    public void cambiarUnaLineaDePrecargaPideLaClaveConfigurada() throws Exception {
        // The configured key is 24680. The agent's variables are all zeros, so the line is not
        // freely editable and the key dialog opens.
        db.execSQL("UPDATE GENERAL SET fcGenVar2 = '24680'");
        db.execSQL("UPDATE AGENTES SET fcAgeVAR = ?", new Object[]{MdShared.Repite("0", 60)});
        // One pre-load line of 4 units of A1 for the lines page to show.
        db.execSQL("INSERT INTO PRECARGA (fiPre_Ind, fcPreArti, fiPrePress, fdPreCan, fdPreUnd, fcPreTipArt) VALUES (1, ?, 0, 4, 0, '1')",
                new Object[]{A1});
        FrmVPPrecarga a = abreDesdeMenu("Precarga", FrmVPPrecarga.class);
        // Fragment 1 is the pre-load lines page.
        ListView lv = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lvlineasPed);
        // The key dialog waits in a nested Looper.loop(): the line is tapped on a thread with its own Looper.
        Looper[] hilo = new Looper[1];
        Thread t = new Thread(() -> {
            Looper.prepare();
            hilo[0] = Looper.myLooper();
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        });
        t.setDaemon(true);
        t.start();
        // Polls for up to 200 × 50 ms = 10 s until the thread has its Looper and the key dialog is
        // showing.
        for (int i = 0; i < 200 && (hilo[0] == null || ShadowDialog.getLatestDialog() == null); i++) Thread.sleep(50);
        Dialog d = ShadowDialog.getLatestDialog();
        int[] vis = new int[2];
        // Posts onto the tapping thread's Looper, where the dialog's nested loop runs its views.
        // Typing another key hides btSi, typing the configured one shows it, and btNo ends the
        // loop so join returns.
        new Handler(hilo[0]).post(() -> {
            ((EditText) d.findViewById(R.id.etClave)).setText("81318");
            vis[0] = d.findViewById(R.id.btSi).getVisibility();
            ((EditText) d.findViewById(R.id.etClave)).setText("24680");
            vis[1] = d.findViewById(R.id.btSi).getVisibility();
            d.findViewById(R.id.btNo).performClick();
        });
        // join also makes the thread's writes to vis visible to this thread before the asserts.
        t.join(10000);
        assertEquals(View.GONE, vis[0]);
        assertEquals(View.VISIBLE, vis[1]);
    }
}
