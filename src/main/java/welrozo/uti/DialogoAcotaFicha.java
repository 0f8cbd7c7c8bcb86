/*
 * Shows a dialog with four spinners filled from the Grupos, Secciones, Fabricantes and Marcas
 * tables, and turns the chosen codes into a filter on ARTICULOS columns. onCreate loads each
 * spinner. It then attaches selection listeners that keep the chosen code as an int in piGrupo,
 * piSeccion, piFabricante or piMarca. Pressing OK adds one clause for each code that is not zero
 * to pcFiltro and passes it to the Acotaciones listener with true. Cancel passes an empty string
 * with false, and both buttons dismiss the dialog. The public db field must be set before the
 * dialog is shown, because onCreate queries it.
 */
package welrozo.uti;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.app.R;
import welrozo.beans.Combo;

public class DialogoAcotaFicha extends Dialog implements View.OnClickListener {

    public Activity c;
    /**
     * Read by the four loaders during onCreate; the constructor does not assign it.
     */
    public SQLiteDatabase db;
    private Button btnOK;
    private Button btnCancelar;
    private Combo oCombo;
    Spinner spGrupos;
    Spinner spSecciones;
    Spinner spFabricantes;
    Spinner spMarcas;

    /**
     * Starts empty and is only built when OK is pressed; each clause added begins with " and " and
     * ends with a space.
     */
    private String pcFiltro = "";
    /**
     * Selected codes, all starting at 0; the value 0 matches the leading "000" entry each spinner
     * gets, and it adds no clause to the filter.
     */
    private int piGrupo = 0;
    private int piSeccion = 0;
    private int piFabricante = 0;
    private int piMarca = 0;

    public DialogoAcotaFicha(Activity actividad, Acotaciones myclick) {
        super(actividad);
        this.c = actividad;
        this.myListener = myclick;
    }

    // ----------------------------------------------------------------
    // Interfaz: finDialogoCC(texto, aceptado) recibe el filtro
    // cuando el dialogo termina
    // ----------------------------------------------------------------
    public interface Acotaciones {
        void finDialogoCC(String ptxt, boolean aceptado);
    }

    public Acotaciones myListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_filtrosficha);

        btnOK = findViewById(R.id.btnaceptar);
        btnCancelar = findViewById(R.id.btncancelar);

        spGrupos = findViewById(R.id.spgrupos);
        spSecciones = findViewById(R.id.spsecciones);
        spFabricantes = findViewById(R.id.spfabricantes);
        spMarcas = findViewById(R.id.spmarcas);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With group 5 and brand 12 selected and the others at 0, pcFiltro becomes " and
                // ARTICULOS.fiArtGru=5  and ARTICULOS.fiArtMar=12 ", with two spaces between the
                // clauses.
                if (piGrupo != 0) {
                    pcFiltro = pcFiltro + " and ARTICULOS.fiArtGru=" + piGrupo + " ";
                }
                // A section code of -2 is skipped in the same way as 0.
                if ((piSeccion != 0) && (piSeccion != -2)) {
                    pcFiltro = pcFiltro + " and ARTICULOS.fiArtSecc=" + piSeccion + " ";
                }
                if (piFabricante != 0) {
                    pcFiltro = pcFiltro + " and ARTICULOS.fiArtFab=" + piFabricante + " ";
                }
                if (piMarca != 0) {
                    pcFiltro = pcFiltro + " and ARTICULOS.fiArtMar=" + piMarca + " ";
                }
                // Enviamos el filtro y true = OK
                myListener.finDialogoCC(pcFiltro, true);
                dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enviamos cadena vacia y false = Cancelar
                myListener.finDialogoCC("", false);
                dismiss();
            }
        });
        // Adapters are set before Eventos attaches the listeners, so the listeners read the
        // ComboAdapter built by these loaders.
        cargaSpGrupos();
        cargaSpSecciones();
        cargaSpFabricantes();
        cargaSpMarcas();
        Eventos();
    }

    private void Eventos() {
        spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The string from getCodigo is parsed as an int, so a padded value such as "007"
                // becomes 7 and the leading "000" row becomes 0.
                ComboAdapter adap = (ComboAdapter) adapterView.getAdapter();
                piGrupo = Integer.parseInt(adap.getCodigo(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter adap = (ComboAdapter) adapterView.getAdapter();
                // Same parsing as for groups; a section value of -2 stored here is later left out
                // of the filter.
                piSeccion = Integer.parseInt(adap.getCodigo(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spFabricantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter adap = (ComboAdapter) adapterView.getAdapter();
                piFabricante = Integer.parseInt(adap.getCodigo(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboAdapter adap = (ComboAdapter) adapterView.getAdapter();
                piMarca = Integer.parseInt(adap.getCodigo(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void cargaSpGrupos() {
        int iPos = 0;
        int iPosSpinner = 0;

        try {
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select * From Grupos ";
            // This first entry sits at position 0, and setSelection(iPosSpinner) with iPosSpinner
            // 0 starts the spinner on it, so no group filter applies until the user picks another
            // row.
            oCombo = new Combo("000", "Todos");
            arrPos.add(oCombo);
            iPos += 1;
            // Column 0 is read as the integer code and column 1 as the name, so this select-all
            // query depends on the column order of the table.
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // A code of 7 becomes "007", the same three-digit form as the leading "000"
                    // entry.
                    String cCod = String.format(Locale.getDefault(), "%03d", (rdr1.getInt(0)));
                    String cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo != null) {
                        arrPos.add(oCombo);
                    }
                    iPos = iPos + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(c, arrPos);
            spGrupos.setAdapter(adap);
            spGrupos.setSelection(iPosSpinner);

        } catch (Exception e) {
            // Any exception from the query or the adapter ends this load and shows its message in
            // a long toast; this includes the one raised when db is null.
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as cargaSpGrupos over the Secciones table, with "Todas" as the leading entry at
     * position 0.
     */
    private void cargaSpSecciones() {
        int iPos = 0;
        int iPosSpinner = 0;

        try {
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select * From Secciones ";
            oCombo = new Combo("000", "Todas");
            arrPos.add(oCombo);
            iPos += 1;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    String cCod = String.format(Locale.getDefault(), "%03d", (rdr1.getInt(0)));
                    String cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo != null) {
                        arrPos.add(oCombo);
                    }
                    iPos = iPos + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(c, arrPos);
            spSecciones.setAdapter(adap);
            spSecciones.setSelection(iPosSpinner);

        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaSpFabricantes() {
        int iPos = 0;
        int iPosSpinner = 0;

        try {
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select * From Fabricantes ";
            oCombo = new Combo("000", "Todos");
            arrPos.add(oCombo);
            iPos += 1;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    String cCod = String.format(Locale.getDefault(), "%03d", (rdr1.getInt(0)));
                    String cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo != null) {
                        arrPos.add(oCombo);
                    }
                    iPos = iPos + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(c, arrPos);
            spFabricantes.setAdapter(adap);
            spFabricantes.setSelection(iPosSpinner);

        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as cargaSpGrupos over the Marcas table, with "Todas" as the leading entry at
     * position 0.
     */
    private void cargaSpMarcas() {
        int iPos = 0;
        int iPosSpinner = 0;

        try {
            ArrayList<Combo> arrPos = new ArrayList<>();
            String cQuery = "Select * From Marcas ";
            oCombo = new Combo("000", "Todas");
            arrPos.add(oCombo);
            iPos += 1;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Brand codes are padded to three digits here and parsed back to an int by the
                    // spMarcas listener.
                    String cCod = String.format(Locale.getDefault(), "%03d", (rdr1.getInt(0)));
                    String cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo != null) {
                        arrPos.add(oCombo);
                    }
                    iPos = iPos + 1;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(c, arrPos);
            spMarcas.setAdapter(adap);
            spMarcas.setSelection(iPosSpinner);

        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
    }
}
