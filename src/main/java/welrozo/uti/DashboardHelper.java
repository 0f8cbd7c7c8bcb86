package welrozo.uti;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

import welrozo.app.R;

/**
 * Clase auxiliar para el Dashboard.
 * Contiene la logica de animaciones y graficos.
 *
 * Usa ProgressBar con ValueAnimator para las barras horizontales
 * y MPAndroidChart para los graficos de barras verticales.
 *
 * Todos los IDs del XML se resuelven dentro del helper.
 */
public class DashboardHelper {

    // =====================================================================
    //  DELAYS ENTRE SECCIONES
    // =====================================================================

    private static final int DELAY_SECCION_1 = 0;    // Pedidos vs Plan
    /**
     * Sections start 200 ms apart (0, 200 and 400 ms). Each section schedules its own animators
     * and returns at once, so cargarDashboard does not wait for any animation.
     */
    private static final int DELAY_SECCION_2 = 200;  // V.Neta Trimestre
    private static final int DELAY_SECCION_3 = 400;  // Graficos Ejecucion

    /** Duracion animacion de barras horizontales (ms) */
    private static final int DURACION_BARRA = 1000;

    /** Duracion animacion barras verticales MPAndroidChart (ms) */
    private static final int DURACION_BARCHART = 900;

    // =====================================================================
    //  COLORES
    // =====================================================================

    // Barras horizontales
    private static final int AZUL_FILL     = Color.parseColor("#1565C0");
    private static final int AZUL_BG       = Color.parseColor("#BBDEFB");
    private static final int VERDE_FILL    = Color.parseColor("#2E7D32");
    private static final int VERDE_BG      = Color.parseColor("#C8E6C9");
    private static final int GRIS_FILL     = Color.parseColor("#9E9E9E");
    private static final int GRIS_BG       = Color.parseColor("#EEEEEE");

    // Barras verticales / labels
    private static final int COLOR_VERDE   = Color.parseColor("#4CAF50");
    private static final int COLOR_ROJO    = Color.parseColor("#F44336");

    // =====================================================================
    //  METODO PRINCIPAL
    // =====================================================================

    /**
     * Lanza todas las secciones del Dashboard, cada una con su delay fijo.
     *
     * Los valores se pasan como arrays float[].
     * La posicion 0 es el actual y la posicion 1 es el objetivo.
     *
     * @param rootView        raiz del layout
     * @param totalSemana     [actual, objetivo] total ventas semana
     * @param snacksSemana    [actual, objetivo] snacks semana
     * @param bebidasSemana   [actual, objetivo] bebidas semana
     * @param totalMes        [actual, objetivo] total ventas mes
     * @param snacksMes       [actual, objetivo] snacks mes
     * @param bebidasMes      [actual, objetivo] bebidas mes
     * @param totalTrimestre  [actual, objetivo] total VNeta trimestre / YAG
     * @param snacksTrimestre [actual, objetivo] snacks VNeta trimestre / YAG
     * @param bebidasTrimestre[actual, objetivo] bebidas VNeta trimestre / YAG
     * @param val1aPosicion   [actual, objetivo] 1a posicion lineal
     * @param valMinEspacios  [actual, objetivo] minimos espacios frontales
     * @param valMinBaldasFrio[actual, objetivo] minimos baldas frios
     * @param valTopSkuSnacks [actual, objetivo] top sku snacks
     * @param valTopSkuBebidas[actual, objetivo] top sku bebidas
     */
    public static void cargarDashboard(
            View rootView,
            float[] totalSemana,    float[] snacksSemana,    float[] bebidasSemana,
            float[] totalMes,       float[] snacksMes,       float[] bebidasMes,
            float[] totalTrimestre, float[] snacksTrimestre, float[] bebidasTrimestre,
            float[] val1aPosicion,  float[] valMinEspacios,
            float[] valMinBaldasFrio, float[] valTopSkuSnacks, float[] valTopSkuBebidas) {

        // Seccion 1 - Pedidos vs Plan (barras horizontales)
        cargarPedidosVsPlan(rootView, DELAY_SECCION_1,
                totalSemana, snacksSemana, bebidasSemana,
                totalMes, snacksMes, bebidasMes);

        // Seccion 2 - V.Neta Trimestre (barras horizontales)
        cargarVNetaTrimestre(rootView, DELAY_SECCION_2,
                totalTrimestre, snacksTrimestre, bebidasTrimestre);

        // Seccion 3 - Graficos de Ejecucion (MPAndroidChart)
        cargarGraficosEjecucion(rootView, DELAY_SECCION_3,
                val1aPosicion, valMinEspacios, valMinBaldasFrio,
                valTopSkuSnacks, valTopSkuBebidas);
    }

    // =====================================================================
    //  SECCION 1 - PEDIDOS VS PLAN
    // =====================================================================

    /**
     * Anima las 6 barras de Pedidos vs Plan con delay escalonado.
     * Cada array contiene [actual, objetivo].
     */
    public static void cargarPedidosVsPlan(
            View rootView,
            int startDelay,
            float[] totalSemana,   float[] snacksSemana,   float[] bebidasSemana,
            float[] totalMes,      float[] snacksMes,      float[] bebidasMes) {

        // Every array must hold at least two values, read as [0] actual and [1] objetivo; a
        // shorter array throws ArrayIndexOutOfBoundsException. Week and month rows of the same
        // kind share a delay, and kinds are 80 ms apart: with startDelay 0, totals start at 0,
        // snacks at 80 and beverages at 160 ms.
        int intervalo = 80;

        // Filas semana y mes, por pares
        animateProgressRow(rootView, startDelay + intervalo * 0,
                R.id.tvTotalSemana,   R.id.pbTotalSemana,   R.id.tvTotalSemanaPlan,
                totalSemana[0],   totalSemana[1]);

        animateProgressRow(rootView, startDelay + intervalo * 0,
                R.id.tvTotalMes,      R.id.pbTotalMes,      R.id.tvTotalMesPlan,
                totalMes[0],      totalMes[1]);

        animateProgressRow(rootView, startDelay + intervalo * 1,
                R.id.tvSnacksSemana,  R.id.pbSnacksSemana,  R.id.tvSnacksSemanaPlan,
                snacksSemana[0],  snacksSemana[1]);

        animateProgressRow(rootView, startDelay + intervalo * 1,
                R.id.tvSnacksMes,     R.id.pbSnacksMes,     R.id.tvSnacksMesPlan,
                snacksMes[0],     snacksMes[1]);

        animateProgressRow(rootView, startDelay + intervalo * 2,
                R.id.tvBebidasSemana, R.id.pbBebidasSemana, R.id.tvBebidasSemanaPlan,
                bebidasSemana[0], bebidasSemana[1]);

        animateProgressRow(rootView, startDelay + intervalo * 2,
                R.id.tvBebidasMes,    R.id.pbBebidasMes,    R.id.tvBebidasMesPlan,
                bebidasMes[0],    bebidasMes[1]);
    }

    // =====================================================================
    //  SECCION 2 - VENTA NETA TRIMESTRE
    // =====================================================================

    /**
     * Anima las 3 barras de VNeta Trimestre con delay escalonado.
     * Color: verde si actual >= objetivo, azul si no.
     */
    public static void cargarVNetaTrimestre(
            View rootView,
            int startDelay,
            float[] totalTrimestre,
            float[] snacksTrimestre,
            float[] bebidasTrimestre) {

        // With DELAY_SECCION_2 = 200, the three bars start at 200, 280 and 360 ms.
        int intervalo = 80;

        animateProgressRow(rootView, startDelay + intervalo * 0,
                R.id.tvVNetaTotalTrimestre, R.id.pbVNetaTotalTrimestre, R.id.tvVNetaTotalYAG,
                totalTrimestre[0], totalTrimestre[1]);

        animateProgressRow(rootView, startDelay + intervalo * 1,
                R.id.tvVNetaSnacksTrimestre, R.id.pbVNetaSnacksTrimestre, R.id.tvVNetaSnacksYAG,
                snacksTrimestre[0], snacksTrimestre[1]);

        animateProgressRow(rootView, startDelay + intervalo * 2,
                R.id.tvVNetaBebidasTrimestre, R.id.pbVNetaBebidasTrimestre, R.id.tvVNetaBebidasYAG,
                bebidasTrimestre[0], bebidasTrimestre[1]);
    }

    // =====================================================================
    //  SECCION 3 - GRAFICOS DE EJECUCION (MPAndroidChart)
    // =====================================================================

    public static void cargarGraficosEjecucion(
            View rootView,
            int startDelay,
            float[] val1aPosicion,
            float[] valMinEspacios,
            float[] valMinBaldasFrio,
            float[] valTopSkuSnacks,
            float[] valTopSkuBebidas) {

        // With DELAY_SECCION_3 = 400, the five charts start at 400, 500, 600, 700 and 800 ms.
        int intervalo = 100; // ms entre cada grafico

        setupBarChart(rootView, startDelay + intervalo * 0,
                R.id.barChart1aPosicion, R.id.tvLabel1aPosicion,
                val1aPosicion[0], val1aPosicion[1]);

        setupBarChart(rootView, startDelay + intervalo * 1,
                R.id.barChartMinEspacios, R.id.tvLabelMinEspacios,
                valMinEspacios[0], valMinEspacios[1]);

        setupBarChart(rootView, startDelay + intervalo * 2,
                R.id.barChartMinBaldasFrio, R.id.tvLabelMinBaldasFrio,
                valMinBaldasFrio[0], valMinBaldasFrio[1]);

        setupBarChart(rootView, startDelay + intervalo * 3,
                R.id.barChartTopSkuSnacks, R.id.tvLabelTopSkuSnacks,
                valTopSkuSnacks[0], valTopSkuSnacks[1]);

        setupBarChart(rootView, startDelay + intervalo * 4,
                R.id.barChartTopSkuBebidas, R.id.tvLabelTopSkuBebidas,
                valTopSkuBebidas[0], valTopSkuBebidas[1]);
    }

    // =====================================================================
    //  ANIMACION BARRA CON TEXTVIEW DE ACTUAL Y DE OBJETIVO
    // =====================================================================

    /**
     * TextView de actual y TextView de objetivo independientes.
     * El de actual se actualiza en cada tick de la animacion.
     * El de objetivo se fija al valor final desde el inicio.
     */
    private static void animateProgressRow(
            View root,
            int startDelay,
            int tvActualId,
            int pbId,
            int tvPlanId,
            float actual,
            float objetivo) {

        TextView tvActual = root.findViewById(tvActualId);
        TextView tvPlan   = root.findViewById(tvPlanId);
        ProgressBar pb    = root.findViewById(pbId);
        // Without the ProgressBar the row's text views are not touched either, so they keep their
        // layout text.
        if (pb == null) return;

        // Reaching the target exactly already counts as met, so 1000 of 1000 is green.
        boolean esVerde = actual >= objetivo;
        int fillColor = esVerde ? VERDE_FILL : AZUL_FILL;
        int bgColor   = esVerde ? VERDE_BG   : AZUL_BG;

        // TextView de objetivo: fijo desde el primer frame
        if (tvPlan != null) {
            // The target text is final from the start; only the actual text counts up.
            tvPlan.setText("/ " + formatValor(objetivo));
        }

        // Estilo: max = objetivo, progreso inicial = 0
        setProgressBarStyle(root, pbId, fillColor, bgColor, (int) objetivo, 0);

        // Color y valor inicial del textview actual
        if (tvActual != null) {
            tvActual.setTextColor(fillColor);
            // This matches formatValor(0), so the text stays the same on the first animation
            // frame.
            tvActual.setText("0 €");
        }

        // Both values are truncated to int. The bar's max is (int) objetivo, and ProgressBar
        // clamps progress to max. If actual passes the target, the bar stops full while the text
        // keeps counting. For example, actual 1250.7 against objetivo 1000 gives a full bar and
        // ends at "1.250 €".
        ValueAnimator barAnimator = ValueAnimator.ofInt(0, (int) actual);
        barAnimator.setDuration(DURACION_BARRA);
        barAnimator.setStartDelay(startDelay);
        barAnimator.setInterpolator(new DecelerateInterpolator());
        // The listener runs on every frame for DURACION_BARRA ms after the start delay. pb and
        // tvActual are captured once here.
        barAnimator.addUpdateListener(anim -> {
            int val = (int) anim.getAnimatedValue();
            pb.setProgress(val);
            if (tvActual != null) tvActual.setText(formatValor(val));
        });
        barAnimator.start();
    }

    // =====================================================================
    //  ANIMACION BARRA SOLA
    // =====================================================================

    private static void animateProgressBarOnly(
            View root,
            int startDelay,
            int pbId,
            int fillColor,
            int bgColor,
            int max,
            int progress) {

        setProgressBarStyle(root, pbId, fillColor, bgColor, max, 0);

        ValueAnimator anim = ValueAnimator.ofInt(0, progress);
        anim.setDuration(DURACION_BARRA);
        anim.setStartDelay(startDelay);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(animacion -> {
            ProgressBar pb = root.findViewById(pbId);
            if (pb != null) pb.setProgress((int) animacion.getAnimatedValue());
        });
        anim.start();
    }

    // =====================================================================
    //  MPAndroidChart - BARRAS VERTICALES (animacion nativa)
    // =====================================================================

    /**
     * Configura un BarChart MPAndroidChart con 2 barras:
     *   - Barra izquierda: valor actual (verde si llega al 50% del objetivo, azul si no)
     *   - Barra derecha: objetivo (siempre gris)
     *
     * La animacion se lanza despues del startDelay usando postDelayed.
     *
     * @param rootView   raiz del layout
     * @param startDelay ms de espera antes de animar
     * @param chartId    ID del BarChart en XML
     * @param tvLabelId  ID del TextView con el valor textual
     * @param actual     valor actual
     * @param objetivo   valor objetivo
     */
    private static void setupBarChart(
            View rootView,
            int startDelay,
            int chartId,
            int tvLabelId,
            float actual,
            float objetivo) {

        BarChart chart = rootView.findViewById(chartId);
        TextView tvLabel = rootView.findViewById(tvLabelId);
        if (chart == null) return;

        // A target of 0 or less gives ratio 0, so the bar turns blue and the label red whatever
        // actual is. The threshold is 50% here, unlike the 100% used for the horizontal bars. For
        // example, 3 of 5 gives 0.6, which is green.
        float ratio = objetivo > 0 ? actual / objetivo : 0f;
        int colorActual = ratio >= 0.5f ? COLOR_VERDE : AZUL_FILL;

        // --- Datos ---
        ArrayList<BarEntry> entriesActual = new ArrayList<>();
        // X positions 0 and 1 put actual on the left and the target on the right. A bar width of
        // 0.4 leaves a gap between them.
        entriesActual.add(new BarEntry(0f, actual));

        BarDataSet dsActual = new BarDataSet(entriesActual, "Actual");
        dsActual.setColor(colorActual);
        dsActual.setDrawValues(false);

        ArrayList<BarEntry> entriesTotal = new ArrayList<>();
        entriesTotal.add(new BarEntry(1f, objetivo));

        BarDataSet dsTotal = new BarDataSet(entriesTotal, "Objetivo");
        dsTotal.setColor(GRIS_FILL);
        dsTotal.setDrawValues(false);

        // Two data sets are used so each bar gets its own color.
        BarData barData = new BarData(dsActual, dsTotal);
        barData.setBarWidth(0.4f);
        chart.setData(barData);
        chart.setFitBars(true);

        // --- Estilo minimalista ---
        chart.setDescription(null);
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        // Eje X
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        // Eje Y izquierdo
        YAxis yLeft = chart.getAxisLeft();
        yLeft.setDrawGridLines(true);
        yLeft.setGridColor(Color.parseColor("#EEEEEE"));
        yLeft.setDrawAxisLine(false);
        yLeft.setDrawLabels(true);
        yLeft.setLabelCount(3, true);
        yLeft.setTextSize(8f);
        yLeft.setTextColor(Color.parseColor("#999999"));
        // The axis starts at 0 so bar heights can be compared. The maximum still comes from the
        // data.
        yLeft.setAxisMinimum(0f);

        // Eje Y derecho: ocultar
        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);

        // Leyenda: ocultar
        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        // --- Label de valor ---
        if (tvLabel != null) {
            // The label truncates both numbers while the color uses the float ratio. For example,
            // 2.9 of 5 shows "2/5", yet 0.58 makes it green.
            tvLabel.setText((int) actual + "/" + (int) objetivo);
            tvLabel.setTextColor(ratio >= 0.5f ? COLOR_VERDE : COLOR_ROJO);
            // Chart and label stay invisible until the delay ends, so no static bars show before
            // the animation.
            tvLabel.setAlpha(0f);
        }

        // --- Lanzar animacion despues del delay ---
        chart.setAlpha(0f);

        // The delayed block runs on the UI thread after startDelay ms. Fade and animateY run
        // together.
        chart.postDelayed(() -> {
            // Fade in del chart
            ObjectAnimator fadeChart = ObjectAnimator.ofFloat(chart, "alpha", 0f, 1f);
            fadeChart.setDuration(200);
            fadeChart.start();

            // Animacion nativa MPAndroidChart
            chart.animateY(DURACION_BARCHART, Easing.EaseInOutCubic);

            // Fade in del label con delay respecto a la barra
            if (tvLabel != null) {
                // The label fades in once the 900 ms bar animation ends, so it is fully visible at
                // startDelay + 1200 ms.
                tvLabel.postDelayed(() -> {
                    ObjectAnimator fadeLabel = ObjectAnimator.ofFloat(tvLabel, "alpha", 0f, 1f);
                    fadeLabel.setDuration(300);
                    fadeLabel.start();
                }, DURACION_BARCHART);
            }
        }, startDelay);
    }

    // =====================================================================
    //  UTILIDADES INTERNAS (para barras horizontales ProgressBar)
    // =====================================================================

    /**
     * Configura el estilo de un ProgressBar dinamicamente.
     * Se llama antes de animar para que el color y el max ya esten aplicados.
     *
     * @param pbId      ID del ProgressBar en XML
     * @param fillColor color de relleno (barra activa)
     * @param bgColor   color de fondo (barra vacia)
     * @param max       valor maximo (el objetivo)
     * @param progress  progreso inicial (normalmente 0)
     */
    private static void setProgressBarStyle(View root, int pbId,
                                             int fillColor, int bgColor,
                                             int max, int progress) {
        ProgressBar pb = root.findViewById(pbId);
        if (pb == null) return;

        // Fondo (sin progreso)
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setColor(bgColor);
        // GradientDrawable takes the corner radius in pixels, so the rounding looks smaller on
        // denser screens.
        bgDrawable.setCornerRadius(8f);

        // Relleno (progreso)
        GradientDrawable fillDrawable = new GradientDrawable();
        fillDrawable.setShape(GradientDrawable.RECTANGLE);
        fillDrawable.setColor(fillColor);
        fillDrawable.setCornerRadius(8f);

        // ProgressBar sets the level of the progress layer, and ClipDrawable shows only that share
        // of the fill, growing from the start edge.
        ClipDrawable clip = new ClipDrawable(fillDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layer = new LayerDrawable(new Drawable[]{bgDrawable, clip});
        // ProgressBar looks up its layers by these IDs. Without android.R.id.progress the fill
        // would not be clipped to the progress.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);

        pb.setProgressDrawable(layer);
        // A target of 0 or less, or one that truncates to 0 such as 0.5, becomes max 1. Any
        // progress of 1 or more then fills the bar.
        pb.setMax(max > 0 ? max : 1);
        pb.setProgress(progress);
    }

    /**
     * Formatea un valor float como texto con el simbolo €, sin decimales.
     */
    private static String formatValor(float valor) {
        // The grouping separator comes from the default locale. A comma is turned into a dot, so
        // 1234567.4 becomes "1.234.567 €", while other separators are left as they are. "%.0f"
        // rounds, so 1234.5 shows "1.235".
        return String.format("%,.0f €", valor)
                .replace(",", ".");
    }
}
