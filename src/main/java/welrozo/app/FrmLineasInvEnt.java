/*
 * Shows the inventory count lines from Inventa as a text list, joined to Articulos for their
 * description and filtered by a search on code or description. The view's first load reads every
 * line with an empty search, and if any exist it asks the host activity to move to this page. A
 * search typed in the action bar reloads the list each time the text changes. Two lists kept
 * parallel to the shown rows give the article code and presentation of a tapped row, which go to
 * the host's ModificaLin. DibujaLinea reloads with the last search, so an edited line shows
 * without losing the filter.
 */
package welrozo.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Pagina 1 de FrmVPInvEnt: lo contado en el inventario (Inventa), con busqueda por codigo o
 * descripcion. Al pulsar una linea se modifica en FrmInvEnt.
 */
public class FrmLineasInvEnt extends Fragment {

    /**
     * Host activity, set in onAttach; every tap, the exit button and the page move are delegated
     * to it.
     */
    llamadasActivity mllamar;
    /**
     * Decimals for the quantity column, taken from the DeciCan argument in newInstance. It is
     * static, so all instances share it. Units are always shown with no decimals.
     */
    private static int piShDeciCan;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private ListView lvLineas;
    private boolean plTieneLineas;
    /**
     * Last search text, kept so DibujaLinea can reload with the same filter.
     */
    private String pcTxtBuscar = "";
    /**
     * Article codes and presentations in the same order as the rows shown, so a row's position
     * picks both values for ModificaLin.
     */
    private final ArrayList<String> Lista_art = new ArrayList<String>();
    private final ArrayList<Integer> Lista_pres = new ArrayList<Integer>();

    public interface llamadasActivity {
        void ModificaLin(String cCod, int iPress);
        void MoveraLineas();
        void Volver();
    }

    public static FrmLineasInvEnt newInstance(Bundle arguments, int index) {
        FrmLineasInvEnt fragment = new FrmLineasInvEnt();
        if (arguments != null) {
            fragment.setArguments(arguments);
            piShDeciCan = arguments.getInt("DeciCan");
        }
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (!(activity instanceof llamadasActivity)) {
            throw new RuntimeException(activity.toString() + " se debe implementar llamadasActivity");
        }
        mllamar = (llamadasActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineasinvent, container, false);
        setHasOptionsMenu(true);
        lvLineas = (ListView) view.findViewById(R.id.lvLineas);
        lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mllamar.ModificaLin(Lista_art.get(position), Lista_pres.get(position));
            }
        });
        view.findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });
        // The connection is opened here and its helper closed in onDestroyView, so each view
        // creation reopens it before the first load.
        myBDAdapter = new GestorBD(getActivity());
        db = myBDAdapter.getWritableDatabase();
        CargaLineasInveBusqueda("");
        // Taken after the unfiltered load: true when Inventa has at least one line. onViewCreated
        // reads it.
        plTieneLineas = !Lista_art.isEmpty();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (plTieneLineas) {
            mllamar.MoveraLineas();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myBDAdapter.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.frm_lineasrecarga, menu);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setQueryHint("Buscar");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                CargaLineasInveBusqueda(query);
                // Returning false leaves SearchView its default handling. The list already reloads
                // on every text change, so a submit only repeats the last load.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                CargaLineasInveBusqueda(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both parameters are unused; the list is rebuilt from Inventa with the stored search.
     */
    public void DibujaLinea(String cDos, SQLiteDatabase db) {
        CargaLineasInveBusqueda(pcTxtBuscar);
    }

    public void CargaLineasInveBusqueda(String cTxtBuscar) {
        pcTxtBuscar = cTxtBuscar;
        // Wraps the trimmed, upper-cased text in %, so " tor " gives %TOR%. An empty text gives
        // %%, which lets through every line whose code or description is not null.
        String cPatron = "%" + cTxtBuscar.trim().toUpperCase(Locale.getDefault()) + "%";
        ArrayList<String> aTextos = new ArrayList<String>();
        // The lists are cleared before the query. If the query fails, they stay empty or hold only
        // the rows read before the failure, which is also what the adapter then shows.
        Lista_art.clear();
        Lista_pres.clear();
        try {
            // The LEFT OUTER JOIN keeps counted lines whose code and presentation have no article;
            // their description is null, but they still match by code. Rows come in fiInv_Ind
            // order.
            Cursor c = db.rawQuery("SELECT B.fcInvArti, B.fiInvPress, A.fcArtDes, B.fdInvCan, B.fdInvUnd"
                    + " FROM Inventa AS B LEFT OUTER JOIN Articulos AS A ON A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress"
                    + " WHERE UPPER(B.fcInvArti) LIKE ? OR UPPER(A.fcArtDes) LIKE ? ORDER BY B.fiInv_Ind", new String[]{cPatron, cPatron});
            while (c.moveToNext()) {
                Lista_art.add(c.getString(0));
                Lista_pres.add(c.getInt(1));
                // Row text example: code "A12 ", presentation 5 and description "Tornillo" give
                // "A12/005  Tornillo". The second line shows the quantity with piShDeciCan
                // decimals and the units with none.
                aTextos.add(c.getString(0).trim() + "/" + String.format(Locale.getDefault(), "%03d", c.getInt(1)) + "  "
                        + (c.isNull(2) ? "" : c.getString(2).trim()) + "\nCantidad: " + MdShared.fFormataVer(c.getFloat(3), piShDeciCan)
                        + "   Unidades: " + MdShared.fFormataVer(c.getFloat(4), 0));
            }
            c.close();
        } catch (Exception e) {
            // An error only shows a toast; the adapter below is still set.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        lvLineas.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, aTextos));
    }
}
