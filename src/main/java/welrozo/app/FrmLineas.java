/*
 * Fragment where an open document's lines are entered: a typed or chosen article is checked
 * (exists, negotiated, already present, inactive) and handed with its whole context to
 * ArtiDialogFragment, whose answer comes back to setOnSubmitListener and is written by GrabaLinea
 * in one transaction. The document's keys live in static fields set by newInstance, so they must
 * be set before the view is created and are shared by every instance. Grouping, lot and catalogue
 * articles are queued in paPromo and fed one at a time through SiguientePromo into the same
 * dialog. The host, through PintarListener, repaints the lines and supplies those already written.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorArtiDat;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorRenta;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpInv;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.Residuos;
import welrozo.beans.TabRenta;
import welrozo.uti.ArtiDialogFragment;
import welrozo.uti.ServicioGPS;

/**
 * Page 0 of FrmVPArtVenta: entry of the document's lines. The article is typed, looked up in
 * FrmConArtVenta, taken from the consumption sheet or the client's conditions; its line is edited in
 * ArtiDialogFragment and written here (PedidosLin, its lots in PedLinTRZ, the van's stock for
 * documents other than orders, audits of price and discount exceptions).
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener {

	/**
	 * Request codes for the activities started for a result and item ids for the options menu; the
	 * second group is package-visible.
	 */
	private static final int piRArticulo = 1, piRFicha = 2, piRCondiciones = 3;
	static final int piRAgru = 4, piREscalados = 5, piRPEP = 6, piRLote = 7, piRCatalogo = 8;
	private static final int piMCondiciones = 1, piMEscalados = 2, piMPEP = 3, piMCatalogo = 4;

	/**
	 * Static, so each newInstance call overwrites them for every instance of this fragment; all
	 * reads and writes of the document use these keys.
	 */
	private static String pcShPedido, pcShSerie, pcShEmisor, pcShSRCD, pcCliente;
	private static int piShEjer, piShCentro, piTabNego, piDE;
	private static float pdShNumero;
	private static boolean plEstad;

	PintarListener mCallback;
	ArtiDialogFragment ArtiDialogo;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorArt gestorART;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorAlmacen gestorALMA;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorAuditoria gestorAUDI;
	private GestorAuditoriaGPS gestorAUDIGPS;
	private GestorRenta gestorRENTA;
	private General oGeneral;
	private Agente oAgente;
	private Cliente oCliente;
	private PedidosCab oPedidosCab;
	private Articulo oArticulo;
	private PedidosLin oPedidosLin;
	private TabRenta oTabRenta;
	private String pcShEmpresa, pcShDelegacion, pcShLicencia, pcShURL, pcTipoTRZ, pcClasesCLI;
	private boolean plshServicioGPS;
	/**
	 * piTivCli stays -1 unless the fiscal regime names a numeric VAT type; piXXRuta and piXXOrden
	 * are the route and visit order written with each audit.
	 */
	private int piTivCli = -1, piXXRuta, piXXOrden;
	/**
	 * Quantity, units and recovery of the line before it was edited, passed to ActuAlmacen next to
	 * the new values; zero and "" for a new line.
	 */
	private float pdCanAntes, pdUndAntes;
	private String pcRecuAntes = "";
	/**
	 * Queue of articles still to enter from a grouping, lot or basket, each {type, code,
	 * presentation, quantity, discount type, value}; setOnSubmitListener reads indices 0, 3, 4 and
	 * 5.
	 */
	private final ArrayList<String[]> paPromo = new ArrayList<>();
	/**
	 * The queue entry whose dialog is open now; null when the article was typed or picked one at a
	 * time.
	 */
	private String[] poPromo;
	/**
	 * Grouping key (AP) and lot key (LP) written on every line taken from the queue; piLineaLP is
	 * the lot heading's line number, under which the lot's articles go as sub-lines.
	 */
	private String pcClaveAP = "", pcClaveLP = "";
	private int piLineaLP;
	/**
	 * Where the PEP sheet was left and its objective mode, so it reopens at the same place.
	 */
	private String pcPEPPos = "", pcPEPObj = "N";

	private EditText etArticulo, etPrese;

	/** The host repaints the lines page, moves to it, and gives the lines already entered. */
	public interface PintarListener {
		void PintamosLinea(int iLinea, SQLiteDatabase db);
		void MoveraSRCD();
		ArrayList<PedidosLin> ObtenerLineas();
	}

	/**
	 * Besides setting the arguments, copies them into the static fields; "SRCD" defaults to "0"
	 * and "Estad" to true when absent.
	 */
	public static FrmLineas newInstance(Bundle arguments, int iIdForm) {
		FrmLineas fragment = new FrmLineas();
		if (arguments != null) {
			fragment.setArguments(arguments);
			pcShPedido = arguments.getString("Pedido");
			piShEjer = arguments.getInt("Ejercicio");
			pcShSerie = arguments.getString("Serie");
			piShCentro = arguments.getInt("Centro");
			pcShEmisor = arguments.getString("Terminal");
			pdShNumero = arguments.getFloat("Numero");
			pcShSRCD = arguments.getString("SRCD", "0");
			piTabNego = arguments.getInt("Tabnego");
			pcCliente = arguments.getString("CodCli");
			piDE = arguments.getInt("DE");
			plEstad = arguments.getBoolean("Estad", true);
		}
		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must implement PintarListener, or attaching throws.
		if (!(activity instanceof PintarListener)) {
			throw new RuntimeException(activity.toString() + " se debe implementar PintarListener");
		}
		mCallback = (PintarListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pantalla_lineas, container, false);
		setHasOptionsMenu(true);
		etArticulo = view.findViewById(R.id.autocomplete_region);
		etPrese = view.findViewById(R.id.etPrese);
		etPrese.setHint("Pres.");
		view.findViewById(R.id.lvlineas).setVisibility(View.GONE);
		view.findViewById(R.id.btnbuscar).setOnClickListener(v -> ConsultaArticulos());
		view.findViewById(R.id.btnOK).setOnClickListener(v -> PulsaOK());
		view.findViewById(R.id.btnCancelar).setOnClickListener(v -> Limpia());
		Button btnFicha = view.findViewById(R.id.btnFicha);
		Button btnEstad = view.findViewById(R.id.btnEstad);
		// The consumption sheet and the statistics need the client's history.
		btnFicha.setVisibility(plEstad ? View.VISIBLE : View.GONE);
		btnEstad.setVisibility(plEstad ? View.VISIBLE : View.GONE);
		btnFicha.setOnClickListener(v -> Ficha());
		btnEstad.setOnClickListener(v -> {
			Intent i = Cliente(new Intent(getActivity(), FrmEstadisticas.class));
			i.putExtra("Pegar", "0");
			startActivity(i);
		});
		view.findViewById(R.id.btnLotProm).setOnClickListener(v -> LoteProm(0));
		view.findViewById(R.id.btnAgruprom).setOnClickListener(v -> AgruProm(""));
		// The Done action of the keyboard and a hardware Enter key-down both run PulsaOK;
		// returning true consumes the event.
		TextView.OnEditorActionListener enter = (v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
				PulsaOK();
				return true;
			}
			return false;
		};
		etArticulo.setOnEditorActionListener(enter);
		etPrese.setOnEditorActionListener(enter);

		// AbrirBD builds the gestors that the reads below use; any exception in the reads shows a
		// toast and the view is still returned with the fields set so far.
		if (AbrirBD()) {
			leeParametros();
			try {
				oGeneral = new GestorGeneral(db).leeGeneral();
				oAgente = new GestorAgente(db).leeAgente(oGeneral.getAge());
				oPedidosCab = new GestorPedCAB(db).leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro,
						Integer.parseInt(pcShEmisor), pdShNumero);
				GestorCliente gestorCLI = new GestorCliente(db);
				oCliente = gestorCLI.leeCliente(oPedidosCab.getCliente(), String.valueOf(oPedidosCab.getDE()));
				pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(oPedidosCab.getCliente(), oPedidosCab.getDE()));
				// The traceability mode is the character at index 12 of the general Fun string;
				// "0" turns lot handling off in GrabaLinea.
				pcTipoTRZ = oGeneral.getFun().substring(12, 13);
				if (gestorRENTA.HayTabla()) oTabRenta = gestorRENTA.leeTabRenta();
				// The fiscal regime may force one VAT type on every line.
				Cursor c = db.rawQuery("SELECT fcRegTipo FROM REGIMEN WHERE fiRegCod = ?",
						new String[]{String.valueOf(oPedidosCab.getRegFis())});
				// The regime's type counts only when it is all digits; otherwise piTivCli stays -1
				// and each line keeps its article's VAT type.
				if (c.moveToFirst() && c.getString(0) != null && c.getString(0).trim().matches("\\d+")) {
					piTivCli = Integer.parseInt(c.getString(0).trim());
				}
				c.close();
				// The delivery route is used when SelCli is "2", the movement route otherwise;
				// with the client it gives the visit order written in audits.
				piXXRuta = oGeneral.getSelCli().trim().equals("2") ? oPedidosCab.getRutRepa() : oPedidosCab.getRutMov();
				piXXOrden = new GestorOrdRutas(db).OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
				getActivity().setTitle(oPedidosCab.getDocDoc() + " " + oPedidosCab.getNomFis().trim());
			} catch (Exception e) {
				Toast.makeText(getActivity(), "FrmLineas " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The database opened in onCreateView is closed with the view and opened again only when
		// the view is created again.
		if (db != null) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, piMCondiciones, Menu.NONE, "Condiciones");
		menu.add(Menu.NONE, piMEscalados, Menu.NONE, "Escalados");
		menu.add(Menu.NONE, piMPEP, Menu.NONE, "Ficha PEP");
		menu.add(Menu.NONE, piMCatalogo, Menu.NONE, "Catálogo");
		super.onCreateOptionsMenu(menu, inflater);
	}

	/** The tiers while TmpSelAs holds them; the PEP sheet for a client with a PEP survey. */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The tiers item shows only while the database is open and TmpSel holds rows.
		menu.findItem(piMEscalados).setVisible(db != null && new GestorTmpSel(db).Hay());
		menu.findItem(piMPEP).setVisible(FrmVentas.plExistePep);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == piMCondiciones) {
			Intent i = new Intent(getActivity(), FrmAcotaCondiCli.class);
			i.putExtra("Cliente", oPedidosCab.getCliente());
			i.putExtra("DE", oPedidosCab.getDE());
			i.putExtra("Ruta", piXXRuta);
			startActivityForResult(i, piRCondiciones);
			return true;
		}
		if (item.getItemId() == piMEscalados) {
			Escalados();
			return true;
		}
		if (item.getItemId() == piMCatalogo) {
			Catalogo();
			return true;
		}
		if (item.getItemId() == piMPEP) {
			Intent i = Cliente(new Intent(getActivity(), FrmPEP.class));
			i.putExtra("NomC", pcPEPPos);
			i.putExtra("Obj", pcPEPObj);
			i.putExtra("Nego", piTabNego);
			startActivityForResult(i, piRPEP);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The PEP position is stored first, because the same PEP result also carries an article
		// handled just below.
		if (requestCode == piRPEP && resultCode == Activity.RESULT_OK) {
			// The sheet opens again where it was left, in the same objective mode.
			pcPEPPos = data.getStringExtra("descripcion");
			pcPEPObj = data.getStringExtra("objetivo");
		}
		// The article search and the PEP sheet both return a code and presentation, which are
		// typed into the fields and entered as if by hand.
		if ((requestCode == piRArticulo || requestCode == piRPEP) && resultCode == Activity.RESULT_OK) {
			etArticulo.setText(data.getExtras().get("codigo").toString().trim());
			etPrese.setText(data.getExtras().get("prese").toString());
			PulsaOK();
		}
		// The conditions screen answers a pick with result 78, and its extra is "art", not
		// "codigo".
		if (requestCode == piRCondiciones && resultCode == 78) {
			etArticulo.setText(data.getExtras().get("art").toString().trim());
			etPrese.setText(data.getExtras().get("prese").toString());
			PulsaOK();
		}
		if (requestCode == piREscalados && resultCode == Activity.RESULT_OK) {
			mCallback.PintamosLinea(999, db);
		}
		// The catalogue's result code is not checked: DeCatalogo looks for a pick in the
		// preferences and otherwise takes the basket in TmpINV.
		if (requestCode == piRCatalogo) {
			DeCatalogo();
		}
		if (requestCode == piRAgru && resultCode == Activity.RESULT_OK && data != null) {
			Agrupacion(data.getStringExtra("AgCod"));
		}
		if (requestCode == piRLote && resultCode == Activity.RESULT_OK && data != null) {
			Lote(data.getIntExtra("iLotProm", 0), data.getStringExtra("cDes"));
		}
		// The lines are repainted whatever the sheet returns; a lot given by the sheet is
		// preferred over a grouping.
		if (requestCode == piRFicha) {
			mCallback.PintamosLinea(111, db);
			// The sheet ends with a promotional lot or grouping chosen in its notifications.
			if (resultCode == Activity.RESULT_OK && data != null) {
				int iLoteProm = data.getIntExtra("iLoteProm", 0);
				String cAgruProm = data.getStringExtra("cAgruProm");
				if (iLoteProm != 0) {
					LoteProm(iLoteProm);
				} else if (cAgruProm != null && !cAgruProm.trim().equals("")) {
					AgruProm(cAgruProm);
				}
			}
		}
	}

	/**
	 * Returns at once when the view has not been created yet.
	 */
	public void VerTeclado() {
		if (etArticulo == null) return;
		etArticulo.requestFocus();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etArticulo, InputMethodManager.SHOW_IMPLICIT);
	}

	/** The pager tells whether the lines page (true) or this one (false) is showing. */
	public void ArrasTrado(boolean lLineas) {
		if (etArticulo == null) return;
		if (lLineas) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etArticulo.getWindowToken(), 0);
		} else {
			etArticulo.requestFocus();
		}
	}

	/** Back on the entry page clears a code being typed; otherwise it goes to the lines, where the document is closed. */
	public void backButtonWasPressed() {
		if (!etArticulo.getText().toString().trim().equals("")) {
			Limpia();
		} else {
			mCallback.MoveraSRCD();
		}
	}

	/** Opens the line dialog on a line already written. */
	public void Modifica(int iLin, int iSub) {
		try {
			// The line is read by its full key; when it does not exist nothing opens.
			oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
					Integer.parseInt(pcShEmisor), pdShNumero, iLin, iSub);
			if (oPedidosLin == null) return;
			oArticulo = gestorART.leeArti(oPedidosLin.getArticulo(), oPedidosLin.getPress());
			if (oArticulo == null) {
				Aviso("Artículo " + oPedidosLin.getArticulo().trim() + " inexistente");
				return;
			}
			etArticulo.setText(oArticulo.getCodigo().trim());
			etPrese.setText(String.valueOf(oArticulo.getPrese()));
			// Opens in modify mode ("1") with the document's SRCD mark, so the dialog gets the
			// line's previous values.
			DialogoLin(pcShSRCD, "1", iLin, iSub);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Modifica() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/** Asks and cancels a line: its stock and lots go back, and the lines are numbered again. */
	public void Anula(final int iLin, final int iSub) {
		final PedidosLin oLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
				Integer.parseInt(pcShEmisor), pdShNumero, iLin, iSub);
		if (oLin == null) return;
		final Dialog dAnula = new Dialog(getActivity());
		dAnula.setContentView(R.layout.dialogo_anularlin);
		((TextView) dAnula.findViewById(R.id.textView6)).setText("¿Anular la línea " + iLin + " "
				+ oLin.getArticulo().trim() + " " + oLin.getDesc().trim() + "?");
		dAnula.findViewById(R.id.btNo).setOnClickListener(v -> dAnula.dismiss());
		dAnula.findViewById(R.id.btSi).setOnClickListener(v -> {
			dAnula.dismiss();
			AnulaLinea(oLin);
		});
		dAnula.show();
	}

	void AnulaLinea(PedidosLin oLin) {
		try {
			String cTipo = oPedidosCab.getTipoDoc();
			// Stock and store lots are returned only for documents other than "Pedido" and for
			// real articles; "***" lot headings hold no stock. The line's quantity and units are
			// passed as the previous values with 0 as the new ones.
			if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oLin.getArticulo().trim().equals("***")) {
				gestorALMA.ActuAlmacen(oLin.getArticulo(), oLin.getPress(), oPedidosCab.getDos(), 0, 0, "",
						oLin.getCan(), oLin.getUnd(), cTipo, oLin.getRecu(), oGeneral.getDeciCan());
				gestorALMATRZ.AnulaLineaLotes(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor),
						pdShNumero, cTipo, oLin.getLinea(), oLin.getSubLinea(), oGeneral.getDeciCan());
			}
			// The line's lot rows are removed for every document type, before the line itself;
			// Renumera then closes the gap in the numbering.
			gestorPEDLINTRZ.AnulaLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor),
					pdShNumero, oLin.getLinea(), oLin.getSubLinea());
			gestorPEDLIN.QuitaLin(pcShPedido, oLin.getLinea(), oLin.getSubLinea(), piShEjer, pcShSerie, piShCentro,
					Integer.parseInt(pcShEmisor), pdShNumero);
			gestorPEDLIN.Renumera(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
			mCallback.PintamosLinea(999, db);
			mCallback.MoveraSRCD();
		} catch (Exception e) {
			Aviso("ERROR (Anula) " + e.getMessage());
		}
	}

	/** Code and presentation typed: the article must exist, be negotiated for the client and, if inactive, be confirmed. */
	private void PulsaOK() {
		String cArt = etArticulo.getText().toString().trim();
		// A blank code does nothing.
		if (cArt.equals("")) return;
		String cPre = etPrese.getText().toString().trim();
		// With no presentation typed, an article that has presentations waits for one in the
		// presentation field; otherwise presentation "0" is used.
		if (cPre.equals("")) {
			if (gestorART.TienePrese(cArt)) {
				etPrese.requestFocus();
				return;
			}
			cPre = "0";
		}
		oArticulo = gestorART.leeArt(cArt, cPre, true);
		if (oArticulo == null) {
			Aviso("Artículo " + cArt + "/" + cPre + " inexistente");
			Limpia();
			return;
		}
		// Negotiation is checked only when the client has a negotiated table (piTabNego not 0).
		if (piTabNego != 0 && !SiNegociado(oArticulo)) {
			Aviso("Artículo no gestionable (No Negociado)");
			Limpia();
			return;
		}
		oPedidosLin = null;
		for (PedidosLin oYa : mCallback.ObtenerLineas()) {
			if (oYa.getArticulo().trim().equals(oArticulo.getCodigo().trim()) && oYa.getPress() == oArticulo.getPrese()
					&& oYa.getSubLinea() == 0) {
				new AlertDialog.Builder(getActivity()).setTitle(oArticulo.getDes())
						.setMessage("Artículo ya incluido en la línea " + oYa.getLinea() + " ¿Desea continuar?")
						.setPositiveButton("Si", (d, w) -> Inactivo())
						.setNegativeButton("No", (d, w) -> Limpia()).show();
				return;
			}
		}
		Inactivo();
	}

	private void Inactivo() {
		// Situation 0 asks before opening the dialog for a new line.
		if (oArticulo.getSituacion() == 0) {
			new AlertDialog.Builder(getActivity()).setTitle(oArticulo.getDes()).setMessage("Articulo INACTIVO ¿Desea continuar?")
					.setPositiveButton("Si", (d, w) -> DialogoLin("", "0", 0, 0))
					.setNegativeButton("No", (d, w) -> Limpia()).show();
		} else {
			DialogoLin("", "0", 0, 0);
		}
	}

	/**
	 * The client's negotiated table must hold the article, at the most specific level found
	 * (article, any presentation, division, family and subfamily, family, group, section,
	 * manufacturer, brand), unless NegoExc excludes it for that level.
	 */
	private boolean SiNegociado(Articulo a) {
		// The code is left-padded to 15 and becomes part of each level's key. Levels are tried in
		// the order listed and the first with any NegoLin row decides, so a match at article level
		// makes the general levels irrelevant. With no level found the article is not negotiated.
		String cArt = MdShared.LPAD(a.getCodigo().trim(), 15);
		int iPre = a.getPrese();
		// Each row is the level filter and its exclusion key. Presentation 5 gives the padded code
		// plus "0005", and the any-presentation level uses "1000". Family 12 with subfamily 3
		// gives 22 spaces plus "0012003".
		Object[][] aNiv = {
				{"1 AND fcNegArt = ? AND fiNegPres = " + iPre, cArt + String.format(Locale.US, "%04d", iPre)},
				{"1 AND fcNegArt = ? AND fiNegPres = 1000", cArt + "1000"},
				{"2 AND fiNegDiv = " + a.getDiv(), MdShared.Repite(" ", 19) + String.format(Locale.US, "%03d", a.getDiv())},
				{"3 AND fiNegFam = " + a.getfam() + " AND fiNegSub = " + a.getSubf(),
						MdShared.Repite(" ", 22) + String.format(Locale.US, "%04d%03d", a.getfam(), a.getSubf())},
				{"4 AND fiNegFam = " + a.getfam(), MdShared.Repite(" ", 22) + String.format(Locale.US, "%04d", a.getfam())},
				{"5 AND fiNegGru = " + a.getGru(), MdShared.Repite(" ", 29) + String.format(Locale.US, "%03d", a.getGru())},
				{"6 AND fiNegSecc = " + a.getSecc(), MdShared.Repite(" ", 32) + String.format(Locale.US, "%03d", a.getSecc())},
				{"7 AND fiNegFab = " + a.getFab(), MdShared.Repite(" ", 35) + String.format(Locale.US, "%04d", a.getFab())},
				{"8 AND fiNegMar = " + a.getMar(), MdShared.Repite(" ", 38) + String.format(Locale.US, "%03d", a.getMar())}};
		for (int i = 0; i < aNiv.length; i++) {
			Cursor c = db.rawQuery("SELECT fiNegNum FROM NegoLin WHERE fiNegNum = " + piTabNego + " AND fiNegNiv = " + aNiv[i][0],
					i < 2 ? new String[]{cArt} : null);
			boolean lHay = c.moveToFirst();
			c.close();
			if (lHay) {
				// The exclusion key is "A" and the level key, padded and cut to exactly 80
				// characters, matched together with the article and its presentation.
				String cClave = MdShared.RPAD("A" + aNiv[i][1], 80).substring(0, 80);
				c = db.rawQuery("SELECT fcNegExcClave FROM NegoExc WHERE fcNegExcClave = ? AND fcNegExcCodigo = ? AND fiNegExcDE = ?",
						new String[]{cClave, cArt, String.valueOf(iPre)});
				boolean lExcluido = c.moveToFirst();
				c.close();
				return !lExcluido;
			}
		}
		return false;
	}

	private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {
		// The dialog is refused for a client without CIF unless its type is 9, and while a traced
		// reload is unfinished; the queue is emptied so no further grouping or lot article
		// follows.
		String cNo = oCliente.getCif().trim().equals("") && oCliente.getTipoCli() != 9 ? "Cliente sin cif"
				: RecargasNOPreparadas() ? "Recarga sin finalizar" : "";
		if (!cNo.equals("")) {
			paPromo.clear();
			poPromo = null;
			Aviso(cNo);
			return;
		}
		ArtiDialogo = new ArtiDialogFragment();
		ArtiDialogo.mListener = this;
		ArtiDialogo.setCancelable(false);
		ArtiDialogo.plshServicioGPS = plshServicioGPS;
		ArtiDialogo.plDtoMercancia = false;
		ArtiDialogo.plFicha = false;
		// A grouping's article comes with its quantity and is accepted without waiting.
		ArtiDialogo.plCatalogo = poPromo != null;
		// The queued quantity is rounded to a whole number: "2.6" becomes 3.
		if (poPromo != null) ArtiDialogo.piCanCata = Math.round(MdShared.StringToFloat(poPromo[3]));
		ArtiDialogo.db = db;
		ArtiDialogo.gestorOFERTA = new GestorOfertas(db);
		ArtiDialogo.gestorPROMEXT = new GestorPromExt(db);
		ArtiDialogo.gestorAUDI = gestorAUDI;
		ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
		ArtiDialogo.gestorALMA = gestorALMA;
		ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
		ArtiDialogo.gestorALMAWW = new GestorAlmaWW(db);
		ArtiDialogo.gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
		ArtiDialogo.gestorONE = new GestorTmpONE(db);
		ArtiDialogo.gestorRENTA = gestorRENTA;
		ArtiDialogo.oCliente = oCliente;
		ArtiDialogo.oAgente = oAgente;
		ArtiDialogo.oArticulo = oArticulo;
		// Reservation and provision are read for this client and article and handed to the dialog
		// as they are.
		ArtiDialogo.oReserva = gestorART.DatosReserva(oCliente.getCodigo(), oCliente.getDE(), oArticulo.getCodigo(), oArticulo.getPrese());
		ArtiDialogo.pcProvision = gestorART.Provision(oCliente.getCodigo(), oCliente.getDE(), oArticulo.getCodigo(), oArticulo.getPrese());
		ArtiDialogo.oGeneral = oGeneral;
		ArtiDialogo.oPedidosCab = oPedidosCab;
		ArtiDialogo.oTabRenta = oTabRenta;
		ArtiDialogo.oArtiDat = new GestorArtiDat(db).leer(oArticulo.getCodigo(), String.valueOf(oArticulo.getPrese()));
		ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
		ArtiDialogo.pcClasesCLI = pcClasesCLI;
		ArtiDialogo.oTmpONE = null;
		ArtiDialogo.plPedImp = false;
		ArtiDialogo.pcShPedido = pcShPedido;
		ArtiDialogo.piShEjercicio = piShEjer;
		ArtiDialogo.pcShSerie = pcShSerie;
		ArtiDialogo.piShCentro = piShCentro;
		ArtiDialogo.pcShEmisor = pcShEmisor;
		ArtiDialogo.pdShNumero = pdShNumero;
		ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
		ArtiDialogo.pcShSRCD = cSRCD;
		ArtiDialogo.pcShLicencia = pcShLicencia;
		ArtiDialogo.pcShURL = pcShURL;
		ArtiDialogo.pcShEmpresa = pcShEmpresa;
		ArtiDialogo.pcshDelegacion = pcShDelegacion;
		ArtiDialogo.pcCodArt = oArticulo.getCodigo();
		ArtiDialogo.piPress = oArticulo.getPrese();
		ArtiDialogo.pcDes = oArticulo.getDes();
		ArtiDialogo.pcResum = oArticulo.getRes();
		ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
		ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
		ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
		ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
		ArtiDialogo.pcCliPromInt = oCliente.getPromInt();
		ArtiDialogo.pcPromExt = oGeneral.getPrEx();
		ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
		ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
		ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
		ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
		ArtiDialogo.pcGenFun = oGeneral.getFun();
		ArtiDialogo.pcUsuFUN = oAgente.getFUN();
		ArtiDialogo.pcUsuVAR = oAgente.getVAR();
		ArtiDialogo.pcAgeVar = oAgente.getVAR();
		ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
		ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
		ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
		ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
		ArtiDialogo.piTarifa = oPedidosCab.getTari();
		ArtiDialogo.pcDos = oPedidosCab.getDos();
		// The previous-lot setting is the character at index 30 of the agent's VAR.
		ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
		ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
		ArtiDialogo.plHayImg = gestorART.TieneIMG(oArticulo.getCodigo(), String.valueOf(oArticulo.getPrese()));
		ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
		ArtiDialogo.pcPV = oPedidosCab.getPV();
		ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
		ArtiDialogo.pcTR = oPedidosCab.getTR();
		ArtiDialogo.pcTienePrese = gestorART.TienePrese(oArticulo.getCodigo()) ? "1" : "0";
		ArtiDialogo.pcGesCAM = oAgente.getCAM();
		ArtiDialogo.pcProvNota = oPedidosCab.getProveedor();
		ArtiDialogo.plSWFR = false;
		ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
		ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
		ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
		ArtiDialogo.pcNoVendido = "0";
		ArtiDialogo.pcExclusivo = "0";
		// In modify mode the line's previous quantity, units and recovery are kept here for the
		// stock movement and also given to the dialog; a new line starts from zeros and "".
		if (cModi.equals("1")) {
			ArtiDialogo.pcModi = "1";
			ArtiDialogo.piLinea = iLin;
			ArtiDialogo.piSubLinea = iSubl;
			ArtiDialogo.plYaGrabada = true;
			ArtiDialogo.plSRCDLin = cSRCD.trim().equals("1");
			ArtiDialogo.oPedidosLin = oPedidosLin;
			pdCanAntes = oPedidosLin.getCan();
			pdUndAntes = oPedidosLin.getUnd();
			pcRecuAntes = oPedidosLin.getRecu();
			ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
			ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
			ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
			ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
			ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
			ArtiDialogo.pcExclusivo = oPedidosLin.getcExclusivo();
		} else {
			ArtiDialogo.pcModi = "0";
			ArtiDialogo.piLinea = 0;
			ArtiDialogo.piSubLinea = 0;
			ArtiDialogo.plYaGrabada = false;
			ArtiDialogo.plSRCDLin = false;
			pdCanAntes = 0;
			pdUndAntes = 0;
			pcRecuAntes = "";
			ArtiDialogo.piUndAntes = 0;
			ArtiDialogo.pdCanAntes = 0;
			ArtiDialogo.pdPreAntes = 0;
			ArtiDialogo.pdDtoAntes = 0;
			ArtiDialogo.pcRecuAntes = "";
		}
		// The dialog reports back through mListener, set to this fragment, into
		// setOnSubmitListener.
		ArtiDialogo.show(getParentFragmentManager(), "");
	}

	/** The line dialog's answer: "Grabar" a new line, "ReGrabar" a changed one, or "Cancelar". */
	@Override
	public void setOnSubmitListener(String cAccion, PedidosLin oLin, boolean lExceDto, boolean lExcePre) {
		try {
			if (cAccion.trim().equals("Grabar")) {
				// Queue lines are priced by their type: "P" sets the price to the value and "R" to
				// 0; otherwise a nonzero value becomes a discount of the queued type, and "O" with
				// no value becomes 100 % off. A lot's "D" 10 thus gives "%" 10, and "I" 2 gives
				// "I" 2.
				if (poPromo != null) {
					oLin.setFcClaveAP(pcClaveAP);
					oLin.setClaveLP(pcClaveLP);
					float dDto = MdShared.StringToFloat(poPromo[5]);
					if (poPromo[0].trim().equals("P") || poPromo[0].trim().equals("R")) {
						oLin.setPrecio(poPromo[0].trim().equals("P") ? dDto : 0);
					} else if (dDto != 0) {
						oLin.setTDto(poPromo[4]);
						oLin.setDto(dDto);
					} else if (poPromo[0].trim().equals("O")) {
						oLin.setTDto("%");
						oLin.setDto(100);
					}
				}
				// A lot's articles are sub-lines of its heading.
				boolean lLote = poPromo != null && !pcClaveLP.equals("");
				int iLinea = lLote ? piLineaLP
						: gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
				int iSub = lLote ? gestorPEDLIN.NumSubLineas(iLinea, pcShPedido, piShEjer, pcShSerie, piShCentro,
						Integer.parseInt(pcShEmisor), pdShNumero) + 1 : 0;
				// A line number above 999 is not written.
				if (iLinea > 999) {
					Aviso("Máximo numero de lineas ya grabadas");
				} else if (GrabaLinea(oLin, iLinea, iSub, lExceDto, lExcePre)) {
					mCallback.PintamosLinea(88, db);
				}
			}
			if (cAccion.trim().equals("ReGrabar")) {
				// A changed line is written again under its own line and sub-line; GrabaLinea
				// deletes the old row first.
				if (GrabaLinea(oLin, oLin.getLinea(), oLin.getSubLinea(), lExceDto, lExcePre)) {
					mCallback.PintamosLinea(999, db);
					mCallback.MoveraSRCD();
				}
			}
		} catch (Exception e) {
			Aviso("ERROR (Linea) " + e.getMessage());
		}
		// Whatever the answer, the dialog closes and the fields clear. "Cancelar" also empties the
		// queue, so the posted call then only sets poPromo to null.
		ArtiDialogo.dismiss();
		Limpia();
		if (cAccion.trim().equals("Cancelar")) paPromo.clear();
		// Posting lets the current dialog finish closing before the next queued article opens its
		// own.
		if (poPromo != null) etArticulo.post(this::SiguientePromo);
	}

	/**
	 * Writes the line (replacing it when it exists) with its deposit group, container tares, the
	 * header's goods discount, the VAT the regime forces, its lots from TmpONE, the stock movement
	 * of documents other than orders and the audit of price and discount exceptions.
	 */
	private boolean GrabaLinea(PedidosLin o, int iLinea, int iSub, boolean lExceDto, boolean lExcePre) {
		int iGrupoTR = 0, iTipoTR = 0;
		float dImpTR = 0;
		int iTer = Integer.parseInt(pcShEmisor);
		boolean lPedido = oPedidosCab.getDocDoc().trim().equals("Pedido");
		// The deposit group is taken when the agent's CAM has "0" at index 8, or when the header's
		// TipoTR and TR are both other than "0"; its type and amount come from Residuos, and stay
		// 0 when the group is not found.
		if (oAgente.getCAM().substring(8, 9).trim().equals("0")
				|| (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
			iGrupoTR = o.getGTR();
			Residuos oRes = new GestorResiduos(db).leeGrupoTR(iGrupoTR);
			if (oRes != null) {
				iTipoTR = MdShared.StringToInteger(oRes.getTipo());
				dImpTR = oRes.getImporte();
			}
		}
		// Container tares are set for documents other than orders when Envases is not "0", each
		// level only when it has a container code.
		if (!lPedido && !oGeneral.getEnvases().trim().equals("0")) {
			Articulo e;
			if ((e = Envase(oArticulo.getEAlm(), oArticulo.getPreEAlm())) != null) { o.setEnvAlmTar(e.getTara()); o.setEnvAlmTaV(e.getVArTara()); }
			if ((e = Envase(oArticulo.getEBas(), oArticulo.getPreEBas())) != null) { o.setEnvBasTar(e.getTara()); o.setEnvBasTaV(e.getVArTara()); }
			if ((e = Envase(oArticulo.getELog(), oArticulo.getPreELog())) != null) { o.setEnvLogTar(e.getTara()); o.setEnvLogTaV(e.getVArTara()); }
			if ((e = Envase(oArticulo.getECom(), oArticulo.getPreECom())) != null) { o.setEnvComTar(e.getTara()); o.setEnvComTaV(e.getVArTara()); }
			if ((e = Envase(oArticulo.getECsm(), oArticulo.getPreECsm())) != null) { o.setEnvCsmTar(e.getTara()); o.setEnvCsmTaV(e.getVArTara()); }
			if ((e = Envase(oArticulo.getEPes(), oArticulo.getPreEPes())) != null) { o.setEnvPesTar(e.getTara()); o.setEnvPesTaV(e.getVArTara()); }
		}
		// The header's goods discount goes as a line discount on plain lines of the document's sign.
		String cVar2 = oGeneral.getcVar2().substring(6, 7).trim();
		// Applies when the setting at index 6 of cVar2 is not "0", the header has a goods
		// discount, DOS is "0" and the line carries no offer, promotion, condition, discount,
		// promo mark or supplier. Quantities must be negative for type "V" and positive otherwise.
		// Setting "2" also marks the line with promotion 4.
		if (!cVar2.equals("0") && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")
				&& (o.getOfeCla().trim().equals("") || o.getOfe().trim().equals("0"))
				&& (o.getPrECla().trim().equals("") || o.getPrE().trim().equals("0"))
				&& (o.getCoECla().trim().equals("") || o.getCoE().trim().equals("0"))
				&& (oPedidosCab.getTipoDoc().trim().equals("V") ? o.getCan() < 0 : o.getCan() > 0)
				&& o.getDto() == 0 && o.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
			o.setTDto("%");
			o.setDto(oPedidosCab.getdDtoMer());
			o.setProm(cVar2.equals("2") ? 4 : 0);
		}
		int iTipIva = oArticulo.getTiva();
		String cTexTip = oArticulo.getcTipoIva();
		// A forced type also rebuilds the type text, as two digits and "100000" padded to 40: type
		// 7 gives "07100000" followed by spaces.
		if (piTivCli != -1) {
			iTipIva = piTivCli;
			cTexTip = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", iTipIva) + "100000", 40);
		}
		String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(o.getArticulo(), o.getPress()));
		// The values must follow COLUMNAS one for one, in the same order; the row id is taken from
		// siguienteID here.
		Object[] aValores = new Object[]{gestorPEDLIN.siguienteID(), pcShPedido, piShEjer, pcShSerie, piShCentro, iTer,
				pdShNumero, iLinea, iSub, o.getArticulo(), o.getPress(), o.getSiPress(), o.getSiDOS(), o.getDesc(), iTipIva,
				o.getTipArt(), o.getSecc(), o.getDiv(), o.getFam(), o.getSf(), o.getGru(), o.getFab(), o.getMar(),
				o.getSiUnd(), o.getMedi(), o.getMulti(), o.getUCom(), o.getULog(), o.getULoB(), o.getCalB(), o.getUAlm(),
				o.getUnd(), o.getCANAlm(), o.getCANBas(), o.getCANLog(), o.getCANCom(), o.getCANCsm(), o.getCan(),
				o.getEnvAlmCod(), o.getEnvAlmPrs(), o.getEnvAlmTar(), o.getEnvAlmTaV(), o.getEnvAlmCan(),
				o.getEnvBasCod(), o.getEnvBasPrs(), o.getEnvBasTar(), o.getEnvBasTaV(), o.getEnvBasCan(),
				o.getEnvLogCod(), o.getEnvLogPrs(), o.getEnvLogTar(), o.getEnvLogTaV(), o.getEnvLogCan(),
				o.getEnvComCod(), o.getEnvComPrs(), o.getEnvComTar(), o.getEnvComTaV(), o.getEnvComCan(),
				o.getEnvCsmCod(), o.getEnvCsmPrs(), o.getEnvCsmTar(), o.getEnvCsmTaV(), o.getEnvCsmCan(),
				o.getEnvPesCod(), o.getEnvPesPrs(), o.getEnvPesTar(), o.getEnvPesTaV(), o.getEnvPesCan(),
				o.getTara(), o.getPrecio(), o.getTDto(), o.getDto(), o.getDtoPP(), o.getIPV(), iGrupoTR, iTipoTR, dImpTR,
				o.getEsEnv(), o.getDep(), o.getFia(), o.getFianza(), o.getPesAlm(), o.getPesLog(), o.getPesCom(),
				o.getPesCsm(), o.getVolAlm(), o.getVolLog(), o.getVolCom(), o.getVolCsm(), o.getProm(), o.getRet(),
				o.getCoE(), o.getCoECla(), o.getCoETip(), o.getCoEVal(), o.getCoEApli(), o.getCoEPreRES(),
				o.getCoETipRES(), o.getCoEDtoRES(), o.getCoEPreAJU(), o.getCoELab(), o.getOfe(), o.getOfeCla(),
				o.getOfeTip(), o.getOfeValor(), o.getOfeAdi(), o.getOfeApli(), o.getOfePreRES(), o.getOfeTipRES(),
				o.getOfeDtoRES(), o.getOfeLabel(), o.getPrE(), o.getPrECla(), o.getPrETipo(), o.getPrEVal(),
				o.getPrEAdi(), o.getTrz(), o.getRecu(), o.getForNum(), o.getPrTarifa(), o.getInci(), o.getUltVta(),
				o.getUndCan(), o.getUndTol(), o.getTamU(), o.getTamC(), o.getPrAju(), o.getTeleventa(), o.getClaveLP(),
				"", "", "", "", 0, 0, 0, 0, 0, 0, o.getDesc1(), o.getcPrEApliFra(), cTexTip, cClaseART, o.getFcClaveAP(),
				o.getdPrEExterna(), o.getcPrERefeEsta(), o.getiReserva(), o.getcProvision(), o.getcExclusivo()};
		// Texts not set (a lot heading sets few) are written blank.
		for (int i = 0; i < aValores.length; i++) if (aValores[i] == null) aValores[i] = "";
		// One placeholder per value: three values would give "?,?,?".
		StringBuilder cParam = new StringBuilder("?");
		for (int i = 1; i < aValores.length; i++) cParam.append(",?");
		// Removing the old row, the insert, the lots, the stock and the audits commit together. An
		// exception shows a message and returns false, and endTransaction then rolls back, since
		// setTransactionSuccessful was not reached.
		db.beginTransaction();
		try {
			// Lots are handled only when the article is traced, traceability is on and the line
			// itself is marked traced.
			boolean lTrz = oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") && o.getTrz().trim().equals("1");
			// Writing over an existing line: its store lots are returned (documents other than
			// orders), then its lot rows and the row itself are deleted, so the insert below takes
			// the same line and sub-line.
			if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, iLinea, iSub)) {
				if (lTrz && !lPedido) {
					gestorALMATRZ.AnulaLineaLotes(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero,
							oPedidosCab.getTipoDoc(), iLinea, iSub, oGeneral.getDeciCan());
				}
				gestorPEDLINTRZ.AnulaLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, iLinea, iSub);
				gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, iLinea, iSub);
			}
			db.execSQL("INSERT INTO PedidosLin (" + COLUMNAS + ") VALUES (" + cParam + ")", aValores);
			if (lTrz) {
				// TmpONE holds the lots chosen in the dialog; each becomes a PedLinTRZ row with
				// the next lot number and moves store lot stock for documents other than orders.
				// TmpONE is then emptied so the next line starts without lots.
				Cursor rdr = db.rawQuery("SELECT fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fdONECan, fiONEUnd"
						+ " FROM TmpONE ORDER BY fiONE_ind", null);
				while (rdr.moveToNext()) {
					db.execSQL("INSERT INTO PedLinTRZ (fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi,"
									+ " fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad,"
									+ " fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,?,?,?)",
							new Object[]{gestorPEDLINTRZ.siguienteID(), pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero,
									iLinea, iSub, gestorPEDLINTRZ.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero),
									rdr.getInt(6), rdr.getFloat(5), MdShared.LoteBD(rdr.getString(0).trim(), 20), rdr.getString(1),
									rdr.getString(2), rdr.getString(3), rdr.getString(4)});
					if (!lPedido && !oArticulo.getCodigo().trim().equals("***")) {
						gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdr.getString(0), rdr.getString(1),
								rdr.getString(2), rdr.getString(3), rdr.getString(4), rdr.getFloat(5), rdr.getInt(6), 0,
								o.getRecu(), 0, 0, 0, oPedidosCab.getTipoDoc(), "R", oGeneral.getDeciCan(), "0");
					}
				}
				rdr.close();
				db.delete("TmpONE", null, null);
			}
			// The stock moves with the new quantity, units and recovery beside the previous ones
			// kept in DialogoLin; orders and "***" headings move none.
			if (!lPedido && !oArticulo.getCodigo().trim().equals("***")) {
				gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosCab.getDos(), o.getCan(), o.getUnd(),
						o.getRecu(), pdCanAntes, pdUndAntes, oPedidosCab.getTipoDoc(), pcRecuAntes, oGeneral.getDeciCan());
			}
			String cADN = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", iLinea)
					+ " Art:" + o.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", o.getPress())
					+ " Can:" + MdShared.fFormataVer(o.getCan(), oGeneral.getDeciCan()).trim()
					+ " Pre:" + MdShared.fFormataVer(o.getPrecio(), oGeneral.getDeciPre()).trim()
					+ " Dto:" + MdShared.fFormataVer(o.getDto(), oGeneral.getDeciDto()).trim(), 40).substring(0, 40);
			// Code 979 is written for a discount exception and 978 for a price exception, both
			// inside the transaction.
			if (lExceDto) Audita(979, cADN);
			if (lExcePre) Audita(978, cADN);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Aviso("ERROR (GrabaLinea) " + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Column order must match the values built in GrabaLinea.
	 */
	private static final String COLUMNAS = "fiPedLin_Ind, fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiLinea, fiSubLinea,"
			+ " fcArticulo, fiPress, fcSiPress, fcSiDOS, fcDesc, fiTIVA, fcTipArt, fiSecc, fiDiv, fiFam, fiSf, fiGru, fiFab, fiMar,"
			+ " fcSiUnd, fiMedi, fdMulti, fdUCom, fdULog, fdULoB, fdCalB, fdUAlm, fiUnd, fdCANAlm, fdCANBas, fdCANLog, fdCANCom,"
			+ " fdCANCsm, fdCan, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmTar, fcEnvAlmTaV, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs,"
			+ " fdEnvBasTar, fcEnvBasTaV, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogTar, fcEnvLogTaV, fdEnvLogCan,"
			+ " fcEnvComCod, fiEnvComPrs, fdEnvComTar, fcEnvComTaV, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fdEnvCsmTar,"
			+ " fcEnvCsmTaV, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesTar, fcEnvPesTaV, fdEnvPesCan, fdTara, fdPrecio,"
			+ " fcTDto, fdDto, fcDtoPP, fdIPV, fiGTR, fiTR, fdITR, fcEsEnv, fcDep, fcFia, fdFia, fdPesAlm, fdPesLog, fdPesCom,"
			+ " fdPesCsm, fdVolAlm, fdVolLog, fdVolCom, fdVolCsm, fiProm, fcRet, fcCoE, fcCoECla, fiCoETip, fdCoEVal, fiCoEApli,"
			+ " fdCoEPreRES, fcCoETipRES, fdCoEDtoRES, fdCoEPreAJU, fcCoELab, fcOfe, fcOfeCla, fiOfeTip, fdOfeValor, fdOfeAdi,"
			+ " fiOfeApli, fdOfePreRES, fcOfeTipRES, fdOfeDtoRES, fcOfeLabel, fcPrE, fcPrECla, fiPrETipo, fdPrEVal, fdPrEAdi,"
			+ " fcTrz, fcRecu, fcForNum, fdPrTarifa, fcInci, fcUltVta, fdUndCan, fdUndTol, fdTamU, fdTamC, fdPrAju, fcTeleventa,"
			+ " fcClaveLP, fcQuinL, fcHRL, fcSubv, fcGesAC, fdImpu1, fdImpu2, fdImpu3, fdImpu4, fdImpu5, fdImpu6, fcDesc1,"
			+ " fcPrEApliFra, fcPelTipoIva, fcClasesART, fcClaveAP, fdPrEExterna, fcPrERefeEsta, fiReserva, fcProvision,"
			+ " fcDepoExc";

	/** The container article of one packaging level, when the level has one. */
	private Articulo Envase(String cCod, int iPre) {
		// Null, blank or "-1" means the level has no container.
		if (cCod == null || cCod.trim().equals("") || cCod.trim().equals("-1")) return null;
		return gestorART.leeArtEnva(cCod, String.format(Locale.getDefault(), "%03d", iPre));
	}

	private void Audita(int iCodigo, String cComent) {
		// A GPS audit is written when GPS is enabled in the preferences and a location can be
		// read; otherwise a plain audit. The service is stopped whenever it was created.
		ServicioGPS ServGPS = plshServicioGPS ? new ServicioGPS(getActivity()) : null;
		if (ServGPS != null && ServGPS.canGetLocation()) {
			gestorAUDIGPS.Graba(iCodigo, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie,
					piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComent,
					ServGPS.getLatitude(), ServGPS.getLongitude());
		} else {
			gestorAUDI.Graba(iCodigo, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie,
					piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, cComent);
		}
		if (ServGPS != null) ServGPS.stopUsingGPS();
	}

	/** True while a traced reload line lacks lots for its whole quantity: no sale until it is prepared. */
	private boolean RecargasNOPreparadas() {
		boolean lRes = false;
		// Takes every reload line whose article is traced, sums its lots with a non-blank lot
		// code, and reports true at the first line whose sum differs from its quantity; the loop
		// stops there.
		Cursor c = db.rawQuery("SELECT A.fiTralNum, A.fiTralLin, A.fdTralCan FROM TrasLin A, Articulos B"
				+ " WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese AND TRIM(B.fcArtTrz) = '1'", null);
		while (c.moveToNext() && !lRes) {
			Cursor c2 = db.rawQuery("SELECT SUM(fdTrzlCan) FROM TrasLinTRZ WHERE fiTrzlCod = ? AND fiTrzlLin = ?"
					+ " AND TRIM(fcTrzlLote) <> ''", new String[]{String.valueOf(c.getInt(0)), String.valueOf(c.getInt(1))});
			if (c2.moveToFirst() && c2.getFloat(0) != c.getFloat(2)) lRes = true;
			c2.close();
		}
		c.close();
		return lRes;
	}

	private void ConsultaArticulos() {
		Intent i = new Intent(getActivity(), FrmConArtVenta.class);
		i.putExtra("proveedor", oPedidosCab.getProveedor());
		i.putExtra("agevar", oAgente.getVAR());
		i.putExtra("tipo", oPedidosCab.getDocDoc());
		i.putExtra("decican", oGeneral.getDeciCan());
		i.putExtra("presentaciones", "");
		i.putExtra("Tabnego", piTabNego);
		// The client's featured-articles table, searched too when marked as negotiated.
		Cursor c = db.rawQuery("SELECT fiCliTabDesta, fcCliTabDestNego FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = ?",
				new String[]{oPedidosCab.getCliente(), String.valueOf(oPedidosCab.getDE())});
		if (c.moveToFirst()) {
			i.putExtra("TabDesta", c.getInt(0));
			i.putExtra("TabDestaNeg", MdShared.StringToInteger(c.getString(1)));
		}
		c.close();
		startActivityForResult(i, piRArticulo);
	}

	/**
	 * The grouping accepted in FrmAgruProm left its articles and quantities in TmpAP: each becomes
	 * a line through the line dialog (quantity given, accepted at once), keyed by the grouping;
	 * the gift lines ("O") go free unless the grouping gives their discount.
	 */
	private void Agrupacion(String cAgCod) {
		// Only rows with a positive quantity are queued, by line and sub-line; the lot key is
		// cleared so these lines are not taken as lot sub-lines.
		paPromo.clear();
		pcClaveAP = cAgCod;
		pcClaveLP = "";
		Cursor c = db.rawQuery("SELECT fcTmpAPTiL, fcTmpAPCod, fiTmpAPPress, fdTmpAPCan, fcTmpAPTdt, fdTmpAPDto FROM TmpAP"
				+ " WHERE fdTmpAPCan > 0 ORDER BY fiTmpAPLin, fiTmpAPSub", null);
		while (c.moveToNext()) {
			paPromo.add(new String[]{c.getString(0), c.getString(1), String.valueOf(c.getInt(2)), String.valueOf(c.getFloat(3)),
					c.getString(4), String.valueOf(c.getFloat(5))});
		}
		c.close();
		SiguientePromo();
	}

	private void SiguientePromo() {
		// Takes the first queued entry; one whose article no longer exists is skipped and the next
		// is tried, and an empty queue leaves poPromo null.
		poPromo = paPromo.isEmpty() ? null : paPromo.remove(0);
		if (poPromo == null) return;
		oArticulo = gestorART.leeArt(poPromo[1], poPromo[2], true);
		if (oArticulo == null) {
			SiguientePromo();
			return;
		}
		// No line is loaded, so the dialog opens as a new line.
		oPedidosLin = null;
		DialogoLin("", "0", 0, 0);
	}

	/** The catalogue in sale mode (client, document, negotiated table, basket): waiting for a pick, basket empty. */
	private void Catalogo() {
		// The preference flags and GestorTmpInv's Acerado run before the catalogue opens, so it
		// starts with them reset.
		getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit()
				.putBoolean("siCata", false).putBoolean("filtros", false).commit();
		new GestorTmpInv(db).Acerado();
		Intent i = new Intent(getActivity(), FrmGridViewCata.class);
		i.putExtra("CODIGO", 1);
		i.putExtra("Cliente", oPedidosCab.getCliente());
		i.putExtra("DE", oPedidosCab.getDE());
		i.putExtra("cpedido", pcShPedido);
		i.putExtra("piTabNego", piTabNego);
		i.putExtra("Lineas", 1);
		startActivityForResult(i, piRCatalogo);
	}

	/**
	 * The article the catalogue's sheet picked (prefs codigoArt/presentacion, read and removed) goes
	 * as one from FrmConArtVenta; otherwise each article of the basket (TmpINV) goes through the
	 * line dialog with its quantity, accepted at once.
	 */
	private void DeCatalogo() {
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		String cCod = prefe.getString("codigoArt", "");
		String cPre = prefe.getString("presentacion", "");
		// The pick is removed from the preferences right after reading, so a later return from the
		// catalogue does not enter it again.
		prefe.edit().remove("codigoArt").remove("presentacion").commit();
		if (!cCod.equals("")) {
			etArticulo.setText(cCod);
			etPrese.setText(cPre);
			PulsaOK();
			return;
		}
		paPromo.clear();
		pcClaveAP = "";
		pcClaveLP = "";
		Cursor c = db.rawQuery("SELECT INVArt, INVPress, INVCan FROM TmpINV", null);
		while (c.moveToNext()) {
			// Basket quantities are read as whole numbers; type "" with discount 0 leaves the
			// dialog's price and discount unchanged.
			paPromo.add(new String[]{"", c.getString(0), String.valueOf(c.getInt(1)), String.valueOf(c.getInt(2)), "%", "0"});
		}
		c.close();
		SiguientePromo();
	}

	/** The tier groups left in TmpSelAs: the one chosen is written as gift sub-lines of the last line. */
	private void Escalados() {
		Intent i = new Intent(getActivity(), FrmEscalados.class);
		i.putExtra("Pedido", pcShPedido);
		i.putExtra("Serie", pcShSerie);
		i.putExtra("Ejercicio", piShEjer);
		i.putExtra("Centro", piShCentro);
		i.putExtra("Terminal", pcShEmisor);
		i.putExtra("Numero", pdShNumero);
		i.putExtra("DocDoc", oPedidosCab.getDocDoc());
		i.putExtra("TipoDocu", oPedidosCab.getTipoDoc());
		i.putExtra("TipoTRZ", pcTipoTRZ);
		i.putExtra("AgePV", oAgente.getCAM().substring(9, 10));
		i.putExtra("AgeTR", oAgente.getCAM().substring(8, 9));
		i.putExtra("TipoTR", oPedidosCab.getTipoTR());
		i.putExtra("TR", oPedidosCab.getTR());
		i.putExtra("Tarifa", oPedidosCab.getTari());
		startActivityForResult(i, piREscalados);
	}

	/** The consumption sheet of the client, writing into this document. */
	private void Ficha() {
		Intent i = new Intent(getActivity(), FrmVPFicha.class);
		i.putExtra("pedido", pcShPedido);
		i.putExtra("ejercicio", piShEjer);
		i.putExtra("serie", pcShSerie);
		i.putExtra("centro", piShCentro);
		i.putExtra("emisor", pcShEmisor);
		i.putExtra("numero", pdShNumero);
		i.putExtra("Modifica", "0");
		i.putExtra("orden", "1");
		startActivityForResult(i, piRFicha);
	}

	/** The promotional lots (or the one the sheet pointed at): the one tapped is sold in this document. */
	private void LoteProm(int iLotProm) {
		Intent i = new Intent(getActivity(), FrmLotProm.class);
		i.putExtra("aviso", false);
		i.putExtra("iLotProm", iLotProm);
		startActivityForResult(i, piRLote);
	}

	/**
	 * The lot chosen in FrmLotProm becomes a "***" heading line with its name and key (LP, the lot
	 * in six digits, 000, one lot 001); its LOTESPROMA articles then go through the line dialog as
	 * sub-lines with the same key, priced by their type: D % off, I amount off, P price, R free.
	 */
	private void Lote(int iLote, String cDes) {
		paPromo.clear();
		pcClaveAP = "";
		// Lot 42 gives the key "LP000042000001".
		pcClaveLP = String.format(Locale.US, "LP%06d000001", iLote);
		// The heading takes the next free line, and every article of the lot becomes a sub-line of
		// it.
		piLineaLP = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);
		PedidosLin o = new PedidosLin();
		o.setArticulo("***");
		o.setDesc(cDes);
		o.setTeleventa("0");
		o.setClaveLP(pcClaveLP);
		o.setOfeCla("");
		o.setPrECla("");
		o.setCoECla("");
		// The heading line is coded "***", which the stock steps in GrabaLinea skip.
		oArticulo = new Articulo("***", 0, 0, "");
		// If the heading cannot be written, the lot's articles are not queued.
		if (!GrabaLinea(o, piLineaLP, 0, false, false)) return;
		mCallback.PintamosLinea(88, db);
		Cursor c = db.rawQuery("SELECT fcLPATipo, fcLPACodigo, fiLPAPres, fdLPACan, fdLPAValor FROM LOTESPROMA WHERE fiLPANum = ?",
				new String[]{String.valueOf(iLote)});
		while (c.moveToNext()) {
			String cTip = c.getString(0).trim();
			paPromo.add(new String[]{cTip, c.getString(1), String.valueOf(c.getInt(2)), String.valueOf(c.getFloat(3)),
					cTip.equals("I") ? "I" : "%", String.valueOf(c.getFloat(4))});
		}
		c.close();
		SiguientePromo();
	}

	private void AgruProm(String cAgprom) {
		Intent i = new Intent(getActivity(), FrmAgruProm.class);
		i.putExtra("btninfo", false);
		i.putExtra("plAviso", false);
		i.putExtra("TipoDoc", oPedidosCab.getTipoDoc());
		i.putExtra("Cliente", oCliente.getCodigo());
		i.putExtra("DE", oCliente.getDE());
		i.putExtra("Docdoc", oPedidosCab.getDocDoc());
		i.putExtra("tabnego", piTabNego);
		i.putExtra("Canal", oCliente.getCanal());
		i.putExtra("Estab", oCliente.getEstab());
		i.putExtra("Tipologia", oCliente.getTipologia());
		i.putExtra("Fide", oCliente.getFideliza());
		String cFec = oPedidosCab.getFecha();
		// A ten-character dd/mm/yyyy date is sent as yyyymmdd; any other length goes unchanged.
		i.putExtra("Fecha", cFec.length() == 10 ? cFec.substring(6, 10) + cFec.substring(3, 5) + cFec.substring(0, 2) : cFec);
		i.putExtra("cAgprom", cAgprom);
		startActivityForResult(i, piRAgru);
	}

	private Intent Cliente(Intent i) {
		i.putExtra("Cliente", oPedidosCab.getCliente());
		i.putExtra("DE", oPedidosCab.getDE());
		i.putExtra("NomF", oPedidosCab.getNomFis());
		i.putExtra("NomC", oPedidosCab.getNomCom());
		i.putExtra("DOS", oPedidosCab.getDos().trim().equals("1"));
		i.putExtra("Prov", oPedidosCab.getProveedor());
		return i;
	}

	private void Limpia() {
		etArticulo.setText("");
		etPrese.setText("");
		etArticulo.requestFocus();
	}

	private void leeParametros() {
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShEmpresa = prefe.getString("empresa", "");
		pcShDelegacion = prefe.getString("delegacion", "0");
		pcShLicencia = prefe.getString("licencia", "");
		plshServicioGPS = prefe.getBoolean("sdGPS", false);
		// The service address is built from the stored host, port and service name, with
		// "/wsa/wsa1" when no name is stored.
		pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
	}

	/**
	 * Every gestor shares this one connection; it is closed in onDestroyView.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			gestorART = new GestorArt(db);
			gestorPEDLIN = new GestorPedLIN(db);
			gestorPEDLINTRZ = new GestorPedLinTRZ(db);
			gestorALMA = new GestorAlmacen(db);
			gestorALMATRZ = new GestorAlmacenTRZ(db);
			gestorAUDI = new GestorAuditoria(db);
			gestorAUDIGPS = new GestorAuditoriaGPS(db);
			gestorRENTA = new GestorRenta(db);
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void Aviso(String cMensaje) {
		new AlertDialog.Builder(getActivity()).setTitle("Líneas").setMessage(cMensaje)
				.setNeutralButton("Aceptar", null).show();
	}
}
