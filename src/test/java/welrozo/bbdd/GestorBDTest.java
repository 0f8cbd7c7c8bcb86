/*
 * Opens a GestorBD over the Robolectric application after the licence, emitter, company and
 * delegation are stored in the "parametros" preferences. Each test then works on the database from
 * getWritableDatabase: it seeds rows with raw SQL, calls a Gestor's write methods and reads the
 * result back through that Gestor's reader or a raw query. The schema test counts tables and views
 * against the GestorBD name arrays and checks ARTICULOS column positions. The other tests cover
 * GENERAL and AGENTES, the series counter, AUDITORIA joined with INCIDENCIAS, and TABLOGI.
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TabLogi;

/** A new database gets its tables, and the core Gestors read back what they write. */
@RunWith(RobolectricTestRunner.class)
public class GestorBDTest {
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The preferences are committed before GestorBD is built, and nuevaBaseTieneTodasLasTablas
        // expects the file that FormaNombreBD names from these same four values (L1, 07, 1, 2).
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L1")
                .putString("emisor", "07").putString("empresa", "1").putString("delegacion", "2").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        helper.close();
    }

    @Test
    public void nuevaBaseTieneTodasLasTablas() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The file FrmMenuConfig.ExisteBD looks for.
        assertTrue(new File(ctx.getExternalFilesDir(null) + "/MiBaseDeDatos/", MdShared.FormaNombreBD("L1", "07", "1", "2")).exists());
        // Counts tables and views but not android_metadata, so the total must equal the summed
        // lengths of the six GestorBD name arrays.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type IN ('table', 'view') AND name <> 'android_metadata'", null);
        c.moveToFirst();
        assertEquals(GestorBD.GENERAL_.length + GestorBD.CLIENTES_.length + GestorBD.ARTICULOS_.length
                + GestorBD.VENTAS_.length + GestorBD.ALMACEN_.length + GestorBD.TMP_.length, c.getInt(0));
        c.close();
        // Positional reads: ARTICULOS follows the 123-argument Articulo constructor (27 = fcArtTrz).
        c = db.rawQuery("SELECT * FROM ARTICULOS", null);
        // ARTICULOS has 125 columns, with fcArtTrz at index 27 and fcArtUbica at index 122; reads
        // by position depend on this order.
        assertEquals(125, c.getColumnCount());
        assertEquals("fcArtTrz", c.getColumnName(27));
        assertEquals("fcArtUbica", c.getColumnName(122));
        c.close();
    }

    @Test
    public void agentesYGeneralComoLosGrabaFrmAgentes() {
        // GENERAL row 1 and agent 7 are seeded first, and the Graba calls below are expected to
        // change those rows.
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenVen, fcGenFun) VALUES (1, 1, 2, '0')");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeCat, fcAgeClave) VALUES (7, 'ANA', '2', '')");
        GestorGeneral gen = new GestorGeneral(db);
        GestorAgente age = new GestorAgente(db);
        // The spinner codes arrive zero-padded, as FrmAgentes builds them.
        gen.GrabaAgeVen("007", "009");
        age.GrabaAgeCen("007", "003");
        age.GrabaAgeSecc("007", "004");
        gen.GrabaAgeVehi(5);
        General g = gen.leeGeneral();
        // The padded codes come back as numbers: "007" as agent 7, "009" as 9, "003" as centre 3
        // and "004" as section 4.
        assertEquals(7, g.getAge());
        assertEquals(9, g.getVen());
        assertEquals(5, g.getVeh());
        Agente a = age.leeAgente(g.getAge());
        assertEquals("ANA", a.getNom());
        assertEquals(3, a.getCentro());
        assertEquals(4, a.getSeccion());
        // An agent code with no row yields null.
        assertNull(age.leeAgente(8));
    }

    @Test
    public void siguienteVisitaYTipoEntrada() {
        db.execSQL("INSERT INTO GENERAL (fiGenCod) VALUES (1)");
        GestorGeneral gen = new GestorGeneral(db);
        // The four numbers come back as route position 3, order 12, day 2 and index 40.
        gen.GrabaNextVisitaDiaria("0", "0", "1", 3, 12, 2, 40);
        gen.GrabaTipoEntrada("1", "0", "0", "      C001", 2);
        General g = gen.leeGeneral();
        assertEquals(3, g.getPosRuta());
        assertEquals(12, g.getPosOrden());
        assertEquals(2, g.getPosDia());
        assertEquals(40, g.getPosInd());
        assertEquals("1", g.getRutero());
        assertEquals("      C001", g.getYaCli());
        assertEquals(2, g.getYaDE());
    }

    @Test
    public void contadorDeSerie() {
        GestorSeriePlus ser = new GestorSeriePlus(db);
        // With no row for series A, LeeSerie gives null while LeeNext still gives 1.
        assertNull(ser.LeeSerie("A"));
        assertEquals(1f, ser.LeeNext("A"), 0);
        ser.ActuContadorA("A", 41);
        // The second ActuContadorA replaces the counter rather than adding to it: after 41 and
        // then 42 it holds 42, and LeeNext gives 42 + 1 = 43.
        ser.ActuContadorA("A", 42);
        assertEquals(42f, ser.LeeSerie("A").getdConta(), 0);
        assertEquals(43f, ser.LeeNext("A"), 0);
    }

    @Test
    public void auditoriaSeLeeComoEnElRutero() {
        // The incident row is needed because the joined query below keeps only audits whose code
        // matches an INCIDENCIAS row.
        db.execSQL("INSERT INTO INCIDENCIAS (fiIncCod, fcIncNombre) VALUES (995, 'NO ESTABA')");
        new GestorAuditoria(db).Graba(995, "C001", 1, 3, 4, "", "", 0, 0, 0, 7, 0, "cerrado");
        new GestorAuditoriaGPS(db).Graba(995, "C001", 1, 3, 4, "P", "A", 1, 2, 15, 7, 0, "", 43.3, -2.9);
        // The query of FrmRutero.TextoInc.
        Cursor c = db.rawQuery("Select Auditoria.fiAudCodigo, Auditoria.fcAudCom, Incidencias.fcIncNombre"
                + " FROM Auditoria, Incidencias WHERE Auditoria.fiAudCodigo = Incidencias.fiIncCod"
                + " AND Auditoria.fcAudCliente = ? AND Auditoria.fiAudDirecc = 1 ORDER BY Auditoria.fcAudFecha",
                new String[]{"C001"});
        // Both Gestors write into AUDITORIA, giving one row each for customer C001 at direction 1.
        assertEquals(2, c.getCount());
        c.close();
        // Only the GPS write stored document P, so this row carries its latitude.
        c = db.rawQuery("SELECT fdAudLatitud FROM AUDITORIA WHERE fcAudDocum = 'P'", null);
        c.moveToFirst();
        assertEquals(43.3, c.getDouble(0), 1e-6);
        c.close();
    }

    @Test
    public void tablaLogistica() {
        // An empty TABLOGI makes leelogi return null.
        assertNull(new GestorLogi(db).leelogi());
        db.execSQL("INSERT INTO TABLOGI (fcLogAcum, fcLogDevol, fdLogHasta1, fcLogTipo1, fdLogValor1, fdLogHasta10, fdLogValor10)"
                + " VALUES ('3', '0', 100, 'I', 2.5, 0, 1)");
        TabLogi t = new GestorLogi(db).leelogi();
        assertNotNull(t);
        assertEquals("3", t.getAcum());
        assertEquals(100f, t.getHasta1(), 0);
        assertEquals("I", t.getTipo1());
        assertEquals(2.5f, t.getValor1(), 0);
        assertEquals(1f, t.getValor10(), 0);
    }
}
