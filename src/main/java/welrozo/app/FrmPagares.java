/*
 * Page for entering pagarés (number, due date, amount) into TmpPagares until they add up to the
 * amount received as Importe. The pending amount is always worked out from the total already
 * stored in TmpPagares. PulsaOK validates the form, inserts or updates a row, has the host draw it
 * through PintamosLinea, resets the form, and calls MoveraSRCD once nothing is pending. Modifica
 * loads a stored row for editing, and ArrasTrado updates the amount and due date whenever the page
 * changes. Leaving while notes exist that do not add up asks first through FrmMensaje; Cierra
 * closes the database and finishes the host activity.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpPagares;
import welrozo.beans.MdShared;

/**
 * Page 0 of FrmVPPagare: entry of the pagarés (number, due date, amount) that must add up to the
 * amount the caller passes. The lines go to TmpPagares, which the caller reads on return.
 */
public class FrmPagares extends Fragment {

    private EditText etNum, etImp, etVto;
    private TextView tvTotal, tvPendiente;
    private Button btnAceptar, btnCancelar, btnSalir, btnFecha;

    /**
     * Amount the notes must add up to; it comes from the arguments or from ArrasTrado.
     */
    private float pdImporte;
    /**
     * Default due date. Eight digits in year-month-day order are shown as dd/mm/yyyy; any other
     * text is shown as it is.
     */
    private String pcFvto = "";
    /**
     * Edit mode: plYaGrabada is true while a stored row is loaded, and piModOrd is its fiTPgApunte
     * (0 when entering a new note).
     */
    private boolean plYaGrabada = false;
    private int piModOrd = 0;
    /**
     * Request code for the FrmMensaje confirmation.
     */
    private final int piResulMensaje = 1;

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorTmpPagares gestorTMPPAGARES;

    PintarListener mCallback;

    public interface PintarListener {
        public void PintamosLinea(int iLinea, SQLiteDatabase db);
        public void MoveraSRCD();
    }

    public static FrmPagares newInstance(Bundle args, int index) {
        FrmPagares fragment = new FrmPagares();
        fragment.setArguments(args);
        return fragment;
    }

    /** Back is not taken on either page: the notes are left through "Salir". */
    public static void onBackPressed() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (!(activity instanceof PintarListener))
            throw new RuntimeException(activity.toString() + " se debe implementar PintarListener");
        mCallback = (PintarListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_pagares, container, false);
        getActivity().setTitle("Pagarés");
        etNum = view.findViewById(R.id.etNum);
        etImp = view.findViewById(R.id.etImp);
        etVto = view.findViewById(R.id.etVto);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvPendiente = view.findViewById(R.id.tvPendiente);
        btnAceptar = view.findViewById(R.id.btnAceptar);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        btnSalir = view.findViewById(R.id.btnSalir);
        btnFecha = view.findViewById(R.id.btnFecha);

        Bundle b = getArguments();
        if (b != null) {
            pdImporte = b.getFloat("Importe");
            pcFvto = b.getString("Fvto", "");
        }
        myBDAdapter = new GestorBD(getActivity());
        db = myBDAdapter.getWritableDatabase();
        gestorTMPPAGARES = new GestorTmpPagares(db);

        btnAceptar.setOnClickListener(v -> PulsaOK());
        btnCancelar.setOnClickListener(v -> Limpia());
        btnSalir.setOnClickListener(v -> Salida());
        btnFecha.setOnClickListener(v -> DialogoFecha());
        // Limpia reads the views, pcFvto and gestorTMPPAGARES, so it must run after all of them
        // are set.
        Limpia();
        return view;
    }

    /** Called on every page change: false when this page shows again (the pending amount is redone). */
    public void ArrasTrado(boolean lOk, float dImporte, String cFvto) {
        pdImporte = dImporte;
        pcFvto = cFvto == null ? "" : cFvto;
        // Before the view exists only the values are stored; the form is drawn later by
        // onCreateView.
        if (etNum == null) return;
        // true hides the keyboard. false resets the form unless a row is being edited.
        if (lOk) OcultaTeclado();
        else if (!plYaGrabada) Limpia();
    }

    /** Loads note iLin of TmpPagares for changing it. */
    public void Modifica(int iLin) {
        // When no row matches, the form and edit mode are left unchanged.
        Cursor c = db.rawQuery("SELECT fcTPgNum, fcTPgVto, fdTPgImp FROM TmpPagares WHERE fiTPgApunte = ?",
                new String[]{String.valueOf(iLin)});
        if (c.moveToFirst()) {
            etNum.setText(c.getString(0).trim());
            etVto.setText(c.getString(1).trim());
            etImp.setText(MdShared.fFormataVer(c.getFloat(2), 2));
            plYaGrabada = true;
            piModOrd = iLin;
            // The row's own amount is added back, so the pending amount shown includes it.
            Pinta(c.getFloat(2));
        }
        c.close();
    }

    private void Limpia() {
        plYaGrabada = false;
        piModOrd = 0;
        float dPen = Pendiente(0);
        etNum.setText("");
        etVto.setText(pcFvto.matches("\\d{8}") ? pcFvto.substring(6, 8) + "/" + pcFvto.substring(4, 6) + "/"
                + pcFvto.substring(0, 4) : pcFvto);
        // The amount field is prefilled with the pending amount when it is positive.
        etImp.setText(dPen > 0 ? MdShared.fFormataVer(dPen, 2) : "");
        Pinta(0);
        etNum.requestFocus();
    }

    /** What is left to cover, not counting dPropio (the amount of the note being changed). */
    private float Pendiente(float dPropio) {
        // Example: amount 1000, stored 600, editing a note of 200 gives 1000 - 600 + 200 = 600
        // available. The result is rounded to 2 decimals.
        return MdShared.Redondea(pdImporte - gestorTMPPAGARES.Acumulado() + dPropio, 2);
    }

    private void Pinta(float dPropio) {
        tvTotal.setText("Importe: " + MdShared.fFormataVer(pdImporte, 2));
        tvPendiente.setText("Pendiente: " + MdShared.fFormataVer(Pendiente(dPropio), 2));
    }

    private void PulsaOK() {
        String cNum = etNum.getText().toString().trim();
        String cVto = etVto.getText().toString().trim();
        float dImp = MdShared.StringToFloat(etImp.getText().toString());
        float dPropio = 0;
        if (plYaGrabada) {
            // The stored amount of the row being edited is reread so the limit check can add it
            // back.
            Cursor c = db.rawQuery("SELECT fdTPgImp FROM TmpPagares WHERE fiTPgApunte = ?", new String[]{String.valueOf(piModOrd)});
            if (c.moveToFirst()) dPropio = c.getFloat(0);
            c.close();
        }
        if (cNum.equals("")) {
            Aviso("Falta el número del pagaré");
        } else if (cVto.length() != 10) {
            Aviso("Falta la fecha de vencimiento");
        } else if (!MdShared.isNumerico(etImp.getText().toString().trim(), 2) || dImp <= 0) {
            Aviso("Importe incorrecto");
        } else if (dImp > Pendiente(dPropio)) {
            Aviso("El importe supera lo pendiente (" + MdShared.fFormataVer(Pendiente(dPropio), 2) + ")");
        } else {
            int iOrd = piModOrd;
            if (plYaGrabada) {
                db.execSQL("UPDATE TmpPagares SET fcTPgNum = ?, fcTPgVto = ?, fdTPgImp = ? WHERE fiTPgApunte = ?",
                        new Object[]{cNum, cVto, dImp, iOrd});
            } else {
                Cursor c = db.rawQuery("SELECT MAX(fiTPgApunte) FROM TmpPagares", null);
                // On an empty table MAX is NULL, which is read as 0, so the first note gets number
                // 1.
                iOrd = c.moveToFirst() ? c.getInt(0) + 1 : 1;
                c.close();
                db.execSQL("INSERT INTO TmpPagares (fiTPgApunte, fcTPgNum, fcTPgVto, fdTPgImp) VALUES (?, ?, ?, ?)",
                        new Object[]{iOrd, cNum, cVto, dImp});
            }
            // iOrd is a local copy, so Limpia clearing piModOrd afterwards does not change the
            // line passed here.
            mCallback.PintamosLinea(iOrd, db);
            Limpia();
            // Exact equality works because Pendiente rounds to 2 decimals.
            if (Pendiente(0) == 0) mCallback.MoveraSRCD();
        }
    }

    /** Leaving with the amount not covered asks first: the caller then drops the notes. */
    private void Salida() {
        // With no rows stored, the page closes directly even if the amount is not covered.
        if (Pendiente(0) != 0 && gestorTMPPAGARES.Hay()) {
            Intent i = new Intent(getActivity(), FrmMensaje.class);
            i.putExtra("titulo", "AVISO");
            i.putExtra("tv1", "Los pagarés no suman el importe " + MdShared.fFormataVer(pdImporte, 2));
            i.putExtra("tv2", "¿Salir y descartarlos?");
            i.putExtra("tv3", "");
            i.putExtra("Ventana", "FrmPagares");
            startActivityForResult(i, piResulMensaje);
        } else {
            Cierra();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted message closes the page; a cancel leaves the form open.
        if (requestCode == piResulMensaje && resultCode == Activity.RESULT_OK) Cierra();
    }

    private void Cierra() {
        if (db != null) db.close();
        myBDAdapter.close();
        getActivity().finish();
    }

    private void DialogoFecha() {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence m + 1. The text is dd/mm/yyyy, 10 characters long.
        new DatePickerDialog(getActivity(), (DatePicker v, int y, int m, int d) ->
                etVto.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", d, m + 1, y)),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void Aviso(String cMensaje) {
        new AlertDialog.Builder(getActivity()).setTitle("Pagarés").setMessage(cMensaje)
                .setNeutralButton("Aceptar", null).show();
    }

    private void OcultaTeclado() {
        View v = getActivity().getCurrentFocus();
        if (v != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
