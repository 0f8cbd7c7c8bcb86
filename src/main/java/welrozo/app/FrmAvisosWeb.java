/*
 * Shows one list, titled Avisos or Notas by the boolean extra "Avisos", read from AVISOS with one
 * bound argument. Each row shows the formatted date, marked "(aviso)" when fcSiAviso is "1", with
 * the trimmed text under it.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import welrozo.bbdd.GestorBD;

/**
 * The notices sent from the back office (AVISOS): with Avisos the general ones of the day
 * ("fecha", yyyyMMdd), otherwise the client's notes. Those marked fcSiAviso = 1 are the ones the
 * ficha pops up.
 */
public class FrmAvisosWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_avisosweb);
		Bundle bundle = getIntent().getExtras();
		// Missing the extra, getBoolean gives false, so the screen lists the client's notes.
		boolean lAvisos = bundle.getBoolean("Avisos");
		setTitle(lAvisos ? "Avisos" : "Notas");
		((TextView) findViewById(R.id.tvTitulo)).setText(bundle.getString("NomF", "") + "  " + bundle.getString("NomC", ""));
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving through this button returns RESULT_OK. Leaving with Back sets no result,
				// so the caller gets RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
		// The same selections FrmAvisosCli counts.
		String cQuery = "SELECT fcAviFecha, fcAviTexto, fcSiAviso FROM AVISOS WHERE ";
		// Both branches leave exactly one placeholder, so this one value fills it.
		String cArg;
		if (lAvisos) {
			// General notices are the rows whose client is blank after trimming, limited to the
			// given day.
			cQuery += "TRIM(FCAVICLI) = '' AND fcAviFecha = ?";
			cArg = bundle.getString("fecha", "");
		} else {
			cQuery += "FCAVICLI = ?";
			cArg = bundle.getString("Cliente", "");
		}
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		Cursor c = db.rawQuery(cQuery + " ORDER BY fcAviFecha DESC", new String[]{cArg});
		while (c.moveToNext()) {
			HashMap<String, String> m = new HashMap<>();
			m.put("fec", FrmEstadisticas.Fecha(c.getString(0)) + ("1".equals(c.getString(2)) ? "  (aviso)" : ""));
			// A null text shows as an empty second line instead of failing on trim.
			m.put("tex", c.getString(1) == null ? "" : c.getString(1).trim());
			lista.add(m);
		}
		c.close();
		db.close();
		myBDAdapter.close();
		((ListView) findViewById(R.id.lvLineas)).setAdapter(new SimpleAdapter(this, lista, android.R.layout.simple_list_item_2,
				new String[]{"fec", "tex"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
