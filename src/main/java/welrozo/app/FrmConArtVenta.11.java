package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.General;

public class FrmConArtVenta extends Activity {

    private GestorGeneral gestorGEN;          // maestro de General
    private GestorAgente gestorAGE;           // maestro del Agente
    private EditText etbusqueda;
    private SQLiteDatabase db;

    private RadioButton rbcontiene;
    private RadioButton rbempieza;

    private boolean plShRecordar;
    private boolean plExi;                  /* Si se busca por existencias */
    private int piTabNego;                  /* Negociados o no */
    private int piTabDestaNeg;              /* Negociados o no */
    private int piFabricante;               /* Fabricante para filtrar */
    private String cbusqueda;               /* Variable para saber que es lo que se ha buscado */
    private Boolean plEdittext = false;
    private boolean plPrimera = true;
    private General oGeneral;
    private Agente oAgente;

    public void Aviso(String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Distribuciones Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);                /* Se tiene que pulsar el botón */
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Convierte un string a entero
     * @return entero, 0 si se produce algún error al hacer el cast
     * */
    private int StringToInteger(String cValor){
        try {
            // A comma becomes a dot, but parseInt takes no decimal point, so "1,5" gives 0 just
            // like "abc". Surrounding spaces are ignored: " 12 " gives 12.
            int iRes= Integer.parseInt(cValor.trim().replace(",","."));
            return iRes;
        }catch(NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Carga los generales
     * */
    private boolean CargaGenerales(){
        try{
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }catch(Exception e){
            Toast.makeText(this, "CargaGenerales() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Carga el agente
     * */
    private boolean CargaAgente(){
        try{
            // CargaGenerales must run first. If oGeneral is still null, the exception is caught
            // here and false is returned.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            // A missing agent counts as a failure even when the read itself succeeds.
            return (oAgente!=null);
        }catch(Exception e){
            Toast.makeText(this, "CargaAgente() "+e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Crea los gestores
     * */
    private void CargaGestores(){
        try{
            // db must already be open. If this fails, the managers stay null and the Carga methods
            // report the error through their own catch.
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
        }catch(Exception e){
            Toast.makeText(this, "CargaGestores()"+e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Primera búsqueda
     * */
    private void PrimeraCarga(){
        // The flags are reset before every query so that this search is treated as a first load.
        plEdittext = false;
        plPrimera = true;
        if (plShRecordar)  guardarRecordar(etbusqueda.getText().toString());
        // If neither radio button is checked, no query runs, but the keyboard is still hidden.
        if (rbcontiene.isChecked()) {
            if (plExi) {        // Si solo busca en existencias
                // The plain query runs only when piTabNego is 0 and piTabDestaNeg is not 1.
                // Otherwise Negociados gets the contains/starts-with pair.
                if (piTabNego==0 && piTabDestaNeg!=1)  consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");// La consulta
                else {
                    Negociados(plExi, true, false);
                }
            }else {
                if (piTabNego==0 && piTabDestaNeg!=1){
                    // A piFabricante of -1 means there is no manufacturer filter.
                    if (piFabricante==-1) consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");// La consulta
                    else consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");// La consulta
                }
                else {
                    Negociados(plExi, true, false);
                }
            }
        }else if (rbempieza.isChecked()){
            if (plExi) { // Si solo busca en existencias
                if (piTabNego==0 && piTabDestaNeg!=1) consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");// La consulta
                else Negociados(plExi, false, true);
            }else {
                if (piTabNego==0 && piTabDestaNeg!=1){
                    if (piFabricante==-1) consultaEmpieza(etbusqueda.getText().toString(), cbusqueda,"");// La consulta
                    else consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");// La consulta
                }
                else{
                    Negociados(plExi, false, true);
                }
            }
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is only hidden when the service
        // exists.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
        }
        Oculta(false);
    }

}
