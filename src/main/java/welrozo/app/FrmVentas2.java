/*
 * Shows the client card and that client's documents stored in PedidosCab. The host must call
 * CargaInicial before the buttons are used, because their handlers read oCliente and oAgente. A
 * document is opened in FrmVPArtVenta with its six-part key. With the web service, a sent document
 * goes through a chain of calls: MarcaMod marks it, FinalCorrecto either deletes it in the back
 * office or reads its lines back, and the matching callback deletes it locally or rewrites its
 * lines and reopens it as a modification. oPedSel carries the document between these asynchronous
 * steps.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import welrozo.WeService.WSBeans.WSLineaVta;
import welrozo.WeService.WSBorraDocVenta;
import welrozo.WeService.WSImagenesCliente;
import welrozo.WeService.WSLeeDoc;
import welrozo.WeService.WSMarcaMod;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorSeriePlus;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;

/**
 * Page 2 of FrmVPVentas: the card of the client chosen on page 1 and its documents. It opens a new
 * order, delivery note or invoice (or reopens a stored one) in FrmVPArtVenta, and the client's
 * collections, notices, plan, lent equipment, data protection and sales. With the web service, a
 * sent document is cancelled or read back from the back office and reopened to be modified.
 */
public class FrmVentas2 extends Fragment implements WSImagenesCliente.AsyncResponse, WSMarcaMod.AsyncResponse,
		WSBorraDocVenta.AsyncResponse, WSLeeDoc.AsyncResponse {

	/**
	 * Request code for the line entry; RESULT_OK from it ends the visit.
	 */
	private static final int piRDocumento = 1;
	private static final int piRDevueltos = 2;
	/**
	 * Started through the activity's startActivityForResult, so this result reaches the host, not
	 * this fragment.
	 */
	private static final int piRCobros = 9;

	llamadasActivity mllamar;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private General oGeneral;
	private Agente oAgente;
	private Cliente oCliente;
	private Entrega oEntrega;
	private boolean plDos, plTieneEstad;
	private int piRuta = 0;
	/**
	 * Set in FinalCorrecto and read by the delete and read-back callbacks, so only one document
	 * can be in that chain at a time.
	 */
	private PedidosCab oPedSel;
	/**
	 * Kept in the same order as the list rows built in CargaDocumentos, so a row's position
	 * indexes its header.
	 */
	private final ArrayList<PedidosCab> Lista_doc = new ArrayList<>();

	private TextView tvCliente, tvNomCom, tvCif, tvDireccion, tvTelefono, tvUsuario, tvDos;
	private LinearLayout lyDocumentos;
	private Button btnPedido, btnAlbaran, btnFactura, btnCobros, btnPlan, btnProteccion, btnImagenes;
	private CheckBox chkDevolucion;
	private ListView lvDocumentos;

	public interface llamadasActivity {
		void Volver();
	}

	public static FrmVentas2 newInstance() {
		return new FrmVentas2();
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
		View view = inflater.inflate(R.layout.pantalla_ventas2, container, false);
		tvCliente = view.findViewById(R.id.tvCliente);
		tvNomCom = view.findViewById(R.id.tvNomCom);
		tvCif = view.findViewById(R.id.tvCif);
		tvDireccion = view.findViewById(R.id.tvDireccion);
		tvTelefono = view.findViewById(R.id.tvTelefono);
		tvUsuario = view.findViewById(R.id.tvUsuario);
		tvDos = view.findViewById(R.id.tvDos);
		lyDocumentos = view.findViewById(R.id.lyDocumentos);
		btnPedido = view.findViewById(R.id.btnPedido);
		btnAlbaran = view.findViewById(R.id.btnAlbaran);
		btnFactura = view.findViewById(R.id.btnFactura);
		chkDevolucion = view.findViewById(R.id.chkDevolucion);
		btnCobros = view.findViewById(R.id.btnCobros);
		btnPlan = view.findViewById(R.id.btnPlan);
		btnProteccion = view.findViewById(R.id.btnProteccion);
		btnImagenes = view.findViewById(R.id.btnImagenes);
		lvDocumentos = view.findViewById(R.id.lvDocumentos);

		// The series is the first letter of the document kind given here.
		btnPedido.setOnClickListener(v -> NuevoDocumento("Pedido"));
		btnAlbaran.setOnClickListener(v -> NuevoDocumento("Albaran"));
		btnFactura.setOnClickListener(v -> NuevoDocumento("Factura"));
		btnCobros.setOnClickListener(v -> {
			// Request 9: the host rebuilds the rutero with the collections made.
			getActivity().startActivityForResult(Extras(new Intent(getActivity(), FrmPendCobro.class)), piRCobros);
		});
		view.findViewById(R.id.btnAvisos).setOnClickListener(v -> {
			Intent i = Extras(new Intent(getActivity(), FrmAvisosCli.class));
			// The work date is sent in the tables' yyyyMMdd form.
			i.putExtra("fecha", FechaBD(oGeneral.getFecWork()));
			startActivity(i);
		});
		btnPlan.setOnClickListener(v -> {
			Intent i = new Intent(getActivity(), FrmVPDashboard.class);
			i.putExtra("dashboard", 2);
			i.putExtra("cliente", oCliente.getCodigo());
			i.putExtra("direnv", oCliente.getDE());
			i.putExtra("nomfis", oCliente.getNomFis());
			i.putExtra("nomcom", oCliente.getNomCom());
			i.putExtra("ruta", piRuta);
			startActivity(i);
		});
		view.findViewById(R.id.btnMedios).setOnClickListener(v -> startActivity(Extras(new Intent(getActivity(), FrmMedios.class))));
		btnProteccion.setOnClickListener(v -> {
			Intent i = new Intent(getActivity(), FrmProteccionDatos.class);
			String cSW = oCliente.getCliSW() == null ? "" : oCliente.getCliSW();
			i.putExtra("CODIGO", oCliente.getCodigo());
			i.putExtra("DE", oCliente.getDE());
			i.putExtra("NomFis", oCliente.getNomFis());
			i.putExtra("Cif", oCliente.getCif());
			// Characters 19 and 20 of CliSW are sent only when it is longer than 20 characters;
			// any shorter value sends "0" for both.
			i.putExtra("PTC", cSW.length() > 20 ? cSW.substring(19, 20) : "0");
			i.putExtra("PTT", cSW.length() > 20 ? cSW.substring(20, 21) : "0");
			i.putExtra("Ruta", piRuta);
			i.putExtra("CLINUEVO", false);
			i.putExtra("email", "");
			startActivity(i);
		});
		view.findViewById(R.id.btnVentasCli).setOnClickListener(v -> {
			Intent i = new Intent(getActivity(), FrmInfoVenCli.class);
			i.putExtra("cliente", oCliente.getCodigo());
			i.putExtra("de", oCliente.getDE());
			i.putExtra("nombre", oCliente.getNomFis());
			startActivity(i);
		});
		view.findViewById(R.id.btnEncuesta).setOnClickListener(v -> Encuestas());
		view.findViewById(R.id.btnImagenes).setOnClickListener(v -> {
			WSImagenesCliente ws = new WSImagenesCliente(URL(), getActivity(), Pref("empresa"), Pref("delegacion"),
					oCliente.getCodigo(), oCliente.getDE());
			// The image list comes back in FinalCorrectoImagenes.
			ws.respuestaWS = this;
			ws.execute();
		});
		view.findViewById(R.id.btnDevueltos).setOnClickListener(v -> {
			// Result 1 brings the document chosen to be modified.
			Intent i = new Intent(getActivity(), FrmArtDevueltos.class);
			i.putExtra("PedImp", false);
			startActivityForResult(i, piRDevueltos);
		});
		view.findViewById(R.id.btnVolver).setOnClickListener(v -> mllamar.Volver());
		lvDocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A tap reopens the stored document as not being modified.
				AbreDocumento(Lista_doc.get(position), false);
			}
		});
		lvDocumentos.setOnItemLongClickListener((parent, v, position, id) -> {
			// Only a document sent to the back office can be modified or cancelled there.
			if (!getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).getBoolean("tieneWS", false)) return false;
			final PedidosCab oCab = Lista_doc.get(position);
			new AlertDialog.Builder(getActivity()).setTitle(oCab.getDocDoc().trim() + " " + oCab.getSerie().trim() + "/" + (int) oCab.getNumero())
					.setItems(new String[]{"Modificar", "Anular"}, (d, iOpcion) -> MarcaMod(oCab, iOpcion == 1)).show();
			return true;
		});

		// The agent read is the one GENERAL names; its flags decide which document buttons show.
		if (AbrirBD()) {
			try {
				oGeneral = new GestorGeneral(db).leeGeneral();
				oAgente = new GestorAgente(db).leeAgente(oGeneral.getAge());
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (db != null) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
	}

	/**
	 * The client chosen on page 1, as the host loaded it on entering this page, with its delivery
	 * address and what the client page may offer.
	 */
	public void CargaInicial(Cliente oCli, Entrega oEnt, boolean lTienePcob, boolean lDos, boolean lTieneEstad,
							 String cUsuario, String cVarios, boolean lSoloCobro, boolean lDistribuidorGRE) {
		oCliente = oCli;
		oEntrega = oEnt;
		plTieneEstad = lTieneEstad;
		// Shows the trimmed code, the DE as three digits and the fiscal name, for example "C1/005
		// NAME".
		tvCliente.setText(oCli.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oCli.getDE())
				+ "  " + oCli.getNomFis().trim());
		tvNomCom.setText(oCli.getNomCom());
		tvCif.setText("CIF: " + oCli.getCif());
		// The delivery address and its phone are preferred; without one, the client's fiscal
		// address and first phone are shown.
		if (oEnt != null) {
			tvDireccion.setText((oEnt.getNombre() + " " + oEnt.getSigla() + " " + oEnt.getDomicilio() + " " + oEnt.getNumero()).trim()
					+ " - " + oEnt.getCodPos() + " " + oEnt.getPobla());
			tvTelefono.setText("Tlf: " + oEnt.getTlf1());
		} else {
			tvDireccion.setText((oCli.getSigla() + " " + oCli.getDomicilio() + " " + oCli.getNumero()).trim()
					+ " - " + oCli.getCodPos() + " " + oCli.getPoblacion());
			tvTelefono.setText("Tlf: " + oCli.getTelefono1());
		}
		tvUsuario.setText("Usuario: " + cUsuario);
		// With only collections allowed no document can be opened.
		lyDocumentos.setVisibility(lSoloCobro ? View.GONE : View.VISIBLE);
		// The first character of the agent's PED flags must be '1' for orders. Delivery notes and
		// invoices both depend on the first character of FAC.
		btnPedido.setVisibility(Flag(oAgente.getPED(), 0) ? View.VISIBLE : View.GONE);
		btnAlbaran.setVisibility(Flag(oAgente.getFAC(), 0) ? View.VISIBLE : View.GONE);
		btnFactura.setVisibility(Flag(oAgente.getFAC(), 0) ? View.VISIBLE : View.GONE);
		// Disabled rather than hidden when the client has no pending collections.
		btnCobros.setEnabled(lTienePcob);
		btnPlan.setVisibility(lDistribuidorGRE ? View.VISIBLE : View.GONE);
		btnImagenes.setVisibility(getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE)
				.getBoolean("tieneWS", false) ? View.VISIBLE : View.GONE);
		// Shown only when character 35 of cVarios (index 34) exists and is not '0'.
		btnProteccion.setVisibility(cVarios != null && cVarios.length() > 34 && cVarios.charAt(34) != '0' ? View.VISIBLE : View.GONE);
		// Each newly loaded client starts with the return mark off.
		chkDevolucion.setChecked(false);
		PintaDOS(lDos);
		CargaDocumentos();
	}

	public void PintaDOS(boolean lDos) {
		// Kept even when the view is gone, because NuevoDocumento reads it to set the DOS mark and
		// to drop the client's discount.
		plDos = lDos;
		if (tvDos != null) tvDos.setVisibility(lDos ? View.VISIBLE : View.GONE);
	}

	public void RecibeRuta(int iRuta) {
		piRuta = iRuta;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result from the line entry refreshes the list, so a document left open keeps
		// its place.
		if (requestCode == piRDocumento) {
			// A closed document ends the visit: back to the choice of client.
			if (resultCode == Activity.RESULT_OK) {
				mllamar.Volver();
			} else {
				CargaDocumentos();
			}
		}
		// Result 1 carries the document key in its extras; the number is read as a float, like
		// fdNumero.
		if (requestCode == piRDevueltos && resultCode == 1) {
			Bundle b = data.getExtras();
			PedidosCab oCab = new GestorPedCAB(db).leePedido(b.getString("documento"), b.getInt("Ejercicio"), b.getString("Serie"),
					b.getInt("Centro"), b.getInt("Terminal"), b.getFloat("Numero"));
			// A key with no stored header is ignored.
			if (oCab != null) MarcaMod(oCab, false);
		}
	}

	/** The back office marks the sent document as being modified (or to be cancelled, lAnular). */
	private void MarcaMod(PedidosCab oCab, boolean lAnular) {
		WSMarcaMod ws = new WSMarcaMod(URL(), getActivity(), Pref("empresa"), Pref("delegacion"), oCab.getEje(), oCab.getCentro(),
				oCab.getTermi(), oCab.getSerie(), oCab.getNumero(), oCab, lAnular);
		ws.respuestaWS = this;
		ws.execute();
	}

	/** Marked: a cancelled document is deleted there; one to modify has its lines read back. */
	@Override
	public void FinalCorrecto(PedidosCab oCab, boolean lAnular) {
		// The document is remembered for the delete or read-back callback that follows.
		oPedSel = oCab;
		if (lAnular) {
			WSBorraDocVenta ws = new WSBorraDocVenta(URL(), getActivity(), Pref("empresa"), Pref("delegacion"), oCab.getEje(), oCab);
			ws.respuestaWS = this;
			ws.execute();
		} else {
			WSLeeDoc ws = new WSLeeDoc(URL(), getActivity(), Pref("empresa"), Pref("delegacion"), oCab.getEje(), oCab.getSerie(),
					oCab.getCentro(), oCab.getTermi(), oCab.getNumero(), oCab.getDocDoc());
			ws.respuestaWS = this;
			ws.execute();
		}
	}

	@Override
	public void FinalError(String cMensaje) {
		Toast.makeText(getActivity(), cMensaje, Toast.LENGTH_LONG).show();
	}

	/** Cancelled in the back office: the document leaves the terminal too. */
	@Override
	public void FinalCorrectoBorraDoc() {
		// Clave's order (document, exercise, series, centre, terminal, number) matches the column
		// order of both statements.
		Object[] aClave = Clave(oPedSel);
		db.execSQL("DELETE FROM PedidosLin WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ? AND fdNum = ?", aClave);
		db.execSQL("DELETE FROM PedidosCab WHERE fcPedido = ? AND fiEje = ? AND fcSerie = ? AND fiCentro = ? AND fiTermi = ?"
				+ " AND fdNumero = ?", aClave);
		// The list is rebuilt so the cancelled document disappears from it.
		CargaDocumentos();
		Toast.makeText(getActivity(), "Documento anulado", Toast.LENGTH_LONG).show();
	}

	@Override
	public void FinalErrorBorraDoc(String cMensaje) {
		Toast.makeText(getActivity(), cMensaje, Toast.LENGTH_LONG).show();
	}

	/**
	 * The lines the back office keeps (rows of tmpLinVta, as WSLineaVta) replace the document's, which
	 * reopens in the line entry to be sent again as a modification.
	 */
	@Override
	public void FinalCorrectoLeeDoc(SoapObject pLinVta, SoapObject pLVTRZ, SoapObject pLinEnv) {
		// Only the lines are replaced; the stored header is kept.
		Object[] aClave = Clave(oPedSel);
		db.execSQL("DELETE FROM PedidosLin WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ? AND fdNum = ?", aClave);
		// Line ids start from the next free one and rise by one per line inserted.
		int iID = new GestorPedLIN(db).siguienteID();
		for (int i = 0; pLinVta != null && i < pLinVta.getPropertyCount(); i++) {
			SoapObject r = (SoapObject) pLinVta.getProperty(i);
			WSLineaVta o = new WSLineaVta(Entero(r, "tmpiLin"), Entero(r, "tmpiSubL"), Entero(r, "tmpiPrs"), Entero(r, "tmpiUni"), Entero(r, "tmpiProm"),
					Entero(r, "tmpiOfeTip"), Entero(r, "tmpiPrETip"), Entero(r, "tmpiCoeTip"), Texto(r, "tmpcArt"), Texto(r, "tmpcDes"), Texto(r, "tmpcDes1"),
					Texto(r, "tmpcTip"), Texto(r, "tmpcRecu"), Texto(r, "tmpcTipDto"), Texto(r, "tmpcClaveLP"), Texto(r, "tmpcOfeCla"), Texto(r, "tmpcPrECla"),
					Texto(r, "tmpcClasesArt"), Texto(r, "tmpcClaveAP"), Texto(r, "tmpcPrERefeEsta"), Texto(r, "tmpcProvision"), Texto(r, "tmpcDepoExc"),
					Decimal(r, "tmpdLog"), Decimal(r, "tmpdCan"), Decimal(r, "tmpdPre"), Decimal(r, "tmpdDto"), Decimal(r, "tmpdMulT"), Decimal(r, "tmpdUCom"),
					Decimal(r, "tmpdULog"), Decimal(r, "tmpdULoB"), Decimal(r, "tmpdCAlB"), Decimal(r, "tmpdUAlm"), Decimal(r, "tmpdPrEEXterna"), Decimal(r, "tmpdPrEVal"),
					Texto(r, "tmplTrz").equals("true"), Texto(r, "tmplReserva").equals("true"));
			// Forty-four positional markers take the first 44 values. The numbered ?45 and ?46
			// reuse the padded article code and presentation to look up the IVA type and IVA kind
			// in ARTICULOS; when no article matches, those columns get NULL.
			db.execSQL("INSERT INTO PedidosLin (fcPed, fiEje, fcSer, fiCen, fiTer, fdNum, fiPedLin_Ind, fiLinea, fiSubLinea, fiPress, "
					+ "fiUnd, fiProm, fiOfeTip, fiPrETipo, fiCoETip, fcArticulo, fcDesc, fcDesc1, fcTipArt, fcRecu, fcTDto, fcClaveLP, "
					+ "fcOfeCla, fcPrECla, fcClasesART, fcClaveAP, fcPrERefeEsta, fcProvision, fcDepoExc, fdCANLog, fdCan, fdPrecio, "
					+ "fdDto, fdMulti, fdUCom, fdULog, fdULoB, fdCalB, fdUAlm, fdPrEExterna, fdPrEVal, fcTrz, fiReserva, fcInci, "
					+ "fcTeleventa, fcFia, fcDtoPP, fiTIVA, fcPelTipoIva) "
					+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0','0','0',"
					+ "(SELECT fiArtTiva FROM ARTICULOS WHERE fcArtCodigo = ?45 AND fiArtPrese = ?46),"
					+ "(SELECT fcArtTipoIva FROM ARTICULOS WHERE fcArtCodigo = ?45 AND fiArtPrese = ?46))",
					new Object[]{aClave[0], aClave[1], aClave[2], aClave[3], aClave[4], aClave[5], iID++, o.getPiLin(), o.getPiSubL(),
							o.getPiPrs(), o.getPiUni(), o.getPiProm(), o.getPiOfeTip(), o.getPiPrETip(), o.getPiCoeTip(),
							MdShared.LPAD(o.getPcArt(), 15), o.getPcDes(), o.getPcDes1(), o.getPcTip(), o.getPcRecu(), o.getPcTipDto(),
							o.getPcClaveLP(), o.getPcOfeCla(), o.getPcPrECla(), o.getPcClasesArt(), o.getPcClaveAP(),
							o.getPcPrERefeEsta(), o.getPcProvision(), o.getPcDepoExc(), o.getPdLog(), o.getPdCan(), o.getPdPre(),
							o.getPdDto(), o.getPdMulT(), o.getPdUCom(), o.getPdULog(), o.getPdULoB(), o.getPdCAlB(), o.getPdUAlm(),
							o.getPdPrEEXterna(), o.getPdPrEVal(), o.isPlTrz() ? "1" : "0", o.isPlReserva() ? 1 : 0, "",
							MdShared.LPAD(o.getPcArt(), 15), o.getPiPrs()});
		}
		// Reopened as a modification, so the line entry sends it again as modified.
		AbreDocumento(oPedSel, true);
	}

	@Override
	public void FinalErrorLeeDoc(String cMensaje) {
		Toast.makeText(getActivity(), cMensaje, Toast.LENGTH_LONG).show();
	}

	private static Object[] Clave(PedidosCab oCab) {
		return new Object[]{oCab.getPedido(), oCab.getEje(), oCab.getSerie(), oCab.getCentro(), oCab.getTermi(), oCab.getNumero()};
	}

	/** A field of a row as text; an empty one comes as "anyType{}". */
	private static String Texto(SoapObject r, String cCampo) {
		// ksoap renders an empty field as "anyType{}", which is turned into an empty string here.
		String c = r.getProperty(cCampo).toString().trim();
		return c.equals("anyType{}") ? "" : c;
	}

	private static int Entero(SoapObject r, String cCampo) {
		// Read as a float and then cut to an int by the cast, so a value sent with decimals still
		// yields an integer.
		return (int) MdShared.StringToFloat(Texto(r, cCampo));
	}

	private static float Decimal(SoapObject r, String cCampo) {
		return MdShared.StringToFloat(Texto(r, cCampo));
	}

	private String URL() {
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		return "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
	}

	private int Pref(String cClave) {
		// A missing preference counts as "0".
		return MdShared.StringToInteger(getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).getString(cClave, "0"));
	}

	/**
	 * Opens a new document of the kind given for the client: next number of its series
	 * (SERIESPLUS), header from the client, the work date, route and the DOS mark.
	 */
	private void NuevoDocumento(String cDocDoc) {
		try {
			SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
			// The terminal number comes from the "emisor" preference.
			int iTer = MdShared.StringToInteger(prefe.getString("emisor", "0"));
			int iEje = oGeneral.getEje();
			String cSerie = cDocDoc.substring(0, 1);
			GestorSeriePlus gestorSERIE = new GestorSeriePlus(db);
			// The series counter is only advanced after the header insert succeeds, so a failed
			// insert leaves the number unused.
			float dNum = gestorSERIE.LeeNext(cSerie);
			// Exercise, series letter, terminal and number are padded to 4, 1, 2 and 8 characters;
			// exercise 5, series P, terminal 3 and number 12 give "0005P0300000012".
			String cPedido = String.format(Locale.US, "%04d%s%02d%08d", iEje, cSerie, iTer, (int) dNum);
			String cFecha = FechaBD(oGeneral.getFecWork());
			String cHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
			String cRegReq = "0";
			Cursor c = db.rawQuery("SELECT fdRegReq FROM REGIMEN WHERE fiRegCod = ?",
					new String[]{String.valueOf(oCliente.getRegimen())});
			// The value is "1" only when the client's regime row exists and its fdRegReq is not
			// zero.
			if (c.moveToFirst() && c.getFloat(0) != 0) cRegReq = "1";
			c.close();
			// The verde and residuos settings become "0" or "1", and each is written to two
			// columns.
			String cPV = oGeneral.getVerde().trim().equals("0") ? "0" : "1";
			String cTR = oGeneral.getResiduos().trim().equals("0") ? "0" : "1";
			// The return check sets "D", otherwise "V". A DOS document gets a 0 discount instead
			// of the client's.
			Object[] aValores = new Object[]{cPedido, iEje, cSerie, oAgente.getCentro(), iTer, dNum, cDocDoc,
					chkDevolucion.isChecked() ? "D" : "V", plDos ? "1" : "0", cFecha, cFecha, cHora,
					oGeneral.getAge(), oGeneral.getVen(), oCliente.getCodigo(), oCliente.getDE(), oCliente.getNomFis(),
					oCliente.getNomCom(), oCliente.getCif(), oCliente.getSigla(), oCliente.getDomicilio(),
					oCliente.getNumero(), oCliente.getCodPos(), oCliente.getPoblacion(), oCliente.getProvincia(), "", "", "",
					oCliente.getTarifa(), oCliente.getAgencia(), oCliente.getCanal(), oCliente.getEstab(),
					oCliente.getFideliza(), oCliente.getTipologia(), piRuta, piRuta, oCliente.getForPag(),
					oCliente.getRegimen(), cRegReq, cPV, cPV, cTR, cTR, 0, plDos ? 0 : oCliente.getDto(),
					oCliente.getdCliDtoMer(), "0", 0, "0", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			// One marker per value, so any value added to aValores needs its column added to the
			// insert as well.
			StringBuilder cParam = new StringBuilder("?");
			for (int i = 1; i < aValores.length; i++) cParam.append(",?");
			db.execSQL("INSERT INTO PedidosCab (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, "
					+ "fcDos, fcFechaMov, fcFechaSum, fcHoraMov, fiAge, fiVen, fcCliente, fiDE, fcNomFis, fcNomCom, fcNIF, "
					+ "fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFProv, fcProveedor, fcAlbaranNE, fcPedidoNE, fiTari, "
					+ "fiAgencia, fiCanal, fiEstab, fiFide, fcFacTipologia, fiRutMov, fiRutRepa, fiForPago, fiRegFis, "
					+ "fcRegFisReq, fcPV, fcTipoPV, fcTR, fcTipoTR, fiIvaProm, fdDtoQto, fdDtoMer, fcFacLog, fdLogImporte, "
					+ "fcGesFac, fdGesFacImp, fdFinPorce, fiFinIVA, fdFinPorIva, fdFinPorReq, fdFinImp, fdFinCiva, "
					+ "fdFinCreq, fdFianza, fdPagado, fdEfec) VALUES (" + cParam + ")", aValores);
			gestorSERIE.ActuContadorA(cSerie, dNum);
			CargaDocumentos();
			// The header is read back and opened at once for its lines.
			AbreDocumento(new GestorPedCAB(db).leePedido(cPedido, iEje, cSerie, oAgente.getCentro(), iTer, dNum), false);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "NuevoDocumento() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/** The lines of a document are taken in FrmVPArtVenta; lModifi: a sent one, to be sent again as modified. */
	private void AbreDocumento(PedidosCab oCab, boolean lModifi) {
		Intent i = new Intent(getActivity(), FrmVPArtVenta.class);
		i.putExtra("Pedido", oCab.getPedido());
		i.putExtra("Ejercicio", oCab.getEje());
		i.putExtra("Serie", oCab.getSerie());
		i.putExtra("Centro", oCab.getCentro());
		// The terminal number goes to the line entry as text, unlike the other key parts.
		i.putExtra("Terminal", String.format(Locale.getDefault(), "%d", oCab.getTermi()));
		i.putExtra("Numero", oCab.getNumero());
		i.putExtra("Tipo", oCab.getTipoDoc());
		i.putExtra("DocDoc", oCab.getDocDoc());
		i.putExtra("Dos", oCab.getDos());
		i.putExtra("SRCD", "0");
		i.putExtra("Tabnego", oCliente.getTabNego());
		i.putExtra("CodCli", oCab.getCliente());
		i.putExtra("DE", oCab.getDE());
		i.putExtra("NomFis", oCab.getNomFis());
		i.putExtra("Estad", plTieneEstad);
		i.putExtra("Modifi", lModifi);
		startActivityForResult(i, piRDocumento);
	}

	/** The client's documents kept in the terminal, oldest first. */
	private void CargaDocumentos() {
		// The list and its rows are rebuilt together, so their positions stay matched.
		Lista_doc.clear();
		ArrayList<String> aFilas = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcDos, "
						+ "fcFechaMov FROM PedidosCab WHERE fcCliente = ? AND fiDE = ? ORDER BY fcFechaMov, fcHoraMov, fdNumero",
				new String[]{oCliente.getCodigo(), String.valueOf(oCliente.getDE())});
		while (c.moveToNext()) {
			// The full header is read for each row, so a tap can reopen it.
			PedidosCab oCab = new GestorPedCAB(db).leePedido(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3),
					c.getInt(4), c.getFloat(5));
			Lista_doc.add(oCab);
			String cFec = c.getString(9) == null ? "" : c.getString(9);
			// An eight-character date is shown as dd/MM/yyyy; any other length is shown as stored.
			if (cFec.length() == 8) cFec = cFec.substring(6, 8) + "/" + cFec.substring(4, 6) + "/" + cFec.substring(0, 4);
			// For example, a return order would read "Pedido (Dev.)  P/12  <date>  DOS".
			aFilas.add(c.getString(6) + (c.getString(7).trim().equals("D") ? " (Dev.)" : "") + "  " + c.getString(2).trim()
					+ "/" + (int) c.getFloat(5) + "  " + cFec + (c.getString(8).trim().equals("1") ? "  DOS" : ""));
		}
		c.close();
		lvDocumentos.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, aFilas));
	}

	/** The client's images and documents kept by the back office, seen in FrmGaleriaCli. */
	@Override
	public void FinalCorrectoImagenes(ArrayList<String> imagenes) {
		if (imagenes.isEmpty()) {
			Toast.makeText(getActivity(), "Cliente sin imágenes", Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(getActivity(), FrmGaleriaCli.class);
		i.putStringArrayListExtra("ListaImagenesCliente", imagenes);
		startActivity(i);
	}

	@Override
	public void FinalErrorImagenes(String smessage) {
		Toast.makeText(getActivity(), smessage, Toast.LENGTH_LONG).show();
	}

	/** The surveys of ENCUESTASPREG; the one chosen is answered for the client in FrmEncuesta. */
	private void Encuestas() {
		final ArrayList<Integer> aCod = new ArrayList<>();
		final ArrayList<String> aNom = new ArrayList<>();
		// Every survey is listed by code, with aCod and aNom kept parallel so the chosen position
		// indexes both.
		Cursor c = db.rawQuery("SELECT fiEncPCod, fcEncPNom FROM ENCUESTASPREG ORDER BY fiEncPCod", null);
		while (c.moveToNext()) {
			aCod.add(c.getInt(0));
			aNom.add(c.getString(1) == null ? "" : c.getString(1).trim());
		}
		c.close();
		if (aCod.isEmpty()) {
			Toast.makeText(getActivity(), "No hay encuestas", Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle("Encuestas").setItems(aNom.toArray(new String[0]), (d, iPos) -> {
			Intent i = Extras(new Intent(getActivity(), FrmEncuesta.class));
			i.putExtra("Encuesta", aCod.get(iPos));
			i.putExtra("Nombre", aNom.get(iPos));
			startActivity(i);
		}).show();
	}

	/** The client's usual extras for the client screens. */
	private Intent Extras(Intent i) {
		i.putExtra("Cliente", oCliente.getCodigo());
		i.putExtra("DE", oCliente.getDE());
		i.putExtra("NomF", oCliente.getNomFis());
		i.putExtra("NomC", oCliente.getNomCom());
		i.putExtra("Ruta", piRuta);
		return i;
	}

	/** dd/MM/yyyy as the screens show it to yyyyMMdd as the tables keep it. */
	private static String FechaBD(String cFecha) {
		// A null date gives ""; only a 10-character value is reordered, and any other is returned
		// trimmed.
		String c = cFecha == null ? "" : cFecha.trim();
		return c.length() == 10 ? c.substring(6, 10) + c.substring(3, 5) + c.substring(0, 2) : c;
	}

	private static boolean Flag(String cFlags, int iPos) {
		// True only when position iPos exists and holds '1'; a null or short string gives false.
		return cFlags != null && cFlags.length() > iPos && cFlags.charAt(iPos) == '1';
	}

	public boolean AbrirBD() {
		// Both objects are kept in fields so that onDestroyView can close them.
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
