package welrozo.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;

/**
 * Single-page pager that hosts the consumption sheet of a document: FrmFichaGRE for a GRE
 * distributor, FrmFicha otherwise. The incoming bundle (pedido, ejercicio, serie, centro, emisor,
 * numero, Modifica, orden) goes whole to the page, which finishes this activity itself.
 */
public class FrmVPFicha extends FragmentActivity {

	MyFragmentPagerAdapter adapter;
	ViewPager pager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpxm);
		Bundle oBundle = getIntent().getExtras();
		boolean lGRE = false;
		try {
			GestorBD myBDAdapter = new GestorBD(this);
			SQLiteDatabase db = myBDAdapter.getWritableDatabase();
			lGRE = new GestorGeneral(db).DistribuidorGRE();
			db.close();
			myBDAdapter.close();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		if (lGRE) {
			adapter.addFragment(FrmFichaGRE.newInstance(oBundle, 0));
		} else {
			adapter.addFragment(FrmFicha.newInstance(oBundle, 0));
		}
		pager.setAdapter(adapter);
	}
}
