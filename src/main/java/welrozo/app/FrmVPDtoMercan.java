/*
 * Opens a single-page pager holding FrmDtoMercancia and hands it the intent's extras bundle
 * exactly as received. The header values are also read into local variables, and a page-change
 * listener with empty callbacks is registered.
 */
package welrozo.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

public class FrmVPDtoMercan extends FragmentActivity {
	
	MyFragmentPagerAdapter pagerAdapter;
	ViewPager pager = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpxm);

		Bundle oBundle = getIntent().getExtras();
		
		//Obtenemos los datos desde la capacera de pedido por defecto
		
		String pcShPedido = oBundle.getString("Pedido");
		String pcShSerie = oBundle.getString("Serie");
		int pdShEjercicio = oBundle.getInt("Ejercicio");
		int piShCentro = oBundle.getInt("Centro");
		// Terminal arrives as text and must be a decimal integer such as "7"; Integer.parseInt
		// throws NumberFormatException on null or any other text, and nothing here catches it.
		int piShTer = Integer.parseInt(oBundle.getString("Terminal"));
		float pdShNumero = oBundle.getFloat("Numero");
		String pcCliente = oBundle.getString("Cliente");
		int piDE = oBundle.getInt("DE");
		float pdBaseDTOMER = oBundle.getFloat("BaseDTOMER");
		float pdXXBase = oBundle.getFloat("XXBase");
		
		pager = (ViewPager)findViewById(R.id.pager);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
				     // The original extras bundle, not a copy, goes to the fragment, which is
				     // placed at position 0.
				     adapter.addFragment(FrmDtoMercancia.newInstance(oBundle,0));
				      pager.setAdapter(adapter);
				        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				            @Override
				            public void onPageScrollStateChanged(int arg0) {
				               
				            }
				 
				            @Override
				            public void onPageScrolled(int arg0, float arg1, int arg2) {
				            }
				 
				            @Override
				            public void onPageSelected(int iPosition) {
				            }
				            
				      });
			}
	
}
