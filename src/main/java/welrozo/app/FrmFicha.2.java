package welrozo.app;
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

/**
 * Fragment showing the order's article sheet as a table split into a fixed column and a scrollable
 * part, with a sort spinner and a filter dialog that both reload it.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
	
	private SQLiteDatabase db;
	private TableRow.LayoutParams wrapWrapTableRowParams;
	private float pfPantaDensity;
	private int piPantawidth;
	private int piPantaheight;
	
	private String pcCli;
	private String pcProvNota;
	private int piDE;
	private int piTabNego;
	private int piTivCli;
	private String pcDos;
	private int piXXRuta;
	private int piXXOrden;
	
	private String pcCliEnvio;
	private String pcTipoTRZ;
	private String pcWSAgente;
	
	public DialogoAcotaFicha.Acotaciones myListener;

	private Cliente oCliente;
	private Agente oAgente;
	private General oGeneral;
	private PedidosCab oPedidosCab;

	private GestorArt gestorART;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorOrdRutas gestorORDRUT;
	private GestorNECli gestorNECli;

	Spinner spOrdena;	
	public TextView tvOrdena;
	private LinearLayout lyPie;
	private ArrayAdapter<String> OrdenAdapter;
	/**
	 * Spinner positions map one-to-one to the switch cases in onItemSelected, so reordering these
	 * labels changes which ORDER BY each label produces.
	 */
	private final String[] Orden={"Codigo", "Descripcion", "Division", "Familia/SubFamilia", "Grupo", "Seccion", "Fabricante", "Marca"};
	private final ArrayList<String> ArrOrden = new ArrayList<>();
	private String pcOrden = "";
	private String pcFiltro = "";
	private boolean plYaAviso = false;
	
	private Button btCancelar;
	private Button btnEstad;
	private Button btnSinConsum;
	
	private ObservableScrollView sc1 = null;	
    private ObservableScrollView sc2 = null;

    /**
     * Defaults for large screens; onCreateView replaces them with {35,11} when either screen side
     * is under 1000 px.
     */
    private int[] tabLinFijaWidths = {30,7};
	private int[] scrollableColumnWidths = {30,7};
	
	private int fixedRowHeight = 80;
	private int fixedHeaderHeight = 80;
	
	TableLayout tabCabFija;	
	TableLayout tabCabScroll;
	TableLayout tabLinFija;
	TableLayout tabLinScroll;
	
	private static String pcshDelegacion;
	private static String pcShURL;
	private static String pcModi;
	
	private static String pcShPedido;
	private static String pcShSerie;
	private static int piShCentro;
	private static int piShEjer;
	private static String pcShEmisor;
	private static float pdShNumero;
	private static String pcShEmpresa;
	int piSSpOrden;
	
    private boolean plNotaE=false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.pantalla_ficha, container, false);
	
		lyPie = (LinearLayout)view.findViewById(R.id.lyPie);

		tvOrdena=(TextView)view.findViewById(R.id.tvOrdena);
		spOrdena=(Spinner)view.findViewById(R.id.spOrdena);
		try {
		ArrOrden.addAll(Arrays.asList(Orden));
		OrdenAdapter=new ArrayAdapter<>(getActivity(),R.layout.item_spficha, ArrOrden);
		OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spOrdena.setAdapter(OrdenAdapter);
		} catch (Exception e1) {AvisoChulo("Gestión de ficha","Error cargando spinnerOrd","");}
		
		// Cambia el color de la etiqueta mientras el desplegable está abierto
		new OnOpenListener(spOrdena) {
		    @Override
		    public void onOpen() {
		    	pintacolorTV(true);
		    }
		    @Override
		    public void onClose() {
		    	pintacolorTV(false);
		    }
		};
		
		spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
									   long id) {
				String cOrden; 
				
				switch (position) {
					// plNotaE switches every clause between the FichaGreN and FichaGre tables; it
					// is assigned further down in onCreateView, from the order's provider.
					case 0:  cOrden = plNotaE?
										"ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
										"ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
				       break;
				    case 1:  cOrden = "ORDER BY Articulos.fcArtDes";
					   break;
				    case 2:  cOrden = plNotaE?
										"ORDER BY Articulos.fiArtDiv, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
										"ORDER BY Articulos.fiArtDiv, FichaGre.fcChagArt, FichaGre.fiChagPress";
					 break;
				    case 3:  cOrden = plNotaE?
										"ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
										"ORDER BY Articulos.fiArtFam, Articulos.fiArtSubf, FichaGre.fcChagArt, FichaGre.fiChagPress";
						 break;
				    case 4:  cOrden = plNotaE?
										"ORDER BY Articulos.fiArtGru, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
										"ORDER BY Articulos.fiArtGru, FichaGre.fcChagArt, FichaGre.fiChagPress";
						 break;
				    case 5:  cOrden = plNotaE?
										"ORDER BY Articulos.fiArtSecc, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
										"ORDER BY Articulos.fiArtSecc, FichaGre.fcChagArt, FichaGre.fiChagPress";
						 break;
				    case 6:  cOrden = plNotaE?
										"ORDER BY Articulos.fiArtFab, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
										"ORDER BY Articulos.fiArtFab, FichaGre.fcChagArt, FichaGre.fiChagPress";
				    	 break;
				    case 7:  cOrden = plNotaE?
										"ORDER BY Articulos.fiArtMar, FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
										"ORDER BY Articulos.fiArtMar, FichaGre.fcChagArt, FichaGre.fiChagPress";
						 break;
				    default: 
				    	cOrden = plNotaE?
						"ORDER BY FichaGreN.fcChagNArt, FichaGreN.fiChagNPress" : 
						"ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
				}
				
				// cOrden is never blank, so the first selection always loads the sheet because
				// pcOrden starts empty; later selections reload and save only when the order
				// actually changes.
				if (!pcOrden.trim().equals(cOrden.trim())) { 
					pcOrden=cOrden;		
					LimpiarFicha();
					CargaFicha();
					GrabaParamShared();
				};
				pintacolorTV(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				pintacolorTV(false);
			}
			
		});
		


		myListener = new DialogoAcotaFicha.Acotaciones() {
			@Override
			public void finDialogoCC(String cFiltro, boolean lValido) {
				try {
				// Reloads only for an accepted filter that differs from the current one; any
				// exception from the reload is swallowed.
				if (lValido && !pcFiltro.trim().equals(cFiltro.trim())) {
					pcFiltro = cFiltro;
					LimpiarFicha();
					CargaFicha();
				}
				} catch (Exception dial) {};
			}
			
		};		
	
		//controles
		btCancelar = (Button)view.findViewById(R.id.btnSalir);
		btCancelar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Salida();
			}
		});
		
		btnEstad = (Button)view.findViewById(R.id.btnEstad);
		btnEstad.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				consultaEstadisticas();
			}
		});
		
		wrapWrapTableRowParams = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// These hold raw pixel counts, not dp, so the 1000 threshold below is in pixels.
		float dpHeight = displayMetrics.heightPixels;
		float dpWidth = displayMetrics.widthPixels;
		pfPantaDensity = displayMetrics.density;
		piPantawidth = (int)dpWidth;
		piPantaheight = (int)dpHeight;
		
		// Small screens get 60 px rows at density 2.0 or more and 40 px rows below it.
		if (piPantawidth < 1000 || piPantaheight < 1000) {
			if (pfPantaDensity >= 2.0) {
				fixedRowHeight = 60;
				fixedHeaderHeight = 60;
			}else{
				fixedRowHeight = 40;
				fixedHeaderHeight = 40;
			}
			
			tabLinFijaWidths = new int[]{35,11};
			scrollableColumnWidths = new int[]{35,11};
		}
		
        sc1 = (ObservableScrollView) view.findViewById(R.id.sc1);
        // Both scroll views report their scrolling to this fragment.
        sc1.setScrollViewListener(this);
        sc2 = (ObservableScrollView) view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);
		
		tabCabFija = (TableLayout) view.findViewById(R.id.table_headerf);
		tabCabScroll = (TableLayout) view.findViewById(R.id.table_headers);
		tabLinFija = (TableLayout) view.findViewById(R.id.fixed_column);
		tabLinScroll = (TableLayout) view.findViewById(R.id.scrollable_part);
		
		if (AbrirBD()) {
			leeParametros(); CargaGestores(); 
			if (CargaGenerales()) {
				pcCliEnvio=oGeneral.getSelCli();
				// Needs getFun() to be at least 13 characters long, or substring throws
				// StringIndexOutOfBoundsException.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				if (CargaAgente()) {
				CargaTabRenta();
				pcWSAgente=oAgente.getcVarWS();
				// pcShEmisor must be numeric, or parseInt throws NumberFormatException.
				if (leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)) {
					
					AjustarCeldas();
					pcCli=oPedidosCab.getCliente();
					piDE=oPedidosCab.getDE();
					pcProvNota=oPedidosCab.getProveedor();
			        // A non-blank provider puts the sheet in note mode, which reads the FichaGreN
			        // tables.
			        if (!pcProvNota.trim().equals("")) plNotaE=true;
			        //Iniciar todos los IVAS y REGRENTA
					piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
					//Si es el cliente con el datos de envio piXXX , recupero ruta y orden de visita
					pcDos=oPedidosCab.getDos();
					piXXRuta=0; piXXOrden=0;
					// Mode "2" takes the route from RutRepa and mode "3" from RutMov; any other
					// mode leaves route and visit order at 0.
					if (pcCliEnvio.trim().equals("2")) {
					    piXXRuta=oPedidosCab.getRutRepa();
					    piXXOrden=gestorORDRUT.OrdenVisita(piXXRuta,oPedidosCab.getCliente(),oPedidosCab.getDE());
					};
					if (pcCliEnvio.trim().equals("3")) {
						piXXRuta=oPedidosCab.getRutMov();
					    piXXOrden=gestorORDRUT.OrdenVisita(piXXRuta,oPedidosCab.getCliente(),oPedidosCab.getDE());
					};
					if (CargaCliente()) {
    					CargaClasesCLI();
    					//Localizo su tarifa de negociado si la hubiera
    			        if (pcProvNota.equals("")) {
    			        	piTabNego=oCliente.getTabNego();
	    			        } else {
		    			        if (gestorNECli.VinculadoCli(oCliente.getCodigo(),String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0) {
		    			        	piTabNego=
			    			        gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(),
			    			        		            String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
	    			        	}
	    			        }
    					//Leo si hay fichero de configuración previo, si no cargo la ficha y ya esta
						if (LeeParamShared()) {
							spOrdena.setSelection(piSSpOrden); 
						} else {
							if (!CargaFicha()) {
								AvisoChulo("Gestión de ficha" ,"Error Cargando datos ficha","");
							};
						}
					} else {
						AvisoChulo("Gestión de ficha" ,"Error Carga cliente","");
					}
				
					if 	(TieneNotifica()) {
						Intent iNoti= new Intent(getActivity(), FrmNotificaciones.class);
						iNoti.putExtra("pcShURL", pcShURL);
						iNoti.putExtra("pcPantalla", "FrmFicha");
						iNoti.putExtra("pcCliente",pcCli);
						iNoti.putExtra("piEmpresa",Integer.parseInt(pcShEmpresa));
						iNoti.putExtra("piDelegacion",Integer.parseInt(pcshDelegacion));
						iNoti.putExtra("piEjercicio",piShEjer);
						iNoti.putExtra("piDE",piDE);
						iNoti.putExtra("piAge",oAgente.getCodigo());
						iNoti.putExtra("plAutomati",true);
						ReturnNoti.launch(iNoti);
					}
					//Comprobar si tiene Reservas
					String cMensReser = gestorART.TieneReservas(pcCli, piDE);
					// The reservations dialog appears only when TieneReservas returns non-blank
					// text.
					if (!cMensReser.trim().equals("")) DialogoReservas("RESERVAS", cMensReser,"",false);
					
				} else {
					AvisoChulo("Gestión de ficha" ,"Error leyendo pedido","");
				}
				} else {
					AvisoChulo("Gestión de ficha" ,"Error Carga agente","");
				}
			} else {
				AvisoChulo("Gestión de ficha" ,"Error cargando generales","");
			}
		} else {
    		AvisoChulo("Gestión de ficha" ,"Imposible abrir BD","");
		}
		
		//Oculto el teclado
    	OcultaTeclado();

    	// The list is filled only when no warning has been shown yet and pcModi is not "1".
    	if (!plYaAviso) {
			if (!pcModi.equals("1")) {
				llenalist();
			}
		}

		btnSinConsum = (Button)view.findViewById(R.id.btnSinConsumirFicha);
		btnSinConsum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				consultaSinConsumir();
			}
		});
    	
		int liDias = 0;
		// Characters 26–28 of cVarWS hold the number of days without consumption, so "030" gives
		// 30. Non-numeric text leaves liDias at 0.
		if (MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29),0)) {//Dias sin consumir
			liDias = StringToInteger(oAgente.getcVarWS().substring(26, 29));
		}
		// The button stays visible only when the days are non-zero, the flag at character 25 is
		// "1", and either EstCli or NEstCli reports unconsumed articles for the client.
		if (liDias!=0 &&
				oAgente.getcVarWS().substring(25, 26).trim().equals("1")) {//Boton sin consumir
			if (!EstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)) {
				if (!NEstCli.artSinConsum(db, getActivity(), pcCli, piDE, liDias)) {
					btnSinConsum.setVisibility(View.GONE);
				}
			}
		} else {
			btnSinConsum.setVisibility(View.GONE);
		}
		
		return view;
        		
    }



}
