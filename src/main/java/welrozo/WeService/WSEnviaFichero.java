/*
 * Uploads one file from the app's storage to pWSRecibirFichero as Base64 text, together with a
 * server-side folder and file name. doInBackground reads the file, builds the request, waits one
 * second and calls the service. Read and call failures go into the public fields plErrWS and
 * pcErrWS. onPostExecute only calls processFinish without arguments, so the delegate reads those
 * two fields to learn the outcome.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.app.FrmComm;
import welrozo.beans.MdShared;

/**
 * Asynctask para enviar un fichero al servicio web,
 * esto debe ejecutarse en segundo plano ya que es tarea que requiere tiempo
 * y el hilo principal, osea nuestro Activity quedaría bloqueado y saldria el dialogo ANR,
 * por ello se ejecuta en él hilo interno.
 */
public class WSEnviaFichero extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Public so the delegate can inspect the result after processFinish.
     */
    public boolean plErrWS = false;
    public String pcErrWS = "";
    String pcNomFichero="";
    public AsyncResponse delegate = null;
    String pcShURL,pcLicencia;
    Activity activity;
    int piNumCop;

    /**
     * The constructor takes an FrmComm, whose external files directory is the source of the file.
     */
    public WSEnviaFichero(String _pcShURL, FrmComm _activity, String _pcNomFichero, int _piNumCop, String _pcLicencia) {
        pcShURL = _pcShURL;
        activity = _activity;
        pcNomFichero=_pcNomFichero;
        piNumCop=_piNumCop;
        pcLicencia=_pcLicencia;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(String... params) {

        // Destination folder in Windows path form on the server; licence "L1" gives
        // C:\ANDROIDCOPIAS\L1\.
        String cRutades="C:\\ANDROIDCOPIAS\\"+pcLicencia+"\\";

        try{
            // Codificamos el fichero
            String miImagen = "";
            // Source path is the app's external files directory, then MiBaseDeDatos, then the
            // given name.
            File file = new File(activity.getExternalFilesDir(null) + "/MiBaseDeDatos/" + pcNomFichero);
                try {
                    //Read file
                    FileInputStream fis = new FileInputStream(file);
                    BufferedInputStream inputStream = new BufferedInputStream(fis);
                    // The buffer is sized to the file length cast to int and filled by a single
                    // read call.
                    byte[] imageBytes = new byte[(int) file.length()];

                    inputStream.read(imageBytes);
                    //Close inputStream
                    inputStream.close();

                    //Convert to base64 String
                    miImagen = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                } catch (IOException ex) {
                    // A read error is recorded in plErrWS and pcErrWS and nothing is sent.
                    System.err.println(ex);
                    plErrWS = true;
                    pcErrWS = String.valueOf(ex.getMessage());
                    return null;
                }

            request = new SoapObject(MdShared.NAMESPACE, "pWSRecibirFichero");
            esperarXsegundos(1);

            request.addProperty("pcUsuario", "USUARIO");
            request.addProperty("pcClaveUsuario", "CLAVE_USUARIO");
            request.addProperty("pcRutaFichero", cRutades);
            // The copy number is prefixed to the name: copy 3 of "datos.db" is stored as
            // "3datos.db".
            request.addProperty("pcNombreFichero", piNumCop+pcNomFichero);
            request.addProperty("pcFichero", miImagen);

        }catch (Exception ex) {
        }

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSRecibirFichero", envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                String str;
                plErrWS = true;
                SoapFault fault4 = (SoapFault) envelope.bodyIn;
                str = fault4.faultstring;
                pcErrWS = str;
                envelope.setAddAdornments(false);
            } else {
                SoapObject body4 = (SoapObject) envelope.bodyIn;
                // On success the response body is not read; only its class is checked.
                if (body4.getClass() != SoapObject.class){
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
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {


    }

    /**
     * processFinish runs in every case and receives no status; the caller reads plErrWS and
     * pcErrWS.
     */
    @Override
    protected void onPostExecute(Integer bytes) {

        if (delegate != null) delegate.processFinish();
    }

    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public interface AsyncResponse {
        void processFinish();
    }


}
