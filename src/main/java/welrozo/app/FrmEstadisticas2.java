/*
 * Shows one article's purchases for a client and lets the user replace that list with results from
 * the back office. onCreate lists the local rows, newest first, from EstCli or, when a "Prov"
 * extra is given, from NEstCli. It sets the date range to the year up to today and builds the web
 * service URL and company/branch from preferences. The Consumos and Facturas buttons start
 * WSHistConsumos or WSHistFacturas with the typed range and register this activity as the
 * callback. Each success method rebuilds the same ListView through Pinta, replacing whatever it
 * showed.
 */
package welrozo.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import welrozo.WeService.WSBeans.WSEstCli;
import welrozo.WeService.WSBeans.WSHisFac;
import welrozo.WeService.WSHistConsumos;
import welrozo.WeService.WSHistFacturas;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Statistics of one article for the client: its purchases kept on the device (EstCli, or NEstCli
 * of the note's provider) and, between two dates, the history the back office keeps: the
 * article's consumption (WSHistConsumos) and the client's invoices (WSHistFacturas).
 */
public class FrmEstadisticas2 extends Activity implements WSHistConsumos.AsyncResponse, WSHistFacturas.AsyncResponse {

	/**
	 * pcShURL is built once in onCreate from the host, port and service path stored in
	 * preferences.
	 */
	private String pcCli, pcArt, pcShURL;
	/**
	 * piEje is the fiscal year sent to the consumption service; it stays 0 when General returns no
	 * row.
	 */
	private int piDE, piPress, piEmp, piDel, piEje, piDeciCan = 2, piDeciPre = 3;
	private EditText etDesde, etHasta;
	private ListView lvLineas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_estadisticas2);
		setTitle("Estadisticas del articulo");
		Bundle b = getIntent().getExtras();
		pcCli = b.getString("Cliente", "");
		piDE = b.getInt("DE");
		pcArt = b.getString("Articulo", "");
		piPress = b.getInt("Press");
		String cProv = b.getString("Prov", "");
		((TextView) findViewById(R.id.tvArticulo)).setText(pcArt.trim() + " / " + String.format(Locale.getDefault(), "%03d", piPress)
				+ "  " + b.getString("Descripcion", "") + "  " + b.getString("Resumida", ""));
		((TextView) findViewById(R.id.tvCliente)).setText(pcCli.trim() + "  " + b.getString("NomF", ""));
		etDesde = (EditText) findViewById(R.id.etDesde);
		etHasta = (EditText) findViewById(R.id.etHasta);
		lvLineas = (ListView) findViewById(R.id.lvLineas);
		// Both services receive the range exactly as typed in these fields, so editing them
		// changes the next query.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		etHasta.setText(sdf.format(cal.getTime()));
		// Desde starts one year before Hasta.
		cal.add(Calendar.YEAR, -1);
		etDesde.setText(sdf.format(cal.getTime()));

		SharedPreferences prefe = getSharedPreferences("parametros", MODE_PRIVATE);
		pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
		piEmp = MdShared.StringToInteger(prefe.getString("empresa", ""));
		piDel = MdShared.StringToInteger(prefe.getString("delegacion", ""));

		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnConsumos).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WSHistConsumos ws = new WSHistConsumos(pcShURL, FrmEstadisticas2.this, piEmp, piDel, piEje, piDE, pcCli,
						etDesde.getText().toString(), etHasta.getText().toString());
				// The callback is set before execute() so the result has a receiver.
				ws.respuestaWS = FrmEstadisticas2.this;
				ws.execute();
			}
		});
		findViewById(R.id.btnFacturas).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the consumption service, the invoice service takes no fiscal year.
				WSHistFacturas ws = new WSHistFacturas(pcShURL, FrmEstadisticas2.this, piEmp, piDel, piDE, pcCli,
						etDesde.getText().toString(), etHasta.getText().toString());
				ws.respuestaWS = FrmEstadisticas2.this;
				ws.execute();
			}
		});

		GestorBD myBDAdapter = new GestorBD(this);
		SQLiteDatabase db = myBDAdapter.getWritableDatabase();
		General oGeneral = new GestorGeneral(db).leeGeneral();
		if (oGeneral != null) {
			piEje = oGeneral.getEje();
			piDeciCan = oGeneral.getDeciCan();
			piDeciPre = oGeneral.getDeciPre();
		}
		String t = "EstCli", p = "fcEst", n = "fiEst", d = "fdEst", cWhereProv = "";
		ArrayList<String> aArgs = new ArrayList<>();
		// Client, article, presentation and DOS flag fill the placeholders in this order. The
		// provider is appended last, and only when NEstCli is used.
		aArgs.add(MdShared.LPAD(pcCli.trim(), 10));
		aArgs.add(String.valueOf(piDE));
		aArgs.add(MdShared.LPAD(pcArt.trim(), 15));
		aArgs.add(String.valueOf(piPress));
		aArgs.add(b.getString("VerDOS", "0"));
		if (cProv != null && !cProv.trim().equals("")) {
			t = "NEstCli"; p = "fcNEst"; n = "fiNEst"; d = "fdNEst";
			cWhereProv = " AND fcNEstProv = ?";
			aArgs.add(cProv);
		}
		// The NEstCli query selects an empty literal in place of the document column, so the
		// column positions are the same for both tables.
		Cursor c = db.rawQuery("SELECT " + p + "Fecha, " + (t.equals("EstCli") ? "fcEstDocum" : "''") + ", " + d + "Can, " + d + "Prec, "
				+ n + "Uni FROM " + t + " WHERE " + p + "Cli = ? AND " + n + "DE = ? AND " + p + "Art = ? AND " + n + "Pre = ? AND "
				+ p + "Dos = ?" + cWhereProv + " ORDER BY " + p + "Fecha DESC", aArgs.toArray(new String[0]));
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		while (c.moveToNext()) {
			lista.add(Fila(FrmEstadisticas.Fecha(c.getString(0)) + "  " + (c.getString(1) == null ? "" : c.getString(1).trim()),
					"Cant. " + MdShared.fFormataVer(c.getFloat(2), piDeciCan) + "  Und. " + c.getInt(4)
							+ "  Precio " + MdShared.fFormataVer(c.getFloat(3), piDeciPre)));
		}
		c.close();
		db.close();
		myBDAdapter.close();
		Pinta(lista, "Sin compras en el dispositivo");
	}

	private static HashMap<String, String> Fila(String c1, String c2) {
		HashMap<String, String> m = new HashMap<>();
		m.put("t1", c1);
		m.put("t2", c2);
		return m;
	}

	/**
	 * An empty result shows a single row holding cVacio instead of a blank list. Each call
	 * replaces the adapter.
	 */
	private void Pinta(ArrayList<HashMap<String, String>> lista, String cVacio) {
		if (lista.isEmpty()) lista.add(Fila(cVacio, ""));
		lvLineas.setAdapter(new SimpleAdapter(this, lista, android.R.layout.simple_list_item_2,
				new String[]{"t1", "t2"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	/** The article's row of the client's consumption between the dates. */
	@Override
	public void FinalCorrectoConsumos(SoapObject tmpEstCli) {
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		// A null result is treated as having no rows.
		for (int i = 0; tmpEstCli != null && i < tmpEstCli.getPropertyCount(); i++) {
			SoapObject r = (SoapObject) tmpEstCli.getProperty(i);
			WSEstCli o = new WSEstCli();
			o.setcArt(r.getProperty("tmpcArt").toString().trim());
			o.setcPrs(r.getProperty("tmpcPrs").toString().trim());
			o.setcUnd(r.getProperty("tmpcUnd").toString().trim());
			o.setcCanti(r.getProperty("tmpcCanti").toString().trim());
			o.setcImpor(r.getProperty("tmpcImpor").toString().trim());
			// Service rows for other articles are dropped. The trimmed article code must match,
			// and the presentation is compared after conversion with MdShared.StringToInteger.
			if (o.getcArt().equals(pcArt.trim()) && MdShared.StringToInteger(o.getcPrs()) == piPress) {
				lista.add(Fila("Consumo " + etDesde.getText() + " - " + etHasta.getText(),
						"Cant. " + o.getcCanti() + "  Und. " + o.getcUnd() + "  Importe " + o.getcImpor()));
			}
		}
		Pinta(lista, "Sin consumos en el periodo");
	}

	@Override
	public void FinalErrorConsumos(String pcError) {
		// On an error only a toast is shown; the list keeps its previous content.
		Toast.makeText(this, pcError, Toast.LENGTH_LONG).show();
	}

	@Override
	public void FinalCorrectoFacturas(SoapObject tmpFac) {
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		for (int i = 0; tmpFac != null && i < tmpFac.getPropertyCount(); i++) {
			SoapObject r = (SoapObject) tmpFac.getProperty(i);
			WSHisFac o = new WSHisFac(r.getProperty("tmpcNum").toString().trim(), r.getProperty("tmpcFea").toString().trim(),
					r.getProperty("tmpcSer").toString().trim(), MdShared.StringToFloat(r.getProperty("tmpdImp").toString()),
					MdShared.StringToFloat(r.getProperty("tmpdNum").toString()), MdShared.StringToInteger(r.getProperty("tmpiEje").toString()),
					MdShared.StringToInteger(r.getProperty("tmpiTer").toString()), MdShared.StringToInteger(r.getProperty("tmpiCen").toString()));
			// Every returned invoice is listed, showing only its number, date and amount.
			lista.add(Fila("Factura " + o.getPcNum() + "  " + o.getPcFea(), "Importe " + MdShared.fFormataVer(o.getPdImp(), 2)));
		}
		Pinta(lista, "Sin facturas en el periodo");
	}

	@Override
	public void FinalErrorFacturas(String pcError) {
		Toast.makeText(this, pcError, Toast.LENGTH_LONG).show();
	}
}
