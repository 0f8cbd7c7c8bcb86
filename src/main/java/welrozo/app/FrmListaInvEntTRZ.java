/*
 * Shows the InvTRZ rows for one article and presentation, both taken from the launching intent, as
 * a list where each quantity is split into whole grouping units and a remainder. onCreate reads
 * the extras, wires the exit button and opens the database through AbrirBD. Listado runs only if
 * that succeeds; otherwise Aviso shows an alert whose button closes the screen. Listado first
 * reads the article's unit factors from Articulos, then builds one InventaTRZ per InvTRZ row and
 * hands the list to LinTrzInvEntAdapter. The database handle is shared by these methods and closed
 * in onDestroy.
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

import welrozo.adapters.LinTrzInvEntAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.InventaTRZ;

public class FrmListaInvEntTRZ extends Activity {
	
	private TextView tvTitu;
	
	/**
	 * piDeciCan and pcNomAgru go unchanged into every InventaTRZ, and piPress is concatenated into
	 * both SQL filters in Listado.
	 */
	private int piDeciCan,piPress;
	private String pcDes,pcArticulo,pcNomAgru;
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	
	private ArrayList<InventaTRZ> Lista_trz = new ArrayList<InventaTRZ>();
    private ListView lv;
    private InventaTRZ oInvTRZ;
	
    private Button btnSalir;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pantalla_listatratrz);

        Bundle bundle = this.getIntent().getExtras();
        piDeciCan=bundle.getInt("Decican"); 
        pcDes=bundle.getString("Descripcion");
        pcArticulo=bundle.getString("Articulo");
        piPress=bundle.getInt("Press");
        // The grouping level is fixed here, so Listado always divides by multiplier × commercial
        // units × logistics units.
        pcNomAgru="Logistica";
        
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
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Results end up in Lista_trz and the list view. An exception in either query only shows a
	 * toast, and the method goes on or ends.
	 */
	private void Listado() {
		String cQuery,cTipoArt="";
		float dCan,dMulti=0,dUndCom=0,dUndLog=0,dUndAlm=0;
		float dAgru=0,dResto=0;
		float dDivi;
		boolean lNeg=false;
		
		cQuery = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6 FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + piPress; 
		try {
			Cursor rdr1 = db.rawQuery(cQuery,new String[]{String.valueOf(pcArticulo)});
			Lista_trz.clear();
			// If several Articulos rows match, the factors of the last one are kept. If none
			// match, dMulti stays 0, so dDivi is 0, the breakdown is skipped, and dAgru and dResto
			// are stored as 0.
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
		
		cQuery="SELECT * FROM InvTRZ WHERE InvTRZ.fcTrzCodigo = ? AND InvTRZ.fiTrzPress = "+piPress;
		
		try {
			Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
			Lista_trz.clear();
			if (rdr.moveToFirst()) {
				do {
					// Column 6 is the quantity, the same value passed as the sixth constructor
					// argument.
					dCan=rdr.getFloat(6);
					dAgru=0;
					dResto=0;
					dDivi=0;
					lNeg=false;
					
					// Desglose de la cantidad en unidades de agrupación y resto
					if (!cTipoArt.trim().equals("2")) {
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
							// The sign is removed and restored so the split keeps the quantity's
							// sign. Example: -25 with divisor 12 becomes 25, Trunca gives 2 units,
							// 25 % 12 leaves 1, and both are negated to -2 and -1.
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
					
					oInvTRZ = new InventaTRZ(rdr.getString(1),rdr.getInt(2),rdr.getInt(3),
							rdr.getFloat(4),rdr.getFloat(5),rdr.getFloat(6),
							rdr.getString(7),rdr.getString(8),rdr.getString(9),rdr.getString(10),
							rdr.getString(11),piDeciCan,pcNomAgru,dAgru,dResto);
					Lista_trz.add(oInvTRZ);
				}
				while(rdr.moveToNext());
			}
			rdr.close();
			// The adapter is set only after every row is read. An exception before this point
			// leaves the list without an adapter.
			lv.setTextFilterEnabled(true);
			LinTrzInvEntAdapter adapter = new LinTrzInvEntAdapter(this,Lista_trz);
	        lv.setAdapter(adapter);	
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Returns false after a toast if creating the helper or opening the database throws. db then
	 * stays null, which Aviso's button checks to close the screen.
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
	 * Scales by 10^numeroDecimales, casts to int (toward zero) and divides back. Example:
	 * Trunca(2, 3.149f) gives 314 / 100 = 3.14. With 0, only the cast applies, so 2.9 gives 2 and
	 * -2.9 gives -2.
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
	 * A blank title gets the default one. The dialog cannot be cancelled, so only Aceptar closes
	 * it, and it finishes the activity only when the database never opened.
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
