/*
 * Displays objective rows from the local SQLite table OBJETIVOS as a list, as a bar chart with a
 * detail panel for one bar, and as a pie for a single level. onCreate reads the intent extras,
 * opens the database through LoadFrm and then runs at most one list loader, chosen by piObjDN and
 * piObjetivo; that loader refills the shared lista_objetivos and binds a new ObjetivosAdapter to
 * the list. The chart buttons build bars into yBARENTRY and xBarEntryLabels from a query with the
 * same filter as the list. A tapped bar's x value is passed as an adapter position to the matching
 * Mostrar method, so bars and list rows must come out in the same order. The flags piSiBarArt and
 * piSiVentas record which view is open and decide what the back button does.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import welrozo.adapters.ObjetivosAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Objetivos;
import welrozo.uti.PendCobroDialog;


public class FrmObjetivos extends Activity {

    private static final int GROUPS = 1;
    private static final float BAR_SPACE = 0.02f;
    private static final float BAR_WIDTH = 2f;
    private static final int MAX_X_VALUE = 7;
    private static final int MAX_Y_VALUE = 50;
    private static final int MIN_Y_VALUE = 5;

    //Declaración de variables
    private SQLiteDatabase db;
    /**
     * Database helper created in AbrirBD; db is the writable handle it returns, and every query in
     * this class goes through db.
     */
    private GestorBD myBDAdapter;
    /**
     * Cursor slot shared by the list loaders and the level summary; each of them closes it on the
     * normal path before the next query reuses the field.
     */
    private Cursor crTmp;
    /**
     * Rebuilt by every list loader; the Mostrar methods read a row's type, amounts, code,
     * presentation and dates from it by bar index.
     */
    private ObjetivosAdapter adapter;
    /**
     * Final so the adapter and the pending-list chart builder keep seeing one instance; loaders
     * clear and refill it instead of replacing it.
     */
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();

    /**
     * 0 while the list is on screen and 1 while the bar chart is; btGrafico and btarticulos toggle
     * it, and btnCancelar resets it to 0 when it closes the chart.
     */
    private int piSiBarArt = 0;
    /**
     * When 1, the back button hides the pie and shows the client summary again instead of closing
     * the screen.
     */
    private int piSiVentas = 0;
    /**
     * Objective type taken from the "objetivo" extra, 1 to 7; it chooses the loader in onCreate,
     * the bar builder on the chart buttons and the detail method on a bar tap.
     */
    private int piObjetivo = 0;
    private int piAviso = 0;
    /**
     * Taken from the "aviso" extra; when 1, the pending list of llenalist and its chart take over
     * from the type dispatch everywhere it is checked.
     */
    private int piObjDN = 0;
    /**
     * Customer code from the "codigo" extra, bound as an argument into the sales history, order
     * and applied-lot queries of llenalist, EstaEnUnKit and MismoEAN.
     */
    private String pcCodCli;
    /**
     * Value from the "de" extra, concatenated into those same queries as the fiEstDE, fiDE,
     * fiLPPDE or fiAgAPDE filter.
     */
    private int piDE;

    private Button btventas, btarticulos, btGrafico, btnCancelar;
    private LinearLayout lyBarraCon, lyBarraRes, lyVentas, lyCliente, lyCliente2, lyArticulos,lycolor, lyBarraBack2;
    LinearLayout lyBarraCon2, lyBarraRes2;
    private ListView lvLineas;
    private Objetivos oObjetivos;
    private TextView tvObjetivo, tvConseguido, tvPorcentaje, barraOK, barraRES;
    /**
     * Views of the single-bar detail panel lyCliente2, filled by the Mostrar methods each time a
     * bar is shown or tapped.
     */
    TextView barraOK2, barraRES2, descripcion2, tvCod2, tvcodigo, objetivo2, conseguido2, tvFinalizado2, tvdiasresto, tvobjdiario;
    /**
     * Layout params of the two parts of the detail progress bar, taken once in onCreate; the
     * Mostrar methods change their weights and reassign them so the bar resizes.
     */
    LinearLayout.LayoutParams paramsBarraCon2, paramsBarraRes2;
    RatingBar ratingBar12;
    private ScrollView SvChar;
    private PieChart pieChart;
    private GestorGeneral gestorGEN	;
    private General oGeneral;
    private BarChart chart;
    /**
     * Data set of the current bar chart, replaced by createChartData2 on every build; the Mostrar
     * methods take the tapped bar's colour from it so the swatch lycolor matches that bar.
     */
    BarDataSet set1;

    /**
     * Running 1-based row number passed as the first Objetivos constructor argument; most list
     * loaders set it to 0 before reading their rows.
     */
    private int piSize;
    /**
     * Answer of the yes/no dialog in DialogoAviso: true for the yes button, false for the no
     * button.
     */
    private boolean plResul;
    /**
     * pcMensaERR holds the reason LoadFrm failed; pcShLicencia is read from preferences by
     * leeParametros and shown in the Aviso title.
     */
    private String  pcMensaERR, pcShLicencia;
    /**
     * Palette of 17 colours for the bars; the chart library hands bar i the colour at i modulo the
     * count, so bar 17 wraps back to the first colour. setData6 also gives it to the pie, whose
     * two slices take the first two entries.
     */
    private int[] colors = new int[] {Color.BLUE,Color.RED, Color.CYAN, Color.parseColor("#F7B61E"), Color.GREEN,
                                      Color.GRAY,Color.parseColor("#D9ACF7"),Color.parseColor("#1E9DF7"),Color.parseColor("#FF66FF"),
                                      Color.parseColor("#33FF99"),Color.YELLOW,Color.parseColor("#99FFFF"),Color.parseColor("#FF9900"),
                                      Color.parseColor("#990066"),Color.MAGENTA,Color.parseColor("#9999CC"),Color.parseColor("#00CC99")};

    public PendCobroDialog.myOnClickListener myListener;

    private final RectF onValueSelectedRectF = new RectF();
    /**
     * Parallel bar values and labels: an entry's x equals its label's index. The bar builders only
     * append, so they rely on the chart's close path having cleared both lists first.
     */
    ArrayList<BarEntry> yBARENTRY;
    ArrayList<String> xBarEntryLabels;
    /**
     * Pie entries filled by OVChart: the achieved percentage first, then the remainder.
     */
    ArrayList<PieEntry> yVals;
    ArrayList<String> xVals;
    PieDataSet dataSet;

    /**
     * customDialog is the dialog built by DialogoAviso; handler ends its nested message loop when
     * a button is pressed.
     */
    private Dialog customDialog = null;
    private Handler handler = null;

    boolean plPteCobro	= false;
    boolean plAvisosWeb	= false;
    boolean plCaducados	= false;
    boolean plObjetivos	= false;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_objetivos);

        setTitle("Objetivos");
        // Bundle.getInt returns 0 for a missing key, so an intent without "aviso" leaves piObjDN
        // at 0 and the type dispatch applies.
        Bundle data = getIntent().getExtras();
        piObjetivo = data.getInt("objetivo");
        piObjDN = data.getInt("aviso");
        pcCodCli = data.getString("codigo");
        piDE = data.getInt("de");

        btventas 	= (Button)findViewById(R.id.btventas);
        btarticulos = (Button) findViewById(R.id.btart);
        btGrafico   = (Button) findViewById(R.id.btGrafico);
        chart       = (BarChart) findViewById(R.id.chart1);
        pieChart    = (PieChart) findViewById(R.id.pieChart);
        tvConseguido = (TextView)findViewById(R.id.tvObjConseguido);
        tvObjetivo = (TextView) findViewById(R.id.tvObjObjetivo);
        tvPorcentaje = (TextView) findViewById(R.id.tvPorcentaje);
        barraOK = (TextView) findViewById(R.id.textView31);
        barraRES = (TextView) findViewById(R.id.textView41);
        lyBarraCon  = (LinearLayout) findViewById(R.id.lyBarraCon);
        lyBarraRes  = (LinearLayout)findViewById(R.id.lyBarraRes);
        lvLineas 	= (ListView)findViewById(R.id.lvlineas);
        btnCancelar =  (Button) findViewById(R.id.btnCancelar);
        lyVentas	= (LinearLayout) findViewById(R.id.lyventas);
        lyArticulos	= (LinearLayout) findViewById(R.id.lyArticulos);
        lyCliente	= (LinearLayout) findViewById(R.id.lyCliente);
        SvChar		= (ScrollView) findViewById(R.id.scrollView1);
        lycolor	    = (LinearLayout) findViewById(R.id.lycolo);
        lyCliente2	= (LinearLayout) findViewById(R.id.lyCliente2);

        descripcion2 = (TextView) findViewById(R.id.tvDescripcion2);
        objetivo2 = (TextView) findViewById(R.id.tvObjetivo2);
        conseguido2 = (TextView) findViewById(R.id.tvConseguido2);
        barraOK2 = (TextView) findViewById(R.id.textView312);
        barraRES2 = (TextView) findViewById(R.id.textView412);
        ratingBar12 = (RatingBar) findViewById(R.id.ratingBar12);
        lyBarraCon2  = (LinearLayout) findViewById(R.id.lyBarraCon2);
        lyBarraRes2  = (LinearLayout)findViewById(R.id.lyBarraRes2);
        lyBarraBack2  = (LinearLayout)findViewById(R.id.lyBarraBack2);
        // The detail bar params are read once here; every Mostrar method later mutates these same
        // objects rather than fetching new ones.
        paramsBarraCon2  = (LinearLayout.LayoutParams) lyBarraCon2.getLayoutParams();
        paramsBarraRes2  = (LinearLayout.LayoutParams) lyBarraRes2.getLayoutParams();
        tvdiasresto = (TextView)findViewById(R.id.tvdiasrestantes);
        tvobjdiario 	= (TextView) findViewById(R.id.tvobjdiario);
        tvCod2 			= (TextView) findViewById(R.id.tvcod2);
        tvFinalizado2	= (TextView) findViewById(R.id.tvfinalizado2);

        // Every content panel starts hidden; the loader that runs below then shows only the panels
        // it fills.
        LayoutGone();
        OcultaTeclado();

        // Created before any listener can run, since the chart builders append to them and the
        // close paths clear them.
        yBARENTRY = new ArrayList<>();
        xBarEntryLabels    = new ArrayList<>();


        btGrafico.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opening the chart: the list and summary panels go away and the bar builder for
                // the current mode runs; piObjDN 1 takes precedence over piObjetivo.
                if (piSiBarArt ==0)
                {
                    lvLineas.setVisibility(View.GONE);
                    lyVentas.setVisibility(View.GONE);
                    lyCliente.setVisibility(View.GONE);
                    chart.setVisibility(View.VISIBLE);
                    if (piObjDN==1){
                        OABarCharLlenalist();
                    }else {
                        if (piObjetivo == 1) {
                            OVTBarChar();
                        }
                        if (piObjetivo == 2) {
                            OVABarChar();
                        }
                        if (piObjetivo == 3) {
                            OABarChar();
                        }
                        if (piObjetivo == 4) {
                            OMBarChar();
                        }
                        if (piObjetivo == 5) {
                            CBarChar();
                        }
                        if (piObjetivo == 6) {
                            OPersoBarChar();
                        }
                        if (piObjetivo == 7) {
                            OAltasBarChar();
                        }
                    }
                    // The chart counts as open even when the builder caught an error, so the next
                    // tap on the button runs the close branch.
                    piSiBarArt = 1;

                }else
                {
                    // Closing the chart: its data and both entry lists are cleared so the next
                    // build starts again at index 0 and the bar indices line up with adapter
                    // positions.
                    lvLineas.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.GONE);
                    lyCliente2.setVisibility(View.GONE);
                    chart.clear();
                    xBarEntryLabels.clear();
                    yBARENTRY.clear();

                    piSiBarArt = 0;
                }

            }
        });


        // Back button with three roles depending on what is open: leave the screen, close the pie,
        // or close the bar chart.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The screen is left only when neither the pie nor the chart is open; otherwise
                // the checks below close whichever view is showing.
                if (piSiVentas == 0 && piSiBarArt == 0) {
                    Salida();

                }
                if (piSiVentas == 1)
                {
                    // Closing the pie brings the level summary back; the articles panel and the
                    // chart area stay as they were.
                    pieChart.setVisibility(View.GONE);
                    lyCliente.setVisibility(View.VISIBLE);
                    piSiVentas = 0;
                }
                if (piSiBarArt ==1)
                {
                    lvLineas.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.GONE);
                    lyCliente2.setVisibility(View.GONE);
                    chart.clear();
                    xBarEntryLabels.clear();
                    yBARENTRY.clear();

                    piSiBarArt = 0;
                }
            }
        });

        btventas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Same open/close toggle as btGrafico, but it ignores piObjDN and has no builder for type
        // 1, so in those cases it only swaps the views.
        btarticulos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (piSiBarArt ==0)
                {
                    lvLineas.setVisibility(View.GONE);
                    lyVentas.setVisibility(View.GONE);
                    lyCliente.setVisibility(View.GONE);
                    chart.setVisibility(View.VISIBLE);
                    if (piObjetivo==2){ OVABarChar();}
                    if (piObjetivo==3){ OABarChar();}
                    if (piObjetivo==4){ OMBarChar();}
                    if (piObjetivo==5){ CBarChar();}
                    if (piObjetivo==6){ OPersoBarChar();}
                    if (piObjetivo==7){ OAltasBarChar();}
                    piSiBarArt = 1;

                }else
                {
                    lvLineas.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.GONE);
                    lyCliente2.setVisibility(View.GONE);
                    chart.clear();
                    xBarEntryLabels.clear();
                    yBARENTRY.clear();
                    piSiBarArt = 0;
                }
            }
        });



        // Bars are built at x = 0, 1, 2 and so on, so the cast x is both the bar index and the
        // adapter position passed to the detail method.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Truncating the float x is exact because every builder uses whole numbers for x.
                int iPosi = (int) e.getX();
                if (piObjDN==1){
                    MostrarArtList(iPosi);
                }else {

                    if (piObjetivo == 1) {
                        MostrarArtVT(iPosi);
                    }
                    if (piObjetivo == 2) {
                        MostrarArtVA(iPosi);
                    }
                    if (piObjetivo == 3) {
                        MostrarArt(iPosi);
                    }
                    if (piObjetivo == 4) {
                        MostrarM(iPosi);
                    }
                    if (piObjetivo == 5) {
                        MostrarC(iPosi);
                    }
                    if (piObjetivo == 6) {
                        MostrarPerso(iPosi);
                    }
                    if (piObjetivo == 7) {
                        MostrarAltas(iPosi);
                    }
                }
            }
            @Override
            public void onNothingSelected() {
            }
        });

        lvLineas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //ObjetivosVentas
                Objetivos p = lista_objetivos.get(position);
                // Only type "1" rows react to a tap. Their presentation slot carries the level,
                // which is the table number for ObjetivosVentas.
                if (p.getcObjTipo().equals("1")){
                    // If reading the presentation slot throws, level 0 is used for the summary and
                    // the pie.
                    int iTabla = 0;
                    try
                    {
                        iTabla = p.getiObjPre();
                    }
                    catch (Exception ev)  {}


                    // Fills the level summary first, then swaps the articles panel, the chart
                    // scroll area and the chart button for the pie of the same level.
                    ObjetivosVentas(iTabla);
                    pieChart.setVisibility(View.VISIBLE);
                    lyArticulos.setVisibility(View.GONE);
                    SvChar.setVisibility(View.GONE);
                    btGrafico.setVisibility(View.GONE);
                    OVChart(iTabla);
                }
            }
        });

        // On failure the yes/no dialog blocks inside DialogoAviso until answered; yes closes the
        // screen, while no leaves it open with nothing loaded.
        if (!LoadFrm()) {
            DialogoAviso( pcMensaERR, "", "Abandonamos ventana de avisos", true);
            if (plResul == true )
                Salida();
        }else{
            // The else-if chain runs at most one loader, and a piObjetivo outside 1 to 7 with
            // piObjDN not 1 loads nothing. Most loaders catch their own errors, so this catch only
            // sees what escapes them.
            try {
                if (piObjDN==1){
                    llenalist();
                }else if (piObjetivo==1){
                    ObjetivosVenFab();
                }else if (piObjetivo==2){
                    ObjetivosVenArt();
                }else if (piObjetivo==3){
                    ObjetivosArticulos();
                }else if (piObjetivo==4){
                    ObjetivosManuales();
                }else if (piObjetivo==5){
                    Caducados();
                }else if (piObjetivo==6){
                    ObjetivosPersonalizados();
                }else if (piObjetivo==7){
                    ObjetivosAltas();
                }
            }catch (Exception e) {
                Aviso("Error cargando objetivos");

            }
        }

    }

    //loadfrm
    private boolean LoadFrm() {

        // The steps depend on each other: CargaGestores needs db, CargaGenerales needs gestorGEN,
        // and leeParametros runs first so any Aviso title already carries the license value. A
        // missing generals record only warns and still returns true; later work-date reads then
        // fall back to their own catch blocks.
        boolean lRes = true;
        pcMensaERR = "";
        if (AbrirBD()) {
            leeParametros();
            CargaGestores();
            if (!CargaGenerales()) Aviso("Error cargando generales");
        }else {
            // Only a failure to open the database makes the load fail and sets the message shown
            // by onCreate.
            pcMensaERR = "No existe BD";
            lRes = false;
        }
        return lRes;
    }

    //LayoutGone
    private void LayoutGone() {

        // Hides every content panel; the bar chart view and the colour swatch are not touched
        // here.
        lyVentas.setVisibility(View.GONE);
        lyCliente.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);
        lyArticulos.setVisibility(View.GONE);
        lvLineas.setVisibility(View.GONE);
        SvChar.setVisibility(View.GONE);
        lyCliente2.setVisibility(View.GONE);
    }

    protected void ObjVentas()
    {

        // Lists the type "1" rows together with the work date, so the adapter can set each row
        // against its end date; the code column is built from the level rather than from FCOBJART.
        String cFechaWork = FechaWork();
        try
        {
            //Recuperar objetivos del movil
            lyArticulos.setVisibility(View.VISIBLE);
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();
            //hacer select
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO,  O.FDOBJACTUAL, O.FDOBJPOR, O.FCOBJFEINI, O.FCOBJFEFIN , O.fiObjNivel FROM OBJETIVOS O  WHERE TRIM(O.FCOBJTIP) = '1'  ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize ++;
                    // The code is the level padded to three digits (5 gives "005"), and the
                    // presentation carries the level for the item-click handler.
                    String cArt=String.format(Locale.getDefault(), "%03d", crTmp.getInt(9));
                    int iPress = crTmp.getInt(9);
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0), cArt,
                            iPress, crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), crTmp.getString(7), crTmp.getString(8), cFechaWork);
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error al mostrar Objetivos Ventas");
        }
    }

    //ObjetivosVentas
    protected void ObjetivosVentas(int iTabla)
    {
        // Fills the summary panel for one level of type "1": objective, achieved, percentage, a
        // daily target, days left and the two-part progress bar.
        float fdObjDN = 0, fdConsegDN = 0, fdPorDN = 0;
        int iDiasLab = 0, iDiasJob = 0, iDiasAge = 0;


        try
        {
            lyVentas.setVisibility(View.VISIBLE);
            lyCliente.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams paramsBarraCon  = (LinearLayout.LayoutParams) lyBarraCon.getLayoutParams();
            LinearLayout.LayoutParams paramsBarraRes  = (LinearLayout.LayoutParams) lyBarraRes.getLayoutParams();

            // The level is written unquoted after formatting, so SQLite reads "005" as the number
            // 5.
            String cQuery = "SELECT O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FIOBJDIASLAB, O.FIOBJDIASJOB, O.FIOBJDIASAGE FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' AND O.fiObjNivel ="+ String.format(Locale.getDefault(), "%03d", iTabla);
            crTmp = db.rawQuery(cQuery, null);

            // If several rows match, the last one read wins; with none, every value stays 0 and
            // the panel shows zeros.
            if (crTmp.moveToFirst()) {
                do {
                    fdObjDN	 = crTmp.getFloat(0);
                    fdConsegDN = crTmp.getFloat(1);
                    fdPorDN = crTmp.getFloat(2);
                    iDiasLab = crTmp.getInt(3);
                    iDiasJob = crTmp.getInt(4);
                    iDiasAge = crTmp.getInt(5);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            // Example: iDiasLab 20, iDiasJob 14, objective 1000 and achieved 400 give 6 days left
            // and a daily target of (1000 - 400) / 6 = 100. The floor of 1 keeps the division
            // defined once the worked days reach or pass the working days.
            int iDiasDivi =iDiasLab-iDiasJob;
            if (iDiasDivi < 1) {
                iDiasDivi = 1;
            }
            float dObjDiario = (fdObjDN-fdConsegDN)/iDiasDivi;
            tvdiasresto.setText("Dias Restantes: " + String.valueOf(iDiasDivi));

            // A nonzero iDiasAge switches to its basis: with the same numbers and iDiasAge 25 the
            // target becomes 100 * 20 / 25 = 80 and the days shown 25 - 14 = 11. With iDiasLab 0
            // the whole remainder becomes the daily target.
            if (iDiasAge != 0) {
                if (iDiasLab == 0) {
                    dObjDiario = fdObjDN-fdConsegDN;
                }else {
                    dObjDiario = ((fdObjDN - fdConsegDN)/iDiasDivi)*((float) iDiasLab/iDiasAge);
                }
                iDiasDivi = iDiasAge - iDiasJob;
                tvdiasresto.setText("Dias Restantes: " + String.valueOf(iDiasDivi));
            }

            tvobjdiario.setText("Obj.Diario: "+MdShared.fFormataVer(dObjDiario,2));
            tvObjetivo.setText("Objetivo: "+MdShared.fFormataVer(fdObjDN,2));
            tvConseguido.setText("Conseguido: "+MdShared.fFormataVer(fdConsegDN,2));
            tvPorcentaje.setText("Porcentaje: "+MdShared.fFormataVer(fdPorDN,2)+"%");

            barraOK.setText(MdShared.fFormataVer(fdConsegDN,2));
            // The remaining amount is shown only while the objective is not yet exceeded; above it
            // the label is blanked.
            if (fdObjDN-fdConsegDN>=0) {
                barraRES.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 2));
            }else{
                barraRES.setText("");
            }
            // A met objective gets a fixed 80/20 split with a blue remainder; otherwise the
            // weights are the percentage and its complement, e.g. 37.5 gives 37.5 and 62.5.
            if (fdPorDN>= 100){
                paramsBarraCon.weight=80;
                paramsBarraRes.weight=20;
                lyBarraRes.setBackgroundResource( R.drawable.degradado_azul );

            }else{
                paramsBarraCon.weight=fdPorDN;
                paramsBarraRes.weight=100-fdPorDN;
            }
            lyBarraCon.setLayoutParams(paramsBarraCon);
            lyBarraRes.setLayoutParams(paramsBarraRes);


        } catch (Exception e) {
            Aviso("Error Cargando Objetivos Ventas");
        }
    }

    //OVChart
    private void OVChart(int iTabla) {

        // Pie of achieved against remaining. The percentage comes from the last type-1 row read
        // for level iTabla.
        float dResto, votos;
        float fdPorDN = 0;

        try {

            String cQuery = "SELECT DISTINCT O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' AND O.fiObjNivel = ? ORDER BY O.FCOBJTIP ASC";
            crTmp = db.rawQuery(cQuery, new String[]{String.valueOf(iTabla)});

            if (crTmp.moveToFirst()) {
                do {
                    fdPorDN		 = crTmp.getFloat(2);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            // Above 100 the remainder slice is 0: 60 gives slices 60 and 40, while 130 gives 130
            // and 0, which the percent display shows as 100% and 0%.
            if(fdPorDN > 100){
                dResto = 0;
            }else {
                dResto = 100 -fdPorDN;
            }

            ArrayList<Float> arrventas = new ArrayList<>();
            arrventas.add(fdPorDN);
            arrventas.add(dResto);
            pieChart.setRotationEnabled(true);
            pieChart.animateXY(1000, 1000);
            pieChart.setHoleRadius(36f);

            yVals = new ArrayList<>();
            xVals = new ArrayList<>();

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.parseColor("#1E9DF7"));
            colors.add(Color.RED);

            for (int index = 0; index < arrventas.size(); index++) {
                votos = arrventas.get(index);
                yVals.add(new PieEntry(votos, index));
            }
            // Styling is applied before setData6 attaches the entries and redraws the pie.
            GraficosPIE();
            setData6(yVals);
        } catch (Exception e) {
            Aviso("Error cargando grafico");
        }
    }

    //ObjetivosArticulos
    private void ObjetivosArticulos() {
        // Lists type "3" objectives with the work date attached to each row, which MostrarArt
        // later compares with the row's end date.
        String cFechaWork = FechaWork();
        try {
            //Recuperar objetivos del movil
            lyArticulos.setVisibility(View.VISIBLE);
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();
            //hacer select
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO,  O.FDOBJACTUAL, O.FDOBJPOR, O.FCOBJFEINI, O.FCOBJFEFIN , O.fiObjNivel FROM OBJETIVOS O  WHERE TRIM(O.FCOBJTIP) = '3'  ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            String cArt;
            int iPress;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize ++;
                    cArt = crTmp.getString(1);
                    iPress = crTmp.getInt(2);
                    // Column 9 is the level: rows at level 3 or 2 show the word "Marca" or
                    // "Familia" instead of an article code and carry presentation -1, which
                    // MostrarArt reads as no presentation suffix.
                    if (crTmp.getInt(9)==3) {
                        cArt="Marca";
                        iPress = -1;

                    }
                    if (crTmp.getInt(9)==2) {
                        cArt="Familia";
                        iPress = -1;

                    }
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0), cArt,
                            iPress, crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), crTmp.getString(7), crTmp.getString(8), cFechaWork);
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error al mostrar Objetivos Articulos");
        }
    }

    //Chart Objetivos Articulos
    public void OABarChar() {

        // Colum starts at -1 so the first bar gets x 0, matching adapter position 0.
        int Colum;
        Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {

            chart.animateY(1000);
            String cObjArt;
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '3' ORDER BY O.FCOBJTIP DESC";
            Cursor rdr1 = db.rawQuery(cQuery, null);

            float dPorDN;
            if (rdr1.moveToFirst()) {
                do {
                    cObjArt = rdr1.getString(1);
                    // Bar height is the achieved percentage from column 6; the label is the
                    // trimmed FCOBJART, even for rows the list shows as "Marca" or "Familia".
                    dPorDN = rdr1.getFloat(6);
                    Colum++;
                    yBARENTRY.add(new BarEntry(Colum, dPorDN));
                    xBarEntryLabels.add(cObjArt.trim());
                } while (rdr1.moveToNext());
            }
            rdr1.close();

            grafico2(yBARENTRY, xBarEntryLabels);
            // Fills the detail panel for the first bar so it is not left empty when the chart
            // opens.
            MostrarArt(0);
            lyCliente2.setVisibility(View.VISIBLE);

        }catch (Exception e){
            System.out.println(e);
            Aviso("Error cargando grafico");
        }
    }

    //Muestra Articulo
    private void MostrarArt(int position) {
        // position is a bar index used directly as an adapter position; this lines up because
        // OABarChar reads the same filter and order as ObjetivosArticulos.
        try {
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);
            adapter.getcFeIni(position);
            String cFeFin = adapter.getcFeFin(position);
            String cFechaWork = adapter.getcFeWork(position);


            // Only type "3" rows fill the texts; the progress bar and colour swatch below are
            // updated for any row.
            if (cAux.trim().equals("3")) {

                if (adapter.getcCodigo(position).trim().equals("")){
                    tvCod2.setVisibility(View.GONE);
                }else {
                    tvCod2.setVisibility(View.VISIBLE);
                    String cPres = "";
                    String cCod = adapter.getcCodigo(position).trim();
                    // Presentation -1 means no suffix; otherwise code "A12" with presentation 7
                    // shows as "A12/007".
                    if (adapter.getiPre(position)!=-1){
                        cPres = "/" + String.format(Locale.getDefault(), "%03d", adapter.getiPre(position));
                    }
                    tvCod2.setText(cCod + cPres);
                }

                lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                descripcion2.setText(adapter.getcDesArt(position).trim());
                objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 0));

                // The strings are compared lexically, which matches date order only when both use
                // the same fixed-width year-month-day form that FechaWork returns. If either is
                // blank the finished label keeps the state left by the previous bar.
                if (cFeFin != null && !cFeFin.trim().equals("") && cFechaWork != null && !cFechaWork.trim().equals("")) {

                    if (cFeFin.compareTo(cFechaWork) < 0){
                        tvFinalizado2.setVisibility(View.VISIBLE);
                    }else{
                        tvFinalizado2.setVisibility(View.GONE);
                    }
                }

            }
            // At or above 100% the bar is fixed at 80/20 with a blue remainder, no remaining
            // number and the rating shown; below it the weights follow the percentage and the
            // remainder turns red.
            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.VISIBLE);

            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
            }

            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);

            // Masking keeps the red, green and blue bytes and drops alpha, so 0xFF0000FF becomes
            // "#0000FF", which parseColor turns back into an opaque colour.
            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //llenalist
    private void llenalist() {

        //Recuperar objetivos movil
        try {
            // Builds the pending list for one customer: each type "3" objective whose warning flag
            // is not '0' and whose end date is not before the work date is expanded into
            // candidates by its level. It is listed only if no candidate shows a sale, an applied
            // lot or grouping row, a pending order, a kit sale or a sale under a shared barcode,
            // so met objectives are left out.
            String s = "'";
            lyArticulos.setVisibility(View.VISIBLE);
            btarticulos.setText("Ventas/Articulo");
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();

            String cArt = "" , cArtText = "";
            int iPres = 0, iPresText = 0;
            // Characters 0-2, 3-5 and 6-10 are read as day, month and year and reordered to year,
            // month, day so the >= in the query compares by date. A string shorter than ten
            // characters throws, and the catch below shows the message in a toast.
            String cFechaWork = oGeneral.getFecWork();
            String cDia, cMes, cAno;
            // An empty work date stays empty, and fcObjFeFin >= '' then keeps every row whose end
            // date is not null.
            if (cFechaWork.equals("") && cFechaWork != null) {
                cFechaWork = "";
            } else {
                cDia = cFechaWork.substring(0, 2);
                cMes = cFechaWork.substring(3, 5);
                cAno = cFechaWork.substring(6, 10);
                //Al viejo estilo
                cFechaWork = cAno + cMes + cDia;

            }


            // Columns 0-8 feed the Objetivos row, column 9 is the level, and columns 10-14
            // (fiObjMar, fiObjFam, fiObjLP, fcObjAgr, fcObjClaA) are the keys used to expand it.
            String cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fiObjLP, fcObjAgr, fcObjClaA  FROM OBJETIVOS  WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null)  AND fcObjFeFin >= ?";
            String[] cArgs = new String[]{cFechaWork};

            crTmp = db.rawQuery(cQuery, cArgs);
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {

                    // Levels handled: 1 uses the objective's own article, 2 and 3 read ARTICULOS
                    // by fiArtFam or fiArtMar, 4 a LOTESPROM lot, 5 an AGPROMOS grouping and 6 the
                    // VINCLASES members of a class. Each sets cQuery and cArgs for the candidate
                    // cursor c.
                    int iNivel = crTmp.getInt(9);
                    int iLoteProm = 0;
                    String cAGProm = "";
                    // Declared per objective and not reset inside the candidate loop, so once one
                    // candidate counts as met the remaining candidates skip every check and the
                    // objective is not listed.
                    boolean plCumplido = false;

                    // marcas
                    if (iNivel == 3) {
                        cArtText = "Marcas";
                        iPresText = -1;
                        cQuery = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + crTmp.getInt(10);
                        cArgs = null;
                    }
                    // familias
                    if (iNivel == 2) {
                        cArtText = "Familia";
                        iPresText = -1;
                        cQuery = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);
                        cArgs = null;
                    }
                    //Lotes Promocionales
                    if (iNivel == 4) {
                        // For lots the candidate query only finds the lot itself; the checks below
                        // then work on the lot number rather than on articles.
                        iLoteProm = crTmp.getInt(12);
                        cQuery = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + iLoteProm;
                        cArgs = null;
                    }

                    //Lotes Agrupaciones Promocionales
                    if (iNivel == 5) {
                        // The grouping key is trimmed here and in every later comparison, so
                        // stored padding does not affect matching.
                        cAGProm = crTmp.getString(13);
                        cQuery = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = ?";
                        cArgs = new String[]{cAGProm.trim()};
                    }

                    if (iNivel == 6) {
                        cArtText = "Clases";
                        iPresText = -1;
                        String cClaA = crTmp.getString(14);
                        cQuery = " SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = ?";
                        cArgs = new String[]{MdShared.RPAD(cClaA,8)};
                    }

                    Cursor c = db.rawQuery(cQuery, cArgs);
                    int iLin =0;


                    // moveToNext on a fresh cursor lands on its first row. Level 1 enters even
                    // when c is empty, because its only candidate is the objective's own article.
                    if (c.moveToNext() || iNivel == 1){
                        // iTotal is the candidate count and iLin the current candidate, so iLin ==
                        // iTotal marks the last one; level 1 forces both to 1.
                        int iTotal = c.getCount();
                        do{
                            iLin++;
                            int iFin = 0;
                            if (iNivel == 1){
                                //objetivo por articulos
                                cArt = crTmp.getString(1);
                                cArtText = cArt;
                                iPres = crTmp.getInt(2);
                                iPresText = iPres;
                                iFin =1;
                                iTotal = 1;
                            }else if (iNivel != 4 && iNivel != 5) {
                                cArt = c.getString(0);
                                iPres = c.getInt(1);
                            }

                            String cQuery2;
                            String[] cArgs2;
                            // First check, limited to this customer and piDE: level 4 looks for an
                            // applied LOTESCLIAP row, level 5 an applied AGPROMOSAPLI row, other
                            // levels an ESTCLI row for the article and presentation with quantity
                            // above 0 dated inside the objective's window from columns 7 and 8.
                            if (iNivel == 4) {
                                cQuery2 = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = "+iLoteProm+" AND fcLPPCli = ? AND fiLPPDE = "+piDE+" AND fdLPPAplicado > 0 ";
                                cArgs2 = new String[]{pcCodCli};
                            }else if (iNivel == 5) {
                                cQuery2 = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = ? AND fcAgAPCli = ? AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                                cArgs2 = new String[]{cAGProm.trim(), pcCodCli};
                            }else{
                                cQuery2 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = "+iPres+" AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = "+piDE+" And fdEstCan > 0 ";
                                cArgs2 = new String[]{cArt, crTmp.getString(7), crTmp.getString(8), pcCodCli};
                            }

                            Cursor cEstCli =  db.rawQuery(cQuery2, cArgs2);
                            // Any row from the first check counts as met for the whole objective.
                            if (cEstCli.moveToFirst()) {
                                plCumplido = true;
                            }

                            if (!plCumplido) {
                                // Orders are consulted only while the objective's own percentage
                                // in column 6 is under 100.
                                if (!cEstCli.moveToFirst() && crTmp.getFloat(6) < 100) {
                                    //PedidosLin
                                    String cQuery9;
                                    String[] cArgs9;
                                    if (iNivel == 4) {
                                        // Lot orders: substr(fcClaveLP,3,6) must equal the lot
                                        // number padded to six digits, e.g. 42 gives "000042", and
                                        // substr(fcClaveLP,12,3) must be above "000"; only lines
                                        // with article '***', fcTeleventa '0' and document type
                                        // 'V' count.
                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", iLoteProm) + "' AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000'  AND C.fcTipoDoc = 'V' ";
                                        cArgs9 = new String[]{pcCodCli};
                                    }else if (iNivel == 5) {
                                        // Grouping orders: every type 'V' line of the customer
                                        // with a non-empty fcClaveAP is fetched and then filtered
                                        // in Java below.
                                        cQuery9 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE  L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''  AND C.fcTipoDoc = 'V' ";
                                        cArgs9 = new String[]{pcCodCli};

                                    } else{
                                        // Article orders: a type 'V' line of this customer for the
                                        // article and presentation with quantity above 0.
                                        cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + iPres + " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                        cArgs9 = new String[]{cArt, pcCodCli};
                                    }

                                    Cursor cPedLin = db.rawQuery(cQuery9, cArgs9);
                                    if (cPedLin.moveToFirst()) {
                                        if (iNivel == 5){
                                            do {
                                                String strMain = cPedLin.getString(0);
                                                // The pattern is a backslash followed by a tab,
                                                // which matches a tab, so the first tab-separated
                                                // field of fcClaveAP is compared with the grouping
                                                // key.
                                                String cNumAP = strMain.split("\\\t")[0];
                                                if (cNumAP.trim().equals(cAGProm.trim()) ) {
                                                    plCumplido = true;
                                                }
                                            }while (cPedLin.moveToNext());
                                        }else {
                                            // For levels other than 5 any returned order line
                                            // counts as met.
                                            plCumplido = true;
                                        }
                                    }

                                    if (!plCumplido ) {

                                        if (iNivel != 4 && iNivel != 5 ) {
                                            // Kit check: a sale or order of any kit holding this
                                            // article and presentation also counts, using the
                                            // objective's window and percentage.
                                            plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                        }
                                    }
                                    // Column 12 read as text; when it is "1" and nothing has
                                    // matched yet, a sale under another article sharing a barcode
                                    // also counts. Lot and grouping levels skip this.
                                    if (crTmp.getString(12)!= null) {

                                        if ( iNivel != 4 && iNivel != 5 ) {
                                            if (crTmp.getString(12).trim().equals("1") && !plCumplido) {
                                                plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                            }
                                        }
                                    }

                                    if (!plCumplido) {
                                        // A row is added once per objective, at its last candidate
                                        // and only when no candidate was met; for levels other
                                        // than 5 the order query must also have returned nothing.
                                        if ((iTotal == iLin) && (iNivel == 5 || !cPedLin.moveToFirst())) {
                                            piSize++;
                                            // Built with the ten-argument constructor, so the row
                                            // carries no separate work date value.
                                            oObjetivos = new Objetivos(piSize, crTmp.getString(0), cArtText,
                                                    iPresText, crTmp.getString(3),
                                                    crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), crTmp.getString(7), crTmp.getString(8));
                                            lista_objetivos.add(oObjetivos);
                                        }
                                    }
                                    cPedLin.close();
                                }
                            }
                            cEstCli.close();

                            // Level 1 stops after its single pass; other levels stop when c runs
                            // out of candidates.
                            if (iFin==1 || !c.moveToNext()) break;


                        }while(true);


                    }
                    // c is closed for every objective, level 1 included, before the next objective
                    // is read.
                    c.close();

                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        }catch (Exception e) {
            Toast.makeText(this,"LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    //OABarCharLlenalist
    public void OABarCharLlenalist() {

        // Bars come straight from lista_objetivos, so bar i is list row i; the label is the code
        // text each row carries, which for levels 2, 3 and 6 is a fixed word.
        int Colum;
        Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {

            chart.animateY(1000);
            String cObjArt;
            float dPorDN;
            for (Objetivos obj : lista_objetivos) {
                cObjArt = obj.getcObjArt();
                dPorDN = obj.getdObjPor();
                Colum++;
                yBARENTRY.add(new BarEntry(Colum, dPorDN));
                xBarEntryLabels.add(cObjArt.trim());
            }
            grafico2(yBARENTRY, xBarEntryLabels);
            // Fills the detail panel for the first row so it is not empty when the chart opens.
            MostrarArtList(0);
            lyCliente2.setVisibility(View.VISIBLE);
        }catch (Exception e){
            System.out.println(e);
            Aviso("Error cargando grafico");
        }
    }

    //MostrarArtList
    private void MostrarArtList(int position) {
        // Same detail fill as MostrarArt, applied to the pending list; position is both the bar
        // index and the list row, since the bars were built from lista_objetivos in order.
        try {
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);
            adapter.getcFeIni(position);
            String cFeFin = adapter.getcFeFin(position);
            String cFechaWork = adapter.getcFeWork(position);


            // llenalist only reads objectives stored with type '3', so this branch applies to each
            // of its rows.
            if (cAux.trim().equals("3")) {

                if (adapter.getcCodigo(position).trim().equals("")){
                    tvCod2.setVisibility(View.GONE);
                }else {
                    tvCod2.setVisibility(View.VISIBLE);
                    String cPres = "";
                    String cCod = adapter.getcCodigo(position).trim();
                    if (adapter.getiPre(position)!=-1){
                        cPres = "/" + String.format(Locale.getDefault(), "%03d", adapter.getiPre(position));
                    }
                    tvCod2.setText(cCod + cPres);
                }

                lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                descripcion2.setText(adapter.getcDesArt(position).trim());
                objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 0));

                if (cFeFin != null && !cFeFin.trim().equals("") && cFechaWork != null && !cFechaWork.trim().equals("")) {

                    if (cFeFin.compareTo(cFechaWork) < 0){
                        tvFinalizado2.setVisibility(View.VISIBLE);
                    }else{
                        tvFinalizado2.setVisibility(View.GONE);
                    }
                }

            }
            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.VISIBLE);

            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
            }

            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);

            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //ObjetivosVenFab
    private void ObjetivosVenFab() {

        //Recuperar objetivos del movil
        try {
            // Lists type "1" objectives with the fixed code text "Fabricante Tabla"; start and end
            // dates are passed empty.
            lyArticulos.setVisibility(View.VISIBLE);
            btarticulos.setText("Ventas/Fabricantes");
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();

            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.fiObjNivel FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize++;
                    String cArt = "Fabricante Tabla";
                    // The presentation slot carries fiObjNivel. MostrarArtVT shows 0 as "TOTALES",
                    // and the item-click handler takes it as the table.
                    int iPress = crTmp.getInt(7);
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0), cArt,
                            iPress, crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "", "");
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error cargando Objetivos VA");
        }
    }

    //OVTBarChar
    public void OVTBarChar() {
        int Colum;
        Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {

            chart.animateY(1000);
            String cObjArt;
            float dPorDN;
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' ORDER BY O.FCOBJTIP DESC";
            Cursor rdr1 = db.rawQuery(cQuery, null);


            if (rdr1.moveToFirst()) {
                do {
                    // A row whose percentage is exactly 0 is labelled "TOTALES" and any other row
                    // "Fabricante"; the bar height is the percentage either way.
                    if (rdr1.getFloat(6)==0) {
                        cObjArt = "TOTALES";
                        dPorDN = rdr1.getFloat(6);
                    }else {
                        cObjArt = "Fabricante";
                        dPorDN = rdr1.getFloat(6);
                    }
                    Colum++;
                    yBARENTRY.add(new BarEntry(Colum, dPorDN));
                    xBarEntryLabels.add(cObjArt.trim());
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            grafico2(yBARENTRY, xBarEntryLabels);
            MostrarArtVT(0);
            lyCliente2.setVisibility(View.VISIBLE);

        }catch (Exception e){
            // Errors here only go to standard output, with no alert to the user.
            System.out.println(e);
        }
    }

    //MostrarArtVT
    private void MostrarArtVT(int position) {
        try {
            // Position is the bar index built by OVTBarChar from the same type "1" filter as
            // ObjetivosVenFab.
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);

            if (cAux.trim().equals("1")) {
                if (adapter.getcCodigo(position).trim().equals("")){
                    tvCod2.setVisibility(View.GONE);
                }else {
                    tvCod2.setVisibility(View.VISIBLE);
                    String cCod = adapter.getcCodigo(position).trim();
                    String cPres = "";
                    // The presentation slot holds the level: 0 shows "TOTALES", any other value
                    // shows code and padded level, e.g. code C at level 5 gives "C/005".
                    if (adapter.getiPre(position)!=0){
                        cPres = "/" + String.format(Locale.getDefault(), "%03d", adapter.getiPre(position));
                        tvCod2.setText(cCod + cPres);
                    }else {
                        tvCod2.setText("TOTALES");
                    }
                }
                lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                descripcion2.setText(adapter.getcDesArt(position).trim());
                objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 0));
            }
            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.VISIBLE);
            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
            }
            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);


            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);
        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //ObjetivosVenArt
    private void ObjetivosVenArt() {

        //Recuperar objetivos del movil
        try {
            // Lists type "2" objectives; column 7 is the level, and as for type "3" levels 3 and 2
            // replace the code with "Marca" or "Familia" and the presentation with -1.
            lyArticulos.setVisibility(View.VISIBLE);
            btarticulos.setText("Ventas/Articulo");
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();

            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.fiObjNivel FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '2' ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            String cArt;
            int iPres;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize++;
                    cArt = crTmp.getString(1);
                    iPres = crTmp.getInt(2);
                    if (crTmp.getInt(7)==3) {
                        cArt="Marca";
                        iPres = -1;

                    }
                    if (crTmp.getInt(7)==2) {
                        cArt="Familia";
                        iPres = -1;

                    }
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0),
                            cArt, iPres,
                            crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "", "");
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error cargando Objetivos VA");
        }
    }

    //OVABarChar
    public void OVABarChar() {

        int Colum;
        Colum = -1;
        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {
            chart.animateY(1000);
            String cObjArt;
            float dPorDN;
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '2' ORDER BY O.FCOBJTIP DESC";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Bar height is the achieved percentage and the label the trimmed FCOBJART,
                    // read with the same filter and order as ObjetivosVenArt.
                    cObjArt = rdr1.getString(1);
                    dPorDN = rdr1.getFloat(6);
                    Colum++;
                    yBARENTRY.add(new BarEntry(Colum, dPorDN));
                    xBarEntryLabels.add(cObjArt.trim());

                } while (rdr1.moveToNext());
            }
            rdr1.close();

            grafico2(yBARENTRY, xBarEntryLabels);
            MostrarArtVA(0);
            lyCliente2.setVisibility(View.VISIBLE);
        }catch (Exception e){
            // Errors only go to standard output here, with no alert.
            System.out.println(e);
        }
    }

    //MostrarArtVA
    private void MostrarArtVA(int position) {
        try {
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);

            // Only type "2" rows fill the texts; presentation -1 drops the "/presentation" suffix
            // from the code line.
            if (cAux.trim().equals("2")) {
                if (adapter.getcCodigo(position).trim().equals("")){
                    tvCod2.setVisibility(View.GONE);
                }else {
                    tvCod2.setVisibility(View.VISIBLE);
                    String cPres = "";
                    String cCod = adapter.getcCodigo(position).trim();
                    if (adapter.getiPre(position)!=-1){
                        cPres = "/" + String.format(Locale.getDefault(), "%03d", adapter.getiPre(position));
                    }
                    tvCod2.setText(cCod + cPres);
                }
                lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
                descripcion2.setText(adapter.getcDesArt(position).trim());
                objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 0));
            }

            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.VISIBLE);
            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
            }
            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);


            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);
        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //ObjetivosManuales
    private void ObjetivosManuales() {

        //Recuperar objetivos del movil
        try {
            // Lists type "4" objectives with code and presentation as stored and empty dates.
            lyArticulos.setVisibility(View.VISIBLE);
            btarticulos.setText("Manuales");
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();

            //hacer select
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '4' ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize ++;
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1),
                            crTmp.getInt(2), crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "", "");
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error cargando objetivos manuales");
        }

    }

    //OMBarChar
    public void OMBarChar() {

        int Colum;
        Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {

            chart.animateY(1000);
            String cObjArt;
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '4' ORDER BY O.FCOBJTIP DESC";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            float dPorDN;
            if (rdr1.moveToFirst()) {
                do {

                    // Same bar layout as the other builders: percentage from column 6, trimmed
                    // FCOBJART as label.
                    cObjArt = rdr1.getString(1);
                    dPorDN = rdr1.getFloat(6);
                    Colum++;
                    yBARENTRY.add(new BarEntry(Colum, dPorDN));
                    xBarEntryLabels.add(cObjArt.trim());

                } while (rdr1.moveToNext());
            }
            rdr1.close();
            grafico2(yBARENTRY, xBarEntryLabels);
            MostrarM(0);
            lyCliente2.setVisibility(View.VISIBLE);
        }catch (Exception e){
            System.out.println(e);

        }
    }

    //MostrarM
    private void MostrarM(int position) {
        try {
            // For type "4" rows only the description, amounts and bar are filled; tvCod2 and
            // tvFinalizado2 keep whatever an earlier detail set.
            lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);
            if (cAux.trim().equals("4")) {
                descripcion2.setText(adapter.getcDesArt(position).trim());
                objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 0));
            }
            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.VISIBLE);
            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
            }
            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);


            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Caducados
    private void Caducados() {

        //Recuperar objetivos del movil
        try {
            // Lists type "5" rows and passes FDOBJNETO as an extra constructor argument, which
            // MostrarC shows when a row has no code.
            lyArticulos.setVisibility(View.VISIBLE);
            btarticulos.setText("Caducados");
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();

            //hacer select
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FDOBJNETO FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '5' ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize ++;
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1),
                            crTmp.getInt(2), crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "", "" , crTmp.getFloat(7));
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error cargando Caducado");
        }

    }

    //CBarChar
    public void CBarChar() {

        int Colum;
        Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {

            chart.animateY(1000);
            String cObjArt;
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FDOBJNETO FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '5' ORDER BY O.FCOBJTIP DESC";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            float dPorDN;
            if (rdr1.moveToFirst()) {
                do {
                    cObjArt = rdr1.getString(1);
                    // Bar height is the percentage of the allowed amount already reviewed, as
                    // MostrarC labels it.
                    dPorDN = rdr1.getFloat(6);
                    Colum++;
                    yBARENTRY.add(new BarEntry(Colum, dPorDN));
                    xBarEntryLabels.add(cObjArt.trim());
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            grafico2(yBARENTRY, xBarEntryLabels);
            MostrarC(0);
            lyCliente2.setVisibility(View.VISIBLE);
        }catch (Exception e){
            Aviso("Error al cargar grafico");
            System.out.println(e);
        }
    }

    //MostrarC
    private void MostrarC(int position) {
        try {
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);

            if (cAux.trim().equals("5")) {
                // A row with a blank code shows its net amount in euros instead of a code.
                if (adapter.getcCodigo(position).trim().equals("")){
                    tvCod2.setVisibility(View.VISIBLE);
                    tvCod2.setText("Neto: "+MdShared.fFormataVer(adapter.getdNeto(position) ,2) +"\u20AC");
                }else {
                    tvCod2.setVisibility(View.VISIBLE);
                    // Code and presentation are joined without padding, so "A12" and 7 give
                    // "A12/7".
                    tvCod2.setText(adapter.getcCodigo(position).trim() + "/" + adapter.getiPre(position));
                }
                // Colours are reversed compared with the other types: the background is red, at or
                // above 100% the remainder stays red with no rating, and below 100% it turns blue.
                lyBarraBack2.setBackgroundResource(R.drawable.degradado_rojo);
                descripcion2.setText(adapter.getcDesArt(position).trim());
                // Amounts for this type are shown in euros with two decimals, while the bar labels
                // keep whole numbers for the achieved part.
                objetivo2.setText("Permitido:" + MdShared.fFormataVer(fdObjDN, 2) + "\u20AC");
                conseguido2.setText("Revisado:" + MdShared.fFormataVer(fdConsegDN, 2) + "\u20AC  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 2) + "\u20AC");
            }
            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.GONE);
            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
            }
            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);
            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //ObjetivosPersonalizados
    private void ObjetivosPersonalizados() {

        //Recuperar objetivos personalizados del movil
        try {
            // Lists type "6" objectives with code and presentation as stored and empty dates.
            lyArticulos.setVisibility(View.VISIBLE);
            btarticulos.setText("Personalizados");
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();

            //hacer select
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '6' ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize ++;
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1),
                            crTmp.getInt(2), crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "", "");
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error cargando objetivos manuales");
        }

    }

    //OPersoBarChar
    public void OPersoBarChar() {

        int Colum;
        Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {

            chart.animateY(1000);
            String cObjArt;
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '6' ORDER BY O.FCOBJTIP DESC";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            float dPorDN;
            if (rdr1.moveToFirst()) {
                do {
                    // Percentage from column 6 and trimmed FCOBJART as label, read with the same
                    // filter and order as ObjetivosPersonalizados.
                    cObjArt = rdr1.getString(1);
                    dPorDN = rdr1.getFloat(6);
                    Colum++;
                    yBARENTRY.add(new BarEntry(Colum, dPorDN));
                    xBarEntryLabels.add(cObjArt.trim());
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            grafico2(yBARENTRY, xBarEntryLabels);
            MostrarPerso(0);
            lyCliente2.setVisibility(View.VISIBLE);

        }catch (Exception e){
            System.out.println(e);
        }
    }

    //MostrarPerso
    private void MostrarPerso(int position) {
        try {
            // For type "6" rows only the description, amounts and bar are filled; the code and
            // finished labels keep their previous state.
            lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);

            if (cAux.trim().equals("6")) {
                descripcion2.setText(adapter.getcDesArt(position).trim());
                objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 0));
            }
            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.VISIBLE);

            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
            }
            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);

            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //ObjetivosAltas
    private void ObjetivosAltas() {

        //Recuperar objetivos Altas del movil
        try {
            // Lists type "7" objectives with code and presentation as stored and empty dates.
            lyArticulos.setVisibility(View.VISIBLE);
            btarticulos.setText("Altas");
            lvLineas.setVisibility(View.VISIBLE);
            lista_objetivos.clear();

            //hacer select
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '7' ORDER BY O.FCOBJTIP DESC";
            crTmp = db.rawQuery(cQuery, null);
            piSize = 0;
            // Si hay datos cargar la lista:
            if (crTmp.moveToFirst()) {
                do {
                    piSize ++;
                    oObjetivos = new Objetivos(piSize, crTmp.getString(0), crTmp.getString(1),
                            crTmp.getInt(2), crTmp.getString(3),
                            crTmp.getFloat(4), crTmp.getFloat(5), crTmp.getFloat(6), "", "");
                    lista_objetivos.add(oObjetivos);
                } while (crTmp.moveToNext());
            }
            crTmp.close();
            //Cargamos lv con adapter
            adapter = new ObjetivosAdapter(this, lista_objetivos);
            lvLineas.setAdapter(adapter);
        } catch (Exception e) {
            Aviso("Error cargando objetivos manuales");
        }

    }

    //OAltasBarChar
    public void OAltasBarChar() {

        int Colum;
        Colum = -1;

        SvChar.setVisibility(View.VISIBLE);
        lyCliente2.setVisibility(View.VISIBLE);
        try {

            chart.animateY(1000);
            String cObjArt;
            String cQuery = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '7' ORDER BY O.FCOBJTIP DESC";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            float dPorDN;
            if (rdr1.moveToFirst()) {
                do {
                    // Percentage from column 6 and trimmed FCOBJART as label, read with the same
                    // filter and order as ObjetivosAltas.
                    cObjArt = rdr1.getString(1);
                    dPorDN = rdr1.getFloat(6);
                    Colum++;
                    yBARENTRY.add(new BarEntry(Colum, dPorDN));
                    xBarEntryLabels.add(cObjArt.trim());
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            grafico2(yBARENTRY, xBarEntryLabels);
            MostrarAltas(0);
            lyCliente2.setVisibility(View.VISIBLE);

        }catch (Exception e){
            System.out.println(e);
        }
    }

    //MostrarAltas
    private void MostrarAltas(int position) {
        try {
            // For type "7" rows only the description, amounts and bar are filled; the code and
            // finished labels keep their previous state.
            lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
            String cAux = adapter.getcTipo(position);
            float fdObjDN = adapter.getdObjetivo(position);
            float fdConsegDN = adapter.getdConseguido(position);
            float fdPorDN = adapter.getdPorcentaje(position);

            if (cAux.trim().equals("7")) {
                descripcion2.setText(adapter.getcDesArt(position).trim());
                objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fdObjDN, 0));
                conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fdConsegDN, 0) + "  Porc: " + MdShared.fFormataVer(fdPorDN, 2) + "%");
                barraOK2.setText(MdShared.fFormataVer(fdConsegDN, 0));
                barraRES2.setText(MdShared.fFormataVer(fdObjDN - fdConsegDN, 0));
            }
            if (fdPorDN >= 100) {
                paramsBarraCon2.weight = 80;
                paramsBarraRes2.weight = 20;
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
                barraRES2.setText("");
                ratingBar12.setVisibility(View.VISIBLE);

            } else {
                paramsBarraCon2.weight = fdPorDN;
                paramsBarraRes2.weight = 100 - fdPorDN;
                ratingBar12.setVisibility(View.GONE);
                lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
            }
            lyBarraCon2.setLayoutParams(paramsBarraCon2);
            lyBarraRes2.setLayoutParams(paramsBarraRes2);

            int iColor = set1.getColor(position);
            String hexColor = String.format("#%06X", (0xFFFFFF & iColor));
            lycolor.setBackgroundColor(Color.parseColor(hexColor));
            lycolor.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            System.err.println("Error occured: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //LEEMOS LA BD
    public boolean AbrirBD() {
        // Returns true once GestorBD yields a writable database; any exception is shown as a long
        // toast and reported as false, which LoadFrm turns into its "No existe BD" message.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    //Leemos parametros
    public void leeParametros() {
        SharedPreferences  shPreferencias;

        // Reads "licencia" from the private "parametros" preferences; a missing key gives an empty
        // string.
        shPreferencias = getSharedPreferences("parametros", MODE_PRIVATE);
        pcShLicencia = shPreferencias.getString("licencia",  "");
    }

    //SALIDA
    private void Salida() {
        // Closes the database before finishing; onDestroy checks isOpen, so the database is not
        // closed a second time there.
        if (db != null)
            db.close();
        finish();
    }

    //Ocultar teclado
    private void OcultaTeclado() {
        // Two steps: the window is told to keep the soft keyboard hidden, and if a view already
        // has focus the keyboard is dismissed from that view's window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        View cur_focus = getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    /**
     * Shows the shared dialog layout with a title and two messages. With lYesNo true it blocks the
     * caller until a button is pressed: the button sets plResul and posts a message whose handler
     * throws, which unwinds the nested Looper.loop below, and the catch swallows it so the method
     * returns with plResul set. With lYesNo false no handler is created and the method returns
     * right after show.
     */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {


        //// SI SALIDA CREO EL HANDLER
        if (lYesNo) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        // Not cancelable, so back presses and outside taps cannot close it; only the buttons do.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView mensaje = customDialog.findViewById(R.id.tvMsj1);
        mensaje.setText(cMensaje);

        TextView mensaje2 = customDialog.findViewById(R.id.tvMsj2);
        mensaje2.setText(cMensaje2);

        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        mensaje.setText(cMensaje);
        // The yes/no button row is shown and the single accept row hidden regardless of lYesNo.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        final Button btn = customDialog.findViewById(R.id.btNo);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                plResul = false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        final Button btnyes = customDialog.findViewById(R.id.btSi);
        btnyes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        customDialog.show();
        if (lYesNo) {
            try {
                // Runs the current thread's message loop in place, so the interface keeps
                // responding while the caller waits here for the answer.
                Looper.loop();
            } catch (RuntimeException e2) {
            }
        }
    }

    //AVISO
    public void Aviso(String cMensaje) {
        // Returns right after showing the alert; the title includes pcShLicencia and the single
        // button closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Teradroid (Madinsa-" + pcShLicencia + ")");
        alert.setMessage(cMensaje);
        alert.setCancelable(false);
        alert.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    //Carga los generales
    private boolean CargaGenerales() {
        // True only when leeGeneral returns a record without throwing; oGeneral stays null
        // otherwise and the work-date readers fall back to their catch blocks.
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    //CARGA GESTORES
    private void CargaGestores() {
        // Needs db to be open, so LoadFrm calls it only after AbrirBD succeeds.
        gestorGEN = new GestorGeneral(db);
    }

    //Fecha Work
    private String FechaWork() {
        String cFechaWork , cDia, cMes, cAno;
        cFechaWork = "";
        // Turns the general record's work date from day, month, year at fixed positions into
        // yyyyMMdd. Any exception, from a missing record or a null, empty or
        // shorter-than-ten-character date, makes the method return "".
        try {
            cFechaWork = oGeneral.getFecWork();
            if (cFechaWork.equals("") && cFechaWork == null) {
                return "";
            } else {
                //Al viejo estilo
                cDia = cFechaWork.substring(0, 2);
                cMes = cFechaWork.substring(3, 5);
                cAno = cFechaWork.substring(6, 10);
                cFechaWork = cAno + cMes + cDia;
            }
            return cFechaWork;
        }catch (Exception e) {
            return "";
        }
    }

    //STRINGTOINTEGER
    private int StringToInteger(String cValor) {
        // Commas become dots and the text is parsed as an int, so only whole numbers succeed: "12"
        // gives 12, while "1,5" becomes "1.5" and falls back to 0. A null argument throws from
        // trim, and that exception is not caught here.
        int iRes;
        try {
            // Convertir String en entero
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return  iRes;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The isOpen check covers the case where Salida already closed the database.
        if (db != null && db.isOpen())
            db.close();
        super.onDestroy();
    }

    /**
     * Finds every kit that holds this article and presentation as a component and returns true if
     * the customer has a sale of any such kit between cFecha1 and cFecha2, both inclusive, or,
     * while dObjCon is under 100, a type 'V' order line for it. Once true the result stays true,
     * although remaining kits are still read; no kits gives false.
     */
    private boolean EstaEnUnKit(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        // Este articulo con su presentacion está dentro de un kit?
        boolean lCumplido = false;
        String cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = ? AND fiKtsComPresentacion ="+ iPres;
        Cursor ckit =  db.rawQuery(cQ, new String[]{cArt});
        if (ckit.moveToFirst()) {
            do {
                String cArt1 = ckit.getString(0);
                int iPres1 = ckit.getInt(1);

                // Same sales-history test as llenalist uses, applied to the kit's own article and
                // presentation.
                String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = "+iPres1+" AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = "+piDE+" And fdEstCan > 0 ";
                Cursor cEstCli2 =  db.rawQuery(cQuery8, new String[]{cArt1, cFecha1, cFecha2, pcCodCli});
                if (cEstCli2.moveToFirst()) {
                    lCumplido = true;
                }
                if (!lCumplido) {

                    if (!cEstCli2.moveToFirst() && dObjCon < 100) {
                        //PedidosLin
                        String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = "+iPres1+" AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = "+piDE+" AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                        Cursor cPedLin = db.rawQuery(cQuery9, new String[]{cArt1, pcCodCli});
                        if (cPedLin.moveToFirst()) {
                            lCumplido = true;
                        } else {
                            lCumplido = false;
                        }
                        cPedLin.close();
                    }
                }
                cEstCli2.close();
            } while (ckit.moveToNext());
        }
        ckit.close();
        return lCumplido;
    }

    /**
     * For each barcode of the article, finds every article and presentation carrying that same
     * barcode, the article itself included, and checks each for a sale, a kit sale through
     * EstaEnUnKit or, under 100%, an order line. Both loops stop as soon as one check succeeds; no
     * barcode gives false.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        // tiene el articulo un codigo EAN de otro articulo?
        boolean lCumplido = false;
        // The tab before WHERE is whitespace to SQLite, so the statement parses like a normal
        // space.
        String cQ1 = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = ? AND fiBarrPrese = " + iPres;
        Cursor c1 = db.rawQuery(cQ1, new String[]{cArt});
        if (c1.moveToFirst()) {
            do {
                String cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = ?";
                // Barcodes are compared trimmed on both sides, so padding in either row does not
                // stop a match.
                Cursor c2 = db.rawQuery(cQ2, new String[]{c1.getString(0).trim()});
                if (c2.moveToFirst()) {
                    do {

                        String cArt1 = c2.getString(0);
                        int iPres1 = c2.getInt(1);
                        String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = "+iPres1+" AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = "+piDE+" And fdEstCan > 0 ";
                        Cursor cEstCli2 =  db.rawQuery(cQuery8, new String[]{cArt1, cFecha1, cFecha2, pcCodCli});
                        if (cEstCli2.moveToFirst()) {
                            lCumplido = true;
                        }
                        if (!lCumplido) {
                            // Kit lookup for the article sharing the barcode, run only when its
                            // own sales history gave nothing.
                            lCumplido = EstaEnUnKit(cArt1,iPres1,cFecha1, cFecha2, dObjCon);
                        }

                        if (!lCumplido) {
                            //si no hay en estcli hay que llamar a pedlin.
                            if (!cEstCli2.moveToFirst() && dObjCon < 100) {
                                //PedidosLin
                                String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = "+iPres1+" AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = "+piDE+" AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                                Cursor cPedLin = db.rawQuery(cQuery9, new String[]{cArt1, pcCodCli});
                                if (cPedLin.moveToFirst()) {
                                    lCumplido = true;
                                } else {
                                    lCumplido = false;
                                }
                                cPedLin.close();
                            }
                        }
                        cEstCli2.close();
                    } while (c2.moveToNext()&& lCumplido == false );
                }
                c2.close();
            } while (c1.moveToNext()&& lCumplido == false );
        }
        c1.close();
        return lCumplido;
    }

    /**
     * Order matters: createChartData2 replaces set1 and builds the data, the axis labels are set
     * from the label list, and only then is the data attached and the chart redrawn.
     */
    private void grafico2(ArrayList<BarEntry> values1, ArrayList<String> xBarEntryLabels) {
        BarData data = createChartData2(values1, xBarEntryLabels);
        configureChartAppearance2(xBarEntryLabels);
        prepareChartData2(data);

    }

    /**
     * Text size applies to the value labels drawn on the bars; invalidate forces the redraw with
     * the new data.
     */
    private void prepareChartData2(BarData data) {
        data.setValueTextSize(12f);
        chart.setData(data);
        chart.invalidate();

    }

    /**
     * Computes min + r * (max - min) with r in [0, 1), so the result lies in [min, max); 5 and 50
     * with r 0.5 give 27.5. A new Random is created on every call.
     */
    public float randomFloatBetween(float min, float max) {
        Random r = new Random();
        float random = min + (r.nextFloat() * (max - min));
        return random;
    }

    /**
     * The returned data holds a single set built from values1, one bar per entry, coloured from
     * the class palette; set1 is replaced so the Mostrar methods read colours from the chart now
     * shown.
     */
    private BarData createChartData2(ArrayList<BarEntry> values1, ArrayList<String> xBarEntryLabels) {
        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            float x = i;
            float y = randomFloatBetween(5f, 50f);
            values.add(new BarEntry(x, y));
        }
        set1 = new BarDataSet(values1, "");
        set1.setColors(colors);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData data = new BarData(dataSets);
        return data;
    }

    /**
     * IndexAxisValueFormatter shows label i under x = i, so the labels must stay parallel to the
     * entries. Both y axes start at 0 with a gridline step of at least 10, values are drawn inside
     * the bars, and the description and legend are hidden.
     */
    private void configureChartAppearance2(ArrayList<String> xBarEntryLabels) {
        chart.getDescription().setEnabled(false);
        chart.setDrawValueAboveBar(false);
        chart.getLegend().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xBarEntryLabels));
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setGranularity(10f);
        axisLeft.setAxisMinimum(0f);
        YAxis axisRight = chart.getAxisRight();
        axisRight.setGranularity(10f);
        axisRight.setAxisMinimum(0f);
    }

    /**
     * Percent mode shows each slice as a share of the total, so the two OVChart values display as
     * percentages even when their sum is not 100.
     */
    private void GraficosPIE(){
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.animateY(1400, Easing.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // entry label styling
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);

    }

    /**
     * Wraps the entries in one data set with a slice gap of 3; slice colours come from the class
     * palette, so achieved is blue and the remainder red. Values get a percent formatter,
     * highlights are cleared, and the pie is redrawn.
     */
    private void setData6(ArrayList<PieEntry> entries) {

            PieDataSet dataSet = new PieDataSet(entries, "");

            dataSet.setDrawIcons(false);

            dataSet.setSliceSpace(3f);
            dataSet.setIconsOffset(new MPPointF(0, 40));
            dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors3 = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors3.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors3.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors3.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors3.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors3.add(c);

        colors3.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

            PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        pieChart.invalidate();
    }



}
