/*
 * Shows one customer's monthly sales and promotion figures for the current and previous year,
 * fetched from a web service, as a list with a chart and a per-key promotion breakdown for a
 * chosen month. onCreate reads the customer from the intent extras, leeParametros reads connection
 * settings from the "parametros" preferences, and llamada starts WSVentasRegalos with this
 * activity as its response listener. On success FinalCorrectoVR hands the two result lists to
 * FormarLista, which fills list_Completa (a TOT row plus twelve month rows) and list_RegDes
 * (header and month rows per key), and VentRegalos then shows list_Completa. The flag plVentas
 * decides whether list taps and the exit button open a month's breakdown through DesgloseRegal or
 * go back to the monthly list. Clicks on the two header layouts toggle a sales or promotions chart
 * that Grafico draws from list_Completa.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import welrozo.WeService.WSVentasRegalos;
import welrozo.adapters.LinGastosAdapter;
import welrozo.beans.InfoCli;
import welrozo.beans.MdShared;

public class FrmInfoVenCli extends Activity implements WSVentasRegalos.AsyncResponseVR {

    /**
     * Opened in leeParametros, where the connection and company settings are read from it once for
     * each creation of the activity.
     */
    SharedPreferences prefe;
    /**
     * Filled by leeParametros before llamada runs; empresa and delegacion are parsed as integers
     * in llamada, so they must hold digits.
     */
    private String pcShLicencia, pcShEmpresa, pcShDelegacion, pcShURL;
    /**
     * Customer code and name from the intent extras; both are trimmed to build the title, so the
     * caller must supply them.
     */
    private String pcCliente, pcNombreCli;
    /**
     * Only one notice is kept at a time: DialogoAviso dismisses the previous dialog before it
     * creates a new one.
     */
    private Dialog dialogAviso = null;

    /**
     * Rows returned by the web service; FinalCorrectoVR replaces both references before
     * FormarLista reads them.
     */
    private ArrayList<InfoCli> list_Ventas   = new ArrayList<InfoCli>();
    private ArrayList<InfoCli> list_Regalos   = new ArrayList<InfoCli>();
    /**
     * Monthly summary shown in list mode. FormarLista appends a TOT row and then twelve month
     * rows. With one sales row and one blank-key promotion row, index 0 holds TOT and indexes 1 to
     * 12 hold the months, which is why the chart loops start at 1. Nothing in this class clears
     * it.
     */
    private ArrayList<InfoCli> list_Completa   = new ArrayList<InfoCli>();
    /**
     * Per-key promotion breakdown. When a key starts, a header row is added with id 0 and month
     * "MES". One row follows for each month (id 1 to 12) in which either year's value is non-zero.
     */
    private ArrayList<InfoCli> list_RegDes   = new ArrayList<InfoCli>();
    /**
     * Rows of list_RegDes for the month last opened in DesgloseRegal; that method clears and
     * refills it before showing it.
     */
    private ArrayList<InfoCli> list_Claves   = new ArrayList<InfoCli>();
    /**
     * Scratch holders reused while rows are built; their values matter only until each one is
     * added to a list.
     */
    private InfoCli            oInfoCli, oInfoCliReg;

    private TextView    tvTitulo,tvVenAnte,tvVenActu,tvPrAnte, tvPrActu,tvVentas, tvVenPorce ;
    private Button      btnSalir;
    private ListView lvInfo;
    /**
     * piMes is the current month, 1 to 12; Calendar.MONTH counts from zero, hence the +1 in
     * onCreate. piYear is the current year, used for the column headers and chart legends. piCliDE
     * comes from the "de" extra and is passed unchanged to the web service.
     */
    private int piMes, piYear, piCliDE;
    private CombinedChart chart;
    private LinearLayout    lyVentas, lyPromo, lyGrafico, lyTotales, lyTit, lyTitan, pantalla;
    private EditText etVenAA, etPromAA;
    /**
     * plVentas is true while list_Completa is shown and false while a month's breakdown is shown.
     * plGraficoVEN and plGraficoREG record which chart is open; at most one is true, because each
     * header click clears the other flag.
     */
    private boolean plVentas = true, plGraficoVEN = false, plGraficoREG = false;
    private ProgressDialog  progress;
    private Calendar poFecha;
    private final int count=12;
    private final static int MAX_X_VALUE = 13;

    private final static int MAX_Y_VALUE = 100;
    private final static int MIN_Y_VALUE = -10;
    private final static int GROUPS = 2;
    private final static float BAR_SPACE = 0.02f;
    private final static float BAR_WIDTH = 0.40f;

    /**
     * Not final: generateLineData and generateBarData overwrite these with the legend text before
     * building each data set. Being static, the current value is shared by every instance of the
     * activity.
     */
    private static  String GROUP_1_LABEL = "Año ";
    private static  String GROUP_2_LABEL = "Año";
    private final static String GROUP_3_LABEL = "Group 3";


    /**
     * Binds the views, hides the chart area, reads the extras and starts the load. The order
     * matters: progress must exist before llamada shows it, and leeParametros must fill the URL
     * and ids before llamada builds the service call. llamada only starts the request, and charts
     * are built only from header clicks, so piYear, set afterwards, is in place before any chart
     * or legend needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_docrecogidos);


        tvTitulo = (TextView) findViewById(R.id.textView26);
        lvInfo = (ListView) findViewById(R.id.listView1);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        lyTit = (LinearLayout) findViewById(R.id.lyTit);
        lyTit.setVisibility(LinearLayout.VISIBLE);
        lyTitan = (LinearLayout) findViewById(R.id.lyTitan);
        lyTitan.setVisibility(LinearLayout.VISIBLE);
        tvVenAnte = (TextView) findViewById(R.id.tvVen20);
        tvPrAnte = (TextView) findViewById(R.id.tvPr20);
        tvVenActu = (TextView) findViewById(R.id.tvVen21);
        tvPrActu = (TextView) findViewById(R.id.tvPr21);
        tvVentas = (TextView) findViewById(R.id.tvVentas);
        tvVenPorce = (TextView) findViewById(R.id.tvVenPorce);
        lyVentas = (LinearLayout)findViewById(R.id.lyVentas);
        lyPromo = (LinearLayout)findViewById(R.id.lyPromo);
        lyGrafico = (LinearLayout)findViewById(R.id.lychart1);
        lyTotales = (LinearLayout)findViewById(R.id.lyTotales);
        etPromAA = (EditText)findViewById(R.id.etPromAA);
        etVenAA = (EditText)findViewById(R.id.etVenAA);
        chart = (CombinedChart) findViewById(R.id.chart1);

        // The chart area starts hidden; the click handlers on the sales and promotion headers show
        // it.
        lyGrafico.setVisibility(LinearLayout.GONE);
        Bundle b = getIntent().getExtras();
        // Without extras, pcCliente and pcNombreCli stay null and the trim on the title line
        // throws, so the caller must pass "cliente" and "nombre".
        if (b != null) {
            pcCliente = b.getString("cliente");
            piCliDE = b.getInt("de");
            pcNombreCli = b.getString("nombre");
        }
        tvTitulo.setText(pcCliente.trim()+"  "+pcNombreCli.trim());

        progress = new ProgressDialog(this);
        poFecha = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March gives 2 and piMes becomes 3. FormarLista uses
        // piMes to pick which month takes the previous year's MM figure and where the year-to-date
        // sums stop.
        piMes = poFecha.get(Calendar.MONTH)+1;

        EventosBotones();
        leeParametros();
        llamada();

        piYear = Calendar.getInstance().get(Calendar.YEAR);
        // The sales and promotion column headers show piYear-1 for the previous year and piYear
        // for the current one.
        tvVenAnte.setText(String.valueOf(piYear-1));
        tvVenActu.setText(String.valueOf(piYear));
        tvPrAnte.setText(String.valueOf(piYear-1));
        tvPrActu.setText(String.valueOf(piYear));

	}

    /**
     * Wires all user input, with behaviour that depends on plVentas. In list mode the exit button
     * closes the activity and a row tap opens that month's promotion breakdown. In breakdown mode
     * both the exit button and a row tap return to the monthly list through VentRegalos.
     */
    private void EventosBotones() {
        btnSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!plVentas){
                    VentRegalos();
                }else{
                    finish();
                }
            }
        });

        lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is cast to LinGastosAdapter, so the list must be bound to that type;
                // getID supplies the month id that DesgloseRegal filters on.
                LinGastosAdapter Lin = (LinGastosAdapter) parent.getAdapter();

                if (plVentas) {
                    int iMES = Lin.getID(position);
                    DesgloseRegal(iMES);
                }else{
                    VentRegalos();
                }

            }

        });

        // Clicking the sales header draws the sales chart (sales bars plus promotion lines) and
        // shows it; clicking again while it is open hides it. If the promotions chart was open,
        // the flags switch and the chart is redrawn in place without being hidden first.
        lyVentas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!plGraficoVEN) {
                    plGraficoREG = false;
                    plGraficoVEN = true;
                    Grafico(true);
                    lyGrafico.setVisibility(LinearLayout.VISIBLE);
                } else {
                    lyGrafico.setVisibility(LinearLayout.GONE);
                    plGraficoVEN = false;
                }
            }
        });

        // The same toggle for the promotions chart, which Grafico(false) draws with promotion bars
        // only.
        lyPromo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!plGraficoREG) {
                    plGraficoVEN = false;
                    plGraficoREG = true;
                    Grafico(false);
                    lyGrafico.setVisibility(LinearLayout.VISIBLE);
                } else {
                    lyGrafico.setVisibility(LinearLayout.GONE);
                    plGraficoREG = false;
                }
            }
        });


    }

    public void leeParametros() {
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        pcShURL = "http://" + prefe.getString("externa", "") + ":"
                + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }

    /**
     * Shows a blocking, non-cancelable progress dialog and starts the web-service request. A
     * dialog that is already showing is dismissed first, so its text is reset. Integer.parseInt
     * throws NumberFormatException if the empresa or delegacion preference is empty or not
     * numeric. The dialog stays up until FinalCorrectoVR or FinalErrorVR dismisses it.
     */
    private void llamada(){
        if (progress.isShowing())
            progress.dismiss();
        progress.setTitle("Cargando Información....");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
        WSVentasRegalos wsRD = new WSVentasRegalos(this, pcShURL, Integer.parseInt(pcShEmpresa),
                Integer.parseInt(pcShDelegacion), pcShLicencia, pcCliente, piCliDE);
        // Registers this activity as the listener, so the service reports back through
        // FinalCorrectoVR or FinalErrorVR.
        wsRD.respuestaWS = this;
        wsRD.execute();
    }

    /**
     * Turns the service rows into the two lists the screen uses. For every sales row it walks all
     * promotion rows. A promotion row with a blank key carries the overall promotion totals and,
     * together with the sales row, produces the TOT row and twelve month rows of list_Completa. A
     * row with a key adds that key's month-by-month external promotion breakdown to list_RegDes.
     * Rows that share a key get a single header only when they are adjacent in list_Regalos.
     */
    private void FormarLista(){
        int iNumReg = 0;
        float dVant=0, dVenAct=0, dPIAnt=0, dPIAct=0, dPEAnt=0, dPEActu=0;

        float dAntVEnero=0,dAntVFebrero=0,dAntVMarzo=0;
        float dAntVAbril=0,dAntVMayo=0,dAntVJunio=0;
        float dAntVJulio=0,dAntVAgosto=0,dAntVSeptiembre=0;
        float dAntVOctubre=0,dAntVNoviembre=0,dAntVDiciembre=0,dAntVMM=0;

        float dVEnero=0,dVFebrero=0,dVMarzo=0;
        float dVAbril=0,dVMayo=0,dVJunio=0;
        float dVJulio=0,dVAgosto=0,dVSeptiembre=0;
        float dVOctubre=0,dVNoviembre=0,dVDiciembre=0;

        int iMes=0;
        float
            dPIEnero=0,dPIFebrero=0,dPIMarzo=0,dPIAbril=0,dPIMayo=0,dPIJunio=0,dPIJulio=0,dPIAgosto=0,dPISeptiembre=0,
            dPIOctubre=0,dPINoviembre=0,dPIDiciembre=0,
            dAntPIEnero=0,dAntPIFebrero=0,dAntPIMarzo=0,dAntPIAbril=0,dAntPIMayo=0,dAntPIJunio=0,dAntPIJulio=0,dAntPIAgosto=0,dAntPISeptiembre=0,
            dAntPIOctubre=0,dAntPINoviembre=0,dAntPIDiciembre=0,dAntPIMM=0,
            dPEEnero=0,dPEFebrero=0,dPEMarzo=0,dPEAbril=0,dPEMayo=0,dPEJunio=0,dPEJulio=0,dPEAgosto=0,dPESeptiembre=0,
            dPEOctubre=0,dPENoviembre=0,dPEDiciembre=0,
            dAntPEEnero=0,dAntPEFebrero=0,dAntPEMarzo=0,dAntPEAbril=0,dAntPEMayo=0,dAntPEJunio=0,dAntPEJulio=0,dAntPEAgosto=0,dAntPESeptiembre=0,
            dAntPEOctubre=0,dAntPENoviembre=0,dAntPEDiciembre=0,dAntPEMM=0;
        float
            dPEMarzo1 = 0,dPEAbril1 = 0,dPEMayo1 = 0,dPEJunio1 = 0,dPEJulio1 = 0,dPEAgosto1 = 0,dPESeptiembre1 = 0,
                dAntPEFebrero1 = 0,dAntPEMarzo1 = 0,dAntPEAbril1 = 0,dAntPEMayo1 = 0,dAntPEJunio1 = 0,dAntPEJulio1 = 0,dAntPEAgosto1 = 0;
        // Key of the previous keyed promotion row; it is compared with the current key to decide
        // when a new header row is written.
        String cKey2 = "";


        for(int i=0;i< list_Ventas.size();i++) {
            int ID = list_Ventas.get(i).getiID();
            dAntVEnero = list_Ventas.get(i).getdAntVEnero();
            dAntVFebrero = list_Ventas.get(i).getdAntVFebrero();
            dAntVMarzo = list_Ventas.get(i).getdAntVMarzo();
            dAntVAbril = list_Ventas.get(i).getdAntVAbril();
            dAntVMayo = list_Ventas.get(i).getdAntVMayo();
            dAntVJunio = list_Ventas.get(i).getdAntVJunio();
            dAntVJulio = list_Ventas.get(i).getdAntVJulio();
            dAntVAgosto = list_Ventas.get(i).getdAntVAgosto();
            dAntVSeptiembre = list_Ventas.get(i).getdAntVSeptiembre();
            dAntVOctubre = list_Ventas.get(i).getdAntVOctubre();
            dAntVNoviembre = list_Ventas.get(i).getdAntVNoviembre();
            dAntVDiciembre = list_Ventas.get(i).getdAntVDiciembre();
            // The MM value replaces the previous year's figure for the current month in the switch
            // below.
            dAntVMM = list_Ventas.get(i).getdAntVMM();

            // Every month value passes through MdShared.Redondea with 0 as the second argument
            // before it is summed or stored in a row.
            dAntVEnero = MdShared.Redondea(dAntVEnero, 0);
            dAntVFebrero = MdShared.Redondea(dAntVFebrero, 0);
            dAntVMarzo     = MdShared.Redondea(dAntVMarzo, 0);
            dAntVAbril     = MdShared.Redondea(dAntVAbril, 0);
            dAntVMayo      = MdShared.Redondea(dAntVMayo, 0);
            dAntVJunio     = MdShared.Redondea(dAntVJunio, 0);
            dAntVJulio     = MdShared.Redondea(dAntVJulio, 0);
            dAntVAgosto    = MdShared.Redondea(dAntVAgosto, 0);
            dAntVSeptiembre= MdShared.Redondea(dAntVSeptiembre, 0);
            dAntVOctubre   = MdShared.Redondea(dAntVOctubre, 0);
            dAntVNoviembre = MdShared.Redondea(dAntVNoviembre, 0);
            dAntVDiciembre = MdShared.Redondea(dAntVDiciembre, 0);

            dAntVMM = MdShared.Redondea(dAntVMM, 0);
            // For the current month, the previous year's value comes from dAntVMM instead of the
            // month field. With piMes 5, dAntVMayo becomes dAntVMM and the other months keep their
            // own values. A piMes outside 1 to 12 changes nothing.
            switch (piMes) {
                case 1: dAntVEnero = dAntVMM; break;
                case 2: dAntVFebrero = dAntVMM; break;
                case 3: dAntVMarzo     = dAntVMM; break;
                case 4: dAntVAbril     = dAntVMM; break;
                case 5: dAntVMayo      = dAntVMM; break;
                case 6: dAntVJunio     = dAntVMM; break;
                case 7: dAntVJulio     = dAntVMM; break;
                case 8: dAntVAgosto    = dAntVMM; break;
                case 9: dAntVSeptiembre= dAntVMM; break;
                case 10: dAntVOctubre   = dAntVMM; break;
                case 11: dAntVNoviembre = dAntVMM; break;
                case 12: dAntVDiciembre = dAntVMM; break;
            }

            dVEnero = list_Ventas.get(i).getdVEnero();
            dVFebrero = list_Ventas.get(i).getdVFebrero();
            dVMarzo = list_Ventas.get(i).getdVMarzo();
            dVAbril = list_Ventas.get(i).getdVAbril();
            dVMayo = list_Ventas.get(i).getdVMayo();
            dVJunio = list_Ventas.get(i).getdVJunio();
            dVJulio = list_Ventas.get(i).getdVJulio();
            dVAgosto = list_Ventas.get(i).getdVAgosto();
            dVSeptiembre= list_Ventas.get(i).getdVSeptiembre();
            dVOctubre = list_Ventas.get(i).getdVOctubre();
            dVNoviembre = list_Ventas.get(i).getdVNoviembre();
            dVDiciembre = list_Ventas.get(i).getdVDiciembre();

            dVEnero = MdShared.Redondea(dVEnero, 0);
            dVFebrero      = MdShared.Redondea(dVFebrero, 0);
            // March to December are rounded into separate *1 variables, and those rounded copies
            // are what dVenAct and the month rows use; January and February are rounded in place.
            float dVMarzo1     = MdShared.Redondea(dVMarzo, 0);
            float dVAbril1     = MdShared.Redondea(dVAbril, 0);
            float dVMayo1      = MdShared.Redondea(dVMayo, 0);
            float dVJunio1     = MdShared.Redondea(dVJunio, 0);
            float dVJulio1     = MdShared.Redondea(dVJulio, 0);
            float dVAgosto1    = MdShared.Redondea(dVAgosto, 0);
            float dVSeptiembre1= MdShared.Redondea(dVSeptiembre, 0);
            float dVOctubre1   = MdShared.Redondea(dVOctubre, 0);
            float dVNoviembre1 = MdShared.Redondea(dVNoviembre, 0);
            float dVDiciembre1 = MdShared.Redondea(dVDiciembre, 0);

            // Every pass over list_Regalos shares the running cKey2 and iMes state, so keyed rows
            // are grouped only by their order in the list.
            for (int x=0;x<list_Regalos.size();x++){

                // A key that is blank after trim marks the totals row; any other key is a per-key
                // breakdown row, handled in the else branch.
                if (list_Regalos.get(x).getcKEy().trim().equals("")){
                    String ckey = list_Regalos.get(x).getcKEy();

                    String cnom = list_Regalos.get(x).getcNom();

                    dPIEnero = list_Regalos.get(x).getdPIEnero();
                    dPIFebrero = list_Regalos.get(x).getdPIFebrero();
                    dPIMarzo   = list_Regalos.get(x).getdPIMarzo();
                    dPIAbril   = list_Regalos.get(x).getdPIAbril();
                    dPIMayo    = list_Regalos.get(x).getdPIMayo();
                    dPIJunio   = list_Regalos.get(x).getdPIJunio();
                    dPIJulio   = list_Regalos.get(x).getdPIJulio();
                    dPIAgosto  = list_Regalos.get(x).getdPIAgosto();
                    dPISeptiembre  = list_Regalos.get(x).getdPISeptiembre();
                    dPIOctubre = list_Regalos.get(x).getdPIOctubre();
                    dPINoviembre   = list_Regalos.get(x).getdPINoviembre();
                    dPIDiciembre   = list_Regalos.get(x).getdPIDiciembre();

                    dPIEnero = MdShared.Redondea(dPIEnero, 0);
                    dPIFebrero     = MdShared.Redondea(dPIFebrero, 0);
                    dPIMarzo       = MdShared.Redondea(dPIMarzo, 0);
                    dPIAbril       = MdShared.Redondea(dPIAbril, 0);
                    dPIMayo        = MdShared.Redondea(dPIMayo, 0);
                    dPIJunio       = MdShared.Redondea(dPIJunio, 0);
                    dPIJulio       = MdShared.Redondea(dPIJulio, 0);
                    dPIAgosto      = MdShared.Redondea(dPIAgosto, 0);
                    dPISeptiembre  = MdShared.Redondea(dPISeptiembre, 0);
                    dPIOctubre     = MdShared.Redondea(dPIOctubre, 0);
                    dPINoviembre   = MdShared.Redondea(dPINoviembre, 0);
                    dPIDiciembre   = MdShared.Redondea(dPIDiciembre, 0);

                    dAntPIEnero = list_Regalos.get(x).getdAntPIEnero();
                    dAntPIFebrero = list_Regalos.get(x).getdAntPIFebrero();
                    dAntPIMarzo = list_Regalos.get(x).getdAntPIMarzo();
                    dAntPIAbril = list_Regalos.get(x).getdAntPIAbril();
                    dAntPIMayo = list_Regalos.get(x).getdAntPIMayo();
                    dAntPIJunio = list_Regalos.get(x).getdAntPIJunio();
                    dAntPIJulio = list_Regalos.get(x).getdAntPIJulio();
                    dAntPIAgosto = list_Regalos.get(x).getdAntPIAgosto();
                    dAntPISeptiembre= list_Regalos.get(x).getdAntPISeptiembre();
                    dAntPIOctubre = list_Regalos.get(x).getdAntPIOctubre();
                    dAntPINoviembre = list_Regalos.get(x).getdAntPINoviembre();
                    dAntPIDiciembre = list_Regalos.get(x).getdAntPIDiciembre();
                    dAntPIMM = list_Regalos.get(x).getdAntPIMM();

                    dAntPIEnero = MdShared.Redondea(dAntPIEnero, 0);
                    dAntPIFebrero  = MdShared.Redondea(dAntPIFebrero, 0);
                    dAntPIMarzo    = MdShared.Redondea(dAntPIMarzo, 0);
                    dAntPIAbril    = MdShared.Redondea(dAntPIAbril, 0);
                    dAntPIMayo     = MdShared.Redondea(dAntPIMayo, 0);
                    dAntPIJunio    = MdShared.Redondea(dAntPIJunio, 0);
                    dAntPIJulio    = MdShared.Redondea(dAntPIJulio, 0);
                    dAntPIAgosto   = MdShared.Redondea(dAntPIAgosto, 0);
                    dAntPISeptiembre= MdShared.Redondea(dAntPISeptiembre, 0);
                    dAntPIOctubre  = MdShared.Redondea(dAntPIOctubre, 0);
                    dAntPINoviembre = MdShared.Redondea(dAntPINoviembre, 0);
                    dAntPIDiciembre = MdShared.Redondea(dAntPIDiciembre, 0);

                    dAntPIMM = MdShared.Redondea(dAntPIMM, 0);
                    // EXT
                    dPEEnero = list_Regalos.get(x).getdPEEnero();
                    dPEFebrero = list_Regalos.get(x).getdPEFebrero();
                    dPEMarzo   = list_Regalos.get(x).getdPEMarzo();
                    dPEAbril   = list_Regalos.get(x).getdPEAbril();
                    dPEMayo    = list_Regalos.get(x).getdPEMayo();
                    dPEJunio   = list_Regalos.get(x).getdPEJunio();
                    dPEJulio   = list_Regalos.get(x).getdPEJulio();
                    dPEAgosto  = list_Regalos.get(x).getdPEAgosto();
                    dPESeptiembre  = list_Regalos.get(x).getdPESeptiembre();
                    dPEOctubre = list_Regalos.get(x).getdPEOctubre();
                    dPENoviembre   = list_Regalos.get(x).getdPENoviembre();
                    dPEDiciembre   = list_Regalos.get(x).getdPEDiciembre();

                    dPEEnero = MdShared.Redondea(dPEEnero, 0);
                    dPEFebrero     = MdShared.Redondea(dPEFebrero, 0);
                    dPEMarzo       = MdShared.Redondea(dPEMarzo, 0);
                    dPEAbril       = MdShared.Redondea(dPEAbril, 0);
                    dPEMayo        = MdShared.Redondea(dPEMayo, 0);
                    dPEJunio       = MdShared.Redondea(dPEJunio, 0);
                    dPEJulio       = MdShared.Redondea(dPEJulio, 0);
                    dPEAgosto      = MdShared.Redondea(dPEAgosto, 0);
                    dPESeptiembre  = MdShared.Redondea(dPESeptiembre, 0);
                    dPEOctubre     = MdShared.Redondea(dPEOctubre, 0);
                    dPENoviembre   = MdShared.Redondea(dPENoviembre, 0);
                    dPEDiciembre   = MdShared.Redondea(dPEDiciembre, 0);

                    dAntPEEnero = list_Regalos.get(x).getdAntPEEnero();
                    dAntPEFebrero = list_Regalos.get(x).getdAntPEFebrero();
                    dAntPEMarzo = list_Regalos.get(x).getdAntPEMarzo();
                    dAntPEAbril = list_Regalos.get(x).getdAntPEAbril();
                    dAntPEMayo = list_Regalos.get(x).getdAntPEMayo();
                    dAntPEJunio = list_Regalos.get(x).getdAntPEJunio();
                    dAntPEJulio = list_Regalos.get(x).getdAntPEJulio();
                    dAntPEAgosto = list_Regalos.get(x).getdAntPEAgosto();
                    dAntPESeptiembre= list_Regalos.get(x).getdAntPESeptiembre();
                    dAntPEOctubre = list_Regalos.get(x).getdAntPEOctubre();
                    dAntPENoviembre = list_Regalos.get(x).getdAntPENoviembre();
                    dAntPEDiciembre = list_Regalos.get(x).getdAntPEDiciembre();
                    dAntPEMM = list_Regalos.get(x).getdAntPEMM();

                    dAntPEEnero = MdShared.Redondea(dAntPEEnero, 0);
                    dAntPEFebrero  = MdShared.Redondea(dAntPEFebrero, 0);
                    dAntPEMarzo    = MdShared.Redondea(dAntPEMarzo, 0);
                    dAntPEAbril    = MdShared.Redondea(dAntPEAbril, 0);
                    dAntPEMayo     = MdShared.Redondea(dAntPEMayo, 0);
                    dAntPEJunio    = MdShared.Redondea(dAntPEJunio, 0);
                    dAntPEJulio    = MdShared.Redondea(dAntPEJulio, 0);
                    dAntPEAgosto   = MdShared.Redondea(dAntPEAgosto, 0);
                    dAntPESeptiembre= MdShared.Redondea(dAntPESeptiembre, 0);
                    dAntPEOctubre  = MdShared.Redondea(dAntPEOctubre, 0);
                    dAntPENoviembre = MdShared.Redondea(dAntPENoviembre, 0);
                    dAntPEDiciembre = MdShared.Redondea(dAntPEDiciembre, 0);

                    dAntPEMM = MdShared.Redondea(dAntPEMM, 0);
                    // As with sales, the previous year's internal and external promotion values
                    // for the current month come from the MM fields.
                    switch (piMes) {
                        case 1: dAntPIEnero = dAntPIMM; dAntPEEnero = dAntPEMM; break;
                        case 2: dAntPIFebrero = dAntPIMM; dAntPEFebrero = dAntPEMM; break;
                        case 3: dAntPIMarzo     = dAntPIMM; dAntPEMarzo = dAntPEMM; break;
                        case 4: dAntPIAbril     = dAntPIMM; dAntPEAbril = dAntPEMM; break;
                        case 5: dAntPIMayo      = dAntPIMM; dAntPEMayo = dAntPEMM; break;
                        case 6: dAntPIJunio     = dAntPIMM; dAntPEJunio = dAntPEMM; break;
                        case 7: dAntPIJulio     = dAntPIMM; dAntPEJulio = dAntPEMM; break;
                        case 8: dAntPIAgosto    = dAntPIMM; dAntPEAgosto = dAntPEMM; break;
                        case 9: dAntPISeptiembre= dAntPIMM; dAntPESeptiembre = dAntPEMM; break;
                        case 10: dAntPIOctubre   = dAntPIMM; dAntPEOctubre = dAntPEMM; break;
                        case 11: dAntPINoviembre = dAntPIMM; dAntPENoviembre = dAntPEMM; break;
                        case 12: dAntPIDiciembre = dAntPIMM; dAntPEDiciembre = dAntPEMM; break;
                        default:
                            break;
                    }
                    // These first previous-year sums cover all twelve months, and these full-year
                    // figures are what etVenAA and etPromAA display.
                    dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio+dAntVJulio+dAntVAgosto+dAntVSeptiembre+dAntVOctubre+dAntVNoviembre+dAntVDiciembre;
                    dVenAct = dVEnero+dVFebrero+dVMarzo1+dVAbril1+dVMayo1+dVJunio1+dVJulio1+dVAgosto1+dVSeptiembre1+dVOctubre1+dVNoviembre1+dVDiciembre1;
                    dPIAct = dPIEnero+dPIFebrero+dPIMarzo+dPIAbril+dPIMayo+dPIJunio+dPIJulio+dPIAgosto+dPISeptiembre+dPIOctubre+dPINoviembre+dPIDiciembre;
                    dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio+dAntPIJulio+dAntPIAgosto+dAntPISeptiembre+dAntPIOctubre+dAntPINoviembre+dAntPIDiciembre;
                    dPEActu = dPEEnero+dPEFebrero+dPEMarzo+dPEAbril+dPEMayo+dPEJunio+dPEJulio+dPEAgosto+dPESeptiembre+dPEOctubre+dPENoviembre+dPEDiciembre;
                    dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio+dAntPEJulio+dAntPEAgosto+dAntPESeptiembre+dAntPEOctubre+dAntPENoviembre+dAntPEDiciembre;
                    // piMes is read again from the same poFecha, so it keeps the value set in
                    // onCreate.
                    piMes = poFecha.get(Calendar.MONTH)+1;
                    lyTotales.setVisibility(LinearLayout.VISIBLE);
                    // The pattern uses no thousands grouping and keeps up to three decimals, so
                    // 1234.5 prints as "1234.5" and 1200 as "1200".
                    NumberFormat nf = new DecimalFormat( "##.###" );
                    etVenAA.setText(String.valueOf(nf.format(dVant)));
                    etPromAA.setText(String.valueOf(nf.format(dPIAnt+dPEAnt) ));
                    // The previous-year sums are then cut back to January through the current
                    // month, so the TOT row compares year-to-date figures. With piMes 3, dVant
                    // becomes dAntVEnero + dAntVFebrero + dAntVMarzo, where the March value is the
                    // MM figure set above. The current-year totals dVenAct, dPIAct and dPEActu
                    // keep all twelve months.
                    switch (piMes){
                        case 1: dVant = dAntVEnero; dPIAnt = dAntPIEnero; dPEAnt = dAntPEEnero ;
                            break;
                        case 2: dVant = dAntVEnero+dAntVFebrero; dPIAnt = dAntPIEnero+dAntPIFebrero; dPEAnt = dAntPEEnero+dAntPEFebrero ;
                            break;
                        case 3: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo;
                            break;
                        case 4: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril;
                            break;
                        case 5: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo;
                            break;
                        case 6: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio;
                            break;
                        case 7: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio+dAntVJulio; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio+dAntPIJulio; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio+dAntPEJulio;
                            break;
                        case 8: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio+dAntVJulio+dAntVAgosto; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio+dAntPIJulio+dAntPIAgosto; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio+dAntPEJulio+dAntPEAgosto;
                            break;
                        case 9: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio+dAntVJulio+dAntVAgosto+dAntVSeptiembre; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio+dAntPIJulio+dAntPIAgosto+dAntPISeptiembre; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio+dAntPEJulio+dAntPEAgosto+dAntPESeptiembre;
                            break;
                        case 10: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio+dAntVJulio+dAntVAgosto+dAntVSeptiembre+dAntVOctubre; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio+dAntPIJulio+dAntPIAgosto+dAntPISeptiembre+dAntPIOctubre; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio+dAntPEJulio+dAntPEAgosto+dAntPESeptiembre+dAntPEOctubre;
                            break;
                        case 11: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio+dAntVJulio+dAntVAgosto+dAntVSeptiembre+dAntVOctubre+dAntVNoviembre; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio+dAntPIJulio+dAntPIAgosto+dAntPISeptiembre+dAntPIOctubre+dAntPINoviembre; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio+dAntPEJulio+dAntPEAgosto+dAntPESeptiembre+dAntPEOctubre+dAntPENoviembre;
                            break;
                        case 12: dVant = dAntVEnero+dAntVFebrero+dAntVMarzo+dAntVAbril+dAntVMayo+dAntVJunio+dAntVJulio+dAntVAgosto+dAntVSeptiembre+dAntVOctubre+dAntVNoviembre+dAntVDiciembre; dPIAnt = dAntPIEnero+dAntPIFebrero+dAntPIMarzo+dAntPIAbril+dAntPIMayo+dAntPIJunio+dAntPIJulio+dAntPIAgosto+dAntPISeptiembre+dAntPIOctubre+dAntPINoviembre+dAntPIDiciembre; dPEAnt = dAntPEEnero+dAntPEFebrero+dAntPEMarzo+dAntPEAbril+dAntPEMayo+dAntPEJunio+dAntPEJulio+dAntPEAgosto+dAntPESeptiembre+dAntPEOctubre+dAntPENoviembre+dAntPEDiciembre;
                            break;
                    }
                    // The TOT row gets id 13, outside the month range 1 to 12, and its totals go
                    // through Redondea with 2 rather than 0. It is added before the month rows, so
                    // it comes first in the block appended to list_Completa.
                    oInfoCli = new InfoCli(13,"TOT",MdShared.Redondea(dVant, 2),MdShared.Redondea(dVenAct, 2),
                            MdShared.Redondea(dPIAct, 2), MdShared.Redondea(dPIAnt, 2),MdShared.Redondea(dPEActu, 2),MdShared.Redondea(dPEAnt, 2));
                    list_Completa.add(oInfoCli);
                    // Month rows carry ids 1 to 12, the same ids the breakdown rows in list_RegDes
                    // use and that DesgloseRegal filters by.
                    oInfoCli = new InfoCli(1,"ENE",dAntVEnero,dVEnero,dPIEnero, dAntPIEnero,dPEEnero,dAntPEEnero);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(2,"FEB",dAntVFebrero,dVFebrero,dPIFebrero, dAntPIFebrero,dPEFebrero,dAntPEFebrero);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(3,"MAR",dAntVMarzo,dVMarzo1,dPIMarzo, dAntPIMarzo,dPEMarzo,dAntPEMarzo);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(4,"ABR",dAntVAbril,dVAbril1,dPIAbril, dAntPIAbril,dPEAbril,dAntPEAbril);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(5,"MAY",dAntVMayo,dVMayo1,dPIMayo, dAntPIMayo,dPEMayo,dAntPEMayo);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(6,"JUN",dAntVJunio,dVJunio1,dPIJunio, dAntPIJunio,dPEJunio,dAntPEJunio);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(7,"JUL",dAntVJulio,dVJulio1,dPIJulio, dAntPIJulio,dPEJulio,dAntPEJulio);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(8,"AGO",dAntVAgosto,dVAgosto1,dPIAgosto, dAntPIAgosto,dPEAgosto,dAntPEAgosto);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(9,"SEP",dAntVSeptiembre,dVSeptiembre1,dPISeptiembre, dAntPISeptiembre,dPESeptiembre,dAntPESeptiembre);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(10,"OCT",dAntVOctubre,dVOctubre1,dPIOctubre, dAntPIOctubre,dPEOctubre,dAntPEOctubre);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(11,"NOV",dAntVNoviembre,dVNoviembre1,dPINoviembre, dAntPINoviembre,dPENoviembre,dAntPENoviembre);
                    list_Completa.add(oInfoCli);
                    oInfoCli = new InfoCli(12,"DIC",dAntVDiciembre,dVDiciembre1,dPIDiciembre, dAntPIDiciembre,dPEDiciembre,dAntPEDiciembre);
                    list_Completa.add(oInfoCli);
                }else{
                    // For a keyed row only the external promotion values of both years are read;
                    // the internal ones do not take part in the breakdown.
                    iNumReg = iNumReg+1;
                    String ckey = list_Regalos.get(x).getcKEy();
                    String cnom = list_Regalos.get(x).getcNom();

                    dPEEnero = list_Regalos.get(x).getdPEEnero();
                    dPEFebrero = list_Regalos.get(x).getdPEFebrero();
                    dPEMarzo   = list_Regalos.get(x).getdPEMarzo();
                    dPEAbril   = list_Regalos.get(x).getdPEAbril();
                    dPEMayo    = list_Regalos.get(x).getdPEMayo();
                    dPEJunio   = list_Regalos.get(x).getdPEJunio();
                    dPEJulio   = list_Regalos.get(x).getdPEJulio();
                    dPEAgosto  = list_Regalos.get(x).getdPEAgosto();
                    dPESeptiembre  = list_Regalos.get(x).getdPESeptiembre();
                    dPEOctubre = list_Regalos.get(x).getdPEOctubre();
                    dPENoviembre   = list_Regalos.get(x).getdPENoviembre();
                    dPEDiciembre   = list_Regalos.get(x).getdPEDiciembre();

                    dPEEnero = MdShared.Redondea(dPEEnero, 0);
                    dPEFebrero     = MdShared.Redondea(dPEFebrero, 0);
                    dPEMarzo1       = MdShared.Redondea(dPEMarzo, 0);
                    dPEAbril1       = MdShared.Redondea(dPEAbril, 0);
                    dPEMayo1        = MdShared.Redondea(dPEMayo, 0);
                    dPEJunio1       = MdShared.Redondea(dPEJunio, 0);
                    dPEJulio1       = MdShared.Redondea(dPEJulio, 0);
                    dPEAgosto1      = MdShared.Redondea(dPEAgosto, 0);
                    dPESeptiembre1  = MdShared.Redondea(dPESeptiembre, 0);
                    dPEOctubre     = MdShared.Redondea(dPEOctubre, 0);
                    dPENoviembre   = MdShared.Redondea(dPENoviembre, 0);
                    dPEDiciembre   = MdShared.Redondea(dPEDiciembre, 0);

                    dAntPEEnero = list_Regalos.get(x).getdAntPEEnero();
                    dAntPEFebrero = list_Regalos.get(x).getdAntPEFebrero();
                    dAntPEMarzo = list_Regalos.get(x).getdAntPEMarzo();
                    dAntPEAbril = list_Regalos.get(x).getdAntPEAbril();
                    dAntPEMayo = list_Regalos.get(x).getdAntPEMayo();
                    dAntPEJunio = list_Regalos.get(x).getdAntPEJunio();
                    dAntPEJulio = list_Regalos.get(x).getdAntPEJulio();
                    dAntPEAgosto = list_Regalos.get(x).getdAntPEAgosto();
                    dAntPESeptiembre= list_Regalos.get(x).getdAntPESeptiembre();
                    dAntPEOctubre = list_Regalos.get(x).getdAntPEOctubre();
                    dAntPENoviembre = list_Regalos.get(x).getdAntPENoviembre();
                    dAntPEDiciembre = list_Regalos.get(x).getdAntPEDiciembre();

                    dAntPEEnero = MdShared.Redondea(dAntPEEnero, 0);
                    dAntPEFebrero1 = MdShared.Redondea(dAntPEFebrero, 0);
                    dAntPEMarzo1    = MdShared.Redondea(dAntPEMarzo, 0);
                    dAntPEAbril1    = MdShared.Redondea(dAntPEAbril, 0);
                    dAntPEMayo1     = MdShared.Redondea(dAntPEMayo, 0);
                    dAntPEJunio1    = MdShared.Redondea(dAntPEJunio, 0);
                    dAntPEJulio1    = MdShared.Redondea(dAntPEJulio, 0);
                    dAntPEAgosto1   = MdShared.Redondea(dAntPEAgosto, 0);

                    dAntPESeptiembre= MdShared.Redondea(dAntPESeptiembre, 0);
                    dAntPEOctubre  = MdShared.Redondea(dAntPEOctubre, 0);
                    dAntPENoviembre = MdShared.Redondea(dAntPENoviembre, 0);
                    dAntPEDiciembre = MdShared.Redondea(dAntPEDiciembre, 0);

                    // Totalizamos por clave
                    if (!cKey2.trim().equals(ckey)) {
                        iMes = 0;
                    }
                    cKey2 = ckey;
                    if (iMes == 0){
                        // Header row: id 0, month "MES", the key's name and zero amounts.
                        // DesgloseRegal later finds these rows by key to put a title above that
                        // key's month row.
                        oInfoCliReg = new InfoCli(0,ckey,cnom, "MES", 0f,0f);
                        list_RegDes.add(oInfoCliReg);
                    }

                    // A month row is added only if either year is non-zero. A key with nothing in
                    // a month therefore has no row for it and does not appear in that month's
                    // breakdown.
                    if (dPEEnero != 0 || dAntPEEnero != 0){
                        oInfoCliReg = new InfoCli(1,ckey,"", "ENE",  dPEEnero, dAntPEEnero);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEFebrero != 0 || dAntPEFebrero1 != 0){
                        oInfoCliReg = new InfoCli(2,ckey,"","FEB",  dPEFebrero, dAntPEFebrero1);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEMarzo1 != 0 || dAntPEMarzo1 != 0){
                        oInfoCliReg = new InfoCli(3,ckey,"","MAR",  dPEMarzo1, dAntPEMarzo1);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEAbril1 != 0 || dAntPEAbril1 != 0){
                        oInfoCliReg = new InfoCli(4,ckey,"","ABR",  dPEAbril1, dAntPEAbril1);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEMayo1 != 0 || dAntPEMayo1 != 0){
                        oInfoCliReg = new InfoCli(5,ckey,"","MAY",  dPEMayo1, dAntPEMayo1);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEJunio1 != 0 || dAntPEJunio1 != 0){
                        oInfoCliReg = new InfoCli(6,ckey,"","JUN",  dPEJunio1, dAntPEJunio1);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEJulio1 != 0 || dAntPEJulio1 != 0){
                        oInfoCliReg = new InfoCli(7,ckey,"","JUL",  dPEJulio1, dAntPEJulio1);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEAgosto1 != 0 || dAntPEAgosto1 != 0){
                        oInfoCliReg = new InfoCli(8,ckey,"","AGO",  dPEAgosto1, dAntPEAgosto1);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPESeptiembre1 != 0 || dAntPESeptiembre != 0){
                        oInfoCliReg = new InfoCli(9,ckey,"","SEP",  dPESeptiembre1, dAntPESeptiembre);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEOctubre != 0 || dAntPEOctubre != 0){
                        oInfoCliReg = new InfoCli(10,ckey,"","OCT",  dPEOctubre, dAntPEOctubre);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPENoviembre != 0 || dAntPENoviembre != 0){
                        oInfoCliReg = new InfoCli(11,ckey,"","NOV",  dPENoviembre, dAntPENoviembre);
                        list_RegDes.add(oInfoCliReg);
                    }

                    if (dPEDiciembre != 0 || dAntPEDiciembre != 0){
                        oInfoCliReg = new InfoCli(12,ckey,"","DIC",  dPEDiciembre, dAntPEDiciembre);
                        list_RegDes.add(oInfoCliReg);
                    }

                    // Records that the current key already has its header, until a different key
                    // resets it.
                    iMes = 1;
                }
            }
        }

    }

    /**
     * Switches to list mode: it shows again the sales column headers that DesgloseRegal hides and
     * rebinds the list to list_Completa through a fresh adapter.
     */
    private void VentRegalos(){
        plVentas = true;
        tvVenAnte.setVisibility(View.VISIBLE);
        tvVenActu.setVisibility(View.VISIBLE);
        tvVentas.setVisibility(View.VISIBLE);
        tvVenPorce.setVisibility(View.VISIBLE);
        LinGastosAdapter adapter = new LinGastosAdapter(this, list_Completa, true);
        lvInfo.setAdapter(adapter);
    }

    /**
     * Shows the promotion breakdown for month iMES. It copies list_RegDes and keeps only rows
     * whose id equals iMES. Before each key's kept rows it places every header (id 0) of that key
     * found in list_RegDes. Example with iMES 2 and list_RegDes = [A header, A ENE, A FEB, B
     * header, B MAR]: the filter keeps [A FEB], the final list is [A header, A FEB], and only key
     * A is listed. If no month row survives, the screen returns to list mode and a notice is shown
     * instead.
     */
    private void DesgloseRegal(int iMES ){
        boolean lhay = false;
        plVentas = false;
        String cClave2 = "";
        ArrayList<InfoCli> list_RegalosDesgloseR   = new ArrayList<InfoCli>();
        // The sales columns do not apply to the breakdown, so they are hidden; the no-data branch
        // below shows them again.
        tvVenAnte.setVisibility(View.GONE);
        tvVenActu.setVisibility(View.GONE);
        tvVentas.setVisibility(View.GONE);
        tvVenPorce.setVisibility(View.GONE);

        ArrayList<InfoCli> list_RegDesWork   = new ArrayList<InfoCli>();
        ArrayList<InfoCli> list_RegDesFin   = new ArrayList<InfoCli>();

        // Cogemos el mes param
        list_RegDesWork.addAll(list_RegDes);

        // Walking backwards lets remove(i) run without shifting the rows still to be checked.
        // Header rows have id 0, so for any month from 1 to 12 they are dropped here.
        for (int i=list_RegDesWork.size()-1; i >= 0;i--){
            int iId = list_RegDesWork.get(i).getiID();
            if (iId != iMES  ){
                list_RegDesWork.remove(i);
            }
        }
        for (int i=0;i<list_RegDesWork.size(); i++){
            int iId = list_RegDesWork.get(i).getiID();
            // Headers survive the filter only when iMES is 0. They are skipped here because the
            // matching headers are added from list_RegDes instead.
            if (iId == 0) continue;
            String cClave= list_RegDesWork.get(i).getcKEy();
            // cClave2 remembers the key whose headers were last added, so headers are inserted
            // once for each run of rows sharing a key.
            if (!cClave.trim().equals(cClave2)){
                for(int x=0;x<list_RegDes.size();x++){
                    if (list_RegDes.get(x).getiID() == 0){
                        if (list_RegDes.get(x).getcKEy().trim().equals(cClave.trim())){
                            list_RegDesFin.add(list_RegDes.get(x));
                            cClave2 = cClave;
                        }
                    }

                }
            }
            list_RegDesFin.add(list_RegDesWork.get(i));
        }

        // list_Claves is rebuilt from scratch on each call. Every row in list_RegDesFin has id 0
        // or iMES, so all are copied as new InfoCli objects, and lhay turns true at the first
        // month row.
        list_Claves.clear();
        for (int i=0;i<list_RegDesFin.size(); i++){
            int iId = list_RegDesFin.get(i).getiID();
            String cClave= list_RegDesFin.get(i).getcKEy();
            String cNom = list_RegDesFin.get(i).getcNom();
            if (iId == 0 || iId == iMES){
                oInfoCliReg = new InfoCli(iId,cClave,cNom, list_RegDesFin.get(i).getcMES(), list_RegDesFin.get(i).getPromEx(), list_RegDesFin.get(i).getPromExtAnt());
                list_Claves.add(oInfoCliReg);
                if (iId != 0) lhay = true;
            }
        }

        // With no month row there is nothing to show. plVentas and the sales headers are restored,
        // the list keeps its current adapter, and the notice leaves the activity open.
        if (!lhay){
            plVentas = true;
            tvVenAnte.setVisibility(View.VISIBLE);
            tvVenActu.setVisibility(View.VISIBLE);
            tvVentas.setVisibility(View.VISIBLE);
            tvVenPorce.setVisibility(View.VISIBLE);

            DialogoAviso("AVISO","No existe desglose de promociones","", false);
        }else{
            // The breakdown is bound with the two-flag adapter constructor, while VentRegalos
            // binds the monthly list with the one-flag constructor.
            LinGastosAdapter adapter = new LinGastosAdapter(this, list_Claves, true,true );
            lvInfo.setAdapter(adapter);
        }

    }

    /**
     * Success callback from WSVentasRegalos. The lists are assigned before FormarLista runs
     * because it reads these fields; the monthly list is shown, and only then is the progress
     * dialog dismissed. FormarLista appends to list_Completa and list_RegDes, so each further
     * success adds more rows to them.
     */
    @Override
    public void FinalCorrectoVR(ArrayList<InfoCli> listVentas, ArrayList<InfoCli> listRegalos){
        list_Ventas = listVentas;
        list_Regalos = listRegalos;
        FormarLista();
        VentRegalos();
        progress.dismiss();
    }

    /**
     * Error callback: dismisses the progress dialog and shows the message in a notice whose Accept
     * button closes the activity with RESULT_CANCELED.
     */
    @Override
    public void FinalErrorVR(String cMensaje){
        progress.dismiss();
        DialogoAviso("ERROR",cMensaje,"", true);
    }


    /**
     * Shows a non-cancelable notice built from the dialogo_comun layout, with a title and two
     * message lines. Only the Accept button area is shown; the yes/no area is hidden. Accept
     * dismisses the dialog and, when plCierra is true, also sets RESULT_CANCELED and finishes the
     * activity. plCierra is final because the click listener captures it.
     */
    public void DialogoAviso( String cTitu, String cMensaje, String cMensaje2, final boolean plCierra){
        // Dismissing an earlier notice first keeps only one on screen; the field then points at
        // the new dialog, which is what the Accept listener dismisses.
        if (dialogAviso != null) {dialogAviso.dismiss();}
        TextView tvTitu;
        TextView tvMensa;
        TextView tvMensa2;

        try {
            dialogAviso = new Dialog(this, R.style.Theme_Dialog_Translucent);
            dialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogAviso.setCancelable(false);
            dialogAviso.setContentView(R.layout.dialogo_comun);
            tvTitu = (TextView) dialogAviso.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            tvMensa = (TextView) dialogAviso.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            tvMensa2 = (TextView) dialogAviso.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = (LinearLayout) dialogAviso.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) dialogAviso.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);
            lybtYN.setVisibility(LinearLayout.GONE);
            lybtAcep.setVisibility(LinearLayout.VISIBLE);

            Button btAcep = (Button) dialogAviso.findViewById(R.id.btAceptar);
            btAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogAviso.dismiss();
                    if (plCierra) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });

            dialogAviso.show();

        }catch (Exception e){
            // If building the dialog throws, the partly built dialog is dismissed and the method
            // returns without showing anything.
            dialogAviso.dismiss();
        }
    }

    // Quien elabora el gráfico
    private void Grafico(boolean lVen) {

        // Sets the chart's styling and axes, then fills it. With lVen true the chart combines
        // promotion lines with sales bars; with lVen false it shows promotion bars only. Both Y
        // axes start at 0, and every data set is tied to the left axis. Month names come from
        // labels through IndexAxisValueFormatter, with one-unit granularity and labels centred on
        // each bar group.
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);

        final String[] labels = new String[]{"ENERO", "FEBREO", "MARZO", "ABRIL", "MAYO", "JUNIO",
                "JULIO", "AGOSTO", "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE"};

        // DIBUJAMOS EL EJE Y DERECHO Y SU INDICADOR
        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);

        l.setDrawInside(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        // DIBUJAMOS EL EJE Y IZQUIERDO
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        // DIBUJAMOS EL EJE X
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));

        // RELLENAMOS DE DATOS
        CombinedData data = new CombinedData();
        // CombinedData holds one LineData and one BarData, and each setData call fills its own
        // slot, so the sales chart carries both while the promotions chart carries only bars.
        if (!lVen){
            data.setData(generateBarData(lVen));
        }else{
            data.setData(generateLineData());
            data.setData(generateBarData(lVen));
        }

        // getXMax is read after generateBarData has grouped the bars, so the axis end follows the
        // shifted bar positions plus 0.25 of margin.
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);
        // The Y values animate in over 1000 ms.
        chart.animateY(1000);

        chart.setData(data);
        chart.invalidate();

    }

    /**
     * Builds the two promotion lines for the sales chart, one for the current year and one for the
     * previous year. Each point is the sum of internal and external promotion for one month of
     * list_Completa. Both lines use cubic Bézier curves, show their values and depend on the left
     * axis. The empty LineData created first is replaced by the one that holds the two sets.
     */
    private LineData generateLineData() {

        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        // Rellenamos el array con los datos
        ArrayList<Entry> entries2 = new ArrayList<Entry>();


            // The loop starts at 1 to skip the TOT row at index 0. Each point adds getPromInt and
            // getPromEx for one month. The line points sit at x - 0.5, the middle of each month's
            // bar group, because groupBars only repositions the bar entries.
            for (int x=1;x<list_Completa.size() ;x++){
                // For example, February (x = 2) puts its point at 1.5, the centre of the second
                // bar group, which spans 1 to 2.
                entries.add(new BarEntry(x - 0.5f,  list_Completa.get(x).getPromInt()+ list_Completa.get(x).getPromEx()));
                entries2.add(new BarEntry(x - 0.5f,  list_Completa.get(x).getPromIntAnt()+list_Completa.get(x).getPromExtAnt()));
            }


        // The static legend labels are overwritten here; for the sales chart, generateBarData runs
        // next and overwrites them again for its own sets.
        GROUP_1_LABEL = "Promos "+String.valueOf(piYear);
        GROUP_2_LABEL = "Promos "+String.valueOf(piYear-1);

        LineDataSet set;
        LineDataSet set2;

        set = new LineDataSet(entries, GROUP_1_LABEL);
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.parseColor("#0E0A0A"));
        set.setCircleRadius(5f);
        set.setFillColor(Color.parseColor("#0E0A0A"));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.parseColor("#0E0A0A"));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);


        set2 = new LineDataSet(entries2, GROUP_2_LABEL);
        set2.setLineWidth(2.5f);
        set2.setCircleColor(Color.parseColor("#1221A3"));
        set2.setCircleRadius(5f);
        set2.setFillColor(Color.rgb(240, 238, 70));
        set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set2.setDrawValues(true);
        set2.setValueTextSize(10f);
        set2.setValueTextColor(Color.parseColor("#1221A3"));
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);

        // The line colours are set last; the circle and value colours were set separately above.
        set.setColor(ColorTemplate.MATERIAL_COLORS[2]);
        set2.setColor(ColorTemplate.MATERIAL_COLORS[3]);

        d = new LineData(set, set2);

        return d;

    }

    /**
     * Builds the two grouped bar sets, current year and previous year, from the rows after index 0
     * of list_Completa. It uses sales figures when lVent is true and internal plus external
     * promotions otherwise. An exception while reading rows is reported in a short toast, and the
     * sets keep the entries added before it. Sales and promotions use different colour pairs from
     * ColorTemplate.MATERIAL_COLORS; the promotion pair matches the lines from generateLineData.
     */
    private BarData generateBarData(boolean lVent) {
        ArrayList<BarEntry> entries1;
        ArrayList<BarEntry> entries2;
        float barSpace = 0;
        float groupSpace = 0;
        float barWidth = 0;

        entries1 = new ArrayList<BarEntry>();
        entries2 = new ArrayList<BarEntry>();

        // Rellenamos el array con los datos
        try{
            if (lVent){
                for (int x=1;x<list_Completa.size() ;x++){
                    // Bars are added at x = month id 1 to 12; groupBars later moves them so that
                    // month x falls in the group from x-1 to x, so these x values only fix the
                    // order.
                    entries1.add(new BarEntry(x, list_Completa.get(x).getVentas()));
                    entries2.add(new BarEntry(x, list_Completa.get(x).getVentasAnt()));
                    }
                }else{
                for (int x=1;x<list_Completa.size() ;x++){
                    entries1.add(new BarEntry(x,  list_Completa.get(x).getPromInt()+ list_Completa.get(x).getPromEx()));
                    entries2.add(new BarEntry(x,  list_Completa.get(x).getPromIntAnt()+list_Completa.get(x).getPromExtAnt()));
                }
            }
        }catch (Exception e){
            Toast.makeText(this, "ff"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The legend labels name the data and the year: "Ventas " or "Promos " followed by piYear
        // for the current set and by piYear-1 for the previous one.
        if (lVent) {
            GROUP_1_LABEL = "Ventas "+String.valueOf(piYear);
            GROUP_2_LABEL = "Ventas "+String.valueOf(piYear-1);
        }else{
            GROUP_1_LABEL = "Promos "+String.valueOf(piYear);
            GROUP_2_LABEL = "Promos "+String.valueOf(piYear-1);
        }
        BarDataSet set1;
        BarDataSet set2;

        set1 = new BarDataSet(entries1, GROUP_1_LABEL);
        set1.setValueTextColor(Color.rgb(60, 220, 78));
        set1.setValueTextSize(10f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        set2 = new BarDataSet(entries2, GROUP_2_LABEL);
        set2.setStackLabels(new String[]{"Stack 1", "Stack 2"});
        set2.setValueTextColor(Color.rgb(61, 165, 255));
        set2.setValueTextSize(10f);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);

        if (lVent) {
            set1.setColor(ColorTemplate.MATERIAL_COLORS[0]);
            set2.setColor(ColorTemplate.MATERIAL_COLORS[1]);
        }else {
            set1.setColor(ColorTemplate.MATERIAL_COLORS[2]);
            set2.setColor(ColorTemplate.MATERIAL_COLORS[3]);
        }

        groupSpace = 0.06f;
        barSpace = 0.02f; // x2 dataset
        barWidth = 0.45f; // x2 dataset
        // (0.45 + 0.02) * 2 + 0.06 = 1.00 -> interval per "group"

        BarData d = new BarData(set1, set2);
        // The width is set before grouping because groupBars spaces the bars using the bar width
        // already stored in the BarData.
        d.setBarWidth(barWidth);

        // make this BarData object grouped
        d.groupBars(0f, groupSpace, barSpace); // start at x = 0

        return d;
    }

}
