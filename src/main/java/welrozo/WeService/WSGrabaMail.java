/*
 * Sends the pWSGrabaMail remote procedure with the constructor's values and passes the reply text,
 * or an error message, to a listener. doInBackground builds the request and performs the call on a
 * worker thread, storing the result in pcRespuesta or setting plErrWS and pcErrWS. onPostExecute
 * runs afterwards on the main thread and picks FinalCorrectoGrabaMail or FinalErrorGrabaMail from
 * the flag. respuestaWS has to be assigned before completion for either callback to fire.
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

public class WSGrabaMail extends AsyncTask<String, Integer, Integer> {
	SoapObject request = null;
	SoapSerializationEnvelope envelope = null; 
	HttpTransportSE androidHttpTransport = null;
	boolean plErrWS = false;
	String pcErrWS = "";
	/**
	 * Starts as null and is assigned only on success, so the success callback receives a trimmed,
	 * non-null string.
	 */
	String pcRespuesta;
	
	public interface AsyncResponse {
		void FinalCorrectoGrabaMail(String pcRespuesta);
		void FinalErrorGrabaMail(String pcError);
	}
	public AsyncResponse respuestaWS = null;
	Activity activity;
	String pcShURL;

	// Parametros del procedimiento remoto
	int piEmp;
	int piDel;
	String pcCli;
	int piDE;
	String pcAltaEmail;
	
    public String NAMESPACE = null;
    public String SOAP_ACTION = null;

	public WSGrabaMail(String pcShURL, Activity activity, int piEmp, int piDel, String pcCli, int piDE,
			String pcAltaEmail) {
		this.pcShURL = pcShURL;
		this.activity = activity;
		this.piEmp = piEmp;
		this.piDel = piDel;
		this.pcCli = pcCli;
		this.piDE = piDE;
		this.pcAltaEmail = pcAltaEmail;
        this.NAMESPACE  = MdShared.NAMESPACE;
        this.SOAP_ACTION  = MdShared.SOAP_ACTION;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		request = new SoapObject(MdShared.NAMESPACE, "pWSGrabaMail");
		
		request.addProperty("piEmp", piEmp);
		request.addProperty("piDel", piDel);
		request.addProperty("pcCli", pcCli);
		request.addProperty("piDE", piDE);
		request.addProperty("pcAltaEmail", pcAltaEmail);
		
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.dotNet = false;
		envelope.bodyIn = true;
		envelope.setOutputSoapObject(request);
		
		androidHttpTransport = new HttpTransportSE(pcShURL);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		androidHttpTransport.debug = false;
		
		try {
			androidHttpTransport.call(SOAP_ACTION +"pWSGrabaMail", envelope);
			if(envelope.bodyIn instanceof SoapFault){
				// The fault text is read before setAddAdornments changes the envelope.
				String str=((SoapFault) envelope.bodyIn).faultstring;
				envelope.setAddAdornments(false);
				plErrWS = true; 
				pcErrWS = str;
			}else{
				SoapObject response = (SoapObject)envelope.bodyIn;
		        if(response.getClass() == SoapObject.class){
					// The second child of the reply, taken by position; a failure to read it falls
					// into the catch blocks below.
					pcRespuesta = response.getProperty(1).toString().trim();
		        }else{
		        	plErrWS = true; 
		            pcErrWS = "SoapEnvelope Error";
				}
			}
		} catch (SoapFault e) {
			plErrWS = true; 
			// String.valueOf turns a null message into "null", so pcErrWS does not become null.
			pcErrWS = String.valueOf(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			plErrWS = true; 
			pcErrWS = String.valueOf(e.getMessage());
			e.printStackTrace();
		}
		// Runs after both the normal path and either catch block.
		androidHttpTransport.reset();
		return null;
	}

	@Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (plErrWS==true){
			plErrWS = false;
		    try {
				// Listener exceptions are caught and printed so they do not escape onPostExecute.
				if (respuestaWS != null) 
				{ respuestaWS.FinalErrorGrabaMail("ERROR EN LA CONEXION " + pcErrWS); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
		    try {
				if (respuestaWS != null) 
				{ respuestaWS.FinalCorrectoGrabaMail(pcRespuesta); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * segundos is converted to milliseconds for Thread.sleep; if interrupted, the wait stops and
	 * the interrupt flag is restored.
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
