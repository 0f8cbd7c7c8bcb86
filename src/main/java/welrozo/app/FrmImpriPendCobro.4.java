package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Activity that reads the agent's column layout and ticket header texts, builds the printed column
 * title and splits the TmpImp rows into pages. It implements the Epson ReceiveListener for printer
 * callbacks.
 */
public class FrmImpriPendCobro extends Activity implements ReceiveListener{
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImp gestorIMP;        
    private GestorCliente gestorCLI;

	private General oGeneral;
	private Agente oAgente;	
	private Cliente oCliente;
	
	private String pcCodCli; 
	private int piDE;
	
	BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;    
    private int piUSUCod, piUSUDes, piUSUCan, piUSUTip, piUSUPre, piUSUDto, piUSUImp, piUSULot, piUSUAgru, piUSUTipAgru; 
    private boolean plUSUSepCod, plUSUSepDes,  plUSUSepTip, plUSUSepCan, plUSUSepPre, plUSUSepDto; 
    private boolean plUSUSepLog, plUSUSepImp, plUSUImpPress;
    private boolean plUSUDto;
    
    
	private String pcShLicencia; 
	private boolean plSD;

    private Dialog customDialog = null;
	private Handler handler = null;
	
    //TEXTOS DE LA FACTURA
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";
	
	/**
	 * Decodes the agent's fixed-position LIN string: two digits for code width, then one character
	 * per flag or width, up to position 23. A LIN shorter than 24 characters throws at the first
	 * out-of-range substring. Fields after that point keep their previous values, and a toast
	 * shows the error.
	 */
	private void CargaParamUSU(){
		try{
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
			if(oAgente.getLIN().substring(2, 3).equals("1"))
				this.plUSUSepCod = true;
			piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
			oAgente.getLIN().substring(5, 6).equals("1");
			
			piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
			piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
			if(oAgente.getLIN().substring(8, 9).equals("1"))
				this.plUSUSepTip = true;

			piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));

			piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
			// This flag is inverted: a '0' at position 11 turns the discount column on.
			if(oAgente.getLIN().substring(11, 12).equals("0"))
				plUSUDto = true;
			
			piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
			piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
			piUSUAgru =StringToInteger( oAgente.getLIN().substring(14, 15));
			
			StringToInteger(oAgente.getLIN().substring(17, 19));
			if(oAgente.getLIN().substring(15, 16).equals("1"))
				this.plUSUSepDes = true;

			if(oAgente.getLIN().substring(16, 17).equals("1"))
				this.plUSUSepLog = true;
			if(oAgente.getLIN().substring(17, 18).equals("1"))
				this.plUSUSepCan = true;
			if(oAgente.getLIN().substring(18, 19).equals("1"))
				this.plUSUSepPre = true;
			if(oAgente.getLIN().substring(19, 20).equals("1"))
				this.plUSUSepDto = true;
			if(oAgente.getLIN().substring(20, 21).equals("1"))
				this.plUSUImpPress = true;
			
			piUSUTipAgru =StringToInteger( oAgente.getLIN().substring(22, 23));
			oAgente.getLIN().substring(23, 24).equals("1");
		}catch(Exception error){
			Toast.makeText(this , ""+error.getMessage() , Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Builds the column title pcWTITU by cutting each padded label to the width of its column. The
	 * labels carry 50 trailing spaces, so widths up to label length + 50 do not throw.
	 * "U.L"/"U.S"/"U.C" and the two-space pcWL[5] have no padding, so their widths must stay
	 * within 3 and 2.
	 */
	private void CargaParamLIN
    (
        )
    {
        try
        {
            //Preparo ventana de porte
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            
            pcWL[11] = "";           
            pcWL[3] = "U.L";

            if (piUSUTipAgru == 3)
                pcWL[3] = "U.C";
            if (piUSUTipAgru == 1)
                pcWL[3] = "U.S";
            
            pcWL[12] = "";
            
            pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
            
            pcWL[13] = "";
            
            pcWL[5] = "  ";
            pcWL[6] = " ";
            
            pcWL[7] = "      " + MdShared.Repite(" ", 50);
            
            pcWL[14] = "";
            
            pcWL[8] = "     " + MdShared.Repite(" ", 50);
            
            pcWL[15] = "";
            
            pcWL[9] = "       " + MdShared.Repite(" ", 50);
            
            pcWL[16] = "";
            
            pcWL[10] = "    " + MdShared.Repite(" ", 50);
            
           if(pcShLicencia.trim().equals("PJL"))
           {
        	    pcWL[3] = "Und";
        	    pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
           }
        	
            piWLIN[0] = piUSUCod;
            // With plUSUImpPress the code column is four characters wider.
            if(plUSUImpPress)
            	piWLIN[0] = piUSUCod+4;
            
            if (this.plUSUSepCod)
                piWLIN[1] = 1;
            
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            
            if (this.plUSUSepTip)
                piWLIN[6] = 1;
            
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            
            piWLIN[9] = piUSUImp;

            piWLIN[10] = piUSULot;

            // pcWL[11..16] are the optional one-space separators between columns. They stay empty
            // when the flag is off.
            if (this.plUSUSepDes)
                pcWL[11] = " ";
            if (this.plUSUSepLog)
                pcWL[12] = " ";
            if (this.plUSUSepCan)
                pcWL[13] = " ";
            if (this.plUSUSepPre)
                pcWL[14] = " ";
            if (this.plUSUSepDto)
                pcWL[15] = " ";
            if (this.plUSUSepImp)
                pcWL[16] = " ";
            
            pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // The quantity column is the integer width, a point, the decimals and one more
            // character. Example: piUSUCan 5 with 2 decimals gives 9, exactly " Cantidad".
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre());
            
            pcWTITU = pcWTITU + pcWL[14];
            
            
            if (this.plUSUDto)
            {
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1);
                pcWTITU = pcWTITU + pcWL[15];
            }
            // The amount column always reserves 2 decimals plus point and one extra: piUSUImp + 4.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);

			pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
        }
        catch( Exception error)
        {
        	Toast.makeText(this , ""+error.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
    
    private String pcWTITU = "";

	/**
	 * Only indices 0 to 16 of pcWL and piWLIN are used. Unset piWLIN entries stay 0, so a column
	 * whose separator flag is off adds no width.
	 */
	private final String[] pcWL = new String[50];
    
	private final int[] piWLIN = new int[50];

    /**
     * Loads the five header texts for the agent, whose code is zero-padded to three digits (for
     * example 7 becomes "007"). If several rows match, the last one wins. If none match, the texts
     * keep their previous values.
     */
    private void CargaParamCAB()
    {
        try
        {
        	String cQuery = "SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(), "%03d", Integer.valueOf(oGeneral.getAge())) +
        			" AND TextosImp.fcTxtDos = '0'";
         
        	Cursor rdr = db.rawQuery(cQuery, null);
            if(rdr.moveToFirst()){
            	do{            	
                    pcTXTCAB1 = rdr.getString(2);
                    pcTXTCAB2 = rdr.getString(3);
                    pcTXTCAB3 = rdr.getString(4);
                    pcTXTCAB4 = rdr.getString(5);
                    pcTXTCAB5 = rdr.getString(6);
                                                   
            	}while(rdr.moveToNext());    	
            }
            rdr.close();

        }
        catch (Exception e)
        {
        	Toast.makeText(this , "Error en cargar datos cabecera" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same header texts from Textostic, each cut and then right-padded to exactly 48 characters so
     * every line fills the 48-column ticket. A null column makes trim() throw, and only the error
     * toast is shown.
     */
    private void CargaParamCAB2()
    {
    	try
        {
    		String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge() +
        			" AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";
        	Cursor rdr = db.rawQuery(cQuery, null);
            if(rdr.moveToFirst()){
            	do{
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    
                    if (pcTXTCAB1.length() > 48)
                        pcTXTCAB1 = pcTXTCAB1.substring(0, 48);
                    if (pcTXTCAB2.length() > 48)
                        pcTXTCAB2 = pcTXTCAB2.substring(0, 48);
                    if (pcTXTCAB3.length() > 48)
                        pcTXTCAB3 = pcTXTCAB3.substring(0, 48);
                    if (pcTXTCAB4.length() > 48)
                        pcTXTCAB4 = pcTXTCAB4.substring(0, 48);
                    if (pcTXTCAB5.length() > 48)
                        pcTXTCAB5 = pcTXTCAB5.substring(0, 48);

                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 48);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 48);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 48);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 48);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 48);
				}while(rdr.moveToNext());    	
            }
            rdr.close();
        }
        catch (Exception e) {
        	Toast.makeText(this , "Error en cargar datos cabecera" , Toast.LENGTH_LONG).show();
		}
    }
    
    
    
    /**
     * Same as CargaParamCAB2 but with a fixed width of 40 characters for the Epson layout.
     */
    private void CargaParamCABEpson()
    {
    	try
        {
    		String cQuery = "SELECT * FROM Textostic WHERE Textostic.fiTicUsu = " + oGeneral.getAge() +
        			" AND Textostic.fcTicDos = '0' AND Textostic.fiTic_ind = 1 ";

        	Cursor rdr = db.rawQuery(cQuery, null);
           
            if(rdr.moveToFirst()){
            	do{
                    pcTXTCAB1 = rdr.getString(3).trim();
                    pcTXTCAB2 = rdr.getString(4).trim();
                    pcTXTCAB3 = rdr.getString(5).trim();
                    pcTXTCAB4 = rdr.getString(6).trim();
                    pcTXTCAB5 = rdr.getString(7).trim();
                    
                    if (pcTXTCAB1.length() > 40)
                        pcTXTCAB1 = pcTXTCAB1.substring(0, 40);
                    if (pcTXTCAB2.length() > 40)
                        pcTXTCAB2 = pcTXTCAB2.substring(0, 40);
                    if (pcTXTCAB3.length() > 40)
                        pcTXTCAB3 = pcTXTCAB3.substring(0, 40);
                    if (pcTXTCAB4.length() > 40)
                        pcTXTCAB4 = pcTXTCAB4.substring(0, 40);
                    if (pcTXTCAB5.length() > 40)
                        pcTXTCAB5 = pcTXTCAB5.substring(0, 40);

                    pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 40);
                    pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 40);
                    pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 40);
                    pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 40);
                    pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 40);
                    
                                                                     
            	}while(rdr.moveToNext());    	
            }
            rdr.close();
        		        	
        }
        catch (Exception e)
        {
        	Toast.makeText(this , "Error en cargar datos cabecera" , Toast.LENGTH_LONG).show();
        }
    }
    
    private int piXXCab, piXXLin, piXXPie, piXXCorte, piXXPapel, piXXLibre; 
    
    
    private final int[] piLinporPag = new int[50];
    private int piHuecoP = 0, piHuecoG = 0;
    
    /**
     * Splits the TmpImp rows into pages. Rows of type C, D or F count as header, L as detail and
     * N, P, U or V as footer. If anything throws, piLinporPag keeps only the pages filled so far.
     */
    private void TestOcupa()
    {
    	try
        { 
            int ill = 0;
            piXXPapel = oAgente.getLinImp();

            String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo " +
            "FROM TmpImp ORDER BY fcImpTip";
             
        	Cursor rdr1 = db.rawQuery(cQuery, null);
           
            if(rdr1.moveToFirst()){
            	do{
            		String cTip =rdr1.getString(0);
                     
                    if ((cTip.trim().equals("C")) || (cTip.trim().equals("D"))
                        ||(cTip.trim().equals("F")))
                    {
                        // These counters are added to without being reset here, so a second call
                        // counts on top of the first.
                        piXXCab = piXXCab + 1;
                    }
                    if ((cTip.trim().equals("L")))
                    {
                        piXXLin = piXXLin + 1;
                    }
                    if (((cTip.trim().equals("N")) || (cTip.trim().equals("P")))
                        ||((cTip.trim().equals("U")) || (cTip.trim().equals("V"))))
                    {
                        piXXPie = piXXPie + 1;
                    }
            	}while(rdr1.moveToNext());
            }
            rdr1.close();
            
            piXXCorte = 6;
            piXXLibre = 1;
            

            // piHuecoP is the number of detail lines that fit on a page that also carries the
            // footer. Example: 60 paper lines, 10 header, 5 footer and 6 for the cut give 39.
            piHuecoP = piXXPapel - piXXCab - piXXPie - piXXCorte;

            // If all detail lines plus one free line fit beside header and footer, everything goes
            // on a single page. Example: 20 L rows plus 1 free line is 21, under 39, so page 0
            // holds 21 lines.
            if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre))
            {
                piLinporPag[0] = piXXLin + piXXLibre;
            }
            else
            {
                // Full pages carry no footer, only 3 spare lines. Example: 60 - 10 - 6 - 3 = 41
                // lines per full page.
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                int iPagG = (piXXLin + piXXLibre) / piHuecoG;

                if (iPagG < 1)
                {
                    // Fewer lines than one full page but too many for a page with footer. The
                    // first page is filled to piHuecoP and the rest spills onto a second page.
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
                }
                else
                {
                    int x = 0;

                    for (x = 0; x <= iPagG-1; x++)
                    {
                        piLinporPag[x] = piHuecoG;
                        ill++;
                    }
                    // Example: 100 L rows plus 1 free line over 41-line pages gives 2 full pages
                    // and a remainder of 19. Since 19 <= 39, the last page holds 19 lines with the
                    // footer.
                    int iUltimaPag =(piXXLin + piXXLibre) % piHuecoG;

                    // The remainder does not fit beside the footer, so it is split, and the footer
                    // goes on a final page of its own.
                    if (iUltimaPag > piHuecoP)
                    {
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill + 1] = iUltimaPag - piHuecoP;
                    }
                    else
                        piLinporPag[ill] = iUltimaPag;
                }
            }
        }
        catch (Exception e){}
    }
   
    
	/**
	 * Shows the common dialog. With lYesNo a handler is created whose callback throws
	 * RuntimeException. With lParada, Looper.loop() below runs a nested message loop, so this call
	 * blocks until a dispatched message throws; the empty catch then returns control to the
	 * caller.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida)
	{

		final TextView tvTitu, tvMensa, tvMensa2;
        final LinearLayout linearLayout2;
        final LinearLayout lybtAcep;
		final Button btAceptar, btNo, btSi;

		if(lYesNo)
		{
			//Preparo el manejador de respuestas
			
	       	handler = new Handler(
	            new Handler.Callback() {

					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}

	            });
	       	
		}
		
		customDialog = new Dialog(FrmImpriPendCobro.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		tvTitu= (TextView) customDialog.findViewById(R.id.tvTitulo); 
		tvTitu.setText(cTitu);
		tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1); 
		tvMensa.setText(cMensaje);
		tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2); 
		tvMensa2.setText(cMensaje2);
		
		lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtAcep.setVisibility(View.VISIBLE);
		 
		btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		btNo = (Button) customDialog.findViewById(R.id.btNo);
		btSi = (Button) customDialog.findViewById(R.id.btSi);
		
		
		if(!lYesNo){
			btAceptar.setVisibility(View.VISIBLE);  
			btNo.setVisibility(View.GONE);  
			btSi.setVisibility(View.GONE); 
		}else{		
			btAceptar.setVisibility(View.GONE);  
			btNo.setVisibility(View.VISIBLE);  
			btSi.setVisibility(View.VISIBLE); 
		}
        
        
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
    	
		linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		
		btNo.setOnClickListener(
				new View.OnClickListener()
				{	
					public void onClick(View v) 
					{
						// Posting the message makes the handler throw inside the nested loop,
						// which is what releases a caller blocked by lParada.
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
			});
		btSi.setOnClickListener(
				new View.OnClickListener()
				{					
					public void onClick(View v) 
					{
						customDialog.dismiss();
						// Yes ends the activity without releasing the nested loop.
						Salida();
					}
			});
		
		btAceptar.setOnClickListener(
				new View.OnClickListener()
				{					
					public void onClick(View v) 
					{
						customDialog.dismiss();
						if(lSalida)
							Salida();
					}
			});


		customDialog.show();
		
		if(lParada){
	        try
	        {
	            Looper.loop();
	        }
	        catch(RuntimeException e2)
	        {
	        }			
		}

	}
    
    

	private void CargaGestores(){
	try{        
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorIMP = new GestorTmpImp(db);
		gestorCLI = new GestorCliente(db);
        
	}catch(Exception error){
		Toast.makeText(getApplicationContext() , ""+error , Toast.LENGTH_SHORT).show();
	}
	}	
	
	public boolean AbrirBD(){
		try{
			myBDAdapter=new GestorBD(this);
			db=myBDAdapter.getWritableDatabase();
			return true;
			
		}catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
     }
	
	
    private boolean CargaGenerales(){
    	try{
    		this.oGeneral = this.gestorGEN.leeGeneral();
    		if(oGeneral != null)
    			return true;
    		else
				return false;
    	}catch(Exception error){
    		return false;
		}
    }
   
    
	private boolean CargaCliente(){
		try{
			// The second key is piDE passed as its decimal text.
			oCliente=gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(), "%d", piDE));
    		if(oCliente != null)
    			return true;
    		else
				return false;
    	}catch(Exception error){
    		Toast.makeText(this , error.getMessage() , Toast.LENGTH_LONG).show();
    		return false;
		}		
	}
	
	private boolean CargaAgente(){
    	try{
    		this.oAgente = this.gestorAGE.leeAgente(oGeneral.getAge());
    		if(oAgente != null)
    			return true;
    		else
				return false;
    	}catch(Exception error){
    		return false;
		}
	}
	
	/**
	 * Without saved preferences the licence is "" and the database is taken as not on the SD card.
	 */
	public void leeParametros(){
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia" ,"");
		plSD = prefe.getBoolean("sdBD", false);	
	}
	
	/**
	 * Releases the printer port, then flushes and closes the streams before the socket under them.
	 * The database is closed even if that part throws, and finish() comes last.
	 */
	private void Salida() {
		try { 
			if (bluetoothPort != null) {
	            bluetoothPort.disconnect();
	        }
			
			if(mmOutputStream != null){
			 mmOutputStream.flush();
			 mmOutputStream.close();
			}
			 if(mmInputStream != null)
				 mmInputStream.close();
			 if(mmSocket != null)
				 mmSocket.close();
			}catch(Exception error){
				Toast.makeText(this , error.getMessage() , Toast.LENGTH_LONG).show();
			}
		
		if(db != null)
			db.close();
		// Se cierra éste adaptador de base de datos y finaliza con el Activity
		myBDAdapter.close();		
		finish();
	}
	

	/**
	 * Exit-only dialog. Looper.loop() blocks the caller until a dispatched message throws
	 * RuntimeException. Accepting closes everything and finishes the activity.
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2)
	{

		TextView tvTitu, tvMensa, tvMensa2;
        LinearLayout lybtYN, lybtAcep;
		Button btAceptar;

		customDialog = new Dialog(FrmImpriPendCobro.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		tvTitu= (TextView) customDialog.findViewById(R.id.tvTitulo); 
		tvTitu.setText(cTitu);
		tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1); 
		tvMensa.setText(cMensaje);
		tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2); 
		tvMensa2.setText(cMensaje2);
		
		lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		
		btAceptar.setOnClickListener(
				new View.OnClickListener()
				{	
					public void onClick(View v) 
					{
						customDialog.dismiss();
						Salida();
					}
			});

		customDialog.show();
        try
        {
            Looper.loop();
        }
        catch(RuntimeException e2)
        {
        }
		
	}

	/**
	 * Returns 0 for any text that is not a whole number. Commas become points, so "1,5" turns into
	 * "1.5", which parseInt rejects, giving 0. A null argument throws NullPointerException, since
	 * only NumberFormatException is caught.
	 */
	private int StringToInteger(String cValor){
		int iRes=0;
		try{	
			String cRespaldo = cValor.trim().replace(",",".");
			iRes=Integer.parseInt(cRespaldo);
			return iRes;
			
		}catch(NumberFormatException e) { 
			return 0;
		}
	}
	
	
	private BluetoothPort bluetoothPort;
}
