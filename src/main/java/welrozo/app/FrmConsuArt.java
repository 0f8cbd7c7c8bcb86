package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Locale;

import welrozo.bbdd.GestorBD;

/**
 * The articles of the catalogue's choice as a list (FrmCatalogo with "Vista Listado"): by
 * family/subfamily (CODIGO 1), by text (2) or by group, section, manufacturer or brand name (3).
 * When a stock or sales screen waits for an article (pref siCata false), a tap picks it: the code
 * and presentation go to the prefs codigoArt/presentacion and the catalogue closes; otherwise a
 * tap shows the article's information.
 */
public class FrmConsuArt extends Activity {

	static final String COLUMNAS = "SELECT ARTICULOS.fiArt_Ind, ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese, ARTICULOS.fcArtDes, "
			+ "ARTICULOS.fcArtRes, ARTIMG.fcArtImgFich FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod "
			+ "AND ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet = 1 WHERE 1 = 1";
	/** Filter tables by POSIGRUPO: 0 group, 1 section, 2 manufacturer, 3 brand. */
	private static final String[][] FILTROS = {{"fiArtGru", "fiGruCodigo", "fcGruNombre", "GRUPOS"},
			{"fiArtSecc", "fiSecCodigo", "fcSecDescripcion", "SECCIONES"}, {"fiArtFab", "fiFabCodigo", "fcFabNombre", "FABRICANTES"},
			{"fiArtMar", "fiMarCodigo", "fcMarDescripcion", "MARCAS"}};

	private final ArrayList<String[]> aArticulos = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_consuart);
		setTitle("Articulos");
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		ArrayList<String> aArgs = new ArrayList<>();
		String cQuery = Consulta(getIntent().getExtras(), aArgs);
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		Cursor c = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
		while (c.moveToNext()) {
			aArticulos.add(new String[]{c.getString(1), String.valueOf(c.getInt(2))});
			HashMap<String, String> m = new HashMap<>();
			m.put("cod", c.getString(1).trim() + " / " + String.format(Locale.getDefault(), "%03d", c.getInt(2)));
			m.put("des", c.getString(3) == null ? "" : c.getString(3).trim());
			lista.add(m);
		}
		c.close();
		db.close();
		myBDAdapter.close();
		((TextView) findViewById(R.id.tvTitulo)).setText(lista.size() + " articulos");
		ListView lv = (ListView) findViewById(R.id.lvArticulos);
		lv.setAdapter(new SimpleAdapter(this, lista, android.R.layout.simple_list_item_2,
				new String[]{"cod", "des"}, new int[]{android.R.id.text1, android.R.id.text2}));
		final SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		if (prefe.getBoolean("catalogo", true)) lv.setSelection(prefe.getInt("posiArt", 0));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				prefe.edit().putInt("posiArt", position).commit();
				String[] a = aArticulos.get(position);
				if (Elige(FrmConsuArt.this, a[0], Integer.parseInt(a[1]))) {
					if (FrmCatalogo.Catalogo != null) FrmCatalogo.Catalogo.finish();
					finish();
				} else {
					Intent i = new Intent(FrmConsuArt.this, FrmInfoArt.class);
					i.putExtra("ARTICULOS", a[0]);
					i.putExtra("Presentacion", Integer.parseInt(a[1]));
					startActivity(i);
				}
			}
		});
	}

	/**
	 * The catalogue's pick: false when no screen waits for an article. The callers set siCata to
	 * false before opening the catalogue and read codigoArt/presentacion on its return.
	 */
	static boolean Elige(Context ctx, String cCodigo, int iPres) {
		SharedPreferences prefe = ctx.getSharedPreferences("parametros", Context.MODE_PRIVATE);
		if (prefe.getBoolean("siCata", true)) return false;
		prefe.edit().putString("codigoArt", cCodigo.trim()).putString("presentacion", String.format(Locale.getDefault(), "%03d", iPres))
				.putBoolean("siCata", true).commit();
		return true;
	}

	/**
	 * The query of the catalogue's extras, with its values in aArgs. Its columns are those of
	 * FrmSubFyArt's "Consulta" (1 code, 2 presentation, 3 description, fcArtImgFich), which is used
	 * as it comes when it holds a query. The VerTodo extras lift the division, family or subfamily filter.
	 */
	static String Consulta(Bundle b, ArrayList<String> aArgs) {
		if (b.getString("Consulta", "").trim().length() > 0) return b.getString("Consulta");
		StringBuilder q = new StringBuilder(COLUMNAS);
		// FrmSubFyArt (which always sends the key) lists only the catalogue's articles.
		if (b.containsKey("Consulta")) q.append(" AND ARTICULOS.fcArtSiCata = 1");
		switch (b.getInt("CODIGO")) {
			case 1:
				if (!b.containsKey("siVerTodo") && b.getInt("divisiones") != 0) Filtro(q, aArgs, "fiArtDiv", b.getInt("divisiones"));
				if (!b.containsKey("FamVerTodo") && b.getInt("FAMILIA") != -2) Filtro(q, aArgs, "fiArtFam", b.getInt("FAMILIA"));
				if (!b.containsKey("SubfVerTodo") && b.getInt("Subfamilia") != -2) Filtro(q, aArgs, "fiArtSubf", b.getInt("Subfamilia"));
				break;
			case 2:
				String cBus = "%" + b.getString("BUSQUEDA", "").trim().toUpperCase(Locale.getDefault()) + "%";
				q.append(" AND (UPPER(ARTICULOS.fcArtDes) LIKE ? OR UPPER(ARTICULOS.fcArtCodigo) LIKE ?)");
				aArgs.add(cBus);
				aArgs.add(cBus);
				break;
			case 3:
				// The filter panel sends the name of its row: "Todo" for all, "Sin ..." for code 0.
				String[] f = FILTROS[Math.max(0, Math.min(3, b.getInt("POSIGRUPO")))];
				String cNom = b.getString("NOMBRE", "");
				if (cNom == null || cNom.trim().equals("Todo")) break;
				if (cNom.trim().startsWith("Sin ")) {
					Filtro(q, aArgs, f[0], 0);
				} else {
					q.append(" AND ARTICULOS.").append(f[0]).append(" IN (SELECT ").append(f[1]).append(" FROM ").append(f[3])
							.append(" WHERE TRIM(").append(f[2]).append(") = ?)");
					aArgs.add(cNom.trim());
				}
				break;
		}
		return q.append(" ORDER BY ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese").toString();
	}

	private static void Filtro(StringBuilder q, ArrayList<String> aArgs, String cColumna, int iValor) {
		q.append(" AND ARTICULOS.").append(cColumna).append(" = ?");
		aArgs.add(String.valueOf(iValor));
	}
}
