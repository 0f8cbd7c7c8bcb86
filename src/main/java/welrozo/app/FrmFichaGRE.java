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
    private static int piShEjer;
    private static int piShCentro;
    private static float pdShNumero;
    private static final int piNumColum = 50;

	private static String pcshDelegacion;
    private static String pcShEmpresa;
    private static String pcShSerie;
    private static String pcShPedido;
    private static String pcShEmisor;
    private static String pcFichaCriterio;   //Debe traerlo desde el BUNDLE
    private static String pcFichaCriterioOrd;
    private static String pcFichaCriterioTxt;
    private static String pcShURL;
    private static String pcModi;
    private static String pcShLicencia;
    private String pcClasesART;
    private String pcClasesCLI;

    ArtiDialogFragment ArtiDialogo;
    private Objetivos objetivos;
    private int piTabDesta;
    private int piTabDestaNego;
    private int piTabNego;
    
    private String pcPress;
    private String pcWSAgente;
    private String pcArt;
    private String pcCli;
    private String pcDos;
    private String pcFam;
    private String pcProvNota;
    String pcPrimeraFamilia;
    private String pcCliEnvio;
    private boolean plTieneWS;
    private boolean plSiDesta = true;
    private boolean plshServicioGPS = false;
    private static float pdTamU;
    private static float pdTamC;
    private String pcTipoTRZ;
    private int piDeciDto;
    private int piDE;
    private int piDeciCan;
    private int piDeciPre;
    String pcRecuAntes;
    private int piTivCli;
    private int piXXOrden;
    private int piXXRuta;

    private Menu myMenu;
    private float pfPantaDensity;
    private int piPantawidth;
    private int piPantaheight;
	boolean plOcultarArticulos = true;

    boolean plFichaModifica;
    private boolean plAltaLinea;
    boolean plYapulsado = false;
    boolean plAmarillo = false;
    private boolean plHayImg;
    private boolean plDesFicha = false;
    private boolean plSumaAuto = false;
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
    
    private SQLiteDatabase db;

    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorArtiDat gestorARTDAT;
    private GestorTmpONE gestorONE;
    private GestorCliente gestorCLI;
    private GestorOrdRutas gestorORDRUT;
	private GestorRenta gestorRENTA;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorResiduos gestorTR;
    private GestorOfertas gestorOFERTA;
    private GestorGeneral gestorGEN;
    private GestorNECli gestorNECli;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorPromExt gestorPROMEXT;
    private ProgressDialog progress;
    private TmpONE oTmpONE;
    
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    private final String[] pcDDMM = { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" ,
    "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
    private final String[] pcAC = { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" ,
    "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
    private final String[] pcACcad = { "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" ,
    "" , "" , "" , "" , "" , "" , "" , "" , "" , "" , "" };
	
    private TableRow.LayoutParams wrapWrapTableRowParams;
    
    private int[] tabLinFijaWidths = { 30 , 7 };

    private int[] scrollableColumnWidths = { 30 , 7 };

    /*---Tamaño-lineas---*/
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
    private Button btCancelar;

	boolean plResul = false;
    public TextView tvOrdena;
    Spinner spOrdena;
    
    private final String[] Orden = { "Codigo" , "Descripcion" };
    private final ArrayList<String> ArrOrden = new ArrayList<String>();
    private ArrayAdapter<String> OrdenAdapter;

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
    private String pcOrden = "";
    private TabRenta oTabRenta;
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

    private int piMaxCeldas = 350;
    private int piMaxCeldasDesta = 600;

    public DialogoAcotaFicha.Acotaciones myListener;
	private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private Handler handler = null;
    private Dialog customDialog2 = null;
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
}
