/*
 * Deletes a sales document on the server through the SOAP operation pWSBorraDocVenta.
 * doInBackground pauses one second and then sends three kinds of data: the company, delegation and
 * year from the constructor; the series, centre, terminal and number of the selected PedidosCab;
 * and fixed process values. The reply's contents are never read; receiving a plain SoapObject
 * counts as success. onPostExecute appends a timestamped line to the audit log through
 * GrabarAuditoriaWS, then tells the listener the outcome.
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

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;

public class WSBorraDocVenta extends AsyncTask<String, Integer, Integer>{

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;	String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    PedidosCab oPedSel;
    private int piEmp,piDel,piEje,piRespuesta;
    private boolean plAnular;

    Activity activity;

    public WSBorraDocVenta(String pcShURL, Activity activity, int iEmp, int iDel, int iEje, PedidosCab oPedSel){
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.oPedSel = oPedSel;
        this.piEmp = iEmp;
        this.piDel = iDel;
        this.piEje = iEje;

    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSBorraDocVenta");
        esperarXsegundos(1);
        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("pcProceso","P");
        request.addProperty("pcAlbFra","F");
        request.addProperty("pcSer", oPedSel.getcSerie());
        request.addProperty("piCen", oPedSel.getiCentro());
        request.addProperty("piTer", oPedSel.getiTermi());
        // The document number is sent in its String.valueOf form, not as a number.
        request.addProperty("pdDoc", String.valueOf(oPedSel.getdNumero()));
        request.addProperty("plBorraAlbs",false);


        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;


        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSBorraDocVenta",envelope);
            if (envelope.bodyIn instanceof SoapFault)
            {
                plErrWS = true;	String faultstring =((SoapFault)envelope.bodyIn).faultstring; pcErrWS = faultstring;
                envelope.setAddAdornments(false);
            }
            else {
                // Only the body's type is checked here; no property of the reply is read.
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getClass()== SoapObject.class) {
                    plErrWS = false;

                } else {
                    plErrWS = true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
            androidHttpTransport.reset();
        } catch (SoapFault e) { plErrWS = true;	pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the stored text is
            // never null.
            plErrWS = true;	pcErrWS = (e.getMessage() != null) ? e.getMessage() : e.toString();
            e.printStackTrace();
        }
        // Runs after either path, including after a caught exception.
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        String cMensaje="";
        if (!plErrWS) {
            try {
                // The audit line is written before the listener is told. If GrabarAuditoriaWS
                // throws IOException, the listener call below is skipped.
                this.GrabarAuditoriaWS("BorrarDoc CONECTADO  - ");
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoBorraDoc();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                this.GrabarAuditoriaWS("BorraDoc ERROR  - " + pcErrWS);
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorBorraDoc("Error de conexion "+ pcErrWS);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void esperarXsegundos(int segundos){
        try {
            Thread.sleep(segundos * 1000);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends one line of the form "dd/MM/yyyy - HH:mm:ss - message" to the file returned by
     * MdShared.ExisteFicheroPDA. FileWriter opens it in append mode. Write errors inside the try
     * are printed to standard output and not rethrown.
     */
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {
        if(MdShared.ExisteFicheroPDA(activity) == null)
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        SimpleDateFormat sdf;
        try{
            sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha = sdf.format(new Date());
            SimpleDateFormat sdfh;
            sdfh = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            String ffWNHora = sdfh.format(new Date());
            File fFichero = MdShared.ExisteFicheroPDA(activity);
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));
            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje);
            out.close();
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
    }

    /**
     * FinalCorrectoBorraDoc takes no argument, because nothing from the reply is kept.
     */
    public interface AsyncResponse {
        void FinalCorrectoBorraDoc();
        void FinalErrorBorraDoc(String cMensaje);
    }

}
