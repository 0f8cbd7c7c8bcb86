/*
 * Tests the pagaré screens against the TmpPagares table. Host puts FrmPagares and FrmLineasPagares
 * into nested layouts and implements both fragments' callbacks, counting some of them. The first
 * test enters, refuses and amends notes against an amount of 100. The second goes from a pending
 * invoice in FrmPendCobro, through its payment dialog, to FrmVPPagare and back. The third ticks
 * two invoices, feeds in a breakdown result, and confirms the save. Results between activities are
 * passed by hand with receiveResult. Confirm dialogs are answered from a separate thread with its
 * own Looper.
 */
package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpPagares;
import welrozo.beans.MdShared;
import welrozo.beans.TmpCob;

/**
 * The pagarés entered on FrmPagares land in TmpPagares, which FrmPendCobro and FrmDesglosePago
 * read back (GestorTmpPagares.Acumulado) against the amount they passed; FrmLineasPagares lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmPagaresTest {

    /** Stands where FrmVPPagare puts the two pages. */
    public static class Host extends FragmentActivity implements FrmPagares.PintarListener, FrmLineasPagares.llamadasActivity {
        /**
         * Held so the callbacks can reach each other: a saved line redraws lineas, and a line
         * picked in lineas is loaded back into pagares.
         */
        FrmPagares pagares;
        FrmLineasPagares lineas;
        /**
         * piPintadas counts PintamosLinea calls and piMovidas counts MoveraSRCD calls, so the test
         * can see which paths a click took.
         */
        int piPintadas, piMovidas;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Container 1 holds container 2. The transaction below adds pagares to 1 and lineas to
            // 2, so both fragments' views sit in one window, where findViewById reaches them.
            LinearLayout ly = new LinearLayout(this);
            ly.setId(1);
            LinearLayout ly2 = new LinearLayout(this);
            ly2.setId(2);
            ly.addView(ly2);
            setContentView(ly);
            Bundle b = new Bundle();
            // These arguments are what FrmPagares first proposes: the test reads 100 back from
            // etImp and 30/06/2024 from etVto.
            b.putFloat("Importe", 100f);
            b.putString("Fvto", "30/06/2024");
            pagares = FrmPagares.newInstance(b, 0);
            lineas = FrmLineasPagares.newInstance(1);
            // commitNow attaches both fragments before setup() returns, so their views exist when
            // the test looks them up.
            getSupportFragmentManager().beginTransaction().add(1, pagares).add(2, lineas).commitNow();
        }

        /**
         * Redraws the list from the same database the note was written to, so lvlineas shows what
         * TmpPagares holds.
         */
        @Override public void PintamosLinea(int iLinea, SQLiteDatabase db) { piPintadas++; lineas.DibujaLinea(db); }
        @Override public void MoveraSRCD() { piMovidas++; }
        @Override public void Volver() { }
        /**
         * Forwarded to FrmPagares.Modifica, which loads that line into the entry fields for
         * editing.
         */
        @Override public void ModificaLin(int piLinea) { pagares.Modifica(piLinea); }
        @Override public void MoveraLineas() { }
    }

    @Test
    public void pagaresCubrenElImporte() {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        EditText etNum = h.findViewById(R.id.etNum), etImp = h.findViewById(R.id.etImp), etVto = h.findViewById(R.id.etVto);
        assertEquals("30/06/2024", etVto.getText().toString());
        // The comma is replaced because the amount may be shown with a decimal comma, which
        // parseFloat rejects.
        assertEquals(100f, Float.parseFloat(etImp.getText().toString().replace(",", ".")), 0);

        etNum.setText("P-1");
        etImp.setText("60");
        // 60 of 100 is accepted and the form proposes the remaining 40, checked next.
        h.findViewById(R.id.btnAceptar).performClick();
        // The rest is proposed for the next one; more than the rest is refused.
        assertEquals(40f, Float.parseFloat(etImp.getText().toString().replace(",", ".")), 0);
        etNum.setText("P-2");
        etImp.setText("45");
        h.findViewById(R.id.btnAceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one paint: P-2 at 45 was over the remaining 40 and was refused, so no line was
        // added.
        assertEquals(1, h.piPintadas);
        etImp.setText("40");
        h.findViewById(R.id.btnAceptar).performClick();
        // 40 takes the total to exactly 100, and that accept reaches MoveraSRCD once.
        assertEquals(1, h.piMovidas);

        // A new GestorBD on the Host opens the same database the fragments wrote to.
        SQLiteDatabase db = new GestorBD(h).getWritableDatabase();
        // 60 + 40 = 100, the amount Host passed.
        assertEquals(100f, new GestorTmpPagares(db).Acumulado(), 0);
        assertEquals(2, ((ListView) h.findViewById(R.id.lvlineas)).getAdapter().getCount());

        // Changing the first note: its own amount counts as free again.
        h.ModificaLin(1);
        // Modifica(1) loaded the first line, P-1, back into the form.
        assertEquals("P-1", etNum.getText().toString());
        etImp.setText("55");
        h.findViewById(R.id.btnAceptar).performClick();
        // 55 + 40 = 95. P-1's own 60 counted as free while it was edited, so 55 was allowed even
        // though only 0 was left unassigned.
        assertEquals(95f, new GestorTmpPagares(db).Acumulado(), 0);
        // The row text is number, "Vto.", due date and amount with fixed spacing, so layout
        // changes break this prefix.
        assertTrue(((ListView) h.findViewById(R.id.lvlineas)).getAdapter().getItem(0).toString().startsWith("P-1   Vto. 30/06/2024   55"));
    }

    /**
     * A pending invoice paid by pagaré from FrmPendCobro: the note screen offers its due date (stored
     * yyyyMMdd) as dd/MM/yyyy and takes it; back in the list, the row carries the note's entry.
     */
    @Test
    public void pagareDeUnPendienteConSuVencimiento() {
        SQLiteDatabase db = new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String cCli = MdShared.LPAD("C1", 10), cCeros = MdShared.Repite("0", 20);
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenFun, fcGenSelCli) VALUES (1, 1, ?, '1')", new Object[]{cCeros});
        // fcAgeVAR is given a value that differs from the all-zero strings the third test uses;
        // the other flag columns are zeros.
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeCOB, fcAgeIMP, fcAgeVAR) VALUES (1, ?, ?, ?)",
                new Object[]{cCeros, cCeros, "00000000001" + cCeros});
        db.execSQL("INSERT INTO CLIENTES (fcCliCod, fiCliDE, fcCliNomFis) VALUES (?, 0, 'BAR PEPE')", new Object[]{cCli});
        // One invoice F-1 of 100. Its due date is stored as 20240630, which the note screen must
        // show as 30/06/2024.
        db.execSQL("INSERT INTO PCOB (fcPcoCod, fcPcoDocum, fcPcoSer, fcPcoTip, fcPcoFea, fcPcoFeV, fdPcoDeb, fiPcoEje)"
                + " VALUES (?, 'F-1', 'A', 'F', '20240601', '20240630', 100, 2024)", new Object[]{cCli});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmPendCobro.class).putExtra("Cliente", cCli)
                .putExtra("DE", 0).putExtra("NomF", "BAR PEPE").putExtra("NomC", "BAR PEPE").putExtra("Ruta", 1);
        FrmPendCobro pc = Robolectric.buildActivity(FrmPendCobro.class, i).setup().get();
        ListView lv = pc.findViewById(R.id.lvlineasCob);
        // Tapping row 0 opens the payment dialog, fetched next as the latest dialog.
        lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etEfectivoPC)).setText("0");
        // With cash set to 0, the pagaré button starts FrmVPPagare for a result. Its intent is
        // taken and used to build that activity here.
        d.findViewById(R.id.btnPagarePC).performClick();

        i = shadowOf(pc).getNextStartedActivityForResult().intent;
        FrmVPPagare vp = Robolectric.buildActivity(FrmVPPagare.class, i).setup().get();
        // Page 0 of the pager adapter is the note form; its due date field must hold the invoice's
        // date, converted to dd/MM/yyyy.
        View v = vp.adapter.getItem(0).getView();
        assertEquals("30/06/2024", ((EditText) v.findViewById(R.id.etVto)).getText().toString());
        ((EditText) v.findViewById(R.id.etNum)).setText("P-1");
        // Only the number is typed, so the proposed amount, the invoice's 100, is the one stored.
        v.findViewById(R.id.btnAceptar).performClick();
        assertEquals(100f, new GestorTmpPagares(db).Acumulado(), 0);
        v.findViewById(R.id.btnSalir).performClick();
        // receiveResult hands FrmVPPagare's result code and intent to FrmPendCobro, as the
        // platform would on return.
        shadowOf(pc).receiveResult(i, shadowOf(vp).getResultCode(), shadowOf(vp).getResultIntent());

        // After the result, the row's TmpCob carries a nonzero apunte that links it to the note's
        // entry.
        int iApunte = ((TmpCob) lv.getAdapter().getItem(0)).getiApunte();
        assertTrue(iApunte != 0);
        View btnInfo = lv.getAdapter().getView(0, null, lv).findViewById(R.id.btninfo);
        assertEquals(View.VISIBLE, btnInfo.getVisibility());
        btnInfo.performClick();
        // The info button starts an activity whose "iValor1" extra is that same apunte; the
        // default of -1 would show it missing.
        assertEquals(iApunte, shadowOf(pc).getNextStartedActivity().getIntExtra("iValor1", -1));
        db.close();
    }

    /**
     * Two invoices of 10.10 and 20.20 paid as one, 10.10 in cash and 20.20 by card: the breakdown adds
     * up to what was collected, so saving writes both collections.
     */
    @Test
    public void desgloseDeDosFacturasSeGraba() throws Exception {
        SQLiteDatabase db = new GestorBD(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String cCli = MdShared.LPAD("C1", 10), cCeros = MdShared.Repite("0", 20);
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fcGenFun, fcGenSelCli) VALUES (1, 1, ?, '1')", new Object[]{cCeros});
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeCOB, fcAgeIMP, fcAgeVAR) VALUES (1, ?, ?, ?)", new Object[]{cCeros, cCeros, cCeros});
        db.execSQL("INSERT INTO CLIENTES (fcCliCod, fiCliDE, fcCliNomFis) VALUES (?, 0, 'BAR PEPE')", new Object[]{cCli});
        // Two invoices of 10.1 and 20.2 for the same client; the breakdown below must add up to
        // their 30.3.
        db.execSQL("INSERT INTO PCOB (fcPcoCod, fcPcoDocum, fcPcoSer, fcPcoTip, fcPcoFea, fcPcoFeV, fdPcoDeb, fiPcoEje)"
                + " VALUES (?, 'F-1', 'A', 'F', '20240601', '20240630', 10.1, 2024), (?, 'F-2', 'A', 'F', '20240601', '20240630', 20.2, 2024)",
                new Object[]{cCli, cCli});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FrmPendCobro.class).putExtra("Cliente", cCli)
                .putExtra("DE", 0).putExtra("NomF", "BAR PEPE").putExtra("NomC", "BAR PEPE").putExtra("Ruta", 1);
        FrmPendCobro pc = Robolectric.buildActivity(FrmPendCobro.class, i).setup().get();
        ListView lv = pc.findViewById(R.id.lvlineasCob);
        // The checkboxes are clicked on views got from the adapter's getView, which tick the rows'
        // pay flags.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.chkPag).performClick();
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.chkPag).performClick();
        // Desglose starts an activity for a result. The result is built by hand, with all amounts
        // as strings: card 20.2 + cash 10.1 = collected 30.3, and every other method 0.
        pc.findViewById(R.id.btnDesglose).performClick();
        shadowOf(pc).receiveResult(shadowOf(pc).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("pcPagareNUMDes", "").putExtra("pcPagareVtoDes", "").putExtra("pdAppsMovilDes", "0")
                .putExtra("pdTarjetaDes", "20.2").putExtra("pdTalonDes", "0").putExtra("pdPagareDes", "0")
                .putExtra("pdTransferenciaDes", "0").putExtra("pdPicosDes", "0").putExtra("pdOtrosDes", "0")
                .putExtra("pdCobrado", "30.3").putExtra("pdEfectivo", "10.1"));
        // The Si/No dialog waits in a nested Looper.loop(): the save runs on a thread with its own Looper, where the tap goes too.
        Looper[] aLooper = new Looper[1];
        // The one-element array lets the lambda hand its Looper out to the test thread.
        Thread t = new Thread(() -> {
            Looper.prepare();
            aLooper[0] = Looper.myLooper();
            pc.findViewById(R.id.btnOK).performClick();
        });
        t.start();
        android.app.Dialog d = null;
        // Waits up to about ten seconds for the Si/No dialog shown by the save.
        for (int n = 0; n < 100 && (d = ShadowDialog.getLatestDialog()) == null; n++) Thread.sleep(100);
        android.app.Dialog dSi = d;
        // The tap is posted to the save thread's Looper, so it runs inside the nested loop the
        // dialog is waiting in, and the save can go on.
        new Handler(aLooper[0]).post(() -> dSi.findViewById(R.id.btSi).performClick());
        t.join(10000);
        // One Cobros row per ticked invoice.
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Cobros", null));
        db.close();
    }
}
