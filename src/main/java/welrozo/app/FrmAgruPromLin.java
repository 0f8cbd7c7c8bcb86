/*
 * Shows and validates the lines of one promotion grouping, identified by the AgCod extra. It fills
 * the temporary tables TmpAP and TmpART, lists the sale ('V') and gift ('O') lines from TmpAP, and
 * lets the user edit one line at a time in FrmAgruPromModfLin. onCreate opens one writable
 * SQLiteDatabase that every manager object shares, loads general settings and then fills the
 * tables, optionally after asking for a multiplier (piVeces). On Aceptar, TEST checks the
 * temporary data against AGPROMOSLINS, against NegoLin/NegoExc when a negotiation table number is
 * given, and against stock; blocking dialogs report any problems. The result intent carries AgCod,
 * AgNom and Veces, and both exit buttons close the database.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import welrozo.adapters.AdaptadorAgruProm;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpAP;
import welrozo.bbdd.GestorTmpART;
import welrozo.beans.Agente;
import welrozo.beans.AgruPromLin;
import welrozo.beans.AlmaWW;
import welrozo.beans.Almacen;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Activity screen whose database handles and dialog state all belong to the instance; nothing is
 * static except the number formatter.
 */
public class FrmAgruPromLin extends Activity {

	private GestorAgente gestorAGE;

	private GestorGeneral gestorGEN;
	private GestorArt 	gestorArt;

	public GestorAlmacen  gestorALMA;

	public GestorAlmaWW  gestorALMAWW;

	private GestorTmpART   gestorTmpART;

	private ListView lvAgruProm;

	private Button btnAceptar;

	private Button btnCancelar;

	private TextView tvTitu;

	/**
	 * Agent read in CargaGenerales; the first character of its ExiControl decides whether and how
	 * ControlExistencias blocks on stock.
	 */
	private Agente oAgente;

	private Almacen oAlmacen;

	private AlmaWW oAlmaWW;

	/**
	 * General settings; NombreAgru falls back on its unit codes when the current article's code is
	 * 0.
	 */
	private General oGeneral;


	//datos recibidos al abrir la pantalla
	private String pcAgCod;
	private String pcAgNom;
	private int    piTabNego;
	private String pcTipoDoc;
	private String pcDocdoc;
	/**
	 * "1" makes onCreate ask for the multiplier before the temporary tables are built.
	 */
	private String pcPedir;


	/**
	 * Helper that owns the connection; both exit paths close db first and then this helper.
	 */
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	/**
	 * Single list reused by both line queries; each query clears it before refilling, and
	 * OrdenarLista refills it in sorted order.
	 */
	private ArrayList<AgruPromLin> 	Lista_AgPromLin   = new ArrayList<AgruPromLin>();
	private AdaptadorAgruProm adapAgProm;
	private AgruPromLin oAgruPLin;
	/**
	 * Article last read by the line queries; NombreAgru reads its unit codes and sizes, so it must
	 * be set before NombreAgru is called.
	 */
	private Articulo oArt;
	private EditText etCan;
	
	/**
	 * 'V' or 'O', set by the two tab buttons; onActivityResult uses it to pick which lines to
	 * reload, and it is passed to the edit screen.
	 */
	private String pcTipoLinea;
	private Button btnVendido;
	private Button btnRegalado;
	/**
	 * Request code for FrmAgruPromModfLin; onActivityResult reacts only to this value.
	 */
	private final int piResulAgLin = 1;
	/**
	 * Outcome of the stock check; ControlExistencias resets it to true, and the DialogoExis
	 * buttons can overwrite it while their dialog blocks.
	 */
	private boolean plExistencias = true;
	private boolean plLinVenta=true;
	/**
	 * Shared by the quantity, warning and stock dialogs; each new dialog replaces the reference,
	 * so the listeners always dismiss the newest one.
	 */
	private Dialog customDialog=null;
	/**
	 * Receives the button messages that end a blocking dialog's nested message loop; it is created
	 * lazily by DialogoAviso or DialogoExis.
	 */
	private Handler handler=null;
	/**
	 * Promotion multiplier, 1 unless the user enters another value. It is passed to CargaDef,
	 * scales the total-quantity check and the stock need, and is returned as Veces.
	 */
	private int    piVeces=1;
	private GestorTmpAP gestorTMPAP; 
	/**
	 * Size ratio written by fxTamC and read back by NombreAgru for unit code 8.
	 */
	private float pdTamC;

	/**
	 * The order matters: views and listeners first, then the database, then the settings (which
	 * create gestorArt), and only then the line queries, which need both db and gestorArt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_agrupromlin);

		Bundle bundle = getIntent().getExtras();
		// AgCod and AgNom must be present. Trimming AgCod here lets the later TRIM(column) = ?
		// queries match the bound value.
		pcAgCod 	= bundle.getString("AgCod").trim();
		pcAgNom 	= bundle.getString("AgNom").trim();
		piTabNego 	= bundle.getInt("tabnego");
		pcTipoDoc 	= bundle.getString("TipoDoc");
		pcDocdoc 	= bundle.getString("Docdoc");
		pcPedir 	= bundle.getString("Pedir");
		
	    lvAgruProm 	= (ListView)findViewById(R.id.listView1);
	    btnCancelar 			= (Button)findViewById(R.id.btnSalir);
	    btnAceptar 			= (Button)findViewById(R.id.btnAceptar);
	    btnVendido 			= (Button)findViewById(R.id.btnVendido);
	    btnRegalado 		= (Button)findViewById(R.id.btnRegalado);
	    tvTitu 	= (TextView)findViewById(R.id.tvtitu);
		
	    Eventos();
	    
		if (AbrirBD()) {
			if (CargaGenerales()) {
				// With Pedir "1", table loading moves into the quantity dialog's Si handler.
				// Otherwise the tables are built with the multiplier left at 1.
				if (pcPedir.trim().equals("1")){
					DialogoCan();
				}
				else{
					// TmpAP must be filled before TmpART and before the list reads it.
					CargaTablaDEF();
					CargaTmpART();
					// performClick runs the Vendido listener, which sets pcTipoLinea to "V" and
					// fills and sorts the list.
					btnVendido.performClick();
				}
	
			}
			else
				Toast.makeText(FrmAgruPromLin.this, "FrmAgruPrimLin - Error Cargando generales",
					Toast.LENGTH_SHORT).show();
		} 
		else
			Toast.makeText(FrmAgruPromLin.this, "FrmAgruPrimLin - Error Abrir BD",
					Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Any return from the edit screen, whatever its result code, reloads the current type's lines
	 * from TmpAP so that edits become visible.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == piResulAgLin) {
			// Al volver
			if (pcTipoLinea.equals("V")){
				ConsultaLineasVentaDEF();
			}
			if (pcTipoLinea.equals("O")){
				ConsultaLineasOferDEF();
			}
			OrdenarLista();
		}
	}

	/**
	 * Wires the exit buttons, the two tab buttons that switch between sale and gift lines, and the
	 * list tap that opens a line for editing.
	 */
	private void Eventos() {
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});
		// On success the caller gets AgCod, AgNom and Veces; on failure it gets RESULT_CANCELED.
		// Either way the database is closed before finishing.
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PruebaTEST can show a dialog that runs a nested message loop, so this call
				// returns only after the user has answered it.
				if( PruebaTEST() ){
					Intent data = new Intent();
					data.putExtra("AgCod", pcAgCod);
					data.putExtra("AgNom", pcAgNom);
					data.putExtra("Veces", piVeces);
					setResult(Activity.RESULT_OK, data);
				}
				else
					setResult(RESULT_CANCELED, null);
				if (db!=null) db.close();
				myBDAdapter.close();
				finish();
			}
		});

		// Sales tab: highlights this button, marks the type as "V", then reloads and sorts.
		// Reloading comes before sorting because the query clears the list.
		btnVendido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVendido.setBackgroundResource(R.drawable.degradado_verderaya);
				btnRegalado.setBackgroundResource(R.drawable.degradado_rojo);
				tvTitu.setText("Articulos a vender");
				pcTipoLinea="V";
				lvAgruProm.setBackgroundResource(R.drawable.degradado_verdeclaro);
				ConsultaLineasVentaDEF();
				OrdenarLista();
			}
		});
		
		// Gift tab, the mirror of the sales tab, using type "O" and the red styles.
		btnRegalado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVendido.setBackgroundResource(R.drawable.degradado_verde);
				btnRegalado.setBackgroundResource(R.drawable.degradado_rojoraya);
				tvTitu.setText("Articulos a regalar");
				pcTipoLinea="O";
				ConsultaLineasOferDEF();
				OrdenarLista();
				lvAgruProm.setBackgroundResource(R.drawable.degradado_rojoclaro);
			}
		});
		


		// Sends the tapped line object together with the current type and multiplier; the edit
		// screen answers through onActivityResult with piResulAgLin.
		lvAgruProm.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			public void onItemClick(AdapterView<?> parent,View vista, int posicion, long id) {
				AdaptadorAgruProm adapAG = (AdaptadorAgruProm) parent.getAdapter();

		    	Intent i = new Intent(vista.getContext(), FrmAgruPromModfLin.class);
		    	
		    	i.putExtra("AgCod", pcAgCod);
		    	i.putExtra("tabnego", piTabNego);
				i.putExtra("lin", adapAG.getLinea(posicion));
				i.putExtra("tipo",pcTipoLinea);
				i.putExtra("veces",piVeces);
				startActivityForResult(i, piResulAgLin);
		    }
		});
		
	}

	/**
	 * Loads the TmpAP rows whose fcTmpAPTiL is 'V' into Lista_AgPromLin, adds each article's
	 * description and default image, and attaches a new adapter. TmpAP columns: 0 group, 1 type, 2
	 * line, 3 sub-line, 4 article, 5 presentation, 6 unit code, 7 quantity, 9 minimum, 10 discount
	 * type, 11 maximum gift.
	 */
	private void ConsultaLineasVentaDEF() {
		try {
			Lista_AgPromLin.clear();
			String cQ="SELECT * FROM (TmpAP as B ) WHERE trim(fcTmpAPTiL) = 'V'";
			Cursor c1 = db.rawQuery(cQ, null);
			if (c1.moveToFirst()) {	
				 do {
					// Sets oArt; NombreAgru below depends on it. A row whose article is not found
					// only raises a toast and adds no line.
					oArt = gestorArt.leeArt(c1.getString(4),String.valueOf(c1.getInt(5)),true);
					if (oArt==null)  Toast.makeText(FrmAgruPromLin.this, "Articulo no encontrado "+c1.getString(4).trim(), Toast.LENGTH_SHORT).show();
					else {
						String cDescri = oArt.getDes();
						String cImg = gestorArt.LeeIMGPredeterminada(c1.getString(4),String.valueOf(c1.getInt(5)));
						String cTipCan = c1.getString(6);
						// Unit codes C, U, L, A and B become display names through NombreAgru
						// fields 6, 7, 5, 3 and 4. Any other code is shown exactly as stored.
						if (cTipCan.trim().equals("C")) cTipCan = NombreAgru(6);
						if (cTipCan.trim().equals("U")) cTipCan = NombreAgru(7);
						if (cTipCan.trim().equals("L")) cTipCan = NombreAgru(5);
						if (cTipCan.trim().equals("A")) cTipCan = NombreAgru(3);
						if (cTipCan.trim().equals("B")) cTipCan = NombreAgru(4);

						String cTdt = c1.getString(10);
						// When the maximum gift quantity (column 11) is 0, the discount type is
						// shown as "%" instead of the stored value.
						if (c1.getFloat(11) == 0) cTdt = "%";

						oAgruPLin = new AgruPromLin( c1.getInt(0),   			//grupo
								pcAgCod.trim(),  								   		//agco
								c1.getString(1), 										//tipo
								c1.getInt(2), 											//linea
								c1.getInt(3),  											//sublinea
								c1.getString(4),  	   								//articulo
								c1.getInt(5), 											//presentacion
								cTipCan,
								c1.getFloat(7),       									//cantidad
								c1.getFloat(9),    								//cantidad minima
								cTdt,															//tipodescuento
								c1.getFloat(11),												//cantidad maxima regalo
								cDescri,              							//descripcion
								cImg );  											    //cod imagen
					
						Lista_AgPromLin.add(oAgruPLin);
					}
				}while(c1.moveToNext());			
			}
			c1.close();
			
			// A new adapter is built on each load, over the same list instance.
			adapAgProm = new AdaptadorAgruProm(this, Lista_AgPromLin,false,true);
			lvAgruProm.setAdapter(adapAgProm);
			
		} catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "Error Cargando Lineas Venta "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * Same as the sales query but for type 'O' gift lines; the column mapping is identical.
	 */
	private void ConsultaLineasOferDEF() {
		try {
			Lista_AgPromLin.clear();
			String cQ="SELECT * FROM TmpAP as B  WHERE trim(fcTmpAPTiL) = 'O'";
			Cursor c1 = db.rawQuery(cQ, null);
			if (c1.moveToFirst()) {	
				 do {
						oArt = gestorArt.leeArt(c1.getString(4),String.valueOf(c1.getInt(5)),true);
						if (oArt==null) {
							Toast.makeText(FrmAgruPromLin.this, "Articulo no encontrado "+c1.getString(4).trim(), Toast.LENGTH_SHORT).show();
							// Inside a do-while, continue jumps to the while condition, so
							// moveToNext still advances and the missing article is simply skipped.
							continue;
						}
						String cDescri = oArt.getDes();
						String cImg = gestorArt.LeeIMGPredeterminada(c1.getString(4),String.valueOf(c1.getInt(5)));
						String cTipCan = c1.getString(6);
						if (cTipCan.trim().equals("C")) cTipCan = NombreAgru(6);
						if (cTipCan.trim().equals("U")) cTipCan = NombreAgru(7);
						if (cTipCan.trim().equals("L")) cTipCan = NombreAgru(5);
						if (cTipCan.trim().equals("A")) cTipCan = NombreAgru(3);
						if (cTipCan.trim().equals("B")) cTipCan = NombreAgru(4);
						String cTdt = c1.getString(10);
						if (c1.getFloat(11) == 0) cTdt = "%";
						oAgruPLin = new AgruPromLin( c1.getInt(0),   			//grupo
									pcAgCod.trim(),  								   	//agco
									c1.getString(1), 									//tipo
									c1.getInt(2), 										//linea
									c1.getInt(3),  										//sublinea
									c1.getString(4),  	   							//articulo
									c1.getInt(5), 										//presentacion
									cTipCan,													//Tipo Agrupacion
									c1.getFloat(7),    							   	//cantidad
									c1.getFloat(9),										//cantidad minima
									cTdt,								//tipo descuento
									c1.getFloat(11),										//cantidad maxima regalo
									cDescri,          								   	//descripcion
									cImg );  										    //cod imagen
						
									Lista_AgPromLin.add(oAgruPLin);							
				}while(c1.moveToNext());			
			}
			c1.close();
			
			adapAgProm = new AdaptadorAgruProm(this, Lista_AgPromLin,false,true);
			lvAgruProm.setAdapter(adapAgProm);
			
		} catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "Error Cargando Lineas Oferta "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}	
	}
	
	private void OrdenarLista() {
		AgruPromLin [] arAgruPromLin = new AgruPromLin[Lista_AgPromLin.size()];
		arAgruPromLin = Lista_AgPromLin.toArray(arAgruPromLin);
		Arrays.sort(arAgruPromLin, new Comparator<AgruPromLin>() {
			     public int compare(AgruPromLin rr, AgruPromLin o2) {
					    if (rr.getiLinea()>o2.getiLinea()) return 1;
						else if (rr.getiLinea()<o2.getiLinea()) return -1;
						else return 0;
				 }
	    });
		// The list is refilled rather than replaced, so any holder of this list instance sees the
		// sorted order.
		Lista_AgPromLin.clear();
		for (int i=0; i<arAgruPromLin.length;i++) {
			Lista_AgPromLin.add(arAgruPromLin[i]);
		}
		
	}

	//********************************* Cantidad **********************************************	
	
	public void DialogoCan() {
		
		// Asks for the multiplier before any table is built. The dialog is not cancelable, so the
		// user must press Si or No.
		customDialog = new Dialog(FrmAgruPromLin.this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_cantidad);

		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
		TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
		
		etCan = (EditText) customDialog.findViewById(R.id.editText1);
		
		tvTitu.setText(pcAgNom);
		tvTitu2.setText("Cantidad");
		// Prefills "1", the default multiplier, formatted without decimals.
		etCan.setText(fFormataVer(1, 0));

		customDialog.findViewById(R.id.btNo).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						// No keeps the multiplier at 1 and goes straight to the sales view.
						piVeces=1;
						customDialog.dismiss();
						btnVendido.performClick();
						
					}
				});
		customDialog.findViewById(R.id.btSi).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						try {
							// parseInt rejects blank, decimal or non-digit input; in that case the
							// toast leaves the dialog open for another try. Zero and negative
							// values parse and are accepted.
							piVeces=Integer.parseInt(etCan.getText().toString());
						} catch (NumberFormatException e) {
							Toast.makeText(FrmAgruPromLin.this, "Cantidad no valida", Toast.LENGTH_SHORT).show();
							return;
						}
						customDialog.dismiss();
						// The tables are built only here, once piVeces is known, because CargaDef
						// receives it. performClick then lists the sales lines.
						CargaTablaDEF();
						CargaTmpART();
						btnVendido.performClick();
					}
				});		
		customDialog.show();
		
	}
	
	/**
	 * Sets the multiplier, runs the same validation as Aceptar and finishes with the matching
	 * result. Unlike Aceptar, it does not close the database.
	 */
	private void Valida(int iVeces) {
		piVeces=iVeces;
		if( PruebaTEST() ){
			Intent data = new Intent();
			data.putExtra("AgCod", pcAgCod);
			data.putExtra("AgNom", pcAgNom);
			data.putExtra("Veces", piVeces);
			setResult(Activity.RESULT_OK, data);
		}
		else
			setResult(RESULT_CANCELED, null);
		finish();

		
	}

	
	/**
	 * Leaves without calling setResult, so the caller receives the Activity default,
	 * RESULT_CANCELED.
	 */
	private void Salida(){	
		if (db!=null) db.close();
		myBDAdapter.close();
		finish();
	}
	
	/**
	 * Gate for leaving with OK. Any TEST message is shown in a blocking warning and fails the
	 * check; otherwise the result is the stock check's plExistencias.
	 */
	private boolean PruebaTEST() {
		boolean lRes=false;
		String cErr = TEST();
		
		// Passing true for lParada makes DialogoAviso wait until the user presses Aceptar before
		// returning false.
		if (!cErr.trim().equals("")) 
			DialogoAviso("", cErr,"", false, true);
		else {
			// Runs only when TEST found nothing. It may block on its own dialog, after which
			// plExistencias holds the final answer.
			ControlExistencias();
			lRes=plExistencias;
		}
		
		return lRes;
		
	}
	
	/**
	 * Must run after AbrirBD, because it uses gestorGEN and gestorAGE and builds gestorArt on db.
	 * A failure toasts and returns false, which stops onCreate before any table is loaded.
	 */
	private boolean CargaGenerales() {
		boolean lRes = true;
		try {
			//Cargamos Generales y Agente
			oGeneral = gestorGEN.leeGeneral();
			// The agent loaded is the one whose code is stored in the general record.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			gestorArt = new GestorArt(db);
	
		} catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "CargaGenerales() "+e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return lRes;
	}
	

	/**
	 * Every manager shares this one writable connection. On failure the exception message is
	 * toasted and false stops onCreate.
	 */
	public boolean AbrirBD(){	
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			gestorGEN = new GestorGeneral(db);
			gestorAGE	= new GestorAgente(db);
			gestorTMPAP  = new GestorTmpAP(db,this);
			gestorTmpART = new GestorTmpART(db);
			gestorALMA = new GestorAlmacen(db);
			gestorALMAWW = new GestorAlmaWW(db);
			return true;			
		} catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	/**
	 * Formats a number with 0 to 6 decimals; any other count falls back to 0. DecimalFormat uses
	 * the default locale's separator and HALF_EVEN rounding, so 2.5 with 0 decimals gives "2", and
	 * 2.5 with 2 decimals gives "2.50" (or "2,50").
	 */
	private static String fFormataVer(float dNume, int iDeci ) {
		String cResul="";
		switch (iDeci) {
				case 0:
					DecimalFormat formatter = new DecimalFormat("#####0");
					cResul = formatter.format(dNume);
					break;					
				case 1:
					DecimalFormat formatter1 = new DecimalFormat("#####0.0");
					cResul = formatter1.format(dNume);
					break;					
				case 2:
					DecimalFormat formatter2 = new DecimalFormat("#####0.00");
					cResul = formatter2.format(dNume);
					break;					
				case 3:
					DecimalFormat formatter3 = new DecimalFormat("#####0.000");
					cResul = formatter3.format(dNume);
					break;					
				case 4:
					DecimalFormat formatter4 = new DecimalFormat("#####0.0000");
					cResul = formatter4.format(dNume);
					break;					
				case 5:
					DecimalFormat formatter5 = new DecimalFormat("#####0.00000");
					cResul = formatter5.format(dNume);
					break;					
				case 6:
					DecimalFormat formatter6 = new DecimalFormat("#####0.000000");
					cResul = formatter6.format(dNume);
					break;
				default:
					DecimalFormat formatter0 = new DecimalFormat("#####0");
					cResul = formatter0.format(dNume);
					break;
			}
		return cResul;
	}
	
	/**
	 * Rebuilds TmpAP for this grouping with the current multiplier and must precede CargaTmpART
	 * and the line queries. It returns false after a toast on failure.
	 */
	private boolean CargaTablaDEF() {
		try {
			gestorTMPAP.Acerado(); //borra las tmpAP q hay 
			// The grouping code and multiplier drive which default lines are written and with what
			// quantities.
			gestorTMPAP.CargaDef(pcAgCod.trim(),piVeces);
	
			return true;
		} catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "CargaTablaDEF() "+e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Rebuilds TmpART as the articles that each AGPROMOSLINS line of this grouping may use. Column
	 * 5 says how column 6 is read: ART names one article; FAM, GRU, SEC, FAB and MAR take every
	 * ARTICULOS row with that number in fiArtFam, fiArtGru, fiArtSecc, fiArtFab or fiArtMar; CLA
	 * reads members from VINCLASES. Each accepted article is written with a running index and the
	 * line's type, line and sub-line. With piTabNego not 0, only articles that SiNegociado accepts
	 * are kept.
	 */
	private void CargaTmpART() {
		try{
			// iInd runs across all lines without resetting, so the indexes in TmpART are 1, 2, 3
			// and so on over the whole grouping.
			int iInd=0;
			boolean lValido=true;
			gestorTmpART.Acerado();
	    	String cQuery = "SELECT * FROM " +
	        		" AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?";
	    	// pcAgCod was trimmed in onCreate, so it matches the TRIM applied to the column.
	    	Cursor cur = db.rawQuery(cQuery, new String[] { pcAgCod }); 
			if (cur.moveToFirst()) {
				 do {
					 cur.getString(1);
					 String cTipoLin=cur.getString(2).trim();
					 int iLinea=cur.getInt(3);
					 int iSubLinea =cur.getInt(4);
					 String cTipoCodigo=cur.getString(5).trim();
					 String cCodArt=cur.getString(6).trim();
					 int iPrese=cur.getInt(7);
					 // A single article. When piTabNego is 0, lValido is never changed from true,
					 // so the article is always written.
					 if (cTipoCodigo.equals("ART")) {
							gestorArt.leeDescripcion(cCodArt,iPrese);
							
				     		// The presentation is sent as three digits, for example 7 becomes
				     		// "007"; SiNegociado parses it back to a number for its keys.
				     		if (piTabNego!=0) lValido=SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", iPrese));
				     		if (lValido) {
								iInd=iInd+1;
								gestorTmpART.GrabaART(iInd,cTipoLin,iLinea, cCodArt,iPrese,iSubLinea);
							}
							
					 }
					 if (cTipoCodigo.equals("FAM")) {
			    		 	lValido=true;
			    		 	// StringToInteger turns the stored code into the number used in the
			    		 	// family filter, which is concatenated into the SQL.
			    		 	String cQFam ="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtFam = "+MdShared.StringToInteger(cCodArt);    	
							Cursor rdrFAM = db.rawQuery(cQFam, null);
							if (rdrFAM.moveToFirst()) {
					        	do {
					        		// Each article is checked separately, so a family can
					        		// contribute only some of its articles.
					        		if (piTabNego!=0) lValido=SiNegociado(rdrFAM.getString(0), String.format(Locale.getDefault(), "%03d", rdrFAM.getInt(1)));
									cCodArt=rdrFAM.getString(0);
									int iPrese1=rdrFAM.getInt(1);
									rdrFAM.getString(2);
									if (lValido ) {
										iInd=iInd+1;
										gestorTmpART.GrabaART(iInd,cTipoLin,iLinea, cCodArt,iPrese1,iSubLinea);
									}
					        	} while (rdrFAM.moveToNext());
					        }
				        	rdrFAM.close();

					 }
					 // Same expansion as the family case, keyed on fiArtGru.
					 if (cTipoCodigo.equals("GRU")) {
			    		 	lValido=true;
			    		 	String cQGru ="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtGru = "+MdShared.StringToInteger(cCodArt);    	
							Cursor rdrGRU = db.rawQuery(cQGru, null);
							if (rdrGRU.moveToFirst()) {
					        	do {
					        		if (piTabNego!=0) lValido=SiNegociado(rdrGRU.getString(0), String.format(Locale.getDefault(), "%03d", rdrGRU.getInt(1)));
									cCodArt=rdrGRU.getString(0);
									int iPrese1=rdrGRU.getInt(1);
									rdrGRU.getString(2);
									if (lValido ) {
										iInd=iInd+1;
										gestorTmpART.GrabaART(iInd,cTipoLin,iLinea, cCodArt,iPrese1,iSubLinea);
									}
					        	} while (rdrGRU.moveToNext());
					        }
				        	rdrGRU.close();
					 }
					 
					 // Same expansion, keyed on fiArtSecc.
					 if (cTipoCodigo.equals("SEC")) {
			    		 	lValido=true;
			    		 	String cQSec ="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtSecc = "+MdShared.StringToInteger(cCodArt);    	
							Cursor rdrSEC = db.rawQuery(cQSec, null);
							if (rdrSEC.moveToFirst()) {
					        	do {
					        		if (piTabNego!=0) lValido=SiNegociado(rdrSEC.getString(0), String.format(Locale.getDefault(), "%03d", rdrSEC.getInt(1)));
									cCodArt=rdrSEC.getString(0);
									int iPrese1=rdrSEC.getInt(1);
									rdrSEC.getString(2);
									if (lValido ) {
										iInd=iInd+1;
										gestorTmpART.GrabaART(iInd,cTipoLin,iLinea, cCodArt,iPrese1,iSubLinea);
									}
					        	} while (rdrSEC.moveToNext());
					        }
				        	rdrSEC.close();
					 }
					 
					 // Same expansion, keyed on fiArtFab.
					 if (cTipoCodigo.equals("FAB")) {
			    		 	lValido=true;
			    		 	String cQFab ="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtFab = "+MdShared.StringToInteger(cCodArt);    	
							Cursor rdrFAB = db.rawQuery(cQFab, null);
							if (rdrFAB.moveToFirst()) {
					        	do {
					        		if (piTabNego!=0) lValido=SiNegociado(rdrFAB.getString(0), String.format(Locale.getDefault(), "%03d", rdrFAB.getInt(1)));
									cCodArt=rdrFAB.getString(0);
									int iPrese1=rdrFAB.getInt(1);
									rdrFAB.getString(2);
									if (lValido ) {
										iInd=iInd+1;
										gestorTmpART.GrabaART(iInd,cTipoLin,iLinea, cCodArt,iPrese1,iSubLinea);
									}
					        	} while (rdrFAB.moveToNext());
					        }
				        	rdrFAB.close();
					 }
					 // Same expansion, keyed on fiArtMar.
					 if (cTipoCodigo.equals("MAR")) {
			    		 	lValido=true;
			    		 	String cQMar ="SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtMar = "+MdShared.StringToInteger(cCodArt);    	
							Cursor rdrMAR = db.rawQuery(cQMar, null);
							if (rdrMAR.moveToFirst()) {
					        	do {
					        		if (piTabNego!=0) lValido=SiNegociado(rdrMAR.getString(0), String.format(Locale.getDefault(), "%03d", rdrMAR.getInt(1)));
									cCodArt=rdrMAR.getString(0);
									int iPrese1=rdrMAR.getInt(1);
									rdrMAR.getString(2);
									if (lValido ) {
										iInd=iInd+1;
										gestorTmpART.GrabaART(iInd,cTipoLin,iLinea, cCodArt,iPrese1,iSubLinea);
									}
					        	} while (rdrMAR.moveToNext());
					        }
				        	rdrMAR.close();
					 }
					 // Class lines: the members come from VINCLASES rows of type 'ART', and
					 // fiVClaMas is used as the presentation.
					 if (cTipoCodigo.equals("CLA")) {
			    		 	lValido=true;
			    		 	// The class code is right-padded to 8 characters with RPAD before it
			    		 	// is compared with fcVClaClase.
			    		 	String cQMar ="SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = '"+MdShared.RPAD(cCodArt, 8)+"'";    	
							Cursor rdrMAR = db.rawQuery(cQMar, null);
							if (rdrMAR.moveToFirst()) {
					        	do {
					        		if (piTabNego!=0) lValido=SiNegociado(rdrMAR.getString(0), String.format(Locale.getDefault(), "%03d", rdrMAR.getInt(1)));
									cCodArt=rdrMAR.getString(0);
									int iPrese1=rdrMAR.getInt(1);
									gestorArt.leeDescripcion(cCodArt,iPrese1);
									if (lValido ) {
										iInd=iInd+1;
										gestorTmpART.GrabaART(iInd,cTipoLin,iLinea, cCodArt,iPrese1,iSubLinea);
									}
					        	} while (rdrMAR.moveToNext());
					        }
				        	rdrMAR.close();
					 }
                        
						 
				 }while(cur.moveToNext());
			}
			cur.close();

        	
		} catch ( Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "Error cargando TmpART "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Decides whether an article and presentation fall under negotiation table piTabNego. It reads
	 * the article's classification columns, then tries NegoLin levels 1 to 8 in order and stops at
	 * the first level that has any row. The matched level builds the key cClaExc, and a match is
	 * cancelled when NegoExc holds an exclusion for that key, article and presentation. It returns
	 * false when the article row is missing, no level matches, an exclusion exists, or a query
	 * throws.
	 */
	private boolean SiNegociado(String cArticulo,String cPress) {
		boolean lArtNego = true;
		
		int iPress=0;
		int iDivi=0;
		int iFam=0;
		int iSubf=0;
		int iGru=0;
		int iMarca=0;
		int iFab=0;
		int iSecc=0;
		boolean lArtNego1=false;
		boolean lExiste=false;
		try {
			//lee datos de articulos con cArticulo
			iPress = (MdShared.StringToInteger(cPress));
			String cQuery=  "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc"+
							" FROM Articulos"+
							" WHERE Articulos.fcArtCodigo = '" + 
							MdShared.LPAD(cArticulo, 15) + "'"+
							" AND Articulos.fiArtPrese = " + cPress;
			Cursor rdr = db.rawQuery(cQuery, null);
			
			// If several rows match, the last row's values win; lExiste records only that at least
			// one row was found.
			if (rdr.moveToFirst()) {
				do {
					lExiste = true;
					iDivi = rdr.getInt(2);
					iFam = rdr.getInt(0);
					iSubf = rdr.getInt(1);
					iGru = rdr.getInt(3);
					iMarca = rdr.getInt(5);
					iFab = rdr.getInt(4);
					iSecc = rdr.getInt(6);

				} while (rdr.moveToNext());
			}
			rdr.close();
		}  catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "SiNegociados() "+e.getMessage(), Toast.LENGTH_LONG).show();
			lExiste=false;
		}
		
	if (lExiste==true){
        try {
          	// Default key of blanks. It is replaced only when a level matches and is read only in
          	// that case.
          	String cClaExc = MdShared.Repite(" ", 80);

          	int iNum=0;
			String cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
					String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 1"+
					" AND NegoLin.fcNegArt = '" + 
					MdShared.LPAD(cArticulo, 15) + "'"+				
					" AND NegoLin.fiNegPres = " + cPress;
			
			// Level 1: an exact article and presentation entry. Its key is the padded article code
			// followed by the presentation in four digits.
			iNum=ExecuteScalar(cQuery);
			if (iNum>0) {
	          	cClaExc=  MdShared.LPAD(cArticulo, 15) + 
	          			String.format(Locale.getDefault(), "%04d", iPress) + MdShared.Repite(" ", 61);
	          	lArtNego1 = true;
	        } 
			// Still level 1, but for the same article stored with presentation 1000; the key then
			// carries "1000" in the presentation position.
			if (!lArtNego1 ) {
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 1"+
				" AND NegoLin.fcNegArt = '" + 
				MdShared.LPAD(cArticulo, 15) + "'"+				
				" AND NegoLin.fiNegPres = 1000";
				
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	cClaExc = MdShared.LPAD(cArticulo, 15) + "1000" + MdShared.Repite(" ", 61);
					lArtNego1 = true;
	            } 
	        }     
	        // Level 2 matches on the division number alone. For division 5 the key is 19 blanks,
	        // then "005", then 58 blanks.
	        if (!lArtNego1) {
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 2"+
				" AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", iDivi);				

				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	cClaExc = MdShared.Repite(" ", 19) +
	                  String.format(Locale.getDefault(), "%03d", iDivi) + MdShared.Repite(" ", 58);
					lArtNego1 = true;
	            } 
	        }    
	        // Level 3 needs both the family and the sub-family to match, which makes it more
	        // specific than level 4, where the family alone is enough.
	        if (!lArtNego1){
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 3"+
				" AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", iFam)+				
				" AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", iSubf);				

				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	// For example, iFam 12 and iSubf 3 give 22 blanks, then "0012", then "003",
	              	// then 51 blanks.
	              	cClaExc = MdShared.Repite(" ", 22) +
	              			String.format(Locale.getDefault(), "%04d", iFam) +
	              			String.format(Locale.getDefault(), "%03d", iSubf) + MdShared.Repite(" ", 51);
					lArtNego1 = true;
				} 
			}
			// Level 4 matches on the family only. Its key keeps the same family position as level
			// 3, with blanks where the sub-family was.
			if (!lArtNego1){
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 4"+
				" AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", iFam);				

				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", iFam) +
	              			MdShared.Repite(" ", 54);
					lArtNego1 = true;
				} 
			}
			if (!lArtNego1) {
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 5"+
				" AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", iGru);				

				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	cClaExc = MdShared.Repite(" ", 29) + 
	              			String.format(Locale.getDefault(), "%03d", iGru) + MdShared.Repite(" ", 48);
					lArtNego1 = true;
				} 
			}
			
			// Levels 6 to 8 follow the same pattern for fiNegSecc, fiNegFab and fiNegMar, each
			// placing its number at its own offset in the key.
			if (!lArtNego1) {
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 6"+
				" AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", iSecc);				

				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	cClaExc = MdShared.Repite(" ", 32) + 
	              			String.format(Locale.getDefault(), "%03d", iSecc) + MdShared.Repite(" ", 45);
					lArtNego1 = true;
				} 
			}
	
			if (!lArtNego1) {
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 7"+
				" AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", iFab);				

				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	cClaExc = MdShared.Repite(" ", 35) + 
	              			String.format(Locale.getDefault(), "%04d", iFab) + MdShared.Repite(" ", 42);
					lArtNego1 = true;
				} 
			}
				
			if (!lArtNego1) {
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
				String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 8"+
				" AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", iMarca);				

				iNum=ExecuteScalar(cQuery);
				if (iNum>0) {
	              	cClaExc = MdShared.Repite(" ", 38) + 
	              			String.format(Locale.getDefault(), "%03d", iMarca) + MdShared.Repite(" ", 39);
					lArtNego1 = true;
				} 
			}
				
			// A positive match can still be revoked by an exclusion row for the matched key.
			if (lArtNego1) {
				// The clave is 'A' followed by the first 79 characters of the key. The
				// presentation is compared as a four-digit number, so 5 is written as 0005.
				cQuery = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" +
						cClaExc.substring(0, 79) +
						"' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo,15)+"'"+
						" AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d", iPress);					
			
				iNum=ExecuteScalar(cQuery);
				if (iNum>0) lArtNego1 = false;
			}
			
			// Reached only when the article row exists; lArtNego1 now holds the level match after
			// any exclusion.
			lArtNego = lArtNego1;
		}
		catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "SiNegociado() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			return false;
		}
	}
	else lArtNego=false;

			
		return lArtNego;
	}
	
	
	/**
	 * Despite its name, returns the number of rows the query yields, counted by stepping the
	 * cursor, and not the value of a column; the callers only test whether it is greater than 0.
	 */
	public int ExecuteScalar(String cQuery) {
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
           if (cursor.moveToFirst()){
              do {
                 iNum++;
              }while(cursor.moveToNext());

           }
		cursor.close();
        } catch (Exception e) {
		cursor.close();
			// Returns -1 if stepping fails, which the callers treat like no rows since they test
			// for more than 0. An exception from rawQuery itself reaches the caller.
			return -1;
		}
        return iNum;
	}
	
	
    //Para hacer el TEST de las tablas temporales

	private String TEST() {
		// Returns every validation message joined by newlines; an empty string means no check
		// failed. lContinua gates the later sections, so a missing or non-negotiated article skips
		// the TmpART and quantity checks. If a query throws, a toast shows it and the messages
		// gathered so far are returned.
		boolean lContinua = true;
		String lcErr="";
		try {
			// **************** COMPROBAR CODIGOS ARTICULOS ************************
			boolean lExiste = false;
			// First pass: every TmpAP article and presentation must exist. The loop condition
			// stops at the first missing one, so this pass adds at most one message.
			String cQuery4 = "SELECT * FROM TmpAP";
			Cursor cur4 = db.rawQuery(cQuery4, null);
			if (cur4.moveToFirst()) {
				do {
					String cCodArt = cur4.getString(4);
					int iPres = cur4.getInt(5);
					lExiste = gestorArt.Existe(cCodArt,String.format(
							Locale.getDefault(), "%03d", iPres));
					// Clearing lContinua both ends this loop and skips all later passes.
					if (lExiste == false) {
						lContinua = false;
						lcErr = lcErr + "\n" + cCodArt + "/" + iPres
								+ " NO EXISTE.";
					}
				} while (cur4.moveToNext() && lContinua);
			}
			cur4.close();

			// ****************COMPROBAR NEGOCIADOS ********************************

			if (lContinua && piTabNego != 0) {
				// Second pass, only when there is a negotiation table. Every TmpAP row is checked,
				// and each non-negotiated article adds its own message.
				String cQuery3 = "SELECT * FROM TmpAP";
				Cursor cur3 = db.rawQuery(cQuery3, null);
				if (cur3.moveToFirst()) {
					do {
						String cCodArt = cur3.getString(4);
						int iPres = cur3.getInt(5);
						boolean lNegociado = SiNegociado(cCodArt,
								String.format(Locale.getDefault(), "%03d", iPres));
						if (lNegociado == false) {
							lContinua = false;
							lcErr = lcErr + "\n" + cCodArt + "/" + iPres
									+ " NO NEGOCIADO.";
						}
					} while (cur3.moveToNext());
				}
				cur3.close();
			}
			
			// **************** COMPROBAR ARTICULOS EN TMPART ******************************

			if (lContinua) {
				// Third pass: each TmpAP row must appear in TmpART with the same type, line,
				// article and presentation, meaning it must be one of the articles CargaTmpART
				// allowed for that line.
				String cQuery = "SELECT * FROM TmpAP";
				Cursor cur = db.rawQuery(cQuery, null);
				if (cur.moveToFirst()) {
					do {
						String lcTipo = "";
						if (cur.getString(1).trim().equals("V")) lcTipo = "venta";
						if (cur.getString(1).trim().equals("O")) lcTipo = "regalo";

							if (!gestorTmpART.Existe(cur.getString(1), cur.getInt(2), cur.getString(4), cur.getInt(5)))
								lcErr = lcErr+ "\n"+ "Articulo "+ cur.getString(4).trim()+ "/"
								+String.format(Locale.getDefault(), "%03d",cur.getInt(5))+"en linea de "+ lcTipo + " "
								+String.format(Locale.getDefault(), "%d",cur.getInt(2))+"es incorrecto";
					} while (cur.moveToNext());
				}
				cur.close();

				// **************** COMPROBAR CANTIDADES ******************************

				String cQuery1 = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? ";

				// Quantity checks use the grouping's line definitions, bound by the trimmed
				// pcAgCod.
				Cursor cur1 = db.rawQuery(cQuery1, new String[] { pcAgCod });

				if (cur1.moveToFirst()) {
					do {
						String lcTipo = "";
						if (cur1.getString(2).trim().equals("V")) lcTipo = "venta ";
						if (cur1.getString(2).trim().equals("O")) lcTipo = "regalo ";

						// Only definition rows whose column 4, read as the sub-line in
						// CargaTmpART, equals 1 get the total check, so each line is checked once.
						if (cur1.getInt(4) == 1) {

							float dCan = gestorTMPAP.SumaCanLin(cur1
									.getString(2), cur1.getInt(3));
							// Exact float comparison: with column 9 equal to 6 and piVeces equal
							// to 2, the summed TmpAP quantity for that type and line must be
							// exactly 12.
							if (dCan != cur1.getFloat(9) * piVeces)
								lcErr = lcErr + "\n"
								+ "Las cantidades en la linea de " + lcTipo 
								+ " "+ String.format(Locale.getDefault(), "%02d",cur1.getInt(3))+ " no son correctas.";
						
						}
					} while (cur1.moveToNext());
				}
				cur1.close();

				// **************** COMPROBAR CANTIDADES OBLIGATORIOS ******************************

				
				float dCan = 0;
				// Mandatory minimums apply only to sale lines.
				String cQuery2 = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?"
						+ " AND TRIM(fcAgPLsTipoLinea) = 'V' ";
				Cursor cur2 = db.rawQuery(cQuery2, new String[] { pcAgCod });
				if (cur2.moveToFirst()) {
					do {
						// A non-zero column 10 marks a required minimum for the line. Unlike the
						// total check, this minimum is not multiplied by piVeces.
						if (cur2.getFloat(10) != 0) {
							String cTiLXX = cur2.getString(2).trim();
							int iLinXX = cur2.getInt(3);
							String cArtXX = cur2.getString(6);
							int iPressXX = cur2.getInt(7);
							String cTipoCodXX = cur2.getString(5);
							float dCanObliXX = cur2.getFloat(10);
							String lcTipo = "";
							if (cur2.getString(2).trim().equals("V"))lcTipo = "venta ";
							if (cur2.getString(2).trim().equals("O")) lcTipo = "regalo ";
							dCan = 0;
							String cQ2 = "SELECT * FROM TmpART WHERE TRIM(TmpArt.fcTmpATip) = '"
									+ cTiLXX.trim()	+"' AND tmpART.fiTmpALin = " + iLinXX;
							Cursor cur11 = db.rawQuery(cQ2, null);
							if (cur11.moveToFirst()) {
								do {
									String cArtTmp=cur11.getString(3);
									int iPressTmp=cur11.getInt(4);
				
									// Sums the mandatory quantity of each article in TmpART for
									// this type and line, matched against the definition's code
									// type, article and presentation.
									dCan = dCan + gestorTMPAP.SumaCanObliLin(cTipoCodXX, cTiLXX, iLinXX, cArtTmp, iPressTmp, cArtXX, iPressXX); 
								} while (cur11.moveToNext());
							}
							cur11.close();
							// For example, a minimum of 4 with a summed 3 adds this message, while
							// a sum of 4 or more passes.
							if (dCan < dCanObliXX)	lcErr = lcErr + "\n"
									+ "Las cantidades obligatorias en la linea de "	+ lcTipo + " "
									+ String.format(Locale.getDefault(), "%02d",iLinXX)+ " no son correctas.";
						}
					} while (cur2.moveToNext());
				}
				cur2.close();
				
				cQuery2 = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?"
						+ " AND TRIM(fcAgPLsTipoLinea) = 'O' ";
				// Same walk for gift lines, but column 11 is an upper bound instead of a lower
				// one.
				Cursor cur3 = db.rawQuery(cQuery2, new String[] { pcAgCod });
				if (cur3.moveToFirst()) {
					do {
						// Only gift lines with a non-zero maximum are limited; for example, a
						// limit of 4 with a sum of 5 adds an error.
						if (cur3.getFloat(11) != 0) {
							String cTiLXX = cur3.getString(2).trim();
							int iLinXX = cur3.getInt(3);
							String cArtXX = cur3.getString(6);
							int iPressXX = cur3.getInt(7);
							String cTipoCodXX = cur3.getString(5);
							float dCanMaxXX = cur3.getFloat(11);
							String lcTipo = "regalo ";
							 dCan = 0;
							String cQ2 = "SELECT * FROM TmpART WHERE TRIM(TmpArt.fcTmpATip) = '"
									+ cTiLXX.trim()	+ "' AND tmpART.fiTmpALin = " + iLinXX;
							Cursor cur11 = db.rawQuery(cQ2, null);
							if (cur11.moveToFirst()) {
								do {
									String cArtTmp=cur11.getString(3);
									int iPressTmp=cur11.getInt(4);
				
									dCan = dCan + gestorTMPAP.SumaCanObliLin(cTipoCodXX, cTiLXX, iLinXX, cArtTmp, iPressTmp, cArtXX, iPressXX); 
								} while (cur11.moveToNext());
							}
							cur11.close();
							if (dCan > dCanMaxXX)	lcErr = lcErr + "\n"
									+ "Las cantidades maximas de regalo en la linea de "	+ lcTipo + " "
									+ String.format(Locale.getDefault(), "%02d",iLinXX)+ " no son correctas.";
						}
					} while (cur3.moveToNext());
				}
				cur3.close();
				
			}	
		} catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "TEST() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return lcErr;
	}
	
	/**
	 * Returns the display label for the unit selected by iCampo, 3 to 8. For 3 to 7 the label
	 * starts as fixed text and becomes fcAgrNombre from Agrupaciones when oArt or oGeneral has a
	 * non-zero code for that unit; the article's code takes precedence. It requires oArt and
	 * oGeneral to be set, and any other iCampo returns "".
	 */
	private String NombreAgru(int iCampo) {
		
		String cNom="";
		int iCodAgru;
		
		if (iCampo==3) {
			cNom="Und.Alm";
			// For example, an article code of 0 with a general code of 5 looks up code 5, while
			// both 0 keeps "Und.Alm" and runs no query.
			if (!(oArt.getAgAlm()==0 && oGeneral.getAgAlm()==0)) {
				iCodAgru = oArt.getAgAlm(); 
				if (iCodAgru==0) iCodAgru = oGeneral.getAgAlm();
				String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
				Cursor rdr = db.rawQuery(cQuery, null);
		        // If no row matches, the default text stays; if several rows match, the last one
		        // wins.
		        if (rdr.moveToFirst()) {
		        	do {
		        		cNom = rdr.getString(0);
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
		
		if (iCampo==4) {
			cNom="Und.Bas";
			if (!(oArt.getAgBas()==0 && oGeneral.getAgBas()==0)) {
				iCodAgru = oArt.getAgBas(); 
				if (iCodAgru==0) iCodAgru = oGeneral.getAgBas();
				String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
				Cursor rdr = db.rawQuery(cQuery, null);
		        if (rdr.moveToFirst()) {
		        	do {
		        		cNom=rdr.getString(0); 
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}

		if (iCampo==5) {
			cNom="Und.Log";
			if (!(oArt.getAgLog()==0 && oGeneral.getAgLog()==0)) {
				iCodAgru = oArt.getAgLog(); 
				if (iCodAgru==0) iCodAgru = oGeneral.getAgLog();
				String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;				Cursor rdr = db.rawQuery(cQuery, null);				
		        if (rdr.moveToFirst()) {
		        	do {
		        		cNom=rdr.getString(0); 
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
		if (iCampo==6) {
			cNom="Und.Com";
			if (!(oArt.getAgCom()==0 && oGeneral.getAgCom()==0)) {
				iCodAgru = oArt.getAgCom(); 
				if (iCodAgru==0) iCodAgru = oGeneral.getAgCom();
				String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;				Cursor rdr = db.rawQuery(cQuery, null);				
		        if (rdr.moveToFirst()) {
		        	do {
		        		cNom=rdr.getString(0); 
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}

		if (iCampo==7) {
			cNom="Und.Csm";
			if (!(oArt.getAgCsm()==0 && oGeneral.getAgCsm()==0)) {
				iCodAgru = oArt.getAgCsm(); 
				if (iCodAgru==0) iCodAgru = oGeneral.getAgCsm();
				String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;					
				Cursor rdr = db.rawQuery(cQuery, null);				
		        if (rdr.moveToFirst()) {
		        	do {
		        		cNom=rdr.getString(0); 
		        	} while (rdr.moveToNext());
		        }
		        rdr.close();
			}
		}
        // Unit 8 computes pdTamC through fxTamC and switches to the measure label for article type
        // "2", or when the size ratio is exactly 1.
        if (iCampo==8) {
        	cNom="Cantidad";
        	pdTamC=0;
        	fxTamC(oArt.getTipArt(),oArt.getSumTam(),oArt.getMult(),oArt.getUndCsm());
    		if (oArt.getTipArt().trim().equals("2") || pdTamC==1){
    			cNom=fxLabCan(oArt.getMed(),false);
    		}
        }
		return cNom;
	}
	

	/**
	 * Writes the size per multiple into pdTamC, the field that NombreAgru reads right after this
	 * call.
	 */
	private void fxTamC(String cTipoArt, float dSumTam,float dMulti,float dCsm) {
		// *******************************************************************************
		// Calcula el valor del tamaño a mostrar e introducir cantidades **
		// *******************************************************************************


			float dMulT,dTamU,dCmoC;
			dTamU=dSumTam;
			
			// A zero or negative size counts as 1.
			if (dTamU <= 0) 
				dTamU = 1;

			// A zero multiple, or article type "2", uses 1 as the divisor, so the divisions below
			// never divide by 0.
			if (dMulti == 0 || cTipoArt.trim().equals("2"))
				dMulT=1;
			else
				dMulT=dMulti;
			
			dCmoC = dCsm / dMulT;   				            // = Tamaño UNIDAD consumo MULTI
			// For example, size 12 with multiple 4 gives 3, and size 0 with multiple 4 gives 1/4 =
			// 0.25.
			pdTamC= dTamU / dMulT;   							// = Tamaño TAMAÑO consumo MULTI
			if (pdTamC <= 0) 
				pdTamC = 1;
			// Type "2" always ends at 1, whatever the ratio.
			if (cTipoArt.trim().equals("2"))
				pdTamC = 1;

			
		}
		
	/**
	 * Maps a numeric measure code to a unit label, and lResum picks the short form. Non-numeric
	 * input leaves the code at 0, which falls to the default "Unds" or "Unidades".
	 */
	private String fxLabCan(String cMedida,boolean lResum){
		// *****************************************
		// Devuelve la label de cantidades **********
		// *****************************************
		
		int iUniMed=0;
		String lcLab="";

		// isNumerico guards parseInt, and the trim is needed because parseInt fails on surrounding
		// spaces.
		if( MdShared.isNumerico(cMedida,0)) 
			iUniMed=Integer.parseInt(cMedida.trim());

			// For example, "2" gives "Ltrs" here and "Litrs" in the long branch, and "12" gives
			// the default.
			if (lResum) {
				switch (iUniMed) {
						case 1:
							lcLab = "Kgms";
							break;
						case 2:
							lcLab = "Ltrs";
							break;
						case 3:
							lcLab = "Mtrs"; 
							break;
						case 4:
							lcLab = "Mtrs2";
							break;
						case 5:
							lcLab = "Mtrs3";
							break;
						case 6:
							lcLab = "Unds";
							break;
						case 7:
							lcLab = "Docs";
							break;
						case 8:
							lcLab = "U100g";
							break;
						case 9:
							lcLab = "U100ml";
							break;
						case 10:
							lcLab = "Lvds";
							break;
						case 11:
							lcLab = "Tnms";
							break;
						default:
							lcLab="Unds";
							break;
				}
			} else {
				switch (iUniMed) {
						case 1:
							lcLab = "Kgms";
							break;
						case 2:
							lcLab = "Litrs";
							break;
						case 3:
							lcLab = "Metrs"; 
							break;
						case 4:
							lcLab = "Metrs2";
							break;
						case 5:
							lcLab = "Metrs3";
							break;
						case 6:
							lcLab = "Unidades";
							break;
						case 7:
							lcLab = "Docenas";
							break;
						case 8:
							lcLab = "Und.100g";
							break;
						case 9:
							lcLab = "Und.100ml";
							break;
						case 10:
							lcLab = "Lavados";
							break;
						case 11:
							lcLab = "Toneladas";
							break;
						default:
							lcLab="Unidades";
							break;
						}
				}
			return lcLab;
		}
	
	//SIRVE PARA GENERAR DIALOGOS DE AVISOS
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2,
			boolean lYesNo, final boolean lParada) {
		
		// Shows a non-cancelable message in the shared customDialog and dismisses any earlier
		// dialog first. With lParada the call blocks until a button posts to handler, so the
		// caller resumes only after the user has answered.
		if (customDialog!=null) {customDialog.dismiss();}

		try {
	
			//lYesNo es para los btn de opción 
			//lParada es para generar dialogo que pare el flujo del programa hasta su contestación
			
			if (lYesNo || lParada) handler = new Handler(new Handler.Callback() {
				      // The callback exists only to throw. That RuntimeException is what ends the
				      // nested Looper.loop started at the end of this method.
				      @Override public boolean handleMessage(Message mesg) {
				        throw new RuntimeException();
				      }
				    });
			
			customDialog = new Dialog(FrmAgruPromLin.this,R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);

			TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN 	= (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep 	= (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

			tvMensa.setText(cMensaje);
			if (!lYesNo) {
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			}else {
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}
			// Both key listeners return true and so consume every key event on these buttons; only
			// a click can answer the dialog.
			customDialog.findViewById(R.id.btNo).setOnKeyListener(
					new Button.OnKeyListener() {
						public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
								return true;
						}
					});

			customDialog.findViewById(R.id.btSi).setOnKeyListener(
					new Button.OnKeyListener() {
						public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
							return true;
						}
					});

			// These buttons are visible only with lYesNo, and in that case handler has been
			// created above.
			customDialog.findViewById(R.id.btNo).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							try {
								handler.sendMessage(handler.obtainMessage());
								customDialog.dismiss();
							} catch (Exception e) {
								Toast.makeText(view.getContext(), "btNo  " + e.getMessage(),Toast.LENGTH_LONG).show();
							}
							
						}
					});	
			customDialog.findViewById(R.id.btSi).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							try {
								handler.sendMessage(handler.obtainMessage());
								customDialog.dismiss();
							} catch (Exception e) {
								Toast.makeText(view.getContext(), "btSi  " + e.getMessage(),Toast.LENGTH_LONG).show();
							}
						}
					});			
			customDialog.findViewById(R.id.btAceptar).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							// Without lParada nothing waits in a nested loop, so no message is
							// posted and the dialog simply closes.
							if (lParada) handler.sendMessage(handler.obtainMessage());
							customDialog.dismiss();
						}
					});
			customDialog.show();
			
			// Looper.loop runs a nested message loop on the UI thread, so the screen stays
			// responsive while this call waits.
			if (lParada) { //SIRVE PARA DEPENDER DE UNA RESPUESTA SI SE INVOCA DESDE UNA INSTRUCCIÓN INTERMEDIA
				try {
					Looper.loop();
				} 
				catch (RuntimeException e2) {
					customDialog.dismiss();
				}

			}
					
		} 		
		catch (Exception e) {
			customDialog.dismiss();
		}

	}

	/**
	 * Sets plExistencias according to whether stock covers the TmpAP lines. The check runs only
	 * when Docdoc is not "Pedido", the document type is "V", and the agent's ExiControl does not
	 * start with "0". Codes "2" and "3" flag shortages; any other code lets them pass.
	 */
	private void ControlExistencias() {
		// *** CONTROL DE EXISTENCIAS **************************************
		plExistencias=true;
		if (!pcDocdoc.trim().equals("Pedido")
				&& pcTipoDoc.trim().equals("V")) {

			if (!oAgente.getExiControl().substring(0, 1).trim().equals("0")) {

				float dCanL=0;
				String 	cCodArt = "";
				int iPres = 0;
				float  	ldExi = 0;
				String cExiMen = "";
				String cQuery = "SELECT * FROM TmpAP";
				Cursor cur3 = db.rawQuery(cQuery, null);
		
				if (cur3.moveToFirst()) {
					do {
						// The needed quantity is the TmpAP quantity (column 7) times piVeces. For
						// example, 3 × 2 = 6, and a stock of 5 gives 5 − 6 < 0, which is a
						// shortage.
						dCanL = cur3.getFloat(7) * piVeces ;

						cCodArt = cur3.getString(4);
	
						iPres = cur3.getInt(5);

						ldExi = ExiArticulo(cCodArt, iPres);

						// Articles without inventory management are never flagged, whatever their
						// stock.
						if (gestorArt.TieneGestInventario(cCodArt, iPres)) {

							if (ldExi - dCanL < 0) {

								// Codes "3" and "2" flag the same way; they differ only in the
								// dialog shown afterwards.
								if (oAgente.getExiControl().substring(0, 1).trim().equals("3")) {
										plExistencias = false;
										cExiMen = cExiMen + "\nArticulo " + cCodArt.trim()+ "/" + iPres + " Existencia NO DISPONIBLE";
								}
								if (oAgente.getExiControl().substring(0, 1).trim().equals("2")) {
										plExistencias = false;
										cExiMen = cExiMen + "\nArticulo " + cCodArt.trim()+ "/" + iPres + " Existencia NO DISPONIBLE";
								}
							}
						}
					} while (cur3.moveToNext());
				}
				cur3.close();
					
				// Code "2" asks with Si/No whether to continue, and its buttons write
				// plExistencias, so Si turns the check into a pass.
				if (!plExistencias) {
					if (oAgente.getExiControl().substring(0, 1).trim().equals("2")) {
						DialogoExis("AVISO EXISTENCIAS", cExiMen,"¿Desea Continuar?", true, false);
						}
				}
				// Code "3" shows only Aceptar, which leaves plExistencias false. Both dialogs
				// block, so PruebaTEST reads the final value.
				if (!plExistencias) {
					if (oAgente.getExiControl().substring(0, 1).trim().equals("3")) {
						DialogoExis("AVISO EXISTENCIAS", cExiMen,"", true, true);
					}
				}
			}
		}
	}
	
	


	/**
	 * Returns the stock as the sum of dCan from the Almacen and AlmaWW records for keys "0" and
	 * "1"; a missing record adds nothing. Any exception yields 0, because dRes is assigned only at
	 * the end.
	 */
	private float ExiArticulo(String cCodigo, int iPress) {
		// ***** BUSCA LA EXISTENCIA DE UN ARTICULO EN ALMACENES
		float dRes=0;
		try {
			float dCanAlma = 0;
			float dUndAlma = 0;

			oAlmacen = null;
			oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPress, "0");
			if (oAlmacen != null) {
				dCanAlma = oAlmacen.getdCan();
				dUndAlma = oAlmacen.getdUnd();
			}
			oAlmacen = null;
			oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPress, "1");
			if (oAlmacen != null) {
				dCanAlma = dCanAlma + oAlmacen.getdCan();
				dUndAlma = dUndAlma + oAlmacen.getdUnd();
			}

			oAlmaWW = null;
			oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo, iPress, "0");
			if (oAlmaWW != null) {
				dCanAlma = dCanAlma + oAlmaWW.getdCan();
				dUndAlma = dUndAlma + oAlmaWW.getdUnd();
			}
			oAlmaWW = null;
			oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo, iPress, "1");
			if (oAlmaWW != null) {
				dCanAlma = dCanAlma + oAlmaWW.getdCan();
				dUndAlma = dUndAlma + oAlmaWW.getdUnd();
			}
			
			dRes = dCanAlma;
				
		} catch (Exception e) {
			Toast.makeText(FrmAgruPromLin.this, "ExiArticulo() " + e.getMessage(),	Toast.LENGTH_LONG).show();
		}
		return dRes;
	}
	
	
	//SIRVE PARA GENERAR DIALOGOS para controlar existencias
	//boolean lAceptar: para decidir si se pone solo el boton de aceptar
	public void DialogoExis(String cTitu, String cMensaje, String cMensaje2,
			boolean lYesNo, boolean lAceptar) {
		
		// Works like DialogoAviso, but each answer sets plExistencias: Si sets true, No and
		// Aceptar set false. lAceptar forces the layout with only Aceptar, and an existing handler
		// is reused. With lYesNo the caller blocks in a nested loop until a button posts to
		// handler.
		try {
			
			//lYesNo es para los btn de opción y para parar el flujo del programa hasta su contestación
			
			if (lYesNo && handler == null) 
				handler = new Handler(new Handler.Callback() {
					      @Override public boolean handleMessage(Message mesg) {
					        throw new RuntimeException();
					      }
					    });
					    
			customDialog = new Dialog(FrmAgruPromLin.this,R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);

			TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN 	= (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep 	= (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

			tvMensa.setText(cMensaje);
			// The Si/No layout appears only when lAceptar is false and lYesNo is true; every other
			// combination shows only Aceptar.
			if (!lAceptar) {
				if (!lYesNo) {
					lybtYN.setVisibility(View.GONE);
					lybtAcep.setVisibility(View.VISIBLE);
				}else {
					lybtYN.setVisibility(View.VISIBLE);
					lybtAcep.setVisibility(View.GONE);
				}
			}else {
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			}

			customDialog.findViewById(R.id.btNo).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							// The flag is written before the message is posted, so the caller
							// reads the answer once the nested loop ends.
							plExistencias = false;
							handler.sendMessage(handler.obtainMessage());
							customDialog.dismiss();
						}
					});	
			customDialog.findViewById(R.id.btSi).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							plExistencias = true;
							handler.sendMessage(handler.obtainMessage());
							customDialog.dismiss();
							
						}
					});			
			customDialog.findViewById(R.id.btAceptar).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							plExistencias = false;
							handler.sendMessage(handler.obtainMessage());
							customDialog.dismiss();
						}
					});
			customDialog.show();
			
			if (lYesNo) { //SIRVE PARA DEPENDER DE UNA RESPUESTA SI SE INVOCA DESDE UNA INSTRUCCIÓN INTERMEDIA

				try {
					// Ends when the handler callback throws; the catch turns that into a normal
					// return to ControlExistencias.
					Looper.loop();
				} 
				catch (RuntimeException e2) {
					customDialog.dismiss();
				}

			}
					
		} 		
		catch (Exception e) {
			customDialog.dismiss();
		}

	}

	
	
}
