/*
 * Builds the key strings of the sales screens from SELECT * rows of Ofertas and PromExt with
 * clave, cuts them back into the arguments of GestorOfertas.LeeOferta and GestorPromExt.LeePromExt
 * with n and substring, and checks which row each reader returns. The later tests fill clients,
 * conditions tables, offers, exclusions and tier tables, then open FrmCondiCli through condiciones
 * and read the list it builds, or the error dialog a failing reader leaves. abre opens a writable
 * database before each test, after writing the licence preference, and cierra closes the helper
 * after it.
 */
package welrozo.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static welrozo.bbdd.ArticulosTest.A1;
import static welrozo.bbdd.ArticulosTest.ins;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import welrozo.adapters.ArtCondiAdapter;
import welrozo.app.FrmCondiCli;
import welrozo.beans.ArtiCondi;
import welrozo.beans.MdShared;
import welrozo.beans.Ofertas;
import welrozo.beans.PromExt;

/**
 * The sales screens pick an offer or promotion from SELECT * by column position, keep it as a
 * fixed key string (FrmCondiCli, ArtiDialogFragment) and read its conditions back from the slices
 * of that key.
 */
@RunWith(RobolectricTestRunner.class)
public class OfertasPromocionesTest {
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void abre() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The licence preference is committed before GestorBD is built, so it is already stored
        // when the helper opens the database; commit writes it synchronously.
        ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("licencia", "L6b").commit();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
    }

    @After
    public void cierra() {
        helper.close();
    }

    /** The key of the screens: text columns padded, the others zero-padded to the given widths. */
    private static String clave(Cursor r, int[] col, int[] ancho) {
        // Columns are appended in the order of col, each at the width at the same index of ancho,
        // so both arrays must be the same length.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < col.length; i++) {
            // A negative width marks a text column: LPAD right-aligns it in that many characters
            // and keeps only the leftmost ones when it is longer, as LPAD of ABCDEF to 3 gives
            // ABC. Any other width zero-pads the integer, so 7 at width 4 becomes 0007; a value
            // wider than its width is written in full and shifts every later slice.
            if (ancho[i] < 0) sb.append(MdShared.LPAD(r.getString(col[i]), -ancho[i]));
            else sb.append(String.format("%0" + ancho[i] + "d", r.getInt(col[i])));
        }
        return sb.toString();
    }

    /**
     * Reads one slice of the key as an integer through MdShared.StringToInteger, which gives 0 for
     * text it cannot read, such as 3,5.
     */
    private static int n(String k, int a, int b) {
        return MdShared.StringToInteger(k.substring(a, b));
    }

    @Test
    public void ofertaLeidaConLaClaveDeLaPantalla() {
        // Offer 5 is inserted with zone 4, salesman 9, application 2 and a client of ten blanks,
        // so the client slice of the key is ten blanks.
        ins(db, "OFERTAS", "fiOfeInd", 5, "fcOfeArt", A1, "fiOfePres", 7, "fiOfeDiv", 0, "fiOfeFam", 12, "fiOfeSub", 3,
                "fiOfeGru", 0, "fiOfeSecc", 0, "fiOfeFab", 0, "fiOfeMar", 0, "fcOfeCli", "          ", "fiOfeDE", 0,
                "fiOfeZon", 4, "fiOfeCanal", 0, "fiOfeEstab", 0, "fiOfeRutRep", 0, "fiOfeAge", 0, "fiOfeRutMov", 0,
                "fiOfeAgencia", 0, "fiOfeTipo", 1, "fiOfeNivel", 2, "fcOfeFecha", "1", "fOfeDeFec", "20240101",
                "fOfeHaFec", "20241231", "fcOfeDesc", "PRECIO VERANO", "fcOfeUnico", "1", "fdOfePre1", 0.99f,
                "fdOfeDto2", 5f, "fcOfeTipolo", "   ", "fiOfeFide", 0, "fiOfeVendedor", 9, "fiOfeApli", 2);
        // Only one offer row exists, so moveToFirst lands on it; the key reads columns by
        // position, so it depends on the column order of the Ofertas table.
        Cursor r = db.rawQuery("SELECT * FROM Ofertas", null);
        r.moveToFirst();
        // FrmCondiCli: article, 2 (4), 3, 4 (4), 5-9, client, 11 (4), 12-18, tipology 47, 48, 49, id 0 (6).
        String k = clave(r, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 47, 48, 49, 0},
                new int[]{-15, 4, 3, 4, 3, 3, 3, 3, 3, -10, 4, 3, 3, 3, 3, 3, 3, 3, -3, 3, 3, 6});
        r.close();
        GestorOfertas ofe = new GestorOfertas(db);
        // The slices follow the widths of the key: article 0-15, client 41-51, tipology 76-79, and
        // the 6-digit id at 85-91 goes first as LeeOferta's first argument. The key runs to
        // 15+4+3+4+5×3+10+4+7×3+3+3+3+6 = 91 characters.
        Ofertas o = ofe.LeeOferta(n(k, 85, 91), k.substring(0, 15), n(k, 15, 19), n(k, 19, 22), n(k, 22, 26),
                n(k, 26, 29), n(k, 29, 32), n(k, 32, 35), n(k, 35, 38), n(k, 38, 41), k.substring(41, 51), n(k, 51, 55),
                n(k, 55, 58), n(k, 58, 61), n(k, 61, 64), n(k, 64, 67), n(k, 67, 70), n(k, 70, 73), n(k, 73, 76),
                k.substring(76, 79), n(k, 79, 82), n(k, 82, 85));
        assertEquals(1, o.getTipo());
        assertEquals(0.99f, o.getPre1(), 0f);
        assertEquals(5f, o.getDto2(), 0f);
        assertEquals("1", o.getUnico());
        assertEquals("20240101", o.getDeFec());
        assertEquals(2, o.getApli());
        // Another offer id, or another salesman, is not this offer.
        assertNull(ofe.LeeOferta(6, A1, 7, 0, 12, 3, 0, 0, 0, 0, "", 0, 4, 0, 0, 0, 0, 0, 0, "", 0, 9));
        assertNull(ofe.LeeOferta(5, A1, 7, 0, 12, 3, 0, 0, 0, 0, "", 0, 4, 0, 0, 0, 0, 0, 0, "", 0, 8));
    }

    @Test
    public void promocionDeMenorNivelLeidaConLaClaveDeLaPantalla() {
        // Level 3 is inserted before level 1, so a reader that took the first matching row would
        // return level 3; fdPromCan2 carries the level, so getCan2 below tells which row came
        // back.
        for (int iNivel = 3; iNivel >= 1; iNivel -= 2) {
            ins(db, "PROMEXT", "fcPromArticulo", A1, "fiPromPrese", 7, "fiPromDiv", 0, "fiPromFam", 0, "fiPromSubfa", 0,
                    "fiPromGru", 0, "fiPromSecc", 0, "fiPromFab", 0, "fiPromMarca", 0, "fcPromCliente", "C1",
                    "fiPromDirEnvio", 1000, "fiPromZona", 0, "fiPromEstab", 2, "fiPromCanal", 0, "fiPromRutRep", 0,
                    "fiPromAge", 0, "fiPromRutMov", 0, "fiPromAgencia", 0, "fcPromTipologia", "   ", "fiPromFide", 0,
                    "fiPromVendedor", 0, "fcPromClaA", "OFE1", "fcPromClaC", "", "fiPromOrden", 0, "fiPromNivel", iNivel,
                    "fiPromTipo", 2, "fdPromCan1", 3f, "fdPromCan2", (float) iNivel, "fcPromUnico", "0");
        }
        Cursor r = db.rawQuery("SELECT * FROM PromExt", null);
        // The 21 positional columns make 85 characters, as in the offer key without its id; the
        // two class columns, each trimmed and right-padded to 5, bring it to 95. Columns 14 and 13
        // go in that order.
        r.moveToFirst();
        // FrmCondiCli: ... client, 11 (4), 12, 14, 13, 30, 31, 27, 28, tipology 32, 33, 34, then the classes.
        String k = clave(r, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 13, 30, 31, 27, 28, 32, 33, 34},
                new int[]{-15, 4, 3, 4, 3, 3, 3, 3, 3, -10, 4, 3, 3, 3, 3, 3, 3, 3, -3, 3, 3})
                + MdShared.RPAD(r.getString(35).trim(), 5) + MdShared.RPAD(r.getString(36).trim(), 5);
        r.close();
        GestorPromExt pro = new GestorPromExt(db);
        // The class slices 85-90 and 90-95 come last, and the final 0 is the order that the null
        // check below sets to 12. A getCan2 of 1 shows the level-1 row came back, though level 3
        // was inserted first.
        PromExt p = pro.LeePromExt(k.substring(0, 15), n(k, 15, 19), n(k, 19, 22), n(k, 22, 26), n(k, 26, 29),
                n(k, 29, 32), n(k, 32, 35), n(k, 35, 38), n(k, 38, 41), k.substring(41, 51), n(k, 51, 55), n(k, 55, 58),
                n(k, 58, 61), n(k, 61, 64), n(k, 64, 67), n(k, 67, 70), n(k, 70, 73), n(k, 73, 76), k.substring(76, 79),
                n(k, 79, 82), n(k, 82, 85), k.substring(85, 90), k.substring(90, 95), 0);
        assertEquals(2, p.getTipo());
        assertEquals(3f, p.getCan1(), 0f);
        assertEquals(1f, p.getCan2(), 0f);
        assertEquals(7, p.getPres());
        // The multi-purpose (order 12) promotions are other rows.
        assertNull(pro.LeePromExt(A1, 7, 0, 0, 0, 0, 0, 0, 0, "C1", 1000, 0, 0, 2, 0, 0, 0, 0, "", 0, 0, "OFE1", "", 12));
    }

    /** A conditions table assigned to the client but excluded for him in CondiExc lists none of its lines. */
    @Test
    public void tablaDeCondicionesExcluidaNoSeLista() throws Exception {
        // The client is right-aligned to 10 and the second article to 15, the widths of the client
        // and article slices of the keys.
        String cCli = MdShared.LPAD("C1", 10), B2 = MdShared.LPAD("B2", 15);
        ins(db, "GENERAL", "fiGenCod", 1, "fiGenAge", 1, "fcGenPlus", "0000000000");
        ins(db, "AGENTES", "fiAgeCod", 1);
        ins(db, "CLIENTES", "fcCliCod", cCli, "fiCliDE", 0);
        for (int iTab = 5; iTab <= 6; iTab++) {
            // Tables 5 and 6 are both assigned to C1 at level 1, each with one line: table 5 for
            // A1, table 6 for B2.
            ins(db, "CONDIASIG", "fiCondiNum", iTab, "fiCondiNiv", 1, "fcCondiCli", cCli, "fiCondiDE", 0, "fcCondiTipologia", "   ");
            ins(db, "CONDILIN", "fiCondiLNum", iTab, "fiCondiLNiv", 1, "fcCondiLArt", iTab == 5 ? A1 : B2, "fiCondiLPrese", 0,
                    "fcCondiLFec01", "20000101", "fcCondiLFec13", "29991231", "fcCondiLTip01", "1");
        }
        // The back office fills all 12 periods; the others here never apply (from 0 to 0).
        for (int iPer = 2; iPer <= 24; iPer++) if (iPer != 13) db.execSQL("UPDATE CONDILIN SET fcCondiLFec" + String.format("%02d", iPer) + " = '0'");
        // Table 5 excluded for C1: 'C', the 41-character article part, the client and the other assignment columns.
        ins(db, "CONDIEXC", "fcCondiExcClave", "C" + MdShared.Repite(" ", 15) + MdShared.Repite("0", 26) + cCli
                + MdShared.Repite("0", 25) + "   000000", "fcCondiExcCodigo", MdShared.LPAD(cCli, 15), "fiCondiExcDE", 0, "fiCondiExcNum", 5);
        // After 'C', the exclusion key keeps the 85-character layout of the offer key: 15 blanks
        // plus 26 zeros fill the 41 article characters, then come the 10-character client, 25
        // zeros for eight number columns (4+7×3), 3 blank tipology characters and 6 zeros for the
        // last two. fiCondiExcNum ties it to table 5, so only B2 from table 6 is listed.
        ListView lv = condiciones(cCli);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(B2, ((ArtCondiAdapter) lv.getAdapter()).getCodigo(0));
    }

    /** A conditions table assigned to the client's agency (level 8) is listed; one for another agency is not, though its zone is that number. */
    @Test
    public void tablaDeCondicionesDeLaAgenciaDelCliente() throws Exception {
        String cCli = MdShared.LPAD("C1", 10), B2 = MdShared.LPAD("B2", 15);
        ins(db, "GENERAL", "fiGenCod", 1, "fiGenAge", 1, "fcGenPlus", "0000000000");
        ins(db, "AGENTES", "fiAgeCod", 1);
        ins(db, "CLIENTES", "fcCliCod", cCli, "fiCliDE", 0, "fiCliZon", 0, "fiCliAgencia", 3);
        for (int iTab = 5; iTab <= 6; iTab++) {
            // Both tables are level-8 assignments with a blank client. Table 5 names agency 3 and
            // zone 0, the client's own values; table 6 names agency 4 and zone 3, so it matches
            // neither and only A1 is listed.
            ins(db, "CONDIASIG", "fiCondiNum", iTab, "fiCondiNiv", 8, "fcCondiCli", "          ", "fiCondiDE", 0,
                    "fiCondiZon", iTab == 5 ? 0 : 3, "fiCondiAgencia", iTab == 5 ? 3 : 4, "fcCondiTipologia", "   ");
            ins(db, "CONDILIN", "fiCondiLNum", iTab, "fiCondiLNiv", 1, "fcCondiLArt", iTab == 5 ? A1 : B2, "fiCondiLPrese", 0,
                    "fcCondiLFec01", "20000101", "fcCondiLFec13", "29991231", "fcCondiLTip01", "1");
        }
        // The update runs after both lines exist and touches every CONDILIN row, leaving on each
        // line only the Fec01/Fec13 pair, 20000101 to 29991231, that can cover today.
        for (int iPer = 2; iPer <= 24; iPer++) if (iPer != 13) db.execSQL("UPDATE CONDILIN SET fcCondiLFec" + String.format("%02d", iPer) + " = '0'");
        ListView lv = condiciones(cCli);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(A1, ((ArtCondiAdapter) lv.getAdapter()).getCodigo(0));
    }

    /** An offer excluded for the client, read after one that is listed, lists nothing under its own heading. */
    @Test
    public void ofertaExcluidaTrasOtraNoSeLista() throws Exception {
        // Both offers use the 15-blank article and act on a family or a division instead.
        String cCli = MdShared.LPAD("C1", 10), cBlanco = MdShared.Repite(" ", 15);
        ins(db, "GENERAL", "fiGenCod", 1, "fiGenAge", 1, "fcGenPlus", "0000000000");
        ins(db, "AGENTES", "fiAgeCod", 1);
        ins(db, "CLIENTES", "fcCliCod", cCli, "fiCliDE", 0);
        // Offer 5 for family 12, then offer 6 for division 3.
        for (int iOfe = 5; iOfe <= 6; iOfe++) {
            // Offer 5 starts on 20000105 and offer 6 on 20000106; both run to 29991231.
            ins(db, "OFERTAS", "fiOfeInd", iOfe, "fcOfeArt", cBlanco, "fiOfePres", 0, "fiOfeDiv", iOfe == 5 ? 0 : 3,
                    "fiOfeFam", iOfe == 5 ? 12 : 0, "fiOfeSub", 0, "fiOfeGru", 0, "fiOfeSecc", 0, "fiOfeFab", 0, "fiOfeMar", 0,
                    "fcOfeCli", "          ", "fiOfeDE", 0, "fiOfeZon", 0, "fiOfeCanal", 0, "fiOfeEstab", 0, "fiOfeRutRep", 0,
                    "fiOfeAge", 0, "fiOfeRutMov", 0, "fiOfeAgencia", 0, "fiOfeTipo", 1, "fiOfeNivel", 2, "fcOfeFecha", "0",
                    "fOfeDeFec", "2000010" + iOfe, "fOfeHaFec", "29991231", "fcOfeDesc", "OFERTA " + iOfe, "fcOfeUnico", "0",
                    "fdOfePre1", 0.99f, "fcOfeTipolo", "   ", "fiOfeFide", 0, "fiOfeVendedor", 0, "fiOfeApli", 0);
        }
        // Offer 6 excluded for C1: 'C' and the offer's key without its id.
        Cursor r = db.rawQuery("SELECT * FROM Ofertas WHERE fiOfeInd = 6", null);
        r.moveToFirst();
        // Only the 21 positional columns are read, so the key is the 85 characters before the id;
        // the WHERE on fiOfeInd = 6 picks offer 6's row.
        String k = clave(r, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 47, 48, 49},
                new int[]{-15, 4, 3, 4, 3, 3, 3, 3, 3, -10, 4, 3, 3, 3, 3, 3, 3, 3, -3, 3, 3});
        r.close();
        // The excluded client goes in fcOfeExcCodigo right-aligned to 15, while the client slice
        // inside the key is 10 wide.
        ins(db, "OFERTASEXC", "fcOfeExcClave", "C" + k, "fcOfeExcCodigo", MdShared.LPAD(cCli, 15), "fiOfeExcDE", 0);
        ListView lv = condiciones(cCli);
        // The single row, coded Familia, comes from offer 5; offer 6 adds no row at all.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Familia", ((ArtCondiAdapter) lv.getAdapter()).getCodigo(0));
    }

    /** A conditions table lists its own lines only: a level-0 line of another client's table is not read under its heading. */
    @Test
    public void tablaDeCondicionesNoListaLineasDeOtraTabla() throws Exception {
        String cCli = MdShared.LPAD("C1", 10);
        ins(db, "GENERAL", "fiGenCod", 1, "fiGenAge", 1, "fcGenPlus", "0000000000");
        ins(db, "AGENTES", "fiAgeCod", 1);
        ins(db, "CLIENTES", "fcCliCod", cCli, "fiCliDE", 0);
        ins(db, "CONDIASIG", "fiCondiNum", 5, "fiCondiNiv", 1, "fcCondiCli", cCli, "fiCondiDE", 0, "fcCondiTipologia", "   ");
        ins(db, "CONDIASIG", "fiCondiNum", 9, "fiCondiNiv", 1, "fcCondiCli", MdShared.LPAD("C2", 10), "fiCondiDE", 0, "fcCondiTipologia", "   ");
        // Table 9 belongs to client C2, and its line has level 0 and a blank article. It is
        // inserted before table 5's line, so it is the first row of CONDILIN.
        for (int iTab = 9; iTab >= 5; iTab -= 4) {
            ins(db, "CONDILIN", "fiCondiLNum", iTab, "fiCondiLNiv", iTab == 5 ? 1 : 0, "fcCondiLArt", iTab == 5 ? A1 : MdShared.Repite(" ", 15),
                    "fiCondiLPrese", 0, "fcCondiLFec01", "20000101", "fcCondiLFec13", "29991231", "fcCondiLTip01", "1");
        }
        for (int iPer = 2; iPer <= 24; iPer++) if (iPer != 13) db.execSQL("UPDATE CONDILIN SET fcCondiLFec" + String.format("%02d", iPer) + " = '0'");
        ListView lv = condiciones(cCli);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(A1, ((ArtCondiAdapter) lv.getAdapter()).getCodigo(0));
    }

    /** A reader's error is shown on the UI thread with its own message, and the load goes on: the table's line is still listed. */
    @Test
    public void errorDeUnLectorSeMuestraYLaCargaSigue() throws Exception {
        String cCli = MdShared.LPAD("C1", 10);
        ins(db, "GENERAL", "fiGenCod", 1, "fiGenAge", 1, "fcGenPlus", "0000000000");
        ins(db, "AGENTES", "fiAgeCod", 1);
        ins(db, "CLIENTES", "fcCliCod", cCli, "fiCliDE", 0);
        ins(db, "CONDIASIG", "fiCondiNum", 5, "fiCondiNiv", 1, "fcCondiCli", cCli, "fiCondiDE", 0, "fcCondiTipologia", "   ");
        ins(db, "CONDILIN", "fiCondiLNum", 5, "fiCondiLNiv", 1, "fcCondiLArt", A1, "fiCondiLPrese", 0,
                "fcCondiLFec01", "20000101", "fcCondiLFec13", "29991231", "fcCondiLTip01", "1");
        for (int iPer = 2; iPer <= 24; iPer++) if (iPer != 13) db.execSQL("UPDATE CONDILIN SET fcCondiLFec" + String.format("%02d", iPer) + " = '0'");
        // An offer for family 12 with no presentation: the offers reader fails on it.
        ins(db, "OFERTAS", "fiOfeInd", 5, "fcOfeArt", MdShared.Repite(" ", 15), "fiOfeFam", 12, "fcOfeCli", "          ",
                "fiOfeDE", 0, "fiOfeZon", 0, "fiOfeCanal", 0, "fiOfeEstab", 0, "fiOfeRutRep", 0, "fiOfeAge", 0, "fiOfeRutMov", 0,
                "fiOfeAgencia", 0, "fiOfeFide", 0, "fiOfeTipo", 1, "fcOfeFecha", "0", "fcOfeDesc", "OFERTA", "fcOfeUnico", "0", "fcOfeTipolo", "   ");
        ListView lv = condiciones(cCli);
        // getLatestDialog returns the last dialog shown, the error one, whose title names the
        // reader that failed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("ERROR (LeeCondionesOFE)", ((TextView) d.findViewById(welrozo.app.R.id.tvTitulo)).getText().toString());
        // The message is the text of the NumberFormatException Java raises when an empty string is
        // parsed as a whole number, shown unchanged.
        assertEquals("For input string: \"\"", ((TextView) d.findViewById(welrozo.app.R.id.tvMsj1)).getText().toString());
        assertEquals(A1, ((ArtCondiAdapter) lv.getAdapter()).getCodigo(0));
    }

    /** A type-7 promotion (quantity table) with the article's own table key (plus 6) shows the tier of its 120-character table key. */
    @Test
    public void promocionDeTablaMuestraSuTramo() throws Exception {
        String cCli = MdShared.LPAD("C1", 10);
        // fcGenPlus and the client's fcCliVarSW, 21 zeros then 1, carry switches set for this test
        // only; the other tests leave fcGenPlus as ten zeros.
        ins(db, "GENERAL", "fiGenCod", 1, "fiGenAge", 1, "fcGenPlus", "0000001100");
        ins(db, "AGENTES", "fiAgeCod", 1);
        ins(db, "CLIENTES", "fcCliCod", cCli, "fiCliDE", 0, "fcCliVarSW", MdShared.Repite("0", 21) + "1");
        // A type-7 promotion for family 12 at level 1, with a blank article, client and classes.
        ins(db, "PROMEXT", "fcPromArticulo", MdShared.Repite(" ", 15), "fiPromPrese", 0, "fiPromDiv", 0, "fiPromFam", 12,
                "fiPromSubfa", 0, "fiPromGru", 0, "fiPromSecc", 0, "fiPromFab", 0, "fiPromMarca", 0, "fcPromCliente", "          ",
                "fiPromDirEnvio", 0, "fiPromZona", 0, "fiPromEstab", 0, "fiPromCanal", 0, "fiPromRutRep", 0, "fiPromAge", 0,
                "fiPromRutMov", 0, "fiPromAgencia", 0, "fcPromTipologia", "   ", "fiPromFide", 0, "fiPromVendedor", 0,
                "fcPromClaA", "", "fcPromClaC", "", "fiPromOrden", 0, "fiPromNivel", 1, "fiPromTipo", 7, "fiPromApli", 0,
                "fcPromApliFra", "1", "fcPromFecha", "0", "fcPromDesc", "PROMO TABLA", "fcPromUnico", "0");
        Cursor r = db.rawQuery("SELECT * FROM PromExt", null);
        r.moveToFirst();
        // The table key: the promotion's 85 characters, its two blank classes (10) and blanks up to 120.
        String k = clave(r, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 13, 30, 31, 27, 28, 32, 33, 34},
                new int[]{-15, 4, 3, 4, 3, 3, 3, 3, 3, -10, 4, 3, 3, 3, 3, 3, 3, 3, -3, 3, 3}) + MdShared.Repite(" ", 35);
        r.close();
        // The tier row is keyed by the 120 characters, 85 plus 35 blanks, with first quantity 3
        // and additional 1, which the list shows as 3+1.
        ins(db, "PRXTABPROCAN", "fiPrxTNum", 1, "fcPrxTClave", k, "fdPrxTCan01", 3f, "fdPrxTAdi01", 1f, "fcPrxTTipo", "0", "fcPrxTTipo2", "1");
        // lCondi7 is passed on top of lCondi1, which condiciones always sets.
        ListView lv = condiciones(cCli, "lCondi7");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("3+1", ((ArtiCondi) lv.getAdapter().getItem(0)).getTexto2());
    }

    /** FrmCondiCli for client cCli, opened with lCondi1 and the other flags given: its list once loaded. */
    private static ListView condiciones(String cCli, String... aCondi) throws InterruptedException {
        // The client travels in the Cliente extra as given, so callers pad it to 10 first; each
        // name in aCondi adds one more true flag.
        Intent it = new Intent().putExtra("Cliente", cCli).putExtra("lCondi1", true);
        for (String cCondi : aCondi) it.putExtra(cCondi, true);
        // setup takes the activity through its start-up, but the list is filled later, so its
        // adapter is not read here.
        ListView lv = Robolectric.buildActivity(FrmCondiCli.class, it)
                .setup().get().findViewById(welrozo.app.R.id.lista_articulos);
        // Polls up to 100 times, sleeping 100 ms and draining the main looper each time, so the
        // screen has about 10 seconds to set its adapter. Draining the looper runs the work posted
        // to the UI thread. If no adapter appears, the list comes back without one and
        // getAdapter() returns null to the caller.
        for (int i = 0; i < 100 && lv.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lv;
    }
}
