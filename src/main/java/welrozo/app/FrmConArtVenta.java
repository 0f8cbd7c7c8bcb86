/*
 * Runs the article search screen for sales documents. It reads its settings from the launching
 * Intent and shared preferences, opens the local SQLite database and lists rows of ARTICULOS whose
 * search column contains the typed text or starts with it. Each trigger (search button, Enter key,
 * both spinners, radio group, lock button) picks one of six query methods, or Negociados, which
 * walks the negotiation and featured-table lines and reruns a query per level with an extra join,
 * appending to Lista_articulo while plNegociados is set. Rows of the first load are also kept in
 * Lista_articuloPrime, which the text watcher filters in memory as the user types. A tap on a row
 * returns its code, presentation and description to the caller through setResult and closes the
 * screen; a pick made in the catalogue screen comes back through shared preferences.
 */
package welrozo.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import java.util.Arrays;
import java.util.Collections;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.Toast;
import java.util.Locale;
import welrozo.beans.MdShared;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * All search state lives in instance fields. The query methods read the spinners, radio buttons
 * and flags directly instead of taking them as arguments, so a trigger only decides which query to
 * run and what negotiation join text to pass.
 */
public class FrmConArtVenta extends Activity {
    /**
     * Cursor of the most recent query. Each query method assigns it, walks it once with
     * moveToFirst/moveToNext and closes it before building the adapter, so it is never carried
     * from one call to the next.
     */
    private Cursor crART;
    /**
     * Writable handle opened by AbrirBD from the GestorBD helper and closed, with the helper, in
     * Salida and onDestroy. The query methods, TestExistencias and Negociados use it directly, so
     * it must be open before the first search; onCreate calls AbrirBD before any of them.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    // maestro de General
    private GestorGeneral gestorGEN;
    // maestro del Agente
    private GestorAgente gestorAGE;
    //Fabricante
    /* Fabricante para filtrar */
    private int piFabricante;
    //Negociados
    /**
     * Static reference to the open screen, assigned in onCreate.
     */
    // Guardamos la referencia al activity
    public  static Activity Consulta;
    /**
     * When true, the query methods append to Lista_articulo instead of clearing it first.
     * Negociados sets it on every line of level 2 to 8 so that the rows of successive levels pile
     * up in one list, and sets it back to false after its loops.
     */
    private boolean  plNegociados=false;
    private ListView lvArt;
    /**
     * Adapter last placed on lvArt. It is replaced on every query and on every text change and is
     * never updated in place.
     */
    private ArtListAdapter adapter;
    // Tabla de Negociados
    /* Negociados o no */
    private int  piTabNego;
    // Tabla destaca
    private int  piTabDesta;
    // Tabla destaca negociados
    /* Negociados o no */
    private int  piTabDestaNeg;
    //Memoria parametros
    // Tipo de documento desde donde se ejecuta la screen
    private String pcDocDoc;
    // Agente para las Variables globales
    private String pcAgeVAR;
    /**
     * Offer-line key read at fixed positions: characters 19 to 41 hold the division, family,
     * subfamily, group, section, manufacturer and brand filters and characters 85 to 90 a class
     * prefix, so it needs at least 90 characters whenever plLinOfe and plSiFiltro are set and it
     * is not blank.
     */
    private String pcClave;
    // Proveedor
    private String pcProvNE;
    //Filtros
    private String pcOrden;
    // Codigo original de las presentaciones
    private String pcArtiPress;
    /**
     * Last search text, read by leerRecordar from the preference ultinom; onCreate puts it into
     * the search box when plShRecordar is set.
     */
    private String pcRecordar;
    /**
     * Offer filter flag taken from the extras; only the value "2" after trimming starts plSiFiltro
     * as true.
     */
    private String pcFiltroOFe;
    // Decimales de la cantidad
    private int piDeciCan;
    /**
     * Rows of the last query, or of all levels together while Negociados runs. It backs the
     * adapter that each query method puts on lvArt.
     */
    private ArrayList<Articulo> Lista_articulo=new ArrayList<>();
    /**
     * Result of the text watcher: rebuilt from Lista_articuloPrime on every edit, sorted, then
     * shown through listviewnew.
     */
    private ArrayList<Articulo> Lista_articulo2=new ArrayList<>();
    //Array Orden
    private String Orden[]={"Descripcion","Codigo","Familia"};
    /**
     * Entries of the sort spinner. The strings Descripcion, Codigo and Familia are compared
     * literally in each query method and in the text watcher, so renaming one here removes that
     * sort from all of them.
     */
    private ArrayList<String> ArrOrden=new ArrayList<>();
    private ArrayAdapter<String> OrdenAdapter;
    //Array Estado cliente
    private String Estado[]={"Todos","Activos","Inactivos"};
    private ArrayList<String> ArrEstado=new ArrayList<>();
    private ArrayAdapter<String> EstadoAdapter;
    //Enviar
    private int piTipoPrE;//Tipo de precio enviar
    //Resumen
    private boolean plShResum;
    //Variables especificas
    private boolean plShDesArt;
    private boolean plShCodArt;
    private boolean plShFam;
    /**
     * Copied from FrmStart.lshRecordar. When set, the box text is saved under ultinom before each
     * search and on each pick, and restored when the screen opens.
     */
    private boolean plShRecordar;
    /**
     * Loaded from the preference comienza by leerShared; true starts the screen in starts-with
     * mode, false in contains mode.
     */
    private boolean plShComienza;
    private boolean plCata;
    /* Si se busca por existencias */
    private boolean plExi;
    //Logistica
    private Spinner spBusArt;
    private RadioGroup RG;
    private RadioButton rbcontiene;
    private RadioButton rbempieza;
    private EditText etbusqueda;
    /**
     * Panel with the search controls. Oculta(true) hides it after a query so the list has the
     * room, and the Ver button brings it back.
     */
    private LinearLayout lyBus;
    /**
     * Preference simple, passed unchanged into every Articulo the queries build.
     */
    private boolean plSimple;
    private Button  btCod;
    private Button  btDes;
    private Button  btFam;
    /**
     * Made visible and checked only when a negotiation table is set (piTabNego not 0) or the
     * featured table applies (piTabDestaNeg equal to 1); otherwise it is hidden.
     */
    private RadioButton  rbnegociados;
    /**
     * Set in onCreate when the character at index 31 of the agent's VAR string is "1", and passed
     * to every ArtListAdapter built here.
     */
    private boolean plExiAviso=false;
    //boton de busqueda
    private Button btnbuscar;
    /* Variable para saber que es lo que se ha buscado */
    private String cbusqueda;
    //Variables para ver artículo o filtros
    private Button btnVer;
    /**
     * Opens the catalogue screen; onCreate hides it on offer lines.
     */
    private Button btnFiltros;
    /**
     * Lock button that toggles plSiFiltro and reruns the search. onCreate sets it to GONE whether
     * or not plLinOfe is set.
     */
    private Button btnFiltroOFE;
    private Button btnCancelar;
    //Warning
    private int icodResp=1;
    /**
     * Guards the sort spinner listener. It is false until the first selection callback, which a
     * Spinner delivers once after it is laid out with its adapter, so that callback does not run
     * an extra query; lspinnerEs does the same for the state spinner.
     */
    private Boolean lspinner;
    private Boolean lspinnerEs;
    /**
     * When false, the contains and starts-with queries (not the manufacturer variants) call
     * Oculta(true) to collapse the search panel. The triggers in this class set it to false before
     * they search.
     */
    private Boolean plEdittext=false;
    //Array especiales
    private ArrayList<Articulo> Lista_articuloPrime=new ArrayList<>();
    /**
     * Text of the last query built by the query methods. TestExistencias and Negociados declare
     * local variables with the same name and leave this field alone.
     */
    private String cQuery;//Query por las que sabras los articulos prime
    //Variables para oferta
    private boolean plLinOfe=false;
    /**
     * When true on an offer line with a non-blank pcClave, the queries add the classification
     * filters read from pcClave, and the first empty search switches the state filter to Activos.
     */
    private boolean plSiFiltro=false;
    /**
     * No access modifier, so other classes in welrozo.app can read and change it.
     */
    int textlength=0;
    //primera vez o cuando se sale y se vuelve a entrar en articulos
    private boolean plPrimera=true;
    /**
     * Set the first time a query forces the state spinner to Activos, so that forcing happens once
     * per screen and the user can choose another state afterwards.
     */
    private boolean plModificado=false;

    /**
     * Agent read by CargaAgente for the agent code of the general data; its VAR string decides
     * plExiAviso.
     */
    private Agente oAgente;
    private General oGeneral;
    private Articulo oArticulo;

    private Spinner spEstadoCli;

    /**
     * Configuration changes go to the base Activity; this screen adds no handling of its own.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }




    /**
     * Returns an instance made with the default constructor. The screen's inputs come only from
     * the Intent extras read in onCreate, and this method sets none.
     */
    public static FrmConArtVenta newInstance() {
        FrmConArtVenta fragment = new FrmConArtVenta();
        return fragment;
    }

    /**
     * Reads the extras, finds the widgets, fills the spinners, registers the listeners, opens the
     * database and runs the first search. Order matters: leerShared runs before the radio choice,
     * the remembered text is restored before the text watcher is added, the spinner guards are
     * reset before eventosEDIT registers listeners, and AbrirBD runs before any query. proveedor
     * and presentaciones are trimmed on every search, so they must be present; agevar, tipo, clave
     * and filtroOFE are read only in the branches that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras must not be null, since every input of the screen comes from it; getInt gives
        // 0 and getBoolean false for absent keys, except fabricante, which defaults to -1.
        Bundle bundle = this.getIntent().getExtras();
        pcProvNE = bundle.getString("proveedor");
        pcAgeVAR = bundle.getString("agevar");
        pcDocDoc = bundle.getString("tipo");
        piDeciCan = bundle.getInt("decican");
        pcArtiPress = bundle.getString("presentaciones");
        piTabNego = bundle.getInt("Tabnego");
        piTabDesta = bundle.getInt("TabDesta");
        piTabDestaNeg = bundle.getInt("TabDestaNeg");
        plLinOfe = bundle.getBoolean("LinOfe");
        piTipoPrE = bundle.getInt("prETipo");
        pcClave = bundle.getString("clave");
        pcFiltroOFe = bundle.getString("filtroOFE");
        // -1 means no manufacturer filter. Any other value sends contains and starts-with searches
        // without a negotiation table to the Fab variants, which add fiArtFab = piFabricante.
        piFabricante = bundle.getInt("fabricante", -1);

        // Control de existencias en pedidos sin fabricante
        if (piFabricante == -1 && pcAgeVAR.substring(12, 13).trim().equals("1") && pcDocDoc.trim().equals("Pedido")) {
            // Stock mode starts only with no manufacturer, the character at index 12 of pcAgeVAR
            // equal to "1" and a document type that trims to Pedido; this needs pcAgeVAR to hold
            // at least 13 characters. TestExistencias may still turn the mode off.
            plExi = true;
        }

        setContentView(R.layout.pantalla_consultart);
        setTitle("Buscar Articulo");
        // Default options are copied from static fields of FrmStart.
        plShDesArt = FrmStart.lshDescripcion;
        Consulta = this;
        plShCodArt = FrmStart.lshCodigo;
        plShFam = FrmStart.lshFamilia;
        plShResum = FrmStart.lshResumida;
        plShRecordar = FrmStart.lshRecordar;
        lyBus = (LinearLayout) findViewById(R.id.lyBus);
        etbusqueda = (EditText) findViewById(R.id.etbusqueda);
        lvArt = (ListView) findViewById(R.id.lvart);
        rbcontiene = (RadioButton) findViewById(R.id.rbContiene);
        rbempieza = (RadioButton) findViewById(R.id.rbEmpieza);
        btnbuscar = (Button) findViewById(R.id.btnBuscarArt);
        btnCancelar = (Button) findViewById(R.id.btnCancelarLP);
        btnVer = (Button) findViewById(R.id.btnVer);
        // The Ver button starts hidden. Oculta(true) shows it after a query, and tapping it
        // reopens the search panel.
        btnVer.setVisibility(View.GONE);
        btnFiltros = (Button) findViewById(R.id.button1);
        if (plLinOfe) {
            btnFiltros.setVisibility(View.GONE);
        }
        spBusArt = (Spinner) findViewById(R.id.spBusArt);
        spEstadoCli = (Spinner) findViewById(R.id.spEstado);
        btDes = (Button) findViewById(R.id.btDes);
        btCod = (Button) findViewById(R.id.btCod);
        btFam = (Button) findViewById(R.id.btFam);
        RG = (RadioGroup) findViewById(R.id.radioGroup1);

        rbnegociados = (RadioButton) findViewById(R.id.RbNegociados);
        if (piTabNego == 0 && piTabDestaNeg != 1) {
            rbnegociados.setVisibility(View.GONE);
        } else {
            rbnegociados.setVisibility(View.VISIBLE);
            rbnegociados.setChecked(true);
        }
        ArrOrden.addAll(Arrays.asList(Orden));
        OrdenAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrOrden);
        OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBusArt.setAdapter(OrdenAdapter);

        ArrEstado.addAll(Arrays.asList(Estado));
        EstadoAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrEstado);
        EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEstadoCli.setAdapter(EstadoAdapter);
        // For the licence code tested here the state filter starts on index 1, Activos. It runs
        // before eventosEDIT, and the first callback of this spinner is skipped by lspinnerEs, so
        // it starts no query of its own.
        if (FrmStart.cshLicencia.equals("BUR")) {
            spEstadoCli.setSelection(1);
        }

        btnFiltroOFE = (Button) findViewById(R.id.btnfiltro);


        // The lock button is hidden in both branches and only plSiFiltro differs. Outside offer
        // lines it is false; on offer lines it is true when pcFiltroOFe trims to "2", so " 2"
        // gives true and "1" gives false.
        if (!plLinOfe) {
            plSiFiltro = false;
            btnFiltroOFE.setVisibility(android.view.View.GONE);
        } else {
            btnFiltroOFE.setVisibility(android.view.View.GONE);
            if (pcFiltroOFe.trim().equals("2")) {
                plSiFiltro = true;
            } else {
                plSiFiltro = false;
            }
        }

        // Toggles the lock (closed padlock means plSiFiltro true) and reruns the current search
        // with the same dispatch as the search button, so the pcClave filters are added or dropped
        // at once.
        btnFiltroOFE.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (plSiFiltro) {
                    btnFiltroOFE.setBackgroundResource(R.drawable.candado_abierto);
                    plSiFiltro = false;
                } else {
                    btnFiltroOFE.setBackgroundResource(R.drawable.candado_cerrado);
                    plSiFiltro = true;

                }
                plEdittext = false;
                if (plShRecordar == true) {
                    guardarRecordar(etbusqueda.getText().toString());
                }

                // Dispatch shared by every trigger. The radio pair picks contains or starts-with;
                // with a negotiation table or the featured table (piTabNego not 0 or piTabDestaNeg
                // 1) Negociados runs the per-level queries; otherwise stock mode picks the P
                // variant, and without stock a set piFabricante picks the Fab variant. Example:
                // contains, plExi false, piTabNego 0, piTabDestaNeg 0, piFabricante 7 runs
                // consultaContieneFab.
                if (rbcontiene.isChecked()) {
                    if (plExi) {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
                        } else {
                            Negociados(plExi, true, false);
                        }
                    } else {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            if (piFabricante == -1) {
                                consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
                            } else {
                                consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
                            }
                        } else {
                            Negociados(plExi, true, false);
                        }
                    }
                } else if (rbempieza.isChecked()) {
                    if (plExi) {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                        } else {
                            Negociados(plExi, false, true);
                        }
                    } else {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            if (piFabricante == -1) {
                                consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                            } else {
                                consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                            }
                        } else {
                            Negociados(plExi, false, true);
                        }
                    }
                }
                // The keyboard is closed after the search so the list is not covered.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);

            }
        });

        // Must run before the radio choice below, since it loads plShComienza, and before any
        // query, since it loads plSimple used by every Articulo.
        leerShared();

        if (plShComienza == true) {
            rbempieza.setChecked(true);
        } else {
            rbcontiene.setChecked(true);
        }
        // Column searched by all queries: the short description fcArtRes when the resumida option
        // is on, else fcArtDes. The name is written into the SQL as it stands.
        if (plShResum == true) {
            cbusqueda = "fcArtRes";
        } else {
            cbusqueda = "fcArtDes";
        }
        // Restored before the TextWatcher is added further down, so setting the text here does not
        // trigger the in-memory filter.
        if (plShRecordar == true) {
            leerRecordar();
            etbusqueda.setText(pcRecordar);
        }
        OrdenAdapter.getPosition("Descripcion");
        int iPos;
        // The sort starts on description, else code, else family, following the FrmStart flags in
        // that priority; with none set the spinner keeps its first entry, Descripcion.
        if (plShDesArt == true) {
            iPos = OrdenAdapter.getPosition("Descripcion");
            spBusArt.setSelection(iPos);
        } else if (plShCodArt == true) {
            iPos = OrdenAdapter.getPosition("Codigo");
            spBusArt.setSelection(iPos);
        } else {
            if (plShFam == true) {
                iPos = OrdenAdapter.getPosition("Familia");
                spBusArt.setSelection(iPos);
            }
        }
        // On an offer line cancel returns RESULT_CANCELED at once. Elsewhere Cancelar first clears
        // a non-empty search and only a later press leaves.
        btnCancelar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                if (plLinOfe) {
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Cancelar();
                }
            }
        });

        // Reopens the search panel hidden by the last query and puts the cursor back in the search
        // box.
        btnVer.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Oculta(false);
                etbusqueda.requestFocus();
            }
        });

        // Main search trigger, also clicked from code by onCreate when piTipoPrE is 12. It saves
        // the text when remembering is on, then follows the same dispatch as the other triggers.
        btnbuscar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                plEdittext = false;
                if (plShRecordar == true) {
                    guardarRecordar(etbusqueda.getText().toString());
                }

                if (rbcontiene.isChecked()) {
                    if (plExi) {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
                        } else {
                            Negociados(plExi, true, false);
                        }
                    } else {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            if (piFabricante == -1) {
                                consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
                            } else {
                                consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
                            }
                        } else {
                            Negociados(plExi, true, false);
                        }
                    }

                } else if (rbempieza.isChecked()) {
                    if (plExi) {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                        } else {
                            Negociados(plExi, false, true);
                        }
                    } else {
                        if (piTabNego == 0 && piTabDestaNeg != 1) {
                            if (piFabricante == -1) {
                                consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                            } else {
                                consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                            }
                        } else {
                            Negociados(plExi, false, true);
                        }
                    }
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
                }

            }
        });

        // Shortcut buttons move the sort spinner. A change of position fires the spinner listener,
        // which reruns the search; choosing the position already selected fires nothing, so no
        // query runs.
        btDes.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                int iPos;
                iPos = OrdenAdapter.getPosition("Descripcion");
                iPos = OrdenAdapter.getPosition("Descripcion");
                spBusArt.setSelection(iPos);
            }
        });
        btCod.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                int iPos;
                iPos = OrdenAdapter.getPosition("Descripcion");
                iPos = OrdenAdapter.getPosition("Codigo");
                spBusArt.setSelection(iPos);
            }
        });
        btFam.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                int iPos;
                iPos = OrdenAdapter.getPosition("Descripcion");
                iPos = OrdenAdapter.getPosition("Familia");
                spBusArt.setSelection(iPos);
            }
        });

        // Filters the first-load snapshot Lista_articuloPrime on every edit, without touching the
        // database, and shows the result through listviewnew. Later searches do not refresh the
        // snapshot because plPrimera is false then; only Negociados clears and refills it.
        etbusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cDesRes;
                String cOrden;
                // Number of characters typed. An article is tested only if its description is at
                // least this long, which also keeps the substring of the starts-with branch inside
                // the string.
                textlength = etbusqueda.getText().length();
                Lista_articulo2.clear();
                String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                // Maps the sort entry to the order tag stored on each matching Articulo; Codigo
                // maps to lowercase codigo, the same tag the queries use.
                cOrden = "Codigo";
                String Orden = spBusArt.getSelectedItem().toString();
                if (Orden.equals("Descripcion")) {
                    cOrden = "Descripcion";
                }
                if (Orden.equals("Codigo")) {
                    cOrden = "codigo";
                }
                if (Orden.equals("Familia")) {
                    cOrden = "Familia";
                }

                // Contains mode. A leading '*' switches to a prefix match on the short description
                // after every '*' is removed, so "*agu" becomes "agu" and matches a short
                // description "AGUA 1L"; otherwise the lowercased description must contain the
                // trimmed, lowercased text.
                if (rbcontiene.isChecked()) {
                    for (int i = 0; i < Lista_articuloPrime.size(); i++) {
                        if (textlength <= Lista_articuloPrime.get(i).getDes().length()) {
                            // Con '*' delante se busca por la descripcion resumida
                            if (etbusqueda.getText().toString().startsWith("*")) {
                                cDesRes = etbusqueda.getText().toString().replace("*", "").toLowerCase();
                                if (Lista_articuloPrime.get(i).getRes().toLowerCase().startsWith(cDesRes)) {
                                    Lista_articuloPrime.get(i).setOr(cOrden);
                                    if (cEstadosp.trim().equals("Todos")) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    } else {
                                        if (cEstadosp.trim().equals("Activos") && Lista_articuloPrime.get(i).getSituacion() == 1) {
                                            Lista_articulo2.add(Lista_articuloPrime.get(i));
                                        } else {
                                            if (cEstadosp.trim().equals("Inactivos") && Lista_articuloPrime.get(i).getSituacion() == 0) {
                                                Lista_articulo2.add(Lista_articuloPrime.get(i));
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (Lista_articuloPrime.get(i).getDes().toLowerCase().contains(etbusqueda.getText().toString().toLowerCase().trim())) {
                                    Lista_articuloPrime.get(i).setOr(cOrden);
                                    if (cEstadosp.trim().equals("Todos")) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    } else {
                                        if (cEstadosp.trim().equals("Activos") && Lista_articuloPrime.get(i).getSituacion() == 1) {
                                            Lista_articulo2.add(Lista_articuloPrime.get(i));
                                        } else {
                                            if (cEstadosp.trim().equals("Inactivos") && Lista_articuloPrime.get(i).getSituacion() == 0) {
                                                Lista_articulo2.add(Lista_articuloPrime.get(i));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Starts-with mode; the '*' case works as in contains mode, but the length
                    // check uses the trimmed description.
                    for (int i = 0; i < Lista_articuloPrime.size(); i++) {
                        if (textlength <= Lista_articuloPrime.get(i).getDes().trim().length()) {
                            if (etbusqueda.getText().toString().startsWith("*")) {
                                cDesRes = etbusqueda.getText().toString().replace("*", "").toLowerCase();
                                if (Lista_articuloPrime.get(i).getRes().toLowerCase().startsWith(cDesRes)) {
                                    Lista_articuloPrime.get(i).setOr(cOrden);
                                    if (cEstadosp.trim().equals("Todos")) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    } else {
                                        if (cEstadosp.trim().equals("Activos") && Lista_articuloPrime.get(i).getSituacion() == 1) {
                                            Lista_articulo2.add(Lista_articuloPrime.get(i));
                                        } else {
                                            if (cEstadosp.trim().equals("Inactivos") && Lista_articuloPrime.get(i).getSituacion() == 0) {
                                                Lista_articulo2.add(Lista_articuloPrime.get(i));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The first textlength characters of the trimmed description must
                                // contain the trimmed text, which amounts to a prefix test: for
                                // "ag" and "Agua mineral" the slice is "Ag", lowercased "ag", so
                                // it matches, while "Tag azul" gives "ta" and does not.
                                if (Lista_articuloPrime.get(i).getDes().trim().substring(0, textlength).toLowerCase().contains(etbusqueda.getText().toString().toLowerCase().trim())) {
                                    Lista_articuloPrime.get(i).setOr(cOrden);
                                    if (cEstadosp.trim().equals("Todos")) {
                                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                                    } else {
                                        if (cEstadosp.trim().equals("Activos") && Lista_articuloPrime.get(i).getSituacion() == 1) {
                                            Lista_articulo2.add(Lista_articuloPrime.get(i));
                                        } else {
                                            if (cEstadosp.trim().equals("Inactivos") && Lista_articuloPrime.get(i).getSituacion() == 0) {
                                                Lista_articulo2.add(Lista_articuloPrime.get(i));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Sorted with Articulo's natural order before display.
                Collections.sort(Lista_articulo2);
                listviewnew();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Reset before eventosEDIT registers the spinner listeners, so the first selection
        // callback of each spinner is skipped.
        lspinner = false;
        lspinnerEs = false;

        eventosEDIT();

        // Database, managers, general data and agent load in this order, each step using the one
        // before.
        AbrirBD();
        CargaGestores();
        // With && the agent is read only if the general data loaded. When both load, the character
        // at index 31 of the agent VAR string equal to "1" turns on plExiAviso before any search
        // runs.
        if (CargaGenerales() && CargaAgente()) {
            if (oAgente.getVAR().substring(31, 32).trim().equals("1")) {
                plExiAviso = true;
            }
        }
        // Tipo 12 forces offer-line mode and stock mode and runs a search at once through the
        // search button. The stock then comes from TmpSelAs, and TestExistencias is skipped for
        // it.
        if (piTipoPrE == 12) {
            plLinOfe = true;
            plExi = true;
            btnbuscar.performClick();
        }
        // In stock mode outside tipo 12 the ARTIDAT table is checked; if it has no rows, stock
        // mode is turned off and later searches use the plain queries.
        if (plExi && piTipoPrE != 12) {
            TestExistencias();// Comprueba existencias
        }
        // A manufacturer filter, or a fixed article in pcArtiPress, runs an extra contains search
        // here before PrimeraCarga. Inside the pcArtiPress branch piFabricante is always -1, so
        // consultaContiene is the one that runs.
        if (piFabricante != -1) {
            consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
        } else if (!pcArtiPress.trim().equals("")) {
            plEdittext = false;
            if (piFabricante == -1) {
                consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
            } else {
                consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
            }
        }

        // First full load: it clears and refills Lista_articuloPrime, the snapshot the text
        // watcher filters, and reopens the search panel.
        PrimeraCarga();

        etbusqueda.requestFocus();

    }
	
	
		/*
		 * Article search for sales: wires up the search box, the spinners and the radio buttons so that
		 * they run the article queries, and handles the catalogue and database setup.
		 */
		private void listviewnew(){
			// Replaces the adapter with the filtered list. The item click listener set by the last
			// query stays on lvArt and reads rows through parent.getAdapter(), so a tap on this
			// list returns the tapped row of the filtered list.
			adapter = new ArtListAdapter(this, Lista_articulo2, plExiAviso);
			lvArt.setAdapter(adapter);
		}	
		
		/**
		 * Turns stock mode off unless ArtiDAT has at least one row; any error, such as a missing
		 * table, also counts as no stock. The cursor is closed before the flag is set.
		 */
		private void TestExistencias() {
			boolean lHay = false;
			
			try {
				String cQuery = "SELECT fdDATCan, fdDATPreU, fdDATPreC FROM ArtiDAT ";
				Cursor rdr = db.rawQuery(cQuery, null);
				if (rdr.moveToFirst())
					lHay = true;
				rdr.close();
			} catch (Exception e) {
				lHay = false;
			}
			
			plExi = lHay;
		}	
		/**
		 * Hides the keyboard of the focused view, closes the database and its helper and finishes;
		 * if any step throws, the screen still finishes.
		 */
		private void Salida() {
				
			try {
				final View view = getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				if (db != null)
					db.close();
				myBDAdapter.close();
				finish();
			} catch (Exception e) {
				finish();
			}
		}
	
		/**
		 * Registers the listeners that rerun the search (Enter key, both spinners, radio group)
		 * plus the focus and catalogue handlers. It must run after the widgets are found and after
		 * lspinner and lspinnerEs are reset.
		 */
		public void eventosEDIT() {
			// On each focus change the keyboard request is posted to the box's queue, so it runs
			// after the focus change has been handled.
			etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					    @Override
					    public void onFocusChange(View v, boolean hasFocus) {
					        etbusqueda.post(new Runnable() {
					            @Override
					            public void run() {
					                //Keyboard force open
					                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
					            }
					        });
					    }
					});
			
		// Searches only on the key-up of Enter, so one press runs one query; other keys, and the
		// key-down of Enter, only clear plEdittext.
		etbusqueda.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					plEdittext = false;
					
				   // If the event is a key-up event on the "enter" button
				   if ((event.getAction() == KeyEvent.ACTION_UP) &&
				       (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				      
				    	if (rbcontiene.isChecked()){
				    	  if (plExi)
				    	     if (piTabNego==0 && piTabDestaNeg!=1)
				    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
				    	     else
				    	     Negociados(plExi,true,false);
						  else
				    		 if (piTabNego==0 && piTabDestaNeg!=1)
				    			 if  (piFabricante==-1)
				    				 consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
				    			 else
				    				 consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
				    		 else
				    			 Negociados(plExi,true,false);
						} else if (rbempieza.isChecked()){
						  if (plExi)
							 if (piTabNego==0 && piTabDestaNeg!=1)
							    consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
 				    	     else   
							 Negociados(plExi,false,true);
						  else
							 if (piTabNego==0 && piTabDestaNeg!=1)
								 if  (piFabricante==-1)
		   		    				 consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
			    			     else
			    				 consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
							 else
							 Negociados(plExi,false,true);
						}
				    	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				        inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
				   }
				   // Returning false leaves the key to the EditText's own handling.
				   return false;
				}
				});
			
		// Reruns the search with the new sort, except on the first callback, which lspinner skips;
		// the flag is set after the check so every later selection runs the query.
		spBusArt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
					plEdittext = false;
					if (lspinner) {
						if (rbcontiene.isChecked()){
							if (plExi)
							if (piTabNego==0 && piTabDestaNeg!=1)
					    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
					    	     else
					    	     Negociados(plExi,true,false);
							else
							if (piTabNego==0 && piTabDestaNeg!=1)
							    if  (piFabricante==-1)
		    				       consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");
							    else
								   consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");
							else
								Negociados(plExi,true,false);
						} else if (rbempieza.isChecked()){
							if (plExi)
								if (piTabNego==0 && piTabDestaNeg!=1)
							      consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								else
								Negociados(plExi,false,true);
							else
								if (piTabNego==0 && piTabDestaNeg!=1)
									if  (piFabricante==-1)
								       consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");								
									else
								       consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
								else
								Negociados(plExi,false,true);
						}
					}
					lspinner = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}

				});

			// Reruns the search with the new state filter; lspinnerEs skips the first callback. A
			// setSelection made by a query on this spinner can also reach this listener once the
			// guard is set.
			spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					plEdittext = false;
					if (lspinnerEs) {
						if (rbcontiene.isChecked()){
							if (plExi)
							if (piTabNego==0 && piTabDestaNeg!=1)
					    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
					    	     else
					    	     Negociados(plExi,true,false);						
							else
							if (piTabNego==0 && piTabDestaNeg!=1)
							    if  (piFabricante==-1)
		    				       consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");																
							    else
	    				           consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");	
							else
								Negociados(plExi,true,false);
						} else if (rbempieza.isChecked()){
							if (plExi)
								if (piTabNego==0 && piTabDestaNeg!=1)
							      consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								else
								Negociados(plExi,false,true);							
					  	    else
								if (piTabNego==0 && piTabDestaNeg!=1)
									if  (piFabricante==-1)
								       consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								    else
								       consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");	
								else
								Negociados(plExi,false,true);
						}
					}
					lspinnerEs = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
				});

			// Switching between contains and starts-with reruns the search in the new mode. It is
			// registered after the initial setChecked calls, so those do not fire it.
			RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup arg0, int id) {
					plEdittext = false;
					if (rbcontiene.isChecked()){
						if (plExi)
						if (piTabNego==0 && piTabDestaNeg!=1)
				    		 consultaPContiene(etbusqueda.getText().toString(),cbusqueda,"");
				    	     else
				    	     Negociados(plExi,true,false);			    	     
						else							
						if (piTabNego==0 && piTabDestaNeg!=1)
						  if  (piFabricante==-1)
		  				     consultaContiene(etbusqueda.getText().toString(),cbusqueda,"");				    		  															
						  else
	  				         consultaContieneFab(etbusqueda.getText().toString(),cbusqueda,"");	
						else
							Negociados(plExi,true,false);							 
					} else if (rbempieza.isChecked()){
						if (plExi)
							if (piTabNego==0 && piTabDestaNeg!=1)
						      consultaPEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
							else
							Negociados(plExi,false,true);							 
				  	    else
							if (piTabNego==0 && piTabDestaNeg!=1)
								if  (piFabricante==-1)
							       consultaEmpieza(etbusqueda.getText().toString(),cbusqueda,"");
								else
								   consultaEmpiezaFab(etbusqueda.getText().toString(),cbusqueda,"");
							else
							Negociados(plExi,false,true);							 
					}
				}
				});
						
			// The Filtros button opens the catalogue, whose pick returns through onActivityResult.
			btnFiltros.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						consultaCatalogo();
					}
				});
		}
	
	/**
	 * Writes siCata false and filtros true to the parametros preferences, then starts FrmCatalogo
	 * with CODIGO 1 and filtro 1 in the extras. commit writes synchronously, so the values are
	 * stored before the catalogue starts; any exception is shown as a toast and the screen stays
	 * open.
	 */
	public void consultaCatalogo(){
		try {
			plCata = true;
			SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", true).commit();
			Intent in=new Intent(this, FrmCatalogo.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
			bundle.putInt("filtro", 1);
			in.putExtras(bundle);
			// icodResp is the request code. The catalogue's pick comes back in the preferences
			// codigoArt/presentacion, which onActivityResult reads.
			startActivityForResult(in, icodResp);

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Every request and result code is handled the same way; only a non-empty codigoArt in the
	 * preferences counts as a pick, and without one the screen stays open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The pick is read and removed, as the stock screens do, and answered as a tap on the list.
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		String cCodigo = prefe.getString("codigoArt", "");
		String cPrese = prefe.getString("presentacion", "");
		prefe.edit().remove("codigoArt").remove("presentacion").commit();
		if (!cCodigo.equals("")) {
			Intent datos = new Intent();
			datos.putExtra("codigo", cCodigo);
			// presentacion must hold an integer whenever codigoArt is set, since parseInt is
			// applied to it.
			datos.putExtra("prese", Integer.parseInt(cPrese));
			setResult(RESULT_OK, datos);
			finish();
		}
	}
	
	/**
	 * Creates the helper and opens the writable database; on failure it shows the message as a
	 * toast and returns false.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();

			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

    /**
     * Contains search limited to piFabricante, selecting all columns of Articulos with no image,
     * supplier, negotiation or stock join; cNego is not used and the image is left empty. Unlike
     * consultaContiene it does not collapse the panel and does not apply pcArtiPress.
     */
    public void consultaContieneFab(String text, String busqueda,String cNego) {
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim(),cEstado;
        String Orden = spBusArt.getSelectedItem().toString();

        try {
            cEstado = "";
            //Listar Todos, Activos, Inactivos //
            if (text.equals("")) {
                if (cEstadosp.trim().equals("Todos"))
                    cEstado = "";
                else if (cEstadosp.trim().equals("Activos"))
                        cEstado = " Where ARTICULOS.fiArtSituacion = '1'";
                     else if (cEstadosp.trim().equals("Inactivos"))
                             cEstado = " Where ARTICULOS.fiArtSituacion = '0'";
            } else {
                if (cEstadosp.trim().equals("Todos"))
                    cEstado = "";
                else if (cEstadosp.trim().equals("Activos"))
                        cEstado = " And ARTICULOS.fiArtSituacion = '1'";
                     else if (cEstadosp.trim().equals("Inactivos"))
                             cEstado = " And ARTICULOS.fiArtSituacion = '0'";
            }

            String cFiltro;
            if (text.equals("") && cEstado.trim().equals("")) {
                cFiltro = " where ARTICULOS.fiArtFab = " + piFabricante + "";
            } else
                  cFiltro = " AND ARTICULOS.fiArtFab = " + piFabricante + "";

            // The text is matched anywhere in column busqueda, compared once lowercased and once
            // uppercased, with its quotes doubled for the SQL literal. GROUP BY code and
            // presentation keeps one row per pair.
            if (Orden.equals("Descripcion")) {
                this.pcOrden = "Descripcion";
                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtDes ASC";

                } else {
                    cQuery = "select * from Articulos " +
                            " where ( (LOWER(ARTICULOS." + busqueda + ") like '%" + text.toLowerCase().replace("'", "''") + "%')" +
                            " or (UPPER(ARTICULOS." + busqueda + ") like '%" + text.toUpperCase().replace("'", "''") + "%') )" + "" +
                            cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtDes ASC";
                }

                crART = db.rawQuery(cQuery, null);


            } else if (Orden.equals("Codigo")) {
                this.pcOrden = "codigo";

                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtCodigo ASC";

                } else {
                    cQuery = "select * from Articulos " +
                            " where ( (LOWER(ARTICULOS." + busqueda + ") like '%" + text.toLowerCase().replace("'", "''") + "%')" +
                            " or (UPPER(ARTICULOS." + busqueda + ") like '%" + text.toUpperCase().replace("'", "''") + "%') )" + "" +
                            cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtCodigo ASC";
                }

                crART = db.rawQuery(cQuery, null);


            } else if (Orden.equals("Familia")) {
                // The family sort orders by short description when no text is typed, and by family
                // then subfamily when there is text.
                this.pcOrden = "Familia";

                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtRes ASC";

                } else {
                    cQuery = "select * from Articulos " +
                            " where ( (LOWER(ARTICULOS." + busqueda + ") like '%" + text.toLowerCase().replace("'", "''") + "%')" +
                            " or (UPPER(ARTICULOS." + busqueda + ") like '%" + text.toUpperCase().replace("'", "''") + "%') ) " + "" +
                            cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                }

                crART = db.rawQuery(cQuery, null);

            }
            // Cleared unless Negociados is gathering several levels into one list.
            if(plNegociados == false)
                Lista_articulo.clear();

            // Columns are read by name, so they must exist under these names in Articulos.
            if (crART.moveToFirst()) {
                do {
                    //Datos del articulo //
                    String codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                    int Presentacion = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                    String Descripcion = crART.getString(crART.getColumnIndex("fcArtDes"));
                    String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                    String imagen = "";
                    String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                    int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                    float dTarifa =  crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                    // Each Articulo gets an empty stock text, plSimple and the current sort tag
                    // pcOrden.
                    oArticulo = new Articulo(codigo, Presentacion, Descripcion, Res, imagen, tipoart, "", plSimple, pcOrden, iSituacion, dTarifa);
                    Lista_articulo.add(oArticulo);
                    // During the first load each row also goes into the snapshot the text watcher
                    // filters.
                    if (plPrimera) Lista_articuloPrime.add(oArticulo);

                } while (crART.moveToNext());
            }
            crART.close();

            // With a negotiation or featured table the list is sorted in memory, so rows merged
            // from several level queries come out in one order.
            if (piTabNego != 0 || piTabDestaNeg == 1) {
                Collections.sort(Lista_articulo);
            }

            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            // Tap handler: saves the typed text when remembering is on, hides the keyboard and
            // returns the row. Offer lines get NewCod, prese and descripcion; other callers get
            // codigo, prese, descripcion and res. Either way the result is RESULT_OK and the
            // screen closes.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapArt.getCodigo(position);
                    String Descripcion= adapArt.getDescripcion(position);
                    int Presentacion= adapArt.getPress(position);
                    String Res = adapArt.getRes(position);

                    //Sistema de guardar y recordar palabras introducidas//
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());

                    view.clearFocus();
                    if (view != null)
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
            // After this query the snapshot stops growing; the catch clears the flag too, so later
            // queries do not add to it.
            plPrimera = false;

        } catch (Exception e) {

            // Any failure, such as a SQL error, shows the message and closes the screen.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }

    }

    /**
     * Contains search over ARTICULOS with the default image from ARTIMG and optional joins for
     * class (VINCLASES), supplier (NEArticulos) and the negotiation join passed in cNego. The SQL
     * is assembled in a fixed order: columns, FROM, class join, image join, supplier join,
     * negotiation join, text condition, state, offer filter, GROUP BY and ORDER BY.
     */
    public void consultaContiene(String text, String busqueda, String cNego) {

        String cFiltro = "";
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        String Orden = spBusArt.getSelectedItem().toString();
        String cNE = "";
        String cTabNeg = "";
        String cEstadoArt = "";
        String cQClase = "";

        try {
            // Las comillas del texto buscado se escapan para el literal SQL
            text = text.replace("'", "''");
            // Collapses the search panel unless plEdittext is set.
            if (!plEdittext)
                Oculta(true);
            // Filtro
            if (text.equals("")) {
                // Si llega de la línea de Oferta pongo por defecto el filtro de
                // activos el primera vez que entra
                if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // On an offer line with the filter on, the first empty search forces the state
                    // spinner to Activos and reads it back, so this query already filters on it;
                    // plModificado keeps it from happening again.
                    spEstadoCli.setSelection(1);
                    cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                    plModificado = true;
                }
                // Filtro para articulos activos e inactivos
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
                }


            } else {
                // Filtro para articulos activos e inactivos
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
                }
            }

            // Filtros de clasificación tomados de la clave
            if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro) {
                // Classification filters come from fixed slices of pcClave: 19-22 division, 22-26
                // family, 26-29 subfamily, 29-32 group, 32-35 section, 35-38 manufacturer, 38-41
                // brand. Each non-zero slice replaces cFiltro, so only the last non-zero one, or
                // family with subfamily, reaches the query; with division 2 and group 5 both set,
                // only the group condition remains.
                int DivisionFil = StringToInteger(pcClave.substring(19, 19 + 3));
                if (DivisionFil != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " Where ARTICULOS.fiArtDiv = " + DivisionFil;
                    else
                        cFiltro = " AND ARTICULOS.fiArtDiv = " + DivisionFil;
                }

                int iFam = StringToInteger(pcClave.substring(19 + 3, 19 + 3 + 4));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
                    // The subfamily is read only when the family is non-zero and extends the
                    // family condition: family 12 and subfamily 3 give " AND ARTICULOS.fiArtFam =
                    // 12 AND ARTICULOS.fiArtSubf = 3".
                    int iSubfam = StringToInteger(pcClave.substring(19 + 3 + 4, 19 + 3 + 4 + 3));
                    if (iSubfam != 0) {
                        if (text.equals("") && cEstadoArt.trim().equals(""))
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                        else
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                    }
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3, 19 + 3 + 4 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " Where ARTICULOS.fiArtGru = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtGru = " + iFam;
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3 + 3, 19 + 3 + 4 + 3 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " where ARTICULOS.fiArtSecc = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtSecc = " + iFam;
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3 + 3 + 3, 19 + 3 + 4 + 3 + 3 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " where ARTICULOS.fiArtFab = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtFab = " + iFam;
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3 + 3 + 3 + 3, 19 + 3 + 4 + 3 + 3 + 3 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " where ARTICULOS.fiArtMar = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtMar = " + iFam;
                }

                //Filtro por clase A
                String cClaA = pcClave.substring(66 + 19, 71 + 19).replace("'", "''");
                // Characters 85 to 90 of pcClave (66+19 to 71+19) are a class prefix. When not
                // blank and piTipoPrE is not 0, an inner join keeps articles with a VINCLASES row
                // of type ART for their presentation, or for presentation 1000, whose class starts
                // with that prefix.
                if (!cClaA.trim().equals("") && piTipoPrE != 0)
                    cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cClaA.toLowerCase(Locale.getDefault()) + "%') or " +
                            "(UPPER(VINCLASES.fcVClaClase) like '" + cClaA.toUpperCase(Locale.getDefault()) + "%') )";
            }

            // With a supplier in pcProvNE only articles listed in NEArticulos for that supplier
            // and presentation are kept; the supplier code has its quotes doubled.
            if(!pcProvNE.trim().equals("")){
                cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod " +
                        "AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = "+"'"+ pcProvNE.replace("'", "''") +"')) ";
            }
            // The negotiation join from Negociados is used only when a negotiation or featured
            // table applies; otherwise cNego is ignored.
            if(piTabNego != 0 || piTabDestaNeg == 1)
                cTabNeg = cNego;

            // Orden seleccionada
            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                // Without text the state condition, when there is one, opens the WHERE clause
                // itself, and the offer filter follows it.
                if (text.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + " where "
                            + "( (LOWER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toLowerCase()
                            + "%') "
                            + "or (UPPER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toUpperCase()
                            + "%') )"
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            } else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                // The code sort orders by fcArtCodigo in both the empty and the text case.
                if (text.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + " where "
                            + "( (LOWER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toLowerCase()
                            + "%') "
                            + "or (UPPER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toUpperCase()
                            + "%') )"
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            } else if (Orden.equals("Familia")) {
                pcOrden = "Familia";
                // As in the Fab variant, the family sort uses the short description without text
                // and family then subfamily with text.
                if (text.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1"
                            + " FROM ARTICULOS "
                            + cQClase
                            + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1"
                            + " FROM ARTICULOS "
                            + cQClase
                            + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + " where "
                            + "( (LOWER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toLowerCase()
                            + "%') "
                            + "or (UPPER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toUpperCase()
                            + "%') ) "
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }

            // Si todavía no se han añadido articulos lo vacío
            if (!plNegociados) {
                Lista_articulo.clear();
            }

            // Cargo el Array
            if (crART.moveToFirst()) {
                // When pcArtiPress is set only rows whose trimmed code equals it are kept. The SQL
                // itself is not narrowed; rows are skipped here, so " A10" in pcArtiPress keeps
                // code "A10 ".
                do {
                    boolean lOk = false;
                    // Si hay un articulo indicado solo se carga ese
                    if (!pcArtiPress.trim().equals("")) {
                        if (crART.getString(crART.getColumnIndex("fcArtCodigo"))
                                .trim().equals(pcArtiPress.trim()))
                            lOk = true;
                    } else
                        lOk = true;
                    if (lOk) {
                        String Codigo = crART.getString(crART
                                .getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART
                                .getColumnIndex("fiArtPrese"));
                        pcProvNE.trim().equals("");
                        String Des = crART.getString(crART
                                .getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        // fcArtImgFich comes from the outer join, so articles without a default
                        // image reach the Articulo with no file name.
                        String imagen = crART.getString(crART
                                .getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART
                                .getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART
                                .getInt(crART
                                        .getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART
								.getFloat(crART
										.getColumnIndex("fdArtTar1"));

                        oArticulo = new Articulo(Codigo, Prese, Des,
                                Res, imagen, tipoart, "", plSimple, pcOrden,
                                iSituacion, dTarifa);
                        Lista_articulo.add(oArticulo);
                        if (plPrimera)
                            Lista_articuloPrime.add(oArticulo);
                    }

                } while (crART.moveToNext());
            }
            crART.close();

            //Si negocio ordeno la lista
            if (piTabNego != 0 || piTabDestaNeg == 1) {
                // Sorted in memory when rows of several negotiation levels may be merged.
                Collections.sort(Lista_articulo);
            }

            // Cargo el adaptador pasando como pàrametro la lista
            adapter = new ArtListAdapter(this, Lista_articulo,
                    plExiAviso);
            lvArt.setAdapter(adapter);

            // Same tap handler as the other contains query: it returns NewCod on offer lines and
            // codigo with res elsewhere, then closes.
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    ArtListAdapter adapArt = (ArtListAdapter) parent
                            .getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    if (plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });

            // From here on the snapshot is no longer extended.
            plPrimera = false;

        } catch (Exception e) {
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }
    }
    /**
     * Starts-with search limited to piFabricante. It runs in separate guarded steps, each of which
     * shows the error, closes the screen and returns on failure. The search text is bound as two
     * LIKE arguments, so quotes need no escaping; cNego is not used.
     */
    public void consultaEmpiezaFab(String text,String busqueda, String cNego){

        String cFiltro="";
        String Orden = spBusArt.getSelectedItem().toString();
        String cEstadosp=spEstadoCli.getSelectedItem().toString().trim();
        String cEstadoArt="";
        // Search text is passed as bound arguments of the LIKE clauses
        String[] aArgs = null;
        try {
            // State condition as in the other queries: it opens the WHERE clause without text and
            // is joined with And when the text condition comes first.
            if (text.equals("")) {

                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
                }
            } else {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
                }
            }

        }
        catch (Exception ex){

            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
            return;
        }
        try {
            if (piFabricante != -1) {

              // The manufacturer condition opens the WHERE clause only when neither text nor state
              // did.
              if (text.equals("") && cEstadoArt.trim().equals("")){

                      cFiltro = " where ARTICULOS.fiArtFab = " + piFabricante;

                }
                else {
                  cFiltro = " AND ARTICULOS.fiArtFab = " + piFabricante;
                }
            }
        }
        catch(Exception ex){
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
            return;
        }
        try {
            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (text.equals(""))
                    cQuery = "select * from Articulos " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
                else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like ?) or (UPPER(ARTICULOS." + busqueda + ") like ?) )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    // Example: text "ag" binds "ag%" and "AG%". aArgs stays null for the
                    // empty-text queries, which have no placeholders.
                    aArgs = new String[]{text.toLowerCase() + "%", text.toUpperCase() + "%"};
                }


                crART = db.rawQuery(cQuery, aArgs);
            } else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (text.equals(""))
                    cQuery = "select * from Articulos " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like ?) or (UPPER(ARTICULOS." + busqueda + ") like ?) )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    aArgs = new String[]{text.toLowerCase() + "%", text.toUpperCase() + "%"};
                }

                crART = db.rawQuery(cQuery, aArgs);
            } else if (Orden.equals("Familia")) {
                pcOrden = "Familia";
                if (text.equals(""))
                    cQuery = "select * from Articulos " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like ?) or (UPPER(ARTICULOS." + busqueda + ") like ?) )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    aArgs = new String[]{text.toLowerCase() + "%", text.toUpperCase() + "%"};
                }

                crART = db.rawQuery(cQuery, aArgs);
            }
            // Cleared unless Negociados is gathering levels.
            if(!plNegociados)
                Lista_articulo.clear();

            if (crART.moveToFirst()) {
                do {
                    boolean lOk = true;

                    if (lOk) {

                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        // There is no image join here, so the image is always empty.
                        String imagen = "";
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));

                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, "", plSimple, pcOrden, iSituacion, dTarifa);
                        Lista_articulo.add(oArticulo);
                        if (plPrimera)
                          Lista_articuloPrime.add(oArticulo);




                    }
                } while (crART.moveToNext());
            }
        }
        catch(Exception ex){
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
            return;
        }
        // Closing, sorting and the adapter form the last guarded step; a failure there shows the
        // message and closes the screen.
        try {
            crART.close();
            if(piTabNego!=0 || piTabDestaNeg==1 ) {

                Collections.sort(Lista_articulo);
            }

            adapter=new ArtListAdapter(this,Lista_articulo,plExiAviso);

            lvArt.setAdapter(adapter);

            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);

                    if (plShRecordar){

                        guardarRecordar(etbusqueda.getText().toString());

                    }
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (plLinOfe){
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese",Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese",Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res",Res);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                }
            });
        }
        catch(Exception ex){
            Aviso("Error al cargar articulos");
            finish();
        }
        // plPrimera is cleared at the end whether or not this step succeeded; the earlier failure
        // paths clear it before they return.
        plPrimera=false;

    }
/**
 * Starts-with counterpart of consultaContiene: the same joins, filters and orders, with the text
 * matched as a prefix of column busqueda. The quote-doubled copy cTextoSql goes into the SQL,
 * while the raw text is used for the empty checks.
 */
public void consultaEmpieza(String text,String busqueda,String cNego) {
		String cFiltro = ""  ;
		String Orden = spBusArt.getSelectedItem().toString();
		String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
		String cNE = "";
		String cTabNeg = "";
		String cEstadoArt = "";
		String cQClase="";
		try {
		// Texto de busqueda con las comillas simples escapadas para el literal SQL
		String cTextoSql = text.replace("'", "''");
		if (!plEdittext){ 
			Oculta(true);
		}
		if (text.equals("")){
			// On an offer line with the filter on, the first empty search forces Activos once, as
			// in consultaContiene.
			if (this.plLinOfe  && !this.pcClave.trim().equals("") && this.plSiFiltro && !plModificado){
				spEstadoCli.setSelection(1);
				cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
				plModificado = true;
			}
			if (cEstadosp.trim().equals("Todos")){
				cEstadoArt = "";
			} else if (cEstadosp.trim().equals("Activos")){
				cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
			} else if (cEstadosp.trim().equals("Inactivos")){
				cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
			}
		} else {
			if (cEstadosp.trim().equals("Todos")){
				cEstadoArt = "";
			} else if (cEstadosp.trim().equals("Activos")){
				cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
			} else if (cEstadosp.trim().equals("Inactivos")){
				cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
			}
		}
		// Same pcClave slices as consultaContiene, written as absolute positions 19-22 through
		// 38-41 with the class at 85-90; cFiltro is reset and each non-zero slice replaces it.
		if (this.plLinOfe  && !this.pcClave.trim().equals("") && this.plSiFiltro ){
		// Los filtros de la oferta van en posiciones fijas de pcClave
		cFiltro = "";
	    int iDiv = StringToInteger(pcClave.substring(19, 22));
		if (iDiv != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
			} else {
				cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
			}
	    }
		int iFam = StringToInteger(pcClave.substring(22, 26));
		if (iFam != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
				int iSubfam = StringToInteger(pcClave.substring(26, 29));
				if (iSubfam != 0){
					cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
				}
			} else {
				cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
				int iSubfam = StringToInteger(pcClave.substring(26, 29));
				if (iSubfam != 0){
					cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
				}
			}
		} 
		int iGru = StringToInteger(pcClave.substring(29, 32));
		if (iGru != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
			} else {
				cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
			}
		} 
		int iSecc = StringToInteger(pcClave.substring(32, 35));
		if (iSecc != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
			} else {
				cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
			}
		} 
		int iFab = StringToInteger(pcClave.substring(35, 38));
		if (iFab != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
			} else {
				cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
			}
		} 
		int iMar = StringToInteger(pcClave.substring(38, 41));
		if (iMar != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
			} else {
				cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
			}
		}
		// The class prefix has its quotes doubled before it goes into the two LIKE literals.
		String cClaA = pcClave.substring(85,90).replace("'", "''");
		if (!cClaA.trim().equals("") && piTipoPrE != 0){
			cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo  and " +
					   "(ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000)  and " +
					   "(VINCLASES.fcVClaTipo = 'ART')  and " +
					   "( (LOWER(VINCLASES.fcVClaClase) like '" + cClaA.toLowerCase(Locale.getDefault()) + "%') or " +
					    "(UPPER(VINCLASES.fcVClaClase) like '" + cClaA.toUpperCase(Locale.getDefault()) + "%') )";
		}
		}
		// Supplier join with the supplier code inlined and its quotes doubled.
		if (!pcProvNE.trim().equals("")){
			cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND " + 
			   	  "ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '" + pcProvNE.replace("'", "''") + "')) ";
		}
		if (piTabNego != 0 || piTabDestaNeg == 1){
			cTabNeg = cNego;
		}
		 if (Orden.equals("Descripcion")){
				pcOrden = "Descripcion";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
								   "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
								   " ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
							cNE + cTabNeg + cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
									   "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
									   " ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
								"from ARTICULOS " + cQClase + " " +
								"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
								" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
								cNE + cTabNeg + " " +
								"where ( (LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') or " + 
								"(UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') )" +
								cEstadoArt + cFiltro + 
								" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
				}
				crART = db.rawQuery(cQuery, null);
			} else if (Orden.equals("Codigo")) {
				pcOrden = "codigo";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
							"ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
							" ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
							cNE + cTabNeg + cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
				} else {
					cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
							"ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
							" ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
							cNE + cTabNeg + " " +
							"where ( (LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') or " + 
							"(UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') )" +
							cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
				}
				crART = db.rawQuery(cQuery, null);
			} else if (Orden.equals("Familia")) {
				pcOrden = "Familia";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
							"ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
							cNE + cTabNeg + cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
							"ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
							cNE + cTabNeg + " " +
							"where ( (LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') or " + 
							"(UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') )" +
							cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
				}
				crART = db.rawQuery(cQuery, null);
			}
		// Cleared unless Negociados is gathering levels.
		if (!this.plNegociados){
			this.Lista_articulo.clear();
		}
		if (crART.moveToFirst()) {
			String Codigo;
			int Prese;
			String Des,Res;
			String imagen;
			int iSituacion;
			String tipoart;
			String cSituacion;
			float dTarifa;
			do {	
				boolean lOk = false;
				// Rows are kept only if their trimmed code equals pcArtiPress, when that is set.
				if (!pcArtiPress.trim().equals("")){
					if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
						lOk = true;
					}
				} else {
					lOk = true;
				}
				if (lOk){
					  Codigo =crART.getString(crART.getColumnIndex("fcArtCodigo")) ;
					    Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
					    Des =crART.getString(crART.getColumnIndex("fcArtDes"));
					    Res = crART.getString(crART.getColumnIndex("fcArtRes"));
					    imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
					    tipoart =crART.getString(crART.getColumnIndex("fcArtTipArt")) ;
					    iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
					    dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
					    // No stock figure is shown in this mode, so the stock text stays empty.
					    cSituacion = "";
					    oArticulo = new Articulo (Codigo,Prese,Des,Res,imagen,tipoart, cSituacion, this.plSimple, this.pcOrden, iSituacion, dTarifa);
					    Lista_articulo.add(oArticulo);
					    if (plPrimera){
					    	Lista_articuloPrime.add(oArticulo);
					    }
				}	
			} while (crART.moveToNext());
		}
		crART.close();
		if (piTabNego != 0 || piTabDestaNeg == 1){
		    Collections.sort(Lista_articulo);
		}
		// The adapter shows Lista_articulo; the click listener below returns the tapped row and
		// closes the screen.
		adapter = new ArtListAdapter(this, Lista_articulo, this.plExiAviso);
		lvArt.setAdapter(adapter);
		lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
				final String codigo = adapArt.getCodigo(position);
				String Descripcion = adapArt.getDescripcion(position);
				final int Presentacion = adapArt.getPress(position);
				final String Res = adapArt.getRes(position);
		        if (plShRecordar){
		        	guardarRecordar(etbusqueda.getText().toString());
		        }
		        view.clearFocus();
		        if(view !=null){
		                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		         }
		        if (plLinOfe ){
					Intent data = new Intent(); 
			         data.putExtra("NewCod", codigo); 
			         data.putExtra("prese", Presentacion);
			         data.putExtra("descripcion", Descripcion);
			         setResult(RESULT_OK,data); 
						finish(); 
		        } else {
					Intent data = new Intent(); 
			         data.putExtra("codigo", codigo); 
			         data.putExtra("prese", Presentacion); 
			         data.putExtra("descripcion", Descripcion); 
			         data.putExtra("res", Res); 
			         setResult(RESULT_OK,data); 
						finish(); 
		        }
	        }
		});
		// From here on the snapshot is no longer extended.
		plPrimera = false;
		} catch (Exception e){
			Aviso("Error al cargar articulos");
			finish();
			plPrimera = false;
		}
	}


    /**
     * Contains search in stock mode: adds a stock column and a stock join to the query of
     * consultaContiene and puts a formatted stock figure on each Articulo. The class prefix and
     * the supplier are bound as arguments; the search text is inlined with its quotes doubled.
     */
    public void consultaPContiene(String dato, String Busca, String cNego) {

        String cEstadosp,Orden,cNE = "",cTabNeg = "",  cExi1 = "", cExi2 = "",cEstadoArt = "", cFiltro = "",cQClase="";
        // Bound arguments in the order their placeholders appear in the SQL: first the two class
        // prefixes, then the supplier. The negotiation join in cNego has no placeholders, so it
        // does not shift them.
        ArrayList<String> aArgs = new ArrayList<>();

        cEstadosp= spEstadoCli.getSelectedItem().toString().trim();
        Orden = spBusArt.getSelectedItem().toString();
        try {
            if (!plEdittext) {
                Oculta(true);
            }

            if (plExi){
                // Tipo 12 takes the stock from TmpSelAs with an inner join, so only articles
                // present there are listed; otherwise ARTIDAT is outer-joined and articles without
                // a stock row are still listed.
                if(piTipoPrE==12) {
                    cExi1=",TmpSelAs.fdSelCan ";
                    cExi2="INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
                } else { cExi1=",ARTIDAT.fdDATCan ";
                    cExi2="LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
                }
            }

            // Filtros de linea oferta
            if (dato.equals("")) {
                // Buscar por estados
                if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // On an offer line with the filter on, the first empty search forces Activos
                    // once and reads it back.
                    spEstadoCli.setSelection(1);
                    cEstadosp= spEstadoCli.getSelectedItem().toString().trim();
                    plModificado=true;
                }
                if (cEstadosp.trim().equals("Todos")){
                    cEstadoArt = "";
                }
                else if (cEstadosp.trim().equals("Activos")){
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                }
                else if (cEstadosp.trim().equals("Inactivos")){
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
                }
            }
            else {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
                }
            }

            // Filtros de linea oferta
            if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro) {
                cFiltro = "";
                // Same pcClave slices as the other queries; each non-zero slice replaces cFiltro.
                int iDiv=StringToInteger(pcClave.substring(19, 22));
                if (iDiv !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv ;
                    }
                }

                int iFam=StringToInteger(pcClave.substring(22, 26));

                // Filtro de subfamilia
                int iSubfam;
                if (iFam !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam ;
                        iSubfam=StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam !=0 ) {
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam +" AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    }else {
                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam ;
                        iSubfam=StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam !=0 ) {
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam +" AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    }
                }

                int iGru=StringToInteger(pcClave.substring(29, 32));
                if (iGru !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtGru = " + iGru  ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtGru = " + iGru  ;
                    }
                }

                int iSecc=StringToInteger(pcClave.substring(32, 35));
                if (iSecc !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc ;
                    }
                }

                int iFab=StringToInteger(pcClave.substring(35, 38));
                if (iFab !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtFab = " + iFab ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtFab = " + iFab ;
                    }
                }

                int iMar=StringToInteger(pcClave.substring(38, 41));
                if (iMar !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtMar = " + iMar ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtMar = " + iMar ;
                    }
                }
                //CLASES
                String cClaA=pcClave.substring(85, 90);
                if (!cClaA.trim().equals("") && piTipoPrE!=0) {
                    // The class prefix is bound, not inlined; the five characters are passed
                    // untrimmed, each followed by %, lowercased and uppercased.
                    cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like ?) or" +
                            " (UPPER(VINCLASES.fcVClaClase) like ?) )";
                    aArgs.add(cClaA.toLowerCase(Locale.getDefault()) + "%");
                    aArgs.add(cClaA.toUpperCase(Locale.getDefault()) + "%");

                }

            }

            // Supplier join with the supplier code bound as an argument rather than written into
            // the SQL.
            if(!pcProvNE.trim().equals("")){
                // Query con provedor de negociado
                cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND " +
                        "ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = ?)) ";
                aArgs.add(pcProvNE);
            }
            if (piTabNego!=0|| piTabDestaNeg==1) {
                // Query  negociado
                cTabNeg = cNego;

            }

            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (dato.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC" ;
                    // toArray of an empty list gives an empty array, which suits queries that have
                    // no placeholders.
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));

                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+
                            "from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+ cExi2+cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toLowerCase() + "%') or (UPPER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toUpperCase()+ "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
                }
            } else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (dato.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC" ;
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));

                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+
                            "from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + " where ( (LOWER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toLowerCase() + "%') or (UPPER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toUpperCase()+ "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";

                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
                }
            } else if (Orden.equals("Familia")) {
                pcOrden = "Familia";
                if (dato.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+"from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));

                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+
                            "from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + " where ( (LOWER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toLowerCase() + "%') or (UPPER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toUpperCase()+ "%') ) "  + cEstadoArt+ cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
                }
            }

            // Cleared unless Negociados is gathering levels.
            if(!plNegociados) Lista_articulo.clear();

            if (crART.moveToFirst()) {
                do {
                    boolean lOk = false;
                    if (!pcArtiPress.trim().equals("")) {
                        if(crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) lOk=true;

                    } else {
                        lOk = true;
                    }

                    if(lOk) {
                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String cExi = "";
                        // Stock figure: a value of zero leaves the stock text empty; any other
                        // value is passed with piDeciCan to MdShared.fFormataVer. Tipo 12 reads
                        // fdSelCan, other types fdDATCan, matching the column added by cExi1.
                        if (plExi) {
                            if (piTipoPrE == 12) {
                                float dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
                                if (dExi != 0)
                                    cExi = MdShared.fFormataVer(dExi, piDeciCan);
                            } else {
                                float dExi = crART.getFloat(crART.getColumnIndex("fdDATCan"));
                                if (dExi != 0)
                                    cExi = MdShared.fFormataVer(dExi, piDeciCan);
                            }
                        }
                        String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));

                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, cExi, plSimple, pcOrden, iSituacion,dTarifa);
                        Lista_articulo.add(oArticulo);
                        if(plPrimera) Lista_articuloPrime.add(oArticulo);
                    }
                } while (crART.moveToNext());
            }
            crART.close();

            if (piTabNego!=0|| piTabDestaNeg==1) {
                Collections.sort(Lista_articulo); // Ordenar la lista de articulos
            }

            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    // The stock text shown on the row is also returned on offer lines, as
                    // cantidad.
                    String cCan = adapArt.getExiAlm(position);

                    if(plShRecordar) guardarRecordar(etbusqueda.getText().toString());

                    //esconder teclado
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("cantidad", cCan);
                        setResult(RESULT_OK, data);
                        finish();

                    }else{

                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        // Activity finished ok, return the data
                        setResult(RESULT_OK, data);
                        finish();
                    }


                }

            });

            // From here on the snapshot is no longer extended.
            plPrimera=false;
        }catch (Exception z){
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }
    }

	
	/**
	 * Starts-with search in stock mode: the query of consultaEmpieza plus the stock column and
	 * join of consultaPContiene. The quote-doubled text, the class prefix and the supplier are all
	 * written into the SQL as literals, and no arguments are bound.
	 */
	public void consultaPEmpieza(String text, String busqueda, String cNego){
		String Orden, cNE = "", cTabNeg = "", cEstadosp, cEstadoArt = "", cFiltro = "" , cClaA = "";
		String cQClase = "";
		String cExi1 = "";
		String cExi2 = "";
		int Prese;
		float dTarifa;
		Orden = spBusArt.getSelectedItem().toString();
		cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
		try{
			if(!plEdittext){
				Oculta(true);
			}
			// Escape quotes in the search text before building the SQL
			text = text.replace("'", "''");
			//ESTO ES LA FORMA QUE EMPIEZA POR
			if (plExi)
			{
				// Stock source chosen as in consultaPContiene: TmpSelAs for tipo 12 through an
				// inner join, ARTIDAT through an outer join otherwise.
				if (piTipoPrE == 12)
				{
					cExi1 = ",TmpSelAs.fdSelCan ";
					cExi2 = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
				}
				else
				{
					cExi1 = ",ARTIDAT.fdDATCan ";
					cExi2 = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
				}
			}
			//Condiciones para Articulos negociados
			if(text.equals("")){
				//Filtro Estado del cliente
				if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado){
					// On an offer line with the filter on, the first empty search forces Activos
					// once and reads it back.
					spEstadoCli.setSelection(1);
					cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
					plModificado = true;
				}
				if(cEstadosp.trim().equals("Todos")){
					cEstadoArt = "";
				}else if(cEstadosp.trim().equals("Activos")){
					cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
				}else if(cEstadosp.trim().equals("Inactivos")){
					cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
				}	
			}else{
				//Filtro Estado del cliente
				if(cEstadosp.trim().equals("Todos")){
					cEstadoArt = "";
				}else if(cEstadosp.trim().equals("Activos")){
					cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
				}else if(cEstadosp.trim().equals("Inactivos")){
					cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
				}
			}
			int iDiv,iFam,iSubfam,iGru,iSecc,iFab,iMar;
			// Same pcClave slices as the other queries; each non-zero slice replaces cFiltro, so
			// only the last non-zero filter, or family with subfamily, is applied.
			if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro){
				cFiltro = "";
				//Filtro de Division
				iDiv = StringToInteger(pcClave.substring(19, 22));
				if(iDiv != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
					}else{
						cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
					}	
				}
				//Filtro Familia
				iFam = StringToInteger(pcClave.substring(22, 26));
				if(iFam != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
						//Filtro Subfamilia
						iSubfam = StringToInteger(pcClave.substring(26, 29));
						if(iSubfam != 0){
							cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;						
						}			
					}else{
						cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
						//Filtro Subfamilia
						iSubfam = StringToInteger(pcClave.substring(26, 29));
						if(iSubfam != 0){
							cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;						
						}
					}
				}
				//Filtro Grupo
				iGru = StringToInteger(pcClave.substring(29, 32));
				if(iGru != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
					}else{
						cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
					}
				}
				//Filtro Seccion
				iSecc = StringToInteger(pcClave.substring(32, 35));
				if(iSecc != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
					}else{
						cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
					}
				}
				//Filtro Fabricante
				iFab = StringToInteger(pcClave.substring(35, 38));
				if(iFab != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
					}else{
						cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
					}	
				}
				//Filtro Marca
				iMar = StringToInteger(pcClave.substring(38, 41));
				if(iMar != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
					}else{
						cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
					}
				}
				//Filtro Caracteristica Principal (Formato)
				cClaA = pcClave.substring(85, 90);
				if (!cClaA.trim().equals("") && piTipoPrE != 0)
				{
					cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo  and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000)  and (VINCLASES.fcVClaTipo = 'ART')  and ( (LOWER(VINCLASES.fcVClaClase) like '"+cClaA.toLowerCase(Locale.getDefault())+"%') or (UPPER(VINCLASES.fcVClaClase) like '"+cClaA.toUpperCase(Locale.getDefault())+"%') )";
				}
			}
			//Fin Filtro Articulos Negociados

			if (!pcProvNE.trim().equals(""))
			{
				cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '"+pcProvNE+"')) ";
			}
			if (piTabNego != 0 || piTabDestaNeg == 1)
			{
				cTabNeg = cNego;
			}
			// Each sort builds its own statement; the text is matched as a prefix of busqueda in
			// both cases.
			if (Orden.equals("Descripcion"))
			{
				pcOrden = "Descripcion";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase +  " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
				}
				else
				{
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich , ARTICULOS.fiArtSituacion, fdArtTar1 "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."+busqueda+") like '" + text.toLowerCase() + "%') or (UPPER(ARTICULOS."+busqueda+") like '" + text.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
				}					
				crART = db.rawQuery(cQuery, null);
			}
			else
			{
				if (Orden.equals("Codigo"))
				{
					pcOrden = "codigo";
					if (text.equals("")){
						cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					}
					else
					{
						cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."+busqueda+") like '" + text.toLowerCase() + "%') or (UPPER(ARTICULOS."+busqueda+") like '" + text.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					}	
					crART = db.rawQuery(cQuery, null);
				}
				else
				{
					if (Orden.equals("Familia"))
					{
						pcOrden = "Familia";
						if (text.equals("")){
							cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
						}
						else
						{
							cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."+busqueda+") like '" + text.toLowerCase() + "%') or (UPPER(ARTICULOS."+busqueda+") like '" + text.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
						}
						crART = db.rawQuery(cQuery, null);
					}
				}
			}
						
			// Cleared unless Negociados is gathering levels.
			if(!plNegociados){
				Lista_articulo.clear();
			}
			if (crART.moveToFirst()){
				do 
				{
					boolean lOk = false;
					if (!pcArtiPress.trim().equals(""))
					{
						if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim()))
						{
							lOk = true;
						}
					}
					else
					{
						lOk = true;
					}
					if (lOk)
					{
						String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						float dExi;
						String cExi = "";
						// Stock text is empty for zero and formatted with piDeciCan otherwise,
						// from fdSelCan for tipo 12 and fdDATCan for other types.
						if (plExi)
						{
							if (piTipoPrE == 12)
							{
								dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
								if (dExi != 0) 
								{
									cExi = MdShared.fFormataVer(dExi,piDeciCan);
								}
							}
							else
							{
								dExi = crART.getFloat(crART.getColumnIndex("fdDATCan"));
								if (dExi != 0) 
								{
									cExi = MdShared.fFormataVer(dExi,piDeciCan);
								}
							}
						}
						Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
						String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
						String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
						String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
						String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
						int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
						dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
						oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen,tipoart, cExi, plSimple, pcOrden, iSituacion, dTarifa);
						Lista_articulo.add(oArticulo);
						//Aqui crear una primera lista mientras sea la primera vez que se abre el formulario para que al limpiar el buscador
						//recupere la lista.
						if(plPrimera){
							Lista_articuloPrime.add(oArticulo);
						}
					}	 	     
				} while (crART.moveToNext());
			}
			crART.close();
			if (piTabNego != 0 || piTabDestaNeg == 1)
			{
				Collections.sort(Lista_articulo);
			}			
			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);				// Adaptador, basicamente esto es solo enlazar la lista...
			lvArt.setAdapter(adapter);	
			
				//Listener que pulsaremos cuando esté el adapter.
				lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				 {
					//Metodo click sobre una opcion del listview.
				  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				  {
					  ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
					  	
					  	String codigo = adapArt.getCodigo(position);
						String Descripcion = adapArt.getDescripcion(position);
						int Presentacion = adapArt.getPress(position);
						// The stock text of the row is returned on offer lines as cantidad.
						String cCan = adapArt.getExiAlm(position);
						String Res = adapArt.getRes(position);
						if(plShRecordar){
							guardarRecordar(etbusqueda.getText().toString());
						}
						
				    view.clearFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

					if (plLinOfe) {

						Intent data = new Intent();
						data.putExtra("NewCod", codigo);
						data.putExtra("prese", Presentacion);
						data.putExtra("descripcion", Descripcion);
						data.putExtra("cantidad", cCan);
						setResult(RESULT_OK, data);
						finish();
					}else{
						Intent data = new Intent();
				        data.putExtra("codigo", codigo);
			            data.putExtra("prese", Presentacion);
				        data.putExtra("descripcion", Descripcion);
				        data.putExtra("res", Res);
						setResult(RESULT_OK, data);
						finish();
					}
				  }
				});
			// From here on the snapshot is no longer extended.
			plPrimera = false;
		}
		catch(Exception e)
		{
			Aviso("Error al cargar articulos");
			finish();
			plPrimera = false;
		}
	}

	

	//Para saber el recordar
	public void leerRecordar(){
		// Loads the search text saved by guardarRecordar.
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcRecordar = prefe.getString("ultinom", "");
	}
	/**
	 * Loads the simple and comienza preferences, both defaulting to false.
	 */
	public void leerShared(){
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		plSimple = prefe.getBoolean("simple", false);
		plShComienza = prefe.getBoolean("comienza", false);
	}
	/**
	 * Saves the given text as ultinom with commit, which writes synchronously. The parameter
	 * shadows the field cbusqueda, so the searched column is not changed.
	 */
	public void guardarRecordar(String cbusqueda){
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		prefe.edit().putString("ultinom", cbusqueda).commit();
	}

	/**
	 * Cancel press: with an empty box, or with results on screen (Ver visible while the panel is
	 * collapsed), the screen closes through Salida. Otherwise the text is cleared, which fires the
	 * text watcher and shows the snapshot again, and Lista_articulo is emptied.
	 */
	private void Cancelar()
    {
       	if (etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility() == View.VISIBLE)
		{
   	   		Salida();
		}
    	else
    	{
    		etbusqueda.setText("");
    		Lista_articulo.clear();
    	}
    }
	/**
	 * true collapses the search panel, shows Ver and hides the keyboard; false shows the panel and
	 * hides Ver. Cancelar uses Ver's visibility to tell which state the screen is in.
	 */
	private void Oculta(boolean lEsconde){
		if (lEsconde) 
		{
			btnVer.setVisibility(View.VISIBLE);
			lyBus.setVisibility(View.GONE);
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
			}
		}
		else
		{
			lyBus.setVisibility(View.VISIBLE);
			btnVer.setVisibility(View.GONE);
		}
	}

    /*
     * Activity that searches articles, narrowing results through the lines of the negotiation table
     * and, optionally, the featured table.
     */
    // Recorre las lineas de negociacion (y de destacados si procede) y lanza la consulta con el join de cada nivel
    private void Negociados(boolean lExi, boolean lContien, boolean lcomienza) {
        // Both lists start empty. With plNegociados set the level queries append to
        // Lista_articulo, and with plPrimera set they append to Lista_articuloPrime, so the
        // snapshot holds the union of all levels.
        Lista_articulo.clear();
        Lista_articuloPrime.clear();
        Cursor cr;
        // lPrim is never changed, so plPrimera is set back to true before each line; each query
        // clears it at its end, and resetting it keeps every level's rows in the snapshot.
        boolean lPrim = true;
        int iNivel, iDiv, iFam, iSub, iGru, iSecc, iMarca, iFab, iNivelAnt = 0, iDestino;
        String cExc = "";
        String cTabNeg = "";
        boolean lOk = true;
        try {
            plPrimera = true;
            // Lines of negotiation table piTabNego ordered by level. Columns are then read by
            // position (1 level, 3 destination, 4 group, 5 family, 6 subfamily, 7 division, 8
            // section, 9 manufacturer, 10 brand, 11 exclusion key), so they follow the column
            // order of NEGOLIN.
            String cQuery = "Select * from NEGOliN where fiNegNum = " + piTabNego + " Order by fiNegNum ,fiNegNiv";
            cr = db.rawQuery(cQuery, null);
            if (cr.moveToFirst()) {
                do {
                    if (lPrim) {

                        plPrimera = true;

                    }
                    iNivel = cr.getInt(1);
                    iDiv = cr.getInt(7);
                    iFam = cr.getInt(5);
                    iSub = cr.getInt(6);
                    iGru = cr.getInt(4);
                    iSecc = cr.getInt(8);
                    iMarca = cr.getInt(10);
                    iFab = cr.getInt(9);
                    iDestino = cr.getInt(3);
                    // The exclusion key has its quotes doubled for the SQL literal; "0" means the
                    // line has no exclusions.
                    cExc = cr.getString(11).replace("'", "''");
                    // Lines are ordered by level, so the level-1 lines come first. The first one
                    // builds the article join and, with lOk still true from the start, runs the
                    // query; the rest of the level-1 block neither rebuilds the join (iNivelAnt is
                    // 1) nor runs again (lOk is false). Destination 1000 drops the presentation
                    // match from the join.
                    if (iNivel == 1 && iNivelAnt != 1) {

                        if (iDestino != 1000) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt AND" + " ARTICULOS.fiArtPrese=NEGOLIN.fiNegPres AND NEGOLIN.fiNegNum = " + piTabNego + ")) ";
                        }
                        if (iDestino == 1000) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt and NEGOLIN.fiNegNum = " + piTabNego + ")) ";
                        }


                    }

                    if (iNivel == 2) {

                        lOk = true;
                        // Levels 2 to 8 each set lOk and plNegociados, so every such line runs its
                        // own query and appends to the list. Level 2 matches by division.
                        plNegociados = true;
                        // With key "0" only the NEGOLIN join is used; otherwise a NEGOEXC join is
                        // added that pairs each article with the exclusion rows of that key whose
                        // code differs from its own.
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegDiv = " + iDiv + "))";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegDiv = " + iDiv + "))";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }
                    // Level 3 matches family and subfamily together.
                    if (iNivel == 3) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + " and NEGOLIN.fiNegSub = " + iSub + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and " + " NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + " and NEGOLIN.fiNegSub = " + iSub + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> " + "NEGOEXC.fcNegExcCodigo and " + " NEGOEXC.fcNegExcClave = '" + cExc + "'))";
                        }
                    }

                    // Level 4 matches the family alone.
                    if (iNivel == 4) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam " + "and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + ")) ";

                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFam = " + iFam + ")) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and " + "NEGOEXC.fcNegExcClave = '" + cExc + "'))";
                        }
                    }
                    // Level 5 matches the group.
                    if (iNivel == 5) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegGru = " + iGru + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegGru = " + iGru + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and " + " NEGOEXC.fcNegExcClave = '" + cExc + "'))";
                        }
                    }
                    // Level 6 matches the section.
                    if (iNivel == 6) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegSecc = " + iSecc + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegSecc = " + iSecc + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }
                    // Level 7 matches the manufacturer.
                    if (iNivel == 7) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFab = " + iFab + " )) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegFab = " + iFab + " )) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }
                    // Level 8 matches the brand.
                    if (iNivel == 8) {

                        lOk = true;
                        plNegociados = true;
                        if (cExc.equals("0")) {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegMar = " + iMarca + ")) ";
                        } else {

                            cTabNeg = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + piTabNego + " and NEGOLIN.fiNegMar = " + iMarca + ")) ";
                            cTabNeg += "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo " + " and NEGOEXC.fcNegExcClave = '" + cExc + "'" + "))";
                        }
                    }

                    if (lOk) {
                        // Starts-with lines run consultaPEmpieza whatever lExi is. Contains lines
                        // run consultaPContiene in stock mode, else consultaContiene, or
                        // consultaContieneFab without the join when a manufacturer is set. When
                        // neither lContien nor lcomienza is set no query runs, though lOk is still
                        // cleared.
                        if (!lContien) {
                            if (lcomienza) {
                                if (lExi) {
                                    consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                } else {
                                    consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                }
                            }
                        } else {
                            if (lExi) {
                                consultaPContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                            } else {
                                if (piFabricante == -1) {
                                    consultaContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                } else {
                                    consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

                                }
                            }
                        }
                        lOk = false;
                    }
                    // Remembered so that a following level-1 line does not rebuild the article
                    // join.
                    iNivelAnt = iNivel;
                } while (cr.moveToNext());
            }
            // The featured table DESTALIN is walked only when piTabDestaNeg is 1, with the same
            // column positions and level rules, joining DESTALIN and DESTAEXC instead. lOk and
            // iNivelAnt carry over from the negotiation loop, so its level-1 lines run a query
            // only if no negotiation query has run.
            if (piTabDestaNeg == 1) {
                cr.close();
                cQuery = "Select * from DESTALIN where fiDestNum = " + piTabDesta + " Order by fiDestNum ,fiDestNiv";
                cr = db.rawQuery(cQuery, null);
                if (cr.moveToFirst()) {
                    do {
                        if (lPrim) {

                            plPrimera = true;

                        }
                        iNivel = cr.getInt(1);
                        iDiv = cr.getInt(7);
                        iFam = cr.getInt(5);
                        iSub = cr.getInt(6);
                        iGru = cr.getInt(4);
                        iSecc = cr.getInt(8);
                        iMarca = cr.getInt(10);
                        iFab = cr.getInt(9);
                        iDestino = cr.getInt(3);
                        cExc = cr.getString(11).replace("'", "''");
                        if (iNivel == 1 && iNivelAnt != 1) {

                            if (iDestino != 1000) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt AND" + " ARTICULOS.fiArtPrese=DESTALIN.fiDestPres AND DESTALIN.fiDestNum = " + piTabDesta + ")) ";
                            }
                            if (iDestino == 1000) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fcArtCodigo=DESTALIN.fcDestArt and DESTALIN.fiDestNum = " + piTabDesta + ")) ";
                            }


                        }

                        if (iNivel == 2) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestDiv = " + iDiv + "))";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtDiv=DESTALIN.fiDestDiv AND " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestDiv = " + iDiv + "))";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }
                        if (iNivel == 3) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + " and DESTALIN.fiDestSub = " + iSub + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam AND ARTICULOS.fiArtSubf=DESTALIN.fiDestSub and " + " DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + " and DESTALIN.fiDestSub = " + iSub + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> " + "DESTAEXC.fcDestExcCodigo and " + " DESTAEXC.fcDestExcClave = '" + cExc + "'))";
                            }
                        }

                        if (iNivel == 4) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam " + "and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + ")) ";

                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFam=DESTALIN.fiDestFam and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFam = " + iFam + ")) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo and " + "DESTAEXC.fcDestExcClave = '" + cExc + "'))";
                            }
                        }
                        if (iNivel == 5) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestGru = " + iGru + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtGru=DESTALIN.fiDestGru and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestGru = " + iGru + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo and " + " DESTAEXC.fcDestExcClave = '" + cExc + "'))";
                            }
                        }
                        if (iNivel == 6) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestSecc = " + iSecc + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtSecc=DESTALIN.fiDestSecc and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestSecc = " + iSecc + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }
                        if (iNivel == 7) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFab = " + iFab + " )) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtFab=DESTALIN.fiDestFab and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestFab = " + iFab + " )) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }
                        if (iNivel == 8) {

                            lOk = true;
                            plNegociados = true;
                            if (cExc.equals("0")) {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestMar = " + iMarca + ")) ";
                            } else {

                                cTabNeg = "INNER JOIN DESTALIN ON ((ARTICULOS.fiArtMar=DESTALIN.fiDestMar and  DESTALIN.fiDestNum = " + piTabDesta + " and DESTALIN.fiDestMar = " + iMarca + ")) ";
                                cTabNeg += "INNER JOIN DESTAEXC ON ((ARTICULOS.fcArtCodigo <> DESTAEXC.fcDestExcCodigo " + " and DESTAEXC.fcDestExcClave = '" + cExc + "'" + "))";
                            }
                        }

                        // Same query choice as the negotiation loop, with the featured join passed
                        // as cNego.
                        if (lOk) {
                            if (lContien) {
                                if (lExi) {
                                    consultaPContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                } else {
                                    if (piFabricante == -1) {
                                        consultaContiene(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                    } else {
                                        consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");

                                    }

                                }

                            } else {
                                if (lcomienza) {
                                    if (lExi) {
                                        consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                    } else {
                                        consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, cTabNeg);
                                    }
                                }
                            }
                            lOk = false;
                        }
                        iNivelAnt = iNivel;
                    } while (cr.moveToNext());
                }
            }

            // Gathering ends here, so the next search clears the list again; the cursor of the
            // last loop is closed.
            plNegociados = false;
            cr.close();

        } catch (Exception e) {
            // Any failure in the loops or the level queries shows the message and closes the
            // screen.
            Aviso("Error al cargar articulos negociados");
            finish();
        }

    }

    /**
     * Closes the database if it is still open, and the helper, for screens that end without
     * Salida.
     */
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen())
            db.close();
        if (myBDAdapter != null)
            myBDAdapter.close();
        super.onDestroy();
    }

    /**
     * Modal dialog with one button; setCancelable(false) stops the back key from dismissing it,
     * and the button dismisses it.
     */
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
            // Trims, turns commas into dots and parses. Anything that is not a plain integer
            // returns 0: " 12" gives 12, "007" gives 7, and "1,5" becomes "1.5" and gives 0.
            // Callers treat 0 as no filter.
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
            // Reads the general data through GestorGeneral; any exception is shown as a toast and
            // reported as false.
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
            // Needs oGeneral from CargaGenerales; returns false when no agent is found for its
            // code, or on error.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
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
            // Both managers share the open database, so AbrirBD must run first.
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
        plEdittext = false;
        // Clears the snapshot and sets plPrimera so that the rows of this first query become the
        // snapshot the text watcher filters.
        plPrimera = true;
        Lista_articuloPrime.clear();
        // The current text is saved first, as the other triggers do before they search.
        if (plShRecordar)  guardarRecordar(etbusqueda.getText().toString());
        // Same dispatch as the search button: negotiation tables go through Negociados, stock mode
        // through the P variants, a manufacturer through the Fab variants.
        if (rbcontiene.isChecked()) {
            if (plExi) {        // Si solo busca en existencias
                if (piTabNego==0 && piTabDestaNeg!=1)  consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");// La consulta
                else {
                    Negociados(plExi, true, false);
                }
            }else {
                if (piTabNego==0 && piTabDestaNeg!=1){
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
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
        }
        // The queries above collapsed the search panel; it is reopened so the user can type at
        // once.
        Oculta(false);
    }



}
