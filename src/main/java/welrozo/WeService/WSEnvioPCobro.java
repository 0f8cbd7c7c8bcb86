/*
 * Asks a SOAP service for the pending collections of one customer document on a background thread
 * and reports the outcome to a listener. The constructor stores the company, delegation, customer
 * and document. doInBackground sends them, keeps the tmpCob table when its text is non-empty, and
 * reads a status text from property 2. onPostExecute chooses the callback from the error flag and
 * that status, and an empty status counts as failure even when the call succeeded.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;

public class WSEnvioPCobro extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";

    public AsyncResponse respuestaWS = null;

    String pcShURL;
    Activity activity;
    int piEmpresa,piDel,piDE;
    String pcDoc,pcCli;
     /**
      * Stays null when the service returns an empty tmpCob, so the success callback can receive
      * null together with a non-empty status.
      */
     SoapObject tmpPendCob;
    /**
     * Status text from response property 2; an empty value routes to FinalErrorRecibirPendCob.
     */
    String pcResult;

    public WSEnvioPCobro(String cShURL, Activity cActivity,int iEmpresa,int iDelegacion, String cCliente,String cDocumento) {

        this.pcShURL = cShURL;
        this.activity = cActivity;
        piEmpresa = iEmpresa;
        piDel = iDelegacion;
        pcDoc = cDocumento;
        pcCli=cCliente;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSEnvioPCobro");
        // Waits one second on the background thread before the request properties are added.
        esperarXsegundos(1);

        request.addProperty("piEmp",piEmpresa);
        request.addProperty("piDel",piDel);
        request.addProperty("pcCli",pcCli);
        request.addProperty("pcDoc",pcDoc);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSClase", envelope);

            // Unlike the customer task, this branch keeps the fault's own text as the error
            // message.
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                pcResult="";
                tmpPendCob=null;
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                pcErrWS = str;
                envelope.setAddAdornments(false);
            } else {
                plErrWS=false;
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getClass() == SoapObject.class) {

                    // tmpCob is looked up by name; when its trimmed text is empty there are no
                    // pending items, and tmpPendCob stays null.
                    if (result.getProperty("tmpCob").toString().trim().equals("")) {
                        // sin pendientes de cobro
                    } else {
                        tmpPendCob = (SoapObject) result.getProperty("tmpCob");
                    }
                    pcResult= result.getProperty(2).toString().trim();
                } else {
                    plErrWS = true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) {
            plErrWS = true;
            // Falls back to toString() when the exception has no message, so the error text is
            // never the word null.
            pcErrWS=e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();
        } catch (Exception e) {
             plErrWS = true;
            pcErrWS=e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();
        }

        androidHttpTransport.reset();
        return null;
    }

    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS) {
            plErrWS=false;
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorRecibirPendCob("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try  {
                if (respuestaWS != null) {
                    // A non-empty status means success; otherwise that empty status is passed on,
                    // so the listener receives an empty error string.
                    if (!pcResult.equals("")) {
                        respuestaWS.FinalCorrectoRecibirPendCob(tmpPendCob,pcResult);
                    } else {
                        respuestaWS.FinalErrorRecibirPendCob(pcResult);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Same seconds-based sleep as the customer task: the argument is multiplied by 1000 to get
     * milliseconds.
     */
    private void esperarXsegundos(int msegundos) {
        try {
             msegundos=msegundos*1000;
            Thread.sleep(msegundos); //Duerme el hilo los segundos indicados
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();//Para poder interrumpir un thread, debe capturar la excepcion
        }
    }


    public interface AsyncResponse {
        void FinalCorrectoRecibirPendCob(SoapObject sopcobro,String cResultado);
        void FinalErrorRecibirPendCob(String cResultado);
    }

}
