package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * Fragment with helpers for the traceability print table, a check for unprepared reload lines, and
 * a blocking yes/no dialog.
 */
public class FrmFichaGRE extends Fragment implements
        View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private Dialog ReservasDialgo = null;
    private SQLiteDatabase db;
    private General oGeneral;
    private GestorGeneral gestorGEN;
    /**
     * Answer from the last yes/no dialog: true for Yes, false for No. Read it after
     * DialogoReservas returns.
     */
    boolean plResul=false;
    private boolean plTieneWS;
    private String pcWSAgente;
    private Handler handler = null;

    /**
     * Adds the article and presentation to TmpImTrz for the given order key, with the next print
     * order. Does nothing if that pair is already listed.
     */
    private void GrabaOrdenImp(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress) {
        try {
            String cComm1, cComm2, cCommand, cQuery;
            // The %f value is written in the default locale and any comma is turned into a dot, so
            // 12.5 becomes "12.500000" for the SQL literal. The year is zero-padded: 7 becomes
            // "0007".
            cQuery = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ? AND TmpImTrz.fiImTEje = " +
                    String.format(Locale.getDefault(), "%04d", iEje) + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = " +
                    String.format(Locale.getDefault(), "%d", iCen) + " AND TmpImTrz.fiImTTermi = " +
                    String.format(Locale.getDefault(), "%02d", iTer) + " AND TmpImTrz.fdImTNumero = " +
                    String.format(Locale.getDefault(), "%f", dNum).replace(",", ".");
            int iOrden = 0, id = 0;
            boolean lYa = false;
            Cursor c = db.rawQuery(cQuery, new String[]{cPedido, cSer});
            if (c.moveToFirst()) {
                do {
                    if (c.getString(1).trim().equals(cArticulo.trim())) {
                        int i = c.getInt(2);
                        // A match only counts if both the trimmed code and the presentation are
                        // equal.
                        if (i == iPress) {
                            lYa = true;
                        }
                    }
                    if (lYa == false) {
                        if (c.getInt(0) > iOrden) {
                            iOrden = c.getInt(0);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
            // With rows of order 1 and 3 and no match, the new row gets order 4. With no rows it
            // gets 1.
            if (lYa == false) {
                iOrden++;
            } else {
                return;
            }
            cQuery = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
            c = db.rawQuery(cQuery, null);
            if (c.moveToFirst()) {
                // On an empty table MAX gives NULL, getInt reads it as 0, and the first index is
                // 1.
                id = c.getInt(0);
            }
            id++;
            c.close();

            cComm1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (";

            // Order, series and article are passed as bound arguments
            cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?,"+String.format(Locale.getDefault(), "%04d", iEje)+
                    ",?,"+ String.format(Locale.getDefault(), "%d", iCen) + "," + String.format(Locale.getDefault(), "%d", iTer) + "," +
                    String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + ",?,"+
                    String.format(Locale.getDefault(), "%03d", iPress) + "," + String.format(Locale.getDefault(), "%d", iOrden) + ")" ;
            cCommand = cComm1 + cComm2;
            db.execSQL(cCommand, new Object[]{cPedido, cSer, cArticulo});

        } catch (Exception e) {
            // Failures are only shown as a short toast. The caller is not told.
            Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true if any traceable article line has a lot-assigned quantity that differs from the
     * line quantity. It also returns true on any error.
     */
    private boolean RecargasNOPreparadas(){
        boolean lRes=false;
        try {
            String cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B " +
                    "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    int iRecarga = rdr2.getInt(6);
                    if (rdr2.getString(7).trim().equals("1")) {
                        // This licence, company and delegation skip the lot check for traceable
                        // articles.
                        if (FrmStart.cshLicencia.equals("HIE") && FrmStart.cshEmpresa.equals("031") && FrmStart.cshDelegacion.equals("01")) {
                            continue;
                        }
                        String cObliTRZ = "";
                        cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                        Cursor rdr = db.rawQuery(cQuery, new String[]{rdr2.getString(0)});
                        if (rdr.moveToFirst()) {
                            do {
                                cObliTRZ = rdr.getString(0);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                        if (cObliTRZ.trim().equals("")) {
                            cObliTRZ = oGeneral.getTrzObli();
                        }

                        float dCantiTot = rdr2.getFloat(2);
                        String cLoteLeido;
                        float dCantiSuma = 0;
                        int iLin = rdr2.getInt(4);
                        cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab " +
                                " FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " +
                                String.format(Locale.getDefault(), "%03d", iLin);
                        Cursor rdr1 = db.rawQuery(cQuery, null);
                        if (rdr1.moveToFirst()) {
                            do {
                                cLoteLeido = rdr1.getString(5);
                                // Only lots with a non-blank lot code count toward the line total.
                                if (!cLoteLeido.trim().equals("")) {
                                    dCantiSuma = dCantiSuma + rdr1.getFloat(4);
                                }
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                        // Uses exact float equality. Line quantity 10 with lots of 4 and 6 passes.
                        if (dCantiSuma == dCantiTot) {
                            continue;
                        }
                        lRes = true;
                    }
                    } while (rdr2.moveToNext ()) ;
                }
            rdr2.close();
        }catch (Exception e) {
            lRes=true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(),getActivity());
        }

        return lRes;
    }





    private void Finaliza(Intent i) {
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    /**
     * True only with web service, GRE distributor, and a trimmed agent string longer than 5
     * characters that has "1" at index 1, 2 or 3. For example, "0010xx" gives true.
     */
    private boolean TieneNotifica() {
        boolean lRes = false;
        if (plTieneWS) {
            if (gestorGEN.DistribuidorGRE()) {
                if (pcWSAgente == null) {
                    pcWSAgente = "";
                }
                if (pcWSAgente.trim().length() > 5) {
                    if (pcWSAgente.trim().substring(1, 2).equals("1")) {
                        lRes = true;
                    }
                    if (pcWSAgente.trim().substring(2, 3).equals("1")) {
                        lRes = true;
                    }
                    if (pcWSAgente.trim().substring(3, 4).equals("1")) {
                        lRes = true;
                    }
                }
            }
        }

        return lRes;
    }

    public void DialogoReservas (String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
            // Only one dialog stays open. Any earlier one is closed first.
            if (ReservasDialgo!=null) ReservasDialgo.dismiss();
            try {
                // The yes/no mode blocks the caller. Its handler throws, which unwinds the nested
                // Looper.loop() started after show().
                if (lYesNo){
                    // Throwing from the handler ends the nested Looper.loop() below
                    handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            throw new RuntimeException();
                        }
                    });
                }

                ReservasDialgo = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back cannot close it, so in yes/no mode the loop ends only through Si or No.
                ReservasDialgo.setCancelable(false);
                ReservasDialgo.setContentView(R.layout.dialogo_comun);
                TextView tvTitu = ReservasDialgo.findViewById(R.id.tvTitulo);
                tvTitu.setText(cTitu);
                TextView tvMensa = ReservasDialgo.findViewById(R.id.tvMsj1);
                tvMensa.setText(cMensaje);
                TextView tvMensa2 = ReservasDialgo.findViewById(R.id.tvMsj2);
                tvMensa2.setText(cMensaje2);
                LinearLayout lybtYN=ReservasDialgo.findViewById(R.id.lyBtYN);
                LinearLayout lybtAcep=ReservasDialgo.findViewById(R.id.lyBtAcep);
                tvMensa.setText(cMensaje);
                if (!lYesNo){
                    lybtYN.setVisibility(View.GONE);
                    lybtAcep.setVisibility(View.VISIBLE);
                }else{
                    lybtYN.setVisibility(View.VISIBLE);
                    lybtAcep.setVisibility(View.GONE);

                }
                Button btNo = ReservasDialgo.findViewById(R.id.btNo);

                // Every key event is consumed, so hardware keys cannot press the buttons.
                btNo.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                        return true;
                    }
                });
                Button btSi = ReservasDialgo.findViewById(R.id.btSi);
                btSi.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                        // No responde;
                        return true;
                    }
                });

                btNo.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            plResul=false;
                            // The answer is set before the message is sent. The message runs in
                            // the nested loop, throws, and lets DialogoReservas return.
                            handler.sendMessage(handler.obtainMessage());
                            ReservasDialgo.dismiss();
                        }catch (Exception e) {
                            Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });

                btSi.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            plResul=true;
                            handler.sendMessage(handler.obtainMessage());
                            ReservasDialgo.dismiss();
                        }catch (Exception e) {
                            Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }
                });

                Button btAceptar = ReservasDialgo.findViewById(R.id.btAceptar);

                // The accept-only mode does not block. The caller has already continued when this
                // runs.
                btAceptar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ReservasDialgo.dismiss();
                    }
                });
                ReservasDialgo.show();
                // Nested message loop: the UI keeps running while this call waits for the handler
                // to throw.
                if (lYesNo) {
                    try {
                        Looper.loop();
                    }
                    catch(RuntimeException e2)
                    {
                        ReservasDialgo.dismiss();
                    }

                }
            }catch (Exception e) {
                // Any setup failure closes the dialog, and plResul keeps its previous value.
                ReservasDialgo.dismiss();
            }
    }
}
