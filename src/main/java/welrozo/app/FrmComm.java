package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import welrozo.WeService.WSEnviaFichero;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorTmpReenvios;
import welrozo.beans.MdShared;

/**
 * Comunicaciones: envía a la central el fichero de MiBaseDeDatos del extra "Fichero"
 * (WSEnviaFichero). La copia lleva delante el día de la semana, así la central guarda las de
 * los últimos siete días. Devuelve RESULT_OK cuando el envío ha terminado sin error (si no, muestra
 * el error del servicio); entonces los documentos y cobros enviados pasan a TmpReenvio y "Envíos"
 * abre su relación (FrmImpriReenvios) con la fecha y hora del envío.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

	private TextView tvEstado;
	private ProgressBar pbEnvio;
	private String pcFichero;
	private Date pdEnvio;
	private WSEnviaFichero ws;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_comm);

		tvEstado = (TextView) findViewById(R.id.tvEstado);
		pbEnvio  = (ProgressBar) findViewById(R.id.pbEnvio);
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.btnEnvios).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(FrmComm.this, FrmImpriReenvios.class);
				i.putExtra("Fecha", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(pdEnvio));
				i.putExtra("Hora", new SimpleDateFormat("HHmm", Locale.getDefault()).format(pdEnvio));
				startActivity(i);
			}
		});

		pcFichero = getIntent().getStringExtra("Fichero");
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		if (!prefe.getBoolean("tieneWS", false)) {
			tvEstado.setText("No hay servicio web configurado");
		} else if (pcFichero == null || !new File(MdShared.RutaBD(this), pcFichero).exists()) {
			tvEstado.setText("No existe el fichero " + pcFichero);
		} else {
			String cURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
			ws = new WSEnviaFichero(cURL, this, pcFichero, Calendar.getInstance().get(Calendar.DAY_OF_WEEK), prefe.getString("licencia", ""));
			ws.delegate = this;
			tvEstado.setText("Enviando " + pcFichero + " ...");
			pbEnvio.setVisibility(View.VISIBLE);
			ws.execute();
		}
	}

	@Override
	public void processFinish() {
		pbEnvio.setVisibility(View.GONE);
		if (ws.plErrWS) {
			tvEstado.setText("Error en el envío de " + pcFichero + ": " + ws.pcErrWS);
			return;
		}
		tvEstado.setText("Envío de " + pcFichero + " terminado");
		pdEnvio = new Date();
		GestorBD myBDAdapter = new GestorBD(this);
		new GestorTmpReenvios(myBDAdapter.getWritableDatabase()).GrabaEnviados();
		myBDAdapter.close();
		findViewById(R.id.btnEnvios).setVisibility(View.VISIBLE);
		setResult(RESULT_OK);
	}
}
