/*
 * A two-page pager that links the entry fragment and the lines fragment through this activity.
 * Each fragment calls the listener methods here, and these either move the pager or pass the work
 * to the other fragment, fetched from the adapter by its position. Both pages receive the same
 * extras bundle.
 */
package welrozo.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

/**
 * Pager de la precarga: FrmPrecarga (entrada de lineas) en la pagina 0 y FrmLineasPrecarga (lineas
 * grabadas) en la 1.
 */
public class FrmVPPrecarga extends FragmentActivity implements FrmPrecarga.PintarListener, FrmLineasPrecarga.llamadasActivity {

	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpprecarga);
		pagerr = (ViewPager) findViewById(R.id.pager);
		Bundle cBundle = getIntent().getExtras();

		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(FrmPrecarga.newInstance(cBundle, 0));
		adapter.addFragment(FrmLineasPrecarga.newInstance(cBundle, 1));
		pagerr.setAdapter(adapter);
		pagerr.setCurrentItem(0);

		pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// When a drag starts from the entry page, the lines fragment's OcultaTeclado is
				// called.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING && pagerr.getCurrentItem() == 0) {
					((FrmLineasPrecarga) adapter.getItem(1)).OcultaTeclado();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				((FrmPrecarga) adapter.getItem(0)).ArrasTrado(arg0 == 1);
				// Arriving at the lines page reloads them with an empty search.
				if (arg0 == 1) {
					FrmLineasPrecarga fragment = (FrmLineasPrecarga) adapter.getItem(1);
					// The reload runs only when the fragment is attached; otherwise nothing is
					// redrawn.
					if (fragment.isAdded()) {
						fragment.CargarLineasPrecaBusqueda("");
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// On the entry page the back key goes to FrmPrecarga; on the lines page it only moves back
		// to page 0.
		if (pagerr.getCurrentItem() == 0) {
			((FrmPrecarga) adapter.getItem(0)).backButtonWasPressed();
		} else {
			pagerr.setCurrentItem(0);
		}
	}

	@Override
	public void PintamosLinea(int fiNumLinea, SQLiteDatabase dbLoc) {
		// A line number of 0 means there is nothing to draw, and a failure while drawing is shown
		// as a toast.
		if (fiNumLinea != 0) {
			try {
				((FrmLineasPrecarga) adapter.getItem(1)).DibujaLinea(dbLoc);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void MoveraSRCD() {
		// Both MoveraSRCD and MoveraLineas lead to the lines page.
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
	public void ModificaLin(String cArti, int iPress) {
		try {
			((FrmPrecarga) adapter.getItem(0)).Modifica(cArti, iPress);
			// The article is loaded into the entry fragment first, and the pager then scrolls back
			// to it with animation.
			pagerr.setCurrentItem(0, true);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
