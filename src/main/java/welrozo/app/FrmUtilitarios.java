/*
 * A single click listener serves all five buttons and picks the action by view id, and any id that
 * doesn't match, which here is btnSalir, finishes the screen. The connection check builds its URL
 * from the "parametros" preferences and runs WSComprobarHora. The outcome comes back through the
 * AsyncResponse callbacks, which only write the message into tvEstado.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import welrozo.WeService.WSComprobarHora;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;

/**
 * Utilitarios: copia de seguridad de la base de datos a la central (FrmComm), regenerar
 * acumulados (FrmRegenera), estado de la conexión con la central (WSComprobarHora) y test de
 * impresión (FrmTestImpresion).
 */
public class FrmUtilitarios extends Activity implements WSComprobarHora.AsyncResponse {

	private TextView tvEstado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_utilitarios);
		tvEstado = (TextView) findViewById(R.id.tvEstado);

		View.OnClickListener oyente = new View.OnClickListener() {
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.btnCopia) {
					Intent i = new Intent(FrmUtilitarios.this, FrmComm.class);
					// FrmComm receives only the file name of the database, not its full path.
					i.putExtra("Fichero", new File(GestorBD.RutaFichero(FrmUtilitarios.this)).getName());
					startActivity(i);
				} else if (id == R.id.btnRegenera) {
					startActivity(new Intent(FrmUtilitarios.this, FrmRegenera.class));
				} else if (id == R.id.btnConexion) {
					ComprobarConexion();
				} else if (id == R.id.btnTestImpresion) {
					startActivity(new Intent(FrmUtilitarios.this, FrmTestImpresion.class));
				} else {
					finish();
				}
			}
		};
		// Every button shares one listener, so the id chain inside onClick alone decides the
		// action.
		for (int id : new int[]{R.id.btnCopia, R.id.btnRegenera, R.id.btnConexion, R.id.btnTestImpresion, R.id.btnSalir}) {
			findViewById(id).setOnClickListener(oyente);
		}
	}

	/** Sends the device clock to the server; the reply says whether both clocks agree. */
	private void ComprobarConexion() {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// Without the tieneWS flag that FrmVPConfigurar stores, no request is made and the status
		// just says so.
		if (!prefe.getBoolean("tieneWS", false)) {
			tvEstado.setText("No hay servicio web configurado");
			return;
		}
		// The year defaults to the current calendar year and is replaced by GENERAL's exercise
		// when GENERAL can be read.
		int iEje = Calendar.getInstance().get(Calendar.YEAR);
		GestorBD myBDAdapter = new GestorBD(this);
		General oGeneral = new GestorGeneral(myBDAdapter.getWritableDatabase()).leeGeneral();
		// The helper is closed right after the read; only the General bean is kept.
		myBDAdapter.close();
		if (oGeneral != null) iEje = oGeneral.getEje();

		String cURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
		// Integer.parseInt throws on a non-numeric empresa or delegación; FrmVPConfigurar only
		// saves values that parse.
		WSComprobarHora ws = new WSComprobarHora(cURL, this, Integer.parseInt(prefe.getString("empresa", "0")),
				Integer.parseInt(prefe.getString("delegacion", "0")), iEje);
		// The response target is set before execute so that both callbacks reach this activity.
		ws.respuestaWS = this;
		tvEstado.setText("Comprobando conexión ...");
		ws.execute();
	}

	@Override
	public void FinalCorrectoHora(String pcRes) {
		tvEstado.setText("Conexión correcta. " + pcRes);
	}

	@Override
	public void FinalErrorHora(String pcError) {
		tvEstado.setText(pcError);
	}
}
