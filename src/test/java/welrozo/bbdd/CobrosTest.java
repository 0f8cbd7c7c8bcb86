/*
 * Tests how collections are staged in TmpCob and how pagarés move between their temporary and
 * permanent tables. It also checks the pending total derived from Pcob and Cobros. graba stages
 * one document through GestorTmpCob. Tests then check it with MarcaCHK or tie it to a pagaré entry
 * through GestorTmpPagCob and GestorPagares. State lives only in the database opened in abre.
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import welrozo.beans.TmpCob;

/** Collections staged in TMPCOB, pagarés moved between their tables, and what stays pending. */
@RunWith(RobolectricTestRunner.class)
public class CobrosTest {
    private GestorBD helper;
    private SQLiteDatabase db;
    /**
     * Shared GestorTmpCob on db, built in abre after the helper opens.
     */
    private GestorTmpCob tmp;

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "C7").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        tmp = new GestorTmpCob(db);
    }

    @After
    public void cierra() {
        helper.close();
    }

    /** As FrmPendCobro.CargaPen stages a pending item: 80 pending, 20 already collected. */
    private int graba(String cDoc) {
        // siguienteID gives the next free staging index, and graba returns it so tests can reach
        // the row by index.
        int iInd = tmp.siguienteID();
        tmp.GrabaTmp(iInd, cDoc, 2024, "A", 1, 3, 7f, 1, 80, 20, 20, "0", "20240301", "20240401", 100, "", "", 0,
                "F", 0, 0, "0", 0, 0, 0, 0, 0, 0, 0, "", "", 0);
        return iInd;
    }

    @Test
    public void marcarCobraTodoLoPendienteEnEfectivo() {
        int iInd = graba("F-1");
        assertEquals(iInd, tmp.lee("F-1", 2024, "A", 1, 3, 7f, 1, 0).getInd());
        // Changing the seventh key argument from 1 to 2 makes lee miss, so every key part must
        // match.
        assertNull(tmp.lee("F-1", 2024, "A", 1, 3, 7f, 2, 0));

        // Checking moves the whole 100 into collected and cash, leaves 0 pending, and sets fcM to
        // "1".
        tmp.MarcaCHK(iInd, true);
        TmpCob t = tmp.leeInd(iInd);
        assertEquals(0f, t.getPen(), 0);
        assertEquals(100f, t.getCob(), 0);
        assertEquals(100f, t.getEfe(), 0);
        assertEquals("1", t.getFcM());

        // Unchecking leaves 100 pending and 0 collected, and resets fcM to "0".
        tmp.MarcaCHK(iInd, false);
        t = tmp.leeInd(iInd);
        assertEquals(100f, t.getPen(), 0);
        assertEquals(0f, t.getCob(), 0);
        assertEquals("0", t.getFcM());
        // Changed rows are written by GrabaFinal even when unchecked (column 32).
        Cursor c = db.rawQuery("SELECT * FROM TmpCob", null);
        c.moveToFirst();
        // Column 32 stays 1 after the check and uncheck, which is the changed-row mark GrabaFinal
        // looks at.
        assertEquals(1, c.getInt(32));
        c.close();
    }

    @Test
    public void pagareLigadoALosDocumentosYGuardado() {
        int i1 = graba("F-1"), i2 = graba("F-2");
        // Both documents are checked first, so each holds its cash amount before the pagaré
        // replaces it.
        tmp.MarcaCHK(i1, true);
        tmp.MarcaCHK(i2, true);
        db.execSQL("INSERT INTO TmpPagares (fiTPgApunte, fcTPgNum, fcTPgVto, fdTPgImp) VALUES (0, 'PG1', '20240501', 150.004),"
                + " (0, 'PG2', '20240601', 50)");
        GestorTmpPagares pagares = new GestorTmpPagares(db);
        assertTrue(pagares.Hay());
        // The 150.004 and 50 come back as exactly 200, so the third decimal is dropped between the
        // insert and Acumulado.
        assertEquals(200f, pagares.Acumulado(), 0);

        // FrmPendCobro.ValidaPagares for several documents.
        GestorTmpPagCob pagCob = new GestorTmpPagCob(db);
        int iApunte = pagCob.sigApunteID();
        // GrabaPagare stamps the new entry on the checked staged rows and clears their cash, as
        // the checks on i2 show.
        tmp.GrabaPagare(iApunte, false);
        pagCob.GrabaTmp(pagCob.siguienteID(), iApunte, "PG1", "20240501", 150);
        pagCob.GrabaTmp(pagCob.siguienteID(), iApunte, "PG2", "20240601", 50);
        assertEquals(iApunte, tmp.leeApunte(i2));
        assertEquals(0f, tmp.leeInd(i2).getEfe(), 0);

        // GrabaFinal keeps the lines under the collection's entry; CargaPen brings them back.
        int iNuevo = new GestorCobros(db).sigApunteID() + iApunte;
        new GestorPagares(db).GrabaPagares(iApunte, iNuevo);
        // The temporary lines are deleted before being reloaded under iNuevo, so only the new
        // entry remains.
        pagCob.BorraApunte(iApunte);
        assertFalse(pagCob.SiHayApunte(iApunte));
        pagCob.GrabaPagares(iNuevo);
        assertTrue(pagCob.SiHayApunte(iNuevo));

        // AceraApunte clears the entry on the staged rows back to 0.
        tmp.AceraApunte(iApunte);
        assertEquals(0, tmp.leeApunte(i1));
    }

    @Test
    public void unCobroRebajaLoPendiente() {
        db.execSQL("INSERT INTO Pcob (fcPcoCod, fcPcoDocum, fdPcoDeb, fdPcoHab) VALUES ('C1', 'F-1', 100, 20),"
                + " ('C1', 'F-2', 50, 0)");
        GestorPenCobro pen = new GestorPenCobro(db);
        // Pending is debit minus credit summed: (100 - 20) + (50 - 0) = 130.
        assertEquals(130f, pen.TotalPendCob(), 0);
        GestorCobros cobros = new GestorCobros(db);
        db.execSQL("INSERT INTO Cobros (fiCob_Ind, fcCobCod, fcCobDocum, fdCobCobrado) VALUES (" + cobros.siguienteID()
                + ", 'C1', 'F-1', 30)");
        // A 30 collection on F-1 lowers the total to 100, and siguienteID moves from 1 to 2.
        assertEquals(100f, pen.TotalPendCob(), 0);
        assertEquals(2, cobros.siguienteID());
    }
}
