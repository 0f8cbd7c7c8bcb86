package welrozo.uti;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

/**
 * Dialog that fetches stock figures for oArticulo from the SOAP service in the background and
 * fills the read-only boxes. It also acts as submit listener for the DialogoTRZ, DialogoTexto,
 * DialogoEAN and DialogoPrevi dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
		DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,
		DialogoPrevi.onSubmitListener { 

	Button btAceptar;

	EditText etExDis,etPedRec,etPedSer,etExFut,etPedRes;
	TextView tvPedRes;
	
	public Articulo oArticulo; 
	
	private Dialog DialogExistWS=null;

    public String pcShURL;
	public int piShEjercicio; 
	public String pcShEmpresa;
	
	private boolean plErrWS; 
	private String pcErrWS;
	
	private String pcFechaServir,pcFechaRecibir;
	

	/**
	 * Set when the service answered with a SoapFault body; it then keeps a following exception
	 * from raising the error notice.
	 */
	public boolean plTiempo=false;  
	 
	//---------WEBSERVICE------------------------------------
	private String  pcExi="", pcExiUnd, pcEXiD, 
			pcExiDUnd, pcExiF, pcExiFUnd,
			pcEPDC, pcUnEPDC,pcEPDV, pcUnEPDV,
			pcTrasCan,pcTrasUnd,pcEDep,
			pcExiRes,pcExiResUnd;

	/**
	 * Both background tasks reassign these three fields on every run.
	 */
	SoapObject request=null;
	SoapSerializationEnvelope envelope=null;
	HttpTransportSE androidHttpTransport=null;

	private LinearLayout lyPulsa;
	
//-----------------------------------------------
	private class AsyncExisFuturo extends AsyncTask<String, Integer,Integer> {

		@Override
		protected void onPreExecute() { 
		    
		}
		
		/**
		 * Builds and sends the stock query for oArticulo. Results go into the pc* fields; the
		 * return value is always null.
		 */
		@Override
		protected Integer doInBackground(String... cTexto) {  
		        
			//--Declarar SoapObject para indicar la llamada al servicio y pasar los parametros  
			request = new SoapObject(MdShared.NAMESPACE, "pleeexiwebserviceplus");
			
			// Pause before the request is built; AsyncExisFuturo3 passes 2 instead of 1.
			esperarXsegundos(1);
			
	
		    //--Usuario-----------------------
		    request.addProperty("lcUsuario", "ADM");
		    //--Empresa-----------------------
		    request.addProperty("liEmpre", pcShEmpresa);
		    //--Delegacion--------------------	    
		    request.addProperty("liDele",0);
		    //--Delegacion Articulo-----------
		    request.addProperty("liDeleArt",0);
		    //--Ejercicio---------------------
		    request.addProperty("liEjer", piShEjercicio);
		    //--Articulo----------------------
		    request.addProperty("lcArticulo", oArticulo.getCodigo());
		   	   
		    //--Preselección------------------
		    request.addProperty("liPre", oArticulo.getPrese());
		   	//--de almacen--------------------
		    request.addProperty("liDeAlma",1);
		    //--hasta almacen-----------------
		    request.addProperty("liHaAlma",1);
		    //--Acción -----------------------
		    request.addProperty("lcAccion","A");
		    //--Fecha recibir-----------------
		    request.addProperty("lfFeaRecibir", pcFechaRecibir);
		    //--Fecha servir-------------------
		    request.addProperty("lfFeaServir",pcFechaServir);

			
		    // SoapSerializationEnvelope permite construir el SOAP con los parametros
		    // que se hallan configurado	 
		    envelope = new SoapSerializationEnvelope(
		    				SoapEnvelope.VER11);
		    // With dotNet false, ksoap2 writes the parameters without .NET-style namespace
		    // qualification.
		    envelope.dotNet = false;		        
		    // Placeholder only; call() replaces bodyIn with the parsed response or a SoapFault.
		    envelope.bodyIn = true;
		        
		    // Asignar al sobre la visión de conjunto de la llamada a realizar
		    envelope.setOutputSoapObject(request);
		  
		    // La clase HttpTransportSE representa el enlace entre el móvil
		    // y el WebService. El atributo contiene la dirección del 'servicio
		    // padre del servicio que quieres invocar.
		    androidHttpTransport = new HttpTransportSE(pcShURL);
		    // Prefix sent ahead of the envelope, declaring UTF-8.
		    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		    
		    androidHttpTransport.debug = false;
		    
		    try{
		        // Como envelope.bodyOut, ahora tenemos la llamada
		    	// insertada. Pasando la acción SOAP y el SoapEnvelope
		        androidHttpTransport.call(MdShared.SOAP_ACTION+
		        "pleeexiwebserviceplus",envelope);
		       	 
		        // A fault returned in the body, rather than thrown, fills every field with the
		        // marker text so the boxes show it instead of figures. It sets plTiempo but not
		        // plErrWS, so no error notice follows.
		        if (envelope.bodyIn instanceof SoapFault){		     		 
		        	String str = ((SoapFault) envelope.bodyIn).faultstring;		
		     	   envelope.setAddAdornments(false);
		     	   	
		        	pcExi= "!!ERR CONNECT!!";
		        	pcExiUnd= "!!ERR CONNECT!!";
		        	pcEXiD= "!!ERR CONNECT!!";
		        	pcExiDUnd= "!!ERR CONNECT!!";
		        	pcExiF= "!!ERR CONNECT!!";
		        	pcExiFUnd= "!!ERR CONNECT!!";
		        	pcEPDC= "!!ERR CONNECT!!";
		        	pcUnEPDC= "!!ERR CONNECT!!";
		        	pcEPDV= "!!ERR CONNECT!!";
		        	pcUnEPDV= "!!ERR CONNECT!!";
		        	pcTrasCan= "!!ERR CONNECT!!";
		        	pcTrasUnd= "!!ERR CONNECT!!";
		        	pcEDep= "!!ERR CONNECT!!";
		        	pcExiRes= "!!ERR CONNECT!!";
		        	pcExiResUnd= "!!ERR CONNECT!!";
		        	plTiempo=true;
		        } else {
				        // La respuesta es un SoapObject, por lo cual
				        // realizamos un cast directo del bodyIn del
				        // SoapEnvelope. Bastará con recuperar
				        // el elemento devuelto por el WebService que estamos
				        // llamando.
		        	
		        	SoapObject result = (SoapObject) envelope.bodyIn;
		        	// Exact class match, so a subclass of SoapObject takes the error branch.
		        	if (result.getClass() == SoapObject.class){
		        		
		        		//Existencia
		        		pcExi= result.getProperty(1).toString().trim();
		        		pcExiUnd=result.getProperty(2).toString().trim();
		        		//Existencia disponible  
		        		pcEXiD= result.getProperty(3).toString().trim();
		        		pcExiDUnd=result.getProperty(4).toString().trim();
		        		//Existencia + Pedido compra
		        		pcExiF= result.getProperty(5).toString().trim();
		        		pcExiFUnd=result.getProperty(6).toString().trim();
		        		
		        		// Pedido compra 
		        		pcEPDC= result.getProperty(7).toString().trim();
		        		pcUnEPDC=result.getProperty(8).toString().trim();
		        		
		        		// Pedido venta
		        		pcEPDV= result.getProperty(9).toString().trim();
		        		pcUnEPDV=result.getProperty(10).toString().trim();
		        		
		        		//Traspaso Cantidad
		        		pcTrasCan= result.getProperty(11).toString().trim();
		        		//Traspaso Unidades
		        		pcTrasUnd=result.getProperty(12).toString().trim();
		        		
		        		pcEDep= result.getProperty(13).toString().trim();
		        		
		        		
		        		pcExiRes= result.getProperty(14).toString().trim();
		        		pcExiResUnd=result.getProperty(15).toString().trim();
		        		
		        		
		        	}		        	
		        	else{
		        		plErrWS=true;
		        		pcErrWS="SoapEnvelope Error";		        	
		        	}
		        }
		    }catch (SoapFault e){
		    	plErrWS=true;
		    	pcErrWS=e.getMessage().toString();
		        e.printStackTrace();
		    }catch (Exception e){
		    	// After a fault body (plTiempo true), a later exception only records its message
		    	// and raises no error notice. plTiempo is never reset here, so this holds for
		    	// every later run too.
		    	if (!plTiempo)
		    		plErrWS=true;
		    	pcErrWS=e.getMessage().toString();
		    	e.printStackTrace();
		    }
		    // Limpia la conexión
		    androidHttpTransport.reset();

		    // Nothing reads the return value; onPostExecute works from the fields.
		    return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Actualizamos el progreso con el valor recibido
			values[0].intValue();
			super.onProgressUpdate(values);
		}
	 
		@Override
		protected void onPostExecute(Integer bytes) {
			

			// Re-enables lyPulsa once the call has finished, whether it succeeded or failed.
			lyPulsa.setEnabled(true);
			
			// Only four of the values are shown; the unit fields are fetched but not displayed.
			etExDis.setText(pcEXiD);
			etPedRec.setText(pcEPDC);
			etPedSer.setText(pcEPDV);
			etExFut.setText(pcExiF);
			
			// The reserved quantity is hidden only for the zero texts "0", "0,00" and "0,000",
			// which use a decimal comma. Any other spelling of zero, such as "0,0", is shown.
			if (pcExiRes.trim().equals("0") || pcExiRes.trim().equals("0,00") ||
					pcExiRes.trim().equals("0,000")){
				etPedRes.setVisibility(View.GONE);
				tvPedRes.setVisibility(View.GONE);
			} else {
				etPedRes.setText(pcExiRes);
			}
			
			btAceptar.setText("Aceptar");
			
			// Clears the results once they are shown, so the next run starts from empty text
			// rather than the previous values.
			pcExi= "";
	    	pcExiUnd= "";
	    	pcEXiD= "";
	    	pcExiDUnd= "";
	    	pcExiF= "";
	    	pcExiFUnd= "";
	    	pcEPDC= "";
	    	pcUnEPDC= "";
	    	pcEPDV= "";
	    	pcUnEPDV= "";
	    	pcTrasCan= "";
	    	pcTrasUnd= "";
	    	pcEDep= "";
	    	
	    	pcExiRes= "";
        	pcExiResUnd= "";
			
			// Closes DialogExistWS, lowers the flag so the next run starts clean, shows the
			// message and then restores focus.
			if (plErrWS){
				DialogExistWS.dismiss();
				plErrWS=false;
				Aviso("(Error Web-Service)" +pcErrWS);
				PonerFoco();
			}
		}
	 
	}
	
//----------------------------------------------------------------	
	private class AsyncExisFuturo3 extends AsyncTask<String, Integer,Void> {

		@Override
		protected void onPreExecute() { 
		    
		}
		
		/**
		 * Same request as AsyncExisFuturo, with a longer pause before sending.
		 */
		@Override
		protected Void doInBackground(String... params) {
			//--Declarar SoapObject para indicar la llamada al servicio y pasar los parametros  
			request = new SoapObject(MdShared.NAMESPACE, "pleeexiwebserviceplus");
			
			esperarXsegundos(2);
	
		    //--Usuario-----------------------
		    request.addProperty("lcUsuario", "ADM");
		    //--Empresa-----------------------
		    request.addProperty("liEmpre", pcShEmpresa);
		    //--Delegacion--------------------	    
		    request.addProperty("liDele",0);
		    //--Delegacion Articulo-----------
		    request.addProperty("liDeleArt",0);
		    //--Ejercicio---------------------
		    request.addProperty("liEjer", piShEjercicio);
		    //--Articulo----------------------
		    request.addProperty("lcArticulo", oArticulo.getCodigo());
		   	   
		    //--Preselección------------------
		    request.addProperty("liPre", oArticulo.getPrese());
		   	//--de almacen--------------------
		    request.addProperty("liDeAlma",1);
		    //--hasta almacen-----------------
		    request.addProperty("liHaAlma",1);
		    //--Acción -----------------------
		    request.addProperty("lcAccion","A");
		    //--Fecha recibir-----------------
		    request.addProperty("lfFeaRecibir", pcFechaRecibir);
		    //--Fecha servir-------------------
		    request.addProperty("lfFeaServir",pcFechaServir);

			
		    // SoapSerializationEnvelope permite construir el SOAP con los parametros
		    // que se hallan configurado	 
		    envelope = new SoapSerializationEnvelope(
		    				SoapEnvelope.VER11);
		    envelope.dotNet = false;		        
		    envelope.bodyIn = true;
		        
		    // Asignar al sobre la visión de conjunto de la llamada a realizar
		    envelope.setOutputSoapObject(request);
		  
		    // La clase HttpTransportSE representa el enlace entre el móvil
		    // y el WebService. El atributo contiene la dirección del 'servicio
		    // padre del servicio que quieres invocar.
		    androidHttpTransport = new HttpTransportSE(pcShURL);
		    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		    
		    androidHttpTransport.debug = false;
		    
		    try{
		        // Como envelope.bodyOut, ahora tenemos la llamada
		    	// insertada. Pasando la acción SOAP y el SoapEnvelope
		        androidHttpTransport.call(MdShared.SOAP_ACTION+
		        "pleeexiwebserviceplus",envelope);
		       	 
		        if (envelope.bodyIn instanceof SoapFault){		     		 
		        	String str = ((SoapFault) envelope.bodyIn).faultstring;		
		     	   envelope.setAddAdornments(false);
		     	   	
		        	pcExi= "!!ERR CONNECT!!";
		        	pcExiUnd= "!!ERR CONNECT!!";
		        	pcEXiD= "!!ERR CONNECT!!";
		        	pcExiDUnd= "!!ERR CONNECT!!";
		        	pcExiF= "!!ERR CONNECT!!";
		        	pcExiFUnd= "!!ERR CONNECT!!";
		        	pcEPDC= "!!ERR CONNECT!!";
		        	pcUnEPDC= "!!ERR CONNECT!!";
		        	pcEPDV= "!!ERR CONNECT!!";
		        	pcUnEPDV= "!!ERR CONNECT!!";
		        	pcTrasCan= "!!ERR CONNECT!!";
		        	pcTrasUnd= "!!ERR CONNECT!!";
		        	pcEDep= "!!ERR CONNECT!!";
		        	pcExiRes= "!!ERR CONNECT!!";
		        	pcExiResUnd= "!!ERR CONNECT!!";
		        	plTiempo=true;
		        } else {
				        // La respuesta es un SoapObject, por lo cual
				        // realizamos un cast directo del bodyIn del
				        // SoapEnvelope. Bastará con recuperar
				        // el elemento devuelto por el WebService que estamos
				        // llamando.
		        	
		        	SoapObject result = (SoapObject) envelope.bodyIn;
		        	if (result.getClass() == SoapObject.class){
		        		
		        		//Existencia
		        		pcExi= result.getProperty(1).toString().trim();
		        		pcExiUnd=result.getProperty(2).toString().trim();
		        		//Existencia disponible  
		        		pcEXiD= result.getProperty(3).toString().trim();
		        		pcExiDUnd=result.getProperty(4).toString().trim();
		        		//Existencia + Pedido compra
		        		pcExiF= result.getProperty(5).toString().trim();
		        		pcExiFUnd=result.getProperty(6).toString().trim();
		        		
		        		// Pedido compra 
		        		pcEPDC= result.getProperty(7).toString().trim();
		        		pcUnEPDC=result.getProperty(8).toString().trim();
		        		
		        		// Pedido venta
		        		pcEPDV= result.getProperty(9).toString().trim();
		        		pcUnEPDV=result.getProperty(10).toString().trim();
		        		
		        		//Traspaso Cantidad
		        		pcTrasCan= result.getProperty(11).toString().trim();
		        		//Traspaso Unidades
		        		pcTrasUnd=result.getProperty(12).toString().trim();
		        		
		        		pcEDep= result.getProperty(13).toString().trim();
		        		
		        		
		        		pcExiRes= result.getProperty(14).toString().trim();
		        		pcExiResUnd=result.getProperty(15).toString().trim();
		        		
		        		
		        	}		        	
		        	else{
		        		plErrWS=true;
		        		pcErrWS="SoapEnvelope Error";		        	
		        	}
		        }
		    }catch (SoapFault e){
		    	plErrWS=true;
		    	pcErrWS=e.getMessage().toString();
		        e.printStackTrace();
		    }catch (Exception e){
		    	if (!plTiempo)
		    		plErrWS=true;
		    	pcErrWS=e.getMessage().toString();
		    	e.printStackTrace();
		    }
		    // Limpia la conexión
		    androidHttpTransport.reset();

		    return null;
		}
	 
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	 
		@Override
		protected void onPostExecute(Void result) { 

			lyPulsa.setEnabled(true);
			
			etExDis.setText(pcEXiD);
			etPedRec.setText(pcEPDC);
			etPedSer.setText(pcEPDV);
			etExFut.setText(pcExiF);
			
		    // Unlike AsyncExisFuturo, this always writes the reserved quantity, even when it is
		    // zero. It changes no visibility and leaves the button text as it is.
		    etPedRes.setText(pcExiRes);
			
			
	    	pcExi= "";
	    	pcExiUnd= "";
	    	pcEXiD= "";
	    	pcExiDUnd= "";
	    	pcExiF= "";
	    	pcExiFUnd= "";
	    	pcEPDC= "";
	    	pcUnEPDC= "";
	    	pcEPDV= "";
	    	pcUnEPDV= "";
	    	pcTrasCan= "";
	    	pcTrasUnd= "";
	    	pcEDep= "";
	    	
	        pcExiRes= "";
        	pcExiResUnd= "";
			
			if (plErrWS){
				DialogExistWS.dismiss();
				plErrWS=false;
				Aviso("(Error Web-Service)" +pcErrWS);
				PonerFoco();
			}
		}
	 
	}
	
	
	
	/**
	 * Callback for the host: pcNumero and oPedidosLin carry the order line, plExterno and plBan
	 * are flags passed through unchanged.
	 */
	public interface onSubmitListener {
		void setOnSubmitListener(String pcNumero,PedidosLin oPedidosLin,
				boolean plExterno, boolean plBan);
	}
}
