/*
 * Fetches a token from the pWSRecibeTokenDIVILO SOAP operation for a commerce number, device and
 * user, on a background thread. It passes the token or an error text to a callback. doInBackground
 * sends the three constructor values and stores the token, or an error flag and message, in
 * fields. onPostExecute reads those fields on the UI thread and calls FinalCorrectoTokenDivilo or
 * FinalErrorTokenDivilo when respuestaWS is set.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;

public class WSRecibeTokenDIVILO  extends AsyncTask<String, Integer, Integer>{

    private float pdNum, pdNumAlb ;

    String pcShURL; Activity activity;
    String pcCommerceNumber;
    String pcUserID;
    String pcDeviceID;

    /**
     * Set from the response only on success; it stays null when the call fails.
     */
    String pcToken;

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS=false;
    String pcErrWS = "";

    // Callback definition.
    public interface AsyncResponse {
        void FinalCorrectoTokenDivilo(String pcToken);
        public void FinalErrorTokenDivilo(String pcMensaje);
    }
    /**
     * Read only in onPostExecute, so it must be assigned before the task finishes for any result
     * to be delivered.
     */
    public AsyncResponse respuestaWS =null;
    public String NAMESPACE;
    public String SOAP_ACTION;

    /**
     * The device ID comes before the user ID in the parameter list, while the request sends the
     * user ID last.
     */
    public WSRecibeTokenDIVILO (String pcShURL, Activity activity, String pcCommerceNumber
                                ,String pcDeviceID, String pcUserID){
        this.pcShURL = pcShURL;
        this.activity=activity;
        this.pcCommerceNumber=pcCommerceNumber;
        this.pcUserID=pcUserID;
        this.pcDeviceID=pcDeviceID;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(NAMESPACE, "pWSRecibeTokenDIVILO");
        esperarXsegundos(1);

        //------------------------------------------
        request.addProperty("pcCommerceNumber",pcCommerceNumber);
        request.addProperty("pcDeviceID",pcDeviceID);
        request.addProperty("pcUserID",pcUserID);
        //-----------------------------------------

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(SOAP_ACTION +"pWSRecibeTokenDIVILO",envelope);

            // Comprobar SI ERROR EN EL RETORNO DE WS !!
            if (envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS=true;
                pcErrWS = faultstring;

            }else{
                SoapObject result = (SoapObject)envelope.bodyIn;

                if(result.getClass() == SoapObject.class) {
                    // Obtiene estructura del servicio establecida
                    pcToken = result.getProperty(1).toString().trim();

                } else {
                    plErrWS=true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }

        } catch (SoapFault e) {
            plErrWS=true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }catch (Exception e1) {
            // AQUI SE CAE SI INDICAMOS UNA URL INCORRECTA !!!
            plErrWS=true;
            // String.valueOf turns a missing exception message into the text "null".
            pcErrWS = String.valueOf(e1.getMessage());
            e1.printStackTrace();
        }
        // Runs after both catches, so the transport is reset on success and on failure.
        androidHttpTransport.reset();

        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // Propagar Error WS
        if(plErrWS) {
            // The flag is cleared once the error has been handed to the callback.
            plErrWS=false;
            // Alerta ERROR A USUARIO !!
            try {
                if (respuestaWS != null)
                    respuestaWS.FinalErrorTokenDivilo("ERROR EN LA CONEXION " + pcErrWS);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{

            // An exception from FinalCorrectoTokenDivilo is printed, as on
            // the error path.
            try {

                if (respuestaWS != null)
                    respuestaWS.FinalCorrectoTokenDivilo(pcToken);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void esperarXsegundos(int segundos) {
        // Blocks for the given number of seconds, so it is only called from doInBackground; an
        // interrupt ends the wait and restores the interrupt flag.
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

}
