/*
 * Hosts a two-page ViewPager for a regularisation, where both fragments are built from the same
 * intent extras. The activity passes calls between the fragments through their callback
 * interfaces. When a line is recorded on page 0, page 1 is redrawn. When a line is picked on page
 * 1, it is loaded into page 0 and the pager returns there. Each page change tells page 0 whether
 * page 1 is showing.
 */
package welrozo.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

/**
 * Pager de la regularizacion: FrmRegula (entrada de lineas) en la pagina 0 y FrmLineasRegula (lineas
 * grabadas) en la 1.
 */
public class FrmVPRegula extends FragmentActivity implements FrmRegula.PintarListener, FrmLineasRegula.llamadasActivity {

	/**
	 * Holds the fragments in the order they are added; every getItem(0) or getItem(1) cast below
	 * depends on that order.
	 */
	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpregula);
		pagerr = (ViewPager) findViewById(R.id.pager);
		Bundle cBundle = getIntent().getExtras();

		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(FrmRegula.newInstance(cBundle, 0));
		adapter.addFragment(FrmLineasRegula.newInstance(cBundle, 1));
		pagerr.setAdapter(adapter);
		pagerr.setCurrentItem(0);

		pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Page 0 is told true only while page 1 is the selected page.
			@Override
			public void onPageSelected(int arg0) {
				((FrmRegula) adapter.getItem(0)).ArrasTrado(arg0 == 1);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Page 0 handles the back key itself; from page 1, back returns to page 0 instead of
		// closing the activity.
		if (pagerr.getCurrentItem() == 0) {
			((FrmRegula) adapter.getItem(0)).backButtonWasPressed();
		} else {
			pagerr.setCurrentItem(0);
		}
	}

	@Override
	public void PintamosLinea(int iCodIma, SQLiteDatabase db) {
		// A zero image code leaves page 1 untouched; a drawing failure is shown as a toast rather
		// than thrown.
		if (iCodIma != 0) {
			try {
				((FrmLineasRegula) adapter.getItem(1)).DibujaLinea(db);
			} catch (Exception e) {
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
	public void ModificaLin(int iLinea) {
		// The line is loaded first, so if Modifica throws, the pager stays on page 1.
		try {
			((FrmRegula) adapter.getItem(0)).Modifica(iLinea);
			pagerr.setCurrentItem(0, true);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
