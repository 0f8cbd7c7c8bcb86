/*
 * Lets the user pick one escalado group from the TmpSelAs work table and writes that group's rows
 * into the order as new PedidosLin sub-lines. onCreate opens one writable database, builds every
 * Gestor helper on that shared handle and loads the General settings. It then deletes whatever an
 * earlier escalado recorded for the order and fills the list. The write path runs GrabaLineas,
 * then NuevaPrEScalado, then LineaPREX once per remaining row; each such row may move stock and
 * insert one line. The order key read from the Intent extras is shared state that every lookup and
 * write uses.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Residuos;

/**
 * Screen that lists the escalado rows held in TmpSelAs, grouped by fiSelOrd with a "GRUPO : "
 * header per group. Tapping a header keeps only that group in TmpSelAs, writes it into the order
 * and returns RESULT_OK.
 * Leaving with the exit button empties TmpSelAs and returns RESULT_CANCELED.
 */
public class FrmEscalados extends Activity {

	/**
	 * Order code. An empty value sends stock changes to GestorAlmaWW and any other value to
	 * GestorAlmacen (see ActuExistencias and BorraYaGrabado).
	 */
	private String pcPed;
    private String pcSerie;
    /**
     * Together with pcPed and pcSerie, these form the order key passed to every PedidosLin lookup
     * and written into each inserted line.
     */
    private int piEjer;
    private int piCen;
    private int piTer;
    /**
     * Document number kept as a float. The INSERT writes it with %f and swaps a comma for a dot,
     * so the SQL literal stays a single number under any locale.
     */
    private float pdNum;
    /**
     * Unless this equals "Pedido", BorraYaGrabado also reverses the stock of previously recorded
     * escalado lines.
     */
    private String pcDocDoc;
    private String pcTipDoc;
    /**
     * When this is "0", trazabilidad rows are left untouched by BorraYaGrabado.
     */
    private String pcTipoTRZ;
    /**
     * Filled from the same "TipoDocu" extra as pcTipDoc; LineaPREX writes it as the fcPrECla
     * value.
     */
    private String pcClaTramo;
    private String pcParAgePV;
    /**
     * These three decide in LineaPREX whether the article's residue group is looked up: it is when
     * pcParAgeTR is "0", or when both pcTipoTR and pcTR differ from "0".
     */
    private String pcParAgeTR;
    private String pcTipoTR;
    private String pcTR;
   
    
    /**
     * Single writable handle shared by every Gestor built in cargaGestores and by the raw SQL
     * here. It is closed on each exit path, and again in onDestroy if still open.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorArt gestorART;
    private GestorAlmacen gestorALMACEN;
    public GestorAlmaWW gestorALMAWW;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorTmpSel gestorTMPSEL;
    private GestorGeneral gestorGEN;
    private GestorResiduos gestorTR;
    private ProgressDialog progress;
    
    private TextView tvTitulo;
    private TextView tvTotal;
    private ListView lv1;
	private Button btnSalir;
	/**
	 * General settings. onCreate stops before loading any data when they cannot be read, and
	 * LineaPREX relies on them for decimals and the envases switch.
	 */
	private General oGeneral;
    private Articulo oArticulo;
    /**
     * Packaging article last read by leeArtEnv. LineaPREX reads its tare only right after a
     * leeArtEnv call that returned true.
     */
    private Articulo oArtEnv;
    private Residuos oResiduos;
    /**
     * Decimal places for quantity, sale-point price, discount and price. They are copied from
     * oGeneral in onCreate and used when formatting the INSERT values.
     */
    private int piDeciCan;
    private int piDeciPV;
    private int piDeciDto;
    private int piDeciPre;
    /**
     * Tariff number that selects which article price BuscaTarifa returns; values other than 1 to 6
     * give 0.
     */
    private int piTari;
    /**
     * Value taken from the last tapped row. For a header row, the adapter's presentation slot
     * holds the fiSelOrd group number (see CargaEscalado).
     */
    private int piGrupo;
    private int piAgAlm;
    private int piAgBas;
    private int piAgLog;
    private int piAgCom;
    private int piAgCsm;
    private String[] pcNomAgru;
    /**
     * Set by fxTamC before each insert and written to fdTamC and fdTamU.
     */
    private float pdTamC;
    private float pdTamU;
    private boolean plRegalo;

    /**
     * Rows shown in lv1: one header per group followed by that group's articles. CargaEscalado
     * rebuilds the list.
     */
    private ArrayList<Articulo>Lista_articulo= new ArrayList<Articulo>();
    private ArtListAdapter adapter;
    private Dialog customDialog=null;
    /**
     * Used only by DialogoAviso. Its callback throws to end the nested Looper.loop that makes the
     * dialog blocking.
     */
    private Handler handler=null;



  /**
   * Each setup step runs only if the previous one succeeded. A failure therefore leaves an empty
   * list on screen without closing the activity.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) { 
    
	super.onCreate(savedInstanceState);
    
    setContentView(R.layout.pantalla_listainven);
     
    progress=new ProgressDialog(this);
   
   // The extras are required. getExtras() returns null when the Intent carries none, and the
   // getString calls below would then throw.
   Bundle bundle = this.getIntent().getExtras(); 
   
   pcPed = bundle.getString("Pedido");
   pcSerie = bundle.getString("Serie");
   piEjer = bundle.getInt("Ejercicio");
   piCen = bundle.getInt("Centro");
   // Terminal arrives as a string; a non-numeric value makes parseInt throw out of onCreate.
   piTer = Integer.parseInt(bundle.getString("Terminal"));
   pdNum = bundle.getFloat("Numero");
   pcDocDoc = bundle.getString("DocDoc");
   pcTipDoc = bundle.getString("TipoDocu");
   pcTipoTRZ = bundle.getString("TipoTRZ");
   pcClaTramo = bundle.getString("TipoDocu");
   pcParAgePV = bundle.getString("AgePV");
   pcParAgeTR = bundle.getString("AgeTR");
   pcTipoTR = bundle.getString("TipoTR");
   pcTR = bundle.getString("TR");
   piTari= bundle.getInt("Tarifa");
   
    lv1 = (ListView)findViewById(R.id.listView1);
    tvTotal = (TextView)findViewById(R.id.tvTotal);
    // No running total is shown on this screen, so the layout's total line is hidden.
    tvTotal.setVisibility(View.GONE);
    
    tvTitulo = (TextView)findViewById(R.id.tvTitulo);
  	tvTitulo.setText("ESCALADO");
  	
 
  	btnSalir = (Button)findViewById(R.id.btnSalir);
    // Exit path: empties TmpSelAs so no selection is left for the next use, then returns
    // RESULT_CANCELED and closes the database. The lines deleted by BorraYaGrabado at start are
    // not restored.
    btnSalir.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								BorraTodo();
								FrmEscalados.this.setResult(RESULT_CANCELED);
    					    	finish();
    					    	if(db!=null)db.close();
    					    	myBDAdapter.close();
                               }
							                            }) ;
   
            if(AbrirBD()) {
               	cargaGestores();
               	if(CargaGenerales()) {
               	   // Decimales
                    piDeciCan=oGeneral.getDeciCan();
                    piDeciDto=oGeneral.getDeciDto();
                    piDeciPre=oGeneral.getDeciPre();
                    piDeciPV=oGeneral.getDeciPV();
                    Eventos();
               	   // Clears what an earlier escalado wrote for this order before the list is
               	   // shown, so choosing a group again starts from no escalado lines.
               	   BorraYaGrabado();
               	   CargaEscalado();
               	  }
                 }
                   
   
}
  

  @Override
  protected void onDestroy() {
	super.onDestroy();
	// Guarded by isOpen because the exit and item-click paths normally close the handle before
	// finish takes effect.
	if(db!=null && db.isOpen()) db.close();
	if(myBDAdapter!=null) myBDAdapter.close();
  }

/**
 * Only header rows, whose code is "GRUPO : ", trigger a write. A tap on an article row just
 * updates piGrupo.
 */
private void Eventos() {
	lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			
			
			ArtListAdapter adap=(ArtListAdapter)parent.getAdapter();
			String cArt=""; // codigo articulo;
			cArt=adap.getCodigo(position);
			// For a header row this is the group number, since CargaEscalado stores fiSelOrd in
			// the presentation slot of header rows.
			piGrupo=adap.getPress(position);
			
			// The header code is "GRUPO : "; trim drops the trailing blank, so it is compared with
			// "GRUPO :".
			if(cArt.trim().equals("GRUPO :")) {
				// The write completes before finish, and the database is closed only after
				// GrabaLineas has returned.
				GrabaLineas(piGrupo);
				FrmEscalados.this.setResult(RESULT_OK);
				finish();
				if(db!=null)db.close();
				myBDAdapter.close();
			} 
			
		}
	});     // lv1.setOnItemClickListener
}


    /**
     * Joins TmpSelAs with ARTICULOS on code and presentation, so selection rows without a matching
     * article are not shown. The LEFT JOIN adds the default image when one exists, leaving Img
     * null otherwise. Ordering by fiSelOrd first keeps each group contiguous, which the header
     * detection relies on.
     */
    private void  CargaEscalado() {

	Cursor c;
	String cArti="";
	Integer iPrs = 0;
	String cNomArt="";
	String cNomRes="";
	Integer iGru=0;
	float dExi=0;
	String cImagen="";
	    
	try {
			String cQuery="";
			cQuery="SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, A.fiArtSituacion, B.fcSelArt, B.fiSelPres, B.fiSelOrd, B.fdSelCan, C.fcArtImgFich as Img FROM " +
					"(ARTICULOS as A INNER JOIN TmpSelAs as B On A.fcArtCodigo = B.fcSelArt AND A.fiArtPrese = B.fiSelPres) LEFT OUTER JOIN ARTIMG AS C ON " +
					"B.fcSelArt = C.fcArtImgCod AND B.fiSelPres = C.fiArtImgPrese AND C.fcArtImgPredet=1  " +
					    " ORDER BY B.fiSelOrd , B.fcSelArt , B.fiSelPres"; 
			// A header is added whenever fiSelOrd differs from the previous row's value, and
			// iYaGru starts at 0. Example: fiSelOrd 1, 1, 2 gives header 1, two articles, header
			// 2, one article. A first group numbered 0 gets no header row.
			Integer iYaGru=0;
			boolean lOK=false;
			boolean lAltaGrupo=false;
			
			Lista_articulo.clear();
			c = db.rawQuery(cQuery,null);
			if(c.moveToFirst()) {
				do{
					
					cArti=c.getString(4);
					iPrs=c.getInt(5);
					cNomArt=c.getString(0);
					cNomRes=c.getString(1);
					iGru=c.getInt(6);
					cImagen=c.getString(8);
					dExi=c.getFloat(7);
					
					// Cambio de grupo: se añade una cabecera
					if(!iGru.equals(iYaGru)) {
						iYaGru=iGru;
						lAltaGrupo=true;
					} 
					lOK=true;
					if(lOK) {
						if(lAltaGrupo){
							lAltaGrupo=false;
							// The group number goes in the presentation argument, so getPress
							// returns it when the header is tapped.
							oArticulo=new Articulo("GRUPO : ",iGru,"","","","","",false,"",0);
							Lista_articulo.add(oArticulo);
						}
						
						int iRegalo = 0;
						int iSit=1;
					    String cRegalo="";
					    
					   if(iRegalo!=0) {
						   iSit=2;
					    }else {
					    	cRegalo="";
					    }
					   // The extra text appears only when fdSelCan is non-zero. The value is shown
					   // with piDeciCan decimals via MdShared.fFormataVer after the "Cant.Regalo:
					   // " label.
					   if(dExi!=0) {
						    cRegalo="Cant.Regalo: "+MdShared.fFormataVer(dExi,piDeciCan);
					    	
					    }
					   oArticulo=new Articulo(cArti,iPrs,cNomArt,cNomRes,cImagen,"",cRegalo,false,"",iSit);
			   	       Lista_articulo.add(oArticulo);
					} // if(lOK)
					
				}while(c.moveToNext());
			}  // if Cursor con algún registro
			// Cargar datos a un Array y presentarlo en ventana
			c.close();
			// The adapter is replaced only when the whole cursor was read; an exception skips this
			// and leaves the previous adapter, if any.
			adapter=new  ArtListAdapter(this,Lista_articulo,false);
			lv1.setAdapter(adapter);
			
			}catch (Exception e) {
		// Errors are reported in a modal alert, and the screen stays open.
		Aviso("Leyendo ficha PEPSICO",e.getMessage());
		return;
	}
}

/**
 * Shows a modal message with a single Aceptar button; a blank title falls back to a fixed
 * application title. setCancelable(false) means only the button dismisses it.
 */
public void Aviso(String cTitu,String cMensaje) {
	
	// Head up - Aviso - Motivo 
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if(cTitu.trim().equals("")) {
      builder.setTitle("Teradroid (Madinsa)");
    }else {
    	builder.setTitle(cTitu);
    }

    builder.setMessage(cMensaje);
    builder.setCancelable(false);
    builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	dialog.cancel();
        	dialog.dismiss();
        }
    });
      
    AlertDialog dialog = builder.create();
    dialog.show();
    
}



/**
 * Keeps only the rows of the chosen group and writes them as sub-lines of the last line
 * (NuevaPrEScalado). Column 0 of TmpSelAs is compared with iGrupo and used
 * as the fiSelOrd in the DELETE. Errors only show a Toast, and the rows read so far stay as they
 * were.
 */
private void GrabaLineas(int iGrupo) {
	try {
		String cQuery="SELECT * FROM TmpSelAs";
		Cursor crSelAs= db.rawQuery(cQuery,null);
		String cComm1=""; 
		
		if (crSelAs.moveToFirst()){
			do{
				// Each row outside the group issues a DELETE for its whole fiSelOrd. A group with
				// several rows is therefore removed on its first row, and the later DELETEs for it
				// match nothing.
				if(crSelAs.getInt(0)!=iGrupo) {
					cComm1="DELETE FROM TmpSelAs WHERE tmpSelAs.fiSelOrd = "+String.format(Locale.getDefault(), "%d",  crSelAs.getInt(0));
				    db.execSQL(cComm1);	
				}
			    
			} while(crSelAs.moveToNext());

            }  // if Cursor con algún registro
		crSelAs.close();
		// Runs only if the pruning finished without an exception, so TmpSelAs then holds just the
		// chosen group.
		NuevaPrEScalado();
		
	} catch(Exception e) {
		Toast.makeText(this,"(GrabaEscalados) "+e.getMessage(),Toast.LENGTH_SHORT).show();
	}
	
}


/**
 * Stock is reversed with "-" only for documents other than "Pedido". The helper is chosen by the
 * same empty-pcPed rule as ActuExistencias. The order's escalado lines are then deleted, and their
 * trazabilidad when enabled, each call receiving the full order key.
 */
private void BorraYaGrabado() {
	// Función para borrar todo lo que haya en los Escalados
	// cuando se edita inventario que ya exista en el pedido
	
	// Borrar StocksWW
	if(!pcDocDoc.trim().equals("Pedido")) {
		if(pcPed.trim().equals("")) {
			gestorALMAWW.SubLineasEsca(pcPed, piEjer, pcSerie, piCen, piTer, pdNum, "-", pcTipDoc,"ESCALADO",piDeciCan);
        }else {
        gestorALMACEN.SubLineasEsca(pcPed, piEjer, pcSerie, piCen, piTer, pdNum, "-", pcTipDoc,"ESCALADO",piDeciCan);
	  }
    }
	
	// Borrar línea Pedido
	gestorPEDLIN.BorraEscalado(pcPed, piEjer, pcSerie, piCen, piTer, pdNum);
	
	// Borrar trazabilidad
	if(!pcTipoTRZ.trim().equals("0")) gestorPEDLINTRZ.BorraEscalado(pcPed, piEjer, pcSerie, piCen, piTer, pdNum);
	
	
}


/**
 * Walks every remaining TmpSelAs row and passes columns 1 to 3 (article code, presentation,
 * quantity) to LineaPREX. A row whose columns cannot be read is skipped, and the loop continues.
 */
private void NuevaPrEScalado() {
	
	try {
		
		int liLin = 0;
		int liSul = 0;
		String lcObsArt="";
		int liObsPrs = 0;
		float ldCalCanPrE = 0;
		Cursor rdr;
		boolean lOK;
		String cQuery="SELECT * FROM TmpSelAs ";
		
		// Reopens the database if an earlier path closed it; AbrirBD replaces both db and
		// myBDAdapter.
		if (!db.isOpen()) AbrirBD();
		rdr=db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()){ 	
       	   do{
	   	 		liLin = gestorPEDLIN.LineaLAST(pcPed, piEjer, pcSerie, piCen, piTer, pdNum);  
	   	 		liSul = gestorPEDLIN.NumSubLineas(liLin, pcPed, piEjer, pcSerie, piCen, piTer, pdNum)+ 1;
	   	 		lOK=true;
	   	 		try {
	   	 			lcObsArt = rdr.getString(1);
                    liObsPrs = rdr.getInt(2);
                    ldCalCanPrE = rdr.getFloat(3);
		   	 	}catch(Exception e) {
		   	 		lOK=false;
		   	 	}
		   	 	if(lOK) LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
		    } while(rdr.moveToNext());

		}
        rdr.close();
		    	
	}catch(Exception e){
		Toast.makeText(this,"(GrabaLinEscalados) "+e.getMessage(),Toast.LENGTH_SHORT).show();
	}
	
}
	


/**
 * Builds one PedidosLin sub-line for an article of the chosen group. It reads the article, derives
 * consumption and pack counts, and looks up packaging tares. It then checks for an existing line,
 * updates stock and runs one INSERT. Any exception ends the call with a Toast.
 */
private void LineaPREX(int liLin, int liSul, String lcObsArt,
		int liObsPrs, float ldCalCanPrE) {
	
     String lczzArt = "";
	 String lczzDes = "";
	 String lczzTip = "";
	 int lizzTiv = 0;
	 String lczzTiv="";
	 int lizzSec = 0;
	 int lizzDiv = 0;
	 int lizzFam = 0;
	 int lizzSuf = 0;
	 int lizzGru = 0;
	 int lizzFab = 0;
	 int lizzMar = 0;
	 int lizzPrs = 0;
	 float ldzzMul = 0;
	 float ldzzUCom = 0;
	 float ldzzSumTam=0;
	 float ldzzUndCsm=0;
	 String lczzTrz="";
	
	 
     String lczzEnvAlmCod = "";
	 int lizzEnvAlmPrs = 0;
	 float ldzzEnvAlmTar = 0;
	 String lczzEnvAlmTav = "0";
	 float ldzzEnvAlmCan = 0;
	 
	 String lczzEnvBasCod = "";
	 int lizzEnvBasPrs = 0;
	 float ldzzEnvBasTar = 0;
	 String lczzEnvBasTav = "0";
	 float ldzzEnvBasCan = 0;
	 
	 String lczzEnvLogCod = "";
	 int lizzEnvLogPrs = 0;
	 float ldzzEnvLogTar = 0;
	 String lczzEnvLogTav = "0";
	 float ldzzEnvLogCan = 0;
	 
	 String lczzEnvComCod = "";
	 int lizzEnvComPrs = 0;
	 float ldzzEnvComTar = 0;
	 String lczzEnvComTav = "0";
	 float ldzzEnvComCan = 0;
	 
	 String lczzEnvCsmCod = "";
	 int lizzEnvCsmPrs = 0;
	 float ldzzEnvCsmTar = 0;
	 String lczzEnvCsmTav = "0";
	 float ldzzEnvCsmCan = 0;
	 
	 String lczzEnvPesCod = "";
	 int lizzEnvPesPrs = 0;
	 float ldzzEnvPesTar = 0;
	 String lczzEnvPesTav = "";
	 float ldzzEnvPesCan = 0 ;
	 String cPreERefe="";
	
	 String cTienePress="";
	 int iMedida=0;
	 float dVtaPre=0;
	 float dVtaCsm=0;
	 float dVtaCan=0;
	 
	 float dUCom=0;
	 float dCom=0;
	 float dULog=0;
	 float dLog=0;
	 float dPreEPorc=0;
		
	 
	 
	 try{
		 // Presentation is zero-padded to three digits for the lookup, e.g. 7 becomes "007". An
		 // unknown article ends the call with nothing written.
		 oArticulo=gestorART.leeArt(lcObsArt,String.format(Locale.getDefault(), "%03d", liObsPrs),true);
	 	if(oArticulo==null) return;
	 	
	 	// *************************** DATOS DE LA ENTIDAD ARTÍCULO *************************
	 	lczzArt=lcObsArt;
	 	lizzPrs=liObsPrs;
	 	lczzDes = oArticulo.getDes();
        lczzTip = oArticulo.getTipArt();
        lizzTiv = oArticulo.getTiva();
        lczzTiv = oArticulo.getcTipoIva();
        // A blank VAT type is rebuilt from the numeric rate code: rate 3 gives "03100000",
        // right-padded to 40 characters.
        if(lczzTiv.trim().equals("")) { 
       	 lczzTiv = String.format(Locale.getDefault(), "%02d", lizzTiv)+"100000";
           lczzTiv = MdShared.RPAD(lczzTiv.trim(), 40);
        }
        lizzSec = oArticulo.getSecc();
        lizzDiv = oArticulo.getDiv();
        lizzFam = oArticulo.getfam();
        lizzSuf = oArticulo.getSubf();
        lizzGru = oArticulo.getGru();
        lizzFab = oArticulo.getFab();
        lizzMar = oArticulo.getMar();
        ldzzMul = oArticulo.getMult();
        ldzzUCom = oArticulo.getUndCom();
        ldzzSumTam = oArticulo.getSumTam();
        ldzzUndCsm = oArticulo.getUndCsm();
        lczzTrz = oArticulo.getTrz();

        lczzEnvAlmCod = oArticulo.getEAlm();
        lizzEnvAlmPrs = oArticulo.getPreEAlm();
        ldzzEnvAlmCan = oArticulo.getCanEAlm();
        
        lczzEnvBasCod = oArticulo.getEBas();
        lizzEnvBasPrs = oArticulo.getPreEBas();
        ldzzEnvBasCan = oArticulo.getCanEBas();
        
        lczzEnvLogCod = oArticulo.getELog();
        lizzEnvLogPrs = oArticulo.getPreELog();
        ldzzEnvLogCan = oArticulo.getCanELog();
        
        lczzEnvComCod = oArticulo.getECom();
        lizzEnvComPrs = oArticulo.getPreECom();
        ldzzEnvComCan = oArticulo.getCanECom();
        
        lczzEnvCsmCod = oArticulo.getECsm();
        lizzEnvCsmPrs = oArticulo.getPreECsm();
        ldzzEnvCsmCan = oArticulo.getCanECSm();
        
        lczzEnvPesCod = oArticulo.getEPes();
        lizzEnvPesPrs = oArticulo.getPreEPes();
        ldzzEnvPesCan = oArticulo.getCanEPes();
	 	
	 	
        // ** Pasar Valores a la tabla
        
        String cVtaDes="";
        // Padding short descriptions to 50 first lets substring(0, 50) succeed for any length,
        // while longer ones are cut to 50.
        cVtaDes = "(P-PPRM)"+lczzDes.trim();
        
        
        if(cVtaDes.length()<=50) {
     	   cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
        }
        cVtaDes = cVtaDes.substring(0, 50);
        
       
        dVtaPre=0;
       
        // Consumption units equal the selected quantity for type "2" articles or multiplier 1.
        // Otherwise they are the quantity divided by the multiplier, rounded to the quantity
        // decimals; for example, 12 with multiplier 6 gives 2.
        dVtaCsm=ldCalCanPrE;
        dVtaCan=ldCalCanPrE;
        if(lczzTip.trim().equals("2")) {
        	dVtaCsm=ldCalCanPrE;
       }else {
    	   if(ldzzMul!=1){
    		   dVtaCsm=MdShared.Redondea(dVtaCan/ldzzMul,oGeneral.getDeciCan());
             }
       }
        	
        dUCom=0;
        dCom=0;
        dULog=0;
        dLog=0;
       
        // When the commercial unit holds more than one unit and the consumption divides into it
        // exactly, dUCom is the unit size and dCom the number of units. For example, 24 with unit
        // 6 gives 4, while 25 leaves both at 0.
        if(ldzzUCom>1){
    	   if(((dVtaCsm/ldzzUCom)-(MdShared.Redondea(dVtaCsm/ldzzUCom,0)))==0) {
    		   dUCom=ldzzUCom;
    		   dCom=dVtaCsm/ldzzUCom;
    		   if(dPreEPorc>1) {
    			   if(((dUCom/dPreEPorc)-(MdShared.Redondea(dUCom/dPreEPorc,0)))==0) {
    				   dULog=dPreEPorc;
    				   dLog=dUCom/dPreEPorc;
    			   }
    		   }
    	   }
        }else {
        	if(dPreEPorc>1) {
				if(((dVtaCsm/dPreEPorc)-(MdShared.Redondea(dVtaCsm/dPreEPorc,0)))==0) {
					dUCom=ldzzUCom;
					dULog=dPreEPorc;
					dCom=dVtaCsm;
					dLog=dVtaCsm/dPreEPorc;
				}
        	}        	
        }
        
	 	// ******************** ENVASES ******************************************
        if(!oGeneral.getEnvases().trim().equals("0")) {
     	   // Packaging is looked up only when the General envases setting is not "0". Each of the
     	   // six codes is skipped when blank or "-1". A failed lookup keeps tare 0 and the initial
     	   // tare-value string.
     	   if(!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
      			if(leeArtEnv(lczzEnvAlmCod,String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
      				ldzzEnvAlmTar = oArtEnv.getTara();
      				lczzEnvAlmTav = oArtEnv.getVArTara();
      			}
      		}
      		if(!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
      			if(leeArtEnv(lczzEnvBasCod,String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
      				ldzzEnvBasTar = oArtEnv.getTara();
      				lczzEnvBasTav = oArtEnv.getVArTara();
      			}
      		}
      		if(!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
      			if(leeArtEnv(lczzEnvLogCod,String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
      				ldzzEnvLogTar = oArtEnv.getTara();
      				lczzEnvLogTav = oArtEnv.getVArTara();
      			}
      		}
      		if(!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
      			if(leeArtEnv(lczzEnvComCod,String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
      				ldzzEnvComTar = oArtEnv.getTara();
      				lczzEnvComTav = oArtEnv.getVArTara();
      			}
      		}
      		if(!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
      			if(leeArtEnv(lczzEnvCsmCod,String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
      				ldzzEnvCsmTar = oArtEnv.getTara();
      				lczzEnvCsmTav = oArtEnv.getVArTara();
      			}
      		}
      		if(!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
      			if(leeArtEnv(lczzEnvPesCod,String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
      				ldzzEnvPesTar = oArtEnv.getTara();
      				lczzEnvPesTav = oArtEnv.getVArTara();
      			}
      		}
        }
	// ********************** FIN DE ENVASES *********************************************

		if(ldzzEnvAlmCan<=0) ldzzEnvAlmCan = 1;
		// Packaging quantities of 0 or below are stored as 1.
		if(ldzzEnvBasCan<=0) ldzzEnvBasCan = 1;
		if(ldzzEnvLogCan<=0) ldzzEnvLogCan = 1;
		if(ldzzEnvComCan<=0) ldzzEnvComCan = 1;
		if(ldzzEnvCsmCan<=0) ldzzEnvCsmCan = 1;
		if(ldzzEnvPesCan<=0) ldzzEnvPesCan = 1;
		// Escalado fields: type "1", key from pcClaTramo, tramo 12, amount equal to the selected
		// quantity and no additional amount.
		String cPrETipo="1";
		String cPrEClave=pcClaTramo;
		int iPrETramo=12;
		float dPrEImporte=ldCalCanPrE;
		float dPrEAdicional = 0;
        // If this line and sub-line already exist, the call stops before touching stock, so a
        // repeated write neither duplicates the line nor moves stock twice.
        if(gestorPEDLIN.YaExisteLi(pcPed, piEjer, pcSerie, piCen, piTer, pdNum,liLin,liSul)) return;
        // Stock is updated after the duplicate check above, with recovery "R" and no previous
        // quantity.
        ActuExistencias(lczzArt,lizzPrs,dVtaCan,Integer.parseInt("0"),"R",0,0,"R");
     		    // *****************   Cálculos *************************
	  cTienePress="0";
	  int Discr=0;
	  if (MdShared.isNumerico(oArticulo.getMed(),0)) Discr=StringToInteger(oArticulo.getMed());
      // fcSiPress becomes "1" when the article has presentations; a lookup error counts as none.
      if(TienePrese(lczzArt)) cTienePress="1";
  
	  float dImpPV=oArticulo.getPV();
      int iGrupoTR=0;
      int iTipoTR=0;
      float dImpTR=0;
      
     // Residue group, type and amount stay 0 unless this condition holds and the group record
     // exists. A non-numeric residue type becomes 0 through StringToInteger.
     if (pcParAgeTR.trim().equals("0")||(!pcTipoTR.trim().equals("0")&&!pcTR.trim().equals("0"))) {
     	iGrupoTR=oArticulo.getTR();
        oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
        if(oResiduos!=null) {
          iTipoTR=StringToInteger(oResiduos.getTipo());
          dImpTR=oResiduos.getImporte();
        }
     }
     
     // A non-numeric measure code falls back to measure 6.
     if(MdShared.isNumerico(oArticulo.getMed().trim(),0)) {
        iMedida=Integer.parseInt(oArticulo.getMed().trim());
     }else {
    	 iMedida=6;
     }    
       
     pdTamC=0;
     pdTamU=0;

     fxTamC(lczzTip,ldzzSumTam,ldzzMul,ldzzUndCsm);
     plRegalo=true;
       
     // si no está el articulo  entonces grabar NUEVO

     // Articulo
     String cClaArt="";
     // Article classes for this code and presentation are stored in fcClasesART as one string.
     cClaArt=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));
     String cClaveAG="";
     
     String cComm1="";
   
 			// Numbers are written as formatted literals, and text values as ? placeholders. The 28
 			// placeholders across cComm1 and cComm2 are bound in order by the Object array below.
 			// A new text column therefore needs its ? and its value at the same position. The row
 			// id comes from gestorPEDLIN.siguienteID().
 			cComm1="INSERT INTO PedidosLin(" +
			 "fiPedLin_Ind, " + 
			 "fcPed , " + 
			 "fiEje , " +
			 "fcSer , " +
			 "fiCen , " + 
			 "fiTer , " +
			 "fdNum , " +
			 "fiLinea , " + 
			 "fiSubLinea , " +
			 "fcArticulo , " +
			 "fiPress , " + 
			 "fcSiPress , " +
			 "fcSiDOS , " +
			 "fcDesc , " +
			 "fiTIVA , " + 
			 "fcTipArt , " +
			 "fiSecc , " +
			 "fiDiv , " + 
			 "fiFam , " +
			 "fiSf , " +
			 "fiGru , " + 
			 "fiFab ," +
			 "fiMar , " +
			 "fcSiUnd , " +
			 "fiMedi , " +
			 "fdMulti , " + 
			 "fdUCom , " + 
			 "fdULog , " + 
			 "fdULoB , " + 
			 "fdCalB ," + 
			 "fdUAlm , " + 
			 "fiUnd , " + 
			 "fdCANAlm , " + 
			 "fdCANBas , " + 
			 "fdCANLog , " + 
			 " fdCANCom , "  +
			 "fdCANCsm , " +
			 "fdCan ,  " +
			 "fcEnvAlmCod , "+
			 "fiEnvAlmPrs , " +
			 "fdEnvAlmTar , " +
			 "fcEnvAlmTaV , " +
			 "fdEnvAlmCan ," +
			 "fcEnvBasCod , " +
			 "fiEnvBasPrs , " +
			 "fdEnvBasTar , " +
			 "fcEnvBasTaV , " +
			 "fdEnvBasCan ," +
			 "fcEnvLogCod , " +
			 "fiEnvLogPrs , " +
			 "fdEnvLogTar , " +
			 "fcEnvLogTaV , " +
			 "fdEnvLogCan ," +
			 "fcEnvComCod , " + 
			 "fiEnvComPrs , " +
			 "fdEnvComTar , " +
			 "fcEnvComTaV , " +
			 "fdEnvComCan ," +
			 "fcEnvCsmCod ," +
			 " fiEnvCsmPrs , " +
			 "fdEnvCsmTar , " +
			 "fcEnvCsmTaV , " +
			 "fdEnvCsmCan ," +
			 "fcEnvPesCod , " + 
			 "fiEnvPesPrs , " +
			 "fdEnvPesTar , " +
			 "fcEnvPesTaV , " +
			 "fdEnvPesCan ," +
			 "fdTara , " +
			 "fdPrecio , " + 
			 "fcTDto , " + 
			 "fdDto , " + 
			 "fcDtoPP , " + 
			 "fdIPV , " + 
			 "fiGTR , " + 
			 "fiTR , " +
			 "fdITR , " +
			 "fcEsEnv , " + 
			 "fcDep , " +
			 "fcFia , " + 
			 "fdFia , " + 
			 "fdPesAlm ," + 
			 "fdPesLog , " + 
			 "fdPesCom , " + 
			 "fdPesCsm , " + 
			 "fdVolAlm , " + 
			 "fdVolLog , " + 
			 "fdVolCom , " + 
			 "fdVolCsm ,"+  
			 "fiProm , " + 
			 "fcRet , " +
			 "fcCoE , " + 
			 "fcCoECla , " + 
			 "fiCoETip , " + 
			 "fdCoEVal , " + 
			 "fiCoEApli ," + 
			 "fdCoEPreRES , " + 
			 "fcCoETipRES , "+
			 "fdCoEDtoRES , " +
			 "fdCoEPreAJU , " + 
			 "fcCoELab , " + 
			 "fcOfe ," + 
			 "fcOfeCla , " + 
			 "fiOfeTip , " + 
			 "fdOfeValor , " + 
			 "fdOfeAdi , " + 
			 "fiOfeApli , " + 
			 "fdOfePreRES ," + 
			 "fcOfeTipRES , " +
			 "fdOfeDtoRES , " + 
			 "fcOfeLabel , " + 
			 "fcPrE , " +
			 "fcPrECla , " + 
			 "fiPrETipo , " +  
			 "fdPrEVal , " +
			 "fdPrEAdi , " +  
			 "fcTrz , " +
			 "fcRecu , " +  
			 "fcForNum , " +
			 "fdPrTarifa , " +
			 "fcInci , " + 
			 "fcUltVta , " + 
			 "fdUndCan , " +
			 "fdUndTol , " + 
			 "fdTamU , " +   
			 "fdTamC ," +  
			 "fdPrAju , " +
			 "fcTeleventa , " + 
			 "fcClaveLP , " + 
			 "fcQuinL, " +
			 "fcHRL, " +
			 "fcSubv , " +
			 "fcGesAC , " +
			 "fdImpu1 , " +
			 "fdImpu2 , " +
			 "fdImpu3 , " + 
			 "fdImpu4 , " + 
			 "fdImpu5 , " + 
			 "fdImpu6, " +  
			 "fcDesc1, " +
			 "fcPrEApliFra, " +
			 "fcPelTipoIva, " +
			 "fcClasesART, " +
             "fcClaveAP, " +
			 "fdPrEExterna," +  
			 "fcPrERefeEsta," +
			 "fiReserva, "+
			 " fcProvision, fcDepoExc ) VALUES ("+
			//***** VALORES de ENTRADA
			String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID())+",?,"+
	        String.format(Locale.getDefault(), "%04d", piEjer)+"," +
	        "?,"+
	        String.format(Locale.getDefault(), "%d", (piCen))+","+
			String.format(Locale.getDefault(), "%02d", (piTer))+","+
			String.format(Locale.getDefault(), "%f", (pdNum)).replace(",", ".")+","+ 
			String.format(Locale.getDefault(), "%03d", (liLin))+","+
			String.format(Locale.getDefault(), "%d", (liSul))+
			",";
	      // fdCANAlm and fdCANBas are 0, and fdCANLog and fdCANCom take the pack counts computed
	      // above. fdCANCsm gets the consumption units, and fdCan the sale quantity with piDeciCan
	      // decimals. Price is 0 with discount type '%' and discount 0.
	      cComm1=cComm1+
			        "?," +
			        String.format(Locale.getDefault(), "%03d", lizzPrs)+
			        ",?,?,?,"+String.format(Locale.getDefault(), "%d",lizzTiv) +
					",?," +
	        String.format(Locale.getDefault(), "%d",lizzSec)+","+String.format(Locale.getDefault(), "%d",lizzDiv)+","+String.format(Locale.getDefault(), "%d",lizzFam)+","+
	        String.format(Locale.getDefault(), "%d",lizzSuf)+","+String.format(Locale.getDefault(), "%d",lizzGru)+","+String.format(Locale.getDefault(), "%d",lizzFab)+","+
	        String.format(Locale.getDefault(), "%d",lizzMar)+",?"+
	        ","+String.format(Locale.getDefault(), "%d",iMedida)+","+
	        MdShared.FloatToString(ldzzMul,2)+","+
	        MdShared.FloatToString(dUCom,0)+","+
	        MdShared.FloatToString(dULog,0)+","+
	        MdShared.FloatToString(oArticulo.getLogBase(),0)+","+
	        MdShared.FloatToString(oArticulo.getAlmBase(),0)+","+
	        MdShared.FloatToString(oArticulo.getUndAlm(),2)+","+
	        // Unidades = 0
	        String.format(Locale.getDefault(), "%d",0)+","+
	        // fdCANAlm , fdCANBas , fdCANLog , fdCANCom , fdCANCsm , fdCan
	        MdShared.FloatToString(0,2)+","+
	        MdShared.FloatToString(0,2)+","+
	        MdShared.FloatToString(dLog,2)+","+
	        MdShared.FloatToString(dCom,2)+","+
			MdShared.FloatToString(dVtaCsm,2)+","+ 
			MdShared.FloatToString(dVtaCan,piDeciCan)+
			",?,"+String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs)+","+
			MdShared.FloatToString(ldzzEnvAlmTar,2)+",?,"+
			MdShared.FloatToString( ldzzEnvAlmCan,piDeciCan)+
			",?,"+String.format(Locale.getDefault(), "%d", lizzEnvBasPrs)+","+
			MdShared.FloatToString(ldzzEnvBasTar,2)+",?,"+
			MdShared.FloatToString(ldzzEnvBasCan,piDeciCan)+
			",?,"+String.format(Locale.getDefault(), "%d", lizzEnvLogPrs)+","+
			MdShared.FloatToString(ldzzEnvLogTar,2)+",?,"+
			MdShared.FloatToString(ldzzEnvLogCan,piDeciCan)+
			",?,"+String.format(Locale.getDefault(), "%d", lizzEnvComPrs)+","+
			MdShared.FloatToString(ldzzEnvComTar,2)+",?,"+
			MdShared.FloatToString(ldzzEnvComCan,piDeciCan)+
			",?,"+String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs)+","+
			MdShared.FloatToString(ldzzEnvCsmTar,2)+",?,"+
			MdShared.FloatToString(ldzzEnvCsmCan,piDeciCan)+
			",?,"+String.format(Locale.getDefault(), "%d", lizzEnvPesPrs)+","+
			MdShared.FloatToString(ldzzEnvPesTar,2)+",?,"+
			MdShared.FloatToString(ldzzEnvPesCan,piDeciCan)+","+
			MdShared.FloatToString(0,piDeciCan)+","+
			MdShared.FloatToString(dVtaPre,piDeciPre)+",'%',"+
			MdShared.FloatToString(0,piDeciDto)+",?,"+
	        MdShared.FloatToString(dImpPV,6)+","+
	        
	        // Residuos
	        String.format(Locale.getDefault(), "%d",iGrupoTR)+","+   // fiGTR
	        String.format(Locale.getDefault(), "%d",iTipoTR)+","+   // fiTR
	        MdShared.FloatToString(dImpTR,6)+",";  // fdITR
	      
	
	// Second half of the VALUES list. It holds weights and volumes with three decimals and fixed
	// defaults for returns, conditions and offers. It also holds the escalado fields, recovery
	// 'R', and the chosen tariff price in both fdPrTarifa and fdPrAju.
	String cComm2=
			               // fcEsEnv , fcDep , fcFia , fdFia
			               "'0','0','0',"+
			               MdShared.FloatToString(0,2)+","+
			               // fdPesAlm , fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm
			               MdShared.FloatToString(oArticulo.getAlmPes(),3)+","+
			               MdShared.FloatToString(oArticulo.getLogPes(),3)+","+
			               MdShared.FloatToString(oArticulo.getComPes(),3)+","+
			               MdShared.FloatToString(oArticulo.getSumPes(),3)+","+
			               MdShared.FloatToString(oArticulo.getAlmVol(),3)+","+
			               MdShared.FloatToString(oArticulo.getLogVol(),3)+","+
			               MdShared.FloatToString(oArticulo.getComVol(),3)+","+
			               MdShared.FloatToString(oArticulo.getSumVol(),3)+","+
			               // fiProm
	                       String.format(Locale.getDefault(), "%d",0)+
	                       // fcRet ... fcOfeLabel
	                       ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',"+
	                       // fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi
	               "?,?,"+String.format(Locale.getDefault(), "%d",iPrETramo)+","+
	                       MdShared.FloatToString(dPrEImporte,piDeciPre)+"," +
	                       MdShared.FloatToString(dPrEAdicional,piDeciPre)+","+
	                       // fcTrz
		               "?,"+
		               // fcRecu
			           "'R',"+
			           // fcForNum
			          "'',"+
			          // fdPrTarifa , fcInci , fcUltVta
			          MdShared.FloatToString(BuscaTarifa(),piDeciPre)+",'','',"+
			          // fdUndCan , fdUndTol
			          MdShared.FloatToString(oArticulo.getPesAprox(),4)+","+
			          MdShared.FloatToString(oArticulo.getTol(),4)+","+
			          // fdTamU , fdTamC
			          MdShared.FloatToString(pdTamU,6)+","+
                      MdShared.FloatToString(pdTamC,6)+","+
                      // fdPrAju
                      MdShared.FloatToString(BuscaTarifa(),piDeciPre)+
			          // fcTeleventa ... fcPrEApliFra
			          ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',"+
			           "?,"+   // fcPelTipoIva
			           "?,"+   // fcClasesART
                       "?,"+   // fcClaveAP
			           dPreEPorc+", ?"+   // fdPrEExterna , fcPrERefeEsta
			           // fiReserva , fcProvision , fcDepoExc
	         		   ", 0,'','0')";
       
	    	cComm1=cComm1+cComm2;
		    // This order matches the ? order in the SQL: order and series, article, presentation
		    // flag, DOS, description, type, unit flag, then six code and tare-value pairs. After
		    // those come the discount, escalado type and key, trazabilidad, VAT type, classes, AP
		    // key and reference.
		    db.execSQL(cComm1, new Object[] {
		    		String.valueOf(pcPed), String.valueOf(pcSerie), String.valueOf(lczzArt),
		    		String.valueOf(cTienePress), String.valueOf(oArticulo.getDOS()), String.valueOf(cVtaDes),
		    		String.valueOf(lczzTip), String.valueOf(oArticulo.getGEsUnd()),
		    		String.valueOf(lczzEnvAlmCod), String.valueOf(lczzEnvAlmTav),
		    		String.valueOf(lczzEnvBasCod), String.valueOf(lczzEnvBasTav),
		    		String.valueOf(lczzEnvLogCod), String.valueOf(lczzEnvLogTav),
		    		String.valueOf(lczzEnvComCod), String.valueOf(lczzEnvComTav),
		    		String.valueOf(lczzEnvCsmCod), String.valueOf(lczzEnvCsmTav),
		    		String.valueOf(lczzEnvPesCod), String.valueOf(lczzEnvPesTav),
		    		String.valueOf(oArticulo.getDtopp()),
		    		String.valueOf(cPrETipo), String.valueOf(cPrEClave), String.valueOf(lczzTrz),
		    		String.valueOf(lczzTiv), String.valueOf(cClaArt), String.valueOf(cClaveAG),
		    		String.valueOf(cPreERefe) });
			
	}catch(Exception e) {
		Toast.makeText(this,"(LineaPREXEscalados) "+e.getMessage(),Toast.LENGTH_SHORT).show();
	}
}


/**
 * Loads a packaging article into oArtEnv and reports whether one was found. An exception shows a
 * Toast and returns false, leaving oArtEnv as it was.
 */
private boolean leeArtEnv(String cCodigo,String cDE) {
	
	try {
		oArtEnv=gestorART.leeArtEnva(cCodigo, cDE);
	}catch (Exception e) {
		Toast.makeText(this,"(LeeArtEnvEscalados) "+e.getMessage(),Toast.LENGTH_SHORT).show();
		return false;
	}
	
	if(oArtEnv==null) {
	  return false;
	}else {
		return true;	
	}
	
}

/**
 * Applies a stock movement for one article unless its code is "***". An empty pcPed sends it to
 * the office stock helper, and any other value to the warehouse helper, with decimals from
 * oGeneral.
 */
private void ActuExistencias(String cArti, int iPres, float dCan,
		int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes) {
	
	if (!cArti.trim().equals("***")) {
		// Actualiza el almacén de oficina
		if (pcPed.trim().equals("")) {
			gestorALMAWW.ActuAlmaWW(cArti, iPres, "0", dCan,
					iUnd, cRecu, dCanAntes, dUndAntes, pcTipDoc,cRecuAntes, oGeneral.getDeciCan());
		} else {
			gestorALMACEN.ActuAlmacen(cArti, iPres, "0", dCan,
					iUnd, cRecu, dCanAntes, dUndAntes, pcTipDoc,cRecuAntes, oGeneral.getDeciCan());
		}
	}
	
}


/**
 * Left-pads the code to 10 characters before asking GestorArt; any exception counts as no
 * presentations.
 */
private boolean TienePrese(String cCodigo) {
	
	boolean lRes=false;
	try {
		cCodigo=MdShared.LPAD(cCodigo, 10);
		lRes=gestorART.TienePrese(cCodigo);
	}catch(Exception e) {
		Toast.makeText(this,"(TienePreseEscalados) "+e.getMessage(),Toast.LENGTH_SHORT).show();
		lRes=false;
	}
	
	return lRes;
	
}

/**
 * pdTamU is the article size, raised to 1 if 0 or below. pdTamC is that size divided by the
 * multiplier, also raised to 1 if 0 or below; multiplier 1 is used for type "2" or a zero
 * multiplier. Example: size 2 with multiplier 4 gives pdTamU 2 and pdTamC 0.5. Type "2" articles
 * end with both at 1.
 */
private void fxTamC(String cTipoArt, float dSumTam,
		float dMulti, float dCsm) {
	
	float dMulT=0;
	
	try {
		
		pdTamU = dSumTam;
		if (pdTamU <= 0) pdTamU = 1;
		if (dMulti != 0 &&  !cTipoArt.trim().equals("2")) {
			dMulT = dMulti;
		} else {
			dMulT = 1;
		}
		float dCmoC = dCsm / dMulT;
		pdTamC = (pdTamU / dMulT);
		if (pdTamC <= 0) pdTamC = 1;
		if (cTipoArt.trim().equals("2")) {
			pdTamU = 1;
			pdTamC = 1;
		}
		
		
	}catch(Exception e) {
		Toast.makeText(this,"(fxTamCEscalados) "+e.getMessage(),Toast.LENGTH_SHORT).show();
	}
}

/**
 * Reads the price for piTari from oArticulo, which must already be loaded.
 */
private float BuscaTarifa() {

	float dRes=0;
	
		try {
		switch (piTari) {
		case 1:
			dRes=oArticulo.getTar1();
			break;
		case 2:
			dRes=oArticulo.getTar2();
			break;
		case 3:
			dRes=oArticulo.getTar3();
			break;
		case 4:
			dRes=oArticulo.getTar4();
			break;
		case 5:
			dRes=oArticulo.getTar5();
			break;
		case 6:
			dRes=oArticulo.getTar6();
			break;
		}	
		
		} catch (Exception e) {
			Toast.makeText(this, "(BuscaTarifaEscalados) "+e.getMessage(),
					Toast.LENGTH_SHORT).show();
			dRes = 0;

		}

		return dRes;	
	
}


/**
 * Removes every row of TmpSelAs, whatever group it belongs to.
 */
private void BorraTodo() {
	// Se borra todo de la tabla TMPSELAS
	
	try {
		
		db.delete("TmpSelAs", null, null);
		
	} catch (Exception e) {
		Toast.makeText(this, "(BorraEscalados) "+e.getMessage(),
				Toast.LENGTH_SHORT).show();
	}
}



/**
 * Creates the helper and a writable database. On failure it shows the message and returns false,
 * which stops onCreate from loading anything.
 */
public boolean AbrirBD() {

	/***************** Comprobamos la Base de Datos ************************/
	try {
        myBDAdapter = new GestorBD(this);
           		db = myBDAdapter.getWritableDatabase();
		return true;
	} catch (Exception e) {
		Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		return false;
	}

}

/**
 * Every helper receives the current db handle, so this must run after AbrirBD. Each helper keeps
 * the handle it was given.
 */
private void cargaGestores() {
	
	try {	
		gestorGEN=new GestorGeneral(db);
		gestorALMAWW = new GestorAlmaWW(db);
		gestorALMACEN = new GestorAlmacen(db);
		gestorTMPSEL = new GestorTmpSel(db);
		gestorPEDLIN = new GestorPedLIN(db);
		gestorPEDLINTRZ=new GestorPedLinTRZ(db);
		gestorART = new GestorArt(db);
		gestorTR = new GestorResiduos(db);
	} catch(Exception e) {
		Toast.makeText(this,"(CargaGestores) "+e.getMessage(),Toast.LENGTH_SHORT).show();
	}
	
}

/**
 * Returns false when the General row cannot be read or is missing; onCreate then stops before
 * touching any data.
 */
private boolean CargaGenerales() {

	// Cargar Generales
	try {
		oGeneral = gestorGEN.leeGeneral();
	} catch (Exception e) {
		return false;
	}

	if (oGeneral == null) {
		return false;
	}

	return true;
}

/**
 * Copies the five grouping settings from oGeneral, so CargaGenerales must have succeeded first.
 */
private void cargarNombreAgru() {
	piAgAlm=oGeneral.getAgAlm();
	piAgBas=oGeneral.getAgBas();
	piAgLog=oGeneral.getAgLog();
	piAgCom=oGeneral.getAgCom();
	piAgCsm=oGeneral.getAgCsm();
}

/**
 * Trims and turns a comma into a dot before parsing. So " 7 " gives 7, while "7,5" becomes "7.5",
 * fails parseInt and gives 0.
 */
private int StringToInteger(String cValor) {

	int iRes = 0;
	try {
		cValor = cValor.trim();
		cValor = cValor.replace(",", ".");
		iRes = Integer.parseInt(cValor);
	} catch (NumberFormatException nfe) {
		iRes = 0;
	}

	return iRes;
}


// ********************** DIALOGOS **********************************************************

public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo,boolean lParada,boolean lSalida) {
	
	// The handler exists only when lYesNo is set. A Si or No click posts to it, and the exception
	// its callback throws ends the nested loop below.
	if(lYesNo)  {
    handler=new Handler(new Handler.Callback() {
	         public boolean handleMessage(Message msg) {throw new RuntimeException();
            }
        });
	}
	// Builds a borderless dialog from dialogo_comun that only its buttons can close. lYesNo
	// chooses between showing the Si/No row and the Aceptar row.
	customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
    //deshabilitamos el título por defecto
    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    //obligamos al usuario a pulsar los botones para cerrarlo
    customDialog.setCancelable(false);
    //establecemos el contenido de nuestro dialog
    customDialog.setContentView(R.layout.dialogo_comun);
    TextView tvTitu=(TextView) customDialog.findViewById(R.id.tvTitulo);
    tvTitu.setText(cTitu);
    TextView tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1);
    tvMensa.setText(cMensaje);
    TextView tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2);
    tvMensa2.setText(cMensaje2);
    LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
    LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
    tvMensa.setText(cMensaje);
   
    final Button btNo = (Button) customDialog.findViewById(R.id.btNo);
    final Button btSi = (Button) customDialog.findViewById(R.id.btSi);
    Button btAceptar=(Button)customDialog.findViewById(R.id.btAceptar);
    // Fondo de los botones ACEPTAR, NO y SI
    btNo.setBackgroundResource(R.drawable.degradado_verde);
    btSi.setBackgroundResource(R.drawable.degradado_verde);
    btAceptar.setBackgroundResource(R.drawable.degradado_verde);
   // Cambiar color fondo de la pantalla emergente,del dialogo.
   LinearLayout linearLayout2=(LinearLayout)customDialog.findViewById(R.id.linearLayout2);
   linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
   if(!lYesNo) {
	  lybtYN.setVisibility(View.GONE);
      lybtAcep.setVisibility(View.VISIBLE); 
   }else {
	   lybtYN.setVisibility(View.VISIBLE); 
      lybtAcep.setVisibility(View.GONE);
   }
   btNo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// No: empties TmpSelAs and leaves with RESULT_CANCELED, like the exit button. The
        	// message is posted first, so the nested loop ends after this click handler returns.
        	handler.sendMessage(handler.obtainMessage());
        	customDialog.dismiss();
        	BorraTodo();
        	FrmEscalados.this.setResult(RESULT_CANCELED);
	    	finish();
	    	if(db!=null)db.close();
	    	myBDAdapter.close();
        }
    });
   btSi.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         	// Si: writes the group from the last tap, piGrupo, and leaves with RESULT_OK, like
         	// tapping a header.
         	handler.sendMessage(handler.obtainMessage());
         	customDialog.dismiss();
       	
         	GrabaLineas(piGrupo);
        	FrmEscalados.this.setResult(RESULT_OK);
	    	finish();
	    	if(db!=null)db.close();
	    	myBDAdapter.close();
        }
    });
   
   btAceptar.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
		     }
	});

    //mostramos el dialog
    customDialog.show();
    // With lParada, the call blocks inside a nested message loop until the handler's exception
    // escapes Looper.loop, which happens after Si or No. The exception is caught here and
    // discarded. Only the Si/No buttons post to the handler, so lParada depends on lYesNo being
    // set.
    if(lParada) {
	try{
        Looper.loop(); // Hasta que el handler lance la excepción
	}catch(RuntimeException e2){}}
    }


// *********************** FIN DIALOGOS *****************************************************


}
