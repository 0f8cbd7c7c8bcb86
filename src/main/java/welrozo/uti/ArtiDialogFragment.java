package welrozo.uti;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.adapters.ComboAdapter;
import welrozo.adapters.CustomSeekBar;
import welrozo.adapters.IncilinAdapter;
import welrozo.adapters.ListViewPromAdapter;
import welrozo.adapters.PlantillaPromAdapter;
import welrozo.bbdd.GestorAlbCirLin;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorRenta;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.AlmaWW;
import welrozo.beans.AlmaWWTRZ;
import welrozo.beans.Almacen;
import welrozo.beans.AlmacenTRZ;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.Ofertas;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PlantillaProm;
import welrozo.beans.ProgressItem;
import welrozo.beans.PromExt;
import welrozo.beans.PromoDirRefes;
import welrozo.beans.TabRenta;
import welrozo.beans.TmpONE;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;
import welrozo.app.FrmGaleria;
import welrozo.app.FrmInfoArt;
import welrozo.app.FrmRenta;
import welrozo.app.FrmStart;
import welrozo.app.R;
import welrozo.beans.MdShared;
import android.content.Context;
import android.database.Cursor;
import android.view.inputmethod.InputMethodManager;
import java.util.Arrays;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import java.text.DecimalFormat;
import android.widget.CompoundButton;
import android.database.DatabaseUtils;
import android.util.Log;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

// Dialog fragment for entering an article line of a document.
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    /**
     * The sub-dialogs report back through this fragment, which implements each one's
     * onSubmitListener. Their results arrive in the matching callback methods, not as return
     * values.
     */
    DialogoEAN EANDialogo;
    DialogoTRZ TRZDialogo;
    DialogoPrevi PREVIDialogo;

    ProgressDialog dialogAs;
    private GestorBD myBDAdapter;
    private EditText etPrec, etLote, etCan, etBas, etDto, etCom, etAlm, etLog, etUnd, etWWPrecio, etWWII, etImporte, etTara, etNeto, etCanPP, etCanTot, etDifeDto;
    //Campos Edit para Stock WEB
    //Numero Pedido Varios
    EditText etExDis, etExFut, etFRecibir, etFServir, etPedRec, etPedRes, etPedSer;
    private TextView lblBas, lblCan, lblCom, lblAlm, lblLog, lblUnd, lblExi, lblRes, lblFoco, lblDes, lblNomAlm, lblNomUnd, lblNomBas, lblNomCan, lblNomCom, lblNomLog, lblNomLote;
    private Button btnTRZ, btnDto, btnPrecio, btnInfo, btnImg, btnProm, btnOfe, btnCoe, btnEstad, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnretro, btnOK, btnResPes, btnTexto, btnPrE, btnsig, btncoma, btnmenos, btnAceptar, btnCancelar, btnMenos, btnPlus, btnOkDialogo;
    private String pcBloqueado;
    // Para saber si en esta linea se ha excedido el precio minimo
    private boolean plExcePre = false;
    // Excepciones de precio , descuento
    // Para saber si en esta linea se digito un descuento superior al max
    private boolean plExceDto = false;
    private LinearLayout lyIni, lyTeclado, lyTRZ, lyPulsa, lyPrecio, lyImporte, lyRenta, lyCoste, lyPeso, lyBorde, lyBorde1;
    private CheckBox chkOfe, chkPre, chkCoe;
    Spinner spmotivo, spInci, spReferen;
    private ArrayAdapter<String> MotivoAdapter;
    /**
     * The dialog references start null. Code that dismisses them must account for a dialog that
     * was never shown.
     */
    private Dialog customDialog = null;
    //Control Preferencia Stocks WEB
    //Asigancion del Dialog personalizado
    private Dialog DialogExistWS = null;
    // Dialogo de Reserva
    private Dialog dialogReserva = null;
    private Dialog dialogoPlantilla;
    private Dialog dialogoOpcionProm;
    private ArrayList<String> Arrmotivo = new ArrayList<String>();
    /**
     * Index 0 is a placeholder entry, so real reasons start at position 1. MotivoGEVE has no
     * placeholder, so the same reason sits one position lower there. Code that maps a selected
     * position back to a reason must know which array fed the spinner.
     */
    /**
     * The full list starts with the "Seleccionar" placeholder. The GEV list has no placeholder and
     * holds only two motives.
     */
    private String[] Motivo = {"Seleccionar","Recuperable","Caducado","Deteriorado","Otros Motivos"};
    private String[] MotivoGEVE = {"Recuperable","Caducado"};
    private ArrayList<Combo> arrInci = new ArrayList<Combo>();
    private AlmaWW oAlmaWW;
    private AlmaWWTRZ oAlmaWWTRZ;
    private Almacen oAlmacen;
    private AlmacenTRZ oAlmacenTRZ;
    ComboAdapter adap;
    private Combo oCombo;
    private Combo oComboRefe;
    private PromoDirRefes oPromRefe;
    private Ofertas oOferta;
    private PromExt oPromExt;
    // para la generacion de las lineas automaticas de plantilla promocional
    private ArrayList<PlantillaProm> lineasPlantProm;
    PlantillaPromAdapter adapterPtr;
    private IncilinAdapter adapInc;
    private ListViewPromAdapter adapterLV;
    ListViewPromAdapter adapterprom;
    public GestorPromExt gestorPROMEXT;
    public GestorAuditoria gestorAUDI;
    public GestorAuditoriaGPS gestorAUDIGPS;
    public GestorTmpONE gestorONE;
    public GestorRenta gestorRENTA;
    public GestorAlmacen gestorALMA;
    public GestorAlmacenTRZ gestorALMATRZ;
    public GestorAlmaWW gestorALMAWW;
    public GestorAlmaWWTRZ gestorALMAWWTRZ;
    public GestorAlbCirLin gestorALBCIRLIN;
    public GestorOfertas gestorOFERTA;
    private GestorArt gestorArt;
    private GestorCliente gestorCli;
    private GestorPedLIN gestorPEDLIN;
    public ServicioGPS ServGPS;
    //****************************************************************
    //Virtuales
    private CustomSeekBar seekbar;
    Button btAceptar;
    public SQLiteDatabase db;
    public PedidosCab oPedidosCab;
    public PedidosLin oPedidosLin;
    public Articulo oArticulo;
    public ArtiDat oArtiDat;
    public Articulo oReserva;
    public TmpONE oTmpONE;
    // AUXILIARES del subrutinas
    public General oGeneral;
    public TabRenta oTabRenta;
    ProgressItem mProgressItem;
    ArrayList<ProgressItem> progressItemList;
    private TextView lblTara, lblNeto, lblPre1, lblPre2, lblCanTot;
    //Texto Numero Pedido Servir
    TextView tvPedRes;
    private TextView tvTipoDto;
    private ScrollView svPromo;
    private ListView lvPrecios, lvPromociones;
    private RadioGroup rdgGrupo;
    private RadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10;

    // Cliente actual
    public Cliente oCliente;
    public Agente oAgente;
    // Lanzador de otros formularios
    public onSubmitListener mListener;
    /**
     * pcTipoDocu, pcCodArt and the other public fields are assigned from outside, not through a
     * constructor. They may still be null until the caller sets them.
     */
    public String pcTipoDocu, pcCodArt, pcTipoTR, pcTR, pcHoja, pcDocDoc, pcModi, pcTipoTRZ;
    /**
     * These hold the line's values from before the dialog's edits. They are kept apart from the
     * working fields, so a comparison between them can show what changed.
     */
    // Auditoria
    public float pdCanAntes, pdDtoAntes, pdPreAntes, pdDtoQto, pdCanMAX;
    /**
     * Each pcYa value is a copy of a field's text taken when the field gains focus. On leaving, an
     * identical text skips the recalculation. The comparison is untrimmed, so added spaces count
     * as a change.
     */
    private String pcEDep, pcEPDC, pcEPDV, pcUnEPDC, pcUnEPDV, pcYaCan, pcYaPre, pcYaLog, pcYaAlm, pcYaCom, pcYaUnd,
            pcYaBas, pcEXiD,pcOpci;
    public String pcDos,pcTipoPV,pcClasesART,pcClasesCLI,pcTarifaMin,pcPreMinimo,pcshDelegacion;
    public String pcProvNota;
    /**
     * These are output values of leeArtEnv and leeTR. Each call overwrites them.
     */
    /**
     * Price, discount and discount type found for the condition table; the type is "%" for
     * percentage.
     */
    /**
     * Price, discount and discount type found for the offer; pcOfCla empty means there is no
     * offer.
     */
    private float pdUndTot, pdTamC, pdTamU, pdCEVal, pdPreVal, pdOfVal, pdOfPor, pdPrePor, pdCoePreAJU, pdRes, pdCoePreRES, pdOfPreRES, pdCoeDesRES, pdOfDesRES;
    /**
     * Offer type that selects the "(ATIPICO)" source: 7, 10 and 12 are handled.
     */
    /**
     * Price type; only 7 fills the "(PROMOCION)" rows from PrxTabProCan.
     */
    // Promociones Automaticas
    //Condiciones especiales del articulo
    private int piPreTip, piOfTip, piCETip, piPreKTip, piCEApl, piOfApl, piAutoProm;
    /**
     * May be null. Every use checks for that first.
     */
    /**
     * pcUsuVAR is indexed without a length check. Characters 11 to 19 are read when the dialog is
     * created and character 39 when the renta panel is tapped, so a string shorter than 40
     * characters throws on that tap.
     */
    /**
     * Tab-separated fields. The first one is the number of provisions.
     */
    // 1 primer nombre corto
    public String pcCliPromInt,pcUsuVARSW,pcUsuVAR,pcAgruBarras,pcAgeVar,pcPV,pcProvision,pcPromExt,pcUsuExiControl,pcNoVendido,pcF10PromInt,pcF10PromExt,pcTienePrese, pcUsuNomArt;
    /**
     * Licence codes compared in this class are CHM, DIA and ETT. pcShEmpresa is parsed as an
     * integer for ETT.
     */
    public String pcGesCAM,pcUsuFUN,pcGenEnvases,pcYaDesc1, pcRecuAntes, pcGenFun, pcLoteAnt, pcShEmpresa, pcShSerie, pcShPedido, pcShURL, pcShEmisor, pcShLicencia, pcExclusivo, pcShTipoDoc,pcShSRCD;
    private float pdPreUlt, pdCanUlt, pdFianza, pdAutoProm;
    public float pdShNumero;
    /**
     * Decimal places for quantities. Values 0 to 5 also set the step between consecutive range
     * tiers.
     */
    /**
     * Decimal places used for the tier values in the range lines.
     */
    //  Picture Decimales enteros de Cantidad
    //  Picture Decimales enteros de Precio
    //  Picture Decimales enteros de Descuento
    /**
     * Decimal places passed to fFormataVer for the discount and price fields.
     */
    public int piDeciPV,piDeciCan,piDeciPre,piDeciDto,piLinea, piSubLinea,piUndAntes,piShEjercicio,piShCentro,piTarifa,piPress;
    /**
     * Focus index. Index 8 marks quantity edits, and the modify path starts at 3.
     */
    /**
     * Focus slot of the last field: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8 Can, 9 Lote, 10 Prec, 11
     * Dto; any other value falls back to etCan in PonerFoco.
     */
    private int piResultado, piFoco, piRes;
    public boolean plSWFR, plSRCDLin;
    public boolean plBarras, plHayImg, plValidadoBoton, plYaGrabada;
    /**
     * Read once and reset by EnviaFocoNext, so it only affects the next focus move.
     */
    private boolean plDedo, plModCan, plModDes, plModDto, plModPre, plSwPri, plTumbado;
    /**
     * Each plYaLEAVE flag is set when its field's input has already been handled by Enter, so the
     * focus loss that follows does not run the recalculation and ValidaLinea a second time.
     * Gaining focus clears the flag again.
     */
    private boolean plYaLEAVEAlm, plYaLEAVEBas, plYaLEAVECan, plYaLEAVECom, plYaLEAVELog, plYaLEAVEUnd;
    boolean plPlantillaFin;

    private boolean lCate = false;
    /**
     * Unlike the other flags, this one starts true.
     */
    /**
     * Starts true so the first validation of a line with a wrong-signed quantity can force price
     * editing. ValidaLinea sets it false after doing so.
     */
    private boolean plYaPulsado = true;
    /**
     * While true, the price button does nothing.
     */
    private boolean plYaPrecio = false;
    private boolean plPepsico = false;
    /**
     * These are written into fdPrEExterna and fcPrERefeEsta of every inserted line.
     */
    private float pdPreEPorc = 0.0F;
    /**
     * Set only when an external promotion is accepted; cleared to ""/0 when no reference applies.
     */
    private String pcPreERefe = "";
    /**
     * An empty value means no special condition (pcCECla) or no offer (pcOfCla); the fixed-price
     * rules branch on this.
     */
    /**
     * Result of LeeCondiciones. A blank pcCECla means no condition applies, and then type, value
     * and application are zero.
     */
    private String pcCECla = "";
    private String pcCoeTipRES = "";
    private String pcCoeMensa = "";
    private String pcCoeDes = "";
    private String pcOfCla = "";
    private String pcOfTipRES = "";
    private String pcOfeMensa = "";
    private String pcOfDes = "";
    /**
     * Key bound as the query argument for OfeTabProCan.
     */
    private String pcKeyOTab = "";
    /**
     * Results of pLeeCanPreOfe10, kept between calls.
     */
    private int piApl10 = 0;
    private String pcPreCla = "";
    private String pcPreMensa = "";
    private String pcPreDes = "";
    /**
     * Key bound as the query argument for PrxTabProCan.
     */
    private String pcKeyTab = "";
    private String pcPreApliFra = "";
    private String pcPreKey = "";
    private float pdPre10 = 0.0F;
    private int piFactura = 0;
    /**
     * Starts null, so it has to be created before anything is posted to it.
     */
    private Handler handler = null;
    public String pcDes = "";
    public String pcResum = "";
    public float pdDifeDTOM = 0.0F;
    /**
     * Set by the TRZ button and cleared when the gallery or statistics launch fails.
     */
    // Controlar que el boton ya se ha pulsado y evitar duplicar accion
    //Control falla TRZ
    public boolean plYabtnTrz = false;
    /**
     * When true, the atypical check and renta are skipped, the amount panel is shown, and fields
     * are hidden.
     */
    /**
     * When true, key and focus events on most fields recalculate the amount through CalcImporte.
     */
    public boolean plDtoMercancia = false;
    public boolean plCatalogo = false;
    public int piProm = 0;
    public boolean plLand = false;
    /**
     * Set when the service answered with a SoapFault body; it then keeps a following exception
     * from raising the error notice.
     */
    public boolean plTiempo = false;
    public boolean plshServicioGPS = false;
    // Flag para el botón SI/NO del dialogo de reserva
    public boolean plSiReserva = false;
    /**
     * piCanCata starts at 1, not 0, unlike the other numeric defaults.
     */
    /**
     * Quantity applied by cantidadCATA when plCatalogo is set.
     */
    public int piCanCata = 1;
    public boolean plPedImp = false;
    // Flag para el botón SI/NO del dialogo de provision.
    // Indica si es pedido+Provision
    public boolean plSiProvision = false;
    /**
     * True only when pcUsuVARSW is present and its character 20 is "1".
     */
    private boolean plConsciente = false;
    /**
     * Kept as a string flag with "0" as its initial value, not as a boolean.
     */
    /**
     * Character 43 of getcVar2 replaces this "0" at creation.
     */
    /**
     * "0" disables tariff recalculation. Any other value makes key and focus events call
     * CalcTarifa.
     */
    /**
     * "0" keeps the tariff checks that give "10B" and the plain-tariff "10C"; any other value
     * turns them off.
     */
    /**
     * Picks which of tariffs 1 to 6 applies below a full logistic unit; the default "0" matches
     * none of them, so BuscaTarifa is used.
     */
    /**
     * Chooses how the tariff price is found; "0" uses BuscaTarifa.
     */
    private String pcTarSegunCaja = "0";
    //Stock REAL DISPONIBLE
    //---------WEBSERVICE------------------------------------
    private String pcExi = "";
    /**
     * The SOAP request, envelope and transport all start null. They must be built before any
     * web-service call uses them.
     */
    /**
     * Both background tasks reassign these three fields on every run.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * -1 is not a valid list position, so together with ptrSel being null it marks that nothing is
     * selected yet.
     */
    /**
     * Row picked in the prices list; -1 means none picked yet, and the OK button stays hidden
     * until a row is picked.
     */
    /**
     * Selection state of the external promotion list. -1 means no row is chosen yet, -2 means the
     * list had nothing to choose so Accept may proceed without a row, and 0 or more is the clicked
     * row position.
     */
    private int piSeleccionado = -1;
    PlantillaProm ptrSel = null;

    /**
     * Callback to the host. It receives the code, the line object and two independent write flags,
     * so any implementation must handle every combination of the booleans.
     */
    /**
     * Callback receiving the edited PedidosLin together with the two mode flags.
     */
    /**
     * Callback through which the finished line is returned with its code and two quantity flags.
     */
    /**
     * Callback that returns the article code and the edited order line to the caller, with flags
     * saying whether the line may be changed or a new one added.
     */
    /**
     * Callback carrying a text argument, the order line and the reservation and provision answers.
     */
    /**
     * Callback that hands the finished line to the host, with flags for closing the article list
     * and clearing the search.
     */
    /**
     * Callback that hands a finished line back, with flags for a new article and a changed PVP.
     */
    //****************************************************************
    //Fin Virtuales
    /**
     * Called back with the article code, the order line and whether the line was deleted or
     * modified.
     */
    /**
     * Callback through which the dialog returns the amounts text, the line, and the llAbo and
     * llUnidadBin flags.
     */
    /**
     * Callback for the host: pcNumero and oPedidosLin carry the order line, plExterno and plBan
     * are flags passed through unchanged.
     */
    /**
     * cAccion is "Grabar" for a new line and "ReGrabar" for an already saved one. The flags tell
     * whether a discount or price exception applies.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String cAccion,PedidosLin oPedidosLin,boolean plExceDto,boolean plExcePre);
    }

    private View vAnterior;
    // Tarifas A Tratar
    //Log. no pasar mas de una vez
    //Log. Error al invocar al WS
    private boolean plDispoGrande, plDeposito, plEnvase, plWS, plErrWS, plCargandoModi, plAgePreU, plAgePreC,plAgeExi,plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6;
    private String pcErrWS, pcExiF, pcFecUlt, pcRes, pcExiRes, pcExiAlm, pcExiResUnd, pcExiUnd, pcExiFUnd, pcExiDUnd, pcTrasCan, pcTrasUnd;
    private String pcFechaRecibir, pcFechaServir;
    private boolean plForzarTarifa, plNuevaCan, plResul, plUComFija;
    private boolean plEntryCan, plPeso;
    //Error en el dialogo de existencias WEB
    boolean plErrorDgExiWS = false;
    // Es A partir de una ficha
    public boolean plFicha;
    private int piPantaheight, piPantawidth;
    /**
     * Launchers must be registered before the fragment is created, which is why they are field
     * initializers and not made inside click handlers. The result is ignored: Reabre() runs for
     * every result code, cancel included.
     */
    /**
     * This launcher is registered as a field initializer, because registerForActivityResult must
     * be called before the fragment is started. Reabre runs on every return from the gallery,
     * whatever the result code.
     */
    ActivityResultLauncher<Intent> ReturnGaleria = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Reabre();
                }
            });

    /**
     * Same pattern as ReturnGaleria. Whatever the result, returning from the launched screen
     * always ends in Reabre().
     */
    ActivityResultLauncher<Intent> ReturnEstad2 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Reabre();
                }
            });
    /**
     * Same pattern again. The returned ActivityResult is never read here.
     */
    ActivityResultLauncher<Intent> ReturnInfoArt = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Reabre();
                }
            });

    /**
     * DatePicker months are zero-based, hence the +1. Month and day are zero-padded to two digits,
     * so monthOfYear 0 and dayOfMonth 5 give "-01-05". The year is written unpadded, and the text
     * follows a year-month-day order.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            etFRecibir.setText(String.valueOf(year) + "-"
                    + (String.format(Locale.getDefault(),"%02d",monthOfYear + 1) + "-" )
                    + (String.format(Locale.getDefault(),"%02d", dayOfMonth)));
        }
    };
    /**
     * Identical formatting to ondate, but the target is etFServir. Keep both listeners in step if
     * the date format changes.
     */
    DatePickerDialog.OnDateSetListener ondate2 = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            etFServir.setText(String.valueOf(year) + "-"
                    + (String.format(Locale.getDefault(),"%02d", monthOfYear + 1) + "-" )
                    + (String.format(Locale.getDefault(),"%02d", dayOfMonth)));
        }
    };

     /*
      * Dialog for entering or modifying one order line of oArticulo. It also receives results from the
      * TRZ, text, EAN and preview sub-dialogs. The public fields must be assigned before the dialog is
      * created, because onCreateDialog uses them directly. Only pcUsuVARSW and oCliente are
      * null-checked.
      */
     @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean lExit=false;
        final Dialog dialog = new Dialog(getActivity());
        // This call has to come before setContentView below, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // These values are in pixels, despite the "dp" names. 1080x1920 counts as large, 720x1280
        // does not, and 800x1280 is excluded in either orientation.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;

        piPantawidth = (int) dpWidth;
        piPantaheight = (int) dpHeight;

        // Dispositivo grande: al menos 1000x1000, salvo 800x1280
        if (piPantawidth>=1000 && piPantaheight>=1000) {
            plDispoGrande = true;
        } else {
            plDispoGrande = false;
        }

        if ((piPantawidth==800 && piPantaheight==1280) || (piPantawidth ==1280 && piPantaheight ==800)) {
            plDispoGrande = false;
        }


        dialogAs = new ProgressDialog(getActivity());


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        leeParametros();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_detallelineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Portrait releases the activity's orientation lock. Landscape locks it to landscape and
        // records plLand.
        if (this.getResources().getConfiguration().orientation ==
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            plLand = true;


        }


        // Only these three flags are reset before the characters are read.
        plAgePreU = false;
        plAgeExi = false;
        plAgePreC = false;


        // A character counts as set only when it is "1" after trimming. The Tar flags are not
        // cleared beforehand, so they keep any earlier true value.
        if (pcUsuVAR.substring(11,12).trim().equals("1")) {
            plAgePreU = true;
        }

        if (pcUsuVAR.substring(12,13).trim().equals("1")) {
            plAgeExi = true;
        }

        if (pcUsuVAR.substring(13,14).trim().equals("1")) {
            plAgePreC = true;
        }


        if (pcUsuVAR.substring(14,15).trim().equals("1")) {
            plAgeTar1 = true;
        }

        if (pcUsuVAR.substring(15,16).trim().equals("1")) {
            plAgeTar2 = true;
        }

        if (pcUsuVAR.substring(16,17).trim().equals("1")) {
            plAgeTar3 = true;
        }

        if (pcUsuVAR.substring(17,18).trim().equals("1")) {
            plAgeTar4 = true;
        }

        if (pcUsuVAR.substring(18,19).trim().equals("1")) {
            plAgeTar5 = true;
        }
        if (pcUsuVAR.substring(19,20).trim().equals("1")) {
            plAgeTar6 = true;
        }



        dialog.show();



        lyIni =  (LinearLayout) dialog.findViewById(R.id.lyIni);
        lyTRZ =  (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        lyRenta =  (LinearLayout) dialog.findViewById(R.id.lyRenta);
        // The renta panel starts hidden and is shown only by the check further down.
        lyRenta.setVisibility(View.GONE);
        lyImporte =  (LinearLayout) dialog.findViewById(R.id.lyImporte);

        lblExi = (TextView) dialog.findViewById(R.id.textView1);

        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto = (TextView) dialog.findViewById(R.id.textView7);



        lblAlm = (TextView) dialog.findViewById(R.id.textView2);
        lblBas = (TextView) dialog.findViewById(R.id.textView4);
        lblLog = (TextView) dialog.findViewById(R.id.textView6);
        lblCom = (TextView) dialog.findViewById(R.id.textView10);
        lblUnd = (TextView) dialog.findViewById(R.id.textView11);
        lblCan = (TextView) dialog.findViewById(R.id.textView12);
        lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyPulsa = (LinearLayout) dialog.findViewById(R.id.lypulsa);
        lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);
        lyPrecio = (LinearLayout) dialog.findViewById(R.id.lyPrecio);
        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);
        lblFoco = (TextView) dialog.findViewById(R.id.textView8);


        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) dialog.findViewById(R.id.lblNomLote);


        etAlm = (EditText) dialog.findViewById(R.id.editText1);
        etBas = (EditText) dialog.findViewById(R.id.editText2);
        etLog = (EditText) dialog.findViewById(R.id.editText3);
        etCom = (EditText) dialog.findViewById(R.id.editText4);
        etUnd = (EditText) dialog.findViewById(R.id.editText5);
        etCan = (EditText) dialog.findViewById(R.id.editText6);
        etCanTot = (EditText) dialog.findViewById(R.id.editText11);
        etTara = (EditText) dialog.findViewById(R.id.editText13);
        etNeto = (EditText) dialog.findViewById(R.id.editText12);

        etPrec = (EditText) dialog.findViewById(R.id.editText7);
        etDto = (EditText) dialog.findViewById(R.id.editText8);
        etLote = (EditText) dialog.findViewById(R.id.etLote);
        etImporte = (EditText) dialog.findViewById(R.id.etImporte);
        etDifeDto = (EditText) dialog.findViewById(R.id.etDife);


        btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnPrecio = (Button) dialog.findViewById(R.id.button5);
        btnDto = (Button) dialog.findViewById(R.id.button6);
        btnImg = (Button) dialog.findViewById(R.id.btnImage);
        btnResPes = (Button) dialog.findViewById(R.id.btResPes);
        btnInfo = (Button) dialog.findViewById(R.id.btnInfo);
        btnPrE = (Button) dialog.findViewById(R.id.btnPre);
        btnOfe = (Button) dialog.findViewById(R.id.btnOfe);
        btnCoe = (Button) dialog.findViewById(R.id.btnCoe);
        btnProm = (Button) dialog.findViewById(R.id.button7);
        btnMenos = (Button) dialog.findViewById(R.id.btnMenos);
        btnEstad = (Button) dialog.findViewById(R.id.btnEstad);
        btnTexto = (Button) dialog.findViewById(R.id.btnTexto);
        btnPlus = (Button) dialog.findViewById(R.id.btnPlus);
        btnTRZ = (Button) dialog.findViewById(R.id.btnTRZ);

        chkCoe = (CheckBox) dialog.findViewById(R.id.chkCoe);
        chkOfe = (CheckBox) dialog.findViewById(R.id.chkOfe);
        chkPre = (CheckBox) dialog.findViewById(R.id.chkPre);

        // All three boxes share one listener class, each with its own instance.
        chkCoe.setOnCheckedChangeListener(new myCheckBoxChangeClicker());
        chkOfe.setOnCheckedChangeListener(new myCheckBoxChangeClicker());
        chkPre.setOnCheckedChangeListener(new myCheckBoxChangeClicker());


        seekbar = (CustomSeekBar) dialog.findViewById(R.id.seekBar0);
        spInci  = (Spinner)       dialog.findViewById(R.id.spInci);
        spmotivo  = (Spinner)       dialog.findViewById(R.id.spmotivo);

        lyTeclado = (LinearLayout)  dialog.findViewById(R.id.lyTeclado);
        btn0 = (Button)  dialog.findViewById(R.id.btn0);
        btn1 = (Button)  dialog.findViewById(R.id.btn1);
        btn2 = (Button)  dialog.findViewById(R.id.btn2);
        btn3 = (Button)  dialog.findViewById(R.id.btn3);
        btn4 = (Button)  dialog.findViewById(R.id.btn4);
        btn5 = (Button)  dialog.findViewById(R.id.btn5);
        btn6 = (Button)  dialog.findViewById(R.id.btn6);
        btn7 = (Button)  dialog.findViewById(R.id.btn7);
        btn8 = (Button)  dialog.findViewById(R.id.btn8);
        btn9 = (Button)  dialog.findViewById(R.id.btn9);

        btncoma = (Button)  dialog.findViewById(R.id.btncoma);
        btnmenos = (Button)  dialog.findViewById(R.id.btnmenos);
        btnretro = (Button)  dialog.findViewById(R.id.btnretro);
        btnsig = (Button)  dialog.findViewById(R.id.btnsig);
        tvTipoDto = (TextView)  dialog.findViewById(R.id.tvDto);

        // Digit keys pass their text to Pulsa. "RETRO" and "SIG" are control keys for Pulsa, and
        // minus goes to PulsaMenos.
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("0");
            }
        });


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("1");
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("2");
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("3");
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("4");
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("5");
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("6");
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("7");
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("8");
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("9");
            }
        });

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("0");
            }
        });

        btncoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa(",");
            }
        });
        btnmenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaMenos();
            }
        });

        btnretro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("RETRO");
            }
        });
        btnsig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("SIG");
            }
        });

        // Value 1 is Configuration.ORIENTATION_PORTRAIT. Any other value, including undefined,
        // counts as tumbado.
        int display_mode = getResources().getConfiguration().orientation;

        if (display_mode == 1) {
            plTumbado = false;

        } else {
            plTumbado=true;
        }



        CargaGestores();


        pdAutoProm = 0;
        piAutoProm = 0;

        // The plus button is hidden when modifying a line or for document type "D", unless the
        // dialog was opened from a ficha.
        if ((pcModi.trim().equals("1") || oPedidosCab.getTipoDoc().trim().equals("D")) && !plFicha ) {
            btnPlus.setVisibility(View.GONE);
        }


        // Character 17 of the general function flags hides the plus button in every case.
        if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
            btnPlus.setVisibility(View.GONE);
        }

        ParametrosTumbado();
        PintaDOS();
        eventosEDIT();


        lyPulsa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The panel is disabled before the query so a second tap does not start
                    // another one. Any failure is shown with Aviso.
                    lyPulsa.setEnabled(false);
                    MdShared.DormirLinearLayout(lyPulsa);


                    try {
                        DialogoExistenciasWS();
                    } catch (Exception e) {
                        Aviso("Error consultando existencias WS");
                    }
                }
            }

         );

        btnTRZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The traceability dialog opens only once. If plModCan is set, the quantity is
                // processed first so the dialog sees it. The flag is set on every click.
                if (!plYabtnTrz) {
            	
            	if (plModCan) {
                    fxCan(true);
            	}       	

                    DialogoTRZ();

                }
                plYabtnTrz = true;

            }
        });


        btnOK.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field being edited is committed as if Enter were pressed, so that
                // ValidaLinea checks the current values.
                EmulaENTER();

                ValidaLinea();
            }

        });


        btnTexto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogoTexto();
            }

        });

        btnPlus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestPlus();
            }

        });

        btnMenos.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaMenos();
            }

        });

        btnCancelar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns the current line with both flags false.
                mListener.setOnSubmitListener("Cancelar",oPedidosLin,false,false);
            }

        });

        btnResPes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Total and quantity are set to a zero formatted with piDeciCan decimals, then
                // recalculated as on Enter.
                etCanTot.setText(fFormataVer(0,piDeciCan).trim());
                etCan.setText(fFormataVer(0,piDeciCan));
                PulsaENTERCan();

            }

        });

        btnImg.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("ARTICULOS", oArticulo.getCodigo());
                    bundle.putInt("Presentacion", oArticulo.getPrese());



                    i.putExtras(bundle);
                    ReturnGaleria.launch(i);


                } catch (Exception e) {
                    plYabtnTrz=false;
                    Toast.makeText(v.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });


        lyRenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users with character 39 set can open the renta screen. The screen gets the
                // header keys and a fixed "SWDocReco" of "0".
                if (pcUsuVAR.substring(39,40).trim().equals("1")) {

                    Intent tot = new Intent(v.getContext(), FrmRenta.class);
                    Bundle bundleT = new Bundle();
                    bundleT.putString("pedido", pcShPedido);
                    bundleT.putInt("ejercicio", piShEjercicio);
                    bundleT.putString("serie", pcShSerie);
                    bundleT.putInt("centro", piShCentro);
                    bundleT.putString("emisor", pcShEmisor);
                    bundleT.putFloat("numero", pdShNumero);
                    bundleT.putString("tipo",oPedidosCab.getTipoDoc());
                    bundleT.putString("SWDocReco", "0");

                    tot.putExtras(bundleT);
                    startActivity(tot);
                }
            }
        });



        btnEstad.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean lDos = false;
                String cVerDos = "0";
                try {

                    // A DocDoc of "1" sets both lDos and the string form cVerDos.
                    if (oPedidosCab.getDocDoc().trim().equals("1")) {
                        lDos = true;
                        cVerDos = "1";
                    }



                    // Statistics are not opened under plSWFR.
                    if (!plSWFR) {
                        Intent i = new Intent(v.getContext(), welrozo.app.FrmEstadisticas2.class);
                        i.putExtra("Cliente", oCliente.getCodigo());
                        i.putExtra("DE",oCliente.getDE());
                        i.putExtra("NomF",oCliente.getNomFis());
                        i.putExtra("Articulo", oArticulo.getCodigo());
                        i.putExtra("Press", oArticulo.getPrese());
                        i.putExtra("Descripcion",oArticulo.getDes());
                        i.putExtra("Resumida",oArticulo.getRes());
                        i.putExtra("DOS",lDos);
                        i.putExtra("VerDOS",cVerDos);
                        i.putExtra("Pegar", false);
                        i.putExtra("Prov", pcProvNota);
                        ReturnEstad2.launch(i);
                    }

                } catch (Exception e) {
                    plYabtnTrz=false;
                    Toast.makeText(v.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {

                                           Intent intent = new Intent(getActivity(), FrmInfoArt.class);
                                           Bundle bundle = new Bundle();
                                           // Info uses pcCodArt and piPress, while the gallery
                                           // uses oArticulo.
                                           bundle.putString("ARTICULOS",pcCodArt);
                                           bundle.putInt("Presentacion",piPress);
                                           intent.putExtras(bundle);
                                           ReturnInfoArt.launch(intent);
                                       }
                                   }
        );




        btnCoe.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each condition button is disabled before its notice opens, so repeated taps do
                // not stack notices.
                btnCoe.setEnabled(false);
                AvisoCondicion("(TABLA DE CONDICIONES)",pcCoeDes);
            }
        });



        btnOfe.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOfe.setEnabled(false);
                AvisoCondicion("(ATIPICO)",pcOfDes);
            }
        });


        btnPrE.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrE.setEnabled(false);
                AvisoCondicion("(PROMOCION)",pcPreDes);
            }
        });

        btnDto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discount types are not available under licence "DSM".
                if (!pcShLicencia.trim().equals("DSM")) {
                    fxCan(true);
                    TipoDto();
                }
            }
        });

        // For licence "CML", promotions open only on a long press. Returning false leaves the
        // event unconsumed, so a click may follow, and the click handler below ignores "CML" so
        // the promotion is not opened twice.
        btnProm.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (pcShLicencia.trim().equals("CML")) {
                    fxCan(true);
                    Promocion();
                }
                return false;
            }
        });

        btnProm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!pcShLicencia.trim().equals("CML")) {
                    fxCan(true);
                    Promocion();
                }
            }
        });


        btnPrecio.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price list opens only once, because plYaPrecio is set before Precios runs.
                if (!plYaPrecio)  {

                    plYaPrecio=true;
                    fxCan(true);
                    Precios();
                }
            }
        });

        // Un '#' al final del texto se cambia por '.'
        etUnd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText here runs this watcher again. The second pass ends in '.', so it
                // stops there. For example, "12#" becomes "12." with the cursor at the end.
                if (etUnd.getText().toString().trim().length()>0) {
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(mm);
                        etUnd.setSelection(etUnd.length());

                    }
                }
            }
        });


        etCan.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While focus index 8 is active, every change to etCan sets plNuevaCan. This
                // includes text set in code and the '#' replacement.
                if (piFoco==8) plNuevaCan=true;

                if (etCan.getText().toString().trim().length()>0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());

                    }
                }

            }
        });

        etPrec.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etPrec.getText().toString().trim().length()>0) {
                    if (etPrec.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etPrec.setText(mm);
                        etPrec.setSelection(etPrec.length());

                    }
                }

            }
        });

        etDto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDto.getText().toString().trim().length()>0) {
                    if (etDto.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etDto.setText(mm);
                        etDto.setSelection(etDto.length());

                    }
                }
            }
        });



        // Atypical prices are checked only for normal lines. Goods discounts show the amount panel
        // instead.
        if (!plDtoMercancia) {
            TestAtipicos();
        }   else {
           lyImporte.setVisibility(View.VISIBLE);
        }

        // getcVar2 must have at least 44 characters, because character 43 is read.
        pcTarSegunCaja = oGeneral.getcVar2().substring(43,44);

        // Inicializo el spinner
        CargaSpInci();




        // With lshEan set, etCan takes free text instead of its layout input type.
        if (FrmStart.lshEan) {
            etCan.setInputType(InputType.TYPE_CLASS_TEXT);
        }


       // The statistics button is hidden for clients that have no statistics.
       if (!TieneEstad(oPedidosCab.getCliente(),oPedidosCab.getDE())) btnEstad.setVisibility(View.GONE);



       // The lot is editable only for articles with traceability "1" when pcTipoTRZ is not "0".
       if (!oArticulo.getTrz().trim().equals("1") || pcTipoTRZ.trim().equals("0")) {
           lyTRZ.setVisibility(View.GONE);
           etLote.setEnabled(false);
       } else {
           lyTRZ.setVisibility(View.VISIBLE);
           etLote.setEnabled(true);
       }

       if (oArticulo.getFab()==999) {
           if (pcShLicencia.trim().equals("CHC") || pcShLicencia.trim().equals("ABX")) {
               plPepsico=true;
           }
       }


        if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
        }

        // pcPromExt becomes "1" under plSWFR and "0" when client character 21 is not "1".
        // Otherwise it keeps the value given by the caller. This branch needs a non-null oCliente.
        if (!plSWFR) {
            if  (oCliente.getCliSW().substring(21,22).trim().equals("1")) {

            } else {
                pcPromExt="0";
            }
        } else {
            pcPromExt="1";
        }

        // No consciente si esta vacio...
        if  (pcUsuVARSW!=null) {
            if (pcUsuVARSW.substring(20,21).trim().equals("1")) {
                plConsciente = true;
            }
        }


        CargaSpMotivo();

       // The exclusion check runs only for licence "DIA". Otherwise lCate stays false.
       if (FrmStart.cshLicencia.equals("DIA")) {
            lCate = compruebaExclusion();
        }


        // Modify path: the existing line is painted, the lot is locked, and focus starts from
        // index 3.
        if (pcModi.trim().equals("1")) {

            PintaModi();


            if (plFicha && pcUsuVARSW!=null) {
                 // With SW character 19 set and the promotion box visible, the atypical box is
                 // unchecked, or, if that box is hidden, the conditions box. Unchecking fires
                 // myCheckBoxChangeClicker.
                 if (pcUsuVARSW.substring(19,20).trim().equals("1") && chkPre.getVisibility()==View.VISIBLE) {
                    if (chkOfe.getVisibility()==View.VISIBLE)  {
                        if (chkOfe.isChecked()) chkOfe.setChecked(false);
                    } else {
                        if (chkCoe.getVisibility()==View.VISIBLE)  if (chkCoe.isChecked()) chkCoe.setChecked(false);
                    }
                 }
            }

            etLote.setEnabled(false);

            piFoco=3;
            EnviaFocoNext();


        } else {
            oPedidosLin = new PedidosLin();


            if (lExit) {
                mListener.setOnSubmitListener("Cancelar",oPedidosLin,false,false);

            } else {

                PantaArticulo();


                fxAgru();
                fxCan(true);

                if (pcUsuVARSW!=null) {
                    if (pcUsuVARSW.substring(19,20).trim().equals("1") && chkPre.getVisibility()==View.VISIBLE) {
                        if (chkOfe.getVisibility()==View.VISIBLE)  {
                            if (chkOfe.isChecked()) chkOfe.setChecked(false);
                        } else {
                            if (chkCoe.getVisibility()==View.VISIBLE)  if (chkCoe.isChecked()) chkCoe.setChecked(false);
                        }
                    }
                }


                // For type "6" articles, oTmpONE only supplies the lot. The line is then validated
                // at once if SiFinLinea allows it, otherwise focus moves on.
                if (oArticulo.getTipArt().trim().equals("6")) {
                    if (oTmpONE!=null) {
                        // Any oTmpONE marks the line as validated by button.
                        plValidadoBoton = true;
                        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                            etLote.setText(oTmpONE.getLote());
                        }
                    }

                    if (SiFinLinea()) ValidaLinea();
                    else EnviaOjo();
                } else {

                    // For other articles, oTmpONE quantities are copied only when the article uses
                    // lot traceability. Weight articles then go through PulsaENTERCan instead of
                    // direct validation.
                    if (oTmpONE!=null) {
                        plValidadoBoton = true;


                        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {

                            etLote.setText(oTmpONE.getLote());

                            etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                            if (plPeso) {
                                // Units are copied only when the article is counted in units, and
                                // they are formatted with no decimals.
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    etUnd.setText(fFormataVer(oTmpONE.getUnd(),0));
                                }

                                PulsaENTERCan();
                            } else {
                                if (SiFinLinea()) ValidaLinea();
                                else EnviaOjo();
                            }


                        } else {
                            EnviaOjo();

                        }
                    } else
                    {
                       EnviaOjo();
                    }
                }



            }

        }

        if (!plDtoMercancia) {
            if(oCliente != null)
            {
                // The renta panel is shown only when a renta value or table exists, the client
                // flag at character 22 is "1", and the line is neither packaging nor deposit. With
                // a null oCliente, it stays hidden as set at creation.
                if ((oGeneral.getRenta() == 0 && !gestorRENTA.HayTabla())
                        || !oCliente.getCliSW().substring(22,23).trim().equals("1")) {

                        lyRenta.setVisibility(View.GONE);
                    } else {
                       if (!plEnvase && !plDeposito) {
                            lyRenta.setVisibility(View.VISIBLE);
                            CalculaRenta();
                        }
                    }
            }
        }

        spmotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {
                // The lot field and the TRZ button are visible only while "Recuperable" is
                // selected. If that item is not in the adapter, getPosition returns -1 and they
                // are always hidden.
                int iPosiRecu = MotivoAdapter.getPosition("Recuperable");
                if (posicion == iPosiRecu) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);

                } else {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The goods discount fields are hidden last, after every other step has set visibility.
        if (plDtoMercancia) {
            OcultaCampos();
        }

        // In catalogue mode, the quantity is set and OK is clicked in code. This runs EmulaENTER
        // and ValidaLinea before the dialog is even returned.
        if (plCatalogo) {
            cantidadCATA(piCanCata);
            btnOK.performClick();
        }


        // plSiReserva is cleared here and read straight after AvisoReserva returns, so the answer
        // only counts if AvisoReserva sets the flag before returning.
        plSiReserva=false;

        if (!plCatalogo) {


            MENSAJEART(oArticulo.getCodigo(),oArticulo.getPrese());


            if (oReserva!=null) {
                AvisoReserva("Reserva de mercancia",
                        "Tiene reservado para el dia " + oReserva.getcReservaFecha() + "   " +
                                oReserva.getdReservaCantidad() + " unidades",
                        "\u00ef\u00bf\u00bdDesea incorporar esta mercancia?", true);

                if (plSiReserva) {
                    // The reserved amount fills both quantity and units with piDeciCan decimals. A
                    // reserved price replaces the price only when it is above zero.
                    etCan.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    etUnd.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    if (oReserva.getdReservaPrecio()>0) {
                        etPrec.setText(fFormataVer(oReserva.getdReservaPrecio(), piDeciPre));
                    }
                } else {
                    // A declined reservation is dropped so later code does not apply it.
                    oReserva=null;
                }

            } else {

                // For a provision line being modified, the price is forced to zero and locked,
                // discounts and promotions are disabled, and the deposit is cleared.
                if (pcModi.trim().equals("1") && plSiProvision) {


                    etPrec.setText(fFormataVer(0, piDeciPre));
                    etPrec.setEnabled(false);
                    btnPrecio.setText("(Provision)");
                    etDto.setEnabled(false);
                    btnDto.setEnabled(false);
                    btnProm.setEnabled(false);
                    pdFianza=0;
                } else {

                    // plSiProvision is cleared here and read straight after AvisoProvision
                    // returns, so that call must set it before returning for the provision to be
                    // applied.
                    plSiProvision=false;
                    // pcProvision: campos separados por tabuladores; el primero indica el numero de provisiones
                    if (!pcProvision.trim().equals("")) {
                        // When the first field is 1, there must be at least seven fields, because
                        // the quantity is read from field 6. For example, "1\ta\tb\tc\td\te\t5"
                        // gives a quantity of 5. Any other count opens DialogoProvisiones instead.
                        String[] parts = pcProvision.split("\t");
                        String s1 = parts[0];
                        int iNum = StringToInteger(parts[0]);
                        if (iNum==1) {
                            plSiProvision=true;
                            float dCanProvision = StringTofloat(parts[6].trim());

                            AvisoProvision("Provisiones", "Tiene provision de " +
                                    fFormataVer(dCanProvision,piDeciCan), "\u00ef\u00bf\u00bdDesea utilizar esta provision?", true);
                            if (plSiProvision) {
                                AceraPorProvision();
                                etPrec.setText(fFormataVer(0, piDeciPre));
                                etPrec.setEnabled(false);
                                btnPrecio.setText("(Provision)");
                                etDto.setEnabled(false);
                                btnDto.setEnabled(false);
                                btnProm.setEnabled(false);
                                pdFianza=0;
                            }

                        } else {
                            DialogoProvisiones();
                        }

                    }


                }
            }

        }

        OcultaTeclado();


        return dialog;
    }

    /*
     * Dialog for a single article. It shows price, discount and stock, and the offer, special price
     * and COE options for that article. It also receives results from the TRZ, text, EAN and preview
     * dialogs it implements listeners for.
     */
    /**
     * Each box is unchecked before it is hidden, so no hidden option stays checked.
     */
    private void AceraPorProvision() {
        chkPre.setChecked(false);
        chkPre.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        chkOfe.setChecked(false);
        chkOfe.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        chkCoe.setChecked(false);
        chkCoe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        AceraCE();
        AceraOfertas();
        AceraPrE();
    }

    private boolean TieneEstad(String cCli, int iDE) {
        String cQuery;
        boolean lRes = false;
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
        cQuery = "SELECT fcEstDocum FROM EstCli WHERE EstCli.fcEstCli = '" + cCli + "' AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", iDE);
        // True only when the scalar is above zero. No row, or a zero result, gives false.
        if (ExecuteScalar(cQuery) > 0){
            lRes = true;
        }
        return lRes;
    }

    // Quita la primera aparición de item en la lista
    public static ArrayList<String> removeElement(ArrayList<String> arr, String item) {
        // The size is read once. This is safe only because the loop ends on the first removal. The
        // list is changed in place and also returned. An empty list or an absent item leaves it
        // unchanged.
        for (int i = 0, iCont = arr.size(); i < iCont; i++) {
            if (arr.get(i).equals(item)) {
                arr.remove(i);
                i = iCont;
            }
        }
        return arr;
    }


    private void CargaSpMotivo() {
        // Only license GEV with company 001 gets the short two-item list. The later removals of
        // Deteriorado and Otros Motivos then find nothing and change nothing.
        if (pcShLicencia.trim().equals("GEV") && pcShEmpresa.trim().equals("001")) {
            Arrmotivo.addAll(Arrays.asList(MotivoGEVE));
        } else {
            Arrmotivo.addAll(Arrays.asList(Motivo));
        }
        // Characters 5 to 8 of the trimmed cVarios enable the four motives in order. A "0" removes
        // the matching entry. The trimmed value must have at least 9 characters, or substring
        // throws.
        if (oArticulo.getcVarios().trim().substring(5,6).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Recuperable");
        }
        if (oArticulo.getcVarios().trim().substring(6,7).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Caducado");
        }
        if (oArticulo.getcVarios().trim().substring(7,8).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Deteriorado");
        }
        if (oArticulo.getcVarios().trim().substring(8,9).equals("0")){
            Arrmotivo = removeElement(Arrmotivo,"Otros Motivos");
        }
        MotivoAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spventa, Arrmotivo);
        MotivoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmotivo.setAdapter(MotivoAdapter);
        // The spinner is filled here but left hidden.
        spmotivo.setVisibility(View.GONE);

    }

    private void CargaSpInci() {
        int iPos = 0;
        int iPosSpinner = 0;
        String cQuery="", cCod, cNom;
        try {
            cQuery = "SELECT INCILIN.fiInlCod, INCILIN.fcInlNom FROM INCILIN ORDER BY INCILIN.fiInlCod";
            // Primer elemento: sin incidencia
            oCombo = new Combo("000", "Sin incidencia");
            arrInci.add(oCombo);
            iPos ++;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Codes are zero-padded to three digits, for example 7 becomes "007", to match
                    // the placeholder format.
                    cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                    cNom = rdr1.getString(1);
                    oCombo = new Combo(cCod, cNom);
                    if (oCombo!=null){
                        arrInci.add(oCombo);
                    }
                    iPos ++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // Creo el adaptador custom para el Spinner
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            if (adapInc != null) {
                spInci.setAdapter(adapInc);
                spInci.setSelection(iPosSpinner);
            }
        } catch (Exception e) {
            // On any failure the flag is reset and a notice is shown. Rows already added stay in
            // arrInci.
            plYabtnTrz = false;
            Aviso("Error cargando incidencias");

        }
    }

    public void OcultaTeclado() {

        // The window is set to keep the keyboard hidden even when nothing has focus. The explicit
        // hide only runs when a view holds focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow((cur_focus).getWindowToken(), 0);
        }

    }

    private void Reabre() {
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
    }

    private void PintaDOS() {
        if (pcDos.trim().equals("1")){
            //dar color al fondo
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado));
        }
    }

    private float BuscaTarifa() {

        float dRes = 0;

        // Any piTarifa outside 1 to 6 leaves the price at 0.
        switch (piTarifa) {
            case 1:
                dRes = oArticulo.getTar1();
                break;
            case 2:
                dRes = oArticulo.getTar2();
                break;
            case 3:
                dRes = oArticulo.getTar3();
                break;
            case 4:
                dRes = oArticulo.getTar4();
                break;
            case 5:
                dRes = oArticulo.getTar5();
                break;
            case 6:
                dRes = oArticulo.getTar6();
                break;
        }
        // Si está configurado, usa el último precio aplicado
        if (pcUsuVARSW.substring(24, 25).trim().equals("1")){
            float dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            if (dPreUltimo != 0) {
                dRes = dPreUltimo;
            }
        }
        return dRes;
    }


    /**
     * Only runs when plSWFR is false. It applies COE, offers and special price through the fx
     * methods, using the same flag positions that PantaArticulo uses for visibility.
     */
    private void TestAtipicos() {
        String cNEPromExt = "";
        if (plSWFR==false){

            if (oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1")) {
                fxCOE(true);

            }
            if (oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1")) {
                fxOfe(true, false);
            }

            // Special price needs flag 7 of Plus and flag 1 of the article's cVarios. With no
            // provider note it applies directly. Otherwise the provider must allow external
            // promotions.
            if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && oArticulo.getcVarios().trim().substring(1, 2).equals("1")) {

                if (pcProvNota.trim().equals("")) {
                    fxPrE(true);
                } else {
                    String cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                    Reabre();
                    Cursor rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
                    if (rdr.moveToFirst()) {
                        do {
                            // Only the last row's value is kept. With no row, cNEPromExt stays
                            // empty and fxPrE is not called.
                            cNEPromExt = rdr.getString(0);
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                    if (cNEPromExt.trim().equals("1")) {
                        fxPrE(true);
                    }
                }
            }
        }
    }

    private void PantaArticulo() {

        try {
            // For example, code "123" and presentation 7 give "(123/007) ".
            String cCodigo = ("(" + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ") ");

            lblDes.setText(pcDes);
            lblRes.setText(cCodigo + pcResum);
            etDto.setText(fFormataVer(0, piDeciDto));

            // Both values are rounded to piDeciPre before comparing. If BuscaTarifa already
            // returned the last price, the two are equal and the panel stays hidden.
            float dPrecio = MdShared.Redondea(BuscaTarifa(), piDeciPre);
            float dPreUltimo = MdShared.Redondea(PreUltimo(), piDeciPre);
            etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
            lyPrecio.setVisibility(View.GONE);
            if (dPreUltimo != 0 && dPreUltimo != dPrecio) {
                lyPrecio.setVisibility(View.VISIBLE);
                // Red means the current tariff is above the last price, for example 2.50 against
                // 2.30. Green means it is below.
                if (dPrecio > dPreUltimo) {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnrojo);
                } else {
                    lyPrecio.setBackgroundResource(R.drawable.efecto_btnverde);
                }

            }
            // Options, discount mode and envase state are reset first, so nothing carries over
            // from a previous article before they are re-evaluated below.
            chkOfe.setChecked(false);
            chkCoe.setChecked(false);
            chkOfe.setVisibility(View.GONE);
            chkCoe.setVisibility(View.GONE);
            btnOfe.setVisibility(View.GONE);
            btnCoe.setVisibility(View.GONE);

            btnDto.setText("Dto(%)");
            tvTipoDto.setText("Descuento en porcentaje");
            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
            etDto.setBackgroundColor(getResources().getColor(R.color.white));
            btnDto.setBackgroundResource(R.drawable.efecto_boton);
            plEnvase = false;
            plDeposito = false;
            pdFianza = 0;

            // Position 1 of pcGesCAM locks the price field and position 2 locks the discount field
            // when set to "0".
            if (pcGesCAM.substring(1, 2).trim().equals("0")) {
                etPrec.setFocusable(false);
                etPrec.setEnabled(false);
            }
            if (pcGesCAM.substring(2, 3).trim().equals("0")) {
                etDto.setFocusable(false);
                etDto.setEnabled(false);
            }

            if (plHayImg) {
                btnImg.setVisibility(View.VISIBLE);
            } else {
                btnImg.setVisibility(View.GONE);
            }

            // Non-order documents take stock from the route sheet or from article stock and hide
            // the incidence spinner. Orders take stock from oArtiDat and show the spinner.
            if (!pcDocDoc.trim().equals("Pedido")) {

                if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
                    float dCanExi = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, oPedidosCab.getDocDoc(), oPedidosCab.getTipoDoc(), pcShPedido, pcHoja,
                            oArticulo.getCodigo(), oArticulo.getPrese());
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(dCanExi));
                }
                else if (pcUsuExiControl.substring(1,2).trim().equals("1")) {
                    lblExi.setVisibility(View.VISIBLE);
                    lblExi.setText(AgruExi(ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese())));
                } else {
                    lblExi.setVisibility(View.GONE);
                }
                spInci.setVisibility(View.GONE);

            } else {
                if (plAgeExi && oArtiDat != null) {
                    lblExi.setVisibility(View.VISIBLE);
                    // With flag 31 of pcUsuVAR set, only whether stock exists is shown, not the
                    // quantity.
                    if (pcUsuVAR.substring(31, 32).trim().equals("1")) {
                        // Solo se indica si hay existencias, no la cantidad
                        if (oArtiDat.getdCan() > 0) {
                            lblExi.setText("(OK)");
                        } else {
                            lblExi.setText("(NO)");
                        }
                    } else {
                        lblExi.setText(AgruExi(oArtiDat.getdCan()));
                    }
                } else {
                    lblExi.setText("");
                    lblExi.setVisibility(View.GONE);
                }

                spInci.setVisibility(View.VISIBLE);
            }

            // Envase, promotion and option logic runs only for a new line or when plSRCDLin is
            // set. An already saved line keeps its shown values.
            if (plYaGrabada == false || plSRCDLin == true) {
                // En caso de ser envase debe marcarse enseguida
                if (oArticulo.getTipArt().trim().equals("4") && !pcGenEnvases.trim().equals("0")) {
                    plEnvase = true;
                    if (oArticulo.getSwD().trim().equals("1")) {
                        plDeposito = true;
                        pdFianza = oArticulo.getFi();
                    }
                }

                if (plEnvase && plDeposito) //-- Envase de deposito
                {
                    if (! oGeneral.getVarios().substring(3, 4).trim().equals("1")) {
                        AvisoYN("Articulo envase", "\u00ef\u00bf\u00bdDeposito?", getActivity());
                        if (plResul) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }
                    }else{

                        // plResul is cleared before the dialog, so a stale answer cannot set the
                        // fianza.
                        plResul=false;
                        plResul = DialogDepo(getActivity());
                        if (plResul) {
                            etPrec.setText(fFormataVer(pdFianza, piDeciPre));
                            btnPrecio.setText("Fianza");
                        }

                    }
                }

                String cWF= btnPrecio.getText().toString();
                // The promotion button appears only while the price button still reads "Precio" or
                // "Precio *". After "Fianza" it stays as it was.
                if ((cWF.trim().equals("Precio") || cWF.trim().equals("Precio *")) &&(pcF10PromInt.trim().equals("1") || pcF10PromExt.trim().equals("1"))){
                    btnProm.setVisibility(View.VISIBLE);
                }
                // This runs after the check above, so an article with flags 1 and 2 both "0"
                // always hides the promotion button.
                if (oArticulo.getcVarios().trim().substring(1, 2).equals("0") && oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
                    btnProm.setVisibility(View.GONE);
                }

                if (plSWFR == false) {
                    if (pcGenFun.substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1") && !pcCECla.trim().equals("")) {
                        chkCoe.setVisibility(View.VISIBLE);
                        btnCoe.setVisibility(View.VISIBLE);

                        // With lCate and license DIA, the COE box is shown but left unchecked and
                        // the fields are not filled from it.
                        if (lCate && FrmStart.cshLicencia.equals("DIA") ) {
                            chkCoe.setChecked(false);
                        }else{
                            chkCoe.setChecked(true);
                            etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                            // "%" means a percentage discount. Any other type is treated as an
                            // amount.
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
                            } else {
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                btnDto.setText("Dto(I)");
                                etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
                            }
                            etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
                        }
                    }

                    // The offer is evaluated after COE, so when both apply, the offer's discount
                    // and price overwrite the COE values in the fields.
                    if (pcGenFun.substring(6, 7).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1") && !pcOfCla.trim().equals("")) {
                        chkOfe.setVisibility(View.VISIBLE);
                        chkOfe.setChecked(true);
                        btnOfe.setVisibility(View.VISIBLE);
                        etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                        if (pcOfTipRES.trim().equals("%")) {
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
                        }
                        etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));

                        // Position 3 of pcGesCAM, and position 4 below for special price, must be
                        // "1" for the user to change the box.
                        if (!pcGesCAM.substring(3, 4).trim().equals("1")) {
                            chkOfe.setEnabled(false);
                        }
                        // Under GEV an active offer unchecks COE, so the two are not applied
                        // together.
                        if (pcShLicencia.trim().equals("GEV")) {
                            if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                                chkCoe.setChecked(false);
                            }
                        }
                    }

                    if (!pcPreCla.trim().equals("")) {
                        chkPre.setVisibility(View.VISIBLE);
                        chkPre.setChecked(true);
                        btnPrE.setVisibility(View.VISIBLE);
                        if (!pcGesCAM.substring(4, 5).trim().equals("1")) {
                            chkPre.setEnabled(false);
                        }
                        // Under MOR the special price box stays checked but its controls are
                        // hidden.
                        if (pcShLicencia.trim().equals("MOR")) {
                            chkPre.setVisibility(View.GONE);
                            btnPrE.setVisibility(View.GONE);
                        }
                    }

                    // With plPepsico and a provider note, checked options and the discount field
                    // are frozen.
                    if (plPepsico && !pcProvNota.trim().equals("")) {
                        if (chkPre.isChecked()) {
                            chkPre.setEnabled(false);
                        }
                        if (chkOfe.isChecked()) {
                            chkOfe.setEnabled(false);
                        }
                        if (chkCoe.isChecked()) {
                            chkCoe.setEnabled(false);
                        }
                        etDto.setEnabled(false);
                    }
                }

                // Sin ofertas, precios especiales ni condiciones: se prueba la plantilla promocional
                if ((pcOfCla == null || pcOfCla.equals("")) && chkOfe.getVisibility() == View.GONE && (pcPreCla == null || pcPreCla.equals(""))  && chkPre.getVisibility() == View.GONE && (pcCECla == null || pcCECla.equals("")) && chkCoe.getVisibility() == View.GONE){
                    // The promotional template is tried only when no offer, special price or COE
                    // class exists and all three boxes are hidden.
                    LanzaPlantillaProm();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "PantaArticulo()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private void LanzaPlantillaProm(){
        String cQuery;

        if (!db.isOpen()) {
            AbrirBD();
        }

        lineasPlantProm = new ArrayList<>();
        // The presentation is appended as a number and the article code is bound as a parameter.
        // Rows come back in fiPtrOrden order.
        cQuery = "SELECT * FROM PlantillaProm where fcPtrArticulo = ?  AND fiPtrPrese =  " + String.valueOf(piPress) + "  ORDER BY fiPtrOrden";
        Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCodArt)});
        if (rdr.moveToFirst()) {
            do {
                //Obtenemos los datos del registro
                int iOrd = rdr.getInt(1);
                String cArt = rdr.getString(2);
                int iPrs = rdr.getInt(3);
                String cDes = rdr.getString(4);
                int iDiv = rdr.getInt(5);
                int iFam = rdr.getInt(6);
                int iSubF = rdr.getInt(7);
                int iGru = rdr.getInt(8);
                int iSec = rdr.getInt(9);
                int iFab = rdr.getInt(10);
                int iMar = rdr.getInt(11);
                String cClaArt = rdr.getString(12);
                int iTip = rdr.getInt(13);

                float dValDto = rdr.getFloat(14);
                float dCan1 = rdr.getFloat(15);
                float dCan2 = rdr.getFloat(16);
                String cPE = rdr.getString(17);

                //Creo el objeto y lo añado a la lista
                PlantillaProm ptrLin = new PlantillaProm(iOrd, iPrs, iDiv, iFam, iSubF, iGru, iSec, iFab, iMar, iTip, cArt, cDes, cClaArt, dValDto, dCan1, dCan2, cPE);

                lineasPlantProm.add(ptrLin);

            } while (rdr.moveToNext());
        }
        // The template dialog opens only when at least one row was found.
        if (lineasPlantProm.size() != 0) {
            dialogoPlantilla();
        }
    }

    /*
     * Dialog fragment for one article line. Besides its own fields it receives results from the
     * traceability, text, EAN and preview dialogs.
     */
    /**
     * Shows the promotional template lines for the article in a dialog that cannot be cancelled.
     * Accept stays hidden until a row is tapped, so an accept always has a selected row.
     */
    private void dialogoPlantilla (){
        new ArrayList<>();

        dialogoPlantilla = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        if(dialogoPlantilla != null) dialogoPlantilla.dismiss();

        dialogoPlantilla = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoPlantilla.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoPlantilla.setCancelable(false);
        dialogoPlantilla.setContentView(R.layout.dialogo_plantilla_prom);
        TextView tvTitu = (TextView) dialogoPlantilla.findViewById(R.id.tvTitulo);
        tvTitu.setText("Plantilla promocional Art: "+pcCodArt.trim()+"/"+String.format(Locale.getDefault(),"%03d",piPress));
        lvPromociones = (ListView) dialogoPlantilla.findViewById(R.id.lvPromociones);
        btnAceptar =(Button) dialogoPlantilla.findViewById(R.id.btnaceptar);
        Button btnSalir = (Button) dialogoPlantilla.findViewById(R.id.btSalir);
        btnAceptar.setVisibility(View.GONE);

        // Only the last tapped row stays highlighted; the previously highlighted row goes back to
        // the list colour. piSeleccionado keeps the tapped position for the accept button.
        lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (piSeleccionado == -1) {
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

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoPlantilla.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // piSeleccionado is at least 0 here, because Accept only becomes visible after a
                // row click.
                ptrSel = lineasPlantProm.get(piSeleccionado);
                CalculaProm();
                dialogoPlantilla.dismiss();
            }
        });

        adapterPtr = new PlantillaPromAdapter(getActivity(),lineasPlantProm);
        if (adapterPtr != null) lvPromociones.setAdapter(adapterPtr);

        dialogoPlantilla.show();
    }

    /**
     * Stock of the article for this presentation: quantities from the almacen records "0" and "1"
     * plus the AlmaWW records "0" and "1". A record that does not exist adds nothing. Only the
     * quantity total is returned; on any exception a toast is shown and 0 is returned.
     */
    private float ExiArticulo(String cCodigo,int iPress){
        float dCanAlma=0F, dUndAlma=0F;

        try{
            oAlmacen=null;
            oAlmacen=gestorALMA.leeAlmacen(cCodigo,iPress,"0");
            if (oAlmacen!=null){
                dCanAlma=oAlmacen.getdCan();
                dUndAlma=oAlmacen.getdUnd();
            }
            oAlmacen=null;
            oAlmacen=gestorALMA.leeAlmacen(cCodigo,iPress,"1");
            if (oAlmacen!=null){
                dCanAlma= dCanAlma + oAlmacen.getdCan();
                dUndAlma= dUndAlma + oAlmacen.getdUnd();
            }

            oAlmaWW=null;
            oAlmaWW=gestorALMAWW.leeAlmaWW(cCodigo, iPress,"0");
            if (oAlmaWW!=null) {
                dCanAlma =dCanAlma + oAlmaWW.getdCan();
                dUndAlma= dUndAlma + oAlmaWW.getdUnd();
            }

            oAlmaWW=null;
            oAlmaWW=gestorALMAWW.leeAlmaWW(cCodigo, iPress,"1");
            if (oAlmaWW!=null) {
                dCanAlma =dCanAlma + oAlmaWW.getdCan();
                dUndAlma= dUndAlma + oAlmaWW.getdUnd();
            }
            return dCanAlma;

        }catch(Exception e){
            Toast.makeText(getActivity(),"ExiArticulo() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return 0F;
    }

    /**
     * Applies the selected template line. Types 2 and 7 only set plPlantillaFin. Type 4 writes a
     * percent discount, 6 a price and 8 an amount discount; other types leave the line untouched.
     */
    private void CalculaProm(){
        BigDecimal bigD;

        plPlantillaFin=false;
        switch(ptrSel.getiTip()){
            case 2:
                plPlantillaFin=true;
                break;
            case 4: //Descuento en porcentaje
                // The button text marks the current discount mode. The mode is switched before the
                // value is written, so a reset on toggle cannot overwrite it.
                if (!btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                // The BigDecimal is built from the value's string form so rounding works on the
                // shown digits. For example, 12.5 with piDeciDto = 2 becomes "12.50" and is shown
                // as "12,50".
                bigD = new BigDecimal(ptrSel.getdValDto()+"");
                bigD=bigD.setScale(piDeciDto, RoundingMode.HALF_UP);
                etDto.setText((String.valueOf(bigD)).replace(".",","));
                break;
            case 6: //Precio
                bigD = new BigDecimal(ptrSel.getdValDto()+"");
                bigD=bigD.setScale(piDeciPre, RoundingMode.HALF_UP);
                etPrec.setText((String.valueOf(bigD)).replace(".",","));
                break;
            case 7:
                plPlantillaFin=true;
                break;
            case 8: //Descuento en importe
                if(btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                bigD = new BigDecimal(ptrSel.getdValDto()+"");
                bigD=bigD.setScale(piDeciDto, RoundingMode.HALF_UP);
                etDto.setText((String.valueOf(bigD)).replace(".",","));
                break;
        }

    }

    /**
     * Splits a stock quantity into logistic, commercial and consumption units. For example, with
     * Mult = 1, UndCom = 6 and UndLog = 10 the logistic divisor is 60. Then 135 gives Log 2 with
     * 15 left, the commercial divisor 6 gives Com 2 with 3 left, and Csm is 3. On exception a
     * toast is shown and "" is returned.
     */
    private String AgruExi(float dCan){
        boolean lNeg = false;
        float dLog=0, dCom=0, dCsm=0, dAgru=0, dResto=0, dDivi=0;
        String cRes="Ex: ";

        try{
            // Articles of type "2" show only the raw quantity.
            if (oArticulo.getTipArt().trim().equals("2")){
                cRes=cRes + "Can(" + MdShared.fFormataVer(dCan, piDeciCan).trim()+")";
                return cRes;
            }
            // The logistic level needs both UndLog and UndCom to be non-zero; otherwise the whole
            // quantity passes on as the remainder.
            if ((oArticulo.getUndLog()==0) || (oArticulo.getUndCom()==0)){
                dResto=dCan;
            }else{
                // Unidades logisticas
                dDivi=oArticulo.getMult()*oArticulo.getUndCom()*oArticulo.getUndLog();
                if (dDivi != 0) {
                    // The division works on the absolute value and the sign is restored
                    // afterwards. So -135 gives Log -2 with a remainder of -15; the (int) cast
                    // truncates toward zero.
                    if (dCan < 0) {
                        lNeg = true;
                        dCan = -dCan;
                    }
                    dAgru = (int) (dCan/ dDivi);
                    dResto = dCan % dDivi;
                    if (lNeg) {
                        dCan = -dCan;
                        dAgru = -dAgru;
                        dResto = -dResto;
                    }
                    if (dAgru!=0) dLog = dAgru;
                }
            }

            // Unidades Comerciales
            if ((oArticulo.getUndCom()==0) || (oArticulo.getUndCom()==1)) {
                dResto=dResto;
            }else{
                dDivi=oArticulo.getMult()*oArticulo.getUndCom();
                if (dDivi != 0) {
                    if (dResto < 0) {
                        lNeg = true;
                        dResto = -dResto;
                    }
                    dAgru = (int) (dResto / dDivi);
                    dResto = dResto % dDivi;
                    if (lNeg) {
                        dAgru = -dAgru;
                        dResto = -dResto;
                    }
                    if (dAgru!=0) dCom = dAgru;
                }
            }

            // Unidades de medida
            if (oArticulo.getMult()==1){
                dCsm=dResto;
            }else{
                dDivi=oArticulo.getMult();
                if (dDivi != 0) {
                    if (dResto < 0) {
                        lNeg = true;
                        dResto = -dResto;
                    }
                    dAgru = (int) (dResto / dDivi);
                    dResto = dResto % dDivi;
                    if (lNeg) {
                        dAgru = -dAgru;
                        dResto = -dResto;
                    }
                    if (dAgru!=0) dCsm = dAgru;
                }
            }

            if (dLog != 0) {
                // With no custom name the default label is used. Otherwise the first three
                // characters of the name are used, and "Und.Log" is mapped to "Log" so that it
                // does not show as "Und". A name shorter than three characters throws, and the
                // catch falls back to the default label.
                if (NombreAgru(5).trim().equals("")){
                    cRes= cRes+ "Log("+ MdShared.fFormataVer(dLog,0).trim()+")";
                } else {
                    try{
                        String cNom=NombreAgru(5);
                        if(cNom.trim().equals("Und.Log")) cNom="Log";
                        cRes = cRes + cNom.substring(0, 3) + "("+MdShared.fFormataVer(dLog, 0).trim()+")";
                    }catch(Exception e){
                        plYabtnTrz=false;
                        cRes = cRes + "Log(" + MdShared.fFormataVer(dLog, 0).trim() + ")";
                    }
                }
            }

            if (dCom != 0) {
                if (NombreAgru(6).trim().equals("")){
                    cRes= cRes+ "Com("+ MdShared.fFormataVer(dCom,0).trim()+")";
                } else {
                    try{
                        String cNom=NombreAgru(6);
                        if(cNom.trim().equals("Und.Com")) cNom="Com";
                        cRes = cRes + cNom.substring(0, 3) + "("+MdShared.fFormataVer(dCom, 0).trim()+")";
                    }catch(Exception e){
                        plYabtnTrz=false;
                        cRes = cRes + "Com(" + MdShared.fFormataVer(dCom, 0).trim() + ")";
                    }
                }
            }

            if (dResto != 0) {
                if (NombreAgru(7).trim().equals("")){
                    cRes= cRes+ "Csm("+ MdShared.fFormataVer(dCsm, piDeciCan).trim()+")";
                } else {
                    try{
                        String cNom = NombreAgru(7);
                        if(cNom.trim().equals("Und.Csm")) cNom="Csm";
                        cRes = cRes + cNom.substring(0, 3) + "("+MdShared.fFormataVer(dCsm, piDeciCan).trim()+")";
                    }catch(Exception e){
                        plYabtnTrz=false;
                        cRes = cRes + "Csm(" + MdShared.fFormataVer(dCsm, piDeciCan).trim() + ")";
                    }
                }
            }

            return cRes;
        }catch(Exception e){
            Toast.makeText(getActivity()," AgruExi() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        return "";
    }
    /**
     * Toggles the discount between percent and amount, but only while the field is editable and no
     * promotion applies (piProm == 0). The field is reset to zero, using the price decimals in
     * amount mode and the discount decimals in percent mode. The line amount and fxMiraCOP are
     * recalculated even when no toggle happens.
     */
    private void TipoDto(){
        String cVal;
        try{
            if (etDto.isEnabled() && piProm==0) {
                cVal=btnDto.getText().toString();
                if (cVal.trim().equals("Dto(%)")){
                    tvTipoDto.setText("Descuento en importe");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);

                    btnDto.setText("Dto(I)");
                    etDto.setText(MdShared.fFormataVer(0F,piDeciPre));
                }else{
                    tvTipoDto.setText("Descuento en porcentaje");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton);

                    btnDto.setText("Dto(%)");
                    etDto.setText(MdShared.fFormataVer(0F,piDeciDto));
                }
            }
            fxImpLin();
            fxMiraCOP ();
        }catch(Exception e){
            Toast.makeText(getActivity(),"TipoDto() "+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /*
     * Dialog that edits one article line. It also receives submissions from the TRZ, text, EAN and
     * Previ dialogs it can open.
     */
    /**
     * Wires Enter and focus handling for every input field. The EditTexts, lblFoco and oArticulo
     * must already be assigned, since the handlers dereference them.
     */
    public void eventosEDIT() {
        etAlm.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                // 66 is KeyEvent.KEYCODE_ENTER. Only the key-up half is treated as Enter, so the
                // key-down passes through to the recalculation below.
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    // Enter on a blank field is not consumed. It falls through, recalculates and
                    // returns false like any other key.
                    if (!etAlm.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                        if (plModCan) {
                            // fxCan runs before fxImpLin in every handler that recalculates on
                            // leaving a field. Keep that order.
                            fxCan(true);
                            fxImpLin();
                        }
                        // Field numbers used in piFoco: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8 Can,
                        // 9 Lote, 10 Prec, 11 Dto. Each is set before EnviaFocoNext and SiFinLinea
                        // are called.
                        piFoco=3;
                        plYaLEAVEAlm = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                // This runs for every key event not consumed above, both down and up, so a single
                // keystroke may recalculate twice.
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etAlm.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEAlm) {
                            plModCan = true;
                            if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=3;
                            plYaLEAVEAlm = true;
                            // When focus is lost without Enter, the next field is forced only once
                            // plDedo is set. Enter always calls EnviaFocoNext.
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        // Large devices, or devices where plTumbado is false, get a numeric keypad
                        // input type. Otherwise input type 0 (TYPE_NULL) is set, so the field asks
                        // for no text input class.
                        if (plDispoGrande || !plTumbado) {
                            etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etAlm.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=3;
                        // Every field sets plSwPri on focus gain. No handler here clears it.
                        plSwPri=true;
                        plYaLEAVEAlm = false;
                        lblFoco.setText("(*)Unds. almacenaje");
                        // Gaining focus clears plModCan, so only an actual change of text marks
                        // the quantity as modified when the field is left.
                        plModCan = false;
                        pcYaAlm = etAlm.getText().toString();
                    }
                } else {
                    // A disabled field losing focus is what sets plDedo.
                    if (!hasFocus) plDedo = true;
                }
                // This runs on both focus gain and focus loss, whether or not the field is
                // enabled.
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etBas.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etBas.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco=4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etBas.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEBas) {
                            plModCan = true;
                            if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=4;
                            plYaLEAVEBas = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etBas.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etBas.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=4;
                        plSwPri=true;
                        plYaLEAVEBas = false;
                        lblFoco.setText("(*)Bases/Capas");
                        plModCan = false;
                        pcYaBas = etBas.getText().toString();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etLog.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etLog.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco=5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        // From Log, Com, Und and Can, a line that is not yet finished recalculates
                        // the tariff right away. A finished line goes only to ValidaLinea. Alm and
                        // Bas do neither.
                        if (SiFinLinea()) ValidaLinea();
                        else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLog.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVELog) {
                            plModCan = true;
                            if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=5;
                            plYaLEAVELog = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etLog.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etLog.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=5;
                        plSwPri=true;
                        plYaLEAVELog = false;
                        lblFoco.setText("(*)Unidades logisticas");
                        plModCan = false;
                        pcYaLog = etLog.getText().toString();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etCom.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etCom.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco=6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCom.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVECom) {
                            plModCan = true;
                            if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=6;
                            plYaLEAVECom = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etCom.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etCom.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=6;
                        plYaLEAVECom = false;
                        plSwPri=true;
                        lblFoco.setText("(*)Unidades comerciales");
                        plModCan = false;
                        pcYaCom = etCom.getText().toString();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etUnd.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etUnd.getText().toString().trim().equals("")) {
                        plModCan = true;
                        plEntryCan = false;
                        plYaLEAVEUnd = true;
                        if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                        // Units use PulsaENTERUnd instead of the fxCan/fxImpLin pair, and only
                        // when the text differs from the focus-time snapshot.
                        if (plModCan) PulsaENTERUnd();
                        piFoco=7;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etUnd.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEUnd) {
                            plModCan = true;
                            plEntryCan = false;
                            plYaLEAVEUnd = true;
                            if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                            if (plModCan) PulsaENTERUnd();
                            piFoco=7;
                            // Unlike the other fields, leaving etUnd by focus change never calls
                            // EnviaFocoNext.
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        plModCan = false;
                        plSwPri=true;
                        pcYaUnd = etUnd.getText().toString();
                        if (plPeso) lblFoco.setText("(*)Unidades");
                        else lblFoco.setText("(*)Unidades de consumo");
                        // The input type is set only when the field was not already left with
                        // Enter, so a refocus right after Enter keeps the current keyboard
                        // setting.
                        if (!plYaLEAVEUnd) {
                            if (plDispoGrande || !plTumbado) {
                                etUnd.setRawInputType(Configuration.KEYBOARD_12KEY);
                            } else {
                                etUnd.setInputType(InputType.TYPE_NULL);
                            }
                            piFoco=7;
                        }
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etCan.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66
                        && !etCan.getText().toString().trim().equals("")) {
                    // plEntryCan is cleared just before PulsaENTERCan. If it is true afterwards,
                    // only that call can have set it, and focus is kept on etCan instead of moving
                    // on.
                    plEntryCan = false;
                    // A long weighed-article code with a lot already entered is handled as a scan
                    if (plPeso && oArticulo.getTrz().trim().equals("1")
                            && etCan.getText().toString().trim().length() > 15
                            && !etLote.getText().toString().trim().equals("")) {
                        // After a scan, focus is not moved and no line validation runs here.
                        LeidoScan(etCan.getText().toString().trim());
                        plYaLEAVECan = true;
                    } else {
                        PulsaENTERCan();
                        piFoco=8;
                        plYaLEAVECan = true;
                        if (plEntryCan) etCan.requestFocus();
                        else {
                            EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                            else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        }
                    }
                    return true;
                } else {
                    // Any key event not handled as Enter with text marks the quantity as modified,
                    // including the key-down of Enter.
                    plModCan = true;
                    if (plDtoMercancia) CalcImporte();
                    if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                    return false;
                }
            }
        });
        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (!hasFocus) {
                        // For licences CHM and DIA, leaving the quantity field also skips fxCan
                        // while plEntryCan is set. Every other licence only checks plYaLEAVECan.
                        // pcShLicencia must be non-null before this field loses focus.
                        if (!pcShLicencia.trim().equals("CHM") && !pcShLicencia.trim().equals("DIA")) {
                            if (!plYaLEAVECan) fxCan(true);
                        } else {
                            if (!plYaLEAVECan && !plEntryCan) fxCan(true);
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etCan.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=8;
                        plModCan = false;
                        plSwPri=true;
                        // Entering the quantity field records the current units text in pcYaUnd,
                        // the same snapshot etUnd compares against when it is left.
                        pcYaUnd = etUnd.getText().toString();
                        plYaLEAVECan = false;
                        // Articles with type "2" label the field from their measure through
                        // fxLabCan. All others show "Cantidad".
                        if (oArticulo.getTipArt().trim().equals("2")) lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(),false));
                        else lblFoco.setText("(*)Cantidad");
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etLote.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66
                        && !etCan.getText().toString().trim().equals("")) {
                    // This is the same Enter flow as the quantity field. PulsaENTERCan may set
                    // plEntryCan to send focus back to etCan.
                    plEntryCan = false;
                        PulsaENTERCan();
                        piFoco=9;
                        if (plEntryCan) etCan.requestFocus();
                        else {
                            EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                            else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        }
                    return true;
                } else {
                    plModCan = true;
                    if (plDtoMercancia) CalcImporte();
                    if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                    return false;
                }
            }
        });
        etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) {
                        if (plDispoGrande || !plTumbado) {
                            etCan.setRawInputType(Configuration.KEYBOARD_QWERTY);
                        } else {
                            etCan.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=9;
                        plSwPri=true;
                        // Lot, price and discount fields show no label in lblFoco.
                        lblFoco.setText("");
                        plModCan = false;
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etPrec.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etPrec.getText().toString().trim().equals("")) {
                        PulsaENTERPre();
                        piFoco=10;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                return false;
            }
        });
        etPrec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPrec.isEnabled()) {
                    if (hasFocus) {
                        if (plDispoGrande || !plTumbado) {
                            etPrec.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etPrec.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=10;
                        lblFoco.setText("");
                        pcYaPre = etPrec.getText().toString();
                        plModPre = false;
                        plSwPri=true;
                        // The && short-circuit means pcShEmpresa is parsed only for licence ETT.
                        // In that case it must hold an integer, or parseInt throws
                        // NumberFormatException.
                        if (pcShLicencia.trim().equals("ETT") && Integer.parseInt(pcShEmpresa)==1) Precios();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etDto.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == 66) {
                    etAlm.requestFocus();
                    // TestDto runs after etAlm is asked for focus.
                    TestDto();
                    piFoco=11;
                    EnviaFocoNext();
                    if (SiFinLinea()) ValidaLinea();
                    return true;
                } else {
                    // Every key event other than Enter key-up marks the discount as modified.
                    // Gaining focus resets the mark.
                    plModDto = true;
                    return false;
                }
            }
        });
        etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etDto.isEnabled()) {
                    if (!hasFocus) {
                        // The discount is checked on every focus loss, with no guard flag, unlike
                        // the quantity fields.
                        TestDto();
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etDto.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etDto.setInputType(InputType.TYPE_NULL);
                        }
                        piFoco=11;
                        lblFoco.setText("");
                        plModDto = false;
                        plSwPri=true;
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
            }
        });

    }

	/**
	 * plModPre ends true only when the price text differs from pcYaPre.
	 */
	private void PulsaENTERPre(){
		plModPre=true;
		if (etPrec.getText().toString().equals(pcYaPre)){
			plModPre=false;
		}
		TestPrecio();	
	}

	/**
	 * For weight articles outside orders each ENTER adds the typed weight to the running total and
	 * clears the entry field. In orders the typed weight replaces the total instead.
	 */
	private void PulsaENTERCan(){
		//  Pulsa intro en CANTIDAD
		float dCanTot=0,dCan=0;
		try{

			if (plPeso==true){
				//  Y si es peso = puede meter varias veces con el intro la cantidad y la sumará al total
				if(!pcDocDoc.trim().equals("Pedido")){
					if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)){
						dCanTot=StringTofloat(etCanTot.getText().toString().trim());
					}
					if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)){
						dCan=StringTofloat(etCan.getText().toString().trim());					
					}
					dCanTot=dCanTot+dCan;
					etCanTot.setText(fFormataVer(dCanTot, piDeciCan).trim());
					etCan.setText(fFormataVer(0, piDeciCan));
					fxTar(true);
					plEntryCan=true; // Controla que se acaba de meter cantidad
					fxCan(false);
					// A zero entry leaves plEntryCan false, so no amount counts as just entered.
					if (dCan==0){
						plEntryCan=false; // Controla que se acaba de meter cantidad = no calcula el import ahora
					}else{
						// Focus is moved to price and back so it ends on the quantity field.
						etPrec.requestFocus();
						etCan.requestFocus();
					}
				}else{
					//  En los pedidos es sobreescribible y no va sumando para calcular los KILOS finales
					if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)){
						dCan=StringTofloat(etCan.getText().toString().trim());	
						pcYaCan=etCan.getText().toString();
					}
					// dCanTot is still 0 here, so the total becomes exactly the typed quantity.
					dCanTot=dCanTot+dCan;
					etCanTot.setText(fFormataVer(dCanTot, piDeciCan).trim());

					// Only these licences clear the entry field after an order entry.
					if (pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA")){
						etCan.setText(fFormataVer(0, piDeciCan));
					}
					
					fxTar(true);
				}
			}
			fxImpLin();
			
		}catch (Exception e) {
			Toast.makeText(getActivity(), "PulsaENTERCan() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void PulsaENTERUnd(){
		try{
			String cValor=etUnd.getText().toString();
			// Decimal points are turned into commas and written back before the field is read
			// again.
			cValor=cValor.trim().replace(".",",");
			etUnd.setText(cValor);

			plYaLEAVEUnd=true;
				
			if (plPeso==true){
				//  Lo ponemos en la cajetilla directamente
				int iUnd=0;
				if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
					iUnd=Integer.parseInt(etUnd.getText().toString().trim());
				}

				// Weight articles get an estimated weight of approximate weight per unit times
				// units; the total is reset to 0 so weighing starts again. With no approximate
				// weight nothing is filled in.
				if (oArticulo.getPesAprox() != 0){
					etCan.setText(fFormataVer(oArticulo.getPesAprox()*iUnd, piDeciCan));
					etCanTot.setText(fFormataVer(0, piDeciCan).trim());
					fxTar(true);
					plEntryCan=true; // Controla que se acaba de meter cantidad
				}

			}else{

				// Quantity is recalculated only when units changed since pcYaUnd was stored.
				if(!etUnd.getText().toString().equals(pcYaUnd)){
					fxCan(true);
				}
			}
			
			fxImpLin();

			if(plDtoMercancia){
				CalcImporte();
			}

			if(!pcTarSegunCaja.equals("0")){
				CalcTarifa();		
			}

		}catch (Exception e) {
			Toast.makeText(getActivity(), "PulsaENTERUnd() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


	public void VerTeclado(){
		InputMethodManager imm = (InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open only when plValidadoBoton is false and some view has focus.
		if (plValidadoBoton==false){
			View v = getActivity().getCurrentFocus();
			if (v!=null){
				imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,0);
			}
		}
	}

	@Override
	public void setOnSubmitListener(String parcial, TmpONE oTmpONE,
			int iUltimoID) {
		try{
			// A scanned barcode sets the quantity and, for unit-counted articles, adds its units
			// to pdUndTot, which DialogoEAN seeded from the units field.
			if (parcial.trim().equals("LeeBarras")){
				float unidades = 0;
				float dCan=oTmpONE.getCan();
				 etCan.setText(fFormataVer(dCan, piDeciCan));
				 
					if (oArticulo.getGEsUnd().trim().equals("1")) {
						unidades = oTmpONE.getUnd();
						pdUndTot=pdUndTot+unidades;
						etUnd.setText(fFormataVer(pdUndTot, 0));
					}
					
				 PulsaENTERCan();
			}else if (parcial.trim().equals("Maximo")){
				
			}else if (parcial.trim().equals("Cancelar")){
				
			}
			// The scan dialog is closed whatever the outcome, including unknown ones.
			EANDialogo.dismiss();

		}catch (Exception e) {
			Toast.makeText(getActivity(), "setOnSubmitListener() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void LeidoScan(String cLeido){
		DialogoEAN(cLeido);
	}
	
	private void DialogoEAN(String cLeido) {
	  FragmentManager fm = getFragmentManager();
	  // Seeded from the current units so each scan adds to what is already shown.
	  pdUndTot=0;
	  if (oArticulo.getGEsUnd().trim().equals("1")) {
		  if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
			  pdUndTot=StringTofloat(etUnd.getText().toString().trim());
		  }
	  }
	  EANDialogo = new DialogoEAN();
	  EANDialogo.mListener = this;
	  EANDialogo.setCancelable(false);
	  EANDialogo.pcLeido = cLeido;
	  EANDialogo.pcYaArticulo = oArticulo.getCodigo();
	  EANDialogo.piYaPress = oArticulo.getPrese();
	  EANDialogo.db = db;
	  EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
	  EANDialogo.piDeciCan = piDeciCan;
	  EANDialogo.gestorONE = gestorONE;
	  EANDialogo.oGeneral = oGeneral;
	  EANDialogo.pcLoteAnt = pcLoteAnt;
	  EANDialogo.show(fm, "");
	}

	

	/**
	 * Shows the deposit question and blocks until a button is pressed by running a nested
	 * Looper.loop() on the calling thread. Either button posts a message whose handler throws,
	 * which ends the loop; the exception is swallowed and plResul, set by the button beforehand,
	 * is returned.
	 */
	public boolean DialogDepo(final Context context) {

	    final Handler handler = new Handler(new Handler.Callback() {
	        @Override
	       public boolean handleMessage(Message msg) {
	          // Throwing here is what ends the nested Looper.loop() in DialogDepo; any message
	          // sent to this handler closes the dialog wait.
	          throw new RuntimeException();
	       }
	    });

	    customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    customDialog.setCancelable(false);
	    customDialog.setContentView(R.layout.dialogo_depocliregula);

	    final TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMensa);
	    final TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitu);

	    final TextView tvCan = (TextView)customDialog.findViewById(R.id.textView1);
	    final TextView tvCanAnt = (TextView)customDialog.findViewById(R.id.textView2);
	    final EditText editTextCan = (EditText) customDialog.findViewById(R.id.etCan);
	    final EditText editTextCanAnt = (EditText) customDialog.findViewById(R.id.etCanAnt);

	    tvCan.setVisibility(View.GONE);
	    tvCanAnt.setVisibility(View.GONE);
	    editTextCan.setVisibility(View.GONE);
	    editTextCanAnt.setVisibility(View.GONE);

	    RadioGroup group1 = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
	    final RadioButton rbNO = (RadioButton) customDialog.findViewById(R.id.rb1);
	    final RadioButton rbSI = (RadioButton) customDialog.findViewById(R.id.rb2);

	    tvTitu.setText("Articulo envase");
	    tvMensa.setText("\u00ef\u00bf\u00bdDep\u00ef\u00bf\u00bdsito?");
	    
	    // pcExclusivo "1" pre-selects SI; any other value pre-selects NO.
	    if (pcExclusivo.trim().equals("1")){
	    	rbSI.setChecked(true);
	    	rbNO.setChecked(false);
	    }else{
	    	rbSI.setChecked(false);
	    	rbNO.setChecked(true);
	    }

	    ( (Button) customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {

	        @Override

	        public void onClick(View v) {

	            // plResul must be set before the message is sent, because the loop ends as soon as
	            // the handler runs.
	            plResul = false;
	        	
	        	handler.sendMessage(handler.obtainMessage()); 
	        	customDialog.dismiss();

	        }

	    });



	    ( (Button) customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {

	        @Override

	        public void onClick(View v) {

	            // Only the Si button writes pcExclusivo back; No leaves it unchanged and returns
	            // false.
	            plResul = true;
	            
	            if (rbSI.isChecked()){
	            	pcExclusivo="1";
	            }else{
	            	pcExclusivo="0";
	            }

	        	handler.sendMessage(handler.obtainMessage()); 
	        	customDialog.dismiss();

	        }

	    });

	    customDialog.show();

	    // Bucle modal hasta que el handler lance la excepcion al pulsar un boton
	    try {
	         Looper.loop();
	    }
	    catch(RuntimeException e2) {
	    }
	    return plResul;

	}

	/**
	 * Needs db to be set first; every manager shares that database.
	 */
	private void CargaGestores(){
		gestorArt=new GestorArt(db);
		gestorCli=new GestorCliente(db);
		gestorPEDLIN=new GestorPedLIN(db);
	}

	
	/**
	 * Recomputes tare from each container type's count field and shows tare and net (total minus
	 * tare). Each type's tare is added only when the tare field is not editable or lModNumEnva is
	 * true; otherwise the running tare is kept.
	 */
	private void fxTar(boolean lModNumEnva){
		//  Revisa la tara en la linea
		int ixNumEnv=0,otNumEnv=0,ibNumEnv=0,igNumEnv=0,icNumEnv=0,icaNumEnv=0;
		float dxCan=0,dxPeso=0,dPestar=0;
		boolean ltAct=true;
		try{
			ltAct=etTara.isFocusable() && (etTara.getVisibility()!=View.GONE);

			// Si incluye numero de envase cajas Alm. Depende del calculo
			if (!oArticulo.getEAlm().trim().equals("")){
				if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etAlm.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanEAlm() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						otNumEnv=ixNumEnv;
					}else{
						// Containers are rounded up: 7 units at 3 per container gives 2 + 1 = 3. A
						// per-container value of 0 is treated as 1.
						if (ixNumEnv % dValEnv==0){
							otNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							otNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (otNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=MdShared.Redondea(oArticulo.getEnvAlmTar() * otNumEnv, piDeciCan);
						}
					}else{
						// This branch replaces the accumulated tare with the typed value rather
						// than adding to it.
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

			if (!oArticulo.getEBas().trim().equals("")){
				if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etBas.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanEBas() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						ibNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							ibNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							ibNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (ibNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvBasTar() * ibNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

			if (!oArticulo.getELog().trim().equals("")){
				if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etLog.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanELog() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						igNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							igNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							igNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (igNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvLogTar() * igNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

			if (!oArticulo.getECom().trim().equals("")){
				if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etCom.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanECom() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						icNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							icNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							icNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (icNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvComTar() * icNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}


			if (!oArticulo.getECsm().trim().equals("")){
				// For weight articles units are parsed as a whole number; otherwise the units may
				// carry decimals and are truncated.
				if (plPeso){
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
						ixNumEnv=Integer.parseInt(etUnd.getText().toString().trim());
					}else{
						ixNumEnv=0;
					}
				}else{
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
						ixNumEnv=(int)StringTofloat(etUnd.getText().toString().trim());
					}else{
						ixNumEnv=0;
					}
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanECSm() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						icaNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							icaNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							icaNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}

					if (icaNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvCsmTar() * icaNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

				
			if (!oArticulo.getEPes().trim().equals("")){
				if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)){
					dxCan=StringTofloat(etCanTot.getText().toString().trim());
				}
				// Reset first because fxEnvaPeso reports the container count only through
				// piResultado. The weight passed is gross total minus the tare already summed.
				piResultado=0;
				float dTaraPes=fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), (dxCan-dPestar),otNumEnv);
				ixNumEnv=piResultado;


				if (ixNumEnv!=0){

					if (ltAct==false || (ltAct==true && lModNumEnva)){
						dPestar=dPestar+dTaraPes;
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}		

			}

			if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)){
				dxPeso=StringTofloat(etCanTot.getText().toString().trim());
			}

			// Net shown is total quantity minus the combined tare.
			dxPeso=dxPeso-dPestar;

			etTara.setText(fFormataVer(dPestar, piDeciCan));
			etNeto.setText(fFormataVer(dxPeso, piDeciCan));

		}catch(Exception e){
			Toast.makeText(getActivity(), "fxTar() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works out the tare of weight containers and returns the container count through piResultado,
	 * not through ixNumEnv, whose incoming value is ignored. Mode "B": dxPeso is gross weight.
	 * Example: tare 0.5, content 10, weight 21 gives 10.5 then 21.0, so 2 containers and tare 1.0.
	 * A weight below one container's tare is taken entirely as tare; zero or negative weight gives
	 * 0 containers.
	 */
	private float fxEnvaPeso(String cxPes,float dxTar1Env,float dxCan1Env,float dxPeso,int ixNumEnv){
		//  Revisa la tara de los envases de peso
		float dxTara=0;float dxPesoAhora=0;
		try{
			if (cxPes.trim().equals("B")) {	
				dxTara=0;
				ixNumEnv=0;
				if (dxPeso>0){
					ixNumEnv=1;
					if (dxPeso>=dxTar1Env){

						dxPesoAhora=dxTar1Env+dxCan1Env;
						// A container with no tare and no content never adds up to the weight, so
						// it stays at one container.
						while(dxPesoAhora<dxPeso && dxPesoAhora>0) {
							ixNumEnv=ixNumEnv+1;
							dxPesoAhora=(dxTar1Env+dxCan1Env)* ixNumEnv;
						}	

						dxTara=ixNumEnv*dxTar1Env;
					}else{
						dxTara=dxPeso;
					}
				}
				
			}
			// Mode "N": weight divided by content per container, rounded up when positive, e.g. 25
			// / 10 gives 3 containers. A negative quotient truncates toward zero and then steps
			// down by one.
			if (cxPes.trim().equals("N")) {	
				if (dxCan1Env>0){
					ixNumEnv=(int)(dxPeso/dxCan1Env);//saco entero
					if (dxPeso/dxCan1Env != ixNumEnv){
						//rexisto si pasado o queda corta
						if (dxPeso/dxCan1Env > ixNumEnv){
							ixNumEnv=ixNumEnv+1;
						}else{
							ixNumEnv=ixNumEnv-1;
						}
					}
					dxTara=ixNumEnv*dxTar1Env;
				}
			}

			piResultado=ixNumEnv;

		}catch(Exception e){
			Toast.makeText(getActivity(), "fxEnvaPeso() "+e.getMessage(), Toast.LENGTH_LONG).show();
			dxTara=0;
		}

		return dxTara;

	}


	private void fxAgru() {
		// These are reset on each call so the layout can be rebuilt for another article.
		pdTamU=0;
		pdTamC=0;
		plPeso=false;
		// Any exception, such as a null oArticulo, a null field or a short pcGenFun, stops the
		// setup partway and is only shown as a toast.
		try {
			if (oArticulo.getTipArt().trim().equals("2")){
				plPeso=true;
			}
			etCan.setText(fFormataVer(0, piDeciCan));
			etUnd.setText(fFormataVer(0, piDeciCan));
			etAlm.setText(fFormataVer(0, 0));
			etBas.setText(fFormataVer(0, 0));
			etLog.setText(fFormataVer(0, 0));
			etCom.setText(fFormataVer(0, 0));
			if (oArticulo.getUndComF().trim().equals("1")){
				plUComFija=true;
			}else {
				plUComFija=false;
			}
			if (plPeso){
				// In weight mode, units are whole numbers, which overrides the piDeciCan format
				// set above.
				etUnd.setText(fFormataVer(0, 0));
				etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			etCanTot.setText(fFormataVer(0, piDeciCan));
			etTara.setText(fFormataVer(0, piDeciCan));
			etNeto.setText(fFormataVer(0, piDeciCan));
			etCan.setVisibility(View.VISIBLE);
			etUnd.setVisibility(View.VISIBLE);
			lblNomLote.setVisibility(View.GONE);
			etLote.setVisibility(View.GONE);
			btnTRZ.setVisibility(View.GONE);
			if (pcTipoTRZ.trim().equals("1") && oArticulo.getTrz().trim().equals("1") && !pcDocDoc.trim().equals("Pedido")) {
				lblNomLote.setVisibility(View.VISIBLE);
				etLote.setVisibility(View.VISIBLE);
				btnTRZ.setVisibility(View.VISIBLE);
				// Outside these cases the lot row stays visible, but the TRZ button is disabled
				// and hidden.
				if (pcModi.trim().equals("1") || pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA")) {
				}else {
					btnTRZ.setEnabled(false);
					btnTRZ.setVisibility(View.GONE);
				}
			}
			if (plPeso){
				lyPeso.setVisibility(View.VISIBLE);
				lyBorde.setVisibility(View.VISIBLE);
				lyBorde1.setVisibility(View.VISIBLE);
				lblCanTot.setVisibility(View.VISIBLE);
				btnResPes.setVisibility(View.VISIBLE);
				etCanTot.setVisibility(View.VISIBLE);
				etCanTot.setFocusable(false);
				etCanTot.setEnabled(false);
				etCan.setFocusable(false);
				etCan.setEnabled(false);
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					etUnd.setVisibility(View.VISIBLE);
					etUnd.setEnabled(true);
					etUnd.setFocusableInTouchMode(true);
					etUnd.setFocusable(true);
				} else {
					etUnd.setVisibility(View.GONE);
				}
				// For "Pedido" the weight panel, tare and net are hidden, and the total is shown
				// read-only.
				if (pcDocDoc.trim().equals("Pedido")) {
					lyPeso.setVisibility(View.GONE);
					lyBorde.setVisibility(View.VISIBLE);
					lyBorde1.setVisibility(View.VISIBLE);
					lblCanTot.setVisibility(View.VISIBLE);
					btnResPes.setVisibility(View.VISIBLE);
					etCanTot.setVisibility(View.VISIBLE);
					etTara.setVisibility(View.GONE);
					lblTara.setVisibility(View.GONE);
					etNeto.setVisibility(View.GONE);
					lblNeto.setVisibility(View.GONE);
					etCanTot.setEnabled(false);
				}else{
						// Tare and net are shown only when at least one E* field is non-empty and
						// none of them is "-1". Otherwise the total is labelled with the article's
						// measure.
						if (((oArticulo.getEAlm().trim().equals("") &&
						oArticulo.getEBas().trim().equals("") &&
						oArticulo.getELog().trim().equals("") &&
						oArticulo.getECom().trim().equals("") &&
						oArticulo.getECsm().trim().equals("") &&
						oArticulo.getEPes().trim().equals(""))) || oArticulo.getEAlm().trim().equals("-1") ||
								oArticulo.getEBas().trim().equals("-1") ||
								oArticulo.getELog().trim().equals("-1") ||
								oArticulo.getECom().trim().equals("-1") ||
								oArticulo.getECsm().trim().equals("-1") ||
								oArticulo.getEPes().trim().equals("-1")) {
						lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
						etTara.setVisibility(View.GONE);
						lblTara.setVisibility(View.GONE);
						etNeto.setVisibility(View.GONE);
						lblNeto.setVisibility(View.GONE);
						etTara.setFocusableInTouchMode(false);
						etTara.setFocusable(false);
						etTara.setEnabled(false);
					}else{
						lblCanTot.setText("BRUTO");
						etTara.setVisibility(View.VISIBLE);
						lblTara.setVisibility(View.VISIBLE);
						etNeto.setVisibility(View.VISIBLE);
						lblNeto.setVisibility(View.VISIBLE);
						// Tare is editable only if at least one Env*Tav flag is "1".
						if (oArticulo.getEnvAlmTav().trim().equals("1") ||
								oArticulo.getEnvBasTav().trim().equals("1") ||
								oArticulo.getEnvLogTav().trim().equals("1") ||
								oArticulo.getEnvComTav().trim().equals("1") ||
								oArticulo.getEnvCsmTav().trim().equals("1") ||
								oArticulo.getEnvPesTav().trim().equals("1")){
							etTara.setFocusableInTouchMode(true);
							etTara.setFocusable(true);
							etTara.setEnabled(true);
						}else{
							etTara.setFocusableInTouchMode(false);
							etTara.setFocusable(false);
							etTara.setEnabled(false);
						}
						}
					}
				}
			// pcGenFun needs at least four characters. Its fourth character "1" makes the quantity
			// field editable, but only when the multiplier is not 1.
			if (!(oArticulo.getMult() == 1) && pcGenFun.substring(3, 4).equals("1")){
				etCan.setFocusableInTouchMode(true);
				etCan.setFocusable(true);
				etCan.setEnabled(true);
			}else{
				etCan.setFocusable(false);
				etCan.setEnabled(false);
			}
			if (!(oArticulo.getMult() == 1)){
				// For example, Mult 6 shows "x 6" formatted with piDeciCan decimals.
				lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
			}else{
				lblUnd.setText("");
			}
			if (!plPeso){
				etUnd.setVisibility(View.VISIBLE);
				etUnd.setEnabled(true);
				etUnd.setFocusableInTouchMode(true);
				etUnd.setFocusable(true);
				lblUnd.setVisibility(View.VISIBLE);
				lblNomUnd.setVisibility(View.VISIBLE);
				lblNomUnd.setText(NombreAgru(7));
			}
			// The packing levels are nested: Com, then Log, then Alm, then Bas. A zero at any
			// level hides that level and every deeper one.
			if (!(oArticulo.getUndCom() == 0)) {
				etCom.setVisibility(View.VISIBLE);
				etCom.setText("0");
				lblNomCom.setVisibility(View.VISIBLE);
				lblNomCom.setText(NombreAgru(6));
				// Unlike line 93, GEsUnd is compared without trim here.
				if (plPeso && oArticulo.getGEsUnd().equals("0")){
					lblCom.setVisibility(View.GONE);
				}else{
					lblCom.setVisibility(View.VISIBLE);
					lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
				}
				if (!(oArticulo.getUndLog() == 0)) {
					etLog.setVisibility(View.VISIBLE);
					etLog.setText("0");
					lblLog.setVisibility(View.VISIBLE);
					lblLog.setText("x " + fFormataVer(oArticulo.getUndLog(), 0).trim());
					lblNomLog.setVisibility(View.VISIBLE);
					lblNomLog.setText(NombreAgru(5));
					if (!(oArticulo.getUndAlm() == 0)) {
						etAlm.setVisibility(View.VISIBLE);
						etAlm.setText("0");
						lblAlm.setVisibility(View.VISIBLE);
						lblAlm.setText("x " + fFormataVer(oArticulo.getUndAlm(), 0).trim());
						lblNomAlm.setVisibility(View.VISIBLE);
						lblNomAlm.setText(NombreAgru(3));
						// This checks LogBase, but it replaces the Alm multiplier label with
						// AlmBase.
						if (!(oArticulo.getLogBase() == 0)) {
							etBas.setVisibility(View.VISIBLE);
							etBas.setText("0");
							lblAlm.setVisibility(View.VISIBLE);
							lblAlm.setText("x " + fFormataVer(oArticulo.getAlmBase(), 0).trim());
							lblBas.setVisibility(View.VISIBLE);
							lblBas.setText("x " + fFormataVer(oArticulo.getLogBase(), 0).trim());
							lblNomBas.setVisibility(View.VISIBLE);
							lblNomBas.setText(NombreAgru(4));
						}
					}
				}
			}
			fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
			// The measure label appears only when pdTamC equals 1 after fxTamC.
			if (pdTamC == 1) {
				lblCan.setVisibility(View.VISIBLE);
				lblCan.setText(fxLabCan(oArticulo.getMed(), true));
			} else {
				lblCan.setText("");
			}
			lblNomCan.setVisibility(View.VISIBLE);
			lblNomCan.setText(NombreAgru(8));
			// Hidden captions get fixed texts. Visible ones get their NombreAgru name: 3 Alm, 4
			// Bas, 5 Log, 6 Com, 7 units, 8 quantity.
			if (!(lblNomAlm.getVisibility() == View.VISIBLE)) {
				lblNomAlm.setText("Und.Alm");
			} else {
				lblNomAlm.setText(NombreAgru(3));
			}
			if (!(lblNomBas.getVisibility() == View.VISIBLE)) {
				lblNomBas.setText("Und.Bas");
			} else {
				lblNomBas.setText(NombreAgru(4));
			}
			if (!(lblNomLog.getVisibility() == View.VISIBLE)) {
				lblNomLog.setText("Und.Log");
			} else {
				lblNomLog.setText(NombreAgru(5));
			}
			if (!(lblNomCom.getVisibility() == View.VISIBLE)) {
				lblNomCom.setText("Und.Com");
			} else {
				lblNomCom.setText(NombreAgru(6));
			}

			// A visible units field always shows its caption, so the weight branch below only
			// changes the hidden-case text.
			if (etUnd.getVisibility()==View.VISIBLE) {
				lblNomUnd.setVisibility(View.VISIBLE);
			}
			if (!(lblNomUnd.getVisibility() == View.VISIBLE)) {
				lblNomUnd.setText("Und.Csm");
			} else {
				lblNomUnd.setText(NombreAgru(7));
			}
			if (plPeso) {
				if (!(lblNomUnd.getVisibility() == View.VISIBLE)) {
					lblNomUnd.setText("Unidades");
				} else {
					lblNomUnd.setText(NombreAgru(7));
				}
			}
			// This keeps two adjacent captions from both reading "Unidades".
			if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) {
				lblNomUnd.setText("Cantidad");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "fxAgru() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    /*
     * Quantity entry dialog for one article. It also acts as the submit listener for the DialogoTRZ,
     * DialogoTexto, DialogoEAN and DialogoPrevi dialogs.
     */
    /*
     * Works out the base, log, commercial and unit quantities from whichever field holds a value,
     * then refreshes the quantity label, the reason spinner and the lot fields.
     */
    private void fxCan( boolean lCalcula) {
        // Any exception aborts the whole refresh and is only shown as a long toast. The label,
        // spinner, lot and pcYa* steps below then do not run. This includes
        // StringIndexOutOfBoundsException from the fixed-position substring calls on pcGenFun,
        // pcUsuVAR or oGeneral.getVarios() when those strings are too short.
        try {

            // Every quantity starts at 0, so an empty, hidden or non-numeric field counts as zero.
            // The first visible field with a non-zero value (Alm, then Bas, Log, Com, Und) drives
            // the others, and the fields below it are rewritten only when lCalcula is true.
            float dAlm = 0, dBas = 0, dLog = 0, dCom = 0, dUnd = 0, dCan = 0;
            int iUnd = 0;
            String cTxt="";

            if (oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }

            // Bas and Log always pass through fxCanA first. The branches below may then hand
            // individual fields to fxCanI depending on which one drives the calculation.
            fxCanA("Bas");
            fxCanA("Log");

            // With a fixed commercial unit, Com is handed to fxCanI and, when recalculating, reset
            // to "0". The Com branches below also require !plUComFija, so Com never drives the
            // calculation in that mode and Und is read instead.
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                fxCanA("Und");
                fxCanI("Com");
                if (lCalcula) {
                    // Forcing Com to "0" keeps a stale commercial value from being read back as
                    // the driving field.
                    etCom.setText("0");
                }
            }
            if (etAlm.getVisibility()==View.VISIBLE) { // Calculamos en Base a Almacén
                if (MdShared.isNumerico(etAlm.getText().toString().trim(),0)) {
                    dAlm = StringTofloat(etAlm.getText().toString());
                }
                if (dAlm != 0) {
                    // Without a visible Bas field, Log comes straight from Alm. When Bas is
                    // visible, line 83 overwrites it through Bas. For example, Alm 2, AlmBase 4
                    // and LogBase 3 give Bas 8 and Log 24. With UndLog 6 that gives Com 144, then
                    // UndCom 1 gives Und 144, and Mult 0.5 gives Can 72.
                    dLog = oArticulo.getUndAlm() * dAlm;
                    if (etBas.getVisibility()==View.VISIBLE) {
                        dBas = oArticulo.getAlmBase() * dAlm;
                        fxCanI("Bas");

                        if (lCalcula) {
                            etBas.setText(fFormataVer(dBas, 0));
                        }
                        dLog = dBas * oArticulo.getLogBase();
                    }
                    if (lCalcula) etLog.setText(fFormataVer(dLog,0));
                    fxCanI("Log");

                    dCom = oArticulo.getUndLog()  * dLog;
                    if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                    fxCanI("Com");

                    dUnd = oArticulo.getUndCom() * dCom;

                    // Weight articles change Und and Can only when GEsUnd is "1". Units are then
                    // made whole and Can is units times PesAprox, rounded to piDeciCan decimals.
                    // For example, 2.6 units become 3, and with PesAprox 1.25 and 2 decimals Can
                    // is 3.75. Otherwise dCan stays 0 and neither field is touched.
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1") ) { // Gestion Pesos por Unidades
                            iUnd = (int) Redondear(dUnd, 0);
                            if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));

                            // With no approximate weight, Can keeps its previous text and dCan
                            // stays 0.
                            if (oArticulo.getPesAprox()!=0) {
                                dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                            }
                        }

                    } else {
                        // Non-weight articles keep fractional units at piDeciCan decimals, and Can
                        // is simply units times Mult.
                        if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                        fxCanI("Und");

                        dCan = dUnd * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));

                            // The Can field goes to fxCanI only when the multiplier is not 1 and
                            // position 3 of pcGenFun is "1". This needs pcGenFun to have at least
                            // 4 characters.
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1") ) {
                                fxCanI("Can");
                            }

                        }
                    }
                } else {
                    if (etBas.getVisibility()==View.VISIBLE) {
                        fxCanA("Bas");
                        if (MdShared.isNumerico(etBas.getText().toString().trim(),0)) {
                            dBas = StringTofloat(etBas.getText().toString());
                        }
                        if (dBas == 0) {
                            fxCanA("Log");
                            if (MdShared.isNumerico(etLog.getText().toString().trim(),0)) dLog = StringTofloat(etLog.getText().toString().trim());

                            if (dLog == 0) {
                                if (!plUComFija) {
                                    fxCanA("Com");
                                }else {
                                    fxCanA("Und");
                                    fxCanI("Com");
                                }
                                if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                                // A non-zero Com drives the units only when the commercial unit is
                                // not fixed. Otherwise the weight or units branches below read Und
                                // as typed.
                                if (dCom != 0 && !plUComFija) {
                                    dUnd = oArticulo.getUndCom() * dCom;

                                    if (plPeso) {
                                        if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                            iUnd = (int) Redondear(dUnd, 0);

                                            if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));

                                            if (oArticulo.getPesAprox()!=0) {
                                                dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                                if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                            }
                                        }
                                    } else {
                                        if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                        fxCanI("Und");

                                        dCan = dUnd * oArticulo.getMult();
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));

                                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                                // In these branches the Can field goes through
                                                // fxCanA when the derived units are zero, and
                                                // through fxCanI otherwise.
                                                if (dUnd == 0){
                                                    fxCanA("Can");
                                                }else {
                                                    fxCanI("Can");
                                                }
                                            }
                                        }

                                    }
                                } else if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {

                                        if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) iUnd = Integer.parseInt(etUnd.getText().toString().trim());

                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                } else {
                                    fxCanA("Und");

                                    dUnd = 0;
                                    // Units are checked against piDeciCan decimals here, because
                                    // non-weight articles may carry fractional units.
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) dUnd = StringTofloat(etUnd.getText().toString().trim());
                                    dCan = dUnd * oArticulo.getMult();

                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));

                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dUnd == 0){
                                                fxCanA("Can");
                                            }else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }

                                }
                            } else {
                                // A non-zero Log drives Com, Und and Can. For example, Log 5 with
                                // UndLog 12 gives Com 60.
                                dCom = oArticulo.getUndLog() * dLog;
                                if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                                fxCanI("Com");

                                dUnd = oArticulo.getUndCom() * dCom;
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dUnd, 0);
                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                        if (oArticulo.getPesAprox()!=0) {
                                            dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                        }
                                    }
                                } else {
                                    if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                    fxCanI("Und");

                                    dCan = dUnd * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));

                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")  ) {
                                            if (dUnd == 0){
                                                fxCanA("Can");
                                            }else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            // A non-zero Bas drives the chain down from Log. For example, Bas 2
                            // with LogBase 6 gives Log 12.
                            dLog = oArticulo.getLogBase() * dBas;
                            if (lCalcula) etLog.setText(fFormataVer(dLog,0));
                            fxCanI("Log");

                            dCom = oArticulo.getUndLog() * dLog;
                            if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                            fxCanI("Com");

                            dUnd = oArticulo.getUndCom() * dCom;
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                    iUnd = (int) Redondear(dUnd,0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0){
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With Bas hidden and Alm zero, Log is the next field that may drive the
                        // calculation.
                        fxCanA("Log");
                        if (MdShared.isNumerico(etLog.getText().toString().trim(),0)) dLog = StringTofloat(etLog.getText().toString().trim());

                        if (dLog == 0) {
                            if (!plUComFija) {
                                fxCanA("Com");
                            } else {
                                fxCanA("Und");
                                fxCanI("Com");
                            }

                            if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                            if (dCom != 0 && !plUComFija) {
                                dUnd = oArticulo.getUndCom() * dCom;

                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                        iUnd = (int) Redondear(dUnd, 0);

                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                        if (oArticulo.getPesAprox()!=0) {
                                            dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                        }
                                    }
                                } else {
                                    if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                    fxCanI("Und");

                                    dCan = dUnd * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));

                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dUnd == 0){
                                                fxCanA("Can");
                                            }else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }

                                }
                            } else if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {

                                    if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) {
                                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                    } else {
                                        iUnd = 0;
                                    }

                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));

                                }
                            } else {
                                fxCanA("Und");

                                dUnd = 0;
                                // In this branch a comma in the units text is turned into a dot
                                // before conversion.
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) dUnd = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                dCan = dUnd * oArticulo.getMult();

                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }

                            }
                        } else {
                            dCom = oArticulo.getUndLog() * dLog;
                            if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                            fxCanI("Com");

                            dUnd = oArticulo.getUndCom() * dCom;
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                    iUnd = (int) Redondear(dUnd,0);

                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0) {
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // With Alm hidden, the priority is Log, then Com, then Und.
                if (etLog.getVisibility()==View.VISIBLE) {
                    if (MdShared.isNumerico(etLog.getText().toString().trim(),0)) dLog = StringTofloat(etLog.getText().toString().trim());

                    if (dLog == 0) {
                        if (!plUComFija) {
                            fxCanA("Com");
                        }else {
                            fxCanA("Und");
                            fxCanI("Com");
                        }

                        if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                        if (dCom != 0 && !plUComFija) {
                            dUnd = oArticulo.getUndCom() * dCom;

                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                    iUnd = (int) Redondear(dUnd, 0);

                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0) {
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }

                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                    if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) {
                                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                    }else {
                                        iUnd=0;
                                    }

                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                fxCanA("Und");

                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) dUnd = StringTofloat(etUnd.getText().toString().trim());
                                dCan = dUnd * oArticulo.getMult();

                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }

                            }
                        }
                    } else {
                        dCom = oArticulo.getUndLog() * dLog;
                        if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                        fxCanI("Com");

                        dUnd = oArticulo.getUndCom() * dCom;
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                iUnd = (int) Redondear(dUnd, 0);

                                if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                if (oArticulo.getPesAprox()!=0) {
                                    dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                }
                            }
                        } else {
                            if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                            fxCanI("Und");

                            dCan = dUnd * oArticulo.getMult();
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));

                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                } else {
                    // With Alm and Log both hidden, Com drives the calculation when it is
                    // non-zero. Otherwise the typed units are used.
                    if (etCom.getVisibility()==View.VISIBLE) {
                        if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                        if (dCom == 0) {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                    if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) {
                                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                    } else {
                                        iUnd = 0;
                                    }

                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            }else {
                                fxCanA("Und");

                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) {
                                    dUnd = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = dUnd * oArticulo.getMult();

                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd != 0){
                                            fxCanI("Can");
                                        }else {
                                            fxCanA("Can");
                                        }
                                    }
                                }

                            }
                        }else {
                            // For example, Com 3 with UndCom 24 gives 72 units.
                            dUnd = oArticulo.getUndCom() * dCom;
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dUnd, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0) {
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        // Only the units field remains, so Can is units times Mult. Weight
                        // articles never get Can written in this branch.
                        fxCanA("Und");

                        dUnd = 0;
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) {
                            // In this branch the units are read only when lCalcula is true.
                            // Without it dCan stays 0, so the quantity label below is left empty.
                            if (lCalcula) dUnd = StringTofloat(etUnd.getText().toString().trim());
                        }
                        dCan = dUnd * oArticulo.getMult();

                        if (lCalcula) {
                            if (!plPeso) etCan.setText(fFormataVer(dCan, piDeciCan));
                        }

                    }
                }
            }
            // The label shows dCan scaled by pdTamC, which is read after fxTamC has run with the
            // article's type, size sum, multiplier and consumption unit. For example, dCan 12 with
            // pdTamC 0.5 gives "6" followed by the measure text.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(),oArticulo.getMult(), oArticulo.getUndCsm());
            // The label stays empty when the factor is exactly 1 or the quantity is zero.
            if (pdTamC !=1 && dCan!=0) {
                cTxt = fFormataVer(dCan * pdTamC,piDeciCan).trim() + " "  + fxLabCan(oArticulo.getMed().trim(), true);
            }
            lblCan.setText(cTxt);

            // From here dCan holds the value returned by fxDiCan(), not the quantity worked out
            // above. The reason spinner and the lot fields below both decide on its sign, while
            // the label above already used the computed one.
            dCan = fxDiCan();
            // A "D" document shows the reason spinner for zero or positive quantities, and a "V"
            // document only for negative ones.
            if ((pcTipoDocu.trim().equals("D") && dCan >=0) || ( pcTipoDocu.trim().equals("V") && dCan<0) ){
                // The defaults are applied only on the switch from GONE to VISIBLE. A reason the
                // user already picked is not overwritten on later recalculations while the spinner
                // stays shown.
                if (spmotivo.getVisibility() == View.GONE) {
                    spmotivo.setVisibility(View.VISIBLE);
                    // The price field can only be enabled here, never disabled. This needs
                    // pcUsuVAR to have at least 33 characters.
                    if (pcUsuVAR.substring(32,33).trim().equals("1"))  { // Modificar Precio en activo
                        etPrec.setFocusableInTouchMode(true);
                        etPrec.setFocusable(true);
                        etPrec.setEnabled(true);
                    }
                    // The third character of getVarios() picks the default reason. A letter other
                    // than R, C, D, O or S leaves the current selection as it is, and a null value
                    // falls back to "Recuperable".
                    if (oGeneral.getVarios()!=null) {
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                        }
                    }else{
                        spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    }
                }
            } else {
                // Hiding the spinner also resets it to "Recuperable", so a later show starts from
                // that value unless getVarios() overrides it. The lot fields are hidden only on
                // "Pedido" documents.
                spmotivo.setVisibility(View.GONE);
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            // Trazabilidad por lotes
            if (pcTipoTRZ.trim().equals("1") && oArticulo.getTrz().trim().equals("1") && pcDocDoc.trim().equals("Pedido")) {
                // Unlike the spinner test above, zero does not count for "D" here. A "D" line with
                // quantity 0 gets the reason spinner but no lot fields.
                if ((pcTipoDocu.trim().equals("D") &&  dCan > 0) || ( pcTipoDocu.trim().equals("V") && dCan<0)) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    // The lot button is shown only when pcModi is "1". Otherwise it is both
                    // disabled and hidden, while the lot label and field stay visible.
                    if (!pcModi.trim().equals("1")){
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }
                } else {
                    if ( pcDocDoc.trim().equals("Pedido")){
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
            }

            // These snapshots hold the field texts as they stand after this refresh. They are
            // written only when the method completes without an exception.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
            pcYaCan = etCan.getText().toString();

        } catch (Exception e){
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }


	/*
	 * Line-editing dialog. It validates quantity, price and discount, and decides which price source
	 * applies: special price, offer or coefficient.
	 */
	private void fxCanA(String cCelda) {
		try {    // Habilita la celda y la hace enfocable

			if(cCelda.trim().equals("Bas")) {
				etBas.setFocusableInTouchMode(true);
				etBas.setFocusable(true);
				etBas.setEnabled(true);
			}

			if(cCelda.trim().equals("Log")) {
				etLog.setEnabled(true);
				etLog.setFocusableInTouchMode(true);
				etLog.setFocusable(true);
			}

			if(cCelda.trim().equals("Com")) {
				etCom.setFocusableInTouchMode(true);
				etCom.setFocusable(true);
				etCom.setEnabled(true);
			}

			if(cCelda.trim().equals("Und")) {
				etUnd.setFocusableInTouchMode(true);
				etUnd.setFocusable(true);
				etUnd.setEnabled(true);
			}

			if(cCelda.trim().equals("Can")) {
				etCan.setFocusableInTouchMode(true);
				etCan.setFocusable(true);
				etCan.setEnabled(true);
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "fxCanA() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			plYabtnTrz = false;
		}
	}


	private void fxCanI(String cCelda) {
		try {    // Quita el foco y deshabilita la celda

			if(cCelda.trim().equals("Bas")) {
				// Only enabled fields are changed. Unknown cell names do nothing, both here and in
				// fxCanA.
				if(etBas.isEnabled()) {
					etBas.setEnabled(false);
					etBas.setFocusableInTouchMode(false);
					etBas.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Log")) {
				if(etLog.isEnabled()) {
					etLog.setEnabled(false);
					etLog.setFocusableInTouchMode(false);
					etLog.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Com")) {
				if(etCom.isEnabled()) {
					etCom.setEnabled(false);
					etCom.setFocusableInTouchMode(false);
					etCom.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Und")) {
				if(etUnd.isEnabled()) {
					etUnd.setEnabled(false);
					etUnd.setFocusableInTouchMode(false);
					etUnd.setFocusable(false);
				}
			}

			if(cCelda.trim().equals("Can")) {
				if(etCan.isEnabled()) {
					etCan.setEnabled(false);
					etCan.setFocusableInTouchMode(false);
					etCan.setFocusable(false);
				}
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "fxCanI() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			plYabtnTrz = false;
		}
	}


	/**
	 * Any iCampo outside 3 to 8 returns an empty string, as does any exception.
	 */
	private String NombreAgru(int iCampo) {
		String cNom;
		try {    // Dado un campo, devuelve qué nombre debe tener la columna

			cNom = "";

			Reabre();

			int iCodAgru;
			String cQuery;
			Cursor rdr;

			if(iCampo==3) {    // Unidad Almacén
				cNom = "Und.Alm";
				// The article's grouping code takes precedence and the general one is the
				// fallback. With no matching row the default label stays. With several rows the
				// last one wins.
				if(oArticulo.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
					iCodAgru = oArticulo.getAgAlm();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgAlm();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==4) {    // Unidad Base
				cNom = "Und.Bas";
				if(oArticulo.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
					iCodAgru = oArticulo.getAgBas();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgBas();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==5) {    // Unidad Logística
				cNom = "Und.Log";
				if(oArticulo.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
					iCodAgru = oArticulo.getAgLog();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgLog();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==6) {
				cNom = "Und.Com";
				if(oArticulo.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
					iCodAgru = oArticulo.getAgCom();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==7) {    // Unidad de Consumo
				cNom = "Und.Csm";
				if(oArticulo.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
					iCodAgru = oArticulo.getAgCsm();
					if(iCodAgru == 0) iCodAgru = oGeneral.getAgCsm();
					cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+iCodAgru;
					rdr = db.rawQuery(cQuery, null);
					if (rdr.moveToFirst()) {
						do { cNom = rdr.getString(0); } while (rdr.moveToNext());
					}
					rdr.close();
				}
			}

			if(iCampo==8) {    // Cantidad
				cNom = "Cantidad";
				// Uses pdTamC, so fxTamC must run first. With one unit per box the label shows the
				// unit of measure instead of "Cantidad".
				if(oArticulo.getTipArt().trim().equals("2") || pdTamC == 1)
					cNom = fxLabCan(oArticulo.getMed(),false);
			}

			return cNom;

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"NombreAgru() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}
	}


	private float fxDiCan() {
		float ldCC;
		try {    // Coge, según el tipo de artículo y visibilidad de campos, el contenido del campo '.Can'

			// Weighed articles outside orders read the net field when tare is shown, and the total
			// field otherwise. Non-numeric text gives 0.
			if(plPeso && !(pcDocDoc.trim().equals("Pedido"))) {

				if(etTara.getVisibility() == View.VISIBLE) {
					if(MdShared.isNumerico(etNeto.getText().toString().trim(),piDeciCan))
						ldCC = StringTofloat(etNeto.getText().toString().trim());
					else
						ldCC = 0;
				} else {
					if(MdShared.isNumerico(etCanTot.getText().toString().trim(),piDeciCan))
						ldCC = StringTofloat(etCanTot.getText().toString().trim());
					else
						ldCC = 0;
				}

			} else {

				if(MdShared.isNumerico(etCan.getText().toString().trim(),piDeciCan))
					ldCC = StringTofloat(etCan.getText().toString().trim());
				else
					ldCC = 0;

			}


		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxDiCan() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			ldCC = 0;
		}
		return ldCC;
	}


	private void fxTamC(String cTipoArt,float dSumTam,float dMulti,float dCsm) {
		try {    // Rellena las variables de cantidad según el tipo de artículo

			pdTamU = dSumTam;
			// Non-positive sizes become 1, and a zero dMulti counts as 1, so the division never
			// sees zero.
			if(pdTamU <= 0) pdTamU = 1;
			float dMulT;
			if(dMulti != 0 && !cTipoArt.trim().equals("2") )
				dMulT = dMulti;
			else
				dMulT = 1;
			float dCmoC = dCsm / dMulT;
			// Example: dSumTam 12 and dMulti 6 give pdTamC 2. Type "2" articles always end with 1
			// and 1.
			pdTamC = pdTamU / dMulT;
			if(pdTamC <= 0) pdTamC = 1;

			if (cTipoArt.trim().equals("2")) {
				pdTamU = 1;
				pdTamC = 1;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxTamC() "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}

	}


	private String fxLabCan(String cMedida,boolean lResum) {
		String lcLab;
		try {

			int iUniMed =0;
			// Non-numeric or unknown measure codes fall back to units. lResum selects the short
			// labels.
			if(MdShared.isNumerico(cMedida,0)) iUniMed= Integer.parseInt(cMedida.trim());

			if(lResum) {

				switch (iUniMed) {
					case 1 : lcLab = "Kgms" ; break;
					case 2 : lcLab = "Ltrs" ; break;
					case 3 : lcLab = "Mtrs" ; break;
					case 4 : lcLab = "Mtrs2"; break;
					case 5 : lcLab = "Mtrs3"; break;
					case 6 : lcLab = "Unds" ; break;
					case 7 : lcLab = "Docs" ; break;
					case 8 : lcLab = "U100g"; break;
					case 9 : lcLab = "U100ml"; break;
					case 10 : lcLab = "Lvds"; break;
					case 11 : lcLab = "Tnms"; break;
					default : lcLab = "Unds";
				}

			} else {

				switch (iUniMed) {
					case 1: lcLab = "Kgms";   break;
					case 2: lcLab = "Litrs";  break;
					case 3: lcLab = "Metrs";  break;
					case 4: lcLab = "Metrs2"; break;
					case 5: lcLab = "Metrs3"; break;
					case 6: lcLab = "Unidades"; break;
					case 7: lcLab = "Docenas"; break;
					case 8: lcLab = "Und.100g"; break;
					case 9: lcLab = "Und.100ml"; break;
					case 10: lcLab = "Lavados"; break;
					case 11: lcLab = "Toneladas"; break;
					default:
						lcLab = "Unidades";
				}
			}

			return lcLab;

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxLabCan() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}
	}


	private boolean SiFinLinea() {
		boolean lFinLinea;
		try {    // valida las condiciones para finalizar la línea

			lFinLinea = true;
			// Position 9 of pcUsuFUN equal to "1" always blocks finishing the line. A string
			// shorter than 9 characters throws, and the catch returns false.
			if (pcUsuFUN.substring(8, 9).trim().equals("1"))
				lFinLinea = false;
			else {
				// A lot is required only when the traceability type is "1" and the article is
				// traceable. Any other type never finishes the line.
				if(pcTipoTRZ.trim().equals("1")) {
					if(oArticulo.getTrz().trim().equals("1")) {
						if(etLote.getText().toString().trim().equals(""))
							lFinLinea = false;
					}
				} else
					lFinLinea = false;
			}

			return lFinLinea;

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"SiFinLinea() "+ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}


	private void TestPrecio() {
		try {

			if(MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
				float dPrec = StringTofloat(etPrec.getText().toString());
				// The accepted range is 0 to 999999.99. Out-of-range or non-numeric input falls
				// back to the tariff price.
				if(dPrec < 0 || dPrec > 999999.99D) {
					Aviso("Precio erroneo");
					etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
				} else
					etPrec.setText(fFormataVer(dPrec, piDeciPre));
			} else {
				Aviso("Precio erroneo");
				etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
			}

			// Recalculation runs only when the user changed the price. The flag is cleared so a
			// later validation does not recalculate again.
			if(plModPre) {
				fxImpLin();
				fxMiraCOP();
				plModPre = false;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"TestPrecio() "+ ex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}


	private void TestDto() {
		try {

			float dDto = 0;
			if(MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto)) {
				dDto = StringTofloat(etDto.getText().toString());
				// With a percentage label only values above 100 reset to 0. An amount discount
				// must lie within ±9999.99. Non-numeric input becomes 0.
				if(btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
					if(dDto > 100) dDto = 0;
				} else {
					if(dDto < -9999.99D || dDto > 9999.99D) dDto = 0;
				}
			}
			etDto.setText(fFormataVer(dDto, piDeciDto));

			// Same rule as for the price: recalculate only after a discount edit, then clear the
			// flag.
			if(plModDto) {
				fxImpLin();
				fxMiraCOP();
				plModDto = false;
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"TestDto() "+ ex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}


	private void fxImpLin() {
		try {

			float ldPrecioBase;
			float ldcc = fxDiCan();    // Cantidad para calcular linea

			if(piOfTip ==10 || piOfTip==12) {
				if (pdOfPor != 0) {
					// The checks are refreshed before the promotion is recalculated. Callers
					// refresh them again afterwards against the new results.
					fxMiraCOP();
					piApl10 = 0;        // Tipo de aplicación de la promoción 10
					pdPre10 = 0;        // Valor de la promoción 10
					// Both results are zeroed first so values from an earlier calculation cannot
					// remain. A pdPre10 still at 0 afterwards means no type 10 promotion.
					pLeeCanPreOfe10(pdOfPor, ldcc);
					if (pdPre10 == 0) {                                // No hay promoción 10
						pdOfPreRES = BuscaTarifa();
						pdOfDesRES = 0;
						pcOfTipRES = "%";
						if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {     // Tiene coeficiente
							ldPrecioBase = pdOfPreRES;                                       // precio de la tarifa
							// pcGenFun must have at least 9 characters. Otherwise substring
							// throws, fxImpLin stops here, and the catch resets plYabtnTrz.
							if (piApl10 != 3 && pcGenFun.substring(8, 9).equals("0"))
								ldPrecioBase = pdCoePreAJU;                                      // Precio con coeficiente ajustado
							pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);
							pcOfTipRES = pcCoeTipRES;
							pdOfDesRES = pdCoeDesRES;
						}
					} else {                                     // Hay promoción 10
						ldPrecioBase = BuscaTarifa();                        // Precio de tarifa
						if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {           // Tiene coeficiente
							ldPrecioBase = pdCoePreRES;                                   // precio con coeficiente
							if(piApl10 != 3 && pcGenFun.substring(8, 9).equals("0"))
								ldPrecioBase = pdCoePreAJU;                               // Precio con coeficiente ajustado
						}
						if (piApl10 == 1) {                                // Dto porcentaje por promoción
							pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);
							pcOfTipRES = "%";
							pdOfDesRES = pdPre10;
						}
						if (piApl10 == 2) {                                // Dto importe por promoción
							pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);
							pcOfTipRES = "I";
							pdOfDesRES = pdPre10;
						}
						// A type 3 promotion gives the final price directly with no discount. This
						// is also why the adjusted coefficient price is skipped for piApl10 == 3.
						if (piApl10 == 3) {                                // Precio por promoción
							pdOfPreRES = MdShared.Redondea(pdPre10, piDeciPre);
							pcOfTipRES = "%";
							pdOfDesRES = 0;
						}
					}

					// The offer results are always computed. They are written to the fields only
					// while the offer check is on, and fxMiraCOP still compares against them.
					if (chkOfe.isChecked()) {
						etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
						if(pcOfTipRES.trim().equals("%")) {
							btnDto.setText("Dto(%)");
							tvTipoDto.setText("Descuento en porcentaje");
							tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
							etDto.setBackgroundColor(getResources().getColor(R.color.white));
							btnDto.setBackgroundResource(R.drawable.efecto_boton);
						}else {
							btnDto.setText("Dto(I)");
							tvTipoDto.setText("Descuento en importe");
							tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
							etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
							btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
						}

						etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
					}
				}
			}

			// The amount is recalculated for merchandise discounts whatever the offer type.
			if (plDtoMercancia) {
				CalcImporte();
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxImpLin() "+ ex.getMessage(),Toast.LENGTH_LONG).show();
			plYabtnTrz = false;
		}

	}


	private void fxMiraCOP() {
		try {

			// Any promotion hides and unchecks all three price sources, and the return skips the
			// rest of the checks.
			if(piProm != 0) {
				chkPre.setChecked(false);
				chkPre.setVisibility(View.GONE);
				btnPrE.setVisibility(View.GONE);
				chkOfe.setChecked(false);
				chkOfe.setVisibility(View.GONE);
				btnOfe.setVisibility(View.GONE);
				chkCoe.setChecked(false);
				chkCoe.setVisibility(View.GONE);
				btnCoe.setVisibility(View.GONE);
				return;
			}

			// Precio especial
			if(!pcPreCla.trim().equals("")) {
				chkPre.setVisibility(View.VISIBLE);
				btnPrE.setVisibility(View.VISIBLE);
				// Unless position 5 of pcGesCAM is "1", the special price check stays visible but
				// cannot be toggled.
				if (!pcGesCAM.substring(4, 5).trim().equals("1"))
					chkPre.setEnabled(false);
				// The "MOR" license hides the special price even when one exists.
				if(pcShLicencia.trim().equals("MOR")) {
					chkPre.setVisibility(View.GONE);
					btnPrE.setVisibility(View.GONE);
				}
			} else {
				chkPre.setChecked(false);
				chkPre.setVisibility(View.GONE);
				btnPrE.setVisibility(View.GONE);
			}

			//  Oferta
			if(!pcOfCla.trim().equals("")) {
				// The offer check is cleared as soon as the shown price or discount differs from
				// the offer result. The comparison is exact float equality after rounding.
				if(MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
					pdOfPreRES = MdShared.Redondea(pdOfPreRES,piDeciPre);
					if (StringTofloat(etPrec.getText().toString()) != pdOfPreRES)
						chkOfe.setChecked(false);
				}
				if(MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto)) {
					pdOfDesRES = MdShared.Redondea(pdOfDesRES,piDeciPre);
					if (StringTofloat(etDto.getText().toString()) != pdOfDesRES)
						chkOfe.setChecked(false);
				}
				// A percentage label with a non-percentage offer result also clears the offer
				// check.
				if(btnDto.getText().equals("Dto(%)")) {
					if (!pcOfTipRES.trim().equals("%"))
						chkOfe.setChecked(false);
				}
			} else {
				chkOfe.setChecked(false);
				chkOfe.setVisibility(View.GONE);
				btnOfe.setVisibility(View.GONE);
			}

			// COEFICIENTE
			if(!pcCECla.trim().equals("")) {
				// && binds tighter than ||, so the pcGenFun position 9 test applies only to offer
				// types 4, 8 and 10. Types 1, 6 and 12 hide the coefficient whenever the offer is
				// checked, whatever pcGenFun holds.
				if (!pcOfCla.trim().equals("") && chkOfe.isChecked() &&
						  (piOfTip == 1 || piOfTip == 6 || piOfTip == 12
								  || (piOfTip == 4 || piOfTip == 8 || piOfTip == 10)
								  && pcGenFun.substring(8, 9).trim().equals("1"))) {
					chkCoe.setChecked(false);
					chkCoe.setVisibility(View.GONE);
					btnCoe.setVisibility(View.GONE);
				} else {
					chkCoe.setVisibility(View.VISIBLE);
					btnCoe.setVisibility(View.VISIBLE);
					// Price and discount are compared with the coefficient results only when no
					// checked, visible offer takes precedence.
					if (pcOfCla.trim().equals("") || !chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) {
						// Solo si no hay promo o la promo no manda
						if(MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
							if (StringTofloat(etPrec.getText().toString()) != pdCoePreRES)
								chkCoe.setChecked(false);
						}
						if(MdShared.isNumerico(etDto.getText().toString().trim(),piDeciDto)) {
							if (StringTofloat(etDto.getText().toString()) != pdCoeDesRES)
								chkCoe.setChecked(false);
						}
					}
				}
			} else {
				chkCoe.setChecked(false);
				chkCoe.setVisibility(View.GONE);
				btnCoe.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(),"fxMiraCOP() "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Article line entry dialog: chooses which quantity field gets focus, shows the price options and
	 * the gift promotion prompt.
	 */
	private void EnviaOjo() {

		boolean lYaFoco = false;
		int iFoco = 0;

		try {

			// Type "2" articles only prefill the quantity from oTmpONE when it is nonzero, so a
			// zero value never overwrites what is already typed.
			if (oArticulo.getTipArt().trim().equals("2")) {
				if (plBarras) {
					if (oTmpONE != null) {
						if (oTmpONE.getCan() != 0)
							etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
					}
					etCan.requestFocus();
					lYaFoco = true;
				}
			} else {

				if (plBarras) {

					// The barcode grouping letter picks the one field that gets a quantity of 1;
					// units keep piDeciCan decimals and the grouped fields use 0 decimals.
					if (pcAgruBarras.trim().equals("U") && etUnd.getVisibility() == View.VISIBLE) {
						etUnd.setText(fFormataVer(1, piDeciCan));
						iFoco = 1;
					}
					if (pcAgruBarras.trim().equals("C") && etCom.getVisibility() == View.VISIBLE) {
						etCom.setText(fFormataVer(1, 0));
						iFoco = 2;
					}
					if (pcAgruBarras.trim().equals("B") && etLog.getVisibility() == View.VISIBLE) {
						etLog.setText(fFormataVer(1, 0));
						iFoco = 3;
					}
					if (pcAgruBarras.trim().equals("A") && etAlm.getVisibility() == View.VISIBLE) {
						etAlm.setText(fFormataVer(1, 0));
						iFoco = 4;
					}
					fxCan(true);
				}

			}

			if (iFoco != 0) {
				lYaFoco = true;
				if (iFoco == 1) etUnd.requestFocus();
				if (iFoco == 2) etCom.requestFocus();
				if (iFoco == 3) etLog.requestFocus();
				if (iFoco == 4) etAlm.requestFocus();
			}

			// With no barcode target, focus goes to the first visible, enabled field, from the
			// largest grouping down to etCan.
			if (!lYaFoco) {

				if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled())
					etAlm.requestFocus();
				else {
					if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled())
						etBas.requestFocus();
					else {
						if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled())
							etLog.requestFocus();
						else {
							if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled())
								etCom.requestFocus();
							else {
								if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled())
									etUnd.requestFocus();
								else {
									if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled())
										etCan.requestFocus();
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "EnviaOjo() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	
	// Moves focus to the next visible and enabled field, cycling through focus slots 3..11
	private void EnviaFocoNext() {
		
		int iFoco;
		boolean lDedoPulsado;
		boolean lOk=false;
		
		try {
			
			iFoco=piFoco;
        	lDedoPulsado=plDedo;
        	// Cleared before the loop so a later call does not inherit the flag.
        	plDedo=false;
        	
        	// Runs only when the current slot is 3 or higher; slot 0 ends in the etCan fallback,
        	// and slots 1 and 2 leave focus unchanged.
        	while (iFoco>2 && !lOk) {
        		
        		iFoco++;
        		if (iFoco>11) iFoco=3;

        		
    			if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled() && iFoco==3) {
    				piFoco=3;
    				etAlm.requestFocus();
    				lOk=true;
    			} else {        				
    				if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled() && iFoco==4) {
        				piFoco=4;
        				etBas.requestFocus();
        				lOk=true;
        			} else {
        				if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled() && iFoco==5) {
        					piFoco=5;
        					etLog.requestFocus();
        					lOk=true;
        				} else {
        					if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled() && iFoco==6) {
            					piFoco=6;
            					etCom.requestFocus();
            					lOk=true;
            				} else {
            					if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled() && iFoco==7) {
            						piFoco=7;
            						etUnd.requestFocus();
            						lOk=true;
            					} else {
            						if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled() && iFoco==8) {
                    					piFoco=8;
                    					etCan.requestFocus();
                    					lOk=true;
                    				} else {
                    					// With the flag set, the price field wins over discount
                    					// and lot whatever slot was reached, as soon as slots 3..8
                    					// are not taken.
                    					if (lDedoPulsado) {
                            				if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled()) {
                            					piFoco=10;
                            					etPrec.requestFocus();
                            					lOk=true;
                            				} else {
                            					if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled()) {
                            						piFoco=11;
                            						etDto.requestFocus();
                            						lOk=true;
                            					} else {
                            						if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled()) {
                            							piFoco=9;
                            							etLote.requestFocus();
                            							lOk=true;
                            						}
                            					}
                            				}
                    					} else {
                							if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled() && iFoco==9) {
                    		            		piFoco=9;
                    		            		etLote.requestFocus();
                    		            		lOk=true;
                    						} else {
                    							if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled() && iFoco==10) {
                    		                		piFoco=10;
                    		                		etPrec.requestFocus();
                    		                		lOk=true;
                    		                	} else {
                    		                		if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled() && iFoco==11) {
                    			        				piFoco=11;
                    			        				etDto.requestFocus();
                    			        				lOk=true;
                    			        			}
                    		                	}
                    						}
                    					}
                					}
                				}
            				}
        				}
        			}
    			}
        		
        	}
        	
        	// Any nonzero slot counts as handled, so the etCan fallback only runs when the
        	// starting slot was 0.
        	if (iFoco!=0) {
        		lOk=true;
        		if (iFoco==7) etUnd.requestFocus();
        		if (iFoco==6) etCom.requestFocus();
        		if (iFoco==5) etLog.requestFocus();
        		if (iFoco==3) etAlm.requestFocus();
        	}
        	
        	if (!lOk) etCan.requestFocus();
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "EnviaFocoNext() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void PonerFoco() {
		
		try {
			switch (piFoco) {
				case 3:etAlm.requestFocus();break;
				case 4:etBas.requestFocus();break;
				case 5:etLog.requestFocus();break;
				case 6:etCom.requestFocus();break;
				case 7:etUnd.requestFocus();break;
				case 8:etCan.requestFocus();break;
				case 9:etLote.requestFocus();break;
				case 10:etPrec.requestFocus();break;
				case 11:etDto.requestFocus();break;
				default:etCan.requestFocus();break;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PonerFoco() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
				
	}
	

	private void Precios() {
		
		try {

			// substring(17,18) throws when getFun() is shorter than 18 characters; the catch below
			// turns that into a toast.
			if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
				DialogoII();
			} else {
				// The price list only opens while the button shows "Precio".
				if (btnPrecio.getText().toString().trim().equals("Precio")) {
					if (customDialog==null)
					{		
						if(plConsciente)
							DialogoPreciosListView("PRECIOS", "");
						else
							DialogoPrecios("PRECIOS", ""); 
					} else {
						customDialog=null;
						if(plConsciente)
							DialogoPreciosListView("PRECIOS", ""); 
						else
							DialogoPrecios("PRECIOS", "");  
					}
				}
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Precios() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}


	}

	public void DialogoPreciosListView(String cTitu,String cMensaje) {
		
		ArrayList<Combo> tarifas =new ArrayList<Combo>();

		Combo combo;      

		// Only one price dialog is kept at a time; the previous one is closed before it is
		// replaced.
		if(customDialog != null) {
			customDialog.dismiss();
		}
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_precios_listview);
		// No row of this list is picked yet, whatever an earlier list left.
		piSeleccionado = -1;
		
	   	btnOkDialogo = (Button) customDialog.findViewById(R.id.btnAceptar);
    	btnOkDialogo.setVisibility(View.GONE);

		TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);



		// Each tariff row appears only when that tariff is enabled; the row code is the key
		// matched later on OK.
		if (plAgeTar1) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-1)");
			combo.setNom(fFormataVer(oArticulo.getTar1(), piDeciPre));
			tarifas.add(combo);
		}

		if (plAgeTar2) {  
			combo = new Combo("", "");
			combo.setCod("(Tarifa-2)");
			combo.setNom(fFormataVer(oArticulo.getTar2(), piDeciPre));
			tarifas.add(combo);

		}

		if (plAgeTar3) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-3)");
			combo.setNom(fFormataVer(oArticulo.getTar3(), piDeciPre));
			tarifas.add(combo);

		}
		
		if (plAgeTar4) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-4)");
			combo.setNom(fFormataVer(oArticulo.getTar4(), piDeciPre));
			tarifas.add(combo);

		}
		if (plAgeTar5) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-5)");
			combo.setNom(fFormataVer(oArticulo.getTar5(), piDeciPre));
			tarifas.add(combo);

		}
		if (plAgeTar6) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-6)");
			combo.setNom(fFormataVer(oArticulo.getTar6(), piDeciPre));
			tarifas.add(combo);
		}
		
		// Licence "ARH" gets no last-sale row; licence "CHC" also hides the cost row below.
		if (!pcShLicencia.trim().equals("ARH")) {
			combo = new Combo("", "");
			combo.setCod("(Ultima Venta)");
			combo.setNom(fFormataVer(PreUltimo(), piDeciPre));
			tarifas.add(combo);
		}
		
		
		if (plAgePreU && oArtiDat !=null) {
			combo = new Combo("", "");
			combo.setCod("(Ultima Compra)");
			combo.setNom(fFormataVer(oArtiDat.getdPreU(), piDeciPre));
			tarifas.add(combo);
		}

		if (plAgePreC && oArtiDat !=null) {
			if (!pcShLicencia.trim().equals("CHC")) {
				combo = new Combo("", "");
				combo.setCod("(Coste)");
				combo.setNom(fFormataVer(oArtiDat.getdPreC(), piDeciPre));
				tarifas.add(combo);
			}
		}


		// Character 42 of pcAgeVar enables the supplier price row; pcAgeVar must be at least 43
		// characters long.
		if (pcAgeVar.substring(42, 43).equals("1") && oArtiDat != null) {
			combo = new Combo("", "");
			combo.setCod("(Proveedor)");
			combo.setNom(fFormataVer(oArtiDat.getdPreP(), piDeciPre));
			tarifas.add(combo);
		}

		btnOkDialogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plYaPrecio = false;

				customDialog.dismiss();
				customDialog = null;

				// Only tariff and last-sale rows set pcOpci ("1".."7"); purchase, cost and
				// supplier rows cannot be picked, see the item click check.
				Combo cmbTarifa=(Combo) adapterLV.getItem(piSeleccionado);

				if(cmbTarifa.getCod().contains("(Tarifa-1)")) pcOpci="1";
				if(cmbTarifa.getCod().contains("(Tarifa-2)")) pcOpci="2";
				if(cmbTarifa.getCod().contains("(Tarifa-3)")) pcOpci="3";
				if(cmbTarifa.getCod().contains("(Tarifa-4)")) pcOpci="4";
				if(cmbTarifa.getCod().contains("(Tarifa-5)")) pcOpci="5";
				if(cmbTarifa.getCod().contains("(Tarifa-6)")) pcOpci="6";
				if(cmbTarifa.getCod().contains("(Ultima Venta)")) pcOpci="7";
				
				PreciosII();

			}
		});

		adapterLV = new ListViewPromAdapter(getActivity(),tarifas, true);
		lvPrecios = (ListView) customDialog.findViewById(R.id.lvPrecios);
		lvPrecios.setAdapter(adapterLV);

		// When the price field is locked, the list cannot be used and only Cancel is left.
		if(!etPrec.isEnabled())
		{
			lvPrecios.setEnabled(false); 
		}

		Button btnCancelar = (Button) customDialog.findViewById(R.id.btncancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0" tells PreciosII that no price was chosen.
				pcOpci = "0";

				customDialog.dismiss();
				customDialog = null;
				PreciosII();
				plYaPrecio = false;
			}
		});

		lvPrecios.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Combo combo=tarifas.get(position);
				String lcTex=combo.getCod();
				// Purchase, cost and supplier rows are for information only, and rows whose price
				// parses to 0 cannot be picked.
				if ((!lcTex.equalsIgnoreCase("(Proveedor)") && !lcTex.equalsIgnoreCase("(Coste)") && !lcTex.equalsIgnoreCase("(Proveedor)") && !lcTex.equalsIgnoreCase("(Ultima Compra)")) && StringTofloat(combo.getNom())!=0){
					if(piSeleccionado == -1){
						view.setBackgroundColor(getResources()
								.getColor(R.color.azulmenosclaro));
						vAnterior = view;

					}else {
						// The row picked before goes back to the normal colour before the new row
						// is highlighted.
						vAnterior.setBackgroundColor(getResources()
								.getColor(R.color.verdeclaro));
						vAnterior = view;
						view.setBackgroundColor(getResources()
								.getColor(R.color.azulmenosclaro));
					}
					piSeleccionado = position;

					btnOkDialogo.setVisibility(View.VISIBLE);


				}
			}
		});

		customDialog.show();

	}
	

	private void TestPlus() {
		
		boolean lOK=true;
		
		// A coefficient, offer or price check box that is checked or simply visible blocks the
		// gift promotion, as does an existing promotion.
		if (chkCoe.isChecked() || chkCoe.getVisibility()==View.VISIBLE) lOK=false;
		if (chkOfe.isChecked() || chkOfe.getVisibility()==View.VISIBLE) lOK=false;
		if (chkPre.isChecked() || chkPre.getVisibility()==View.VISIBLE) lOK=false;
		if (piProm!=0) lOK=false;

		if (lOK)
			DialogoPlus();
		else
			Aviso("Linea no puede generar promoci\u00ef\u00bf\u00bdn");
	}

	public void DialogoPlus() {
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView( R.layout.dialogo_plus );

		TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitu);
		TextView tvTitu2=(TextView)customDialog.findViewById(R.id.tvTitu2);

		lblNomCan.setText(NombreAgru(8));
		etCanPP = (EditText) customDialog.findViewById(R.id.editText1);
		etCanPP.setText(fFormataVer(0, piDeciCan));
		etCanPP.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int KeyCode, KeyEvent event) {

				// Enter on key-up is consumed when the quantity has text, so it does not move on;
				// an empty field lets the key pass.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (KeyCode==KeyEvent.KEYCODE_ENTER) {
						if (!etCanPP.getText().toString().trim().equals("")) {
							return true;
						}
					}
				}

				return false;
			}
		});

		tvTitu.setText("Promocion regalo");
		tvTitu2.setText("Cantidad");

		rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
		rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);

		rb1.setText("Promocion interna"); rb2.setText("Promocion externa");
		

		// Internal promotion needs the F10 flag and character 3 of the user functions set to "1".
		if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1"))
			rb1.setChecked(true); 
		else rb1.setEnabled(false);

		// External promotion needs all three flags, with character 4 of the user functions.
		if (pcPromExt.trim().equals("1") && pcF10PromExt.trim().equals("1") && pcUsuFUN.substring(4, 5).trim().equals("1")) {} else rb2.setEnabled(false);
		// PrDef "1" makes external the default when it is allowed; otherwise internal is
		// preferred, then external.
		if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) {
			rb1.setChecked(false);
			rb2.setChecked(true);
		} else
			if (rb1.isEnabled())
				rb1.setChecked(true);
			else
				if (rb2.isEnabled())
						rb2.setChecked(true);
		
		// && binds before ||: the Pepsico and nonempty supplier note pair, or "S" at character 9
		// of cVarios, forces external whether or not rb2 is enabled.
		if (plPepsico && !pcProvNota.trim().equals("") || oArticulo.getcVarios().substring(9, 10).trim().equals("S")) {
			rb1.setEnabled(false);
			rb2.setChecked(true);
		}
		
		if (!rb1.isEnabled()) rb1.setTextColor(getResources().getColor(R.color.gray));
		if (!rb2.isEnabled()) rb2.setTextColor(getResources().getColor(R.color.gray));

		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining resets both values so no gift line is made.
				pdAutoProm=0; piAutoProm=0;
				customDialog.dismiss();
			}
		});

		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If neither option is checked, piAutoProm keeps its earlier value.
				pdAutoProm= StringTofloat(etCanPP.getText().toString());

				if (rb1.isChecked()) piAutoProm=1;
				if (rb2.isChecked()) {
					piAutoProm=2;

					if (oComboRefe!=null) {

						// The spinner's selected code must be numeric; parseInt throws otherwise.
						oPromRefe=ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));

						if (oPromRefe!=null) {
							pcPreERefe=oPromRefe.getcReferencia();
							pdPreEPorc=oPromRefe.getdExterna();
						} else {
							pcPreERefe="";
							pdPreEPorc=0;
						}

					} else {
						pcPreERefe="";
						pdPreEPorc=0;
					}


				}

				customDialog.dismiss();
			}
		});

		etCanPP.requestFocus();

		customDialog.show();
		Window window = customDialog.getWindow();
		// The dialog's window may block the keyboard by default; clearing these flags lets etCanPP
		// get soft input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

    /*
     * Dialog fragment for setting an order line's price, either by picking a tariff or the last sale
     * price, or by converting between the price without tax and the price with tax. The chosen value
     * is written into etPrec.
     */
    /**
     * Tax calculator dialog. Enter in either field fills the other through CalculaPreGas. Accept
     * copies the price without tax into etPrec only when that price is nonzero.
     */
    public void DialogoII(){
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_cantidad);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
        TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
        LinearLayout lyCan1 = (LinearLayout) customDialog.findViewById(R.id.lyCan1);
        LinearLayout lyCan2 = (LinearLayout) customDialog.findViewById(R.id.lyCan2);
        LinearLayout lyPrecio = (LinearLayout) customDialog.findViewById(R.id.lyPrecioII);
        lyCan1.setVisibility(View.GONE);
        lyCan2.setVisibility(View.GONE);
        lyPrecio.setVisibility(View.VISIBLE);
        etWWPrecio = (EditText) customDialog.findViewById(R.id.editPrecio);
        etWWII = (EditText) customDialog.findViewById(R.id.editPrecioII);
        tvTitu.setText("Calculo de precios I.I");
        tvTitu2.setText("Cantidad");
        etWWPrecio.setText(fFormataVer(0, piDeciPre));
        etWWII.setText(fFormataVer(0, piDeciPre));
        // The key is consumed only when the field has text. On an empty field Enter falls through
        // to default handling and nothing is calculated.
        etWWPrecio.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)){
                    if (!etWWPrecio.getText().toString().trim().equals("")) {
                        etWWII.setText(fFormataVer(CalculaPreGas(etWWPrecio.getText().toString(), ""), piDeciPre));
                        return true;
                    }
                }
                return false;
            }
        });
        etWWPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On a small device in landscape the soft keyboard is suppressed with
                    // TYPE_NULL. Otherwise a 12-key numeric layout is requested.
                    if (!plDispoGrande && plTumbado ){
                        etWWPrecio.setInputType(InputType.TYPE_NULL);
                    }else{
                        etWWPrecio.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWPrecio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // '#' typed on the numeric keypad stands for the decimal point
                if (etWWPrecio.getText().toString().trim().length() > 0)
                {
                    if (etWWPrecio.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        // setText here fires this watcher again, but the text then ends in '.', so
                        // it does not repeat.
                        etWWPrecio.setText(mm);
                        etWWPrecio.setSelection(etWWPrecio.length());
                    }
                }
            }
        });
        etWWII.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int KeyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (KeyCode == KeyEvent.KEYCODE_ENTER)){
                    if (!etWWII.getText().toString().trim().equals("")) {
                        etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                        return true;
                    }
                }
                return false;
            }
        });
        etWWII.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!plDispoGrande && plTumbado ){
                        etWWII.setInputType(InputType.TYPE_NULL);
                    }else{
                        etWWII.setRawInputType(Configuration.KEYBOARD_12KEY);
                    }
                    plSwPri = true;
                }
            }
        });
        etWWII.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same '#' to '.' rule as the price field. The length check guards charAt against
                // an empty field.
                if (etWWII.getText().toString().trim().length() > 0) {
                    if (etWWII.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etWWII.setText(mm);
                        etWWII.setSelection(etWWII.length());
                    }
                }
            }
        });
        Button oControl = (Button) customDialog.findViewById(R.id.btNo);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                plYaPrecio = false;
                customDialog.dismiss();
            }
        });
        oControl = (Button) customDialog.findViewById(R.id.btSi);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If the price without tax is numeric but zero, it is rebuilt from the price with
                // tax first. A non-numeric entry skips this, and ValidaPreII then leaves etPrec
                // unchanged.
                if (MdShared.isNumerico(etWWPrecio.getText().toString().trim(), oGeneral.getDeciPre())){
                    if (StringTofloat(etWWPrecio.getText().toString().trim()) == 0){
                        if (MdShared.isNumerico(etWWII.getText().toString().trim(), oGeneral.getDeciPre())){
                            if (StringTofloat(etWWII.getText().toString().trim()) != 0){
                                etWWPrecio.setText(fFormataVer(CalculaPreGas("", etWWII.getText().toString()), piDeciPre));
                            }
                        }
                    }
                }
                plYaPrecio = false;
                ValidaPreII();
                customDialog.dismiss();
            }
        });
        // Typing starts in the price-with-tax field.
        etWWII.requestFocus();
        customDialog.show();
    }
    /**
     * Copies the calculator's price into etPrec only when it is non-empty, numeric and nonzero.
     * Otherwise etPrec keeps its value.
     */
    private void ValidaPreII(){
        float dPre;
        String cPim = etWWPrecio.getText().toString().trim();
        if (!cPim.trim().equals("")) {
            if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                dPre = StringTofloat(cPim);
                if (dPre != 0) {
                    etPrec.setText(fFormataVer(dPre, piDeciPre));
                }
            }
        }
    }
    /**
     * Exactly one argument should be filled. A non-empty cPim converts without tax to with tax;
     * otherwise cPiv converts with tax to without tax. Empty, non-numeric or zero input, or any
     * exception, returns 0.
     */
    public float CalculaPreGas(String cPim, String cPiv) {
        float dIva = 0;
        float dRes = 0;
        try {
            // The tax rate is looked up by the article's tax code and read from column index 1.
            String cQuery = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArticulo.getTiva() + " ORDER BY Ivas.fcIvaFec DESC";
            Cursor rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    dIva = rdr.getFloat(1);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e){
            // If the lookup fails, the rate is 0 and both directions return the input price
            // unchanged, rounded.
            dIva = 0;
        }
        try {
            float dValor;
            float dDiv1,dDiv2,dResta;
            if (!cPim.trim().equals("")){
                // Price without tax -> price with tax
                if (MdShared.isNumerico(cPim.trim(), oGeneral.getDeciPre())) {
                    dValor = StringTofloat(cPim);
                    if (dValor == 0){
                        dRes = 0;
                    }else{
                        // For example, 10 at a rate of 21 with 2 price decimals gives 210, then
                        // 2.10, so the result is 10 + 2.10 = 12.10.
                        dDiv1= MdShared.bMultiplica(dValor,dIva);
                        dDiv2 = MdShared.bDivisionD(dDiv1,100, piDeciPre);
                        dRes = dValor + MdShared.Redondea(dDiv2, piDeciPre);
                    }
                }
            }else{
                // Price with tax -> price without tax
                if (!cPiv.trim().equals("")){
                    if (MdShared.isNumerico(cPiv.trim(), oGeneral.getDeciPre())) {
                        dValor = StringTofloat(cPiv);
                        if (dValor == 0){
                            dRes = 0;
                        }else{
                            // For example, 12.10 at a rate of 21 gives a divisor of 1.21 and a
                            // base of 10.00. dResta is 2.10, and 12.10 - 2.10 leaves 10.00.
                            dDiv1= MdShared.bDivisionD(100+dIva,100, 2);
                            dDiv2 = MdShared.bDivisionD(dValor, dDiv1, oGeneral.getDeciPre());
                            dResta = dValor - MdShared.Redondea(dDiv2, oGeneral.getDeciPre());
                            // dValor - (dValor - base) is the rounded base, so the result is the
                            // base price again.
                            dValor = dValor - dResta;
                            dRes = MdShared.Redondea(dValor, oGeneral.getDeciPre());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return dRes;
    }

    private float IvaArti(int iTipoIva){
        return 0;
    }
    public void DialogoPrecios(String cTitu,String cMensaje) {
        // customDialog is shared with DialogoII, so any dialog still open is closed before the new
        // one replaces it.
        if (customDialog != null){ customDialog.dismiss();}
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_precios);

        LinearLayout lyUlt = (LinearLayout) customDialog.findViewById(R.id.lyult);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        rdgGrupo = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        lyCoste = (LinearLayout) customDialog.findViewById(R.id.lyCoste);
        lyCoste.setVisibility(View.GONE);
        rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3 = (RadioButton) customDialog.findViewById(R.id.rb3);
        rb4 = (RadioButton) customDialog.findViewById(R.id.rb4);
        rb5 = (RadioButton) customDialog.findViewById(R.id.rb5);
        rb6 = (RadioButton) customDialog.findViewById(R.id.rb6);
        rb7 = (RadioButton) customDialog.findViewById(R.id.rb7);
        rb8 = (RadioButton) customDialog.findViewById(R.id.rb8);
        rb9 = (RadioButton) customDialog.findViewById(R.id.rb9);
        rb10= (RadioButton) customDialog.findViewById(R.id.rb10);
        lblPre1 = (TextView) customDialog.findViewById(R.id.tvUltFec);
        lblPre2 = (TextView) customDialog.findViewById(R.id.tvUltCant);
        rb1.setText("(Tarifa-1)   " + fFormataVer(oArticulo.getTar1(), piDeciPre));
        rb2.setText("(Tarifa-2)   " + fFormataVer(oArticulo.getTar2(), piDeciPre));
        rb3.setText("(Tarifa-3)   " + fFormataVer(oArticulo.getTar3(), piDeciPre));
        rb4.setText("(Tarifa-4)   " + fFormataVer(oArticulo.getTar4(), piDeciPre));
        rb5.setText("(Tarifa-5)   " + fFormataVer(oArticulo.getTar5(), piDeciPre));
        rb6.setText("(Tarifa-6)   " + fFormataVer(oArticulo.getTar6(), piDeciPre));
        rb7.setText("(Ultima Venta) " + fFormataVer(PreUltimo(),piDeciPre));
        if (pcFecUlt != null) {
            lyUlt.setVisibility(View.VISIBLE);
            // pcFecUlt is yyyyMMdd
            lblPre1.setText(pcFecUlt.substring(6, 8) + "/" + pcFecUlt.substring(4, 6) + "/" + pcFecUlt.substring(0, 4));
            lblPre2.setText("Cantidad " + fFormataVer(pdCanUlt, piDeciCan));
        }else {
            lyUlt.setVisibility(View.GONE);
        }
        if (plAgePreU && oArtiDat != null){
            rb8.setText("(Ultima Compra) " + fFormataVer(oArtiDat.getdPreU(),piDeciPre));
            rb8.setEnabled(false);
        }else {
            rb8.setVisibility(View.GONE);
        }
        if (plAgePreC && oArtiDat != null && !pcShLicencia.trim().equals("CHC")){
            rb9.setText("(Coste) " + fFormataVer(oArtiDat.getdPreC(),piDeciPre));
            rb9.setEnabled(false);
        }else {
            rb9.setVisibility(View.GONE);
        }
        // Character 42 of pcAgeVar flags the supplier price, so pcAgeVar must be at least 43
        // characters long.
        if (pcAgeVar.substring(42,43).equals("1") && oArtiDat != null) {
            rb10.setVisibility(View.VISIBLE);
            rb10.setText("(Proveedor) " + fFormataVer(oArtiDat.getdPreP(), piDeciPre));
        }else {
            rb10.setVisibility(View.GONE);
        }
        // Order matters here. All options are cleared first, then the order header's tariff is
        // checked, then tariffs with a zero price are disabled, then tariffs the agent lacks are
        // hidden. Disabling or hiding does not remove a check set earlier.
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
        rb7.setChecked(false);
        rb8.setChecked(false);
        rb9.setChecked(false);
        rb10.setChecked(false);
        if (oPedidosCab.getTari() == 1) { rb1.setChecked(true); }
        if (oPedidosCab.getTari() == 2) { rb2.setChecked(true); }
        if (oPedidosCab.getTari() == 3) { rb3.setChecked(true); }
        if (oPedidosCab.getTari() == 4) { rb4.setChecked(true); }
        if (oPedidosCab.getTari() == 5) { rb5.setChecked(true); }
        if (oPedidosCab.getTari() == 6) { rb6.setChecked(true); }
        if (oArticulo.getTar1() == 0){ rb1.setEnabled(false); }
        if (oArticulo.getTar2() == 0){ rb2.setEnabled(false); }
        if (oArticulo.getTar3() == 0){ rb3.setEnabled(false); }
        if (oArticulo.getTar4() == 0){ rb4.setEnabled(false); }
        if (oArticulo.getTar5() == 0){ rb5.setEnabled(false); }
        if (oArticulo.getTar6() == 0){ rb6.setEnabled(false); }
        if (PreUltimo() == 0){ rb7.setEnabled(false); }
        if (!plAgeTar1){ rb1.setVisibility(View.GONE); }
        if (!plAgeTar2){ rb2.setVisibility(View.GONE); }
        if (!plAgeTar3){ rb3.setVisibility(View.GONE); }
        if (!plAgeTar4){ rb4.setVisibility(View.GONE); }
        if (!plAgeTar5){ rb5.setVisibility(View.GONE); }
        if (!plAgeTar6){ rb6.setVisibility(View.GONE); }
        btnOkDialogo = (Button) customDialog.findViewById(R.id.btnaceptar);
        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                plYaPrecio = false;
                // Only rb1 to rb7 set an option. When several are checked, the later assignment
                // wins.
                if(rb1.isChecked()){ pcOpci = "1"; }
                if(rb2.isChecked()){ pcOpci = "2"; }
                if(rb3.isChecked()){ pcOpci = "3"; }
                if(rb4.isChecked()){ pcOpci = "4"; }
                if(rb5.isChecked()){ pcOpci = "5"; }
                if(rb6.isChecked()){ pcOpci = "6"; }
                if(rb7.isChecked()){ pcOpci = "7"; }
                customDialog.dismiss();
                // The reference is cleared before PreciosII runs, so a later DialogoPrecios has
                // nothing to dismiss.
                customDialog = null;
                PreciosII();
            }
        });
        // When the price field is read-only, the dialog only shows prices. Every option is
        // disabled and accept is hidden, leaving cancel.
        if (!etPrec.isEnabled()){
            rb1.setEnabled(false);
            rb2.setEnabled(false);
            rb3.setEnabled(false);
            rb4.setEnabled(false);
            rb5.setEnabled(false);
            rb6.setEnabled(false);
            rb7.setEnabled(false);
            rb8.setEnabled(false);
            rb9.setEnabled(false);
            rb10.setEnabled(false);
            btnOkDialogo.setVisibility(View.GONE);
        }
        Button oControl = (Button) customDialog.findViewById(R.id.btncancelar);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // "0" makes PreciosII leave the price untouched.
                pcOpci = "0";
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
                plYaPrecio = false;
            }
        });
        oControl = (Button) customDialog.findViewById(R.id.btncoste);
        oControl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                customDialog = null;
                plYaPrecio = false;
            }
        });
        customDialog.show();
    }
    /**
     * Applies the chosen option to etPrec, then runs ValidaLinea. This only happens when position
     * 1 of pcGesCAM is not "0" or position 32 of pcUsuVAR is "1". Any exception, including strings
     * too short for those positions, is shown as a toast.
     */
    private void PreciosII(){
        try {
            float dPre = 0;

            if (!pcGesCAM.substring(1,2).trim().equals("0") || pcUsuVAR.substring(32,33).trim().equals("1")){
                if (pcOpci.trim().equals("1")) {dPre = oArticulo.getTar1(); }
                else if (pcOpci.trim().equals("2")) {dPre = oArticulo.getTar2(); }
                else if (pcOpci.trim().equals("3")) {dPre = oArticulo.getTar3(); }
                else if (pcOpci.trim().equals("4")) {dPre = oArticulo.getTar4(); }
                else if (pcOpci.trim().equals("5")) {dPre = oArticulo.getTar5(); }
                else if (pcOpci.trim().equals("6")) {dPre = oArticulo.getTar6(); }
                else if (pcOpci.trim().equals("7")) {dPre  = PreUltimo(); }
                // Option "0" (cancel) writes nothing. Any other option writes dPre, which stays 0
                // if the option matches none of 1 to 7.
                if (!pcOpci.trim().equals("0")) {
                    etPrec.setText(fFormataVer(dPre, piDeciPre));
                    ValidaLinea();
                }
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), "PreciosII() " + e.getMessage() , Toast.LENGTH_LONG).show();}
    }

            
    /**
     * Returns the price of the client's latest history row for this article and presentation, or 0
     * if there is no client or no row. It also fills pdPreUlt, pdCanUlt and pcFecUlt.
     */
    private float PreUltimo() {
        float dRes = 0;
        try {Reabre();
            if (oCliente!=null) {
                // DE and presentation are inlined as three-digit numbers (7 becomes 007). Client
                // and article codes go in as bound arguments.
                String cQuery = "SELECT fdEstPrec, fdEstCan, fcEstFecha FROM EstCli " +
                        "WHERE fcEstCli = ? AND fiEstDE = " + String.format(Locale.getDefault(), "%03d", oCliente.getDE()) + " AND fcEstArt = ? " +
                        " AND fiEstPre = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+
                        " ORDER BY fcEstFecha ASC";
                Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                // Rows come in ascending fcEstFecha order and each one overwrites the fields, so
                // the last row (the highest date as text) wins.
                if (rdr.moveToFirst()) {
                    do {
                        pdPreUlt = rdr.getFloat(0);
                        pdCanUlt = rdr.getFloat(1);
                        pcFecUlt = rdr.getString(2);
                        dRes = pdPreUlt;
                    }
                    // On error the result is 0 and plYabtnTrz is cleared so the button can be
                    // pressed again.
                    while (rdr.moveToNext()); } rdr.close(); }} catch (Exception e) {Toast.makeText(getActivity(), "PreUltimo() " +
                "" + e.getMessage(), Toast.LENGTH_LONG).show(); dRes = 0; plYabtnTrz = false;}
        return dRes;}

    /**
     * The button text is the state. "Promociones" means no promotion is active, so this opens one.
     * Any other text cancels the active promotion and restores the tariff price and a zero
     * discount.
     */
    private void Promocion()  {
            String cOpci;
            String cNEPromExt="";
            String cQuery;
            pcOpci = "0";

            try {

                if (btnProm.getText().toString().equals("Promociones")) {
                    if (pcPromExt.trim().equals("1")) {DialogoOpcion("PROMOCION", "");}

                    else {if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3,4).trim().equals("1")) { cOpci = "1"; pcOpci = cOpci;
                            PromocionII();} else {Aviso("No se gestionan promociones"); }} }

                else {
                    piProm = 0;
                    btnDto.setText("Dto(%)");
                    tvTipoDto.setText("Descuento en porcentaje");
                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                    etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                    etPrec.setText(MdShared.fFormataVer(BuscaTarifa(), piDeciPre));
                    // Positions 1 and 2 of pcGesCAM decide whether price and discount become
                    // editable again.
                    if (pcGesCAM.substring(1,2).trim().equals("1")) {etPrec.setEnabled(true);}
                    if (pcGesCAM.substring(2,3).trim().equals("1")) {etDto.setEnabled(true);}

                    btnProm.setText("Promociones");

                    // Offer and COE are only re-applied outside plSWFR and when there is no
                    // provider note.
                    if (!plSWFR) {
                        if (oGeneral.getFun().substring(7,8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17,18).equals("1")) {fxCOE(true);}
                        if (oGeneral.getFun().substring(6,7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16,17).equals("1")) {fxOfe(true,false);}

                        if (oGeneral.getPlus().substring(7,8).trim().equals("1") && (!plSWFR) && (oArticulo.getcVarios().trim().substring(1,2)).equals("1")) {
                            if (pcProvNota.trim().equals("")) {fxPrE(true);}

                            else {Reabre();
                                cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                                Cursor rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
                                // If several providers match, the last row's flag is kept.
                                if (rdr.moveToFirst()) {do {cNEPromExt = rdr.getString(0);} while (rdr.moveToNext());} rdr.close();
                                if (cNEPromExt.trim().equals("1")) {fxPrE(true); }}} }

                    fxImpLin(); fxMiraCOP(); PonerFoco();

                } } catch (Exception e) {Toast.makeText(getActivity(), "Promocion() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * pcOpci is the promotion type. "0" clears it, "1"/"2" reset price and discount to zero, and
     * "3"/"4" lock the price field.
     */
    private void PromocionII() {
        String cTP = pcOpci;
        try {
            boolean plExit = false;
            String cParamEXT = this.oGeneral.getVarios().substring(29,30);
            if (cTP.trim().equals("0")) {piProm=0; } else {
                if (!plExit) {
                    // A non-numeric type parses to 0, so piProm ends as no promotion.
                    piProm = StringToInteger(cTP);
                    btnProm.setText("(X) Promociones");
                    // An active promotion excludes offers and COE, so both are unchecked and
                    // hidden.
                    chkOfe.setChecked(false); chkCoe.setChecked(false);
                    chkOfe.setVisibility(View.GONE); chkCoe.setVisibility(View.GONE); btnOfe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE); }
                if (cTP.trim().equals("3") || cTP.trim().equals("4")) {
                    // Position 29 of Varios set to "A" keeps the offer price (when an offer class
                    // exists) instead of zeroing the discount.
                    if (!cParamEXT.trim().equals("A")) {etDto.setText(MdShared.fFormataVer(0, piDeciDto));}
                    else { if (!pcOfCla.trim().equals("")) {etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));}}
                    if (cTP.trim().equals("3")) {btnDto.setText("Prom.I"); etPrec.setEnabled(false); etDto.setEnabled(false);}
                    else {btnDto.setText("Prom.%"); etPrec.setEnabled(false); etDto.setEnabled(false);}
                } else {if (cTP.trim().equals("1") && (!pcCliPromInt.trim().equals("1")) && (!plSWFR)) {Aviso("Cliente sin promociones internas"); piProm = 0; plExit = true; }
                    if (!plExit) {plModPre = true; etPrec.setText(MdShared.fFormataVer(0, piDeciPre)); btnDto.setText("Dto(%)");
                        tvTipoDto.setText("Descuento en porcentaje"); tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white)); btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        etDto.setText(MdShared.fFormataVer(0, piDeciDto)); etPrec.setEnabled(false); etDto.setEnabled(false);} }

                if ((cTP.trim().equals("1") || cTP.trim().equals("2")) && (!plExit) && pcShLicencia.trim().equals("SHE")) {DialogoTexto();}
                fxImpLin(); fxMiraCOP();
                    // The discount field was disabled just above. For types 3 and 4 it is
                    // re-enabled here, so it ends editable while the price stays locked.
                    if (cTP.trim().equals("3") || cTP.trim().equals("4")) {etDto.setFocusableInTouchMode(true);
                        etDto.setFocusable(true); etDto.setEnabled(true);} else {PonerFoco();}} } catch (Exception e) {Toast.makeText(getActivity(), "PromocionII() " + e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * Supports 0 to 6 decimals. Any other count formats with none. Uses the default locale
     * separator, e.g. 12.5 with 3 gives "12.500".
     */
    private static String fFormataVer(float dNume, int iDeci) {
        String cResul;

        switch (iDeci)  {
            case 0: DecimalFormat formatter0 = new DecimalFormat("#####0"); cResul = formatter0.format(dNume); break;
            case 1: DecimalFormat formatter1 = new DecimalFormat("#####0.0"); cResul = formatter1.format(dNume);  break;
            case 2: DecimalFormat formatter2 = new DecimalFormat("#####0.00"); cResul = formatter2.format(dNume);  break;
            case 3: DecimalFormat formatter3 = new DecimalFormat("#####0.000"); cResul = formatter3.format(dNume);  break;
            case 4: DecimalFormat formatter4 = new DecimalFormat("#####0.0000"); cResul = formatter4.format(dNume);  break;
            case 5: DecimalFormat formatter5 = new DecimalFormat("#####0.00000"); cResul = formatter5.format(dNume);  break;
            case 6: DecimalFormat formatter6 = new DecimalFormat("#####0.000000"); cResul = formatter6.format(dNume);  break;
            default:
                DecimalFormat formatter = new DecimalFormat("#####0"); cResul = formatter.format(dNume);}

        return cResul; }

    /**
     * Scales, rounds and scales back, e.g. 2.345 with 2 digits: 234.5 rounds to 235, giving 2.35.
     */
    private static float Redondear(float numero, int digitos) {
        int cifras = (int) Math.pow(10, digitos);
        return Math.round(cifras * numero) / (float) cifras;}

    private float StringTofloat(String cValor) {
        try {
            // A comma is taken as the decimal separator, so "1,5" gives 1.5. Unparseable text
            // gives 0.
            float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        } catch (NumberFormatException e) {plYabtnTrz = false; return 0;}
    }

    private int StringToInteger(String cValor) {
        try {
            // The comma becomes a dot, so "1,5" turns into "1.5", which fails to parse and gives
            // 0.
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {plYabtnTrz = false; return 0;}
    }

    public int ExecuteScalar(String cQuery) {
        // Cuenta las filas que devuelve la consulta; -1 si falla el recorrido
        int iNum = 0;
        // An error thrown by rawQuery itself is outside the try and reaches the caller.
        Reabre();
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {do {iNum++;} while (cursor.moveToNext());}
            cursor.close();
            return iNum;
        } catch (Exception e) {plYabtnTrz = false; cursor.close(); return -1;}
    }

    /**
     * A non-cancelable notice. Closing it returns focus to the entry fields.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {dialog.cancel(); dialog.dismiss(); PonerFoco(); } });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With lYesNo the call blocks until Yes or No is pressed, and plResul holds the answer.
     * Otherwise it returns at once.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        // cTitu: TituloDecoracion. cMensaje: mensaje alerta. cMensaje2: motivo alerta. lYesNo: lYesNo=true botones YN, lYesNo=false botón aceptar
        try {
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false); customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje);
            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN); LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (!lYesNo) {lybtYN.setVisibility(View.GONE); lybtAcep.setVisibility(View.VISIBLE); }

            else {lybtYN.setVisibility(View.VISIBLE);lybtAcep.setVisibility(View.GONE);}

            Button dialogBtNo = customDialog.findViewById(R.id.btNo); dialogBtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {plResul = false; handler.sendMessage(handler.obtainMessage()); customDialog.dismiss(); } });

            Button dialogBtSi = customDialog.findViewById(R.id.btSi);  dialogBtSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {plResul = true; handler.sendMessage(handler.obtainMessage()); customDialog.dismiss(); } });

            Button dialogBt = customDialog.findViewById(R.id.btAceptar); dialogBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {customDialog.dismiss(); PonerFoco(); } });


            // Consuming every key keeps the key pad from answering or dismissing the dialog.
            dialogBtNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) { return true; } });

            dialogBtSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View arg0, int arg1, KeyEvent arg2) { return true; } });

            customDialog.show();

            // Espera la respuesta: el handler sale del bucle lanzando una excepcion
            if (lYesNo) {try {Looper.loop(); } catch (RuntimeException e1) {plYabtnTrz= false; customDialog.dismiss(); }} } catch (Exception e1) {plYabtnTrz= false; customDialog.dismiss(); } }

    /**
     * Blocks the calling thread in a nested Looper.loop. The handler throws on its one message to
     * break out, and the answer is read from plResul.
     */
    public boolean AvisoYN(String title, String message, Context context) {
        // set up messaging between this activity and the UI thread
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg){ throw new RuntimeException(); }

        });

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        // The result is stored before the message that unwinds the loop is posted.
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { plResul = true; handler.sendMessage(handler.obtainMessage()); } });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) {plResul = false; handler.sendMessage(handler.obtainMessage()); } });

        // Every key is swallowed, so back cannot close the dialog without an answer.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) { return true; } });

        alert.show();
        try {Looper.loop(); } catch (RuntimeException e1) {plYabtnTrz= false; }
        return plResul;
    }

    /**
     * A non-blocking notice with only an Accept button. When cMensaje2 is "LETRAGRANDE", the
     * message is shown at size 30 and the second line is left blank.
     */
    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {
        // cTitu: TituloDecoracion. cMensaje: mensaje alerta. cMensaje2: motivo alerta.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false); customDialog.setContentView(R.layout.dialogo_comun);

        if (cMensaje2.trim().equals("LETRAGRANDE")) {

            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje); tvMensa.setTextSize(30);
            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText("");
            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN); LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE); lybtAcep.setVisibility(View.VISIBLE); }

        else


        {TextView tvTitu = customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje);
            TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN); LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(View.GONE); lybtAcep.setVisibility(View.VISIBLE); }

        Button dialogBt = customDialog.findViewById(R.id.btAceptar); dialogBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {customDialog.dismiss(); PonerFoco(); } });

        customDialog.show(); }

    /*
     * Builds the condition dialog, filling its rows from the promotion or offer
     * tables and then showing it with an accept button.
     */
    public void AvisoCondicion(String cTitu, String cMensaje) {
        // A new dialog is built on every call and replaces the field. The accept handler therefore
        // dismisses whichever dialog was created last.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        // The title feature must be requested before setContentView; Android rejects
        // requestWindowFeature once content has been set.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the accept button is the only way out. That keeps the
        // re-enabling of the three buttons on a single path.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_explica);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        LinearLayout ly1 = (LinearLayout) customDialog.findViewById(R.id.Ly1);
        LinearLayout ly2 = (LinearLayout) customDialog.findViewById(R.id.Ly2);
        LinearLayout ly3 = (LinearLayout) customDialog.findViewById(R.id.Ly3);
        LinearLayout ly4 = (LinearLayout) customDialog.findViewById(R.id.Ly4);
        LinearLayout ly5 = (LinearLayout) customDialog.findViewById(R.id.Ly5);
        LinearLayout ly6 = (LinearLayout) customDialog.findViewById(R.id.Ly6);
        LinearLayout ly7 = (LinearLayout) customDialog.findViewById(R.id.Ly7);
        LinearLayout ly8 = (LinearLayout) customDialog.findViewById(R.id.Ly8);
        LinearLayout ly9 = (LinearLayout) customDialog.findViewById(R.id.Ly9);
        LinearLayout ly10 = (LinearLayout) customDialog.findViewById(R.id.Ly10);
        LinearLayout ly11 = (LinearLayout) customDialog.findViewById(R.id.Ly11);
        LinearLayout layout = (LinearLayout) customDialog.findViewById(R.id.Ly12);
        TextView tvMensa1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        TextView tvMensa3 = (TextView) customDialog.findViewById(R.id.tvMsj3);
        TextView tvMensa4 = (TextView) customDialog.findViewById(R.id.tvMsj4);
        TextView tvMensa5 = (TextView) customDialog.findViewById(R.id.tvMsj5);
        TextView tvMensa6 = (TextView) customDialog.findViewById(R.id.tvMsj6);
        TextView tvMensa7 = (TextView) customDialog.findViewById(R.id.tvMsj7);
        TextView tvMensa8 = (TextView) customDialog.findViewById(R.id.tvMsj8);
        TextView tvMensa9 = (TextView) customDialog.findViewById(R.id.tvMsj9);
        TextView tvMensa10 = (TextView) customDialog.findViewById(R.id.tvMsj10);
        TextView tvMensa11 = (TextView) customDialog.findViewById(R.id.tvMsj11);

        // The message is right-padded to 180 characters so every fixed slice below (0–30, 30–60,
        // 60–100, 100–140, 140–180) stays in range even for short or empty text. A 50-character
        // message yields a first line from characters 0–30, a second from 30–50, and blank trimmed
        // lines after that.
        String cMensaje1 = MdShared.RPAD(cMensaje, 180);
        ly1.setVisibility(View.VISIBLE);
        // The first 30 characters of the message always fill row 1, whichever branch fills the
        // remaining rows.
        tvMensa1.setText(cMensaje1.substring(0, 30).trim());
        //llenado de promociones a la unidad
        boolean lVisto = false;
        // The title is trimmed before an exact, case-sensitive comparison, so surrounding spaces
        // are tolerated but other spellings fall through to the fallback text. Both this branch
        // and the "(ATIPICO)" ones read db, so it must be open before this method is called.
        if (cTitu.trim().equals("(PROMOCION)") && piPreTip == 7) {
            String cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyTab});
            if (rdr2.moveToFirst()) {
                do {
                    // PrxTabProCan rows pair columns 2–11 with columns 12–21, one pair per dialog
                    // row from ly2 to ly11. A pair is shown only when both values are non-zero. If
                    // several rows match the key, a later row overwrites the text of the same
                    // dialog row, and a pair that is zero in the later row keeps the earlier text.
                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                        ly2.setVisibility(View.VISIBLE);
                        tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                    }
                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                        ly3.setVisibility(View.VISIBLE);
                        tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                    }
                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                        ly4.setVisibility(View.VISIBLE);
                        tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                    }
                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                        ly5.setVisibility(View.VISIBLE);
                        tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                    }
                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                        ly6.setVisibility(View.VISIBLE);
                        tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                    }
                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                        ly7.setVisibility(View.VISIBLE);
                        tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                    }
                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                        ly8.setVisibility(View.VISIBLE);
                        tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                    }
                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                        ly9.setVisibility(View.VISIBLE);
                        tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                    }
                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                        ly10.setVisibility(View.VISIBLE);
                        tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                    }
                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                        ly11.setVisibility(View.VISIBLE);
                        tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
            // The branch counts as handled even when the query returns no rows. In that case only
            // the first message line is shown, with no fallback text.
            lVisto = true;
        }
        //Rangos
        if (cTitu.trim().equals("(ATIPICO)")) {
            // piOfTip selects the source. With 7 it reads OfeTabProCan by pcKeyOTab, in the same
            // pair layout as the promotion branch. With 10 or 12 it reads tiered ranges from
            // OfertasTab.
            if (piOfTip == 7) {
                String cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                Cursor rdr2 = db.rawQuery(cQuery, new String[]{pcKeyOTab});
                if (rdr2.moveToFirst()) {
                    do {
                        if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) {
                            ly2.setVisibility(View.VISIBLE);
                            tvMensa2.setText("Vta." + fFormataVer(rdr2.getFloat(2), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(12), piDeciCan));
                        }
                        if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0) {
                            ly3.setVisibility(View.VISIBLE);
                            tvMensa3.setText("Vta." + fFormataVer(rdr2.getFloat(3), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(13), piDeciCan));
                        }
                        if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0) {
                            ly4.setVisibility(View.VISIBLE);
                            tvMensa4.setText("Vta." + fFormataVer(rdr2.getFloat(4), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(14), piDeciCan));
                        }
                        if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0) {
                            ly5.setVisibility(View.VISIBLE);
                            tvMensa5.setText("Vta." + fFormataVer(rdr2.getFloat(5), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(15), piDeciCan));
                        }
                        if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0) {
                            ly6.setVisibility(View.VISIBLE);
                            tvMensa6.setText("Vta." + fFormataVer(rdr2.getFloat(6), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(16), piDeciCan));
                        }
                        if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0) {
                            ly7.setVisibility(View.VISIBLE);
                            tvMensa7.setText("Vta." + fFormataVer(rdr2.getFloat(7), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(17), piDeciCan));
                        }
                        if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0) {
                            ly8.setVisibility(View.VISIBLE);
                            tvMensa8.setText("Vta." + fFormataVer(rdr2.getFloat(8), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(18), piDeciCan));
                        }
                        if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0) {
                            ly9.setVisibility(View.VISIBLE);
                            tvMensa9.setText("Vta." + fFormataVer(rdr2.getFloat(9), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(19), piDeciCan));
                        }
                        if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) {
                            ly10.setVisibility(View.VISIBLE);
                            tvMensa10.setText("Vta." + fFormataVer(rdr2.getFloat(10), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(20), piDeciCan));
                        }
                        if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) {
                            ly11.setVisibility(View.VISIBLE);
                            tvMensa11.setText("Vta." + fFormataVer(rdr2.getFloat(11), piDeciCan) + " Prom." + fFormataVer(rdr2.getFloat(21), piDeciCan));
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
                lVisto = true;
            } else if (piOfTip == 12 || piOfTip == 10) {
                // The tariff is zero-padded to three digits before it goes into the query; a
                // tariff of 5 becomes "005". oOferta must be set before this branch runs.
                String cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                Cursor rdr3 = db.rawQuery(cQuery, null);
                if (rdr3.moveToFirst()) {
                    do {

                        // Only rows whose column 22 trims to "1" produce any tier lines; other
                        // rows are read and skipped.
                        if (rdr3.getString(22).trim().equals("1")) {
                            if (rdr3.getInt(1) == 2) {
                            }//'No se usa
                            if (rdr3.getInt(1) == 1) {
                            }//'No se usa

                            // OfertasTab rows hold ten tiers. Columns 2 to 11 are the tier upper
                            // limits and columns 12 to 21 are the matching tier values, formatted
                            // with price decimals. Tier k shows its value from column 11+k, its
                            // upper limit from column 1+k, and its lower bound from column k plus
                            // one step. A tier is shown only when its value is non-zero.
                            if (rdr3.getFloat(12) != 0) {
                                ly2.setVisibility(View.VISIBLE);
                                String cVer = "Desde  1 Hasta";
                                // A tier is open-ended ("final") when the next tier's value is
                                // zero. A stored upper limit is then not shown, because no further
                                // tier follows it.
                                if (rdr3.getFloat(13) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(2), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(12), piDeciPre) + ")";
                                tvMensa2.setText(cVer);
                            }
                            if (rdr3.getFloat(13) != 0) {
                                ly3.setVisibility(View.VISIBLE);
                                // Each tier after the first starts one step above the previous
                                // tier's upper limit. The step is one unit in the last quantity
                                // decimal, so adjacent ranges never share a boundary. With
                                // piDeciCan 2 and a previous limit of 10, this reads "Desde
                                // 10.01"; with piDeciCan 0 it reads 11. Decimals outside 0 to 5
                                // leave the step at 0, so the start equals the previous limit.
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(2) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(14) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(3), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(13), piDeciPre) + ")";
                                tvMensa3.setText(cVer);
                            }
                            if (rdr3.getFloat(14) != 0) {
                                ly4.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(3) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(15) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(4), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(14), piDeciPre) + ")";
                                tvMensa4.setText(cVer);
                            }
                            if (rdr3.getFloat(15) != 0) {
                                ly5.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(4) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(16) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(5), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(15), piDeciPre) + ")";
                                tvMensa5.setText(cVer);
                            }
                            if (rdr3.getFloat(16) != 0) {
                                ly6.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(5) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(17) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(6), piDeciCan);
                                cVer = cVer + " " + fFormataVer(rdr3.getFloat(16), piDeciPre);
                                tvMensa6.setText(cVer);
                            }
                            if (rdr3.getFloat(17) != 0) {
                                ly7.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(6) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(18) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(7), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(17), piDeciPre) + ")";
                                tvMensa7.setText(cVer);
                            }
                            if (rdr3.getFloat(18) != 0) {
                                ly8.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(7) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(19) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(8), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(18), piDeciPre) + ")";
                                tvMensa8.setText(cVer);
                            }
                            if (rdr3.getFloat(19) != 0) {
                                ly9.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(8) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(20) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(9), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(19), piDeciPre) + ")";
                                tvMensa9.setText(cVer);
                            }
                            if (rdr3.getFloat(20) != 0) {
                                ly10.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(9) + dSuma, piDeciCan) + " Hasta";
                                if (rdr3.getFloat(21) == 0)
                                    cVer = cVer + " final";
                                else
                                    cVer = cVer + fFormataVer(rdr3.getFloat(10), piDeciCan);
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(20), piDeciPre) + ")";
                                tvMensa10.setText(cVer);
                            }
                            if (rdr3.getFloat(21) != 0) {
                                ly11.setVisibility(View.VISIBLE);
                                float dSuma = 0;
                                if (piDeciCan == 0)
                                    dSuma = 1;
                                if (piDeciCan == 1)
                                    dSuma = (float) 0.1;
                                if (piDeciCan == 2)
                                    dSuma = (float) 0.01;
                                if (piDeciCan == 3)
                                    dSuma = (float) 0.001;
                                if (piDeciCan == 4)
                                    dSuma = (float) 0.0001;
                                if (piDeciCan == 5)
                                    dSuma = (float) 0.00001;
                                String cVer = "Desde" + fFormataVer(rdr3.getFloat(10) + dSuma, piDeciCan) + " Hasta";
                                // The tenth tier has no following value column, so it is always
                                // open-ended.
                                cVer = cVer + " final";
                                cVer = cVer + " (" + fFormataVer(rdr3.getFloat(21), piDeciPre) + ")";
                                tvMensa11.setText(cVer);
                            }
                        }
                    } while (rdr3.moveToNext());
                }
                rdr3.close();
                lVisto = true;
            }
        }

        // This fallback runs when no table branch matched: a title other than the two handled
        // ones, a "(PROMOCION)" title with piPreTip other than 7, or an "(ATIPICO)" title with
        // piOfTip other than 7, 10 or 12. It spreads the rest of the padded message over rows 2 to
        // 5 and blanks the texts of rows 6 to 11.
        if (!lVisto) {
            ly2.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.VISIBLE);
            ly4.setVisibility(View.VISIBLE);
            ly5.setVisibility(View.VISIBLE);
            tvMensa2.setText(cMensaje1.substring(30, 60).trim());
            tvMensa3.setText(cMensaje1.substring(60, 100).trim());
            tvMensa4.setText(cMensaje1.substring(100, 140).trim());
            tvMensa5.setText(cMensaje1.substring(140, 180).trim());
            tvMensa6.setText("");
            tvMensa7.setText("");
            tvMensa8.setText("");
            tvMensa9.setText("");
            tvMensa10.setText("");
            tvMensa11.setText("");
        }
        LinearLayout lyBot = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        lyBot.setVisibility(View.VISIBLE);
        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three buttons must already be bound when accept is pressed; a null field
                // here throws and leaves the dialog open. They are enabled before the dialog is
                // dismissed and focus is handed back with PonerFoco.
                btnCoe.setEnabled(true);
                btnOfe.setEnabled(true);
                btnPrE.setEnabled(true);
                customDialog.dismiss();
                PonerFoco();
            }
        });
        customDialog.show();
    }

    /*
     * Dialog fragment that lets the user pick how a promotion applies to an article line: internal,
     * external, external by amount or external by percentage. The chosen option ends up in pcOpci, and
     * the external reference and its percentage in pcPreERefe and pdPreEPorc.
     */
    /**
     * Builds and shows the promotion option dialog. When plConsciente is true it uses a layout
     * with a clickable promotion list, otherwise one with a reference spinner. All exits (Accept
     * or Salir) dismiss the dialog and continue in PromocionII.
     */
    public void DialogoOpcion(String cTitu, String cMensaje) {
    	dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
    	if (!(dialogoOpcionProm == null)) {dialogoOpcionProm.dismiss();}
    	
    	dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
    	dialogoOpcionProm.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogoOpcionProm.setCancelable(false);
    	if(plConsciente){
        	dialogoOpcionProm.setContentView(R.layout.dialogo_opcion_prom);
        	lvPromociones = (ListView) dialogoOpcionProm.findViewById(R.id.lvPromociones);
        	lvPromociones.setVisibility(View.GONE);
            svPromo = (ScrollView) dialogoOpcionProm.findViewById(R.id.svPromo);
            svPromo.setVisibility(View.GONE);
            btnAceptar = (Button) dialogoOpcionProm.findViewById(R.id.btnaceptar);
            btnAceptar.setVisibility(View.GONE);

            lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The first click only highlights the row. Later clicks restore the previous
                    // row to the normal colour before highlighting the new one, so one row at most
                    // looks selected.
                    if (piSeleccionado == -1) {
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        vAnterior = view;
                    } else{
                        vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                        vAnterior = view;
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    }
                    piSeleccionado = pos;
                    // Accept appears only once a row is picked.
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            });
        }else {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion);
            spReferen = (Spinner) dialogoOpcionProm.findViewById(R.id.spRefe);
            spReferen.setVisibility(View.GONE);
        }
        TextView tvTitu = (TextView) dialogoOpcionProm.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        rdgGrupo = (RadioGroup) dialogoOpcionProm.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {


            }

        });

        // The four options are set up only when the trimmed title is "PROMOCION".
        if (cTitu.trim().equals("PROMOCION")) {
            rb1 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb1);
            rb2 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb2);
            rb3 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb3);
            rb4 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb4);

            rb1.setText("Promocion interna");
            rb2.setText("Promocion externa");
            rb3.setText("Promocion externa importe");
            rb4.setText("Promocion externa porcentaje");


            // Internal promotion needs the F10 internal flag and the fourth character of pcUsuFUN
            // set to "1". The fifth character is read below for external, so pcUsuFUN must be at
            // least 5 characters long or substring throws.
            if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1")) {
                rb1.setChecked(true);
                if (!(btnAceptar == null))
                    btnAceptar.setVisibility(View.VISIBLE);
            } else rb1.setEnabled(false);
            // All three external options are disabled unless the promotion, the F10 external flag
            // and the user's fifth flag character are all "1".
            if (!(pcPromExt.trim().equals("1")) || !(pcF10PromExt.trim().equals("1")) || !(pcUsuFUN.substring(4, 5).trim().equals("1"))) {
                rb2.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }

            // A default of "1" pre-selects external, but only if external is allowed.
            if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                if (plConsciente) {
                    // cargaLvRefe returning false means there is no row to pick, so the state
                    // becomes -2 and Accept is shown at once. Otherwise Accept stays hidden until
                    // a row is clicked.
                    if(!cargaLvRefe(lvPromociones)){
                        piSeleccionado = -2;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.VISIBLE);
                    }else{
                        piSeleccionado = -1;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else cargaSpRefe(spReferen);
            } else if (rb1.isEnabled()) {
                rb1.setChecked(true);
            } else {
                if (rb2.isEnabled()) rb2.setChecked(true);
                if (plConsciente) {
                    if(!cargaLvRefe(lvPromociones)){
                        piSeleccionado = -2;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.VISIBLE);
                    }else{
                        piSeleccionado = -1;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else cargaSpRefe(spReferen);
            }

            // With plPepsico and a non-empty provider note, internal is turned off and external is
            // forced.
            if (plPepsico && !pcProvNota.trim().equals("")) {
                rb1.setEnabled(false);
                rb2.setChecked(true);
            }

            // Under licence "DSM", only the plain external option is left among the external ones.
            if (pcShLicencia.trim().equals("DSM")) {
                rb3.setEnabled(false);
                rb4.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }

            // Disabled options are greyed so they read as unavailable.
            if (!rb1.isEnabled())
                rb1.setTextColor(getResources().getColor(R.color.gray));
            if (!rb2.isEnabled())
                rb2.setTextColor(getResources().getColor(R.color.gray));
            if (!rb3.isEnabled())
                rb3.setTextColor(getResources().getColor(R.color.gray));
            if (!rb4.isEnabled())
                rb4.setTextColor(getResources().getColor(R.color.gray));
        }

        // The trimmed article flag string must have at least 3 characters. A "0" in the second
        // position hides every external option, and a "0" in the third hides internal and switches
        // to external.
        if (oArticulo.getcVarios().trim().substring(1, 2).equals("0")) {
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }

        if (oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
            rb1.setVisibility(View.GONE);
            rb2.setChecked(true);
        }

        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Internal needs no list row, so the selection is reset and Accept is shown
                // directly.
                if ((isChecked)) {
                    if (plConsciente) {
                    	piSeleccionado = -1;
                        svPromo.setVisibility(View.GONE);
                        lvPromociones.setVisibility(View.GONE);
                        btnAceptar.setVisibility(View.VISIBLE);
                    } else spReferen.setVisibility(View.GONE);
                }
            }
        });

        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each external option reloads the list and resets the selection, so a row picked
                // under another option is never reused.
                if ((isChecked)) {
                    if (plConsciente) {
                    	if (cargaLvRefe(lvPromociones)) {
                    		piSeleccionado = -1;
                    		btnAceptar.setVisibility(View.GONE);
                    	} else {
                    		piSeleccionado = -2;
                    		btnAceptar.setVisibility(View.VISIBLE);
                    	}
                    } else cargaSpRefe(spReferen);
                }
            }
        });

        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ((isChecked)) {
                    if (plConsciente) {
                    	if (cargaLvRefe(lvPromociones)) {
                    		piSeleccionado = -1;
                    		btnAceptar.setVisibility(View.GONE);
                    	} else {
                    		piSeleccionado = -2;
                    		btnAceptar.setVisibility(View.VISIBLE);
                    	}
                    } else cargaSpRefe(spReferen);
                }
            }
        });

        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ((isChecked)) {
                    if (plConsciente) {
                    	if (cargaLvRefe(lvPromociones)) {
                    		piSeleccionado = -1;
                    		btnAceptar.setVisibility(View.GONE);                    		
                    	} else {
                    		piSeleccionado = -2;
                    		btnAceptar.setVisibility(View.VISIBLE);
                    	}
                    } else cargaSpRefe(spReferen);
                }
            }
        });

        LinearLayout lybtAcep = (LinearLayout) dialogoOpcionProm.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);
        if (plConsciente) {
	        btnAceptar.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
                    // pcOpci codes: "0" none, "1" internal, "2" external, "3" external amount, "4"
                    // external percentage. Only an option that is both checked and enabled counts.
                    pcOpci = "0";
                    if (rb1.isChecked() && rb1.isEnabled()) {
	        			pcOpci = "1";
	        			pcPreERefe = "";
	        			pdPreEPorc = 0;
	        			dialogoOpcionProm.dismiss();
	        			PromocionII();
	        		} else {
	        			// External options need a chosen row, except in state -2 where the list
	        			// had nothing to offer.
	        			if (!(piSeleccionado == -1)) {
	        				if (rb2.isChecked() && rb2.isEnabled()) {
			        			pcOpci = "2";
			                    // The reference is looked up only when oComboRefe is set.
			                    // Otherwise the reference is cleared and the percentage set to 0.
			                    if (!(oComboRefe == null)) {
			                    	// The adapter code must be numeric, or Integer.parseInt throws
			                    	// NumberFormatException.
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
	        				}
	        				if (rb3.isChecked() && rb3.isEnabled()) {
			        			pcOpci = "3";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		    	        		}
	        				}
	        				if (rb4.isChecked() && rb4.isEnabled()) {
			        			pcOpci = "4";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
		        			}
	        				dialogoOpcionProm.dismiss();
	        				PromocionII();
	        			}else DialogoAviso("AVISO", "Debe de seleccionar primero que promoci\u00ef\u00bf\u00bdn externa se va a aplicar", "", false);
	        		}
	        	}
	        });
        } else {
	        Button btAcep = (Button) dialogoOpcionProm.findViewById(R.id.btAceptar);
	        btAcep.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        			pcOpci = "0";
	        			
			            // These checks are independent ifs, not else-ifs, so if more than one
			            // option were checked and enabled, the last one would decide pcOpci.
			            if (rb1.isChecked() && rb1.isEnabled()) {
			        			pcOpci = "1";
			        			pcPreERefe = "";
			        			pdPreEPorc = 0;
			                }
			            if (rb2.isChecked() && rb2.isEnabled()) {
			        			pcOpci = "2";
			                    if (!(oComboRefe == null)) {
			                    	// Here the reference comes from the spinner's current
			                    	// position. No separate row selection is checked.
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
			                }
	        			if (rb3.isChecked() && rb3.isEnabled()) {
			        			pcOpci = "3";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		    	        		}
	        				}
	        			if (rb4.isChecked() && rb4.isEnabled()) {
			        			pcOpci = "4";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
			                }
		        			dialogoOpcionProm.dismiss();
	        				PromocionII();
	        	}
	        });
        }
        Button btSalir = (Button) dialogoOpcionProm.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving still runs PromocionII, but with pcOpci "0" (no promotion).
                pcOpci = "0";
                dialogoOpcionProm.dismiss();
                PromocionII();
            }
        });

        dialogoOpcionProm.show();

        // Focus is requested after show() so it lands on the first enabled option.
        if (rb1.isEnabled())
            rb1.requestFocus();
    	else if (rb2.isEnabled())
            rb2.requestFocus();
    	else if (rb3.isEnabled())
            rb3.requestFocus();
    	else if (rb4.isEnabled())
            rb4.requestFocus();

    }    

    public void AvisoReserva(final String cTitu, String cMensaje, String cMensaje2, boolean lYesNo  ) {

        try {

            // El handler lanza una excepción para salir del bucle modal
            if (lYesNo) {
                // A no-arg Handler binds to the calling thread's Looper. Handling any message
                // throws, which unwinds the nested Looper.loop() below into its catch. Only the
                // SI/NO mode creates it, and btNo/btSi rely on it.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message mesg) {
                        throw new RuntimeException();
                    }
                };
            }

            AlertDialog.Builder dialogo1 = new AlertDialog.Builder( this.getActivity() );

            dialogReserva = new Dialog( this.getActivity(), R.style.Theme_Dialog_Translucent );
            dialogReserva.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Not cancelable, so the back key cannot end the modal wait without an answer.
            dialogReserva.setCancelable( false);
            dialogReserva.setContentView( R.layout.dialogo_comun );

            TextView tvTitu = (TextView) dialogReserva.findViewById( R.id.tvTitulo );
            tvTitu.setText( cTitu );

            TextView tvMensa = (TextView) dialogReserva.findViewById( R.id.tvMsj1 );
            tvMensa.setText( cMensaje );

            TextView tvMensa2 = (TextView) dialogReserva.findViewById(R.id.tvMsj2 );
            tvMensa2.setText( cMensaje2 );


            LinearLayout lybtYN = (LinearLayout) dialogReserva.findViewById( R.id.lyBtYN );
            LinearLayout lybtAcep = (LinearLayout) dialogReserva.findViewById( R.id.lyBtAcep );

            tvMensa.setText( cMensaje );
            if( !lYesNo ){
                lybtYN.setVisibility( View.GONE );
                lybtAcep.setVisibility( View.VISIBLE );
            } else{
                lybtYN.setVisibility( View.VISIBLE );
                lybtAcep.setVisibility( View.GONE );
            }

            Button btNo = (Button) dialogReserva.findViewById( R.id.btNo );
            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The title decides which flag the answer sets: "Provisiones" sets
                    // plSiProvision, and any other title sets plSiReserva.
                    if( cTitu.trim( ).equals( "Provisiones" ) )
                       plSiProvision = false;
                    else
                       plSiReserva = false;
                    // The message is handled only after this click returns, so the dismiss below
                    // still runs before the loop is broken.
                    handler.sendMessage(handler.obtainMessage());

                    dialogReserva.dismiss();
                }
            });


            Button btSi = (Button) dialogReserva.findViewById( R.id.btSi );
            btSi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if( cTitu.trim( ).equals( "Provisiones" ) )
                       plSiProvision = true;
                    else
                       plSiReserva = true;
                    handler.sendMessage(handler.obtainMessage());

                    dialogReserva.dismiss();
                }
            });

            Button btAceptar = (Button) dialogReserva.findViewById( R.id.btAceptar );
            btAceptar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialogReserva.dismiss();
                    PonerFoco( );
                }
            });

            // Bloqueo los otros botones no validos.
            btNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v,int keyCode, android.view.KeyEvent event) {
                    // Returning true consumes every key event, so SI/NO can only be chosen by
                    // touch.
                    return true;
                }
            });

            btSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v,int keyCode, android.view.KeyEvent event) {
                    return true;
                }
            });

            dialogReserva.show( );

            // Espera modal hasta que se pulse SI o NO
            if ( lYesNo ) {
                try {
                    // The nested loop keeps dispatching events on this thread and returns only
                    // through the handler's exception. The caller then reads flags that already
                    // hold the user's answer.
                    Looper.loop();
                } catch (RuntimeException e2) {
                    // Normal exit after SI or NO. Dismissing a second time is harmless.
                    plYabtnTrz = false;
                    dialogReserva.dismiss( );
                }
            }
        }catch(Exception e) {
           plYabtnTrz = false;
           dialogReserva.dismiss( );
        }
    }

    /**
     * Blocks until SI or NO is pressed, then returns plSiProvision. If setup throws, the flag
     * keeps and returns its previous value.
     */
    public boolean AvisoProvision(final String cTitu, String cMensaje, String cMensaje2, boolean lYesNo  ) {

        try {

            // El handler lanza una excepción para salir del bucle modal
            if (lYesNo) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message mesg) {
                        throw new RuntimeException();
                    }
                };
            }

           AlertDialog.Builder dialogo1 = new AlertDialog.Builder( this.getActivity() );
           dialogo1.setTitle( cTitu );
           dialogo1.setMessage( cMensaje +"\n" + cMensaje2 );
           // Without this, dismissing outside the buttons would never post the message that ends
           // the loop.
           dialogo1.setCancelable( false );

           dialogo1.setPositiveButton( "SI", new DialogInterface.OnClickListener() {
               public void onClick( DialogInterface dialogo1, int id ) {
                   plSiProvision = true;
                   handler.sendMessage(handler.obtainMessage());
               }
           });

           dialogo1.setNegativeButton( "NO", new DialogInterface.OnClickListener() {
               public void onClick( DialogInterface dialogo1, int id ) {
                   plSiProvision = false;
                   handler.sendMessage(handler.obtainMessage());
               }
           });

           AlertDialog alertDialog = dialogo1.create( );
           alertDialog.show( );

           // Espera modal hasta que se pulse SI o NO
           try{
              Looper.loop();
           }catch(RuntimeException e2) {
              ;
           }

        }catch(Exception e) {
           plYabtnTrz = false;
        }

        return plSiProvision;
   }

	
	/*
	 * Dialog for one article line. It declares onSubmitListener to hand back a PedidosLin and
	 * implements the submit listeners of the TRZ, text, EAN and preview dialogs.
	 */
	/**
	 * Validates the line fields and returns "0" when everything passes, or a code naming the
	 * failed field or rule ("9" quantity, "10" price, "11" discount, "12" stock, and so on). The
	 * format checks up to the discount field are not gated on each other, so if several fields are
	 * malformed the last one checked wins. After that, most checks run only while the code is
	 * still "0", so the first failure is kept. Any exception shows a toast, resets plYabtnTrz and
	 * returns whatever code was set so far, which may still be "0".
	 */
	private String CampoMal() {
		String cCampoMal = "0";
		int iUnd = 0;
		float ldPeso,ldCan = 0,ldPrec = 0,ldDto = 0,ldExi,ldExiTotal;
		float dCanProvision;
		boolean lNegativa = false;
		
		try {
			if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0))
				cCampoMal = "4";
			if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0))
				cCampoMal = "5";
			if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0))
				cCampoMal = "6";
			if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0))
				cCampoMal = "7";
			if (plPeso) {
				if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) 
					cCampoMal = "3";
			} else if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
				cCampoMal = "3";
			if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
				cCampoMal = "9";
			if (!MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
				cCampoMal = "10";
			if (!MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))
				cCampoMal = "11";
			
			if (cCampoMal.equals("0") && plPeso) {
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) 
						iUnd = StringToInteger(etUnd.getText().toString().trim());
					// cVar2 must be at least 42 characters long; a shorter value throws, and the
					// catch below turns that into a toast.
					if (iUnd == 0 && oGeneral.getcVar2().substring(41, 42).equals("1")) {
						// Tiene que coger las Unidades
						if (pcDocDoc.trim().equals("Pedido")) 
							cCampoMal = "13U";
						else if (oArticulo.getPesAprox() != 0) 
							cCampoMal = "13U";
					}
				}
				if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getTol() != 0) {
					ldPeso = fxDiCan();
					if (oArticulo.getPesAprox() != 0 && iUnd != 0 && ldPeso != 0) {
						// Example: 4 units of 2.5 approximate weight give 10; with Tol 5 the
						// margin is 0.5, so the accepted weight runs from 9.5 to 10.5.
						float ldPesoPrin = iUnd * oArticulo.getPesAprox();
						float ldPesoTotMax = ldPesoPrin
								+ MdShared.Redondea((oArticulo.getTol()*ldPesoPrin)/100,2);
						float ldPesoTotMin = ldPesoPrin
								- MdShared.Redondea((oArticulo.getTol()*ldPesoPrin)/100,2);
						// Tiene Peso
						if (ldPeso > ldPesoTotMax
								|| ldPeso < ldPesoTotMin) {
							AvisoYN("Cantidad fuera de tolerancia.Max."
									+ fFormataVer(ldPesoTotMax, 2),
									"(Min." + fFormataVer(ldPesoTotMin, 2)
									+ ")         \u00ef\u00bf\u00bdDesea continuar?", getActivity());
							// The result depends on plResul as it stands once AvisoYN returns; a
							// "yes" clears the tolerance error.
							if (plResul)
								cCampoMal = "0";
							else
								cCampoMal = "13";
						}
					}
				}
			}
			if (cCampoMal.equals("0")) {
				if (plPeso) {
					ldCan = fxDiCan();
					if (ldCan < -999999.99 || ldCan > 999999.99)
						cCampoMal = "9";
					if (ldCan == 0 && !pcDocDoc.trim().equals("Pedido"))
						cCampoMal = "9A";
				} else if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					ldCan = StringTofloat(etCan.getText().toString().trim());
					if (ldCan < -999999.99 || ldCan > 999999.99) cCampoMal = "9";
					if (ldCan == 0) cCampoMal = "9A";
					if (plPedImp && ldCan > pdCanMAX) {
						if (pdCanAntes == 0)
							cCampoMal = "9C";
						else
							cCampoMal = "9B";
					}
				} else cCampoMal = "9";
			}
			// This price check is not gated on earlier results, so a bad price replaces any
			// earlier code with "10".
			if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) {
				ldPrec = StringTofloat(etPrec.getText().toString());
				if (ldPrec < 0 || ldPrec > 999999.99) cCampoMal = "10";
				if (cCampoMal.equals("0"))
					if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE)
						if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) // Es una OFERTA
							if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) // Tiene un precio pactado
								if (!plSiProvision && piProm == 0)
									if (ldPrec == 0 && BuscaTarifa() != 0f)
										if (!btnPrecio.getText().equals("Fianza")) 
											if (!FrmStart.cshLicencia.equals("EMI")) 
												cCampoMal = "10A";				
				if (cCampoMal.equals("0"))
					if ((pcTipoDocu.trim().equals("D") && ldCan >= 0) || (pcTipoDocu.trim().equals("V") && ldCan < 0)) {
						if (pcUsuVAR.substring(32, 33).trim().equals("1") && pcTarSegunCaja.equals("0")) {
							if (ldPrec > MdShared.Redondea(BuscaTarifa(), piDeciPre)) 
								if (!FrmStart.cshLicencia.equals("CO5")) 
									cCampoMal = "10B";
						}
					}				
			} else cCampoMal = "10";
			if (cCampoMal.equals("0")) {
				if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
					ldDto = StringTofloat(etDto.getText().toString());
					 // Percentage discounts must stay within ±100; amount discounts within
					 // ±9999.99.
					 if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
						if (ldDto < -100 || ldDto > 100) cCampoMal = "11";
					} else {
						if (ldDto < -9999.99 || ldDto > 9999.99) cCampoMal = "11";
					}
				}
			}
			if (cCampoMal.equals("0"))
				if (btnDto.getText().equals("Dto(I)"))
					if (ldDto > ldPrec) {
					Aviso("Descuento mayor que precio");
					cCampoMal = "11";
				}
			// Control Precio Articulo
			if (cCampoMal.equals("0") && oArtiDat != null) {
				if (oArtiDat.getdPreC() != 0) {
					float ldPreCalculado = ldPrec; // Lo que ha puesto en el doc.
					// Example: price 10 with a 15% discount gives 8.5; a header DtoQto of 10 then
					// adds 0.85, giving 9.35, before rounding to piDeciPre.
					if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
						ldPreCalculado = MdShared.bResta(ldPrec,
								MdShared.bMultiplica(ldPrec, MdShared.bDivision(ldDto, 100)));
					} else if (btnDto.getText().equals("Dto(I)")) {
						ldPreCalculado = MdShared.bResta(ldPrec, ldDto); // Dto importe
					}
					
					if (oGeneral.getDtoMenVta().trim().equals("1"))
						if (oPedidosCab.getDtoQto() != 0)
							ldPreCalculado = MdShared.bSuma(ldPreCalculado,
									MdShared.bMultiplica(ldPreCalculado, MdShared.bDivision(oPedidosCab.getDtoQto(), 100)));
					ldPreCalculado = MdShared.Redondea(ldPreCalculado, piDeciPre);
					if (ldPreCalculado < oArtiDat.getdPreC()) {
						if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE)
							if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) // Es una OFERTA
								if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) // Tiene un precio pactado
									if (piProm == 0 && !plSiProvision && !plSiReserva) {
										// Character 28 of cVar2 chooses how a price below getdPreC
										// is reported: "3" gives "10C", "2" gives "10D", and any
										// other value lets it pass.
										if (oGeneral.getcVar2().substring(28, 29).equals("3"))
											cCampoMal = "10C";
										if (oGeneral.getcVar2().substring(28, 29).equals("2"))
											cCampoMal = "10D";
									}
					}
					// The fixed-price rules below are skipped for return lines when character 32
					// of pcUsuVAR is "1". They are also skipped while promotions are shown as
					// active or character 1 of pcGesCAM is "1". The quantity is parsed again from
					// etCan here instead of using ldCan.
					if (((!(StringTofloat(etCan.getText().toString()) < 0) ||
						!pcTipoDocu.trim().equals("V")) &&
						(!(StringTofloat(etCan.getText().toString()) > 0) ||
						!pcTipoDocu.trim().equals("D")) ||
						!pcUsuVAR.substring(32,33).trim().equals("1")) &&
						(!btnProm.getText().toString().equalsIgnoreCase("(X) Promociones") &&
							!pcGesCAM.substring(1,2).trim().equals("1"))) {
						
						// NO PUEDE MODIFICAR EL PRECIO -->SOLO Promociones-->PRECIOS DE OFERTA
						if (!pcOfCla.equalsIgnoreCase(""))
							if (pcCECla.equalsIgnoreCase("")) 
								if (piOfTip != 1 && piOfTip != 6)
									if (piOfApl == 1)
										if (!etPrec.getText().toString().equalsIgnoreCase(
											fFormataVer(BuscaTarifa(),piDeciPre)))
											cCampoMal = "10C";
						// CONDICIÓN ESPECIAL-->TIPOS 3-4 APLICALCIÓN 1-->NO se puede cambiar el precio
						if (!pcCECla.equalsIgnoreCase("")) {
							if (piCETip == 3 || piCETip == 4) {
								if (piCEApl == 1) {
									if (piCETip == 3) {
										if (!etPrec.getText().toString().equalsIgnoreCase(
												fFormataVer(pdCEVal,piDeciPre)))
											cCampoMal = "10C";
									} else {
										if (!etPrec.getText().toString().equalsIgnoreCase(
												fFormataVer(pdCoePreRES,piDeciPre)))
												cCampoMal = "10C";
									}
								}
							} else {
								if (!etPrec.getText().toString().equalsIgnoreCase(
									fFormataVer(pdCoePreRES,piDeciPre)))
									cCampoMal = "10C";
							}
						}
							
						// Ni ofertas, ni cesta,ni provisión,ni COE
						if (pcCECla.equalsIgnoreCase(""))
							if (pcOfCla.equalsIgnoreCase(""))
								if (!plSiProvision) {
									// With no special condition, no offer and no provision, the
									// price must equal the tariff. This applies only while
									// pcTarSegunCaja is "0".
									if (!etPrec.getText().toString().equalsIgnoreCase(
										fFormataVer(BuscaTarifa(), piDeciPre)))
										if (pcTarSegunCaja.equals("0")) cCampoMal="10C";
								
									}
					}
				}
			}
				if (cCampoMal.trim().equals("0")) {
					if (piProm != 0 ) {
						if (piProm == 2 && ldCan == 0)
							cCampoMal = "30";
						if (piProm == 3 && ldDto == 0)
							cCampoMal = "31";
						if (piProm == 4 && ldDto == 0)
							cCampoMal = "32";
						}
				}
				// An empty cVarios defaults to a value starting with "1", so such articles are
				// stock-controlled.
				String cVariosArt = oArticulo.getcVarios();
				if (cVariosArt.trim().equals(""))
					cVariosArt = "10000000000000000000";
	
				// Under control mode "3" the stock check runs even after an earlier failure, and
				// it can replace that code with "12".
				if (cCampoMal.equals("0") || pcUsuExiControl.substring(0, 1).trim().equals("3")) {
					// Control Stocks
					if (cVariosArt.substring(0, 1).trim().equals("1") && !pcDocDoc.trim().equals("Pedido")) {
						if (oPedidosCab.getTipoDoc().trim().equals("V") && ldCan > 0) {
							if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
								// Existencias según Hoja de Ruta
								ldExi = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, 
										oPedidosCab.getDocDoc(),
										oPedidosCab.getTipoDoc(),
										this.pcShPedido,
										pcHoja, 
										oArticulo.getCodigo(), 
										oArticulo.getPrese());
							} else {
								ldExi = ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese());
							}
							ldExiTotal = ldExi;
							// When the line is already saved, its earlier quantity counts as
							// available again. Example: stock 3, previous 5, new 7 leaves 1, which
							// passes.
							if (plYaGrabada) ldExiTotal = ldExiTotal + pdCanAntes;
							if (ldExiTotal - ldCan < 0) {
								// The stock shortage is ignored only when plEnvase and plDeposito
								// are both true and the licence is "HIE".
								if (!plEnvase || !plDeposito || !pcShLicencia.trim().equals("HIE")) {
									// Mode "3" blocks the line, mode "2" asks the user, and any
									// other mode lets it through.
									if (pcUsuExiControl.substring(0, 1).trim().equals("3"))
										cCampoMal = "12"; // No puede continuar
									else if (pcUsuExiControl.substring(0, 1).trim().equals("2")) {
										DialogoAviso("Control Existencias", 
												"Existencias insuficientes",
												"\u00ef\u00bf\u00bdDesea continuar?", true);
										if (!plResul)
											cCampoMal = "12";
									}
								}
							}
						}
					}
				}
				if (cCampoMal.equals("0")) {
					if (pcTipoDocu.trim().equals("D")) {
						if (ldCan < 0)
							cCampoMal = "14";
					}
				}
				/*
				 * TIPO FACTURA NEGATIVA
				 */
				if (cCampoMal.equals("0")) {
					if (ldCan < 0) {
						if (!pcTipoDocu.trim().equals("D")) {
							if (!pcUsuFUN.substring(1, 2).equals("1"))
								cCampoMal = "15";
						}
					}
				}
				if (cCampoMal.equals("0")) {
					// lNegativa marks a line that runs against the document type; the traceability
					// check below uses it.
					if ((ldCan < 0 && !pcTipoDocu.trim().equals("D"))
							|| (ldCan > 0 && pcTipoDocu.trim().equals("D"))) {
						lNegativa = true;
						if (pcUsuVAR.substring(0, 1).trim().equals("1") && pcNoVendido.trim().equals("1")) 
							cCampoMal = "16";
					}
				}
				
				/**
				 * Minimo de Venta
				 */
				if (cCampoMal.equals("0") && oArticulo.getMinVta() != 0) {
					if (pcTipoDocu.trim().equals("V") && ldCan > 0
						&& ldCan < oArticulo.getMinVta()) {
						if (!oAgente.getPriDoc().equals("0") || !oAgente.getPED().substring(0, 1).equals("1")
								|| !oAgente.getFAC().substring(0, 1).equals("1") || pcDocDoc.trim().equals("Pedido"))
							cCampoMal = "17";
					}
				}
				// Miro si lleva Provision
				if (plSiProvision && !pcProvision.trim().equals("")) {
					// Field 7 of the tab-separated provision holds the quantity left. When
					// editing, ldCan is replaced by the stored line quantity, which is added back
					// before the comparison.
					dCanProvision= StringTofloat(pcProvision.split("\t")[6].trim());
					if (pcModi.trim().equals("1"))  {
						ldCan=oPedidosLin.getCan();
						dCanProvision=dCanProvision + ldCan;
					}
					float dCanP = fxDiCan();
					if (dCanP > dCanProvision) cCampoMal = "17P";
				}
				// No se puede mezclar Lineas de producto con provisiones en un pedidos
				if (cCampoMal.trim().equals("0") && oPedidosCab.getDocDoc().trim().equals("Pedido")) {
					// An order may hold lines with a provision or lines without one, never both.
					// The first query covers lines without a provision and the second covers lines
					// with one.
					String cQ = "SELECT fcProvision FROM PedidosLin "+
							"WHERE PedidosLin.fcPed = '"+this.pcShPedido+"' AND "+
							"PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",this.piShEjercicio)+"  AND "+
							"PedidosLin.fcSer = '"+this.pcShSerie+"' AND "+
							"PedidosLin.fiCen = "+ String.format(Locale.getDefault(),"%d",this.piShCentro) +"  AND "+
							"PedidosLin.fiTer = "+ StringToInteger(this.pcShEmisor)+"  AND "+
							"PedidosLin.fdNum = "+String.format(Locale.getDefault(), "%f",this.pdShNumero).replace(",",".")+"  AND "+
							"PedidosLin.fcProvision = '' "+
							"ORDER BY PedidosLin.fiLinea ";
					Integer iExcN = ExecuteScalar(cQ);
					cQ = "SELECT fcProvision FROM PedidosLin "+
							"WHERE PedidosLin.fcPed = '"+this.pcShPedido+"' AND "+
							"PedidosLin.fiEje = "+ String.format(Locale.getDefault(),"%04d",this.piShEjercicio)+"  AND "+
							"PedidosLin.fcSer = '"+this.pcShSerie+"' AND "+
							"PedidosLin.fiCen = "+ String.format(Locale.getDefault(),"%d",this.piShCentro) +"  AND "+
							"PedidosLin.fiTer = "+ StringToInteger(this.pcShEmisor)+"  AND "+
							"PedidosLin.fdNum = "+String.format(Locale.getDefault(), "%f",this.pdShNumero).replace(",",".")+"  AND "+
							"PedidosLin.fcProvision != '' "+
							"ORDER BY PedidosLin.fiLinea ";
					Integer iExcP = ExecuteScalar(cQ);
					// A new line is not in the table yet, so it is added to the group it will
					// join.
					if (pcModi.trim().equals("0")) {
						if (pcProvision.trim().equals(""))
							iExcN = iExcN + 1;
						else
							iExcP = iExcP + 1;
					}
					if (iExcN != 0 && iExcP  != 0)
						cCampoMal = "17PQ";
				}
				
				if (cCampoMal.equals("0") && !pcTipoTRZ.trim().equals("0")) {
					if (oArticulo.getTrz().trim().equals("1")) {
						// A lot is required unless character 1 of pcUsuVAR is "1", pcTipoTRZ is
						// "1" and the line is not negative.
						if (!pcUsuVAR.substring(1, 2).trim().equals("1") || !pcTipoTRZ.trim().equals("1") || lNegativa) {
							if (etLote.getText().toString().trim().equals("")) {
								if (!pcModi.trim().equals("1")) {
									if (!pcShLicencia.trim().equals("CHM") && !pcShLicencia.trim().equals("DIA")) {
										gestorONE.Acerado();
									}
								} else {
									oPedidosLin.getCan();
								}
								} else {
								// Hay que mirar si es obligatorio el lote o no
								String cObliTRZ = oGeneral.getTrzObli();
								this.Reabre();
								String cQuery = "SELECT * FROM ArtiTRZ"
										+ " WHERE fcArtTRZCod = ?"
										+ " AND fiArtTRZPres = "
										+ oArticulo.getPrese();
								// If several rows match, the last row's column 3 decides whether
								// the lot is mandatory; with no rows the general setting stays.
								Cursor rdr = db.rawQuery(cQuery, new String[] { String.valueOf(oArticulo.getCodigo()) });
								boolean lHayDatos = rdr.moveToFirst();
								if (lHayDatos) {
									do {
										cObliTRZ = rdr.getString(3);
									} while (rdr.moveToNext());
								}
								rdr.close();
								cCampoMal = TesteaTRZ(ldCan, iUnd, cObliTRZ);
								// ¿Hay que comprobar los lotes anteriores?
								if (cCampoMal.equals("0") && pcLoteAnt.trim().equals("1")) {
									if (cVariosArt.substring(0, 1).trim().equals("1")) {
										if (cVariosArt.substring(0, 1)
												.trim().equals("1")) {
											String cLoteAnt = ComprobarLoteAnterior(
													oArticulo.getCodigo(), piPress,
													etLote.getText().toString(), ldCan);
											if (!cLoteAnt.trim().equals("")) {
												DialogoAviso(
														"Control Existencias",cLoteAnt,"\u00ef\u00bf\u00bdDesea continuar?", true);
												if (!plResul) {
													gestorONE.Acerado();
													cCampoMal = "24";
												} else {
													cCampoMal = "0";
												}
											}
										}
									}
								}
								if (cCampoMal.equals("0")) {
									// Lot stock is checked on sales only when character 27 of
									// pcUsuVAR is neither "1" nor "0".
									if (!pcUsuVAR.substring(27, 28).trim().equals("1")) {
										if (!pcUsuVAR.substring(27, 28).trim().equals("0"))
											if (oPedidosCab.getTipoDoc().trim().equals("V")) {
												if (cVariosArt.substring(0, 1).trim().equals("1")) {
													cCampoMal = ExistenciasTRZ(
															cCampoMal,
															oArticulo.getCodigo(),
															oArticulo.getPrese(),
															etLote.getText().toString(), ldCan);
												}
											}
									}
								}
							}
						} else gestorONE.Acerado();
					}
				}
			} catch (Exception e) {
				plYabtnTrz = false;
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
				return cCampoMal;
	}

    private String TesteaTRZ(float dCanTOT, int iUndTOT, String cObliTRZ) {
        String cQuery;
        String cRes = "0";
        float dCAN, dCanSUM = 0;
        int iUnd, iUndSUM = 0;
        int iLinRecogidas = 0;

        Reabre();
        try {
            if (gestorONE.Vacio()) {
                // An empty table gets one row carrying the whole quantity and units, but only if a
                // lot was typed and pcModi is not "1". The date fields are left as empty strings.
                if (!etLote.getText().toString().trim().equals("") && !pcModi.trim().equals("1")) {
                    int iUltimoID = gestorONE.siguienteID();
                    // The default locale may write decimals with a comma, e.g. "2,500000"; it is
                    // turned into "2.500000" so SQL reads one number.
                    cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                            String.format(Locale.getDefault(), "%d", iUltimoID) +
                            ",?" +
                            ',' + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) +
                            ',' + '\'' + '\'' +
                            ",?" +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + String.format(Locale.getDefault(), "%f", dCanTOT).replace(",", ".") +
                            ',' + String.format(Locale.getDefault(), "%d", iUndTOT) +
                            ',' + String.format(Locale.getDefault(), "%d", 0) +
                            ',' + '\'' + "U" + '\'' + ")";

                    db.execSQL(cQuery, new Object[]{oArticulo.getCodigo(), MdShared.LoteBD(etLote.getText().toString(), 20)});
                    oTmpONE = gestorONE.leeInd(iUltimoID);
                }
            }

            cQuery = "SELECT * FROM TmpONE";

            Cursor rdr = db.rawQuery(cQuery, null);

            // Columnas: 1 código, 2 presentación, 4 lote, 5 caducidad, 6 consumo, 7 envasado, 8 fabricación, 11 cantidad, 12 unidades
            if (rdr.moveToFirst()) {
                do {
                    iLinRecogidas++;
                    dCAN = rdr.getFloat(11);
                    iUnd = rdr.getInt(12);
                    dCanSUM += dCAN;
                    iUndSUM += iUnd;

                    // Positions 0 to 4 of cObliTRZ mark lot, expiry, consumption, packaging and
                    // manufacture dates as required. It needs at least five characters, or
                    // substring throws and the method returns "21". A later failing check
                    // overwrites an earlier one, so the last failure across all rows wins.
                    if (cObliTRZ.substring(0, 1).trim().equals("1") && rdr.getString(4).trim().equals(""))
                        cRes = "25";

                    if (cObliTRZ.substring(1, 2).trim().equals("1") && rdr.getString(5).trim().equals(""))
                        cRes = "26";

                    if (cObliTRZ.substring(2, 3).trim().equals("1") && rdr.getString(6).trim().equals(""))
                        cRes = "27";

                    if (cObliTRZ.substring(3, 4).trim().equals("1") && rdr.getString(7).trim().equals(""))
                        cRes = "28";

                    if (cObliTRZ.substring(4, 5).trim().equals("1") && rdr.getString(8).trim().equals(""))
                        cRes = "29";

                    // In a "V" document with a positive total, a blocked code, presentation and
                    // lot yields "22", replacing any date error found in that row.
                    if (oPedidosCab.getTipoDoc().trim().equals("V"))
                        if (dCanTOT > 0)
                            if (Bloqueado(rdr.getString(1), rdr.getInt(2), rdr.getString(4)))
                                cRes = "22";

                } while (rdr.moveToNext());
            }

            rdr.close();

            // Quantities are compared only when every row passed the traceability checks.
            if (cRes.trim().equals("0")) {
                //Si la suma de las líneas en ONE <> de CanTOT, pero sólo tiene una línea
                if (iLinRecogidas == 1 && dCanTOT != dCanSUM) {
                    oTmpONE = gestorONE.leeInd(1);
                    if (oTmpONE != null) {
                        gestorONE.RegrabaCAN(1, dCanTOT);
                        gestorONE.RegrabaUND(1, iUndTOT);
                        oTmpONE = gestorONE.leeInd(1);
                        dCanSUM = dCanTOT;
                    }
                }
                //Si las cantidades NO coinciden...
                if (dCanTOT != dCanSUM) {
                    return "21";
                }
            }
        } catch (Exception e) {
            // Any failure shows its message, clears plYabtnTrz and reports "21".
            plYabtnTrz = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            cRes = "21";
        }

        return cRes;
    }


    /**
     * For fields 3 to 6, quantity and line amount are recomputed only when the text differs from
     * the stored value. The tariff is recalculated only when pcTarSegunCaja is not "0".
     */
    private void EmulaENTER() {
        if (piFoco==3) {
            plModCan=true;
            if(etAlm.getText().toString().equals(pcYaAlm)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==4) {
            plModCan=true;
            if(etBas.getText().toString().equals(pcYaBas)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==5) {
            plModCan=true;
            if(etLog.getText().toString().equals(pcYaLog)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==6) {
            plModCan=true;
            if(etCom.getText().toString().equals(pcYaCom)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==7) {
            plModCan=true;
            plEntryCan=false;
            plYaLEAVEUnd=true;
            if(etUnd.getText().toString().equals(pcYaUnd)) plModCan=false;
            if(plModCan) PulsaENTERUnd();
        }
        if (piFoco==10) PulsaENTERPre();

        // The discount is checked every time, changed or not.
        if (piFoco==11) {
            plModDto=true;
            TestDto();
        }
    }
    /*
     * Dialog for entering an article line. It also receives results from the traceability, text, EAN
     * and preview dialogs.
     */
    /**
     * Validates the line being edited. It recomputes changed quantities, reports the first field
     * error and moves focus to that field, checks discounts and return rules, and calls
     * ValidalineaI only when everything passes.
     */
    private void ValidaLinea(){
		// Forced price editing applies only when plForzarTarifa is set and VariasTarifas reports
		// more than one tariff. Otherwise the plain validation in the else branch runs.
		if (plForzarTarifa && VariasTarifas()){
			
			// The sign check pairs the document type with the quantity: a negative quantity on "V"
			// or a positive one on "D" forces price editing, but only when character 32 of
			// pcUsuVAR is "1". pcUsuVAR must be at least 33 characters long, or substring throws.
			if (plYaPulsado && ((StringTofloat(etCan.getText().toString()) < 0.0f && pcTipoDocu.trim().equals("V"))
					|| (StringTofloat(etCan.getText().toString()) > 0.0f && pcTipoDocu.trim().equals("D")))
					&& pcUsuVAR.substring(32, 33).trim().equals("1")){
				// Forzar la edicion del precio
				plYaPulsado = false;
				btnPrecio.performClick();
			}else{
                // A closed connection is reopened before recomputing and validating. When db is
                // null nothing is reopened.
                if (db != null && !db.isOpen()) AbrirBD();
        		// Quantities are recomputed only when a unit or quantity field differs from its
        		// pcYa snapshot. This avoids recalculating on an unchanged line.
        		if (etAlm.getText().toString().equals(pcYaAlm) == false ||
        			etBas.getText().toString().equals(pcYaBas) == false ||
        			etLog.getText().toString().equals(pcYaLog) == false ||
        			etUnd.getText().toString().equals(pcYaUnd) == false ||
        			etCan.getText().toString().equals(pcYaCan) == false ){
        				// Focus value 7 recomputes from the units field and 8 from the quantity
        				// field. plNuevaCan also takes the quantity path. Any other focus value
        				// calls fxCan(true) instead.
        				if(piFoco==7){
        					PulsaENTERUnd();
        					fxCan(false);
        				}else if (piFoco==8 || plNuevaCan){
        					PulsaENTERCan();
        					fxCan(false);
        				}else
        					fxCan(true);
        		}
        		// CampoMal returns a single code, and "0" means no error. Each check below
        		// compares the trimmed code, so at most one branch matches. The 10D and 11B
        		// branches may overwrite the code with "0" before the final check.
        		String cCampoMal=CampoMal();
        			if (cCampoMal.trim().equals("3")){
        				if(plPeso)
        					Aviso("Error unidades");
        				else
        					Aviso("Error unidades consumo");
        				etUnd.requestFocus();
        			}
        			
        			if (cCampoMal.trim().equals("4")){
        				Aviso("Error unidades almacenaje");
        				etAlm.requestFocus();
        			}
        			if (cCampoMal.trim().equals("5")){
        				Aviso("Error unidades bases/capas");
        				etBas.requestFocus();
        			}
        			if (cCampoMal.trim().equals("6")){
        				Aviso("Error unidades logisticas");
        				etLog.requestFocus();
        			}
        			if (cCampoMal.trim().equals("7")){
        				Aviso("Error unidades comerciales");
        				etCom.requestFocus();
        			}
        			if (cCampoMal.trim().equals("9")){
        				Aviso("Error cantidad");
        				EnviaOjo();
        			}
                    if (cCampoMal.trim().equals("17P")){
                        Aviso("Cantidad superior a provision");
                        EnviaOjo();
                    }
                    if (cCampoMal.trim().equals("17PQ")){
                        Aviso("No pueden mezclarse lineas normales/provision ");
                        EnviaOjo();
                    }
        			if (cCampoMal.trim().equals("9A")){
        				Aviso("Cantidad no puede ser cero");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("13U")){
        				Aviso("Unidades no pueden ser cero");
        				EnviaOjo();
        			}if (cCampoMal.trim().equals("9B")){
        				Aviso("(Pedido importado) No puede vender mas cantidad a "+pdCanMAX);
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("9C")){
        				Aviso("(Pedido importado) No puede a\u00ef\u00bf\u00bdadir lineas");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("10")){
        				Aviso("Error precio");
        				etPrec.requestFocus();
        			}
        			if (cCampoMal.trim().equals("10A")){
        				Aviso("Error precio 0");
        				etPrec.requestFocus();
        			}
        			if (cCampoMal.trim().equals("10B")){
        				Aviso("Precio superior a tarifa");
        				etPrec.requestFocus();
        			}
                    if (cCampoMal.trim().equals("10C")){
                        Aviso("Precio no autorizado");
                        etPrec.requestFocus();
                    }
        			if (cCampoMal.trim().equals("10D")){
        				// plResul is read right after DialogoAviso returns. Accepting turns the
        				// code into "0", so the line can still be saved at the end of the method.
        				DialogoAviso("Control Precio","Precio no autorizado", "\u00ef\u00bf\u00bdDesea continuar?", true);
        				if (plResul==false)
        					etPrec.requestFocus();
                        else
                            cCampoMal = "0";
        			}
        			if (cCampoMal.trim().equals("11")){
        				Aviso("Error descuento");
        				etDto.requestFocus();
        			}
        			if (cCampoMal.trim().equals("11A")){
        				Aviso("Error descuento");
        				etPrec.requestFocus();
        			}
        			if (cCampoMal.trim().equals("11B")){
        				// Same as the price override above: confirming changes the code to "0" so
        				// validation can reach ValidalineaI.
        				DialogoAviso("Control Precio","Descuento excedido", "\u00ef\u00bf\u00bdDesea continuar?", true);
        				if (plResul==false)
        					etPrec.requestFocus();
                        else
                            cCampoMal = "0";
        			}
        			if (cCampoMal.trim().equals("12")){
        				// The warning appears only when the first character of pcUsuExiControl is
        				// "3". EnviaOjo runs in every case.
        				if(pcUsuExiControl.substring(0, 1).trim().equals("3"))
        					Aviso("Control de existencias");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("13")){
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("14")){
        				Aviso("Linea negativa en devolucion");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("15")){
        				Aviso("Linea negativa no permitida");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("16")){
        				Aviso("Devolucion sin compra");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("17")){
        				// getMinVta is boxed for %d, and the label text names the unit of the
        				// minimum.
        				Aviso("Minima "+lblCan.getText().toString().trim()+" de venta ("+String.format(Locale.getDefault(), "%d", Integer.valueOf(oArticulo.getMinVta())).trim()+")");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("21")){
        				Aviso("Cantidad Trazabilidad no coincide");
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("22")){
        				Aviso("Lote "+pcBloqueado.trim()+" esta bloqueado");
        				// The blocked lot is cleared after the message so a later error does not
        				// repeat an old lot number.
        				pcBloqueado = "";
        				etCan.requestFocus();
        			}
        			if (cCampoMal.trim().equals("23")){
        				// Character 27 of pcUsuVAR decides whether the lot stock warning is shown.
        				// EnviaOjo runs either way.
        				if(pcUsuVAR.substring(27,28).trim().equals("3"))
        					Aviso("Control de existencias lote");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("24")){
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("25")){
        				Aviso("Falta lote trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("26")){
        				Aviso("Falta Fec.Caducidad trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("27")){
        				Aviso("Falta Fec.Consumo trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("28")){
        				Aviso("Falta Fec.Envasado trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("29")){
        				Aviso("Falta Fec.Fabric. trazabilidad");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("30")){
        				Aviso("Prom.Externa cantidad a cero");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("31")){
        				Aviso("Prom.Externa importe dto a cero");
        				EnviaOjo();
        			}
        			if (cCampoMal.trim().equals("32")){
        				Aviso("Prom.Externa % dto a cero");
        				EnviaOjo();
        			}
        			boolean lContinua;
        			// ExcesoDto is checked whatever the CampoMal result. When it reports an
        			// excess, only the focus moves and the line is not saved.
        			if (ExcesoDto()){
        				PonerFoco();
        			}else{
        				float dCan=fxDiCan();
        				// Character 4 of the trimmed getcVarios chooses the return logic: "S" or
        				// "N" uses TipoDevolucion, anything else uses TipoDevolucionAntes. The
        				// trimmed string needs at least 5 characters.
        				if (oArticulo.getcVarios().trim().substring(4,5).equals("S") || oArticulo.getcVarios().trim().substring(4,5).equals("N")){
        					lContinua = TipoDevolucion(dCan);
        				}else{
        					lContinua = TipoDevolucionAntes(dCan);
        				}
        				// The line is saved only when the return check passes and no error code is
        				// left, either because there was none or because an override was
        				// confirmed.
        				if (lContinua && (cCampoMal.trim().equals("0"))){	
        					ValidalineaI();
                        }
        			}
			   }
		}else{
            // Same validation sequence as the forced tariff branch, without the forced price step.
            if (db != null && !db.isOpen()) AbrirBD();
    		if (etAlm.getText().toString().equals(pcYaAlm) == false ||
    			etBas.getText().toString().equals(pcYaBas) == false ||
    			etLog.getText().toString().equals(pcYaLog) == false ||
    			etUnd.getText().toString().equals(pcYaUnd) == false ||
    			etCan.getText().toString().equals(pcYaCan) == false ){
    				if(piFoco==7){
    					PulsaENTERUnd();
    					fxCan(false);
    				}else if (piFoco==8 || plNuevaCan){
    					PulsaENTERCan();
    					fxCan(false);
    				}else
    					fxCan(true);
    		}
    		String cCampoMal=CampoMal();
    			if (cCampoMal.trim().equals("3")){
    				if(plPeso)
    					Aviso("Error unidades");
    				else
    					Aviso("Error unidades consumo");
    				etUnd.requestFocus();
    			}
    			
    			if (cCampoMal.trim().equals("4")){
    				Aviso("Error unidades almacenaje");
    				etAlm.requestFocus();
    			}
    			if (cCampoMal.trim().equals("5")){
    				Aviso("Error unidades bases/capas");
    				etBas.requestFocus();
    			}
    			if (cCampoMal.trim().equals("6")){
    				Aviso("Error unidades logisticas");
    				etLog.requestFocus();
    			}
    			if (cCampoMal.trim().equals("7")){
    				Aviso("Error unidades comerciales");
    				etCom.requestFocus();
    			}
                if (cCampoMal.trim().equals("17P")){
                    Aviso("Cantidad superior a prevision");
                    EnviaOjo();
                }
                if (cCampoMal.trim().equals("17PQ")){
                    Aviso("No pueden mezclarse lineas normales/provision ");
                    EnviaOjo();
                }
    			if (cCampoMal.trim().equals("9")){
    				Aviso("Error cantidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("9A")){
    				Aviso("Cantidad no puede ser cero");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("13U")){
    				Aviso("Unidades no pueden ser cero");
    				EnviaOjo();
    			}if (cCampoMal.trim().equals("9B")){
    				Aviso("(Pedido importado) No puede vender mas cantidad a "+pdCanMAX);
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("9C")){
    				Aviso("(Pedido importado) No puede a\u00ef\u00bf\u00bdadir lineas");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("10")){
    				Aviso("Error precio");
    				etPrec.requestFocus();
    			}
    			if (cCampoMal.trim().equals("10A")){
    				Aviso("Error precio 0");
    				etPrec.requestFocus();
    			}
    			if (cCampoMal.trim().equals("10B")){
    				Aviso("Precio superior a tarifa");
    				etPrec.requestFocus();
    			}
                if (cCampoMal.trim().equals("10C")){
                    Aviso("Precio no autorizado");
                    etPrec.requestFocus();
                }
    			if (cCampoMal.trim().equals("10D")){
    				DialogoAviso("Control Precio","Precio no autorizado", "\u00ef\u00bf\u00bdDesea continuar?", true);
    				if (plResul==false)
    					etPrec.requestFocus();
                    else
                        cCampoMal = "0";
    			}
    			if (cCampoMal.trim().equals("11")){
    				Aviso("Error descuento");
    				etDto.requestFocus();
    			}
    			if (cCampoMal.trim().equals("11A")){
    				Aviso("Error descuento");
    				etPrec.requestFocus();
    			}
    			if (cCampoMal.trim().equals("11B")){
    				DialogoAviso("Control Precio","Descuento excedido", "\u00ef\u00bf\u00bdDesea continuar?", true);
    				if (plResul==false)
    					etPrec.requestFocus();
                    else
                        cCampoMal = "0";
    			}
    			if (cCampoMal.trim().equals("12")){
    				if(pcUsuExiControl.substring(0, 1).trim().equals("3"))
    					Aviso("Control de existencias");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("13")){
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("14")){
    				Aviso("Linea negativa en devolucion");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("15")){
    				Aviso("Linea negativa no permitida");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("16")){
    				Aviso("Devolucion sin compra");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("17")){
    				Aviso("Minima "+lblCan.getText().toString().trim()+" de venta ("+String.format(Locale.getDefault(), "%d", Integer.valueOf(oArticulo.getMinVta())).trim()+")");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("21")){
    				Aviso("Cantidad Trazabilidad no coincide");
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("22")){
    				Aviso("Lote "+pcBloqueado.trim()+" esta bloqueado");
    				pcBloqueado = "";
    				etCan.requestFocus();
    			}
    			if (cCampoMal.trim().equals("23")){
    				if(pcUsuVAR.substring(27,28).trim().equals("3"))
    					Aviso("Control de existencias lote");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("24")){
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("25")){
    				Aviso("Falta lote trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("26")){
    				Aviso("Falta Fec.Caducidad trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("27")){
    				Aviso("Falta Fec.Consumo trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("28")){
    				Aviso("Falta Fec.Envasado trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("29")){
    				Aviso("Falta Fec.Fabric. trazabilidad");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("30")){
    				Aviso("Prom.Externa cantidad a cero");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("31")){
    				Aviso("Prom.Externa importe dto a cero");
    				EnviaOjo();
    			}
    			if (cCampoMal.trim().equals("32")){
    				Aviso("Prom.Externa % dto a cero");
    				EnviaOjo();
    			}
    			boolean lContinua;
    			if (ExcesoDto()){
    				PonerFoco();
    			}else{
    				float dCan=fxDiCan();
    				if (oArticulo.getcVarios().trim().substring(4,5).equals("S") || oArticulo.getcVarios().trim().substring(4,5).equals("N")){
    					lContinua = TipoDevolucion(dCan);
    				}else{
    					lContinua = TipoDevolucionAntes(dCan);
    				}
    				if (lContinua && (cCampoMal.trim().equals("0"))){	
    					ValidalineaI();
                    }
    			}
		   }
		}


    /**
     * True only when more than one enabled rate (plAgeTar1..6) has a nonzero value on the article;
     * one or none gives false.
     */
    private boolean VariasTarifas ()
    {
        int cont=0;

        if (plAgeTar1)
        {
            if (oArticulo.getTar1() != 0)
                cont++;
        }
        if (plAgeTar2)
        {
            if (oArticulo.getTar2() != 0)
                cont++;
        }
        if (plAgeTar3)
        {
            if (oArticulo.getTar3() != 0)
                cont++;
        }
        if (plAgeTar4)
        {
            if (oArticulo.getTar4() != 0)
                cont++;
        }
        if (plAgeTar5)
        {
            if (oArticulo.getTar5() != 0)
                cont++;
        }
        if (plAgeTar6)
        {
            if (oArticulo.getTar6() != 0)
                cont++;
        }
        if (cont>1)
            return true;

        return false;
    }

    private boolean TipoDevolucionAntes(float dCan)
    {
        String cRecu = "";
        if (spmotivo.getVisibility() == View.VISIBLE)
        {

            // The reason spinner is read only for return lines: a "D" document with quantity >= 0,
            // or a "V" document with negative quantity.
            if ((pcTipoDocu.trim().equals("D") && dCan >=0) || (pcTipoDocu.trim().equals("V") && dCan <0))
            {
                String cMenRecu = spmotivo.getSelectedItem().toString();
                if (cMenRecu.trim().equals("Recuperable" ))
                    cRecu = "R";
                if (cMenRecu.trim().equals("Caducado" ))
                    cRecu = "C";
                if (cMenRecu.trim().equals("Deteriorado" ))
                    cRecu = "D";
                if (cMenRecu.trim().equals("Otros Motivos" ))
                    cRecu = "O";
                if (cMenRecu.trim().equals("Seleccionar" ))
                    cRecu = "S";

            }
        }
        // A "0" in position 3 of the trimmed cVarios blocks negative quantities for every licence
        // except "CHC". The trimmed string needs at least 4 characters here or substring throws.
        if (oArticulo.getcVarios().trim().substring(3,4).equals("0") && dCan <0 && !pcShLicencia.trim().equals("CHC")) {
            AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones" ,"");
            PonerFoco();
            return false;
        }
        // Under licence "CHC" the same flag blocks only returns whose reason is C or O. cRecu
        // stays empty when the spinner is hidden or the line is not a return, so this check then
        // never fires.
        if ((oArticulo.getcVarios().trim().substring(3,4).equals("0") && dCan <0 && pcShLicencia.trim().equals("CHC")) && (cRecu.trim().equals("C") || cRecu.trim().equals("O"))) {
            AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones" ,"");
            PonerFoco();
            return false;
        }
        return true;
    }

    private boolean TipoDevolucion(float dCan)
    {
        if (spmotivo.getVisibility() == View.VISIBLE)
        {

            if ((pcTipoDocu.trim().equals("D") && dCan >=0) || (pcTipoDocu.trim().equals("V") && dCan <0))
            {
                String cMenRecu = spmotivo.getSelectedItem().toString();
                // Each reason has its own flag in the trimmed cVarios (positions 5 to 8); "0"
                // rejects that reason. Each substring runs only when its reason is the one
                // selected.
                if ((cMenRecu.trim().equals("Recuperable" ) && oArticulo.getcVarios().trim().substring(5,6).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Recuperables" ,"");
                    PonerFoco();
                    return false;
                }
                if ((cMenRecu.trim().equals("Caducado" ) && oArticulo.getcVarios().trim().substring(6,7).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Caducados" ,"");
                    PonerFoco();
                    return false;
                }
                if ((cMenRecu.trim().equals("Deteriorado" ) && oArticulo.getcVarios().trim().substring(7,8).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Deteriorado" ,"");
                    PonerFoco();
                    return false;
                }
                if ((cMenRecu.trim().equals("Otros Motivos" ) && oArticulo.getcVarios().trim().substring(8,9).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Otros Motivos" ,"");
                    PonerFoco();
                    return false;
                }
                // No reason chosen yet is accepted here.
                if (cMenRecu.trim().equals("Seleccionar" ))
                    return true;

            }
        }
        else
        {
            // Outside the spinner case, "N" in position 4 marks an article that cannot be sold.
            if (oArticulo.getcVarios().trim().substring(4,5).equals("N")) {
                AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no se vende" ,"");
                PonerFoco();
                return false;
            }
        }
        return true;
    }

    private boolean Bloqueado(String cArt, int iPress , String cLote)
    {
        String cQuery = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPress + " AND fcBloLote = ?";
        Cursor rdr = db.rawQuery(cQuery, new String[] { cArt, MdShared.LPAD(cLote,20) });
        boolean lRes = false;

        // Any matching row counts as blocked. pcBloqueado keeps column 3 of the last row and is
        // left unchanged when nothing matches.
        if  (rdr.moveToFirst()) {
            do {
                pcBloqueado = rdr.getString(3);
                lRes = true;
            } while(rdr.moveToNext());

        }
        rdr.close();
        return lRes;
    }


    /*
     * Dialog that builds or updates one PedidosLin for the current article and returns it through
     * mListener. It also receives the results of the TRZ, text, EAN and preview sub-dialogs.
     */
    /**
     * Reads the edited fields into oPedidosLin, applies template promotions, audits changes on
     * saved lines and passes the line to mListener. It returns early when a return reason is still
     * unselected.
     */
    private void ValidalineaI()
    {

        float dPre = 0;
        float dDto = 0;
        String cDes = "";
        String cSiEnvase ="0";
        String cTipoDto ="";
        String cInci = "";
        String cLinTrz ="";
        int iUnd = 0;
        int iMedida = 0;
        float dImpPV= 0;
        int iGrupoTR = 0;

        try {
            // Leer datos de Entrada
            float dAlm = 0;
            float dBas = 0;
            float dLog = 0;
            float dCom = 0;
            float dCsm = 0;
            float dCan = 0;
            float dTara = 0;
            String cEsFianza ="0";

            // For weighed articles, the unit field is an integer count. For all other articles, it
            // is a consumption quantity with piDeciCan decimals. A hidden or non-numeric field
            // leaves the value at 0.
            if (plPeso) {
                if ( (etUnd.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etUnd.getText().toString().trim(),0)) )
                    iUnd = Integer.parseInt(etUnd.getText().toString().trim());

            } else  {
                if ( (etUnd.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) )
                    dCsm = StringTofloat(etUnd.getText().toString().trim());
            }

            if (oArticulo.getTipArt().trim().equals("4"))
                cSiEnvase="1";
            if ( (etAlm.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etAlm.getText().toString().trim(),0)) )
                dAlm = StringTofloat(etAlm.getText().toString().trim());

            if ( (etBas.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etBas.getText().toString().trim(),0)) )
                dBas = StringTofloat(etBas.getText().toString().trim());

            if ( (etLog.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etLog.getText().toString().trim(),0)) )
                dLog = StringTofloat(etLog.getText().toString().trim());

            if ( (etCom.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etCom.getText().toString().trim(),0)) )
               dCom = StringTofloat(etCom.getText().toString().trim());

            // For weight, etCan is read first. Outside orders it is then replaced by the total
            // when tara is hidden, or by the net weight plus tara when tara is shown. A
            // non-numeric field keeps the previous value.
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                    dCan = StringTofloat(etCan.getText().toString().trim());

                if (!pcDocDoc.trim().equals("Pedido")) {

                    if (etTara.getVisibility() == View.GONE)  {
                        if ((MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)))
                            dCan = StringTofloat(etCanTot.getText().toString().trim());
                    } else {

                        if ((MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)))
                            dCan = StringTofloat(etNeto.getText().toString().trim());


                        if ((MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan)))
                            dTara = StringTofloat(etTara.getText().toString().trim());
                    }
                }
            } else {
                if ((MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)))
                    dCan = StringTofloat(etCan.getText().toString().trim());
                else
                    dCan = 0;
            }

            // PRECIO
            if ( (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) )
                dPre = StringTofloat(etPrec.getText().toString().trim());

            // TipoDescuento
            if ( (btnDto.getText().equals("Dto(%)")) || (btnDto.getText().equals("Prom.%")))
            {

                if ( (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) )
                    dDto = StringTofloat(etDto.getText().toString().trim());
                cTipoDto = "%";
            } else {

                if ( (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre)) )
                    dDto = StringTofloat(etDto.getText().toString().trim());

                cTipoDto = "I";
            }

            // The PV amount and TR group are taken only when both parameters are not "0" and the
            // line is not a provision. Otherwise they stay 0.
            if ( (!(pcTipoPV.trim().equals("0")) ) &&  ( (!(pcPV.trim().equals("0")) ) &&  (!(plSiProvision) )))
                dImpPV = oArticulo.getPV();

            if ( (!(pcTipoTR.trim().equals("0")) ) &&  ( (!(pcTR.trim().equals("0")) ) &&  (!(plSiProvision) )))
                iGrupoTR = oArticulo.getTR();


            if ( (!(pcDocDoc.trim().equals("Pedido"))) && (!(pcGenEnvases.trim().equals("0"))) && ( (oArticulo.getEAlm().trim().equals("")) ||  (oArticulo.getEAlm().trim().equals("-1"))) ) {

            }

            // Cantidades de envases, como minimo 1
            float  ldzzEnvAlmCan = oArticulo.getCanEAlm();
            float  ldzzEnvBasCan = oArticulo.getCanEBas();
            float  ldzzEnvLogCan = oArticulo.getCanELog();
            float ldzzEnvComCan = oArticulo.getCanECom();
            float ldzzEnvCsmCan = oArticulo.getCanECSm();
            float ldzzEnvPesCan = oArticulo.getCanEPes();



            if (ldzzEnvAlmCan <= 0)
                ldzzEnvAlmCan = 1;

            if (ldzzEnvBasCan <= 0)
                ldzzEnvBasCan = 1;

            if (ldzzEnvLogCan <= 0)
                ldzzEnvLogCan = 1;

            if (ldzzEnvComCan <= 0)
                ldzzEnvComCan = 1;

            if (ldzzEnvCsmCan <= 0)
                ldzzEnvCsmCan = 1;

            if (ldzzEnvPesCan <= 0)
                ldzzEnvPesCan = 1;

            // The caption "Fianza" marks the line as a deposit.
            if (btnPrecio.getText().equals("Fianza")) {
                 cEsFianza = "1";
            }

            String cCoe ="0";
            String cCoeLabel = "";
            String cOfe ="0";
            String cOfeLabel = "";
            String cPrE ="0";


            // A coefficient counts only when the box is both checked and not GONE. Otherwise
            // AceraCE runs before the CoE fields are copied to the line, so what it leaves in
            // those fields is what the line stores.
            if (chkCoe.isChecked()&& (chkCoe.getVisibility()!= View.GONE) ) {
                cCoe ="1";
                // Padding and then cutting makes the stored label exactly 35 characters, and
                // longer messages are truncated.
                if ( pcCoeMensa.length()  <  35 )
                    pcCoeMensa = MdShared.RPAD(pcCoeMensa.trim(),35);
                cCoeLabel = pcCoeMensa.substring(0,35);
            } else {
                cCoe ="0";
                cCoeLabel = "";
                AceraCE ();
            }

            // Same rule as the coefficient: AceraOfertas runs before the offer fields are copied
            // to the line.
            if (chkOfe.isChecked()&& (chkOfe.getVisibility()!= View.GONE)) {
                cOfe ="1";
                if ( pcOfeMensa.length()  <  35 )
                    pcOfeMensa = MdShared.RPAD(pcOfeMensa.trim(),35);
                cOfeLabel = pcOfeMensa.substring(0,35);
            }else {
                cOfe ="0";
                cOfeLabel = "";
                AceraOfertas();

            }


            if (chkPre.isChecked()) {
                cPrE ="1";
                if ( pcPreMensa.length()  <  35 )
                    pcPreMensa = MdShared.RPAD(pcPreMensa.trim(),35);
            } else {
                if (pcShLicencia.trim().equals("MOR")) {
                    cPrE ="0";

                    AceraPrE();
                } else {
                    cPrE ="0";
                    AceraPrE();
                }

            }



            String cRecu="R";
            // The reason spinner counts only for returns: a "D" document with a quantity of zero
            // or more, or a "V" document with a negative quantity. Otherwise, and for any label
            // not listed, cRecu stays "R".
            if ( (spmotivo.getVisibility() == View.VISIBLE) &&  ( (pcTipoDocu.trim().equals("D") && dCan >= 0 )  ||  (pcTipoDocu.trim().equals("V")  &&  (dCan < 0) ) ) ) {
                String cMenRecu = spmotivo.getSelectedItem().toString();

                if (cMenRecu.trim().equals("Recuperable")) {
                    cRecu ="R";
                }

                if ( (cMenRecu.trim().equals("Caducado"))) {
                    cRecu ="C";
                }
                if (cMenRecu.trim().equals("Deteriorado")) {
                    cRecu  ="D";
                }

                if ( (cMenRecu.trim().equals("Otros Motivos"))) {
                    cRecu  ="O";
                }

                // Opcion erronea
                if (cMenRecu.trim().equals("Seleccionar")) {
                    cRecu ="S";
                }

            }
            // The "Seleccionar" choice aborts before anything is written to oPedidosLin or sent to
            // the listener.
            if (cRecu.trim().equals("S")) {
                AvisoChulo("Aviso","Debe Seleccionar un motivo","");
                return;
            }

            // spInci must hold Combo items, otherwise this cast throws into the catch below.
            oCombo = (Combo) spInci.getSelectedItem();
            cInci= oCombo.getCod();


            String cVacio  = "";
            String cPedido = "Pedido";
            // Graba Descripcion de articulo segun parametro
            if (plYaGrabada == false) {
                // When the description was modified, cDes stays empty here.
                if (plModDes == false) {
                    if (pcUsuNomArt.trim().equals("1"))
                        cDes = oArticulo.getRes();
                    else
                        cDes = oArticulo.getDes();

                    // An empty short name falls back to the full description.
                    if (cDes.trim().equals(""))
                        cDes = oArticulo.getDes();
                }

                // A non-numeric measure defaults to 6.
                if (MdShared.isNumerico(oArticulo.getMed().trim(),0))
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                else
                    iMedida = 6;


                // Tamaños
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                cLinTrz ="0";
                if  (oArticulo.getTrz().trim().equals("1") && ( !(pcTipoTRZ.trim().equals("0") ) ) ) {
                    if (!pcDocDoc.trim().equals(cPedido))
                        cLinTrz ="1";
                    else {
                        // In orders, traceability is marked only for returns. Here a "D" document
                        // needs a strictly positive quantity, unlike the >= 0 test used for the
                        // reason spinner.
                        if ( (pcTipoDocu.trim().equals("D") && dCan > 0 )  ||  (pcTipoDocu.trim().equals("V")  &&  (dCan < 0) ) ) {
                            cLinTrz ="1";
                        }
                    }
                }

                // Promocion automatica de la plantilla: cantidad a regalar por cada tramo completo
                if (plPlantillaFin ) {

                    // When plPlantillaFin is true, ptrSel must be set and getdCan1() must be
                    // positive. The branch is taken only when at least one full block has been
                    // entered. Zeroing the per-unit quantities makes dCan and dCsm the only
                    // quantities on a line that carries the automatic promotion.
                    if ( (ptrSel.getiTip() == 2 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;

                        float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));
                        dCanProm = dCanProm * ptrSel.getdCan2();

                        // Each complete block of getdCan1() units yields getdCan2() charged units,
                        // and the rest of the block is taken off the line as a gift. Example with
                        // getdCan1()=3, getdCan2()=2 and dCan=7: floor(7/3)=2 blocks, dCanProm=4,
                        // dCanProm1=3*2-4=2, so the line keeps 5 and 2 go to the gift line.
                        float dCanProm1 = ptrSel.getdCan1() * (dCanProm / ptrSel.getdCan2()) - dCanProm;


                        dCan = dCan - dCanProm1;

                        // The gift is taken off the consumption quantity as well, scaled by the
                        // multiplier. Example: getMult()=12 and dCanProm1=2 take 24 off dCsm.
                        dCsm = dCsm - (oArticulo.getMult() * dCanProm1);

                        pdAutoProm = dCanProm1;
                        if (ptrSel.getcPE().equals("1"))
                            piAutoProm = 2;
                        else
                            piAutoProm = 1;

                        GrabaPlus();
                        // The reset stops the check just before "Grabar" from writing this
                        // promotion a second time. pdAutoProm keeps its value.
                        piAutoProm =0;
                    } else {
                        if ( (ptrSel.getiTip() == 7 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                            // Type 7 adds the gift on top of the line. Example with getdCan1()=3,
                            // getdCan2()=1 and dCan=7: 2 blocks give pdAutoProm=2, and dCan stays
                            // 7.
                            float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));

                            dCanProm = dCanProm * ptrSel.getdCan2();
                            pdAutoProm = dCanProm;
                            if (ptrSel.getcPE().equals("1"))
                                piAutoProm =2;
                            else
                                piAutoProm =1;

                            GrabaPlus();
                            piAutoProm =0;
                        }
                    }
                }

                oPedidosLin.setPed(pcShPedido);
                oPedidosLin.setEje(piShEjercicio);
                oPedidosLin.setSer(pcShSerie);
                oPedidosLin.setCen(piShCentro);
                // A non-numeric pcShEmisor throws here. The line is then not sent to the listener,
                // and only the toast appears.
                oPedidosLin.setTer(Integer.parseInt(pcShEmisor));
                oPedidosLin.setNum(pdShNumero);
                oPedidosLin.setArticulo(oArticulo.getCodigo());
                oPedidosLin.setPress(oArticulo.getPrese());
                oPedidosLin.setSiPress(pcTienePrese);
                oPedidosLin.setSiDOS(oArticulo.getDOS());
                oPedidosLin.setDesc(cDes);
                oPedidosLin.setTipArt(oArticulo.getTipArt());
                oPedidosLin.setSecc(oArticulo.getSecc());
                oPedidosLin.setDiv(oArticulo.getDiv());
                oPedidosLin.setFam(oArticulo.getfam());
                oPedidosLin.setSf(oArticulo.getSubf());
                oPedidosLin.setGru(oArticulo.getGru());
                oPedidosLin.setFab(oArticulo.getFab());
                oPedidosLin.setMar(oArticulo.getMar());
                oPedidosLin.setSiUnd(oArticulo.getGEsUnd());
                oPedidosLin.setMedi(iMedida);

                oPedidosLin.setMulti(oArticulo.getMult());
                oPedidosLin.setUCom(oArticulo.getUndCom());
                oPedidosLin.setULog(oArticulo.getUndLog());
                oPedidosLin.setULoB(oArticulo.getLogBase());
                oPedidosLin.setCalB(oArticulo.getAlmBase());
                oPedidosLin.setUAlm(oArticulo.getUndAlm());
                oPedidosLin.setUnd(iUnd);
                oPedidosLin.setCANAlm(dAlm);
                oPedidosLin.setCANBas(dBas);
                oPedidosLin.setCANLog(dLog);
                oPedidosLin.setCANCom(dCom);
                oPedidosLin.setCANCsm(dCsm);
                oPedidosLin.setCan(dCan);
                // Envases
                oPedidosLin.setEnvAlmCod(oArticulo.getEAlm());
                oPedidosLin.setEnvAlmPrs(oArticulo.getPreEAlm());
                oPedidosLin.setEnvAlmCan(ldzzEnvAlmCan);
                oPedidosLin.setEnvBasCod(oArticulo.getEBas());
                oPedidosLin.setEnvBasPrs(oArticulo.getPreEBas());
                oPedidosLin.setEnvBasCan(ldzzEnvBasCan);
                oPedidosLin.setEnvLogCod(oArticulo.getELog());
                oPedidosLin.setEnvLogPrs(oArticulo.getPreELog());
                oPedidosLin.setEnvLogCan(ldzzEnvLogCan);
                oPedidosLin.setEnvComCod(oArticulo.getECom());
                oPedidosLin.setEnvComPrs(oArticulo.getPreECom());
                oPedidosLin.setEnvComCan(ldzzEnvComCan);

                oPedidosLin.setEnvCsmCod(oArticulo.getECsm());
                oPedidosLin.setEnvCsmPrs(oArticulo.getPreECsm());
                oPedidosLin.setEnvCsmCan(ldzzEnvCsmCan);

                oPedidosLin.setEnvPesCod(oArticulo.getEPes());
                oPedidosLin.setEnvPesPrs(oArticulo.getPreEPes());
                oPedidosLin.setEnvPesCan(ldzzEnvPesCan);

                oPedidosLin.setTara(dTara);
                oPedidosLin.setPrecio(dPre);

                oPedidosLin.setTDto(cTipoDto);
                oPedidosLin.setDto(dDto);
                oPedidosLin.setDtoPP(oArticulo.getDtopp());
                oPedidosLin.setIPV(dImpPV);
                oPedidosLin.setGTR(iGrupoTR);
                oPedidosLin.setEsEnv(cSiEnvase);
                oPedidosLin.setDep(oArticulo.getSwD());

                oPedidosLin.setFia(cEsFianza);
                oPedidosLin.setFia(oArticulo.getFi());

                oPedidosLin.setPesAlm(oArticulo.getAlmPes());
                oPedidosLin.setPesLog(oArticulo.getLogPes());
                oPedidosLin.setPesCom(oArticulo.getComPes());

                oPedidosLin.setPesCsm(oArticulo.getSumPes());

                oPedidosLin.setVolAlm(oArticulo.getAlmVol());
                oPedidosLin.setVolLog(oArticulo.getLogVol());
                oPedidosLin.setVolCom(oArticulo.getComVol());
                oPedidosLin.setVolCsm(oArticulo.getSumVol());

                // Saber si es un automatico
                oPedidosLin.setProm(piProm);
                oPedidosLin.setRet("0");

                oPedidosLin.setCoE(cCoe);
                oPedidosLin.setCoECla(pcCECla);
                oPedidosLin.setCoETip(piCETip);
                oPedidosLin.setCoEVal(pdCEVal);
                oPedidosLin.setCoEApli(piCEApl);
                oPedidosLin.setCoEPreRES(pdCoePreRES);
                oPedidosLin.setCoETipRES(pcCoeTipRES);
                oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                oPedidosLin.setCoELab(cCoeLabel);

                oPedidosLin.setOfe(cOfe);
                oPedidosLin.setOfeCla(pcOfCla);
                oPedidosLin.setOfeTip(piOfTip);
                oPedidosLin.setOfeValor(pdOfVal);
                oPedidosLin.setOfeAdi(pdOfPor);
                oPedidosLin.setOfeApli(piOfApl);
                oPedidosLin.setOfePreRES(pdOfPreRES);
                oPedidosLin.setOfeTipRES(pcOfTipRES);
                oPedidosLin.setOfeDtoRES(pdOfDesRES);
                oPedidosLin.setOfeLabel(cOfeLabel);

                // Precio especial
                oPedidosLin.setPrE(cPrE);

                // Automatic promotion lines store the promotion key and type instead of the
                // special price key.
                if (piProm!= 0 ) {
                    oPedidosLin.setPrECla(pcPreKey);
                    oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    oPedidosLin.setPrECla(pcPreCla);
                    oPedidosLin.setPrETipo(piPreTip);
                }
                oPedidosLin.setcPrEApliFra(pcPreApliFra);


                oPedidosLin.setPrEVal(pdPreVal);
                oPedidosLin.setPrEAdi(pdPrePor);

                // Trazabilidad
                oPedidosLin.setTrz(cLinTrz);

                oPedidosLin.setRecu(cRecu);

                oPedidosLin.setForNum(cVacio);

                oPedidosLin.setPrTarifa(BuscaTarifa());

                oPedidosLin.setInci(cInci);
                oPedidosLin.setUltVta(cVacio);

                oPedidosLin.setUndCan(oArticulo.getPesAprox());
                oPedidosLin.setUndTol(oArticulo.getTol());

                oPedidosLin.setTamU(pdTamU);
                oPedidosLin.setTamC(pdTamC);

                oPedidosLin.setPrAju(BuscaTarifa());

                oPedidosLin.setTeleventa("0");

                oPedidosLin.setClaveLP(cVacio);
                oPedidosLin.setQuinL(cVacio);
                oPedidosLin.setHRL(cVacio);
                oPedidosLin.setFcClaveAP(cVacio);

                oPedidosLin.setdPrEExterna(pdPreEPorc);
                oPedidosLin.setcPrERefeEsta(pcPreERefe);

                // Reserva de la linea del articulo
                int recu =0;
                // The reservation is stored as 1 or 0.
                if (plSiReserva) recu=1;
                oPedidosLin.setiReserva(recu);
                oPedidosLin.setcExclusivo(pcExclusivo);

                if (plSiProvision && !pcProvision.trim().equals("")) {
                    String[] SuProv;
                    // pcProvision must hold at least six tab-separated fields, or the indexing
                    // throws and the catch below shows it as a toast. Field 0 is dropped. Example:
                    // "A\tB\tC\tD\tE\tF" is stored as "B\tC\tD\tE\tF".
                    SuProv = pcProvision.split("\t");

                    oPedidosLin.setcProvision(SuProv[1] +"\t"+SuProv[2]+"\t"+SuProv[3]+"\t"+SuProv[4]+"\t"+SuProv[5]);
                } else {
                    oPedidosLin.setcProvision(cVacio);
                }

            } else {

                // Audit entries are written only for a line that had a quantity before, that is
                // not an SRCD line, that was not opened from the ficha, and whose order has a key.
                if (pdCanAntes != 0) {
                    if (  (plSRCDLin == false ) && (plFicha == false) && (! (this.pcShPedido.trim().equals(cVacio)))) {
                        int piRuta ;
                        int piTipo=0;
                        String pcCodi="";

                        piRuta = oPedidosCab.getRutRepa();
                        // A new client has no code yet, so the audit uses the fixed text "NUEVO
                        // CLIE" with type 0.
                        if (plSWFR) {
                            pcCodi = "NUEVO CLIE";
                            piTipo = 0;
                        } else {
                            pcCodi =  oCliente.getCodigo();
                            piTipo = oCliente.getDE();
                        }
                        // A zero delivery route falls back to the movement route.
                        if (piRuta == 0)
                            piRuta = oPedidosCab.getRutMov();

                        String cComentario = "";

                        // The GPS service is created only when it is enabled. When it cannot give
                        // a location, the audit is written without coordinates.
                        if (this.ServGPS == null)
                        {
                            if (plshServicioGPS)
                                this.ServGPS = new ServicioGPS(getActivity());
                        }

                        if (pdCanAntes != dCan  ) {
                            // The text is padded and then cut to exactly 40 characters. Line and
                            // presentation numbers are zero-padded to 3 digits, so line 7 prints
                            // as "007".
                            cComentario = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d",piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" +String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) +
                                    " Can:" + MdShared.fFormataVer(pdCanAntes,piDeciCan).trim() +  "/" + MdShared.fFormataVer(dCan,piDeciCan).trim(),40);
                            if (cComentario.length() > 40)
                                cComentario = cComentario.substring(0,40);

                            if ((this.ServGPS !=null) && (this.ServGPS.canGetLocation()) ) {
                                this.gestorAUDIGPS.Graba( 988, pcCodi, piTipo , piRuta,0,this.pcShPedido, this.pcShSerie, this.piShCentro, StringToInteger(this.pcShEmisor), this.pdShNumero,oPedidosCab.getAge(),0,cComentario,this.ServGPS.getLatitude(),this.ServGPS.getLongitude());
                            }else
                                this.gestorAUDI.Graba(988,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0, cComentario);
                        }

                        // Prices are compared after rounding to piDeciPre decimals, so differences
                        // below the shown precision write no audit entry. Quantity and discount
                        // are compared unrounded.
                        float fPreAnt = MdShared.Redondea(pdPreAntes,piDeciPre);
                        float fPreNue = MdShared.Redondea(dPre,piDeciPre);

                        if (fPreAnt != fPreNue) {
                            cComentario = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d",piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" +String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) +
                                    " Pre:" + MdShared.fFormataVer(pdPreAntes,piDeciPre).trim() +  "/" + MdShared.fFormataVer(dPre,piDeciPre).trim(),40);

                            if (cComentario.length() > 40)
                                cComentario = cComentario.substring(0,40);

                            if ((this.ServGPS !=null) && (this.ServGPS.canGetLocation()) ) {
                                this.gestorAUDIGPS.Graba( 989, pcCodi, piTipo , piRuta,0,this.pcShPedido, this.pcShSerie, this.piShCentro, StringToInteger(this.pcShEmisor), this.pdShNumero,oPedidosCab.getAge(),0,cComentario,this.ServGPS.getLatitude(),this.ServGPS.getLongitude());
                            }else
                                gestorAUDI.Graba(989,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0,cComentario);

                        }

                        if (this.pdDtoAntes != dDto) {
                            cComentario = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d",piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" +String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) +
                                    " Pre:" + MdShared.fFormataVer(this.pdDtoAntes,piDeciDto).trim() +  "/" + MdShared.fFormataVer(dDto,piDeciDto).trim(),40);
                            if (cComentario.length() > 40)
                                cComentario = cComentario.substring(0,40);

                            if ((this.ServGPS !=null) && (this.ServGPS.canGetLocation()) )
                                this.gestorAUDIGPS.Graba(986,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0,cComentario,this.ServGPS.getLatitude(),this.ServGPS.getLongitude());
                            else
                                this.gestorAUDI.Graba(986,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0,cComentario);

                        }

                        // The GPS service is stopped after the last audit write of this edit.
                        if ( this.ServGPS != null )
                            this.ServGPS.stopUsingGPS();
                    }
                }

                // Tamaños
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                cLinTrz ="0";
                if  (oArticulo.getTrz().trim().equals("1") && ( !(pcTipoTRZ.trim().equals("0") ) ) ) {
                    if (!pcDocDoc.trim().equals(cPedido))
                        cLinTrz ="1";
                    else {
                        if ( (pcTipoDocu.trim().equals("D") && dCan > 0 )  ||  (pcTipoDocu.trim().equals("V")  &&  (dCan < 0) ) ) {
                            cLinTrz ="1";
                        }
                    }
                }

                // Promocion automatica de la plantilla
                if (plPlantillaFin ) {

                    if ( (ptrSel.getiTip() == 2 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;

                        // On an edited line, type 2 takes one unit off per complete block, and
                        // getdCan2() is not used. Example: dCan=7 with getdCan1()=3 gives
                        // dCanProm=2, so the line keeps 5. Here piAutoProm is always 2, whatever
                        // getcPE() holds.
                        float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));
                        dCan = dCan - dCanProm;
                        dCsm= dCsm  - (oArticulo.getMult() * dCanProm) ;

                        pdAutoProm = dCanProm;
                        piAutoProm = 2;

                        GrabaPlus();
                        piAutoProm =0;
                    } else {
                        if ( (ptrSel.getiTip() == 7 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                            // On an edited line, type 7 gifts one unit per complete block on top
                            // of the unchanged quantity. Example: dCan=7 with getdCan1()=3 gives
                            // 2.
                            float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));

                            pdAutoProm = dCanProm;
                            piAutoProm =2;

                            GrabaPlus();
                            piAutoProm =0;
                        }
                    }
                }


                oPedidosLin.setUnd(iUnd);
                oPedidosLin.setCANAlm(dAlm);
                oPedidosLin.setCANBas(dBas);
                oPedidosLin.setCANLog(dLog);
                oPedidosLin.setCANCom(dCom);
                oPedidosLin.setCANCsm(dCsm);
                oPedidosLin.setCan(dCan);

                oPedidosLin.setEnvAlmCan(ldzzEnvAlmCan);

                oPedidosLin.setEnvBasCan(ldzzEnvBasCan);

                oPedidosLin.setEnvLogCan(ldzzEnvLogCan);
                oPedidosLin.setEnvComCan(ldzzEnvComCan);

                oPedidosLin.setEnvCsmCan(ldzzEnvCsmCan);

                oPedidosLin.setEnvPesCan(ldzzEnvPesCan);


                oPedidosLin.setTara(dTara);
                oPedidosLin.setPrecio(dPre);

                oPedidosLin.setTDto(cTipoDto);
                oPedidosLin.setDto(dDto);
                oPedidosLin.setIPV(dImpPV);
                oPedidosLin.setGTR(iGrupoTR);
                oPedidosLin.setEsEnv(cSiEnvase);
                oPedidosLin.setFia(cEsFianza);

                // Saber si es un automatico
                oPedidosLin.setProm(piProm);

                oPedidosLin.setRet("0");

                oPedidosLin.setCoE(cCoe);
                oPedidosLin.setCoECla(pcCECla);
                oPedidosLin.setCoETip(piCETip);
                oPedidosLin.setCoEVal(pdCEVal);
                oPedidosLin.setCoEApli(piCEApl);
                oPedidosLin.setCoEPreRES(pdCoePreRES);
                oPedidosLin.setCoETipRES(pcCoeTipRES);
                oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                oPedidosLin.setCoELab(cCoeLabel);

                oPedidosLin.setOfe(cOfe);
                oPedidosLin.setOfeCla(pcOfCla);
                oPedidosLin.setOfeTip(piOfTip);
                oPedidosLin.setOfeValor(pdOfVal);
                oPedidosLin.setOfeAdi(pdOfPor);
                oPedidosLin.setOfeApli(piOfApl);
                oPedidosLin.setOfePreRES(pdOfPreRES);
                oPedidosLin.setOfeTipRES(pcOfTipRES);
                oPedidosLin.setOfeDtoRES(pdOfDesRES);
                oPedidosLin.setOfeLabel(cOfeLabel);

                // Precio especial
                oPedidosLin.setPrE(cPrE);

                if (piProm!= 0 ) {
                    oPedidosLin.setPrECla(pcPreKey);
                    oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    oPedidosLin.setPrECla(pcPreCla);
                    oPedidosLin.setPrETipo(piPreTip);
                }
                oPedidosLin.setcPrEApliFra(pcPreApliFra);


                oPedidosLin.setPrEVal(pdPreVal);
                oPedidosLin.setPrEAdi(pdPrePor);

                // Trazabilidad
                oPedidosLin.setTrz(cLinTrz);

                oPedidosLin.setRecu(cRecu);

                oPedidosLin.setForNum(cVacio);

                oPedidosLin.setPrTarifa(BuscaTarifa());

                oPedidosLin.setInci(cInci);
                oPedidosLin.setUltVta(cVacio);

                oPedidosLin.setTamU(pdTamU);
                oPedidosLin.setTamC(pdTamC);

                oPedidosLin.setPrAju(BuscaTarifa());

                // Solo se mantiene la televenta fuera de pedidos
                if ( (pcDocDoc.trim().equals(cPedido) )  ||  !(oPedidosLin.getTeleventa().trim().equals("1") ) ) {
                    oPedidosLin.setTeleventa("0");
                }

                oPedidosLin.setClaveLP(cVacio);
                oPedidosLin.setQuinL(cVacio);
                oPedidosLin.setHRL(cVacio);
                oPedidosLin.setFcClaveAP(cVacio);

                oPedidosLin.setdPrEExterna(pdPreEPorc);
                oPedidosLin.setcPrERefeEsta(pcPreERefe);

                int recu =0;
                if (plSiReserva) recu=1;
                oPedidosLin.setiReserva(recu);
                oPedidosLin.setcExclusivo(pcExclusivo);

                if (plSiProvision && (!pcProvision.trim().equals(cVacio))) {
                    String[] SuProv;
                    SuProv = pcProvision.split("\t");

                    oPedidosLin.setcProvision(SuProv[1] +"\t"+SuProv[2]+"\t"+SuProv[3]+"\t"+SuProv[4]+"\t"+SuProv[5]);
                } else {
                    oPedidosLin.setcProvision(cVacio);
                }

                // Null becomes empty so the line never stores null in Desc1.
                if (pcYaDesc1==null) pcYaDesc1= cVacio;

                oPedidosLin.setDesc1(pcYaDesc1);

                // Grabar promocion automatica
                if  ( ((pdAutoProm != 0) && ((piAutoProm == 1 ) || (piAutoProm ==2 ) )  ) && (plFicha==true)   )  {
                    GrabaPlus();
                    mListener.setOnSubmitListener("ReGrabar", oPedidosLin, true, false);
                    return;
                }

                // The edited line returns here, so the common tail below, with "Grabar", runs only
                // for new lines.
                mListener.setOnSubmitListener("ReGrabar", oPedidosLin, false, false);
                return;


            }

            // Descripcion 1
            if (pcYaDesc1==null) pcYaDesc1= "";
            oPedidosLin.setDesc1(pcYaDesc1);

            // This covers promotion flags set outside the template blocks above, which reset
            // piAutoProm to 0 after writing.
            if  ( (pdAutoProm != 0) && ((piAutoProm == 1 ) || (piAutoProm ==2 ) )  )  {
                GrabaPlus();
            }

            mListener.setOnSubmitListener("Grabar", oPedidosLin, plExceDto, plExcePre);

        } catch (Exception ex) {
            // Any failure resets plYabtnTrz and shows the exception message in a toast. Nothing
            // reaches mListener.
            plYabtnTrz = false;
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();

        }
    }

    /**
     * Inserts a new order line for oArticulo into PedidosLin. Quantities and prices start at 0
     * apart from the auto-promotion quantity and the tariff price. It needs db, the gestors,
     * oArticulo, oPedidosCab, oGeneral and the pcSh/piSh order key set beforehand.
     */
    private void GrabaPlus(){
        float ldzzEnvAlmTar =0, ldzzEnvBasTar =0, ldzzEnvLogTar =0, ldzzEnvComTar =0, ldzzEnvCsmTar =0, ldzzEnvPesTar =0;
        String lczzEnvAlmTav ="0", lczzEnvBasTav ="0", lczzEnvLogTav ="0", lczzEnvComTav ="0", lczzEnvCsmTav ="0", lczzEnvPesTav ="0";

        try {
            // The next free line number in this order, used below as fiLinea.
            int iLineaLibre = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjercicio, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

            float dImpTR=0;
            float dImpPV=0;
            int iGrupoTR=0;
            int iTipoTR=0;
            int iMedida=0;

            // Character index 9 of pcGesCAM decides whether the PV amount is written; "0" means
            // write 0. pcGesCAM must hold at least 10 characters. Otherwise substring throws, the
            // catch below reports it, and no line is inserted.
            if (pcGesCAM.substring(9,10).trim().equals("0")){
                dImpPV=0;
            } else {
                dImpPV=oArticulo.getPV();
            }

            // TR is zeroed only when flag index 8 is not "0" and the order header has a TR type or
            // TR of "0". In every other case the article's TR group is looked up.
            if (!pcGesCAM.substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                dImpTR=0;
                iGrupoTR=0;
                iTipoTR=0;
            } else {
                iGrupoTR=oArticulo.getTR();
                if (leeTR(iGrupoTR)) {
                    iTipoTR=piRes;
                    // pdRes and piRes are shared outputs of leeTR and leeArtEnv, so they are read
                    // straight after the call, before another lookup overwrites them. If the group
                    // is not found, iGrupoTR keeps the article's group while the type and amount
                    // stay 0.
                    dImpTR=pdRes;
                }
            }

            // A measure code that is not numeric falls back to 6.
            if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                iMedida=StringToInteger(oArticulo.getMed());
            } else {
                iMedida=6;
            }

            // Container tares and values are read only when the general Envases setting is not
            // "0". Otherwise all six keep 0 and "0".
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Each container is looked up only when its code is neither blank nor "-1". The
                // presentation is zero-padded to three digits (5 becomes "005") to match the text
                // passed as fiArtPrese. On a miss the tare stays 0 and the text value stays "0".
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1") && leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                    ldzzEnvAlmTar = pdRes;
                    lczzEnvAlmTav = pcRes;
                }

                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1") && leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                    ldzzEnvBasTar = pdRes;
                    lczzEnvBasTav = pcRes;
                }

                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1") && leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                    ldzzEnvLogTar = pdRes;
                    lczzEnvLogTav = pcRes;
                }

                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1") && leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                    ldzzEnvComTar = pdRes;
                    lczzEnvComTav = pcRes;
                }

                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1") && leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                    ldzzEnvCsmTar = pdRes;
                    lczzEnvCsmTav = pcRes;
                }

                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1") && leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                    ldzzEnvPesTar = pdRes;
                    lczzEnvPesTav = pcRes;
                }
            }

            String lczzTiV = oArticulo.getcTipoIva();
            if (lczzTiV.trim().equals("")) {
                // When the article has no VAT breakdown text, one is built from the numeric VAT
                // type. For example, Tiva 3 gives "03100000", which is then padded to 40
                // characters with MdShared.RPAD.
                lczzTiV = (String.format(Locale.getDefault(), "%02d", oArticulo.getTiva()) + "100000");
                lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
            }

            String cClaseART = gestorArt.ClasesArtString(gestorArt.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));

            // The VALUES part below must list exactly one value per column here, in the same
            // order. Adding, removing or moving a column means editing both lists together, and
            // the '?' order must still match aArgs.
            String cComm = "INSERT INTO PedidosLin(" +
                    "fiPedLin_Ind" +													        //1
                    ", fcPed " +                                                                //2
                    ", fiEje " +
                    ", fcSer " +
                    ", fiCen " +
                    ", fiTer " +															    //6
                    ", fdNum " +
                    ", fiLinea " +
                    ", fiSubLinea " +
                    ", fcArticulo " +
                    ", fiPress " +
                    ", fcSiPress " +														    //12
                    ", fcSiDOS " +
                    ", fcDesc " +
                    ", fiTIVA " +
                    ", fcTipArt " +
                    ", fiSecc " +
                    ", fiDiv " +                                                                //18
                    ", fiFam " +                                                                //19
                    ", fiSf " +
                    ", fiGru " +
                    ", fiFab " +
                    ", fiMar " +                                                                //23
                    ", fcSiUnd " +                                                              //24
                    ", fiMedi " +
                    ", fdMulti " +
                    ", fdUCom " +
                    ", fdULog " +
                    ", fdULoB " +                                                               //29
                    ", fdCalB " +
                    ", fdUAlm " +
                    ", fiUnd" +
                    // ENVASES
                    ", fdCANAlm " +
                    ", fdCANBas " +                                                             //34
                    ", fdCANLog " +
                    ", fdCANCom " +
                    ", fdCANCsm " +
                    ", fdCan " +                                                                //38
                    ", fcEnvAlmCod " +
                    ", fiEnvAlmPrs " +
                    ", fdEnvAlmTar " +
                    ", fcEnvAlmTaV " +
                    ", fdEnvAlmCan " +                                                          //43

                    ", fcEnvBasCod " +
                    ", fiEnvBasPrs " +
                    ", fdEnvBasTar " +
                    ", fcEnvBasTaV " +
                    ", fdEnvBasCan " +                                                          //48

                    ", fcEnvLogCod " +
                    ", fiEnvLogPrs " +
                    ", fdEnvLogTar " +
                    ", fcEnvLogTaV " +
                    ", fdEnvLogCan " +                                                          //53

                    ", fcEnvComCod " +
                    ", fiEnvComPrs " +
                    ", fdEnvComTar " +
                    ", fcEnvComTaV " +
                    ", fdEnvComCan " +                                                          //58

                    ", fcEnvCsmCod " +
                    ", fiEnvCsmPrs " +
                    ", fdEnvCsmTar " +
                    ", fcEnvCsmTaV " +
                    ", fdEnvCsmCan " +                                                          //63

                    ", fcEnvPesCod " +
                    ", fiEnvPesPrs " +
                    ", fdEnvPesTar " +
                    ", fcEnvPesTaV " +
                    ", fdEnvPesCan " +                                                          //68

                    ", fdTara " +                                                               //69
                    ", fdPrecio " +                                                             //70
                    ", fcTDto " +                                                               //71
                    ", fdDto " +                                                                //72
                    ", fcDtoPP " +                                                              //73
                    ", fdIPV " +                                                                //74
                    ", fiGTR " +                                                                //75
                    ", fiTR " +                                                                 //76
                    ", fdITR " +                                                                //77
                    ", fcEsEnv " +                                                              //78
                    ", fcDep " +                                                                //79
                    ", fcFia " +                                                                //80
                    ", fdFia " +                                                                //81
                    // PESOS
                    ", fdPesAlm " +                                                             //82
                    ", fdPesLog " +                                                             //83
                    ", fdPesCom " +                                                             //84
                    ", fdPesCsm " +                                                             //85
                    ", fdVolAlm " +                                                             //86
                    ", fdVolLog " +                                                             //87
                    ", fdVolCom " +                                                             //88
                    ", fdVolCsm " +                                                             //89

                    ", fiProm " +                                                               //90
                    ", fcRet " +                                                                //91
                    ", fcCoE " +
                    ", fcCoECla " +
                    ", fiCoETip " +                                                             //94
                    ", fdCoEVal " +
                    ", fiCoEApli " +
                    ", fdCoEPreRES " +
                    ", fcCoETipRES " +
                    ", fdCoEDtoRES " +                                                          //99
                    ", fdCoEPreAJU " +
                    ", fcCoELab " +
                    ", fcOfe " +
                    ", fcOfeCla " +
                    ", fiOfeTip " +                                                             //104
                    ", fdOfeValor " +
                    ", fdOfeAdi " +
                    ", fiOfeApli " +
                    ", fdOfePreRES " +
                    ", fcOfeTipRES " +                                                          //109
                    ", fdOfeDtoRES " +
                    ", fcOfeLabel " +
                    ", fcPrE " +
                    ", fcPrECla " +
                    ", fiPrETipo " +                                                             //114
                    ", fdPrEVal " +
                    ", fdPrEAdi " +

                    ", fcTrz " +
                    ", fcRecu " +
                    ", fcForNum " +                                                             //119
                    ", fdPrTarifa " +
                    ", fcInci " +
                    ", fcUltVta " +
                    ", fdUndCan " +
                    ", fdUndTol " +                                                             //124
                    ", fdTamU " +
                    ", fdTamC " +
                    ", fdPrAju " +
                    ", fcTeleventa " +
                    ", fcClaveLP " +                                                             //129
                    ", fcQuinL" +
                    ", fcHRL" +
                    ", fcSubv " +
                    ", fcGesAC " +
                    ", fdImpu1 " +                                                              //134
                    ", fdImpu2 " +
                    ", fdImpu3 " +
                    ", fdImpu4 " +
                    ", fdImpu5 " +
                    ", fdImpu6" +                                                               //139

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

                    ") VALUES (";


            // VALORES
            ArrayList<Object> aArgs = new ArrayList<>();
            // The row ID comes from siguienteID and is inlined as a number, not bound.
            cComm += String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",";        // INDICE
            cComm += "?,"; aArgs.add(pcShPedido);                                                       // Clave Pedido
            cComm += String.format(Locale.getDefault(), "%04d", piShEjercicio) + ",";                   // Ejercicio
            cComm += "?,"; aArgs.add(pcShSerie);                                                        // Serie
            cComm += String.format(Locale.getDefault(), "%d", piShCentro) + ",";                        // Centro
            // pcShEmisor goes into the SQL as is, so it must be a plain numeric literal. It is the
            // same text converted with StringToInteger for LineaNEXT.
            cComm += pcShEmisor + ",";                                                                  // Terminal
            // %f follows the default locale, which can write a decimal comma; the replace turns it
            // into a dot so SQL reads one number. For example, 123.0 in a comma locale gives
            // "123,000000", which becomes "123.000000". Without the replace the comma would split
            // it into two values and shift every later column.
            cComm += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";      // Numero Documento
            // %03d only pads with zeros (7 becomes "007"), and SQL still reads the literal as the
            // number 7.
            cComm += String.format(Locale.getDefault(), "%03d", iLineaLibre) + ",";                     // LINEA
            cComm += String.format(Locale.getDefault(), "%d", 0) + ",";                                 // SUBLINEA (ponemos cero)
            cComm += "?,"; aArgs.add(oArticulo.getCodigo());                                            // COD ARTI
            cComm += String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) + ",";            // PRESENTACION
            cComm += "?,"; aArgs.add(pcTienePrese);                                                     // TIENE PRESENTACION
            cComm += "?,"; aArgs.add(oArticulo.getDOS());                                               // RECOPILACION
            cComm += "?,"; aArgs.add(oArticulo.getDes());                                               // DESCRIPCION
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getTiva()) + ",";               // TIPO IVA
            cComm += "?,"; aArgs.add(oArticulo.getTipArt());                                            // TIPO ARTI
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getSecc()) + ",";               // SECCION
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getDiv()) + ",";                // DIVISION
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getfam()) + ",";                // FAMILIA
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getSubf()) + ",";               // SUBFAMILIA
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getGru()) + ",";                // GRUPO
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getFab()) + ",";                // FABRICANTE
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getMar()) + ",";                // MARCA
            cComm += "?,"; aArgs.add(oArticulo.getGEsUnd());                                            // VENDE SOLO UNIDADES
            cComm += String.format(Locale.getDefault(), "%d", iMedida) + ",";                           // TIPOS MEDIDA
            cComm += MdShared.FloatToString(oArticulo.getMult(), 2) + ",";                                   // MULTIPLOS
            cComm += MdShared.FloatToString(oArticulo.getUndCom(), 0) + ",";                                 // UNIDAD COMERCIAL
            cComm += MdShared.FloatToString(oArticulo.getUndLog(), 0) + ",";                                 // UNIDAD LOGISTICA
            cComm += MdShared.FloatToString(oArticulo.getLogBase(), 0) + ",";                                // UNIDAD LOGISTICA CALCULO BASE
            cComm += MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ",";                                // UNIDAD ALMACEN CALCULO BASE
            cComm += MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";                                 // UNIDAD ALMACEN
            cComm += String.format(Locale.getDefault(), "%d", 0) + ",";                                 // UNIDADES (ponemos cero)

            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD ALMACEN
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD BASE
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD LOGISTICA
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // CANTIDAD COMERCIAL
            // The auto-promotion quantity fills both the consumption quantity (2 decimals) and the
            // total quantity (piDeciCan decimals). The other unit quantities start at 0.
            cComm += MdShared.FloatToString(pdAutoProm, 2) + ",";                                           // CANTIDAD CONSUMO
            cComm += MdShared.FloatToString(pdAutoProm, piDeciCan) + ",";                                               // CANTIDAD

            // ENV ALMACEN
            cComm += "?,"; aArgs.add(oArticulo.getEAlm());                                            // ENV ALM COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreEAlm()) + ",";          // ENV ALM PRS
            cComm += MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",";                  // ENV ALM TAR
            cComm += "?,"; aArgs.add(lczzEnvAlmTav);            // ENV ALM TAV
            cComm += MdShared.FloatToString(oArticulo.getCanEAlm(), piDeciCan) + ",";                 // ENV ALM CAN

            // ENV BASE
            cComm += "?,"; aArgs.add(oArticulo.getEBas());                                            // ENV BAS COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreEBas()) + ",";          // ENV BAS PRS
            cComm += MdShared.FloatToString(ldzzEnvBasTar, 2) + ",";                  // ENV BAS TAR
            cComm += "?,"; aArgs.add(lczzEnvBasTav);            // ENV BAS TAV
            cComm += MdShared.FloatToString(oArticulo.getCanEBas(), piDeciCan) + ",";                 // ENV BAS CAN

            // ENV LOGI
            cComm += "?,"; aArgs.add(oArticulo.getELog());                                            // ENV LOG COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreELog()) + ",";          // ENV LOG PRS
            cComm += MdShared.FloatToString(ldzzEnvLogTar, 2) + ",";                  // ENV LOG TAR
            cComm += "?,"; aArgs.add(lczzEnvLogTav);            // ENV LOG TAV
            cComm += MdShared.FloatToString(oArticulo.getCanELog(), piDeciCan) + ",";                 // ENV LOG CAN

            // ENV COMER
            cComm += "?,"; aArgs.add(oArticulo.getECom());                                            // ENV COM COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreECom()) + ",";          // ENV COM PRS
            cComm += MdShared.FloatToString(ldzzEnvComTar, 2) + ",";                  // ENV COM TAR
            cComm += "?,"; aArgs.add(lczzEnvComTav);            // ENV COM TAV
            cComm += MdShared.FloatToString(oArticulo.getCanECom(), piDeciCan) + ",";                 // ENV COM CAN

            // ENV CONSUMO
            cComm += "?,"; aArgs.add(oArticulo.getECsm());                                            // ENV CSM COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreECsm()) + ",";          // ENV CSM PRS
            cComm += MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",";                  // ENV CSM TAR
            cComm += "?,"; aArgs.add(lczzEnvCsmTav);            // ENV CSM TAV
            cComm += MdShared.FloatToString(oArticulo.getCanECSm(), piDeciCan) + ",";                 // ENV CSM CAN

            // ENV PESADO
            cComm += "?,"; aArgs.add(oArticulo.getEPes());                                            // ENV PES COD
            cComm += String.format(Locale.getDefault(), "%d", oArticulo.getPreEPes()) + ",";          // ENV PES PRS
            cComm += MdShared.FloatToString(ldzzEnvPesTar, 2) + ",";                  // ENV PES TAR
            cComm += "?,"; aArgs.add(lczzEnvPesTav);            // ENV PES TAV
            cComm += MdShared.FloatToString(oArticulo.getCanEPes(), piDeciCan) + ",";                // ENV PES CAN

            // ECONOMICO
            cComm += MdShared.FloatToString(0, piDeciCan) + ",";                                             // TARA
            cComm += MdShared.FloatToString(0, piDeciPre) + ",";                                             // PRECIO
            cComm += "'%',";                                                                            // TIPO DTO
            cComm += MdShared.FloatToString(0, piDeciDto) + ",";                                             // DTO
            cComm += "?,"; aArgs.add(oArticulo.getDtopp());                                           // DTOPP
            cComm += MdShared.FloatToString(dImpPV, 6) + ",";                                                // IMP PV
            cComm += String.format(Locale.getDefault(), "%d", iGrupoTR) + ",";                          // GRUPO TR
            cComm += String.format(Locale.getDefault(), "%d", iTipoTR) + ",";                           // TIPO TR
            cComm += MdShared.FloatToString(dImpTR, 6) + ",";                                                // IMPORTE TR
            // These fill fcEsEnv, fcDep and fcFia.
            cComm += "'0'," + "'0'," + "'0',";                                                          // ES ENVASE	, DEPOSITO, DTO FIA
            cComm += MdShared.FloatToString(0, 2) + ",";                                                     // DTO FIA IMPORTE

            // PESOS Y VOLUMNEN
            cComm += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getLogPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getSumPes(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getComVol(), 3) + ",";
            cComm += MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
            cComm += String.format(Locale.getDefault(), "%d", piAutoProm) + ",";                        // PROMOCION


            cComm += "'0',";                        // ES RETORNABLE
            cComm += "'0',";                     // COE APLICADA
            // These are the nine COE columns from fcCoECla to fcCoELab, with empty text and zero
            // numbers. The count must stay at nine.
            cComm += "'',"+" 0, "+" 0, "+" 0, "+" 0, "+" '', "+" 0, "+" 0, "+" '',";      // COE WEB
            cComm += "'0',";                      // Oferta Aplicada
            // These are the nine offer columns from fcOfeCla to fcOfeLabel. The count must stay at
            // nine.
            cComm += "'',"+" 0, "+" 0, "+" 0, "+" 0, "+" 0, " +" '', "+" 0, "+" '',";      // OFE WEB
            cComm += "'',"+" '',";                                                            // PROMO EXPRESS APLICADA / CLAVE

            cComm += String.format(Locale.getDefault(), "%d", 0) + ",";                                                   // PROMO EXPRESS TIPO
            cComm += MdShared.FloatToString(0, piDeciPre) + ",";                                               // PROMO EXPRESS VALOR
            cComm += MdShared.FloatToString(0, piDeciPre) + ",";                                               // PROMO EXPRESS ADICIONAL

            // One bound value for traceability, then fcRecu is 'R' and fcForNum is empty.
            cComm += "?,'R','',"; aArgs.add(oArticulo.getTrz());                                             // TRAZABILIDAD, RECUPERAR, FORMULARIO NUM
            // BuscaTarifa is called here and again for the adjusted price, so both columns get the
            // tariff price it returns.
            cComm += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",";                          // PRECIO TARIFA
            cComm += "'',";                                                                             // INCIDENCIAS
            cComm += "'',";                                                                             // ULT VENTA
            cComm += MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ",";                                    // UNIDAD DE CANTIDAD
            cComm += MdShared.FloatToString(oArticulo.getTol(), 4) + ",";                                         // TOLERANCIA
            cComm += MdShared.FloatToString(pdTamU, 6) + ",";                                                    // TAMAÑO UNIDAD
            cComm += MdShared.FloatToString(pdTamC, 6) + ",";                                                    // TAMAÑO CAJAS
            cComm += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",";                          // IMPORTE AJUSTADO
            cComm += "'0',";                        // TELEVENTA
            // These are five empty text columns (fcClaveLP, fcQuinL, fcHRL, fcSubv, fcGesAC), then
            // six zero taxes fdImpu1 to fdImpu6, then an empty fcDesc1.
            cComm += "'','',"+ "'', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";   // CLAVE LP, QUINL, HRL, SUBV, GESAC, IMPUESTOS, DESC1

            // This fills fcPrEApliFra. The three columns after it come from lczzTiV, cClaseART and
            // an empty fcClaveAP.
            cComm += "'1',";                        // PROMO EXPRESS APLICADA EN FACTURA

            cComm += "?,"; aArgs.add(lczzTiV);          // Desglose ENVIO IMPUESTOS
            cComm += "?,"; aArgs.add(cClaseART);        // Clase artiiculo
            cComm += "'',";                                // Clave Agrupable
            // pdPreEPorc is appended with Java's own float-to-text conversion, which always uses a
            // dot, so this value needs no locale replace. It fills fdPrEExterna, and the bound
            // string fills fcPrERefeEsta.
            cComm += pdPreEPorc + ", ?,"; aArgs.add(pcPreERefe);                               // % PVP en Separado / REFERENCIA
            // Reserva is written as 0. The last two columns are an empty fcProvision and fcDepoExc
            // set to '0'.
            cComm += " 0 ";                                   // RESERVA
            cComm += ",'','0')";                                   // PROVISION, DEPOSITO EXC

            // The '?' placeholders are filled from aArgs in order, so each aArgs.add must sit at
            // the same position as its '?' in the string. The other values are already inlined as
            // literals.
            db.execSQL(cComm, aArgs.toArray());

        } catch (Exception e) {
            // Any failure is handed to AvisoYN, and the method returns normally without inserting
            // the line. This covers a short pcGesCAM, a failed lookup or a failed INSERT.
            AvisoYN("ERROR (GrabaPlus)", e.getMessage(), getActivity());
        }
    }

    /**
     * Looks up a container article by code and presentation and returns true if a row exists. Its
     * tare goes to pdRes and its text value to pcRes. Both are reset first, so a miss leaves 0 and
     * "".
     */
    private boolean leeArtEnv(String lcArtEnv, String lcPrsEnv) {
        boolean lRes = false;
        pdRes = 0;
        pcRes = "";

        String cQuery = "SELECT fdArtTara, fcArtVarTara FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese = ? order by fcArtCodigo, fiArtPrese";
        Cursor crART = db.rawQuery(cQuery, new String[]{lcArtEnv, lcPrsEnv});

        // Only the first matching row is used. No row gives false with the reset values.
        if (crART.moveToFirst()) {
            pdRes =crART.getFloat(0);
            pcRes =crART.getString(1);
            lRes = true;
        }

        crART.close();
        return lRes;
    }


    /**
     * Looks up a TR group and returns true if found, with the type in piRes and the amount in
     * pdRes. A miss leaves both at 0.
     */
    private boolean leeTR(int iCodigo) {
        boolean lRes = false;
        piRes = 0;
        pdRes = 0;

        // iCodigo is an int, so the concatenated text holds only digits and an optional minus
        // sign.
        String cQuery = "SELECT fcGTRTipo, fdGTRImporte FROM GruposTR WHERE GruposTR.fiGTRGrupo = '" + iCodigo + "'";
        Cursor crART = db.rawQuery(cQuery, null);

        if (crART.moveToFirst()) {
            // The type is stored as text and converted with StringToInteger.
            piRes = StringToInteger(crART.getString( 0));
            pdRes = crART.getFloat(1);
            lRes = true;
        }

        crART.close();
        return lRes;
    }

    /**
     * Returns true when the line must be rejected because the net price is below the minimum or
     * the discount is above the allowed maximum. It can also set plExcePre or plExceDto when the
     * user accepts the excess.
     */
    private boolean ExcesoDto() {
        boolean lRes = false;
        float ldMx = 0;
        float ldPreMin = 0;
        String cClave = "";
        float dPreci = 0,dDescu = 0;
        String cDtoPP = oArticulo.getDtopp();
        float dCan = fxDiCan();
        boolean lSigue = true;
        // A "D" document with a positive quantity, a "V" document with a negative one, or an order
        // with provision skips every check.
        if (oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0 ||
                oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0) {
            lSigue = false;
        }
        if (plSiProvision) lSigue = false;
        if (lSigue) {
            if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre))
                dPreci = StringTofloat(etPrec.getText().toString().trim());

            String cTipoDto = "I";
            // These button labels mean a percentage, parsed with piDeciDto. Any other label means
            // an amount off the price, parsed with piDeciPre.
            if (!btnDto.getText().equals("Dto(%)") && !btnDto.getText().equals("Prom.%")) {
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre))
                    dDescu = StringTofloat(etDto.getText().toString().trim());
            } else {
                cTipoDto = "%";
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))
                    dDescu = StringTofloat(etDto.getText().toString().trim());
            }


            if (piProm == 0) { // Si no es veo los descuentos clave
                int iCliTari;
                if (plSWFR)
                    iCliTari = oPedidosCab.getTari();
                else
                    iCliTari = oCliente.getTarifa();
                // Tariffs 1 to 6 pick the article's discount key. Any other value leaves cClave
                // empty, so no maximum is looked up.
                if (iCliTari == 1) cClave = oArticulo.getDto1();
                if (iCliTari == 2) cClave = oArticulo.getDto2();
                if (iCliTari == 3) cClave = oArticulo.getDto3();
                if (iCliTari == 4) cClave = oArticulo.getDto4();
                if (iCliTari == 5) cClave = oArticulo.getDto5();
                if (iCliTari == 6) cClave = oArticulo.getDto6();

                if (!cClave.trim().equals("")) {
                    String cQuery = "SELECT fdClaPorcentaje FROM Clavedto WHERE fcClaCodigo = ?";
                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{cClave});
                    // If several rows match, the last row's percentage is the one kept.
                    if (rdr4.moveToFirst()) {
                        do {
                            ldMx = MdShared.Redondea(rdr4.getFloat(0), 2);
                        } while (rdr4.moveToNext());
                    }
                    rdr4.close();
                }

                // Obtiene precio minimo de la tarifa que el el pedido nos dice
                if (!pcTarifaMin.trim().equals("0")) {
                    if (pcTarifaMin.trim().equals("1")) ldPreMin = MdShared.Redondea(oArticulo.getTar1(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("2")) ldPreMin = MdShared.Redondea(oArticulo.getTar2(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("3")) ldPreMin = MdShared.Redondea(oArticulo.getTar3(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("4")) ldPreMin = MdShared.Redondea(oArticulo.getTar4(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("5")) ldPreMin = MdShared.Redondea(oArticulo.getTar5(), oGeneral.getDeciPre());
                    if (pcTarifaMin.trim().equals("6")) ldPreMin = MdShared.Redondea(oArticulo.getTar6(), oGeneral.getDeciPre());
                }

                // pcUsuFUN must have at least one character, or substring throws.
                if ((!oArticulo.getTipArt().trim().equals("3") &&
                        !pcUsuFUN.substring(0, 1).trim().equals("0")) ||
                        pcPreMinimo.trim().equals("1")) {  // Compruebo el precio si el usuario tiene permiso

                    // Si esta seleccionada y activa no comprueba el precio minimo
                    if (((chkOfe.getVisibility() != View.GONE) && chkOfe.isChecked()) ||
                            ((chkCoe.getVisibility() != View.GONE) && chkCoe.isChecked()) || piProm != 0) {
                    } else {
                        // Nothing is checked unless there is a maximum discount or a minimum price
                        // to compare with.
                        if (ldMx!=0 || ldPreMin!=0) {
                            float ldTarifa = BuscaTarifa();
                            float ldPR = dPreci;

                            // Net price example: price 10 with amount 2 gives 8. Price 10 with 10%
                            // gives 9.
                            if (dDescu != 0) {
                                if (cTipoDto.trim().equals("I"))
                                    ldPR = ldPR - dDescu;
                                else
                                    ldPR = ldPR - ((ldPR * dDescu) / 100);
                            }

                            // Si es DYC descuentas el dto de cabecera
                            if (pcShLicencia.trim().equals("DYC")) {
                                // For DYC, only a negative header discount is applied, and only
                                // when the article's dtopp is "1". For example, 8 with -5 gives
                                // 7.6.
                                if (pdDtoQto < 0 && cDtoPP.trim().equals("1")) {
                                    ldPR = ldPR + ((ldPR * pdDtoQto) / 100);
                                    ldPR = MdShared.Redondea(ldPR, 2);
                                }
                            }else {
                                if (oGeneral.getDtoMenVta().trim().equals("1")) {
                                    if (pdDtoQto != 0 && cDtoPP.trim().equals("1")) {
                                        ldPR = ldPR + ((ldPR * pdDtoQto) / 100);
                                    }
                                }
                            }

                            // Discount as a percentage of the tariff. For example, tariff 10 and
                            // net 8 give ldDD 2 and ldDD1 20.
                            float ldDD = BuscaTarifa() - ldPR;
                            float ldDD1 = 0;
                            // A zero tariff leaves the percentage at 0, so the maximum-discount
                            // check can never fire.
                            if (ldTarifa!=0) ldDD1 = (100 * ldDD / ldTarifa);
                            ldDD1 = MdShared.Redondea(ldDD1,2);
                            // Si no esta activado el precio minimo
                            if (!pcPreMinimo.trim().equals("1")) {
                                if (ldPreMin!=0) {
                                    if (ldPreMin>ldPR) {
                                        // A pcPreMinimo of "3" blocks the line. A value of "2"
                                        // asks the user, and the line passes only if plResul is
                                        // true after the dialog call.
                                        if (pcPreMinimo.trim().equals("3")) { // No permitido
                                            DialogoAviso("Control Precio", "Precio inferior al MINIMO", "", false);
                                            lRes = true;
                                        }
                                        if (pcPreMinimo.trim().equals("2")) { // Solicita aceptacion
                                            plResul = false;
                                            DialogoAviso("Control Precio", "Precio inferior al MINIMO", "ï¿½Desea continuar?", true);
                                            if (!plResul) {
                                                lRes = true;
                                            } else
                                                plExcePre = true;
                                        }
                                    }
                                }
                            }

                            // The first pcUsuFUN character sets the rule: "1" skips the discount
                            // check, "3" blocks, and "2" asks. The check only runs if the price
                            // check did not already reject the line.
                            if (!pcUsuFUN.substring(0, 1).trim().equals("1")) { // si puede cambiar el dto
                                if (!lRes) {
                                    if (ldMx != 0) { // si el dto max es != 0
                                        if (ldDD1 > ldMx) {
                                            if (pcUsuFUN.substring(0, 1).trim().equals("3")) {
                                                DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "", false);
                                                lRes = true;
                                            }
                                            if (pcUsuFUN.substring(0, 1).trim().equals("2")) {
                                                plResul = false;
                                                DialogoAviso("Exceso Descuento", "Descuento superior al permitido", "ï¿½Desea continuar?", true);
                                                if (!plResul) {
                                                    lRes = true;
                                                } else
                                                    plExceDto = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return lRes;
    }

    /**
     * Truncates toward zero. For example, 2 decimals and 3.456 give 345, which becomes 3.45. Large
     * values overflow the int cast.
     */
    public float Trunca(int numeroDecimales, float numero){
        int i,j=1;
        int entero;
        float dRes;
        if (numeroDecimales==0){
            dRes = (int)numero;
        }else {
            for (i = 0; i < numeroDecimales; i++)
                j *= 10;
            entero = (int) (j * numero);
            dRes = (float) entero / j;
        }
        return dRes;
    }

    /**
     * Despite the name, this rounds. For example, 2 decimals and 3.456 give 345.6, which rounds to
     * 346 and becomes 3.46.
     */
    public float TruncaN(int numeroDecimales, float decimal){
        float numero = (float) (decimal * Math.pow(10, numeroDecimales));
        return (float) ((float) Math.round(numero) / Math.pow(10, numeroDecimales));
    }

    /**
     * Result from the traceability dialog. "Grabar" only closes it, and the dialog is dismissed on
     * every path.
     */
    @Override
    public void setOnSubmitListener(final String arg, TmpONE oTmpONE) {
        String cLote = "";
        plYabtnTrz = false;
        if (db != null && !db.isOpen()) AbrirBD();

        if (!arg.trim().equals("Grabar")) {
            if (arg.trim().equals("Cancelar")) {
                String cQuery = "SELECT * FROM TmpONE";
                Cursor rdr = db.rawQuery(cQuery,null);
                // The lot is taken from column index 4 of the last TmpONE row. An empty table
                // clears the lot field.
                if (rdr.moveToFirst()) {
                    do {
                        cLote = rdr.getString(4);
                    } while (rdr.moveToNext());
                }
                rdr.close();
                etLote.setText(cLote);
                piFoco = 33;
                EnviaFocoNext();
            }else {
                if (arg.trim().equals("Completado")) {
                    ValidaLinea();
                }
            }
        }
        TRZDialogo.dismiss();
    }

    /**
     * The dialog is not cancelable, so it closes only through setOnSubmitListener above.
     */
    private void DialogoTRZ(){
        TRZDialogo = new DialogoTRZ();
        TRZDialogo.mListener = this;
        TRZDialogo.setCancelable(false);
        TRZDialogo.pcArticulo = oArticulo.getCodigo();
        TRZDialogo.piPress = oArticulo.getPrese();
        TRZDialogo.db = db;
        TRZDialogo.piDeciCan = piDeciCan;
        TRZDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        TRZDialogo.pcGenTRZPide = oGeneral.getTrzPedi();
        TRZDialogo.pcGenFUN = oGeneral.getFun();
        TRZDialogo.oTmpONE = oTmpONE;
        TRZDialogo.pdCANTOT = fxDiCan();
        TRZDialogo.oGeneral = oGeneral;
        TRZDialogo.pcLoteAnt = pcLoteAnt;
        TRZDialogo.pcUsuExiControl = pcUsuExiControl;

        // Units are passed only when the article's GEsUnd is "1" and the units field is numeric
        // with no decimals.
        if (oArticulo.getGEsUnd().trim().equals("1")) {
            if (MdShared.isNumerico(etUnd.getText().toString().trim(),0)) {
                TRZDialogo.pdUNDTOT = StringTofloat(etUnd.getText().toString().trim());
            }
        }
        TRZDialogo.pcUsuVAR = pcUsuVAR;

        TRZDialogo.show(getFragmentManager(),"");

    }

	/**
	 * Fills the dialog from oPedidosLin to edit an existing line. When plSRCDLin is false it does
	 * a full reload, restoring or recomputing the coefficient, offer and PrE state. When it is
	 * true it only shows price, quantities and discount from values the fragment already holds.
	 */
	private void PintaModi() {
		// Marca que se están cargando los datos de la línea a modificar
		plCargandoModi=true;
		fxAgru();
		PantaArticulo();
		fxCan(false);
		if(!plSRCDLin) {
			// The stored price is shown only for a non-zero quantity. With zero quantity the price
			// left by PantaArticulo and fxCan stays.
			if (oPedidosLin.getCan()!=0) etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
			if(oArticulo.getTipArt().trim().equals("2")){
				if(etLog.getVisibility()==View.VISIBLE){
					etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
				}
				if(etCom.getVisibility()==View.VISIBLE) {
					etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
				}
				if(oPedidosLin.getSiUnd().trim().equals("1")) {
					etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
				}
				etNeto.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
				// On a Pedido the line quantity goes straight into etCan. Otherwise it becomes the
				// total in etCanTot and etCan restarts at zero.
				if(pcDocDoc.trim().equals("Pedido")){
					etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
				}else{
					etCanTot.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan).trim());
					etCan.setText(fFormataVer(0,piDeciCan));
				}
			}else{
				etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
				etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
				etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
				etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
				etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
				etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
			}
			if(oPedidosLin.getTDto().trim().equals("%")){
				btnDto.setText("Dto(%)");
				tvTipoDto.setText("Descuento en porcentaje");
				tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
				etDto.setBackgroundColor(getResources().getColor(R.color.white));
				btnDto.setBackgroundResource(R.drawable.efecto_boton);
				etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
			}else {
				btnDto.setText("Dto(I)");
				tvTipoDto.setText("Descuento en importe");
				tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
				etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
				btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
				etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciPre));
			}
			if (oPedidosLin.getFia().trim().equals("1")) {
				btnPrecio.setText("Fianza");
			}
			if(oPedidosLin.getCoE().trim().equals("1")) {
				chkCoe.setVisibility(View.VISIBLE);
				chkCoe.setChecked(true);
				btnCoe.setVisibility(View.VISIBLE);
				piCETip = oPedidosLin.getCoETip();
				piCEApl = oPedidosLin.getCoEApli();
				pcCECla = oPedidosLin.getCoECla();
				pdCEVal = oPedidosLin.getCoEVal();
				pdCoeDesRES = oPedidosLin.getCoEDtoRES();
				pdCoePreRES = oPedidosLin.getCoEPreRES();
				pcCoeTipRES = oPedidosLin.getCoETipRES();
				pdCoePreAJU = oPedidosLin.getCoEPreAJU();
				pcCoeMensa = oPedidosLin.getCoELab();
			}else {
				if(!plSRCDLin) {
					chkCoe.setVisibility(View.GONE);
					chkCoe.setChecked(false);
					btnCoe.setVisibility(View.GONE);
					AceraCE();
					// Recomputes the coefficient only when all four conditions hold. getFun()
					// needs at least 8 characters and getCliSW() at least 18, or substring throws
					// StringIndexOutOfBoundsException. The check box appears, unchecked, only if
					// fxCOE left a non-empty pcCECla.
					if (!plSWFR && oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17, 18).equals("1")) {
						fxCOE(true);
						if(!pcCECla.trim().equals("")){
							chkCoe.setVisibility(View.VISIBLE);
							chkCoe.setChecked(false);
						}
					}
				}
			}
			if(oPedidosLin.getOfe().trim().equals("1")) {
				chkOfe.setVisibility(View.VISIBLE);
				chkOfe.setChecked(true);
				// The offer stays checked but is locked unless character 3 of pcGesCAM is "1".
				// pcGesCAM needs at least 4 characters.
				if(!pcGesCAM.substring(3,4).trim().equals("1")) chkOfe.setEnabled(false);
				btnOfe.setVisibility(View.VISIBLE);
				piOfTip = oPedidosLin.getOfeTip();
				piOfApl = oPedidosLin.getOfeApli();
				pcOfCla = oPedidosLin.getOfeCla();
				pdOfPor = oPedidosLin.getOfeAdi();
				pdOfVal = oPedidosLin.getOfeValor();
				pdOfDesRES = oPedidosLin.getOfeDtoRES();
				pdOfPreRES = oPedidosLin.getOfePreRES();
				pcOfTipRES = oPedidosLin.getOfeTipRES();
				pcOfeMensa = oPedidosLin.getOfeLabel();
				// A stored non-zero offer discount replaces the discount written just above. A
				// zero one leaves that discount in place.
				if(pdOfDesRES!=0) etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));
			}else {
				if(!plSRCDLin) {
					chkOfe.setVisibility(View.GONE);
					chkOfe.setChecked(false);
					btnOfe.setVisibility(View.GONE);
					AceraOfertas();
					// Same rule for offers, on character 7 of getFun() and character 17 of
					// getCliSW(). The check box appears, unchecked, only if fxOfe left a non-empty
					// pcOfCla.
					if (!plSWFR && oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16, 17).equals("1")) {
						fxOfe(false, true);
						if(!pcOfCla.trim().equals("")){
							chkOfe.setVisibility(View.VISIBLE);
							chkOfe.setChecked(false);
						}
					}
				}
			}
			if(oPedidosLin.getPrE().trim().equals("1")) {
				chkPre.setVisibility(View.VISIBLE);
				chkPre.setChecked(true);
				// Same lock for PrE, on character 4 of pcGesCAM, which therefore needs at least 5
				// characters.
				if(!pcGesCAM.substring(4,5).trim().equals("1")) chkPre.setEnabled(false);
				btnPrE.setVisibility(View.VISIBLE);
				// With licence "MOR" the PrE option stays checked and its values are still loaded,
				// but its controls are hidden.
				if(pcShLicencia.trim().equals("MOR")){
					chkPre.setVisibility(View.GONE);
					btnPrE.setVisibility(View.GONE);
				}
				piPreTip = oPedidosLin.getPrETipo();
				pcPreCla = oPedidosLin.getPrECla();
				pdPrePor = oPedidosLin.getPrEAdi();
				pdPreVal = oPedidosLin.getPrEVal();
			}else {
				if(!plSRCDLin) {
					chkPre.setVisibility(View.GONE);
					chkPre.setChecked(false);
					btnPrE.setVisibility(View.GONE);
					AceraPrE();
				}
			}
			// The reason spinner appears only for a "D" document with positive quantity or a "V"
			// document with negative quantity. A zero quantity always hides it.
			if((pcTipoDocu.trim().equals("D") && oPedidosLin.getCan()>0) ||
					(pcTipoDocu.trim().equals("V") && oPedidosLin.getCan()<0)){
				spmotivo.setVisibility(View.VISIBLE);
                // Price becomes editable on these return lines only when character 32 of pcUsuVAR
                // is "1". pcUsuVAR needs at least 33 characters.
                if(pcUsuVAR.substring(32,33).trim().equals("1")){
                    etPrec.setFocusableInTouchMode(true);
                    etPrec.setFocusable(true);
                    etPrec.setEnabled(true);
                }
				// Only codes R, C, D and O change the spinner, and only R shows the lot field and
				// its button, and only on a Pedido. Any other code keeps the current selection.
				if(oPedidosLin.getRecu().trim().equals("R")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.VISIBLE);
						etLote.setVisibility(View.VISIBLE);
						btnTRZ.setVisibility(View.VISIBLE);
					}
				}
				if(oPedidosLin.getRecu().trim().equals("C")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
				}
				if(oPedidosLin.getRecu().trim().equals("D")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
				}
				if(oPedidosLin.getRecu().trim().equals("O")){
					spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
				}
			}else{
				spmotivo.setVisibility(View.GONE);
					if(pcDocDoc.trim().equals("Pedido")){
						lblNomLote.setVisibility(View.GONE);
						etLote.setVisibility(View.GONE);
						btnTRZ.setVisibility(View.GONE);
					}
			}
			// Starts at the first incidence, then picks the first entry whose trimmed code equals
			// getInci(). getInci() is not trimmed, so padding on it prevents a match.
			spInci.setSelection(0);
			for(int i=0;i<arrInci.size();i++){
				if(arrInci.get(i).getCod().trim().equals(oPedidosLin.getInci())){
					spInci.setSelection(i);
					break;
				}
			}
//Poner promociones
			btnProm.setVisibility(View.VISIBLE);
			// The promotions button hides only when characters 1 and 2 of the trimmed cVarios are
			// both "0". cVarios needs at least 3 characters after trimming.
			if(oArticulo.getcVarios().trim().substring(1,2).equals("0") && (oArticulo.getcVarios().trim().substring(2,3).equals("0"))){
				btnProm.setVisibility(View.GONE);
			}
			// A promoted line locks price and discount. Type 3 shows pdDtoAntes as an amount with
			// price decimals. Any other type restores pdPreAntes and shows pdDtoAntes as a
			// percentage.
			if(oPedidosLin.getProm()!=0) {
				etPrec.setEnabled(false);
				etDto.setEnabled(false);
				if (oPedidosLin.getProm() == 3) {
					btnDto.setText("Prom(I)");
					tvTipoDto.setText("Descuento en importe");
					tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
					etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
					btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
					etDto.setText(fFormataVer(pdDtoAntes, piDeciPre));
				} else {
					etPrec.setText(fFormataVer(pdPreAntes, piDeciPre));
					btnDto.setText("Dto(%)");
					tvTipoDto.setText("Descuento en porcentaje");
					tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
					etDto.setBackgroundColor(getResources().getColor(R.color.white));
					btnDto.setBackgroundResource(R.drawable.efecto_boton);
					etDto.setText(fFormataVer(pdDtoAntes, piDeciDto));
				}
				btnProm.setText("(X) Promociones");
			} else {
				btnProm.setText("Promociones");
			}
		}else{

				etPrec.setText(fFormataVer(oPedidosLin.getPrecio(), piDeciPre));
				// This reads the button label before the getFia check below sets it, so it sees
				// the label left by PantaArticulo or an earlier load.
				if (oArticulo.getTipArt().trim().equals("4") && btnPrecio.getText().equals("Fianza")) {
					etPrec.setText(fFormataVer(pdFianza, piDeciPre));
				}

				if(oArticulo.getTipArt().trim().equals("2")){
					if(etLog.getVisibility()==View.VISIBLE){
						etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
					}
					if(etCom.getVisibility()==View.VISIBLE) {
						etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
					}
					if(oPedidosLin.getSiUnd().trim().equals("1")) {
						etUnd.setText(fFormataVer(oPedidosLin.getUnd(), 0));
					}
					etNeto.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
					etCanTot.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan).trim());
					etCan.setText(fFormataVer(0,piDeciCan));
				}else{
					etAlm.setText(fFormataVer(oPedidosLin.getCANAlm(), 0));
					etBas.setText(fFormataVer(oPedidosLin.getCANBas(), 0));
					etLog.setText(fFormataVer(oPedidosLin.getCANLog(), 0));
					etCom.setText(fFormataVer(oPedidosLin.getCANCom(), 0));
					etUnd.setText(fFormataVer(oPedidosLin.getCANCsm(), piDeciCan));
					etCan.setText(fFormataVer(oPedidosLin.getCan(),piDeciCan));
					// With etCan disabled, a multiple of 1 and no stored consumer units, the units
					// field shows the total quantity instead of zero.
					if(!etCan.isEnabled() ){

						if(oArticulo.getMult()==1 && oPedidosLin.getCANCsm()==0){
							etUnd.setText(fFormataVer(oPedidosLin.getCan(), piDeciCan));
						}
					}
				}
				if(oPedidosLin.getTDto().trim().equals("%")){
					btnDto.setText("Dto(%)");
					tvTipoDto.setText("Descuento en porcentaje");
					tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
					etDto.setBackgroundColor(getResources().getColor(R.color.white));
					btnDto.setBackgroundResource(R.drawable.efecto_boton);
					etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciDto));
				}else {
					btnDto.setText("Dto(I)");
					tvTipoDto.setText("Descuento en importe");
					tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
					etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
					btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
					etDto.setText(MdShared.fFormataVer(oPedidosLin.getDto(), piDeciPre));
				}
				if (oPedidosLin.getFia().trim().equals("1")) {
					btnPrecio.setText("Fianza");
				}
				// Coefficient and offer results come from fields already held. The offer block
				// runs second, so when both apply, the offer price and discount are the ones left
				// showing.
				if(pcGenFun.substring(7,8).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17,18).equals("1") && !pcCECla.trim().equals("") && chkCoe.isChecked()){
					if(pcCoeTipRES.trim().equals("%") ){
						btnDto.setText("Dto(%)");
						tvTipoDto.setText("Descuento en porcentaje");
						tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
						etDto.setBackgroundColor(getResources().getColor(R.color.white));
						btnDto.setBackgroundResource(R.drawable.efecto_boton);
						etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciDto));
					}else{
						btnDto.setText("Dto(I)");
						tvTipoDto.setText("Descuento en importe");
						tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
						etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
						etDto.setText(MdShared.fFormataVer(pdCoeDesRES, piDeciPre));
					}
					etPrec.setText(MdShared.fFormataVer(pdCoePreRES, piDeciPre));
				}
				if(pcGenFun.substring(6,7).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16,17).equals("1") && !pcOfCla.trim().equals("") && chkOfe.isChecked()){
					if(pcOfTipRES.trim().equals("%") ){
						btnDto.setText("Dto(%)");
						tvTipoDto.setText("Descuento en porcentaje");
						tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
						etDto.setBackgroundColor(getResources().getColor(R.color.white));
						btnDto.setBackgroundResource(R.drawable.efecto_boton);
						etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
					}else{
						btnDto.setText("Dto(I)");
						tvTipoDto.setText("Descuento en importe");
						tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
						etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
						btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
						etDto.setText(MdShared.fFormataVer(pdOfDesRES, piDeciDto));
					}
					etPrec.setText(MdShared.fFormataVer(pdOfPreRES, piDeciPre));
				}
			}
			if(oPedidosLin!=null){
				pcPreERefe=oPedidosLin.getcPrERefeEsta();
				pdPreEPorc=oPedidosLin.getdPrEExterna();
			}
			// Any non-empty provision code overrides everything set above. It zeroes the price,
			// locks price, discount and promotions, and clears pdFianza.
			if(!oPedidosLin.getcProvision().trim().equals("")){
				etPrec.setText(fFormataVer(0, piDeciPre));
				etPrec.setEnabled(false);
				btnPrecio.setText("(Provision)");
				etDto.setEnabled(false);
				btnDto.setEnabled(false);
				btnProm.setEnabled(false);
				plSiProvision=true;
				pdFianza=0;
			}
		// With plPepsico and a provision note, only options already checked are locked. Unchecked
		// ones stay enabled, while the discount field is always locked.
		if (plPepsico) {
			if(!pcProvNota.trim().equals("")){
				if(chkPre.isChecked()) chkPre.setEnabled(false);
				if(chkOfe.isChecked()) chkOfe.setEnabled(false);
                if(chkCoe.isChecked()) chkCoe.setEnabled(false);
                etDto.setEnabled(false);
			}
		}
		// Cleared as the last step, after every field and check box above has been set.
		plCargandoModi=false;
	}

private void fxCOE(boolean llnew) {

	// Cálculo de condiciones especiales del articulo partiendo de la tarifa de la cabecera.
	// 1º Si llnew entonces leer las condiciones
	// 2º Si pcCECla<>'' actualizar pdCoeDesRES, pdCoePreRES segun piCETip
	float dPrecioBase = 0;

	// A tariff outside 1..6 leaves the base price at 0.
	switch (oPedidosCab.getTari()){
		case 1:
			dPrecioBase = oArticulo.getTar1();
			break;
		case 2:
			dPrecioBase = oArticulo.getTar2();
			break;
		case 3:
			dPrecioBase = oArticulo.getTar3();
			break;
		case 4:
			dPrecioBase = oArticulo.getTar4();
			break;
		case 5:
			dPrecioBase = oArticulo.getTar5();
			break;
		case 6:
			dPrecioBase = oArticulo.getTar6();
			break;
    }

	// On edits the condition fields keep the values already held.
	if (llnew) { //Si es un Insert se recuperan las Condiciones especiales del articulo

		AceraCE();
		LeeCondiciones();

	}

	// Only runs when a condition class is set. The message takes characters 45-49 of pcCECla, so
	// it must be at least 50 characters long or substring throws.
	if (!pcCECla.trim().equals("")){

		switch (piCETip) {
			case 1: //% SOBRE PVP
				//Escribir Mensaje con el calculo en %
				if (pdCEVal>=0){
					pcCoeMensa="DTO.PVP"+" -"+ MdShared.fFormataVer(pdCEVal,2).trim()+"%";
				}else{
					// A negative value is an increase and is shown as its absolute value.
					pcCoeMensa="QTO.PVP"+" -"+ MdShared.fFormataVer(0-pdCEVal,2).trim()+"%";
				}
				if (piCEApl==1) {          // si aplicacion sobre precio hacer el calculo
					pdCoeDesRES=0;
					// Example: base 10.00 with pdCEVal 15 gives 10 - 1.5 = 8.50, rounded to
					// getDeciPre decimals.
					pdCoePreRES= MdShared.Redondea(dPrecioBase-pdCEVal*dPrecioBase/100,oGeneral.getDeciPre());
					pcCoeTipRES="%";
				} else{
					// The price stays at base and the discount is applied later to pdCoePreAJU.
					pdCoeDesRES=pdCEVal;
					pdCoePreRES= MdShared.Redondea(dPrecioBase,piDeciPre);
					pcCoeTipRES="%";
				}
				break;
			case 2: // IMPORTE DESCUENTO o INCREMENTO
				//Escribir Mensaje con el calculo en importe
				if (pdCEVal>=0){
					pcCoeMensa="IMP.DTO"+" -"+ MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim()+"%";
				}else{
					pcCoeMensa="IMP.QTO"+" -"+ MdShared.fFormataVer(0-pdCEVal,oGeneral.getDeciPre()).trim()+"%";
				}
				if (piCEApl==1) {          //si aplicacion sobre precio hacer el calculo
					pdCoeDesRES=0;
					pdCoePreRES= MdShared.Redondea(dPrecioBase-pdCEVal,oGeneral.getDeciPre());
					pcCoeTipRES="%";
				} else{
					pdCoeDesRES=pdCEVal;
					pdCoePreRES= MdShared.Redondea(dPrecioBase,piDeciPre);
					pcCoeTipRES="I";
				}
				break;
			case 3: //PRECIO PVP
				pcCoeMensa="PVP"+" "+ MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
				pdCoeDesRES=0;
				pdCoePreRES= MdShared.Redondea(pdCEVal,piDeciPre);
				pcCoeTipRES="%";
				break;
			case 4: //NUMERO DE TARIFA
				pcCoeMensa="TARIFA"+" "+ MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim();
				// Any value other than 1..6 keeps the previous pdCoePreRES.
				if (pdCEVal==1) pdCoePreRES= oArticulo.getTar1();
				if (pdCEVal==2) pdCoePreRES= oArticulo.getTar2();
				if (pdCEVal==3) pdCoePreRES= oArticulo.getTar3();
				if (pdCEVal==4) pdCoePreRES= oArticulo.getTar4();
				if (pdCEVal==5) pdCoePreRES= oArticulo.getTar5();
				if (pdCEVal==6) pdCoePreRES= oArticulo.getTar6();
				pdCoeDesRES=0;
				pcCoeTipRES="%";
				break;
		}

		pdCoePreAJU=pdCoePreRES;
		// A zero price is left as it is. Example: pdCoePreRES 8.50 with 10 and type "%" gives
		// 7.65; with 1.20 and type "I" it gives 7.30.
		if (pdCoePreRES!=0) { //si calculado precio <>0 aplica el descuento en % o en importe segun tip
			if (pcCoeTipRES.trim().equals("%")) {
				pdCoePreAJU=MdShared.Redondea(pdCoePreRES-(pdCoePreRES*pdCoeDesRES/100),oGeneral.getDeciPre());
			}else {
				pdCoePreAJU=MdShared.Redondea(pdCoePreRES-pdCoeDesRES,oGeneral.getDeciPre());
			}
		}
		//Escribir en mensaje usuario
		pcCoeMensa= pcCECla.substring(45,50)+" "+pcCoeMensa;
	}
}

    /*
     * Dialog fragment for an article that also receives results from the TRZ, text, EAN and Previ
     * dialogs through their submit listeners.
     */
    /**
     * Finds the condition that applies to oArticulo for the order in oPedidosCab. It stores its
     * key, type, value and application in the pcCE fields, with a readable summary in pcCoeDes.
     * db, oPedidosCab, oCliente, oArticulo, oGeneral, pcCodArt and piPress must be set before the
     * call.
     */
    private void LeeCondiciones() {

        //Descripcion Tabla CondiAsig
        //Niveles = CondiAsig.fiCondiNiv = 0-11
        int liDe = 0, liZona = 0, liCanal = 0, liEst = 0, liRepa = 0, liMovi = 0, liAge = 0, liAgencia = 0, liVend = 0, liFide = 0;
        String lcCodCli = "", lcTipologia = "", lcFe = "";
        int liFe, liTab, liNiv = 999, liTip = 0;
        int liNivAux, liTabAux;
        int liDiv, liFam, liSub, liGru, liMar, liFab, liSecc;

        int liNumCon = 0;
        int liFecAux = 0;
        String lcCla = "", lcCliExc = "", lcTipoAux = "";
        String lcClave = "", lcAux = "";
        int liAux;

        Cursor oCur = null, oCurTmp = null, oCurSTmp = null;
        String lcSql = "";
        String lcCabLin = "", lcCuerLin = "", lcCadena = "";
        String lcCabSLin = "", lcCuerSLin = "", lcCadenaAux;

        lcCodCli    = oPedidosCab.getCliente();
        liDe        = oPedidosCab.getDE();
        liZona      = oCliente.getZona();
        liCanal     = oPedidosCab.getCanal();
        liEst       = oPedidosCab.getEstab();
        liRepa      = oPedidosCab.getRutRepa();
        liMovi      = oPedidosCab.getRutMov();
        liAge       = oPedidosCab.getAge();
        liAgencia   = oPedidosCab.getAgencia();
        liVend      = oPedidosCab.getVen();
        lcTipologia = oPedidosCab.getFacTipologia();
        lcTipologia = MdShared.LPAD(lcTipologia, 3);
        liFide      = oPedidosCab.getFide();

        Reabre();

        liNiv = 999;
        lcFe = oPedidosCab.getFecha();
        // Reorders dd/mm/yyyy into yyyymmdd so period limits compare as plain integers. The date
        // must be at least 10 characters long. This line, Reabre and the DELETE run before the
        // try, so a failure here is not caught by the handler below.
        lcFe = lcFe.substring(6, 10) + lcFe.substring(3, 5) + lcFe.substring(0, 2);
        liFe = StringToInteger(lcFe);

        // Emptied on every call so assignments from a previous article or order don't mix into
        // this evaluation.
        db.execSQL("DELETE FROM TmpCliTab");

        try {

            // One OR branch per assignment level 1-11, plus level 0, which matches every client.
            // At level 1, DE 1000 matches any DE.
            lcSql = "SELECT * FROM CondiAsig WHERE (";
            lcSql += "(CondiAsig.fiCondiNiv = 1 AND CondiAsig.fcCondiCli = ? AND (CondiAsig.fiCondiDE = 1000 OR CondiAsig.fiCondiDE = " + liDe + ") ) OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 2 AND CondiAsig.fiCondiZon = " + liZona + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 3 AND CondiAsig.fiCondiCan = " + liCanal + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 4 AND CondiAsig.fiCondiEstab = " + liEst + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 5 AND CondiAsig.fiCondiRutRep = " + liRepa + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 6 AND CondiAsig.fiCondiRutMov = " + liMovi + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 7 AND CondiAsig.fiCondiAge = " + liAge + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 8 AND CondiAsig.fiCondiAgencia = " + liAgencia + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 9 AND CondiAsig.fcCondiTipologia = ?) OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 10 AND CondiAsig.fiCondiFide = " + liFide + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 11 AND CondiAsig.fiCondiVendedor = " + liVend + ") OR ";
            lcSql += "CondiAsig.fiCondiNiv = 0 )";

            // Arguments follow the order of the placeholders: client code for level 1, tipologia
            // for level 9.
            oCur = db.rawQuery(lcSql, new String[]{String.valueOf(lcCodCli), String.valueOf(lcTipologia)});
            if (oCur.moveToFirst() == true) {

                do {

                    lcCliExc = MdShared.LPAD(oCur.getString(3), 10);
                    lcTipoAux = MdShared.LPAD(oCur.getString(12), 3);

                    // Client exclusion key, 85 characters before the "C" prefix. It starts with 15
                    // spaces and 26 zero digits in the article slots. Then come the 10-character
                    // client, columns 4 to 11, the 3-character tipologia, and columns 13 and 14.
                    // The widths must stay in step with the keys stored in CondiExc, or no
                    // exclusion will ever match.
                    lcCla =
                        "               "
                        + String.format(Locale.getDefault(), "%04d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%04d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + lcCliExc
                        + String.format(Locale.getDefault(), "%04d", oCur.getInt(4))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(5))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(6))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(7))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(8))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(9))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(10))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(11))
                        + lcTipoAux
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(13))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(14));

                    // The assignment is dropped when CondiExc holds a row for this table, this
                    // key, the client padded to 15 and this DE.
                    lcSql = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%04d", oCur.getInt(0)) + " AND CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcCla);
                    lcSql += " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCodCli, 15 )) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%d", liDe );

                    if (ExecuteScalar(lcSql) == 0) {
                        liNivAux = oCur.getInt(2);
                        // Level 0 is the catch-all. Mapping it to 99 makes every specific level
                        // 1-11 sort and compare ahead of it.
                        if (liNivAux == 0) liNivAux = 99;
                        lcSql = "INSERT INTO TmpCliTab(fiTmpiTab, fiTmpiNiv) VALUES (" + String.format(Locale.getDefault(), "%06d", oCur.getInt(0)) + "," + String.format(Locale.getDefault(), "%06d", liNivAux) + ")";
                        db.execSQL(lcSql);
                        if (liNivAux < liNiv) {
                            liNiv = liNivAux;
                            liTab = oCur.getInt(0);
                        }
                    }
                } while (oCur.moveToNext());

            }
            oCur.close();

            // Most specific assignment first, ties broken by table number. Together with the
            // pcCECla check below, the first table in this order that yields a condition wins.
            lcSql = "SELECT * FROM TmpCliTab ORDER BY fiTmpiNiv, fiTmpiTab";
            oCurTmp = db.rawQuery(lcSql, null);
            if (oCurTmp.moveToFirst() == true) {
                do {
                    liTabAux = oCurTmp.getInt(0);
                    // Table 0 is skipped, and once pcCECla holds a key the remaining tables are
                    // not evaluated. The field is not cleared at the start of this method, so a
                    // key left from an earlier call skips every table.
                    if (liTabAux!=0 && pcCECla.trim().equals("")) {
                        liDiv = oArticulo.getDiv();
                        liFam = oArticulo.getfam();
                        liSub = oArticulo.getSubf();
                        liGru = oArticulo.getGru();
                        liMar = oArticulo.getMar();
                        liFab = oArticulo.getFab();
                        liSecc = oArticulo.getSecc();
                        // From here liNiv tracks the best CondiLin level within this table, no
                        // longer the assignment level.
                        liNiv = 999;
                        lcClave = "";
                        // Line levels 1-8 run from the single article through Div, Fam/Sub, Fam,
                        // Gru, Secc, Fab and Mar, with level 0 as the catch-all. At level 1,
                        // presentation 1000 matches any presentation.
                        lcCabLin = "SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%5d", liTabAux) + " AND (";
                        lcCuerLin = "";
                        lcCadena = "(CondiLin.fiCondiLNiv = 1 AND CondiLin.fcCondiLArt = ? AND (CondiLin.fiCondiLPrese = 1000 OR CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + ")) OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", liDiv) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", liFam) + " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", liSub) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", liFam) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", liGru) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", liSecc) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", liFab) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", liMar) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "CondiLin.fiCondiLNiv = 0 )";
                        lcCuerLin += lcCadena;
                        lcSql = lcCabLin + lcCuerLin;
                        // The only placeholder is the article code, padded to 15 like the stored
                        // codes.
                        oCur = db.rawQuery(lcSql, new String[]{String.valueOf(MdShared.LPAD(pcCodArt, 15 ))});
                        if (oCur.moveToFirst() == true) {
                            do {
                                // iNumCon stays 0, so every period in force is taken and the last one wins
                                int iNumCon = 0;
                                // Period 1 of 12. Start dates sit in columns 12-23, end dates in
                                // 24-35 and types in 36-47, so period n reads columns 11+n, 23+n
                                // and 35+n. Both limits are inclusive.
                                liFecAux = StringToInteger(oCur.getString(12));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(24));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 1;
                                            liTip = StringToInteger(oCur.getString(36));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(13));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(25));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 2;
                                            liTip = StringToInteger(oCur.getString(37));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(14));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(26));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 3;
                                            liTip = StringToInteger(oCur.getString(38));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(15));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(27));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 4;
                                            liTip = StringToInteger(oCur.getString(39));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(16));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(28));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 5;
                                            liTip = StringToInteger(oCur.getString(40));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(17));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(29));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 6;
                                            liTip = StringToInteger(oCur.getString(41));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(18));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(30));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 7;
                                            liTip = StringToInteger(oCur.getString(42));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(19));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(31));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 8;
                                            liTip = StringToInteger(oCur.getString(43));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(20));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(32));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 9;
                                            liTip = StringToInteger(oCur.getString(44));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(21));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(33));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 10;
                                            liTip = StringToInteger(oCur.getString(45));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(22));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(34));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 11;
                                            liTip = StringToInteger(oCur.getString(46));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(23));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(35));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 12;
                                            liTip = StringToInteger(oCur.getString(47));
                                        }
                                    }
                                }
                                if (liNumCon != 0) {
                                    liNivAux = oCur.getInt(1);
                                    if (liNivAux == 0) liNivAux = 99;
                                    // The strict comparison keeps the first row seen at the most
                                    // specific level. Later rows at the same level do not replace
                                    // it.
                                    if (liNivAux < liNiv) {
                                        liNiv = liNivAux;
                                        piCETip = liTip;
                                        // Packs the chosen row into a 43-character key that later
                                        // code slices at fixed offsets: article 0-15, presentation
                                        // 15-19, column 7 at 19-22 (read back as Div), Fam 22-26,
                                        // Sub 26-29, column 4 at 29-32 (read back as Gru), Secc
                                        // 32-35, Fab 35-38, Mar 38-41 and the period number 41-43.
                                        // Column 2 must hold exactly 15 characters or every later
                                        // offset shifts.
                                        lcClave =
                                            oCur.getString(2)
                                            + String.format(Locale.getDefault(), "%04d", oCur.getInt(3))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(7))
                                            + String.format(Locale.getDefault(), "%04d", oCur.getInt(5))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(6))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(4))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(8))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(9))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(10))
                                            + String.format(Locale.getDefault(), "%02d", liNumCon);
                                    }
                                }
                            } while (oCur.moveToNext());
                        }
                        oCur.close();

                        if (lcClave.trim().equals("") == false) {
                            // Turns 99 back into 0 so the level matches the value stored in
                            // CondiLin and CondiSLin.
                            if (liNiv == 99) liNiv = 0;
                            // Re-reads the chosen line by its unpacked key. The exclusion and
                            // value lookups below run only if that line is found.
                            lcSql = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%6d", liTabAux) + " AND CondiLin.fiCondiLNiv = " + String.format(Locale.getDefault(), "%01d", liNiv) + " AND CondiLin.fcCondiLArt = " + DatabaseUtils.sqlEscapeString(lcClave.substring(0, 15)) + " AND CondiLin.fiCondiLPrese = ";
                            lcAux = lcClave.substring(15, 19);
                            liAux = StringToInteger(lcAux);
                            // %03d is only a minimum width, so a presentation of 1000 keeps all
                            // four digits.
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLDiv = ";
                            lcAux = lcClave.substring(19, 22);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLFam = ";
                            lcAux = lcClave.substring(22, 26);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%04d", liAux) + " AND CondiLin.fiCondiLSub = ";
                            lcAux = lcClave.substring(26, 29);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLGru = ";
                            lcAux = lcClave.substring(29, 32);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLSecc = ";
                            lcAux = lcClave.substring(32, 35);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLFab = ";
                            lcAux = lcClave.substring(35, 38);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLMar = ";
                            lcAux = lcClave.substring(38, 41);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux);
                            if (ExecuteScalar(lcSql) > 0) {
                                // Article exclusion key: "A" plus the 41-character key without its
                                // period, plus 44 spaces, gives 86 characters. That is the same
                                // length as the "C" key built for client exclusions (1 + 85).
                                lcSql = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClave.substring(0, lcClave.length() - 2) + "                                            ");
                                lcSql += " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15 )) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%03d", piPress);
                                lcSql += " AND CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%05d", liTabAux);
                                // Value rows are read only when the article is not excluded from
                                // this table.
                                if (ExecuteScalar(lcSql) == 0) {
                                    lcCabSLin = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
                                    lcCuerSLin = "";
                                    lcCadenaAux = "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(), "%05d", liTabAux) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(), "%01d", liNiv) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fcCondiSArt = ? AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    // Key slices are placed as numeric literals. SQLite reads
                                    // leading zeros as decimal, so "0012" compares as 12.
                                    lcCadenaAux = "CondiSLin.fiCondiSPrese = " + lcClave.substring(15, 19) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSGru = " + lcClave.substring(29, 32) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSFam = " + lcClave.substring(22, 26) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSSub = " + lcClave.substring(26, 29) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSDiv = " + lcClave.substring(19, 22) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSSecc = " + lcClave.substring(32, 35) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSFab = " + lcClave.substring(35, 38) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSMar = " + lcClave.substring(38, 41) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSPer = " + lcClave.substring(41, 43);
                                    lcCuerSLin += lcCadenaAux;
                                    lcSql = lcCabSLin + lcCuerSLin;
                                    oCurSTmp = db.rawQuery(lcSql, new String[]{lcClave.substring(0, 15)});
                                    if (oCurSTmp.moveToFirst() == true) {
                                        // Each matching value row overwrites the previous one, so
                                        // the last row returned wins. pcCECla becomes the
                                        // 43-character key, the 2-digit level and the 5-digit
                                        // table: 50 characters in all.
                                        do {
                                            Object[] args1 = new Object[1];
                                            args1[0] = liNiv;
                                            pcCECla = lcClave + String.format(Locale.getDefault(), "%02d", args1) + String.format(Locale.getDefault(), "%05d", liTabAux);
                                            pdCEVal = oCurSTmp.getFloat(0);
                                            piCEApl = oCurSTmp.getInt(1);
                                        } while (oCurSTmp.moveToNext());
                                    }
                                    oCurSTmp.close();
                                }
                            }

                            // Summary layout: a 30-character table label and 30 blanks, then
                            // caption, value and blank fields of 40 characters each.
                            pcCoeDes = MdShared.RPAD( "TABLA(" + String.format(Locale.getDefault(), "%06d", liTabAux) + ")", 30 );
                            pcCoeDes = pcCoeDes + MdShared.RPAD( "", 30 );
                            // Type 1 shows a percentage with 2 decimals. Types 2 and 3 use the
                            // price decimals from oGeneral, and type 4 uses 2 decimals. For types
                            // 1 and 2 a negative value is shown as a positive "Quebranto" figure.
                            // Any other type leaves only the two 30-character fields.
                            switch (piCETip) {
                                case 1:
                                    if (pdCEVal >= 0) {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Descuento en PVP", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, 2).trim() + "%", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    } else {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Quebranto en PVP", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(0 - pdCEVal, 2).trim() + "%", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    }
                                    break;
                                case 2:
                                    if (pdCEVal >= 0) {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Importe Descuento", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    } else {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Importe Quebranto", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(0 - pdCEVal, oGeneral.getDeciPre()).trim(), 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    }
                                    break;
                                case 3:
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "PVP", 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    break;
                                case 4:
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "Tarifa", 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, 2).trim(), 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    break;
                            }
                        }
                        // For articles whose SiCE is not "1", the key just found is discarded. The
                        // next table in order is then still tried, and the figures are zeroed at
                        // the end if none sticks.
                        if (oArticulo.getSiCE().trim().equals("1") == false) {
                            pcCECla = "";
                        }
                    }
                } while (oCurTmp.moveToNext());
            }
            oCurTmp.close();
            // No condition applies: type, value and application are zeroed so no figures from an
            // earlier call remain.
            if (pcCECla.trim().equals("") == true) {
                piCETip = 0;
                pdCEVal = 0;
                piCEApl = 0;
            }
        } catch (Exception e) {
            plYabtnTrz = false;
            AvisoYN( "ERROR (LeeCondiciones)", e.getMessage(), getActivity() );
        }

    }

    /*
     * Article dialog that receives results from the TRZ, text, EAN and preview dialogs through their
     * submit listeners.
     */
    /**
     * Clears every C.E. field, including the combined result and the adjustment price, so earlier
     * C.E. values do not carry over.
     */
    private void AceraCE() {
        piCETip = 0;
        piCEApl = 0;
        pcCECla = "";                            //CLAVE DEL C.E.
        pdCEVal = 0;                             //DESCUENTO DEL C.E.
        pdCoeDesRES = 0;                         //TOTAL DESCUENTO DEL ART그ULO
        pdCoePreRES = 0;                         //TOTAL PRECIO FINAL
        pcCoeTipRES = "";                        //TIPO DESCUENTO TOTAL
        pdCoePreAJU = 0;                         //AJUSTE PRECIO DR2
        pcCoeMensa = "";
        pcCoeDes = "";
    }

    /**
     * Sets the offer message and the result price, discount and discount type for the current
     * article. The price comes from the order's tariff, the offer and, when it applies, the C.E.
     * result.
     */
    private void fxOfe(boolean llNew, boolean llMas) {
        float ldPrecioBase;
        // Tariffs 1 to 6 pick the matching article price. Any other value gives a base of 0, so
        // price results drawn from the base become 0.
        switch (oPedidosCab.getTari()) {
            case 1:
                ldPrecioBase = oArticulo.getTar1();
                break;
            case 2:
                ldPrecioBase = oArticulo.getTar2();
                break;
            case 3:
                ldPrecioBase = oArticulo.getTar3();
                break;
            case 4:
                ldPrecioBase = oArticulo.getTar4();
                break;
            case 5:
                ldPrecioBase = oArticulo.getTar5();
                break;
            case 6:
                ldPrecioBase = oArticulo.getTar6();
                break;
            default:
                ldPrecioBase = 0;

        }
        // Offer fields are refreshed only for a new line or when llMas is set. Otherwise the offer
        // values left from the previous call are used again.
        if (llNew || llMas) {
            AceraOfertas();
            LeeCondicionesOFE();        //LEE LA OFERTA DE AQU텘 ES COMO PUEDE VARIAR EL PRECIO EN FUNCI쿒 DE QUE LINEA SELECCIONES
        }
        // With a blank offer key nothing below runs, and the result fields and message keep
        // whatever they held before.
        if (!pcOfCla.trim().equals("")) {
            // These are the defaults: the rounded base price, no discount, type "%". The
            // message-only cases (2, 3, 5, 7, 9, 11) leave them as they are.
            pdOfDesRES = 0;                         /// PARA PA쿒R EL DESCUENTO OFE A COE OBLIGATORIA
            pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);    //TOTAL PRECIO FINAL
            pcOfTipRES = "%";                       //TIPO DESCUENTO TOTAL



            // The C.E. result replaces the offer defaults only when a C.E. key exists and the
            // checkbox is ticked.
            if (!pcCECla.trim().equals("")&& chkCoe.isChecked()) {                            //PARA COGER LA COMBIANCA OFERTA C.E.
                if (!pcOfCla.trim().equals("")) {             //SI EN LA OFERTA EST첹 LA MAR펚
                    pdOfDesRES = pdCoeDesRES;                   //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(pdCoePreRES,piDeciPre);   //TOTAL PRECIO FINAL
                    pcOfTipRES = pcCoeTipRES;                   //TIPO DESCUENTO TOTAL
                }
            }

            // From here on, ldPrecioBase is the price already worked out above, not the raw
            // tariff. Cases 8, 10 and 12 build on it.
            ldPrecioBase = pdOfPreRES;            // PARA EL DRIVER2 QUE COGE EL PRIMER PRECIO SIN DESCUENTO AQUI ES DONDE LO PODEMOS VER

            if (!pcCECla.trim().equals("")) {                                 //SI HAY C.E.
                // getFun() must hold at least nine characters, or substring throws. A '0' in the
                // ninth position, with a C.E. key present, replaces the offer price with the
                // adjusted C.E. price for everything below.
                if (this.oGeneral.getFun().substring(8, 9 ).equals("0")) {                             //SI EL PAR첚ETRO DE COBRO DE OFERTA ES 0 PILLA LA DE C.E. EN CASO CONTRARIO PODR첱 PILLAR LA DE LA OFERTA y
                    ldPrecioBase = pdCoePreAJU;
                }
            }
            switch (piOfTip) {
                case 1:                             ///SI ES APLICACION DEL PRECIO
                    // The displayed price uses oGeneral's decimals, while the rounding below uses
                    // piDeciPre. They are separate values.
                    pcOfeMensa = "PVP "+MdShared.fFormataVer(pdOfVal , this.oGeneral.getDeciPre()).trim();                                 // PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                             //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(pdOfVal,piDeciPre);      //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    break;
                case 2:                                                                             ///SI ES REGALO
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciCan()).trim();                       //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 3:                                           ///SI ES PRODUCTO OBSEQUIO
                    pcOfeMensa = "OBSQ." + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciCan()).trim();                                 //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 4:                                                                             ///SI ES % DE DESCUENTO
                    // This overwrites the offer fields in place, so a later call that does not
                    // reload the offer starts from the rounded values.
                    pdOfVal= MdShared.Redondea(pdOfVal,this.oGeneral.getDeciPre());                     //REDONDEAMOS
                    pdOfPor= MdShared.Redondea(pdOfPor,2);                     //REDONDEAMOS
                    pcOfeMensa = "% DTO.";                                                   //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = pdOfPor;                       //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = pdOfVal;                       //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    break;
                case 5:
                    pcOfeMensa = MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciPre()).trim(); //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 6:
                    pcOfeMensa = "TARIFA " + MdShared.fFormataVer(pdOfPor, 0);                                                //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                             //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(pdOfVal, piDeciPre);     //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    break;

                case 7:         /// SI ES VENTA CONDICIONADA AL IMPORTE
                    // When either quantity is 0, only the generic text is shown.
                    if (pdOfVal == 0 || pdOfPor == 0) {                             //SI NO HAY IMPORTE ,COMO MI PROCESO ES EN ALGUNO LO HAGO CON DOS PANTALLAS ENTONCES NO LO PONGO EN PANTALLA
                        pcOfeMensa = "PROM. A + B";
                    }
                    else {
                            pcOfeMensa = "PROM. " + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdOfPor, this.oGeneral.getDeciCan());                              //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    }
                    break;
                case 8:                                                                             ///SI ES IMPORTE DESCUENTO
                    pcOfeMensa = "IMP.DTO. " + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciPre()).trim();                                                //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    // For example, with a base of 10.00, pdOfVal 1.50 and 2 decimals, apl 1 keeps
                    // the price at 10.00 and records 1.50 as an amount discount of type "I". Any
                    // other apl stores 8.50 with no discount.
                    if (piOfApl == 1) {                       // SI ES APLICACI  DE COJO EL PRECIO ANTERIOR QUE JE VARIADO O EL NORMAL SI NO QUE SEA ENTONCE EL RESULTADO
                        pdOfDesRES = pdOfVal;                   //TOTAL DESCUENTO DEL ART쿎ULO
                        pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);  //TOTAL PRECIO FINAL
                        pcOfTipRES = "I";                       //TIPO DESCUENTO TOTAL
                    }
                    else {
                        pdOfDesRES = 0;                         //TOTAL DESCUENTO DEL ART쿎ULO
                        pdOfPreRES = MdShared.Redondea(ldPrecioBase - pdOfVal , piDeciPre);      //TOTAL PRECIO FINAL
                        pcOfTipRES = "%";                           //TIPO DESCUENTO TOTAL
                    }
                    break;
                case 9:                                                                             ///SI ES DESCUENTO TABLA
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);                                            //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    break;
                case 10:

                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);                                            //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                               //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);   //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";
                    break;
                case 11:

                    // A piOfApl outside 1 to 3 leaves the message from before.
                    if (piOfApl == 1)
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " % Dto.";
                    if (piOfApl == 2)
                        pcOfeMensa = "2a.Und. a " + MdShared.fFormataVer(pdOfVal, this.oGeneral.getDeciPre());
                    if (piOfApl == 3)
                        pcOfeMensa = "2a.Und." + MdShared.fFormataVer(pdOfVal, 2) + " Imp.Dto.";
                    break;

                case 12:
                    pcOfeMensa = "DTO.TABLA " + MdShared.fFormataVer(pdOfPor, 0);                                            //PONEMOS EL TIPO DE OFERTA QUE QUEREMOS VER
                    pdOfDesRES = 0;                               //TOTAL DESCUENTO DEL ART쿎ULO
                    pdOfPreRES = MdShared.Redondea(ldPrecioBase, piDeciPre);   //TOTAL PRECIO FINAL
                    pcOfTipRES = "%";
                    break;

            }


        }
    }

    private void LeeCondicionesOFE() {
        String lcxArt, lcxCli, cFecha, lcClaEx, cQuery, cComm, lcxTig;
        int    liOfeTipo=0, liNum, liNumTab=0, iDivi, iFam, iSubf, iGru, iMarca, iEstab, iRutaRep, iAgencia
                , iRutaMov, iZon, iFide, iSecc, iFab, iDE, iNivel = 999999, iCan, iVend;
        float  ldDBase, ldDto=0, ldTar=0, ldAcuPor=0, ldDtosPor=0, ldDtosPre=0;
        String lcCla = "", lcxFecha;
        Cursor rdr, rdr1;

        String cCli = oPedidosCab.getCliente();
        iDE     = oPedidosCab.getDE();
        iZon    = oCliente.getZona();
        iCan    = oPedidosCab.getCanal();
        iEstab  = oPedidosCab.getEstab();
        iRutaRep= oPedidosCab.getRutRepa();
        iRutaMov= oPedidosCab.getRutMov();
        iAgencia= oPedidosCab.getAgencia();
        iVend   = oPedidosCab.getVen();
        lcxTig	= MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
        iFide   = oPedidosCab.getFide();
        iDivi   = oArticulo.getDiv();
        iFam    = oArticulo.getfam();
        iSubf   = oArticulo.getSubf();
        iGru    = oArticulo.getGru();
        iMarca  = oArticulo.getMar();
        iFab    = oArticulo.getFab();
        iSecc   = oArticulo.getSecc();

        cFecha = oPedidosCab.getFecha();
        lcxFecha = cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2);

        if (oCliente.getTarifa() == 1) ldTar = oArticulo.getTar1();
        if (oCliente.getTarifa() == 2) ldTar = oArticulo.getTar2();
        if (oCliente.getTarifa() == 3) ldTar = oArticulo.getTar3();
        if (oCliente.getTarifa() == 4) ldTar = oArticulo.getTar4();
        if (oCliente.getTarifa() == 5) ldTar = oArticulo.getTar5();
        if (oCliente.getTarifa() == 6) ldTar = oArticulo.getTar6();
        if (!pcCECla.trim().equals("") && chkCoe.isChecked()) ldTar = pdCoePreAJU;

        try {
            Reabre();
            // Limpia la tabla temporal de los descuentos
            db.execSQL("DELETE FROM TmpDto");
            AceraOfertas();
            // Ofertas vigentes en la fecha del pedido que aplican al articulo y al cliente
            cQuery = "SELECT * FROM Ofertas WHERE ";
            cQuery += "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '"+lcxFecha+"'";
            cQuery += "                        AND Ofertas.fOfeHaFec >= '"+lcxFecha+"')) AND ";
            cQuery += "(Ofertas.fcOfeArt = '               ' OR (Ofertas.fcOfeArt = '"+ MdShared.LPAD(pcCodArt,15) +"' AND Ofertas.fiOfePres = 0 AND "+ piPress +" = 0) OR (Ofertas.fcOfeArt  = '"+MdShared.LPAD(pcCodArt,15)+"' AND (Ofertas.fiOfePres = "+String.format(Locale.getDefault(), "%03d", piPress)+" OR Ofertas.fiOfePres = 1000 ) )   ) AND ";
            cQuery += "( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = "	+String.format(Locale.getDefault(), "%3d",iDivi)+") AND ";
            cQuery += "( Ofertas.fiOfeFam = 0 OR ( Ofertas.fiOfeFam = "	+String.format(Locale.getDefault(), "%4d",iFam)+" AND Ofertas.fiOfeSub = 0 ) OR ( Ofertas.fiOfeFam = "	+String.format(Locale.getDefault(), "%4d",iFam)+" AND Ofertas.fiOfeSub = "	+String.format(Locale.getDefault(), "%3d",iSubf)+") ) AND ";
            cQuery += "( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = "	+String.format(Locale.getDefault(), "%3d",iGru)+")  AND ";
            cQuery += "( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = "	+String.format(Locale.getDefault(), "%3d",iMarca)+") AND ";
            cQuery += "( Ofertas.fcOfeCli = '          '  OR ( Ofertas.fcOfeCli = '"+cCli+"' ";
            cQuery += "AND  ( Ofertas.fiOfeDE = "+String.format(Locale.getDefault(), "%04d",iDE)+" OR Ofertas.fiOfeDE = 1000 ) ) ) AND ";
            cQuery += "( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = "	+String.format(Locale.getDefault(), "%3d",iZon)+") AND ";
            cQuery += "( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = "	+String.format(Locale.getDefault(), "%3d",iCan)+") AND ";
            cQuery += "( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = "	+String.format(Locale.getDefault(), "%3d",iEstab)+") AND ";
            cQuery += "( Ofertas.fiOfeRutRep = 0 OR Ofertas.fiOfeRutRep = "	+String.format(Locale.getDefault(), "%3d",iRutaRep)+") AND ";
            cQuery += "( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = "	+String.format(Locale.getDefault(), "%3d",oGeneral.getAge())+") AND ";
            cQuery += "( Ofertas.fiOfeRutMov = 0 OR Ofertas.fiOfeRutMov = "	+String.format(Locale.getDefault(), "%3d",iRutaMov)+") AND ";
            cQuery += "( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = "	+String.format(Locale.getDefault(), "%3d",iAgencia)+") AND ";
            cQuery += "( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = '"	+lcxTig.trim()+"') AND ";
            cQuery += "( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = "	+String.format(Locale.getDefault(), "%3d",iFide)+") AND ";
            cQuery += "( Ofertas.fiOfeVendedor = 0 OR Ofertas.fiOfeVendedor = "	+String.format(Locale.getDefault(), "%3d",iVend)+") AND ";
            cQuery += "( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = "	+String.format(Locale.getDefault(), "%3d",iSecc)+") AND ";
            cQuery += "( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = "	+String.format(Locale.getDefault(), "%3d",iFab)+")";

            // Ver Excepciones segun Cliente y Articulo
            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Clave de la oferta: articulo, condiciones, cliente, tipologia y restantes condiciones
                    lcxArt = MdShared.LPAD(rdr.getString(1),15);
                    lcxCli	= MdShared.LPAD(rdr.getString(10),10);
                    lcxTig	= MdShared.RPAD(rdr.getString(47),3);
                    lcClaEx = lcxArt+String.format(Locale.getDefault(), "%04d",rdr.getInt(2))+String.format(Locale.getDefault(), "%03d",rdr.getInt(3))+String.format(Locale.getDefault(), "%04d",rdr.getInt(4))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(5))+String.format(Locale.getDefault(), "%03d",rdr.getInt(6))+String.format(Locale.getDefault(), "%03d",rdr.getInt(7))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(8))+String.format(Locale.getDefault(), "%03d",rdr.getInt(9))+
                            lcxCli+String.format(Locale.getDefault(), "%04d",rdr.getInt(11))+String.format(Locale.getDefault(), "%03d",rdr.getInt(12))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(13))+String.format(Locale.getDefault(), "%03d",rdr.getInt(14))+String.format(Locale.getDefault(), "%03d",rdr.getInt(15))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(16))+String.format(Locale.getDefault(), "%03d",rdr.getInt(17))+String.format(Locale.getDefault(), "%03d",rdr.getInt(18))+
                            lcxTig+String.format(Locale.getDefault(), "%03d",rdr.getInt(48))+String.format(Locale.getDefault(), "%03d",rdr.getInt(49));

                    cQuery = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'C"+lcClaEx+"' AND OfertasExc.fcOfeExcCodigo = '"+MdShared.LPAD(cCli,15)+"' AND OfertasExc.fiOfeExcDE = "+String.format(Locale.getDefault(), "%3d",iDE);
                    liNum = ExecuteScalar(cQuery);

                    if ( liNum == 0 ) {
                        cQuery = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'A"+lcClaEx+"' AND OfertasExc.fcOfeExcCodigo = '"+MdShared.LPAD(pcCodArt,15)+"' AND OfertasExc.fiOfeExcDE = "+String.format(Locale.getDefault(), "%3d",piPress);
                        liNum = ExecuteScalar(cQuery);

                        if ( liNum == 0 ) {
                            if ( (rdr.getInt(20)) < iNivel ) {
                                iNivel = rdr.getInt(20);
                                lcCla = lcxArt;
                                lcCla +=String.format(Locale.getDefault(), "%04d",rdr.getInt(2))+String.format(Locale.getDefault(), "%03d",rdr.getInt(3))+String.format(Locale.getDefault(), "%04d",rdr.getInt(4))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(5))+String.format(Locale.getDefault(), "%03d",rdr.getInt(6))+String.format(Locale.getDefault(), "%03d",rdr.getInt(7))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(8))+String.format(Locale.getDefault(), "%03d",rdr.getInt(9))+
                                        lcxCli+String.format(Locale.getDefault(), "%04d",rdr.getInt(11))+String.format(Locale.getDefault(), "%03d",rdr.getInt(12))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(13))+String.format(Locale.getDefault(), "%03d",rdr.getInt(14))+String.format(Locale.getDefault(), "%03d",rdr.getInt(15))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(16))+String.format(Locale.getDefault(), "%03d",rdr.getInt(17))+String.format(Locale.getDefault(), "%03d",rdr.getInt(18))+
                                        lcxTig+String.format(Locale.getDefault(), "%03d",rdr.getInt(48))+String.format(Locale.getDefault(), "%03d",rdr.getInt(49))+
                                        String.format(Locale.getDefault(), "%06d",rdr.getInt(0));
                                liOfeTipo = rdr.getInt(19);
                                if ( liOfeTipo == 4 && oGeneral.getPlus().substring(4,5).equals("1") ) {
                                    db.execSQL("DELETE FROM TmpDto");
                                    ldDto = 0;
                                    if (oCliente.getTarifa()  ==1) ldDto = rdr.getFloat(29);
                                    if (oCliente.getTarifa()  ==2) ldDto = rdr.getFloat(30);
                                    if (oCliente.getTarifa()  ==3) ldDto = rdr.getFloat(31);
                                    if (oCliente.getTarifa()  ==4) ldDto = rdr.getFloat(32);
                                    if (oCliente.getTarifa()  ==5) ldDto = rdr.getFloat(33);
                                    if (oCliente.getTarifa()  ==6) ldDto = rdr.getFloat(34);
                                    cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) " +
                                            "VALUES ("+
                                            String.format(Locale.getDefault(), "%06d",rdr.getInt(0))+","+
                                            String.valueOf(ldDto)+","+
                                            String.format(Locale.getDefault(), "%01d",rdr.getInt(46))+","+
                                            String.format(Locale.getDefault(), "%01d",rdr.getInt(35))+","+
                                            String.format(Locale.getDefault(), "%01d",rdr.getInt(45))+ ")";
                                    db.execSQL(cComm);
                                }
                            }

                            if ( liOfeTipo == 4 && !oGeneral.getPlus().substring(4,5).equals("1") ) {
                                ldDto = 0;
                                if (oCliente.getTarifa()  ==1) ldDto = rdr.getFloat(29);
                                if (oCliente.getTarifa()  ==2) ldDto = rdr.getFloat(30);
                                if (oCliente.getTarifa()  ==3) ldDto = rdr.getFloat(31);
                                if (oCliente.getTarifa()  ==4) ldDto = rdr.getFloat(32);
                                if (oCliente.getTarifa()  ==5) ldDto = rdr.getFloat(33);
                                if (oCliente.getTarifa()  ==6) ldDto = rdr.getFloat(34);
                                cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) " +
                                        "VALUES ("+String.format(Locale.getDefault(), "%06d",rdr.getInt(0))+","+String.valueOf(ldDto)+","+String.format(Locale.getDefault(), "%01d",rdr.getInt(46))+","+String.format(Locale.getDefault(), "%01d",rdr.getInt(35))+","+String.format(Locale.getDefault(), "%01d",rdr.getInt(45))+ ")";
                                db.execSQL(cComm);
                            }
                        }
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            //-------------------------------------------------------------------------------------
            // Obtiene las condiciones de oferta
            //-------------------------------------------------------------------------------------
            if ( lcCla.trim().equals("") )			return;

            lcxArt = lcCla.substring(0,15);
            if ( lcxArt.trim().equals("") ) {
                lcxArt = "               ";
            } else if ( lcxArt.substring(0,1).trim().equals("") ){
            } else lcxArt = lcxArt.trim();

            lcxCli = lcCla.substring(41,51);
            if ( lcxCli.trim().equals("") ) {
                lcxCli = "          ";
            } else if ( lcxCli.substring(0,1).trim().equals("") ){
            } else lcxCli = lcxCli.trim();

            lcxTig = lcCla.substring(76,79);
            if ( lcxTig.trim().equals("") ) {
                lcxTig = "   ";
            } else if ( lcxTig.substring(0,1).trim().equals("") ){
            } else lcxTig = lcxTig.trim();

            oOferta = gestorOFERTA.LeeOferta(StringToInteger(lcCla.substring(85,91)),
                    lcxArt,
                    StringToInteger(lcCla.substring(15,19)),
                    StringToInteger(lcCla.substring(19,22)),
                    StringToInteger(lcCla.substring(22,26)),
                    StringToInteger(lcCla.substring(26,29)),
                    StringToInteger(lcCla.substring(29,32)),
                    StringToInteger(lcCla.substring(32,35)),
                    StringToInteger(lcCla.substring(35,38)),
                    StringToInteger(lcCla.substring(38,41)),
                    lcxCli,
                    StringToInteger(lcCla.substring(51,55)),
                    StringToInteger(lcCla.substring(55,58)),
                    StringToInteger(lcCla.substring(58,61)),
                    StringToInteger(lcCla.substring(61,64)),
                    StringToInteger(lcCla.substring(64,67)),
                    StringToInteger(lcCla.substring(67,70)),
                    StringToInteger(lcCla.substring(70,73)),
                    StringToInteger(lcCla.substring(73,76)),
                    lcxTig,
                    StringToInteger(lcCla.substring(79,82)),
                    StringToInteger(lcCla.substring(82,85))
            );
            if (oOferta!=null) {
                pdOfVal = 0;
                pdOfPor = 0;

                piOfTip = oOferta.getTipo();
                piOfApl = oOferta.getApli();
                pcOfCla = lcCla;
                if (oOferta.getUnico().trim().equals("1")) {
                    pcOfCla+=MdShared.LPAD(pcCodArt,15);
                } else {
                    pcOfCla+="               ";
                }

                switch (piOfTip) {

                    case 1:
                        if (oCliente.getTarifa()  ==1) pdOfVal = oOferta.getPre1();
                        if (oCliente.getTarifa()  ==2) pdOfVal = oOferta.getPre2();
                        if (oCliente.getTarifa()  ==3) pdOfVal = oOferta.getPre3();
                        if (oCliente.getTarifa()  ==4) pdOfVal = oOferta.getPre4();
                        if (oCliente.getTarifa()  ==5) pdOfVal = oOferta.getPre5();
                        if (oCliente.getTarifa()  ==6) pdOfVal = oOferta.getPre6();
                        break;

                    case 2:
                        pdOfVal = oOferta.getCan();
                        pdOfPor = oOferta.getAdi();
                        break;

                    case 3:
                        pdOfVal = oOferta.getCan();
                        pdOfPor = oOferta.getAdi();
                        break;

                    case 4:
                    {
                        Cursor rdro;
                        float ldDto1;

                        ldAcuPor = 0;
                        ldDBase = MdShared.Redondea(ldTar, oGeneral.getDeciPre());

                        // Aplica en cascada los descuentos de la tabla temporal
                        cQuery = "SELECT * FROM TmpDto ORDER BY tmpiOrd";
                        rdro = db.rawQuery(cQuery, null);
                        if (rdro.moveToFirst()) {
                            do {
                                if ( rdro.getInt(2) == 1 ) {
                                    ldDto1 = rdro.getFloat(1) * ldTar    / 100;
                                } else {
                                    ldDto1	= rdro.getFloat(1) * ldDBase / 100;
                                }

                                if ( rdro.getInt(4) == 2 ) {
                                    ldDto1 = ldDBase - MdShared.Redondea(ldDBase - ldDto1, oGeneral.getDeciPre() - rdro.getInt(3));
                                }

                                ldDBase -= ldDto1;

                                if ( rdro.getInt(4) == 1 ) {
                                    ldDtosPor += ldDto1;
                                } else {
                                    ldDtosPre += ldDto1;
                                }
                            } while (rdro.moveToNext());

                        }
                        rdro.close();

                        pdOfVal = ldTar - ldDtosPre;
                        if (pdOfVal !=0) {
                            ldAcuPor = 100 * ldDtosPor / pdOfVal;
                        }
                        pdOfPor = ldAcuPor;

                        break;
                    }

                    case 5:
                        pdOfVal = oOferta.getCan();
                        pdOfPor = oOferta.getAdi();
                        break;

                    case 6:
                        if (oOferta.getTari() ==1) pdOfVal = oArticulo.getTar1();
                        if (oOferta.getTari() ==2) pdOfVal = oArticulo.getTar2();
                        if (oOferta.getTari() ==3) pdOfVal = oArticulo.getTar3();
                        if (oOferta.getTari() ==4) pdOfVal = oArticulo.getTar4();
                        if (oOferta.getTari() ==5) pdOfVal = oArticulo.getTar5();
                        if (oOferta.getTari() ==6) pdOfVal = oArticulo.getTar6();

                        pdOfPor = oOferta.getTari();
                        break;

                    case 7:
                    {
                        String cKeyTab = lcCla.substring(0,85)+MdShared.Repite(" ",35);
                        if ( oGeneral.getPlus().substring(6,7).equals("1")) {
                            lcxArt = cKeyTab.substring(0,15);
                            lcxArt = MdShared.RPAD(lcxArt,15);
                            cKeyTab= lcxArt + cKeyTab.substring(15, cKeyTab.length());
                        }
                        cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = '"+cKeyTab+"'";
                        rdr1 = db.rawQuery(cQuery, null);

                        if (rdr1.moveToFirst()) {

                            do {
                                pcKeyOTab = cKeyTab;
                                if (rdr1.getString(22).trim().equals("1")) {
                                    lcCla = lcCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15);
                                }
                                // Cuenta los tramos de la tabla con cantidad y valor
                                if ( !(rdr1.getFloat(2) == 0) && !(rdr1.getFloat(12) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(3) == 0) && !(rdr1.getFloat(13) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(4) == 0) && !(rdr1.getFloat(14) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(5) == 0) && !(rdr1.getFloat(15) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(6) == 0) && !(rdr1.getFloat(16) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(7) == 0) && !(rdr1.getFloat(17) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(8) == 0) && !(rdr1.getFloat(18) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(9) == 0) && !(rdr1.getFloat(19) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(10) == 0) && !(rdr1.getFloat(20) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(11) == 0) && !(rdr1.getFloat(21) == 0)) ++liNumTab;

                                if (liNumTab == 1) {
                                    pdOfVal = rdr1.getFloat(2);
                                    pdOfPor = rdr1.getFloat(12);
                                }

                                if (liNumTab == 0) lcCla = "";
                            } while (rdr1.moveToNext());

                        }
                        rdr1.close();
                        break;
                    }
                    case  8:
                        if (oCliente.getTarifa()  ==1) pdOfVal = oOferta.getPre1();
                        if (oCliente.getTarifa()  ==2) pdOfVal = oOferta.getPre2();
                        if (oCliente.getTarifa()  ==3) pdOfVal = oOferta.getPre3();
                        if (oCliente.getTarifa()  ==4) pdOfVal = oOferta.getPre4();
                        if (oCliente.getTarifa()  ==5) pdOfVal = oOferta.getPre5();
                        if (oCliente.getTarifa()  ==6) pdOfVal = oOferta.getPre6();
                        break;

                    case 9:
                        pdOfPor = oOferta.getTari();
                        if (pdOfPor ==0) pcOfCla = "";
                        break;

                    case 11:
                        pdOfVal = oOferta.getDto1();
                        break;

                    default:
                        break;
                }

                // Condicion x Cantidad: el tipo final depende de la tabla de la oferta
                if (!pcOfCla.trim().equals("") && piOfTip == 9) {
                    cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (rdr.getString(22).trim().equals("1")) {
                                piOfTip = 10;
                                piOfApl = rdr.getInt(1);
                                if (piOfApl == 3) piOfTip = 12;
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                }

                // Descripcion de la oferta
                pcOfDes = pcOfDes + MdShared.RPAD(oOferta.getDesc(), 30);
                if (oOferta.getSiFec().trim().equals("1")) {
                    String cWF1 = oOferta.getDeFec();
                    cWF1 = cWF1.substring(6,8)+"/"+cWF1.substring(4,6)+"/"+cWF1.substring(0,4);
                    String cWF2 = oOferta.getHaFec();
                    cWF2 = cWF2.substring(6,8)+"/"+cWF2.substring(4,6)+"/"+cWF2.substring(0,4);
                    pcOfDes = pcOfDes + MdShared.RPAD(cWF1+"-"+cWF2, 30);
                } else {
                    pcOfDes = pcOfDes + MdShared.RPAD("", 30);
                }

                switch (piOfTip) {
                    case 1:
                        pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 2:
                        pcOfDes = pcOfDes + MdShared.RPAD("Promocion A x B ", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim()+" x "+MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 3:
                    {
                        String lcxDesObs = "";
                        pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de articulo ("+oOferta.getObs().trim()+"/"+String.format(Locale.getDefault(), "%03d", oOferta.getObsPres())+")", 40);
                        cQuery = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+oOferta.getObs()+"' AND Articulos.fiArtPrese = "+String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                lcxDesObs = rdr.getString(0);
                            } while (rdr.moveToNext());
                        }else {
                            pcOfCla = "";
                        }
                        rdr.close();
                        pcOfDes = pcOfDes + MdShared.RPAD(lcxDesObs, 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan())+" x "+MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                        break;
                    }
                    case 4:
                        pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %", 40);
                        if (!oGeneral.getPlus().substring(4,5).equals("1")) {
                            pcOfDes = pcOfDes +MdShared.RPAD(MdShared.fFormataVer(ldDto, 2).trim(), 40);
                        } else {
                            pcOfDes = pcOfDes +MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                        }
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 5:
                        pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim()+" a "+MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 6:
                        pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("Tarifa ("+MdShared.fFormataVer(pdOfPor, 0).trim()+")  "+MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 7:
                        pcOfDes = pcOfDes + MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 8:
                        pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 9:
                        pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 10:
                        pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 11:
                        pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2 Unidad", 40);
                        if (piOfApl==1) pcOfDes = pcOfDes + "2a.Und." +MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim()+" % Dto.", 40);
                        if (piOfApl==2) pcOfDes = pcOfDes + "2a.Und. a" +MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        if (piOfApl==3) pcOfDes = pcOfDes + "2a.Und." +MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim()+" Imp.Dto.", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 12:
                        pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    default:
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                }
            }

            if (!oArticulo.getSiOfe().trim().equals("1")) {
                pcOfCla = "";
            }

            if (pcOfCla.trim().equals("")) {
                piOfTip = 0;
                pdOfVal = 0;
                piOfApl = 0;
            }

        } catch (Exception e) {
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondionesOFE)",e.getMessage(),getActivity());
        }
    }


    /**
     * Resets every offer field to its empty value before a new offer is read.
     */
    private void AceraOfertas() {
        piOfTip     = 0;
        piOfApl     = 0;
        pcOfCla     = "";
        pdOfPor     = 0f;
        pdOfVal     = 0f;
        pdOfDesRES  = 0f;
        pdOfPreRES  = 0f;
        pcOfTipRES  = "";
        pcOfeMensa  = "";
        pcOfDes     = "";
    }

    // Takes the price of the first quantity tier (columns 2..11) that covers ldCan; an empty tier (0) closes the scale.
    private void pLeeCanPreOfe10(float ldAdi, float ldCan) {
        Cursor rdr3;
        String cQuery;
        int liApl10 = 0;
        float ldPre10 = 0f;
        // The sign is dropped so returns (negative quantities) match the same tier as sales.
        if (ldCan < 0) {
            ldCan = 0 - ldCan;
        }
        // A zero quantity leaves piApl10 and pdPre10 as they were.
        if (ldCan != 0) {

            // The offer number is truncated and zero-padded to three digits, so 7.9 looks up
            // "007".
            cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(),"%03d", (int) ldAdi);
            rdr3 = db.rawQuery(cQuery, null);
            if (rdr3.moveToFirst()) {
                // Every row overwrites both values, so with several rows for one offer the last
                // row wins.
                do {
                    liApl10 = rdr3.getInt(1);
                    // Bounds sit in columns 2..11 and their prices ten columns later (2 pairs with
                    // 12, 11 with 21). A quantity above all ten non-zero bounds leaves the price
                    // from the previous row, or 0.
                    if (ldCan <= rdr3.getFloat(2) || rdr3.getFloat(2) == 0) {
                        ldPre10 = rdr3.getFloat(12);
                    } else if (ldCan <= rdr3.getFloat(3) || rdr3.getFloat(3) == 0) {
                        ldPre10 = rdr3.getFloat(13);
                    } else if (ldCan <= rdr3.getFloat(4) || rdr3.getFloat(4) == 0) {
                        ldPre10 = rdr3.getFloat(14);
                    } else if (ldCan <= rdr3.getFloat(5) || rdr3.getFloat(5) == 0) {
                        ldPre10 = rdr3.getFloat(15);
                    } else if (ldCan <= rdr3.getFloat(6) || rdr3.getFloat(6) == 0) {
                        ldPre10 = rdr3.getFloat(16);
                    } else if (ldCan <= rdr3.getFloat(7) || rdr3.getFloat(7) == 0) {
                        ldPre10 = rdr3.getFloat(17);
                    } else if (ldCan <= rdr3.getFloat(8) || rdr3.getFloat(8) == 0) {
                        ldPre10 = rdr3.getFloat(18);
                    } else if (ldCan <= rdr3.getFloat(9) || rdr3.getFloat(9) == 0) {
                        ldPre10 = rdr3.getFloat(19);
                    } else if (ldCan <= rdr3.getFloat(10) || rdr3.getFloat(10) == 0) {
                        ldPre10 = rdr3.getFloat(20);
                    } else if (ldCan <= rdr3.getFloat(11) || rdr3.getFloat(11) == 0) {
                        ldPre10 = rdr3.getFloat(21);
                    }
                } while (rdr3.moveToNext());
            }
            rdr3.close();
            piApl10 = liApl10;
            pdPre10 = ldPre10;
        }
    }

    private void fxPrE(boolean llNew) {
        // The flag is the 22nd character of getCliSW, which must be at least 22 characters long or
        // substring throws. Without the flag the conditions are cleared.
        if (oCliente.getCliSW().substring(21,22).trim().equals("1")) {
            // Conditions are reloaded only for a new line; otherwise the ones loaded last are
            // reused.
            if (llNew) {
                AceraPrE();
                LeeCondicionesPRE();
            }
            // With no condition key the message is left as it was, as it is for any type not
            // listed below.
            if (!pcPreCla.trim().equals("")) {
                switch (piPreTip) {
                    case 2:
                        //PRE->AxB 20+6%
                        pcPreMensa = "AxB  " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 3:
                        //PRE->OBSQ. 20+6%
                        pcPreMensa = "OBSQ." + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 4:
                        // PRE->DTO.15%
                        pcPreMensa = "DTO. " + MdShared.fFormataVer(pdPreVal, 2).trim() + "%";
                        break;
                    case 7:
                        // If either figure is zero, the generic text is shown instead of the
                        // numbers.
                        if (pdPreVal == 0 || pdPrePor == 0) {
                            //PRE->PROM. A + B
                            pcPreMensa = "PROM. A + B";
                        } else {
                            //PRE->PROM. nn+mm
                            pcPreMensa = "PROM. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan());
                        }
                        break;
                    case 8:
                        // PRE->IMP.DTO. XX,XX
                        pcPreMensa = "IMP.DTO. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciPre()).trim();
                        break;
                    case 9:
                        // PRE->DTO.TABLA %
                        pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                    case 10:
                        // PRE->DTO.TABLA %
                        pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                }
            }
        } else{
            AceraPrE();
        }
    }

    /*
     * Dialog fragment that looks up the promotion conditions for one article of an order.
     */
    /**
     * Picks the extended promotion that applies to the current article and order. Candidates are
     * filtered by article class, client class and exceptions, and the lowest level wins. Fills
     * pcPreCla, piPreTip, pdPreVal, pdPrePor, pcPreApliFra and pcPreDes; pcKeyTab is set only for
     * type 7. Needs oPedidosCab, oCliente, oArticulo, oGeneral, db and the managers to be set
     * first.
     */
    private void LeeCondicionesPRE() {

        String cCli,lcClaCopia="";
        int iDE,iZon,iCan,iEstab,iRutaRep,iRutaMov,iAgencia,iVend,iFide,iDivi,iFam,iSubf,iGru,iMarca,iSecc,iFab,liNumTab=0;
        String cApliFra="",cVacio="",cTipologia,cQuery,cSelectPromExt,cCondAgencia,cCondRutMov,cCondTipologia,cCondFide,cCondVend;
        String cCondFab,cCondOrden,cCondFecha,cCondArt,cCondDiv,cCondFam,cCondGru,cCondMarca,cCondDE,cCondZona;
        String cCondCanal,cCondEstab,cCondRutRep,cCondAge,cCondSecc,cFecha;
        int iNivel=999999;
        String cFecha1,lcxArt,lcxCli,lcxTig,cClaA1,cClaC1,cClaA,cClaC,cClaTabla,lcArtAlf,lcArtAlf1,cFecDesde,cFecHasta;
        String cNombreArt = "",cQueryTab,cQueryOfertas,lcClaEx,cQueryExcA,cQueryArt,lcCla3,lcCla4;
        boolean lOkA,lOkC;
        int liNumTab1,iNum,iNum1;
        Cursor cursor;

            //RECORREMOS LAS CONDICIONES DE PROMOCION EXTENDIDA QUE PUEDEN APLICAR AL ARTICULO Y COMPROBAMOS SUS CLASES Y EXCEPCIONES.
            //DE LAS QUE CUMPLEN SE QUEDA LA DE MENOR NIVEL Y SE PREPARAN SUS DATOS Y SU DESCRIPCION (pcPreCla, pdPreVal, pdPrePor, pcPreDes)

            cCli=oPedidosCab.getCliente();
            iDE=oPedidosCab.getDE();
            iZon=oCliente.getZona();
            iCan=oPedidosCab.getCanal();
            iEstab=oPedidosCab.getEstab();
            iRutaRep=oPedidosCab.getRutRepa();
            iRutaMov=oPedidosCab.getRutMov();
            iAgencia=oPedidosCab.getAgencia();
            iVend=oPedidosCab.getVen();
            cVacio="";
            // Left-padded to 3 so it compares with the three-character tipology column.
            cTipologia=MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
            iFide=oPedidosCab.getFide();

            iDivi=oArticulo.getDiv();
            iFam=oArticulo.getfam();
            iSubf=oArticulo.getSubf();
            iGru=oArticulo.getGru();
            iMarca=oArticulo.getMar();
            iFab=oArticulo.getFab();
            iSecc=oArticulo.getSecc();

        cFecha=oPedidosCab.getFecha();
        // Turns dd/mm/yyyy into yyyymmdd, so the text comparisons in the query follow date order.
        // A shorter date string throws, and the error is handled by the catch below.
        cFecha1=cFecha.substring(6,10)+cFecha.substring(3,5)+cFecha.substring(0,2);

        try {

            //CONSULTAREMOS TODAS LAS PROMOCIONES APLICABLES A ESE ARTICULO.

            cSelectPromExt="SELECT * FROM PromExt WHERE ";
            // Mode '0' ignores dates; mode '1' needs the order date within the range, both ends
            // included.
            cCondFecha=    "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '"+cFecha1+"'"+
                    "                        AND PromExt.ffPromFechaFin >= '"+cFecha1+"')) AND ";
            // A blank article matches every article; presentation 1000 matches every presentation
            // of this article; otherwise the presentation must match exactly.
            cCondArt=" (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '"+MdShared.LPAD(pcCodArt,15)+"' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '"+
                    MdShared.LPAD(pcCodArt,15)+"' AND PromExt.fiPromPrese = "+String.format(Locale.getDefault(),"%03d",piPress)+" ) )  AND ";
            // In each numeric filter 0 means any value. The space padding from %3d is harmless
            // inside a numeric literal.
            cCondDiv="( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = "+String.format(Locale.getDefault(),"%3d",iDivi)+") AND ";
            cCondFam="( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = "+String.format(Locale.getDefault(),"%4d",iFam)+" AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = "+
                    String.format(Locale.getDefault(),"%4d",iFam)+" AND PromExt.fiPromSubfa = "+String.format(Locale.getDefault(),"%3d",iSubf)+") ) AND ";
            cCondGru="( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = "+String.format(Locale.getDefault(),"%3d",iGru)+")  AND ";
            cCondMarca="( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = "+String.format(Locale.getDefault(),"%3d",iMarca)+") AND ";
            // A blank client matches everyone; address 1000 matches every delivery address of this
            // client.
            cCondDE="( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '"+cCli+"' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '"+
                    cCli+"' AND  PromExt.fiPromDirEnvio = "+String.format(Locale.getDefault(),"%04d",iDE)+" ) )  AND ";
            cCondZona="( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = "+String.format(Locale.getDefault(),"%3d",iZon)+") AND ";
            cCondCanal="( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = "+String.format(Locale.getDefault(),"%3d",iCan)+") AND ";
            cCondEstab="( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = "+String.format(Locale.getDefault(),"%3d",iEstab)+") AND ";
            cCondRutRep="( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = "+String.format(Locale.getDefault(),"%3d",iRutaRep)+") AND ";
            cCondAge="( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = "+String.format(Locale.getDefault(),"%3d",oGeneral.getAge())+") AND ";
            cCondRutMov="( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = "+String.format(Locale.getDefault(),"%3d",iRutaMov)+") AND ";
            cCondAgencia="( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = "+String.format(Locale.getDefault(),"%3d",iAgencia)+") AND ";
            cCondTipologia="( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '"+cTipologia+"') AND ";
            cCondFide="( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = "+String.format(Locale.getDefault(),"%3d",iFide)+") AND ";
            cCondVend="( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = "+String.format(Locale.getDefault(),"%3d",iVend)+") AND ";
            cCondSecc="( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = "+String.format(Locale.getDefault(),"%03d",iSecc)+") AND ";
            cCondFab="( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = "+String.format(Locale.getDefault(),"%03d",iFab)+") AND ";
            // Only rows with order 0 are considered.
            cCondOrden="( PromExt.fiPromOrden = 0)";

            cQuery=cSelectPromExt+cCondFecha+cCondArt+cCondDiv+cCondFam+cCondGru+cCondMarca+cCondDE+cCondZona+cCondCanal+cCondEstab+cCondRutRep+cCondAge+
                    cCondRutMov+cCondAgencia+cCondTipologia+cCondFide+cCondVend+cCondSecc+cCondFab+cCondOrden;

            //LAS SELECCIONADAS SE FILTRAN DESPUES POR CLASE DE ARTICULO, CLASE DE CLIENTE Y EXCEPCIONES

            cursor = db.rawQuery(cQuery, null);

            if (cursor.moveToFirst()) {

                // Start value for the level search; only a row with a lower level is chosen.
                iNivel=999999;
                do {

                    // Columns 35 and 36 hold the article class and client class; an empty class
                    // passes that filter.
                    cClaA = cursor.getString(35);
                    cClaC = cursor.getString(36);
                    lOkA = true;
                    lOkC = true;

                    if(cClaA.trim().equals(cVacio) || gestorArt.TieneClase(pcCodArt,piPress,cClaA.trim())) {} else { lOkA=false; }
                    // The client class is checked only when the article class passed.
                    if(lOkA) { if(cClaC.trim().equals(cVacio)) {} else { if(gestorCli.TieneClase(cCli,iDE,cClaC.trim())) {lOkC=true;} else {lOkC=false;}}}

                    //SI PASA LOS FILTROS DE CLASE MONTAMOS LA CLAVE COMPLETA DE LA PROMOCION
                    if(lOkA && lOkC) {

                        lcxArt=MdShared.LPAD(cursor.getString(1),15);
                        lcxCli=MdShared.LPAD(cursor.getString(10),10);
                        lcxTig=MdShared.LPAD(cursor.getString(32),3);

                        cClaA1=MdShared.RPAD(cClaA.trim(),5);
                        // Padded to 5 so it fills its fixed slot in the key.
                        cClaC=MdShared.RPAD(cClaC.trim(),5);

                        // This is the same key as the one saved below but without the trailing
                        // zeros; it is prefixed with "C" or "A" to look up exceptions.
                        lcClaEx=lcxArt+
                                String.format(Locale.getDefault(),"%04d",cursor.getInt( 2))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(3))+
                                String.format(Locale.getDefault(),"%04d",cursor.getInt(4))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(5))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(6))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(7))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(8))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(9))+
                                lcxCli+
                                String.format(Locale.getDefault(),"%04d",cursor.getInt(11))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(12))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(14))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(13))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(30))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(31))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(27))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(28))+
                                lcxTig+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(33))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(34))+
                                cClaA1+cClaC;

                        //COMPROBAMOS QUE LA CLAVE NO ESTE EN LAS EXCEPCIONES DEL CLIENTE (C) NI EN LAS DEL ARTICULO (A)

                        cQueryExcA= "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C"+lcClaEx+"' AND PromocionesExc.fcPromExcCodigo = '"+
                                MdShared.LPAD(cCli,15)+"' AND PromocionesExc.fiPromExcDirEnvio = "+String.format(Locale.getDefault(),"%3d",iDE);
                        iNum=  ExecuteScalar(cQueryExcA);

                        // A client exception drops the promotion; the article exception is only
                        // checked when there is none.
                        if (iNum ==0) {

                            cQueryExcA = "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "' AND PromocionesExc.fcPromExcCodigo = '" +
                                    MdShared.LPAD(pcCodArt, 15) + "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                            iNum1=ExecuteScalar(cQueryExcA);

                            if (iNum1 ==0) {

                                // Strict comparison, so on equal levels the first row returned is
                                // kept, and a level of 999999 or more is never chosen.
                                if (cursor.getInt( 23)<iNivel ){

                                    //NOS QUEDAMOS CON LA PROMOCION DE MENOR NIVEL

                                    iNivel = cursor.getInt(23) ;

                                    // This key must match the layout used by the substring offsets
                                    // below, 101 characters in all: article 0-15, col 2 at 15-19,
                                    // col 3 at 19-22, col 4 at 22-26, cols 5-9 at 26-41, client
                                    // 41-51, col 11 at 51-55, then cols 12, 14, 13, 30, 31, 27, 28
                                    // in three-digit slots up to 76, tipology 76-79, cols 33 and
                                    // 34 up to 85, article class 85-90, client class 90-95 and six
                                    // zeros 95-101. Any number wider than its slot, or negative,
                                    // shifts every later field.
                                    lcClaCopia = lcxArt + String.format(Locale.getDefault(),"%04d",cursor.getInt( 2))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(3))+
                                            String.format(Locale.getDefault(),"%04d",cursor.getInt(4))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(5))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(6))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(7))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(8))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(9))+
                                            lcxCli+
                                            String.format(Locale.getDefault(),"%04d",cursor.getInt(11))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(12))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(14))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(13))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(30))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(31))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(27))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(28))+
                                            lcxTig+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(33))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(34))+cClaA1+cClaC+String.format(Locale.getDefault(),"%06d",0);

                                    // Taken only from the chosen row, so the invoice check below
                                    // uses the winning promotion's flag.
                                    cApliFra = cursor.getString(24);

                                    // Column 18 of the chosen row.
                                    liNumTab=cursor.getInt(18) ;

                                    pcPreApliFra = cApliFra;

                                }

                            }
                        }

                    }

                } while (cursor.moveToNext());

            }

                cursor.close();

                if( !lcClaCopia.trim().equals(cVacio)) {
                    // With piFactura 0 every promotion is kept; with 1 a promotion whose flag is
                    // "0" is dropped; with 2 one whose flag is "1" is dropped.
                    if ( piFactura!= 0 ) {
                        if (piFactura == 1  && cApliFra.trim().equals("0"))  lcClaCopia=cVacio;
                        if (piFactura == 2  && cApliFra.trim().equals("1"))  lcClaCopia=cVacio;
                    }
                }


                if(lcClaCopia.trim().equals(cVacio) ) {} else {

                // Blank fields are passed as the same run of spaces; a field whose first character
                // is not a space is trimmed; a left-padded value keeps its leading spaces.
                lcxArt=lcClaCopia.substring(0,15); if(lcxArt.trim().equals(cVacio)) { lcxArt="               ";} else {if(lcxArt.substring(0,1).trim().equals(cVacio)) {} else {lcxArt=lcxArt.trim(); }}
                lcxCli=lcClaCopia.substring(41,51); if(lcxCli.trim().equals(cVacio)) { lcxCli="          ";} else {if(lcxCli.substring(0,1).trim().equals(cVacio)) {} else {lcxCli=lcxCli.trim(); }}
                lcxTig=MdShared.LPAD(lcClaCopia.substring(76,79),3); if(lcxTig.trim().equals(cVacio)) { lcxTig="   ";} else {if(lcxTig.substring(0,1).trim().equals(cVacio)) {} else {lcxTig=lcxTig.trim(); }}
                cClaA1=lcClaCopia.substring(85,90);
                cClaC1=lcClaCopia.substring(90,95);


                //CON LOS CAMPOS DE LA CLAVE LEEMOS LA PROMOCION DE PromExt Y LA MOSTRAREMOS SEGUN SU TIPO

                oPromExt = gestorPROMEXT.LeePromExt(lcxArt,StringToInteger(lcClaCopia.substring(15,19)),StringToInteger(lcClaCopia.substring(19,22)),StringToInteger(lcClaCopia.substring(22,26)),
                        StringToInteger(lcClaCopia.substring(26,29)), StringToInteger(lcClaCopia.substring(29,32)), StringToInteger(lcClaCopia.substring(32,35)), StringToInteger(lcClaCopia.substring(35,38)),
                        StringToInteger(lcClaCopia.substring(38,41)), lcxCli, StringToInteger(lcClaCopia.substring( 51,55)), StringToInteger(lcClaCopia.substring( 55,58)),
                        StringToInteger(lcClaCopia.substring(58,61)), StringToInteger(lcClaCopia.substring(61,64)), StringToInteger(lcClaCopia.substring( 64,67)), StringToInteger(lcClaCopia.substring(67,70)),
                        StringToInteger(lcClaCopia.substring(70,73)), StringToInteger(lcClaCopia.substring(73,76)), lcxTig, StringToInteger(lcClaCopia.substring(79,82)), StringToInteger(lcClaCopia.substring(82,85)),
                        cClaA1, cClaC1, 0);


                if (oPromExt != null) {

                    piPreTip = oPromExt.getTipo();
                    pcPreCla = lcClaCopia;

                    // Either branch appends 15 characters, so pcPreCla has the same length whether
                    // or not the promotion is unique.
                    if(oPromExt.getUnico().trim().equals("1" ) )  { pcPreCla=pcPreCla+MdShared.LPAD(pcCodArt,15); } else { pcPreCla=pcPreCla+"               "; }

                    // Types 2 and 3 take both quantities; 4, 8 and 9 take the value; any other
                    // type leaves pdPreVal and pdPrePor as they were from a previous call.
                    switch (piPreTip) {

                        case  2 : {    //PROMOCION A x B

                            pdPreVal = oPromExt.getCan1();
                            pdPrePor = oPromExt.getCan2();

                            break;
                        }

                        case  3 : {   //OBSEQUIO DE ARTICULO

                            pdPreVal = oPromExt.getCan1();
                            pdPrePor = oPromExt.getCan2();

                            break;
                        }

                        case  4 : {   //DESCUENTO EN %

                            pdPreVal = oPromExt.getVal();

                            break;
                        }

                        case   7: {       //PROMOCION EN CANTIDAD SEGUN LA TABLA PrxTabProCan

                            // Drops the trailing six zeros, leaving the 95-character key, then
                            // pads it with blanks to 120 characters, because the lookup compares
                            // the whole text.
                            cClaTabla=lcClaCopia.substring(0,lcClaCopia.length()-6);
                            cClaTabla =cClaTabla+ MdShared.Repite(" ",120-cClaTabla.length());

                            // When the seventh character of the plus setting is "1", the first 15
                            // characters become the article field right-padded instead of
                            // left-padded.
                            if( oGeneral.getPlus().substring(6,7).equals("1") ){ //CLAVE TABLA PROPIA POR ARTICULO
                                lcArtAlf=lcClaCopia.substring(0,15);
                                lcArtAlf1=MdShared.RPAD(lcArtAlf,15);
                                cClaTabla =lcArtAlf1+cClaTabla.substring(15,cClaTabla.length());
                            }

                            liNumTab1 = 0;

                            // One table row is expected per key, but every matching row is read.
                            cQueryTab="SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = '"+cClaTabla+"'";

                            Cursor rdr2 =db.rawQuery(cQueryTab, null);

                            if (rdr2.moveToFirst()) {

                                do {

                                    pcKeyTab = cClaTabla;

                                    lcCla3=lcClaCopia;

                                    if ( rdr2.getString(22).trim().equals("1") ) {lcCla3=lcClaCopia.substring(0 ,84)+MdShared.LPAD(pcCodArt,15);}

                                    lcCla4=lcCla3;

                                    if (rdr2.getString(22).trim().equals("1") ) {pcPreCla=pcPreCla.substring( 0, 91)+MdShared.LPAD(pcCodArt,15)+String.format(Locale.getDefault(),"%03d",piPress);}

                                    //CONTAMOS LOS TRAMOS DE LA TABLA CON LAS DOS CANTIDADES INFORMADAS

                                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) liNumTab1 ++;
                                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) liNumTab1 ++;
                                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) liNumTab1 ++;

                                    // Values are taken from the first tier only when exactly one
                                    // tier is filled.
                                    if (liNumTab1==1)  {

                                        pdPreVal=rdr2.getFloat(2);
                                        pdPrePor=rdr2.getFloat(12);

                                    }

                                    if( liNumTab1==0 ) lcClaCopia=cVacio; else lcClaCopia=lcCla4;

                                } while (rdr2.moveToNext());


                            }
                            rdr2.close();

                            break;
                        }

                        case  8 : {   //DESCUENTO EN IMPORTE

                            pdPreVal = oPromExt.getVal();

                            break;
                        }

                        case  9 : {  //NUMERO DE LA TABLA

                            pdPreVal =oPromExt.getVal();

                            break;
                        }

                    }

                    //SI LA TABLA DE OFERTAS LO INDICA PASA A TIPO 10

                    if (piPreTip == 9) {

                        // The table number is the promotion value truncated to an integer and
                        // zero-padded to three digits, so 7.9 gives "007".
                        cQueryOfertas = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(),"%03d",(int) oPromExt.getVal());

                        Cursor rdr3=db.rawQuery(cQueryOfertas, null);

                        if (rdr3.moveToFirst()) {
                            do {
                                // Any matching offer row with "1" in column 22 turns the type into
                                // 10, which only changes the description text.
                                if ( rdr3.getString(22).trim().equals("1" )) { piPreTip = 10; }
                            } while (rdr3.moveToNext());

                        }
                        rdr3.close();
                    }

                    // pcPreDes is appended to, not reset. Each call adds 30 characters of name, 30
                    // of dates and three 40-character lines: 180 in all.
                    pcPreDes=pcPreDes+MdShared.RPAD(oPromExt.getDesc(),30);

                    if ( oPromExt.getSiFec().trim().equals("1") ) {

                        cFecDesde=oPromExt.getDeFec() ;
                        // Stored yyyymmdd dates are shown as dd/mm/yyyy.
                        cFecDesde=cFecDesde.substring(6,8)+"/"+cFecDesde.substring(4,6)+"/"+cFecDesde.substring(0,4);
                        cFecHasta=oPromExt.getHaFec() ;
                        cFecHasta=cFecHasta.substring(6,8)+"/"+cFecHasta.substring(4,6)+"/"+cFecHasta.substring(0,4);
                        pcPreDes=pcPreDes+MdShared.RPAD(cFecDesde+"-"+cFecHasta ,30);
                    }
                    else {
                        pcPreDes=pcPreDes+MdShared.RPAD(cVacio,30);
                    }

                    switch (piPreTip) {
                        case  2 : {     //PROMOCION A x B

                            pcPreDes=pcPreDes+MdShared.RPAD("Promocion A x B ",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(),40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  3 : {   //ARTICULOS OBSEQUIOS INFORMATIVOS

                            pcPreDes=pcPreDes+MdShared.RPAD("Obsequio de articulo ("+oPromExt.getObs().trim()+"/"+String.format(Locale.getDefault(),"%03d",oPromExt.getPres())+")",40);

                            cQueryArt= "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+oPromExt.getObs()+"' AND Articulos.fiArtPrese = "+
                                    String.format(Locale.getDefault(),"%03d",oPromExt.getObsPres());

                            Cursor rdr4 = db.rawQuery(cQueryArt, null);

                            // If several articles match, the last description wins; if none match,
                            // the name stays empty.
                            if (rdr4.moveToFirst()) {
                                do {
                                    cNombreArt = rdr4.getString(0);
                                } while (rdr4.moveToNext());
                            }
                            rdr4.close();

                            pcPreDes=pcPreDes+MdShared.RPAD(cNombreArt,40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan())+" x "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()),40);

                            break;
                        }
                        case  4 : {    //DESCUENTOS POR PORCEN INFORMATIVOS
                            pcPreDes=pcPreDes+MdShared.RPAD("Descuento en %",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,2).trim(),40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  7 : {    //PROMOCION EN CANTIDAD SEGUN TABLA
                            pcPreDes=pcPreDes+MdShared.RPAD("Promocion en cantidad segun Tabla",40);
                            // Shows the two quantities only when both are set; otherwise the
                            // generic text is used.
                            if (pdPreVal != 0 && pdPrePor != 0) {
                                pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+"+"+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(),40);
                            }
                            else {
                                pcPreDes=pcPreDes+MdShared.RPAD("PROM. A + B",40);
                            }
                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  8 : {    //DESCUENTOS POR IMPORTE INFORMATIVOS
                            pcPreDes=pcPreDes+MdShared.RPAD("Descuento en Importe",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciPre()).trim(),40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  9  : {   //TABLA A APLICAR

                            pcPreDes=pcPreDes+MdShared.RPAD("Condicion x Cantidad",40);

                            pcPreDes=pcPreDes+MdShared.RPAD("Tabla a aplicar ("+MdShared.fFormataVer(pdPreVal,2).trim()+")",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case 10 : {      //TABLA A APLICAR (TIPO 10)

                            pcPreDes=pcPreDes+MdShared.RPAD("Condicion x Cantidad",40);

                            pcPreDes=pcPreDes+MdShared.RPAD("Tabla a aplicar ("+MdShared.fFormataVer(pdPreVal,2).trim()+")",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }


                    }

                }

            }

          } catch (Exception e) {
            // Any failure, from a bad date string or a cursor read, lands here; fields already
            // assigned keep their values.
            plYabtnTrz=false;
            AvisoYN("ERROR (LeeCondionesPRE)", e.getMessage(), getActivity());

        }
    }

    /*
     * Dialog for one PedidosLin line. It receives the results of the TRZ, text, EAN and provision
     * dialogs through their submit listeners.
     */
    // Guarda la promocion actual como clave y limpia sus datos
    private void AceraPrE() {
        // The key must be copied before the fields are cleared, or pcPreKey would always end up
        // "".
        pcPreKey = pcPreCla;
        piPreKTip = piPreTip;
        piPreTip = 0;
        pcPreCla = "";
        pdPrePor = 0;
        pdPreVal = 0;
        pcPreMensa = "";
        pcPreDes = "";
        pcPreApliFra = "";
    }

    /**
     * Handles the on-screen keypad: "RETRO" deletes the last character, "SIG" confirms and moves
     * on, and any other key is appended. piFoco picks the field (3 to 11); any other value ignores
     * the key.
     */
    private void Pulsa(String cNumTecla) {
        boolean lEsp = false;
        if (cNumTecla.trim().equals("RETRO") || cNumTecla.trim().equals("SIG")) {
            lEsp = true;
        }
        switch (piFoco) {

            case 3:                // Almacen
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etAlm.getText().toString().trim().equals("")) {
                        // fxCan and fxImpLin run only when the text differs from the value held in
                        // pcYaAlm, so passing through a field without changing it leaves the line
                        // untouched. Cases 4 to 6 follow the same pattern.
                        plModCan = true;
                        if (etAlm.getText().toString().equals(pcYaAlm)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        // piFoco is set to this field after any recalculation and before
                        // EnviaFocoNext. The line is validated only once SiFinLinea reports it
                        // complete.
                        piFoco = 3;
                        plYaLEAVEAlm = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etAlm.getText().toString().trim().equals("")) {
                        // The text is trimmed before its last character is cut, so trailing spaces
                        // go with it. The emptiness check keeps substring from getting a negative
                        // end.
                        etAlm.setText(etAlm.getText().toString().trim().substring(0, etAlm.getText().toString().trim().length() - 1));
                    }
                } else {
                    // With plSwPri set, the first key typed replaces the field's content instead
                    // of being appended. The flag is cleared after that one key.
                    if (plSwPri) {
                        plSwPri = false;
                        etAlm.setText("");
                    }
                    etAlm.setText(etAlm.getText() + cNumTecla);
                }
                break;

            case 4:                // Bastidores
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etBas.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco = 4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etBas.getText().toString().trim().equals("")) {
                        etBas.setText(etBas.getText().toString().trim().substring(0, etBas.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etBas.setText("");
                    }
                    etBas.setText(etBas.getText() + cNumTecla);
                }
                break;

            case 5:                // Lineas
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etLog.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco = 5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etLog.getText().toString().trim().equals("")) {
                        etLog.setText(etLog.getText().toString().trim().substring(0, etLog.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etLog.setText("");
                    }
                    etLog.setText(etLog.getText() + cNumTecla);
                }
                break;

            case 6:                // Compartimento
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etCom.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco = 6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etCom.getText().toString().trim().equals("")) {
                        etCom.setText(etCom.getText().toString().trim().substring(0, etCom.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etCom.setText("");
                    }
                    etCom.setText(etCom.getText() + cNumTecla);
                }
                break;

            case 7:                // Unidades
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etUnd.getText().toString().trim().equals("")) {
                        plModCan = true;
                        plEntryCan = false;
                        // Here the leave flag is set before PulsaENTERUnd runs, while the other
                        // fields set it after recalculating.
                        plYaLEAVEUnd = true;
                        if (etUnd.getText().toString().equals(pcYaUnd)) {
                            plModCan = false;
                        }
                        if (plModCan) {
                            PulsaENTERUnd();
                        }
                        piFoco = 7;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etUnd.getText().toString().trim().equals("")) {
                        etUnd.setText(etUnd.getText().toString().trim().substring(0, etUnd.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etUnd.setText("");
                    }
                    etUnd.setText(etUnd.getText() + cNumTecla);
                }
                break;

            case 8:                // Cantidad
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etCan.getText().toString().trim().equals("")) {
                        // Cleared first, so only PulsaENTERCan can ask for focus to stay on the
                        // quantity field.
                        plEntryCan = false;
                        // A weight article with traceability "1" and a filled lot, whose entry is
                        // longer than 15 characters, is taken as a scanned code and sent to
                        // LeidoScan. This skips the normal quantity handling.
                        if (plPeso && oArticulo.getTrz().trim().equals("1") &&
                                etCan.getText().toString().trim().length() > 15 && !(etLote.getText().toString().trim().equals(""))) {
                            LeidoScan(etCan.getText().toString().trim());
                            plYaLEAVECan = true;
                        } else {
                            PulsaENTERCan();
                            piFoco = 8;
                            plYaLEAVECan = true;
                            // If plEntryCan is now set, focus stays on the quantity and the line
                            // is not validated yet.
                            if (plEntryCan) {
                                etCan.requestFocus();
                            } else {
                                EnviaFocoNext();
                                if (SiFinLinea()) {
                                    ValidaLinea();
                                }
                            }
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etCan.getText().toString().trim().equals("")) {
                        etCan.setText(etCan.getText().toString().trim().substring(0, etCan.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etCan.setText("");
                    }
                    etCan.setText(etCan.getText() + cNumTecla);
                }
                break;

            case 9:                // Lote
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etLote.getText().toString().trim().equals("")) {
                        piFoco = 9;
                        // A pending quantity request (plEntryCan) sends focus back to the quantity
                        // instead of moving on. The lot itself triggers no recalculation.
                        if (plEntryCan) {
                            etCan.requestFocus();
                        } else {
                            EnviaFocoNext();
                            if (SiFinLinea()) {
                                ValidaLinea();
                            }
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etLote.getText().toString().trim().equals("")) {
                        etLote.setText(etLote.getText().toString().trim().substring(0, etLote.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etLote.setText("");
                    }
                    etLote.setText(etLote.getText() + cNumTecla);
                }
                break;

            case 10:                // Precio
                if (lEsp) {
                    if (cNumTecla.trim().equals("SIG") && !etPrec.getText().toString().trim().equals("")) {
                        plModPre = true;
                        if (etPrec.getText().toString().equals(pcYaPre)) {
                            plModPre = false;
                        }
                        // TestPrecio runs even when the price is unchanged; plModPre tells it
                        // which case applies.
                        TestPrecio();
                        piFoco = 10;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etPrec.getText().toString().trim().equals("")) {
                        etPrec.setText(etPrec.getText().toString().trim().substring(0, etPrec.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etPrec.setText("");
                    }
                    etPrec.setText(etPrec.getText() + cNumTecla);
                }
                break;

            case 11:                // Descuentos
                if (lEsp) {
                    // Unlike the other fields, SIG is accepted here even when the discount is
                    // empty. Focus moves to the store field before TestDto runs.
                    if (cNumTecla.trim().equals("SIG")) {
                        etAlm.requestFocus();
                        TestDto();
                        piFoco = 11;
                        EnviaFocoNext();
                        if (SiFinLinea()) {
                            ValidaLinea();
                        }
                    }
                    if (cNumTecla.trim().equals("RETRO") && !etDto.getText().toString().trim().equals("")) {
                        etDto.setText(etDto.getText().toString().trim().substring(0, etDto.getText().toString().trim().length() - 1));
                    }
                } else {
                    if (plSwPri) {
                        plSwPri = false;
                        etDto.setText("");
                    }
                    etDto.setText(etDto.getText() + cNumTecla);
                }
                break;
        }
    }

    /**
     * Toggles the reason spinner. Showing it also sets a preselected reason; hiding it keeps the
     * current selection.
     */
    private void MuestraCadu() {
        if (spmotivo.getVisibility() == View.GONE) {
            spmotivo.setVisibility(View.VISIBLE);
            // When character 33 of pcUsuVAR (index 32) is "1", the price field is editable only
            // while the spinner is shown. pcUsuVAR needs at least 33 characters.
            if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                etPrec.setFocusableInTouchMode(true);
                etPrec.setFocusable(true);
                etPrec.setEnabled(true);
            }
            // The third character of getVarios picks the reason from R, C, D, O or S, and any
            // other character keeps the current selection. A null value selects "Recuperable". A
            // non-null getVarios needs at least three characters.
            if (oGeneral.getVarios() != null) {   //DATOS PRECARGADOS
                if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                }
                if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
                    spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                }
            } else {
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
            }
        } else {
            spmotivo.setVisibility(View.GONE);
            if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
                etPrec.setFocusableInTouchMode(false);
                etPrec.setFocusable(false);
                etPrec.setEnabled(false);
            }
        }
    }

    /**
     * Minus key: negates the value in the current field. A value that is not numeric is left as it
     * is.
     */
    private void PulsaMenos() {
        float dDato;
        int iDato;
        // Focus on the units field overrides whatever piFoco held.
        if (etUnd.isFocused()) {
            piFoco = 7;
        }
        switch (piFoco) {
            case 3:            // almacen
                // MuestraCadu runs on every press, even for a non-numeric value. Pressing minus
                // twice on a numeric field therefore hides the reason spinner again as the value
                // returns to positive. The discount field is negated without touching the spinner.
                MuestraCadu();
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etAlm.getText().toString().trim());
                    etAlm.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 4:            // bastidor
                MuestraCadu();
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etBas.getText().toString().trim());
                    etBas.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 5:            // linea
                MuestraCadu();
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etLog.getText().toString().trim());
                    etLog.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 6:            // compartimento
                MuestraCadu();
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    iDato = Integer.parseInt(etCom.getText().toString().trim());
                    etCom.setText(fFormataVer(0 - iDato, 0));
                }
                break;
            case 7:            // unidades
                MuestraCadu();
                // Weight articles keep units as whole numbers; other articles allow piDeciCan
                // decimals.
                if (plPeso) {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                        iDato = Integer.parseInt(etUnd.getText().toString().trim());
                        etUnd.setText(fFormataVer(0 - iDato, 0));
                    }
                } else {
                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        dDato = StringTofloat(etUnd.getText().toString().trim());
                        etUnd.setText(fFormataVer(0 - dDato, piDeciCan));
                    }
                }
                break;
            case 8:            // cantidad
                MuestraCadu();
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                    dDato = StringTofloat(etCan.getText().toString().trim());
                    etCan.setText(fFormataVer(0 - dDato, piDeciCan));
                }
                break;
            case 11:            // % descuento
                if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
                    dDato = StringTofloat(etDto.getText().toString().trim());
                    etDto.setText(fFormataVer(0 - dDato, piDeciDto));
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait keep the previous plTumbado, but the
        // keyboard setup is still reapplied.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            plTumbado = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            plTumbado = false;
        }
        ParametrosTumbado();
    }

    private void ParametrosTumbado() {
        // In landscape on a device that is not large, the system keyboard is hidden and the in-app
        // keypad is shown; in every other case it is the reverse. The fragment must be attached to
        // an activity.
        if (plTumbado && !plDispoGrande) {
            getActivity()
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            lyTeclado.setVisibility(View.VISIBLE);
        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            lyTeclado.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false and clears plYabtnTrz if the database cannot be opened, and in that case db
     * keeps its previous value.
     */
    private boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            plYabtnTrz = false;
            return false;
        }
        return true;
    }

    private void DialogoTexto() {
        DialogoTexto TexDialogo = new DialogoTexto();
        TexDialogo.mListener = this;
        TexDialogo.setCancelable(false);
        TexDialogo.show(getFragmentManager(), "");
        if (pcYaDesc1 == null) {
            pcYaDesc1 = "";
        }
        // show() only commits a fragment transaction, so this value is in place before the dialog
        // builds its view. A null description is passed as "".
        TexDialogo.pcYaDesc1 = pcYaDesc1;
    }

    @Override
    public void setOnTXTSubmitListener(String cResp, String cMensaje) {
        try {
            // Only "Y" with non-blank text replaces the stored description; blank text keeps the
            // old one.
            if (cResp.trim().equals("Y")) {
                if (!cMensaje.trim().equals("")) {
                    pcYaDesc1 = cMensaje;
                }
            }
        } catch (Exception e) {
            plYabtnTrz = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setOnPRVSubmitListener(String cResp, String cMensaje, String cNom) {
        try {
            if (cResp.trim().equals("Y")) {

                pcProvision = cNom;
                // A blank name means no provision. A non-blank name sets the price to zero and the
                // deposit to zero, and disables the price, discount and promotion entries.
                if (pcProvision.trim().equals("")) {
                    plSiProvision = false;
                } else {
                    pcProvision = cNom;
                    AceraPorProvision();
                    plSiProvision = true;
                    etPrec.setText(fFormataVer(0, piDeciPre));
                    etPrec.setEnabled(false);
                    btnPrecio.setText("(Provision)");
                    etDto.setEnabled(false);
                    btnDto.setEnabled(false);
                    btnProm.setEnabled(false);
                    pdFianza = 0;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs for any answer, even after an exception, so the provision dialog always closes.
        PREVIDialogo.dismiss();
    }
    private void DialogoProvisiones() {

        // Kept in a field so setOnPRVSubmitListener can dismiss it. It shares this fragment's db,
        // and oCliente and oArticulo must be set.
        PREVIDialogo = new DialogoPrevi();
        PREVIDialogo.mListener = this;
        PREVIDialogo.setCancelable(false);
        PREVIDialogo.db = db;
        PREVIDialogo.pcCli = oCliente.getCodigo();
        PREVIDialogo.piDE = oCliente.getDE();
        PREVIDialogo.pcArt = oArticulo.getCodigo();
        PREVIDialogo.piPress = oArticulo.getPrese();
        PREVIDialogo.piDeciCan = piDeciCan;
        PREVIDialogo.show(getFragmentManager(), "");
    }

    // Buscar Existencia por Articulo y Lote con Prese
    private String ExistenciasTRZ(String cCampoMal, String cArticulo, int iPress, String cLote, float ldCan) {
        // Only runs when no earlier check has failed ("0"). It returns either the input unchanged
        // or "23" when stock is short.
        if (cCampoMal.equals("0")) {
            // Stock is checked only for documents other than "Pedido" whose order type is "V", and
            // only for positive quantities, so zero and negative lines never block.
            if (!pcDocDoc.trim().equals("Pedido") && oPedidosCab.getTipoDoc().trim().equals("V") && ldCan > 0) {
                float ldExi = ExiArticuloTRZ(cArticulo, iPress, cLote);
                float ldExiTotal = ldExi;
                // A line that was already saved gets its previous quantity added back before
                // comparing. Stock 5, previous 3, new 7 gives 5 + 3 - 7 = 1 and passes, while an
                // unsaved line gives 5 - 7 = -2 and fails.
                if (plYaGrabada) {
                    ldExiTotal = ldExiTotal + pdCanAntes;
                }
                if (ldExiTotal - ldCan < 0) {
                    // NO EXISTENCIAS
                    if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
                        gestorONE.Acerado();
                        cCampoMal = "23";
                    } else if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
                        DialogoAviso("Control Existencias", "Lote " + cLote + " con Existencias insuficientes", "\u00ef\u00bf\u00bdDesea continuar?", true);
                        if (!plResul) {
                            gestorONE.Acerado();
                            cCampoMal = "23";
                        }
                    }
                }
            }
        }
        return cCampoMal;
    }

    // Leer Existencias TRZ
    private float ExiArticuloTRZ(String cCodigo, int iPress, String cLote) {
        // Adds the quantities in AlmacenTRZ and AlmaWWTRZ for the same article, presentation and
        // lot, so 10 and 2 return 12. A missing record counts as zero, and only the quantity is
        // returned.
        float dCanAlma = 0;
        float dUndAlma = 0;
        float dRes;
        oAlmacenTRZ = null;
        oAlmacenTRZ = gestorALMATRZ.leeAlmacenTRZ(cCodigo, iPress, cLote);
        if (oAlmacenTRZ != null) {
            dCanAlma = oAlmacenTRZ.getdCan();
            dUndAlma = oAlmacenTRZ.getdUnd();
        }
        oAlmaWWTRZ = null;
        oAlmaWWTRZ = gestorALMAWWTRZ.leeAlmaWWTRZ(cCodigo, iPress, cLote);
        if (oAlmaWWTRZ != null) {
            dCanAlma = dCanAlma + oAlmaWWTRZ.getdCan();
            dUndAlma = dUndAlma + oAlmaWWTRZ.getdUnd();
        }
        dRes = dCanAlma;
        return dRes;
    }
    /**
     * Looks up the maximum profitability for a sales base in a ten-band table: the first band
     * whose limit covers the base wins, and a limit of 0 means open-ended, so it catches every
     * larger base. Example: dHasta1=100, dHasta2=0 gives dValor1 for 80 and dValor2 for 150. If
     * all ten limits are non-zero and below the base, the result stays 0.
     */
    private float CalMaxRenta(float dBase){
        float dImp = 0;
        float dBaseCal = 0;
        boolean lInv = false;
        // A negative base (a credit document) is looked up by its absolute value and the band
        // value is negated on return, so -150 yields -dValor2 in the example above.
        if (dBase<0){
            lInv=true;
            dBaseCal=0-dBase;
        }else{
            dBaseCal=dBase;
        }

        if (dBaseCal <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0) {
            dImp = oTabRenta.getdValor1();
        } else {
            if (dBaseCal <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2() == 0 ) {
                dImp = oTabRenta.getdValor2();
            } else {
                if (dBaseCal <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0) {
                    dImp = oTabRenta.getdValor3();
                } else {
                    if (dBaseCal <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) {
                        dImp = oTabRenta.getdValor4();
                    } else {
                        if (dBaseCal <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() == 0) {
                            dImp = oTabRenta.getdValor5();
                        } else {
                            if (dBaseCal <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0) {
                                dImp = oTabRenta.getdValor6();
                            } else {
                                if (dBaseCal <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) {
                                    dImp = oTabRenta.getdValor7();
                                } else {
                                    if (dBaseCal <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0) {
                                        dImp = oTabRenta.getdValor8();
                                    } else {
                                        if (dBaseCal <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0) {
                                            dImp = oTabRenta.getdValor9();
                                        } else {
                                            if (dBaseCal <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0) {
                                                dImp = oTabRenta.getdValor10();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (lInv==true){
            dImp=0-dImp;
        }
        return dImp;
    }


    private void CalculaRenta() {
        //Calcula los datos necesarios para el seekbar
        float dPorRen = 0;
        float dTOTVen = 0;
        float dTOTCos = 0;

        try {

            String cQuery = "SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan,B.fdDto, B.fcPrE, B.fiProm, ";
            cQuery = cQuery + "B.fcCoE,B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla,B.fiOfeTip, ";
            cQuery = cQuery + "B.fcPrECla, B.fcClaveLP, B.fcClaveAP,A.fcArtVarios, A.fiArtFab ";
            cQuery = cQuery + "FROM (Articulos as A INNER JOIN PedidosLin as B ";
            cQuery = cQuery + "On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) ";
            // fiEje is padded to four digits and fdNum is written with %f; the comma is replaced
            // because the default locale may use it as the decimal separator, which SQL would not
            // accept.
            cQuery = cQuery + "WHERE B.fcPed = ? AND B.fiEje = " + (String.format(Locale.getDefault(), "%04d", piShEjercicio)) + "  AND B.fcSer = ? AND B.fiCen = " + (String.format(Locale.getDefault(), "%d", piShCentro)) + "  AND B.fiTer = " + StringToInteger(pcShEmisor) + "  AND B.fdNum = " + (String.format(Locale.getDefault(), "%f", pdShNumero)).replace(",", ".") + " ";
            cQuery = cQuery + "ORDER BY B.fiLinea ";

            Cursor cr = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (cr.moveToFirst()) {
                do {
                    String cArt = cr.getString(0);
                    int iPre = cr.getInt(1);
                    float dPreVen = cr.getFloat(2);
                    float dPreCos = 0;
                    float dCan = cr.getFloat(3);
                    float dDtolin = cr.getFloat(4);
                    String cPrE = cr.getString(5);
                    int iProm = cr.getInt(6);
                    String cCoE = cr.getString(7);
                    String cOfe = cr.getString(8);
                    int iSublin = cr.getInt(9);
                    String cCoECla = cr.getString(10);
                    String cOfeCla = cr.getString(11);
                    int iOfeTipo = cr.getInt(12);
                    String cPrCla = cr.getString(13);
                    String cClaLP = cr.getString(14);
                    String cClaAP = cr.getString(15);
                    String cArtVar = cr.getString(16);
                    int iArtFab = cr.getInt(17);
                    boolean lEntra = false;

                    // With the CHC licence every line counts unless excluded: lines whose quantity
                    // sign does not match the document type (positive on "D", negative on "V"),
                    // main lines with promotion above 1, with a CoE or Ofe flag plus its key
                    // (offer types 3 and 7 still count), sublines carrying an offer, PrE or LP
                    // key, any line with an AP key, and articles with fab 999.
                    if (pcShLicencia.trim().equals("CHC")) {
                        lEntra=true;
                        if ((oPedidosCab.getTipoDoc().trim().equals("D") && (dCan > 0)) || (oPedidosCab.getTipoDoc().trim().equals("V") && (dCan < 0))) {
                            lEntra=false;
                        }
                        if (iSublin == 0 && iProm > 1) {
                            lEntra=false;
                        }
                        if (iSublin == 0 && cCoE.trim().equals("1") && (!cCoECla.trim().equals(""))) {
                            lEntra=false;
                        }
                        if (iSublin == 0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("") && iOfeTipo != 3 && iOfeTipo != 7) {
                            lEntra=false;
                        }
                        if (iSublin > 0 && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("") || !cClaLP.trim().equals(""))) {
                            lEntra=false;
                        }
                        if (!cClaAP.trim().equals("")) {
                            lEntra=false;
                        }
                        if (iArtFab==999){
                            lEntra=false;
                        }
                    } else {
                        // Other licences count a line only when none of the CoE, Ofe and PrE flags
                        // is "1" and the promotion is not 2, 3 or 4.
                        if (!cCoE.trim().equals("1") && !cOfe.trim().equals("1") && !cPrE.trim().equals("1") && iProm != 2 && iProm != 3 && iProm != 4) {
                            lEntra=true;
                        }
                    }
                    // Character 10 of the article's fcArtVarios set to "N" excludes the line under
                    // either licence.
                    if (cArtVar.substring(9, 10).trim().equals("N")) {
                        lEntra=false;
                    }
                    if (lEntra==true) {
                        String cQuery1 = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", iPre);
                        Cursor rdr1 = db.rawQuery(cQuery1, new String[]{String.valueOf(cArt)});
                        if (rdr1.moveToFirst()) {
                            do {
                                dPreCos = rdr1.getFloat(1);
                                // Character 33 of Varios picks the cost column: "1" uses
                                // fdDATPreP, "2" uses fdDATPreU, anything else fdDATPreC. If
                                // several ARTIDAT rows match, the last one read wins.
                                if (oGeneral.getVarios().substring(32, 33).trim().equals("1")) {
                                    dPreCos = rdr1.getFloat(2);
                                }
                                if (oGeneral.getVarios().substring(32, 33).trim().equals("2")) {
                                    dPreCos = rdr1.getFloat(0);
                                }
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();

                        if (cArtVar.substring(9, 10).trim().equals("N")) {
                        }

                        // Sales amounts are rounded to the decimals given by character 31 of
                        // Varios; the cost amount at line 239 is not rounded.
                        float dImpVen = MdShared.Redondea((dCan * dPreVen), StringToInteger(oGeneral.getVarios().substring(30, 31)));

                        if (dDtolin != 0) {
                            dImpVen = dImpVen - MdShared.Redondea((dImpVen * dDtolin / 100), StringToInteger(oGeneral.getVarios().substring(30, 31)));
                        }
                        if (oGeneral.getDtoMenVta().trim().equals("1")) {
                            //Aplicar Dto. por Pronto Pago
                            dImpVen = dImpVen + MdShared.Redondea((oPedidosCab.getDtoQto() * dImpVen / 100), StringToInteger(oGeneral.getVarios().substring(30, 31)));
                        }

                        float dImpCos = dCan * dPreCos;
                        dTOTVen = dTOTVen + dImpVen;
                        dTOTCos = dTOTCos + dImpCos;
                    }
                } while (cr.moveToNext());
                cr.close();
            }

            // No sales and no cost gives 0; cost 0 with some sales is treated as 100 percent,
            // which avoids dividing by zero.
            if (dTOTCos == 0 && dTOTVen == 0) {
                dPorRen = 0;
            } else {
                if (dTOTCos == 0) {
                    dPorRen = 100;
                } else {
                    // Character 30 of cVar2 selects the formula: "0" is markup over cost, anything
                    // else is margin over sales. Example with sales 120 and cost 100: markup gives
                    // 20.00 and margin gives 16.67.
                    if (oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {

                        if (dTOTCos != 0) {
                            dPorRen = MdShared.Redondea((((dTOTVen - dTOTCos) * 100) / dTOTCos), 2);
                        }
                    } else {

                        if (dTOTVen != 0) {
                            dPorRen = MdShared.Redondea((((dTOTVen - dTOTCos) * 100) / dTOTVen), 2);
                        }
                    }
                }
            }

            //****************************************************************
            float dMaxRenta=oGeneral.getRenta();
            // With a profitability table the band is chosen from the total sales of the order, not
            // per line; without it the general Renta value applies.
            if (gestorRENTA.HayTabla()){
                dMaxRenta=CalMaxRenta(dTOTVen);
            }
            // The bar is split into red up to the maximum profitability, a fixed 5-point yellow
            // zone, and green for the rest, so the three spans add up to 100. (x / 100) * 100
            // leaves each span unchanged.
            float pdREDSpan = dMaxRenta;
            float pdYELLOWSpan = 5;
            float pdGREENSpan = 100-dMaxRenta-pdYELLOWSpan;

            //Populate list with our static array of item data.
            progressItemList = new ArrayList<>();
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (pdREDSpan / 100) * 100;
            Log.i("Mainactivity", "" + mProgressItem.progressItemPercentage);
            mProgressItem.color = R.color.rojo;
            progressItemList.add(mProgressItem);

            if (pdYELLOWSpan!=0) {
                mProgressItem = new ProgressItem();
                mProgressItem.progressItemPercentage = (pdYELLOWSpan / 100) * 100;
                mProgressItem.color = R.color.yellow;
                progressItemList.add(mProgressItem);
            }

            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (pdGREENSpan / 100) * 100;
            mProgressItem.color = R.color.green;
            progressItemList.add(mProgressItem);


            // add progressItemList to custom seekBar
            seekbar.initData(progressItemList);
            seekbar.invalidate();

            //****************************************************************
            int iRatio = (Math.round(dPorRen));
            // A negative profitability leaves the bar position as it was; the bar is disabled so
            // it only displays the value.
            if (iRatio >= 0) {
                seekbar.setProgress(Integer.valueOf(iRatio));
            }
            seekbar.setEnabled(false);
        } catch (Exception MyError) {
            // Any failure while reading the order ends the calculation with a toast, leaving the
            // bar as it was.
            Toast.makeText(getActivity(), "CalculaRenta() " + MyError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a message naming an older lot of the same article and presentation that still has
     * stock, or "" when there is none, the quantity is not positive, or an error occurs.
     */
    private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLote, float ldCan) {
        String cLoteAnt = "";
        String cFechaArt = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String cQ = "SELECT fcTRZFecAlta FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress + "  AND fcTRZLote = ?";
            // Lot codes are compared padded to 20 characters with LPAD.
            Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(cArticulo), String.valueOf(MdShared.LPAD(cLote, 20))});
            if (c.moveToFirst()) {
                cFechaArt = c.getString(0);
                // Without a stored entry date for the lot, the work date is used as the reference
                // date.
                if (cFechaArt == null || cFechaArt.trim().equals("")) {
                    if (oGeneral != null) {
                        cFechaArt = oGeneral.getFecWork();
                    }
                }
            } else {
                if (oGeneral != null) {
                    cFechaArt = oGeneral.getFecWork();
                }
            }
            c.close();
            // Parsing with a ParsePosition returns null instead of throwing on a malformed date; a
            // null here fails in before() and ends in the catch.
            Date fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));


            String cQ1 = "SELECT * FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress;
            Cursor c2 = db.rawQuery(cQ1, new String[]{String.valueOf(cArticulo)});
            if (c2.moveToFirst()) {
                do {
                    // Column 13 is the lot's entry date and column 3 its lot code; rows without a
                    // date are skipped. The current lot never matches because its own date is not
                    // before itself.
                    if (c2.getString(13) != null && c2.getString(13).equals("") == false) {
                        Date Fecha2 = sdf.parse(c2.getString(13), new ParsePosition(0));
                        if (ldCan > 0) {
                            float ldExi = ExiArticuloTRZ(cArticulo, iPress, c2.getString(3));
                            float ldExiTotal = ldExi;
                            if (ldExiTotal > 0) {
                                if (Fecha2.before(fecha1) == true) {
                                    // Each matching row overwrites the message, so the last older
                                    // lot in cursor order is reported.
                                    cLoteAnt = "Lote anterior " + c2.getString(3).trim() + " Cantidad " + ldExiTotal;
                                }
                            }
                        }
                    }
                } while (c2.moveToNext());
            }
            c2.close();
            return cLoteAnt;

        } catch (Exception MyError) {
            Toast.makeText(getActivity(), "ComprobarLoteAnterior() " + MyError.getMessage(), Toast.LENGTH_LONG).show();
            return "";
        }
    }

    /**
     * Blocks the calling thread; on interruption the interrupt flag is restored instead of being
     * swallowed.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void DialogoExistenciasWS() {
        // After a connection error the previous response text triggers a 5-second pause before the
        // dialog is built again.
        if (pcExi.trim().equals("!!ERR CONNECT!!")) {
            esperarXsegundos(5);
        }

        DialogExistWS = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        DialogExistWS.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through Aceptar or the offline path.
        DialogExistWS.setCancelable(false);
        DialogExistWS.setContentView(R.layout.dialogo_exiswb);

        etFRecibir = DialogExistWS.findViewById(R.id.etFecha);                            //Campos Edit para Stock WEB
        etFServir = DialogExistWS.findViewById(R.id.etFecha2);
        etExDis = DialogExistWS.findViewById(R.id.etExDis);
        etPedRec = DialogExistWS.findViewById(R.id.etPedRec);                             //Numero Pedido Varios
        etPedSer = DialogExistWS.findViewById(R.id.etPedSer);
        etPedRes = DialogExistWS.findViewById(R.id.etPedRes);
        tvPedRes = DialogExistWS.findViewById(R.id.tvMsj7);
        etExFut = DialogExistWS.findViewById(R.id.etExFut);
        Button btnFecha = DialogExistWS.findViewById(R.id.btnfecha);
        Button btnFecha2 = DialogExistWS.findViewById(R.id.btnfecha2);
        btAceptar = DialogExistWS.findViewById(R.id.btAceptar);

        // Both watchers share plWS, so only the first text change in this dialog launches the web
        // stock request; later changes just refresh the two date fields.
        plWS = false;
        plErrorDgExiWS = false;

        etFRecibir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lógica para ejecutar cuando el texto ha cambiado
                pcFechaRecibir=etFRecibir.getText().toString();
                pcFechaServir=etFServir.getText().toString();
                plErrWS = false;
                if (plWS == false) {
                    plWS = true;
                    if (MdShared.isOnlineNet() == true) {
                        plErrorDgExiWS = false;
                        AsyncExisFuturo task = new AsyncExisFuturo();
                        task.execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etFServir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lógica para ejecutar cuando el texto ha cambiado
                pcFechaRecibir=etFRecibir.getText().toString();
                pcFechaServir=etFServir.getText().toString();
                plErrWS = false;
                if (plWS == false) {
                    plWS = true;
                    if (MdShared.isOnlineNet() == true) {
                        plErrorDgExiWS = false;
                        AsyncExisFuturo task = new AsyncExisFuturo();
                        task.execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        btnFecha2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker2();
            }
        });


        // Listeners are attached before the default dates are set, so setting the receive date to
        // today fires the request; setting the serve date to tomorrow only updates pcFechaServir.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date fecha = new Date();
        etFRecibir.setText(sdf.format(fecha));
        etFServir.setText(String.valueOf(sdf.format(sumarRestarDiasFecha(new Date(), 1))));
        Button btAceptar = DialogExistWS.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogExistWS.dismiss();
                PonerFoco();   //Pone el foco en el EditCodigo
            }
        });
        DialogExistWS.show();

        // When offline the watcher dismisses the dialog during setText, before show(); this check
        // closes it again after it has been shown.
        if (plErrorDgExiWS == true) {
            DialogExistWS.dismiss();
            PonerFoco();
        }
    }

    private void showDatePicker() {
        // Creamos el DialogoFragment y se lo mostramos.
        DatePickerFragment date = new DatePickerFragment();

        /**
         * Mandamos argumentos del dia, mes, año al fragmenDialog para que lo muestre
         * en el datePicker
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // Calendar months are 0-based; the picker receives them as they are.
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);

        /**
         * Establecemos la variable ondate cual sera la que gestionara cuando sea
         * seleccionado el dia en el datePicket.
         */
        date.setCallBack(ondate);
        // The picker is shown through the activity's platform fragment manager; both pickers use
        // the tag "datePicker".
        date.show(getActivity().getFragmentManager(), "datePicker");

    }

    private void showDatePicker2() {
        // Creamos el DialogoFragment y se lo mostramos.
        DatePickerFragment date = new DatePickerFragment();

        /**
         * Mandamos argumentos del dia, mes, año al fragmenDialog para que lo muestre
         * en el datePicker
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);

        /**
         * Establecemos la variable ondate2 cual sera la que gestionara cuando sea
         * seleccionado el dia en el datePicket.
         */
        date.setCallBack(ondate2);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Adds or subtracts whole days; adding to DAY_OF_YEAR rolls over month and year boundaries, so
     * -1 from the first day of a month gives the last day of the previous one.
     */
    public Date sumarRestarDiasFecha(Date fecha, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha); // Configuramos la fecha que se recibe
        calendar.add(Calendar.DAY_OF_YEAR, dias);  // numero de días a añadir, o restar en caso de días<0
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
    }

    /**
     * Hides every optional control of the article dialog, including the traceability and
     * profitability blocks.
     */
    private void OcultaCampos () {
        lyTRZ.setVisibility(View.GONE);
        lyRenta.setVisibility(View.GONE);
        lblExi.setVisibility(View.GONE);
        etDto.setVisibility((View.GONE));
        etLote.setVisibility((View.GONE));
        btnDto.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        btnProm.setVisibility(View.GONE);
        btnMenos.setVisibility(View.GONE);
        btnEstad.setVisibility(View.GONE);
        btnTexto.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        chkCoe.setVisibility(View.GONE);
        chkOfe.setVisibility(View.GONE);
        chkPre.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);
        spInci.setVisibility(View.GONE);
        spmotivo.setVisibility(View.GONE);
    }

    /*
     * Dialog fragment for an order line's article, and the receiver of results from the DialogoTRZ,
     * DialogoTexto, DialogoEAN and DialogoPrevi dialogs.
     */
    private void CalcImporte() {
        try {
            // Amount is units times price, e.g. 3 units at 2.50 gives 7.50, shown with two
            // decimals.
            float dImporte = MdShared.bMultiplica(StringTofloat(etUnd.getText().toString()), StringTofloat(etPrec.getText().toString()));
            etImporte.setText(fFormataVer(dImporte, 2));
            // The difference field is worked out from pdDifeDTOM and the amount just computed, so
            // it follows every recalculation.
            float dDife = MdShared.bResta(pdDifeDTOM, dImporte);
            etDifeDto.setText(fFormataVer(dDife, 2));
        } catch (Exception ignored) {
            // On failure only the amount is reset to 0; the difference field keeps its last value.
            etImporte.setText(fFormataVer((float) 0, 2));
            Toast.makeText(getActivity(), "CalcImporte)"+ignored.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CalcTarifa() {
        float dCan=0,dNuevoPrec=0;
        boolean lOk = true;
        // A line already saved gets a new price only when its quantity was changed; a fiche always
        // does.
        if (plFicha) {
            lOk = true;
        } else if (plYaGrabada) {
            if (plModCan) {
                lOk = true;
            } else {
                lOk = false;
            }
        }
        // A checked and visible coefficient, offer or price box with a non-blank key keeps the
        // current price.
        if (!pcCECla.trim().equals("")) {
            if (chkCoe.isChecked() && (chkCoe.getVisibility() == View.VISIBLE)) {
                lOk = false;
            }
        }
        if (!pcOfCla.trim().equals("")) {
            if ((chkOfe.isChecked()) && (chkOfe.getVisibility() == View.VISIBLE)) {
                lOk = false;
            }
        }
        if (!pcPreCla.trim().equals("")) {
            if (chkPre.isChecked() && (chkPre.getVisibility() == View.VISIBLE)) {
                lOk = false;
            }
        }
        // Any promotion on the line also keeps the price as it is.
        if (piProm != 0) {
            lOk = false;
        }

        if (lOk) {
            int piTarifa = this.piTarifa;
            // A non-numeric quantity leaves dCan at 0, which counts as below any logistic unit
            // greater than 1.
            if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                dCan = StringTofloat(etCan.getText().toString().trim());
                // Quantity is turned into the article's multiple, e.g. 24 with a multiple of 12
                // gives 2; multiples of 0 and 1 are left alone, which also avoids dividing by
                // zero.
                if (oArticulo.getMult() != 0 && oArticulo.getMult() != 1) {
                    dCan = dCan / oArticulo.getMult();
                }
                dCan = Math.abs(dCan);
            }

            float dUndLog = oArticulo.getUndLog();
            // Less than a full logistic unit, e.g. 5 of a 12-unit box, takes the tariff chosen by
            // pcTarSegunCaja.
            if (dUndLog > 1 && (dCan < dUndLog)) {
                switch (StringToInteger(pcTarSegunCaja)) {
                    case 1:
                        dNuevoPrec = oArticulo.getTar1();
                        break;
                    case 2:
                        dNuevoPrec = oArticulo.getTar2();
                        break;
                    case 3:
                        dNuevoPrec = oArticulo.getTar3();
                        break;
                    case 4:
                        dNuevoPrec = oArticulo.getTar4();
                        break;
                    case 5:
                        dNuevoPrec = oArticulo.getTar5();
                        break;
                    case 6:
                        dNuevoPrec = oArticulo.getTar6();
                        break;
                }
                // An empty column, or a value outside 1 to 6, falls back to the regular tariff.
                if (dNuevoPrec == 0) {
                    dNuevoPrec = BuscaTarifa();
                }
                etPrec.setText(fFormataVer(dNuevoPrec, piDeciPre));
            } else {
                dNuevoPrec = BuscaTarifa();
                etPrec.setText(fFormataVer(dNuevoPrec, piDeciPre));
            }
        }
    }

    private void cantidadCATA(int iCanCata)
    {

        // Only the first field that is both visible and enabled gets the quantity, in this order;
        // if none qualifies, nothing is written.
        if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled())
            etAlm.setText(String.valueOf(iCanCata));
        else if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled())
            etBas.setText(String.valueOf(iCanCata));
        else if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled())
            etLog.setText(String.valueOf(iCanCata));
        else if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled())
            etCom.setText(String.valueOf(iCanCata));
        else if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled())
            etUnd.setText(String.valueOf(iCanCata));
        else if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled())
            etCan.setText(String.valueOf(iCanCata));
    }

    private void MENSAJEART(String cArt, int iPres) {

        String cMensaje = "";


        try {
            // Only the first matching message is used, taken from its fourth column; a blank
            // message shows no dialog, and errors are ignored.
            String cQ = "SELECT * FROM MENSAJESA WHERE TRIM(fcMenACodigo) = ? AND fiMenAPre = " + iPres ;
            Cursor cur = db.rawQuery(cQ, new String[]{cArt.trim()});
            if (cur.moveToFirst()) {
                cMensaje = cur.getString(3);
            }
            cur.close();

            if (!cMensaje.trim().equals("")) {
                ArtMensaje("MENSAJE", cMensaje);
            }
        }
        catch (Exception ignored) {}

    }
    public void ArtMensaje(String cTitu,String cMensaje) {
        // The dialog cannot be cancelled, so only its accept button closes it. Each call replaces
        // the stored dialog reference.
        customDialog =new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_aviso);

        TextView tvMensa1 = customDialog.findViewById(R.id.tvMsj1);
        tvMensa1.setText(cMensaje);

        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btOk = customDialog.findViewById(R.id.btAceptar);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }

        });

        customDialog.show();

    }

    private void cargaSpRefe(Spinner sprefe){

        int iPos = 0;
        int iPosSpinner = 0;

        try {
            // References are listed only for articles whose getcGrefu is "1".
            if (oArticulo.getcGrefu().equals("1")) {
                ArrayList<Combo> arrPos = new ArrayList<Combo>();

                String cQuery = "Select * From promodirrefes ";
                Cursor rdr1 = db.rawQuery(cQuery, null);
                if (rdr1.moveToFirst()) {
                    // The spinner is shown once the table has any row, even if every row is later
                    // filtered out by date.
                    spReferen.setVisibility(View.VISIBLE);
                    do {
                        // COMPRUEBA LA FECHA
                        boolean lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            // Codes are zero-padded to three digits, e.g. 7 becomes "007".
                            String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            String cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            if (oComboRefe !=null)
                                arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    spReferen.setVisibility(View.GONE);
                }
                rdr1.close();
                adap = new ComboAdapter(getActivity(), arrPos);
                if (adap != null) {
                    sprefe.setAdapter(adap);
                    // The first reference is always selected.
                    sprefe.setSelection(iPosSpinner);
                }
            }
            else
                spReferen.setVisibility(View.GONE);
        }catch (Exception ignored){
            Toast.makeText(getContext(),ignored.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private boolean cargaLvRefe(ListView lvpromo){

        int iPos = 0;
        ArrayList<Combo> arrPos = new ArrayList<>();
        boolean pVarios = false;
        try {
            if (oArticulo.getcGrefu().equals("1")) {
                String cQuery = "Select * From promodirrefes ";
                Cursor rdr1 = db.rawQuery(cQuery, null);
                // The list is shown once the table has any row, whatever the date filter leaves.
                if (rdr1.moveToFirst()) {
                    svPromo.setVisibility(View.VISIBLE);
                    lvPromociones.setVisibility(View.VISIBLE);
                    do {
                        // COMPRUEBA LA FECHA
                        boolean lContinua = Comprobarfecha(rdr1.getString(4), rdr1.getString(5));
                        if (lContinua) {
                            String cCod = String.format(Locale.getDefault(), "%03d", rdr1.getInt(0));
                            String cNom = rdr1.getString(1) + " " + rdr1.getString(2);
                            oComboRefe = new Combo(cCod, cNom);
                            if (oComboRefe != null)
                                arrPos.add(oComboRefe);
                            iPos++;
                        }
                    } while (rdr1.moveToNext());
                } else {
                    svPromo.setVisibility(View.GONE);
                    lvPromociones.setVisibility(View.GONE);
                }
                rdr1.close();
                adapterprom = new ListViewPromAdapter(getActivity(), arrPos);
                if (adapterprom != null) {
                    lvpromo.setAdapter(adapterprom);
                }

            } else {
                svPromo.setVisibility(View.GONE);
                lvPromociones.setVisibility(View.GONE);
            }
            // True only when at least one reference passed the date check; an exception also
            // yields false.
            if (arrPos.size() == 0){
                pVarios = false;
            }else{
                pVarios = true;
            }
        } catch (Exception ignored) {
            Toast.makeText(getContext(), ignored.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pVarios;
    }

    private PromoDirRefes ObtenerRefe(int id) {
        // Ids of zero or below return null without a query.
        if (id>0) {
            try {
                String cQ = "Select * From PROMODIRREFES WHERE fiPDRf_Ind = " + id;
                Cursor c = db.rawQuery(cQ, null);
                if (c.moveToFirst()) {
                    // When no row matches, oPromRefe is not reset, so whatever an earlier lookup
                    // stored is returned.
                    oPromRefe = new PromoDirRefes(c.getInt(0), c.getString(1), c.getString(2), c.getFloat(3), c.getString(4), c.getString(5));
                }
                c.close();
                return oPromRefe;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private boolean Comprobarfecha(String cFechaD, String cFechaH) {
        boolean lActualizar = false;
        SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
        Date dateHOy = new Date();
        try {
            // Today is formatted and parsed again to drop the time of day, so equals can match the
            // start and end days.
            String FechaHoy = formateador.format(dateHOy);
            Date fechaDate1 = formateador.parse(FechaHoy);
            Date fechaDateDesde = formateador.parse(cFechaD);
            Date fechaDateHasta = formateador.parse(cFechaH);

            // COMPRUEBA LA FECHA DE INICIO Y FIN DE PROMOCION
            lActualizar = ((fechaDate1.after(fechaDateDesde) && (fechaDate1.before(fechaDateHasta))) ||
                    (fechaDate1.equals(fechaDateDesde)) || (fechaDate1.equals(fechaDateHasta)));

        } catch (Exception ignored) {
        }
        return lActualizar;
    }

    // LEE PARAMETROS
    public void leeParametros() {
        SharedPreferences mispreferencias = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // The forced-tariff flag is off unless "tarifaDEV" is set.
        plForzarTarifa = mispreferencias.getBoolean("tarifaDEV", false);
    }

    private boolean compruebaExclusion() {
        boolean lVal = false;

        try {
            String cQuery = "SELECT " +
                    "fcClaveAP " +
                    "FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjercicio) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            Cursor rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr2.moveToFirst()) {
                do {
                    String cCla = rdr2.getString(0);
                    // Only the first tab-separated field of the line's key names the grouping; a
                    // null key throws and ends in the error notice.
                    if (!cCla.equals("")) {
                        String[] acVals = cCla.split("\t");
                        cCla = acVals[0];
                        cQuery = "SELECT fcAgPRefeEsta FROM AgPromos WHERE TRIM(fcAgPAgrupacion) = ?";
                        Cursor rdr3 = db.rawQuery(cQuery, new String[]{cCla.trim()});
                        if (rdr3.moveToFirst()) {
                            do {
                                cCla = rdr3.getString(0);
                                // Once any grouping has a value other than "FIEST" (any case), the
                                // result stays true for the remaining rows.
                                if (!lVal) {
                                    if (!(cCla.equalsIgnoreCase("FIEST"))) {
                                        lVal = true;
                                    }
                                }
                            } while (rdr3.moveToNext());
                        }
                        rdr3.close();
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception ignored) {
            AvisoYN("ERROR (BaseDTOMER)", ignored.getMessage(), getActivity());
        }
        return lVal;
    }

    /*
     * Dialog for editing an article line; it also receives results from the DialogoTRZ, DialogoTexto,
     * DialogoEAN and DialogoPrevi dialogs.
     */
    /**
     * Reacts to the offer, condition and price checkboxes: updates the price and discount
     * fields, the discount type label and colours, then refreshes the copy stamp.
     */
    class myCheckBoxChangeClicker implements android.widget.CompoundButton.OnCheckedChangeListener
    {   @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // While a line is being loaded for modification, boxes ticked in code also reach this
            // listener; skipping them keeps the loaded price and discount from being replaced.
            if (!plCargandoModi){
                // Ticking conditions only reprices when the price has not been edited by hand.
                if (buttonView == chkCoe && !plModPre) {
                    if (!lCate){
                        // fxOfe runs only when there is an offer class.
                        if (!pcOfCla.trim().equals(""))
                            fxOfe(false, true);

                        // With an offer class present and ticked, the offer price and discount win
                        // over the condition values.
                        if (!pcOfCla.trim().equals("") && chkOfe.isChecked()) {
                            if (chkOfe.isChecked()) {
                                etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));
                                etDto.setText(fFormataVer(0, piDeciDto));
                                // Only the exact type "%" means a percentage discount; any other
                                // value, including an empty one, is shown as an amount with the
                                // blue styling.
                                if (pcOfTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                } else {
                                    btnDto.setText("Dto(I)");
                                    tvTipoDto.setText("Descuento en importe");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                }
                                etDto.setText(fFormataVer(pdOfDesRES, piDeciDto));

                            } else {
                                //condiciones
                                if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                                    etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                                    etDto.setText(fFormataVer(0, piDeciDto));
                                    if (pcCoeTipRES.trim().equals("%")) {
                                        btnDto.setText("Dto(%)");
                                        tvTipoDto.setText("Descuento en porcentaje");
                                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                    } else {
                                        btnDto.setText("Dto(I)");
                                        tvTipoDto.setText("Descuento en importe");
                                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                    }
                                    etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                                } else {
                                    // "0" takes the tariff price straight from BuscaTarifa; any
                                    // other value goes through CalcTarifa, whose result is not
                                    // used here.
                                    if (pcTarSegunCaja.equals("0"))
                                        etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                                    else {
                                        CalcTarifa();
                                    }
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                    etDto.setText(fFormataVer(0,  piDeciDto));
                                }

                            }
                            fxMiraCOP();
                        } else {
                            // With no active offer, ticking conditions applies the condition price
                            // and discount, and unticking restores the tariff with a zero percent
                            // discount.
                            if (isChecked) {
                                etPrec.setText(fFormataVer(pdCoePreRES, piDeciPre));
                                // The discount is zeroed only when the field cannot be edited;
                                // line 121 then writes the condition discount in both cases.
                                if (!etDto.isEnabled())
                                    etDto.setText(fFormataVer(0, piDeciDto));
                                if (pcCoeTipRES.trim().equals("%")) {
                                    btnDto.setText("Dto(%)");
                                    tvTipoDto.setText("Descuento en porcentaje");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                } else {
                                    btnDto.setText("Dto(I)");
                                    tvTipoDto.setText("Descuento en importe");
                                    tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                    etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                    btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                                }
                                etDto.setText(fFormataVer(pdCoeDesRES,  piDeciDto));
                            } else {
                                if (pcTarSegunCaja.equals("0"))
                                    etPrec.setText(fFormataVer(BuscaTarifa(), piDeciPre));
                                else {
                                    CalcTarifa();
                                }
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                                etDto.setText(fFormataVer(0,  piDeciDto));
                            }
                            fxMiraCOP();
                        }
                    }else{
                        // Category clients cannot use the condition table, so the tick is undone
                        // and the user is warned.
                        chkCoe.setChecked(false);
                        Aviso("No se puede aplicar tabla de condiciones a un cliente de categoria.");
                    }
                }

                //checkbox OFERTAS
                if(buttonView==chkOfe && !plModPre){
                    // Ticking the offer always takes the offer price and discount, whatever the
                    // condition box holds.
                    if (isChecked) {
                        etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));

                        etDto.setText(fFormataVer(0,  piDeciDto));
                        if (pcOfTipRES.trim().equals("%")){
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        } else {
                            btnDto.setText("Dto(I)");
                            tvTipoDto.setText("Descuento en importe");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                            etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        }
                        etDto.setText(fFormataVer(pdOfDesRES,  piDeciDto));
                    } else {
                        // Unticking the offer falls back to the condition price if a condition
                        // class exists and its box is ticked, else to the plain tariff.
                        if (!pcCECla.trim().equals("") && chkCoe.isChecked()) {
                            etPrec.setText(fFormataVer(pdCoePreRES,  piDeciPre));
                            etDto.setText(fFormataVer(0,  piDeciDto));
                            if (pcCoeTipRES.trim().equals("%")) {
                                btnDto.setText("Dto(%)");
                                tvTipoDto.setText("Descuento en porcentaje");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                                etDto.setBackgroundColor(getResources().getColor(R.color.white));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            }else {
                                btnDto.setText("Dto(I)");
                                tvTipoDto.setText("Descuento en importe");
                                tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                                etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                                btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                            }
                            etDto.setText(fFormataVer(pdCoeDesRES, piDeciDto));
                        }else{

                            if (pcTarSegunCaja.equals("0"))
                                etPrec.setText( fFormataVer(BuscaTarifa(), piDeciPre));
                            else{
                                CalcTarifa();}
                            btnDto.setText("Dto(%)");
                            tvTipoDto.setText("Descuento en porcentaje");
                            tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                            etDto.setBackgroundColor(getResources().getColor(R.color.white));
                            btnDto.setBackgroundResource(R.drawable.efecto_boton);
                            // With the discount field editable and already changed by hand
                            // (plModDto), the user's discount is kept; otherwise it is reset to
                            // zero.
                            if (!etDto.isEnabled())
                                etDto.setText(fFormataVer(0,   piDeciDto));
                            else {
                                if (!plModDto)
                                    etDto.setText(fFormataVer(0,   piDeciDto));
                            }
                        }
                    }
                    fxMiraCOP();
                }
                // The price box changes no field itself; it only triggers the refresh.
                if(buttonView==chkPre)    fxMiraCOP();
            }
        }
    }
	
/*
 * Dialog that fetches stock figures for oArticulo from the SOAP service in the background and
 * fills the read-only boxes. It also acts as submit listener for the DialogoTRZ, DialogoTexto,
 * DialogoEAN and DialogoPrevi dialogs.
 */
//-----------------------------------------------
	private class AsyncExisFuturo extends AsyncTask<String, Integer,Integer> {

		@Override
		protected void onPreExecute() { 
		    
		}
		
		/**
		 * Builds and sends the stock query for oArticulo. Results go into the pc* fields; the
		 * return value is always null.
		 */
		@Override
		protected Integer doInBackground(String... cTexto) {  
		        
			//--Declarar SoapObject para indicar la llamada al servicio y pasar los parametros  
			request = new SoapObject(MdShared.NAMESPACE, "pleeexiwebserviceplus");
			
			// Pause before the request is built; AsyncExisFuturo3 passes 2 instead of 1.
			esperarXsegundos(1);
			
	
		    //--Usuario-----------------------
		    request.addProperty("lcUsuario", "ADM");
		    //--Empresa-----------------------
		    request.addProperty("liEmpre", pcShEmpresa);
		    //--Delegacion--------------------	    
		    request.addProperty("liDele",0);
		    //--Delegacion Articulo-----------
		    request.addProperty("liDeleArt",0);
		    //--Ejercicio---------------------
		    request.addProperty("liEjer", piShEjercicio);
		    //--Articulo----------------------
		    request.addProperty("lcArticulo", oArticulo.getCodigo());
		   	   
		    //--Preselección------------------
		    request.addProperty("liPre", oArticulo.getPrese());
		   	//--de almacen--------------------
		    request.addProperty("liDeAlma",1);
		    //--hasta almacen-----------------
		    request.addProperty("liHaAlma",1);
		    //--Acción -----------------------
		    request.addProperty("lcAccion","A");
		    //--Fecha recibir-----------------
		    request.addProperty("lfFeaRecibir", pcFechaRecibir);
		    //--Fecha servir-------------------
		    request.addProperty("lfFeaServir",pcFechaServir);

			
		    // SoapSerializationEnvelope permite construir el SOAP con los parametros
		    // que se hallan configurado	 
		    envelope = new SoapSerializationEnvelope(
		    				SoapEnvelope.VER11);
		    // With dotNet false, ksoap2 writes the parameters without .NET-style namespace
		    // qualification.
		    envelope.dotNet = false;		        
		    // Placeholder only; call() replaces bodyIn with the parsed response or a SoapFault.
		    envelope.bodyIn = true;
		        
		    // Asignar al sobre la visión de conjunto de la llamada a realizar
		    envelope.setOutputSoapObject(request);
		  
		    // La clase HttpTransportSE representa el enlace entre el móvil
		    // y el WebService. El atributo contiene la dirección del 'servicio
		    // padre del servicio que quieres invocar.
		    androidHttpTransport = new HttpTransportSE(pcShURL);
		    // Prefix sent ahead of the envelope, declaring UTF-8.
		    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		    
		    androidHttpTransport.debug = false;
		    
		    try{
		        // Como envelope.bodyOut, ahora tenemos la llamada
		    	// insertada. Pasando la acción SOAP y el SoapEnvelope
		        androidHttpTransport.call(MdShared.SOAP_ACTION+
		        "pleeexiwebserviceplus",envelope);
		       	 
		        // A fault returned in the body, rather than thrown, fills every field with the
		        // marker text so the boxes show it instead of figures. It sets plTiempo but not
		        // plErrWS, so no error notice follows.
		        if (envelope.bodyIn instanceof SoapFault){		     		 
		        	String str = ((SoapFault) envelope.bodyIn).faultstring;		
		     	   envelope.setAddAdornments(false);
		     	   	
		        	pcExi= "!!ERR CONNECT!!";
		        	pcExiUnd= "!!ERR CONNECT!!";
		        	pcEXiD= "!!ERR CONNECT!!";
		        	pcExiDUnd= "!!ERR CONNECT!!";
		        	pcExiF= "!!ERR CONNECT!!";
		        	pcExiFUnd= "!!ERR CONNECT!!";
		        	pcEPDC= "!!ERR CONNECT!!";
		        	pcUnEPDC= "!!ERR CONNECT!!";
		        	pcEPDV= "!!ERR CONNECT!!";
		        	pcUnEPDV= "!!ERR CONNECT!!";
		        	pcTrasCan= "!!ERR CONNECT!!";
		        	pcTrasUnd= "!!ERR CONNECT!!";
		        	pcEDep= "!!ERR CONNECT!!";
		        	pcExiRes= "!!ERR CONNECT!!";
		        	pcExiResUnd= "!!ERR CONNECT!!";
		        	plTiempo=true;
		        } else {
				        // La respuesta es un SoapObject, por lo cual
				        // realizamos un cast directo del bodyIn del
				        // SoapEnvelope. Bastará con recuperar
				        // el elemento devuelto por el WebService que estamos
				        // llamando.
		        	
		        	SoapObject result = (SoapObject) envelope.bodyIn;
		        	// Exact class match, so a subclass of SoapObject takes the error branch.
		        	if (result.getClass() == SoapObject.class){
		        		
		        		//Existencia
		        		pcExi= result.getProperty(1).toString().trim();
		        		pcExiUnd=result.getProperty(2).toString().trim();
		        		//Existencia disponible  
		        		pcEXiD= result.getProperty(3).toString().trim();
		        		pcExiDUnd=result.getProperty(4).toString().trim();
		        		//Existencia + Pedido compra
		        		pcExiF= result.getProperty(5).toString().trim();
		        		pcExiFUnd=result.getProperty(6).toString().trim();
		        		
		        		// Pedido compra 
		        		pcEPDC= result.getProperty(7).toString().trim();
		        		pcUnEPDC=result.getProperty(8).toString().trim();
		        		
		        		// Pedido venta
		        		pcEPDV= result.getProperty(9).toString().trim();
		        		pcUnEPDV=result.getProperty(10).toString().trim();
		        		
		        		//Traspaso Cantidad
		        		pcTrasCan= result.getProperty(11).toString().trim();
		        		//Traspaso Unidades
		        		pcTrasUnd=result.getProperty(12).toString().trim();
		        		
		        		pcEDep= result.getProperty(13).toString().trim();
		        		
		        		
		        		pcExiRes= result.getProperty(14).toString().trim();
		        		pcExiResUnd=result.getProperty(15).toString().trim();
		        		
		        		
		        	}		        	
		        	else{
		        		plErrWS=true;
		        		pcErrWS="SoapEnvelope Error";		        	
		        	}
		        }
		    }catch (SoapFault e){
		    	plErrWS=true;
		    	pcErrWS=String.valueOf(e.getMessage());
		        e.printStackTrace();
		    }catch (Exception e){
		    	// After a fault body (plTiempo true), a later exception only records its message
		    	// and raises no error notice. plTiempo is never reset here, so this holds for
		    	// every later run too.
		    	if (!plTiempo)
		    		plErrWS=true;
		    	pcErrWS=String.valueOf(e.getMessage());
		    	e.printStackTrace();
		    }
		    // Limpia la conexión
		    androidHttpTransport.reset();

		    // Nothing reads the return value; onPostExecute works from the fields.
		    return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Actualizamos el progreso con el valor recibido
			values[0].intValue();
			super.onProgressUpdate(values);
		}
	 
		@Override
		protected void onPostExecute(Integer bytes) {
			

			// Re-enables lyPulsa once the call has finished, whether it succeeded or failed.
			lyPulsa.setEnabled(true);
			
			// Only four of the values are shown; the unit fields are fetched but not displayed.
			etExDis.setText(pcEXiD);
			etPedRec.setText(pcEPDC);
			etPedSer.setText(pcEPDV);
			etExFut.setText(pcExiF);
			
			// The reserved quantity is hidden only for the zero texts "0", "0,00" and "0,000",
			// which use a decimal comma. Any other spelling of zero, such as "0,0", is shown.
			if (pcExiRes.trim().equals("0") || pcExiRes.trim().equals("0,00") ||
					pcExiRes.trim().equals("0,000")){
				etPedRes.setVisibility(View.GONE);
				tvPedRes.setVisibility(View.GONE);
			} else {
				etPedRes.setText(pcExiRes);
			}
			
			btAceptar.setText("Aceptar");
			
			// Clears the results once they are shown, so the next run starts from empty text
			// rather than the previous values.
			pcExi= "";
	    	pcExiUnd= "";
	    	pcEXiD= "";
	    	pcExiDUnd= "";
	    	pcExiF= "";
	    	pcExiFUnd= "";
	    	pcEPDC= "";
	    	pcUnEPDC= "";
	    	pcEPDV= "";
	    	pcUnEPDV= "";
	    	pcTrasCan= "";
	    	pcTrasUnd= "";
	    	pcEDep= "";
	    	
	    	pcExiRes= "";
        	pcExiResUnd= "";
			
			// Closes DialogExistWS, lowers the flag so the next run starts clean, shows the
			// message and then restores focus.
			if (plErrWS){
				DialogExistWS.dismiss();
				plErrWS=false;
				Aviso("(Error Web-Service)" +pcErrWS);
				PonerFoco();
			}
		}
	 
	}
	
//----------------------------------------------------------------	
	private class AsyncExisFuturo3 extends AsyncTask<String, Integer,Void> {

		@Override
		protected void onPreExecute() { 
		    
		}
		
		/**
		 * Same request as AsyncExisFuturo, with a longer pause before sending.
		 */
		@Override
		protected Void doInBackground(String... params) {
			//--Declarar SoapObject para indicar la llamada al servicio y pasar los parametros  
			request = new SoapObject(MdShared.NAMESPACE, "pleeexiwebserviceplus");
			
			esperarXsegundos(2);
	
		    //--Usuario-----------------------
		    request.addProperty("lcUsuario", "ADM");
		    //--Empresa-----------------------
		    request.addProperty("liEmpre", pcShEmpresa);
		    //--Delegacion--------------------	    
		    request.addProperty("liDele",0);
		    //--Delegacion Articulo-----------
		    request.addProperty("liDeleArt",0);
		    //--Ejercicio---------------------
		    request.addProperty("liEjer", piShEjercicio);
		    //--Articulo----------------------
		    request.addProperty("lcArticulo", oArticulo.getCodigo());
		   	   
		    //--Preselección------------------
		    request.addProperty("liPre", oArticulo.getPrese());
		   	//--de almacen--------------------
		    request.addProperty("liDeAlma",1);
		    //--hasta almacen-----------------
		    request.addProperty("liHaAlma",1);
		    //--Acción -----------------------
		    request.addProperty("lcAccion","A");
		    //--Fecha recibir-----------------
		    request.addProperty("lfFeaRecibir", pcFechaRecibir);
		    //--Fecha servir-------------------
		    request.addProperty("lfFeaServir",pcFechaServir);

			
		    // SoapSerializationEnvelope permite construir el SOAP con los parametros
		    // que se hallan configurado	 
		    envelope = new SoapSerializationEnvelope(
		    				SoapEnvelope.VER11);
		    envelope.dotNet = false;		        
		    envelope.bodyIn = true;
		        
		    // Asignar al sobre la visión de conjunto de la llamada a realizar
		    envelope.setOutputSoapObject(request);
		  
		    // La clase HttpTransportSE representa el enlace entre el móvil
		    // y el WebService. El atributo contiene la dirección del 'servicio
		    // padre del servicio que quieres invocar.
		    androidHttpTransport = new HttpTransportSE(pcShURL);
		    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		    
		    androidHttpTransport.debug = false;
		    
		    try{
		        // Como envelope.bodyOut, ahora tenemos la llamada
		    	// insertada. Pasando la acción SOAP y el SoapEnvelope
		        androidHttpTransport.call(MdShared.SOAP_ACTION+
		        "pleeexiwebserviceplus",envelope);
		       	 
		        if (envelope.bodyIn instanceof SoapFault){		     		 
		        	String str = ((SoapFault) envelope.bodyIn).faultstring;		
		     	   envelope.setAddAdornments(false);
		     	   	
		        	pcExi= "!!ERR CONNECT!!";
		        	pcExiUnd= "!!ERR CONNECT!!";
		        	pcEXiD= "!!ERR CONNECT!!";
		        	pcExiDUnd= "!!ERR CONNECT!!";
		        	pcExiF= "!!ERR CONNECT!!";
		        	pcExiFUnd= "!!ERR CONNECT!!";
		        	pcEPDC= "!!ERR CONNECT!!";
		        	pcUnEPDC= "!!ERR CONNECT!!";
		        	pcEPDV= "!!ERR CONNECT!!";
		        	pcUnEPDV= "!!ERR CONNECT!!";
		        	pcTrasCan= "!!ERR CONNECT!!";
		        	pcTrasUnd= "!!ERR CONNECT!!";
		        	pcEDep= "!!ERR CONNECT!!";
		        	pcExiRes= "!!ERR CONNECT!!";
		        	pcExiResUnd= "!!ERR CONNECT!!";
		        	plTiempo=true;
		        } else {
				        // La respuesta es un SoapObject, por lo cual
				        // realizamos un cast directo del bodyIn del
				        // SoapEnvelope. Bastará con recuperar
				        // el elemento devuelto por el WebService que estamos
				        // llamando.
		        	
		        	SoapObject result = (SoapObject) envelope.bodyIn;
		        	if (result.getClass() == SoapObject.class){
		        		
		        		//Existencia
		        		pcExi= result.getProperty(1).toString().trim();
		        		pcExiUnd=result.getProperty(2).toString().trim();
		        		//Existencia disponible  
		        		pcEXiD= result.getProperty(3).toString().trim();
		        		pcExiDUnd=result.getProperty(4).toString().trim();
		        		//Existencia + Pedido compra
		        		pcExiF= result.getProperty(5).toString().trim();
		        		pcExiFUnd=result.getProperty(6).toString().trim();
		        		
		        		// Pedido compra 
		        		pcEPDC= result.getProperty(7).toString().trim();
		        		pcUnEPDC=result.getProperty(8).toString().trim();
		        		
		        		// Pedido venta
		        		pcEPDV= result.getProperty(9).toString().trim();
		        		pcUnEPDV=result.getProperty(10).toString().trim();
		        		
		        		//Traspaso Cantidad
		        		pcTrasCan= result.getProperty(11).toString().trim();
		        		//Traspaso Unidades
		        		pcTrasUnd=result.getProperty(12).toString().trim();
		        		
		        		pcEDep= result.getProperty(13).toString().trim();
		        		
		        		
		        		pcExiRes= result.getProperty(14).toString().trim();
		        		pcExiResUnd=result.getProperty(15).toString().trim();
		        		
		        		
		        	}		        	
		        	else{
		        		plErrWS=true;
		        		pcErrWS="SoapEnvelope Error";		        	
		        	}
		        }
		    }catch (SoapFault e){
		    	plErrWS=true;
		    	pcErrWS=String.valueOf(e.getMessage());
		        e.printStackTrace();
		    }catch (Exception e){
		    	if (!plTiempo)
		    		plErrWS=true;
		    	pcErrWS=String.valueOf(e.getMessage());
		    	e.printStackTrace();
		    }
		    // Limpia la conexión
		    androidHttpTransport.reset();

		    return null;
		}
	 
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	 
		@Override
		protected void onPostExecute(Void result) { 

			lyPulsa.setEnabled(true);
			
			etExDis.setText(pcEXiD);
			etPedRec.setText(pcEPDC);
			etPedSer.setText(pcEPDV);
			etExFut.setText(pcExiF);
			
		    // Unlike AsyncExisFuturo, this always writes the reserved quantity, even when it is
		    // zero. It changes no visibility and leaves the button text as it is.
		    etPedRes.setText(pcExiRes);
			
			
	    	pcExi= "";
	    	pcExiUnd= "";
	    	pcEXiD= "";
	    	pcExiDUnd= "";
	    	pcExiF= "";
	    	pcExiFUnd= "";
	    	pcEPDC= "";
	    	pcUnEPDC= "";
	    	pcEPDV= "";
	    	pcUnEPDV= "";
	    	pcTrasCan= "";
	    	pcTrasUnd= "";
	    	pcEDep= "";
	    	
	        pcExiRes= "";
        	pcExiResUnd= "";
			
			if (plErrWS){
				DialogExistWS.dismiss();
				plErrWS=false;
				Aviso("(Error Web-Service)" +pcErrWS);
				PonerFoco();
			}
		}
	 
	}
}
