/*
 * Runs one SOAP call on a background thread and passes its outcome to the listener on the UI
 * thread. doInBackground builds the request from the constructor's values and sends it. It then
 * either fills the two lists from the response or records an error in plErrWS and pcErrWS, and
 * onPostExecute calls one of the listener's two methods. tabla, meses and texto pull tables, month
 * columns and text fields out of the response rows.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.ArrayList;

import welrozo.beans.InfoCli;
import welrozo.beans.MdShared;

/**
 * Llama a pWSVentasRegalos (piEmp, piDel, pcMDI, pcCli, piDE) y entrega a FinalCorrectoVR las
 * ventas por mes del cliente, este año y el anterior (tabla tmpVentas), y sus regalos de
 * promociones internas y externas (tabla tmpRegalos: la fila sin clave lleva los totales, cada
 * fila con clave una promoción externa). Los campos de las filas se leen por nombre:
 * tmpdV/tmpdAntV, tmpdPI/tmpdAntPI y tmpdPE/tmpdAntPE seguidos del mes (Enero..Diciembre) o MM.
 */
public class WSVentasRegalos extends AsyncTask<String, Integer, Integer> {

    /**
     * Index m of an array built by meses holds the field named prefix plus MESES[m].
     */
    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Set in the background on any failure, then read and cleared in onPostExecute; pcErrWS holds
     * the text passed on.
     */
    boolean plErrWS = false;
    String pcErrWS = "";

    /**
     * The caller sets this before execute; if it is still null on completion, the outcome is
     * dropped without notice.
     */
    public WSVentasRegalos.AsyncResponseVR respuestaWS = null;
    Activity activity;
    String pcShURL;
    int piEmpresa, piDel, piDE;
    private String pcMDI, pcCli;
    /**
     * Filled in doInBackground and handed over as these same objects; an AsyncTask runs only once,
     * so they hold just this call's rows.
     */
    private final ArrayList<InfoCli> listVentas = new ArrayList<InfoCli>();
    private final ArrayList<InfoCli> listRegalos = new ArrayList<InfoCli>();

    public interface AsyncResponseVR {
        void FinalCorrectoVR(ArrayList<InfoCli> listVentas, ArrayList<InfoCli> listRegalos);
        void FinalErrorVR(String cMensaje);
    }

    public WSVentasRegalos(Activity activityP, String pcShURLP, int piEmpresaP, int piDelP, String pcMDIP,
                           String pcCliP, int piDEP) {
        activity = activityP;
        pcShURL = pcShURLP;
        piEmpresa = piEmpresaP;
        piDel = piDelP;
        pcMDI = pcMDIP;
        pcCli = pcCliP;
        piDE = piDEP;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSVentasRegalos");
        // Sleeps one second on the background thread before anything else, so each call takes at
        // least that long.
        esperarXsegundos(1);

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("pcMDI", pcMDI);
        request.addProperty("pcCli", pcCli);
        request.addProperty("piDE", piDE);

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        // Any exception below becomes an error, such as a month value that is not a number. Rows
        // already added stay in the lists but are not delivered, since onPostExecute then reports
        // only the error.
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSVentasRegalos", envelope);

            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Only an object of exactly class SoapObject is read; anything else is reported as
                // SoapEnvelope Error.
                if (result.getClass() == SoapObject.class) {
                    SoapObject tmpVentas = tabla(result, "tmpVentas");
                    for (int i = 0; tmpVentas != null && i < tmpVentas.getPropertyCount(); i++) {
                        SoapObject fila = (SoapObject) tmpVentas.getProperty(i);
                        float[] v = meses(fila, "tmpdV", false);
                        float[] a = meses(fila, "tmpdAntV", true);
                        // The first argument is the 1-based row number, followed by this year's
                        // twelve months, then last year's twelve plus its MM value.
                        listVentas.add(new InfoCli(i + 1, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11],
                                a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12]));
                    }
                    SoapObject tmpRegalos = tabla(result, "tmpRegalos");
                    for (int i = 0; tmpRegalos != null && i < tmpRegalos.getPropertyCount(); i++) {
                        SoapObject fila = (SoapObject) tmpRegalos.getProperty(i);
                        float[] pi = meses(fila, "tmpdPI", false);
                        float[] api = meses(fila, "tmpdAntPI", true);
                        float[] pe = meses(fila, "tmpdPE", false);
                        float[] ape = meses(fila, "tmpdAntPE", true);
                        // Same row numbering; key and name go through texto, so a blank field
                        // arrives as an empty string.
                        listRegalos.add(new InfoCli(i + 1, texto(fila, "tmpcKey"), texto(fila, "tmpcNom"),
                                pi[0], pi[1], pi[2], pi[3], pi[4], pi[5], pi[6], pi[7], pi[8], pi[9], pi[10], pi[11],
                                api[0], api[1], api[2], api[3], api[4], api[5], api[6], api[7], api[8], api[9], api[10], api[11], api[12],
                                pe[0], pe[1], pe[2], pe[3], pe[4], pe[5], pe[6], pe[7], pe[8], pe[9], pe[10], pe[11],
                                ape[0], ape[1], ape[2], ape[3], ape[4], ape[5], ape[6], ape[7], ape[8], ape[9], ape[10], ape[11], ape[12]));
                    }
                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) {
            plErrWS = true;
            // getMessage can be null, which String.valueOf turns into the text null.
            pcErrWS = String.valueOf(e.getMessage());
        } catch (Exception e1) {
            plErrWS = true;
            pcErrWS = String.valueOf(e1.getMessage());
        }
        androidHttpTransport.reset();
        return null;
    }

    // Tabla de la respuesta, o null si viene vacía.
    private SoapObject tabla(SoapObject result, String cNombre) {
        // A table whose text is blank counts as missing, and the loop guards above then leave that
        // list empty.
        if (result.getProperty(cNombre).toString().trim().equals("")) return null;
        return (SoapObject) result.getProperty(cNombre);
    }

    // Los doce meses del prefijo y, con lMM, el mes en curso del año anterior hasta hoy.
    private float[] meses(SoapObject fila, String cPrefijo, boolean lMM) {
        // With lMM there is a thirteenth slot: for prefix tmpdAntV, d[0] reads tmpdAntVEnero,
        // d[11] tmpdAntVDiciembre and d[12] tmpdAntVMM.
        float[] d = new float[lMM ? 13 : 12];
        for (int m = 0; m < d.length; m++) {
            // The value is trimmed before parsing; a value that is not a number throws
            // NumberFormatException, which doInBackground reports as an error.
            d[m] = Float.parseFloat(fila.getProperty(cPrefijo + (m < 12 ? MESES[m] : "MM")).toString().trim());
        }
        return d;
    }

    private String texto(SoapObject fila, String cCampo) {
        String c = fila.getProperty(cCampo).toString();
        // Any text containing anyType is read as empty; everything else is trimmed.
        return c.contains("anyType") ? "" : c.trim();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (respuestaWS == null) return;
        if (plErrWS) {
            plErrWS = false;
            respuestaWS.FinalErrorVR("ERROR EN LA CONEXION " + pcErrWS);
        } else {
            respuestaWS.FinalCorrectoVR(listVentas, listRegalos);
        }
    }

    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag that the catch swallowed, so later code on the thread
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
