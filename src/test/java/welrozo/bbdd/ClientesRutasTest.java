/*
 * Tests the client, route-order, new-client, expense, survey, purchase-history and provider-link
 * tables against a real SQLite database opened through GestorBD under Robolectric. Each test
 * builds its own helper in abre and closes it in cierra. Tests seed rows either through the Gestor
 * writers or through raw INSERTs, then read them back through the readers the screens call. Client
 * codes are stored left-padded to ten characters, and the assertions show that most readers accept
 * either the bare or the padded code, and the address as 2 or "002". One test drives FrmOrdVisitas
 * itself and polls the main looper until its save lands.
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import welrozo.app.FrmOrdVisitas;
import welrozo.app.R;
import welrozo.beans.Cliente;
import welrozo.beans.EstCli;
import welrozo.beans.IncDay;
import welrozo.beans.NuevoCli;

/** Clients, routes, visits and surveys, through the Gestor calls the screens make. */
@RunWith(RobolectricTestRunner.class)
public class ClientesRutasTest {
    /**
     * Created in abre and closed in cierra; db is its writable handle, and every Gestor in a test
     * is built on that one handle.
     */
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The licence preference is committed synchronously before the helper is built, so
        // anything that reads the parametros preferences during setup finds it.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L5").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        // Closing the helper also closes db, so no handle opened in one test is reused by the
        // next.
        helper.close();
    }

    /** FrmNuevoCli.FinalCorrectoRecibeCli stores the client WSEnvioCliente brought. */
    private void recibe(String cNomFis, String cSitu) {
        // The arguments are positional. The values asserted in clienteRecibidoSeGrabaYSeLee
        // (tariff 3, business table 8, typology "012", longitude -3.7, "0900", discount 2.5) catch
        // any shift in CrearCliente's parameter order. Only the fiscal name and situation vary
        // between calls.
        new GestorCliente(db).CrearCliente("C001", 2, cNomFis, "BAR PEPE", "PEPE", "B123", "CL", "7", "MAYOR", "28001",
                "MADRID", "MADRID", "", 3, 1, 4, 5, 6, "012", 2, 1, 1.5f, 0, "910000000", "", 1, 0, 0, 0,
                "0000000000000000000000011", 0, 0, 1, 8, 9, "0", 0, 0, 0, 0, 0, 0, 0, "", "", "", cSitu, 0, "P1",
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40.4f, -3.7f, "0900", "1400", "1630", "2000", 2.5f);
    }

    @Test
    public void clienteRecibidoSeGrabaYSeLee() {
        recibe("PEPE SL", "1");
        recibe("PEPE SA", "1"); // received again: replaces the row
        // Bare code "C001" with address "002" finds the row, but getCodigo returns the code padded
        // to ten characters, so lookups pad or trim the code before comparing.
        Cliente oCli = new GestorCliente(db).leeCliente("C001", "002");
        assertEquals("      C001", oCli.getCodigo());
        assertEquals("PEPE SA", oCli.getNomFis());
        assertEquals(3, oCli.getTarifa());
        assertEquals(8, oCli.getTabNego());
        assertEquals("012", oCli.getTipologia());
        // The flag string passed in has 25 characters; index 24 is its last one, which must come
        // back unchanged.
        assertEquals("1", oCli.getCliSW().substring(24, 25));
        assertEquals(-3.7f, oCli.getGPSLonEnt(), 0);
        assertEquals("0900", oCli.getcMAper());
        assertEquals(2.5f, oCli.getdCliDtoMer(), 0);
        // FrmConsuCli reads SELECT * by position: 7 sigla, 8 number, 9 street.
        Cursor c = db.rawQuery("Select * From CLIENTES", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Column 0 reads 1, the index of the single row left after the second recibe replaced the
        // first.
        assertEquals(1, c.getInt(0));
        assertEquals("CL 7 MAYOR", c.getString(7) + " " + c.getString(8) + " " + c.getString(9));
        c.close();
        // A deregistered client is only found by leeClienteBaja (FrmOrdVisitas marks it 2).
        recibe("PEPE SA", "2");
        // The second argument here is the address, not the situation. The lookup misses because
        // the row's situation is now "2", and only leeClienteBaja, given the padded code, still
        // returns it.
        assertNull(new GestorCliente(db).leeCliente("C001", "2"));
        assertEquals("2", new GestorCliente(db).leeClienteBaja("      C001", "2").getSiTu());
    }

    @Test
    public void clasesDelCliente() {
        // A1 appears under both CLI and ART kinds; leerClases counts only the two CLI rows, so
        // rows of other kinds are ignored.
        db.execSQL("INSERT INTO CLASES VALUES (1, 'CLI', 'A1      ', 'MAYORISTA'), (2, 'CLI', 'B2      ', 'HORECA'),"
                + " (3, 'ART', 'A1      ', 'OTRA')");
        GestorClases gesCla = new GestorClases(db);
        GestorCliente gesCli = new GestorCliente(db);
        assertEquals(2, gesCla.leerClases().size());
        // With no class assigned, the search string is empty rather than null.
        assertEquals("", gesCli.ClasesCliStringBuscar(gesCli.ClasesCliente("C001", 2)));
        // FrmClasesCli.FinalCorrectoAgregarClase, pressed twice.
        gesCla.AgregarClaseCliente(gesCla.leeClaseCli("B2"), "C001", 2);
        // The second identical add leaves B2 listed once, and the A1 added for address 3 stays out
        // of address 2's list. The string orders A1 before B2 even though B2 was added first.
        gesCla.AgregarClaseCliente(gesCla.leeClaseCli("B2"), "C001", 2);
        gesCla.AgregarClaseCliente(gesCla.leeClaseCli("A1"), "C001", 2);
        gesCla.AgregarClaseCliente(gesCla.leeClaseCli("A1"), "C001", 3);
        assertEquals("A1;B2;", gesCli.ClasesCliStringBuscar(gesCli.ClasesCliente("      C001", 2)));
        // An unknown class code yields null, so callers must check before passing it to
        // AgregarClaseCliente.
        assertNull(gesCla.leeClaseCli("Z9"));
        assertTrue(gesCli.TieneClase("C001", 2, "B2"));
        assertFalse(gesCli.TieneClase("C001", 3, "B2"));
    }

    @Test
    public void ordenDeVisitasDeUnaRuta() {
        // Route 5 holds C001 at order 1 and C002 at order 2; route 6 holds only C001. The visit
        // strings 10100 and 00100 are what the collection marks below change.
        db.execSQL("INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdDias, fcOrdFreq,"
                + " fcOrdDiaSem, fcOrdTurno, fcOrdSwVis) VALUES (1, 5, 1, '      C001', 0, '1010000', 'Semana', '2', '1', '10100'),"
                + " (2, 5, 2, '      C002', 0, '1000000', 'Qui(I)', '2', '1', '00000'),"
                + " (3, 6, 1, '      C001', 0, '0100000', 'Semana', '3', '1', '00100')");
        GestorOrdRutas gesOrd = new GestorOrdRutas(db);
        // OrdenVisita returns the client's fiOrdOrden on the route, and 0 when the client has no
        // row on that route.
        assertEquals(2, gesOrd.OrdenVisita(5, "C002", 0));
        assertEquals(0, gesOrd.OrdenVisita(6, "C002", 0));
        // The only C001 row whose fcOrdDiaSem is "3" is on route 6, which is what RutaDiaria
        // returns for weekday 3.
        assertEquals(6, gesOrd.RutaDiaria("C001", 0, 3));
        assertEquals("Qui(I)", gesOrd.Frecuencia("C002", 0, 5).getcFreq());
        // FrmOrdVisitas: the user moves C002 first and accepts.
        GestorOrdenDia gesOrdDia = new GestorOrdenDia(db);
        // The first write is made and then wiped by borraRuta for route 5, day "2", so the two
        // writes after it fully define the new order.
        gesOrdDia.GrabaOrdenRuta(5, "2", 1, "      C001", 0, "1");
        gesOrdDia.borraRuta(5, "2");
        gesOrdDia.GrabaOrdenRuta(5, "2", 1, "      C002", 0, "1");
        gesOrdDia.GrabaOrdenRuta(5, "2", 2, "      C001", 0, "1");
        // The join keeps only OrdenDia rows that still match an ORDRUT row on route, client and
        // address. GROUP BY collapses duplicates, and ORDER BY fiOrdDiaOrden puts C002 first.
        Cursor c = db.rawQuery("SELECT OrdenDia.fcOrdDiaCliente, ORDRUT.fcOrdFreq FROM OrdenDia, ORDRUT"
                + " WHERE OrdenDia.fiOrdDiaRuta = 5 AND OrdenDia.fcOrdDiaDia = '2' AND OrdenDia.fiOrdDiaRuta = ORDRUT.fiOrdRuta"
                + " AND OrdenDia.fcOrdDiaCliente = ORDRUT.fcOrdCli AND OrdenDia.fiOrdDiaDirEnvio = ORDRUT.fiOrdDE"
                + " GROUP BY fcOrdDiaCliente, fiOrdDiaDirEnvio ORDER BY fiOrdDiaOrden", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("      C002", c.getString(0));
        c.close();
        // FrmPendCobro.MarcaVisita: a collection marks position 2; the daily mark only that weekday.
        gesOrd.MarcaCobro("C001", 0, true);
        // On route 5, C001's string goes from 10100 to 11100: only the second character changes.
        assertEquals("11100", gesOrd.Frecuencia("C001", 0, 5).getcSWVis());
        // The daily call names weekday 3. Afterwards route 5 keeps 11100 and route 6, the
        // weekday-3 row, reads 00100, so only that weekday's row is touched.
        gesOrd.MarcaCobroDiaria("C001", 0, false, "10/03/2025", 1, 3);
        assertEquals("11100", gesOrd.Frecuencia("C001", 0, 5).getcSWVis());
        assertEquals("00100", gesOrd.Frecuencia("C001", 0, 6).getcSWVis());
    }

    /** FrmOrdVisitas opens on the first route and Monday; C002 moved first and OK store the new order. */
    @Test
    public void ordenDeVisitasSeGuardaDesdeSuPantalla() throws Exception {
        recibe("PEPE SL", "1");
        // C002 is inserted with only the columns the list needs; both clients use address 2,
        // matching the ORDRUT and OrdenDia rows below.
        db.execSQL("INSERT INTO CLIENTES (fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliSig, fcCliDom, fcCliSitu)"
                + " VALUES ('      C002', 2, 'ANA', 'ANA', 'CL', 'SOL', '1')");
        // fcGenSelCli '2' is the setting FrmOrdVisitas reads from GENERAL when it opens.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fcGenFun, fcGenSelCli) VALUES (1, '000', '2')");
        // Both routes share fiRutOrd 1, and the screen opens on route 5.
        db.execSQL("INSERT INTO RUTAS (fiRutCod, fiRutOrd, fcRutNom) VALUES (5, 1, 'NORTE'), (6, 1, 'SUR')");
        db.execSQL("INSERT INTO ORDRUT (fcOrdCli, fiOrdDE, fiOrdRuta, fcOrdFreq) VALUES ('      C001', 2, 5, 'S'), ('      C002', 2, 5, 'S')");
        // Seeded with modified flag "0", so the query below counts only rows the screen rewrites
        // with "1".
        new GestorOrdenDia(db).GrabaOrdenRuta(5, "2", 1, "      C001", 2, "0");
        new GestorOrdenDia(db).GrabaOrdenRuta(5, "2", 2, "      C002", 2, "0");
        FrmOrdVisitas a = Robolectric.buildActivity(FrmOrdVisitas.class).setup().get();
        // Draining the main looper lets the list fill before the item click.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) a.findViewById(R.id.lvordruta)).performItemClick(null, 1, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btprimero).performClick();
        // btSi confirms the move chosen with btprimero; without it the order is not changed.
        d.findViewById(R.id.btSi).performClick();
        a.findViewById(R.id.btnOk).performClick();
        Cursor c = null;
        // The save finishes after the click returns. The loop retries up to 100 times at 100 ms
        // (about ten seconds) until both rewritten rows exist. It closes each stale cursor before
        // querying again.
        for (int n = 0; n < 100 && (c == null || c.getCount() < 2); n++) {
            if (c != null) c.close();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            c = db.rawQuery("SELECT fcOrdDiaCliente FROM OrdenDia WHERE fcOrdDiaModificado = '1' ORDER BY fiOrdDiaOrden", null);
        }
        c.moveToFirst();
        assertEquals("      C002", c.getString(0));
        c.close();
    }

    @Test
    public void nuevoClienteLocalYSuCorreo() {
        GestorNuevoCli gesNue = new GestorNuevoCli(db, RuntimeEnvironment.getApplication());
        // FrmNuevoCli.GrabarCliente: a new client replacing C001/2 (motive 997).
        gesNue.Graba(1, "", 2025, "", 1, 0, 0, "NUEVO CLIE", 0, "ANA SL", "ANA", "ANA", "B1", "CL", "3", "SOL", "28002",
                "GETAFE", "MADRID", "600", "a@b.es", 1, 1, 0, 0, 5, 0, "", "", 40f, -3f, "", "", "", "", "997", "      C001",
                2, "10/03/2025", "0", 7, 1);
        // ComprobarCli finds a new client recorded against C001 at address 2, and nothing at
        // address 3.
        assertTrue(gesNue.ComprobarCli("C001", 2));
        assertFalse(gesNue.ComprobarCli("C001", 3));
        // UpdateDatos changes sigla to AV and street to LUNA. It takes one more int than
        // UpdateDatos2 after the first name.
        gesNue.UpdateDatos("NUEVO CLIE", 0, "ANA SL", "ANA", "ANA", "B1", "AV", "3", "LUNA", "28002", "GETAFE", "MADRID",
                "600", "a@b.es", 1, 1, 0, 0, 5, 0, "", "", 40f, -3f, "", "", "", "", "997", "      C001", 2, "10/03/2025",
                1, "0", 7, 1);
        gesNue.UpdateDatos2("NUEVO CLIE", "ANA SL", "ANA", "ANA", "B1", "AV", "3", "LUNA", "28002", "PINTO", "MADRID",
                "600", "a@b.es", 1, 1, 0, 0, 5, 0, "", "", 40f, -3f, "", "", "", "", "997", "      C001", 2, "10/03/2025",
                1, "0", 7, 1);
        NuevoCli oNC = gesNue.LeeCliente(1);
        assertEquals("AV LUNA 3 PINTO", oNC.getcNCliSig() + " " + oNC.getcNCliDom() + " " + oNC.getcNCliNum() + " " + oNC.getcNCliPob());
        // Only index 1 was written, so index 2 returns null.
        assertNull(gesNue.LeeCliente(2));
        // FrmProteccionDatos reads the consents of the new client.
        Cursor c = db.rawQuery("Select fcNCliPDC,fcNCliPDT FROM NUEVOCLI WHERE fiNCli_Ind = 1", null);
        c.moveToFirst();
        assertEquals("0", c.getString(0));
        c.close();
        // The e-mail FrmDesglosePago keeps for a client is what both readers find.
        assertEquals("", gesNue.LeeEmail("C001", 2));
        assertNull(new GestorCliModf(db).LeeEmail("C001", 2));
        // The row is stored with the padded code; the first reader finds it by the bare code and
        // the second by the padded one.
        db.execSQL("INSERT INTO CLIMAIL (fcEMCod, fiEMDE, fcEMmail) VALUES (?, ?, ?)", new Object[]{"      C001", 2, "x@y.es"});
        assertEquals("x@y.es", gesNue.LeeEmail("C001", 2));
        assertEquals("x@y.es", new GestorCliModf(db).LeeEmail("      C001", 2).getEmail());
    }

    @Test
    public void gastosDelDia() {
        GestorIncDay ges = new GestorIncDay(db);
        // On an empty table HayInci is false and siguienteID starts at 1; after one row with
        // fiDayOrd 1 it gives 2.
        assertFalse(ges.HayInci());
        assertEquals(1, ges.siguienteID());
        // The INSERT of FrmGastos.NuevaLinea.
        db.execSQL("INSERT INTO IncDay(fiDayOrd, fiDayInc, fcDayDes, fcDaySig, fdDayImp, fdDayEfe, fcDayFec, fcDayHora, fiDayAge,"
                + " fcDayBanco) VALUES (1,12,'GASOIL','-',45.50,20.00,'10/03/2025','10:00:00',007,0)");
        assertTrue(ges.HayInci());
        assertEquals(2, ges.siguienteID());
        IncDay oInc = ges.leeIncDay(1);
        assertEquals(12, oInc.getiInci());
        assertEquals("GASOIL", oInc.getcDes());
        assertEquals(45.5f, oInc.getdPagado(), 0);
        assertEquals(20f, oInc.getdEfec(), 0);
        assertNull(ges.leeIncDay(2));
    }

    @Test
    public void encuestaYSusRespuestas() {
        // Only question 1's first answer and question 2's link are filled, which is all lee is
        // checked on.
        db.execSQL("INSERT INTO ENCUESTASPREG (fiEncPCod, fcEncPNom, fcEncPPreg1, fiEncPNumResPreg1, fcEncPPreg1Resp1,"
                + " fcEncPPreg2, fiEncPRespEnlace2) VALUES (4, 'SATISFACCION', '¿Le gusta?', 2, 'SI', '¿Por qué?', 1)");
        assertEquals("SI", new GestorEncuestaPreg(db).lee("4").getFcEncPPreg1Resp1());
        assertEquals(1, new GestorEncuestaPreg(db).lee("4").getFiEncPRespEnlace2());
        // lee takes the survey code as a string and returns null when no row has it.
        assertNull(new GestorEncuestaPreg(db).lee("5"));
        GestorEncuestaResp resp = new GestorEncuestaResp(db);
        // In graba, argument 5 lands in fcEncRP1R1 and argument 10 in fcEncRP2R1.
        resp.graba("4", "5", "C001", "2", "NO", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        // A second graba for the same survey, client and address replaces the first, so one row
        // remains holding SI and PRECIO.
        resp.graba("4", "5", "C001", "2", "SI", "", "", "", "", "PRECIO", "", "", "", "", "", "", "", "", "");
        // The query uses the padded code, so graba pads the client code it is given.
        Cursor c = db.rawQuery("SELECT fcEncRP1R1, fcEncRP2R1 FROM ENCUESTASRESP WHERE fcEncRCli = '      C001' AND fiEncRDE = 2", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("SI PRECIO", c.getString(0) + " " + c.getString(1));
        c.close();
    }

    @Test
    public void articulosSinConsumirYProveedores() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -40);
        // Dates are written as yyyyMMdd, so comparing them as text follows calendar order.
        String cHace40 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime());
        String cHoy = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        db.execSQL("INSERT INTO ESTCLI (fcEstCli, fiEstDE, fcEstArt, fiEstPre, fcEstFecha) VALUES"
                + " ('      C001', 2, 'A', 1, ?), ('      C001', 2, 'A', 1, ?)", new Object[]{cHace40, cHoy});
        Context ctx = RuntimeEnvironment.getApplication();
        // Article A was bought again today: nothing unconsumed for 30 days, until an older one is there.
        assertFalse(EstCli.artSinConsum(db, ctx, "C001", 2, 30));
        db.execSQL("INSERT INTO ESTCLI (fcEstCli, fiEstDE, fcEstArt, fiEstPre, fcEstFecha) VALUES ('      C001', 2, 'B', 1, ?)",
                new Object[]{cHace40});
        // Article B was last bought 40 days ago: unconsumed for a 30-day window, not for a 50-day
        // one.
        assertTrue(EstCli.artSinConsum(db, ctx, "C001", 2, 30));
        assertFalse(EstCli.artSinConsum(db, ctx, "C001", 2, 50));
        // The provider link FrmFicha and FrmTotales look up, and the delivery address.
        db.execSQL("INSERT INTO NECLIENTES VALUES (1, 'PROV1', '      C001', 2, 'X-77', 4)");
        GestorNECli ne = new GestorNECli(db);
        assertEquals(1, ne.VinculadoCli("C001", "002"));
        assertEquals(4, ne.TabNego("PROV1", "C001", "002"));
        // A provider with no link yields table 0 rather than an error.
        assertEquals(0, ne.TabNego("PROV2", "C001", "002"));
        assertEquals("X-77", ne.LeeNECli("PROV1", "C001", "2").getCodOrigen());
        db.execSQL("INSERT INTO ENTREGA (fcETCod, fiETDE, fcETSig, fcETDom, fcETTlf1) VALUES ('      C001', 2, 'CL', 'PEZ', '91')");
        assertEquals("PEZ", new GestorEntrega(db).lee("C001", "002").getDomicilio());
        // The delivery reader accepts the padded code with "2" as well as the bare code with
        // "002"; another address gives null.
        assertNotNull(new GestorEntrega(db).lee("      C001", "2"));
        assertNull(new GestorEntrega(db).lee("C001", "3"));
    }
}
