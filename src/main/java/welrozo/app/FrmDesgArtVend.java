/*
 * Shows, for one article and presentation passed in the launching intent, the order documents that
 * contain it, and lets the user pick one to reopen. onCreate opens the database, restores a saved
 * list position, builds the table gestores, loads the general settings and then the agent, each
 * step only if the previous one succeeded. It then fills the list from the PEDIDOS tables or, when
 * the PedImp extra is true, from the PEDIMP tables. The checkbox swaps the list for type V
 * documents that have no positive line for the article. Aviso and DialogoAviso block their caller
 * by running a nested Looper loop that ends when the shared handler throws.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.DesgArtVendAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorNuevoCli;
import welrozo.bbdd.GestorPedCAB;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.NuevoCli;
import welrozo.beans.PedidosLin;

/**
 * The article parameters read in onCreate are kept in fields because each of the three list
 * loaders passes them to the adapter, and a long click writes them to preferences.
 */
public class FrmDesgArtVend extends Activity {
	
	private GestorBD			myBDAdapter     = null;      //Manejador prinicipal de la	base de datos
	private SQLiteDatabase 		db              = null;		 //Base de datos.
	private GestorGeneral       gestorGEN;                   //Gestor de tabla de Generales
	private GestorEntrega		gestorENT;                   //Gestor de tabla Entregas
	private GestorCliente	    gestorCLI;                   //Gestor de tabla Clientes
	private GestorAgente	    gestorAGE;                   //Gestor de tabla Agentes
	private GestorPedCAB        gestorPedCAB;
	private GestorNuevoCli      gestorNueCli;                //Gestor de tabla nuevos clientes



	private Cliente             oCliente;
	private General             oGeneral;
	private Agente	            oAgente;
	private Entrega             oEntrega;

	/**
	 * Cursor shared by docReco and docRecoTeleventa; each loader closes it once its rows are
	 * copied into Lista_pedlin.
	 */
	private Cursor              crPedLin;

	
	private Button          	btnSalir;
	private Button				btnProm;
	private ListView		 	lvDoc;
	/**
	 * Backing list for the adapter; every loader clears it before refilling, and the long-click
	 * handler indexes it by the clicked position, so it must keep the same order as the rows
	 * shown.
	 */
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin> ();
	private PedidosLin          oPedLin;
	private TextView 			tvTitulo;
	private CheckBox 			chkSinVenta;
	
	/**
	 * Assigned in leeParametros, which onCreate runs only after AbrirBD succeeds; the exit
	 * button's listener uses it to delete the saved keys.
	 */
	SharedPreferences prefe;
	
	
	private String pcCodigo;
	private int piPrese;
	private String pcDescripcion;
	private String pcTipArt;
	private String pcMed;
	private int piAgAlm ;
	private int piAgBas;
	private int piagLog;
	private int piAgCom;
	private int piAgCsm;
	private float pdSumTam;
	private float pdMult;
	private float pdUndCsm;
	private float pdUndAlm;
	private float pdUndCom;
	private float pdUndLog;
	
	
	/**
	 * Value of the Opcion extra; when piDevueltos is nonzero it chooses between the T query and
	 * the one that also filters lines by fcRecu equal to this value.
	 */
	private String pcRecu = "";
	/**
	 * 0 selects lines whose fcRecu is R; any other value selects header type D or negative
	 * quantities, and 1 also hides the checkbox.
	 */
	private int piDevueltos = 0;
	/**
	 * List row to scroll to at the end of onCreate, loaded from the posUlt preference by
	 * leeParametros.
	 */
	private int piUltPosi = 0;
	
	/**
	 * Kept so a later DialogoAviso call can dismiss the dialog still on screen.
	 */
	private Dialog customDialog = null;
	/**
	 * Shared by Aviso and DialogoAviso; each replaces it with one whose callback throws
	 * RuntimeException, the signal that ends their nested Looper.loop.
	 */
	private  Handler handler = null;
	/**
	 * Set by the Si and No buttons of DialogoAviso and read by the caller once the nested loop has
	 * returned.
	 */
	private boolean plResul;
	
	/**
	 * From the PedImp extra; true makes the screen read PEDIMPCAB and PEDIMPLIN instead of
	 * PEDIDOSCAB and PEDIDOSLIN, and turns the long-click reopen off.
	 */
	private boolean plPedImp = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos);
		setTitle("Desglose Articulos");
		
	       // PedImp is read behind a null check, so it stays false when the intent carries no
	       // extras.
	       Bundle extras = getIntent().getExtras();
	       if(extras !=null)
	       {
	    	   plPedImp =  extras.getBoolean("PedImp");
	         
	       }
		
		tvTitulo = (TextView) findViewById (R.id.textView26);
		
		
		btnSalir = (Button) findViewById(R.id.btnSalir); 
		lvDoc = (ListView) findViewById(R.id.listView1);
		
		
		// Same extras bundle as above; the keys must match what the launching screen puts, and a
		// missing int or float key yields 0.
		Bundle art = this.getIntent().getExtras();
		pcCodigo = art.getString("codigo");
		piPrese = art.getInt("prese");
		pcDescripcion = art.getString("descripcion");
		pcTipArt = art.getString("TipArt");
		pcMed= art.getString("Med");
		piAgAlm = art.getInt("agAlm");
		piAgBas = art.getInt("agBas");
		piagLog = art.getInt("agLog");
		piAgCom = art.getInt("AgCom");
		piAgCsm= art.getInt("AgCsm");
		pdSumTam= art.getFloat("SumTam");
		pdMult = art.getFloat("Mult");
		pdUndCsm = art.getFloat("UndCsm");
		pdUndAlm = art.getFloat("UndAlm");
		pdUndCom = art.getFloat("UndCom");
		pdUndLog = art.getFloat("UndLog");
		piDevueltos = art.getInt("devueltos");
		pcRecu = art.getString("Opcion");
		
		chkSinVenta = (CheckBox) findViewById(R.id.chkventas);
		chkSinVenta.setText("Doc.Sin Articulo");
		chkSinVenta.setVisibility(CheckBox.VISIBLE);
		LinearLayout lySoloVen = (LinearLayout)findViewById(R.id.lysoloventas);
		lySoloVen.setVisibility(LinearLayout.VISIBLE);
		
		
		// Example: code "ABC  ", presentation 5 and description "Widget" give the title ABC/5
		// Widget.
		tvTitulo.setText(pcCodigo.trim() + "/"  +  piPrese + " " + pcDescripcion.trim());

		// With returns shown the checkbox is hidden, so docRecoSinART cannot be reached from this
		// screen.
		if ( piDevueltos ==1) {
			chkSinVenta.setVisibility(CheckBox.GONE);
		}
		
		
		// Order matters: leeParametros must run before a loader so piUltPosi is ready for
		// setSelection below, CargaAgente needs oGeneral from CargaGenerales, and every loader
		// needs the gestores and oGeneral for the adapter. Any failure shows Aviso and leaves the
		// list empty.
		if (AbrirBD()) {
			leeParametros();
			if (CargaGestores()) {
				if (CargaGenerales()) {
					if (CargaAgente()) {
						if (!plPedImp) {
							docReco();
						} else {
							docRecoTeleventa();
						}
						
					} else {
						Aviso("Error Cargando Agente");
					}
				} else {
					Aviso("Error Cargando Generales");
				}
			} else {
				Aviso("Error Cargando gestores");
			}
		} else {
			Aviso("No existe BD");
		}
		
		
		//Salida de pantalla sin realizar ninguna acción.
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Removes the position and article parameters that guardarPosicion stored, so
				// nothing saved by an earlier long click outlives a plain exit.
				prefe.edit().remove("posUlt").remove("pcCodigo").remove("piPrese").remove("pcDescripcion").
							 remove("pcTipArt").remove("pcMed").remove("piAgAlm").remove("piAgBas").
							 remove("piagLog").remove("piAgCom").remove("piAgCsm").remove("pdSumTam").remove("pdMult").  
							 remove("pdUndCsm").remove("pdUndAlm").remove("pdUndCom").remove("pdUndLog")
						 .commit();
				finish();   	
			}
        });
		

   
		// Long click reopens a document: DialogoAviso blocks here until Si or No is pressed, and
		// plResul carries the answer.
		lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (!plPedImp) {
					DialogoAviso("Modificacion","Modificar Documento", "\u00bfDesea modificar el documento?",true);
					// Only on Si: the position and article parameters are saved so the list can be
					// restored later, then the row's document keys go back to the caller with
					// result code 1.
					if(plResul)
					{
						PedidosLin oPedSel = Lista_pedlin.get(position);
						
					 	  String cDocumento = oPedSel.getPed();
					 	  String cSerie =oPedSel.getSer();
					 	  int icen=oPedSel.getCen();
					 	  int ieje=oPedSel.getEje();
					 	  int iter=oPedSel.getTer();
					 	 float fnum=oPedSel.getNum();
					 	
					 	   guardarPosicion(position,pcCodigo,piPrese,pcDescripcion,pcTipArt,pcMed,piAgAlm,
										piAgBas,piagLog,piAgCom,piAgCsm,pdSumTam,pdMult,
										pdUndCsm,pdUndAlm,pdUndCom,pdUndLog);
					 	  Intent data=new Intent();
					 	  data.putExtra("documento",cDocumento);
					 	  data.putExtra("Ejercicio",ieje);
					 	  data.putExtra("Serie",cSerie);
					 	  data.putExtra("Centro",icen);
					 	  data.putExtra("Terminal",iter);
					 	  data.putExtra("Numero", fnum);
					 	  
					 	  setResult(1,data);
					 	  finish();
					}
				}
				// Returning false leaves the long click unconsumed.
				return false;
				
			}
		});
		
		
		
		// Checked lists type V documents with no positive line for the article; unchecked reloads
		// through docReco.
		chkSinVenta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 					if( buttonView.isChecked()) {
 						docRecoSinART();
 					} else {
 						docReco();
 					}
			}
		});
		

		// Runs after the adapter is set, so the restored row exists when selected; it is 0 when
		// nothing was saved.
		if (piUltPosi >= 0) {
			lvDoc.setSelection(piUltPosi);
		}

	}	
		
	
	
	@Override
	protected void onDestroy() {
		// Releases the helper opened by AbrirBD; it is still null if the GestorBD constructor
		// threw.
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Writes the clicked row and the article parameters to the private parametros preferences with
	 * commit, so they are stored before finish; in this class only posUlt is read back, by
	 * leeParametros.
	 */
	public void guardarPosicion(int iPosicion, String cCodigo,int iPrese, String cDescripcion,
			String cTipArt, String cMed,int iAgAlm,
			int iAgBas,int iagLog,int iAgCom,int iAgCsm, float dSumTam, float dMult,
			float dUndCsm,float dUndAlm,float dUndCom,float dUndLog) {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		
		prefe.edit().	putInt("posUlt", iPosicion)
						.putString("pcCodigo", cCodigo )
						.putInt("piPrese", iPrese)
						.putString("pcDescripcion", cDescripcion)
						.putString("pcTipArt",cTipArt)
						.putString("pcMed", cMed)
						.putInt("piAgAlm", iAgAlm)
						.putInt("piAgBas", iAgBas)
						.putInt("piagLog", iagLog)
						.putInt("piAgCom", iAgCom)
						.putInt("piAgCsm", iAgCsm)
						.putFloat("pdSumTam", dSumTam)
						.putFloat("pdMult",dMult)
						.putFloat("pdUndCsm",dUndCsm)
						.putFloat("pdUndAlm",dUndAlm)
						.putFloat("pdUndCom", dUndCom)
						.putFloat("pdUndLog", dUndLog)
					
					.commit();
	 }
	
	
	
	public void leeParametros() {
		// Reads posUlt and at once writes 0 back, so a saved position is applied once: a stored 7
		// scrolls to row 7 on this opening and the next opening starts at 0.
		prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		piUltPosi = prefe.getInt("posUlt", 0);
		prefe.edit().putInt("posUlt", 0).commit();
	}
	
	
	
	/**
	 * Fills the list from PEDIDOSCAB joined to PEDIDOSLIN for the article and presentation; the
	 * article code is bound as a parameter, while the presentation is formatted with three digits
	 * into the SQL text, so 5 becomes fiPress =005.
	 */
	public void docReco() {
		Lista_pedlin.clear();

		String cQuery = "";
		String[] aArgs;
		// Three filters: piDevueltos 0 keeps lines with fcRecu R; otherwise header type D or
		// negative quantity, narrowed to fcRecu equal to pcRecu unless pcRecu is T. All three
		// select the same 20 columns, so the cursor indexes below hold for each.
		if (piDevueltos == 0) { 
			cQuery = "SELECT PEDIDOSCAB.fcCliente,PEDIDOSCAB.fiDE,PEDIDOSCAB.fcNomFis,PEDIDOSCAB.fcNomCom, PEDIDOSLIN.fcPed,PEDIDOSLIN.fdCan, pedidoslin.fiEje ,  pedidoslin.fcSer, pedidoslin.fiCen, pedidoslin. fiTer, pedidoslin.fdNum, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fiSubLinea, PedidosLin.fiCoETip, PedidosLin.fcClasesART,PedidosLin.fcClaveAP,PedidosLin.fdPrEExterna ,PedidosLin.fcPrERefeEsta, PedidosLin.fiReserva  FROM PEDIDOSCAB ,PEDIDOSLIN WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed AND  PEDIDOSLIN.fcArticulo = ?"
				  + " AND PEDIDOSLIN.fiPress ="
				  + String.format(Locale.getDefault(), "%03d", piPrese)
				  + " AND PedidosLin.fcRecu = 'R'";
			aArgs = new String[] { MdShared.LPAD(pcCodigo,15) };
		
		} else {
			
			if (pcRecu.trim().equals("T")) {
				cQuery = "SELECT PEDIDOSCAB.fcCliente,PEDIDOSCAB.fiDE,PEDIDOSCAB.fcNomFis,PEDIDOSCAB.fcNomCom, PEDIDOSLIN.fcPed,PEDIDOSLIN.fdCan, pedidoslin.fiEje ,  pedidoslin.fcSer, pedidoslin.fiCen, pedidoslin. fiTer, pedidoslin.fdNum, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fiSubLinea, PedidosLin.fiCoETip, PedidosLin.fcClasesART,PedidosLin.fcClaveAP,PedidosLin.fdPrEExterna ,PedidosLin.fcPrERefeEsta, PedidosLin.fiReserva   FROM PEDIDOSCAB ,PEDIDOSLIN WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed  AND  PEDIDOSLIN.fcArticulo = ?"
					  + " AND PEDIDOSLIN.fiPress ="
					  + String.format(Locale.getDefault(), "%03d", piPrese)
					  + " AND (TRIM(PEDIDOSCAB.fcTipoDoc) = 'D' OR PedidosLin.fdCan < 0)";
				aArgs = new String[] { MdShared.LPAD(pcCodigo,15) };
			} else {
				cQuery = "SELECT PEDIDOSCAB.fcCliente,PEDIDOSCAB.fiDE,PEDIDOSCAB.fcNomFis,PEDIDOSCAB.fcNomCom, PEDIDOSLIN.fcPed,PEDIDOSLIN.fdCan, pedidoslin.fiEje ,  pedidoslin.fcSer, pedidoslin.fiCen, pedidoslin. fiTer, pedidoslin.fdNum, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo, PedidosLin.fiSubLinea, PedidosLin.fiCoETip, PedidosLin.fcClasesART,PedidosLin.fcClaveAP, PedidosLin.fdPrEExterna ,PedidosLin.fcPrERefeEsta, PedidosLin.fiReserva   FROM PEDIDOSCAB ,PEDIDOSLIN WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed AND  PEDIDOSLIN.fcArticulo = ?"
					  + " AND PEDIDOSLIN.fiPress ="
					  + String.format(Locale.getDefault(), "%03d", piPrese)
					  + " AND PedidosLin.fcRecu = ?  AND (TRIM(PEDIDOSCAB.fcTipoDoc) = 'D' OR PedidosLin.fdCan < 0)";
				aArgs = new String[] { MdShared.LPAD(pcCodigo,15), pcRecu };
				
			}
			
		}
		
		
		crPedLin =db.rawQuery(cQuery,aArgs);
		if (crPedLin.moveToFirst()){
			do{
 
		 		// Address lookup order: the delivery record for client and fiDE first, then for
		 		// client code NUEVO CLIE a new-client record keyed by fiDE, otherwise the client
		 		// record; if nothing is found every part is empty.
		 		oEntrega = gestorENT.lee(crPedLin.getString(0), String.valueOf(crPedLin.getInt(1)));
			 	String cSigla;
				String cDomicilio;
				String cNumero;
				String cPobla;
				int iProm = 0;
				if (oEntrega != null) {
					 cSigla = oEntrega.getSigla();
					 cDomicilio = oEntrega.getDomicilio();
					 cNumero = oEntrega.getNumero();
					 cPobla = oEntrega.getPobla();
				} else {

					if (crPedLin.getString(0).trim().equals("NUEVO CLIE")){
						NuevoCli oNC = gestorNueCli.LeeCliente(crPedLin.getInt(1));
						if (oNC != null) {
						  	cSigla = oNC.getcNCliSig();
							cDomicilio = oNC.getcNCliDom();
							cNumero = oNC.getcNCliNum();
							cPobla = oNC.getcNCliPob();
						} else {
							 cSigla = "";
							 cDomicilio = "";
							 cNumero = "";
							 cPobla = "";
						}
					} else {

						oCliente = gestorCLI.leeCliente(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)));
						if (oCliente != null) {  
					
							cSigla = oCliente.getSigla();
							 cDomicilio = oCliente.getDomicilio();
							 cNumero = oCliente.getNumero();
							 cPobla = oCliente.getPoblacion();
						} else  {
							 cSigla = "";
							 cDomicilio = "";
							 cNumero = "";
							 cPobla = "";
						}
				
					}
				}
				 
				// Example: sigla C, domicilio Mayor, numero 3 and poblacion Soria give C/Mayor,3
				// ,Soria; with no record the text is /, ,.
				String cDir = cSigla + "/" + cDomicilio + "," +cNumero + " ," + cPobla ;
				
				// iProm is 1 only for a line with nonzero fiSubLinea (column 13) whose fiOfeTip
				// (11) is 3 or 7 or whose fiPrETipo (12) is 3, 7 or 12. Example: fiSubLinea 2,
				// fiOfeTip 0, fiPrETipo 12 give 1; fiSubLinea 0 gives 0 whatever the types.
				if ( (crPedLin.getInt(13)  !=0) ) 
				{
					iProm = 0;
					if ((crPedLin.getInt(11) == 3)  || 
					    (crPedLin.getInt(11) == 7) ||
					    (crPedLin.getInt(12) == 3) ||
					    (crPedLin.getInt(12) == 7)	||
					    (crPedLin.getInt(12) == 12) )	
				{
					iProm = 1;
				}
				  				
				}	

				// Arguments do not follow cursor order: fiCoETip (14) is passed right after iProm
				// and before fiOfeTip (11) and fiPrETipo (12).
				oPedLin = new PedidosLin(crPedLin.getString(4),crPedLin.getFloat(5),crPedLin.getString(2),crPedLin.getString(3),crPedLin.getString(0), crPedLin.getInt(1),cDir,crPedLin.getInt(6),crPedLin.getString(7),crPedLin.getInt(8),crPedLin.getInt(9),crPedLin.getFloat(10),iProm,crPedLin.getInt(14),crPedLin.getInt(11),crPedLin.getInt(12),crPedLin.getString(15),crPedLin.getString(16),crPedLin.getFloat(17),crPedLin.getString(18),crPedLin.getInt(19));
				Lista_pedlin.add(oPedLin);
		 		
				
			} while(crPedLin.moveToNext());
		} 
		
		// Closed before the adapter is built, since every row is already copied into a PedidosLin.
		crPedLin.close();
		
		lvDoc.setTextFilterEnabled(true);
		
		// Settings from oGeneral and the article parameters from the intent are handed straight to
		// the adapter.
		DesgArtVendAdapter adapter = new DesgArtVendAdapter(this,Lista_pedlin,oGeneral.getDeciCan(),oGeneral.getAgAlm(),
				                                              oGeneral.getAgBas(),oGeneral.getAgLog(),oGeneral.getAgCom(),oGeneral.getAgCsm(),
				                                              pcTipArt,pcMed,piAgAlm,piAgBas,piagLog,piAgCom,piAgCsm,pdSumTam,pdMult,
				                                              pdUndCsm,pdUndAlm,pdUndCom,pdUndLog);
		 
		lvDoc.setAdapter(adapter);
		OcultaTeclado();

	}
	

	/**
	 * Same flow as docReco on the PEDIMP tables, selecting eleven columns, so the fields after
	 * fdPilNum are filled with zeros and empty strings; the checkbox is hidden because
	 * docRecoSinART only reads PEDIDOSCAB.
	 */
	public void docRecoTeleventa() {
		String cSigla = "";
		String cDomicilio = "";
		String cNumero = "";
		String cPobla = " ";
		
		Lista_pedlin.clear();
		chkSinVenta.setVisibility(CheckBox.GONE);
		String cQuery = "";
		String[] aArgs;
		
		if (piDevueltos == 0) { 
			cQuery = "SELECT PEDIMPCAB.fcPicCliente,PEDIMPCAB.fiPicDE,PEDIMPCAB.fcPicNomFis,PEDIMPCAB.fcPicNomCom, PEDIMPLIN.fcPilPed,PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilEje ,  PEDIMPLIN.fcPilSer, PEDIMPLIN.fiPilCen, PEDIMPLIN. fiPilTer, PEDIMPLIN.fdPilNum FROM PEDIMPCAB ,PEDIMPLIN WHERE PEDIMPCAB.fcPicPed = PEDIMPLIN.fcPilPed  AND  PEDIMPLIN.fcPilArticulo = ?"
				  + " AND PEDIMPLIN.fiPilPress ="
				  + String.format(Locale.getDefault(), "%03d", piPrese)
				  + " AND PEDIMPLIN.fcPilRecu = 'R'";
			aArgs = new String[] { MdShared.LPAD(pcCodigo,15) };
		
		} else {
			
			if (pcRecu.trim().equals("T")) {
				cQuery = "SELECT PEDIMPCAB.fcPicCliente,PEDIMPCAB.fiPicDE,PEDIMPCAB.fcPicNomFis,PEDIMPCAB.fcPicNomCom, PEDIMPLIN.fcPilPed,PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilEje ,  PEDIMPLIN.fcPilSer, PEDIMPLIN.fiPilCen, PEDIMPLIN. fiPilTer, PEDIMPLIN.fdPilNum FROM PEDIMPCAB ,PEDIMPLIN WHERE PEDIMPCAB.fcPicPed = PEDIMPLIN.fcPilPed  AND  PEDIMPLIN.fcPilArticulo = ?"
					  + " AND PEDIMPLIN.fiPilPress ="
					  + String.format(Locale.getDefault(), "%03d", piPrese)
					  + " AND (TRIM(PEDIMPCAB.fcPicTipoDoc) = 'D' OR PEDIMPLIN.fdPilCan < 0)";
				aArgs = new String[] { MdShared.LPAD(pcCodigo,15) };
			
			} else {
				cQuery = "SELECT PEDIMPCAB.fcPicCliente,PEDIMPCAB.fiPicDE,PEDIMPCAB.fcPicNomFis,PEDIMPCAB.fcPicNomCom, PEDIMPLIN.fcPilPed,PEDIMPLIN.fdPilCan, PEDIMPLIN.fiPilEje ,  PEDIMPLIN.fcPilSer, PEDIMPLIN.fiPilCen, PEDIMPLIN. fiPilTer, PEDIMPLIN.fdPilNum FROM PEDIMPCAB ,PEDIMPLIN WHERE PEDIMPCAB.fcPicPed = PEDIMPLIN.fcPilPed  AND  PEDIMPLIN.fcPilArticulo = ?"
					  + " AND PEDIMPLIN.fiPilPress ="
					  + String.format(Locale.getDefault(), "%03d", piPrese)
					  + " AND PEDIMPLIN.fcPilRecu = ? AND (TRIM(PEDIMPCAB.fcPicTipoDoc) = 'D' OR PEDIMPLIN.fdPilCan < 0)";
				aArgs = new String[] { MdShared.LPAD(pcCodigo,15), pcRecu };
					
			}
		}
		
		crPedLin =db.rawQuery(cQuery,aArgs);
		if (crPedLin.moveToFirst()){
			do{
 
				// Reset for each row so a row with no delivery or client record does not keep the
				// previous row's address; unlike docReco, no new-client lookup is done here.
				cSigla = ""; cDomicilio = ""; cNumero = ""; cPobla = " ";
		 		oEntrega = gestorENT.lee(crPedLin.getString(0), String.valueOf(crPedLin.getInt(1)));
				if (oEntrega != null) {
					cSigla = oEntrega.getSigla();
					cDomicilio = oEntrega.getDomicilio();
					cNumero = oEntrega.getNumero();
					cPobla = oEntrega.getPobla();
				} else {
			
					oCliente = gestorCLI.leeCliente(crPedLin.getString(0),String.valueOf(crPedLin.getInt(1)));
					if (oCliente != null) {  
						cSigla = oCliente.getSigla();
						cDomicilio = oCliente.getDomicilio();
						cNumero = oCliente.getNumero();
						cPobla = oCliente.getPoblacion();
					}
				}
				
				String cDir = cSigla + "/" + cDomicilio + "," +cNumero + " ," + cPobla ;

				oPedLin = new PedidosLin(crPedLin.getString(4),crPedLin.getFloat(5),crPedLin.getString(2),
						crPedLin.getString(3),crPedLin.getString(0), crPedLin.getInt(1),
						cDir,crPedLin.getInt(6),crPedLin.getString(7),crPedLin.getInt(8),
						crPedLin.getInt(9),crPedLin.getFloat(10),0,0,0,0,"","",0,"",0);
				Lista_pedlin.add(oPedLin);
		 		
				
			} while(crPedLin.moveToNext());
		} 
		
		crPedLin.close();
		
		lvDoc.setTextFilterEnabled(true);
		
		DesgArtVendAdapter adapter = new DesgArtVendAdapter(this,Lista_pedlin,oGeneral.getDeciCan(),oGeneral.getAgAlm(),
				                                              oGeneral.getAgBas(),oGeneral.getAgLog(),oGeneral.getAgCom(),oGeneral.getAgCsm(),
				                                              pcTipArt,pcMed,piAgAlm,piAgBas,piagLog,piAgCom,piAgCsm,pdSumTam,pdMult,
				                                              pdUndCsm,pdUndAlm,pdUndCom,pdUndLog);
		 
		lvDoc.setAdapter(adapter);

	}
	
	
	
	
	public void docRecoSinART() {
		String cSigla ="";
		String cDomicilio="";
		String cNumero= "";
		String cPobla= " ";
		Lista_pedlin.clear();
		
		
		// Lists every header of type V, then for each runs a second query looking for a line of
		// this article and presentation with positive quantity; headers without one are added, at
		// the cost of one extra query per header.
		String cQuery =  "Select fcPedido ,fiEje ,fcSerie ,fiCentro ,fiTermi , fdNumero, fcCliente, fiDE,  fcNomFis, fcNomCom   FROM PEDIDOSCAB  WHERE TRIM(fcTipoDoc) = 'V'";
		 		
		
		Cursor crPedCab =db.rawQuery(cQuery,null);
		if ( crPedCab.moveToFirst()){
			do{

		    	 // The header's numeric keys are concatenated into the SQL, while fcPed, fcSer and
		    	 // the article code are bound; fcPed is compared trimmed on both sides.
		    	 String cQuery2 =  "SELECT fcPed  FROM PEDIDOSLIN  WHERE TRIM(PEDIDOSLIN.fcPed) = ?"
	 					+ "  AND  PEDIDOSLIN.fiEje  =  " +  crPedCab.getInt(1) 
	 					+ " AND  PEDIDOSLIN.fcSer  = ?"
			 			+ "  AND  PEDIDOSLIN.fiCen  =  " +  crPedCab.getInt(3)
			 			+ " AND  PEDIDOSLIN.fiTer  =  " + crPedCab.getInt(4)
			 			+ " AND  PEDIDOSLIN.fdNum  =  " + crPedCab.getInt(5)
	 					+ " AND  PEDIDOSLIN.fcArticulo = ?"
	 					+ " AND  PEDIDOSLIN.fiPress = " 
	 					+ String.format(Locale.getDefault(), "%03d", piPrese)  
	 					+ " AND  PEDIDOSLIN.fdCan  >  0 ";

	 			Cursor c2 = db.rawQuery(cQuery2, new String[] { crPedCab.getString(0).trim(),
	 					String.valueOf(crPedCab.getString(2)), MdShared.LPAD(pcCodigo, 15) });
	 			
	 			// An empty cursor means the document has no positive line for the article, which
	 			// is exactly what this mode lists.
	 			if ( !c2.moveToFirst() ) {
	 			
	 				cSigla = ""; cDomicilio = ""; cNumero = ""; cPobla = " ";
	 		 		oEntrega = gestorENT.lee(crPedCab.getString(6), String.valueOf(crPedCab.getInt(7)));
	 				if ( oEntrega != null) {
					 	cSigla = oEntrega.getSigla();
					 	cDomicilio = oEntrega.getDomicilio();
					 	cNumero = oEntrega.getNumero();
					 	cPobla = oEntrega.getPobla();
	 				} else {
					
	 					oCliente = gestorCLI.leeCliente(crPedCab.getString(6), String.valueOf(crPedCab.getInt(7)));
	 					if ( oCliente != null) {
			
						 	cSigla = oCliente.getSigla();
						 	cDomicilio = oCliente.getDomicilio();
						 	cNumero = oCliente.getNumero();
						 	cPobla = oCliente.getPoblacion();
	 					}
	 				}
				 
	 				String cDir = cSigla + "/" + cDomicilio + "," +cNumero + " ," + cPobla ;

	 				
	 				// Quantity is fixed at 0.0, and the slot that docReco fills with iProm
	 				// receives 3.
	 				oPedLin = new PedidosLin(crPedCab.getString(0), 0.0f ,crPedCab.getString(8),crPedCab.getString(9),crPedCab.getString(6), crPedCab.getInt(7),cDir, crPedCab.getInt(1) ,crPedCab.getString(2),crPedCab.getInt(3),crPedCab.getInt(4),crPedCab.getFloat(5),3,0,0,0,"","",0,"",0);
	 				Lista_pedlin.add(oPedLin);
	 			}

	 			// Closed inside the loop so only one line cursor is open per header at a time.
	 			c2.close();
	 			
			}while(crPedCab.moveToNext());


		}
		
		crPedCab.close();
		
		lvDoc.setTextFilterEnabled(true);
		
		DesgArtVendAdapter adapter = new DesgArtVendAdapter(this,Lista_pedlin,oGeneral.getDeciCan(),oGeneral.getAgAlm(),
				                                              oGeneral.getAgBas(),oGeneral.getAgLog(),oGeneral.getAgCom(),oGeneral.getAgCsm(),
				                                              pcTipArt,pcMed,piAgAlm,piAgBas,piagLog,piAgCom,piAgCsm,pdSumTam,pdMult,
				                                              pdUndCsm,pdUndAlm,pdUndCom,pdUndLog);
		 
		lvDoc.setAdapter(adapter);
		OcultaTeclado();

	}
	
	
	
	
	
	/**
	 * Returns false if creating the helper or opening the writable database throws; onCreate
	 * checks this before anything touches db.
	 */
	public boolean AbrirBD()
    { 
		boolean lRespuesta = true;
		try
        {
			myBDAdapter = new GestorBD(this); 
			db= myBDAdapter.getWritableDatabase();
			
        }
        catch(Exception e )
        {
        	lRespuesta = false;
        	
        }
        return lRespuesta;
    }
	
	
	/**
	 * False when leeGeneral throws or returns null; oGeneral must be set before any loader runs
	 * because each passes its fields to the adapter.
	 */
	private boolean CargaGenerales()
	{
		
		boolean lRespuesta = true;
		try
		{
			oGeneral =  gestorGEN.leeGeneral();
			if(oGeneral == null)
				lRespuesta = false;
	    }
		catch(Exception e)
		{
			lRespuesta = false;
		}
		return lRespuesta;
	}
	
	/**
	 * Each gestor wraps the db opened by AbrirBD, so this must run after it.
	 */
	private boolean CargaGestores()
	{
		boolean lRespuesta = true;
		try
		{	   
			gestorGEN = new GestorGeneral(db);
			gestorAGE   = new GestorAgente(db);
			gestorENT   = new GestorEntrega(db);
			gestorCLI = new GestorCliente(db);
			gestorNueCli = new GestorNuevoCli(db, this);
			
	    }
		catch(Exception e)
		{
			lRespuesta = false;
		}
		return lRespuesta;
	}
	
	/**
	 * Needs oGeneral, as the agent code comes from getAge; false on a null result or any
	 * exception.
	 */
	private boolean CargaAgente()
	{
		boolean lRespuesta = true;
		try
		{
			oAgente =  gestorAGE.leeAgente(oGeneral.getAge());
			if(oAgente == null)
				lRespuesta = false;
	    }
		catch(Exception e)
		{
			lRespuesta = false;
		}
		return lRespuesta;
	}
	
	
	
	/**
	 * Shows a non-cancelable message and blocks until Aceptar is pressed: the button posts to a
	 * handler whose callback throws RuntimeException, and that exception ends the nested
	 * Looper.loop below, where the empty catch absorbs it. Called from onCreate, execution resumes
	 * only after the user accepts.
	 */
	public void Aviso(String cMensaje){
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Demosoft)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				throw new RuntimeException();
			}
		});
		builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				handler.sendMessage(handler.obtainMessage());
				dialog.cancel();
				dialog.dismiss();
				
			}
		});
		AlertDialog dialog =  builder.create();
		dialog.show();
		
		// Bucle modal hasta que el handler lance la excepción de salida
		try
		{
			// Keeps dispatching events on the current thread's looper, so the dialog stays
			// responsive while the caller waits.
			Looper.loop();  
		}
		catch(RuntimeException e)
		{
		
		} 	
		
	}

	/**
	 * DialogoAviso
	 * Fx De creacion de Dialogos personalizados
	 */
	public void DialogoAviso(String cTitu, String cMensaje,String cMensaje2,boolean lYesNo){
		// Only one custom dialog is kept: any previous one is dismissed first.
		if(customDialog != null){
			
			customDialog.dismiss();
		}
		
		// When lYesNo is true the method blocks like Aviso until Si or No is pressed; otherwise it
		// returns right after showing the dialog, and the handler is not replaced.
		if(lYesNo) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		
		tvMensa.setText(cMensaje);
		
		// The Si/No row is shown and the single Aceptar row hidden whatever lYesNo is.
		lybtYN.setVisibility(LinearLayout.VISIBLE);
		lybtAcep.setVisibility(LinearLayout.GONE);
		
		
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Each button stores its answer in plResul before posting, so the value is in
				// place when the nested loop throws and the caller reads it.
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
				
			}
		});
		
		
		Button btSi= (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						plResul = true;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
						
					}
				});
		
		customDialog.show();
		if(lYesNo) {
			try {
				Looper.loop();
			} catch (RuntimeException e) {

			}
		}
	}

	
	/**
	 * Sets the window to keep the soft keyboard hidden and, when a view has focus, also hides any
	 * keyboard already shown for it.
	 */
	public  void OcultaTeclado(){  
	 	  this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	 	  InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	 	  View cur_focus = getCurrentFocus();
	 			
	 	  if (cur_focus != null)  {
	 		 inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
	 	 }
   }
	
}
