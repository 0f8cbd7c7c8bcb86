package welrozo.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import welrozo.adapters.MyFragmentPagerAdapter;

/**
 * Pagina unica que aloja FrmXm (preparacion de lineas y lotes). Salir con la tecla atras es como
 * su boton Cancelar: devuelve Resultado "INCOMPLETA".
 */
public class FrmVPXm extends FragmentActivity {

	ViewPager pager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpxm);
		pager = (ViewPager) findViewById(R.id.pager);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(FrmXm.newInstance(getIntent().getExtras(), 0));
		pager.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("Resultado", "INCOMPLETA");
		setResult(RESULT_OK, intent);
		finish();
	}
}
