/*
 * Lists the lines of the ReguLin table, each with its article, presentation, description, movement
 * concept, sign, and signed quantity and units. Taps and the exit button are passed to the host
 * activity through llamadasActivity. onCreateView opens the database and loads the list.
 * onViewCreated then calls MoveraLineas on the host when at least one line was loaded. Lista_lin
 * holds the ReguLin line number for each list position, and it is what turns a tapped row into the
 * line passed to ModificaLin.
 */
package welrozo.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Pagina 1 de FrmVPRegula: las lineas de la regularizacion en curso (ReguLin) con su concepto. Al
 * pulsar una linea se modifica en FrmRegula.
 */
public class FrmLineasRegula extends Fragment {

    llamadasActivity mllamar;
    /**
     * Static, so it is shared by every instance. It is set only when newInstance gets arguments;
     * otherwise it keeps the value of an earlier call. It gives the decimals used to show
     * quantities.
     */
    private static int piShDeciCan;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private ListView lvLineas;
    /**
     * Entry i is the fiReguLin of list row i. CargaLineas clears and refills it on every load, so
     * positions and lines stay in step.
     */
    private final ArrayList<Integer> Lista_lin = new ArrayList<Integer>();
    /**
     * Written in onCreateView and read in onViewCreated, which the fragment lifecycle runs
     * afterwards.
     */
    private boolean plTieneLineas;

    public interface llamadasActivity {
        void ModificaLin(int iLinea);
        void MoveraLineas();
        void Volver();
    }

    public static FrmLineasRegula newInstance(Bundle arguments, int index) {
        FrmLineasRegula fragment = new FrmLineasRegula();
        if (arguments != null) {
            fragment.setArguments(arguments);
            piShDeciCan = arguments.getInt("DeciCan");
        }
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement llamadasActivity; attaching to any other activity fails at once.
        if (!(activity instanceof llamadasActivity)) {
            throw new RuntimeException(activity.toString() + " se debe implementar llamadasActivity");
        }
        mllamar = (llamadasActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pantalla_lineasregula, container, false);
        lvLineas = (ListView) view.findViewById(R.id.lvLineas);
        lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mllamar.ModificaLin(Lista_lin.get(position));
            }
        });
        view.findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mllamar.Volver();
            }
        });
        myBDAdapter = new GestorBD(getActivity());
        db = myBDAdapter.getWritableDatabase();
        // CargaLineas sets the adapter on lvLineas and reads db, so it must run after both are
        // assigned.
        plTieneLineas = CargaLineas() > 0;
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

    /**
     * The parameter is not read; the reload uses the database opened in onCreateView.
     */
    public void DibujaLinea(SQLiteDatabase db) {
        CargaLineas();
    }

    /**
     * Returns the number of lines read. If the query fails, a toast shows the message and the list
     * keeps only the rows read before the failure.
     */
    private int CargaLineas() {
        ArrayList<String> aTextos = new ArrayList<String>();
        Lista_lin.clear();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT B.fiReguLin, B.fcReguArti, B.fiReguPress, A.fcArtDes, B.fdReguCan, B.fdReguUnd, B.fcReguSigno, C.fcCovNombre"
                    + " FROM ReguLin AS B LEFT OUTER JOIN Articulos AS A ON A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress"
                    + " LEFT OUTER JOIN ConceptosMov AS C ON C.fiCovConcepto = B.fiReguConcepto ORDER BY B.fiReguLin", null);
            while (c.moveToNext()) {
                // A sign of "E" keeps quantity and units as stored; any other sign shows them
                // negated. For example, fdReguCan 5 with sign "S" shows -5.
                float dSigno = "E".equals(c.getString(6).trim()) ? 1 : -1;
                Lista_lin.add(c.getInt(0));
                aTextos.add(String.format(Locale.getDefault(), "%03d", c.getInt(0)) + "  " + c.getString(1).trim() + "/"
                        + String.format(Locale.getDefault(), "%03d", c.getInt(2)) + "  " + (c.isNull(3) ? "" : c.getString(3).trim())
                        + "\n" + (c.isNull(7) ? "" : c.getString(7).trim()) + " (" + c.getString(6).trim() + ")   Cant: "
                        + MdShared.fFormataVer(dSigno * c.getFloat(4), piShDeciCan) + "   Und: " + MdShared.fFormataVer(dSigno * c.getFloat(5), 0));
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The adapter is set even after an error, so the list always matches the current contents
        // of Lista_lin.
        lvLineas.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, aTextos));
        return Lista_lin.size();
    }
}
