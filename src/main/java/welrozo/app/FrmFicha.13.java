package welrozo.app;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

	private GestorGeneral gestorGEN;
    private General oGeneral;
	private SQLiteDatabase db;

	private int piDE;
    private String pcCli;
    private String pcWSAgente;
    private boolean plTieneWS;

    private Dialog ReservasDialgo = null;

    private Handler handler = null;
    /**
     * Answer of the last Yes/No dialog: true for Sí, false for No.
     */
    private boolean plResul = false;

    /**
     * Says whether the client has something pending for this article/presentation or for any
     * article/presentation sharing one of its barcodes. It checks pending customer stock in the
     * date range first, then kits, then (only when dObjCon < 100) open sales orders. It stops at
     * the first match.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
	    /*
	    	  Indica si tiene pendiente el mismo eancode que estamos recogiendo
        */

		String cQ1;
		String cQ2;
		boolean lCumplido = false;
		
		cQ1 = "SELECT fcBarrCod FROM CODBARR"+
          	  "\tWHERE fcBarrArt = ?"+
          	  " AND fiBarrPrese = "+iPres; 
		
		Cursor c1 = db.rawQuery(cQ1, new String[] { String.valueOf(cArt) });
		if (c1.moveToFirst()) {
		   do 
		   {   
		        // Barcodes are matched after TRIM, so codes stored with padding still link the
		        // article/presentation pairs that share them.
		        cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR"+
            		  "\tWHERE TRIM(fcBarrCod) = ?";

		        Cursor c2 = db.rawQuery(cQ2, new String[] { c1.getString(0).trim() });
		        if (c2.moveToFirst()) {
		           do 
		           {
		               String cArt1     = c2.getString(0);
		               int iPres1     = c2.getInt(1);
		                
		               String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND "+
			        			   		  " fiEstPre = "+iPres1+" AND"+
			        			   		  " fcEstFecha BETWEEN ? AND ? AND"+
			        			   		  " fcEstCli = ? AND fiEstDE = "+piDE+" And fdEstCan > 0 ";

		                Cursor cEstCli2 = db.rawQuery(cQuery8, new String[] { String.valueOf(cArt1),
		                        String.valueOf(cFecha1), String.valueOf(cFecha2), String.valueOf(pcCli) });

		               if (cEstCli2.moveToFirst()) { lCumplido = true; }
		               
		               // Para probar si el artículo está en un kit, se le pasa dObjCon para que pueda aprobar la comprobación
		               // en todos los materiales del kit
		               if (!lCumplido) { lCumplido = this.EstaEnUnKit (cArt1, iPres1, cFecha1, cFecha2, dObjCon);   }

		               // With dObjCon at 100 or more, the sales-order check is skipped. Unlike the
		               // stock query, the order query ignores the date range.
		               if ((lCumplido == false) && (cEstCli2.moveToFirst()==false) && (dObjCon < 100 ) )   
		               {
		            	   // Si no tiene pendiente saldo recogido, comprueba si está en ped.de clientes
		            	   String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = "+iPres1+
				        			   " AND L.fcPed = C.fcPedido  AND C.fcCliente = ? AND C.fiDE = "+piDE +" AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
		            	   
		            	   Cursor cPedLin = db.rawQuery(cQuery9, new String[] { String.valueOf(cArt1), String.valueOf(pcCli) });
		            	   if (cPedLin.moveToFirst()) { 
		            		   lCumplido= true;
		            	   } else { 
		            		   lCumplido = false; }
		            	   
		            	   cPedLin.close(); 
		               }
		                  
		               cEstCli2.close();
					} while (c2.moveToNext() && (lCumplido == false) );
		        }
		        
		        c2.close();
		   } while (c1.moveToNext() && (lCumplido == false) );
		}
		
		c1.close();
		return lCumplido;
    }

    private void GrabaOrdenImp(String cPedido,int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress) {
	    /*
	    Graba en TmpImTrz el orden de impresión del artículo/presentación del pedido, si aún no está grabado
        */

		Cursor c;
		boolean lYa;
        // Inicializar maximo
        int iOrden = 0;

        int id = 0;
        lYa = false;
        
		try {
			String cQuery = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz" +
            				" WHERE TmpImTrz.fcImTPedido = ?"+
            				" AND TmpImTrz.fiImTEje = "+ String.format(Locale.getDefault(),"%04d", iEje) +
            				" AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = "+String.format(Locale.getDefault(),"%d", iCen)+
            				" AND TmpImTrz.fiImTTermi = "+String.format(Locale.getDefault(),"%02d", iTer) + 
            				" AND TmpImTrz.fdImTNumero = "+String.format(Locale.getDefault(),"%f", dNum).replace(",", ".");

			c = db.rawQuery(cQuery, new String[] { String.valueOf(cPedido), String.valueOf(cSer) });
			if (c.moveToFirst()) {
	            do {
	            	if (c.getString(1).trim().equals(cArticulo.trim())) {
	           			if (c.getInt(2)==iPress) { lYa = true; }
	            	} 
	            	if (lYa == false) {
	            	   if (c.getInt(0)>iOrden) { iOrden = c.getInt(0); } 
	            	} 
	            } while(c.moveToNext());
			}    
			c.close();
			
			// New order = highest existing order for this document + 1, so the first article of a
			// document gets 1. If the article/presentation is already present, nothing is written.
			if (lYa == false) { 
				iOrden++;
                
				// The index is global to the table. On an empty table MAX is NULL, getInt returns
				// 0, and the first id is 1.
				c = db.rawQuery("SELECT MAX(fiImT_Ind) FROM TmpImTrz",null);
				if (c.moveToFirst()) { id = c.getInt(0); }

                id++;
				c.close();

				String cComm1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (";
				String cComm2 = String.format(Locale.getDefault(),"%d", id)+",?,"+
                                String.format(Locale.getDefault(),"%04d", iEje)+",?,"+
                                String.format(Locale.getDefault(),"%d", iCen)+","+
				                String.format(Locale.getDefault(),"%d", iTer)+","+
                                String.format(Locale.getDefault(),"%f",dNum).replace(",", ".")+","+
                                "?,"+
                                String.format(Locale.getDefault(),"%03d", iPress)+","+
                                String.format(Locale.getDefault(),"%d", iOrden)+")";
				String cCommand = cComm1 + cComm2;
				
				db.execSQL(cCommand, new Object[] { String.valueOf(cPedido), String.valueOf(cSer), String.valueOf(cArticulo) });
            }
		} catch (Exception e) 
		{
	        // Errors are only shown as a toast. The caller is not told whether the order was
	        // written.
	        Toast.makeText(getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * Returns true if any transfer line of an article flagged "1" for traceability has lot
	 * quantities that do not add up to the line quantity. For example, a line of 10 with lots 4
	 * and 6 is prepared. A row with a blank lot does not count towards the sum.
	 */
	private boolean RecargasNOPreparadas() {
	    /* Indica si alguna de las recargas con trazabilidad no está preparada
	     */
        float dCantiTot, dCantiSuma;
		String cQuery, cObliTRZ, cLoteLeido;
		boolean lRes = false;         

		try {
			cQuery  = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B "+ 
       		    	  "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese"; 
                       
		    Cursor rdr2 = db.rawQuery(cQuery,null);
			if (rdr2.moveToFirst()) {
	          do {
	              int iRecarga = rdr2.getInt(6);
                  // Los artículos que no tengan la obliga de trazabilidad en ERP no entran en ningún caso
                  if (rdr2.getString(7).trim().equals("1")) {
	                  // Excepto para la licencia HIE, empresa 031, delegación 01
	                  if ((!FrmStart.cshLicencia.equals("HIE")) || (!FrmStart.cshEmpresa.equals("031")) || (!FrmStart.cshDelegacion.equals("01"))) {

	                      cObliTRZ = ""; dCantiTot = 0; dCantiSuma = 0;
	                      cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ?" +
	                              " AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", rdr2.getInt(1));

	                      Cursor rdr = db.rawQuery(cQuery, new String[] { String.valueOf(rdr2.getString(0)) });
	                      if (rdr.moveToFirst()) {
	                          do {
	                              cObliTRZ = rdr.getString(0);
	                          } while (rdr.moveToNext());
	                      }
	                      rdr.close();

	                      if (cObliTRZ.trim().equals(""))
	                          oGeneral.getTrzObli();

	                      dCantiTot = rdr2.getFloat(2);
	                      int iLin = rdr2.getInt(4);

	                      cQuery = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", iRecarga) +
	                              " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", iLin);

	                      Cursor rdr1 = db.rawQuery(cQuery, null);
	                      if (rdr1.moveToFirst()) {
	                          do {
	                              cLoteLeido = rdr1.getString(5);
	                              if (!cLoteLeido.trim().equals("")) {
	                                  dCantiSuma = dCantiSuma + rdr1.getFloat(4);
	                              }
	                          } while (rdr1.moveToNext());
	                      }
	                      rdr1.close();

	                      // Exact float comparison: any difference, however small, marks the
	                      // recharge as not prepared.
	                      if (dCantiSuma != dCantiTot) {
	                          lRes = true;
	                      }
	                  }
	              }

	          } while (rdr2.moveToNext());
	        }
	
	        rdr2.close();
	        
		} catch (Exception e) 
		{  
			// Any failure counts as "not prepared", so the caller errs on the side of blocking.
			lRes = true;
			this.AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this.getActivity());
		}

		return lRes;
	}
	
	private void Finaliza(Intent i) {

	    // -1 is Activity.RESULT_OK.
	    getActivity().setResult(-1,i);
		getActivity().finish();

	}

	/**
	 * True only with web service, a GRE distributor, and a trimmed agent string longer than 5
	 * characters with '1' at index 1, 2 or 3. Index 0 is ignored, so "010000" gives true and
	 * "100000" gives false. A null agent is treated as empty.
	 */
	private boolean TieneNotifica() {
        boolean lRes = false;
        if (plTieneWS) {
            if (gestorGEN.DistribuidorGRE()) {
                if (pcWSAgente == null) {
                    pcWSAgente = "";
                }
                if (pcWSAgente.trim().length() > 5) {
                    if (pcWSAgente.trim().substring(1, 2).equals("1")) {
                        lRes = true;
                    }
                    if (pcWSAgente.trim().substring(2, 3).equals("1")) {
                        lRes = true;
                    }
                    if (pcWSAgente.trim().substring(3, 4).equals("1")) {
                        lRes = true;
                    }
                }
            }
        }
        return lRes;
	}
   
	public void DialogoReservas(String cTitu, String cMensaje, String cMensaje2,boolean lYesNo) {

		// Only one dialog is kept. A previous one is closed before its reference is replaced.
		if (ReservasDialgo != null) {
           ReservasDialgo.dismiss();
		}

		try {
           
	       if (lYesNo) {  
	           // Sale del bucle modal de Looper.loop() al recibir el mensaje de los botones Sí/No
	     	   handler = new Handler(new Handler.Callback(){
                     public boolean handleMessage(Message msg) {
                    	  throw new RuntimeException();
                     }
                 });	
	       }
	       
	       ReservasDialgo = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
	       
	       ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
	       
	        // The dialog cannot be cancelled, so in Yes/No mode only btSi or btNo can end the
	        // nested loop.
	        ReservasDialgo.setCancelable(false);
	        
		    ReservasDialgo.setContentView(R.layout.dialogo_comun);
		    
		    TextView tvTitu = (TextView) ReservasDialgo.findViewById(R.id.tvTitulo);
		    tvTitu.setText(cTitu);
		       
		    TextView tvMensa = (TextView) ReservasDialgo.findViewById(R.id.tvMsj1);	 
		    tvMensa.setText(cMensaje);

		    TextView tvMensa2 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

		    LinearLayout lybtYN = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtYN); 
		    LinearLayout lybtAcep = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtAcep);
		    
		    tvMensa.setText(cMensaje);
		    
		    if (lYesNo==false) {
		    	lybtYN.setVisibility(View.GONE);
		    	lybtAcep.setVisibility(View.VISIBLE);
		    } else {
		    	lybtYN.setVisibility(View.VISIBLE);
		    	lybtAcep.setVisibility(View.GONE);
		    }
		    
		    Button btNo = (Button) ReservasDialgo.findViewById(R.id.btNo);

		    // Returning true consumes every key event on the button, so keys cannot trigger
		    // Yes/No. Only a click can.
		    btNo.setOnKeyListener(new View.OnKeyListener() {

	        	@Override
	        	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
	        		return true;
	        	}
	        });
		    
            Button btSi = (Button) ReservasDialgo.findViewById(R.id.btSi);

            btSi.setOnKeyListener(new View.OnKeyListener() {

	        	@Override
	        	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
	        		return true;
	        	}
	        });

		    btNo.setOnClickListener(new View.OnClickListener() {
            	
                public void onClick(View v) {
                    
                	try  {
                		plResul = false;
                		// The message is only processed after this click handler returns, so
                		// dismissing afterwards is still seen before the loop exits.
                		handler.sendMessage(handler.obtainMessage());
                		ReservasDialgo.dismiss();
                	} catch (Exception e)
                	{
                	   Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
                	}
                 }
              });            
                  
                  
		    btSi.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					try {
						plResul = true;
						handler.sendMessage(handler.obtainMessage());
						ReservasDialgo.dismiss();
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});

		    Button btAceptar = (Button) ReservasDialgo.findViewById(R.id.btAceptar);
		    btAceptar.setOnClickListener(new View.OnClickListener() {

            	public void onClick(View v) {
	                ReservasDialgo.dismiss();
	          
                 }
	        });
		    
            ReservasDialgo.show();
            
            if (lYesNo) {
	     	   try  {
	               // Yes/No mode blocks here in a nested message loop. A button click posts a
	               // message whose handler throws, which unwinds out of Looper.loop() into the
	               // catch below. The call then returns with plResul set.
	               Looper.loop();
	     	   }
	     	   catch(RuntimeException e2)
	     	   {
	     		   ReservasDialgo.dismiss();
	     	   }	
	        }

        } catch (Exception e1) {
        	ReservasDialgo.dismiss();
        }
	
	}
	
}
