/*
 * Calls the remote procedure pWSHistConsumos with the constructor's values and passes the returned
 * tmpEstCli SoapObject, or null, to a listener. doInBackground waits one second and then builds
 * and sends the request on the worker thread. It records the result and an error flag in fields.
 * onPostExecute, on the main thread, calls FinalCorrectoConsumos or FinalErrorConsumos according
 * to that flag. respuestaWS must be set before the task finishes.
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

public class WSHistConsumos extends AsyncTask<String, Integer, Integer> {
	PedidosCab oPedSel;
	SoapObject request = null;
	/**
	 * Result handed to the success callback; null when the service returned empty text for it.
	 */
	SoapObject tmpEstCli;
	SoapSerializationEnvelope envelope = null;
	HttpTransportSE androidHttpTransport = null;
	boolean plErrWS = false;
	String pcErrWS = "";
	
	public interface AsyncResponse {
		void FinalCorrectoConsumos(SoapObject tmpYEP);
		void FinalErrorConsumos(String pcError);
	}
	public AsyncResponse respuestaWS = null;
	Activity activity;
	String pcShURL;

	// Parametros del procedimiento remoto
	int piEmpresa;
	int piDel;
	int piEje;
	int piDE;
	String pcCli;
	String pcDeFea;
	String pcHaFea;
	

	public WSHistConsumos(String pcShURL, Activity activity, int piEmpresa, int piDel, 
			int piEje , int piDE , String pcCli , String pcDeFea , String pcHaFea) {
		this.pcShURL = pcShURL;
		this.activity = activity;
		this.piEmpresa = piEmpresa;
		this.piDel = piDel;
		this.piEje = piEje;
		this.piDE =piDE ;
		this.pcCli =pcCli ;
		this.pcDeFea = pcDeFea;
		this.pcHaFea = pcHaFea;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		request = new SoapObject(MdShared.NAMESPACE, "pWSHistConsumos");
		
		// The pause runs on the worker thread before the request is built, so every call takes at
		// least one second.
		esperarXsegundos(1);
		
		request.addProperty("piEmp", piEmpresa);
		request.addProperty("piDel", piDel);
		request.addProperty("piEje", piEje);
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
			// The namespace and action prefix are read from MdShared at call time, since this
			// class keeps no copies in fields.
			androidHttpTransport.call(MdShared.SOAP_ACTION +"pWSHistConsumos", envelope);
			if(envelope.bodyIn instanceof SoapFault){
				plErrWS = true;
				String str=((SoapFault) envelope.bodyIn).faultstring;
				envelope.setAddAdornments(false);
			}else{
				SoapObject response = (SoapObject)envelope.bodyIn;
		        if(response.getClass() == SoapObject.class){
		        	plErrWS = false; 
					tmpEstCli = null;
					// Empty or whitespace-only tmpEstCli text leaves the field null. Any other
					// value is cast to SoapObject, and a value of another type throws and is
					// caught below as an error, overriding the false set above.
					if (!response.getProperty("tmpEstCli").toString().trim().equals("")) {
						tmpEstCli = (SoapObject) response.getProperty("tmpEstCli");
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
		
		// Runs whether or not the call failed.
		androidHttpTransport.reset();
		return null;
	}

	@Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (plErrWS==false){
		    try {
				if (respuestaWS != null) { 
					
					respuestaWS.FinalCorrectoConsumos(tmpEstCli); 
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
		    try {
				if (respuestaWS != null) 
				{ respuestaWS.FinalErrorConsumos("Error de conexion"); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Converts segundos to milliseconds for Thread.sleep; an interruption ends the wait and
	 * re-sets the interrupt flag.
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
