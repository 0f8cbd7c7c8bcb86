/*
 * Sends one SOAP 1.1 request for the pWSAcuseReciboDivilo operation on a background thread and
 * reports the outcome on the UI thread. The constructor stores the endpoint URL and seven request
 * values. doInBackground builds the request, calls the service, and records either the trimmed
 * second property of the response in pcAcuse or an error text in plErrWS/pcErrWS. onPostExecute
 * reads those fields and calls one of the two methods of respuestaWS. The caller must assign
 * respuestaWS before execute() for any result to be delivered.
 */
package welrozo.WeService.WSBeans;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;

public class WSAcuseReciboDivilo extends AsyncTask<String,Integer,Integer>{

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    private float pdNum, pdNumAlb;
    public String NAMESPACE, SOAP_ACTION;
    /**
     * Listener assigned by the caller. When it is null, onPostExecute still runs but delivers
     * nothing.
     */
    public WSAcuseReciboDivilo.AsyncResponse respuestaWS = null;
    String pcAcuse;
    String pcShURL;
    Activity activity;
    String pcCommerceNumber;
    String pcOperation;
    int piEmp;
    int piDel;
    String pcCli;
    int piDE;
    String pcCorreo;

    /**
     * Only stores values; no network work happens until execute() runs doInBackground. NAMESPACE
     * and SOAP_ACTION are read from MdShared here, so reassigning those statics later does not
     * affect this task.
     */
    public WSAcuseReciboDivilo(String pcShURL, Activity activity,String pcCommerceNumber, String pcOperation,int piEmp,int piDel,String pcCli,int piDE,String pcCorreo) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.pcCommerceNumber = pcCommerceNumber;
        this.pcOperation = pcOperation;
        this.piEmp = piEmp;
        this.piDel = piDel;
        this.pcCli = pcCli;
        this.piDE = piDE;
        this.pcCorreo = pcCorreo;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(NAMESPACE, "pWSAcuseReciboDivilo");

        // Blocks the worker thread for one second (1 * 1000 ms), so every call is delayed by at
        // least that long before the request is sent.
        esperarXsegundos(1);

        // Property names are the parameter names of the remote operation; note that pcOperation is
        // sent under the name pcOperID.
        request.addProperty("pcCommerceNumber", this.pcCommerceNumber);
        request.addProperty("pcOperID", this.pcOperation);
        request.addProperty("piEmp", this.piEmp);
        request.addProperty("piDel", this.piDel);
        request.addProperty("pcCli", this.pcCli);
        request.addProperty("piDE", this.piDE);
        request.addProperty("pcCorreo", this.pcCorreo);

        // Declare the version of the SOAP request
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Plain (non-.NET) encoding. The call replaces bodyIn with the parsed response body or a
        // SoapFault, and the checks below inspect that value.
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            // The SOAPAction header is SOAP_ACTION with the operation name appended directly, so
            // SOAP_ACTION must already end with whatever separator the service expects.
            androidHttpTransport.call(SOAP_ACTION + "pWSAcuseReciboDivilo", envelope);
            // A fault returned as the response body is handled like a thrown fault: its
            // faultstring becomes the error text.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = str;
            } else {
                // Get the response
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Compruebo que el formato de respuesta es el correcto
                if (result.getClass() == SoapObject.class) {
                    // Only the exact SoapObject class is accepted, so a subclass goes to the error
                    // branch. The acknowledgement is the property at index 1 (the second one),
                    // trimmed. A response with fewer than two properties throws here and is caught
                    // below as a general exception.
                    pcAcuse = result.getProperty(1).toString().trim();
                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) {
            plErrWS = true;
            // Uses the exception message and falls back to toString() when the message is null, so
            // a caught exception always leaves non-null error text.
            pcErrWS = e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();

        } catch (Exception e) {
            plErrWS = true;
            pcErrWS = e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();
        }
        // Reached on success and after either catch block, since both complete normally.
        androidHttpTransport.reset();


        // The Integer result carries nothing. The outcome reaches onPostExecute through plErrWS,
        // pcErrWS and pcAcuse, which AsyncTask makes visible on the UI thread.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute (integer);
        // Comprobamos en este punto si se ha producido algun error en la llamada al WebService
        if (plErrWS) {
            // Si se ha producido un error en la llamada al WebService, se lo comunicamos al interfaz y bajamos el flag
            plErrWS = false;
            try {
                if (respuestaWS != null) {
                    // The text is prefixed, so a message such as a timeout arrives as "ERROR EN LA
                    // CONEXION " followed by that message.
                    respuestaWS.FinalErrorAcuseDivilo("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
        } else {
            // Para poder hacer uso de la interfaz, debo añadir un try/catch
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoAcuseDivilo(pcAcuse);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Both methods run on the UI thread, called from onPostExecute; each run calls at most one of
     * them.
     */
    public interface AsyncResponse {
        void FinalCorrectoAcuseDivilo(String pcAcuse);
        void FinalErrorAcuseDivilo(String pcErrWS);
    }

    /**
     * Método para demorar un trozo de tiempo determinado
     *
     * @param segundos Número de segundos a esperar
     */
    private void esperarXsegundos(int segundos) {
        try {

            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            // An interruption ends the wait early and restores the thread's interrupted flag
            // rather than discarding it.
            Thread.currentThread().interrupt();
        }
    }
}
