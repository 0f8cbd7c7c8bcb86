/*
 * Requests KPI data for one company, branch and customer from a SOAP operation on a background
 * thread. It hands either the returned tmpMsj structure or an error text to a callback.
 * doInBackground sends the constructor's values, calls the service and stores the structure, or an
 * error flag and message, in fields. onPostExecute reads those fields on the UI thread and calls
 * FinalCorrectoConsultaKPI or FinalErrorConsultaKPI when respuestaWS is set.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;

public class WSRecibeKPI   extends AsyncTask<String, Integer, Integer>{

    private boolean plNE;
    /**
     * Stays null when the response's tmpMsj is blank after trimming, so the success callback can
     * receive null.
     */
    private SoapObject tmpMsj;
    private int piEje, piCen, piTer; private float pdNum ; private String pcSer;

    String pcShURL; Activity activity;
    int piEmp, piDel, piDE;
    public String pcCli;

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS=false;
    String pcErrWS = "";

    // Callback definition.
    public interface AsyncResponse {
        void FinalCorrectoConsultaKPI(SoapObject tmpMsj);
        void FinalErrorConsultaKPI(String pcMensaje);

    }
    public WSRecibeKPI.AsyncResponse respuestaWS =null;
    /**
     * Copied from MdShared in the constructor but only read in doInBackground, so a caller can
     * replace them after construction and before execute.
     */
    public String NAMESPACE;
    public String SOAP_ACTION;

    public WSRecibeKPI (String pcShURL, Activity activity, int piEmpresa, int piDel, String pcCli, int piDE){
        this.pcShURL = pcShURL;
        this.activity=activity;
        this.piEmp=piEmpresa;
        this.piDel=piDel;
        this.pcCli=pcCli;
        this.piDE=piDE;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(NAMESPACE, "pWSRecibeKPI");
        esperarXsegundos(1);


        //------------------------------------------
        request.addProperty("piEmp",piEmp);
        request.addProperty("piDel",piDel);
        request.addProperty("pcCli",pcCli);
        request.addProperty("piDE",piDE);
        //-----------------------------------------

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(SOAP_ACTION +"pWSRecibeKPI",envelope);

            // Comprobar SI ERROR EN EL RETORNO DE WS !!
            if (envelope.bodyIn instanceof SoapFault) {
                String faultstring = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS=true;
                pcErrWS = faultstring;

            }else{
                SoapObject result = (SoapObject)envelope.bodyIn;

                // Only a plain SoapObject body is parsed; any other body type is reported as
                // "SoapEnvelope Error".
                if(result.getClass() == SoapObject.class) {
                    // Obtiene estructura del servicio establecida
                    if (!result.getProperty("tmpMsj").toString().trim().equals("")) {
                        tmpMsj = (SoapObject) result.getProperty("tmpMsj");
                    }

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
            // Falls back to the exception's toString when it has no message, so the error text is
            // never null.
            pcErrWS = e1.getMessage() != null ? e1.getMessage() : e1.toString();
            e1.printStackTrace();
        }
        // Runs after both catches, so the transport is reset whether or not the call failed.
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
                    respuestaWS.FinalErrorConsultaKPI("ERROR EN LA CONEXION " + pcErrWS);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{

            try {

                // Success is reported even when tmpMsj was left null by a blank response.
                if (respuestaWS != null)
                    respuestaWS.FinalCorrectoConsultaKPI(tmpMsj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

}
