/*
 * Shows a single-page pager holding FrmDashboard. onCreate reads six extras, using 0 or "" when a
 * key is absent, and copies them into a new bundle that is passed to the fragment.
 */
package welrozo.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

public class FrmVPDashboard extends FragmentActivity {
	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;
	private String pcCodigo, pcNomFis, pcNomCom;
	private int piDE, piRut, piPantalla;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_dashboard);
		pagerr = (ViewPager) findViewById(R.id.pager);
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		// getExtras() is not null-checked, so the intent must carry extras even if every key is
		// absent.
		piPantalla = getIntent().getExtras().getInt("dashboard", 0);
		pcCodigo = getIntent().getExtras().getString("cliente", "");
		piDE = getIntent().getExtras().getInt("direnv", 0);
		pcNomFis = getIntent().getExtras().getString("nomfis", "");
		pcNomCom = getIntent().getExtras().getString("nomcom", "");
		piRut = getIntent().getExtras().getInt("ruta", 0);
		// The fresh bundle carries only these six keys, so any other extras on the intent do not
		// reach the fragment.
		Bundle cBundle = new Bundle();
		cBundle.putInt("dashboard", piPantalla);
		cBundle.putString("cliente", pcCodigo);
		cBundle.putInt("direnv", piDE);
		cBundle.putString("nomfis", pcNomFis);
		cBundle.putString("nomcom", pcNomCom);
		cBundle.putInt("ruta", piRut);
		adapter.addFragment(FrmDashboard.newInstance(cBundle, 0));
		pagerr.setAdapter(adapter);
		
	}

	
 	
	

}
