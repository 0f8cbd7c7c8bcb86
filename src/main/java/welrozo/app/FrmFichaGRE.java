package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorArtiDat;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorRenta;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.EEOportunidades;
import welrozo.beans.General;
import welrozo.beans.Objetivos;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.Residuos;
import welrozo.beans.TabRenta;
import welrozo.beans.TmpONE;
import welrozo.ficha.ObservableScrollView;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;
import welrozo.uti.DialogoAcotaFicha;
import welrozo.uti.ServicioGPS;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import java.util.Arrays;
import java.util.Locale;
import welrozo.beans.EstCli;
import welrozo.beans.MdShared;
import welrozo.beans.NEstCli;
import android.database.Cursor;
import android.widget.Toast;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Gravity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.content.pm.ActivityInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.database.DatabaseUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Order-line fragment. It handles clicks, scroll callbacks from its ObservableScrollView pair and
 * submits from ArtiDialogFragment. The order context it works on comes from the static fields
 * filled by newInstance.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

	private boolean plOrdenArtiCod;
	private boolean plOrdenArtiDes;
	private boolean plOrdenArtiFam;
	private static final int Condiciones = 2;
	private static final int Estadisticas = 1;
	int piSSpOrden;
    /**
     * These static fields are shared by every instance of the fragment. Together they form the
     * order key passed to every gestorPEDLIN call, with pcShEmisor converted by StringToInteger
     * each time.
     */
    private static int piShEjer;
    private static int piShCentro;
    private static float pdShNumero;
    private static final int piNumColum = 50;

	private static String pcshDelegacion;
    private static String pcShEmpresa;
    private static String pcShSerie;
    //Pedido en el cursor
    /**
     * These fields are static, so every instance of this fragment shares them and each
     * leeParametros call overwrites them for all.
     */
    /**
     * These six statics identify the document that lines are added to. Being static, they are
     * shared by every instance of this fragment.
     */
    /**
     * These fields hold the key of the order the lines are added to. They are static, so every
     * instance of this fragment shares them.
     */
    private static String pcShPedido;
    private static String pcShEmisor;
    /**
     * Static criteria are shared across instances. pcFichaCriterioOrd holds the criterion restored
     * when the featured box is unchecked.
     */
    /**
     * Static, so the grouping criterion is shared by every instance of this fragment. Values "0"
     * to "5" choose the table that names the groups in the sheet.
     */
    private static String pcFichaCriterio;   //Debe traerlo desde el BUNDLE
    private static String pcFichaCriterioOrd;
    /**
     * Static, so the value is shared by every instance; it labels the description column in the
     * fixed header.
     */
    private static String pcFichaCriterioTxt;
    //******************************************************************************************************
    // SHARED
    private static String pcShURL;
    private static String pcModi;
    private static String pcShLicencia;
    private String pcClasesART;
    private String pcClasesCLI;

    // Instancia al diálogo con la ventana 'Artículo'
    ArtiDialogFragment ArtiDialogo;
    private Objetivos objetivos;
    private int piTabDesta;
    private int piTabDestaNego;
    //-> Tabla de negociación cliente
    private int piTabNego;
    
    private String pcPress;
    private String pcWSAgente;
    private String pcArt;
    //******************************************************************************************************
    private String pcCli;
    private String pcDos;
    private String pcFam;
    /**
     * When not empty, selects NEstCli rows for this provider and the client's negotiation table
     * linked to it.
     */
    private String pcProvNota;
    String pcPrimeraFamilia;
    private String pcCliEnvio;
    private boolean plTieneWS;
    private boolean plSiDesta = true;
    // Para saber si está activado el servicio GPS en el celular
    private boolean plshServicioGPS = false;
    /**
     * Static, and written into fdTamU and fdTamC of each inserted line.
     */
    private static float pdTamU;
    private static float pdTamC;
    private String pcTipoTRZ;
    //-> Decimales para los descuentos
    private int piDeciDto;
    private int piDE;
    //-> Decimales para las cantidades
    private int piDeciCan;
    //-> Decimales para los precios
    private int piDeciPre;
    String pcRecuAntes;
    //-> Tipiva del cliente
    private int piTivCli;
    private int piXXOrden;
    private int piXXRuta;

    private Menu myMenu;
    private float pfPantaDensity;
    private int piPantawidth;
    private int piPantaheight;
	boolean plOcultarArticulos = true;

    boolean plFichaModifica;
    // endregion CLASES
    private boolean plAltaLinea;
    boolean plYapulsado = false;
    boolean plAmarillo = false;
    private boolean plHayImg;
    private boolean plDesFicha = false;
    private boolean plSumaAuto = false;
    //******************************************************************
    // Gestionamos el Panel Fijo
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private Dialog customDialog = null;
    private Dialog customDialog3 = null;
    private Dialog ReservasDialgo = null;
    private Button btnEstad;
    private Button btnSinConsum;
    private LinearLayout lyPie;
    
    // Database
    private GestorBD myBDAdapter;
    
    // conexion
    // objetos
    // region VARIABLES
    private SQLiteDatabase db;

    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorArtiDat gestorARTDAT;
    // endregion VARIABLES
    // region CLASES
    private GestorTmpONE gestorONE;
    private GestorCliente gestorCLI;
    private GestorOrdRutas gestorORDRUT;
	private GestorRenta gestorRENTA;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    // residuos
    private GestorResiduos gestorTR;
    private GestorOfertas gestorOFERTA;
    //***********************************************************************************************************
    // Definicion de variables de GESTORES
    private GestorGeneral gestorGEN;
    private GestorNECli gestorNECli;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorPromExt gestorPROMEXT;
    //******************************************************************************************************
    private ProgressDialog progress;
    private TmpONE oTmpONE;
    
    /**
     * One row per sheet row (index piNumFila, starting at 1) and one column per day slot. A "1"
     * marks a slot with the expiry flag set; "0" means not set.
     */
    private String[][] pcMatrizCaducidad;
    /**
     * Same shape as pcMatrizCaducidad. Holds the formatted quantity for each row and day slot.
     */
    private String[][] pcMatrizCaducidadCant;
    /**
     * Raw date per scroll header column; index n matches header column n, starting at 1.
     */
    /**
     * Day keys matched against fcChagDia. Only indices 1 to 49 are searched, and only 1 to 48 are
     * drawn.
     */
    private final String[] pcDDMM = { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" ,
    "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
    /**
     * Per-slot text for the row being built. A slot still equal to cArt had no matching day and is
     * drawn blank.
     */
    private final String[] pcAC = { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" ,
    "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
    /**
     * Per-slot expiry flag for the row being built. It is parsed with Integer.valueOf, so every
     * slot must hold a numeric string.
     */
    private final String[] pcACcad = { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" ,
    "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
	
    //*******************************************************************/
    private TableRow.LayoutParams wrapWrapTableRowParams;
    
    /**
     * Each pair gives the fixed and the scrollable column widths. They are replaced with { 35, 11
     * } on small screens.
     */
    /**
     * Initial widths. AjustarCeldas replaces both arrays.
     */
    /**
     * Index 0 is the wide description column; index 1 is used for every narrow column.
     */
    private int[] tabLinFijaWidths = { 30 , 7 };

    // Array which stores column sizes for scrollable part
    /**
     * Index 0 is the wide description column. Index 1 is used for every narrow column.
     */
    private int[] scrollableColumnWidths = { 30 , 7 };

    /*---Tamaño-lineas---*/
    /**
     * Default row and header heights for large screens. onCreateView lowers them on small screens.
     */
    // Height of the rows and header
    /**
     * Fixed cells use fixedRowHeight and day cells use fixedHeaderHeight. The two must stay equal,
     * or paired rows in the two tables drift out of line.
     */
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;

	private String pcFiltro = "";

	/**
	 * The header and line tables are split into fixed and scrolling pairs, so a row spans
	 * tabLinFija and tabLinScroll at the same row index.
	 */
	TableLayout tabLinFija;
    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    TableLayout tabLinScroll;
    private CheckBox chkDesta;
    private TextView recyclableTextView;
    //******************************************************************
    // Para los botones
    private Button btCancelar;

	// Diálogo SI/NO: la rutina se para (Looper.loop) hasta que se pulsa un botón
	// y devuelve la respuesta, que también queda en plResul
	/**
	 * Answer from the last yes/no dialog: true for Yes, false for No. Read it after
	 * DialogoReservas returns.
	 */
	boolean plResul = false;
    //******************************************************************************************************
    // Spinner de ordenacion
    public TextView tvOrdena;
    Spinner spOrdena;
    
    private final String[] Orden = { "Codigo" , "Descripcion" };
    private final ArrayList<String> ArrOrden = new ArrayList<String>();
    private ArrayAdapter<String> OrdenAdapter;

    //***********************************************************************************************************
    // Definicion de variables de OBJETOS
    // Globales
    private General oGeneral;
    private Cliente oCliente;
    private Agente oAgente;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Articulo oReserva;
    private ArtiDat oArtiDat;
    private Residuos oResiduos;
	private PedidosLin oPedidosLin;
	private PedidosCab oPedidosCab;

    private ArtListAdapter adapter;
    //******************************************************************************************************
    // Control cambio de orden
    /**
     * An empty string adds no ORDER BY clause. The default family order is applied only when this
     * is null.
     */
    private String pcOrden = "";
    private TabRenta oTabRenta;
	/**
	 * Next row number, starting at 1. It is used as the tag of both halves of a row and as the row
	 * index into the caducidad matrices.
	 */
	//Fila de pcMatrizCaducidad que se marca
	int piNumFila = 1;
	int piSize = 0;
	boolean plCerrar = false;
	boolean plArtRepe = false;
	boolean plYaAviso = false;
	boolean plYaAvisoArt = false;
	boolean plNoNego = false;
     
     int piUndAntes;
     float pdCanAntes;
     float pdDtoAntes;
     float pdPreAntes;

    /**
     * Row capacity of both matrices. The stop check on piNumFila uses the literal 350, so change
     * both together.
     */
    private int piMaxCeldas = 350;
    /**
     * Number of rows allocated in both caducidad matrices.
     */
    private int piMaxCeldasDesta = 600;

    //******************************************************************************************************
    // Listener del dialogo de acotaciones
    public DialogoAcotaFicha.Acotaciones myListener;
	private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private Handler handler = null;
    // Cuadro de diálogo de aviso con botones Sí/No o con botón Aceptar.
    // Con Sí/No la rutina se para (Looper.loop) hasta que se pulsa uno, que deja el resultado en plArtRepe
    private Dialog customDialog2 = null;
    /**
     * Read only by EstaEnUnKit and MismoEAN to choose NESTCLI over ESTCLI. llenalist always
     * queries ESTCLI.
     */
    private boolean plNotaE = false;
    private boolean plContinuaWS = false;
    private String pcFilaPulsada;
    ArrayList<EEOportunidades> Lista_OP;
    ArrayList<EEOportunidades> Lista_NT;
    ArrayList<EEOportunidades> Lista_DN;
    public ServicioGPS ServGPS;
	
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<Articulo>();
    /**
     * Registered as a field initializer so that registration happens while the fragment is being
     * constructed, as the Activity Result API requires; calling registerForActivityResult after
     * the fragment is created throws IllegalStateException.
     */
    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Any other result code, including cancel, is ignored, so the Lista_* fields and
            // plContinuaWS keep their previous values.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Receive values from Activity
                Intent data = result.getData();
                // The returned intent must carry cCodigo, iPres, iLoteProm and cAgruProm. iPres
                // and iLoteProm pass through toString() and Integer.parseInt, so they must hold
                // plain integer text: "3" parses, but "3.0" throws NumberFormatException.
                String cArt = data.getExtras().get("cCodigo").toString();
                String cPress = data.getExtras().get("iPres").toString();
                int iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                String cAgProm = data.getExtras().get("cAgruProm").toString();
                // Lista_noti and Lista_DN must be non-null because size() is called on them below.
                // Lista_NT is stored but not tested here.
                Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");
                //Si hay oportunidades o listas DN se continúa con el WS
                plContinuaWS = false;
                if (Lista_OP.size()>0 || Lista_DN.size()>0) {plContinuaWS = true;}
                // With no grouping and no lot, the line dialog opens for the returned article and
                // presentation. Any promotion value sends the fragment straight to Finaliza
                // instead.
                if (cAgProm.trim().equals("") && iLoteProm==0) {
                    DialogoLin2("", "", 0,0,cArt, Integer.parseInt(cPress));
                }else {
                    if (iLoteProm != 0) {
                        Intent iFINAL = new Intent();
                        iFINAL.putExtra("iLoteProm", iLoteProm);
                        iFINAL.putExtra("cAgruProm", cAgProm);
                        Finaliza(iFINAL);
                    } else {
                        // Execution reaches here only when iLoteProm is 0, so cAgruProm is already
                        // non-blank and this test always holds. Both branches pass the same two
                        // extras to Finaliza.
                        if (!cAgProm.trim().equals("")) {
                            Intent iFINAL = new Intent();
                            iFINAL.putExtra("iLoteProm", iLoteProm);
                            iFINAL.putExtra("cAgruProm", cAgProm);
                            Finaliza(iFINAL);
                        }
                    }
                }
            }
        }
    });


	/**
	 * The override only delegates to the superclass and adds no handling of its own.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
	}

	//Setteamos los parámetros que necesita para operar en la pantalla de artículos que recibe
    //por el bundle desde la pantalla que la llama.
	public static FrmFichaGRE newInstance(Bundle arguments, int iLlama) {
        
    	FrmFichaGRE f = new FrmFichaGRE();

        // These fields are static, so they are shared by every instance and each call overwrites
        // them; the last call wins. With null arguments nothing is set, and the fragment keeps
        // whatever the previous call left.
        if (arguments != null) {
            f.setArguments(arguments);
			pcShPedido = arguments.getString("pedido");
			piShEjer= arguments.getInt("ejercicio");
			pcShSerie=arguments.getString("serie");
			piShCentro= arguments.getInt("centro");
			pcShEmisor=arguments.getString("emisor");
			pdShNumero= arguments.getFloat("numero");
			pcModi = arguments.getString("Modifica");
			// The bundle must carry "orden", since trim() is called on it. Codes "0" to "5" map to
			// a label, and surrounding whitespace is ignored. Any other code leaves
			// pcFichaCriterioTxt as the previous call set it, or null on the first call.
			pcFichaCriterio =arguments.getString("orden");
            // The working order code starts out equal to the criterion received.
            pcFichaCriterioOrd = pcFichaCriterio;
			if (pcFichaCriterio.trim().equals("0")){
                pcFichaCriterioTxt="Division";
            }
            if (pcFichaCriterio.trim().equals("1")){
                pcFichaCriterioTxt="Familia";
            }
            if (pcFichaCriterio.trim().equals("2")){
                pcFichaCriterioTxt="Grupo";
            }
            if (pcFichaCriterio.trim().equals("3")){
                pcFichaCriterioTxt="Seccion";
            }
            if (pcFichaCriterio.trim().equals("4")){
                pcFichaCriterioTxt="Fabricante";
            }
            if (pcFichaCriterio.trim().equals("5")){
                pcFichaCriterioTxt="Marca";
            }
		}

        return f;
    }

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

    /**
     * Rebuilds lista_art with the type '3' objectives still open at the work date that this
     * customer (pcCli, piDE) has not met. It then shows them with the day's notices in one dialog.
     */
    private void llenalist() {
    	try {
    	    // Lists and counter are fields reused between calls, so they are reset before each
    	    // rebuild.
    	    piSize = 0 ;
    	    lista_objetivos.clear();
    	    lista_art.clear();
    	    String cQuery , cFechaWork   ;
    	    Cursor c ;
            String cArt  ="";
            String cTexto = "" ;
            int iPres=0;
            String cAGProm = "" ;

            cFechaWork = oGeneral.getFecWork() ;
            if ( cFechaWork.equals("") || cFechaWork == null ) {
                cFechaWork = "" ;
            } else {
                // Turns dd/mm/yyyy into yyyymmdd so the text comparison with fcObjFeFin orders by
                // date, e.g. 'DD/MM/YYYY' becomes 'YYYYMMDD'. A non-empty work date shorter than
                // 10 characters makes substring throw into the catch below.
                cFechaWork = cFechaWork.substring(6,10) + cFechaWork.substring(3,5) + cFechaWork.substring(0,2) ;
            }
            // Later code reads this cursor by index (1 article, 2 presentation, 3 description, 6
            // FDOBJPOR, 7 and 8 date range, 9 level, 10 to 15 level keys). Keep the select list in
            // this order.
            cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA "
                     + " FROM OBJETIVOS "
                     + " WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) "
                     + " AND fcObjFeFin >= '"+ cFechaWork +"'" ;

            Cursor crTmp = db.rawQuery(cQuery, null);
            if (crTmp.moveToFirst()) {
                do {
                    // Reset for every objective, then accumulated over all candidate rows of that
                    // objective.
                    boolean plCumplido = false ;
                    int iLoteProm = 0 ;

                    int iNivel = crTmp.getInt(9);
                    if (iNivel == 3) {
                        // Marca
                        cQuery = " Select fcArtCodigo , " + "fiArtPrese" + " From ARTICULOS " + "WHERE fiArtMar = " + crTmp.getInt(10);
                    }
                    if (iNivel == 2) {
                        // Familia
                        cQuery = " Select  fcArtCodigo , " + "fiArtPrese" + "  From ARTICULOS " + "WHERE fiArtFam = " + crTmp.getInt(11);
                    }
                    if (iNivel == 4) {
                        // Lote Prom
                        iLoteProm = crTmp.getInt(13);
                        cQuery = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + iLoteProm;
                    }
                    if (iNivel == 5) {
                        // Agrupacion Prom
                        cAGProm = crTmp.getString(14);
                        cQuery = " Select  fcAgPAgrupacion  From AGPROMOS " + "WHERE TRIM(fcAgPAgrupacion) = '" + cAGProm.trim() + "'"; ;
                    }
                    if (iNivel == 6) {
                        // Clase A
                        String cClaA = crTmp.getString(15);
                        cQuery = " SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES " + "WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
                    }

                    // For level 1 none of the branches above changed cQuery, so this reruns
                    // whatever query cQuery last held. Its rows are never read at that level.
                    c = db.rawQuery(cQuery, null);
                    int iLin = 0;

                    // A fresh cursor's moveToNext lands on its first row, so this enters when the
                    // sub-query found anything. Level 1 enters regardless because its article
                    // comes from the objective row itself, not from c.
                    if (c.moveToNext() || iNivel == 1) {
                        // Used below to recognise the last candidate row.
                        int iTotal = c.getCount();
                        boolean lGotoLin;
                        do {
                            iLin++;
                            lGotoLin = false;
                            if (iNivel == 1) {
                                // La promo es de un art
                                cArt = crTmp.getString(1);
                                iPres = crTmp.getInt(2);
                                // Level 1 has exactly one candidate: lGotoLin ends the loop after
                                // this pass, and iTotal = 1 makes this pass count as the last row.
                                lGotoLin = true;
                                iTotal = 1 ;
                            } else {
                                // Levels 4 and 5 check a lot or a grouping, not an article. cArt
                                // and iPres keep whatever an earlier objective left in them and
                                // are not used at these levels.
                                if (iNivel == 4 || iNivel == 5) {
                                } else {
                                    cArt = c.getString(0);
                                    iPres = c.getInt(1);
                                }
                            }
                            String cQuery2;
                            if (iNivel == 4) {
                                // Nivel Lote Promo
                                cQuery2 = "SELECT * FROM  LOTESCLIAP "
                                         + " WHERE fiLPPNum = "   + iLoteProm
                                         + " AND fcLPPCli = '"    + pcCli +"'"
                                         + " AND fiLPPDE = "      +  piDE
                                         + " AND fdLPPAplicado > 0 " ;
                            } else {
                                if ( iNivel == 5 ) {
                                    // Agrupacion Prom
                                    cQuery2 = "SELECT * FROM  AGPROMOSAPLI "
                                             + " WHERE TRIM(fcAgApAgrupacion) = '" + cAGProm.trim()+"'"
                                             + " AND fcAgAPCli = '" + pcCli + "'"
                                             + " AND fiAgAPDE = "+ piDE
                                             + " AND fdAgAPAplicado > 0 ";
                                } else {
                                    cQuery2 = "SELECT * FROM ESTCLI "
                                             + "WHERE fcEstArt = '" + cArt    + "'"
                                             + " AND  fiEstPre = "  + iPres
                                             + " AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "'"
                                             + " AND fcEstCli = '" + pcCli  + "'"
                                             + " AND fiEstDE = " + piDE
                                             + " And fdEstCan > 0 ";
                                }
                            }
                            Cursor cEstCli = db.rawQuery(cQuery2, null);
                            // Any sales statistic for this customer within the objective's date
                            // range fulfils it.
                            if (cEstCli.moveToFirst()) {
                                plCumplido = true;
                            }
                            if (!plCumplido) {
                                if (!cEstCli.moveToFirst()){
                                    // Column 6 is FDOBJPOR. Only objectives below 100 look further
                                    // in orders, kits and shared barcodes, and only they can be
                                    // listed. At 100 or more, a missing statistic leaves the
                                    // objective unlisted.
                                    if ( crTmp.getFloat(6) < 100 ) {
                                        // Buscar en Pedido
                                        String cQuery9;
                                        if ( iNivel == 4 ) {
                                            // Lote Promo
                                            cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                     + " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(),"%06d",iLoteProm) + "'"
                                                     + " AND L.fcPed = C.fcPedido "
                                                     + " AND C.fcCliente = '" + pcCli + "'"
                                                     + " AND C.fiDE = " + piDE
                                                     + " AND TRIM(L.fcTeleventa) = '0' "
                                                     + " AND fcArticulo = '***'"
                                                     + " AND  substr(L.fcClaveLP,12,3) >'000' "
                                                     + " AND C.fcTipoDoc = 'V' " ;
                                        } else {
                                            if ( iNivel == 5 ) {
                                                // Agrupacion Promo
                                                cQuery9 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                         + " WHERE  L.fcPed = C.fcPedido "
                                                         + " AND C.fcCliente = '"     + pcCli + "'"
                                                         + " AND C.fiDE = " + piDE
                                                         + " AND TRIM(L.fcTeleventa) = '0' "
                                                         + " AND  L.fcClaveAP <> '' "
                                                         + " AND C.fcTipoDoc = 'V' " ;
                                            } else {
                                                cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                         + " WHERE L.fcArticulo = '"  + cArt   + "'"
                                                         + " AND L.fiPress = "        + iPres
                                                         + " AND L.fcPed = C.fcPedido "
                                                         + " AND C.fcCliente = '"     + pcCli + "'"
                                                         + " AND C.fiDE = " + piDE
                                                         + " AND TRIM(L.fcTeleventa) = '0' "
                                                         + " AND L.fdCan > 0"
                                                         + " AND C.fcTipoDoc = 'V' " ;
                                            }
                                        }
                                        Cursor cPedLin = db.rawQuery(cQuery9, null);
                                        if (cPedLin.moveToFirst()) {
                                            if ( iNivel ==5 ) {
                                                // Agrupacion Promo
                                                do {
                                                    // The first tab-separated field of fcClaveAP is
                                                    // compared with the grouping code. A line with
                                                    // another grouping does not fulfil this objective.
                                                    String cNumAP = cPedLin.getString(0).split("\\\t")[0];
                                                    if ( cNumAP.trim().equals(cAGProm.trim()) ) {
                                                        plCumplido=true ;
                                                    }
                                                } while (cPedLin.moveToNext());
                                            } else { plCumplido = true;}
                                        }
                                        if ( !plCumplido ) {
                                            if ( iNivel == 4 || iNivel == 5) {
                                                // Agrupaciones
                                            } else {
                                                // Article levels also count a purchase or order of a
                                                // kit containing this article.
                                                plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                            }
                                        }
                                        if ( crTmp.getString(12) != null ) {
                                            // Tiene EAN
                                            if ( iNivel == 4 || iNivel == 5) {
                                                // Agrupaciones
                                            } else {
                                                // Column 12 equal to '1' also accepts any article
                                                // sharing a barcode with this one, through
                                                // statistics, kits or orders.
                                                if (crTmp.getString(12).trim().equals("1") && !plCumplido) {
                                                    plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                                }
                                            }

                                        }
                                        if ( !plCumplido ) {
                                            // Only the last candidate row may list the objective,
                                            // so it appears once and only after every candidate
                                            // article failed. plCumplido is never reset inside
                                            // this loop, so one hit on an earlier row keeps it
                                            // off.
                                            if ( iTotal == iLin ) {
                                                // Es el ultimo registro , si no se ha cumplido mostrar en ficha la promo
                                                if ( !cPedLin.moveToFirst()) {
                                                    // Counts pending objectives. A level 1 objective
                                                    // whose article is not found still counts here
                                                    // though nothing is added to lista_art, so piSize
                                                    // can exceed the list size.
                                                    piSize += 1;

                                                    // Uses the objective's own columns 1 and 2, not the
                                                    // candidate cArt.
                                                    oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
                                                    if (oArticulo != null) {
                                                        oArticulo.setlSimple(true);
                                                        lista_art.add(oArticulo);
                                                    } else {
                                                        if (iNivel != 1) {
                                                            // Placeholder holding only the code NOINFO and the
                                                            // objective description (column 3), so objectives
                                                            // not tied to a found article still reach the list.
                                                            oArticulo = new Articulo(
                                                                    0, "NOINFO", 0, crTmp.getString(3), "", 0, 0, 0, 0, 0, 0, 0, null, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, null, null, null, null,
                                                                    0, 0, 0,
                                                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                                    0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                                    null, null, null, null,
                                                                    0, null,
                                                                    null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    0, null, null, null, null, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, 0, 0, 0, 0, 0, 0
                                                            );
                                                            oArticulo.setlSimple(true);
                                                            lista_art.add(oArticulo);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        cPedLin.close();
                                    }
                                }
                           }
                            cEstCli.close();
                        } while (c.moveToNext() && !lGotoLin);

                    }
                    c.close();

                } while (crTmp.moveToNext());

            }
            crTmp.close();

            // Built even for an empty list. The check below decides whether the dialog is shown.
            adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

            String cFecha = oPedidosCab.getFecha() ;
            // Same dd/mm/yyyy to yyyymmdd conversion. A null or short order date throws into the
            // catch.
            cFecha = cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2);
            // Notices addressed to everyone (blank FCAVICLI) or to this customer and piDE, for the
            // order's date only.
            String cQueryAvi = "SELECT fcAviTexto FROM AVISOS "
                         + " WHERE (TRIM(FCAVICLI) = '' "
                         + " OR (FCAVICLI = '"+ pcCli +"' and fiAviDE = " + piDE + ")) "
                         + "AND fcSiAviso = '1' "
                         + "AND fcAviFecha = '" + cFecha +"'" ;

            Cursor cr = db.rawQuery(cQueryAvi, null);
            if (cr.moveToFirst()) {
                do {
                    // Each notice is prefixed with a newline, so a non-empty cTexto always begins
                    // with one.
                    cTexto += "\n" + cr.getString(0).trim();
                } while(cr.moveToNext());
            }
            cr.close();
            // The dialog appears when there is notice text or at least one pending objective, even
            // if the list itself is empty.
            if ( !cTexto.equals("") || piSize > 0 ) {
                dialogoAviso("Avisos",cTexto,"",adapter);
            }
        } catch (Exception e) {
            // Any failure, including a short date string, stops the rebuild and is only reported
            // as a toast.
            Toast.makeText(getActivity(),"LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true if a kit containing cArt/iPres as a component was bought between cFecha1 and
     * cFecha2, or was ordered. Order lines are checked only when dObjCon is below 100, and they
     * have no date limit. Statistics come from NESTCLI when plNotaE is set, else from ESTCLI. The
     * search stops at the first kit that qualifies, and no kits at all gives false.
     */
    private boolean EstaEnUnKit( String cArt , int iPres, String cFecha1 , String cFecha2, float dObjCon) {
        boolean lCumplido=false ;
        int i;
        String cQuery , cQ , cArtKit ;
        Cursor cEstCli2 , ckit ;

        cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion "
                + " FROM KITS"
                + " WHERE fcKtsComArticulo = '" + cArt + "'"
                + " AND fiKtsComPresentacion =" + iPres;
        ckit = db.rawQuery(cQ, null);
        if (ckit.moveToFirst()) {
            do {
                cArtKit = ckit.getString(0);
                i = ckit.getInt(1);
                if ( plNotaE ) {
                    cQuery = "SELECT * FROM NESTCLI "
                            + "WHERE fcNEstArt = '" + cArtKit + "'"
                            + " AND  fiNEstPre = " + i
                            + " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                            + " AND fcNEstCli = '" + pcCli + "'"
                            + " AND fiNEstDE = " + piDE
                            + " And fdNEstCan > 0 ";
                } else {
                    cQuery = "SELECT * FROM ESTCLI "
                             + "WHERE fcEstArt = '" + cArtKit + "'"
                             + " AND  fiEstPre = " + i
                             + " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                             + " AND fcEstCli = '" + pcCli + "'"
                             + " AND fiEstDE = " + piDE
                             + " And fdEstCan > 0 ";
                }
                cEstCli2 = db.rawQuery(cQuery, null);
                if (cEstCli2.moveToFirst()) {
                    lCumplido = true;
                }
                if (!lCumplido) {
                    if (!cEstCli2.moveToFirst() && dObjCon < 100) {
                        String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                + "WHERE L.fcArticulo = '" + cArtKit      + "'"
                                + " AND L.fiPress = "       + i
                                + " AND L.fcPed = C.fcPedido "
                                + " AND C.fcCliente = '"    + pcCli       + "'"
                                + " AND C.fiDE = "          + piDE
                                + " AND L.fdCan > 0"
                                + " AND C.fcTipoDoc = 'V' " ;
                        Cursor cPedLin = db.rawQuery(cQuery9, null);
                        if (cPedLin.moveToFirst()) {
                            lCumplido = true;
                        } else {
                            lCumplido = false;
                        }
                        cPedLin.close();
                    }
                }
                cEstCli2.close();
            } while (ckit.moveToNext() && !lCumplido);
            ckit.close();
            return (lCumplido);
        }
        ckit.close();
        return(lCumplido) ;
    }


    /**
     * Returns true if any article sharing a barcode with cArt/iPres, itself included, was bought
     * in the date range or is part of a bought kit. When dObjCon is below 100, a sales order line
     * for it also counts. Every barcode of the article is scanned, stopping at the first hit.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        boolean lCumplido=false ;
        String cQuery , cQ , cQ1 ;
        Cursor c , cEstCli2 , c1 ;

        cQ1 = "SELECT fcBarrCod"
                + " FROM CODBARR"
                + "	WHERE fcBarrArt = '" + cArt + "'"
                + "AND fiBarrPrese = " + iPres;
        c1 = db.rawQuery(cQ1, null);
        if (c1.moveToFirst()) {
            do {
                cQ = "SELECT fcBarrArt, fiBarrPrese"
                        + " FROM CODBARR"
                        + "	WHERE TRIM(fcBarrCod) = '" + c1.getString(0).trim()+ "'" ;
                c = db.rawQuery(cQ, null);
                if (c.moveToFirst()) {
                    do {
                        String cArt1 = c.getString(0);
                        int iPres1 = c.getInt(1);
                        if ( plNotaE ) {
                            cQuery = "SELECT * FROM NESTCLI "
                                    + "WHERE fcNEstArt = '" + cArt1 + "'"
                                    + " AND  fiNEstPre = " + iPres1
                                    + " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                                    + " AND fcNEstCli = '" + pcCli + "'"
                                    + " AND fiNEstDE = " + piDE
                                    + " And fdNEstCan > 0 ";
                        } else {
                            cQuery = "SELECT * FROM ESTCLI "
                                     + "WHERE fcEstArt = '" + cArt1 + "'"
                                     + " AND  fiEstPre = " + iPres1
                                     + " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                                     + " AND fcEstCli = '" + pcCli + "'"
                                     + " AND fiEstDE = " + piDE
                                     + " And fdEstCan > 0 ";
                        }

                        cEstCli2 = db.rawQuery(cQuery, null);
                        if (cEstCli2.moveToFirst()) {
                            lCumplido = true;
                        }
                        if (!lCumplido) {
                            // Miraremos si estaria dentro de un kit
                            lCumplido = EstaEnUnKit(cArt1, iPres1, cFecha1, cFecha2, dObjCon);
                        }
                        if (!lCumplido) {
                            if (!cEstCli2.moveToFirst() && dObjCon < 100) {
                                String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                 + "WHERE L.fcArticulo = '" + cArt1 + "'"
                                                 + " AND L.fiPress = " + iPres1
                                                 + " AND L.fcPed = C.fcPedido "
                                                 + " AND C.fcCliente = '" + pcCli + "'"
                                                 + " AND C.fiDE = " + piDE
                                                 + " AND L.fdCan > 0"
                                                 + " AND C.fcTipoDoc = 'V' " ;
                                Cursor cPedLin = db.rawQuery(cQuery9, null);
                                if (cPedLin.moveToFirst()) {
                                    lCumplido = true;
                                } else {
                                    lCumplido = false;
                                }
                                cPedLin.close();
                            }
                        }
                        cEstCli2.close();
                    } while (c.moveToNext() && !lCumplido);
                }
                c.close();
            } while (c1.moveToNext() && !lCumplido) ;
        }
        c1.close();
        return(lCumplido);
    }


    /**
     * Sets both column widths from screen width, density and orientation. The second width grows
     * with getDeciCan so quantities with more decimals fit. E.g. a landscape screen wider than
     * 1000 px at density 2.0 with getDeciCan 2 gives {40, 11}.
     */
    private void AjustarCeldas(){
	    if ( piPantawidth > 1000 ) {
            if (pfPantaDensity > 2.0) {
                if ( piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                }
                // Only screens wider than 1000 px with density above 2.0 enlarge rows to 100.
                // Every other branch leaves the heights as they are.
                fixedRowHeight = 100 ;
                fixedHeaderHeight = 100 ;
            } else {
                if (pfPantaDensity == 2.0) {
                    if ( piPantawidth > piPantaheight) {
                         tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                         scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    } else {
                        tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                        scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                    }
                } else {
                    if (pfPantaDensity <= 1.0) {
                        if ( piPantawidth > piPantaheight) {
                            tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                            scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                        } else {
                            tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                            // In portrait at density 1.0 or less, the scrollable column is one
                            // unit narrower than the fixed one.
                            scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 4};
                        }
                    } else {
                        // Densities strictly between 1.0 and 2.0 fall here.
                        if ( piPantawidth > piPantaheight) {
                            tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                            scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                        } else {
                            tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                            scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                        }
                    }
                }
            }
        } else {
            if ( pfPantaDensity > 1 ) {
                if ( piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() +11};
                    scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                }
            } else {
                if ( piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                }
            }
	    }
    }


    /**
     * Shows the sorting state in the footer: true paints it orange with "Ordenando", false paints
     * it green with "Ordena". Errors, such as getResources on a detached fragment, only produce a
     * toast.
     */
    private void pintacolorTV(boolean b) {
        try {
            if ( b ) {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            } else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        } catch (Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show() ;
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Parameters must be read before pcFichaCriterio is tested; a criterion outside 0 to 5
        // leaves the title unchanged.
        leeParametros();
        if (pcFichaCriterio.trim().equals("0")) getActivity().setTitle("Ficha  (DIVISIONES)");
        if (pcFichaCriterio.trim().equals("1")) getActivity().setTitle("Ficha  (FAMILIAS)");
        if (pcFichaCriterio.trim().equals("2")) getActivity().setTitle("Ficha  (GRUPOS)");
        if (pcFichaCriterio.trim().equals("3")) getActivity().setTitle("Ficha  (SECCIONES)");
        if (pcFichaCriterio.trim().equals("4")) getActivity().setTitle("Ficha  (FABRICANTES)");
        if (pcFichaCriterio.trim().equals("5")) getActivity().setTitle("Ficha  (MARCAS)");
        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);
        menu.add(0, 1, 0, "Estadisticas");
        // Index 0 is the first item in menu order; it is shown only when TieneNotifica() returns
        // true.
        menu.getItem(0).setVisible(false);
        if (TieneNotifica()) menu.getItem(0).setVisible(true);
        menu.add(0, 2, 0, "Condiciones");

        myMenu=menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                consultaEstadisticas();
                break;
            case 2:
                consultaCondiciones();
                break;
            case R.id.action_notificaciones:
                Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
                iNoti.putExtra("pcShURL", pcShURL);
                iNoti.putExtra("pcPantalla", "FrmFicha");
                iNoti.putExtra("pcCliente", pcCli);
                // parseInt throws if the company or delegation text is not numeric.
                iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                iNoti.putExtra("piEjercicio", piShEjer);
                iNoti.putExtra("piDE", piDE);
                iNoti.putExtra("piAge", oAgente.getCodigo());
                iNoti.putExtra("plAutomati", false);
                ReturnNoti.launch(iNoti);


                // Only the notifications item returns true here; ids 1 and 2 fall through to the
                // super call after their screen is started.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void consultaCondiciones() {
        try {
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente", pcCli);
            bundleC.putInt("DE", piDE);
            // Delivery type 2 sends the delivery route and any other type the movement route.
            if (pcCliEnvio.trim().equals("2")) {
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            } else {
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }

            intentC.putExtras(bundleC);
            startActivity(intentC);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }
    private void consultaSinConsumir() {
        try {
            Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            boolean lDos=false;
            // DOS is true only when the trimmed value is exactly 1.
            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }
    private void consultaEstadisticas() {
        try {
            Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            boolean lDos=false;
            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onClick(View v) {
        // Keeps the row pressed before this click, because the loops below overwrite pcFilaPulsada
        // and going back a level must redraw with the earlier selection.
        String lcFilaPulsada = pcFilaPulsada;
        int iTipo=0;
        int iIDV=v.getId();
        String cTag="";
        // View ids 2 and 4 mark rows of the scroll table and any other id a row of the fixed
        // table; ids 3 and 4 also paint the pressed row as selected, and ids 1 and 2 go back a
        // level.
        if (iIDV==2 || iIDV==4){
            //Este recorrido es para el Scroll
            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row == v) {
                    // Every row in both tables needs a tag, since getTag().toString() fails on a
                    // row without one; the tag is what pairs a scroll row with its fixed row.
                    cTag=row.getTag().toString();
                    pcFilaPulsada=cTag;
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        //Si es el articulo
                        if (iIDV==4) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (iIDV==4)
                        {
                            txtCell.setBackgroundResource(R.drawable.celda_familia);
                        }
                        else txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
            //Ahora en el Fijo, tendremos que reconocer la fila y pintarla como con el Scroll
            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                if (row.getTag().toString().equals(cTag)) {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        // Column 0 of a fixed row holds the article and column 1 the press value,
                        // read for later loading or saving.
                        if (ic == 0) pcArt = txtCell.getText().toString();
                        if (ic == 1) pcPress = txtCell.getText().toString();
                        if (iIDV==4) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                }
                else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        // Column 3 always keeps the today background, so the current quantity
                        // stays marked whatever the selection.
                        if (ic==3)txtCell.setBackgroundResource(R.drawable.celda_hoy);
                        else
                        {
                            if (iIDV == 4) txtCell.setBackgroundResource(R.drawable.celda_familia);
                            else txtCell.setBackgroundResource(R.drawable.celda_articulo);
                        }
                    }

                }
            }
        }
        else {
            //Este recorrido es para el Fijo
            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                if (row == v) {
                    cTag=row.getTag().toString();
                    pcFilaPulsada=cTag;
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (ic == 0) pcArt = txtCell.getText().toString();
                        if (ic == 1) pcPress = txtCell.getText().toString();

                        if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));

                        if (ic==3) txtCell.setBackgroundResource(R.drawable.celda_hoy);
                        else
                        {
                            if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_articulo);
                            else txtCell.setBackgroundResource(R.drawable.celda_familia);
                        }
                    }

                }
            }
            //Ahora en el Scroll, tendremos que reconocer la fila y pintarla como con el fijo
            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row.getTag().toString().equals(cTag)) {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                }
                else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_articulo);
                        else txtCell.setBackgroundResource(R.drawable.celda_familia);
                    }
                }
            }
        }
        if (iIDV==1 || iIDV==2) { //Pasar al nivel anterior
            // An empty family means the first level, so there is nothing to redraw; otherwise the
            // previous family is redrawn with the earlier pressed row swapped in for that call
            // only.
            if (pcFam==null || pcFam.trim().equals("")) pcFam = "";
            else {
                String lcFilaPulsadaAux = pcFilaPulsada;
                pcFilaPulsada = lcFilaPulsada;
                PintarVista(pcFam, 0, 1);
                pcFilaPulsada = lcFilaPulsadaAux;
            }
            // The pressed article becomes the family to expand, so a non-empty pcFam after this
            // sends the click down the family branch.
            pcFam = pcArt;
        }
        else pcFam = "";
        if (!pcFam.trim().equals("")) {
            Cursor d;
            if (plNotaE){
                // The family is put into the SQL as a bare number, so pcFam must hold digits only;
                // DE is padded to three digits, for example 7 gives 007, which SQL still reads as
                // 7.
                d = db.rawQuery("SELECT fcChagNTip FROM FichaGREN " +
                        "WHERE fcChagNCli = ? AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagNFam = " + pcFam, new String[]{String.valueOf(pcCli)});
            }
            else {
                d = db.rawQuery("SELECT fcChagTip FROM FichaGRE " +
                        "WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagFam = " + pcFam, new String[]{String.valueOf(pcCli)});
            }
            if (d.moveToFirst()) {
                iTipo = d.getInt(0);
            }
            d.close();
            // Toggles the mark: a stored type of 0 (or no row) becomes 2, any other value becomes
            // 0.
            if (iTipo == 0) iTipo=2;
            else iTipo=0;
            String cComm1 = "";
            //Primero Desmarcamos todas las famiilas como pulsadas a 0
            if (plNotaE){
                cComm1 = "UPDATE FichaGREN SET fcChagNTip = 0 " +
                        " WHERE fcChagNTip = 2 " +
                        " AND fcChagNCli = ? " +
                        " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE);

            }
            else{
                cComm1 = "UPDATE FichaGRE SET fcChagTip = 0 WHERE fcChagTip = 2 and fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            }


            try {
                db.execSQL(cComm1, new Object[]{String.valueOf(pcCli)});
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

            }
            //Luego si correspondewmarcamos el típo que hemos seleccionado
            if (iTipo==2) {
                if (plNotaE){
                    cComm1 = "UPDATE FichaGREN SET fcChagNTip = 2 " +
                            " WHERE fcChagNCli = ? "  +
                            " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND fiChagNFam = " + pcFam;
                }
                else cComm1 = "UPDATE FichaGRE SET fcChagTip = 2 WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND fiChagFam = " + pcFam;
                try {
                    db.execSQL(cComm1, new Object[]{String.valueOf(pcCli)});
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
            PintarVista(pcFam, iTipo, iIDV);
        }
        else {
            // An article loads only once per click sequence; plYapulsado blocks repeats until
            // plNoNego or plArtRepe is set, and each of these is cleared when used.
            if (!plYapulsado && !pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                pcArt="";
                pcPress="";
            }
            plYapulsado = true;
            if (plNoNego) {
                plYapulsado = false;
                plNoNego = false;
            }
            if (plArtRepe) {
                plYapulsado = false;
                plArtRepe = false;
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Si el scroll que se ha movido es el 1 entonces queremos sincronizar scroll2,
        // en caso contrario, sincronizamos el scroll1
        if (scrollView == sc1) {
            sc2.scrollTo(x, y);
        } else if (scrollView == sc2) {
            sc1.scrollTo(x, y);
        }
    }
    /**
     * Saves a quantity for the current article and press in TmpFicha and shows it in the pressed
     * row of the fixed table.
     */
    private void GrabaCantidad(float dCan){
        int s;
        String cQ = "";
        String cComm1="";
        boolean lExiste=false;
        int iUltimoID=0;
        TableRow row;
        float ldCantAnt = 0;
        Cursor c = db.rawQuery("SELECT fdTmpFCan " + "FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{String.valueOf(pcArt)});
        if (c.moveToFirst()) {
            lExiste=true;
            // In modify mode the earlier quantity is not read, so the new amount replaces it.
            if (!plFichaModifica) ldCantAnt=c.getFloat(0);
        }
        c.close();
        if (lExiste){
            //Si no se está modificando la ficha, se acumula la cantidad anterior
            if (!plFichaModifica) dCan += ldCantAnt;
            //Con la suma automática la cantidad se recalcula entera
            if (plSumaAuto) dCan = SumaYaCan();
            //Ahora grabamos el dato de la cantidad
            cQ = "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dCan, piDeciCan) + " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(cQ, new Object[]{String.valueOf(pcArt)});
        }
        else{
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha",null);
            if (d.moveToFirst()) {
                iUltimoID=d.getInt(0);
                // An empty table or a maximum of 0 gives index 1.
                if (iUltimoID==0) iUltimoID=1;
            }
            d.close();
            //Alta de la línea del artículo con las cantidades a cero salvo la de hoy
            cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) " +
                    "VALUES (" + String.format(Locale.getDefault(),"%d", iUltimoID) + ",?," + String.format(Locale.getDefault(),"%03d", StringToInteger(pcPress)) + "," +
                            FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(dCan, piDeciCan) + ")";

            db.execSQL(cComm1, new Object[]{String.valueOf(pcArt)});
        }
        //También debemos actualizar la cantidad actual
        s = tabLinFija.getChildCount();
        for (int n = 0; n < s; n++) {

            // Tags are 1-based row positions, so tag 3 updates child 2.
            if (n == StringToInteger(pcFilaPulsada)-1) {
                row = (TableRow) tabLinFija.getChildAt(n);

                for (int j = 0; j < row.getChildCount(); j++) {
                    // Column 3 holds today's quantity; the loop stops once it is written.
                    if (j == 3) {
                        TextView txtHoy = (TextView) row.getChildAt(j);
                        txtHoy.setText(fFormataCan(dCan, 4, piDeciCan));
                        break;

                    }
                }
            }
        }

    }

    // -----------------------------------------------------------------------------------------------------
    // Muestra u oculta (iTipo == 2 muestra) las filas de articulos de la familia pcFam2 que siguen a la
    // fila pulsada y repinta el fondo de las celdas segun la matriz de caducidad.
    // -----------------------------------------------------------------------------------------------------
    private void PintarVista(String pcFam2, int iTipo, int iIDV) {
        int i, iCuenta = 0;
        Cursor d;
        String cQuery;
        String[] aArgs = null;
        // pcFilaPulsada must hold a whole number, or valueOf throws before anything is repainted.
        Integer iFilaPulsada = Integer.valueOf(pcFilaPulsada);

        // The count comes from FichaGREN when plNotaE is set, from FichaGRE when featured items
        // are off, and otherwise from the featured list piTabDesta joined to Articulos by family.
        if (plNotaE) {
            // pcFam2 is inserted into the SQL as it stands, so it must hold a plain number. DE is
            // padded to three digits, for example 7 becomes "007", and read as a number.
            cQuery = "SELECT COUNT(*) FROM (SELECT DISTINCT FichaGREN.fcChagNArt FROM FichaGREN " +
                    " WHERE FichaGREN.fcChagNCli = ? " +
                    " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(),"%03d", piDE) +
                    " AND FichaGREN.fiChagNFam = " + pcFam2 + " " +
                    "AND TRIM(FichaGREN.fcChagNArt) <> '' )";
            aArgs = new String[]{String.valueOf(pcCli)};
        } else {
            if (!plSiDesta) {
                cQuery = "SELECT COUNT(*) FROM   (SELECT DISTINCT FichaGRE.fcChagArt from FichaGRE " +
                        "WHERE FichaGRE.fcChagCli = ? AND FichaGRE.fiChagDE = " +
                        String.format(Locale.getDefault(), "%03d", piDE) + " " +
                        "AND FichaGRE.fiChagFam = " + pcFam2 + " " +
                        "AND TRIM(FichaGRE.fcChagArt) <> '' )";
                aArgs = new String[]{String.valueOf(pcCli)};
            } else {
                // ---------------------------------------------------------
                // ------------------------ DESTACADOS ---------------------
                // ---------------------------------------------------------
                cQuery = "SELECT COUNT(*) FROM   (SELECT DISTINCT DestaLin.fcDestArt FROM DestaLin, Articulos " +
                        "WHERE fiDestNum = '" + piTabDesta + "' " +
                        " AND DestaLin.fcDestArt = Articulos.fcArtCodigo " +
                        "AND Articulos.fiArtFab = " + pcFam2 + " )";
            }
        }

        // aArgs stays null for the featured query because it has no placeholder; the other two
        // bind the client code.
        d = this.db.rawQuery(cQuery, aArgs);
        if (d.moveToFirst()) {
            iCuenta = d.getInt(0);
            d.close();
        }


        // LINEA FIJA
        for (i = 0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);
            int iTag = Integer.valueOf(row.getTag().toString());

            // The family's article rows follow the pressed row, so they are the iCuenta tags just
            // after it. For example, pressed row 5 with 3 articles covers tags 6, 7 and 8. If the
            // count query returns no row, iCuenta stays 0 and only the repaint happens.
            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta) {
                if (iTipo == 2) {
                    // Mostramos los articulos de la familia
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                        // Column 3 is always painted as today's cell, whatever the matrix holds.
                        if (ic != 3) { // La columna 3 es la del dia de hoy
                            txtCell.setBackgroundResource(R.drawable.celda_articulo);
                            for (int j= 0; j < 50; j++) {
                                // The matrix is indexed by row tag. In the fixed table, the first
                                // non-"0" value among the row's 50 columns decides the colour of
                                // every cell in that row, and the scan stops there.
                                String cAux = pcMatrizCaducidad[iTag][j];
                                // A value other than "0", "1" or "2" still stops the scan but
                                // keeps the base background.
                                if (!cAux.equals("0")) { // Caducado o casi caducado
                                    if (cAux.equals("1")) {
                                        txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                                    }
                                    // A near-expiry value is shown only when plAmarillo is set;
                                    // otherwise the cell keeps its base background.
                                    if (cAux.equals("2") && plAmarillo) {
                                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                                    }
                                    break;
                                }
                            }
                        } else {
                            txtCell.setBackgroundResource(R.drawable.celda_hoy);
                        }
                    }
                } else {
                    // Las ocultamos
                    row.setVisibility(View.GONE);
                }

            } else { // Resto de filas
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    if (ic != 3) {
                        txtCell.setBackgroundResource(R.drawable.celda_familia);
                        for (int j= 0; j < 50; j++) {
                            String cAux = pcMatrizCaducidad[iTag][j];
                            if (!cAux.equals("0")) { // Caducado o casi caducado
                                if (cAux.equals("1")) {
                                    txtCell.setBackgroundResource(R.drawable.celda_familiacad);
                                }
                                if (cAux.equals("2") && plAmarillo) {
                                    txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                                }
                                break;
                            }
                        }
                    } else { // Es la del dia de hoy
                        txtCell.setBackgroundResource(R.drawable.celda_hoy);
                    }
                }
            }
        }

        // LINEA SCROLLABLE
        for (i = 0; i < tabLinScroll.getChildCount(); i++) {
            View row = tabLinScroll.getChildAt(i);
            // Unlike the fixed table, this cast requires the scrolling rows' tags to be stored as
            // Integer, not as text.
            int iTag = (int) row.getTag();

            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta){
                if (iTipo == 2) {
                    // Mostramos los articulos de la familia
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                        txtCell.setBackgroundResource(R.drawable.celda_articulo);
                        // Each scrolling cell reads its own matrix column, shifted by one. Cell 0
                        // reads column 1, and column 0 is never read here.
                        String cAux = pcMatrizCaducidad[iTag][ic + 1];
                        if (cAux.equals("1")) { // Esta caducado
                            txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                        }
                        if (cAux.equals("2") && plAmarillo) { // Esta casi caducado
                            txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                        }
                    }
                } else {
                    // Las ocultamos
                    row.setVisibility(View.GONE);
                }

            } else { // Resto de filas
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_familia);

                    String cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) { // Esta caducado
                        txtCell.setBackgroundResource(R.drawable.celda_familiacad);
                    }
                    if (cAux.equals("2") && plAmarillo) { // Esta casi caducado
                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }
                }
            }
        }
    }


    /**
     * Reads the articles of featured list '1', ordered by Articulos.fiArtFab and then by short
     * description. Any error is ignored.
     */
    private void CargaDestacados() {

        // -- Consulta de los articulos destacados
        Cursor c;

        String cQuery = "SELECT DestaLin.fcDestArt, " +
                "Articulos.fiArtPrese, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fcArtEAlm, " +
                "Articulos.fiArtTiva, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fcArtTipArt, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar2, " +
                "Articulos.fdArtTar3," +
                "Articulos.fdArtTar4, " +
                "Articulos.fdArtTar5, " +
                "Articulos.fdArtTar6," +
                "Articulos.fcArtDes, " +
                "Articulos.fcArtRes, " +
                "Articulos.fcArtMed, " +
                "Articulos.fcArtEAlm," +
                " Articulos.fiArtPreEAlm," +
                " Articulos.fdArtCanEAlm," +
                " Articulos.fcArtEBas," +
                " Articulos.fiArtPreEBas," +
                " Articulos.fdArtCanEBas," +
                " Articulos.fcArtELog," +
                " Articulos.fiArtPreELog," +
                " Articulos.fdArtCanELog," +
                " Articulos.fcArtECom," +
                " Articulos.fiArtPreECom," +
                " Articulos.fdArtCanECom," +
                " Articulos.fcArtECsm," +
                " Articulos.fiArtPreECsm," +
                " Articulos.fdArtCanECsm," +
                " Articulos.fcArtEPes," +
                " Articulos.fiArtPreEPes," +
                " Articulos.fdArtCanEPes," +
                " Articulos.fdArtPV," +
                " Articulos.fiArtGruTR," +
                " Articulos.fdArtSumTam," +
                " Articulos.fdArtMult," +
                " Articulos.fdArtUndCsm, " +
                "Articulos.fcArtDOS, " +
                "Articulos.fiArtTiva, " +
                "Articulos.fiArtSecc, " +
                "Articulos.fiArtDiv, " +
                "Articulos.fiArtFam, " +
                "Articulos.fiArtSubf, " +
                "Articulos.fiArtGru, " +
                "Articulos.fiArtFab, " +
                "Articulos.fiArtMar, " +
                "Articulos.fcArtGesUnd, " +
                "Articulos.fdArtUndCom, " +
                "Articulos.fdArtUndLog, " +
                "Articulos.fdArtLogBase, " +
                "Articulos.fdArtAlmBase, " +
                "Articulos.fdArtUndAlm, " +
                "Articulos.fcArtDtopp, " +
                "Articulos.fcArtSwD, " +
                "Articulos.fdArtFi, " +
                "Articulos.fdArtAlmPes, " +
                "Articulos.fdArtLogPes, " +
                "Articulos.fdArtComPes, " +
                "Articulos.fdArtSumPes, " +
                "Articulos.fdArtAlmVol, " +
                "Articulos.fdArtLogVol, " +
                "Articulos.fdArtComVol, " +
                "Articulos.fdArtSumVol, " +
                "Articulos.fdArtPesAp, " +
                "Articulos.fdArtTol, " +
                "Articulos.fcArtTipoIva " +
                "FROM DestaLin, Articulos " +
                "WHERE fiDestNum = '1' " +
                " AND DestaLin.fcDestArt = Articulos.fcArtCodigo " +
                "ORDER BY Articulos.fiArtFab, Articulos.fcArtRes ASC";
        try {
            c = this.db.rawQuery(cQuery, null);
            c.moveToFirst();
        }
        catch (Exception ex){

        }

    }



    //------------------------------------------------------------
    private void SiDestacado() {
        Cursor rdr;

        try {
            String cQuery = "SELECT fiCliTabDesta, fcCliTabDestNego FROM Clientes " +
                    "WHERE Clientes.fcCliCod = ? " +
                    "AND Clientes.fiCliDE = " + oPedidosCab.getDE();
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oPedidosCab.getCliente())});

            if (rdr.moveToFirst()) {
                // If several client rows match, the last one's values are kept. With no match,
                // both fields keep their previous values.
                do {
                    piTabDesta = rdr.getInt(0);
                    // parseInt throws on a null or non-numeric value. The catch then resets both
                    // numbers to 0, including piTabDesta if it was already set from this row.
                    piTabDestaNego = Integer.parseInt(rdr.getString(1));
                } while (rdr.moveToNext());
            }

            rdr.close();
        } catch (Exception e) {
            piTabDesta = 0;
            piTabDestaNego = 0;
            // The error is shown to the user and not rethrown, so callers continue with both
            // values at 0.
            Toast.makeText(getActivity(), "SiDestacados() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

	//------------------------------------------------------------



	/*
	 * Fragment that draws a grid in two synchronized tables: a fixed left part (code, presentation,
	 * description, today's quantity) and a scrolling right part with one column per date. Each logical
	 * row is split into one row in each part, and both share the same tag.
	 */
	/**
	 * Builds one group row per query result, then that group's article rows, each as a fixed half
	 * plus a scroll half. Returns false on any exception, leaving the rows added so far in the
	 * tables.
	 */
	private boolean CargaFichaDesta() {

		boolean lRes = true;
		int iBus, i1;
		int iTipo;
		boolean lYaExiste;
		String cFam, cArt;
		String cDes, cCan;
		String cOrdArt;

		plSiDesta = true;

		try {

			// Rows are numbered from 1, so row 0 of the matrices is never filled or read by
			// TestCaducados.
			piNumFila = 1;



			// The matrices are allocated once with the featured row count (again if a normal
			// load allocated fewer rows) and reused on later loads; the loop below resets their
			// contents.
			if (pcMatrizCaducidad == null || pcMatrizCaducidad.length < piMaxCeldasDesta) {
				pcMatrizCaducidad = new String[piMaxCeldasDesta][50];
			}

			if (pcMatrizCaducidadCant == null || pcMatrizCaducidadCant.length < piMaxCeldasDesta) {
				pcMatrizCaducidadCant = new String[piMaxCeldasDesta][50];
			}

			for (iBus = 0; iBus < piMaxCeldasDesta; iBus++) {
				for (i1 = 0; i1 < 50; i1++) {
					pcMatrizCaducidad[iBus][i1] = "0"; // A 0 para cada nueva carga que haya Cad

					pcMatrizCaducidadCant[iBus][i1]	= "0"; // A 0 para cada nueva carga que haya Cad
				}
			}


			// The temporary table is emptied at the start of every load.
			final String cVerbo = "DELETE FROM TmpFichArti";
			db.execSQL(cVerbo);

			TableRow row = new TableRow(getActivity());



				// i1 is reused here as a flag: 1 until the first row is read, then 2.
				i1 = 1; // marca para guardar la primera familia leida
				String cQuery;
				String[] aArgs = null;

				if (plNotaE ) {
					// The provider's sheet grouped by manufacturer, as CargaCUERPO does for
					// criterion "4"; the group code is read as fiArtFab, like the featured list's.
					cQuery =
							"SELECT distinct FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fiChagNFam, FichaGREN.fcChagNTip"
							+ ", FichaGREN.fiChagNFam AS fiArtFab, Fabricantes.fcFabNombre FROM FichaGREN, Fabricantes WHERE FichaGREN.fcChagNCli = ? AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
							+ " AND FichaGREN.fiChagNFam = Fabricantes.fiFabCodigo AND FichaGREN.fcChagNProv  = ? AND FichaGREN.fcChagNTip <> 1 ORDER BY FichaGREN.fiChagNFam";
					aArgs = new String[] { String.valueOf(pcCli), String.valueOf(pcProvNota) };
				}
				else {
					cQuery =
							"SELECT distinct Articulos.fiArtFab, Fabricantes.fcFabNombre " + "FROM DestaLin, Articulos, Fabricantes " + "WHERE fiDestNum = '" + piTabDesta + "'  " + "AND DestaLin.fcDestArt = Articulos.fcArtCodigo " + "AND Articulos.fiArtFab = Fabricantes.fiFabCodigo " + "ORDER BY Articulos.fiArtFab, Articulos.fcArtRes ASC";
				}


					Cursor rdr = db.rawQuery(cQuery, aArgs);
					if (rdr.moveToFirst()) {
						do {
							if (i1 == 1) {
								// Keeps the fiArtFab of the first row in query order; the query
								// sorts by fiArtFab.
								pcPrimeraFamilia = rdr.getString(rdr.getColumnIndex("fiArtFab"));
								i1 = 2;
							}

							cFam = 	rdr.getString(rdr.getColumnIndex("fiArtFab"));
							// iTipo is always 2 here, so the article block below always runs for
							// each group.
							iTipo = 2;
							cDes = rdr.getString(rdr.getColumnIndex("fcFabNombre"));

							// lYaExiste is never set to true, so every group row is added.
							lYaExiste = false;



							if (!lYaExiste) {

								row = new TableRow(getActivity());
								row.setClickable(true);
								row.setOnClickListener(this);
								row.setId(1);	// positionA
								// Fixed and scroll halves get the same tag, which lets a click on
								// either half be matched to its row.
								row.setTag(Integer.valueOf(piNumFila ));	// positionB
								row.setLayoutParams(wrapWrapTableRowParams);
								row.setGravity(Gravity.CENTER);



								// Familias
								row.addView(makeTableRowWithText("CF", 0, cFam,  scrollableColumnWidths[1],  fixedRowHeight));

								// An empty article code together with presentation 0 refers to the
								// whole group.
								cArt = ""; // Vacio para TODOS los articulos
								cCan = "";


								row.addView( makeTableRowWithText("CF", 0,
										String.format(Locale.getDefault(), "%d",iTipo),
										scrollableColumnWidths[1],  fixedRowHeight));

								row.addView( makeTableRowWithText("CF", 0,  cDes,   scrollableColumnWidths[0],  fixedRowHeight));

								CantidadYA(cFam,cArt,0);
									cCan = "";
									// The group code is concatenated into the SQL. Only the first
									// fdTmpFCan is read, and a zero quantity stays blank.
									String cQueryYa  = "SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ";
									String cQueryYaSql = cQueryYa + cFam;

									Cursor cursorYa = db.rawQuery(cQueryYaSql, null);
									if (cursorYa.moveToFirst()) {
										float dYaCan = cursorYa.getFloat(0);
										if (dYaCan != 0) {
											cCan = fFormataCan(dYaCan, 4, piDeciCan);
										}
										cursorYa.close();
									}


								row.addView( makeTableRowWithText("CS", 4,  cCan,  scrollableColumnWidths[1],  fixedRowHeight));


								tabLinFija.addView(row);

								// Fechas ---------------------------------------------------------------------------------------------------------------------------------------------
								row = new TableRow(getActivity());
								row.setClickable(true);
								row.setOnClickListener(this);
								row.setId(2);	// positionA
								row.setTag(Integer.valueOf(piNumFila ));




									row.setLayoutParams(wrapWrapTableRowParams);
									row.setGravity(Gravity.CENTER);
								// Both arrays are cleared for every row so no cell text or style
								// carries over from the previous row.
								for (iBus = 0; iBus < 50; iBus++) { //Limpiar SIEMPRE la matriz

									pcAC[iBus] = "";
									pcACcad[iBus] = "0";
								}


								// Columns 1..48 are drawn, so indexes 0 and 49 never get a cell.
								// Since pcAC was just cleared, every cell here is blank.
								for (iBus = 1; iBus < 49; iBus++) {
									if (!pcAC[iBus].trim().equals("")) {
										row.addView( makeTableRowWithText("CS",  Integer.valueOf(pcMatrizCaducidad[piNumFila][0]), pcAC[iBus],  scrollableColumnWidths[1],  fixedHeaderHeight));
									}
									else {
										row.addView( makeTableRowWithText("CS",  Integer.valueOf(pcMatrizCaducidad[piNumFila][0]), "",  scrollableColumnWidths[1],  fixedHeaderHeight));
									}
								}

								tabLinScroll.addView(row);
									// Incremented only after both halves exist, so both carry the
									// same number.
									piNumFila++;


								////// Artículos ----------------------------------
								if (iTipo == 2) {
									cOrdArt = "Articulos.fcArtCodigo, Articulos.fiArtPrese";

									// A description order takes precedence over a family order;
									// the default is code then presentation.
									if (plOrdenArtiDes) {
										cOrdArt = "Articulos.fcArtDes";
									}
									else {
										if (plOrdenArtiFam) {
											cOrdArt = "Articulos.fiArtFam, Articulos.fiArtSubf";
										}
									}

										String cQueryArt;
										String[] aArgsArt = null;

									//	ALBARANES  PROVEEDOR --------------------------------------------
									if (plNotaE) {

										cQueryArt =
												"SELECT DISTINCT " + "FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fcChagNTip" + ",  FichaGREN.fiChagNFam, FichaGREN.fcChagNArt, FichaGREN.fiChagNPress," + " Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtCodigo, Articulos.fiArtPrese " + " FROM FichaGREN, Articulos " + " WHERE FichaGREN.fcChagNCli = ?" + "  AND FichaGREN.fiChagNDE = " //select articulos de esta cliente y de esta desta
														+ String.format(Locale.getDefault(), "%03d", piDE) + " AND FichaGREN.fiChagNFam = " + cFam + " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo " + " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese " + " AND FichaGREN.fcChagNProv  = ?" +
														"  ORDER BY " + cOrdArt;
										// Client and supplier are bound as parameters. piDE is
										// zero-padded to three digits, so 7 becomes "007".
										aArgsArt = new String[] { String.valueOf(pcCli), String.valueOf(pcProvNota) };


									} else { // ALMACEN  --------------------------------------------

										// Articles of promotion piTabDesta whose fiArtFab equals
										// the group. Only fcArtCodigo, fiArtPrese and fcArtDes are
										// read below.
										cQueryArt =
												"SELECT DISTINCT DestaLin.fcDestArt, Articulos.fcArtCodigo, Articulos.fiArtPrese, " + "Articulos.fdArtTar1, Articulos.fcArtEAlm, Articulos.fiArtTiva, Articulos.fdArtTar1, Articulos.fdArtTar1, " + "Articulos.fdArtTar1, Articulos.fdArtTar1, Articulos.fdArtTar1, Articulos.fdArtTar1, Articulos.fcArtTipArt, Articulos.fdArtTar1, " + "Articulos.fdArtTar2, Articulos.fdArtTar3," + "Articulos.fdArtTar4, Articulos.fdArtTar5," + " Articulos.fdArtTar6," + "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, " + "Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, " + "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, " +
														"Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, " + "Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, " + "Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, " + "Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, " +
														"Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, " + "Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva" + " FROM DestaLin, Articulos WHERE fiDestNum = '" + piTabDesta + "'  AND DestaLin.fcDestArt = Articulos.fcArtCodigo" + "  AND Articulos.fiArtFab = " + cFam +
														" ORDER BY Articulos.fiArtFab, Articulos.fcArtDes ASC";

									}

									Cursor rdrArt = db.rawQuery(cQueryArt, aArgsArt);


									if (rdrArt.moveToFirst()) {

											do {
											cArt = rdrArt.getString(rdrArt.getColumnIndex("fcArtCodigo"));

													int iPress = rdrArt.getInt(rdrArt.getColumnIndex("fiArtPrese"));
													cDes = rdrArt.getString(rdrArt.getColumnIndex("fcArtDes"));


												row = new TableRow(getActivity());
												row.setClickable(true);
												row.setOnClickListener(this);
												row.setId(3);	// positionA
												row.setTag(Integer.valueOf(piNumFila ));	// positionB
														row.setLayoutParams(wrapWrapTableRowParams);
														row.setGravity(Gravity.CENTER);



												row.addView( makeTableRowWithText("CF2", 0, cArt,  scrollableColumnWidths[1],  fixedRowHeight));


												row.addView( makeTableRowWithText("CF2", 0, String.format(Locale.getDefault(), "%d",iPress), scrollableColumnWidths[1],  fixedRowHeight));


												row.addView( makeTableRowWithText("CF2", 0,cDes,   scrollableColumnWidths[0],  fixedRowHeight));


																// cCan is reset after the call, so the article
																// quantity cell is always blank.
																CantidadYA(cFam,cArt,iPress);
																cCan = "";

												row.addView( makeTableRowWithText("CS2", 4, cCan, scrollableColumnWidths[1],  fixedRowHeight));



												// Both halves are hidden together so the fixed and
												// scroll tables keep the same visible row count.
												if (plOcultarArticulos){row.setVisibility(View.GONE);}

												tabLinFija.addView(row);

												row = new TableRow(getActivity());
												row.setClickable(true);
												row.setOnClickListener(this);
												row.setId(4);	// positionA
												row.setTag(Integer.valueOf(piNumFila ));	// positionB
														row.setLayoutParams(wrapWrapTableRowParams);
														row.setGravity(Gravity.CENTER);


												for (iBus = 0; iBus < 50; iBus++) { //Limpiar SIEMPRE la matriz
													pcAC[iBus] = "";
													pcACcad[iBus] = "0";
												}


												for (iBus = 1; iBus < 49; iBus++) {
													try {
														if (!pcAC[iBus].trim().equals("")) {
															// The cell style is pcACcad parsed as an integer;
															// after the reset it is "0".
															row.addView( makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]), pcAC[iBus], scrollableColumnWidths[1],  fixedHeaderHeight));
														}
														else {
															row.addView( makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]), "", scrollableColumnWidths[1],  fixedHeaderHeight)); //SIEMPRE escribir el blanco vacio...
														}
													} catch (Exception err) {
														// A style that does not parse ends the whole load
														// with false.
														return false;
													}
												}


												if (plOcultarArticulos){row.setVisibility(View.GONE);}

												tabLinScroll.addView(row);

												piNumFila++;

											} while (rdrArt.moveToNext()); // fin de Articulos

										}
									} // fin de Articulos

								}
					} while (rdr.moveToNext());

			}
			rdr.close();



		} catch (Exception ex) {
			String cError = ex.getMessage();
			 lRes = false;
		}
		return lRes;
	}

	/**
	 * Draws the fixed header, then the date header, then the body, each only if the previous step
	 * succeeded. TestCaducados runs before painting, so its marks are in place when the first row,
	 * "1", is shown.
	 */
	private boolean CargaFicha()
	{
		boolean lRes = true;
		try {
			plSiDesta = false;
			if (CargaCABFIJA()) {
				if (CargaCABSCROLL(0)) {
					if (CargaCUERPO()) {
						pcFilaPulsada = "1";
						TestCaducados();
						PintarVista(pcPrimeraFamilia, 0, 1);

					} else {
						lRes = false;
					}
				} else {
					lRes = false;
				}
			} else {
				lRes = false;
			}
		} catch (Exception e) {
			AvisoChulo("!!!!INICIO ERROR!!!", e.getMessage(), "");
			lRes = false;
		}
		return lRes;

	}

	/**
	 * For each row, scans columns 1..49, ignoring blank or "0" quantities, and counts the non-zero
	 * cells in m. Text from '*' on is dropped, so "12*3" counts as "12". The scan stops at the
	 * first flagged cell ("1") that is the first or second non-zero cell. If it is the first, the
	 * whole row becomes "1". If it is the second, that cell becomes "2" and every later column
	 * "0". A flagged cell past the second non-zero becomes "0" and the scan goes on. For example,
	 * quantities 0, 5, 3 in columns 1..3 with column 3 flagged give column 3 = "2" and columns
	 * 4..49 = "0".
	 */
	private void TestCaducados() {

		int		i, j, k, m, fin, segundacolumna = 0;
		String 	c;
		boolean lPrimeraMarcada, lSegundaMarcada;

		for(i=1; i < piNumFila; i++) {
			m = 0;
			lPrimeraMarcada = false; lSegundaMarcada = false;

			for(j=1; j < 50; j++) {
				c = pcMatrizCaducidadCant[i][j];
				if (c.contains("*")) { fin = c.indexOf("*"); c = c.substring(0, fin);}
				if (!c.trim().equals("")) {
					if (!c.trim().equals("0")) {
						m += 1;
						if (pcMatrizCaducidad[i][j].equals("1")) {
							if (m == 1) { lPrimeraMarcada = true; }
							if (m == 2) {
								pcMatrizCaducidad[i][j] = "2";
								segundacolumna = j+1;
								lSegundaMarcada = true;
							}
							if (m  > 2) { pcMatrizCaducidad[i][j] = "0"; }
						}
						if (lPrimeraMarcada  || lSegundaMarcada) {  break; } //se salta al sig articulo
					}
				}
			}

			if (lPrimeraMarcada) {
				for(k=1; k < 50; k++) { pcMatrizCaducidad[i][k] = "1"; }
			}

			if (lSegundaMarcada) {
				for(k = segundacolumna; k < 50; k++) {	pcMatrizCaducidad[i][k] = "0";	}
			}
		}
	}


	/**
	 * Empties all four tables and clears the selected group.
	 */
	private void LimpiarFicha()
	{
		tabCabFija.removeAllViews();
		tabCabScroll.removeAllViews();
		tabLinFija.removeAllViews();
		tabLinScroll.removeAllViews();

		AceraFamilias();
		pcFam = "";
	}


	/**
	 * Header of the fixed part. Its four cells follow the cell order of the body rows: code,
	 * presentation, description, today's quantity.
	 */
	private boolean CargaCABFIJA()
	{
		boolean lRes = true;

		try {
			TableRow 	row = new TableRow(getActivity());

			row.setLayoutParams(wrapWrapTableRowParams);
			row.setGravity(Gravity.CENTER);
			String cTip = "HF";


			row.addView( makeTableRowWithText(cTip, 0,"Cod" ,tabLinFijaWidths[1], fixedHeaderHeight));
			row.addView( makeTableRowWithText(cTip, 0,"Press" ,tabLinFijaWidths[1], fixedHeaderHeight));
			row.addView( makeTableRowWithText(cTip, 0,pcFichaCriterioTxt,  tabLinFijaWidths[0],  fixedHeaderHeight));
			row.addView( makeTableRowWithText("HS", 4,"HOY" ,tabLinFijaWidths[1], fixedHeaderHeight));

			row.setBackgroundResource(R.drawable.celda_cabecera);

			tabCabFija.addView(row);

		} catch (Exception e) {

			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			lRes = false;
		}
		return lRes;
	}


	/**
	 * Date header, newest first. Each stored value shows characters 6-7, then "/", then characters
	 * 4-5, so characters 4-5 "03" and 6-7 "15" show "15/03". A value shorter than 8 characters
	 * throws, shows a toast and returns false.
	 */
	private boolean CargaCABSCROLL(int iDesta) {
		boolean lRes = true;
		int i;
		int iNum = 1;
		String cFecha;
		String cQuery;
		String[] aArgs;
		try{
			TableRow rows = new TableRow(getActivity());

			rows.setLayoutParams(wrapWrapTableRowParams);
			rows.setGravity(Gravity.CENTER);


			if (plNotaE) {

				// The supplier-note variant also filters by supplier; both parameters are bound,
				// and piDE is zero-padded to three digits.
				cQuery = "SELECT fcChacNDia FROM FichaCabN  WHERE FichaCabN.fcChacNCli = ?" + "  AND FichaCabN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND FichaCabN.fcChacNProv  = ?" +
						"  ORDER BY FichaCabN.fcChacNDia DESC" ; //Ordenados del más actual al más antiguo
				aArgs = new String[] { String.valueOf(pcCli), String.valueOf(pcProvNota) };

			} else {
				cQuery = "SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ?" + " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
						" ORDER BY FichaCab.fcChacDia DESC" ; //Ordenados del más actual al más antiguo
				aArgs = new String[] { String.valueOf(pcCli) };
			}


					Cursor rdr = db.rawQuery(cQuery, aArgs);
					if (rdr.moveToFirst()) {

						do {
							try {
								cFecha = rdr.getString(0);
								cFecha = cFecha.substring(6, 8) + "/" + cFecha.substring(4, 6);  //día/mes
							// With iDesta 1 the labels are blank, but pcDDMM still receives the
							// raw value.
							if (iDesta == 1) { cFecha = ""; }
							} catch (Exception ex) {
								Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
								return false;
							}


							String cTip = "HS";
							rows.addView( makeTableRowWithText(cTip, 0,cFecha, tabLinFijaWidths[1], fixedHeaderHeight));
							pcDDMM[iNum] =  rdr.getString(0);
							iNum += 1;

						} while (rdr.moveToNext());
					}
					rdr.close();


					// Pads the header with blank cells up to index 49.
					for (i = iNum + 1; i < 50; i++) {
							rows.addView( makeTableRowWithText("HS", 0,"", tabLinFijaWidths[1], fixedHeaderHeight));
							pcDDMM[iNum] =  "";
					}

			rows.setBackgroundResource(R.drawable.celda_cabecera);
			rows.setPadding(2,0,0,0);
			tabCabScroll.addView(rows);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

		return lRes;
	}

    /*
     * Fragment that shows a client's sheet as two parallel tables: tabLinFija holds the fixed columns
     * (code, type, description, quantity) and tabLinScroll holds the day columns. A row in one table
     * always has a partner row in the other with the same tag, so both tables must always gain rows
     * together and in the same order.
     */
    /**
     * Rebuilds the sheet body. For each group it adds a header row pair and then one row pair per
     * article. Returns false after showing the exception message if anything throws. Rows already
     * added stay in the tables.
     */
    private boolean CargaCUERPO() {

        int iPaso;
        String cQuery;
        String cFam= "";
        int iTipo=0;
        int iPress;
        String cCan= "";
        String cCaduca;
        String cArt= "";
        boolean lYaExiste;
        String cDDMM;
        int iBus;
        String cDes;
        float dYaCanArt;
        Float fCan;
        String cCan1;
        TableRow tr;
        TableRow trArti;
        String cArtCod;
        Cursor rdrFicha;
        Cursor rdrCad;
        Cursor rdrCadArt;
        Cursor d;
        Cursor d2;
        Cursor rdrArt;
        String[] aCliArgs;

        int iCelda;

        try {
            // Row numbering restarts at 1 on every load. Row 0 of the matrices is never filled by
            // this method.
            piNumFila=1;
            iPaso= 1;

            // The matrices are allocated once and then reset to "0" on every load. Without the
            // reset, flags and quantities from the previous sheet would show in the new one.
            if (pcMatrizCaducidad == null){
                pcMatrizCaducidad = new String[piMaxCeldas][50];
            }
            if (pcMatrizCaducidadCant == null) {
                pcMatrizCaducidadCant = new String[piMaxCeldas][50];
            }
            for (iBus = 0; iBus < piMaxCeldas; iBus++) {
                for (iCelda = 0; iCelda <50; iCelda++) {
                    pcMatrizCaducidad[iBus][iCelda] = "0";
                    pcMatrizCaducidadCant[iBus][iCelda] = "0";
                }
            }


            // Clears TmpFichArti before the body is rebuilt.
            db.execSQL("DELETE FROM TmpFichArti");
            TableRow tr1 = new TableRow(getActivity());

            // The FichaGREN tables need a provider filter on top of the client filter. Every
            // FichaGREN query here therefore takes one more argument than its FichaGRE twin.
            if (plNotaE){
                cQuery = "SELECT distinct FichaGREN.fcChagNCli, " +
                        "FichaGREN.fiChagNDE, " +
                        "FichaGREN.fiChagNFam, " +
                        "FichaGREN.fcChagNTip";
            }
            else{
                cQuery = "SELECT distinct FichaGRE.fcChagCli, " +
                        "FichaGRE.fiChagDE, " +
                        "FichaGRE.fiChagFam, " +
                        "FichaGRE.fcChagTip";
            }

            // In every criterion the group code fiChagFam is joined to the chosen table, and the
            // group name becomes cursor column 4. A criterion outside "0" to "5" leaves the query
            // without a FROM clause, so rawQuery throws and the catch returns false.
            if (pcFichaCriterio.trim().equals("0")) {

                if (plNotaE){
                    cQuery = cQuery +
                            ", Divisiones.fcInlNom " +
                            " FROM FichaGREN, Divisiones " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Divisiones.fiDivCod " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";

                }
                else {
                    cQuery = cQuery +
                            ", Divisiones.fcInlNom " +
                            "FROM FichaGRE, Divisiones " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGRE.fiChagFam = Divisiones.fiDivCod " +
                            "AND FichaGRE.fcChagTip <> 1";
                }
            }


            if (pcFichaCriterio.trim().equals("1")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Familias.fcFamNom " +
                            " FROM FichaGREN, Familias " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Familias.fiFamCod " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";

                } else {
                    cQuery = cQuery + ", Familias.fcFamNom " +
                            "FROM FichaGRE, Familias " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Familias.fiFamCod " +
                            "AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("2")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Grupos.fcGruNombre " +
                            " FROM FichaGREN, Grupos " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Grupos.fiGruCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";
                }
                else {
                    cQuery = cQuery + ", Grupos.fcGruNombre " +
                            "FROM FichaGRE, Grupos " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Grupos.fiGruCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("3")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Secciones.fcSecDescripcion " +
                            " FROM FichaGREN, Secciones " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Secciones.fiSecCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";

                }
                else {
                    cQuery = cQuery + ", Secciones.fcSecDescripcion " +
                            "FROM FichaGRE, Secciones " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Secciones.fiSecCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("4")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre " +
                            " FROM FichaGREN, Fabricantes " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Fabricantes.fiFabCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";
                }
                else {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre " +
                            "FROM FichaGRE, Fabricantes " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Fabricantes.fiFabCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }
            }

            if (pcFichaCriterio.trim().equals("5")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Marcas.fcMarDescripcion " +
                            "FROM FichaGREN, Marcas " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Marcas.fiMarCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";
                }
                else {
                    cQuery = cQuery + ", Marcas.fcMarDescripcion " +
                            "FROM FichaGRE, Marcas " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Marcas.fiMarCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }
            }


            if (pcOrden == null) {
                if (plNotaE) {
                    pcOrden = " ORDER BY FichaGREN.fiChagNFam";
                }
                else {
                    pcOrden = " ORDER BY FichaGRE.fiChagFam";
                }
            }


            // pcOrden must be appended after the whole WHERE clause, because it may hold an ORDER
            // BY.
            cQuery = cQuery + pcOrden;
            if (plNotaE) {
                // Argument order must match the placeholders: client first, then provider. The
                // same array is reused for the per-group and per-article queries, which use
                // placeholders in the same order.
                aCliArgs = new String[]{pcCli, pcProvNota};
            }
            else {
                aCliArgs = new String[]{pcCli};
            }
            rdrFicha = db.rawQuery(cQuery, aCliArgs);
            if (rdrFicha.moveToFirst()){
                do{
                    // Only the first group returned is kept in pcPrimeraFamilia.
                    if (iPaso == 1) {
                        pcPrimeraFamilia =   rdrFicha.getString(2);
                        iPaso = 2;
                    }

                    cFam = rdrFicha.getString(2);
                    // iTipo is always 2 here, so the article block below always runs for each
                    // group.
                    iTipo = 2;
                    cDes = rdrFicha.getString(4);


                    lYaExiste = false;

                    if (lYaExiste == false) {

                        tr = new TableRow(getActivity());
                        tr.setClickable(true);
                        tr.setOnClickListener(this);
                        // Ids tell the click handler what kind of row was clicked: 1 is a group
                        // fixed row, 2 a group day row, 3 an article fixed row, 4 an article day
                        // row. The tag carries the shared row number.
                        tr.setId(1);


                        tr.setTag(piNumFila);
                        tr.setLayoutParams(wrapWrapTableRowParams);
                        tr.setGravity(Gravity.CENTER);


                        tr.addView(makeTableRowWithText("CF",0, cFam, scrollableColumnWidths[1],fixedRowHeight));
                        tr.addView(makeTableRowWithText("CF",0, String.format(Locale.getDefault(),"%d", iTipo), scrollableColumnWidths[1],fixedRowHeight));
                        tr.addView(makeTableRowWithText("CF",0, cDes, scrollableColumnWidths[0],fixedRowHeight));



                        // Cantidades ya pedidas

                        iPress= 0;

                        // The TmpFicha lookup below follows CantidadYA for the same group. Keep
                        // that order.
                        CantidadYA( cFam, cArt, iPress);


                        cCan = "";
                        // cFam is put into the SQL unquoted, so it is compared as a number.
                        cQuery = "SELECT fdTmpFCan FROM TmpFicha " +
                                "WHERE tmpFicha.fiTmpFFam = " +
                                cFam;

                        d = db.rawQuery(cQuery,null);
                        if (d.moveToFirst()){

                            dYaCanArt = d.getFloat(0);
                            // A zero quantity shows as a blank cell, not as 0.
                            if (dYaCanArt != 0){
                                cCan = fFormataCan(dYaCanArt, 4, piDeciCan);
                            }
                            else{
                                cCan = "";
                            }
                            d.close();
                        }
                        tr.addView(makeTableRowWithText("CS",4, cCan , scrollableColumnWidths[1],fixedRowHeight));

                        tabLinFija.addView(tr);


                        trArti = new TableRow(getActivity());

                        trArti.setClickable(true);
                        trArti.setOnClickListener(this);
                        trArti.setId(2);

                        trArti.setTag(piNumFila);
                        trArti.setLayoutParams(wrapWrapTableRowParams);
                        trArti.setGravity(Gravity.CENTER);


                        //Imprimir todas las caducidades aunque no sean de este articulo
                        for (iBus = 0; iBus < 50; iBus++) {
                            pcAC[iBus] = cArt;
                            pcACcad[iBus] = "0";
                        }

                        if (plNotaE) {
                            cQuery = "SELECT FichaGREN.fcChagNDia, " +
                                    "FichaGREN.fdChagNAC, " +
                                    "FichaGREN.fcChagNTipCad,  " +
                                    "FichaGREN.fdChagNACD " +
                                    " FROM FichaGREN  " +
                                    "WHERE FichaGREN.fcChagNCli = ? " +
                                    " AND FichaGREN.fiChagNDE = " +
                                    String.format(Locale.getDefault(),"%03d", piDE ) +
                                    " AND FichaGREN.fiChagNFam = " + cFam +
                                    " AND FichaGREN.fcChagNProv  = ? " +
                                    " AND TRIM(FichaGREN.fcChagNArt) = ''" +
                                    " ORDER BY FichaGREN.fcChagNDia  DESC";
                        }
                        else {
                            cQuery = "SELECT FichaGRE.fcChagDia, " +
                                    "FichaGRE.fdChagAC, " +
                                    "FichaGRE.fcChagTipCad, " +
                                    "FichaGRE.fdChagACD " +
                                    "FROM FichaGRE" +
                                    " WHERE FichaGRE.fcChagCli = ? " +
                                    " AND FichaGRE.fiChagDE = " +
                                    String.format(Locale.getDefault(),"%03d", piDE ) +
                                    " AND FichaGRE.fiChagFam = " + cFam +
                                    " AND TRIM(FichaGRE.fcChagArt) = ''" +
                                    " ORDER BY FichaGRE.fcChagDia  DESC";
                        }
                        rdrCad = db.rawQuery(cQuery, aCliArgs);

                        if (rdrCad.moveToFirst()){
                            do{
                                cDDMM= rdrCad.getString(0);
                                cCaduca= rdrCad.getString(2);
                                // A group cell shows the sum of fdChagAC and fdChagACD. For
                                // example, 3 and 2 give 5.
                                fCan = rdrCad.getFloat(1) + rdrCad.getFloat(3);
                                cCan1 = fFormataCan(fCan,4, piDeciCan);

                                //Imprimir todas las caducidades aunque no sean de este articulo
                                iBus=1;
                                while( iBus < 50){
                                    if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                        pcAC[iBus] = cCan1;
                                        pcACcad[iBus] = cCaduca;
                                        pcMatrizCaducidadCant[ piNumFila][ iBus] = cCan1;
                                        if (cCaduca.equals("1")){
                                            // The matrix keeps a "1" once it is set. Later records
                                            // for the same slot never set it back to "0".
                                            pcMatrizCaducidad[ piNumFila][ iBus] = cCaduca;
                                        }
                                        break;
                                    }
                                    iBus++;
                                }

                            } while(rdrCad.moveToNext());
                        }




                        //Imprimir si esta pillado por caducidades
                        RevisarCaducidadAgrupacion(cFam);


                        rdrCad.close();

                        // Group day cells all take their style from column 0 of this row's matrix
                        // entry, which is read after RevisarCaducidadAgrupacion. Article rows use
                        // the per-slot flag in pcACcad instead.
                        for (iBus=1; iBus<49;iBus++){
                            if (pcAC[iBus].trim().equals(cArt)){
                                trArti.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]),"", scrollableColumnWidths[1],fixedHeaderHeight));
                            }
                            else{
                                trArti.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]), pcAC[iBus],scrollableColumnWidths[1],fixedHeaderHeight));
                            }
                        }





                        tabLinScroll.addView(trArti);
                        piNumFila++;

                        if (iTipo == 2) {		// Es articulo

                            String cOrdArt = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
                            // Ordering by description wins over ordering by family and subfamily.
                            // With neither flag set, rows are ordered by code and presentation.
                            if (plOrdenArtiDes) {
                                cOrdArt = "Articulos.fcArtDes";
                            } else if (plOrdenArtiFam) {
                                cOrdArt = "Articulos.fiArtFam, Articulos.fiArtSubf";
                            }

                            if (plNotaE){
                                cQuery= "SELECT DISTINCT FichaGREN.fcChagNCli, " +
                                        "FichaGREN.fiChagNDE, " +
                                        "FichaGREN.fcChagNTip,  " +
                                        "FichaGREN.fiChagNFam, " +
                                        "FichaGREN.fcChagNArt, " +
                                        "FichaGREN.fiChagNPress, " +
                                        "Articulos.fcArtDes, " +
                                        "Articulos.fcArtRes " +
                                        " FROM FichaGREN, Articulos " +
                                        " WHERE FichaGREN.fcChagNCli = ? " +
                                        " AND FichaGREN.fiChagNDE = " +
                                        String.format(Locale.getDefault(),"%03d", piDE ) +
                                        " AND FichaGREN.fiChagNFam = " + cFam +
                                        " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo " +
                                        " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese " +
                                        " AND FichaGREN.fcChagNProv  = ? " +
                                        " ORDER BY " + cOrdArt;
                            }
                            else{
                                cQuery = "SELECT DISTINCT FichaGRE.fcChagCli, " +
                                        "FichaGRE.fiChagDE, " +
                                        "FichaGRE.fcChagTip, " +
                                        "FichaGRE.fiChagFam, " +
                                        "FichaGRE.fcChagArt, " +
                                        "FichaGRE.fiChagPress," +
                                        "Articulos.fcArtDes, " +
                                        "Articulos.fcArtRes" +
                                        " FROM FichaGRE, Articulos" +
                                        " WHERE FichaGRE.fcChagCli = ? " +
                                        " AND FichaGRE.fiChagDE = " +
                                        String.format(Locale.getDefault(),"%03d", piDE ) +
                                        " AND FichaGRE.fiChagFam = " + cFam +
                                        " AND FichaGRE.fcChagArt = Articulos.fcArtCodigo " +
                                        " AND FichaGRE.fiChagPress = Articulos.fiArtPrese " +
                                        " ORDER BY " + cOrdArt;
                            }

                            rdrArt = db.rawQuery(cQuery, aCliArgs);

                            if (rdrArt.moveToFirst()) {
                                do {
                                    cArtCod = rdrArt.getString(4);
                                    iPress = rdrArt.getInt(5);

                                    // The short description fcArtRes is used when its trimmed
                                    // value differs from cArt and plDesFicha is off. Otherwise the
                                    // full fcArtDes is shown.
                                    if (!rdrArt.getString(7).trim().equals(cArt) && !plDesFicha) {        // se captura la descripción segun restricciones o segun descripcion reducida de maestro.
                                        cDes = rdrArt.getString(7);
                                    } else {
                                        cDes = rdrArt.getString(6);
                                    }

                                    trArti = new TableRow(getActivity());

                                    trArti.setClickable(true);
                                    trArti.setOnClickListener(this);
                                    trArti.setId(3);

                                    trArti.setTag(piNumFila);
                                    trArti.setLayoutParams(wrapWrapTableRowParams);
                                    trArti.setGravity(Gravity.CENTER);
                                    trArti.addView(makeTableRowWithText("CF2", 0, cArtCod, scrollableColumnWidths[1], fixedRowHeight));
                                    trArti.addView(makeTableRowWithText("CF2", 0, String.format(Locale.getDefault(), "%d", iPress), scrollableColumnWidths[1], fixedRowHeight));
                                    trArti.addView(makeTableRowWithText("CF2", 0, cDes, scrollableColumnWidths[0], fixedRowHeight));


                                    // Cantidades ya pedidas del articulo
                                    CantidadYA(cFam, cArtCod, iPress);
                                    cCan = "";
                                    cQuery = "SELECT fdTmpFCan FROM TmpFicha " +
                                            "WHERE tmpFicha.fcTmpFArt = ? " +
                                            "AND tmpFicha.fiTmpFPress = " +
                                            String.format(Locale.getDefault(), "%03d", iPress);

                                    // The article is passed as an argument, while the presentation
                                    // is formatted into the SQL as a zero-padded number.
                                    d2 = db.rawQuery(cQuery, new String[]{cArtCod});
                                    if (d2.moveToFirst()) {

                                        dYaCanArt = d2.getFloat(0);
                                        if (dYaCanArt != 0) {
                                            cCan = fFormataCan(dYaCanArt, 4, piDeciCan);
                                        }
                                        d2.close();
                                    }

                                    trArti.addView(makeTableRowWithText("CS2", 4, cCan, scrollableColumnWidths[1], fixedRowHeight));

                                    // Article rows are hidden in both tables together, so the
                                    // paired rows keep the same positions.
                                    if (plOcultarArticulos) {
                                        trArti.setVisibility(View.GONE);
                                    }

                                    tabLinFija.addView(trArti);


                                    tr = new TableRow(getActivity());
                                    tr.setClickable(true);
                                    tr.setOnClickListener(this);
                                    tr.setId(4);

                                    tr.setTag(piNumFila);
                                    tr.setLayoutParams(wrapWrapTableRowParams);
                                    tr.setGravity(Gravity.CENTER);

                                    //Imprimir todas las caducidades aunque no sean de este articulo
                                    for (iBus = 0; iBus < 50; iBus++) {
                                        // Resets the slots for this article, for the same reason
                                        // as the group reset above.
                                        pcAC[iBus] = cArt;
                                        pcACcad[iBus] = "0";
                                    }

                                    if (plNotaE) {
                                        cQuery = "SELECT FichaGREN.fcChagNDia," +
                                                " FichaGREN.fdChagNAC, " +
                                                "FichaGREN.fcChagNTipCad,  " +
                                                "FichaGREN.fdChagNACD " +
                                                " FROM FichaGREN  " +
                                                "WHERE FichaGREN.fcChagNCli = ? " +
                                                " AND FichaGREN.fiChagNDE = " +
                                                String.format(Locale.getDefault(), "%03d", piDE) +
                                                "  AND FichaGREN.fcChagNArt = ?" +
                                                "  AND FichaGREN.fiChagNPress = " +
                                                String.format(Locale.getDefault(), "%03d",
                                                        iPress) +
                                                " AND FichaGREN.fcChagNProv  = ?" +
                                                "  ORDER BY FichaGREN.fcChagNDia  DESC";
                                    }
                                    else {
                                        cQuery = "SELECT FichaGRE.fcChagDia, " +
                                                "FichaGRE.fdChagAC, " +
                                                "FichaGRE.fcChagTipCad, " +
                                                "FichaGRE.fdChagACD " +
                                                " FROM FichaGRE " +
                                                " WHERE FichaGRE.fcChagCli = ? " +
                                                " AND FichaGRE.fiChagDE = " +
                                                String.format(Locale.getDefault(), "%03d", piDE) +
                                                " AND FichaGRE.fcChagArt = ?" +
                                                "  AND FichaGRE.fiChagPress = " +
                                                String.format(Locale.getDefault(), "%03d", iPress) +
                                                " ORDER BY FichaGRE.fcChagDia  DESC";
                                    }
                                    // The argument count must match this query's placeholders:
                                    // three for FichaGREN (client, article, provider) and two for
                                    // FichaGRE.
                                    if (plNotaE) {
                                        rdrCadArt = db.rawQuery(cQuery, new String[]{pcCli, cArtCod, pcProvNota});
                                    }
                                    else {
                                        rdrCadArt = db.rawQuery(cQuery, new String[]{pcCli, cArtCod});
                                    }
                                    if (rdrCadArt.moveToFirst()) {
                                        do {
                                            cDDMM = rdrCadArt.getString(0);
                                            cCaduca = rdrCadArt.getString(2);
                                            // Unlike group rows, the two amounts are passed
                                            // separately to fFormataCanArt rather than summed.
                                            cCan1 = fFormataCanArt(rdrCadArt.getFloat(1),rdrCadArt.getFloat(3),4, piDeciCan);



                                            //Imprimir todas las caducidades aunque no sean de este articulo
                                            iBus=1;
                                            while( iBus < 50){
                                                if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                                    pcAC[iBus] = cCan1;
                                                    pcACcad[iBus] = cCaduca;
                                                    pcMatrizCaducidadCant[ piNumFila][ iBus] = cCan1;
                                                    if (cCaduca.equals("1")){
                                                        pcMatrizCaducidad[ piNumFila][iBus] = cCaduca;
                                                    }
                                                    break;
                                                }
                                                iBus++;
                                            }


                                        } while (rdrCadArt.moveToNext());

                                    }

                                    rdrCadArt.close();
                                    for (iBus=1; iBus< 49;iBus++){
                                        if (pcAC[iBus].trim().equals(cArt)){
                                            // Integer.valueOf throws on a non-numeric flag. The
                                            // outer catch then ends the whole load.
                                            tr.addView(makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]),"", scrollableColumnWidths[1],fixedHeaderHeight));
                                        }
                                        else{
                                            tr.addView(makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]), pcAC[iBus],scrollableColumnWidths[1],fixedHeaderHeight));
                                        }
                                    }


                                    if (plOcultarArticulos) {
                                        tr.setVisibility(View.GONE);
                                    }

                                    tabLinScroll.addView(tr);
                                    piNumFila++;

                                    // When the row count reaches 350, both cursors are moved to
                                    // their last row. The two do/while loops then end after this
                                    // row, which stops the sheet from writing past the matrix
                                    // rows.
                                    if (piNumFila == 350) {
                                        rdrArt.moveToLast();
                                        rdrFicha.moveToLast();
                                        Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                                    }
                                } while (rdrArt.moveToNext());
                            }
                        }

                    }

                } while(rdrFicha.moveToNext());
            }
            rdrFicha.close();



            return true;

        } catch (Exception exPrincipal) {
            // Any failure, including SQL errors and number parsing, ends up here. The user sees
            // the exception message and the caller receives false.
            String cMensaje = exPrincipal.getMessage();
            Toast.makeText(getActivity(), cMensaje ,
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /*
     * Fragment that builds table cells sized to the screen, marks expiry rows in pcMatrizCaducidad and
     * opens lines of the order held in the static pcSh fields.
     */
    private void RevisarCaducidadAgrupacion(String cFam) {

        int iPasada=0;
        String cCodArtAnterior = "";
        boolean lPrimeraMarcada = false;
        boolean lSegundaMarcada = false;

        String cQuery;
        String[] aArgs;
        // Both queries select the same ten columns in the same order, so the index-based reads
        // below work for either table. Only the FichaGREN query also filters by pcProvNota.
        if (plNotaE) {
            cQuery = "SELECT DISTINCT FG.fcChagNArt, FG.fiChagNPress, Art.fcArtDes, Art.fcArtRes,  FG.fcChagNDia, " +
                    "FG.fdChagNAC, FG.fdChagNACD, FG.fcChagNTipCad, FG.fcChagNCli,  FG.fiChagNDE  " +
                    "FROM FichaGREN FG, Articulos  Art  " +
                    "WHERE FG.fcChagNCli = ? "+
                    "AND FG.fiChagNDE = " + String.format(Locale.getDefault(), "%d", piDE) + " " +
                    "AND FG.fiChagNFam = " + cFam + " "+
                    "AND TRIM(FG.fcChagNArt) <> ''  "+
                    "AND FG.fcChagNArt = Art.fcArtCodigo  "+
                    "AND FG.fiChagNPress = Art.fiArtPrese "+
                    "AND FG.fcChagNProv  = ? "+
                    "ORDER BY FG.fcChagNArt ASC, FG.fiChagNPress ASC, FG.fcChagNDia DESC ";
            aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
        }
        else {
            cQuery = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, " +
                    "FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE " +
                    "FROM FichaGRE FG, Articulos  Art  " +
                    "WHERE FG.fcChagCli = ? "+
                    "AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) + " " +
                    "AND FG.fiChagFam = " + cFam + " "+
                    "AND TRIM(FG.fcChagArt) <> ''  "+
                    "AND FG.fcChagArt = Art.fcArtCodigo "+
                    "AND FG.fiChagPress = Art.fiArtPrese "+
                    "ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
            aArgs = new String[]{String.valueOf(pcCli)};
        }

        int iPrimero=0;
        Cursor crTmp = db.rawQuery(cQuery, aArgs);
        if (crTmp.moveToFirst()) {
            do {
                String fcChagArt = crTmp.getString(0);
                crTmp.getFloat(5);
                crTmp.getFloat(6);
                String fcChagTipCad = crTmp.getString(7);
                //Mismo articulo?
                if (!(cCodArtAnterior.trim().equals(fcChagArt.trim()))) {
                    cCodArtAnterior = fcChagArt;
                    iPasada = 0;
                    iPrimero=1;
                }

                // iPasada is 1 for the newest row of an article and 2 for the next. Example: an
                // article whose rows are "0" then "1" sets lSegundaMarcada, while one whose first
                // row is "1" sets lPrimeraMarcada and stops the scan.
                iPasada++;

                if (fcChagTipCad.trim().equals("1")) {
                    //Solo revisamos las que se miran
                    //Si son mas de 2 pasamos de revisar
                    if (iPasada < 3) {
                        //Solo la primera marca de cada articulo
                        if (iPrimero==1) {
                            // This is cleared only when a marked row falls in the first two
                            // passes, so each article can raise at most one flag.
                            iPrimero = 0;

                            if (iPasada == 1) {
                                lPrimeraMarcada = true;
                                // This leaves the whole cursor loop, not just this article, so
                                // once any article has its newest row marked, later articles are
                                // not examined. The cursor is still closed below.
                                break;
                            }
                            else if (iPasada == 2) {
                                lSegundaMarcada = true;
                            }
                        }
                    }//if (iPasada<3)
                }//fcChagTipCad.trim().equals("1")

            } while (crTmp.moveToNext());
        }
        crTmp.close();

        int k;
        // If nothing was marked, the row in pcMatrizCaducidad is left as it was.
        if (lSegundaMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "2";
            for (k = 1; k < 50; k++) {
                pcMatrizCaducidad[piNumFila][k] = "0";
            }
        }

        // This runs after the "2" block, so when both flags are set the row ends up "1". Columns 1
        // to 49 are reset to "0", so the row needs at least 50 entries and piNumFila must be a
        // valid row index.
        if (lPrimeraMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "1";
            for (k = 1; k < 50; k++) {
                pcMatrizCaducidad[piNumFila][k] = "0";
            }
        }

    }


    public TextView makeTableRowWithText(String cTip, int iPriCol, String text,
                                         int widthInPercentOfScreenWidth, int fixedHeightInPixels) {

        // A new TextView is created on every call, and the field only keeps the most recent one.
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);

        if (cTip.trim().equals("CF"))
            recyclableTextView.setTypeface(null, Typeface.BOLD_ITALIC);

        if (cTip.trim().equals("HF") || cTip.trim().equals("HS")) {
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }

        // Sizes go through setTextSize(float), which Android reads as scaled pixels, while the
        // widths below are raw pixels.
        if (piPantawidth < 1000) {
            if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                if (pfPantaDensity < 2.0) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (pfPantaDensity > 3.0) {
                    recyclableTextView.setTextSize(9);
                } else {
                    if (FrmStart.cshLicencia.trim().equals("CES"))
                        recyclableTextView.setTextSize(16);
                    else
                        recyclableTextView.setTextSize(12);
                }
            } else {
                if (pfPantaDensity < 2.0) {
                    if (pfPantaDensity <= 1.4)
                        recyclableTextView.setTextSize(13);
                    else
                        recyclableTextView.setTextSize(10);
                } else if (pfPantaDensity > 3.0) {
                    recyclableTextView.setTextSize(10);
                } else
                    recyclableTextView.setTextSize(12);
            }
        } else { //si pantawidth>=1000
            if(pfPantaDensity>2){
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2"))
                    recyclableTextView.setTextSize(10);
                else
                    recyclableTextView.setTextSize(12);
            }else{
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    if (pfPantaDensity < 2.0) {
                        if (pfPantaDensity <= 1.5)
                            recyclableTextView.setTextSize(14);
                        else
                            recyclableTextView.setTextSize(10);
                    } else {
                        // Only a density of exactly 2.0 reaches here, and the width is already at
                        // least 1000, so only the height decides between 12 and 20.
                        if (piPantawidth<1000 || piPantaheight<1000)
                            recyclableTextView.setTextSize(12);
                        else
                            recyclableTextView.setTextSize(20);
                    }

                } else { //no es CF
                    if (pfPantaDensity < 2.0) {
                        if (pfPantaDensity <= 1.5)
                            recyclableTextView.setTextSize(14);
                        else
                            recyclableTextView.setTextSize(10);
                    } else {
                        if (piPantawidth<1000 || piPantaheight<1000)
                            recyclableTextView.setTextSize(12);
                        else
                            recyclableTextView.setTextSize(20);
                    }
                }
            }

        }

        // Any orientation other than portrait takes the horizontal branch.
        int iTipoPanta = getResources().getConfiguration().orientation;
        if (iTipoPanta == Configuration.ORIENTATION_PORTRAIT) {//Vertical
            if (pfPantaDensity > 2.0) {//Pantallas muy densas
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                }else
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
            } else {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    // The width is an integer percent of the screen width, truncated. Example: 800
                    // px in portrait at density 1.5, "HF" at 20%, gives (20+10)*800/100 = 240 px.
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 10) * piPantawidth) / 100);
                } else
                    recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
            }
        }else{ //Horizontal
            if (pfPantaDensity > 2.0) {//Pantallas muy densas
                 if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth -5) * piPantawidth) / 100);
                }else
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth-1) * piPantawidth) / 100);
            } else {
                //Pantalla 1024x600 de densidad 1
                if (piPantawidth==1024 && piPantaheight==600 && pfPantaDensity==1.0){
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                        recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                    }else{
                        if (cTip.trim().equals("HS"))
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth+1) * piPantawidth) / 100);
                        else
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth+2) * piPantawidth) / 100);
                    }
                }else{
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                        // Example: 1280 px in landscape at density 1.5, "CF" at 30%, gives
                        // (30-10)*1280/100 = 256 px.
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth -10) * piPantawidth) / 100);
                    } else
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth -2) * piPantawidth) / 100);
                }
            }

        }

        recyclableTextView.setHeight(fixedHeightInPixels);

        if (cTip.trim().equals("HS") || cTip.trim().equals("CS") || cTip.trim().equals("CS2")) {
            recyclableTextView.setGravity(Gravity.RIGHT);
        }


        if (cTip.trim().equals("HS") || cTip.trim().equals("HF")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }

        if (cTip.trim().equals("CS")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_familia);
        }
        if (cTip.trim().equals("CF2") || cTip.trim().equals("CS2")) {

            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }
        // Later background settings replace earlier ones. Red for a negative value wins over the
        // cell-type drawable, and the iPriCol 1 and 4 drawables win over red.
        if (StringToFloat(text)<0){
            recyclableTextView.setBackgroundColor(Color.RED);
        }
        if ((iPriCol==1)) {//Para la columna de caducidad
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        // This replaces the colour and typeface set above, including BOLD_ITALIC for "CF".
        if (text.contains("*")) {
            recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
            recyclableTextView.setTextColor(Color.BLUE);
        }
        if ((iPriCol == 4)) {//Para la fila de Hoy

            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }


    private void CargaDatosArticulo(String cArti, String cPress) {
        int iLinea;
        //Si estamos añadiendo o modificando
        if (!plFichaModifica) {
            try {
                // A return of 0 means no matching line. If the line is missing it is loaded by
                // CargaTeleventa, then by CargaTeleventaDesta when plSiDesta is set, and the
                // lookup is repeated after each load.
                iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    //Si la linea esta la miramos
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    // This is set true whenever the line was not there at first, even if a loader
                    // then supplies it.
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        //Si la linea esta la miramos
                        LineaArticulo(iLinea);
                    } else {
                        if (plSiDesta) {
                            CargaTeleventaDesta(cArti, cPress);
                            iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                            if (iLinea != 0) {
                                //Si la linea esta la miramos
                                LineaArticulo(iLinea);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the lookups or the loaders ends here. plYapulsado is cleared,
                // as on every failure path in LineaArticulo.
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                plYapulsado = false;
            }
        } else {//Modificar linea
            try {
                iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    //Si la linea esta la miramos
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        //Si la linea esta la miramos
                        LineaArticulo(iLinea);
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                plYapulsado = false;
            }
        }
    }

    private void LineaArticulo(int iLinea) {
        boolean lValido = true;
        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if (oPedidosLin != null) {
            //Validar que no sea cualquier articulo, sino SOLO los negociados
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo!=null){
                pcArt = oArticulo.getCodigo();
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                // With piTabNego at 0, every article is accepted.
                if (piTabNego != 0) {//Solo articulos negociados
                    lValido = SiNegociado(pcArt, pcPress);
                }

                if (lValido) {
                    if (gestorART.TieneIMG(pcArt, pcPress)) {
                        // This is only ever set true here and is never reset in this class.
                        plHayImg=true;
                    }
                    // In modify mode ComprobarArt is skipped, so plArtRepe keeps whatever value it
                    // already had.
                    if (!plFichaModifica) {//Comprobar que no exista el art
                        ComprobarArt(oPedidosLin.getPed());
                    }
                    if (!plArtRepe) {
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    }else{
                        NoRepeArt();
                        plYapulsado = false;
                    }
                } else {
                    AvisoChulo("Comprobando articulo","Articulo no negociado","");
                    plNoNego = true;
                    plYapulsado = false;
                }
            }else{
                AvisoChulo("Leyendo articulo pedido","Objeto Art\u00edculo err\u00f3neo","");
                plYapulsado = false;
            }
        }else{
            AvisoChulo("Leyendo linea pedido","Objeto Linea err\u00f3neo","");
            plYapulsado = false;
        }

    }

    @Override
    public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {

        plYapulsado = false;
        String lcFilaPulsada, pcFam2 = "";
        plSumaAuto = false;

        // Releases any fixed orientation so the screen follows the activity behind it again once
        // the article dialog has answered.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();

        // The dialog reports its outcome as "Grabar", "ReGrabar" or "Cancelar", compared after
        // trimming. Any other value skips all three branches but still runs the shared cleanup
        // below.
        if (arg.trim().equals("Grabar")) {
            NuevaLinea(oPedidosLin, lExceDto, lExcePre);

            // The line is stored first, and only then is the form cleared and reloaded, so the
            // reloaded grid already includes the new line.
            LimpiarFicha();

            CargaFicha();

            GrabaParamShared();


        } else if (arg.trim().equals("ReGrabar")) {

            if (RegrabaLinea(oPedidosLin)) {

                pcArt = oPedidosLin.getArticulo();

                // Presentation is zero-padded to three digits, e.g. 7 becomes "007".
                pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());

                // Family is the default key. The chain below replaces it according to
                // pcFichaCriterio (0 division, 1 family, 2 group, 3 section, 4 maker, 5 brand);
                // any other value keeps the family.
                pcFam = String.valueOf(oPedidosLin.getFam());

                plSumaAuto = lExceDto;
                if (pcFichaCriterio.trim().equals("0"))
                    pcFam = String.valueOf(oPedidosLin.getDiv());

                if (pcFichaCriterio.trim().equals("1"))
                    pcFam = String.valueOf(oPedidosLin.getFam());

                if (pcFichaCriterio.trim().equals("2"))
                    pcFam = String.valueOf(oPedidosLin.getGru());

                if (pcFichaCriterio.trim().equals("3"))
                    pcFam = String.valueOf(oPedidosLin.getSecc());

                if (pcFichaCriterio.trim().equals("4"))
                    pcFam = String.valueOf(oPedidosLin.getFab());

                if (pcFichaCriterio.trim().equals("5"))
                    pcFam = String.valueOf(oPedidosLin.getMar());

                GrabaCantidad(oPedidosLin.getCan());

                // Every row needs a non-null tag and TextView-only cells. Cell 0 holds the
                // grouping key and cell 3 the quantity.
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {

                    View row = tabLinFija.getChildAt(i);

                    lcFilaPulsada = row.getTag().toString();

                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {

                        TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                        if (ic == 0)
                            pcFam2 = txtCell.getText().toString();

                        if (ic == 3) {
                            if (pcFam.equals(pcFam2)) {
                                txtCell.setText(fFormataCan(CantidadYA(pcFam2, "", 0), 4, piDeciCan));
                                pcFilaPulsada = lcFilaPulsada;
                                // This break leaves only the cell loop. Scanning goes on through
                                // later rows, so if several rows match, the last one refreshed
                                // becomes pcFilaPulsada.
                                break;
                            }
                        }

                    }

                }
                PintarVista(pcFam, 2, 1);
            }

        } else if (arg.trim().equals("Cancelar")) {

            //Televenta
            if (plAltaLinea) {
                // A line already written while adding is removed again when the dialog is
                // cancelled.
                AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
            }
            pcFam = String.valueOf(oPedidosLin.getFam());

            if (pcFichaCriterio.trim().equals("0"))
                pcFam = String.valueOf(oPedidosLin.getDiv());

            if (pcFichaCriterio.trim().equals("1"))
                pcFam = String.valueOf(oPedidosLin.getFam());

            if (pcFichaCriterio.trim().equals("2"))
                pcFam = String.valueOf(oPedidosLin.getGru());

            if (pcFichaCriterio.trim().equals("3"))
                pcFam = String.valueOf(oPedidosLin.getSecc());

            if (pcFichaCriterio.trim().equals("4"))
                pcFam = String.valueOf(oPedidosLin.getFab());

            if (pcFichaCriterio.trim().equals("5"))
                pcFam = String.valueOf(oPedidosLin.getMar());

            for (int i = 0; i < tabLinFija.getChildCount(); i++) {

                View row = tabLinFija.getChildAt(i);
                lcFilaPulsada = row.getTag().toString();

                // Only cell 0 is read here. The outer loop stops at the first matching row; if
                // none matches, pcFilaPulsada keeps its earlier value.
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {

                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    if (ic == 0) {
                        pcFam2 = txtCell.getText().toString();
                        break;
                    }

                }
                if (pcFam.equals(pcFam2)) {
                    pcFilaPulsada = lcFilaPulsada;
                    break;
                }
            }
            PintarVista(pcFam, 2, 1);
        }

        // Runs after every outcome, including unrecognised ones.
        Cancelar();

        if (customDialog3 != null) {
            customDialog3.dismiss();
            // The list is refilled only when no warning is pending and the form is not in modify
            // mode. pcModi must not be null here.
            if (!plYaAviso && !pcModi.equals("1")) {
                llenalist();

            }

        }

        ArtiDialogo.dismiss();

        // Chains to the notifications screen with the three opportunity lists. pcShEmpresa and
        // pcshDelegacion must be numeric, or parseInt throws NumberFormatException.
        if (plContinuaWS) {
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
            iNoti.putExtra("pcShURL", pcShURL);
            iNoti.putExtra("pcPantalla","FrmFichaGRE2");
            iNoti.putExtra("pcCliente",pcCli);
            iNoti.putExtra("piEmpresa",Integer.parseInt(pcShEmpresa));
            iNoti.putExtra("piDelegacion",Integer.parseInt(pcshDelegacion));
            iNoti.putExtra("piEjercicio",piShEjer);
            iNoti.putExtra("piDE",piDE);
            iNoti.putExtra("piAge",oAgente.getCodigo());
            iNoti.putExtra("Lista_noti",Lista_OP);
            iNoti.putExtra("Lista_NT",Lista_NT);
            iNoti.putExtra("Lista_DN",Lista_DN);
            iNoti.putExtra("plAutomati",true);
            ReturnNoti.launch(iNoti);
        }
    }

    /**
     * Resets the tip column to 0 on every row of this client and DE, in the note table (limited to
     * provider pcProvNota) or the regular one.
     */
    private void AceraFamilias(){

        String cComm1;
        Object[] aArgs;
        if (plNotaE) {
            cComm1 = "UPDATE FichaGREN SET " +
                    "fcChagNTip = 0  WHERE fcChagNCli = ?  AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fcChagNProv  = ?";
            aArgs = new Object[]{pcCli, pcProvNota};
        } else {
            cComm1 = "UPDATE FichaGRE SET " +
                    "fcChagTip = 0 WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            aArgs = new Object[]{pcCli};
        }
        try {
            db.execSQL(cComm1, aArgs);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the article dialog for a new line (cModi "0") or for an existing line iLin/iSubl
     * (cModi "1"), but only after the checks below pass.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {

        boolean lContinua = true;

        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());

            // Continues past an inactive article only when plResul is true after the prompt.
            if (!plResul) {
                lContinua = false;
            }
        }

        // A client without a CIF is blocked unless its client type is 9.
        if (oCliente.getCif().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }


        // Every check runs even after an earlier one fails, so more than one notice can appear.
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        //Reservas
        oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

        if (lContinua) {
            String cTienePrese = "0";
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;

            if (TienePrese(oArticulo.getCodigo()))
                cTienePrese = "1";

            // Presentation is passed as a three-digit string, e.g. 5 becomes "005". Without
            // article data the dialog gets null data and empty article classes.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }

            ArtiDialogo.pcClasesCLI = pcClasesCLI;

            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            // The temporary record is cleared for every opening, so nothing from a previous
            // article reaches the dialog.
            oTmpONE = null;
            ArtiDialogo.oTmpONE = oTmpONE;
            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShURL = pcShURL;
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = oCliente.getPromInt();
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.plFicha = true;

            //Para dialog
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = "0";
            // Takes the 31st character of the agent VAR string. A VAR shorter than 31 characters
            // throws StringIndexOutOfBoundsException.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";

            if (cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = iLin;
                ArtiDialogo.piSubLinea = iSubl;
                ArtiDialogo.plYaGrabada = true;


                // Only "1" marks the line as SRCD; anything else clears the flag.
                if (cSRCD.trim().equals("1"))
                    ArtiDialogo.plSRCDLin = true;
                else
                    ArtiDialogo.plSRCDLin = false;

                // The previous unit, quantity, price, discount and recu values are kept both here
                // and in the dialog. When oPedidosLin is null, the dialog's previous values are
                // left unset.
                if (oPedidosLin != null) {
                    ArtiDialogo.oPedidosLin = oPedidosLin;
                    piUndAntes = oPedidosLin.getUnd();
                    pdCanAntes = oPedidosLin.getCan();
                    pdPreAntes = oPedidosLin.getPrecio();
                    pdDtoAntes = oPedidosLin.getDto();
                    pcRecuAntes = oPedidosLin.getRecu();

                    ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                    ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                    ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                    ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                    ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.pcExclusivo = oPedidosLin.getcExclusivo();
                }

            } else {
                ArtiDialogo.pcModi = "0";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;

                // A new line has no previous values, so every previous value starts at zero or
                // empty.
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }

            ArtiDialogo.show(getFragmentManager(), "");
        } else {
            // A failed check counts as a repeated article and clears the pressed flag so another
            // selection is accepted.
            NoRepeArt();
            plYapulsado = false;
            plArtRepe = true;
        }

    }


    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        int iEsPedido, iGrupoTR, iTipoTR, iTRZInd, iLineaLibreTRZ;
        String lcCam;
        boolean lNoCalcDto;
        float ldImpTR, ldzzEnvAlmTar, ldzzEnvBasTar, ldzzEnvLogTar, ldzzEnvComTar, ldzzEnvCsmTar, ldzzEnvPesTar;
        String lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;
        String cComm1, cComm2;
        String cDtoLin;
        boolean lOK = true;

        ldzzEnvAlmTar = 0;
        ldzzEnvBasTar = 0;
        ldzzEnvLogTar = 0;
        ldzzEnvComTar = 0;
        ldzzEnvCsmTar = 0;
        ldzzEnvPesTar = 0;

         lczzEnvAlmTav = "0";
         lczzEnvBasTav = "0";
         lczzEnvLogTav = "0";
         lczzEnvComTav = "0";
         lczzEnvCsmTav = "0";
         lczzEnvPesTav = "0";

        try {
            // si tiene seteado CAM
            lcCam = oAgente.getCAM();

            // Con CAM y sin tipo de residuo no se graban residuos
            if (!lcCam.substring(8, 9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                iGrupoTR = 0;
                iTipoTR = 0;
                ldImpTR = 0;
            } else {
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                // para calcular el importe
                if (oResiduos!=null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    ldImpTR = oResiduos.getImporte();
                } else {
                    iTipoTR = 0;
                    ldImpTR = 0;
                }
            }

            iEsPedido = oPedidosCab.getDocDoc().trim().equals("Pedido") ? 1 : 0;

            // Las taras de los envases solo se leen si no es un pedido
            if (iEsPedido == 0) {
                if (!oGeneral.getEnvases().trim().equals("0")) {
                    if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                    if (!oArticulo.getEBas().trim().equals("")) {
                        if (!oArticulo.getEBas().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                                ldzzEnvBasTar = oArtEnv.getTara();
                                lczzEnvBasTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getELog().trim().equals("")) {
                        if (!oArticulo.getELog().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                                ldzzEnvLogTar = oArtEnv.getTara();
                                lczzEnvLogTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getECom().trim().equals("")) {
                        if (!oArticulo.getECom().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getECsm().trim().equals("")) {
                        if (!oArticulo.getECsm().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                    if (!oArticulo.getEPes().trim().equals("")) {
                        if (!oArticulo.getEPes().trim().equals("-1")) {
                            if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                                ldzzEnvPesTar = oArtEnv.getTara();
                                lczzEnvPesTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
            }

            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);
            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);

            lNoCalcDto = oGeneral.getcVar2().substring(6, 7).trim().equals("0");

            if (!lNoCalcDto) {
                // Solo si el cliente tiene descuento
                if (oPedidosCab.getdDtoMer() != 0) {
                    // si en General han dejado que se calcule el Dto lineas una vez el descuento del cliente
                    if (oPedidosCab.getDos().trim().equals("0")) {
                        // sin oferta, sin promocion y sin reserva
                        if (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) {
                            if (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) {
                                if ((oPedidosLin.getCoECla().trim().equals("")) || oPedidosLin.getCoE().trim().equals("0")) {
                                    if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0) ||
                                            (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0)) {
                                        // descuento no informado
                                        if (oPedidosLin.getDto() == 0.0 && oPedidosLin.getProm() == 0) {
                                            // sin proveedor se pone el dto del cliente
                                            if (oPedidosCab.getProveedor().trim().equals("")) {
                                                oPedidosLin.setTDto("%");
                                                oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                                                oPedidosLin.setProm(0);
                                                // si tiene Promovendo Activo
                                                if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                                                    oPedidosLin.setProm(4);
                                                }
                                            }
                                        }// dto
                                    }
                                }// reserva
                            }// promo
                        }// oferta
                    }// if hay dos
                }// dtoMer
            }// lNoCalcDto

            // Solo se regraba si la linea existe
            String cComm = "SELECT fcArticulo FROM PedidosLin WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
            int iNum = ExecuteScalar(cComm);
            if (iNum > 0) {
                cComm = "UPDATE PedidosLin SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) +
                        ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) + ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) +
                        ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) + ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) +
                        ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) +
                        ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);
                // decimales del descuento segun TDto
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                } else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                cComm = cComm + ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?, fdDto = " + cDtoLin +
                        ", fcDtoPP = ?, fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6);
                // residuos
                cComm = cComm + ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGrupoTR) +
                        ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR) +
                        ", fdITR = " + FloatToString(ldImpTR, 6);

                // Envases en los documentos
                cComm = cComm + ", fcEsEnv = ?, fcDep = ?, fcFia = ?, fdFia = " + FloatToString(oPedidosLin.getFianza(), 2) +
                        ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) +
                        ", fcRet = ?, fcCoE = ?, fcCoECla = ?, fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) +
                        ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) + ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?, fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) + ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ", fcCoELab = ?" +
                        " , fcOfe = ?, fcOfeCla = ?, fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) + ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) +
                        ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) +
                        ", fcOfeTipRES = ?, fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ", fcOfeLabel = ?, fcPrE = ?" +
                        ", fcPrECla = ?, fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) +
                        ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) + ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) +
                        ", fcTrz = ?, fcRecu = ?, fcForNum = ?, fcInci = ?, fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) + ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) + ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) + "," +
                        "fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) + ", fcTeleventa = '0' , fcPrEApliFra = ?, fcDesc1 = ? , " +
                        "fcClasesART = ?, fcClaveAP = ?, " +
                        "fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) + ", " +
                            "fcPrERefeEsta = ?, "+
                        "fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5)+ ", " +
                        "fcPrERefeEsta = ?, "+
                        "fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ? " +
                        ", fcDepoExc = ? ";
                cComm = cComm + " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
                db.execSQL(cComm, new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(),
                        oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(),
                        oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(),
                        oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(),
                        oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcProvision(),
                        oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()});
                lOK = true;// graba bien
            }

            // trazabilidad
            if (!pcTipoTRZ.trim().equals("0")) {
                // si el articulo es trazable
                if (oArticulo.getTrz().trim().equals("1") && oPedidosLin.getTrz().trim().equals("1")) {
                    // si el documento no es un Pedido y no es un comentario
                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
                        // borramos existencias de Almacen
                        if (pcShPedido.trim().equals(""))
                            gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(),  oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                        else
                            gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(),  oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                    }
                    gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(),  oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());

                    String cCommand = "SELECT * FROM TmpONE ORDER BY fiONE_ind";
                    Cursor rdrTMP = db.rawQuery(cCommand, null);

                    // Recorremos el temporal de TRZ y grabamos a la B.D.
                    // Esto hay que hacerlo tanto si es un pedido como si es un documento
                    if (rdrTMP.moveToFirst()) {
                        do {
                            iTRZInd = gestorPEDLINTRZ.siguienteID();
                            iLineaLibreTRZ = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
                            cComm1 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, " +
                                    "fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                            // fiTRZ_Ind
                            cComm2 = String.format(Locale.getDefault(), "%d", iTRZInd);

                            // fcTRZPedido
                            cComm2 = cComm2 + ",?";
                            // fiTRZEje
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje());
                            // fcTRZSerie
                            cComm2 = cComm2 + ",?";
                            // fiTRZCentro
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen());

                            // fiTRZTermi
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer());
                            // fdTRZNumero
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".");

                            // fiTRZLin
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea());
                            // fiTRZSub
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

                            // fiTRZNum
                            cComm2 = cComm2 + "," + String.format(Locale.getDefault(), "%d", iLineaLibreTRZ);
                            // fdTRZUnd
                            cComm2 = cComm2 + "," + FloatToString(rdrTMP.getInt(12), 0);
                            // fdTRZSin
                            cComm2 = cComm2 + "," + FloatToString(0, 4);
                            // fdTRZCan
                            cComm2 = cComm2 + "," + FloatToString(rdrTMP.getFloat(11), piDeciCan);

                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?";
                            cComm2 = cComm2 + ",?" + ")";

                            db.execSQL(cComm1 + cComm2, new Object[]{
                                    oPedidosLin.getPed(),
                                    oPedidosLin.getSer(),
                                    MdShared.LPAD(rdrTMP.getString(4).trim(), 20),
                                    rdrTMP.getString(5),
                                    rdrTMP.getString(6),
                                    rdrTMP.getString(7),
                                    rdrTMP.getString(8)});
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                // existencias del lote
                                ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdrTMP.getFloat(11), rdrTMP.getInt(12), oPedidosLin.getRecu(), 0, 0, "R", rdrTMP.getString(4), rdrTMP.getString(5), rdrTMP.getString(6), rdrTMP.getString(7), rdrTMP.getString(8));
                            }
                        } while (rdrTMP.moveToNext());
                    } // bucle del recorrido de la lineas de TRZ
                    // Cerramos el lector y borramos tabla temporal
                    rdrTMP.close();
                    db.delete("TmpONE", null, null);// borramos toda la tabla temporal
                }// fin isLinea Trazable?
            }// trazabilidad ?
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    // con televenta no se tienen en cuenta las cantidades anteriores
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }// pedido
        } catch (Exception e) {
            lOK = false;
            AvisoChulo("ERROR (RegrabaLinea)", e.getMessage(), "");
        }
        return (lOK);
    }

    private float SumaYaCan( ) {
        float ldRes;
        ldRes = 0;
        try {
            // obtenemos las cantidades
            String cQuery = "SELECT fdCan FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".");
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{oPedidosLin.getPed(), oPedidosLin.getSer()});
            if (rdr2.moveToFirst()) {
                do {
                    ldRes = ldRes + rdr2.getFloat(0);
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {
            ldRes = 0;
            AvisoYN("ERROR (Ficha SUMAYACAN)", e.getMessage(), this.getActivity());
        }
        return (ldRes);
    }

    private boolean NuevaLinea(PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {

        String lcComm1, lcComm2, lcComm3, lcComm4, lcCommand, lczzEnvAlmTav, lczzEnvBasTav, lczzEnvLogTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvPesTav;
        int liLineaLibre, liTipoTR, liGrupoTR, liTipoIva;
        float ldImpTR;
        String lcxDescripLarga;
        String lcTipoIva;
        String lcDtoLin;
        Cursor oCursorPark;
        float ldzzEnvAlmTar = 0.00f;
        float ldzzEnvBasTar = 0.00f;
        float ldzzEnvLogTar = 0.00f;
        float ldzzEnvComTar = 0.00f;
        float ldzzEnvCsmTar = 0.00f;
        float ldzzEnvPesTar = 0.00f;
        boolean lOK = true;
        String lcClasesART = "";
        String lcClaveAG = "";

        lczzEnvAlmTav = "0";
        lczzEnvBasTav = "0";
        lczzEnvLogTav = "0";
        lczzEnvComTav = "0";
        lczzEnvCsmTav = "0";
        lczzEnvPesTav = "0";

        try {

            if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                liGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(liGrupoTR);
                if (oResiduos != null) {
                    liTipoTR = StringToInteger(oResiduos.getTipo());
                    ldImpTR = oResiduos.getImporte();
                } else {
                    liTipoTR = 0;
                    ldImpTR = 0.00f;
                }
            } else {
                liTipoTR = 0;
                ldImpTR = 0.00f;
                liGrupoTR = 0;
            }

            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (!oGeneral.getEnvases().trim().equals("0")) {

                    if (!oArticulo.getEAlm().trim().equals(""))
                        if (!oArticulo.getEAlm().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {

                                ldzzEnvAlmTar = oArtEnv.getTara();
                                lczzEnvAlmTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getEBas().trim().equals(""))
                        if (!oArticulo.getEBas().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {

                                ldzzEnvBasTar = oArtEnv.getTara();
                                lczzEnvBasTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getELog().trim().equals(""))
                        if (!oArticulo.getELog().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {

                                ldzzEnvLogTar = oArtEnv.getTara();
                                lczzEnvLogTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getECom().trim().equals(""))
                        if (!oArticulo.getECom().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {

                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getECsm().trim().equals(""))
                        if (!oArticulo.getECsm().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {

                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();

                            }
                    if (!oArticulo.getEPes().trim().equals(""))
                        if (!oArticulo.getEPes().trim().equals("-1"))
                            if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {

                                ldzzEnvPesTar = oArtEnv.getTara();
                                lczzEnvPesTav = oArtEnv.getVArTara();

                            }
                }
            }

            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);

            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);


            liLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            if (liLineaLibre > 999) {
                AvisoChulo("", "M\u00e1ximo numero de lineas ya grabadas", "");
                lOK = false;
            }
            if (lOK) {
                liTipoIva = oArticulo.getTiva();
                lcTipoIva = oArticulo.getcTipoIva();
                if (piTivCli != -1) {
                    liTipoIva = piTivCli;
                    lcTipoIva = MdShared.RPAD(new StringBuilder().append(String.format(Locale.getDefault(), "%02d", liTipoIva)).append("100000").toString(), 40);
                }

                // Dto. de mercancia de cabecera si la linea no tiene oferta, precio especial, condicion, dto ni promocion
                if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0") && oPedidosCab.getdDtoMer() != 0.0F && oPedidosCab.getDos().trim().equals("0")
                        && (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0"))
                        && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0"))
                        && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0"))
                        && ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0.0F) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() > 0.0F))
                        && oPedidosLin.getDto() == 0.0F && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);
                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                        oPedidosLin.setProm(4);
                    }
                }

                int liId = gestorPEDLIN.siguienteID();
                lcClasesART = gestorART.ClasesArtString(gestorART.ClasesART(oPedidosLin.getArticulo(), oPedidosLin.getPress()));
                lcClaveAG = oPedidosLin.getFcClaveAP();

                lcComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva  , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) VALUES (";
                lcComm2 = String.format(Locale.getDefault(), "%d", liId)+",";//fiPedLin_Ind

                lcComm2 = lcComm2 + "?,";//fcPed

                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",";//fiEje
                lcComm2 = lcComm2 + "?,";//fcSer
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getCen())  + ",";//fiCen

                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getTer())  + ",";//fiTer
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%f",oPedidosLin.getNum()).replace(",", ".")  + ",";//fdNum
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%03d",liLineaLibre) + ","; //fiLinea
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",0) + ",";//fiSubLinea
                lcComm2 = lcComm2 + "?,";//fcArticulo
                lcComm2 = lcComm2 + oPedidosLin.getPress() + ",";//fiPress
                lcComm2 = lcComm2 + "?,";//fcSiPress
                lcComm2 = lcComm2 + "?,";//fcSiDOS

                lcComm2 = lcComm2 + "?,";//fcDesc
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",liTipoIva) + ",";//fiTIVA
                lcComm2 = lcComm2 + "?,";//fcTipArt
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getSecc()) + ",";//fiSecc
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getDiv()) + ",";//fiDiv
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getFam())    + ",";//fiFam
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getSf())    + ",";//fiSf
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getGru())    + ",";//fiGru
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getFab())    + ",";//fiFab
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getMar())    + ",";//fiMar
                lcComm2 = lcComm2 + "?,";//fcSiUnd
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getMedi())    + ",";//fiMedi
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getMulti(),2) + ",";//fdMulti
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getUCom(),0) + ",";//fdUCom
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getULog(),0) + ",";//fdULog
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getULoB(),0) + ",";//fdULoB
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getCalB(),0) + ",";//fdCalB
                lcComm2 = lcComm2 + FloatToString(oPedidosLin.getUAlm(),2) + ",";//fdUAlm
                lcComm2 = lcComm2 + String.format(Locale.getDefault(), "%d",oPedidosLin.getUnd())+ ",";//fiUnd
                lcComm3 = FloatToString(oPedidosLin.getCANAlm(),2) + ",";//fdCANAlm
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANBas(),2) + ",";//fdCANBas
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANLog(),2) + ",";//fdCANLog
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANCom(),2) + ",";//fdCANCom
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCANCsm(),2) + ",";//fdCANCsm
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getCan(),piDeciCan) + ",";//fdCan
                lcComm3 = lcComm3 + "?,";//fcEnvAlmCod
                lcComm3 = lcComm3 + String.format(Locale.getDefault(), "%d", oPedidosLin.getEnvAlmPrs())  + ","; //fiEnvAlmPrs
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvAlmTar(),2) + ",";//fdEnvAlmTar
                lcComm3 = lcComm3 + "?,";//fcEnvAlmTaV
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvAlmCan(),piDeciCan) + ",";//fdEnvAlmCan
                lcComm3 = lcComm3 + "?,"; //fcEnvBasCod
                lcComm3 = lcComm3 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvBasPrs()) + ","; //fiEnvBasPrs
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvBasTar(),2) + ","; //fdEnvBasTar
                lcComm3 = lcComm3 + "?,"; //fcEnvBasTaV
                lcComm3 = lcComm3 + FloatToString(oPedidosLin.getEnvBasCan(),piDeciCan) + ","; //fdEnvBasCan
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    lcDtoLin = FloatToString(oPedidosLin.getDto(),piDeciPre);
                } else {
                    lcDtoLin = FloatToString(oPedidosLin.getDto(),piDeciDto);
                }
                lcComm4 = "?,"; //fcEnvLogCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvLogPrs())+","; //fiEnvLogPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvLogTar(),2)+ ","; //fdEnvLogTar
                lcComm4 = lcComm4 + "?,"; //fcEnvLogTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvLogCan(),piDeciCan) + ","; //fdEnvLogCan
                lcComm4 = lcComm4 + "?,"; //fcEnvComCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvComPrs())+","; //fiEnvComPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvComTar(),2) + ","; //fdEnvComTar
                lcComm4 = lcComm4 + "?,"; //fcEnvComTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvComCan(),piDeciCan) + ","; //fdEnvComCan
                lcComm4 = lcComm4 + "?,";//fcEnvCsmCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvCsmPrs()) + ",";//fiEnvCsmPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvCsmTar(),2) + ",";//fdEnvCsmTar
                lcComm4 = lcComm4 + "?,";//fcEnvCsmTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvCsmCan(),piDeciCan) + ",";//fdEnvCsmCan
                lcComm4 = lcComm4 + "?,";//fcEnvPesCod
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getEnvPesPrs()) + ",";//fiEnvPesPrs
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvPesTar(),2) + ",";//fdEnvPesTar
                lcComm4 = lcComm4 + "?,";//fcEnvPesTaV
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getEnvPesCan(),piDeciCan) + ",";//fdEnvPesCan
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getTara(),piDeciCan) + ",";//fdTara
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrecio(),piDeciPre)  + ",";//fdPrecio
                lcComm4 = lcComm4 + "?,";//fcTDto
                lcComm4 = lcComm4 + lcDtoLin + ",";//fdDto
                lcComm4 = lcComm4 + "?,";//fcDtoPP
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getIPV(),6) + ",";//fdIPV
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",liGrupoTR) + ",";//fiGTR
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",liTipoTR) + ",";//fiTR
                lcComm4 = lcComm4 + FloatToString(ldImpTR,6) + ",";//fdITR
                lcComm4 = lcComm4 + "?,";//fcEsEnv
                lcComm4 = lcComm4 + "?,";//fcDep
                lcComm4 = lcComm4 + "?,";//fcFia
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getFianza(),2) + ",";//fdFia
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesAlm(),3) + ",";//fdPesAlm
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesLog(),3) + ",";//fdPesLog
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesCom(),3) + ",";//fdPesCom
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPesCsm(),3) + ",";//fdPesCsm
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolAlm(),3) + ",";//fdVolAlm
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolLog(),3) + ",";//fdVolLog
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolCom(),3) + ",";//fdVolCom
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getVolCsm(),3) + ",";//fdVolCsm
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getProm()) + ",";//fiProm
                lcComm4 = lcComm4 + "?,";//fcRet
                lcComm4 = lcComm4 + "?,";//fcCoE
                lcComm4 = lcComm4 + "?,";//fcCoECla
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getCoETip()) + ",";//fiCoETip
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEVal(),3) + ",";//fdCoEVal
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getCoEApli()) + ",";//fiCoEApli
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEPreRES(),3) + ",";//fdCoEPreRES
                lcComm4 = lcComm4 + "?,";//fcCoETipRES
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEDtoRES(),3) + ",";//fdCoEDtoRES
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getCoEPreAJU(),piDeciPre) + ",";//fdCoEPreAJU
                lcComm4 = lcComm4 + "?,";//fcCoELab
                lcComm4 = lcComm4 + "?,";//fcOfe
                lcComm4 = lcComm4 + "?,";//fcOfeCla
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getOfeTip()) + ",";//fiOfeTip
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfeValor(),3) + ",";//fdOfeValor
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfeAdi(),3) + ",";//fdOfeAdi
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getOfeApli()) + ",";//fiOfeApli
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfePreRES(),3) + ",";//fdOfePreRES
                lcComm4 = lcComm4 + "?,";//fcOfeTipRES
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getOfeDtoRES(),3) + ",";//fdOfeDtoRES
                lcComm4 = lcComm4 + "?,";//fcOfeLabel
                lcComm4 = lcComm4 + "?,";//fcPrE
                lcComm4 = lcComm4 + "?,";//fcPrECla
                lcComm4 = lcComm4 + String.format(Locale.getDefault(), "%d",oPedidosLin.getPrETipo()) + ",";//fiPrETipo
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrEVal(),3) + ",";//fdPrEVal
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrEAdi(),3) + ",";//fdPrEAdi
                lcComm4 = lcComm4 + "?,";//fcTrz
                lcComm4 = lcComm4 + "?,";//fcRecu
                lcComm4 = lcComm4 + "?,";//fcForNum
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrTarifa(),piDeciPre) + ",";//fdPrTarifa
                lcComm4 = lcComm4 + "?,";//fcInci
                lcComm4 = lcComm4 + "?,";//fcUltVta
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getUndCan(),4) + ",";//fdUndCan
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getUndTol(),4) + ",";//fdUndTol
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getTamU(),6) + ",";//fdTamU
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getTamC(),6) + ",";//fdTamC
                lcComm4 = lcComm4 + FloatToString(oPedidosLin.getPrAju(),piDeciPre) + ",";//fdPrAju
                lcComm4 = lcComm4 + "?,";//fcTeleventa
                lcComm4 = lcComm4 + "?,";//fcClaveLP
                lcComm4 = lcComm4 + "'', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";//fcQuinL, fcHRL, fcSubv, fcGesAC, fdImpu1..fdImpu6, fcDesc1
                lcComm4 = lcComm4 + "?,";//fcPrEApliFra
                lcComm4 = lcComm4 + "?,";//fcPelTipoIva

                lcComm4 = lcComm4 + "?, ";//fcClasesART

                lcComm4 = lcComm4 + "?, ";//fcClaveAP

                lcComm4 = lcComm4 + oPedidosLin.getdPrEExterna() + ", ";//fdPrEExterna
                lcComm4 = lcComm4 + "?,";//fcPrERefeEsta
                lcComm4 = lcComm4 + oPedidosLin.getiReserva() + ",";//fiReserva
                lcComm4 = lcComm4 + "?,";//fcProvision
                lcComm4 = lcComm4 + "?)";//fcDepoExc

                lcCommand = lcComm1 + lcComm2 + lcComm3 +lcComm4;
                db.execSQL(lcCommand, new Object[]{
                        oPedidosLin.getPed(), oPedidosLin.getSer(), oPedidosLin.getArticulo(), oPedidosLin.getSiPress(), oPedidosLin.getSiDOS(),
                        oPedidosLin.getDesc(), oPedidosLin.getTipArt(), oPedidosLin.getSiUnd(),
                        oPedidosLin.getEnvAlmCod(), oPedidosLin.getEnvAlmTaV(), oPedidosLin.getEnvBasCod(), oPedidosLin.getEnvBasTaV(),
                        oPedidosLin.getEnvLogCod(), oPedidosLin.getEnvLogTaV(), oPedidosLin.getEnvComCod(), oPedidosLin.getEnvComTaV(),
                        oPedidosLin.getEnvCsmCod(), oPedidosLin.getEnvCsmTaV(), oPedidosLin.getEnvPesCod(), oPedidosLin.getEnvPesTaV(),
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(), oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(),
                        oPedidosLin.getOfe(), oPedidosLin.getOfeCla(), oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(),
                        oPedidosLin.getPrE(), oPedidosLin.getPrECla(), oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(),
                        oPedidosLin.getInci(), oPedidosLin.getUltVta(), oPedidosLin.getTeleventa(), oPedidosLin.getClaveLP(),
                        oPedidosLin.getcPrEApliFra(), lcTipoIva, lcClasesART, lcClaveAG,
                        oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo()});
                if (oArticulo.getTrz().trim().equals("1")) {
                    if (!pcTipoTRZ.trim().equals("0")) {
                        if (oPedidosLin.getTrz().trim().equals("1")) {
                            lcCommand = "SELECT * FROM TmpONE ORDER BY fiONE_ind";

                            oCursorPark = db.rawQuery(lcCommand, null);
                            if (oCursorPark.moveToFirst()) {
                                do {
                                    lcComm1 = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d",gestorPEDLINTRZ.siguienteID()) + ",?,";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",";
                                    lcComm1 = lcComm1 + "?,";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%03d", liLineaLibre) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", 0) + ",";
                                    lcComm1 = lcComm1 + String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum())) + ",";
                                    lcComm1 = lcComm1 + FloatToString(oCursorPark.getInt(12), 0) + ",";
                                    lcComm2 = FloatToString(0.0F, 4) + ",";
                                    lcComm2 = lcComm2 + FloatToString(oCursorPark.getFloat(11), piDeciCan) + ",?,?,?,?,?)";
                                    lcCommand = lcComm1 + lcComm2;
                                    db.execSQL(lcCommand, new Object[]{oPedidosLin.getPed(), oPedidosLin.getSer(), MdShared.LoteBD(oCursorPark.getString(4).trim(), 20),
                                            oCursorPark.getString(5), oCursorPark.getString(6), oCursorPark.getString(7), oCursorPark.getString(8)});
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                        ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), oCursorPark.getFloat(11), oCursorPark.getInt(12), oPedidosLin.getRecu(), (float)0, (float)0, "R", oCursorPark.getString(4), oCursorPark.getString(5), oCursorPark.getString(6), oCursorPark.getString(7), oCursorPark.getString(8));
                                    }
                                } while (oCursorPark.moveToNext());
                            }
                            oCursorPark.close();
                            db.delete("TmpONE", null, null);
                        }
                    }
                }
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), (float)0, (float)0, "R");

                if (lExceDto) {
                    lcxDescripLarga = MdShared.RPAD("Lin:"+ String.format(Locale.getDefault(), "%03d", liLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" +
                                    String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" +
                                    MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim(),40);
                    if (lcxDescripLarga.length() > 40)
                        lcxDescripLarga =lcxDescripLarga.substring(0,40);

                    ServGPS = null;
                    if (plshServicioGPS)
                        ServGPS = new ServicioGPS(getActivity());
                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga, ServGPS.getLatitude(), ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "+ String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga);
                    }
                    if (ServGPS != null)
                        ServGPS.stopUsingGPS();
                }
                if (lExcePre) {
                    lcxDescripLarga = MdShared.RPAD("Lin:"+ String.format(Locale.getDefault(), "%03d", liLineaLibre) + " Art:" + oPedidosLin.getArticulo().trim() + "/" +
                            String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()) + " Can:" + MdShared.fFormataVer(oPedidosLin.getCan(), piDeciCan).trim() + " Pre:" +
                            MdShared.fFormataVer(oPedidosLin.getPrecio(), piDeciPre).trim() + " Dto:" + MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto).trim(),40);

                    if (lcxDescripLarga.length() > 40)
                        lcxDescripLarga =lcxDescripLarga.substring(0,40);

                    if (ServGPS == null && plshServicioGPS)
                        ServGPS = new ServicioGPS(getActivity());

                    if (ServGPS != null && ServGPS.canGetLocation()) {
                        gestorAUDIGPS.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga, ServGPS.getLatitude(), ServGPS.getLongitude());
                        Toast.makeText(getActivity(), "Lat: " + String.valueOf(ServGPS.getLatitude()).toString() + ", Long: "+ String.valueOf(ServGPS.getLongitude()).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        gestorAUDI.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0.0F, lcxDescripLarga);
                    }
                    if (ServGPS != null)
                        ServGPS.stopUsingGPS();
                }
            }

        } catch (Exception error) {
            lOK = false;
            AvisoChulo("ERROR (NuevaLinea)", error.getMessage(), "");
        }
        return lOK;
    }

    /*
     * Fragment that reads general, agent, client, order and article data from the local SQLite
     * database and shows notice dialogs for picking articles. Setup must run in order: AbrirBD,
     * CargaGestores, CargaGenerales, then CargaAgente, since each step uses what the previous one set.
     */
    /**
     * The window state keeps the keyboard hidden from now on; the explicit hide below only acts
     * when some view holds focus, since it needs that view's window token.
     */
    public void OcultaTeclado() {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Needs db from AbrirBD first. On failure the gestores created so far stay set and the rest
     * stay null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLI = new GestorCliente(db);
            gestorNECli = new GestorNECli(db);
            gestorART = new GestorArt(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTR = new GestorResiduos(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorORDRUT = new GestorOrdRutas(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorONE = new GestorTmpONE(db);
            gestorARTDAT = new GestorArtiDat(db);
            gestorRENTA = new GestorRenta(db);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros",
                Context.MODE_PRIVATE);
        pcShEmpresa = prefe.getString("empresa", "");
        pcshDelegacion = prefe.getString("delegacion", "");
        plshServicioGPS = prefe.getBoolean("sdGPS", false);
        pcShLicencia = prefe.getString("licencia", "");
        plYaAviso = prefe.getBoolean("avisoficha", false);
        plFichaModifica = prefe.getBoolean("ModFicha", false);
        pcShURL = "http://" + prefe.getString("externa", "") + ":"
                + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
        plTieneWS = prefe.getBoolean("tieneWS", false);
        plDesFicha = prefe.getBoolean("fichaDes", false);

    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            piDeciCan = oGeneral.getDeciCan();
            piDeciDto = oGeneral.getDeciDto();
            piDeciPre = oGeneral.getDeciPre();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Reads oGeneral, so CargaGenerales must have run before this.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            return oAgente != null;

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * When the table is absent, oTabRenta keeps its previous value, which may be null.
     */
    private void CargaTabRenta() {
        try {
            if (gestorRENTA.HayTabla()) {
                oTabRenta = gestorRENTA.leeTabRenta();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaRenta() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private boolean CargaCliente() {
        try {
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));

            return oCliente != null;

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaClasesCLI() {
        pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
    }

    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor,
                              float dnumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
            return oPedidosCab != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean leeArt(String cCodigo, String cDE) {
        try {
            oArticulo = gestorART.leeArt(cCodigo, cDE, true);

            return oArticulo != null;

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Despite the name, this counts the rows the query returns and reads no value. Only failures
     * while stepping the cursor give -1; an exception from rawQuery itself reaches the caller.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }

    /**
     * db is closed before its helper. myBDAdapter is not null-checked, so AbrirBD must have run.
     */
    private void Salida() {

        if (db != null) {
            db.close();
        }

        myBDAdapter.close();

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private boolean TienePrese(String cCodigo) {
        // The code is passed through MdShared.LPAD to width 10 before the lookup.
        String s = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(s);
    }

    /**
     * Formats dVal1 + dVal2 and appends "*" when both are nonzero, so the mark shows two amounts
     * were combined. iDigDecimal must be within 0..5: "%.5f" leaves five fraction digits and a
     * larger count throws.
     */
    private String fFormataCanArt(Float dVal1, float dVal2, int iDigEntero,
                                  int iDigDecimal) {
        boolean lNeg = false;
        boolean lMarca = false;
        if (dVal1 != 0 && dVal2 != 0) {
            lMarca = true;
        }
        Float f = dVal1 + dVal2;
        if (f < 0) {
            lNeg = true;
            // The sign is removed before formatting and added back after trimming, so padding
            // never sits between "-" and the digits.
            f = 0 - f;
        }
        int iEntero = f.intValue();
        String cEntero = MdShared.LPAD(
                MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7)
                        .substring(0, iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = f - dEntero;
        // The fraction formats as "0.xxxxx" (or "0,xxxxx" under a comma locale). substring(2)
        // drops the leading zero and separator. For example, 0.25 gives "25000", cut to "25" when
        // iDigDecimal is 2.
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5)
                .substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0) {
            cResul = cEntero;
        } else {
            cResul = cEntero + "," + cDecimal;
        }
        if (lNeg) {
            cResul = "-" + cResul.trim();
        }
        if (lMarca) {
            cResul = cResul.trim() + "*";
        }

        return cResul;
    }

    /**
     * Same as fFormataCanArt for a single value with no "*" mark; the same 0..5 limit on
     * iDigDecimal applies.
     */
    private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = MdShared.LPAD(
                MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7)
                        .substring(0, iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5)
                .substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0) {
            cResul = cEntero;
        } else {
            cResul = cEntero + "," + cDecimal;
        }
        if (lNeg) {
            cResul = "-" + cResul.trim();
        }

        return cResul;
    }

    /**
     * A comma is turned into a dot, which Integer.parseInt still rejects, so decimal text such as
     * "3,5" returns 0. Any unparseable text also returns 0; null is not caught.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Accepts either "," or "." as the decimal separator. Unparseable text returns 0, which cannot
     * be told apart from a real zero.
     */
    private float StringToFloat(String cValor) {
        try {
            float iRes = Float.parseFloat(cValor.trim().replace(",",
                    "."));
            return iRes;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * "%f" under a comma locale writes "2,500000". The replace gives "2.500000", so
     * Float.parseFloat can read the result back.
     */
    private String FloatToString(float dValor, int iDeci) {
        String cValor = String.format(Locale.getDefault(), "%f", dValor);
        return cValor.replace(",", ".");
    }

    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {

        // Each call replaces the customDialog reference. It is not cancelable, so only Aceptar
        // closes it.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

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

        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    public void dialogoAviso(String cTitu, String cMensaje, String cMensaje2,
                             ArtListAdapter adap) {

        customDialog3 = null;
        customDialog3 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog3.setCancelable(false);

        customDialog3.setContentView(R.layout.dialgo_avisofi);

        TextView tvTitu = (TextView) customDialog3.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog3.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        ListView lvobje = (ListView) customDialog3.findViewById(R.id.listView1);
        lvobje.setAdapter(adap);

        TextView tvSize = (TextView) customDialog3.findViewById(R.id.textView2);
        tvSize.setText("(" + piSize + ")");

        LinearLayout lyreferencias = (LinearLayout) customDialog3.findViewById(R.id.lyreferencias);

        // The references block is hidden when piSize is 0; the count label is still set.
        if (piSize == 0) {
            lyreferencias.setVisibility(View.GONE);
        }

        LinearLayout lybtAcep = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        lybtAcep.setVisibility(View.VISIBLE);

        lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {

                String cArt;
                String cPress;
                boolean lValido = true;
                ArtListAdapter artlis = (ArtListAdapter) parent.getAdapter();
                cArt = artlis.getCodigo(position);
                cPress = String.valueOf(artlis.getPress(position));

                // Rows with a blank code or presentation, or marked "NOINFO", are ignored, and so
                // is every row while plFichaModifica is set.
                if (!cArt.trim().equals("") && !cPress.trim().equals("")
                        && !cArt.trim().equals("NOINFO") && !plFichaModifica) {
                    if (gestorART.Existe(cArt, cPress)) {
                        // The negotiation check only applies when piTabNego is nonzero; otherwise
                        // every existing article passes.
                        if (piTabNego != 0) {
                            lValido = SiNegociado(cArt, cPress);
                        }
                        if (lValido) {
                            // ComprobarArt checks oArticulo, which llenalist left on the last listed
                            // article: the picked one is read first.
                            oArticulo = gestorART.leeArt(cArt, cPress, true);
                            ComprobarArt(pcShPedido);
                            // This test uses plArtRepe as it stands right after ComprobarArt runs.
                            if (!plArtRepe) {
                                DialogoLin2("", "", 0, 0, cArt,
                                        Integer.parseInt(cPress));
                            } else {
                                // No line was opened from this list: NoRepeArt takes the row to
                                // reselect from the article's line already in the order.
                                oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
                                        gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArt, cPress), 0);
                                NoRepeArt();
                                // plYapulsado is cleared on each rejection so that another press
                                // is accepted.
                                plYapulsado = false;
                            }
                        } else {
                            AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                            plNoNego = true;
                            plYapulsado = false;
                        }

                    } else {
                        AvisoChulo("", "Articulo no existe", "");
                    }
                }
            }
        });

        Button btAceptar = (Button) customDialog3.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the acknowledgement under "avisoficha", the key leeParametros loads into
                // plYaAviso.
                siAvisoShared(true);
                plYaAviso = true;
                customDialog3.dismiss();
            }
        });

        customDialog3.show();
    }

    private void siAvisoShared(boolean lSiAviso) {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the dialog closes.
        prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
    }

    private boolean leeArtDat(String cCodigo, String cDE) {

        try {
            oArtiDat = gestorARTDAT.leer(cCodigo, cDE);
            return oArtiDat != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Uses the current oPedidosLin, which must be loaded. Only lines with Televenta "1" are
     * removed. Renumera runs after QuitaLin over the same order key (eje, ser, cen, ter, num).
     */
    private void AnulaLineaTeleventa(int iLin, int iSub) {

        try {

            if (oPedidosLin.getTeleventa().trim().equals("1")) {
                gestorPEDLIN.QuitaLin(pcShPedido, iLin, iSub, oPedidosLin.getEje(),
                        oPedidosLin.getSer(), oPedidosLin.getCen(),
                        oPedidosLin.getTer(), oPedidosLin.getNum());
                gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(),
                        oPedidosLin.getSer(), oPedidosLin.getCen(),
                        oPedidosLin.getTer(), oPedidosLin.getNum());
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ficha de artículos para albarán o pedidos
     * */
    /**
     * Copies one article and presentation from the client's sales history into the open document.
     * NEstCli is used when pcProvNota is set, EstCli otherwise. Each line is written to PedidosLin
     * with fcTeleventa = '1'.
     */
    private void CargaTeleventa(String cArti, String cPress) {
        // Carga los datos del artículo desde NEstCli o EstCli
        // al pedido de tv o al albarán de televenta
        // En la Ficha hay que indicar que esos artículos están en televenta
        // fcTeleventa = '1'
        float dPrec = 0;
        String cPreERefe = "";
        float dPreEPorc = 0;
        boolean lGraba;
        String cConsuAB = "";

        boolean lYaleido;
        String cArtiYa = "";
        int iPressYa = 0;
        float dTarifa = 0;
        int iLinea = 0;

        float ldzzEnvAlmCan, ldzzEnvAlmTar;
        float ldzzEnvBasCan, ldzzEnvBasTar;
        float ldzzEnvLogCan, ldzzEnvLogTar;
        float ldzzEnvComCan, ldzzEnvComTar;
        float ldzzEnvCsmCan, ldzzEnvCsmTar;
        float ldzzEnvPesCan, ldzzEnvPesTar;
        String lczzEnvAlmTav, lczzEnvBasTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvLogTav, lczzEnvPesTav;

        ldzzEnvAlmCan = 0; ldzzEnvAlmTar = 0;
        ldzzEnvBasCan = 0; ldzzEnvBasTar = 0;
        ldzzEnvLogCan = 0; ldzzEnvLogTar = 0;
        ldzzEnvComCan = 0; ldzzEnvComTar = 0;
        ldzzEnvCsmCan = 0; ldzzEnvCsmTar = 0;
        ldzzEnvPesCan = 0; ldzzEnvPesTar = 0;
        lczzEnvAlmTav = "0"; lczzEnvBasTav = "0"; lczzEnvComTav = "0";
        lczzEnvCsmTav = "0"; lczzEnvLogTav = "0"; lczzEnvPesTav = "0";

        float dImpPV;

        try {
            int iPress = StringToInteger(cPress);

            // With no provider the client's own negotiation table applies. With a provider it is
            // replaced only when the client is linked; otherwise piTabNego keeps its earlier
            // value.
            if (pcProvNota.equals("")) {
                piTabNego = oCliente.getTabNego();
            } else {
                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0)
                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
            }

            // Needs getcVarWS to be at least 25 characters long. The character at index 24 set to
            // "1" makes the last sale price win over the tariff.
            String cConsuAge = "",cTipoPre= oAgente.getcVarWS().substring(24,25);

            String cQuery;
            String[] aArgs;

            Cursor rdr;
            if (!pcProvNota.trim().equals("")) {
                // The VAR flag at index 3 set to "1" limits history to the current agent.
                if ((oAgente.getVAR().substring(3, 4).trim()).equals("1"))
                    cConsuAge = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());

                // History rows are split by fcNEstDos. Only '1' rows are used when the header's
                // Dos is "1", and '0' rows otherwise.
                cConsuAB = " AND NEstCli.fcNEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1"))   // Si es pedido 2
                    cConsuAB = " AND NEstCli.fcNEstDos = '1' ";

                // Every rdr.getX below reads by column position, 0 to 72. The EstCli query must
                // list the same columns in the same order, because one loop reads both. Inserting
                // or removing a column shifts every index that follows it. Client, provider and
                // article are bound. DE and presentation are concatenated.
                cQuery = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva FROM NEstcli, Articulos WHERE NEstCli.fcNEstCli = ?"
                        + " AND NEstCli.fiNEstDE = "
                        + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND NEstCli.fcNEstProv = ? "
                        + " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese "
                        + " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " "
                        + cConsuAge + cConsuAB;
                // Order must match the ? marks: client, provider, article.
                aArgs = new String[]{oPedidosCab.getCliente(), pcProvNota, cArti};
            } else {
                if ((oAgente.getVAR().substring(3, 4).trim()).equals("1"))
                    cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());

                // Same Dos split as the NEstCli branch, on fcEstDos.
                cConsuAB = " AND EstCli.fcEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1"))   // Si es pedido 2
                    cConsuAB = " AND EstCli.fcEstDos = '1' ";

                cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog," +
                        " EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas," +
                        " Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom," +
                        " Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes," +
                        " Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc," +
                        " Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom," +
                        " Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi," +
                        " Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol," +
                        " Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva FROM Estcli, Articulos WHERE fcEstCli = ?"
                        + " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE())
                        + " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese "
                        + " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " "
                        + cConsuAge + cConsuAB;
                // Order must match the ? marks: client, article.
                aArgs = new String[]{oPedidosCab.getCliente(), cArti};
            }
            rdr = db.rawQuery(cQuery, aArgs);

            if (rdr.moveToFirst()) {
                do {
                    int iTipoIva = rdr.getInt(45);//PiTip
                    String cTipoIva = rdr.getString(72);//PcTipoIva

                    lYaleido = false;
                    // Only the first row for a given article and presentation writes a line. Later
                    // rows with the same pair are skipped. The query fixes both to cArti and
                    // iPress, so each call inserts at most one line.
                    if (cArtiYa.trim().equals(rdr.getString(0).trim())) {
                        if (iPressYa == rdr.getInt(1))
                            lYaleido = true;
                    }

                    if (!lYaleido) {
                        cArtiYa = rdr.getString(0); //art
                        iPressYa = rdr.getInt(1); //press
                        lGraba = true;
                        // With a negotiation table, SiNegociado decides the price path for this
                        // article and its three-digit presentation.
                        if (piTabNego != 0) {
                            lGraba = SiNegociado(cArti, String.format(Locale.getDefault(), "%03d", iPress));
                        }

                        if (lGraba) {
                            // Article type "4" is a container. It takes the plain tariff and skips
                            // the last-price logic below.
                            if (rdr.getString(11).trim().equals("4")) { //articulo actual es de tipo envase
                                // When the SRCD flag at index 3 is "1", tariff 1 is not read for
                                // containers, so dTarifa stays at its earlier value: 0 on the
                                // first row.
                                if (!oAgente.getSRCD().substring(3, 4).trim().equals("1") && oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12); //var, tar1
                                if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13); //tar2
                                if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14); //tar3
                                if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15); //tar4
                                if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16); //tar5
                                if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17); //tar6

                                dPrec = dTarifa;
                                lGraba = false;
                            }
                        }

                        // lGraba only decides how dPrec and dTarifa are chosen. The line is still
                        // inserted at the 999 check below when lGraba is false, whether that is
                        // because the article is not negotiated or because it is a container.
                        // dPrec is set before the loop and never reset, so in that case it keeps 0
                        // or an earlier value.
                        if (lGraba) { //condicion de tarifa
                            // Only tariffs 1 to 6 map to columns 12 to 17. Any other value leaves
                            // dTarifa unchanged.
                            if (oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12); //tar1
                            if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13); //tar2
                            if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14); //tar3
                            if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15); //tar4
                            if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16); //tar5
                            if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17); //tar6

                            // Example: with fdNEstPrec 0, Tari 2 and fdArtTar2 1.50, dPrec becomes
                            // 1.50. A stored last price that is not zero is kept as it is.
                            if (cTipoPre.trim().equals("1")) {
                                dPrec = rdr.getFloat(2);//fdnestprec
                                if (dPrec == 0) {
                                    dPrec = dTarifa;
                                }
                            } else dPrec = dTarifa;
                        }

                        String cTienePrese;
                        if (TienePrese(cArti)) cTienePrese = "1";
                        else cTienePrese = "0";

                        String cDes;
                        String lczzEnvAlmCod = rdr.getString(21);
                        String lczzEnvBasCod = rdr.getString(24);
                        String lczzEnvLogCod = rdr.getString(27);
                        String lczzEnvComCod = rdr.getString(30);
                        String lczzEnvCsmCod = rdr.getString(33);
                        String lczzEnvPesCod = rdr.getString(36);

                        int iMedida;
                        // NomArt "1" uses the short name, fcArtRes. A blank one falls back to
                        // fcArtDes.
                        if (oAgente.getNomArt().trim().equals("1")) {
                            cDes = rdr.getString(19);
                        } else {
                            cDes = rdr.getString(18);
                        }

                        if (cDes.trim().equals("")) {
                            cDes = rdr.getString(18);
                        }
                        // A non-numeric fcArtMed gives measure 6.
                        if (MdShared.isNumerico((rdr.getString(20)), 0))
                            iMedida = Integer.parseInt(rdr.getString(20).trim());
                        else
                            iMedida = 6; //Inicial 6

                        fxTamC(rdr.getString(11), rdr.getFloat(41), rdr.getFloat(42), rdr.getFloat(43));

                        String cLinTrz = "0";

                        // Container data is filled only when the SRCD flag at index 3 is "1".
                        // Otherwise quantities and taras stay 0 and tara texts stay "0".
                        if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                            // opcion var
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                // An empty code or "-1" means there is no container at this level,
                                // so its tara is left at 0.
                                if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                                    // The tara is taken from oArtEnv only when leeArtEnv returns
                                    // true. The presentation is passed as three digits.
                                    if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(22)))) {
                                        ldzzEnvAlmTar = oArtEnv.getTara();
                                        lczzEnvAlmTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(25)))) {
                                        ldzzEnvBasTar = oArtEnv.getTara();
                                        lczzEnvBasTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(28)))) {
                                        ldzzEnvLogTar = oArtEnv.getTara();
                                        lczzEnvLogTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(31)))) {
                                        ldzzEnvComTar = oArtEnv.getTara();
                                        lczzEnvComTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(34)))) {
                                        ldzzEnvCsmTar = oArtEnv.getTara();
                                        lczzEnvCsmTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(37)))) {
                                        ldzzEnvPesTar = oArtEnv.getTara();
                                        lczzEnvPesTav = oArtEnv.getVArTara();
                                    }
                                }
                            }
                            ldzzEnvAlmCan = rdr.getFloat(23);
                            ldzzEnvBasCan = rdr.getFloat(26);
                            ldzzEnvLogCan = rdr.getFloat(29);
                            ldzzEnvComCan = rdr.getFloat(32);
                            ldzzEnvCsmCan = rdr.getFloat(35);
                            ldzzEnvPesCan = rdr.getFloat(38);
                            // A container quantity of 0 or less becomes 1. For example,
                            // fdArtCanEAlm 0 is stored as fdEnvAlmCan 1.
                            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;

                            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;

                            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;

                            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;

                            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;

                            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

                        }

                        // A CAM flag of "0" at index 9 stores fdIPV as 0 instead of fdArtPV.
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
                            dImpPV = 0;
                        else
                            dImpPV = rdr.getFloat(39);

                        int iGrupoTR;
                        int iTipoTR;
                        float dImpTR;
                        // Ver los impuestos de Residuo
                        if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                            iGrupoTR = rdr.getInt(40);
                            oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                            if (oResiduos != null) {
                                iTipoTR = StringToInteger(oResiduos.getTipo());
                                dImpTR = oResiduos.getImporte();
                            } else {
                                iTipoTR = 0;
                                dImpTR = 0;
                            }
                        } else {
                            iGrupoTR = 0;
                            iTipoTR = 0;
                            dImpTR = 0;
                        }

                        // fcEsEnv repeats the container test from fcArtTipArt "4".
                        String cSiEnvase;
                        if (rdr.getString(11).trim().equals("4"))
                            cSiEnvase = "1";
                        else
                            cSiEnvase = "0";


                        String cFecU, cFecU1;
                        cFecU = rdr.getString(3); //fdnestfecha
                        // fcEstFecha is read as yyyyMMdd and written as dd/MM/yyyy into fcUltVta.
                        // A value shorter than 8 characters throws.
                        cFecU1 = cFecU.substring(6, 8) + "/" + cFecU.substring(4, 6) + "/" + cFecU.substring(0, 4);

                        int iUnd;
                        float dCanAlm, dCanBas, dCanLog, dCanCom, dCanCsm, dCan;
                        // Last-sale quantities are carried over only when the SRCD flag at index 2
                        // is "1". Otherwise every quantity is 0.
                        if (oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
                            iUnd = rdr.getInt(4);
                            dCanAlm = rdr.getFloat(5);
                            dCanBas = rdr.getFloat(6);
                            dCanLog = rdr.getFloat(7);
                            dCanCom = rdr.getFloat(8);
                            dCanCsm = rdr.getFloat(9);
                            dCan = rdr.getFloat(10);
                        } else {
                            iUnd = 0;
                            dCanAlm = 0;
                            dCanBas = 0;
                            dCanLog = 0;
                            dCanCom = 0;
                            dCanCsm = 0;
                            dCan = 0;
                        }

                        // The next free line number for the document keyed by the pcSh* fields.
                        // Lines are written only below 999, and the loop ends once iLinea reaches
                        // 999.
                        iLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

                        if (iLinea < 999) {
                            String cClasesART;
                            String cClaveAG = "";

                            // A client tip.iva of -1 means none, so the article's fiArtTiva and
                            // fcArtTipoIva are kept. Otherwise the code is built from the
                            // two-digit type plus "100000", giving "03100000" for type 3, and
                            // passed through MdShared.RPAD with 40.
                            if (piTivCli != -1) {
                                //Si el cliente tiene tip.iva individualizado se coge ese.
                                iTipoIva = piTivCli;
                                cTipoIva = MdShared.RPAD((String.format(Locale.getDefault(), "%02d", iTipoIva) + "100000"), 40); // Codigo IVA Cliente

                            }
                            cClasesART = gestorART.ClasesArtString(gestorART.ClasesART(cArti, iPress));
                            // Each ? is bound by position from aValores, so adding or moving a
                            // bound column here means changing that array in the same order.
                            // Numbers are concatenated into the text. pdShNumero uses the default
                            // locale and then has its comma swapped for a dot, so 12.5 printed as
                            // "12,500000" under a comma-decimal locale is stored as 12.500000. The
                            // literal '1' after fdPrAju fills fcTeleventa, which marks the line as
                            // coming from televenta.
                            String xSQL = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc)"
                                    + " VALUES ("
                                    + String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",?,"
                                    + String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,"
                                    + String.format(Locale.getDefault(), "%d", piShCentro) + "," + String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + ","
                                    + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", iLinea) + ","
                                    + String.format(Locale.getDefault(), "%d", 0) + ",?," + iPress + ",'" + cTienePrese + "',?," //SiDOS
                                    + "?," + String.format(Locale.getDefault(), "%d", iTipoIva) + ",?,"  //TipArt
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(46)) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(47)) + ","  //Seccion, Div
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(48)) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(49)) + ","  //Fam, Sf
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(51)) + ","  //Gru, Fab
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(52)) + ",?,"  //Mar, Und
                                    + String.format(Locale.getDefault(), "%d", iMedida) + "," + FloatToString(rdr.getFloat(42), 2) + "," + FloatToString(rdr.getFloat(54), 0) + "," + FloatToString(rdr.getFloat(55), 0) + "," //Medi, Multi, UCom, ULog
                                    + FloatToString(rdr.getFloat(56), 0) + "," + FloatToString(rdr.getFloat(57), 0) + "," + FloatToString(rdr.getFloat(58), 2) + "," + String.format(Locale.getDefault(), "%d", iUnd) + "," //ULoB, CalB, UAlm, Und
                                    + FloatToString(dCanAlm, 2) + "," + FloatToString(dCanBas, 2) + "," + FloatToString(dCanLog, 2) + "," + FloatToString(dCanCom, 2) + "," + FloatToString(dCanCsm, 2) + "," + FloatToString(dCan, piDeciCan) + "," //CAlm, CBas, CLog, CCom, CCsm, C
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(22)) + "," + FloatToString(ldzzEnvAlmTar, 2) + ",?," + FloatToString(ldzzEnvAlmCan, piDeciCan) + "," //fCodAlm, fiPresAlm, fdTarAlm, fcVTarAlm, fdCANAlm
                                    //   Envases Base
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + "," + FloatToString(ldzzEnvBasTar, 2) + ",?," + FloatToString(ldzzEnvBasCan, piDeciCan) + "," //fCodBas, fiPresBas, fdTarBas, fcVTarBas, fdCANBas
                                    //   Envases Logistica
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(28)) + "," + FloatToString(ldzzEnvLogTar, 2) + ",?," + FloatToString(ldzzEnvLogCan, piDeciCan) + "," //fCodLog, fiPresLog, fdTarLog, fcVTarLog, fdCANLog
                                    //   Envases Comercial
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(31)) + "," + FloatToString(ldzzEnvComTar, 2) + ",?," + FloatToString(ldzzEnvComCan, piDeciCan) + "," //fCodCom, fiPresCom, fdTarCom, fcVTarCom, fdCANCom
                                    //   Envases consumo
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(34)) + "," + FloatToString(ldzzEnvCsmTar, 2) + ",?," + FloatToString(ldzzEnvCsmCan, piDeciCan) + "," //fCodCsm, fiPresCsm, fdTarCsm, fcVTarCsm, fdCANCsm
                                    //   Envases Pesaje
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(37)) + "," + FloatToString(ldzzEnvPesTar, 2) + ",?," + FloatToString(ldzzEnvPesCan, piDeciCan) + "," //fCodPes, fiPresPes, fdTarPes, fcVTarPes, fdCANPes
                                    + FloatToString(0, piDeciCan) + "," + FloatToString(dPrec, piDeciPre) + ",'%'," + FloatToString(0, piDeciDto) + ",?," + FloatToString(dImpPV, 6) + "," //fdTara, fdPrecio, fcTDto, fdDto, fcDtoPP, fdIPV
                                    + String.format(Locale.getDefault(), "%d", iGrupoTR) + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," + FloatToString(dImpTR, 6) + ",'" + cSiEnvase + "',?,'0'," //fiGTR, fiTR, fdITR, fcEsEnv, fcDep, fcFia
                                    + FloatToString(rdr.getFloat(61), 2) + "," + FloatToString(rdr.getFloat(62), 3) + "," + FloatToString(rdr.getFloat(63), 3) + "," + FloatToString(rdr.getFloat(64), 3)  //fdFia, fdPesAlm, fdPesLog, fdPesCom,
                                    + "," + FloatToString(rdr.getFloat(65), 3) + "," + FloatToString(rdr.getFloat(66), 3) + "," + FloatToString(rdr.getFloat(67), 3) + "," + FloatToString(rdr.getFloat(68), 3)  //fdPesCsm, fdVolAlm, fdVolLog, fdVolCom
                                    + "," + FloatToString(rdr.getFloat(69), 3) + "," + String.format(Locale.getDefault(), "%d", 0) + ",'0'" + ",'0','',"  //fdVolCsm, fiProm, fcRet, fcCoE, fcCoECla
                                    + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + ",''," + FloatToString(0, 3) //fiCoETip, fdCoEVal, fiCoEApli, fdCoEPreRES, fcCoETipRES, fdCoEDtoRES
                                    + "," + FloatToString(0, 3) + ",'','0','',"  //fdCoEPreAJU, fcCoELab, fcOfe, fcOfeCla
                                    + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + "," + FloatToString(0, 3) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) //fiOfeTip, fdOfeValor, fdOfeAdi, fiOfeApli, fdOfePreRES
                                    + ",'0'," + FloatToString(0, 3) + ",'','0','',"  //fcOfeTipRES, fdOfeDtoRES, fcOfeLabel, fcPrE, fcPrECla
                                    + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + "," + FloatToString(0, 3) + ",'" + cLinTrz + "'," //fiPrETipo, fdPrEVal, fdPrEAdi, fcTrz
                                    + "'R','',"  //fcRecu, fcForNum
                                    + FloatToString(dTarifa, piDeciPre) + "," + "'',?," + FloatToString(rdr.getFloat(70), 4) + "," + FloatToString(rdr.getFloat(71), 4) + "," //fdPrTarifa, fcInci, fcUltVta, fdUndCan, fdUndTol
                                    + FloatToString(pdTamU, 6) + "," + FloatToString(pdTamC, 6) + "," + FloatToString(dTarifa, 2) //fdTamU, fdTamC, fdPrAju
                                    + ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?" + ",?,'" + cClaveAG + "' , " + dPreEPorc + ", '" + cPreERefe + "',0,'','0')";
                            // Holds 24 values in ? order: fcPed, fcSer, fcArticulo, fcSiDOS,
                            // fcDesc, fcTipArt, fcSiUnd, six code/tara-text pairs for the
                            // containers, fcDtoPP, fcDep, fcUltVta, fcPelTipoIva, fcClasesART.
                            Object[] aValores = new Object[]{
                                    pcShPedido, pcShSerie, cArti, rdr.getString(44), cDes, rdr.getString(11), rdr.getString(53),
                                    rdr.getString(21), lczzEnvAlmTav, rdr.getString(24), lczzEnvBasTav, rdr.getString(27), lczzEnvLogTav,
                                    rdr.getString(30), lczzEnvComTav, rdr.getString(33), lczzEnvCsmTav, rdr.getString(36), lczzEnvPesTav,
                                    rdr.getString(59), rdr.getString(60), cFecU1, cTipoIva, cClasesART};
                            db.execSQL(xSQL, aValores);
                            // Advancing the local copy lets the while condition stop at 999
                            // without asking the database again.
                            iLinea = iLinea + 1;
                        }
                    }
                } while ((rdr.moveToNext()) && (iLinea < 999));
            }

            rdr.close();
        } catch (Exception ex) {
            // Any failure, such as a null column, a short flag string or a bad date, shows its
            // message and drops the remaining rows. Lines already inserted stay, since each
            // execSQL stands on its own.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /*
     * Fragment whose shown method writes televenta lines into PedidosLin for the current order.
     */
    /**
     * Inserts one PedidosLin line per distinct article and presentation row matching prmArti and
     * prmPress. Each line has zero quantities, the price from the header's tariff, and the
     * container, waste-fee, weight and volume data of the article. prmPress must parse as a
     * presentation number. Any failure is shown as a toast and not rethrown.
     */
    private void CargaTeleventaDesta(String prmArti, String prmPress) {
        String lcArti = prmArti, lcArtiYa = "", sep = "','";
        float  ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0, ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;
        float  ldzzEnvAlmCan = 0, ldzzEnvBasCan = 0, ldzzEnvLogCan = 0, ldzzEnvComCan = 0, ldzzEnvCsmCan = 0, ldzzEnvPesCan = 0;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0", lczzEnvComTav = "0", lczzEnvCsmTav = "0", lczzEnvPesTav = "0";
        String cSql, cPreERefe = "", cClaveAG;
        int iPress, iMedida, iGrupoTR, iTipoTR, liPress = 0, iTipoIva, iUnd;
        float dTarifa = 0, dCanAlm, dCanBas, dCanLog, dCanCom, dCanCsm, dCan, dImpTR, dPrec = 0, dImpPV, dPreEPorc = 0;
        String  cTipoIva, cTienePrese, cDes, cFecU = "", cLinTrz, cSiEnvase;
        boolean llGraba;

        String cComm1, cComm2, cComm3, cComm4, cClaseART;

        int id, iLin = 0;
        String cCommand;

        String cArtiAct = prmArti;


        try{

            iPress = StringToInteger(prmPress);

            // With no provider note, the client's own negotiation table is used. With one,
            // piTabNego changes only when the client, with its DE padded to three digits (7 as
            // "007"), is linked; otherwise the value already in the field stays. A non-numeric DE
            // throws here and ends in the toast below.
            if (pcProvNota.equals("")) piTabNego = oCliente.getTabNego();
            else if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", Integer.valueOf(oCliente.getDE()))) != 0)
                piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", Integer.valueOf(oCliente.getDE())));

            oAgente.getcVarWS().substring(24, 25);

            // Every cursor index below depends on this SELECT list. Column 11 is the article type,
            // 12 to 17 are tariffs 1 to 6, and 21 to 38 are the six container groups of code,
            // presentation and quantity. Columns 45 and 72 are the two VAT fields. Columns 0 and 1,
            // the code and presentation, are what the repeat check reads; the two statements must
            // stay identical. The presentation is concatenated as an int, while the article code is
            // bound.
            if (!pcProvNota.trim().equals("")) cSql = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3," +
                    	"Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                    	"Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, " +
                    	"Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, " +
                    	"Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, " +
                    	"Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva" +
                    	" FROM Articulos" +
                    	" WHERE  Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " ";
            else cSql =   "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3," +
                    "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                    "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, " +
                    "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, " +
                    "Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, " +
                    "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva" +
                    " FROM  Articulos" +
                    " WHERE  Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " ";

            Cursor rdr = db.rawQuery(cSql, new String[]{lcArti});

            if (rdr.moveToFirst()){
                do {

                    iTipoIva = rdr.getInt(45);
                    cTipoIva = rdr.getString(72);

                    // same article and presentation as the previous row: skip it
                    if (lcArtiYa.trim().equals(rdr.getString(0).trim()) && liPress == rdr.getInt(1))
                        continue;

                    // The code is kept untrimmed; the comparison above trims both sides.
                    lcArtiYa = rdr.getString(0);
                    liPress = rdr.getInt(1);

                    // The flag gates only the two price lookups that follow.
                    llGraba = true;

                    // With a negotiation table in force, presentations not negotiated for this
                    // article get no tariff price. The presentation is passed as three digits, so
                    // 5 becomes "005".
                    if (piTabNego != 0 && !SiNegociado(lcArti, String.format(Locale.getDefault(), "%03d", iPress)))
                        llGraba = false;

                    if (llGraba) {

                        // Type "4" rows, which are written with fcEsEnv "1", take their price here
                        // and clear llGraba so the general tariff lookup below is skipped. Tariff
                        // 1 is read here only when the fourth character of SRCD is not "1". A
                        // tariff outside 1 to 6 leaves dTarifa as it was.
                        if (rdr.getString(11).trim().equals("4")) {

                            if (!oAgente.getSRCD().substring(3, 4).trim().equals("1") && oPedidosCab.getTari() == 1) {
                                dTarifa = rdr.getFloat(12);
                            }

                            if (oPedidosCab.getTari() == 2) {
                                dTarifa = rdr.getFloat(13);
                            }

                            if (oPedidosCab.getTari() == 3) {
                                dTarifa = rdr.getFloat(14);
                            }

                            if (oPedidosCab.getTari() == 4) {
                                dTarifa = rdr.getFloat(15);
                            }

                            if (oPedidosCab.getTari() == 5) {
                                dTarifa = rdr.getFloat(16);
                            }

                            if (oPedidosCab.getTari() == 6) {
                                dTarifa = rdr.getFloat(17);
                            }

                            dPrec = dTarifa;
                            llGraba = false;
                        }
                    }

                    if (llGraba) {
                        // Tariff n of the header reads column 11 + n, so tariff 3 takes column 14,
                        // fdArtTar3.
                        if (oPedidosCab.getTari() == 1) {
                            dTarifa = rdr.getFloat(12);
                        }
                        if (oPedidosCab.getTari() == 2) {
                            dTarifa = rdr.getFloat(13);
                        }
                        if (oPedidosCab.getTari() == 3) {
                            dTarifa = rdr.getFloat(14);
                        }
                        if (oPedidosCab.getTari() == 4) {
                            dTarifa = rdr.getFloat(15);
                        }
                        if (oPedidosCab.getTari() == 5) {
                            dTarifa = rdr.getFloat(16);
                        }
                        if (oPedidosCab.getTari() == 6) {
                            dTarifa = rdr.getFloat(17);
                        }
                        dPrec = dTarifa;
                    }

                    if (TienePrese(lcArti)) cTienePrese = "1"; else cTienePrese = "0";

                    // When NomArt is "1", fcArtRes is preferred, falling back to fcArtDes when
                    // that is blank.
                    if (oAgente.getNomArt().trim().equals("1")) cDes = rdr.getString(19);
                    else cDes = rdr.getString(18);
                    if (cDes.trim().equals("")) cDes = rdr.getString(18);

                    // A measure that is not numeric is written as 6.
                    if (MdShared.isNumerico(rdr.getString(20), 0)) iMedida = Integer.parseInt(rdr.getString(20).trim());
                    else iMedida = 6;

                    // This runs for each row before the insert, which writes pdTamU and pdTamC as
                    // fdTamU and fdTamC.
                    fxTamC(rdr.getString(11), rdr.getFloat(41), rdr.getFloat(42), rdr.getFloat(43));

                    cLinTrz = "0";

                    // Container tares are fetched only when the fourth character of the agent's
                    // SRCD is "1", the document is not a "Pedido" and Envases is not "0". A blank
                    // code or "-1" means the article has no container at that level.
                    if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                            if (!(rdr.getString(21).trim().equals("")) && !(rdr.getString(21).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(21), String.format(Locale.getDefault(), "%03d",rdr.getInt(22)))){
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(24).trim().equals("")) && !(rdr.getString(24).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(24), String.format(Locale.getDefault(), "%03d",rdr.getInt(25)))){
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(27).trim().equals("")) && !(rdr.getString(27).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(27), String.format(Locale.getDefault(), "%03d",rdr.getInt(28)))){
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(30).trim().equals("")) && !(rdr.getString(30).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(30), String.format(Locale.getDefault(), "%03d",rdr.getInt(31)))){
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(33).trim().equals("")) && !(rdr.getString(33).trim().equals("-1")))
                                if( leeArtEnv(rdr.getString(33), String.format(Locale.getDefault(), "%03d",rdr.getInt(34)))){
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(36).trim().equals("")) && !(rdr.getString(36).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(36), String.format(Locale.getDefault(), "%03d",rdr.getInt(37)))){
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                        }

                        ldzzEnvAlmCan = rdr.getFloat(23);
                        ldzzEnvBasCan = rdr.getFloat(26);
                        ldzzEnvLogCan = rdr.getFloat(29);
                        ldzzEnvComCan = rdr.getFloat(32);
                        ldzzEnvCsmCan = rdr.getFloat(35);
                        ldzzEnvPesCan = rdr.getFloat(38);

                        // A zero or negative units-per-container value is stored as 1, so 0 and -2
                        // both become 1. When the SRCD flag is off, these quantities are written
                        // as 0.
                        if ( ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                        if ( ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                        if ( ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                        if ( ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                        if ( ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                        if ( ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
                    }


                    // A "0" in the tenth character of CAM switches off the fdArtPV amount for the
                    // line.
                    if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                        dImpPV = 0;
                    } else
                        dImpPV = rdr.getFloat(39);


                    // The waste-fee group is looked up when the ninth character of CAM is "0", or
                    // when the header has both a fee type and a fee other than "0". A group with
                    // no record keeps its number but writes type and amount as 0. Outside this
                    // condition, group, type and amount are all 0.
                    if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                        iGrupoTR = rdr.getInt(40);

                        oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

                        if ( oResiduos != null) {
                            iTipoTR = StringToInteger(oResiduos.getTipo());
                            dImpTR = oResiduos.getImporte();
                        } else {
                            iTipoTR = 0;
                            dImpTR = 0;
                        }
                    } else{
                        iTipoTR = 0;
                        iGrupoTR = 0;
                        dImpTR = 0;
                    }

                    if (rdr.getString(11).trim().equals("4")) cSiEnvase = "1"; else cSiEnvase="0";

                    // The line is created with no quantities; only prices, container data and
                    // article attributes are filled.
                    iUnd   = 0;

                    dCanAlm = 0;
                    dCanBas = 0;
                    dCanLog = 0;
                    dCanCom = 0;
                    dCanCsm = 0;
                    dCan = 0;

                    // This gets the next free line number for the order key held in the static
                    // pcSh, piSh and pdSh fields.
                    iLin = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

                    // Line numbers run up to 998. Once LineaNEXT returns 999 or more nothing is
                    // inserted, and the loop condition stops reading further rows.
                    if (iLin < 999) {
                        iTipoIva = rdr.getInt(45);
                        cTipoIva = rdr.getString(72);

                        // A value of -1 means the client sets no VAT type. Otherwise the client's
                        // type replaces the article's, and the text form is two digits plus
                        // "100000", padded to 40, so type 3 gives "03100000" followed by spaces.
                        if (piTivCli != -1){
                            iTipoIva = piTivCli;
                            cTipoIva = MdShared.RPAD( String.format(Locale.getDefault(), "%02d", iTipoIva) + "100000", 40);
                        }

                        cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(cArtiAct, iPress));
                        cClaveAG = "";

                        id = gestorPEDLIN.siguienteID();// trabajamos con un id autonumerico


                        // The column list here and the values built in cComm2 to cComm4 are
                        // matched by position only. Adding, dropping or moving a column means
                        // changing the value at the same place. Every "?" among the values is
                        // filled in turn from the array passed to execSQL.
                        cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                                "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                                "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                                "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                                "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                                "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                                "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                                "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) " +
                                "VALUES (";

                        // Numbers are formatted with the device locale, so the order number has
                        // its comma turned into a dot to stay a valid SQL literal. For example,
                        // 1234.5 under a comma-decimal locale prints "1234,500000" and is sent as
                        // 1234.500000. The line number goes in as three digits, 7 as 007, which
                        // SQL reads as the number 7.
                        cComm2 = String.format(Locale.getDefault(), "%d", id) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%04d", piShEjer) + ","+ //fiEje
                                "?,"+
                                String.format(Locale.getDefault(), "%d", piShCentro) + ","+ //fiCen
                                String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + ","+
                                String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") + ","+
                                String.format(Locale.getDefault(), "%03d", iLin) + ","+
                                String.format(Locale.getDefault(), "%d", 0) + ","+
                                "?,"+
                                iPress + ","+
                                "?,?,?,"+
                                String.format(Locale.getDefault(), "%d", iTipoIva) + ","+ //fiTIVA
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(46)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(47)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(48)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(49)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(51)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(52)) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%d", iMedida) + ","+
                                FloatToString(rdr.getFloat(42), 2) + ","+
                                FloatToString(rdr.getFloat(54), 0) + ","+
                                FloatToString(rdr.getFloat(55), 0) + ","+
                                FloatToString(rdr.getFloat(56), 0) + ","+
                                FloatToString(rdr.getFloat(57), 0) + ","+
                                FloatToString(rdr.getFloat(58), 2) + ","+
                                String.format(Locale.getDefault(), "%d", iUnd) + ","
                        ;

                        // The total quantity uses the configured quantity decimals; the five
                        // per-unit quantities always use 2.
                        cComm3 = FloatToString(dCanAlm, 2) + ","+
                                FloatToString(dCanBas, 2) + ","+
                                FloatToString(dCanLog, 2) + ","+
                                FloatToString(dCanCom, 2) + ","+
                                FloatToString(dCanCsm, 2) + ","+ //fdCANCsm
                                FloatToString(dCan, piDeciCan) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(22)) + ","+
                                FloatToString(ldzzEnvAlmTar, 2) + ","+  //fdEnvAlmTar
                                "?," +
                                FloatToString(ldzzEnvAlmCan, piDeciCan) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + ","+
                                FloatToString(ldzzEnvBasTar, 2) + ","+  //fdEnvBasTar
                                "?," +
                                FloatToString(ldzzEnvBasCan, piDeciCan) + ","+ //fdEnvBasCan
                                ""
                        ;

                        // Besides the positional values, the literal '%' fills fcTDto, fcRecu is
                        // always "R" and fcTeleventa is always '1'. The header tariff is written
                        // twice: as fdPrTarifa with piDeciPre decimals and as fdPrAju with 2.
                        cComm4 = "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(28)) + ","+
                                FloatToString(ldzzEnvLogTar, 2) + ","+  //fdEnvLogTar
                                "?," +
                                FloatToString(ldzzEnvLogCan, piDeciCan) + ","+  //fdEnvLogCan
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(31)) + ","+
                                FloatToString(ldzzEnvComTar, 2) + ","+  //fdEnvComTar
                                "?," +  //fcEnvComTaV
                                FloatToString(ldzzEnvComCan, piDeciCan) + ","+  //fdEnvComCan
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(34)) + ","+
                                FloatToString(ldzzEnvCsmTar, 2) + ","+  //fdEnvCsmTar
                                "?," +  //fcEnvCsmTaV
                                FloatToString(ldzzEnvCsmCan, piDeciCan) + ","+  //fdEnvCsmCan
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(37)) + ","+
                                FloatToString(ldzzEnvPesTar, 2 ) + ","+  //fdEnvPesTar
                                "?," +  //fcEnvPesTaV
                                FloatToString(ldzzEnvPesCan, piDeciCan) + ","+  //fdEnvPesCan
                                FloatToString(0, piDeciCan) + ","+ //fdTara
                                FloatToString(dPrec, piDeciPre) + ",'"+ //fdPrecio
                                "%" +  "',"+
                                FloatToString(0, piDeciDto) + ","+ //fcTDto y fdDto
                                "?,"+   //fcDtoPP
                                FloatToString(dImpPV, 6) + ","+ //fdIPV
                                String.format(Locale.getDefault(), "%d", iGrupoTR) + ","+
                                String.format(Locale.getDefault(), "%d", iTipoTR) + ","+
                                FloatToString(dImpTR, 6) + ",'"+ //fdITR  //fcEsEnv
                                cSiEnvase +  "',"+
                                "?,'"+ //fcDep
                                "0" + "',"+
                                FloatToString(rdr.getFloat(61), 2) + ","+
                                FloatToString(rdr.getFloat(62), 3) + ","+
                                FloatToString(rdr.getFloat(63), 3) + ","+ //fdPesLog
                                FloatToString(rdr.getFloat(64), 3) + ","+
                                FloatToString(rdr.getFloat(65), 3) + ","+
                                FloatToString(rdr.getFloat(66), 3) + ","+
                                FloatToString(rdr.getFloat(67), 3) + ","+ //fdVolLog
                                FloatToString(rdr.getFloat(68), 3) + ","+
                                FloatToString(rdr.getFloat(69), 3) + ","+
                                String.format(Locale.getDefault(), "%d", 0)  + ",'"+
                                "0" + "','"+
                                "0" + "','"+
                                ""  + "',"+
                                String.format(Locale.getDefault(), "%d", 0) + ","+ //fiCoETip
                                FloatToString(0, 3) + ","+  //fdCoEVal
                                String.format(Locale.getDefault(), "%d", 0) + ","+  //fiCoEApli
                                FloatToString(0, 3) + ",'"+  //fdCoEPreRES
                                ""   + "',"+
                                FloatToString(0, 3) + ","+  //fdCoEDtoRES
                                FloatToString(0, 3) + ",'"+  //fdCoEPreAJU
                                ""   + "','" +
                                "0" + "','" +
                                ""   + "'," +
                                String.format(Locale.getDefault(), "%d", 0) + ","+ //fiOfeTip
                                FloatToString(0, 3) + ","+  //fdOfeValor
                                FloatToString(0, 3) + ","+  //fdOfeAdi
                                String.format(Locale.getDefault(), "%d", 0) + ","+  //fiOfeApli
                                FloatToString(0, 3) + ",'"+  //fdOfePreRES
                                "0" + "',"+
                                FloatToString(0, 3) + ",'"+  //fdOfeDtoRES
                                ""   + "','" +
                                "0" + "','" +
                                ""   + "'," +
                                String.format(Locale.getDefault(), "%d", 0) + ","+ //fiPrETipo
                                FloatToString(0, 3) + ","+  //fdPrEVal
                                FloatToString(0, 3) + ",'"+  //fdPrEAdi
                                cLinTrz     + "','" +  //fcTrz
                                "R" + "','" +     //fcRecu
                                ""   + "',"+  //fcForNum
                                FloatToString(dTarifa, piDeciPre) + ","+
                                "'"     + "','"+  //fcInci
                                cFecU    + "',"+  //fcUltVta
                                FloatToString(rdr.getFloat(70), 4) + "," +  //fdUndCan
                                FloatToString(rdr.getFloat(71), 4) + "," + //fdUndTol
                                FloatToString(pdTamU, 6) + "," +  //fdTamU
                                FloatToString(pdTamC, 6) + "," + //fdTamC
                                FloatToString(dTarifa, 2) + "," + //fdPrAju
                                "'1'," + //fcTeleventa
                                "''," + //fcClaveLP
                                "'', " + //fcQuinL
                                "'', " + //fcHRL
                                "'', " + //fcSubv
                                "'', " + //fcGesAC
                                "0.0, " + //fdImpu1
                                "0.0, " + //fdImpu2
                                "0.0, " + //fdImpu3
                                "0.0, " + //fdImpu4
                                "0.0, " + //fdImpu5
                                "0.0," + //fdImpu6
                                "''," + //fcDesc1
                                "'1'," + //fcPrEApliFra
                                "?," +//fcPelTipoIva
                                "?,'" +          //fcClasesART
                                cClaveAG + "' , " +
                                dPreEPorc + ", '" +             //fdPrEExterna,fcPrERefeEsta
                                cPreERefe +  "',0,'','0')";          //fiReserva, fcProvision, fcDepoExc

                        // cComm3 ends with a comma, so cComm4 starts directly with the next value.
                        cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                        // These 24 bindings fill the "?" marks in the order they appear across
                        // cComm2, cComm3 and cComm4, from fcPed through fcClasesART. A value
                        // inserted or removed in the middle shifts every later one into the wrong
                        // column.
                        db.execSQL(cCommand, new Object[]{
                                pcShPedido,
                                pcShSerie,
                                cArtiAct,
                                cTienePrese,
                                rdr.getString(44),
                                cDes,
                                rdr.getString(11),
                                rdr.getString(53),
                                rdr.getString(21),
                                lczzEnvAlmTav,
                                rdr.getString(24),
                                lczzEnvBasTav,
                                rdr.getString(27),
                                lczzEnvLogTav,
                                rdr.getString(30),
                                lczzEnvComTav,
                                rdr.getString(33),
                                lczzEnvCsmTav,
                                rdr.getString(36),
                                lczzEnvPesTav,
                                rdr.getString(59),
                                rdr.getString(60),
                                cTipoIva,
                                cClaseART
                        });

                        // This only feeds the loop guard; the next row asks LineaNEXT again for
                        // its line number.
                        iLin += 1;
                    }

                }while(rdr.moveToNext() && iLin<999);
            }

            rdr.close();

        }catch (Exception e) {
            Toast.makeText(getActivity(),  e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Decides whether the article/presentation falls under negotiation table piTabNego. Levels are
     * tried in a fixed order and the first match wins: 1 article+presentation, then article with
     * presentation 1000, 2 division, 3 family+subfamily, 4 family, 5 group, 6 section, 7
     * manufacturer, 8 brand. A matching exclusion in NegoExc turns a match back into false. Any
     * read error gives false.
     */
    private boolean SiNegociado (String cArticulo,String cPress) {
        boolean lExiste = false, lArtNego=false;
        int iPress=0,iDivi=0,iFam=0,iSubf=0,iGru=0,iMarca=0,iFab=0,iSecc=0;
        int iNum;
        String cQuery, cClaExc;
        Cursor rdr;
        try {
            iPress=StringToInteger(cPress);
            //Leer división, familia etc
            cQuery="SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ?" +
                    " AND Articulos.fiArtPrese = ?";
            // If several rows match, the loop keeps the classification of the last one.
            rdr = db.rawQuery(cQuery,new String[]{MdShared.LPAD(cArticulo, 15), cPress});
            if (rdr.moveToFirst()) {
                do {
                    lExiste=true;
                    iDivi=rdr.getInt(2);
                    iFam=rdr.getInt(0);
                    iSubf=rdr.getInt(1);
                    iGru=rdr.getInt(3);
                    iMarca=rdr.getInt(5);
                    iFab=rdr.getInt(4);
                    iSecc=rdr.getInt(6);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lExiste=false;
        }
        // An article that cannot be read is never negotiated, so the level lookups only run when
        // it exists.
        if (lExiste==true) {
            try {
                // cClaExc is a fixed-width key with 80 positions. Each level puts its code at its
                // own offset and pads the rest with blanks, so the offsets must match how
                // NegoExc.fcNegExcClave is stored.
                int dfTamClaE=80;
                cClaExc = MdShared.Repite(" ",dfTamClaE);
                //Leer artículos y presentación
                cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                        "NegoLin.fiNegNiv = "+ 1 +" AND NegoLin.fcNegArt = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo, 15)) +
                        " AND NegoLin.fiNegPres = " + DatabaseUtils.sqlEscapeString(cPress);
                iNum = ExecuteScalar(cQuery);
                if (iNum>0){
                    // Example: the padded article code plus presentation 7 as "0007", then 61
                    // blanks.
                    cClaExc= MdShared.LPAD(cArticulo,15) + String.format(Locale.getDefault(),"%04d",iPress) + MdShared.Repite(" ",61);
                    lArtNego = true;
                }
                // Presentation 1000 works as a wildcard row meaning any presentation of this
                // article, and it is only tried after the exact presentation.
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = "+ 1 +" AND NegoLin.fcNegArt = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo, 15)) +
                            " AND NegoLin.fiNegPres = " + 1000;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.LPAD(cArticulo,15) + "1000" + MdShared.Repite(" ",61);
                        lArtNego = true;
                    }
                }
                if (lArtNego==false) {
                    //Divisiones
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(),"%d",iDivi);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        // Example: division 5 gives 19 blanks, "005", then 58 blanks, 80
                        // characters in all.
                        cClaExc= MdShared.Repite(" ",19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ",58);
                        lArtNego = true;
                    }
                }
                if (lArtNego==false) {
                    //Familias
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam) +
                            " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        // Family 12 with subfamily 3 gives 22 blanks, "0012003", then 51 blanks.
                        cClaExc= MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) +
                                String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ",51);
                        lArtNego = true;
                    }
                }
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ",54);
                        lArtNego = true;
                    }
                }
                //Grupos
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(),"%d",iGru);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",29) + String.format(Locale.getDefault(),"%03d",iGru) + MdShared.Repite(" ",48);
                        lArtNego = true;
                    }
                }
                //Secciones
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",32) + String.format(Locale.getDefault(),"%03d",iSecc) + MdShared.Repite(" ",45);
                        lArtNego = true;
                    }
                }//Laboratorio
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",35) + String.format(Locale.getDefault(),"%04d",iFab) + MdShared.Repite(" ",42);
                        lArtNego = true;
                    }
                }
                //Marcas comerciales
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",38) + String.format(Locale.getDefault(),"%03d",iMarca) + MdShared.Repite(" ",39);
                        lArtNego = true;
                    }
                }
                // The exclusion key is "A" plus the first 79 characters of cClaExc, so it always
                // has 80 characters, whatever length the level produced.
                if (lArtNego==true) {
                    //Y finalmente, ¿hay algún artículo que lo excluya?
                    cQuery="SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = " + DatabaseUtils.sqlEscapeString("A" + cClaExc.substring(0,79)) +
                            " AND NegoExc.fcNegExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo, 15)) + " AND NegoExc.fiNegExcDE = "+
                            String.format(Locale.getDefault(),"%04d",iPress);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0) lArtNego=false;
                }
                return lArtNego;
            }catch(Exception e){
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                lArtNego=false;
                return lArtNego;
            }
        }
        return lExiste;//si no se ha leído artículo es en vano seguir
    }
    /**
     * Sets the static pdTamU and pdTamC. Example: dSumTam 12 and dMulti 6 give pdTamU 12 and
     * pdTamC 2. Zero or negative sizes become 1. A multiplier of 0 counts as 1 so the division
     * cannot fail.
     */
    private void fxTamC (String cTipoArt,float dSumTam,float dMulti,float dCsm) {
        //Completa los valores estáticos pdTamC y pdTamU para saber si el artículo tiene tamaño compra
        pdTamU=dSumTam;
        if (pdTamU<=0) pdTamU=1;
        float dMulT;
        if (dMulti==0 || cTipoArt.trim().equals("2")) {
            dMulT=1;
        } else {
        	dMulT=dMulti;
        }
        float dCmoC=dCsm/dMulT;
        pdTamC=pdTamU/dMulT;
        if (pdTamC<=0) pdTamC=1;
        // Article type "2" always ends with both sizes at 1, whatever the inputs were.
        if (cTipoArt.trim().equals("2")) {
            pdTamU=1;
            pdTamC=1;
        }
    }
    private boolean leeArtEnv (String cCodigo,String cDE){
        try {
            oArtEnv= gestorART.leeArtEnva(cCodigo,cDE);
            // A missing container article is reported as false, not as an error.
            if (oArtEnv!=null) return true; else return false;
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    private void Cancelar(){
        gestorONE.Acerado();
        oTmpONE=null;
    }
    /**
     * Refreshes the TmpFicha row holding the quantity already ordered and returns that quantity.
     * An empty cArt means a family-level row, whose key is fiTmpFFam with an empty fcTmpFArt.
     * Otherwise the key is article plus presentation as a three-digit string.
     */
    private float CantidadYA(String cFam,String cArt,int iPress){
        //Almacena en fdTmpFCan la cantidad registrada
        boolean lExiste=false;
        String cPress=String.format(Locale.getDefault(),"%03d",iPress);
        int iUltimoID = 0;
        float dYaCan, dYaCanAnt = 0;
        Cursor c,d;

        if (cArt.trim().equals("")) {
            dYaCan=gestorPEDLIN.SumCanCriterio(pcFichaCriterio.trim(),pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),
                    pdShNumero,cFam);
            c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ?", new String[]{cFam});
            if (c.moveToFirst()) {
                lExiste=true;
                dYaCanAnt=c.getFloat(0);
                c.close();
            }
            if(lExiste) {
                // The row is only rewritten when the stored quantity differs from the summed one.
                if(dYaCanAnt !=dYaCan) {
                    String cQ= "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dYaCan,piDeciCan) +
                            " WHERE fiTmpFFam = ? and fcTmpFArt = '' ";
                    db.execSQL(cQ, new Object[]{cFam});
                }
            }else{
                // The new row's fiTmpF_Ind is taken from the current MAX. On an empty table it
                // stays 0.
                d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
                if (d.moveToFirst()) {
                    iUltimoID=d.getInt(0);
                    d.close();
                }
                String s = String.format(Locale.getDefault(),"%d", iUltimoID);
                String  cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, " +
                        "fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES (" + s +
                		",?," + String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(dYaCan,piDeciCan) +
                		"," + StringToInteger(cFam) + ")";
                db.execSQL(cComm1, new Object[]{cArt});
            }
        } else {
            String  cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, " +
                    "fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES (";
            String s = "%d";
            // The quantity comes from the order lines saved for the current document, identified
            // by the static pcSh and piSh fields.
            dYaCan=gestorPEDLIN.SumCan(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,cArt,cPress);//La cantidad cargada en fichero

            c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha  WHERE  fcTmpFArt = ? AND fiTmpFPress = ?", new String[]{cArt, cPress});
            if (c.moveToFirst()) {
                lExiste=true;
                dYaCanAnt=c.getFloat(0);
                c.close();
            }
            if(lExiste) {
                if(dYaCanAnt !=dYaCan) {
                    String cQ= "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dYaCan,piDeciCan) +
                            " WHERE  fcTmpFArt = ? AND fiTmpFPress = ?";
                    db.execSQL(cQ, new Object[]{cArt, cPress});
                }
            }else {
                d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
                if (d.moveToFirst()) {
                    iUltimoID=d.getInt(0);
                    d.close();
                }
                cComm1=cComm1 + String.format(Locale.getDefault(),s,iUltimoID) +
                		",?," + String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0, 2) +
                		"," + FloatToString(0, 2) +
                		"," + FloatToString(0, 2) +
                		"," + FloatToString(dYaCan,piDeciCan) +
                		"," + StringToInteger(cFam) + ")";
                db.execSQL(cComm1, new Object[]{cArt});
            }
        }
        return dYaCan;
    }
    /**
     * Lines with article "***" never touch stock. An empty pcShPedido routes the update to the WW
     * stock manager, any other value to the regular one. The stock manager receives oArticulo's
     * code and presentation, not cArti and iPres, so oArticulo must already hold this line's
     * article.
     */
    private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes){
        if (!cArti.trim().equals("***")) {
            if (pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos,
                        dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
            } else {
                gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, dCan, iUnd, cRecu, dCanAntes,
                        dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
            }
        }
    }
    /**
     * Same routing as ActuExistencias, but for a single traceability lot. Here cArti and iPres are
     * the values passed on.
     */
    private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes,
    		String cLote, String cFcad, String cFCon, String cFEnv, String cFab){
        if (!cArti.trim().equals("***")) {
            if (pcShPedido.trim().equals("")) {
                gestorALMAWWTRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,
                        dCan, iUnd, 0.0F, cRecu, dCanAntes, dUndAntes, 0.0F, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan(),"0");
            } else {
                gestorALMATRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,
                        dCan, iUnd, 0.0F, cRecu, dCanAntes, dUndAntes, 0.0F, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan(),"0");
            }
        }
    }
    /**
     * Loads the saved sort position and the list preferences. Returns false if the activity or its
     * preferences cannot be reached.
     */
    private boolean LeeParamShared(){
        try {
            SharedPreferences shared = getActivity().getSharedPreferences("ficha", getActivity().MODE_PRIVATE);
            piSSpOrden = shared.getInt("spOrden", 0);
            // Only positions 0 and 1 are accepted, and larger stored values fall back to 0.
            if (piSSpOrden>1) piSSpOrden=0;
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
            plOrdenArtiDes = prefe.getBoolean("desFich", false);
            plOrdenArtiCod = prefe.getBoolean("codFich", true);
            plOrdenArtiFam = prefe.getBoolean("famFich", false);
            plAmarillo = prefe.getBoolean("fichaColor", true);
            // At least one sort order must be on. With all three off, sorting by code is used.
            if (!plOrdenArtiDes && !plOrdenArtiCod && !plOrdenArtiFam) plOrdenArtiCod=true;
            return true;
        }catch(Exception e) {
            return false;
        }
    }
    /**
     * Saves the spinner position that LeeParamShared reads back. commit() writes synchronously,
     * and any failure is ignored.
     */
    private void GrabaParamShared(){
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("ficha", getActivity().MODE_PRIVATE);
            prefs.edit().putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();
        }catch(Exception e) {
        }
    }


    /**
     * Looks for a line of this order with the same article and presentation and fcTeleventa '0'.
     * An empty order key matches lines whose fcPed is ''. On return, plArtRepe true means the
     * article is already there and not accepted.
     */
    private void ComprobarArt(String cPedidos) {
        // Comprobamos si el artículo ya está en el pedido
		String cQuery = "";
		String[] aArgs;
		if(!cPedidos.equals("")) {
			// Article code and order key are bound arguments. The presentation number is written
			// into the SQL text.
			cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ? AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese() + " AND fcTeleventa = '0'";
			aArgs = new String[]{cPedidos, oArticulo.getCodigo()};
		}
		else{
			cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = '' AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese() + " AND fcTeleventa = '0'";
			aArgs = new String[]{oArticulo.getCodigo()};
		}
        Cursor c= db.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()){
            plArtRepe = true;
            plYaAvisoArt = true;
            // For the CHC and ABX licences with a provider note, the user only gets a notice and
            // cannot continue, so plArtRepe stays true.
            if ((pcShLicencia.trim().equals("CHC") || pcShLicencia.trim().equals("ABX")) && !pcProvNota.trim().equals("")) {
                AvisoChulo("", "Articulo ya en documento", "");
                plArtRepe = true;
            }
            else
            {
                // Blocks until Sí or No. Sí clears plArtRepe, and No keeps it true.
                DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?",true);
            }
        }
        else {
            plArtRepe = false;
        }
    }
    /**
     * Shows a notice dialog. With lYesNo true it shows Sí/No and blocks in a nested Looper.loop()
     * until an answer arrives; with false it shows only Aceptar and returns at once.
     */
    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2,boolean lYesNo) {

        // Para los casos en que se llame dos veces a la ventana
        try {
            // Closes any dialog still open, so a second call does not stack two windows.
            if (customDialog2 != null) {
                customDialog2.dismiss();
            }

            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = customDialog2.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button btNo = customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No leaves plArtRepe true, so the article is treated as repeated.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });
            Button btSi = customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ComprobarArt sets plYaAvisoArt to true before calling, so the first Sí
                    // accepts. If it is false, the first Sí only arms the flag, and a second Sí is
                    // needed to close the dialog and release the loop.
                    if (plYaAvisoArt) {
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    }
					else
					{
						plYaAvisoArt = true;
					}
                }
            });
            Button btAceptar = customDialog2.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Aceptar only closes the dialog and posts nothing. It suits only the lYesNo
                    // false case, where no loop is waiting.
                    customDialog2.dismiss();
                }
            });
            customDialog2.show();
            if (lYesNo) {
                try {
                    // Nothing returns from this nested loop normally; it ends only when a
                    // RuntimeException escapes it. The Sí/No buttons post to the field handler,
                    // which must be non-null and throw on its message, as the one in AvisoYN does.
                    Looper.loop();
                } catch (java.lang.RuntimeException re) {
                    customDialog2.dismiss();
                }
            }

        }catch (Exception e)
        {
            customDialog2.dismiss();
        }
    }


    /**
     * Called when the article is not added again. It drops the line being added, reselects the
     * matching row of the left table, and cancels.
     */
    public void NoRepeArt() {
        plYapulsado = false;
        String pcFam2 = "";
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
        if (plAltaLinea) {
            // Only while a new line is being added does it remove the line created for it.
            AnulaLineaTeleventa(oPedidosLin.getLinea(),oPedidosLin.getSubLinea());
        }
        
        // Recupero la clave fila para buscarla en FilaPulsada y así saber qué fila he de colorear
       pcFam = String.valueOf(oPedidosLin.getFam());
  
        // pcFichaCriterio selects which grouping keys the left table: 0 Div, 1 Fam, 2 Gru, 3 Secc,
        // 4 Fab, 5 Mar. Any other value keeps Fam.
        if (pcFichaCriterio.trim().equals("0"))
        {
            pcFam = String.valueOf(oPedidosLin.getDiv());
        }
        if (pcFichaCriterio.trim().equals("1"))
        {
            pcFam = String.valueOf(oPedidosLin.getFam());
        }
        if (pcFichaCriterio.trim().equals("2"))
        {
            pcFam = String.valueOf(oPedidosLin.getGru());
        }
        if (pcFichaCriterio.trim().equals("3"))
        {
            pcFam = String.valueOf(oPedidosLin.getSecc());
        }
        if (pcFichaCriterio.trim().equals("4"))
        {
            pcFam = String.valueOf(oPedidosLin.getFab());
        }
        if (pcFichaCriterio.trim().equals("5"))
        {
            pcFam = String.valueOf(oPedidosLin.getMar());
        }
        // Takes the first row whose column 0 text equals pcFam. If none matches, pcFilaPulsada
        // keeps its old value. Each row needs a non-null tag, and its cells must be TextViews.
        for (int i=0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);  // Me da la fila
            String lcFilaPulsada = row.getTag().toString();  // Me da la clave de la fila
            for (int ic=0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                // Recorro la tabla hasta que encuentre nuestro concepto
                TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);  // Celda
                if (ic == 0)   // El valor que buscamos está en la columna 0
                {   // Me encontré con el valor que buscaba
                    pcFam2 = txtCell.getText().toString();  // para comparar con la buscada
                    break;
                }
            }
            // A row with no cells leaves pcFam2 holding the previous row's text.
            if (pcFam.equals(pcFam2)) {  // Tengo la fila en que está el valor
                pcFilaPulsada = lcFilaPulsada;
                break;
            }
        }
        // Coloreo la línea
        PintarVista(pcFam, 2, 1); // Selecciono la línea
        Cancelar();

    }


    /**
     * Runs the pre-checks for an article line and, if they pass, opens ArtiDialogFragment with the
     * order, client, article and settings. cModi "1" means an existing line is being modified.
     */
    private void DialogoLin2(String cSRCD, String cModi, int iLin, int iSubl, String cCod, int iPress)
    {
        String cTienePrese = "0";
        String cNoVendido = "0";
        int iNumCount = 0;

        boolean lContinua = true;

        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);

        // Situation 0 means inactive. AvisoYN blocks until the user answers, and plResul holds the
        // answer.
        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?",
                    getActivity());
            if (!plResul) {
                lContinua = false;
            }
        }

        // All three checks run even after one fails, so several notices can appear in turn. A
        // client with an empty CIF is refused unless its TipoCli is 9.
        if (oCliente.getCif().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

		if (lContinua) {

            // Artículo no vendido nunca al cliente
            if (oAgente.getVAR().substring(0,1).trim().equals("1")){

                if (pcProvNota.trim().equals("")) {
                    String cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?" +
                            " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d",oCliente.getDE()) +
                            " AND EstCli.fcEstArt = ? AND EstCli.fiEstPre = " +
                            String.format(Locale.getDefault(), "%d",oArticulo.getPrese());

                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0){
                        cNoVendido = "1";
                    }
                }
                else
                {
                    String cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ?" +
                            " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d",oCliente.getDE()) +
                            " AND NESTCLI.fcNEstArt = ? AND NESTCLI.fiNEstPre = " +
                            String.format(Locale.getDefault(), "%d",oArticulo.getPrese());

                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) {
                        cNoVendido = "1";
                    }
                }

            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // Si existe el cuadro de diálogo, lo cierro (elimino)
            if (ArtiDialogo != null) {
                // Only one article dialog is kept; the previous one is closed before it is
                // replaced.
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }

         

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            // cTienePrese becomes "1" only when TienePrese is true for this code.
            if (TienePrese(oArticulo.getCodigo())) {
                cTienePrese = "1";
            }
            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            String cPromInt = oCliente.getPromInt();

            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;      // Recojo datos del General
            ArtiDialogo.oAgente = oAgente;        // Recojo datos del Agente
            ArtiDialogo.oPedidosCab = oPedidosCab;// Recojo datos del Pedido
            ArtiDialogo.plPedImp = false;
            // Campos de ARTIDAT
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(),oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;

            // Tabla para gestionar ONEs
            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;

            // Campos que vienen de Shared
            ArtiDialogo.pcShPedido = pcShPedido;       // Clave del pedido
            ArtiDialogo.piShEjercicio = piShEjer;      // Ejercicio del pedido
            ArtiDialogo.pcShSerie = pcShSerie;         // Serie del pedido
            ArtiDialogo.piShCentro = piShCentro;       // Centro del pedido
            ArtiDialogo.pcShEmisor = pcShEmisor;       // Emisor del pedido
            ArtiDialogo.pdShNumero = pdShNumero;       // Número del pedido
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();       // Tipo de Documento del pedido
            ArtiDialogo.pcShLicencia = pcShLicencia;  // Licencia
            ArtiDialogo.pcShURL = pcShURL;     // URL
            // Resto de campos
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = cPromInt;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
        
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota    = pcProvNota  ;   // Proveedor de la nota de entrega
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo= oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();


            ArtiDialogo.pcNoVendido = cNoVendido;
            ArtiDialogo.plFicha = true;

            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";
            // Any cModi other than "1" is a new line, so the previous values and the line numbers
            // are zeroed. With "1", the dialog keeps whatever these fields already hold.
            if (!cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "0";
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }
            ArtiDialogo.show(getFragmentManager(), "");
        }
        else
        {
            // When any check fails, no dialog opens and the entry is cancelled.
            Cancelar();

        }
    }
    public boolean AvisoYN(String title, String message, Context context) {
        try {
            // Al recibir el mensaje se lanza la excepción que sale del Looper.loop()
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.show();

            try {
                // Blocks here while keeping the UI responsive until a button is pressed. Any other
                // RuntimeException raised inside the loop also ends it, and plResul then keeps the
                // value it had before.
                Looper.loop();
            } catch (java.lang.RuntimeException re) {
            }
            return plResul;
        }
        catch (java.lang.NumberFormatException re) {
            // The boolean from this method is true only on this path. Callers in this class read
            // plResul instead.
            return true;
        }
    }

    /*
     * Fragment with helpers for the traceability print table, a check for unprepared reload lines, and
     * a blocking yes/no dialog.
     */
    /**
     * Adds the article and presentation to TmpImTrz for the given order key, with the next print
     * order. Does nothing if that pair is already listed.
     */
    private void GrabaOrdenImp(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress) {
        try {
            String cComm1, cComm2, cCommand, cQuery;
            // The %f value is written in the default locale and any comma is turned into a dot, so
            // 12.5 becomes "12.500000" for the SQL literal. The year is zero-padded: 7 becomes
            // "0007".
            cQuery = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ? AND TmpImTrz.fiImTEje = " +
                    String.format(Locale.getDefault(), "%04d", iEje) + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = " +
                    String.format(Locale.getDefault(), "%d", iCen) + " AND TmpImTrz.fiImTTermi = " +
                    String.format(Locale.getDefault(), "%02d", iTer) + " AND TmpImTrz.fdImTNumero = " +
                    String.format(Locale.getDefault(), "%f", dNum).replace(",", ".");
            int iOrden = 0, id = 0;
            boolean lYa = false;
            Cursor c = db.rawQuery(cQuery, new String[]{cPedido, cSer});
            if (c.moveToFirst()) {
                do {
                    if (c.getString(1).trim().equals(cArticulo.trim())) {
                        int i = c.getInt(2);
                        // A match only counts if both the trimmed code and the presentation are
                        // equal.
                        if (i == iPress) {
                            lYa = true;
                        }
                    }
                    if (lYa == false) {
                        if (c.getInt(0) > iOrden) {
                            iOrden = c.getInt(0);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
            // With rows of order 1 and 3 and no match, the new row gets order 4. With no rows it
            // gets 1.
            if (lYa == false) {
                iOrden++;
            } else {
                return;
            }
            cQuery = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
            c = db.rawQuery(cQuery, null);
            if (c.moveToFirst()) {
                // On an empty table MAX gives NULL, getInt reads it as 0, and the first index is
                // 1.
                id = c.getInt(0);
            }
            id++;
            c.close();

            cComm1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (";

            // Order, series and article are passed as bound arguments
            cComm2 = String.format(Locale.getDefault(), "%d", id) + ",?,"+String.format(Locale.getDefault(), "%04d", iEje)+
                    ",?,"+ String.format(Locale.getDefault(), "%d", iCen) + "," + String.format(Locale.getDefault(), "%d", iTer) + "," +
                    String.format(Locale.getDefault(), "%f", dNum).replace(",", ".") + ",?,"+
                    String.format(Locale.getDefault(), "%03d", iPress) + "," + String.format(Locale.getDefault(), "%d", iOrden) + ")" ;
            cCommand = cComm1 + cComm2;
            db.execSQL(cCommand, new Object[]{cPedido, cSer, cArticulo});

        } catch (Exception e) {
            // Failures are only shown as a short toast. The caller is not told.
            Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true if any traceable article line has a lot-assigned quantity that differs from the
     * line quantity. It also returns true on any error.
     */
    private boolean RecargasNOPreparadas(){
        boolean lRes=false;
        try {
            String cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B " +
                    "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {
                do {
                    int iRecarga = rdr2.getInt(6);
                    if (rdr2.getString(7).trim().equals("1")) {
                        // This licence, company and delegation skip the lot check for traceable
                        // articles.
                        if (FrmStart.cshLicencia.equals("HIE") && FrmStart.cshEmpresa.equals("031") && FrmStart.cshDelegacion.equals("01")) {
                            continue;
                        }
                        String cObliTRZ = "";
                        cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));
                        Cursor rdr = db.rawQuery(cQuery, new String[]{rdr2.getString(0)});
                        if (rdr.moveToFirst()) {
                            do {
                                cObliTRZ = rdr.getString(0);
                            } while (rdr.moveToNext());
                        }
                        rdr.close();
                        if (cObliTRZ.trim().equals("")) {
                            cObliTRZ = oGeneral.getTrzObli();
                        }

                        float dCantiTot = rdr2.getFloat(2);
                        String cLoteLeido;
                        float dCantiSuma = 0;
                        int iLin = rdr2.getInt(4);
                        cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab " +
                                " FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " +
                                String.format(Locale.getDefault(), "%03d", iLin);
                        Cursor rdr1 = db.rawQuery(cQuery, null);
                        if (rdr1.moveToFirst()) {
                            do {
                                cLoteLeido = rdr1.getString(5);
                                // Only lots with a non-blank lot code count toward the line total.
                                if (!cLoteLeido.trim().equals("")) {
                                    dCantiSuma = dCantiSuma + rdr1.getFloat(4);
                                }
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                        // Both sides are rounded to the quantity decimals before comparing. Line
                        // quantity 10 with lots of 4 and 6 passes.
                        if (MdShared.Redondea(dCantiSuma, oGeneral.getDeciCan()) == MdShared.Redondea(dCantiTot, oGeneral.getDeciCan())) {
                            continue;
                        }
                        lRes = true;
                    }
                    } while (rdr2.moveToNext ()) ;
                }
            rdr2.close();
        }catch (Exception e) {
            lRes=true;
            AvisoYN("ERROR (Testeando TRZ)", e.getMessage(),getActivity());
        }

        return lRes;
    }





    private void Finaliza(Intent i) {
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    /**
     * True only with web service, GRE distributor, and a trimmed agent string longer than 5
     * characters that has "1" at index 1, 2 or 3. For example, "0010xx" gives true.
     */
    private boolean TieneNotifica() {
        boolean lRes = false;
        if (plTieneWS) {
            if (gestorGEN.DistribuidorGRE()) {
                if (pcWSAgente == null) {
                    pcWSAgente = "";
                }
                if (pcWSAgente.trim().length() > 5) {
                    if (pcWSAgente.trim().substring(1, 2).equals("1")) {
                        lRes = true;
                    }
                    if (pcWSAgente.trim().substring(2, 3).equals("1")) {
                        lRes = true;
                    }
                    if (pcWSAgente.trim().substring(3, 4).equals("1")) {
                        lRes = true;
                    }
                }
            }
        }

        return lRes;
    }

    public void DialogoReservas (String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
            // Only one dialog stays open. Any earlier one is closed first.
            if (ReservasDialgo!=null) ReservasDialgo.dismiss();
            try {
                // The yes/no mode blocks the caller. Its handler throws, which unwinds the nested
                // Looper.loop() started after show().
                if (lYesNo){
                    // Throwing from the handler ends the nested Looper.loop() below
                    handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            throw new RuntimeException();
                        }
                    });
                }

                ReservasDialgo = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back cannot close it, so in yes/no mode the loop ends only through Si or No.
                ReservasDialgo.setCancelable(false);
                ReservasDialgo.setContentView(R.layout.dialogo_comun);
                TextView tvTitu = ReservasDialgo.findViewById(R.id.tvTitulo);
                tvTitu.setText(cTitu);
                TextView tvMensa = ReservasDialgo.findViewById(R.id.tvMsj1);
                tvMensa.setText(cMensaje);
                TextView tvMensa2 = ReservasDialgo.findViewById(R.id.tvMsj2);
                tvMensa2.setText(cMensaje2);
                LinearLayout lybtYN=ReservasDialgo.findViewById(R.id.lyBtYN);
                LinearLayout lybtAcep=ReservasDialgo.findViewById(R.id.lyBtAcep);
                tvMensa.setText(cMensaje);
                if (!lYesNo){
                    lybtYN.setVisibility(View.GONE);
                    lybtAcep.setVisibility(View.VISIBLE);
                }else{
                    lybtYN.setVisibility(View.VISIBLE);
                    lybtAcep.setVisibility(View.GONE);

                }
                Button btNo = ReservasDialgo.findViewById(R.id.btNo);

                // Every key event is consumed, so hardware keys cannot press the buttons.
                btNo.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                        return true;
                    }
                });
                Button btSi = ReservasDialgo.findViewById(R.id.btSi);
                btSi.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                        // No responde;
                        return true;
                    }
                });

                btNo.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            plResul=false;
                            // The answer is set before the message is sent. The message runs in
                            // the nested loop, throws, and lets DialogoReservas return.
                            handler.sendMessage(handler.obtainMessage());
                            ReservasDialgo.dismiss();
                        }catch (Exception e) {
                            Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });

                btSi.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            plResul=true;
                            handler.sendMessage(handler.obtainMessage());
                            ReservasDialgo.dismiss();
                        }catch (Exception e) {
                            Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }
                });

                Button btAceptar = ReservasDialgo.findViewById(R.id.btAceptar);

                // The accept-only mode does not block. The caller has already continued when this
                // runs.
                btAceptar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ReservasDialgo.dismiss();
                    }
                });
                ReservasDialgo.show();
                // Nested message loop: the UI keeps running while this call waits for the handler
                // to throw.
                if (lYesNo) {
                    try {
                        Looper.loop();
                    }
                    catch(RuntimeException e2)
                    {
                        ReservasDialgo.dismiss();
                    }

                }
            }catch (Exception e) {
                // Any setup failure closes the dialog, and plResul keeps its previous value.
                ReservasDialgo.dismiss();
            }
    }
}
