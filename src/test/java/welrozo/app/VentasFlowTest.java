package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** Sales documents taken from FrmVPVentas: client, document, lines, totals, closing. */
@RunWith(RobolectricTestRunner.class)
public class VentasFlowTest {
    private static final String CEROS = MdShared.Repite("0", 60);
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void datos() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "V7")
                .putString("emisor", "3").putString("empresa", "1").putString("delegacion", "1").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        fila("GENERAL", "fiGenCod", 1, "fiGenEje", 2024, "fiGenAge", 1, "fiGenVen", 1, "fiGenDeciCan", 2,
                "fiGenDeciPre", 2, "fiGenDeciDto", 2, "fiGenDeciPV", 2, "fcGenFun", CEROS, "fcGenVarios", CEROS,
                "fcGenVar2", CEROS, "fcGenPlus", CEROS, "fcGenFecWork", "15/03/2024", "fcGenSelCli", "1");
        fila("AGENTES", "fiAgeCod", 1, "fiAgeCentro", 1, "fcAgeCAM", CEROS, "fcAgeCOB", CEROS, "fcAgeFAC", "1" + CEROS,
                "fcAgeFUN", CEROS, "fcAgeIMP", CEROS, "fcAgeLIN", CEROS, "fcAgeNE", CEROS, "fcAgePED", "1" + CEROS,
                "fcAgeREC", CEROS, "fcAgeSRCD", CEROS, "fcAgeVAR", CEROS, "fcAgeVarWS", CEROS);
        fila("CLIENTES", "fcCliCod", MdShared.LPAD("C1", 10), "fcCliNomFis", "BAR PEPE SL", "fcCliNomCom", "BAR PEPE",
                "fcCliCif", "B12345678", "fiCliTar", 1, "fiCliRegimen", 1, "fcCliVarSW", CEROS, "fcCliSitu", "1");
        fila("REGIMEN", "fiRegCod", 1, "fcRegTex", "GENERAL", "fcRegTipo", "");
        fila("IVAS", "fiIvaCod", 1, "fdIvaIva", 21, "fcIvaFec", "20200101");
        articulo("A1", "AGUA 1L", 10);
        articulo("A2", "ZUMO 1L", 5);
    }

    @After
    public void cierra() {
        helper.close();
    }

    @Test
    public void pedidoDeDosArticulosHastaSusTotales() {
        FrmVPArtVenta art = documento(R.id.btnPedido);
        linea(art, "A1", "2");
        linea(art, "A2", "3");
        FrmLineasPedido lped = (FrmLineasPedido) art.adapter.getItem(1);
        assertEquals(2, lped.ListaLinPed().size());

        lped.getView().findViewById(R.id.btninfo).performClick();
        FrmTotales tot = Robolectric.buildActivity(FrmTotales.class, shadowOf(art).getNextStartedActivity()).setup().get();
        assertEquals("35.00", texto(tot, R.id.textView9));
        assertEquals("7.35", texto(tot, R.id.textView34));
        assertEquals("42.35", texto(tot, R.id.textView62));
    }

    /** The totals' PDF that can't be written (its file is taken by a folder) is told on screen. */
    @Test
    public void pdfDeLosTotalesQueNoSePuedeEscribirSeAvisa() throws Exception {
        LiquidacionTest.sinRaices();
        FrmVPArtVenta art = documento(R.id.btnPedido);
        linea(art, "A1", "2");
        ((FrmLineasPedido) art.adapter.getItem(1)).getView().findViewById(R.id.btninfo).performClick();
        FrmTotales tot = Robolectric.buildActivity(FrmTotales.class, shadowOf(art).getNextStartedActivity()).setup().get();
        new File(tot.getExternalFilesDir(null), "MiBaseDeDatos/infoDocu.pdf").mkdirs();
        tot.findViewById(R.id.impdf).performClick();
        Intent ver = null;
        for (int n = 0; n < 100 && ver == null; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            ver = shadowOf(tot).getNextStartedActivity();
        }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("infoDocu.pdf"));
        LiquidacionTest.sinRaices();
    }

    /** A weighed article whose weight container ("-1") has no tare and no content: the weight typed is gross and net, with no tare. */
    @Test
    public void pesoConEnvaseSinTaraNiContenido() {
        assertEquals("2.00 0.00 2.00", pesada("-1", 0f, 0f, "2"));
    }

    /** A weighed article with a weight container of tare 0.5 and content 10: 2.50 kilos are one container, tare 0.5 and net 2. */
    @Test
    public void pesoConDecimalesDescuentaLaTaraDelEnvase() {
        assertEquals("2.50 0.50 2.00", pesada("E1", 0.5f, 10f, "2.50"));
    }

    /** Turned screen: the pages shown are the restored ones, and the back key reaches them. */
    @Test
    public void trasGirarLaPantallaAtrasPasaALaPaginaDeLineas() {
        ActivityController<FrmVPArtVenta> c = Robolectric.buildActivity(FrmVPArtVenta.class,
                documento(R.id.btnPedido).getIntent()).setup();
        c.recreate();
        c.get().onBackPressed();
        assertEquals(1, c.get().pagerr.getCurrentItem());
    }

    /**
     * A delivery note closed: its totals keep its VAT breakdown, it is paid by that total, part by card,
     * the rest cash, and its totals are built again so the print carries the amount paid.
     */
    @Test
    public void albaranSeCobraAlCerrar() {
        FrmVPArtVenta art = documento(R.id.btnAlbaran);
        linea(art, "A1", "2");
        linea(art, "A2", "3");
        ((FrmLineasPedido) art.adapter.getItem(1)).getView().findViewById(R.id.btnSalir).performClick();
        totales(art);
        Cursor c = db.rawQuery("SELECT fiIvTip, fdIvBas, fdIvCiva FROM PedidosIVA WHERE fdIvBas <> 0", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(1, c.getInt(0));
        assertEquals(35f, c.getFloat(1), 0.001);
        assertEquals(7.35f, c.getFloat(2), 0.001);
        c.close();

        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        assertEquals(42.35f, i.getFloatExtra("pdPagado", 0), 0.001);
        FrmDesglosePago des = Robolectric.buildActivity(FrmDesglosePago.class, i).setup().get();
        ((EditText) des.findViewById(R.id.ettarjeta)).setText("20");
        des.findViewById(R.id.btnAceptar).performClick();
        shadowOf(art).receiveResult(i, shadowOf(des).getResultCode(), shadowOf(des).getResultIntent());
        c = db.rawQuery("SELECT fdPagado, fdEfec, fdFacTarjeta FROM PedidosCab", null);
        c.moveToFirst();
        assertEquals(42.35f, c.getFloat(0), 0.001);
        assertEquals(22.35f, c.getFloat(1), 0.001);
        assertEquals(20f, c.getFloat(2), 0);
        c.close();

        FrmTotales t = totales(art);
        assertEquals("42.35", texto(t, R.id.textView64));
        assertEquals("22.35", texto(t, R.id.textView66));
        c = db.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE fcImpTip = 'T' AND fiImpLin = 1", null);
        c.moveToFirst();
        assertEquals("42.35", c.getString(0).trim().replace(",", "."));
        assertEquals("42.35", c.getString(1).trim().replace(",", "."));
        c.close();
        assertEquals(FrmImpri.class.getName(), shadowOf(art).getNextStartedActivityForResult().intent.getComponent()
                .getClassName());
    }

    /** Several receipts collected at once: the cash typed last, still in its field, counts in the check. */
    @Test
    public void cobroMultipleCuentaElEfectivoTecleado() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmDesglosePago.class).putExtra("pantCobro", true)
                .putExtra("btnPagare", false).putExtra("multiple", true).putExtra("pdPagado", 100f)
                .putExtra("pdEfectivo", 100f).putExtra("pcCliente", MdShared.LPAD("C1", 10));
        FrmDesglosePago des = Robolectric.buildActivity(FrmDesglosePago.class, i).setup().get();
        ((EditText) des.findViewById(R.id.ettarjeta)).setText("40");
        ((EditText) des.findViewById(R.id.etefectivo)).setText("60");
        des.findViewById(R.id.btnAceptar).performClick();
        assertEquals(1, shadowOf(des).getResultCode());
        assertEquals(60f, shadowOf(des).getResultIntent().getFloatExtra("pdEfectivo", 0), 0.001);
    }

    /** A closed delivery note's print image holds its line and VAT amounts with their whole digits. */
    @Test
    public void albaranCerradoImprimeSusImportesEnteros() {
        db.execSQL("UPDATE AGENTES SET fcAgeLIN = ?", new Object[]{"150200300321400" + CEROS});
        FrmVPArtVenta art = documento(R.id.btnAlbaran);
        linea(art, "A1", "2");
        ((FrmLineasPedido) art.adapter.getItem(1)).getView().findViewById(R.id.btnSalir).performClick();
        totales(art);
        Cursor c = db.rawQuery("SELECT fcImpTx FROM TmpImp WHERE fcImpTip IN ('L', 'Q') ORDER BY fcImpTip", null);
        c.moveToFirst();
        assertEquals("A1             AGUA 1L                2,00   10,00  20,00", c.getString(0).trim());
        c.moveToNext();
        assertEquals("20,00     0,00     20,00  21,00     4,20", c.getString(0).trim());
        c.close();
    }

    /** A cancelled line of a delivery note gives its stock back and the rest are numbered again. */
    @Test
    public void anularLineaDevuelveStockYRenumera() {
        FrmVPArtVenta art = documento(R.id.btnAlbaran);
        linea(art, "A1", "2");
        linea(art, "A2", "3");
        assertEquals(-2f, stock("A1"), 0);
        assertEquals(-3f, stock("A2"), 0);

        ((FrmLineas) art.adapter.getItem(0)).Anula(1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        assertEquals(0f, stock("A1"), 0);
        Cursor c = db.rawQuery("SELECT fiLinea, fcArticulo FROM PedidosLin", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(1, c.getInt(0));
        assertEquals(MdShared.LPAD("A2", 15), c.getString(1));
        c.close();
    }

    /** Leaving a document without lines removes its header. */
    @Test
    public void documentoSinLineasSeBorraAlSalir() {
        FrmVPArtVenta art = documento(R.id.btnPedido);
        ((FrmLineasPedido) art.adapter.getItem(1)).getView().findViewById(R.id.btnSalir).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(art).getResultCode());
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM PedidosCab", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    /** The articles of an accepted grouping (TmpAP) become lines keyed by it; its gift goes free. */
    @Test
    public void agrupacionAceptadaSeGrabaComoLineas() {
        FrmVPArtVenta art = documento(R.id.btnPedido);
        fila("TMPAP", "fcTmpAPTiL", "V", "fiTmpAPLin", 1, "fcTmpAPCod", MdShared.LPAD("A1", 15), "fiTmpAPPress", 1,
                "fdTmpAPCan", 2f, "fcTmpAPTdt", "");
        fila("TMPAP", "fcTmpAPTiL", "O", "fiTmpAPLin", 2, "fcTmpAPCod", MdShared.LPAD("A2", 15), "fiTmpAPPress", 1,
                "fdTmpAPCan", 1f, "fcTmpAPTdt", "");
        ((FrmLineas) art.adapter.getItem(0)).onActivityResult(FrmLineas.piRAgru, Activity.RESULT_OK,
                new Intent().putExtra("AgCod", "AG1"));
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = db.rawQuery("SELECT fcArticulo, fdCan, fdDto, fcClaveAP FROM PedidosLin ORDER BY fiLinea", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(2f, c.getFloat(1), 0);
        assertEquals(0f, c.getFloat(2), 0);
        assertEquals("AG1", c.getString(3));
        c.moveToNext();
        assertEquals(MdShared.LPAD("A2", 15), c.getString(0));
        assertEquals(100f, c.getFloat(2), 0);
        c.close();
    }

    /** The line dialog's "+" gives an internal gift: a line of the gift's quantity goes with the article's line. */
    @Test
    public void regaloDelMasSeGrabaConLaLinea() {
        db.execSQL("UPDATE GENERAL SET fcGenF10I = '1'");
        db.execSQL("UPDATE AGENTES SET fcAgeFUN = '0001" + CEROS + "'");
        FrmVPArtVenta art = documento(R.id.btnPedido);
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        ((EditText) lin.getView().findViewById(R.id.autocomplete_region)).setText("A1");
        ((EditText) lin.getView().findViewById(R.id.etPrese)).setText("1");
        lin.getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lin.ArtiDialogo.getDialog().findViewById(R.id.btnPlus).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btSi).performClick();
        ((EditText) lin.ArtiDialogo.getDialog().findViewById(R.id.editText5)).setText("6");
        lin.ArtiDialogo.getDialog().findViewById(R.id.btnaceptar).performClick();
        Cursor c = db.rawQuery("SELECT fdCan, fiProm FROM PedidosLin WHERE fcArticulo = ? ORDER BY fiProm",
                new String[]{MdShared.LPAD("A1", 15)});
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(1f, c.getFloat(0), 0);
        assertEquals(1, c.getInt(1));
        c.close();
    }

    /**
     * A delivery note's containers: FrmEnvases (its lines page's menu) writes them as the document's
     * EnvaseLin lines when left, and their deposit goes into the total paid.
     */
    @Test
    public void envasesDelAlbaranSeGrabanYSuFianzaSeCobra() {
        db.execSQL("UPDATE AGENTES SET fcAgeLIN = ?", new Object[]{"150200300321400" + CEROS});
        envaseDeA1();
        FrmVPArtVenta art = documento(R.id.btnAlbaran);
        linea(art, "A1", "2");
        FrmLineasPedido lped = (FrmLineasPedido) art.adapter.getItem(1);
        lped.onOptionsItemSelected(new RoboMenuItem(2));
        FrmEnvases env = Robolectric.buildActivity(FrmEnvases.class, shadowOf(art).getNextStartedActivity()).setup().get();
        env.findViewById(R.id.btnSalir).performClick();
        Cursor c = db.rawQuery("SELECT fcLevArt, fdLevEnt, fdLevDepo, fdLevImporte FROM EnvaseLin WHERE fcLevPedido <> ''", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(MdShared.LPAD("E1", 15) + " 2.0 2.0 3.0", c.getString(0) + " " + c.getFloat(1) + " " + c.getFloat(2) + " " + c.getFloat(3));
        c.close();
        lped.getView().findViewById(R.id.btnSalir).performClick();
        totales(art);
        assertEquals(27.2f, shadowOf(art).getNextStartedActivityForResult().intent.getFloatExtra("pdPagado", 0), 0.001);
        assertEquals("2,00|0,00", android.database.DatabaseUtils.stringForQuery(db,
                "SELECT TRIM(fcImpT3) || '|' || TRIM(fcImpT4) FROM TmpImp WHERE TRIM(fcImpT1) = 'E1'", null));
    }

    /** A container line changed in its dialog is offered again as it was left, decimals included. */
    @Test
    public void envaseEditadoSeOfreceComoQuedo() {
        envaseDeA1();
        FrmVPArtVenta art = documento(R.id.btnAlbaran);
        linea(art, "A1", "2");
        ((FrmLineasPedido) art.adapter.getItem(1)).onOptionsItemSelected(new RoboMenuItem(2));
        FrmEnvases env = Robolectric.buildActivity(FrmEnvases.class, shadowOf(art).getNextStartedActivity()).setup().get();
        ListView lv = env.findViewById(R.id.lvlineasPed);
        lv.performItemClick(null, 0, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDepEnv)).setText("0.5");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etVenEnv)).setText("1.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptarEnv).performClick();
        lv.performItemClick(null, 0, 0);
        EditText etVen = ShadowDialog.getLatestDialog().findViewById(R.id.etVenEnv);
        assertEquals(1.5f, MdShared.StringToFloat(etVen.getText().toString()), 0.001);
    }

    /** A load's containers (FrmRecarga's Envases item): a line of a type-2 article counts its Csm containers by its units. */
    @Test
    public void envasesDeRecargaCuentanLasUnidadesDeUnArticuloTipo2() {
        envaseDeA1();
        fila("TRASLIN", "fiTralNum", 5, "fiTralLin", 1, "fcTralArti", MdShared.LPAD("A1", 15), "fiTralPress", 1,
                "fdTralUnd", 6f, "fdTralCANCsm", 2f, "fdTralCan", 2f, "fcTralEnvCsmCod", MdShared.LPAD("E1", 15),
                "fiTralEnvCsmPrs", 1, "fdTralEnvCsmCan", 1f, "fcTralTipArt", "2");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmEnvases.class).putExtra("Pedido", "")
                .putExtra("Ejercicio", 2024).putExtra("Serie", "").putExtra("Centro", 0).putExtra("Terminal", "")
                .putExtra("Numero", 0).putExtra("Tarifa", 0).putExtra("Accion", "Recarga").putExtra("Recarga", 5)
                .putExtra("ParCliEnvases", 0);
        Robolectric.buildActivity(FrmEnvases.class, i).setup();
        assertEquals(6f, Float.parseFloat(android.database.DatabaseUtils.stringForQuery(db,
                "SELECT fdEnvEnt FROM TmpEnvase", null)), 0);
    }

    /** Finishing a load (FrmRecarga, Sí): its containers are rebuilt counting the Csm ones of a type-2 article by its units. */
    @Test
    public void finalizarRecargaCuentaLasUnidadesDeUnArticuloTipo2() throws Exception {
        envaseDeA1();
        db.execSQL("UPDATE GENERAL SET fcGenPlus = '1" + CEROS + "'");
        fila("TRASCAB", "fiTrasNum", 5);
        fila("TRASLIN", "fiTralNum", 5, "fiTralLin", 1, "fcTralArti", MdShared.LPAD("A1", 15), "fiTralPress", 1,
                "fdTralUnd", 6f, "fdTralCANCsm", 2f, "fdTralCan", 2f, "fcTralEnvCsmCod", MdShared.LPAD("E1", 15),
                "fiTralEnvCsmPrs", 1, "fdTralEnvCsmCan", 1f, "fcTralTipArt", "2", "fcTralPreparada", "1");
        FrmVPRecarga vp = Robolectric.buildActivity(FrmVPRecarga.class, new Intent(RuntimeEnvironment.getApplication(),
                FrmVPRecarga.class).putExtra("DOS", "0").putExtra("TipoTRZ", "0").putExtra("Recarga", 5)).setup().get();
        FrmRecarga rec = (FrmRecarga) vp.adapter.getItem(0);
        // The confirmation waits in a nested Looper.loop(): Cancelar runs on a thread with its own Looper, where the tap goes too.
        Looper[] aLooper = new Looper[1];
        Thread t = new Thread(() -> {
            Looper.prepare();
            aLooper[0] = Looper.myLooper();
            rec.getView().findViewById(R.id.btnCancelar).performClick();
        });
        t.setDaemon(true);
        t.start();
        Dialog d = null;
        for (int n = 0; n < 100 && (d = ShadowDialog.getLatestDialog()) == null; n++) Thread.sleep(100);
        Dialog dAviso = d;
        new Handler(aLooper[0]).post(() -> dAviso.findViewById(R.id.btSi).performClick());
        for (int n = 0; n < 100 && ShadowDialog.getLatestDialog() == dAviso; n++) Thread.sleep(100);
        assertEquals(6f, Float.parseFloat(android.database.DatabaseUtils.stringForQuery(db,
                "SELECT fdEnvEnt FROM TmpEnvase", null)), 0);
        aLooper[0].quit();
        t.join(10000);
    }

    /** The goods discount's base is the whole document, also while a search shows only some lines. */
    @Test
    public void dtoMercanciaSobreTodasLasLineas() {
        FrmVPArtVenta art = documento(R.id.btnPedido);
        linea(art, "A1", "2");
        linea(art, "A2", "3");
        FrmLineasPedido lped = (FrmLineasPedido) art.adapter.getItem(1);
        RoboMenu menu = new RoboMenu(art);
        lped.onCreateOptionsMenu(menu, art.getMenuInflater());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("AGUA", false);
        assertEquals(1, lped.ListaLinPed().size());
        lped.onOptionsItemSelected(new RoboMenuItem(3));
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        assertEquals(FrmVPDtoMercan.class.getName(), i.getComponent().getClassName());
        assertEquals(35f, i.getFloatExtra("XXBase", 0), 0.001);
    }

    /** The profit screen's exit notice (a failed recalculation): accepting it closes the screen and the call ends. */
    @Test
    public void rentaAvisoSaleTerminaAlAceptar() throws Exception {
        FrmRenta r = Robolectric.buildActivity(FrmRenta.class, renta()).setup().get();
        // The notice waits in a nested Looper.loop(): it runs on a thread with its own Looper, where the tap goes too.
        Looper[] aLooper = new Looper[1];
        Thread t = new Thread(() -> {
            Looper.prepare();
            aLooper[0] = Looper.myLooper();
            r.AvisoSale("ERROR (fxCOfe)", "", "");
        });
        t.setDaemon(true);
        t.start();
        Dialog d = null;
        for (int n = 0; n < 100 && (d = ShadowDialog.getLatestDialog()) == null; n++) Thread.sleep(100);
        Dialog dAviso = d;
        new Handler(aLooper[0]).post(() -> dAviso.findViewById(R.id.btAceptar).performClick());
        t.join(10000);
        assertFalse(t.isAlive());
        assertTrue(r.isFinishing());
    }

    /** The profit screen recalculates a gift offer, then a 3x2: the 3x2's subline carries no consumption of the gift's. */
    @Test
    public void rentaSublineaDeOfertaNoHeredaLaAnterior() {
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000001" + CEROS + "'");
        fila("OFERTAS", "fiOfeInd", 1, "fcOfeArt", "", "fcOfeCli", "", "fcOfeTipolo", "", "fiOfeTipo", 3, "fdOfeCan", 2f,
                "fdOfeAdi", 1f, "fcOfeObs", "A2", "fiOfeObsPres", 1);
        fila("OFERTAS", "fiOfeInd", 2, "fcOfeArt", "", "fcOfeCli", "", "fcOfeTipolo", "", "fiOfeTipo", 2, "fdOfeCan", 3f,
                "fdOfeAdi", 2f);
        for (int iLin = 1; iLin <= 2; iLin++) {
            String cClave = MdShared.Repite(" ", 15) + MdShared.Repite("0", 26) + MdShared.Repite(" ", 10)
                    + MdShared.Repite("0", 25) + "   " + String.format("%012d", iLin);
            fila("PEDIDOSLIN", "fiPedLin_Ind", iLin, "fcPed", "P", "fiEje", 2024, "fcSer", "A", "fiCen", 1, "fiTer", 3,
                    "fdNum", 7f, "fiLinea", iLin, "fcArticulo", MdShared.LPAD("A" + iLin, 15), "fiPress", 1, "fdCan", 4f,
                    "fdPrecio", 10f, "fcOfe", "1", "fcOfeCla", cClave, "fiOfeTip", iLin == 1 ? 3 : 2);
        }
        Robolectric.buildActivity(FrmRenta.class, renta()).setup();
        Cursor c = db.rawQuery("SELECT fdCANCsm, fdCan FROM PedidosLin WHERE fiSubLinea <> 0 ORDER BY fiLinea", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(2f, c.getFloat(0), 0);
        c.moveToNext();
        assertEquals(-1f, c.getFloat(1), 0);
        assertEquals(0f, c.getFloat(0), 0);
        c.close();
    }

    /** A saved line with an amount discount, opened again and accepted, keeps its discount. */
    @Test
    public void lineaConDtoEnImporteLoConservaAlModificarla() {
        FrmVPArtVenta art = documento(R.id.btnPedido);
        linea(art, "A1", "2");
        db.execSQL("UPDATE PedidosLin SET fcTDto = 'I', fdDto = 1.5");
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        lin.Modifica(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        lin.ArtiDialogo.getDialog().findViewById(R.id.btnaceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("I 1.5", android.database.DatabaseUtils.stringForQuery(db,
                "SELECT fcTDto || ' ' || fdDto FROM PedidosLin", null));
    }

    /** The price list of an agent with the supplier price, for an article without purchase data (ArtiDat), opens without that row. */
    @Test
    public void preciosConProveedorSinDatosDeCompraSeAbren() {
        db.execSQL("UPDATE AGENTES SET fcAgeVAR = ?", new Object[]{MdShared.Repite("0", 42) + "1" + CEROS});
        Dialog dlg = dialogoDeLinea(documento(R.id.btnPedido), "A1");
        Dialog pre = pulsa(dlg, R.id.button5);
        assertNotSame(dlg, pre);
        assertEquals(View.GONE, pre.findViewById(R.id.rb10).getVisibility());
    }

    /**
     * An agent with the price list (VarWS 20) and external promotions: the promotion dialog left without a reference
     * to pick, the price list then opened takes its first row.
     */
    @Test
    public void listaDePreciosTrasLaPromocionTomaSuPrimeraFila() {
        db.execSQL("UPDATE GENERAL SET fcGenPrEx = '1', fcGenF10E = '1'");
        db.execSQL("UPDATE CLIENTES SET fcCliVarSW = ?", new Object[]{MdShared.Repite("0", 21) + "1" + CEROS});
        db.execSQL("UPDATE AGENTES SET fcAgeFUN = ?, fcAgeVAR = ?, fcAgeVarWS = ?", new Object[]{"00001" + CEROS,
                MdShared.Repite("0", 14) + "1" + CEROS, MdShared.Repite("0", 20) + "1" + CEROS});
        db.execSQL("UPDATE ARTICULOS SET fcArtVarios = ?", new Object[]{"01" + CEROS});
        Dialog dlg = dialogoDeLinea(documento(R.id.btnPedido), "A1");
        pulsa(dlg, R.id.button7).findViewById(R.id.btSalir).performClick();
        Dialog pre = pulsa(dlg, R.id.button5);
        ListView lv = pre.findViewById(R.id.lvPrecios);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(View.VISIBLE, pre.findViewById(R.id.btnAceptar).getVisibility());
    }

    /** A type-7 offer whose quantity table (OfeTabProCan, keyed by the offer's 85 characters and 35 spaces) has one tier: the line's offer label gives it. */
    @Test
    public void ofertaPorTablaDeCantidadesLeeSuTramo() {
        db.execSQL("UPDATE GENERAL SET fcGenFun = '0000001" + CEROS + "'");
        db.execSQL("UPDATE CLIENTES SET fcCliVarSW = ?", new Object[]{MdShared.Repite("0", 16) + "1" + CEROS});
        db.execSQL("UPDATE ARTICULOS SET fcArtSiOfe = '1'");
        fila("OFERTAS", "fiOfeInd", 1, "fcOfeArt", MdShared.LPAD("A1", 15), "fiOfePres", 1, "fcOfeCli", "          ",
                "fcOfeTipolo", "   ", "fiOfeTipo", 7);
        fila("OFETABPROCAN", "fiOfeTNum", 1, "fcOfeTClave", MdShared.LPAD("A1", 15) + "0001" + MdShared.Repite("0", 22)
                + MdShared.Repite(" ", 10) + MdShared.Repite("0", 25) + "   000000" + MdShared.Repite(" ", 35),
                "fdOfeTCan01", 3f, "fdOfeTAdi01", 1f);
        linea(documento(R.id.btnPedido), "A1", "6");
        assertEquals("PROM. 3.00 + 1.00", android.database.DatabaseUtils.stringForQuery(db,
                "SELECT fcOfeLabel FROM PedidosLin", null).replaceAll(" +", " ").trim());
    }

    /** Order P A/1/3/7 of client C1 and the intent of its profit screen. */
    private Intent renta() {
        fila("PEDIDOSCAB", "fcPedido", "P", "fiEje", 2024, "fcSerie", "A", "fiCentro", 1, "fiTermi", 3, "fdNumero", 7f,
                "fcCliente", MdShared.LPAD("C1", 10), "fcProveedor", "", "fcDocDoc", "Pedido", "fcFechaMov", "15/03/2024");
        return new Intent(RuntimeEnvironment.getApplication(), FrmRenta.class).putExtra("pedido", "P")
                .putExtra("ejercicio", 2024).putExtra("serie", "A").putExtra("centro", 1).putExtra("emisor", "3")
                .putExtra("numero", 7f).putExtra("tipo", "P").putExtra("SWDocReco", "0");
    }

    /** Containers on (GENERAL), and article A1 carries container E1 (deposit 0.5, sale 1.5). */
    private void envaseDeA1() {
        db.execSQL("UPDATE GENERAL SET fcGenEnvases = '2'");
        articulo("E1", "CAJA", 0.5f);
        db.execSQL("UPDATE ARTICULOS SET fcArtSwD = '1', fdArtFi = 1.5 WHERE fcArtCodigo = ?", new Object[]{MdShared.LPAD("E1", 15)});
        db.execSQL("UPDATE ARTICULOS SET fcArtECsm = ?, fiArtPreECsm = 1 WHERE fcArtCodigo = ?",
                new Object[]{MdShared.LPAD("E1", 15), MdShared.LPAD("A1", 15)});
    }

    /** FrmVPVentas with client C1 chosen on page 1, the client page shown, one document opened. */
    private FrmVPArtVenta documento(int iBoton) {
        FrmVPVentas ventas = Robolectric.buildActivity(FrmVPVentas.class).setup().get();
        FrmVentas v1 = (FrmVentas) ventas.adapter.getItem(1);
        EditText etCli = v1.getView().findViewById(R.id.etCliente);
        etCli.setText("C1");
        etCli.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("BAR PEPE SL", ((TextView) v1.getView().findViewById(R.id.tvNomFis)).getText().toString());
        ventas.pagerr.setCurrentItem(2);
        ((FrmVentas2) ventas.adapter.getItem(2)).getView().findViewById(iBoton).performClick();
        return Robolectric.buildActivity(FrmVPArtVenta.class, shadowOf(ventas).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /** Runs the totals the closing page started and leaves them, handing their result back. */
    private FrmTotales totales(FrmVPArtVenta art) {
        Intent i = shadowOf(art).getNextStartedActivityForResult().intent;
        FrmTotales t = Robolectric.buildActivity(FrmTotales.class, i).setup().get();
        t.findViewById(R.id.btnSalir).performClick();
        shadowOf(art).receiveResult(i, shadowOf(t).getResultCode(), null);
        return t;
    }

    /** Types the article, gives its units in the line dialog and accepts it. */
    private void linea(FrmVPArtVenta art, String cArt, String cUnd) {
        Dialog dlg = dialogoDeLinea(art, cArt);
        EditText etUnd = dlg.findViewById(R.id.editText5);
        etUnd.requestFocus();
        etUnd.setText(cUnd);
        dlg.findViewById(R.id.btnaceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the article on the lines page: its line dialog. */
    private Dialog dialogoDeLinea(FrmVPArtVenta art, String cArt) {
        FrmLineas lin = (FrmLineas) art.adapter.getItem(0);
        ((EditText) lin.getView().findViewById(R.id.autocomplete_region)).setText(cArt);
        ((EditText) lin.getView().findViewById(R.id.etPrese)).setText("1");
        lin.getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return lin.ArtiDialogo.getDialog();
    }

    /** Taps a button of the line dialog with the label its action reads (the price or promotions one): the dialog shown last. */
    private static Dialog pulsa(Dialog dlg, int iId) {
        dlg.findViewById(iId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A1 weighed (type "2") with weight container cEnv of tare dTar and content dCon, in a delivery note: the gross,
     * tare and net of its line dialog once cPeso kilos are typed with ENTER.
     */
    private String pesada(String cEnv, float dTar, float dCon, String cPeso) {
        db.execSQL("UPDATE ARTICULOS SET fcArtTipArt = '2', fcArtEPes = ?, fdArtEnvPesTar = ?, fdArtCanEPes = ? WHERE fcArtCodigo = ?",
                new Object[]{cEnv, dTar, dCon, MdShared.LPAD("A1", 15)});
        Dialog dlg = dialogoDeLinea(documento(R.id.btnAlbaran), "A1");
        EditText etCan = dlg.findViewById(R.id.editText6);
        etCan.setText(cPeso);
        etCan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return ((EditText) dlg.findViewById(R.id.editText11)).getText() + " " + ((EditText) dlg.findViewById(R.id.editText13)).getText()
                + " " + ((EditText) dlg.findViewById(R.id.editText12)).getText();
    }

    private float stock(String cArt) {
        Cursor c = db.rawQuery("SELECT fdAlmCan FROM Almacen WHERE fcAlmCod = ?", new String[]{MdShared.LPAD(cArt, 15)});
        float d = c.moveToFirst() ? c.getFloat(0) : 0;
        c.close();
        return d;
    }

    private static String texto(Activity a, int iId) {
        return ((TextView) a.findViewById(iId)).getText().toString().trim().replace(",", ".");
    }

    private void articulo(String cCod, String cDes, float dPrecio) {
        fila("ARTICULOS", "fcArtCodigo", MdShared.LPAD(cCod, 15), "fiArtPrese", 1, "fcArtDes", cDes, "fcArtRes", cDes,
                "fiArtTiva", 1, "fdArtTar1", dPrecio, "fdArtMult", 1, "fdArtUndCsm", 1, "fdArtUndCom", 1,
                "fdArtUndLog", 1, "fdArtUndAlm", 1, "fiArtSituacion", 1, "fcArtVarios", CEROS,
                "fcArtTipoIva", MdShared.RPAD("01100000", 40), "fcArtEAlm", "", "fcArtEBas", "", "fcArtELog", "",
                "fcArtECom", "", "fcArtECsm", "", "fcArtEPes", "");
    }

    /** A row with "0" in every text column and 0 in the others, except the values given. */
    private void fila(String cTabla, Object... aValores) {
        ContentValues cv = new ContentValues();
        Cursor c = db.rawQuery("PRAGMA table_info(" + cTabla + ")", null);
        while (c.moveToNext()) {
            if (c.getString(2).equals("TEXT")) cv.put(c.getString(1), "0");
            else cv.put(c.getString(1), 0);
        }
        c.close();
        for (int i = 0; i < aValores.length; i += 2) {
            Object o = aValores[i + 1];
            if (o instanceof Integer) cv.put((String) aValores[i], (Integer) o);
            else if (o instanceof Float) cv.put((String) aValores[i], (Float) o);
            else cv.put((String) aValores[i], (String) o);
        }
        db.insert(cTabla, null, cv);
    }
}
