/*
 * Registers a new customer through the SOAP operation pWSAltaCliente. doInBackground waits one
 * second, then fills the request from the constructor's identifiers and the ClienteNuevo bean.
 * After the call it records in fields whether the call failed, whether the server allowed the
 * registration and which code it returned. onPostExecute reads those fields on the UI thread and
 * calls one AsyncResponse method. The caller must assign respuestaWS before the task finishes, or
 * no result is delivered.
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

public class WSAltaCliente extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * The error flag and message are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards.
     */
    boolean plErrWS = false;	String pcErrWS = "";
    /**
     * Public listener that the caller assigns after construction; when it is null, the outcome is
     * not reported anywhere.
     */
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    int piEmpresa;
    int piDel;
    int piEje;
    int piCen;
    int piTer;
    String pcSerie;
    String pcDoc;
    ClienteNuevo oCLiNew;
    /**
     * Holds the trimmed text of reply property 3, handed to FinalCorrectoAltaCli on success.
     */
    private String pcCodAlta;
    /**
     * True only when reply property 1 trims to "0".
     */
    private boolean plPuede;


    public WSAltaCliente(String pcShURL, Activity activity, int piEmpresa, int piDel, int piEje, int piCen, int piTer, String pcSerie, String pcDoc, ClienteNuevo oCliNew) {
        this.pcShURL = pcShURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piEje = piEje;
        this.piCen = piCen;
        this.piTer = piTer;
        this.pcSerie = pcSerie;
        this.pcDoc = pcDoc;
        this.oCLiNew = oCliNew;
    }

    /**
     * Each completed task calls one method. FinalCorrectoAltaCli gets the registration code.
     * FinalErrorAltaCli gets a message for transport errors, SOAP faults or a refused
     * registration.
     */
    public interface AsyncResponse {
        void FinalErrorAltaCli(String cMensaje);
        void FinalCorrectoAltaCli(String cMensaje);
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSAltaCliente");
        esperarXsegundos(1);
        Double newData = new Double(0.0);
        // piNum is always 0, since 0.0 is truncated to an int. It is sent as the document number
        // and as both coordinates below.
        int piNum = newData.intValue();
        request.addProperty("piEmpre", piEmpresa);
        request.addProperty("piDeleg", piDel);
        // piTer goes out twice: here as piTerminal and again as tmpiNWTer.
        request.addProperty("piTerminal", piTer);
        request.addProperty("tmpiNWEje", piEje);
        request.addProperty("tmpcNWSer", pcSerie);
        request.addProperty("tmpiNWCen", piCen);
        request.addProperty("tmpiNWTer", piTer);
        request.addProperty("tmpdNWDoc", piNum);
        request.addProperty("tmpcNWCli", "NUEVO CLIE");
        request.addProperty("tmpiNWDE", 0);
        request.addProperty("tmpcNWNomFis", oCLiNew.getNomFis());
        request.addProperty("tmpcNWNomCom", oCLiNew.getNomCom());
        request.addProperty("tmpcNWTacto", oCLiNew.getPersona());
        request.addProperty("tmpcNWCif", oCLiNew.getCif());
        request.addProperty("tmpcNWSig", oCLiNew.getSigla());
        request.addProperty("tmpcNWNum", oCLiNew.getNumero());
        request.addProperty("tmpcNWDom", oCLiNew.getDomicilio());
        request.addProperty("tmpcNWCodPos", oCLiNew.getCodPos());
        request.addProperty("tmpcNWPob", oCLiNew.getPoblacion());
        request.addProperty("tmpcNWProv", oCLiNew.getProvincia());
        request.addProperty("tmpcNWTlf1", oCLiNew.getTelefono1());
        request.addProperty("tmpcNWMail", oCLiNew.getcEmail());
        request.addProperty("tmpiNWRegFis", oCLiNew.getRegimen());
        request.addProperty("tmpiNWTar", oCLiNew.getTarifa());
        request.addProperty("tmpiNWTipFac", oCLiNew.getTipoFac());
        request.addProperty("tmpiNWEstab", oCLiNew.getEstab());
        request.addProperty("tmpiNWRutRep", oCLiNew.getiRutaRep());
        request.addProperty("tmpiNWRutMov", oCLiNew.getRutaMov());
        request.addProperty("tmpcNWDias", oCLiNew.getcDiasVisita());
        request.addProperty("tmpcNWFreq", oCLiNew.getFrecuencia());
        request.addProperty("tmpdNWLat", piNum);
        request.addProperty("tmpdNWLon", piNum);
        request.addProperty("tmpcNWMAper", oCLiNew.getcHoraMAper());
        request.addProperty("tmpcNWMCier", oCLiNew.getcHoraMCierr());
        request.addProperty("tmpcNWTAper", oCLiNew.getcHoraTAper());
        request.addProperty("tmpcNWTCier", oCLiNew.getcHoraTCierr());
        request.addProperty("tmpcNWMotivo", oCLiNew.getcMotivo());
        request.addProperty("tmpcNWCodBaja", oCLiNew.getcCodBaja());
        request.addProperty("tmpiNWDEBaja", oCLiNew.getiDEBaja());
        request.addProperty("tmpcNWFecAlta", oCLiNew.getcFechaAlta());
        request.addProperty("tmpcNWCheck", oCLiNew.getcCheck());
        request.addProperty("tmpiNWAgente", oCLiNew.getiAgente());
        request.addProperty("tmpiNWForPago", oCLiNew.getForPag());
        request.addProperty("tmpcNWPDC", oCLiNew.getcPDC());
        request.addProperty("tmpcNWPDT", oCLiNew.getcPDT());

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        // bodyIn starts as a non-null placeholder; the call replaces it with the parsed reply
        // body, either a SoapFault or a SoapObject.
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSAltaCliente",envelope);
            // A fault returned as the body, rather than thrown, is also treated as an error, and
            // its faultstring becomes the message.
            if (envelope.bodyIn instanceof SoapFault)
            {
                plErrWS = true;	String faultstring =((SoapFault)envelope.bodyIn).faultstring; pcErrWS = faultstring;
                envelope.setAddAdornments(false);
            }
            else {
                plErrWS = false;
                // A body that is not a SoapObject makes this cast throw, and the generic catch
                // below records it as an error.
                SoapObject result = (SoapObject) envelope.bodyIn;
                // The exact class comparison means a SoapObject subclass is reported as
                // "SoapEnvelope Error".
                if (result.getClass()== SoapObject.class) {
                    // Properties are read by position. If the reply has fewer than four,
                    // getProperty throws and the outcome becomes a connection error. A value of
                    // "0" allows the registration; any other text, such as "1", refuses it.
                    String cPuede = result.getProperty(1).toString().trim();
                    if (cPuede.trim().equals("0"))
                        plPuede = true;
                    else plPuede = false;
                    if(null != result.getProperty(3).toString())
                        pcCodAlta = result.getProperty(3).toString().trim();

                } else {
                    plErrWS = true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) { plErrWS = true;	pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) { plErrWS = true;	pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Runs after both the success and the failure paths, since the try catches every
        // Exception.
        androidHttpTransport.reset();

        // The Integer result is unused; all outcomes travel through fields.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The error path is checked first, and the flag is cleared once read.
        if (plErrWS) { plErrWS = false;
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorAltaCli("ERROR EN LA CONEXION "+ pcErrWS);
                }
            } catch (Exception e) {e.printStackTrace();}
        } else {
            try {
                if (respuestaWS != null)
                {
                    // Even when the transport succeeds, a refusal from the server goes to
                    // FinalErrorAltaCli with a fixed message instead of the code.
                    if (plPuede)
                        respuestaWS.FinalCorrectoAltaCli(pcCodAlta);
                    else
                        respuestaWS.FinalErrorAltaCli("ALTA NO PERMITIDA EN TERAGEST");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Blocks the background thread for the given seconds. On interruption it only restores the
     * interrupt flag, so the request still goes ahead.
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
