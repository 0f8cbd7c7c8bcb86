/*
 * Shows the lines of one sales document from PedidosLin, joined to Articulos and to the default
 * ARTIMG image, and drives how the document is closed. The document key comes in through
 * newInstance and is kept in static fields shared by every instance. Every query reuses that key,
 * and so does every Intent built in Clave; DibujaLinea can replace it after the entry page writes
 * a line. Closing runs as a chain through onActivityResult. Salida either deletes an empty
 * document or opens FrmTotales. Orders then go to FrmImpri, while other documents first pass
 * through FrmDesglosePago and Cobrado. The print's return finishes the activity with RESULT_OK.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LinPedListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedIVA;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

/**
 * Page 1 of FrmVPArtVenta: the lines of the sales document. A tap edits a line on the entry page,
 * a long press cancels it or shows its details. From here the document's totals, packaging, goods
 * discount and information are opened, and the document is closed and printed.
 */
public class FrmLineasPedido extends Fragment {

	/**
	 * Ids of the items added in onCreateOptionsMenu and switched on in onOptionsItemSelected.
	 */
	private static final int piMTotales = 1, piMEnvases = 2, piMDtoMer = 3;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to pick the next
	 * closing step.
	 */
	private static final int piRImpri = 1, piRDtoMer = 2, piRTotales = 3, piRCobro = 4, piRCobrado = 5, piRDocActual = 6;

	/**
	 * Static: set by newInstance and DibujaLinea and read by every instance. pcShEmisor holds the
	 * terminal as text and is parsed to int for queries.
	 */
	private static String pcShPedido, pcShSerie, pcShEmisor, pcShTipoDoc, pcShDocDoc, pcDos, pcCliente;
	private static int piShEjer, piShCentro, piDE;
	private static float pdShNumero;
	private static boolean plModifi;

	llamadasActivity mllamar;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private General oGeneral;
	private Agente oAgente;
	private PedidosCab oPedidosCab;
	private ListView lvLinPed;
	private Button btDocActual;
	private String pcBuscar = "";
	/**
	 * Document total, rounded in Cobro and read back by Cobrado when the payment screen returns,
	 * so Cobro must run first.
	 */
	private float pdTotal;
	/**
	 * Lines shown, position for position. Carga clears and refills this same list, which
	 * ListaLinPed and ConSultaExisWV hand out.
	 */
	private final ArrayList<PedidosLin> Lista_pedlin = new ArrayList<>();

	public interface llamadasActivity {
		void Volver();
		void MoveraLineas();
		void ModificaLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cModi, int iLin, int iSub, String cDos);
		void AnulaLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum, String cModi, int iLin, int iSub, String cDos);
		void ConSultaExisWV(ArrayList<PedidosLin> Lista_pedlin);
	}

	/**
	 * Arguments fill the static key; iIdForm is unused. Without arguments, the key keeps whatever
	 * an earlier instance left in it.
	 */
	public static FrmLineasPedido newInstance(Bundle arguments, int iIdForm) {
		FrmLineasPedido fragment = new FrmLineasPedido();
		if (arguments != null) {
			fragment.setArguments(arguments);
			pcShPedido = arguments.getString("Pedido");
			piShEjer = arguments.getInt("Ejercicio");
			pcShSerie = arguments.getString("Serie");
			piShCentro = arguments.getInt("Centro");
			pcShEmisor = arguments.getString("Terminal");
			pdShNumero = arguments.getFloat("Numero");
			pcShTipoDoc = arguments.getString("Tipo");
			pcShDocDoc = arguments.getString("DocDoc");
			pcDos = arguments.getString("Dos");
			pcCliente = arguments.getString("CodCli");
			piDE = arguments.getInt("DE");
			plModifi = arguments.getBoolean("Modifi");
		}
		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (!(activity instanceof llamadasActivity)) {
			throw new RuntimeException(activity.toString() + " se debe implementar llamadasActivity");
		}
		mllamar = (llamadasActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pantalla_lineaspedido, container, false);
		setHasOptionsMenu(true);
		lvLinPed = view.findViewById(R.id.lvlineasPed);
		btDocActual = view.findViewById(R.id.btDocActual);
		// Caption example: DocDoc "Pedido", series "A " and number 125.0 give "Pedido A/125". The
		// cast drops any decimals of the number.
		btDocActual.setText(pcShDocDoc + " " + pcShSerie.trim() + "/" + (int) pdShNumero);
		// Totals are opened for a result, so their return opens FrmDocActual.
		btDocActual.setOnClickListener(v -> Totales(piRDocActual));
		view.findViewById(R.id.btnPlus).setOnClickListener(v -> mllamar.Volver());
		view.findViewById(R.id.btninfo).setOnClickListener(v -> Totales());
		view.findViewById(R.id.btnSalir).setOnClickListener(v -> Salida());

		lvLinPed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PedidosLin o = Lista_pedlin.get(position);
				// Passes "1" as cModi for editing; cancelling in DialogoLinea passes "0".
				mllamar.ModificaLin(pcShPedido, piShEjer, pcShSerie, piShCentro, o.getTer(), pdShNumero, "1",
						o.getLinea(), o.getSubLinea(), pcDos);
			}
		});
		lvLinPed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				DialogoLinea(Lista_pedlin.get(position));
				return true;
			}
		});

		// If the database does not open, nothing is read and the list stays empty. A failure
		// reading general, agent or header data only shows a toast; the lines are still loaded.
		if (AbrirBD()) {
			try {
				oGeneral = new GestorGeneral(db).leeGeneral();
				oAgente = new GestorAgente(db).leeAgente(oGeneral.getAge());
				oPedidosCab = new GestorPedCAB(db).leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro,
						Integer.parseInt(pcShEmisor), pdShNumero);
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
			Carga(db);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A document reopened with lines starts on its lines.
		if (!Lista_pedlin.isEmpty()) {
			mllamar.MoveraLineas();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the database before its helper. The next view creation opens both again through
		// AbrirBD.
		if (db != null) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.frm_lineaspedido, menu);
		SearchView mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		mSearchView.setQueryHint("Buscar");
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				pcBuscar = query.trim();
				Carga(db);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				pcBuscar = newText.trim();
				Carga(db);
				return false;
			}
		});
		menu.add(Menu.NONE, piMTotales, Menu.NONE, "Totales");
		// Envases is offered only when the general setting, trimmed, is not "0".
		if (oGeneral != null && !oGeneral.getEnvases().trim().equals("0")) {
			menu.add(Menu.NONE, piMEnvases, Menu.NONE, "Envases");
		}
		// Without the goods discount as a line discount (cVar2[6] '0'), it is given as free goods.
		if (oPedidosCab != null && oPedidosCab.getdDtoMer() != 0 && oGeneral.getcVar2().substring(6, 7).equals("0")) {
			menu.add(Menu.NONE, piMDtoMer, Menu.NONE, "Dto. mercancía");
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case piMTotales:
				Totales();
				return true;
			case piMEnvases:
				// Opened without asking for a result, so the lines are not reloaded on return. The
				// document key goes with capitalised extra names, together with the header's
				// tariff.
				Intent i = new Intent(getActivity(), FrmEnvases.class);
				i.putExtra("Pedido", pcShPedido);
				i.putExtra("Ejercicio", piShEjer);
				i.putExtra("Serie", pcShSerie);
				i.putExtra("Centro", piShCentro);
				i.putExtra("Terminal", pcShEmisor);
				i.putExtra("Numero", pdShNumero);
				i.putExtra("Tarifa", oPedidosCab.getTari());
				i.putExtra("Accion", "Venta");
				i.putExtra("Recarga", 0);
				i.putExtra("ParCliEnvases", 0);
				startActivity(i);
				return true;
			case piMDtoMer:
				DtoMercancia();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Goods discount returned: the lines are reloaded whatever the result code.
		if (requestCode == piRDtoMer) {
			Carga(db);
		}
		// The return from printing ends the closing: the activity finishes with RESULT_OK whatever
		// the print returned.
		if (requestCode == piRImpri) {
			Final(Activity.RESULT_OK);
		}
		// Result 1: the payment accepted, its totals are built again to print it; leaving it, nothing is paid.
		if (requestCode == piRCobro) {
			if (resultCode == 1 && data != null) {
				Cobrado(data);
				Totales(piRCobrado);
			} else Imprime();
		}
		// FrmTotales has left the document's total in PedidosIVA and its print image in TmpImp.
		if (requestCode == piRTotales) {
			if (oPedidosCab.getDocDoc().trim().equals("Pedido")) Imprime();
			else Cobro();
		}
		// Once the totals are rebuilt with the payment, printing follows.
		if (requestCode == piRCobrado) Imprime();
		// The current document reads its total from the PedidosIVA its totals have just written.
		if (requestCode == piRDocActual) {
			Intent i = Clave(new Intent(getActivity(), FrmDocActual.class));
			i.putExtra("ageCOB", oAgente.getCOB());
			i.putExtra("AgeCAM", oAgente.getCAM());
			i.putExtra("tota", 1);
			startActivity(i);
		}
	}

	/** Repaints the lines after the entry page wrote one, on the entry page's connection. */
	public void DibujaLinea(String cPed, int iEje, String cSer, int iCen, String cEmisor, float dNum, String cTipoDoc,
							String cDocDoc, String cDos, SQLiteDatabase dbPed) {
		// Replaces the shared key, so later queries and Intents use the document the entry page
		// names. Customer, DE and Modifi are left as they were.
		pcShPedido = cPed;
		piShEjer = iEje;
		pcShSerie = cSer;
		piShCentro = iCen;
		pcShEmisor = cEmisor;
		pdShNumero = dNum;
		pcShTipoDoc = cTipoDoc;
		pcShDocDoc = cDocDoc;
		pcDos = cDos;
		// Prefers the entry page's connection when one is given, so the line it just wrote is read
		// through it. Otherwise this fragment's own connection is used.
		Carga(dbPed != null ? dbPed : db);
	}

	public void CargarLineasPed() {
		Carga(db);
	}

	/**
	 * Returns the list itself, not a copy, so a caller sees later reloads.
	 */
	public ArrayList<PedidosLin> ListaLinPed() {
		return Lista_pedlin;
	}

	public void OcultaTeclado() {
		// Does nothing while the fragment is detached from an activity.
		if (getActivity() == null) return;
		// Keeps the keyboard hidden for the window, then closes it on the focused view, if there
		// is one.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View vFoco = getActivity().getCurrentFocus();
		if (vFoco != null) imm.hideSoftInputFromWindow(vFoco.getWindowToken(), 0);
	}

	/**
	 * Reads the document's lines with their article data; with a search text only the lines whose
	 * code or description contain it. Lines whose quantity goes against the document are red.
	 */
	private void Carga(SQLiteDatabase dbLoc) {
		// Returns without loading when there is no connection or the list view is not built yet.
		if (dbLoc == null || lvLinPed == null) return;
		Lista_pedlin.clear();
		// pcBuscar arrives trimmed from the search listener. An empty text gives %%, so every line
		// whose code or description is not null is kept.
		String cBuscar = "%" + pcBuscar.toUpperCase(Locale.getDefault()) + "%";
		// The search looks in the line's own code and description, not the article's. Key values
		// go in as text: the terminal through parseInt, so "007" becomes "7", and the number with
		// Locale.US %f, so 125 becomes "125.000000" with a dot on any device.
		Cursor cr = dbLoc.rawQuery("SELECT B.fiTer, B.fiLinea, B.fiSubLinea, B.fcArticulo, B.fiPress, B.fcDesc, B.fcTipArt,"
						+ " B.fcRecu, B.fdCANLog, B.fdCan, B.fiUnd, B.fdPrecio, B.fdDto, B.fcTDto, B.fcTeleventa, B.fcClaveLP,"
						+ " B.fiProm, B.fiOfeTip, B.fiCoETip, B.fiPrETipo, B.fcInci, B.fcTrz, A.fdArtMult, A.fdArtUndCsm,"
						+ " A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART,"
						+ " B.fcClaveAP, B.fdPrEExterna, B.fcPrERefeEsta, B.fiReserva, B.fcProvision, B.fcDepoExc, B.fdPrEVal,"
						+ " C.fcArtImgFich"
						+ " FROM (PedidosLin AS B LEFT OUTER JOIN Articulos AS A ON A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)"
						+ " LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet = 1"
						+ " WHERE B.fcPed = ? AND B.fiEje = ? AND B.fcSer = ? AND B.fiCen = ? AND B.fiTer = ? AND B.fdNum = ?"
						+ " AND (UPPER(B.fcArticulo) LIKE ? OR UPPER(B.fcDesc) LIKE ?) ORDER BY B.fiLinea, B.fiSubLinea",
				new String[]{pcShPedido, String.valueOf(piShEjer), pcShSerie, String.valueOf(piShCentro),
						String.valueOf(Integer.parseInt(pcShEmisor)), String.format(Locale.US, "%f", pdShNumero), cBuscar, cBuscar});
		while (cr.moveToNext()) {
			float dCan = cr.getFloat(9);
			// A line is red when its quantity's sign goes against the document type, such as type
			// V with quantity -2 or type D with 3. Lines of other types are never red.
			boolean lRojo = (pcShTipoDoc.trim().equals("V") && dCan < 0) || (pcShTipoDoc.trim().equals("D") && dCan > 0);
			// Column 38, the default image file, goes in right after the discount type. The
			// decimals come from oGeneral, and the unit captions are fixed texts.
			Lista_pedlin.add(new PedidosLin(pcShPedido, piShEjer, pcShSerie, piShCentro, cr.getInt(0), pdShNumero,
					cr.getInt(1), cr.getInt(2), cr.getString(3), cr.getInt(4), cr.getString(5), cr.getString(6),
					cr.getString(7), cr.getFloat(8), dCan, cr.getInt(10), cr.getFloat(11), cr.getFloat(12), cr.getString(13),
					cr.getString(38), oGeneral.getDeciCan(), oGeneral.getDeciPre(), oGeneral.getDeciDto(), oGeneral.getDeciPV(),
					cr.getString(14), cr.getString(15), cr.getInt(16), cr.getInt(17), cr.getInt(18), cr.getInt(19),
					cr.getString(20), cr.getString(21), cr.getFloat(22), cr.getFloat(23), cr.getFloat(24), cr.getFloat(25),
					cr.getFloat(26), "Und.Alm", "Und.Bas", "Und.Log", "Und.Com", "Und.Csm", lRojo, cr.getString(27),
					cr.getString(28), cr.getString(29), cr.getString(30), cr.getString(31), cr.getFloat(32), cr.getString(33),
					cr.getInt(34), cr.getString(35), cr.getString(36), cr.getFloat(37)));
		}
		cr.close();
		lvLinPed.setAdapter(new LinPedListAdapter(getActivity(), Lista_pedlin, false));
		// The host gets the refreshed list after every load, filtered loads included.
		mllamar.ConSultaExisWV(Lista_pedlin);
	}

	/** Long press on a line: cancel it, or see its details. */
	private void DialogoLinea(final PedidosLin o) {
		new AlertDialog.Builder(getActivity()).setTitle(o.getArticulo().trim() + " " + o.getDesc().trim())
				.setItems(new String[]{"Anular", "Información"}, (d, iOpcion) -> {
					if (iOpcion == 0) {
						mllamar.AnulaLin(pcShPedido, piShEjer, pcShSerie, piShCentro, o.getTer(), pdShNumero, "0",
								o.getLinea(), o.getSubLinea(), pcDos);
					} else {
						Intent i = new Intent(getActivity(), FrmInfoLinea.class);
						i.putExtra("pedido", pcShPedido);
						i.putExtra("linea", o.getLinea());
						i.putExtra("sublinea", o.getSubLinea());
						i.putExtra("codigo", o.getArticulo());
						i.putExtra("presentacion", o.getPress());
						i.putExtra("descripcion", o.getDesc());
						i.putExtra("descripcion1", o.getDesc1());
						i.putExtra("ejercicio", piShEjer);
						i.putExtra("serie", pcShSerie);
						i.putExtra("centro", piShCentro);
						i.putExtra("terminal", o.getTer());
						i.putExtra("numero", pdShNumero);
						i.putExtra("DeciCan", oGeneral.getDeciCan());
						i.putExtra("Televenta", o.getTeleventa());
						startActivity(i);
					}
				}).show();
	}

	/**
	 * Shows the totals without asking for a result, so nothing follows their return.
	 */
	private void Totales() {
		Intent i = Clave(new Intent(getActivity(), FrmTotales.class));
		i.putExtra("tipo", pcShDocDoc);
		i.putExtra("SWDocReco", "0");
		startActivity(i);
	}

	/**
	 * The goods discount of the header (percentage of the lines' net amount) is given as free goods
	 * in FrmVPDtoMercan.
	 */
	private void DtoMercancia() {
		// Net base of all the document's lines, ignoring the search filter. For example, quantity
		// 10 at 2.50 with fcTDto "%" and discount 10 gives 22.50; any other discount type leaves
		// the gross amount.
		float dBase = 0;
		Cursor c = db.rawQuery("SELECT fdCan, fdPrecio, fdDto, fcTDto FROM PedidosLin WHERE fcPed = ? AND fiEje = ?"
				+ " AND fcSer = ? AND fiCen = ? AND fiTer = ? AND fdNum = ?", new String[]{pcShPedido, String.valueOf(piShEjer),
				pcShSerie, String.valueOf(piShCentro), String.valueOf(Integer.parseInt(pcShEmisor)),
				String.format(Locale.US, "%f", pdShNumero)});
		while (c.moveToNext()) {
			float dImp = c.getFloat(0) * c.getFloat(1);
			String cTDto = c.getString(3);
			if (cTDto != null && cTDto.trim().equals("%")) dImp = dImp - dImp * c.getFloat(2) / 100;
			dBase += dImp;
		}
		c.close();
		Intent i = new Intent(getActivity(), FrmVPDtoMercan.class);
		i.putExtra("Pedido", pcShPedido);
		i.putExtra("Serie", pcShSerie);
		i.putExtra("Ejercicio", piShEjer);
		i.putExtra("Centro", piShCentro);
		i.putExtra("Terminal", pcShEmisor);
		i.putExtra("Numero", pdShNumero);
		i.putExtra("Cliente", pcCliente);
		i.putExtra("DE", piDE);
		i.putExtra("XXBase", dBase);
		// Amount of the goods discount, passed unrounded: a base of 22.50 and a header discount of
		// 5 give 1.125.
		i.putExtra("BaseDTOMER", dBase * oPedidosCab.getdDtoMer() / 100);
		// Its return reloads the lines in onActivityResult.
		startActivityForResult(i, piRDtoMer);
	}

	/**
	 * Closes the document: one without lines is removed; one with lines goes through its totals
	 * (which build its print image) to print, after which the client page is told the visit ended.
	 * Documents other than orders are paid on delivery (their totals and print show the amount paid),
	 * so their payment is taken once their total is known, before printing.
	 */
	private void Salida() {
		Object[] aClave = new Object[]{pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero};
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM PedidosLin WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ?"
				+ " AND fiTer = ? AND fdNum = ?", new String[]{pcShPedido, String.valueOf(piShEjer), pcShSerie,
				String.valueOf(piShCentro), String.valueOf(aClave[4]), String.format(Locale.US, "%f", pdShNumero)});
		// The document counts as empty only when the count row is read and is 0; a failed read
		// counts as having lines.
		boolean lVacio = c.moveToFirst() && c.getInt(0) == 0;
		c.close();
		if (lVacio) {
			// The header is deleted with the same key, the terminal going in as the int from
			// parseInt.
			db.execSQL("DELETE FROM PedidosCab WHERE fcPedido = ? AND fiEje = ? AND fcSerie = ? AND fiCentro = ? AND fiTermi = ?"
					+ " AND fdNumero = ?", aClave);
			// Ends with RESULT_CANCELED, without totals or printing.
			Final(Activity.RESULT_CANCELED);
		} else {
			// Lines exist: totals come first, and their return chooses printing or payment.
			Totales(piRTotales);
		}
	}

	/**
	 * Same screen as Totales() but opened for a result, so onActivityResult continues with the
	 * step named by iPeticion.
	 */
	private void Totales(int iPeticion) {
		Intent i = Clave(new Intent(getActivity(), FrmTotales.class));
		i.putExtra("tipo", pcShDocDoc);
		i.putExtra("SWDocReco", "0");
		startActivityForResult(i, iPeticion);
	}

	/**
	 * Printing returns under piRImpri, which finishes the activity; plModifi, from the Modifi
	 * argument, goes with it.
	 */
	private void Imprime() {
		Intent i = Clave(new Intent(getActivity(), FrmImpri.class));
		i.putExtra("tipo", pcShDocDoc);
		i.putExtra("Modifi", plModifi);
		startActivityForResult(i, piRImpri);
	}

	/**
	 * The document's total split in FrmDesglosePago (sale mode), from the means the header holds;
	 * what the other means leave of the total is cash.
	 */
	private void Cobro() {
		// The terminal is parsed once and reused for the header, the totals and the payment query.
		int iTer = Integer.parseInt(pcShEmisor);
		// Read again: the containers (FrmEnvases) may have given the header its deposit since it was opened.
		oPedidosCab = new GestorPedCAB(db).leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero);
		// TOTALIZA receives the header's financing amounts and deposit. Its result, rounded to two
		// decimals, is both the amount to pay and the pdTotal that Cobrado reads.
		pdTotal = MdShared.Redondea(new GestorPedIVA(db).TOTALIZA(pcShPedido, piShEjer, pcShSerie, piShCentro,
				iTer, pdShNumero, oPedidosCab.getdFinImp(), oPedidosCab.getFinCiva(),
				oPedidosCab.getFinCreq(), oPedidosCab.getFianza()), 2);
		Intent i = new Intent(getActivity(), FrmDesglosePago.class);
		i.putExtra("pantCobro", false);
		i.putExtra("pdPagado", pdTotal);
		// Cash starts at 0. The means below are the amounts already on the header; they are left
		// out when the header row is not found.
		i.putExtra("pdEfectivo", 0f);
		Cursor c = db.rawQuery("SELECT fdFacAppsMovil, fdFacTarjeta, fdFacTalon, fdFacPagare, fdFacTransferencia,"
				+ " fdFacPicos, fdFacOtros FROM PedidosCab WHERE fcPedido = ? AND fiEje = ? AND fcSerie = ? AND fiCentro = ?"
				+ " AND fiTermi = ? AND fdNumero = ?", new String[]{pcShPedido, String.valueOf(piShEjer), pcShSerie,
				String.valueOf(piShCentro), String.valueOf(iTer), String.format(Locale.US, "%f", pdShNumero)});
		if (c.moveToFirst()) {
			i.putExtra("pdAppsMovil", c.getFloat(0));
			i.putExtra("pdTarjeta", c.getFloat(1));
			i.putExtra("pdTalon", c.getFloat(2));
			i.putExtra("pdPagare", c.getFloat(3));
			i.putExtra("pdTransferencia", c.getFloat(4));
			i.putExtra("pdPicos", c.getFloat(5));
			i.putExtra("pdOtros", c.getFloat(6));
		}
		c.close();
		i.putExtra("pcPagareNUM", "");
		i.putExtra("pcPagareVto", "");
		i.putExtra("pcCliente", oPedidosCab.getCliente());
		i.putExtra("piDeCli", oPedidosCab.getDE());
		// The caption on the document button is sent as the document number.
		i.putExtra("pcNumDoc", btDocActual.getText().toString());
		startActivityForResult(i, piRCobro);
	}

	/** The accepted payment on the header: the total paid, its cash and the other means. */
	private void Cobrado(Intent data) {
		String[] aMedios = {"pdAppsMovilDes", "pdTarjetaDes", "pdTalonDes", "pdPagareDes", "pdTransferenciaDes",
				"pdPicosDes", "pdOtrosDes"};
		// Array layout: 0 is the total paid, 1 the cash, 2 to 8 the seven means in the order of
		// aMedios and of the SET list, and 9 to 14 the key for WHERE.
		Object[] aValores = new Object[15];
		float dEfec = pdTotal;
		for (int n = 0; n < aMedios.length; n++) {
			aValores[n + 2] = data.getFloatExtra(aMedios[n], 0);
			// Cash is what the means leave of the total: total 100, card 30 and pagaré 20 give 50.
			// A means missing from the result counts as 0.
			dEfec = MdShared.bResta(dEfec, (Float) aValores[n + 2]);
		}
		aValores[0] = pdTotal;
		aValores[1] = MdShared.Redondea(dEfec, 2);
		Object[] aClave = new Object[]{pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero};
		// The key is copied into places 9 to 14, matching the six WHERE placeholders.
		System.arraycopy(aClave, 0, aValores, 9, 6);
		db.execSQL("UPDATE PedidosCab SET fdPagado = ?, fdEfec = ?, fdFacAppsMovil = ?, fdFacTarjeta = ?, fdFacTalon = ?,"
				+ " fdFacPagare = ?, fdFacTransferencia = ?, fdFacPicos = ?, fdFacOtros = ? WHERE fcPedido = ? AND fiEje = ?"
				+ " AND fcSerie = ? AND fiCentro = ? AND fiTermi = ? AND fdNumero = ?", aValores);
	}

	private void Final(int iResultado) {
		// Sets the result for the activity that opened the document, then closes it.
		getActivity().setResult(iResultado);
		getActivity().finish();
	}

	/** The document key as the closing screens read it. */
	private Intent Clave(Intent i) {
		// Lower-case extra names, unlike those sent to FrmEnvases and FrmVPDtoMercan; the terminal
		// goes as text.
		i.putExtra("pedido", pcShPedido);
		i.putExtra("ejercicio", piShEjer);
		i.putExtra("serie", pcShSerie);
		i.putExtra("centro", piShCentro);
		i.putExtra("emisor", pcShEmisor);
		i.putExtra("numero", pdShNumero);
		return i;
	}

	public boolean AbrirBD() {
		try {
			// Makes a new helper on each call; onDestroyView closes it. On failure a toast is
			// shown, and returning false makes onCreateView skip reading.
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
