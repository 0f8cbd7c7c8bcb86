/*
 * Sends the pWSGrabaEncuestaPep remote procedure with the constructor's values and hands the
 * service's reply text, or an error, to a listener. doInBackground runs on a worker thread, builds
 * the request, makes the call and stores the outcome in plErrWS, pcErrWS and pcRespuesta.
 * onPostExecute reads those fields on the main thread and calls one AsyncResponse method, chosen
 * by plErrWS. respuestaWS must be assigned before the task finishes; if it is null, the result is
 * not delivered.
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

public class WSGrabaEncuestaPep extends AsyncTask<String, Integer, Integer> {
	SoapObject request = null;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;
	boolean plErrWS = false;
	String pcErrWS = "";
	/**
	 * Set only on the success path, so it keeps "" when the call fails.
	 */
	String pcRespuesta = "";
	
	public interface AsyncResponse {
		void FinalCorrectoGrabaEncuestaPep(String pcRespuesta);
		void FinalErrorGrabaEncuestaPep(String pcError);
	}
	public AsyncResponse respuestaWS = null;
	Activity activity;
	String pcShURL;

	// Parametros del procedimiento remoto
	int piEmp;
	int piDel;
	String pcCodigo;
	String pcCanal;
	String pcSegmento;
	String pcCliente;
	int piDE;
	String pcTipo;
	String pcRespuestaEnc;
	
    public String NAMESPACE = null;
    public String SOAP_ACTION = null;

	public WSGrabaEncuestaPep(String pcShURL, Activity activity, int piEmp, int piDel, String pcCodigo, String pcCanal,
			String pcSegmento, String pcCliente, int piDE, String pcTipo, String pcRespuestaEnc) {
		this.pcShURL = pcShURL;
		this.activity = activity;
		this.piEmp = piEmp;
		this.piDel = piDel;
		this.pcCodigo = pcCodigo;
		this.pcCanal = pcCanal;
		this.pcSegmento = pcSegmento;
		this.pcCliente = pcCliente;
		this.piDE = piDE;
		this.pcTipo = pcTipo;
		this.pcRespuestaEnc = pcRespuestaEnc;
        this.NAMESPACE  = MdShared.NAMESPACE;
        this.SOAP_ACTION  = MdShared.SOAP_ACTION;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		request = new SoapObject(MdShared.NAMESPACE, "pWSGrabaEncuestaPep");
		
		
		request.addProperty("piEmp", piEmp);
		request.addProperty("piDel", piDel);
		// piEnlace is fixed at 32 and plEnviado at false; pcRespuestaEnc goes out under the name
		// pcRespu.
		request.addProperty("piEnlace", 32);
		request.addProperty("pcCodigo", pcCodigo);
		request.addProperty("pcCanal", pcCanal);
		request.addProperty("pcSegmento", pcSegmento);
		request.addProperty("pcCliente", pcCliente);
		request.addProperty("piDE", piDE);
		request.addProperty("pcTipo", pcTipo);
		request.addProperty("plEnviado", false);
		request.addProperty("pcRespu", pcRespuestaEnc);
		
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.dotNet = false;
		envelope.bodyIn = true;
		
		envelope.setOutputSoapObject(request);
		
		androidHttpTransport = new HttpTransportSE(pcShURL);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		androidHttpTransport.debug = false;
		
		try {
			// The SOAPAction value is the MdShared prefix with the procedure name appended.
			androidHttpTransport.call(SOAP_ACTION +"pWSGrabaEncuestaPep", envelope);
			if(envelope.bodyIn instanceof SoapFault){
				envelope.setAddAdornments(false);
				plErrWS = true; 
				pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
			}else{
				SoapObject response = (SoapObject)envelope.bodyIn;
		        if(response.getClass() == SoapObject.class){
					// The reply is read by position, index 1, the second child, not by name; if
					// reading it throws, the exception is caught below and reported through the
					// error callback.
					pcRespuesta = response.getProperty(1).toString().trim();
		        }else{
		        	plErrWS = true; 
		            pcErrWS = "SoapEnvelope Error";
				}
			}
		} catch (SoapFault e) {
			plErrWS = true; 
			pcErrWS = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			plErrWS = true; 
			pcErrWS = e.getMessage();
			e.printStackTrace();
		}
		// This call sits outside the try, so it runs after both success and failure.
		androidHttpTransport.reset();
		return null;
	}

	@Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // On failure the callback gets "ERROR EN LA CONEXION " followed by pcErrWS.
        if (plErrWS==true){
			plErrWS = false;
		    try {
				if (respuestaWS != null) 
				{ respuestaWS.FinalErrorGrabaEncuestaPep("ERROR EN LA CONEXION " + pcErrWS); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
		    try {
				if (respuestaWS != null) 
				{ respuestaWS.FinalCorrectoGrabaEncuestaPep(pcRespuesta); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Blocks the calling thread for segundos seconds; an interruption ends the wait early and sets
	 * the thread's interrupt flag again so later code can still see it.
	 */
	private void esperarXsegundos(int segundos) {
		try {
			Thread.sleep(segundos * 1000);
		} 
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

}
