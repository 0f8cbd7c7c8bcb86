/*
 * Counts the Precarga lines with a nonzero quantity and enables Enviar only when there is at least
 * one. Enviar writes those lines to a text file and opens FrmComm with its name. When FrmComm
 * returns RESULT_OK, every Precarga row is marked as sent and the button is disabled. The database
 * stays open from onCreate until onDestroy, for the result handler.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Envío de la precarga a la central: las líneas con cantidad van a un fichero de MiBaseDeDatos
 * (artículo|presentación|unidades|cantidad) que FrmComm envía; terminado el envío la precarga
 * queda marcada como enviada (fcPreEnviada).
 */
public class FrmCommPre extends Activity {

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private TextView tvEstado;
	private Button btEnviar;
	private String pcFichero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_commpre);

		tvEstado = (TextView) findViewById(R.id.tvEstado);
		btEnviar = (Button) findViewById(R.id.btnEnviar);
		// The file name carries the trimmed emisor preference, so "Precarga" + emisor + ".txt".
		pcFichero = "Precarga" + getSharedPreferences("parametros", Context.MODE_PRIVATE).getString("emisor", "").trim() + ".txt";

		myBDAdapter = new GestorBD(this);
		db = myBDAdapter.getWritableDatabase();
		Cursor rdr = db.rawQuery("SELECT COUNT(*) FROM Precarga WHERE fdPreCan <> 0", null);
		int iLineas = rdr.moveToFirst() ? rdr.getInt(0) : 0;
		rdr.close();
		tvEstado.setText("Líneas de precarga: " + iLineas);
		btEnviar.setEnabled(iLineas > 0);

		btEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Enviar();
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void Enviar() {
		try {
			// The file is created or overwritten in the database folder, where FrmComm looks for
			// it by name.
			PrintWriter pw = new PrintWriter(new File(MdShared.RutaBD(this), pcFichero), "UTF-8");
			Cursor rdr = db.rawQuery("SELECT fcPreArti, fiPrePress, fdPreUnd, fdPreCan FROM Precarga WHERE fdPreCan <> 0 ORDER BY fiPre_Ind", null);
			while (rdr.moveToNext()) {
				// One line per row, with floats in Java's default form. Example: "A12|7|2.0|5.5".
				pw.println(rdr.getString(0).trim() + "|" + rdr.getInt(1) + "|" + rdr.getFloat(2) + "|" + rdr.getFloat(3));
			}
			rdr.close();
			pw.close();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(this, FrmComm.class);
		i.putExtra("Fichero", pcFichero);
		startActivityForResult(i, FrmStart.REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FrmComm sets RESULT_OK only after its send finishes without error.
		if (resultCode == RESULT_OK) {
			// The update has no WHERE clause, so zero-quantity rows are marked too.
			db.execSQL("UPDATE Precarga SET fcPreEnviada = '1'");
			tvEstado.setText("Precarga enviada");
			btEnviar.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myBDAdapter.close();
	}
}
