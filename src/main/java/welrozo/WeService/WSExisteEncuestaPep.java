/*
 * Calls the remote procedure pWSExisteEncuestaPep with the constructor's values and turns its text
 * reply into a boolean for a listener. The constructor stores the parameters and copies the
 * namespace and action prefix from MdShared. doInBackground builds and sends the request on a
 * worker thread and leaves either the trimmed pcRespuesta text or an error message in fields.
 * onPostExecute then reads those fields on the main thread and calls one of the two AsyncResponse
 * methods. respuestaWS must be set before the task finishes, or the outcome is dropped.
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

public class WSExisteEncuestaPep extends AsyncTask<String, Integer, Integer> {
	SoapObject request = null;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;
	/**
	 * The error flag and message are the only channel from doInBackground to onPostExecute besides
	 * pcRespuesta, since doInBackground returns null.
	 */
	boolean plErrWS = false;
	String pcErrWS = "";
	String pcRespuesta = "";
	
	public interface AsyncResponse {
		void FinalCorrectoExisteEncuestaPep(boolean lExiste);
		void FinalErrorExisteEncuestaPep(String pcError);
	}
	public AsyncResponse respuestaWS = null;
	Activity activity;
	String pcShURL;

	// Parametros del procedimiento remoto
	int piEmp;
	int piDel;
	String pcCanal;
	String pcSegmento;
	String pcCliente;
	int piDE;
	
    public String NAMESPACE = null;
    public String SOAP_ACTION = null;

	public WSExisteEncuestaPep(String pcShURL, Activity activity, int piEmp, int piDel, String pcCanal, String pcSegmento,
			String pcCliente, int piDE) {
		this.pcShURL = pcShURL;
		this.activity = activity;
		this.piEmp = piEmp;
		this.piDel = piDel;
		this.pcCanal = pcCanal;
		this.pcSegmento = pcSegmento;
		this.pcCliente = pcCliente;
		this.piDE = piDE;
        this.NAMESPACE  = MdShared.NAMESPACE;
        this.SOAP_ACTION  = MdShared.SOAP_ACTION;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		request = new SoapObject(MdShared.NAMESPACE, "pWSExisteEncuestaPep");
		
		
		
		request.addProperty("piEmp", piEmp);
		request.addProperty("piDel", piDel);
		// piEnlace is sent as 32 and pcCodigo as an empty string, whatever the constructor
		// received.
		request.addProperty("piEnlace", 32);
		request.addProperty("pcCodigo", "");
		request.addProperty("pcCanal", pcCanal);
		request.addProperty("pcSegmento", pcSegmento);
		request.addProperty("pcCliente", pcCliente);
		request.addProperty("piDE", piDE);
	
		
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		envelope.dotNet = false;
		envelope.bodyIn = true;
		
		envelope.setOutputSoapObject(request);
		
		androidHttpTransport = new HttpTransportSE(pcShURL);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		androidHttpTransport.debug = false;
		
		try {
			androidHttpTransport.call(SOAP_ACTION +"pWSExisteEncuestaPep", envelope);
			// A fault can arrive as bodyIn as well as a thrown SoapFault, so both paths set the
			// same error state.
			if(envelope.bodyIn instanceof SoapFault){
				envelope.setAddAdornments(false);
				plErrWS = true; 
				pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
			}else{
				SoapObject response = (SoapObject)envelope.bodyIn;
		        // This is an exact class check, so a SoapObject subclass is reported as an
		        // envelope error.
		        if(response.getClass() == SoapObject.class){
					Object oProp = response.getProperty("pcRespuesta");
					// A missing property becomes an empty string, which onPostExecute reads as
					// false.
					pcRespuesta = (oProp!=null) ? oProp.toString().trim() : "";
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
		androidHttpTransport.reset();
		return null;
	}

	@Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (plErrWS==true){
			plErrWS = false;
		    try {
				if (respuestaWS != null) 
				{ respuestaWS.FinalErrorExisteEncuestaPep("ERROR EN LA CONEXION " + pcErrWS); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
		    try {
				if (respuestaWS != null) 
				{ boolean lExiste = ("EXISTE".equals(pcRespuesta.trim()));
					respuestaWS.FinalCorrectoExisteEncuestaPep(lExiste); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

}
