/*
 * Has the same two-page structure as the precarga pager, with the entry fragment on page 0 and the
 * lines fragment on page 1. Both fragments receive the incoming extras. This activity also keeps
 * the DOS value so it can pass it along whenever the lines are redrawn. Selecting a page only
 * tells the entry fragment whether page 1 is showing and does not reload the lines.
 */
package welrozo.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

/**
 * Pager de la recarga: FrmRecarga (entrada de lineas) en la pagina 0 y FrmLineasRecarga (lineas de
 * la recarga) en la 1. Los extras (Recarga, Almacen, Emisor, DOS, TipoTRZ, Deci*) pasan enteros a
 * los dos fragmentos.
 */
public class FrmVPRecarga extends FragmentActivity implements FrmRecarga.PintarListener, FrmLineasRecarga.llamadasActivity {

	MyFragmentPagerAdapter adapter;
	ViewPager pagerr = null;
	private String pcShDos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vprecarga);
		pagerr = (ViewPager) findViewById(R.id.pager);
		Bundle cBundle = getIntent().getExtras();
		// The extras are required here, since a null bundle would throw; the DOS value is kept for
		// DibujaLinea.
		pcShDos = cBundle.getString("DOS");

		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(FrmRecarga.newInstance(cBundle, 0));
		adapter.addFragment(FrmLineasRecarga.newInstance(cBundle, 1));
		pagerr.setAdapter(adapter);
		pagerr.setCurrentItem(0);

		pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// When a drag starts from the entry page, the lines fragment's OcultaTeclado is
				// called.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING && pagerr.getCurrentItem() == 0) {
					((FrmLineasRecarga) adapter.getItem(1)).OcultaTeclado();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				((FrmRecarga) adapter.getItem(0)).ArrasTrado(arg0 == 1);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// On the entry page the back key goes to FrmRecarga; on the lines page it only moves back
		// to page 0.
		if (pagerr.getCurrentItem() == 0) {
			((FrmRecarga) adapter.getItem(0)).backButtonWasPressed();
		} else {
			pagerr.setCurrentItem(0);
		}
	}

	/** rc 88 es una linea nueva: las lineas vuelven a mostrarse todas. */
	@Override
	public void PintamosLinea(int rc, int opcion, SQLiteDatabase db) {
		// An rc of 0 draws nothing. Any other value redraws the line, and only 88 passes true as
		// the last argument.
		if (rc != 0) {
			try {
				((FrmLineasRecarga) adapter.getItem(1)).DibujaLinea(opcion, pcShDos, db, rc == 88);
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
		// Both MoveraSRCD and MoveraLineas lead to the lines page.
		pagerr.setCurrentItem(1);
	}

	@Override
	public void Volver() {
		pagerr.setCurrentItem(0);
	}

	@Override
	public void ModificaLin(int iRecarga, int iLinea) {
		try {
			((FrmRecarga) adapter.getItem(0)).Modifica(iRecarga, iLinea);
			// The line is loaded into the entry fragment first, and the pager then scrolls back to
			// it with animation.
			pagerr.setCurrentItem(0, true);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
