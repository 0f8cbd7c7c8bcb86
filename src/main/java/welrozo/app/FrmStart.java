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
import android.widget.Toast;

import java.io.File;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;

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
	String[] opcion = {"Ventas", "Plan de ruta", "Configuración", "Precarga", "Recarga", "Regularización", "Inventario", "Inventario por fabricante",
			"Existencias", "Albarán de circulación", "Liquidación", "Gastos", "Catálogo"};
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
		if (!cPulsa.equals("Configuración") && leeGeneral() == null) { Toast.makeText(this, "Aún no se ha bajado la BD", Toast.LENGTH_LONG).show(); return; }
		if (cPulsa.equals("Precarga")) startActivity(new Intent(this, FrmVPPrecarga.class).putExtras(ParamAlmacen()));
		if (cPulsa.equals("Recarga")) startActivity(new Intent(this, FrmVPRecarga.class).putExtras(ParamAlmacen()));
		if (cPulsa.equals("Regularización")) startActivity(new Intent(this, FrmVPRegula.class).putExtras(ParamAlmacen()));
		if (cPulsa.equals("Inventario")) startActivity(new Intent(this, FrmVPInvEnt.class).putExtras(ParamAlmacen()).putExtra("lInvFab", false));
		if (cPulsa.equals("Inventario por fabricante")) startActivity(new Intent(this, FrmVPInvEnt.class).putExtras(ParamAlmacen()).putExtra("lInvFab", true));
		if (cPulsa.equals("Existencias")) startActivity(new Intent(this, FrmInven.class));
		if (cPulsa.equals("Albarán de circulación")) startActivity(new Intent(this, FrmAlbaranCircu.class));
		if (cPulsa.equals("Liquidación")) startActivity(new Intent(this, FrmLiquiTotalesCGM.class));
		if (cPulsa.equals("Gastos")) startActivity(new Intent(this, FrmVPGastos.class).putExtra("banco", false));
		if (cPulsa.equals("Configuración")) startActivityForResult(new Intent(this, FrmMenuConfig.class), REQUEST_CODE);
		if (cPulsa.equals("Ventas")) startActivity(new Intent(this, FrmVPVentas.class));
		if (cPulsa.equals("Plan de ruta")) startActivity(new Intent(this, FrmVPDashboard.class).putExtra("dashboard", 1).putExtra("ruta", RutaActual()));
		// Direct entry (CODIGO 0): no screen waits for an article picked in the catalogue.
		if (cPulsa.equals("Catálogo")) { getSharedPreferences("parametros", MODE_PRIVATE).edit().putBoolean("siCata", true).commit(); startActivity(new Intent(this, FrmGridViewCata.class).putExtra("CODIGO", 0)); }
	}

	/**
	 * Extras de las pantallas del almacén del vehículo: almacén normal (DOS "0"), tipo de
	 * trazabilidad (GENERAL, Fun posición 13) y decimales.
	 */
	private Bundle ParamAlmacen() {
		Bundle b = new Bundle();
		b.putString("DOS", "0");
		b.putString("TipoTRZ", "0");
		General oGeneral = leeGeneral();
		if (oGeneral != null) {
			b.putString("TipoTRZ", oGeneral.getFun().substring(12, 13));
			b.putInt("DeciCan", oGeneral.getDeciCan());
			b.putInt("DeciPre", oGeneral.getDeciPre());
			b.putInt("DeciDto", oGeneral.getDeciDto());
			b.putInt("DeciPv", oGeneral.getDeciPV());
		}
		return b;
	}

	/** The route the rutero is on (GENERAL's visit position), 0 without GENERAL. */
	private int RutaActual() {
		General oGeneral = leeGeneral();
		return oGeneral == null ? 0 : oGeneral.getPosRuta();
	}

	/** GENERAL of the current database, null when it has none or the file hasn't arrived. */
	private General leeGeneral() {
		if (!new File(GestorBD.RutaFichero(this)).exists()) return null;
		GestorBD bd = new GestorBD(this);
		General oGeneral = new GestorGeneral(bd.getWritableDatabase()).leeGeneral();
		bd.close();
		return oGeneral;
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
