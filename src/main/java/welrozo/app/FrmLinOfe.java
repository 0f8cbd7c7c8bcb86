/*
 * Shows the lines of one order document from the local SQLite database and lets the user swap the
 * article on promotion lines. In totals mode it lists every line not flagged televenta. Otherwise
 * it lists only sub-lines whose offer type or promotion type is 3, 7 or 12. onCreate opens the
 * database, builds the gestor helpers, and then loads general settings, agent, grouping names and
 * client in that order, because each step needs the one before. Long-pressing a promotion row
 * opens an article picker with request code 999. Its result is upserted into TmpNewArt by
 * ValidaLinea and the list is rebuilt, so each later load shows the replacement article. The
 * single database handle is shared by every query and closed in onDestroy.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LinPedListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpNew;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.PedidosLin;
import welrozo.beans.TmpNewArt;

public class FrmLinOfe extends Activity {
	/**
	 * Grouping names indexed by grouping code, sized 100 by CargaAgrupaciones; a code that has no
	 * entry makes NombreAgru fall back to its default label.
	 */
	private String[] pcNomAgru;

	/**
	 * Default grouping codes taken from the general settings; NombreAgru uses them when an article
	 * row carries grouping code 0.
	 */
	private int piAgAlm;
	private int piAgBas;
	private int piAgCom;
	private int piAgCsm;
	private int piAgLog;
	/**
	 * Decimal counts from the general settings, copied into every PedidosLin built for the
	 * adapter.
	 */
	private int piDeciCan;
	private int piDeciDto;
	private int piDeciPre;
	private int piDeciPV;
	/**
	 * Scroll state saved on a long press and restored by setSelectionFromTop after each reload, so
	 * the list reopens at the same rows after the picker returns.
	 */
	private int piPosition;
	private int piOffset;

	// OFERTAS
	private String pcCod;
	/**
	 * Key of the long-pressed row (article, presentation, line, sub-line); onActivityResult resets
	 * these to blank and -1 when the picker is cancelled.
	 */
	private int piPress;
	private int piLin;
	private int piSubLin;

	/**
	 * Article, presentation, description and quantity returned by the picker, consumed by
	 * ValidaLinea.
	 */
	private String pcCodNew;
	private int piPressNew;
	private String pcDescNew;
	private float pdCanNew;

	/**
	 * Offer and promotion type and key of the pressed row; wherever both keys are non-blank, the
	 * promotion pair wins over the offer pair.
	 */
	private int piOfeTip;
	private int piPrETip;
	private String pcOfeCla;
	private String pcPrECla;

	/**
	 * Rebuilt from scratch on every CargarLineasPed call and handed to a new adapter each time.
	 */
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();
	private PedidosLin oPedidosLin;
	private Cliente oCliente;
	private Agente oAgente;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private TmpNewArt oTmpNewArt;
	private GestorTmpNew gestorTmpNew;
	private General oGeneral;

	// Objetos de la pantalla
	private Button btnSalir;
	private Button btDocActu;
	private Button btninfo;
	private Button btnPlus;

	private ListView lvLinPed;
	private GestorCliente gestorCli;
	private GestorArt gestorArti;

	// Variables del pedido
	private String pcShPedido;
	/**
	 * Key of the document whose lines are listed, taken from the intent extras; the terminal
	 * arrives as text and is parsed to an integer for the query.
	 */
	private int piShEjercicio;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	private float pdShNumero;
	private String pcShTipoDoc;
	private int piDE;
	private String pcCliente;
	/**
	 * The 13th character of the general Fun string; "0" turns off the per-line lot lookup.
	 */
	private String pcTipoTRZ;

	private String pcProvNota;
	/**
	 * plSimple comes from the "parametros" preferences and is passed to the adapter; plTotales
	 * picks the query and disables long-press editing.
	 */
	private boolean plSimple;
	private boolean plTotales = false;

	/**
	 * One writable handle opened by AbrirBD; the gestores and every raw query use it, and
	 * onDestroy closes it.
	 */
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	/**
	 * Reads the document key from the extras, wires the views, then runs the loading chain, which
	 * stops at the first failure with a dialog. The order is fixed: the gestores need db,
	 * CargaAgente needs oGeneral, and leerShared must run before CargarLineasPed because the
	 * adapter reads plSimple.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_lineaspedido);

		Bundle bundle = this.getIntent().getExtras();
		pcShPedido = bundle.getString("Pedido");
		piShEjercicio = bundle.getInt("Ejercicio");
		pcShSerie = bundle.getString("Serie");
		piShCentro = bundle.getInt("Centro");
		pcShEmisor = bundle.getString("Terminal");
		pdShNumero = bundle.getFloat("Numero");
		pcShTipoDoc = bundle.getString("TipoDocu");
		pcCliente = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
		pcProvNota = bundle.getString("proveedor");
		plTotales = bundle.getBoolean("TOTALES");

		try {
			lvLinPed = (ListView) findViewById(R.id.lvlineasPed);
			btnSalir = (Button) findViewById(R.id.btnSalir);
			btDocActu = (Button) findViewById(R.id.btDocActual);
			// The caption of the second button depends on the mode, but its click handler is the
			// same in both modes.
			if (plTotales) {
				btDocActu.setText("Desglose venta final");
			} else
				btDocActu.setText("Articulos en promocion");
			btninfo = (Button) findViewById(R.id.btninfo);
			btnPlus = (Button) findViewById(R.id.btnPlus);
			btnPlus.setVisibility(View.GONE);
		} catch (Exception e) {
			Aviso("Error cargando pantalla" + e.getMessage());
		}
		try {

			// Each step returns false instead of throwing, so the nested ifs decide which message
			// the user sees.
			if (AbrirBD()) {
				cargaGestores();
				if (CargaGenerales()) {
					if (CargaAgente()) {
						cargarNombreAgru();
						CargaAgrupaciones();
						CargarCliente();

						// Throws if Fun is shorter than 13 characters; the outer catch then shows
						// a toast, and no list is loaded.
						pcTipoTRZ = oGeneral.getFun().substring(12, 13);
						piDeciCan = oGeneral.getDeciCan();
						piDeciDto = oGeneral.getDeciDto();
						piDeciPre = oGeneral.getDeciPre();
						piDeciPV = oGeneral.getDeciPV();
						leerShared();
						CargarLineasPed();
						Eventos();
					} else
						Aviso("(FrmLinOfe) Error cargando Agente");
				} else
					Aviso("(FrmLinOfe) Error cargando Generales");
			} else
				Aviso("(FrmLinOfe) Error AbrirBD() ");

		} catch (Exception ex) {
			Toast.makeText(FrmLinOfe.this, "(onCreate) " + ex.getMessage(), //
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes the screen on Salir; both other buttons open FrmInfoCli for the current client,
	 * passing its code and the DE value.
	 */
	private void Eventos() {
		btnSalir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FrmLinOfe.this.finish();
			}
		});

		btDocActu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Llamada a formulario de información cliente
				Intent intent = new Intent(v.getContext(), FrmInfoCli.class);
				Bundle bundle = new Bundle();
				bundle.putString("CODIGO", pcCliente);
				bundle.putInt("DE", piDE);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		btninfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Llamada a formulario de información cliente
				Intent intent = new Intent(v.getContext(), FrmInfoCli.class);
				Bundle bundle = new Bundle();
				bundle.putString("CODIGO", pcCliente);
				bundle.putInt("DE", piDE);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	/**
	 * Builds Lista_pedlin from PedidosLin joined to Articulos, with the default image from ARTIMG
	 * when present. Each row is then enriched with unit names, lot text, colour flag and any
	 * TmpNewArt replacement, and the adapter and long-press handler are installed. The order and
	 * series are bound as parameters, while the numeric key parts are formatted into the SQL. The
	 * number uses %f with commas changed to dots, so in a comma locale 1234 becomes "1234.000000"
	 * rather than "1234,000000".
	 */
	private void CargarLineasPed() {

		Cursor cr = null;
		Cursor rdr;
		String cDesInc = "";
		try {
			String cQuery;
			// Totals mode keeps every line except televenta ones; the other query keeps only
			// sub-lines (fiSubLinea not 0) of offer type 3 or 7, or promotion type 3, 7 or 12.
			if (plTotales) {
				cQuery = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,"
						+ "B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,"
						+ "B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa,"
						+ " B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,"
						+		"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
						+ "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img,"
						+ " B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART, B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, B.fiReserva, B.fcprovision, B.fcDepoExc, B.fdPrEVal " +
						" FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo"
						+ " AND A.fiArtPrese = B.fiPress)"
						+" LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod"
						+" AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1"
						+" WHERE B.fcPed = ?"
						+ " AND B.fiEje = "
						+ String.format(Locale.getDefault(),"%04d", piShEjercicio)
						+ "  AND B.fcSer = ?"
						+ " AND B.fiCen = "
						+ String.format(Locale.getDefault(),"%d", piShCentro)
						+ "  AND B.fiTer = "
						+ StringToInteger(pcShEmisor)
						+ "  AND B.fdNum = "
						+ String.format(Locale.getDefault(),"%f", pdShNumero).replace(
								",", ".")
						+ "  AND B.fcTeleventa <> '1' ORDER BY B.fiLinea ";
			}
			else
			{
				cQuery = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,"
						+ "B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,"
						+ "B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa,"
						+ " B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,"
						+		"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,"
						+ "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img,"
						+ " B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART, B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, B.fiReserva, B.fcprovision, B.fcDepoExc, B.fdPrEVal" +
						" FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo"
						+ " AND A.fiArtPrese = B.fiPress)"
						+" LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod"
						+" AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1"
						+" WHERE B.fcPed = ?"
						+ " AND B.fiEje = "
						+ String.format(Locale.getDefault(),"%04d", piShEjercicio)
						+ "  AND B.fcSer = ?"
						+ " AND B.fiCen = "
						+ String.format(Locale.getDefault(),"%d", piShCentro)
						+ "  AND B.fiTer = "
						+ StringToInteger(pcShEmisor)
						+ "  AND B.fdNum = "
						+ String.format(Locale.getDefault(),"%f", pdShNumero).replace(
								",", ".")
						+ " AND fiSubLinea <> 0  AND (fiOfeTip =3 OR fiOfeTip = 7 OR fiPrETipo = 3 OR fiPrETipo = 7 OR fiPrETipo = 12)   ORDER BY B.fiLinea ";


			}
			cr = db.rawQuery(cQuery, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
			Lista_pedlin.clear();
			if (cr.moveToFirst()) {

				do {
					boolean lVer = true;
					String cTrz = "0";
					String cNomAlm = "";
					String cNomBas = "";
					String cNomLog = "";
					String cNomCom = "";
					String cNomCsm = "";
					if (lVer) {
						// Cursor columns are read by position: 31 to 35 are the article grouping
						// codes, 36 the trace flag and 37 the image, so adding a selected column
						// shifts every index after it.
						cNomAlm = NombreAgru(cr.getInt(31), piAgAlm, "Und.Alm");
						cNomBas = NombreAgru(cr.getInt(32), piAgBas, "Und.Bas");
						cNomLog = NombreAgru(cr.getInt(33), piAgLog, "Und.Log");
						cNomCom = NombreAgru(cr.getInt(34), piAgCom, "Und.Com");
						cNomCsm = NombreAgru(cr.getInt(35), piAgCsm, "Und.Csm");
						// Trazabilidad
						if (!pcTipoTRZ.trim().equals("0")
								&& cr.getString(36).trim().equals("1")) {
							cTrz = "1";
							String cLote = "";
							int lLotes = 0;
							String cQuery1 = "SELECT fcTRZLote " +
									"  FROM PedLinTRZ " +
									"  WHERE PedLinTRZ.fcTRZPedido = ?"
									+ " AND PedLinTRZ.fiTRZEje = "
									+ String.format(Locale.getDefault(),"%04d", cr.getInt(1))
									+ "  AND PedLinTRZ.fcTRZSerie = ?"
									+ " AND PedLinTRZ.fiTRZCentro = "
									+ String.format(Locale.getDefault(),"%d", cr.getInt(3))
									+ "  AND PedLinTRZ.fiTRZTermi = "
									+ String.format(Locale.getDefault(),"%02d", cr.getInt(4))
									+ "  AND PedLinTRZ.fdTRZNumero = "
									+ String.format(Locale.getDefault(),"%f", cr.getFloat(5))
											.replace(",", ".")
									+ "  AND PedLinTRZ.fiTRZLin  = "
									+ String.format(Locale.getDefault(),"%d", cr.getInt(6))
									+ "  AND PedLinTRZ.fiTRZSub = "
									+ String.format(Locale.getDefault(),"%d", cr.getInt(7));
							rdr = db.rawQuery(cQuery1, new String[] { String.valueOf(cr.getString(0)),
									String.valueOf(cr.getString(2)) });
							if (rdr.moveToFirst()) {
								do {
									cLote = rdr.getString(0);
									lLotes++;
								} while (rdr.moveToNext());

							}
							rdr.close();
							if (lLotes == 1) {
								cTrz = "LOTE(" + cLote.trim() + ")";
							} else if (lLotes != 0)
								cTrz = "MAS";
						}

						// Tema color

						Boolean lTemaColor = false;
						// A line is marked red when a D document has a positive quantity or a V
						// document a negative one; for example, V with quantity -2 turns red.
						if (((pcShTipoDoc.trim().equals("D"))
								&& (cr.getFloat(14) > 0))
								|| ((pcShTipoDoc.trim().equals("V"))
										&& (cr.getFloat(14) < 0))) {
							lTemaColor = true; // Rojo
						}

						// Comprobación articulo en tmpNewArt

						String cQuery1 = "SELECT * FROM TmpNewArt WHERE tmpNewArt.fiTmpLin = "
								+ String.format(Locale.getDefault(),"%d", cr.getInt(6))
								+ "  AND tmpNewArt.fiTmpSul = "
								+ String.format(Locale.getDefault(),"%d", cr.getInt(7));
						rdr = db.rawQuery(cQuery1, null);
						String cArt = cr.getString(8);
						int iPre = cr.getInt(9);
						String cDes = cr.getString(10);
						float dCan = cr.getFloat(14);

						String cImagen = cr.getString(37);

						if (rdr.moveToFirst()) {
							do {
								cArt = rdr.getString(5);
								iPre = rdr.getInt(6);
								cDes = rdr.getString(3);
								dCan = rdr.getFloat(9);
								cImagen = gestorArti.LeeIMGPredeterminada(cArt,
										String.format(Locale.getDefault(),"%d", iPre));
								if (dCan == 0) {
									dCan = cr.getFloat(14);
								}

							} while (rdr.moveToNext());
						}
						rdr.close();

						// Columns 24 and 23 are passed in that order to match the constructor's
						// piCoETip, piPrETip parameter order.
						oPedidosLin = new PedidosLin( //
								cr.getString(0), // pcPed
								cr.getInt(1), // piEje
								cr.getString(2), // pcSer
								cr.getInt(3), // piCen
								cr.getInt(4), // piTer
								cr.getFloat(5), // pdNum
								cr.getInt(6), // piLin
								cr.getInt(7), // piSubLin
								cArt, // pcArt
								iPre, // piPre
								cDes, // pcDes
								cr.getString(11), // pcTip
								cr.getString(12), // pcRecu
								0, // pdCanLog
								dCan, // pdCan
								cr.getInt(15), // piUnd
								cr.getFloat(16), // pdPre
								cr.getFloat(17), // pdDto
								cr.getString(18), // pcTDto
								cImagen, // picture
								piDeciCan, // piDeciCan
								piDeciPre, // piDeciPre
								piDeciDto, // piDeciDto
								piDeciPV, // piDeciPV
								cr.getString(19), // pcTVta
								cr.getString(20), // pcClaLP
								cr.getInt(21), // piPro
								cr.getInt(22), // piOfeTip
								cr.getInt(24), // piCoETip
								cr.getInt(23), // piPrETip
								cDesInc, // pcDesInc
								cTrz, // trz
								cr.getFloat(26), // pdArtMult
								cr.getFloat(27), // pdArtUndCsm
								cr.getFloat(28), // pdArtUndCom
								cr.getFloat(29), // pdArtUndLog
								cr.getFloat(30), // pdArtUndAlm
								cNomAlm, // pcNomAlm
								cNomBas, // pcNomBas
								cNomLog, // pcNomLog
								cNomCom, // pcNomCom
								cNomCsm, // pcNomCsm
								lTemaColor, cr.getString(38),cr.getString(39),cr.getString(40),cr.getString(41),cr.getString(42),
								cr.getFloat(43),cr.getString(44),cr.getInt(45),cr.getString(46),
								cr.getString(47),cr.getFloat(48) );

						Lista_pedlin.add(oPedidosLin);
					}
				} while (cr.moveToNext());
			}
			cr.close();

			LinPedListAdapter adapter = new LinPedListAdapter(this, //
					Lista_pedlin,//
					plSimple);

			lvLinPed.setAdapter(adapter);

			// Restores the position saved by the last long press; it is 0,0 on the first load.
			lvLinPed.setSelectionFromTop(piPosition, piOffset);

			lvLinPed.setOnItemLongClickListener(new OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View arg1,
											   int position, long id) {
					// In totals mode a long press does nothing but still returns true, which
					// consumes the event.
					if (!plTotales) {
						String cFiltro, cClave = "";

						// Saves the first visible row and its pixel offset before leaving, so the
						// reload after the picker can scroll back.
						piPosition = lvLinPed.getFirstVisiblePosition();
						View v = lvLinPed.getChildAt(0);
						piOffset = (v == null) ? 0 : v.getTop();
						// Articulos en promoción
						LinPedListAdapter LinPed = (LinPedListAdapter) parent.getAdapter();
						pcCod = LinPed.getArticulo(position);
						piPress = LinPed.getPress(position);
						piLin = LinPed.getLinea(position);
						piSubLin = LinPed.getSubLinea(position);
						piOfeTip = LinPed.getOfeTip(position);
						piPrETip = LinPed.getPrETip(position);
						pcOfeCla = LinPed.getOfeCla(position);
						pcPrECla = LinPed.getPrECla(position);
						// Characters 31 to 40 of cVar2 are compared as text with a fixed version
						// string. Below it the filter is forced to "2"; otherwise it is the 35th
						// character of the agent VAR. A filter of "0" blocks editing. Either
						// substring throws if its source string is shorter.
						if (oGeneral.getcVar2().substring(30, 40).trim()
								.compareTo("1.23.03.01") < 0) {
							cFiltro = "2";
						} else {
							cFiltro = oAgente.getVAR().substring(34, 35);
						}

						if (cFiltro.trim().equals("0")) {
							Aviso("Modificación no permitida");
						} else {
							// Promotion key overrides offer key when both are set, matching the
							// choice ValidaLinea makes.
							if (!pcOfeCla.trim().equals(""))
								cClave = pcOfeCla;

							if (!pcPrECla.trim().equals(""))
								cClave = pcPrECla;

							// Type 12 lines only show a message; they are not sent to the picker.
							if (piPrETip == 12) {
								Toast.makeText(arg1.getContext(),"Gestionar desde oferta politica promocional", Toast.LENGTH_LONG).show();
							} else {
								// Llamada a formulario de selección de
								// artículos
								Intent intent = new Intent(v.getContext(),
										FrmConArtVenta.class);
								intent.putExtra("proveedor", pcProvNota);
								intent.putExtra("agevar", oAgente.getVAR());
								intent.putExtra("tipo", pcShTipoDoc);
								intent.putExtra("decican", oGeneral.getDeciCan());
								intent.putExtra("presentaciones", "");
								intent.putExtra("Tabnego", oCliente.getTabNego());
								intent.putExtra("LinOfe", true);
								intent.putExtra("prETipo", piPrETip);
								intent.putExtra("clave", cClave);
								intent.putExtra("filtroOFE", cFiltro);
								// Request code 999 is the only one onActivityResult handles.
								startActivityForResult(intent, 999);
							}
						}
					}
					return true;
				}
			});

			OcultaTeclado();
		} catch (Exception ex) {
			// Closes the main cursor if the failure happened mid-read; the list keeps whatever it
			// held before.
			if (cr != null)
				cr.close();
			Toast.makeText(FrmLinOfe.this,
					"(CargarLineasPed()) " + ex.getMessage(), //
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * On OK, the same article and presentation as the pressed row changes nothing. A different
	 * choice is stored by ValidaLinea and the list is reloaded. A missing quantity extra becomes
	 * 0, and a comma decimal is accepted. On cancel the selected-row key is cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 999) {
			if (resultCode == RESULT_OK) {
				pcCodNew = data.getExtras().getString("NewCod");
				piPressNew = data.getExtras().getInt("prese");
				pcDescNew = data.getExtras().getString("descripcion");
				String cCan = data.getExtras().getString("cantidad");
				if (cCan != null) {
					pdCanNew = StringToFloat(cCan);
				} else {
					pdCanNew = 0;
				}
				if (pcCod.trim().equals(pcCodNew.trim()) && piPress == piPressNew) {

				} else {
					// Grabamos o modificamos cambio de artículo de la promo
					ValidaLinea();
					CargarLineasPed();
				}
			} else if (resultCode == RESULT_CANCELED) {
				pcCod = "";
				piPress = -1;
				piLin = -1;
				piSubLin = -1;
			}
		}
	}

	/**
	 * Any text Integer.parseInt rejects, including decimals such as "1,5" (which becomes "1.5"),
	 * yields 0.
	 */
	private int StringToInteger(String cValor) {
		try {
			int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException nfe) {
			return 0;
		}

	}

	/**
	 * Accepts comma or dot decimals, so " 3,25" gives 3.25; unparsable text gives 0.
	 */
	private float StringToFloat(String cValor) {
		try {
			float iRes = Float.parseFloat(cValor.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException nfe) {
			return 0;
		}

	}

	/**
	 * Shows the exception text and returns false on failure, which stops onCreate's loading chain.
	 */
	public boolean AbrirBD() {
		try {

			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;

		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Releases the handle opened by AbrirBD.
	 */
	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}

	/**
	 * Returns false both when no settings row is found and on any exception, without a message of
	 * its own.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral == null)
				return false;
			else
				return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Depends on oGeneral already being loaded, since the agent code comes from it.
	 */
	private boolean CargaAgente() {

		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente == null)
				return false;
			else
				return true;
		} catch (Exception ex) {
			Toast.makeText(this, "CargaAgente() " + ex.getMessage(), //
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Looks the client up by code plus the DE value as text; oCliente feeds the Tabnego extra sent
	 * to the picker.
	 */
	private boolean CargarCliente() {
		try {
			oCliente = gestorCli
					.leeCliente(pcCliente, String.valueOf(piDE));
			if (oCliente != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			Toast.makeText(FrmLinOfe.this,
					"CargarCliente() " + ex.getMessage(), Toast.LENGTH_LONG)
					.show();
			return false;
		}

	}

	/**
	 * All gestores share db, so this must follow a successful AbrirBD.
	 */
	private void cargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorCli = new GestorCliente(db);
			gestorTmpNew = new GestorTmpNew(db);
			gestorArti = new GestorArt(db);
		} catch (Exception ex) {
			Toast.makeText(this, //
					"(CargaGestores) " + ex.getMessage(),//
					Toast.LENGTH_SHORT).show(); //
		}
	}

	/**
	 * Copies the default grouping codes used as fallbacks by NombreAgru.
	 */
	private void cargarNombreAgru() {
		piAgAlm = oGeneral.getAgAlm();
		piAgBas = oGeneral.getAgBas();
		piAgLog = oGeneral.getAgLog();
		piAgCom = oGeneral.getAgCom();
		piAgCsm = oGeneral.getAgCsm();
	}

	/**
	 * Resolves a unit label: the row's grouping code, else the default code, else cNomDef. A blank
	 * name, null entry or code outside the array also gives cNomDef, the last two through the
	 * catch. Example: row code 0, default 5, pcNomAgru[5] "Caja" gives "Caja".
	 */
	private String NombreAgru(int iAgru, int iAgruGen, String cNomDef) {
		String cRes;
		if (iAgru == 0) {
			iAgru = iAgruGen;
		}
		if (iAgru == 0) {
			cRes = cNomDef;
		} else {
			try {
				if (pcNomAgru[iAgru].trim().equals("")) {
					cRes = cNomDef;
				} else {
					cRes = pcNomAgru[iAgru];
				}
			} catch (Exception ne) {
				cRes = cNomDef;
			}
		}
		return cRes;
	}

	/**
	 * Fills pcNomAgru from Agrupaciones, skipping codes of 100 or more; errors are swallowed, so
	 * unresolved names fall back to their defaults.
	 */
	private void CargaAgrupaciones() {
		try {
			Cursor rdr1;
			String cQ;

			pcNomAgru = new String[100];
			cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
			rdr1 = db.rawQuery(cQ, null);
			if (rdr1.moveToFirst()) {
				do {
					int iCod = rdr1.getInt(0);
					if (iCod < 100) {
						pcNomAgru[iCod] = rdr1.getString(1);
					}
				} while (rdr1.moveToNext());
			}
			rdr1.close();

		} catch (Exception e) {

		}
	}
	/**
	 * Read before the list loads, since plSimple is passed to the adapter.
	 */
	public void leerShared() {
		SharedPreferences parametros = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);

		plSimple = parametros.getBoolean("simple", false);
	}

	/**
	 * Sets the window to keep the keyboard hidden and hides it now if a view has focus.
	 */
	public void OcultaTeclado() {
		// oculta al cargar la posible focalización en un objeto
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// oculta cada vez que aparece el teclado
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View cur_focus = this.getCurrentFocus();
		if (cur_focus != null) {
			inputMethodManager.hideSoftInputFromWindow(
					cur_focus.getWindowToken(), 0);
		}
	}

	/**
	 * Returns the number of rows the query yields, not a column value, and returns -1 if reading
	 * the cursor fails.
	 */
	public int ExecuteScalar(String cQuery) {
		Cursor cursor;
		int iNum = 0;
		cursor = db.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			cursor.close();
			return -1;
		}
		return iNum;
	}

	/**
	 * Non-cancelable modal dialog with one button that just closes it.
	 */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Acme)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Writes the picker's choice into TmpNewArt for the pressed line. Type and key come from the
	 * promotion fields when set, otherwise from the offer fields. The description gets a prefix:
	 * type 3 gives "(A-OBSQ)" or "(P-OBSQ)", and any other type gives "(A-PROM)" or "(P-PROM)".
	 * For example, promotion type 7 with "Agua" gives "(P-PROM)Agua". With both keys blank the
	 * type is 0 and there is no prefix.
	 */
	private void ValidaLinea() {
		int liTip = 0;
		String lcTip = "", lcCla = "", lcDes = "";
		String lcD = "";
		lcD = pcDescNew;
		// Determinada oferta
		if (!pcOfeCla.trim().equals("")) {
			liTip = piOfeTip;
			lcTip = "O";
			lcCla = pcOfeCla;
		}
		// Determinada PAI
		if (!pcPrECla.trim().equals("")) {
			liTip = piPrETip;
			lcTip = "P";
			lcCla = pcPrECla;
		}
		if (lcTip.trim().equals("O")) {
			if (piOfeTip == 3) {
				lcDes = "(A-OBSQ)";
			} else
				lcDes = "(A-PROM)";
		}
		if (lcTip.trim().equals("P")) {
			if (piPrETip == 3) {
				lcDes = "(P-OBSQ)";
			} else
				lcDes = "(P-PROM)";
		}
		lcDes += lcD;

		try {

			// Upsert keyed by type, type letter and key. A new row gets the next ID from
			// siguienteID; an existing row is rewritten at its own index. The row is then re-read
			// into oTmpNewArt.
			oTmpNewArt = gestorTmpNew.lee(liTip, lcTip, lcCla);
			if (oTmpNewArt == null) {
				int iNum = gestorTmpNew.siguienteID();
				gestorTmpNew.GrabaTmp(iNum, liTip, lcTip, lcDes, lcCla, pcCodNew,
						piPressNew, piLin, piSubLin, pdCanNew);
				oTmpNewArt = gestorTmpNew.lee(liTip, lcTip, lcCla);
			} else {
				gestorTmpNew.ReGrabaTmp(oTmpNewArt.getiInd(), liTip, lcTip,
						lcDes, lcCla, pcCodNew, piPressNew, piLin, piSubLin,
						pdCanNew);
				oTmpNewArt = gestorTmpNew.lee(liTip, lcTip, lcCla);
			}

		} catch (Exception e) {
			Aviso("Error leyendo temporal" + e.getMessage());
		}
	}

}
