/*
 * Lists the pagarés held in TmpPagares, in fiTPgApunte order, with each note's number, due date
 * and amount, and shows their rounded total below. arrOrden maps each list position to its
 * fiTPgApunte. A tap passes that key to the host's ModificaLin; a long press deletes the note
 * after a confirmation and reloads the list. The fragment owns a GestorBD helper, opened on view
 * creation and closed in onDestroy. DibujaLinea reopens the connection if it was closed, then
 * reloads. If notes already exist when the view is built, the host is asked to move to this page.
 */
package welrozo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Page 1 of FrmVPPagare: the pagarés entered (TmpPagares) and their sum. A tap sends the note back
 * to page 0 to change it; a long press deletes it.
 */
public class FrmLineasPagares extends Fragment {

    private ListView lvLineas;
    private TextView tvTot;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * The apunte of each shown row, by position. This is the key used to edit or delete the note.
     */
    private final ArrayList<Integer> arrOrden = new ArrayList<>();
    private boolean plTieneLineas;

    llamadasActivity mllamar;

    public interface llamadasActivity {
        void Volver();
        void ModificaLin(int piLinea);
        void MoveraLineas();
    }

    /**
     * The index is not used and no arguments are set.
     */
    public static FrmLineasPagares newInstance(int index) {
        return new FrmLineasPagares();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (!(activity instanceof llamadasActivity))
            throw new RuntimeException(activity.toString() + " se debe implementar llamadasActivity");
        mllamar = (llamadasActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineaspagares, container, false);
        lvLineas = view.findViewById(R.id.lvlineas);
        tvTot = view.findViewById(R.id.tvTot);
        Button btnSalir = view.findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(v -> mllamar.Volver());
        AbrirBD();
        // The position is turned into its apunte here, so the host gets the note's key rather than
        // a list index.
        lvLineas.setOnItemClickListener((p, v, pos, id) -> mllamar.ModificaLin(arrOrden.get(pos)));
        lvLineas.setOnItemLongClickListener((p, v, pos, id) -> {
            DialogAnu(arrOrden.get(pos));
            return true;
        });
        CargarLineas();
        // Read in onViewCreated to decide whether to move to this page.
        plTieneLineas = !arrOrden.isEmpty();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (plTieneLineas) mllamar.MoveraLineas();
    }

    public void DibujaLinea(SQLiteDatabase dbPin) {
        // The connection passed in is ignored. The fragment reads through its own, reopened when
        // it is null or closed.
        if (db == null || !db.isOpen()) AbrirBD();
        CargarLineas();
    }

    public void CargarLineas() {
        ArrayList<String> arrTexto = new ArrayList<>();
        arrOrden.clear();
        // Sum of the raw float amounts, rounded to two decimals only for display. For example,
        // 100.50 + 200.25 is rounded to 300.75 before formatting.
        float dTotal = 0;
        Cursor c = db.rawQuery("SELECT fiTPgApunte, fcTPgNum, fcTPgVto, fdTPgImp FROM TmpPagares ORDER BY fiTPgApunte", null);
        while (c.moveToNext()) {
            arrOrden.add(c.getInt(0));
            arrTexto.add(c.getString(1).trim() + "   Vto. " + c.getString(2).trim() + "   " + MdShared.fFormataVer(c.getFloat(3), 2));
            dTotal += c.getFloat(3);
        }
        c.close();
        lvLineas.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, arrTexto));
        tvTot.setText("Total: " + MdShared.fFormataVer(MdShared.Redondea(dTotal, 2), 2));
    }

    private void DialogAnu(int iOrden) {
        new AlertDialog.Builder(getActivity()).setTitle("¿Anulamos el pagaré?")
                .setPositiveButton("Si", (d, w) -> {
                    // Deletes by the pressed row's apunte, then rebuilds the list and the total so
                    // positions and arrOrden match again.
                    db.execSQL("DELETE FROM TmpPagares WHERE fiTPgApunte = ?", new Object[]{iOrden});
                    CargarLineas();
                })
                .setNegativeButton("No", null).show();
    }

    private void AbrirBD() {
        // Closes any earlier helper first, so repeated opens do not leave one open.
        if (myBDAdapter != null) myBDAdapter.close();
        myBDAdapter = new GestorBD(getActivity());
        db = myBDAdapter.getWritableDatabase();
    }

    @Override
    public void onDestroy() {
        // The helper lives until the fragment itself is destroyed, not only its view.
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    public void OcultaTeclado() {
        // Hides the soft keyboard from the focused view; with no focused view, nothing is done.
        View v = getActivity().getCurrentFocus();
        if (v != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
