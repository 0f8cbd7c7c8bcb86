/*
 * Builds an email with the file named by the "Imagen" extra attached and hands it to an email app
 * chosen by the user. onCreate fills in the subject and body from the file name. SendEmail checks
 * that a recipient was entered, shares the file through the FileProvider authority
 * "welrozo.app.provider" and opens a chooser. The "Imagen" extra must be present, because new
 * File(null) throws.
 */
package welrozo.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Envía por email, como adjunto, el fichero del extra "Imagen" (la imagen del cliente en pantalla).
 */
public class FrmEnvioEmail extends Activity {

	private EditText etReceptor, etAsunto, etMensaje;
	/**
	 * Full path of the file to attach; only its name is shown and used in the subject.
	 */
	private String pcImagen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_envioemail);

		pcImagen   = getIntent().getStringExtra("Imagen");
		etReceptor = (EditText) findViewById(R.id.etReceptor);
		etAsunto   = (EditText) findViewById(R.id.etAsunto);
		etMensaje  = (EditText) findViewById(R.id.etMensaje);
		((TextView) findViewById(R.id.tvFichero)).setText(new File(pcImagen).getName());
		etAsunto.setText("Imagen " + new File(pcImagen).getName());
		etMensaje.setText("Imagen contenida en fichero adjunto.");

		findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SendEmail();
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	protected void SendEmail() {
		// A blank recipient stops here with a toast; no other check is made on the address.
		if (etReceptor.getText().toString().trim().equals("")) {
			Toast.makeText(this, "Indique el destinatario", Toast.LENGTH_LONG).show();
			return;
		}
		Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		// Grants the receiving app read access to the content URI; without it the app could not
		// open the attachment.
		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{etReceptor.getText().toString().trim()});
		email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
		email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());
		try {
			// getUriForFile throws IllegalArgumentException when the file is not under a path
			// configured for this authority; that case is caught below.
			email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "welrozo.app.provider", new File(pcImagen)));
			startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
		} catch (IllegalArgumentException e) {
			Toast.makeText(this, "No se puede adjuntar " + pcImagen, Toast.LENGTH_LONG).show();
		}
	}
}
