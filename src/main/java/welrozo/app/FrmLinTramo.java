/*
 * Shows the gift items of a promotion split into up to five tiers, and lets the user pick gifts
 * only from the tier passed in as reached, up to that tier's gift count. onCreate reads the order
 * keys, the tier numbers, the tier query text and the accumulated amount from the intent. It then
 * opens the database and loads the general settings, after which YaGrabadas copies gift lines
 * already saved on the order into the temporary table as type 12 and Listado builds the list. Each
 * tap on a reached item adds or removes its temporary row and calls Listado again to rebuild the
 * list. OK closes with RESULT_OK only when lee12(12) equals the allowed gift count.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.KittDesAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpNew;
import welrozo.beans.General;
import welrozo.beans.KittArt;
import welrozo.beans.MdShared;
import welrozo.beans.TmpNewArt;

public class FrmLinTramo extends Activity{

	private Button btnOK;
	private Button btnSalir;
	private TextView tvTotal;

	/**
	 * piTramo and piOkTramo pick the reached tier in Listado; when both are zero the screen only
	 * lists items, with no total and no reached tier.
	 */
	private int piTramo;
	private int piOkTramo;
	/**
	 * Full SQL text run unchanged by Listado; its columns must follow the layout Listado reads.
	 */
	private String pcClaTramo;
	private float pdTotal;

	/**
	 * Keys of the order whose existing gift lines YaGrabadas reads.
	 */
	private String pcShPedido;
	private int piShEjercicio;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	private float pdShNumero;

	private int piDeciCan;
	/**
	 * Gift count allowed for the reached tier, set by Listado and checked both on tap and in
	 * Salida.
	 */
	private int piNumObs;

	/**
	 * List index of the first item of the reached tier, or -1 when there is none; used to scroll
	 * there on first display.
	 */
	private int piPosi=0;

	/**
	 * Number of reached-tier items already present in the temporary table, recounted from zero on
	 * every Listado run.
	 */
	private int piSelecc;
	private String pcCodSel;
	private int piPreSel;
	private float pdCanSel;
	private String pcDesSel;
	private String pcPrECla;
	private int piLin;
	private int piSubLin;

	private GestorBD myBDAdapter;
	private SQLiteDatabase db=null;
	private Cursor cr;
	private Cursor crPlus;
	private TextView tvTitu;

	private GestorGeneral gestorGEN;
	private GestorTmpNew gestorTmpNew;
	private General oGeneral;
	private TmpNewArt oTmpNewArt;

	private ListView lv;
 	private ArrayList<KittArt>  Lista_kit;
 	private KittArt oKittArt;

	/**
	 * Scroll position and top offset saved on each tap, so the rebuilt list reopens where the user
	 * was.
	 */
	private int piPosition;
	private int piOffset;

	public FrmLinTramo() {
		this.piPosition = 0;
		this.piOffset = 0;
		this.piPosi=0;
		Lista_kit = new ArrayList<KittArt>();
	}
	
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.pantalla_listainven);
        Bundle extras = getIntent().getExtras();
        piTramo=extras.getInt("Tramo");
        piOkTramo=extras.getInt("TramoOk");
        pcClaTramo=extras.getString("Clave");
        pdTotal= extras.getFloat("Acum");

		pcShPedido=extras.getString("Pedido");
		piShEjercicio=extras.getInt("Ejercicio");
		pcShSerie=extras.getString("Serie");
		piShCentro=extras.getInt("Centro");
		pcShEmisor=extras.getString("Terminal");
		pdShNumero=extras.getFloat("Numero");

        tvTotal = (TextView)findViewById(R.id.tvTotal);
        lv = (ListView) findViewById(R.id.listView1);
        tvTitu=(TextView)findViewById(R.id.tvTitulo);
        tvTitu.setText("Politica promocional");
       
        // Both tier values zero means list-only mode, so the accumulated total is hidden.
        if (piTramo==0 && piOkTramo==0) {
            tvTotal.setVisibility(View.GONE);	
        }else{
        	tvTotal.setText("Acumulado: "+ MdShared.fFormataVer(this.pdTotal,2));
        }
        btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Acerado(12) is run on the temporary table before leaving, as it is at start.
				gestorTmpNew.Acerado(12);
				finish();
			}
		});

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setVisibility(View.VISIBLE);
		
		btnOK.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0) {
				Salida();		
			}
		});
		
		if (AbrirBD()==true){
			CargaGestores();
			if (CargaGenerales()==true){
	            piDeciCan=oGeneral.getDeciCan();
	            // Acerado(12) runs before YaGrabadas writes the order's type-12 rows, so Listado
	            // sees those rows when it marks chosen items.
	            gestorTmpNew.Acerado(12);
	            YaGrabadas();
	            Listado();
			}else{
				Aviso("Inicio politica", "Error generales");
			}
		}else{
			// Without a database the screen closes when the notice is accepted.
			Aviso("No existe Base de Datos", "");
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened by AbrirBD; db stays null if opening failed.
		if (db!=null) db.close();
		super.onDestroy();
	}

	/**
	 * Copies the order's promotional lines (sublinea not 0, type 12) into the temporary table
	 * under type 12 and "P", keeping their class, line and subline, so Listado can star them as
	 * already chosen.
	 */
	private void YaGrabadas() {
		String cQuery;
		int iNum;
		
		try
		{			
			// Order and series are bound as parameters while the numeric keys are written into the
			// text; a terminal that does not parse becomes 0.
			cQuery =	"SELECT PedidosLin.fcArticulo," +
							   "PedidosLin.fiPress," +
							   "PedidosLin.fcPrECla," +
							   "PedidosLin.fiLinea," +
							   "PedidosLin.fiSublinea," +
							   "PedidosLin.fcDesc," +
							   "PedidosLin.fdCan "+
						"FROM PedidosLin "+
						"WHERE PedidosLin.fcPed = ?" +
							  " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjercicio) + " " +
							  " AND PedidosLin.fcSer = ?" +
							  " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) + " " +
							  " AND PedidosLin.fiTer = " + StringToInteger(pcShEmisor)+ " " +
							  " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + " "+
							  " AND fiSubLinea <> 0 " +
							  " AND fiPrETipo = 12 " +
						" ORDER BY PedidosLin.fiLinea ";



			crPlus = db.rawQuery(cQuery,new String[]{String.valueOf(pcShPedido),String.valueOf(pcShSerie)});
 			if (crPlus.moveToFirst()){
				do{
					// Each copied line gets a fresh id from siguienteID before it is written.
					iNum=gestorTmpNew.siguienteID();
					gestorTmpNew.GrabaTmp(iNum,12,"P",crPlus.getString(5),crPlus.getString(2),crPlus.getString(0),
							   crPlus.getInt(1),crPlus.getInt(3),crPlus.getInt(4),crPlus.getFloat(6));	
				}while(crPlus.moveToNext());
			}
			crPlus.close();
		    
		 }catch(Exception e){
				Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
		 }		
	}

	/**
	 * Reads the five tiers from the tier query, looks up each gift item in Articulos with its
	 * default image, and builds the adapter rows with a state: 0 in list-only mode, 1 for the
	 * reached tier, 2 for the others.
	 */
	private void Listado() {
		    int iLin;
			int i=0;
			int j=0;
			int[] iNumObs = new int[5];
			float[] dDesde = new float[5];
			
			int[][] iPreP = new int[5][4];
			String[][] cArtP = new String[5][4];
			float[][] dCanP = new float[5][4];
			
			float dValor=0;
			int iEstrella;
			String cQuery;

			iLin=0;
			piPosi=-1;
			
			try
			{			
				String cSQL= pcClaTramo;
			 			
			    // Column layout per row: 2 to 6 tier thresholds, 7 to 26 item codes, 27 to 46
			    // presentations, 47 to 66 gift quantities, 67 to 71 gift counts, four items per
			    // tier.
			    Cursor rdr2 = db.rawQuery(cSQL,null);
				// If the query returns several rows each one overwrites the arrays, so only the
				// last row is listed.
				if (rdr2.moveToFirst()){
					do{
						// cada fila trae los 5 tramos: desde, articulos, presentaciones y cantidades de regalo
						i=0;
						
						dDesde[i]=rdr2.getFloat(2);
			      		iNumObs[i]=rdr2.getInt(67);
					
			      		cArtP[i][0]=rdr2.getString(7);
			      		cArtP[i][1]=rdr2.getString(8);
			      		cArtP[i][2]=rdr2.getString(9);
			      		cArtP[i][3]=rdr2.getString(10);

			      		iPreP[i][0]=rdr2.getInt(27);
			      		iPreP[i][1]=rdr2.getInt(28);
			      		iPreP[i][2]=rdr2.getInt(29);
			      		iPreP[i][3]=rdr2.getInt(30);
  
			      		dCanP[i][0]=rdr2.getFloat(47);
			      		dCanP[i][1]=rdr2.getFloat(48);
			      		dCanP[i][2]=rdr2.getFloat(49);
			      		dCanP[i][3]=rdr2.getFloat(50);
			      		
			      		i=i+1;

			      		dDesde[i]=rdr2.getFloat(3);
			      		iNumObs[i]=rdr2.getInt(68);
					
			      		cArtP[i][0]=rdr2.getString(11);
			      		cArtP[i][1]=rdr2.getString(12);
			      		cArtP[i][2]=rdr2.getString(13);
			      		cArtP[i][3]=rdr2.getString(14);

			      		iPreP[i][0]=rdr2.getInt(31);
			      		iPreP[i][1]=rdr2.getInt(32);
			      		iPreP[i][2]=rdr2.getInt(33);
			      		iPreP[i][3]=rdr2.getInt(34);

			      		dCanP[i][0]=rdr2.getFloat(51);
			      		dCanP[i][1]=rdr2.getFloat(52);
			      		dCanP[i][2]=rdr2.getFloat(53);
			      		dCanP[i][3]=rdr2.getFloat(54);

			      		i=i+1;
			      		
			      		dDesde[i]=rdr2.getFloat(4);
			      		iNumObs[i]=rdr2.getInt(69);
					
			      		cArtP[i][0]=rdr2.getString(15);
			      		cArtP[i][1]=rdr2.getString(16);
			      		cArtP[i][2]=rdr2.getString(17);
			      		cArtP[i][3]=rdr2.getString(18);

			      		iPreP[i][0]=rdr2.getInt(35);
			      		iPreP[i][1]=rdr2.getInt(36);
			      		iPreP[i][2]=rdr2.getInt(37);
			      		iPreP[i][3]=rdr2.getInt(38);

			      		dCanP[i][0]=rdr2.getFloat(55);
			      		dCanP[i][1]=rdr2.getFloat(56);
			      		dCanP[i][2]=rdr2.getFloat(57);
			      		dCanP[i][3]=rdr2.getFloat(58);

			      		i=i+1;	
			      		
			      		dDesde[i]=rdr2.getFloat(5);
			      		iNumObs[i]=rdr2.getInt(70);

			      		cArtP[i][0]=rdr2.getString(19);
			      		cArtP[i][1]=rdr2.getString(20);
			      		cArtP[i][2]=rdr2.getString(21);
			      		cArtP[i][3]=rdr2.getString(22);

			      		iPreP[i][0]=rdr2.getInt(39);
			      		iPreP[i][1]=rdr2.getInt(40);
			      		iPreP[i][2]=rdr2.getInt(41);
			      		iPreP[i][3]=rdr2.getInt(42);

			      		dCanP[i][0]=rdr2.getFloat(59);
			      		dCanP[i][1]=rdr2.getFloat(60);
			      		dCanP[i][2]=rdr2.getFloat(61);
			      		dCanP[i][3]=rdr2.getFloat(62);

			      		i=i+1;
			      		dDesde[i]=rdr2.getFloat(6);
			      		iNumObs[i]=rdr2.getInt(71);

			      		cArtP[i][0]=rdr2.getString(23);
			      		cArtP[i][1]=rdr2.getString(24);
			      		cArtP[i][2]=rdr2.getString(25);
			      		cArtP[i][3]=rdr2.getString(26);

			      		iPreP[i][0]=rdr2.getInt(43);
			      		iPreP[i][1]=rdr2.getInt(44);
			      		iPreP[i][2]=rdr2.getInt(45);
			      		iPreP[i][3]=rdr2.getInt(46);

			      		dCanP[i][0]=rdr2.getFloat(63);
			      		dCanP[i][1]=rdr2.getFloat(64);
			      		dCanP[i][2]=rdr2.getFloat(65);
			      		dCanP[i][3]=rdr2.getFloat(66);
				
				
					}while(rdr2.moveToNext());
				}
				rdr2.close();
			    
			 }catch(Exception e){
					Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			 }
		
 try{

		    piSelecc=0;
			Lista_kit.clear();
			
			// Walks tier 0 to 4 and slot 0 to 3 in order, so items appear grouped by tier.
			for(i=0;i<5;i++){	
				for(j=0;j<4;j++){
					// Empty slots, null or blank code, are skipped.
					if (cArtP[i][j]==null){
						continue;
					}
					if (cArtP[i][j].trim().equals("")){
						continue;
					}
					try{
						cQuery =
						"SELECT Articulos.fcArtCodigo, " +
								"Articulos.fiArtPrese, " +
								"Articulos.fcArtDes, " +
								"Articulos.fcArtRes, " +
								"Articulos.fdArtMult, " +
								"Articulos.fdArtUndCsm, " +
								"Articulos.fdArtUndCom, " +
								"Articulos.fdArtUndLog, " +
								"Articulos.fdArtUndAlm, " +
								"Articulos.fcArtTipArt, " +
								"Articulos.fdArtTar1, " +
								"Articulos.fdArtTar2, " +
								"Articulos.fdArtTar3, " +
								"Articulos.fdArtTar4, " +
								"Articulos.fdArtTar5, " +
								"Articulos.fdArtTar6, " +
								"ARTIMG.fcArtImgFich from ARTICULOS " +
								"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
				    			"WHERE Articulos.fcArtCodigo = ?"+
				    			" AND Articulos.fiArtPrese = "+iPreP[i][j];
					    
						// Only the code is bound; the presentation number is written into the
						// text.
						cr = db.rawQuery(cQuery,new String[]{cArtP[i][j]});



 
						if (cr.moveToFirst()){
							do {
							// In list-only mode dValor stays at its starting 0 and no item is
							// marked reached or chosen.
							if (piTramo==0 && piOkTramo==0){
								iLin+=1;
								oKittArt=new KittArt(cr.getString(0),cr.getInt(1),cr.getString(2),"XXX",dDesde[i],dValor,dValor,dCanP[i][j],piDeciCan,0,0,cr.getString(16),iNumObs[i]);
								Lista_kit.add(oKittArt);
							}else{
								iLin+=1;
								// Tier index i matches when piTramo is i+2 or piOkTramo is i+1;
								// for example piTramo 3 or piOkTramo 2 both select index 1.
								if (i==piTramo-2 || i==piOkTramo-1){
							    	 if (piPosi==-1){
							    		 piPosi=iLin-1;
							    	 }
							    	 // Finding the item in the temporary table marks it with a
							    	 // star and counts it in piSelecc; its class, line and subline
							    	 // are kept in the fields.
							    	 oTmpNewArt=gestorTmpNew.leePlus(12,"P",cr.getString(0),cr.getInt(1));
							    	 if (oTmpNewArt!=null){
							    		 iEstrella=1;
										 pcPrECla=oTmpNewArt.getcCla();
										 piLin=oTmpNewArt.getiLin();
										 piSubLin=oTmpNewArt.getiSul();
										 piSelecc=piSelecc+1;
							    	 }else{
							    		 iEstrella=0; 
							    	 }		                                                                            
											
									// Amount still needed to reach this tier, never below zero:
									// threshold 500 with total 320 gives 180, with total 600 gives
									// 0.
									dValor=dDesde[i]-pdTotal;
									if (dValor<0){
										dValor=0;
									}
								
									oKittArt=new KittArt(cr.getString(0),cr.getInt(1),cr.getString(2),"XXX",dDesde[i],dValor,dValor,dCanP[i][j],piDeciCan,1,iEstrella,cr.getString(16),iNumObs[i]);
									piNumObs=iNumObs[i];
									Lista_kit.add(oKittArt);		
								}else{
									dValor=dDesde[i]-pdTotal;
									if (dValor<0){
										dValor=0;
									}
								
									// Items of tiers not reached get state 2 and are never
									// starred.
									oKittArt=new KittArt(cr.getString(0),cr.getInt(1),cr.getString(2),"XXX",dDesde[i],dValor,dValor,dCanP[i][j],piDeciCan,2,0,cr.getString(16),iNumObs[i]);
									Lista_kit.add(oKittArt);
								}
							}
							}while(cr.moveToNext());
						}
						cr.close();
					}catch(Exception e){
						Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
						
					}
				}
			}
			if (iLin!=0) cr.close();
			lv.setTextFilterEnabled(true);

			KittDesAdapter adapter = new KittDesAdapter(this,Lista_kit);
		    lv.setAdapter(adapter);


			// al pulsar un articulo del tramo conseguido se marca o desmarca como regalo
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(final AdapterView<?> parent, View v, int pos, long id) {
				
				// Saves the scroll position before anything else, so it is kept even when the tap
				// is then ignored.
				FrmLinTramo.this.piPosition = FrmLinTramo.this.lv.getFirstVisiblePosition();
				View v4 = FrmLinTramo.this.lv.getChildAt(0);
				FrmLinTramo.this.piOffset = (v4 == null)?0:v4.getTop();

				// Taps do nothing when there is no tier and no accumulated total.
				if (piTramo==0 && pdTotal==0 ){ 
					return;
				}
				KittDesAdapter adapter= (KittDesAdapter)parent.getAdapter();
				
				
				
				if (adapter.getConseguido(pos)==1){
					if (adapter.getElejido(pos)==0){
						// A new gift is refused once the chosen count reaches the tier's
						// allowance; with 2 allowed and 2 starred, a third tap only shows the
						// notice.
						if (piSelecc>=piNumObs){
							Toast.makeText(v.getContext(),"Maximo numero de regalos ya concedidos", Toast.LENGTH_LONG).show();	
							return;
						}else{
							pcCodSel=adapter.getCodK(pos);
							piPreSel=adapter.getPresK(pos);
							pdCanSel=adapter.getCan(pos);
							pcDesSel=adapter.getDes(pos);
							 ValidaLinea("+",pcCodSel,piPreSel,pdCanSel,pcDesSel);
							 // The list is rebuilt from the database after each change, which
							 // refreshes the stars and recounts piSelecc.
							 Listado();
						}
					}else{
						if (adapter.getConseguido(pos)==1){
							if (adapter.getElejido(pos)==1){
								pcCodSel=adapter.getCodK(pos);
								piPreSel=adapter.getPresK(pos);
								pdCanSel=adapter.getCan(pos);
								pcDesSel=adapter.getDes(pos);
								ValidaLinea("-",pcCodSel,piPreSel,pdCanSel,pcDesSel);
								Listado();
							}
						}
					}
				}

			};
			});		    
			
			
			OcultaTeclado();
			// First display scrolls to the reached tier, or the top if none; later rebuilds
			// restore the saved position and offset.
			if (this.piPosition == 0)
				 this.lv.setSelection(piPosi<0?0:piPosi);
			 else
				 this.lv.setSelectionFromTop(piPosition, piOffset);

		 }catch(Exception e){
				Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			}		
	    
	}

	/**
	 * "+" writes a temporary row for the item only if none exists, with the description prefixed
	 * "(P-PROM)", an empty class and line and subline 0; any other action deletes the item's row
	 * if present.
	 */
	private void ValidaLinea(String cAccion, String cArt, int iPres,float dCan,String cDes) {
			String lcD;
		try{
			lcD="(P-PROM)"+cDes;
			if (cAccion.trim().equals("+")){
				oTmpNewArt=gestorTmpNew.leePlus(12,"P",cArt,iPres);
				if (oTmpNewArt==null){
					int iNum=gestorTmpNew.siguienteID();
					gestorTmpNew.GrabaTmp(iNum,12, "P", lcD, "", cArt, iPres, 0,0, dCan);
				}
			}else{
				oTmpNewArt=gestorTmpNew.leePlus(12,"P",cArt,iPres);
				if (oTmpNewArt!=null){
					gestorTmpNew.Borrar(12, "P", cArt, iPres);
				}
				
			}
		}catch(Exception trcErr){
			Toast.makeText(this, ""+trcErr.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Leaves with RESULT_OK only when lee12(12) equals piNumObs; otherwise it shows how many gifts
     * must be chosen and stays open.
     */
    private void Salida()
	{
	if (gestorTmpNew.lee12(12)!=this.piNumObs){
		Toast.makeText(this, "Debe seleccionar "+piNumObs+" articulos de regalo.", Toast.LENGTH_LONG).show();
	}else{ 		
		setResult(RESULT_OK);
		finish();
	}
	}

	/**
	 * Returns false and shows the error when the database cannot be opened, leaving db null.
	 */
	public boolean AbrirBD(){
		 try
		 {
			 myBDAdapter = new GestorBD(this);
			 db = myBDAdapter.getWritableDatabase();
			 return true;
		 }catch (Exception e){
			 Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			 return false;
		 }
	}

	/**
	 * Both helpers share the one database handle opened by AbrirBD.
	 */
	private boolean CargaGestores() {
		try{
			this.gestorGEN = new GestorGeneral(db);
			this.gestorTmpNew = new GestorTmpNew(db);
		}catch(Exception e){
			return false;
		}
	   return true;
	}
	
	/**
	 * Fails when the settings row is missing as well as on error.
	 */
	private boolean CargaGenerales() {
		try{
			this.oGeneral = gestorGEN.leeGeneral();
			if (this.oGeneral!=null) return true; else return false;
		}catch(Exception e){
			return false;
		}
	}

	

	/**
	 * Shows a blocking notice with one button; a blank title is replaced by a fixed title.
	 */
	public void Aviso(String cTitu,String cMensaje)
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 if (cTitu.trim().equals("")){
				 builder.setTitle("Teradroid (Nortesoft)"); 
			 }else{
				 builder.setTitle(cTitu);			 }
			 builder.setMessage(cMensaje).setCancelable(false);
			 	builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int id)
					{
						dialog.cancel();
			            dialog.dismiss();
			            // Closing the notice also ends the screen when no database was opened.
			            if (db==null) finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
	}
	
	/**
	 * Commas become dots before parsing, so "1,5" turns into "1.5", which Integer.parseInt
	 * rejects; any unparsable text yields 0.
	 */
	private int StringToInteger(String cValor) {
		try {
			int iRes = Integer.parseInt(cValor.trim().replace(",","."));
			return iRes;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
	
	
	/**
	 * Sets the window to keep the soft keyboard hidden and also hides it from any view that holds
	 * focus.
	 */
	private void OcultaTeclado() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();
		
		if(cur_focus != null)
			inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
	}



}
