/*
 * Shows a client's notifications from three lists: opportunities (OP), notes (NT) and denials
 * (DN). The lists are either fetched by WSNotificaciones or taken back from the extras on "2"
 * screens. Both paths end in processFinish, which replaces null lists with empty ones, closes at
 * once in automatic mode when all three are empty, and otherwise draws them joined as OP, then NT,
 * then DN. Choosing an entry removes it from its list and returns its article, presentation, lot
 * and grouping, together with all three lists, so the caller can pass them back later. Cierra
 * closes the database on every exit.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import welrozo.WeService.WSNotificaciones;
import welrozo.adapters.NotificacionesAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.beans.EEOportunidades;

/**
 * Sales opportunities (OP), notes (NT) and denials (DN) of the client, read from the back office
 * with WSNotificaciones, or the lists still pending when the ficha comes back ("...2" screens).
 * Picking an opportunity or denial returns its article, lot or grouping with the remaining lists.
 */
public class FrmNotificaciones extends Activity implements WSNotificaciones.AsyncResponse {

	private ArrayList<EEOportunidades> Lista_OP = new ArrayList<>();
	private ArrayList<EEOportunidades> Lista_NT = new ArrayList<>();
	private ArrayList<EEOportunidades> Lista_DN = new ArrayList<>();
	/**
	 * Row i of the list view is entry i here; Pinta rebuilds it in OP, NT, DN order.
	 */
	private final ArrayList<EEOportunidades> Lista_todas = new ArrayList<>();
	private ListView lvNoti;
	/**
	 * In automatic mode the screen closes by itself when there is nothing to show or the call
	 * fails.
	 */
	private boolean plAutomati;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_notificaciones);
		Bundle b = getIntent().getExtras();
		String pcPantalla = b.getString("pcPantalla", "");
		String pcCliente = b.getString("pcCliente", "");
		plAutomati = b.getBoolean("plAutomati", false);
		((TextView) findViewById(R.id.tvTitulo)).setText("Notificaciones cliente " + pcCliente.trim());
		lvNoti = (ListView) findViewById(R.id.lvNotificaciones);
		lvNoti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Elegir(Lista_todas.get(position));
			}
		});
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Salida();
			}
		});
		myBDAdapter = new GestorBD(this);
		db = myBDAdapter.getWritableDatabase();

		// The "2" screens come back from a line with the lists still pending: no new call.
		if (pcPantalla.endsWith("2") && b.containsKey("Lista_noti")) {
			// The lists travel as Serializable extras and are cast back without checks.
			processFinish((ArrayList<EEOportunidades>) b.getSerializable("Lista_noti"),
					(ArrayList<EEOportunidades>) b.getSerializable("Lista_NT"),
					(ArrayList<EEOportunidades>) b.getSerializable("Lista_DN"), 1);
		} else {
			// The call is asynchronous. Because delegate is set, the result comes back through
			// processFinish or processFinishError.
			WSNotificaciones ws = new WSNotificaciones(b.getString("pcShURL", ""), this, pcCliente,
					b.getInt("piEmpresa"), b.getInt("piDelegacion"), b.getInt("piDE"), b.getInt("piAge"),
					b.getInt("piEjercicio"), 1);
			ws.delegate = this;
			ws.execute();
		}
	}

	@Override
	public void processFinish(ArrayList<EEOportunidades> OP, ArrayList<EEOportunidades> NT,
							  ArrayList<EEOportunidades> DN, int OpcActiva) {
		Lista_OP = OP == null ? new ArrayList<EEOportunidades>() : OP;
		Lista_NT = NT == null ? new ArrayList<EEOportunidades>() : NT;
		Lista_DN = DN == null ? new ArrayList<EEOportunidades>() : DN;
		// A cancelled result is returned when nothing is pending.
		if (plAutomati && Lista_OP.isEmpty() && Lista_NT.isEmpty() && Lista_DN.isEmpty()) {
			Salida();
			return;
		}
		Pinta();
	}

	@Override
	public void processFinishError(String Error) {
		Toast.makeText(this, Error, Toast.LENGTH_LONG).show();
		// Outside automatic mode the screen stays open with no list drawn.
		if (plAutomati) Salida();
	}

	private void Pinta() {
		Lista_todas.clear();
		Lista_todas.addAll(Lista_OP);
		Lista_todas.addAll(Lista_NT);
		Lista_todas.addAll(Lista_DN);
		lvNoti.setAdapter(new NotificacionesAdapter(this, Lista_todas, db));
	}

	/** Only opportunities and denials with an article, a lot or a grouping are returned. */
	private void Elegir(EEOportunidades o) {
		// Header rows (iTipoLin 1) and notes cannot be picked.
		if (o.getiTipoLin() == 1 || o.getcTipo().trim().equals("NT")) return;
		if (o.getcArticulo().trim().equals("") && o.getiLotProm() == 0 && o.getcAgru().trim().equals("")) return;
		// Any type other than "OP" is taken from the denial list.
		ArrayList<EEOportunidades> lista = o.getcTipo().trim().equals("OP") ? Lista_OP : Lista_DN;
		lista.remove(o);
		// A header left alone goes too, so an empty list tells the ficha nothing is pending.
		if (lista.size() == 1 && lista.get(0).getiTipoLin() == 1) lista.clear();
		Intent data = new Intent();
		data.putExtra("cCodigo", o.getcArticulo());
		// Presentation and lot number are sent as text.
		data.putExtra("iPres", String.valueOf(o.getiPress()));
		data.putExtra("iLoteProm", String.valueOf(o.getiLotProm()));
		data.putExtra("cAgruProm", o.getcAgru());
		data.putExtra("Lista_noti", Lista_OP);
		data.putExtra("Lista_NT", Lista_NT);
		data.putExtra("Lista_DN", Lista_DN);
		setResult(RESULT_OK, data);
		Cierra();
	}

	@Override
	public void onBackPressed() {
		Salida();
	}

	private void Salida() {
		// A cancelled result carries no lists back.
		setResult(RESULT_CANCELED);
		Cierra();
	}

	private void Cierra() {
		// Checked because db may already be closed.
		if (db != null && db.isOpen()) db.close();
		myBDAdapter.close();
		finish();
	}
}
