/*
 * Lists the traceability lines of one article, choosing the source from the Recarga extra. A value
 * of 99 reads RegulinTRZ rows for the given line, 0 reads AlmacenTRZ rows for the article and
 * presentation, and any other value reads TrasLinTRZ rows matching that value and the line.
 * onCreate reads the extras, wires the exit button and calls AbrirBD; Listado runs only if the
 * database opened, otherwise Aviso shows an alert that closes the screen. Listado loads the
 * article's unit factors from Articulos, turns each source row into a numbered TrasLinTRZ with its
 * quantity split into grouping units and remainder, and passes the list to LinTrzTrasAdapter.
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

import welrozo.adapters.LinTrzTrasAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.TrasLinTRZ;

public class FrmListaInvTRZ extends Activity {
	
	private TextView tvTitu;
	
	/**
	 * piRecarga picks the source table in Listado and, for values other than 0 and 99, is also the
	 * code filter. piLinea filters the RegulinTRZ and TrasLinTRZ queries, and piPress filters
	 * Articulos and AlmacenTRZ.
	 */
	private int piLinea,piPress,piDeciCan,piRecarga;
	/**
	 * pcNomAgru selects the divisor for the breakdown. pcCampos is a flag string whose fourth
	 * character must be "1" for the breakdown to run.
	 */
	private String pcDes,pcArti,pcCampos,pcNomAgru;
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	private ArrayList<TrasLinTRZ> Lista_trz = new ArrayList<TrasLinTRZ>();
    private ListView lv;
    private TrasLinTRZ oLinTRZ;
	
    private Button btnSalir;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pantalla_listatratrz);

        Bundle bundle = this.getIntent().getExtras();
        pcArti=bundle.getString("Articulo");
        piPress=bundle.getInt("Pres"); 
        piDeciCan=bundle.getInt("Decican");
        pcDes=bundle.getString("Descripcion");
        piRecarga=bundle.getInt("Recarga");
        piLinea=bundle.getInt("Linea");
        pcNomAgru=bundle.getString("NomAgru");
        pcCampos=bundle.getString("Campos");
        
        tvTitu = (TextView) findViewById(R.id.tvTitulo);
        tvTitu.setText(pcDes);
        
        lv = (ListView) findViewById(R.id.listView1);
        btnSalir = (Button)findViewById(R.id.btnSalir);
        
        btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        if (AbrirBD()) {
        	Listado();
        }
        else
        {
        	Aviso("No existe Base de Datos","");
        }
        
    }
	
	@Override
	protected void onDestroy() {
		// Only the database is closed here; every cursor is closed inside Listado.
		if (db != null) db.close();
		super.onDestroy();
	}
	
	/**
	 * Exactly one of three branches runs, chosen by piRecarga. Each branch rebuilds Lista_trz and
	 * sets a new adapter, and each catch shows a toast and closes its cursor if it was opened.
	 */
	private void Listado() {
		// Numbers the rows 1, 2, 3… in cursor order, and that number becomes the third TrasLinTRZ
		// argument.
		int iNum=0;
		String cQuery,cQuery1,cTipoArt="";
		float dCan,dMulti=0,dUndCom=0,dUndLog=0,dUndAlm=0;
		float dAgru=0,dResto=0;
		float dDivi;
		boolean lNeg=false;
		
		cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6 FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + piPress; 
		try {
			Cursor rdr1 = db.rawQuery(cQuery,new String[]{String.valueOf(pcArti)});
			Lista_trz.clear();
			// If several rows match, the last one's factors win. If none match, dMulti stays 0,
			// dDivi stays 0, and every line keeps 0 units and 0 remainder.
			if (rdr1.moveToFirst()) {
				do {
					dMulti=rdr1.getFloat(4);
					dUndCom=rdr1.getFloat(6);
					dUndLog=rdr1.getFloat(7);
					dUndAlm=rdr1.getFloat(8);
					cTipoArt=rdr1.getString(9);
				}
				while(rdr1.moveToNext());
			}
			rdr1.close();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		if (piRecarga==99) {			
			// The line number is concatenated into the SQL, so no selection arguments are passed.
			cQuery1="SELECT * FROM RegulinTRZ WHERE RegulinTRZ.fiTrzuLin = "+piLinea;
			
			Cursor rdr = null;
			try {
				rdr = db.rawQuery(cQuery1, null);
				Lista_trz.clear();
				if (rdr.moveToFirst()) {
					do {
						iNum++;
						// Column 5 holds the quantity in RegulinTRZ; it is also the sixth
						// constructor argument.
						dCan=rdr.getFloat(5);
						dAgru=0;
						dResto=0;
						dDivi=0;
						lNeg=false;
						
						// Desglose de la cantidad en unidades de agrupación y resto
						if (!cTipoArt.trim().equals("2") && pcCampos.substring(3,4).trim().equals("1")) {
							// The four names are checked separately; a name matching none leaves
							// dDivi at 0 and skips the split. Example: Comercial with multiplier 1
							// and 12 commercial units gives divisor 12.
							if (pcNomAgru.trim().equals("Consumo")){
								dDivi=dMulti;
							}
							if (pcNomAgru.trim().equals("Comercial")){
								dDivi=dMulti*dUndCom;
							}
							if (pcNomAgru.trim().equals("Logistica")){
								dDivi=dMulti*dUndCom*dUndLog;
							}
							if (pcNomAgru.trim().equals("Almacenaje")){
								dDivi=dMulti*dUndCom*dUndLog*dUndAlm;
							}
							
							if (dDivi!=0) {
								// Example: -30 with divisor 12 becomes 30, giving 2 units and
								// remainder 6, then -2 and -6 after the sign is restored.
								if (dCan<0) {
									lNeg=true;
									dCan=0-dCan;
								}
								dAgru=Trunca(0,dCan/dDivi);
								dResto=dCan % dDivi;
								if (lNeg) {
									dCan=0-dCan;
									dAgru=0-dAgru;
									dResto=0-dResto;
								}
							}
						}
									
						// The first two arguments are always 0 here. Columns 3–5 give the numbers
						// and columns 6–10 the text fields.
						oLinTRZ = new TrasLinTRZ(0,0,iNum,
								rdr.getFloat(3),rdr.getFloat(4),rdr.getFloat(5),
								rdr.getString(6),rdr.getString(7),rdr.getString(8),rdr.getString(9),
								rdr.getString(10),piDeciCan,pcNomAgru,dAgru,dResto);
						Lista_trz.add(oLinTRZ);
					}
					while(rdr.moveToNext());
				}
				rdr.close();
				lv.setTextFilterEnabled(true);
		        LinTrzTrasAdapter adapter = new LinTrzTrasAdapter(this, Lista_trz);
		        lv.setAdapter(adapter);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				if (rdr != null) rdr.close();
			}
		}
		else {
			if (piRecarga==0) {			
				// The article code is bound as a parameter, while the presentation is
				// concatenated.
				cQuery1="SELECT * FROM AlmacenTRZ WHERE AlmacenTRZ.fcTrzCodigo = ? AND AlmacenTRZ.fiTrzPres = "+piPress;
				
				Cursor rdr = null;
				try {
					rdr = db.rawQuery(cQuery1, new String[]{String.valueOf(pcArti)});
					Lista_trz.clear();
					if (rdr.moveToFirst()) {
						do {
							iNum++;
							// AlmacenTRZ has a different layout: the quantity is column 11, the
							// numbers come from 9–11 and the text fields from 3–7.
							dCan=rdr.getFloat(11);
							dAgru=0;
							dResto=0;
							dDivi=0;
							lNeg=false;
							
							if (!cTipoArt.trim().equals("2") && pcCampos.substring(3,4).trim().equals("1")) {
								if (pcNomAgru.trim().equals("Consumo")){
									dDivi=dMulti;
								}
								if (pcNomAgru.trim().equals("Comercial")){
									dDivi=dMulti*dUndCom;
								}
								if (pcNomAgru.trim().equals("Logistica")){
									dDivi=dMulti*dUndCom*dUndLog;
								}
								if (pcNomAgru.trim().equals("Almacenaje")){
									dDivi=dMulti*dUndCom*dUndLog*dUndAlm;
								}
								
								if (dDivi!=0) {
									if (dCan<0) {
										lNeg=true;
										dCan=0-dCan;
									}
									dAgru=Trunca(0,dCan/dDivi);
									dResto=dCan % dDivi;
									if (lNeg) {
										dCan=0-dCan;
										dAgru=0-dAgru;
										dResto=0-dResto;
									}
								}
							}
										
							oLinTRZ = new TrasLinTRZ(0,0,iNum,
									rdr.getFloat(9),rdr.getFloat(10),rdr.getFloat(11),
									rdr.getString(3),rdr.getString(4),rdr.getString(5),rdr.getString(6),
									rdr.getString(7),piDeciCan,pcNomAgru,dAgru,dResto);
							Lista_trz.add(oLinTRZ);
						}
						while(rdr.moveToNext());
					}
					rdr.close();
					lv.setTextFilterEnabled(true);
			        LinTrzTrasAdapter adapter = new LinTrzTrasAdapter(this, Lista_trz);
			        lv.setAdapter(adapter);
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					if (rdr != null) rdr.close();
				}
			}
			else {			
				// Here piRecarga serves as the code to match together with the line number.
				cQuery1="SELECT * FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = "+piRecarga+" AND TrasLinTRZ.fiTrzlLin = "+piLinea;
				
				Cursor rdr = null;
				try {
					rdr = db.rawQuery(cQuery1, null);
					Lista_trz.clear();
					if (rdr.moveToFirst()) {
						do {
							iNum++;
							// TrasLinTRZ uses the same column positions as RegulinTRZ: the
							// quantity is in 5, numbers in 3–5 and text in 6–10.
							dCan=rdr.getFloat(5);
							dAgru=0;
							dResto=0;
							dDivi=0;
							lNeg=false;
							
							if (!cTipoArt.trim().equals("2") && pcCampos.substring(3,4).trim().equals("1")) {
								if (pcNomAgru.trim().equals("Consumo")){
									dDivi=dMulti;
								}
								if (pcNomAgru.trim().equals("Comercial")){
									dDivi=dMulti*dUndCom;
								}
								if (pcNomAgru.trim().equals("Logistica")){
									dDivi=dMulti*dUndCom*dUndLog;
								}
								if (pcNomAgru.trim().equals("Almacenaje")){
									dDivi=dMulti*dUndCom*dUndLog*dUndAlm;
								}
								
								if (dDivi!=0) {
									if (dCan<0) {
										lNeg=true;
										dCan=0-dCan;
									}
									dAgru=Trunca(0,dCan/dDivi);
									dResto=dCan % dDivi;
									if (lNeg) {
										dCan=0-dCan;
										dAgru=0-dAgru;
										dResto=0-dResto;
									}
								}
							}
										
							oLinTRZ = new TrasLinTRZ(0,0,iNum,
									rdr.getFloat(3),rdr.getFloat(4),rdr.getFloat(5),
									rdr.getString(6),rdr.getString(7),rdr.getString(8),rdr.getString(9),
									rdr.getString(10),piDeciCan,pcNomAgru,dAgru,dResto);
							Lista_trz.add(oLinTRZ);
						}
						while(rdr.moveToNext());
					}
					rdr.close();
					lv.setTextFilterEnabled(true);
			        LinTrzTrasAdapter adapter = new LinTrzTrasAdapter(this, Lista_trz);
			        lv.setAdapter(adapter);
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					if (rdr != null) rdr.close();
				}
			}
		}				
	}	
	
	/**
	 * Listado only calls this with 0 decimals, which is a plain int cast that drops the fraction
	 * toward zero. With n > 0 it keeps n decimals, so Trunca(1, 2.76f) gives 27 / 10 = 2.7.
	 */
	public float Trunca(int numeroDecimales, float numero) {
    	int iMulti,iPor,iDec;
    	int entero;
    	float fDecimal;
    	
      	if (numeroDecimales == 0)
      		return (int)numero;
      	else{    		
      		iDec=numeroDecimales;
      		iPor=1;
      		
      		for (iMulti=0;iMulti<iDec;iMulti++){
				iPor=iPor*10;
			}

      		entero = (int) (numero * iPor);
      		fDecimal = (float)entero/iPor;   		
      	     return fDecimal;
      	}
    }
	
	/**
	 * On failure db stays null, so Aviso's button closes the activity and onDestroy skips the
	 * close.
	 */
	public boolean AbrirBD() {
		try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        }
        catch (Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        	return false;
        }
		return true;
	}
	
	/**
	 * A blank title gets the default one. The dialog cannot be cancelled, so Aceptar is the only
	 * way out, and it finishes the activity only when the database did not open.
	 */
	public void Aviso(String cTitu, String cMensaje) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		if (cTitu.trim().equals(""))
		{
			builder1.setTitle("Teradroid (Acme)");
		}
		else
		{
			builder1.setTitle(cTitu);
		}
		builder1.setMessage(cMensaje);
		builder1.setCancelable(false);

		builder1.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						if (db == null) finish();
					}
		});
		
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
	
}
