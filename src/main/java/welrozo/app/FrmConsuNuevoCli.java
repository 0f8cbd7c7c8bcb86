/*
 * Lists the NUEVOCLI rows whose code or fiscal name matches the "Cliente" pattern, highest index
 * first, and returns the tapped one to the caller. For each row, onCreate copies every column
 * named in CAMPOS into a fresh Intent, adds the route and coordinates, and keeps the Intent in
 * aDatos. In the same pass it builds a two-line entry for the ListView, so a list position indexes
 * its Intent directly. The cursor and database are closed before the list is bound. Salir finishes
 * with RESULT_CANCELED; a tap finishes with RESULT_OK and that row's Intent.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import welrozo.bbdd.GestorBD;

/**
 * The new clients registered earlier (NUEVOCLI) whose code or fiscal name matches "Cliente" (a
 * LIKE pattern, "%" for all). The one picked goes back to FrmNuevoCli with all its fields, to be
 * edited.
 */
public class FrmConsuNuevoCli extends Activity {

	/**
	 * Pairs of extra key followed by column name, so even indexes are keys and odd indexes are
	 * columns. The loop steps by two and reads i + 1, so the array must keep an even length. A
	 * column whose name starts with "fi" counts as numeric when choosing the default for a null
	 * value.
	 */
	private static final String[] CAMPOS = {"nomf", "fcNCliNomFis", "nomc", "fcNCliNomCom", "tact", "fcNCliPers",
			"dirr", "fcNCliDom", "pobl", "fcNCliPob", "codpo", "fcNCliCodPos", "prov", "fcNCliProv", "ciff", "fcNCliCif",
			"telf", "fcNCliTlf", "regi", "fiNCliRegFis", "tari", "fiNCliTar", "tifa", "fiNCliTipFac",
			"dias", "fcNCliDias", "frecu", "fcNCliFreq", "sigla", "fcNCliSig", "email", "fcNCliEmail",
			"estab", "fiNCliEstab", "num", "fcNCliNum", "motivo", "fcNCliMotivo", "maper", "fcNCliMAper",
			"mcier", "fcNCliMCier", "taper", "fcNCliTAper", "tcier", "fcNCliTCier", "indice", "fiNCli_Ind",
			"codigoBaja", "fcNCliCodBaja", "deBaja", "fiNCliDEBaja", "check", "fcNCliCheck", "agente", "fiNCliAge",
			"formapago", "fiNCliFPag", "pedido", "fcNCliPed"};
	/**
	 * One Intent per row, added in the same order as the adapter's list, so onItemClick can use
	 * the list position as the index.
	 */
	private final ArrayList<Intent> aDatos = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_consunuevocli);
		setTitle("Nuevos clientes");
		// With no "Cliente" extra the pattern is "%", which LIKE matches against every row.
		// getExtras() is dereferenced directly, so the caller has to pass at least one extra.
		String cBusca = getIntent().getExtras().getString("Cliente", "%");
		((TextView) findViewById(R.id.tvTitulo)).setText("Clientes dados de alta");
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		// The same pattern binds both placeholders, so a row appears if either its code or its
		// fiscal name matches.
		Cursor c = db.rawQuery("SELECT * FROM NUEVOCLI WHERE fcNCliCod LIKE ? OR fcNCliNomFis LIKE ? ORDER BY fiNCli_Ind DESC",
				new String[]{cBusca, cBusca});
		while (c.moveToNext()) {
			Intent data = new Intent();
			for (int i = 0; i < CAMPOS.length; i += 2) {
				String v = c.getString(c.getColumnIndex(CAMPOS[i + 1]));
				// A null numeric column becomes "0" and a null text column becomes "", so the
				// trim() calls below never receive null for these keys. For example, a null
				// fiNCliTar gives tari "0".
				data.putExtra(CAMPOS[i], v == null ? (CAMPOS[i + 1].startsWith("fi") ? "0" : "") : v);
			}
			// FrmNuevoCli keeps a single route: the sales one, else the delivery one.
			int iRuta = c.getInt(c.getColumnIndex("fiNCliRutRep"));
			if (iRuta == 0) iRuta = c.getInt(c.getColumnIndex("fiNCliRutMov"));
			// For example, fiNCliRutRep 0 and fiNCliRutMov 12 give ruta "12"; when both are 0 the
			// extra is "0".
			data.putExtra("ruta", String.valueOf(iRuta));
			// The coordinates go in as float extras, not as strings like the other fields, so the
			// receiver has to read them with getFloatExtra.
			data.putExtra("latitud", c.getFloat(c.getColumnIndex("fdNCliLat")));
			data.putExtra("longitud", c.getFloat(c.getColumnIndex("fdNCliLon")));
			aDatos.add(data);
			HashMap<String, String> m = new HashMap<>();
			m.put("nom", data.getStringExtra("nomf").trim() + "  " + data.getStringExtra("nomc").trim());
			// The registration date is read straight from the cursor because it is not in CAMPOS.
			// When it is null, nothing follows "Alta ".
			m.put("dat", data.getStringExtra("ciff").trim() + "  " + data.getStringExtra("pobl").trim()
					+ "  Alta " + (c.isNull(c.getColumnIndex("fcNCliFecAlta")) ? "" : c.getString(c.getColumnIndex("fcNCliFecAlta")).trim()));
			lista.add(m);
		}
		// Everything needed is already copied into aDatos and lista, so the cursor and database
		// can be closed before the list is bound.
		c.close();
		db.close();
		myBDAdapter.close();
		ListView lv = (ListView) findViewById(R.id.lvLineas);
		lv.setAdapter(new SimpleAdapter(this, lista, android.R.layout.simple_list_item_2,
				new String[]{"nom", "dat"}, new int[]{android.R.id.text1, android.R.id.text2}));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, aDatos.get(position));
				finish();
			}
		});
	}
}
