/*
 * Fills the fields from the "parametros" preferences on create. Grabar then validates them in a
 * fixed order: first the licence, then the three numeric fields, then the server data when the web
 * service is ticked. It stops at the first failure with a toast and saves nothing. Only a full
 * pass writes every key in one commit and finishes with result 1. FrmStart's onActivityResult
 * rereads the parameters for any code other than 25.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Identificación del terminal: licencia asignada por la central, emisor, empresa, delegación y el
 * servidor. Graba las preferencias "parametros"; la base de datos de esa identificación la deja la
 * central en MiBaseDeDatos.
 */
public class FrmVPConfigurar extends Activity {

	private EditText etLicencia, etEmisor, etEmpresa, etDelegacion, etExterna, etPuertoWS, etNombreWS;
	private CheckBox chkTieneWS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_vpconfigurar);

		etLicencia   = (EditText) findViewById(R.id.etLicencia);
		etEmisor     = (EditText) findViewById(R.id.etEmisor);
		etEmpresa    = (EditText) findViewById(R.id.etEmpresa);
		etDelegacion = (EditText) findViewById(R.id.etDelegacion);
		etExterna    = (EditText) findViewById(R.id.etExterna);
		etPuertoWS   = (EditText) findViewById(R.id.etPuertoWS);
		etNombreWS   = (EditText) findViewById(R.id.etNombreWS);
		chkTieneWS   = (CheckBox) findViewById(R.id.chkTieneWS);
		leeParametros();

		findViewById(R.id.btnGrabar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Grabar();
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Every field defaults to empty except nombreWS, which shows "/wsa/wsa1", the same default
	 * FrmUtilitarios uses when it builds the URL.
	 */
	private void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		etLicencia.setText(prefe.getString("licencia", ""));
		etEmisor.setText(prefe.getString("emisor", ""));
		etEmpresa.setText(prefe.getString("empresa", ""));
		etDelegacion.setText(prefe.getString("delegacion", ""));
		etExterna.setText(prefe.getString("externa", ""));
		etPuertoWS.setText(prefe.getString("puertoWS", ""));
		etNombreWS.setText(prefe.getString("nombreWS", "/wsa/wsa1"));
		chkTieneWS.setChecked(prefe.getBoolean("tieneWS", false));
	}

	/** Emisor, empresa and delegación are read as numbers by the rest of the program. */
	private void Grabar() {
		String cLicencia = etLicencia.getText().toString().trim();
		// The text is trimmed first, so a licence made only of blanks counts as missing.
		if (cLicencia.equals("")) {
			Aviso("Falta la licencia asignada por la central");
			return;
		}
		// The parse only validates the field. An empty field fails too, because parseInt("")
		// throws, and focus moves to the first field that fails.
		for (EditText et : new EditText[]{etEmisor, etEmpresa, etDelegacion}) {
			try {
				Integer.parseInt(et.getText().toString().trim());
			} catch (NumberFormatException e) {
				et.requestFocus();
				Aviso("Emisor, empresa y delegación deben ser numéricos");
				return;
			}
		}
		// The server is checked only when the web service is on. The port must be digits only, so
		// "" or "80a" is refused, while the address only has to be non-blank.
		if (chkTieneWS.isChecked() && (etExterna.getText().toString().trim().equals("") || !etPuertoWS.getText().toString().trim().matches("\\d+"))) {
			Aviso("Indique la dirección y el puerto del servidor");
			return;
		}

		// Empresa and delegación are stored after parsing, so " 007 " is saved as "7", while
		// emisor is stored as the trimmed text typed.
		getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
				.putString("licencia", cLicencia)
				.putString("emisor", etEmisor.getText().toString().trim())
				.putString("empresa", String.valueOf(Integer.parseInt(etEmpresa.getText().toString().trim())))
				.putString("delegacion", String.valueOf(Integer.parseInt(etDelegacion.getText().toString().trim())))
				.putString("externa", etExterna.getText().toString().trim())
				.putString("puertoWS", etPuertoWS.getText().toString().trim())
				.putString("nombreWS", etNombreWS.getText().toString().trim())
				.putBoolean("tieneWS", chkTieneWS.isChecked())
				.commit();
		// Result 1 tells the caller that the identification may have changed.
		setResult(1);
		finish();
	}

	private void Aviso(String cTexto) {
		Toast.makeText(this, cTexto, Toast.LENGTH_LONG).show();
	}
}
