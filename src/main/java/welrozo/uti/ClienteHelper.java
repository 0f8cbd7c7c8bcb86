/*
 * Fills a customer detail screen from a DatosCliente record: net sales rows with animated progress
 * bars, lists of missing products built in code, and a profile block of texts, icons and KPI
 * flags. cargarCliente runs the three sections in order, and each section staggers its animations
 * with its own start delay of 0, 200 or 400 ms. The profile section is posted to run later and
 * wires click listeners. These open either a dialog of the cluster's articles or the survey
 * screen, launched through DatosCliente.activity with the customer's data as extras. The helpers
 * share the color constants, the euro formatter and the dp conversion.
 */
package welrozo.uti;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welrozo.app.FrmEncuestaPep;
import welrozo.app.FrmStart;
import welrozo.app.R;

/**
 * Helper para la pantalla de detalle del cliente.
 *
 * Rellena la venta neta, los productos faltantes y el perfil del cliente
 * a partir de un {@link DatosCliente}.
 */
public class ClienteHelper {

    // =========================================================================
    // DATOS DEL CLIENTE (valores por defecto de ejemplo)
    // =========================================================================
    public static class DatosCliente {

        // ── Venta Neta Y&G: {actual, plan} en euros ──────────────────────────
        public float[] vnTotalMes        = { 1034f, 1234f };
        /**
         * Every vn array is read at index 0 as the actual amount and at index 1 as the plan by
         * animateProgressRow, so each needs at least two elements.
         */
        public float[] vnSnacksMes       = {  800f, 1000f };
        public float[] vnBebidasMes      = {  234f,  234f };
        public float[] vnTotalTrimestre  = { 3600f, 3702f };
        public float[] vnSnacksTrimestre = { 3000f, 3000f };  // objetivo alcanzado
        /**
         * Equal figures count as on target because the check is actual >= plan, so the snacks
         * quarter row (3000 vs 3000) draws green while this row (600 vs 702) draws blue.
         */
        public float[] vnBebidasTrimestre= {  600f,  702f };

        // ── Productos faltantes ──────────────────────────────────────────────
        public List<String> snacksFaltantes  = Arrays.asList(
                "LAY CO 150", "RUF YKS 150", "DOR TEX 040-0.75");
        /**
         * These lists are only read, one row per entry, so order here is the display order; an
         * empty list leaves the container with no rows.
         */
        public List<String> bebidasFaltantes = Arrays.asList(
                "PEPSI MAX PET 500", "KAS LIM S/HIC SLK330", "BITTER KAS SLK330");

        // ── Perfil cliente ────────────────────────────────────────────────────
        public String ventaPromedio       = "123 €";
        /**
         * Chooses the digital icon: true shows a check on green, false a cross on red.
         */
        public boolean esDigital          = true;
        /**
         * Chooses the payment text: true gives CONTADO in green, false gives CREDITO in blue.
         */
        public boolean esContado          = true;
        public String fechaPedidoDigital  = "15/03/2025";
        public String fechaPedidoGeneral  = "";

        public String pepsiconnect="";
        /**
         * Shown as text and used as the dialog subtitle; the value NO ASIGNADO, compared trimmed
         * and ignoring case, makes the dialog show the no-cluster message instead of articles.
         */
        public String clusterSnacks       = "PLATINO 1+";
        public String clusterBebidas      = "CASH FAMILY";
        /**
         * Shown in the profile and also sent to the survey screen as the Segmento extra.
         */
        public String segmentacion        = "A";

        // ── KPIs ─────────────────────────────────────────────────────────────
        public boolean kpi1aPosicion      = true;
        public boolean kpiExpositores     = false;
        public String  kpiExpositoresDesc = "Min. 2 espacios";
        public boolean kpiEspacioFrio     = true;
        public String  kpiEspacioFrioDesc = "Min. 1 balda frio";

        // ── Encuesta PepsiCo ──────────────────────────────────────────────────
        public boolean encuestaPendiente  = true;

        // ── Datos cliente → entrada a la encuesta PepsiCo ────────────────────
        public String cliente  = "";   // Código cliente
        public String nomcom   = "";   // Nombre comercial
        public String nomfis   = "";   // Nombre fiscal
        /**
         * Mapped to a numeric code for the survey; any value other than NOBAR also hides the KPI
         * rows and the survey entry.
         */
        public String canal    = "";   // BAR / NOBAR / RETAI
        /**
         * Sent to the survey screen as the DE extra.
         */
        public int direnv        = 0;      // Dirección de envío
        public int ruta= 0;    // Ruta
        /**
         * Used both to build the survey Intent and to start it for a result, so it must be set
         * before the survey entry is clicked.
         */
        public Activity activity;  // Activity padre

        // ── Artículos por cluster ────────────────────────────────────────────
        public List<ArticuloCluster> articulosClusterSnacks  = new ArrayList<>();
        public List<ArticuloCluster> articulosClusterBebidas = new ArrayList<>();
    }

    // =========================================================================
    // MODELO DE ARTÍCULO POR CLUSTER
    // =========================================================================

    /**
     * Representa un artículo dentro de un cluster concreto del cliente.
     */
    public static class ArticuloCluster {
        public String  codigo;       // código del artículo
        public int     presentacion; // presentación del artículo
        public String  descripcion;  // descripción del artículo
        public float   descuento;    // % de descuento del cluster

        /**
         * Stores the values as given; no field is checked or normalised.
         */
        public ArticuloCluster(String codigo, int presentacion,
                               String descripcion, float descuento) {
            this.codigo       = codigo;
            this.presentacion = presentacion;
            this.descripcion  = descripcion;
            this.descuento    = descuento;
        }

        /** Primera línea del bloque: "codigo / 001  –  descripcion" */
        public String getLinea1() {
            // %03d pads the presentation to three digits, so 7 becomes 007 and 1234 stays 1234,
            // giving for example "ABC / 007  –  desc".
            return String.format("%s / %03d  –  %s",
                    codigo, presentacion, descripcion);
        }

        /** Segunda línea del bloque: "Dto.: 35,0 %" */
        public String getLinea2() {
            // %.1f keeps one decimal of the discount and %% prints a literal percent sign; the
            // number's decimal mark follows the default locale before the replacement.
            return String.format("Dto.: %.1f %%", descuento).replace(".", ",");
        }
    }

    // =========================================================================
    // CONFIGURACIÓN
    // =========================================================================
    private static final int ROW_DELAY          = 80;
    private static final int DELAY_SECCION_1    = 0;
    private static final int DELAY_SECCION_2    = 200;
    private static final int DELAY_SECCION_3    = 400;
    /**
     * Length of each bar's count-up animation, in milliseconds.
     */
    private static final int DURACION_BARRA     = 1000;

    /**
     * Fill and background pairs: green when actual reaches plan, blue otherwise, and red fill for
     * failed KPIs or a non-digital customer.
     */
    private static final int AZUL_FILL  = Color.parseColor("#1565C0");
    private static final int AZUL_BG    = Color.parseColor("#BBDEFB");
    private static final int VERDE_FILL = Color.parseColor("#2E7D32");
    private static final int VERDE_BG   = Color.parseColor("#C8E6C9");
    private static final int ROJO_FILL  = Color.parseColor("#C62828");
    private static final int ROJO_BG    = Color.parseColor("#FFCDD2");

    // =========================================================================
    // PUNTO DE ENTRADA
    // =========================================================================
    public static void cargarCliente(View rootView, Context ctx, DatosCliente d) {
        // The sections touch views directly, so this must run on the main thread; the profile
        // section only schedules its work, which runs 400 ms later on the root's message queue.
        cargarVentaNetaYag(rootView,  d);
        cargarProductosFaltantes(rootView, ctx, d);
        cargarPerfilCliente(rootView, ctx, d);
    }

    // =========================================================================
    // SECCIÓN 1 — VENTA NETA Y&G
    // =========================================================================
    private static void cargarVentaNetaYag(View root, DatosCliente d) {
        // The month and quarter rows of a category share one delay, so totals start at 0 ms,
        // snacks at 80 ms and drinks at 160 ms.
        animateProgressRow(root, DELAY_SECCION_1,
                R.id.tvVNTotalMes,        R.id.pbVNTotalMes,        R.id.tvVNTotalMesYag,        d.vnTotalMes[0],        d.vnTotalMes[1]);
        animateProgressRow(root, DELAY_SECCION_1,
                R.id.tvVNTotalTrimestre,  R.id.pbVNTotalTrimestre,  R.id.tvVNTotalTrimestreYag,  d.vnTotalTrimestre[0],  d.vnTotalTrimestre[1]);
        animateProgressRow(root, DELAY_SECCION_1 + ROW_DELAY,
                R.id.tvVNSnacksMes,       R.id.pbVNSnacksMes,       R.id.tvVNSnacksMesYag,       d.vnSnacksMes[0],       d.vnSnacksMes[1]);
        animateProgressRow(root, DELAY_SECCION_1 + ROW_DELAY,
                R.id.tvVNSnacksTrimestre, R.id.pbVNSnacksTrimestre, R.id.tvVNSnacksTrimestreYag, d.vnSnacksTrimestre[0], d.vnSnacksTrimestre[1]);
        animateProgressRow(root, DELAY_SECCION_1 + ROW_DELAY * 2,
                R.id.tvVNBebidasMes,      R.id.pbVNBebidasMes,      R.id.tvVNBebidasMesYag,      d.vnBebidasMes[0],      d.vnBebidasMes[1]);
        animateProgressRow(root, DELAY_SECCION_1 + ROW_DELAY * 2,
                R.id.tvVNBebidasTrimestre,R.id.pbVNBebidasTrimestre,R.id.tvVNBebidasTrimestreYag,d.vnBebidasTrimestre[0],d.vnBebidasTrimestre[1]);
    }

    // =========================================================================
    // SECCIÓN 2 — PRODUCTOS FALTANTES
    // =========================================================================

    /**
     * Rellena los LinearLayout con los productos faltantes.
     * Permite scroll independiente del ScrollView exterior usando
     * nestedScrollingEnabled + requestDisallowInterceptTouchEvent.
     */
    private static void cargarProductosFaltantes(View root, Context ctx, DatosCliente d) {
        // A missing container is skipped silently, so a layout without one of the lists still
        // loads the rest.
        LinearLayout llSnacks  = root.findViewById(R.id.llSnacksFaltantes);
        LinearLayout llBebidas = root.findViewById(R.id.llBebidasFaltantes);
        if (llSnacks  != null) poblarListaProductos(ctx, llSnacks,  d.snacksFaltantes,  DELAY_SECCION_2);
        // Drinks start 60 ms after snacks, so with three rows each the snack rows fade in at 200,
        // 280 and 360 ms and the drink rows at 260, 340 and 420 ms.
        if (llBebidas != null) poblarListaProductos(ctx, llBebidas, d.bebidasFaltantes, DELAY_SECCION_2 + 60);
    }

    private static void poblarListaProductos(Context ctx, LinearLayout container,
                                              List<String> productos, int startDelay) {
        // Clearing first lets the method be called again for the same container without
        // duplicating rows.
        container.removeAllViews();

        View scrollParent = (View) container.getParent();

        // Deshabilitar scroll anidado si el padre del contenedor es un ScrollView
        if (scrollParent instanceof android.widget.ScrollView) {
            ((android.widget.ScrollView) scrollParent).setNestedScrollingEnabled(false);
        }

        for (int i = 0; i < productos.size(); i++) {
            LinearLayout fila = new LinearLayout(ctx);
            fila.setOrientation(LinearLayout.HORIZONTAL);
            fila.setGravity(Gravity.CENTER_VERTICAL);
            // Rows start fully transparent and stay hidden until their delayed fade runs.
            fila.setAlpha(0f);

            LinearLayout.LayoutParams filaParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 4 dp bottom margin separates consecutive rows.
            filaParams.setMargins(0, 0, 0, dp(ctx, 4));
            fila.setLayoutParams(filaParams);

            GradientDrawable bgFila = new GradientDrawable();
            bgFila.setShape(GradientDrawable.RECTANGLE);
            bgFila.setColor(Color.parseColor("#F0F4F8"));
            bgFila.setCornerRadius(dp(ctx, 4));
            bgFila.setStroke(dp(ctx, 1), Color.parseColor("#DDDDDD"));
            fila.setBackground(bgFila);
            fila.setPadding(dp(ctx, 8), dp(ctx, 6), dp(ctx, 8), dp(ctx, 6));

            TextView tv = new TextView(ctx);
            tv.setText(productos.get(i));
            tv.setTextSize(11f);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fila.addView(tv);

            container.addView(fila);

            // Al tocar una fila, pedir al padre del contenedor que no intercepte el touch
            fila.setOnTouchListener((v, event) -> {
                v.getParent().getParent() // container(LinearLayout) → scrollParent
                        .requestDisallowInterceptTouchEvent(true);
                return false; // no consumir el evento
            });

            final View filaFinal = fila;
            // Example: with startDelay 200 the third row, i = 2, waits 200 + 2 * 80 = 360 ms.
            int delay = startDelay + i * ROW_DELAY;
            // The fade is posted on the row itself, so it runs on the main thread once the delay
            // has passed.
            fila.postDelayed(() -> {
                ObjectAnimator fade = ObjectAnimator.ofFloat(filaFinal, "alpha", 0f, 1f);
                fade.setDuration(300);
                fade.start();
            }, delay);
        }
    }

    // =========================================================================
    // SECCIÓN 3 — PERFIL DE CLIENTE
    // =========================================================================
    private static void cargarPerfilCliente(View root, Context ctx, DatosCliente d) {
        // The lambda reads the fields of d when it runs, so changes made to d within the 400 ms
        // delay still show.
        root.postDelayed(() -> {

            // setTextFadeIn skips ids missing from the layout, so every profile field here is
            // optional.
            setTextFadeIn(root, R.id.tvVentaPromedio, d.ventaPromedio);

            // Icono Digital
            TextView iconoDigital = root.findViewById(R.id.tvIconoDigital);
            if (iconoDigital != null) {
                // The digital icon uses radius 12, which becomes 24 px in setBackground, while the
                // KPI icons use 16.
                if (d.esDigital) { iconoDigital.setText("✔"); setBackground(iconoDigital, VERDE_FILL, 12); }
                else             { iconoDigital.setText("✘"); setBackground(iconoDigital, ROJO_FILL,  12); }
            }

            setTextFadeIn(root, R.id.tvFechaPedidoDigital, d.fechaPedidoDigital);
            setTextFadeIn(root, R.id.tvFechaUltimoPedido,  d.fechaPedidoGeneral);

            setTextFadeIn(root, R.id.tvPepsiconnect,  d.pepsiconnect);

            setTextFadeIn(root, R.id.tvClusterSnacks,  d.clusterSnacks);
            setTextFadeIn(root, R.id.tvClusterBebidas, d.clusterBebidas);
            // Forzar que los LinearLayout tienen foco y son clickables
            LinearLayout llClusterSnacks  = root.findViewById(R.id.llClusterSnacks);
            LinearLayout llClusterBebidas = root.findViewById(R.id.llClusterBebidas);

            if (llClusterSnacks != null) {

                llClusterSnacks.setClickable(true);  // ← forzar por código
                llClusterSnacks.setFocusable(true);
                // The listener reads the cluster name and article list at click time, not when it
                // is attached.
                llClusterSnacks.setOnClickListener(v ->
                        mostrarDialogoCluster(ctx, "Cluster Snacks",
                                d.clusterSnacks, d.articulosClusterSnacks));
            }
            if (llClusterBebidas != null) {
                llClusterBebidas.setClickable(true);  // ← forzar por código
                llClusterBebidas.setFocusable(true);
                llClusterBebidas.setOnClickListener(v ->
                        mostrarDialogoCluster(ctx, "Cluster Bebidas",
                                d.clusterBebidas, d.articulosClusterBebidas));
            }

            setTextFadeIn(root, R.id.tvSegmentacion, d.segmentacion);

            TextView tvFormaPago = root.findViewById(R.id.tvFormaPago);
            if (tvFormaPago != null) {
                tvFormaPago.setText(d.esContado ? "CONTADO" : "CREDITO");
                tvFormaPago.setTextColor(d.esContado ? VERDE_FILL : AZUL_FILL);
                // Hidden first so the 400 ms fade starts from zero like the other profile fields.
                tvFormaPago.setAlpha(0f);
                ObjectAnimator.ofFloat(tvFormaPago, "alpha", 0f, 1f).setDuration(400).start();
            }

            // Each KPI gets its icon and color, then fades in through setKpiIcon.
            setKpiIcon(root, R.id.tvKpi1aPosicion, d.kpi1aPosicion);
            setKpiIcon(root, R.id.tvKpiExpositores, d.kpiExpositores);
            setTextFadeIn(root, R.id.tvKpiExpositoresValor, d.kpiExpositoresDesc);

            setKpiIcon(root, R.id.tvKpiEspacioFrio, d.kpiEspacioFrio);
            setTextFadeIn(root, R.id.tvKpiEspacioFrioValor, d.kpiEspacioFrioDesc);

            TextView tvAlerta = root.findViewById(R.id.tvEncuestaAlerta);
            if (tvAlerta != null) {
                // When no survey is pending the view is first set to GONE, then setKpiIconEncuesta
                // makes it visible again as a green check, so the alert ends visible in both
                // cases.
                tvAlerta.setVisibility(d.encuestaPendiente ? View.VISIBLE : View.GONE);
                ObjectAnimator fade = ObjectAnimator.ofFloat(tvAlerta, "alpha", 0f, 1f);
                fade.setDuration(400);
                setKpiIconEncuesta(root, R.id.tvEncuestaAlerta, d.encuestaPendiente);
                fade.start();
            }


            LinearLayout llEncuesta = root.findViewById(R.id.llEncuesta);
            // The click gathers the customer and session data into extras and starts the survey
            // screen for a result.
            llEncuesta.setOnClickListener(view -> {

                String cCanal = "";
                // The match ignores case: BAR gives 1, NOBAR gives 2, RETAI gives 3, and any other
                // value sends an empty string.
                if (d.canal.equalsIgnoreCase("BAR")) cCanal = "1";
                if (d.canal.equalsIgnoreCase("NOBAR")) cCanal = "2";
                if (d.canal.equalsIgnoreCase("RETAI")) cCanal = "3";

                Intent intent = new Intent(d.activity, FrmEncuestaPep.class);
                Bundle extras = new Bundle();
                extras.putInt   ("Ruta",      d.ruta);
                extras.putString("Cliente",   d.cliente);
                extras.putInt   ("DE",        d.direnv);
                extras.putString("Segmento",  d.segmentacion);
                extras.putString("Canal",     cCanal);
                // Company and delegation are parsed from strings held by FrmStart; a non-numeric
                // value throws NumberFormatException when the click happens.
                extras.putInt   ("piEmpresa", Integer.parseInt(FrmStart.cshEmpresa));
                extras.putInt   ("piDelegacion",      Integer.parseInt(FrmStart.cshDelegacion));
                extras.putString("NomF",      d.nomfis);
                extras.putString("NomC",      d.nomcom);
                extras.putBoolean("YaContestada", !d.encuestaPendiente);
                intent.putExtras(extras);
                // The result comes back to the activity's onActivityResult with request code 20.
                d.activity.startActivityForResult(intent, 20);
            });


                // Only the NOBAR channel, compared ignoring case, keeps the KPI rows and the
                // survey entry; every other channel hides all four.
                if(!d.canal.equalsIgnoreCase("NOBAR")) {

                    LinearLayout llPriPosi = root.findViewById(R.id.llPriPosi);
                    LinearLayout llDosEsp  = root.findViewById(R.id.llDosEspa);
                    LinearLayout llMinFrio = root.findViewById(R.id.llMinFrio);
                    llPriPosi.setVisibility(View.GONE);
                    llDosEsp.setVisibility(View.GONE);
                    llMinFrio.setVisibility(View.GONE);
                    llEncuesta.setVisibility(View.GONE);
                }



        }, DELAY_SECCION_3);
    }

    // =========================================================================
    // DIÁLOGO: ARTÍCULOS DE UN CLUSTER
    // =========================================================================

    /**
     * Muestra un AlertDialog con la lista de artículos del cluster seleccionado.
     * Cada ítem ocupa 2 líneas:
     *   Línea 1 → "codigo / presentacion - descripcion"
     *   Línea 2 → "Dto.: XX %"
     *
     * @param ctx      Contexto de la Activity.
     * @param titulo   "Cluster Snacks" / "Cluster Bebidas".
     * @param cluster  Nombre del cluster.
     * @param articulos Lista de artículos del cluster.
     */
    private static void mostrarDialogoCluster(Context ctx, String titulo,
                                               String cluster,
                                               List<ArticuloCluster> articulos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The title takes two lines: the category label, then the cluster name or a fixed fallback
        // string when the name is null.
        builder.setTitle(titulo + "\n" + (cluster != null ? cluster : "\u00e2\u0080\u0094"));

        // Si no hay artículos (o cluster es "NO ASIGNADO"), mostrar mensaje simple
        boolean sinDatos = (articulos == null || articulos.isEmpty()
                || (cluster != null
                && cluster.trim().equalsIgnoreCase("NO ASIGNADO")));

        // A null or empty list, or a cluster named NO ASIGNADO after trimming and ignoring case,
        // shows only the message and a close button; for example, " no asignado " counts.
        if (sinDatos) {
            builder.setMessage("Este cliente no tiene cluster asignado para esta categoría.");
            builder.setPositiveButton("Cerrar", null);
            builder.show();
            return;
        }

        // ── Layout personalizado: cabecera fija + ListView con scroll ────────
        View dialogView = LayoutInflater.from(ctx)
                .inflate(R.layout.dialog_cluster_articulos, null);
        // The inflated layout supplies a fixed header above a scrolling list, so the header stays
        // in place while the articles scroll.
        builder.setView(dialogView);

        // Cabecera fija (no scrollea)
        TextView tvCabecera = dialogView.findViewById(R.id.tvCabeceraCluster);
        if (tvCabecera != null)
            tvCabecera.setText("Código / Present.  –  Descripción");

        // ListView scrolleable con los artículos
        ListView listView = dialogView.findViewById(R.id.lvArticulosCluster);
        if (listView != null) {
            // Resource 0 is passed because getView is overridden and builds its own rows, so the
            // adapter never inflates that resource.
            listView.setAdapter(new ArrayAdapter<ArticuloCluster>(ctx, 0, articulos) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Crear fila si no existe (convertView recycling)
                    if (convertView == null) {
                        // A row is built only when no recycled view is given; the tags l1 and l2
                        // let a recycled row find its two TextViews again.
                        LinearLayout fila = new LinearLayout(ctx);
                        fila.setOrientation(LinearLayout.VERTICAL);
                        fila.setPadding(dp(ctx, 12), dp(ctx, 8),
                                dp(ctx, 12), dp(ctx, 8));

                        TextView tvLinea1 = new TextView(ctx);
                        tvLinea1.setTag("l1");
                        tvLinea1.setTextSize(13f);
                        tvLinea1.setTextColor(Color.parseColor("#1A1A1A"));
                        // A monospaced font lines up codes and presentations of equal length
                        // across rows.
                        tvLinea1.setTypeface(Typeface.MONOSPACE); // alineado tipo tabla

                        TextView tvLinea2 = new TextView(ctx);
                        tvLinea2.setTag("l2");
                        tvLinea2.setTextSize(11f);
                        tvLinea2.setTextColor(Color.parseColor("#1565C0"));
                        tvLinea2.setTypeface(Typeface.DEFAULT_BOLD);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp2.setMargins(0, dp(ctx, 2), 0, 0);
                        tvLinea2.setLayoutParams(lp2);

                        fila.addView(tvLinea1);
                        fila.addView(tvLinea2);
                        convertView = fila;
                    }

                    // Texts are set on every call, so a recycled row shows the article at its new
                    // position.
                    ArticuloCluster art = getItem(position);
                    if (art != null) {
                        ((TextView) convertView.findViewWithTag("l1")).setText(art.getLinea1());
                        ((TextView) convertView.findViewWithTag("l2")).setText(art.getLinea2());
                    }
                    return convertView;
                }
            });
        }

        // A null listener means the button just dismisses the dialog.
        builder.setPositiveButton("Cerrar", null);
        builder.show();
    }

    // =========================================================================
    // HELPERS COMUNES
    // =========================================================================

    private static void animateProgressRow(View root, int startDelay,
                                            int tvActualId, int pbId, int tvPlanId,
                                            float actual, float plan) {
        // The text views are optional, but without the progress bar the whole row is skipped.
        TextView    tvActual = root.findViewById(tvActualId);
        ProgressBar pb       = root.findViewById(pbId);
        TextView    tvPlan   = root.findViewById(tvPlanId);

        if (pb == null) return;

        // Example: actual 1034 and plan 1234 give the blue pair; 3000 and 3000 give the green
        // pair.
        boolean enObjetivo = actual >= plan;
        int fillColor = enObjetivo ? VERDE_FILL : AZUL_FILL;
        int bgColor   = enObjetivo ? VERDE_BG   : AZUL_BG;

        // With plan 1234 the label reads "/ 1.234 €" when the default locale groups thousands with
        // commas.
        if (tvPlan   != null) tvPlan.setText("/ " + formatValor(plan));
        if (tvActual != null) { tvActual.setText("0 €"); tvActual.setTextColor(fillColor); }

        // The bar's max is the plan cut to an int, and it starts empty.
        setProgressBarStyle(root, pbId, fillColor, bgColor, (int) plan, 0);

        // The animation counts whole numbers up to the actual amount with decimals dropped; when
        // actual is above plan, ProgressBar clamps the bar at max while the text keeps counting.
        ValueAnimator anim = ValueAnimator.ofInt(0, (int) actual);
        anim.setDuration(DURACION_BARRA);
        // The delay staggers this row against the others; the duration is the same for every row.
        anim.setStartDelay(startDelay);
        anim.setInterpolator(new DecelerateInterpolator());
        // Each frame moves the bar and rewrites the actual text, so both finish together at the
        // final value.
        anim.addUpdateListener(a -> {
            int v = (int) a.getAnimatedValue();
            pb.setProgress(v);
            if (tvActual != null) tvActual.setText(formatValor(v));
        });
        anim.start();
    }

    private static void setProgressBarStyle(View root, int pbId,
                                             int fillColor, int bgColor,
                                             int max, int progress) {
        ProgressBar pb = root.findViewById(pbId);
        if (pb == null) return;

        // A background layer and a clipped fill layer are built; ProgressBar finds them by the
        // background and progress ids and reveals the fill from the start edge by changing the
        // clip level.
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(bgColor);
        // The corner radius is 8 raw pixels, not converted from dp.
        bg.setCornerRadius(8);

        GradientDrawable fill = new GradientDrawable();
        fill.setShape(GradientDrawable.RECTANGLE);
        fill.setColor(fillColor);
        fill.setCornerRadius(8);

        ClipDrawable clip = new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{ bg, clip });
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        pb.setProgressDrawable(layer);
        // A plan of zero or below gives a max of 1, so the bar still gets a positive range.
        pb.setMax(max > 0 ? max : 1);
        pb.setProgress(progress);
    }

    private static void setTextFadeIn(View root, int tvId, String texto) {
        TextView tv = root.findViewById(tvId);
        if (tv == null) return;
        tv.setText(texto);
        // Alpha is reset to zero before the fade, so a view that was already visible also fades in
        // again.
        tv.setAlpha(0f);
        ObjectAnimator.ofFloat(tv, "alpha", 0f, 1f).setDuration(400).start();
    }

    private static void setKpiIcon(View root, int tvId, boolean cumple) {
        TextView tv = root.findViewById(tvId);
        if (tv == null) return;
        tv.setText(cumple ? "✔" : "✘");
        // Radius 16 becomes 32 px after setBackground doubles it.
        setBackground(tv, cumple ? VERDE_FILL : ROJO_FILL, 16);
        tv.setAlpha(0f);
        ObjectAnimator.ofFloat(tv, "alpha", 0f, 1f).setDuration(400).start();
    }


    // cumple = encuesta pendiente → ⚠
    // cumple = false (sin pendiente) → ✔ verde y visible
    private static void setKpiIconEncuesta(View root, int tvId, boolean cumple) {
        TextView tv = root.findViewById(tvId);
        if (tv == null) return;
        tv.setText(cumple ? "⚠" : "✔");
        if (!cumple) {
            tv.setVisibility(View.VISIBLE);
            setBackground(tv, VERDE_FILL, 16);
        }
        tv.setAlpha(0f);
        ObjectAnimator.ofFloat(tv, "alpha", 0f, 1f).setDuration(400).start();
    }



    /**
     * Each call creates a new drawable, so views never share a background; the radius is the
     * argument times two in raw pixels, so 12 gives 24 px.
     */
    private static void setBackground(View v, int color, int radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        d.setCornerRadius(radiusDp * 2f);
        v.setBackground(d);
    }

    private static String formatValor(float valor) {
        // The amount is rounded to no decimals with grouping, then every comma becomes a dot; with
        // a locale that groups with commas, 1234f gives "1.234 €".
        return String.format("%,.0f €", valor).replace(",", ".");
    }

    private static int dp(Context ctx, int dp) {
        // Converts dp to pixels with the screen density and rounds, so 4 dp at density 2.75 gives
        // 11 px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
