/*
 * Sends the device's current local time, the licence and the company, delegation and year numbers
 * to pWSComprobarHora. It hands the second property of the response, as text, to respuestaWS.
 * doInBackground does the blocking call on a worker thread after a one-second wait and leaves the
 * result in pcRes or an error flag in plErrWS. onPostExecute reads these on the UI thread and
 * calls FinalCorrectoHora or FinalErrorHora.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.app.FrmStart;
import welrozo.beans.MdShared;

/**
 * Asynctask para comprobar la hora con el servicio web,
 * esto debe ejecutarse en segundo plano ya que es tarea que requiere tiempo
 * y el hilo principal, osea nuestro Activity quedaría bloqueado y saldria el dialogo ANR,
 * por ello se ejecuta en él hilo interno.
 */
public class WSComprobarHora extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Must be set before execute; when it is null the result is dropped.
     */
    public AsyncResponse respuestaWS = null;
    String pcShURL,pcRes;
    int piEmp,piDel,piEje,piDE;
    Activity activity;

    public WSComprobarHora(String _pcShURL, Activity _activity, int _piEmp, int _piDel, int _piEje) {
        pcShURL = _pcShURL;
        activity = _activity;
        piEmp=_piEmp;
        piDel=_piDel;
        piEje=_piEje;
    }

    @Override
    protected Integer doInBackground(String... params) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSComprobarHora");
        esperarXsegundos(1);

        // The licence string is read from the static field on FrmStart at the moment the task
        // runs.
        request.addProperty("pcMDI", FrmStart.cshLicencia);
        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("plVeces",true);
        // Local time as "dd-MM-yyyy HH:mm:ss", for example a 9:05:07 clock gives "dd-MM-yyyy
        // 09:05:07".
        request.addProperty("pcHoraT",obtenerFecha(""));

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSComprobarHora", envelope);
            // On a SOAP fault only the flag is set; the caller receives the fixed "Error de
            // conexion" text in any case.
            if (envelope.bodyIn instanceof SoapFault) {
                String str;
                plErrWS = true;
                SoapFault fault4 = (SoapFault) envelope.bodyIn;
                str = fault4.faultstring;
                envelope.setAddAdornments(false);
            } else {
                SoapObject body4 = (SoapObject) envelope.bodyIn;
                if (body4.getClass() == SoapObject.class){
                    plErrWS = false;
                    // Property 1 of the body is passed unchanged, via toString, to
                    // FinalCorrectoHora.
                    pcRes= body4.getProperty(1).toString();
                }
                else{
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
        // Reset also runs here so the transport is reset even after an exception skipped the reset
        // inside the try.
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer bytes) {
        super.onPostExecute(bytes);
        if (!plErrWS) {
            try{
                if (respuestaWS!=null) respuestaWS.FinalCorrectoHora(pcRes);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try{
                if (respuestaWS!=null) respuestaWS.FinalErrorHora("Error de conexion");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats the current date and time with the default locale and time zone as "dd-MM-yyyy
     * HH:mm:ss".
     */
    private static String obtenerFecha(String cFea) {

        SimpleDateFormat objSDF = null;
        // Obtiene la fecha del sistema
        Date objDate = new Date();
        try {
            String strDateFormat = "dd-MM-yyyy HH:mm:ss";
            objSDF = new SimpleDateFormat(strDateFormat); // El formato de fecha
        } catch (Exception e) {
        }
        return objSDF.format(objDate); // Devuelve la fecha con el formato dd-MM-yyyy HH:mm:ss
    }
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public interface AsyncResponse {
        void FinalCorrectoHora(String pcRes);
        void FinalErrorHora(String pcError);
    }
}
