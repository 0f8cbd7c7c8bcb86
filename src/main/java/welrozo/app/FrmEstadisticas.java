/*
 * Lists, per article and presentation, what the client has bought. The data comes from EstCli, or
 * from NEstCli filtered by provider when a non-blank "Prov" extra is given. onCreate reads the
 * quantity and price decimals from General and the default order from preferences.
 * CargaEstadisticas then queries and rebinds the list, and the spinner runs it again whenever the
 * order changes. Every reload shares the connection opened in onCreate, which Salida or onDestroy
 * closes.
 */
package welrozo.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * The client's purchase statistics: each article bought (EstCli, or NEstCli of the provider of a
 * note) with its last purchase and the quantity bought, in the order picked in the spinner.
 */
public class FrmEstadisticas extends Activity {

	/**
	 * Labels in the same order as aOrden in CargaEstadisticas; the spinner position indexes both
	 * arrays.
	 */
	private final String[] pcOrden = {"Codigo", "Descripcion", "Familia/Subfamilia", "Ultima compra"};
	private String pcCodCli, pcProvNota;
	/**
	 * The decimal defaults are used when General returns no row.
	 */
	private int piDE, piOrden, piDeciCan = 2, piDeciPre = 3;
	private boolean plDos;
	private ListView lv1;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_estadisticas);
		setTitle("Estadisticas");
		Bundle bundle = getIntent().getExtras();
		pcCodCli = bundle.getString("Cliente", "");
		piDE = bundle.getInt("DE");
		plDos = bundle.getBoolean("DOS");
		pcProvNota = bundle.getString("Prov", "");
		// getString with a default still returns null when the key is present with a null value,
		// hence this extra check.
		if (pcProvNota == null) pcProvNota = "";
		((TextView) findViewById(R.id.textView26)).setText(bundle.getString("NomF", "") + "  " + bundle.getString("NomC", ""));
		findViewById(R.id.btnPlus).setVisibility(View.GONE);
		lv1 = (ListView) findViewById(R.id.listView1);
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Salida();
			}
		});
		myBDAdapter = new GestorBD(this);
		db = myBDAdapter.getWritableDatabase();
		General oGeneral = new GestorGeneral(db).leeGeneral();
		if (oGeneral != null) {
			piDeciCan = oGeneral.getDeciCan();
			piDeciPre = oGeneral.getDeciPre();
		}
		CargaParametros();
		Spinner spOrden = (Spinner) findViewById(R.id.spinner1);
		spOrden.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, pcOrden));
		spOrden.setSelection(piOrden);
		spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				piOrden = position;
				CargaEstadisticas();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		CargaEstadisticas();
	}

	/** The default order, as the ficha options keep it (the last one set wins). */
	private void CargaParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
		// Each later flag overrides the earlier ones, so with desest and ultest both set the order
		// is 3, last purchase.
		piOrden = 0;
		if (prefe.getBoolean("desest", false)) piOrden = 1;
		if (prefe.getBoolean("famest", false)) piOrden = 2;
		if (prefe.getBoolean("ultest", false)) piOrden = 3;
	}

	/** One row per article and presentation; the bare columns come from its latest purchase. */
	public void CargaEstadisticas() {
		// Table and column prefixes for EstCli. They are swapped for NEstCli so a single query
		// text serves both tables.
		String t = "EstCli", p = "fcEst", n = "fiEst", d = "fdEst", cProv = "";
		ArrayList<String> aArgs = new ArrayList<>();
		// The trimmed client code goes through MdShared.LPAD with width 10 before it is matched
		// against the Cli column.
		aArgs.add(MdShared.LPAD(pcCodCli.trim(), 10));
		aArgs.add(String.valueOf(piDE));
		// The DOS flag is matched as "1" or "0".
		aArgs.add(plDos ? "1" : "0");
		// A non-blank provider switches to NEstCli and appends both its filter and its argument,
		// which keeps the arguments in placeholder order.
		if (!pcProvNota.trim().equals("")) {
			t = "NEstCli"; p = "fcNEst"; n = "fiNEst"; d = "fdNEst";
			cProv = " AND E.fcNEstProv = ?";
			aArgs.add(pcProvNota);
		}
		// Order clauses indexed by spinner position. "4 DESC" sorts by the fourth selected column,
		// the latest purchase date, newest first.
		String[] aOrden = {"E." + p + "Art, E." + n + "Pre", "A.fcArtDes", "A.fiArtFam, A.fiArtSubf, A.fcArtDes", "4 DESC"};
		// Each group is one article and presentation: MAX gives the last purchase date, SUM the
		// total quantity and COUNT the number of purchases. Under SQLite's rule for a lone MAX,
		// the ungrouped Can and Prec come from the row that holds that date. Because of the LEFT
		// JOIN, an article missing from ARTICULOS still appears, with an empty description.
		String cQuery = "SELECT E." + p + "Art, E." + n + "Pre, IFNULL(A.fcArtDes, ''), MAX(E." + p + "Fecha), E." + d + "Can, "
				+ "E." + d + "Prec, SUM(E." + d + "Can), COUNT(*) FROM " + t + " E LEFT JOIN ARTICULOS A "
				+ "ON A.fcArtCodigo = E." + p + "Art AND A.fiArtPrese = E." + n + "Pre "
				+ "WHERE E." + p + "Cli = ? AND E." + n + "DE = ? AND E." + p + "Dos = ?" + cProv
				+ " GROUP BY E." + p + "Art, E." + n + "Pre ORDER BY " + aOrden[piOrden];
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		Cursor c = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
		while (c.moveToNext()) {
			HashMap<String, String> m = new HashMap<>();
			// The presentation is shown with three digits; for example, 5 becomes "005".
			m.put("art", c.getString(0).trim() + " / " + String.format(Locale.getDefault(), "%03d", c.getInt(1)) + "  " + c.getString(2).trim());
			m.put("dat", "Ult. compra " + Fecha(c.getString(3)) + "  Cant. " + MdShared.fFormataVer(c.getFloat(4), piDeciCan)
					+ "  Precio " + MdShared.fFormataVer(c.getFloat(5), piDeciPre) + "   Total " + MdShared.fFormataVer(c.getFloat(6), piDeciCan)
					+ " en " + c.getInt(7) + " compras");
			lista.add(m);
		}
		c.close();
		lv1.setAdapter(new SimpleAdapter(this, lista, android.R.layout.simple_list_item_2,
				new String[]{"art", "dat"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	/** yyyyMMdd as dd/MM/yyyy. */
	static String Fecha(String cFecha) {
		// Null input or input shorter than 8 characters gives an empty string. Otherwise the parts
		// are reordered; for example, "12345678" becomes "78/56/1234". FrmEstadisticas2 uses this
		// method too.
		if (cFecha == null || cFecha.trim().length() < 8) return "";
		return cFecha.substring(6, 8) + "/" + cFecha.substring(4, 6) + "/" + cFecha.substring(0, 4);
	}

	/**
	 * Closes the shared connection. onDestroy checks isOpen, so it then skips a second close.
	 */
	private void Salida() {
		db.close();
		myBDAdapter.close();
		finish();
	}

	@Override
	protected void onDestroy() {
		if (db != null && db.isOpen()) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}
}
