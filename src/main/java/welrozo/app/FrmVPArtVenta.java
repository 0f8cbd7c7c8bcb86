/*
 * Hosts a two-page swipe screen for the lines of a sales document. Page 0 is the line-entry
 * fragment FrmLineas and page 1 is the list of lines already on the document, FrmLineasPedido. The
 * header values arrive as intent extras, and the same bundle is handed to both fragments; the
 * activity also keeps its own copies so it can redraw the list later. The fragments call back
 * through the PintarListener and llamadasActivity interfaces, and the activity routes each call to
 * the other page through the adapter or moves the pager. Every lookup uses the fixed adapter
 * positions 0 and 1.
 */
package welrozo.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.MyFragmentPagerAdapter;
import welrozo.beans.PedidosLin;

public class FrmVPArtVenta extends FragmentActivity implements FrmLineas.PintarListener, FrmLineasPedido.llamadasActivity {
	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;
	/**
	 * Read once in onCreate and passed unchanged to DibujaLinea in PintamosLinea; pcShTipoDoc and
	 * pcShSRCD are also copied into the bundles built in ModificaLin and AnulaLin.
	 */
	private String pcShPedido, pcShSerie, pcShEmisor, pcShTipoDoc, pcShDocDoc, pcDos, pcNomFis, pcShSRCD, pcCliente;
	private int piShCentro, piShEjercicio, piTabNego, piDE;
	private float pdShNumero;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpart);
 		// getExtras() is used without a null check, so the launching intent must carry extras; an
 		// absent key gives null for the strings and 0 for the numbers.
 		Bundle cBundle = getIntent().getExtras();
		pcShPedido  = cBundle.getString("Pedido");
		piShEjercicio  = cBundle.getInt("Ejercicio");
		pcShSerie  = cBundle.getString("Serie");
		piShCentro  = cBundle.getInt("Centro");
		pcShEmisor  = cBundle.getString("Terminal");
		pdShNumero  = cBundle.getFloat("Numero");
		pcShTipoDoc = cBundle.getString("Tipo");
		pcShDocDoc = cBundle.getString("DocDoc"); // Tipo de origen si se trata de una devolucion o abono por alguna factura o albaran
		pcDos  = cBundle.getString("Dos");
		pcShSRCD = cBundle.getString("SRCD");
		piTabNego = cBundle.getInt("Tabnego");
		pcCliente  = cBundle.getString("CodCli");
		piDE = cBundle.getInt("DE");
		pcNomFis  = cBundle.getString("NomFis");
		pagerr = (ViewPager) findViewById(R.id.pager);
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		// Adding order fixes the positions, FrmLineas at 0 and FrmLineasPedido at 1; every
		// getItem(0) and getItem(1) cast below assumes this order and would throw
		// ClassCastException if it were swapped.
		adapter.addFragment(FrmLineas.newInstance(cBundle, 0));
		adapter.addFragment(FrmLineasPedido.newInstance(cBundle, 1));
		pagerr.setAdapter(adapter);
		pagerr.setCurrentItem(0);	
		 
		// The try covers only registering the listener; an exception thrown later inside a
		// callback is raised outside this block and is not caught here.
		try{
			pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			      private int prevPage = -1;

			       @Override
			       public void onPageScrollStateChanged(int arg0) {
		           // Dragging starts with the swipe, so getCurrentItem() still returns the page
		           // being left.
		           if (arg0 == ViewPager.SCROLL_STATE_DRAGGING){
		          	 prevPage = pagerr.getCurrentItem();
		          	 // Swiping away from the entry page calls OcultaTeclado on the list page
		          	 // before it comes into view.
		          	 if(prevPage==0){
		          		FrmLineasPedido fragment = (FrmLineasPedido) adapter.getItem(1);
		          		fragment.OcultaTeclado();
		          	 }
		          	 // Swiping away from the list page reloads its lines with CargarLineasPed and
		          	 // calls VerTeclado on the entry page, so the entry page is prepared before it
		          	 // is shown.
		          	 if(prevPage==1){
		          		FrmLineasPedido flp = (FrmLineasPedido) adapter.getItem(1);
		          		flp.CargarLineasPed();	
		          		FrmLineas fragment = (FrmLineas) adapter.getItem(0);
		          		fragment.VerTeclado();
		          	 } 
		           }
		        }

		        @Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		         }

		        @Override
		        public void onPageSelected(int arg0) {
		          // Tells FrmLineas through ArrasTrado which page is now current: false when page
		          // 0 is selected and true when page 1 is selected.
		          if(0==arg0){
		        	 FrmLineas fragment = (FrmLineas) adapter.getItem(0);
		          	 fragment.ArrasTrado(false);
		          } 
		          if(1==arg0){
		        	  FrmLineas fragment = (FrmLineas) adapter.getItem(0);
		          	  fragment.ArrasTrado(true);
		          }
		         }
		      });
			
		 }catch(Exception e){
		    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		 }
	}
	

	
	 
	 @Override
	 public void onBackPressed() {
		 // On the entry page, back is handed to FrmLineas.backButtonWasPressed;
		 // super.onBackPressed() is never called, so back alone does not finish the activity. On
		 // page 1 it just moves one page left.
		 if (pagerr.getCurrentItem() == 0) {
			 FrmLineas frmlineas = (FrmLineas)  adapter.getItem(0);
		     frmlineas.backButtonWasPressed();
		       } else {
		    	   pagerr.setCurrentItem(pagerr.getCurrentItem() - 1);
		       }
	 }

	@Override
	public void MoveraLineas() {
		pagerr.setCurrentItem(1);
	}

	@Override
	public void Volver() {
		pagerr.setCurrentItem(0);
	}

	/***********************************************************************************************************************
	 * EDICION DE LINEAS DE UN PEDIDO A PARTIR DE UN CODIGO DE ARTICULO.
	 ************************************************************************************************************************/
	@Override
	public void ModificaLin(String cPed, int iEje, String cSer, int iCen, int iTer,
			float dNum, String cModi, int iLin, int iSub, String cDos) {
		// A line number of 0 is ignored and nothing happens; otherwise the entry page loads the
		// line for editing.
		if(iLin!=0){
			try {
				Bundle cBundle = new Bundle();
				cBundle.putString("Pedido", cPed);
				cBundle.putInt("Ejercicio", iEje);
				cBundle.putString("Serie", cSer);
				cBundle.putInt("Centro", iCen);
				// The terminal number is stored as decimal text because the "Terminal" extra is
				// read as a String; for example, 7 becomes "7".
				cBundle.putString("Terminal", String.format(Locale.getDefault(),"%d", iTer));
				cBundle.putFloat("Numero", dNum);
				cBundle.putString("Tipo", pcShTipoDoc);
				cBundle.putString("SRCD", pcShSRCD);
				cBundle.putString("Modifica", "1");  //Linea modificada
				cBundle.putInt("Linea", iLin);      //Se va editar
				cBundle.putInt("SubLinea", iSub);   //Sublinea
				cBundle.putInt("Tabnego", piTabNego);
				cBundle.putString("Dos", cDos);		
				FrmLineas frmlineas = (FrmLineas) adapter.getItem(0);
				// FrmLineas loads line iLin, sub-line iSub, for editing; the pager then scrolls
				// back to page 0 with animation so the user sees the edit form.
				frmlineas.Modifica(iLin, iSub);
				pagerr.setCurrentItem(0, true);
		    }catch(Exception e){
	    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	     	}
		}
	}
	
	
	/***********************************************************************************************************************
	 * ANULACION DE LINEA DE UN PEDIDO A PARTIR DE UN CODIGO DE ARTICULO.
	 ************************************************************************************************************************/
	@Override
	public void AnulaLin(String cPed, int iEje, String cSer, int iCen, int iTer,
			float dNum, String cModi, int iLin, int iSub, String cDos) {
		// Follows the same steps as ModificaLin, but marks the bundle with "Anula" and asks
		// FrmLineas to cancel the line through Anula. A line number of 0 is ignored.
		if(iLin!=0){
			try {
				Bundle cBundle = new Bundle();
				cBundle.putString("Pedido", cPed);
				cBundle.putInt("Ejercicio", iEje);
				cBundle.putString("Serie", cSer);
				cBundle.putInt("Centro", iCen);
				cBundle.putString("Terminal", String.format(Locale.getDefault(),"%d", iTer));
				cBundle.putFloat("Numero", dNum);
				cBundle.putString("Tipo", pcShTipoDoc);
				cBundle.putString("SRCD", pcShSRCD);
				cBundle.putString("Anula", "1");  //Linea anulada
				cBundle.putInt("Linea", iLin);      //Se va anular
				cBundle.putInt("SubLinea", iSub);   //Sublinea
				cBundle.putInt("Tabnego", piTabNego);
				cBundle.putString("Dos",  cDos);		
				FrmLineas frmlineas = (FrmLineas) adapter.getItem(0);
				frmlineas.Anula(iLin, iSub);
				pagerr.setCurrentItem(0, true);
		    }catch(Exception e){
	    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	     	}
		}
	}
	
	

	@Override
	public void PintamosLinea(int miPed, SQLiteDatabase DBPed) {
		// A miPed of 0 skips the redraw; otherwise the list page is redrawn from the header values
		// kept in onCreate, with the database handle passed through unchanged.
		if(miPed!=0){
			try{
				 FrmLineasPedido fragment = (FrmLineasPedido) adapter.getItem(1);
				 fragment.DibujaLinea(pcShPedido, piShEjercicio, pcShSerie, piShCentro, pcShEmisor, pdShNumero, pcShTipoDoc, pcShDocDoc, pcDos, DBPed);
				 FrmLineas fragment1 = (FrmLineas) adapter.getItem(0);
			}catch(Exception e){
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			 }
		}
	}

	
	/*****************************************************************************************************************
	 * CAMBIO AL FRAMEWORK DE SRCD
	 *****************************************************************************************************************/

	@Override
	public void MoveraSRCD() {
		// Shows the list page, the same move as MoveraLineas.
		pagerr.setCurrentItem(1);
		
	}
	
	
	/*****************************************************************************************************************
	 * OBTENER LA LISTA DE LAS LINEAS DEL PEDIDO
	 *****************************************************************************************************************/
	@Override
	public ArrayList<PedidosLin> ObtenerLineas() {
		// The lines are taken from the list page's ListaLinPed, so they reflect whatever that
		// fragment currently holds.
		FrmLineasPedido frmlineas = (FrmLineasPedido) adapter.getItem(1);
		frmlineas.ListaLinPed();
		return frmlineas.ListaLinPed(); 
	}
	
	/***********************************************************************************************************************
 	 * Aviso de pantalla.
 	 ***********************************************************************************************************************/
    public void Aviso(String cMensaje){
    	// Builds a modal notice with a single Aceptar button; setCancelable(false) keeps back
    	// presses and outside taps from closing it, so only the button dismisses it.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Teradroid (Ejemplo)");
   		alertDialogBuilder.setMessage(cMensaje);
   		alertDialogBuilder.setCancelable(false);
   		alertDialogBuilder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
   		public void onClick(DialogInterface dialog,int id) {
   			dialog.cancel();
   			dialog.dismiss();
   		    }
   		});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show(); 	
	}



	@Override
	public void ConSultaExisWV(ArrayList<PedidosLin> Lista_pedlin) {
	}
	
	
	
}
