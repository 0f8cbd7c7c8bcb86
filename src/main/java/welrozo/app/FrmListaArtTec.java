/*
 * Shows the technical sheets of one article within a division, family and subfamily taken from the
 * intent extras Art, Div, Fam and Subf. onCreate reads those extras and hides the accept button.
 * Only when AbrirBD opens the database does it run CargaDatos, which queries ARTTEC, turns each
 * row into an ArtTec and hands the list to an ArtTecAdapter on the list view. The exit button goes
 * through Salida, which closes the database and its helper before finishing.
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
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.adapters.ArtTecAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.ArtTec;

public class FrmListaArtTec extends Activity {
	private SQLiteDatabase db; 
	private GestorBD myBDAdapter;	
	
	private ListView lvArtTec;
	private Button btnAceptar;
	private Button btnSalir;
	/**
	 * Filled only by CargaDatos, which onCreate calls once, and never cleared, so each row read
	 * appends one ArtTec.
	 */
	private ArrayList<ArtTec> Lista_arttec = new ArrayList<ArtTec>();  
	private ArtTec oArtTec;
	private String pcArt = "";
	private int piDiv = 0;
	private int piFam = 0;
	private int piSubf = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pantalla_fichatecnica);
        
        lvArtTec = (ListView) findViewById(R.id.lvArtTec);
        Bundle bundle	 = this.getIntent().getExtras();
    	pcArt = bundle.getString("Art");
    	piDiv = bundle.getInt("Div");
    	piFam = bundle.getInt("Fam");
    	piSubf = bundle.getInt("Subf");
    	
	      btnSalir  = (Button)findViewById(R.id.btnSalir);
	      btnAceptar  = (Button)findViewById(R.id.btnAceptar);
	      btnAceptar.setVisibility(Button.GONE); 
	   
	      btnSalir.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View arg0) {
	        	  Salida();
	          }   
	 	   });
	      
	      if(AbrirBD()){
		      CargaDatos();
	      }
    }
    
    
    public void CargaDatos(){
		// The inner join keeps only sheets whose code and presentation match an article, while the
		// left joins leave the division, family and subfamily names null when nothing matches. The
		// article code is bound as the single parameter and the three numeric filters are inlined.
		// Column order here must match the ArtTec constructor arguments read by index below.
		String cQuery = "SELECT ARTTEC.fiArtImt_Ind, ARTTEC.fcArtImtCod, ARTTEC.fiArtImtPrese, ARTICULOS.fcArtDes,"
			              + " ARTTEC.fiArtImtFam, FAMILIAS.fcFamNom, ARTTEC.fiArtImtSubf, SUBFAMILIAS.fcSFNom, ARTTEC.fiArtImtDiv, DIVISIONES.fcInlNom, ARTTEC.fcArtImtPredet, ARTTEC.fcArtImtFich"
			              + " FROM ARTTEC"
			              + " INNER JOIN ARTICULOS ON (ARTTEC.fcArtImtCod = ARTICULOS.fcArtCodigo AND ARTTEC.fiArtImtPrese = ARTICULOS.fiArtPrese)"
			              + " LEFT OUTER JOIN DIVISIONES ON (ARTTEC.fiArtImtDiv = DIVISIONES.fiDivCod)"
			              + " LEFT OUTER JOIN FAMILIAS ON (ARTTEC.fiArtImtFam = FAMILIAS.fiFamCod)"
			              + " LEFT OUTER JOIN SUBFAMILIAS ON (ARTTEC.fiArtImtFam = SUBFAMILIAS.fiSFamCod AND ARTTEC.fiArtImtSubf= SUBFAMILIAS.fiSSubfCod)"
			              + " where ARTTEC.fcArtImtCod= ?" 
			              + " and ARTTEC.fiArtImtDiv=" + piDiv 
			              + " and ARTTEC.fiArtImtFam=" + piFam
			              + " and ARTTEC.fiArtImtSubf= "+ piSubf;
				Cursor crART = null;
				try {
					crART = db.rawQuery(cQuery, new String[]{String.valueOf(pcArt)});
					// With no matching rows the adapter is never set and no message is shown.
					if(crART.moveToFirst()){
						do {
								oArtTec = new ArtTec(crART.getInt(0),crART.getString(1),crART.getInt(2),crART.getString(3),crART.getInt(4),crART.getString(5),crART.getInt(6),crART.getString(7),crART.getInt(8),crART.getString(9),crART.getString(10),crART.getString(11));
								Lista_arttec.add(oArtTec);
						}while(crART.moveToNext());
						ArtTecAdapter adap = new ArtTecAdapter(this,Lista_arttec);
						lvArtTec.setAdapter(adap);		
					}
						 
				} catch (Exception eRoc) {
					// Any failure is reported in a dialog, and the finally block still closes the
					// cursor.
					this.Aviso("Leyendo fichas técnicas", eRoc.getMessage());
				} finally {
					if (crART != null) crART.close();
				}
		
		
    }
    
    
    public void Aviso(String cTitu, String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A blank or whitespace-only title falls back to the default title.
        if(cTitu.trim().equals("")){
	        	builder.setTitle("Teradroid (Ejemplosoft)");
        }else{
        	builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        // The dialog is not cancelable, so only the Aceptar button closes it.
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
    
    public boolean AbrirBD(){
        // On failure the error text is shown as a toast and false is returned, which makes
        // onCreate skip CargaDatos.
        try{
        	     	
        myBDAdapter  = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        return true;
        }catch (Exception eNueg){
        	Toast.makeText(this, eNueg.getMessage(),Toast.LENGTH_LONG ).show();
        	return false;
        }    	
    }
    
    
    private void Salida(){  
    	       
        // db stays null when AbrirBD failed, hence the check before closing.
        if(db!=null) db.close(); 	      
        myBDAdapter.close();       
        finish();
  }
    
}
