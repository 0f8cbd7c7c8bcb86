/*
 * Links a class to a customer through the SOAP operation pWSClase. doInBackground pauses one
 * second and sends the company, delegation, type, code, DE and class values given to the
 * constructor. It then stores the trimmed reply property 1 in pcResult. On the UI thread,
 * onPostExecute sends transport errors and faults to FinalErrorAgregarClase with a connection
 * message. Otherwise, "1" leads to FinalCorrectoAgregarClase, and any other value to a message
 * saying the customer already has that class.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.ClienteNuevo;
import welrozo.beans.MdShared;

public class WSClasesCliente extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;	String pcErrWS = "";
    /**
     * When the caller leaves this null, the outcome is not reported.
     */
    public WSClasesCliente.AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    int piEmpresa;
    int piDel;
    String pcTipo,pcCodigo;
    String pcClase;
    int piDE;
    String pcSerie;
    ClienteNuevo oCLiNew;
    String pcResult;
    private boolean plPuede;
    private String pcRes;

    public WSClasesCliente(String pcShURL, Activity activity, int piEmpresa, int piDel, String pcTipo, String pcCodigo, int piDE, String pcClase) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.pcTipo = pcTipo;
        this.pcCodigo = pcCodigo;
        this.pcClase = pcClase;
        this.piDE = piDE;
    }

    public interface AsyncResponse {
        void FinalErrorAgregarClase(String cMensaje);
        void FinalCorrectoAgregarClase(String cMensaje);
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSClase");
        esperarXsegundos(1);
        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("pcTipo", pcTipo);
        request.addProperty("pcCodigo", pcCodigo);
        request.addProperty("piDE", piDE);
        request.addProperty("pcClase", pcClase);
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSClase",envelope);
            // A fault returned as the body counts as an error, and its faultstring becomes the
            // message.
            if (envelope.bodyIn instanceof SoapFault)
            {
                plErrWS = true;	String faultstring =((SoapFault)envelope.bodyIn).faultstring;
                pcErrWS = faultstring;
                envelope.setAddAdornments(false);
            }
            else {
                plErrWS = false;
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getClass()== SoapObject.class) {
                    // Reply property 1 is trimmed, so " 1 " becomes "1" and counts as success. A
                    // reply with fewer than two properties makes getProperty throw, which is
                    // handled as a connection error.
                    pcResult = result.getProperty(1).toString().trim();
                } else {
                    plErrWS = true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) { plErrWS = true;	pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) { plErrWS = true;	pcErrWS = e.getMessage() != null ? e.getMessage() : e.toString();
            e.printStackTrace();
        }
        // Resets the transport after every outcome.
        androidHttpTransport.reset();

        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The flag is cleared once read, before the listener is called.
        if (plErrWS) { plErrWS = false;
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorAgregarClase("ERROR EN LA CONEXION "+ pcErrWS);
                }
            } catch (Exception e) {e.printStackTrace();}
        } else {
            try {
                if (respuestaWS != null)
                {
                    // Any exception in this block, including one thrown by the listener, is caught
                    // and ends the method with no further report.
                    if (pcResult.equals("1"))
                        respuestaWS.FinalCorrectoAgregarClase("La clase se ha agregado correctamente");
                    else
                        respuestaWS.FinalErrorAgregarClase("El cliente ya tiene dicha clase vinculada");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Blocks the background thread before the call. On interruption it restores the interrupt flag
     * and goes on with the request.
     */
    private void esperarXsegundos(int segundos){
        try {
            Thread.sleep(segundos * 1000);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }




}
