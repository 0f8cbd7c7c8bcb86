package welrozo.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;

public class FrmConArtVenta extends Activity {
    /**
     * Length of the current search text, refreshed on each text change.
     */
    int textlength = 0;
    /**
     * Static reference to the open screen, assigned in onCreate.
     */
    public static Activity Consulta;                    // Guardamos la referencia al activity
    private String pcProvNE;                            // Proveedor
    private String pcAgeVAR;                            // Agente para las Variables globales
    private String pcDocDoc;                            // Tipo de documento desde donde se ejecuta la screen
    private int piDeciCan;                              // Decimales de la cantidad
    private String pcArtiPress;                         // Codigo original de las presentaciones
    private int piTabNego;                              // Tabla de Negociados
    private boolean plExiAviso = false;
    private int piTabDesta;                             // Tabla destaca
    private int piTabDestaNeg;                          // Tabla destaca negociados
    private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>();
    private LinearLayout lyBus;
    private ListView lvArt;
    private Button btnFiltroOFE;
    private Button btnCancelar, btnbuscar, btnVer, btDes, btCod, btFam, btnFiltros;
    private RadioButton rbcontiene, rbempieza, rbnegociados;
    private RadioGroup RG;
    private Spinner spBusArt, spEstadoCli;
    private EditText etbusqueda;
    private Boolean lspinner, lspinnerEs, plEdittext = false;
    private String pcRecordar, cbusqueda;
    private String pcFiltroOFe, pcClave;
    private int piFabricante, piTipoPrE;
    private boolean plShRecordar, plShCodArt, plShDesArt, plShFam, plShResum, plShComienza;
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
    private String[] Orden = {"Descripcion", "Codigo", "Familia"};
    private ArrayList<String> ArrOrden = new ArrayList<String>();
    private ArrayAdapter<String> OrdenAdapter;
    private String[] Estado = {"Todos", "Activos", "Inactivos"};
    private ArrayList<String> ArrEstado = new ArrayList<String>();
    private ArrayAdapter<String> EstadoAdapter;
    private Agente oAgente;
    private boolean plExi;
    private boolean plLinOfe = false;
    private boolean plSiFiltro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // -1 means no manufacturer was passed. Every manufacturer check below compares against
        // this value.
        piFabricante = bundle.getInt("fabricante", -1);

        // Control de existencias en pedidos sin fabricante
        if (piFabricante == -1 && pcAgeVAR.substring(12, 13).trim().equals("1") && pcDocDoc.trim().equals("Pedido")) {
            // Stock control is on only when there is no manufacturer, the document is "Pedido" and
            // the character at index 12 of agevar is "1". pcAgeVAR must therefore be at least 13
            // characters long.
            plExi = true;
        }

        setContentView(R.layout.pantalla_consultart);
        setTitle("Buscar Articulo");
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
        // The negotiated search is available whenever piTabNego is non-zero or piTabDestaNeg is 1.
        // Every search dispatch uses this same condition to route to Negociados.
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
        // For licence "BUR" the state filter starts on "Activos", which is index 1 of Estado.
        if (FrmStart.cshLicencia.equals("BUR")) {
            spEstadoCli.setSelection(1);
        }

        btnFiltroOFE = (Button) findViewById(R.id.btnfiltro);


        // The offer filter button is hidden in both branches. plSiFiltro starts true only in
        // offer-line mode with filtroOFE "2", and pcFiltroOFe must be non-null in that mode.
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

        // Toggles the lock state and then runs the same search dispatch as btnbuscar. The stock
        // (P) variants are used when plExi is set, and the Fab variants when a manufacturer was
        // given.
        btnFiltroOFE.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (plSiFiltro) {
                    btnFiltroOFE.setBackgroundResource(R.drawable.candado_abierto);
                    plSiFiltro = false;
                } else {
                    btnFiltroOFE.setBackgroundResource(R.drawable.candado_cerrado);
                    plSiFiltro = true;

                }
                // Each explicit search clears plEdittext before querying.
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
                inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);

            }
        });

        // Runs before the radio buttons and the search column are chosen from plShComienza and
        // plShResum just below.
        leerShared();

        if (plShComienza == true) {
            rbempieza.setChecked(true);
        } else {
            rbcontiene.setChecked(true);
        }
        // The column name chosen here is handed to every consulta call as the field to search.
        if (plShResum == true) {
            cbusqueda = "fcArtRes";
        } else {
            cbusqueda = "fcArtDes";
        }
        // When remembering is enabled, the last search text is put back. Each search saves the
        // current text first with guardarRecordar.
        if (plShRecordar == true) {
            leerRecordar();
            etbusqueda.setText(pcRecordar);
        }
        OrdenAdapter.getPosition("Descripcion");
        int iPos;
        // Priority is Descripcion, then Codigo, then Familia. If none is set, the spinner stays at
        // its first entry, Descripcion.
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
        btnCancelar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                // In offer-line mode, cancelling returns RESULT_CANCELED to the caller and closes
                // the screen. Otherwise Cancelar() handles it.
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

        btnVer.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Oculta(false);
                etbusqueda.requestFocus();
            }
        });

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

        // Filters the already loaded Lista_articuloPrime in memory on every keystroke, with no
        // database query, rebuilding Lista_articulo2 from scratch each time. It is attached after
        // the remembered text is restored, so restoring that text does not run this filter.
        etbusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cDesRes;
                String cOrden;
                textlength = etbusqueda.getText().length();
                Lista_articulo2.clear();
                String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                // The order key is written onto each matching article with setOr before the sort.
                // This changes the shared objects in Lista_articuloPrime. The spinner's "Codigo"
                // is passed on as lowercase "codigo".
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
                    for (int i = 0; i < Lista_articuloPrime.size(); i++) {
                        // Starts-with mode compares against the trimmed description length, which
                        // keeps substring(0, textlength) below in range. Contains mode compares
                        // against the untrimmed length. In both modes an article whose description
                        // is shorter than the typed text is skipped.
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
                                // Matches only within the first textlength characters of the
                                // description. For example, "sal" (length 3) against "Salsa"
                                // checks "sal", so it matches, while "Pasta salada" does not.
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
                // Collections.sort uses Articulo's own ordering on the filtered list before it is
                // redrawn.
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
        // Both spinner flags are reset before eventosEDIT attaches its handlers.
        lspinner = false;
        lspinnerEs = false;

        eventosEDIT();

        // The database is opened before any of the loads or searches that follow.
        AbrirBD();
        CargaGestores();
        // With &&, CargaAgente only runs if CargaGenerales succeeds. The stock warning is turned
        // on only when both loads succeed and the character at index 31 of the agent VAR is "1".
        if (CargaGenerales() && CargaAgente()) {
            if (oAgente.getVAR().substring(31, 32).trim().equals("1")) {
                plExiAviso = true;
            }
        }
        // Type 12 forces offer-line and stock mode and runs a search at once. The filter buttons
        // were already shown or hidden using the incoming LinOfe value, and that is not redone
        // here. The cancel button reads plLinOfe at click time, so it does see the forced value.
        if (piTipoPrE == 12) {
            plLinOfe = true;
            plExi = true;
            btnbuscar.performClick();
        }
        // The stock test is skipped for type 12, because that type has already run its own search.
        if (plExi && piTipoPrE != 12) {
            TestExistencias();// Comprueba existencias
        }
        // A manufacturer search takes precedence. Otherwise a search runs only when a
        // presentations code was passed.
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

        // Runs after the startup searches above.
        PrimeraCarga();

        etbusqueda.requestFocus();

    }

}
