/*
 * A fragment screen for recording one expense or bank-deposit line. The user picks an incidence
 * type, enters a paid amount and a cash amount, and the line is saved to the IncDay table.
 * onCreateView wires the widgets, opens the database and loads the incidence spinner, the general
 * settings and the agent, then clears the fields. PulsaOK validates through TestPagado and
 * TestEfectivo and reads the incidence's name, sign and bank flag. It then inserts with
 * NuevaLinea, or updates with RegrabaLinea once Modifica has loaded an existing line, tells the
 * host through PintarListener, and resets through Cancelar. Handlers share the open db, the focus
 * index piFoco, the edit-mode pair plYaGrabada/piModOrd and the last validated amounts.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.IncilinAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorIncDay;
import welrozo.beans.Agente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.IncDay;
import welrozo.beans.MdShared;

/**
 * Fragment state lives in fields so that the click, key, focus and text listeners and the save
 * path all read the same database handle, amounts and mode flags.
 */
public class FrmGastos extends Fragment {
    /**
     * After CargaSpInci runs, entry 0 is always the "000" placeholder, and the real incidences
     * follow in code order.
     */
    Spinner spInci;
    private EditText etTexto = null;
    private EditText etPagado = null;
    private EditText etEfectivo = null;
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();
    private IncilinAdapter adapInc;
    /**
     * Scratch holder for the spinner's selected item, overwritten by the selection listener,
     * PulsaOK, CargaSpInci and Modifica.
     */
    private Combo oCombo;
    private Button btnOK,btnCancelar,btnMenos;
    /**
     * Answer of the blocking yes/no dialogs: true for yes, false for no or cancel.
     */
    private boolean plResul;
    /**
     * True when the selected incidence's fifth column is "S"; it decides whether the free-text
     * description field is shown.
     */
    private boolean plSemi;
    /**
     * Set once a '#' has been turned into '.' in the cash field; from then on TestPagado no longer
     * copies the paid amount into a zero cash field.
     */
    private boolean plModEfe;
    /**
     * True while an existing line loaded by Modifica is being edited, so PulsaOK updates instead
     * of inserting; Cancelar resets it.
     */
    private boolean plYaGrabada = false;
    /**
     * fiDayOrd of the IncDay row being edited; used only in RegrabaLinea's WHERE clause.
     */
    private int piModOrd = 0;  // Linea a modificar
    /**
     * Which field has focus: 1 paid, 2 cash, 3 text. PonerFoco and the minus button act on it, and
     * any other value falls back to the paid field or is ignored.
     */
    private int piFoco;
    /**
     * Set when Cancelar finishes the activity; the focus listeners then stop asking for the soft
     * keyboard on a closing screen.
     */
    private boolean plYaFuera = false;
    /**
     * Handler used by DialogoAviso to break out of its nested message loop.
     */
    private Handler handler = null;
    private Dialog customDialog = null;
    private TextView tvTitu;
    private TextView tvEfe;

    // Objetos datos:
    private General oGeneral;
    private Agente oAgente;
    private IncDay oIncDay;
    /**
     * Paid and cash amounts as last parsed by TestPagado/TestEfectivo; PulsaOK saves these values.
     */
    private float pdPieEfe;
    private float pdPiePag;
    /**
     * Cash value read by TestPagado, used only to decide whether the cash field may be prefilled.
     */
    private float pdEfectivo;

    //Objeto GestorBD para acceso a BD
    private GestorBD myBDAdapter;
    //Atributo para acceso a BD en modo escritura
    private SQLiteDatabase db;

    //Objetos Gestores para la lógica de acceso a las tablas de la BD
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    /**
     * Supplies the next free line number for inserts and reads an existing line for Modifica.
     */
    private GestorIncDay gestorINCDAY;

    /**
     * Host activity, bound in onAttach; it redraws the list after a line is saved.
     */
    PintarListener mCallback;


    /**
     * Contract the host activity must implement. PintamosLinea receives 88 after an insert, 999
     * after an update and 111 after an activity result with request code 3.
     */
    public interface PintarListener {
        public void PintamosLinea(int iLinea, SQLiteDatabase db);
        public void MoveraSRCD();
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FrmGastos() {

    }


    /**
     * Binds the host as the callback and throws at attach time if the host lacks PintarListener,
     * so later mCallback calls cannot hit a null.
     */
    @Override public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            if (activity instanceof  PintarListener) {
                mCallback = (PintarListener) activity;
            } else {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }

        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public static FrmGastos newInstance(int index) {
        FrmGastos fragment = new FrmGastos();
        return fragment;
    }


    /**
     * Back works like the cancel button: the first press clears entered amounts, and a press with
     * both amounts at zero closes the activity.
     */
    public void backButtonWasPressed() {
        Cancelar();
    }


    public static void onBackPressed() {
    }


    /**
     * Builds the view. Widgets must be found before eventosEDIT attaches listeners to them, and
     * the database must be open before the spinner and data objects are loaded.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.pantalla_gastos, container, false);

        Activity thisActivity = getActivity();
        if (thisActivity!=null) {
            // Keeps the soft keyboard visible while this screen is up, because entry is keyboard
            // driven.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        tvTitu = view.findViewById(R.id.tvTitu);
        tvEfe = view.findViewById(R.id.textView5);
        etEfectivo = view.findViewById(R.id.editText3);
        btnMenos = view.findViewById(R.id.btnMenos);
        // Bank mode hides the cash field and the minus button; PulsaOK then treats the cash amount
        // as equal to the paid amount.
        if (FrmVPGastos.lBanco) {
            tvTitu.setText("Ingresos en banco");
            tvEfe.setVisibility(View.GONE);
            etEfectivo.setVisibility(View.GONE);
            btnMenos.setVisibility(View.GONE);
        }
        etPagado = view.findViewById(R.id.editText1);
        btnOK = view.findViewById(R.id.btnAceptar);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                PulsaOK();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cancelar();
            }
        });

        // Negates the field that last had focus, for example 12.5 becomes -12.5, reformatted to
        // two decimals. Non-numeric text and a focus index other than 1 or 2 change nothing.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float dDato;

                if (piFoco==1) {
                    if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) {
                        dDato = MdShared.StringToFloat(etPagado.getText().toString());
                        etPagado.setText(MdShared.fFormataVer(0f-dDato,2));
                    }
                }
                if (piFoco==2) {
                    if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
                        dDato = MdShared.StringToFloat(etEfectivo.getText().toString());
                        etEfectivo.setText(MdShared.fFormataVer(0f-dDato,2));
                    }
                }
            }
        });

        etTexto = view.findViewById(R.id.editTexto);
        // Hides the keyboard when the description loses focus and shows it on gain, unless the
        // screen is already closing.
        etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm;
                if (!plYaFuera) {
                    if (!hasFocus) {
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);
                    } else {
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });


        spInci = view.findViewById(R.id.spInci);
        // On each selection, decides whether the incidence takes a free-text description and moves
        // focus to match.
        spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cInci;

                oCombo = (Combo)spInci.getSelectedItem();
                cInci = oCombo.getCod();
                // The "000" placeholder never takes a description, so the database is not queried
                // for it.
                if (cInci.trim().equals("000")) {
                    plSemi = false;
                } else {
                    plSemi = InciSemi(cInci);
                }
                if (plSemi) {
                    etTexto.setVisibility(View.VISIBLE);
                    etTexto.requestFocus();
                }
                else {
                    // Clearing the hidden text keeps an old description from reappearing when a
                    // described incidence is picked later.
                    etTexto.setText("");
                    etTexto.setVisibility(View.GONE);
                    spInci.requestFocus();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spInci.requestFocus();
            }

        });



        // Must follow the findViewById calls above, because it attaches listeners to etPagado and
        // etEfectivo.
        eventosEDIT();



        //Intentemos abrir la BD
        if (AbrirBD()) {
            //BD Abierta
            //Creamos los objetos gestores
            CargaGestores();
            // Loads the spinner before Limpia, which selects position 0 of it.
            CargaSpInci();
            // General settings must come first, because the agent code read in CargaAgente is
            // taken from oGeneral.
            if (CargaGenerales()) {
                //Datos generales obtenidos...
                if (CargaAgente()) {
                    // Starts from a clean form: placeholder incidence, both amounts at zero, empty
                    // text.
                    Limpia();
                } else {
                    //Error Abortamos
                    CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
                }
            } else {
                //Error Abortamos
                CerrarActivity("ERROR en tabla GENERALES");
            }
        } else {
            //Error Abortamos
            CerrarActivity("No existe BD");
        }

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database with the view; onActivityResult reopens it if it finds it closed.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }



    /**
     * Fills the incidence spinner. The "000 Sin incidencia" entry is added first, then one entry
     * per matching INCIDENCIAS row. Any exception is reported in a dialog and leaves the spinner
     * as it was.
     */
    private void CargaSpInci() {
        int iPos = 0;
        int iPosSpinner = 0;
        String cCod;
        String cNom;
        String cQuery;
        String cMensa;

        try
        {
            // Only type 'G' incidences with code below 951 are listed, and fcIncBanco selects bank
            // ('1') or cash ('0') ones according to the mode.
            if (FrmVPGastos.lBanco) {
                cQuery = "SELECT * FROM INCIDENCIAS WHERE fcIncTipo = 'G' AND fiIncCod < 951 AND fcIncBanco = '1' ORDER BY fiIncCod";
            } else {
                cQuery = "SELECT * FROM INCIDENCIAS WHERE fcIncTipo = 'G' AND fiIncCod < 951 AND fcIncBanco = '0' ORDER BY fiIncCod";
            }

            // Clearing first keeps a repeated load from duplicating entries.
            arrInci.clear();
            oCombo = new Combo("000","Sin incidencia");
            arrInci.add(oCombo);
            iPos++;

            Cursor rdr1 = db.rawQuery(cQuery,null);
            if (rdr1.moveToFirst()) {
                do{
                    // Codes are zero-padded to three digits, e.g. 7 becomes "007", so they compare
                    // with the "000" placeholder and with Modifica's formatted code.
                    cCod = String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod,cNom);
                    if (oCombo != null) {
                        arrInci.add(oCombo);
                    }
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            adapInc = new IncilinAdapter(getActivity(),arrInci);
            if (adapInc != null) {
                spInci.setAdapter(adapInc);
                // Starts on the placeholder, so nothing is preselected.
                spInci.setSelection(iPosSpinner);
            }
        }
        catch (Exception ex)
        {
            cMensa = "Error cargando incidencias";
            Aviso(cMensa, "");
        }
    }


    /**
     * Returns true when any INCIDENCIAS row with this code has "S" in its fifth column. The padded
     * code is placed unquoted in the SQL, so "007" is read as the number 7.
     */
    private boolean InciSemi(String cInci) {
        String cQuery;
        String cSemi;
        Cursor rdr;
        boolean lRes = false;

        cQuery = "SELECT * FROM INCIDENCIAS WHERE fiIncCod = " + cInci;
        rdr = db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()) {
            do{
                cSemi = rdr.getString(4).trim();
                if (cSemi.trim().equals("S")) {
                    lRes = true;
                }
            } while (rdr.moveToNext());
        }
        rdr.close();

        return lRes;
    }



    /**
     * Attaches key, focus and text listeners to the paid and cash fields; it needs both fields
     * already found.
     */
    public void eventosEDIT() {

        etPagado.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean lRes = false;
                // Enter on a non-empty paid field runs its validation and consumes the key. With
                // empty text the key is not consumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!etPagado.getText().toString().trim().equals("")) {
                            TestPagado();
                            lRes = true;
                        }
                    }
                }
                return lRes;
            }
        });

        etPagado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!plYaFuera) {
                    // The keyboard request is posted so it runs after the focus change settles; it
                    // is sent on both gaining and losing focus.
                    etPagado.post(new Runnable() {
                        @Override public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etPagado, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    if (hasFocus) {
                            piFoco = 1;
                            etPagado.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                }
            }
        });


        etPagado.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A trailing '#' is replaced by '.', e.g. "12#" becomes "12.", and the cursor goes
                // to the end. The setText call fires this watcher again, but the last character is
                // then '.', so it does not loop.
                if (etPagado.getText().toString().trim().length() > 0) {
                    if (etPagado.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + '.';
                        etPagado.setText(mm);
                        etPagado.setSelection(etPagado.length());
                    }
                }

            }
        });


        etEfectivo.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean lRes = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // After validating cash, focus always returns to the paid field, whether
                        // or not the value passed.
                        if (!etPagado.getText().toString().trim().equals("")) {
                            TestEfectivo();
                            piFoco = 1;
                            PonerFoco();
                            lRes = true;
                        }
                    }
                }
                return lRes;
            }
        });

        etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!plYaFuera) {
                    etEfectivo.post(new Runnable() {
                        @Override public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etEfectivo, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    if (hasFocus) {
                        piFoco = 2;
                        etEfectivo.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                }
            }
        });


        etEfectivo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etEfectivo.getText().toString().trim().length() > 0) {
                    if (etEfectivo.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + '.';
                        etEfectivo.setText(mm);
                        etEfectivo.setSelection(etEfectivo.length());
                        // Marks the cash field as edited by hand, which stops TestPagado from
                        // overwriting it.
                        plModEfe = true;
                    }
                }

            }
        });


    }



    /**
     * Validates the paid field. If it contains a comma, dots are dropped as thousands separators,
     * e.g. "1.234,50" becomes "1234,50". The text is then parsed with two decimals into pdPiePag
     * and reformatted. On failure a dialog is shown, false is returned and pdPiePag keeps its
     * previous value.
     */
    private boolean TestPagado() {
        boolean lOk = true;
        String cPagado = etPagado.getText().toString().trim();

        if (cPagado.indexOf(",")!=-1) {
            cPagado = cPagado.replace(".","");
            etPagado.setText(cPagado);
        }
        if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) {
            // Convierto a número
            pdPiePag = MdShared.StringToFloat(etPagado.getText().toString());
        }
        else {
            lOk = false;
        }

        if (lOk) {
            // Formateo
            etPagado.setText(MdShared.fFormataVer(pdPiePag,2));

            if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
                // Convierto a número
                pdEfectivo = MdShared.StringToFloat(etEfectivo.getText().toString());
                // A zero cash field not edited by hand is prefilled with the paid amount, e.g.
                // paid 20 and cash 0 gives cash 20.
                if (pdEfectivo==0 && !plModEfe) {
                    etEfectivo.setText(MdShared.fFormataVer(pdPiePag,2));
                }
            }
        }
        else {
            Aviso("", "Importe PAGADO erróneo");
        }

        return lOk;
    }



    /**
     * Validates cash against paid, using the same comma and dot handling. With paid above 0, cash
     * must be within 0..paid; e.g. paid 50 and cash 60 fails. With paid at 0 or below, cash must
     * be within paid..0; e.g. paid -30 accepts -10 but rejects -40. A paid value that does not
     * parse counts as 0, which forces cash to be exactly 0.
     */
    private boolean TestEfectivo() {
        boolean lOk;
        String cEfectivo = etEfectivo.getText().toString().trim();

        if (cEfectivo.indexOf(",")!=-1) {
            cEfectivo = cEfectivo.replace(".","");
            etEfectivo.setText(cEfectivo);
        }
        if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
            lOk = true;
            // Convierto a número
            pdPieEfe = MdShared.StringToFloat(etEfectivo.getText().toString());

            // The paid text is normalized only for parsing here; the field itself is not
            // rewritten.
            String cPagado = etPagado.getText().toString().trim();
            if (cPagado.indexOf(",")!=-1) {
                cPagado = cPagado.replace(".","");
            }
            if (MdShared.isNumerico(cPagado,2)) {
                // Convierto a número
                pdPiePag = MdShared.StringToFloat(cPagado);
            }
            else {
                pdPiePag = 0f;
            }

            if (pdPiePag>0) {
                if (pdPieEfe<0) {
                    lOk = false;
                }
                if (pdPieEfe>pdPiePag) {
                    lOk = false;
                }
            }
            else {
                if (pdPieEfe>0) {
                    lOk = false;
                }
                if (pdPieEfe<pdPiePag) {
                    lOk = false;
                }
            }
        }
        else {
            lOk = false;
        }

        if (lOk) {
            // Formateo
            etEfectivo.setText(MdShared.fFormataVer(pdPieEfe,2));
        }
        else {
            Aviso("", "Importe EFECTIVO erróneo");
        }

        return lOk;
    }



    /**
     * Reopens the database if onDestroyView closed it, then asks the host to redraw for request
     * code 3.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (!db.isOpen()) {
            AbrirBD();
        }

        if (requestCode == 3) {
            mCallback.PintamosLinea(111,db);
        }
    }



    public void ArrasTrado(boolean lOk) {

    }



    /**
     * Selecting position 0 also makes the spinner listener hide and clear the description field.
     */
    public void Limpia() {
        spInci.setSelection(0);
        etPagado.setText(MdShared.fFormataVer(0f,2));
        etEfectivo.setText(MdShared.fFormataVer(0f,2));
        etTexto.setText("");
    }



    /**
     * Counts the rows the query returns, not the value of its first column. It returns -1 if
     * reading the cursor throws; an exception from rawQuery itself propagates to the caller.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery,null);

        try {
            if (cursor.moveToFirst()) {
                do{
                    iNum++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        }
        catch (Exception ex) {
            cursor.close();
            return -1;
        }
    }



    /**
     * Saves the form as one line. The placeholder incidence or two zero amounts stop it with a
     * warning. Otherwise both amounts are validated, the incidence row is read, and the line is
     * inserted or updated, the host repaints and the form is reset.
     */
    private void PulsaOK() {
        String cMensa;
        String cInci;
        String cNom = "";
        String cSigno;
        String cBanco = "";
        String cQuery;
        Cursor rdr;
        float dPagado = 0f;
        float dEfec = 0f;

        oCombo = (Combo)spInci.getSelectedItem();
        cInci = oCombo.getCod();

        // A description is taken only from a visible text field, passed through Filtro.
        if (etTexto.getVisibility() == View.VISIBLE) {
            cNom = Filtro(etTexto.getText().toString());
        }

        if (cInci.trim().equals("000")) {
            cMensa = "Sin Incidencia";
            Aviso(cMensa, "");
        }
        else
        {
            // The padded code is turned back into a number, e.g. "007" becomes 7.
            int iInci = StringToInteger(cInci);
            if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) {
                dPagado = MdShared.StringToFloat(etPagado.getText().toString());
            }
            if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
                dEfec = MdShared.StringToFloat(etEfectivo.getText().toString());
            }
            if (FrmVPGastos.lBanco) {
                dEfec = dPagado;
            }
            // This zero check uses the raw field text, before any validation or reformatting.
            if (dPagado==0f && dEfec==0f) {
                cMensa = "Sin Importes";
                Aviso(cMensa, "");
            }
            else {
                // Runs left to right and stops early, so TestEfectivo only runs when the paid
                // amount is valid. Both checks reformat their fields. dPagado and dEfec are then
                // taken from the validated amounts, and those are the values that get saved. In bank mode
                // the hidden cash field stays at 0 from Limpia, which is in range for any paid
                // amount of 0 or more.
                if (TestPagado() && TestEfectivo()) {
                    dPagado = pdPiePag;
                    dEfec = FrmVPGastos.lBanco ? pdPiePag : pdPieEfe;
                    cSigno = "";
                    // Reads name, sign and bank flag for the code; if several rows match, the last
                    // one wins. The incidence name is used only when the user typed no
                    // description.
                    cQuery = "SELECT fcIncNombre, fcIncSigno, fcIncBanco FROM INCIDENCIAS WHERE fiIncCod = " + iInci;

                    rdr = db.rawQuery(cQuery,null);
                    if (rdr.moveToFirst()) {
                        do{
                            if (cNom.trim().equals("")) {
                                cNom = rdr.getString(0);
                            }
                            cSigno = rdr.getString(1);
                            cBanco = rdr.getString(2);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();

                    // After a save, Cancelar sees at least one non-zero amount, so it clears the
                    // form for the next entry and does not close the screen.
                    if (!plYaGrabada) {
                        if (NuevaLinea(iInci, cSigno, cNom, dPagado, dEfec, cBanco)) {
                            mCallback.PintamosLinea(88,db);
                            Cancelar();
                        }
                    }
                    else {
                        if (RegrabaLinea(iInci, cSigno, cNom, dPagado, dEfec)) {
                        mCallback.PintamosLinea(999,db);
                        Cancelar();
                        }
                    }
                }
            }
        }
    }



    /**
     * Inserts a new IncDay row with the next free line number, the amounts rounded to two
     * decimals, the current date and time, and the agent code. Any exception is shown in a
     * blocking yes/no dialog, and false is returned.
     */
    private boolean NuevaLinea(int iInc, String cSigno, String cNom, float dPagado, float dEfec, String cBanco) {
        int iLineaLibre;
        String cCommand1;
        String cCommand2;
        String cCommand;
        //Aproximaciones para guardar en BD
        float dPagado1;
        float dEfec1;
        boolean lOK = true;

        try {
            iLineaLibre = gestorINCDAY.siguienteID();
            // Past 999 lines the insert is skipped and false is returned, so PulsaOK neither
            // repaints nor clears.
            if (iLineaLibre > 999) {
                Aviso("", "Máximo numero de lineas ya grabadas");
                lOK = false;
            }

            dPagado1 = MdShared.Redondea(dPagado,2);
            dEfec1 = MdShared.Redondea(dEfec,2);

            if (lOK)
            {
                cCommand1 = "INSERT INTO IncDay(fiDayOrd, fiDayInc, fcDayDes, fcDaySig, fdDayImp, fdDayEfe, fcDayFec, fcDayHora, fiDayAge, fcDayBanco) VALUES (";
                // Text values are placed inside single quotes, while numbers, the three-digit
                // agent code and the bank flag go in unquoted.
                cCommand2 =         String.format(Locale.getDefault(),"%d,", iLineaLibre) +
                                    String.format(Locale.getDefault(),"%d,", iInc) +
                                    "'" + cNom + "','" + cSigno + "'," +
                                    MdShared.FloatToString(dPagado1,2) + "," +
                                    MdShared.FloatToString(dEfec1, 2) +
                                    ",'" + getFechaActual() + "','" + getHoraActual() + "'," +
                                    String.format(Locale.getDefault(),"%03d", oAgente.getCodigo()) + "," + cBanco + ")";
                cCommand = cCommand1 + cCommand2;
                db.execSQL(cCommand);
            }
        }
        catch (Exception ex) {
            AvisoYN("ERROR (NuevaLinea)",ex.getMessage(),getActivity());
            lOK = false;
        }
        return lOK;
    }



    /**
     * Updates the row numbered piModOrd with the new code, description, sign, rounded amounts and
     * current date and time. Line number, agent and bank flag stay as stored. The update runs only
     * when a row with that number exists.
     */
    private boolean RegrabaLinea(int iInc, String cSigno, String cNom, float dPagado, float dEfec) {
        String cCommand;
        String cCommand1;
        String cCommand2;
        //Aproximaciones para guardar en BD
        float dPagadoRed;
        float dEfecRed;
        boolean lOK = true;

        try {
            dPagadoRed = MdShared.Redondea(dPagado,2);
            dEfecRed = MdShared.Redondea(dEfec,2);

            cCommand1 = "SELECT * FROM IncDay WHERE IncDay.fiDayOrd  = " + piModOrd;
            int iNum = ExecuteScalar(cCommand1);
            if (iNum > 0) {
                cCommand1 = "UPDATE IncDay SET fiDayInc = " + String.format(Locale.getDefault(),"%03d",iInc) + ", " +
                                 "fcDayDes = '" + cNom + "', fcDaySig = '" + cSigno + "', " +
                                 "fdDayImp = " + MdShared.FloatToString(dPagadoRed,2) + ", " +
                                 "fdDayEfe = " + MdShared.FloatToString(dEfecRed,2) + ", " +
                                 "fcDayFec = '" + getFechaActual() + "', " +
                                 "fcDayHora = '" + getHoraActual() + "'";

                cCommand2 =      " WHERE IncDay.fiDayOrd  = " + piModOrd;
                cCommand = cCommand1 + cCommand2;
                db.execSQL(cCommand);
            }
        }
        catch (Exception ex) {
            AvisoYN("ERROR (RegrabaLinea)",ex.getMessage(),getActivity());
            lOK = false;
        }
        return lOK;
    }



    /**
     * Leaving edit mode happens first. Non-zero amounts make this a clear: fields reset and focus
     * goes to paid. Two zero or unparseable amounts close the activity and set plYaFuera, so later
     * focus events do not request the keyboard.
     */
    private void Cancelar() {
        float dPagado = 0f;
        float dEfec = 0f;

        plYaGrabada = false;

        if (MdShared.isNumerico(etPagado.getText().toString().trim(),2)) {
            dPagado = MdShared.StringToFloat(etPagado.getText().toString());
        }
        if (MdShared.isNumerico(etEfectivo.getText().toString().trim(),2)) {
            dEfec = MdShared.StringToFloat(etEfectivo.getText().toString());
        }

        if (dPagado==0f && dEfec==0f) {
            Salida();
            plYaFuera = true;
        }
        else {
            piFoco = 1;
            Limpia();
            PonerFoco();
        }
    }



    //Crea los objetos para la lógica de negocio
    private void CargaGestores() {

        //Objeto para las definiciones de los parámetros generales
        gestorGEN = new GestorGeneral(db);

        //Objeto para gestionar los datos de Agentes
        gestorAGE = new GestorAgente(db);

        //Objeto para gestionar la tabla de incidencias. Lineas
        gestorINCDAY = new GestorIncDay(db);

    }


    //Obtiene datos generales de la tabla y si no hay lanza por el Toast un mensaje
    private boolean CargaGenerales() {
        // Any exception from reading the general settings is shown as a toast and returned as
        // false, which makes onCreateView close the screen.
        boolean lOk;

        try {
            oGeneral = gestorGEN.leeGeneral();
            lOk = true;

        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lOk = false;
        }
        return lOk;
    }


    //Obtiene el agente activo y si no hay o hay error lanza por el Toast un mensaje
    private boolean CargaAgente() {

        try {

            // The agent is looked up by the code stored in the general settings; a null result or
            // an exception gives false.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            if(oAgente != null){
                return true;
            }else{
                return false;
            }

        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

            return false;
        }
    }



    /**
     * Current time in 24-hour form, e.g. "14:05:09", using the default locale and time zone.
     */
    public static String getHoraActual() {
        Date ahora = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
        return formateador.format(ahora);
    }



    //-------------------------------------------------------------------------
    //Devuelve la Fecha actual como una cadena con el formato "dia/mes/año"
    //-------------------------------------------------------------------------
    public static String getFechaActual(){
        // Current date as day/month/four-digit year, matching what is stored in fcDayFec.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cFecha = sdf.format(new Date());

        return cFecha;
    }



    /**
     * Rewrites a description one character at a time: ç and Ç become c, an apostrophe or ´ becomes
     * "-", ñ and Ñ both become N, and accented vowels lose their accent but keep their case; e.g.
     * "Peña's" becomes "PeNa-s". Because the result is written between single quotes in the SQL,
     * an apostrophe would otherwise end the string. Unmapped characters, spaces included, are
     * copied unchanged.
     */
    private String Filtro(String cDato) {
        String cRes = "";
        String cNuevaLetra;
        String cLetra;

        for (int i=0; i<cDato.length(); i++) {
            cNuevaLetra = "";
            cLetra = cDato.substring(i,i + 1);

            if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")) {cNuevaLetra = "c";}
            if (cLetra.trim().equals(String.valueOf('\'')) || cLetra.trim().equals("´")) {cNuevaLetra = "-";}
            if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")) {cNuevaLetra = "N";}

            if (cLetra.trim().equals("á") || cLetra.trim().equals("à")) {cNuevaLetra = "a";}
            if (cLetra.trim().equals("é") || cLetra.trim().equals("è")) {cNuevaLetra = "e";}
            if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")) {cNuevaLetra = "i";}
            if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")) {cNuevaLetra = "o";}
            if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")) {cNuevaLetra = "u";}
            if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")) {cNuevaLetra = "A";}
            if (cLetra.trim().equals("É") || cLetra.trim().equals("È")) {cNuevaLetra = "E";}
            if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")) {cNuevaLetra = "I";}
            if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")) {cNuevaLetra = "O";}
            if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")) {cNuevaLetra = "U";}

            if (!cNuevaLetra.trim().equals("")) {
                cRes += cNuevaLetra;
            }
            else {
                cRes += cDato.substring(i,i + 1);
            }
        }
        return cRes;
    }



    //funciones reemplazo de MessageBox
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {

        try{
            if(lYesNo){
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if(!lYesNo ){
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            }else{
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button bt = customDialog.findViewById(R.id.btNo);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            bt = customDialog.findViewById(R.id.btSi);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            bt = customDialog.findViewById(R.id.btAceptar);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });

            customDialog.show();

            if(lYesNo){
                try{
                    // Runs the current thread's message queue in place, so the dialog's clicks are
                    // still delivered while this method waits.
                    Looper.loop();
                }catch(RuntimeException e2)// El mensaje recibido lanza excepcion capturada por el diálogo
                {
                    customDialog.dismiss();
                }
            }
        }catch(Exception e) {
            customDialog.dismiss();
        }
    }



    //-------------------------------------------------------------------------
    //Aviso: función de utilidad
    //-------------------------------------------------------------------------
    public void Aviso(String cTitu, String cMensaje) {

        // Non-blocking message dialog with a default title when none is given; closing it puts
        // focus back on the current field.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Ejemplo)");
        }
        else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }



    /**
     * Blocking yes/no dialog built on the same throwing-handler trick as DialogoAviso. SI returns
     * true, while NO or cancelling returns false.
     */
    public boolean AvisoYN(String title, String message,Context context) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        alert.show();
        try{
            Looper.loop();
        }
        catch(RuntimeException e) // El mensaje recibido lanza una excepcion capturada por la funcion loop();
        {
        }
        return plResul;
    }



    //Cerramos esta acctivy tras provocar un mensaje
    private void CerrarActivity(String cMensa) {
        // The dialog is shown and the activity finish is requested right away; the message does
        // not wait for the user.
        Aviso("",cMensa);
        getActivity().finish();
    }



    //Posicionamos el foco en el control correspondiente
    private void PonerFoco() {

        // Any focus index other than 2 or 3 falls back to the paid field.
        switch (piFoco){
            case 1:
                etPagado.requestFocus();
                break;
            case 2:
                etEfectivo.requestFocus();
                break;
            case 3:
                etTexto.requestFocus();
                break;
            default:
                etPagado.requestFocus();
                break;
        }
    }



    /**
     * Opens the database for writing. Failure is shown as a toast and returns false, and
     * onCreateView then closes the screen.
     */
    public boolean AbrirBD(){

        //Creamos el objeto GestorBD
        try {
            myBDAdapter = new GestorBD(getActivity());

            //Intentamos acceder a la BD en modo escritura
            db = myBDAdapter.getWritableDatabase();

            return true;
        }catch (Exception e){
            //Mostramos el error
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }



    /**
     * Parses an integer after turning commas into dots, e.g. "007" gives 7. Anything that fails to
     * parse, such as "1,5", gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes;

        try{
            String cNum = cValor.trim().replace(",",".");
            iRes = Integer.parseInt(cNum);
            return iRes;
        }catch(NumberFormatException nfe) {;}
        return 0;
    }



    /**
     * Loads line iLin into the form for editing. It selects the spinner entry whose padded code
     * matches, shows the stored description if the incidence's fcIncAuto is "S", fills both
     * amounts, and switches to edit mode. It needs the spinner already loaded and the database
     * open.
     */
    public void Modifica(int iLin)
    {
        int iInci;
        int iPosSpinner = 0;
        boolean lAuto = false;
        String cQuery;
        Cursor rdr;

        try
        {
            oIncDay = gestorINCDAY.leeIncDay(iLin);

            if (oIncDay != null) {
                iInci = oIncDay.getiInci();

                int i = 0;
                // Each entry is selected in turn to read its code; the last match is kept, and
                // position 0 is used if none matches.
                for (i = 0; i < spInci.getCount(); i++) {
                    spInci.setSelection(i);
                    oCombo = (Combo)spInci.getSelectedItem();
                    String cInci = oCombo.getCod();
                    if (cInci.trim().equals(String.format(Locale.getDefault(),"%03d",iInci))) {
                        iPosSpinner = i;
                    }
                }
                spInci.setSelection(iPosSpinner);

                cQuery = "SELECT fcIncAuto FROM INCIDENCIAS WHERE fiIncCod = " + iInci;
                rdr = db.rawQuery(cQuery,null);
                if (rdr.moveToFirst()) {
                    do {
                        if (rdr.getString(0).trim().equals("S")) {
                            lAuto = true;
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                if (lAuto) {
                    etTexto.setVisibility(View.VISIBLE);
                    etTexto.setText(oIncDay.getcDes());
                }

                etPagado.setText(MdShared.fFormataVer(oIncDay.getdPagado(),2));
                etEfectivo.setText(MdShared.fFormataVer(oIncDay.getdEfec(),2));

                // Estoy modificando
                piModOrd = iLin;
                // With this flag set, the next successful PulsaOK updates row piModOrd instead of
                // inserting.
                plYaGrabada = true;
            }
            else {
                // A missing line is reported, and the form is cleared or the screen closed,
                // depending on the current amounts.
                Aviso("Modificación de linea","Objeto Linea erróneo");
                Cancelar();
            }
        }
        catch (Exception ex)
        {
            Aviso("Error",ex.getMessage());
        }
    }


    private void Salida() {
        getActivity().finish();
    }

}
