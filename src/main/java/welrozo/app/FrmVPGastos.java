/*
 * Two-page pager for expenses: page 0 is the entry fragment FrmGastos and page 1 is the list
 * FrmLineasGastos, both created without arguments. The only extra read is "banco", stored in a
 * static field. The fragments call back through the listener interfaces; edit requests are sent to
 * page 0, and redraw requests to page 1. Selecting page 1 reloads the list.
 */
package welrozo.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

public class FrmVPGastos extends FragmentActivity implements
FrmGastos.PintarListener, FrmLineasGastos.llamadasActivity{
	
	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;
	/**
	 * Static, so the value is shared by every instance and readable without a reference to the
	 * activity; each onCreate overwrites it.
	 */
	public static boolean lBanco;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpgastos);
		pagerr = (ViewPager) findViewById(R.id.pager);
		// getBoolean returns false when the "banco" key is absent.
		lBanco  = getIntent().getExtras().getBoolean("banco");

		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(FrmGastos.newInstance(0));
		adapter.addFragment(FrmLineasGastos.newInstance(1));
		pagerr.setAdapter(adapter);
		pagerr.setCurrentItem(0);	
		
		try{
			pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			      private int prevPage = -1;

			       @Override
			       public void onPageScrollStateChanged(int arg0) {
		           if (arg0 == ViewPager.SCROLL_STATE_DRAGGING){
		          	 prevPage = pagerr.getCurrentItem();
		          	 // Swiping away from the entry page calls OcultaTeclado on the list page.
		          	 if(prevPage==0){
		          		FrmLineasGastos fragment = (FrmLineasGastos) adapter.getItem(1);
		          		fragment.OcultaTeclado();
		          	 }
		           }
		        }

		        @Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		         }

		        @Override
		        public void onPageSelected(int arg0) {
		          // ArrasTrado tells FrmGastos which page is current: false for page 0 and true
		          // for page 1.
		          if(0==arg0){
		        	  FrmGastos fragment = (FrmGastos) adapter.getItem(0);
		          	  fragment.ArrasTrado(false);
		          } 
		          if(1==arg0){
		        	  FrmGastos fragment = (FrmGastos) adapter.getItem(0);
		          	  fragment.ArrasTrado(true);
		       		  FrmLineasGastos frmgastos = (FrmLineasGastos) adapter.getItem(1);
		    		  // CargarLineas runs only while the list fragment is attached to the
		    		  // activity; otherwise the list is not reloaded on this selection.
		    		  if(frmgastos.isAdded()){
		    			frmgastos.CargarLineas();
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
       // Back goes to the static FrmGastos.onBackPressed, and super is not called, so back alone
       // does not finish the activity.
       FrmGastos.onBackPressed();
     }
	
	
	@Override
	public void PintamosLinea(int minPed, SQLiteDatabase DBAlb) {
		if(minPed !=0 ){
			try{
		   		 FrmLineasGastos frmlineasgastos = (FrmLineasGastos) adapter.getItem(1);
		   		 frmlineasgastos.DibujaLinea(DBAlb);
			}
			catch(Exception e){
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void MoveraSRCD() {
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


	@Override
	public void ModificaLin(int mnOrden) {
		// An order of 0 is ignored; otherwise FrmGastos loads that entry and the pager scrolls
		// back to page 0.
		if(mnOrden!=0){
			try {
				FrmGastos frmgastos = (FrmGastos) adapter.getItem(0);
				frmgastos.Modifica(mnOrden);
				pagerr.setCurrentItem(0, true);
		    }catch(Exception e){
		    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	     	}
		}
	}

}
