/*
 * Inventory entry screen whose pages depend on the "lInvFab" extra. When it is false, FrmInvEnt
 * sits at page 0 and its line list FrmLineasInvEnt at page 1; when it is true, the only page is
 * FrmEntInvFab. The same extras bundle goes to every fragment, and the "DOS" value is kept for
 * redrawing lines. PintamosLinea and the pager moves target page 1, which exists only in the
 * two-page layout; ModificaLin returns early when lInvFab is true.
 */
package welrozo.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

public class FrmVPInvEnt extends FragmentActivity implements    FrmInvEnt.PintarListener, FrmLineasInvEnt.llamadasActivity  {
	
	MyFragmentPagerAdapter adapter;
	private String pcShDos;
	private boolean plInvFab;
	ViewPager pagerr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpinvent);
		pagerr = (ViewPager) findViewById(R.id.pager);
		Bundle cBundle = getIntent().getExtras();
		pcShDos  = cBundle.getString("DOS");
		// Defaults to false, the two-page layout, when the key is absent.
		plInvFab = cBundle.getBoolean("lInvFab", false); 
		if(!plInvFab){
			adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
			adapter.addFragment(FrmInvEnt.newInstance(cBundle, 0));
			adapter.addFragment(FrmLineasInvEnt.newInstance(cBundle, 1));
			pagerr.setAdapter(adapter);
			pagerr.setCurrentItem(0);
		}else{
			adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
			adapter.addFragment(FrmEntInvFab.newInstance(cBundle, 0));
			pagerr.setAdapter(adapter);
			pagerr.setCurrentItem(0);
		}

		
		try{
			pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			      private int prevPage = -1;

			       @Override
			       public void onPageScrollStateChanged(int arg0) {
		           if (arg0 == ViewPager.SCROLL_STATE_DRAGGING){
		          	 // The page being left is recorded at the start of a drag; no further action
		          	 // follows.
		          	 prevPage = pagerr.getCurrentItem();
		           }
		        }

		        @Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		        	
		         }

		        @Override
		        public void onPageSelected(int arg0) {
		          // In the single-page layout only position 0 exists, so no reload is done.
		          if(plInvFab==true){
		        	  if(arg0==0){
		        		  FrmEntInvFab fragment = (FrmEntInvFab) adapter.getItem(0);
		        	  }
		          }else{
		          
		          if(arg0 == 0){
		        	  FrmInvEnt fragment = (FrmInvEnt) adapter.getItem(0);
		          } 
		          
		          // Selecting the line page calls CargaLineasInveBusqueda with an empty string,
		          // but only while that fragment is attached.
		          if(arg0 == 1){
		        	  FrmLineasInvEnt fragment = (FrmLineasInvEnt) adapter.getItem(1);
		    		  if(fragment.isAdded()){
		    			  fragment.CargaLineasInveBusqueda("");
		    		  }
		          	  
		          }
		       }
		      }
		    });
			
	 }catch(Exception e){
 		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	 }
}
	
	@Override
    public void onBackPressed() {
      // Delegates to the static FrmInvEnt.onBackPressed in both layouts and never calls super, so
      // back alone does not finish the activity.
      FrmInvEnt.onBackPressed();
   }

	/**************************************************************************************************************************************************************************************
	 *======================================================================================================================================================
	 *												PINTAR LINEAS DE INVENTARIO
	 *======================================================================================================================================================
	 *************************************************************************************************************************************************************************************/
	
	@Override
	public void PintamosLinea(int minPed, SQLiteDatabase DBAlb) {
		// A minPed of 0 skips the redraw; otherwise the line page is redrawn with the "DOS" value
		// read in onCreate and the given database handle.
		if(minPed!=0){
			try{
				FrmLineasInvEnt frmlineasinvent = (FrmLineasInvEnt) adapter.getItem(1);
				frmlineasinvent.DibujaLinea(pcShDos, DBAlb);
			}catch(Exception e){
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**************************************************************************************************************************************************************************************
	 *======================================================================================================================================================
	 * 												MOVER EL PAGERR A CUALQUIER PANTALLA - IND: 1 A LAS LINEAS DEL INVENTARIO ENTRADA
	 *======================================================================================================================================================
	 *************************************************************************************************************************************************************************************/
	
	@Override
	public void MoveraSRCD() {
		// In the single-page layout the adapter has one page, and ViewPager clamps the target to
		// the last page, so this stays on page 0.
		pagerr.setCurrentItem(1);
	}
	
    @Override
	public void MoveraLineas() {
		pagerr.setCurrentItem(1);
	}

	@Override
	public void Volver() {
		pagerr.setCurrentItem(0);
	}
    
	/**************************************************************************************************************************************************************************************
	 *======================================================================================================================================================
	 *	MODIFICACION DE LAS LINEAS DEL FRAGMENTO FrmLineasInvEnt 
	 *======================================================================================================================================================
	 *************************************************************************************************************************************************************************************/
    
	@Override
	public void ModificaLin(String cCod, int iPress) {
		// A null cCod throws NullPointerException at trim and is reported as a toast by the catch
		// below.
		try{
			// Ignored in the single-page layout. Otherwise a code that is blank after trimming is
			// skipped, for example "  " trims to "" and nothing happens; any other code is loaded
			// into FrmInvEnt with iPress, and the pager returns to page 0.
			if(plInvFab!=true){
				if (!cCod.trim().equals("")){
					FrmInvEnt frminvent = (FrmInvEnt) adapter.getItem(0);
					frminvent.Modifica(cCod, iPress);
					pagerr.setCurrentItem(0, true);
				}
			}
		 }catch(Exception e){
	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	     }
	}
}
