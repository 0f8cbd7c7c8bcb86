/*
 * Sends an order key (company, branch, piEje, series, piCen, piTer and document number) to the
 * pWSMarcaMod SOAP operation on a worker thread and gets back a numeric status. doInBackground
 * stores that status or an error in fields. onPostExecute, on the UI thread, first appends an
 * audit line to a log file and then calls the listener. Status 0 returns the order object and
 * cancel flag given to the constructor, while 1 to 5 become Spanish reasons why the order cannot
 * be processed.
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

public class WSMarcaMod extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS ="";
    private int piRespuesta;

    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    int piEmpresa, piDel, piEje, piCen,piTer;
    String pcSer;
    /**
     * Document number, held as a float and sent as text.
     */
    float pdDoc;

    /**
     * The order and the cancel flag are never sent to the server; they are only handed back to
     * FinalCorrecto unchanged.
     */
    PedidosCab oPedSel;
    private boolean plAnular;

    public WSMarcaMod(String pcShURLP, Activity activityP, int piEmpresaP, int piDelP, int piEjeP, int piCenP, int piTerP
            ,String pcSerP,float pdDocP, PedidosCab oPedSelP, boolean lAnular) {
        pcShURL = pcShURLP;
        activity = activityP;
        piEmpresa = piEmpresaP;
        piDel = piDelP;
        piEje = piEjeP;
        piCen = piCenP;
        piTer = piTerP;
        pcSer = pcSerP;
        pdDoc = pdDocP;
        oPedSel = oPedSelP;
        plAnular=lAnular;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSMarcaMod");

        // Blocks the worker thread for about one second before the request is filled in.
        esperarXsegundos(1);

        // Envio los datos al metodo del servicio web
        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        request.addProperty("pcSer", pcSer);
        request.addProperty("piCen", piCen);
        request.addProperty("piTer", piTer);
        // Sent through String.valueOf, so 1234 becomes "1234.0" and values from ten million up use
        // exponent form: 12345678 becomes "1.2345678E7".
        request.addProperty("pdDoc",  String.valueOf(pdDoc));

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true; //Especificamos que la información va en el cuerpo del envelope
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);

        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        androidHttpTransport.debug = false;

        try {

            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSMarcaMod", envelope);

            // A fault reply keeps its faultstring, which goes to the audit log only.
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS = true;
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                pcErrWS = str;

                envelope.setAddAdornments(false);
            } else {
                SoapObject cmd = null;
                cmd = (SoapObject) envelope.bodyIn;

                if (cmd.getClass() == SoapObject.class) {
                    // The status is read by position, from the reply's second property (index 1);
                    // a non-numeric value throws, lands in the catch and counts as a failure.
                    piRespuesta = Integer.parseInt(cmd.getProperty(1).toString());
                    plErrWS = false;
                } else {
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
        // Runs on every path, including both catches.
        androidHttpTransport.reset();

        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS == false) {
            String cMensaje = "";
            try {
                // The audit line is written before any callback; if it throws IOException, the
                // catch below swallows it and no callback runs.
                GrabarAuditoriaWS("MarcaMod CONECTADO  - ");
                // Any code other than 0 is an error; a code outside 1 to 5, such as 7, reaches
                // FinalError with an empty message.
                if (piRespuesta != 0) {

                    if (respuestaWS != null) {

                        if (piRespuesta == 1)  cMensaje = "Pedido no encontrado en el servidor";
                        if (piRespuesta == 2)  cMensaje = "Pedido asignado a camión de reparto.";
                        if (piRespuesta == 3)  cMensaje = "Pedido esta siendo modificado.";
                        if (piRespuesta == 4)  cMensaje = "Pedido ya actualizado.";
                        if (piRespuesta == 5)  cMensaje = "Ya iniciada preparacion de pedido";

                        //implementamos esa interfaz en nuestro receptor
                        respuestaWS.FinalError(cMensaje);
                    }

                }else{

                    // Code 0: the order and cancel flag from the constructor go back unchanged.
                    if (respuestaWS != null)
                        //implementamos esa interfaz en nuestro receptor
                        respuestaWS.FinalCorrecto(oPedSel, plAnular);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // The log keeps the real error text, while the listener only gets the fixed "Error
                // de conexion".
                GrabarAuditoriaWS("MarcaMod ERROR  - " + pcErrWS);
                if (respuestaWS != null)
                    //implementamos esa interfaz en nuestro receptor
                    respuestaWS.FinalError("Error de conexion");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void esperarXsegundos(int nSegundos) {
        try { Thread.sleep(nSegundos * 1000); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /**
     * Appends one line of the form dd/MM/yyyy - HH:mm:ss - message, using the device locale, to
     * the file returned by MdShared.ExisteFicheroPDA; FileWriter opens it in append mode, so
     * earlier entries remain.
     */
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {
        if (MdShared.ExisteFicheroPDA(activity)==null) {
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha = sdf.format(new Date());
            SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()); // HH: formato 24h
            String ffWNHora = sdfh.format(new Date());

            File fFichero = MdShared.ExisteFicheroPDA(activity);

            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero,true)));
            out.println(ffWNFecha +" - "+ ffWNHora +" - "+ cMensaje );
            out.close();

        } catch (IOException e) {
            // Write errors inside this try are printed and not rethrown.
            System.out.println(e);
        }
    }

    /**
     * Implemented by the receiver: success gets the order and the cancel flag, failure gets a
     * reason text.
     */
    public interface AsyncResponse {
        public void FinalCorrecto(PedidosCab ocheWS, boolean lpAnular);
        public void FinalError(String respuestaWS);
    }
}
