/*
 * Shows a customer's KPI notifications fetched from a SOAP web service, and a detail dialog for
 * some of them. onCreate takes the customer and delivery-address values from the intent,
 * leeParametros builds the service URL from shared preferences, and CargaDatos starts WSRecibeKPI
 * with this activity as the callback target while a blocking progress dialog is shown.
 * FinalCorrectoConsultaKPI turns each returned row into an ObjKPI and fills the list, and
 * FinalErrorConsultaKPI shows the error. Tapping a row with a KPI code other than 1, 6 or 7 opens
 * DialogoKPI, which splits that KPI's tab-separated data fields into detail rows.
 */
package welrozo.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import welrozo.WeService.WSRecibeKPI;
import welrozo.adapters.KpiDetallAdapter;
import welrozo.adapters.NotificacionesAdapter2;
import welrozo.beans.MdShared;
import welrozo.beans.ObjKPI;
import welrozo.beans.ObjKPIDetall;

public class FrmNotifiaciones2 extends FragmentActivity implements WSRecibeKPI.AsyncResponse {

    /**
     * pcCli and piDE come from the "cliente" and "direnv" extras and are passed unchanged to the
     * web service call.
     */
    private String pcCli;
    private int piDE;
    /**
     * listKpi stays null until a successful response arrives. The item click handler indexes into
     * it by list position, which matches because the adapter is built from this same list.
     */
    ArrayList<ObjKPI> listKpi;

    private Toolbar oToolbar;
    private ListView lvOP;
    private ListView lvDocs;
    private Button btnSalir;

    private ProgressDialog progress;
    private String pcShURL;
    private Dialog customDialog;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listanotificaciones2);

        Bundle bundle = this.getIntent().getExtras();		//Recogemos los parámetros pasados
        pcCli = bundle.getString("cliente", "");
        piDE = bundle.getInt("direnv", 0);

        lvOP = (ListView) findViewById(R.id.lvOP);
        lvOP.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ObjKPI oKpi = listKpi.get(i);
                // Codes 1, 6 and 7 open no detail dialog. DialogoKPI only builds detail rows for
                // codes 2 to 5.
                if (!oKpi.getcKPI().equals("1") && !oKpi.getcKPI().equals("6") && !oKpi.getcKPI().equals("7"))
                    DialogoKPI(oKpi);

            }
        });

        btnSalir = (Button) findViewById(R.id.btnCancelar);
        btnSalir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });

        // Must come before CargaDatos, because CargaDatos passes pcShURL to the service.
        leeParametros();
        CargaDatos();
    }

    private void CargaDatos() {

        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        // Company and delegation are read from FrmStart's static strings and parsed as integers,
        // so they must hold numeric text or parseInt throws here.
        WSRecibeKPI wsRD = new WSRecibeKPI(pcShURL, this, Integer.parseInt(FrmStart.cshEmpresa), Integer.parseInt(FrmStart.cshDelegacion), pcCli, piDE);
        // Registers this activity to receive FinalCorrectoConsultaKPI or FinalErrorConsultaKPI
        // when the request ends.
        wsRD.respuestaWS = this;

        wsRD.execute();

    }

    /*Aquí recibe el SoapObject y barre los datos para cargarlos en una lista"*/
    public void FinalCorrectoConsultaKPI(SoapObject tmpMsj) {

        SoapObject regis;

        progress.dismiss();

        // The list is rebuilt on every response. When tmpMsj is null it stays empty and no adapter
        // is set.
        listKpi = new ArrayList<ObjKPI>();
        if (tmpMsj != null) {
            for (int i = 0; i < tmpMsj.getPropertyCount(); i++) {
                // Each property of the response is one row object with the fields tmpiKpi and
                // tmpcDato2 to tmpcDato5. All five values are trimmed, so the code compares as
                // "2", never " 2".
                regis = ((SoapObject) tmpMsj.getProperty(i));
                ObjKPI oKPI = new ObjKPI();

                oKPI.setcKPI(regis.getProperty("tmpiKpi").toString().trim());
                oKPI.setcDato2(regis.getProperty("tmpcDato2").toString().trim());
                oKPI.setcDato3(regis.getProperty("tmpcDato3").toString().trim());
                oKPI.setcDato4(regis.getProperty("tmpcDato4").toString().trim());
                oKPI.setcDato5(regis.getProperty("tmpcDato5").toString().trim());
                // Codes 1 to 5 get fixed titles, codes 6 and 7 use Dato2 as the title, and any
                // other code keeps no title.
                switch (oKPI.getcKPI()) {
                    case "1":
                        oKPI.setcNom("Venta en nuevo cliente");
                        break;
                    case "2":
                        oKPI.setcNom("Cliente sin compra reciente");
                        break;
                    case "3":
                        oKPI.setcNom("Desviacion en referenciaciones");
                        break;
                    case "4":
                        oKPI.setcNom("Cliente con desviacion en ventas");
                        break;
                    case "5":
                        oKPI.setcNom("Cliente con medios cedidos");
                        break;
                    case "6":
                        oKPI.setcNom(oKPI.getcDato2());
                        break;
                    case "7":
                        oKPI.setcNom(oKPI.getcDato2());
                        break;
                }
                listKpi.add(oKPI);
            }

            NotificacionesAdapter2 adapter = new NotificacionesAdapter2(this, listKpi);
            lvOP.setAdapter(adapter);

        }
    }

    /*Final con error de WS*/
    public void FinalErrorConsultaKPI(String cMEnsaje) {

        progress.dismiss();
        Aviso("ERROR", cMEnsaje);
    }

    /*Mensaje*/
    public void Aviso(String cTitu, String cMensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A blank or whitespace-only title is replaced by the default title.
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Empresa Demo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*----------------------------------------Parametros------------------------------------------*/
    public void leeParametros() {

        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");

    }

    public void DialogoKPI(ObjKPI oKpi) {

        TextView tvTitu;
        Button btnAceptar;
        ListView lvDetall;
        String[] partes, partes2, partes3, partes4;
        ArrayList<ObjKPIDetall> listaDetalle = new ArrayList<>();

        // The customDialog field is overwritten on each tap. The dialog cannot be cancelled, so
        // only Aceptar closes it.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //deshabilitamos el botón de retroceso
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_kpi);

        tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        btnAceptar = (Button) customDialog.findViewById(R.id.btnAceptar);
        lvDetall = (ListView) customDialog.findViewById(R.id.lvDetallKPI);

        tvTitu.setText(oKpi.getcNom());

        //Completar lista
        //KPI_2
        if (oKpi.getcKPI().equals("2")) {

            // For KPI 2, Dato2, Dato3 and Dato4 are parallel tab-separated columns. Dato2 "A\tB",
            // Dato3 "10\t20" and Dato4 "5\t7" give the rows (A,10,5) and (B,20,7).
            partes = oKpi.getcDato2().split("\t");
            partes2 = oKpi.getcDato3().split("\t");
            partes3 = oKpi.getcDato4().split("\t");
            // Dato2 sets the row count, so Dato3 and Dato4 need at least as many entries.
            // String.split drops trailing empty entries, so "A\t" counts as one entry.
            for (int i = 0; i < partes.length; i++) {

                ObjKPIDetall kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcCan(partes[i]);
                kpiDet.setdCuotaMes(MdShared.StringToFloat(partes2[i]));
                kpiDet.setdVentaMes(MdShared.StringToFloat(partes3[i]));
                listaDetalle.add(kpiDet);
            }
        }

        //KPI_3
        if (oKpi.getcKPI().equals("3")) {

            partes = oKpi.getcDato2().split("\t");
            partes2 = oKpi.getcDato3().split("\t");
            partes3 = oKpi.getcDato4().split("\t");
            // Each "|" becomes "--" before splitting on the regex "--\*--", so "3|*|2" becomes
            // "3--*--2" and splits into ["3","2"]. That gives dCanAnt 3 and dCanAct 5 on every
            // row.
            oKpi.setcDato5(oKpi.getcDato5().replace("|", "--"));
            partes4 = oKpi.getcDato5().split("--\\*--");

            // Each index adds three rows, one reference each from Dato2, Dato3 and Dato4, all with
            // the same two quantities. Dato5 must hold two parseable numbers or parseFloat throws.
            for (int i = 0; i < partes.length; i++) {

                ObjKPIDetall kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcRef(partes[i]);
                kpiDet.setdCanAnt(Float.parseFloat(partes4[0]));
                kpiDet.setdCanAct(Float.parseFloat(partes4[0]) + Float.parseFloat(partes4[1]));
                listaDetalle.add(kpiDet);
                kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcRef(partes2[i]);
                kpiDet.setdCanAnt(Float.parseFloat(partes4[0]));
                kpiDet.setdCanAct(Float.parseFloat(partes4[0]) + Float.parseFloat(partes4[1]));
                listaDetalle.add(kpiDet);
                kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcRef(partes3[i]);
                kpiDet.setdCanAnt(Float.parseFloat(partes4[0]));
                kpiDet.setdCanAct(Float.parseFloat(partes4[0]) + Float.parseFloat(partes4[1]));
                listaDetalle.add(kpiDet);
            }
        }
        //KPI_4
        if (oKpi.getcKPI().equals("4")) {

            partes = oKpi.getcDato2().split("\t");
            partes2 = oKpi.getcDato3().split("\t");
            partes3 = oKpi.getcDato4().split("\t");
            // For KPI 4, Dato2 is used only to count rows. The quota and sales values come from
            // Dato3 and Dato4 at the same index.
            for (int i = 0; i < partes.length; i++) {

                ObjKPIDetall kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setdCuotaMes(MdShared.StringToFloat(partes2[i]));
                kpiDet.setdVentaMes(MdShared.StringToFloat(partes3[i]));
                listaDetalle.add(kpiDet);
            }
        }
        //KPI_5
        if (oKpi.getcKPI().equals("5")) {

            partes = oKpi.getcDato2().split("\t");
            partes2 = oKpi.getcDato3().split("\t");
            partes3 = oKpi.getcDato4().split("\t");
            partes4 = oKpi.getcDato5().split("\t");
            for (int i = 0; i < partes.length; i++) {

                // For KPI 5, each index adds four rows, one per equipment label, with quantities
                // taken from Dato2 to Dato5 in that order.
                ObjKPIDetall kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcMed("ARMARIOS");
                kpiDet.setdCan(MdShared.StringToFloat(partes[i]));
                listaDetalle.add(kpiDet);
                kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcMed("CONSERVADORAS");
                kpiDet.setdCan(MdShared.StringToFloat(partes2[i]));
                listaDetalle.add(kpiDet);
                kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcMed("VITRINAS");
                kpiDet.setdCan(MdShared.StringToFloat(partes3[i]));
                listaDetalle.add(kpiDet);
                kpiDet = new ObjKPIDetall();
                kpiDet.setcKPI(oKpi.getcKPI());
                kpiDet.setcMed("OTROS");
                kpiDet.setdCan(MdShared.StringToFloat(partes4[i]));
                listaDetalle.add(kpiDet);
            }
        }

        // For codes with no branch above, listaDetalle is empty and the dialog shows only the
        // title.
        KpiDetallAdapter adapter = new KpiDetallAdapter(this, listaDetalle);
        lvDetall.setAdapter(adapter);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }


}
