/*
 * Calls the SOAP operation pWSGestionTBAI on a background thread and reports the outcome on the UI
 * thread. doInBackground waits one second, sends the licence string and the constructor's values,
 * and on a plain SoapObject reply keeps pcRes and pcQR and hands the QR text and pcNum to
 * MdShared.QRCodeButton. Faults and exceptions set plErrWS and pcErrWS instead. onPostExecute
 * reads those fields, appends a timestamped line to the file from MdShared.ExisteFicheroPDA, and
 * then notifies RespuestaTBAI if it has been assigned before the task finishes.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.app.FrmStart;
import welrozo.beans.MdShared;

public class WSTBAIGenCodigoTBAI extends AsyncTask<String, Integer, Integer> {

    /**
     * Callback contract: RespuestaOk receives the server's pcRes and pcQR together with the
     * identifying values echoed back from this task's fields; RespuestaError receives only a short
     * message.
     */
    public interface interRespuesta{
        void RespuestaOk(String cEstado,boolean lPendiente, String pcRes, String pcQR, String pcSer, int piEje, int piCen, int piTer, float pdNum );
        void RespuestaError(String pcError);
    }

    public interRespuesta RespuestaTBAI;

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Starts false and is only ever set to true; onPostExecute picks its success or error branch
     * from this flag alone.
     */
    boolean plErrWS = false;
    String pcErrWS = "";
    int piEmp;
    int piDel;
    int piEje;
    String pcSer;
    int piCen;
    int piTer;
    float pdNum;
    String pcShURL;
    Activity activity;
    String pcRes;
    String pcQRTbai;
    private File loFileQR;
    boolean lPendiente;
    String pcNum;

    public WSTBAIGenCodigoTBAI(int iEmp, int iDel, int iEje, String cSer, int iCen, int iTer, float dNum, String cShURL, Activity activity, boolean lPendiente, String cNum)
    {
        piEmp=iEmp;
        piDel=iDel;
        piEje=iEje;
        pcSer=cSer;
        piCen=iCen;
        piTer=iTer;
        pdNum=dNum;
        pcShURL=cShURL;
        this.activity=activity;
        this.lPendiente=lPendiente;
        this.pcNum=cNum;


    }
    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(MdShared.NAMESPACE, "pWSGestionTBAI");
        esperarXsegundos(1);
        request.addProperty("pcMDI", FrmStart.cshLicencia);
        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("pcSer", pcSer);
        request.addProperty("piCen", piCen);
        request.addProperty("piTer", piTer);
        // The float is sent as text, so 12.0f travels as "12.0" rather than as a numeric SOAP
        // type.
        request.addProperty("pdNum", String.valueOf(pdNum));
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn=true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport =  new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;


        SoapObject rConectar = null;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSGestionTBAI", envelope);
            // With bodyIn set, a server fault arrives as the body object rather than as a thrown
            // exception, so it is checked here.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);

                plErrWS = true;
                pcErrWS = str;


            } else {

                rConectar = (SoapObject) envelope.bodyIn;
                // Compares exact classes, so a subclass of SoapObject is treated as an unexpected
                // reply and reported as an envelope error.
                if (rConectar.getClass() == SoapObject.class) {

                    pcRes = rConectar.getProperty("pcRes").toString();
                    pcQRTbai= rConectar.getProperty("pcQR").toString();
                    MdShared.QRCodeButton(pcQRTbai,pcNum,activity);

                }
                else {
                    plErrWS = true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
            // Runs only when call() and the reply handling did not throw; an exception skips
            // straight to the catch blocks.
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

        // The result value is unused; outcomes reach onPostExecute through the fields set above.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!plErrWS) {
            try {
                this.GrabarAuditoriaWS("TABIGenCodigo CONECTADO  - ");
                if (RespuestaTBAI!=null) RespuestaTBAI.RespuestaOk("OK", lPendiente, pcRes, pcQRTbai, pcSer, piEje, piCen, piTer, pdNum);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {// De problemas de conexion al pGestionTBAI

            try {
                this.GrabarAuditoriaWS("TABIGenCodigo ERROR  - " + pcErrWS);
                // The listener always gets the same fixed text; the detailed pcErrWS goes only to
                // the audit file.
                if (RespuestaTBAI!=null) RespuestaTBAI.RespuestaError("Error de conexion");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void GrabarAuditoriaWS(String cMensaje) throws IOException {

        if (MdShared.ExisteFicheroPDA(activity)==null){
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha = sdf.format(new Date());

            SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ffWNHora = sdfh.format(new Date());

            File fFichero = MdShared.ExisteFicheroPDA(activity);
            // FileWriter opens in append mode, so each call adds one line of the form
            // day/month/year - hour:minute:second - message and earlier entries are kept.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));
            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje);
            out.close();
        } catch (IOException e) {
            System.out.println(e);
        }

    }


    /**
     * Blocks the calling thread, here the background worker, for the given number of seconds; for
     * example, 1 gives 1000 ms.
     */
    private void esperarXsegundos (int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {

            // Restores the interrupt flag that sleep cleared, so code running afterwards on this
            // thread can still see the interruption.
            Thread.currentThread().interrupt();

        }
    }

}
