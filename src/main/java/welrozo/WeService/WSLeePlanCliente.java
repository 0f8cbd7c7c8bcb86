/*
 * Calls the pWSLeePlanCliente SOAP operation on a worker thread for one customer and hands the
 * parsed reply to a listener. The constructor stores the URL, company, branch, customer, piDE and
 * pcMDI. doInBackground sends these values, waits for the reply and copies its fields into
 * instance fields. onPostExecute then reads those fields on the UI thread and calls one of the two
 * AsyncResponse methods, with plErrWS deciding which one. respuestaWS must be assigned before the
 * task finishes, or the outcome is dropped without notice.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;

public class WSLeePlanCliente extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Set in doInBackground and read in onPostExecute to choose the callback; the error callback
     * here does not pass pcErrWS on.
     */
    boolean plErrWS = false;
    String pcErrWS ="";

    public WSLeePlanCliente.AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    int piEmpresa;
    int piDel;
    int piDE;
    private String pcMDI;
    private String pcCli;

    /**
     * Trimmed text values copied from the reply; they stay null if the call fails before they are
     * read.
     */
    private String pcPepsiconnect, pcFechaPedPep, pcFechaPed, pcClusterF, pcClusterB,pcSegmento, pcClase, pcResp1, pcResp2, pcResp3;
    /**
     * Nested result objects from the reply; each one stays null when the reply carries an empty
     * value for it.
     */
    SoapObject tmpCli, tmpSku, tmpClusterF, tmpClusterB;
    boolean plContado;

    public WSLeePlanCliente (String pcShURLP, Activity activityP, int piEmpresaP, int piDelP, String pcCliP, int piDEP, String pcMDIP) {
        pcShURL = pcShURLP;
        activity = activityP;
        piEmpresa = piEmpresaP;
        piDel = piDelP;
        piDE = piDEP;
        this.pcMDI = pcMDIP;
        pcCli = pcCliP;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSLeePlanCliente");

        // Blocks this worker thread for about one second before the request is built; an interrupt
        // ends the wait early and restores the interrupt flag.
        esperarXsegundos(1);

        // Envio los datos al metodo del servicio web
        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("pcCli", pcCli);
        request.addProperty("piDE", piDE);
        request.addProperty("pcMDI", pcMDI);

        // SOAP 1.1 envelope with the request as its body, using ksoap2's non-.NET encoding because
        // dotNet is false.
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true; //Especificamos que la información va en el cuerpo del envelope
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);

        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        androidHttpTransport.debug = false;

        try {

            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSLeePlanCliente", envelope);

            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                String str = ((SoapFault) envelope.bodyIn).faultstring;

                envelope.setAddAdornments(false);
            } else {
                SoapObject cmd = null;
                cmd = (SoapObject) envelope.bodyIn;

                // Exact class check: only a plain SoapObject passes, so any subclass goes to the
                // error branch.
                if (cmd.getClass() == SoapObject.class) {
                    plErrWS = false;

                    tmpCli = null;
                    // A property whose text form is empty after trimming is left null, so the
                    // listener must cope with null tables; otherwise it is cast to SoapObject.
                    if (!cmd.getProperty("tmpCli").toString().trim().equals(""))
                        tmpCli = (SoapObject)cmd.getProperty("tmpCli");

                    tmpSku = null;
                    if (!cmd.getProperty("tmpSku").toString().trim().equals(""))
                        tmpSku = (SoapObject)cmd.getProperty("tmpSku");

                    // If any of these reads throws, control goes to the catch below and the call
                    // is marked failed.
                    pcPepsiconnect = cmd.getProperty("pcPepsiconnect").toString().trim();
                    pcFechaPedPep = cmd.getProperty("pcFechaPedPep").toString().trim();
                    pcFechaPed = cmd.getProperty("pcFechaPed").toString().trim();
                    pcClusterB = cmd.getProperty("pcClusterB").toString().trim();
                    pcClusterF = cmd.getProperty("pcClusterF").toString().trim();
                    pcSegmento = cmd.getProperty("pcSegmento").toString().trim();
                    pcResp1 = cmd.getProperty("pcResp1").toString().trim();
                    pcResp2 = cmd.getProperty("pcResp2").toString().trim();
                    pcResp3 = cmd.getProperty("pcResp3").toString().trim();
                    pcClase = cmd.getProperty("pcClase").toString().trim();
                    // parseBoolean gives true only for the text true in any letter case, so "1" or
                    // "yes" both give false.
                    plContado = Boolean.parseBoolean(cmd.getProperty("plContado").toString().trim());

                    tmpClusterB = null;
                    if (!cmd.getProperty("tmpClusterB").toString().trim().equals(""))
                        tmpClusterB = (SoapObject) cmd.getProperty("tmpClusterB");

                    tmpClusterF = null;
                    if (!cmd.getProperty("tmpClusterF").toString().trim().equals(""))
                        tmpClusterF = (SoapObject) cmd.getProperty("tmpClusterF");

                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
            androidHttpTransport.reset();


        } catch (SoapFault e) {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        } catch (Exception e) {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Runs on every path, including both catches.
        androidHttpTransport.reset();

        // The result is not used; onPostExecute works from the fields instead.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // Runs on the UI thread after doInBackground, and AsyncTask makes the fields written there
        // visible here; exceptions from the listener are caught and printed.
        if (plErrWS == false) {
            try {
                if (respuestaWS != null)
                    //implementamos esa interfaz en nuestro receptor
                    respuestaWS.FinalCorrectoLeePlanCli(tmpCli, tmpSku,
                            pcPepsiconnect, pcFechaPedPep, pcFechaPed, pcClusterF, pcClusterB,
                            pcSegmento, pcResp1, pcResp2, pcResp3, pcClase, tmpClusterF, tmpClusterB, plContado);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The listener always gets the fixed text "Error de conexion", whatever caused the
            // failure.
            try {
                if (respuestaWS != null)
                    //implementamos esa interfaz en nuestro receptor
                    respuestaWS.FinalErrorLeePlanCli("Error de conexion");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void esperarXsegundos(int nSegundos) {
        try { Thread.sleep(nSegundos * 1000); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /**
     * Implemented by the receiver: the success method gets the parsed values in the order
     * onPostExecute passes them, and the error method gets a message.
     */
    public interface AsyncResponse {
        public void FinalCorrectoLeePlanCli(SoapObject tmpCli, SoapObject tmpSku,
                                          String pcPepsiconnect, String pcFechaPedPep, String pcFechaPed, String pcClusterF, String pcClusterB,
                                          String pcSegmento, String pcResp1, String pcResp2, String pcResp3, String pcClase,
                                          SoapObject tmpClusterF, SoapObject tmpClusterB, boolean plContado);
        public void FinalErrorLeePlanCli(String respuestaWS);
    }
}
