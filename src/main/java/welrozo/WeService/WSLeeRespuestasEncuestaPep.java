/*
 * Sends piEmp, piDel, pcCanal, pcSegmento, pcCliente and piDE to the pWSLeeRespuestasEncuestaPep
 * SOAP operation on a worker thread and returns the reply's pcRespuestas text to a listener.
 * doInBackground stores either that text or an error message in fields. onPostExecute, on the UI
 * thread, reads plErrWS to pick the callback, then clears it.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;

public class WSLeeRespuestasEncuestaPep extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS ="";
    /**
     * Stays "" unless a successful reply supplies a value.
     */
    String pcRespuestas ="";

    public WSLeeRespuestasEncuestaPep.AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    int piEmp, piDel, piDE;
    String pcCanal, pcSegmento, pcCliente;

    /**
     * Public copies taken in the constructor. Only SOAP_ACTION is read when calling; the request
     * uses MdShared.NAMESPACE directly, so changing NAMESPACE here has no effect.
     */
    public String NAMESPACE ;
    public String SOAP_ACTION ;

    public WSLeeRespuestasEncuestaPep(String pcShURLP, Activity activityP, int piEmpP, int piDelP, String pcCanalP, String pcSegmentoP, String pcClienteP, int piDEP) {
        pcShURL = pcShURLP;
        activity = activityP;
        piEmp = piEmpP;
        piDel = piDelP;
        pcCanal = pcCanalP;
        pcSegmento = pcSegmentoP;
        pcCliente = pcClienteP;
        piDE = piDEP;

        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION = MdShared.SOAP_ACTION;

    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSLeeRespuestasEncuestaPep");

        // Envio los datos al metodo del servicio web
        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);
        // piEnlace is always sent as the fixed value 32, whatever the constructor received.
        request.addProperty("piEnlace", 32);
        request.addProperty("pcCanal", pcCanal);
        request.addProperty("pcSegmento", pcSegmento);
        request.addProperty("pcCliente", pcCliente);
        request.addProperty("piDE", piDE);

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true; //Especificamos que la información va en el cuerpo del envelope
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);

        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        androidHttpTransport.debug = false;


        try {

            androidHttpTransport.call(SOAP_ACTION + "pWSLeeRespuestasEncuestaPep", envelope);

            // A fault reply stores its faultstring as the error text shown to the listener.
            if (envelope.bodyIn instanceof SoapFault) {
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
            } else {
                SoapObject cmd = null;
                cmd = (SoapObject) envelope.bodyIn;

                if (cmd.getClass() == SoapObject.class) {
                    // A null property value becomes an empty string, which still counts as
                    // success.
                    Object oTmp=cmd.getProperty("pcRespuestas");
                    pcRespuestas = oTmp != null ? oTmp.toString().trim() : "";
                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }


        } catch (SoapFault e) {
            plErrWS = true;
            // getMessage can be null, and the error callback would then show the word null after
            // its prefix.
            pcErrWS = e.getMessage();
            e.printStackTrace();

        } catch (Exception e) {
            plErrWS = true;
            pcErrWS = e.getMessage();
            e.printStackTrace();
        }
        // Runs on every path, success or failure.
        androidHttpTransport.reset();

        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS == true ) {
            // Cleared before the callback runs, so the flag reads false once the error has been
            // reported.
            plErrWS = false;

            try {
                if (respuestaWS != null)
                    //implementamos esa interfaz en nuestro receptor
                    respuestaWS.FinalErrorLeeRespuestasEncuestaPep("ERROR EN LA CONEXION " + pcErrWS);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                if (respuestaWS != null)
                    //implementamos esa interfaz en nuestro receptor
                    respuestaWS.FinalCorrectoLeeRespuestasEncuestaPep(pcRespuestas);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the receiver: one method gets the answers text, the other gets the prefixed
     * error message.
     */
    public interface AsyncResponse {
        public void FinalCorrectoLeeRespuestasEncuestaPep(String respuestas);
        public void FinalErrorLeeRespuestasEncuestaPep(String respuestas);
    }
}
