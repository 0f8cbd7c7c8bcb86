package welrozo.app;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.EstCli;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.NEstCli;
import welrozo.beans.PedidosCab;
import welrozo.ficha.ObservableScrollView;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;
import welrozo.uti.DialogoAcotaFicha;

public class FrmFichaGRE extends Fragment implements View.OnClickListener,ScrollViewListener,ArtiDialogFragment.onSubmitListener {

    //***********************************************************************************************************
    // Definicion de variables de OBJETOS
    //***********************************************************************************************************
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    private PedidosCab oPedidosCab;
    //***********************************************************************************************************
    // Definicion de variables de GESTORES
    //***********************************************************************************************************
    private GestorGeneral gestorGEN;
    private GestorArt gestorART;
    private GestorNECli gestorNECli;
    private SQLiteDatabase db;
    private GestorOrdRutas gestorORDRUT;
    private GestorTmpIvas gestorTMPIVAS;
    //******************************************************************************************************
    // SHARED
    //******************************************************************************************************
    private static String pcShURL, pcShEmpresa, pcshDelegacion, pcShEmisor, pcShSerie, pcShPedido;
    private static int piShCentro, piShEjer;
    private static float pdShNumero;
    //******************************************************************************************************
    private ProgressDialog progress;
    //******************************************************************************************************
    private String pcCli,pcCliEnvio,pcTipoTRZ, pcDos, pcProvNota;
    private int piDE, piTivCli, piTabNego, piXXRuta, piXXOrden;
    private float pfPantaDensity;
    private int  piPantawidth,piPantaheight;
    /**
     * Static criteria are shared across instances. pcFichaCriterioOrd holds the criterion restored
     * when the featured box is unchecked.
     */
    private static String pcFichaCriterio, pcFichaCriterioOrd, pcFichaCriterioTxt;
    private String pcFilaPulsada;
    String pcPrimeraFamilia;
    private int piTabDesta;
    private String pcWSAgente;
    private static String pcModi;
    boolean plYaAviso = false;
    private boolean plNotaE = false;
	//******************************************************************
    // Gestionamos el Panel Fijo
	//******************************************************************
	private ObservableScrollView sc1 = null;
	private ObservableScrollView sc2 = null;
	/**
	 * Each pair gives the fixed and the scrollable column widths. They are replaced with { 35, 11
	 * } on small screens.
	 */
	private int[] tabLinFijaWidths   = new int[] { 30, 7 } ;
	private int[] scrollableColumnWidths  = new int[] { 30, 7} ;

	/**
	 * Default row and header heights for large screens. onCreateView lowers them on small screens.
	 */
	private int fixedRowHeight = 80;
	private int fixedHeaderHeight = 80;
	//*******************************************************************/
	
	private TableRow.LayoutParams wrapWrapTableRowParams;
	TableLayout tabCabFija, tabCabScroll, tabLinFija, tabLinScroll ;
	//******************************************************************
	// Para los botones
	//******************************************************************
	private Button btCancelar, btnEstad, btnSinConsum;
	//******************************************************************************************************
	// Control cambio de orden
	//******************************************************************************************************
	private String pcOrden = "";
	private String pcFiltro = "";
	int piSSpOrden;
	private CheckBox chkDesta;
	//******************************************************************************************************
	// Spinner de ordenacion
	//******************************************************************************************************
	public TextView tvOrdena;
	private LinearLayout lyPie;
    Spinner spOrdena;
	private final String[] Orden={"Codigo","Descripcion"};
	private final ArrayList<String> ArrOrden = new ArrayList<String>();
	private ArrayAdapter<String> OrdenAdapter;
	//******************************************************************************************************
	// Listener del dialogo de acotaciones
	//******************************************************************************************************
	public DialogoAcotaFicha.Acotaciones myListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view =inflater.inflate(R.layout.pantalla_ficha, container, false);

		lyPie = view.findViewById(R.id.lyPie);
		tvOrdena = view.findViewById(R.id.tvOrdena);
		spOrdena = view.findViewById(R.id.spOrdena);
		chkDesta = view.findViewById(R.id.chkDesta);

		// The progress dialog cannot be dismissed by the user; it stays up until code closes it.
		progress = new ProgressDialog(getActivity());
		progress.setTitle("Cargando Información....");
		progress.setMessage("Por favor espere.......");
		progress.setCancelable(false);
		progress.setIndeterminate(true);
    
	/*****************************************************************************
    * Gestion del spinner con los criterios de Ordenación
    *****************************************************************************/
		try{
			// The order labels are appended to the field list, so the spinner positions match the
			// switch cases: 0 Codigo, 1 Descripcion.
			ArrOrden.addAll(Arrays.asList(Orden));
			OrdenAdapter = new ArrayAdapter<String>(getActivity(),R.layout.item_spficha,ArrOrden);
			OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spOrdena.setAdapter(OrdenAdapter);
		} catch (Exception e1) {
			AvisoChulo("Gestión de ficha","Error cargando spinnerOrd", "");
		}

		// The listener instance is not kept. It only recolours tvOrdena while the drop-down is
		// open, and onNothingSelected resets the colour too.
		new OnOpenListenerSpin(spOrdena) {
			@Override
			public void onOpen(){
				pintacolorTV ( true );
			}

			@Override
			public void onClose() {
				pintacolorTV ( false );
			}
		};

		// Checked forces criterion "4" (Fabricante) and rebuilds both headers before loading the
		// featured rows. Unchecked restores pcFichaCriterioOrd and reloads the normal grid.
		chkDesta.setOnClickListener ( new View.OnClickListener () {
			public void onClick(View v) {
				// el checkbox ha cambiado de estado, averiguamos su nuevo estado
				if ( chkDesta.isChecked() ) {
					pcFichaCriterioTxt = "Fabricante";
					pcFichaCriterio = "4";
					LimpiarFicha();
					CargaCABFIJA();
					CargaCABSCROLL(1);
					CargaFichaDesta();
					getActivity ().setTitle("DESTACADOS");
					pcFilaPulsada = "1";
					PintarVista(pcPrimeraFamilia, 0, 1 );
				} else {
					// Hemos ido a criterios de ordenacion anterior, ya que chekbox pasa a off
					/****************************/
					pcFichaCriterio = pcFichaCriterioOrd;
					// Criterion codes "0".."5" map to Division, Familia, Grupo, Seccion,
					// Fabricante and Marca. Any other value leaves the previous text and title in
					// place.
					if (pcFichaCriterio.trim().equals("0")) { pcFichaCriterioTxt = "Division"; getActivity ().setTitle("Ficha  (DIVISIONES)"); }
					if (pcFichaCriterio.trim().equals("1")) { pcFichaCriterioTxt = "Familia"; getActivity ().setTitle("Ficha  (FAMILIAS)"); }
					if (pcFichaCriterio.trim().equals("2")) { pcFichaCriterioTxt = "Grupo"; getActivity ().setTitle("Ficha  (GRUPOS)"); }
					if (pcFichaCriterio.trim().equals("3")) { pcFichaCriterioTxt = "Seccion"; getActivity ().setTitle("Ficha  (SECCIONES)"); }
					if (pcFichaCriterio.trim().equals("4")) { pcFichaCriterioTxt = "Fabricante"; getActivity ().setTitle("Ficha  (FABRICANTES)"); }
					if (pcFichaCriterio.trim().equals("5")) { pcFichaCriterioTxt = "Marca"; getActivity ().setTitle("Ficha  (MARCAS)"); }
					/*****************************/
					LimpiarFicha();
					CargaFicha();
				}
			}
		});

		spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> p, View v, int pos, long c) {
				String cOrden ="";
				switch (pos) {
					case 0:
						if(plNotaE){
							cOrden =" ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress ASC";
						} else {
							cOrden =" ORDER BY FichaGRE.fiChagFam, FichaGre.fcChagArt, FichaGre.fiChagPress ASC";
						}
						break;
					// Position 1 starts from the family-name order and then replaces it per
					// criterion. A criterion outside "0".."5" keeps the family-name order.
					case 1:
						if(plNotaE){
							cOrden =" ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							cOrden =" ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						if (pcFichaCriterio.trim().equals("0")) {
							if(plNotaE){
								cOrden =" ORDER BY Divisiones.fcInlNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
							} else {
								cOrden =" ORDER BY Divisiones.fcInlNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
							}
						}
						if (pcFichaCriterio.trim().equals("1")) {
							if(plNotaE){
								cOrden =" ORDER BY Familias.fcFamNom, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
							} else {
								cOrden =" ORDER BY Familias.fcFamNom, FichaGre.fcChagArt, FichaGre.fiChagPress";
							}
						}
						if (pcFichaCriterio.trim().equals("2")) {
							if(plNotaE){
								cOrden =" ORDER BY Grupos.fcGruNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
							} else {
								cOrden =" ORDER BY Grupos.fcGruNombre, FichaGre.fcChagArt, FichaGre.fiChagPress";
							}
						}
						if (pcFichaCriterio.trim().equals("3")) {
							if(plNotaE){
								cOrden =" ORDER BY Secciones.fcSecDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
							} else {
								cOrden =" ORDER BY Secciones.fcSecDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
							}
						}
						if (pcFichaCriterio.trim().equals("4")) {
							if(plNotaE){
								// DESC applies only to the last column; the other columns sort
								// ascending.
								cOrden =" ORDER BY Fabricantes.fiFabCodigo , Fabricantes.fcFabNombre, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress DESC";
							} else {
								cOrden =" ORDER BY Fabricantes.fiFabCodigo , Fabricantes.fcFabNombre, FichaGre.fcChagArt, FichaGre.fiChagPress DESC";
							}
						}
						if (pcFichaCriterio.trim().equals("5")) {
							if(plNotaE){
								cOrden =" ORDER BY Marcas.fcMarDescripcion, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
							} else {
								cOrden =" ORDER BY Marcas.fcMarDescripcion, FichaGre.fcChagArt, FichaGre.fiChagPress";
							}
						}

						break;
					default:
						if(plNotaE){
							cOrden =" ORDER BY FichaGREN.fiChagNFam, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress";
						} else {
							cOrden =" ORDER BY FichaGRE.fiChagFam, FichaGre.fcChagArt, FichaGre.fiChagPress";
						}
						break;
				}
				// For a GRE distributor, criterion "4" always sorts by manufacturer code
				// descending, whatever spinner position was chosen.
				if (gestorGEN.DistribuidorGRE() ){
					//SOLO ORDENACION POR FABRICANTES SIEMPRE
					if (pcFichaCriterio.trim().equals("4")) cOrden =" ORDER BY Fabricantes.fiFabCodigo DESC";
				}
				//*****************************************************************************************************************************/
				//Para evitar los 2 Click
				if (pcOrden.trim().equals(cOrden.trim()) == false ) {
					pcOrden = cOrden;
					if ( chkDesta.isChecked() ) {
						pcFichaCriterio = "4";
						pcFichaCriterioTxt = "Fabricante";
						LimpiarFicha();
						CargaCABFIJA();
						CargaCABSCROLL(1);
						CargaFichaDesta();
						getActivity ().setTitle("DESTACADOS");
						pcFilaPulsada = "1";
						PintarVista(pcPrimeraFamilia, 0, 1 );
					} else {
						// Hemos ido a criterios de ordenacion anterior, ya que chekbox pasa a off
						/****************************/
						pcFichaCriterio = pcFichaCriterioOrd;
						if (pcFichaCriterio.trim().equals("0")) { pcFichaCriterioTxt = "Division"; getActivity ().setTitle("Ficha  (DIVISIONES)"); }
						if (pcFichaCriterio.trim().equals("1")) { pcFichaCriterioTxt = "Familia"; getActivity ().setTitle("Ficha  (FAMILIAS)"); }
						if (pcFichaCriterio.trim().equals("2")) { pcFichaCriterioTxt = "Grupo"; getActivity ().setTitle("Ficha  (GRUPOS)"); }
						if (pcFichaCriterio.trim().equals("3")) { pcFichaCriterioTxt = "Seccion"; getActivity ().setTitle("Ficha  (SECCIONES)"); }
						if (pcFichaCriterio.trim().equals("4")) { pcFichaCriterioTxt = "Fabricante"; getActivity ().setTitle("Ficha  (FABRICANTES)"); }
						if (pcFichaCriterio.trim().equals("5")) { pcFichaCriterioTxt = "Marca"; getActivity ().setTitle("Ficha  (MARCAS)"); }
						/*****************************/
						LimpiarFicha();
						CargaFicha();
					}
					// Parameters are saved only when the order actually changed, so the stored
					// spinner position stays in step with pcOrden.
					GrabaParamShared();
				}
				/**Fin control doble click*/
				pintacolorTV ( false );
			}
			public void onNothingSelected(AdapterView<?> p){pintacolorTV ( false );}
		});
	

	/******************************************************************/

	myListener = new DialogoAcotaFicha.Acotaciones() {
			// Only a valid dialog result with a different filter reloads the grid. A null filter
			// throws on trim, and that is swallowed by the catch below.
			public void finDialogoCC(String cFiltro, boolean lValido) {
				
				try {
					if (lValido) {
						/***********************************************************************************/
						if ( ! pcFiltro.trim().equals(cFiltro.trim()) ) {
							pcFiltro = cFiltro;
							if ( chkDesta.isChecked() ) {
								pcFichaCriterio = "4";
								pcFichaCriterioTxt = "Fabricante";
								LimpiarFicha();
								CargaCABFIJA();
								CargaCABSCROLL(1);
								CargaFichaDesta();
								getActivity ().setTitle("DESTACADOS");
								pcFilaPulsada = "1";
								PintarVista(pcPrimeraFamilia, 0, 1 );
							} else {
								// Hemos ido a criterios de ordenacion anterior, ya que chekbox pasa a off
								/****************************/
								pcFichaCriterio = pcFichaCriterioOrd;
								if (pcFichaCriterio.trim().equals("0")) { pcFichaCriterioTxt = "Division"; getActivity ().setTitle("Ficha  (DIVISIONES)"); }
								if (pcFichaCriterio.trim().equals("1")) { pcFichaCriterioTxt = "Familia"; getActivity ().setTitle("Ficha  (FAMILIAS)"); }
								if (pcFichaCriterio.trim().equals("2")) { pcFichaCriterioTxt = "Grupo"; getActivity ().setTitle("Ficha  (GRUPOS)"); }
								if (pcFichaCriterio.trim().equals("3")) { pcFichaCriterioTxt = "Seccion"; getActivity ().setTitle("Ficha  (SECCIONES)"); }
								if (pcFichaCriterio.trim().equals("4")) { pcFichaCriterioTxt = "Fabricante"; getActivity ().setTitle("Ficha  (FABRICANTES)"); }
								if (pcFichaCriterio.trim().equals("5")) { pcFichaCriterioTxt = "Marca"; getActivity ().setTitle("Ficha  (MARCAS)"); }
								/*****************************/
								LimpiarFicha();
								CargaFicha();
							}
							/****************************************************************************************/
						}
					}
				} catch (Exception e) {	}
			}
		};
        btCancelar = view.findViewById(R.id.btnSalir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Salida();
            }
        });

		btnEstad = view.findViewById(R.id.btnEstad);
        btnEstad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				consultaEstadisticas();
			}
		});

		wrapWrapTableRowParams = new TableRow.LayoutParams ( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams. WRAP_CONTENT )  ;
		//******************************************************************
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// These are raw pixel counts, not dp, despite the names.
		float dpHeight = displayMetrics.heightPixels ;
		float dpWidth = displayMetrics.widthPixels ;
		pfPantaDensity = displayMetrics.density ;
		piPantawidth = (int)dpWidth;
		piPantaheight = (int)dpHeight;
		//******************************************************************
		if (piPantawidth < 1000 || piPantaheight < 1000) {
			if (pfPantaDensity >= 2) {
				fixedRowHeight = 60;
				fixedHeaderHeight = 60;
			} else {
				fixedRowHeight = 40;
				fixedHeaderHeight = 40;
			}
			tabLinFijaWidths   = new int[] { 35, 11 } ;
			scrollableColumnWidths  = new int[] { 35, 11} ;
		}
		//******************************************************************

		// Gestionamos el Panel Fijo
		sc1 = view.findViewById(R.id.sc1);
		sc1.setScrollViewListener ( this );

		sc2 = view.findViewById(R.id.sc2);
		sc2.setScrollViewListener ( this );

		tabCabFija = view.findViewById(R.id.table_headerf);
		tabCabScroll = view.findViewById(R.id.table_headers);
		tabLinFija = view.findViewById(R.id.fixed_column);
		tabLinScroll  = view.findViewById(R.id.scrollable_part);

		// Every later load depends on the database. If opening fails, only the warning is shown,
		// and the code after this block still runs.
		if (AbrirBD()) {
			leeParametros();
			btnSinConsum = view.findViewById(R.id.btnSinConsumirFicha);
			btnSinConsum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					consultaSinConsumir();
				}
			});
			CargaGestores();
			//****************************************************************************************
			// Cargamos los Generales
			//****************************************************************************************
			if (CargaGenerales()) {
				pcCliEnvio = oGeneral.getSelCli();
				// Reads the single character at index 12 of getFun, so that string needs at least
				// 13 characters.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				//********************************************************************************
				// Cargamos Datos Agente.
				//********************************************************************************
				if (CargaAgente()) {
					CargaTabRenta();
					pcWSAgente = oAgente.getcVarWS();
					//********************************************************************************
					// Leemos el pedido
					//********************************************************************************
					if (leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {
						AjustarCeldas();
						//********************************************************************************
						// Cargamos Datos Cliente.
						//********************************************************************************
						pcCli = oPedidosCab.getCliente();
						piDE = oPedidosCab.getDE();
						pcProvNota = oPedidosCab.getProveedor();
						// plNotaE must be set before the order is chosen or the grid is loaded.
						// Every ORDER BY string switches between the FichaGreN and FichaGre tables
						// on it.
						if (!pcProvNota.trim().equals("")) {
							plNotaE = true;
						}
						piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
						pcDos = oPedidosCab.getDos();
						// del pedido de entrada ini
						piXXRuta = 0;
						piXXOrden = 0;
						// Route and visit order are looked up only for send mode "2" (distribution
						// route) or "3" (mobile route). Any other mode leaves both at 0.
						if (pcCliEnvio.trim().equals("2")) {
							piXXRuta = oPedidosCab.getRutRepa();
							piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
						}
						if (pcCliEnvio.trim().equals("3")) {
							piXXRuta = oPedidosCab.getRutMov();
							piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
						}
						// del pedido de entrada fin
						//********************************************************************************
						if (CargaCliente()) {
							CargaClasesCLI();
								//********************************************************************************
							//TABLA TARIFA NEGOCIADA
							//********************************************************************************
							if (pcProvNota.equals("")) {
								piTabNego = oCliente.getTabNego();
							} else {
								if(gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()))!=0) {
									piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
								}
							}
							//********************************************************************************
							//VARIABLES PARA FICHA GRE
							//********************************************************************************
							AceraFamilias();
							//********************************************************************************
							// CRITERIOS DE ORDENACION APLICA
							//********************************************************************************
							if (LeeParamShared()) {
								//********************************************************************************
								// Criterios de ordenacion ANTERIORES: al seleccionar el orden se carga la ficha
								//********************************************************************************
								spOrdena.setSelection(piSSpOrden);
							} else {
								//********************************************************************************
								// CARGA INICIAL DE LOS CAMPOS
								//********************************************************************************
								if (!CargaFicha()) {
									AvisoChulo("Gestión de ficha","Error Cargando datos ficha", "");
								}
							}
						} else {
							AvisoChulo("Gestión de ficha","Error Carga cliente", "");
						}
						//********************************************************************************
						if (TieneNotifica()) {
							Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
							iNoti.putExtra("pcShURL", pcShURL);
							iNoti.putExtra("pcPantalla", "FrmFichaGRE");
							iNoti.putExtra("pcCliente", pcCli);
							iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
							iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
							iNoti.putExtra("piEjercicio", piShEjer);
							iNoti.putExtra("piDE", piDE);
							iNoti.putExtra("piAge", oAgente.getCodigo());
							iNoti.putExtra("plAutomati", true);
							ReturnNoti.launch(iNoti);
						}
						//********************************************************************************
						// Articulos sin consumir: dias configurados en el agente
						//********************************************************************************
						int liDias = 0;
						// The agent's WS string must have at least 29 characters. A non-numeric
						// value in characters 26 to 28 leaves the day count at 0, which hides the
						// button.
						if (MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29), 0)) {
							liDias = StringToInteger(oAgente.getcVarWS().substring(26, 29));
						}
						// The button stays visible only when the day count is non-zero, the
						// character at index 25 is "1", and either statistics source reports
						// unconsumed articles.
						if (liDias != 0 && oAgente.getcVarWS().substring(25, 26).trim().equals("1")) {
							if (!EstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)
									&& !NEstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)) {
								btnSinConsum.setVisibility(View.GONE);
							}
						} else {
							btnSinConsum.setVisibility(View.GONE);
						}
						//********************************************************************************
						// Reservas del cliente
						//********************************************************************************
						String cMensReser = gestorART.TieneReservas(pcCli, piDE);
						if (!cMensReser.trim().equals("")) {
							DialogoReservas("RESERVAS", cMensReser, "", false);
						}
					} else {
						AvisoChulo("Gestión de ficha","Error leyendo pedido", "");
					}
				} else {
					AvisoChulo("Gestión de ficha","Error Carga agente", "");
				}
			} else {
				AvisoChulo("Gestión de ficha","Error cargando generales", "");
			}
		} else {
			AvisoChulo("Gestión de ficha","Imposible abrir BD", "");
		}
		OcultaTeclado();
		// pcModi is static and must already be set, or equals throws.
		if (!plYaAviso && !pcModi.equals("1")) {
			llenalist();
		}
		/***************************/
		SiDestacado();
		// With no featured table the box is hidden, and the grid loaded by the normal criteria
		// stays on screen.
		if ( piTabDesta == 0 ) {
			chkDesta.setVisibility(View.GONE);
		} else {
			// performClick toggles the box to checked and runs its listener, so the screen opens
			// in the featured view. This runs after the normal load, so the grid is built twice.
			chkDesta.performClick();
		}
		/***************************/
		return view;
	}

}
