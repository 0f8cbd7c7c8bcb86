/*
 * Fragment that shows either a route sales dashboard or one customer's sales card, chosen by the
 * "dashboard" argument. onCreateView reads its arguments and the stored web-service address,
 * starts one of two web-service readers with this fragment as the callback, and inflates the
 * matching layout into the view field. The success callbacks walk the returned SoapObject tables,
 * keep the rows for this route or for this customer and delivery address, and add up sales and
 * objectives by week, month and quarter to date. They then hand the figures to DashboardHelper or
 * ClienteHelper to fill that view; the error callbacks show a modal dialog.
 */
package welrozo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import welrozo.WeService.WSBeans.WSTopSku;
import welrozo.WeService.WSLeePlan;
import welrozo.WeService.WSLeePlanCliente;
import welrozo.uti.ClienteHelper;
import welrozo.uti.DashboardHelper;

public class FrmDashboard extends Fragment implements WSLeePlan.AsyncResponse, WSLeePlanCliente.AsyncResponse {

    /**
     * Route, delivery address and screen selector come from the arguments; the week and year
     * fields are overwritten by each callback as it works out the current period.
     */
    private int piRut, piDE, piPantalla, liSemanaIni, liSemanaFin, liEje;
    /**
     * pcURL stays null until leeParametros runs, so it must be called before any web-service
     * reader is built.
     */
    String pcCli, pcNomFis, pcNomCom, pcURL;
    /**
     * Shared with the callbacks, which fill this inflated layout; it stays null when the screen
     * selector is neither 1 nor 2.
     */
    View view = null;

    public FrmDashboard() {
        // Constructor vacío (obligatorio)
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the selector keeps 0, so neither branch below runs and the method
        // returns null.
        if (getArguments() != null) {
            piPantalla = getArguments().getInt("dashboard", 0);
            pcCli = getArguments().getString("cliente", "");
            piDE = getArguments().getInt("direnv", 0);
            pcNomFis = getArguments().getString("nomfis", "");
            pcNomCom = getArguments().getString("nomcom", "");
            piRut = getArguments().getInt("ruta", 0);
        }

        // Must run before the readers are constructed, because both take pcURL.
        leeParametros();

        // Screen 1 is the route dashboard, filtered later by piRut; its results arrive in
        // FinalCorrectoLeePlan or FinalErrorLeePlan.
        if(piPantalla == 1) {
            // Company and branch are parsed from the static strings in FrmStart; a non-numeric
            // value throws here.
            WSLeePlan ws = new WSLeePlan(pcURL, getActivity(), Integer.parseInt(FrmStart.cshEmpresa), Integer.parseInt(FrmStart.cshDelegacion), piRut, FrmStart.cshLicencia);
            ws.respuestaWS = this;
            ws.execute();
            view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        }

        // Screen 2 is the customer card, keyed by customer code plus delivery address; results
        // arrive in FinalCorrectoLeePlanCli or FinalErrorLeePlanCli.
        if(piPantalla == 2) {
            //Leer datos plan cliente
            WSLeePlanCliente ws = new WSLeePlanCliente(pcURL, getActivity(), Integer.parseInt(FrmStart.cshEmpresa), Integer.parseInt(FrmStart.cshDelegacion), pcCli, piDE, FrmStart.cshLicencia);
            ws.respuestaWS = this;
            ws.execute();

            view = inflater.inflate(R.layout.fragment_cliente, container, false);
        }

        return view;
    }

    /**
     * The bundle must carry the keys read in onCreateView ("dashboard", "cliente", "direnv",
     * "nomfis", "nomcom", "ruta").
     */
    public static FrmDashboard newInstance(Bundle arguments, int position) {
        FrmDashboard fragment = new FrmDashboard();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void leeParametros(){
        SharedPreferences prefe = this.getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") +prefe.getString("nombreWS", "/wsa/wsa1");
    }

    @Override
    public void FinalCorrectoLeePlan(SoapObject tmpMes, SoapObject tmpSem, SoapObject tmpMesP, SoapObject tmpSemP, SoapObject tmpObjRut, SoapObject tmpRes) {
        SoapObject regis;
        // Every figure starts at 0, so a table that is null or has no row for this route leaves
        // its bars at zero.
        float dObjPosi = 0, dTotPosi = 0, dObjEsp = 0,dTotEsp = 0, dObjFrio = 0, dTotFrio = 0;
        float dObjSkuF = 0, dTotSkuF = 0, dObjSkuB = 0, dTotSkuB = 0, dObjMesB = 0, dObjMesF = 0, dTotPepF = 0, dTotPepB = 0, dObjMesBTri = 0, dObjMesFTri = 0, dTotPepFTri = 0, dTotPepBTri = 0;
        float dTotPepBS = 0, dTotPepFS = 0;

        // Row values go straight into the pair arrays sent to DashboardHelper: each "tmpdCal"
        // value first, then the matching "tmpdObj" value.
        if (tmpObjRut != null) {
            for (int i = 0; i < tmpObjRut.getPropertyCount(); i++) {
                regis = (SoapObject) tmpObjRut.getProperty(i);
                //Objetivos de ruta
                if (Integer.parseInt(regis.getProperty("tmpiRut").toString().trim()) == piRut) {
                    dObjPosi = Float.parseFloat(regis.getProperty("tmpdCalPosi").toString().trim());
                    dTotPosi = Float.parseFloat(regis.getProperty("tmpdObjPosi").toString().trim());
                    dObjEsp = Float.parseFloat(regis.getProperty("tmpdCalEsp2").toString().trim());
                    dTotEsp = Float.parseFloat(regis.getProperty("tmpdObjEsp2").toString().trim());
                    dObjFrio = Float.parseFloat(regis.getProperty("tmpdCalFrio").toString().trim());
                    dTotFrio = Float.parseFloat(regis.getProperty("tmpdObjFrio").toString().trim());
                    dObjSkuF = Float.parseFloat(regis.getProperty("tmpdCalSkuF").toString().trim());
                    dTotSkuF = Float.parseFloat(regis.getProperty("tmpdObjSkuF").toString().trim());
                    dObjSkuB = Float.parseFloat(regis.getProperty("tmpdCalSkuB").toString().trim());
                    dTotSkuB = Float.parseFloat(regis.getProperty("tmpdObjSkuB").toString().trim());
                }
            }
        }

        // range[0] is the first day of the current quarter and range[1] is today, so the current
        // month is range[1]'s month.
        if (tmpMes != null) {
            LocalDate[] range = getCurrentTrimesterRange();
            liEje = range[1].getYear();
            //Calculo de totales
            for (int i = 0; i < tmpMes.getPropertyCount(); i++) {
                regis = (SoapObject) tmpMes.getProperty(i);
                String cRut = regis.getProperty("tmpcRuta").toString().trim();
                // An empty SOAP element reads back as the text "anyType{}"; mapping it to "0"
                // keeps parseInt from throwing and matches only route 0.
                if (cRut.equalsIgnoreCase("anyType{}")){ cRut = "0"; }
                if (Integer.parseInt(cRut) == piRut) {
                    // Current-month sales are assigned, not summed, so with several rows for the
                    // same month and category the last one wins.
                    if (range[1].getMonthValue() == Integer.parseInt(regis.getProperty("tmpiMMes").toString().trim())) {
                        // Category "B" goes to drinks; every other value, not only "F", is counted
                        // as snacks.
                        if (regis.getProperty("tmpcMCat").toString().trim().equals("B")) {
                            dTotPepB = Float.parseFloat(regis.getProperty("tmpdMVen").toString().trim());
                        } else {
                            dTotPepF = Float.parseFloat(regis.getProperty("tmpdMVen").toString().trim());
                        }
                    }
                    //Total trimestre
                    if (range[0].getMonthValue() <= Integer.parseInt(regis.getProperty("tmpiMMes").toString().trim())
                            && range[1].getMonthValue() >= Integer.parseInt(regis.getProperty("tmpiMMes").toString().trim())) {
                        if (regis.getProperty("tmpcMCat").toString().trim().equals("B")) {
                            dTotPepBTri += Float.parseFloat(regis.getProperty("tmpdMVen").toString().trim());
                        } else {
                            dTotPepFTri += Float.parseFloat(regis.getProperty("tmpdMVen").toString().trim());
                        }
                    }
                }
            }
        }

        if (tmpSemP != null) {
            //Ventas de la semana actual
            LocalDate[] range = getCurrentTrimesterRange();
            liEje = range[1].getYear();
            // Week numbering follows the device locale, so where weeks start and the number given
            // to the current week can differ between locales.
            WeekFields wf = WeekFields.of(Locale.getDefault());
            // Only rows for the current week count; again the last matching row per category wins.
            liSemanaFin = range[1].get(wf.weekOfWeekBasedYear());

            for (int i = 0; i < tmpSemP.getPropertyCount(); i++) {
                regis = (SoapObject) tmpSemP.getProperty(i);
                String cRut = regis.getProperty("tmpcSRuta").toString().trim();
                if (cRut.equalsIgnoreCase("anyType{}")){ cRut = "0"; }
                if (Integer.parseInt(cRut) == piRut) {
                    if (liSemanaFin == Integer.parseInt(regis.getProperty("tmpiSSem").toString().trim())) {
                        if (regis.getProperty("tmpcSCat").toString().trim().equals("B")) {
                            dTotPepBS = Float.parseFloat(regis.getProperty("tmpdSVen").toString().trim());
                        } else {
                            dTotPepFS = Float.parseFloat(regis.getProperty("tmpdSVen").toString().trim());
                        }
                    }
                }
            }
        }

        if (tmpRes != null) {
            LocalDate[] range = getCurrentTrimesterRange();
            liEje = range[1].getYear();

            for (int i = 0; i < tmpRes.getPropertyCount(); i++) {
                regis = (SoapObject) tmpRes.getProperty(i);
                String cRut = regis.getProperty("tmpcRut").toString().trim();
                if (cRut.equalsIgnoreCase("anyType{}")){ cRut = "0"; }
                if (Integer.parseInt(cRut) == piRut) {
                    // tmpdFinal holds the monthly objective; current-month rows set dObjMesB or
                    // dObjMesF, and quarter-to-date rows are summed.
                    if (range[1].getMonthValue() == Integer.parseInt(regis.getProperty("tmpiPer").toString().trim())) {
                        if (regis.getProperty("tmpcCat").toString().trim().equals("B")) {
                            dObjMesB = Float.parseFloat(regis.getProperty("tmpdFinal").toString().trim());
                        } else {
                            dObjMesF = Float.parseFloat(regis.getProperty("tmpdFinal").toString().trim());
                        }
                    }
                    //Total trimestre
                    if (range[0].getMonthValue() <= Integer.parseInt(regis.getProperty("tmpiPer").toString().trim())
                            && range[1].getMonthValue() >= Integer.parseInt(regis.getProperty("tmpiPer").toString().trim())) {
                        if (regis.getProperty("tmpcCat").toString().trim().equals("B")) {
                            dObjMesBTri += Float.parseFloat(regis.getProperty("tmpdFinal").toString().trim());
                        } else {
                            dObjMesFTri += Float.parseFloat(regis.getProperty("tmpdFinal").toString().trim());
                        }
                    }
                }
            }
        }

        // The weekly objective is a flat quarter of the monthly one, for example a snack objective
        // of 4000 gives 1000 per week.
        float dObjSemFS = dObjMesF / 4;
        float dObjSemBS = dObjMesB / 4;

        // Each array is {actual, objective}, except the last five route rows, which carry the
        // tmpdCal and tmpdObj pairs read above; the argument order must match what DashboardHelper
        // expects.
        DashboardHelper.cargarDashboard(view,
                new float[]{dTotPepBS + dTotPepFS, dObjSemBS + dObjSemFS}, //Semana total
                new float[]{dTotPepFS, dObjSemFS}, //Semana snacks
                new float[]{dTotPepBS, dObjSemBS}, //Semana bebidas
                new float[]{dTotPepF + dTotPepB, dObjMesB + dObjMesF}, //Mes total
                new float[]{dTotPepB, dObjMesB}, //Mes bebidas
                new float[]{dTotPepF, dObjMesF}, //Mes snacks
                new float[]{dTotPepFTri + dTotPepBTri, dObjMesBTri + dObjMesFTri}, //Trimestre total
                new float[]{dTotPepBTri, dObjMesBTri}, //Trimestre bebidas
                new float[]{dTotPepFTri, dObjMesFTri}, //Trimestre snacks
                new float[]{dObjPosi, dTotPosi},
                new float[]{dObjEsp, dTotEsp},
                new float[]{dObjFrio, dTotFrio},
                new float[]{dObjSkuF, dTotSkuF},
                new float[]{dObjSkuB, dTotSkuB});

    }

    @Override
    public void FinalErrorLeePlan(String cMensaje) {
        Aviso("ERROR", cMensaje);
    }

    /**
     * A blank title, after trimming, is replaced by a fixed default title; the dialog cannot be
     * cancelled by back or outside taps, so only the button closes it.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Distribuciones Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns {first day of the current quarter, today}; for example month 5 falls in 4 to 6, so
     * the start is day 1 of month 4 in the current year.
     */
    public static LocalDate[] getCurrentTrimesterRange() {
        LocalDate today = LocalDate.now();
        int month = today.getMonthValue();

        // Determinar el mes de inicio del trimestre
        int startMonth;
        if (month >= 1 && month <= 3) {
            startMonth = 1;
        } else if (month >= 4 && month <= 6) {
            startMonth = 4;
        } else if (month >= 7 && month <= 9) {
            startMonth = 7;
        } else {
            startMonth = 10;
        }

        // LocalDate de inicio: primer día del mes de inicio
        LocalDate startDate = LocalDate.of(today.getYear(), startMonth, 1);

        // LocalDate de fin: hoy
        LocalDate endDate = today;

        return new LocalDate[]{startDate, endDate};
    }

    @Override
    public void FinalCorrectoLeePlanCli(SoapObject tmpCli, SoapObject tmpSku, String pcPepsiconnect, String pcFechaPedPep, String pcFechaPed, String pcClusterF, String pcClusterB, String pcSegmento, String pcResp1, String pcResp2, String pcResp3, String pcClase, SoapObject tmpClusterF, SoapObject tmpClusterB, boolean plContado) {
        float dObjMesB = 0, dObjMesF = 0, dTotPepF = 0, dTotPepB = 0, dObjMesBTri = 0, dObjMesFTri = 0, dTotPepFTri = 0, dTotPepBTri = 0;
        float dVentaMedia = 0;
        String[] skuF = new String[]{};
        String[] skuB = new String[]{};

        // Rows from the previous year (liEje-1) act as objectives, and rows from any other year
        // act as actual sales.
        if (tmpCli != null) {
            //Venta media de las últimas 12 semanas; los objetivos se toman de las ventas del ejercicio anterior.
            LocalDate[] range = getCurrentTrimesterRange();
            LocalDate today = LocalDate.now();
            WeekFields wf = WeekFields.of(Locale.getDefault());
            liSemanaFin = today.get(wf.weekOfWeekBasedYear());
            liEje = today.getYear();
            // A 12-week window ending at the current week, for example week 20 gives weeks 9 to
            // 20; a negative start is raised to 1 and the window does not reach into the previous
            // year.
            liSemanaIni = liSemanaFin - 11;
            if (liSemanaIni < 0) { liSemanaIni = 1; }

            //Calculo de totales
            for (int i = 0; i < tmpCli.getPropertyCount(); i++) {
                SoapObject regis = (SoapObject) tmpCli.getProperty(i);
                if (regis.getProperty("tmpcCli").toString().trim().equals(pcCli.trim()) && Integer.parseInt(regis.getProperty("tmpiDE").toString().trim()) == piDE) {
                    // Only rows of the current year and inside the window add to the average sale,
                    // whatever their category.
                    if(Integer.parseInt(regis.getProperty("tmpiEje").toString().trim()) == liEje && Integer.parseInt(regis.getProperty("tmpiSem").toString().trim()) >= liSemanaIni && Integer.parseInt(regis.getProperty("tmpiSem").toString().trim()) <= liSemanaFin) {
                        dVentaMedia += Float.parseFloat(regis.getProperty("tmpdVen").toString().trim());
                    }
                    // Current-month values are assigned, so the last matching row for each year
                    // kind and category wins; in the quarter block below they are summed instead.
                    if (range[1].getMonthValue() == Integer.parseInt(regis.getProperty("tmpiMes").toString().trim())) {
                        if (regis.getProperty("tmpcCat").toString().trim().equals("B")) {
                            if (Integer.parseInt(regis.getProperty("tmpiEje").toString().trim()) == liEje-1) { dObjMesB = Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()); }
                            else { dTotPepB = Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()); }
                        } else {
                            if (Integer.parseInt(regis.getProperty("tmpiEje").toString().trim()) == liEje-1) { dObjMesF = Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()); }
                            else { dTotPepF = Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()); }
                        }
                    }
                    //Total trimestre
                    if (range[0].getMonthValue() <= Integer.parseInt(regis.getProperty("tmpiMes").toString().trim())
                            && range[1].getMonthValue() >= Integer.parseInt(regis.getProperty("tmpiMes").toString().trim())) {
                        if (regis.getProperty("tmpcCat").toString().trim().equals("B")) {
                            if (Integer.parseInt(regis.getProperty("tmpiEje").toString().trim()) == liEje-1) { dObjMesBTri += Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()); }
                            else { dTotPepBTri += Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()); }
                        } else {
                            if (Integer.parseInt(regis.getProperty("tmpiEje").toString().trim()) == liEje-1) { dObjMesFTri += Float.parseFloat(regis.getProperty("tmpdVen").toString().trim()); }
                            else { dTotPepFTri += Float.parseFloat(regis.getProperty("tmpdVen").toString().trim());
                            }
                        }
                    }

                }
            }
            // The sum is always divided by 12, even when the window holds fewer weeks or fewer
            // rows.
            dVentaMedia = dVentaMedia / 12;
        }

        // The article column name is shared by the SKU and cluster tables.
        String campoArt = "tmpcArt";

        if(tmpSku != null) {
            ArrayList<WSTopSku> listaSKUB = new ArrayList<>();
            ArrayList<WSTopSku> listaSKUF = new ArrayList<>();
            for (int i = 0; i < tmpSku.getPropertyCount(); i++) {
                SoapObject regis = (SoapObject) tmpSku.getProperty(i);
                WSTopSku topSku = new WSTopSku();
                topSku.setPcArt(regis.getProperty(campoArt).toString().trim());
                topSku.setPiPrs(Integer.parseInt(regis.getProperty("tmpiPrs").toString().trim()));
                topSku.setPcDes(regis.getProperty("tmpcDes").toString().trim());
                topSku.setPcCat(regis.getProperty("tmpcCat").toString().trim());
                topSku.setPiNiv(Integer.parseInt(regis.getProperty("tmpiNiv").toString().trim()));
                // Category is matched ignoring case, and rows that are neither "B" nor "F" are
                // dropped.
                if(topSku.getPcCat().equalsIgnoreCase("B")) { listaSKUB.add(topSku); }
                if(topSku.getPcCat().equalsIgnoreCase("F")) { listaSKUF.add(topSku); }
            }

            // Sorted by ascending level, and only the descriptions are kept; with an empty list
            // the empty array set above is used.
            if (listaSKUF.size() >0) {
                // Convertir a array ordenado
                skuF = listaSKUF.stream()
                        .sorted(Comparator.comparingInt(WSTopSku::getPiNiv))
                        .map(WSTopSku::getPcDes)
                        .toArray(String[]::new);
            }
            if (listaSKUB.size() >0) {
                skuB = listaSKUB.stream()
                        .sorted(Comparator.comparingInt(WSTopSku::getPiNiv))
                        .map(WSTopSku::getPcDes)
                        .toArray(String[]::new);
            }
        }

        ClienteHelper.DatosCliente datos = new ClienteHelper.DatosCliente();
        datos.activity = getActivity();
        datos.cliente = pcCli;
        datos.direnv = piDE;
        datos.nomfis = pcNomFis;
        datos.nomcom = pcNomCom;
        // Formats with no decimals and grouping digits; commas become dots, so 12345.6 becomes
        // "12.346 €" where the default locale groups with commas.
        datos.ventaPromedio = String.format("%,.0f €", dVentaMedia).replace(",", ".");
        datos.vnTotalMes = new float[]{dTotPepF + dTotPepB, dObjMesF + dObjMesB};
        datos.vnSnacksMes = new float[]{dTotPepF, dObjMesF};
        datos.vnBebidasMes = new float[]{dTotPepB, dObjMesB};
        datos.vnTotalTrimestre = new float[]{dTotPepFTri + dTotPepBTri, dObjMesFTri + dObjMesBTri};
        datos.vnSnacksTrimestre = new float[]{dTotPepFTri, dObjMesFTri};
        datos.vnBebidasTrimestre = new float[]{dTotPepBTri, dObjMesBTri};
        // Arrays.asList gives fixed-size lists backed by the arrays.
        datos.snacksFaltantes = Arrays.asList(skuF);
        datos.bebidasFaltantes = Arrays.asList(skuB);
        datos.clusterSnacks = pcClusterF;
        datos.clusterBebidas = pcClusterB;
        // This true is always overwritten by one of the branches below.
        datos.kpiExpositores = true;
        datos.fechaPedidoDigital = pcFechaPedPep;
        datos.fechaPedidoGeneral = pcFechaPed;
        datos.pepsiconnect = pcPepsiconnect;
        datos.segmentacion = pcSegmento;
        datos.canal = pcClase;
        datos.esContado = plContado;

        // The customer counts as not digital only when both the connection text and the digital
        // order date hold their placeholder values.
        if (pcPepsiconnect.equals("SIN CONECTAR") && pcFechaPedPep.equals("SIN FECHA")) { datos.esDigital = false; }
        else { datos.esDigital = true; }

        // When all three answers are missing, every KPI is false and the survey is marked pending.
        if (pcResp1.equals("SIN RESPUESTA") && pcResp2.equals("SIN RESPUESTA") && pcResp3.equals("SIN RESPUESTA")) {
            datos.kpi1aPosicion = false;
            datos.kpiExpositores = false;
            datos.kpiEspacioFrio = false;
            datos.encuestaPendiente = true;
        } else {
            datos.kpi1aPosicion = false;
            datos.kpiExpositores = false;
            datos.kpiEspacioFrio = false;
            datos.encuestaPendiente = false;

            if (pcResp1.equalsIgnoreCase("SI")) { datos.kpi1aPosicion = true; }

            // Answer 2 must be numeric here: two or more counts as a pass, and any non-numeric
            // text other than the placeholder throws.
            if (!pcResp2.equals("SIN RESPUESTA") && Integer.parseInt(pcResp2) >= 2) { datos.kpiExpositores = true; }

            // One or more in answer 3 marks the cold-space KPI as met.
            if (!pcResp3.equals("SIN RESPUESTA") && Integer.parseInt(pcResp3) >= 1) { datos.kpiEspacioFrio = true; }
        }

        // Cluster articles load only when a cluster is assigned, compared ignoring case, and the
        // table is present; otherwise articulosClusterSnacks is left unset.
        if (!pcClusterF.equalsIgnoreCase("NO ASIGNADO")) {
            if (tmpClusterF != null) {
                ArrayList<ClienteHelper.ArticuloCluster> listaclusterF = new ArrayList<>();
                for (int i = 0; i < tmpClusterF.getPropertyCount(); i++) {
                    SoapObject regis = (SoapObject) tmpClusterF.getProperty(i);
                    ClienteHelper.ArticuloCluster cluster = new ClienteHelper.ArticuloCluster( regis.getProperty(campoArt).toString().trim(),
                            Integer.parseInt(regis.getProperty("tmpiPre").toString().trim()),
                            regis.getProperty("tmpcDes").toString().trim(),
                            Float.parseFloat(regis.getProperty("tmpdDto").toString().trim()));
                    listaclusterF.add(cluster);
                }
                datos.articulosClusterSnacks = listaclusterF;
            }
        }

        // Same rule for drinks: articulosClusterBebidas stays unset for an unassigned cluster or a
        // null table.
        if (!pcClusterB.equalsIgnoreCase("NO ASIGNADO")) {
            if (tmpClusterB != null) {
                ArrayList<ClienteHelper.ArticuloCluster> listaclusterB = new ArrayList<>();
                for (int i = 0; i < tmpClusterB.getPropertyCount(); i++) {
                    SoapObject regis = (SoapObject) tmpClusterB.getProperty(i);
                    ClienteHelper.ArticuloCluster cluster = new ClienteHelper.ArticuloCluster( regis.getProperty(campoArt).toString().trim(),
                            Integer.parseInt(regis.getProperty("tmpiPre").toString().trim()),
                            regis.getProperty("tmpcDes").toString().trim(),
                            Float.parseFloat(regis.getProperty("tmpdDto").toString().trim()));
                    listaclusterB.add(cluster);
                }
                datos.articulosClusterBebidas = listaclusterB;
            }
        }

        // Fills the customer layout inflated in onCreateView; it needs the fragment to still be
        // attached for the context.
        ClienteHelper.cargarCliente(view, getContext(), datos);
    }

    @Override
    public void FinalErrorLeePlanCli(String cMensaje) {
        Aviso("ERROR", cMensaje);
    }
}
