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
    EditText etExDis, etExFut, etFRecibir, etFServir, etPedRec, etPedRes, etPedSer;
    private TextView lblBas, lblCan, lblCom, lblAlm, lblLog, lblUnd, lblExi, lblRes, lblFoco, lblDes, lblNomAlm, lblNomUnd, lblNomBas, lblNomCan, lblNomCom, lblNomLog, lblNomLote;
    private Button btnTRZ, btnDto, btnPrecio, btnInfo, btnImg, btnProm, btnOfe, btnCoe, btnEstad, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnretro, btnOK, btnResPes, btnTexto, btnPrE, btnsig, btncoma, btnmenos, btnAceptar, btnCancelar, btnMenos, btnPlus, btnOkDialogo;
    private String pcBloqueado;
    private boolean plExcePre = false;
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
    private Dialog DialogExistWS = null;
    private Dialog dialogReserva = null;
    private Dialog dialogoPlantilla;
    private Dialog dialogoOpcionProm;
    private ArrayList<String> Arrmotivo = new ArrayList<String>();
    /**
     * Index 0 is a placeholder entry, so real reasons start at position 1. MotivoGEVE has no
     * placeholder, so the same reason sits one position lower there. Code that maps a selected
     * position back to a reason must know which array fed the spinner.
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
    private CustomSeekBar seekbar;
    Button btAceptar;
    public SQLiteDatabase db;
    public PedidosCab oPedidosCab;
    public PedidosLin oPedidosLin;
    public Articulo oArticulo;
    public ArtiDat oArtiDat;
    public Articulo oReserva;
    public TmpONE oTmpONE;
    public General oGeneral;
    public TabRenta oTabRenta;
    ProgressItem mProgressItem;
    ArrayList<ProgressItem> progressItemList;
    private TextView lblTara, lblNeto, lblPre1, lblPre2, lblCanTot;
    TextView tvPedRes;
    private TextView tvTipoDto;
    private ScrollView svPromo;
    private ListView lvPrecios, lvPromociones;
    private RadioGroup rdgGrupo;
    private RadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10;

    public Cliente oCliente;
    public Agente oAgente;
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
    public float pdCanAntes, pdDtoAntes, pdPreAntes, pdDtoQto, pdCanMAX;
    private String pcEDep, pcEPDC, pcEPDV, pcUnEPDC, pcUnEPDV, pcYaCan, pcYaPre, pcYaLog, pcYaAlm, pcYaCom, pcYaUnd,
            pcYaBas, pcEXiD,pcOpci;
    public String pcDos,pcTipoPV,pcClasesART,pcClasesCLI,pcTarifaMin,pcPreMinimo,pcshDelegacion;
    public String pcProvNota;
    private float pdUndTot, pdTamC, pdTamU, pdCEVal, pdPreVal, pdOfVal, pdOfPor, pdPrePor, pdCoePreAJU, pdRes, pdCoePreRES, pdOfPreRES, pdCoeDesRES, pdOfDesRES;
    private int piPreTip, piOfTip, piCETip, piPreKTip, piCEApl, piOfApl, piAutoProm;
    public String pcCliPromInt,pcUsuVARSW,pcUsuVAR,pcAgruBarras,pcAgeVar,pcPV,pcProvision,pcPromExt,pcUsuExiControl,pcNoVendido,pcF10PromInt,pcF10PromExt,pcTienePrese, pcUsuNomArt;
    public String pcGesCAM,pcUsuFUN,pcGenEnvases,pcYaDesc1, pcRecuAntes, pcGenFun, pcLoteAnt, pcShEmpresa, pcShSerie, pcShPedido, pcShURL, pcShEmisor, pcShLicencia, pcExclusivo, pcShTipoDoc,pcShSRCD;
    private float pdPreUlt, pdCanUlt, pdFianza, pdAutoProm;
    public float pdShNumero;
    public int piDeciPV,piDeciCan,piDeciPre,piDeciDto,piLinea, piSubLinea,piUndAntes,piShEjercicio,piShCentro,piTarifa,piPress;
    private int piResultado, piFoco, piRes;
    public boolean plSWFR, plSRCDLin;
    public boolean plBarras, plHayImg, plValidadoBoton, plYaGrabada;
    private boolean plDedo, plModCan, plModDes, plModDto, plModPre, plSwPri, plTumbado;
    private boolean plYaLEAVEAlm, plYaLEAVEBas, plYaLEAVECan, plYaLEAVECom, plYaLEAVELog, plYaLEAVEUnd;
    boolean plPlantillaFin;

    private boolean lCate = false;
    /**
     * Unlike the other flags, this one starts true.
     */
    private boolean plYaPulsado = true;
    private boolean plYaPrecio = false;
    private boolean plPepsico = false;
    private float pdPreEPorc = 0.0F;
    private String pcPreERefe = "";
    private String pcCECla = "";
    private String pcCoeTipRES = "";
    private String pcCoeMensa = "";
    private String pcCoeDes = "";
    private String pcOfCla = "";
    private String pcOfTipRES = "";
    private String pcOfeMensa = "";
    private String pcOfDes = "";
    private String pcKeyOTab = "";
    private int piApl10 = 0;
    private String pcPreCla = "";
    private String pcPreMensa = "";
    private String pcPreDes = "";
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
    public boolean plYabtnTrz = false;
    public boolean plDtoMercancia = false;
    public boolean plCatalogo = false;
    public int piProm = 0;
    public boolean plLand = false;
    public boolean plTiempo = false;
    public boolean plshServicioGPS = false;
    public boolean plSiReserva = false;
    /**
     * piCanCata starts at 1, not 0, unlike the other numeric defaults.
     */
    public int piCanCata = 1;
    public boolean plPedImp = false;
    public boolean plSiProvision = false;
    private boolean plConsciente = false;
    /**
     * Kept as a string flag with "0" as its initial value, not as a boolean.
     */
    private String pcTarSegunCaja = "0";
    private String pcExi = "";
    /**
     * The SOAP request, envelope and transport all start null. They must be built before any
     * web-service call uses them.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * -1 is not a valid list position, so together with ptrSel being null it marks that nothing is
     * selected yet.
     */
    private int piSeleccionado = -1;
    PlantillaProm ptrSel = null;

    /**
     * Callback to the host. It receives the code, the line object and two independent write flags,
     * so any implementation must handle every combination of the booleans.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String ccod, PedidosLin opedidoslin, boolean plescribir, boolean plescribir2);
    }

    private View vAnterior;
    private boolean plDispoGrande, plDeposito, plEnvase, plWS, plErrWS, plCargandoModi, plAgePreU, plAgePreC,plAgeExi,plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6;
    private String pcErrWS, pcExiF, pcFecUlt, pcRes, pcExiRes, pcExiAlm, pcExiResUnd, pcExiUnd, pcExiFUnd, pcExiDUnd, pcTrasCan, pcTrasUnd;
    private String pcFechaRecibir, pcFechaServir;
    private boolean plForzarTarifa, plNuevaCan, plResul, plUComFija;
    private boolean plEntryCan, plPeso;
    boolean plErrorDgExiWS = false;
    public boolean plFicha;
    private int piPantaheight, piPantawidth;
    /**
     * Launchers must be registered before the fragment is created, which is why they are field
     * initializers and not made inside click handlers. The result is ignored: Reabre() runs for
     * every result code, cancel included.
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
}
