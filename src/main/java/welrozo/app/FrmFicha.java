/*
 * Shows a client's consumption sheet as a scrollable grid of articles by past period, and lets the
 * user open an article to add or change a line of the current order in the local SQLite database.
 * onCreateView opens the database and builds every Gestor helper on that one connection. It then
 * loads general settings, agent, order header and client in that order, each step running only if
 * the previous one succeeded, and fills the grid through CargaFicha. A row tap goes through
 * onClick, CargaDatosArticulo and LineaArticulo to DialogoLin, which configures an
 * ArtiDialogFragment; its answer comes back in setOnSubmitListener, which saves through NuevaLinea
 * or RegrabaLinea and redraws. The order key sits in static fields filled by newInstance, and the
 * yes/no dialogs block by running a nested Looper.loop that a throwing Handler ends.
 */
package welrozo.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;
import android.view.Gravity;
import android.content.pm.ActivityInfo;
import java.util.List;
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
     * The fragment is its own listener for three things: taps on grid rows (onClick), scrolling of
     * either half of the grid (onScrollChanged keeps sc1 and sc2 aligned), and the answer of the
     * article line dialog (setOnSubmitListener).
     */
    public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    /**
     * Adapter for spOrdena over ArrOrden; the chosen position selects the ORDER BY clause built in
     * the spinner's selection listener.
     */
    private ArrayAdapter<String> OrdenAdapter;
    private static final int piNumColum =26;
    /**
     * Its selected position is saved by GrabaParamShared under the key spOrden in the "ficha"
     * preferences and restored through piSSpOrden when the view is built.
     */
    Spinner spOrdena ;
    public TextView tvOrdena;

    /**
     * Opened by AbrirBD, which takes its writable database into db; Salida closes both.
     */
    private GestorBD myBDAdapter = null;
    private GestorAuditoria gestorAUDI = null;
    private GestorAuditoriaGPS gestorAUDIGPS = null;
    private GestorCliente gestorCLI = null;
    private GestorNECli gestorNECli = null;
    private GestorArt gestorART = null;
    private GestorAgente gestorAGE = null;
    private GestorOfertas gestorOFERTA  = null;
    private GestorPromExt gestorPROMEXT  = null;
    private GestorPedCAB gestorPEDCAB = null;
    private GestorPedLIN gestorPEDLIN = null;
    private GestorOrdRutas gestorORDRUT = null;
    private GestorRenta gestorRENTA = null;
    /**
     * IniIVAS on this gestor prepares the VAT data for the order date and fiscal regime and
     * returns the forced VAT type stored in piTivCli.
     */
    private GestorTmpIvas gestorTMPIVAS = null;
    //declaracion de Gestores
    private GestorAlmacen gestorALMA = null;
    private GestorAlmaWW gestorALMAWW = null;
    private GestorAlmacenTRZ gestorALMATRZ = null;
    private GestorAlmaWWTRZ gestorALMAWWTRZ = null;
    private GestorGeneral gestorGEN = null;
    private GestorPedLinTRZ gestorPEDLINTRZ = null;
    private GestorArtiDat gestorARTDAT = null;
    private GestorResiduos gestorTR = null;
    private GestorTmpONE gestorONE = null;

    // SQLite
    //region Variables
    private SQLiteDatabase db = null;

    private Cliente oCliente = null;
    // Objetos
    private PedidosCab oPedidosCab = null;
    /**
     * Line last read by LineaArticulo; AnulaLineaTeleventa, NoRepeArt and SumaYaCan use its key,
     * so it must describe the line being edited when those run.
     */
    private PedidosLin oPedidosLin = null;
    /**
     * Loaded by CargaTabRenta only when the rental table exists; DialogoLin2 passes it to the line
     * dialog.
     */
    private TabRenta oTabRenta = null;
    /**
     * Current article. LineaArticulo, DialogoLin2 and llenalist each overwrite it, and
     * RegrabaLinea and NuevaLinea read its container codes, traceability flag and stock key, so it
     * must still be the article of the line being saved.
     */
    private Articulo oArticulo = null;
    /**
     * Reservation data for the current client and article from gestorART.DatosReserva, handed to
     * the line dialog.
     */
    private Articulo oReserva = null;
    /**
     * Agent read by CargaAgente; its VAR, CAM, SRCD and cVarWS strings are read character by
     * character across this class to switch features on and off.
     */
    private Agente oAgente = null;
    //DECLARACION DE BEANS
    private General oGeneral = null;
    private Residuos oResiduos = null;
    /**
     * Extra article data read by leeArtDat; when found, the article's class list is also passed to
     * the dialog, otherwise both are cleared.
     */
    private ArtiDat oArtiDat = null;
    //declaracion de variables tipo TmpONE
    private TmpONE oTmpONE = null;

    /**
     * Container article filled by leeArtEnv; its tare and tare flag are read right after each
     * successful call.
     */
    private Articulo oArtEnv = null;
    /**
     * These static fields belong to the class, not to each fragment. Every instance reads the
     * values stored by the most recent newInstance call.
     */
    // shared
    // Datos de la clave del pedido
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcModi;
    private static String pcshDelegacion;
    /**
     * Agent's web-service flag string; TieneNotifica tests its characters 1 to 3 for "1", and
     * onCreateView reads the days without consumption from it.
     */
    private String pcWSAgente;
    private static String pcShEmpresa;
    private static String pcShLicencia;
    private static String pcShURL;
    private String pcDos;
    /**
     * Unit and consumption sizes set by fxTamC and written into the fdTamU and fdTamC columns of
     * the line CargaTeleventa inserts.
     */
    private static float pdTamC;
    private static float pdTamU;

    /**
     * These values match the item ids added in onCreateOptionsMenu and switched on in
     * onOptionsItemSelected.
     */
    private static final int Estadisticas = 1;
    private static final int Filtrado = 2;
    private static final int Condiciones = 3;
    /**
     * Screen density and pixel sizes taken from DisplayMetrics in onCreateView; AjustarCeldas and
     * makeTableRowWithText size the grid from them.
     */
    private float pfPantaDensity;
    // Variables para la personalizacón de la pantalla según el terminal
    private int piPantawidth;
    private int piPantaheight;
    private String pcArt;
    /**
     * Visit order of the client on route piXXRuta, found through gestorORDRUT when the send mode
     * is "2" or "3"; both numbers go into the audit records NuevaLinea writes.
     */
    private int piXXOrden =0;
    // Seguimiento x ultima ruta x orden y datos del cliente
    private int piXXRuta=0;
    /**
     * Number of unmet objectives counted by llenalist; dialogoAviso shows it and hides the article
     * list when it is zero. Being static, the value is shared by all instances.
     */
    private static int piSize =0;

    /**
     * Set to true by LineaArticulo when the article has an image and passed to the line dialog; no
     * code here sets it back to false.
     */
    private boolean plHayImg;
    private boolean plTieneWS;
    private Menu myMenu;
    /**
     * AvisoChulo builds customDialog, DialogoAvisoArt builds customDialog2 and dialogoAviso builds
     * customDialog3; setOnSubmitListener treats a non-null customDialog3 as the sign that the
     * objectives list was opened and refreshes it.
     */
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    private Dialog customDialog3 = null;
    private Dialog ReservasDialgo = null;
    /**
     * Handler whose callback throws to end a nested Looper.loop; DialogoReservas creates it when
     * asked for a yes/no dialog, and the buttons of DialogoReservas and DialogoAvisoArt post to
     * it.
     */
    private Handler handler = null;

    /**
     * Receives the filter clause chosen in DialogoAcotaFicha, opened by consultaFiltrado, and
     * reloads the grid with it.
     */
    public DialogoAcotaFicha.Acotaciones myListener;

    public ServicioGPS ServGPS;

    private Button btnEstad;
    private Button btnSinConsum;
    /**
     * Tag of the last tapped row as text; tags are 1-based row numbers, so GrabaCantidad writes
     * into child index tag minus one and PintarVista highlights the rows with that tag.
     */
    private String pcFilaPulsada;
    /**
     * Expiry mark per grid cell, indexed [row tag][period column 1..25]: "0" none, "1" expired,
     * "2" nearly expired after TestCaducados; allocated as piMaxCeldas by 26 on the first load.
     */
    private String[][] pcMatrizCaducidad;
    /**
     * Formatted quantity per grid cell with the same indexing as pcMatrizCaducidad, "0" for an
     * empty cell; TestCaducados uses it to find the cells that hold stock.
     */
    private String[][] pcMatrizCaducidadCant;

    /**
     * Four tables make the grid: fixed header, scrolling header, fixed article columns and
     * scrolling period columns; a fixed and a scrolling row with the same tag form one visual row.
     */
    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    // SCROLLVIEW
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    /**
     * Column widths as percentages of the screen width: index 0 for the description column, index
     * 1 for every other column; AjustarCeldas replaces them once the order is read.
     */
    private int[] tabLinFijaWidths = {30, 7};
    private int[] scrollableColumnWidths = {30, 7};
    /**
     * Row and header heights in pixels; onCreateView lowers them on screens under 1000 px and
     * AjustarCeldas raises them to 100 on wide dense screens.
     */
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;

    /**
     * Date (yyyymmdd) of each scrolling header column, filled from index 1 by CargaCABSCROLL;
     * CargaCUERPO places each period quantity under the column whose date matches.
     */
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""};
    /**
     * Per-row scratch arrays rebuilt in CargaCUERPO: quantity text and expiry type for columns 1
     * to 25 of the row being drawn.
     */
    private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""};

    private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""};

    /**
     * SQL fragments appended to the grid query in CargaCUERPO: pcFiltro comes from
     * DialogoAcotaFicha, pcOrden from the sort spinner.
     */
    private String pcOrden = "", pcFiltro = "";

    private boolean plshServicioGPS = false;

    /**
     * Values of the line before editing, copied in DialogoLin; RegrabaLinea passes pdCanAntes,
     * piUndAntes and pcRecuAntes to ActuExistencias so the stock moves only by the difference.
     */
    float pdPreAntes, pdDtoAntes, pdCanAntes;
    // Decimales de la línea
    private int piDeciPre, piDeciDto, piDeciCan;

    //Declaracion de variables globales
    int piSSpOrden;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    /**
     * Delivery address number of the order's client, used with pcCli in almost every query.
     */
    private int piDE;
    // Tipo de IVA forzado para el cliente (-1 = sin forzar)
    private int piTivCli;
    //Algunos parametros
    private int piTabNego = 0;
    /**
     * When true, GrabaCantidad replaces the quantity to add with SumaYaCan, the sum of every line
     * of the document; setOnSubmitListener sets it from the lExceDto argument on "ReGrabar".
     */
    private boolean plSumaAuto = false;
    String pcRecuAntes;

    /**
     * Sort labels; the spinner position, 0 to 7, selects the matching ORDER BY in the selection
     * listener.
     */
    private final String[] Orden = {"Codigo", "Descripcion", "Division", "Familia/SubFamilia",
            "Grupo", "Seccion", "Fabricante", "Marca"};
    private final ArrayList<String> ArrOrden = new ArrayList<>();

    int piUndAntes;

    private ArtListAdapter adapter;
    /**
     * Next row number to draw; after CargaCUERPO it is the row count plus one, which bounds the
     * rows TestCaducados scans.
     */
    int piNumFila = 1;
    /**
     * Row capacity of the expiry matrices; CargaCUERPO stops adding rows when piNumFila reaches
     * 350.
     */
    private int piMaxCeldas=350;

    private String pcCli;
    /**
     * Gate for onClick: a tap is handled only while it is true. It is cleared after each tap and
     * set again by PintarVista or by the plNoNego and plArtRepe branches of onClick.
     */
    private boolean plSiDialog = true;
    /**
     * Preference "avisoficha"; once the objectives dialog is accepted it becomes true and
     * llenalist is not run again.
     */
    private boolean plYaAviso = false;
    /**
     * Answer of the last yes/no dialog (AvisoYN or DialogoReservas), read after the nested loop
     * returns.
     */
    private boolean plResul = false;
    private boolean plCerrar = false;

    /**
     * plArtRepe marks that the article is already in the document and the line must not be opened;
     * plYaAvisoArt decides whether one press of "Si" in DialogoAvisoArt is enough.
     */
    private boolean plArtRepe =false;
    private boolean plYaAvisoArt= false;

    private Objetivos objetivos;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<>();

    /**
     * Set when an article fails the negotiated check so that the next onClick reopens the tap
     * gate.
     */
    private boolean plNoNego = false;
    /**
     * Line dialog built by DialogoLin or DialogoLin2; setOnSubmitListener dismisses it after
     * handling the answer.
     */
    ArtiDialogFragment ArtiDialogo;

    // Notificaciones

    private boolean plNotaE =false;
    /**
     * Set by the notification result when the opportunity or DN list is not empty;
     * setOnSubmitListener then reopens the notifications with those lists after the line dialog
     * closes.
     */
    private boolean plContinuaWS =false;
    // Para las notificaciones
    ArrayList<EEOportunidades> Lista_OP;
    ArrayList<EEOportunidades> Lista_NT;
    ArrayList<EEOportunidades> Lista_DN;

    // Recoge el resultado de la pantalla de notificaciones: abre la linea del articulo
    // o finaliza con el lote/agrupacion de promocion devueltos
    ActivityResultLauncher<Intent> ReturnNoti = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK answers are handled. A missing extra makes toString throw, so
                    // the notification screen must return all four keys and the three lists.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        String cArt = data.getExtras().get("cCodigo").toString();
                        String cPress = data.getExtras().get("iPres").toString();
                        int iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                        String cAgProm = data.getExtras().get("cAgruProm").toString();

                        Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                        Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                        Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");

                        // Opportunities or DN entries still pending mean the flow continues
                        // through the notifications after the line is saved.
                        plContinuaWS = false;
                        if (Lista_OP.size() > 0 || Lista_DN.size() > 0) {
                            plContinuaWS = true;
                        }

                            // Without promotion lot or grouping the returned article is opened as
                            // a new line; with either one, the activity finishes and hands both
                            // values back to its caller.
                            if (cAgProm.trim().equals("") && iLoteProm == 0) {
                                DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));

                            } else if (iLoteProm != 0) {
                                Intent i = new Intent();
                                i.putExtra("iLoteProm", iLoteProm);
                                i.putExtra("cAgruProm", cAgProm);
                                Finaliza(i);
                            } else if (!cAgProm.trim().equals("")) {
                                Intent i = new Intent();
                                i.putExtra("iLoteProm", iLoteProm);
                                i.putExtra("cAgruProm", cAgProm);
                                Finaliza(i);
                            }

                    }
                }
            });


    // Peculiaridades del cliente
    private String pcTipoTRZ;
    /**
     * Each makeTableRowWithText call stores its new TextView here and returns it, so the field
     * only holds the last cell built.
     */
    private TextView recyclableTextView;

    /**
     * General send mode: "2" takes the route from RutRepa, "3" from RutMov, both for the visit
     * order and in consultaCondiciones.
     */
    private String pcCliEnvio;


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the bundle as arguments and copies the order key into the static fields; with a null
     * bundle the statics keep the values of the previous call. param2 is not read. "emisor" must
     * hold digits because onCreateView parses it, and "Modifica" equal to "1" suppresses the
     * objectives list.
     */
    public static FrmFicha newInstance(Bundle param1, int param2) {
        FrmFicha fragment = new FrmFicha();
        if (param1 != null) {
            fragment.setArguments(param1);

            pcShPedido = param1.getString("pedido");
            piShEjer = param1.getInt("ejercicio");
            pcShSerie = param1.getString("serie");
            piShCentro = param1.getInt("centro");
            pcShEmisor = param1.getString("emisor");
            pdShNumero = param1.getFloat("numero");
            pcModi = param1.getString("Modifica");
        }

        return fragment;
    }

    /**
     * True when the line being edited was created by CargaTeleventa for this tap, so cancelling or
     * refusing it deletes that line again.
     */
    private boolean plAltaLinea = false;
    /**
     * Preference "ModFicha": selects QueLineaModi instead of QueLinea, skips the duplicate check
     * and keeps the typed quantity in the grid instead of re-reading the total.
     */
    private boolean plFichaModifica;
    /**
     * Client class list in search form, built by CargaClasesCLI and passed to every line dialog.
     */
    private String pcClasesCLI;
    /**
     * Supplier of the order header; a non-blank value turns on plNotaE and changes how the
     * negotiated table is found.
     */
    private String pcProvNota;
    private Button btCancelar;

    private String pcClasesART;
    /**
     * Footer whose background pintacolorTV switches while the sort dropdown is open.
     */
    private LinearLayout lyPie;
    private String pcPress;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	// Inflates pantalla_ficha; every findViewById below relies on ids of that layout.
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
		
		// Each selection rebuilds the ORDER BY for the current table set; the grid reloads and the
		// position is saved only when the clause text changes. Because pcOrden starts empty, the
		// first selection event loads the grid.
		spOrdena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
									   long id) {
				String cOrden; 
				
				switch (position) {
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
				
				// Example: choosing "Descripcion" gives "ORDER BY Articulos.fcArtDes"; if pcOrden
				// held the code order the texts differ, so the tables are cleared, refilled and
				// position 1 is saved.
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
		


		// A cancelled dialog or an unchanged filter leaves the grid as it is; any exception during
		// the reload is swallowed.
		myListener = new DialogoAcotaFicha.Acotaciones() {
			@Override
			public void finDialogoCC(String cFiltro, boolean lValido) {
				try {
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
		
		// Shared layout parameters for every header and data row.
		wrapWrapTableRowParams = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Pixel sizes of the default display; the local names say dp but the values are pixels.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float dpHeight = displayMetrics.heightPixels;
		float dpWidth = displayMetrics.widthPixels;
		pfPantaDensity = displayMetrics.density;
		piPantawidth = (int)dpWidth;
		piPantaheight = (int)dpHeight;
		
		// Small screens, with either side under 1000 px, get 60 px rows at density 2 or more and
		// 40 px otherwise, and columns {35, 11}.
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
		
        // sc1 and sc2 share this fragment as listener so the fixed and scrolling parts move
        // together.
        sc1 = (ObservableScrollView) view.findViewById(R.id.sc1);
        sc1.setScrollViewListener(this);
        sc2 = (ObservableScrollView) view.findViewById(R.id.sc2);
        sc2.setScrollViewListener(this);
		
		tabCabFija = (TableLayout) view.findViewById(R.id.table_headerf);
		tabCabScroll = (TableLayout) view.findViewById(R.id.table_headers);
		tabLinFija = (TableLayout) view.findViewById(R.id.fixed_column);
		tabLinScroll = (TableLayout) view.findViewById(R.id.scrollable_part);
		
		// Each load runs only if the previous one succeeded and each failure shows its own
		// message; any failure leaves the grid empty.
		if (AbrirBD()) {
			leeParametros(); CargaGestores(); 
			if (CargaGenerales()) {
				pcCliEnvio=oGeneral.getSelCli();
				// The 13th character of the general FUN string.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				if (CargaAgente()) {
				CargaTabRenta();
				pcWSAgente=oAgente.getcVarWS();
				// The emisor key is parsed as an integer here, so non-numeric text throws.
				if (leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)) {
					
					AjustarCeldas();
					pcCli=oPedidosCab.getCliente();
					piDE=oPedidosCab.getDE();
					pcProvNota=oPedidosCab.getProveedor();
			        // plNotaE must be set before the grid loads, because every grid query picks
			        // its tables from it.
			        if (!pcProvNota.trim().equals("")) plNotaE=true;
			        //Iniciar todos los IVAS y REGRENTA
					piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
					//Si es el cliente con el datos de envio piXXX , recupero ruta y orden de visita
					pcDos=oPedidosCab.getDos();
					// With send mode "2" or "3" the visit order comes from the repartition or
					// movement route; otherwise both stay 0.
					piXXRuta=0; piXXOrden=0;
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
							// Usually taken, since LeeParamShared only fails on an exception; the
							// grid is then filled by the spinner's selection callback, whose first
							// call finds pcOrden empty.
							spOrdena.setSelection(piSSpOrden); 
						} else {
							if (!CargaFicha()) {
								AvisoChulo("Gestión de ficha" ,"Error Cargando datos ficha","");
							};
						}
					} else {
						AvisoChulo("Gestión de ficha" ,"Error Carga cliente","");
					}
				
					// Opens the notifications automatically (plAutomati true); the answer arrives
					// in ReturnNoti.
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
					// Informative only: lYesNo is false, so no nested loop runs.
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

    	// The objectives list runs here until it has been accepted once, and not at all when the
    	// order was opened with Modifica "1".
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
    	
		// Characters 26 to 28 of the agent WS string give the days without consumption and
		// character 25 enables the button; for example "030" gives 30 days. The button stays
		// visible only if EstCli or NEstCli reports articles not bought in that time.
		int liDias = 0;
		if (oAgente != null && MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29),0)) {//Dias sin consumir
			liDias = StringToInteger(oAgente.getcVarWS().substring(26, 29));
		}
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

	// Ficha de consumos
	// Rellena la lista de artículos con objetivos pendientes y muestra los avisos
	private void llenalist(){
	// Añade los resultados en la lista
		try {
			// Clears the counter and lists so each run rebuilds them from scratch.
			piSize = 0;
			lista_objetivos.clear();
			lista_art.clear();
			String cArt ="";
			String cQuery1, cTexto = "";
			int iLoteProm=  0;
			int iPres=  0;
			String cAGProm = "";

			// Solo se buscan los objetivos que no han caducado

			String cFechaWork = oGeneral.getFecWork();
			String cDia;
			if ( cFechaWork.equals("") && cFechaWork != null ){
				cFechaWork= "";
				cDia= cFechaWork;
			}  else {
				cDia = cFechaWork.substring(0,2);
				String cMes= cFechaWork.substring(3,5);
				String cAno = cFechaWork.substring(6,10);
				cFechaWork = cAno + cMes + cDia;
				cDia = cFechaWork;
			}
			// Only type 3 objectives that still warn and have not ended. Columns used below: 1
			// article, 2 presentation, 3 description, 6 percentage reached, 7 and 8 period, 9
			// level, 10 brand, 11 family, 12 EAN flag, 13 promotion lot, 14 grouping, 15 article
			// class.
			cQuery1 = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES " +
					", FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA " +
					" FROM OBJETIVOS " +
					" WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) " +
					" AND fcObjFeFin >= '" + cDia + "'";

			Cursor crTmp = db.rawQuery(cQuery1, null);
            if (crTmp.moveToFirst()) {
            	// En el nivel 1 se reutiliza la última consulta ejecutada
            	String cQuery = cQuery1;
				do {
					iLoteProm = 0;
					boolean plCumplido = false;
					int iNivel = crTmp.getInt(9);
					// Levels: 2 every article of a family, 3 of a brand, 4 a promotion lot, 5 a
					// promotion grouping, 6 the articles of a class; level 1 is the objective's
					// own article and needs no list.
					if (iNivel == 3) cQuery = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + crTmp.getInt(10);
					if (iNivel == 2) cQuery = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);
					if (iNivel == 4) {
						iLoteProm = crTmp.getInt(13);
						cQuery = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + iLoteProm;
					}
					if (iNivel == 5) {
						cAGProm = crTmp.getString(14);
						cQuery = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '" + cAGProm.trim() + "'";
					}
					if (iNivel == 6) {
						String cClaA = crTmp.getString(15);
						cQuery = " SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
					}
					Cursor c = db.rawQuery(cQuery, null);
					int iLin = 0;
					// Level 1 enters the loop even with an empty cursor and stops after one pass
					// through iFin; iTotal is forced to 1 so the last-pass test below holds on
					// that pass.
					if ( c.moveToNext () || iNivel == 1 ){
						int iTotal = c.getCount();
						do {
							iLin = iLin + 1;
							int iFin = 0;
							String cQuery2;
							if (iNivel == 1) 	{
								cArt = crTmp.getString(1);
								iPres = crTmp.getInt(2);
								iFin = 1;
								iTotal = 1;
							} else if (iNivel != 4 && iNivel != 5){
								cArt = c.getString(0);
								iPres = c.getInt(1);
							}
							// Fulfilment source: applied lots, applied groupings, or the client's
							// stats for the article inside the objective's period with a positive
							// quantity.
							if (iNivel == 4){
								cQuery2 = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + iLoteProm + " AND fcLPPCli = '" + pcCli + "' " +
										"AND fiLPPDE = " + piDE+ " AND fdLPPAplicado > 0 ";
							}  else if (iNivel == 5){
								cQuery2 = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = '" + cAGProm.trim() + "' AND fcAgAPCli = '" + pcCli + "' " +
										"AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
							} else
								cQuery2 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt + "' AND  fiEstPre = " + iPres +
										" AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) +
										"' AND fcEstCli = '" + pcCli + "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
							Cursor cEstCli = db.rawQuery(cQuery2, null);
							// plCumplido is not reset between articles of the same objective, so
							// one sold article of a family, brand or class meets the whole
							// objective.
							if ( cEstCli.moveToFirst() ) plCumplido = true;
							if ( plCumplido == false) {
								if ( cEstCli.moveToFirst() == false){
									// Objetivo aún sin cumplir
									if ( crTmp.getFloat(6) < 100 ){
										// Si el artículo no está en un pedido en curso añado a la lista
										if  ( iNivel == 4 ) {
											// Looks for the lot in open sales documents:
											// characters 3 to 8 of fcClaveLP must equal the lot
											// number padded to six digits, so lot 42 is matched as
											// "000042".
											cQuery2 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", iLoteProm) + "' " +
												"AND L.fcPed = C.fcPedido " +
												" AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0' " +
												" AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' " +
												" AND C.fcTipoDoc = 'V' ";
										}
										else if  ( iNivel == 5 ) {
											// Every line with a grouping key is read, and the loop
											// below compares its first tab-separated field with
											// the grouping.
											cQuery2 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE  L.fcPed = C.fcPedido " +
												" AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0' " +
												" AND  L.fcClaveAP <> ''  AND C.fcTipoDoc = 'V' ";
										}
										else	cQuery2 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE L.fcArticulo = '" + cArt + "' " +
											"AND L.fiPress = " + iPres + " AND L.fcPed = C.fcPedido " +
											" AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND L.fdCan > 0 " +
											"AND C.fcTipoDoc = 'V' ";
										Cursor cPedLin = db.rawQuery(cQuery2, null );
										if ( cPedLin.moveToFirst() ) {
											if  ( iNivel == 5 ) {
												  do {
													String cDatos= cPedLin.getString(0);
													// Cogemos el  número de promo
													String cNumAP= cDatos.split("\\\t")[0];
													if ( cNumAP.trim().equals(cAGProm.trim())) plCumplido = true;
												} while (cPedLin.moveToNext());
											} else plCumplido = true;
										}
										// A bought kit containing the article counts only for the
										// article-based levels.
										if ( plCumplido == false &&  iNivel != 4 && iNivel != 5)
											plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
										if ( crTmp.getString(12) != null) {
											// No se realiza para los niveles de lotes y agrupaciones de promociones
											if ( iNivel != 4 && iNivel != 5) {
												// Tiene ean para tenerlo en cuenta
												if (crTmp.getString(12).trim().equals("1") && plCumplido == false)
													plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
											}
										}
										// An unmet objective is listed only after its last article
										// was checked and only if no order line was found; each
										// listed objective raises piSize by one.
										if  (plCumplido == false && iTotal == iLin) {
											if ( cPedLin.moveToFirst() == false) {
												piSize = piSize + 1;
												// The listed article is the objective's own code and
												// presentation, not the group member being checked.
												oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
												if (oArticulo != null) {
														oArticulo.setlSimple(true);
														lista_art.add(oArticulo);
												} else  {
													// A level 1 objective whose article is missing is
													// counted but not listed; other levels show a
													// placeholder "NOINFO" article carrying the
													// objective's description.
													if ( iNivel != 1) {
														oArticulo = new Articulo(0, "NOINFO", 0, crTmp.getString(3), "", 0, 0, 0, 0,
																0, 0, 0, null, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, null,
																null, null, null, 0, 0,	0, 0, 0, 0, 0,	0, 0, 0, 0, 0, 0, 0, 0,	0, 0, 0,	0, 0, 0,
																0,  0, 0, 0,  0, 0, 0, 0,  0, 0, 0,
																null, null, null, null,	0, null, null, 0, 0, null, null, 0, 0, null, null, 0, 0,
																null, null, 0, 0, null, null, 0, 0, null, null, 0, 0, 0, null, null, null, null,
																null, 0, null,	0, null, 0, null, 0, null, 0,	null, 0, null, 0, 0, 0, 0, 0, 0, 0);
														oArticulo.setlSimple(true);
														lista_art.add(oArticulo);
													}
												}
											}
										}
										cPedLin.close();
									}
								}
							}
							cEstCli.close();
							if (   iFin == 1) break;
						} while (c.moveToNext());
					}
					c.close();
				} while (crTmp.moveToNext());
			}
			crTmp.close();


			// The adapter shows lista_art with the client's data.
			adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

			// Compruebo si hay alertas o comentarios y se los muestro al usuario
			String cFecha = oPedidosCab.getFecha(); String cFecha2;
			cFecha2= cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2);
			String cQueryAvi;
			cQueryAvi = "SELECT fcAviTexto FROM AVISOS  WHERE " +
					"(TRIM(FCAVICLI) = ''  OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + ")) AND " +
					"fcSiAviso = '1' AND fcAviFecha = '" + cFecha2 + "'";
			Cursor cr = db.rawQuery(cQueryAvi, null);
			if (cr.moveToFirst()){
				do {
					cTexto= cTexto + "\n" + cr.getString(0).trim();
				} while(cr.moveToNext());
			}
			cr.close();

			// The dialog opens when there is notice text or at least one unmet objective.
			if (!cTexto.equals("") || piSize > 0  )	dialogoAviso("Avisos" , cTexto , "", adapter);
		} catch (Exception e) {
			// Any error in the lookups ends the method with a toast and no dialog.
			Toast.makeText(getActivity(),"LLenalist() " + e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Column widths depend on a screen width over 1000 px, density and orientation (landscape when
	 * width exceeds height); the narrow column adds the quantity decimals. Example: 1080 by 1920
	 * at density 3 with 2 quantity decimals gives {44, 11} and 100 px rows. Only the branch for
	 * density above 2 changes the heights.
	 */
	private void AjustarCeldas(){
	// Ajusta las celdas de la grid scrollable en función de la resolución de la pantalla
		if ( piPantawidth > 1000) {
			// Resolución muy amplia
			if ( pfPantaDensity > 2 ){
				if (piPantawidth > piPantaheight) {
					tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
					scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
				} else {
					tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
					scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
				}
				fixedRowHeight = 100;
				fixedHeaderHeight = 100;
			}	// densidad 2
			else if ( pfPantaDensity == 2 ){
				if (piPantawidth > piPantaheight) {
					tabLinFijaWidths = new int[] {  40, oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[]{ 40, oGeneral.getDeciCan() + 9 };
				} else {
					tabLinFijaWidths = new int[] {  35, oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[] { 35, oGeneral.getDeciCan() + 9};
				}
			}	// densidad menor-igual a  1
			else if ( pfPantaDensity <= 1) {
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 40 , oGeneral.getDeciCan() + 5 };
					scrollableColumnWidths = new int[]{ 40 , oGeneral.getDeciCan() + 5 };
				} else {
					tabLinFijaWidths = new int[]{ 40 , oGeneral.getDeciCan() + 5 };
					scrollableColumnWidths = new int[]{ 40 , oGeneral.getDeciCan() + 4 };
				}
			}
			else {
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 30 , oGeneral.getDeciCan() + 7 };
					scrollableColumnWidths = new int[]{ 30 , oGeneral.getDeciCan() + 7 };
				} else {
					tabLinFijaWidths = new int[] {  30, oGeneral.getDeciCan() + 8 };
					scrollableColumnWidths = new int[]{ 30, oGeneral.getDeciCan() + 8 };
				}
			}
		} else {
			// Resolución normal

			if ( pfPantaDensity > 1){
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
				} else {
					tabLinFijaWidths = new int[] {  34, oGeneral.getDeciCan() + 11 };
					scrollableColumnWidths = new int[]{ 34, oGeneral.getDeciCan() + 11 };
				}
			}
			else {
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
				} else {
					tabLinFijaWidths = new int[] {  35, oGeneral.getDeciCan() + 11 };
					scrollableColumnWidths = new int[]{ 35, oGeneral.getDeciCan() + 11 };
				}
			}
		}
	}


	/**
	 * Orange background and "Ordenando" while the dropdown is open, green and "Ordena" otherwise;
	 * a failure only shows a toast.
	 */
	private void pintacolorTV (boolean bAzul){
		try {
			if (bAzul ) {
				lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
				tvOrdena.setText("Ordenando");
			} else {
				lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
				tvOrdena.setText("Ordena");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage() ,Toast.LENGTH_LONG).show();
		}
	}

	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		 // fragment.
		 setHasOptionsMenu(true);
	 }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Preferences are read again so plTieneWS is current when TieneNotifica runs.
			leeParametros();
		    getActivity().setTitle("Ficha consumos");
		    getActivity().getMenuInflater().inflate(R.menu.ficha, menu);
			// Item 0 is the notifications entry from R.menu.ficha and is shown only when
			// TieneNotifica says so. The index-based getItem calls below require that resource to
			// contribute just that one item.
			menu.getItem(0).setVisible(false);

			if (TieneNotifica()) {
				// Si existen notificaciones
				menu.getItem(0).setVisible(true);
			}

			// Estadisticas
		    menu.add(0,1,0,"Estadisticas");
		    menu.getItem(1).setEnabled(true);
		   // Filtrado
		    menu.add(0,2,0,"Filtrado");
		    menu.getItem(2).setEnabled(true);
		    // Condiciones
			menu.add(0,3,0,"Condiciones");
			menu.getItem(3).setEnabled(true);

			myMenu =menu;

		    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 1 to 3 are the items added in onCreateOptionsMenu; the notifications item opens
		// FrmNotificaciones without the automatic flag and returns true, the others fall through
		// to the superclass.
		switch (item.getItemId()) {
		 
			case 1:
				consultaEstadisticas();
				break;
			case 2:
				consultaFiltrado();
				break;
			case 3:
				consultaCondiciones();
                break;
			case R.id.action_notificaciones:
				Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
				iNoti.putExtra("pcShURL",pcShURL);
				iNoti.putExtra("pcPantalla","FrmFicha");
				iNoti.putExtra("pcCliente",pcCli);
				iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
				iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
				iNoti.putExtra("piEjercicio", piShEjer);
				iNoti.putExtra("piDE", piDE);
				iNoti.putExtra("piAge", oAgente.getCodigo());
				iNoti.putExtra("plAutomati", false);

				ReturnNoti.launch(iNoti);

				return true;
			default:
				break;
		}
		 
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The dialog reads the database directly and reports the chosen filter through myListener.
	 */
	private void	consultaFiltrado(){
		DialogoAcotaFicha cdd=new DialogoAcotaFicha(getActivity(),myListener);
		// Fondo transparente para el diálogo
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.db=db;
		cdd.show();
	}
	/**
	 * Sends client, address, names, the DOS flag (true when the header's Dos is "1"), supplier and
	 * Pegar "0" to FrmEstadisticas.
	 */
	private void consultaEstadisticas(){

		try{
			Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
			Bundle b = new Bundle();
			b.putString("Cliente", pcCli);
			b.putInt("DE", piDE);
			b.putString("NomF", oPedidosCab.getNomFis());
			b.putString("NomC", oPedidosCab.getNomCom());
			boolean lDos;
			lDos= false;
			if (oPedidosCab.getDos().trim().equals("1")) {
				lDos = true;
			}
			b.putBoolean("DOS", lDos);
			b.putString("Pegar","0");
			b.putString("Prov", oPedidosCab.getProveedor());
			intent.putExtras(b);
			startActivity(intent);
		}
		catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same bundle as consultaEstadisticas, sent to FrmArtSinConsumir.
	 */
	private void consultaSinConsumir(){
		try{
			Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
			Bundle b = new Bundle();
			b.putString("Cliente", pcCli);
			b.putInt("DE", piDE);
			b.putString("NomF", oPedidosCab.getNomFis());
			b.putString("NomC", oPedidosCab.getNomCom());
			boolean lDos;
			lDos= false;
			if (oPedidosCab.getDos().trim().equals("1")) {
				lDos = true;
			}
			b.putBoolean("DOS", lDos);
			b.putString("Pegar","0");
			b.putString("Prov", oPedidosCab.getProveedor());
			intent.putExtras(b);
			startActivity(intent);

		}
		catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Send mode "2" sends the repartition route, any other mode the movement route.
     */
    private void consultaCondiciones() {
        try {
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente", pcCli);
            bundleC.putInt("DE", piDE);
            if (pcCliEnvio.trim().equals("2")) {
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            } else {
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }
            intentC.putExtras(bundleC);
            startActivity(intentC);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fixed rows have id 1 and scrolling rows id 2. A scrolling tap finds its tag and then reads
     * code and presentation from the fixed row with the same tag; a fixed tap reads them directly
     * from cells 0 and 1.
     */
    @Override
    public void onClick(View v) {
        String cTag = "";
        if (plSiDialog) {
            if (v.getId() == 2) {
                for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                    View row = tabLinScroll.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        break;
                    }
                }
                // The fixed row holds the code in cell 0 and the presentation in cell 1, so the
                // scan stops after cell 1.
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View row = tabLinFija.getChildAt(i);
                    if (row.getTag().toString().equals(cTag)) {
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View row = tabLinFija.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            // PintarVista highlights the tapped row and sets plSiDialog, which is cleared again
            // after this block.
            if (plSiDialog) {
                PintarVista();
            }
            // pcArt and pcPress are cleared after use so a later tap that matches no row does not
            // reopen the previous article.
            if (!pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                pcArt = "";
                pcPress = "";
            }
        }
        // Further taps are ignored until PintarVista runs again (after the dialog, a reload or
        // NoRepeArt); a refused negotiation or repeated article reopens the gate right away.
        plSiDialog = false;
        if (plNoNego) {
            plSiDialog = true;
            plNoNego = false;
        }
        if (plArtRepe) {
            plSiDialog = true;
            plArtRepe = false;
        }
    }

    /**
     * Mirrors the position to the other view; scrollTo to an unchanged position raises no new
     * callback, so the two views do not call each other forever.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == sc1)
            sc2.scrollTo(x, y);
        else if (scrollView == sc2)
            sc1.scrollTo(x, y);
    }

    /**
     * Adds dCan to the TmpFicha quantity of pcArt and pcPress, or inserts a row, and writes the
     * result into the "HOY" cell of the tapped row.
     */
    private void GrabaCantidad(float dCan) {
        boolean lExiste = false;
        int iUltimoID = 0;
        String cQ, cComm1;
        // The article is bound as a parameter while the presentation is concatenated, so pcPress
        // must be numeric text such as "001".
        Cursor c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" +
                " AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{String.valueOf(pcArt)});
        if (c.moveToFirst()) {
            lExiste = true;
        } else {
            lExiste = false;
        }
        c.close();
        if (lExiste) {
            // With plSumaAuto the amount added is the sum of every line of the document instead of
            // the line quantity.
            if (plSumaAuto) {
                dCan = SumaYaCan();
            }
            cQ = "UPDATE TmpFicha SET fdTmpFCan = fdTmpFCan + " + FloatToString(dCan, piDeciCan) +
                    " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(cQ, new Object[]{String.valueOf(pcArt)});
        } else {

            // The new row takes the current maximum index.
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);
            }
            d.close();

            cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES (" +
                    String.format(Locale.getDefault(), "%d", iUltimoID) + ",?," + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPress))
                    + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2)
                    + "," + FloatToString(dCan, piDeciCan) + ")";
            db.execSQL(cComm1, new Object[]{String.valueOf(pcArt)});
        }
        // Outside modify mode the cell shows the stored total; in modify mode it shows dCan as
        // passed in.
        if (!plFichaModifica) {
            Cursor c2 = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" +
                    " AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{String.valueOf(pcArt)});
            if (c2.moveToFirst()) {
                dCan = c2.getFloat(0);
            }
            c2.close();
        }
        int s = tabLinFija.getChildCount();
        for (int n = 0; n < s; n++) {
            // Row tags start at 1, so tag "4" is child index 3; column 3 is the "HOY" cell.
            if (n == (StringToInteger(pcFilaPulsada) - 1)) {
                TableRow row = (TableRow) tabLinFija.getChildAt(n);
                for (int j = 0; j < row.getChildCount(); j++) {
                    if (j == 3) {
                        TextView txtHoy = (TextView) row.getChildAt(j);

                        txtHoy.setText(fFormataCan(dCan, 4, piDeciCan));
                    }
                }
            }
        }
    }

    /**
     * Highlights the row whose tag equals pcFilaPulsada in both tables and repaints the rest; a
     * blank or null value gives 0, which matches no row because tags start at 1.
     */
    private void PintarVista() {
        int iFilaPulsada;
        int ic;
        plSiDialog = true;

        if (pcFilaPulsada == null || pcFilaPulsada.trim().equals("")) {
            iFilaPulsada = 0;
        } else {
            iFilaPulsada = Integer.valueOf(pcFilaPulsada);
        }
        for (int i = 0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);
            if (Integer.valueOf(row.getTag().toString()) == iFilaPulsada) {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    // Column 3 of the fixed table is the "HOY" cell and keeps its own background.
                    if (ic == 3) {
                        txtCell.setBackgroundResource(R.drawable.celda_hoy);
                    } else {
                        txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
        }
        String cAux;
        for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
            View row = tabLinScroll.getChildAt(i);
            // Tags were set as Integer in CargaCUERPO, so the cast holds.
            int iTag = (int) row.getTag();
            if (iTag == iFilaPulsada) {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    // Scrolling cell ic shows period column ic + 1, hence the offset into the
                    // expiry matrix.
                    cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) {
                        txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                    }
                    if (cAux.equals("2")) {
                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }

                }
            }
        }
    }

    /**
     * Order matters: the scrolling header fills pcDDMM, which the body needs to place quantities,
     * and the expiry marks and highlighting need the body's matrices. Each step runs only if the
     * previous one returned true.
     */
    private boolean CargaFicha() {
        boolean lRes;
        lRes = CargaCABFIJA();
        if (lRes) {
            lRes = CargaCABSCROLL();
            if (lRes) {
                lRes = CargaCUERPO();
                if (lRes) {
                    TestCaducados();
                    PintarVista();
                }
            }
        }
        return lRes;
    }

    /**
     * For each drawn row, scans period columns 1 to 25 for cells with a quantity. If the first
     * such cell is expired the whole row is marked "1"; if the first is clean and the second is
     * expired, that cell becomes "2" and later columns are cleared; marks on later cells are reset
     * to "0". Example: quantities in columns 2, 5 and 7 with a mark in 5: column 5 becomes "2" and
     * 6 to 25 become "0".
     */
    private void TestCaducados() {
        int k;
        int segundacolumna;
        boolean lPrimeraMarcada;
        boolean lSegundaMarcada;
        String c;
        for (int i = 1; i < piNumFila; i++) {
            int m = 0;
            segundacolumna = 0;
            lPrimeraMarcada = false;
            lSegundaMarcada = false;
            for (int j = 1; j < 26; j++) {
                c = pcMatrizCaducidadCant[i][j];
                if (!c.trim().equals("") && !c.trim().equals("0")) {
                    m++;
                    if (pcMatrizCaducidad[i][j].equals("1")) {
                        if (m == 1) {
                            lPrimeraMarcada = true;
                        }
                        if (m == 2) {
                            pcMatrizCaducidad[i][j] = "2";
                            segundacolumna = j + 1;
                            lSegundaMarcada = true;
                        }
                        if (m > 2) {
                            pcMatrizCaducidad[i][j] = "0";
                        }
                    }
                    if (lPrimeraMarcada || lSegundaMarcada) {
                        break;
                    }
                }
            }
            if (lPrimeraMarcada) {
                for (k = 1; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "1";
                }
            }
            if (lSegundaMarcada) {
                for (k = segundacolumna; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "0";
                }
            }
        }
    }

    /**
     * Empties all four tables before a reload so rows are not duplicated.
     */
    private void LimpiarFicha() {
        tabCabFija.removeAllViews();
        tabCabScroll.removeAllViews();
        tabLinFija.removeAllViews();
        tabLinScroll.removeAllViews();
    }

    /**
     * Fixed header: code, presentation and today's column use the narrow width, the description
     * the wide one.
     */
    private boolean CargaCABFIJA() {
        // display the top fixed table row
        boolean lRes = true;
        try {
            // Rows are centered and use the shared wrap-content parameters.
            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);

            row.addView(makeTableRowWithText("HF", 0, "Cod", tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Press", tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Articulo", tabLinFijaWidths[0], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS", 0, "HOY", tabLinFijaWidths[1], fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);
            tabCabFija.addView(row);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * One header cell per stored period, newest first, shown as DD/MM from the yyyymmdd date.
     */
    private boolean CargaCABSCROLL() {
        // display the top scrollable table row
        boolean lRes = true;
        int iNum = 1;
        String cPeriodo;
        String cPeriodo1;
        try {
            TableRow rows = new TableRow(getActivity());
            rows.setLayoutParams(wrapWrapTableRowParams);
            rows.setGravity(Gravity.CENTER);
            cPeriodo = "";
            String cQuery;
            String[] aArgs;
            if (plNotaE) {
                cQuery = "SELECT fcChacNDia FROM FICHACABN  WHERE FICHACABN.fcChacNCli = ?" +
                        "  AND FICHACABN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND FICHACABN.fcChacNProv = ?  ORDER BY FICHACABN.fcChacNDia DESC";
                aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                cQuery = "SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ?" +
                        " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " ORDER BY FichaCab.fcChacDia DESC";
                aArgs = new String[]{String.valueOf(pcCli)};
            }
            // With a supplier the periods come from FichaCabN, filtered by supplier as well as
            // client.
            Cursor rdr = db.rawQuery(cQuery, aArgs);
            if (rdr.moveToFirst()) {
                do {
                    cPeriodo = rdr.getString(0);
                    // From yyyymmdd, characters 6-7 are the day and 4-5 the month.
                    cPeriodo1 = cPeriodo.substring(6, 8) + "/" + cPeriodo.substring(4, 6);
                    rows.addView(makeTableRowWithText("HS", 0, cPeriodo1, tabLinFijaWidths[1], fixedHeaderHeight));
                    pcDDMM[iNum] = rdr.getString(0);
                    iNum = iNum + 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // Blank cells pad the header. Example: 3 periods leave iNum at 4, so cells 5 to 25 (21
            // cells) are added for 24 in total, matching the 24 body cells per row.
            for (int i = iNum + 1; i < 26; i++) {
                rows.addView(makeTableRowWithText("HS", 0, "", tabLinFijaWidths[1], fixedHeaderHeight));
                pcDDMM[iNum] = "";
            }
            rows.setBackgroundResource(R.drawable.celda_cabecera);
            rows.setPadding(2, 0, 0, 0);
            tabCabScroll.addView(rows);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /**
     * Builds one fixed and one scrolling row per distinct article and presentation, placing each
     * period quantity under its date column and recording quantities and expiry types in the
     * matrices.
     */
    private boolean CargaCUERPO() {
        int iBus =0;
        String cDDMM  = "";
        String cCaduca  = "";
        String cCan  = "";
        String cArt  = "";
        String cDes  = "";
        float dYaCan =0;
        boolean lYaExiste=false;
        int iPress=0;

        try {
            piNumFila = 1;
            TextView view;

            // The matrices are allocated once and reset to "0" on every load.
            if (pcMatrizCaducidad == null) {
                pcMatrizCaducidad = new String[piMaxCeldas][26];
            }
            if (pcMatrizCaducidadCant == null) {
                pcMatrizCaducidadCant = new String[piMaxCeldas][26];
            }
            for (int i=0;i< piMaxCeldas;i++) {
                for (int ii=0;ii<26;ii++) {
                    pcMatrizCaducidad[i][ii] ="0";
                    pcMatrizCaducidadCant[i][ii] ="0";
                }
            }

            // TmpFichArti records which article and presentation pairs already have a row, since
            // the grid query returns one row per period.
            db.execSQL("DELETE FROM TmpFichArti");

            TableRow trTotalFijo = new TableRow(getActivity());

            String cQuery;
            String[] aArgs;

                if (plNotaE) {
                    cQuery = "SELECT FICHAGREN.fcChagNCli, FICHAGREN.fiChagNDE, FICHAGREN.fcChagNDia,  FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress,"
                            + " FICHAGREN.fdChagNAC, "
                            + " Articulos.fcArtDes, Articulos.fcArtRes, FICHAGREN.fdChagNACD "
                            + " FROM FICHAGREN, Articulos "
                            + " WHERE FICHAGREN.fcChagNCli = ? "
                            + " AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                            + " AND FICHAGREN.fcChagNArt = Articulos.fcArtCodigo "
                            + " AND FICHAGREN.fiChagNPress = Articulos.fiArtPrese "
                            + " AND FICHAGREN.fcChagNProv = ?";
                    aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
                } else {
                    cQuery = "SELECT FichaGre.fcChagCli, FichaGre.fiChagDE, FichaGre.fcChagDia, "
                            + " FichaGre.fcChagArt, FichaGre.fiChagPress,FichaGre.fdChagAC, "
                            + " Articulos.fcArtDes, Articulos.fcArtRes, FichaGRE.fdChagACD "
                            + " FROM FichaGre, Articulos "
                            + " WHERE FichaGre.fcChagCli = ? "
                            + " AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                            + " AND FichaGre.fcChagArt = Articulos.fcArtCodigo "
                            + " AND FichaGre.fiChagPress = Articulos.fiArtPrese ";
                    aArgs = new String[]{String.valueOf(pcCli)};
                }
                // The filter clause is glued after the last WHERE condition, so it must begin with
                // its own AND; the order clause follows it.
                if (pcFiltro != null) {
                    cQuery += pcFiltro;
                }
                if (pcOrden == null) {
                    if (plNotaE) {
                        pcOrden = "ORDER BY FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress";
                    } else {
                        pcOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                    }
                }

            // pcOrden starts empty, so before the spinner's first selection the rows come in query
            // order.
            cQuery += pcOrden;

            Cursor cursorFicha = db.rawQuery(cQuery, aArgs);

            if (cursorFicha.moveToFirst()) {
                do {

                    // FIJO
                    cArt = cursorFicha.getString(3);
                    iPress = cursorFicha.getInt(4);
                    cDes = cursorFicha.getString(6);
                    lYaExiste = false;
                    String cQueryYA = "SELECT tmpFichArti.fiTmpA_Ind"
                            + " FROM TmpFichArti "
                            + " WHERE tmpFichArti.fcTmpAArt = ? "
                            + " AND tmpFichArti.fiTmpAPress = " + String.format(Locale.getDefault(), "%03d", iPress);

                    // The code is bound as a parameter; the three-digit presentation is a numeric
                    // literal.
                    Cursor cursorYA = db.rawQuery(cQueryYA, new String[]{cArt});
                    if (cursorYA.moveToFirst()) {
                        lYaExiste = true;
                    }
                    cursorYA.close();

                    if (!lYaExiste) {
                        // The new marker row takes the current maximum index.
                        int iUltimoID = 1;
                        cQueryYA = "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                        cursorYA = db.rawQuery(cQueryYA, null);
                        if (cursorYA.moveToFirst()) {
                            iUltimoID = cursorYA.getInt(0);
                            cursorYA.close();
                        }
                        String cComm1 = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress) VALUES "
                                + "(" + String.format(Locale.getDefault(), "%d", iUltimoID) + ","
                                + "?,"
                                + String.format(Locale.getDefault(), "%03d", iPress)  + ")";
                        db.execSQL(cComm1, new Object[]{cArt});

                        // Fixed half of the row: code, presentation, description and the "HOY"
                        // quantity.
                        TableRow tr = new TableRow(getActivity());
                        tr.setClickable(true);
                        tr.setOnClickListener(this);
                        // Ids 1 and 2 let onClick tell the tables apart; the shared tag links the
                        // two halves of a row.
                        tr.setId(1);
                        tr.setTag((piNumFila));
                        tr.setLayoutParams(wrapWrapTableRowParams);
                        tr.setGravity(Gravity.CENTER);
                        view = makeTableRowWithText("CF",0, cArt, scrollableColumnWidths[1], fixedRowHeight);
                        tr.addView(view);

                        view = makeTableRowWithText("CF",0, String.format(Locale.getDefault(), "%d", iPress), scrollableColumnWidths[1], fixedRowHeight);
                        tr.addView(view);

                        view = makeTableRowWithText("CF",0, cDes, scrollableColumnWidths[0], fixedRowHeight);
                        tr.addView(view);

                        // CantidadYA stores the document total of this article in TmpFicha; the
                        // query below reads it back, and zero is shown as an empty cell.
                        dYaCan = CantidadYA(cArt, iPress);

                        cCan ="";
                        Cursor cursorCan = db.rawQuery(
                                "SELECT fdTmpFCan "
                                + " FROM TmpFicha "
                                + " WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(), "%03d",iPress), new String[]{cArt});

                        if (cursorCan.moveToFirst()) {
                            dYaCan = cursorCan.getFloat(0);
                            cCan = "";
                            if (dYaCan !=0) {
                                cCan = fFormataCan(dYaCan, 4, piDeciCan);
                            }
                        }
                        cursorCan.close();

                        view = makeTableRowWithText("CS", 4, cCan, scrollableColumnWidths[1], fixedRowHeight);
                        tr.addView(view);

                        tr.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinFija.addView(tr);

                        // SCROLL
                        TableRow trScroll = new TableRow(getActivity());
                        trScroll.setClickable(true);
                        trScroll.setOnClickListener(this);
                        trScroll.setId(2);
                        trScroll.setTag((piNumFila));
                        trScroll.setLayoutParams(wrapWrapTableRowParams);
                        trScroll.setGravity(Gravity.CENTER);

                        // cADUCIDADES
                        for (iBus = 0; iBus < 26; iBus++) {
                            pcAC[iBus] = "";
                            pcACcad[iBus] = "0";
                        }

                        if (plNotaE) {
                            cQuery = "SELECT FICHAGREN.fcChagNDia, FICHAGREN.fdChagNAC, FICHAGREN.fcChagNTipCad, "
                                    + " FICHAGREN.fdChagNACD "
                                    + " FROM FICHAGREN "
                                    + " WHERE FICHAGREN.fcChagNCli = ? "
                                    + " AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                                    + " AND FICHAGREN.fcChagNArt = ? "
                                    + " AND FICHAGREN.fiChagNPress = " + String.format(Locale.getDefault(), "%03d", iPress) + " "
                                    + " ORDER BY FICHAGREN.fcChagNDia  DESC";
                        } else {
                            cQuery = "SELECT FichaGre.fcChagDia, FichaGre.fdChagAC, FichaGRE.fcChagTipCad, "
                                    + " FichaGRE.fdChagACD "
                                    + " FROM FichaGRE "
                                    + " WHERE FichaGre.fcChagCli = ? "
                                    + " AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                                    + " AND FichaGre.fcChagArt = ? "
                                    + " AND FichaGre.fiChagPress = " + String.format(Locale.getDefault(), "%03d", iPress) + " "
                                    + " ORDER BY FichaGre.fcChagDia  DESC";
                        }

                        // Each period's quantity is the sum of the AC and ACD columns; it goes to
                        // the column whose header date matches, and an expiry type other than "0"
                        // is stored in the matrix.
                        Cursor cursorCad = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli), cArt});
                        if (cursorCad.moveToFirst()) {

                            do {
                                cDDMM = cursorCad.getString(0);
                                cCaduca = cursorCad.getString(2);
                                // Quantities are formatted with four integer digits and the
                                // quantity decimals.
                                cCan = fFormataCan(cursorCad.getFloat(1) + cursorCad.getFloat(3), 4, piDeciCan);
                                for (iBus = 1; iBus < 26; iBus++) {
                                    if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                        pcAC[iBus] = cCan;
                                        pcACcad[iBus] = cCaduca;
                                        pcMatrizCaducidadCant[piNumFila][iBus]=cCan;
                                        if (!cCaduca.equals("0")) {
                                            pcMatrizCaducidad[piNumFila][iBus]=cCaduca;
                                        }
                                        break;
                                    }
                                }
                            } while (cursorCad.moveToNext());
                        }

                        cursorCad.close();

                        // 24 body cells per row, matching the header; a non-numeric expiry type
                        // makes Integer.valueOf throw and the whole load return false.
                        for (iBus = 1; iBus < 25; iBus++) {
                            if (pcAC[iBus].trim().equals("") ) {
                                trScroll.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[iBus]), "", scrollableColumnWidths[1], fixedHeaderHeight));
                            } else {
                                trScroll.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[iBus]), pcAC[iBus], scrollableColumnWidths[1], fixedHeaderHeight));
                            }
                        }

                        trScroll.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinScroll.addView(trScroll);
                        piNumFila++;

                        // At 350, the matrix limit, the cursor jumps to the last row so the loop
                        // ends after this one.
                        if (piNumFila == 350) {
                            cursorFicha.moveToLast();
                            Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                        }
                    }
                } while (cursorFicha.moveToNext());
            }
            cursorFicha.close();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * cTip selects the cell kind: HF fixed header, HS scrolling header, CF fixed cell, CS
     * scrolling cell. Text size depends on width, density and kind; width is the given percentage
     * of screen width, shifted by orientation and density. Example: portrait at density 3 and 1080
     * px, a CF cell at 11 % is 1080 × 11 / 100 = 118 px after integer division.
     */
    public TextView makeTableRowWithText(String cTip, int iPriCol, String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels) {
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);
        if (cTip.trim().equals("HF") || cTip.trim().equals("HS")) {
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }
        if (piPantawidth < 1000) {
            if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(9);
                    } else {
                        // A specific licence value from FrmStart selects a larger font on this
                        // screen class.
                        if (FrmStart.cshLicencia.trim().equals("CES")) {
                            recyclableTextView.setTextSize(15);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            } else {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(10);
                    } else {
                        recyclableTextView.setTextSize(12);
                    }
                }

            }
        } else {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("CF")) {
                        recyclableTextView.setTextSize(14);
                } else {
                    recyclableTextView.setTextSize(14);
                }
            } else {
                if (cTip.trim().equals("CF")) {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                } else {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            }
        }
        // Portrait: above density 2, fixed kinds get their exact share and scrolling ones two
        // points more; otherwise fixed kinds get ten points more. Landscape narrows them, by 5 and
        // 1 points above density 2 and by 10 and 2 otherwise, except on a 1024 by 600 density 1
        // screen.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // MODO RETRATO
            if (pfPantaDensity > 2) {

                // MODO RETRATO CON DENSIDAD > 2
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                }
            } else {

                // MODO RETRATO CON DENSIDAD <= 2
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth((((widthInPercentOfScreenWidth + 10) * piPantawidth) / 100));
                } else {
                    recyclableTextView.setWidth(((piPantawidth * widthInPercentOfScreenWidth) / 100));
                }
            }
        } else {
            // MODO HORIZONTAL
            if (pfPantaDensity > 2) {

                // MODO HORIZONTAL CON DENSIDAD > 2
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 5) * piPantawidth) / 100));
                } else {
                    recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 1) * piPantawidth) / 100));
                }
            } else {

                // MODO HORIZONTAL CON DENSIDAD <= 2
                if (piPantawidth == 1024 && piPantaheight == 600 && pfPantaDensity == 1) { // DENSIDAD 1
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                    } else {
                        if (cTip.trim().equals("HS")) {
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 1) * piPantawidth) / 100);
                        } else {
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                        }
                    }
                } else {
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 10) * piPantawidth) / 100));
                    } else {
                        recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 2) * piPantawidth) / 100));
                    }
                }
            }
        }
        // Height is in pixels and comes from fixedRowHeight or fixedHeaderHeight.
        recyclableTextView.setHeight(fixedHeightInPixels);

        // Scrolling kinds are right aligned for numbers; header kinds get the header background
        // and cell kinds the article background, before the overrides below.
        if (cTip.trim().equals("HS") || cTip.trim().equals("CS")) {
            recyclableTextView.setGravity(Gravity.RIGHT);
        }
        if (cTip.trim().equals("HS") || cTip.trim().equals("HF")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }
        if (cTip.trim().equals("CF") || cTip.trim().equals("CS") ) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }

        // Text that parses as a negative number turns the cell red; non-numeric text parses as 0
        // and is left alone.
        if (StringToFloat(text) < 0) {
            recyclableTextView.setBackgroundColor(Color.RED);
        }

        // Values 1 and 2 both select celda_articulocad and 4 selects celda_hoy; PintarVista
        // repaints scrolling cells later from the matrix.
        if (iPriCol == 1) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (iPriCol == 2) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (iPriCol == 4) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }
        return recyclableTextView;

    }


    /**
     * Looks for the document line of the article; if there is none, CargaTeleventa inserts a
     * prefilled one and it is looked up again. plAltaLinea records which case happened so a cancel
     * can remove the inserted line. Modify mode uses QueLineaModi.
     */
    private void CargaDatosArticulo(String cArti, String cPress) {
        int iLinea;
        if (!plFichaModifica) {
            try {
                if ((iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero, cArti, cPress)) != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    // Looked up again because CargaTeleventa may insert nothing, in which case no
                    // dialog opens.
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea!=0)
                        LineaArticulo(iLinea);
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        } else {
            try {
                if ((iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero, cArti, cPress)) != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea!=0)
                        LineaArticulo(iLinea);
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        }
    }

    private void LineaArticulo(int iLinea) {
        boolean lValido = true;
        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
                StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if (oPedidosLin != null) {
            // The presentation is padded to three digits for the lookup.
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo != null) {
                pcArt = oArticulo.getCodigo();
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                if (gestorART.TieneIMG(pcArt, pcPress)) {
                    plHayImg = true;
                }
                if (piTabNego != 0) {                                 // Valida si esta negociado
                    lValido = SiNegociado(pcArt, pcPress);
                }
                if (lValido) {
                    // ComprobarArt can block in a yes/no dialog and sets plArtRepe, which the next
                    // test reads.
                    if (!plFichaModifica)
                        ComprobarArt(oPedidosLin.getPed());
                    if (!plArtRepe)
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    else
                        NoRepeArt();
                } else {
                    AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                    // The flag reopens the tap gate on the next onClick.
                    plNoNego = true;
                }
            } else {
                AvisoChulo("Leyendo articulo pedido", "Objeto Artículo erróneo", "");
            }
        } else {
            AvisoChulo("Leyendo linea pedido", "Objeto Linea erróneo", "");
        }
    }

    /**
     * "Grabar" inserts the new line and reloads the whole grid; "ReGrabar" updates the line and
     * only its quantity cell; "Cancelar" deletes a line created for this tap. In every case TmpONE
     * is cleared, the objectives list is refreshed if it was opened, the dialog is dismissed and
     * pending notifications are reopened.
     */
    @Override
    public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
        plSumaAuto = false;
        // Hands orientation back to the user after the dialog.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        OcultaTeclado();
        if (arg.trim().equals("Grabar")) {
            NuevaLinea(oPedidosLin, lExceDto, lExcePre);
            LimpiarFicha();
            CargaFicha();
            GrabaParamShared();
        } else {
            if (arg.trim().equals("ReGrabar")) {
                if (RegrabaLinea(oPedidosLin)) {
                    pcArt = oPedidosLin.getArticulo();
                    pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
                    // lExceDto here decides whether the quantity added to the grid is the document
                    // total.
                    plSumaAuto = lExceDto;
                    GrabaCantidad(oPedidosLin.getCan());
                    PintarVista();
                }
            } else {
                if (arg.trim().equals("Cancelar")) {
                    if (plAltaLinea) {
                        // Only a line created for this tap is removed; an existing line keeps its
                        // values.
                        AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                    }
                    PintarVista();
                }
            }
        }
        Cancelar();
        // customDialog3 exists only if the objectives list was shown during this fragment's life.
        if (customDialog3 != null) {
            customDialog3.dismiss();
            if (!plYaAviso) {
                if (!pcModi.equals("1"))
                    llenalist();
            }
        }
        // ArtiDialogo was set by DialogoLin or DialogoLin2 before the dialog could answer.
        ArtiDialogo.dismiss();
        if (plContinuaWS) {
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
            iNoti.putExtra("pcShURL", pcShURL);
            iNoti.putExtra("pcPantalla", "FrmFicha2");
            iNoti.putExtra("pcCliente", pcCli);
            iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
            iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
            iNoti.putExtra("piEjercicio", piShEjer);
            iNoti.putExtra("piDE", piDE);
            iNoti.putExtra("piAge", oAgente.getCodigo());
            iNoti.putExtra("Lista_noti", Lista_OP);
            iNoti.putExtra("Lista_NT", Lista_NT);
            iNoti.putExtra("Lista_DN", Lista_DN);
            iNoti.putExtra("plAutomati", true);
            ReturnNoti.launch(iNoti);
        }
    }

    /**
     * Checks for an inactive article (blocking question), a client without CIF and unfinished
     * traced recharges; if all pass, fills every field the dialog reads and shows it, otherwise
     * handles it as a refusal. All fields must be set before show.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {
        boolean lContinua = true;
        if (oArticulo.getSituacion()==0) {    // Si el artículo esta de baja
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());  // Pregunta
            if (!plResul) {    // Si pulsa NO
                lContinua = false;
            }
        }
        if (oCliente.getCif().equals("") && (oCliente.getTipoCli()!=9)) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }
        // Any traced recharge whose lot quantities do not add up blocks new lines.
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }
        // Read before the check result so the dialog gets current reservation data.
        oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
        if (lContinua) {
            String cTienePrese = "0";
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = FrmFicha.this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;
            if (TienePrese(oArticulo.getCodigo()))
                cTienePrese = "1";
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
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.plPedImp = false;
            // Presentation padded to three digits for ArtiDat; the article's class list is passed
            // in search form.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {    // Lee los Articulos Dato
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;
            // This path passes no TmpONE row; DialogoLin2 passes the first one.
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
            // Character 30 of the agent's VAR string.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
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
            ArtiDialogo.pcAgeVar= oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";      // Por defecto debe ir no exclusivo
            // For a saved line, the previous unit, quantity, price, discount and recovery are
            // copied here and to the dialog so the stock update can reverse them.
            if (cModi.trim().equals("1")) {    // Linea ya grabada
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = iLin;
                ArtiDialogo.piSubLinea = iSubl;
                ArtiDialogo.plYaGrabada = true;
                if (cSRCD.trim().equals("1"))
                    ArtiDialogo.plSRCDLin = true;
                else
                    ArtiDialogo.plSRCDLin = false;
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
            } else {    // Nueva linea
                ArtiDialogo.pcModi = "0";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0.0F;
                ArtiDialogo.pdPreAntes = 0.0F;
                ArtiDialogo.pdDtoAntes = 0.0F;
                ArtiDialogo.pcRecuAntes = "";
            }
            ArtiDialogo.show(getFragmentManager(), "");
        } else {
            NoRepeArt();
            plArtRepe = true;
        }
    }

    /**
     * Updates an existing line with the dialog's values: recomputes residue group, container tares
     * and the merchandise discount, rewrites the row, replaces its lots from TmpONE and adjusts
     * stock. Returns false only when an exception occurs.
     */
    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        int iGrupoTR=0, iTipoTR=0;
        float dImpTR=0;
        float ldzzEnvAlmTar = (float) 0.0 ;
        float ldzzEnvBasTar = (float) 0.0 ;
        float ldzzEnvLogTar = (float) 0.0 ;
        float ldzzEnvComTar = (float) 0.0 ;
        float ldzzEnvCsmTar = (float) 0.0 ;
        float ldzzEnvPesTar = (float) 0.0 ;

        String lczzEnvAlmTav = "0" ;
        String lczzEnvBasTav = "0" ;
        String lczzEnvLogTav = "0" ;
        String lczzEnvComTav = "0" ;
        String lczzEnvCsmTav = "0" ;
        String lczzEnvPesTav = "0" ;



        boolean lOK = true;
        // Stays true unless the catch below runs.
        boolean lOKFinal = lOK;

        String cCommand;
        String cComm1 = "";
        String cComm2 = "";
        String cComm3 = "";

        String cComm4 = "";
        String cComm5 = "";

        String cCommTmp;
        Cursor rdrTmp;


        try {
            // Residue data apply when CAM character 8 is "0" or the header has both a residue type
            // and value other than "0"; otherwise group, type and amount stay 0.
            if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                //Grupos TR
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                } else {
                    iTipoTR=0;
                    dImpTR=0;
                }
            }


            // Container tares are looked up only for documents other than "Pedido" with containers
            // enabled; codes that are blank or "-1" keep tare 0 and flag "0".
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0"))
            {
                // DATOS DE ENVASES
                // Peso de Envase Almacén
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    // leeArtEnv fills oArtEnv, read only when it returns true.
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }

                // Peso de Envase Bases
                if (!oArticulo.getEBas().trim().equals("")) {
                    if (!oArticulo.getEBas().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }

                // Peso de Envase Logístico
                if (!oArticulo.getELog().trim().equals("")) {
                    if (!oArticulo.getELog().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }

                // Peso de Envase Comercial
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }

                // Peso de Consumo
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();


                        }
                    }
                }

                // Peso de Envase EPes
                if (!oArticulo.getEPes().trim().equals("")) {
                    if (!oArticulo.getEPes().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }


            }
            // Set unconditionally, so zeros replace any earlier tares when no lookup happened.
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


            // Descuentos y Ofertas Comerciales
            //  CÓDIGOS PROMOCIONALES PARA ENTRADAS DE MERCANCIA AUTOMATICOS (CAMPO PROM=4)
            // Cogio el valor del de la cabecera....
            if (!oGeneral.getcVar2().substring(6,7).trim().equals("0") && oPedidosCab.getdDtoMer()!=0 && oPedidosCab.getDos().trim().equals("0")) {
                if (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) {
                    if (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) {
                        if (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0")) {
                            // The merchandise discount applies only to lines against the
                            // document's direction: negative quantity on a sale "V", positive on
                            // any other type, with no discount, promotion or supplier. Example: a
                            // "V" line of -3 with header discount 5 gets "%" and 5; when cVar2
                            // character 6 is "2" it is also marked promotion 4.
                            if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan()<0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan()>0)) {
                                if (oPedidosLin.getDto()==0 && oPedidosLin.getProm()==0 && oPedidosCab.getProveedor().trim().equals("")) {
                                    oPedidosLin.setTDto("%");
                                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                                    oPedidosLin.setProm(0);
                                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                                        oPedidosLin.setProm(4);
                                    }
                                }
                            }
                        }
                    }
                }
            }





/// FIN NUEVOS DATOS A GRABAR...............
    // GRABAMOS LINEA.
            cComm1 = "SELECT fcArticulo FROM PedidosLin WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "'" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                    " AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "'" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",",".") +
                    " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) +
                    " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
            // Solo se regraba si la linea ya existe
            if (ExecuteScalar(cComm1) > 0) {
                // The key values are embedded as text: year as four digits, terminal as two and
                // number with six decimals and a point, so 123 becomes "123.000000". When no row
                // matches, nothing is written and the method still returns true.
                cComm1 = "UPDATE PedidosLin SET " +
                        "fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) +
                        ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) +
                        ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) +
                        ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) +
                        ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) +
                        ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) +
                        ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);
                String cDtoLin;
                // Amount discounts ("I") are passed the price decimals and percentages the
                // discount decimals; FloatToString writes six decimals either way.
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                } else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                cComm2 = ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?" +
                        ", fdDto = " + cDtoLin +
                        ", fcDtoPP = ?" +
                        ", fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) +
                        ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGrupoTR)+
                        ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR)+
                        ", fdITR = " + FloatToString(dImpTR, 6)+
                        ", fcEsEnv = ?" +
                        ", fcDep = ?" +
                        ", fcFia = ?" +
                        ", fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);


                cComm3 = ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) +
                        ", fcRet = ?" +
                        ", fcCoE = ?" +
                        ", fcCoECla = ?" +
                        ", fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip());

                cComm4 = ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) +
                        ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) +
                        ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?" +
                        ", fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) +
                        ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) +
                        ", fcCoELab = ?" +
                        " , fcOfe = ?" +
                        ", fcOfeCla = ?" +
                        ", fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) +
                        ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) +
                        ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) +
                        ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) +
                        ", fcOfeTipRES = ?" +
                        ", fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) +
                        ", fcOfeLabel = ?" +
                        ", fcPrE = ?" +
                        ", fcPrECla = ?" +
                        ", fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) +
                        ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) +
                        ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) +
                        ", fcTrz = ?" +
                        ", fcRecu = ?" +
                        ", fcForNum = ?" +
                        ", fcInci = ?" +
                        ", fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) +
                        ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) +
                        ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        ",fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '" + "0" + "'" +
                        " , fcPrEApliFra = ?" +
                        ", fcDesc1 = ?" +
                        ", fcClasesART = ?" +
                        ",  fcClaveAP = ?" +
                        " , fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +

                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +
                        ", fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ?" +
                        " , fcDepoExc = ?" + " ";

                cComm5 = " WHERE PedidosLin.fcPed = ?" +
                        " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                        " AND PedidosLin.fcSer = ?" +
                        " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",",".") +
                        " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) +
                        " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

                // The four parts carry 30 placeholders bound positionally by aArgs; fcPrERefeEsta
                // appears twice and is bound twice, and the last two values are the key's order
                // and series. Adding a column means inserting its value at the matching position.
                cCommand = cComm1 + cComm2 + cComm3 + cComm4 + cComm5;
                Object[] aArgs = new Object[] {
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()
                };
                db.execSQL(cCommand, aArgs);
                lOKFinal=true;
            }


            // Lots are rewritten only when article, general setting and line all use traceability.
            if ((oArticulo.getTrz().trim().equals("1")) && !pcTipoTRZ.trim().equals("0") && (oPedidosLin.getTrz().trim().equals("1"))) {
                //LOTE EXISTENTE
                if (oPedidosCab.getDocDoc().trim().equals("Pedido") || oArticulo.getCodigo().trim().equals("***") ) {
                    //nada
                } else {
                    // A blank order key selects the WW lot tables, otherwise the regular ones, as
                    // in ActuExiUnLoteTRZ.
                    if (pcShPedido.trim().equals("")) {
                        gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(),oGeneral.getDeciCan());
                    } else {
                        gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(),oGeneral.getDeciCan());
                    }
                }
                // Existing lots of the line are removed before the new ones are written.
                gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());

                cCommTmp ="SELECT * FROM TmpONE ORDER BY fiONE_ind";
                rdrTmp = db.rawQuery(cCommTmp, null);
                // The do-while runs once even on an empty TmpONE; the flag keeps that pass from
                // inserting.
                boolean cursorVacio=false;
                if (!rdrTmp.moveToFirst())	{
                    cursorVacio=true;
                }
                do {
                    if (!cursorVacio) {
                        cComm1 = "INSERT INTO PedLinTRZ(" +
                                "fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                        // TmpONE columns: 4 lot, 5 to 8 the dates, 11 quantity, 12 units. Each lot
                        // gets a new id and the next lot number of the document.
                        cComm2 = String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.siguienteID()) + ",?," +
                                String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," +
                                String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," +
                                String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," +
                                String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + "," +
                                String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," +
                                String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," +
                                String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum())) + "," +
                                FloatToString(rdrTmp.getInt(12), 0) + "," + //UND
                                FloatToString(0, 4) + "," + //SIN
                                FloatToString(rdrTmp.getFloat(11), piDeciCan) + "," +//CANTIDAD
                                "?," +//LOTE
                                "?," +
                                "?," +
                                "?," +
                                "?)";
                        cCommand = cComm1 + cComm2;
                        db.execSQL(cCommand, new Object[] {
                                oPedidosLin.getPed(),
                                oPedidosLin.getSer(),
                                MdShared.LPAD(rdrTmp.getString(4).trim(),20),
                                rdrTmp.getString(5),
                                rdrTmp.getString(6),
                                rdrTmp.getString(7),
                                rdrTmp.getString(8)
                        });

                        // Print order and per-lot stock are recorded only for documents other than
                        // "Pedido".
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());


                            ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdrTmp.getFloat(11),rdrTmp.getInt(12),oPedidosLin.getRecu(),0,0,"R", rdrTmp.getString(4), rdrTmp.getString(5), rdrTmp.getString(6), rdrTmp.getString(7), rdrTmp.getString(8));

                        }
                    }
                } while (rdrTmp.moveToNext());
                rdrTmp.close();
                // TmpONE is emptied after the lots are copied.
                db.delete("TmpONE",null,null);
            }

            // Stock is not touched for "Pedido" documents.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {

                // Linea de televenta: sin cantidades anteriores
                if (oPedidosLin.getTeleventa().trim().equals("1")){
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(),0,0,"R");
                } else {
                        // Other lines pass the values captured before editing, so stock moves by
                        // the difference.
                        ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(),pdCanAntes,piUndAntes,pcRecuAntes);
                }

            }

        } catch (Exception ex) {
            AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
            lOKFinal=false;
        }

        return lOKFinal;
    }



    /**
     * Used by GrabaCantidad when plSumaAuto is set; the key comes from oPedidosLin, so that line
     * must belong to the current document. Errors return 0 after a blocking dialog.
     */
    private float SumaYaCan() {
        // Suma la cantidad de todas las lineas del documento

        Cursor rdr;
        float ldRes;

        ldRes = 0;

        try {
            String cQuery = "SELECT fdCan FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d",oPedidosLin.getEje()) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d",oPedidosLin.getCen()) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",",".");
            rdr = db.rawQuery(cQuery, new String[] { String.valueOf(oPedidosLin.getPed()), String.valueOf(oPedidosLin.getSer()) });
            if (rdr.moveToFirst()) {
                do {
                    ldRes = ldRes + rdr.getFloat(0);

                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception ex) {
            ldRes = 0;
            AvisoYN("ERROR (Ficha SUMAYACAN)", ex.getMessage(), getActivity());
        }
        return ldRes;

    }

    /**
     * Inserts a new document line from the dialog's object: residue data, container tares, forced
     * VAT and merchandise discount, then the row, its lots and stock, and audit records for an
     * exceeded discount or price. Returns false when the next line number is over 999 or on any
     * exception.
     */
    private boolean NuevaLinea(PedidosLin oPedido, boolean lExceDto, boolean lExcePre)
    {
        StringBuilder cComando;
        StringBuilder cADN;

        float dImpTR = 0;
        int iTipoTR = 0;
        int iGrupoTR = 0;

        float dzzEnvAlmTar = 0;
        float dzzEnvBasTar = 0;
        float dzzEnvLogTar = 0;
        float dzzEnvComTar = 0;
        float dzzEnvCsmTar = 0;
        float dzzEnvPesTar = 0;

        String czzEnvAlmTaV = "0";
        String czzEnvBasTaV = "0";
        String czzEnvLogTaV = "0";
        String czzEnvComTaV = "0";
        String czzEnvCsmTaV = "0";
        String czzEnvPesTaV = "0";

        String cClaseART;

        try {

            // Deposito de Fianza
            if (oAgente.getCAM().substring(8,9).trim().equals("0")
                    || ((!oPedidosCab.getTipoTR().trim().equals("0")) && (!oPedidosCab.getTR().trim().equals("0"))))
            {
                iGrupoTR = oPedido.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

                if(oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                }
            }

            // "Pedido" documents skip containers, print order, lot stock and stock updates.
            boolean lSinInflacion = oPedidosCab.getDocDoc().trim().equals("Pedido");

            // Deposito de Envases
            if ((!lSinInflacion) && (!oGeneral.getEnvases().trim().equals("0")))
            {
                // Envase en ALMACEN
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm())))
                    {
                        dzzEnvAlmTar = oArtEnv.getTara();
                        czzEnvAlmTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase Base
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas())))
                    {
                        dzzEnvBasTar = oArtEnv.getTara();
                        czzEnvBasTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase Logístico
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog())))
                    {
                        dzzEnvLogTar = oArtEnv.getTara();
                        czzEnvLogTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase Comercial
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom())))
                    {
                        dzzEnvComTar = oArtEnv.getTara();
                        czzEnvComTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase de Consumo
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm())))
                    {
                        dzzEnvCsmTar = oArtEnv.getTara();
                        czzEnvCsmTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase de Pesón
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes())))
                    {
                        dzzEnvPesTar = oArtEnv.getTara();
                        czzEnvPesTaV = oArtEnv.getVArTara();
                    }
                }
            }

            oPedido.setEnvAlmTar(dzzEnvAlmTar);
            oPedido.setEnvBasTar(dzzEnvBasTar);
            oPedido.setEnvLogTar(dzzEnvLogTar);
            oPedido.setEnvComTar(dzzEnvComTar);
            oPedido.setEnvCsmTar(dzzEnvCsmTar);
            oPedido.setEnvPesTar(dzzEnvPesTar);

            oPedido.setEnvAlmTaV(czzEnvAlmTaV);
            oPedido.setEnvBasTaV(czzEnvBasTaV);
            oPedido.setEnvLogTaV(czzEnvLogTaV);
            oPedido.setEnvComTaV(czzEnvComTaV);
            oPedido.setEnvCsmTaV(czzEnvCsmTaV);
            oPedido.setEnvPesTaV(czzEnvPesTaV);

            // Almacenamos las clases del artículo
            cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(oPedido.getArticulo(), oPedido.getPress()));

            String cClaveAG = oPedido.getFcClaveAP();

            // Miramos el siguiente nº de linea libre
            int iLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

            // Cleared when the document has no free line number left.
            boolean lOk = true;
            if(iLinea > 999) {
                AvisoChulo("", "Máximo numero de lineas ya grabadas", "");
                lOk = false;
            }

            if (lOk)
            {
                int iTipIva = oArticulo.getTiva();
                String cTexTip = oArticulo.getcTipoIva();

                // Viene el IVA, retencion y recargo modificado, sino lo evaluamos
                if (piTivCli != -1)
                {
                    // A forced VAT type replaces the article's with a 40-character text of the
                    // two-digit type followed by "100000"; type 3 gives "03100000" plus spaces.
                    iTipIva = piTivCli;
                    cTexTip = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", iTipIva) + "100000", 40);
                }

                // Vemos si ponemos el descuento de mercancía
                boolean lVar2_6 = oGeneral.getcVar2().substring(6, 7).trim().equals("0");
                if(!lVar2_6)
                {
                    if ((oPedidosCab.getdDtoMer() != 0) && (oPedidosCab.getDos().trim().equals("0")))
                    {
                        // Solo a articulos sin ofertas ni precios especiales
                        if( (oPedido.getOfeCla().trim().equals("")   || oPedido.getOfe().trim().equals("0")) && (
                            (oPedido.getPrECla().trim().equals("")   || oPedido.getPrE().trim().equals("0")) &&
                            (oPedido.getCoECla().trim().equals("")   || oPedido.getCoE().trim().equals("0"))
                            ))
                        {
                            // La cantidad de la línea debe ir en el sentido del tipo de documento
                            boolean xLineaRec;

                            if(oPedidosCab.getTipoDoc().trim().equals("V"))
                                xLineaRec = oPedido.getCan() < 0;
                            else
                                xLineaRec = oPedido.getCan() > 0;

                            if(xLineaRec)
                            {
                                // Comprobamos que no tenga ya asignado un descuento ni sea promocional
                                if ((oPedido.getDto() == 0) && (oPedido.getProm() == 0))
                                {
                                    if ((oPedidosCab.getProveedor().trim().equals("")))
                                    {
                                        oPedido.setTDto("%");
                                        oPedido.setDto(oPedidosCab.getdDtoMer());
                                        oPedido.setProm(0);

                                        if (oGeneral.getcVar2().substring(6,7).trim().equals("2"))
                                            oPedido.setProm(4);
                                    }
                                }
                            }
                        }
                    }
                }

                // Montamos en comando
                cComando = new StringBuilder("INSERT INTO PedidosLin" +
                        "(" +
                        "fiPedLin_Ind, " +

                        "fcPed , " +
                        "fiEje , " +
                        "fcSer , " +
                        "fiCen , " +
                        "fiTer , " +
                        "fdNum , " +

                        "fiLinea , " +
                        "fiSubLinea , " +

                        "fcArticulo , " +
                        "fiPress , " +
                        "fcSiPress , " +

                        "fcSiDOS , " +
                        "fcDesc , " +
                        "fiTIVA , " +
                        "fcTipArt , " +
                        "fiSecc , " +
                        "fiDiv , " +
                        "fiFam , " +
                        "fiSf , " +
                        "fiGru , " +
                        "fiFab ," +
                        "fiMar , " +

                        "fcSiUnd , " +
                        "fiMedi , " +
                        "fdMulti , " +
                        "fdUCom , " +
                        "fdULog , " +
                        "fdULoB , " +
                        "fdCalB ," +
                        "fdUAlm , " +
                        "fiUnd , " +

                        "fdCANAlm , " +
                        "fdCANBas , " +
                        "fdCANLog , " +
                        "fdCANCom , " +
                        "fdCANCsm , " +
                        "fdCan ," +

                        // Envases
                        "fcEnvAlmCod , " +
                        "fiEnvAlmPrs , " +
                        "fdEnvAlmTar , " +
                        "fcEnvAlmTaV , " +
                        "fdEnvAlmCan ," +

                        "fcEnvBasCod , " +
                        "fiEnvBasPrs , " +
                        "fdEnvBasTar , " +
                        "fcEnvBasTaV , " +
                        "fdEnvBasCan ," +

                        "fcEnvLogCod , " +
                        "fiEnvLogPrs , " +
                        "fdEnvLogTar , " +
                        "fcEnvLogTaV , " +
                        "fdEnvLogCan ," +

                        "fcEnvComCod , " +
                        "fiEnvComPrs , " +
                        "fdEnvComTar , " +
                        "fcEnvComTaV , " +
                        "fdEnvComCan ," +

                        "fcEnvCsmCod , " +
                        "fiEnvCsmPrs , " +
                        "fdEnvCsmTar , " +
                        "fcEnvCsmTaV , " +
                        "fdEnvCsmCan ," +

                        "fcEnvPesCod , " +
                        "fiEnvPesPrs , " +
                        "fdEnvPesTar , " +
                        "fcEnvPesTaV , " +
                        "fdEnvPesCan ," +

                        "fdTara , " +

                        "fdPrecio , " +
                        "fcTDto , " +
                        "fdDto , " +
                        "fcDtoPP , " +

                        "fdIPV , " +
                        "fiGTR ," +
                        "fiTR , " +
                        "fdITR , " +

                        "fcEsEnv , " +
                        "fcDep , " +

                        "fcFia , " +
                        "fdFia , " +

                        "fdPesAlm ," +
                        "fdPesLog , " +
                        "fdPesCom , " +
                        "fdPesCsm , " +

                        "fdVolAlm , " +
                        "fdVolLog , " +
                        "fdVolCom , " +
                        "fdVolCsm ," +

                        "fiProm , " +
                        "fcRet , " +

                        // Campos de Ofertas
                        "fcCoE , " +
                        "fcCoECla , " +
                        "fiCoETip , " +
                        "fdCoEVal , " +
                        "fiCoEApli ," +
                        "fdCoEPreRES , " +
                        "fcCoETipRES , " +
                        "fdCoEDtoRES , " +
                        "fdCoEPreAJU , " +
                        "fcCoELab , " +

                        "fcOfe ," +
                        "fcOfeCla , " +
                        "fiOfeTip , " +
                        "fdOfeValor , " +
                        "fdOfeAdi , " +
                        "fiOfeApli , " +
                        "fdOfePreRES ," +
                        "fcOfeTipRES , " +
                        "fdOfeDtoRES , " +
                        "fcOfeLabel , " +

                        "fcPrE , " +
                        "fcPrECla , " +
                        "fiPrETipo , " +
                        "fdPrEVal , " +
                        "fdPrEAdi , " +
                        "fcTrz , " +
                        "fcRecu , " +
                        "fcForNum , " +
                        "fdPrTarifa , " +

                        "fcInci , " +
                        "fcUltVta , " +
                        "fdUndCan , " +
                        "fdUndTol , " +
                        "fdTamU , " +
                        "fdTamC ," +

                        "fdPrAju , " +
                        "fcTeleventa , " +
                        "fcClaveLP , " +

                        "fcQuinL, " +
                        "fcHRL, " +
                        "fcSubv , " +
                        "fcGesAC , " +

                        "fdImpu1 , " +
                        "fdImpu2 , " +
                        "fdImpu3 , " +
                        "fdImpu4 , " +
                        "fdImpu5 , " +
                        "fdImpu6" +

                        ", fcDesc1" +
                        ", fcPrEApliFra" +
                        ", fcPelTipoIva" +

                        ", fcClasesART" +
                        ", fcClaveAP" +
                        ", fdPrEExterna" +
                        ", fcPrERefeEsta" +
                        ", fiReserva" +
                        ", fcProvision" +
                        ", fcDepoExc" +

                        ") VALUES (");

                // Column list and VALUES must stay in step: numbers are written into the text,
                // strings become placeholders added to lArgs in the same order.
                List<Object> lArgs = new ArrayList<>();

                // A fresh id from gestorPEDLIN.siguienteID; the line number goes as three digits
                // and the sub-line as 0.
                cComando.append(String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()));
                cComando.append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getPed()));
                cComando.append(String.format(Locale.getDefault(), "%04d" , oPedido.getEje())) .append(",?,");
                lArgs.add(String.valueOf(oPedido.getSer()));
                cComando.append(String.format(Locale.getDefault(), "%d" , oPedido.getCen())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d" , oPedido.getTer())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%f" , oPedido.getNum()).replace(",", ".")).append(",");

                cComando.append(String.format(Locale.getDefault(), "%03d" , iLinea))    .append(",");
                cComando.append(String.format(Locale.getDefault(), "%d" , 0))           .append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getArticulo()));
                cComando.append(oPedido.getPress()).append(",?,?,?,");
                lArgs.add(String.valueOf(oPedido.getSiPress()));
                lArgs.add(String.valueOf(oPedido.getSiDOS()));
                lArgs.add(String.valueOf(oPedido.getDesc()));
                cComando.append(String.format(Locale.getDefault(), "%d", iTipIva)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getTipArt()));

                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getSecc())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getDiv())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getFam())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getSf())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getGru())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getFab())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getMar())).append(",?,");
                lArgs.add(String.valueOf(oPedido.getSiUnd()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getMedi())).append(",");
                cComando.append(FloatToString(oPedido.getMulti(), 2)).append(",");
                cComando.append(FloatToString(oPedido.getUCom(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getULog(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getULoB(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getCalB(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getUAlm(), 2)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getUnd())).append(",");

                cComando.append(FloatToString(oPedido.getCANAlm(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANBas(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANLog(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANCom(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANCsm(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCan(), piDeciCan)).append(",");

                // Envases
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvAlmCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvAlmPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvAlmTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvAlmTaV()));
                cComando.append(FloatToString(oPedido.getEnvAlmCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvBasCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvBasPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvBasTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvBasTaV()));
                cComando.append(FloatToString(oPedido.getEnvBasCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvLogCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvLogPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvLogTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvLogTaV()));
                cComando.append(FloatToString(oPedido.getEnvLogCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvComCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvComPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvComTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvComTaV()));
                cComando.append(FloatToString(oPedido.getEnvComCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvCsmCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvCsmPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvCsmTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvCsmTaV()));
                cComando.append(FloatToString(oPedido.getEnvCsmCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvPesCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvPesPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvPesTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvPesTaV()));
                cComando.append(FloatToString(oPedido.getEnvPesCan(), piDeciCan)).append(",");

                cComando.append(FloatToString(oPedido.getTara(), piDeciCan)).append(",");

                cComando.append(FloatToString(oPedido.getPrecio(), piDeciPre)).append(",");
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getTDto()));

                if(oPedido.getTDto().trim().equals("I"))
                    cComando.append(FloatToString(oPedido.getDto(), piDeciPre)).append(",");
                else
                    cComando.append(FloatToString(oPedido.getDto(), piDeciDto)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getDtoPP()));

                cComando.append(FloatToString(oPedido.getIPV(), 6)).append(","); // DEC-6
                cComando.append(String.format(Locale.getDefault(), "%d", iGrupoTR)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", iTipoTR)).append(",");
                cComando.append(FloatToString(dImpTR, 6)).append(","); // DEC-6

                cComando.append("?,?,?,");
                lArgs.add(String.valueOf(oPedido.getEsEnv()));
                lArgs.add(String.valueOf(oPedido.getDep()));
                lArgs.add(String.valueOf(oPedido.getFia()));
                cComando.append(FloatToString(oPedido.getFianza(),  2)).append(","); // DEC-2

                cComando.append(FloatToString(oPedido.getPesAlm(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getPesLog(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getPesCom(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getPesCsm(),  3)).append(","); // DEC-3

                cComando.append(FloatToString(oPedido.getVolAlm(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getVolLog(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getVolCom(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getVolCsm(),  3)).append(","); // DEC-3

                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getProm())).append(",");
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getRet()));

                // Campos de Ofertas
                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getCoE()));
                lArgs.add(String.valueOf(oPedido.getCoECla()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getCoETip())).append(",");
                cComando.append(FloatToString(oPedido.getCoEVal(), 3)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getCoEApli())).append(",");
                cComando.append(FloatToString(oPedido.getCoEPreRES(), 3)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getCoETipRES()));
                cComando.append(FloatToString(oPedido.getCoEDtoRES(), 3)).append(",");
                cComando.append(FloatToString(oPedido.getCoEPreAJU(), 3)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getCoELab()));

                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getOfe()));
                lArgs.add(String.valueOf(oPedido.getOfeCla()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getOfeTip())).append(",");
                cComando.append(FloatToString(oPedido.getOfeValor(), 3)).append(",");
                cComando.append(FloatToString(oPedido.getOfeAdi(), 3)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getOfeApli())).append(",");
                cComando.append(FloatToString(oPedido.getOfePreRES(), 3)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getOfeTipRES()));
                cComando.append(FloatToString(oPedido.getOfeDtoRES(), 3)).append(",?,?,?,");
                lArgs.add(String.valueOf(oPedido.getOfeLabel()));
                lArgs.add(String.valueOf(oPedido.getPrE()));
                lArgs.add(String.valueOf(oPedido.getPrECla()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getPrETipo())).append(",");
                cComando.append(FloatToString(oPedido.getPrEVal(), 3)).append(",");
                cComando.append(FloatToString(oPedido.getPrEAdi(), 3)).append(",?,?,?,");
                lArgs.add(String.valueOf(oPedido.getTrz()));
                lArgs.add(String.valueOf(oPedido.getRecu()));
                lArgs.add(String.valueOf(oPedido.getForNum()));
                cComando.append(FloatToString(oPedido.getPrTarifa(), piDeciPre)).append(",");

                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getInci()));
                lArgs.add(String.valueOf(oPedido.getUltVta()));
                cComando.append(FloatToString(oPedido.getUndCan(), 4)).append(","); // DEC-4
                cComando.append(FloatToString(oPedido.getUndTol(), 4)).append(","); // DEC-4
                cComando.append(FloatToString(oPedido.getTamU() , 6)).append(","); // DEC-6
                cComando.append(FloatToString(oPedido.getTamC() , 6)).append(","); // DEC-6

                cComando.append(FloatToString(oPedido.getPrAju(), piDeciPre)).append(",");
                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getTeleventa()));
                lArgs.add(String.valueOf(oPedido.getClaveLP()));

                // Fixed empty or zero values for columns this screen does not fill, from fcQuinL
                // through fdImpu6 and fcDesc1.
                cComando.append("'', ");
                cComando.append("'', ");
                cComando.append("'', ");
                cComando.append("'', ");
                cComando.append("0.0, 0.0, 0.0, 0.0, 0.0, 0.0,");
                cComando.append("'',");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getcPrEApliFra()));
                // Asignación de tipo de iva en parámetro
                cComando.append("?, ");
                lArgs.add(String.valueOf(cTexTip));
                cComando.append("?,");
                lArgs.add(String.valueOf(cClaseART));
                cComando.append("?, ");
                lArgs.add(String.valueOf(cClaveAG));

                cComando.append(MdShared.floatToString(oPedido.getdPrEExterna(), 5)).append(", ");
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getcPrERefeEsta()));
                cComando.append("?, ");
                lArgs.add(String.valueOf(oPedido.getiReserva()));
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getcProvision()));
                cComando.append("?)");
                lArgs.add(String.valueOf(oPedido.getcExclusivo()));

                // A single execSQL writes the row; an error goes to the catch and returns false
                // with a message.
                db.execSQL(cComando.toString(), lArgs.toArray());

                // Aggregamos Trazabilidad como próxima linea
                if (oArticulo.getTrz().trim().equals("1"))
                {
                    if ((!pcTipoTRZ.trim().equals("0")) && (oPedido.getTrz().trim().equals("1")))
                    {
                        // Recorremos los lotes guardados en TmpONE
                        cComando = new StringBuilder("SELECT * FROM TmpONE ORDER BY fiONE_ind");
                        Cursor rdr = db.rawQuery(cComando.toString(), null);

                        // The loop ends when moveToNext fails; an empty TmpONE writes no lots but
                        // is still cleared.
                        if (rdr.moveToFirst())
                        {
                            while (true)
                            {
                                cComando = new StringBuilder("INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, " +
                                        "fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, " +
                                        "fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab" +
                                        ") VALUES (");

                                List<Object> lArgsTRZ = new ArrayList<>();

                                // Each lot takes a new id and the next lot number of the document.
                                cComando.append(String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.siguienteID()));
                                cComando.append(",");

                                // Siguiente número de lote libre de la línea
                                int iLineaTRZ = gestorPEDLINTRZ.LineaNEXT(oPedido.getPed(), oPedido.getEje(), oPedido.getSer(),
                                        oPedido.getCen(), oPedido.getTer(), oPedido.getNum());

                                cComando.append("?,");
                                lArgsTRZ.add(String.valueOf(oPedido.getPed()));
                                cComando.append(String.format(Locale.getDefault(), "%04d" , oPedido.getEje())).append(",?,");
                                lArgsTRZ.add(String.valueOf(oPedido.getSer()));
                                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getCen())).append(",");
                                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getTer())).append(",");
                                cComando.append(String.format(Locale.getDefault(), "%f", oPedido.getNum()).replace(",", ".")).append(",");

                                cComando.append(String.format(Locale.getDefault(), "%03d", iLinea)).append(",");
                                cComando.append(String.format(Locale.getDefault(), "%d", 0)).append(",");
                                cComando.append(String.format(Locale.getDefault(), "%d", iLineaTRZ)).append(",");

                                cComando.append(FloatToString(rdr.getInt(12), 0)).append(",");
                                cComando.append(FloatToString(0, 4)).append(",");
                                cComando.append(FloatToString(rdr.getFloat(11), piDeciCan)).append(",");

                                cComando.append("?,?,?,?,?)");
                                lArgsTRZ.add(String.valueOf(MdShared.LoteBD(rdr.getString(4).trim(), 20)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(5)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(6)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(7)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(8)));

                                db.execSQL(cComando.toString(), lArgsTRZ.toArray());

                                // Grabamos el Articulo en el fichero imprimir para el listado de Ordenes de preparación
                                // Solo si el documento no es un pedido
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                                {
                                    // Print order and per-lot stock only for documents other than
                                    // "Pedido".
                                    GrabaOrdenImp(oPedido.getPed(), oPedido.getEje(), oPedido.getSer(), oPedido.getCen(), oPedido.getTer(),
                                            oPedido.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());

                                    ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdr.getFloat(11), rdr.getInt(12), oPedido.getRecu(),
                                            0, 0, "R", rdr.getString(4) , rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
                                }

                                // Pasamos de linea
                                if (!rdr.moveToNext()) break;
                            }
                        }

                        rdr.close();

                        // Vaciamos los lotes guardados en TmpONE
                        db.delete("TmpONE", null ,null);
                    }
                }

                // Actualizamos existencias si el documento no es un pedido
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedido.getCan(), oPedido.getUnd(), oPedido.getRecu(),0,0,"R");
                }

                // Audit 979 records an exceeded discount and 978 a price exception; the message
                // holds line, article, quantity, price and discount. With GPS enabled and a
                // location available, the GPS audit table is used.
                if (lExceDto)
                    {
                        // Avisamos que el descuento ha sido superado
                        cADN = new StringBuilder("Lin:" + String.format(Locale.getDefault(), "%03d" , iLinea) +
                                " Art:" + oPedido.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedido.getPress()) +
                                " Can:" + MdShared.fFormataVer(oPedido.getCan(), piDeciCan).trim() +
                                " Pre:" + MdShared.fFormataVer(oPedido.getPrecio(),piDeciPre).trim() +
                                " Dto:" + MdShared.fFormataVer(oPedido.getDto(), piDeciDto).trim());

                        // Padded to 40 and cut when longer, so the text is exactly 40 characters.
                        cADN = new StringBuilder(MdShared.RPAD(cADN.toString(),40));

                        if(cADN.length() > 40) cADN = new StringBuilder(cADN.substring(0,40));

                        ServGPS = null;

                        if (plshServicioGPS)
                            ServGPS = new ServicioGPS(FrmFicha.this.getActivity());

                        // Without a location the plain audit is written instead.
                        if (ServGPS != null && ServGPS.canGetLocation())
                        {
                            gestorAUDIGPS.Graba( 979,
                                    oPedidosCab.getCliente(), oPedidosCab.getDE(),
                                    piXXRuta, piXXOrden,
                                    pcShPedido, pcShSerie, piShCentro,StringToInteger(pcShEmisor), pdShNumero,
                                    oPedidosCab.getAge(), 0, cADN.toString(), ServGPS.getLatitude(), ServGPS.getLongitude());
                        }
                        else
                        {
                            gestorAUDI.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(), 0, cADN.toString());
                        }

                        // GPS listening is stopped after each audit.
                        if(ServGPS != null) ServGPS.stopUsingGPS();
                    }

                    if (lExcePre)
                    {
                        // Auditamos la excepción de precio de la línea
                        cADN = new StringBuilder("Lin:" + String.format(Locale.getDefault(), "%03d" , iLinea) +
                                " Art:" + oPedido.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedido.getPress()) +
                                " Can:" + MdShared.fFormataVer(oPedido.getCan(), piDeciCan).trim() +
                                " Pre:" + MdShared.fFormataVer(oPedido.getPrecio(),piDeciPre).trim() +
                                " Dto:" + MdShared.fFormataVer(oPedido.getDto(), piDeciDto).trim());

                        cADN = new StringBuilder(MdShared.RPAD(cADN.toString(),40));

                        if(cADN.length() > 40) cADN = new StringBuilder(cADN.substring(0,40));

                        // The GPS service from the discount block is reused when present.
                        if(ServGPS == null)
                        {
                            if (plshServicioGPS)
                                ServGPS = new ServicioGPS(FrmFicha.this.getActivity());
                        }

                        if (ServGPS != null && ServGPS.canGetLocation())
                        {
                            gestorAUDIGPS.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(),
                                    piXXRuta, piXXOrden,
                                    pcShPedido, pcShSerie, piShCentro,StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(),
                                    0, cADN.toString(), ServGPS.getLatitude(), ServGPS.getLongitude());
                        }
                        else
                        {
                            gestorAUDI.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(), 0, cADN.toString());
                        }

                        if(ServGPS != null) ServGPS.stopUsingGPS();
                    }

            }
            else
                lOk = false;

            // True after a successful insert, including lots and stock.
            return lOk;
        }
        catch(Exception ex)
        {
            AvisoChulo("ERROR (NuevaLinea)", ex.getMessage(),"");
            return false;
        }
    }

    /**
     * Hides the keyboard both through the window state and for the view that has focus.
     */
    public void OcultaTeclado(){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View cur_focus = getActivity().getCurrentFocus();
		if (cur_focus!=null)
		    imm.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }

	/**
	 * Any failure shows a toast and returns false, and onCreateView then stops loading.
	 */
	public boolean AbrirBD() {
        try{
			myBDAdapter = new GestorBD(getActivity());
	        db = myBDAdapter.getWritableDatabase();
	        return true;
        }catch (Exception e){
        	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        	return false;
        }
	}

	/**
	 * Every gestor shares db; an exception stops here and leaves the remaining ones null.
	 */
	private void CargaGestores(){
		try{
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
			gestorTR=new GestorResiduos(db);
			gestorAUDI=new GestorAuditoria(db);
			gestorAUDIGPS=new GestorAuditoriaGPS(db);
			gestorORDRUT=new GestorOrdRutas(db);
			gestorALMA = new GestorAlmacen(db);
			gestorALMATRZ = new GestorAlmacenTRZ(db);
			gestorALMAWW = new GestorAlmaWW(db);
			gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
			gestorONE = new GestorTmpONE(db);
			gestorARTDAT = new GestorArtiDat(db);
			gestorRENTA = new GestorRenta(db);
		}catch(Exception e){
			Toast.makeText(getActivity(), ""+e, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the "parametros" preferences: company, delegation, GPS flag, licence, the
	 * objectives-accepted flag, modify mode and web-service flag, and builds the service address
	 * from host, port and service name.
	 */
	public void leeParametros() {
		// ---- leemos las sharedpreferences ---- //
		SharedPreferences prefe=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShEmpresa=prefe.getString("empresa", "");
		pcshDelegacion=prefe.getString("delegacion", "0");
		plshServicioGPS=prefe.getBoolean("sdGPS", false);
		pcShLicencia=prefe.getString("licencia", "");
		plYaAviso=prefe.getBoolean("avisoficha", false);
		plFichaModifica=prefe.getBoolean("ModFicha", false);
		pcShURL="http://"+prefe.getString("externa", "")+":"+prefe.getString("puertoWS","")+prefe.getString("nombreWS", "/wsa/wsa1");
		plTieneWS=prefe.getBoolean("tieneWS", false);
	}
	
	/**
	 * Also caches the decimals used when writing quantities, discounts and prices.
	 */
	private boolean CargaGenerales(){
		try{
			// A null result also ends in the catch, because the getters below throw.
			oGeneral=gestorGEN.leeGeneral();
			piDeciCan=oGeneral.getDeciCan();
			piDeciDto=oGeneral.getDeciDto();
			piDeciPre=oGeneral.getDeciPre();
			return true;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean CargaAgente(){
		try {
			// The agent code comes from the general settings, so CargaGenerales must run first.
			oAgente=gestorAGE.leeAgente(oGeneral.getAge());
			return oAgente!=null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private void CargaTabRenta(){
		try {
			// Without the table oTabRenta stays null.
			if (gestorRENTA.HayTabla()){
				oTabRenta=gestorRENTA.leeTabRenta();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean CargaCliente(){
		try{
			// The address number is passed without padding here.
			oCliente=gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d",piDE));
			return oCliente!=null;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private void CargaClasesCLI(){
		pcClasesCLI=gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
	}
	
	private boolean leePedido(String cpedido, int iejer,String cserie, int icentro, int iemisor, float dnumero){
		try {
			// The six key parts come from the static fields filled by newInstance.
			oPedidosCab= gestorPEDCAB.leePedido(cpedido, iejer, cserie,
			icentro, iemisor, dnumero);
			return oPedidosCab!=null;
	} catch (Exception e) {
			Toast.makeText(getActivity(), "" + e.getMessage(),
			Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean leeArt(String cCodigo, String cDE){
		try{
			oArticulo=gestorART.leeArt(cCodigo, cDE, true);
			return oArticulo!=null;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Returns the number of rows, not a column value, so callers use it as an existence test; -1
	 * on an error while reading.
	 */
	public int ExecuteScalar(String cQuery){
		int iNum=0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
				} while (cursor.moveToNext());
			}
			cursor.close();
			return iNum;
		}catch (Exception e){
			cursor.close();
			return -1;
		}
	}

	/**
	 * Closes the database and finishes the host activity with RESULT_OK.
	 */
	private void Salida(){
		if(db!=null){
        	db.close();
        }
        myBDAdapter.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
	}
	
	/**
	 * The code is padded to 10 characters before the lookup.
	 */
	private boolean TienePrese(String cCodigo){
		String pcCodi=MdShared.LPAD(cCodigo, 10);
		return gestorART.TienePrese(pcCodi);
		
	}

	/**
	 * Formats a quantity for the grid: the integer part is rendered right-aligned in seven
	 * characters and cut to iDigEntero through the MdShared padding helpers; the fraction is
	 * rendered with five decimals and truncated, not rounded, to iDigDecimal digits, joined with a
	 * comma. Example fraction: 0.126 renders as "0.12600", so two decimals give "12". Negative
	 * values get a leading minus after trimming.
	 */
	private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal){
		float dEntero=0;
		float dDecimal=0;
		String cEntero="";
		String cDecimal="";
		String cDecimal1="";
		String cResul="";
		boolean lNeg=false;

		if (dValor<0){
			lNeg=true;
			dValor=0-dValor;
		}
		int iEntero=dValor.intValue();
		cEntero= MdShared.LPAD(MdShared.RPAD(
				String.format(Locale.getDefault(),"%7d", iEntero),
				7).substring(0, iDigEntero).trim(), iDigEntero);
		dEntero=iEntero;
		dDecimal=dValor-dEntero;
		cDecimal=String.format(Locale.getDefault(),"%.5f", dDecimal);
		// substring(2) skips the leading "0" and the one-character separator, whichever the locale
		// uses.
		cDecimal1=MdShared.RPAD(cDecimal.substring(2, cDecimal.length()),5).substring(0,iDigDecimal);
		if (iDigDecimal==0){
			cResul=cEntero;
		}else{
			cResul=cEntero +"," + cDecimal1;
		}
		if (lNeg){
			cResul="-"+cResul.trim();
		}
		return cResul;
	}
	
	/**
	 * Accepts only whole numbers; "1,0" becomes "1.0" and fails, returning 0. A null argument is
	 * not caught and throws.
	 */
	private int StringToInteger(String cValor){
		try{
			int iRes=Integer.parseInt(cValor.trim().replace(",","."));
			return iRes;
		}catch (NumberFormatException e){
			return 0;
		}
	}

	/**
	 * A comma becomes a point, so "12,5" gives 12.5; unparsable text gives 0.
	 */
	private float StringToFloat(String cValor){
		try{
			float iRes=Float.parseFloat(cValor.trim().replace(",","."));
			return iRes;
		}catch (NumberFormatException e){
			return 0;
			}
		}

	/**
	 * The result has six decimals with a point whatever iDeci holds, so 3.5 becomes "3.500000",
	 * which SQLite reads as a number.
	 */
	private String FloatToString(float dValor, int iDeci) {
		String rc=String.format(Locale.getDefault(),"%f",dValor);
		return rc.replace(",", ".");
	}

	/**
	 * One-button informative dialog that does not block; each call replaces customDialog.
	 */
	public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2){
		customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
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


	/**
	 * Lists unmet objectives and notices. Tapping an article outside modify mode opens it as a new
	 * line after existence, negotiation and duplicate checks; "Aceptar" saves "avisoficha" so the
	 * list is not shown again.
	 */
	public void dialogoAviso(String cTitu, String cMensaje, String cMensaje2, ArtListAdapter adap) {

		customDialog3 = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog3.setCancelable(false);
		customDialog3.setContentView(R.layout.dialgo_avisofi);

		TextView tvTitu = (TextView) customDialog3.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);

		TextView tvMensa = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);

		TextView tvMensa2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		ListView lvobje= (ListView)


				customDialog3.findViewById(R.id.listView1);
		lvobje.setAdapter(adap);

       TextView tvSize= (TextView)customDialog3.findViewById(R.id.textView2);
			tvSize.setText("("+piSize+")");
        LinearLayout lyreferencias=(LinearLayout)customDialog3.findViewById(R.id.lyreferencias);
         // The reference block is hidden when there are no unmet objectives.
         if(piSize==0){
			lyreferencias.setVisibility(View.GONE);
		}
        LinearLayout lybtAcep = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtAcep.setVisibility(View.VISIBLE);

		lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
			{
				boolean lValido=true;
				// Code and presentation come from the adapter of the clicked list.
				ArtListAdapter artlis= (ArtListAdapter)parent.getAdapter();
				String cArt=artlis.getCodigo(position);

				String cPress = String.valueOf(artlis.getPress(position));
				if (!cArt.trim().equals("") && !cPress.trim().equals("")){

					if(!plFichaModifica) {

						if (gestorART.Existe(cArt, cPress)) {
							if (piTabNego != 0) {
								lValido = SiNegociado(cArt, cPress);
							}
							if (lValido) {
								ComprobarArt(pcShPedido);
								if (!plArtRepe) {
                                    DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));
								} else {
									NoRepeArt();
								}
							} else {
								AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
								plNoNego = true;
							}
						} else {
							AvisoChulo("", "Articulo no existe", "");
						}
					}
					}

			}


		});

		Button btAceptar = (Button) customDialog3.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the preference and the field are set, so the list is skipped now and on
				// later visits.
				siAvisoShared(true);
				plYaAviso=true;
				customDialog3.dismiss();
			}
		});
		customDialog3.show();

	}

	private void siAvisoShared(boolean lSiAviso){
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the dialog closes.
		prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
	}

	/**
	 * cDE is the three-digit presentation.
	 */
	private boolean leeArtDat(String cCodigo, String cDE){
		try{
			oArtiDat=gestorARTDAT.leer(cCodigo, cDE);
			return oArtiDat!=null;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Only lines flagged as telesales ("1") are deleted; the document lines are then renumbered.
	 */
	private void AnulaLineaTeleventa(int iLin, int iSub){
		try{
			if(oPedidosLin.getTeleventa().trim().equals("1")){
				gestorPEDLIN.QuitaLin(pcShPedido,iLin, iSub, oPedidosLin.getEje(), oPedidosLin.getSer(),
						oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
				// Renumbering closes the gap left by the removed line.
				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());

			}
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/*
	 * <p>FrmFicha. </p>
	 * Clase principal de muestra de ficha de pedido a cliente
	 */
	//endregion

	//region utilidades de pedidos


	private void CargaTeleventa(String cArti, String cPress)
	{
		// Inserts a prefilled line for the article from the client's sales stats (NEstCli with a
		// supplier, EstCli otherwise) joined to the article, with a price from the tariff or the
		// last sale, containers, residues and sizes. The line is marked telesales "1" and recovery
		// "R". Nothing is inserted when the client has no stats row for the article.
		int	iUnd,
			iLinea = 0,
			iGrupoTR,
			iTipoTR,
			iTipoIva,
			iMedida, iPress, iPressYa = 0;

		String	cQuery,
				cDes,
				cTienePrese,
				cSiEnvase,
				cConsuAge="",
				cConsuAB="",
				cLinTrz="0",
				cCommand, cComm1, cComm2, cComm3, cComm4,
				cFecU="",
				cFecU1="",
				cTipoPre="",
				cTipoIva="", cClaseART="", cClaveAG="";

		char  cSep= ',';

		float dTarifa=0,
				dPrec=0,
				dCan,
				dCanAlm,
				dCanAlm1,
				dCanBas,
				dCanLog,
				dCanCom,
				dCanCsm,
				dImpPV,
				dImpTR,
				ldzzEnvAlmTar=0,
				ldzzEnvBasTar=0,
				ldzzEnvLogTar=0,
				ldzzEnvComTar=0,
				ldzzEnvCsmTar=0,
				ldzzEnvPesTar=0,
				ldzzEnvAlmCan=0,
				ldzzEnvBasCan=0,
				ldzzEnvLogCan=0,
				ldzzEnvComCan=0,
				ldzzEnvCsmCan=0,
				ldzzEnvPesCan=0;

		String lczzEnvAlmTav="0",
				lczzEnvBasTav="0",
				lczzEnvLogTav="0",
				lczzEnvComTav="0",
				lczzEnvCsmTav="0",
				lczzEnvPesTav="0",
				cPreERefe="";

		float dPreEPorc = 0;

		String cArtiYa="", cArtiBase="";
		Cursor rdr;
		boolean lGraba=false, lYaleido=false;

		// cArtiBase keeps the code as passed; it is used for the negotiated check, the class list
		// and the inserted code.
		cArtiBase= cArti;

		try
		{
			iPress= StringToInteger(cPress);

			//================================================================
			// Si la tabla de precios es diferente a ninguna
			// debiéramos revisar en NECli su TabNego
			//================================================================
			if (pcProvNota.equals(""))
			{
				// The negotiated table is recomputed as in onCreateView.
				piTabNego = oCliente.getTabNego();
			}
			else
			{//si está vinculado
				if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d", oCliente.getDE()))!=0 )
				{
					piTabNego = gestorNECli.TabNego(pcProvNota,oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()));
				}
			}

			// Character 24 of the agent WS string: "1" prices from the client's last sale,
			// anything else from the tariff.
			cTipoPre=oAgente.getcVarWS().substring(24,25);

			//===============================================
            //Consulta de articulos para localizar info de EstCli
			// o NECLi o NEEstCli
			//===============================================
			if (!pcProvNota.trim().equals(""))
            { //ESTADOS POR PROVEEDOR (NEEstcli)
               //Obtener campos del articulo
                   //MAESTRO

                if (oAgente.getVAR().substring(3,4).trim().equals("1"))
                    cConsuAge= " AND NEstCli.fiNEstAge = " +String.format(Locale.getDefault(),"%d", oGeneral.getAge());

                // The Dos filter keeps stats of the same kind as the order, "1" when the header's
                // Dos is "1" and "0" otherwise; with VAR character 3 "1" only this agent's rows
                // are read.
                cConsuAB=" AND NEstCli.fcNEstDos = '0' ";

                if (oPedidosCab.getDos().trim().equals("1"))
                    cConsuAB=" AND NEstCli.fcNEstDos = '1' ";


                cQuery= "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, "
                        + "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, "
                        + "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
                        + "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, "
                        + "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
                        + "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, "
                        + "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
                        + "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, "
                        + "Articulos.fdArtPV, Articulos.fiArtGruTR, "
                        + "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                        + "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, "
                        + "Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "
                        + "Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, "
                        + "Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
                        + "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, "
                        + "Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "

                        + "FROM NEstcli, Articulos WHERE NEstCli.fcNEstCli = '"
                        + String.valueOf(oPedidosCab.getCliente()).replace("'", "''") + "' AND NEstCli.fiNEstDE = "
                        + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND NEstCli.fcNEstProv = '"+pcProvNota.replace("'", "''")+"' "
                        + " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese "
                        + " AND Articulos.fcArtCodigo = '" + String.valueOf(cArti).replace("'", "''") + "' AND Articulos.fiArtPrese = " + iPress +
                        " " + cConsuAge + cConsuAB ;

            }
            else
            {
				//LECTURA ESTCLI
				//ESTADOS SIN PROVEEDOR (EStCli)

				if (oAgente.getVAR().substring(3, 4).trim().equals("1"))
					cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());

				cConsuAB=" AND EstCli.fcEstDos = '0' ";

				if (oPedidosCab.getDos().trim().equals("1"))
					cConsuAB=" AND EstCli.fcEstDos = '1' ";


				cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, "
						+ "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, "
						+ "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
						+ "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, "
						+ "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
						+ "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, "
						+ "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
						+ "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, "
						+ "Articulos.fdArtPV, Articulos.fiArtGruTR, "
						+ "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
						+ "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, "
						+ "Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "
						+ "Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, "
						+ "Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
						+ "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, "
						+ "Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "

						+ "FROM Estcli, Articulos WHERE fcEstCli = '"
						+ String.valueOf(oPedidosCab.getCliente()).replace("'", "''") + "' AND EstCli.fiEstDE = "
						+ String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE())
						+ " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese "
						+ " AND Articulos.fcArtCodigo = '" + String.valueOf(cArti).replace("'", "''") + "' AND Articulos.fiArtPrese = " + iPress +
						" " + cConsuAge + cConsuAB ;
			}

			// Columns used below: 0-1 article and presentation, 2 last price, 3 last date, 4-10
			// last units and quantities, 11 article type, 12-17 tariffs 1 to 6, 18 description, 19
			// short name, 20 measure, 21-38 code, presentation and quantity of six containers, 39
			// sale price, 40 residue group, 41-43 sizes, 44 DOS, 45 VAT, 46-52 hierarchy, 53 units
			// flag, 54-58 unit factors, 59-61 Dtopp, SwD and Fi, 62-69 weights and volumes, 70-71
			// PesAp and Tol, 72 VAT text.
			rdr = db.rawQuery(cQuery, null); //Select
			//Y lee el resto de campos
			if (rdr.moveToFirst())
			{
				do {
					iTipoIva = rdr.getInt(45);
					cTipoIva = rdr.getString(72);

					lYaleido = false;
					// Repeated rows for the same article and presentation are skipped.
					if (cArtiYa.trim().equals(rdr.getString(0).trim()) ) {
						if (iPressYa == rdr.getInt(1)) lYaleido = true;
					}

					if (lYaleido) {
						//No pillo nada
					}else
					{
						cArtiYa = rdr.getString(0);
						iPressYa = rdr.getInt(1);

						lGraba=true;

						// A failed negotiated check only skips the price block; the line is still
						// inserted, with tariff and price keeping their earlier values (zero for
						// the first row).
						if (piTabNego != 0) {
							if (!SiNegociado(cArtiBase, String.format(Locale.getDefault(), "%03d", iPress)))
								lGraba = false;
						}


						if (lGraba) {

							//============================================================================================
							// Si se trata de un envase extraemos en este caso los precios de los campos de tarifa
							// independientemente de a que tarifa este el cliente, el conocimiento de que un artículo
							// es tipo envase hara desestimar la tarifa del cliente y tomar la que tenga por defecto
							// si así lo eligió el cliente en el paréntesis de tener tarifa única
							//============================================================================================

							if  (rdr.getString(11).trim().equals("4"))
							{
								// Type "4" articles take the order's tariff column, except tariff
								// 1 when SRCD character 3 is "1", and never the last-sale price.
								// Example: tariff 3 reads column 14, fdArtTar3.
								if (!oAgente.getSRCD().substring(3,4).trim().equals("1"))
								{
									if (oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12);
								}

								if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13);
								if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14);
								if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15);
								if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16);
								if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17);
								dPrec = dTarifa;

							}
							else
							{
								//============================================================================================
								// No es un envase se selecciona la tarifa correspondiente
								//============================================================================================
								if (oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12);
								if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13);
								if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14);
								if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15);
								if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16);
								if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17);

								// With last-sale pricing, a zero last price falls back to the
								// tariff.
								if (!cTipoPre.trim().equals("1"))
								{
									dPrec = dTarifa;
								}
								else
								{
									dPrec = rdr.getFloat(2);
									if (dPrec == 0) dPrec = dTarifa;
								}
							}

						}

						cTienePrese = "0";
						//==================================================================================
						// Si encontró un objeto presentacional la combinación artículo presentación suponemos que
						// tendrá presentación (puede no tenerla)
						//==================================================================================

						if (TienePrese(cArti))
							cTienePrese = "1";

						// NomArt "1" uses the short name, falling back to the description when it
						// is blank.
						if (oAgente.getNomArt().trim().equals("1"))
							cDes = rdr.getString(19);
						else
							cDes = rdr.getString(18);

						if (cDes.trim().equals("")) cDes = rdr.getString(18);


						//==============================================================
						//Medida
						if (MdShared.isNumerico(rdr.getString(20), 0))
							iMedida = Integer.parseInt(rdr.getString(20).trim());
						else
							iMedida = 6;

						//============================================
						//Se devuelve el tamaño consumo
						//============================================

						fxTamC(rdr.getString(11), rdr.getFloat(41), rdr.getFloat(42), rdr.getFloat(43));

						//=======================================================================
						// Recuperamos los envases aunque no sean significativos para el TPV
						//=======================================================================

						if (oAgente.getSRCD().substring(3,4).trim().equals("1"))
						{
							// Container tares are read only with SRCD character 3 "1", a document
							// other than "Pedido" and containers enabled.
							if(!oPedidosCab.getDocDoc().trim().equals("Pedido")){
								if(oGeneral.getEnvases().trim().equals("0") == false){
									//ConteCod
									//fcArtEAlm
									if ((!rdr.getString(21).trim().equals("")) && (!rdr.getString(21).trim().equals("-1")) && (leeArtEnv(rdr.getString(21), String.format(Locale.getDefault(), "%03d", rdr.getInt(22)))))
									{ ldzzEnvAlmTar = oArtEnv.getTara();lczzEnvAlmTav=oArtEnv.getVArTara();}

									//ConteCod
									//fcArtEBas
									if ((!rdr.getString(24).trim().equals("")) && (!rdr.getString(24).trim().equals("-1")) && (leeArtEnv(rdr.getString(24), String.format(Locale.getDefault(), "%03d", rdr.getInt(25)))))
									{ ldzzEnvBasTar = oArtEnv.getTara();lczzEnvBasTav=oArtEnv.getVArTara();}

									//ConteCod
									//fcArtELog
									if ((!rdr.getString(27).trim().equals("")) && (!rdr.getString(27).trim().equals("-1")) && (leeArtEnv(rdr.getString(27), String.format(Locale.getDefault(), "%03d", rdr.getInt(28)))))
									{ ldzzEnvLogTar = oArtEnv.getTara();lczzEnvLogTav = oArtEnv.getVArTara();}

									//ConteCod
									//fcArtECom
									if ((!rdr.getString(30).trim().equals("")) && (!rdr.getString(30).trim().equals("-1")) && (leeArtEnv(rdr.getString(30), String.format(Locale.getDefault(), "%03d", rdr.getInt(31)))))
									{ ldzzEnvComTar = oArtEnv.getTara();lczzEnvComTav = oArtEnv.getVArTara();}

									//ConteCod
									//fcArtECsm
									if ((!rdr.getString(33).trim().equals("")) && (!rdr.getString(33).trim().equals("-1")) && (leeArtEnv(rdr.getString(33), String.format(Locale.getDefault(), "%03d", rdr.getInt(34)))))
									{ ldzzEnvCsmTar = oArtEnv.getTara();lczzEnvCsmTav = oArtEnv.getVArTara();}

									//ConteCod
									//fcArtEPes
									if ((!rdr.getString(36).trim().equals("")) && (!rdr.getString(36).trim().equals("-1")) && (leeArtEnv(rdr.getString(36), String.format(Locale.getDefault(), "%03d", rdr.getInt(37)))))
									{ldzzEnvPesTar = oArtEnv.getTara();lczzEnvPesTav = oArtEnv.getVArTara();
									}
								}
							}
							// Container quantities of zero or less become 1.
							ldzzEnvAlmCan = rdr.getFloat(23);
							ldzzEnvBasCan = rdr.getFloat(26);
							ldzzEnvLogCan = rdr.getFloat(29);
							ldzzEnvComCan= rdr.getFloat(32);
							ldzzEnvCsmCan = rdr.getFloat(35);
							ldzzEnvPesCan = rdr.getFloat(38);

							if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
							if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
							if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
							if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
							if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
							if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
						}

						//============================================================
						//Se obtienen datos de precio de venta.
						//============================================================
						if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
							dImpPV = 0;
						else
							dImpPV = rdr.getFloat(39);

						//============================================================
						//Se obtienen tasas de residuos
						//============================================================

						if ((oAgente.getCAM().substring(8,9).trim().equals("0") == false) && ((oPedidosCab.getTipoTR().trim().equals("0")) || (oPedidosCab.getTR().trim().equals("0"))))
						{
							// Residues are cleared when CAM character 8 is not "0" and the header
							// lacks a residue type or value, the complement of the rule in
							// NuevaLinea.
							iTipoTR = 0;
							dImpTR = 0;
							iGrupoTR = 0;
						}
						else
						{
							iGrupoTR = rdr.getInt(40);
							oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

							if (oResiduos != null) {
								iTipoTR = StringToInteger(oResiduos.getTipo());
								dImpTR = oResiduos.getImporte();
							} else
							{
								iTipoTR = 0;
								dImpTR = 0;
							}
						}

						// Type "4" marks the line as a container.
						cSiEnvase = "0";

						if  (rdr.getString(11).trim().equals("4"))
							cSiEnvase = "1";

						//Se formatea la fecha
						cFecU= rdr.getString(3);
						// The last sale date goes from yyyymmdd to dd/mm/yyyy text.
						cFecU1= cFecU.substring(6, 8) + "/" +	cFecU.substring(4, 6) + "/" + cFecU.substring(0, 4);

						//=========================================================
						//Si se usa unidad preferente, usamos su información adicional.
						//Si no, vaciamos los campos.
						//=========================================================

						if (oAgente.getSRCD().substring(2, 3).trim().equals("1"))
						{
							// With preferred units (SRCD character 2 "1") the last sale's units
							// and quantities prefill the line; otherwise they start at zero.
							iUnd = rdr.getInt(4);
							dCanAlm = rdr.getFloat(5);
							dCanBas = rdr.getFloat(6);
							dCanLog = rdr.getFloat(7);
							dCanCom = rdr.getFloat(8);
							dCanCsm = rdr.getFloat(9);
							dCan = rdr.getFloat(10);

							dCanAlm1= dCanAlm;
						}
						else
						{
							iUnd = 0;
							dCanAlm = 0;
							dCanBas = 0;
							dCanLog = 0;
							dCanCom = 0;
							dCanCsm = 0;
							dCan = 0;

							dCanAlm1= dCanAlm;
						}

						// The line number is taken again for each inserted row.
						iLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

						if (iLinea < 999)
						{
							if (piTivCli != -1)
							{
								iTipoIva = piTivCli;
								// Same forced VAT text as in NuevaLinea.
								cTipoIva=String.format(Locale.getDefault(), "%02d", iTipoIva) + "100000";
								cTipoIva=MdShared.RPAD (cTipoIva,40);
							}

							cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(cArtiBase, iPress));
							cClaveAG = "";

							// The id is taken before the insert; each row gets a new one.
							int id = gestorPEDLIN.siguienteID();

							// Every value is written as literal text; codes and descriptions have
							// single quotes doubled, the rest are numbers or values copied from
							// the tables.
							cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , " +
									"fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
									"fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
									"fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
									" fdCANCom , fdCANCsm , fdCan ," +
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
									"fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , " +
									"fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , " +
									"fdUndCan , fdUndTol , fdTamU , fdTamC ," +
									"fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , " +
									"fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
									"fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc" +
									") VALUES (";


							// cSep is a comma; turning it into a point inside the number keeps the
							// decimal separator out of the value list.
							cComm2 = "" +
									String.format(Locale.getDefault(), "%d", id) + "," +
									"'" + pcShPedido + "'," +
									String.format(Locale.getDefault(), "%04d", piShEjer) +  "," +
									"'" + pcShSerie + "'," +
									String.format(Locale.getDefault(), "%d", piShCentro) +  cSep +
									String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + cSep +
									String.format(Locale.getDefault(), "%f", pdShNumero).replace(cSep, '.')  + cSep +
									String.format(Locale.getDefault(), "%03d", iLinea) +  cSep +
									String.format(Locale.getDefault(), "%d", 0) +  "," +
									"'" + String.valueOf(cArtiBase).replace("'", "''") + "'," +
									iPress +  "," +
									"'" + cTienePrese + "'," +
									"'" + rdr.getString(44) + "'," +
									"'"	+ cDes.replace("'", "''") +  "'," +
									String.format(Locale.getDefault(), "%d", iTipoIva)  + "," +
									"'" + rdr.getString(11) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(46)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(47)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(48)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(49)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(50)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(51)) +  "," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(52)) +  "," +
									"'" + rdr.getString(53) + "'," +
									String.format(Locale.getDefault(), "%d", iMedida) +  cSep +

									FloatToString(rdr.getFloat(42), 2) +  cSep +
									FloatToString(rdr.getFloat(54), 0) +  cSep +
									FloatToString(rdr.getFloat(55), 0) +  cSep +
									FloatToString(rdr.getFloat(56), 0) +  cSep +
									FloatToString(rdr.getFloat(57), 0) +  cSep +
									FloatToString(rdr.getFloat(58), 2) +  cSep +
									String.format(Locale.getDefault(), "%d", iUnd) +  cSep;


							cComm3 =
									FloatToString(dCanAlm1, 2) +  cSep +
									FloatToString(dCanBas, 2) +  cSep +
									FloatToString(dCanLog, 2) +  cSep +
									FloatToString(dCanCom, 2) +  cSep +
									FloatToString(dCanCsm, 2) +  cSep +
									FloatToString(dCan, piDeciCan) +  "," +
									"'" + rdr.getString(21) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(22)) +  cSep +
									FloatToString(ldzzEnvAlmTar, 2) +  "," +
									"'" + lczzEnvAlmTav + "'," +
									FloatToString(ldzzEnvAlmCan, piDeciCan) + "," +
									"'" + rdr.getString(24) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(25)) +  cSep +
									FloatToString(ldzzEnvBasTar, 2) +  "," +
									"'" + lczzEnvBasTav + "'," +
									FloatToString(ldzzEnvBasCan, piDeciCan) +  "," +
									"'";

							// Near the end, "'R'" sets recovery, the value written from dTarifa
							// with two decimals is fdPrAju, and the "'1'" right after it sets
							// fcTeleventa, the mark CargaDatosArticulo, ComprobarArt and
							// AnulaLineaTeleventa rely on.
							cComm4 = rdr.getString(27) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(28)) +  cSep +
									FloatToString(ldzzEnvLogTar, 2) +  "," +
									"'" + lczzEnvLogTav + "'," +
									FloatToString(ldzzEnvLogCan, piDeciCan) +  "," +
									"'" + rdr.getString(30) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(31)) +  cSep +
									FloatToString(ldzzEnvComTar, 2) +  "," +
									"'" + lczzEnvComTav + "'," +
									FloatToString(ldzzEnvComCan, piDeciCan) + "," +
									"'" + rdr.getString(33) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(34)) +  cSep +
									FloatToString(ldzzEnvCsmTar , 2) +  "," +
									"'" + lczzEnvCsmTav + "'," +
									FloatToString(ldzzEnvCsmCan , piDeciCan) + "," +
									"'" + rdr.getString(36) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(37)) +  cSep +
									FloatToString(ldzzEnvPesTar , 2) +  "," +
									"'" + lczzEnvPesTav + "'," +
									FloatToString(ldzzEnvPesCan , piDeciCan) +  cSep +
									FloatToString(0 , piDeciCan) +  cSep +
									FloatToString(dPrec, piDeciPre) +  ",'%'," +
									FloatToString(0, piDeciDto) +  "," +
									"'" + rdr.getString(59) + "'," +
									FloatToString(dImpPV , 6) +  cSep +
									String.format(Locale.getDefault(), "%d", iGrupoTR) + cSep +
									String.format(Locale.getDefault(), "%d", iTipoTR) + cSep +
									FloatToString(dImpTR , 6) +  "," +
									"'" + cSiEnvase + "'," +
									"'" + rdr.getString(60) + "'," +
									"'0'," +
									FloatToString(rdr.getFloat(61) , 2) +  cSep +
									FloatToString(rdr.getFloat(62), 3) +  cSep +
									FloatToString(rdr.getFloat(63), 3) +  cSep +
									FloatToString(rdr.getFloat(64), 3) +  cSep +
									FloatToString(rdr.getFloat(65), 3) +  cSep +
									FloatToString(rdr.getFloat(66), 3) +  cSep +
									FloatToString(rdr.getFloat(67), 3) +  cSep +
									FloatToString(rdr.getFloat(68), 3) +  cSep +
									FloatToString(rdr.getFloat(69), 3) +  cSep +
									String.format(Locale.getDefault(), "%d", 0) + "," +
									"'0'," +
									"'0'," +
									"''," +
									String.format(Locale.getDefault(), "%d", 0) +  cSep +
									FloatToString( 0, 3) +  cSep +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) +  cSep +
									"''," +
									FloatToString( 0, 3) +  cSep +
									FloatToString( 0 , 3) +  "," +
									"'','0',''," +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) +  cSep +
									FloatToString( 0 , 3) + cSep +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) + "," +
									"'0'," +
									FloatToString(0, 3) +  "," +
									"'','0',''," +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) +  cSep +
									FloatToString( 0 , 3) + "," +
									"'" + cLinTrz + "'," +
									"'R'" + "," +
									"'',"+
									FloatToString(dTarifa , piDeciPre) +  "," +
									"''," +
									"'" + cFecU1 + "'," +
									FloatToString(rdr.getFloat(70), 4) +  cSep +
									FloatToString(rdr.getFloat(71), 4) +  cSep +
									FloatToString(pdTamU , 6) +  cSep +
									FloatToString(pdTamC , 6) +  cSep +
									FloatToString(dTarifa , 2) + ","+
									"'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1','" + cTipoIva + "', '" +
									cClaseART + "', '" +
									cClaveAG + "', " + dPreEPorc + " , '" +
									cPreERefe + "',0,'','0')";

							cCommand = cComm1 + cComm2 + cComm3 + cComm4;
							db.execSQL(cCommand);
							// The loop ends when rows run out or the next line number reaches 999.
							iLinea = iLinea + 1;
						}
					}

				} while (rdr.moveToNext()  && (iLinea <999 ));

			}

			rdr.close();
		} //fin try
		catch (Exception err)
		{
			// Errors only show a toast; CargaDatosArticulo then finds no line and opens nothing.
			Toast.makeText(getActivity(), err.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

    /*
     * Article sheet fragment. Its queries run on db, and each stock update goes to a different table
     * set depending on whether pcShPedido is blank.
     */
    // Busca el articulo en la tabla de negociados, nivel a nivel (1 a 8),
    // y descarta el resultado si existe una excepcion para esa clave
    private boolean SiNegociado(String cArticulo, String cPress) {
        String cQuery;
        String cClaExc;
        int iNum = 0;
        int iPress = 0;
        int iDivi = 0;
        int iFam = 0;
        int iSubf = 0;
        int iGru = 0;
        int iMarca = 0;
        int iFab = 0;
        int iSecc = 0;
        boolean lArtNego = false;
        boolean lExiste = false;

        Cursor rdr;

        try {
            iPress = StringToInteger(cPress);
            // The article is read with its code padded to 15 and the presentation as passed; when
            // it is missing the result is false without querying NegoLin.
            cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, " +
                    "fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ?" +
                    " AND Articulos.fiArtPrese = ?";
            rdr = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cArticulo,15), cPress});
            // If several rows match, the last one read wins.
            if (rdr.moveToFirst()) {
                do {
                    lExiste = true;
                    iDivi = rdr.getInt(2);
                    iFam = rdr.getInt(0);
                    iSubf = rdr.getInt(1);
                    iGru = rdr.getInt(3);
                    iMarca = rdr.getInt(5);
                    iFab = rdr.getInt(4);
                    iSecc = rdr.getInt(6);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lExiste = false;
        }
        if (lExiste == true) {
            try {
                // The exception key is 80 characters with the matching level's fields at fixed
                // offsets: family 12 and subfamily 3 give 22 spaces, "0012", "003" and 51 spaces.
                cClaExc = MdShared.Repite(" ",80);
                cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                    String.format(Locale.getDefault(), "%d", piTabNego) +
                    " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = " +
                    DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo,15)) +
                    " AND NegoLin.fiNegPres = " + String.format(Locale.getDefault(), "%d", iPress);
                // ExecuteScalar counts rows, so any NegoLin row at this level is a match; levels
                // are tried from the article down to the brand, and the first match wins.
                iNum = ExecuteScalar(cQuery);
                if (iNum > 0) {
                    cClaExc = MdShared.LPAD(cArticulo,15) +
                            String.format(Locale.getDefault(), "%04d", iPress) +
                            MdShared.Repite(" ", 61);
                    lArtNego = true;
                }
                if (!lArtNego) {
                    // Presentation 1000 in NegoLin covers every presentation of the article.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = " +
                            DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo,15)) +
                            " AND NegoLin.fiNegPres = 1000";
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.LPAD(cArticulo,15) + "1000" + MdShared.Repite(" ",61);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " +
                            String.format(Locale.getDefault(), "%d", iDivi);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 19) +
                                String.format(Locale.getDefault(), "%03d", iDivi) +
                                MdShared.Repite(" ", 58);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " +
                            String.format(Locale.getDefault(), "%d", iFam) +
                            " AND NegoLin.fiNegSub = " +
                            String.format(Locale.getDefault(), "%d", iSubf);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) +
                                String.format(Locale.getDefault(), "%04d", iFam) +
                                String.format(Locale.getDefault(), "%03d", iSubf) +
                                MdShared.Repite(" ", 51);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " +
                            String.format(Locale.getDefault(), "%d", iFam);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) +
                                String.format(Locale.getDefault(), "%04d", iFam) +
                                MdShared.Repite(" ", 54);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " +
                            String.format(Locale.getDefault(), "%d", iGru);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 29) +
                                String.format(Locale.getDefault(), "%03d", iGru) +
                                MdShared.Repite(" ", 48);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " +
                            String.format(Locale.getDefault(), "%d", iSecc) ;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 32) +
                                String.format(Locale.getDefault(), "%03d", iSecc) +
                                MdShared.Repite(" ", 45);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " +
                            String.format(Locale.getDefault(), "%d", iFab) ;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 35) +
                                String.format(Locale.getDefault(), "%04d", iFab) +
                                MdShared.Repite(" ", 42);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                        String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " +
                        String.format(Locale.getDefault(), "%d", iMarca) ;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 38) +
                            String.format(Locale.getDefault(), "%03d", iMarca) +
                            MdShared.Repite(" ", 39);
                        lArtNego = true;
                    }
                }
                // The exception is searched with "A" followed by the first 79 characters of the
                // key, for this article and its presentation as four digits.
                if (lArtNego) {
                    cQuery = "SELECT * FROM NegoExc WHERE " +
                            "NegoExc.fcNegExcClave = " +
                            DatabaseUtils.sqlEscapeString("A" + cClaExc.substring(0,79)) +
                            " AND NegoExc.fcNegExcCodigo = " +
                            DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo,15)) +
                            " AND NegoExc.fiNegExcDE = "  +
                            String.format(Locale.getDefault(), "%04d", iPress);

                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        lArtNego = false;
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                lArtNego=false;
            }
        }

        return lArtNego;
    }

    /**
     * Sets pdTamU and pdTamC. Example: type "1", size 6 and multiplier 2 give 6 and 3; a zero
     * multiplier counts as 1, and type "2" forces both to 1. Zero or negative results become 1.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {

        pdTamU = dSumTam;
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        float dMulT;
        float dCmoC;
        if (dMulti == 0 || cTipoArt.trim().equals("2")) {
            dMulT = 1;
        } else {
            dMulT = dMulti;
        }
        dCmoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }

    }
    /**
     * True only when the container article exists; callers then read oArtEnv.
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
            if(oArtEnv != null) {
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return false;
    }
    /**
     * Runs after every dialog outcome so lots typed for one line are not reused by the next.
     */
    private void Cancelar() {
        gestorONE.Acerado();
        oTmpONE = null;

    }
    /**
     * Stores the document's current total for the article in TmpFicha, overwriting rather than
     * adding, and returns it.
     */
    private float CantidadYA(String cArt, int iPress) {

        float dYaCan;
        String cPress="";
        int iUltimoID = 0;
        boolean lExiste = false;
        String cQ;

        cPress = String.format(Locale.getDefault(), "%03d", iPress);

        // SumCan totals the article's quantity across the lines of the document.
        dYaCan = gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArt, cPress);

        Cursor c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" +
                " AND tmpFicha.fiTmpFPress = " + cPress, new String[]{String.valueOf(cArt)});

        if (c.moveToFirst()) {
            lExiste = true;
        }
        c.close();

        if (lExiste) {
            cQ = "UPDATE TmpFicha SET fdTmpFCan = " +
                    FloatToString(dYaCan, piDeciCan) +
                    " WHERE  fcTmpFArt = ?" +
                    " AND fiTmpFPress = " + cPress;
            db.execSQL(cQ, new Object[]{String.valueOf(cArt)});
        } else {
            // New rows take the current maximum index.
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);
                d.close();
            }

            String cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES (" +
                    String.format(Locale.getDefault(), "%d", iUltimoID) + "," +
                    "?" + "," +
                    String.format(Locale.getDefault(), "%03d", StringToInteger(cPress)) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(dYaCan, piDeciCan) + ")";

            db.execSQL(cComm1, new Object[]{String.valueOf(cArt)});
        }
        return dYaCan;
    }
    /**
     * Lines with article "***" do not move stock; a blank order key selects the WW stock tables.
     */
    private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu,
                                 float dCanAntes, float dUndAntes, String cRecuAntes){
        if(!cArti.trim().equals("***")) {
            if(pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes,
                    oGeneral.getDeciCan());
            } else {
                gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes,
                    oGeneral.getDeciCan());
            }
        }
    }
    /**
     * Same routing as ActuExistencias, for one lot.
     */
    private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu,
                                  float dCanAntes, float dUndAntes, String cRecuAntes, String cLote, String cFcad,
                                  String cFCon, String cFEnv, String cFab){
        if(!cArti.trim().equals("***")) {
            if(pcShPedido.trim().equals("")) {
                gestorALMAWWTRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0,
                        cRecu, dCanAntes, dUndAntes, 0, oPedidosCab.getTipoDoc(), cRecuAntes,
                        oGeneral.getDeciCan(), "0");
            } else {
                gestorALMATRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0,
                        cRecu, dCanAntes, dUndAntes, 0, oPedidosCab.getTipoDoc(), cRecuAntes,
                        oGeneral.getDeciCan(), "0");
            }
        }
    }
    /**
     * Returns true unless the preferences cannot be read; a missing key gives position 0.
     */
    private boolean LeeParamShared() {
        try {
            SharedPreferences prefe=getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            piSSpOrden=prefe.getInt("spOrden", 0);
            return true;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Errors are ignored and the position is simply not saved.
     */
    private void GrabaParamShared() {
        try{
            SharedPreferences prefe=getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            prefe.edit().putInt("spOrden",spOrdena.getSelectedItemPosition()).commit();
        }catch (Exception e){

        }

    }
    /**
     * Looks for a line of the same article and presentation in the document; a blank key searches
     * lines with blank fcPed. plYaAvisoArt is set before the dialog, so one press of "Si" accepts.
     */
    private void ComprobarArt(String cPedidos){

        String cQuery;
        String[] aArgs;

        // Only lines not flagged as telesales count, so a line just prefilled by CargaTeleventa is
        // not taken as a duplicate.
        if (!cPedidos.equals("")) {
            cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ? " +
                    "AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            aArgs = new String[]{cPedidos, String.valueOf(oArticulo.getCodigo())};
        } else {
            cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = '' " +
                    "AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            aArgs = new String[]{String.valueOf(oArticulo.getCodigo())};
        }

        Cursor c = db.rawQuery(cQuery, aArgs);

        if (c.moveToFirst()) {
            plArtRepe = true;
            plYaAvisoArt = true;
            // With either of the two licence values tested and a supplier, the repetition is only
            // reported and the line stays refused.
            if ((pcShLicencia.trim().equals("CHC") || pcShLicencia.trim().equals("ABX")) &&
                    !pcProvNota.trim().equals("")) {
                AvisoChulo("", "Articulo ya en documento", "");
                plArtRepe = true;
            }else{
                DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
            }
        } else {
            plArtRepe = false;
        }
    }

    /**
     * Returns orientation control to the activity behind, deletes a line created for this tap and
     * repaints, which reopens the tap gate.
     */
    public void NoRepeArt(){
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
        if (plAltaLinea)
            AnulaLineaTeleventa(oPedidosLin.getLinea(),oPedidosLin.getSubLinea());
        PintarVista();
    }
    /**
     * Opens a new line for an article from the objectives list or the notifications: same checks
     * as DialogoLin, plus a "never sold" flag, the first TmpONE row, the rental table and the lot
     * gestores. Callers pass an empty cModi, so the previous values are zeroed. A refusal clears
     * TmpONE.
     */
    private void DialogoLin2(String cSRCD,String cModi,int iLin,int iSubl,String cCod,int iPress) {
        String cTienePrese,cNoVendido;
        cNoVendido = "0";
        cTienePrese = "0";
        boolean lContinua = true;
        // The presentation is passed unpadded here.
        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);
        if (oArticulo.getSituacion()==0)
        {
            AvisoYN(oArticulo.getDes(),"Articulo INACTIVO \u00bfDesea continuar?", FrmFicha.this.getActivity());
            if (!plResul ) lContinua = false;
        }
        // A client with an empty CIF is rejected unless the client type is 9.
        if (oCliente.getCif().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("", "Cliente sin cif","");
            lContinua = false;
        }
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar","");
            lContinua = false;
        }
        if (lContinua) {
            // With VAR character 0 "1", zero stats rows for this client and article mark the line
            // as never sold.
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {
                if (pcProvNota.trim().equals("")) {
                    String cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?"
                            + " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE())
                            + " AND EstCli.fcEstArt = ?"
                            + " AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    // use a Cursor to get the records
                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    // COUNT without GROUP BY returns one row, so moveToFirst finds it.
                    rdr4.moveToFirst();
                    int iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0)  //Es la primera linea del articulo
                        cNoVendido = "1";
                } else {
                    String cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ?"
                            + " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE())
                            + " AND NESTCLI.fcNEstArt = ?"
                            + " AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    // use a Cursor to get the records
                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    rdr4.moveToFirst();
                    int iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) //Es la primera linea del articulo
                        cNoVendido = "1";
                }
            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            // A dialog still open from an earlier article is dismissed first.
            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = FrmFicha.this;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            if (TienePrese(oArticulo.getCodigo()))
                cTienePrese = "1";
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
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli,piDE,oArticulo.getCodigo(),oArticulo.getPrese());

            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            if (leeArtDat(oArticulo.getCodigo(),String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())))
            {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(),oArticulo.getPrese()));
            }
            else
            {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;
            // The first TmpONE row, possibly null, lets the dialog start from lots already typed.
            oTmpONE = gestorONE.leeInd(1);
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
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;

            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = cNoVendido;
            ArtiDialogo.plFicha = true;
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();

            ArtiDialogo.pcExclusivo = "0";

            // Compared with "1"; callers here pass "", so the new-line branch runs.
            if (!cModi.trim().equals(""+1)) {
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
        else {
            Cancelar();
        }
    }
    /**
     * Blocks the caller on the main thread: a nested Looper.loop runs until a button sets plResul
     * and posts to the handler, whose callback throws; the exception leaves the loop and plResul
     * is returned.
     */
    public boolean AvisoYN(String title, String message,Context context)
    {
        try{
            final String text1,text2;
            text1 = "SI";
            text2 = "NO";
            // The handler uses the main looper, so its callback runs inside the nested loop and
            // its exception unwinds Looper.loop.
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton(text1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.setNegativeButton(text2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();
            try {
                // The nested loop keeps the screen responsive while the caller waits.
                Looper.loop();
            }
            catch(RuntimeException e2)
            {}
            return plResul;
        }
        catch(NumberFormatException e)
        {
            // Only a number-format error reaches this branch.
            return true;
        }
    }
    /**
     * Builds the shared yes/no or accept dialog; in yes/no mode it blocks in a nested Looper.loop
     * until a button posts to the handler field.
     */
    public void DialogoAvisoArt(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo)
    {
        final TextView tvTitu, tvMensa, tvMensa2;
        Button btNo, btSi, btAceptar;
        LinearLayout lybtYN, lybtAcep;
        try{
            if (customDialog2!=null)
                customDialog2.dismiss();
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);

            customDialog2.setContentView(R.layout.dialogo_comun);

            tvTitu = customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            tvMensa = customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            tvMensa2 = customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            btNo = customDialog2.findViewById(R.id.btNo);
            btSi = customDialog2.findViewById(R.id.btSi);
            btAceptar = customDialog2.findViewById(R.id.btAceptar);
            lybtYN = customDialog2.findViewById(R.id.lyBtYN);
            lybtAcep = customDialog2.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "No" keeps the line refused.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            // The first press of "Si" only arms it; the second one confirms
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (plYaAvisoArt) {
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    }
                    else
                        plYaAvisoArt = true;
                }
            });
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });
            customDialog2.show();
            if (lYesNo) {
                // Blocks until the handler's callback throws to leave the loop
                try {
                    Looper.loop();
                }
                catch (RuntimeException e2) {
                    customDialog2.dismiss();
                }
            }
        }
        catch(Exception e1)
        {
            customDialog2.dismiss();
        }
    }

    // Whether the client bought a kit containing the article, in the period or in a sales order
    private boolean EstaEnUnKit(String cArt,int iPres,String cFecha1,String cFecha2,float dObjCon)
    {
        // Checks every kit that contains the article as a component; the kit counts when the
        // client bought it in the period or, with the objective below 100 %, has it in a sales
        // order. Once true the result stays true.
        boolean lCumplido = false;
        String cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion "
                + " FROM KITS WHERE fcKtsComArticulo = ? AND "
                + "fiKtsComPresentacion =" + iPres;
        Cursor ckit = db.rawQuery(cQ,new String[]{String.valueOf(cArt)});
        if (ckit.moveToFirst()) {
            do
            {
                // Kit article and presentation that contain the component.
                String cArticulo = ckit.getString(0);
                int iPresentacion = ckit.getInt(1);
                String cQuery8 = "SELECT * FROM ESTCLI WHERE "
                        + "fcEstArt = ? AND "
                        + " fiEstPre = " + iPresentacion + " AND "
                        + "fcEstFecha BETWEEN ? AND ?"
                        + " AND fcEstCli = ?"
                        + " AND fiEstDE = " + piDE
                        + " And fdEstCan > 0 ";
                Cursor cEstCli2 = db.rawQuery(cQuery8,new String[]{String.valueOf(cArticulo), String.valueOf(cFecha1), String.valueOf(cFecha2), String.valueOf(pcCli)});
                if (cEstCli2.moveToFirst())
                {
                    lCumplido = true;
                }
                // The order check runs only while still unmet and with the objective below 100 %.
                if (!lCumplido && !cEstCli2.moveToFirst() && dObjCon<100)
                {	// SI NO SE LO HA COMPRADO se mira el pedido
                    String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L,"
                            + " PEDIDOSCAB C WHERE L.fcArticulo = ? AND "
                            + "L.fiPress = " + iPresentacion + " AND "
                            + "L.fcPed = C.fcPedido "
                            + " AND C.fcCliente = ?"
                            + " AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                    Cursor cPedLin = db.rawQuery(cQuery9,new String[]{String.valueOf(cArticulo), String.valueOf(pcCli)});
                    if (cPedLin.moveToFirst())
                    {
                        lCumplido = true;
                    }
                    else
                    {
                        lCumplido = false;
                    }
                    cPedLin.close();
                }
                cEstCli2.close();
            } while(ckit.moveToNext());
        }
        return lCumplido;

    }

    /**
     * Expands the article's barcodes to every article sharing any of them and checks each for a
     * sale in the period, a kit or a sales order; both loops stop at the first match.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
	    /*
	    	  Indica si tiene pendiente el mismo eancode que estamos recogiendo
        */

		String cQ1;
		String cQ2;
		boolean lCumplido = false;
		
		cQ1 = "SELECT fcBarrCod FROM CODBARR"+
          	  "\tWHERE fcBarrArt = ?"+
          	  " AND fiBarrPrese = "+iPres; 
		
		// Barcodes of the article and presentation.
		Cursor c1 = db.rawQuery(cQ1, new String[] { String.valueOf(cArt) });
		if (c1.moveToFirst()) {
		   do 
		   {   
		        cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR"+
            		  "\tWHERE TRIM(fcBarrCod) = ?";

		        // The trimmed barcode is compared with trimmed stored codes, so padding
		        // differences do not matter.
		        Cursor c2 = db.rawQuery(cQ2, new String[] { c1.getString(0).trim() });
		        if (c2.moveToFirst()) {
		           do 
		           {
		               String cArt1     = c2.getString(0);
		               int iPres1     = c2.getInt(1);
		                
		               String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND "+
			        			   		  " fiEstPre = "+iPres1+" AND"+
			        			   		  " fcEstFecha BETWEEN ? AND ? AND"+
			        			   		  " fcEstCli = ? AND fiEstDE = "+piDE+" And fdEstCan > 0 ";

		                Cursor cEstCli2 = db.rawQuery(cQuery8, new String[] { String.valueOf(cArt1),
		                        String.valueOf(cFecha1), String.valueOf(cFecha2), String.valueOf(pcCli) });

		               if (cEstCli2.moveToFirst()) { lCumplido = true; }
		               
		               // Para probar si el artículo está en un kit, se le pasa dObjCon para que pueda aprobar la comprobación
		               // en todos los materiales del kit
		               if (!lCumplido) { lCumplido = this.EstaEnUnKit (cArt1, iPres1, cFecha1, cFecha2, dObjCon);   }

		               // Same order check as in EstaEnUnKit.
		               if ((lCumplido == false) && (cEstCli2.moveToFirst()==false) && (dObjCon < 100 ) )   
		               {
		            	   // Si no tiene pendiente saldo recogido, comprueba si está en ped.de clientes
		            	   String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = "+iPres1+
				        			   " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = "+piDE +" AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
		            	   
		            	   Cursor cPedLin = db.rawQuery(cQuery9, new String[] { String.valueOf(cArt1), String.valueOf(pcCli) });
		            	   if (cPedLin.moveToFirst()) { 
		            		   lCumplido= true;
		            	   } else { 
		            		   lCumplido = false; }
		            	   
		            	   cPedLin.close(); 
		               }
		                  
		               cEstCli2.close();
					} while (c2.moveToNext() && (lCumplido == false) );
		        }
		        
		        c2.close();
		   } while (c1.moveToNext() && (lCumplido == false) );
		}
		
		c1.close();
		return lCumplido;
    }

    /**
     * Example: with other articles already stored at orders 1 and 2, a new article gets order 3
     * and index MAX plus one; an article already present is not stored again.
     */
    private void GrabaOrdenImp(String cPedido,int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress) {
	    /*
	    Graba en TmpImTrz el orden de impresión del artículo/presentación del pedido, si aún no está grabado
        */

		Cursor c;
		boolean lYa;
        // Inicializar maximo
        int iOrden = 0;

        int id = 0;
        lYa = false;
        
		try {
			String cQuery = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz" +
            				" WHERE TmpImTrz.fcImTPedido = ?"+
            				" AND TmpImTrz.fiImTEje = "+ String.format(Locale.getDefault(),"%04d", iEje) +
            				" AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = "+String.format(Locale.getDefault(),"%d", iCen)+
            				" AND TmpImTrz.fiImTTermi = "+String.format(Locale.getDefault(),"%02d", iTer) + 
            				" AND TmpImTrz.fdImTNumero = "+String.format(Locale.getDefault(),"%f", dNum).replace(",", ".");

			c = db.rawQuery(cQuery, new String[] { String.valueOf(cPedido), String.valueOf(cSer) });
			// The largest order is taken only from rows read before the article is found.
			if (c.moveToFirst()) {
	            do {
	            	if (c.getString(1).trim().equals(cArticulo.trim())) {
	           			if (c.getInt(2)==iPress) { lYa = true; }
	            	} 
	            	if (lYa == false) {
	            	   if (c.getInt(0)>iOrden) { iOrden = c.getInt(0); } 
	            	} 
	            } while(c.moveToNext());
			}    
			c.close();
			
			if (lYa == false) { 
				iOrden++;
                
				c = db.rawQuery("SELECT MAX(fiImT_Ind) FROM TmpImTrz",null);
				if (c.moveToFirst()) { id = c.getInt(0); }

                id++;
				c.close();

				String cComm1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (";
				String cComm2 = String.format(Locale.getDefault(),"%d", id)+",?,"+
                                String.format(Locale.getDefault(),"%04d", iEje)+",?,"+
                                String.format(Locale.getDefault(),"%d", iCen)+","+
				                String.format(Locale.getDefault(),"%d", iTer)+","+
                                String.format(Locale.getDefault(),"%f",dNum).replace(",", ".")+","+
                                "?,"+
                                String.format(Locale.getDefault(),"%03d", iPress)+","+
                                String.format(Locale.getDefault(),"%d", iOrden)+")";
				String cCommand = cComm1 + cComm2;
				
				db.execSQL(cCommand, new Object[] { String.valueOf(cPedido), String.valueOf(cSer), String.valueOf(cArticulo) });
            }
		} catch (Exception e) 
		{
	        Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	
	}

	private boolean RecargasNOPreparadas() {
	    /* Indica si alguna de las recargas con trazabilidad no está preparada
	     */
        float dCantiTot, dCantiSuma;
		String cQuery, cObliTRZ, cLoteLeido;
		boolean lRes = false;         

		try {
			cQuery  = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B "+ 
       		    	  "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese"; 
                       
		    // Recharge lines joined to their articles; column 7 is the article's traceability
		    // flag.
		    Cursor rdr2 = db.rawQuery(cQuery,null);
			if (rdr2.moveToFirst()) {
	          do {
	              int iRecarga = rdr2.getInt(6);
                  // Los artículos que no tengan la obliga de trazabilidad en ERP no entran en ningún caso
                  if (rdr2.getString(7).trim().equals("1")) {
	                  // Excepto para la licencia HIE, empresa 031, delegación 01
	                  if ((!FrmStart.cshLicencia.equals("HIE")) || (!FrmStart.cshEmpresa.equals("031")) || (!FrmStart.cshDelegacion.equals("01"))) {

	                      // Skipped only when licence, company and delegation all equal the three
	                      // values in the test.
	                      cObliTRZ = ""; dCantiTot = 0; dCantiSuma = 0;
	                      cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ?" +
	                              " AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));

	                      Cursor rdr = db.rawQuery(cQuery, new String[] { String.valueOf(rdr2.getString(0)) });
	                      // The ArtiTRZ obligation value is read here.
	                      if (rdr.moveToFirst()) {
	                          do {
	                              cObliTRZ = rdr.getString(0);
	                          } while (rdr.moveToNext());
	                      }
	                      rdr.close();

	                      if (cObliTRZ.trim().equals(""))
	                          oGeneral.getTrzObli();

	                      dCantiTot = rdr2.getFloat(2);
	                      int iLin = rdr2.getInt(4);

	                      cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) +
	                              " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);

	                      Cursor rdr1 = db.rawQuery(cQuery, null);
	                      // Lot rows of this recharge line.
	                      if (rdr1.moveToFirst()) {
	                          do {
	                              cLoteLeido = rdr1.getString(5);
	                              if (!cLoteLeido.trim().equals("")) {
	                                  dCantiSuma = dCantiSuma + rdr1.getFloat(4);
	                              }
	                          } while (rdr1.moveToNext());
	                      }
	                      rdr1.close();

	                      // Both sides are rounded to the quantity decimals before comparing.
	                      if (MdShared.Redondea(dCantiSuma, oGeneral.getDeciCan()) != MdShared.Redondea(dCantiTot, oGeneral.getDeciCan())) {
	                          // Any mismatched line makes the result true.
	                          lRes = true;
	                      }
	                  }
	              }

	          } while (rdr2.moveToNext());
	        }
	
	        rdr2.close();
	        
		} catch (Exception e) 
		{  
			// An error counts as not prepared and shows a blocking dialog.
			lRes = true;
			this.AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this.getActivity());
		}

		return lRes;
	}
	
	/**
	 * Returns the intent to the calling activity and closes it, leaving the sheet.
	 */
	private void Finaliza(Intent i) {

	    getActivity().setResult(Activity.RESULT_OK,i);
		getActivity().finish();

	}

	/**
	 * Requires the web-service preference, gestorGEN.DistribuidorGRE and an agent WS string longer
	 * than five characters; a "1" in any of its characters 1 to 3 enables notifications. Example:
	 * "01000X" has "1" at position 1.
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
   
	/**
	 * Shows the reservations text; with lYesNo it creates a throwing handler and blocks in a
	 * nested loop until "Si" or "No", without it it returns at once.
	 */
	public void DialogoReservas(String cTitu, String cMensaje, String cMensaje2,boolean lYesNo) {

		if (ReservasDialgo != null) {
           ReservasDialgo.dismiss();
		}

		try {
           
	       // The handler is replaced only in yes/no mode.
	       if (lYesNo) {  
	           // Sale del bucle modal de Looper.loop() al recibir el mensaje de los botones Sí/No
	     	   handler = new Handler(new Handler.Callback(){
                     public boolean handleMessage(Message msg) {
                    	  throw new RuntimeException();
                     }
                 });	
	       }
	       
	       ReservasDialgo = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
	       
	       ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
	       
	        ReservasDialgo.setCancelable(false);
	        
		    ReservasDialgo.setContentView(R.layout.dialogo_comun);
		    
		    TextView tvTitu = (TextView) ReservasDialgo.findViewById(R.id.tvTitulo);
		    tvTitu.setText(cTitu);
		       
		    TextView tvMensa = (TextView) ReservasDialgo.findViewById(R.id.tvMsj1);	 
		    tvMensa.setText(cMensaje);

		    TextView tvMensa2 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

		    LinearLayout lybtYN = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtYN); 
		    LinearLayout lybtAcep = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtAcep);
		    
		    tvMensa.setText(cMensaje);
		    
		    if (lYesNo==false) {
		    	lybtYN.setVisibility(View.GONE);
		    	lybtAcep.setVisibility(View.VISIBLE);
		    } else {
		    	lybtYN.setVisibility(View.VISIBLE);
		    	lybtAcep.setVisibility(View.GONE);
		    }
		    
		    Button btNo = (Button) ReservasDialgo.findViewById(R.id.btNo);

		    // Key events on the buttons are consumed so only taps answer.
		    btNo.setOnKeyListener(new View.OnKeyListener() {

	        	@Override
	        	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
	        		return true;
	        	}
	        });
		    
            Button btSi = (Button) ReservasDialgo.findViewById(R.id.btSi);

            btSi.setOnKeyListener(new View.OnKeyListener() {

	        	@Override
	        	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
	        		return true;
	        	}
	        });

		    btNo.setOnClickListener(new View.OnClickListener() {
            	
                public void onClick(View v) {
                    
                	try  {
                		plResul = false;
                		handler.sendMessage(handler.obtainMessage());
                		ReservasDialgo.dismiss();
                	} catch (Exception e)
                	{
                	   Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                	}
                 }
              });            
                  
                  
		    btSi.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					try {
						plResul = true;
						handler.sendMessage(handler.obtainMessage());
						ReservasDialgo.dismiss();
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});

		    Button btAceptar = (Button) ReservasDialgo.findViewById(R.id.btAceptar);
		    btAceptar.setOnClickListener(new View.OnClickListener() {

            	public void onClick(View v) {
	                ReservasDialgo.dismiss();
	          
                 }
	        });
		    
            // In the non-blocking case the method returns right after showing.
            ReservasDialgo.show();
            
            if (lYesNo) {
	     	   try  {
	               Looper.loop();
	     	   }
	     	   catch(RuntimeException e2)
	     	   {
	     		   ReservasDialgo.dismiss();
	     	   }	
	        }

        } catch (Exception e1) {
        	ReservasDialgo.dismiss();
        }
	
	}

}
