/*
 * Robolectric tests of the smaller sales-flow screens: each seeds tables of the GestorBD database,
 * opens a screen with the intent extras it reads, and checks the flattened screen text, the result
 * code or intent, or the rows written back. The ficha helpers build a full order context (general
 * settings, agent, client, order header, one manufacturer, one article and a featured table), open
 * FrmVPFicha on it and return its first page as FrmFichaGRE. The featured-article and
 * pending-objective tests drive that page, tapping rows and dialogs and then reading PEDIDOSLIN.
 * Tests that switch the licence reopen the database first, because ficha inserts through the db
 * field.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.beans.Entrega;
import welrozo.beans.MdShared;

/** The smaller screens of the sales flow: what they show and what they hand back. */
@RunWith(RobolectricTestRunner.class)
public class PantallasVentaTest {

    /**
     * Reassigned by the licence tests after they reopen the database, so every later insert, those
     * inside ficha included, lands in the file for that licence.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Flattens the activity's window to text through StartTest.pantalla; the string also serves as
     * the failure message.
     */
    private static String pantalla(Activity a) {
        StringBuilder sb = new StringBuilder();
        StartTest.pantalla(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    @Test
    public void quincenarCambiaLaQuincenaYRecargaElRutero() {
        // A stored flag string for which the screen must report the current fortnight as even and
        // preselect odd.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fcGenVarios) VALUES (1, '000000001100000')");
        Activity a = Robolectric.buildActivity(FrmQuincenar.class).setup().get();
        assertTrue(pantalla(a).contains("Quincena actual: par"));
        assertTrue(((RadioButton) a.findViewById(R.id.rbImpar)).isChecked());
        // Accept must return 888 and store the flag string rewritten to the value checked below.
        a.findViewById(R.id.btnAceptar).performClick();
        assertEquals(888, shadowOf(a).getResultCode());
        Cursor c = db.rawQuery("SELECT fcGenVarios FROM GENERAL", null);
        c.moveToFirst();
        assertEquals("000000001010000", c.getString(0));
        c.close();
    }

    @Test
    public void quincenarSinGeneralesCierraElRutero() {
        // With no GENERAL row the screen sets result 2 and finishes as soon as it starts.
        Activity a = Robolectric.buildActivity(FrmQuincenar.class).setup().get();
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pagoTarjetaRechazadoNoDaPorCobrado() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmPagoTarjeta.class)
                .putExtra("TRANSACTION_TYPE", "SALE").putExtra("AMOUNT", "1250");
        Activity a = Robolectric.buildActivity(FrmPagoTarjeta.class, i).setup().get();
        String cPan = pantalla(a);
        assertTrue(cPan, cPan.contains("12.50 EUR") || cPan.contains("12,50 EUR"));
        // The status shown is NOT_INITIALIZED, retry stays enabled, and leaving with Salir reports
        // the payment as cancelled.
        assertTrue(cPan, cPan.contains("Cobro no realizado: NOT_INITIALIZED"));
        assertTrue(a.findViewById(R.id.btnReintentar).isEnabled());
        a.findViewById(R.id.btnSalir).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void cestaMuestraYQuitaArticulos() {
        // Codes padded with spaces to 15 characters; A002 has no ARTICULOS row, and only the A001
        // row with its description and quantity is checked.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes) VALUES ('           A001', 1, 'AGUA 1,5L')");
        db.execSQL("INSERT INTO TmpINV (INVArt, INVPress, INVCan) VALUES ('           A001', 1, 3), ('           A002', 1, 1)");
        Activity a = Robolectric.buildActivity(FrmCesta.class).setup().get();
        assertTrue(pantalla(a), pantalla(a).contains("A001/001  AGUA 1,5L   (3)"));
        // Emptying the basket drops the count line to 0; Salir then returns RESULT_OK.
        a.findViewById(R.id.btnVaciar).performClick();
        assertTrue(pantalla(a).contains("Artículos en la cesta: 0"));
        a.findViewById(R.id.btnSalir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void kitMuestraSusComponentes() {
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes) VALUES ('           C002', 1, 'VASO')");
        // C001 has no ARTICULOS row, so BOTELLA comes from fcKtsDes; C002's fcKtsDes is blank, so
        // VASO comes from ARTICULOS.
        db.execSQL("INSERT INTO KITS (fcKtsArticulo, fiKtsPresentacion, fcKtsComArticulo, fiKtsComPresentacion, fcKtsDes, "
                + "fiKtsOrden, fdKtsCantidad) VALUES ('K1', 1, 'C001', 1, 'BOTELLA', 1, 2), ('K1', 1, '           C002', 1, '', 2, 6)");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmKittDes.class)
                .putExtra("Articulo", "K1").putExtra("Press", 1).putExtra("Des", "PACK FIESTA");
        String cPan = pantalla(Robolectric.buildActivity(FrmKittDes.class, i).setup().get());
        // The header counts two components, listed in fiKtsOrden order with their quantities.
        assertTrue(cPan, cPan.contains("K1/001  PACK FIESTA\nComponentes: 2\nC001/001  BOTELLA\nCantidad: 2"));
        assertTrue(cPan, cPan.contains("C002/001  VASO\nCantidad: 6"));
    }

    @Test
    public void docActualMuestraCabeceraYTotal() {
        db.execSQL("INSERT INTO FORPAGO VALUES ('CONTADO', 1)");
        // Payment method 1 is CONTADO; the header records 100 paid.
        db.execSQL("INSERT INTO PEDIDOSCAB (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcFechaMov, "
                + "fcCliente, fiDE, fcNomFis, fiForPago, fdPagado) VALUES ('P', 2024, 'A', 1, 5, 12, 'Factura', '20240115', "
                + "'      1001', 0, 'BAR EL PUERTO SL', 1, 100)");
        // One VAT row: base 100 and VAT 21 with no surcharge, giving Total 121.00 and Pendiente
        // 121 − 100 = 21.00.
        db.execSQL("INSERT INTO PEDIDOSIVA (fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvBas, fdIvCiva, fdIvCreq) "
                + "VALUES ('P', 2024, 'A', 1, 5, 12, 1, 100, 21, 0)");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDocActual.class).putExtra("pedido", "P")
                .putExtra("ejercicio", 2024).putExtra("serie", "A").putExtra("centro", 1).putExtra("emisor", "5")
                .putExtra("numero", 12f).putExtra("ageCOB", "1000").putExtra("tota", 1);
        // Commas become dots so the amounts compare the same under either decimal separator.
        String cPan = pantalla(Robolectric.buildActivity(FrmDocActual.class, i).setup().get()).replace(',', '.');
        // The stored yyyymmdd date shows as dd/mm/yyyy, and the number joins series, centre,
        // terminal and number.
        assertTrue(cPan, cPan.contains("Factura  A/1/5/12  (2024)\nFecha: 15/01/2024"));
        assertTrue(cPan, cPan.contains("Forma de pago: CONTADO\nLíneas: 0\nTotal: 121.00\nPagado: 100.00"));
        assertTrue(cPan, cPan.contains("Pendiente: 21.00"));
    }

    @Test
    public void pedidosWebDelCliente() {
        db.execSQL("INSERT INTO CLIENTES (fcCliCod, fiCliDE, fcCliNomFis) VALUES ('      1001', 0, 'BAR EL PUERTO SL')");
        // Web orders of clients 1001 and 2002; only the first belongs to the client passed, hence
        // "Pedidos: 1".
        db.execSQL("INSERT INTO PEDIMPCAB (fcPicCliente, fiPicDE, fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, "
                + "fdPicNumero, fcPicTipoDoc, fcPicFecha) VALUES ('      1001', 0, 'W', 2024, 'W', 1, 9, 77, 'P', '20240110'),"
                + " ('      2002', 0, 'W', 2024, 'W', 1, 9, 78, 'P', '20240110')");
        // leeCliente is given the unpadded code and still finds the row stored padded to ten
        // characters.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmWebPedidos.class).putExtra("licencia", "CML")
                .putExtra("cliente", new GestorCliente(db).leeCliente("1001", "0"))
                .putExtra("dirEntrega", new Entrega("1001", 0, "BAR EL PUERTO", "C/", "MAYOR", "1", "BILBAO", "48001", "BIZKAIA", ""));
        String cPan = pantalla(Robolectric.buildActivity(FrmWebPedidos.class, i).setup().get());
        // Header line with commercial name, street and number, and town.
        assertTrue(cPan, cPan.contains("BAR EL PUERTO  MAYOR 1  BILBAO\nPedidos: 1\nP  W/1/9/77   20240110"));
    }

    /** A family line of a promotional grouping offers every article of the family, also after one offered by an article line. */
    @Test
    public void lineaDeFamiliaOfreceTodosSusArticulos() {
        db.execSQL("INSERT INTO GENERAL (fiGenCod) VALUES (1)");
        // Both articles belong to family 7.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fiArtFam) VALUES ('             A1', 1, 'AGUA', 7),"
                + " ('             B2', 1, 'PAN', 7)");
        String cIns = "INSERT INTO AGPROMOSLINS (FCAGPLSAGRUPACION, fcAgPLsTipoLinea, fiAgPLsLinea, fiAgPLsSublinea, fcAgPLsTipoCodigo, "
                + "fcAgPLsCodigo, fiAgPLsPrese, fcAgPLsTipCan, fdAgPLsCantidad, fcAgPLsTdt) VALUES ('AG1', 'V', 1, ?, ?, ?, ?, 'U', ?, '%')";
        // Subline 1 names A1 by article; subline 2 names family 7 with presentation 0.
        db.execSQL(cIns, new Object[]{1, "ART", "A1", 1, 2});
        db.execSQL(cIns, new Object[]{2, "FAM", "7", 0, 4});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmAgruPromModfLin.class)
                .putExtra("AgCod", "AG1").putExtra("tipo", "V").putExtra("lin", 1).putExtra("veces", 1);
        Activity a = Robolectric.buildActivity(FrmAgruPromModfLin.class, i).setup().get();
        // Two rows: the two articles of family 7.
        assertEquals(2, ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /** Aceptar on a promotional grouping whose lines are not filled tells so, and the screen ends without it. */
    @Test
    public void agrupacionIncompletaSeAvisaYSeCierra() throws Exception {
        db.execSQL("INSERT INTO GENERAL (fiGenCod) VALUES (1)");
        // The grouping's only subline is a family one, and its lines are not filled, so Aceptar
        // shows the notice.
        db.execSQL("INSERT INTO AGPROMOSLINS (FCAGPLSAGRUPACION, fcAgPLsTipoLinea, fiAgPLsLinea, fiAgPLsSublinea, fcAgPLsTipoCodigo, "
                + "fcAgPLsCodigo, fiAgPLsPrese, fcAgPLsTipCan, fdAgPLsCantidad, fcAgPLsTdt) VALUES ('AG1', 'V', 1, 1, 'FAM', '7', 0, 'U', 4, '%')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmAgruPromLin.class).putExtra("AgCod", "AG1")
                .putExtra("AgNom", "PROMO").putExtra("TipoDoc", "").putExtra("Docdoc", "").putExtra("Pedir", "0");
        Activity a = Robolectric.buildActivity(FrmAgruPromLin.class, i).setup().get();
        // The notice waits in a nested Looper.loop(): the tap runs on a thread with its own Looper, where Aceptar goes too.
        Looper[] aLooper = new Looper[1];
        // Looper.prepare gives this thread a Looper, so the notice's nested loop has one to run on
        // and the test can post into it.
        Thread t = new Thread(() -> {
            Looper.prepare();
            aLooper[0] = Looper.myLooper();
            a.findViewById(R.id.btnAceptar).performClick();
        });
        // A daemon thread cannot keep the JVM running if the loop never ends.
        t.setDaemon(true);
        t.start();
        Dialog d = null;
        // Polls up to 100 times, 100 ms apart, about ten seconds in all, until the notice shows.
        for (int n = 0; n < 100 && (d = ShadowDialog.getLatestDialog()) == null; n++) Thread.sleep(100);
        // A final copy of d, because the lambda below cannot capture a variable that is
        // reassigned.
        Dialog dAceptar = d;
        // The click posted to the tap thread's Looper runs inside the nested loop, closes the
        // notice and lets performClick return.
        new Handler(aLooper[0]).post(() -> dAceptar.findViewById(R.id.btAceptar).performClick());
        // Waits at most ten seconds for the tap thread to end.
        t.join(10000);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /** A client with a featured table opens the sheet on it: one row per manufacturer of its articles. */
    @Test
    public void fichaDeClienteConDestacadosLosMuestra() {
        // The client's featured table 1 holds A1 of manufacturer 3, so one manufacturer row shows
        // code 3 and that manufacturer's name.
        String cPan = pantalla(ficha().getActivity());
        assertTrue(cPan, cPan.contains("DESTACADOS"));
        assertTrue(cPan, cPan.contains("3\n2\nBODEGAS SUR"));
    }

    /** An order with a provider note opens its featured view on the manufacturers of the provider's sheet, with their articles; a tap on one opens its line. */
    @Test
    public void notaDeProveedorConDestacadosLosMuestra() {
        // FICHAGREN row tying A1, family 3 and presentation 1 to provider PR1's sheet for client
        // 1001.
        db.execSQL("INSERT INTO FICHAGREN (fcChagNArt, fcChagNCli, fcChagNDia, fcChagNProv, fcChagNTip, fiChagNDE, fiChagNFam, "
                + "fiChagNPress) VALUES ('             A1', '      1001', '20240110', 'PR1', '0', 0, 3, 1)");
        // PR1 puts the provider's note on the order that the sheet opens.
        FrmFichaGRE f = ficha("PR1");
        String cPan = pantalla(f.getActivity());
        assertTrue(cPan, cPan.contains("DESTACADOS"));
        assertTrue(cPan, cPan.contains("3\n2\nBODEGAS SUR"));
        // A tap on the manufacturer opens its articles.
        ((ViewGroup) f.getView().findViewById(R.id.fixed_column)).getChildAt(0).performClick();
        // After the tap the manufacturer row expands into its article: code A1, presentation 1 and
        // description.
        cPan = pantalla(f.getActivity());
        assertTrue(cPan, cPan.contains("A1\n1\nVINO D'ANNA"));
        // A tap on the article opens its line in the order.
        ((ViewGroup) f.getView().findViewById(R.id.fixed_column)).getChildAt(1).performClick();
        // Idling runs the work posted by the tap, which writes the order line, before PEDIDOSLIN
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The new line must carry the padded code and presentation 1.
        Cursor c = db.rawQuery("SELECT fcArticulo, fiPress FROM PEDIDOSLIN", null);
        assertTrue(c.moveToFirst());
        assertEquals("             A1", c.getString(0));
        assertEquals(1, c.getInt(1));
        c.close();
    }

    /** An article named with an apostrophe, picked from the sheet's pending objectives, is saved as a line of the order. */
    @Test
    public void articuloConApostrofoSeGrabaEnElPedido() {
        // One pending objective for A1, presentation 1, in force all year; opening the sheet lists
        // it in a dialog.
        db.execSQL("INSERT INTO OBJETIVOS (fcObjTip, fcObjAviso, FCOBJART, FIOBJPRE, fiObjNivel, FDOBJPOR, fcObjFeIni, fcObjFeFin) "
                + "VALUES ('3', '1', '             A1', 1, 1, 0, '20240101', '20241231')");
        FrmFichaGRE f = ficha();
        // The latest dialog is that objectives list.
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        lv.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // ArtiDialogo holds the article entry dialog opened by the tap; editText5 takes the units.
        EditText etUnd = f.ArtiDialogo.getDialog().findViewById(R.id.editText5);
        etUnd.requestFocus();
        etUnd.setText("2");
        // Accept must write the line with the apostrophe kept in fcDesc.
        f.ArtiDialogo.getDialog().findViewById(R.id.btnaceptar).performClick();
        Cursor c = db.rawQuery("SELECT fcDesc, fdCan FROM PEDIDOSLIN", null);
        assertTrue(c.moveToFirst());
        assertEquals("VINO D'ANNA", c.getString(0));
        // Two units stored, compared with no tolerance.
        assertEquals(2f, c.getFloat(1), 0);
        c.close();
    }

    /** An article already in the order, picked from the sheet's pending objectives on a CHC provider note, is refused and the order keeps its one line. */
    @Test
    public void articuloYaPedidoDesdeAvisosSeRehusa() {
        // Switching the licence selects another database file, so the handle is reopened before
        // any insert.
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("licencia", "CHC").commit();
        // The database file goes with the licence.
        db = new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO OBJETIVOS (fcObjTip, fcObjAviso, FCOBJART, FIOBJPRE, fiObjNivel, FDOBJPOR, fcObjFeIni, fcObjFeFin) "
                + "VALUES ('3', '1', '             A1', 1, 1, 0, '20240101', '20241231')");
        db.execSQL("INSERT INTO PEDIDOSLIN (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo, fiPress, fiFab, "
                + "fdCan, fcTeleventa) VALUES ('P', 2024, 'A', 1, 5, 12, 1, 0, '             A1', 1, 3, 2, '0')");
        // ficha inserts through the reassigned db field, so its rows land in the CHC database
        // beside the line above.
        ficha("PR1");
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        lv.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking A1 shows the "already in the document" notice instead of adding a line.
        assertEquals("Articulo ya en documento",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
        // The order must still hold its single line.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM PEDIDOSLIN", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    /** Of two pending objectives, the first already in the order is the one checked when it is picked: it is refused. */
    @Test
    public void primerArticuloDeLosAvisosYaPedidoSeRehusa() {
        RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
                .putString("licencia", "CHC").commit();
        db = new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Two objectives, A1 and B2, both in force all year.
        db.execSQL("INSERT INTO OBJETIVOS (fcObjTip, fcObjAviso, FCOBJART, FIOBJPRE, fiObjNivel, FDOBJPOR, fcObjFeIni, fcObjFeFin) "
                + "VALUES ('3', '1', '             A1', 1, 1, 0, '20240101', '20241231'), ('3', '1', '             B2', 1, 1, 0, '20240101', '20241231')");
        // B2 is an article of manufacturer 3, the same as A1.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fiArtFab) VALUES ('             B2', 1, 'PAN', 3)");
        db.execSQL("INSERT INTO PEDIDOSLIN (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea, fcArticulo, fiPress, fiFab, "
                + "fdCan, fcTeleventa) VALUES ('P', 2024, 'A', 1, 5, 12, 1, 0, '             A1', 1, 3, 2, '0')");
        ficha("PR1");
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // Row 0 of the objectives list is A1, the article already ordered.
        assertEquals("             A1", ((ArtListAdapter) lv.getAdapter()).getCodigo(0));
        lv.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Articulo ya en documento",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsj1)).getText().toString());
    }

    /** Two presentations of a featured manufacturer make one manufacturer row. */
    @Test
    public void destacadosConDosPresentacionesUnaFilaPorFabricante() {
        // Presentation 2 of A1, also manufacturer 3, inserted before ficha adds presentation 1.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFab) VALUES ('             A1', 2, 'VINO 2', 'VINO 2', 3)");
        String cPan = pantalla(ficha().getActivity());
        // The first and last positions of the manufacturer's name match only when it appears
        // exactly once.
        assertEquals(cPan, cPan.indexOf("BODEGAS SUR"), cPan.lastIndexOf("BODEGAS SUR"));
    }

    /** FrmVPFicha on a GRE distributor for order P/A/1/5/12 of client 1001, whose featured table 1 holds article A1 of manufacturer 3. */
    private FrmFichaGRE ficha() {
        return ficha("");
    }

    /** As ficha(), the order carrying the note of provider cProv when it is not blank. */
    private FrmFichaGRE ficha(String cProv) {
        // Sixty '0' characters, used for every flag string column below.
        String cCeros = MdShared.Repite("0", 60);
        // Agent 1, two decimals for quantities, prices and discounts, a work date and GRE
        // distributor '1'.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan, fiGenDeciPre, fiGenDeciDto, fcGenFun, fcGenVarios, "
                + "fcGenVar2, fcGenPlus, fcGenEnvases, fcGenSelCli, fcGenFecWork, fcGenDistriGRE) VALUES (1, 1, 2, 2, 2, ?, ?, ?, ?, '0', '1', '15/01/2024', '1')",
                new Object[]{cCeros, cCeros, cCeros, cCeros});
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fiAgeCentro, fcAgeCAM, fcAgeFUN, fcAgeVAR, fcAgeVarWS, fcAgeLIN, fcAgePED, fcAgeSRCD, "
                + "fcAgeExiControl, fcAgeNomArt, fcAgePreMinimo, fcAgeTarifaMin) VALUES (1, 1, ?, ?, ?, ?, ?, ?, ?, '0', '0', '0', '0')",
                new Object[]{cCeros, cCeros, cCeros, cCeros, cCeros, cCeros, cCeros});
        // fiCliTabDesta 1 points the client at featured table 1 in DESTALIN.
        db.execSQL("INSERT INTO CLIENTES (fcCliCod, fiCliDE, fcCliNomFis, fcCliCif, fcCliVarSW, fcCliSitu, fiCliTabDesta, fcCliTabDestNego) "
                + "VALUES ('      1001', 0, 'BAR EL PUERTO SL', 'B12345678', ?, '1', 1, '0')", new Object[]{cCeros});
        db.execSQL("INSERT INTO PEDIDOSCAB (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcDos, fcFechaMov, "
                + "fcCliente, fiDE, fcProveedor, fcPV, fcTipoPV, fcTR, fcTipoTR) VALUES ('P', 2024, 'A', 1, 5, 12, 'Pedido', 'P', '0', '15/01/2024', "
                + "'      1001', 0, ?, '0', '0', '0', '0')", new Object[]{cProv});
        db.execSQL("INSERT INTO FABRICANTES VALUES (3, 'BODEGAS SUR')");
        // The doubled quote is SQL escaping, so the stored description holds one apostrophe;
        // tariff 1 price is 10.
        db.execSQL("INSERT INTO ARTICULOS (fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFab, fiArtTiva, fdArtTar1, fiArtSituacion, "
                + "fdArtMult, fdArtUndCsm, fdArtUndCom, fdArtUndLog, fdArtUndAlm, fcArtVarios, fcArtTipoIva, fcArtEAlm, fcArtEBas, fcArtELog, "
                + "fcArtECom, fcArtECsm, fcArtEPes, fcArtTipArt) VALUES ('             A1', 1, 'VINO D''ANNA', 'VINO D''ANNA', 3, 1, 10, 1, 1, 1, 1, 1, 1, ?, "
                + "'01100000', '', '', '', '', '', '', '0')", new Object[]{cCeros});
        // Featured table 1 lists A1.
        db.execSQL("INSERT INTO DESTALIN (fiDestNum, fcDestArt) VALUES (1, '             A1')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmVPFicha.class).putExtra("pedido", "P")
                .putExtra("ejercicio", 2024).putExtra("serie", "A").putExtra("centro", 1).putExtra("emisor", "5")
                .putExtra("numero", 12f).putExtra("Modifica", "0").putExtra("orden", "1");
        FrmVPFicha a = Robolectric.buildActivity(FrmVPFicha.class, i).setup().get();
        // Idling lets the pager create its pages before the first one is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 of the activity's adapter, cast to FrmFichaGRE.
        return (FrmFichaGRE) a.adapter.getItem(0);
    }
}
