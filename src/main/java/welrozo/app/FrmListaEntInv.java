/*
 * Lists the inventory entry lines, one per inventory row joined to its article, with quantities
 * optionally split into package units, a valuation at a chosen tariff and an optional grand total.
 * onCreate reads the extras Ord, Val, Agru, TRZ and Camp, opens the database and builds the data
 * managers. It then loads the general settings and the agent, and Listado runs only when both load
 * and the general agent code is non-zero. Listado builds and runs the query, fills Lista_inv with
 * TmpINV rows for a LinEntInvAdapter and accumulates the total shown in tvTotal.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.adapters.LinEntInvAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorInventaTRZ;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpINV;

public class FrmListaEntInv extends Activity {
	private SQLiteDatabase db; 
	private GestorBD myBDAdapter;	
	private GestorGeneral gestorGEN;
	private General oGeneral;
	private GestorAgente gestorAGE;
	private Agente oAgente;
	private GestorInventaTRZ gestorINVENTATRZ;
	private ListView lv;
	private Button btnSalir;
	private String pcOrd;
	private String pcVal;
	private String pcAgru;
	private String pcVerTRZ;
	private String pcCampos;
	private int piDeciCan;
	private int piDeciPre;
	private String pcTipoTRZ;
	
	/**
	 * pdTOTAL sums each row's rounded amount and pdTOTLI counts rows; both start at zero and are
	 * only added to inside Listado.
	 */
	private float pdTOTAL = 0;
	private float pdTOTLI = 0;
	private TextView tvTotal;
	private TextView tvTitu;
	private String pcIAgr;
	private String pcIImp;
	private int piAge;
	private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();  
	private TmpINV oTmpINV;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pantalla_listaentinv);
        Bundle bundle	 = this.getIntent().getExtras();   	
    	pcOrd = bundle.getString("Ord");
    	pcVal = bundle.getString("Val");
    	pcAgru = bundle.getString("Agru");
    	pcVerTRZ = bundle.getString("TRZ");
    	pcCampos = bundle.getString("Camp");
    	// Camp must have at least seven characters: character 3 turns unit grouping on when it is
    	// 1, and character 6 turns the total display on. A shorter string throws here.
    	pcIAgr = pcCampos.substring(3,4);
    	pcIImp = pcCampos.substring(6,7);
    	
    	
    	tvTitu = (TextView) findViewById(R.id.tvTitulo);
    	if(pcVerTRZ.trim().equals("1")){
    		tvTitu.setText("Listado Entrada de inventario (Desglose lotes)");
    	}else{
    		tvTitu.setText("Listado Entrada de inventario");
    	}
        
    	
    	tvTotal = (TextView)findViewById(R.id.tvTotal);
    	tvTotal.setVisibility(View.GONE);
	      lv = (ListView) findViewById(R.id.listView1);
	     
	      btnSalir  = (Button)findViewById(R.id.btnSalir);
	      btnSalir.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View arg0) {
	        	  finish();
	          }   
	 	   });
	      
	      if(AbrirBD()){
			      this.CargaGestores();
			      if(this.CargaGenerales()){
			    	  piDeciCan = oGeneral.getDeciCan();
			    	  piDeciPre = oGeneral.getDeciPre();
			    	  // Character 12 of the general function string is the traceability type, and
			    	  // 0 disables the lot check in Listado. The string must be at least 13
			    	  // characters long.
			    	  pcTipoTRZ = oGeneral.getFun().substring(12,13);
			    	  piAge = oGeneral.getAge();
			    	  // When the agent code is 0 or the agent cannot be read, Listado is not run
			    	  // and no message is shown.
			    	  if(piAge!=0){
			    		  if(CargaAgente()){
					    		     Listado();
			    		  }
			    	  }	    	 		    	
			      }else{
			    	  this.Aviso("Inicio listado entrada inventario", "Error generales");
			      }
	      }else{
	    	  this.Aviso("No existe Base de Datos", "");
	      }
       
    }
    
    private void Listado(){ 
    	int iNum = 0;
    	Cursor rdr = null;
    	// Ord 1 or any unrecognised value keeps code-and-presentation order. Ord 2 sorts by short
    	// or long description depending on the agent's NomArt flag, 3 sorts by family and
    	// subfamily, and 4 sorts by inventory index.
    	String cOrden = "ORDER BY A.fcArtCodigo, A.fiArtPrese";
		if(pcOrd.trim().equals("2")){
			if(oAgente.getNomArt().trim().equals("1")){
				  cOrden = " ORDER BY A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
			}else{
				  cOrden = " ORDER BY A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
			}
		}else if(pcOrd.trim().equals("3")){
			cOrden = " ORDER BY A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
		}else if(pcOrd.trim().equals("4")){
			cOrden = "ORDER BY fiInv_Ind";
		}

    	try {  		
    		
		String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, A.fcArtTipArt," +
						" B.fcInvArti, B.fiInvPress, B.fdInvUnd, B.fdInvCan, A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
						"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
						" A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
						" C.fcArtImgFich as Img"+
						" FROM (Articulos as A INNER JOIN Inventa as B On A.fcArtCodigo = B.fcInvArti AND A.fiArtPrese = B.fiInvPress)" +
						" LEFT OUTER JOIN ARTIMG AS C ON B.fcInvArti = C.fcArtImgCod AND B.fiInvPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "+
						cOrden;
		
	       
			rdr = db.rawQuery(cQuery, null);  				
			Lista_inv.clear();
		    if (rdr.moveToFirst()) {
			    do { 	
			    	float dAgru = 0;
			    	float dResto = 0;
			    	String cCod = rdr.getString(4);
			    	int iPress = rdr.getInt(5);
			    	String cDes = rdr.getString(0);
			    	String cRes = rdr.getString(1);
			    	float dMulti = rdr.getFloat(8);
			    	float dUndCom = rdr.getFloat(10);
			    	float dUndLog = rdr.getFloat(11);
			    	float dUndAlm = rdr.getFloat(12);
			    	String cTipoArt = rdr.getString(3);
			    	float dTar1 = rdr.getFloat(18);
			    	float dTar2 = rdr.getFloat(19);
			    	float dTar3 = rdr.getFloat(20);
			    	float dTar4 = rdr.getFloat(21);
			    	float dTar5 = rdr.getFloat(22);
			    	float dTar6 = rdr.getFloat(23);
			    	float dCan = rdr.getFloat(7);
			    	float dUnd = rdr.getFloat(6);
			    	boolean lNeg = false;
			    	String cNeg = "0";
			    	String cHayTRZ = "0";
			    	
			    	// A zero multiplier would make every divisor zero, and type 2 articles are
			    	// never grouped, so both use a multiplier of 1.
			    	if(dMulti==0||cTipoArt.trim().equals("2")){
			    		dMulti=1;
			    	}
			    	if(!cTipoArt.trim().equals("2")){
			    		if(pcIAgr.trim().equals("1")){
			    			  // The divisor is the number of consumption units in one package at
			    			  // the selected Agru level, each level multiplying the previous one.
			    			  // An unrecognised Agru leaves it 0 and skips grouping. For example,
			    			  // Comercial with a multiplier of 1 and 12 units gives 12.
			    			  float dDivi = 0;
			    			  if(pcAgru.trim().equals("Consumo")){
			    				  dDivi = dMulti;
			    			  }
			    			  if(pcAgru.trim().equals("Comercial")){
			    				  dDivi = dMulti*dUndCom;
			    			  }
			    			  if(pcAgru.trim().equals("Logistica")){
			    				  dDivi = dMulti*dUndCom*dUndLog;
			    			  }
			    			  if(pcAgru.trim().equals("Almacenaje")){
			    				  dDivi = dMulti*dUndCom*dUndLog*dUndAlm;
			    			  }
			    			  if(dDivi!=0){
					    				  // Grouping works on the absolute quantity and restores
					    				  // the sign afterwards. With a divisor of 12, a quantity
					    				  // of -25 becomes 25, giving 2 packages and a remainder
					    				  // of 1, which then turn into -25, -2 and -1, and lNeg
					    				  // marks the row as negative.
					    				  if(dCan<0){
					    					  lNeg = true;
					    					  dCan = 0 - dCan;
					    				  }
					    				  dAgru = Trunca(0,dCan/dDivi);
					    				  
					    				  dResto = dCan%dDivi; 
					    				  
					    				  if(lNeg){
						    					  dCan = 0 - dCan;
						    					  dAgru = 0 - dAgru;
						    					  dResto = 0 -dResto;
					    				  }
				    			   }
			    		}
			    				  
			    	}
			    	
			    	float dTari = 0;
			    	
			    	// Val selects one of six tariffs; any other value leaves the price at 0, so
			    	// the amount and its share of the total are 0.
			    	if(pcVal.trim().equals("Tarifa-1")){
			    		dTari = dTar1;
			    	}
			    	if(pcVal.trim().equals("Tarifa-2")){
			    		dTari = dTar2;
			    	}
			    	if(pcVal.trim().equals("Tarifa-3")){
			    		dTari = dTar3;
			    	}
			    	if(pcVal.trim().equals("Tarifa-4")){
			    		dTari = dTar4;
			    	}
			    	if(pcVal.trim().equals("Tarifa-5")){
			    		dTari = dTar5;
			    	}
			    	if(pcVal.trim().equals("Tarifa-6")){
			    		dTari = dTar6;
			    	}
			    	float dImp = 0;
			    	
			    	// The amount is quantity times tariff, passed through MdShared.Redondea with
			    	// 2, and is then added to the running total.
			    	dImp = MdShared.Redondea(dCan*dTari,2);
			    	pdTOTAL = pdTOTAL + dImp;
			    	pdTOTLI = pdTOTLI + 1;
			    	// The lot flag is set only when TRZ is 1, traceability is enabled in the
			    	// general settings and GestorInventaTRZ reports lot records for this article
			    	// and presentation.
			    	if(pcVerTRZ.trim().equals("1")){
			    		if(!pcTipoTRZ.trim().equals("0")){ // Hay trazabilidad
					    	if(gestorINVENTATRZ.HayTRZ(cCod,iPress)){// Hay TRZ en Inventa
					    		cHayTRZ = "1";
					    	}	
			    	    }	
			    	
			    	}
			    	
			    	String cCan = MdShared.fFormataVer(dCan,piDeciCan);
			    	String cUnd = MdShared.fFormataVer(dUnd,0);
			    	String cAgru = MdShared.fFormataVer(dAgru,0);
			    	// When the quantity does not fill one package, for example 5 units with a
			    	// divisor of 12, the remainder is reported as 0 rather than 5.
			    	if(dAgru==0){
			    		dResto = 0;
			    	}
			    	String cResto = MdShared.fFormataVer(dResto,piDeciCan);
			    	String cTar = MdShared.fFormataVer(dTari,piDeciPre);
			    	String cImp = MdShared.fFormataVer(dImp,2);
			    	// With NomArt set to 1 the short description replaces the long one, unless the
			    	// short one is blank.
			    	if(oAgente.getNomArt().trim().equals("1")){
			    		  if(!cRes.trim().equals("")){
			    			  cDes = cRes;	
			    		  } 
			    	}
			    	
			    	if(lNeg) cNeg = "1";
			    	
			    	// Both the formatted strings and the raw remainder and package count are
			    	// stored, and the count is truncated to int.
			    	oTmpINV = new TmpINV(cCod,iPress,cDes, cRes, cCan, cUnd, cAgru, cResto, 
			    					cTar, cImp, cHayTRZ, pcCampos,cTipoArt, cNeg,dResto,(int)dAgru,piDeciCan,pcAgru,0,0);
		    		
			    	iNum++;
		    		Lista_inv.add(oTmpINV);
			    	 	    	
			    }while(rdr.moveToNext());
			    
		     } 	
			rdr.close();
			lv.setTextFilterEnabled(true);	
			LinEntInvAdapter adapter= new LinEntInvAdapter(this,Lista_inv);		
		    lv.setAdapter(adapter);
			// An empty result still installs an empty adapter before warning the user.
			if(iNum==0){
				  this.Aviso("Listado entrada enventario", "No existen datos en las acotaciones");												   
			}
			if(pcIImp.trim().equals("1")){
				tvTotal.setVisibility(View.VISIBLE);
				tvTotal.setText("Total inventario "+MdShared.fFormataVer(pdTOTAL,2));
			}
        } catch (Exception e) {      
            // The cursor may already be closed if the failure came after the normal close.
            if (rdr != null && !rdr.isClosed()) rdr.close();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();              
        }
        

    }
   
       
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The database is closed here because the exit button only calls finish.
    	if (db != null && db.isOpen()) db.close();
    }
    
    public boolean AbrirBD(){
    	try{
    	   	myBDAdapter  = new GestorBD(this);
    	    db = myBDAdapter.getWritableDatabase();

    	    return true;
    	    }catch (Exception eNueg){
    	    	Toast.makeText(this, eNueg.getMessage(),Toast.LENGTH_LONG ).show();
    	    	return false;
    	    }    	
    }
     
      
    
    //Se cargan los Gestores de datos de las distintas clases 
    private boolean CargaGestores(){
    	   // The managers share the activity's open database handle, so this must run after
    	   // AbrirBD.
    	   try{
    		   gestorGEN = new GestorGeneral(db);
    		   gestorAGE = new GestorAgente(db);
    		   gestorINVENTATRZ = new GestorInventaTRZ(db);
    		   return true;
    	   }catch(Exception eGesto){
    		   return false;
    	   }    	
       }
    
    private boolean CargaGenerales() { 
    	try {
    		oGeneral = gestorGEN.leeGeneral();
    		// A null result and any exception both count as failure, and onCreate then shows the
    		// generales error.
    		return(oGeneral!=null); 
    	}catch (Exception f){
    		return(false);
    	}      	 
       }
    
    private boolean CargaAgente() { 
    	try {
    		// Uses the agent code from the general settings, so CargaGenerales must have succeeded
    		// first.
    		oAgente = gestorAGE.leeAgente(oGeneral.getAge());
    		return(oAgente!=null);   
    	}catch (Exception f){
    		return(false);
    	}   
       }
    
    public void Aviso(String cTitu, String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(cTitu.trim().equals("")){
	        	builder.setTitle("Teradroid (Ejemplosoft)");
        }else{
        	builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                // When the database never opened, acknowledging the message also closes the
                // screen; otherwise the dialog just disappears.
                if (db == null) finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show(); 
    }
    
    /**
     * Drops digits beyond numeroDecimales by scaling with a power of ten and casting to int, which
     * truncates toward zero. Trunca(2, 3.149) gives 314 / 100 = 3.14, and Trunca(0, -2.7) gives
     * -2. Listado only calls it with 0.
     */
    public float Trunca(int numeroDecimales, float numero) {
        
    	int iDec = numeroDecimales;
        int entero=0, iPor= 1;
        
        if( iDec== 0){
        	entero = (int) numero;
        	return entero;
        }
        for( int i=0; i<iDec; i++){
        	iPor *= 10;
        }
        entero = (int) ( iPor * numero );
        return((float) entero / iPor);
    }

}
