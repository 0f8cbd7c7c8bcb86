package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * Start of the program: the main menu. It keeps in static fields the identification and the
 * options of the "parametros" preferences that the other screens read.
 */
public class FrmStart extends Activity {

	public static final int REQUEST_CODE = 100;

	public static String cshLicencia = "", cshEmpresa = "", cshDelegacion = "";
	public static boolean lshEan, lshSiPDF, lshCatalogo, lshResumida, lshRecordar, lshFamilia, lshDescripcion, lshCodigo;

	ListView list;
	/** Entries of the main menu; lanzar() opens the screen of each one by its label. */
	String[] opcion = {"Configuración", "Existencias", "Liquidación", "Catálogo", "Ventas"};
	Button btSalir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_start);
		leeParametros();

		btSalir = (Button) findViewById(R.id.btnSalir);
		btSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, opcion));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lanzar(opcion[position]);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.frm_start, menu);
		return true;
	}

	private void lanzar(String cPulsa) {
		if (cPulsa.equals("Existencias")) startActivity(new Intent(this, FrmInven.class));
		if (cPulsa.equals("Liquidación")) startActivity(new Intent(this, FrmLiquiTotalesCGM.class));
		if (cPulsa.equals("Configuración")) startActivityForResult(new Intent(this, FrmMenuConfig.class), REQUEST_CODE);
		// Direct entry (CODIGO 0): no screen waits for an article picked in the catalogue.
		if (cPulsa.equals("Ventas")) startActivity(new Intent(this, FrmVPVentas.class));
		if (cPulsa.equals("Catálogo")) { getSharedPreferences("parametros", MODE_PRIVATE).edit().putBoolean("siCata", true).commit(); startActivity(new Intent(this, FrmGridViewCata.class).putExtra("CODIGO", 0)); }
	}

	/**
	 * The configuration menu returns 1 when the identification may have changed and 25 when the
	 * program has to start again (another company or database).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 25) {
			finish();
			return;
		}
		leeParametros();
	}

	public void leeParametros() {

		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		cshLicencia    = prefe.getString("licencia", "");
		cshEmpresa     = prefe.getString("empresa", "");
		cshDelegacion  = prefe.getString("delegacion", "");
		lshEan         = prefe.getBoolean("ean", false);
		lshSiPDF       = prefe.getBoolean("siPDF", false);
		lshCatalogo    = prefe.getBoolean("catalogo", true);
		lshResumida    = prefe.getBoolean("resumida", false);
		lshRecordar    = prefe.getBoolean("recordar", false);
		lshFamilia     = prefe.getBoolean("familia", false);
		lshDescripcion = prefe.getBoolean("descripcion", false);
		lshCodigo      = prefe.getBoolean("codigo", false);
	}
}
