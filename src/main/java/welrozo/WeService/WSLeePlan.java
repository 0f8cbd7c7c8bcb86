/*
 * Reads six planning tables from the SOAP operation pWSLeePlan on a background thread and passes
 * them to a listener on the UI thread. doInBackground waits one second, sends the four constructor
 * values and keeps each table only when its reply is non-empty. onPostExecute then calls the
 * success or error method depending on plErrWS.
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

/**
 * AsyncTask whose String parameters and Integer result are not used.
 */
public class WSLeePlan extends AsyncTask<String, Integer, Integer> {

    /**
     * On success the tables are passed in the order MES, SEM, MESP, SEMP, ObjRut, RES, which
     * differs from the order doInBackground reads them in.
     */
    public interface AsyncResponse {
        void FinalCorrectoLeePlan(SoapObject mes, SoapObject sem, SoapObject mesP, SoapObject semP, SoapObject ojbRut, SoapObject res);

        void FinalErrorLeePlan(String smessage);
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
    int piRut;
    private String pcMDI;

    public WSLeePlan.AsyncResponse respuestaWS = null;

    /**
     * Each holds one table from the reply, or null when the service returned it empty.
     */
    SoapObject tmpMes;
    SoapObject tmpSem;
    SoapObject tmpMesP;
    SoapObject tmpSemP;
    SoapObject tmpObjRut;
    SoapObject tmpRes;

    public WSLeePlan(String ipURL, Activity ac,  int iEmpre, int iDel, int iRut, String cMDI) {
        this.pcShURL = ipURL;
        this.activity = ac;
        this.piEmpresa = iEmpre;
        this.piDel = iDel;
        this.piRut = iRut;
        this.pcMDI = cMDI;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSLeePlan");
        this.esperarXsegundos(1);
        request.addProperty("piEmp", this.piEmpresa);
        request.addProperty("piDel", this.piDel);
        request.addProperty("piRut", this.piRut);
        request.addProperty("pcMDI", this.pcMDI);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false; //activa para ver el XML de envio

        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSLeePlan", envelope);
            // A fault in the body counts as an error; the listener then gets the fixed message
            // from onPostExecute.
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
            } else {
                SoapObject objRet = (SoapObject) envelope.bodyIn;
                if (objRet.getClass() == SoapObject.class) {
                    // Cleared explicitly so a successful reply leads to the success callback.
                    plErrWS = false;

                    /* ************** CAPTURA DE LAS TABLAS MES */
                    if (objRet.getProperty("tmpMES").toString().trim().equals("")) {
                        tmpMes = null;
                    } else {
                        tmpMes = (SoapObject)objRet.getProperty("tmpMES");

                    }

                    /* ************** CAPTURA DE LAS TABLAS MESP */
                    if (objRet.getProperty("tmpMESP").toString().trim().equals("")){
                        tmpMesP = null;
                    }else{
                        tmpMesP = (SoapObject)objRet.getProperty("tmpMESP");
                    }

                    /* ************** CAPTURA DE LAS TABLAS SEM */
                    if (objRet.getProperty("tmpSEM").toString().trim().equals("")){
                        tmpSem = null;
                    }else{
                        tmpSem = (SoapObject)objRet.getProperty("tmpSEM");
                    }

                    /* ************** CAPTURA DE LAS TABLAS SEMP */
                    if (objRet.getProperty("tmpSEMP").toString().trim().equals("")){
                        tmpSemP = null;
                    }else{
                        tmpSemP = (SoapObject)objRet.getProperty("tmpSEMP");
                    }

                    /* ************** CAPTURA DE LAS TABLAS OBJRUT */
                    if (objRet.getProperty("tmpObjRut").toString().trim().equals("")){
                        tmpObjRut = null;
                    }else{
                        tmpObjRut = (SoapObject)objRet.getProperty("tmpObjRut");
                    }

                    /* ************** CAPTURA DE LAS TABLAS RES */
                    if (objRet.getProperty("tmpRES").toString().trim().equals("")){
                        tmpRes = null;
                    }else{
                        tmpRes = (SoapObject)objRet.getProperty("tmpRES");
                    }

                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
            // Reset here on the normal path; the call after the try also covers the paths that end
            // in an exception.
            androidHttpTransport.reset();
        } catch (SoapFault fault) {
            plErrWS = true;
            pcErrWS = fault.getMessage();
            fault.printStackTrace();
        } catch (Exception exception) {
            plErrWS = true;
            pcErrWS = exception.getMessage();
            exception.printStackTrace();
        }

        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // Runs on the UI thread; the error branch always passes "Error de conexion" rather than
        // the text stored in pcErrWS.
        if (plErrWS == false) {
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoLeePlan(tmpMes, tmpSem, tmpMesP, tmpSemP, tmpObjRut, tmpRes);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorLeePlan("Error de conexion");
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
