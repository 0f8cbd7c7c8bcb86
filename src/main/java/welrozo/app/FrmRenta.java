/*
 * Shows, for one stored sales document, how profitable each of its lines is and how profitable the
 * whole document is, after rebuilding the offer, promotion and gift sub-lines the document
 * carries. onCreate reads the document key from the intent, opens the SQLite database, builds the
 * table gestores and loads the general settings, agent, header and customer into fields.
 * CalcularPie then rebuilds sub-lines in PedidosLin through fxCOfe, fxCPrE and fxPxE and
 * recomputes the VAT totals with fxOrdena and fxOrdenaT, and CalculaRenta finally costs every kept
 * line and fills the list. Most methods share state through fields: the loaded beans, the decimal
 * settings, the running totals and lookup results such as pdPre10, pdCan07 or pdTamC, which
 * helpers set and callers read right after. AvisoSale blocks on a dialog and, once it is accepted,
 * Salida may delete the sub-lines and closes the screen.
 */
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
import android.database.Cursor;
import android.widget.Toast;
import java.util.Locale;
import welrozo.adapters.LinPedListAdapter;
import welrozo.beans.MdShared;
import android.database.DatabaseUtils;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity that reuses the pantalla_lineaspedido layout as a profitability view: the add button is
 * hidden, the header button is relabelled and the only listener closes the screen. Every total,
 * bean and lookup result lives in instance fields that the methods overwrite in a fixed order, so
 * the order of calls in onCreate and CalcularPie matters.
 */
public class FrmRenta extends Activity {

    /**
     * Rows for the list, rebuilt by CalculaRenta from the lines that pass its filters; it is
     * cleared before each fill and then handed to LinPedListAdapter.
     */
    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>();
    private Button btDocActu;
    private Button btnPlus;
    private Button btnSalir;
    private Button btninfo;
    //*********** ENLACE CON LA BASE DE DATOS
    // --- BASE DE DATOS --- BASE DE DATOS --- BASE DE DATOS ---
    /**
     * Used for the raw INSERT into PedidosLin.
     */
    //Variables de sistema
    private SQLiteDatabase db;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorCliente gestorCLI;
    private GestorEntrega gestorENT;
    private GestorGeneral gestorGEN;
    /**
     * Created only in CargaDatos, for documents other than "Pedido" whose header has GesFac "1";
     * otherwise it stays null.
     */
    private GestorGesFac gestorGESFAC;
    private GestorNECli gestorNECLI;
    private GestorOfertas gestorOFERTA;
    private GestorPedCAB gestorPEDCAB;
    // --- BASE DE DATOS --- BASE DE DATOS --- BASE DE DATOS ---
    // -- GESTORES --
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    //Gestores
    private GestorPromExt gestorPROMEXT;
    /**
     * Tells whether a profitability tier table exists. When HayTabla() is true, CargaTabRenta
     * loads the table and CalculaRenta takes its minimum from CalMaxRenta instead of the flat
     * General.getRenta() figure.
     */
    private GestorRenta gestorRENTA;
    /**
     * Created only in CargaDatos when the header bills logistics (getFacLog() "1"), so it stays
     * null for other documents.
     */
    private GestorLogi gestorTABLOGI;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpCalProm gestorTMPROM;
    private GestorResiduos gestorTR;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private ListView lvLinPed;
    private LinearLayout lyBarra;
    //Actividad
    private LinearLayout lyIni;
    /**
     * Helper from which AbrirBD takes the writable database; every gestor built in CargaGestores
     * wraps that same db handle.
     */
    private GestorBD myBDAdapter;
    private Agente oAgente;
    /**
     * Packaging article last read by leeArtEnv. Callers read its tara right after a true result,
     * so each read replaces the previous one.
     */
    private Articulo oArtEnv;
    //************ OBJETOS DE ENLACE CON LAS TABLAS
    private Articulo oArticulo;
    // Clases de cliente
    private Cliente oCliente;
    // Objetos
    // Datos generales
    private General oGeneral;
    private NEClientes oNECli;
    private Ofertas oOferta;
    //Bean's
    private PedidosCab oPedidosCab;
    /**
     * Used for two things: the bean built for each displayed row in CalculaRenta, and the header
     * line read back from PedidosLin in fxCOfe and fxCPrE to copy its data into a new sub-line.
     */
    private PedidosLin oPedidosLin;
    private PromExt oPromExt;
    private Residuos oResiduos;
    private TabGesFac oTabGesFac;
    private TabLogi oTabLogi;
    /**
     * Tier table read by CalMaxRenta. It stays null unless CargaTabRenta found one, and
     * CalMaxRenta is only reached behind the same HayTabla() check.
     */
    private TabRenta oTabRenta;
    private TmpCalOfe oTmpCalOfe;
    private TmpCalProm oTmpCalProm;
    private TmpIvas oTmpIvas;
    /**
     * Replacement gift article from TmpNewArt; when a lookup finds one, fxCOfe and fxCPrE write
     * that article instead of the one named by the offer or promotion.
     */
    private TmpNewArt oTmpNewArt;
    // -- GESTORES --
    // -- CLASES --
    // Artículos PREX a añadir
    private TmpSelAs oTmpSelAs;
    // parametros para ultimo valor de ofertas
    // Aplicacion de la oferta o promocion
    private int piApl10 = 0;
    // OFERTA 7
    private float pdCan07 = 0;
    // OFERTA 7
    private float pdAdi07 = 0;
    // PROMOCION 10
    private float pdPre10 = 0;
    /**
     * Footer accumulators: the deposit amount, and the weight, volume and amount of the lines
     * billed by logistics. BaseTOTAL and fxOrdena zero them and add line by line, and CalcuLogi
     * reads the one chosen by the logistics table.
     */
    private float pdPieFianza = 0;
    private float pdPieLogPes = 0;
    // PIES
    private float pdPieLogVol = 0;
    private float pdPieLogImp = 0;
    // Total artículos sin portes ni PREX
    private float pdTOTALREGA = 0;
    /**
     * This is 0 when no higher tramo exists, and 1 when no tramo was reached.
     */
    // SIGUIENTE TRAMO DE PRECIO
    private int piSigTramo = 0;
    // EL TRAMO DE PRECIO ACTUAL
    private int piOkTramo = 0;
    /**
     * This is the number of gift articles read from the rule for the chosen tramo. NuevaPrEX reads
     * that many TmpSel entries.
     */
    // EL NUMERO DE ARTICULOS DEL TRAMO OK
    private int piNumArtOkTramo = 0;
    /**
     * Starts at 1 and is not reassigned in this class; LeeCondicionesPREX uses it to keep or drop
     * a rule by its invoice flag.
     */
    private int piFactura = 1;
    /**
     * Grouping names indexed by code 0 to 99, filled by CargaAgrupaciones. Slots with no row stay
     * null, and NombreAgru then falls back to its default name.
     */
    private String[] pcNomAgru;
    // PARA ACTUALIZAR EL SIGUIENTE TRAMO
    private String pcClaTramo;
    private String pcClasesART;
    //Variables
    private String pcClasesCLI;
    /**
     * Header customer code; the value "NUEVO CLIE" marks a customer not on file, which sets
     * plSWFR.
     */
    private String pcCli;
    private String pcCod;
    private String pcCodArt;
    private String pcCodNew;
    private String pcDescNew;
    private String pcDocReco;
    /**
     * Header DOS flag. When it is "1" and the matching GesDOS character is "0", line amounts and
     * the logistics and invoice charges go to VAT type 0.
     */
    private String pcDos;
    private String pcNEAlb;
    private String pcNEPed;
    private String pcOfeCla;
    // CLAVE DE REGLAMENTO
    private String pcPolCla;
    private String pcPrECla;
    /**
     * Provider on the header; a non-empty value turns off the offer rebuild in CalcularPie and
     * PREX in fxPxE.
     */
    private String pcProvNota;
    //************** VARIABLES INTERNAS
    private String pcShEmisor;
    // DATOS PEDIDO
    private String pcShLicencia;
    //Variables shared
    // -- CLASES --
    // -- VARIABLES --
    private String pcShPedido;
    private String pcShSerie;
    private String pcShTipoDoc;
    /**
     * Traceability mode, character 13 of General.getFun(). "0" turns off the lot lookups in
     * CalculaRenta and the lot cleanup in Salida.
     */
    private String pcTipoTRZ;

    private float pdCIVAFin;
    private float pdCREQFin;
    private float pdDtoPie;
    /**
     * Financing amount. BaseTOTALT and fxOrdenaT set it only when the header has a financing
     * percentage, and floor it at 0.
     */
    private float pdFinan;
    private float pdImpCos;
    /**
     * Document sale and cost totals summed by CalculaRenta over the lines it shows. They start at
     * 0 and are only added to, so a second call would add on top of the first totals.
     */
    private float pdImpVen;
    private float pdPieGesFac;
    private float pdPieLogi;
    private float pdPivaFin;
    private float pdPreqFin;
    private float pdRenta;
    private float pdShNumero;
    /**
     * Final document total written by fxOrdenaT: financing plus bases, VAT and surcharge, plus the
     * VAT and surcharge on financing.
     */
    private float pdTOTAL;
    // Total bases imponibles SIN GASTOS
    private float pdTOTALBases;
    /**
     * Outputs of fxTamC, reset by callers just before each call and written into fdTamC and fdTamU
     * of every inserted line.
     */
    private float pdTamC;
    private float pdTamU;
    //Columnas Informativas
    private int piAgAlm;
    /**
     * Default grouping codes from General, copied by CargarNombreAgru; NombreAgru uses them when
     * an article has no grouping code of its own.
     */
    private int piAgBas;
    private int piAgCom;
    private int piAgCsm;
    private int piAgLog;
    /**
     * Selects the percentage formula: 0 measures margin over cost, (sale − cost) × 100 / cost; any
     * other value measures it over sale.
     */
    private int piCalculoRenta;
    private int piDE;
    // Pedido
    // DECIMALES
    private int piDeciCan;
    private int piDeciDto;
    /**
     * Decimals for line amounts, from character 31 of General.getVarios(), raised by CargaDatos to
     * at least 2.
     */
    private int piDeciLin;
    private int piDeciPV;
    private int piDeciPre;
    private int piLin;
    private int piOfeTip;
    /**
     * Scroll offset passed to setSelectionFromTop after the list is filled; nothing in this class
     * assigns it, so it keeps Java's default of 0.
     */
    private int piOffset;
    private int piPieGesTiva;
    private int piPieLogTiva;
    // --- PREX --- PREX --- PREX --- PREX
    // TIPO DE REGLAMENTO
    // Politica de Clientes.
    private int piPolTip;
    /**
     * Scroll position used with piOffset; like it, never assigned in this class, so the list opens
     * at its first row.
     */
    private int piPosition;
    private int piPrETip;
    /**
     * Picks the ARTIDAT cost column: 1 uses fdDATPreP, 2 uses fdDATPreU, any other value
     * fdDATPreC.
     */
    private int piPrecioRenta;
    private int piPress;
    private int piPressNew;
    private int piShCentro;
    private int piShEjer;
    private int piSubLin;
    /**
     * VAT type returned by gestorTMPIVAS.IniIVAS; the logistics and invoice charges use it instead
     * of the General types whenever it is not −1.
     */
    private int piTivCli;

    private boolean plSD;

    /**
     * True for a new customer ("NUEVO CLIE"); such documents skip the customer read, the offers
     * and the promotions.
     */
    private boolean plSWFR;
    /**
     * The only dialog AvisoSale keeps; a new notice dismisses the previous one first.
     */
    private Dialog customDialog = null;
    private TextView tvTituPie;

    /**
     * Runs the whole calculation once, in a fixed order: key from the intent, database and
     * gestores, General, agent, header, tier table, customer, then the sub-line rebuild and the
     * profitability list. Each failed step shows a notice and stops, so later steps can rely on
     * the beans loaded before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lineaspedido);

        // The extras identify the document: pedido, ejercicio, serie, centro, emisor and numero
        // form the PedidosLin key used by every query, tipo is the document kind compared with "D"
        // and "V", and SWDocReco set to "1" skips both the sub-line rebuild and the cleanup in
        // Salida.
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
            // The header button gets a fixed caption; CalculaRenta later paints it with the colour
            // of the whole document.
            btDocActu.setText("RENTABILIDAD");
            btninfo = (Button) findViewById(R.id.btninfo);

            btnPlus = (Button) findViewById(R.id.btnPlus);
            // Adding lines is not offered on this screen.
            btnPlus.setVisibility(View.GONE);
            lyBarra = (LinearLayout) findViewById(R.id.lybarra);

            lyIni = (LinearLayout) findViewById(R.id.lyIni);
            tvTituPie = (TextView) findViewById(R.id.tvTituPie);
            // This label receives the document percentage written at the end of CalculaRenta.
            tvTituPie.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Aviso("Error cargando pantalla" + e.getMessage());
        }

        /* *******************************************************************************
         * Abre BBDD , lee Parametros y genera Gestores
         * *******************************************************************************
         */
        if (AbrirBD()) {
            // Preferences are read before any calculation because the licence decides which lines
            // CalculaRenta and RentaPlus count; the gestores need db, so they come after AbrirBD.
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
            // leePedido receives the emisor as an int parsed here, while the other methods convert
            // pcShEmisor with StringToInteger.
            Aviso("No existe Documento");
            return;
        }

        // Loaded before the customer so that CalMaxRenta has its table whenever
        // gestorRENTA.HayTabla() is true.
        CargaTabRenta();

        /* *******************************************************************************
         * Descuento de pie de pedido (cabecera)
         * Cliente
         * *******************************************************************************
         */
        pdDtoPie = oPedidosCab.getDtoQto();
        // A customer code of "NUEVO CLIE" marks a customer not on file: CargaCliente then skips
        // the customer read and CalcularPie leaves out offers and promotions.
        pcCli = oPedidosCab.getCliente();
        piDE = oPedidosCab.getDE();
        if (pcCli.trim().equals("NUEVO CLIE")) {
            this.plSWFR = true;
        }

        // Both grouping steps must run before CalculaRenta, which turns each line's grouping codes
        // into column names through NombreAgru.
        CargarNombreAgru();
        CargaAgrupaciones();

        // For a new customer CargaCliente reports true without loading oCliente.
        if (CargaCliente()) {

            /* ***************************************************************************
             * Lectura cliente NE, solo si es pedido a proveedor
             * ***************************************************************************
             */
            if (!oPedidosCab.getProveedor().trim().equals("")) {

                // When the header names a provider, a matching NE customer record is required
                // before any totals are computed; without it the screen is closed through
                // AvisoSale.
                if (!CargaCliNE()) {
                    AvisoSale("No existe Cliente NE", "", "");
                } else {

                    CargaClasesCLI();
                    CargaDatos();
                    CalcularPie();

                }

            } else {
                // CargaDatos must come before CalcularPie: it sets the decimals, pcDos, pcProvNota
                // and the logistics and invoice tables that the rebuild and the totals read.
                CargaClasesCLI();
                CargaDatos();
                CalcularPie();
            }

            // The list is computed after CalcularPie so the regenerated sub-lines are already in
            // PedidosLin when they are filtered and costed.
            CalculaRenta();
            Eventos();

        } else {
            // No totals or list are produced; accepting the notice goes through Salida.
            AvisoSale("No existe Cliente", "", "");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        // Salida may already have closed db, hence the isOpen check before closing it here.
        if (db != null && db.isOpen())
            db.close();
        super.onDestroy();
    }
	/**
	 * Builds the displayed rows and the document percentage. One joined query reads every line of
	 * the document with its article data; each line is filtered by licence rules, costed from
	 * ARTIDAT, priced net of its line and footer discounts, compared with a minimum percentage and
	 * given a colour, while its sale and cost amounts go into pdImpVen and pdImpCos for the
	 * document figure painted on the header at the end.
	 */
	private void CalculaRenta()
	{
		Cursor  cr = null;
		String cQuery, cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;
		String cArt;
		String cDes, cImagen;
		String cCoE,cPrE,cOfe,cTrz,cCoECla,cOfeCla,cPrCla,cClaLP,cClaAP,cArtVar,cProvision;
		String cDesInc="";
		String cTipArt,cRecu,cTeleventa,cTipoDto,cClaveLP,cDesc1,cOfeClaLin,cPrEClaLin;
		String cPedido,cSerie;
		int  iPre, iUnidades, iTerminal, iEjercicio,iCentro,iLinea,iSubLinea,iSublin;
		int iProm, iPromo;
		int iOfeTipo,iCoETipo,iPrETipo, iOfeTipoLin;
		int iArtFab;
		float dPreVen,dPreCos,dCan,dImpVen,dDtolin,dMaxRenta;
		float dPrecio,dDto,dNumero;
		float dImpCos;
		float dArtMult,dArtUndCsm,dArtUndCom,dArtUndLog,dArtUndAlm;
		boolean lVer;
		boolean lEntra;
		float dPorRen=0;

		try 
		{
			// Columns are read by position below: 0-7 key, 8 article, 9 presentation, 14 quantity,
			// 16 price, 17 discount, 19 televenta, 20 LP key, 21 promotion, 22 offer type, 26-30
			// unit factors, 31-35 grouping codes, 36 traceability flag, 38 second description,
			// 39-45 offer, promotion and CoE flags and keys plus the AP key, 46 fcArtVarios, 47
			// provision, 48 manufacturer. Adding a column anywhere but the end shifts every index.
			cQuery = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea," +
					"B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan," +
					"B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, " +
					"B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, " +
					"A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, " +
					"A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcPrE, B.fcCoE, B.fcOfe, B.fcCoECla, B.fcClaveAP, A.fcArtVarios, B.fcProvision, A.fiArtFab " +
					" FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
					"LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
					"WHERE B.fcPed = ? AND B.fiEje = " + String.format(Locale.getDefault(),"%04d",this.piShEjer) + "  AND B.fcSer = ? AND B.fiCen = " + String.format(Locale.getDefault(),"%d",this.piShCentro) + "  AND B.fiTer = " + this.StringToInteger(this.pcShEmisor) + "  AND B.fdNum = " + String.format(Locale.getDefault(),"%f",this.pdShNumero).replace(",", ".") + " ORDER BY B.fiLinea ";
			// Only pedido and serie go as bound arguments; ejercicio, centro, emisor and numero
			// are written into the SQL. fdNum comes from %f with Locale.getDefault(), which prints
			// 15,000000 under a decimal-comma locale, so the comma is turned into a dot to keep a
			// valid number literal.
			cr = db.rawQuery(cQuery, new String[]{String.valueOf(this.pcShPedido), String.valueOf(this.pcShSerie)});
			
			// Cleared first so the list holds only this pass's rows.
			Lista_pedlin.clear();
			if (cr.moveToFirst()) 
			{
				do 
				{
					lVer= true;
					if (lVer== true) 
					{
						// Column captions for the five unit groupings, each from the article's own
						// grouping code or, when that is 0, the General default.
						cNomAlm = this.NombreAgru(cr.getInt(31), this.piAgAlm,"Und.Alm");
						cNomBas = this.NombreAgru(cr.getInt(32), this.piAgBas,"Und.Bas");
						cNomLog = this.NombreAgru(cr.getInt(33), this.piAgLog,"Und.Log");
						cNomCom = this.NombreAgru(cr.getInt(34), this.piAgCom,"Und.Com");
						cNomCsm = this.NombreAgru(cr.getInt(35), this.piAgCsm,"Und.Csm");
						
						cArt = cr.getString(8);
						iPre = cr.getInt(9);
						cDes = cr.getString(10);
						dPreVen =cr.getFloat(16);
						// Cost stays 0 when ARTIDAT has no row for the article and presentation,
						// which the percentage step treats as a line without cost.
						dPreCos = 0;
						dCan = cr.getFloat(14);
						dDtolin = cr.getFloat(17);
						cPrE=cr.getString(41);
						iProm=cr.getInt(21);
						cOfe=cr.getString(43);
						cCoE=cr.getString(42);
						iSublin=cr.getInt(7);
						cCoECla=cr.getString(44);
						cOfeCla=cr.getString(39);
						iOfeTipo=cr.getInt(22);
						cPrCla=cr.getString(40);
						cClaLP=cr.getString(20);
						cClaAP=cr.getString(45);
						cArtVar=cr.getString(46);
						cProvision=cr.getString(47);
						iArtFab=cr.getInt(48);
						lEntra = true;

						// With the CHC licence a line is dropped when its quantity sign
						// contradicts the document kind (positive on "D", negative on "V"), when
						// it is a header line with a promotion code above 1, a CoE key, or an
						// offer key of a type other than 3 and 7, when it is a sub-line with an
						// offer or PrE key, when it has an AP key, or when the article's
						// manufacturer is 999.
						if(this.pcShLicencia.trim().equals("CHC")){
							if ((this.oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) || (this.oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0)) {
								lEntra = false;
							}
							if (iSublin == 0 && iProm > 1) {
								lEntra = false;
							}
							if (iSublin == 0 && cCoE.trim().equals("1") && !cCoECla.trim().equals("")) {
								lEntra = false;
							}
							if (iSublin == 0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("") && (iOfeTipo!=3 && iOfeTipo!=7)) {
								lEntra = false;
							}
							// By operator precedence the LP test stands alone: any line with a
							// non-blank fcClaveLP is dropped, header lines included, not only
							// sub-lines.
							if (iSublin > 0 && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("")) || !cClaLP.trim().equals("")) {
								lEntra = false;
							}

							if (!cClaAP.trim().equals("")) {
								lEntra = false;
							}

							if (iArtFab == 999) {
								lEntra = false;
							}
						}
						else{
							// Other licences keep only plain lines: no CoE flag, no offer flag, no
							// PrE flag and a promotion code other than 2, 3 and 4.
							lEntra = false;
							if(!cCoE.trim().equals("1") && !cOfe.trim().equals("1") && (!cPrE.trim().equals("1") && iProm!=2 && iProm!=3 && iProm!=4) ){
								lEntra = true;
							}
						}

						// Rules for every licence: televenta lines, articles whose fcArtVarios has
						// "N" as its 10th character and lines with a provision are left out. A
						// fcArtVarios shorter than ten characters throws and ends the whole pass
						// in the catch below.
						if (cr.getString(19).trim().equals("1")) {
							lEntra = false;
						}
						if(cArtVar.substring(9, 10).trim().equals("N")){
							lEntra = false;
						}

						if(!cProvision.trim().equals("")){
							lEntra = false;
						}

						if (lEntra) 
						{
							// One ARTIDAT query per kept line, the presentation matched as a
							// three-digit literal.
							cQuery = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(),"%03d",iPre);
							Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(cArt)});
							// If several rows match, the last one read decides the cost.
							// piPrecioRenta chooses the column: 1 uses fdDATPreP, 2 uses
							// fdDATPreU, any other value keeps fdDATPreC.
							if (rdr1.moveToFirst()) 
							{
								do 
								{
									// Cargamos Precio
									dPreCos = rdr1.getFloat(1);
									if (piPrecioRenta == 1)
										dPreCos = rdr1.getFloat(2);
									if (piPrecioRenta==2 )
										dPreCos = rdr1.getFloat(0);
								}
								while (rdr1.moveToNext());
							}
							rdr1.close();
					
							// Rentabilidad
							dImpVen = MdShared.Redondea(dCan * dPreVen,this.StringToInteger(oGeneral.getVarios().substring(30,31)));

							// The sale amount is quantity times price, rounded to the digit count
							// at character 31 of General.getVarios(), then reduced by the line
							// discount percentage rounded the same way. With 3 units at 2.50 and
							// 10 %: 7.50 minus 0.75 gives 6.75.
							if (dDtolin != 0) 
							{
								dImpVen = dImpVen - MdShared.Redondea((dImpVen * dDtolin) / 100,this.StringToInteger(oGeneral.getVarios().substring(30,31)));
							}
							
							//protecionar  dto. pie
							if(this.oGeneral.getDtoMenVta().trim().equals("1")){
								//Si se aplican de pie de documento.
								dImpVen= dImpVen + MdShared.Redondea((this.pdDtoPie*dImpVen)/100, this.StringToInteger(oGeneral.getVarios().substring(30, 31)));
							}
							
							// When getDtoMenVta() is "1" the header percentage pdDtoPie has just
							// been added with its sign: with −4 on 6.75, 6.75 − 0.27 = 6.48. The
							// cost is quantity times unit cost and is not rounded.
							dImpCos = dCan * dPreCos;
							// Running document totals read after the loop; lines filtered out
							// above add nothing to them.
							pdImpVen = pdImpVen + dImpVen;
							pdImpCos = pdImpCos + dImpCos;
							// The minimum is the flat General figure unless a tier table exists;
							// then CalMaxRenta picks it from this line's own sale amount, so lines
							// of different size can face different minimums.
							dMaxRenta = this.oGeneral.getRenta();
							if (this.gestorRENTA.HayTabla())
									dMaxRenta = this.CalMaxRenta(dImpVen);
							
							// Calculo del porcentaje de rentabilidad
							if (dImpCos == 0)
							{
								// A line without cost: with a price of 0 it gets exactly the
								// minimum and so shows yellow; with any price it counts as 100 %.
								if (dPreVen==0){
									dPorRen = dMaxRenta;
								} 
								else{
									dPorRen = 100;
								}
							}
							else if(this.piCalculoRenta==0){
								// Margin over cost when piCalculoRenta is 0, over sale otherwise.
								// Sale 6.75 and cost 5.00 give 1.75 × 100 / 5.00 = 35.00 over
								// cost, or 1.75 × 100 / 6.75 = 25.93 over sale.
								if (dImpCos != 0){
									dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpCos), 2);
								}
							}
							else{
								if (dImpVen != 0)
									dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpVen), 2);
							}
							// Indicacion del color del videoobjetos
							cImagen = "";
							// Colour rule: above the minimum green, equal yellow (an exact float
							// comparison), below it red only when RentaUnoUno also finds the line
							// under the article's own minimum, otherwise green.
							if (dPorRen > dMaxRenta)
								cImagen = "Verde";
							if (dPorRen == dMaxRenta)
								cImagen = "Amarillo";
							if (dPorRen < dMaxRenta) 
							{
								if (!RentaUnoUno(cArt, iPre, dMaxRenta, dImpVen, dImpCos))
									cImagen = "Verde";
								else
									cImagen = "Rojo";
							}
							
							// Comprobar TRZ
							cTrz = "0";
							// Lots are shown only when traceability is on and the article is
							// traceable (column 36 "1"): no recorded lot leaves "1", exactly one
							// lot shows LOTE(code), more than one shows MAS.
							if (!pcTipoTRZ.trim().equals("0")) 
							{
								if (cr.getString(36).trim().equals("1")) 
								{
									cTrz = "1";
									String cLote = "";
									int iNumLotes = 0;
									cQuery = "SELECT fcTRZLote " + 
											"  FROM PedLinTRZ " + 
											"  WHERE PedLinTRZ.fcTRZPedido = ? " +
											"AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", (cr.getInt(1))) + " " +
											" AND PedLinTRZ.fcTRZSerie = ? " +
											"AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d",(cr.getInt(3))) + " " +
											" AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d",(cr.getInt(4))) + " " +
											" AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f",(cr.getFloat(5))).replace(",", ".") + " " +
											" AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",(cr.getInt(6))) + " " +
											" AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d",(cr.getInt(7)));
									// The lot query uses the line's own key columns rather than
									// the intent values, with the terminal formatted to two
									// digits.
									Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(cr.getString(0)), String.valueOf(cr.getString(2))});

									if (rdr.moveToFirst()) 
									{
										do 
										{
											cLote = rdr.getString(0);
											iNumLotes = iNumLotes + 1;
										}
										while (rdr.moveToNext());
									}

									rdr.close();
									if (iNumLotes == 1) 
									{
										cTrz = "LOTE("+cLote.trim()+")";
									}
									else if (iNumLotes != 0) 
									{
										cTrz = "MAS";
									}
								}
							}
							// Comprobamos si el importe es + o -
							boolean lRojo=false;
							// lRojo flags a line whose sign goes against the document kind, using
							// the intent's tipo, while the CHC filter above uses the header's
							// TipoDoc.
							if (pcShTipoDoc.trim().equals("D")) 
							{
								if (cr.getFloat(14) > 0)
									lRojo = true;
							}
							else 
							{
								if (pcShTipoDoc.trim().equals("V")) 
								{
									if (cr.getFloat(14) < 0)
										lRojo = true;
								}
							}
							// Comprueba si es valido el precio de costo o
							// pone valor negativo para indicar al adaptador
							// de las vistas que no se visualice el costo
							if (!oAgente.getVAR().substring(13,14).trim().equals("1")) 
							{
								// The percentage and colour were already computed, so hiding the
								// cost for agents whose VAR has no "1" as 14th character changes
								// only what the row displays; −1 is the value that tells the
								// adapter to hide it.
								dPreCos = (float)-1.0;
							}
							
							cPedido= cr.getString(0);
							iEjercicio = cr.getInt(1);
							cSerie = cr.getString(2);
							iCentro = cr.getInt(3);
							iTerminal = cr.getInt(4);
							dNumero = cr.getFloat(5);
							iLinea = cr.getInt(6);
							iSubLinea = cr.getInt(7);
							cTipArt = cr.getString(11);
							cRecu = cr.getString(12);
							iUnidades = cr.getInt(15);
							dPrecio = cr.getFloat(16);
							dDto = cr.getFloat(17);
							cTipoDto = cr.getString(18);
							// Locals copy the decimal settings that the PedidosLin constructor
							// stores with each row.
							int piDeciCan = this.piDeciCan;
							int piDeciPre = this.piDeciPre;
							int piDeciDto = this.piDeciDto;
							int piDeciPV = this.piDeciPV;
							cTeleventa = cr.getString(19);
							cClaveLP = cr.getString(20);
							iPromo = cr.getInt(21);
							iOfeTipoLin = cr.getInt(22);
							iCoETipo = cr.getInt(24);
							iPrETipo = cr.getInt(23);
							dArtMult = cr.getFloat(26);
							dArtUndCsm = cr.getFloat(27);
							dArtUndCom = cr.getFloat(28);
							dArtUndLog = cr.getFloat(29);
							dArtUndAlm = cr.getFloat(30);
							cDesc1= cr.getString(38);
							cOfeClaLin=cr.getString(39);
							cPrEClaLin=cr.getString(40);

							// The percentage, the colour name, lRojo, the traceability text and
							// the cost (or −1) reach the adapter through this bean.
							oPedidosLin = new PedidosLin(cPedido,iEjercicio, cSerie, iCentro,
									iTerminal, dNumero, iLinea, iSubLinea, cArt, iPre, cDes, cTipArt, cRecu,
									dPorRen, dCan, iUnidades, dPrecio, dDto, cTipoDto, cImagen, piDeciCan,
									piDeciPre, piDeciDto, piDeciPV, cTeleventa, cClaveLP, iPromo, iOfeTipoLin, iCoETipo, iPrETipo, cDesInc, cTrz, dArtMult,
									dArtUndCsm, dArtUndCom, dArtUndLog, dArtUndAlm,cNomAlm, cNomBas, cNomLog, cNomCom,
									cNomCsm, lRojo, cDesc1,cOfeClaLin,cPrEClaLin,dPreCos);
							Lista_pedlin.add(oPedidosLin);
						}
					}
				}
				while (cr.moveToNext());
			}
			// From here the document figure comes from the summed amounts, not from line
			// percentages: sale totals of 100.00 and cost totals of 80.00 give 20 × 100 / 80 =
			// 25.00 over cost, or 20.00 over sale.
			cr.close();
			// Calculo Barra Principal, se captura cabecera renta de la
			// configuracion
			dPorRen = 0;
			// Both totals 0 leave 0 %; a sale without cost counts as 100 %.
			if (pdImpCos!=0 || pdImpVen!=0) 
			{
				if (pdImpCos == 0)//Si no hay coste pero si venta es porque esta regalando el articulo
					dPorRen = 100;
				else {

					if(this.piCalculoRenta==0) {
						dPorRen = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpCos), 2);
					}
					else{
						dPorRen = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpVen), 2);
					}
				}
			}
			// For the document the tier table is looked up with the summed sale amount, and no
			// per-article check is made, so a document under its minimum is painted red.
			dMaxRenta = this.oGeneral.getRenta();
			if (this.gestorRENTA.HayTabla())
				dMaxRenta = this.CalMaxRenta(pdImpVen);
			// Segun sea el porcentaje se indica el color del fondo
			if (dPorRen > dMaxRenta){
				this.btDocActu.setBackgroundResource(R.drawable.degradado_verde);
				this.lyIni.setBackgroundResource(R.drawable.degradado_verde);
				this.lyBarra.setBackgroundResource(R.drawable.degradado_verde);
			}


			if (dPorRen < dMaxRenta) {
				this.btDocActu.setBackgroundResource(R.drawable.degradado_rojo);
				this.lyIni.setBackgroundResource(R.drawable.degradado_rojo);
				this.lyBarra.setBackgroundResource(R.drawable.degradado_rojo);
			}

			// Yellow only on exact float equality with the minimum.
			if (dPorRen == dMaxRenta){
				this.btDocActu.setBackgroundResource(R.drawable.degradado_amarillo);
				this.lyIni.setBackgroundResource(R.drawable.degradado_amarillo);
				this.lyBarra.setBackgroundResource(R.drawable.degradado_amarillo);
			}


			// Indica la rentabilidad en la Label
			this.tvTituPie.setText("Rentabilidad : " + MdShared.fFormataVer(dPorRen, 2));
			// Asigna el objeto list al adaptador

			LinPedListAdapter adaptador = new LinPedListAdapter(this, Lista_pedlin, dPorRen,true);
			// Asocia el objeto ListViewCompras con el ListView del Layout
			lvLinPed.setAdapter(adaptador);
			lvLinPed.setSelectionFromTop(this.piPosition, this.piOffset);
			this.OcultaTeclado();
		} 
		catch (Exception ex) 
		{
			// Any failure, such as a short fcArtVarios or a missing column, ends the pass here
			// with a toast; rows added before it are not shown because the adapter is only set at
			// the end.
			if (cr != null && !cr.isClosed()) cr.close();
			Toast.makeText(FrmRenta.this, "(CalculaRentaPed()) " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Answers whether any countable line of the document falls under its article's minimum: 0 when
	 * none does or on error, otherwise the code 1 or 2 read from character 34 of
	 * General.getVarios(); another value there also gives 0. dMaxRenta is the fallback minimum
	 * handed to RentaUnoUno.
	 */
	private int RentaPlus(float dMaxRenta){
		int iRes=0;
		boolean lErrUnoUno;
		int iNumOK;
		String cQuery;
		String cArt;
		int iPre;
		float dPreVen;
		float dPreCos;
		float dCan;
		float dDtolin;
		String cPrE;
		int iProm;
		String cCoE;
		String cOfe;
		int iSublin;
		String cCoECla;
		String cOfeCla;
		int iOfeTipo;
		String cPrCla;
		String cClaLP;
		String cClaAP;
		String cArtVar;
		String cProvision;
		String cQuery1;
		float dImpVen;
		float dImpCos;
		int iArtFab;
		boolean lEntra;
		
		lErrUnoUno=false;
		iNumOK=0;
		
		try {
			
			// *0-fcArticulo, 1-fiPress, 2-fdPrecio, 3-fdCan ,4-fdDto,5-fcPrE,6-fiProm, 7-fcCoE,8-fcOfe,9-fiSubLinea,10-fcCoECla,11-fcOfeCla,12-fiOfeTip,13-fcPrECla,14-fcClaveLP,15-fcClaveAP,16-fcArtVarios,17-fcProvision ,18-fiArtFab
			cQuery ="SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan,B.fdDto, B.fcPrE, B.fiProm, B.fcCoE,B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla,B.fiOfeTip, B.fcPrECla, B.fcClaveLP, B.fcClaveAP,A.fcArtVarios, B.fcProvision, A.fiArtFab " +
				"FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
				"WHERE B.fcPed = ? " +
				"AND B.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer) + "  " +
				"AND B.fcSer = ? " +
				"AND B.fiCen = " + String.format(Locale.getDefault(),"%d", piShCentro) + "  " +
				"AND B.fiTer = " + StringToInteger(pcShEmisor) + "  " +
				"AND B.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + " " +
				"ORDER BY B.fiLinea ";
			
			// Same document key as CalculaRenta, bound and inlined the same way, but only the
			// nineteen columns listed above and no image join.
			Cursor cr = db.rawQuery(cQuery, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
			//Si hay resultados
			if (cr.moveToFirst()) {
				do {
					cArt= cr.getString(0);
					iPre= cr.getInt(1);
					dPreVen= cr.getFloat(2);
					dPreCos=0;
					dCan= cr.getFloat(3);
					dDtolin= cr.getFloat(4);
					
					cPrE= cr.getString(5);
					iProm= cr.getInt(6);
					cCoE= cr.getString(7);
					cOfe= cr.getString(8);
					iSublin= cr.getInt(9);
					cCoECla= cr.getString(10);
					cOfeCla= cr.getString(11);
					iOfeTipo= cr.getInt(12);
					cPrCla= cr.getString(13);
					cClaLP= cr.getString(14);
					
					cClaAP= cr.getString(15);
					cArtVar= cr.getString(16);
					cProvision= cr.getString(17);
					iArtFab=cr.getInt(18);
					
					lEntra=true;
					// The CHC rules match CalculaRenta's: sign against the document kind, promoted
					// header lines, CoE keys, typed offer keys, keyed sub-lines, LP and AP keys
					// and manufacturer 999 all exclude the line.
					if(pcShLicencia.trim().equals("CHC")){
						if((oPedidosCab.getTipoDoc().trim().equals("D") && dCan>0) ||
								(oPedidosCab.getTipoDoc().trim().equals("V") && dCan<0)) {
							lEntra=false;
						}
						if(iSublin==0 && iProm>1) {
							lEntra=false;
						}
						if(iSublin==0 && cCoE.trim().equals("1")){
							if(!cCoECla.trim().equals("")){
								lEntra=false;
							}
						}
						if(iSublin==0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("") && iOfeTipo!=3 && iOfeTipo!=7) {
							lEntra=false;
						}
						if(iSublin>0 && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("") ) || !cClaLP.trim().equals("")) {
							lEntra=false;
						}
						if(!cClaAP.trim().equals("")) {
							lEntra=false;
						}
						if(iArtFab==999) {
							lEntra=false;
						}
						
					}
					else{
						lEntra=false;
						// For other licences the test equals CalculaRenta's, written as a negated
						// OR.
						if(!(cCoE.trim().equals("1") || cOfe.trim().equals("1") || cPrE.trim().equals("1") || iProm==2 || iProm==3 || iProm==4)){
							lEntra=true;
						}
					}
					
					
					// Comunes: el articulo debe admitir provision y tenerla informada
					if(cArtVar.substring(9,10).trim().equals("N")) {
						lEntra=false;
					}
					// Unlike CalculaRenta, a line counts here only when it has a provision, and
					// televenta lines are not tested.
					if(cProvision.trim().equals("")) {
						lEntra=false;
					}
					
					if(lEntra){						
						iNumOK=iNumOK+1;						
						cQuery1 ="SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE " +
								"ARTIDAT.fcDATCod = ? AND " +
								"ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(),"%03d", iPre);
						
						Cursor rdr1 = db.rawQuery(cQuery1, new String[] { cArt });
						
						//Si hay resultados
						if (rdr1.moveToFirst()) {
							do {
								// The cost column comes straight from character 33 of
								// General.getVarios(), the same setting CargaDatos stores in
								// piPrecioRenta.
								dPreCos=rdr1.getFloat(1);
								
								if (oGeneral.getVarios().substring(32,33).trim().equals("1"))
									dPreCos=rdr1.getFloat(2);
								if (oGeneral.getVarios().substring(32,33).trim().equals("2"))
									dPreCos=rdr1.getFloat(0);
							} while (rdr1.moveToNext());
						}
						
						rdr1.close();
						
						
						// Sale amount built as in CalculaRenta, with the footer percentage read
						// from the header's getDtoQto(), the value pdDtoPie also holds.
						dImpVen=MdShared.Redondea(dCan * dPreVen, StringToInteger(oGeneral.getVarios().substring(30,31)));
						if (dDtolin!=0)
							dImpVen=dImpVen-MdShared.Redondea((dImpVen * dDtolin / 100f), StringToInteger(oGeneral.getVarios().substring(30,31)));
						//** Aplica Dto. Quebranto
						if (oGeneral.getDtoMenVta().trim().equals("1"))
							dImpVen=dImpVen+MdShared.Redondea((oPedidosCab.getDtoQto() * dImpVen / 100f), StringToInteger(oGeneral.getVarios().substring(30,31)));
						
						
						
						dImpCos=dCan * dPreCos;
						
						
						// Once one line fails, the flag stays true and no further article checks
						// run, though the cursor is still read to the end.
						if (!lErrUnoUno) {
							lErrUnoUno=RentaUnoUno(cArt, iPre, dMaxRenta, dImpVen, dImpCos);
						}
						
						
						
					}					
					
					
				} while (cr.moveToNext());
			}
			cr.close();
			
			// The result code depends on character 34 of General.getVarios() only after a failing
			// line was found.
			if (lErrUnoUno){
				if (oGeneral.getVarios().substring(33,34).trim().equals("1")){
					iRes=1;
				}
				if (oGeneral.getVarios().substring(33,34).trim().equals("2")){
					iRes=2;
				}				
			}

			
			
			
		}
		catch (Exception e) {
			iRes=0;//Error conservador
		}
		
		return iRes;		
	}


	/**
	 * Returns true when a line's percentage is below its article's own minimum from
	 * gestorART.ArtRentabilidad, or below dMaxRenta when the article has none. The formula follows
	 * character 30 of getcVar2(), the same setting as piCalculoRenta, and negative margins count
	 * as 0. With cost 10.00, sale 11.00 and an article minimum of 15, the margin over cost is
	 * 10.00, so the answer is true. A threshold of 0 after the fallback gives false.
	 */
	private boolean RentaUnoUno(String cArt, int iPre, float dMaxRenta, float dImpVen, float dImpCos){
		boolean lRes;
		float dArtRenta=0f;
		float dPorRen=0f;
		
		lRes=false;
		dArtRenta=gestorART.ArtRentabilidad(cArt, iPre);
		
		if (dArtRenta==0f)
			dArtRenta=dMaxRenta;
		
		if (dArtRenta!=0f){
			//***Renta:
			//*0:(Vta-Cos)/Cos
			//*resto:(Vta-Cos)/Vta
			if(dImpCos == 0f && dImpVen == 0f){
				dPorRen = 0f;
			}
			else if(dImpCos == 0f){
				dPorRen = 100f;
			}
			else{
				if(oGeneral.getcVar2().substring(29,30).trim().equals("0")){
					if (dImpCos !=0)
						dPorRen = MdShared.Redondea((dImpVen - dImpCos) * 100 / dImpCos,2);
				}
				else{
					if (dImpVen !=0)
						dPorRen = MdShared.Redondea((dImpVen - dImpCos) * 100 / dImpVen,2);
				}
			}
			if(dPorRen<0) dPorRen=0;							
			if(dPorRen<dArtRenta) lRes=true;
		}							
		
		return lRes;
	}
	
	
	/**
	 * Picks the minimum percentage for an amount from up to ten tiers of oTabRenta: the first tier
	 * whose upper bound is at least the amount, or whose bound is 0, wins. With bounds 100, 500
	 * and 0 and values 10, 15 and 20, an amount of 250 gives 15 and 800 gives 20. A negative
	 * amount is looked up by its absolute value and the result negated, so −250 gives −15. If
	 * every bound is set and the amount exceeds all, the result is 0.
	 */
	private float CalMaxRenta(float dBase){
		float dImp=0f;
		boolean lInv;
		
		lInv=false;
		
		if (dBase<0) {
			lInv=true;
			dBase=0f-dBase;
		}
		
		if (dBase<=oTabRenta.getdHasta1() || oTabRenta.getdHasta1()==0) 
			dImp=oTabRenta.getdValor1();
		else if (dBase<=oTabRenta.getdHasta2() || oTabRenta.getdHasta2()==0) 
			dImp=oTabRenta.getdValor2();
		else if (dBase<=oTabRenta.getdHasta3() || oTabRenta.getdHasta3()==0) 
			dImp=oTabRenta.getdValor3();
		else if (dBase<=oTabRenta.getdHasta4() || oTabRenta.getdHasta4()==0) 
			dImp=oTabRenta.getdValor4();
		else if (dBase<=oTabRenta.getdHasta5() || oTabRenta.getdHasta5()==0) 
			dImp=oTabRenta.getdValor5();
		else if (dBase<=oTabRenta.getdHasta6() || oTabRenta.getdHasta6()==0) 
			dImp=oTabRenta.getdValor6();
		else if (dBase<=oTabRenta.getdHasta7() || oTabRenta.getdHasta7()==0) 
			dImp=oTabRenta.getdValor7();
		else if (dBase<=oTabRenta.getdHasta8() || oTabRenta.getdHasta8()==0) 
			dImp=oTabRenta.getdValor8();
		else if (dBase<=oTabRenta.getdHasta9() || oTabRenta.getdHasta9()==0) 
			dImp=oTabRenta.getdValor9();
		else if (dBase<=oTabRenta.getdHasta10() || oTabRenta.getdHasta10()==0) 
			dImp=oTabRenta.getdValor10();
		
		if (lInv) dImp=0f-dImp;
		
		return dImp;
	}	
	
	
	/**
	 * Only the exit button gets a listener. It calls finish() directly, so unlike Salida it
	 * deletes no sub-lines, and the ones CalcularPie regenerated stay in PedidosLin.
	 */
	private void Eventos(){
		btnSalir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});		
		
		
		
	}	
	
	
	/**
	 * Rebuilds the generated sub-lines and totals unless the document was opened with SWDocReco
	 * "1". Offers run when character 7 of General.getFun() is "1", the header has no provider and
	 * the customer is on file; promotions and PREX run when character 8 of getPlus() is "1" for
	 * customers on file. fxPxE reads the document total after fxCPrE's inserts, and fxOrdena with
	 * fxOrdenaT run last so the final VAT totals include every inserted line.
	 */
	private void CalcularPie(){

		if (!(pcDocReco.trim().equals("1"))){
			if (oGeneral.getFun().substring(6,7).equals("1") && pcProvNota.trim().equals("") && !plSWFR)
				fxCOfe();
			if (oGeneral.getPlus().substring(7,8).trim().equals("1") && !plSWFR){
				fxCPrE();
				fxPxE();
			}

			//** Ordenacion de las lineas
			fxOrdena();
			fxOrdenaT();
		}

	}
	
	
	
	/**
	 * Regenerates offer sub-lines. A first pass over the header offer lines of types 2, 3, 5, 7, 9
	 * and 11 deletes their old sub-lines and sums quantity and amount per offer key into
	 * TmpCalOfe; a second pass reads each group, looks up the offer, computes what it grants and
	 * inserts one sub-line under the group's last header line. Groups granting nothing, with no
	 * last line or already holding that sub-line are skipped, and any error ends in AvisoSale.
	 */
	private void fxCOfe(){

		Cursor rDs;
		String lcCla;
		String lcxTig;
		String lcxArt;
		String lcxCli;
		String cTmpClave;
		String lcObsArt;
		int liObsPrs;
		int liTip;
		int liApl;
		float ldVal;
		float ldAdi;
		float ldCalCanOfe;
		float tmpCanti = 0;
		float tmpImpo = 0;
		int tmpUltiL = 0;
		String cComm;
		int lizzPrs;
		int lizzTiV;
		int lizzSec;
		int lizzDiv;
		int lizzFam;
		int lizzSuf;
		int lizzGru;
		int lizzFab;
		int lizzMar;
		String lczzArt;
		String lczzDes;
		String lczzTip;
		String cVtaDes;
		String cVtaOfe;
		String cVtaOfeCla;
		int iVtaOfeTip;
		float dVtaOfeVal;
		float dVtaOfeAdi;
		int iVtaOfeApl;
		String lczzEnvAlmCod;
		int lizzEnvAlmPrs;
		float ldzzEnvAlmCan;
		String lczzEnvBasCod;
		int lizzEnvBasPrs;
		float ldzzEnvBasCan;
		String lczzEnvLogCod;
		int lizzEnvLogPrs;
		float ldzzEnvLogCan;
		String lczzEnvComCod;
		int lizzEnvComPrs;
		float ldzzEnvComCan;
		String lczzEnvCsmCod;
		int lizzEnvCsmPrs;
		float ldzzEnvCsmCan;
		String lczzEnvPesCod;
		int lizzEnvPesPrs;
		float ldzzEnvPesCan;
		float vtaCan = 0;
		float vtaPre = 0;
		float vtaCsm = 0;
		int liReg;
		int liSul;
		float ldzzPre;
		float ldzzMul;
		float ldzzUCom;
		float ldzzULog;
		float ldzzSumTam = 0;
		float ldzzUndCsm = 0;
		String lczzTrz = "0";
		String envAlmTav="0";
		float envAlmTar=0;
		String envBasTav="0";
		float envBasTar=0;
		String envLogTav="0";
		float envLogTar=0;
		String envComTav="0";
		float envComTar=0;
		String envCsmTav="0";
		float envCsmTar=0;
		String envPesTav="";
		float envPesTar=0;
		float undCom=0;
		float com=0;
		float undLog=0;
		float log=0;
		String cTipoIva="";		
		String cNeg;
		String cRecu = "";
		float ldCan=0;
		String cClaseART = "";
		String cClaveAG = "";
		float dPreEPorc=(float) 0.00;
		String cPreERefe="";
		int iMedida = 6;
		String cTienePress="0";
		float dImpPV=0;
		int iGrupoTR=0;
		int iTipoTR=0;
		float dImpTR=0;
		
		try{
			// The grouping table is emptied first, so groups carry no sums from an earlier run.
			db.execSQL("DELETE FROM TmpCalOfe");
			
			/********* SELECCION DE AGRUPACIONES DE OFERTAS ***********/
			String cDs = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu ";
					
			cDs += "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			cDs += " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer);
			cDs += " AND PedidosLin.fcSer = ?";
			cDs += " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro);
			cDs += " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",StringToInteger(pcShEmisor));
			cDs += " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".");
			
			cDs += " AND PedidosLin.fcOfe = '1' AND ";
			cDs += "PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND ";
			cDs += "(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 ";
			cDs += "OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) ";
			cDs += "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";

			// Here fiTer is formatted with two digits; only pedido and serie are bound.
			rDs = db.rawQuery(cDs, new String[] { pcShPedido, pcShSerie }); 	
		    if (rDs.moveToFirst()) {
		          //Recorremos el cursor hasta que no haya más registros
		          do {
		        	  	liReg = rDs.getInt(0);
		        	  	liSul = rDs.getInt(1);
		        	  	// Rows come sorted by line and sub-line, so old sub-lines are deleted
		        	  	// during this pass, before the second pass inserts new ones.
		        	  	if (liSul!=0){
		      				if (rDs.getInt(5) == 3 || rDs.getInt(5) == 7) {
		        	  			oPedidosCab.getDocDoc().trim().equals("Pedido");
		        	  		}
		        	  		// las sublineas generadas se borran para recalcularlas
		        	  		gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liReg, liSul);	
		        	  	}else{
		        	  		// las cantidades negativas se agrupan aparte
		        	  		cNeg = "0";
		        	  		// cNeg splits groups by sign: with character 6 of getcVar2() at "2"
		        	  		// every negative quantity goes to its own group, with "1" only
		        	  		// negative quantities not flagged "R" do; with other values all lines
		        	  		// of an offer share one group.
		        	  		if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && rDs.getFloat(2)<0){
		        	  			cNeg = "1";
		        	  		}
		        	  		// no hago que se agrupen los articulos que son residuos
		        	  		if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && rDs.getFloat(2)<0
		        	  				&& !rDs.getString(9).trim().equals("R")){
		        	  			cNeg = "1";
	        	  			}	

		        	  		// Groups are keyed by sign flag, pcDos and offer key; a missing group
		        	  		// is created with zero sums and read back so the update below can add
		        	  		// to it.
		        	  		oTmpCalOfe = gestorTMPOF.lee(cNeg, pcDos ,rDs.getString(4));
		        	  		
		        	  		if (oTmpCalOfe == null ){
		        	  			// se añade uno nuevo
		        	  			int iNum = gestorTMPOF.siguienteID();
		        	  			gestorTMPOF.GrabaTmp(iNum, pcDos, rDs.getString(4), rDs.getInt(5), 0, 0, 0, 0, cNeg, "" );
		        	  			oTmpCalOfe = gestorTMPOF.lee(cNeg, pcDos ,rDs.getString(4));
		        	  		}
		        	  		// Adds the line's quantity and its amount rounded to piDeciLin, and
		        	  		// records this line number and price as the group's last; once any
		        	  		// line of the group is "R" the group keeps "R". Lines of 4 and 3 units
		        	  		// at 2.00 leave the group at 7 units, 14.00 and the second line's
		        	  		// number.
		        	  		gestorTMPOF.ReGrabaTmp(pcDos, rDs.getString(4), rDs.getInt(5), (oTmpCalOfe.getCantidad()+rDs.getFloat(2)), (oTmpCalOfe.getImporte()+ MdShared.Redondea(rDs.getFloat(2)*rDs.getFloat(3), piDeciLin)),
	        	  				liReg, rDs.getFloat(3), cNeg, 	(rDs.getString(9).trim().equals("R") ? "R" : oTmpCalOfe.getcRecu()));

		        	  	}
	
		          } while(rDs.moveToNext());
		    }
		    rDs.close();
		    

			/*********** PROMOCIONES **************************/
			cDs = "SELECT * FROM TmpCalOfe";
			// Columns read from TmpCalOfe by position: 2 key, 4 quantity, 5 amount, 6 last line, 7
			// price, 9 R flag.
			rDs = db.rawQuery(cDs, null); 	
		    if (rDs.moveToFirst()) {
		          //Recorremos el cursor hasta que no haya más registros
		          do {
		        	  // Working values are reset for every group before the offer is read.
		        	  ldCalCanOfe = 0;
		        	  vtaCsm = 0;
		        	  com = 0;
		        	  log = 0;
		        	  envAlmTar = 0;
		        	  envAlmTav = "0";
		        	  envBasTar = 0;
		        	  envBasTav = "0";
		        	  envLogTar = 0;
		        	  envLogTav = "0";
		        	  envComTar = 0;
		        	  envComTav = "0";
		        	  envCsmTar = 0;
		        	  envCsmTav = "0";
		        	  envPesTar = 0;
		        	  envPesTav = "";
		        	  // Offer key layout: 0-15 article, 15-41 classification numbers, 41-51
		        	  // customer, 51-76 more numbers, 76-79 tipologia, 79-85 two more numbers,
		        	  // 85-91 offer number. A blank article becomes 15 spaces, one starting with a
		        	  // non-blank character is trimmed, and one with a leading space is kept as it
		        	  // is.
		        	  lcCla=rDs.getString(2);
		        	  lcxArt = lcCla.substring(0, 15);
		        	  if (lcxArt.trim().equals("")){
		        		  lcxArt = "               ";
		        	  }else if (!lcxArt.substring(0,1).trim().equals("")){
		        		  lcxArt = lcxArt.trim();
		        	  }
		        	  
		        	  lcxCli = lcCla.substring(41, 51);
		        	  if (lcxCli.trim().equals("")){
		        		  lcxCli = "          ";
		        	  }else if (!lcxCli.substring(0,1).trim().equals("")){
		        		  lcxCli = lcxCli.trim();
		        	  }
		        	  
		        	  lcxTig = lcCla.substring(76, 79);
		        	  if (lcxTig.trim().equals("")){
		        		  lcxTig = "   ";
		        	  }else if (!lcxTig.substring(0,1).trim().equals("")){
		        		  lcxTig = lcxTig.trim();
		        	  }
		        		liTip = 0;
		        		ldVal = 0;
		        		ldAdi = 0;
		        		liApl = 0;
		        		lcObsArt = "";
		        		liObsPrs = 0;
		        	  	// LEO LA OFERTA
		        	  	oOferta = gestorOFERTA.LeeOferta( StringToInteger(lcCla.substring(85, 91)), lcxArt, StringToInteger(lcCla.substring(15, 19)),
		        	  					StringToInteger(lcCla.substring(19, 22)), StringToInteger(lcCla.substring(22, 26)),                                         
		        	  					StringToInteger(lcCla.substring(26, 29)), StringToInteger(lcCla.substring(29, 32)),                                         
		        	  					StringToInteger(lcCla.substring(32, 35)), StringToInteger(lcCla.substring(35, 38)),                                         
		        	  					StringToInteger(lcCla.substring(38, 41)), lcxCli, StringToInteger(lcCla.substring(51, 55)),                                         
		        	  					StringToInteger(lcCla.substring(55, 58)), StringToInteger(lcCla.substring(58, 61)),                                         
		        	  					StringToInteger(lcCla.substring(61, 64)), StringToInteger(lcCla.substring(64, 67)),                                         
		        	  					StringToInteger(lcCla.substring(67, 70)), StringToInteger(lcCla.substring(70, 73)),                                         
		        	  					StringToInteger(lcCla.substring(73, 76)), lcxTig, StringToInteger(lcCla.substring(79, 82)),                                         
		        	  					StringToInteger(lcCla.substring(82, 85)));
						// Only the fields each type uses are taken: quantity and extra for 2, 3
						// and 5, plus the gift article for 3, the tariff table number for 9 and
						// the first discount for 11. When no offer is found liTip stays 0 and the
						// group grants nothing.
						if(oOferta!=null){
							liTip = oOferta.getTipo();
							switch (liTip) {
								case 2:{
									ldVal = oOferta.getCan();
									ldAdi = oOferta.getAdi();
									break;
								}
								case 3:{
									ldVal = oOferta.getCan();
									ldAdi = oOferta.getAdi();
									lcObsArt = oOferta.getObs();
									liObsPrs = oOferta.getObsPres();									
									break;
								}
								case 5:{
									ldVal = oOferta.getCan();
									ldAdi = oOferta.getAdi();
									break;
								}
								case 9:{
									ldAdi = oOferta.getTari();
									break;
								}
								case 11:{
									ldVal = oOferta.getDto1();
									break;
								}
							}
							liApl = oOferta.getApli();
						}
						
						
		        	  	// The group's key, quantity, amount rounded to piDeciLin and last line
		        	  	// number, used by every type below.
		        	  	cTmpClave = rDs.getString(2);
		        	  	tmpCanti = rDs.getFloat(4);
						tmpImpo = MdShared.Redondea(rDs.getFloat(5), piDeciLin);
						tmpUltiL = rDs.getInt(6);
						
						switch (liTip) {
							case 2:{
								// Pay-for offer: each full block of Can units gives Can − Adi
								// units back. With 3 for 2 and 7 units, two full blocks give 2
								// units, inserted below as a negative quantity at the line price.
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								if (ldVal!=0){
									ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / ldVal) * (ldVal - ldAdi), oGeneral.getDeciCan());									
								}											
								break;
							}
							case 3:{
								// Gift: each full block of Can units gives Adi units of the gift
								// article, only when the offer names one. With 10 + 1 and 25
								// units, 2 units are given.
								if (!lcObsArt.trim().equals("")) {
									ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / ldVal) * ldAdi, oGeneral.getDeciCan());									
								}
								break;
							}
							case 5:{
								// Blocks at a fixed amount: full blocks times the group price
								// times Can, less blocks times Adi, is the discount. With 7 units
								// at 2.00 and 3 units for 5.00: 2 × 2.00 × 3 = 12.00, less 10.00,
								// gives 2.00.
								if (ldVal!=0){
									ldCalCanOfe = (int) (tmpCanti / ldVal) * rDs.getFloat(7) * ldVal;
		        	  				if (ldCalCanOfe!=0){
										ldCalCanOfe = MdShared.Redondea(ldCalCanOfe - (int) (tmpCanti / ldVal) * ldAdi, oGeneral.getDeciPre());										
		        	  				}
		        				}
								break;
							}
							case 7:{
		 				          	// Quantity tiers: pLeeCanProOfe07 leaves the tier reached in
		 				          	// pdCan07 and pdAdi07, and each full block of pdCan07 units
		 				          	// gives pdAdi07 units.
		 				          	ldCan = tmpCanti;
									pdCan07 = 0;
									pdAdi07 = 0;
									pLeeCanProOfe07("O",lcCla,ldCan);
									if (pdCan07 != 0 && pdAdi07 != 0) {
										ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / pdCan07) * pdAdi07, oGeneral.getDeciCan());																				
									}
									break;
								}
							case 9:{
		 				          	// Tariff table: ldAdi holds the table number, and
		 				          	// pLeeCanPreOfe10 leaves the mode in piApl10 and the tier
		 				          	// value in pdPre10. Mode 1 is a percentage of the amount, mode
		 				          	// 2 an amount per unit, mode 3 a new unit price whose gap to
		 				          	// the current amount is the discount: 10 units worth 30.00 at
		 				          	// a new price of 2.50 give 5.00.
		 				          	ldCan = tmpCanti;
				                    piApl10 = 0;
				                    pdPre10 = 0;
				                    pLeeCanPreOfe10(ldAdi,ldCan);
				                    if (pdPre10 != 0) {
				                    	if (piApl10 == 1){
				                    		// PROMOCION PERSONALIZADA: porcentaje sobre el importe
											ldCalCanOfe = MdShared.Redondea(pdPre10 * tmpImpo / 100, oGeneral.getDeciPre());											
	                    				}
				                    	if (piApl10 == 2){
				                    		// PROMOCION PERSONALIZADA: importe por unidad
											ldCalCanOfe = MdShared.Redondea(pdPre10 * tmpCanti, oGeneral.getDeciPre());
				                    	}
				                    	if (piApl10 == 3){
				                    		// REBAJA PVP
											ldCalCanOfe = MdShared.Redondea(tmpImpo - (pdPre10 * tmpCanti), oGeneral.getDeciPre());
				                    	}
	                    			}
                    				
								break;
							}
							case 11:{
		        	  			// Second unit: each pair of units counts one unit at the group
		        	  			// price. Mode 1 takes Dto1 percent of that, mode 2 that amount
		        	  			// less the fixed value per pair, mode 3 the fixed value per pair.
		        	  			// With 5 units at 4.00 and 50 %: two pairs, 8.00, discount 4.00.
		        	  			ldCalCanOfe = ((int) (tmpCanti / 2 )  * rDs.getFloat(7));
								if (ldCalCanOfe!=0){
		        	  	   	         if (liApl == 1){
		        	  					// Pongo el nuevo precio en función del descuento
										ldCalCanOfe = MdShared.Redondea(ldCalCanOfe * ldVal / 100, oGeneral.getDeciPre());											
		        	  	   	         }
		        	  	   	         if (liApl == 2){
										ldCalCanOfe = MdShared.Redondea(ldCalCanOfe - (int) (tmpCanti / 2) * ldVal, oGeneral.getDeciPre());				        	  					
		        	  	   	         }
		        	  	   	         if (liApl == 3){
										ldCalCanOfe = MdShared.Redondea((int) (tmpCanti / 2) * ldVal, oGeneral.getDeciPre());														        	  					
		        	  	   	         }
		        				}
							break;
							}
						}

						// Nothing granted, no last line recorded, or the 999999 marker skips the
						// group.
						if (ldCalCanOfe==0){
							continue;
						}	
						if (tmpUltiL == 0){
							continue;
						}else {
							if (tmpUltiL== 999999){
								continue;
							}
						}	
						
						// The group's last header line supplies article, tax and packaging data
						// for the new sub-line; when it is missing the group is skipped.
						oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
					    		StringToInteger(pcShEmisor), pdShNumero, tmpUltiL, 0);
						
						if (oPedidosLin == null) continue;
						lczzArt = oPedidosLin.getArticulo();
						lizzPrs = oPedidosLin.getPress();
						lczzDes = oPedidosLin.getDesc();
						lczzTip = oPedidosLin.getTipArt();
						ldzzPre = oPedidosLin.getPrecio();
						lizzTiV = oPedidosLin.getTIVA();
						cTipoIva = oPedidosLin.getcTipoIVa();
						lizzSec = oPedidosLin.getSecc();
						lizzDiv = oPedidosLin.getDiv();
						lizzFam = oPedidosLin.getFam();
						lizzSuf = oPedidosLin.getSf();
						lizzGru = oPedidosLin.getGru();
						lizzFab = oPedidosLin.getFab();
						lizzMar = oPedidosLin.getMar();
						ldzzMul = oPedidosLin.getMulti();
						ldzzUCom = oPedidosLin.getUCom();
						ldzzULog = oPedidosLin.getULog();
						cRecu = oPedidosLin.getRecu();
						
						
						// A group with any "R" line marks the new sub-line "R" as well.
						if (rDs.getString(9).trim().equals("R")){
							// estoy leyendo del temporal de ofertas.
							cRecu = "R";
						}  
						lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
						lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
						ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();
						lczzEnvBasCod = oPedidosLin.getEnvBasCod();
						lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
						ldzzEnvBasCan = oPedidosLin.getEnvBasCan();
						lczzEnvLogCod = oPedidosLin.getEnvLogCod();
						lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
						ldzzEnvLogCan = oPedidosLin.getEnvLogCan();
						lczzEnvComCod = oPedidosLin.getEnvComCod();

						lizzEnvComPrs = oPedidosLin.getEnvComPrs();
						ldzzEnvComCan = oPedidosLin.getEnvComCan();
						lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
						lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
						ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();
						lczzEnvPesCod = oPedidosLin.getEnvPesCod();
						lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
						ldzzEnvPesCan = oPedidosLin.getEnvPesCan();

						
						// oArticulo is set to the line's article here; BuscaTarifa and the INSERT
						// read this field, and the gift types replace it with the gift article.
						oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(),"%03d",lizzPrs), true);

						if (oArticulo != null){
							ldzzSumTam = oArticulo.getSumTam();
							ldzzUndCsm = oArticulo.getUndCsm();
							lczzTrz = oArticulo.getTrz();
							undCom = oArticulo.getUndCom();
							undLog = oArticulo.getUndLog();
						}
						
						// la nueva sublinea va detras de las existentes
						liSul = gestorPEDLIN.NumSubLineas(tmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

						// The description defaults to the header line's; each type builds its own
						// label when the offer has no description.
						cVtaDes = lczzDes;
						switch (liTip) {
							case 2:{
						        if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
				            	    cVtaDes = "(-ATIPICO: "+
				            	    			MdShared.fFormataVer(ldVal,oGeneral.getDeciCan()).trim() + " x " +
				            	    			MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + ")-";
					            } else {
					            	cVtaDes = oOferta.getDesc();
					            }	
								
					            // Type 2 sub-line: a negative quantity at the header line's price
					            // cancels the free units.
					            vtaCan = 0 - ldCalCanOfe;
					            vtaPre = ldzzPre;
								
								lczzTrz = "0";
								break;
							}
							case 9:{
								//PRECIO PROMOCIONAL
								if (piApl10 == 1){
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")){
										cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
									} else {
										cVtaDes = oOferta.getDesc();
									}
								}
								if (piApl10 == 2){
									if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")){
										cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
									} else {
										cVtaDes = oOferta.getDesc();
									}
								}
				                if (piApl10 == 3){
				                	if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")){
				                		cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + "PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
				                	} else {
				                		cVtaDes = oOferta.getDesc();
				                	}
				                }
								
						        // Amount offers become one unit: a positive discount is a quantity
						        // of −1 at that price, a negative one is +1 at the opposite price,
						        // so the stored price is positive.
						        if (ldCalCanOfe > 0) {
					                vtaCan = -1;
					                vtaPre = ldCalCanOfe;
					            } else {
					            	vtaCan = 1;
					                vtaPre = 0 - ldCalCanOfe;
					            }
								
								lczzTrz = "0";
								break;
							}
							case 5:{
					            if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
				            	    cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a " +
				            	    			MdShared.fFormataVer(ldAdi, oGeneral.getDeciPre()).trim();
					            } else {
					            	cVtaDes = oOferta.getDesc();
					            }	
					            
						        if (ldCalCanOfe > 0) {
					                vtaCan = -1;
					                vtaPre = ldCalCanOfe;
					            } else {
					            	vtaCan = 1;
					                vtaPre = 0 - ldCalCanOfe;
					            }
								lczzTrz = "0";
								break;
							}							
							case 11:{
					            if (liApl == 1) {
					                if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
				                		cVtaDes = "(-ATIPICO: 2a.Und."+
				                				MdShared.fFormataVer(ldVal, 2).trim() + " % DTO)-";
					                } else {
					                	cVtaDes = oOferta.getDesc();
					                }	                
					            }
					            if (liApl == 2) {
					                if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
				                		cVtaDes = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + "-)";
					                } else {
					                	cVtaDes = oOferta.getDesc();
					                }	                
					            }
					            if (liApl == 3) {
					                if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
					                	cVtaDes = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
					                } else {
					                	cVtaDes = oOferta.getDesc();
					                }
					            }								
								
						        if (ldCalCanOfe > 0) {
					                vtaCan = -1;
					                vtaPre = ldCalCanOfe;
					            } else {
					            	vtaCan = 1;
					                vtaPre = 0 - ldCalCanOfe;
					            }
								
								lczzTrz = "0";
								break;
							}
							case 3:
							case 7:{
								//// **** ofertas con articulo *************
	      						// QUIERE DECIR QUE HAY QUE CAMBIAR LA REFERENCIA
	      						if (liTip == 7){
	      							// Type 7 gifts default to the header line's own article and
	      							// presentation; for both gift types TmpNewArt may name another
	      							// article.
	      							lcObsArt = lczzArt;
	      							liObsPrs = lizzPrs;
	      						}
	      						// BUSCO LA REFERENCIA DEL ARTICULO Y PRESENTACION
	      						oTmpNewArt = gestorTmpNew.lee(liTip, "O", lcCla);
	      						if (oTmpNewArt != null){
	    							lcObsArt = oTmpNewArt.getcArt();
	    							liObsPrs = oTmpNewArt.getiPres();
	      						}
	      						// LEO EL NUEVO ARTICULO
		      					oArticulo = gestorART.leeArt(lcObsArt,
		    							                     String.format(Locale.getDefault(),"%03d",liObsPrs), true);
		      					// If the gift article is not found, the header line's data stay in
		      					// place; description, quantity and units are set only inside this
		      					// block.
		      					if (oArticulo != null) {
			      					// SI TIENE NUEVO ARTICULO . SI NO TIENE SE QUEDA EL ACTUAL
			      					// DATOS DEL NUEVO ARTICULO DE LA PROMOCION
			    					lczzArt = lcObsArt;
			    					lizzPrs = liObsPrs;
			    					lczzDes = oArticulo.getDes();
			    					lczzTip = oArticulo.getTipArt();
			    					lizzTiV = oArticulo.getTiva();
									
			    					// SI ESTA EN BLANCO EL CODIGO DEL IVA, INTENTA DETERMINARLO A PARTIR
									// DEL CAMPO TIVA NUMERICO.
									cTipoIva = oArticulo.getcTipoIva();
									// With no VAT code string, one is built as the two-digit type
									// followed by 100000 and padded to 40, meaning that type for
									// the whole amount, the layout fxOrdenaDiva splits.
									if (cTipoIva.trim().equals("")) {
										cTipoIva = String.format(Locale.getDefault(),"%02d",lizzTiV) + "100000";
										cTipoIva = MdShared.RPAD(cTipoIva.trim(), 40);
									}
									lizzSec = oArticulo.getSecc();
									lizzDiv = oArticulo.getDiv();
									lizzFam = oArticulo.getfam();
									lizzSuf = oArticulo.getSubf();
									lizzGru = oArticulo.getGru();
									lizzFab = oArticulo.getFab();
									lizzMar = oArticulo.getMar();
									ldzzMul = oArticulo.getMult();
									ldzzSumTam = oArticulo.getSumTam();
									ldzzUndCsm = oArticulo.getUndCsm();
									lczzTrz = oArticulo.getTrz();
															
									lczzEnvAlmCod = oArticulo.getEAlm();
									lizzEnvAlmPrs = oArticulo.getPreEAlm();
									ldzzEnvAlmCan = oArticulo.getCanEAlm();
									
									lczzEnvBasCod = oArticulo.getEBas();
									lizzEnvBasPrs = oArticulo.getPreEBas();
									ldzzEnvBasCan = oArticulo.getCanEBas();
									
									lczzEnvLogCod = oArticulo.getELog();
									lizzEnvLogPrs = oArticulo.getPreELog();
									ldzzEnvLogCan = oArticulo.getCanELog();
									
									lczzEnvComCod = oArticulo.getECom();
									lizzEnvComPrs = oArticulo.getPreECom();
									ldzzEnvComCan = oArticulo.getCanECom();
									
									lczzEnvCsmCod = oArticulo.getECsm();
									lizzEnvCsmPrs = oArticulo.getPreECsm();
									ldzzEnvCsmCan = oArticulo.getCanECSm();
									
									lczzEnvPesCod = oArticulo.getEPes();
									lizzEnvPesPrs = oArticulo.getPreEPes();
									ldzzEnvPesCan = oArticulo.getCanEPes();
									undCom = oArticulo.getUndCom(); 
									undLog = oArticulo.getUndLog();
									
									if (liTip == 3) {
				                		cVtaDes = "(A-OBSQ)"+
			                				lczzDes.trim();
			    					} else {
			                			cVtaDes = "(A-PROM)"+
		                					lczzDes.trim();
			    					}
									// Prefix plus description, padded to 50 and cut to exactly 50
									// characters.
									if(cVtaDes.length() <= 50){
										cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50 );
									}
									cVtaDes = cVtaDes.substring(0,50);				
			    							
									// Gift lines are free: the granted quantity at price 0.
									vtaCsm = ldCalCanOfe;
									vtaCan = ldCalCanOfe;
									vtaPre = 0;

									// CONSUMO DEL ARTICULO
									if (lczzTip.trim().equals("2")) {
				        				vtaCsm = ldCalCanOfe;
				        			} else if (ldzzMul != 1) {
			            				// Hay que dividir por el multiplicador las unidades
			            	            vtaCsm = MdShared.Redondea(vtaCan /ldzzMul, oGeneral.getDeciCan());
		                    		}

									// REGENERAMOS CONSUMOS DEPENDIENDO DE LAS UNIDADES
				                    // POR COMPRA Y LOGISTICA
				                    if (ldzzUCom > 1) {
				                    	// POR UNIDADES DE COMPRA
				                    	if (vtaCsm/ldzzUCom == MdShared.Redondea(vtaCsm/ldzzUCom,0)){
											// Units split only when they divide exactly. With 24
											// consumption units, 6 per purchase unit and 3 per
											// logistic unit: 4 purchase units, and because the
											// purchase size 6 divides by 3, log becomes 6 / 3 = 2.
											undCom = ldzzUCom;
				                        	// Paso a unidades de compra
				                        	com = vtaCsm/ldzzUCom;
				                        	// SI LAS UNIDADES DE COMPRA TAMBIEN SON UNA UNIDAD LOGISTICA
					                		if (ldzzULog>1 && undCom/ldzzULog == MdShared.Redondea(undCom/ldzzULog,0)){
						                		undLog = ldzzULog;
						                		// Paso a unidades Logisticas
						                		log = undCom/ldzzULog;
					                		}
					                	}
				                    } else if (ldzzULog>1 && vtaCsm/ldzzULog == MdShared.Redondea(vtaCsm/ldzzULog,0)){
		                				// Por unidades LOGISTICAS
										undCom = ldzzUCom;
										// Without purchase units above 1, a quantity that divides
										// by the logistic size goes straight to logistic units: 24
										// with 12 per unit gives 2.
										undLog = ldzzULog;
										com = vtaCsm;
		                				log = vtaCsm/ldzzULog;
				                    }
		      					}
								break;
							}
						}

						// TARAS DE LOS ENVASES DEL ARTICULO DE LA OFERTA
						if (liTip == 3 || liTip == 7) {
							// Packaging tares are read only for gift lines, outside documents
							// whose DocDoc is "Pedido", and only when General.getEnvases() is not
							// "0"; codes blank or "-1" are skipped.
							if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
								if (!oGeneral.getEnvases().trim().equals("0")) {
									if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(),"%03d",lizzEnvAlmPrs))) {
											envAlmTar = oArtEnv.getTara();
											envAlmTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(),"%03d",lizzEnvBasPrs))) {
											envBasTar = oArtEnv.getTara();
											envBasTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(),"%03d",lizzEnvLogPrs))) {
											envLogTar = oArtEnv.getTara();
											envLogTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(),"%03d",lizzEnvComPrs))) {
											envComTar = oArtEnv.getTara();
											envComTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(),"%03d",lizzEnvCsmPrs))) {
											envCsmTar = oArtEnv.getTara();
											envCsmTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(),"%03d",lizzEnvPesPrs))) {
											envPesTar = oArtEnv.getTara();
											envPesTav = oArtEnv.getVArTara();
										}
									}
								}
							}
						}

						// las cantidades de envase nunca quedan a cero
						if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
						if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
						if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
						if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
						if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
						if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

						// Offer fields of the new sub-line: flag "1", the group key, type, values
						// and mode.
						cVtaOfe = "1";
						cVtaOfeCla = cTmpClave;
						iVtaOfeTip = liTip;
						dVtaOfeVal = ldVal;
						dVtaOfeAdi = ldAdi;
						iVtaOfeApl = liApl;

	                    // A sub-line already at that number is left untouched and the group
	                    // skipped.
	                    if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
	                    							pdShNumero, tmpUltiL, liSul )) {
						   continue;
						}

	                	// COMPONGO LA CADENA.......
	                	cTienePress = "0";
	                	if (MdShared.isNumerico(oArticulo.getMed(), 0)){
	                		StringToInteger(oArticulo.getMed());
	                	}
	                	// cTienePress is "1" when the article code, left-padded to 10, has
	                	// presentations.
	                	if (TienePrese(lczzArt)) cTienePress = "1";
	                	// With "0" as 10th character of the agent's CAM no PV amount is stored.
	                	if (oAgente.getCAM().substring(9,10).trim().equals("0")){
                			dImpPV = 0;
                		}else {
                			dImpPV = oArticulo.getPV();
                		}
	                	// Residue data are left out when the 9th character of CAM is not "0" and
	                	// the header has TipoTR or TR at "0"; otherwise the article's residue
	                	// group supplies type and amount, or zeros when the group is not found.
	                	if (!oAgente.getCAM().substring(8,9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))){
	                		// NO Se muestra Tipos Residuos
	                		iGrupoTR = 0;
	                		iTipoTR = 0;
	                		dImpTR = 0;
	                	} else {
	                		// SI se muestra el tipo de residuos
	                		iGrupoTR = oArticulo.getTR();
                			oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
	                		if (oResiduos != null){
	                			iTipoTR = StringToInteger(oResiduos.getTipo());	
	                			dImpTR = oResiduos.getImporte();
	                		} else {
	                			iTipoTR = 0;
	                			dImpTR = 0;
	                		}
	                	}
	                	// fiMedi takes the article's numeric measure, 6 when it is not numeric.
	                	if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)){
	                		iMedida = Integer.parseInt(oArticulo.getMed().trim());
	                	}else {
	                		iMedida = 6;
	                	}
	                	// fxTamC writes pdTamU and pdTamC, which the INSERT reads.
	                	pdTamC = 0;
	                	pdTamU = 0;
	                	fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);
	                	
	                	cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
	                	cClaveAG = "";
	                	// Row id from gestorPEDLIN.siguienteID(); numbers are written inline and
	                	// text values bound.
	                	int iNum = gestorPEDLIN.siguienteID();
	                	cComm = "INSERT INTO PedidosLin(" +
								"fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , " +
								"fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
								"fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , " +
								"fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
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
								"fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
								"fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
								"fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
								"fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva) " +
    							  "VALUES " +
    							  "(";
	                	// fiTer takes pcShEmisor as given, without the StringToInteger conversion
	                	// used in the queries.
	                	cComm = cComm + String.format(Locale.getDefault(),"%d",iNum) + ",?" + ",";
	                	cComm = cComm + String.format(Locale.getDefault(),"%04d",piShEjer) + ",?" + ",";
	                	cComm = cComm + String.format(Locale.getDefault(),"%d",piShCentro) + "," + pcShEmisor;
	                	cComm = cComm + "," + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",", ".");
	                	cComm = cComm + "," + String.format(Locale.getDefault(),"%03d",tmpUltiL);
	                	cComm = cComm + "," + String.format(Locale.getDefault(),"%d",liSul);
	                	cComm = cComm + "," + "?" + "," + String.format(Locale.getDefault(),"%03d",lizzPrs) + "," + "?" + ",";
	                	cComm = cComm + "?" + "," + "?" + "," + String.format(Locale.getDefault(),"%d",lizzTiV) + ",";
	                	cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzSec) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzDiv) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzFam) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzSuf) + ",";
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzGru) + ",";		
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzFab) + ",";		
	                	cComm = cComm + "" + String.format(Locale.getDefault(),"%d",lizzMar) + ",";				                	
                		// Values must follow the column list exactly: measure, multiplier,
                		// purchase and logistic units, base units and storage units.
                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",iMedida) + "," + MdShared.FloatToString(ldzzMul,2) + 
                				"," + MdShared.FloatToString(undCom,0) +	"," + MdShared.FloatToString(undLog,0) +
                				"," + MdShared.FloatToString(oArticulo.getLogBase(),0) + "," + MdShared.FloatToString(oArticulo.getAlmBase(),0) +	
                				"," + MdShared.FloatToString(oArticulo.getUndAlm(),2) + "," + String.format(Locale.getDefault(),"%d",0) + ",";
                		cComm = cComm + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(log,2) + "," + MdShared.FloatToString(com,2)+ ",";
        				cComm = cComm + MdShared.FloatToString(vtaCsm,2) + "," + MdShared.FloatToString(vtaCan,piDeciCan) + ",";
                				
                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvAlmPrs) + "," + MdShared.FloatToString(envAlmTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvAlmCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvBasPrs) + "," + MdShared.FloatToString(envBasTar,2) + 
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvBasCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvLogPrs) + "," + MdShared.FloatToString(envLogTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvLogCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvComPrs) + "," + MdShared.FloatToString(envComTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvComCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvCsmPrs) + "," + MdShared.FloatToString(envCsmTar,2) +
                				"," + "?" + "," + MdShared.FloatToString(ldzzEnvCsmCan,piDeciCan) + ",";

                		cComm = cComm + "?" + "," + String.format(Locale.getDefault(),"%d",lizzEnvPesPrs) + "," + MdShared.FloatToString(envPesTar,2) +
		                			"," + "?" + "," + MdShared.FloatToString(ldzzEnvPesCan,piDeciCan) + ",";

	  	                // Price uses piDeciPre and quantities piDeciCan; the discount type is '%'
	  	                // with a value of 0.
	  	                cComm = cComm + MdShared.FloatToString(0,piDeciCan) + "," + MdShared.FloatToString(vtaPre,piDeciPre) + ",'%'," + MdShared.FloatToString(0,piDeciDto) + "," +
                				"?" + "," + MdShared.FloatToString(dImpPV,6) + "," + String.format(Locale.getDefault(),"%d",iGrupoTR) + "," + String.format(Locale.getDefault(),"%d",iTipoTR) +
                				"," + MdShared.FloatToString(dImpTR,6) + ",'0','0','0',";
            			cComm = cComm + MdShared.FloatToString(0,2) + "," + MdShared.FloatToString(oArticulo.getAlmPes(),3) + "," + MdShared.FloatToString(oArticulo.getLogPes(),3) +
            				"," +  MdShared.FloatToString(oArticulo.getComPes(),3) + "," +  MdShared.FloatToString(oArticulo.getSumPes(),3) + "," + MdShared.FloatToString(oArticulo.getAlmVol(),3) +
            				"," + MdShared.FloatToString(oArticulo.getLogVol(),3) + "," + MdShared.FloatToString(oArticulo.getComVol(),3) + "," + MdShared.FloatToString(oArticulo.getSumVol(),3) + ",";

            			cComm = cComm + String.format(Locale.getDefault(),"%d",0) + ",'0','0','" + "" + "', 0, 0, 0, 0, '', 0, 0, '',";
							    									
        				cComm = cComm + "?" + "," + "?" + "," + String.format(Locale.getDefault(),"%d",iVtaOfeTip) + ",";
        				cComm = cComm + "" + MdShared.FloatToString(dVtaOfeVal,piDeciPre) + "," + MdShared.FloatToString(dVtaOfeAdi,piDeciPre) + ",";
        				cComm = cComm + "" + String.format(Locale.getDefault(),"%d",iVtaOfeApl) + "," + "" + 0 + "," + "'" + ""; 
        				cComm = cComm + "'," + 0 + ",'','','',"  + 0 + "," + 0 + "," + 0 + ",";
        				// fdPrTarifa and fdPrAju both take BuscaTarifa(), the header tariff price
        				// of oArticulo.
        				cComm = cComm + "?," + "?," + "''," + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," + "''," + "''," +
        				MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," + MdShared.FloatToString(oArticulo.getTol(), 4) + "," + MdShared.FloatToString(pdTamU, 6) + "," + MdShared.FloatToString(pdTamC, 6) + ",";
        				cComm = cComm + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";   //fdImpu1 .. fdImpu6, fcDesc1
						// fcPelTipoIva, fcClasesArt, fcClaveAP, fdPrEExterna, fcPrERefeEsta, fiReserva
        				cComm = cComm + "?,?, ";
        				cComm = cComm + "?, ";
        				cComm = cComm + dPreEPorc + ", ?,0" + " )";
	                	
	                    // GRABO EN LA BASE DE DATOS
	                    db.execSQL(cComm, new Object[] { pcShPedido, pcShSerie, lczzArt, cTienePress,
	                    		oArticulo.getDOS(), cVtaDes, lczzTip, oArticulo.getGEsUnd(),
	                    		lczzEnvAlmCod, envAlmTav, lczzEnvBasCod, envBasTav,
	                    		lczzEnvLogCod, envLogTav, lczzEnvComCod, envComTav,
	                    		lczzEnvCsmCod, envCsmTav, lczzEnvPesCod, envPesTav,
	                    		oArticulo.getDtopp(), cVtaOfe, cVtaOfeCla, lczzTrz, cRecu,
	                    		cTipoIva, cClaseART, cClaveAG, cPreERefe });
		        	}while(rDs.moveToNext());
		        }
		    rDs.close();
	    }catch(Exception ex){
	    	// The error closes the screen through AvisoSale; later steps then meet a closed db.
	    	AvisoSale("ERROR (fxCOfe)",ex.getMessage(),"");
	    }
	}	

    /*
     * Holds the results of the offer lookups in fields. Callers read piApl10 and pdPre10 after
     * pLeeCanPreOfe10, and pdCan07 and pdAdi07 after pLeeCanProOfe07.
     */
    // ****************************************
    // FUNCTIONS
    // ****************************************

    // Reads the offer table for the given offer number and picks the price of the
    // first quantity tier whose limit is above the quantity (or is unset).
    private void pLeeCanPreOfe10(float pdPre07, float pdCan0)
    {
        // pdPre07 carries the table number, cut to an int; pdCan0 is the quantity, taken as
        // absolute. A quantity of 0 leaves piApl10 and pdPre10 as the caller set them.
        int   nApl10 = 0;
        float nPre10 = 0.0F;

        if (pdCan0 < 0.0F)
            pdCan0 = 0.0F - pdCan0;

        if (pdCan0 != 0.0F)
        {
            String pcCommand = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int)pdPre07);
            Cursor recSet = db.rawQuery(pcCommand, null);
            if (recSet.moveToFirst())
            {
                do {
                    // Limits sit in columns 2 to 11 and values in 12 to 21; a tier applies when
                    // the quantity is strictly below its limit or the limit is 0. With limits 10,
                    // 50, 0 and values 3.00, 2.50, 2.00: 9 units give 3.00, 10 give 2.50, 60 give
                    // 2.00. Column 1 is the mode; with several rows the last one read decides
                    // both.
                    nApl10 = recSet.getInt(1);
                    // Obteniendo el importe de oferta --------------------------
                    if (pdCan0 < recSet.getFloat(2) || recSet.getFloat(2) == 0.0F)
                        nPre10 = recSet.getFloat(12);
                    else if (pdCan0 < recSet.getFloat(3) || recSet.getFloat(3) == 0.0F)
                        nPre10 = recSet.getFloat(13);
                    else if (pdCan0 < recSet.getFloat(4) || recSet.getFloat(4) == 0.0F)
                        nPre10 = recSet.getFloat(14);
                    else if (pdCan0 < recSet.getFloat(5) || recSet.getFloat(5) == 0.0F)
                        nPre10 = recSet.getFloat(15);
                    else if (pdCan0 < recSet.getFloat(6) || recSet.getFloat(6) == 0.0F)
                        nPre10 = recSet.getFloat(16);
                    else if (pdCan0 < recSet.getFloat(7) || recSet.getFloat(7) == 0.0F)
                        nPre10 = recSet.getFloat(17);
                    else if (pdCan0 < recSet.getFloat(8) || recSet.getFloat(8) == 0.0F)
                        nPre10 = recSet.getFloat(18);
                    else if (pdCan0 < recSet.getFloat(9) || recSet.getFloat(9) == 0.0F)
                        nPre10 = recSet.getFloat(19);
                    else if (pdCan0 < recSet.getFloat(10) || recSet.getFloat(10) == 0.0F)
                        nPre10 = recSet.getFloat(20);
                    else if (pdCan0 < recSet.getFloat(11) || recSet.getFloat(11) == 0.0F)
                        nPre10 = recSet.getFloat(21);
                    // ----------------------------------------------------------
                } while (recSet.moveToNext());
            }
            recSet.close();

            piApl10 = nApl10;

            pdPre10 = nPre10;
        }
    }

    // Reads the quantity tiers of an offer ("O") or promotion ("P") and keeps the
    // quantity and extra amount of the highest tier reached by the quantity.
    private void pLeeCanProOfe07(String oFW, String oCodInt, float pdCan0)
    {
        // oFW selects the table: "O" reads OfeTabProCan keyed by the first 85 characters of the
        // key plus 35 spaces, "P" reads PrxTabProCan keyed by the first 95 padded to 120. Any
        // other value, or a quantity of 0, leaves both results 0.
        float nCan07 = 0.0F;
        float nAdi07 = 0.0F;

        if (pdCan0 < 0.0F)
            pdCan0 = 0.0F - pdCan0;

        if (oFW.trim().equals("O") && pdCan0 != 0.0F)
        {
            String oArt;

            // With "1" as 7th character of getPlus(), the article part is passed through RPAD to
            // 15 characters before the key is used.
            if (oGeneral.getPlus().substring(6, 7).equals("1"))
            {
                oArt = oCodInt.substring(1 - 1, 0 + 15);
                oArt = MdShared.RPAD(oArt, 15);
                oCodInt = oArt + oCodInt.substring(15, oCodInt.length());
            }

            String pcCommand = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
            Cursor recSet = db.rawQuery(pcCommand, new String[] { oCodInt.substring(1 - 1, 0 + 85) + MdShared.Repite(" ", 85-50) });
            if (recSet.moveToFirst())
            {
                do {
                    // Tiers are nested: a tier counts only when every lower one did, its limit and
                    // extra are both non-zero and the quantity reaches the limit. With limits 6,
                    // 12, 24 and extras 1, 3, 7, 15 units reach the second tier, giving 12 and 3;
                    // fxCOfe then grants int(15 / 12) × 3 = 3.
                    if (pdCan0 >= recSet.getFloat(2) &&
                            recSet.getFloat(2) != 0.0F && recSet.getFloat(12) != 0.0F)
                    {
                        nCan07 = recSet.getFloat(2);
                        nAdi07 = recSet.getFloat(12);
                        if (pdCan0 >= recSet.getFloat(3) &&
                                recSet.getFloat(3) != 0.0F && recSet.getFloat(13) != 0.0F)
                        {
                            nCan07 = recSet.getFloat(3);
                            nAdi07 = recSet.getFloat(13);
                            if (pdCan0 >= recSet.getFloat(4) &&
                                    recSet.getFloat(4) != 0.0F && recSet.getFloat(14) != 0.0F)
                            {
                                nCan07 = recSet.getFloat(4);
                                nAdi07 = recSet.getFloat(14);
                                if (pdCan0 >= recSet.getFloat(5) &&
                                        recSet.getFloat(5) != 0.0F && recSet.getFloat(15) != 0.0F)
                                {
                                    nCan07 = recSet.getFloat(5);
                                    nAdi07 = recSet.getFloat(15);
                                    if (pdCan0 >= recSet.getFloat(6) &&
                                            recSet.getFloat(6) != 0.0F && recSet.getFloat(16) != 0.0F)
                                    {
                                        nCan07 = recSet.getFloat(6);
                                        nAdi07 = recSet.getFloat(16);
                                        if (pdCan0 >= recSet.getFloat(7) &&
                                                recSet.getFloat(7) != 0.0F && recSet.getFloat(17) != 0.0F)
                                        {
                                            nCan07 = recSet.getFloat(7);
                                            nAdi07 = recSet.getFloat(17);
                                            if (pdCan0 >= recSet.getFloat(8) &&
                                                    recSet.getFloat(8) != 0.0F && recSet.getFloat(18) != 0.0F)
                                            {
                                                nCan07 = recSet.getFloat(8);
                                                nAdi07 = recSet.getFloat(18);
                                                if (pdCan0 >= recSet.getFloat(9) &&
                                                        recSet.getFloat(9) != 0.0F && recSet.getFloat(19) != 0.0F)
                                                {
                                                    nCan07 = recSet.getFloat(9);
                                                    nAdi07 = recSet.getFloat(19);

                                                    if (pdCan0 >= recSet.getFloat(10) &&
                                                            recSet.getFloat(10) != 0.0F && recSet.getFloat(20) != 0.0F)
                                                    {
                                                        nCan07 = recSet.getFloat(10);
                                                        nAdi07 = recSet.getFloat(20);

                                                        if (pdCan0 >= recSet.getFloat(11) &&
                                                                recSet.getFloat(11) != 0.0F && recSet.getFloat(21) != 0.0F)
                                                        {
                                                            nCan07 = recSet.getFloat(11);
                                                            nAdi07 = recSet.getFloat(21);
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
                } while (recSet.moveToNext());
            }
            recSet.close();
        }

        if (oFW.trim().equals("P") && pdCan0 != 0.0F)
        {
            String oArt;

            // The promotion key is cut to 95 characters, which covers classes A and C, and padded
            // with spaces to 120.
            oCodInt = oCodInt.substring(1 - 1, 0 + 95);
            oCodInt = oCodInt + MdShared.Repite(" ", 120 - oCodInt.length());

            if (oGeneral.getPlus().substring(6, 7).equals("1"))
            {
                oArt = oCodInt.substring(1 - 1, 0 + 15);
                oArt = MdShared.RPAD(oArt, 15);
                oCodInt = oArt + oCodInt.substring(15, oCodInt.length());
            }

            String pcCommand = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            Cursor recSet = db.rawQuery(pcCommand, new String[] { oCodInt });
            if (recSet.moveToFirst())
            {
                do {
                    if (pdCan0 >= recSet.getFloat(2) &&
                            recSet.getFloat(2) != 0.0F && recSet.getFloat(12) != 0.0F)
                    {
                        nCan07 = recSet.getFloat(2);
                        nAdi07 = recSet.getFloat(12);
                        if (pdCan0 >= recSet.getFloat(3) &&
                                recSet.getFloat(3) != 0.0F && recSet.getFloat(13) != 0.0F)
                        {
                            nCan07 = recSet.getFloat(3);
                            nAdi07 = recSet.getFloat(13);
                            if (pdCan0 >= recSet.getFloat(4) &&
                                    recSet.getFloat(4) != 0.0F && recSet.getFloat(14) != 0.0F)
                            {
                                nCan07 = recSet.getFloat(4);
                                nAdi07 = recSet.getFloat(14);
                                if (pdCan0 >= recSet.getFloat(5) &&
                                        recSet.getFloat(5) != 0.0F && recSet.getFloat(15) != 0.0F)
                                {
                                    nCan07 = recSet.getFloat(5);
                                    nAdi07 = recSet.getFloat(15);
                                    if (pdCan0 >= recSet.getFloat(6) &&
                                            recSet.getFloat(6) != 0.0F && recSet.getFloat(16) != 0.0F)
                                    {
                                        nCan07 = recSet.getFloat(6);
                                        nAdi07 = recSet.getFloat(16);
                                        if (pdCan0 >= recSet.getFloat(7) &&
                                                recSet.getFloat(7) != 0.0F && recSet.getFloat(17) != 0.0F)
                                        {
                                            nCan07 = recSet.getFloat(7);
                                            nAdi07 = recSet.getFloat(17);
                                            if (pdCan0 >= recSet.getFloat(8) &&
                                                    recSet.getFloat(8) != 0.0F && recSet.getFloat(18) != 0.0F)
                                            {
                                                nCan07 = recSet.getFloat(8);
                                                nAdi07 = recSet.getFloat(18);
                                                if (pdCan0 >= recSet.getFloat(9) &&
                                                        recSet.getFloat(9) != 0.0F && recSet.getFloat(19) != 0.0F)
                                                {
                                                    nCan07 = recSet.getFloat(9);
                                                    nAdi07 = recSet.getFloat(19);
                                                    if (pdCan0 >= recSet.getFloat(10) &&
                                                            recSet.getFloat(10) != 0.0F && recSet.getFloat(20) != 0.0F)
                                                    {
                                                        nCan07 = recSet.getFloat(10);
                                                        nAdi07 = recSet.getFloat(20);

                                                        if (pdCan0 >= recSet.getFloat(11) &&
                                                                recSet.getFloat(11) != 0.0F && recSet.getFloat(21) != 0.0F)
                                                        {
                                                            nCan07 = recSet.getFloat(11);
                                                            nAdi07 = recSet.getFloat(21);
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
                } while (recSet.moveToNext());
            }
            recSet.close();
        }

        // Written even when nothing matched, so a miss leaves zeros in both fields.
        pdCan07 = nCan07;

        pdAdi07 = nAdi07;
    }

	/**
	 * Regenerates promotion sub-lines. Two passes over header promotion lines marked for invoicing
	 * group them into TmpCalProm, first the type 10 lines and then all others except 10 and 12,
	 * deleting existing sub-lines on the way; a third pass reads each group with its PromExt rule,
	 * computes the grant and inserts one sub-line under the group's last line. The flow mirrors
	 * fxCOfe, with PromExt in place of Ofertas and a key that also carries class A and C codes.
	 */
	private void fxCPrE() {
		String lczzEnvAlmCod = "";
		String lczzEnvBasCod = "";
		String lczzEnvLogCod = "";
		String lczzEnvComCod = "";
		String lczzEnvCsmCod = "";
		String lczzEnvPesCod = "";
		String lczzEnvAlmTav = "0";
		String lczzEnvBasTav = "0";
		String lczzEnvLogTav = "0";
		String lczzEnvComTav = "0";
		String lczzEnvCsmTav = "0";
		String lczzEnvPesTav = "";
		String lczzTrz = "0";
		String lczzArt = "";
		String lczzRecu = "0";
		String lczzDes = "";
		String lczzTiV = "";
		String cVtaPrE = "";
		String cVtaPrECla = "";
		String cVtaDes = "";
		String lczzTip1 = "";
		String cTmpClave = "";
		String cComm = "";
		String cComm1 = "";
		String cComm2 = "";
		String cComm3 = "";
		String cComm4 = "";
		String cTienePress = "0";
		String cClaseART = "";
		String cClaveAG = "";
		
		String cPreERefe="";
		float dPreEPorc = 0;
		
		float ldzzEnvAlmTar = 0;
		float ldzzEnvBasTar = 0;
		float ldzzEnvLogTar = 0;
		float ldzzEnvComTar = 0;
		float ldzzEnvCsmTar = 0;
		float ldzzEnvPesTar = 0;
		float dVtaCan = 0;
		float dVtaPre = 0;
		float dVtaCsm = 0;
		float dUCom = 0;
		float dCom = 0;
		float dULog = 0;
		float dLog = 0;
		float ldzzEnvAlmCan = 0;
		float ldzzEnvBasCan = 0;
		float ldzzEnvLogCan = 0;
		float ldzzEnvComCan = 0;
		float ldzzEnvCsmCan = 0;
		float ldzzEnvPesCan = 0;
		float ldzzSumTam = 0;
		float ldzzUndCsm = 0;
		float ldVal = 0;
		float ldAdi = 0;
		float dImpPV = 0;
		float dImpTR = 0;
		float ldzzMul = 0;
		float ldzzUCom = 0;
		float ldzzULog = 0;
		
		int liSul = 0;
		int iTmpUltiL = 0;
		int liTip = 0;
		int liObsPrs = 0;
		int iTmpTipo = 0;
		int iTipoTR = 0;
		int iGrupoTR = 0;
		int lizzTiV = 0;
		int lizzSec = 0;
		int lizzDiv = 0;
		int lizzFam = 0;
		int lizzSuf = 0;
		int lizzGru = 0;
		int lizzFab = 0;
		int lizzMar = 0;
		int lizzPrs = 0;
		int lizzEnvAlmPrs = 0;
		int lizzEnvBasPrs = 0;
		int lizzEnvLogPrs = 0;
		int lizzEnvComPrs = 0;
		int lizzEnvCsmPrs = 0;
		int lizzEnvPesPrs = 0;
		int iMedida = 0;
		
		float ldCalCanPrE = 0;
		float ldCan = 0;
		
		String lcCla = "";
		String lcClaA = "";
		String lcClaC = "";
		String lcxArt = "";
		String lcxTig = "";
		String lcxCli = "";
		String lcObsArt = "";
		
		int iNum = 0;
		
		float dTmpCanti = 0;
		float dTmpImpo = 0;
		
		Cursor rdr;
		Cursor rdr1;
		Cursor rdrp;
		
		try
		{
			// The grouping table is emptied so groups start from zero.
			db.execSQL("DELETE FROM TmpCalProm");
			String cSql = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu ";
			cSql = cSql + "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			cSql = cSql + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer);
			cSql = cSql + " AND PedidosLin.fcSer = ?";
			cSql = cSql + " AND PedidosLin.fiCen = "+ String.format(Locale.getDefault(), "%d", piShCentro);
			cSql = cSql + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor));
			cSql = cSql + " AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			cSql = cSql + " AND PedidosLin.fcPrE = '1' ";
			cSql = cSql + "AND " ;
			cSql = cSql + "PedidosLin.fcPrECla <> '' ";
			cSql = cSql + "AND PedidosLin.fcTeleventa = '0' " ;
			cSql = cSql + "AND ";
			cSql = cSql + "PedidosLin.fiPrETipo = 10 ";
			cSql = cSql + "AND PedidosLin.fcPrEApliFra = '1'" ;
			cSql = cSql + "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea" ;
			rdr = db.rawQuery(cSql, new String[] { pcShPedido, pcShSerie });

			if (rdr.moveToFirst()){
				do{
					// Header lines are summed per pcDos, promotion key and sign flag, with the
					// same sign rules as the offers; sub-lines are deleted so they can be rebuilt.
					if (rdr.getInt(1) == 0){
						lczzRecu = "";
						String lczzRecog = "0";
						if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && rdr.getFloat(2) < 0) {
							lczzRecog = "1";
						}
						if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && (rdr.getFloat(2) < 0 && !rdr.getString(6).trim().equals("R"))) {
							lczzRecog = "1";
						}						
						oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), lczzRecog);
						if (null == oTmpCalProm){
							iNum = gestorTMPROM.siguienteID();
							gestorTMPROM.GrabaTmp(iNum, pcDos, rdr.getString(4), rdr.getInt(5), 0, 0, 0, 0, lczzRecog, lczzRecu);
							oTmpCalProm = gestorTMPROM.lee(pcDos, rdr.getString(4), lczzRecog);
						}
						dTmpCanti = oTmpCalProm.getCantidad() + rdr.getFloat(2);
						// The amount uses fdPrTarifa, the tariff price, not the line price: 5
						// units at a tariff of 3.00 add 15.00.
						dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(((rdr.getFloat(2) * rdr.getFloat(3))), piDeciLin);
						if (rdr.getString(6).trim().equals("R")) {
							lczzRecu = "R";
						} else {
							lczzRecu = oTmpCalProm.getcRecu();
						}
						// Stores the new sums, this line as the group's last and its tariff price.
						gestorTMPROM.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCanti, dTmpImpo, rdr.getInt(0), rdr.getFloat(3), lczzRecog, lczzRecu);
					} else {
						gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, rdr.getInt(0), rdr.getInt(1));
					}
				} while (rdr.moveToNext());
			}
			rdr.close();
			cSql = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu ";
			cSql = cSql + "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			cSql = cSql + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer);
			cSql = cSql + " AND PedidosLin.fcSer = ?";
			cSql = cSql + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro);
			cSql = cSql +  " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor));
			cSql = cSql +  " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			cSql = cSql +  " AND PedidosLin.fcPrE = '1' ";
			cSql = cSql +  "AND ";
			cSql = cSql +  "PedidosLin.fcPrECla <> '' ";
			cSql = cSql +  "AND PedidosLin.fcTeleventa = '0' ";
			cSql = cSql +  "AND ";
			cSql = cSql +  "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'";
			cSql = cSql +  "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea" ;
			// Second grouping pass for every promotion type except 10 and 12, same rules as the
			// first.
			rdrp = db.rawQuery(cSql, new String[] { pcShPedido, pcShSerie });

			if (rdrp.moveToFirst()){
				do{
					if (rdrp.getInt(1) == 0){
						lczzRecu = "";
						String lczzRecog = "0";
						if (oGeneral.getcVar2().substring(5,6).trim().equals("2") && rdrp.getFloat(2) < 0) {
							lczzRecog = "1";
						}
						if (oGeneral.getcVar2().substring(5,6).trim().equals("1") && (rdrp.getFloat(2) < 0 && !rdrp.getString(9).trim().equals("R"))) {
							lczzRecog = "1";
						}						
						oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), lczzRecog);
						if (null == oTmpCalProm){
							iNum = gestorTMPROM.siguienteID();
							gestorTMPROM.GrabaTmp(iNum, pcDos, rdrp.getString(4), rdrp.getInt(5), 0, 0, 0, 0, lczzRecog, lczzRecu);
							oTmpCalProm = gestorTMPROM.lee(pcDos, rdrp.getString(4), lczzRecog);
						}
						dTmpCanti = oTmpCalProm.getCantidad() + rdrp.getFloat(2);
						dTmpImpo = oTmpCalProm.getImporte() + MdShared.Redondea(((rdrp.getFloat(2) * rdrp.getFloat(3))), piDeciLin);
						if (rdrp.getString(9).trim().equals("R")) {
							lczzRecu = "R";
						} else {
							lczzRecu = oTmpCalProm.getcRecu();
						}
						gestorTMPROM.ReGrabaTmp(pcDos, rdrp.getString(4), rdrp.getInt(5), dTmpCanti, dTmpImpo, rdrp.getInt(0), rdrp.getFloat(3), lczzRecog, lczzRecu);
					} else {
						if ((rdrp.getInt(5) == 3) || (rdrp.getInt(5) == 7) || (rdrp.getInt(5) == 12)) {
							oPedidosCab.getDocDoc().trim().equals("Pedido");
						}
						gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, rdrp.getInt(0), rdrp.getInt(1));
					}
				} while (rdrp.moveToNext());
			}
			rdrp.close();
			cSql = "SELECT * FROM TmpCalProm";
			rdr1 = db.rawQuery(cSql, null);
			if (rdr1.moveToFirst()){
				do{
					// The promotion key holds article, classification and customer fields at fixed positions
					lcCla = rdr1.getString(2);
					// Same key layout as the offers, with class A at 85-90 and class C at 90-95;
					// the tipologia part is left-padded to 3. An article part starting with a
					// space is kept as is.
					lcxArt = lcCla.substring(0, 15);
					if (lcxArt.trim().equals("")) {
						lcxArt = "               ";
					} else {
						if (!lcxArt.substring(0, 1).equals(" ")) {
							lcxArt = lcxArt.trim();
						}
					}
					lcxCli = lcCla.substring(41, 51);
					if (lcxCli.trim().equals("")){
						lcxCli = "          ";
					} else {
						if (!lcxCli.substring(0, 1).equals(" ")) {
							lcxCli = lcxCli.trim();
						}
					}	
					lcxTig = MdShared.LPAD(lcCla.substring(76, 79), 3);
					liTip = 0;
					ldVal = 0;
					ldAdi = 0;
					liObsPrs = 0;
					lcObsArt = "";
					lcClaA = lcCla.substring(85, 90);
					lcClaC = lcCla.substring(90, 95);
					// The rule is read with selector 0, while LeeCondicionesPREX reads with 12.
					oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)), StringToInteger(lcCla.substring(19, 22)), StringToInteger(lcCla.substring(22, 26)), StringToInteger(lcCla.substring(26, 29)), StringToInteger(lcCla.substring(29, 32)), StringToInteger(lcCla.substring(32, 35)), StringToInteger(lcCla.substring(35, 38)), StringToInteger(lcCla.substring(38, 41)), lcxCli, StringToInteger(lcCla.substring(51, 55)), StringToInteger(lcCla.substring(55, 58)), StringToInteger(lcCla.substring(58, 61)), StringToInteger(lcCla.substring(61, 64)), StringToInteger(lcCla.substring(64, 67)), StringToInteger(lcCla.substring(67, 70)), StringToInteger(lcCla.substring(70, 73)), StringToInteger(lcCla.substring(73, 76)), lcxTig, StringToInteger(lcCla.substring(79, 82)), StringToInteger(lcCla.substring(82, 85)), lcClaA, lcClaC, 0);
					if (oPromExt != null) {
						// Type 2 takes Can1 and Can2, 3 also the gift article, 4 a percentage
						// rounded to the discount decimals, 8 a value per unit, 9 the table
						// number.
						liTip = oPromExt.getTipo();
						switch (liTip)
						{
							case 2:
								ldVal = oPromExt.getCan1();
								ldAdi = oPromExt.getCan2();
								break;
							case 3:
								ldVal = oPromExt.getCan1();
								ldAdi = oPromExt.getCan2();
								lcObsArt = oPromExt.getObs();
								liObsPrs = oPromExt.getObsPres();
								break;
							case 4:
								ldVal = MdShared.Redondea(oPromExt.getVal(), oGeneral.getDeciDto());
								break;
							case 9:
								ldAdi = oPromExt.getVal();
								break;
							case 8:
								ldVal = oPromExt.getVal();
								break;
						}
					}
					
					cTmpClave = rdr1.getString(2);		  
					iTmpTipo = rdr1.getInt(3);
					dTmpCanti = rdr1.getFloat(4);
					dTmpImpo = MdShared.Redondea(rdr1.getFloat(5), piDeciLin);
					iTmpUltiL = rdr1.getInt(6);
					// A tariff-table rule reached through a type 10 line is handled as type 10;
					// both compute the same way below.
					if (liTip == 9 && iTmpTipo == 10) {
						liTip = 10;
					}

					dVtaCsm = 0;
					dUCom = 0;
					dCom = 0;
					dULog = 0;
					dLog = 0;
					ldzzEnvAlmTar = 0;
					lczzEnvAlmTav = "0";
					ldzzEnvBasTar = 0;
					lczzEnvBasTav = "0";
					ldzzEnvLogTar = 0;
					lczzEnvLogTav = "0";
					ldzzEnvComTar = 0;
					lczzEnvComTav = "0";
					ldzzEnvCsmTar = 0;
					lczzEnvCsmTav = "0";
					ldzzEnvPesTar = 0;
					lczzEnvPesTav = "";
					ldCalCanPrE = 0;
					switch (liTip)
					{
						case 2:
							if (ldVal != 0){
							// Each full block of ldVal units gives ldVal − ldAdi units back, as in
							// the offers.
							ldCalCanPrE = ( (int) (dTmpCanti / ldVal) * (ldVal - ldAdi));
							ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciCan());
							}
							break;
							
						case 3:
							if (!lcObsArt.trim().equals("")) {
								ldCalCanPrE = ((int) (dTmpCanti / ldVal)) * ldAdi; 
								ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciCan());
							} else {
								ldCalCanPrE = 0;
							}
							break;
							
						case 4:
							// Percentage of the grouped amount: 200.00 at 5 % gives 10.00.
							ldCalCanPrE = dTmpImpo * ldVal / 100;
							ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciPre());
							break;
							
						case 9:
							piApl10 = 0;
							pdPre10 = 0;
							ldCan = dTmpCanti;
							pLeeCanPreOfe10(ldAdi, ldCan);
							if (pdPre10 != 0) {
								if (piApl10 == 1) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpImpo/100, oGeneral.getDeciPre());
								if (piApl10 == 2) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpCanti, oGeneral.getDeciPre());
								if (piApl10 == 3) ldCalCanPrE = MdShared.Redondea(dTmpImpo-pdPre10*dTmpCanti, oGeneral.getDeciPre());
							}
							break;
							
						case 10:
							piApl10 = 0;
							pdPre10 = 0;
							ldCan = dTmpCanti;
							pLeeCanPreOfe10(ldAdi, ldCan);
							if (pdPre10 != 0) {
								if (piApl10 == 1) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpImpo/100, oGeneral.getDeciPre());
								if (piApl10 == 2) ldCalCanPrE = MdShared.Redondea(pdPre10*dTmpCanti, oGeneral.getDeciPre());
								if (piApl10 == 3) ldCalCanPrE = MdShared.Redondea(dTmpImpo-pdPre10*dTmpCanti, oGeneral.getDeciPre());
							}
							break;
							
						case 8:
							// Amount per unit: 12 units at 0.25 give 3.00.
							ldCalCanPrE = dTmpCanti * ldVal;
							ldCalCanPrE = MdShared.Redondea(ldCalCanPrE, oGeneral.getDeciPre());
							break;
							
						case 7:
							ldCan = dTmpCanti;
							pdCan07 = 0;
							pdAdi07 = 0;
							pLeeCanProOfe07("P", lcCla, ldCan);
							if (pdCan07 != 0 && pdAdi07 !=0) {
								// TruncaENT keeps the whole part, so 15 units with tier 12 and
								// extra 3 give 3 units.
								ldCalCanPrE = MdShared.Redondea(TruncaENT(dTmpCanti / pdCan07) * pdAdi07, oGeneral.getDeciCan());  
							}
							break;
					}

					if (ldCalCanPrE != 0){
						// No last line or the 999999 marker skips the group.
						if (iTmpUltiL == 0 || iTmpUltiL == 999999) continue;
						oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
						if (null != oPedidosLin){
							lczzArt = oPedidosLin.getArticulo();
							lizzPrs = oPedidosLin.getPress();
							lczzDes = oPedidosLin.getDesc();
							lczzTip1 = oPedidosLin.getTipArt();
							lczzRecu = oPedidosLin.getRecu();
							// A group with any "R" line marks the new sub-line "R".
							if (rdr1.getString(9).trim().equals("R")) {
								lczzRecu = "R";
							}
							lizzTiV = oPedidosLin.getTIVA();
							lczzTiV = oPedidosLin.getcTipoIVa();
							lizzSec = oPedidosLin.getSecc();
							lizzDiv = oPedidosLin.getDiv();
							lizzFam = oPedidosLin.getFam();
							lizzSuf = oPedidosLin.getSf();
							lizzGru = oPedidosLin.getGru();
							lizzFab = oPedidosLin.getFab();
							lizzMar = oPedidosLin.getMar();
							ldzzMul = oPedidosLin.getMulti();
							ldzzUCom = oPedidosLin.getUCom();
							ldzzULog = oPedidosLin.getULog();
							lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
							lizzEnvAlmPrs =  oPedidosLin.getEnvAlmPrs();
							ldzzEnvAlmCan =  oPedidosLin.getEnvAlmCan();
							lczzEnvBasCod = oPedidosLin.getEnvBasCod();
							lizzEnvBasPrs =  oPedidosLin.getEnvBasPrs();
							ldzzEnvBasCan =  oPedidosLin.getEnvBasCan();
							lczzEnvLogCod = oPedidosLin.getEnvLogCod();
							lizzEnvLogPrs =  oPedidosLin.getEnvLogPrs();
							ldzzEnvLogCan =  oPedidosLin.getEnvLogCan();
							lczzEnvComCod = oPedidosLin.getEnvComCod();
							lizzEnvComPrs =  oPedidosLin.getEnvComPrs();
							ldzzEnvComCan =  oPedidosLin.getEnvComCan();
							lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
							lizzEnvCsmPrs =  oPedidosLin.getEnvCsmPrs();
							ldzzEnvCsmCan =  oPedidosLin.getEnvCsmCan();
							lczzEnvPesCod = oPedidosLin.getEnvPesCod();
							lizzEnvPesPrs =  oPedidosLin.getEnvPesPrs();
							ldzzEnvPesCan =  oPedidosLin.getEnvPesCan();

							// oArticulo becomes the header line's article, later replaced for
							// gifts; BuscaTarifa reads it.
							oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), "%03d", lizzPrs), true);
							if (oArticulo != null) {
								ldzzSumTam = oArticulo.getSumTam();
								ldzzUndCsm = oArticulo.getUndCsm();
								lczzTrz = oArticulo.getTrz();
							}
							liSul = gestorPEDLIN.NumSubLineas(iTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero) + 1;
							cVtaDes = lczzDes;
							switch (liTip)
							{
								case 2:
									if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
										// Type 2 gives back the free units at the header line's
										// net price: its discount is applied first, as an amount
										// per unit when fcTDto is "I" and as a percentage
										// otherwise, and the price is not allowed below 0. A price
										// of 5.00 with 10 % gives 4.50.
										cVtaDes = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + " % )";
									} else {
										cVtaDes = oPromExt.getDesc();
									}
									dVtaCan = 0 - ldCalCanPrE;
									dVtaPre = oPedidosLin.getPrecio();
									if (oPedidosLin.getDto() != 0) {
										if (oPedidosLin.getTDto().trim().equals("I")) {
											dVtaPre = MdShared.Redondea(dVtaPre - oPedidosLin.getDto(), oGeneral.getDeciPre());	
										} else {
											dVtaPre = MdShared.Redondea(dVtaPre - (oPedidosLin.getDto() * dVtaPre) / 100, oGeneral.getDeciPre());
										}
									}
									if (dVtaPre < 0) dVtaPre = 0;
									lczzTrz = "0";
									break;
									
								case 3:
								case 7:
									if (liTip == 7) {
										lcObsArt = lczzArt;
										liObsPrs = lizzPrs;
									}
									// A failed replacement lookup is ignored and the default gift
									// article kept.
									try
									{
										oTmpNewArt = gestorTmpNew.lee(liTip, "P", lcCla);
										if (oTmpNewArt != null) {
											lcObsArt = oTmpNewArt.getcArt();
											liObsPrs = oTmpNewArt.getiPres();
										}
									}
									catch (Exception ex)
									{
										// Without a replacement entry the gift article stays as it is
									}								
									this.oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
									if (oArticulo != null) {
										lczzArt = lcObsArt;
										lizzPrs = liObsPrs;
										lczzDes = this.oArticulo.getDes();
										lczzTip1 = this.oArticulo.getTipArt();
										lizzTiV = this.oArticulo.getTiva();
										lczzTiV = this.oArticulo.getcTipoIva();
										if (lczzTiV.trim().equals("")) {
											lczzTiV = String.format(Locale.getDefault(), "%02d", lizzTiV) + "100000";
											lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
										}
										lizzSec = this.oArticulo.getSecc();
										lizzDiv = this.oArticulo.getDiv();
										lizzFam = this.oArticulo.getfam();
										lizzSuf = this.oArticulo.getSubf();
										lizzGru = this.oArticulo.getGru();
										lizzFab = this.oArticulo.getFab();
										lizzMar = this.oArticulo.getMar();
										ldzzMul = this.oArticulo.getMult();
										ldzzSumTam = this.oArticulo.getSumTam();
										ldzzUndCsm = this.oArticulo.getUndCsm();
										lczzTrz = this.oArticulo.getTrz();
										lczzEnvAlmCod = this.oArticulo.getEAlm();
										lizzEnvAlmPrs = this.oArticulo.getPreEAlm();
										ldzzEnvAlmCan = this.oArticulo.getCanEAlm();
										lczzEnvBasCod = this.oArticulo.getEBas();
										lizzEnvBasPrs = this.oArticulo.getPreEBas();
										ldzzEnvBasCan = this.oArticulo.getCanEBas();
										lczzEnvLogCod = this.oArticulo.getELog();
										lizzEnvLogPrs = this.oArticulo.getPreELog();
										ldzzEnvLogCan = this.oArticulo.getCanELog();
										lczzEnvComCod = this.oArticulo.getECom();
										lizzEnvComPrs = this.oArticulo.getPreECom();
										ldzzEnvComCan = this.oArticulo.getCanECom();
										lczzEnvCsmCod = this.oArticulo.getECsm();
										lizzEnvCsmPrs = this.oArticulo.getPreECsm();
										ldzzEnvCsmCan = this.oArticulo.getCanECSm();
										lczzEnvPesCod = this.oArticulo.getEPes();
										lizzEnvPesPrs = this.oArticulo.getPreEPes();
										ldzzEnvPesCan = this.oArticulo.getCanEPes();

										// Prefix for promotion gifts, then padded and cut to 50
										// characters as in the offers.
										if (liTip == 3) {
											cVtaDes = "(P-OBSQ)" + lczzDes.trim();
										} else {
											cVtaDes = "(P-PROM)" +  lczzDes.trim();
										}
										if (cVtaDes.length() <= 50) cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
										cVtaDes = cVtaDes.substring(0,50);
										dVtaCan = ldCalCanPrE;
										dVtaPre = 0;
										dVtaCsm = ldCalCanPrE;
										if (lczzTip1.trim().equals("2")) {
											dVtaCsm = ldCalCanPrE;
										} else if (ldzzMul != 1) {
											dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
										}
										// Split into commercial and logistic units when they divide exactly
										if (ldzzUCom > 1) {
											if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
												dUCom = ldzzUCom;
												dCom = dVtaCsm / ldzzUCom;
												if (ldzzULog > 1 && dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0)) {
													dULog = ldzzULog;
													dLog = dUCom / ldzzULog;
												}
											}
										} else {
											if (ldzzULog > 1 && dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
												dUCom = ldzzUCom;
												dULog = ldzzULog;
												dCom = dVtaCsm;
												dLog = dVtaCsm / ldzzULog;
											}
										}
									}
									break;
									
								case 4:
									if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
										cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
									} else {
										cVtaDes = oPromExt.getDesc();
									}
									// Amount promotions become one unit, quantity −1 at the
									// discount or +1 at its opposite.
									if (ldCalCanPrE > 0) {
										dVtaCan = -1;
										dVtaPre = ldCalCanPrE;
									} else {
										dVtaCan = 1;
										dVtaPre = 0 - ldCalCanPrE;
									}
									break;
									
								case 8:
									cVtaDes = oPromExt.getDesc();
									if (cVtaDes == null || cVtaDes.trim().equals("")) {
										cVtaDes = "(-PR.EXT.: DTO" + MdShared.fFormataVer(ldVal, oGeneral.getDeciDto()).trim() + " % )-";
									}
											
									if (ldCalCanPrE > 0) {
										dVtaCan = -1;
										dVtaPre = ldCalCanPrE;
									} else {
										dVtaCan = 1;
										dVtaPre = 0 - ldCalCanPrE;
									}
									break;
								case 9:
								case 10:
									if (piApl10 == 1){
										if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
											cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
										} else {
											cVtaDes = oPromExt.getDesc();
										}
									}
									if (piApl10 == 2){
										if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
											cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " " + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
										} else {
											cVtaDes = oPromExt.getDesc();
										}
									}
									if (piApl10 == 3){
										if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
											cVtaDes = "(-PR.EXT.: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
										} else {
											cVtaDes = oPromExt.getDesc();
										}
									}
									if (ldCalCanPrE > 0) {
										dVtaCan = -1;
										dVtaPre = ldCalCanPrE;
									} else {
										dVtaCan = 1;
										dVtaPre = 0 - ldCalCanPrE;
									}
								break;
							}

							// Packaging tares of a gift article, read only outside of orders and when packaging is managed
							if (liTip == 3 || liTip == 7) {
								// Tares of a gift article are read only outside "Pedido" documents
								// and when packaging is managed; blank and "-1" codes are skipped.
								if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
									if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
											ldzzEnvAlmTar = oArtEnv.getTara();
											lczzEnvAlmTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
											ldzzEnvBasTar = oArtEnv.getTara();
											lczzEnvBasTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
											ldzzEnvLogTar = oArtEnv.getTara();
											lczzEnvLogTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
											ldzzEnvComTar = oArtEnv.getTara();
											lczzEnvComTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
											ldzzEnvCsmTar = oArtEnv.getTara();
											lczzEnvCsmTav = oArtEnv.getVArTara();
										}
									}
									if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
										if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
											ldzzEnvPesTar = oArtEnv.getTara();
											lczzEnvPesTav = oArtEnv.getVArTara();
										}
									}
								}
							}
							if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
							if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
							if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
							if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
							if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
							if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
							// Promotion flag and key of the new sub-line.
							cVtaPrE = "1";
							cVtaPrECla = cTmpClave;

							if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,  StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, liSul)) continue;
							cTienePress = "0";
							if (MdShared.isNumerico(this.oArticulo.getMed(), 0)) {
								StringToInteger(this.oArticulo.getMed());
							}
							if (TienePrese(lczzArt)) cTienePress = "1";
							if (oAgente.getCAM().substring(9,10).trim().equals("0")) {
								dImpPV = 0;
							} else {
								dImpPV = this.oArticulo.getPV();
							}
							iTipoTR = 0;
							iGrupoTR = 0;
							dImpTR = 0;
							// Residue data come from the article's group when the 9th character of
							// CAM is "0" or the header has neither TipoTR nor TR at "0", the same
							// rule as fxCOfe written the other way round.
							if (oAgente.getCAM().substring(8,9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
								iGrupoTR = this.oArticulo.getTR();
								this.oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
								if (this.oResiduos != null) {
									iTipoTR = StringToInteger(this.oResiduos.getTipo());
									dImpTR = this.oResiduos.getImporte();
								}
							}
							if (MdShared.isNumerico(this.oArticulo.getMed().trim(), 0)) {
								iMedida = Integer.parseInt(this.oArticulo.getMed().trim());	
							} else {
								iMedida = 6;
							}
							pdTamC = 0;
							pdTamU = 0;
							fxTamC(lczzTip1, ldzzSumTam, ldzzMul, ldzzUndCsm);
							cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
							cClaveAG = "";
							iNum = gestorPEDLIN.siguienteID();

							// This column list adds fcPrEApliFra, written as '1', and the
							// statement is built in four parts joined before executing; values and
							// placeholders must stay in column order.
							cComm1 =  "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna,fcPrERefeEsta,fiReserva ) VALUES (";

							cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%04d", piShEjer) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", piShCentro) + ",";
							cComm2 = cComm2 + pcShEmisor + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%03d", iTmpUltiL) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", liSul) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%03d", lizzPrs) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzTiV) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzSec) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzDiv) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzFam) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzSuf) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzGru) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzFab) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", lizzMar) + ",";
							cComm2 = cComm2 + "?,";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", iMedida) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(ldzzMul, 2) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(dUCom, 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(dULog, 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(this.oArticulo.getLogBase(), 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(this.oArticulo.getAlmBase(), 0) + ",";
							cComm2 = cComm2 + MdShared.FloatToString(this.oArticulo.getUndAlm(), 2) + ",";
							cComm2 = cComm2 + String.format(Locale.getDefault(), "%d", 0) + ",";

							cComm3 = MdShared.FloatToString(0, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(0, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dLog, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dCom, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dVtaCsm, 2) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + ",";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvBasTar, 2) + ",";
							cComm3 = cComm3 + "?,";
							cComm3 = cComm3 + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

							cComm4 = "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvLogTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvComTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(0, piDeciCan) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%',";
							cComm4 = cComm4 + MdShared.FloatToString(0, piDeciDto) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + MdShared.FloatToString(dImpPV, 6) + ",";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", iGrupoTR) + ",";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", iTipoTR) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(dImpTR, 6) + ",'0','0','0',";
							cComm4 = cComm4 + MdShared.FloatToString(0, 2) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getAlmPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getLogPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getComPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getSumPes(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getAlmVol(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getLogVol(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getComVol(), 3) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getSumVol(), 3) + ",";
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", 0);
							// Fixed zeros and blanks fill the CoE and offer columns, since a
							// promotion sub-line carries no offer.
							cComm4 = cComm4 + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + "?,";
							// Promotion type, value and extra stored with the price decimals.
							cComm4 = cComm4 + String.format(Locale.getDefault(), "%d", liTip) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldVal, piDeciPre) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(ldAdi, piDeciPre) + ",";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + "?,'',";
							cComm4 = cComm4 + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getPesAprox(), 4) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(this.oArticulo.getTol() , 4) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(pdTamU, 6) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(pdTamC, 6) + ",";
							cComm4 = cComm4 + MdShared.FloatToString(BuscaTarifa(), piDeciPre);
							cComm4 = cComm4 + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1',";
							cComm4 = cComm4 + "?,";
							cComm4 = cComm4 + "?, ";
							cComm4 = cComm4 + "?, ";
							cComm4 = cComm4 + dPreEPorc;
							cComm4 = cComm4 + ", ";
							cComm4 = cComm4 + "?";
							cComm4 = cComm4 + ",0)";

							cComm = cComm1 + cComm2  + cComm3 + cComm4;
							   
							// 29 bound values in the same order as fxCOfe, with the promotion flag
							// and key in place of the offer ones.
							db.execSQL(cComm, new Object[] {
									pcShPedido, pcShSerie, lczzArt, cTienePress, this.oArticulo.getDOS(), cVtaDes, lczzTip1, this.oArticulo.getGEsUnd(),
									lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
									lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav, lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
									this.oArticulo.getDtopp(), cVtaPrE, cVtaPrECla, lczzTrz, lczzRecu, lczzTiV, cClaseART, cClaveAG, cPreERefe });
						}
					}
				}while (rdr1.moveToNext());
			}
			rdr1.close();
		}
		catch (Exception ex)
		{
			AvisoSale("ERROR (fxCPrE)", ex.getMessage(), "");
		}
	}
    // --- PREX --- PREX --- PREX --- PREX
    // -- VARIABLES --

    // Parte entera de un decimal
    public float TruncaENT(float decimal) {
        // Truncates toward zero by an int cast: 2.7 gives 2.0 and −2.7 gives −2.0; values beyond
        // the int range clamp to its limits.
        int x = (int) decimal;
        float dRes = (float) x;
        return dRes;
    }

    // --- PREX --- RELLENAR POSIBLES

    private void fxPxE() {
    
        // PREX
        int liO;
        String cQuery;
    
        // Adds the PREX gift lines: after BaseTOTAL and BaseTOTALT leave the document total in
        // pdTOTALREGA, it picks the rule with LeeCondicionesPREX, finds the highest tier of
        // PrxTabPolPro the total reaches, lists that tier's gift articles in the TmpSel table and
        // lets NuevaPrEX write them.
        int iTramo = 0;
        int iNumArtObs = 0;

        // Total bases del pedido
        BaseTOTAL();
        // Actualizar total bases
        BaseTOTALT();

        // ------------------------
        // Importes gastos portes y PREX aplicados
        // ------------------------
        pdPieLogi = (float)0.0;
        // Footer charges are reset before the tier check.
        piPieLogTiva = 0;
        pdPieGesFac = (float)0.0; // GESTIÓN FACTURA
        piPieGesTiva = 0;

        // Base imponible de los artículos SIN transportes y PREX
        pdTOTALBases = (float)0.0;

        // The total compared with the tiers includes VAT and financing, as BaseTOTALT computed it.
        float fTotalRega = pdTOTALREGA;
  
        // ------------------------
        // #PrEX
        // ------------------------
        String cPlusGrabar = oGeneral.getPlus();
        
        // PREX applies only with "1" as 8th character of getPlus(), no provider on the header, "1"
        // as 22nd character of the customer's CliSW and a positive total.
        if (cPlusGrabar.substring(7,8).trim().equals("1") &&
                pcProvNota.trim().equals("") &&
                oCliente.getCliSW().substring(21,22).trim().equals("1") &&
                fTotalRega>(float)0.0) {

            piPolTip = 0;
            pcPolCla = "";

            // liO numbers the TmpSel entries from 1; gestorTmpSel.Acerado is called on the
            // selection table before any gift is written with Graba.
            liO = 0;
          
            // La tabla de artículos a regalar
            gestorTmpSel.Acerado();
          
            // -- Leer qué regla utilizar (rellena pcPolCla y piPolTip)
            LeeCondicionesPREX();

            // Condición aplicar Prex por reglamento
            if (
                    ( (!pcPolCla.trim().equals("")) && (piPolTip==12) )
                ) {
                try {

                    // The rule key is cut to 85 characters, dropping the zeros and article part
                    // LeeCondicionesPREX appended, and written into the SQL as a quoted literal.
                    cQuery = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0,85) + "'";

                    Cursor rdr2 = db.rawQuery(cQuery, null);
                    if (rdr2.moveToFirst()) {
                        do {
                          
                            // -- Entrar en función del tramo donde supere --
                            if (rdr2.getFloat(2)!=(float)0.0 && fTotalRega>=rdr2.getFloat(2)) {
                                // Thresholds are columns 2 to 6, tried in order; the deepest one
                                // that is non-zero and reached by the total is the tier. With
                                // thresholds 100, 300, 0 and a total of 350, the tier is 2. A
                                // total under the first threshold, or a first threshold of 0,
                                // picks no tier.
                                if (rdr2.getFloat(3)!=(float)0.0 && fTotalRega>=rdr2.getFloat(3)) {
                                    if (rdr2.getFloat(4)!=(float)0.0 && fTotalRega>=rdr2.getFloat(4)) {
                                        if (rdr2.getFloat(5)!=(float)0.0 && fTotalRega>=rdr2.getFloat(5)) {
                                            if (rdr2.getFloat(6)!=(float)0.0 && fTotalRega>=rdr2.getFloat(6)) {

                                                // Tier 5 gifts: codes in columns 23-26,
                                                // presentations 43-46, quantities 63-66, and column
                                                // 71 the number of gifts to write. Lower tiers use
                                                // the same layout shifted by four columns per tier,
                                                // with the count in column 66 plus the tier.
                                                iTramo = 5;
                                                iNumArtObs = rdr2.getInt(71);
                                 
                                                // Grabar código, presentación y cantidad de cada artículo del tramo
                                                if (!rdr2.getString(23).trim().equals("") && rdr2.getFloat(63)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(23),rdr2.getInt(43),rdr2.getFloat(63));
                                                }
                                                if (!rdr2.getString(24).trim().equals("") && rdr2.getFloat(64)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(24),rdr2.getInt(44),rdr2.getFloat(64));
                                                }
                                                if (!rdr2.getString(25).trim().equals("") && rdr2.getFloat(65)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(25),rdr2.getInt(45),rdr2.getFloat(65));
                                                }
                                                if (!rdr2.getString(26).trim().equals("") && rdr2.getFloat(66)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(26),rdr2.getInt(46),rdr2.getFloat(66));
                                                }
                                            }
                                            else {
                                                iTramo = 4;
                                                iNumArtObs = rdr2.getInt(70);
                                 
                                                if (!rdr2.getString(19).trim().equals("") && rdr2.getFloat(59)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(19),rdr2.getInt(39),rdr2.getFloat(59));
                                                }
                                                if (!rdr2.getString(20).trim().equals("") && rdr2.getFloat(60)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(20),rdr2.getInt(40),rdr2.getFloat(60));
                                                }
                                                if (!rdr2.getString(21).trim().equals("") && rdr2.getFloat(61)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(21),rdr2.getInt(41),rdr2.getFloat(61));
                                                }
                                                if (!rdr2.getString(22).trim().equals("") && rdr2.getFloat(62)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(22),rdr2.getInt(42),rdr2.getFloat(62));
                                                }
                                            }
                                        }
                                        else {
                                            iTramo = 3;
                                            iNumArtObs = rdr2.getInt(69);

                                            if (!rdr2.getString(15).trim().equals("") && rdr2.getFloat(55)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(15),rdr2.getInt(35),rdr2.getFloat(55));
                                            }
                                            if (!rdr2.getString(16).trim().equals("") && rdr2.getFloat(56)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(16),rdr2.getInt(36),rdr2.getFloat(56));
                                            }
                                            if (!rdr2.getString(17).trim().equals("") && rdr2.getFloat(57)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(17),rdr2.getInt(37),rdr2.getFloat(57));
                                            }
                                            if (!rdr2.getString(18).trim().equals("") && rdr2.getFloat(58)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(18),rdr2.getInt(38),rdr2.getFloat(58));
                                            }
                                        }
                                    }
                                    else {
                                        iTramo = 2;
                                        iNumArtObs = rdr2.getInt(68);

                                        if (!rdr2.getString(11).trim().equals("") && rdr2.getFloat(51)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(11),rdr2.getInt(31),rdr2.getFloat(51));
                                        }
                                        if (!rdr2.getString(12).trim().equals("") && rdr2.getFloat(52)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(12),rdr2.getInt(32),rdr2.getFloat(52));
                                        }
                                        if (!rdr2.getString(13).trim().equals("") && rdr2.getFloat(53)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(13),rdr2.getInt(33),rdr2.getFloat(53));
                                        }
                                        if (!rdr2.getString(14).trim().equals("") && rdr2.getFloat(54)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(14),rdr2.getInt(34),rdr2.getFloat(54));
                                        }
                                    }
                                }
                                else {
                                    iTramo = 1;
                                    iNumArtObs = rdr2.getInt(67);

                                    if (!rdr2.getString(7).trim().equals("") && rdr2.getFloat(47)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(7),rdr2.getInt(27),rdr2.getFloat(47));
                                    }
                                    if (!rdr2.getString(8).trim().equals("") && rdr2.getFloat(48)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(8),rdr2.getInt(28),rdr2.getFloat(48));
                                    }
                                    if (!rdr2.getString(9).trim().equals("") && rdr2.getFloat(49)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(9),rdr2.getInt(29),rdr2.getFloat(49));
                                    }
                                    if (!rdr2.getString(10).trim().equals("") && rdr2.getFloat(50)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(10),rdr2.getInt(30),rdr2.getFloat(50));
                                    }
                                }
                            }
                        }
                        while (rdr2.moveToNext());
                    }

                    rdr2.close();

                    // Siguiente clave tramo
                    pcClaTramo = cQuery;

                    // Si hay artículos en el tramo
                    if (liO!=0) {
                        // Results kept in fields: piOkTramo the tier, piNumArtOkTramo how many
                        // TmpSel entries NuevaPrEX reads, piSigTramo the next tier from NexTramo.
                        piOkTramo = iTramo;
                        piNumArtOkTramo = iNumArtObs;
                        // Lee el siguiente TRAMO
                        piSigTramo = NexTramo(cQuery,fTotalRega,iTramo);
                        // GRABAR LOS ARTÍCULOS A REGALAR EN EL TRAMO
                        NuevaPrEX();
                    }
                    else {
                        // No gift listed: the next tier is 1 and the other two are 0.
                        piSigTramo = 1;
                        piNumArtOkTramo = 0;
                        piOkTramo = 0;
                    }
                } catch (Exception e0) {
                    // Se ignora el error y no se aplica PREX
                }
            }
        }
    }


    /**
     * Re-runs the tier query and, on its first row, returns the number of the next tier when that
     * tier's threshold is non-zero: after tier 2, a set column 4 gives 3. Tier 5, an unset
     * threshold, no row or an error give 0.
     */
    private int NexTramo(String cQuery,float dTOTAL,int iTramo) {
     
        // PREX
        int iRes = 0;

        try {
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {

                // Tramo dos
                if (iTramo==1 && rdr2.getFloat(3)!=(float)0.0) {
                    iRes = 2;
                }

                // Tramo tres
                if (iTramo==2 && rdr2.getFloat(4)!=(float)0.0) {
                    iRes = 3;
                }

                // Tramo cuatro
                if (iTramo==3 && rdr2.getFloat(5)!=(float)0.0) {
                    iRes = 4;
                }

                // Tramo cinco
                if (iTramo==4 && rdr2.getFloat(6)!=(float)0.0) {
                    iRes = 5;
                }
            }
            rdr2.close();
        }
        catch (Exception e0) {
            iRes = 0;
        }

        return iRes;
    }


    // ------------------------
    // Grabar las líneas PREX del pedido
    // ------------------------
    private void NuevaPrEX() {

        // PREX
        int liLin;
        int liSul;
        int liObsPrs = 0;
        String lcObsArt = "";
        float ldCalCanPrE = (float)0.0;
        boolean lOK;

        int iNumArt = 0;

        // When gestorTmpNew.lee12(12) returns 0 the gifts come from the TmpSel entries 1 to
        // piNumArtOkTramo filled by fxPxE; otherwise from TmpNewArt rows of type 12 and kind "P".
        // Each gift goes as a new sub-line of the document's last line, the sub-line number
        // recomputed before each insert.
        if (gestorTmpNew.lee12(12)==0) {
            // The do-while reads entry 1 even when piNumArtOkTramo is 0; a missing entry only
            // skips the write for that number.
            do {
                lOK = true;

                // Ir al último número de línea
                liLin = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);

                // Desde el siguiente número de sublinea
                liSul = gestorPEDLIN.NumSubLineas(liLin,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero)+1;

                // aqui insertar líneas del tempSel temporal
                iNumArt = iNumArt + 1;
                try {
                    oTmpSelAs = gestorTmpSel.lee(iNumArt);
                    if (!(oTmpSelAs==null)) {

                        lcObsArt = oTmpSelAs.getCod();
                        liObsPrs = oTmpSelAs.getPres();
                        ldCalCanPrE = oTmpSelAs.getCan();
                    }
                    else {
                        lOK = false;
                    }
                }
                catch (Exception e0) {
                    lOK = false;
                }

                // Llamar a rutina grabado en bbdd
                if (lOK) {
                    LineaPREX(liLin,liSul,lcObsArt,liObsPrs,ldCalCanPrE);
                }
            }
            while (iNumArt<piNumArtOkTramo);
        }
        else {
            // Artículos PREX de TmpNewArt (tipo 12)
            String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12  AND TmpNewArt.fcTmpTip = 'P'";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Ir al último número de línea
                    liLin = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
                    // Desde el siguiente número de sublinea
                    liSul = gestorPEDLIN.NumSubLineas(liLin,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero)+1;

                    // TmpNewArt columns 5, 6 and 9: article, presentation and quantity.
                    String lcObsArt1 = rdr1.getString(5);
                    liObsPrs = rdr1.getInt(6);
                    float ldCalCanPrE1 = rdr1.getFloat(9);

                    // Llamar a rutina grabado en bbdd
                    LineaPREX(liLin,liSul,lcObsArt1,liObsPrs,ldCalCanPrE1);

                }
                while (rdr1.moveToNext());
            }
            rdr1.close();
        }
    }

    /** LineaPREX: Genera una linea de Pedido a partir de un articulo con OBSEQUIO */
    private void LineaPREX(int liLin, int liSul, String lcObsArt, int liObsPrs,
                           float ldCalCanPrE) {
        // Reads the gift article, returning quietly when it is missing, builds a free line of the
        // given quantity with the article's tax, classification and packaging data, and inserts it
        // under the rule key pcPolCla and type piPolTip, with fcRecu "R" and fcPrEApliFra "1". An
        // existing sub-line at the same number is left alone; errors show a toast.
        String lcDes;
        int liTiV, liSec, liDiv, liFam, liSuf;
        int liGru, liFab, liMar, liEnvAlmPrs, liEnvBasPrs, liEnvLogPrs;
        int liEnvComPrs, liEnvCsmPrs, liEnvPesPrs;
        float ldMul, ldSumTam, ldUndCsm;
        String cTrz, lczzEnvAlmCod = "", lczzEnvLogCod, lczzEnvBasCod, lczzEnvComCod;
        String lczzEnvCsmCod, cTienePress, lczzEnvPesCod;
        float ldzzEnvAlmCan, ldzzEnvLogCan, ldzzEnvBasCan, ldzzEnvComCan;
        float ldzzEnvCsmCan, ldzzEnvPesCan;
        int iImpTR, iTipoTR, iMedida;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0",
                lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0", lczzEnvPesTav = "";
        float ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;

        String lczzTip, lczzTiV, cPreERefe = "";
        String cClaveAG = "";

        float ldUCom;
        float dImpPV, dImpTR;
        String cVtaDes;
        float dPreEPorc = 0, dULog = 0, dLog = 0;
        float dCom = 0, dUCom = 0, dCalB = 0;
        float dVtaCan, dVtaPre, dVtaCsm;
        String cVtaPrE = "1";
        String cVtaPrECla = pcPolCla;
        int iVtaPrETip = piPolTip;
        float dVtaPrEVal = ldCalCanPrE;
        float dVtarPrEAdi = 0;

        try {
            oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
            // Si no existe el Articulo
            if (oArticulo == null)
                return;
            // Obtenemos los datos del Articulo
            lcDes = oArticulo.getDes();
            lczzTip = oArticulo.getTipArt();
            ldMul = oArticulo.getMult();
            ldUCom = 0;
            liTiV = oArticulo.getTiva();
            // Tipo de IVA por defecto si el articulo no lo trae
            lczzTiV = oArticulo.getcTipoIva();
            // With no VAT code string the line gets the numeric type at 100 %, padded to 40.
            if (lczzTiV.trim().equals("")) {
                lczzTiV = String.format(Locale.getDefault(), "%02d", liTiV) + "100000";
                lczzTiV = MdShared.RPAD(lczzTiV.trim(), 40);
            }
            liSec = oArticulo.getSecc();
            liDiv = oArticulo.getDiv();
            liFam = oArticulo.getfam();
            liSuf = oArticulo.getSubf();
            liGru = oArticulo.getGru();
            liFab = oArticulo.getFab();
            liMar = oArticulo.getMar();
            ldSumTam = oArticulo.getSumTam();
            ldUndCsm = oArticulo.getUndCsm();
            cTrz = oArticulo.getTrz();
            // Envases a grabar
            lczzEnvAlmCod = oArticulo.getEAlm();
            liEnvAlmPrs = oArticulo.getPreEAlm();
            ldzzEnvAlmCan = oArticulo.getCanEAlm();
            lczzEnvBasCod = oArticulo.getEBas();
            liEnvBasPrs = oArticulo.getPreEBas();
            ldzzEnvBasCan = oArticulo.getCanEBas();

            lczzEnvLogCod = oArticulo.getELog();
            liEnvLogPrs = oArticulo.getPreELog();
            ldzzEnvLogCan = oArticulo.getCanELog();
            lczzEnvComCod = oArticulo.getECom();
            liEnvComPrs = oArticulo.getPreECom();
            ldzzEnvComCan = oArticulo.getCanECom();
            lczzEnvCsmCod = oArticulo.getECsm();
            liEnvCsmPrs = oArticulo.getPreECsm();
            ldzzEnvCsmCan = oArticulo.getCanECSm();
            lczzEnvPesCod = oArticulo.getEPes();
            liEnvPesPrs = oArticulo.getPreEPes();
            ldzzEnvPesCan = oArticulo.getCanEPes();
            // Gift prefix, then padded and cut to exactly 50 characters.
            lcDes = "(P-PPRM)" + lcDes.trim();
            if (lcDes.length() <= 50)
                lcDes = MdShared.RPAD(lcDes.trim(), 50);
            cVtaDes = lcDes.substring(0, 50);
            dVtaCan = ldCalCanPrE;
            dVtaPre = 0;
            // Consumption quantity: services keep the quantity, a multiplier other than 1 divides
            // it, otherwise it is the quantity itself; 12 units with a multiplier of 4 give 3.
            dVtaCsm = (lczzTip.trim().equals("2")) ? dVtaCan :
                ldMul != 1 ? MdShared.Redondea(dVtaCan / ldMul, oGeneral.getDeciCan()) : ldCalCanPrE;
            if (ldUCom > 1) {
                if (dVtaCsm / ldUCom == MdShared.Redondea(dVtaCsm / ldUCom, 0)) {
                    dUCom = ldUCom;
                    dCom = dVtaCsm / ldUCom;
                    if (0 > 1 && dUCom / 0 == MdShared.Redondea(dUCom / 0, 0)) {
                        dULog = 0;
                        dLog = dUCom / 0;
                    }
                }
            } else if (0 > 1 && dVtaCsm / 0 == MdShared.Redondea(dVtaCsm / 0, 0)) {
                dUCom = ldUCom;
                dULog = 0;
                dCom = dVtaCsm;
                dLog = dVtaCsm / 0;
            }

            // Calcular Envases.
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // Obtenemos las taras de los Envases.
                if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                    // Unlike the offer and promotion gifts, tares here are read for any document
                    // kind when packaging is managed.
                    if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", liEnvAlmPrs))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", liEnvBasPrs))) {
                        ldzzEnvBasTar = oArtEnv.getTara();
                        lczzEnvBasTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", liEnvLogPrs))) {
                        ldzzEnvLogTar = oArtEnv.getTara();
                        lczzEnvLogTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", liEnvComPrs))) {
                        ldzzEnvComTar = oArtEnv.getTara();
                        lczzEnvComTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", liEnvCsmPrs))) {
                        ldzzEnvCsmTar = oArtEnv.getTara();
                        lczzEnvCsmTav = oArtEnv.getVArTara();
                    }
                }
                if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                    if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", liEnvPesPrs))) {
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }

            // A packaging quantity of 0 or less is stored as 1.
            ldzzEnvAlmCan = (ldzzEnvAlmCan <= 0) ? 1 : ldzzEnvAlmCan;
            ldzzEnvBasCan = (ldzzEnvBasCan <= 0) ? 1 : ldzzEnvBasCan;
            ldzzEnvLogCan = (ldzzEnvLogCan <= 0) ? 1 : ldzzEnvLogCan;
            ldzzEnvComCan = (ldzzEnvComCan <= 0) ? 1 : ldzzEnvComCan;
            ldzzEnvCsmCan = (ldzzEnvCsmCan <= 0) ? 1 : ldzzEnvCsmCan;
            ldzzEnvPesCan = (ldzzEnvPesCan <= 0) ? 1 : ldzzEnvPesCan;

            cVtaPrE = "1";
            cVtaPrECla = pcPolCla;
            iVtaPrETip = piPolTip;
            dVtaPrEVal = ldCalCanPrE;
            dVtarPrEAdi = 0;

            // A sub-line already at that number stops the insert.
            if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin, liSul))
                return;
            cTienePress = "0";
            if (MdShared.isNumerico(oArticulo.getMed(), 0))
                iMedida = StringToInteger(oArticulo.getMed());

            // Comprobar si el articulo tiene PreS
            if (TienePrese(lcObsArt))
                cTienePress = "1";
            else
                cTienePress = "0";

            // Si esta seleccionado generar Residuos
            dImpPV = oArticulo.getPV();
            // Residue data from the article's group when the 9th character of CAM is "0" or the
            // header has both TipoTR and TR other than "0".
            if (oAgente.getCAM().substring(8, 9).trim().equals("0")
                || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab
                .getTR().trim().equals("0"))) {
                iImpTR = oArticulo.getTR();
                oResiduos = gestorTR.leeGrupoTR(iImpTR);
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                } else {
                    iTipoTR = 0;
                    dImpTR = 0;
                }
            } else {
                iImpTR = 0;
                iTipoTR = 0;
                dImpTR = 0;
            }

            if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))
                iMedida = Integer.parseInt(oArticulo.getMed().trim());
            else
                iMedida = 6; // Por defecto

            pdTamU = 0;
            pdTamC = 0;
            fxTamC(lczzTip, ldSumTam, ldMul, ldUndCsm);

            // Class string of the gift article for fcClasesART.
            String lczzCls = gestorART.ClasesArtString(gestorART.ClasesART(
                lcObsArt, liObsPrs));

            // Preparamos la Cadena SQL
            String cComm1 = "INSERT INTO PedidosLin("
                + "fiPedLin_Ind, "
                + "fcPed , "
                + "fiEje , "
                + "fcSer , "
                + "fiCen , "
                + "fiTer , "
                + "fdNum , "
                + "fiLinea , "
                + "fiSubLinea , "
                + "fcArticulo , "
                + "fiPress , "
                + "fcSiPress , "
                + "fcSiDOS , "
                + "fcDesc , "
                + "fiTIVA , "
                + "fcTipArt , "
                + "fiSecc , "
                + "fiDiv , "
                + "fiFam , "
                + "fiSf , "
                + "fiGru , "
                + "fiFab ,"
                + "fiMar , "
                + "fcSiUnd , "
                + "fiMedi , "
                + "fdMulti , "
                + "fdUCom , "
                + "fdULog , "
                + "fdULoB , "
                + "fdCalB ,"
                + "fdUAlm , "
                + "fiUnd , "
                + "fdCANAlm , "
                + "fdCANBas , "
                + "fdCANLog , "
                + " fdCANCom , "
                + "fdCANCsm , "
                + "fdCan ,"
                + "fcEnvAlmCod , "
                + "fiEnvAlmPrs , "
                + "fdEnvAlmTar , "
                + "fcEnvAlmTaV , "
                + "fdEnvAlmCan ,"
                + "fcEnvBasCod , "
                + "fiEnvBasPrs , "
                + "fdEnvBasTar , "
                + "fcEnvBasTaV , "
                + "fdEnvBasCan ,"
                + "fcEnvLogCod , "
                + "fiEnvLogPrs , "
                + "fdEnvLogTar , "
                + "fcEnvLogTaV , "
                + "fdEnvLogCan ,"
                + "fcEnvComCod , "
                + "fiEnvComPrs , "
                + "fdEnvComTar , "
                + "fcEnvComTaV , "
                + "fdEnvComCan ,"
                + "fcEnvCsmCod , "
                + "fiEnvCsmPrs , "
                + "fdEnvCsmTar , "
                + "fcEnvCsmTaV , "
                + "fdEnvCsmCan ,"
                + "fcEnvPesCod , "
                + "fiEnvPesPrs , "
                + "fdEnvPesTar , "
                + "fcEnvPesTaV , "
                + "fdEnvPesCan ,"
                + "fdTara , " + "fdPrecio , "
                + "fcTDto , "
                + "fdDto , "
                + "fcDtoPP , "
                + "fdIPV , "
                + "fiGTR ,"
                + "fiTR , "
                + "fdITR , "
                + "fcEsEnv , "
                + "fcDep , "
                + "fcFia , "
                + "fdFia , "
                + "fdPesAlm ,"
                + "fdPesLog , "
                + "fdPesCom , "
                + "fdPesCsm , "
                + "fdVolAlm , "
                + "fdVolLog , "
                + "fdVolCom , "
                + "fdVolCsm ,"
                + "fiProm , "
                + "fcRet , "
                + "fcCoE , "
                + "fcCoECla , "
                + "fiCoETip , "
                + "fdCoEVal , "
                + "fiCoEApli ,"
                + "fdCoEPreRES , "
                + "fcCoETipRES , "
                + "fdCoEDtoRES , "
                + "fdCoEPreAJU , "
                + "fcCoELab , "
                + "fcOfe ,"
                + "fcOfeCla , "
                + "fiOfeTip , "
                + "fdOfeValor , "
                + "fdOfeAdi , "
                + "fiOfeApli , "
                + "fdOfePreRES ,"
                + "fcOfeTipRES , "
                + "fdOfeDtoRES , "
                + "fcOfeLabel , "
                + "fcPrE , "
                + "fcPrECla , "
                + "fiPrETipo , "
                + "fdPrEVal , "
                + "fdPrEAdi , "
                + "fcTrz , "
                + "fcRecu , "
                + "fcForNum , "
                + "fdPrTarifa , "
                + "fcInci , "
                + "fcUltVta , "
                + "fdUndCan , "
                + "fdUndTol , "
                + "fdTamU , "
                + "fdTamC ,"
                + "fdPrAju , "
                + "fcTeleventa , "
                + "fcClaveLP , "
                + "fcQuinL, "
                + "fcHRL, "
                + "fcSubv , "
                + "fcGesAC , "
                + "fdImpu1 , "
                + "fdImpu2 , "
                + "fdImpu3 , "
                + "fdImpu4 , "
                + "fdImpu5 ,"
                + "fdImpu6, "
                + "fcDesc1, "
                + "fcPrEApliFra, " + "fcPelTipoIva, "
                + "fcClasesART, "
                + "fcClaveAP ,"
                + "fdPrEExterna,"
                + "fcPrERefeEsta,"
                + "fiReserva) VALUES (";
            // Datos PK
            cComm1 += String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",?,";
            // Here fiTer is a placeholder, bound to StringToInteger(pcShEmisor) in the value
            // array.
            cComm1 += String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,";
            cComm1 += String.format(Locale.getDefault(), "%d", piShCentro)+ ",?,";
            cComm1 += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";
            cComm1 += String.format(Locale.getDefault(), "%03d", liLin) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liSul) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%03d", liObsPrs) + "," + "'" + cTienePress + "',";
            cComm1 += "?,?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liTiV) + ",?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liSec) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liDiv) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liFam) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liSuf) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liGru) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liFab) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", liMar) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", iMedida) + ",";
            cComm1 += MdShared.FloatToString(ldMul, 2) + ",";
            cComm1 += MdShared.FloatToString(dUCom, 0) + ",";
            cComm1 += MdShared.FloatToString(dULog, 0) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getLogBase(), 0) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", 0) + ",";
            cComm1 += MdShared.FloatToString(0, 2) + ",";
            cComm1 += MdShared.FloatToString(dCalB, 2) + ",";
            cComm1 += MdShared.FloatToString(dLog, 2) + ",";
            cComm1 += MdShared.FloatToString(dCom, 2) + ",";
            cComm1 += MdShared.FloatToString(dVtaCsm, 2) + ",";
            cComm1 += MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvAlmPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvBasPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvBasTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvLogPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvLogTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvComPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvComTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvCsmPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
            cComm1 += "?,";
            cComm1 += String.format(Locale.getDefault(), "%d", liEnvPesPrs) + ",";
            cComm1 += MdShared.FloatToString(ldzzEnvPesTar, 2) + ",";
            cComm1 += "?,";
            cComm1 += MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
            cComm1 += MdShared.FloatToString(0, piDeciCan) + ",";
            cComm1 += MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%',";
            cComm1 += MdShared.FloatToString(0, piDeciDto) + ",?,";
            cComm1 += MdShared.FloatToString(dImpPV, 6) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", iImpTR) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", iTipoTR) + ",";
            cComm1 += MdShared.FloatToString(dImpTR, 6) + ",";
            cComm1 += "'0','0','0',";
            cComm1 += MdShared.FloatToString(0, 2) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getLogPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getSumPes(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getComVol(), 3) + ",";
            cComm1 += MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
            cComm1 += String.format(Locale.getDefault(), "%d", 0) + ",";
            cComm1 += "'0','0','', 0, 0, 0, 0, '', 0, 0, ";
            cComm1 += "'','0','', 0, 0, 0, 0, 0, '', 0, '','"
                + cVtaPrE + "',?,"
                    + String.format(Locale.getDefault(), "%d", iVtaPrETip) + ",";
            cComm1 += MdShared.FloatToString(dVtaPrEVal, piDeciPre) + ","
                    + MdShared.FloatToString(dVtarPrEAdi, piDeciPre) + ","
                    + "?,'R','',"
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","
                    + "'','',"
                    + MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","
                    + MdShared.FloatToString(oArticulo.getTol(), 4) + ","
                    + MdShared.FloatToString(pdTamU, 6) + ","
                    + MdShared.FloatToString(pdTamC, 6) + ","
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","
                    + "'0','','', '', '', '', ";
            // Tail columns: six zero taxes, blank second description, fcPrEApliFra '1', then VAT
            // string and classes bound, and the AG key, PrE percentage and reference written
            // inline.
            String cComm2 = "0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?,?,'" + cClaveAG + "', " + dPreEPorc
                + ", '" + cPreERefe +"',0)";
            cComm1 += cComm2;
            // Preparamos los datos para introducir el Articulo
            db.execSQL(cComm1, new Object[] {
                pcShPedido, pcShSerie, StringToInteger(pcShEmisor), lcObsArt,
                oArticulo.getDOS(), cVtaDes, lczzTip, oArticulo.getGEsUnd(),
                lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
                lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
                lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
                oArticulo.getDtopp(), cVtaPrECla, cTrz, lczzTiV, lczzCls });
        } catch (Exception byParam1) {
            // Aviso de Error.
            Toast.makeText(this, byParam1.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Chooses the PREX rule for the whole document. It selects PromExt rows of order 12 valid for
     * the order date whose customer, zone, channel, branch, routes, agent, agency, tipologia,
     * loyalty and seller fields are open or match the header; drops those whose class C is not
     * among the customer's classes or that have a customer or article exception; keeps the lowest
     * level; applies the invoice filter; and reads the winner back into pcPolCla and piPolTip.
     * Finding none leaves pcPolCla empty as fxPxE set it.
     */
    private void LeeCondicionesPREX(){
        String cQuery = "SELECT * FROM PromExt WHERE ";
        String cTipologia;

        //Mejor condicion encontrada
        String lcClaBES = "";
        int iApliBES = 0;
        String cApliFraBES = "";

        // Header values matched against the rule fields.
        String cCli = this.oPedidosCab.getCliente();
        int iDE = this.oPedidosCab.getDE();
        int iZon = this.oCliente.getZona();
        int iCan = this.oPedidosCab.getCanal();
        int iEstab = this.oPedidosCab.getEstab();
        int iRutaRep = this.oPedidosCab.getRutRepa();
        int iRutaMov = this.oPedidosCab.getRutMov();
        int iAgencia = this.oPedidosCab.getAgencia();
        int iVend = this.oPedidosCab.getVen();
        //Se comprueba con LPAD
        cTipologia = MdShared.LPAD(this.oPedidosCab.getFacTipologia(),3);
        int iFide = this.oPedidosCab.getFide();

        //Comunes
        pcCodArt = "";
        // With no article code, presentation 0 and every classification at 0, the article filters
        // only let through rules that leave article, division, family, group, brand, section and
        // manufacturer open.
        piPress = 0;

        String cClaEX = "";
        //---------------------------
        //Datos Articulo
        //---------------------------
        int iDivi, iFam, iSubf, iGru, iMarca, iFab, iSecc;
        //Division
        iDivi = 0;
        //Familia
        iFam = 0;
        //Subfamilia
        iSubf = 0;
        //Grupo
        iGru = 0;
        //Marca
        iMarca = 0;
        //Fabricante
        iFab = 0;
        //Seccion
        iSecc = 0;

        // Lowest level wins; 999999 is the starting bound, so a rule with a level at or above it
        // is not chosen.
        int iNivBest = 999999;

        //Fecha del pedido en formato aaaammdd
        String cFecha = this.oPedidosCab.getFecha();
        // The header date is read with day, month and year at characters 1-2, 4-5 and 7-10 and
        // rearranged to yearmonthday, so it compares as text with the rule dates.
        String cFecha1 = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

        try {

            //Fecha
            cQuery += "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= ?                        AND PromExt.ffPromFechaFin >= ?)) AND ";
            //Articulo
            cQuery = cQuery + " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = ? AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = ? AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(),"%03d", piPress ) + " ) ) " + " AND ";
            //division
            cQuery = cQuery + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            //Familia
            cQuery = cQuery + "( PromExt.fiPromFam = 0 " + "OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = 0 ) " + "OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            //Grupo
            cQuery = cQuery + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            //Marca
            cQuery = cQuery + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            //Cliente. 1000 para todas las direcciones de envio
            cQuery = cQuery + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = ? AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(),"%04d", iDE ) + " ) )  AND ";
            //Zona
            cQuery = cQuery + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            //Canal
            cQuery = cQuery + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            //Sucursal
            cQuery = cQuery + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            //RutRep
            cQuery = cQuery + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            //Agente
            cQuery = cQuery + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            //Ruta
            cQuery = cQuery + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            //Agencia
            cQuery = cQuery + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            //Tipologia
            cQuery = cQuery + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
            //Fidelizado
            cQuery = cQuery + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            //Vendedor
            cQuery = cQuery + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            //Seccion
            cQuery = cQuery + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND ";
            //Fabricante -> Siempre va al final
            cQuery = cQuery + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") ";

            //Tipo Orden a 12 en todos
            cQuery = cQuery + "AND (PromExt.fiPromOrden = 12)";

            // Seven bound values in order: date twice, padded article code twice, customer twice,
            // tipologia.
            String[] aArgs = new String[] { cFecha1, cFecha1,
                    MdShared.LPAD(pcCodArt,15), MdShared.LPAD(pcCodArt,15),
                    cCli, cCli, cTipologia };

            Cursor oCursor = db.rawQuery(cQuery, aArgs);

            //Recorrido de condiciones
            if (oCursor.moveToFirst()) {

                do {

                    String cClaA = oCursor.getString(35);
                    String cClaC = oCursor.getString(36);

                    //La clase C, si tiene valor, debe estar entre las clases del cliente
                    boolean lOK = true;
                    // Class C must appear in pcClasesCLI followed by ";"; class A is not tested
                    // here.
                    if (!cClaC.trim().equals("") && !pcClasesCLI.contains(cClaC.trim() + ";"))
                        lOK = false;

                    if (lOK) {

                        String lcxArt = MdShared.LPAD(oCursor.getString(1),15);
                        String lcxCli = MdShared.LPAD(oCursor.getString(10),10);
                        String lcxTig = MdShared.LPAD(oCursor.getString(32), 3);
                        String cClaA1 = MdShared.RPAD(cClaA.trim(), 5);
                        String cClaC1 = MdShared.RPAD(cClaC.trim(), 5);
                        // The rule key is rebuilt in the same fixed-width layout fxCOfe and fxCPrE
                        // parse: a 15-character article, numbers of 4 or 3 digits, a 10-character
                        // customer, a 3-character tipologia and 5-character classes A and C, 95
                        // characters in all.
                        String lcClaEx = lcxArt +
                                String.format(Locale.getDefault(), "%04d", oCursor.getInt(2)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(3)) +
                                String.format(Locale.getDefault(), "%04d", oCursor.getInt(4)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(5)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(6)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(7)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(8)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(9)) +
                                lcxCli +
                                String.format(Locale.getDefault(), "%04d", oCursor.getInt(11)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(12)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(14)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(13)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(30)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(31)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(27)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(28)) +
                                lcxTig +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(33)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(34)) +
                                cClaA1 +
                                cClaC1;

                        //Si existe excepcion para el cliente la promocion no es valida
                        int iNum;
                        // Customer exception: a PromocionesExc row with "C" plus the key, the
                        // padded customer and the delivery address discards the rule. Values are
                        // escaped with DatabaseUtils.sqlEscapeString. ExecuteScalar counts rows,
                        // and any non-zero count, its −1 error code included, discards the rule.
                        String cWhere = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaEx) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cCli,15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(),"%3d", iDE );
                        iNum = ExecuteScalar(cWhere);

                        if ( iNum == 0 ) {

                            //Vemos si existe el articulo en la lista de excepciones
                            cWhere = "SELECT fcPromExcClave FROM PromocionesExc " +
                                    "WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaEx) +
                                    " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) +
                                    " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(),"%03d", piPress);
                            // Article exception, checked with the empty article code and
                            // presentation 0.
                            iNum = ExecuteScalar(cWhere);

                            if (iNum == 0) {

                                //Busqueda de la promocion mas prioritaria
                                int iNivel = oCursor.getInt(23);
                                // Ties keep the first row read.
                                if (iNivel < iNivBest) {

                                    iNivBest = iNivel;
                                    // The stored key adds six zeros, 101 characters in all.
                                    lcClaBES = lcxArt +
                                            String.format(Locale.getDefault(), "%04d", oCursor.getInt(2)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(3)) +
                                            String.format(Locale.getDefault(), "%04d", oCursor.getInt(4)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(5)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(6)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(7)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(8)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(9)) +
                                            lcxCli +
                                            String.format(Locale.getDefault(), "%04d", oCursor.getInt(11)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(12)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(14)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(13)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(30)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(31)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(27)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(28)) +
                                            lcxTig +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(33)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(34)) +
                                            cClaA1 +
                                            cClaC1 +
                                            String.format(Locale.getDefault(), "%06d", 0);

                                    // Column 24 is the invoice flag and column 18 the application
                                    // type checked below.
                                    cApliFraBES = oCursor.getString(24);
                                    iApliBES = oCursor.getInt(18);
                                }

                            }

                        }

                    }

                } while (oCursor.moveToNext());

                oCursor.close();

                //Se mira si es Factura para aplicar la promocion o no
                if( !lcClaBES.trim().equals("") && piFactura != 0 && iApliBES != 7 && iApliBES != 12 ) {
                    // Types 7 and 12 skip the invoice filter. Otherwise, with piFactura 1 a rule
                    // whose flag is "0" is dropped, with 2 one whose flag is "1".
                    if( piFactura == 1 && cApliFraBES.trim().equals("0") )
                        lcClaBES = "";
                    if( piFactura == 2 && cApliFraBES.trim().equals("1") )
                        lcClaBES = "";
                }

                if( !lcClaBES.trim().equals("") ) {

                    //Desglose de la clave
                    //Articulo
                    String lcxArt = lcClaBES.substring(0, 15);
                    // The key is split back into the values the rule lookup takes, with the same
                    // padding rules as the offers.
                    if( lcxArt.trim().equals("") )
                        lcxArt = "               ";
                    else if( !lcxArt.substring(0, 1).trim().equals("") )
                        lcxArt = lcxArt.trim();

                    //Cliente
                    String lcxCli = lcClaBES.substring(41, 51);
                    if( lcxCli.trim().equals("") )
                        lcxCli = "          ";
                    else if( !lcxCli.substring(0, 1).trim().equals("") )
                        lcxCli = lcxCli.trim();

                    //Tipologia
                    String lcxTig = MdShared.LPAD(lcClaBES.substring(76, 79), 3);
                    if( lcxTig.trim().equals("") )
                        lcxTig = "   ";
                    else if( !lcxTig.substring(0, 1).trim().equals("") )
                        lcxTig = lcxTig.trim();

                    //Clase A
                    String cClaseA = lcClaBES.substring(85, 90);

                    //Clase C
                    String cClaseC = lcClaBES.substring(90, 95);

                    // Read with selector 12; a found rule sets piPolTip to its type and pcPolCla
                    // to the key plus 15 characters: the padded article code when the rule is for
                    // a single article, otherwise 15 spaces.
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcClaBES.substring(15, 19)),
                            StringToInteger(lcClaBES.substring(19, 22)), StringToInteger(lcClaBES.substring(22, 26)),
                            StringToInteger(lcClaBES.substring(26, 29)), StringToInteger(lcClaBES.substring(29, 32)),
                            StringToInteger(lcClaBES.substring(32, 35)), StringToInteger(lcClaBES.substring(35, 38)),
                            StringToInteger(lcClaBES.substring(38, 41)), lcxCli,
                            StringToInteger(lcClaBES.substring(51, 55)), StringToInteger(lcClaBES.substring(55, 58)),
                            StringToInteger(lcClaBES.substring(58, 61)), StringToInteger(lcClaBES.substring(61, 64)),
                            StringToInteger(lcClaBES.substring(64, 67)), StringToInteger(lcClaBES.substring(67, 70)),
                            StringToInteger(lcClaBES.substring(70, 73)), StringToInteger(lcClaBES.substring(73, 76)),
                            lcxTig, StringToInteger(lcClaBES.substring(79, 82)),
                            StringToInteger(lcClaBES.substring(82, 85)), cClaseA, cClaseC, 12);

                    if (oPromExt != null) {
                        piPolTip = oPromExt.getTipo();
                        pcPolCla = lcClaBES;
                        //Promocion de articulo unico
                        if (oPromExt.getUnico().trim().equals("1"))
                            pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt, 15);
                        else
                            pcPolCla = pcPolCla + "               ";
                    }
                }
            } else {
                oCursor.close();
            }

        }

        catch (Exception e) {
            // cClaEX is always empty at this point. Any failure, including a short date, ends up
            // here.
            AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), cClaEX );
        }

    }

	/**
	 * First of two steps that compute pdTOTALREGA for the PREX threshold. It resets the footer
	 * accumulators and the VAT buckets in TmpIvas, zeroes returnable packaging quantities in
	 * TmpEnvase, then adds each non-televenta line whose article has fcArtGrefu "1" into the
	 * bucket of its numeric VAT type, with green tax, residue, promotion base, deposit and
	 * logistics figures. BaseTOTALT turns the buckets into taxes.
	 */
	private void BaseTOTAL() {
		pdPieFianza = 0;
		pdPieLogPes = 0;
		pdPieLogVol = 0;
		pdPieLogImp = 0;
		piTivCli = -1;
		
		float dxCan;
		int iNum;
		float dCantidad;
		float ldVal;
		float dImp;
		int iTivL, iTivaAcum;
		float TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm;
		String cQuery;
		String cQuery1;
		Cursor rdr2;
		
		//
		// Elimino cantidades de envases retornables
		//
		try {
			dxCan = 0;
			// Returnable packaging entries get fdEnvEnt 0 before the buckets are rebuilt.
			cQuery = "UPDATE TmpEnvase SET fdEnvEnt = "+ MdShared.FloatToString(dxCan, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
			db.execSQL(cQuery);
			 
			gestorTMPIVAS.Acerado();
			// The value returned is kept in piTivCli; later code treats −1 as no forced type.
			piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(),
					oPedidosCab.getRegFis());

		} catch (Exception err) {
			AvisoSale("ERROR (BaseTOTAL(1))", err.getMessage(), "");
		}

		//
		// Leo líneas para actualizar temporal de IVA
		//
		try {
			// Key values are written into the SQL as text, pedido and serie between quotes.
			cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, " +
					"fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " +
					"fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, " +
					"fdCANCom, fdPesCom, fdVolCom, " +
					"fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, " +
					"fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
					"fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, " +
					"fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress " +
					"FROM PedidosLin " + 
					" WHERE PedidosLin.fcPed = '"+ pcShPedido + "' AND PedidosLin.fiEje = " + 
					String.format(Locale.getDefault(),"%04d", piShEjer) + " AND PedidosLin.fcSer = '" + pcShSerie + "'" +
					" AND PedidosLin.fiCen = " +String.format(Locale.getDefault(),"%d", piShCentro) + 
					" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", Integer.parseInt(pcShEmisor)) +
					" AND PedidosLin.fdNum = "+ String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") + 
					" AND PedidosLin.fcTeleventa = '0'" +
					" ORDER BY fiLinea, fiSublinea ";
	
			rdr2 = db.rawQuery(cQuery, null);
			if (rdr2.moveToFirst()) {
				do {
					if (rdr2.getString(0).trim().equals("0")) {
					// Solo se procesan los artículos con fcArtGrefu = '1'
					cQuery1 = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '" +
							MdShared.LPAD(rdr2.getString(46), 15) +
							"' AND Articulos.fiArtPrese = " + rdr2.getInt(47) +
							" AND Articulos.fcArtGrefu = '1'";
	
					// ExecuteScalar counts matching article rows; only lines whose article
					// qualifies are added.
					iNum = ExecuteScalar(cQuery1);
					
					if (iNum != 0){
							// Obtenemos parametros de cada línea de venta del cliente
							//
							TmpBaD = 0;
							TmpBasPV = 0;
							TmpBasTR = 0;
							TmpBasProm = 0;

							// Net amount: 4 units at 3.00 with a discount of 0.50 of a type other
							// than "%" give 12.00 − 2.00 = 10.00; with 10 % they give 10.80.
							dCantidad = rdr2.getFloat(1);
							dImp = dCantidad * rdr2.getFloat(2);
							dImp = MdShared.Redondea(dImp, piDeciLin);
							
							if (rdr2.getFloat(3) != 0) {
								if (rdr2.getString(4).trim().equals("%")) {
									dImp = dImp - ((rdr2.getFloat(3) * dImp) / 100);
								} else {
									dImp = (dImp - (rdr2.getFloat(3) * dCantidad));
								}
							}
	
							dImp = MdShared.Redondea(dImp, piDeciLin); // Redondeo a los decimales de línea
							//
							// Si la empresa do es solo ventas y esta esta configurado para que los servicios tributen por tipo base, el tipo de
							// IVA de las líneas de servicios pasa a ser del 0%
							//
							iTivL = rdr2.getInt(5);
	
							// DOS documents with that setting put the line under VAT type 0.
							if (pcDos.trim().equals("1")) {
								if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
									iTivL = 0;
								}
							}
							//
							// Obtenemos el tipo de iva de la linea en curso o el tipo predeterminado
							//
							iTivaAcum = iTivL;
							// Leemos cache de iva
							oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivL);
							// A VAT type with no bucket is accumulated under type 0.
							if (oTmpIvas != null) {
								TmpSub = oTmpIvas.getSub();
								TmpBaD = oTmpIvas.getBaD();
								TmpBasPV = oTmpIvas.getBasPV();
								TmpBasTR = oTmpIvas.getBasTR();
								TmpBasProm = oTmpIvas.getBasProm();
							} else {// si no existe lógicamente cojo el tipo de iva 0
								iTivaAcum = 0;
								oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
							}
							// Acumulación de línea de venta
							TmpSub = oTmpIvas.getSub() + dImp;
	
							// Lines with fcDtoPP "1" also add to the discount base.
							if (rdr2.getString(6).trim().equals("1")) {
								// Acumula la base de descuento
								TmpBaD = oTmpIvas.getBaD() + dImp;
							}
							
							// When green tax is managed and the header has PV "1", quantity times
							// fdIPV goes to the green base; with setting "2" it is also taken out
							// of the subtotal and, for discountable lines that are not deposits,
							// out of the discount base.
							if (!oGeneral.getVerde().trim().equals("0")) { // Si gestiona IVA Verde
								if (oPedidosCab.getPV().trim().equals("1")) {
									ldVal = MdShared.Redondea(
											(rdr2.getFloat(7) * dCantidad),
											piDeciLin);
									TmpBasPV = oTmpIvas.getBasPV() + ldVal;
	
									if (oGeneral.getVerde().trim().equals("2")) { 
										// El importe verde se resta de base imponible
										TmpSub = TmpSub - ldVal;
										if (rdr2.getString(6).trim().equals("1")) {
											if (rdr2.getString(8).trim().equals("0")) {
												TmpBaD = TmpBaD - ldVal;
											}
										}
									}
								}
							}
	
							// Residue value, when residues are managed, the line has a residue
							// type and the header TR is "1": type 1 is a percentage, taken on the
							// amount with setting "1" and extracted from it otherwise (110.00 at
							// 10 gives 110.00 − 100.00 = 10.00); other types are an amount per
							// unit. Setting "2" also takes it out of the bases.
							if (!oGeneral.getResiduos().trim().equals("0")) { 
								// Si se gestionan productos residuos
								if (rdr2.getInt(9) != 0) {
									// Si el articulo lleva residuo
									if (oPedidosCab.getTR().trim().equals("1")){
										// Si no Cliente excento TR
										
										if (rdr2.getInt(9) == 1) {
											// Calculo de residuo porcentual
											if (oGeneral.getResiduos().trim().equals("1")) {
												// A Precio
												ldVal = MdShared.Redondea(((rdr2.getFloat(10) * dImp) / 100),2);

											} else {
												// Calculo de precios IVA incluido
												ldVal = MdShared.Redondea((dImp- ((dImp) / (((100) + rdr2.getFloat(10)) / 100))),2);
												
											}

										} else {
											// Calculo de residuo Importe absoluto
										ldVal = MdShared.Redondea((rdr2.getFloat(10) * dCantidad),piDeciLin);
										}
										
										TmpBasTR = oTmpIvas.getBasTR() + ldVal;

										if (oGeneral.getResiduos().trim().equals("2")) {
											// El importe del TR se resta de base imponible
											TmpSub = TmpSub - ldVal;

											if (rdr2.getString(6).trim().equals("1")) {
												if (rdr2.getString(8).trim().equals("0")) {
													TmpBaD = TmpBaD - ldVal;
												}
											}
										}
									}
								}
							}
	
							// On headers with IvaProm, lines at price 0 add tariff times quantity
							// to the promotion base, rounded to 2.
							if (oPedidosCab.getIvaProm() != 0) {
								// Compensación IVA en precio
								if (rdr2.getFloat(2) == 0) {
									// Si el precio del artículo es 0
									TmpBasProm = oTmpIvas.getBasProm() + MdShared.Redondea(rdr2.getFloat(11) * dCantidad, 2);
								}
							}

							// Deposit lines are also summed into pdPieFianza.
							if (rdr2.getString(8).trim().equals("1")) // Si fianza
								pdPieFianza = pdPieFianza + dImp;

							// With logistics billing, services add consumption weight and volume
							// times quantity; other lines use the first non-zero among storage,
							// logistic and purchase quantities with that unit's weight and volume,
							// else the consumption quantity.
							if (oPedidosCab.getFacLog().trim().equals("1")) {
								// Acumulación de peso, volumen e importe para la facturación por logística
								if (rdr2.getString(12).trim().equals("2")) {
									pdPieLogPes = pdPieLogPes	+ (rdr2.getFloat(13) * dCantidad);
									pdPieLogVol = pdPieLogVol	+ (rdr2.getFloat(14) * dCantidad);
									pdPieLogImp = pdPieLogImp + dImp;
								} else {
									if (rdr2.getFloat(15) != 0) {
										// Almacén
										pdPieLogPes = pdPieLogPes	+ (rdr2.getFloat(15) * rdr2.getFloat(16));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(15) * rdr2.getFloat(17));
									} else if (rdr2.getFloat(18) != 0) {
										// Logística
										pdPieLogPes = pdPieLogPes + (rdr2.getFloat(18) * rdr2.getFloat(19));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(18) * rdr2.getFloat(20));
									} else if (rdr2.getFloat(21) != 0) {
										// Compras
										pdPieLogPes = pdPieLogPes + (rdr2.getFloat(21) * rdr2.getFloat(22));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(21) * rdr2.getFloat(23));
									} else {
										// Consumo
										pdPieLogPes = pdPieLogPes + (rdr2.getFloat(24) * rdr2.getFloat(13));
										pdPieLogVol = pdPieLogVol + (rdr2.getFloat(24) * rdr2.getFloat(14));
									}
									pdPieLogImp = pdPieLogImp + dImp;
								}
							}
							
							// Actualizo totales
							gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
					}
				}
				} while (rdr2.moveToNext());
			}
			rdr2.close();

		} catch (Exception err) {
			AvisoSale("ERROR (BaseTOTAL(2))", err.getMessage(), "");
		}
		
	}

	/**
	 * Turns the TmpIvas buckets into taxes: per bucket it adds the footer discount and the green
	 * and residue bases; then puts the logistics and invoice charges into their VAT buckets; then
	 * computes VAT and surcharge quotas per type; then financing. The result is pdTOTALREGA, the
	 * total fxPxE compares with the tier thresholds.
	 */
	private void BaseTOTALT()
	{
		Cursor rdr;
		Cursor rdr1;
		
		try {
			String cQuery;
			float dDto;
			float dBas1 = 0;
			float dBas;
			float dPorIva;
			float dBasProm;
			float dCIVA = 0;
			float dCIVAPV;
			float dCIVATR;
			float dCIVASc = 0;
			float dCREQSc = 0;
			float dCREQ = 0;
			float dCREQPV = 0;
			float dCREQTR = 0;
			String cQuery1;
			float dTot = 0;

			cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
			rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {
				do {
					dDto = 0;
					dBas = rdr.getFloat(1);

					// The header percentage is applied to the discount base and added with its
					// sign: a discount base of 100.00 and −3 give −3.00, so a subtotal of 100.00
					// becomes 97.00.
					if (oPedidosCab.getDtoQto() != 0) {
						dDto = MdShared.Redondea((rdr.getFloat(2) * oPedidosCab.getDtoQto()) / 100, 2);
						dBas = rdr.getFloat(1) + dDto;
					}

					// Green base joins the taxable base with settings "1" and "2"; the residue
					// base always joins it.
					if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) {
						dBas = dBas + rdr.getFloat(3);
					}

					dBas = dBas + rdr.getFloat(4);
					dBas1 = dBas1 + dBas;
					gestorTMPIVAS.AcumulaI(rdr.getInt(0), dDto, dBas);
				} while (rdr.moveToNext());
			}
			rdr.close();

			// Logistics charge: none when character 4 of getPlus() is "0" and the base is 0;
			// otherwise CalcuLogi when a table was loaded, under the General logistics VAT type,
			// replaced by the customer's type when there is one and by 0 for DOS documents with
			// that setting.
			if (oPedidosCab.getFacLog().trim().equals("1")) {
				if (oGeneral.getPlus().substring(3,4).trim().equals("0") && dBas1 == 0) {
					pdPieLogi = 0;
					piPieLogTiva = 0;
				} else {
					if (oTabLogi != null) {
						pdPieLogi =  CalcuLogi();
						piPieLogTiva = oGeneral.getTivaLog();
						if (piTivCli != -1) piPieLogTiva = piTivCli;

						if (pcDos.trim().equals("1")) {
							if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
								piPieLogTiva = 0;
							}
						}
						// Suma de base en temporal
						oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
						dBas = oTmpIvas.getBas() + pdPieLogi;
						gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
						dBas1 = dBas1 + pdPieLogi;
					}
				}
			}
			//
			// Gastos de gestión de facturas
			//
			if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && oPedidosCab.getGesFac().trim().equals("1")) {
				// Invoice charge, only outside "Pedido" documents with GesFac "1": CalGes on the
				// base that already includes the logistics charge.
				if (oTabGesFac != null) {

					pdPieGesFac = CalGes(dBas1);
					piPieGesTiva = oGeneral.getTivaGF();
					if (piTivCli != -1) piPieGesTiva = piTivCli;

					if (pcDos.trim().equals("1")) {
						if (oGeneral.getGesDOS().substring(2, 3).equals("0")) {
							piPieGesTiva = 0;
						}
					}

					// Suma de base en temporal
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
					dBas = oTmpIvas.getBas() + pdPieGesFac;
					gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
					dBas1 = dBas1 + pdPieGesFac;
				}
			}

			//
			// Fórmula de orden
			//
			pdTOTALBases = 0;

			cQuery1 = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
			rdr1 = db.rawQuery(cQuery1, null);
			if (rdr1.moveToFirst()) {
				do {
					// Type 0 rows get no quota. Quota is base times rate / 100 rounded to 2: 97.00
					// at 21 gives 20.37. With TivaProm 2 the promotion base's quota joins the main
					// quota, with 1 it is kept apart.
					if (rdr1.getInt(0) != 0) { // Si tiene tipo
						dBas = MdShared.Redondea(rdr1.getFloat(1), 2);

						dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);
						dCIVASc = 0;
						dCREQSc = 0;

						dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);

						dCIVA = MdShared.Redondea((dBas * dPorIva) / 100, 2);

						if (dBasProm != 0) {
							if (oGeneral.getTivaProm() == 2){
								dCIVA = dCIVA + MdShared.Redondea(
										(dBasProm * dPorIva) / 100, 2);
							}

							if (oGeneral.getTivaProm() == 1) {
								dCIVASc = MdShared.Redondea(
										(dBasProm * dPorIva) / 100, 2);
							}
						}
						dCIVAPV = MdShared.Redondea(
								(rdr1.getFloat(4) * rdr1.getFloat(2)) / 100, 2);
						dCIVATR = MdShared.Redondea(
								(rdr1.getFloat(5) * rdr1.getFloat(2)) / 100, 2);

						// Surcharge quotas only when the header's fiscal regime has surcharge.
						if (oPedidosCab.getRegFisReq().trim().equals("1")) {
							dCREQ = MdShared.Redondea(
									(rdr1.getFloat(1) * rdr1.getFloat(6)) / 100, 2);
							if (rdr1.getFloat(3) != 0) {
								if (oGeneral.getTivaProm() == 2) {
									dCREQ = dCREQ + MdShared.Redondea((rdr1.getFloat(3) * rdr1.getFloat(6)) / 100,2);
								}
								
								if (oGeneral.getTivaProm() == 1) {
									dCREQSc = MdShared.Redondea(
											(rdr1.getFloat(3) * rdr1.getFloat(6)) / 100, 2);
								}
							}
							dCREQPV = MdShared.Redondea(
									(rdr1.getFloat(4) * rdr1.getFloat(6)) / 100, 2);
							dCREQTR = MdShared.Redondea(
									(rdr1.getFloat(5) * rdr1.getFloat(6)) / 100, 2);
						}

						gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA,
								dCIVASc, dCIVAPV,
								dCIVATR, dCREQ, dCREQSc,
								dCREQPV, dCREQTR);
					}

					// dTot adds each bucket's base with the quota and surcharge computed for it.
					dTot = rdr1.getFloat(1) + dTot + dCIVA + dCREQ;
					pdTOTALBases = pdTOTALBases + rdr1.getFloat(1);

				} while (rdr1.moveToNext());
			}
			rdr1.close();

			// Si hay financiación
			if (oPedidosCab.getFinPorce() != 0) { 
				// Financing is FinPorce percent of the total: 2 % of 500.00 is 10.00. It is
				// floored at 0 and taxed with the rates of the FinIVA bucket when FinIVA is set.
				pdFinan = MdShared.Redondea((oPedidosCab.getFinPorce() * dTot) / 100, 2);
			}

			if (pdFinan < 0) pdFinan = 0;
			
			// Sumamos IVA al importe financiado
			if (pdFinan != 0) {
				if (oPedidosCab.getFinIVA() != 0) {
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
					pdPivaFin = oTmpIvas.getIVA();
					pdCIVAFin = MdShared.Redondea((pdFinan * oTmpIvas.getIVA()) / 100, 2);
					if (oPedidosCab.getRegFisReq().trim().equals("1")) {
						pdPreqFin = oTmpIvas.getREQ();
						if (pdPreqFin != 0) { 
							pdCREQFin = MdShared.Redondea((pdFinan * oTmpIvas.getREQ()) / 100, 2);
						}
					}
				}
			}

			// Total with taxes and financing, the figure fxPxE tests against the PREX tiers.
			pdTOTALREGA = MdShared.Redondea(pdFinan + dTot
					+ pdCIVAFin + pdCREQFin, 2);

		} catch (Exception err) {
			AvisoSale("ERROR (fxOrdenaT)", err.getMessage(), "");
		}
	}

    /**
     * Recomputes the VAT buckets for the final totals. Unlike BaseTOTAL it takes every
     * non-televenta line except those with article "***", and passes each line's amount to
     * fxOrdenaDiva, which splits it across the VAT types in fcPelTipoIva. Deposit and logistics
     * accumulators are rebuilt here too; fxOrdenaT must follow to compute taxes.
     */
    private  void fxOrdena() {

        float ldImp = 0, ldImp1 = 0;
        boolean lFian;

        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;

        try {
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        }
        catch (Exception e) { Aviso("ERROR (fxOrdena(1))"); }

        try {

            String cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo " +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = '" + pcShPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer) + " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";

            Cursor rdr2 = db.rawQuery(cQuery, null);

            if(rdr2.moveToFirst()) {
                do {

                    //SOLO LA VENTA NORMAL , Y NO EL COMENTARIO
                    if (rdr2.getString(0).trim().equals("0") && !rdr2.getString(47).trim().equals("***")) {
                        float precio = rdr2.getFloat(2);
                        float Cantidad = rdr2.getFloat(1);

                        // MdShared's arithmetic helpers compute the amount, discount by percent or
                        // per unit as in BaseTOTAL, then rounded to piDeciLin.
                        ldImp = MdShared.bMultiplica(Cantidad, precio);

                        if (rdr2.getFloat(3) != 0) {
                            if (rdr2.getString(4).trim().equals("%")) {
                                ldImp = MdShared.bResta(ldImp, MdShared.bPorcen(ldImp, rdr2.getFloat(3)));
                            } else {
                                ldImp = MdShared.bResta(ldImp, MdShared.bMultiplica(Cantidad, rdr2.getFloat(3)));
                            }
                        }

                        ldImp1 = MdShared.Redondea(ldImp, piDeciLin);

                        // Acumulador Piedecu de Precio de Fianza
                        if (rdr2.getString(8).trim().equals("0")) {
                            lFian = false;
                        } else {
                            lFian = true;
                            pdPieFianza += ldImp1;
                        }

                        // Column 6 is passed both as the discount-base flag and as the flag for
                        // the green and residue deductions; column 8 is the deposit flag.
                        fxOrdenaDiva(lFian, ldImp1, rdr2.getString(46), rdr2.getString(6), Cantidad,
                                rdr2.getFloat(7), rdr2.getString(6), rdr2.getString(8), rdr2.getInt(9),
                                rdr2.getFloat(10), rdr2.getFloat(2), rdr2.getFloat(11));

                        // Acumulador Piedecu de Precio de Unidades Logisticas
                        if (oPedidosCab.getFacLog().trim().equals("1")) {
                            if (rdr2.getString(12).trim().equals("2")) {
                                pdPieLogPes += Cantidad * rdr2.getFloat(13);
                                pdPieLogVol += Cantidad * rdr2.getFloat(14);
                                pdPieLogImp += ldImp1;
                            } else {
                                if (rdr2.getFloat(15) != 0) {
                                    pdPieLogPes += rdr2.getFloat(15) * rdr2.getFloat(16);
                                    pdPieLogVol += rdr2.getFloat(15) * rdr2.getFloat(17);
                                } else if (rdr2.getFloat(18) != 0) {
                                    pdPieLogPes += rdr2.getFloat(18) * rdr2.getFloat(19);
                                    pdPieLogVol += rdr2.getFloat(18) * rdr2.getFloat(20);
                                } else if (rdr2.getFloat(21) != 0) {
                                    pdPieLogPes += rdr2.getFloat(21) * rdr2.getFloat(22);
                                    pdPieLogVol += rdr2.getFloat(21) * rdr2.getFloat(23);
                                } else {
                                    pdPieLogPes += rdr2.getFloat(24) * rdr2.getFloat(13);
                                    pdPieLogVol += rdr2.getFloat(24) * rdr2.getFloat(14);
                                }
                                pdPieLogImp += ldImp1;
                            }
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        }
        catch (Exception e) { Aviso("ERROR (fxOrdena(2))"); }
    }

    /**
     * Same steps as BaseTOTALT with MdShared arithmetic, also storing the discount and per-type
     * quotas through AcumulaI and AcumulaIVAS, and ending with pdTOTAL and pdTOTALBases, which
     * includes the financing amount.
     */
    private void fxOrdenaT() {

        float ldBas=0,ldBa1,ldTbP,ldTbT;
        float ldIv1 = 0;
        float ldIv2 = 0;
        float ldIv3 = 0;
        float ldIv4 = 0;
        float ldIv5 = 0;
        float ldIv6 = 0;
        float ldIvP=0,ldIvT=0;
        float ldTot=0,ldBasTot=0;
        float ldDTp=0;

        try {

            String cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip ";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()) {
                do {
                    ldBa1 = MdShared.Redondea(rdr1.getFloat(1), 2);
                    ldBas = ldBa1;
                    if (oPedidosCab.getDtoQto() != 0) {
                        // Header percentage on the discount base, added with its sign.
                        ldDTp = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(2), oPedidosCab.getDtoQto()), 2);
                        ldBas = MdShared.bSuma(ldBas, ldDTp);
                    }

                    // TxerVerde
                    if (oGeneral.getVerde().trim().equals("1") ||oGeneral.getVerde().trim().equals("2")) {
                        ldBas = MdShared.bSuma(ldBas, rdr1.getFloat(3));
                    }
                    ldBas = MdShared.bSuma(ldBas, rdr1.getFloat(4));
                    ldBasTot = MdShared.bSuma(ldBasTot, ldBas);
                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), ldDTp, ldBas);
                }
                while (rdr1.moveToNext());
            }
            rdr1.close();

            // Piedecu Gastos Logisticos
            if (oPedidosCab.getFacLog().trim().equals("1")) {

                // Logistics charge with the same conditions and VAT type choice as BaseTOTALT.
                if (oGeneral.getPlus().substring(3 ,4).trim().equals("0") && ldBasTot == 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else {
                    if (oTabLogi == null) { } else {
                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();

                        if (piTivCli != -1) {
                            piPieLogTiva = piTivCli;
                        }

                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(1,2).trim().equals("0")) {
                                piPieLogTiva = 0;
                            }
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);

                        float dSuma = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, dSuma);

                        ldBasTot = MdShared.bSuma(ldBasTot, pdPieLogi);
                    }
                }
            }

            // Piedecu Gastos Financieros
            if (oPedidosCab.getDocDoc().trim().equals("Pedido")) { } else {

                if (oPedidosCab.getGesFac().trim().equals("1")) {

                    if (oTabGesFac == null) { } else {
                        pdPieGesFac = CalGes(ldBasTot);
                        piPieGesTiva = oGeneral.getTivaGF();

                        if (piTivCli != -1) {
                            piPieGesTiva = piTivCli;
                        }

                        if (pcDos.trim().equals("1")) {
                            if (oGeneral.getGesDOS().substring(2,3).equals("0")) {
                                piPieGesTiva = 0;
                            }
                        }

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        float dSuma = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dSuma);

                        ldBasTot = MdShared.bSuma(ldBasTot, pdPieGesFac);
                    }
                }
            }

            int liVal = 0;
            pdTOTALBases = 0;

            String cQuery1 = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";
            rdr1 = db.rawQuery(cQuery1, null);

            if(rdr1.moveToFirst()) {
                do {

                    if (rdr1.getInt(0) != 0) {
                        MdShared.Redondea(rdr1.getFloat(7), 2);
                        ldBas = MdShared.Redondea(rdr1.getFloat(1), 2);

                        ldBa1 = MdShared.Redondea(rdr1.getFloat(3), 2);

                        ldTbP = MdShared.Redondea(rdr1.getFloat(2), 2);

                        ldIv1 = ldBas;
                        // ldIv1 is the main VAT, ldIv2 the VAT on the promotion base kept apart,
                        // ldIv3 on the green base, ldIv4 on the residue base, ldIv5 the surcharge,
                        // ldIv6 the surcharge on the promotion base, ldIvP and ldIvT the surcharge
                        // on the green and residue bases.
                        ldIv1 = MdShared.Redondea(MdShared.bPorcen(ldIv1, ldTbP), 2);
                        ldIv2 = 0;
                        ldIv6 = 0;

                        if (ldBa1 != 0) {
                            // Promociones
                            if (oGeneral.getTivaProm() == 2) {
                                ldIv1 = MdShared.bSuma(ldIv1, MdShared.Redondea(MdShared.bPorcen(ldBa1, ldTbP), 2));
                            }

                            if (oGeneral.getTivaProm() == 1) {
                                ldIv2 = MdShared.Redondea(MdShared.bPorcen(ldBa1, ldTbP), 2);
                            }
                        }

                        // Piedecu Tasacione Verdes
                        ldIv3 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(2)), 2);

                        // Piedecu Residuos
                        ldIv4 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                        // Recargo de equivalencia
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            ldTbT = rdr1.getFloat(6);
                            ldIv5 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(1), ldTbT),2);

                            if (rdr1.getFloat(3) != 0) {
                                // Promociones
                                if (oGeneral.getTivaProm() == 2) { ldIv5 = MdShared.bSuma(ldIv5, MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)),2)); }
                                if (oGeneral.getTivaProm() == 1) { ldIv6 = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)),2); }
                            }

                            ldIvP=MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4),rdr1.getFloat(6)),2);
                            ldIvT=MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5),rdr1.getFloat(6)),2);
                        }

                        // Acumula las cuotas de IVA y recargo del tipo
                        gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), ldIv1, ldIv2, ldIv3, ldIv4, ldIv5, ldIv6, ldIvP, ldIvT);
                        liVal = liVal + 1;
                        if (liVal > 3) { liVal = 3; }
                    }

                    // Total adds each bucket's base with its VAT and surcharge.
                    ldTot = ldTot + rdr1.getFloat(1) + ldIv1 + ldIv5;
                    pdTOTALBases = MdShared.bSuma(pdTOTALBases, rdr1.getFloat(1));
                }
                while (rdr1.moveToNext());
            }
            rdr1.close();
            if (oPedidosCab.getFinPorce() != 0) {
                pdFinan = MdShared.Redondea(MdShared.bPorcen(ldTot, oPedidosCab.getFinPorce()), 2);
            }
            if (pdFinan < 0) {
                pdFinan = 0;
            }
            if (pdFinan != 0) {
                if (oPedidosCab.getFinIVA() == 0) {
                } else {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();
                    pdCIVAFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0) { pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2); }
                    }
                }
            }
            // Final total, rounded to 2.
            pdTOTAL = MdShared.Redondea(pdFinan + ldTot + pdCIVAFin + pdCREQFin, 2);
            pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);
        }
        catch (Exception e) { Aviso("ERROR (fxOrdenaT)"); }
    }

    /**
     * Spreads one line amount over up to five VAT types described by lcTiV, each in 8 characters:
     * two digits of type and six of share in thousandths of a percent, so "21100000" is type 21
     * for 100 %. Each share is rounded to piDeciLin; when the next slot is blank the rounding gap
     * goes to the current one. Three shares of 33333 on 10.00 give 3.33, 3.33 and 3.34. Green,
     * residue and promotion bases are split by the same share.
     */
    private void fxOrdenaDiva( boolean lFianza, float ldImp, String lcTiV, String lcDpp, float dCantidad, float dValPV, String cGenDtopp, String cGenFianza, int iTipTR, float dValTR, float dPre, float dPRTar) {

        int liTiVL;
        int liIni;
        int liFin;
        int liI;
        int iIni, iFin, liTivaAcum;
        float ldD, ldP;
        float ldSu,ldVal,ldVal1;
        float ldS,TmpSub,TmpBaD,TmpBasPV,TmpBasTR,TmpBasProm;

        ldS=0;

        TmpBaD=0;
        TmpBasPV=0;
        TmpBasTR=0;
        TmpBasProm=0;
        liTivaAcum = 0;

        try {
            // Deposit lines ignore their VAT string and use the type at characters 49-50 of
            // getVarios() for the whole amount.
            if (lFianza) {

                int liIF = StringToInteger(oGeneral.getVarios().substring(48,50));

                if (liIF >= 0) {
                    lcTiV = MdShared.RPAD(String.format(Locale.getDefault(),"%02d", liIF) + "100000", 40);
                }
            }

            // Cada tramo de 8 caracteres: tipo de IVA (2) y porcentaje en milesimas (6)
            for (liI = 0; liI <= 4; liI++) {
                iIni = liI * 8;
                iFin = (liI * 8) + 2;

                String cVal = lcTiV.substring(iIni, iFin);
                liTiVL = StringToInteger(cVal);

                liIni = liI * 8 + 2;
                liFin = (liI * 8) + 8;

                cVal = lcTiV.substring(liIni, liFin);
                ldSu = StringTofloat( cVal);
                ldP = MdShared.bDivisionD(ldSu, 1000, 3);
                ldD = MdShared.Redondea(MdShared.bPorcen(ldImp, ldP), piDeciLin);

                if (ldD != 0) {

                    ldS = MdShared.bSuma(ldS, ldD);
                    // The next slot is read to decide whether this share is the last.
                    liIni = (liI + 1) * 8;
                    liFin = ((liI + 1) * 8) + 8;
                    String cVal2 = lcTiV.substring(liIni, liFin);

                    if (cVal2.trim().equals("") && ldS != ldImp) {
                        ldD = MdShared.bSuma(ldD, MdShared.bResta(ldImp, ldS));
                    }

                    // DOS documents with that setting move the share to VAT type 0.
                    if (pcDos.trim().equals("1")) {
                        if (oGeneral.getGesDOS().substring(1,2).trim().equals("0")) {
                            liTiVL = 0;
                        }
                    }

                    liTivaAcum = liTiVL;

                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);

                    if(oTmpIvas != null) {
                        TmpSub = oTmpIvas.getSub();
                        TmpBaD = oTmpIvas.getBaD();
                        TmpBasPV = oTmpIvas.getBasPV();
                        TmpBasTR = oTmpIvas.getBasTR();
                        TmpBasProm = oTmpIvas.getBasProm();
                    } else {
                        liTivaAcum = 0;
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTivaAcum);
                    }

                    ldSu = MdShared.bSuma(oTmpIvas.getSub(), ldD);
                    TmpSub = MdShared.Redondea(ldSu, piDeciLin);

                    // Determina si se suma el Dto a la Base o no
                    if (lcDpp.trim().equals("1") && cGenFianza.trim().equals("0")) {
                        // Discountable lines that are not deposits add their share to the discount
                        // base.
                        ldSu = MdShared.bSuma(oTmpIvas.getBaD(), ldD);
                        TmpBaD = MdShared.Redondea(ldSu, piDeciLin);
                    }

                    if (!oGeneral.getVerde().trim().equals("0")) {

                        // Aplicar tasacion de envase al pedido o no y cambiar el acumulador
                        if (oPedidosCab.getPV().trim().equals("1")) {

                            // Green base: quantity times PV rounded to 2, then this slot's share.
                            ldVal1 = MdShared.Redondea(MdShared.bMultiplica(dCantidad, dValPV), 2);

                            // Se calcula el impuesto de la tasa verde
                            ldVal = MdShared.Redondea(MdShared.bPorcen(ldVal1, ldP), piDeciLin);
                            ldSu = MdShared.bSuma(oTmpIvas.getBasPV(), ldVal);
                            TmpBasPV = MdShared.Redondea(ldSu, piDeciLin);

                            // Descontar la tasacion de envase de la base
                            if (oGeneral.getVerde().trim().equals("2")) {
                                ldSu = MdShared.Redondea(MdShared.bResta(TmpSub, ldVal), piDeciLin);
                                TmpSub = ldSu;

                                // Determina si se suma el Dto a la Base o no
                                if (cGenDtopp.trim().equals("1") && cGenFianza.trim().equals("0")) {
                                    ldSu = MdShared.Redondea(MdShared.bResta(TmpBaD, ldVal), piDeciLin);
                                    TmpBaD = ldSu;
                                }
                            }
                        }
                    }

                    // Determina si el residuo se aplica o no
                    if (!oGeneral.getResiduos().trim().equals("0") && iTipTR != 0) {

                        if (oPedidosCab.getTR().trim().equals("1")) {
                            if (iTipTR == 1) {
                                if (!oGeneral.getResiduos().trim().equals("1")) {
                                    // Residue type 1 with a setting other than "1" extracts the
                                    // residue from an amount that includes it: 110.00 at 10 gives
                                    // 110.00 − 100.00 = 10.00.
                                    ldVal1 = MdShared.bSuma(100,dValTR);
                                    ldVal1 = MdShared.bDivisionD(ldVal1,100,piDeciLin);
                                    ldVal1 = MdShared.bDivisionD(ldImp,ldVal1,piDeciLin);
                                    ldVal1 = MdShared.bResta(ldImp,ldVal1);
                                }
                                else {
                                    ldVal1 = MdShared.Redondea(MdShared.bPorcen(ldImp, dValTR), piDeciLin);
                                }
                            } else {
                                // Per-unit residues are 0 on zero-amount lines.
                                ldVal1 = MdShared.Redondea(MdShared.bMultiplica(dCantidad, dValTR), piDeciLin);
                                if (ldImp == 0) { ldVal1 = 0; }
                            }

                            // Se calcula el impuesto de residuos
                            ldVal = MdShared.Redondea(MdShared.bPorcen(ldVal1, ldP), piDeciLin);
                            ldSu = MdShared.bSuma(oTmpIvas.getBasTR(), ldVal);
                            TmpBasTR = MdShared.Redondea(ldSu, piDeciLin);

                            // Descontar el residuo de la base
                            if (oGeneral.getResiduos().trim().equals("2")) {
                                ldSu = MdShared.Redondea(MdShared.bResta(TmpSub, ldVal), piDeciLin);
                                TmpSub = ldSu;

                                // Determina si se suma el Dto a la Base o no
                                if (cGenDtopp.trim().equals("1") && cGenFianza.trim().equals("0")) {
                                    ldSu = MdShared.Redondea(MdShared.bResta(TmpBaD, ldVal), piDeciLin);
                                    TmpBaD = ldSu;
                                }
                            }
                        }
                    }

                    // BasProm
                    if (oPedidosCab.getIvaProm() != 0 && dPre == 0) {

                        // Promotion base for free lines: quantity times tariff, then this slot's
                        // share.
                        ldVal1 = MdShared.Redondea(MdShared.bMultiplica(dCantidad, dPRTar), piDeciLin);

                        // Se calcula el impuesto de Base Promocion
                        ldVal = MdShared.Redondea(MdShared.bPorcen(ldVal1, ldP), piDeciLin);
                        ldSu = MdShared.bSuma(oTmpIvas.getBasProm(), ldVal);
                        TmpBasProm = ldSu;
                    }

                    gestorTMPIVAS.Acumula(liTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                }
            }
        }
        catch (Exception e) { Aviso("ERROR (fxOrdenaDiva)"); }
    }
	
	/**
	 * Invoice charge from up to ten tiers of oTabGesFac, chosen like CalMaxRenta: the first bound
	 * at or above the base wins and a bound of 0 catches every larger base; a credit base is
	 * looked up by absolute value and the charge negated. Bounds 1000 and 0 with charges 3.00 and
	 * 0.00 give 3.00 for 800 and 0.00 for 1200.
	 */
	private float CalGes(float dBase) {
		float dImp = 0;
		boolean lInv = false;
		if(dBase < 0) {
			// Líneas de Abono
			lInv = true;
			dBase = 0 - dBase;
		}
		
		if(dBase <= oTabGesFac.getHasta1() || oTabGesFac.getHasta1() == 0) {
			dImp = oTabGesFac.getValor1();
		}else if(dBase <= oTabGesFac.getHasta2() || oTabGesFac.getHasta2() == 0) {
			dImp = oTabGesFac.getValor2();
		}else if(dBase <= oTabGesFac.getHasta3() || oTabGesFac.getHasta3() == 0) {
			dImp = oTabGesFac.getValor3();
		}else if(dBase <= oTabGesFac.getHasta4() || oTabGesFac.getHasta4() == 0) {
			dImp = oTabGesFac.getValor4();
		}else if(dBase <= oTabGesFac.getHasta5() || oTabGesFac.getHasta5() == 0) {
			dImp = oTabGesFac.getValor5();
		}else if(dBase <= oTabGesFac.getHasta6() || oTabGesFac.getHasta6() == 0) {
			dImp = oTabGesFac.getValor6();
		}else if(dBase <= oTabGesFac.getHasta7() || oTabGesFac.getHasta7() == 0) {
			dImp = oTabGesFac.getValor7();
		}else if(dBase <= oTabGesFac.getHasta8() || oTabGesFac.getHasta8() == 0) {
			dImp = oTabGesFac.getValor8();
		}else if(dBase <= oTabGesFac.getHasta9() || oTabGesFac.getHasta9() == 0) {
			dImp = oTabGesFac.getValor9();
		}else if(dBase <= oTabGesFac.getHasta10() || oTabGesFac.getHasta10() == 0) {
			dImp = oTabGesFac.getValor10();
		}
        if(lInv)
        	dImp = 0 - dImp;
        return dImp;	
	}

	/**
	 * Logistics charge from oTabLogi. The accumulator is weight, volume or amount as getAcum()
	 * says "1", "2" or "3"; any other value uses 0. Returns on a "D" document give 0 when the
	 * table's Devol is "0". A tier of type "P" multiplies the accumulator by its value, any other
	 * non-blank type charges the value as is. With a first bound of 100 at a fixed 5.00 and an
	 * open tier of 0.04 "P", 120 gives 4.80.
	 */
	private float CalcuLogi() {
	    float dCalculo = 0, dVal = 0, dImp = 0;
		boolean lOk;
		boolean lInv = false;
		String cTip = "";
	
		// Only the weight's sign marks a credit, and the field itself is flipped, so later reads
		// of pdPieLogPes see the positive value.
		if(pdPieLogPes < 0) {
			// Líneas de abono
			lInv = true;
			pdPieLogPes = 0 - pdPieLogPes;
	    }
	    if(oTabLogi.getAcum().trim().equals("1"))
	    	dCalculo = pdPieLogPes;
	    if(oTabLogi.getAcum().trim().equals("2"))
	    	dCalculo = pdPieLogVol;
	    if(oTabLogi.getAcum().trim().equals("3"))
	    	dCalculo = pdPieLogImp;
	    
		// Calcula los costes
		lOk = true;
		if(oPedidosCab.getTipoDoc().trim().equals("D")) {
			if(oTabLogi.getDevol().trim().equals("0")) {
				// No aplicar devoluciones
				lOk = false;
			}
		}
	
		if(lOk) {
			if(dCalculo <= oTabLogi.getHasta1() || oTabLogi.getHasta1() == 0) {
				cTip = oTabLogi.getTipo1();
				dVal = oTabLogi.getValor1();
			}else if(dCalculo <= oTabLogi.getHasta2() || oTabLogi.getHasta2() == 0) {
				cTip = oTabLogi.getTipo2();
				dVal = oTabLogi.getValor2();
			}else if(dCalculo <= oTabLogi.getHasta3() || oTabLogi.getHasta3() == 0) {
				cTip = oTabLogi.getTipo3();
				dVal = oTabLogi.getValor3();
			}else if(dCalculo <= oTabLogi.getHasta4() || oTabLogi.getHasta4() == 0) {
				cTip = oTabLogi.getTipo4();
				dVal = oTabLogi.getValor4();
			}else if(dCalculo <= oTabLogi.getHasta5() || oTabLogi.getHasta5() == 0) {
				cTip = oTabLogi.getTipo5();
				dVal = oTabLogi.getValor5();
			}else if(dCalculo <= oTabLogi.getHasta6() || oTabLogi.getHasta6() == 0) {
				cTip = oTabLogi.getTipo6();
				dVal = oTabLogi.getValor6();
			}else if(dCalculo <= oTabLogi.getHasta7() || oTabLogi.getHasta7() == 0) {
				cTip = oTabLogi.getTipo7();
				dVal = oTabLogi.getValor7();
			}else if(dCalculo <= oTabLogi.getHasta8() || oTabLogi.getHasta8() == 0) {
				cTip = oTabLogi.getTipo8();
				dVal = oTabLogi.getValor8();
			}else if(dCalculo <= oTabLogi.getHasta9() || oTabLogi.getHasta9() == 0) {
				cTip = oTabLogi.getTipo9();
				dVal = oTabLogi.getValor9();
			}else if(dCalculo <= oTabLogi.getHasta10() || oTabLogi.getHasta10() == 0) {
				cTip = oTabLogi.getTipo10();
				dVal = oTabLogi.getValor10();
			}
	    }
		
		if(!cTip.trim().equals("")) {
			if (cTip.trim().equals("P")) {
				dImp = dCalculo * dVal;
			}else {
				dImp = dVal;
			}
		}
	    // Rounded to piDeciLin and negated back for credits.
	    float dRes = MdShared.Redondea(dImp, piDeciLin);
	    if(lInv)
	    	dRes = 0 - dRes;
	    return dRes;
	}
	
	
    /**
     * Every query and update of this activity goes through the db opened here; a failure shows a
     * toast and onCreate stops.
     */
    public boolean AbrirBD() {
    	try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
            
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Reads the licence, whose value "CHC" switches CalculaRenta and RentaPlus to their stricter
     * line filter, and the sdBD flag from the private "parametros" preferences.
     */
    public void leeParametros() {
		// Parámetros de licencia y de base de datos en SD
		SharedPreferences prefe = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		plSD =prefe.getBoolean("sdBD", false);
	}
    
    /**
     * Wraps the single db in each table gestor, so it must run after AbrirBD. The logistics and
     * invoice gestors are left to CargaDatos.
     */
    private void CargaGestores() {
        try {
        	// GESTORES
    		gestorGEN = new GestorGeneral(db);
    		gestorAGE = new GestorAgente(db);
    		gestorPEDCAB = new GestorPedCAB(db);
    		gestorPEDLIN = new GestorPedLIN(db);
    		gestorART = new GestorArt(db);
    		gestorOFERTA = new GestorOfertas(db);
    		gestorTMPOF = new GestorTmpCalOfe(db);
    		gestorTMPROM = new GestorTmpCalProm(db);
    		gestorTR = new GestorResiduos(db);
    		gestorPROMEXT = new GestorPromExt(db);
    		gestorTMPIVAS = new GestorTmpIvas(db);
    		gestorCLI = new GestorCliente(db);
    		gestorNECLI = new GestorNECli(db);
    		gestorENT = new GestorEntrega(db);
    		gestorTmpNew = new GestorTmpNew(db);
    		gestorTmpSel = new GestorTmpSel(db);
    		gestorPEDLINTRZ = new GestorPedLinTRZ(db);
    		gestorRENTA = new GestorRenta(db);
        }catch(Exception e){
        	Toast.makeText(getApplicationContext(),""+ e, Toast.LENGTH_SHORT).show();
        }       
    }
    
    /**
     * Loads the tier table only when one exists, matching the HayTabla() guard before each
     * CalMaxRenta call.
     */
    private void CargaTabRenta() {
		try {
			if(gestorRENTA.HayTabla()) {
		    	oTabRenta = gestorRENTA.leeTabRenta();
		    }
		}catch (Exception e) {
			Toast.makeText(this, "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
    
    
    /**
     * oGeneral feeds nearly every setting used later; pcTipoTRZ is the 13th character of its Fun
     * string. A failing read, such as a Fun string too short, counts as failure.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            pcTipoTRZ = oGeneral.getFun().substring(12, 13);
            return true;
        }catch (Exception e) {
            Toast.makeText(FrmRenta.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * The agent code comes from General; a missing agent stops onCreate.
     */
    private boolean CargaAgente() {
        try {
        	oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        	return(oAgente != null);
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Reads the header by the intent key; null means the document does not exist.
     */
    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor, float dnumero) {
    	try {
    		oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
    		return oPedidosCab != null;
    	}catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * A new customer returns true with oCliente left unset; the methods that read oCliente run
     * only for customers on file.
     */
    private boolean CargaCliente() {
    	if (plSWFR)
    	    return true;
    	
    	// Carga el cliente del pedido
        try {
            // Lee Cliente
        	oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d",piDE));
        	return(oCliente != null);
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * pcClasesCLI is searched by LeeCondicionesPREX for "class;" entries.
     */
    private void CargaClasesCLI() {
    	pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
    }
    
    /**
     * Only documents with a provider need an NE customer; others pass.
     */
    private boolean CargaCliNE() {
    	// No existe Cliente NE
    	if(oPedidosCab.getProveedor().trim().equals("")) {
    		return(true);
    	}else {
    		//Carga el cliente
            try {
            	oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli, String.format(Locale.getDefault(),"%d",piDE));
                return(oNECli != null);
            }catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
    	}
    }

    /**
     * Non-blocking notice: the caller goes on at once, which is why onCreate returns right after
     * each Aviso.
     */
    public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Soluciones Demo)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		                  dialog.cancel();
		                  dialog.dismiss();
		         }
		});
		final AlertDialog dialog = builder.create();
		dialog.show();	    
	}
    
    /**
     * Blocking notice. After showing the dialog it runs Looper.loop() on the calling thread, so
     * the caller waits while the UI keeps working; Aceptar dismisses the dialog, calls Salida and
     * throws a RuntimeException that ends the nested loop and is caught here, so control returns
     * to the caller after the screen has started finishing. A previous dialog is dismissed first.
     */
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
    	// Once an earlier notice has closed the screen, the failures that follow are not shown.
    	if (isFinishing())
    		return;
    	if(customDialog!=null)
    		customDialog.dismiss(); 
    	
    	// Titleless, non-cancelable dialog; the only way out is Aceptar.
    	customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent); 			
	    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    customDialog.setCancelable(false); 
	    
	    customDialog.setContentView(R.layout.dialogo_comun); 
	
	    TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
	    tvTitu.setText(cTitu);
	    
	    TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
	    tvMensa.setText(cMensaje);
	    
	    TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
	    tvMensa2.setText(cMensaje2);
	    
	    LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
	    LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
	    
	    tvMensa.setText(cMensaje);
	    // Only the single Aceptar button is shown; the yes/no row is hidden.
	    lybtYN.setVisibility(View.GONE);
	    lybtAcep.setVisibility(View.VISIBLE);
	    
	    Button btOk = (Button)customDialog.findViewById(R.id.btAceptar); 
	    btOk.setOnClickListener(new View.OnClickListener() {           
	        public void onClick(View view) { 
	        	customDialog.dismiss();
	        	Salida();
	        	throw new RuntimeException();
	        }            
	    });     
	    
	    customDialog.show();
	    try{
	        Looper.loop();
	    } catch(RuntimeException e) {}
	}
    
    /**
     * Unless the document came with SWDocReco "1", deletes the document's sub-lines through
     * BorraSubLineas with 99999, and their lot records when traceability is on; then closes db and
     * finishes. Steps that run after it and use db fail, and their own AvisoSale calls return at
     * once.
     */
    private void Salida() {
    	// Borra las sublíneas del pedido
        if(!pcDocReco.trim().equals("1")) {
        	gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
        	if(!pcTipoTRZ.trim().equals("0")) {
        		gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
        	}
    	}
        if(db != null)
			db.close();
        finish();
    }
    
    /**
     * Returns 0 for anything Integer.parseInt rejects: " 12" gives 12, "12,0" becomes "12.0" and
     * gives 0, and "" gives 0. Only NumberFormatException is caught, so a null argument throws.
     */
    private int StringToInteger(String cValor) {
    	try {
    		int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
    		return iRes;
    	}catch (NumberFormatException e) {
    		return 0;
    	}
    }
    
    /**
     * A decimal comma is accepted: "12,5" gives 12.5; unparsable text gives 0.
     */
    private float StringTofloat(String cValor) {
    	try {
    		float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
    		return dRes;
    	}catch (NumberFormatException e) {
    		return 0;
    	}
    }

    /**
     * Copies the settings the rebuild and the totals need from General and the header, so it must
     * run before CalcularPie. piDeciLin is raised to 2 when configured lower, so a setting of 0
     * still rounds line amounts to two decimals.
     */
    private void CargaDatos() {
    	// DECIMALES
        piDeciCan = oGeneral.getDeciCan();
	    piDeciDto = oGeneral.getDeciDto();
	    piDeciPre = oGeneral.getDeciPre();
	    piDeciPV = oGeneral.getDeciPV();
	    pdRenta = oGeneral.getRenta();
	    piPrecioRenta = StringToInteger(oGeneral.getVarios().substring(32, 33));
	    piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
	    piCalculoRenta = StringToInteger(oGeneral.getcVar2().substring(29, 30));
	    
	    if(piDeciLin < 2)
	    	piDeciLin = 2;
	    
    	// plSWFR is recomputed from the header here.
    	plSWFR = false;
    	// The logistics table is read only for headers billed by logistics, and the invoice table
    	// only outside "Pedido" documents with GesFac "1"; BaseTOTALT and fxOrdenaT check the same
    	// conditions and null before using them.
    	if(oPedidosCab.getFacLog().trim().equals("1")) {
    		// PIES
	        gestorTABLOGI = new GestorLogi(db);
	        oTabLogi = gestorTABLOGI.leelogi();
    	}
    	
    	if(!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
    		if(oPedidosCab.getGesFac().trim().equals("1")) {
		        // Gestión de Facturación
		        gestorGESFAC = new GestorGesFac(db);
		        oTabGesFac = gestorGESFAC.leeGesFac();
		    }
    	}
    	
    	if(oPedidosCab.getCliente().trim().equals("NUEVO CLIE")) {
    	    plSWFR = true;
    	}
    	// An empty provider enables offers and PREX in CalcularPie and fxPxE.
    	pcProvNota = oPedidosCab.getProveedor();
    	pcDos = oPedidosCab.getDos();
    }
    
    /**
     * Tariff price of the current oArticulo for the header's tariff 1 to 6, 0 for any other
     * tariff. Callers must set oArticulo to the article being written first.
     */
    private float BuscaTarifa() {
    	float dRes = 0;
    	switch(oPedidosCab.getTari()) {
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
    	return dRes;
    }
    
    /**
     * The code is left-padded to 10 before asking gestorART.
     */
    private boolean TienePrese(String cCodigo) {
    	String s = MdShared.LPAD(cCodigo, 10);
    	return gestorART.TienePrese(s);
   	}
    
    /**
     * Stores the packaging article in oArtEnv for the caller to read right after a true result.
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
    	try {
    		oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
    		return oArtEnv != null;
    	}catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
	/**
	 * Sets pdTamU to the size sum, at least 1, and pdTamC to pdTamU divided by the multiplier, set
	 * to 1 when 0 or below; a multiplier of 0 or a service article divides by 1, and services end
	 * with both at 1. Sum 12 and multiplier 6 give 12 and 2; sum 0 with multiplier 4 gives 1 and
	 * 0.25.
	 */
	private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
		// PARÁMETROS		cTipoArt	Tipo de artículo
		//					dSumTam		Suma del grupo de tallas
		//					dMulti		Multi del array de cantidades de tallas
		//					dCsm		Coste por suma de medidas
		
		float dMulT;
		float dCmoC;
		
		dMulT = 1;
		dCmoC = 0;
		
		pdTamU = dSumTam;
		
		if(pdTamU <= 0)
			pdTamU = 1;

		if(dMulti == 0 || cTipoArt.trim().equals("2")) {
			// Si el multi es cero o es de servicios asigna 1 para que no dé error al dividir
			dMulT = 1;
		}else {
			dMulT = dMulti;
		}
				
		dCmoC = dCsm / dMulT;
		pdTamC = pdTamU / dMulT;
		if(pdTamC <= 0)
			pdTamC = 1;
		
		if(cTipoArt.trim().equals("2")) {
			// Servicios		
			pdTamU = 1;
			pdTamC = 1;
		}
	}
	
    /**
     * Counts the rows a query returns: 0 for none, −1 if stepping the cursor fails. Errors from
     * rawQuery itself reach the caller.
     */
    public int ExecuteScalar(String cQuery) {
    	int iNum = 0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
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
     * General's default grouping codes, used by NombreAgru for articles without their own.
     */
    private void CargarNombreAgru() {
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
	    piAgCom = oGeneral.getAgCom();
	    piAgCsm = oGeneral.getAgCsm();
    }
    
    /**
     * Resolves a grouping caption: a line code of 0 falls back to the General code, a code of 0
     * gives the default name, otherwise the stored name, or the default when it is blank, missing
     * or out of range. With line code 0, General code 3 and name "Caja" at index 3, the result is
     * "Caja".
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
    	if(iAgru == 0)
    		iAgru = iAgruGen;
    	
    	String cRes;
    	if(iAgru == 0) {
    		cRes = cNomDef;
    	}else {
    		try {
    			if(pcNomAgru[iAgru].trim().equals(""))
    				cRes = cNomDef;
    			else
    				cRes = pcNomAgru[iAgru];
    		}catch(Exception e) {
    			cRes = cNomDef;
    		}
    	}
    	return cRes;
    }
    
    /**
     * Codes of 100 and above are skipped; a negative code throws and the catch ends the load with
     * the names read so far.
     */
    private void CargaAgrupaciones() {
    	try {
    		pcNomAgru = new String[100];
			String cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
			Cursor rdr1 = db.rawQuery(cQ, null);
			if(rdr1.moveToFirst()){
				do{
					int iCod = rdr1.getInt(0);
					if( iCod < 100 )
					    pcNomAgru[iCod] = rdr1.getString(1);
				}while (rdr1.moveToNext());
			}
			rdr1.close();
    	}catch (Exception ignored) {}
    }

    
    /**
     * Keeps the soft keyboard hidden after the list is filled.
     */
    public void OcultaTeclado() {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    	View cur_focus = getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }
}
