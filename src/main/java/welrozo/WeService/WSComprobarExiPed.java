/*
 * Checks on a SOAP service whether warehouse stock covers the lines of an order and builds a text
 * listing every article whose ordered quantity is larger than its stock. The constructor stores
 * the identifiers. doInBackground runs on a worker thread: it waits one second, calls
 * pWSComprobarExiPed and scans the returned table into pcMensaje, or records a failure in plErrWS
 * and pcErrWS. onPostExecute then runs on the UI thread. It appends an audit line with
 * GrabarAuditoriaWS and reports through resExisPed, which the caller must assign before execute to
 * be notified.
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

import welrozo.app.FrmStart;
import welrozo.beans.Cliente;
import welrozo.beans.MdShared;

/**
 * Tarea asíncrona.
 */
public class WSComprobarExiPed extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Written only by doInBackground and read by onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Callback for the outcome; when it is null the result only reaches the audit file.
     */
    public WSComprobarExiPed.AsyncResponse resExisPed = null;
    String pcMensaje,pcShURL, pcWS,pcSer;
    Activity activity;
    int piEmp,piDel,piEje,piAlma,piCen,piTer;
    float pdDoc;

    /**
     * With this constructor pcSer stays null and piCen, piTer and pdDoc stay 0, yet doInBackground
     * still sends them; under licence SNN the piAlma property then carries 0.
     */
    public WSComprobarExiPed(String _pcShURL, Activity _activity, String _pcWS, int _piEmp, int _piDel, int _piEje, int _piAlma) {
        pcShURL = _pcShURL;
        activity = _activity;
        pcWS=_pcWS;
        piEmp=_piEmp;
        piDel=_piDel;
        piEje=_piEje;
        piAlma=_piAlma;
    }

    public WSComprobarExiPed(String _pcShURL, Activity _activity, String _pcWS, int _piEmp, int _piDel, int _piEje, int _piAlma,
                             String _pcSer,int _piCen,int _piTer,float _pdDoc) {
        pcShURL = _pcShURL;
        activity = _activity;
        pcWS=_pcWS;
        piEmp=_piEmp;
        piDel=_piDel;
        piEje=_piEje;
        piAlma=_piAlma;
        pcSer=_pcSer;
        piTer=_piTer;
        piCen=_piCen;
        pdDoc=_pdDoc;
    }

    /**
     * The params are not read and the return value is always null; the outcome travels only
     * through plErrWS, pcErrWS and pcMensaje.
     */
    protected Integer doInBackground(String... params) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSComprobarExiPed");
        esperarXsegundos(1);
        pcMensaje="";

        request.addProperty("pcWS", pcWS);

        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);
        request.addProperty("piEje", piEje);
        // Under licence SNN the centre number is sent in the piAlma slot in place of the warehouse
        // number.
        if (FrmStart.cshLicencia.equals("SNN")){
            request.addProperty("piAlma", piCen);
        }else{
            request.addProperty("piAlma", piAlma);
        }
        request.addProperty("pcSer",pcSer);
        request.addProperty("piCen",piCen);
        request.addProperty("piTer",piTer);
        // The float is sent as text, so 12f goes as "12.0".
        request.addProperty("pdDoc",String.valueOf(pdDoc));



        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        // bodyIn holds a placeholder Boolean until call replaces it with the parsed response body.
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSComprobarExiPed", envelope);
            // A fault in the body counts as an error and its faultstring becomes pcErrWS.
            if (envelope.bodyIn instanceof SoapFault) {
                String str;
                SoapFault fault4 = (SoapFault) envelope.bodyIn;
                str = fault4.faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = str;
            } else {
                SoapObject body4 = (SoapObject) envelope.bodyIn;
                // Only an object whose class is exactly SoapObject is parsed; anything else is
                // recorded as "SoapEnvelope Error".
                if (body4.getClass() == SoapObject.class){
                    // Property 1 of the body holds the table, and each child of it is one row,
                    // read by column index.
                    SoapObject xmlDataTables = (SoapObject) body4.getProperty(1);
                    Cliente[] listaClientes = new Cliente[xmlDataTables.getPropertyCount()];
                    for (int i = 0; i < listaClientes.length; i++){
                        SoapObject xmlDataRow = (SoapObject) xmlDataTables.getProperty(i);
                        // ksoap2 prints an empty element as text containing "anyType", so such
                        // values become empty strings.
                        String cArt=xmlDataRow.getProperty(0).toString();if (cArt.contains("anyType"))cArt="";
                        String cPress=xmlDataRow.getProperty(1).toString();if (cPress.contains("anyType"))cPress="";
                        String cCanPed=xmlDataRow.getProperty(2).toString();if (cCanPed.contains("anyType"))cCanPed="";
                        // Column 3 is parsed on every row; a non-numeric value throws
                        // NumberFormatException, which the outer catch turns into an error for the
                        // whole call.
                        float dCanExi=Float.parseFloat((xmlDataRow.getProperty(3)).toString());
                        // Rows with a blank article code are skipped without reading the ordered
                        // quantity.
                        if (!cArt.trim().equals("")) {
                            float dCanPed=Float.parseFloat(cCanPed);
                            // Ordered 5 against stock 3 adds a line; ordered 3 against stock 3
                            // adds nothing.
                            if (dCanPed>dCanExi){
                                // ABG and STI get the short form, for example "\nA1 Exi. en
                                // Almacen 3.0"; the rest get "\nArt: A1/P Existencias en Almacen
                                // 3.0", with the second column untrimmed.
                                if (FrmStart.cshLicencia.equals("ABG") || FrmStart.cshLicencia.equals("STI")) {
                                    pcMensaje = pcMensaje + "\n" + cArt.trim() + " Exi. en Almacen " + dCanExi;
                                }else {
                                    pcMensaje = pcMensaje + "\nArt: " + cArt.trim() + "/" + cPress + " Existencias en Almacen " + dCanExi;
                                }
                            }
                        }
                    }
                }else{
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
        return null;
    }


    @Override
    protected void onPostExecute(Integer bytes) {
        super.onPostExecute(bytes);
        if (!plErrWS) {
            try {
                GrabarAuditoriaWS("Comprobar Existencias CONECTADO  - ");
                if (resExisPed != null) resExisPed.FinalCorrecto(pcMensaje);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                GrabarAuditoriaWS("Comprobar existencias ERROR  - " + pcErrWS);
                if (resExisPed != null) resExisPed.FinalError("Error de conexion");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the calling thread for the given seconds; if interrupted it restores the interrupt
     * flag and returns early.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends one line "dd/MM/yyyy - HH:mm:ss - message" to the file given by ExisteFicheroPDA.
     * The file is opened in append mode and closed after each line, and write errors are printed
     * to standard output rather than thrown.
     */
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {
        if (MdShared.ExisteFicheroPDA(this.activity) == null) {
            MdShared.ExisteFicheroPDA(this.activity).createNewFile();
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha = sdf.format(new Date());
            SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ffWNHora = sdfh.format(new Date());
            File fFichero = MdShared.ExisteFicheroPDA(this.activity);
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));
            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje); // Graba el mensaje
            out.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }


    public interface AsyncResponse {
        void FinalCorrecto(String pcMensaje);
        void FinalError(String pcError);
    }
}
