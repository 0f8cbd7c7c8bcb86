/*
 * Screen that lists the classes linked to one client and the classes still available to add, and
 * links a picked class to the client through a web service. onCreate opens the database, builds
 * the service URL from preferences, creates the two data managers, reads the client named by the
 * Intent extras and fills the client list. Tapping either header expands that list and collapses
 * the other. Each expand rebuilds its adapter and clears the selection. Accepting a row shows a
 * blocking progress dialog and calls WSClasesCliente; its callback writes the link locally on
 * success and shows a notice dialog either way.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.WeService.WSClasesCliente;
import welrozo.adapters.ClasesCliAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorClases;
import welrozo.bbdd.GestorCliente;
import welrozo.beans.Clases;
import welrozo.beans.Cliente;

/**
 * Implements WSClasesCliente.AsyncResponse so that the service reports its result back through
 * FinalCorrectoAgregarClase or FinalErrorAgregarClase.
 */
public class FrmClasesCli extends Activity implements WSClasesCliente.AsyncResponse {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;

    /**
     * Only set in Yes/No mode of DialogoAviso; its callback throws to leave the nested
     * Looper.loop.
     */
    private Handler handler;
    /**
     * True while a DialogoAviso dialog is open; the button handlers set it back to false.
     */
    private boolean plYaDialog;
    /**
     * Answer of the last Yes/No dialog: true for Si, false for No.
     */
    private boolean plResul;
    private Dialog customDialog;

    private GestorClases gesCla;
    private GestorCliente gesCli;


    private LinearLayout lyClasesCli;
    private TextView tvTitulo;
    private ImageView ivOpcion;
    private ImageView ivOpcion2;
    private LinearLayout lyClasesDisp;

    private Bundle poBundle;// pasar datos de la seleccion anterior
    private String pcCodigo;
    private int piDE;
    private Cliente poCliente;
    /**
     * Shared between the accept button, CargaClasesCLI and FinalCorrectoAgregarClase; the success
     * callback links whatever class this holds when the callback runs.
     */
    private Clases poClase;

    private Button btnAceptar;
    private Button btnSalir;

    private ListView lvClases;
    private ListView lvClasesDisp;

    /**
     * After CargaClasesDisponibles this holds exactly the rows shown in the available list, so
     * piSeleccionado indexes into it.
     */
    private ArrayList<Clases> alClases;
    private ArrayList<Clases> alClasesCli;
    private String pcClasesCLI;

    private ClasesCliAdapter oClasesAdapter;
    /**
     * -1 means no row of the available list is selected; the accept button is only visible when
     * this is a valid row index.
     */
    private int piSeleccionado = -1;
    /**
     * Row view last highlighted, restored to the normal colour when another row is picked.
     */
    private View vAnterior;

    private ProgressDialog progressAgregaClase;
    /**
     * Filled by leeParametros before any web service call is made.
     */
    private String pcURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_clases_cli);

        progressAgregaClase = new ProgressDialog(FrmClasesCli.this);

        ivOpcion = (ImageView) findViewById(R.id.ivOpcion);
        ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista));
        ivOpcion2 = (ImageView) findViewById(R.id.ivOpcion2);
        ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));

        tvTitulo = (TextView) findViewById(R.id.tvTitulo);

        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // piSeleccionado is a valid index here because the button only becomes visible
                // after onItemClick sets it.
                poClase = alClases.get(piSeleccionado);
                AgregarClase();
            }
        });

        btnAceptar.setVisibility(View.GONE);

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title text serves as the screen state: on the client classes view the button
                // closes the screen, otherwise it restores that view and drops the selection.
                if (tvTitulo.getText().toString().equals("CLASES CLIENTES")) {
                    finish();} else
                {
                    CargaClasesCLI();
                    tvTitulo.setText("CLASES CLIENTES");
                    btnAceptar.setVisibility(View.GONE);
                    piSeleccionado= -1;
                }
            }
        });

        lvClases = (ListView) findViewById(R.id.lvClases);

        lyClasesCli = (LinearLayout) findViewById(R.id.lyAbrirClases);
        lyClasesCli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding reloads the client classes so the list reflects any class added since
                // it was last shown.
                if (lvClases.getVisibility() == View.VISIBLE) {
                    ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClases.setVisibility(View.GONE);
                } else {
                    CargaClasesCLI();
                    ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista));
                    lvClases.setVisibility(View.VISIBLE);
                }
                if (lyClasesDisp.getVisibility() == View.VISIBLE) {
                    ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClasesDisp.setVisibility(View.GONE);
                }

                // Both lists rebuild their adapters on expand, so any earlier row index is
                // meaningless and the selection is cleared.
                piSeleccionado= -1;
                btnAceptar.setVisibility(View.GONE);
            }
        });

        lyClasesDisp = (LinearLayout) findViewById(R.id.lyAbrirClasesDisp);
        lyClasesDisp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lvClasesDisp.getVisibility() == View.VISIBLE) {
                    ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClasesDisp.setVisibility(View.GONE);
                } else {
                    // Reloading also recomputes alClases, which the accept button reads by index.
                    CargaClasesDisponibles();
                    ivOpcion2.setImageDrawable(getDrawable(R.drawable.icono_lista));
                    lvClasesDisp.setVisibility(View.VISIBLE);
                }
                if (lyClasesCli.getVisibility() == View.VISIBLE) {
                    ivOpcion.setImageDrawable(getDrawable(R.drawable.icono_lista_abajo));
                    lvClases.setVisibility(View.GONE);
                }

                piSeleccionado= -1;
                btnAceptar.setVisibility(View.GONE);
            }
        });

        lvClasesDisp = (ListView) findViewById(R.id.lvClasesDisp);

        lvClasesDisp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // On the first pick there is no earlier row to restore; on later picks the
                // previous row goes back to the normal colour before the new one is highlighted.
                if (piSeleccionado == -1)
                {
                    view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    vAnterior = view;
                } else {
                    vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                    vAnterior = view;
                    view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                }

                piSeleccionado = i;
                btnAceptar.setVisibility(View.VISIBLE);
            }
        });

        // The caller must pass the client code under "codigo" and its delegation under
        // "delegacion".
        poBundle = getIntent().getExtras();
        pcCodigo = poBundle.getString("codigo");
        piDE = poBundle.getInt("delegacion");

        // Order matters: the managers need the open db, leeCliente needs gesCli, and
        // CargaClasesCLI needs poCliente. If the database fails to open, nothing is loaded.
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            // With no matching client there is nothing to show, so the screen closes at once.
            if (!leeCliente(pcCodigo, String.valueOf(piDE))) {
                finish();
                return;
            }
            CargaClasesCLI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Gets the client's classes from gesCli as one semicolon-separated string and reads each code
     * through gesCla. For example, "A;B" gives two Clases. An empty string is skipped because
     * splitting it would give one empty code. This also overwrites poClase with the last class
     * read.
     */
    private void CargaClasesCLI() {
        alClasesCli = new ArrayList<Clases>();

        pcClasesCLI = gesCli.ClasesCliStringBuscar(gesCli.ClasesCliente(poCliente.getCodigo(), poCliente.getDE()));

        if (!"".equals(pcClasesCLI)) {
            String[] aClases;
            aClases = pcClasesCLI.split(";");

            for (String cClase : aClases) {
                poClase = gesCla.leeClaseCli(cClase);
                alClasesCli.add(poClase);
            }
        }

        oClasesAdapter = new ClasesCliAdapter(FrmClasesCli.this, alClasesCli);
        lvClases.setAdapter(oClasesAdapter);
    }

    /**
     * Opens a writable database held for the whole screen and closed in onDestroy; on failure it
     * shows the exception message and returns false.
     */
    public boolean AbrirBD()
    {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmClasesCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean leeCliente(String cCodigo, String cDE) {

        try {

            poCliente = gesCli.leeCliente(cCodigo, cDE);
            // A null result means no client exists for that code and delegation, which the caller
            // treats as failure.
            return poCliente != null;
        } catch (Exception e) {
            Toast.makeText(FrmClasesCli.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaGestores() {
        gesCli = new GestorCliente(db);
        gesCla = new GestorClases(db);
    }

    /**
     * Keeps each catalog class whose trimmed code matches no client class, ignoring case. For
     * example, with catalog A, B, C and client B: A mismatches, so it is kept. B matches, so the
     * inner loop ends with the flag false. C is kept. The result is A and C. Relies on
     * CargaClasesCLI having filled alClasesCli first.
     */
    private void CargaClasesDisponibles() {
        boolean lDisponible = false;
        ArrayList<Clases> alClasesDisponibles = new ArrayList<Clases>();

        alClases = gesCla.leerClases();

        // A client with no classes makes the whole catalog available. This branch also guarantees
        // the inner loop runs at least once, so lDisponible is always set for each class before it
        // is tested.
        if (alClasesCli.size() == 0) {
            alClasesDisponibles = alClases;
        } else {
            for (int i = 0; i < alClases.size(); i++) {
                for (int j = 0; j < alClasesCli.size(); j++) {

                    if (!alClases.get(i).getcClaClase().trim().equalsIgnoreCase(alClasesCli.get(j).getcClaClase().trim())) {
                        lDisponible = true;
                    } else {
                        lDisponible = false;
                        j = alClasesCli.size();
                    }
                }

                if (lDisponible) alClasesDisponibles.add(alClases.get(i));
            }
        }

        // la seleccion de la lista se resuelve sobre las clases mostradas
        alClases = alClasesDisponibles;
        oClasesAdapter = new ClasesCliAdapter(FrmClasesCli.this, alClasesDisponibles);
        lvClasesDisp.setAdapter(oClasesAdapter);
    }

    @Override
    public void FinalCorrectoAgregarClase(String cCodigoCli) {
        progressAgregaClase.dismiss();
        gesCla.AgregarClaseCliente(poClase, pcCodigo, piDE);
        DialogoAviso("Agregar Clase", cCodigoCli, "", false);
    }

    @Override
    public void FinalErrorAgregarClase(String cMEnsaje) {
        progressAgregaClase.dismiss();
        DialogoAviso("Agregar Clase", cMEnsaje, "", false);
    }

    private void AgregarClase() {

        // Dismisses a dialog that is still showing so its title and message can be reset before it
        // is shown again.
        if (progressAgregaClase.isShowing()) {

            progressAgregaClase.dismiss();
        }

        progressAgregaClase.setTitle("Agregando clase a cliente....");
        progressAgregaClase.setMessage("Por favor espere.......");
        // Not cancelable, so the user cannot act on the screen until a service callback dismisses
        // it.
        progressAgregaClase.setCancelable(false);
        progressAgregaClase.setIndeterminate(true);
        progressAgregaClase.show();


        // FrmStart.cshEmpresa and cshDelegacion must hold numeric strings, otherwise
        // Integer.parseInt throws NumberFormatException.
        WSClasesCliente wsRD = new WSClasesCliente(pcURL, FrmClasesCli.this, Integer.parseInt(FrmStart.cshEmpresa)
                , Integer.parseInt(FrmStart.cshDelegacion), "CLI", pcCodigo, piDE, poClase.getcClaClase());
        // Routes the service result back to this activity's callbacks.
        wsRD.respuestaWS = FrmClasesCli.this;
        wsRD.execute();
    }

    /**
     * Shows a shared dialog layout in one of two modes. With lYesNo true, the Si/No buttons show
     * and the call blocks in a nested message loop until one is pressed, leaving the answer in
     * plResul. With lYesNo false, only Aceptar shows and the call returns at once.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        plYaDialog = true;

        // Only one notice dialog exists at a time; an earlier one is closed before a new one is
        // built.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        try {
            if (lYesNo) {
                // Throwing from the callback is how the nested Looper.loop below is left: the
                // Si/No handlers post a message, the exception escapes the loop and is caught
                // there.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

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

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button btninfo = (Button) customDialog.findViewById(R.id.btnInfo);
            btninfo.setVisibility(View.GONE);

            customDialog.findViewById(R.id.btNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            customDialog.findViewById(R.id.btSi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    plYaDialog = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();

                }
            });

            // Accepting reloads the client classes and clicks the client header, which toggles
            // that list open or closed.
            customDialog.findViewById(R.id.btAceptar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plYaDialog = false;
                    CargaClasesCLI();
                    lyClasesCli.performClick();
                    customDialog.dismiss();
                }
            });

            customDialog.show();

            // Looper.loop processes messages on this thread, so the UI stays live while the caller
            // waits for the Yes/No answer.
            if (lYesNo) {
                try {
                    Looper.loop();
                } catch (RuntimeException e) {
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog.dismiss();
        }

    }

    public void leeParametros()
    {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcURL = "http://" + prefe.getString("externa","") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }
}
