/*
 * Reads one document from the SOAP operation pWSLeeDocu on a background thread and passes three
 * nested result objects to a listener on the UI thread. doInBackground waits one second, sends the
 * key values given to the constructor and keeps tmpLinVta, tmpLVTRZ and tmpLinEnv. Failures only
 * set plErrWS and pcErrWS, which onPostExecute uses to choose the callback.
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

public class WSLeeDoc extends AsyncTask<String, Integer, Integer> {

    /**
     * One of these is called per run from onPostExecute unless respuestaWS is null; exceptions
     * thrown by the listener are caught and printed there.
     */
    public interface AsyncResponse {
        void FinalCorrectoLeeDoc(SoapObject pLinVta, SoapObject pLVTRZ, SoapObject pLinEnv);

        void FinalErrorLeeDoc(String smessage);
    }

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String  pcErrWS = "";

    String pcShURL;
    Activity activity;
    int piEmpresa;
    int piDel;
    int piEje;
    String pcSer;
    int piCen;
    int piTer;
    float pdDoc;
    String pcTip;

    /**
     * Copied from MdShared in the constructor; because they are public, a caller can change them
     * on the instance before execute() to change the namespace and action used.
     */
    public String NAMESPACE;
    public String SOAP_ACTION;

    public WSLeeDoc.AsyncResponse respuestaWS = null;


    /**
     * Stay null unless the reply carries a non-empty value under the matching property name.
     */
    SoapObject tmpLinVta;
    SoapObject tmpLVTRZ;
    SoapObject tmpLinEnv;

    public WSLeeDoc(String pShUrl, Activity pCtx, int iEmp, int iDel, int iEje, String cSer, int iCen, int iTer, float dNumDoc, String cTip) {
        this.pcShURL = pShUrl;
        this.activity = pCtx;
        this.piEmpresa = iEmp;
        this.piDel = iDel;
        this.piEje = iEje;
        this.pcSer = cSer;
        this.piCen = iCen;
        this.piTer = iTer;
        this.pdDoc = dNumDoc;
        this.pcTip = cTip;

        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(NAMESPACE, "pWSLeeDocu");

        // The one-second pause runs on the background thread before the request is built, so every
        // call is delayed by it.
        this.esperarXsegundos(1);
        request.addProperty("piEmp", this.piEmpresa);
        request.addProperty("piDel", this.piDel);
        request.addProperty("piEje", this.piEje);
        request.addProperty("pcSer", this.pcSer);
        request.addProperty("piCen", this.piCen);
        request.addProperty("piTer", this.piTer);
        // The document number is sent as text, e.g. 1234.0f becomes "1234.0".
        request.addProperty("pdDoc", String.valueOf(this.pdDoc));
        request.addProperty("pcTip", this.pcTip);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(this.pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false; //activa para ver el XML de envío

        try {
            androidHttpTransport.call(SOAP_ACTION + "pWSLeeDocu", envelope);

            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                pcErrWS = str;
                envelope.setAddAdornments(false);
            } else {
                SoapObject objRet = (SoapObject) envelope.bodyIn;
                if (objRet.getClass() == SoapObject.class) {

                    // Each table is cast to SoapObject only when its text form is non-empty;
                    // otherwise the field stays null and the listener receives null for it.
                    if (!objRet.getProperty("tmpLinVta").toString().trim().equals("")) tmpLinVta = (SoapObject) objRet.getProperty("tmpLinVta");
                    if (!objRet.getProperty("tmpLVTRZ").toString().trim().equals("")) tmpLVTRZ = (SoapObject) objRet.getProperty("tmpLVTRZ");
                    if (!objRet.getProperty("tmpLinEnv").toString().trim().equals("")) tmpLinEnv = (SoapObject) objRet.getProperty("tmpLinEnv");

                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        } catch (SoapFault fault) {
            plErrWS = true;
            pcErrWS = fault.getMessage();
            fault.printStackTrace();
        } catch (Exception exception) {
            plErrWS = true;
            pcErrWS = exception.getMessage();
            exception.printStackTrace();
        }

        // Reached after success and after either caught error kind.
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // The flag is cleared before the callback, and the stored message is prefixed with "ERROR
        // EN LA CONEXION ".
        if (plErrWS) {
            plErrWS = false;

            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorLeeDoc("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {
                if (respuestaWS != null) {                    
                    respuestaWS.FinalCorrectoLeeDoc( this.tmpLinVta, this.tmpLVTRZ, this.tmpLinEnv);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the calling background thread; an interrupt ends the wait early, and the thread's
     * interrupt status is set again.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
