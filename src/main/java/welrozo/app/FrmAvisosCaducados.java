/*
 * Lists, for one client and one DE value, the articles whose one or two latest FichaGRE days are
 * marked as expiring. Rows come joined with Articulos, grouped by code and presentation, with the
 * newest day first. Each code keeps a pass counter and a done flag, and the first qualifying row
 * adds one list entry. Cursor and database are closed before the adapter is set, because the
 * entries are copied into plain maps.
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
import java.util.Locale;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/**
 * The client's articles under expiry control: those of FichaGRE marked to expire (fcChagTipCad 1)
 * on one of their two latest days, as FrmAvisosCli counts them, with that day and its quantity.
 */
public class FrmAvisosCaducados extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_avisoscaducados);
		setTitle("Control de caducidades");
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tvTitulo)).setText(bundle.getString("NomF", "") + "  " + bundle.getString("NomC", ""));
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		// Ordering by fcChagDia DESC puts a code's newest days first, so the first two rows read
		// for a code are its latest two days.
		Cursor c = db.rawQuery("SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, FG.fcChagDia, FG.fdChagAC, "
				+ "FG.fdChagACD, FG.fcChagTipCad FROM FichaGRE FG, Articulos Art WHERE FG.fcChagCli = ? AND FG.fiChagDE = ? "
				+ "AND TRIM(FG.fcChagArt) <> '' AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese "
				+ "ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC",
				new String[]{bundle.getString("Cliente", ""), String.valueOf(bundle.getInt("DE"))});
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		// The state for the current code: its trimmed code, the rows seen for it, and whether it
		// already has an entry. The state resets only when the trimmed code changes.
		String cAnterior = null;
		int iPasada = 0;
		boolean lHecho = false;
		while (c.moveToNext()) {
			// Articles are told apart by their trimmed code, as in FrmAvisosCli.
			if (!c.getString(0).trim().equals(cAnterior)) {
				cAnterior = c.getString(0).trim();
				iPasada = 0;
				lHecho = false;
			}
			iPasada++;
			// Example: a code with days 5, 4 and 3 where only day 4 has type "1". Day 5 is pass 1
			// and does not qualify. Day 4 is pass 2 and is added. Day 3 is pass 3 and is skipped.
			if (!lHecho && iPasada < 3 && "1".equals(c.getString(6).trim())) {
				lHecho = true;
				HashMap<String, String> m = new HashMap<>();
				// The presentation is zero-padded to three digits, so 7 shows as "007".
				m.put("art", cAnterior + " / " + String.format(Locale.getDefault(), "%03d", c.getInt(1)) + "  " + c.getString(2).trim());
				// The quantity shown is the sum of fdChagAC and fdChagACD, formatted to two
				// decimals.
				m.put("dat", "Dia " + c.getString(3).trim() + "  Cant. " + MdShared.fFormataVer(c.getFloat(4) + c.getFloat(5), 2));
				lista.add(m);
			}
		}
		c.close();
		db.close();
		myBDAdapter.close();
		((ListView) findViewById(R.id.lvLineas)).setAdapter(new SimpleAdapter(this, lista, android.R.layout.simple_list_item_2,
				new String[]{"art", "dat"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
