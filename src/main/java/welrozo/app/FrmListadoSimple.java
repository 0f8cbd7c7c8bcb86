/*
 * Shows a read-only list in a ListView, in one of two modes chosen by the boolean extra "lineas".
 * Without it, when cValor1 is "1", it lists the TmpPagCob rows whose apunte equals iValor1. With
 * it, it loads the general configuration and the grouping names, then lists the lines of one order
 * with unit names, incidence text and lot details. The database is opened in onCreate and closed
 * in onDestroy. All queries share db, and CargarLineasPed reads oGeneral and pcNomAgru, so those
 * two must be loaded first.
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
import java.util.Locale;

import welrozo.adapters.LinPedListAdapter;
import welrozo.adapters.SimpleAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;
import welrozo.beans.ListadoSimple;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

/**
 * Each screen instance lists rows for the single key passed in its Intent extras; nothing is
 * written back.
 */
public class FrmListadoSimple extends Activity {

	private Button          btnSalir;
	private TextView        tv1,tv2; 
	private String 			cQuery;
	private ListadoSimple   oListadoSimple;
	private General			oGeneral; 
	private PedidosLin      oPedidosLin;
	private Cursor			rdr; 
	private GestorGeneral   gestorGEN;
	private GestorBD		myBDAdapter; 
	private SQLiteDatabase	db;
	/**
	 * pcTipoTRZ is the character at index 12 of the general configuration string; "0" turns off
	 * the lot lookup.
	 */
	private String 			pcTitu1,pcTitu2,pcVal1,pcVal2,pcVal3,pcPedido,pcSerie,pcTipo,pcTipoTRZ; 
	/**
	 * piEjer, piCen and piTer together with pdNum, pcPedido and pcSerie form the key of the order
	 * whose lines are listed.
	 */
	private int             piVal1,piVal2,piVal3,piEjer,piCen,piTer;
	private float           pdNum;
	/**
	 * Indexed directly by grouping code, so only codes 0 to 99 can have a name; slots with no row
	 * stay null.
	 */
	private String[] 		pcNomAgru; 
	/**
	 * plSalir makes accepting the Aviso dialog close the activity; plResum, when true, hides lines
	 * whose televenta flag is "1".
	 */
	private boolean         plLineas = false,plResum,plSalir;
	private ListView 		lv;
	private ArrayList<ListadoSimple> Lista_simple = new ArrayList<ListadoSimple>();
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_medios);

		tv1 = (TextView) findViewById(R.id.textView26);
		tv2 = (TextView) findViewById(R.id.textView27);
		lv  = (ListView) findViewById(R.id.listView1);

		btnSalir     = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				finish();
			}
		});

		// Integer and float extras that are not present read as 0, boolean ones as the given
		// default, and string ones as null.
		Bundle bundle = getIntent().getExtras();  
		pcTitu1= bundle.getString("cTitulo1");
		pcTitu2= bundle.getString("cTitulo2");
		pcVal1= bundle.getString("cValor1");  
		pcVal2= bundle.getString("cValor2");  
		pcVal3= bundle.getString("cValor3");  
		piVal1= bundle.getInt("iValor1");  
		piVal2= bundle.getInt("iValor2");  
		piVal3= bundle.getInt("iValor3");  
		plLineas	=bundle.getBoolean("lineas", false);

		pcPedido    =bundle.getString("pedido"); 
		pcSerie     =bundle.getString("serie"); 
		pcTipo      =bundle.getString("tipo"); 
		piEjer		=bundle.getInt("ejercicio"); 
		piCen      	=bundle.getInt("centro"); 
		piTer		=bundle.getInt("terminal"); 
		pdNum	    =bundle.getFloat("numero"); 


		tv1.setText(pcTitu1);
		tv2.setText(pcTitu2);

		if (AbrirBD())
		{
			if (!plLineas)
			{
				// Only the value "1" fills the list; any other value leaves the list empty under
				// the titles.
				if (pcVal1.trim().equals("1")) 
				{
					ListadoPagares();
				}
			}
			else
			{
				tv1.setText("LINEAS DOCUMENTO");
				tv2.setText(pcPedido);

				// Both must run before the substring below and before CargarLineasPed, which read
				// oGeneral and pcNomAgru.
				CargaGenerales();
				CargaAgrupaciones();

				// Posicion 13 de la configuracion: tipo de trazabilidad
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				CargarLineasPed();
			}

		}// if (AbrirBD())
		else
		{
			// Set before the dialog is shown so that pressing Aceptar also finishes the activity.
			plSalir=true;
			Aviso("No existe Base de Datos","");
		}


	}// oncreate

	@Override
	protected void onDestroy() {
		// The database handle is closed first, then the helper that produced it.
		if (db != null) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}

	private void ListadoPagares()
	{
		String cTexto;
		int liApunte,iInd;
		
		iInd=0;
		liApunte=piVal1;

		// The apunte is concatenated as an integer; the columns read below are addressed by
		// position in TmpPagCob.
		cQuery="SELECT * FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = " + liApunte ;
		rdr = db.rawQuery(cQuery, null);

		Lista_simple.clear();

		if (rdr.moveToFirst()) 
		{
			do 
			{ 
				iInd++;
				// Builds one row from columns 2 and 3 in brackets plus the column 4 amount
				// formatted with 2 decimals; iInd numbers the rows from 1.
				cTexto = "("+ rdr.getString(2) +")   (" + rdr.getString(3) + ")    (" +  MdShared.fFormataVer(rdr.getFloat(4),2) + ")";
	    			
				oListadoSimple = new ListadoSimple(iInd, cTexto);
				Lista_simple.add(oListadoSimple);

			}while(rdr.moveToNext());

		
		}
		rdr.close();		
		
		lv.setTextFilterEnabled(true);
		SimpleAdapter adapter = new SimpleAdapter(this,Lista_simple);
		lv.setAdapter(adapter); 
	}

	/**
	 * Returns false after showing the exception message when the helper cannot open a writable
	 * database.
	 */
	public boolean AbrirBD()
	{
		try {
			myBDAdapter = new GestorBD(this);
			db=myBDAdapter.getWritableDatabase();
			return(true);
		}
		catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
			return(false);
		}

	}

	public void Aviso(String cTitu,String cMensaje)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// A blank title falls back to the application's default title; the message may be blank.
		if (cTitu.trim().equals(""))
		{ 
			builder.setTitle("Teradroid (Ejemplosoft)");
		}
		else
		{
			builder.setTitle(cTitu);
		}

		builder.setMessage(cMensaje);

		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar", new android.content.DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
				dialog.dismiss();
				if (plSalir) finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	} 
	private void CargaAgrupaciones()
	{
		try
		{

			// A fresh array is created on every call, so names from an earlier load do not remain.
			pcNomAgru = new String[100];
			String cQ="SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
			Cursor rdr1 = db.rawQuery(cQ, null);

			int iCod;

			if (rdr1.moveToFirst()) 
			{
				do
				{
					iCod = rdr1.getInt(0); 
					if (iCod < 100)
					{
						pcNomAgru[iCod]= rdr1.getString(1); 
					}

				}while(rdr1.moveToNext());
			}
			// Any failure is silently ignored, leaving the names that were read before it.
			rdr1.close();
		}
		catch (Exception e) 
		{


		}
	}// private void CargaAgrupaciones()

	/**
	 * Resolves a unit name: the article's own grouping is used, then the general one, then
	 * cNomDef. Example: iAgru 0 and iAgruGen 5 with pcNomAgru[5] "Caja" give "Caja". A null slot
	 * or an index out of range throws inside the try, which also yields cNomDef.
	 */
	private String NombreAgru(int iAgru,int iAgruGen,String cNomDef)
	{
		String cRes="";


		if (iAgru==0) iAgru=iAgruGen;

		if (iAgru==0 ) 
			cRes=cNomDef;
		else
		{
			try
			{

				if (pcNomAgru[iAgru].trim().equals(""))
					cRes=cNomDef;
				else
					cRes=pcNomAgru[iAgru];
			}
			catch (Exception e) 
			{
				cRes=cNomDef;

			}
		}

		return(cRes);
	}

	public void CargarLineasPed()
	{ 
	 
		String  cLote,cDesInc="",cTrz,cNomAlm,cNomBas,cNomLog,cNomCom,cNomCsm,cLinTV,cInci;
		boolean lRojo,lVer=true;
		
		int     iNumLotes=0;
		
		try
		{
			// Joins order lines to articles on code and presentation, and left-joins the default
			// image so lines without one still appear. Columns are read later by index, 0 to 48,
			// in this select order. The number is formatted with %f and commas become dots, so a
			// locale with decimal commas turns 12 into 12.000000 rather than 12,000000.
			cQuery="SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, " +
					"B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART, B.fcClaveAP," +
					" B.fdPrEExterna ,B.fcPrERefeEsta, B.fiReserva, B.fcProvision, B.fcDepoExc, B.fdPrEVal " +
					" FROM (Articulos as A" +
					" INNER JOIN PedidosLin as B " +
					" On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)" +
					" LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
					" WHERE B.fcPed = ? AND B.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer ) + "  AND B.fcSer = ?" +
					" AND B.fiCen = " + String.format(Locale.getDefault(), "%d", piCen)  + "  AND B.fiTer = " +  piTer + 
					"  AND B.fdNum = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".")  +
					" ORDER BY B.fiLinea ";
 

			// Order code and series are bound as parameters; the other key parts are already in
			// the text.
			Cursor cr = db.rawQuery(cQuery, new String[] { String.valueOf(pcPedido), String.valueOf(pcSerie) });
			Lista_pedlin.clear();
			if (cr.moveToFirst()) 
			{
				do 
				{    
							cTrz="0"; 
							// Column 25 is the incidence code; "000" or blank means the line has
							// none, and no lookup is made.
							cInci= cr.getString(25);

			   			    
							if (cInci.trim().equals("000") || cInci.trim().equals(""))
								cDesInc="";
							else
							{
								cQuery="SELECT INCILIN.fcInlNom FROM INCILIN WHERE INCILIN.fiInlCod = " + cInci; 
								Cursor cursor = db.rawQuery(cQuery, null);
								if (cursor.moveToFirst()) 
								{
									cDesInc= cursor.getString(0);

								}
								cursor.close();
							}// if (!cr.getString(25).trim().equals("000"))
							
							
							// Column 19 is the televenta flag that plResum uses to hide lines.
							cLinTV=cr.getString(19);

							if (cLinTV.trim().equals("1")) lVer=true;
							
							if (plResum ){
								if(cLinTV.trim().equals("1")) lVer=false;
							}
							
							if (lVer)
							{	
								cNomAlm=NombreAgru(cr.getInt(31),oGeneral.getAgAlm(),"Und.Alm");
								cNomBas=NombreAgru(cr.getInt(32),oGeneral.getAgBas(),"Und.Bas");
								cNomLog=NombreAgru(cr.getInt(33),oGeneral.getAgLog(),"Und.Log");
								cNomCom=NombreAgru(cr.getInt(34),oGeneral.getAgCom(),"Und.Com");
								cNomCsm=NombreAgru(cr.getInt(35),oGeneral.getAgCsm(),"Und.Csm");


								// Lots are looked up only when traceability is on and column 36,
								// the article's trace flag, is "1".
								if (!pcTipoTRZ.trim().equals("0"))//Hay Trazabilidad
								{
									if (cr.getString(36).trim().equals("1"))
									{
										cTrz="1";
										cLote="";

										iNumLotes=0;
										
											// Matches lot rows on the line's full key, including
											// line and sub-line, with the terminal padded to two
											// digits.
											cQuery="SELECT fcTRZLote" +
												"   FROM PedLinTRZ" +
												"   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " +  String.format(Locale.getDefault(), "%04d", cr.getInt(1)) +
												"  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = "+	String.format(Locale.getDefault(), "%d",cr.getInt(3)) + "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d",cr.getInt(4)) +
												"  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", cr.getFloat(5)).replace(",", ".") + "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d",cr.getInt(6)) +
												" AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d",cr.getInt(7));

											Cursor rdr = db.rawQuery(cQuery, new String[] { String.valueOf(cr.getString(0)), String.valueOf(cr.getString(2)) });

											if (rdr.moveToFirst()) 
											{
												do
												{    
													cLote=rdr.getString(0);
													iNumLotes++;
												}while(rdr.moveToNext());
												
											}
                                            rdr.close();
											// One lot gives "LOTE(code)", several give "MAS", and
											// none leaves cTrz as "1".
											if (iNumLotes==1)
											{
												cTrz= "LOTE("+ cLote.trim() + ")"; 
											}
											else
											{
												if (iNumLotes !=0)
												{
													cTrz= "MAS"; 
												}
											}


									}
								}

								lRojo=false;

								// Column 14 is the quantity: a positive amount on a "D" document
								// or a negative one on a "V" document marks the line red.
								if (pcTipo.trim().equals("D") && cr.getFloat(14)>0) lRojo=true;

								if (pcTipo.trim().equals("V") && cr.getFloat(14)<0) lRojo=true;
				 

								// Passes the configured decimal counts for quantity, price,
								// discount and sale price so that the adapter can format values.
								oPedidosLin = new PedidosLin(cr.getString(0),cr.getInt(1),cr.getString(2),cr.getInt(3),cr.getInt(4),cr.getFloat(5),cr.getInt(6), cr.getInt(7),
										cr.getString(8),cr.getInt(9),cr.getString(10),cr.getString(11),
										cr.getString(12),cr.getFloat(13),cr.getFloat(14),cr.getInt(15),cr.getFloat(16),cr.getFloat(17),cr.getString(18),
										cr.getString(37),oGeneral.getDeciCan(),oGeneral.getDeciPre(),oGeneral.getDeciDto(),oGeneral.getDeciPV(),
										cr.getString(19),cr.getString(20),cr.getInt(21),cr.getInt(22),cr.getInt(24),cr.getInt(23),
										cDesInc,
										cTrz,cr.getFloat(26),cr.getFloat(27),cr.getFloat(28),cr.getFloat(29),cr.getFloat(30),cNomAlm,cNomBas,
										cNomLog,cNomCom,cNomCsm,lRojo,cr.getString(38),cr.getString(39),cr.getString(40),cr.getString(41),
										cr.getString(42),cr.getFloat(43),cr.getString(44),
										cr.getInt(45),cr.getString(46),cr.getString(47),cr.getFloat(48));

								Lista_pedlin.add(oPedidosLin);
			 
								 
							}//if(lVer)
				 
				}while(cr.moveToNext()); 
				
			}//if (cr.moveToFirst())
			cr.close();

			LinPedListAdapter adapter = new LinPedListAdapter(this, Lista_pedlin, true);
			lv.setAdapter(adapter); 
			
		}
		catch (Exception e) 
		{
			// On any error only a toast is shown, and the list keeps whatever adapter it had
			// before.
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}

		 


	}

	/**
	 * Reads the general configuration row into oGeneral; on failure it shows a toast and returns
	 * false, and oGeneral is not set.
	 */
	private boolean CargaGenerales()
	{
		boolean lRes=false;
		try
		{ 
			gestorGEN = new GestorGeneral(db);
			oGeneral = gestorGEN.leeGeneral(); 

			lRes=true;

		}
		catch (Exception e) 
		{
			Toast.makeText(this,"CargaGenerales() " + e.getMessage(),Toast.LENGTH_LONG).show();  
		}


		return(lRes);

	}


}
