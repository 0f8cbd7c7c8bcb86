/*
 * Lists every company/branch pair in the Empresas table and switches the app to the pair the user
 * taps. The current pair, taken from the "parametros" preferences, is prefixed with "* ". Pairs
 * whose database file is missing from MdShared.RutaBD get " (sin datos)" appended. lista_emp and
 * the displayed text are filled in step, so a position identifies its pair. Tapping the current
 * pair only closes the screen; tapping another saves it to preferences and finishes with result
 * 25.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * Gestión multiempresa: cada empresa/delegación de la tabla Empresas tiene su propia base de datos
 * (MdShared.FormaNombreBD). Al elegir otra, el programa empieza de nuevo con ella (resultado 25).
 */
public class FrmEmpresa extends Activity {

	/**
	 * One {empresa, delegacion} pair of decimal strings per displayed row, in the same order as
	 * the rows.
	 */
	private final ArrayList<String[]> lista_emp = new ArrayList<String[]>();
	private String pcshLicencia, pcshEmisor, pcshEmpresa, pcshDelegacion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_empresa);

		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcshLicencia   = prefe.getString("licencia", "");
		pcshEmisor     = prefe.getString("emisor", "");
		pcshEmpresa    = prefe.getString("empresa", "");
		pcshDelegacion = prefe.getString("delegacion", "");

		ArrayList<String> lista_txt = new ArrayList<String>();
		// If loading fails, the message is shown as a toast and any rows added before the failure
		// stay in the list.
		try {
			CargaEmpresas(lista_txt);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lista_txt));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Elegir(lista_emp.get(position));
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void CargaEmpresas(ArrayList<String> lista_txt) {
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		Cursor rdr = db.rawQuery("SELECT fiEmpEmpresa, fiEmpDelegacion, fcEmpNom FROM Empresas ORDER BY fiEmpEmpresa, fiEmpDelegacion", null);
		if (rdr.moveToFirst()) {
			do {
				String cEmp = String.valueOf(rdr.getInt(0)), cDel = String.valueOf(rdr.getInt(1));
				// The int codes are compared as decimal text against the trimmed preferences; for
				// example, empresa 1 and delegacion 2 match "1" and "2".
				boolean lActual = cEmp.equals(pcshEmpresa.trim()) && cDel.equals(pcshDelegacion.trim());
				// The file name is built from the licence, the emisor and this pair. A missing
				// file only adds a note to the text; the pair can still be chosen.
				boolean lHayBD = new File(MdShared.RutaBD(this), MdShared.FormaNombreBD(pcshLicencia, pcshEmisor, cEmp, cDel)).exists();
				lista_emp.add(new String[]{cEmp, cDel});
				lista_txt.add((lActual ? "* " : "") + cEmp + "/" + cDel + " " + (rdr.getString(2) == null ? "" : rdr.getString(2).trim())
						+ (lHayBD ? "" : " (sin datos)"));
			} while (rdr.moveToNext());
		}
		rdr.close();
		myBDAdapter.close();
	}

	private void Elegir(String[] aEmp) {
		if (aEmp[0].equals(pcshEmpresa.trim()) && aEmp[1].equals(pcshDelegacion.trim())) {
			finish();
			return;
		}
		// commit() writes synchronously, so the new pair is stored before the caller receives the
		// result.
		getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
				.putString("empresa", aEmp[0]).putString("delegacion", aEmp[1]).commit();
		// A custom result code the caller must recognise. Leaving with Salir or the back key keeps
		// the default RESULT_CANCELED.
		setResult(25);
		finish();
	}
}
