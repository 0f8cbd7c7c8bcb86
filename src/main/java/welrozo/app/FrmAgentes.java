package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Combo;
import welrozo.beans.General;

/**
 *
 * Pantalla de identificación de agente y vendedor.
 */
public class FrmAgentes extends Activity {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    // Clases
    private General oGeneral;
    private Combo oCombo;
    private Agente oAgente;
    private Agente oVendedor;

    // Gestores
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;

    // Otros
    private Dialog customDialog = null;
    boolean plResul;
    private Handler handler = null;
    boolean plYaDialog = false;
    boolean plINI = true;

    // Controles
    // Textview
    TextView txtCen, txtSecc, txtVen, txtKeyAge, txtKeyVen, txtVehiculo;
    //Edittext
    EditText etPassAg, etPassVen;
    // Spinner
    Spinner spAge, spCen, spSecc, spVen, spVehi;
    // LinearLayout
    LinearLayout lyVehi;
    // Buttons
    Button btnCancelar, btnGrabar;


    private int piAge, piVen, piCen, piSecc;
    private boolean plCen, plSecc;

    // </editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maquetación
        setContentView(R.layout.pantalla_agentes);
        try {
            // Referencias con controles
            txtCen = (TextView) findViewById(R.id.txtCen);
            txtSecc = (TextView) findViewById(R.id.txtSecc);
            txtVen = (TextView) findViewById(R.id.txtVen);
            txtKeyAge = (TextView) findViewById(R.id.txtKeyAge);
            txtKeyVen = (TextView) findViewById(R.id.txtKeyVen);
            txtVehiculo = (TextView) findViewById(R.id.txtVehic);

            etPassAg = (EditText) findViewById(R.id.etpassA);
            etPassVen = (EditText) findViewById(R.id.etpassV);

            spAge = (Spinner) findViewById(R.id.spinner1);
            spCen = (Spinner) findViewById(R.id.spinner2);
            spSecc = (Spinner) findViewById(R.id.spinner3);
            spVen = (Spinner) findViewById(R.id.spinner4);
            spVehi = (Spinner) findViewById(R.id.spinner5);
            lyVehi = (LinearLayout) findViewById(R.id.lyVehi);
            lyVehi.setVisibility(LinearLayout.GONE);

            btnCancelar = (Button) findViewById(R.id.btnCancelar);
            btnGrabar = (Button) findViewById(R.id.btnGrabar);
            // Botón "Cancelar"
            btnCancelar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Salida();
                }
            });
            // Botón "Grabar"
            btnGrabar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Preguntamos si quiere validar los datos del agente
                    DialogoAviso("Identificación Agente", "¿Confirma validar datos?", "", true, true, false);
                    if (plResul){
                        Grabar();
                    }
                }
            });
            // Abrimos BBDD
            if(!AbrirBD()){
                // No existe la BBDD
                DialogoAviso("Identificación Agente", "No existe Base de Datos", "", false, true, true);
                // After this dialog, Aceptar calls Salida because lSalida is true. The return
                // stops the rest of the setup, which needs an open database.
                return;
            }
            // Creación de gestores
            CargaGestores();
            // Cargamos las generales
            if (!CargaGenerales()) {
                // Error leido generales
                DialogoAviso("Identificación Agente", "Error leyendo generales", "", false, true, true);
                return;
            }
            // Inicializamos agente y vendedor
            piAge = oGeneral.getAge();
            piVen = oGeneral.getVen();
            // Si tenemos agente
            if (piAge != 0) {
                // Leemos los datos del agente
                if (CargaAgente()) {
                    // The centre and section used to preselect the combos come from the stored
                    // agent. If there is no agent, or its row is missing, both stay 0.
                    piCen = oAgente.getCentro();
                    piSecc = oAgente.getSeccion();
                } else {
                    // Si no existe no tenemos agente
                    piAge = 0;
                }
            }
            // Si tenemos vendedor
            piVen = oGeneral.getVen();
            if (piVen != 0) {
                // Leemos los datos del vendedor
                if (!CargaVendedor()) {
                    // Si no los tiene no tenemos vendedor
                    piVen = 0;
                }
            }
            // Comprobamos si hay disponible vehículo
            if(oGeneral.getFun().trim().substring(17,18).equals("1")){
                lyVehi.setVisibility(LinearLayout.VISIBLE);
                CargaSpVehi();
            }
            // Procesamos y cargamos la pantalla
            PantaINI();
            return;

        } catch (Exception e) {
            DialogoAviso("Identificación Agente", "Error cargando agentes",
                    e.getMessage(), false, true, true);
        }
    }

    /**
     * Proceso inicial para la carga de valores y visibilidad de la pantalla
     */
    private void PantaINI(){

        try{
            // Supuesto que se usa Centros
            plCen = true;
            // Supuesto que se usa Secciones
            plSecc = true;
            // Visibilidades AGENTE
            // Visibilidad de la clave de agente
            if(piAge != 0){
                if(oAgente.getClave().trim().equals("")){
                    txtKeyAge.setVisibility(TextView.GONE);
                    etPassAg.setVisibility(EditText.GONE);
                }
            }

            // Visibilidades VENDEDORES
            // Visibilidad de la clave de los vendedores
            // Supuesto que no hay clave
            txtKeyVen.setVisibility(TextView.GONE);
            etPassVen.setVisibility(EditText.GONE);
            if(piVen != 0){
                if(!oVendedor.getClave().trim().equals("")){
                    // Si tiene clave hacemos visible para rellenar la clave
                    txtKeyVen.setVisibility(TextView.VISIBLE);
                    etPassVen.setVisibility(EditText.VISIBLE);
                }
            }

            // Visibilidades CENTROS
            // Si no existen centros en las generales ==> No lo cargamos
            if(!oGeneral.getFun().substring(0,1).trim().equals("1")){
                txtCen.setVisibility(TextView.GONE);
                spCen.setVisibility(Spinner.GONE);
                // No existen centros porque en las generales indica que no los hay
                plCen = false;
            }
            else {
                CargaSpCEN(piCen);
            }
            // Visibilidades SECCIONES
            // Si no existen secciones en las generales ==> No lo cargamos
            if(!oGeneral.getFun().substring(18,19).trim().equals("1")){
                txtSecc.setVisibility(TextView.GONE);
                spSecc.setVisibility(Spinner.GONE);
                // No existen secciones porque en las generales indica que no los hay
                plSecc = false;
            }
            else{
                CargaSpSECC(piSecc);
            }

            // Cargamos el combo de agentes
            CargaSpAGE(piAge);
            // Cargamos el combo de vendedores
            CargaSpVEN(piVen);

            // Listeners are attached only after every combo has its adapter and initial selection.
            // plINI is cleared last, and until then the listeners ignore selection events.
            Eventos();
            plINI = false;
        }
        catch (Exception e){
            DialogoAviso("Identificación Agente", "Error cargando agentes",
                    e.getMessage(), false, true, true);
        }
    }

    /**
     * Función que muestra u oculta la clave del agente seleccionado
     * @param cAge  Código del agente seleccionado
     */
    private void PantaAge(String cAge){
        // Choosing an agent replaces oAgente. Grabar then checks the typed key against this
        // agent's key, and the centre and section combos are reloaded with this agent's values
        // when they are in use.
        oAgente = gestorAGE.leeAgente(StringToInteger(cAge));
        if(oAgente != null){
            // Visibilidad de la clave de agente
            if(oAgente.getClave().trim().equals("")){
                txtKeyAge.setVisibility(TextView.GONE);
                etPassAg.setVisibility(EditText.GONE);
            }
            else{
                txtKeyAge.setVisibility(TextView.VISIBLE);
                etPassAg.setVisibility(EditText.VISIBLE);
            }

            // Si se usan Centros
            if(plCen){
                CargaSpCEN(oAgente.getCentro());
            }
            // Si se usan Secciones
            if(plSecc){
                CargaSpSECC(oAgente.getSeccion());
            }
        }
    }

    /**
     * Función que muestra u oculta la clave del vendedor seleccionado
     * @param cVen  Código del vendedor seleccionado
     */
    private void PantaVen(String cVen){
        // "000" ("No asignado") parses to 0. No vendor is read in that case, and the vendor key
        // field is hidden.
        if(StringToInteger(cVen) == 0){
            txtKeyVen.setVisibility(TextView.GONE);
            etPassVen.setVisibility(EditText.GONE);
        }
        else{
            // Vendors live in the same AGENTES table, with category '3', so they are read with
            // leeAgente as well. If no row is found, the key visibility is left as it was.
            oVendedor = gestorAGE.leeAgente(StringToInteger(cVen));
            if(oVendedor != null){
                // Visibilidad de la clave de vendedor
                if(oVendedor.getClave().trim().equals("")){
                    txtKeyVen.setVisibility(TextView.GONE);
                    etPassVen.setVisibility(EditText.GONE);
                }
                else{
                    txtKeyVen.setVisibility(TextView.VISIBLE);
                    etPassVen.setVisibility(EditText.VISIBLE);
                }
            }
        }

    }

    /**
     * Procedimiento que define los eventos de los controles
     */
    private void Eventos(){
        // SpinnerAgente: Evento OnItemSelected
        spAge.setOnItemSelectedListener (new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       android.view.View selectedItemView, int position, long id){
                // While plINI is true, selection events are ignored, so the initial preselection
                // cannot reload the centre and section from another agent.
                if(!plINI){
                    ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                    // The code comes from the combo's adapter at the chosen position, as the
                    // zero-padded string built in the CargaSp methods.
                    final String cCod = adap.getCodigo(position);
                    if (!cCod.trim().equals("")) {
                        PantaAge(cCod);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // SpinnerVendedor: Evento OnItemSelected
        spVen.setOnItemSelectedListener (new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       android.view.View selectedItemView, int position, long id){
                if (!plINI) {
                    ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
                    final String cCod = adap.getCodigo(position);
                    if (!cCod.trim().equals("")) {
                        PantaVen(cCod);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Procedimiento que valida y graba todos los datos
     */
    private void Grabar() {
        // "000" is written as the centre and section when their combos are hidden. cCampoMal is
        // "0" when everything is valid, "1" for a wrong agent key and "2" for a wrong vendor key.
        String cMensa = "", cCampoMal = "0", cCen = "000", cSecc = "000";
        // Validación de clave agente
        // Si el campo de la clave de agente está visible
        if (etPassAg.getVisibility() == EditText.VISIBLE) {
            // Si la clave no coincide
            if (!etPassAg.getText().toString().trim().trim().equals(oAgente.getClave().trim())) {
                cCampoMal = "1";
                cMensa = "Clave agente errónea";
            }
        }
        // Validación de clave vendedor
        // Si el campo de la clave de vendedor está visible
        if (etPassVen.getVisibility() == EditText.VISIBLE) {
            // Si la clave no coincide
            if (!etPassVen.getText().toString().trim().trim().equals(oVendedor.getClave().trim())) {
                // The vendor check runs after the agent check. When both keys are wrong, only the
                // vendor error is shown and focused.
                cCampoMal = "2";
                cMensa = "Clave vendedor errónea";
            }
        }
        // Si hay algún error se muestra
        if (!cCampoMal.equals("0")) {
            if(cCampoMal.equals("1")){
                DialogoAviso("Identificación Agente", cMensa, "", false, true, false);
                etPassAg.requestFocus();
            }
            if(cCampoMal.equals("2")){
                DialogoAviso("Identificación Vendedor", cMensa, "", false, true, false);
                etPassVen.requestFocus();
            }
        } else {
            // Cargamos Spinners
            // Spinner Agente
            oCombo = (Combo) spAge.getSelectedItem();
            String cAge = oCombo.getCod();
            // Spinner Centro si lo hay
            if(spCen.getVisibility() == Spinner.VISIBLE){
                oCombo = (Combo) spCen.getSelectedItem();
                cCen = oCombo.getCod();
            }
            // Spinner Sección si la hay
            if(spSecc.getVisibility() == Spinner.VISIBLE){
                oCombo = (Combo) spSecc.getSelectedItem();
                cSecc = oCombo.getCod();
            }
            // Spinner Vendedor
            oCombo = (Combo) spVen.getSelectedItem();
            String cVen = oCombo.getCod();
            // Grabar tabla GENERAL
            gestorGEN.GrabaAgeVen(cAge, cVen);

            // Grabar tabla AGENTES
            // ¿Hay Centros?
            if(plCen){
                gestorAGE.GrabaAgeCen(cAge, cCen);
            }
            // ¿Hay Seccciones?
            if(plSecc){
                gestorAGE.GrabaAgeSecc(cAge, cSecc);
            }
            // ¿Hay vehículo seleccionado?
            // Comprobamos si hay disponible vehículo
            if(oGeneral.getFun().trim().substring(17,18).equals("1")){
                oCombo = (Combo) spVehi.getSelectedItem();
                // "000" parses to 0, so choosing "No asignado" stores vehicle 0.
                int iVeh = Integer.parseInt(oCombo.getCod());
                gestorGEN.GrabaAgeVehi(iVeh);
            }

            Salida();
        }
    }

    /**
     * Función que rellena el combo de agentes con los datos existentes
     * @param iAgente   Código del agente seleccionado si lo hubiere
     */
    private void CargaSpAGE(int iAgente) {
        int iPos, iPosSpinner;
        iPos = 0;
        iPosSpinner = 0;
        try {
            ArrayList<Combo> arrAge = new ArrayList<Combo>();
            String cQuery = "SELECT AGENTES.fiAgeCod, AGENTES.fcAgeNom FROM " +
                    "AGENTES WHERE AGENTES.fcAgeCat = '2' ORDER BY " +
                    "AGENTES.fiAgeCod";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Si es el agente seleccionado
                    if (iAgente == rdr1.getInt(0)) {
                        // This combo has no "No asignado" entry, so positions match the row order
                        // directly. If iAgente is not found, the first agent is preselected.
                        iPosSpinner = iPos;
                    }
                    // Codes are zero-padded to three digits, for example 7 becomes "007". This
                    // matches the "000" used for unassigned entries, and StringToInteger turns the
                    // code back into 7.
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    String cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo != null) {
                        arrAge.add(oCombo);
                    }
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            ComboAdapter adap = new ComboAdapter(this, arrAge);
            spAge.setAdapter(adap);
            spAge.setSelection(iPosSpinner);

        } catch (Exception e) {
            DialogoAviso("Identificación Agente", "Error cargando agentes",
                    e.getMessage(), false, true, true);
        }
    }

    /**
     * Función que rellena el combo de vendedores con los datos existentes
     * @param iVendedor Código del vendedor seleccionado si lo hubiere
     */
    private void CargaSpVEN(int iVendedor) {
        int iPos, iPosSpinner;
        iPos = 0;
        iPosSpinner = 0;
        try {
            ArrayList<Combo> arrVen = new ArrayList<Combo>();
            String cQuery = "SELECT AGENTES.fiAgeCod, AGENTES.fcAgeNom FROM " +
                    "AGENTES WHERE AGENTES.fcAgeCat = '3' ORDER BY " +
                    "AGENTES.fiAgeCod";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            // Añadimos el no asignado
            oCombo = new Combo("000", "No asignado");
            arrVen.add(oCombo);
            // Position 0 holds the "000" / "No asignado" entry, so database rows start at position
            // 1. For example, with vendors 5 and 12 and iVendedor = 12, the preselected position
            // is 2. If no code matches, "No asignado" stays selected.
            iPos++;
            if (rdr1.moveToFirst()) {
                do {
                    // Si es el vendedor seleccionado
                    if (iVendedor == rdr1.getInt(0)) {
                        iPosSpinner = iPos;
                    }
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1));
                    arrVen.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            ComboAdapter adap = new ComboAdapter(this, arrVen);
            spVen.setAdapter(adap);
            spVen.setSelection(iPosSpinner);

        } catch (Exception e) {
            DialogoAviso("Identificación Agente", "Error cargando vendedores",
                    e.getMessage(), false, true, true);
        }
    }

    /**
     * Función que rellena el combo de centros con los datos existentes
     * @param iCentro   Código del centro seleccionado si lo hubiere
     */
    private void CargaSpCEN(int iCentro) {
        int iPos, iPosSpinner;
        iPos = 0;
        iPosSpinner = 0;
        try {
            ArrayList<Combo> arrCen = new ArrayList<Combo>();
            String cQuery = "SELECT CENTROS.fiCenCentro, CENTROS.fcCenDenominacion FROM " +
                    "CENTROS ORDER BY " +
                    "CENTROS.fiCenCentro";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            // Añadimos el no asignado
            oCombo = new Combo("000", "No asignado");
            iPos++;
            arrCen.add(oCombo);
            if (rdr1.moveToFirst()) {
                do {
                    // Si es el centro seleccionado
                    if (iCentro == rdr1.getInt(0)) {
                        iPosSpinner = iPos;
                    }
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1));
                    arrCen.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            ComboAdapter adap = new ComboAdapter(this, arrCen);
            spCen.setAdapter(adap);
            spCen.setSelection(iPosSpinner);

        } catch (Exception e) {
            DialogoAviso("Identificación Agente", "Error cargando centros",
                    e.getMessage(), false, true, true);
        }
    }

    /**
     * Función que rellena el combo de secciones con los datos existentes
     * @param iSeccion  Código de la sección seleccionada si la hubiere
     */
    private void CargaSpSECC(int iSeccion) {
        int iPos, iPosSpinner;
        iPos = 0;
        iPosSpinner = 0;
        try {
            ArrayList<Combo> arrSecc = new ArrayList<Combo>();
            String cQuery = "SELECT SECCIONES.fiSecCodigo, SECCIONES.fcSecDescripcion FROM " +
                    "SECCIONES ORDER BY " +
                    "SECCIONES.fiSecCodigo";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            // Añadimos el no asignado
            oCombo = new Combo("000", "No asignado");
            iPos++;
            arrSecc.add(oCombo);
            if (rdr1.moveToFirst()) {
                do {
                    // Si es la sección seleccionada
                    if (iSeccion == rdr1.getInt(0)) {
                        iPosSpinner = iPos;
                    }
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1));
                    arrSecc.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            ComboAdapter adap = new ComboAdapter(this, arrSecc);
            spSecc.setAdapter(adap);
            spSecc.setSelection(iPosSpinner);

        } catch (Exception e) {
            DialogoAviso("Identificación Agente", "Error cargando secciones",
                    e.getMessage(), false, true, true);
        }
    }

    /**
     * Función que rellena el combo de vehículos
     */
    private void CargaSpVehi(){
        int iPos, iPosSpinner;
        iPos = 0;
        iPosSpinner = 0;
        try {
            ArrayList<Combo> arrVen = new ArrayList<Combo>();
            // With SELECT *, column 0 is taken as the vehicle code and column 1 as its name.
            // Reordering the table's columns changes what is shown. There is no ORDER BY, so rows
            // appear in the order SQLite returns them.
            String cQuery = "SELECT * FROM VEHICU";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            // Añadimos el no asignado
            oCombo = new Combo("000", "No asignado");
            arrVen.add(oCombo);
            iPos++;
            if (rdr1.moveToFirst()) {
                do {
                    // Si es el vehículo seleccionado
                    if (oGeneral.getVeh() == rdr1.getInt(0)) {
                        iPosSpinner = iPos;
                    }
                    String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    oCombo = new Combo(cCod, rdr1.getString(1));
                    arrVen.add(oCombo);
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            ComboAdapter adap = new ComboAdapter(this, arrVen);
            spVehi.setAdapter(adap);
            spVehi.setSelection(iPosSpinner);

        } catch (Exception e) {
            DialogoAviso("Identificación Agente", "Error cargando vendedores",
                    e.getMessage(), false, true, true);
        }
    }

    /**
     * Both managers share the single db handle opened by AbrirBD, so this must run after it and
     * before CargaGenerales.
     */
    private void CargaGestores(){
        try{
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Función que abre la BBDD
     * @return True si se ha podido abrir - False si no se ha abierto
     */
    public boolean AbrirBD(){
        try{
            myBDAdapter = new GestorBD(this);
            // Opening with getWritableDatabase lets the helper create or upgrade the database. Any
            // failure shows a toast and returns false, so onCreate stops.
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch(Exception e){
            Toast toast1 = Toast.makeText(this,
                    e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Función que carga las generales de la BBDD a un objeto clase General
     * @return  True si se ha cargado sin errores, false si hay errores
     */
    private boolean CargaGenerales(){
        try{
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }
        catch(Exception e){
            Toast toast1 = Toast.makeText(this,
                    e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Función que carga los datos del agente en la clase Agente
     * @return  True si se ha cargado sin errores, false si hay errores
     */
    private boolean CargaAgente(){
        try{
            // A null agent is reported as false without a message, unlike a read exception.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                return true;
            } else {
                return false;
            }
        }
        catch(Exception e){
            Toast toast1 = Toast.makeText(this,
                    e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Función que carga lod datos del vendedor en la clase Agente
     * @return  True si se ha cargado sin errores , false si hay errores
     */
    private boolean CargaVendedor(){
        try{
            oVendedor = gestorAGE.leeAgente(oGeneral.getVen());
            if (oVendedor != null) {
                return true;
            } else {
                return false;
            }
        }
        catch(Exception e){
            Toast toast1 = Toast.makeText(this,
                    e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Procedimiento que cierra la base de datos y el formulario
     */
    private void Salida(){
        // Cerrar la BBDD
        if (db != null) {
            // The shared db handle is closed before finishing, so the managers must not be used
            // after Salida.
            db.close();
        }
        // Cerrar el formulario
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cerrar la BBDD si sigue abierta
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Función para convertir un string en número entero.
     *
     * @param cValor    Cadena a convertir.
     * @return La cadena convertida a entero, o 0 si no es válida.
     */
    private int StringToInteger(String cValor) {
        try {
            // Commas are turned into dots, so a value like "1,5" becomes "1.5", which parseInt
            // rejects. Anything that is not a whole number returns 0, which callers treat as
            // "none".
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //================================================================================================
    // Generación de Dialogs
    public void Aviso(String cMensaje){
        // Aviso al usuario
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Distribuidora)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        // The dialog cannot be cancelled with Back, so "Aceptar" is the only way to close it.
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog11 = builder.create();
        dialog11.show();
    }

    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo,
                             final boolean lParada, final boolean lSalida){
        // plYaDialog is true while a dialog is open and is cleared by whichever button closes it.
        plYaDialog = true;
        // Si tiene "si" y "no"
        if (lYesNo || lParada) {
            // Handler que corta el Looper al pulsar un botón
            handler = new Handler(new Handler.Callback() {

                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        // Se formatea la pantalla y se muestra.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btNo.setBackgroundResource(R.drawable.degradado_rojoboton);
        btSi.setBackgroundResource(R.drawable.degradado_rojoboton);
        btAceptar.setBackgroundResource(R.drawable.degradado_rojoboton);
        LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
        linearLayout2.setBackgroundResource(R.drawable.degradado_rojo);
        if (!lYesNo) {
            lybtYN.setVisibility(LinearLayout.GONE);
            lybtAcep.setVisibility(LinearLayout.VISIBLE);
        } else {
            lybtYN.setVisibility(LinearLayout.VISIBLE);
            lybtAcep.setVisibility(LinearLayout.GONE);
        }

        // Control de botones no, si y aceptar
        //no
        btNo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                plResul = false;
                plYaDialog = false;
                // plResul must be set before this message is queued. The throw that ends the wait
                // fires when the loop processes the message, after dismiss() has already run. The
                // caller then reads plResul.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //si
        btSi.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                plResul = true;
                plYaDialog = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        //aceptar
        btAceptar.setOnClickListener(new View.OnClickListener() {
            // With lParada, Aceptar sends a message to the handler to end the nested Looper.loop.
            // With lSalida it also closes the screen through Salida.
            public void onClick(View v) {
                plYaDialog = false;
                if (lParada) {
                    handler.sendMessage(handler.obtainMessage());
                }
                customDialog.dismiss();
                if (lSalida) {
                    Salida();
                }

            }
        });
        customDialog.show();
        // Se para el proceso
        if (lParada) {
            // Paramos la ejecución y esperamos.
            try {
                // This nested Looper.loop keeps dispatching UI events while the caller stays
                // blocked here. The loop only ends when the handler's RuntimeException unwinds it,
                // and this empty catch absorbs that exception. After that, control returns to the
                // caller with plResul already set. The "Sí", "No" and "Aceptar" buttons send that
                // message.
                Looper.loop();
            } catch (RuntimeException e) {
            }
        }
    }
}
