package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorGesFac;
import welrozo.bbdd.GestorLogi;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorRenta;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpCalOfe;
import welrozo.bbdd.GestorTmpCalProm;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.bbdd.GestorTmpNew;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.NEClientes;
import welrozo.beans.PedidosCab;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TabRenta;

public class FrmRenta extends Activity {

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorOfertas gestorOFERTA;
    private GestorTmpCalOfe gestorTMPOF;
    private GestorTmpCalProm gestorTMPROM;
    private GestorResiduos gestorTR;
    private GestorPromExt gestorPROMEXT;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorLogi gestorTABLOGI;
    private GestorGesFac gestorGESFAC;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECLI;
    private GestorEntrega gestorENT;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private GestorRenta gestorRENTA;
    
	private welrozo.beans.General oGeneral;
	private welrozo.beans.Agente oAgente;
	private welrozo.beans.PedidosCab oPedidosCab;
	
	private TabLogi oTabLogi;
	private TabGesFac oTabGesFac;
	private Cliente oCliente;
	private NEClientes oNECli;
    private TabRenta oTabRenta;

    private Articulo oArticulo;
    private Articulo oArtEnv;
	
	// DATOS PEDIDO
    private String pcShLicencia;
    private float pdShNumero;
    private String pcShPedido;
    private String pcShSerie; 
    private int piShEjer;
    private int piShCentro;
    private String pcShEmisor;
    
	// PIES
	private float pdPieLogVol = 0;
    private float pdPieLogPes = 0; 
    private float pdPieLogImp = 0;
    private String pcTipoTRZ;
    private String pcCli;
    private int piDE;
    private String pcProvNota;
    private String pcDos;
    
    // DECIMALES
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciPre;
    private int piDeciPV;
    private int piDeciLin;
    
    private boolean plSWFR;
    private String[] pcNomAgru;
    private int piPrecioRenta;
    private float pdRenta;
    private int piCalculoRenta;
    private String pcDocReco;
    private boolean plSD; 
	private float pdTamU;
	private float pdTamC;
	
	private int piAgAlm;
	private int piAgBas;
	private int piAgLog;
	private int piAgCom;
	private int piAgCsm;
	private String pcClasesCLI;
	private Dialog customDialog = null;
	
	/**
	 * Tiered lookup: the first tier whose Hasta covers the base wins, and a Hasta of 0 means the
	 * tier has no upper limit. Credit lines are looked up by absolute value and the sign is
	 * restored at the end. Example: Hasta1=100, Valor1=2, Hasta2=0, Valor2=5 and base -150 gives
	 * -5. If every Hasta is above zero and the base exceeds all of them, the result is 0.
	 */
	private float CalGes(float dBase) {
		float dImp = 0;
		boolean lInv = false;
		if(dBase < 0) {
			// Líneas de Abono
			lInv = true;
			dBase = 0 - dBase;
		}
		
		if(dBase <= oTabGesFac.getHasta1() || oTabGesFac.getHasta1() == 0) {
			dImp = oTabGesFac.getValor1();
		}else if(dBase <= oTabGesFac.getHasta2() || oTabGesFac.getHasta2() == 0) {
			dImp = oTabGesFac.getValor2();
		}else if(dBase <= oTabGesFac.getHasta3() || oTabGesFac.getHasta3() == 0) {
			dImp = oTabGesFac.getValor3();
		}else if(dBase <= oTabGesFac.getHasta4() || oTabGesFac.getHasta4() == 0) {
			dImp = oTabGesFac.getValor4();
		}else if(dBase <= oTabGesFac.getHasta5() || oTabGesFac.getHasta5() == 0) {
			dImp = oTabGesFac.getValor5();
		}else if(dBase <= oTabGesFac.getHasta6() || oTabGesFac.getHasta6() == 0) {
			dImp = oTabGesFac.getValor6();
		}else if(dBase <= oTabGesFac.getHasta7() || oTabGesFac.getHasta7() == 0) {
			dImp = oTabGesFac.getValor7();
		}else if(dBase <= oTabGesFac.getHasta8() || oTabGesFac.getHasta8() == 0) {
			dImp = oTabGesFac.getValor8();
		}else if(dBase <= oTabGesFac.getHasta9() || oTabGesFac.getHasta9() == 0) {
			dImp = oTabGesFac.getValor9();
		}else if(dBase <= oTabGesFac.getHasta10() || oTabGesFac.getHasta10() == 0) {
			dImp = oTabGesFac.getValor10();
		}
        if(lInv)
        	dImp = 0 - dImp;
        return dImp;	
	}

	private float CalcuLogi() {
	    float dCalculo = 0, dVal = 0, dImp = 0;
		boolean lOk;
		boolean lInv = false;
		String cTip = "";
	
		// Only the weight total decides the sign. The field itself is overwritten with its
		// absolute value, so later reads of pdPieLogPes see it positive.
		if(pdPieLogPes < 0) {
			// Líneas de abono
			lInv = true;
			pdPieLogPes = 0 - pdPieLogPes;
	    }
	    // 1 = weight, 2 = volume, 3 = amount. Any other value leaves the base at 0, which falls
	    // into the first tier.
	    if(oTabLogi.getAcum().trim().equals("1"))
	    	dCalculo = pdPieLogPes;
	    if(oTabLogi.getAcum().trim().equals("2"))
	    	dCalculo = pdPieLogVol;
	    if(oTabLogi.getAcum().trim().equals("3"))
	    	dCalculo = pdPieLogImp;
	    
		// Calcula los costes
		lOk = true;
		// Returns get no logistics cost when Devol is "0". cTip then stays empty and the result is
		// 0.
		if(oPedidosCab.getTipoDoc().trim().equals("D")) {
			if(oTabLogi.getDevol().trim().equals("0")) {
				// No aplicar devoluciones
				lOk = false;
			}
		}
	
		if(lOk) {
			if(dCalculo <= oTabLogi.getHasta1() || oTabLogi.getHasta1() == 0) {
				cTip = oTabLogi.getTipo1();
				dVal = oTabLogi.getValor1();
			}else if(dCalculo <= oTabLogi.getHasta2() || oTabLogi.getHasta2() == 0) {
				cTip = oTabLogi.getTipo2();
				dVal = oTabLogi.getValor2();
			}else if(dCalculo <= oTabLogi.getHasta3() || oTabLogi.getHasta3() == 0) {
				cTip = oTabLogi.getTipo3();
				dVal = oTabLogi.getValor3();
			}else if(dCalculo <= oTabLogi.getHasta4() || oTabLogi.getHasta4() == 0) {
				cTip = oTabLogi.getTipo4();
				dVal = oTabLogi.getValor4();
			}else if(dCalculo <= oTabLogi.getHasta5() || oTabLogi.getHasta5() == 0) {
				cTip = oTabLogi.getTipo5();
				dVal = oTabLogi.getValor5();
			}else if(dCalculo <= oTabLogi.getHasta6() || oTabLogi.getHasta6() == 0) {
				cTip = oTabLogi.getTipo6();
				dVal = oTabLogi.getValor6();
			}else if(dCalculo <= oTabLogi.getHasta7() || oTabLogi.getHasta7() == 0) {
				cTip = oTabLogi.getTipo7();
				dVal = oTabLogi.getValor7();
			}else if(dCalculo <= oTabLogi.getHasta8() || oTabLogi.getHasta8() == 0) {
				cTip = oTabLogi.getTipo8();
				dVal = oTabLogi.getValor8();
			}else if(dCalculo <= oTabLogi.getHasta9() || oTabLogi.getHasta9() == 0) {
				cTip = oTabLogi.getTipo9();
				dVal = oTabLogi.getValor9();
			}else if(dCalculo <= oTabLogi.getHasta10() || oTabLogi.getHasta10() == 0) {
				cTip = oTabLogi.getTipo10();
				dVal = oTabLogi.getValor10();
			}
	    }
		
		if(!cTip.trim().equals("")) {
			// "P" is proportional to the base and any other type is a fixed amount. Example: base
			// 12.5, type P, value 0.4 gives 5.0 before rounding to piDeciLin decimals.
			if (cTip.trim().equals("P")) {
				dImp = dCalculo * dVal;
			}else {
				dImp = dVal;
			}
		}
	    float dRes = MdShared.Redondea(dImp, piDeciLin);
	    if(lInv)
	    	dRes = 0 - dRes;
	    return dRes;
	}
	
	
    public boolean AbrirBD() {
    	try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
            
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    public void leeParametros() {
		// Parámetros de licencia y de base de datos en SD
		SharedPreferences prefe = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// Missing preferences default to an empty licence and the database not being on SD.
		pcShLicencia = prefe.getString("licencia", "");
		plSD =prefe.getBoolean("sdBD", false);
	}
    
    private void CargaGestores() {
        try {
        	// GESTORES
    		gestorGEN = new GestorGeneral(db);
    		gestorAGE = new GestorAgente(db);
    		gestorPEDCAB = new GestorPedCAB(db);
    		gestorPEDLIN = new GestorPedLIN(db);
    		gestorART = new GestorArt(db);
    		gestorOFERTA = new GestorOfertas(db);
    		gestorTMPOF = new GestorTmpCalOfe(db);
    		gestorTMPROM = new GestorTmpCalProm(db);
    		gestorTR = new GestorResiduos(db);
    		gestorPROMEXT = new GestorPromExt(db);
    		gestorTMPIVAS = new GestorTmpIvas(db);
    		gestorCLI = new GestorCliente(db);
    		gestorNECLI = new GestorNECli(db);
    		gestorENT = new GestorEntrega(db);
    		gestorTmpNew = new GestorTmpNew(db);
    		gestorTmpSel = new GestorTmpSel(db);
    		gestorPEDLINTRZ = new GestorPedLinTRZ(db);
    		gestorRENTA = new GestorRenta(db);
        }catch(Exception e){
        	Toast.makeText(getApplicationContext(),""+ e, Toast.LENGTH_SHORT).show();
        }       
    }
    
    private void CargaTabRenta() {
		try {
			if(gestorRENTA.HayTabla()) {
		    	// oTabRenta stays null when the table does not exist.
		    	oTabRenta = gestorRENTA.leeTabRenta();
		    }
		}catch (Exception e) {
			Toast.makeText(this, "CargaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
    
    
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            // Takes the character at index 12. A shorter Fun string throws, which is caught and
            // reported as a load failure.
            pcTipoTRZ = oGeneral.getFun().substring(12, 13);
            return true;
        }catch (Exception e) {
            Toast.makeText(FrmRenta.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    private boolean CargaAgente() {
        try {
        	oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        	return(oAgente != null);
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor, float dnumero) {
    	try {
    		oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
    		return oPedidosCab != null;
    	}catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    private boolean CargaCliente() {
    	// New-customer orders skip the lookup and report success, leaving oCliente unchanged.
    	if (plSWFR)
    	    return true;
    	
    	// Carga el cliente del pedido
        try {
            // Lee Cliente
        	oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d",piDE));
        	return(oCliente != null);
        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    private void CargaClasesCLI() {
    	pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
    }
    
    private boolean CargaCliNE() {
    	// No existe Cliente NE
    	if(oPedidosCab.getProveedor().trim().equals("")) {
    		return(true);
    	}else {
    		//Carga el cliente
            try {
            	oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli, String.format(Locale.getDefault(),"%d",piDE));
                return(oNECli != null);
            }catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
    	}
    }

    public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Soluciones Demo)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		// The dialog cannot be cancelled, so only this button closes it.
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		                  dialog.cancel();
		                  dialog.dismiss();
		         }
		});
		final AlertDialog dialog = builder.create();
		dialog.show();	    
	}
    
    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
    	// Only one dialog is kept in customDialog, so an earlier one is closed before it is
    	// replaced.
    	if(customDialog!=null)
    		customDialog.dismiss(); 
    	
    	customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent); 			
	    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    customDialog.setCancelable(false); 
	    
	    customDialog.setContentView(R.layout.dialogo_comun); 
	
	    TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
	    tvTitu.setText(cTitu);
	    
	    TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
	    tvMensa.setText(cMensaje);
	    
	    TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
	    tvMensa2.setText(cMensaje2);
	    
	    LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
	    LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
	    
	    tvMensa.setText(cMensaje);
	    lybtYN.setVisibility(View.GONE);
	    lybtAcep.setVisibility(View.VISIBLE);
	    
	    Button btOk = (Button)customDialog.findViewById(R.id.btAceptar); 
	    btOk.setOnClickListener(new View.OnClickListener() {           
	        public void onClick(View view) { 
	        	customDialog.dismiss();
	        	Salida();
	        }            
	    });     
	    
	    customDialog.show();
	    try{
	        // Runs a nested message loop so this call does not return while the dialog is shown.
	        // It only leaves when a RuntimeException escapes the loop, and that exception is
	        // swallowed here.
	        Looper.loop();
	    } catch(RuntimeException e) {}
	}
    
    private void Salida() {
    	// Borra las sublíneas del pedido
        if(!pcDocReco.trim().equals("1")) {
        	gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
        	if(!pcTipoTRZ.trim().equals("0")) {
        		gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
        	}
    	}
        // Deletions must run before the database is closed.
        if(db != null)
			db.close();
        finish();
    }
    
    private int StringToInteger(String cValor) {
    	try {
    		// Commas become dots, so any decimal text such as "1,5" fails to parse and returns 0,
    		// the same as unparseable input.
    		int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
    		return iRes;
    	}catch (NumberFormatException e) {
    		return 0;
    	}
    }
    
    private float StringTofloat(String cValor) {
    	try {
    		// Accepts either decimal separator: "3,25" gives 3.25. Unparseable text gives 0.
    		float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
    		return dRes;
    	}catch (NumberFormatException e) {
    		return 0;
    	}
    }

    private void CargaDatos() {
    	// DECIMALES
        piDeciCan = oGeneral.getDeciCan();
	    piDeciDto = oGeneral.getDeciDto();
	    piDeciPre = oGeneral.getDeciPre();
	    piDeciPV = oGeneral.getDeciPV();
	    pdRenta = oGeneral.getRenta();
	    // Single-character flags at fixed positions. A non-digit character reads as 0, and Varios
	    // or cVar2 shorter than the position throws.
	    piPrecioRenta = StringToInteger(oGeneral.getVarios().substring(32, 33));
	    piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
	    piCalculoRenta = StringToInteger(oGeneral.getcVar2().substring(29, 30));
	    
	    // Line amounts keep at least 2 decimals, even when the setting reads as 0.
	    if(piDeciLin < 2)
	    	piDeciLin = 2;
	    
    	plSWFR = false;
    	// oTabLogi is only loaded when FacLog is "1", and oTabGesFac only for documents other than
    	// "Pedido" with GesFac "1". CalcuLogi and CalGes depend on these objects being loaded.
    	if(oPedidosCab.getFacLog().trim().equals("1")) {
    		// PIES
	        gestorTABLOGI = new GestorLogi(db);
	        oTabLogi = gestorTABLOGI.leelogi();
    	}
    	
    	if(!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
    		if(oPedidosCab.getGesFac().trim().equals("1")) {
		        // Gestión de Facturación
		        gestorGESFAC = new GestorGesFac(db);
		        oTabGesFac = gestorGESFAC.leeGesFac();
		    }
    	}
    	
    	// A new customer has no record to read, and CargaCliente then skips the lookup.
    	if(oPedidosCab.getCliente().trim().equals("NUEVO CLIE")) {
    	    plSWFR = true;
    	}
    	pcProvNota = oPedidosCab.getProveedor();
    	pcDos = oPedidosCab.getDos();
    }
    
    private float BuscaTarifa() {
    	float dRes = 0;
    	// Tariffs 1 to 6 map to the article's price columns. Any other value gives a price of 0.
    	switch(oPedidosCab.getTari()) {
    		case 1:
    			dRes = oArticulo.getTar1();
    			break;
    		case 2:
    			dRes = oArticulo.getTar2();
    			break;
    		case 3:
    			dRes = oArticulo.getTar3();
    			break;
    		case 4:
    			dRes = oArticulo.getTar4();
    			break;
    		case 5:
    			dRes = oArticulo.getTar5();
    			break;
    		case 6:
    			dRes = oArticulo.getTar6();
    			break;
    	}
    	return dRes;
    }
    
    private boolean TienePrese(String cCodigo) {
    	// Codes are left-padded to 10 characters before the lookup.
    	String s = MdShared.LPAD(cCodigo, 10);
    	return gestorART.TienePrese(s);
   	}
    
    private boolean leeArtEnv(String cCodigo, String cDE) {
    	try {
    		oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
    		return oArtEnv != null;
    	}catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
	/**
	 * Example: dSumTam 6 and dMulti 3 give pdTamU 6 and pdTamC 2. A sum of 0 or less counts as 1,
	 * and a multi of 0 divides by 1. Services (type "2") always end with both sizes at 1.
	 */
	private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
		// PARÁMETROS		cTipoArt	Tipo de artículo
		//					dSumTam		Suma del grupo de tallas
		//					dMulti		Multi del array de cantidades de tallas
		//					dCsm		Coste por suma de medidas
		
		float dMulT;
		float dCmoC;
		
		dMulT = 1;
		dCmoC = 0;
		
		pdTamU = dSumTam;
		
		if(pdTamU <= 0)
			pdTamU = 1;

		if(dMulti == 0 || cTipoArt.trim().equals("2")) {
			// Si el multi es cero o es de servicios asigna 1 para que no dé error al dividir
			dMulT = 1;
		}else {
			dMulT = dMulti;
		}
				
		dCmoC = dCsm / dMulT;
		pdTamC = pdTamU / dMulT;
		// pdTamC is never left at zero or below.
		if(pdTamC <= 0)
			pdTamC = 1;
		
		if(cTipoArt.trim().equals("2")) {
			// Servicios		
			pdTamU = 1;
			pdTamC = 1;
		}
	}
	
    /**
     * Returns the number of rows the query yields, not a column value. An error while iterating
     * gives -1, while an error from rawQuery itself propagates.
     */
    public int ExecuteScalar(String cQuery) {
    	int iNum = 0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
				} while (cursor.moveToNext());
			}
			cursor.close();
			return iNum;
		} catch (Exception e) {
			cursor.close();
			return -1;
		}
    }
    
    private void CargarNombreAgru() {
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
	    piAgCom = oGeneral.getAgCom();
	    piAgCsm = oGeneral.getAgCsm();
    }
    
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
    	// A zero grouping falls back to the general one. If both are zero, or the entry is blank,
    	// missing or out of the array's range, the default name is used.
    	if(iAgru == 0)
    		iAgru = iAgruGen;
    	
    	String cRes;
    	if(iAgru == 0) {
    		cRes = cNomDef;
    	}else {
    		try {
    			if(pcNomAgru[iAgru].trim().equals(""))
    				cRes = cNomDef;
    			else
    				cRes = pcNomAgru[iAgru];
    		}catch(Exception e) {
    			cRes = cNomDef;
    		}
    	}
    	return cRes;
    }
    
    private void CargaAgrupaciones() {
    	try {
    		pcNomAgru = new String[100];
			String cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
			Cursor rdr1 = db.rawQuery(cQ, null);
			if(rdr1.moveToFirst()){
				do{
					int iCod = rdr1.getInt(0);
					// Only codes 0 to 99 fit the array. Higher codes are ignored, and codes
					// without a row stay null.
					if( iCod < 100 )
					    pcNomAgru[iCod] = rdr1.getString(1);
				}while (rdr1.moveToNext());
			}
			rdr1.close();
    	}catch (Exception ignored) {}
    }

    
    public void OcultaTeclado() {
    	// Setting the input mode keeps the keyboard hidden on later focus changes. The explicit
    	// hide closes it now when a view has focus.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    	View cur_focus = getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }
}
