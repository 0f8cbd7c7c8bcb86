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

    /**
     * Screen fragment that acts as its own click listener, scroll listener for the synced tables
     * and submit listener for the article dialog.
     */
    public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private ArrayAdapter<String> OrdenAdapter;
    private static final int piNumColum =26;
    Spinner spOrdena ;
    public TextView tvOrdena;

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
    private GestorTmpIvas gestorTMPIVAS = null;
    private GestorAlmacen gestorALMA = null;
    private GestorAlmaWW gestorALMAWW = null;
    private GestorAlmacenTRZ gestorALMATRZ = null;
    private GestorAlmaWWTRZ gestorALMAWWTRZ = null;
    private GestorGeneral gestorGEN = null;
    private GestorPedLinTRZ gestorPEDLINTRZ = null;
    private GestorArtiDat gestorARTDAT = null;
    private GestorResiduos gestorTR = null;
    private GestorTmpONE gestorONE = null;

    private SQLiteDatabase db = null;

    private Cliente oCliente = null;
    private PedidosCab oPedidosCab = null;
    private PedidosLin oPedidosLin = null;
    private TabRenta oTabRenta = null;
    private Articulo oArticulo = null;
    private Articulo oReserva = null;
    private Agente oAgente = null;
    private General oGeneral = null;
    private Residuos oResiduos = null;
    private ArtiDat oArtiDat = null;
    private TmpONE oTmpONE = null;

    private Articulo oArtEnv = null;
    /**
     * These static fields belong to the class, not to each fragment. Every instance reads the
     * values stored by the most recent newInstance call.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcModi;
    private static String pcshDelegacion;
    private String pcWSAgente;
    private static String pcShEmpresa;
    private static String pcShLicencia;
    private static String pcShURL;
    private String pcDos;
    private static float pdTamC;
    private static float pdTamU;

    private static final int Estadisticas = 1;
    private static final int Filtrado = 2;
    private static final int Condiciones = 3;
    private float pfPantaDensity;
    private int piPantawidth;
    private int piPantaheight;
    private String pcArt;
    private int piXXOrden =0;
    private int piXXRuta=0;
    private static int piSize =0;

    private boolean plHayImg;
    private boolean plTieneWS;
    private Menu myMenu;
    private Dialog customDialog = null;
    private Dialog customDialog2 = null;
    private Dialog customDialog3 = null;
    private Dialog ReservasDialgo = null;
    private Handler handler = null;

    public DialogoAcotaFicha.Acotaciones myListener;

    public ServicioGPS ServGPS;

    private Button btnEstad;
    private Button btnSinConsum;
    private String pcFilaPulsada;
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;

    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private int[] tabLinFijaWidths = {30, 7};
    private int[] scrollableColumnWidths = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;

    /**
     * Holds 36 entries. pcAC and pcACcad below have the same length, so code that walks them in
     * parallel stays in bounds.
     */
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""};
    private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""};

    private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""};

    private String pcOrden = "", pcFiltro = "";

    private boolean plshServicioGPS = false;

    float pdPreAntes, pdDtoAntes, pdCanAntes;
    private int piDeciPre, piDeciDto, piDeciCan;

    int piSSpOrden;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private int piDE;
    private int piTivCli;
    private int piTabNego = 0;
    private boolean plSumaAuto = false;
    String pcRecuAntes;

    /**
     * Eight sort options. Their order is the order in which they are listed.
     */
    private final String[] Orden = {"Codigo", "Descripcion", "Division", "Familia/SubFamilia",
            "Grupo", "Seccion", "Fabricante", "Marca"};
    private final ArrayList<String> ArrOrden = new ArrayList<>();

    int piUndAntes;

    private ArtListAdapter adapter;
    int piNumFila = 1;
    private int piMaxCeldas=350;

    private String pcCli;
    private boolean plSiDialog = true;
    private boolean plYaAviso = false;
    private boolean plResul = false;
    private boolean plCerrar = false;

    private boolean plArtRepe =false;
    private boolean plYaAvisoArt= false;

    private Objetivos objetivos;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<>();

    private boolean plNoNego = false;
    ArtiDialogFragment ArtiDialogo;

    // Notificaciones

    private boolean plNotaE =false;
    private boolean plContinuaWS =false;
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
                    // Any result other than RESULT_OK, including the user backing out, leaves
                    // every field unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        // All four extras must be present. iLoteProm and iPres must hold integer
                        // text, or the parseInt calls throw.
                        String cArt = data.getExtras().get("cCodigo").toString();
                        String cPress = data.getExtras().get("iPres").toString();
                        int iLoteProm = Integer.parseInt(data.getExtras().get("iLoteProm").toString());
                        String cAgProm = data.getExtras().get("cAgruProm").toString();

                        Lista_OP = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_noti");
                        Lista_NT = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_NT");
                        Lista_DN = (ArrayList<EEOportunidades>) data.getSerializableExtra("Lista_DN");

                        // Reset on every result so a value left over from an earlier visit is not
                        // reused. Only the OP and DN lists switch it on; the NT list has no
                        // effect.
                        plContinuaWS = false;
                        if (Lista_OP.size() > 0 || Lista_DN.size() > 0) {
                            plContinuaWS = true;
                        }

                            // With no promotion lot and a blank group, the returned article opens
                            // its line dialog directly, using the presentation parsed from iPres.
                            if (cAgProm.trim().equals("") && iLoteProm == 0) {
                                DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));

                            } else if (iLoteProm != 0) {
                                // A nonzero lot wins over the group. Both values are still passed
                                // to Finaliza, so the receiver gets the group too.
                                Intent i = new Intent();
                                i.putExtra("iLoteProm", iLoteProm);
                                i.putExtra("cAgruProm", cAgProm);
                                Finaliza(i);
                            } else if (!cAgProm.trim().equals("")) {
                                // Reached only when the lot is 0 and the group is not blank. It
                                // sends the same two extras as the lot branch.
                                Intent i = new Intent();
                                i.putExtra("iLoteProm", iLoteProm);
                                i.putExtra("cAgruProm", cAgProm);
                                Finaliza(i);
                            }

                    }
                }
            });


    private String pcTipoTRZ;
    private TextView recyclableTextView;

    private String pcCliEnvio;


    /**
     * Only defers to the superclass. No layout is rebuilt here on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    /**
     * param2 is not read. A null bundle gives a fragment with no arguments, and the static order
     * fields keep whatever the previous call stored.
     */
    public static FrmFicha newInstance(Bundle param1, int param2) {
        FrmFicha fragment = new FrmFicha();
        if (param1 != null) {
            // The bundle is also kept as the fragment arguments, so it is still available after
            // the system recreates the fragment. The static copies below are not restored that
            // way.
            fragment.setArguments(param1);

            // Missing keys give null for the strings and 0 for the numbers. This follows the
            // default Bundle getters.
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

    private boolean plAltaLinea = false;
    private boolean plFichaModifica;
    private String pcClasesCLI;
    private String pcProvNota;
    private Button btCancelar;

    private String pcClasesART;
    private LinearLayout lyPie;
    private String pcPress;

}
