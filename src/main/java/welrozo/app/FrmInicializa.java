/*
 * Deletes, after a confirmation dialog, the local database file, the stored identification keys,
 * or both, as the two check boxes say. Borrar does the work and closes the screen with result 25
 * when the identification was removed and 1 otherwise.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;

import welrozo.bbdd.GestorBD;

/**
 * Borrado de la base de datos de la identificación actual y/o de la identificación misma. Sin
 * identificación el programa tiene que empezar de nuevo (resultado 25).
 */
public class FrmInicializa extends Activity {

	private CheckBox chkBD, chkIdentifica;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_inicializa);

		chkBD         = (CheckBox) findViewById(R.id.chkBD);
		chkIdentifica = (CheckBox) findViewById(R.id.chkIdentifica);

		findViewById(R.id.btnBorrar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With nothing ticked, no dialog opens and nothing is deleted.
				if (!chkBD.isChecked() && !chkIdentifica.isChecked()) {
					Toast.makeText(FrmInicializa.this, "Marque qué desea borrar", Toast.LENGTH_LONG).show();
					return;
				}
				new AlertDialog.Builder(FrmInicializa.this)
						.setTitle("Borrado")
						.setMessage("Los datos borrados no se pueden recuperar. ¿Continuar?")
						.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Borrar();
							}
						})
						.setNegativeButton("Cancelar", null)
						.show();
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void Borrar() {
		if (chkBD.isChecked()) {
			// SQLiteDatabase.deleteDatabase removes the file at the path GestorBD gives together
			// with its journal files.
			SQLiteDatabase.deleteDatabase(new File(GestorBD.RutaFichero(this)));
		}
		if (chkIdentifica.isChecked()) {
			// Only these keys are removed; any other value in "parametros" is kept. commit writes
			// them synchronously, before setResult and finish run.
			getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
					.remove("licencia").remove("emisor").remove("empresa").remove("delegacion")
					.remove("externa").remove("puertoWS").remove("nombreWS").remove("tieneWS")
					.commit();
			// Result 25 is set whenever the identification was removed, whether or not the
			// database went too.
			setResult(25);
		} else {
			setResult(1);
		}
		finish();
	}
}
