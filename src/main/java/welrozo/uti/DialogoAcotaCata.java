/*
 * Shows a catalogue filter dialog whose spinners list classes, groups, sections, manufacturers,
 * brands, families and subfamilies read from SQLite, each headed by an "all" entry with code
 * "000". onCreate loads every spinner, restores saved choices from the "parametros"
 * SharedPreferences, and then attaches selection listeners that copy each choice's code, name and
 * position into fields. On OK, the current choices are written back to preferences and passed to
 * the Acotaciones callback, which also receives empty values on Cancel. The caller must assign db
 * before the dialog is shown, and the subfamily list is rebuilt whenever the family changes.
 */
package welrozo.uti;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.app.R;
import welrozo.beans.Combo;

public class DialogoAcotaCata extends Dialog implements android.view.View.OnClickListener {
    /**
     * Host activity; it supplies the SharedPreferences and the context for every ComboAdapter.
     */
    public Activity c;
    private Button btnOK, btnCancelar,btnDeshacer;
    LinearLayout lySubfamilias;
    Spinner spClases, spGrupos, spSecciones, spFabricantes, spMarcas,spFamilias,spSubfamilias;
    SharedPreferences prefe;
    EditText  etTextoBuscar;
    /**
     * Must be open before onCreate runs, because every loader queries it directly.
     */
    public SQLiteDatabase db ;
    private Combo oCombo;
    /**
     * Spinner positions recorded by the selection listeners and saved under the "G" keys on OK.
     */
    private int piFamPosi, piSUBFPosi, piGRUPosi, piCLAPosi, piSECCPosi, piFABPosi, piMARPosi;
    private Boolean lRadioBtnTodos;
    /**
     * Positions read back from the "RC" preference keys by the loaders.
     */
    private int iPosClaseRC, iPosGrupoRC, iPosSeccionRC, iPosFabricanteRC, iPosMarcaRC,iPosFamiliaRC,iPosSubfamiliaRC;
    /**
     * Item counts per spinner, including the leading "all" entry, used to reject saved positions
     * that no longer fit.
     */
    private int iNumFabri, iNumMarc, iNumSec, iNunClase, iNunGrupo,iNumFam,iNumSUbFam ;
    /**
     * Positions to restore, read from the "G" keys by the loaders; the class one is instead
     * derived from the saved class code.
     */
    private int iPosClaseG, iPosGrupoG, iPosSeccionG, iPosFabricanteG, iPosMarcaG,iPosFamiliaG,iPosSubfamiliaG;
    private String cArtiBuscaRC;;
    private int piFamilia, piSubfamilia;
    RadioButton rbTodos, rbEspeciales;
    /**
     * Name and code of each current choice, set only by the listeners in Eventos and sent to the
     * callback on OK.
     */
    private String pcClase, pcGrupo, pcSeccion, pcFabricante, pcMarca,pcTextoBuscar;
    private int piClase, piGrupo, piSeccion, piFabricante, piMarca,piOpcion;

    /**
     * Called exactly once by OK or Cancel, just before dismiss; lReConsultarMenus is true only for
     * OK.
     */
    public interface Acotaciones {    // Declare our interface
       public void finDialogoCC( String pcTextoBuscar, String pcClase, String pcGrupo, String pcSeccion, String pcFabricante, String pcMarca, int piClase, int piGrupo, int piSeccion, int piFabricante,int piMarca,int piFamilia,int piSubfamilia, int piOpcion, boolean lReConsultarMenus) ;
    }
    public Acotaciones myListener; // Declare global interface


    public DialogoAcotaCata(Activity a, Acotaciones myclick) {
        super(a);
        c = a;
        myListener = myclick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_filtroscatalogo);
        btnOK = findViewById(R.id.btnaceptar);
        btnCancelar = findViewById(R.id.btncancelar);
        btnDeshacer = findViewById(R.id.btndeshacer);
        spClases = findViewById(R.id.spclases);
        spGrupos = findViewById(R.id.spgrupos);
        spSecciones = findViewById(R.id.spsecciones);
        spFabricantes = findViewById(R.id.spfabricantes);
        spMarcas = findViewById(R.id.spmarcas);
        spSubfamilias = findViewById(R.id.spsubfamilias);
        spFamilias = findViewById(R.id.spfamilias);
        rbTodos = findViewById(R.id.rbTodos);
        rbEspeciales= findViewById(R.id.rbEspeciales);
        etTextoBuscar= findViewById(R.id.editText1);
        // Stays disabled until the family listener sees a family code other than 0.
        spSubfamilias.setEnabled(false);

        // Moves every spinner back to index 0, its "all" entry, and clears the search text. The
        // listeners fire for these changes, while the radio buttons are left as they are.
        btnDeshacer.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                spFamilias.setSelection(0);
                spSubfamilias.setSelection(0);
                spClases.setSelection(0);
                spGrupos.setSelection(0);
                spSecciones.setSelection(0);
                spFabricantes.setSelection(0);
                spMarcas.setSelection(0);
                etTextoBuscar.setText("");
            }
        });

        btnOK.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Boolean lReConsultarMenus=true;

                if (rbTodos.isChecked()) { piOpcion=0; }
                if (rbEspeciales.isChecked()) { piOpcion=1; }

                if (etTextoBuscar.getText().toString().equals("")) {
                   pcTextoBuscar="";
                }else{
                   pcTextoBuscar = etTextoBuscar.getText().toString();
                   etTextoBuscar.setText(pcTextoBuscar);
                }

                // Runs before "Todas" is blanked, so cClaseG keeps the label while the caller
                // receives "".
                grabarParamFiltros();

                // The "all" class has no '/', so the listener leaves pcClase as "Todas", and this
                // maps it to an empty filter.
                if (pcClase.equalsIgnoreCase("Todas")) { pcClase=""; }

                myListener.finDialogoCC(pcTextoBuscar, pcClase, pcGrupo, pcSeccion, pcFabricante, pcMarca,piClase, piGrupo, piSeccion, piFabricante,piMarca,piFamilia,piSubfamilia,piOpcion,lReConsultarMenus);
                dismiss();
            }
        });

        btnCancelar.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Boolean lReConsultarMenus=false;
                // Sends empty strings and zero codes with lReConsultarMenus false, so the caller
                // can tell a cancel from an accept.
                myListener.finDialogoCC("","","","","","",0,0,0,0,0,0,0,0,lReConsultarMenus);
                dismiss();
            }
        });

        // The order matters: cargaSpClases and cargaSpGrupos set prefe, which the later loaders
        // read without fetching it again. cargarParamFiltros needs the counts and saved positions
        // that the loaders fill in, and Eventos attaches listeners only after the spinners are
        // populated and positioned.
        cargaSpClases();
        cargaSpGrupos();
        cargaSpSecciones();
        cargaSpFabricantes();
        cargaSpMarcas();
        cargaSpFamilias();
        cargaSpSubfamilias();
        cargarParamFiltros();
        Eventos();
    }

    /**
     * Saves two sets of keys. The "RC" keys hold the positions the spinners show now, plus a class
     * code parsed from the selected item. The "G" keys hold the positions last reported by the
     * listeners and pcClase. Each value is committed on its own.
     */
    protected void grabarParamFiltros() {
        SharedPreferences prefe= c.getSharedPreferences("parametros", c.MODE_PRIVATE);
        int iOpcion;
        String lcStrAux,lcStr ;
        int iPosFin;
        int iPosIni;

        if (rbTodos.isChecked()) { iOpcion = 1; }else { iOpcion = 2; }

        // Takes the string form of the selected class Combo, and when that holds a '/', keeps the
        // text between the "Nom='" marker and the first '/' as the class code.
        lcStr = String.valueOf(spClases.getItemAtPosition(spClases.getSelectedItemPosition()));
        lcStrAux= "Nom='";
        iPosIni=lcStr.indexOf(lcStrAux);

        iPosFin=lcStr.indexOf('/');
        if (iPosFin != -1) { lcStrAux= lcStr.substring(iPosIni+lcStrAux.length(), iPosFin); }
        // The "all" entry is saved as an empty class code.
        if (lcStrAux.equalsIgnoreCase("Todas")) { lcStrAux=""; }

        // Uso ese prefe para guardar las posiciones seleccionadas
        prefe.edit().putInt("FamiliaRC", spFamilias.getSelectedItemPosition()).commit();
        prefe.edit().putInt("SubfamiliaRC", spSubfamilias.getSelectedItemPosition()).commit();
        prefe.edit().putInt("GrupoRC", spGrupos.getSelectedItemPosition()).commit();
        prefe.edit().putInt("ClaseRC", spClases.getSelectedItemPosition()).commit();
        prefe.edit().putString("cClaseRC", lcStrAux).commit();
        prefe.edit().putInt("SeccionRC", spSecciones.getSelectedItemPosition()).commit();
        prefe.edit().putInt("FabricanteRC", spFabricantes.getSelectedItemPosition()).commit();
        prefe.edit().putInt("MarcaRC", spMarcas.getSelectedItemPosition()).commit();
        prefe.edit().putInt("rbOpcionRC",  iOpcion).commit();
        prefe.edit().putString("ArtiBuscaRC", etTextoBuscar.getText().toString()).commit();

        // These come from the listener fields, not from the spinners, so they hold whatever was
        // last selected through a callback.
        prefe.edit().putInt("FamiliaG", piFamPosi).commit();
        prefe.edit().putInt("SubfamiliaG", piSUBFPosi).commit();
        prefe.edit().putInt("GrupoG", piGRUPosi).commit();
        prefe.edit().putString("cClaseG", pcClase).commit();
        prefe.edit().putInt("SeccionG", piSECCPosi).commit();
        prefe.edit().putInt("FabricanteG", piFABPosi).commit();
        prefe.edit().putInt("MarcaG", piMARPosi).commit();
        prefe.edit().putInt("rbOpcionG", iOpcion).commit();
        prefe.edit().putString("ArtiBuscaG", etTextoBuscar.getText().toString()).commit();
    }

    private void cargarParamFiltros() {
        try {
            prefe= c.getSharedPreferences("parametros", c.MODE_PRIVATE);
            int iOpcion = prefe.getInt("rbOpcionRC", 1);
            if (iOpcion==1) {lRadioBtnTodos = true;} else { lRadioBtnTodos = false;}
            if (iOpcion==0) {lRadioBtnTodos = true;}

            cArtiBuscaRC = prefe.getString("ArtiBuscaRC", "");

            // A saved position outside the list falls back to 0.
            if (iPosFabricanteG >= iNumFabri) {iPosFabricanteG=0;}
            if (iPosFamiliaG >= iNumFam) {iPosFamiliaG=0;}
            if (iPosSubfamiliaG >= iNumSUbFam) {iPosSubfamiliaG=0;}
            if (iPosGrupoG >= iNunGrupo) {iPosGrupoG=0;}
            if (iPosSeccionG >= iNumSec) {iPosSeccionG=0;}
            if (iPosMarcaG >= iNumMarc) {iPosMarcaG=0;}
            if (iPosClaseG >= iNunClase) {iPosClaseG=0;}

            // Family is set before subfamily. Its listener later rebuilds the subfamily list and
            // reapplies the saved subfamily only for the saved family.
            spFamilias.setSelection(iPosFamiliaG);
            spSubfamilias.setSelection(iPosSubfamiliaG);

            spGrupos.setSelection(iPosGrupoG);
            spClases.setSelection(iPosClaseG);
            spSecciones.setSelection(iPosSeccionG);
            spFabricantes.setSelection(iPosFabricanteG);
            spMarcas.setSelection(iPosMarcaG);

            if (lRadioBtnTodos) {rbTodos.setChecked(true);} else {rbEspeciales.setChecked(true);}
            // The saved search text is trimmed before it is shown.
            etTextoBuscar.setText(cArtiBuscaRC.trim());
        } catch (Exception e) {
            // Any exception shows a short toast and skips the rest of the restore.
            Toast.makeText(getContext(), "aa", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Attaches one listener per spinner, and each one records the selected item's numeric code,
     * name and position. All codes are three-digit strings built by the loaders, so
     * Integer.parseInt turns "007" into 7 and the "all" entry "000" into 0.
     */
    private void Eventos() {
        spClases.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
            {
                ComboAdapter adap;
                adap=(ComboAdapter)parentView.getAdapter();
                // The code "000" parses to 0, which the caller receives as "no class".
                piClase=Integer.parseInt(adap.getCodigo(position));
                int j =adap.getNombre(position).trim().indexOf("/");
                // Keeps only the text before the first '/' in the trimmed name. For example,
                // "A1/Tools" gives pcClase "A1", while "Todas" stays whole.
                if (j!=-1) { pcClase=adap.getNombre(position).trim().substring(0, j) ; }else{ pcClase=adap.getNombre(position).trim();}
                piCLAPosi = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
            {
                ComboAdapter adap;
                adap=(ComboAdapter)parentView.getAdapter();
                piGrupo=Integer.parseInt(adap.getCodigo(position));
                pcGrupo=adap.getNombre(position);
                piGRUPosi = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spSecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
            {
                ComboAdapter adap;
                adap=(ComboAdapter)parentView.getAdapter();
                piSeccion=Integer.parseInt(adap.getCodigo(position));
                pcSeccion=adap.getNombre(position);
                piSECCPosi = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spFabricantes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
            {
                ComboAdapter adap;
                adap=(ComboAdapter)parentView.getAdapter();
                piFabricante=Integer.parseInt(adap.getCodigo(position));
                pcFabricante=adap.getNombre(position);
                piFABPosi = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spMarcas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
            {
                ComboAdapter adap;
                adap=(ComboAdapter)parentView.getAdapter();
                piMarca=Integer.parseInt(adap.getCodigo(position));
                pcMarca=adap.getNombre(position);
                piMARPosi = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Selecting a family rebuilds the subfamily list filtered by its code. That resets
        // iPosSubfamiliaG from preferences and iNumSUbFam to the new list's size before the
        // enabled state is decided.
        spFamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
            {
                ComboAdapter adap;
                adap=(ComboAdapter)parentView.getAdapter();
                piFamilia=Integer.parseInt(adap.getCodigo(position));
                piFamPosi = position;
                cargaSpSubfamilias();
                // Code 0 is the "all" family, so the subfamily spinner is disabled and lists every
                // subfamily.
                if (piFamilia==0) {
                    spSubfamilias.setEnabled(false);
                }else{
                    spSubfamilias.setEnabled(true);
                    // Restores the saved SubfamiliaG position only for the saved family, whose
                    // list it indexes.
                    if (position == iPosFamiliaG && iPosSubfamiliaG < iNumSUbFam) spSubfamilias.setSelection(iPosSubfamiliaG);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spSubfamilias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
            {
                ComboAdapter adap;
                adap=(ComboAdapter)parentView.getAdapter();
                piSubfamilia=Integer.parseInt(adap.getCodigo(position));
                piSUBFPosi = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });



    }

    /**
     * Builds the class list: "000"/"Todas" first, then one entry per Clases row of type ART. Each
     * entry has a zero-padded code and the name "clase/nombre", both trimmed.
     */
    private void cargaSpClases() {
        int iPos=0,iPosSpinner=0 ;
        String cNom, cCod,cQuery, cPosClaseRC ;
        ArrayList<Combo> arrPos;
        ComboAdapter adap;

        try {
            prefe= c.getSharedPreferences("parametros", c.MODE_PRIVATE);
            iPosClaseRC=prefe.getInt("ClaseRC",0);
            cPosClaseRC=prefe.getString("cClaseRC","") ;
            // The class row matched in the loop below replaces this value.
            iPosClaseG=prefe.getInt("ClaseG",0);
            arrPos = new ArrayList<Combo>();
            cQuery="Select fiClaInd, fcClaClase, fcClaNombre From Clases WHERE fcClaTipo = 'ART' ";

            oCombo=new Combo("000", "Todas");
            arrPos.add(oCombo);

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // iPos starts at 1 for the first row because index 0 is "Todas", so it equals
                    // the row's spinner index.
                    iPos++;
                    // Zero-pads the integer code to at least three digits, so 7 becomes "007" and
                    // 1234 stays "1234".
                    cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cNom=rdr1.getString(1).trim()+ "/" + rdr1.getString(2).trim();
                    // If the saved class code equals this row's class, ignoring case and spaces,
                    // this row becomes the restore target. For example, a saved "b1" with rows A1
                    // and B1 gives index 2. A later match overrides an earlier one.
                    if (rdr1.getString(1).toUpperCase().trim().equals(cPosClaseRC.toUpperCase().trim())) { iPosClaseG=iPos;}
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo != null) arrPos.add(oCombo);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adap=new ComboAdapter(c, arrPos);
            spClases.setAdapter(adap);
            spClases.setSelection(iPosSpinner);
            // The count includes "Todas", so 5 rows give 6.
            iNunClase = arrPos.size();
        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void cargaSpGrupos() {
        int iPos=0,iPosSpinner=0 ;
        String cNom, cCod,cQuery;
        ArrayList<Combo> arrPos;
        ComboAdapter adap;

        try {
            prefe= c.getSharedPreferences("parametros", c.MODE_PRIVATE);
            iPosGrupoRC=prefe.getInt("GrupoRC",0);
            iPosGrupoG=prefe.getInt("GrupoG",0);
            arrPos = new ArrayList<Combo>();
            cQuery="Select fiGruCodigo, fcGruNombre From Grupos ";

            oCombo=new Combo("000", "Todos");
            arrPos.add(oCombo);

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo != null) arrPos.add(oCombo);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adap=new ComboAdapter(c, arrPos);
            spGrupos.setAdapter(adap);
            spGrupos.setSelection(iPosSpinner);
            iNunGrupo = arrPos.size();
        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the section list with "000"/"Todas" first, then every Secciones row.
     */
    private void cargaSpSecciones() {
        int iPos=0,iPosSpinner=0 ;
        String cNom, cCod,cQuery;
        ArrayList<Combo> arrPos;
        ComboAdapter adap;

        try {
            // Reads prefe as set by the earlier loaders, so this method needs cargaSpClases or
            // cargaSpGrupos to have run first.
            iPosSeccionRC=prefe.getInt("SeccionRC",0);
            iPosSeccionG=prefe.getInt("SeccionG",0);
            arrPos = new ArrayList<Combo>();
            cQuery="Select fiSecCodigo, fcSecDescripcion From Secciones ";
            oCombo=new Combo("000", "Todas");
            arrPos.add(oCombo);

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo != null) arrPos.add(oCombo);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adap=new ComboAdapter(c, arrPos);
            spSecciones.setAdapter(adap);
            spSecciones.setSelection(iPosSpinner);
            iNumSec = arrPos.size();
        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void cargaSpFabricantes() {
        int iPos=0,iPosSpinner=0 ;
        String cNom, cCod,cQuery;
        ArrayList<Combo> arrPos;
        ComboAdapter adap;

        try {
            // Relies on prefe set by an earlier loader.
            iPosFabricanteRC=prefe.getInt("FabricanteRC",0);
            iPosFabricanteG=prefe.getInt("FabricanteG",0) ;
            arrPos = new ArrayList<Combo>();
            cQuery="Select fiFabCodigo, fcFabNombre From Fabricantes ";

            oCombo=new Combo("000", "Todos");
            arrPos.add(oCombo);

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo != null) arrPos.add(oCombo);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adap=new ComboAdapter(c, arrPos);
            spFabricantes.setAdapter(adap);
            spFabricantes.setSelection(iPosSpinner);
            iNumFabri = arrPos.size();
        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the brand list with "000"/"Todas" first, then every Marcas row.
     */
    private void cargaSpMarcas() {
        int iPos=0,iPosSpinner=0 ;
        String cNom, cCod,cQuery;
        ArrayList<Combo> arrPos;
        ComboAdapter adap;

        try {
            // Relies on prefe set by an earlier loader.
            iPosMarcaRC=prefe.getInt("MarcaRC",0);
            iPosMarcaG=prefe.getInt("MarcaG",0);
            arrPos = new ArrayList<Combo>();
            cQuery="Select fiMarCodigo, fcMarDescripcion From Marcas ";

            oCombo=new Combo("000", "Todas");
            arrPos.add(oCombo);

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo != null) arrPos.add(oCombo);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adap=new ComboAdapter(c, arrPos);
            spMarcas.setAdapter(adap);
            spMarcas.setSelection(iPosSpinner);
            iNumMarc = arrPos.size();
        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the family list with "000"/"Todas" first, then every Familias row. The "000" entry's
     * code 0 drives the subfamily filter and disabling.
     */
    private void cargaSpFamilias() {
        int iPos=0,iPosSpinner=0 ;
        String cNom, cCod,cQuery;
        ArrayList<Combo> arrPos;
        ComboAdapter adap;

        try {
            // Relies on prefe set by an earlier loader.
            iPosFamiliaRC=prefe.getInt("FamiliaRC",0);
            iPosFamiliaG=prefe.getInt("FamiliaG",0);
            arrPos = new ArrayList<Combo>();
            cQuery="Select fiFamCod, fcFamNom From Familias ";

            oCombo=new Combo("000", "Todas");
            arrPos.add(oCombo);

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo != null) arrPos.add(oCombo);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adap=new ComboAdapter(c, arrPos);
            spFamilias.setAdapter(adap);
            spFamilias.setSelection(iPosSpinner);
            iNumFam = arrPos.size();
        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the subfamily list for the current piFamilia. It runs once from onCreate and again on
     * every family selection, each time replacing the adapter and count.
     */
    private void cargaSpSubfamilias() {
        int iPos=0,iPosSpinner=0 ;
        String cNom, cCod,cQuery;
        ArrayList<Combo> arrPos;
        ComboAdapter adap;

        try {
            // It rereads the saved subfamily positions on each call, so the family listener always
            // compares against the stored values.
            iPosSubfamiliaRC=prefe.getInt("SubfamiliaRC",0);
            iPosSubfamiliaG=prefe.getInt("SubfamiliaG",0);
            arrPos = new ArrayList<Combo>();
            cQuery="Select fiSSubfCod, fcSFNom From Subfamilias ";

            // Filters only when a family is chosen. The integer code is appended as text, so
            // family 12 gives "WHERE fiSFamCod = 12", and 0 lists every subfamily.
            if (piFamilia!=0) {cQuery=cQuery+ " WHERE fiSFamCod = " + String.valueOf(piFamilia) ;}

            oCombo=new Combo("000", "Todas");
            arrPos.add(oCombo);

            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    iPos++;
                    cCod=String.format(Locale.getDefault(),"%03d", rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    oCombo=new Combo(cCod, cNom);
                    if (oCombo != null) arrPos.add(oCombo);
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adap=new ComboAdapter(c, arrPos);
            spSubfamilias.setAdapter(adap);
            spSubfamilias.setSelection(iPosSpinner);
            // The count includes "Todas", and the family listener checks the saved subfamily
            // position against it.
            iNumSUbFam = arrPos.size();
        } catch (Exception e) {
            Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Required by the declared OnClickListener interface. No view in this class registers the
     * dialog itself, because each button has its own listener.
     */
    public void onClick(View v) {
    }

}
