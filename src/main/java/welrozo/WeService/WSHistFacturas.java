/*
 * Calls the remote procedure pWSHistFacturas with the constructor's values and delivers the
 * returned tmpFac SoapObject, or null, to a listener. doInBackground pauses one second on the
 * worker thread, builds and sends the request, and stores the result and an error flag in fields.
 * onPostExecute reads them on the main thread and chooses FinalCorrectoFacturas or
 * FinalErrorFacturas. The listener in respuestaWS must be assigned before completion.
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
import welrozo.beans.PedidosCab;

public class WSHistFacturas extends AsyncTask<String, Integer, Integer> {
	PedidosCab oPedSel;
	SoapObject request = null;
	/**
	 * Null when the reply's tmpFac text is empty, otherwise the SoapObject taken from the reply.
	 */
	SoapObject tmpFac;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;
	boolean plErrWS = false;
	String pcErrWS = "";
	
	public interface AsyncResponse {
		void FinalCorrectoFacturas(SoapObject tmpYEP);
		void FinalErrorFacturas(String pcError);
	}
	public AsyncResponse respuestaWS = null;
	Activity activity;
	String pcShURL;

	// Parametros del procedimiento remoto
	int piEmpresa;
	int piDel;
	int piDE;
	String pcCli;
	String pcDeFea;
	String pcHaFea;
	

	public WSHistFacturas(String pcShURL, Activity activity, int piEmpresa, int piDel, int piDE, String pcCli,
			String pcDeFea, String pcHaFea) {
		this.pcShURL = pcShURL;
		this.activity = activity;
		this.piEmpresa = piEmpresa;
		this.piDel = piDel;
		this.piDE =piDE ;
		this.pcCli =pcCli ;
		this.pcDeFea = pcDeFea;
		this.pcHaFea = pcHaFea;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		request = new SoapObject(MdShared.NAMESPACE, "pWSHistFacturas");
		
		// Delays every call by one second on the worker thread before the request is assembled.
		esperarXsegundos(1);
		
		request.addProperty("piEmp", piEmpresa);
		request.addProperty("piDel", piDel);
		request.addProperty("pcCli", pcCli);
		request.addProperty("piDE", piDE);
		request.addProperty("pcDeFea", pcDeFea);
		request.addProperty("pcHaFea", pcHaFea);
		
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		envelope.dotNet = false;
		envelope.bodyIn = true;
		
		envelope.setOutputSoapObject(request);
		
		androidHttpTransport = new HttpTransportSE(pcShURL);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		androidHttpTransport.debug = false;
		
		try {
			// The namespace and action prefix come straight from MdShared at call time.
			androidHttpTransport.call(MdShared.SOAP_ACTION +"pWSHistFacturas", envelope);
			if(envelope.bodyIn instanceof SoapFault){
				plErrWS = true;
				String str=((SoapFault) envelope.bodyIn).faultstring;
				envelope.setAddAdornments(false);
			}else{
				SoapObject response = (SoapObject)envelope.bodyIn;
		        if(response.getClass() == SoapObject.class){
		        	plErrWS = false; 
					tmpFac = null;
					// Example: tmpFac text "  " trims to "" and leaves the field null; a non-empty
					// value is cast to SoapObject, and a failed cast is caught below and turned
					// into the error callback.
					if (!response.getProperty("tmpFac").toString().trim().equals("")) {
						tmpFac = (SoapObject) response.getProperty("tmpFac");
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
		// Runs after the normal path and after either catch block.
		androidHttpTransport.reset();
		return null;
	}

	@Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (plErrWS==false){
		    try {
				if (respuestaWS != null) { respuestaWS.FinalCorrectoFacturas(tmpFac); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
		    try {
				// The error callback gets a fixed message; the stored pcErrWS text is not
				// included.
				if (respuestaWS != null) 
				{ respuestaWS.FinalErrorFacturas("Error de conexion"); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Blocks for segundos seconds; if interrupted, it returns early and restores the thread's
	 * interrupt flag.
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
