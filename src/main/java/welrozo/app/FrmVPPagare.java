/*
 * Two-page pager for promissory notes that reuses the expenses layout. Page 0, FrmPagares, gets
 * the intent extras; page 1, FrmLineasPagares, gets none. The "Importe" and "Fvto" extras are kept
 * and passed to FrmPagares.ArrasTrado on every page selection, together with which page was
 * selected. Edit requests from the list send the user back to page 0, and redraw requests update
 * page 1.
 */
package welrozo.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

public class FrmVPPagare extends FragmentActivity implements
FrmPagares.PintarListener, FrmLineasPagares.llamadasActivity{
	
	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;
	private float pdShImporte;
	private String  pcShFevto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpgastos);
		pagerr = (ViewPager) findViewById(R.id.pager);
		 
		Bundle cBundle = getIntent().getExtras();
		
		// Without these keys the amount is 0.0f and the date string is null, and they are passed
		// on as they are.
		pdShImporte = cBundle.getFloat("Importe");
		pcShFevto = cBundle.getString("Fvto");
		 
		 adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		 adapter.addFragment(FrmPagares.newInstance(cBundle, 0));
		 adapter.addFragment(FrmLineasPagares.newInstance(1));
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
		          		FrmLineasPagares fragment = (FrmLineasPagares) adapter.getItem(1);
		          		fragment.OcultaTeclado();
		          	 }
		           }
		        }

		        @Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		         }

		        @Override
		        public void onPageSelected(int arg0) {
		          // ArrasTrado receives false for page 0 and true for page 1, with the same amount
		          // and date each time.
		          if(0==arg0){
		        	  FrmPagares fragment = (FrmPagares) adapter.getItem(0);
		          	  fragment.ArrasTrado(false, pdShImporte, pcShFevto);
		          } 
		          if(1==arg0){
		        	  FrmPagares fragmentantes = (FrmPagares) adapter.getItem(0);
		          	  fragmentantes.ArrasTrado(true, pdShImporte, pcShFevto);
		       		  FrmLineasPagares frmpagares = (FrmLineasPagares) adapter.getItem(1);
		    		  // CargarLineas runs only while the list fragment is attached to the
		    		  // activity.
		    		  if(frmpagares.isAdded()){
		    			  frmpagares.CargarLineas();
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
       // Back goes to the static FrmPagares.onBackPressed without calling super.
       FrmPagares.onBackPressed();
     }
	
	@Override
	public void PintamosLinea(int minPed, SQLiteDatabase DBAlb) {
		if(minPed !=0 ){
			try{
		   		 FrmLineasPagares frmlineasgastos = (FrmLineasPagares) adapter.getItem(1);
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
		// An order of 0 is ignored; otherwise FrmPagares loads that note and the pager scrolls
		// back to page 0.
		if(mnOrden!=0){
			try {
				FrmPagares frmgastos = (FrmPagares) adapter.getItem(0);
				frmgastos.Modifica(mnOrden);
				pagerr.setCurrentItem(0, true);
		    }catch(Exception e){
		    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	     	}
		}
	}
}
