/*
 * Lists, for one client and DE, the articles whose latest purchase is before a cut-off of today
 * minus N days, where N is read from the agent's cVarWS. Two grouped queries run: one on EstCli
 * per article and presentation, and one on NEstCli per provider, article and presentation. Their
 * rows fill a single two-line list showing the article and description, the last purchase date
 * and, for NEstCli, the provider. Everything happens in onCreate, and the database is closed
 * before the list is attached.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Articles the client has stopped buying: those whose last purchase (EstCli, and NEstCli of every
 * provider) is older than the days set for the agent (characters 26-28 of cVarWS), as the ficha's
 * "sin consumir" button counts them.
 */
public class FrmArtSinConsumir extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_artsinconsumir);
		setTitle("Articulos sin consumir");
		Bundle bundle = getIntent().getExtras();
		// The client code is left-padded to 10 characters, and that padded form is what both
		// queries compare against.
		String cCli = MdShared.LPAD(bundle.getString("Cliente", "").trim(), 10);
		String cDE = String.valueOf(bundle.getInt("DE"));
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		// iDias stays 0 if there is no general record, no agent, a cVarWS shorter than 29
		// characters, or a non-numeric slice. The cut-off is then today, so only articles last
		// bought before today are listed.
		int iDias = 0;
		General oGeneral = new GestorGeneral(db).leeGeneral();
		Agente oAgente = oGeneral == null ? null : new GestorAgente(db).leeAgente(oGeneral.getAge());
		// substring(26, 29) takes three characters, positions 26 to 28 from zero. The length check
		// avoids StringIndexOutOfBoundsException. A slice of "090" gives 90 days.
		if (oAgente != null && oAgente.getcVarWS().length() >= 29 && MdShared.isNumerico(oAgente.getcVarWS().substring(26, 29), 0)) {
			iDias = MdShared.StringToInteger(oAgente.getcVarWS().substring(26, 29));
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -iDias);
		// The cut-off uses yyyyMMdd so the HAVING clause can compare it as text with the stored
		// dates.
		String cLimite = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime());
		((TextView) findViewById(R.id.tvTitulo)).setText(bundle.getString("NomF", "") + "  " + bundle.getString("NomC", "")
				+ "\nSin compras en " + iDias + " dias");

		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		String[] aTablas = {"SELECT E.fcEstArt, E.fiEstPre, MAX(E.fcEstFecha), IFNULL(A.fcArtDes, '') FROM EstCli E "
				+ "LEFT JOIN ARTICULOS A ON A.fcArtCodigo = E.fcEstArt AND A.fiArtPrese = E.fiEstPre "
				+ "WHERE E.fcEstCli = ? AND E.fiEstDE = ? GROUP BY E.fcEstArt, E.fiEstPre HAVING MAX(E.fcEstFecha) < ? ORDER BY 3",
				"SELECT E.fcNEstArt, E.fiNEstPre, MAX(E.fcNEstFecha), IFNULL(A.fcArtDes, ''), E.fcNEstProv FROM NEstCli E "
				+ "LEFT JOIN ARTICULOS A ON A.fcArtCodigo = E.fcNEstArt AND A.fiArtPrese = E.fiNEstPre "
				+ "WHERE E.fcNEstCli = ? AND E.fiNEstDE = ? GROUP BY E.fcNEstProv, E.fcNEstArt, E.fiNEstPre "
				+ "HAVING MAX(E.fcNEstFecha) < ? ORDER BY 3"};
		// Both queries take the same three parameters in the same order: client, DE and cut-off.
		for (String cQuery : aTablas) {
			Cursor c = db.rawQuery(cQuery, new String[]{cCli, cDE, cLimite});
			while (c.moveToNext()) {
				HashMap<String, String> m = new HashMap<>();
				// The presentation is padded to three digits, so 5 shows as "005".
				m.put("art", c.getString(0).trim() + " / " + String.format(Locale.getDefault(), "%03d", c.getInt(1))
						+ "  " + c.getString(3).trim());
				// Only the NEstCli query has a fifth column, so the column count tells the two
				// apart and adds the provider only for those rows.
				m.put("dat", "Ult. compra " + FrmEstadisticas.Fecha(c.getString(2))
						+ (c.getColumnCount() > 4 ? "  Proveedor " + c.getString(4).trim() : ""));
				lista.add(m);
			}
			c.close();
		}
		// The rows have already been copied into maps of strings, so closing the database here
		// leaves the adapter with everything it needs.
		db.close();
		myBDAdapter.close();
		((ListView) findViewById(R.id.lvLineas)).setAdapter(new SimpleAdapter(this, lista, android.R.layout.simple_list_item_2,
				new String[]{"art", "dat"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
