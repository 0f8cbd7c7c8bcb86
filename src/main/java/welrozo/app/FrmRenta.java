package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorGesFac;
import welrozo.bbdd.GestorLogi;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorRenta;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpCalOfe;
import welrozo.bbdd.GestorTmpCalProm;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.bbdd.GestorTmpNew;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.NEClientes;
import welrozo.beans.Ofertas;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromExt;
import welrozo.beans.Residuos;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TabRenta;
import welrozo.beans.TmpCalOfe;
import welrozo.beans.TmpCalProm;
import welrozo.beans.TmpIvas;
import welrozo.beans.TmpNewArt;
import welrozo.beans.TmpSelAs;

/**
 * Profitability screen for one stored document, built on the shared order-lines layout. The intent
 * extras identify the document, and onCreate reads it and fills the screen in a fixed order.
 */
public class FrmRenta extends Activity {

    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>();
    private Button btDocActu;
    private Button btnPlus;
    private Button btnSalir;
    private Button btninfo;
    private SQLiteDatabase db;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorCliente gestorCLI;
    private GestorEntrega gestorENT;
    private GestorGeneral gestorGEN;
    private GestorGesFac gestorGESFAC;
    private GestorNECli gestorNECLI;
    private GestorOfertas gestorOFERTA;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorPromExt gestorPROMEXT;
    private GestorRenta gestorRENTA;
    private GestorLogi gestorTABLOGI;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpCalProm gestorTMPROM;
    private GestorResiduos gestorTR;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private ListView lvLinPed;
    private LinearLayout lyBarra;
    private LinearLayout lyIni;
    private GestorBD myBDAdapter;
    private Agente oAgente;
    private Articulo oArtEnv;
    private Articulo oArticulo;
    private Cliente oCliente;
    private General oGeneral;
    private NEClientes oNECli;
    private Ofertas oOferta;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private PromExt oPromExt;
    private Residuos oResiduos;
    private TabGesFac oTabGesFac;
    private TabLogi oTabLogi;
    private TabRenta oTabRenta;
    private TmpCalOfe oTmpCalOfe;
    private TmpCalProm oTmpCalProm;
    private TmpIvas oTmpIvas;
    private TmpNewArt oTmpNewArt;
    private TmpSelAs oTmpSelAs;
    private int piApl10 = 0;
    private float pdCan07 = 0;
    private float pdAdi07 = 0;
    private float pdPre10 = 0;
    private float pdPieFianza = 0;
    private float pdPieLogPes = 0;
    private float pdPieLogVol = 0;
    private float pdPieLogImp = 0;
    private float pdTOTALREGA = 0;
    private int piSigTramo = 0;
    private int piOkTramo = 0;
    private int piNumArtOkTramo = 0;
    private int piFactura = 1;
    private String[] pcNomAgru;
    private String pcClaTramo;
    private String pcClasesART;
    private String pcClasesCLI;
    private String pcCli;
    private String pcCod;
    private String pcCodArt;
    private String pcCodNew;
    private String pcDescNew;
    private String pcDocReco;
    private String pcDos;
    private String pcNEAlb;
    private String pcNEPed;
    private String pcOfeCla;
    private String pcPolCla;
    private String pcPrECla;
    private String pcProvNota;
    private String pcShEmisor;
    private String pcShLicencia;
    private String pcShPedido;
    private String pcShSerie;
    private String pcShTipoDoc;
    private String pcTipoTRZ;

    private float pdCIVAFin;
    private float pdCREQFin;
    private float pdDtoPie;
    private float pdFinan;
    private float pdImpCos;
    private float pdImpVen;
    private float pdPieGesFac;
    private float pdPieLogi;
    private float pdPivaFin;
    private float pdPreqFin;
    private float pdRenta;
    private float pdShNumero;
    private float pdTOTAL;
    private float pdTOTALBases;
    private float pdTamC;
    private float pdTamU;
    private int piAgAlm;
    private int piAgBas;
    private int piAgCom;
    private int piAgCsm;
    private int piAgLog;
    private int piCalculoRenta;
    private int piDE;
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciLin;
    private int piDeciPV;
    private int piDeciPre;
    private int piLin;
    private int piOfeTip;
    private int piOffset;
    private int piPieGesTiva;
    private int piPieLogTiva;
    private int piPolTip;
    private int piPosition;
    private int piPrETip;
    private int piPrecioRenta;
    private int piPress;
    private int piPressNew;
    private int piShCentro;
    private int piShEjer;
    private int piSubLin;
    private int piTivCli;

    private boolean plSD;

    private boolean plSWFR;
    private Dialog customDialog = null;
    private TextView tvTituPie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lineaspedido);

        // Every key below comes from the intent extras, and together they identify the document
        // that leePedido reads further down.
        Bundle bundle = getIntent().getExtras();

        pcShPedido = bundle.getString("pedido");
        piShEjer = bundle.getInt("ejercicio");
        pcShSerie = bundle.getString("serie");
        piShCentro = bundle.getInt("centro");
        pcShEmisor = bundle.getString("emisor");
        pdShNumero = bundle.getFloat("numero");
        pcShTipoDoc = bundle.getString("tipo");
        pcDocReco = bundle.getString("SWDocReco");

        /* *******************************************************************************
         * Recogemos los elementos de formulario con los que vamos a trabajar
         * *******************************************************************************
         */
        try {

            lvLinPed = (ListView) findViewById(R.id.lvlineasPed);
            btnSalir = (Button) findViewById(R.id.btnSalir);
            btDocActu = (Button) findViewById(R.id.btDocActual);
            // The shared layout's document button is relabelled, and its add button hidden, so the
            // screen reads as a profitability view.
            btDocActu.setText("RENTABILIDAD");
            btninfo = (Button) findViewById(R.id.btninfo);

            btnPlus = (Button) findViewById(R.id.btnPlus);
            btnPlus.setVisibility(View.GONE);
            lyBarra = (LinearLayout) findViewById(R.id.lybarra);

            lyIni = (LinearLayout) findViewById(R.id.lyIni);
            tvTituPie = (TextView) findViewById(R.id.tvTituPie);
            tvTituPie.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Aviso("Error cargando pantalla" + e.getMessage());
        }

        /* *******************************************************************************
         * Abre BBDD , lee Parametros y genera Gestores
         * *******************************************************************************
         */
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
        } else {
            Aviso("No existe Base de Datos");
            return;
        }

        /* *******************************************************************************
         * Lee registro tabla generales
         * *******************************************************************************
         */
        if (!CargaGenerales()) {
            Aviso("Error leyendo generales");
            return;
        }

        /* *******************************************************************************
         * Lee registro tabla agentes
         * *******************************************************************************
         */
        if (!CargaAgente()) {
            Aviso("Agente err\u00f3neo");
            return;
        }

        /* *******************************************************************************
         * Lee el registro de cabecera del pedido
         * *******************************************************************************
         */
        if (!leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {
            Aviso("No existe Documento");
            return;
        }

        // Its result is not checked, so a failure here does not stop startup.
        CargaTabRenta();

        /* *******************************************************************************
         * Descuento de pie de pedido (cabecera)
         * Cliente
         * *******************************************************************************
         */
        pdDtoPie = oPedidosCab.getDtoQto();
        pcCli = oPedidosCab.getCliente();
        piDE = oPedidosCab.getDE();
        // Only a trimmed client code equal to "NUEVO CLIE" sets plSWFR. For any other code it
        // keeps its default of false.
        if (pcCli.trim().equals("NUEVO CLIE")) {
            this.plSWFR = true;
        }

        // Group names are loaded before the groupings themselves, in this order.
        CargarNombreAgru();
        CargaAgrupaciones();

        // If the client cannot be loaded, AvisoSale is shown and neither the profit calculation
        // nor the event wiring runs.
        if (CargaCliente()) {

            /* ***************************************************************************
             * Lectura cliente NE, solo si es pedido a proveedor
             * ***************************************************************************
             */
            if (!oPedidosCab.getProveedor().trim().equals("")) {

                // When the NE client is missing, CargaDatos and CalcularPie are skipped, but
                // CalculaRenta and Eventos below still run.
                if (!CargaCliNE()) {
                    AvisoSale("No existe Cliente NE", "", "");
                } else {

                    CargaClasesCLI();
                    CargaDatos();
                    CalcularPie();

                }

            } else {
                CargaDatos();
                CalcularPie();
            }

            // Runs after the data and footer steps in both branches, and before Eventos wires the
            // screen's events.
            CalculaRenta();
            Eventos();

        } else {
            AvisoSale("No existe Cliente", "", "");
        }

    }

    /**
     * When this callback is delivered the activity is not recreated, so the document is not read
     * again and the loaded state is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
