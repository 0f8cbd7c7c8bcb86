package welrozo.uti;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import welrozo.app.R;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;
import welrozo.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment implements  DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,DialogoPrevi.onSubmitListener {

	public String pcExclusivo,pcLoteAnt,pcDocDoc,pcShLicencia;
	public General oGeneral;
	public Articulo oArticulo;

	private String pcYaCan,pcYaUnd,pcYaPre;

	private int piResultado;
	public SQLiteDatabase db;
	public GestorTmpONE gestorONE;

	public boolean plValidadoBoton,plDtoMercancia =false;
	private boolean plModPre,plPeso,plEntryCan,plYaLEAVEUnd;
	public int piDeciCan;
	private Dialog customDialog = null;
	private float pdUndTot;
	private String pcTarSegunCaja="0";


	public interface onSubmitListener{
		void setOnSubmitListener(String parcial, PedidosLin oPed, boolean lHayPRECIOS, boolean lIngredientes);
	}

	/**
	 * plModPre ends true only when the price text differs from pcYaPre.
	 */
	private void PulsaENTERPre(){
		plModPre=true;
		if (etPrec.getText().toString().equals(pcYaPre)){
			plModPre=false;
		}
		TestPrecio();	
	}

	/**
	 * For weight articles outside orders each ENTER adds the typed weight to the running total and
	 * clears the entry field. In orders the typed weight replaces the total instead.
	 */
	private void PulsaENTERCan(){
		//  Pulsa intro en CANTIDAD
		float dCanTot=0,dCan=0;
		try{

			if (plPeso==true){
				//  Y si es peso = puede meter varias veces con el intro la cantidad y la sumará al total
				if(!pcDocDoc.trim().equals("Pedido")){
					if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)){
						dCanTot=StringTofloat(etCanTot.getText().toString().trim());
					}
					if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)){
						dCan=StringTofloat(etCan.getText().toString().trim());					
					}
					dCanTot=dCanTot+dCan;
					etCanTot.setText(fFormataVer(dCanTot, piDeciCan).trim());
					etCan.setText(fFormataVer(0, piDeciCan));
					fxTar(true);
					plEntryCan=true; // Controla que se acaba de meter cantidad
					fxCan(false);
					// A zero entry leaves plEntryCan false, so no amount counts as just entered.
					if (dCan==0){
						plEntryCan=false; // Controla que se acaba de meter cantidad = no calcula el import ahora
					}else{
						// Focus is moved to price and back so it ends on the quantity field.
						etPrec.requestFocus();
						etCan.requestFocus();
					}
				}else{
					//  En los pedidos es sobreescribible y no va sumando para calcular los KILOS finales
					if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)){
						dCan=StringTofloat(etCan.getText().toString().trim());	
						pcYaCan=etCan.getText().toString();
					}
					// dCanTot is still 0 here, so the total becomes exactly the typed quantity.
					dCanTot=dCanTot+dCan;
					etCanTot.setText(fFormataVer(dCanTot, piDeciCan).trim());

					// Only these licences clear the entry field after an order entry.
					if (pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA")){
						etCan.setText(fFormataVer(0, piDeciCan));
					}
					
					fxTar(true);
				}
			}
			fxImpLin();
			
		}catch (Exception e) {
			Toast.makeText(getActivity(), "PulsaENTERCan() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void PulsaENTERUnd(){
		try{
			String cValor=etUnd.getText().toString();
			// Decimal points are turned into commas and written back before the field is read
			// again.
			cValor=cValor.trim().replace(".",",");
			etUnd.setText(cValor);

			plYaLEAVEUnd=true;
				
			if (plPeso==true){
				//  Lo ponemos en la cajetilla directamente
				int iUnd=0;
				if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
					iUnd=Integer.parseInt(etUnd.getText().toString().trim());
				}

				// Weight articles get an estimated weight of approximate weight per unit times
				// units; the total is reset to 0 so weighing starts again. With no approximate
				// weight nothing is filled in.
				if (oArticulo.getPesAprox() != 0){
					etCan.setText(fFormataVer(oArticulo.getPesAprox()*iUnd, piDeciCan));
					etCanTot.setText(fFormataVer(0, piDeciCan).trim());
					fxTar(true);
					plEntryCan=true; // Controla que se acaba de meter cantidad
				}

			}else{

				// Quantity is recalculated only when units changed since pcYaUnd was stored.
				if(!etUnd.getText().toString().equals(pcYaUnd)){
					fxCan(true);
				}
			}
			
			fxImpLin();

			if(plDtoMercancia){
				CalcImporte();
			}

			if(!pcTarSegunCaja.equals("0")){
				CalcTarifa();		
			}

		}catch (Exception e) {
			Toast.makeText(getActivity(), "PulsaENTERUnd() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


	public void VerTeclado(){
		InputMethodManager imm = (InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open only when plValidadoBoton is false and some view has focus.
		if (plValidadoBoton==false){
			View v = getActivity().getCurrentFocus();
			if (v!=null){
				imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,0);
			}
		}
	}

	@Override
	public void setOnSubmitListener(String parcial, TmpONE oTmpONE,
			int iUltimoID) {
		try{
			// A scanned barcode sets the quantity and, for unit-counted articles, adds its units
			// to pdUndTot, which DialogoEAN seeded from the units field.
			if (parcial.trim().equals("LeeBarras")){
				float unidades = 0;
				float dCan=oTmpONE.getCan();
				 etCan.setText(fFormataVer(dCan, piDeciCan));
				 
					if (oArticulo.getGEsUnd().trim().equals("1")) {
						unidades = oTmpONE.getUnd();
						pdUndTot=pdUndTot+unidades;
						etUnd.setText(fFormataVer(pdUndTot, 0));
					}
					
				 PulsaENTERCan();
			}else if (parcial.trim().equals("Maximo")){
				
			}else if (parcial.trim().equals("Cancelar")){
				
			}
			// The scan dialog is closed whatever the outcome, including unknown ones.
			EANDialogo.dismiss();

		}catch (Exception e) {
			Toast.makeText(getActivity(), "setOnSubmitListener() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	DialogoEAN EANDialogo;

	private void LeidoScan(String cLeido){
		DialogoEAN(cLeido);
	}
	
	private void DialogoEAN(String cLeido) {
	  FragmentManager fm = getFragmentManager();
	  // Seeded from the current units so each scan adds to what is already shown.
	  pdUndTot=0;
	  if (oArticulo.getGEsUnd().trim().equals("1")) {
		  if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
			  pdUndTot=StringTofloat(etUnd.getText().toString().trim());
		  }
	  }
	  EANDialogo = new DialogoEAN();
	  EANDialogo.mListener = this;
	  EANDialogo.setCancelable(false);
	  EANDialogo.pcLeido = cLeido;
	  EANDialogo.pcYaArticulo = oArticulo.getCodigo();
	  EANDialogo.piYaPress = oArticulo.getPrese();
	  EANDialogo.db = db;
	  EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
	  EANDialogo.piDeciCan = piDeciCan;
	  EANDialogo.gestorONE = gestorONE;
	  EANDialogo.oGeneral = oGeneral;
	  EANDialogo.pcLoteAnt = pcLoteAnt;
	  EANDialogo.show(fm, "");
	}

	

	/**
	 * Shows the deposit question and blocks until a button is pressed by running a nested
	 * Looper.loop() on the calling thread. Either button posts a message whose handler throws,
	 * which ends the loop; the exception is swallowed and plResul, set by the button beforehand,
	 * is returned.
	 */
	public boolean DialogDepo(final Context context) {

	    final Handler handler = new Handler(new Handler.Callback() {
	        @Override
	       public boolean handleMessage(Message msg) {
	          // Throwing here is what ends the nested Looper.loop() in DialogDepo; any message
	          // sent to this handler closes the dialog wait.
	          throw new RuntimeException();
	       }
	    });

	    customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    customDialog.setCancelable(false);
	    customDialog.setContentView(R.layout.dialogo_depocliregula);

	    final TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMensa);
	    final TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitu);

	    final TextView tvCan = (TextView)customDialog.findViewById(R.id.textView1);
	    final TextView tvCanAnt = (TextView)customDialog.findViewById(R.id.textView2);
	    final EditText editTextCan = (EditText) customDialog.findViewById(R.id.etCan);
	    final EditText editTextCanAnt = (EditText) customDialog.findViewById(R.id.etCanAnt);

	    tvCan.setVisibility(View.GONE);
	    tvCanAnt.setVisibility(View.GONE);
	    editTextCan.setVisibility(View.GONE);
	    editTextCanAnt.setVisibility(View.GONE);

	    RadioGroup group1 = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
	    final RadioButton rbNO = (RadioButton) customDialog.findViewById(R.id.rb1);
	    final RadioButton rbSI = (RadioButton) customDialog.findViewById(R.id.rb2);

	    tvTitu.setText("Articulo envase");
	    tvMensa.setText("\u00ef\u00bf\u00bdDep\u00ef\u00bf\u00bdsito?");
	    
	    // pcExclusivo "1" pre-selects SI; any other value pre-selects NO.
	    if (pcExclusivo.trim().equals("1")){
	    	rbSI.setChecked(true);
	    	rbNO.setChecked(false);
	    }else{
	    	rbSI.setChecked(false);
	    	rbNO.setChecked(true);
	    }

	    ( (Button) customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {

	        @Override

	        public void onClick(View v) {

	            // plResul must be set before the message is sent, because the loop ends as soon as
	            // the handler runs.
	            plResul = false;
	        	
	        	handler.sendMessage(handler.obtainMessage()); 
	        	customDialog.dismiss();

	        }

	    });



	    ( (Button) customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {

	        @Override

	        public void onClick(View v) {

	            // Only the Si button writes pcExclusivo back; No leaves it unchanged and returns
	            // false.
	            plResul = true;
	            
	            if (rbSI.isChecked()){
	            	pcExclusivo="1";
	            }else{
	            	pcExclusivo="0";
	            }

	        	handler.sendMessage(handler.obtainMessage()); 
	        	customDialog.dismiss();

	        }

	    });

	    customDialog.show();

	    // Bucle modal hasta que el handler lance la excepcion al pulsar un boton
	    try {
	         Looper.loop();
	    }
	    catch(RuntimeException e2) {
	    }
	    return plResul;

	}

	

	private boolean plResul;

	private EditText etCanTot, etCan,etUnd,etPrec,etNeto,etTara,etAlm,etBas,etLog,etCom;


	private GestorArt gestorArt;

	private GestorCliente gestorCli;

	private RadioButton rb1;

	private RadioButton rb2;

	private GestorPedLIN gestorPEDLIN;

	/**
	 * Needs db to be set first; every manager shares that database.
	 */
	private void CargaGestores(){
		gestorArt=new GestorArt(db);
		gestorCli=new GestorCliente(db);
		gestorPEDLIN=new GestorPedLIN(db);
	}

	
	/**
	 * Recomputes tare from each container type's count field and shows tare and net (total minus
	 * tare). Each type's tare is added only when the tare field is not editable or lModNumEnva is
	 * true; otherwise the running tare is kept.
	 */
	private void fxTar(boolean lModNumEnva){
		//  Revisa la tara en la linea
		int ixNumEnv=0,otNumEnv=0,ibNumEnv=0,igNumEnv=0,icNumEnv=0,icaNumEnv=0;
		float dxCan=0,dxPeso=0,dPestar=0;
		boolean ltAct=true;
		try{
			ltAct=etTara.isFocusable() && (etTara.getVisibility()!=View.GONE);

			// Si incluye numero de envase cajas Alm. Depende del calculo
			if (!oArticulo.getEAlm().trim().equals("")){
				if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etAlm.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanEAlm() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						otNumEnv=ixNumEnv;
					}else{
						// Containers are rounded up: 7 units at 3 per container gives 2 + 1 = 3. A
						// per-container value of 0 is treated as 1.
						if (ixNumEnv % dValEnv==0){
							otNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							otNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (otNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=MdShared.Redondea(oArticulo.getEnvAlmTar() * otNumEnv, piDeciCan);
						}
					}else{
						// This branch replaces the accumulated tare with the typed value rather
						// than adding to it.
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

			if (!oArticulo.getEBas().trim().equals("")){
				if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etBas.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanEBas() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						ibNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							ibNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							ibNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (ibNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvBasTar() * ibNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

			if (!oArticulo.getELog().trim().equals("")){
				if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etLog.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanELog() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						igNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							igNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							igNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (igNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvLogTar() * igNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

			if (!oArticulo.getECom().trim().equals("")){
				if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)){
					ixNumEnv=Integer.parseInt(etCom.getText().toString().trim());
				}else{
					ixNumEnv=0;
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanECom() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						icNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							icNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							icNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}
					if (icNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvComTar() * icNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}


			if (!oArticulo.getECsm().trim().equals("")){
				// For weight articles units are parsed as a whole number; otherwise the units may
				// carry decimals and are truncated.
				if (plPeso){
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)){
						ixNumEnv=Integer.parseInt(etUnd.getText().toString().trim());
					}else{
						ixNumEnv=0;
					}
				}else{
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)){
						ixNumEnv=(int)StringTofloat(etUnd.getText().toString().trim());
					}else{
						ixNumEnv=0;
					}
				}
				if (ixNumEnv!=0){
					float dValEnv=oArticulo.getCanECSm() ;
					if (dValEnv == 0){ dValEnv=1;	}

					if (dValEnv == 1){
						icaNumEnv=ixNumEnv;
					}else{
						if (ixNumEnv % dValEnv==0){
							icaNumEnv=(int)(ixNumEnv/dValEnv);
						}else{
							icaNumEnv=(int)(ixNumEnv/dValEnv)+1;
						}
					}

					if (icaNumEnv!=0){
						//si es 1 puede ponerte o quitartela pones en celda
						if (ltAct==false || (ltAct==true && lModNumEnva)){
							dPestar=dPestar+MdShared.Redondea(oArticulo.getEnvCsmTar() * icaNumEnv, piDeciCan);
						}
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}
			}

				
			if (!oArticulo.getEPes().trim().equals("")){
				if (MdShared.isNumerico(etCanTot.getText().toString().trim(), 0)){
					dxCan=StringTofloat(etCanTot.getText().toString().trim());
				}
				// Reset first because fxEnvaPeso reports the container count only through
				// piResultado. The weight passed is gross total minus the tare already summed.
				piResultado=0;
				float dTaraPes=fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), (dxCan-dPestar),otNumEnv);
				ixNumEnv=piResultado;


				if (ixNumEnv!=0){

					if (ltAct==false || (ltAct==true && lModNumEnva)){
						dPestar=dPestar+dTaraPes;
					}else{
						if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)){
							dPestar=StringTofloat(etTara.getText().toString().trim());
						}else{
							dPestar=0;
						}
					}
				}		

			}

			if (MdShared.isNumerico(etCanTot.getText().toString().trim(), 0)){
				dxPeso=StringTofloat(etCanTot.getText().toString().trim());
			}

			// Net shown is total quantity minus the combined tare.
			dxPeso=dxPeso-dPestar;

			etTara.setText(fFormataVer(dPestar, piDeciCan));
			etNeto.setText(fFormataVer(dxPeso, piDeciCan));

		}catch(Exception e){
			Toast.makeText(getActivity(), "fxTar() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works out the tare of weight containers and returns the container count through piResultado,
	 * not through ixNumEnv, whose incoming value is ignored. Mode "B": dxPeso is gross weight.
	 * Example: tare 0.5, content 10, weight 21 gives 10.5 then 21.0, so 2 containers and tare 1.0.
	 * A weight below one container's tare is taken entirely as tare; zero or negative weight gives
	 * 0 containers.
	 */
	private float fxEnvaPeso(String cxPes,float dxTar1Env,float dxCan1Env,float dxPeso,int ixNumEnv){
		//  Revisa la tara de los envases de peso
		float dxTara=0;float dxPesoAhora=0;
		try{
			if (cxPes.trim().equals("B")) {	
				dxTara=0;
				ixNumEnv=0;
				if (dxPeso>0){
					ixNumEnv=1;
					if (dxPeso>=dxTar1Env){

						dxPesoAhora=dxTar1Env+dxCan1Env;
						while(dxPesoAhora<dxPeso) {
							ixNumEnv=ixNumEnv+1;
							dxPesoAhora=(dxTar1Env+dxCan1Env)* ixNumEnv;
						}	

						dxTara=ixNumEnv*dxTar1Env;
					}else{
						dxTara=dxPeso;
					}
				}
				
			}
			// Mode "N": weight divided by content per container, rounded up when positive, e.g. 25
			// / 10 gives 3 containers. A negative quotient truncates toward zero and then steps
			// down by one.
			if (cxPes.trim().equals("N")) {	
				if (dxCan1Env>0){
					ixNumEnv=(int)(dxPeso/dxCan1Env);//saco entero
					if (dxPeso/dxCan1Env != ixNumEnv){
						//rexisto si pasado o queda corta
						if (dxPeso/dxCan1Env > ixNumEnv){
							ixNumEnv=ixNumEnv+1;
						}else{
							ixNumEnv=ixNumEnv-1;
						}
					}
					dxTara=ixNumEnv*dxTar1Env;
				}
			}

			piResultado=ixNumEnv;

		}catch(Exception e){
			Toast.makeText(getActivity(), "fxEnvaPeso() "+e.getMessage(), Toast.LENGTH_LONG).show();
			dxTara=0;
		}

		return dxTara;

	}

	



}
